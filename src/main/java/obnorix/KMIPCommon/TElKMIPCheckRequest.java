/*
 * Keeps a request batch item with four optional fields, an identifier, a 64-bit usage limits
 * count, a usage mask and a lease time, and converts it to and from a TElKMIPNode tree. saveToNode
 * writes the base fields, then a request payload holding only the fields that carry a value (a
 * non-empty identifier, positive numbers). loadFromNode clears the item, finds the payload through
 * baseLoadFromNode, and reads each known tag, using a seen flag per tag to report duplicates.
 * isSet only defers to the base class, so none of the four fields is required here.
 */
package obnorix.KMIPCommon;

import app.crypto.support.ArrayHelper;

import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;

public class TElKMIPCheckRequest extends TElKMIPRequestBatchItem {
  /**
   * Read with getValueAsInt64 and written with type 3, but only when it is greater than 0.
   */
  protected long FUsageLimitsCount;
  protected int FCryptographicUsageMask;
  protected int FLeaseTime;
  protected String FUniqueIdentifier;

  static {
    fpc_init_typed_consts_helper();
  }
	
	
  /**
   * Leaves FUniqueIdentifier null; saveToNode then treats it as empty.
   */
  public TElKMIPCheckRequest() {
  }

  public TElKMIPCheckRequest(int operation, byte[] batchItemId) {
    super(operation, batchItemId);
  }
	
  public TElKMIPCheckRequest(String uniqueIdentifier, byte[] batchItemId) {

    // The operation code is fixed at 9, and the three numeric fields start at 0, so they are not
    // written.
    super(9, batchItemId);
    FUsageLimitsCount = 0;
    FCryptographicUsageMask = 0;
    FLeaseTime = 0;
    FUniqueIdentifier = uniqueIdentifier;
  }
  
  public static void fpc_init_typed_consts_helper(){
  }

  @Override
  public void assign(TElKMIPRequestBatchItem item) {
    // Checked before super.assign, so a wrong type throws with nothing copied.
    if (!(item instanceof TElKMIPCheckRequest))
      throw new EElKMIPError("Invalid type cast");

    super.assign(item);
    TElKMIPCheckRequest t = (TElKMIPCheckRequest)item;
    FUniqueIdentifier = t.getUniqueIdentifier();
    FUsageLimitsCount = t.getUsageLimitsCount();
    FCryptographicUsageMask = t.getCryptographicUsageMask();
    FLeaseTime = t.getLeaseTime();
  }
  @Override
  public void clear() {
    super.clear();
    // All four fields are reset to the values saveToNode skips, so a cleared item writes an empty
    // payload.
    FUniqueIdentifier = "";
    FUsageLimitsCount = 0;
    FCryptographicUsageMask = 0;
    FLeaseTime = 0;
  }
  public int getCryptographicUsageMask() {
    return FCryptographicUsageMask;
  }
  public int getLeaseTime() {
    return FLeaseTime;
  }
  public String getUniqueIdentifier() {
    return FUniqueIdentifier;
  }
  public long getUsageLimitsCount() {
    return FUsageLimitsCount;
  }
  @Override
  public boolean isSet() {
    // No field-level requirement, so the final check in loadFromNode can fail only on what the
    // base class checks.
    return super.isSet();
  }
  @Override
  public void loadFromNode(TElKMIPNode node, boolean reportErrors) {
    int payloadNode = -1, i = -1;
    int uiId_seen, uslc_seen, cum_seen, lt_seen, lastIndex;
    // On a wrong tag the method returns early without clearing, so the earlier state stays.
    if (!SBUtils.compareContent((node.getTagName()),
         TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_BATCH_ITEM)))
    {
      int[] loadResult = new int[]{FLoadResult};
      String[] errorMessage = new String[1];
      ArrayHelper.initStrings(errorMessage, 0);
      errorMessage[0] = FLoadErrorMessage;
      SBKMIPCommon.parsingError(5, ("Wrong Tag Name"), reportErrors, loadResult, errorMessage);
      FLoadResult = loadResult[0];
      FLoadErrorMessage = errorMessage[0];
      return;
    }
    // Resets the fields so that tags missing from the node read as empty or 0.
    clear();

