/*
 * Holds the fields of one KMIP batch item request payload (unique identifier, cryptographic
 * parameters, data, MAC data, correlation value and init/final indicators) and converts them to
 * and from a TElKMIPNode tree. loadFromNode checks the outer batch item tag and lets the base
 * class read the common part. It then walks the payload's children by tag, reporting duplicates,
 * unknown tags and bad parameters through SBKMIPCommon.parsingError into FLoadResult and
 * FLoadErrorMessage. saveToNode writes the base part, then a request payload node holding only the
 * fields that are non-empty or true. The request owns its cryptographic parameters object: the
 * setter, assign, clear and Destroy free the held instance before dropping it.
 */
package obnorix.KMIPCommon;

import app.crypto.support.ArrayHelper;

import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;

/**
 * Each load resets the object first, so fields missing from a parsed node end at their cleared
 * defaults instead of keeping earlier values.
 */
public class TElKMIPMACVerifyRequest extends TElKMIPRequestBatchItem {

  
  /**
   * Owned instance or null; when null, saveToNode writes no parameters node.
   */
  protected TElKMIPCryptographicParameters FCryptographicParameters;
  /**
   * Indicators are emitted only when true, so a false flag and an absent flag both read back as
   * false.
   */
  protected boolean FFinalIndicator;
  protected boolean FInitIndicator;
  /**
   * Byte fields are written only when non-empty; saveToNode treats null and empty alike.
   */
  protected byte[ ]  FData;
  protected byte[ ]  FMacData;
  protected byte[ ]  FCorrelationValue;
  /**
   * Written only when non-null and non-empty.
   */
  protected String FUniqueIdentifier;

  static {
    fpc_init_typed_consts_helper();
  }

  public TElKMIPMACVerifyRequest(int operation, byte[ ]  requestPayload 
) {
    super(operation, requestPayload);
  }

  /**
   * Leaves every field at its Java default, so the arrays and the identifier start as null; the
   * null checks in saveToNode tolerate this.
   */
  public TElKMIPMACVerifyRequest() {

  }

  /**
   * Passes operation code 36 and the given bytes to the base constructor as its request payload.
   * FData itself starts empty, and the identifier is the only field taken from the arguments.
   */
  public TElKMIPMACVerifyRequest(String uniqueIdentifier, byte[ ]  data )  {
  
     super(36, data);
    FCryptographicParameters = null;
    FInitIndicator = false;
    FFinalIndicator = false;
    FData = SBUtils.emptyArray();
    FMacData = SBUtils.emptyArray();
    FCorrelationValue = SBUtils.emptyArray();


    FUniqueIdentifier = uniqueIdentifier;
    
  }

  public static void fpc_init_typed_consts_helper()
  {
  }

  
  
  
  @Override
  public void Destroy()
  {
    // freeAndNil receives a one-element array so it can rewrite the slot; the slot is then copied
    // back into the field, and the base part is destroyed afterwards.
    if (FCryptographicParameters != null)
    { Object[] temp = { FCryptographicParameters }; SBUtils.freeAndNil(temp); FCryptographicParameters = (TElKMIPCryptographicParameters) temp[0]; };
    super.Destroy();
  }

