/*
 * Names the exported print file after the job being printed. beforeLoadData keeps the main data
 * source's filter in a thread-local, and beforeExport, later on the same thread, uses it to look
 * up job names in hbjm_jobhr.
 */
package kd.hrmp.hbjm.formplugin.web.job;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.orm.query.QFilter;
import kd.bos.print.core.data.datasource.MainDataSource;
import kd.bos.print.core.plugin.AbstractPrintPlugin;
import kd.bos.print.core.plugin.event.BeforeExportEvent;
import kd.bos.print.core.plugin.event.BeforeLoadDataEvent;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 职位打印插件
 *
 */
public class JobPrintServicePlugin extends AbstractPrintPlugin {

    /**
     * Holds a filter only between the two events of one print run on a thread.
     */
    private static final ThreadLocal<QFilter> threadLocal = new ThreadLocal<>();

    @Override
    public void beforeLoadData(BeforeLoadDataEvent evt) {
        if (evt.getDataSource() instanceof MainDataSource) {
            MainDataSource source = (MainDataSource) evt.getDataSource();
            threadLocal.set(source.getQFilter());
        }
    }

    @Override
    public void beforeExport(BeforeExportEvent evt) {
        super.beforeExport(evt);
        if(!ObjectUtils.isEmpty(threadLocal.get())){
            QFilter idFilter = threadLocal.get();
            HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper("hbjm_jobhr");
            DynamicObject[] jobs = hrBaseServiceHelper.query("name", new QFilter[]{idFilter});
            // The template name is set only when the filter matches exactly one job; with none or
            // several the default name stays.
            if(!ObjectUtils.isEmpty(jobs) && jobs.length == 1){
                evt.setFileTplName(jobs[0].getString("name"));
            }
            // Removed after use so a later export on a reused thread does not pick up this filter.
            threadLocal.remove();
        }


    }


}
