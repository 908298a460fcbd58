/*
 * Holds the inputs of a blob copy request: the source container, name, shared access signature and
 * headers live in TElWinAzureBaseParams, and this class adds destination container and name,
 * conditional-access settings for source and destination, metadata, a destination shared access
 * signature, a wait flag and a lease ID. Constructors set these values and the class offers
 * getters but no setters. Metadata and headers are stored by reference, so later changes to the
 * caller's lists show up here.
 */
package obnorix.Cloud;

import java.util.Date;

import obnorix.Base.TElStringList;

class TElWinAzureObjectCopyParams extends TElWinAzureBaseParams {
  protected String FDestContainerName;
  protected String FDestName;
  protected TSBWinAzureObjectAccessCondition FCondition;
  protected Date FDateTime;
  protected String FETag;
  protected TSBWinAzureObjectAccessCondition FDestCondition;
  protected Date FDestDateTime;
  protected String FDestETag;
  protected TElStringList FMetadata;
  protected String FDestSharedAccessSignature;
  protected boolean FWait;
  protected String FLeaseID;

  static {
    fpc_init_typed_consts_helper();
  }

  /**
   * Condition, date and ETag together describe when the source may be copied; the Dest versions
   * apply the same idea to the destination.
   */
  public TSBWinAzureObjectAccessCondition getCondition() {
    TSBWinAzureObjectAccessCondition result;
    result = FCondition;
    return result;
  }

  public Date getDateTime() {
    Date result;
    result = FDateTime;
    return result;
  }

  public String getETag() {
    String result;
    result = FETag;
    return result;
  }

  public TElWinAzureObjectCopyParams() {
  }

  /**
   * Source given without a shared access signature: the base one is set to an empty string, the
   * destination one stays null, FWait is false and the lease ID is empty.
   */
  public TElWinAzureObjectCopyParams(String aDestContainerName, String aDestObjectName, String aContainerName, String aObjectName, TSBWinAzureObjectAccessCondition aAccessConditions, Date aDateTime, String aETag, TSBWinAzureObjectAccessCondition aDestAccessConditions, Date aDestDateTime, String aDestETag, TElStringList aHeaders, TElStringList aMetadata) {
    super(aContainerName, aObjectName, aHeaders);
    this.FDestContainerName = aDestContainerName;
    this.FDestName = aDestObjectName;
    this.FCondition = aAccessConditions;
    this.FDateTime = aDateTime;
    this.FETag = aETag;
    this.FDestCondition = aDestAccessConditions;
    this.FDestDateTime = aDestDateTime;
    this.FDestETag = aDestETag;
    // Keeps the caller's list itself, not a copy.
    this.FMetadata = aMetadata;
    this.FSharedAccessSignature = "";
    this.FWait = false;
    this.FLeaseID = "";
  }

  /**
   * Sets only the base fields; every destination and condition field keeps its Java default (null,
   * false).
   */
  public TElWinAzureObjectCopyParams(String aContainerName, String aObjectName, String aSharedAccessSignature, TElStringList aHeaders) {
    super(aContainerName, aObjectName, aSharedAccessSignature, aHeaders);
  }

  public TElWinAzureObjectCopyParams(String aContainerName, String aObjectName, TElStringList aHeaders) {
    super(aContainerName, aObjectName, aHeaders);
  }

  public String getDestContainerName() {
    String result;
    result = FDestContainerName;
    return result;
  }

  public String getDestName() {
    String result;
    result = FDestName;
    return result;
  }

  public TSBWinAzureObjectAccessCondition getDestCondition() {
    TSBWinAzureObjectAccessCondition result;
    result = FDestCondition;
    return result;
  }

  public Date getDestDateTime() {
    Date result;
    result = FDestDateTime;
    return result;
  }

  public String getDestETag() {
    String result;
    result = FDestETag;
    return result;
  }

  public TElStringList getMetadata() {
    TElStringList result;
    result = FMetadata;
    return result;
  }

  public String getDestSharedAccessSignature() {
    String result;
    result = FDestSharedAccessSignature;
    return result;
  }

  public boolean getWait() {
    boolean result;
    result = FWait;
    return result;
  }

  public String getLeaseID() {
    String result;
    result = FLeaseID;
    return result;
  }

  /**
   * Both source and destination shared access signatures are given; wait is still false and the
   * lease ID empty.
   */
  public TElWinAzureObjectCopyParams(String aDestContainerName, String aDestObjectName, String aDestSharedAccessSignature, String aContainerName, String aObjectName, String aSharedAccessSignature, TSBWinAzureObjectAccessCondition aAccessConditions, Date aDateTime, String aETag, TSBWinAzureObjectAccessCondition aDestAccessConditions, Date aDestDateTime, String aDestETag, TElStringList aHeaders, TElStringList aMetadata) {
    super(aContainerName, aObjectName, aSharedAccessSignature, aHeaders);
    this.FDestContainerName = aDestContainerName;
    this.FDestName = aDestObjectName;
    this.FCondition = aAccessConditions;
    this.FDateTime = aDateTime;
    this.FETag = aETag;
    this.FDestCondition = aDestAccessConditions;
    this.FDestDateTime = aDestDateTime;
    this.FDestETag = aDestETag;
    this.FMetadata = aMetadata;
    this.FDestSharedAccessSignature = aDestSharedAccessSignature;
    this.FWait = false;
    this.FLeaseID = "";
  }

  /**
   * The only constructor that lets the caller set the wait flag and lease ID.
   */
  public TElWinAzureObjectCopyParams(String aDestContainerName, String aDestObjectName, String aDestSharedAccessSignature, String aContainerName, String aObjectName, String aSharedAccessSignature, TSBWinAzureObjectAccessCondition aAccessConditions, Date aDateTime, String aETag, TSBWinAzureObjectAccessCondition aDestAccessConditions, Date aDestDateTime, String aDestETag, TElStringList aHeaders, TElStringList aMetadata, String aLeaseID, boolean aWait) {
    super(aContainerName, aObjectName, aSharedAccessSignature, aHeaders);
    this.FDestContainerName = aDestContainerName;
    this.FDestName = aDestObjectName;
    this.FCondition = aAccessConditions;
    this.FDateTime = aDateTime;
    this.FETag = aETag;
    this.FDestCondition = aDestAccessConditions;
    this.FDestDateTime = aDestDateTime;
    this.FDestETag = aDestETag;
    this.FMetadata = aMetadata;
    this.FDestSharedAccessSignature = aDestSharedAccessSignature;
    this.FWait = aWait;
    this.FLeaseID = aLeaseID;
  }

  public static void fpc_init_typed_consts_helper() {
  }

}
