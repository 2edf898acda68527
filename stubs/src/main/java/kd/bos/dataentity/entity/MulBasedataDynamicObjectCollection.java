// Stand-in for the host platform: rows of a multi-select base-data field, each holding its record under "fbasedataid".
package kd.bos.dataentity.entity;

public class MulBasedataDynamicObjectCollection extends DynamicObjectCollection {
    public static MulBasedataDynamicObjectCollection of(DynamicObject... records) {
        MulBasedataDynamicObjectCollection rows = new MulBasedataDynamicObjectCollection();
        for (DynamicObject record : records) {
            DynamicObject row = new DynamicObject("mulbasedata");
            row.set("fbasedataid", record);
            row.set("fbasedataid_id", record.get("id"));
            rows.add(row);
        }
        return rows;
    }
}
