/*
 * Binds one bucket name to the storage object that owns it, and forwards each remote bucket or
 * object operation to that storage with the bucket name (FName) as the bucket argument. Each
 * forwarding method goes through getStorage first, so a bucket with no storage throws
 * EElAWSS3Error on any remote call. getName, getCreationDate and getCustomHeaders only read local
 * fields and need no storage. The list-state calls (listNext, listFinal) pass no bucket name,
 * because the state object already records which bucket it lists.
 */
package obnorix.Cloud;

import app.crypto.support.ArrayHelper;

import java.util.Date;

import obnorix.Base.SBUtils;
import obnorix.Base.TElStream;
import obnorix.Base.TElStringList;
import obnorix.Base.TSBBaseObject;
import obnorix.Base.TSBLong;
import obnorix.Base.TSBObject;
import obnorix.Base.TSBString;

public class TElAWSS3DataStorageBucket extends TSBBaseObject {

    /**
     * Every forwarding call sends this name as the bucket. It starts empty, and the class has no
     * setter, so code such as the bucket list assigns it directly after construction.
     */
    protected String FName = "";
  protected java.util.Date FCreationDate;
  protected TElStringList FCustomHeaders;
  /**
   * Stays null when the no-arg constructor is used, and then every remote call fails inside
   * getStorage.
   */
  protected TElAWSS3DataStorage FStorage;

  /**
   * Single gate to the owning storage. It throws instead of returning null, so the methods below
   * can call straight through without null checks.
   */
  public final TElAWSS3DataStorage getStorage() {
        TElAWSS3DataStorage Result = null;
    Result = FStorage;
    if (Result == null)
      throw new EElAWSS3Error((int)0x1F813, "AWS S3 data storage component not found");
    return Result;
  }

  /**
   * The source is always this bucket, while the destination bucket is given by name. Passing
   * another bucket's name therefore copies across buckets, and passing FName copies within this
   * one.
   */
  public final TElCustomDataStorageObject copyObject(String sourceKey, String destBucket, String destKey, TElCustomDataStorageSecurityHandler securityHandler) {
        TElCustomDataStorageObject Result = null;
    Result = getStorage().copyObject(FName, sourceKey, destBucket, destKey, securityHandler);
    return Result;
  }

  /**
   * The storage builds the object for this bucket and key; this method adds nothing but the bucket
   * name.
   */
  public final TElAWSS3DataStorageObject createObject(String key) throws ClassNotFoundException {
        TElAWSS3DataStorageObject Result = null;
    Result = getStorage().createObject(FName, key);
    return Result;
  }

  public java.util.Date getCreationDate() {
        java.util.Date Result = null;
    Result = FCreationDate;
    return Result;
  }

  /**
   * Returns the list this bucket owns, not a copy made here. Destroy frees it, so callers should
   * not keep it after the bucket is destroyed.
   */
  public TElStringList getCustomHeaders() {
        TElStringList Result = null;
    Result = FCustomHeaders;
    return Result;
  }

  /**
   * Asks the storage about the remote bucket by name. A bucket object can exist locally while this
   * returns false.
   */
  public final boolean exists() {
        boolean Result = false;
    Result = getStorage().bucketExists(FName);
    return Result;
  }

  public final void delete() {

    getStorage().deleteBucket(FName);
  }

  public final void deleteObject(String key) {

    getStorage().deleteObject(FName, key);
  }

  public final TElAWSS3DataStorageObject acquireObject(String key) {
        TElAWSS3DataStorageObject Result = null;
    Result = getStorage().acquireObject(FName, key);
    return Result;
  }

  public final boolean objectExists(String key) {
        boolean Result = false;
    Result = getStorage().objectExists(FName, key);
    return Result;
  }

  public final String getObjectACL(String key) {
        String Result = "";
    Result = getStorage().getObjectACL(FName, key);
    return Result;
  }

  /**
   * Returns the ACL as the string the storage produces. The overload below fills a policy object
   * that the caller supplies instead.
   */
  public final String getACL() {
        String Result = "";
    Result = getStorage().getBucketACL(FName);
    return Result;
  }

  public final void getACL(TElAWSS3AccessControlPolicy policy) {

    getStorage().getBucketACL(FName, policy);
  }

  public final void setObjectACL(String key, String acl) {

    getStorage().setObjectACL(FName, key, acl);
  }

  public final void setACL(String acl) {

    getStorage().setBucketACL(FName, acl);
  }

  /**
   * Mirrors the two getACL forms: a string ACL or a structured policy, each handed to the storage
   * with this bucket's name.
   */
  public final void setACL(TElAWSS3AccessControlPolicy policy) {

    getStorage().setBucketACL(FName, policy);
  }

  public final boolean isRequesterPaysBucket() {
        boolean Result = false;
    Result = getStorage().isRequesterPaysBucket(FName);
    return Result;
  }

