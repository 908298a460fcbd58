/*
 * Holds a request payload with an identifier, optional cryptographic parameters, data, MAC data, a
 * correlation value and init and final indicators, and converts it to and from a TElKMIPNode tree.
 * loadFromNode checks the tag, clears the fields, lets the base class read the common part, then
 * walks the payload children and dispatches on each tag. saveToNode writes the base part and then
 * a payload node holding only the fields that are set. The instance owns its
 * TElKMIPCryptographicParameters object: the setter, clear, Destroy and a failed load all release
 * the current one through SBUtils.freeAndNil.
 */
package obnorix.KMIP;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;

public class TElKMIPMACVerifyRequest extends TElKMIPRequestBatchItem{
  /**
   * Owned by this instance; null means no parameters. Replaced only through
   * setCryptographicParameters, loadFromNode or clear, each of which releases or rebuilds it.
   */
  protected TElKMIPCryptographicParameters FCryptographicParameters;
  protected boolean FInitIndicator;
  protected boolean FFinalIndicator;
  protected byte[] FData;
  protected byte[] FMacData;
  protected byte[] FCorrelationValue;
  protected String FUniqueIdentifier;

  static {
    fpc_init_typed_consts_helper();
  }

  public TElKMIPMACVerifyRequest(int AOperation, byte[] APayload) {
    super(AOperation, APayload);
  }

  /**
   * Sets the operation code to 36 and starts with no parameters, false indicators and empty
   * arrays, so saveToNode writes only the identifier until other setters run.
   */
  public TElKMIPMACVerifyRequest(String AUniqueIdentifier, byte[] APayload)
  {
    super(36, APayload);
    FCryptographicParameters = null;
    FInitIndicator = false;
    FFinalIndicator = false;
    FData = SBUtils.emptyArray();
    FMacData = SBUtils.emptyArray();
    FCorrelationValue = SBUtils.emptyArray();
    FUniqueIdentifier = AUniqueIdentifier;
  }

  public TElKMIPMACVerifyRequest() {
    super();
  }

  //Static constructor
  public static void fpc_init_typed_consts_helper() {
  }
  /**
   * freeAndNil takes the reference in a one-element array, and the field is read back from that
   * slot so it holds whatever freeAndNil left there.
   */
  @Override
  public void Destroy() {
    if (FCryptographicParameters != null)
    {Object[] tempVar = {FCryptographicParameters}; SBUtils.freeAndNil(tempVar); FCryptographicParameters = (TElKMIPCryptographicParameters)tempVar[0];}
    super.Destroy();
  }
  /**
   * Only another TElKMIPMACVerifyRequest is accepted; anything else throws before any field
   * changes. The arrays and the parameters go through the setters, so the arrays pass through
   * cloneArray and the parameters are rebuilt as a new owned object rather than shared with the
   * source.
   */
  @Override
  public void assign(TElKMIPRequestBatchItem Source) {
    if (!(Source instanceof TElKMIPMACVerifyRequest))
      throw new EElKMIPError("Invalid type cast");
    super.assign(Source);
    TElKMIPMACVerifyRequest typedSource = (TElKMIPMACVerifyRequest) Source;
    FUniqueIdentifier = typedSource.getUniqueIdentifier();
    setData(typedSource.getData());
    setMacData(typedSource.getMacData());
    setCorrelationValue(typedSource.getCorrelationValue());
    FInitIndicator = typedSource.getInitIndicator();
    FFinalIndicator = typedSource.getFinalIndicator();
    setCryptographicParameters(typedSource.getCryptographicParameters());
  }
  /**
   * Resets to an empty identifier, false indicators and empty arrays, and releases any owned
   * parameters. loadFromNode calls this first, so fields missing from a node do not keep values
   * from an earlier load.
   */
  @Override
  public void clear() {
    super.clear();
    FUniqueIdentifier = "";
    FInitIndicator = false;
    FFinalIndicator = false;
    FData = SBUtils.emptyArray();
    FMacData = SBUtils.emptyArray();
    FCorrelationValue = SBUtils.emptyArray();
    if (FCryptographicParameters != null)
    {Object[] tempVar = {FCryptographicParameters}; SBUtils.freeAndNil(tempVar); FCryptographicParameters = (TElKMIPCryptographicParameters)tempVar[0];}
  }

  public byte[] getCorrelationValue() {
    return FCorrelationValue;
  }

  public TElKMIPCryptographicParameters getCryptographicParameters() {
    return FCryptographicParameters;
  }

  public byte[] getData() {
    return FData;
  }

  public boolean getFinalIndicator() {
    return FFinalIndicator;
  }

  public boolean getInitIndicator() {
    return FInitIndicator;
  }

  public byte[] getMacData() {
    return FMacData;
  }

  public String getUniqueIdentifier() {
    return FUniqueIdentifier;
  }

  /**
   * Adds no requirement of its own: the identifier and every payload field are optional here, and
   * the result depends only on the base class.
   */
  @Override
  public boolean isSet() {
    return super.isSet(); 
  }

