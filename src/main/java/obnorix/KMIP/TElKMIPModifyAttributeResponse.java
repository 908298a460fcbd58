/*
 * Models the response side of a KMIP Modify Attribute batch item: a unique identifier and an
 * attribute, written to and read from TElKMIPNode trees. When FResultStatus is 1, isSet does not
 * require the payload and saveToNode does not write it, so such a response carries only the base
 * fields. For any other status, and unlike the request, both identifier and attribute are
 * required. The attribute is owned by the item and built through TElKMIPAttributeFactory, and
 * parse problems go through SBKMIPCommon.parsingError into FLoadResult and FLoadErrorMessage.
 */
package obnorix.KMIP;

import app.crypto.support.ArrayHelper;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;

public class TElKMIPModifyAttributeResponse extends TElKMIPResponseBatchItem {
    /**
     * Owned attribute, freed by clear, Destroy and setAttribute; null until set or loaded.
     */
    protected TElKMIPAttribute FAttribute;
    /**
     * Required whenever FResultStatus is not 1, and isSet then rejects a null or empty value.
     */
    protected String FUniqueIdentifier;

    static {
        fpc_init_typed_consts_helper();
    }

    /**
     * Leaves identifier and attribute unset, so the response is complete only if its status is 1
     * or both are filled in later.
     */
    public TElKMIPModifyAttributeResponse(int Operation, int ResultStatus, byte [] TemplateName) {
        super(Operation, ResultStatus, TemplateName);
    }

