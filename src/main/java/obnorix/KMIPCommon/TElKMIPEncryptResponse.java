/*
 * Holds the reply to an encrypt operation in a batch and moves it between its fields and a tree of
 * TElKMIPNode elements. The reply is a unique identifier plus data, IV/counter/nonce and
 * correlation byte arrays. loadFromNode checks the batch-item tag, clears the fields and calls
 * baseLoadFromNode, whose return value picks the child to read the fields from. saveToNode writes
 * the base part and then a response payload. isSet guards both paths: loading records an invalid
 * item through FLoadResult and FLoadErrorMessage via SBKMIPCommon.parsingError, while saving
 * throws.
 */
package obnorix.KMIPCommon;

import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;

public class TElKMIPEncryptResponse extends TElKMIPResponseBatchItem {
  /**
   * clear sets this to an empty string; a null or empty value makes isSet false unless the result
   * status is 1.
   */
  protected String FUniqueIdentifier;
  /**
   * clear sets this and the next two arrays to SBUtils.emptyArray(), and saveToNode writes each
   * only when it is non-null and has at least one byte.
   */
  protected byte[] FData;
  protected byte[] FIVCounterNonce;
  protected byte[] FCorrelationValue;

  public TElKMIPEncryptResponse() {
  }

  static {
    fpc_init_typed_consts_helper();
  }

  public byte[] getCorrelationValue() {
    return FCorrelationValue;
  }

  public byte[] getData() {
    return FData;
  }

  public byte[] getIVCounterNonce() {
    return FIVCounterNonce;
  }

  public String getUniqueIdentifier() {
    return FUniqueIdentifier;
  }

  public TElKMIPEncryptResponse(int aResultStatus, int aBatchId, byte[] aMessageExtensions) {
    super(aResultStatus, aBatchId, aMessageExtensions);
  }

  /**
   * Takes no result status from the caller; it passes the fixed value 31 as the base constructor's
   * first argument and then stores the identifier.
   */
  public TElKMIPEncryptResponse(int aBatchId, String anUniqueIdentifier, byte[] aMessageExtensions) {
    super(31, aBatchId, aMessageExtensions);
    FUniqueIdentifier = anUniqueIdentifier;
  }

  public static void fpc_init_typed_consts_helper() {

  }

  /**
   * Any item that is not an encrypt reply throws EElKMIPError before a field changes. The base
   * part is copied first. The identifier is then assigned by reference, while the three arrays go
   * through their setters and so through SBUtils.cloneArray.
   */
  @Override
  public void assign(TElKMIPResponseBatchItem si) {
    TElKMIPEncryptResponse s = null;
    if (!((si instanceof TElKMIPEncryptResponse)))
      throw new EElKMIPError("Invalid type cast");
    s = (TElKMIPEncryptResponse) (si);
    super.assign((TElKMIPResponseBatchItem) (s));
    FUniqueIdentifier = s.getUniqueIdentifier();
    setData(s.getData());
    setIVCounterNonce(s.getIVCounterNonce());
    setCorrelationValue(s.getCorrelationValue());
  }

  @Override
  public void clear() {
    super.clear();
    FUniqueIdentifier = "";
    FData = SBUtils.emptyArray();
    FIVCounterNonce = SBUtils.emptyArray();
    FCorrelationValue = SBUtils.emptyArray();
  }

  /**
   * The base check must also pass: status 0 with a null or empty identifier gives false, while
   * status 1 with no identifier gives true once the base check passes.
   */
  @Override
  public boolean isSet() {
    // A failed result (status 1) needs no unique identifier
    return ((super.isSet()) && (((FResultStatus == 1) || ((FUniqueIdentifier != null ? FUniqueIdentifier.length() : 0) != 0))));
  }

  @Override
  public void loadFromNode(TElKMIPNode aNode, boolean ignoreUndefinedTags) {
    TElKMIPNode BatchItemNode = null;
    int I = 0;
    boolean UniqueIdentifier = false;
    boolean Data = false;
    boolean IVCounterNonce = false;
    boolean CorrelationValue = false;

    // A wrong tag is reported with code 5, and the method returns before clear(), so the fields
    // keep whatever they held.
    if (!SBUtils.compareContent(aNode.getTagName(), TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_BATCH_ITEM))) {
      int resultCode[] = {FLoadResult};
      String errorMessage[] = {FLoadErrorMessage};
      // The one-element arrays carry FLoadResult and FLoadErrorMessage into and out of
      // parsingError, since Java passes ints and strings by value; the fields are written back
      // from them afterwards.
      SBKMIPCommon.parsingError(5, "Wrong Tag Name", ignoreUndefinedTags, resultCode, errorMessage);
      FLoadResult = resultCode[0];
      FLoadErrorMessage = errorMessage[0];
      return;
    }

    clear();

    BatchItemNode = aNode;

