/*
 * Holds one paged listing's settings: bucket name, prefix, delimiter, last marker and whether a
 * page has run, with its own prefixes and headers lists.
 */
package obnorix.Cloud;

import obnorix.Base.SBUtils;
import obnorix.Base.TElStringList;
import obnorix.Base.TSBBaseObject;

public class TElAWSS3DataStorageListState extends TSBBaseObject {

    protected String FBucketName;
  protected String FPrefix;
  protected String FDelimiter;
  protected String FLastMarker;
  protected boolean FExecuted;
  protected TElStringList FPrefixes;
  protected TElStringList FHeaders;

  /**
   * True only if a page has run and no marker is left. A new state returns false even though its
   * marker is unset; after a run that leaves marker "k2", it also returns false.
   */
  public final boolean completed() {
        boolean Result = false;
    Result = (FExecuted) && ((FLastMarker == null) || (FLastMarker.length() == 0));
    return Result;
  }

  public TElStringList getPrefixes() {
    return FPrefixes;
  }

  public TElAWSS3DataStorageListState() {
    super();
  }

  /**
   * Creates its own lists and fills them from the given ones with assign. A null argument leaves
   * the matching new list as created.
   */
  public TElAWSS3DataStorageListState(String bucketName, String prefix, String delimiter, TElStringList prefixes, TElStringList headers) {
    super();
    FPrefixes = new TElStringList();
    FHeaders = new TElStringList();
    FBucketName = bucketName;
    FPrefix = prefix;
    FDelimiter = delimiter;
    if (prefixes != null)
      FPrefixes.assign(prefixes);
    if (headers != null)
      FHeaders.assign(headers);
    FExecuted = false;
  }

  static {
    fpc_init_typed_consts_helper();
  }

  public static void fpc_init_typed_consts_helper() {

  }

  @Override
  public void Destroy() {

    Object[] os = {FPrefixes};
    SBUtils.freeAndNil(os);
    FPrefixes = (TElStringList) os[0];
    Object[] os1 = {FHeaders};
    SBUtils.freeAndNil(os1);
    FHeaders = (TElStringList) os1[0];
    super.Destroy();


  }

}
