/*
 * Represents a Put request batch item: it holds a target unique identifier, a Put Function code,
 * an optional replaced identifier, one owned KMIP object and a list of attributes. loadFromNode
 * fills these fields from the parsed BATCH_ITEM tree. Problems are reported through
 * SBKMIPCommon.parsingError, which updates FLoadResult and FLoadErrorMessage. saveToNode first
 * checks isSet and then writes the fields back under a request payload child node. The object is
 * always held as a factory-made copy, and Destroy, clear and setPutObject release it through
 * SBUtils.freeAndNil.
 */
package obnorix.KMIP;

import app.crypto.support.ArrayHelper;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;

// Request Item class used in Put operation processing.

public class TElKMIPPutRequest extends TElKMIPRequestBatchItem 
{
    /**
     * Identifier of the target object; isSet treats null or empty as not set.
     */
    protected String FUniqueIdentifier;
    /**
     * Zero means not set; setPutFunction only accepts 1 or 2, while loadFromNode stores whatever
     * integer it reads.
     */
    protected int FPutFunction;
    /**
     * isSet checks this only when the Put Function is 2, but saveToNode writes it whenever it is
     * non-empty.
     */
    protected String FReplacedUniqueIdentifier;
    /**
     * Owned by this item and null until an object is set or loaded; the previous instance is freed
     * before a new one replaces it through setPutObject.
     */
    protected TElKMIPObject FPutObject;
    /**
     * clear empties this list in place, so the same instance survives reloads and the reference
     * returned by getAttributes stays valid.
     */
    protected TElKMIPAttributesList FAttributes;

    /**
     * Starts with every field empty, so isSet stays false until the identifier, function and
     * object are filled.
     */
    public TElKMIPPutRequest(byte[] bb)
    {
        // Passes the fixed code 28 to the base class, the same value the four-argument constructor
        // uses.
        super(28, bb);
        FPutObject = null;
        FAttributes = new TElKMIPAttributesList();
        FUniqueIdentifier = "";
        FPutFunction = 0;
        FReplacedUniqueIdentifier = "";
    	return;
    }
    
    /**
     * Only the base class is initialized here, with a caller-chosen code; the fields of this class
     * are not set.
     */
    public TElKMIPPutRequest(int aBatchItemName, byte[] bb)
			{
				super(aBatchItemName, bb);
				return;
			}
    
    // Creates a Put request item for the given object.
    //      APutFunction:  Put Function code (1 or 2)
    //      PutObject:     Object to be added; a copy of it is stored
    //      uq_identifier: Unique identifier
    public TElKMIPPutRequest(String uq_identifier, int APutFunction, TElKMIPObject putObject, byte[] aCorrelationValue)
    {
    	// FAttributes is created before the setters run, so the item is usable even if a later
    	// step throws.
    	super(28, aCorrelationValue);
    	FUniqueIdentifier = uq_identifier;
    	FAttributes = new TElKMIPAttributesList();
	    // Throws EElKMIPError for any value other than 1 or 2, before any object is copied.
	    setPutFunction(APutFunction);
	    // FPutObject is still null here, so nothing is freed; a null putObject leaves it null.
	    setPutObject(putObject);
	    return;
    }

    /**
     * Leaves every field of this class and of the base untouched.
     */
    public TElKMIPPutRequest()
    {
    }

    // Releases the owned attributes and object, then calls the inherited destructor
    public void Destroy()
    {
        // freeAndNil gets a one-element array so it can release the list and reset the slot; the
        // slot is copied back so the field takes whatever freeAndNil left there.
        Object[] tempObject0 = {FAttributes};
        SBUtils.freeAndNil(tempObject0);
        FAttributes = (TElKMIPAttributesList)tempObject0[0];
        if (FPutObject != null)
        {
            Object[] tempObject1 = {FPutObject};
            SBUtils.freeAndNil(tempObject1);
            FPutObject = (TElKMIPObject)tempObject1[0];
        }
        // The base class is destroyed last, after this class has released its own members.
        super.Destroy();
    }

