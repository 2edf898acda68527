/*
 * Tests the job class edit form's sequence, family and parent cascade and its import handling, the
 * add-new dialog opened over the job list with prefilled cusParam values, and the job family
 * form's confirm-before-change flow. Demo data is reseeded before each test. Confirmations are
 * answered with MessageBoxResult, and their effect is checked by reading records back through
 * DemoData.get.
 */
package kd.hrmp.hbjm;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormShowParameter;
import kd.bos.form.MessageBoxResult;
import kd.bos.mvc.form.FormView;
import kd.bos.mvc.list.ListView;
import kd.hrmp.hbjm.example.DemoData;
import kd.hrmp.hbjm.example.Forms;
import kd.hrmp.hbjm.formplugin.web.jobclass.JobClassAddNewPlugin;
import kd.hrmp.hbjm.formplugin.web.jobclass.JobClassEdit;
import kd.hrmp.hbjm.formplugin.web.jobfamily.JobFamilyPlugin;

class JobClassFormsTest {
    private static final Map<String, Object> NONE = Collections.emptyMap();

    @BeforeEach
    void seed() {
        DemoData.seed();
    }

    /**
     * Opens hbjm_jobclasshr with JobClassEdit on the given record; the tests pass null for the
     * new-record cases.
     */
    private static FormView classEdit(DynamicObject record) {
        return Forms.form("hbjm_jobclasshr", NONE, null, record, new JobClassEdit());
    }

    /**
     * Name of a lookup value, or null when the field is empty; a value that is not a DynamicObject
     * throws ClassCastException.
     */
    private static String name(Object record) {
        return record == null ? null : ((DynamicObject) record).getString("name");
    }

    @Test
    void cascadeEnablesNarrowsAndSetsTheLevel() {
        // On a new class jobfamily stays disabled until jobseq is set; sequence 22 must limit
        // families to 研发族 and 测试族, family 32 enables parent, and parent 44 gives jobclasslevel 3.
        FormView edit = classEdit(null);
        assertFalse(edit.isEnable("jobfamily"));
        edit.getModel().setValue("jobseq", 22L);
        assertTrue(edit.isEnable("jobfamily"));
        assertEquals(Arrays.asList("研发族", "测试族"), TestRows.of(edit.f7("jobfamily"), "name"));
        edit.pick("jobfamily", 32L);
        assertTrue(edit.isEnable("parent"));
        edit.pick("parent", 44L);
        assertEquals(3, edit.getModel().getValue("jobclasslevel"));
    }

    @Test
    void changingTheSequenceClearsTheLaterFieldsAndClearingItDisablesThem() {
        // Changing class 44's sequence to 21 must clear family and parent and disable parent, and
        // clearing the sequence must disable family again.
        FormView edit = classEdit(DemoData.get("hbjm_jobclasshr", 44));
        edit.getModel().setValue("jobseq", 21L);
        assertNull(edit.getModel().getValue("jobfamily"));
        assertNull(edit.getModel().getValue("parent"));
        assertFalse(edit.isEnable("parent"));
        edit.getModel().setValue("jobseq", null);
        assertFalse(edit.isEnable("jobfamily"));
    }

    @Test
    void parentLookupLeavesOutTheClassAndEveryClassBelowIt() {
        // Class 44's parent lookup must offer only 软件类, and class 43's must be empty.
        assertEquals(Arrays.asList("软件类"), TestRows.of(classEdit(DemoData.get("hbjm_jobclasshr", 44)).f7("parent"), "name"));
        assertEquals(Collections.emptyList(), TestRows.of(classEdit(DemoData.get("hbjm_jobclasshr", 43)).f7("parent"), "name"));
    }

    @Test
    void importedRowWithAFamilyTakesTheFamilysSequence() {
        // Importing a row that sets only family 31 must fill jobseq with that family's sequence,
        // 管理序列.
        FormView edit = classEdit(null);
        DynamicObject row = new DynamicObject("hbjm_jobclasshr");
        row.set("jobfamily", DemoData.get("hbjm_jobfamilyhr", 31));
        edit.importData(row);
        assertEquals("管理序列", name(edit.getModel().getValue("jobseq")));
    }

