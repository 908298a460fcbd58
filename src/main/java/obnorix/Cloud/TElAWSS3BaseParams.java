/*
 * Holds a bucket name, an object key and a header list, set together by the constructor and read
 * back through getters only.
 */
package obnorix.Cloud;

import app.crypto.support.DestructibleObject;

import obnorix.Base.TElStringList;

class TElAWSS3BaseParams extends DestructibleObject  {
  static  {
    fpc_init_typed_consts_helper();
  }
  
  /* protected */
  protected String FBucketName;
  protected String FKey;
  protected TElStringList FHeaders;

  public TElAWSS3BaseParams(String ABucketName, String AKey, TElStringList AHeaders) {
    super();
    this.FBucketName = ABucketName;
    this.FKey = AKey;
    // The header list is stored by reference, not copied.
    this.FHeaders = AHeaders;
  }

  /**
   * Leaves all three fields null.
   */
  public TElAWSS3BaseParams() {
  }
  
  public static void fpc_init_typed_consts_helper(){
  }
  
  public String getBucketName() { return FBucketName; }
  
  public TElStringList getHeaders() { return FHeaders; }
  
  public String getKey() { return FKey; }
}