  public final String getPolicy() {
    return getStorage().getBucketPolicy(FName);
  }

  public final void setPolicy(String policy) {

    getStorage().setBucketPolicy(FName, policy);
  }

  public final void deletePolicy() {

    getStorage().deleteBucketPolicy(FName);
  }

  public final String getPaymentConfiguration() {
        String Result = "";
    Result = getStorage().getBucketPaymentConfiguration(FName);
    return Result;
  }

  public final void setPaymentConfiguration(String configuration) {

    getStorage().setBucketPaymentConfiguration(FName, configuration);
  }

  /**
   * Flag form of the payment setting, next to the raw-string overload above; both are forwarded
   * unchanged.
   */
  public final void setPaymentConfiguration(boolean requesterPays) {

    getStorage().setBucketPaymentConfiguration(FName, requesterPays);
  }

  /**
   * The method returns nothing, so the index and error document paths come back only through the
   * TSBString holders passed to the storage call.
   */
  public final void getWebSiteConfiguration(TSBString indexDocPath, TSBString errorDocPath) {

    getStorage().getBucketWebSiteConfiguration(FName, indexDocPath, errorDocPath);
  }

  public final void setWebSiteConfiguration(String indexDocPath, String errorDocPath) {

    getStorage().setBucketWebSiteConfiguration(FName, indexDocPath, errorDocPath);
  }

  public final void deleteWebSiteConfiguration() {

    getStorage().deleteBucketWebSiteConfiguration(FName);
  }

  /**
   * The starting value is always replaced by the storage result, so it is never what the caller
   * sees.
   */
  public final TSBAWSS3BucketVersioning getVersioning() {
        TSBAWSS3BucketVersioning Result = TSBAWSS3BucketVersioning.bvEnabled;
    Result = getStorage().getBucketVersioning(FName);
    return Result;
  }

  public final void setVersioning(TSBAWSS3BucketVersioning versioning) {

    getStorage().setBucketVersioning(FName, versioning);
  }

  public final String getLocation() {
        String Result = "";
    Result = getStorage().getBucketLocation(FName);
    return Result;
  }

  public final String getRemoteETag(String key) {
        String Result = "";
    Result = getStorage().getRemoteETag(FName, key);
    return Result;
  }

  /**
   * The two string lists are handed to the storage, which fills them; the method itself returns
   * nothing.
   */
  public final void getNotificationConfiguration(TElStringList topicConfiguration, TElStringList eventTypes) {

    getStorage().getBucketNotificationConfiguration(FName, topicConfiguration, eventTypes);
  }

  public final void setNotificationConfiguration(TElStringList topicConfiguration, TElStringList eventTypes) {

    getStorage().setBucketNotificationConfiguration(FName, topicConfiguration, eventTypes);
  }

  /**
   * The bucket name is not passed here. The state's own bucket name decides what gets listed, so a
   * state made by another bucket lists that bucket.
   */
  public final void listNext(TElAWSS3DataStorageListState listState, TElDataStorageObjectList tags) {

    getStorage().listNext(listState, tags);
  }

  /**
   * Takes a plain TSBObject rather than the list-state type and forwards it unchanged to end the
   * listing.
   */
  public final void listFinal(TSBObject listState) {

    getStorage().listFinal(listState);
  }

  /**
   * Lists the keys of this bucket in one call and returns them as an array. The empty array set
   * first is always replaced by the storage result.
   */
  public final String[] list() {
        String[] Result = new String[0];
    Result = getStorage().list(FName);
    return Result;
  }

  public final String[] list(String delimiter, int maxKeys) {
        String[] Result = new String[0];
    Result = getStorage().list(FName, delimiter, maxKeys);
    return Result;
  }

  public final void list(TElDataStorageObjectList tags) {

    getStorage().list(FName, tags);
  }

  /**
   * Forwards prefix, delimiter and maxKeys along with three output lists, so the results come back
   * through tags, prefixes and tags2 rather than a return value.
   */
  public final void list(TElDataStorageObjectList tags, String prefix, String delimiter, int maxKeys, TElStringList prefixes, TElStringList tags2) {

    getStorage().list(FName, tags, prefix, delimiter, maxKeys, prefixes, tags2);
  }

  /**
   * Starts a paged listing of this bucket. The returned state is what the listNext overloads and
   * listFinal expect.
   */
  public final TElAWSS3DataStorageListState listInit() {
        TElAWSS3DataStorageListState Result = null;
    Result = getStorage().listInit(FName);
    return Result;
  }

  /**
   * Same as above, but the prefix, delimiter, prefixes and tags are stored in the new state for
   * the later listNext calls.
   */
  public final TElAWSS3DataStorageListState listInit(String prefix, String delimiter, TElStringList prefixes, TElStringList tags) {
        TElAWSS3DataStorageListState Result = null;
    Result = getStorage().listInit(FName, prefix, delimiter, prefixes, tags);
    return Result;
  }

