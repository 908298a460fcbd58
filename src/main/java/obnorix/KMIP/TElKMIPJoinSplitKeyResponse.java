/*
 * Holds a batch-item response that carries one unique identifier and an optional template
 * attribute, and converts it to and from a KMIP node tree. A result status of 1 exempts the item
 * from needing an identifier, and in that case saveToNode writes no response payload. loadFromNode
 * clears the item, locates the payload through baseLoadFromNode and reads its children by tag,
 * reporting duplicates, unknown tags and template failures through SBKMIPCommon.parsingError.
 * isSet gates both saving and the final verdict of a load.
 */
package obnorix.KMIP;

import app.crypto.support.ArrayHelper;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;

public class TElKMIPJoinSplitKeyResponse extends TElKMIPResponseBatchItem {
    /**
     * Null and empty both count as missing in isSet; clear sets it to the empty string.
     */
    protected String FUniqueIdentifier;
    protected TElKMIPTemplateAttribute FTemplateAttribute;

    static {
        fpc_init_typed_consts_helper();
    }

    public TElKMIPJoinSplitKeyResponse(final int lResultStatus, final int lSkipGroupCount, final byte[] lTag) {
        // The identifier stays null, so isSet fails for any status other than 1 until
        // setUniqueIdentifier is called.
        super(lResultStatus, lSkipGroupCount, lTag);
        FTemplateAttribute = new TElKMIPTemplateAttribute();
    }

