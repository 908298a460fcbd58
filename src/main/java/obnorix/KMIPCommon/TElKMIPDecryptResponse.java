/*
 * Represents one batch item of a decrypt response, holding a unique identifier, a data byte array
 * and a correlation value, and converts it to and from a TElKMIPNode tree. loadFromNode clears the
 * item, lets the base class read the common response header, then reads known payload children and
 * reports duplicates and unknown tags through SBKMIPCommon.parsingError. saveToNode writes the
 * base output and, unless FResultStatus is 1, a payload child. isSet ties these together: it is
 * checked after loading and before saving.
 */
package obnorix.KMIPCommon;

import app.crypto.support.ArrayHelper;

import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;

/*
* This record stores a single item from the response batch
*/
public class TElKMIPDecryptResponse extends TElKMIPResponseBatchItem
{
	static
	{
		fpc_init_typed_consts_helper();
	}
	
	
	protected String FUniqueIdentifier;
	protected byte[] FData;
	protected byte[] FCorrelationValue;
	
	
	public TElKMIPDecryptResponse()
	{
		super();
	}
	
	/**
	 * Fixes the operation code at 32.
	 */
	public TElKMIPDecryptResponse(int resultStatus, String uniqueIdentifier, byte[] responsePayload)
	{
		super(32, resultStatus, responsePayload);
		FUniqueIdentifier = uniqueIdentifier;
	}
	
	public TElKMIPDecryptResponse(int operation, int resultStatus, byte[] responsePayload)
	{
		super(operation, resultStatus, responsePayload);
	}
	
	@Override
	public void assign(TElKMIPResponseBatchItem bI)
	{
		// The type check runs before any field changes, so a rejected argument leaves this object
		// untouched.
		if (!(bI instanceof TElKMIPDecryptResponse))
		{
			throw new EElKMIPError("Invalid type cast");
		}
		super.assign(bI);
		TElKMIPDecryptResponse bItem = (TElKMIPDecryptResponse) bI;
		this.FUniqueIdentifier = bItem.getUniqueIdentifier();
		// The byte arrays go through the setters, so they pass through SBUtils.cloneArray just as
		// with the public setters.
		this.setData(bItem.getData());
		this.setCorrelationValue(bItem.getCorrelationValue());
	}
	
	@Override
	public void clear()
	{
		super.clear();
		FUniqueIdentifier = "";
		// The arrays become SBUtils.emptyArray() rather than null, while the getters still return
		// null for an item never cleared.
		FData = SBUtils.emptyArray();
		FCorrelationValue = SBUtils.emptyArray();
	}
	
	public byte[] getCorrelationValue()
	{
		return FCorrelationValue;
	}
	
	public byte[] getData()
	{
		return FData;
	}
	
	public String getUniqueIdentifier()
	{
		return FUniqueIdentifier;
	}
	
	@Override
	public boolean isSet()
	{
		// Example: with FResultStatus 1 an empty identifier still passes; with any other status
		// the identifier must be non-empty.
		return super.isSet()&&(FResultStatus == 1||(FUniqueIdentifier == null ? 0 : FUniqueIdentifier.length()) != 0);
	}
	
