/*
 * Models a signature-verify request batch item. It holds a unique identifier, optional
 * cryptographic parameters, data, signature data, a correlation value and init and final
 * indicators. saveToNode writes the base batch-item fields and then appends a request-payload node
 * holding only the fields that carry a value. loadFromNode checks the tag and clears the object,
 * then lets the base class find the payload and reads its children back by tag. Parsing problems
 * go through SBKMIPCommon.parsingError, which updates the inherited FLoadResult and
 * FLoadErrorMessage. assign and the setters route arrays through cloneArray and parameters through
 * a fresh instance.
 */
package obnorix.KMIPCommon;

import app.crypto.support.ArrayHelper;

import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;

public class TElKMIPSignatureVerifyRequest extends TElKMIPRequestBatchItem 
{
    /**
     * Owned by this item: Destroy, clear and setCryptographicParameters release it through
     * freeAndNil. When null, saveToNode writes no parameters node.
     */
    protected TElKMIPCryptographicParameters FCryptographicParameters;
    /**
     * saveToNode writes this only when true, so after a save and reload a false value and an
     * absent tag look the same.
     */
    protected boolean FInitIndicator;
    protected boolean FFinalIndicator;
    /**
     * saveToNode treats null and zero length alike and skips the tag in both cases; the same holds
     * for FSignatureData and FCorrelationValue.
     */
    protected byte[] FData;
    protected byte[] FSignatureData;
    protected byte[] FCorrelationValue;
    /**
     * saveToNode omits the identifier when it is null or empty. clear sets it to "", while the
     * two-argument constructors set it or leave it untouched.
     */
    protected String FUniqueIdentifier;

    /**
     * Refuses to write when isSet is false, and isSet here only consults the base class. The base
     * fields go first, then the payload node. NODE is the index that addChildNode returns, and
     * each later child is reached again through ROOT.getChildNode(NODE). Children are appended in
     * a fixed order: identifier, parameters, data, signature, correlation value, init indicator,
     * final indicator.
     */
    @Override
    public void saveToNode(TElKMIPNode ROOT)
    {
        if (!isSet())
            throw new EElKMIPError("Invalid Batch Item");

        super.saveToNode(ROOT);
        int NODE = ROOT.addChildNode(new TElKMIPNode(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_REQUEST_PAYLOAD)));

