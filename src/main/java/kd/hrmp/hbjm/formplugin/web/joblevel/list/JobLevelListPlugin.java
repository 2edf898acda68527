/*
 * List plugin that keeps the base filter, then forces a fixed sort whenever the list loads.
 */
package kd.hrmp.hbjm.formplugin.web.joblevel.list;

import kd.bos.form.events.SetFilterEvent;
import kd.hr.hbp.formplugin.web.HRDataBaseList;

/**
 * @description 职务职级列表插件
 */
public final class JobLevelListPlugin extends HRDataBaseList {

    @Override
    public void setFilter(SetFilterEvent setFilterEvent) {
        super.setFilter(setFilterEvent);
        //加载时默认按序列编码、职级序号排序
        String commonOrderBy = "joblevelscm.fbasedataid.number asc,joblevelseq asc";
        // Replaces any order set by the base call or the user; both keys sort ascending.
        setFilterEvent.setOrderBy(commonOrderBy);
    }
}
