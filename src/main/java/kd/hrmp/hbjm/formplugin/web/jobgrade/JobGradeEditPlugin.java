/*
 * Edit-form logic for a job grade that ties the corresponding-grade field corjobgrade to the grade
 * schemes chosen in jobgradescm. registerListener hooks F7 events on both fields. After data
 * binding and after each scheme selection, corjobgrade is hidden whenever any chosen scheme is
 * flagged iscorjobgradescm. A new scheme selection also clears corjobgrade and copies that flag
 * into iscorjobgrade. The corjobgrade picker leaves out grades that share this record's boid, and
 * the bar_change button is shown only when the form was opened from a list.
 */
package kd.hrmp.hbjm.formplugin.web.jobgrade;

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

public final class JobGradeEditPlugin extends HRDataBaseEdit implements BeforeF7SelectListener, AfterF7SelectListener {
    public static final String CORJOBGRADE = "corjobgrade";
    public static final String JOBGRADESCM = "jobgradescm";
    public static final String ISCORJOBGRADE = "iscorjobgrade";

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        BasedataEdit basedataEdit = this.getControl(JOBGRADESCM);
        basedataEdit.addAfterF7SelectListener(this);
        // Both fields share one beforeF7Select handler, which branches on the control key. Only
        // jobgradescm gets the after-selection handler.
        basedataEdit.addBeforeF7SelectListener(this::beforeF7Select);
        BasedataEdit corjobgradeEdit = this.getControl(CORJOBGRADE);
        corjobgradeEdit.addBeforeF7SelectListener(this::beforeF7Select);
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        MulBasedataDynamicObjectCollection jobGradeScmCollection = (MulBasedataDynamicObjectCollection)this.getModel().getValue(JOBGRADESCM);
        if (jobGradeScmCollection != null && jobGradeScmCollection.size() > 0) {
            // Entries whose fbasedataid is null are skipped so the flag read never dereferences
            // null, and one flagged scheme is enough to hide the field. A null or empty collection
            // leaves visibility as the form defines it.
            boolean isVisible = jobGradeScmCollection.stream().filter(dynamicObject -> dynamicObject.getDynamicObject("fbasedataid") != null)
                .anyMatch(dynamicObject -> dynamicObject.getDynamicObject("fbasedataid").getBoolean("iscorjobgradescm"));
            this.getView().setVisible(!isVisible, CORJOBGRADE);
        }

        this.setButtonVisible();
    }

    private void setButtonVisible() {
        // The parent view is fetched without plugins. If there is no parent, or it was not opened
        // with a list parameter, bar_change is hidden.
        IFormView parentView = this.getView().getParentViewNoPlugin();
        boolean visible = parentView != null && parentView.getFormShowParameter() instanceof ListShowParameter;
        this.getView().setVisible(visible, "bar_change");
    }

    @Override
    public void afterF7Select(AfterF7SelectEvent afterF7SelectEvent) {
        String fieldKey = ((Control)afterF7SelectEvent.getSource()).getKey();
        if (fieldKey.equals(JOBGRADESCM)) {
            MulBasedataDynamicObjectCollection jobGradeScmCollection = (MulBasedataDynamicObjectCollection)this.getModel().getValue(JOBGRADESCM);
            if (jobGradeScmCollection != null && jobGradeScmCollection.size() > 0) {
                // This is the same check as in afterBindData, but here the result is also stored
                // in iscorjobgrade so the model keeps it.
                boolean iscorjobgradescm = jobGradeScmCollection.stream().filter(dynamicObject -> dynamicObject.getDynamicObject("fbasedataid") != null)
                    .anyMatch(dynamicObject -> dynamicObject.getDynamicObject("fbasedataid").getBoolean("iscorjobgradescm"));
                this.getView().setVisible(!iscorjobgradescm, CORJOBGRADE);
                this.getModel().setValue(ISCORJOBGRADE, iscorjobgradescm);
            } else {
                // With no schemes selected the field is shown again, but iscorjobgrade keeps its
                // previous value.
                this.getView().setVisible(Boolean.TRUE, CORJOBGRADE);
            }

            // This runs on every scheme selection, whether schemes remain or not, so a previously
            // picked corresponding grade never outlives a scheme change.
            this.getModel().setValue(CORJOBGRADE, null);
        }

    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent beforeF7SelectEvent) {
        String fieldKey = ((Control)beforeF7SelectEvent.getSource()).getKey();
        // A boid of 0 adds no filter, so every grade stays selectable. Otherwise grades with the
        // same boid as this record are excluded from the list.
        if (fieldKey.equals(CORJOBGRADE) && this.getModel().getDataEntity().getLong("boid") != 0L) {
            QFilter qFilter = new QFilter("boid", "!=", this.getModel().getDataEntity().getLong("boid"));
            ListShowParameter formShowParameter = (ListShowParameter)beforeF7SelectEvent.getFormShowParameter();
            formShowParameter.getListFilterParameter().getQFilters().add(qFilter);
        }

    }

    @Override
    public void beforeItemClick(BeforeItemClickEvent evt) {
        if (evt.getOperationKey().equals("confirmchange"))
        {
            // Stores in the page cache whether the model was unchanged when confirmchange was
            // clicked: "true" for no changes, "false" otherwise.
            if (!this.getModel().getDataChanged()) {
                this.getPageCache().put("skipChangeTips", "true");
            } else {
                this.getPageCache().put("skipChangeTips", "false");
            }
        }

    }

}
