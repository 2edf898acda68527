// Stand-in for the host platform: a data source of a print template.
package kd.bos.print.core.data.datasource;

public class PrtDataSource {
}
