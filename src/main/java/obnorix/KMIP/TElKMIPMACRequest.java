/*
 * Models the request item of a KMIP MAC operation: a key identifier, optional cryptographic
 * parameters, the data and correlation value, and init and final indicators. loadFromNode checks
 * the batch item tag, lets the base class read the header and locate the request payload, then
 * walks each payload child by tag, reporting duplicates and unknown fields through
 * SBKMIPCommon.parsingError. saveToNode does the reverse: it writes the base header, then a
 * request payload holding only the fields that are present. The object owns its cryptographic
 * parameters instance, which clear, Destroy and the setter free before replacing it, and
 * completeness is decided entirely by the base class's isSet.
 */
package obnorix.KMIP;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;

/**
 * Represents a Request Batch Item for the MAC Operation.
 */
public class TElKMIPMACRequest extends TElKMIPRequestBatchItem  {
    
    /**
     * Owned by this object and null when absent; clear, Destroy and setCryptographicParameters
     * free it, and saveToNode writes it only when non-null.
     */
    protected TElKMIPCryptographicParameters FCryptographicParameters;
    
    /**
     * Written by saveToNode only when true, so a false value leaves no tag in the payload.
     */
    protected boolean FInitIndicator;
    
    /**
     * Same rule as FInitIndicator: only a true value reaches the encoded payload.
     */
    protected boolean FFinalIndicator;
    
    /**
     * Written only when non-null and longer than zero bytes.
     */
    protected byte[] FData;
    
    /**
     * Follows the same null-or-empty rule as FData when saving.
     */
    protected byte[] FCorrelationValue;
    
    /**
     * Written only when non-null and non-empty; clear resets it to an empty string, so a cleared
     * request encodes no identifier.
     */
    protected String FUniqueIdentifier;
    
    static {
        // Runs once when the class loads; the called method's body is empty.
        initTypedConstants();
    }
    
    /**
     * Constructor for the class.
     */
    public TElKMIPMACRequest(int protocolVersion, byte[] batchItemID) {
        // Leaves this class's fields at Java defaults (null and false); saveToNode checks each for
        // null, so an unset field is simply not written.
        super(protocolVersion, batchItemID);
    }
    
    /**
     * Constructor for the class.
     */
    public TElKMIPMACRequest(String uniqueIdentifier, byte[] data) {
        super(35, data);
        // Starts with no cryptographic parameters, both indicators off and empty byte arrays, so
        // saveToNode writes none of these until they are set.
        this.FCryptographicParameters = null;
        this.FInitIndicator = false;
        this.FFinalIndicator = false;
        this.FData = SBUtils.emptyArray();
        this.FCorrelationValue = SBUtils.emptyArray();
        this.FUniqueIdentifier = uniqueIdentifier;
    }
    
    /**
     * Constructor for the class.
     */
    public TElKMIPMACRequest()	{
        // As with the protocol-version constructor, the fields keep Java defaults until clear or a
        // setter changes them.
        super();
    }
    
    static public void initTypedConstants()	{
    }
    
    /**
     * Destructor for the class.
     */
    @Override
    public void Destroy()	{
        // The one-element holder lets SBUtils.freeAndNil replace the reference; whatever it leaves
        // in the slot is read back into the field.
        if (FCryptographicParameters != null) {
            Object[] tempObjects = new Object[] {
            FCryptographicParameters };
            SBUtils.freeAndNil(tempObjects);
            FCryptographicParameters = (TElKMIPCryptographicParameters)(tempObjects[0]);
        }
        super.Destroy();
    }
    
    /**
     * Assigns the properties of the given object to the properties of the current object.
     *
     * @param source The object whose properties are assigned.
     */
    @Override
    public void assign(TElKMIPRequestBatchItem source) {
        TElKMIPMACRequest sourceMACR = null;
        // Rejects any other batch item type with EElKMIPError before changing any state, so a
        // failed assign leaves this object untouched.
        if (!(source instanceof TElKMIPMACRequest)) {
            throw new EElKMIPError("Invalid type cast");
        }
        sourceMACR = (TElKMIPMACRequest) source;
        super.assign(source);
        FUniqueIdentifier = sourceMACR.getUniqueIdentifier();
        // The byte arrays go through the setters, so they pass through SBBufferUtils.cloneArray
        // rather than being stored directly.
        setData(sourceMACR.getData());
        setCorrelationValue(sourceMACR.getCorrelationValue());
        FInitIndicator = sourceMACR.getInitIndicator();
        FFinalIndicator = sourceMACR.getFinalIndicator();
        // The setter frees the current parameters and builds a new instance assigned from the
        // source's, so the two requests do not share one parameters object.
        setCryptographicParameters(sourceMACR.getCryptographicParameters());
    }
    
