package obnorix.Cloud;

import obnorix.Base.SBUtils;
import obnorix.Base.TElStringList;
import obnorix.Base.TSBBaseObject;

/**
 *  State of the iteration though object list.
 */
public class TElWinAzureDataStorageListState extends TSBBaseObject {
  /**
   * Last marker that was read from the response.
   */
  protected String FLastMarker;
  /**
   * Container name that is used in requests to the service.
   */
  protected String FContainerName;
  /**
   * Shared Access Signature to be used with the request.
   */
  protected String FSharedAccessSignature;
  /**
   * Prefix to be used as the filter for the service.
   */
  protected String FPrefix;
  /**
   * Delimiter to be used as the filter for the service.
   */
  protected String FDelimiter;
  /**
   * <p>List of the common prefixes that is supplid by the service.</p>
   *
   * <p>Prefixes returned by the service as a response to <i>List</i> operation.</p>
   */
  protected TElStringList FPrefixes;
  /**
   * Whether operation must include snapshots.
   */
  protected boolean FIncludeSnapshots;
  /**
   * Whether the operation must return metadata for containers returned by listing.
   */
  protected boolean FIncludeMetadata;
  /**
   * Whether the operation must return uncommitted blobs in listing.
   */
  protected boolean FIncludeUncommittedBlobs;
  /**
   * Headers to be used in the request.
   */
  protected TElStringList FHeaders;
  /**
   * Specifies whether the service was at least once queried for the object list.
   */
  protected boolean FExecuted;

  static {
    fpc_init_typed_consts_helper();
  }

  /**
   * [&nbsp;Readonly: ] Returns True if there are not more items.
   *
   */
  public final boolean completed() {
    boolean result;
    // Both conditions are needed. A new state has no marker, so without FExecuted it would report
    // completion before the service was ever queried. A null marker and an empty marker both mean
    // no further page.
    result = FExecuted && ((this.FLastMarker == null) || (this.FLastMarker.length() == 0));
    return result;
  }

  public TElWinAzureDataStorageListState() {
    super();
  }

  public TElWinAzureDataStorageListState(String containerName, String sharedAccessSignature, String prefix, String delimiter, TElStringList prefixes, boolean includeSnapshots, boolean includeMetadata, boolean includeUncommittedBlobs, TElStringList headers) {
    super();
    this.FContainerName = containerName;
    this.FSharedAccessSignature = sharedAccessSignature;
    this.FPrefix = prefix;
    this.FDelimiter = delimiter;
    // The state creates its own prefix and header lists and frees them in Destroy. A null argument
    // leaves the list empty instead of null.
    FPrefixes = new TElStringList();
    if (prefixes != null) {
      this.FPrefixes.assign(prefixes);
    }
    this.FIncludeSnapshots = includeSnapshots;
    this.FIncludeMetadata = includeMetadata;
    this.FIncludeUncommittedBlobs = includeUncommittedBlobs;
    FHeaders = new TElStringList();
    if (headers != null) {
      this.FHeaders.assign(headers);
    }
    // completed() stays false until a listing call sets this flag.
    this.FExecuted = false;
  }


  /**
   * Destructor.
   *
   */
  @Override
  public void Destroy() {
    // freeAndNil works on a one-element array slot. The slot is read back so each field holds
    // whatever freeAndNil left there.
    Object[] tempObjects = new Object[1];
    tempObjects[0] = FPrefixes;
    SBUtils.freeAndNil(tempObjects);
    FPrefixes = (TElStringList) tempObjects[0];
    tempObjects[0] = FHeaders;
    SBUtils.freeAndNil(tempObjects);
    FHeaders = (TElStringList) tempObjects[0];
    super.Destroy();
  }

public static void fpc_init_typed_consts_helper() {
}


}
