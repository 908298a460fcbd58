/*
 * Holds an ordered set of bucket objects together with owner ID and display-name fields. Each
 * bucket it creates is tied to the list's own storage.
 */
package obnorix.Cloud;

import java.util.Date;

import obnorix.Base.ArrayList;
import obnorix.Base.SBUtils;
import obnorix.Base.TSBBaseObject;

public class TElAWSS3DataStorageBucketList extends TSBBaseObject {

    protected ArrayList FBuckets;
  protected String FOwnerID;
  protected String FOwnerDisplayName;
  protected TElAWSS3DataStorage FStorage;

  public final void clearBuckets() {

    FBuckets.clear();
  }

  /**
   * Creates the bucket with the list's storage, then sets its name and date directly. This
   * replaces the construction-time date the bucket constructor set.
   */
  public final void addBucket(String name, java.util.Date creationDate) {

    TElAWSS3DataStorageBucket tmpBucket = new TElAWSS3DataStorageBucket(FStorage);
    tmpBucket.FName = name;
    tmpBucket.FCreationDate = creationDate;
    FBuckets.add_2(tmpBucket);
  }

  public final int getCount() {
        int Result = 0;
    Result = FBuckets.getCount();
    return Result;
  }

  public final TElAWSS3DataStorageBucket getBucket(int index) {
        TElAWSS3DataStorageBucket Result = null;
    // Casts the stored element back to the bucket type. addBucket only ever adds buckets.
    Result = (TElAWSS3DataStorageBucket)FBuckets.getItem(index);
    return Result;
  }

  public String getOwnerID() {
    return FOwnerID;
  }

  public String getOwnerDisplayName() {
    return FOwnerDisplayName;
  }

  public TElAWSS3DataStorageBucketList() {
    super();
    FBuckets = new ArrayList();
  }

  public TElAWSS3DataStorageBucketList(TElAWSS3DataStorage s) {
    this();
    FStorage = s;
  }

  static {
    fpc_init_typed_consts_helper();
  }

  public static void fpc_init_typed_consts_helper() {

  }

  @Override
  public void Destroy() {

    // Clears the buckets before the container is freed, then frees the container through the same
    // array hand-off that the bucket class uses.
    clearBuckets();
    Object[] os = {FBuckets};
    SBUtils.freeAndNil(os);
    FBuckets = (ArrayList) os[0];
    super.Destroy();


  }

}