    /**
     * Sets the object state to the empty one.
     */
    @Override
    public void clear() {
        // Resets the base state first, then this class's fields, ending with the owned parameters
        // object being freed.
        super.clear();
        this.FUniqueIdentifier = "";
        this.FInitIndicator = false;
        this.FFinalIndicator = false;
        this.FData = SBUtils.emptyArray();
        this.FCorrelationValue = SBUtils.emptyArray();
        if (FCryptographicParameters != null) {
            Object[] tempObjects = new Object[] {
            FCryptographicParameters };
            SBUtils.freeAndNil(tempObjects);
            FCryptographicParameters = (TElKMIPCryptographicParameters)(tempObjects[0]);
        }
    }
    
    /**
     * The correlation value of the data being MACed.
     */
    public byte[] getCorrelationValue() {
        // Returns the stored array reference itself, so changes made by the caller reach this
        // object.
        return FCorrelationValue;
    }
    
    /**
     * The Cryptographic Parameters to be used for the MAC operation.
     */
    public TElKMIPCryptographicParameters getCryptographicParameters() {
        return FCryptographicParameters;
    }
    
    /**
     * The data to be MACed.
     */
    public byte[] getData() {
        return FData;
    }
    
    /**
     * Indicates that this is the final part of the data to be MACed.
     */
    public boolean getFinalIndicator() {
        return FFinalIndicator;
    }
    
    /**
     * Indicates that this is the initial request of the operation, specifying the Cryptographic
     * Parameters in order to correctly perform all subsequent requests.
     */
    public boolean getInitIndicator() {
        return FInitIndicator;
    }
    
    /**
     * The unique identifier of the key that will be used for MACing.
     */
    public String getUniqueIdentifier() {
        return FUniqueIdentifier;
    }
    
    /**
     * Checks if all necessary fields of the object are set.
     *
     * @return Returns true if all required fields of the object are set. Returns false otherwise.
     */
    @Override
    public boolean isSet() {
        boolean result = false;
        
        // Only the base class's answer is used; none of this class's fields affects it, so for
        // example a request with empty data still counts as set if the base does.
        result = super.isSet();
        
        return result;
    }
    