  /**
   * Copies only from another instance of this class; any other source raises EElKMIPError. Base
   * fields are copied first. The arrays and parameters then pass through the setters, so arrays go
   * through SBUtils.cloneArray and the parameters land in a fresh instance owned by this object.
   */
  @Override
  public  void assign(TElKMIPRequestBatchItem Source) {
    if ((Source instanceof TElKMIPMACVerifyRequest))
    {
      super.assign(Source);
      FUniqueIdentifier = ((TElKMIPMACVerifyRequest)Source).getUniqueIdentifier();
      setData(((TElKMIPMACVerifyRequest)Source).getData());
      setMacData(((TElKMIPMACVerifyRequest)Source).getMacData());
      setCorrelationValue(((TElKMIPMACVerifyRequest)Source).getCorrelationValue());
      FInitIndicator = ((TElKMIPMACVerifyRequest)Source).getInitIndicator();
      FFinalIndicator = ((TElKMIPMACVerifyRequest)Source).getFinalIndicator();
      setCryptographicParameters(((TElKMIPMACVerifyRequest)Source).getCryptographicParameters());
    }
    else
    throw new EElKMIPError("Invalid type cast");
  }
  /**
   * Resets to the values that an empty request reads back as: empty identifier, false flags, empty
   * arrays and no parameters. loadFromNode relies on this before parsing.
   */
  @Override
  public void clear()
  {
    super.clear();
    FUniqueIdentifier = "";
    FInitIndicator = false;
    FFinalIndicator = false;
    FData = SBUtils.emptyArray();
    FMacData = SBUtils.emptyArray();
    FCorrelationValue = SBUtils.emptyArray();
    if (FCryptographicParameters != null)
    { Object[] temp = { FCryptographicParameters }; SBUtils.freeAndNil(temp); FCryptographicParameters = (TElKMIPCryptographicParameters) temp[0]; };
  }
  /**
   * Getters hand back the stored array itself, so writing into the result changes this request;
   * use the setters to replace a value.
   */
  public byte[ ]  getCorrelationValue() {
    return FCorrelationValue;
  }

  public TElKMIPCryptographicParameters getCryptographicParameters() {
    return FCryptographicParameters;
  }

  public byte[ ]  getData() {
    return FData;
  }

  public boolean getFinalIndicator() {
    return FFinalIndicator;
  }

  public boolean getInitIndicator() {
    return FInitIndicator;
  }

  public byte[ ]  getMacData() {
    return FMacData;
  }

  public String getUniqueIdentifier() {
    return FUniqueIdentifier;
  }

  /**
   * Adds no checks of its own; the base class alone decides validity on load and save.
   */
  @Override
  public boolean isSet()
  {
    return super.isSet();
  }
  
