/*
 * Pools reusable byte arrays and managed objects, and caches cachable objects per class. Arrays
 * are routed by length to one of ten TElArr1JBytePool buckets. FPoolsSize tracks the total length
 * held in the pools, and releaseArray calls cleanup once that total passes FLimit. Objects go to a
 * TElObjectPool or a TElBinaryObjectCache that is created on first use and keyed by class in a
 * ConcurrentHashMap.
 */
package obnorix.Base;

import app.crypto.support.DestructibleObject;
import app.crypto.support.ArrayHelper;

import java.lang.reflect.Array;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class TElMemoryManager extends DestructibleObject {
	int FMax, FMin;
	Collection FObjectPoolList;
    AtomicInteger FPoolsSize;
	int FLimit;	
    List FArrayPools = new java.util.ArrayList(10);
    Map FObjectPools;
    Map FCaches;

    static {
        fpc_init_typed_consts_helper();
    }

    /**
     * Returns an instance from this class's pool when one exists, otherwise a new one from
     * newInstance.
     */
    public final Object acquireObject(Class type) throws IllegalAccessException, InstantiationException {
        TElPool res = (TElObjectPool)FObjectPools.get(type);
        return (res != null) ? res.get() : type.newInstance();
    }

    public final Object acquireObject(Object key, Class type) {
        TElCache res = (TElBinaryObjectCache)FCaches.get(type);
        if (res != null)
            return res.get(key);
        else return null;
    }

    /**
     * The buckets cover lengths 0 through 92160 (90 * 1024) without gaps. FMin stays 0 because it
     * starts at 0 and registerArrayPool only ever lowers it. The list is made unmodifiable
     * afterwards, so any later registerArrayPool call throws UnsupportedOperationException. FLimit
     * starts at 1048576.
     */
    public TElMemoryManager() {
        registerArrayPool(0, 0);
        registerArrayPool(1, 128);
        registerArrayPool(129, 256);
        registerArrayPool(257, 512);
        registerArrayPool(513, 1024);
        registerArrayPool(1025, 2048);
        registerArrayPool(2049, 4096);
        registerArrayPool(4097, 10 * 1024);
        registerArrayPool(10 * 1024 + 1, 30 * 1024);
        registerArrayPool(30 * 1024 + 1, 90 * 1024);
        FArrayPools = Collections.unmodifiableList(FArrayPools);
        FObjectPools = new ConcurrentHashMap();
        FCaches = new ConcurrentHashMap();
        FLimit = 1024 * 1024;
        FPoolsSize = new AtomicInteger();
    }

    public static void fpc_init_typed_consts_helper() {
    }

	public void Destroy() {
		super.Destroy();
	}
	
    /**
     * Sizes outside FMin..FMax get a fresh byte array; for example, 100000 is above 92160.
     * Otherwise getKey gives an index into FArrayPools, and the counter is lowered by size before
     * the array is taken from that pool.
     */
    public final Object acquireArray(Class type, int size) {
        byte[] res = new byte[0];
        if (size < FMin || size > FMax)
            return (byte[]) ArrayHelper.resize(res, new byte[size], false, true);
        TElArrayPool resp = (TElArrayPool) FArrayPools.get(TElArrayPool.getKey(type, size));
        if (resp != null) {
            FPoolsSize.addAndGet(-size);
            return resp.get(size);
        } else
            return (byte[]) ArrayHelper.resize(res, new byte[size], false, true);
    }

    public final void cacheObject(Object key, Object o) {
        if (!(o instanceof TElICachableObject))
            throw new RuntimeException("Trying to cache non TElICachableObject object");
        TElCache res = (TElBinaryObjectCache)FCaches.get(o.getClass());
        if (res == null) {
            res = new TElBinaryObjectCache(new TElJavaLock(), o.getClass());
            FCaches.put(o.getClass(), res);
        }
        res.put(key, o);
    }

    /**
     * Recomputes FPoolsSize from the pools' own sizes instead of keeping the running count. Caches
     * are not touched.
     */
    public final void cleanup() {
        int size = 0;
        for (Object o : FArrayPools) {
            ((TElArrayPool)o).cleanup();
            size += ((TElArrayPool)o).getSize();
        }
        FPoolsSize.set(size);

        for (Object o : FObjectPools.values()) {
            ((TElObjectPool)o).cleanup();
        }
    }

    public int getLimit() {
        return FLimit;
    }

    public final void registerArrayPool(int min, int max) {
        FArrayPools.add(new TElArr1JBytePool(new TElJavaLock(), min, max));
        if (FMax < max) FMax = max;
        if (FMin > min) FMin = min;
    }

    public final void release() {
        for (Object o : FArrayPools) {
            ((TElArrayPool)o).release();
        }
        FPoolsSize.set(0);

        for (Object o : FObjectPools.values()) {
            ((TElObjectPool)o).release();
        }

        for (Object o : FCaches.values()) {
            ((TElCache)o).release();
        }
    }

    /**
     * Arrays outside FMin..FMax are simply dropped. A pooled array adds its length to FPoolsSize,
     * and once the total exceeds FLimit (1048576 by default), cleanup runs and resets the count.
     */
    public final void releaseArray(Object array) {
        int size = Array.getLength(array);
        if (size < FMin || size > FMax) return;
        TElPool resp = (TElArrayPool) FArrayPools.get(TElArrayPool.getKey(array.getClass(), size));
        if (resp != null) {
            resp.put(array);
            int poolSize = FPoolsSize.addAndGet(size);
            if (FLimit < poolSize) cleanup();
        }
    }

    /**
     * Cachable objects are checked first and are freed unless their class cache holds them.
     * Managed objects are reset and put into their class pool, which is created on first release.
     * Any other object throws.
     */
    public final void releaseObject(Object obj) {
        if (obj instanceof TElICachableObject) {
            TElCache cache = (TElBinaryObjectCache)FCaches.get(obj.getClass());
            if (cache == null || !cache.isCached(obj))
                ((DestructibleObject)obj).Free();
        } else if (obj instanceof TElIManagedObject) {
            TElPool res = (TElObjectPool)FObjectPools.get(obj.getClass());
            if (res == null) {
                res = new TElObjectPool(new TElJavaLock(), obj.getClass());
                FObjectPools.put(obj.getClass(), res);
            }
            ((TElIManagedObject) obj).reset();
            res.put(obj);
        } else
            throw new RuntimeException("Trying to release an object of unsupported type");
    }

    public void setLimit(int limit) {
        this.FLimit = limit;
    }
    
}