    // Assignment operator that basically populates the current class from another item of the same class
    public void assign(TElKMIPRequestBatchItem carrier)
    {
        // The type is checked before super.assign, so a wrong carrier type throws without changing
        // this item.
        if (!(carrier instanceof TElKMIPPutRequest))
            throw new EElKMIPError("Invalid type cast");
        super.assign(carrier);
        TElKMIPPutRequest cs = (TElKMIPPutRequest)carrier;
        FUniqueIdentifier = cs.getUniqueIdentifier();
        // Copied directly, so the 1..2 range check in setPutFunction is not applied here.
        FPutFunction = cs.getPutFunction();
        FReplacedUniqueIdentifier = cs.getReplacedUniqueIdentifier();
        // Contents go into this item's existing list; the carrier's list object is not shared.
        FAttributes.assign(cs.getAttributes());
        // Goes through setPutObject, so the current object is freed and a fresh copy of the
        // carrier's object is made; a null carrier object leaves FPutObject null.
        this.setPutObject(cs.getPutObject());
    }

    // Re-initializes all current class data to those corresponding to empty item
    public void clear()
    {
        super.clear();
        FUniqueIdentifier = "";
        FPutFunction = 0;
        FReplacedUniqueIdentifier = "";
        if (FPutObject != null)
        {
            Object[] tempObject2 = {FPutObject};
            SBUtils.freeAndNil(tempObject2);
            FPutObject = (TElKMIPObject)tempObject2[0];
        }
        // Cleared in place rather than freed, unlike FPutObject above.
        FAttributes.clear();
    }

    // Set of attributes associated with the Object
    public TElKMIPAttributesList getAttributes()
    {
        // Returns the live list, so changes made through it show up in isSet-dependent saving and
        // in saveToNode output.
        return FAttributes;
    }

    // Specifies Put Function
    public int getPutFunction()
    {
        return FPutFunction;
    }

    // Object object - member which is actually getting set during the Put Operation
    public TElKMIPObject getPutObject()
    {
        return FPutObject;
    }

    public String getReplacedUniqueIdentifier()
    {
        return FReplacedUniqueIdentifier;
    }

    // Unique identifier field - allocated for use with Put Operation.
    public String getUniqueIdentifier()
    {
        return FUniqueIdentifier;
    }

    // Returns True, if the request item's data is totally set
    public boolean isSet()
    {
        boolean res;
        // Example: identifier "k1", function 1 and an object whose isSet is true give true; an
        // empty identifier or a null object gives false.
        res = super.isSet() && (FUniqueIdentifier != null) && (FUniqueIdentifier.length() != 0) && (FPutFunction > 0) &&
            (FPutObject != null) && FPutObject.isSet();

        // Put Function 2 also needs the replaced unique identifier
        if (res && FPutFunction == 2)
            res = ((FReplacedUniqueIdentifier != null) && (FReplacedUniqueIdentifier.length() != 0));
        return res;
    }
    
