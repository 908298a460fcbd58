/*
 * Holds a KMIP response batch item whose payload carries a unique identifier and one attribute,
 * and converts it to and from a TElKMIPNode tree. The object owns its attribute: setAttribute,
 * clear and Destroy free it, and new instances come from TElKMIPAttributeFactory. When the result
 * status is 1, isSet waives both fields and saveToNode writes no payload. For any other status
 * both fields are required and both are written. loadFromNode clears state, reads the header
 * through baseLoadFromNode, scans the payload children, and finally reports an invalid item if
 * isSet fails.
 */
package obnorix.KMIPCommon;

import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;

/*
'
'     Response Payload struct for Add Attribute operation
'     <br/><br/>
'     
*/
public class TElKMIPAddAttributeResponse extends TElKMIPResponseBatchItem {

    /**
     * Owned by this object; it is replaced only through setAttribute or loadFromNode and freed by
     * clear and Destroy.
     */
    protected TElKMIPAttribute FAttribute;
    /**
     * Required, together with FAttribute, whenever the result status is not 1; null and empty both
     * count as missing.
     */
    protected String FUniqueIdentifier;

    public TElKMIPAddAttributeResponse() {
        super();
    }

    public TElKMIPAddAttributeResponse(int AResultStatus, String AUniqueIdentifier, TElKMIPAttribute AAttribute, byte[] AMessageId) {
        // Fixes the operation code to 13. The attribute goes through setAttribute, so the field
        // holds a factory-built instance rather than the caller's reference.
        super(13, AResultStatus, AMessageId);
        FUniqueIdentifier = AUniqueIdentifier;
        setAttribute(AAttribute);
    }

    public TElKMIPAddAttributeResponse(int AOperation, int AResultStatus, byte[] AMessageId) {
        // Leaves both payload fields empty; they must be filled before saving unless the result
        // status is 1.
        super(AOperation, AResultStatus, AMessageId);
    }

    @Override
    public void Destroy() {
        // Frees the owned attribute before the superclass tears down the rest.
        if (FAttribute != null) {
            Object[] AttributeRef = {FAttribute};
            SBUtils.freeAndNil(AttributeRef);
            FAttribute = (TElKMIPAttribute) AttributeRef[0];
        }
        super.Destroy();
    }

    @Override
    public void assign(TElKMIPResponseBatchItem Source) {
        // The type check runs before super.assign, so a mismatched source throws before any field
        // is overwritten.
        if (!((Source) instanceof TElKMIPAddAttributeResponse)) {
            throw new EElKMIPError("Invalid type cast");
        }
        super.assign(Source);
        FUniqueIdentifier = ((TElKMIPAddAttributeResponse) (Source)).getUniqueIdentifier();
        // Copies the source attribute through setAttribute rather than sharing the reference; a
        // null source attribute leaves this response with none.
        setAttribute(((TElKMIPAddAttributeResponse) (Source)).getAttribute());
    }


    /*
    '     Clears the contents of the struct.
    '     <br/><br/>
    '     The <b>Clear</b> method allows applications to reset a TElKMIPAddAttributeResponse
    '     struct to its default state.
    '     <br/><br/>
    '     
    */
    @Override
    public void clear() {
        super.clear();
        FUniqueIdentifier = "";    //empty
        if (FAttribute != null) {
            Object[] AttributeRef = {FAttribute};
            SBUtils.freeAndNil(AttributeRef);
            FAttribute = (TElKMIPAttribute) AttributeRef[0];
        }
    }

    /*
    '     An Attributes that contains the values to be stored within a managed object. 
    '     It must be set to one of TElKMIPAttribute derived classes.
    '     <br/><br/>
    '     
    */
    public TElKMIPAttribute getAttribute() {
        return FAttribute;
    }

    /*
    '     The Unique Identifier of modified object.
    '     <br/><br/>
    '     
    */
    public String getUniqueIdentifier() {
        return FUniqueIdentifier;
    }