    @Override
    public void saveToNode(TElKMIPNode ResponsePayloadNode) {
        // Validated before anything is written, so an incomplete response leaves the node
        // untouched.
        if(!isSet()) {
            throw new EElKMIPError("Invalid Batch Item");
        }

        // Base call to save the response
        super.saveToNode(ResponsePayloadNode);
        // A status of 1 ends the output after the base fields, with no response-payload child.
        if(FResultStatus == 1) {
            return;
        }

        // Index of the new payload child; the identifier and then the attribute are appended under
        // it.
        int I = ResponsePayloadNode.addChildNode(new TElKMIPNode(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_RESPONSE_PAYLOAD)));
        // Written without a check because isSet has already required a non-empty identifier for
        // this status.
        ResponsePayloadNode.getChildNode(I).addChildNode(new TElKMIPNode(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_UNIQUE_IDENTIFIER),
                7, FUniqueIdentifier));

        FAttribute.saveToNode(KMIPNodeUtils.addChildAndGetNode(ResponsePayloadNode, I, null,
                ResponsePayloadNode.getChildNode(I)), true);
    }

    public TElKMIPModifyAttributeResponse(int ResultStatus, String AUID, TElKMIPAttribute AAttribute, byte [] TemplateName) {
        // Operation code fixed at 14; the attribute is built through setAttribute rather than
        // stored as passed.
        super(14, ResultStatus, TemplateName);
        FUniqueIdentifier = AUID;
        setAttribute(AAttribute);
    }

    public TElKMIPModifyAttributeResponse() {}

    public static void fpc_init_typed_consts_helper() {

    }

    @Override
    public void Destroy()
    {
        // The owned attribute is released before the base class tears down.
        if(FAttribute != null) {
            Object[] tempVar = new Object[] {FAttribute};
            SBUtils.freeAndNil(tempVar);
            FAttribute = (TElKMIPAttribute)tempVar[0];
        }
        super.Destroy();
    }

    @Override
    public void assign(TElKMIPResponseBatchItem Source) {
        // Any other response type is rejected before fields are touched.
        if(!(Source instanceof TElKMIPModifyAttributeResponse)) {
            throw new EElKMIPError("Invalid type cast");
        }

        super.assign(Source);

        FUniqueIdentifier = ((TElKMIPModifyAttributeResponse)Source).getUniqueIdentifier();
        // setAttribute releases the current attribute, then builds a factory instance filled from
        // the source's attribute.
        setAttribute(((TElKMIPModifyAttributeResponse)Source).getAttribute());
    }

    @Override
    public void clear() {
        super.clear();
        // Reset to empty, which isSet counts as missing unless the status is 1.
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
        boolean result = true;
        if(!super.isSet()) {
            result = false;
            return result;
        }
        // Responses with status 1 are valid with just the base fields, matching the early return
        // in saveToNode.
        if(FResultStatus == 1) {
            return result;
        }
        // Example: status 0 with identifier "abc" and a loaded, set attribute gives true; an empty
        // identifier or a null attribute gives false.
        result = (FUniqueIdentifier != null) && ((FUniqueIdentifier.length() != 0)) && ((FAttribute != null) && (FAttribute.isSet()));
        return result;
    }

    @Override
    public void loadFromNode(TElKMIPNode ABatchItem, boolean ANoException) {

        boolean UIDSet = false;
        boolean AttributeSet = false;
        int ResponsePayload = 0;
        int I = -1;
        int boundParam2 = 0;
        // Wrong root tag: reported, and the method returns without clearing the current contents.
        if(!SBBufferUtils.compareContent(ABatchItem.getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_BATCH_ITEM)) {
            // parsingError works on one-element arrays, and their contents are copied back into
            // the load fields.
            int[] tempVar = new int[] {FLoadResult};
            String[] tempVar2 = new String[1];
            ArrayHelper.clearAt(tempVar2, 0);
            tempVar2[0] = FLoadErrorMessage;
            SBKMIPCommon.parsingError(5, "Wrong Tag Name", ANoException, tempVar, tempVar2);
            FLoadResult = tempVar[0];
            FLoadErrorMessage = tempVar2[0];
            return;
        }
        // Resets identifier and attribute so nothing from a previous load remains.
        clear();

        // Response Payload
        ResponsePayload = baseLoadFromNode(ABatchItem, true);
        // A missing payload is not reported here; the isSet check at the end decides, and it
        // accepts this only for status 1.
        if(ResponsePayload > -1)
        {
            // With two children boundParam2 is 1 and the loop visits I = 0 and 1; with none it is
            // -1 and the loop is skipped.
            boundParam2=ABatchItem.getChildNode(ResponsePayload).getChildNodesCount()-1;
            if(boundParam2 >= 0)
            {
                do {
                    I++;
                    if(SBBufferUtils.compareContent(ABatchItem.getChildNode(ResponsePayload).getChildNode(I).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_UNIQUE_IDENTIFIER)) {
                        // A repeated identifier is reported as a duplicate; if parsingError
                        // returns, the later value replaces the earlier one.
                        if(!UIDSet) {
                            UIDSet = true;
                        }
                        else
                        {
                            int[] tempVar3 = new int[] {FLoadResult};
                            String[] tempVar4 = new String[1];
                            ArrayHelper.clearAt(tempVar4, 0);
                            tempVar4[0] = FLoadErrorMessage;
                            SBKMIPCommon.parsingError(3, "Message contains duplicate fields", ANoException, tempVar3, tempVar4);
                            FLoadResult = tempVar3[0];
                            FLoadErrorMessage = tempVar4[0];
                        }
                        FUniqueIdentifier = ABatchItem.getChildNode(ResponsePayload).getChildNode(I).getValueAsString();
                    }
                    else
                    {
                        if(SBBufferUtils.compareContent(ABatchItem.getChildNode(ResponsePayload).getChildNode(I).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_ATTRIBUTE)) {
                            if(!AttributeSet) {
                                AttributeSet = true;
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
                            // The factory chooses the attribute class from the node and is freed
                            // in finally even when loading fails.
                            TElKMIPAttributeFactory tempVar7 = new TElKMIPAttributeFactory();
                            Object[] tempVar8 = new Object[] {tempVar7};
                            try {
                                try {
                                    FAttribute = tempVar7.createInstance(ABatchItem.getChildNode(ResponsePayload).getChildNode(I));
                                    FAttribute.loadFromNode(ABatchItem.getChildNode(ResponsePayload).getChildNode(I));
                                }
                                catch( Throwable e ) {
                                    //< -- If Error when loading Attribute, ignore the value but continue
                                    Object[] tempVar9 = new Object[] {FAttribute};
                                    SBUtils.freeAndNil(tempVar9);
                                    FAttribute = (TElKMIPAttribute)tempVar9[0];
                                    int[] tempVar10 = new int[] {FLoadResult};
                                    String[] tempVar11 = new String[1];
                                    ArrayHelper.clearAt(tempVar11, 0);
                                    tempVar11[0] = FLoadErrorMessage;
                                    SBKMIPCommon.parsingError(5, "Invalid Attribute", ANoException, tempVar10, tempVar11);
                                    FLoadResult = tempVar10[0];
                                    FLoadErrorMessage = tempVar11[0];
                                }
                            }
                            finally {
                                SBUtils.freeAndNil(tempVar8);
                                tempVar7 = (TElKMIPAttributeFactory)tempVar8[0];
                            }
                        }
                        else
                        {
                            // Unknown element
                            int[] tempVar12 = new int[] {FLoadResult};
                            String[] tempVar13 = new String[1];
                            ArrayHelper.clearAt(tempVar13, 0);
                            tempVar13[0] = FLoadErrorMessage;
                            // Unknown tags are reported and skipped, and the loop continues with
                            // the next child.
                            SBKMIPCommon.parsingError(2, "Message contains unknown field(s)", ANoException, tempVar12, tempVar13);
                            FLoadResult = tempVar12[0];
                            FLoadErrorMessage = tempVar13[0];
                        }
                    }
                }
                while(boundParam2 > I);
            }
        }

        // All parsing done
        if(!isSet()) {
            // Catches a missing identifier, a missing attribute, or a missing payload when the
            // status is not 1.
            int[] tempVar14 = new int[] {FLoadResult};
            String[] tempVar15 = new String[1];
            ArrayHelper.clearAt(tempVar15, 0);
            tempVar15[0] = FLoadErrorMessage;
            SBKMIPCommon.parsingError(5, "Invalid Batch Item", ANoException, tempVar14, tempVar15);
            FLoadResult = tempVar14[0];
            FLoadErrorMessage = tempVar15[0];
        }
    }

    public final void setAttribute(TElKMIPAttribute Value) {
        // The existing attribute is freed first, so null clears it.
        if(FAttribute != null) {
            Object[] tempVar = new Object[] {FAttribute};
            SBUtils.freeAndNil(tempVar);
            FAttribute = (TElKMIPAttribute)tempVar[0];
        }
        if(Value != null) {
            TElKMIPAttributeFactory tempVar2 = new TElKMIPAttributeFactory();
            Object[] tempVar3 = new Object[] {tempVar2};
            try {
                // The factory picks the class for Value, and assign copies Value's fields into it.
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
