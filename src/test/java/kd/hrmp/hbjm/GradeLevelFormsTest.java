/*
 * Tests the job grade and job level edit forms, their range picker dialogs, the grade and level
 * scheme forms, the job timeline form and the job print plugin, each against demo data reseeded
 * before every test. Forms are opened through Forms.form with custom parameters, an optional
 * parent list and a record. The assertions read control visibility, model values, lookup (f7)
 * rows, page cache entries and the data a dialog hands back.
 */
package kd.hrmp.hbjm;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.IPageCache;
import kd.bos.mvc.form.FormView;
import kd.bos.orm.query.QFilter;
import kd.bos.print.core.PrintService;
import kd.bos.print.core.data.datasource.MainDataSource;
import kd.hrmp.hbjm.example.DemoData;
import kd.hrmp.hbjm.example.Forms;
import kd.hrmp.hbjm.formplugin.web.job.JobBillTimelinePlugin;
import kd.hrmp.hbjm.formplugin.web.job.JobPrintServicePlugin;
import kd.hrmp.hbjm.formplugin.web.jobgrade.JobGradeEditPlugin;
import kd.hrmp.hbjm.formplugin.web.jobgrade.JobGradeRangePlugin;
import kd.hrmp.hbjm.formplugin.web.jobgradescm.JobGradeScmPlugin;
import kd.hrmp.hbjm.formplugin.web.joblevel.JobLevelEditPlugin;
import kd.hrmp.hbjm.formplugin.web.joblevel.JobLevelRangePlugin;
import kd.hrmp.hbjm.formplugin.web.joblevelscm.JobLevelScmPlugin;

class GradeLevelFormsTest {
    private static final Map<String, Object> NONE = Collections.emptyMap();

    @BeforeEach
    void seed() {
        // Reseeding before each test keeps changes one test makes to demo data out of the next.
        DemoData.seed();
    }

    @Test
    void gradeEditHidesTheCorrespondingGradeForFlaggedSchemes() {
        // Grade 76 opened from a grade list must hide corjobgrade and show bar_change; grade 71
        // opened with no parent list must do the reverse.
        FormView fromList = Forms.form("hbjm_jobgradehr", NONE, Forms.gradeList(NONE), DemoData.get("hbjm_jobgradehr", 76),
            new JobGradeEditPlugin());
        assertFalse(fromList.isVisible("corjobgrade"));
        assertTrue(fromList.isVisible("bar_change"));
        FormView grade = Forms.form("hbjm_jobgradehr", NONE, null, DemoData.get("hbjm_jobgradehr", 71), new JobGradeEditPlugin());
        assertTrue(grade.isVisible("corjobgrade"));
        assertFalse(grade.isVisible("bar_change"));
        // The corjobgrade lookup must leave out G1; picking grade 72 and then schemes 61 and 62
        // must set iscorjobgrade, hide corjobgrade and clear its value.
        assertFalse(TestRows.of(grade.f7("corjobgrade"), "name").contains("G1"));
        grade.pick("corjobgrade", 72L);
        grade.pick("jobgradescm", Arrays.asList(61L, 62L));
        assertEquals(true, grade.getModel().getValue("iscorjobgrade"));
        assertFalse(grade.isVisible("corjobgrade"));
        assertNull(grade.getModel().getValue("corjobgrade"));
        // Confirming the change here must leave skipChangeTips as "false" in the page cache,
        // unlike the unchanged level in the next test, which gets "true".
        grade.clickItem("bar_confirmchange", "confirmchange");
        assertEquals("false", grade.getService(IPageCache.class).get("skipChangeTips"));
    }

    @Test
    void levelEditDoesTheSameForLevels() {
        // The same checks with level 95, lookup without P1, level 91 and scheme 81; one scheme is
        // enough for iscorjoblevel to turn true here.
        FormView level = Forms.form("hbjm_joblevelhr", NONE, null, DemoData.get("hbjm_joblevelhr", 95), new JobLevelEditPlugin());
        assertTrue(level.isVisible("corjoblevel"));
        assertFalse(TestRows.of(level.f7("corjoblevel"), "name").contains("P1"));
        level.pick("corjoblevel", 91L);
        level.pick("joblevelscm", Collections.singletonList(81L));
        assertEquals(true, level.getModel().getValue("iscorjoblevel"));
        assertNull(level.getModel().getValue("corjoblevel"));
        // Level 91 opened from a level list and left unedited: confirming the change must store
        // skipChangeTips "true".
        FormView unchanged = Forms.form("hbjm_joblevelhr", NONE, Forms.levelList(NONE), DemoData.get("hbjm_joblevelhr", 91),
            new JobLevelEditPlugin());
        assertFalse(unchanged.isVisible("corjoblevel"));
        unchanged.clickItem("bar_confirmchange", "confirmchange");
        assertEquals("true", unchanged.getService(IPageCache.class).get("skipChangeTips"));
    }

