/*
 * Response batch item that carries a unique identifier, read from and written to a TElKMIPNode
 * tree. loadFromNode checks the tag, clears the item, lets baseLoadFromNode read the shared part
 * and scans the children of the node at the returned index. It records errors in FLoadResult and
 * FLoadErrorMessage through SBKMIPCommon.parsingError instead of throwing. isSet ties the
 * identifier to the result status, and saveToNode relies on that: it throws when isSet is false
 * and writes the identifier only for a status other than 1.
 */
package obnorix.KMIP;

import app.crypto.support.ArrayHelper;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.TByteArrayConst;

public class TElKMIPDestroyResponse extends TElKMIPResponseBatchItem
{
	/**
	 * Null after the constructors that don't take it; isSet treats null as empty.
	 */
	protected String FUniqueIdentifier;

    /**
     * Fixes the operation code at 20 for the base class; a null or empty identifier is kept as
     * given.
     */
    public TElKMIPDestroyResponse(int AResultStatus, String AUniqueIdentifier, byte [] AMessageID)
    {
        super(20, AResultStatus, AMessageID);
        FUniqueIdentifier = AUniqueIdentifier;

    }
    
    public TElKMIPDestroyResponse(int AOperation, int AResultStatus, byte[] AMessageID)
    {
        super(AOperation, AResultStatus, AMessageID);

    }

    public TElKMIPDestroyResponse()
    {
        super();

    }
    
    /**
     * A null or wrong-type argument throws EElKMIPError before super.assign, so this item isn't
     * changed.
     */
    public void assign(TElKMIPResponseBatchItem ABatchItem)
    {
        if (!(ABatchItem instanceof TElKMIPDestroyResponse))
        { throw new EElKMIPError("Invalid type cast"); }
        super.assign(ABatchItem);
        FUniqueIdentifier = ((TElKMIPDestroyResponse)ABatchItem).getUniqueIdentifier();
    }

    /**
     * Sets "" instead of null; loadFromNode calls this so values from an earlier load are dropped.
     */
    public void clear()
    {
        super.clear();
        FUniqueIdentifier = "";
    }
    
    public String getUniqueIdentifier()
    {
        return FUniqueIdentifier;
    }

    /**
     * Example: with the base set, status 1 and identifier null gives true, any other status with
     * "abc" gives true, and that same status with "" gives false.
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
     * A wrong tag records code 5 and leaves the fields untouched, since clear only runs in the
     * else branch.
     */
    public void loadFromNode(TElKMIPNode ANode, boolean AExtendedDebugInfo)
    {
        int i = 0;
        int ItemIndex = 0;
        int ItemCount = 0;
        TElKMIPNode BatchItemNode = null;
        boolean PassedUniqueID = false;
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
        }
        else
        {   clear();
            ItemIndex = baseLoadFromNode(ANode, true);
            // An index of -1 records no error here; a missing payload is only caught by the isSet
            // check below, which still passes when the status is 1.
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
                            // A second identifier records code 3 but is still read, so the last
                            // one wins.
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
                        else
                        {
                            // Any other tag records code 2, and the loop moves on to the next
                            // child.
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

            // Runs after every parse that passed the tag check, including one that already
            // recorded errors.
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
    }

    /**
     * Base nodes are written first. The payload with the identifier as a type-7 node is added only
     * when the status isn't 1, and isSet has already made sure the identifier is non-empty then.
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
        }
    }

    /**
     * No check here; an empty value makes saveToNode throw for a status other than 1.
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
