/*
 * Holds a batch-item request that names an object type, one or more unique identifiers, an
 * optional secret data type and an optional template attribute, and converts it to and from a KMIP
 * node tree. saveToNode writes these fields under a request payload child after the base item.
 * loadFromNode clears the item, locates the payload through baseLoadFromNode and reads each child
 * by its tag. Parse problems go through SBKMIPCommon.parsingError, which receives and updates
 * FLoadResult and FLoadErrorMessage through one-element arrays. isSet decides both whether saving
 * may proceed and whether a finished load is reported as invalid.
 */
package obnorix.KMIP;

import app.crypto.support.ArrayHelper;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;
import obnorix.Base.TElStringList;

public class TElKMIPJoinSplitKeyRequest extends TElKMIPRequestBatchItem {
    /**
     * Kept in insertion order; saveToNode emits one child per entry, and isSet needs at least one
     * entry.
     */
    protected TElStringList FUniqueIdentifiers;
    protected TElKMIPTemplateAttribute FTemplateAttribute;
    /**
     * 0 marks it unset, and isSet requires it to be positive.
     */
    protected int FObjectType;
    /**
     * 0 means absent: saveToNode writes it only when positive, and isSet ignores it.
     */
    protected int FSecretDataType;

    static {
        fpc_init_typed_consts_helper();
    }

    /**
     * The tag constructor runs first so the list and template exist, then setObjectType validates
     * the type and throws EElKMIPError outside 1..9.
     */
    public TElKMIPJoinSplitKeyRequest(final int lObjectType, final byte[] lTag) {
        this(lTag);
        setObjectType(lObjectType);
    }

