/*
 * Holds the reply to a create-key-pair batch item, which carries two key identifiers and two
 * template attribute sets, and converts it to and from a tree of KMIP nodes. loadFromNode first
 * checks the batch item tag and clears the fields. It then lets the base class read the common
 * fields and find the response payload, fills the four fields from the payload's children, and
 * validates the result with isSet. saveToNode validates first, lets the base class write the
 * common fields, and appends a payload only when the result status is not 1. The object owns both
 * template attribute instances: assign and loadFromNode fill them in place, and Destroy frees
 * them.
 */
package obnorix.KMIP;

import app.crypto.support.ArrayHelper;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;

public class TElKMIPCreateKeyPairResponse extends obnorix.KMIP.TElKMIPResponseBatchItem {
    /**
     * clear sets this to an empty string, and isSet treats an empty string the same as null.
     */
    protected String FPrivateKeyUniqueIdentifier;
    protected String FPublicKeyUniqueIdentifier;
    /**
     * Both template attribute fields are owned by this object: the constructors with arguments
     * create them, assign and loadFromNode fill them in place, and Destroy frees them.
     */
    protected TElKMIPTemplateAttribute FPrivateKeyTemplateAttribute;
    protected TElKMIPTemplateAttribute FPublicKeyTemplateAttribute;

    static {
        fpc_init_typed_consts_helper();
    }

    /**
     * The base operation code is fixed at 2, while the three-argument constructor takes it from
     * the caller. Identifiers are stored as passed, so a null or empty one makes isSet false
     * unless the result status is 1.
     */
    public TElKMIPCreateKeyPairResponse(int AResultStatus, String APrivateKeyUniqueIdentifier, String APublicKeyUniqueIdentifier, byte[] AResultMessage) {
        super(2, AResultStatus, AResultMessage);
        FPrivateKeyUniqueIdentifier = APrivateKeyUniqueIdentifier;
        FPublicKeyUniqueIdentifier = APublicKeyUniqueIdentifier;
        FPrivateKeyTemplateAttribute = new TElKMIPTemplateAttribute();
        FPublicKeyTemplateAttribute = new TElKMIPTemplateAttribute();
    }

    /**
     * Both template attributes stay null here. clear, assign and loadFromNode dereference them, so
     * those calls need an instance built by the four-argument or three-argument constructor.
     */
    public TElKMIPCreateKeyPairResponse() {

    }

    public static void fpc_init_typed_consts_helper() {
    }

    /**
     * This constructor creates both template attributes.
     */
    public TElKMIPCreateKeyPairResponse(int ABatchItemOperation, int AResultStatus, byte[] AResultMessage) {
        super(ABatchItemOperation, AResultStatus, AResultMessage);
        FPrivateKeyTemplateAttribute = new TElKMIPTemplateAttribute();
        FPublicKeyTemplateAttribute = new TElKMIPTemplateAttribute();
    }

    @Override
    public void Destroy() {
        // freeAndNil works on an array slot so it can replace the reference. Copying the slot back
        // leaves each field holding whatever freeAndNil put there instead of the freed object.
        // Both attributes are released before super.Destroy runs.
        Object[] PrivateHolder = new Object[] {FPrivateKeyTemplateAttribute};
        SBUtils.freeAndNil(PrivateHolder);
        FPrivateKeyTemplateAttribute = (TElKMIPTemplateAttribute) (PrivateHolder[0]);
        Object[] PublicHolder = new Object[] {FPublicKeyTemplateAttribute};
        SBUtils.freeAndNil(PublicHolder);
        FPublicKeyTemplateAttribute = (TElKMIPTemplateAttribute) (PublicHolder[0]);
        super.Destroy();
    }

    @Override
    public void assign(obnorix.KMIP.TElKMIPResponseBatchItem Source) {
        // The type is checked before super.assign, so a source of another batch item class throws
        // without any field being changed.
        if (!(Source instanceof TElKMIPCreateKeyPairResponse))
            throw new EElKMIPError("Invalid type cast");
        super.assign(Source);
        FPrivateKeyUniqueIdentifier = ((TElKMIPCreateKeyPairResponse) Source).getPrivateKeyUniqueIdentifier();
        FPublicKeyUniqueIdentifier = ((TElKMIPCreateKeyPairResponse) Source).getPublicKeyUniqueIdentifier();
        // Template attributes are copied into the existing instances instead of sharing the
        // source's, so each object keeps owning, and later freeing, its own pair.
        FPrivateKeyTemplateAttribute.assign(((TElKMIPCreateKeyPairResponse) Source).getPrivateKeyTemplateAttribute());
        FPublicKeyTemplateAttribute.assign(((TElKMIPCreateKeyPairResponse) Source).getPublicKeyTemplateAttribute());
    }