    /**
     * Builds a map from alternating key and value arguments; an odd count makes pairs[i + 1] throw
     * ArrayIndexOutOfBoundsException, and a key that is not a String throws ClassCastException.
     */
    private static Map<String, Object> params(Object... pairs) {
        Map<String, Object> params = new HashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            params.put((String) pairs[i], pairs[i + 1]);
        }
        return params;
    }

    /**
     * Returns the names of the low and high entries of the dialog's return map, in that order; a
     * missing key gives null and getString then throws NullPointerException.
     */
    private static List<String> returned(FormView dialog, String low, String high) {
        Map<?, ?> data = (Map<?, ?>) dialog.getReturnData();
        return Arrays.asList(((DynamicObject) data.get(low)).getString("name"), ((DynamicObject) data.get(high)).getString("name"));
    }

    @Test
    void gradeRangeListsTheSchemesGradesWithinTheJobsRange() {
        // Scheme 61, job 51 and bounds 71 to 74: the dialog must leave the low bound empty, set
        // the high bound to G4 and offer only G2, G3 and G4 as low bounds.
        FormView dialog = Forms.form("hbjm_jobgraderange", params("jobgradescm", 61L, "job", 51L, "lowjobgrade", 71L, "highjobgrade", 74L),
            null, null, new JobGradeRangePlugin());
        assertNull(dialog.getModel().getValue("lowjobgrade"));
        assertEquals("G4", ((DynamicObject) dialog.getModel().getValue("highjobgrade")).getString("name"));
        assertEquals(Arrays.asList("G2", "G3", "G4"), TestRows.of(dialog.f7("lowjobgrade"), "name"));
        // Picking 73 as the low bound narrows the high lookup to G3 and G4; donothing then returns
        // that pair and closes the dialog.
        dialog.pick("lowjobgrade", 73L);
        assertEquals(Arrays.asList("G3", "G4"), TestRows.of(dialog.f7("highjobgrade"), "name"));
        dialog.invokeOperation("donothing");
        assertEquals(Arrays.asList("G3", "G4"), returned(dialog, "lowjobgrade", "highjobgrade"));
        assertTrue(dialog.isClosed());
    }

    @Test
    void gradeRangeReturnsOnePickedGradeAsBothBoundsAndListsNothingWithoutAScheme() {
        // With only a scheme given, the low lookup offers five grades, and picking 75 alone
        // returns G5 as both bounds.
        FormView dialog = Forms.form("hbjm_jobgraderange", params("jobgradescm", 61L), null, null, new JobGradeRangePlugin());
        assertEquals(5, dialog.f7("lowjobgrade").size());
        dialog.pick("lowjobgrade", 75L);
        dialog.invokeOperation("donothing");
        assertEquals(Arrays.asList("G5", "G5"), returned(dialog, "lowjobgrade", "highjobgrade"));
        // A dialog opened without any parameter offers no high bound at all.
        assertTrue(Forms.form("hbjm_jobgraderange", NONE, null, null, new JobGradeRangePlugin()).f7("highjobgrade").isEmpty());
    }

    @Test
    void levelRangeListsTheSchemesLevelsWithinTheJobsRange() {
        // Scheme 81, job 51 and only a high bound 93: the low lookup offers L2 and L3, and
        // donothing with no pick returns L3 as both bounds.
        FormView dialog = Forms.form("hbjm_joblevelrange", params("joblevelscm", 81L, "job", 51L, "highjoblevel", 93L),
            null, null, new JobLevelRangePlugin());
        assertEquals(Arrays.asList("L2", "L3"), TestRows.of(dialog.f7("lowjoblevel"), "name"));
        dialog.invokeOperation("donothing");
        assertEquals(Arrays.asList("L3", "L3"), returned(dialog, "lowjoblevel", "highjoblevel"));
        // With no scheme given the low lookup is empty.
        assertTrue(Forms.form("hbjm_joblevelrange", NONE, null, null, new JobLevelRangePlugin()).f7("lowjoblevel").isEmpty());
    }

    @Test
    void schemeFormsOpenUnmodified() {
        // Without a plugin a new grade scheme form reports changed data; with JobGradeScmPlugin or
        // JobLevelScmPlugin the scheme forms must open unchanged.
        assertTrue(Forms.form("hbjm_jobgradescmhr", NONE, null, null).getModel().getDataChanged());
        assertFalse(Forms.form("hbjm_jobgradescmhr", NONE, null, null, new JobGradeScmPlugin()).getModel().getDataChanged());
        assertFalse(Forms.form("hbjm_joblevelscmhr", NONE, null, null, new JobLevelScmPlugin()).getModel().getDataChanged());
    }

    @Test
    void timelineFormOpensOnTheJob() {
        // Job 51 opened with JobBillTimelinePlugin must carry the name 行政主管.
        FormView timeline = Forms.form("hbjm_jobhr", NONE, null, DemoData.get("hbjm_jobhr", 51), new JobBillTimelinePlugin());
        assertEquals("行政主管", timeline.getModel().getDataEntity().getString("name"));
    }

    @Test
    void printNamesTheFileAfterASingleJobOnly() {
        // Exporting one job id must name the file after that job; exporting two ids must fall back
        // to the template name.
        assertEquals("行政主管.pdf", PrintService.export(new JobPrintServicePlugin(), "职位打印模板",
            new MainDataSource("hbjm_jobhr", new QFilter("id", "in", Collections.singletonList(51L)))));
        assertEquals("职位打印模板.pdf", PrintService.export(new JobPrintServicePlugin(), "职位打印模板",
            new MainDataSource("hbjm_jobhr", new QFilter("id", "in", Arrays.asList(51L, 52L)))));
    }
}
