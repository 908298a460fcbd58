/*
 * Holds one batch-item response to a signature verification. On top of the base result fields it
 * carries a unique identifier, a validity indicator, and optional data and correlation value.
 * loadFromNode checks the batch-item tag and clears the object, then lets baseLoadFromNode read
 * the common fields and find the payload child, and walks that payload's children by tag;
 * saveToNode does the reverse once isSet passes. Both directions go through isSet, so a response
 * whose status is not 1 needs a non-empty identifier and an indicator in 1..3. Parse problems go
 * to SBKMIPCommon.parsingError, which receives FLoadResult and FLoadErrorMessage in one-element
 * arrays and may update them.
 */
package obnorix.KMIP;

import app.crypto.support.ArrayHelper;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;

public class TElKMIPSignatureVerifyResponse extends  TElKMIPResponseBatchItem
{
    /**
     * The byte fields start as empty arrays in the status constructors and in clear; saveToNode
     * leaves them out when they are null or empty.
     */
    protected byte[] FData;
    protected byte[] FCorrelationValue;
    protected String FUniqueIdentifier;
    /**
     * Zero means unset; setValidityIndicator admits only 1..3.
     */
    protected int FValidityIndicator;
    public TElKMIPSignatureVerifyResponse(int AOperation, int AResultStatus, byte[] AResultMessage)
    {
        super(AOperation, AResultStatus, AResultMessage);
    }

    /**
     * Goes through setValidityIndicator, so an indicator outside 1..3 throws EElKMIPError after
     * the base fields are already set; the identifier is stored without any check.
     */
    public TElKMIPSignatureVerifyResponse(int AResultStatus, String AUniqueIdentifier, int AValidityIndicator, byte[] AResultMessage)
    {
        this(AResultStatus, AResultMessage);
        FUniqueIdentifier = AUniqueIdentifier;
        setValidityIndicator(AValidityIndicator);
    }

    public TElKMIPSignatureVerifyResponse(int AResultStatus, byte[] AResultMessage)
    {
        // The operation code is fixed at 34 for this response type, whereas the first constructor
        // takes it from the caller.
        super(34, AResultStatus, AResultMessage);
        FUniqueIdentifier = "";
        FValidityIndicator = 0;
        FData = SBUtils.emptyArray();
        FCorrelationValue = SBUtils.emptyArray();
    }

    @Override
    public void assign(TElKMIPResponseBatchItem Source)
    {
        // The type is checked before super.assign, so a wrong source type leaves this object
        // untouched.
        if (!(Source instanceof TElKMIPSignatureVerifyResponse))
            throw new EElKMIPError("Invalid type cast");
        super.assign(Source);
        TElKMIPSignatureVerifyResponse src = (TElKMIPSignatureVerifyResponse)Source;
        FUniqueIdentifier = src.getUniqueIdentifier();
        setData(src.getData());
        setCorrelationValue(src.getCorrelationValue());
        // Copied straight into the field, skipping the 1..3 check in setValidityIndicator.
        FValidityIndicator = src.getValidityIndicator();
    }

    @Override
    public void clear()
    {
        super.clear();
        FUniqueIdentifier = "";
        FValidityIndicator = 0;
        FData = SBUtils.emptyArray();
        FCorrelationValue = SBUtils.emptyArray();
    }


    public byte[] getCorrelationValue() {
        return FCorrelationValue;
    }

    public byte[] getData() {
        return FData;
    }

    public String getUniqueIdentifier() {
        return FUniqueIdentifier;
    }

    public int getValidityIndicator() {
        return FValidityIndicator;
    }

    @Override
    public boolean isSet()
    {
        boolean result = false;
        // The base fields must be set first, and nothing below can make up for them.
        if (!super.isSet())
            return result;
        // With status 1 no payload is required, which matches saveToNode writing no payload in
        // that case.
        if (FResultStatus == 1)
        {
            result = true;
            return result;
        }
        // Example: identifier "k1" with indicator 2 passes, while an empty identifier or indicator
        // 0 (the cleared value) fails.
        result = (FUniqueIdentifier != null) && (FUniqueIdentifier.length() != 0) && (FValidityIndicator > 0);
        return result;
    }

