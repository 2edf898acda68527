/*
 * Keeps the job class edit form consistent along the chain job sequence → job family → parent
 * class. Changing a link enables or disables the fields after it and clears their values. It
 * limits each lookup to records that fit the links above it. For the parent lookup it also
 * excludes this class and all its subordinates. Choosing a parent sets this class's level to one
 * more than the parent's. Imported rows that have a family but no sequence take the sequence from
 * that family.
 */
package kd.hrmp.hbjm.formplugin.web.jobclass;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.entity.datamodel.events.ImportDataEventArgs;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;
import kd.hrmp.hbjm.business.utils.HBJMCommonBusUtils;

public final class JobClassEdit extends HRDataBaseEdit implements BeforeF7SelectListener {
    private static final String JOBSEQ = "jobseq";

    private static final String JOBFAMILY = "jobfamily";

    private static final String PARENT = "parent";
    /**
     * Sends each changed field to its handler; changes to other fields are ignored.
     */
    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        String propertyName = e.getProperty().getName();
        switch (propertyName) {
            case JOBSEQ:
                this.changeJobSeq();
                break;
            case JOBFAMILY:
                this.changeJobFamily();
                break;
            case PARENT:
                this.changeParent();
                break;
            default:break;

        }
    }

    /**
     * A chosen sequence enables the family field; clearing the sequence disables both later
     * fields. Either way the family and parent values are then cleared.
     */
    private void changeJobSeq() {
        DynamicObject jobSeqObject = (DynamicObject)this.getView().getModel().getValue(JOBSEQ);
        if (jobSeqObject != null) {
            this.getView().setEnable(Boolean.TRUE, JOBFAMILY);
        } else {
            this.getView().setEnable(Boolean.FALSE, JOBFAMILY);
            this.getView().setEnable(Boolean.FALSE, PARENT);
        }

        this.changeBaseData(JOBSEQ);
    }

    /**
     * The parent field is usable only while a family is chosen, and any earlier parent is cleared.
     */
    private void changeJobFamily() {
        DynamicObject jobFamilyObject = (DynamicObject)this.getView().getModel().getValue(JOBFAMILY);
        if (jobFamilyObject != null) {
            this.getView().setEnable(Boolean.TRUE, PARENT);
        } else {
            this.getView().setEnable(Boolean.FALSE, PARENT);
        }

        this.changeBaseData(JOBFAMILY);
    }

    private void changeParent() {
        // For example, a parent at level 2 makes this class level 3.
        Integer classLevel = getModel().getDataEntity().getInt(PARENT + ".jobclasslevel");
        getModel().setValue("jobclasslevel",classLevel+1);
    }
    /**
     * Clears only the fields after the one that changed: a sequence change clears family and
     * parent, and a family change clears parent only.
     */
    private void changeBaseData(String flag) {
        switch (flag) {
            case JOBSEQ:
                this.getView().getModel().setValue(JOBFAMILY, null);
                this.getView().getModel().setValue(PARENT, null);
                break;
            case JOBFAMILY:
                this.getView().getModel().setValue(PARENT, null);
                break;
            default:break;
        }
    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent evt) {
        String fieldKey =  evt.getProperty().getName();
        // For fields other than family and parent the filter stays null and is still applied to
        // the list.
        QFilter qFilter = null;
        if (HRStringUtils.equals(fieldKey, JOBFAMILY)) {
            qFilter = this.buildJobFamilyFilter();
        }
        else if (HRStringUtils.equals(fieldKey, PARENT)) {
            qFilter = this.buildJobClassFilter();
        }
        ListShowParameter showParameter = (ListShowParameter)evt.getFormShowParameter();

        showParameter.getListFilterParameter().setFilter(qFilter);
        // The chosen family id is passed on to the parent lookup only when a family is set.
        Long jobFamilyId = getModel().getDataEntity().getLong("jobfamily.id");
        if(HRStringUtils.equals(fieldKey,PARENT) && ! ObjectUtils.isEmpty(jobFamilyId)){
            showParameter.getShowParameter().setCustomParam("selectedJobFamilyId",jobFamilyId);
        }
    }

    private QFilter buildJobFamilyFilter() {
        QFilter qFilter;
        // Limits the family list to families under the chosen sequence.
        DynamicObject jobSeqObject = (DynamicObject)getView().getModel().getValue(JOBSEQ);
        if (jobSeqObject != null) {
            qFilter = new QFilter(JOBSEQ, "in", jobSeqObject.get("id"));
        }

        else{
            qFilter = new QFilter(JOBSEQ, "in", "");
        }

        return qFilter;
    }

    /**
     * Parent candidates must share this form's sequence and family, be the current version, and
     * not be this class or below it. Because the parent field is enabled only when a sequence and
     * family are chosen, the sequence is expected here.
     */
    private QFilter buildJobClassFilter() {
        DynamicObject jobSeq  = (DynamicObject)getView().getModel().getValue(JOBSEQ);
        QFilter qFilter = new QFilter(JOBSEQ, "=", jobSeq.getLong("id"));
        DynamicObject jobFamilyObject = (DynamicObject)getView().getModel().getValue(JOBFAMILY);
        if (jobFamilyObject != null) {
            qFilter.and(JOBFAMILY, "=", jobFamilyObject.get("id"));
        }

        else{
            qFilter.and(JOBFAMILY, "=", "");
        }

        qFilter.and("iscurrentversion", "=", "1");
        qFilter.and(this.buildParentFilter());
        return qFilter;
    }


    /**
     * Excludes this class and every subordinate class by boid, so a class cannot be placed under
     * itself or under its own descendant. For example, editing A with sub-classes B and C excludes
     * [B, C, A]. A record without a boid gets the plain "not in" filter with no ids.
     */
    public QFilter buildParentFilter(){
        Object selfBoId = getModel().getValue("boid");
        if(HRObjectUtils.isEmpty(selfBoId)){
            return new QFilter("boid","not in","");
        }
        List<Long> parentBoIds = new ArrayList<>();
        parentBoIds.add((Long)selfBoId);
        //包含所有下级职位类
        List<Long> subJobClassBoIdList = HBJMCommonBusUtils.getSubJobClassBoIdList(parentBoIds);
        subJobClassBoIdList.add((Long)selfBoId);
        return new QFilter("boid","not in",subJobClassBoIdList);
    }
    @Override
    public void registerListener(EventObject evt) {
        // Attaches this plugin to the family and parent controls so that beforeF7Select runs for
        // lookups on both.
        super.registerListener(evt);
        BasedataEdit jobFamilyEdit = getView().getControl(JOBFAMILY);
        jobFamilyEdit.addBeforeF7SelectListener(this);
        BasedataEdit parentEdit = getView().getControl(PARENT);
        parentEdit.addBeforeF7SelectListener(this);
    }

    @Override
    public void beforeBindData(EventObject e) {
        // Sets the starting enablement to match the cascade: no sequence disables the family
        // field, and a missing sequence or family disables the parent field.
        if(HRObjectUtils.isEmpty(getModel().getValue(JOBSEQ))){
            getView().setEnable(Boolean.FALSE,JOBFAMILY);
        }
        if(HRObjectUtils.isEmpty(getModel().getValue(JOBSEQ)) || HRObjectUtils.isEmpty(getModel().getValue(JOBFAMILY))){
            getView().setEnable(Boolean.FALSE,PARENT);
        }
    }

    @Override
    public void afterImportData(ImportDataEventArgs e) {
        // Fills a missing sequence from the imported family's own "jobseq" before the base import
        // handling runs.
        DynamicObject ob = getModel().getDataEntity();
        DynamicObject jobSeq = ob.getDynamicObject(JOBSEQ);
        if(ObjectUtils.isEmpty(jobSeq)){
            DynamicObject jobFamily = ob.getDynamicObject(JOBFAMILY);
            if(! ObjectUtils.isEmpty(jobFamily)){
                ob.set(JOBSEQ,jobFamily.get(JOBSEQ));
            }
        }
        super.afterImportData(e);
    }
}
