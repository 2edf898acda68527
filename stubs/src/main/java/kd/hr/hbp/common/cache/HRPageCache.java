// Stand-in for the host platform: a typed face of a page cache.
package kd.hr.hbp.common.cache;

import kd.bos.form.IPageCache;

public class HRPageCache {
    private final IPageCache pageCache;

    public HRPageCache(IPageCache pageCache) {
        this.pageCache = pageCache;
    }

    public void put(String key, Object value) {
        pageCache.put(key, value == null ? null : String.valueOf(value));
    }

    public void remove(String key) {
        pageCache.remove(key);
    }
}
