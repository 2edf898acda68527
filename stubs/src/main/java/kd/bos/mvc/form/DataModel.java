// Stand-in for the host platform: a form's data model; a base-data field takes an id and holds the record, as metadata/basedata-fields.properties says.
package kd.bos.mvc.form;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collection;
import java.util.Objects;
import java.util.Properties;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.MulBasedataDynamicObjectCollection;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class DataModel implements IDataModel {
    private static final Properties BASEDATA_FIELDS = new Properties();
    private final FormView view;
    private DynamicObject data;
    private boolean dataChanged;

    static {
        try (InputStream in = DataModel.class.getResourceAsStream("/metadata/basedata-fields.properties")) {
            BASEDATA_FIELDS.load(in);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public DataModel(FormView view) {
        this.view = view;
        load(null);
    }

    /** Takes a copy of the record, or new data of the form's entity when null; new data counts as changed. */
    public void load(DynamicObject record) {
        data = record == null ? new DynamicObject(view.getFormShowParameter().getFormId()) : record.copy();
        dataChanged = record == null;
    }

    /** The entity a base-data field refers to, with a trailing * for a multi-select field; null for other fields. */
    public String referenceOf(String key) {
        return BASEDATA_FIELDS.getProperty(view.getFormShowParameter().getFormId() + "." + key);
    }

    @Override
    public Object getValue(String key) {
        return data.get(key);
    }

    @Override
    public void setValue(String key, Object value) {
        String reference = referenceOf(key);
        if (reference != null && reference.endsWith("*")) {
            Collection<?> ids = (Collection<?>) value;
            value = MulBasedataDynamicObjectCollection.of(ids.stream().map(id -> record(reference, id)).filter(Objects::nonNull)
                .toArray(DynamicObject[]::new));
        } else if (reference != null) {
            value = record(reference, value);
        }
        if (Objects.equals(identity(data.get(key)), identity(value))) {
            return;
        }
        data.set(key, value);
        dataChanged = true;
        data.getDataEntityState().setBizChanged(reference == null ? key : key + "_id");
        view.fire(plugin -> plugin.propertyChanged(new PropertyChangedArgs(() -> key)));
    }

    private static DynamicObject record(String reference, Object id) {
        if (id == null || id instanceof DynamicObject) {
            return (DynamicObject) id;
        }
        return new HRBaseServiceHelper(reference.replace("*", "")).queryOne("id", new QFilter[]{new QFilter("id", "=", id)});
    }

    private static Object identity(Object value) {
        if (value instanceof Collection) {
            return ((Collection<?>) value).stream().map(row -> QFilter.normalize(((DynamicObject) row).get("fbasedataid")))
                .collect(Collectors.toList());
        }
        return QFilter.normalize(value);
    }

    @Override
    public DynamicObject getDataEntity() {
        return data;
    }

    @Override
    public boolean getDataChanged() {
        return dataChanged;
    }

    @Override
    public void setDataChanged(boolean dataChanged) {
        this.dataChanged = dataChanged;
    }
}
