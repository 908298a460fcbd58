/*
 * Pools byte buffers keyed by connection ID in one list guarded by the write lock of a
 * TElSharedResource. setArray stores data for a connection by updating its occupied slot, reusing
 * a vacant slot, or adding a new one. getArray returns that slot's array or an empty one.
 * releaseArray marks the slot vacant and frees it only when the pool exceeds FMaxCount. Each
 * method that reads or changes the slots takes lockArrays and calls unlockArrays in a finally
 * block, so the lock is released even when an exception escapes.
 */
package obnorix.KMIP.Server;

import obnorix.Base.ArrayList;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElSharedResource;
import obnorix.Base.TSBBaseObject;

public class TKMIPByteArrayManager extends TSBBaseObject {
  /**
   * Static and shared by all managers. setArray passes over vacant slots of the wrong length until
   * tryCount reaches this value, so with 20 it settles on the 21st such slot at most.
   */
  static int maxBufferTryCount = 20;
  
  protected ArrayList FAllocatedArrays;
  
  protected TElSharedResource FSharedResource;
  
  /**
   * Default pool size of 100. releaseArray frees a released slot instead of keeping it vacant only
   * when the list holds more slots than this.
   */
  protected int FMaxCount;
  
  public TKMIPByteArrayManager() {
    super();
    FAllocatedArrays =  new ArrayList();
    FSharedResource =  new TElSharedResource();
    FMaxCount = 100;
  }
  
  public void Destroy() {
    lockArrays();
    try                        {
      {
        int stop = FAllocatedArrays.getCount() - 1;
        
        if (stop >= 0)
          for (int Ik = 0; Ik <= stop; Ik++)                            
            {
              // freeAndNil clears only this temporary array's element and leaves the list entry in
              // place, which is why the list is cleared afterwards.
              Object[] ITempArray3 = {((TKMIPByteArrayInfo) (FAllocatedArrays.getItem(Ik)))};
              SBUtils.freeAndNil(ITempArray3);
            }
      }
      FAllocatedArrays.clear();
    }
    finally                        {
      unlockArrays();
    }
    
    Object[] ITempArray4 = { FAllocatedArrays };
    SBUtils.freeAndNil(ITempArray4);
    FAllocatedArrays = (ArrayList) ITempArray4[0];
    
    Object[] ITempArray5 = { FSharedResource };
    SBUtils.freeAndNil(ITempArray5);
    FSharedResource = (TElSharedResource) ITempArray5[0];
  }
  
  /**
   * Returns the first occupied slot's array itself, not a copy, or an empty array when the
   * connection has none. Vacant slots are ignored even if their ID matches.
   */
  public final byte[] getArray(long connectionID) {
    TKMIPByteArrayInfo info = null;
    
    lockArrays();
    try                        {
      {
        int stop = FAllocatedArrays.getCount() - 1;
        
        if (stop >= 0)
          for (int Ik = 0; Ik <= stop; Ik++)
            if (!((TKMIPByteArrayInfo) (FAllocatedArrays.getItem(Ik))).getVacant() && 
                ((TKMIPByteArrayInfo) (FAllocatedArrays.getItem(Ik))).getConnectionID() == connectionID)                        
              {
                info = (TKMIPByteArrayInfo) FAllocatedArrays.getItem(Ik);
                break;
              }
      }
      
      if (info == null)                  return SBUtils.emptyArray();
      else                  return info.getValue();
    }
    finally                        {
      unlockArrays();
    }
    
  }
  
  public int getMaxCount() {
    return FMaxCount;
  }
  
  public final void lockArrays()    {
    FSharedResource.waitToWrite();
  }
  
  /**
   * Frees every slot under the lock but, unlike Destroy, keeps the list and the shared resource,
   * so the manager stays usable.
   */
  public final void releaseAll()     {
    lockArrays();
    try                        {
      {
        int stop = FAllocatedArrays.getCount() - 1;
        
        if (stop >= 0)
          for (int Ik = 0; Ik <= stop; Ik++)                            
            {
              Object[] ITempArray6 = {((TKMIPByteArrayInfo) (FAllocatedArrays.getItem(Ik)))};
              SBUtils.freeAndNil(ITempArray6);
            }
      }
      FAllocatedArrays.clear();
    }
    finally                        {
      unlockArrays();
    }
  }
  
