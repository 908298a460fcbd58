/*
 * Holds the result of a locate operation, which is a count of located items plus a list of unique
 * identifier strings, and converts it to and from a tree of TElKMIPNode tags. loadFromNode checks
 * the batch-item tag and resets state through clear. It then lets baseLoadFromNode read the common
 * fields and walks the payload children into FLocatedItems and FUniqueIdentifiers. saveToNode
 * writes those two back under a response payload node. Parse problems go through
 * SBKMIPCommon.parsingError, which may update FLoadResult and FLoadErrorMessage, instead of being
 * thrown here.
 */
package obnorix.KMIPCommon;

import app.crypto.support.ArrayHelper;

import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;
import obnorix.Base.TElStringList;

public class TElKMIPLocateResponse extends TElKMIPResponseBatchItem 
{
	static 
	{
		TElKMIPLocateResponse.fpc_init_typed_consts_helper();
	}


	/**
	 * The add, get, remove, clear and count methods all work on this list directly.
	 */
	protected TElStringList FUniqueIdentifiers;
	/**
	 * Zero after clear; saveToNode writes it only when it is greater than zero, so a zero count
	 * and an absent tag load back the same.
	 */
	protected int FLocatedItems;

@Override
public void Destroy()
{
	// freeAndNil takes a one-element array so it can replace the reference; reading arg[0] back
	// stores that result in the field before the base class is destroyed.
	Object[] arg = new Object[1];
	arg[0] = FUniqueIdentifiers;
	SBUtils.freeAndNil(arg);
	FUniqueIdentifiers = (TElStringList)arg[0];
	super.Destroy();
}

public final int addUniqueIdentifier(String uniqueIdentifier)
{
	int ret;
	ret = FUniqueIdentifiers.add(uniqueIdentifier);

	return ret;
}

@Override
public void assign(TElKMIPResponseBatchItem source)
{
	// The type check runs before super.assign, so a mismatched source raises before any field
	// changes.
	if (!(source instanceof TElKMIPLocateResponse))
	{
		throw new EElKMIPError("Invalid type cast");
	}
	
	super.assign(source);

	FUniqueIdentifiers.assign(((TElKMIPLocateResponse)source).FUniqueIdentifiers);
	FLocatedItems = ((TElKMIPLocateResponse)source).getLocatedItems();
}


@Override
public void clear()
{
	super.clear();
	
	// Resetting here lets loadFromNode start from an empty list and a zero count even when the
	// object is reused.
	FLocatedItems = 0;
	clearUniqueIdentifiers();
}


public final void clearUniqueIdentifiers()
{
	FUniqueIdentifiers.clear();
}


public TElKMIPLocateResponse()
{
	super();
}

public TElKMIPLocateResponse(int AOperation, int AResultStatus, byte[] AMessageID)
{
	super(AOperation, AResultStatus, AMessageID);
}

public TElKMIPLocateResponse(int AResultStatus, byte[] AMessageID)
{
	// Passes operation code 8 to the base, then creates the identifier list and zeroes the count.
	super(8, AResultStatus, AMessageID);

	FUniqueIdentifiers = new TElStringList();
	FLocatedItems = 0;
}

public static void fpc_init_typed_consts_helper()
{
}

public int getLocatedItems()
{
	return FLocatedItems;
}

public final String getUniqueIdentifiers(int Index)
{
	String ret;
	// An index equal to or beyond the count raises EElKMIPError before the list is read; with 3
	// identifiers, index 3 fails.
	if (FUniqueIdentifiers.getCount() <= Index)
	{
		throw new EElKMIPError("List index out of bounds");
	}
	
	ret = FUniqueIdentifiers.getString(Index);
	return ret;
}

public final int getUniqueIdentifiersCount()
{
	int ret;
	ret = FUniqueIdentifiers.getCount();

	return ret;
}

@Override
public boolean isSet()
{
	boolean ret;
	ret = super.isSet();

	return ret;
}

@Override
public void loadFromNode(TElKMIPNode node, boolean strictLoad)
{
	int i;

	if (!SBUtils.compareContent(node.getTagName(), TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_BATCH_ITEM)))
	{
		// The one-element arrays let parsingError change the load result and message; the fields
		// take the values back right after the call.
		int[] stub = new int[1];
		stub[0] = FLoadResult;
		String[] stub1 = new String[1];
		ArrayHelper.initStrings(stub1, 0);
		stub1[0] = FLoadErrorMessage;
		SBKMIPCommon.parsingError(5, "Wrong Tag Name", strictLoad, stub, stub1);
		FLoadResult = stub[0];
		FLoadErrorMessage = stub1[0];
	}
	else
	{
		clear();
		int nestedTo;
		// i starts at -1 because the do-while increments before use, visiting children 0 through
		// nestedTo once each; the nestedTo >= 0 guard skips an empty payload.
		i = -1;

		// A negative result means there is no payload child, and then only the isSet check below
		// runs.
		nestedTo = baseLoadFromNode(node, true); 

		if (nestedTo > -1)
		{
			boolean locatedItemsFound = false;
			TElKMIPNode payloadNode = node.getChildNode(nestedTo);
			nestedTo = payloadNode.getChildNodesCount() - 1;
			if (nestedTo >= 0)
			{
				do
				{
					i = i + 1;
					if (SBUtils.compareContent(payloadNode.getChildNode(i).getTagName(), TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_LOCATED_ITEMS)))
					{
						// A second LocatedItems tag is reported as a duplicate but still read, so
						// the last value wins.
						if (!locatedItemsFound)
						{
							locatedItemsFound = true;
						}
						else
						{
							int[] stub = new int[1];
							stub[0] = FLoadResult;
							String[] stub1 = new String[1];
							ArrayHelper.initStrings(stub1, 0);
							stub1[0] = FLoadErrorMessage;
							SBKMIPCommon.parsingError(3, "Message contains duplicate fields", strictLoad, stub, stub1);
							FLoadResult = stub[0];
							FLoadErrorMessage = stub1[0];
						}
						
						FLocatedItems = payloadNode.getChildNode(i).getValueAsInteger();
					}
					else if (SBUtils.compareContent(payloadNode.getChildNode(i).getTagName(), TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_UNIQUE_IDENTIFIER)))
					{
						// Each UniqueIdentifier tag appends one entry, so several identifiers are
						// added in payload order.
						addUniqueIdentifier(payloadNode.getChildNode(i).getValueAsString());
					}
					else
					{
						int[] stub = new int[1];
						stub[0] = FLoadResult;
						String[] stub1 = new String[1];
						ArrayHelper.initStrings(stub1, 0);
						stub1[0] = FLoadErrorMessage;
						SBKMIPCommon.parsingError(2, "Message contains unknown field(s)", strictLoad, stub, stub1);
						FLoadResult = stub[0];
						FLoadErrorMessage = stub1[0];
					}
				}
				while (!(nestedTo <= i));
			}
		}

		if (!isSet())
		{
			int[] stub = new int[1];
			stub[0] = FLoadResult;
			String[] stub1 = new String[1];
			ArrayHelper.initStrings(stub1, 0);
			stub1[0] = FLoadErrorMessage;
			SBKMIPCommon.parsingError(5, "Invalid Batch Item", strictLoad, stub, stub1);
			FLoadResult = stub[0];
			FLoadErrorMessage = stub1[0];
		}
	}
}


