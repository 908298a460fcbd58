/*
 * Holds the response to a KMIP Certify batch item: a unique identifier string and a template
 * attribute object, on top of the batch item fields that TElKMIPResponseBatchItem manages.
 * loadFromNode checks the batch item tag, clears state, lets the base class read the common fields
 * and find the payload, then walks the payload children into the two fields. saveToNode does the
 * reverse once isSet confirms the item is complete. Every constructor creates the template
 * attribute object, and it stays owned by this instance until Destroy frees it. Parse problems are
 * not thrown; they go through SBKMIPCommon.parsingError, and its results are copied back into
 * FLoadResult and FLoadErrorMessage.
 */
package obnorix.KMIP;

import app.crypto.support.ArrayHelper;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;

public class TElKMIPCertifyResponse extends TElKMIPResponseBatchItem {
    /**
     * Empty after clear; unless the result status is 1, isSet requires a non-null, non-empty value
     * here.
     */
    protected String FUniqueIdentifier;
    /**
     * Only Destroy changes this reference; assign, clear and loadFromNode all work on the existing
     * object in place, so a reference taken from the getter sees their changes.
     */
    protected TElKMIPTemplateAttribute FTemplateAttribute;

    @Override
    public void Destroy() {
        // freeAndNil works on an array slot, so the field is boxed and then copied back, leaving
        // it holding whatever freeAndNil put in the slot; this happens before super.Destroy runs.
        Object[] t1 = {this.FTemplateAttribute};
        SBUtils.freeAndNil(t1);
        this.FTemplateAttribute = (TElKMIPTemplateAttribute) t1[0];
        super.Destroy();
    }

    @Override
    public void assign(TElKMIPResponseBatchItem Item) {
        // instanceof is false for null too, so a null item is rejected here before any base field
        // is copied.
        if (!(Item instanceof TElKMIPCertifyResponse)) {
            throw new EElKMIPError("Invalid type cast");
        }
        super.assign(Item);
        TElKMIPCertifyResponse CertifyItem = (TElKMIPCertifyResponse) Item;
        this.FUniqueIdentifier = CertifyItem.getUniqueIdentifier();
        // Copies into this instance's own template attribute rather than sharing the source's
        // object.
        this.FTemplateAttribute.assign(CertifyItem.getTemplateAttribute());
    }

    @Override
    public void clear() {
        super.clear();
        this.FUniqueIdentifier = "";
        this.FTemplateAttribute.clear();
    }

    public TElKMIPTemplateAttribute getTemplateAttribute() {
        return FTemplateAttribute;
    }

    public String getUniqueIdentifier() {
        return FUniqueIdentifier;
    }

    @Override
    public boolean isSet() {
        boolean result;
        result = false;
        if (!super.isSet()) {
            return result;
        }

        // A result status of 1 counts as complete with no payload at all, and saveToNode likewise
        // stops after the base fields in that case.
        if (this.FResultStatus == 1) {
            return true;
        }

        // For any other status the identifier is required, while the template attribute stays
        // optional.
        result = (this.FUniqueIdentifier != null) && (this.FUniqueIdentifier.length() != 0);
        return result;
    }

