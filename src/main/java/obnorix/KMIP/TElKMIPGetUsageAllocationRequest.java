/*
 * Holds a KMIP request batch item that carries an optional unique identifier and a usage limits
 * count, and reads and writes it as a TElKMIPNode tree. loadFromNode checks the batch item tag,
 * clears, reads the common header with baseLoadFromNode, then walks the request payload children.
 * It reports duplicate and unknown tags through SBKMIPCommon.parsingError and finishes with an
 * isSet check. saveToNode throws unless isSet passes, then writes the count always and the
 * identifier only when it is non-empty.
 */
package obnorix.KMIP;

import app.crypto.support.ArrayHelper;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.TByteArrayConst;

public class TElKMIPGetUsageAllocationRequest extends TElKMIPRequestBatchItem
{
	protected String FUniqueIdentifier;
	/**
	 * Must be above 0 for isSet to pass.
	 */
	protected long FUsageLimitsCount;

	static
	{
		fpc_init_typed_consts_helper();
	}

/**
 * Both values go unchanged to the base constructor, and the fields keep their Java defaults.
 */
public TElKMIPGetUsageAllocationRequest(int ARequestPayloadLength, byte[] ARequestMessage)
{
	super(ARequestPayloadLength, ARequestMessage);
}

public TElKMIPGetUsageAllocationRequest(long AUsageLimitsCount, final String AUniqueIdentifier, byte[] ARequestMessage)
{
	// Uses operation code 17.
	super(17, ARequestMessage);
	FUniqueIdentifier = AUniqueIdentifier;
	FUsageLimitsCount = AUsageLimitsCount;
}

public TElKMIPGetUsageAllocationRequest()
{
}

public static void fpc_init_typed_consts_helper()
{
}

public void assign(TElKMIPRequestBatchItem Source)
{
	// Other item types are rejected before any field is copied.
	if (!(Source instanceof TElKMIPGetUsageAllocationRequest))
		throw new EElKMIPError("Invalid type cast");
	
	super.assign(Source);
	TElKMIPGetUsageAllocationRequest item = (TElKMIPGetUsageAllocationRequest)Source;
	FUniqueIdentifier = item.getUniqueIdentifier();
	FUsageLimitsCount = item.getUsageLimitsCount();
}

public void clear()
{
	super.clear();
	FUniqueIdentifier = "";
	FUsageLimitsCount = 0;
}

public String getUniqueIdentifier()
{
	return FUniqueIdentifier;
}

public long getUsageLimitsCount()
{
	return FUsageLimitsCount;
}

/**
 * The identifier is optional; a count of 0 or less fails, e.g. count 0 with identifier "k1" gives
 * false.
 */
public boolean isSet()
{
	return super.isSet() && FUsageLimitsCount > 0;
}

public void loadFromNode(TElKMIPNode Node, boolean FullLoad)
{
	int iter, i;
	boolean HasUID, HasLimits;
	
	// A wrong tag is reported with code 5 and the method returns before clear, so old values
	// remain.
	if (!SBBufferUtils.compareContent(Node.getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_BATCH_ITEM))
	{
		// parsingError gets the load result and message in one-element arrays, and the values it
		// leaves are copied back; each error branch repeats this.
		int[] LoadResult = {FLoadResult};
		String[] LoadErrorMessage = new String[1];
		ArrayHelper.initStrings(LoadErrorMessage, 0);
		LoadErrorMessage[0] = FLoadErrorMessage;
		SBKMIPCommon.parsingError(5, "Wrong Tag Name", FullLoad, LoadResult, LoadErrorMessage);
		FLoadResult = LoadResult[0];
		FLoadErrorMessage = LoadErrorMessage[0];
		return;
	}
	
	clear();
	
	iter = baseLoadFromNode(Node, true);
	// With no payload node this reports code 5, and the isSet check below reports again because
	// clear left the count at 0.
	if (iter <= -1)
	{
		int[] LoadResult = {FLoadResult};
		String[] LoadErrorMessage = new String[1];
		ArrayHelper.initStrings(LoadErrorMessage, 0);
		LoadErrorMessage[0] = FLoadErrorMessage;
		SBKMIPCommon.parsingError(5,
			"Invalid Batch Item", FullLoad, LoadResult, LoadErrorMessage);
		FLoadResult = LoadResult[0];
		FLoadErrorMessage = LoadErrorMessage[0];
	}
	else
	{
		Node = Node.getChildNode(iter);
		HasUID = false;
		HasLimits = false;
		
		iter = Node.getChildNodesCount() - 1;
		for(i = 0; i <= iter; i++)
		{
			if (SBBufferUtils.compareContent(Node.getChildNode(i).getTagName(),
					SBKMIPEncodingCommon.SB_KMIP_TAG_UNIQUE_IDENTIFIER))
			{
				// A duplicate is reported, but the later identifier still overwrites the earlier
				// one.
				if (HasUID)
				{
					int[] LoadResult = {FLoadResult};
					String[] LoadErrorMessage = new String[1];
					ArrayHelper.initStrings(LoadErrorMessage, 0);
					LoadErrorMessage[0] = FLoadErrorMessage;
					SBKMIPCommon.parsingError(3,
						"Message contains duplicate fields", FullLoad, LoadResult, LoadErrorMessage);
					FLoadResult = LoadResult[0];
					FLoadErrorMessage = LoadErrorMessage[0];
				}
				else
					HasUID = true;

				FUniqueIdentifier = Node.getChildNode(i).getValueAsString();
			}
			else
				if (SBBufferUtils.compareContent(Node.getChildNode(i).getTagName(),
						SBKMIPEncodingCommon.SB_KMIP_TAG_USAGE_LIMITS_COUNT))
				{
					if (HasLimits)
					{
						int[] LoadResult = {FLoadResult};
						String[] LoadErrorMessage = new String[1];
						ArrayHelper.initStrings(LoadErrorMessage, 0);
						LoadErrorMessage[0] = FLoadErrorMessage;
						SBKMIPCommon.parsingError(3,
						"Message contains duplicate fields", FullLoad, LoadResult, LoadErrorMessage);
						FLoadResult = LoadResult[0];
						FLoadErrorMessage = LoadErrorMessage[0];
					}
					else
						HasLimits = true;

					// Read as a 64-bit value; 0 or a negative value is accepted here but fails
					// isSet at the end.
					FUsageLimitsCount = Node.getChildNode(i).getValueAsInt64();
				}
				else
				{
					// Any other tag is reported with code 2 and skipped.
					int[] LoadResult = {FLoadResult};
					String[] LoadErrorMessage = new String[1];
					ArrayHelper.initStrings(LoadErrorMessage, 0);
					LoadErrorMessage[0] = FLoadErrorMessage;
					SBKMIPCommon.parsingError(2,
						"Message contains unknown field(s)", FullLoad, LoadResult, LoadErrorMessage);
					FLoadResult = LoadResult[0];
					FLoadErrorMessage = LoadErrorMessage[0];
				}
		}
	}
	
	if (!isSet())
	{
		int[] LoadResult = {FLoadResult};
		String[] LoadErrorMessage = new String[1];
		ArrayHelper.initStrings(LoadErrorMessage, 0);
		LoadErrorMessage[0] = FLoadErrorMessage;
		SBKMIPCommon.parsingError(5,
			"Invalid Batch Item", FullLoad, LoadResult, LoadErrorMessage);
		FLoadResult = LoadResult[0];
		FLoadErrorMessage = LoadErrorMessage[0];
	}
}

public void saveToNode(TElKMIPNode Node)
{
	int i;
	
	if (!isSet())
		throw new EElKMIPError("Invalid Batch Item");

	super.saveToNode(Node);
	i = Node.addChildNode( new TElKMIPNode(TByteArrayConst.assign_2(
		SBKMIPEncodingCommon.SB_KMIP_TAG_REQUEST_PAYLOAD)) );
	// An empty or null identifier is left out of the payload.
	if (FUniqueIdentifier != null && FUniqueIdentifier.length() > 0)
		Node.getChildNode(i).addChildNode( new TElKMIPNode(TByteArrayConst.assign_2(
		SBKMIPEncodingCommon.SB_KMIP_TAG_UNIQUE_IDENTIFIER),
		7, FUniqueIdentifier));
	Node.getChildNode(i).addChildNode( new TElKMIPNode(TByteArrayConst.assign_2(
		SBKMIPEncodingCommon.SB_KMIP_TAG_USAGE_LIMITS_COUNT), 3, FUsageLimitsCount));
}

public void setUniqueIdentifier(String Value)
{
	FUniqueIdentifier = Value;
}

/**
 * No check is made here; a value of 0 or less makes saveToNode throw EElKMIPError.
 */
public void setUsageLimitsCount(long Value)
{
	FUsageLimitsCount = Value;
}

}