    @Override
    public void saveToNode(final TElKMIPNode node) {
        if (!isSet()) {
            throw new EElKMIPError("Invalid Batch Item");
        }
        super.saveToNode(node);
        // Status 1 gets no payload at all, matching isSet, which does not demand an identifier in
        // that case.
        if (FResultStatus != 1) {
            int i = node.addChildNode(new TElKMIPNode(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_RESPONSE_PAYLOAD)));
            node.getChildNode(i).addChildNode(new TElKMIPNode(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_UNIQUE_IDENTIFIER), 7, FUniqueIdentifier));
            if (FTemplateAttribute.isSet()) {
                FTemplateAttribute.saveToNode(KMIPNodeUtils.addChildAndGetNode(node, i, null, node.getChildNode(i)), TSBKMIPTemplateAttributeType.tatDefault);
            }
        }
    }

    public TElKMIPJoinSplitKeyResponse(final int lResultStatus, final String lUniqueIdentifier, final byte[] lTag) {
        super(41, lResultStatus, lTag);
        // This is the only constructor that stores an identifier up front.
        FUniqueIdentifier = lUniqueIdentifier;
        FTemplateAttribute = new TElKMIPTemplateAttribute();
    }

    public TElKMIPJoinSplitKeyResponse() {
        // Only the template is created here; the identifier stays null.
        FTemplateAttribute = new TElKMIPTemplateAttribute();
    }

    public static void fpc_init_typed_consts_helper() {
    }

    @Override
    public void Destroy() {
        // The template goes to freeAndNil inside a one-element array so the helper can replace the
        // reference, which is read back before super.Destroy.
        Object[] templateRef = {FTemplateAttribute};
        SBUtils.freeAndNil(templateRef);
        FTemplateAttribute = (TElKMIPTemplateAttribute) templateRef[0];
        super.Destroy();
    }

    @Override
    public void assign(final TElKMIPResponseBatchItem other) {
        // Only another TElKMIPJoinSplitKeyResponse can be copied; any other response item raises
        // EElKMIPError before any state changes.
        if (!(other instanceof TElKMIPJoinSplitKeyResponse)) {
            throw new EElKMIPError("Invalid type cast");
        }
        super.assign(other);
        TElKMIPJoinSplitKeyResponse o = (TElKMIPJoinSplitKeyResponse) other;
        FUniqueIdentifier = o.getUniqueIdentifier();
        // The source template is copied into this item's own template instance rather than shared.
        FTemplateAttribute.assign(o.getTemplateAttribute());
    }

    @Override
    public void clear() {
        super.clear();
        FUniqueIdentifier = "";
        FTemplateAttribute.clear();
    }

    public TElKMIPTemplateAttribute getTemplateAttribute() {
        return FTemplateAttribute;
    }

    public String getUniqueIdentifier() {
        return FUniqueIdentifier;
    }

    @Override
    public boolean isSet() {
        if (super.isSet()) {
            // Status 1 is complete without an identifier, as long as the base state is set.
            if (FResultStatus == 1) {
                return true;
            }
            return FUniqueIdentifier != null && !FUniqueIdentifier.isEmpty();
        }
        return false;
    }

    @Override
    public void loadFromNode(final TElKMIPNode node, final boolean StrictMode) {
        // A node that is not a batch item is reported and the method returns before clear, leaving
        // the current fields and skipping the final check.
        if (!SBBufferUtils.compareContent(node.getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_BATCH_ITEM)) {
            int[] results = {FLoadResult};
            String[] messages = new String[1];
            ArrayHelper.initString(messages, 0);
            messages[0] = FLoadErrorMessage;
            SBKMIPCommon.parsingError(5, "Wrong Tag Name", StrictMode, results, messages);
            FLoadResult = results[0];
            FLoadErrorMessage = messages[0];
            return;
        }
        this.clear();
        // When no payload index is found, nothing is reported here; only the final isSet check can
        // flag the item, and it passes when the base is set and the status is 1.
        int i = this.baseLoadFromNode(node, true);
        if (i > (-1)) {
            TElKMIPNode nd = node.getChildNode(i);
            int c = nd.getChildNodesCount();
            boolean identifierFound = false;
            boolean templateFound = false;
            for (int i1 = 0, stop = c - 1; i1 <= stop; i1++) {
                if (SBBufferUtils.compareContent(nd.getChildNode(i1).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_UNIQUE_IDENTIFIER)) {
                    // A repeated identifier is reported as a duplicate, yet the later value still
                    // overwrites the earlier one below.
                    if (!identifierFound) {
                        identifierFound = true;
                    } else {
                        int[] results = {FLoadResult};
                        String[] messages = new String[1];
                        ArrayHelper.initString(messages, 0);
                        messages[0] = FLoadErrorMessage;
                        SBKMIPCommon.parsingError(3, "Message contains duplicate fields", StrictMode, results, messages);
                        FLoadResult = results[0];
                        FLoadErrorMessage = messages[0];
                    }
                    FUniqueIdentifier = nd.getChildNode(i1).getValueAsString();
                } else {
                    if (SBBufferUtils.compareContent(nd.getChildNode(i1).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_TEMPLATE_ATTRIBUTE)) {
                        if (!templateFound) {
                            templateFound = true;
                        } else {
                            int[] results = {FLoadResult};
                            String[] messages = new String[1];
                            ArrayHelper.initString(messages, 0);
                            messages[0] = FLoadErrorMessage;
                            SBKMIPCommon.parsingError(3, "Message contains duplicate fields", StrictMode, results, messages);
                            FLoadResult = results[0];
                            FLoadErrorMessage = messages[0];
                        }
                        // Any exception from the template parse becomes a parsing error with code
                        // 5, so the loop continues unless parsingError itself throws.
                        try {
                            FTemplateAttribute.loadFromNode(nd.getChildNode(i1));
                        } catch (final Throwable __Exception0) {
                            int[] results = {FLoadResult};
                            String[] messages = new String[1];
                            ArrayHelper.initString(messages, 0);
                            messages[0] = FLoadErrorMessage;
                            SBKMIPCommon.parsingError(5, "Invalid Attribute", StrictMode, results, messages);
                            FLoadResult = results[0];
                            FLoadErrorMessage = messages[0];
                        }
                    } else {
                        // Any tag other than the identifier and template is reported as an unknown
                        // field.
                        int[] results = {FLoadResult};
                        String[] messages = new String[1];
                        ArrayHelper.initString(messages, 0);
                        messages[0] = FLoadErrorMessage;
                        SBKMIPCommon.parsingError(2, "Message contains unknown field(s)", StrictMode, results, messages);
                        FLoadResult = results[0];
                        FLoadErrorMessage = messages[0];
                    }
                }
            }
        }
        // A load that ends without an identifier, when the status is not 1, is reported as an
        // invalid batch item.
        if (isSet()) {
            return;
        }
        int[] results = {FLoadResult};
        String[] messages = new String[1];
        ArrayHelper.initString(messages, 0);
        messages[0] = FLoadErrorMessage;
        SBKMIPCommon.parsingError(5, "Invalid Batch Item", StrictMode, results, messages);
        FLoadResult = results[0];
        FLoadErrorMessage = messages[0];
    }

    public void setUniqueIdentifier(final String Value) {
        FUniqueIdentifier = Value;
    }
}
