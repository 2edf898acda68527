// Stand-in for the host platform: the rows of an entity, in memory for the process, queried with QFilters and order strings; rows come back whole, whatever fields are named.
package kd.hr.hbp.business.servicehelper;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;
import java.util.stream.Stream;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;

public class HRBaseServiceHelper {
    private static final Map<String, Map<Object, DynamicObject>> STORE = new HashMap<>();
    private static final AtomicLong IDS = new AtomicLong(1000000L);
    private final String entityName;

    public HRBaseServiceHelper(String entityName) {
        this.entityName = entityName;
    }

    private Map<Object, DynamicObject> rows() {
        return STORE.computeIfAbsent(entityName, key -> new LinkedHashMap<>());
    }

    /** Stores the record, giving it an id when it has none. */
    public Object saveOne(DynamicObject record) {
        if (record.getLong("id") == 0L) {
            record.set("id", IDS.incrementAndGet());
        }
        // Saving only puts the record in the process-wide map under its id; unlike the platform,
        // nothing is written to a database.
        rows().put(record.getLong("id"), record);
        return record.get("id");
    }

    public static void clearAll() {
        STORE.clear();
    }

    public DynamicObject[] query(String fields, QFilter[] filters) {
        return query(fields, filters, null);
    }

    public DynamicObject[] query(String fields, QFilter[] filters, String orderBy) {
        Stream<DynamicObject> rows = rows().values().stream();
        for (QFilter filter : filters == null ? new QFilter[0] : filters) {
            if (filter != null) {
                // Rows are filtered here in memory by QFilter.test, one filter after another,
                // whereas the platform's helper sends its queries to the database.
                rows = rows.filter(filter::test);
            }
        }
        List<DynamicObject> result = new ArrayList<>();
        rows.forEach(result::add);
        result.sort(order(orderBy));
        return result.toArray(new DynamicObject[0]);
    }

    public DynamicObject queryOne(String fields, QFilter[] filters) {
        DynamicObject[] rows = query(fields, filters);
        return rows.length == 0 ? null : rows[0];
    }

    public DynamicObject[] queryOriginalArray(String fields, QFilter[] filters, String orderBy) {
        return query(fields, filters, orderBy);
    }

    public DynamicObject[] load(String fields, QFilter[] filters) {
        return query(fields, filters);
    }

    /** "a asc,b desc": dotted names allowed, ascending when no direction is given, empty values first. */
    private static Comparator<DynamicObject> order(String orderBy) {
        Comparator<DynamicObject> order = (a, b) -> 0;
        for (String part : orderBy == null ? new String[0] : orderBy.split(",")) {
            String[] words = part.trim().split("\\s+");
            if (words[0].isEmpty()) {
                continue;
            }
            Comparator<DynamicObject> one = Comparator.comparing(row -> QFilter.normalize(row.get(words[0])),
                Comparator.nullsFirst(QFilter::compare));
            order = order.thenComparing(words.length > 1 && "desc".equalsIgnoreCase(words[1]) ? one.reversed() : one);
        }
        return order;
    }
}
