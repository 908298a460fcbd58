/*
 * Represents a KMIP cancel request batch item whose only payload field is an asynchronous
 * correlation value byte array. loadFromNode checks the tag and lets the base class parse the
 * common part. It then walks the payload children and keeps the last correlation value it finds,
 * passing each problem to SBKMIPCommon.parsingError, which updates FLoadResult and
 * FLoadErrorMessage. saveToNode writes the base part followed by a request payload node holding
 * the value, and refuses to write when isSet is false.
 */
package obnorix.KMIPCommon;

import app.crypto.support.ArrayHelper;

import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;

public class TElKMIPCancelRequest extends TElKMIPRequestBatchItem 
{
  protected byte[] FAsyncCorrelationValue;
  public static void fpc_init_typed_consts_helper()
  {
  }
  static
  {
    fpc_init_typed_consts_helper();
  }
  
  public TElKMIPCancelRequest(int bItemID, byte[] payload) {
    super(bItemID, payload);
  }

  public TElKMIPCancelRequest(byte[] asyncCorrelationValue, byte[] payload)
  {
    // The operation code is fixed at 25, the same code the factory maps to this class.
    super(25, payload);
    FAsyncCorrelationValue = SBUtils.cloneArray(asyncCorrelationValue);
  }
  
  @Override
  public void assign(TElKMIPRequestBatchItem source)
  {
    if (!(source instanceof TElKMIPCancelRequest))
      throw (new EElKMIPError("Invalid type cast"));
    super.assign(((TElKMIPRequestBatchItem)source));
    TElKMIPCancelRequest src = (TElKMIPCancelRequest)source;
    setAsyncCorrelationValue(src.getAsyncCorrelationValue());
  }
  
  @Override
  public void clear()
  {
    super.clear();
    FAsyncCorrelationValue = SBUtils.emptyArray();
  }
  
  public byte[] getAsyncCorrelationValue()
  {
    return FAsyncCorrelationValue;
  }
  
  @Override
  public boolean isSet()
  {
    // The correlation value must be non-null and non-empty. After clear(), which stores an empty
    // array, the item counts as unset until a value arrives.
    return super.isSet() && 
      ((FAsyncCorrelationValue != null ? FAsyncCorrelationValue.length : 0) > 0);
  }
  
  @Override
  public void loadFromNode(TElKMIPNode node, boolean ignoreVersionMismatch)
  {
    int i, j;
    int index;
    if (!SBUtils.compareContent(node.getTagName(), TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_BATCH_ITEM)))
    {
      // Java has no out-parameters, so the current result and message are wrapped in one-element
      // arrays that parsingError may overwrite, and are then copied back. This branch does not
      // call clear(), so the previously held value stays in place.
      int[] arr = {FLoadResult};
      String[] tmpString = new String[1];
      ArrayHelper.initialize(tmpString, 0);
      tmpString[0] = FLoadErrorMessage;
      SBKMIPCommon.parsingError(
        5, 
                                 "Wrong Tag Name", 
                                        ignoreVersionMismatch, arr, tmpString);
      FLoadResult = arr[0];
      FLoadErrorMessage = tmpString[0];
    }
    else
    {
      clear();
      index = baseLoadFromNode(node, true);
      if (index > -1)
      {
        node = node.getChildNode(index);
        i = -1;
        // j is the last child index. For a payload with three children, j is 2 and the do-while
        // visits i = 0, 1, 2. An empty payload gives j = -1, skips the loop and leaves the cleared
        // empty value, which the isSet check below then reports.
        j = node.getChildNodesCount() - 1;
        if (j >= 0)
        {
          boolean asyncCorrelationValueLoaded = false;
          do 
          {
            i++;
            if (!SBUtils.compareContent(node.getChildNode(i).getTagName(), 
              TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_ASYNCHRONOUS_CORRELATION_VALUE)))
            {
              int[] arr = {FLoadResult};
              String[] tmpString2 = new String[1];
              ArrayHelper.initialize(tmpString2, 0);
              tmpString2[0] = FLoadErrorMessage;
              SBKMIPCommon.parsingError(2, 
                "Message contains unknown field(s)", 
                      ignoreVersionMismatch, arr, tmpString2);
              FLoadResult = arr[0];
              FLoadErrorMessage = tmpString2[0];
            }
            else
            {
              // A repeated correlation value is reported but not skipped: the assignment below
              // still runs, so the last occurrence wins.
              if (asyncCorrelationValueLoaded)
              {
                int[] arr = {FLoadResult};
                String[] tmpString2 = new String[1];
                ArrayHelper.initialize(tmpString2, 0);
                tmpString2[0] = FLoadErrorMessage;
                SBKMIPCommon.parsingError(3, 
                  "Message contains duplicate fields", ignoreVersionMismatch, 
                  arr, tmpString2);
                FLoadResult = arr[0];
                FLoadErrorMessage = tmpString2[0];
              }
              else
              {
                asyncCorrelationValueLoaded = true;
              }
              FAsyncCorrelationValue = node.getChildNode(i).getValueAsByteArray();
            }
          }
          while (j > i);
        }
      }
      else
      {
        int[] arr = {FLoadResult};
        String[] tmpString1 = new String[1];
        ArrayHelper.initialize(tmpString1, 0);
        tmpString1[0] = FLoadErrorMessage;
        SBKMIPCommon.parsingError(5, 
          "Invalid Batch Item", ignoreVersionMismatch, 
                arr, tmpString1);
        FLoadResult = arr[0];
        FLoadErrorMessage = tmpString1[0];
      }
      // This check also runs after an invalid base part has already been reported, so such an item
      // gets a second report here.
      if (!isSet())
      {
        int[] arr = {FLoadResult};
        String[] tmpString0 = new String[1];
        ArrayHelper.initialize(tmpString0, 0);
        tmpString0[0] = FLoadErrorMessage;
        SBKMIPCommon.parsingError(5, 
          "Invalid Batch Item", ignoreVersionMismatch, 
                arr, tmpString0);
        FLoadResult = arr[0];
        FLoadErrorMessage = tmpString0[0];
      }
    }
  }
  
  @Override
  public void saveToNode(TElKMIPNode node)
  {
    if (!isSet())
      throw (new EElKMIPError("Invalid Batch Item"));
    super.saveToNode(node);
    
    // addChildNode returns the new child's index, which is used to fetch the payload node just
    // added so the correlation value can be nested inside it.
    TElKMIPNode nd1 = node.getChildNode(node.addChildNode(
            new TElKMIPNode(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_REQUEST_PAYLOAD))));
    nd1.addChildNode(
      new TElKMIPNode(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_ASYNCHRONOUS_CORRELATION_VALUE), 
                                    0x8, FAsyncCorrelationValue));
  }
  
  public final void setAsyncCorrelationValue(byte[] aValue)
  {
    FAsyncCorrelationValue = SBUtils.cloneArray(aValue);
  }
  
  public TElKMIPCancelRequest()
  {
    super();
  }
}
