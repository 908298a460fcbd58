/*
 * Keeps correlation values and owned hash function objects in two index-aligned lists. Adds and
 * removes change both lists together, and the hash objects are freed on remove, clear and Destroy.
 * Lookups by correlation value scan from the start and compare contents, so the first match wins
 * and any later duplicate stays hidden.
 */
package obnorix.KMIP.Server;

import app.crypto.support.DestructibleObject;

import obnorix.Base.ArrayList;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElByteArrayList;
import obnorix.Base.TElHashFunction;
import obnorix.Base.TSBBaseObject;

public class TElKMIPSavingHashList extends TSBBaseObject {
    
    /**
     * The key list; its count is the entry count, and FHashList must stay the same length.
     */
    protected TElByteArrayList FCorrelationValues  = new TElByteArrayList();
    /**
     * The owned hash function objects, at the same indices as the correlation values.
     */
    protected ArrayList FHashList  = new ArrayList();
    
    static {
        fpc_init_typed_consts_helper();
    }
    
    public TElKMIPSavingHashList() {
    }
    
    @Override
    public void  Destroy() {
        // Frees the owned hash objects before the lists themselves are freed.
        if (FCorrelationValues.getCount() > 0) {
            clear();
        }
        Object temp[] = {FCorrelationValues};
        SBUtils.freeAndNil(temp);
        FCorrelationValues = (TElByteArrayList)temp[0];
        Object temp2[] = {FHashList};
        SBUtils.freeAndNil(temp2);
        FHashList = (ArrayList)temp2[0];
        super.Destroy();
    }
    
    /**
     * Returns the index from FCorrelationValues. No duplicate check is made, so a repeated
     * correlation value adds an entry that lookups never reach.
     */
    public final int add(byte [] aCorr, TElHashFunction aHash) {
        int result = 0;
        result = FCorrelationValues.add(aCorr);
        FHashList.add_2(aHash);
        return result;
    }
    
    public final void clear() {
        int i = 0;
        // Each hash object is freed before the list is emptied, since clearing alone does not
        // release them.
        for (i  =  0; i  <=  FHashList.getCount()  -  1; i ++) {
            ((DestructibleObject) FHashList.getItem(i)).Free();
        }
        FHashList.clear();
        getCorrelationValues().clear();
    }
    
    /**
     * Correlation values of the saved entries.
     */
    public TElByteArrayList getCorrelationValues() {
        return FCorrelationValues;
    }
    
    public final int getCount() {
        return FCorrelationValues.getCount();
    }
    
    public final TElHashFunction getHash(int Index) {
        TElHashFunction result = null;
        result = getHashes(Index);
        return result;
    }
    
    /**
     * Returns null when no entry matches Corr.
     */
    public final TElHashFunction getHashFuncByCorrelationValue(byte [] Corr) {
        TElHashFunction result = null;
        int i = 0;
        result = null;
        for (i  =  0; i  <=  FCorrelationValues.getCount()  -  1; i ++) {
            if (SBBufferUtils.compareContent(FCorrelationValues.getItem(i), Corr)) {
                result = (TElHashFunction) FHashList.getItem(i);
                break;
            }
        }
        return result;
    }
    
    public final TElHashFunction getHashes(int Index) {
        TElHashFunction result = null;
        // Any index at or past the count gives null instead of a lookup.
        if (FHashList.getCount() <= Index) {
            result = null;
        } else {
            result = (TElHashFunction) FHashList.getItem(Index);
        }
        return result;
    }
    
    /**
     * Frees the hash object, then removes index Index from both lists so that they stay aligned.
     */
    public final void remove(int Index) {
        ((TElHashFunction) FHashList.getItem(Index)).Free();
        FHashList.removeAt(Index);
        FCorrelationValues.delete(Index);
    }
    
    public final void removeByCorrelationValue(byte [] Corr) {
        int i;
        for (i  =  0; i  <=  FCorrelationValues.getCount()  -  1; i ++) {
            if (SBBufferUtils.compareContent(FCorrelationValues.getItem(i), Corr)) {
                // The correlation value goes first; index i still finds the right hash object
                // because FHashList has not shifted yet.
                FCorrelationValues.delete(i);
                ((TElHashFunction) FHashList.getItem(i)).Free();
                FHashList.removeAt(i);
                break;
            }
        }
    }
    
    /**
     * Indexed access that returns the same result as getHashes.
     */
    public final TElHashFunction  tElKMIPSavingHashList$Hashes$public$getter$969(int index) {
        return getHashes(index);
    }
    
    public static void fpc_init_typed_consts_helper() {
    }
}
