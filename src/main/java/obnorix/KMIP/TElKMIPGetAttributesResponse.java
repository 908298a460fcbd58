/*
 * Holds the payload of a KMIP response batch item that carries a unique identifier and a list of
 * attribute objects, and converts it to and from a TElKMIPNode tree. On load each attribute node
 * is turned into an object by a TElKMIPAttributeFactory, which is then asked to read itself from
 * that same node. On save the list writes itself under the response payload node after the
 * identifier node. isSet gates both the final load check and whether saveToNode may run.
 */
package obnorix.KMIP;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;

public class TElKMIPGetAttributesResponse extends TElKMIPResponseBatchItem {
    static {
        fpc_init_typed_consts_helper();
    }

	protected String FUniqueIdentifier;
	protected TElKMIPAttributesList FAttributes;
	public static void fpc_init_typed_consts_helper()
	{
	}
	/**
	 * Frees the attribute list through an array slot and reads the slot back before the base
	 * destructor runs.
	 */
	public void Destroy()
	{
		Object[] os = new Object[] {(Object)FAttributes};
		SBUtils.freeAndNil(os);
		FAttributes = (TElKMIPAttributesList)os[0];
		super.Destroy();
	}
	public void assign(TElKMIPResponseBatchItem Source)
	{
		if (!(Source instanceof TElKMIPGetAttributesResponse))
			throw new EElKMIPError("Invalid type cast");
		super.assign(Source);
		FUniqueIdentifier = ((TElKMIPGetAttributesResponse)Source).getUniqueIdentifier();
		// Fills the existing list through its own assign, reading the source list through its
		// getter.
		FAttributes.assign(((TElKMIPGetAttributesResponse)Source).getAttributes());
	
	}
	public void clear()
	{
		super.clear();
		FUniqueIdentifier = "";
		FAttributes.clear();
	}
	public TElKMIPAttributesList getAttributes()
	{
		return FAttributes;
	}
	public String getUniqueIdentifier()
	{
		return FUniqueIdentifier;
	}
	public boolean isSet()
	{
		// A status of 1 passes on the base checks alone; any other status needs only a non-empty
		// identifier, since attributes may be absent.
		return( super.isSet() && ((FResultStatus == 1)||(FUniqueIdentifier!=null && FUniqueIdentifier.length()!=0 )) );
	}
	public void loadFromNode(TElKMIPNode N, boolean AutoClear)
	{
		int I = 0;
		TElKMIPNode BI = null;
		int BaseCount = 0;
		boolean UniqueIDFound = false;
		int AttrIndex = 0;
		TElKMIPAttributeFactory F = null;
		// single-element holders that parsingError updates in place
	int[] tempVar_FLoadResult = new int[]{FLoadResult};;
	String[] tempVar_FLoadErrorMessage = new String[]{FLoadErrorMessage};;
		if (!SBBufferUtils.compareContent(N.getTagName(),SBKMIPEncodingCommon.SB_KMIP_TAG_BATCH_ITEM))
		{
	SBKMIPCommon.parsingError(5,"Wrong Tag Name",AutoClear,tempVar_FLoadResult,tempVar_FLoadErrorMessage);;
			FLoadResult = tempVar_FLoadResult[0];
			FLoadErrorMessage = tempVar_FLoadErrorMessage[0];
			return;
		}
		clear();
		BaseCount = baseLoadFromNode(N,true);
		// pick up the state left by clear and baseLoadFromNode
		tempVar_FLoadResult[0] = FLoadResult;
		tempVar_FLoadErrorMessage[0] = FLoadErrorMessage;
		if (BaseCount > -1)
		{
			BI = N.getChildNode(BaseCount);
			for (I = 0; I < BI.getChildNodesCount(); I++)
			{
				if (SBBufferUtils.compareContent(BI.getChildNode(I).getTagName(),SBKMIPEncodingCommon.SB_KMIP_TAG_UNIQUE_IDENTIFIER))
				{
					if (UniqueIDFound)
					{
	SBKMIPCommon.parsingError(3,"Message contains duplicate fields",AutoClear,tempVar_FLoadResult,tempVar_FLoadErrorMessage);;
						FLoadResult = tempVar_FLoadResult[0];
						FLoadErrorMessage = tempVar_FLoadErrorMessage[0];
					}
					else
						UniqueIDFound = true;
					FUniqueIdentifier = BI.getChildNode(I).getValueAsString();
				}
				else
				if (SBBufferUtils.compareContent(BI.getChildNode(I).getTagName(),SBKMIPEncodingCommon.SB_KMIP_TAG_ATTRIBUTE))
				{
					// A new factory is made for each attribute node and freed in the finally block
					// whether or not the attribute loaded.
					F = new TElKMIPAttributeFactory();
					try
					{
						// The object is added before it loads, so if createInstance throws nothing
						// is added, but if loadFromNode throws the object stays in the list;
						// either way an invalid attribute is reported and the loop goes on.
						AttrIndex = FAttributes.add(F.createInstance(BI.getChildNode(I)));
						FAttributes.getItem(AttrIndex).loadFromNode(BI.getChildNode(I));
					}
					catch(Throwable E)
					{
	SBKMIPCommon.parsingError(5,"Invalid Attribute",AutoClear,tempVar_FLoadResult,tempVar_FLoadErrorMessage);;
						FLoadResult = tempVar_FLoadResult[0];
						FLoadErrorMessage = tempVar_FLoadErrorMessage[0];
					}
					finally
					{
						SBUtils.freeAndNil(new Object[] {(Object)F});
					}
				}
				else
				{
	SBKMIPCommon.parsingError(2,"Message contains unknown field(s)",AutoClear,tempVar_FLoadResult,tempVar_FLoadErrorMessage);;
					FLoadResult = tempVar_FLoadResult[0];
					FLoadErrorMessage = tempVar_FLoadErrorMessage[0];
				}
			}
		}
		// Flags a payload whose identifier was missing or empty, unless the status is 1.
		if (!isSet())
		{
	SBKMIPCommon.parsingError(5,"Invalid Batch Item",AutoClear,tempVar_FLoadResult,tempVar_FLoadErrorMessage);;
			FLoadResult = tempVar_FLoadResult[0];
			FLoadErrorMessage = tempVar_FLoadErrorMessage[0];
		}
	
	}
	public void saveToNode(TElKMIPNode N)
	{
		int BaseCount = 0;
		if (!isSet())
			throw new EElKMIPError("Invalid Batch Item");
		super.saveToNode(N);
		// With status 1 no payload is written; otherwise the identifier node always comes first.
		if (FResultStatus != 1)
		{
			BaseCount = N.addChildNode(new TElKMIPNode(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_RESPONSE_PAYLOAD)));
			N.getChildNode(BaseCount).addChildNode(new TElKMIPNode(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_UNIQUE_IDENTIFIER), 7, FUniqueIdentifier));
			// When the list's isSet returns false, the payload holds just the identifier node.
			if(FAttributes.isSet())
				FAttributes.saveToParentNode(N.getChildNode(BaseCount));
		}
	
	}
	public void setUniqueIdentifier(String AValue)
	{
		FUniqueIdentifier = AValue;
	}
public TElKMIPGetAttributesResponse(int ResultStatus, int BatchItemID, byte[] Reason)
{
	super(ResultStatus, BatchItemID, Reason);
	FAttributes = new TElKMIPAttributesList();
}
public TElKMIPGetAttributesResponse(int BatchItemID, String UniqueIdentifier, byte[] ResultReason)
{
	super(11, BatchItemID, ResultReason);
	FUniqueIdentifier = UniqueIdentifier;
	// Each constructor creates the attribute list.
	FAttributes = new TElKMIPAttributesList();
}
public TElKMIPGetAttributesResponse()
{
	FAttributes = new TElKMIPAttributesList();
}
}
