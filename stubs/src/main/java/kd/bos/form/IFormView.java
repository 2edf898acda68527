// Stand-in for the host platform: a form's view as its plug-ins see it.
package kd.bos.form;

import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.control.Control;

public interface IFormView {
    FormShowParameter getFormShowParameter();

    IDataModel getModel();

    <T extends Control> T getControl(String key);

    <T> T getService(Class<T> type);

    String getPageId();

    void setEnable(Boolean enable, String... keys);

    void setVisible(Boolean visible, String... keys);

    void showForm(FormShowParameter parameter);

    void showConfirm(String message, MessageBoxOptions options, ConfirmCallBackListener listener);

    OperationResult invokeOperation(String operateKey);

    IFormView getParentView();

    IFormView getParentViewNoPlugin();

    void updateView(String key);

    void returnDataToParent(Object data);

    void close();

    void sendFormAction(IFormView view);
}
