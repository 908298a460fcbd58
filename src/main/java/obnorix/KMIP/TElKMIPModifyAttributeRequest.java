/*
 * Models the request side of a KMIP Modify Attribute batch item: an optional unique identifier
 * plus one attribute, written to and read back from a TElKMIPNode tree. The attribute is built
 * through TElKMIPAttributeFactory, both in setAttribute and in loadFromNode, and this item frees
 * it in clear, Destroy and setAttribute. saveToNode refuses to write until isSet holds.
 * loadFromNode reports problems through SBKMIPCommon.parsingError into FLoadResult and
 * FLoadErrorMessage, so that when the call returns, parsing carries on past bad fields.
 */
package obnorix.KMIP;

import app.crypto.support.ArrayHelper;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;

public class TElKMIPModifyAttributeRequest extends TElKMIPRequestBatchItem {
    /**
     * Owned by this item and released by clear, Destroy and setAttribute before being replaced;
     * null until an attribute is set or loaded.
     */
    protected TElKMIPAttribute FAttribute;
    /**
     * Optional here: isSet does not look at it, and saveToNode writes it only when it is non-null
     * and non-empty.
     */
    protected String FUniqueIdentifier;

    static {
        fpc_init_typed_consts_helper();
    }

    /**
     * Passes the operation code through unchanged and leaves identifier and attribute unset, so
     * isSet is false until an attribute is supplied.
     */
    public TElKMIPModifyAttributeRequest(int Operation, byte [] TemplateName) {
        super(Operation, TemplateName);
    }

    @Override
    public void saveToNode(TElKMIPNode RequestPayloadNode) {
        int I;
        // The guard comes first, so nothing is appended to the node when the item is incomplete.
        if(!isSet()) {
            throw new EElKMIPError("Invalid Batch Item");
        }

        // Base call to save request
        super.saveToNode(RequestPayloadNode);

        // Request Payload
        I = RequestPayloadNode.addChildNode(new TElKMIPNode(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_REQUEST_PAYLOAD)));

