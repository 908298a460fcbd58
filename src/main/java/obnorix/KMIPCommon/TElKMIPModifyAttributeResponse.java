/*
 * Represents a response batch item that returns an object identifier and one attribute, and
 * converts it to and from TElKMIPNode trees. A result status of 1 changes the rules: the payload
 * is then neither required by isSet nor written by saveToNode, while any other status needs both a
 * non-empty identifier and a set attribute. The attribute is held as a factory-made instance
 * filled from the supplied value and released on replace, clear or destroy. loadFromNode clears
 * the item, lets the base class parse its fields, walks the payload children, and reports problems
 * through SBKMIPCommon.parsingError, which receives raiseErrors and hands back FLoadResult and
 * FLoadErrorMessage.
 */
package obnorix.KMIPCommon;

import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;

public class TElKMIPModifyAttributeResponse extends TElKMIPResponseBatchItem
{
    /**
     * Runs the empty typed-constant helper once, when the class is loaded.
     */
    static 
    {
        fpc_init_typed_consts_helper();
    }

    /**
     * Attribute held by this item; required, together with the identifier, unless the result
     * status is 1.
     */
    protected TElKMIPAttribute FAttribute;
    
    /**
     * Must be non-empty for isSet to hold when the status is not 1; clear resets it to an empty
     * string.
     */
    protected String FUniqueIdentifier;
    
    public TElKMIPModifyAttributeResponse()
    {
        super();
    }
    
    public TElKMIPModifyAttributeResponse(int Operation, int ResultStatus, byte[] CorrelationValue)
    {
        super(Operation, ResultStatus, CorrelationValue);
    }
    
    /**
     * Passes 14 in the base Operation position together with the given status; the attribute goes
     * through setAttribute.
     */
    public TElKMIPModifyAttributeResponse(int ResultStatus, String UniqueIdentifier, TElKMIPAttribute Attribute, byte[] CorrelationValue)
    {
        super(14, ResultStatus, CorrelationValue);
        FUniqueIdentifier = UniqueIdentifier;
        setAttribute(Attribute);
    }
    
    /**
     * Releases any attribute already held first, so passing null drops the old attribute and
     * creates none.
     */
    public final void setAttribute(TElKMIPAttribute Value)
    {
        if (FAttribute != null)
        {
            // freeAndNil receives the reference inside a one-element array so it can change the
            // slot; the field is reloaded from that slot.
            Object[] tempObj = new Object[1];
            tempObj[0] = FAttribute;
            SBUtils.freeAndNil(tempObj);
            FAttribute = (TElKMIPAttribute) tempObj[0];
        }
        
        if (Value != null)
        {
            // The factory chooses the attribute class matching Value and is released in finally
            // even if createInstance or assign throws.
            TElKMIPAttributeFactory AttrFactory = new TElKMIPAttributeFactory();
            try
            {
                FAttribute = AttrFactory.createInstance(Value);
                
                FAttribute.assign(Value);
            }
            finally
            {
                Object[] tempObj2 = new Object[1];
                tempObj2[0] = AttrFactory;
                SBUtils.freeAndNil(tempObj2);
                AttrFactory = (TElKMIPAttributeFactory) tempObj2[0];
            }
        }
    }
    
    /**
     * Returns the held instance itself, not a copy made here.
     */
    public TElKMIPAttribute getAttribute()
    {
        return FAttribute;
    }

    public void setUniqueIdentifier(String Value)
    {
        FUniqueIdentifier = Value;
    }
    
    public String getUniqueIdentifier()
    {
        return FUniqueIdentifier;
    }


    public static void fpc_init_typed_consts_helper()
    {
	}
    
    /**
     * Releases the attribute before the base teardown runs.
     */
    @Override
    public void Destroy()
    {
        if (FAttribute != null)
        {
            Object[] tempObj = new Object[1];
            tempObj[0] = FAttribute;
            SBUtils.freeAndNil(tempObj);
            FAttribute = (TElKMIPAttribute) tempObj[0];
        }
        
        super.Destroy();
    }
    
