/*
 * Holds a create request batch item, which carries an object type and one template attribute set,
 * and converts it to and from a tree of KMIP nodes. An item is complete only when the object type
 * is positive and the template holds both a cryptographic algorithm attribute and a cryptographic
 * usage mask attribute. saveToNode throws for an incomplete item, and loadFromNode reports one.
 * setObjectType rejects object types outside 1 to 9, and the loader reports them. The object owns
 * its template attribute instance, fills it in place in assign and loadFromNode, and frees it in
 * Destroy.
 */
package obnorix.KMIP;

import app.crypto.support.ArrayHelper;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;

public class TElKMIPCreateRequest extends obnorix.KMIP.TElKMIPRequestBatchItem {
    protected obnorix.KMIP.TElKMIPTemplateAttribute FTemplateAttribute;
    protected int FObjectType;

    static {
        fpc_init_typed_consts_helper();
    }

    /**
     * Delegates to the one-argument constructor to create the template, then sets the type through
     * setObjectType, which throws for values outside 1..9. It then adds the algorithm and usage
     * mask attributes that isSet requires.
     */
    public TElKMIPCreateRequest(int AObjectType, int ACryptographicAlgorithm, int ACryptographicUsageMask, byte[] AOpaqueDataObjectID) {
        this(AOpaqueDataObjectID);
        setObjectType(AObjectType);
        FTemplateAttribute.addCryptographicAlgorithm(ACryptographicAlgorithm);
        FTemplateAttribute.addCryptographicUsageMask(ACryptographicUsageMask);
    }

    /**
     * FTemplateAttribute is created here because clear, assign and loadFromNode dereference it.
     */
    public TElKMIPCreateRequest() {
        FTemplateAttribute = new TElKMIPTemplateAttribute();
    }

    public static void fpc_init_typed_consts_helper() {
    }

    public TElKMIPCreateRequest(byte[] AOpaqueDataObjectID) {
        // The base operation code is fixed at 1. FObjectType starts at 0, so isSet stays false
        // until a type is set.
        super(1, AOpaqueDataObjectID);
        FTemplateAttribute = new TElKMIPTemplateAttribute();
        FObjectType = 0;
    }

    public TElKMIPCreateRequest(int ABatchItemOperation, byte[] AOpaqueDataObjectID) {
        super(ABatchItemOperation, AOpaqueDataObjectID);
    }

    @Override
    public void Destroy() {
        // The field takes back whatever the slot holds after freeAndNil, and the base class is
        // destroyed last.
        Object[] Holder = new Object[] {FTemplateAttribute};
        SBUtils.freeAndNil(Holder);
        FTemplateAttribute = (TElKMIPTemplateAttribute) (Holder[0]);
        super.Destroy();
    }

    @Override
    public void assign(obnorix.KMIP.TElKMIPRequestBatchItem Source) {
        // The type is checked before super.assign, so a mismatched source throws without changes.
        // The template is copied into this object's own instance rather than shared.
        if (!(Source instanceof TElKMIPCreateRequest))
            throw new EElKMIPError("Invalid type cast");
        super.assign(Source);
        FObjectType = ((TElKMIPCreateRequest) Source).getObjectType();
        FTemplateAttribute.assign(((TElKMIPCreateRequest) Source).getTemplateAttribute());
    }

    @Override
    public void clear() {
        super.clear();
        FObjectType = 0;
        FTemplateAttribute.clear();
    }

    public int getObjectType() {
        return FObjectType;
    }

    public obnorix.KMIP.TElKMIPTemplateAttribute getTemplateAttribute() {
        return FTemplateAttribute;
    }

    @Override
    public boolean isSet() {
        boolean Result;
        Result = false;
        if (!super.isSet())
            return Result;
        // FObjectType is 0 after clear or after the one-argument constructor, so such an item
        // fails here before the template is scanned.
        Result = (FObjectType > 0);
        if (!Result)
            return Result;
        boolean CryptographicAlgorithmPresent;
        boolean CryptographicUsageMaskPresent;
        int I;
        CryptographicAlgorithmPresent = false;
        CryptographicUsageMaskPresent = false;
        I = -1;
        // Every attribute is scanned once, so order and repeats do not matter. For example, type 2
        // with a template holding only an algorithm attribute gives false, because the usage mask
        // flag stays unset.
        for (int Remaining = FTemplateAttribute.getCount() - 1; Remaining >= 0; Remaining--) {
            I++;
            if (FTemplateAttribute.getItem(I) instanceof obnorix.KMIP.TElKMIPCryptographicAlgorithmAttribute)
                CryptographicAlgorithmPresent = true;

            if (FTemplateAttribute.getItem(I) instanceof obnorix.KMIP.TElKMIPCryptographicUsageMaskAttribute)
                CryptographicUsageMaskPresent = true;

        }

        Result = Result && CryptographicAlgorithmPresent && CryptographicUsageMaskPresent;
        return Result;
    }

