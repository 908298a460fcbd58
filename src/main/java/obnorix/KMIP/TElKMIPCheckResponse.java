/*
 * Holds the result of a KMIP Check operation: a unique identifier plus an optional usage limits
 * count, cryptographic usage mask and lease time, on top of the base response batch item.
 * loadFromNode checks the Batch Item tag, lets the base class read the header, then reads the
 * response payload children into the four fields. Wrong, duplicate or unknown tags are reported
 * through SBKMIPCommon.parsingError. saveToNode does the reverse and refuses to write an item for
 * which isSet is false. isSet is also the last check of every load whose tag matches.
 */
package obnorix.KMIP;

import app.crypto.support.ArrayHelper;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.TByteArrayConst;

/**
 * Represents a response on KMIP check function.
 * Please consult KMIP specs on Check function
 *         parameters.
 */
public class TElKMIPCheckResponse extends TElKMIPResponseBatchItem {
    /**
     * Written only inside the payload; an empty value here makes isSet false unless the result
     * status is 1.
     */
    protected String FUniqueIdentifier;

    /**
     * Read as a 64-bit integer on load; saveToNode writes it only when it is greater than zero.
     */
    protected long FUsageLimitsCount;

    /**
     * Written only when greater than zero, so a mask of 0 and an absent mask serialize the same
     * way.
     */
    protected int FCryptographicUsageMask;

    /**
     * Same save rule as the mask: a lease time of 0 or less produces no Lease Time node.
     */
    protected int FLeaseTime;

    static {
        fpc_init_typed_consts_helper();
    }

    /**
     * Creates an instance of TElKMIPCheckResponse.
     *
     * @param AResultStatus result status for the response
     * @param uniqueIdentifier Unique Identifier parameter for the response.
     * @param AMessageID ID of the response that matches the ID of the request.
     */
    public TElKMIPCheckResponse(int AResultStatus, String uniqueIdentifier, byte[] AMessageID) {
        // Fixes the operation code to 9 for this response type. clear() runs before the identifier
        // is stored because it resets FUniqueIdentifier to an empty string and would otherwise
        // wipe the argument.
        super(9, AResultStatus, AMessageID);
        clear();
        FUsageLimitsCount = 0;
        FCryptographicUsageMask = 0;
        FLeaseTime = 0;
        FUniqueIdentifier = uniqueIdentifier;
    }

    /**
     * Creates an instance of TElKMIPCheckResponse.
     *
     * @param AOperation operation code for the object instance.
     * @param AResultStatus result status for the object instance.
     * @param AMessageID ID of the object instance.
     */
    public TElKMIPCheckResponse(int AOperation, int AResultStatus, byte[] AMessageID) {
        // Leaves the payload fields at Java defaults, so FUniqueIdentifier stays null until it is
        // set or loaded; isSet treats null the same as empty.
        super(AOperation, AResultStatus, AMessageID);
    }

    /**
     * Creates an instance of TElKMIPCheckResponse.
     *
     * Creates an empty instance of the object.
     */
    public TElKMIPCheckResponse() {
    }

    public static void fpc_init_typed_consts_helper() {
    }


    /**
     * Assigns a value to the current object instance from another object instance.
     *
     * @param ASource reference to the value source
     */
    @Override
    public void assign(TElKMIPResponseBatchItem ASource) {
        // The type check comes before any cast, so a different batch item class fails with
        // EElKMIPError instead of a ClassCastException.
        if (!(ASource instanceof TElKMIPCheckResponse)) {
            throw new EElKMIPError("Invalid type cast");
        }

        // Base fields are copied first; the four payload values follow, and the identifier string
        // is shared by reference.
        super.assign(ASource);

        FUniqueIdentifier = ((TElKMIPCheckResponse) (ASource)).getUniqueIdentifier();
        FUsageLimitsCount = ((TElKMIPCheckResponse) (ASource)).getUsageLimitsCount();
        FCryptographicUsageMask = ((TElKMIPCheckResponse) (ASource)).getCryptographicUsageMask();
        FLeaseTime = ((TElKMIPCheckResponse) (ASource)).getLeaseTime();
    }


    /**
     * Clears all values and resets the object to the empty state.
     */
    @Override
    public void clear() {
        // Resets to the values the save path treats as absent: an empty identifier and zero
        // numbers.
        super.clear();
        FUniqueIdentifier = "";
        FUsageLimitsCount = 0;
        FCryptographicUsageMask = 0;
        FLeaseTime = 0;
    }


    /**
     * Contains the bit set defining permitted cryptographic operations for
     *         the current key.
     */
    public int getCryptographicUsageMask() {
        return FCryptographicUsageMask;
    }


    /**
     * Contains the lease time.
     */
    public int getLeaseTime() {
        return FLeaseTime;
    }