    /**
     * Packs alternating key and value arguments into the map sent as custom parameter cusParam,
     * then opens the add-new dialog with the list as parent; an odd count throws
     * ArrayIndexOutOfBoundsException.
     */
    private static FormView addNew(ListView list, Object... cusParam) {
        Map<String, Object> params = new HashMap<>();
        for (int i = 0; i < cusParam.length; i += 2) {
            params.put((String) cusParam[i], cusParam[i + 1]);
        }
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId("hbjm_jobclasshr");
        parameter.setCustomParam("cusParam", params);
        return Forms.form(parameter, list, null, new JobClassAddNewPlugin());
    }

    @Test
    void addNewPrefillsAuditedRecordsAsksOnceAndSavesBackToTheList() {
        ListView list = Forms.jobList(NONE);
        // Layer "4" with sequence 22, family 32, parent 43 and level 2: the dialog must keep
        // parent 软件类 and level 2.
        FormView dialog = addNew(list, "layer", "4", "jobseq", 22L, "jobfamily", 32L, "parent", 43L, "jobclasslevel", 2);
        assertEquals("软件类", name(dialog.getModel().getValue("parent")));
        assertEquals(2, dialog.getModel().getValue("jobclasslevel"));
        // Opening the parent lookup must pass pageNumber hbjm_jobclasshr to the form it shows.
        dialog.f7("parent");
        assertEquals("hbjm_jobclasshr", dialog.getShownForms().get(0).getCustomParam("pageNumber"));
        // After the sequence changes, confirmchange must fail and ask; answering No leaves the
        // record unsaved, and a second try answered Yes stores it.
        dialog.getModel().setValue("jobseq", 21L);
        assertFalse(dialog.invokeOperation("confirmchange").isSuccess());
        assertNotNull(dialog.getConfirmMessage());
        dialog.answer(MessageBoxResult.No);
        assertNull(DemoData.get("hbjm_jobclasshr", dialog.getModel().getDataEntity().getLong("id")));
        dialog.invokeOperation("confirmchange");
        dialog.answer(MessageBoxResult.Yes);
        assertNotNull(DemoData.get("hbjm_jobclasshr", dialog.getModel().getDataEntity().getLong("id")));
        // Saving then closes the dialog, returns "2" and leaves JOB04 in the parent list's rows.
        assertTrue(dialog.invokeOperation("save").isSuccess());
        assertTrue(dialog.isClosed());
        assertEquals("2", dialog.getReturnData());
        assertEquals(Arrays.asList("JOB04"), TestRows.of(list.getRows(), "number"));
    }

    @Test
    void addNewSkipsRecordsThatAreNotAudited() {
        // Sequence 23 must not be prefilled while family 32 is; in the second dialog parent 45 is
        // not prefilled, and jobclasslevel stays empty along with it.
        FormView dialog = addNew(Forms.jobList(NONE), "layer", "2", "jobseq", 23L, "jobfamily", 32L);
        assertNull(dialog.getModel().getValue("jobseq"));
        assertEquals("研发族", name(dialog.getModel().getValue("jobfamily")));
        FormView unauditedParent = addNew(Forms.jobList(NONE), "layer", "3", "jobseq", 22L, "jobfamily", 32L, "parent", 45L, "jobclasslevel", 4);
        assertNull(unauditedParent.getModel().getValue("parent"));
        assertNull(unauditedParent.getModel().getValue("jobclasslevel"));
    }

    @Test
    void familyAsksBeforeASequenceChangeAndGoesThroughOnceAfterYes() {
        // Family 31 unchanged passes confirmchange; after a switch to sequence 22 it fails until
        // answered, No keeps the stored 管理序列, and Yes writes 技术序列.
        FormView family = Forms.form("hbjm_jobfamilyhr", NONE, null, DemoData.get("hbjm_jobfamilyhr", 31), new JobFamilyPlugin());
        assertTrue(family.invokeOperation("confirmchange").isSuccess());
        family.getModel().setValue("jobseq", 22L);
        assertFalse(family.invokeOperation("confirmchange").isSuccess());
        family.answer(MessageBoxResult.No);
        assertEquals("管理序列", name(DemoData.get("hbjm_jobfamilyhr", 31).get("jobseq")));
        family.invokeOperation("confirmchange");
        family.answer(MessageBoxResult.Yes);
        assertEquals("技术序列", name(DemoData.get("hbjm_jobfamilyhr", 31).get("jobseq")));
        // A later change back to 21 must ask again, so an earlier Yes does not carry over to the
        // next change.
        family.getModel().setValue("jobseq", 21L);
        assertFalse(family.invokeOperation("confirmchange").isSuccess());
    }
}
