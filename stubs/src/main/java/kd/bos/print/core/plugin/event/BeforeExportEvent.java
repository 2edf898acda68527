// Stand-in for the host platform: a print run is about to export its file, named after the template name.
package kd.bos.print.core.plugin.event;

public class BeforeExportEvent {
    private String fileTplName;

    public BeforeExportEvent(String fileTplName) {
        this.fileTplName = fileTplName;
    }

    public String getFileTplName() {
        return fileTplName;
    }

    public void setFileTplName(String fileTplName) {
        this.fileTplName = fileTplName;
    }
}