	@Override
	public void loadFromNode(TElKMIPNode node, boolean relaxed)
	{
		if (SBUtils.compareContent(node.getTagName(), TByteArrayConst.assign((SBKMIPEncodingCommon.SB_KMIP_TAG_BATCH_ITEM))))
		{
			clear();
			int k = this.baseLoadFromNode(node, true); 
			// A negative k gets no separate report here; the item stays cleared and the isSet
			// check below alone decides the outcome.
			if (k>-1)
			{
				node = node.getChildNode(k);
				int uniqueIdentifierCounter = 0;
				int dataCounter = 0;
				// Each counter flips to 1 on first sight; a repeat reports code 3, and if
				// parsingError returns, the later value replaces the earlier one.
				int correId = 0;
				for (int i = 0, stop_ = node.getChildNodesCount() - 1; i <= stop_; i++)
				{
					if (SBUtils.compareContent(node.getChildNode(i).getTagName(), TByteArrayConst.assign((SBKMIPEncodingCommon.SB_KMIP_TAG_UNIQUE_IDENTIFIER))))
					{
						if (uniqueIdentifierCounter==0)
						{
							uniqueIdentifierCounter = 1;
						}
						else
						{
							// The one-element arrays let parsingError update FLoadResult and
							// FLoadErrorMessage, which are then copied back; every error branch
							// repeats this.
							int[] local_FLoadResult = new int[1];
							local_FLoadResult[0] = FLoadResult;
							String[] local_FLoadErrorMessage = new String[1];
							ArrayHelper.setLength(local_FLoadErrorMessage, 0);
							local_FLoadErrorMessage[0] = FLoadErrorMessage;
							SBKMIPCommon.parsingError(3, "Message contains duplicate fields", relaxed, local_FLoadResult, local_FLoadErrorMessage);
							FLoadResult = local_FLoadResult[0];
							FLoadErrorMessage = local_FLoadErrorMessage[0];
						}
						FUniqueIdentifier = node.getChildNode(i).getValueAsString();
					}
					else
					{
						if (SBUtils.compareContent(node.getChildNode(i).getTagName(), TByteArrayConst.assign((SBKMIPEncodingCommon.SB_KMIP_TAG_DATA))))
						{
							if (dataCounter==0)
							{
								dataCounter = 1;
							}
							else
							{
								int[] local_FLoadResult = new int[1];
								local_FLoadResult[0] = FLoadResult;
								String[] local_FLoadErrorMessage = new String[1];
								ArrayHelper.setLength(local_FLoadErrorMessage, 0);
								local_FLoadErrorMessage[0] = FLoadErrorMessage;
								SBKMIPCommon.parsingError(3, "Message contains duplicate fields", relaxed, local_FLoadResult, local_FLoadErrorMessage);
								FLoadResult = local_FLoadResult[0];
								FLoadErrorMessage = local_FLoadErrorMessage[0];
							}
							// Stored directly, without going through setData.
							FData = node.getChildNode(i).getValueAsByteArray();
						}
						else
						{
							if (SBUtils.compareContent(node.getChildNode(i).getTagName(), TByteArrayConst.assign((SBKMIPEncodingCommon.SB_KMIP_TAG_CORRELATION_VALUE))))
							{
								if (correId==0)
								{
									correId = 1;
								}
								else
								{
									int[] local_FLoadResult = new int[1];
									local_FLoadResult[0] = FLoadResult;
									String[] local_FLoadErrorMessage = new String[1];
									ArrayHelper.setLength(local_FLoadErrorMessage, 0);
									local_FLoadErrorMessage[0] = FLoadErrorMessage;
									SBKMIPCommon.parsingError(3, "Message contains duplicate fields", relaxed, local_FLoadResult, local_FLoadErrorMessage);
									FLoadResult = local_FLoadResult[0];
									FLoadErrorMessage = local_FLoadErrorMessage[0];
								}
								FCorrelationValue = node.getChildNode(i).getValueAsByteArray();
							}
							else
							{
								// An unknown tag reports code 2, and the loop continues with the
								// remaining children.
								int[] local_FLoadResult = new int[1];
								local_FLoadResult[0] = FLoadResult;
								String[] local_FLoadErrorMessage = new String[1];
								ArrayHelper.setLength(local_FLoadErrorMessage, 0);
								local_FLoadErrorMessage[0] = FLoadErrorMessage;
								SBKMIPCommon.parsingError(2, "Message contains unknown field(s)", relaxed, local_FLoadResult, local_FLoadErrorMessage);
								FLoadResult = local_FLoadResult[0];
								FLoadErrorMessage = local_FLoadErrorMessage[0];
							}
						}
					}
				}
			}
			if (!isSet())
			{
				int[] local_FLoadResult = new int[1];
				local_FLoadResult[0] = FLoadResult;
				String[] local_FLoadErrorMessage = new String[1];
				ArrayHelper.setLength(local_FLoadErrorMessage, 0);
				local_FLoadErrorMessage[0] = FLoadErrorMessage;
				SBKMIPCommon.parsingError(5, "Invalid Batch Item", relaxed, local_FLoadResult, local_FLoadErrorMessage);
				FLoadResult = local_FLoadResult[0];
				FLoadErrorMessage = local_FLoadErrorMessage[0];
			}
		}
		else
		{
			// A wrong outer tag only reports an error and leaves the previous field values in
			// place.
			int[] local_FLoadResult = new int[1];
			local_FLoadResult[0] = FLoadResult;
			String[] local_FLoadErrorMessage = new String[1];
			ArrayHelper.setLength(local_FLoadErrorMessage, 0);
			local_FLoadErrorMessage[0] = FLoadErrorMessage;
			SBKMIPCommon.parsingError(5, "Wrong Tag Name", relaxed, local_FLoadResult, local_FLoadErrorMessage);
			FLoadResult = local_FLoadResult[0];
			FLoadErrorMessage = local_FLoadErrorMessage[0];
		}
	}
	
	@Override
	public void saveToNode(TElKMIPNode node)
	{
		// Throws before writing, so an invalid item adds nothing to the node.
		if (!isSet())
		{
			throw new EElKMIPError("Invalid Batch Item");
		}
		super.saveToNode(node);
		// With FResultStatus 1 no payload child is written at all; otherwise the identifier is
		// always written and isSet has ensured it is non-empty.
		if (FResultStatus != 1)
		{
			int k = node.addChildNode(new TElKMIPNode(TByteArrayConst.assign_2((SBKMIPEncodingCommon.SB_KMIP_TAG_RESPONSE_PAYLOAD)))); 
			node.getChildNode(k).addChildNode(new TElKMIPNode(TByteArrayConst.assign_2((SBKMIPEncodingCommon.SB_KMIP_TAG_UNIQUE_IDENTIFIER)), 7, FUniqueIdentifier));
			// A null or empty array is skipped, so loading the output back leaves the empty array
			// set by clear.
			if ((FData != null ? FData.length : 0) > 0)
			{
				node.getChildNode(k).addChildNode(new TElKMIPNode(TByteArrayConst.assign_2((SBKMIPEncodingCommon.SB_KMIP_TAG_DATA)), 8, FData));
			}
			if ((FCorrelationValue != null ? FCorrelationValue.length : 0) > 0)
			{
				node.getChildNode(k).addChildNode(new TElKMIPNode(TByteArrayConst.assign_2((SBKMIPEncodingCommon.SB_KMIP_TAG_CORRELATION_VALUE)), 8, FCorrelationValue));
			}
		}
	}
	
	public final void setCorrelationValue(byte[] value)
	{
		FCorrelationValue = SBUtils.cloneArray(value);
	}
	
	public final void setData(byte[] value)
	{
		FData = SBUtils.cloneArray(value);
	}
	
	public void setUniqueIdentifier(String value)
	{
		FUniqueIdentifier = value;
	}
	
	public static void fpc_init_typed_consts_helper()
	{
	}
}
