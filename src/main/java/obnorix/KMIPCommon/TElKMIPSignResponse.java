/*
 * Holds a KMIP sign response batch item with a unique identifier, signature bytes and a
 * correlation value, and converts it to and from a TElKMIPNode tree. loadFromNode checks the tag
 * and clears state. It lets the base class read the common fields and find the payload child, then
 * walks that payload's children, reporting duplicate and unknown tags through
 * SBKMIPCommon.parsingError. saveToNode requires isSet, writes the base fields, and adds a payload
 * only when the result status is not 1. assign copies another instance, passing the byte fields
 * through the setters.
 */
package obnorix.KMIPCommon;

import app.crypto.support.ArrayHelper;

import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;

public class TElKMIPSignResponse extends TElKMIPResponseBatchItem {
    protected byte[] FCorrelationValue;
    /**
     * Empty and null are treated alike when saving: either way the field is omitted.
     */
    protected byte[] FSignatureData;
    protected String FUniqueIdentifier;

    public TElKMIPSignResponse() {
        super();
    }

    public TElKMIPSignResponse(int aResultStatus, int aResultReason, byte[] aBatchItemID) {
        super(aResultStatus, aResultReason, aBatchItemID);
    }

    /**
     * Passes 33 and aOperation as the first two base arguments and keeps only the identifier
     * locally.
     */
    public TElKMIPSignResponse(int aOperation, String aUniqueIdentifier, byte[] aBatchItemID) {
        super(33, aOperation, aBatchItemID);

        FUniqueIdentifier = aUniqueIdentifier;
    }

    @Override
    public void assign(TElKMIPResponseBatchItem value) {
        // The type check runs before super.assign, so a wrong type throws while this object is
        // still unchanged.
        if (!(value instanceof TElKMIPSignResponse)) {
            throw new EElKMIPError("Invalid type cast");
        }
        super.assign(value);
        TElKMIPSignResponse RefValue = (TElKMIPSignResponse) value;
        FUniqueIdentifier = RefValue.getUniqueIdentifier();
        // Byte arrays go through the setters and so through SBUtils.cloneArray; the identifier
        // string is assigned directly.
        setSignatureData(RefValue.getSignatureData());
        setCorrelationValue(RefValue.getCorrelationValue());
    }

    @Override
    public void clear() {
        super.clear();
        // Resets to empty values rather than null, which the length checks in isSet and saveToNode
        // read as length 0.
        FUniqueIdentifier = "";
        FSignatureData = SBUtils.emptyArray();
        FCorrelationValue = SBUtils.emptyArray();
    }

    public byte[] getCorrelationValue() {
        return FCorrelationValue;
    }

    public byte[] getSignatureData() {
        return FSignatureData;
    }

    public String getUniqueIdentifier() {
        return FUniqueIdentifier;
    }

    @Override
    public boolean isSet() {
        boolean result = super.isSet();
        if (result) {
            // With status 1 no identifier is needed; otherwise one is. A null identifier counts as
            // length 0. For example, status 0 with "" gives false, while status 1 with null gives
            // true.
            result = ((FResultStatus == 1) || ((FUniqueIdentifier == null ? 0 : FUniqueIdentifier.length()) > 0));
        }
        return result;
    }

