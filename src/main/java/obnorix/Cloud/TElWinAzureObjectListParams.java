/*
 * Holds the inputs of a blob listing request on top of the container, object name, optional shared
 * access signature and headers in TElWinAzureBaseParams: prefix and delimiter filters, a maximum
 * key count, flags for snapshots, metadata and uncommitted blobs, and a list for common prefixes.
 * It also keeps paging state in FLastMarker and FListAll. Constructors without a marker start with
 * an empty marker and FListAll true; the one taking aLastMarker sets FListAll false.
 */
package obnorix.Cloud;

import obnorix.Base.TElStringList;

class TElWinAzureObjectListParams extends TElWinAzureBaseParams {
  protected String FPrefix;
  protected int FMaxKeys;
  protected String FDelimiter;
  protected boolean FIncludeSnapshots;
  protected boolean FIncludeMetadata;
  protected boolean FIncludeUncommittedBlobs;
  /**
   * Refers to the list the caller passed in, not a copy, so anything written to it here lands in
   * the caller's list.
   */
  protected TElStringList FPrefixes;
  /**
   * No getter exposes the marker or FListAll; they are read through the protected fields.
   */
  protected String FLastMarker;
  protected boolean FListAll;

  static {
    fpc_init_typed_consts_helper();
  }

  public String getDelimiter() {
    String result;
    result = FDelimiter;
    return result;
  }

  public boolean getIncludeMetadata() {
    boolean result;
    result = FIncludeMetadata;
    return result;
  }

  public boolean getIncludeSnapshots() {
    boolean result;
    result = FIncludeSnapshots;
    return result;
  }

  public boolean getIncludeUncommittedBlobs() {
    boolean result;
    result = FIncludeUncommittedBlobs;
    return result;
  }

  public int getMaxKeys() {
    int result;
    result = FMaxKeys;
    return result;
  }

  public String getPrefix() {
    String result;
    result = FPrefix;
    return result;
  }

  public TElStringList getPrefixes() {
    TElStringList result;
    result = FPrefixes;
    return result;
  }

  /**
   * No shared access signature is given; paging starts from an empty marker with FListAll true.
   */
  public TElWinAzureObjectListParams(String aContainerName, String aObjectName, String aPrefix, String aDelimiter, int aMaxKeys, TElStringList aPrefixes, boolean aIncludeSnapshots, boolean aIncludeMetadata, boolean aIncludeUncommittedBlobs, TElStringList aHeaders) {
    super(aContainerName, aObjectName, aHeaders);
    this.FPrefix = aPrefix;
    this.FMaxKeys = aMaxKeys;
    this.FDelimiter = aDelimiter;
    this.FIncludeSnapshots = aIncludeSnapshots;
    this.FIncludeMetadata = aIncludeMetadata;
    this.FIncludeUncommittedBlobs = aIncludeUncommittedBlobs;
    this.FPrefixes = aPrefixes;
    this.FLastMarker = "";
    this.FListAll = true;
  }

  public TElWinAzureObjectListParams(String aContainerName, String aObjectName, String aSharedAccessSignature, String aPrefix, String aDelimiter, int aMaxKeys, TElStringList aPrefixes, boolean aIncludeSnapshots, boolean aIncludeMetadata, boolean aIncludeUncommittedBlobs, TElStringList aHeaders) {
    super(aContainerName, aObjectName, aSharedAccessSignature, aHeaders);
    this.FPrefix = aPrefix;
    this.FMaxKeys = aMaxKeys;
    this.FDelimiter = aDelimiter;
    this.FIncludeSnapshots = aIncludeSnapshots;
    this.FIncludeMetadata = aIncludeMetadata;
    this.FIncludeUncommittedBlobs = aIncludeUncommittedBlobs;
    this.FPrefixes = aPrefixes;
    this.FLastMarker = "";
    this.FListAll = true;
  }

  /**
   * Starts from the given marker and sets FListAll false, unlike the two constructors above.
   */
  public TElWinAzureObjectListParams(String aContainerName, String aObjectName, String aSharedAccessSignature, String aPrefix, String aDelimiter, int aMaxKeys, TElStringList aPrefixes, boolean aIncludeSnapshots, boolean aIncludeMetadata, boolean aIncludeUncommittedBlobs, TElStringList aHeaders, String aLastMarker) {
    super(aContainerName, aObjectName, aSharedAccessSignature, aHeaders);
    this.FPrefix = aPrefix;
    this.FMaxKeys = aMaxKeys;
    this.FDelimiter = aDelimiter;
    this.FIncludeSnapshots = aIncludeSnapshots;
    this.FIncludeMetadata = aIncludeMetadata;
    this.FIncludeUncommittedBlobs = aIncludeUncommittedBlobs;
    this.FPrefixes = aPrefixes;
    this.FLastMarker = aLastMarker;
    this.FListAll = false;
  }

  /**
   * Sets only the base fields; FMaxKeys is 0, the flags and FListAll are false and the strings and
   * prefix list are null.
   */
  public TElWinAzureObjectListParams(String aContainerName, String aObjectName, String aSharedAccessSignature, TElStringList aHeaders) {
    super(aContainerName, aObjectName, aSharedAccessSignature, aHeaders);
  }

  public TElWinAzureObjectListParams(String aContainerName, String aObjectName, TElStringList aHeaders) {
    super(aContainerName, aObjectName, aHeaders);
  }

  public TElWinAzureObjectListParams() {
  }

  public static void fpc_init_typed_consts_helper() {
  }

}
