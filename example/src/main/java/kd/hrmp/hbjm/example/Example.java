/*
 * The host's part: seeds the demo data, opens each form of the module with its plug-ins through the stand-in host,
 * does what a user does and prints what comes back, under a heading per job.
 */
package kd.hrmp.hbjm.example;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IPageCache;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.form.FormView;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.query.QFilter;
import kd.bos.print.core.PrintService;
import kd.bos.print.core.data.datasource.MainDataSource;
import kd.hrmp.hbjm.formplugin.web.job.JobBillTimelinePlugin;
import kd.hrmp.hbjm.formplugin.web.job.JobPrintServicePlugin;
import kd.hrmp.hbjm.formplugin.web.jobclass.JobClassAddNewPlugin;
import kd.hrmp.hbjm.formplugin.web.jobclass.JobClassEdit;
import kd.hrmp.hbjm.formplugin.web.jobfamily.JobFamilyPlugin;
import kd.hrmp.hbjm.formplugin.web.jobgrade.JobGradeEditPlugin;
import kd.hrmp.hbjm.formplugin.web.jobgrade.JobGradeRangePlugin;
import kd.hrmp.hbjm.formplugin.web.jobgradescm.JobGradeScmList;
import kd.hrmp.hbjm.formplugin.web.jobgradescm.JobGradeScmPlugin;
import kd.hrmp.hbjm.formplugin.web.joblevel.JobLevelEditPlugin;
import kd.hrmp.hbjm.formplugin.web.joblevel.JobLevelRangePlugin;
import kd.hrmp.hbjm.formplugin.web.joblevelscm.JobLevelScmList;
import kd.hrmp.hbjm.formplugin.web.joblevelscm.JobLevelScmPlugin;
import kd.hrmp.hbjm.formplugin.web.jobscm.JobScmListPlugin;

/**
 * Seeds the data, then works through the module's forms section by section via Forms. Each section
 * opens lists, lookups, edit forms and dialogs with their plug-ins and acts on them as a user
 * would: selecting and expanding tree nodes, searching, picking lookup values, clicking, invoking
 * operations and answering confirmations. It prints each result under a heading. Sections share
 * the seeded store and the current user in RequestContext; any section that switches user switches
 * back to ADMIN before returning. Some steps can change stored records, so later sections see what
 * earlier ones left and main's order matters.
 */
public final class Example {
    /**
     * Used for forms opened with no custom parameters; Forms copies it with putAll, so it is never
     * written to.
     */
    private static final Map<String, Object> NONE = Collections.emptyMap();

    private Example() {
    }

    /**
     * Seeding must come first, because every section looks up seeded ids.
     */
    public static void main(String[] args) {
        DemoData.seed();
        jobTreeLists();
        gradeAndLevelLists();
        jobClassForms();
        gradeAndLevelForms();
        rangeDialogs();
        otherForms();
    }

    private static void heading(String text) {
        System.out.println();
        System.out.println("== " + text + " ==");
    }

    /**
     * Each row becomes its fields' string values joined by spaces, and the rows are joined by ", "
     * inside brackets: two jobs with number and name print as "[JOB01 行政主管, JOB03 架构师]", and an
     * empty list prints "[]". Dotted paths such as "jobclass.name" go to getString as they stand.
     */
    private static String rows(List<DynamicObject> rows, String... fields) {
        return rows.stream().map(row -> Arrays.stream(fields).map(row::getString).collect(Collectors.joining(" ")))
            .collect(Collectors.joining(", ", "[", "]"));
    }

    /**
     * Records print by their name field and anything else goes through String.valueOf, so null
     * prints "null" and an id prints its number.
     */
    private static String names(Object value) {
        return value instanceof DynamicObject ? ((DynamicObject) value).getString("name") : String.valueOf(value);
    }

    /**
     * Builds a one-entry mutable map for a single custom parameter.
     */
    private static Map<String, Object> param(String key, Object value) {
        Map<String, Object> params = new HashMap<>();
        params.put(key, value);
        return params;
    }

