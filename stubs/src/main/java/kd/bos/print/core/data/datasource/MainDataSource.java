// Stand-in for the host platform: the main data source of a print run, carrying the filter of what is printed.
package kd.bos.print.core.data.datasource;

import kd.bos.orm.query.QFilter;

public class MainDataSource extends PrtDataSource {
    private final QFilter qFilter;

    public MainDataSource(String entityId, QFilter qFilter) {
        this.qFilter = qFilter;
    }

    public QFilter getQFilter() {
        return qFilter;
    }
}