    @Override
    public void loadFromNode(TElKMIPNode ANode, boolean AStrict) {
        // On a wrong tag, code 5 is reported and the method returns before clear, so the earlier
        // contents remain.
        if (!SBUtils.compareContent(ANode.getTagName(), TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_BATCH_ITEM))) {
            {
                // The one-element arrays let parsingError read and replace FLoadResult and
                // FLoadErrorMessage, which are copied back right after the call.
                int[] stub = new int[1];
                stub[0] = FLoadResult;
                String[] stub1 = new String[1];
                ArrayHelper.initialize(stub1, 0);
                stub1[0] = FLoadErrorMessage;
                SBKMIPCommon.parsingError(5, "Wrong Tag Name", AStrict, stub, stub1);
                FLoadResult = stub[0];
                FLoadErrorMessage = stub1[0];
            }
            return;
        }
        // Clearing first means a field missing from the payload ends up empty instead of keeping a
        // value from an earlier load.
        clear();
        // Only a returned index above -1 is used as the payload child.
        int PayloadIndex = baseLoadFromNode(ANode, true);
        int i = -1;
        if (PayloadIndex > -1) {
            TElKMIPNode AChildNode = ANode.getChildNode(PayloadIndex);
            // j is the last child index, and the do-while moves i from 0 to j. With three
            // children, j is 2 and i takes 0, 1 and 2. With no children, j is -1 and the loop is
            // skipped.
            int j = AChildNode.getChildNodesCount() - 1;
            if (j >= 0) {
                boolean Fld1 = false;
                boolean Fld2 = false;
                boolean Fld3 = false;
                do {
                    i++;
                    if (SBUtils.compareContent(AChildNode.getChildNode(i).getTagName(), TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_UNIQUE_IDENTIFIER))) {
                        // The flag marks the first occurrence. A repeat reports code 3, but its
                        // value still overwrites the earlier one on the next statement.
                        if (!Fld1) {
                            Fld1 = true;
                        } else {
                            int[] stub = new int[1];
                            stub[0] = FLoadResult;
                            String[] stub1 = new String[1];
                            ArrayHelper.initialize(stub1, 0);
                            stub1[0] = FLoadErrorMessage;
                            SBKMIPCommon.parsingError(3, "Message contains duplicate fields", AStrict, stub, stub1);
                            FLoadResult = stub[0];
                            FLoadErrorMessage = stub1[0];
                        }
                        FUniqueIdentifier = AChildNode.getChildNode(i).getValueAsString();
                    } else if (SBUtils.compareContent(AChildNode.getChildNode(i).getTagName(), TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_SIGNATURE_DATA))) {
                        if (!Fld2) {
                            Fld2 = true;
                        } else {
                            int[] stub = new int[1];
                            stub[0] = FLoadResult;
                            String[] stub1 = new String[1];
                            ArrayHelper.initialize(stub1, 0);
                            stub1[0] = FLoadErrorMessage;
                            SBKMIPCommon.parsingError(3, "Message contains duplicate fields", AStrict, stub, stub1);
                            FLoadResult = stub[0];
                            FLoadErrorMessage = stub1[0];
                        }
                        FSignatureData = AChildNode.getChildNode(i).getValueAsByteArray();
                    } else if (SBUtils.compareContent(AChildNode.getChildNode(i).getTagName(), TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_CORRELATION_VALUE))) {
                        if (!Fld3) {
                            Fld3 = true;
                        } else {
                            int[] stub = new int[1];
                            stub[0] = FLoadResult;
                            String[] stub1 = new String[1];
                            ArrayHelper.initialize(stub1, 0);
                            stub1[0] = FLoadErrorMessage;
                            SBKMIPCommon.parsingError(3, "Message contains duplicate fields", AStrict, stub, stub1);
                            FLoadResult = stub[0];
                            FLoadErrorMessage = stub1[0];
                        }
                        FCorrelationValue = AChildNode.getChildNode(i).getValueAsByteArray();
                    } else {
                        // Unknown tags report code 2 and are otherwise skipped, and the loop goes
                        // on to the next child.
                        int[] stub = new int[1];
                        stub[0] = FLoadResult;
                        String[] stub1 = new String[1];
                        ArrayHelper.initialize(stub1, 0);
                        stub1[0] = FLoadErrorMessage;
                        SBKMIPCommon.parsingError(2, "Message contains unknown field(s)", AStrict, stub, stub1);
                        FLoadResult = stub[0];
                        FLoadErrorMessage = stub1[0];
                    }
                } while (!(j <= i));
            }
        }
        // After the payload is read, an item with status other than 1 and no identifier reports
        // code 5.
        if (!isSet()) {
            int[] stub = new int[1];
            stub[0] = FLoadResult;
            String[] stub1 = new String[1];
            ArrayHelper.initialize(stub1, 0);
            stub1[0] = FLoadErrorMessage;
            SBKMIPCommon.parsingError(5, "Invalid Batch Item", AStrict, stub, stub1);
            FLoadResult = stub[0];
            FLoadErrorMessage = stub1[0];
        }
    }

    @Override
    public void saveToNode(TElKMIPNode ANode) {
        // Throws instead of writing an item that loadFromNode would reject.
        if (!isSet()) {
            throw new EElKMIPError("Invalid Batch Item");
        }
        super.saveToNode(ANode);
        // With status 1 no payload node is written at all, which matches isSet not requiring an
        // identifier in that case.
        if (FResultStatus != 1) {
            int tmp = ANode.addChildNode(new TElKMIPNode(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_RESPONSE_PAYLOAD)));
            // The identifier is written with type code 7 unconditionally; isSet has already
            // ensured it is non-empty on this path.
            ANode.getChildNode(tmp).addChildNode(new TElKMIPNode(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_UNIQUE_IDENTIFIER), 7, FUniqueIdentifier));
            // The byte fields use type code 8 and are skipped when null or empty.
            if ((FSignatureData != null ? FSignatureData.length : 0) > 0) {
                ANode.getChildNode(tmp).addChildNode(new TElKMIPNode(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_SIGNATURE_DATA), 8, FSignatureData));
            }
            if ((FCorrelationValue != null ? FCorrelationValue.length : 0) > 0) {
                ANode.getChildNode(tmp).addChildNode(new TElKMIPNode(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_CORRELATION_VALUE), 8, FCorrelationValue));
            }
        }
    }

    public final void setCorrelationValue(byte[] value) {
        FCorrelationValue = SBUtils.cloneArray(value);
    }

    public final void setSignatureData(byte[] value) {
        FSignatureData = SBUtils.cloneArray(value);
    }

    /**
     * Unlike the byte setters, this stores the reference as given.
     */
    public void setUniqueIdentifier(String value) {
        FUniqueIdentifier = value;
    }

    static {
        fpc_init_typed_consts_helper();
    }

    /**
     * Has an empty body, so the static initializer's call to it does nothing.
     */
    public static void fpc_init_typed_consts_helper() {
    }
}
