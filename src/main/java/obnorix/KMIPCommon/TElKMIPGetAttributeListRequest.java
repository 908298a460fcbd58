/*
 * Builds and parses a get-attribute-list request item whose only field of its own is an optional
 * unique identifier. isSet only defers to the base class, so an empty identifier is allowed.
 * saveToNode always adds a request payload child and writes the identifier into it only when
 * non-empty. loadFromNode reads the identifier back and records problems in FLoadResult and
 * FLoadErrorMessage through SBKMIPCommon.parsingError instead of throwing.
 */
package obnorix.KMIPCommon;

import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;

public class TElKMIPGetAttributeListRequest extends TElKMIPRequestBatchItem {
  protected String FUniqueIdentifier;

  public TElKMIPGetAttributeListRequest() {
  }

  static {
    fpc_init_typed_consts_helper();
  }

  public String getUniqueIdentifier() {
    return FUniqueIdentifier;
  }

  public TElKMIPGetAttributeListRequest(int aBatchId, byte[] aMessageExtensions) {
    super(aBatchId, aMessageExtensions);
  }

  /**
   * Passes the fixed value 12 as the base constructor's first argument, the slot the other
   * constructor fills with aBatchId.
   */
  public TElKMIPGetAttributeListRequest(String anUniqueIdentifier, byte[] aMessageExtensions) {
    super(12, aMessageExtensions);
    FUniqueIdentifier = anUniqueIdentifier;
  }

  public static void fpc_init_typed_consts_helper() {

  }

  /**
   * Only another get-attribute-list request is accepted; any other item throws EElKMIPError before
   * a field changes.
   */
  @Override
  public void assign(TElKMIPRequestBatchItem si) {
    TElKMIPGetAttributeListRequest s = null;
    if (!((si instanceof TElKMIPGetAttributeListRequest)))
      throw new EElKMIPError("Invalid type cast");
    s = (TElKMIPGetAttributeListRequest) (si);
    super.assign((TElKMIPRequestBatchItem) (s));
    FUniqueIdentifier = s.getUniqueIdentifier();
  }

  @Override
  public void clear() {
    super.clear();
    FUniqueIdentifier = "";
  }

  @Override
  public boolean isSet() {
    return super.isSet();
  }

  @Override
  public void loadFromNode(TElKMIPNode aNode, boolean ignoreUndefinedTags) {
    TElKMIPNode BatchItemNode = null;
    int I = 0;
    boolean UniqueIdentifier = false;

    // A wrong tag is reported with code 5 and returns before clear(), leaving earlier field values
    // in place.
    if (!SBUtils.compareContent(aNode.getTagName(), TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_BATCH_ITEM))) {
      int resultCode[] = {FLoadResult};
      String errorMessage[] = {FLoadErrorMessage};
      SBKMIPCommon.parsingError(5, "Wrong Tag Name", ignoreUndefinedTags, resultCode, errorMessage);
      FLoadResult = resultCode[0];
      FLoadErrorMessage = errorMessage[0];
      return;
    }

    clear();

    BatchItemNode = aNode;

    // The return value is the index of the child holding the request fields, or -1 when there is
    // none.
    I = baseLoadFromNode(BatchItemNode, true);
    if (I > -1) {
      BatchItemNode = BatchItemNode.getChildNode(I);


      I = -1;
      while (BatchItemNode.getChildNodesCount() - 1 >= ++I) {
        if (SBUtils.compareContent(BatchItemNode.getChildNode(I).getTagName(), TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_UNIQUE_IDENTIFIER))) {
          // A second identifier is reported with code 3 but still read, so the last one wins.
          if (UniqueIdentifier) {
            int resultCode[] = {FLoadResult};
            String errorMessage[] = {FLoadErrorMessage};
            SBKMIPCommon.parsingError(3, "Message contains duplicate fields", ignoreUndefinedTags, resultCode, errorMessage);
            FLoadResult = resultCode[0];
            FLoadErrorMessage = errorMessage[0];
          }
          else
            UniqueIdentifier = true;
          FUniqueIdentifier = BatchItemNode.getChildNode(I).getValueAsString();
        }
        else {
          // Any other child tag is reported with code 2 and skipped.
          int resultCode[] = {FLoadResult};
          String errorMessage[] = {FLoadErrorMessage};
          SBKMIPCommon.parsingError(2, "Message contains unknown field(s)", ignoreUndefinedTags, resultCode, errorMessage);
          FLoadResult = resultCode[0];
          FLoadErrorMessage = errorMessage[0];
        }
      }
    }
    else {
      // Unlike the encrypt reply, this method itself reports a -1 from baseLoadFromNode with code
      // 5.
      int resultCode[] = {FLoadResult};
      String errorMessage[] = {FLoadErrorMessage};
      SBKMIPCommon.parsingError(5, "Invalid Batch Item", ignoreUndefinedTags, resultCode, errorMessage);
      FLoadResult = resultCode[0];
      FLoadErrorMessage = errorMessage[0];
    }
    if (!isSet()) {
      int resultCode[] = {FLoadResult};
      String errorMessage[] = {FLoadErrorMessage};
      SBKMIPCommon.parsingError(5, "Invalid Batch Item", ignoreUndefinedTags, resultCode, errorMessage);
      FLoadResult = resultCode[0];
      FLoadErrorMessage = errorMessage[0];
    }
  }

  @Override
  public void saveToNode(TElKMIPNode aNode) {
    TElKMIPNode BatchItemNode = null;
    // An item the base class rejects throws here rather than being recorded.
    if (!isSet())
      throw new EElKMIPError("Invalid Batch Item");
    super.saveToNode(aNode);
    BatchItemNode = aNode.getChildNode(aNode.addChildNode(new TElKMIPNode(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_REQUEST_PAYLOAD))));
    // A null or empty identifier leaves the payload element with no children.
    if ((FUniqueIdentifier != null ? FUniqueIdentifier.length() : 0) != 0)
      BatchItemNode.addChildNode(new TElKMIPNode(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_UNIQUE_IDENTIFIER), 7, FUniqueIdentifier));
  }

  public void setUniqueIdentifier(String newValue) {
    FUniqueIdentifier = newValue;
  }

}
