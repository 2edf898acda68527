/*
 * Edit form for a job level that keeps the corrected level field in step with the selected job
 * level schemes. After data binds, and again after each scheme pick, the corrected level field is
 * hidden when any selected scheme has iscorjoblevelscm set. Each scheme pick also clears the
 * corrected level. Lookups on the corrected level exclude records that share this record's boid. A
 * confirmchange click records in the page cache whether the model has changes.
 */
package kd.hrmp.hbjm.formplugin.web.joblevel;

import java.util.EventObject;

import kd.bos.dataentity.entity.MulBasedataDynamicObjectCollection;
import kd.bos.form.IFormView;
import kd.bos.form.control.Control;
import kd.bos.form.control.events.BeforeItemClickEvent;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.AfterF7SelectEvent;
import kd.bos.form.field.events.AfterF7SelectListener;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.formplugin.web.HRDataBaseEdit;

/**
 * 职级编辑界面插件
 */
public final class JobLevelEditPlugin extends HRDataBaseEdit
    implements BeforeF7SelectListener, AfterF7SelectListener {
    /**
     * 修正职级字段标识
     */
    public static final String CORJOBLEVEL = "corjoblevel";
    /**
     * Multi-select field whose rows carry the chosen scheme under fbasedataid.
     */
    public static final String JOBLEVELSCM = "joblevelscm";
    public static final String ISCORJOBLEVEL = "iscorjoblevel";

    /**
     * 注册监听
     *
     * @param e 可被监听者引发的事件对象
     */
    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        BasedataEdit basedataEdit = this.getControl(JOBLEVELSCM);
        // Only the scheme field gets the after-select listener.
        basedataEdit.addAfterF7SelectListener(this);
        basedataEdit.addBeforeF7SelectListener(this::beforeF7Select);

        // 需要设置过滤条件的f7控件设置beforeF7Select监听
        BasedataEdit corjoblevelEdit = this.getControl(CORJOBLEVEL);
        corjoblevelEdit.addBeforeF7SelectListener(this::beforeF7Select);

    }

    /**
     * 职级方案启用了修正职级时，隐藏修正职级字段
     *
     * @param e 绑定数据事件
     */
    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        MulBasedataDynamicObjectCollection jobLevelScmCollection =
            (MulBasedataDynamicObjectCollection)this.getModel().getValue(JOBLEVELSCM);
        // Rows with a null fbasedataid are skipped. With no scheme selected, visibility is left as
        // it was. Example: if scheme A has the flag false and scheme B has it true, the stream
        // yields true, so the corrected level field is hidden.
        if (jobLevelScmCollection != null && jobLevelScmCollection.size() > 0) {
            //分录对应的基础数据 启用了修正职级
            boolean isVisible =
                jobLevelScmCollection.stream().filter(dynamicObject -> dynamicObject.getDynamicObject("fbasedataid") != null)
                    .anyMatch(item -> item != null && item.getDynamicObject("fbasedataid")
                        .getBoolean("iscorjoblevelscm"));
            getView().setVisible(!isVisible, CORJOBLEVEL);

        }
        setButtonVisible();
    }

    /**
     * 控制修正职级按钮是否可见
     */
    private void setButtonVisible() {
        IFormView parentView = this.getView().getParentViewNoPlugin();
        // The change button shows only when the parent view was opened as a list. It is hidden
        // when there is no parent view or the parent was opened any other way.
        boolean visible = parentView != null && parentView.getFormShowParameter() instanceof ListShowParameter;
        this.getView().setVisible(visible, "bar_change");
    }

    /**
     * 职级方案发生变化时，刷新修正职级相关字段并清空修正职级
     *
     * @param afterF7SelectEvent the event for after F7view is selected
     */
    @Override
    public void afterF7Select(final AfterF7SelectEvent afterF7SelectEvent) {

        String fieldKey = ((Control)afterF7SelectEvent.getSource()).getKey();
        if (fieldKey.equals(JOBLEVELSCM)) {

            MulBasedataDynamicObjectCollection jobLevelScmCollection =
                (MulBasedataDynamicObjectCollection)this.getModel().getValue(JOBLEVELSCM);
            if (jobLevelScmCollection != null && jobLevelScmCollection.size() > 0) {

                //分录对应的基础数据 启用了修正职级
                boolean iscorjoblevelscm = jobLevelScmCollection.stream()
                    .filter(dynamicObject -> dynamicObject.getDynamicObject("fbasedataid") != null)
                    .anyMatch(item -> item.getDynamicObject("fbasedataid").getBoolean("iscorjoblevelscm"));
                getView().setVisible(!iscorjoblevelscm, CORJOBLEVEL);
                // The same rule as in afterBindData applies here, but the flag is also written
                // into the model's iscorjoblevel field.
                getModel().setValue(ISCORJOBLEVEL, iscorjoblevelscm);

            } else {
                getView().setVisible(Boolean.TRUE, CORJOBLEVEL);
            }
            // This runs after every scheme pick, so a corrected level chosen under earlier schemes
            // does not carry over.
            getModel().setValue(CORJOBLEVEL, null);

        }
    }

    @Override
    public void beforeF7Select(final BeforeF7SelectEvent beforeF7SelectEvent) {
        String fieldKey = ((Control)beforeF7SelectEvent.getSource()).getKey();
        // 修正职级
         if (fieldKey.equals(CORJOBLEVEL) && this.getModel().getDataEntity().getLong("boid") != 0) {
            // Only the corrected level lookup is filtered, and only when boid is non-zero. Rows
            // with the same boid as this record are removed from the list.
            QFilter qFilter = new QFilter("boid", "!=", this.getModel().getDataEntity().getLong("boid"));
             ListShowParameter formShowParameter =
                 (ListShowParameter)beforeF7SelectEvent.getFormShowParameter();
             formShowParameter.getListFilterParameter().getQFilters().add(qFilter);

        }
    }

    @Override
    public void beforeItemClick(final BeforeItemClickEvent evt) {

        if (evt.getOperationKey().equals("confirmchange")) {
            // Stores "true" when the model has no changes and "false" otherwise. Other operation
            // keys leave the cache alone.
            if (!this.getModel().getDataChanged()) {
                this.getPageCache().put("skipChangeTips", "true");
            } else {
                this.getPageCache().put("skipChangeTips", "false");
            }
        }
    }
}
