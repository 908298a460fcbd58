/*
 * Holds a KMIP Check request batch item with four optional payload fields: unique identifier,
 * usage limits count, cryptographic usage mask and lease time. loadFromNode verifies the batch
 * item tag, clears all fields, lets baseLoadFromNode read the common fields and find the payload,
 * then matches each payload child by tag into its field. Duplicate, unknown or missing parts are
 * reported through SBKMIPCommon.parsingError rather than thrown. saveToNode checks isSet, writes
 * the base fields, then adds a request payload holding only the fields with a non-empty or
 * positive value. isSet adds no payload rule, so a request with all four fields unset can still be
 * saved.
 */
package obnorix.KMIP;

import app.crypto.support.ArrayHelper;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.TByteArrayConst;

public class TElKMIPCheckRequest extends TElKMIPRequestBatchItem {


    /**
     * Omitted on save when null or empty.
     */
    protected String FUniqueIdentifier;
    /**
     * Read from the node as a 64-bit value; 0 is the "absent" marker that saveToNode skips.
     */
    protected long FUsageLimitsCount;
    /**
     * Zero or below is left out on save.
     */
    protected int FCryptographicUsageMask;
    /**
     * Zero or below is left out on save.
     */
    protected int FLeaseTime;

    @Override
    public void assign(TElKMIPRequestBatchItem Item) {
        // Rejects null and any other item type before the base fields are copied.
        if (!(Item instanceof TElKMIPCheckRequest)) {
            throw new EElKMIPError("Invalid type cast");
        }
        super.assign(Item);
        TElKMIPCheckRequest CheckItem = (TElKMIPCheckRequest) Item;

        // All four fields are strings or primitives, so the copy shares no mutable object with the
        // source.
        this.FUniqueIdentifier = CheckItem.getUniqueIdentifier();
        this.FUsageLimitsCount = CheckItem.getUsageLimitsCount();
        this.FCryptographicUsageMask = CheckItem.getCryptographicUsageMask();
        this.FLeaseTime = CheckItem.getLeaseTime();
    }

    @Override
    public void clear() {
        super.clear();
        // These are the same empty and zero markers that saveToNode skips, so a cleared request
        // saves an empty payload.
        this.FUniqueIdentifier = "";
        this.FUsageLimitsCount = 0;
        this.FCryptographicUsageMask = 0;
        this.FLeaseTime = 0;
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
        // Adds no payload requirement, so validity rests entirely on the base batch item fields.
        return super.isSet();
    }

