/*
 * Sorts the scheme list by creating org ascending, enabled first, then number descending, and
 * drops any incoming sort order.
 */
package kd.hrmp.hbjm.formplugin.web.jobgradescm;

import kd.bos.form.events.SetFilterEvent;
import kd.hr.hbp.formplugin.web.HRDataBaseList;

public final class JobGradeScmList extends HRDataBaseList {

    @Override
    public void setFilter(SetFilterEvent evt) {
        String order = evt.getOrderBy();
        if (null != order && order.contains("jobgradedetail") ) {
            evt.setOrderBy(null);
        }
        evt.setOrderBy("createorg asc,enable desc,number desc");
    }
}
