/*
 * Backs the dialog for adding or changing a job class. Before binding it pre-fills job sequence,
 * job family, and sometimes parent class and level from a "cusParam" custom parameter, choosing by
 * the tree layer it names. On "confirmchange" it checks whether the sequence or family changed,
 * cancels the operation and asks for confirmation; a Yes sets a page-cache flag and re-invokes the
 * operation so it passes once. After a successful save it refreshes the calling list and its tree
 * node and closes. On close it hands the class level back to the parent view.
 */
package kd.hrmp.hbjm.formplugin.web.jobclass;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.Map;
import java.util.Optional;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.IFormView;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.list.IListView;
import kd.bos.list.ITreeListView;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.cache.HRPageCache;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;

/**
 * Holds no instance fields; the state shared between its handlers (the "lock" marker and the
 * "skipJobClassTips" flag) lives in the page cache.
 */
public final class JobClassAddNewPlugin extends HRDynamicFormBasePlugin implements BeforeF7SelectListener {
    /**
     * Holder class for the shared instance, which is created only when getInstance first touches
     * this class.
     */
    private static class InstanceHolder {
        private static JobClassAddNewPlugin INSTANCE = new JobClassAddNewPlugin();
    }

    public static JobClassAddNewPlugin getInstance() {
        return InstanceHolder.INSTANCE;
    }