public final void removeUniqueIdentifier(int Index)
{
	FUniqueIdentifiers.removeAt(Index);
}


@Override
public void saveToNode(TElKMIPNode node)
{
	if (!isSet())
	{
		throw new EElKMIPError("Invalid Batch Item");
	}

	super.saveToNode(node);
	
	// The payload node is written only when the result status is not 1; with status 1 only the
	// base fields go out.
	if (FResultStatus != 1)
	{
		int payloadIndex;
		int nestedTo;
		int i;

		payloadIndex = node.addChildNode(new TElKMIPNode(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_RESPONSE_PAYLOAD)));
	
		if (FLocatedItems > 0)
		{
			node.getChildNode(payloadIndex).addChildNode(new TElKMIPNode(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_LOCATED_ITEMS), 2, FLocatedItems, null));
		}
		
		// Identifiers are written in list order, each as its own UniqueIdentifier child with value
		// type 7.
		nestedTo = FUniqueIdentifiers.getCount() - 1;
		if (nestedTo >= 0)
		{
			i = -1;
			do
			{
				i = i + 1;
				node.getChildNode(payloadIndex).addChildNode(new TElKMIPNode(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_UNIQUE_IDENTIFIER), 7, FUniqueIdentifiers.getString(i)));
			}
			while (!(nestedTo <= i));
		}
	}
}


public void setLocatedItems(int value)
{
	FLocatedItems = value;
}


/**
 * Both aliases delegate to getUniqueIdentifiers and share its bounds check.
 */
public final String getUniqueIdentifier(int Index)
{
	String ret;
	ret = getUniqueIdentifiers(Index);
	return ret;
}


public final String getUniqueIdentifierItem(int Index)
{
	String ret;
	ret = getUniqueIdentifiers(Index);
	return ret;
}
}
