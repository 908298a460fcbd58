/*
 * Holds a response payload with a unique identifier, MAC data and a correlation value, and
 * converts it to and from a TElKMIPNode tree. loadFromNode checks the tag, clears the fields, lets
 * the base class read the common part, then walks the payload children. saveToNode writes the base
 * part and then a payload node. isSet gates both directions, and the byte-array setters pass
 * values through SBBufferUtils.cloneArray.
 */
package obnorix.KMIP;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;

public class TElKMIPMACResponse extends TElKMIPResponseBatchItem {
  protected byte[] FCorrelationValue;
  protected byte[] FMACData;
  protected String FUniqueIdentifier;

  static {
    fpc_init_typed_consts_helper();
  }

  public TElKMIPMACResponse(int AOperation, int AResultStatus, byte [] AData) {
    super(AOperation, AResultStatus, AData);
  }
  
  /**
   * Sets the operation code to 35 and stores the identifier; MAC data and correlation value stay
   * unset until a setter, assign or loadFromNode fills them.
   */
  public TElKMIPMACResponse(int AResultStatus, String AUniqueIdentifier, byte [] AData) {
    super(35, AResultStatus, AData);
    FUniqueIdentifier = AUniqueIdentifier;
  }

  public TElKMIPMACResponse() {
    super();
  }
    //Static constructor
    public static void fpc_init_typed_consts_helper() {
    }
    /**
     * Only another TElKMIPMACResponse is accepted; anything else throws before any field changes.
     * The byte arrays go through the setters, so they pass through cloneArray instead of being
     * assigned directly.
     */
    @Override
  public void assign(TElKMIPResponseBatchItem Source) {
    if (!(Source instanceof TElKMIPMACResponse))
      throw new EElKMIPError("Invalid type cast");
    super.assign(Source);
    TElKMIPMACResponse typedSource = (TElKMIPMACResponse) Source;
    FUniqueIdentifier = typedSource.getUniqueIdentifier();
    setMACData(typedSource.getMACData());
    setCorrelationValue(typedSource.getCorrelationValue());
  }
    /**
     * Leaves an empty identifier and empty arrays rather than nulls; loadFromNode starts from this
     * state.
     */
    @Override
  public void clear() {
    super.clear();
    FUniqueIdentifier = "";
    FMACData = SBUtils.emptyArray();
    FCorrelationValue = SBUtils.emptyArray();
  }
    public byte [] getCorrelationValue() {
    return FCorrelationValue;
  }
    public byte [] getMACData() {
    return FMACData;
  }
    public String getUniqueIdentifier() {
    return FUniqueIdentifier;
  }
    /**
     * A result status of 1 makes the identifier optional, while any other status needs a non-null,
     * non-empty identifier. For example, status 1 with identifier "" passes, and status 0 with
     * identifier "" fails.
     */
    @Override
  public boolean isSet() {
    return super.isSet() && (FResultStatus == 1 || (FUniqueIdentifier != null && FUniqueIdentifier.length() != 0));
  }
    @Override
  public void loadFromNode(TElKMIPNode ANode, boolean AStrict) {
    // On a wrong tag the method returns before clear(), so earlier field values are kept.
    if (!SBBufferUtils.compareContent(ANode.getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_BATCH_ITEM)) {
      // parsingError gets the load result and message through one-element arrays, and the updated
      // values are copied back into the fields afterwards.
      int[] rr = new int[]{FLoadResult};
      String[] rz = new String[]{FLoadErrorMessage};
      SBKMIPCommon.parsingError(5, "Wrong Tag Name", AStrict, rr, rz);
      FLoadResult = rr[0];
      FLoadErrorMessage = rz[0];
      return;
    }
    
    clear();
    
    // n is the index of the payload child, or negative when there is none; then only the final
    // isSet check below runs.
    int n = baseLoadFromNode(ANode, true);
    if (n > -1) {
      TElKMIPNode payloadNode = ANode.getChildNode(n);
      int highIndex = payloadNode.getChildNodesCount() - 1;
      boolean uidSet = false;
      boolean macSet = false;
      boolean ccSet = false;
      
      // i starts at -1 and is incremented first. With three children highIndex is 2, the loop
      // visits 0, 1 and 2, and it stops once i reaches highIndex.
      int i = -1;
      if (highIndex >= 0) {
        do {
          i++;
          if (SBBufferUtils.compareContent(payloadNode.getChildNode(i).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_UNIQUE_IDENTIFIER)) {
            // A repeated tag is reported but not skipped, so the later value still overwrites the
            // earlier one.
            if (!uidSet)
              uidSet = true;
            else {
              int[] rr = new int[]{FLoadResult};
              String[] rz = new String[]{FLoadErrorMessage};
              SBKMIPCommon.parsingError(3, "Message contains duplicate fields", AStrict, rr, rz);
              FLoadResult = rr[0];
              FLoadErrorMessage = rz[0];
            }
            FUniqueIdentifier = payloadNode.getChildNode(i).getValueAsString();
          }
          else if (SBBufferUtils.compareContent(payloadNode.getChildNode(i).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_MAC_DATA)) {
            if (!macSet)
              macSet = true;
            else {
              int[] rr = new int[]{FLoadResult};
              String[] rz = new String[]{FLoadErrorMessage};
              SBKMIPCommon.parsingError(3, "Message contains duplicate fields", AStrict, rr, rz);
              FLoadResult = rr[0];
              FLoadErrorMessage = rz[0];
            }
            FMACData = payloadNode.getChildNode(i).getValueAsByteArray();
          }
          else if (SBBufferUtils.compareContent(payloadNode.getChildNode(i).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_CORRELATION_VALUE)) {
            if (!ccSet)
              ccSet = true;
            else {
              int[] rr = new int[]{FLoadResult};
              String[] rz = new String[]{FLoadErrorMessage};
              SBKMIPCommon.parsingError(3, "Message contains duplicate fields", AStrict, rr, rz);
              FLoadResult = rr[0];
              FLoadErrorMessage = rz[0];
            }
            FCorrelationValue = payloadNode.getChildNode(i).getValueAsByteArray();
          }
          else {
            int[] rr = new int[]{FLoadResult};
            String[] rz = new String[]{FLoadErrorMessage};
            SBKMIPCommon.parsingError(2, "Message contains unknown field(s)", AStrict, rr, rz);
            FLoadResult = rr[0];
            FLoadErrorMessage = rz[0];
          }
        } while (!(highIndex <= i));
      }
    }
    
    // Runs even after errors above, so a status other than 1 with no identifier is rejected here.
    if (!isSet()) {
      int[] rr = new int[]{FLoadResult};
      String[] rz = new String[]{FLoadErrorMessage};
      SBKMIPCommon.parsingError(5, "Invalid Batch Item", AStrict, rr, rz);
      FLoadResult = rr[0];
      FLoadErrorMessage = rz[0];
    }
  }
    @Override
  public void saveToNode(TElKMIPNode ANode) {
    if (!isSet())
      throw new EElKMIPError("Invalid Batch Item");
    super.saveToNode(ANode);
    // With status 1 no payload node is written at all, which matches isSet not needing the
    // identifier in that case.
    if (FResultStatus != 1) {
      int index = ANode.addChildNode(new TElKMIPNode(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_RESPONSE_PAYLOAD)));
      ANode.getChildNode(index).addChildNode(new TElKMIPNode(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_UNIQUE_IDENTIFIER), 7, FUniqueIdentifier));
      // Null or empty arrays are left out. loadFromNode leaves absent fields as empty arrays, so
      // such a round trip gives the same state.
      if (FMACData != null && FMACData.length > 0)
        ANode.getChildNode(index).addChildNode(new TElKMIPNode(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_MAC_DATA), 8, FMACData));
      if (FCorrelationValue != null && FCorrelationValue.length > 0)
        ANode.getChildNode(index).addChildNode(new TElKMIPNode(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_CORRELATION_VALUE), 8, FCorrelationValue));
    }
  }

  public final void setCorrelationValue(byte [] AValue) {
    FCorrelationValue = SBBufferUtils.cloneArray(AValue);
  }
    public final void setMACData(byte [] AValue) {
    FMACData = SBBufferUtils.cloneArray(AValue);
  }
    public void setUniqueIdentifier(String Value) {
    FUniqueIdentifier = Value;
  }
}