    payloadNode = baseLoadFromNode(node, true);
    // Unlike a missing response payload, a missing request payload is reported here, and the isSet
    // check below may report again.
    if (payloadNode <= -1) {
      int[] loadResult = new int[]{FLoadResult};
      String[] errorMessage = new String[1];
      ArrayHelper.initStrings(errorMessage, 0);
      errorMessage[0] = FLoadErrorMessage;
      SBKMIPCommon.parsingError(5, ("Invalid Batch Item"), reportErrors, loadResult, errorMessage);
      FLoadResult = loadResult[0];
      FLoadErrorMessage = errorMessage[0];
    } else {
      // Each flag goes from 0 to 1 on the first occurrence of its tag, and any later occurrence
      // counts as a duplicate.
      uiId_seen = 0; uslc_seen = 0; cum_seen = 0; lt_seen = 0;
      for (i = 0, lastIndex = node.getChildNode(payloadNode).getChildNodesCount()-1; i <= lastIndex; i++ ) {
        if (SBUtils.compareContent((node.getChildNode(payloadNode).getChildNode(i).getTagName()),
             TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_UNIQUE_IDENTIFIER)))
        {
          if (uiId_seen == 0) uiId_seen = 1;
          else {
            int[] loadResult = new int[]{FLoadResult};
            String[] errorMessage = new String[1];
            ArrayHelper.initStrings(errorMessage, 0);
            errorMessage[0] = FLoadErrorMessage;
            SBKMIPCommon.parsingError(3,
                                   ("Message contains duplicate fields"), reportErrors, loadResult, errorMessage);
            FLoadResult = loadResult[0];
            FLoadErrorMessage = errorMessage[0];
          }
          // After a duplicate is reported the value is still assigned, so the last occurrence
          // wins.
          FUniqueIdentifier = node.getChildNode(payloadNode).getChildNode(i).getValueAsString();   
        } else if (SBUtils.compareContent((node.getChildNode(payloadNode).getChildNode(i).getTagName()),
                       TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_USAGE_LIMITS_COUNT)
                  )) {
          if (uslc_seen == 0) uslc_seen = 1;
          else {
            int[] loadResult = new int[]{FLoadResult};
            String[] errorMessage = new String[1];
            ArrayHelper.initStrings(errorMessage, 0);
            errorMessage[0] = FLoadErrorMessage;
            SBKMIPCommon.parsingError(3,
                                   ("Message contains duplicate fields"), reportErrors, loadResult, errorMessage);
            FLoadResult = loadResult[0];
            FLoadErrorMessage = errorMessage[0];
          }
          // The count is read as a 64-bit value to match the long field.
          FUsageLimitsCount = node.getChildNode(payloadNode).getChildNode(i).getValueAsInt64();
        } else if (SBUtils.compareContent((node.getChildNode(payloadNode).getChildNode(i).getTagName()),
                       TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_CRYPTOGRAPHIC_USAGE_MASK)
                  )) {
          if (cum_seen == 0) cum_seen = 1;
          else {
            int[] loadResult = new int[]{FLoadResult};
            String[] errorMessage = new String[1];
            ArrayHelper.initStrings(errorMessage, 0);
            errorMessage[0] = FLoadErrorMessage;
            SBKMIPCommon.parsingError(3,
                                   ("Message contains duplicate fields"), reportErrors, loadResult, errorMessage);
            FLoadResult = loadResult[0];
            FLoadErrorMessage = errorMessage[0];
          }
          FCryptographicUsageMask = node.getChildNode(payloadNode).getChildNode(i).getValueAsInteger();
          
        } else if (SBUtils.compareContent((node.getChildNode(payloadNode).getChildNode(i).getTagName()),
                       TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_LEASE_TIME)
                  )) {
          if (lt_seen == 0) lt_seen = 1;
          else {
            int[] loadResult = new int[]{FLoadResult};
            String[] errorMessage = new String[1];
            ArrayHelper.initStrings(errorMessage, 0);
            errorMessage[0] = FLoadErrorMessage;
            SBKMIPCommon.parsingError(3,
                                   ("Message contains duplicate fields"), reportErrors, loadResult, errorMessage);
            FLoadResult = loadResult[0];
            FLoadErrorMessage = errorMessage[0];
          }
          FLeaseTime = node.getChildNode(payloadNode).getChildNode(i).getValueAsInteger();
          
        } else {
          // An unknown tag is reported with code 2, and the loop goes on with the next child.
          int[] loadResult = new int[]{FLoadResult};
          String[] errorMessage = new String[1];
          ArrayHelper.initStrings(errorMessage, 0);
          errorMessage[0] = FLoadErrorMessage;
          SBKMIPCommon.parsingError(2,
                                 ("Message contains unknown field(s)"), reportErrors, loadResult, errorMessage);
          FLoadResult = loadResult[0];
          FLoadErrorMessage = errorMessage[0];
        }
      }
    }
    // Runs even after an error above, so a bad item can produce more than one parsing error call.
    if (!isSet()) {
      int[] loadResult = new int[]{FLoadResult};
      String[] errorMessage = new String[1];
      ArrayHelper.initStrings(errorMessage, 0);
      errorMessage[0] = FLoadErrorMessage;
      SBKMIPCommon.parsingError(5, ("Invalid Batch Item"), reportErrors, loadResult, errorMessage);
      FLoadResult = loadResult[0];
      FLoadErrorMessage = errorMessage[0];
    }
  }
  @Override
  public void saveToNode(TElKMIPNode node) {
    int i;
    // Refuses to serialise what the base class reports as incomplete, by throwing instead of
    // writing a partial node.
    if (!isSet()) throw new EElKMIPError("Invalid Batch Item");
    super.saveToNode(node);
    // The payload node is always added, even when every field below is left out.
    i = node.addChildNode(new TElKMIPNode(
               TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_REQUEST_PAYLOAD)
               ));
    // A null identifier and an empty one are both left out.
    if ((FUniqueIdentifier == null ? 0 : FUniqueIdentifier.length()) != 0) 
      node.getChildNode(i).addChildNode(new TElKMIPNode(
                               TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_UNIQUE_IDENTIFIER),
                                      7, FUniqueIdentifier));
    // Zero and negative values are not written; for example a count of -5 is dropped and reads
    // back as 0 after a reload.
    if (FUsageLimitsCount > 0) 
      node.getChildNode(i).addChildNode(new TElKMIPNode(
                               TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_USAGE_LIMITS_COUNT),
                                      3, FUsageLimitsCount));
    // Same rule: a mask of 0 or below is not written and comes back as 0.
    if (FCryptographicUsageMask > 0)
      node.getChildNode(i).addChildNode(new TElKMIPNode(
                               TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_CRYPTOGRAPHIC_USAGE_MASK),
                                      2, FCryptographicUsageMask,  null));
    // A lease time of 0 or below is likewise left out of the payload.
    if (FLeaseTime > 0)
      node.getChildNode(i).addChildNode(new TElKMIPNode(
                               TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_LEASE_TIME),
                                 10, FLeaseTime,  null));
  }
  /**
   * No checks on the value; a value of 0 or below is stored but not saved by saveToNode.
   */
  public void setCryptographicUsageMask(int cryptographicUsageMask) {
    FCryptographicUsageMask = cryptographicUsageMask;
  }
  public void setLeaseTime(int leaseTime) {
    FLeaseTime = leaseTime;
  }
  public void setUniqueIdentifier(String uniqueIdentifier) {
    FUniqueIdentifier = uniqueIdentifier;
  }
  /**
   * Accepts any long, but only positive values reach the serialised payload.
   */
  public void setUsageLimitsCount(long usageLimitsCount) {
    FUsageLimitsCount = usageLimitsCount;
  }
}