    // Loads <BatchItem> - type Request from it's node representation Node
    // Note: this method accepts the parsed tree and not raw XML
    //      strict is passed on to the parsing error reporting
    public void loadFromNode(TElKMIPNode node, boolean strict)
    {
        // On a wrong tag, the error is reported and the item is left exactly as it was; it is not
        // cleared.
        if (!SBBufferUtils.compareContent(node.getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_BATCH_ITEM))
        {
        	// parsingError takes one-element arrays so it can update the load result and message;
        	// both are copied back into the fields. The same pattern repeats for every error
        	// below.
        	int [] tempInt0 = new int [] {this.FLoadResult} ;
        	String [] tempString0 = new String[1];
        	 ArrayHelper.fillEmpty(tempString0,0);
            tempString0[0] = this.FLoadErrorMessage;
            SBKMIPCommon.parsingError(5, "Wrong Tag Name", strict, tempInt0, tempString0);
            this.FLoadResult = tempInt0[0];
            this.FLoadErrorMessage = tempString0[0];
        }
        else
        {
            // Clears first so that values from an earlier load or assignment cannot survive into
            // this one.
            this.clear();

            // baseLoadFromNode returns the index of the payload child to parse, or a negative
            // value when there is none (handled in the else branch).
            int i = this.baseLoadFromNode(node, true);
            if (i > -1)
            {
                TElKMIPNode topNode = node.getChildNodes(i);
                // i is reused as the child index; it is pre-incremented in the do-while, so the
                // loop visits indexes 0 through max1.
                i = -1;
		            final int max1 = topNode.getChildNodesCount() - 1;
		            // An empty payload skips the loop; the isSet check after it then reports the
		            // item as invalid.
		            if (max1 >= 0)
		            {
		            	// sv1..sv4 mark the first time the identifier, Put Function, replaced
		            	// identifier and object appear. A repeat is reported with code 3, but its
		            	// value is still parsed.
		            	boolean sv1 = false;
		            	boolean sv2 = false;
		            	boolean sv3 = false;
		            	boolean sv4 = false;
		                do
		                {
		                    i++;
		                    if (SBBufferUtils.compareContent(topNode.getChildNodes(i).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_UNIQUE_IDENTIFIER))
		                    {
		                        if (!sv1)
		                            sv1 = true;
		                        else
		                        {
		                        	int [] tempInt0 = new int [] {this.FLoadResult} ;
		                        	String [] tempString0 = new String[1];
		                        	 ArrayHelper.fillEmpty(tempString0,0);
		                            tempString0[0] = this.FLoadErrorMessage;
		                            SBKMIPCommon.parsingError(3, "Message contains duplicate fields", strict, tempInt0, tempString0);
		                            this.FLoadResult = tempInt0[0];
		                            this.FLoadErrorMessage = tempString0[0];
		                        }
		                        // A repeated identifier overwrites the earlier one, so the last
		                        // occurrence is the one kept.
		                        FUniqueIdentifier = topNode.getChildNodes(i).getValueAsString();
		    
		                    }
		                    else if (SBBufferUtils.compareContent(topNode.getChildNodes(i).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_PUT_FUNCTION))
		                    {
		                        if (!sv2)
		                            sv2 = true;
		                        else
		                        {
		                        	int [] tempInt1 = new int [] {this.FLoadResult} ;
		                        	String [] tempString1 = new String[1];
		                        	 ArrayHelper.fillEmpty(tempString1,0);
		                            tempString1[0] = this.FLoadErrorMessage;
		                            SBKMIPCommon.parsingError(3, "Message contains duplicate fields", strict, tempInt1, tempString1);
		                            this.FLoadResult = tempInt1[0];
		                            this.FLoadErrorMessage = tempString1[0];
		                        }
		                        FPutFunction = topNode.getChildNodes(i).getValueAsInteger();
		                        // An out-of-range value is reported with code 4 but stays stored.
		                        // For example, 3 remains in FPutFunction, and isSet only checks
		                        // that it is greater than zero.
		                        if ((FPutFunction < 1) || (FPutFunction > 2))
		                        {
		                        	int [] tempInt2 = new int [] {this.FLoadResult} ;
		                        	String [] tempString2 = new String[1];
		                        	 ArrayHelper.fillEmpty(tempString2,0);
		                            tempString2[0] = this.FLoadErrorMessage;
		                             SBKMIPCommon.parsingError(4, "Unknown Put Function", strict, tempInt2, tempString2);
		                            this.FLoadResult = tempInt2[0];
		                            this.FLoadErrorMessage = tempString2[0];
		                        }
		                    }
			                else if (SBBufferUtils.compareContent(topNode.getChildNodes(i).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_REPLACED_UNIQUE_IDENTIFIER))
			                {
			                    if (!sv3)
			                        sv3 = true;
			                    else
			                    {
			                    	int [] tempInt3 = new int [] {this.FLoadResult} ;
			                    	String [] tempString3 = new String[1];
			                    	 ArrayHelper.fillEmpty(tempString3,0);
			                        tempString3[0] = this.FLoadErrorMessage;
			                        SBKMIPCommon.parsingError(3, "Message contains duplicate fields", strict, tempInt3, tempString3);
			                        this.FLoadResult = tempInt3[0];
			                        this.FLoadErrorMessage = tempString3[0];
			                    }
			                    FReplacedUniqueIdentifier = topNode.getChildNodes(i).getValueAsString();
			                }
			                else if (SBBufferUtils.compareContent(topNode.getChildNodes(i).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_CERTIFICATE) ||
			                		   SBBufferUtils.compareContent(topNode.getChildNodes(i).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_SYMMETRIC_KEY) ||
			                		   SBBufferUtils.compareContent(topNode.getChildNodes(i).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_PUBLIC_KEY) ||
			                		   SBBufferUtils.compareContent(topNode.getChildNodes(i).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_PRIVATE_KEY) ||
			                		   SBBufferUtils.compareContent(topNode.getChildNodes(i).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_SPLIT_KEY) ||
			                		   SBBufferUtils.compareContent(topNode.getChildNodes(i).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_SECRET_DATA) ||
			                		   SBBufferUtils.compareContent(topNode.getChildNodes(i).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_OPAQUE_OBJECT) ||
			                		   SBBufferUtils.compareContent(topNode.getChildNodes(i).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_PGP_KEY))
			                {
			                    if (!sv4)
			                        sv4 = true;
			                    else
			                    {
			                        int [] tempInt4 = new int [] {this.FLoadResult} ;
			                    	String [] tempString4 = new String[1];
			                    	ArrayHelper.fillEmpty(tempString4,0);
			                        tempString4[0] = this.FLoadErrorMessage;
			                        SBKMIPCommon.parsingError(3, "Message contains duplicate fields", strict, tempInt4, tempString4);
			                        this.FLoadResult = tempInt4[0];
			                        this.FLoadErrorMessage = tempString4[0];
			                    }
			                    // A new factory is used for each object node and freed in the
			                    // finally block whether or not creation and loading succeed.
			                    TElKMIPObjectFactory scf = new TElKMIPObjectFactory();
			                    try
			                    {
			                        FPutObject = scf.createInstance(topNode.getChildNodes(i).getTagName());
			                        FPutObject.loadFromNode(topNode.getChildNodes(i));
			                    }
			                    catch(Throwable e1)
			                    {
			                    	int [] tempInt5 = new int [] {this.FLoadResult} ;
			                    	String [] tempString5 = new String[1];
			                    	 ArrayHelper.fillEmpty(tempString5,0);
			                    	tempString5[0] = this.FLoadErrorMessage;
			                    	SBKMIPCommon.parsingError(5, "Invalid Object", strict, tempInt5, tempString5);
			                    	this.FLoadResult = tempInt5[0];
			                    	this.FLoadErrorMessage = tempString5[0];
			                    }
			                    finally
			                    {
		                    		Object[] tempObject6 = {scf};
			                    	SBUtils.freeAndNil(tempObject6);
			                    	scf = (TElKMIPObjectFactory)tempObject6[0];
			                    }
			                }
			                else if (SBBufferUtils.compareContent(topNode.getChildNodes(i).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_ATTRIBUTE))
			                {
	                            // Attributes may repeat, so there is no duplicate flag for them;
	                            // each one is appended.
	                            TElKMIPAttributeFactory af = new TElKMIPAttributeFactory();
	                            try
			                    {
			                        // The factory builds an attribute from the node, add returns
			                        // its index, and the item at that index then loads itself from
			                        // the same node.
			                        FAttributes.getItems(FAttributes.add(af.createInstance(topNode.getChildNodes(i)))).loadFromNode(topNode.getChildNodes(i));
			                    } 
			                    catch(Throwable e1)
			                    {
	                            	int[] tempInt5 = new int[] {this.FLoadResult};
			                    	String[] tempString5 = new String[1];
			                    	ArrayHelper.fillEmpty(tempString5, 0);
			                    	tempString5[0] = this.FLoadErrorMessage;
			                    	SBKMIPCommon.parsingError(5,"Invalid Attribute", strict, tempInt5, tempString5);
			                        this.FLoadResult = tempInt5[0];
			                        this.FLoadErrorMessage = tempString5[0];
			                    }
			                    finally
			                    {
	                            	Object[] tempObject3 = {af};
			                        SBUtils.freeAndNil(tempObject3);
			                        af = (TElKMIPAttributeFactory)tempObject3[0];
			                    }
			                }
			                else
			                {
			                	// Any other tag in the payload is reported with code 2, and
			                	// parsing continues with the next child.
			                	int [] tempInt6 = new int [] {this.FLoadResult} ;
			                	String [] tempString6 = new String[1];
			                	 ArrayHelper.fillEmpty(tempString6,0);
			                    tempString6[0] = this.FLoadErrorMessage;
			                    SBKMIPCommon.parsingError(2, "Message contains unknown field(s)", strict, tempInt6, tempString6);
			                    this.FLoadResult = tempInt6[0];
			                    this.FLoadErrorMessage = tempString6[0];
			                }
		                }
		                while (!(i >= max1));
		            }
            }
            else
            {
                // Reached when baseLoadFromNode finds no payload child.
                int [] tempInt8 = new int [] {this.FLoadResult} ;
            	String [] tempString8 = new String[1];
            	 ArrayHelper.fillEmpty(tempString8,0);
                tempString8[0] = this.FLoadErrorMessage;
                SBKMIPCommon.parsingError(5, "Invalid Batch Item", strict, tempInt8, tempString8);
                this.FLoadResult = tempInt8[0];
                this.FLoadErrorMessage = tempString8[0];
            }
            // Runs after every path that reached this branch, so an incomplete item is reported
            // with code 5 even if earlier errors were already reported.
            if (this.isSet())
            	return;
            int [] tempInt7 = new int [] {this.FLoadResult} ;
        	String [] tempString7 = new String[1];
        	 ArrayHelper.fillEmpty(tempString7,0);
            tempString7[0] = this.FLoadErrorMessage;
            SBKMIPCommon.parsingError(5, "Invalid Batch Item", strict, tempInt7, tempString7);
            this.FLoadResult = tempInt7[0];
            this.FLoadErrorMessage = tempString7[0];
        }
    }

