package obnorix.PKI;

import app.crypto.support.DestructibleObject;

import obnorix.Base.ArrayList;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBUtils;

/**
*  Represents a list of user keys of a token.
**/
public class TElU2FUserKeys extends DestructibleObject
{

  static
  {
    TElU2FUserKeys.fpc_init_typed_consts_helper();
  }

  protected TElU2FUsers FOwner;
  protected ArrayList FKeys;

  /**
  *  This method adds a new user key to the list.
  * 
  *  @return an instance of added TElU2FUserKey object.
  **/
  public final TElU2FUserKey add()
  {
    // The key is built outside the lock, and only the list insertion is done under the owner's
    // write lock.
    TElU2FUserKey result = null;
    TElU2FUserKey key = new TElU2FUserKey();
    if (FOwner != null)
      FOwner.FAccess.waitToWrite();
    try
    {
      FKeys.add_2(key);
      result = key;
      return result;
    }
    finally
    {
      if (FOwner != null)
        FOwner.FAccess.done();
    }
  }

  /**
  *  This method adds a new user key to the list.
  * 
  *  @param KeyHandle A key handle.
  *  @param PublicKey A public key.
  *  @param Counter Current value of the counter.
  * 
  *  @return an instance of added TElU2FUserKey object.
  **/
  public final TElU2FUserKey add(byte[] KeyHandle, byte[] PublicKey, int Counter)
  {
    return add(KeyHandle, PublicKey, Counter, "U2F_V2");
  }

  /**
  *  This method adds a new user key to the list.
  * 
  *  @param KeyHandle A key handle.
  *  @param PublicKey A public key.
  *  @param Counter Current value of the counter.
  * 
  *  @return an instance of added TElU2FUserKey object.
  **/
  public final TElU2FUserKey add(byte[] KeyHandle, byte[] PublicKey, int Counter, String Version)
  {
    TElU2FUserKey result = null;

    TElU2FUserKey key = new TElU2FUserKey();

    if (FOwner != null)
      FOwner.FAccess.waitToWrite();
    try
    {
      // The key enters the list before its fields are set. The owner's write lock covers the whole
      // step, so readers that lock through the owner never see it half filled.
      FKeys.add_2(key);
      result = key;

      // A null or empty handle or public key leaves the constructor's empty array in place. A
      // non-empty one is stored through SBBufferUtils.cloneArray rather than by the caller's
      // reference.
      if (KeyHandle != null && KeyHandle.length > 0)
      {
        key.setKeyHandle(SBBufferUtils.cloneArray(KeyHandle));
      }
      if (PublicKey != null && PublicKey.length > 0)
      {
        key.setPublicKey(SBBufferUtils.cloneArray(PublicKey));
      }
      key.setCounter(Counter);
      key.setVersion(Version);
    }
    finally
    {
      if (FOwner != null)
        FOwner.FAccess.done();
    }

    return result;
  }

  /**
  *  This method removes all the elements from the key list.
  **/
  public final void clear()
  {
    if (FOwner != null)
      FOwner.FAccess.waitToWrite();
    try
    {
      // Every key is freed first, then FKeys.clear() empties the list. The temporary array passed
      // to freeAndNil does not touch the list entries.
      int last = FKeys.getCount() - 1;
      int i = 0;
      if (last >= 0)
      {
        i = -1;
        do
        {
          ++i;
          TElU2FUserKey o = (TElU2FUserKey)FKeys.getItem(i);
          SBUtils.freeAndNil(new Object[] { o });
        } while (!(last == i));
      }
      FKeys.clear();
    }
    finally
    {
      if (FOwner != null)
        FOwner.FAccess.done();
    }
  }

  /**
  *  Returns the number of keys in the list.
  **/
  public final int getCount()
  {
    return FKeys.getCount();
  }

  /**
  *  Returns a key stored in the key list at a specified index (zero based integer).
  * 
  *  @param Index Zero based index of the key.
  **/
  public final TElU2FUserKey getKey(int Index)
  {
    TElU2FUserKey result = null;
    if (FOwner != null)
      FOwner.FAccess.waitToRead();
    try
    {
      result = (TElU2FUserKey)FKeys.getItem(Index);
    }
    finally
    {
      if (FOwner != null)
        FOwner.FAccess.done();
    }
    return result;
  }

  /**
  *  Searches the key list for a key matching the given key handle and public key;
  *  an empty criterion matches any key. Returns null if no key matches.
  * 
  *  @param KeyHandle A key handle.
  *  @param PublicKey A public key.
  **/
  public final TElU2FUserKey lookup(byte[] KeyHandle, byte[] PublicKey)
  {
    TElU2FUserKey result = null;
    if (FOwner != null)
      FOwner.FAccess.waitToRead();
    try
    {
      // The first match wins. A null or empty criterion matches any key, so two empty criteria
      // return the first key, and an empty list returns null.
      int last = FKeys.getCount() - 1;
      int i = 0;
      if (last >= 0)
      {
        i = -1;
        do
        {
          ++i;
          TElU2FUserKey key = (TElU2FUserKey)FKeys.getItem(i);
          if ((KeyHandle == null || KeyHandle.length <= 0 || SBBufferUtils.compareArrays(KeyHandle, key.getKeyHandle()) == 0) && 
            (PublicKey == null || PublicKey.length <= 0 || SBBufferUtils.compareArrays(PublicKey, key.getPublicKey()) == 0))
          {
            result = key;
            break;
          }
        } while (!(last == i));
      }
    }
    finally
    {
      if (FOwner != null)
        FOwner.FAccess.done();
    }
    return result;
  }

  public final TElU2FUserKey getKeysItem(int index)
  {
    return getKey(index);
  }

  public static void fpc_init_typed_consts_helper()
  {
  }

  @Override
  public void Destroy()
  {
    // clear() frees the keys before the list that holds them is freed.
    clear();
    Object[] keysRef = new Object[] { FKeys };
    SBUtils.freeAndNil(keysRef);
    FKeys = (ArrayList)keysRef[0];
    FOwner = null;
    super.Destroy();
    return;
  }

  /**
   * AOwner may be null, and then every method here runs without locking.
   */
  public TElU2FUserKeys(TElU2FUsers AOwner)
  {
    super();
    FOwner = AOwner;
    FKeys = new ArrayList();
  }

  public TElU2FUserKeys()
  {
  }

}