    private static void jobTreeLists() {
        heading("Job tree list (hbjm_jobhr, JobTreeListPlugin), signed in as the admin");
        // Opened as ADMIN, the current user that seed leaves in place.
        ListView list = Forms.jobList(NONE);
        System.out.print(list.treeText());
        System.out.println("rows on open (first node): " + rows(list.getRows(), "number", "name", "jobclass.name"));
        // Each selectNode focuses the given node id, and its returned rows are printed for that
        // node.
        System.out.println("rows of the root: " + rows(list.selectNode("01010"), "number", "name", "jobclass.name"));
        System.out.println("rows of the no-scheme bucket: " + rows(list.selectNode("01010#50"), "number", "name"));
        System.out.println("rows of scheme 11: " + rows(list.selectNode("01010#111"), "number", "name", "jobclass.name"));
        // The search acts on this same list, which the tree print and keyword search below keep
        // using.
        list.filterContainerSearch(new QFilter("useorg.id", "in", Collections.singletonList(DemoData.ORG_B)));
        System.out.println("after a use-organization search for 200:");
        System.out.print(list.treeText());
        System.out.println("rows of the root: " + rows(list.getRows(), "number", "name"));
        // After the keyword search, prints the focused node, the page cache value under the page
        // id plus "_matchNodes", and the rows now shown.
        list.searchTree("专业");
        System.out.println("keyword 专业 focuses " + list.getTreeModel().getCurrentNodeId() + ", matches cached: "
            + list.getService(IPageCache.class).get(list.getPageId() + "_matchNodes") + ", rows " + rows(list.getRows(), "number", "name"));

        // A fresh list, so the filter dialog starts from a tree without the search above.
        ListView all = Forms.jobList(NONE);
        // treeFilterDialog clicks btntreefilter and opens the last form that click showed, with
        // this list as parent view; the tree printed after btnok is read from all.
        FormView dialog = Forms.treeFilterDialog(all);
        FormShowParameter shown = dialog.getFormShowParameter();
        System.out.println("tree filter button opens " + shown.getFormId() + " (" + shown.getOpenStyle().getShowType()
            + ", callback " + shown.getCloseCallBack().getActionId() + ") carrying chkshowdisable="
            + shown.getCustomParam("chkshowdisable") + "; its checkbox starts at " + dialog.getModel().getValue("chkshowdisable"));
        // The checkbox is set before btnok is clicked, so the dialog answers with the changed
        // value.
        dialog.getModel().setValue("chkshowdisable", true);
        dialog.getControl("btnok").click();
        System.out.println("after choosing to show disabled schemes:");
        System.out.print(all.treeText());
        // Opening the dialog again reads back the value that the button now carries.
        System.out.println("the button now carries chkshowdisable=" + Forms.treeFilterDialog(all).getFormShowParameter().getCustomParam("chkshowdisable"));
        // Gives the same choice as an opening parameter instead of through the dialog; only the
        // root's child node texts are printed.
        System.out.println("opened with chkshowdisable=true: " + Forms.jobList(param("chkshowdisable", true)).getTreeModel().getRoot().getChildren().stream()
            .map(node -> node.getText()).collect(Collectors.toList()));

        // Each of the three opens below uses a new list under another current user; the last one
        // also passes isIgnoreIsolate as the string "true".
        RequestContext.get().setCurrUserId(DemoData.ORG_A_USER);
        System.out.println("signed in as the user of organization 100:");
        System.out.print(Forms.jobList(NONE).treeText());
        RequestContext.get().setCurrUserId(DemoData.NO_ORG_USER);
        System.out.println("signed in as a user of no organization:");
        System.out.print(Forms.jobList(NONE).treeText());
        System.out.println("the same with isIgnoreIsolate=true:");
        System.out.print(Forms.jobList(param("isIgnoreIsolate", "true")).treeText());
        // Restores ADMIN so that the following sections start as the admin.
        RequestContext.get().setCurrUserId(DemoData.ADMIN);

        heading("Job lookup tree list (hbjm_jobtreelistf7, JobF7TreeListPlugin) for organization 100");
        // Opened for organization 100 only, through the use-organization ids of its show
        // parameter.
        ListView lookup = Forms.jobLookup(Collections.singletonList(DemoData.ORG_A));
        System.out.print(lookup.treeText());
        // Prints each child node that expandNode returns, as its text with its id in brackets.
        System.out.println("expanding 01010#111#221 gives " + lookup.expandNode("01010#111#221").stream()
            .map(node -> node.getText() + " [" + node.getId() + "]").collect(Collectors.toList()));
        System.out.println("rows of sequence 01010#111#222: " + rows(lookup.selectNode("01010#111#222"), "number", "name", "jobclass.name"));
        System.out.println("rows of family 01010#111#221#331: " + rows(lookup.selectNode("01010#111#221#331"), "number", "name", "jobclass.name"));
        System.out.println("rows of class 01010#111#221#331#442: " + rows(lookup.selectNode("01010#111#221#331#442"), "number", "name", "jobclass.name"));
    }

