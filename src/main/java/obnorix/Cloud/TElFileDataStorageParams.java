/*
 * Bundles the arguments for one file data storage operation: an object name, an optional second
 * object name, an expected ETag, and a slot for a new ETag. Each constructor fills only the
 * leading fields it takes, and the rest stay null. No constructor sets FNewETag, so it can only be
 * written through the protected field.
 */
package obnorix.Cloud;

import app.crypto.support.DestructibleObject;

class TElFileDataStorageParams extends DestructibleObject
{
  protected String FObjName;
  
  
  public String getObjName()
  {
    return FObjName;
  }
  
  
  protected String FOtherObjName;
  
  
  public String getOtherObjName()
  {
    return FOtherObjName;
  }
  
  
  protected byte[] FETag;
  
  
  public byte[] getETag()
  {
    return FETag;
  }
  
  
  protected byte[] FNewETag;
  
  
  public byte[] getNewETag()
  {
    return FNewETag;
  }
  
  
  public TElFileDataStorageParams(String aObjName, String aOtherObjName, byte[] aETag)
  {
    super();
    FObjName = aObjName;
    FOtherObjName = aOtherObjName;
    // The ETag array is stored by reference, so later changes to the caller's array show through
    // getETag.
    FETag = aETag;
  }
  
  
  public TElFileDataStorageParams(String aObjName, String aOtherObjName)
  {
    super();
    FObjName = aObjName;
    FOtherObjName = aOtherObjName;
  }
  
  
  public TElFileDataStorageParams(String aObjName)
  {
    super();
    FObjName = aObjName;
  }
  
  
  public TElFileDataStorageParams()
  {
    super();
  }
  
  
}
