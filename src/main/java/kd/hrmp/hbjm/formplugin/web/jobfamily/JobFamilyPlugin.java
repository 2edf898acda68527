/*
 * When the job sequence of a job family has changed, the confirmchange operation is stopped the
 * first time and a Yes/No confirmation is shown instead. beforeDoOperation and confirmCallBack
 * work together through the page-cache flag skipJobFamilyTips. A Yes answer sets the flag and
 * invokes confirmchange again. That second run removes the flag and lets the operation go ahead
 * without asking twice.
 */
package kd.hrmp.hbjm.formplugin.web.jobfamily;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.operate.AbstractOperate;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;

/**
 * 职位族插件
 */
public final class JobFamilyPlugin extends HRDataBaseEdit {

    /**
     * 操作方法,对表单可操作的操作
     * @param args 操作事件阐述类
     */
    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        AbstractOperate operate = (AbstractOperate) args.getSource();
        String opKey = operate.getOperateKey();
        switch (opKey) {
            case "confirmchange":
                // The flag is present only when this run was started by confirmCallBack after a
                // Yes answer.
                String skipJobFamilyTips = this.getPageCache().get("skipJobFamilyTips");
                if (!HRStringUtils.equals(skipJobFamilyTips, "true")) {
                    boolean jobSeqChanged = false;
                    // Only business-changed properties are checked, and the scan stops at the
                    // first property named jobseq_id.
                    Iterable<IDataEntityProperty> bizChangedProperties = this.getModel().getDataEntity().getDataEntityState().getBizChangedProperties();
                    for (IDataEntityProperty bizChangedProperty : bizChangedProperties) {
                        if (HRStringUtils.equals(bizChangedProperty.getName(), "jobseq_id")) {
                            jobSeqChanged = true;
                            break;
                        }
                    }

                    if (jobSeqChanged) {
                        ConfirmCallBackListener callBackListener = new ConfirmCallBackListener("confirmchange_jobfamily", this);
                        String jobSeqName = ResManager.loadKDString("职位序列", "JobSeq_0", "hrmp-hbjm-formplugin");
                        String tips = String.format(ResManager.loadKDString("检测到您修改了“%s“，保存后系统将自动更新该职位族下的职位类、职位关联的“%s“，确认操作？", "JobFamilyPlugin_0", "hrmp-hbjm-formplugin"), jobSeqName, jobSeqName);
                        this.getView().showConfirm(tips, MessageBoxOptions.YesNo, callBackListener);
                        // Cancelling stops this attempt. It is repeated only if the user answers
                        // Yes, so a No answer leaves the form unsaved.
                        args.setCancel(true);
                        return;
                    }
                } else {
                    // Removing the flag makes it single-use, so the next confirmchange with a
                    // changed sequence asks again.
                    this.getPageCache().remove("skipJobFamilyTips");
                }
                break;
            default:
        }
    }

    @Override
    public void confirmCallBack(MessageBoxClosedEvent evt) {
        super.confirmCallBack(evt);
        String callBackId = evt.getCallBackId();
        // The id must match the one given to the listener in beforeDoOperation, so other
        // confirmations passed to the parent handler are ignored here.
        if ("confirmchange_jobfamily".equals(callBackId) && evt.getResult() == MessageBoxResult.Yes) {
            this.getPageCache().put("skipJobFamilyTips", "true");
            this.getView().invokeOperation("confirmchange");
        }
    }
}