    /**
     * Loads the object from the specified KMIP node.
     *
     * @param node KMIP node.
     * @param saveState Passed on to the parsing error handler.
     */
    @Override
    public void loadFromNode(TElKMIPNode node,
            boolean saveState) {
        TElKMIPNode payloadNode = null;
        // Each counter works as a 0/1 flag recording that its tag has already been seen, so a
        // second occurrence can be reported as a duplicate.
        int uniqueIdentifierCount = 0;
        int cryptParametersCount = 0;
        int dataCount = 0;
        int correlationValueCount = 0;
        int initIndicatorCount = 0;
        int finalIndicatorCount = 0;
        // Receives the index that baseLoadFromNode returns, which is treated as the position of
        // the payload child within node.
        int lastBatchItemIndex = 0;
        int i = 0;
        int stopCond1 = 0;
        
        // On a wrong tag, error code 5 is reported and the method returns before clear runs, so
        // the object keeps its earlier contents.
        if (!SBBufferUtils.compareContent(node.getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_BATCH_ITEM)) {
            // FLoadResult and FLoadErrorMessage travel in one-element arrays so parsingError can
            // update them; both are copied back right after the call.
            int[] tempObjects = new int[] {
            FLoadResult };
            String[] tempObjects2 = new String[1];
            tempObjects2[0] = FLoadErrorMessage;
            SBKMIPCommon.parsingError(
                    5, 
                    "Wrong Tag Name", 
                    saveState, 
                    tempObjects, 
                    tempObjects2);
            FLoadResult = tempObjects[0];
            FLoadErrorMessage = tempObjects2[0];
            return;
        }
        //Node is okay
        clear();
        // clear has just run, so no value from an earlier load survives; a result of -1 or lower
        // means the base could not read the item, and the payload walk is skipped.
        lastBatchItemIndex = this.baseLoadFromNode(node, true);
        // After this error report, control still reaches the isSet check at the end of the method.
        if (lastBatchItemIndex <= -1) {
            int[] tempObjects3 = new int[] {
            FLoadResult };
            String[] tempObjects4 = new String[1];
            tempObjects4[0] = FLoadErrorMessage;
            SBKMIPCommon.parsingError(
                    5, 
                    "Invalid Batch Item", 
                    saveState, 
                    tempObjects3, 
                    tempObjects4);
            FLoadResult = tempObjects3[0];
            FLoadErrorMessage = tempObjects4[0];
        } else {
            payloadNode = node.getChildNode(lastBatchItemIndex);
            i = -1;
            // Drives the do-while over every payload child: with 3 children stopCond1 is 2 and i
            // takes 0, 1, 2; with none it is -1, so the guard skips the body.
            stopCond1 = payloadNode.getChildNodesCount() - 1;
            if (i < stopCond1) {
                do	{
                    i++;
                    if (SBBufferUtils.compareContent(payloadNode.getChildNode(i).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_UNIQUE_IDENTIFIER)) {
                        // A repeated tag reports code 3, but if parsingError returns, the
                        // assignment below still runs, so the last occurrence wins.
                        if (uniqueIdentifierCount == 0) {
                            uniqueIdentifierCount = 1;
                        } else {
                            int[] tempObjects5 = new int[] {
                            FLoadResult };
                            String[] tempObjects6 = new String[1];
                            tempObjects6[0] = FLoadErrorMessage;
                            SBKMIPCommon.parsingError(
                                    3, 
                                    "Message contains duplicate fields", 
                                    saveState, 
                                    tempObjects5, 
                                    tempObjects6);
                            FLoadResult = tempObjects5[0];
                            FLoadErrorMessage = tempObjects6[0];
                        }
                        FUniqueIdentifier = payloadNode.getChildNode(i).getValueAsString();
                    } else if (SBBufferUtils.compareContent(payloadNode.getChildNode(i).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_CRYPTOGRAPHIC_PARAMETERS)) {
                        if (cryptParametersCount == 0) {
                            cryptParametersCount = 1;
                        } else {
                            int[] tempObjects7 = new int[] {
                            FLoadResult };
                            String[] tempObjects8 = new String[1];
                            tempObjects8[0] = FLoadErrorMessage;
                            SBKMIPCommon.parsingError(
                                    3, 
                                    "Message contains duplicate fields", 
                                    saveState, 
                                    tempObjects7, 
                                    tempObjects8);
                            FLoadResult = tempObjects7[0];
                            FLoadErrorMessage = tempObjects8[0];
                        }
                        // A fresh instance is parsed for each cryptographic parameters tag, and
                        // its own parse is called with false rather than the caller's saveState.
                        FCryptographicParameters = new TElKMIPCryptographicParameters();
                        try	{
                            FCryptographicParameters.loadFromNode(payloadNode.getChildNode(i), false);
                        } catch(Throwable e) {
                            // Any Throwable from the nested parse frees the partial object and is
                            // turned into a code 5 report instead of leaving the method.
                            Object[] tempObjects9 = new Object[] {
                            FCryptographicParameters };
                            SBUtils.freeAndNil(tempObjects9);
                            FCryptographicParameters = (TElKMIPCryptographicParameters)(tempObjects9[0]);
                            int[] tempObjects10 = new int[] {
                            FLoadResult };
                            String[] tempObjects11 = new String[1];
                            tempObjects11[0] = FLoadErrorMessage;
                            SBKMIPCommon.parsingError(
                                    5, 
                                    "Invalid Cryptographic Parameters", 
                                    saveState, 
                                    tempObjects10, 
                                    tempObjects11);
                            FLoadResult = tempObjects10[0];
                            FLoadErrorMessage = tempObjects11[0];
                        }
                    } else if (SBBufferUtils.compareContent(payloadNode.getChildNode(i).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_DATA)) {
                        if (dataCount == 0) {
                            dataCount = 1;
                        } else {
                            int[] tempObjects12 = new int[] {
                            FLoadResult };
                            String[] tempObjects13 = new String[1];
                            tempObjects13[0] = FLoadErrorMessage;
                            SBKMIPCommon.parsingError(
                                    3, 
                                    "Message contains duplicate fields", 
                                    saveState, 
                                    tempObjects12, 
                                    tempObjects13);
                            FLoadResult = tempObjects12[0];
                            FLoadErrorMessage = tempObjects13[0];
                        }
                        // Unlike setData, the parsed array is stored as returned by the node
                        // without passing through cloneArray.
                        FData = payloadNode.getChildNode(i).getValueAsByteArray();
                    } else if (SBBufferUtils.compareContent(payloadNode.getChildNode(i).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_CORRELATION_VALUE)) {
                        if (correlationValueCount == 0) {
                            correlationValueCount = 1;
                        } else {
                            int[] tempObjects14 = new int[] {
                            FLoadResult };
                            String[] tempObjects15 = new String[1];
                            tempObjects15[0] = FLoadErrorMessage;
                            SBKMIPCommon.parsingError(
                                    3, 
                                    "Message contains duplicate fields", 
                                    saveState, 
                                    tempObjects14, 
                                    tempObjects15);
                            FLoadResult = tempObjects14[0];
                            FLoadErrorMessage = tempObjects15[0];
                        }
                        FCorrelationValue = payloadNode.getChildNode(i).getValueAsByteArray();
                    } else if (SBBufferUtils.compareContent(payloadNode.getChildNode(i).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_INIT_INDICATOR)) {
                        if (initIndicatorCount == 0) {
                            initIndicatorCount = 1;
                        } else {
                            int[] tempObjects17 = new int[] {
                            FLoadResult };
                            String[] tempObjects18 = new String[1];
                            tempObjects18[0] = FLoadErrorMessage;
                            SBKMIPCommon.parsingError(
                                    3, 
                                    "Message contains duplicate fields", 
                                    saveState, 
                                    tempObjects17, 
                                    tempObjects18);
                            FLoadResult = tempObjects17[0];
                            FLoadErrorMessage = tempObjects18[0];
                        }
                        FInitIndicator = payloadNode.getChildNode(i).getValueAsBoolean();
                    } else if (SBBufferUtils.compareContent(payloadNode.getChildNode(i).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_FINAL_INDICATOR)) {
                        if (finalIndicatorCount == 0) {
                            finalIndicatorCount = 1;
                        } else {
                            int[] tempObjects19 = new int[] {
                            FLoadResult };
                            String[] tempObjects20 = new String[1];
                            tempObjects20[0] = FLoadErrorMessage;
                            SBKMIPCommon.parsingError(
                                    3, 
                                    "Message contains duplicate fields", 
                                    saveState, 
                                    tempObjects19, 
                                    tempObjects20);
                            FLoadResult = tempObjects19[0];
                            FLoadErrorMessage = tempObjects20[0];
                        }
                        FFinalIndicator = payloadNode.getChildNode(i).getValueAsBoolean();
                    } else	{
                        // An unrecognised tag is reported with code 2, and the loop goes on to the
                        // next child.
                        int[] tempObjects21 = new int[] {
                        FLoadResult };
                        String[] tempObjects22 = new String[1];
                        tempObjects22[0] = FLoadErrorMessage;
                        SBKMIPCommon.parsingError(
                                2, 
                                "Message contains unknown field(s)", 
                                saveState, 
                                tempObjects21, 
                                tempObjects22);
                        FLoadResult = tempObjects21[0];
                        FLoadErrorMessage = tempObjects22[0];
                    }
                }
                while (i < stopCond1);
            }
        }
        // Reached after both a successful walk and a failed base load; a complete item returns
        // quietly, anything else gets a final code 5 report.
        if (isSet()) {
            return;
        }
        int[] tempObjects23 = new int[] {
        FLoadResult };
        String[] tempObjects24 = new String[1];
        tempObjects24[0] = FLoadErrorMessage;
        SBKMIPCommon.parsingError(
                5, 
                "Invalid Batch Item", 
                saveState, 
                tempObjects23, 
                tempObjects24);
        FLoadResult = tempObjects23[0];
        FLoadErrorMessage = tempObjects24[0];
    }
    
