/*
 * Keeps four index-aligned lists, one entry per correlation value: the correlation value, an IV,
 * accumulated data, and a crypto object. Every add, remove and clear changes all four together, so
 * the same index refers to one entry in each list. The list owns its crypto objects and frees them
 * on remove, clear and Destroy. Lookups by correlation value scan from the start and compare
 * contents, so the first matching entry wins and any later duplicate is never found.
 */
package obnorix.KMIP.Server;

import app.crypto.support.DestructibleObject;

import obnorix.Base.ArrayList;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElByteArrayList;
import obnorix.Base.TElCustomCrypto;
import obnorix.Base.TSBBaseObject;

public class TElKMIPSavingEncryptList extends TSBBaseObject {
    
    /**
     * The key list; its count is the entry count, and each of the other lists must stay the same
     * length as this one.
     */
    protected TElByteArrayList FCorrelationValues  = new TElByteArrayList();
    protected TElByteArrayList FIVs  = new TElByteArrayList();
    /**
     * Data for each entry: it starts empty and grows as modifyData appends to it.
     */
    protected TElByteArrayList FDatas  = new TElByteArrayList();
    /**
     * The owned crypto objects, at the same indices as the correlation values.
     */
    protected ArrayList FCryptoList  = new ArrayList();
    
    static {
        fpc_init_typed_consts_helper();
    }
    
    public TElKMIPSavingEncryptList() {
    }
    
    @Override
    public void  Destroy() {
        // Frees the owned crypto objects before the lists themselves are freed.
        if (FCorrelationValues.getCount() > 0) {
            clear();
        }
        Object temp[] = {FCorrelationValues};
        SBUtils.freeAndNil(temp);
        FCorrelationValues = (TElByteArrayList)temp[0];
        Object temp2[] = {FIVs};
        SBUtils.freeAndNil(temp2);
        FIVs = (TElByteArrayList)temp2[0];
        Object temp3[] = {FDatas};
        SBUtils.freeAndNil(temp3);
        FDatas = (TElByteArrayList)temp3[0];
        Object temp4[] = {FCryptoList};
        SBUtils.freeAndNil(temp4);
        FCryptoList = (ArrayList)temp4[0];
        super.Destroy();
    }
    
    /**
     * Returns the new entry's index as given by FCorrelationValues. No duplicate check is made, so
     * adding an existing correlation value creates a second entry that lookups never reach.
     */
    public final int add(byte [] aCorr, byte [] aIV, TElCustomCrypto aCrypto) {
        int result = 0;
        result = FCorrelationValues.add(aCorr);
        FIVs.add(aIV);
        FDatas.add(SBUtils.emptyArray());
        FCryptoList.add_2(aCrypto);
        return result;
    }
    
    public final void clear() {
        int i = 0;
        // Frees each crypto object before the lists are emptied, because clearing the list alone
        // would not release them.
        for (i  =  0; i  <=  FCryptoList.getCount()  -  1; i ++) {
            ((DestructibleObject) FCryptoList.getItem(i)).Free();
        }
        FCryptoList.clear();
        getCorrelationValues().clear();
        FIVs.clear();
        FDatas.clear();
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
    
    public final TElCustomCrypto getCrypto(int Index) {
        TElCustomCrypto result = null;
        result = getCryptos(Index);
        return result;
    }
    
    /**
     * Returns null when no entry matches Corr.
     */
    public final TElCustomCrypto getCryptoByCorrelationValue(byte [] Corr) {
        TElCustomCrypto result = null;
        int i = 0;
        result = null;
        for (i  =  0; i  <=  FCorrelationValues.getCount()  -  1; i ++) {
            if (SBBufferUtils.compareContent(FCorrelationValues.getItem(i), Corr)) {
                result = (TElCustomCrypto) FCryptoList.getItem(i);
                break;
            }
        }
        return result;
    }
    
    public final TElCustomCrypto getCryptos(int Index) {
        TElCustomCrypto result = null;
        // Any index at or past the count gives null instead of a lookup.
        if (FCryptoList.getCount() <= Index) {
            result = null;
        } else {
            result = (TElCustomCrypto) FCryptoList.getItem(Index);
        }
        return result;
    }
    
    /**
     * Returns an empty array both when nothing matches and when the matching entry has no data
     * yet.
     */
    public final byte [] getDataByCorrelationValue(byte [] Corr) {
        byte [] result = null;
        int i;
        result = SBUtils.emptyArray();
        for (i  =  0; i  <=  FCorrelationValues.getCount()  -  1; i ++) {
            if (SBBufferUtils.compareContent(FCorrelationValues.getItem(i), Corr)) {
                result = FDatas.getItem(i);
                break;
            }
        }
        return result;
    }
    
    public TElByteArrayList getDatas() {
        return FDatas;
    }
    
    /**
     * Returns an empty array when no entry matches Corr.
     */
    public final byte [] getIVByCorrelationValue(byte [] Corr) {
        byte [] result = null;
        int i;
        result = SBUtils.emptyArray();
        for (i  =  0; i  <=  FCorrelationValues.getCount()  -  1; i ++) {
            if (SBBufferUtils.compareContent(FCorrelationValues.getItem(i), Corr)) {
                result = FIVs.getItem(i);
                break;
            }
        }
        return result;
    }
    
    public TElByteArrayList getIVs() {
        return FIVs;
    }
    
    public final void modifyData(byte [] Corr, byte [] aData) {
        int i;
        for (i  =  0; i  <=  FCorrelationValues.getCount()  -  1; i ++) {
            if (SBBufferUtils.compareContent(FCorrelationValues.getItem(i), Corr)) {
                // Appends to the data already stored, so appending bytes AB and then CD leaves
                // ABCD. Nothing happens when Corr matches no entry.
                FDatas.setItem(i, SBBufferUtils.sbConcatArrays(FDatas.getItem(i), aData));
                break;
            }
        }
    }
    
    /**
     * Frees the crypto object, then removes index Index from all four lists so that they stay
     * aligned.
     */
    public final void remove(int Index) {
        ((TElCustomCrypto) FCryptoList.getItem(Index)).Free();
        FCryptoList.removeAt(Index);
        FCorrelationValues.delete(Index);
        FIVs.delete(Index);
        FDatas.delete(Index);
    }
    
    public final void removeByCorrelationValue(byte [] Corr) {
        int i;
        for (i  =  0; i  <=  FCorrelationValues.getCount()  -  1; i ++) {
            if (SBBufferUtils.compareContent(FCorrelationValues.getItem(i), Corr)) {
                // The byte lists are shortened first; index i still finds the right crypto object
                // because FCryptoList has not shifted yet.
                FCorrelationValues.delete(i);
                FIVs.delete(i);
                FDatas.delete(i);
                ((TElCustomCrypto) FCryptoList.getItem(i)).Free();
                FCryptoList.removeAt(i);
                break;
            }
        }
    }
    
    /**
     * Indexed access that returns the same result as getCryptos.
     */
    public final TElCustomCrypto  tElKMIPSavingEncryptList$Cryptos$public$getter$915(int index) {
        return getCryptos(index);
    }
    
    public static void fpc_init_typed_consts_helper() {
    }
}
