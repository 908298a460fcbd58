/*
 * Carries the inputs of a MAC request and maps them to and from a TElKMIPNode tree. Those inputs
 * are a target unique identifier, optional cryptographic parameters, data, a correlation value and
 * init and final flags. The constructor taking an identifier fixes operation code 35. clear,
 * Destroy and setCryptographicParameters free any previous parameters instance before replacing
 * it. loadFromNode resets through clear, reads the common fields through baseLoadFromNode, then
 * dispatches each payload child by tag and flags duplicates and unknown tags through
 * SBKMIPCommon.parsingError. saveToNode writes only the fields that carry a value.
 */
package obnorix.KMIPCommon;

import app.crypto.support.ArrayHelper;

import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;

public class TElKMIPMACRequest extends TElKMIPRequestBatchItem 
{
	static 
	{
		TElKMIPMACRequest.fpc_init_typed_consts_helper();
	}


	/**
	 * Owned by this request: Destroy, clear and setCryptographicParameters free it, and the setter
	 * stores a new instance filled by assign rather than the caller's object.
	 */
	protected TElKMIPCryptographicParameters FCryptographicParameters;
	protected boolean FInitIndicator;
	protected boolean FFinalIndicator;
	/**
	 * The getters for this and FCorrelationValue return the stored array itself, while the setters
	 * pass the input through SBUtils.cloneArray.
	 */
	protected byte[] FData;
	protected byte[] FCorrelationValue;
	protected String FUniqueIdentifier;

@Override
public void Destroy()
{
	// The null check skips freeing when no parameters were ever set or loaded.
	if (FCryptographicParameters != null)
	{
		Object[] arg = new Object[1];
		arg[0] = FCryptographicParameters;
		SBUtils.freeAndNil(arg);
		FCryptographicParameters = (TElKMIPCryptographicParameters)arg[0];
	}
	
	super.Destroy();
}

@Override
public void assign(TElKMIPRequestBatchItem source)
{
	// Checked before super.assign so a wrong source type raises before any field changes.
	if (!(source instanceof TElKMIPMACRequest))
	{
		throw new EElKMIPError("Invalid type cast");
	}

	super.assign(source);

	FUniqueIdentifier = ((TElKMIPMACRequest)source).getUniqueIdentifier();
	// Going through the setters sends the arrays through cloneArray and gives this request its own
	// parameters instance rather than the source's.
	setData(((TElKMIPMACRequest)source).getData());
	setCorrelationValue(((TElKMIPMACRequest)source).getCorrelationValue());
	FInitIndicator = ((TElKMIPMACRequest)source).getInitIndicator();
	FFinalIndicator = ((TElKMIPMACRequest)source).getFinalIndicator();
	setCryptographicParameters(((TElKMIPMACRequest)source).getCryptographicParameters());
}


@Override
public void clear()
{
	super.clear();
	
	FUniqueIdentifier = "";
	FInitIndicator = false;
	FFinalIndicator = false;
	// Fields return to their constructor defaults, and the parameters object is freed so a later
	// load starts without one.
	FData = SBUtils.emptyArray();
	FCorrelationValue = SBUtils.emptyArray();
	if (FCryptographicParameters != null)
	{
		Object[] arg = new Object[1];
		arg[0] = FCryptographicParameters;
		SBUtils.freeAndNil(arg);
		FCryptographicParameters = (TElKMIPCryptographicParameters)arg[0];
	}
}


public TElKMIPMACRequest()
{
	super();
}

public TElKMIPMACRequest(int AOperation, byte[] AMessageID)
{
	super(AOperation, AMessageID);
}

public TElKMIPMACRequest(String AUniqueIdentifier, byte[] AMessageID)
{
	// Every field except the identifier starts empty, false or null; an empty identifier is later
	// left out by saveToNode.
	super(35, AMessageID);

	FCryptographicParameters = null;
	FInitIndicator = false;
	FFinalIndicator = false;
	FData = SBUtils.emptyArray();
	FCorrelationValue = SBUtils.emptyArray();
	FUniqueIdentifier = AUniqueIdentifier;
}

public static void fpc_init_typed_consts_helper()
{
}

public byte[] getCorrelationValue()
{
	byte[] ret;
	ret = FCorrelationValue;

	return ret;
}

public TElKMIPCryptographicParameters getCryptographicParameters()
{
	TElKMIPCryptographicParameters ret;
	ret = FCryptographicParameters;

	return ret;
}

public byte[] getData()
{
	byte[] ret;
	ret = FData;

	return ret;
}

public boolean getFinalIndicator()
{
	boolean ret;
	ret = FFinalIndicator;
	return ret;
}

public boolean getInitIndicator()
{
	boolean ret;
	ret = FInitIndicator;
	return ret;
}

public String getUniqueIdentifier()
{
	String ret;
	ret = FUniqueIdentifier;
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
	int nestedTo;
	
	if (!SBUtils.compareContent(node.getTagName(),TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_BATCH_ITEM)))
	{
		// The one-element arrays let parsingError change the load result and message; the fields
		// take the values back right after each call.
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
		// One flag per single-valued field; a repeated tag is reported as a duplicate, but its
		// value still overwrites the earlier one.
		boolean foundUniqueIdentifier = false, foundCryptographicParameters = false, foundData = false, foundCorrelationValue = false, foundInitIndicator = false, foundFinalIndicator = false;
		
		// A negative result means no payload child, which this request reports as an invalid batch
		// item; an empty payload instead goes straight to the isSet check.
		nestedTo = baseLoadFromNode(node, true);
		if (nestedTo > -1)
		{
			TElKMIPNode payloadNode = node.getChildNode(nestedTo);
			nestedTo = payloadNode.getChildNodesCount() - 1;
			if (nestedTo >= 0)
			{
				// Starting at -1 with increment-first visits children 0 through nestedTo once
				// each; three children give i = 0, 1, 2 and stop when i reaches nestedTo = 2.
				i = -1;
				do
				{
					i = i + 1;
					if (SBUtils.compareContent(payloadNode.getChildNode(i).getTagName(),TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_UNIQUE_IDENTIFIER)))
					{
						if (!foundUniqueIdentifier)
						{
							foundUniqueIdentifier = true;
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
						FUniqueIdentifier = payloadNode.getChildNode(i).getValueAsString();
						
					}
					else if (SBUtils.compareContent(payloadNode.getChildNode(i).getTagName(),TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_CRYPTOGRAPHIC_PARAMETERS)))
					{
						if (!foundCryptographicParameters)
						{
							foundCryptographicParameters = true;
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

						// A new instance is built for each occurrence and always loaded with
						// strictLoad false, whatever this call was given.
						FCryptographicParameters = new TElKMIPCryptographicParameters();
						try
						{
							FCryptographicParameters.loadFromNode(payloadNode.getChildNode(i), false);
						}
						catch (Throwable E)
						{
							// Any throwable from the nested load frees the partly built
							// parameters, leaves the field null and is reported as invalid
							// parameters instead of propagating.
							Object[] arg = new Object[1];
							arg[0] = FCryptographicParameters;
							SBUtils.freeAndNil(arg);
							FCryptographicParameters = (TElKMIPCryptographicParameters)arg[0];
							int[] stub = new int[1];
							stub[0] = FLoadResult;
							String[] stub1 = new String[1];
							ArrayHelper.initStrings(stub1, 0);
							stub1[0] = FLoadErrorMessage;
							SBKMIPCommon.parsingError(5, "Invalid Cryptographic Parameters", strictLoad, stub, stub1);
							FLoadResult = stub[0];
							FLoadErrorMessage = stub1[0];

						}
					}
					else if (SBUtils.compareContent(payloadNode.getChildNode(i).getTagName(),TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_DATA)))
					{
						if (foundData == false)
						{
							foundData = true;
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
						FData = payloadNode.getChildNode(i).getValueAsByteArray();
					}
					else if (SBUtils.compareContent(payloadNode.getChildNode(i).getTagName(),TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_CORRELATION_VALUE)))
					{
						if (!foundCorrelationValue)
						{
							foundCorrelationValue = true;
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
						FCorrelationValue = payloadNode.getChildNode(i).getValueAsByteArray();
					}
					else if (SBUtils.compareContent(payloadNode.getChildNode(i).getTagName(),TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_INIT_INDICATOR)))
					{
						if (!foundInitIndicator)
						{
							foundInitIndicator = true;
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
						// Taken from the tag value, so an explicit false tag and a missing tag
						// both end as false.
						FInitIndicator = payloadNode.getChildNode(i).getValueAsBoolean();
					}
					else if (SBUtils.compareContent(payloadNode.getChildNode(i).getTagName(),TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_FINAL_INDICATOR)))
					{
						if (!foundFinalIndicator)
						{
							foundFinalIndicator = true;
						}
						else
						{
							int[] stub = new int[1];
							stub[0] = FLoadResult;
							String[] stub1 = new String[1];
							ArrayHelper.initStrings(stub1, 0);
							stub1[0] = FLoadErrorMessage;
							SBKMIPCommon.parsingError(3, "Message contains duplicate fields", strictLoad, stub, stub1);							FLoadResult = stub[0];
							FLoadErrorMessage = stub1[0];

						}
						FFinalIndicator = payloadNode.getChildNode(i).getValueAsBoolean();
					}
					else
					{
						// Any tag not matched above is reported as unknown, and its value is not
						// stored.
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
		else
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
		// Runs after both the payload and the no-payload paths, so a missing payload can be
		// reported twice.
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

public final void setCorrelationValue(byte[] value)
{
	FCorrelationValue = SBUtils.cloneArray(value);
}


public final void setCryptographicParameters(TElKMIPCryptographicParameters value)
{
	// The current instance is freed first, so passing null clears the parameters.
	if (FCryptographicParameters != null)
	{
		Object[] arg = new Object[1];
		arg[0] = FCryptographicParameters;
		SBUtils.freeAndNil(arg);
		FCryptographicParameters = (TElKMIPCryptographicParameters)arg[0];
	}

	if (value != null)
	{
		FCryptographicParameters = new TElKMIPCryptographicParameters();
		FCryptographicParameters.assign(value);
	}
}


public final void setData(byte[] value)
{
	FData = SBUtils.cloneArray(value);
}

public void setFinalIndicator(boolean value)
{
	FFinalIndicator = value;
}

public void setInitIndicator(boolean value)
{
	FInitIndicator = value;
}

public void setUniqueIdentifier(String value)
{
	FUniqueIdentifier = value;
}

@Override
public void saveToNode(TElKMIPNode node)
{
	int i;

	// An unset item raises EElKMIPError before anything is written, leaving the node unchanged.
	if (!isSet())
	{
		throw new EElKMIPError("Invalid Batch Item");
	}
	
	super.saveToNode(node);

	// i holds the index of the new request payload child; the following fields are added beneath
	// it in this fixed order.
	i = node.addChildNode(new TElKMIPNode(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_REQUEST_PAYLOAD)));
	// A null identifier and an empty one are both left out.
	if ((FUniqueIdentifier == null? 0 : FUniqueIdentifier.length()) != 0)
	{
		node.getChildNode(i).addChildNode(new TElKMIPNode(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_UNIQUE_IDENTIFIER), 7, FUniqueIdentifier));
	}

	if (FCryptographicParameters != null)
	{
		// The target node comes from KMIPNodeHelper.findOrAddNode using the payload index and
		// payload node, and the parameters then write themselves into it with false as the second
		// argument.
		TElKMIPNode tmpNode = KMIPNodeHelper.findOrAddNode(node, i, null, node.getChildNode(i));
		FCryptographicParameters.saveToNode(tmpNode, false);
	}
	
	// Null and zero-length arrays are both skipped, here and for the correlation value, with value
	// type 8 used when written.
	if ((FData == null? 0 : FData.length) > 0)
	{
		node.getChildNode(i).addChildNode(new TElKMIPNode(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_DATA), 8, FData));
	}

	if ((FCorrelationValue == null? 0 : FCorrelationValue.length) > 0)
	{
		node.getChildNode(i).addChildNode(new TElKMIPNode(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_CORRELATION_VALUE), 8, FCorrelationValue));
	}

	// Indicators are written only when true; a false flag is expressed by leaving the tag out,
	// which loadFromNode reads back as false.
	if (FInitIndicator)
	{
		node.getChildNode(i).addChildNode(new TElKMIPNode(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_INIT_INDICATOR), FInitIndicator));
	}

	if (FFinalIndicator)
	{
		node.getChildNode(i).addChildNode(new TElKMIPNode(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_FINAL_INDICATOR), FFinalIndicator));
	}

}
}
