/*
 * Holds a response batch item that carries a unique identifier string and a template attribute
 * object, and converts it to and from a tree of TElKMIPNode values. loadFromNode checks the node's
 * tag, clears the fields, lets baseLoadFromNode read the shared part and then walks the children
 * of the node at the index it returns. It records problems through SBKMIPCommon.parsingError in
 * FLoadResult and FLoadErrorMessage rather than throwing. saveToNode is the reverse path and
 * throws when isSet is false, so callers must fill the identifier (unless the result status is 1)
 * before saving. Every constructor creates the template attribute object, and Destroy hands it to
 * SBUtils.freeAndNil.
 */
package obnorix.KMIP;

import app.crypto.support.ArrayHelper;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;

public class TElKMIPDeriveKeyResponse extends TElKMIPResponseBatchItem
{
	/**
	 * Null after the two constructors that don't take it, until clear, loadFromNode or
	 * setUniqueIdentifier runs; isSet treats null like an empty string.
	 */
	protected String FUniqueIdentifier;
	/**
	 * Owned by this item: assign and clear change it in place rather than replacing the reference,
	 * so code holding the object from getTemplateAttribute sees those changes.
	 */
	protected TElKMIPTemplateAttribute FTemplateAttribute;

    /**
     * Passes the template attribute through a one-element array so SBUtils.freeAndNil can write
     * back into the slot, then copies that slot back into the field before the base class is
     * destroyed.
     */
    public void Destroy()
    {
        Object[] tmpObject0 = new Object[1];
        tmpObject0[0] = FTemplateAttribute;
        SBUtils.freeAndNil(tmpObject0);
        FTemplateAttribute = (TElKMIPTemplateAttribute) tmpObject0[0];

        super.Destroy();
    }

    /**
     * Sets the operation code to 5 for the base class; the identifier is stored as given, so null
     * or "" leaves isSet false unless the result status is 1.
     */
    public TElKMIPDeriveKeyResponse(int AResultStatus, String AUniqueIdentifier, byte [] AMessageID)
    {
        super(5, AResultStatus, AMessageID);
        FUniqueIdentifier = AUniqueIdentifier;
        FTemplateAttribute = new TElKMIPTemplateAttribute();
    }

    /**
     * The operation code is the caller's choice here, and the template attribute object is created.
     */
    public TElKMIPDeriveKeyResponse(int AOperation, int AResultStatus, byte[] AMessageID)
    {
        super(AOperation, AResultStatus, AMessageID);
        FTemplateAttribute = new TElKMIPTemplateAttribute();
    }

    /**
     * Leaves the identifier null; loadFromNode or setUniqueIdentifier fills it.
     */
    public TElKMIPDeriveKeyResponse()
    {
        super();
        FTemplateAttribute = new TElKMIPTemplateAttribute();
    }

    /**
     * The type check comes before super.assign, so a wrong type or a null argument (instanceof is
     * false for null) throws EElKMIPError with this item unchanged. The identifier reference is
     * taken directly, and the template is filled through assign on this item's own object.
     */
    public void assign(TElKMIPResponseBatchItem ABatchItem)
    {
        if (!(ABatchItem instanceof TElKMIPDeriveKeyResponse))
        {
            throw new EElKMIPError("Invalid type cast");
        }
        super.assign(ABatchItem);
        FUniqueIdentifier = ((TElKMIPDeriveKeyResponse)ABatchItem).getUniqueIdentifier();
        FTemplateAttribute.assign(((TElKMIPDeriveKeyResponse)ABatchItem).getTemplateAttribute());
    }

    /**
     * Resets to an empty identifier rather than null and empties the template in place;
     * loadFromNode calls this before reading so fields from an earlier load don't survive.
     */
    public void clear()
    {
        super.clear();
        FUniqueIdentifier = "";
        FTemplateAttribute.clear();
    }