    @Override
    public void registerListener(EventObject evt) {
        super.registerListener(evt);
        BasedataEdit parentEdit = getView().getControl("parent");
        parentEdit.addBeforeF7SelectListener(this);
    }

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        // With no "cusParam", or an empty one, nothing is pre-filled and no lock is set.
        Map<String, Object> cusParamMap = (Map<String, Object>)getView().getFormShowParameter().getCustomParam("cusParam");
        if (null == cusParamMap || cusParamMap.isEmpty()) {
            return;
        }
        HRPageCache pageCache = new HRPageCache(this.getPageCache());
        // The "lock" entry is present only while the setValue calls below run, and it is removed
        // again at the end of this method.
        pageCache.put("lock", "1");
        String nodeLayer = (String) cusParamMap.get("layer");
        // Layer "2" fills only sequence and family, while "3" and "4" also fill parent and level;
        // any other value, such as "1", leaves the form blank.
        if (null != nodeLayer && ! HRStringUtils.isEmpty(nodeLayer)) {
            switch (nodeLayer) {
                case "2":
                    this.setJobFamilyAndJobSeqValue(cusParamMap);
                    break;
                case "3":
                case "4":
                    this.setWholeJobClassValue(cusParamMap);
                    break;
                default:break;
            }
        }
        pageCache.remove("lock");
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        AbstractOperate operate = (AbstractOperate)args.getSource();
        String opKey = operate.getOperateKey();
        switch (opKey) {
            case "confirmchange":
                // The flag is set by confirmCallBack after a Yes, and it is removed here so it
                // lets exactly one re-invoked operation through without asking again.
                String skipJobClassTips = this.getPageCache().get("skipJobClassTips");
                if (HRStringUtils.equals(skipJobClassTips, "true")) {
                    this.getPageCache().remove("skipJobClassTips");
                } else {
                    ArrayList<String> changedFieldNames = new ArrayList<>();
                    // If both the sequence and family ids changed, the tip lists both names joined
                    // by "、", in the order the properties are returned.
                    Iterable<IDataEntityProperty> bizChangedProperties = this.getModel().getDataEntity().getDataEntityState().getBizChangedProperties();

                    for (IDataEntityProperty bizChangedProperty : bizChangedProperties) {
                        if (HRStringUtils.equals(bizChangedProperty.getName(), "jobseq_id")) {
                            String jobSeqName = ResManager.loadKDString("职位序列", "JobSeq_0", "hrmp-hbjm-formplugin");
                            changedFieldNames.add(jobSeqName);
                        }

                        if (HRStringUtils.equals(bizChangedProperty.getName(), "jobfamily_id")) {
                            String jobFamilyName = ResManager.loadKDString("职位族", "JobFamily_0", "hrmp-hbjm-formplugin");
                            changedFieldNames.add(jobFamilyName);
                        }
                    }

                    if (!changedFieldNames.isEmpty()) {
                        ConfirmCallBackListener callBackListener = new ConfirmCallBackListener("confirmchange_jobclass", this);
                        // The same joined list of names fills both placeholders of the message.
                        String tips = String.format(ResManager.loadKDString("检查到您修改了“%s”，保存后系统将自动更新该职位类及其下级职位类下的职位关联的“%s”，确认操作？", "JobClassPlugin_0", "hrmp-hbjm-formplugin"), String.join("、", changedFieldNames), String.join("、", changedFieldNames));
                        this.getView().showConfirm(tips, MessageBoxOptions.YesNo, callBackListener);
                        // Cancelling stops this attempt; the operation runs again only from
                        // confirmCallBack, after the user answers Yes.
                        args.setCancel(true);
                    }
                }
                break;
            default:break;
        }
    }

    @Override
    public void confirmCallBack(MessageBoxClosedEvent evt) {
        super.confirmCallBack(evt);
        String callBackId = evt.getCallBackId();
        // Any answer other than Yes leaves the edits in place and the operation stays cancelled.
        if ("confirmchange_jobclass".equals(callBackId) && evt.getResult() == MessageBoxResult.Yes) {
            this.getPageCache().put("skipJobClassTips", "true");
            // Re-invoking runs beforeDoOperation again, which finds the flag just stored and skips
            // the check.
            this.getView().invokeOperation("confirmchange");
        }
    }

    /**
     * Sets the field only when "hbjm_jobseqhr" holds a record with that id and status "C";
     * otherwise the field stays unset.
     */
    public void setJobSeqValue(Map<String, Object> cusParamMap) {
        Object jobSeqId = cusParamMap.get("jobseq");
        if(null != jobSeqId){
            HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper("hbjm_jobseqhr");
            QFilter jobSeqFilter = new QFilter("id", "=", jobSeqId);
            jobSeqFilter.and("status", "=", "C");
            DynamicObject seqObj = hrBaseServiceHelper.queryOne("id", new QFilter[]{jobSeqFilter});
            if(null != seqObj){
                getModel().setValue("jobseq",jobSeqId);
            }
        }
    }

    /**
     * Same rule as setJobSeqValue, checked against "hbjm_jobfamilyhr".
     */
    public void setJobFamilyValue(Map<String, Object> cusParamMap) {
        Object jobFamilyId = cusParamMap.get("jobfamily");
        if(null != jobFamilyId){
            HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper("hbjm_jobfamilyhr");
            QFilter jobFamilyFilter = new QFilter("id", "=", jobFamilyId);
            jobFamilyFilter.and("status", "=", "C");
            DynamicObject familyObj = hrBaseServiceHelper.queryOne("id", new QFilter[]{jobFamilyFilter});
            if(null != familyObj){
                getModel().setValue("jobfamily",jobFamilyId);
            }
        }
    }

    public void setJobFamilyAndJobSeqValue(Map<String, Object> cusParamMap) {
        this.setJobSeqValue(cusParamMap);
        this.setJobFamilyValue(cusParamMap);
    }

    /**
     * Parent and level are written together or not at all, and only when the parent id exists in
     * "hbjm_jobclasshr" with status "C".
     */
    public void setWholeJobClassValue(Map<String, Object> cusParamMap) {
        this.setJobSeqValue(cusParamMap);
        this.setJobFamilyValue(cusParamMap);
        Object jobClassId = cusParamMap.get("parent");
        // The level is unboxed before the parent check, so for layers "3" and "4" the map is
        // expected to carry an Integer "jobclasslevel".
        int jobclasslevel = (Integer)cusParamMap.get("jobclasslevel");
        if(null != jobClassId){
            HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper("hbjm_jobclasshr");
            QFilter jobClassFilter = new QFilter("id", "=", jobClassId);
            jobClassFilter.and("status", "=", "C");
            DynamicObject classObj = hrBaseServiceHelper.queryOne("id", new QFilter[]{jobClassFilter});
            if(null != classObj){
                getModel().setValue("parent",jobClassId);
                getModel().setValue("jobclasslevel",jobclasslevel);
            }
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.afterDoOperation(afterDoOperationEventArgs);
        String operateKey = afterDoOperationEventArgs.getOperateKey();
        // Only these two operations refresh and close the dialog, and only when they report
        // success.
        if (HRStringUtils.equals(operateKey, "save") || HRStringUtils.equals(operateKey,"confirmchangenoaudit")) {
            OperationResult operationResult = afterDoOperationEventArgs.getOperationResult();
            if (null == operationResult || !operationResult.isSuccess()) {
                return;
            }

            // Marks the model as unchanged once the save has succeeded.
            getModel().setDataChanged(false);
            IFormView formView = this.getView().getParentView();
            if (!Optional.ofNullable(formView).isPresent()) {
                return;
            }
            // For "confirmchangenoaudit", the list is one level further up, so the walk goes one
            // more parent.
            if (HRStringUtils.equals(operateKey, "confirmchangenoaudit")){
                formView = formView.getParentView();
            }

            // When the resolved view is not a list, nothing is refreshed and the dialog stays
            // open.
            if(formView instanceof IListView){
                IListView parentView = (IListView) formView;
                ITreeListView treeListView = parentView.getTreeListView();
                if(treeListView!=null){
                    // Reloads the currently selected tree node before refreshing the list rows.
                    treeListView.refreshTreeNode(treeListView.getTreeModel().getCurrentNodeId().toString());
                }
                parentView.invokeOperation("refresh");
                // Sends the parent's queued refresh actions before this view closes.
                this.getView().sendFormAction(parentView);
                this.getView().close();
            }
        }
    }

    @Override
    public void beforeClosed(BeforeClosedEvent e) {
        super.beforeClosed(e);
        // When no level is set, String.valueOf gives "null", and that string is what is returned.
        String jobClassLevel = String.valueOf(getModel().getValue("jobclasslevel"));

        this.getView().returnDataToParent(jobClassLevel);
    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent evt) {
        String propertyName = evt.getProperty().getName();
        // Only lookups on the parent field get the "pageNumber" custom parameter.
        if("parent".equals(propertyName)){
            ListShowParameter showParameter = (ListShowParameter)evt.getFormShowParameter();
            showParameter.setCustomParam("pageNumber","hbjm_jobclasshr");
        }
    }
}