        // Check for UID
        if(!(FUniqueIdentifier == null || FUniqueIdentifier.length() == 0)) {
            RequestPayloadNode.getChildNode(I).addChildNode(new TElKMIPNode(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_UNIQUE_IDENTIFIER),
                    7, FUniqueIdentifier));
        }

        // The attribute is written last, after the optional identifier, into a child node that
        // KMIPNodeUtils provides for payload index I; true is passed as the ATemplateAttribute
        // flag.
        FAttribute.saveToNode(KMIPNodeUtils.addChildAndGetNode(RequestPayloadNode, I, null,
                RequestPayloadNode.getChildNode(I)), true);
    }

    public TElKMIPModifyAttributeRequest(String AUID, TElKMIPAttribute AAttribute, byte [] TemplateName) {
        // Fixes the operation code at 14 whatever the caller wants; the attribute goes through
        // setAttribute, so it is built through the factory and assign.
        super(14, TemplateName);
        FUniqueIdentifier = AUID;
        setAttribute(AAttribute);
    }

    public TElKMIPModifyAttributeRequest() {}

    public static void fpc_init_typed_consts_helper() {

    }

    @Override
    public void Destroy()
    {
        // Frees the owned attribute before the base class tears down; freeAndNil works through a
        // one-element array, so the result is read back into FAttribute.
        if(FAttribute != null) {
            Object[] tempVar = new Object[] {FAttribute};
            SBUtils.freeAndNil(tempVar);
            FAttribute = (TElKMIPAttribute)tempVar[0];
        }
        super.Destroy();
    }

    @Override
    public void assign(TElKMIPRequestBatchItem Source) {
        // Only another Modify Attribute request can be copied; any other batch item type raises
        // EElKMIPError before any field changes.
        if(!(Source instanceof TElKMIPModifyAttributeRequest)) {
            throw new EElKMIPError("Invalid type cast");
        }
        super.assign(Source);

        FUniqueIdentifier = ((TElKMIPModifyAttributeRequest)Source).getUniqueIdentifier();
        // setAttribute frees this item's current attribute first, then builds its own instance
        // from the source's attribute through the factory.
        setAttribute(((TElKMIPModifyAttributeRequest)Source).getAttribute());
    }

    @Override
    public void clear() {
        super.clear();

        // Empty string rather than null; saveToNode treats both as absent.
        FUniqueIdentifier = "";
        if(FAttribute != null) {
            Object[] tempVar = new Object[] {FAttribute};
            SBUtils.freeAndNil(tempVar);
            FAttribute = (TElKMIPAttribute)tempVar[0];
        }
    }

    public TElKMIPAttribute getAttribute() {
        return FAttribute;
    }

    public String getUniqueIdentifier() {
        return FUniqueIdentifier;
    }

    @Override
    public boolean isSet() {
        // Requires the base fields and an attribute that itself reports isSet; a missing
        // identifier does not make the request invalid.
        boolean result = true;
        if(!super.isSet()) {
            result = false;
            return result;
        }
        result = (FAttribute != null) && (FAttribute.isSet());
        return result;
    }

    @Override
    public void loadFromNode(TElKMIPNode ABatchItem, boolean ANoException) {

        boolean UIDSet = false;
        boolean AttributeSet = false;
        int I = -1;
        int RequestPayloadNode = 0;
        // A root that is not a batch item is reported, and the method returns at once without
        // clearing the current contents.
        if(!SBBufferUtils.compareContent(ABatchItem.getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_BATCH_ITEM)) {
            // The one-element arrays let parsingError change FLoadResult and FLoadErrorMessage;
            // the values are copied back afterwards.
            int[] tempVar = new int[] {FLoadResult};
            String[] tempVar2 = new String[1];
            ArrayHelper.clearAt(tempVar2, 0);
            tempVar2[0] = FLoadErrorMessage;
            SBKMIPCommon.parsingError(5, "Wrong Tag Name", ANoException, tempVar, tempVar2);
            FLoadResult = tempVar[0];
            FLoadErrorMessage = tempVar2[0];
            return;
        }
        // Clearing here stops fields from an earlier load from surviving into this one.
        clear();

        // Request Payload
        RequestPayloadNode = baseLoadFromNode(ABatchItem, true);
        if(RequestPayloadNode<=-1) {
            int[] tempVar3 = new int[] {FLoadResult};
            String[] tempVar4 = new String[1];
            ArrayHelper.clearAt(tempVar4, 0);
            tempVar4[0] = FLoadErrorMessage;
            SBKMIPCommon.parsingError(5, "Invalid Batch Item", ANoException, tempVar3, tempVar4);
            FLoadResult = tempVar3[0];
            FLoadErrorMessage = tempVar4[0];
        }
        else
        {
            // Process Payload
            int boundParam2=ABatchItem.getChildNode(RequestPayloadNode).getChildNodesCount()-1;
            if(!(boundParam2 < 0)) {
                do {
                    I++;
                    if(SBBufferUtils.compareContent(ABatchItem.getChildNode(RequestPayloadNode).getChildNode(I).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_UNIQUE_IDENTIFIER)) {
                        // The flag lets a second identifier be reported as a duplicate; if
                        // parsingError returns, the later value still overwrites the earlier one.
                        if(!UIDSet) {
                            UIDSet = true;
                        }
                        else
                        {
                            int[] tempVar5 = new int[] {FLoadResult};
                            String[] tempVar6 = new String[1];
                            ArrayHelper.clearAt(tempVar6, 0);
                            tempVar6[0] = FLoadErrorMessage;
                            SBKMIPCommon.parsingError(3, "Message contains duplicate fields", ANoException, tempVar5, tempVar6);
                            FLoadResult = tempVar5[0];
                            FLoadErrorMessage = tempVar6[0];
                        }
                        FUniqueIdentifier = ABatchItem.getChildNode(RequestPayloadNode).getChildNode(I).getValueAsString();
                    }
                    else
                    {
                        if(SBBufferUtils.compareContent(ABatchItem.getChildNode(RequestPayloadNode).getChildNode(I).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_ATTRIBUTE)) {
                            if(!AttributeSet) {
                                AttributeSet = true;
                            }
                            else
                            {
                                int[] tempVar7 = new int[] {FLoadResult};
                                String[] tempVar8 = new String[1];
                                ArrayHelper.clearAt(tempVar8, 0);
                                tempVar8[0] = FLoadErrorMessage;
                                SBKMIPCommon.parsingError(3, "Message contains duplicate fields", ANoException, tempVar7, tempVar8);
                                FLoadResult = tempVar7[0];
                                FLoadErrorMessage = tempVar8[0];
                            }
                            // A new factory picks the attribute class from the node; the finally
                            // block frees it whether or not loading succeeds.
                            TElKMIPAttributeFactory tempVar9 = new TElKMIPAttributeFactory();
                            Object[] tempVar10 = new Object[] {tempVar9};
                            try {
                                try {
                                    FAttribute = tempVar9.createInstance(ABatchItem.getChildNode(RequestPayloadNode).getChildNode(I));
                                    FAttribute.loadFromNode(ABatchItem.getChildNode(RequestPayloadNode).getChildNode(I));
                                }
                                catch( Throwable e ) {
                                    //< -- If Error when loading Attribute, ignore the value but continue
                                    Object[] tempVar11 = new Object[] {FAttribute};
                                    SBUtils.freeAndNil(tempVar11);
                                    FAttribute = (TElKMIPAttribute)tempVar11[0];
                                    int[] tempVar12 = new int[] {FLoadResult};
                                    String[] tempVar13 = new String[1];
                                    ArrayHelper.clearAt(tempVar13, 0);
                                    tempVar13[0] = FLoadErrorMessage;
                                    SBKMIPCommon.parsingError(5, "Invalid Attribute", ANoException, tempVar12, tempVar13);
                                    FLoadResult = tempVar12[0];
                                    FLoadErrorMessage = tempVar13[0];
                                }
                            }
                            finally {
                                SBUtils.freeAndNil(tempVar10);
                                tempVar9 = (TElKMIPAttributeFactory)tempVar10[0];
                            }
                        }
                        else
                        {
                            // Unknown element
                            int[] tempVar14 = new int[] {FLoadResult};
                            String[] tempVar15 = new String[1];
                            ArrayHelper.clearAt(tempVar15, 0);
                            tempVar15[0] = FLoadErrorMessage;
                            // Unknown tags are not stored; if parsingError returns, the loop moves
                            // on to the next child.
                            SBKMIPCommon.parsingError(2, "Message contains unknown field(s)", ANoException, tempVar14, tempVar15);
                            FLoadResult = tempVar14[0];
                            FLoadErrorMessage = tempVar15[0];
                        }
                    }
                }
                while(boundParam2 > I);
            }
        }

        // All parsing done
        if(!isSet()) {
            // This runs even when the payload was missing or a field failed, so an incomplete item
            // gets a second Invalid Batch Item report.
            int[] tempVar16 = new int[] {FLoadResult};
            String[] tempVar17 = new String[1];
            ArrayHelper.clearAt(tempVar17, 0);
            tempVar17[0] = FLoadErrorMessage;
            SBKMIPCommon.parsingError(5, "Invalid Batch Item", ANoException, tempVar16, tempVar17);
            FLoadResult = tempVar16[0];
            FLoadErrorMessage = tempVar17[0];
        }
    }

    public final void setAttribute(TElKMIPAttribute Value) {
        // Any existing attribute is freed first, so passing null simply removes it.
        if(FAttribute != null) {
            Object[] tempVar = new Object[] {FAttribute};
            SBUtils.freeAndNil(tempVar);
            FAttribute = (TElKMIPAttribute)tempVar[0];
        }
        if(Value != null) {
            TElKMIPAttributeFactory tempVar2 = new TElKMIPAttributeFactory();
            Object[] tempVar3 = new Object[] {tempVar2};
            try {
                // The factory chooses a matching attribute class for Value, and assign copies
                // Value's fields into the new instance.
                FAttribute = tempVar2.createInstance(Value);
                FAttribute.assign(Value);
            }
            finally {
                SBUtils.freeAndNil(tempVar3);
                tempVar2 = (TElKMIPAttributeFactory)tempVar3[0];
            }
        }
    }

    public void setUniqueIdentifier(String Value) {
        FUniqueIdentifier = Value;
    }
}