    @Override
    public void clear() {
        super.clear();
        FPrivateKeyUniqueIdentifier = "";
        FPublicKeyUniqueIdentifier = "";
        FPrivateKeyTemplateAttribute.clear();
        FPublicKeyTemplateAttribute.clear();
    }

    public TElKMIPTemplateAttribute getPrivateKeyTemplateAttribute() {
        return FPrivateKeyTemplateAttribute;
    }

    public String getPrivateKeyUniqueIdentifier() {
        return FPrivateKeyUniqueIdentifier;
    }

    public TElKMIPTemplateAttribute getPublicKeyTemplateAttribute() {
        return FPublicKeyTemplateAttribute;
    }

    public String getPublicKeyUniqueIdentifier() {
        return FPublicKeyUniqueIdentifier;
    }

    @Override
    public boolean isSet() {
        boolean Result;
        Result = false;
        if (!super.isSet())
            return Result;
        // Status 1 needs no payload fields. This matches saveToNode, which writes no payload for
        // that status.
        if (FResultStatus == 1) {
            Result = true;
            return Result;
        }
        // For any other status, both identifiers must be non-null and non-empty. For example,
        // status 0 with identifiers "k1" and "" gives false.
        Result = (getPrivateKeyUniqueIdentifier() != null && (getPrivateKeyUniqueIdentifier().length() != 0));
        Result = Result && ((getPublicKeyUniqueIdentifier() != null && (getPublicKeyUniqueIdentifier().length() != 0)));
        return Result;
    }

