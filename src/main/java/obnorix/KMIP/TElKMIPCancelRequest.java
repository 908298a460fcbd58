/*
 * Batch item built for operation code 25, whose payload holds one asynchronous correlation value.
 * loadFromNode checks the batch item tag and clears the item, then lets the base class read the
 * header and scans the payload children for that value. saveToNode writes the header through the
 * base class and appends a request payload holding the value. Every parse problem goes through
 * SBKMIPCommon.parsingError, which receives and hands back FLoadResult and FLoadErrorMessage
 * through one-element arrays, along with ADeferErrors.
 */
package obnorix.KMIP;

import app.crypto.support.ArrayHelper;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;

public class TElKMIPCancelRequest extends TElKMIPRequestBatchItem
{
  
  
  protected byte[] FAsyncCorrelationValue;
  
  
  static {
    fpc_init_typed_consts_helper();
  }
  
  public static void fpc_init_typed_consts_helper() {}
  
  /**
   * Keeps the given operation code and sets no correlation value.
   */
  public TElKMIPCancelRequest(int AOperation, byte[] APayload) {
    super(AOperation,APayload);
  }
  
  public TElKMIPCancelRequest(byte[] AAsyncCorrelationValue, byte[] APayload) {
    // Fixes the operation at 25, the same code the factory maps to this class.
    super(25, APayload);
    setAsyncCorrelationValue((byte[] )(AAsyncCorrelationValue));
  }
  
  public TElKMIPCancelRequest()
  {
    super();
  }
  
  @Override
  public void assign(TElKMIPRequestBatchItem opt) {
    if (!(opt instanceof TElKMIPCancelRequest))
      throw new EElKMIPError("Invalid type cast");
    TElKMIPCancelRequest value = (TElKMIPCancelRequest)((opt));
    super.assign(opt);
    // Goes through setAsyncCorrelationValue, so the source's bytes pass through
    // SBBufferUtils.cloneArray, as they do in the constructor.
    setAsyncCorrelationValue(value.getAsyncCorrelationValue());
  }
  
  
  @Override
  public void clear() {
    super.clear();
    // Resets to an empty array rather than null; isSet rejects both, so a cleared item is never
    // set.
    FAsyncCorrelationValue = SBUtils.emptyArray();
  };
  public byte[] getAsyncCorrelationValue() 
  { 
    return FAsyncCorrelationValue; 
  };
  
  
  @Override
  public boolean isSet() {
    if (super.isSet())
      if (FAsyncCorrelationValue != null)
        if (FAsyncCorrelationValue.length > 0)
          return true;
    return false;
  }
  
  @Override
  public void loadFromNode(TElKMIPNode ANode, boolean ADeferErrors) {
    if (!SBBufferUtils.compareContent(ANode.getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_BATCH_ITEM))
    {
      // The one-element arrays let parsingError update FLoadResult and FLoadErrorMessage, which
      // are read back right after the call.
      int[] results = {FLoadResult};
      String[] messages = new String[1];;
      ArrayHelper.initStrings(messages, 0);
      messages[0] = FLoadErrorMessage;
      SBKMIPCommon.parsingError(5, "Wrong Tag Name", ADeferErrors, results, messages);
      FLoadResult = results[0];
      FLoadErrorMessage = messages[0];
      // Returns before clear(), so the item's previous contents are left as they were.
      return;
    }
    clear();
    int ARes = baseLoadFromNode(ANode, true);
    // When ARes is negative no payload is read, so the value stays empty from clear() and the
    // final isSet check reports code 5 a second time.
    if (ARes <= -1)
    {
      int[] results = {FLoadResult};
      String[] messages = new String[1];;
      ArrayHelper.initStrings(messages, 0);
      messages[0] = FLoadErrorMessage;
      SBKMIPCommon.parsingError(5, "Invalid Batch Item", ADeferErrors, results, messages);
      FLoadResult = results[0];
      FLoadErrorMessage = messages[0];
    }
    else
    {
      TElKMIPNode Node = ANode.getChildNode(ARes);
      boolean IDPresent = false;
      {
        int lastIndex = Node.getChildNodesCount() - 1;
        int I = 0;
        // The guard skips the do-while when the payload has no children. With two children,
        // lastIndex is 1 and the body runs for I = 0 and I = 1.
        if (I <= lastIndex)
          do
          {
            // Any child other than the correlation value is reported with code 2, and the scan
            // goes on over the rest.
            if (!SBBufferUtils.compareContent(Node.getChildNode(I).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_ASYNCHRONOUS_CORRELATION_VALUE))
            {
              int[] results = {FLoadResult};
              String[] messages = new String[1];;
              ArrayHelper.initStrings(messages, 0);
              messages[0] = FLoadErrorMessage;
              SBKMIPCommon.parsingError(2, "Message contains unknown field(s)", ADeferErrors, results, messages);
              FLoadResult = results[0];
              FLoadErrorMessage = messages[0];
            }
            else
            {
              if (!IDPresent)
                IDPresent = true;
              else
              {
                int[] results = {FLoadResult};
                String[] messages = new String[1];;
                ArrayHelper.initStrings(messages, 0);
                messages[0] = FLoadErrorMessage;
                SBKMIPCommon.parsingError(3, "Message contains duplicate fields", ADeferErrors, results, messages);
                FLoadResult = results[0];
                FLoadErrorMessage = messages[0];
              }
              // Runs after a duplicate report too, so whenever parsingError returns, the last
              // occurrence is the one kept.
              FAsyncCorrelationValue = Node.getChildNode(I).getValueAsByteArray();
            }
            I++;
          }
          while (I != lastIndex+1);
      }
    }
    // Catches a payload that has no correlation value or an empty one, since both leave isSet
    // false.
    if (isSet())
      return;
    int[] results = {FLoadResult};
    String[] messages = new String[1];
    ArrayHelper.initStrings(messages, 0);
    messages[0] = FLoadErrorMessage;
    SBKMIPCommon.parsingError(5, "Invalid Batch Item", ADeferErrors, results, messages);
    FLoadResult = results[0];
    FLoadErrorMessage = messages[0];
  }
  
  @Override
  public void saveToNode(TElKMIPNode ANode) {
    if (!isSet())
      throw new EElKMIPError("Invalid Batch Item");
    super.saveToNode(ANode);
    TElKMIPNode RequestPayload = new TElKMIPNode(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_REQUEST_PAYLOAD));
    // addChildNode returns the index of the payload node. That index is used to fetch the node
    // back and append the value to it with type code 8.
    ANode.getChildNode(ANode.addChildNode(RequestPayload)).addChildNode(new TElKMIPNode(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_ASYNCHRONOUS_CORRELATION_VALUE), 8, FAsyncCorrelationValue));
  }
  
  public final void setAsyncCorrelationValue(byte[] AAsyncCorrelationValue) {
    FAsyncCorrelationValue = SBBufferUtils.cloneArray((byte[] )(AAsyncCorrelationValue));
  }
}
