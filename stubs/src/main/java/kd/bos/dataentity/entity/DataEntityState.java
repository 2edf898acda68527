// Stand-in for the host platform: which properties of a data entity a user changed.
package kd.bos.dataentity.entity;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.metadata.IDataEntityProperty;

public class DataEntityState {
    private final Map<String, IDataEntityProperty> changed = new LinkedHashMap<>();

    public Iterable<IDataEntityProperty> getBizChangedProperties() {
        return changed.values();
    }

    public void setBizChanged(String name) {
        changed.put(name, () -> name);
    }

    public void clearBizChanged() {
        changed.clear();
    }
}