  /**
   * Each listNext form hands only the state to the storage, so paging progress lives in that
   * state, not in this bucket.
   */
  public final String[] listNext(TElAWSS3DataStorageListState listState) {
        String[] Result = new String[0];
    Result = getStorage().listNext(listState);
    return Result;
  }

  public final String[] listNext(TElAWSS3DataStorageListState listState, int maxKeys) {
        String[] Result = new String[0];
    Result = getStorage().listNext(listState, maxKeys);
    return Result;
  }

  public final void listNext(TElAWSS3DataStorageListState listState, TElDataStorageObjectList tags, int maxKeys) {

    getStorage().listNext(listState, tags, maxKeys);
  }

  public final void writeObject(String key, TElStream stream, TElCustomDataStorageSecurityHandler securityHandler) throws ClassNotFoundException {

    getStorage().writeObject(FName, key, stream, securityHandler);
  }

  /**
   * The storage overload takes one more argument after customHeaders, and this form always passes
   * null there. The other writeObject, createObject, copyObject, readObject and readBlock forms
   * below do the same.
   */
  public final void writeObject(String key, TElStream stream, String contentType, String cannedACL, TElStringList customHeaders, TElCustomDataStorageSecurityHandler securityHandler) throws ClassNotFoundException {

    getStorage().writeObject(FName, key, stream, contentType, cannedACL, customHeaders, null, securityHandler);
  }

  public final void writeObject(String key, TElStream stream, String contentType, String cannedACL, String cacheControl, TElStringList customHeaders, TElCustomDataStorageSecurityHandler securityHandler) throws ClassNotFoundException {

    getStorage().writeObject(FName, key, stream, contentType, cannedACL, cacheControl, customHeaders, null, securityHandler);
  }

  public final void writeObject(String key, TElStream stream, String contentType, String cannedACL, String cacheControl, String contentDisposition, TElStringList customHeaders, TElCustomDataStorageSecurityHandler securityHandler) throws ClassNotFoundException {

    getStorage().writeObject(FName, key, stream, contentType, cannedACL, cacheControl, contentDisposition, customHeaders, null, securityHandler);
  }

  public final TElAWSS3DataStorageObject createObject(String key, TElCustomDataStorageSecurityHandler securityHandler) throws ClassNotFoundException {
        TElAWSS3DataStorageObject Result = null;
    Result = getStorage().createObject(FName, key, securityHandler);
    return Result;
  }

  /**
   * Same pattern as writeObject: null goes in the slot after customHeaders, and the created object
   * is returned.
   */
  public final TElAWSS3DataStorageObject createObject(String key, String contentType, String cannedACL, TElStringList customHeaders, TElCustomDataStorageSecurityHandler securityHandler) throws ClassNotFoundException {
        TElAWSS3DataStorageObject Result = null;
    Result = getStorage().createObject(FName, key, contentType, cannedACL, customHeaders, null, securityHandler);
    return Result;
  }

  public final TElAWSS3DataStorageObject createObject(String key, String contentType, String cannedACL, String cacheControl, TElStringList customHeaders, TElCustomDataStorageSecurityHandler securityHandler) throws ClassNotFoundException {
        TElAWSS3DataStorageObject Result = null;
    Result = getStorage().createObject(FName, key, contentType, cannedACL, cacheControl, customHeaders, null, securityHandler);
    return Result;
  }

  /**
   * Reads the whole object for this key into the caller's stream.
   */
  public final void readObject(String key, TElStream stream) throws ClassNotFoundException {

    getStorage().readObject(FName, key, stream);
  }

  /**
   * Reads the part of the object given by offset and size into the stream; bytesRead is a holder
   * passed through to the storage.
   */
  public final void readBlock(String key, TElStream stream, long offset, long size, TSBLong bytesRead) {

    getStorage().readBlock(FName, key, stream, offset, size, bytesRead);
  }

  /**
   * The replaceMetadata flag and custom headers are passed on unchanged. This form has no
   * condition or ACL arguments and no trailing null.
   */
  public final TElCustomDataStorageObject copyObject(String sourceKey, String destBucket, String destKey, boolean replaceMetadata, TElStringList customHeaders) {
        TElCustomDataStorageObject Result = null;
    Result = getStorage().copyObject(FName, sourceKey, destBucket, destKey, replaceMetadata, customHeaders);
    return Result;
  }

