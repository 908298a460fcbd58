/*
 * Holds the payload of a KMIP request batch item made of an optional unique identifier and a list
 * of attribute names, and converts it to and from a TElKMIPNode tree. loadFromNode checks the
 * batch item tag, clears the object, lets the base class read the shared fields and then reads
 * identifier and name nodes from the request payload child. saveToNode writes the base fields, a
 * request payload node, the identifier only when it is non-empty, and one node per name in list
 * order.
 */
package obnorix.KMIP;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;
import obnorix.Base.TElStringList;

public class TElKMIPGetAttributesRequest extends TElKMIPRequestBatchItem {
    static {
        fpc_init_typed_consts_helper();
    }

	protected String FUniqueIdentifier;
	protected TElStringList FAttributeNames;
	public static void fpc_init_typed_consts_helper()
	{
	}
	public void Destroy()
	{
		Object[] os = new Object[] {(Object)FAttributeNames};
		SBUtils.freeAndNil(os);
		FAttributeNames = (TElStringList)os[0];
		super.Destroy();
	}
	public final int addAttributeName(String AValue)
	{
		return FAttributeNames.add(AValue);
	}
	public void assign(TElKMIPRequestBatchItem Source)
	{
		if (!(Source instanceof TElKMIPGetAttributesRequest))
			throw new EElKMIPError("Invalid type cast");
		super.assign(Source);
		FUniqueIdentifier = ((TElKMIPGetAttributesRequest)Source).getUniqueIdentifier();
		FAttributeNames.assign(((TElKMIPGetAttributesRequest)Source).FAttributeNames);
	
	}
	public void clear()
	{
		super.clear();
		FUniqueIdentifier = "";
		// Goes through clearAttributeNames, so clear and the public method empty the list the same
		// way.
		clearAttributeNames();
	}
	public final void clearAttributeNames()
	{
		FAttributeNames.clear();
	}
	public final String getAttributeName(int index)
	{ return getAttributeNames(index); }
	public final String getAttributeNames(int Index)
	{
		String result;
		// An index equal to the count, such as 3 with 3 names, raises the KMIP error before the
		// list is read.
		if (FAttributeNames.getCount() <= Index)
			throw new EElKMIPError("List index out of bounds");
		result = FAttributeNames.getString(Index);
		return result;
	}
	public final int getAttributeNamesCount()
	{
		return FAttributeNames.getCount();
	}
	public String getUniqueIdentifier()
	{
		return FUniqueIdentifier;
	}
	public boolean isSet()
	{
		// Adds no payload checks, so an empty identifier and an empty name list still count as
		// set, and both loading and saving accept them.
		return super.isSet();
	}
	public void loadFromNode(TElKMIPNode N, boolean AutoClear)
	{
		TElKMIPNode BI = null;
		int BaseCount = 0;
		boolean UniqueIDFound = false;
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
		// A missing payload is reported here at once, and the isSet check below may report the
		// item again.
		if (BaseCount > -1)
			BI = N.getChildNode(BaseCount);
		else
		{
	SBKMIPCommon.parsingError(5,"Invalid Batch Item",AutoClear,tempVar_FLoadResult,tempVar_FLoadErrorMessage);;
			FLoadResult = tempVar_FLoadResult[0];
			FLoadErrorMessage = tempVar_FLoadErrorMessage[0];
		}
		// This second test keeps BI, still null when no payload was found, from being used.
		if (BaseCount > -1)
		for (int I = 0; I < BI.getChildNodesCount(); I++)
		{
			if (SBBufferUtils.compareContent(BI.getChildNode(I).getTagName(),SBKMIPEncodingCommon.SB_KMIP_TAG_UNIQUE_IDENTIFIER))
			{
				// A repeated identifier is reported, yet its value still overwrites the earlier
				// one.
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
			if (SBBufferUtils.compareContent(BI.getChildNode(I).getTagName(),SBKMIPEncodingCommon.SB_KMIP_TAG_ATTRIBUTE_NAME))
				addAttributeName(BI.getChildNode(I).getValueAsString());
			else
			{
	// Each error call is followed by copying the holders back, so the fields show the state after
	// the latest call.
	SBKMIPCommon.parsingError(2,"Message contains unknown field(s)",AutoClear,tempVar_FLoadResult,tempVar_FLoadErrorMessage);;
				FLoadResult = tempVar_FLoadResult[0];
				FLoadErrorMessage = tempVar_FLoadErrorMessage[0];
			}
		}
		if (!isSet())
		{
	SBKMIPCommon.parsingError(5,"Invalid Batch Item",AutoClear,tempVar_FLoadResult,tempVar_FLoadErrorMessage);;
			FLoadResult = tempVar_FLoadResult[0];
			FLoadErrorMessage = tempVar_FLoadErrorMessage[0];
		}
	
	}
	public final void removeAttributeName(int Index)
	{
		FAttributeNames.removeAt(Index);
	}
	public void saveToNode(TElKMIPNode N)
	{
		int BaseCount = 0;
		int I = 0;
		if (!isSet())
			throw new EElKMIPError("Invalid Batch Item");
		super.saveToNode(N);
		BaseCount = N.addChildNode(new TElKMIPNode(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_REQUEST_PAYLOAD)));
		// A null or empty identifier is left out, so a request may carry names only.
		if(FUniqueIdentifier!=null && FUniqueIdentifier.length()!=0)
			N.getChildNode(BaseCount).addChildNode(new TElKMIPNode(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_UNIQUE_IDENTIFIER), 7, FUniqueIdentifier));
		if(FAttributeNames.getCount()>0)
		{
			I = -1;
			 do {
				I++;
				N.getChildNode(BaseCount).addChildNode(new TElKMIPNode(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_ATTRIBUTE_NAME), 7, FAttributeNames.getString(I)));
			 } while (!(I >= FAttributeNames.getCount() - 1));
		}
	
	}
	public void setUniqueIdentifier(String AValue)
	{
		FUniqueIdentifier = AValue;
	}
	public final String getAttributeNameItem(int index)
	{ return getAttributeNames(index); }
public TElKMIPGetAttributesRequest(int RequestPayload, byte[] BatchItemID)
{
	super(RequestPayload, BatchItemID);
	FAttributeNames = new TElStringList();
}
public TElKMIPGetAttributesRequest(String UniqueIdentifier, byte[] BatchItemID)
{
	super(11, BatchItemID);
	FUniqueIdentifier = UniqueIdentifier;
	// Each constructor creates its own name list.
	FAttributeNames = new TElStringList();
}
public TElKMIPGetAttributesRequest()
{
	FAttributeNames = new TElStringList();
}
}
