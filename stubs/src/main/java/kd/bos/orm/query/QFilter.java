// Stand-in for the host platform: a query condition (property, comparison, value) with and/or, evaluated on data entities.
package kd.bos.orm.query;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;

public class QFilter implements Serializable {
    private final String property;
    private final String cp;
    private final Object value;
    private final List<Object[]> nests = new ArrayList<>();

    public QFilter(String property, String cp, Object value) {
        this.property = property;
        this.cp = cp.trim().toLowerCase();
        this.value = value;
    }

    public String getProperty() {
        return property;
    }

    public Object getValue() {
        return value;
    }

    public QFilter and(QFilter filter) {
        nests.add(new Object[]{"and", filter});
        return this;
    }

    public QFilter and(String property, String cp, Object value) {
        return and(new QFilter(property, cp, value));
    }

    public QFilter or(QFilter filter) {
        nests.add(new Object[]{"or", filter});
        return this;
    }

    public QFilter or(String property, String cp, Object value) {
        return or(new QFilter(property, cp, value));
    }

    /** The condition on a property of this filter or of its nested ones, or null. */
    public QFilter find(String name) {
        if (name.equals(property)) {
            return this;
        }
        for (Object[] nest : nests) {
            QFilter found = ((QFilter) nest[1]).find(name);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Whether the row holds, the nested filters taken from left to right. */
    public boolean test(DynamicObject row) {
        // The stub evaluates the condition directly on the row, whereas the platform turns a
        // QFilter into a database query.
        boolean result = holds(row);
        for (Object[] nest : nests) {
            boolean next = ((QFilter) nest[1]).test(row);
            result = "and".equals(nest[0]) ? result && next : result || next;
        }
        return result;
    }

    private boolean holds(DynamicObject row) {
        List<Object> candidates = new ArrayList<>();
        if (property.matches("-?\\d+")) {
            candidates.add(Long.valueOf(property));
        } else {
            collect(row, property, candidates);
        }
        if (candidates.isEmpty()) {
            candidates.add(null);
        }
        for (Object candidate : candidates) {
            if (holds(normalize(candidate))) {
                return true;
            }
        }
        return false;
    }

    private boolean holds(Object actual) {
        Collection<?> values = value instanceof Collection ? (Collection<?>) value : Collections.singletonList(value);
        switch (cp) {
            case "=":
                return same(actual, value);
            case "!=":
            case "<>":
                return !same(actual, value);
            case "in":
                return values.stream().anyMatch(one -> same(actual, one));
            case "not in":
                return values.stream().noneMatch(one -> same(actual, one));
            case "is null":
                return actual == null || "".equals(actual);
            case "is not null":
                return actual != null && !"".equals(actual);
            case "<":
                return actual != null && compare(actual, value) < 0;
            case "<=":
                return actual != null && compare(actual, value) <= 0;
            case ">":
                return actual != null && compare(actual, value) > 0;
            case ">=":
                return actual != null && compare(actual, value) >= 0;
            default:
                throw new IllegalArgumentException("comparison " + cp);
        }
    }

    /** Every value a dotted name reaches; through a collection, one per row. */
    private static void collect(Object current, String path, List<Object> out) {
        if (current instanceof DynamicObjectCollection) {
            for (DynamicObject row : (DynamicObjectCollection) current) {
                boolean onRecord = row.get("fbasedataid") instanceof DynamicObject
                    && (path.isEmpty() || !row.containsProperty(path.split("\\.")[0]));
                collect(onRecord ? row.get("fbasedataid") : row, path, out);
            }
        } else if (path.isEmpty() || !(current instanceof DynamicObject)) {
            out.add(path.isEmpty() ? current : null);
        } else {
            DynamicObject record = (DynamicObject) current;
            int dot = path.indexOf('.');
            if (record.containsProperty(path) || dot < 0) {
                collect(record.get(path), "", out);
            } else {
                collect(record.get(path.substring(0, dot)), path.substring(dot + 1), out);
            }
        }
    }

    /** A base-data value stands for its id, a flag for 1 or 0. */
    public static Object normalize(Object value) {
        if (value instanceof DynamicObject) {
            return ((DynamicObject) value).get("id");
        }
        if (value instanceof Boolean) {
            return (Boolean) value ? "1" : "0";
        }
        return value;
    }

    private static boolean same(Object actual, Object expected) {
        expected = normalize(expected);
        if (actual == null || expected == null) {
            return actual == expected;
        }
        return compare(actual, expected) == 0;
    }

    /** Numbers compare as numbers, other values by their text. */
    public static int compare(Object a, Object b) {
        a = normalize(a);
        b = normalize(b);
        BigDecimal x = number(a);
        BigDecimal y = number(b);
        if (x != null && y != null && (a instanceof Number || b instanceof Number)) {
            return x.compareTo(y);
        }
        return String.valueOf(a).compareTo(String.valueOf(b));
    }

    private static BigDecimal number(Object value) {
        try {
            return value == null ? null : new BigDecimal(String.valueOf(value));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    @Override
    public String toString() {
        StringBuilder text = new StringBuilder("(" + property + " " + cp + " " + value);
        for (Object[] nest : nests) {
            text.append(' ').append(nest[0]).append(' ').append(nest[1]);
        }
        return text.append(')').toString();
    }
}