  /**
   * The condition, time reference and entity tag are forwarded together with replaceMetadata and
   * the headers, and null is passed after customHeaders.
   */
  public final TElCustomDataStorageObject copyObject(String sourceKey, String destBucket, String destKey, TSBAWSS3ReadObjectCondition condition, java.util.Date timeReference, String entityTag, boolean replaceMetadata, TElStringList customHeaders) {
        TElCustomDataStorageObject Result = null;
    Result = getStorage().copyObject(FName, sourceKey, destBucket, destKey, condition, timeReference, entityTag, replaceMetadata, customHeaders, null);
    return Result;
  }

  public final TElCustomDataStorageObject copyObject(String sourceKey, String destBucket, String destKey, TSBAWSS3ReadObjectCondition condition, java.util.Date timeReference, String entityTag, String cannedACL, boolean replaceMetadata, TElStringList customHeaders) {
        TElCustomDataStorageObject Result = null;
    Result = getStorage().copyObject(FName, sourceKey, destBucket, destKey, condition, timeReference, entityTag, cannedACL, replaceMetadata, customHeaders, null);
    return Result;
  }

  public final TElAWSS3DataStorageObject createObject(String key, String contentType, String cannedACL, String cacheControl, String contentDisposition, TElStringList customHeaders, TElCustomDataStorageSecurityHandler securityHandler) throws ClassNotFoundException {
        TElAWSS3DataStorageObject Result = null;
    Result = getStorage().createObject(FName, key, contentType, cannedACL, cacheControl, contentDisposition, customHeaders, null, securityHandler);
    return Result;
  }

  public final void readObject(String key, TElStream stream, TSBAWSS3ReadObjectCondition condition, java.util.Date timeReference, String entityTag) throws ClassNotFoundException {

    getStorage().readObject(FName, key, stream, condition, timeReference, entityTag);
  }

  /**
   * rangeStart, rangeEnd and eTag are TSBString holders passed to the storage call, so any values
   * set there are visible to the caller afterwards.
   */
  public final void readObject(String key, TElStream stream, TSBAWSS3ReadObjectCondition condition, java.util.Date timeReference, String entityTag, TElStringList customHeaders, TSBString rangeStart, TSBString rangeEnd, TSBString eTag) throws ClassNotFoundException {

    getStorage().readObject(FName, key, stream, condition, timeReference, entityTag, customHeaders, null, rangeStart, rangeEnd, eTag);
  }

  public final void readBlock(String key, TElStream stream, long offset, long size, TSBLong bytesRead, TSBAWSS3ReadObjectCondition condition, java.util.Date timeReference, String entityTag) {

    getStorage().readBlock(FName, key, stream, offset, size, bytesRead, condition, timeReference, entityTag);
  }

  public final void readBlock(String key, TElStream stream, long offset, long size, TSBLong bytesRead, TSBAWSS3ReadObjectCondition condition, java.util.Date timeReference, String entityTag, TElStringList customHeaders, TSBString rangeStart, TSBString rangeEnd, TSBString eTag) {

    getStorage().readBlock(FName, key, stream, offset, size, bytesRead, condition, timeReference, entityTag, customHeaders, null, rangeStart, rangeEnd, eTag);
  }

  public final void readObject(String key, TElStream stream, TSBAWSS3ReadObjectCondition condition, java.util.Date timeReference, String entityTag, TElStringList customHeaders, TSBString rangeStart, TSBString rangeEnd, TSBString eTag, TSBString contentType) throws ClassNotFoundException {

    getStorage().readObject(FName, key, stream, condition, timeReference, entityTag, customHeaders, null, rangeStart, rangeEnd, eTag, contentType);
  }

  public final void readBlock(String key, TElStream stream, long offset, long size, TSBLong bytesRead, TSBAWSS3ReadObjectCondition condition, java.util.Date timeReference, String entityTag, TElStringList customHeaders, TSBString rangeStart, TSBString rangeEnd, TSBString eTag, TSBString contentType) {

    getStorage().readBlock(FName, key, stream, offset, size, bytesRead, condition, timeReference, entityTag, customHeaders, null, rangeStart, rangeEnd, eTag, contentType);
  }

  /**
   * Returns the bucket name without calling the storage, so it works even when no storage is set.
   */
  public String getName() {
    return FName;
  }

  /**
   * The creation date starts as the time of construction. The bucket list overwrites it with the
   * date it was given, so only buckets made elsewhere keep this value.
   */
  public TElAWSS3DataStorageBucket() {
    super();
    FCreationDate = new java.util.Date();
    FCustomHeaders = new TElStringList();
  }

  /**
   * Runs the no-arg constructor first, so the date and headers list exist before the storage is
   * set.
   */
  public TElAWSS3DataStorageBucket(TElAWSS3DataStorage s) {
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

    // freeAndNil takes the field through a one-element array, and reading os[0] back leaves the
    // field holding whatever freeAndNil put in that slot.
    Object[] os = {FCustomHeaders};
    SBUtils.freeAndNil(os);
    FCustomHeaders = (TElStringList) os[0];
    super.Destroy();


  }

}
