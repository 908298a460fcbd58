/*
 * Models a KMIP Create Key Pair request as three template attribute sets: one common to both keys,
 * one for the private key and one for the public key. Only the AMessageID constructor, also
 * reached through the algorithm and usage mask one, creates the templates that the other methods
 * here work on. loadFromNode checks the Batch Item tag, lets the base class read the header, then
 * loads each payload template child into its template. isSet gates both the end of a load and
 * saveToNode: algorithm and usage mask must be present, and the private and public key settings
 * must agree.
 */
package obnorix.KMIP;

import app.crypto.support.ArrayHelper;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;

/**
 * Represents a KMIP request on create key pair function.
 * Please consult KMIP specs on Create Key Pair function
 *         parameters.
 */
public class TElKMIPCreateKeyPairRequest extends TElKMIPRequestBatchItem {
    /**
     * Holds attributes shared by both keys. isSet requires the Cryptographic Algorithm here and
     * accepts the usage mask here as an alternative to putting it in both key templates.
     */
    protected TElKMIPTemplateAttribute FCommonTemplateAttribute;

    /**
     * If this template carries Cryptographic Algorithm or Cryptographic Length, the public
     * template must carry the same value for isSet to pass.
     */
    protected TElKMIPTemplateAttribute FPrivateKeyTemplateAttribute;

    /**
     * Compared against the private template for algorithm and length only when the private
     * template has them; a value held only here is not compared.
     */
    protected TElKMIPTemplateAttribute FPublicKeyTemplateAttribute;

    static {
        fpc_init_typed_consts_helper();
    }


    /**
     * Creates an instance of TElKMIPCreateKeyPairRequest.
     *
     * @param AAlgorithm algorithm parameter for the request.
     * @param AUsageMask usage mask parameter for the request.<br>It is applied to
     *        both private and public keys.
     * @param AMessageID ID of the request that will be used in response as well.
     */
    public TElKMIPCreateKeyPairRequest(int AAlgorithm, int AUsageMask, byte[] AMessageID) {
        // Delegating first makes sure the templates exist before the two attributes are added;
        // both go into the common template so they apply to both keys.
        this(AMessageID);
        FCommonTemplateAttribute.addCryptographicAlgorithm(AAlgorithm);
        FCommonTemplateAttribute.addCryptographicUsageMask(AUsageMask);
    }


    /**
     * Creates an instance of TElKMIPCreateKeyPairRequest.
     *
     * @param AOperation operation code for the object instance.
     * @param AMessageID ID of the object instance.
     */
    public TElKMIPCreateKeyPairRequest(int AOperation, byte[] AMessageID) {
        // Passes the operation code through and creates no templates.
        super(AOperation, AMessageID);
    }


    /**
     * Creates an instance of TElKMIPCreateKeyPairRequest.
     *
     * @param AMessageID ID of the request that will be used in response as well.
     */
    public TElKMIPCreateKeyPairRequest(byte[] AMessageID) {
        // Fixes the operation code to 2 and gives the object its three empty templates.
        super(2, AMessageID);
        FCommonTemplateAttribute = new TElKMIPTemplateAttribute();
        FPrivateKeyTemplateAttribute = new TElKMIPTemplateAttribute();
        FPublicKeyTemplateAttribute = new TElKMIPTemplateAttribute();
    }


    /**
     * Creates an instance of TElKMIPCreateKeyPairRequest.
     *
     * Creates an empty instance of the object.
     */
    public TElKMIPCreateKeyPairRequest() {
    }

    public static void fpc_init_typed_consts_helper() {
    }


    /**
     * Frees all resources allocated by the object.
     */
    @Override
    public void Destroy() {
        // Each template is wrapped in a one-element array so freeAndNil can act on the slot, and
        // the field takes back whatever the slot holds afterwards. The templates are released
        // before the base class's Destroy runs.
        Object[] tempVar = {FCommonTemplateAttribute};
        SBUtils.freeAndNil(tempVar);
        FCommonTemplateAttribute = (TElKMIPTemplateAttribute) tempVar[0];

        Object[] tempVar2 = {FPrivateKeyTemplateAttribute};
        SBUtils.freeAndNil(tempVar2);
        FPrivateKeyTemplateAttribute = (TElKMIPTemplateAttribute) tempVar2[0];

        Object[] tempVar3 = {FPublicKeyTemplateAttribute};
        SBUtils.freeAndNil(tempVar3);
        FPublicKeyTemplateAttribute = (TElKMIPTemplateAttribute) tempVar3[0];

        super.Destroy();
    }


