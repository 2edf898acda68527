// Stand-in for the host platform: a print run that names its export file; rendering is left out.
package kd.bos.print.core;

import kd.bos.print.core.data.datasource.PrtDataSource;
import kd.bos.print.core.plugin.AbstractPrintPlugin;
import kd.bos.print.core.plugin.event.BeforeExportEvent;
import kd.bos.print.core.plugin.event.BeforeLoadDataEvent;

public class PrintService {
    /** Fires beforeLoadData for each data source, then beforeExport; returns the export file's name. */
    public static String export(AbstractPrintPlugin plugin, String templateName, PrtDataSource... dataSources) {
        for (PrtDataSource dataSource : dataSources) {
            plugin.beforeLoadData(new BeforeLoadDataEvent(dataSource));
        }
        BeforeExportEvent evt = new BeforeExportEvent(templateName);
        plugin.beforeExport(evt);
        return evt.getFileTplName() + ".pdf";
    }
}
