/*
 * F7 picker variant of JobTreeListPlugin whose getBuildScmData returns the parent's scheme rows
 * unchanged, reading the selectedJobscmid custom parameter along the way.
 */
package kd.hrmp.hbjm.formplugin.web.job;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormShowParameter;

/**
 * 职位F7树列表插件
 */
public final class JobF7TreeListPlugin extends JobTreeListPlugin {

    @Override
    protected DynamicObject[] getBuildScmData() {
        DynamicObject[] dynamicObjects = super.getBuildScmData();
        getSelectedJobScmId();
        return dynamicObjects;
    }

    private Long getSelectedJobScmId() {
        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        // A value there that is not a Long throws ClassCastException.
        return (Long) formShowParameter.getCustomParam("selectedJobscmid");
    }

}