    /**
     * Assigns a value to the current object instance from another object instance.
     *
     * @param ASource reference to the value source
     */
    @Override
    public void assign(TElKMIPRequestBatchItem ASource) {
        if (!(ASource instanceof TElKMIPCreateKeyPairRequest)) {
            throw new EElKMIPError("Invalid type cast");
        }

        super.assign(ASource);

        // Copies into the existing templates through their own assign instead of taking the
        // source's instances, so each object keeps owning its templates.
        FCommonTemplateAttribute.assign(((TElKMIPCreateKeyPairRequest) (ASource)).getCommonTemplateAttribute());
        FPrivateKeyTemplateAttribute.assign(((TElKMIPCreateKeyPairRequest) (ASource)).getPrivateKeyTemplateAttribute());
        FPublicKeyTemplateAttribute.assign(((TElKMIPCreateKeyPairRequest) (ASource)).getPublicKeyTemplateAttribute());
    }


    /**
     * Clears all values and resets the object to the empty state.
     */
    @Override
    public void clear() {
        super.clear();
        // Templates are emptied, not replaced, so references returned earlier by the getters still
        // point at this object's templates.
        FCommonTemplateAttribute.clear();
        FPrivateKeyTemplateAttribute.clear();
        FPublicKeyTemplateAttribute.clear();
    }


    /**
     * Contains the attributes which are common to both the private and public
     *         keys.
     */
    public TElKMIPTemplateAttribute getCommonTemplateAttribute() {
        return FCommonTemplateAttribute;
    }


    /**
     * Contains private key associated attributes
     */
    public TElKMIPTemplateAttribute getPrivateKeyTemplateAttribute() {
        return FPrivateKeyTemplateAttribute;
    }


    /**
     * Contains public key associated attributes..
     */
    public TElKMIPTemplateAttribute getPublicKeyTemplateAttribute() {
        return FPublicKeyTemplateAttribute;
    }


    /**
     * Checks if the current object instance is set (contains a valid value) or not.
     *
     * @return True if the object is set, False otherwise.
     */
    @Override
    public boolean isSet() {
        boolean Result;
        boolean LIsSet;
        TElKMIPAttribute LAttribute1;
        int LAlgorithm;

        // A base item that is not set returns before any template lookup.
        Result = super.isSet();
        if (!Result) {
            return Result;
        }

        // The algorithm must be in the common template; the usage mask may be there or in both key
        // templates. A mask only in the private template fails this test.
        LIsSet = (FCommonTemplateAttribute.getItemByName("Cryptographic Algorithm", 0) != null)
                && ((FCommonTemplateAttribute.getItemByName("Cryptographic Usage Mask", 0)
                != null) || (FPrivateKeyTemplateAttribute.getItemByName("Cryptographic Usage Mask", 0)
                != null && FPublicKeyTemplateAttribute.getItemByName("Cryptographic Usage Mask", 0)
                != null));

        if (LIsSet) {
            // Algorithms are compared only when the private template has one: private 3 with
            // public 3 passes, while private 3 with public 4 or with no public algorithm makes the
            // item unset. The found attribute is cast to the algorithm attribute class.
            LAttribute1 = FPrivateKeyTemplateAttribute.getItemByName("Cryptographic Algorithm", 0);
            if (LAttribute1 != null) {
                LAlgorithm = ((TElKMIPCryptographicAlgorithmAttribute) (LAttribute1)).getValue();
                LAttribute1 = FPublicKeyTemplateAttribute.getItemByName("Cryptographic Algorithm", 0);
                if ((LAttribute1 == null) || (((TElKMIPCryptographicAlgorithmAttribute) (LAttribute1)).getValue() != LAlgorithm)) {
                    LIsSet = false;
                }
            }
        }

        if (LIsSet) {
            // Same comparison for Cryptographic Length, reusing LAlgorithm to hold the private
            // length, e.g. private 2048 with public 1024 fails.
            LAttribute1 = FPrivateKeyTemplateAttribute.getItemByName("Cryptographic Length", 0);
            if (LAttribute1 != null) {
                LAlgorithm = ((TElKMIPCryptographicLengthAttribute) (LAttribute1)).getValue();
                LAttribute1 = FPublicKeyTemplateAttribute.getItemByName("Cryptographic Length", 0);
                if ((LAttribute1 == null) || (((TElKMIPCryptographicLengthAttribute) (LAttribute1)).getValue() != LAlgorithm)) {
                    LIsSet = false;
                }
            }
        }

        return LIsSet;
    }


