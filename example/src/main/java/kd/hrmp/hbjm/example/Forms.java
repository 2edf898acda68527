/*
 * The host's part: opens the module's forms with the plug-ins the host joins to each, through the stand-in host.
 */
package kd.hrmp.hbjm.example;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.form.FormView;
import kd.bos.mvc.list.ListView;
import kd.hrmp.hbjm.formplugin.web.job.JobF7TreeListPlugin;
import kd.hrmp.hbjm.formplugin.web.job.JobGradeTreeList;
import kd.hrmp.hbjm.formplugin.web.job.JobLevelTreeList;
import kd.hrmp.hbjm.formplugin.web.job.JobTreeFilterDialogPlugin;
import kd.hrmp.hbjm.formplugin.web.job.JobTreeListPlugin;
import kd.hrmp.hbjm.formplugin.web.jobgrade.list.JobGradeListPlugin;
import kd.hrmp.hbjm.formplugin.web.joblevel.list.JobLevelListPlugin;

public final class Forms {
    private Forms() {
    }

    /** The job list (hbjm_jobhr) with its scheme tree; params are the list's custom parameters. */
    public static ListView jobList(Map<String, Object> params) {
        return list("hbjm_jobhr", params, new JobTreeListPlugin());
    }

    /** The job lookup list, opened for these use organizations. */
    public static ListView jobLookup(List<Long> useOrgIds) {
        ListShowParameter parameter = new ListShowParameter();
        parameter.setFormId("hbjm_jobtreelistf7");
        parameter.setBillFormId("hbjm_jobhr");
        parameter.setLookUp(true);
        parameter.setUseOrgIds(useOrgIds);
        return new ListView(parameter, new JobF7TreeListPlugin()).open();
    }

    public static ListView gradeList(Map<String, Object> params) {
        return list("hbjm_jobgradehr", params, new JobGradeTreeList(), new JobGradeListPlugin());
    }

    public static ListView levelList(Map<String, Object> params) {
        return list("hbjm_joblevelhr", params, new JobLevelTreeList(), new JobLevelListPlugin());
    }

    public static ListView list(String entity, Map<String, Object> params, AbstractFormPlugin... plugins) {
        ListShowParameter parameter = new ListShowParameter();
        parameter.setFormId(entity);
        parameter.getCustomParams().putAll(params);
        return new ListView(parameter, plugins).open();
    }

    /** Clicks the list's tree filter button and opens the dialog it shows. */
    public static FormView treeFilterDialog(ListView list) {
        list.getControl("btntreefilter").click();
        List<FormShowParameter> shown = list.getShownForms();
        return form(shown.get(shown.size() - 1), list, null, new JobTreeFilterDialogPlugin());
    }

    /** A form opened on a copy of the record (new data when null), shown from the parent view when there is one. */
    public static FormView form(FormShowParameter parameter, IFormView parent, DynamicObject record, AbstractFormPlugin... plugins) {
        return new FormView(parameter, plugins).setParentView(parent).open(record);
    }

    public static FormView form(String formId, Map<String, Object> params, IFormView parent, DynamicObject record,
        AbstractFormPlugin... plugins) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId(formId);
        parameter.getCustomParams().putAll(params);
        return form(parameter, parent, record, plugins);
    }
}
