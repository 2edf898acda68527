/*
 * List plugin that keeps the base filter, then sorts by creating organization number, then record
 * number.
 */
package kd.hrmp.hbjm.formplugin.web.jobscm;

import kd.bos.form.events.SetFilterEvent;
import kd.hr.hbp.formplugin.web.HRDataBaseList;

/**
 * @description 职务序列列表插件
 */
public final class JobScmListPlugin extends HRDataBaseList {

    @Override
    public void setFilter(SetFilterEvent setFilterEvent) {
        super.setFilter(setFilterEvent);
        //加载时默认按创建组织编码、编码排序
        String commonOrderBy = "createorg.number,number asc";
        // Replaces any order set by the base call.
        setFilterEvent.setOrderBy(commonOrderBy);
    }
}