    @Override
    public void loadFromNode(obnorix.KMIP.TElKMIPNode ANode, boolean ASuppressExceptions) {
        int RequestPayloadIndex;
        boolean ObjectTypePresent;
        int I;
        boolean TemplateAttributePresent;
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
        clear();
        RequestPayloadIndex = baseLoadFromNode(ANode, true);
        if (RequestPayloadIndex > -1) {
            ObjectTypePresent = false;
            TemplateAttributePresent = false;
            I = -1;
            for (int Remaining = ANode.getChildNode(RequestPayloadIndex).getChildNodesCount() - 1; Remaining >= 0; Remaining--) {
                I++;
                if (SBBufferUtils.compareContent(ANode.getChildNode(RequestPayloadIndex).getChildNode(I).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_OBJECT_TYPE)) {
                    // A duplicate object type is reported. If parsingError returns, the later
                    // value is kept.
                    if (!ObjectTypePresent)
                        ObjectTypePresent = true;
                    else {
                        int[] ResultRef = new int[] {FLoadResult};
                        String[] MessageRef = new String[1];
                        ArrayHelper.initStrings(MessageRef, 0);
                        MessageRef[0] = (String) (FLoadErrorMessage);
                        SBKMIPCommon.parsingError(3, "Message contains duplicate fields", ASuppressExceptions, ResultRef, MessageRef);
                        FLoadResult = ResultRef[0];
                        FLoadErrorMessage = MessageRef[0];
                    }

                    // The value is stored before the range check, so a reported out-of-range type
                    // stays in FObjectType. setObjectType instead throws and leaves the field
                    // unchanged.
                    FObjectType = ANode.getChildNode(RequestPayloadIndex).getChildNode(I).getValueAsInteger();
                    // known object types are 1..9
                    if (FObjectType < 1 || FObjectType > 9) {
                        int[] ResultRef = new int[] {FLoadResult};
                        String[] MessageRef = new String[1];
                        ArrayHelper.initStrings(MessageRef, 0);
                        MessageRef[0] = (String) (FLoadErrorMessage);
                        SBKMIPCommon.parsingError(4, "Unknown Object Type", ASuppressExceptions, ResultRef, MessageRef);
                        FLoadResult = ResultRef[0];
                        FLoadErrorMessage = MessageRef[0];
                    }

                    continue;
                }

                if (SBBufferUtils.compareContent(ANode.getChildNode(RequestPayloadIndex).getChildNode(I).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_TEMPLATE_ATTRIBUTE)) {
                    if (!TemplateAttributePresent)
                        TemplateAttributePresent = true;
                    else {
                        int[] ResultRef = new int[] {FLoadResult};
                        String[] MessageRef = new String[1];
                        ArrayHelper.initStrings(MessageRef, 0);
                        MessageRef[0] = (String) (FLoadErrorMessage);
                        SBKMIPCommon.parsingError(3, "Message contains duplicate fields", ASuppressExceptions, ResultRef, MessageRef);
                        FLoadResult = ResultRef[0];
                        FLoadErrorMessage = MessageRef[0];
                    }

                    // Any Throwable from the nested template load is converted into an Invalid
                    // Attribute parsing error.
                    try {
                        FTemplateAttribute.loadFromNode(ANode.getChildNode(RequestPayloadIndex).getChildNode(I));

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

                // Tags other than object type and template attribute are reported as unknown
                // fields, and the loop continues.
                int[] ResultRef = new int[] {FLoadResult};
                String[] MessageRef = new String[1];
                ArrayHelper.initStrings(MessageRef, 0);
                MessageRef[0] = (String) (FLoadErrorMessage);
                SBKMIPCommon.parsingError(2, "Message contains unknown field(s)", ASuppressExceptions, ResultRef, MessageRef);
                FLoadResult = ResultRef[0];
                FLoadErrorMessage = MessageRef[0];
            }

        }
        else {
            // A missing request payload is reported here. Because clear left FObjectType at 0, the
            // isSet check below then reports as well.
            int[] ResultRef = new int[] {FLoadResult};
            String[] MessageRef = new String[1];
            ArrayHelper.initStrings(MessageRef, 0);
            MessageRef[0] = (String) (FLoadErrorMessage);
            SBKMIPCommon.parsingError(5, "Invalid Batch Item", ASuppressExceptions, ResultRef, MessageRef);
            FLoadResult = ResultRef[0];
            FLoadErrorMessage = MessageRef[0];
        }
        // This final check catches a type of 0 and a template that lacks either required
        // attribute.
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
        int RequestPayloadIndex;
        if (!isSet()) {
            throw new EElKMIPError("Invalid Batch Item");
        }
        super.saveToNode(ANode);
        // The object type is written first, as a type 5 node. The template follows only when its
        // isSet holds, as a child of the payload using the default template variant.
        RequestPayloadIndex = ANode.addChildNode(new obnorix.KMIP.TElKMIPNode(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_REQUEST_PAYLOAD)));
        ANode.getChildNode(RequestPayloadIndex).addChildNode(new obnorix.KMIP.TElKMIPNode(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_OBJECT_TYPE), 5, FObjectType, null));
        if (FTemplateAttribute.isSet()) {
            FTemplateAttribute.saveToNode(obnorix.KMIP.KMIPNodeUtils.addChildAndGetNode(ANode, RequestPayloadIndex, null, ANode.getChildNode(RequestPayloadIndex)), TSBKMIPTemplateAttributeType.tatDefault);

        }

    }

    public final void setObjectType(int Value) {
        // This uses the same 1..9 range as the loader, but here an invalid value throws before the
        // field is touched. For example, setObjectType(0) leaves FObjectType as it was.
        if (Value < 1 || Value > 9)
            throw new EElKMIPError("Unknown Object Type");

        FObjectType = Value;
    }

}
