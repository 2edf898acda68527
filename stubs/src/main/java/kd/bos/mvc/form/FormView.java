// Stand-in for the host platform: a form's view, firing its plug-ins' events in the host's order; the methods without @Override are what a user does.
package kd.bos.mvc.form;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Consumer;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.events.ImportDataEventArgs;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.control.Control;
import kd.bos.form.control.events.BeforeItemClickEvent;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.AfterF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class FormView implements IFormView {
    private static final AtomicLong PAGES = new AtomicLong();
    protected final List<AbstractFormPlugin> plugins = new ArrayList<>();
    private final FormShowParameter parameter;
    private final DataModel model;
    private final PageCache pageCache = new PageCache();
    private final String pageId = "page" + PAGES.incrementAndGet();
    private final Map<String, Control> controls = new HashMap<>();
    private final Map<String, Boolean> enabled = new HashMap<>();
    private final Map<String, Boolean> visible = new HashMap<>();
    private final List<FormShowParameter> shownForms = new ArrayList<>();
    private IFormView parentView;
    private String confirmMessage;
    private ConfirmCallBackListener confirmListener;
    private Object returnData;
    private boolean closed;

    public FormView(FormShowParameter parameter, AbstractFormPlugin... plugins) {
        this.parameter = parameter;
        this.model = new DataModel(this);
        for (AbstractFormPlugin plugin : plugins) {
            plugin.setView(this);
            this.plugins.add(plugin);
        }
    }

    public FormView setParentView(IFormView parentView) {
        this.parentView = parentView;
        return this;
    }

    /** Opens the form on a copy of the record (new data when null): registerListener, initialize, beforeBindData, afterBindData. */
    public FormView open(DynamicObject record) {
        model.load(record);
        // The platform fires more events while opening, such as preOpenForm and, for new data,
        // createNewData and afterCreateNewData; only these four are fired here.
        fire(plugin -> plugin.registerListener(new EventObject(this)));
        fire(AbstractFormPlugin::initialize);
        fire(plugin -> plugin.beforeBindData(new EventObject(this)));
        fire(plugin -> plugin.afterBindData(new EventObject(this)));
        return this;
    }

    public void fire(Consumer<AbstractFormPlugin> event) {
        new ArrayList<>(plugins).forEach(event);
    }

    /** Loads an imported row into the model and fires afterImportData. */
    public void importData(DynamicObject row) {
        model.load(row);
        fire(plugin -> plugin.afterImportData(new ImportDataEventArgs(this)));
    }

    /** A toolbar item: beforeItemClick, then its operation unless cancelled. */
    public OperationResult clickItem(String itemKey, String operationKey) {
        BeforeItemClickEvent evt = new BeforeItemClickEvent(getControl(itemKey), operationKey);
        fire(plugin -> plugin.beforeItemClick(evt));
        return evt.isCancel() ? new OperationResult(false) : invokeOperation(operationKey);
    }

    /** Opens the field's lookup: fires beforeF7Select, shows the lookup list and returns its rows. */
    public List<DynamicObject> f7(String key) {
        BasedataEdit edit = getControl(key);
        ListShowParameter lookup = new ListShowParameter();
        lookup.setFormId(model.referenceOf(key).replace("*", ""));
        lookup.setLookUp(true);
        BeforeF7SelectEvent evt = new BeforeF7SelectEvent(edit, () -> key, lookup);
        edit.getBeforeF7SelectListeners().forEach(listener -> listener.beforeF7Select(evt));
        showForm(lookup);
        return Arrays.asList(new HRBaseServiceHelper(lookup.getFormId()).query("id",
            lookup.getListFilterParameter().getAllFilters().toArray(new QFilter[0]),
            lookup.getListFilterParameter().getOrderBy()));
    }

    /** A pick in the field's lookup (an id, or a list of ids for a multi-select field): sets the value, then afterF7Select. */
    public void pick(String key, Object value) {
        model.setValue(key, value);
        BasedataEdit edit = getControl(key);
        edit.getAfterF7SelectListeners().forEach(listener -> listener.afterF7Select(new AfterF7SelectEvent(edit)));
    }

    /** The user's answer to the confirmation shown. */
    public void answer(MessageBoxResult result) {
        ConfirmCallBackListener listener = confirmListener;
        confirmMessage = null;
        confirmListener = null;
        ((AbstractFormPlugin) listener.getPlugin()).confirmCallBack(new MessageBoxClosedEvent(listener.getCallBackId(), result));
    }

    public String getConfirmMessage() {
        return confirmMessage;
    }

    public List<FormShowParameter> getShownForms() {
        return shownForms;
    }

    public Object getReturnData() {
        return returnData;
    }

    public boolean isClosed() {
        return closed;
    }

    public boolean isEnable(String key) {
        return enabled.getOrDefault(key, true);
    }

    public boolean isVisible(String key) {
        return visible.getOrDefault(key, true);
    }

    protected Control createControl(String key) {
        return model.referenceOf(key) != null ? new BasedataEdit(key) : new Control(key);
    }

    @Override
    public FormShowParameter getFormShowParameter() {
        return parameter;
    }

    @Override
    public DataModel getModel() {
        return model;
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends Control> T getControl(String key) {
        return (T) controls.computeIfAbsent(key, this::createControl);
    }

    @Override
    public <T> T getService(Class<T> type) {
        return type == IPageCache.class ? type.cast(pageCache) : null;
    }

    @Override
    public String getPageId() {
        return pageId;
    }

    @Override
    public void setEnable(Boolean enable, String... keys) {
        for (String key : keys) {
            enabled.put(key, enable);
        }
    }

    @Override
    public void setVisible(Boolean show, String... keys) {
        for (String key : keys) {
            visible.put(key, show);
        }
    }

    @Override
    public void showForm(FormShowParameter shown) {
        // The form is only recorded here, so none of its plug-ins run, whereas the platform opens
        // the form on the client.
        shownForms.add(shown);
    }

    @Override
    public void showConfirm(String message, MessageBoxOptions options, ConfirmCallBackListener listener) {
        // No box is shown here; the message and listener are only kept until answer is called,
        // whereas the platform shows a message box on the client.
        confirmMessage = message;
        confirmListener = listener;
    }

    /** beforeDoOperation, then unless cancelled the operation (refresh reloads a list, donothing nothing, others save) and afterDoOperation. */
    @Override
    public OperationResult invokeOperation(String operateKey) {
        BeforeDoOperationEventArgs before = new BeforeDoOperationEventArgs(new FormOperate(operateKey));
        fire(plugin -> plugin.beforeDoOperation(before));
        if (before.isCancel()) {
            return new OperationResult(false);
        }
        OperationResult result = doOperation(operateKey);
        fire(plugin -> plugin.afterDoOperation(new AfterDoOperationEventArgs(operateKey, result)));
        return result;
    }

    protected OperationResult doOperation(String operateKey) {
        // Every key but donothing saves the data here, with no validation, whereas the platform
        // runs whatever the operation's metadata defines.
        if (!"donothing".equals(operateKey)) {
            DynamicObject saved = model.getDataEntity().copy();
            new HRBaseServiceHelper(saved.getEntityName()).saveOne(saved);
            model.getDataEntity().set("id", saved.get("id"));
            model.getDataEntity().getDataEntityState().clearBizChanged();
        }
        return new OperationResult(true);
    }

    @Override
    public IFormView getParentView() {
        return parentView;
    }

    @Override
    public IFormView getParentViewNoPlugin() {
        return parentView;
    }

    @Override
    public void updateView(String key) {
        // Nothing is drawn in this stand-in, so there is no control to redraw.
    }

    @Override
    public void returnDataToParent(Object data) {
        returnData = data;
    }

    /** beforeClosed, then the close callback of the form that showed this one gets the returned data. */
    @Override
    public void close() {
        fire(plugin -> plugin.beforeClosed(new BeforeClosedEvent(this)));
        closed = true;
        CloseCallBack callBack = parameter.getCloseCallBack();
        if (callBack != null && callBack.getPlugin() instanceof AbstractFormPlugin) {
            ((AbstractFormPlugin) callBack.getPlugin()).closedCallBack(new ClosedCallBackEvent(callBack.getActionId(), returnData));
        }
    }

    @Override
    public void sendFormAction(IFormView view) {
        // Actions take effect at once in this stand-in, so none are queued to send.
    }
}
