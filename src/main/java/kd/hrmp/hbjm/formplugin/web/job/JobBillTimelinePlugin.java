/*
 * Edit-form plugin for the job timeline form; it declares only a logger beyond HRDataBaseEdit.
 */
package kd.hrmp.hbjm.formplugin.web.job;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;

/**
 * 职位时间线表单插件
 *
 */
public class JobBillTimelinePlugin extends HRDataBaseEdit {
    private static final Log logger = LogFactory.getLog(JobBillTimelinePlugin.class);

}
