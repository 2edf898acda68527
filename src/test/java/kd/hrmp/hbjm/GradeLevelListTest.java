/*
 * Tests the grade and level lists, whose tree shows job schemes and whose rows show the grades or
 * levels, and the row order of the three scheme lists. Demo data is reseeded before each test;
 * some tests change the current user through RequestContext. Disabled schemes are shown either by
 * passing chkshowdisable to the list or by choosing it in the tree filter dialog.
 */
package kd.hrmp.hbjm;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.form.FormView;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.query.QFilter;
import kd.hrmp.hbjm.example.DemoData;
import kd.hrmp.hbjm.example.Forms;
import kd.hrmp.hbjm.formplugin.web.jobgradescm.JobGradeScmList;
import kd.hrmp.hbjm.formplugin.web.joblevelscm.JobLevelScmList;
import kd.hrmp.hbjm.formplugin.web.jobscm.JobScmListPlugin;

class GradeLevelListTest {
    private static final Map<String, Object> NONE = Collections.emptyMap();

    @BeforeEach
    void seed() {
        DemoData.seed();
    }

    @Test
    void gradeListShowsEnabledSchemesInIndexOrderAndTheirGradesSorted() {
        // With no node picked the rows hold every visible grade, while selecting scheme node 62
        // narrows them to E1.
        ListView grades = Forms.gradeList(NONE);
        assertEquals(Arrays.asList("专家职等", "通用职等"), TestRows.tree(grades.getTreeModel().getRoot()));
        assertEquals(Arrays.asList("G1", "G2", "G3", "G4", "G5", "E1"), TestRows.of(grades.getRows(), "name"));
        assertEquals(Arrays.asList("E1"), TestRows.of(grades.selectNode("62"), "name"));
        // Passing chkshowdisable true adds the disabled scheme with its (已禁用) suffix, and its
        // grade X1 then comes first in the rows.
        ListView all = Forms.gradeList(Collections.singletonMap("chkshowdisable", true));
        assertEquals(Arrays.asList("专家职等", "通用职等", "停用职等(已禁用)"), TestRows.tree(all.getTreeModel().getRoot()));
        assertEquals("X1", all.getRows().get(0).getString("name"));
    }

    @Test
    void levelListShowsEnabledSchemesAndTheirLevelsSorted() {
        ListView levels = Forms.levelList(NONE);
        // Levels follow the same pattern: two enabled schemes in the tree, all five levels in the
        // rows, and node 83 narrowing them to P1.
        assertEquals(Arrays.asList("通用职级", "专家职级"), TestRows.tree(levels.getTreeModel().getRoot()));
        assertEquals(Arrays.asList("L1", "L2", "L3", "L4", "P1"), TestRows.of(levels.getRows(), "name"));
        assertEquals(Arrays.asList("P1"), TestRows.of(levels.selectNode("83"), "name"));
    }

    @Test
    void useOrganizationSearchAndTreeFilterDialogRebuildTheSchemeTree() {
        ListView levels = Forms.levelList(NONE);
        // Searching by use organization ORG_A leaves only 通用职级 in the tree; the filter dialog's ok
        // with chkshowdisable true then adds the disabled scheme and puts D1 first.
        levels.filterContainerSearch(new QFilter("useorg.id", "in", Collections.singletonList(DemoData.ORG_A)));
        assertEquals(Arrays.asList("通用职级"), TestRows.tree(levels.getTreeModel().getRoot()));
        FormView dialog = Forms.treeFilterDialog(levels);
        dialog.getModel().setValue("chkshowdisable", true);
        dialog.getControl("btnok").click();
        assertEquals(Arrays.asList("通用职级", "停用职级(已禁用)"), TestRows.tree(levels.getTreeModel().getRoot()));
        assertEquals(Arrays.asList("D1", "L1", "L2", "L3", "L4"), TestRows.of(levels.getRows(), "name"));
    }

    @Test
    void gradeAndLevelListsAreEmptyWhenNoSchemeIsVisible() {
        // NO_ORG_USER must get empty grade and level lists, and ORG_A_USER a grade tree holding
        // only 通用职等.
        RequestContext.get().setCurrUserId(DemoData.NO_ORG_USER);
        assertTrue(Forms.gradeList(NONE).getRows().isEmpty());
        assertTrue(Forms.levelList(NONE).getRows().isEmpty());
        RequestContext.get().setCurrUserId(DemoData.ORG_A_USER);
        assertEquals(Arrays.asList("通用职等"), TestRows.tree(Forms.gradeList(NONE).getTreeModel().getRoot()));
    }

    @Test
    void schemeListsSortByOrganizationThenEnableAndNumber() {
        // The grade scheme list is opened with an explicit orderBy on jobgradedetail.jobgradeseq,
        // yet the rows must come back as GS01, GS00, GS02.
        ListShowParameter parameter = new ListShowParameter();
        parameter.setFormId("hbjm_jobgradescmhr");
        parameter.getListFilterParameter().setOrderBy("jobgradedetail.jobgradeseq asc");
        ListView gradeSchemes = new ListView(parameter, new JobGradeScmList()).open();
        assertEquals(Arrays.asList("GS01", "GS00", "GS02"), TestRows.of(gradeSchemes.getRows(), "number"));
        assertEquals(Arrays.asList("LS01", "LS00", "LS02"),
            TestRows.of(Forms.list("hbjm_joblevelscmhr", NONE, new JobLevelScmList()).getRows(), "number"));
        // The level scheme list must give LS01, LS00, LS02 and the job scheme list JS00, JS01,
        // JS03, JS04, JS02.
        assertEquals(Arrays.asList("JS00", "JS01", "JS03", "JS04", "JS02"),
            TestRows.of(Forms.list("hbjm_jobscmhr", NONE, new JobScmListPlugin()).getRows(), "number"));
    }
}