    private static void gradeAndLevelLists() {
        heading("Job grade list (hbjm_jobgradehr, JobGradeTreeList + JobGradeListPlugin)");
        // 62 is the node id selected, the grade scheme of organization 200; 83 below plays the
        // same part for levels.
        schemeTreeList(Forms::gradeList, "jobgrade", "62");
        heading("Job level list (hbjm_joblevelhr, JobLevelTreeList + JobLevelListPlugin)");
        schemeTreeList(Forms::levelList, "joblevel", "83");

        heading("Scheme lists' order (createorg, enable, number)");
        // Each scheme list opens with its list plug-in, and its rows print create organization
        // number, enable value and number, in the order the list gives them.
        System.out.println("grade schemes: " + rows(Forms.list("hbjm_jobgradescmhr", NONE, new JobGradeScmList()).getRows(), "createorg.number", "enable", "number"));
        System.out.println("level schemes: " + rows(Forms.list("hbjm_joblevelscmhr", NONE, new JobLevelScmList()).getRows(), "createorg.number", "enable", "number"));
        System.out.println("job schemes: " + rows(Forms.list("hbjm_jobscmhr", NONE, new JobScmListPlugin()).getRows(), "createorg.number", "number"));
    }

    /**
     * Runs the same steps on the grade list and the level list. opener opens the list with the
     * given custom parameters; field is "jobgrade" or "joblevel" and builds paths such as
     * "jobgradescm.fbasedataid.number" and "jobgradeseq"; scheme is the node id selected.
     */
    private static void schemeTreeList(Function<Map<String, Object>, ListView> opener, String field, String scheme) {
        ListView list = opener.apply(NONE);
        System.out.print(list.treeText());
        System.out.println("rows of the root: " + rows(list.getRows(), "name", field + "scm.fbasedataid.number", field + "seq"));
        System.out.println("rows of scheme " + scheme + ": " + rows(list.selectNode(scheme), "name"));
        // The search and then the dialog act on the same list, one after the other.
        list.filterContainerSearch(new QFilter("useorg.id", "in", Collections.singletonList(DemoData.ORG_A)));
        System.out.print("after a use-organization search for 100:\n" + list.treeText());
        FormView dialog = Forms.treeFilterDialog(list);
        dialog.getModel().setValue("chkshowdisable", true);
        dialog.getControl("btnok").click();
        System.out.print("the tree filter dialog answered to show disabled schemes:\n" + list.treeText());
        System.out.println("rows of the root: " + rows(list.getRows(), "name"));
        // A separate list opened with the choice as a parameter, printed for comparison with the
        // dialog path.
        ListView all = opener.apply(param("chkshowdisable", true));
        System.out.print("opened with chkshowdisable=true:\n" + all.treeText());
        System.out.println("rows of the root: " + rows(all.getRows(), "name", field + "scm.fbasedataid.number"));
        // Opens as the user of no organization, and ADMIN is restored right after.
        RequestContext.get().setCurrUserId(DemoData.NO_ORG_USER);
        System.out.println("a user who sees no scheme gets rows " + rows(opener.apply(NONE).getRows(), "name"));
        RequestContext.get().setCurrUserId(DemoData.ADMIN);
    }