    @Override
    public void loadFromNode(obnorix.KMIP.TElKMIPNode ANode, boolean ASuppressExceptions) {
        int ResponsePayloadIndex;
        boolean PrivateKeyUniqueIdentifierPresent;
        int I;
        boolean PublicKeyUniqueIdentifierPresent;
        boolean PrivateKeyTemplateAttributePresent;
        boolean PublicKeyTemplateAttributePresent;
        // A node with another tag is reported, and the method returns before clear, so the object
        // keeps its earlier contents. The result and message travel through one-element arrays so
        // parsingError can update them, and they are then copied back into FLoadResult and
        // FLoadErrorMessage; every error report below repeats this pattern.
        if (!SBBufferUtils.compareContent(ANode.getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_BATCH_ITEM)) {
            int[] ResultRef = new int[] {FLoadResult};
            String[] MessageRef = new String[1];
            ArrayHelper.initStrings(MessageRef, 0);
            MessageRef[0] = (String) (FLoadErrorMessage);
            SBKMIPCommon.parsingError(5, "Wrong Tag Name", ASuppressExceptions, ResultRef, MessageRef);
            FLoadResult = ResultRef[0];
            FLoadErrorMessage = MessageRef[0];
            return;
        }
        // Clearing first stops values from an earlier load from surviving when this node lacks a
        // field.
        clear();
        // baseLoadFromNode reads the shared batch item fields and returns the index of the
        // response payload child, or -1 when there is none. With -1 the loop is skipped, and only
        // the isSet check below decides the outcome.
        ResponsePayloadIndex = baseLoadFromNode(ANode, true);
        if (ResponsePayloadIndex > -1) {
            PrivateKeyUniqueIdentifierPresent = false;
            PublicKeyUniqueIdentifierPresent = false;
            PrivateKeyTemplateAttributePresent = false;
            PublicKeyTemplateAttributePresent = false;
            I = -1;
            for (int Remaining = ANode.getChildNode(ResponsePayloadIndex).getChildNodesCount() - 1; Remaining >= 0; Remaining--) {
                I++;
                if (SBBufferUtils.compareContent(ANode.getChildNode(ResponsePayloadIndex).getChildNode(I).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_PRIVATE_KEY_UNIQUE_IDENTIFIER)) {
                    // A second identifier is reported as a duplicate. If parsingError returns,
                    // loading goes on and the later value replaces the earlier one.
                    if (!PrivateKeyUniqueIdentifierPresent)
                        PrivateKeyUniqueIdentifierPresent = true;
                    else {
                        int[] ResultRef = new int[] {FLoadResult};
                        String[] MessageRef = new String[1];
                        ArrayHelper.initStrings(MessageRef, 0);
                        MessageRef[0] = (String) (FLoadErrorMessage);
                        SBKMIPCommon.parsingError(3, "Message contains duplicate fields", ASuppressExceptions, ResultRef, MessageRef);
                        FLoadResult = ResultRef[0];
                        FLoadErrorMessage = MessageRef[0];
                    }

                    FPrivateKeyUniqueIdentifier = ANode.getChildNode(ResponsePayloadIndex).getChildNode(I).getValueAsString();
                    continue;
                }

                if (SBBufferUtils.compareContent(ANode.getChildNode(ResponsePayloadIndex).getChildNode(I).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_PUBLIC_KEY_UNIQUE_IDENTIFIER)) {
                    if (!PublicKeyUniqueIdentifierPresent)
                        PublicKeyUniqueIdentifierPresent = true;
                    else {
                        int[] ResultRef = new int[] {FLoadResult};
                        String[] MessageRef = new String[1];
                        ArrayHelper.initStrings(MessageRef, 0);
                        MessageRef[0] = (String) (FLoadErrorMessage);
                        SBKMIPCommon.parsingError(3, "Message contains duplicate fields", ASuppressExceptions, ResultRef, MessageRef);
                        FLoadResult = ResultRef[0];
                        FLoadErrorMessage = MessageRef[0];
                    }

                    FPublicKeyUniqueIdentifier = ANode.getChildNode(ResponsePayloadIndex).getChildNode(I).getValueAsString();
                    continue;
                }

                if (SBBufferUtils.compareContent(ANode.getChildNode(ResponsePayloadIndex).getChildNode(I).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_PRIVATE_KEY_TEMPLATE_ATTRIBUTE)) {
                    if (!PrivateKeyTemplateAttributePresent)
                        PrivateKeyTemplateAttributePresent = true;
                    else {
                        int[] ResultRef = new int[] {FLoadResult};
                        String[] MessageRef = new String[1];
                        ArrayHelper.initStrings(MessageRef, 0);
                        MessageRef[0] = (String) (FLoadErrorMessage);
                        SBKMIPCommon.parsingError(3, "Message contains duplicate fields", ASuppressExceptions, ResultRef, MessageRef);
                        FLoadResult = ResultRef[0];
                        FLoadErrorMessage = MessageRef[0];
                    }

                    // Any Throwable from the nested load is caught and turned into an Invalid
                    // Attribute parsing error instead of propagating from here.
                    try {
                        FPrivateKeyTemplateAttribute.loadFromNode(ANode.getChildNode(ResponsePayloadIndex).getChildNode(I));

                    }
                    catch (Throwable E) {
                        int[] ResultRef = new int[] {FLoadResult};
                        String[] MessageRef = new String[1];
                        ArrayHelper.initStrings(MessageRef, 0);
                        MessageRef[0] = (String) (FLoadErrorMessage);
                        SBKMIPCommon.parsingError(5, "Invalid Attribute", ASuppressExceptions, ResultRef, MessageRef);
                        FLoadResult = ResultRef[0];
                        FLoadErrorMessage = MessageRef[0];
                    }

                    continue;
                }

                if (SBBufferUtils.compareContent(ANode.getChildNode(ResponsePayloadIndex).getChildNode(I).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_PUBLIC_KEY_TEMPLATE_ATTRIBUTE)) {
                    if (!PublicKeyTemplateAttributePresent)
                        PublicKeyTemplateAttributePresent = true;
                    else {
                        int[] ResultRef = new int[] {FLoadResult};
                        String[] MessageRef = new String[1];
                        ArrayHelper.initStrings(MessageRef, 0);
                        MessageRef[0] = (String) (FLoadErrorMessage);
                        SBKMIPCommon.parsingError(3, "Message contains duplicate fields", ASuppressExceptions, ResultRef, MessageRef);
                        FLoadResult = ResultRef[0];
                        FLoadErrorMessage = MessageRef[0];
                    }

                    try {
                        FPublicKeyTemplateAttribute.loadFromNode(ANode.getChildNode(ResponsePayloadIndex).getChildNode(I));

                    }
                    catch (Throwable E) {
                        int[] ResultRef = new int[] {FLoadResult};
                        String[] MessageRef = new String[1];
                        ArrayHelper.initStrings(MessageRef, 0);
                        MessageRef[0] = (String) (FLoadErrorMessage);
                        SBKMIPCommon.parsingError(5, "Invalid Attribute", ASuppressExceptions, ResultRef, MessageRef);
                        FLoadResult = ResultRef[0];
                        FLoadErrorMessage = MessageRef[0];
                    }

                    continue;
                }

                // This point is reached only when the child's tag matched none of the four known
                // tags. The field is reported, and the loop moves on to the next child.
                int[] ResultRef = new int[] {FLoadResult};
                String[] MessageRef = new String[1];
                ArrayHelper.initStrings(MessageRef, 0);
                MessageRef[0] = (String) (FLoadErrorMessage);
                SBKMIPCommon.parsingError(2, "Message contains unknown field(s)", ASuppressExceptions, ResultRef, MessageRef);
                FLoadResult = ResultRef[0];
                FLoadErrorMessage = MessageRef[0];
            }

        }

        // This check runs after the loop even when errors were already reported. For example, a
        // status other than 1 with only the private key identifier present fails here.
        if (!isSet()) {
            int[] ResultRef = new int[] {FLoadResult};
            String[] MessageRef = new String[1];
            ArrayHelper.initStrings(MessageRef, 0);
            MessageRef[0] = (String) (FLoadErrorMessage);
            SBKMIPCommon.parsingError(5, "Invalid Batch Item", ASuppressExceptions, ResultRef, MessageRef);
            FLoadResult = ResultRef[0];
            FLoadErrorMessage = MessageRef[0];
            return;
        }
    }