        // 7 = text string item type
        if (FUniqueIdentifier != null && FUniqueIdentifier.length() != 0)
            ROOT.getChildNode(NODE).addChildNode(new TElKMIPNode(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_UNIQUE_IDENTIFIER), 7, FUniqueIdentifier));

        // The parameters write their own subtree into the node the helper returns; the helper is
        // handed the payload node and its index, and the false flag passes to the parameters'
        // saveToNode.
        if (FCryptographicParameters != null)
            FCryptographicParameters.saveToNode(KMIPNodeHelper.getChildNodeOrNew(ROOT, NODE, null, ROOT.getChildNode(NODE)), false);

        // 8 = byte string item type
        if ((FData != null ? FData.length : 0) > 0)
            ROOT.getChildNode(NODE).addChildNode(new TElKMIPNode(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_DATA), 8, FData));

        if ((FSignatureData != null ? FSignatureData.length : 0) > 0)
            ROOT.getChildNode(NODE).addChildNode(new TElKMIPNode(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_SIGNATURE_DATA), 8, FSignatureData));

        if ((FCorrelationValue != null ? FCorrelationValue.length : 0) > 0)
            ROOT.getChildNode(NODE).addChildNode(new TElKMIPNode(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_CORRELATION_VALUE), 8, FCorrelationValue));

        // Uses the boolean node constructor, so the tag carries the value true.
        if (FInitIndicator)
            ROOT.getChildNode(NODE).addChildNode(new TElKMIPNode(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_INIT_INDICATOR), FInitIndicator));

        if (FFinalIndicator)
            ROOT.getChildNode(NODE).addChildNode(new TElKMIPNode(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_FINAL_INDICATOR), FFinalIndicator));
    }

    /**
     * Leaves every field at its Java default: arrays and identifier null, indicators false,
     * parameters null. saveToNode copes with those nulls through its own checks.
     */
    public TElKMIPSignatureVerifyRequest()
    {

    }

    /**
     * Passes the caller's operation code to the base class and leaves this class's fields at their
     * defaults.
     */
    public TElKMIPSignatureVerifyRequest(int operation, byte[] batchItemId)
    {
        super(operation, batchItemId);
    }

    /**
     * Fixes the operation to the signature-verify code and starts the arrays as SBUtils.emptyArray
     * rather than null.
     */
    public TElKMIPSignatureVerifyRequest(String uniqueIdentifierValue, byte[] batchItemId)
    {
        super(34/*SB_KMIP_OPERATION_SIGNATURE_VERIFY*/, batchItemId);
        FCryptographicParameters = null;
        FInitIndicator = false;
        FFinalIndicator = false;
        FData = SBUtils.emptyArray();
        FSignatureData = SBUtils.emptyArray();
        FCorrelationValue = SBUtils.emptyArray();
        FUniqueIdentifier = uniqueIdentifierValue;
    }

    static public void  fpc_init_typed_consts_helper()
    {
    }

    static
    {
        fpc_init_typed_consts_helper();
    }


    /**
     * Releases the owned parameters before the base class tears down its own state.
     */
    @Override
    public void Destroy()
    {
        if (FCryptographicParameters != null)
        {
            // freeAndNil works on a one-slot Object array, so the field is read back from
            // holder[0] to stay in step with what freeAndNil left in the slot.
            Object[] holder = {FCryptographicParameters};
            SBUtils.freeAndNil(holder);
            FCryptographicParameters = (TElKMIPCryptographicParameters)(holder[0]);
        }
        super.Destroy();
    }

    /**
     * instanceof is false for null as well as for any other batch-item type, so both cases throw
     * EElKMIPError before anything is copied.
     */
    @Override
    public void assign(TElKMIPRequestBatchItem batchItem)
    {
        if (!(batchItem instanceof TElKMIPSignatureVerifyRequest))
            throw new EElKMIPError("Invalid type cast");

        // The base fields are copied first, then this class's fields. The arrays go through the
        // setters and so through cloneArray, and the parameters through
        // setCryptographicParameters.
        super.assign(batchItem);

        FUniqueIdentifier = ((TElKMIPSignatureVerifyRequest)batchItem).getUniqueIdentifier();
        setData(((TElKMIPSignatureVerifyRequest)batchItem).getData());
        setSignatureData(((TElKMIPSignatureVerifyRequest)batchItem).getSignatureData());
        setCorrelationValue(((TElKMIPSignatureVerifyRequest)batchItem).getCorrelationValue());
        FInitIndicator = ((TElKMIPSignatureVerifyRequest)batchItem).getInitIndicator();
        FFinalIndicator = ((TElKMIPSignatureVerifyRequest)batchItem).getFinalIndicator();
        setCryptographicParameters(((TElKMIPSignatureVerifyRequest)batchItem).getCryptographicParameters());
    }

    /**
     * Resets to an empty request: identifier "", indicators false, arrays set to emptyArray,
     * parameters released. loadFromNode calls this before reading, so no field from an earlier
     * load survives.
     */
    @Override
    public void clear()
    {
        super.clear();
        FUniqueIdentifier = "";
        FInitIndicator = false;
        FFinalIndicator = false;
        FData = SBUtils.emptyArray();
        FSignatureData = SBUtils.emptyArray();
        FCorrelationValue = SBUtils.emptyArray();
        if (FCryptographicParameters != null)
        {
            Object[] holder = {FCryptographicParameters};
            SBUtils.freeAndNil(holder);
            FCryptographicParameters = (TElKMIPCryptographicParameters)(holder[0]);
        }
    }
    public byte[] getCorrelationValue() 
    {
        return FCorrelationValue;
    }

    public TElKMIPCryptographicParameters getCryptographicParameters() 
    {
        return FCryptographicParameters;
    }

    public byte[] getData() 
    {
        return FData;
    }

    public boolean getFinalIndicator() 
    {
        return FFinalIndicator;
    }

    public boolean getInitIndicator() 
    {
        return FInitIndicator;
    }

    public byte[] getSignatureData() 
    {
        return FSignatureData;
    }

    public String getUniqueIdentifier() 
    {
        return FUniqueIdentifier;
    }

    /**
     * Only the base class's notion of completeness is checked. An item with no identifier or data
     * still passes, and both saveToNode and loadFromNode rely on this result.
     */
    @Override
    public boolean isSet()
    {
        return super.isSet();
    }

    /**
     * Each payload child is matched against the seven known tags in turn. A repeated tag is
     * reported, yet its value still overwrites the earlier one, and an unknown tag is reported
     * without stopping the loop. strictLoad is handed to every parsingError call, which decides
     * how to react.
     */
    @Override
    public void loadFromNode(TElKMIPNode ROOT, boolean strictLoad)
    {
        boolean uniqueIdentifierFound = false;
        boolean cryptographicParametersFound = false;
        boolean dataFound = false;
        boolean signatureDataFound = false;
        boolean correlationValueFound = false;
        boolean initIndicatorFound = false;
        boolean finalIndicatorFound = false;
        int PAYLOAD = 0;
        // On a wrong root tag the method returns before clear, so the fields keep whatever they
        // held before the call.
        if (!SBUtils.compareContent(ROOT.getTagName(), TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_BATCH_ITEM)))
        {
            // parsingError takes one-element holder arrays for the result and message; copying
            // them back afterwards is what makes its changes reach the fields.
            int[] resultHolder = {FLoadResult};
            String[] messageHolder = new String[1];
            ArrayHelper.initStrings(messageHolder, 0);
            messageHolder[0] = FLoadErrorMessage;
            SBKMIPCommon.parsingError(5, "Wrong Tag Name", strictLoad, resultHolder, messageHolder);
            FLoadResult = resultHolder[0];
            FLoadErrorMessage = messageHolder[0];
            return;
        }

        clear();
        // The base class reads its own fields and returns the child index of the payload node, or
        // a negative value when none is usable.
        PAYLOAD = baseLoadFromNode(ROOT, true);
        // This branch skips the payload loop but does not return. The isSet check at the end still
        // runs, so an invalid item can be reported twice.
        if (PAYLOAD <= -1)
        {
            int[] resultHolder = {FLoadResult};
            String[] messageHolder = new String[1];
            ArrayHelper.initStrings(messageHolder, 0);
            messageHolder[0] = FLoadErrorMessage;
            SBKMIPCommon.parsingError(5, "Invalid Batch Item", strictLoad, resultHolder, messageHolder);
            FLoadResult = resultHolder[0];
            FLoadErrorMessage = messageHolder[0];
        }
        else
        {
            TElKMIPNode PL = ROOT.getChildNode(PAYLOAD);
            // item always equals index; every child of the payload is visited exactly once.
            for (int index = 0, item = 0, lastIndex = PL.getChildNodesCount() - 1; index <= lastIndex; index++)
            {
                item = index;
                if (SBUtils.compareContent(PL.getChildNode(item).getTagName(), TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_UNIQUE_IDENTIFIER)))
                {
                    // The flag only detects repeats. For identifiers "a" then "b", an error is
                    // reported on "b" and FUniqueIdentifier ends as "b".
                    if (!uniqueIdentifierFound)
                        uniqueIdentifierFound = true;
                    else
                    {
                        int[] resultHolder = {FLoadResult};
                        String[] messageHolder = new String[1];
                        ArrayHelper.initStrings(messageHolder, 0);
                        messageHolder[0] = FLoadErrorMessage;
                        SBKMIPCommon.parsingError(3, "Message contains duplicate fields", strictLoad, resultHolder, messageHolder);
                        FLoadResult = resultHolder[0];
                        FLoadErrorMessage = messageHolder[0];
                    }
                    FUniqueIdentifier = PL.getChildNode(item).getValueAsString();
                    continue;
                }

                if (SBUtils.compareContent(PL.getChildNode(item).getTagName(), TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_CRYPTOGRAPHIC_PARAMETERS)))
                {
                    if (!cryptographicParametersFound)
                        cryptographicParametersFound = true;
                    else
                    {
                        int[] resultHolder = {FLoadResult};
                        String[] messageHolder = new String[1];
                        ArrayHelper.initStrings(messageHolder, 0);
                        messageHolder[0] = FLoadErrorMessage;
                        SBKMIPCommon.parsingError(3, "Message contains duplicate fields", strictLoad, resultHolder, messageHolder);
                        FLoadResult = resultHolder[0];
                        FLoadErrorMessage = messageHolder[0];
                    }
                    // A new instance is created for each occurrence of the tag, so a duplicate
                    // parameters node replaces the earlier object in the field.
                    FCryptographicParameters = new TElKMIPCryptographicParameters();
                    try
                    {
                        // The nested load always runs with strictLoad false, whatever the caller
                        // asked for.
                        FCryptographicParameters.loadFromNode(PL.getChildNode(item), false);
                    }
                    catch (java.lang.Throwable e)
                    {
                        Object[] holder = {FCryptographicParameters};
                        SBUtils.freeAndNil(holder);
                        FCryptographicParameters = (TElKMIPCryptographicParameters)(holder[0]);
                        int[] resultHolder = {FLoadResult};
                        String[] messageHolder = new String[1];
                        ArrayHelper.initStrings(messageHolder, 0);
                        messageHolder[0] = FLoadErrorMessage;
                        SBKMIPCommon.parsingError(5, "Invalid Cryptographic Parameters", strictLoad, resultHolder, messageHolder);
                        FLoadResult = resultHolder[0];
                        FLoadErrorMessage = messageHolder[0];
                    }
                    continue;
                }

                if (SBUtils.compareContent(PL.getChildNode(item).getTagName(), TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_DATA)))
                {
                    if (!dataFound)
                        dataFound = true;
                    else
                    {
                        int[] resultHolder = {FLoadResult};
                        String[] messageHolder = new String[1];
                        ArrayHelper.initStrings(messageHolder, 0);
                        messageHolder[0] = FLoadErrorMessage;
                        SBKMIPCommon.parsingError(3, "Message contains duplicate fields", strictLoad, resultHolder, messageHolder);
                        FLoadResult = resultHolder[0];
                        FLoadErrorMessage = messageHolder[0];
                    }
                    // The node's value is taken as a byte array; FSignatureData and
                    // FCorrelationValue below use the same accessor.
                    FData = PL.getChildNode(item).getValueAsByteArray();
                    continue;
                }

                if (SBUtils.compareContent(PL.getChildNode(item).getTagName(), TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_SIGNATURE_DATA)))
                {
                    if (!signatureDataFound)
                        signatureDataFound = true;
                    else
                    {
                        int[] resultHolder = {FLoadResult};
                        String[] messageHolder = new String[1];
                        ArrayHelper.initStrings(messageHolder, 0);
                        messageHolder[0] = FLoadErrorMessage;
                        SBKMIPCommon.parsingError(3, "Message contains duplicate fields", strictLoad, resultHolder, messageHolder);
                        FLoadResult = resultHolder[0];
                        FLoadErrorMessage = messageHolder[0];
                    }
                    FSignatureData = PL.getChildNode(item).getValueAsByteArray();
                    continue;
                }

                if (SBUtils.compareContent(PL.getChildNode(item).getTagName(), TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_CORRELATION_VALUE)))
                {
                    if (!correlationValueFound)
                        correlationValueFound = true;
                    else
                    {
                        int[] resultHolder = {FLoadResult};
                        String[] messageHolder = new String[1];
                        ArrayHelper.initStrings(messageHolder, 0);
                        messageHolder[0] = FLoadErrorMessage;
                        SBKMIPCommon.parsingError(3, "Message contains duplicate fields", strictLoad, resultHolder, messageHolder);
                        FLoadResult = resultHolder[0];
                        FLoadErrorMessage = messageHolder[0];
                    }
                    FCorrelationValue = PL.getChildNode(item).getValueAsByteArray();
                    continue;
                }

                if (SBUtils.compareContent(PL.getChildNode(item).getTagName(), TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_INIT_INDICATOR)))
                {
                    if (!initIndicatorFound)
                        initIndicatorFound = true;
                    else
                    {
                        int[] resultHolder = {FLoadResult};
                        String[] messageHolder = new String[1];
                        ArrayHelper.initStrings(messageHolder, 0);
                        messageHolder[0] = FLoadErrorMessage;
                        SBKMIPCommon.parsingError(3, "Message contains duplicate fields", strictLoad, resultHolder, messageHolder);
                        FLoadResult = resultHolder[0];
                        FLoadErrorMessage = messageHolder[0];
                    }
                    // The indicator takes the node's boolean value, so an explicit false tag loads
                    // as false.
                    FInitIndicator = PL.getChildNode(item).getValueAsBoolean();
                    continue;
                }

                if (SBUtils.compareContent(PL.getChildNode(item).getTagName(), TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_FINAL_INDICATOR)))
                {
                    if (!finalIndicatorFound)
                        finalIndicatorFound = true;
                    else
                    {
                        int[] resultHolder = {FLoadResult};
                        String[] messageHolder = new String[1];
                        ArrayHelper.initStrings(messageHolder, 0);
                        messageHolder[0] = FLoadErrorMessage;
                        SBKMIPCommon.parsingError(3, "Message contains duplicate fields", strictLoad, resultHolder, messageHolder);
                        FLoadResult = resultHolder[0];
                        FLoadErrorMessage = messageHolder[0];
                    }
                    FFinalIndicator = PL.getChildNode(item).getValueAsBoolean();
                    continue;
                }

                // Reached only when no known tag matched, since every matched branch ends in
                // continue. Later known fields still load after an unknown one.
                int[] resultHolder = {FLoadResult};
                String[] messageHolder = new String[1];
                ArrayHelper.initStrings(messageHolder, 0);
                messageHolder[0] = FLoadErrorMessage;
                SBKMIPCommon.parsingError(2, "Message contains unknown field(s)", strictLoad, resultHolder, messageHolder);
                FLoadResult = resultHolder[0];
                FLoadErrorMessage = messageHolder[0];
            }
        }
        // Runs on every path that gets past the tag check, including the one where the payload was
        // missing.
        if (!isSet())
        {
            int[] resultHolder = {FLoadResult};
            String[] messageHolder = new String[1];
            ArrayHelper.initStrings(messageHolder, 0);
            messageHolder[0] = FLoadErrorMessage;
            SBKMIPCommon.parsingError(5, "Invalid Batch Item", strictLoad, resultHolder, messageHolder);
            FLoadResult = resultHolder[0];
            FLoadErrorMessage = messageHolder[0];
        }
    }

    /**
     * Stores the result of cloneArray rather than the caller's reference; setData and
     * setSignatureData do the same.
     */
    public final void setCorrelationValue(byte[] value)
    {
        FCorrelationValue = SBUtils.cloneArray(value);
    }

    /**
     * The current parameters are released first. A non-null value then yields a new instance
     * filled through assign, while null only releases the old one.
     */
    public final void setCryptographicParameters(TElKMIPCryptographicParameters value)
    {
        if (FCryptographicParameters != null)
        {
            Object[] holder = {FCryptographicParameters};
            SBUtils.freeAndNil(holder);
            FCryptographicParameters = (TElKMIPCryptographicParameters)(holder[0]);
        }
        if (value != null)
        {
            FCryptographicParameters = new TElKMIPCryptographicParameters();
            FCryptographicParameters.assign(value);
        }
    }

    public final void setData(byte[] value)
    {
        FData = SBUtils.cloneArray(value);
    }

    /**
     * Only true is written on save.
     */
    public void setFinalIndicator(boolean value) 
    {
        FFinalIndicator = value;
    }

    public void setInitIndicator(boolean value) 
    {
        FInitIndicator = value;
    }

    public final void setSignatureData(byte[] value)
    {
        FSignatureData = SBUtils.cloneArray(value);
    }

    /**
     * Stored as given; null and "" both keep the identifier out of saveToNode's output.
     */
    public void setUniqueIdentifier(String value) 
    {
        FUniqueIdentifier = value;
    }

}