    private static void jobClassForms() {
        heading("Job class edit (hbjm_jobclasshr, JobClassEdit)");
        // No parent view and no record, so the form opens on new data.
        FormView edit = Forms.form("hbjm_jobclasshr", NONE, null, null, new JobClassEdit());
        System.out.println("new class: family enabled " + edit.isEnable("jobfamily") + ", parent enabled " + edit.isEnable("parent"));
        // setValue takes the sequence id 22 rather than a record; the enabled state and the family
        // lookup are printed after it.
        edit.getModel().setValue("jobseq", 22L);
        System.out.println("sequence 技术序列 chosen: family enabled " + edit.isEnable("jobfamily") + "; family lookup lists " + rows(edit.f7("jobfamily"), "name"));
        edit.pick("jobfamily", 32L);
        System.out.println("family 研发族 chosen: parent enabled " + edit.isEnable("parent") + "; parent lookup lists " + rows(edit.f7("parent"), "name"));
        // A second form on stored class 44, which has class 45 seeded below it, shows the parent
        // lookup while editing.
        FormView existing = Forms.form("hbjm_jobclasshr", NONE, null, DemoData.get("hbjm_jobclasshr", 44), new JobClassEdit());
        System.out.println("editing 前端类 (界面类 below it): parent lookup lists " + rows(existing.f7("parent"), "name"));
        // Class 44 is seeded at level 2; the level that the form then holds is printed.
        edit.pick("parent", 44L);
        System.out.println("parent 前端类 (level 2) chosen: level " + edit.getModel().getValue("jobclasslevel"));
        // Switches to sequence 21 after family 32 and parent 44, both of sequence 22, were chosen;
        // family, parent, level and enabled state are printed after.
        edit.getModel().setValue("jobseq", 21L);
        System.out.println("sequence changed to 管理序列: family " + names(edit.getModel().getValue("jobfamily")) + ", parent "
            + names(edit.getModel().getValue("parent")) + ", level " + edit.getModel().getValue("jobclasslevel")
            + ", family enabled " + edit.isEnable("jobfamily") + ", parent enabled " + edit.isEnable("parent"));
        edit.getModel().setValue("jobseq", null);
        System.out.println("sequence cleared: family enabled " + edit.isEnable("jobfamily") + ", parent enabled " + edit.isEnable("parent"));
        // A row with only family 32 set, which was seeded under sequence 22, is imported; the
        // sequence the form holds afterwards is printed.
        DynamicObject row = new DynamicObject("hbjm_jobclasshr");
        row.set("jobfamily", DemoData.get("hbjm_jobfamilyhr", 32));
        edit.importData(row);
        System.out.println("imported row with family 研发族 and no sequence takes sequence " + names(edit.getModel().getValue("jobseq")));

        heading("Job class add-new dialog (JobClassAddNewPlugin) opened from the job tree list");
        // The add-new dialogs below use this list as their parent view, and the list's focused
        // node and rows are printed after save.
        ListView list = Forms.jobList(NONE);
        // Handed as the map under "cusParam": layer "4", sequence 22, family 32, parent 43 and
        // level 2.
        Map<String, Object> layer4 = new HashMap<>();
        layer4.put("layer", "4");
        layer4.put("jobseq", 22L);
        layer4.put("jobfamily", 32L);
        layer4.put("parent", 43L);
        layer4.put("jobclasslevel", 2);
        FormView dialog = addNew(list, layer4);
        System.out.println("layer 4: sequence " + names(dialog.getModel().getValue("jobseq")) + ", family " + names(dialog.getModel().getValue("jobfamily"))
            + ", parent " + names(dialog.getModel().getValue("parent")) + ", level " + dialog.getModel().getValue("jobclasslevel"));
        // Names sequence 23, seeded with status "A", together with family 32, which was seeded
        // under sequence 22.
        Map<String, Object> layer2 = new HashMap<>();
        layer2.put("layer", "2");
        layer2.put("jobseq", 23L);
        layer2.put("jobfamily", 32L);
        FormView unaudited = addNew(list, layer2);
        System.out.println("layer 2 naming the unaudited 待审序列: sequence " + names(unaudited.getModel().getValue("jobseq"))
            + ", family " + names(unaudited.getModel().getValue("jobfamily")));
        // f7 opens the parent lookup from the layer-4 dialog; it is the first form this dialog
        // shows, so it sits at index 0 of getShownForms.
        dialog.f7("parent");
        ListShowParameter parentLookup = (ListShowParameter) dialog.getShownForms().get(0);
        System.out.println("parent lookup carries pageNumber=" + parentLookup.getCustomParam("pageNumber"));
        dialog.getModel().setValue("name", "移动类");
        // The sequence changes to 21 before confirmchange, so the operation has a change to
        // report.
        dialog.getModel().setValue("jobseq", 21L);
        System.out.println("confirmchange after changing the sequence: success " + dialog.invokeOperation("confirmchange").isSuccess()
            + ", asks: " + dialog.getConfirmMessage());
        // The store is checked by the dialog entity's id after each answer.
        dialog.answer(MessageBoxResult.No);
        System.out.println("answered No: stored " + (DemoData.get("hbjm_jobclasshr", dialog.getModel().getDataEntity().getLong("id")) != null));
        // confirmchange runs again so there is a question to answer Yes.
        dialog.invokeOperation("confirmchange");
        dialog.answer(MessageBoxResult.Yes);
        System.out.println("asked again and answered Yes: stored " + names(DemoData.get("hbjm_jobclasshr", dialog.getModel().getDataEntity().getLong("id"))));
        // Sets the level to 1, then runs save; prints its success, whether the dialog closed, the
        // data it returned, and the parent list's node and rows.
        dialog.getModel().setValue("jobclasslevel", 1);
        System.out.println("save: success " + dialog.invokeOperation("save").isSuccess() + ", dialog closed " + dialog.isClosed()
            + ", level handed back " + dialog.getReturnData() + ", list node " + list.getTreeModel().getCurrentNodeId()
            + " reloaded with rows " + rows(list.getRows(), "number", "name"));

        heading("Job family change (hbjm_jobfamilyhr, JobFamilyPlugin)");
        // Opened on stored family 31, seeded under sequence 21; the first confirmchange runs with
        // nothing changed, the second after the sequence becomes 22.
        FormView family = Forms.form("hbjm_jobfamilyhr", NONE, null, DemoData.get("hbjm_jobfamilyhr", 31), new JobFamilyPlugin());
        System.out.println("confirmchange without a change: success " + family.invokeOperation("confirmchange").isSuccess()
            + ", asks: " + family.getConfirmMessage());
        family.getModel().setValue("jobseq", 22L);
        System.out.println("sequence changed, confirmchange: success " + family.invokeOperation("confirmchange").isSuccess()
            + ", asks: " + family.getConfirmMessage());
        // After No and after Yes, the family is read again from the store so that its stored
        // sequence is printed.
        family.answer(MessageBoxResult.No);
        System.out.println("answered No: stored sequence " + names(DemoData.get("hbjm_jobfamilyhr", 31).get("jobseq")));
        family.invokeOperation("confirmchange");
        family.answer(MessageBoxResult.Yes);
        System.out.println("asked again, answered Yes: stored sequence " + names(DemoData.get("hbjm_jobfamilyhr", 31).get("jobseq")));
    }

