/*
 * List plugin that discards the requested sort and applies one fixed ordering.
 */
package kd.hrmp.hbjm.formplugin.web.joblevelscm;

import kd.bos.form.events.SetFilterEvent;
import kd.hr.hbp.formplugin.web.HRDataBaseList;

/**
 *@description  职级序列列表插件
 */
public final class JobLevelScmList extends HRDataBaseList {

    @Override
    public void setFilter(SetFilterEvent evt) {
        //清除按分录字段的排序，改为固定排序
        String order = evt.getOrderBy();
        if (null != order && order.contains("jobleveldetail")) {
            evt.setOrderBy(null);
        }
        // Creating organization ascending, then enable descending, then number descending; this
        // overwrites any earlier order.
        evt.setOrderBy("createorg asc,enable desc,number desc");
    }

}