    @Override
    public void saveToNode(final TElKMIPNode node) {
        // An unset object type or an empty identifier list raises EElKMIPError before any node is
        // added.
        if (!isSet()) {
            throw new EElKMIPError("Invalid Batch Item");
        }
        super.saveToNode(node);
        // Index of the new request payload child; the fields below are attached to it in a fixed
        // order: object type, identifiers, secret data type, template.
        int i = node.addChildNode(new TElKMIPNode(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_REQUEST_PAYLOAD)));
        node.getChildNode(i).addChildNode(new TElKMIPNode(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_OBJECT_TYPE), 5, FObjectType, null));
        for (int i1 = 0, stop = FUniqueIdentifiers.getCount() - 1; i1 <= stop; i1++) {
            node.getChildNode(i).addChildNode(new TElKMIPNode(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_UNIQUE_IDENTIFIER), 7, FUniqueIdentifiers.getString(i1)));
        }
        // A zero secret data type is left out of the encoding entirely.
        if (FSecretDataType > 0) {
            node.getChildNode(i).addChildNode(new TElKMIPNode(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_SECRET_DATA_TYPE), 5, FSecretDataType, null));
        }
        // An unset template adds no node.
        if (FTemplateAttribute.isSet()) {
            FTemplateAttribute.saveToNode(KMIPNodeUtils.addChildAndGetNode(node, i, null, node.getChildNode(i)), TSBKMIPTemplateAttributeType.tatDefault);
        }
    }

    public TElKMIPJoinSplitKeyRequest(final byte[] lTag) {
        // The item starts with no identifiers and zero types, so isSet is false until an object
        // type and an identifier are supplied.
        super(41, lTag);
        FUniqueIdentifiers = new TElStringList();
        FTemplateAttribute = new TElKMIPTemplateAttribute();
        FObjectType = 0;
        FSecretDataType = 0;
    }

    public TElKMIPJoinSplitKeyRequest() {
    }

    public static void fpc_init_typed_consts_helper() {
    }

    @Override
    public void Destroy() {
        // Each reference goes to freeAndNil inside a one-element array so the helper can replace
        // it, and the field is read back; both children are released before super.Destroy.
        Object[] templateRef = {FTemplateAttribute};
        SBUtils.freeAndNil(templateRef);
        FTemplateAttribute = (TElKMIPTemplateAttribute) templateRef[0];
        Object[] identifiersRef = {FUniqueIdentifiers};
        SBUtils.freeAndNil(identifiersRef);
        FUniqueIdentifiers = (TElStringList) identifiersRef[0];
        super.Destroy();
    }

    public final int addUniqueIdentifier(final String Value) {
        return FUniqueIdentifiers.add(Value);
    }

    @Override
    public void assign(final TElKMIPRequestBatchItem other) {
        // Only another TElKMIPJoinSplitKeyRequest can be copied; any other batch item raises
        // EElKMIPError before any state changes.
        if (!(other instanceof TElKMIPJoinSplitKeyRequest)) {
            throw new EElKMIPError("Invalid type cast");
        }
        super.assign(other);
        TElKMIPJoinSplitKeyRequest o = (TElKMIPJoinSplitKeyRequest) other;
        FObjectType = o.getObjectType();
        FSecretDataType = o.getSecretDataType();
        // Clearing first makes the identifier list an exact copy instead of appending to the
        // current entries.
        FUniqueIdentifiers.clear();
        for (int i1 = 0, stop = o.getUniqueIdentifiersCount() - 1; i1 <= stop; i1++) {
            FUniqueIdentifiers.add(o.getUniqueIdentifiers(i1));
        }
        // The source template is copied into this item's own template instance rather than shared.
        FTemplateAttribute.assign(o.getTemplateAttribute());
    }

    @Override
    public void clear() {
        super.clear();
        FObjectType = 0;
        FSecretDataType = 0;
        FUniqueIdentifiers.clear();
        FTemplateAttribute.clear();
    }

    public final void clearUniqueIdentifiers() {
        FUniqueIdentifiers.clear();
    }

    public int getObjectType() {
        return FObjectType;
    }

    public int getSecretDataType() {
        return FSecretDataType;
    }

    public TElKMIPTemplateAttribute getTemplateAttribute() {
        return FTemplateAttribute;
    }

    /**
     * Alias of getUniqueIdentifiers with the same bounds rule.
     */
    public final String getUniqueIdentifier(final int Index) {
        return getUniqueIdentifiers(Index);
    }

    public final String getUniqueIdentifiers(final int Index) {
        // Only indexes at or past the count are rejected here; with 2 identifiers, index 2 throws
        // EElKMIPError.
        if (FUniqueIdentifiers.getCount() <= Index) {
            throw new EElKMIPError("List index out of bounds");
        }
        return FUniqueIdentifiers.getString(Index);
    }

    public final int getUniqueIdentifiersCount() {
        return FUniqueIdentifiers.getCount();
    }

    @Override
    public boolean isSet() {
        // The secret data type and template are optional; the item also needs a positive object
        // type and at least one identifier.
        return super.isSet() && (FObjectType > 0) && (FUniqueIdentifiers.getCount() > 0);
    }

    @Override
    public void loadFromNode(final TElKMIPNode node, final boolean StrictMode) {
        // A node that is not a batch item is reported and the method returns at once, before clear
        // runs, so the current fields stay as they were and the final completeness check is
        // skipped.
        if (!SBBufferUtils.compareContent(node.getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_BATCH_ITEM)) {
            // The load result and message travel in one-element arrays so parsingError can update
            // them, then they are copied back into the fields.
            int[] results = {FLoadResult};
            String[] messages = new String[1];
            ArrayHelper.initString(messages, 0);
            messages[0] = FLoadErrorMessage;
            SBKMIPCommon.parsingError(5, "Wrong Tag Name", StrictMode, results, messages);
            FLoadResult = results[0];
            FLoadErrorMessage = messages[0];
            return;
        }
        // Clearing first stops values from a previous load or from setters surviving into this
        // one.
        this.clear();
        // The result is used as the index of the payload child; -1 or lower is reported as an
        // invalid batch item and control still reaches the final isSet check.
        int i = this.baseLoadFromNode(node, true);
        if (i <= (-1)) {
            int[] results = {FLoadResult};
            String[] messages = new String[1];
            ArrayHelper.initString(messages, 0);
            messages[0] = FLoadErrorMessage;
            SBKMIPCommon.parsingError(5, "Invalid Batch Item", StrictMode, results, messages);
            FLoadResult = results[0];
            FLoadErrorMessage = messages[0];
        } else {
            TElKMIPNode payload = node.getChildNode(i);
            int last = payload.getChildNodesCount() - 1;
            boolean objectTypeFound = false;
            boolean secretDataTypeFound = false;
            boolean templateFound = false;
            for (int i1 = 0; i1 <= last; i1++) {
                if (SBBufferUtils.compareContent(payload.getChildNode(i1).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_OBJECT_TYPE)) {
                    // A repeated object type is reported as a duplicate, yet the later value still
                    // overwrites the earlier one below.
                    if (!objectTypeFound) {
                        objectTypeFound = true;
                    } else {
                        int[] results = {FLoadResult};
                        String[] messages = new String[1];
                        ArrayHelper.initString(messages, 0);
                        messages[0] = FLoadErrorMessage;
                        SBKMIPCommon.parsingError(3, "Message contains duplicate fields", StrictMode, results, messages);
                        FLoadResult = results[0];
                        FLoadErrorMessage = messages[0];
                    }
                    // The value is stored before it is range-checked.
                    FObjectType = payload.getChildNode(i1).getValueAsInteger();
                    // accepted object types are 1..9
                    if ((FObjectType - 1 ^ 0x80000000) >= -2147483639) {
                        int[] results = {FLoadResult};
                        String[] messages = new String[1];
                        ArrayHelper.initString(messages, 0);
                        messages[0] = FLoadErrorMessage;
                        SBKMIPCommon.parsingError(4, "Unknown Object Type", StrictMode, results, messages);
                        FLoadResult = results[0];
                        FLoadErrorMessage = messages[0];
                    }
                } else {
                    if (SBBufferUtils.compareContent(payload.getChildNode(i1).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_UNIQUE_IDENTIFIER)) {
                        // Identifiers may repeat: each one is appended in document order, with no
                        // duplicate report.
                        addUniqueIdentifier(payload.getChildNode(i1).getValueAsString());
                    } else {
                        if (SBBufferUtils.compareContent(payload.getChildNode(i1).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_SECRET_DATA_TYPE)) {
                            if (!secretDataTypeFound) {
                                secretDataTypeFound = true;
                            } else {
                                int[] results = {FLoadResult};
                                String[] messages = new String[1];
                                ArrayHelper.initString(messages, 0);
                                messages[0] = FLoadErrorMessage;
                                SBKMIPCommon.parsingError(3, "Message contains duplicate fields", StrictMode, results, messages);
                                FLoadResult = results[0];
                                FLoadErrorMessage = messages[0];
                            }
                            // As with the object type, a later duplicate overwrites the earlier
                            // value and the value is stored before its check.
                            FSecretDataType = payload.getChildNode(i1).getValueAsInteger();
                            // accepted secret data types are 1..2
                            if ((FSecretDataType - 1 ^ 0x80000000) >= -2147483646) {
                                int[] results = {FLoadResult};
                                String[] messages = new String[1];
                                ArrayHelper.initString(messages, 0);
                                messages[0] = FLoadErrorMessage;
                                SBKMIPCommon.parsingError(4, "Unknown Secret Data Type", StrictMode, results, messages);
                                FLoadResult = results[0];
                                FLoadErrorMessage = messages[0];
                            }
                        } else {
                            if (SBBufferUtils.compareContent(payload.getChildNode(i1).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_TEMPLATE_ATTRIBUTE)) {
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
                                // Any exception from the template parse becomes a parsing error
                                // with code 5, so the loop continues unless parsingError itself
                                // throws.
                                try {
                                    FTemplateAttribute.loadFromNode(payload.getChildNode(i1));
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
                                // Any tag other than the four known ones is reported as an unknown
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
            }
        }
        // A load that leaves no positive object type or no identifier ends with an invalid batch
        // item report, including after a failed payload lookup.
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

    public final void removeUniqueIdentifier(final int Index) {
        FUniqueIdentifiers.removeAt(Index);
    }

    public final void setObjectType(final int Value) {
        // accepted object types are 1..9
        if ((Value - 1 ^ 0x80000000) >= -2147483639) {
            throw new EElKMIPError("Unknown Object Type");
        }
        FObjectType = Value;
    }

    public final void setSecretDataType(final int Value) {
        // accepted secret data types are 1..2
        if ((Value - 1 ^ 0x80000000) >= -2147483646) {
            throw new EElKMIPError("Unknown Secret Data Type");
        }
        FSecretDataType = Value;
    }

    /**
     * Another alias of getUniqueIdentifiers with the same bounds rule.
     */
    public final String getUniqueIdentifierAt(int i) {
        return getUniqueIdentifiers(i);
    }
}