    @Override
    public void loadFromNode(TElKMIPNode aNode, boolean verbose) {
        // A node with any other tag is rejected before clear runs, so the object keeps its
        // previous contents.
        if (!SBBufferUtils.compareContent(aNode.getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_BATCH_ITEM)) {
            // parsingError reports through one-element arrays: the current result and message are
            // seeded in and copied back afterwards so its changes reach the fields; the same
            // pattern recurs below.
            int[] loadResult = {this.FLoadResult};
            String[] errorMessage = new String[1];
            ArrayHelper.initStringArray(errorMessage, 0);
            errorMessage[0] = this.FLoadErrorMessage;
            SBKMIPCommon.parsingError(5, "Wrong Tag Name", verbose, loadResult, errorMessage);
            this.FLoadResult = loadResult[0];
            this.FLoadErrorMessage = errorMessage[0];
            return;
        }
        clear();
        int cnt;
        int i;

        // baseLoadFromNode reads the shared batch item fields and returns the payload child's
        // index; a negative result skips the payload loop, leaving only the isSet check below to
        // report the gap.
        int idx = baseLoadFromNode(aNode, true);
        if (idx > -1) {
            TElKMIPNode Node = aNode.getChildNodes(idx);
            cnt = Node.getChildNodesCount() - 1;
            if (cnt >= 0) {
                boolean Identifier = false;
                boolean Attribute = false;
                for (i = 0; i <= cnt; i++) {
                    if (SBBufferUtils.compareContent(Node.getChildNodes(i).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_UNIQUE_IDENTIFIER)) {
                        // A repeated identifier is reported as a duplicate with code 3, yet the
                        // assignment below still runs, so the last occurrence wins.
                        if (!Identifier) {
                            Identifier = true;
                        } else {
                            int[] loadResult = {this.FLoadResult};
                            String[] errorMessage = new String[1];
                            ArrayHelper.initStringArray(errorMessage, 0);
                            errorMessage[0] = this.FLoadErrorMessage;
                            SBKMIPCommon.parsingError(3, "Message contains duplicate fields", verbose, loadResult, errorMessage);
                            this.FLoadResult = loadResult[0];
                            this.FLoadErrorMessage = errorMessage[0];
                        }
                        this.FUniqueIdentifier = Node.getChildNodes(i).getValueAsString();
                    } else if (SBBufferUtils.compareContent(Node.getChildNodes(i).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_TEMPLATE_ATTRIBUTE)) {
                        if (!Attribute) {
                            Attribute = true;
                        } else {
                            int[] loadResult = {this.FLoadResult};
                            String[] errorMessage = new String[1];
                            ArrayHelper.initStringArray(errorMessage, 0);
                            errorMessage[0] = this.FLoadErrorMessage;
                            SBKMIPCommon.parsingError(3, "Message contains duplicate fields", verbose, loadResult, errorMessage);
                            this.FLoadResult = loadResult[0];
                            this.FLoadErrorMessage = errorMessage[0];
                        }
                        // An exception from the template attribute parser becomes an "Invalid
                        // Attribute" report, and the loop goes on with the next child.
                        try {
                            this.FTemplateAttribute.loadFromNode(Node.getChildNodes(i));
                        } catch (Throwable e) {
                            int[] loadResult = {this.FLoadResult};
                            String[] errorMessage = new String[1];
                            ArrayHelper.initStringArray(errorMessage, 0);
                            errorMessage[0] = this.FLoadErrorMessage;
                            SBKMIPCommon.parsingError(5, "Invalid Attribute", verbose, loadResult, errorMessage);
                            this.FLoadResult = loadResult[0];
                            this.FLoadErrorMessage = errorMessage[0];
                        }
                    } else {
                        // Any other child tag is reported as an unknown field with code 2 and
                        // otherwise ignored.
                        int[] loadResult = {this.FLoadResult};
                        String[] errorMessage = new String[1];
                        ArrayHelper.initStringArray(errorMessage, 0);
                        errorMessage[0] = this.FLoadErrorMessage;
                        SBKMIPCommon.parsingError(2, "Message contains unknown field(s)", verbose, loadResult, errorMessage);
                        this.FLoadResult = loadResult[0];
                        this.FLoadErrorMessage = errorMessage[0];
                    }
                }
            }
        }

        // Reached on every path past the tag check, so a missing identifier, or a missing payload,
        // is reported here unless the result status is 1.
        if (!isSet()) {
            int[] loadResult = {this.FLoadResult};
            String[] errorMessage = new String[1];
            ArrayHelper.initStringArray(errorMessage, 0);
            errorMessage[0] = this.FLoadErrorMessage;
            SBKMIPCommon.parsingError(5, "Invalid Batch Item", verbose, loadResult, errorMessage);
            this.FLoadResult = loadResult[0];
            this.FLoadErrorMessage = errorMessage[0];
        }
    }

    @Override
    public void saveToNode(TElKMIPNode aNode) {
        // Saving an incomplete item throws instead of reporting through parsingError the way
        // loading does.
        if (!isSet()) {
            throw new EElKMIPError("Invalid Batch Item");
        }
        super.saveToNode(aNode);
        if (this.FResultStatus == 1) {
            return;
        }
        // The payload is appended after the base fields; the identifier goes in with type code 7
        // every time, and the template attribute only when it reports itself set.
        int ResponseIdx = aNode.addChildNode(new TElKMIPNode(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_RESPONSE_PAYLOAD)));
        aNode.getChildNodes(ResponseIdx).addChildNode(new TElKMIPNode(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_UNIQUE_IDENTIFIER), 7, this.FUniqueIdentifier));
        if (this.FTemplateAttribute.isSet()) {
            FTemplateAttribute.saveToNode(KMIPNodeUtils.addChildAndGetNode(aNode, ResponseIdx, null, aNode.getChildNodes(ResponseIdx)), TSBKMIPTemplateAttributeType.tatDefault);
        }
    }

    public void setUniqueIdentifier(String value) {
        FUniqueIdentifier = value;
    }

    public TElKMIPCertifyResponse(int aResultStatus, int aBatchItemID, byte[] aProtocolVersion) {
        super(aResultStatus, aBatchItemID, aProtocolVersion);
        FTemplateAttribute = new TElKMIPTemplateAttribute();
    }

    public TElKMIPCertifyResponse(int aResultStatus, String aUniqueIdentifier, byte[] aProtocolVersion) {
        // Passes the fixed value 6 first and aResultStatus second to the base constructor.
        super(6, aResultStatus, aProtocolVersion);
        FUniqueIdentifier = aUniqueIdentifier;
        // FTemplateAttribute is created here because clear, assign and saveToNode use it without a
        // null check.
        FTemplateAttribute = new TElKMIPTemplateAttribute();
    }

    public TElKMIPCertifyResponse() {
        FTemplateAttribute = new TElKMIPTemplateAttribute();
    }

    static {
        // Runs the empty typed-constant initializer once, when the class loads.
        fpc_init_typed_consts_helper();
    }

    public static void fpc_init_typed_consts_helper() {
    }

}
