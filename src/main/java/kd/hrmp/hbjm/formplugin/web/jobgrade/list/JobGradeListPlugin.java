/*
 * Sorts the job grade list by the number of the grade's scheme, then by grade sequence, both
 * ascending.
 */
package kd.hrmp.hbjm.formplugin.web.jobgrade.list;

import kd.bos.form.events.SetFilterEvent;
import kd.hr.hbp.formplugin.web.HRDataBaseList;

public final class JobGradeListPlugin extends HRDataBaseList {

    /***
     *在这里设置默认排序
     */
    @Override
    public void setFilter(SetFilterEvent setFilterEvent){
        super.setFilter(setFilterEvent);
        String commonOrderBy = "jobgradescm.fbasedataid.number asc,jobgradeseq asc";
        setFilterEvent.setOrderBy(commonOrderBy);
    }
}