    /*
    '     Checks if the struct contains sufficient data.
    '     <br/><br/>
    '     This method verifies that this instance of the struct contains
    '     enough data to save.
    '     <br/><br/>
    '     
    */
    @Override
    public boolean isSet() {
        boolean Result;
        Result = false;
        if (!(super.isSet())) {
            return Result;
        }
        // A status of 1 skips all payload checks. Any other status, e.g. 0, fails on an identifier
        // of null or "", a null attribute, or an attribute that is not itself set.
        if (!(FResultStatus == 1)) {
            if (FUniqueIdentifier== null? 0 <= 0 : FUniqueIdentifier.length()<= 0) {
                return Result;
            }
            if (!(FAttribute != null)) {
                return Result;
            }
            if (!(FAttribute.isSet())) {
                return Result;
            }
        }
        Result = true;
        return Result;
    }


    @Override
    public void loadFromNode(TElKMIPNode Node, boolean ExactMatch) {
        int Index;
        boolean FUniqueIdentifier_Found;
        boolean FAttribute_Found;
        // A wrong tag returns before clear(), so the previous content survives. parsingError
        // receives the load result and message in one-element arrays, and the values are copied
        // back after each call.
        if (!(SBUtils.compareContent(Node.getTagName(), TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_BATCH_ITEM)))) {
            int[] LoadResult = {FLoadResult};
            String[] LoadErrorMessage = {FLoadErrorMessage};
            SBKMIPCommon.parsingError(5, "Wrong Tag Name", ExactMatch, LoadResult, LoadErrorMessage);
            FLoadResult = LoadResult[0];
            FLoadErrorMessage = LoadErrorMessage[0];
            return;
        }
        FAttribute_Found = false;
        FUniqueIdentifier_Found = false;
        clear();
        Index = baseLoadFromNode(Node, true);
        // Unlike the request, a missing payload is not reported here. The final isSet check still
        // accepts it when the result status is 1.
        if (Index > -1) {
            Node = Node.getChildNode(Index);
            for (Index = 0; Index <= Node.getChildNodesCount() - 1; Index++) {
                if (SBUtils.compareContent(Node.getChildNode(Index).getTagName(), TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_UNIQUE_IDENTIFIER))) {
                    if (FUniqueIdentifier_Found == false) {
                        FUniqueIdentifier_Found = true;
                    } else {
                        int[] LoadResult = {FLoadResult};
                        String[] LoadErrorMessage = {FLoadErrorMessage};
                        SBKMIPCommon.parsingError(3, "Message contains duplicate fields", ExactMatch, LoadResult, LoadErrorMessage);
                        FLoadResult = LoadResult[0];
                        FLoadErrorMessage = LoadErrorMessage[0];
                    }

                    FUniqueIdentifier = (Node.getChildNode(Index).getValueAsString());
                    continue;
                }

                if (SBUtils.compareContent(Node.getChildNode(Index).getTagName(), TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_ATTRIBUTE))) {
                    if (FAttribute_Found == false) {
                        FAttribute_Found = true;
                    } else {
                        int[] LoadResult = {FLoadResult};
                        String[] LoadErrorMessage = {FLoadErrorMessage};
                        SBKMIPCommon.parsingError(3, "Message contains duplicate fields", ExactMatch, LoadResult, LoadErrorMessage);
                        FLoadResult = LoadResult[0];
                        FLoadErrorMessage = LoadErrorMessage[0];
                    }

                    {
                        {
                            TElKMIPAttributeFactory aClassFactory = new TElKMIPAttributeFactory();
                            try {
                                try {
                                    // The factory chooses the attribute class from the node, and
                                    // the new instance then loads its own contents from that node.
                                    FAttribute = aClassFactory.createInstance(Node.getChildNode(Index));
                                    FAttribute.loadFromNode(Node.getChildNode(Index));
                                } catch (Throwable __exception__) {
                                    Object[] AttributeRef = {FAttribute};
                                    SBUtils.freeAndNil(AttributeRef);
                                    FAttribute = (TElKMIPAttribute) AttributeRef[0];
                                    int[] LoadResult = {FLoadResult};
                                    String[] LoadErrorMessage = {FLoadErrorMessage};
                                    SBKMIPCommon.parsingError(5, "Invalid Attribute", ExactMatch, LoadResult, LoadErrorMessage);
                                    FLoadResult = LoadResult[0];
                                    FLoadErrorMessage = LoadErrorMessage[0];
                                }

                            } finally {
                                // The factory is freed on every path, including after a caught
                                // failure.
                                SBUtils.freeAndNil(new Object[]{aClassFactory});
                            }
                        }
                    }
                    continue;
                }
                // Reached only by children that match neither known tag, since both branches end
                // in continue.
                int[] LoadResult = {FLoadResult};
                String[] LoadErrorMessage = {FLoadErrorMessage};
                SBKMIPCommon.parsingError(2, "Message contains unknown field(s)", ExactMatch, LoadResult, LoadErrorMessage);
                FLoadResult = LoadResult[0];
                FLoadErrorMessage = LoadErrorMessage[0];
            }
        }
        // Runs even after earlier errors, so one malformed payload can be reported more than once.
        if (!(isSet())) {
            int[] LoadResult = {FLoadResult};
            String[] LoadErrorMessage = {FLoadErrorMessage};
            SBKMIPCommon.parsingError(5, "Invalid Batch Item", ExactMatch, LoadResult, LoadErrorMessage);
            FLoadResult = LoadResult[0];
            FLoadErrorMessage = LoadErrorMessage[0];
        }
    }

    @Override
    public void saveToNode(TElKMIPNode Node) {
        int I;
        TElKMIPNode SubNode, SubSubNode;
        // isSet makes sure that, when the status is not 1, both the identifier and the attribute
        // exist before anything is written.
        if (!(isSet())) {
            throw new EElKMIPError("Invalid Batch Item");
        }
        super.saveToNode(Node);
        // A status of 1 ends the output after the header, with no payload node.
        if (!(FResultStatus == 1)) {
            SubNode = (new TElKMIPNode(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_RESPONSE_PAYLOAD)));
            I = Node.addChildNode(SubNode);
            {
                // 7: text string value type
                SubSubNode = (new TElKMIPNode(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_UNIQUE_IDENTIFIER), 7, FUniqueIdentifier));
                Node.getChildNode(I).addChildNode(SubSubNode);
            }
            // The attribute writes itself into the payload node at index I, after the identifier.
            FAttribute.saveToNode(KMIPNodeHelper.create(Node, I, null, Node.getChildNode(I)), true);
        }
    }

    /*
    '     An Attributes that contains the values to be stored within a managed object. 
    '     It must be set to one of TElKMIPAttribute derived classes.
    '     <br/><br/>
    '     
    */
    public final void setAttribute(TElKMIPAttribute Value) {
        // Frees the current attribute first, so passing null leaves the response with no
        // attribute.
        if (FAttribute != null) {
            Object[] AttributeRef = {FAttribute};
            SBUtils.freeAndNil(AttributeRef);
            FAttribute = (TElKMIPAttribute) AttributeRef[0];
        }
        if (Value != null) {
            {
                TElKMIPAttributeFactory aClassFactory = new TElKMIPAttributeFactory();
                try {
                    // The factory picks a class matching Value, and assign fills the new instance
                    // from it. The field therefore holds the factory's instance, not Value itself.
                    FAttribute = aClassFactory.createInstance(Value);
                    FAttribute.assign(Value);
                } finally {
                    SBUtils.freeAndNil(new Object[]{aClassFactory});
                }
            }
        }
    }

    /*
    '     The Unique Identifier of modified object.
    '     <br/><br/>
    '     
    */
    public void setUniqueIdentifier(String Value) {
        FUniqueIdentifier = Value;
    }

}
