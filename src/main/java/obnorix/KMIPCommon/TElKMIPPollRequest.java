/*
 * Represents a Poll batch item, whose request payload carries one Asynchronous Correlation Value.
 * loadFromNode checks the Batch Item tag, lets baseLoadFromNode parse the shared batch item fields
 * and return the index of the payload child, then walks that payload. Each problem goes through
 * SBKMIPCommon.parsingError together with throwOnError, and the call updates FLoadResult and
 * FLoadErrorMessage. saveToNode writes the inherited fields via super.saveToNode and then appends
 * the payload with the correlation value. Both directions depend on isSet, which needs the base
 * item set and a non-empty correlation value.
 */
package obnorix.KMIPCommon;

import app.crypto.support.ArrayHelper;

import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;

public class TElKMIPPollRequest extends TElKMIPRequestBatchItem {
  static {
    fpc_init_typed_consts_helper();
  }

  protected byte[] FAsyncCorrelationValue;

  public TElKMIPPollRequest() {
    super();
  }

  public TElKMIPPollRequest(int operation, byte[] requestPayload) {
    super(operation, requestPayload);
  }

  public TElKMIPPollRequest(byte[] asyncCorrelationValue, byte[] requestPayload) {
    // This constructor fixes the operation code to 26; the two-argument int form takes it from the
    // caller.
    super(26, requestPayload);
    FAsyncCorrelationValue = SBUtils.cloneArray(asyncCorrelationValue);
  }

  public static void fpc_init_typed_consts_helper() {}

  @Override
  public void assign(TElKMIPRequestBatchItem item) {
    if (!(item instanceof TElKMIPPollRequest))
      throw new EElKMIPError("Invalid type cast");
    super.assign(item);
    setAsyncCorrelationValue(((TElKMIPPollRequest)item).getAsyncCorrelationValue());
  }

  @Override
  public void clear() {
    super.clear();
    FAsyncCorrelationValue = SBUtils.emptyArray();
  }

  public byte[] getAsyncCorrelationValue() {
    return FAsyncCorrelationValue;
  }

  @Override
  public boolean isSet() {
    // Both conditions must hold, so a base item with an empty correlation value is still unset.
    return (super.isSet() && ((FAsyncCorrelationValue != null ? FAsyncCorrelationValue.length : 0) > 0));
  }

  @Override
  public void loadFromNode(TElKMIPNode node, boolean throwOnError) {
    if (!(SBUtils.compareContent((node).getTagName(), TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_BATCH_ITEM)))) {
      // parsingError reports through one-element arrays, so the current result and message are
      // boxed before the call and copied back after it; every error branch below repeats this
      // pattern.
      int[] loadResult = {FLoadResult};
      String[] loadErrorMessage = new String[1];
      ArrayHelper.initStringAt(loadErrorMessage, 0);
      loadErrorMessage[0] = FLoadErrorMessage;
      SBKMIPCommon.parsingError(5, "Wrong Tag Name", throwOnError, loadResult, loadErrorMessage);
      FLoadResult = loadResult[0];
      FLoadErrorMessage = loadErrorMessage[0];
    }
    else {
      // Clearing first means a correlation value from an earlier load cannot satisfy the final
      // isSet check.
      clear();
      boolean oFound;
      int tempInt;
      // A negative result means no usable payload child was found; otherwise it is the payload's
      // index in node.
      tempInt = baseLoadFromNode(node, true);
      if (tempInt <= -1) {
        int[] loadResult = {FLoadResult};
        String[] loadErrorMessage = new String[1];
        ArrayHelper.initStringAt(loadErrorMessage, 0);
        loadErrorMessage[0] = FLoadErrorMessage;
        SBKMIPCommon.parsingError(5, "Invalid Batch Item", throwOnError, loadResult, loadErrorMessage);
        FLoadResult = loadResult[0];
        FLoadErrorMessage = loadErrorMessage[0];
      }
      else {
        oFound = false;
        TElKMIPNode reqNode;
        int tempForEnd;
        int I;
        reqNode = (node).getChildNode(tempInt);
        I = -1;
        tempForEnd = (reqNode).getChildNodesCount() - 1;
        if (tempForEnd >= 0)
          do {
            I++;
            // Any payload child other than the correlation value is flagged as unknown; if
            // parsingError returns, the loop goes on to the next child.
            if (!(SBUtils.compareContent(((reqNode).getChildNode(I)).getTagName(), TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_ASYNCHRONOUS_CORRELATION_VALUE)))) {
              int[] loadResult = {FLoadResult};
              String[] loadErrorMessage = new String[1];
              ArrayHelper.initStringAt(loadErrorMessage, 0);
              loadErrorMessage[0] = FLoadErrorMessage;
              SBKMIPCommon.parsingError(2, "Message contains unknown field(s)", throwOnError, loadResult, loadErrorMessage);
              FLoadResult = loadResult[0];
              FLoadErrorMessage = loadErrorMessage[0];
            }
            else {
              // A second correlation value is flagged as a duplicate, but the assignment below
              // still runs, so the last one read is kept.
              if (oFound) {
                int[] loadResult = {FLoadResult};
                String[] loadErrorMessage = new String[1];
                ArrayHelper.initStringAt(loadErrorMessage, 0);
                loadErrorMessage[0] = FLoadErrorMessage;
                SBKMIPCommon.parsingError(3, "Message contains duplicate fields", throwOnError, loadResult, loadErrorMessage);
                FLoadResult = loadResult[0];
                FLoadErrorMessage = loadErrorMessage[0];
              }
              else
                oFound = true;
              FAsyncCorrelationValue = ((reqNode).getChildNode(I)).getValueAsByteArray();
            }
          }
          while (!(I == tempForEnd));
      }

      // This check runs whether or not the payload was found, so a missing or empty correlation
      // value also ends as Invalid Batch Item.
      if (!(isSet())) {
        int[] loadResult = {FLoadResult};
        String[] loadErrorMessage = new String[1];
        ArrayHelper.initStringAt(loadErrorMessage, 0);
        loadErrorMessage[0] = FLoadErrorMessage;
        SBKMIPCommon.parsingError(5, "Invalid Batch Item", throwOnError, loadResult, loadErrorMessage);
        FLoadResult = loadResult[0];
        FLoadErrorMessage = loadErrorMessage[0];
      }
    }
  }

  @Override
  public void saveToNode(TElKMIPNode node) {
    if (!(isSet()))
      throw new EElKMIPError("Invalid Batch Item");
    super.saveToNode(node);
    int tempInt;
    // The payload is appended after the inherited fields, and its returned index is used to add
    // the correlation value under it.
    tempInt = (node).addChildNode(new TElKMIPNode(TByteArrayConst.assignCopy(SBKMIPEncodingCommon.SB_KMIP_TAG_REQUEST_PAYLOAD)));
    ((node).getChildNode(tempInt)).addChildNode(new TElKMIPNode(TByteArrayConst.assignCopy(SBKMIPEncodingCommon.SB_KMIP_TAG_ASYNCHRONOUS_CORRELATION_VALUE), 8, 
      FAsyncCorrelationValue));
  }

  public final void setAsyncCorrelationValue(byte[] value) {
    FAsyncCorrelationValue = SBUtils.cloneArray(value);
  }
}