  /**
   * Marks the first occupied slot for this connection vacant and keeps its old array for reuse. An
   * unknown connection changes nothing.
   */
  public final void releaseArray(long connectionID) {
    lockArrays();
    try                        {
      {
        int stop = FAllocatedArrays.getCount() - 1;
        
        if (stop >= 0)
          for (int Ik = 0; Ik <= stop; Ik++)                            
            if (!((TKMIPByteArrayInfo) (FAllocatedArrays.getItem(Ik))).getVacant() && 
                ((TKMIPByteArrayInfo) (FAllocatedArrays.getItem(Ik))).getConnectionID() == connectionID)                                
              {
                ((TKMIPByteArrayInfo) (FAllocatedArrays.getItem(Ik))).setVacant(true);
                // Uses the count before removal. With FMaxCount 100 and 101 slots, the slot is
                // freed and removed, leaving 100; with 100 slots it stays vacant.
                if (FAllocatedArrays.getCount() <= FMaxCount)                                    return ;                                
                Object[] ITempArray7 = {((TKMIPByteArrayInfo) (FAllocatedArrays.getItem(Ik)))};
                SBUtils.freeAndNil(ITempArray7);
                FAllocatedArrays.removeAt(Ik);
                return ;
              }
      }
    }
    finally                        {
      unlockArrays();
    }
  }
  
  public final void setArray(long connectionID, byte[] data) {
    TKMIPByteArrayInfo info;
    int Ik = 0;
    int oldLength = 0;
    int newLength = 0;
    int tryCount = 0;
    
    info = null;
    
    // A null data argument counts as length 0, so setArray then prefers a vacant slot whose old
    // array is null or empty.
    newLength = data != null ? data.length : 0;
    lockArrays();
    try                        {
      {
        int stop = FAllocatedArrays.getCount() - 1;
        
        if (stop >= 0)
          for (Ik = 0; Ik <= stop; Ik++)
            if (!((TKMIPByteArrayInfo) (FAllocatedArrays.getItem(Ik))).getVacant() && 
                ((TKMIPByteArrayInfo) (FAllocatedArrays.getItem(Ik))).getConnectionID() == connectionID)                        
              {
                info = (TKMIPByteArrayInfo) FAllocatedArrays.getItem(Ik);
                break;
              }
      }
      
      // When no occupied slot exists for this connection, the scan stops at a vacant slot of
      // matching length. Otherwise info ends on the slot where the try limit was hit, or on the
      // last vacant slot scanned.
      if (info == null)                
        {
          // reuse a vacant buffer, preferring one of the same length
          {
            int stop = FAllocatedArrays.getCount() - 1;
            
            if (stop >= 0)
              for (Ik = 0; Ik <= stop; Ik++)
                if (((TKMIPByteArrayInfo) (FAllocatedArrays.getItem(Ik))).getVacant())                            
                  {
                    info = (TKMIPByteArrayInfo) FAllocatedArrays.getItem(Ik);
                    byte[] value = info.getValue();
                    oldLength = value != null ? value.length : 0;
                    if (oldLength == newLength)                                break;                                                                
                    if (maxBufferTryCount <= tryCount)                                                                    break;                                                                
                    tryCount++;
                  }
          }
          // No vacant slot exists, so a new occupied slot is created and appended.
          if (info == null)                    
            {
              info =  new TKMIPByteArrayInfo();
              info.setOwner(this);
              info.setVacant(false);
              info.setConnectionID(connectionID);
              info.setValue(SBBufferUtils.cloneArray(data));
              FAllocatedArrays.add_2(info);
            }
          else
            {
              // The old array is replaced by a new clone either way, so the length match only
              // decides which slot object is reused.
              info.setVacant(false);
              info.setConnectionID(connectionID);
              info.setValue(SBBufferUtils.cloneArray(data));
            }
        }
        else                info.setValue(SBBufferUtils.cloneArray(data));
    }
    finally                        {
      unlockArrays();
    }
  }
  
  /**
   * Only releaseArray reads this value, so lowering it does not shrink an existing pool until
   * slots are released.
   */
  public void setMaxCount(int value) {
    FMaxCount = value;
  }
  
  public final void unlockArrays()  {
    FSharedResource.done();
  }
  public static  void fpc_init_typed_consts_helper() {
  }
  
  static {
    fpc_init_typed_consts_helper();
  }
}