    /**
     * The map goes in as the single custom parameter "cusParam" and the list is the parent view;
     * with no record, the dialog opens on new data.
     */
    private static FormView addNew(ListView list, Map<String, Object> cusParam) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId("hbjm_jobclasshr");
        parameter.setCustomParam("cusParam", cusParam);
        return Forms.form(parameter, list, null, new JobClassAddNewPlugin());
    }

    private static void gradeAndLevelForms() {
        heading("Job grade edit (hbjm_jobgradehr, JobGradeEditPlugin)");
        ListView gradeList = Forms.gradeList(NONE);
        // Grade 76 (E1) is in scheme 62, the only flagged grade scheme, and opens with the grade
        // list as parent; grade 71 below is in unflagged scheme 61 and has no parent view.
        FormView flagged = Forms.form("hbjm_jobgradehr", NONE, gradeList,
            DemoData.get("hbjm_jobgradehr", 76), new JobGradeEditPlugin());
        System.out.println("E1 (flagged scheme) opened from the list: corjobgrade visible " + flagged.isVisible("corjobgrade")
            + ", bar_change visible " + flagged.isVisible("bar_change"));
        FormView grade = Forms.form("hbjm_jobgradehr", NONE, null, DemoData.get("hbjm_jobgradehr", 71), new JobGradeEditPlugin());
        System.out.println("G1 (unflagged scheme) opened alone: corjobgrade visible " + grade.isVisible("corjobgrade")
            + ", bar_change visible " + grade.isVisible("bar_change"));
        // corjobgrade is picked as 72 while the scheme is still 61, and the lookup's rows are
        // printed afterwards.
        grade.pick("corjobgrade", 72L);
        System.out.println("corjobgrade lookup lists " + rows(grade.f7("corjobgrade"), "name"));
        // Picks schemes 61 and 62 together, mixing an unflagged and a flagged scheme.
        grade.pick("jobgradescm", Arrays.asList(61L, 62L));
        System.out.println("schemes 通用职等 and 专家职等 picked: iscorjobgrade " + grade.getModel().getValue("iscorjobgrade")
            + ", corjobgrade visible " + grade.isVisible("corjobgrade") + ", corjobgrade " + grade.getModel().getValue("corjobgrade"));
        // Clicked after the changes above, while the level form at the end of this method clicks
        // with none, so the two skipChangeTips values can be compared.
        grade.clickItem("bar_confirmchange", "confirmchange");
        System.out.println("confirmchange clicked with changes: skipChangeTips " + grade.getService(IPageCache.class).get("skipChangeTips"));

        heading("Job level edit (hbjm_joblevelhr, JobLevelEditPlugin)");
        // Level 95 (P1) is in unflagged scheme 83; picking scheme 81, the only flagged level
        // scheme, shows the opposite case.
        FormView level = Forms.form("hbjm_joblevelhr", NONE, null, DemoData.get("hbjm_joblevelhr", 95), new JobLevelEditPlugin());
        System.out.println("P1 (unflagged scheme): corjoblevel visible " + level.isVisible("corjoblevel") + ", bar_change visible " + level.isVisible("bar_change"));
        System.out.println("corjoblevel lookup lists " + rows(level.f7("corjoblevel"), "name"));
        level.pick("corjoblevel", 91L);
        level.pick("joblevelscm", Collections.singletonList(81L));
        System.out.println("scheme 通用职级 (flagged) picked: iscorjoblevel " + level.getModel().getValue("iscorjoblevel")
            + ", corjoblevel visible " + level.isVisible("corjoblevel") + ", corjoblevel " + level.getModel().getValue("corjoblevel"));
        // Level 91 (L1) is in scheme 81 and opens with a fresh level list as parent.
        FormView fromList = Forms.form("hbjm_joblevelhr", NONE, Forms.levelList(NONE),
            DemoData.get("hbjm_joblevelhr", 91), new JobLevelEditPlugin());
        System.out.println("L1 (flagged scheme) opened from the list: corjoblevel visible " + fromList.isVisible("corjoblevel")
            + ", bar_change visible " + fromList.isVisible("bar_change"));
        fromList.clickItem("bar_confirmchange", "confirmchange");
        System.out.println("confirmchange clicked without changes: skipChangeTips " + fromList.getService(IPageCache.class).get("skipChangeTips"));
    }

    private static void rangeDialogs() {
        heading("Job grade range dialog (JobGradeRangePlugin): scheme 通用职等, job 行政主管 (G2..G4), passed G1 and G4");
        // Passes low 71 and high 74, while job 51's stored grades are 72 and 74.
        Map<String, Object> params = new HashMap<>();
        params.put("jobgradescm", 61L);
        params.put("job", 51L);
        params.put("lowjobgrade", 71L);
        params.put("highjobgrade", 74L);
        // 73 (G3) is the low grade picked, and 72 (G2) is the only high grade picked in the second
        // dialog.
        range("hbjm_jobgraderange", params, "jobgrade", JobGradeRangePlugin::new, 73L, 72L);

        heading("Job level range dialog (JobLevelRangePlugin): scheme 通用职级, job 行政主管 (L2..L3), passed L1 and L3");
        // Cleared and refilled, so no grade key reaches the level dialog.
        params.clear();
        params.put("joblevelscm", 81L);
        params.put("job", 51L);
        params.put("lowjoblevel", 91L);
        params.put("highjoblevel", 93L);
        // 92 (L2) is picked as low, and 93 (L3) as the only high.
        range("hbjm_joblevelrange", params, "joblevel", JobLevelRangePlugin::new, 92L, 93L);
    }

    /**
     * Three dialogs per kind. The first gets every parameter: it prints the preset, the low
     * lookup, the high lookup after picking low, and what donothing returns. The second gets only
     * the scheme and has only high picked. The third gets no parameter, and only its low lookup is
     * printed. field builds names such as "lowjobgrade" and "jobgradescm".
     */
    private static void range(String formId, Map<String, Object> params, String field, Supplier<AbstractFormPlugin> plugin,
        long low, long single) {
        FormView dialog = Forms.form(formId, params, null, null, plugin.get());
        System.out.println("preset: low " + names(dialog.getModel().getValue("low" + field)) + ", high " + names(dialog.getModel().getValue("high" + field)));
        System.out.println("low lookup lists " + rows(dialog.f7("low" + field), "name"));
        dialog.pick("low" + field, low);
        System.out.println("after picking low " + names(dialog.getModel().getValue("low" + field)) + ", high lookup lists " + rows(dialog.f7("high" + field), "name"));
        dialog.invokeOperation("donothing");
        // The returned map's entries print as key=name and are sorted, so the output does not
        // depend on the map's iteration order.
        System.out.println("donothing returns " + ((Map<?, ?>) dialog.getReturnData()).entrySet().stream()
            .map(entry -> entry.getKey() + "=" + names(entry.getValue())).sorted().collect(Collectors.toList()) + ", closed " + dialog.isClosed());
        // Keeps only the scheme entry, for example "jobgradescm" with 61.
        Map<String, Object> schemeOnly = param(field + "scm", params.get(field + "scm"));
        FormView one = Forms.form(formId, schemeOnly, null, null, plugin.get());
        one.pick("high" + field, single);
        one.invokeOperation("donothing");
        System.out.println("only high picked, donothing returns " + ((Map<?, ?>) one.getReturnData()).entrySet().stream()
            .map(entry -> entry.getKey() + "=" + names(entry.getValue())).sorted().collect(Collectors.toList()));
        FormView none = Forms.form(formId, NONE, null, null, plugin.get());
        System.out.println("no scheme given: low lookup lists " + rows(none.f7("low" + field), "name"));
    }

    private static void otherForms() {
        heading("Scheme edit forms (JobGradeScmPlugin, JobLevelScmPlugin)");
        // The same form opened with no plug-in, so the two getDataChanged values can be compared.
        System.out.println("new grade scheme opens modified " + Forms.form("hbjm_jobgradescmhr", NONE, null, null, new JobGradeScmPlugin()).getModel().getDataChanged()
            + " (without the plug-in " + Forms.form("hbjm_jobgradescmhr", NONE, null, null).getModel().getDataChanged() + ")");
        System.out.println("new level scheme opens modified " + Forms.form("hbjm_joblevelscmhr", NONE, null, null, new JobLevelScmPlugin()).getModel().getDataChanged());

        heading("Job timeline form (JobBillTimelinePlugin)");
        FormView timeline = Forms.form("hbjm_jobhr", NONE, null, DemoData.get("hbjm_jobhr", 51), new JobBillTimelinePlugin());
        System.out.println("opened on " + timeline.getModel().getDataEntity().getString("name") + ", modified " + timeline.getModel().getDataChanged());

        heading("Job print (JobPrintServicePlugin), template 职位打印模板");
        // Same template and plug-in, exporting job 51 alone and then jobs 51 and 52, selected by
        // an id filter on the main data source.
        System.out.println("one job exports " + PrintService.export(new JobPrintServicePlugin(), "职位打印模板",
            new MainDataSource("hbjm_jobhr", new QFilter("id", "in", Collections.singletonList(51L)))));
        System.out.println("two jobs export " + PrintService.export(new JobPrintServicePlugin(), "职位打印模板",
            new MainDataSource("hbjm_jobhr", new QFilter("id", "in", Arrays.asList(51L, 52L)))));
    }
}
