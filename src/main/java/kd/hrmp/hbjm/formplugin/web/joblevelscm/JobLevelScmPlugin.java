/*
 * Edit plugin that clears the model's changed flag before data binding, so freshly loaded values
 * start unmodified.
 */
package kd.hrmp.hbjm.formplugin.web.joblevelscm;

import java.util.EventObject;

import kd.hr.hbp.formplugin.web.HRDataBaseEdit;

public final class JobLevelScmPlugin extends HRDataBaseEdit {
    /**
     * 绑定数据前，重置数据变化标志
     */
    @Override
    public void beforeBindData(EventObject eventObject){
        this.getModel().setDataChanged(false);
    }
}
