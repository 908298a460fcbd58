/*
 * Caches objects under byte-array keys in a HashMap. Each raw key is wrapped in a
 * TElBinaryCacheKey so lookups match by content. doPut and doGet build a new wrapper on every
 * call, and doRelease empties the map. getNodeClass returns the class passed to the two-argument
 * constructor, or null otherwise.
 */
package obnorix.Base;

import app.crypto.support.DestructibleObject;

import java.util.HashMap;

public class TElBinaryObjectCache extends TElCache {
    protected HashMap FMap;
    protected Class FClass;

    static {
        fpc_init_typed_consts_helper();
    }

    public TElBinaryObjectCache(TElLock lock) {
        super(lock);
        this.FMap = new HashMap();
    }

    public TElBinaryObjectCache(TElLock lock, Class cls) {
        super(lock);
        this.FMap = new HashMap();
        this.FClass = cls;
    }

    /**
     * This constructor leaves FMap null.
     */
    public TElBinaryObjectCache() {
    }

    public static void fpc_init_typed_consts_helper() {
    }

    @Override
    public void Destroy() {
        super.Destroy();
    }

    @Override
    public Object doGet(Object key) {
        // The temporary wrapper exists only for the lookup and is freed right after it. A missing
        // key yields null.
        Object tmpKey = new TElBinaryCacheKey((byte[]) key);
        Object res = (FMap.get(tmpKey));
        ((DestructibleObject)(tmpKey)).Free();
        return res;
    }

    @Override
    public boolean doIsCached(Object item) {
        // containsValue scans every entry, so this check grows linearly with the number of cached
        // items.
        return FMap.containsValue(item);
    }

    @Override
    public void doPut(Object key, Object value) {
        Object tmpKey = new TElBinaryCacheKey((byte[]) key);
        FMap.put(tmpKey, value);
    }

    @Override
    public void doRelease() {
        FMap.clear();
    }

    @Override
    public Class getNodeClass() {
        return FClass;
    }
}