    /**
     * Contains a name to refer to the object by using this name in later
     *         operations.
     */
    public String getUniqueIdentifier() {
        return FUniqueIdentifier;
    }


    /**
     * Contains the number of authorized usings of a key.
     */
    public long getUsageLimitsCount() {
        return FUsageLimitsCount;
    }


    /**
     * Checks if the current object instance is set (contains a valid value) or not.
     *
     * @return True if the object is set, False otherwise.
     */
    @Override
    public boolean isSet() {
        // A base item that is not set is never set here. With result status 1 no payload is
        // needed; any other status requires a non-empty identifier, e.g. status 0 with identifier
        // "" returns false.
        if (super.isSet()) {
            if (FResultStatus == 1) {
                return true;
            }

            if ((FUniqueIdentifier != null) && !(FUniqueIdentifier.length() == 0)) {
                return true;
            }
        }

        return false;
    }


    /**
     * Reads a Batch Item node. strict is forwarded to every parsingError call, which gets
     * FLoadResult and FLoadErrorMessage in one-element arrays so it can change them, and the
     * results are copied back afterwards.
     */
    @Override
    public void loadFromNode(TElKMIPNode node, boolean strict) {
        TElKMIPNode L1;

        if (!SBBufferUtils.compareContent(node.getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_BATCH_ITEM)) {
            // On a wrong tag the method returns before clear(), so values from an earlier load or
            // setter stay in place.
            int[] tempVar = new int[]{FLoadResult};
            String[] tempVar2 = new String[1];
            ArrayHelper.clearElement(tempVar2, 0);
            tempVar2[0] = FLoadErrorMessage;
            SBKMIPCommon.parsingError(5, "Wrong Tag Name", strict, tempVar, tempVar2);
            FLoadResult = tempVar[0];
            FLoadErrorMessage = tempVar2[0];
            return;
        }

        // Clearing here stops fields from a previous load from surviving when the new payload
        // omits them.
        clear();
        boolean LUniqueIDExists = false;
        boolean LUsageLimitsCountExists = false;
        boolean LCryptographicUsageMaskExists = false;
        boolean LLeaseTimeExists = false;

        L1 = node;
        // L2 is used as the index of the payload child; when it is -1 or lower the payload loop is
        // skipped and only the isSet check below runs.
        int L2 = baseLoadFromNode(L1, true);
        if (L2 > -1) {
            L1 = node.getChildNode(L2);

            // process response payload
            int i = -1;
            // LMax is the last child index; the guard stops the do-while from reading child 0 of
            // an empty payload. With three children LMax is 2 and i takes 0, 1, 2 before LMax <= i
            // ends the loop.
            int LMax = L1.getChildNodesCount() - 1;
            if (LMax >= 0) {
                do {
                    i++;
                    if (SBBufferUtils.compareContent(L1.getChildNode(i).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_UNIQUE_IDENTIFIER)) {
                        // A repeated tag is reported as a duplicate, but the assignment below
                        // still runs, so the last occurrence's value wins.
                        if (LUniqueIDExists) {
                            int[] tempVar3 = new int[]{FLoadResult};
                            String[] tempVar4 = new String[1];
                            ArrayHelper.clearElement(tempVar4, 0);
                            tempVar4[0] = FLoadErrorMessage;
                            SBKMIPCommon.parsingError(3, "Message contains duplicate fields", strict, tempVar3, tempVar4);
                            FLoadResult = tempVar3[0];
                            FLoadErrorMessage = tempVar4[0];
                        } else {
                            LUniqueIDExists = true;
                        }

                        FUniqueIdentifier = L1.getChildNode(i).getValueAsString();
                    } else if (SBBufferUtils.compareContent(L1.getChildNode(i).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_USAGE_LIMITS_COUNT)) {
                        if (LUsageLimitsCountExists) {
                            int[] tempVar5 = new int[]{FLoadResult};
                            String[] tempVar6 = new String[1];
                            ArrayHelper.clearElement(tempVar6, 0);
                            tempVar6[0] = FLoadErrorMessage;
                            SBKMIPCommon.parsingError(3, "Message contains duplicate fields", strict, tempVar5, tempVar6);
                            FLoadResult = tempVar5[0];
                            FLoadErrorMessage = tempVar6[0];
                        } else {
                            LUsageLimitsCountExists = true;
                        }

                        FUsageLimitsCount = L1.getChildNode(i).getValueAsInt64();
                    } else if (SBBufferUtils.compareContent(L1.getChildNode(i).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_CRYPTOGRAPHIC_USAGE_MASK)) {
                        if (LCryptographicUsageMaskExists) {
                            int[] tempVar7 = new int[]{FLoadResult};
                            String[] tempVar8 = new String[1];
                            ArrayHelper.clearElement(tempVar8, 0);
                            tempVar8[0] = FLoadErrorMessage;
                            SBKMIPCommon.parsingError(3, "Message contains duplicate fields", strict, tempVar7, tempVar8);
                            FLoadResult = tempVar7[0];
                            FLoadErrorMessage = tempVar8[0];
                        } else {
                            LCryptographicUsageMaskExists = true;
                        }

                        FCryptographicUsageMask = L1.getChildNode(i).getValueAsInteger();
                    } else if (SBBufferUtils.compareContent(L1.getChildNode(i).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_LEASE_TIME)) {
                        if (LLeaseTimeExists) {
                            int[] tempVar9 = new int[]{FLoadResult};
                            String[] tempVar10 = new String[1];
                            ArrayHelper.clearElement(tempVar10, 0);
                            tempVar10[0] = FLoadErrorMessage;
                            SBKMIPCommon.parsingError(3, "Message contains duplicate fields", strict, tempVar9, tempVar10);
                            FLoadResult = tempVar9[0];
                            FLoadErrorMessage = tempVar10[0];
                        } else {
                            LLeaseTimeExists = true;
                        }

                        FLeaseTime = L1.getChildNode(i).getValueAsInteger();
                    } else {
                        // Unknown tags are reported and skipped; the loop goes on with the next
                        // child.
                        int[] tempVar11 = new int[]{FLoadResult};
                        String[] tempVar12 = new String[1];
                        ArrayHelper.clearElement(tempVar12, 0);
                        tempVar12[0] = FLoadErrorMessage;
                        SBKMIPCommon.parsingError(2, "Message contains unknown field(s)", strict, tempVar11, tempVar12);
                        FLoadResult = tempVar11[0];
                        FLoadErrorMessage = tempVar12[0];
                    }
                } while (!(LMax <= i));
            }
        }

        // validate the loaded item
        if (!isSet()) {
            // Runs even when no payload was found, so a header-only item whose status is not 1 is
            // reported as invalid here.
            int[] tempVar13 = new int[]{FLoadResult};
            String[] tempVar14 = new String[1];
            ArrayHelper.clearElement(tempVar14, 0);
            tempVar14[0] = FLoadErrorMessage;
            SBKMIPCommon.parsingError(5, "Invalid Batch Item", strict, tempVar13, tempVar14);
            FLoadResult = tempVar13[0];
            FLoadErrorMessage = tempVar14[0];
            return;
        }
    }


