/*
 * Clears the model's changed flag before data binds, so a freshly opened form counts as
 * unmodified.
 */
package kd.hrmp.hbjm.formplugin.web.jobgradescm;

import java.util.EventObject;

import kd.hr.hbp.formplugin.web.HRDataBaseEdit;

public final class JobGradeScmPlugin extends HRDataBaseEdit {

    @Override
    public void beforeBindData(EventObject eventObject) {
        this.getModel().setDataChanged(false);
    }
}
