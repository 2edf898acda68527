/*
 * Tests the job list and job lookup trees: scheme nodes of permitted jobs with a 未设置方案 node,
 * sequence, family and class nodes in the lookup, row narrowing by node, the class path column,
 * the tree filter dialog, use-organization search, permissions and keyword search. Demo data is
 * reseeded before each test, and some tests switch the current user. Node ids grow from 01010 by
 * appending "#" and a child id, for example 01010#111#221.
 */
package kd.hrmp.hbjm;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.form.IPageCache;
import kd.bos.mvc.form.FormView;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.query.QFilter;
import kd.hrmp.hbjm.example.DemoData;
import kd.hrmp.hbjm.example.Forms;

class JobTreeListTest {
    private static final Map<String, Object> NONE = Collections.emptyMap();

    @BeforeEach
    void seed() {
        DemoData.seed();
    }

    @Test
    void treeListsBucketAndSchemesOfPermittedJobsAndNarrowsRows() {
        ListView list = Forms.jobList(NONE);
        // The default list starts with rows JOB04 only; node 01010#111 narrows them to JOB01 and
        // JOB03, and node 01010 gives five rows.
        assertEquals(Arrays.asList("未设置方案", "管理方案", "专业方案"), TestRows.tree(list.getTreeModel().getRoot()));
        assertEquals(Arrays.asList("JOB04"), TestRows.of(list.getRows(), "number"));
        assertEquals(Arrays.asList("JOB01", "JOB03"), TestRows.of(list.selectNode("01010#111"), "number"));
        assertEquals(5, list.selectNode("01010").size());
    }

    @Test
    void lookupTreeGoesDownToClassesAndNodesNarrowRowsWithinTheirScheme() {
        ListView lookup = Forms.jobLookup(Collections.singletonList(DemoData.ORG_A));
        // The lookup for ORG_A repeats sequence, family and class nodes under each scheme, and
        // each node narrows rows within its scheme; 01010#111#221#331 and its child #442 both give
        // JOB01.
        assertEquals(Arrays.asList("未设置方案", "管理序列", "行政族", "综合类", "管理方案", "管理序列", "行政族", "综合类", "行政类",
            "技术序列", "研发族", "软件类"), TestRows.tree(lookup.getTreeModel().getRoot()));
        assertEquals(Arrays.asList("JOB04"), TestRows.of(lookup.selectNode("01010#50"), "number"));
        assertEquals(Arrays.asList("JOB03"), TestRows.of(lookup.selectNode("01010#111#222"), "number"));
        assertEquals(Arrays.asList("JOB01"), TestRows.of(lookup.selectNode("01010#111#221#331"), "number"));
        assertEquals(Arrays.asList("JOB01"), TestRows.of(lookup.selectNode("01010#111#221#331#442"), "number"));
        // Expanding 01010#111#221 must list its single child 行政族.
        assertEquals(Arrays.asList("行政族"), TestRows.texts(lookup.expandNode("01010#111#221")));
    }

    @Test
    void classColumnShowsTheClassPathFromTheTree() {
        ListView lookup = Forms.jobLookup(Collections.singletonList(DemoData.ORG_A));
        // In the lookup the class column shows the tree path 综合类-行政类 while the stored name stays
        // 行政类; the plain list shows the bare names.
        assertEquals(Arrays.asList("综合类-行政类"), TestRows.of(lookup.selectNode("01010#111#221#331"), "jobclass.name"));
        assertEquals("行政类", DemoData.get("hbjm_jobhr", 51).getString("jobclass.name"));
        assertEquals(Arrays.asList("行政类", "软件类"), TestRows.of(Forms.jobList(NONE).selectNode("01010#111"), "jobclass.name"));
    }

    @Test
    void treeFilterDialogCarriesTheChoiceAndItsAnswerShowsDisabledSchemes() {
        // The dialog opens with chkshowdisable false; ok with true closes it and adds 旧方案(已禁用),
        // and the next dialog receives the choice as the string "true".
        ListView list = Forms.jobList(NONE);
        FormView dialog = Forms.treeFilterDialog(list);
        assertEquals("hbjm_jobtreefilterdialog", dialog.getFormShowParameter().getFormId());
        assertEquals(false, dialog.getModel().getValue("chkshowdisable"));
        dialog.getModel().setValue("chkshowdisable", true);
        dialog.getControl("btnok").click();
        assertTrue(dialog.isClosed());
        assertEquals(Arrays.asList("未设置方案", "管理方案", "专业方案", "旧方案(已禁用)"), TestRows.tree(list.getTreeModel().getRoot()));
        assertEquals("true", Forms.treeFilterDialog(list).getFormShowParameter().getCustomParam("chkshowdisable"));
        Map<String, Object> showDisable = new HashMap<>();
        showDisable.put("chkshowdisable", true);
        assertEquals(4, Forms.jobList(showDisable).getTreeModel().getRoot().getChildren().size());
    }

    @Test
    void useOrganizationSearchRebuildsTheTreeForThatOrganization() {
        ListView list = Forms.jobList(NONE);
        // Searching by ORG_A after selecting 01010#111 must rebuild the tree to two children, move
        // the current node back to 01010 and list four jobs.
        list.selectNode("01010#111");
        list.filterContainerSearch(new QFilter("useorg.id", "in", Collections.singletonList(DemoData.ORG_A)));
        assertEquals(Arrays.asList("未设置方案", "管理方案"), TestRows.tree(list.getTreeModel().getRoot()));
        assertEquals("01010", list.getTreeModel().getCurrentNodeId());
        assertEquals(Arrays.asList("JOB01", "JOB03", "JOB04", "JOB05"), TestRows.of(list.getRows(), "number"));
    }

    @Test
    void permissionLimitsTheTreeUnlessIsolationIsIgnored() {
        // ORG_A_USER sees only 管理方案 besides 未设置方案, NO_ORG_USER sees only 未设置方案, and
        // isIgnoreIsolate "true" brings back all three children for that user.
        RequestContext.get().setCurrUserId(DemoData.ORG_A_USER);
        assertEquals(Arrays.asList("未设置方案", "管理方案"), TestRows.tree(Forms.jobList(NONE).getTreeModel().getRoot()));
        RequestContext.get().setCurrUserId(DemoData.NO_ORG_USER);
        assertEquals(Arrays.asList("未设置方案"), TestRows.tree(Forms.jobList(NONE).getTreeModel().getRoot()));
        Map<String, Object> ignore = new HashMap<>();
        ignore.put("isIgnoreIsolate", "true");
        assertEquals(3, Forms.jobList(ignore).getTreeModel().getRoot().getChildren().size());
    }

    @Test
    void keywordFocusesTheFirstMatchingNodeAndCachesTheMatches() {
        ListView list = Forms.jobList(NONE);
        // Keyword 方案 must focus 01010 and cache the matching node ids under the page id plus
        // "_matchNodes"; expanding a node then clears that entry.
        list.searchTree("方案");
        assertEquals("01010", list.getTreeModel().getCurrentNodeId());
        assertEquals("01010,01010#50,01010#111,01010#112", list.getService(IPageCache.class).get(list.getPageId() + "_matchNodes"));
        list.expandNode("01010#111");
        assertEquals("", list.getService(IPageCache.class).get(list.getPageId() + "_matchNodes"));
    }
}