    /**
     * Writes the current object contents to the destination element.
     *
     * @param rootNode destination element
     */
    @Override
    public void saveToNode(TElKMIPNode rootNode) {
        // Validation happens before anything is written, so an invalid item leaves rootNode
        // untouched.
        if (!isSet()) {
            throw new EElKMIPError("Invalid Batch Item");
        }

        TElKMIPNode LPayloadNode;

        // The base class writes the header parts first; the payload node is appended after them.
        super.saveToNode(rootNode);

        // Result status 1 produces no Response Payload at all, which matches isSet needing no
        // identifier in that case.
        if (FResultStatus != 1) {
            LPayloadNode = rootNode.getChildNode(rootNode.addChildNode(new TElKMIPNode(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_RESPONSE_PAYLOAD))));

            // The identifier is the only payload field written without a condition.
            LPayloadNode.addChildNode(new TElKMIPNode(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_UNIQUE_IDENTIFIER),
                    7, FUniqueIdentifier));
            // Zero and negative counts are left out, e.g. after clear() the count is 0 and no
            // Usage Limits Count node is written.
            if (FUsageLimitsCount > 0) {
                LPayloadNode.addChildNode(new TElKMIPNode(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_USAGE_LIMITS_COUNT),
                        3, FUsageLimitsCount));
            }
            if (FCryptographicUsageMask > 0) {
                LPayloadNode.addChildNode(new TElKMIPNode(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_CRYPTOGRAPHIC_USAGE_MASK),
                        2, FCryptographicUsageMask, null));
            }
            if (FLeaseTime > 0) {
                LPayloadNode.addChildNode(new TElKMIPNode(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_LEASE_TIME),
                        10, FLeaseTime, null));
            }
        }
    }


    /**
     * No range check; a value of 0 or less is kept in memory but dropped by saveToNode.
     */
    public void setCryptographicUsageMask(int AValue) {
        FCryptographicUsageMask = AValue;
    }


    public void setLeaseTime(int AValue) {
        FLeaseTime = AValue;
    }


    /**
     * A null or empty identifier makes isSet false for any result status other than 1.
     */
    public void setUniqueIdentifier(String AValue) {
        FUniqueIdentifier = AValue;
    }


    public void setUsageLimitsCount(long AValue) {
        FUsageLimitsCount = AValue;
    }

}