    /**
     * Reads a Batch Item node. Every problem goes through SBKMIPCommon.parsingError with strict,
     * and FLoadResult and FLoadErrorMessage travel in one-element arrays so the call can update
     * them before they are copied back.
     */
    @Override
    public void loadFromNode(TElKMIPNode node, boolean strict) {
        TElKMIPNode L1;

        if (!SBBufferUtils.compareContent(node.getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_BATCH_ITEM)) {
            // A wrong tag returns before clear(), leaving the current templates as they are.
            int[] tempVar = new int[]{FLoadResult};
            String[] tempVar2 = new String[1];
            ArrayHelper.clearElement(tempVar2, 0);
            tempVar2[0] = FLoadErrorMessage;
            SBKMIPCommon.parsingError(5, "Wrong Tag Name", strict, tempVar, tempVar2);
            FLoadResult = tempVar[0];
            FLoadErrorMessage = tempVar2[0];
            return;
        }

        // Clearing first keeps attributes from an earlier load from mixing with the new payload.
        clear();
        boolean LCommonTemplateExists = false;
        boolean LPrivateKeyTemplateExists = false;
        boolean LPublicKeyTemplateExists = false;


        L1 = node;
        // L2 is used as the payload child index; -1 means no payload, which the else branch below
        // reports.
        int L2 = baseLoadFromNode(L1, true);
        if (L2 > -1) {
            L1 = node.getChildNode(L2);

            // process request payload
            int i = -1;
            // The guard keeps the do-while from reading child 0 when the payload is empty;
            // otherwise i runs from 0 to LMax.
            int LMax = L1.getChildNodesCount() - 1;
            if (LMax >= 0) {
                do {
                    i++;
                    if (SBBufferUtils.compareContent(L1.getChildNode(i).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_COMMON_TEMPLATE_ATTRIBUTE)) {
                        // A second Common Template Attribute is reported as a duplicate but is
                        // still loaded into the same template below.
                        if (LCommonTemplateExists) {
                            int[] tempVar3 = new int[]{FLoadResult};
                            String[] tempVar4 = new String[1];
                            ArrayHelper.clearElement(tempVar4, 0);
                            tempVar4[0] = FLoadErrorMessage;
                            SBKMIPCommon.parsingError(3, "Message contains duplicate fields", strict, tempVar3, tempVar4);
                            FLoadResult = tempVar3[0];
                            FLoadErrorMessage = tempVar4[0];
                        } else {
                            LCommonTemplateExists = true;
                        }

                        // Any Throwable from the template's own parser becomes an Invalid
                        // Attribute report, and the loop goes on to the next child.
                        try {
                            FCommonTemplateAttribute.loadFromNode(L1.getChildNode(i));
                        } catch (Throwable e) {
                            int[] tempVar5 = new int[]{FLoadResult};
                            String[] tempVar6 = new String[1];
                            ArrayHelper.clearElement(tempVar6, 0);
                            tempVar6[0] = FLoadErrorMessage;
                            SBKMIPCommon.parsingError(5, "Invalid Attribute", strict, tempVar5, tempVar6);
                            FLoadResult = tempVar5[0];
                            FLoadErrorMessage = tempVar6[0];
                        }
                    } else if (SBBufferUtils.compareContent(L1.getChildNode(i).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_PRIVATE_KEY_TEMPLATE_ATTRIBUTE)) {
                        if (LPrivateKeyTemplateExists) {
                            int[] tempVar7 = new int[]{FLoadResult};
                            String[] tempVar8 = new String[1];
                            ArrayHelper.clearElement(tempVar8, 0);
                            tempVar8[0] = FLoadErrorMessage;
                            SBKMIPCommon.parsingError(3, "Message contains duplicate fields", strict, tempVar7, tempVar8);
                            FLoadResult = tempVar7[0];
                            FLoadErrorMessage = tempVar8[0];
                        } else {
                            LPrivateKeyTemplateExists = true;
                        }

                        try {
                            FPrivateKeyTemplateAttribute.loadFromNode(L1.getChildNode(i));
                        } catch (Throwable e) {
                            int[] tempVar9 = new int[]{FLoadResult};
                            String[] tempVar10 = new String[1];
                            ArrayHelper.clearElement(tempVar10, 0);
                            tempVar10[0] = FLoadErrorMessage;
                            SBKMIPCommon.parsingError(5, "Invalid Attribute", strict, tempVar9, tempVar10);
                            FLoadResult = tempVar9[0];
                            FLoadErrorMessage = tempVar10[0];
                        }
                    } else if (SBBufferUtils.compareContent(L1.getChildNode(i).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_PUBLIC_KEY_TEMPLATE_ATTRIBUTE)) {
                        if (LPublicKeyTemplateExists) {
                            int[] tempVar11 = new int[]{FLoadResult};
                            String[] tempVar12 = new String[1];
                            ArrayHelper.clearElement(tempVar12, 0);
                            tempVar12[0] = FLoadErrorMessage;
                            SBKMIPCommon.parsingError(3, "Message contains duplicate fields", strict, tempVar11, tempVar12);
                            FLoadResult = tempVar11[0];
                            FLoadErrorMessage = tempVar12[0];
                        } else {
                            LPublicKeyTemplateExists = true;
                        }

                        try {
                            FPublicKeyTemplateAttribute.loadFromNode(L1.getChildNode(i));
                        } catch (Throwable e) {
                            int[] tempVar13 = new int[]{FLoadResult};
                            String[] tempVar14 = new String[1];
                            ArrayHelper.clearElement(tempVar14, 0);
                            tempVar14[0] = FLoadErrorMessage;
                            SBKMIPCommon.parsingError(5, "Invalid Attribute", strict, tempVar13, tempVar14);
                            FLoadResult = tempVar13[0];
                            FLoadErrorMessage = tempVar14[0];
                        }
                    } else {
                        // Unknown child tags are reported and skipped without stopping the loop.
                        int[] tempVar15 = new int[]{FLoadResult};
                        String[] tempVar16 = new String[1];
                        ArrayHelper.clearElement(tempVar16, 0);
                        tempVar16[0] = FLoadErrorMessage;
                        SBKMIPCommon.parsingError(2, "Message contains unknown field(s)", strict, tempVar15, tempVar16);
                        FLoadResult = tempVar15[0];
                        FLoadErrorMessage = tempVar16[0];
                    }
                } while (!(LMax <= i));
            }
        } else {
            // A missing payload is reported here, and the isSet check below runs as well, so such
            // an item can be reported twice.
            int[] tempVar17 = new int[]{FLoadResult};
            String[] tempVar18 = new String[1];
            ArrayHelper.clearElement(tempVar18, 0);
            tempVar18[0] = FLoadErrorMessage;
            SBKMIPCommon.parsingError(5, "Invalid Batch Item", strict, tempVar17, tempVar18);
            FLoadResult = tempVar17[0];
            FLoadErrorMessage = tempVar18[0];
        }

        // validate the loaded item

        if (!isSet()) {
            // Final check: e.g. a payload whose common template lacks Cryptographic Algorithm is
            // reported as an invalid batch item.
            int[] tempVar19 = new int[]{FLoadResult};
            String[] tempVar20 = new String[1];
            ArrayHelper.clearElement(tempVar20, 0);
            tempVar20[0] = FLoadErrorMessage;
            SBKMIPCommon.parsingError(5, "Invalid Batch Item", strict, tempVar19, tempVar20);
            FLoadResult = tempVar19[0];
            FLoadErrorMessage = tempVar20[0];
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
        // Checking isSet first means an invalid request throws before the header or payload is
        // added to rootNode.
        if (!isSet()) {
            throw new EElKMIPError("Invalid Batch Item");
        }

        super.saveToNode(rootNode);

        // LIndex is the position of the new Request Payload under rootNode; each template below is
        // written into the node that KMIPNodeUtils.addChildAndGetNode returns for that payload.
        int LIndex = rootNode.addChildNode(new TElKMIPNode(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_REQUEST_PAYLOAD)));

        // Templates that are not set are skipped, so an empty private or public template produces
        // no element; the payload holds them in the order common, private, public.
        if (FCommonTemplateAttribute.isSet()) {
            TElKMIPNode tempVar = KMIPNodeUtils.addChildAndGetNode(rootNode, LIndex, null, rootNode.getChildNode(LIndex));

            FCommonTemplateAttribute.saveToNode(tempVar, TSBKMIPTemplateAttributeType.tatCommon);

        }
        if (FPrivateKeyTemplateAttribute.isSet()) {
            TElKMIPNode tempVar2 = KMIPNodeUtils.addChildAndGetNode(rootNode, LIndex, null, rootNode.getChildNode(LIndex));

            FPrivateKeyTemplateAttribute.saveToNode(tempVar2, TSBKMIPTemplateAttributeType.tatPrivate);

        }

        if (FPublicKeyTemplateAttribute.isSet()) {
            TElKMIPNode tempVar3 = KMIPNodeUtils.addChildAndGetNode(rootNode, LIndex, null, rootNode.getChildNode(LIndex));

            FPublicKeyTemplateAttribute.saveToNode(tempVar3, TSBKMIPTemplateAttributeType.tatPublic);

        }
    }

}
