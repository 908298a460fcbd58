/*
 * Request batch item that carries an optional unique identifier, read from and written to a
 * TElKMIPNode tree. loadFromNode validates the tag, clears the item, lets baseLoadFromNode handle
 * the shared part and then reads identifier children from the node at the index it returns. It
 * records problems in FLoadResult and FLoadErrorMessage via SBKMIPCommon.parsingError instead of
 * throwing. saveToNode throws only when the base isSet is false, since this class adds no
 * condition of its own.
 */
package obnorix.KMIP;

import app.crypto.support.ArrayHelper;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.TByteArrayConst;

public class TElKMIPDestroyRequest extends TElKMIPRequestBatchItem
{
	/**
	 * Null or empty means the request payload is written without an identifier.
	 */
	protected String FUniqueIdentifier;

	/**
	 * A null or wrong-type argument throws before super.assign runs, leaving this item as it was.
	 */
	public void assign(TElKMIPRequestBatchItem ABatchItem)
	{
		if (!(ABatchItem instanceof TElKMIPDestroyRequest))
		{ throw new EElKMIPError("Invalid type cast"); }
		super.assign(ABatchItem);
		FUniqueIdentifier = ((TElKMIPDestroyRequest)ABatchItem).getUniqueIdentifier();
	}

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
	 * Only the base state counts, so a request with no identifier still counts as set.
	 */
	public boolean isSet()
	{
		boolean Result = false;
		Result = super.isSet();
		return Result;
	}

	/**
	 * After a wrong tag the error is recorded and nothing else runs; everything else happens in
	 * the else branch, starting from a cleared item.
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
		{
			clear();
			ItemIndex = baseLoadFromNode(ANode, true);
			// When baseLoadFromNode returns -1, code 5 is recorded in the else branch below, and
			// the isSet check afterwards can record code 5 a second time.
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
							// Any other tag records code 2, and the loop carries on with the next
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
			else
			{
				LoadResultRef = new int[] { FLoadResult };
				LoadErrorMessageRef = new String[1];
				ArrayHelper.initStrings(LoadErrorMessageRef, 0);
				LoadErrorMessageRef[0] = FLoadErrorMessage;
				SBKMIPCommon.parsingError(5, "Invalid Batch Item", AExtendedDebugInfo, LoadResultRef, LoadErrorMessageRef);
				FLoadResult = LoadResultRef[0];
				FLoadErrorMessage = LoadErrorMessageRef[0];
			}

			if (!isSet())
			{
				LoadResultRef = new int[] { FLoadResult };
				LoadErrorMessageRef = new String[1];
				ArrayHelper.initStrings(LoadErrorMessageRef, 0);
				LoadErrorMessageRef[0] = FLoadErrorMessage;
				SBKMIPCommon.parsingError(5, "Invalid Batch Item", AExtendedDebugInfo, LoadResultRef, LoadErrorMessageRef);
				FLoadResult = LoadResultRef[0];
				FLoadErrorMessage = LoadErrorMessageRef[0];
			}
		}

	}

	/**
	 * The payload node is always added, even when it ends up empty. The identifier child (type 7)
	 * goes in only for a non-null, non-empty value, matching isSet's acceptance of a missing
	 * identifier.
	 */
	public void saveToNode(TElKMIPNode ANode)
	{
		int ItemIndex = 0;

		if (!isSet())
		{ throw new EElKMIPError("Invalid Batch Item"); }

		super.saveToNode(ANode);
		ItemIndex = ANode.addChildNode(new TElKMIPNode(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_REQUEST_PAYLOAD)));
		if ((FUniqueIdentifier != null && (FUniqueIdentifier.length() != 0)))
		{    ANode.getChildNode(ItemIndex).addChildNode(new TElKMIPNode(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_UNIQUE_IDENTIFIER), 7, FUniqueIdentifier)); }
	}

	public void setUniqueIdentifier(String value)
	{
		FUniqueIdentifier = value;
	}

    /**
     * Leaves the identifier null, which saveToNode treats like empty.
     */
    public TElKMIPDestroyRequest(int AOperation, byte[] AMessageID)
    {
        super(AOperation, AMessageID);
    }
    
    /**
     * Fixes the operation code at 20 for the base class.
     */
    public TElKMIPDestroyRequest(String AUniqueID, byte[] AMessageID)
    {
        super(20, AMessageID);
        FUniqueIdentifier = AUniqueID;
    }
    
    public TElKMIPDestroyRequest()
    {
        super();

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
