package obnorix.Cloud;

import app.crypto.support.DestructibleObject;

/**
 * Result of writing an object. It holds only the ETag of the written data.
 */
public class TElFileDataStorageWriteObjectResult extends DestructibleObject
{
  protected byte[] FETag;
  
  
  /**
   * Contains the ETag of the written object.
   */
  public byte[] getETag()
  {
    return FETag;
  }
  
}
