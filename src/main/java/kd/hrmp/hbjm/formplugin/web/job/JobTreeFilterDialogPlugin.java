/*
 * The tree filter dialog (hbjm_jobtreefilterdialog) that the tree lists' filter button opens. Its checkbox
 * chkshowdisable starts from the parameter the list passes; the ok button hands the choice back to the list.
 */
package kd.hrmp.hbjm.formplugin.web.job;

import java.util.EventObject;

import kd.bos.form.control.Control;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;

/**
 * 树过滤弹窗插件
 */
public final class JobTreeFilterDialogPlugin extends HRDynamicFormBasePlugin {
    private static final String CHKSHOWDISABLE = "chkshowdisable";
    private static final String BTNOK = "btnok";

    @Override
    public void registerListener(EventObject evt) {
        super.registerListener(evt);
        this.addClickListeners(BTNOK);
    }

    @Override
    public void beforeBindData(EventObject evt) {
        super.beforeBindData(evt);
        Object chkShowDisable = this.getView().getFormShowParameter().getCustomParam(CHKSHOWDISABLE);
        this.getModel().setValue(CHKSHOWDISABLE, Boolean.parseBoolean(String.valueOf(chkShowDisable)));
    }

    @Override
    public void click(EventObject evt) {
        Control control = (Control) evt.getSource();
        if (HRStringUtils.equals(BTNOK, control.getKey())) {
            this.getView().returnDataToParent(this.getModel().getValue(CHKSHOWDISABLE));
            this.getView().close();
        }
    }
}