    /**
     * Any source that is not a modify-attribute response, including null, throws EElKMIPError
     * before anything is copied.
     */
    @Override
    public void assign(TElKMIPResponseBatchItem Source)
    {
        if (Source instanceof TElKMIPModifyAttributeResponse)
        {
		}
        else
        {
            throw new EElKMIPError("Invalid type cast");
        }

        // Base fields, including the result status, are copied first; the attribute is then
        // rebuilt through setAttribute.
        super.assign(Source);

        TElKMIPModifyAttributeResponse rbi = (TElKMIPModifyAttributeResponse) Source;
        FUniqueIdentifier = rbi.getUniqueIdentifier();
        setAttribute(rbi.getAttribute());
    }
    
    @Override
    public void clear()
    {
        super.clear();

        FUniqueIdentifier = "";
        
        if (FAttribute != null)
        {
            Object[] tempObj = new Object[1];
            tempObj[0] = FAttribute;
            SBUtils.freeAndNil(tempObj);
            FAttribute = (TElKMIPAttribute) tempObj[0];
        }
    }
    
    /**
     * For example, status 1 with no identifier and no attribute is set whenever the base is set;
     * any other status with identifier "k1" but no attribute is not set.
     */
    @Override
    public boolean isSet()
    {
        boolean Result = false;

        Result = (super.isSet() && ((FResultStatus == 1) || (FUniqueIdentifier != null && FUniqueIdentifier.length() != 0 && FAttribute != null && FAttribute.isSet())));

        return Result;
    }
    
    @Override
    public void saveToNode(TElKMIPNode Node)
    {

        // Validation comes first, so an incomplete item throws without touching Node.
        if (!isSet())
        {
            throw new EElKMIPError("Invalid Batch Item");
        }

        super.saveToNode(Node);

        // With status 1 only the base fields are written and no payload node is added.
        if (FResultStatus != 1)
        {
            int PayloadIndex = Node.addChildNode(new TElKMIPNode(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_RESPONSE_PAYLOAD)));

            // The identifier is written unconditionally here because isSet has already required it
            // to be non-empty; 7 is the value type code given to the node.
            Node.getChildNode(PayloadIndex).addChildNode(new TElKMIPNode(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_UNIQUE_IDENTIFIER), 7, FUniqueIdentifier));

