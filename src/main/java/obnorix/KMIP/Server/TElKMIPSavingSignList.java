/*
 * Keeps correlation values, crypto objects and hash functions in three parallel lists, where the
 * same index in each list forms one entry. add appends to all three lists. Each lookup either
 * reads one index, or scans the correlation values by content and reads the same position in the
 * other list. remove, removeByCorrelationValue and clear call Free on the crypto and hash objects
 * they drop, so objects handed to add are released by this list. Destroy empties the list and then
 * frees the three lists themselves.
 */
package obnorix.KMIP.Server;

import app.crypto.support.DestructibleObject;

import obnorix.Base.ArrayList;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElByteArrayList;
import obnorix.Base.TElCustomCrypto;
import obnorix.Base.TElHashFunction;
import obnorix.Base.TSBBaseObject;

public class TElKMIPSavingSignList extends TSBBaseObject {
  
  
  /**
   * Holds the correlation byte arrays, and its count is the entry count. Positions here must stay
   * aligned with FCryptoList and FHashList.
   */
  protected TElByteArrayList FCorrelationValues;
  
  
  protected ArrayList FCryptoList;
  
  
  protected ArrayList FHashList;
  
  
  public TElKMIPSavingSignList()    {
    super();
    FCorrelationValues =  new TElByteArrayList();
    FCryptoList =  new ArrayList();
    FHashList =  new ArrayList();
  }
  
  
  public void Destroy()                    {
    if (FCorrelationValues.getCount() > 0)                  {
      clear();
    }
    
    
    Object[] ITempArray0 = { FCorrelationValues };
    SBUtils.freeAndNil(ITempArray0);
    FCorrelationValues = (TElByteArrayList) ITempArray0[0];
    
    Object[] ITempArray1 = { FCryptoList };
    SBUtils.freeAndNil(ITempArray1);
    FCryptoList = (ArrayList) ITempArray1[0];
    
    Object[] ITempArray2 = { FHashList };
    SBUtils.freeAndNil(ITempArray2);
    FHashList = (ArrayList) ITempArray2[0];
    
    super.Destroy();
  }
  
  /**
   * Appends to all three lists so the new entry sits at the same position in each. It returns
   * whatever the correlation list's add returns, and it accepts duplicate correlation values.
   */
  public final int add(byte[] correlationValue, TElCustomCrypto crypto, 
                       TElHashFunction hashFunc)     {
    int result = 0;
    result = FCorrelationValues.add(correlationValue);
    FHashList.add_2(hashFunc);
    FCryptoList.add_2(crypto);
    return result;
  }
  
  /**
   * Frees every hash function and crypto object before emptying their lists, then clears the
   * correlation values, leaving all three lists empty.
   */
  public final void clear()                           {
    {
      int stop = FHashList.getCount() - 1;
      
      if (stop >= 0)
        for (int Ik = 0; Ik <= stop; Ik++)
          ((DestructibleObject) (FHashList.getItem(Ik))).Free();
    }
    FHashList.clear();
    {
      int stop = FCryptoList.getCount() - 1;
      
      if (stop >= 0)
        for (int Ik = 0; Ik <= stop; Ik++)
          ((DestructibleObject) (FCryptoList.getItem(Ik))).Free();
    }
    FCryptoList.clear();
    getCorrelationValues().clear();
  }
  
  public TElByteArrayList getCorrelationValues() {
    return FCorrelationValues;
  }
  
  public final int getCount()      {
    return FCorrelationValues.getCount();
  }
  
  public final TElCustomCrypto getCrypto(int index) {
    return getCryptos(index);
  }
  
  /**
   * Scans in insertion order and compares contents, so with duplicate correlation values the first
   * one wins. Returns null when nothing matches or the list is empty.
   */
  public final TElCustomCrypto getCryptoByCorrelationValue(byte[] correlationValue) {
    {
      int stop = FCorrelationValues.getCount() - 1;
      
      if (stop >= 0)
        for (int Ik = 0; Ik <= stop; Ik++)
          if (
            SBBufferUtils.compareContent(
              FCorrelationValues.getItem(Ik), 
              correlationValue))
            return (TElCustomCrypto) (FCryptoList.getItem(Ik));
    }
    
    return null;
  }
  
  /**
   * Only an index at or past the end maps to null. For example, with two entries index 2 returns
   * null while index 1 returns the second crypto object.
   */
  public final TElCustomCrypto getCryptos(int index) {
    if (FCryptoList.getCount() <= index)                              return null;
    else                            return (TElCustomCrypto)(FCryptoList.getItem(index));
  }
  
  public final TElHashFunction getHash(int index) {
    return getHashes(index);
  }
  
  public final TElHashFunction getHashFuncByCorrelationValue(byte[] correlationValue) {
    {
      int stop = FCorrelationValues.getCount() - 1;
      
      if (stop >= 0)
        for (int Ik = 0; Ik <= stop; Ik++)
          if (SBBufferUtils.compareContent(FCorrelationValues.getItem(Ik), correlationValue))
            return (TElHashFunction) (FHashList.getItem(Ik));
    }
    return null;
  }
  
  public final TElHashFunction getHashes(int index)      {
    if (FHashList.getCount() <= index)          return null;
    else          return (TElHashFunction)(FHashList.getItem(index));
  }
  
  /**
   * Frees and removes the hash and crypto objects at this index, then deletes the correlation
   * value, which shifts later entries down by one in all three lists.
   */
  public final void remove(int index)      {
    ((TElHashFunction) (FHashList.getItem(index))).Free();
    FHashList.removeAt(index);
    ((TElCustomCrypto) (FCryptoList.getItem(index))).Free();
    FCryptoList.removeAt(index);
    FCorrelationValues.delete(index);
  }
  
  /**
   * Removes only the first entry whose content matches and returns at once, so the loop never
   * reads past the shortened lists. When nothing matches, the list is left unchanged.
   */
  public final void removeByCorrelationValue(byte[] correlationValue) {
    {
      int stop = FCorrelationValues.getCount() - 1;
      
      if (stop >= 0)
        for (int Ik = 0; Ik <= stop; Ik++)
          if (SBBufferUtils.compareContent(FCorrelationValues.getItem(Ik), correlationValue))                    
            {
              FCorrelationValues.delete(Ik);
              ((TElHashFunction) (FHashList.getItem(Ik))).Free();
              FHashList.removeAt(Ik);
              ((TElCustomCrypto) (FCryptoList.getItem(Ik))).Free();
              FCryptoList.removeAt(Ik);
              return ;
            }
    }
  }
  public static  void fpc_init_typed_consts_helper() {
  }
  
  static {
    fpc_init_typed_consts_helper();
  }
}