  @Override
  public void loadFromNode(TElKMIPNode ANode, boolean AStrict) {
    // On a wrong tag the method returns before clear(), so earlier field values are kept.
    if (!SBBufferUtils.compareContent(ANode.getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_BATCH_ITEM))
    {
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

    int n = baseLoadFromNode(ANode, true);
    // n is the index of the payload child. A negative value is reported here and the loop is
    // skipped, but the isSet check at the end still runs.
    if (n <= -1)
    {
      int[] rr = new int[]{FLoadResult};
      String[] rz = new String[]{FLoadErrorMessage};
      SBKMIPCommon.parsingError(5, "Invalid Batch Item", AStrict, rr, rz);
      FLoadResult = rr[0];
      FLoadErrorMessage = rz[0];
    } else
    {
      TElKMIPNode payloadNode = ANode.getChildNode(n);
      int highIndex = payloadNode.getChildNodesCount() - 1;
      int i;
      boolean uidSet, crpSet, dataSet, macSet, ccSet, iiSet, fiSet; 
      uidSet = false;
      crpSet = false;
      dataSet = false;
      macSet = false;
      ccSet = false;
      iiSet = false;
      fiSet = false;
      // i starts at -1 and is incremented before use. With four children highIndex is 3, the loop
      // visits 0 to 3, and it ends when i reaches highIndex.
      i = -1;
      if (highIndex >= 0)
      {
        do
        {
          i++;
          if (SBBufferUtils.compareContent(payloadNode.getChildNode(i).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_UNIQUE_IDENTIFIER))
          {
            // A repeated tag is reported but not skipped, so the later value still overwrites the
            // earlier one. The same holds for each tag below.
            if (!uidSet)
            {
              uidSet = true;
            } else
            {
              int[] rr = new int[]{FLoadResult};
              String[] rz = new String[]{FLoadErrorMessage};
              SBKMIPCommon.parsingError(3, "Message contains duplicate fields", AStrict, rr, rz);
              FLoadResult = rr[0];
              FLoadErrorMessage = rz[0];
            }
            FUniqueIdentifier = payloadNode.getChildNode(i).getValueAsString();
          } else if (SBBufferUtils.compareContent(payloadNode.getChildNode(i).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_CRYPTOGRAPHIC_PARAMETERS))
          {
            if (!crpSet)
            {
              crpSet = true;
            } else
            {
              int[] rr = new int[]{FLoadResult};
              String[] rz = new String[]{FLoadErrorMessage};
              SBKMIPCommon.parsingError(3, "Message contains duplicate fields", AStrict, rr, rz);
              FLoadResult = rr[0];
              FLoadErrorMessage = rz[0];
            }
            // A fresh object is built for each occurrence and loaded with strict mode off, so
            // problems inside the parameters surface only through the catch below.
            FCryptographicParameters = new TElKMIPCryptographicParameters();
            try
            {
              FCryptographicParameters.loadFromNode(payloadNode.getChildNode(i), false);
            } catch (java.lang.Throwable E)
            {
              {Object[] tempVar = {FCryptographicParameters}; SBUtils.freeAndNil(tempVar); FCryptographicParameters = (TElKMIPCryptographicParameters)tempVar[0];}
              int[] rr = new int[]{FLoadResult};
              String[] rz = new String[]{FLoadErrorMessage};
              SBKMIPCommon.parsingError(5, "Invalid Cryptographic Parameters", AStrict, rr, rz);
              FLoadResult = rr[0];
              FLoadErrorMessage = rz[0];
            }
          } else if (SBBufferUtils.compareContent(payloadNode.getChildNode(i).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_DATA))
          {
            if (!dataSet)
            {
              dataSet = true;
            } else
            {
              int[] rr = new int[]{FLoadResult};
              String[] rz = new String[]{FLoadErrorMessage};
              SBKMIPCommon.parsingError(3, "Message contains duplicate fields", AStrict, rr, rz);
              FLoadResult = rr[0];
              FLoadErrorMessage = rz[0];
            }
            FData = payloadNode.getChildNode(i).getValueAsByteArray();
          }
          else if (SBBufferUtils.compareContent(payloadNode.getChildNode(i).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_MAC_DATA))
          {
            if (!macSet)
            {
              macSet = true;
            } else
            {
              int[] rr = new int[]{FLoadResult};
              String[] rz = new String[]{FLoadErrorMessage};
              SBKMIPCommon.parsingError(3, "Message contains duplicate fields", AStrict, rr, rz);
              FLoadResult = rr[0];
              FLoadErrorMessage = rz[0];
            }
            FMacData = payloadNode.getChildNode(i).getValueAsByteArray();
          } else if (SBBufferUtils.compareContent(payloadNode.getChildNode(i).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_CORRELATION_VALUE))
          {
            if (!ccSet)
            {
              ccSet = true;
            } else
            {
              int[] rr = new int[]{FLoadResult};
              String[] rz = new String[]{FLoadErrorMessage};
              SBKMIPCommon.parsingError(3, "Message contains duplicate fields", AStrict, rr, rz);
              FLoadResult = rr[0];
              FLoadErrorMessage = rz[0];
            }
            FCorrelationValue = payloadNode.getChildNode(i).getValueAsByteArray();
          }
          else if (SBBufferUtils.compareContent(payloadNode.getChildNode(i).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_INIT_INDICATOR))
          {
            if (!iiSet)
            {
              iiSet = true;
            } else
            {
              int[] rr = new int[]{FLoadResult};
              String[] rz = new String[]{FLoadErrorMessage};
              SBKMIPCommon.parsingError(3, "Message contains duplicate fields", AStrict, rr, rz);
              FLoadResult = rr[0];
              FLoadErrorMessage = rz[0];
            }
            // An indicator that is present but false is read as false, which is the same as its
            // absence after clear().
            FInitIndicator = payloadNode.getChildNode(i).getValueAsBoolean();
          }
          else if (SBBufferUtils.compareContent(payloadNode.getChildNode(i).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_FINAL_INDICATOR))
          {
            if (!fiSet)
            {
              fiSet = true;
            } else
            {
              int[] rr = new int[]{FLoadResult};
              String[] rz = new String[]{FLoadErrorMessage};
              SBKMIPCommon.parsingError(3, "Message contains duplicate fields", AStrict, rr, rz);
              FLoadResult = rr[0];
              FLoadErrorMessage = rz[0];
            }
            FFinalIndicator = payloadNode.getChildNode(i).getValueAsBoolean();
          } else
          {
            int[] rr = new int[]{FLoadResult};
            String[] rz = new String[]{FLoadErrorMessage};
            SBKMIPCommon.parsingError(2, "Message contains unknown field(s)", AStrict, rr, rz);
            FLoadResult = rr[0];
            FLoadErrorMessage = rz[0];
          }
        } while (!(highIndex <= i));
      }
    }
    // Runs in every case where the tag was right, including when the payload was missing or fields
    // failed, so the base class has the final say.
    if (!isSet())
    {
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
    // Every child below goes into this one payload node, and they are added in a fixed order
    // whatever order loadFromNode met them in.
    int index = ANode.addChildNode(new TElKMIPNode(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_REQUEST_PAYLOAD)));
    if (FUniqueIdentifier != null && FUniqueIdentifier.length() != 0)
      ANode.getChildNode(index).addChildNode(new TElKMIPNode(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_UNIQUE_IDENTIFIER), 7, FUniqueIdentifier));
    // The parameters serialise themselves into the node that KMIPNodeUtils.addChildAndGetNode
    // returns for the payload entry at index.
    if (FCryptographicParameters != null)
      FCryptographicParameters.saveToNode(KMIPNodeUtils.addChildAndGetNode(ANode, index, null, ANode.getChildNode(index)), false);
    // Null or empty arrays are left out, matching the empty arrays clear() leaves, so an absent
    // field survives a round trip.
    if (FData != null && FData.length > 0)
      ANode.getChildNode(index).addChildNode(new TElKMIPNode(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_DATA), 8, FData));
    if (FMacData != null && FMacData.length > 0)
      ANode.getChildNode(index).addChildNode(new TElKMIPNode(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_MAC_DATA), 8, FMacData));
    if (FCorrelationValue != null && FCorrelationValue.length > 0)
      ANode.getChildNode(index).addChildNode(new TElKMIPNode(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_CORRELATION_VALUE), 8, FCorrelationValue));
    // Indicators are written only when true; a false indicator is left out and reads back as
    // false.
    if (FInitIndicator)
      ANode.getChildNode(index).addChildNode(new TElKMIPNode(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_INIT_INDICATOR), FInitIndicator));
    if (FFinalIndicator)
      ANode.getChildNode(index).addChildNode(new TElKMIPNode(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_FINAL_INDICATOR), FFinalIndicator));
  }

  public final void setCorrelationValue(byte[] AValue) {
    FCorrelationValue = SBBufferUtils.cloneArray(AValue);
  }

  /**
   * The current parameters are always released first, so passing null simply removes them. A
   * non-null value is copied into a new object through assign, and the caller keeps ownership of
   * its own instance.
   */
  public final void setCryptographicParameters(TElKMIPCryptographicParameters AValue) {
    if (FCryptographicParameters != null)
    {Object[] tempVar = {FCryptographicParameters}; SBUtils.freeAndNil(tempVar); FCryptographicParameters = (TElKMIPCryptographicParameters)tempVar[0];}
    if (AValue != null)
    {
      FCryptographicParameters = new TElKMIPCryptographicParameters();
      FCryptographicParameters.assign(AValue);
    }

  }

  /**
   * Goes through cloneArray, as do the other byte-array setters; the getters return the stored
   * field itself.
   */
  public final void setData(byte[] AValue) {
    FData = SBBufferUtils.cloneArray(AValue);
  }

  public void setFinalIndicator(boolean AValue) {
    FFinalIndicator = AValue;
  }

  public void setInitIndicator(boolean AValue) {
    FInitIndicator = AValue;
  }

  public final void setMacData(byte[] AValue) {
    FMacData = SBBufferUtils.cloneArray(AValue);
  }

  public void setUniqueIdentifier(String Value) {
    FUniqueIdentifier = Value;
  }
}
