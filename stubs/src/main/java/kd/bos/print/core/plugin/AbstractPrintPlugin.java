// Stand-in for the host platform: the base of a print template's plug-ins.
package kd.bos.print.core.plugin;

import kd.bos.print.core.plugin.event.BeforeExportEvent;
import kd.bos.print.core.plugin.event.BeforeLoadDataEvent;

public abstract class AbstractPrintPlugin {
    public void beforeLoadData(BeforeLoadDataEvent evt) {
    }

    public void beforeExport(BeforeExportEvent evt) {
    }
}