    @Override
    public void loadFromNode(TElKMIPNode ANode, boolean AFailOnExtraFields)
    {
        // On a wrong tag the error is reported and the method returns without clearing, so earlier
        // field values stay.
        if (!SBBufferUtils.compareContent(ANode.getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_BATCH_ITEM))
        {
            // The one-element arrays let parsingError write back a new load result and message,
            // which are then copied into the fields; each error below repeats this pattern.
            int[] loadResult = {FLoadResult};
            String[] errorMessage = new String[1];
            ArrayHelper.initStringArray(errorMessage, 0);
            errorMessage[0] = FLoadErrorMessage;
            SBKMIPCommon.parsingError(5, "Wrong Tag Name", AFailOnExtraFields, loadResult, errorMessage);
            FLoadResult = loadResult[0];
            FLoadErrorMessage = errorMessage[0];
            return;
        }
        // Clearing before loading means fields missing from the node end up empty or zero instead
        // of keeping values from an earlier load.
        clear();
        // A negative n means no payload child was found, so the loop is skipped and the isSet
        // check at the end decides.
        int n = baseLoadFromNode(ANode, true);
        if (n > -1)
        {
            // From here on, ANode refers to the payload and not to the batch item passed in.
            ANode = ANode.getChildNode(n);
            int i = -1;
            int loopTo = ANode.getChildNodesCount() - 1;
            boolean hasIdentifier_ = false;
            boolean hasValidity_ = false;
            boolean hasData_ = false;
            boolean hasCorrelation_ = false;
            // i starts at -1 and is incremented first, so the do-while visits children 0..loopTo;
            // the guard skips the loop for an empty payload.
            if (loopTo >= 0)
                do
                {
                    ++i;
                    if (SBBufferUtils.compareContent(ANode.getChildNode(i).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_UNIQUE_IDENTIFIER))
                    {
                        // A repeated tag is reported, yet if parsingError returns, the later value
                        // still overwrites the earlier one.
                        if (!hasIdentifier_)
                            hasIdentifier_ = true;
                        else
                        {
                            int[] loadResult = {FLoadResult};
                            String[] errorMessage = new String[1];
                            ArrayHelper.initStringArray(errorMessage, 0);
                            errorMessage[0] = FLoadErrorMessage;
                            SBKMIPCommon.parsingError(3, "Message contains duplicate fields", AFailOnExtraFields, loadResult, errorMessage);
                            FLoadResult = loadResult[0];
                            FLoadErrorMessage = errorMessage[0];
                        }
                        FUniqueIdentifier = ANode.getChildNode(i).getValueAsString();
                    }
                    else if (SBBufferUtils.compareContent(ANode.getChildNode(i).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_VALIDITY_INDICATOR))
                    {
                        if (!hasValidity_)
                            hasValidity_ = true;
                        else
                        {
                            int[] loadResult = {FLoadResult};
                            String[] errorMessage = new String[1];
                            ArrayHelper.initStringArray(errorMessage, 0);
                            errorMessage[0] = FLoadErrorMessage;
                            SBKMIPCommon.parsingError(3, "Message contains duplicate fields", AFailOnExtraFields, loadResult, errorMessage);
                            FLoadResult = loadResult[0];
                            FLoadErrorMessage = errorMessage[0];
                        }
                        // The value is stored before the range check that follows, so a rejected
                        // indicator stays in the field. Example of the check: 0 gives -1 ^
                        // 0x80000000 = 0x7FFFFFFF and is rejected, 4 gives 3 ^ 0x80000000 =
                        // -2147483645 and is rejected, and 3 gives -2147483646 and passes.
                        FValidityIndicator = ANode.getChildNode(i).getValueAsInteger();
                        // only 1..3 are known validity indicators (unsigned range check)
                        if ((FValidityIndicator - 1 ^ 0x80000000) >= -2147483645)
                        {
                            int[] loadResult = {FLoadResult};
                            String[] errorMessage = new String[1];
                            ArrayHelper.initStringArray(errorMessage, 0);
                            errorMessage[0] = FLoadErrorMessage;
                            SBKMIPCommon.parsingError(4, "Unknown Validity Indicator", AFailOnExtraFields, loadResult, errorMessage);
                            FLoadResult = loadResult[0];
                            FLoadErrorMessage = errorMessage[0];
                        }
                    }
                    else if (SBBufferUtils.compareContent(ANode.getChildNode(i).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_DATA))
                    {
                        if (!hasData_)
                            hasData_ = true;
                        else
                        {
                            int[] loadResult = {FLoadResult};
                            String[] errorMessage = new String[1];
                            ArrayHelper.initStringArray(errorMessage, 0);
                            errorMessage[0] = FLoadErrorMessage;
                            SBKMIPCommon.parsingError(3, "Message contains duplicate fields", AFailOnExtraFields, loadResult, errorMessage);
                            FLoadResult = loadResult[0];
                            FLoadErrorMessage = errorMessage[0];
                        }
                        FData = ANode.getChildNode(i).getValueAsByteArray();
                    }
                    else if (SBBufferUtils.compareContent(ANode.getChildNode(i).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_CORRELATION_VALUE))
                    {
                        if (!hasCorrelation_)
                            hasCorrelation_ = true;
                        else
                        {
                            int[] loadResult = {FLoadResult};
                            String[] errorMessage = new String[1];
                            ArrayHelper.initStringArray(errorMessage, 0);
                            errorMessage[0] = FLoadErrorMessage;
                            SBKMIPCommon.parsingError(3, "Message contains duplicate fields", AFailOnExtraFields, loadResult, errorMessage);
                            FLoadResult = loadResult[0];
                            FLoadErrorMessage = errorMessage[0];
                        }
                        FCorrelationValue = ANode.getChildNode(i).getValueAsByteArray();
                    }
                    else
                    {
                        // Any other tag in the payload counts as an unknown field and is reported
                        // with code 2.
                        int[] loadResult = {FLoadResult};
                        String[] errorMessage = new String[1];
                        ArrayHelper.initStringArray(errorMessage, 0);
                        errorMessage[0] = FLoadErrorMessage;
                        SBKMIPCommon.parsingError(2, "Message contains unknown field(s)", AFailOnExtraFields, loadResult, errorMessage);
                        FLoadResult = loadResult[0];
                        FLoadErrorMessage = errorMessage[0];
                    }
                }
                while (!(i + 1 > loopTo));
        }
        // Runs even when no payload was found, so a status other than 1 without a payload is
        // reported as an invalid batch item.
        if (!isSet())
        {
            int[] loadResult = {FLoadResult};
            String[] errorMessage = new String[1];
            ArrayHelper.initStringArray(errorMessage, 0);
            errorMessage[0] = FLoadErrorMessage;
            SBKMIPCommon.parsingError(5, "Invalid Batch Item", AFailOnExtraFields, loadResult, errorMessage);
            FLoadResult = loadResult[0];
            FLoadErrorMessage = errorMessage[0];
            return;
        }
    }