    @Override
    public void saveToNode(obnorix.KMIP.TElKMIPNode ANode) {
        int ResponsePayloadIndex;
        // Validation comes first, so nothing is appended to ANode for an incomplete item.
        if (!isSet()) {
            throw new EElKMIPError("Invalid Batch Item");
        }
        super.saveToNode(ANode);
        // Status 1 writes only the base fields. Any other status adds a payload node holding both
        // identifiers as type 7 nodes.
        if (FResultStatus != 1) {
            ResponsePayloadIndex = ANode.addChildNode(new obnorix.KMIP.TElKMIPNode(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_RESPONSE_PAYLOAD)));
            ANode.getChildNode(ResponsePayloadIndex).addChildNode(new obnorix.KMIP.TElKMIPNode(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_PRIVATE_KEY_UNIQUE_IDENTIFIER), 7, FPrivateKeyUniqueIdentifier));
            ANode.getChildNode(ResponsePayloadIndex).addChildNode(new obnorix.KMIP.TElKMIPNode(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_PUBLIC_KEY_UNIQUE_IDENTIFIER), 7, FPublicKeyUniqueIdentifier));
            // Template attributes are optional. Each one is written under the payload only when
            // its isSet holds, tagged as the private or the public variant.
            if (FPrivateKeyTemplateAttribute.isSet()) {
                FPrivateKeyTemplateAttribute.saveToNode(obnorix.KMIP.KMIPNodeUtils.addChildAndGetNode(ANode, ResponsePayloadIndex, null, ANode.getChildNode(ResponsePayloadIndex)), TSBKMIPTemplateAttributeType.tatPrivate);

            }

            if (FPublicKeyTemplateAttribute.isSet()) {
                FPublicKeyTemplateAttribute.saveToNode(obnorix.KMIP.KMIPNodeUtils.addChildAndGetNode(ANode, ResponsePayloadIndex, null, ANode.getChildNode(ResponsePayloadIndex)), TSBKMIPTemplateAttributeType.tatPublic);

            }

        }

    }

    public void setPrivateKeyUniqueIdentifier(String Value) {
        FPrivateKeyUniqueIdentifier = Value;
    }

    public void setPublicKeyUniqueIdentifier(String Value) {
        FPublicKeyUniqueIdentifier = Value;
    }

}