  /**
   * Parses a batch item node. strict is forwarded to every parsingError call, which receives
   * one-element arrays holding FLoadResult and FLoadErrorMessage; the updated values are copied
   * back after each call.
   */
  @Override
  public void loadFromNode(TElKMIPNode node, boolean strict) {
    if (SBUtils.compareContent( node.getTagName(), TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_BATCH_ITEM))) {

      // Clearing first sends absent fields to their defaults and frees any parameters held from
      // before.
      clear();

      // One flag per field detects a second occurrence of the same tag.
      boolean hasUniqueIdentifier = false;
      boolean hasCryptographicparameters = false;
      boolean hasData = false;
      boolean hasMacData = false;
      boolean hasCorrelationValue = false;
      boolean hasInitIndicator = false;
      boolean hasFinalIndicator = false;
      
      
      
       
      // The base class reads its common children; a result above -1 serves as the index of the
      // payload child whose children are scanned below.
      int node_index = baseLoadFromNode(node, true);
      if (node_index > -1) {
        TElKMIPNode childNode = node.getChildNode(node_index);
        for (int i = 0; i <= childNode.getChildNodesCount() - 1; i++) {
          if (SBUtils.compareContent( childNode.getChildNode(i).getTagName(), TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_UNIQUE_IDENTIFIER))){
            // A duplicate is reported with code 3, but the later value still overwrites the
            // earlier one, so the last occurrence wins.
            if (!hasUniqueIdentifier)
              hasUniqueIdentifier = true;
            else {
              int[]  tbInt0 = new int[]  { FLoadResult };
              
              String[]  tbStr1 = new String[]  { null };
              ArrayHelper.initStrings(tbStr1, 0);
              tbStr1[0] = FLoadErrorMessage;
              SBKMIPCommon.parsingError(3, "Message contains duplicate fields", strict, tbInt0, tbStr1);
              FLoadResult = tbInt0[0];
              FLoadErrorMessage = tbStr1[0];
            }
            FUniqueIdentifier = childNode.getChildNode(i).getValueAsString();
          }
          else if (SBUtils.compareContent( childNode.getChildNode(i).getTagName(), TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_CRYPTOGRAPHIC_PARAMETERS))) {
            if (!hasCryptographicparameters)
              hasCryptographicparameters = true;
            else {
              int[]  tbInt2 = new int[]  { FLoadResult };
              
              String[]  tbStr3 = new String[]  { null };
              ArrayHelper.initStrings(tbStr3, 0);
              tbStr3[0] = FLoadErrorMessage;
              SBKMIPCommon.parsingError(3, "Message contains duplicate fields", strict, tbInt2, tbStr3);
              FLoadResult = tbInt2[0];
              FLoadErrorMessage = tbStr3[0];
            }

            
            
            // Nested parameters are always parsed non-strictly. Any Throwable they raise is caught
            // here, the partial object is freed, and the failure is reported with code 5 under
            // this request's strict setting.
            FCryptographicParameters = new TElKMIPCryptographicParameters();
            try
            {
              FCryptographicParameters.loadFromNode(childNode.getChildNode(i), false);
            } catch (Throwable e ) {
              { Object[] temp = { FCryptographicParameters }; SBUtils.freeAndNil(temp); FCryptographicParameters = (TElKMIPCryptographicParameters) temp[0]; };
              int[]  tbInt4 = new int[]  { FLoadResult };
              
              String[]  tbStr5 = new String[]  { null };
              ArrayHelper.initStrings(tbStr5, 0);
              tbStr5[0] = FLoadErrorMessage;
              SBKMIPCommon.parsingError(5, "Invalid Cryptographic Parameters", strict, tbInt4, tbStr5);
              FLoadResult = tbInt4[0];
              FLoadErrorMessage = tbStr5[0];
            }
            


          }
          else if (SBUtils.compareContent( childNode.getChildNode(i).getTagName(), TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_DATA))) {
            if (!hasData)
              hasData = true;
            else {
              int[]  tbInt6 = new int[]  { FLoadResult };
              
              String[]  tbStr7 = new String[]  { null };
              ArrayHelper.initStrings(tbStr7, 0);
              tbStr7[0] = FLoadErrorMessage;
              SBKMIPCommon.parsingError(3, "Message contains duplicate fields", strict, tbInt6, tbStr7);
              FLoadResult = tbInt6[0];
              FLoadErrorMessage = tbStr7[0];
            }
            // Byte values are stored as returned by the node, not passed through cloneArray as the
            // setters do.
            FData = childNode.getChildNode(i).getValueAsByteArray();

          }
          else if (SBUtils.compareContent( childNode.getChildNode(i).getTagName(), TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_MAC_DATA))) {
            if (!hasMacData)
              hasMacData = true;
            else {
              int[]  tbInt8 = new int[]  { FLoadResult };
              
              String[]  tbStr9 = new String[]  { null };
              ArrayHelper.initStrings(tbStr9, 0);
              tbStr9[0] = FLoadErrorMessage;
              SBKMIPCommon.parsingError(3, "Message contains duplicate fields", strict, tbInt8, tbStr9);
              FLoadResult = tbInt8[0];
              FLoadErrorMessage = tbStr9[0];
            }
            FMacData = childNode.getChildNode(i).getValueAsByteArray();

          }
          else if (SBUtils.compareContent( childNode.getChildNode(i).getTagName(), TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_CORRELATION_VALUE))) {
            if (!hasCorrelationValue)
              hasCorrelationValue = true;
            else {
              int[]  tbInt10 = new int[]  { FLoadResult };
              
              String[]  tbStr11 = new String[]  { null };
              ArrayHelper.initStrings(tbStr11, 0);
              tbStr11[0] = FLoadErrorMessage;
              SBKMIPCommon.parsingError(3, "Message contains duplicate fields", strict, tbInt10, tbStr11);
              FLoadResult = tbInt10[0];
              FLoadErrorMessage = tbStr11[0];
            }
            FCorrelationValue = childNode.getChildNode(i).getValueAsByteArray();
          }
          else if (SBUtils.compareContent( childNode.getChildNode(i).getTagName(), TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_INIT_INDICATOR))) {
            if (!hasInitIndicator)
              hasInitIndicator = true;
            else {
              int[]  tbInt12 = new int[]  { FLoadResult };
              
              String[]  tbStr13 = new String[]  { null };
              ArrayHelper.initStrings(tbStr13, 0);
              tbStr13[0] = FLoadErrorMessage;
              SBKMIPCommon.parsingError(3, "Message contains duplicate fields", strict, tbInt12, tbStr13);
              FLoadResult = tbInt12[0];
              FLoadErrorMessage = tbStr13[0];
            }
            // Boolean tags are read through getValueAsBoolean; a false value stored here matches
            // the cleared default.
            FInitIndicator = childNode.getChildNode(i).getValueAsBoolean();
          }
          else if (SBUtils.compareContent( childNode.getChildNode(i).getTagName(), TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_FINAL_INDICATOR))) {
            if (!hasFinalIndicator)
              hasFinalIndicator = true;
            else {
              int[]  tbInt14 = new int[]  { FLoadResult };
              
              String[]  tbStr15 = new String[]  { null };
              ArrayHelper.initStrings(tbStr15, 0);
              tbStr15[0] = FLoadErrorMessage;
              SBKMIPCommon.parsingError(3, "Message contains duplicate fields", strict, tbInt14, tbStr15);
              FLoadResult = tbInt14[0];
              FLoadErrorMessage = tbStr15[0];
            }
            FFinalIndicator = childNode.getChildNode(i).getValueAsBoolean();
          }
          else {
            // Any tag not matched above is reported with code 2; if parsingError returns, the scan
            // moves on to the next child.
            int[]  tbInt16 = new int[]  { FLoadResult };
            
            String[]  tbStr17 = new String[]  { null };
            ArrayHelper.initStrings(tbStr17, 0);
            tbStr17[0] = FLoadErrorMessage;
            SBKMIPCommon.parsingError(2, "Message contains unknown field(s)", strict, tbInt16, tbStr17);
            FLoadResult = tbInt16[0];
            FLoadErrorMessage = tbStr17[0];
          }
        }
      }
      else {
        // A missing payload index from the base class is treated as an invalid batch item.
        int[]  tbInt22 = new int[]  { FLoadResult };
        
        String[]  tbStr23 = new String[]  { null };
        ArrayHelper.initStrings(tbStr23, 0);
        tbStr23[0] = FLoadErrorMessage;
        SBKMIPCommon.parsingError(5, "Invalid Batch Item", strict, tbInt22, tbStr23);
        FLoadResult = tbInt22[0];
        FLoadErrorMessage = tbStr23[0];
      }

      // Runs after both branches, so the base-class validity check is reported apart from the
      // payload scan.
      if (!isSet()) {
        int[]  tbInt18 = new int[]  { FLoadResult };
        
        String[]  tbStr19 = new String[]  { null };
        ArrayHelper.initStrings(tbStr19, 0);
        tbStr19[0] = FLoadErrorMessage;
        SBKMIPCommon.parsingError(5, "Invalid Batch Item", strict, tbInt18, tbStr19);
        FLoadResult = tbInt18[0];
        FLoadErrorMessage = tbStr19[0];
      }
    }
    else
    {
      // A node whose tag is not the batch item tag is rejected before clear runs, so the object
      // keeps its previous fields.
      int[]  tbInt20 = new int[]  { FLoadResult };
      
      String[]  tbStr21 = new String[]  { null };
      ArrayHelper.initStrings(tbStr21, 0);
      tbStr21[0] = FLoadErrorMessage;
      SBKMIPCommon.parsingError(5, "Wrong Tag Name", strict, tbInt20, tbStr21);
      FLoadResult = tbInt20[0];
      FLoadErrorMessage = tbStr21[0];
    }
  }
  /**
   * Refuses to write when the base class reports the item incomplete. The base part goes into node
   * first. One request payload child is then appended, and each field is added under it in fixed
   * order: identifier, parameters, data, MAC data, correlation value, init, final.
   */
  @Override
  public void saveToNode(TElKMIPNode node) {
    if (!isSet())
      throw new EElKMIPError("Invalid Batch Item");

    
    
     
    super.saveToNode(node);

    int node_index = node.addChildNode(new TElKMIPNode(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_REQUEST_PAYLOAD)));
    // The identifier goes out with type code 7 and the byte fields with code 8.
    if ( ( FUniqueIdentifier == null ? 0 : FUniqueIdentifier.length() ) != 0) {
      node.getChildNode(node_index).addChildNode(new TElKMIPNode(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_UNIQUE_IDENTIFIER),
        7, FUniqueIdentifier));
    }
    if ( FCryptographicParameters != null) {
      // Parameters are written through KMIPNodeHelper.ensureChildNode using the payload node
      // index, with false as the second argument to saveToNode.
      FCryptographicParameters.saveToNode(KMIPNodeHelper.ensureChildNode(node, node_index, null,
        node.getChildNode(node_index)), false);
    }
    if ( ( FData == null ? 0 : FData.length ) > (int) 0) {
      node.getChildNode(node_index).addChildNode(new TElKMIPNode(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_DATA),
        8, FData));
    }
    if ( ( FMacData == null ? 0 : FMacData.length ) > 0) {
      node.getChildNode(node_index).addChildNode(new TElKMIPNode(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_MAC_DATA),
        8, FMacData));
    }
    if ( ( FCorrelationValue == null ? 0 : FCorrelationValue.length ) > 0) {
      node.getChildNode(node_index).addChildNode(new TElKMIPNode(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_CORRELATION_VALUE),
        8, FCorrelationValue));
    }
    // Only true indicators are written; when the tag is absent, the cleared default in
    // loadFromNode supplies false.
    if ( FInitIndicator) {
      node.getChildNode(node_index).addChildNode(new TElKMIPNode(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_INIT_INDICATOR),
        FInitIndicator));
    }
    if (FFinalIndicator) {
      node.getChildNode(node_index).addChildNode(new TElKMIPNode(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_FINAL_INDICATOR),
        FFinalIndicator));
    }
  }
  /**
   * Array setters store whatever SBUtils.cloneArray returns for the argument.
   */
  public final void setCorrelationValue(byte[ ]  value) {
    FCorrelationValue = SBUtils.cloneArray(value);
  }

  /**
   * Frees the current parameters, then for a non-null value builds a new instance and assigns the
   * value into it, so the caller keeps its own object; null leaves no parameters.
   */
  public final void setCryptographicParameters(TElKMIPCryptographicParameters value) {
    if (FCryptographicParameters != null)
    { Object[] temp = { FCryptographicParameters }; SBUtils.freeAndNil(temp); FCryptographicParameters = (TElKMIPCryptographicParameters) temp[0]; };
    if (value != null) {
      FCryptographicParameters = new TElKMIPCryptographicParameters();
      FCryptographicParameters.assign(value);
    }
  }

  public final void setData(byte[ ]  value) {
    FData = SBUtils.cloneArray(value);
  }

  public void setFinalIndicator(boolean value) {
    FFinalIndicator = value;
  }

  public void setInitIndicator(boolean value) {
    FInitIndicator = value;
  }

  public final void setMacData(byte[ ]  value) {
    FMacData = SBUtils.cloneArray(value);
  }

  /**
   * Stores the string as given; null or empty makes saveToNode omit the identifier.
   */
  public void setUniqueIdentifier(String value) {
    FUniqueIdentifier = value;
  }
}