    @Override
    public void loadFromNode(TElKMIPNode aNode, boolean verbose) {
        // A node with any other tag is rejected before clear runs, leaving the previous contents
        // in place.
        if (!SBBufferUtils.compareContent(aNode.getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_BATCH_ITEM)) {
            // parsingError reports through one-element arrays that are seeded with the current
            // result and message, then copied back so its changes reach the fields; every report
            // below repeats this.
            int[] loadResult = {FLoadResult};
            String[] errorMessage = new String[1];
            ArrayHelper.initStringArray(errorMessage, 0);
            errorMessage[0] = FLoadErrorMessage;
            SBKMIPCommon.parsingError(5, "Wrong Tag Name", verbose, loadResult, errorMessage);
            FLoadResult = loadResult[0];
            FLoadErrorMessage = errorMessage[0];
            return;
        }
        // Clearing first means any field missing from the node ends up at its absent marker
        // instead of an earlier load's value.
        clear();
        int cnt;
        int i;

        // Returns the payload child's index after reading the shared fields; a negative value
        // takes the else branch below.
        int idx = baseLoadFromNode(aNode, true);
        if (idx > -1) {
            TElKMIPNode Node = aNode.getChildNodes(idx);
            cnt = Node.getChildNodesCount() - 1;
            if (cnt >= 0) {
                // One flag per field, so a repeated tag is reported as a duplicate with code 3;
                // the later value still overwrites the earlier one.
                boolean Identifier = false;
                boolean UsageLimits = false;
                boolean CryptographicUsageMask = false;
                boolean LeaseTime = false;
                for (i = 0; i <= cnt; i++) {
                    if (SBBufferUtils.compareContent(Node.getChildNodes(i).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_UNIQUE_IDENTIFIER)) {
                        if (!Identifier) {
                            Identifier = true;
                        } else {
                            int[] loadResult = {FLoadResult};
                            String[] errorMessage = new String[1];
                            ArrayHelper.initStringArray(errorMessage, 0);
                            errorMessage[0] = FLoadErrorMessage;
                            SBKMIPCommon.parsingError(3, "Message contains duplicate fields", verbose, loadResult, errorMessage);
                            FLoadResult = loadResult[0];
                            FLoadErrorMessage = errorMessage[0];
                        }
                        this.FUniqueIdentifier = Node.getChildNodes(i).getValueAsString();
                    } else if (SBBufferUtils.compareContent(Node.getChildNodes(i).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_USAGE_LIMITS_COUNT)) {
                        if (!UsageLimits) {
                            UsageLimits = true;
                        } else {
                            int[] loadResult = {FLoadResult};
                            String[] errorMessage = new String[1];
                            ArrayHelper.initStringArray(errorMessage, 0);
                            errorMessage[0] = FLoadErrorMessage;
                            SBKMIPCommon.parsingError(3, "Message contains duplicate fields", verbose, loadResult, errorMessage);
                            FLoadResult = loadResult[0];
                            FLoadErrorMessage = errorMessage[0];
                        }
                        // Only this field uses the 64-bit getter, matching its long type; mask and
                        // lease time are read as int.
                        this.FUsageLimitsCount = Node.getChildNodes(i).getValueAsInt64();
                    } else if (SBBufferUtils.compareContent(Node.getChildNodes(i).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_CRYPTOGRAPHIC_USAGE_MASK)) {
                        if (!CryptographicUsageMask) {
                            CryptographicUsageMask = true;
                        } else {
                            int[] loadResult = {FLoadResult};
                            String[] errorMessage = new String[1];
                            ArrayHelper.initStringArray(errorMessage, 0);
                            errorMessage[0] = FLoadErrorMessage;
                            SBKMIPCommon.parsingError(3, "Message contains duplicate fields", verbose, loadResult, errorMessage);
                            FLoadResult = loadResult[0];
                            FLoadErrorMessage = errorMessage[0];
                        }
                        this.FCryptographicUsageMask = Node.getChildNodes(i).getValueAsInteger();
                    } else if (SBBufferUtils.compareContent(Node.getChildNodes(i).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_LEASE_TIME)) {
                        if (!LeaseTime) {
                            LeaseTime = true;
                        } else {
                            int[] loadResult = {FLoadResult};
                            String[] errorMessage = new String[1];
                            ArrayHelper.initStringArray(errorMessage, 0);
                            errorMessage[0] = FLoadErrorMessage;
                            SBKMIPCommon.parsingError(3, "Message contains duplicate fields", verbose, loadResult, errorMessage);
                            FLoadResult = loadResult[0];
                            FLoadErrorMessage = errorMessage[0];
                        }
                        this.FLeaseTime = Node.getChildNodes(i).getValueAsInteger();
                    } else {
                        int[] loadResult = {FLoadResult};
                        String[] errorMessage = new String[1];
                        ArrayHelper.initStringArray(errorMessage, 0);
                        errorMessage[0] = FLoadErrorMessage;
                        SBKMIPCommon.parsingError(2, "Message contains unknown field(s)", verbose, loadResult, errorMessage);
                        FLoadResult = loadResult[0];
                        FLoadErrorMessage = errorMessage[0];
                    }
                }
            }
        } else {
            // A missing payload is reported here as an invalid batch item; the isSet check below
            // is separate and can add its own report.
            int[] loadResult = {FLoadResult};
            String[] errorMessage = new String[1];
            ArrayHelper.initStringArray(errorMessage, 0);
            errorMessage[0] = FLoadErrorMessage;
            SBKMIPCommon.parsingError(5, "Invalid Batch Item", verbose, loadResult, errorMessage);
            FLoadResult = loadResult[0];
            FLoadErrorMessage = errorMessage[0];
        }

        // isSet only looks at the base fields, so this catches a bad common header, not missing
        // payload fields.
        if (!isSet()) {
            int[] loadResult = {FLoadResult};
            String[] errorMessage = new String[1];
            ArrayHelper.initStringArray(errorMessage, 0);
            errorMessage[0] = FLoadErrorMessage;
            SBKMIPCommon.parsingError(5, "Invalid Batch Item", verbose, loadResult, errorMessage);
            FLoadResult = loadResult[0];
            FLoadErrorMessage = errorMessage[0];
        }
    }

