/*
 * Holds the payload of a KMIP response batch item that carries one unique identifier and a list of
 * attribute names, and converts it to and from a TElKMIPNode tree. loadFromNode checks the batch
 * item tag, resets the object, lets the base class read the shared fields and then walks the
 * payload child to fill the identifier and the names. saveToNode writes the base fields and then,
 * unless the result status is 1, a response payload node holding the identifier followed by one
 * node per name. isSet decides both whether a parsed item is flagged as invalid and whether saving
 * may run.
 */
package obnorix.KMIP;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;
import obnorix.Base.TElStringList;

public class TElKMIPGetAttributeListResponse extends TElKMIPResponseBatchItem {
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
		// freeAndNil works on an array slot, so the field is wrapped and then read back to take
		// whatever the call left in the slot before the base destructor runs.
		Object[] os = new Object[] {(Object)FAttributeNames};
		SBUtils.freeAndNil(os);
		FAttributeNames = (TElStringList)os[0];
		super.Destroy();
	}
	public final int addAttributeName(String AValue)
	{
		return FAttributeNames.add(AValue);
	}
	/**
	 * Only another instance of this class is accepted; names are copied through assign on this
	 * object's own list, so the two objects keep separate list objects.
	 */
	public void assign(TElKMIPResponseBatchItem Source)
	{
		if (!(Source instanceof TElKMIPGetAttributeListResponse))
			throw new EElKMIPError("Invalid type cast");
		super.assign(Source);
		FUniqueIdentifier = ((TElKMIPGetAttributeListResponse)Source).getUniqueIdentifier();
		FAttributeNames.assign(((TElKMIPGetAttributeListResponse)Source).FAttributeNames);
	
	}
	public void clear()
	{
		super.clear();
		FUniqueIdentifier = "";
		FAttributeNames.clear();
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
		// Only the upper bound is tested: with 2 names, index 2 raises the KMIP error before the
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
		// A status of 1 is valid on the base checks alone; any other status also needs a non-empty
		// identifier and at least one name, so an identifier with no names is not set.
		return( super.isSet() && ((FResultStatus == 1)||(FUniqueIdentifier!=null && FUniqueIdentifier.length()!=0 && FAttributeNames.getCount() > 0 )) );
	}
	public void loadFromNode(TElKMIPNode N, boolean AutoClear)
	{
		TElKMIPNode BI = null;
		int BaseCount = 0;
		boolean UniqueIDFound = false;
		// single-element holders that parsingError updates in place
	int[] tempVar_FLoadResult = new int[]{FLoadResult};;
	String[] tempVar_FLoadErrorMessage = new String[]{FLoadErrorMessage};;
		// On a wrong tag the method returns before clear, so the fields keep their earlier values.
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
		// A negative BaseCount means the base found no payload child, so the loop is skipped and
		// only the isSet check below reports it.
		if (BaseCount > -1)
		{
			BI = N.getChildNode(BaseCount);
			for (int I = 0; I < BI.getChildNodesCount(); I++)
			{
				if (SBBufferUtils.compareContent(BI.getChildNode(I).getTagName(),SBKMIPEncodingCommon.SB_KMIP_TAG_UNIQUE_IDENTIFIER))
				{
					// A repeated identifier is reported but still read, so the last one in the
					// payload is the one kept.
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
	SBKMIPCommon.parsingError(2,"Message contains unknown field(s)",AutoClear,tempVar_FLoadResult,tempVar_FLoadErrorMessage);;
					FLoadResult = tempVar_FLoadResult[0];
					FLoadErrorMessage = tempVar_FLoadErrorMessage[0];
				}
			}
		}
		// Runs even after earlier errors, so a payload lacking an identifier or names is flagged
		// here as well.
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
		// With status 1 no payload node is written, which matches isSet needing no identifier in
		// that case.
		if (FResultStatus != 1)
		{
			BaseCount = N.addChildNode(new TElKMIPNode(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_RESPONSE_PAYLOAD)));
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
	
	}
	public void setUniqueIdentifier(String AValue)
	{
		FUniqueIdentifier = AValue;
	}
	public final String getAttributeNameItem(int index)
	{ return getAttributeNames(index); }
public TElKMIPGetAttributeListResponse(int ResultStatus, int BatchItemID, byte[] Reason)
{
	super(ResultStatus, BatchItemID, Reason);
	FAttributeNames = new TElStringList();
}
public TElKMIPGetAttributeListResponse(int BatchItemID, String UniqueIdentifier, byte[] ResultReason)
{
	super(12, BatchItemID, ResultReason);
	FUniqueIdentifier = UniqueIdentifier;
	// Each of the three constructors creates the name list.
	FAttributeNames = new TElStringList();
}
public TElKMIPGetAttributeListResponse()
{
	FAttributeNames = new TElStringList();

}
}
