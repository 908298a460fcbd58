/*
 * Caches instances of one class for reuse: doGet hands out the most recently put object or makes a
 * new one by reflection, doPut returns objects, and doCleanup trims the cache using the get and
 * put counters.
 */
package obnorix.Base;

public class TElObjectPool extends TElPool
{
    static {
        fpc_init_typed_consts_helper();
    }
    
    protected java.util.ArrayList FList;
    protected Class FClass;
    
    public TElObjectPool(TElLock iLock, Class cls) {
        super(iLock);
        
        FList = new java.util.ArrayList<>();
        FClass = cls;
    }
    
    public TElObjectPool(TElLock iLock) {
        super(iLock);
        
    }
    
    public TElObjectPool() {
        super();
        
    }
    
    public static void fpc_init_typed_consts_helper() {
    }
    
    public void Destroy() {
        super.Destroy();
    }
    
    public void doCleanup() {
        double reallocPenalty;
        int len;
        
        // When gets fall behind puts, the cache keeps round(len × gets / puts) entries; with 10
        // cached, 3 gets and 6 puts it keeps 5. The counters reset only after a trim.
        if (FGets != 0 || FPuts != 0)
        {
            reallocPenalty = FGets / (double)FPuts;
            if (1 > reallocPenalty)
            {
                len = FList.size();
                if (len > 0)
                {
                    len = (int) Math.round(len * reallocPenalty);
                    FList.subList(len, FList.size()).clear();
                    FGets = 0;
                    FPuts = 0;
                }
            }
        }
    }
    
    public Object doGet() throws IllegalAccessException, InstantiationException {
        int count = FList.size();
        Object res;
        if (count <= 0) {
            // Needs an accessible no-argument constructor on FClass; otherwise the declared
            // reflection exceptions are thrown.
            res = FClass.newInstance();
        }
        else 
        {
            res = FList.get(count - 1);
            FList.remove(count - 1);
        }
        
        return res;
    }
    
    public void doPut(Object chunk) {
        // Duplicates are skipped by a linear, equals-based contains scan.
        if (!FList.contains(chunk)) FList.add(chunk);
    }
    
    public void doRelease() {
        FList.clear();
        FGets = 0;
        FPuts = 0;
        FSize = 0;
    }
    
    public Class getNodeClass() {
        return FClass;
    }
}
