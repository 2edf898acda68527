// Stand-in for the host platform: queries a list's entity with its filters (null ones skipped) and order, and hands out copies of the rows.
package kd.bos.mvc.list;

import java.util.Arrays;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class ListDataProvider {
    private String entityId;
    private List<QFilter> qFilters;
    private String orderBy;

    public void setQuery(String entityId, List<QFilter> qFilters, String orderBy) {
        this.entityId = entityId;
        this.qFilters = qFilters;
        this.orderBy = orderBy;
    }

    public DynamicObjectCollection getData(int start, int limit) {
        DynamicObject[] rows = new HRBaseServiceHelper(entityId).query("", qFilters.toArray(new QFilter[0]), orderBy);
        DynamicObjectCollection page = new DynamicObjectCollection();
        Arrays.stream(rows).skip(start).limit(limit).map(DynamicObject::copy).forEach(page::add);
        return page;
    }
}