    // A return of -1 skips the field loop, leaving only the isSet check below to report a problem.
    I = baseLoadFromNode(BatchItemNode, true);
    if (I > -1) {
      BatchItemNode = BatchItemNode.getChildNode(I);


      I = -1;
      // Pre-incrementing from -1 visits children 0 to count-1; a payload with no children runs no
      // iterations.
      while (BatchItemNode.getChildNodesCount() - 1 >= ++I) {
        if (SBUtils.compareContent(BatchItemNode.getChildNode(I).getTagName(), TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_UNIQUE_IDENTIFIER))) {
          // A repeated field is reported with code 3, yet its value is still read below, so the
          // last occurrence wins.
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
        else if (SBUtils.compareContent(BatchItemNode.getChildNode(I).getTagName(), TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_DATA))) {
          if (Data) {
            int resultCode[] = {FLoadResult};
            String errorMessage[] = {FLoadErrorMessage};
            SBKMIPCommon.parsingError(3, "Message contains duplicate fields", ignoreUndefinedTags, resultCode, errorMessage);
            FLoadResult = resultCode[0];
            FLoadErrorMessage = errorMessage[0];
          }
          else
            Data = true;
          FData = BatchItemNode.getChildNode(I).getValueAsByteArray();
        }
        else if (SBUtils.compareContent(BatchItemNode.getChildNode(I).getTagName(), TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_IVCOUNTERNONCE))) {
          if (IVCounterNonce) {
            int resultCode[] = {FLoadResult};
            String errorMessage[] = {FLoadErrorMessage};
            SBKMIPCommon.parsingError(3, "Message contains duplicate fields", ignoreUndefinedTags, resultCode, errorMessage);
            FLoadResult = resultCode[0];
            FLoadErrorMessage = errorMessage[0];
          }
          else
            IVCounterNonce = true;
          FIVCounterNonce = BatchItemNode.getChildNode(I).getValueAsByteArray();
        }
        else if (SBUtils.compareContent(BatchItemNode.getChildNode(I).getTagName(), TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_CORRELATION_VALUE))) {
          if (CorrelationValue) {
            int resultCode[] = {FLoadResult};
            String errorMessage[] = {FLoadErrorMessage};
            SBKMIPCommon.parsingError(3, "Message contains duplicate fields", ignoreUndefinedTags, resultCode, errorMessage);
            FLoadResult = resultCode[0];
            FLoadErrorMessage = errorMessage[0];
          }
          else
            CorrelationValue = true;
          FCorrelationValue = BatchItemNode.getChildNode(I).getValueAsByteArray();
        }
        else {
          // Any other tag is reported with code 2 and skipped.
          int resultCode[] = {FLoadResult};
          String errorMessage[] = {FLoadErrorMessage};
          SBKMIPCommon.parsingError(2, "Message contains unknown field(s)", ignoreUndefinedTags, resultCode, errorMessage);
          FLoadResult = resultCode[0];
          FLoadErrorMessage = errorMessage[0];
        }
      }
    }
    // This also runs when baseLoadFromNode gave -1, so an item lacking an identifier without
    // status 1 is reported with code 5.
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

    if (!isSet())
      throw new EElKMIPError("Invalid Batch Item");

    super.saveToNode(aNode);
    // A status-1 reply writes only the base part. Otherwise a response payload child is added, and
    // the identifier is always written into it. Each byte field is written only when it has at
    // least one byte, so null and empty arrays are both left out.
    if (FResultStatus != 1) {
      BatchItemNode = aNode.getChildNode(aNode.addChildNode(new TElKMIPNode(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_RESPONSE_PAYLOAD))));

      BatchItemNode.addChildNode(new TElKMIPNode(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_UNIQUE_IDENTIFIER), 7, FUniqueIdentifier));
      if ((FData != null ? FData.length : 0) > 0)
        BatchItemNode.addChildNode(new TElKMIPNode(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_DATA), 8, FData));
      if ((FIVCounterNonce != null ? FIVCounterNonce.length : 0) > 0)
        BatchItemNode.addChildNode(new TElKMIPNode(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_IVCOUNTERNONCE), 8, FIVCounterNonce));
      if ((FCorrelationValue != null ? FCorrelationValue.length : 0) > 0)
        BatchItemNode.addChildNode(new TElKMIPNode(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_CORRELATION_VALUE), 8, FCorrelationValue));
    }
  }

  /**
   * Each array setter stores SBUtils.cloneArray of the argument, while setUniqueIdentifier assigns
   * the string as is.
   */
  public final void setCorrelationValue(byte[] newValue) {
    FCorrelationValue = SBUtils.cloneArray(newValue);
  }

  public final void setData(byte[] newValue) {
    FData = SBUtils.cloneArray(newValue);
  }

  public final void setIVCounterNonce(byte[] newValue) {
    FIVCounterNonce = SBUtils.cloneArray(newValue);
  }

  public void setUniqueIdentifier(String newValue) {
    FUniqueIdentifier = newValue;
  }

}
