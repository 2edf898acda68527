// Stand-in for the host platform: the conditions of a filter-container search.
package kd.bos.form.control.events;

import java.util.EventObject;
import java.util.List;

import kd.bos.orm.query.QFilter;

public class SearchClickEvent extends EventObject {
    private final List<QFilter> filters;

    public SearchClickEvent(Object source, List<QFilter> filters) {
        super(source);
        this.filters = filters;
    }

    /** The condition on this field, or null. */
    public QFilter getQFilter(String fieldName) {
        for (QFilter filter : filters) {
            QFilter found = filter.find(fieldName);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
