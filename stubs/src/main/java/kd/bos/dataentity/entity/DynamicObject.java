// Stand-in for the host platform: a data entity held as a property map.
package kd.bos.dataentity.entity;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.LinkedHashMap;
import java.util.Map;

public class DynamicObject implements Serializable {
    private final String entityName;
    private final Map<String, Object> values = new LinkedHashMap<>();
    private transient DataEntityState state = new DataEntityState();

    public DynamicObject(String entityName) {
        this.entityName = entityName;
    }

    public String getEntityName() {
        return entityName;
    }

    /** A name held as it is is read as it is; a dotted name follows references, and the first row of a collection. */
    public Object get(String name) {
        if (values.containsKey(name)) {
            return values.get(name);
        }
        int dot = name.indexOf('.');
        if (dot < 0) {
            return null;
        }
        DynamicObject next = reference(values.get(name.substring(0, dot)), name.substring(dot + 1));
        return next == null ? null : next.get(name.substring(dot + 1));
    }

    /** The record a dotted name goes on to: a reference, or the first row of a collection (its chosen record when the row lacks the name). */
    static DynamicObject reference(Object head, String rest) {
        if (head instanceof DynamicObjectCollection) {
            DynamicObjectCollection rows = (DynamicObjectCollection) head;
            if (rows.isEmpty()) {
                return null;
            }
            DynamicObject row = rows.get(0);
            String first = rest.split("\\.")[0];
            return !row.containsProperty(first) && row.get("fbasedataid") instanceof DynamicObject ? row.getDynamicObject("fbasedataid") : row;
        }
        return head instanceof DynamicObject ? (DynamicObject) head : null;
    }

    public void set(String name, Object value) {
        values.put(name, value);
    }

    public boolean containsProperty(String name) {
        return values.containsKey(name);
    }

    public String getString(String name) {
        Object value = get(name);
        if (value instanceof DynamicObject) {
            value = ((DynamicObject) value).get("id");
        }
        return value == null ? null : String.valueOf(value);
    }

    public long getLong(String name) {
        return number(name).longValue();
    }

    public int getInt(String name) {
        return number(name).intValue();
    }

    private BigDecimal number(String name) {
        Object value = get(name);
        if (value instanceof DynamicObject) {
            value = ((DynamicObject) value).get("id");
        }
        if (value instanceof Boolean) {
            return (Boolean) value ? BigDecimal.ONE : BigDecimal.ZERO;
        }
        return value == null || String.valueOf(value).isEmpty() ? BigDecimal.ZERO : new BigDecimal(String.valueOf(value));
    }

    public boolean getBoolean(String name) {
        Object value = get(name);
        return value instanceof Boolean ? (Boolean) value : "1".equals(String.valueOf(value)) || "true".equals(String.valueOf(value));
    }

    public DynamicObject getDynamicObject(String name) {
        return (DynamicObject) get(name);
    }

    public DynamicObjectCollection getDynamicObjectCollection(String name) {
        Object value = get(name);
        return value == null ? new MulBasedataDynamicObjectCollection() : (DynamicObjectCollection) value;
    }

    public DataEntityState getDataEntityState() {
        if (state == null) {
            state = new DataEntityState();
        }
        return state;
    }

    /** A copy of this record's own values; referenced records are shared. */
    public DynamicObject copy() {
        DynamicObject copy = new DynamicObject(entityName);
        copy.values.putAll(values);
        return copy;
    }

    @Override
    public String toString() {
        return entityName + values.getOrDefault("id", "") + "(" + values.getOrDefault("name", values.get("number")) + ")";
    }
}
