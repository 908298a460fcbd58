/*
 * Request batch item whose payload carries at most one unique identifier string. loadFromNode
 * checks the tag, clears, lets baseLoadFromNode find the payload child and reads the identifier
 * from it. It reports every anomaly through SBKMIPCommon.parsingError, which receives the current
 * load result and message and hands back updated values. saveToNode writes the base fields and
 * then a payload child. isSet only defers to the base class, so an empty identifier is allowed and
 * is simply left out on save.
 */
package obnorix.KMIPCommon;

import app.crypto.support.ArrayHelper;

import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;

/**
 * The TElKMIPArchiveRequest class represents an 'Archive' request message.
 */
public class TElKMIPArchiveRequest extends TElKMIPRequestBatchItem {

    protected String FUniqueIdentifier;

    static {
        fpc_init_typed_consts_helper();
    }

    public TElKMIPArchiveRequest() {
        super();
    }

    public TElKMIPArchiveRequest(int payloadItemType, byte[] payloadBytes) {
        super(payloadItemType, payloadBytes);
    }

    public TElKMIPArchiveRequest(String unID, byte[] payloadBytes) {
        // Fixes the payload item type to 21, the same value the response's identifier constructor
        // passes.
        super(21, payloadBytes);

        FUniqueIdentifier = unID;
    }

    public void assign(TElKMIPRequestBatchItem source) {
        if (!(source instanceof TElKMIPArchiveRequest)) {
            throw new EElKMIPError("Invalid type cast");
        }

        super.assign(source);

        TElKMIPArchiveRequest src = (TElKMIPArchiveRequest)source;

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
        return super.isSet();
    }
    public void loadFromNode(TElKMIPNode node, boolean strict) {
        // One-element arrays act as in/out parameters: FLoadResult and FLoadErrorMessage are
        // copied in before each parsingError call and copied back after it, so each call sees the
        // result left by the previous one.
        int[] g0 = new int[1];
        String[] g1 = new String[1];

        if (!(SBUtils.compareContent(node.getTagName(), TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_BATCH_ITEM)))) {
            g0[0] = FLoadResult;
            ArrayHelper.initStringArray(g1, 0);
            g1[0] = FLoadErrorMessage;
            SBKMIPCommon.parsingError(5, "Wrong Tag Name", strict, g0, g1);
            FLoadResult = g0[0];
            FLoadErrorMessage = g1[0];
            // Returns before clear, so a wrong tag leaves previously loaded fields untouched if
            // parsingError returns.
            return;
        }

        clear();
        int n = baseLoadFromNode(node, true);
        // A negative index means the base loader found no payload child; the error is recorded and
        // the isSet check at the end still runs.
        if (n <= -1) {
            g0[0] = FLoadResult;
            ArrayHelper.initStringArray(g1, 0);
            g1[0] = FLoadErrorMessage;
            SBKMIPCommon.parsingError(5, "Invalid Batch Item", strict, g0, g1);
            FLoadResult = g0[0];
            FLoadErrorMessage = g1[0];
        } else {
            TElKMIPNode item = node.getChildNode(n);

            boolean fieldId = false;
            int i = 0;
            int i1 = item.getChildNodesCount() - 1;
            if (i1 >= 0) {
                do {
                    // Each child that is not a unique identifier is reported as an unknown field;
                    // if parsingError returns, scanning continues with the next child.
                    if (!(SBUtils.compareContent(item.getChildNode(i).getTagName(), TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_UNIQUE_IDENTIFIER)))) {
                        g0[0] = FLoadResult;
                        ArrayHelper.initStringArray(g1, 0);
                        g1[0] = FLoadErrorMessage;
                        SBKMIPCommon.parsingError(2, "Message contains unknown field(s)", strict, g0, g1);
                        FLoadResult = g0[0];
                        FLoadErrorMessage = g1[0];
                    } else {
                        // The flag detects a second identifier, which is reported as a duplicate
                        // but still overwrites the first, so the last one wins.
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

        // The payload child is added even when the identifier is empty, giving an empty payload.
        int n = node.addChildNode(new TElKMIPNode(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_REQUEST_PAYLOAD)));

        if ((FUniqueIdentifier == null ? 0 : FUniqueIdentifier.length()) != 0) {
            node.getChildNode(n).addChildNode(new TElKMIPNode(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_UNIQUE_IDENTIFIER), 7, FUniqueIdentifier));
        }
    }
    public void setUniqueIdentifier(String uniqueIdentifier) {
        FUniqueIdentifier = uniqueIdentifier;
    }

    public static void fpc_init_typed_consts_helper() {

    }
}