    @Override
    public void saveToNode(TElKMIPNode aNode) {
        if (!isSet()) {
            throw new EElKMIPError("Invalid Batch Item");
        }
        super.saveToNode(aNode);

        // The payload node is added even when every field is unset, giving an empty request
        // payload.
        int RequestPayload = aNode.addChildNode(new TElKMIPNode(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_REQUEST_PAYLOAD)));
        if ((this.FUniqueIdentifier != null) && (this.FUniqueIdentifier.length() != 0)) {
            aNode.getChildNodes(RequestPayload).addChildNode(new TElKMIPNode(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_UNIQUE_IDENTIFIER), 7, this.FUniqueIdentifier));
        }
        // Example: after clear the count is 0 and nothing is written; a count of 5 adds a child
        // with type code 3.
        if (this.FUsageLimitsCount > 0) {
            aNode.getChildNodes(RequestPayload).addChildNode(new TElKMIPNode(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_USAGE_LIMITS_COUNT), 3, this.FUsageLimitsCount));
        }
        if (this.FCryptographicUsageMask > 0) {
            // Mask and lease time are written with type codes 2 and 10 through the constructor
            // overload that takes a trailing null.
            aNode.getChildNodes(RequestPayload).addChildNode(new TElKMIPNode(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_CRYPTOGRAPHIC_USAGE_MASK), 2, this.FCryptographicUsageMask, null));
        }
        if (this.FLeaseTime > 0) {
            aNode.getChildNodes(RequestPayload).addChildNode(new TElKMIPNode(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_LEASE_TIME), 10, this.FLeaseTime, null));
        }
    }

    public void setCryptographicUsageMask(int value) {
        FCryptographicUsageMask = value;
    }

    public void setLeaseTime(int value) {
        FLeaseTime = value;
    }

    public void setUniqueIdentifier(String value) {
        FUniqueIdentifier = value;
    }

    public void setUsageLimitsCount(long value) {
        FUsageLimitsCount = value;
    }

    /**
     * Leaves all four fields at their Java defaults: a null identifier and zero numbers.
     */
    public TElKMIPCheckRequest(int aBatchItemID, byte[] aProtocolVersion) {
        super(aBatchItemID, aProtocolVersion);
    }

    public TElKMIPCheckRequest(String aUniqueIdentifier, byte[] aProtocolVersion) {
        // Passes the fixed value 9 where the other constructor passes aBatchItemID; the zero
        // assignments below restate the defaults.
        super(9, aProtocolVersion);
        this.FUsageLimitsCount = 0;
        this.FCryptographicUsageMask = 0;
        this.FLeaseTime = 0;
        this.FUniqueIdentifier = aUniqueIdentifier;
    }

    /**
     * FUniqueIdentifier stays null until clear or a setter runs, which saveToNode treats the same
     * as empty.
     */
    public TElKMIPCheckRequest() {
    }

    static {
        // Runs the empty typed-constant initializer once, when the class loads.
        fpc_init_typed_consts_helper();
    }

    public static void fpc_init_typed_consts_helper() {
    }

}
