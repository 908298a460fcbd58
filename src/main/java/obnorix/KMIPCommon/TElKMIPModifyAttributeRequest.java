/*
 * Represents a request batch item that carries one attribute and an optional object identifier,
 * and converts it to and from a tree of TElKMIPNode objects. The attribute is held as an instance
 * obtained from TElKMIPAttributeFactory and filled from the supplied value. It is released
 * whenever it is replaced, cleared or destroyed. saveToNode refuses to write unless isSet holds,
 * then appends a payload node after the base fields. loadFromNode clears the item, lets the base
 * class parse its own fields and find the payload, and reports each problem through
 * SBKMIPCommon.parsingError, passing raiseErrors along and receiving FLoadResult and
 * FLoadErrorMessage back.
 */
package obnorix.KMIPCommon;

import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;

public class TElKMIPModifyAttributeRequest extends TElKMIPRequestBatchItem
{
    /**
     * Runs the empty typed-constant helper once, when the class is loaded.
     */
    static 
    {
        fpc_init_typed_consts_helper();
    }

    /**
     * Attribute held by this item; it must be present and itself set for isSet to hold.
     */
    protected TElKMIPAttribute FAttribute;
    
    /**
     * Optional in this request: it is written only when non-empty and isSet does not check it;
     * clear resets it to an empty string rather than null.
     */
    protected String FUniqueIdentifier;
    
    public TElKMIPModifyAttributeRequest()
    {
        super();
    }
    
    public TElKMIPModifyAttributeRequest(int Index, byte[] CorrelationValue)
    {
        super(Index, CorrelationValue);
    }
    
    /**
     * Passes 14 as the first base-constructor argument; the attribute goes through setAttribute,
     * so it is handled exactly as a later setAttribute call would handle it.
     */
    public TElKMIPModifyAttributeRequest(String UniqueIdentifier, TElKMIPAttribute Attribute, byte[] CorrelationValue)
    {
        super(14, CorrelationValue);
        FUniqueIdentifier = UniqueIdentifier;
        setAttribute(Attribute);
    }
    
    /**
     * Releases any attribute already held before taking the new one, so passing null drops the old
     * attribute and creates none.
     */
    public final void setAttribute(TElKMIPAttribute Value)
    {
        if (FAttribute != null)
        {
            // freeAndNil receives the reference inside a one-element array so it can change the
            // slot; the field is then reloaded from that slot.
            Object[] tempObj = new Object[1];
            tempObj[0] = FAttribute;
            SBUtils.freeAndNil(tempObj);
            FAttribute = (TElKMIPAttribute) tempObj[0];
        }
        
        if (Value != null)
        {
            // The factory chooses the concrete attribute class for Value, and the returned
            // instance is then populated from Value with assign.
            TElKMIPAttributeFactory AttrFactory = new TElKMIPAttributeFactory();
            try
            {
                FAttribute = AttrFactory.createInstance(Value);
                
                FAttribute.assign(Value);
            }
            finally
            {
                // The factory is released in finally, so it does not outlive this call even when
                // createInstance or assign throws.
                Object[] tempObj2 = new Object[1];
                tempObj2[0] = AttrFactory;
                SBUtils.freeAndNil(tempObj2);
                AttrFactory = (TElKMIPAttributeFactory) tempObj2[0];
            }
        }
    }
    
    /**
     * Returns the held instance itself, so changes made through it affect what saveToNode later
     * writes.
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
     * Releases the attribute before the base class runs its own teardown.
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
     * Only another modify-attribute request is accepted; any other source, including null, fails
     * the instanceof test and throws EElKMIPError before anything is copied.
     */
    @Override
    public void assign(TElKMIPRequestBatchItem Source)
    {
        if (Source instanceof TElKMIPModifyAttributeRequest)
        {
		}
        else
        {
            throw new EElKMIPError("Invalid type cast");
        }

        // Base fields are copied first; the attribute then goes through setAttribute, which
        // releases the current one and builds a new instance from the source's attribute.
        super.assign(Source);

        TElKMIPModifyAttributeRequest rbi = (TElKMIPModifyAttributeRequest) Source;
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
     * The identifier plays no part here: the item counts as set when the base is set and an
     * attribute is present and reports itself set.
     */
    @Override
    public boolean isSet()
    {
        boolean Result = false;

        Result = (super.isSet() && !((FAttribute == null) || !FAttribute.isSet()));

        return Result;
    }
    
    @Override
    public void saveToNode(TElKMIPNode Node)
    {

        // Validation comes before any write, so an incomplete item throws without adding children
        // to Node.
        if (!isSet())
        {
            throw new EElKMIPError("Invalid Batch Item");
        }

        super.saveToNode(Node);

        // The payload child is appended after whatever the base saveToNode added, and its index is
        // kept to reach it below.
        int PayloadIndex = Node.addChildNode(new TElKMIPNode(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_REQUEST_PAYLOAD)));

        // Null and empty identifiers produce no identifier node; 7 is the value type code given to
        // the node constructor.
        if (FUniqueIdentifier != null && FUniqueIdentifier.length() != 0)
            Node.getChildNode(PayloadIndex).addChildNode(new TElKMIPNode(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_UNIQUE_IDENTIFIER), 7, FUniqueIdentifier));

        // isSet has already guaranteed FAttribute is non-null; the attribute writes itself under
        // the payload node, with true passed as its raiseErrors flag.
        FAttribute.saveToNode(KMIPNodeHelper.childNode(Node, PayloadIndex, null, Node.getChildNode(PayloadIndex)), true);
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

        // Clearing first keeps fields from an earlier load from leaking into this one.
        clear();

        // The base class parses its own fields and returns the index of the payload child; any
        // value below zero is treated as an invalid item.
        int ItemIndex = baseLoadFromNode(Node, true);

        if (ItemIndex > -1)
        {
            TElKMIPNode ItemNode = Node.getChildNode(ItemIndex);
            // Cnt is the last child index: for two children it is 1, and the do-while below visits
            // n = 0 and n = 1, stopping once n reaches Cnt. The Cnt >= 0 guard keeps an empty
            // payload from reading child 0.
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
                        // A repeated identifier is reported with code 3; if parsingError returns
                        // instead of throwing, the later value still overwrites the earlier one.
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
                                // The factory picks the attribute class from the node itself, and
                                // that instance then reads its own content.
                                FAttribute = AttrFactory.createInstance(ItemNode.getChildNode(n));

                                FAttribute.loadFromNode(ItemNode.getChildNode(n));
                            }
                            catch (Throwable E)
                            {
                                // Any failure while creating or loading the attribute releases the
                                // partial instance and is reported with code 5, so parsing moves
                                // on to the next child when no exception is raised.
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
                    	// Children with any other tag are reported with code 2 and otherwise
                    	// skipped.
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
        else
        {
        	// Reached when the base finds no payload; since clear left no attribute, the isSet
        	// check below reports the item as well unless this call threw.
        	tempVar = new int[1];
        	tempVar[0] = FLoadResult;
        	tempVar2 = new String[]{""};
        	tempVar2[0] = FLoadErrorMessage;
        	SBKMIPCommon.parsingError(5, "Invalid Batch Item", raiseErrors, tempVar, tempVar2);
        	FLoadResult = tempVar[0];
        	FLoadErrorMessage = tempVar2[0];
        }

        // checking if all mandatory fields are present
        if (!isSet())
        {
        	// Final check after all children: an item whose attribute is absent or failed to load
        	// is reported here even when no earlier error was raised.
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