            // The attribute writes itself under the payload node located through
            // KMIPNodeHelper.childNode, with true as its raiseErrors flag.
            FAttribute.saveToNode(KMIPNodeHelper.childNode(Node, PayloadIndex, null, Node.getChildNode(PayloadIndex)), true);
        }
    }
    
    @Override
    public void loadFromNode(TElKMIPNode Node, boolean raiseErrors)
    {
        int[] tempVar;
        String[] tempVar2;
        // A node with any other tag is reported with code 5 and the method returns before clear,
        // leaving existing data untouched.
        if (!SBUtils.compareContent(Node.getTagName(), TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_BATCH_ITEM)))
        {
        	tempVar = new int[1];
        	tempVar[0] = FLoadResult;
        	tempVar2 = new String[]{""};
        	tempVar2[0] = FLoadErrorMessage;
        	SBKMIPCommon.parsingError(5, "Wrong Tag Name", raiseErrors, tempVar, tempVar2);
        	FLoadResult = tempVar[0];
        	FLoadErrorMessage = tempVar2[0];
            return;
        }

        // Clearing first keeps fields from an earlier load from surviving this one.
        clear();

        // Unlike the request, a negative index is not reported on its own: it falls through to the
        // isSet check, which accepts it when the status is 1.
        int ItemIndex = baseLoadFromNode(Node, true);

        if (ItemIndex > -1)
        {
            TElKMIPNode ItemNode = Node.getChildNode(ItemIndex);
            // Cnt is the last child index; with three children it is 2 and the loop visits n = 0,
            // 1 and 2. An empty payload skips the loop entirely.
            int Cnt = ItemNode.getChildNodesCount() - 1;

            if (Cnt >= 0)
            {
                int n = -1;
                boolean IDFound = false;
                boolean AttrFound = false;

                do
                {
                    n = n + 1;
                    if (SBUtils.compareContent(ItemNode.getChildNode(n).getTagName(), TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_UNIQUE_IDENTIFIER)))
                    {
                        // A repeated identifier is reported with code 3; if parsingError returns,
                        // the later value overwrites the earlier one.
                        if (IDFound)
                        {
                        	tempVar = new int[1];
                        	tempVar[0] = FLoadResult;
                        	tempVar2 = new String[]{""};
                        	tempVar2[0] = FLoadErrorMessage;
                        	SBKMIPCommon.parsingError(3, "Message contains duplicate fields", raiseErrors, tempVar, tempVar2);
                        	FLoadResult = tempVar[0];
                        	FLoadErrorMessage = tempVar2[0];
                        }

                        IDFound = true;

                        FUniqueIdentifier = ItemNode.getChildNode(n).getValueAsString();
                    }
                    else if (SBUtils.compareContent(ItemNode.getChildNode(n).getTagName(), TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_ATTRIBUTE)))
                    {
                        if (AttrFound)
                        {
                        	tempVar = new int[1];
                        	tempVar[0] = FLoadResult;
                        	tempVar2 = new String[]{""};
                        	tempVar2[0] = FLoadErrorMessage;
                        	SBKMIPCommon.parsingError(3, "Message contains duplicate fields", raiseErrors, tempVar, tempVar2);
                        	FLoadResult = tempVar[0];
                        	FLoadErrorMessage = tempVar2[0];
                        }

                        AttrFound = true;

                        TElKMIPAttributeFactory AttrFactory = new TElKMIPAttributeFactory();

                        try
                        {
                            try
                            {
                                // The factory picks the attribute class from the node, and that
                                // instance then parses the node itself.
                                FAttribute = AttrFactory.createInstance(ItemNode.getChildNode(n));

                                FAttribute.loadFromNode(ItemNode.getChildNode(n));
                            }
                            catch (Throwable E)
                            {
                                // On any failure the partial attribute is released and code 5 is
                                // reported, leaving FAttribute unusable so the final isSet check
                                // fails unless the status is 1.
                                Object[] tempObj = new Object[1];
                                tempObj[0] = FAttribute;
                                SBUtils.freeAndNil(tempObj);
                                FAttribute = (TElKMIPAttribute) tempObj[0];

                            	tempVar = new int[1];
                            	tempVar[0] = FLoadResult;
                            	tempVar2 = new String[]{""};
                            	tempVar2[0] = FLoadErrorMessage;
                            	SBKMIPCommon.parsingError(5, "Invalid Attribute", raiseErrors, tempVar, tempVar2);
                            	FLoadResult = tempVar[0];
                            	FLoadErrorMessage = tempVar2[0];
                            }
                        }
                        finally
                        {
                        	Object[] tempObj3 = new Object[1];
                            tempObj3[0] = AttrFactory;
                            SBUtils.freeAndNil(tempObj3);
                            AttrFactory = (TElKMIPAttributeFactory) tempObj3[0];
                        }
                    }
                    else
                    {
                    	// Unrecognized children are reported with code 2 and otherwise skipped.
                    	tempVar = new int[1];
                    	tempVar[0] = FLoadResult;
                    	tempVar2 = new String[]{""};
                    	tempVar2[0] = FLoadErrorMessage;
                    	SBKMIPCommon.parsingError(2, "Message contains unknown field(s)", raiseErrors, tempVar, tempVar2);
                    	FLoadResult = tempVar[0];
                    	FLoadErrorMessage = tempVar2[0];
                    }
                }
                while (!(Cnt <= n));
            }

        }

        // checking if all mandatory fields are present
        if (!isSet())
        {
        	// For example, a status other than 1 with a payload lacking the identifier is reported
        	// here even if every child parsed without error.
        	tempVar = new int[1];
        	tempVar[0] = FLoadResult;
        	tempVar2 = new String[]{""};
        	tempVar2[0] = FLoadErrorMessage;
        	SBKMIPCommon.parsingError(5, "Invalid Batch Item", raiseErrors, tempVar, tempVar2);
        	FLoadResult = tempVar[0];
        	FLoadErrorMessage = tempVar2[0];
            return;
        }
    }
}