    /**
     * The correlation value of the data being MACed.
     *
     * @param aValue – The value of the property.
     */
    public final void setCorrelationValue(byte[] aValue) {
        // Stores the result of SBBufferUtils.cloneArray rather than the caller's reference.
        FCorrelationValue = SBBufferUtils.cloneArray(aValue);
    }
    
    /**
     * The Cryptographic Parameters to be used for the MAC operation.
     *
     * @param aValue – The value of the property.
     */
    public final void setCryptographicParameters(TElKMIPCryptographicParameters aValue) {
        // The old instance is freed even when aValue is null, so passing null removes the
        // parameters.
        if (FCryptographicParameters != null) {
            Object[] tempObjects = new Object[] {
            FCryptographicParameters };
            SBUtils.freeAndNil(tempObjects);
            FCryptographicParameters = (TElKMIPCryptographicParameters)(tempObjects[0]);
        }
        if (aValue != null) {
            // A new instance copies aValue through assign; the caller keeps ownership of the
            // object it passed.
            FCryptographicParameters = new TElKMIPCryptographicParameters();
            FCryptographicParameters.assign(aValue);
        }
    }
    
    /**
     * The data to be MACed.
     *
     * @param aValue – The value of the property.
     */
    public final void setData(byte[] aValue) {
        FData = SBBufferUtils.cloneArray(aValue);
    }
    