    /**
     * Does no field setup of its own, unlike the status constructors, which set empty arrays and
     * an empty identifier.
     */
    public TElKMIPSignatureVerifyResponse()
    {
    }

    @Override
    public void saveToNode(TElKMIPNode ANode)
    {
        // Throws rather than writing a partial item, so callers must make isSet true first.
        if (!isSet())
            throw new EElKMIPError("Invalid Batch Item");
        super.saveToNode(ANode);
        // With status 1 only the base fields are written and no payload node is added.
        if (FResultStatus != 1)
        {
            // addChildNode returns the new child's index, which is used to fetch the payload node
            // for each field added to it.
            int n = ANode.addChildNode(new TElKMIPNode(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_RESPONSE_PAYLOAD)));
            ANode.getChildNode(n).addChildNode(new TElKMIPNode(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_UNIQUE_IDENTIFIER), 7, FUniqueIdentifier));
            ANode.getChildNode(n).addChildNode(new TElKMIPNode(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_VALIDITY_INDICATOR), 5, FValidityIndicator, null));
            // Identifier and indicator are always written here, while data and correlation value
            // are added only when non-empty.
            if ((FData != null) && (FData.length > 0))
            {
                ANode.getChildNode(n).addChildNode(new TElKMIPNode(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_DATA), 8, FData));
            }
            if ((FCorrelationValue != null) && (FCorrelationValue.length > 0))
                ANode.getChildNode(n).addChildNode(new TElKMIPNode(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_CORRELATION_VALUE), 8, FCorrelationValue));
        }
    }

    public final void setCorrelationValue(byte[] AValue)
    {
        FCorrelationValue = SBBufferUtils.cloneArray(AValue);
    }

    public final void setData(byte[] AValue)
    {
        FData = SBBufferUtils.cloneArray(AValue);
    }

    public void setUniqueIdentifier(String AValue)
    {
        FUniqueIdentifier = AValue;
    }

    /**
     * Example of the check: 1 passes because 0 ^ 0x80000000 = Integer.MIN_VALUE is below the
     * bound, while 0, 4 and any negative input throw.
     */
    public final void setValidityIndicator(int AValue)
    {
        // only 1..3 are known validity indicators (unsigned range check)
        if ((AValue - 1 ^ 0x80000000) >= -2147483645)
            throw new EElKMIPError("Unknown Validity Indicator");
        FValidityIndicator = AValue;
    }

    /**
     * Empty; the static block calls it once when the class loads, so as written it has no effect.
     */
    public static void fpc_init_typed_consts_helper() {
    }

    static {
        fpc_init_typed_consts_helper();
    }

}
