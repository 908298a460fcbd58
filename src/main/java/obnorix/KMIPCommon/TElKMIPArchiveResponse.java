/*
 * Response batch item whose payload carries one unique identifier, required only when the result
 * status is not 1. Loading checks the tag, clears, lets baseLoadFromNode locate the payload and
 * reads the identifier. Problems go through SBKMIPCommon.parsingError, with one-element arrays
 * passing FLoadResult and FLoadErrorMessage in and out. Saving requires isSet, writes the base
 * fields and adds the payload only for a status other than 1, the same rule isSet applies.
 */
package obnorix.KMIPCommon;

import app.crypto.support.ArrayHelper;

import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;

/**
 * The TElKMIPArchiveResponse class represents an 'Archive' response message.
 */
public class TElKMIPArchiveResponse extends TElKMIPResponseBatchItem {

    protected String FUniqueIdentifier;

    static {
        fpc_init_typed_consts_helper();
    }

    public TElKMIPArchiveResponse() {
        super();
    }

    public TElKMIPArchiveResponse(int payloadType, int status, byte[] payloadBytes) {
        super(payloadType, status, payloadBytes);
    }

    public TElKMIPArchiveResponse(int sts, String unID, byte[] payloadBytes) {
        // Uses the same payload type 21 as the request's identifier constructor, together with the
        // caller's status.
        super(21, sts, payloadBytes);

        FUniqueIdentifier = unID;
    }

    public void assign(TElKMIPResponseBatchItem source) {
        if (!(source instanceof TElKMIPArchiveResponse)) {
            throw new EElKMIPError("Invalid type cast");
        }

        super.assign(source);

        TElKMIPArchiveResponse src = (TElKMIPArchiveResponse)source;

        FUniqueIdentifier = src.getUniqueIdentifier();
    }
    public void clear() {
        super.clear();

        FUniqueIdentifier = "";
    }
    public String getUniqueIdentifier() {
        return FUniqueIdentifier;
    }
    public boolean isSet() {
        boolean result = super.isSet();
        if (!(result))
            return false;

        // With status 1 the identifier may be empty; any other status requires a non-empty one,
        // and null counts as empty.
        if (!(FResultStatus == 1)) {
            if ((FUniqueIdentifier == null ? 0 : FUniqueIdentifier.length()) == 0)
                return false;
        }

        return true;
    }
    public void loadFromNode(TElKMIPNode node, boolean strict) {
        int[] g0 = new int[1];
        String[] g1 = new String[1];

        if (!(SBUtils.compareContent(node.getTagName(), TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_BATCH_ITEM)))) {
            g0[0] = FLoadResult;
            ArrayHelper.initStringArray(g1, 0);
            g1[0] = FLoadErrorMessage;
            SBKMIPCommon.parsingError(5, "Wrong Tag Name", strict, g0, g1);
            FLoadResult = g0[0];
            FLoadErrorMessage = g1[0];
            // Returns without clearing, keeping the previous state if parsingError returns.
            return;
        }

        clear();
        int n = baseLoadFromNode(node, true);
        // Unlike the request, a missing payload (negative index) is not reported here; the isSet
        // check at the end decides, so with status 1 a response without a payload passes this
        // method's own checks.
        if (n > -1) {
            TElKMIPNode item = node.getChildNode(n);

            boolean fieldId = false;
            int i = 0;
            int i1 = item.getChildNodesCount() - 1;
            if (i1 >= 0) {
                do {
                    // Each child with any other tag is reported as an unknown field by its own
                    // parsingError call.
                    if (!(SBUtils.compareContent(item.getChildNode(i).getTagName(), TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_UNIQUE_IDENTIFIER)))) {
                        g0[0] = FLoadResult;
                        ArrayHelper.initStringArray(g1, 0);
                        g1[0] = FLoadErrorMessage;
                        SBKMIPCommon.parsingError(2, "Message contains unknown field(s)", strict, g0, g1);
                        FLoadResult = g0[0];
                        FLoadErrorMessage = g1[0];
                    } else {
                        // A second identifier child is flagged as a duplicate and still replaces
                        // the first value.
                        if (!(fieldId)) {
                            fieldId = true;
                        } else {
                            g0[0] = FLoadResult;
                            ArrayHelper.initStringArray(g1, 0);
                            g1[0] = FLoadErrorMessage;
                            SBKMIPCommon.parsingError(3, "Message contains duplicate fields", strict, g0, g1);
                            FLoadResult = g0[0];
                            FLoadErrorMessage = g1[0];
                        }

                        FUniqueIdentifier = item.getChildNode(i).getValueAsString();
                    }
                    i++;
                } while (i1 >= i);
            }
        }

        if (!(isSet())) {
            g0[0] = FLoadResult;
            ArrayHelper.initStringArray(g1, 0);
            g1[0] = FLoadErrorMessage;
            SBKMIPCommon.parsingError(5, "Invalid Batch Item", strict, g0, g1);
            FLoadResult = g0[0];
            FLoadErrorMessage = g1[0];
        }
    }
    public void saveToNode(TElKMIPNode node) {
        if (!(isSet())) {
            throw new EElKMIPError("Invalid Batch Item");
        }

        super.saveToNode(node);

        // No payload is written for status 1, which matches isSet not requiring an identifier in
        // that case.
        if (!(FResultStatus == 1)) {
            int n = node.addChildNode(new TElKMIPNode(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_RESPONSE_PAYLOAD)));

            // Written without an emptiness test because isSet has already required a non-empty
            // identifier for this status.
            node.getChildNode(n).addChildNode(new TElKMIPNode(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_UNIQUE_IDENTIFIER), 7, FUniqueIdentifier));
        }
    }
    public void setUniqueIdentifier(String uniqueIdentifier) {
        FUniqueIdentifier = uniqueIdentifier;
    }

    public static void fpc_init_typed_consts_helper() {

    }
}