    /**
     * Returns the live object, so changes the caller makes alter what saveToNode writes.
     */
    public TElKMIPTemplateAttribute getTemplateAttribute()
    {
        return FTemplateAttribute;
    }

    public String getUniqueIdentifier()
    {
        return FUniqueIdentifier;
    }

    /**
     * Requires the base fields to be set and then either a result status of 1 or a non-empty
     * identifier. Example: status 1 with identifier "" gives true, while any other status with
     * identifier null or "" gives false. The template attribute plays no part.
     */
    public boolean isSet()
    {
        boolean Result = false;
        Result = super.isSet() && (
                FResultStatus == 1 || (FUniqueIdentifier != null && (FUniqueIdentifier.length() != 0))
            );
        return Result;
    }

    /**
     * On a wrong tag the error is recorded and the method returns before clear, so earlier field
     * values stay. A repeated identifier or template tag records code 3 but is still read, so the
     * last occurrence wins. An unrecognized tag records code 2 and parsing goes on with the next
     * child.
     */
    public void loadFromNode(TElKMIPNode ANode, boolean AExtendedDebugInfo)
    {
        int i = 0;
        int ItemIndex = 0;
        int ItemCount = 0;
        TElKMIPNode BatchItemNode = null;
        boolean PassedUniqueID = false;
        boolean PassedTemplateAttribute = false;
        // parsingError updates the load result and message through these one-element arrays
        int[] LoadResultRef = null;
        String[] LoadErrorMessageRef = null;

        if (!SBBufferUtils.compareContent(ANode.getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_BATCH_ITEM))
        {
            LoadResultRef = new int[] { FLoadResult };
            LoadErrorMessageRef = new String[1];
            ArrayHelper.initStrings(LoadErrorMessageRef, 0);
            LoadErrorMessageRef[0] = FLoadErrorMessage;
            SBKMIPCommon.parsingError(5, "Wrong Tag Name", AExtendedDebugInfo, LoadResultRef, LoadErrorMessageRef);
            FLoadResult = LoadResultRef[0];
            FLoadErrorMessage = LoadErrorMessageRef[0];
            return;
        }
        clear();
        // The returned index points at the child whose own children are scanned below; -1 skips
        // the scan and goes straight to the isSet check.
        ItemIndex = baseLoadFromNode(ANode, true);
        if (ItemIndex > -1)
        {
            BatchItemNode = ANode.getChildNode(ItemIndex);
            ItemCount = BatchItemNode.getChildNodesCount();
            if (ItemCount >= 1)
            {
                for (i = 0; i < ItemCount; i++)
                {
                    if (SBBufferUtils.compareContent(BatchItemNode.getChildNode(i).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_UNIQUE_IDENTIFIER))
                    {
                        if (!PassedUniqueID)
                        { PassedUniqueID = true; }
                        else
                        {
                            LoadResultRef = new int[] { FLoadResult };
                            LoadErrorMessageRef = new String[1];
                            ArrayHelper.initStrings(LoadErrorMessageRef, 0);
                            LoadErrorMessageRef[0] = FLoadErrorMessage;
                            SBKMIPCommon.parsingError(3, "Message contains duplicate fields", AExtendedDebugInfo, LoadResultRef, LoadErrorMessageRef);
                            FLoadResult = LoadResultRef[0];
                            FLoadErrorMessage = LoadErrorMessageRef[0];
                        }
                        FUniqueIdentifier = BatchItemNode.getChildNode(i).getValueAsString();
                    }
                    else if (SBBufferUtils.compareContent(BatchItemNode.getChildNode(i).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_TEMPLATE_ATTRIBUTE))
                    {
                        if (!PassedTemplateAttribute)
                        { PassedTemplateAttribute = true; }
                        else
                        {
                            LoadResultRef = new int[] { FLoadResult };
                            LoadErrorMessageRef = new String[1];
                            ArrayHelper.initStrings(LoadErrorMessageRef, 0);
                            LoadErrorMessageRef[0] = FLoadErrorMessage;
                            SBKMIPCommon.parsingError(3, "Message contains duplicate fields", AExtendedDebugInfo, LoadResultRef, LoadErrorMessageRef);
                            FLoadResult = LoadResultRef[0];
                            FLoadErrorMessage = LoadErrorMessageRef[0];
                        }
                        // An exception from the template's own parsing is caught and recorded as
                        // code 5, and the loop still checks the remaining children.
                        try
                        { FTemplateAttribute.loadFromNode(BatchItemNode.getChildNode(i)); }
                        catch (Throwable __e)
                        {
                            LoadResultRef = new int[] { FLoadResult };
                            LoadErrorMessageRef = new String[1];
                            ArrayHelper.initStrings(LoadErrorMessageRef, 0);
                            LoadErrorMessageRef[0] = FLoadErrorMessage;
                            SBKMIPCommon.parsingError(5, "Invalid Attribute", AExtendedDebugInfo, LoadResultRef, LoadErrorMessageRef);
                            FLoadResult = LoadResultRef[0];
                            FLoadErrorMessage = LoadErrorMessageRef[0];
                        }
                    }
                    else
                    {
                        LoadResultRef = new int[] { FLoadResult };
                        LoadErrorMessageRef = new String[1];
                        ArrayHelper.initStrings(LoadErrorMessageRef, 0);
                        LoadErrorMessageRef[0] = FLoadErrorMessage;
                        SBKMIPCommon.parsingError(2, "Message contains unknown field(s)", AExtendedDebugInfo, LoadResultRef, LoadErrorMessageRef);
                        FLoadResult = LoadResultRef[0];
                        FLoadErrorMessage = LoadErrorMessageRef[0];
                    }
                }
            }
        }
        // Runs even after earlier errors, so a payload without an identifier under a status other
        // than 1 calls parsingError again with code 5.
        if (!isSet())
        {
            LoadResultRef = new int[] { FLoadResult };
            LoadErrorMessageRef = new String[1];
            ArrayHelper.initStrings(LoadErrorMessageRef, 0);
            LoadErrorMessageRef[0] = FLoadErrorMessage;
            SBKMIPCommon.parsingError(5,
                "Invalid Batch Item", AExtendedDebugInfo, LoadResultRef, LoadErrorMessageRef);
            FLoadResult = LoadResultRef[0];
            FLoadErrorMessage = LoadErrorMessageRef[0];
        }
    }

    
    /**
     * Lets the base class write its nodes first, then adds a payload child holding the identifier
     * as a node of type 7 only when the result status isn't 1; isSet has already ensured the
     * identifier is non-empty in that case. The template attribute is saved with tatDefault only
     * if its own isSet is true.
     */
    public void saveToNode(TElKMIPNode ANode)
    {
        int ItemIndex = 0;

        if (!isSet())
        { throw new EElKMIPError("Invalid Batch Item"); }
        super.saveToNode(ANode);
        if (FResultStatus != 1)
        {
            ItemIndex = ANode.addChildNode(new TElKMIPNode(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_RESPONSE_PAYLOAD)));
            ANode.getChildNode(ItemIndex).addChildNode(new TElKMIPNode(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_UNIQUE_IDENTIFIER), 7, FUniqueIdentifier));
            if (FTemplateAttribute.isSet())
            { (FTemplateAttribute).saveToNode(KMIPNodeUtils.addChildAndGetNode(ANode, ItemIndex, null, ANode.getChildNode(ItemIndex)), TSBKMIPTemplateAttributeType.tatDefault); }
        }
    }

    /**
     * No check is made; an empty value makes later saveToNode calls throw unless the status is 1.
     */
    public void setUniqueIdentifier(String value)
    {
        FUniqueIdentifier = value;
    }

    /**
     * Empty; the static block calls it once when the class loads, so it has no effect.
     */
    public static void fpc_init_typed_consts_helper()
    {
    }

    static {
        fpc_init_typed_consts_helper();
	}
}