    /**
     * Indicates that this is the final part of the data to be MACed.
     *
     * @param aValue – The value of the property.
     */
    public void setFinalIndicator(boolean aValue) {
        // No validation; saveToNode writes the indicator only when it is true.
        FFinalIndicator = aValue;
    }
    
    /**
     * Indicates that this is the initial request of the operation, specifying the Cryptographic
     * Parameters in order to correctly perform all subsequent requests.
     *
     * @param aValue – The value of the property.
     */
    public void setInitIndicator(boolean aValue) {
        // Plain field store; a false value is omitted when the request is saved.
        FInitIndicator = aValue;
    }
    
    /**
     * The unique identifier of the key that will be used for MACing.
     *
     * @param aValue – The value of the property.
     */
    public void setUniqueIdentifier(String aValue) {
        // Null and empty values are both accepted here and are skipped when saving.
        FUniqueIdentifier = aValue;
    }
    
    /**
     * Saves the object to the specified KMIP node.
     *
     * @param node KMIP node.
     */
    @Override
    public void saveToNode(TElKMIPNode node) {
        int i = 0;
        
        // Throws before anything is added to node, so an incomplete item leaves the node
        // unchanged.
        if (!isSet()) {
            throw new EElKMIPError("Invalid Batch Item");
        }
        //Data is okay
        super.saveToNode(node);
        // i holds the index of the new payload child; every later field is added under it in a
        // fixed order: identifier, parameters, data, correlation value, init and final indicators.
        i = node.addChildNode(new TElKMIPNode(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_REQUEST_PAYLOAD)));
        if ((FUniqueIdentifier != null)
                && (FUniqueIdentifier.length() != 0)) {
            node.getChildNode(i).addChildNode(new TElKMIPNode(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_UNIQUE_IDENTIFIER), 7, FUniqueIdentifier));
        }
        if (FCryptographicParameters != null) {
            // The parameters write themselves into a child node obtained from
            // KMIPNodeUtils.addChildAndGetNode for the payload at index i.
            FCryptographicParameters.saveToNode(KMIPNodeUtils.addChildAndGetNode(node, i, null, node.getChildNode(i)), false);
        }
        if ((FData != null)
                && (FData.length > 0)) {
            node.getChildNode(i).addChildNode(new TElKMIPNode(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_DATA), 8, FData));
        }
        if ((FCorrelationValue != null)
                && (FCorrelationValue.length > 0)) {
            node.getChildNode(i).addChildNode(new TElKMIPNode(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_CORRELATION_VALUE), 8, FCorrelationValue));
        }
        // Only true indicators are encoded; on reload a missing tag leaves the false set by clear,
        // so a false value survives a save-and-load round trip.
        if (FInitIndicator) {
            node.getChildNode(i).addChildNode(new TElKMIPNode(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_INIT_INDICATOR), FInitIndicator));
        }
        if (FFinalIndicator) {
            node.getChildNode(i).addChildNode(new TElKMIPNode(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_FINAL_INDICATOR), FFinalIndicator));
        }
    }
    
}