    // Saves current class data to the output node Node passed as a parameter
    // Note: this method does not produce raw XML data, but rather provides output inform of tree-like structure
    public void saveToNode(TElKMIPNode node)
    {
        // Throws before writing anything, so the node is unchanged for an incomplete item.
        if (!(this.isSet()))
            throw new EElKMIPError("Invalid Batch Item");
        // The base class writes its part first; the payload node is then appended, and i holds its
        // index for the children below.
        super.saveToNode(node);
        int i = node.addChildNode(new TElKMIPNode(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_REQUEST_PAYLOAD)));
        // The identifier is written as a string value and the Put Function as an integer, always
        // in this order inside the payload.
        node.getChildNodes(i).addChildNode(new TElKMIPNode(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_UNIQUE_IDENTIFIER), 7, FUniqueIdentifier));
        node.getChildNodes(i).addChildNode(new TElKMIPNode(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_PUT_FUNCTION), 5, FPutFunction, null));
        // Written whenever it is non-empty, even when the Put Function is 1.
        if ((FReplacedUniqueIdentifier != null) && (FReplacedUniqueIdentifier.length() != 0))
            node.getChildNodes(i).addChildNode(new TElKMIPNode(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_REPLACED_UNIQUE_IDENTIFIER), 7, FReplacedUniqueIdentifier));
        if (FPutObject != null)
            FPutObject.saveToNode(node.getChildNodes(i).getChildNodes(node.getChildNodes(i).addChildNode(null)));
        // Attributes are added directly under the payload, after the object, and only when the
        // list reports itself as set.
        if (FAttributes.isSet())
            FAttributes.saveToParentNode(node.getChildNodes(i));
    }

    public final void setPutFunction(int value)
    {
        // This is the same 1..2 rule that loadFromNode only reports; here it is enforced by
        // throwing.
        if ((value < 1) || (value > 2))
            throw new EElKMIPError("Unknown Put Function");
        FPutFunction = value;
    }

    public final void setPutObject(TElKMIPObject value)
    {
    	TElKMIPObjectFactory scf;
        // The previous object is released before the new one is created, so the item owns at most
        // one object at a time.
        if (FPutObject != null)
        {
            Object[] tempObject7 = {FPutObject};
            SBUtils.freeAndNil(tempObject7);
            FPutObject = (TElKMIPObject)tempObject7[0];
        }
        if (value != null)
        {
            scf = new TElKMIPObjectFactory();
            try
            {
                // The factory creates an instance matching the type of value, and assign then
                // copies its content; the caller keeps its own object.
                FPutObject = scf.createInstance(value);
                FPutObject.assign(value);
            }
            finally
            {
            	// The factory is freed even if createInstance or assign throws.
            	Object[] tempObject8 = {scf};
                SBUtils.freeAndNil(tempObject8);
                scf = (TElKMIPObjectFactory)tempObject8[0];
            }
        }
    }

    // Unique Identifier of the object being replaced; required when the Put Function is 2
    public void setReplacedUniqueIdentifier(String value)
    {
        // No validation; isSet checks this only when the Put Function is 2.
        FReplacedUniqueIdentifier = value;
    }

    // Unique identifier field - allocated for use with Put Operation.
    public void setUniqueIdentifier(java.lang.String value)
    {
        // No validation; a null or empty value makes isSet false.
        FUniqueIdentifier = value;
    }

	/**
	 * Empty; the static block below calls it once when the class is initialized.
	 */
	public static void fpc_init_typed_consts_helper()
	{
	}

	static
	{
		fpc_init_typed_consts_helper();
	}

}
