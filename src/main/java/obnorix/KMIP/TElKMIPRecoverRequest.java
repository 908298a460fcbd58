/*
 * Represents one request batch item that carries an optional unique-identifier string, and
 * converts it to and from a KMIP node tree. loadFromNode checks the batch-item tag, lets
 * baseLoadFromNode read the shared header and find the payload, then scans the payload for
 * unique-identifier children. saveToNode writes the header through the base class, then a request
 * payload that holds the identifier only when it is non-empty. Parse problems go to
 * SBKMIPCommon.parsingError, which can update FLoadResult and FLoadErrorMessage through
 * one-element arrays that are copied back after each call.
 */
package obnorix.KMIP;

import app.crypto.support.ArrayHelper;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.TByteArrayConst;

public class TElKMIPRecoverRequest extends TElKMIPRequestBatchItem
{
	/**
	 * Empty after clear. saveToNode omits the field when it is null or empty, and loadFromNode
	 * leaves it empty when the payload has none.
	 */
	protected String FUniqueIdentifier;
	
	static
	{
		fpc_init_typed_consts_helper();
	}
	
	@Override
	public void assign(TElKMIPRequestBatchItem Value)
	{
		// Rejects any other batch-item subclass before touching the base fields, so a failed
		// assign changes nothing.
		if (!(Value instanceof TElKMIPRecoverRequest))
			throw new EElKMIPError("Invalid type cast");
		
		super.assign(Value);
		FUniqueIdentifier = ((TElKMIPRecoverRequest) Value).getUniqueIdentifier();
	}
	
	@Override
	public void clear()
	{
		super.clear();
		FUniqueIdentifier = "";
	}
	
	public String getUniqueIdentifier()
	{
		return FUniqueIdentifier;
	}
	
	@Override
	public boolean isSet()
	{
		// Adds no check of its own because the identifier is optional, so a recover request is
		// complete whenever its base header is.
		if (!super.isSet())
			return false;
		return true;
	}
	
	@Override
	public void loadFromNode(TElKMIPNode ARoot, boolean AStrict)
	{
		int idx = 0;
		int i = 0;
		int j = 0;
		
		if (!SBBufferUtils.compareContent(ARoot.getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_BATCH_ITEM))
		{
			// parsingError receives the current result and message by reference through these
			// arrays, and copying both back keeps whatever it sets.
			int[] RefFLoadResult = {FLoadResult};
			String[] RefFLoadErrorMessage = new String[1];
			ArrayHelper.initStrings(RefFLoadErrorMessage, 0);
			RefFLoadErrorMessage[0] = FLoadErrorMessage;
			SBKMIPCommon.parsingError(5, "Wrong Tag Name", AStrict, RefFLoadResult, RefFLoadErrorMessage);
			FLoadResult = RefFLoadResult[0];
			FLoadErrorMessage = RefFLoadErrorMessage[0];
		}
		else
		{
			// Resets the identifier before parsing so a value from an earlier load cannot survive
			// an item that lacks one.
			clear();
			
			// A negative index means baseLoadFromNode found no payload child; otherwise idx is the
			// payload's position in ARoot.
			idx = baseLoadFromNode(ARoot, true);
			if (idx > -1)
			{
				TElKMIPNode TempNode = ARoot.getChildNode(idx);
				
				idx = TempNode.getChildNodesCount() - 1;
				if (idx >= 0)
				{
					j = 0;
					for(i = 0; i <= idx; i++)
					{
						// Any payload child other than a unique identifier is reported as unknown
						// (code 2) and otherwise ignored.
						if (!SBBufferUtils.compareContent(TempNode.getChildNode(i).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_UNIQUE_IDENTIFIER))
						{
							int[] RefFLoadResult = {FLoadResult};
							String[] RefFLoadErrorMessage = new String[1];
							ArrayHelper.initStrings(RefFLoadErrorMessage, 0);
							RefFLoadErrorMessage[0] = FLoadErrorMessage;
							SBKMIPCommon.parsingError(2, "Message contains unknown field(s)", AStrict, RefFLoadResult, RefFLoadErrorMessage);
							FLoadResult = RefFLoadResult[0];
							FLoadErrorMessage = RefFLoadErrorMessage[0];
						}
						else
						{
							// j records that an identifier was already seen. A second one is
							// reported as duplicate (code 3) but still overwrites the first, so
							// the last one read is kept.
							if (j == 0)
							{
								j = 1;
							}
							else 
							{
								int[] RefFLoadResult = {FLoadResult};
								String[] RefFLoadErrorMessage = new String[1];
								ArrayHelper.initStrings(RefFLoadErrorMessage, 0);
								RefFLoadErrorMessage[0] = FLoadErrorMessage;
								SBKMIPCommon.parsingError(3, "Message contains duplicate fields", AStrict, RefFLoadResult, RefFLoadErrorMessage);
								FLoadResult = RefFLoadResult[0];
								FLoadErrorMessage = RefFLoadErrorMessage[0];
							}
							FUniqueIdentifier = TempNode.getChildNode(i).getValueAsString();
						}
					}
				}
				
			}
			else
			{
				int[] RefFLoadResult = {FLoadResult};
				String[] RefFLoadErrorMessage = new String[1];
				ArrayHelper.initStrings(RefFLoadErrorMessage, 0);
				RefFLoadErrorMessage[0] = FLoadErrorMessage;
				SBKMIPCommon.parsingError(5, "Invalid Batch Item", AStrict, RefFLoadResult, RefFLoadErrorMessage);
				FLoadResult = RefFLoadResult[0];
				FLoadErrorMessage = RefFLoadErrorMessage[0];
			}
			
			// Runs whenever the tag check passed, so an incomplete base header is reported here
			// even when the payload parsed.
			if (!isSet())
			{
				int[] RefFLoadResult = {FLoadResult};
				String[] RefFLoadErrorMessage = new String[1];
				ArrayHelper.initStrings(RefFLoadErrorMessage, 0);
				RefFLoadErrorMessage[0] = FLoadErrorMessage;
				SBKMIPCommon.parsingError(5, "Invalid Batch Item", AStrict, RefFLoadResult, RefFLoadErrorMessage);
				FLoadResult = RefFLoadResult[0];
				FLoadErrorMessage = RefFLoadErrorMessage[0];
			}
		}
	}
	
	@Override
	public void saveToNode(TElKMIPNode ARoot)
	{
		TElKMIPNode TempNode = null;
		int idx = 0;
		
		// Throws instead of reporting, so a caller must complete the base fields before saving.
		if (!isSet())
			throw new EElKMIPError("Invalid Batch Item");
		
		super.saveToNode(ARoot);
		
		// The payload node is appended after the header the base class wrote, and it is added even
		// when it will stay empty.
		idx = ARoot.addChildNode(new obnorix.KMIP.TElKMIPNode(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_REQUEST_PAYLOAD)));
		TempNode = ARoot.getChildNode(idx);
		
		if ((FUniqueIdentifier != null) && (FUniqueIdentifier.length() != 0))
		{
			// Type code 7 is passed together with the identifier string as the node's value.
			TempNode.addChildNode(new TElKMIPNode(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_UNIQUE_IDENTIFIER), 7, FUniqueIdentifier));
		}
		
	}
	
	public void setUniqueIdentifier(String AValue)
	{
		FUniqueIdentifier = AValue;
	}
	
	
	public TElKMIPRecoverRequest(int ABatchItemID, byte[] ARevocationMessage)
	{
		super(ABatchItemID, ARevocationMessage);
		
	}
	
	public TElKMIPRecoverRequest(String AUniqueIdentifier, byte[] ARevocationMessage)
	{
		// Passes the fixed value 22 as the first base argument, the slot the other constructor
		// fills with ABatchItemID.
		super(22, ARevocationMessage);
		FUniqueIdentifier = AUniqueIdentifier;
		
	}
	
	public TElKMIPRecoverRequest()
	{
	}
	
	public static void fpc_init_typed_consts_helper()
	{
	}
	
	
}
