/*
 * Represents one response batch item whose payload carries a unique-identifier string, and
 * converts it to and from a KMIP node tree. Whether it is complete depends on FResultStatus from
 * the base class: a status of 1 needs no payload, and any other status needs a non-empty
 * identifier. loadFromNode parses the header through baseLoadFromNode, then the payload, and
 * reports unknown or repeated fields. saveToNode writes the header through the base class and adds
 * the payload only when the status is not 1.
 */
package obnorix.KMIP;

import app.crypto.support.ArrayHelper;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.TByteArrayConst;

public class TElKMIPRecoverResponse extends TElKMIPResponseBatchItem
{
	protected String FUniqueIdentifier;
	
	static
	{
		fpc_init_typed_consts_helper();
	}
	
	@Override
	public void assign(TElKMIPResponseBatchItem Value)
	{
		if (!(Value instanceof TElKMIPRecoverResponse))
			throw new EElKMIPError("Invalid type cast");
		
		super.assign(Value);
		FUniqueIdentifier = ((TElKMIPRecoverResponse) Value).getUniqueIdentifier();
	}
	
	@Override
	public void clear()
	{
		super.clear();
		// An empty identifier makes isSet false unless the status is 1.
		FUniqueIdentifier = "";
	}
	
	public String getUniqueIdentifier()
	{
		return FUniqueIdentifier;
	}
	
	@Override
	public boolean isSet()
	{
		if (!super.isSet())
			return false;
		// Status 1 returns early, so such a response is complete with no identifier. With an empty
		// identifier, status 1 is set and any other status is not.
		if (FResultStatus == 1)
			return true;
		
		if ((FUniqueIdentifier != null) && (FUniqueIdentifier.length() != 0))
		{
			return true;
		}
		else 
		{
			return false;
		}
		
	}
	
	@Override
	public void loadFromNode(TElKMIPNode ARoot, boolean AStrict)
	{
		int idx = 0;
		int i = 0;
		int j = 0;
		
		if (!SBBufferUtils.compareContent(ARoot.getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_BATCH_ITEM))
		{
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
			clear();
			
			idx = baseLoadFromNode(ARoot, true);
			// Unlike the request, a missing payload (idx -1) is not reported here. The isSet check
			// below still fails for it unless the status is 1.
			if (idx > -1)
			{
				TElKMIPNode TempNode = ARoot.getChildNode(idx);
				
				idx = TempNode.getChildNodesCount() - 1;
				if (idx >= 0)
				{
					j = 0;
					for(i = 0; i <= idx; i++)
					{
						// Children other than a unique identifier are reported as unknown (code
						// 2).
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
							// A second identifier is reported as duplicate (code 3), and the last
							// one read is kept.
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
			
			// Catches a missing identifier when the status is not 1, as well as an incomplete
			// header.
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
		
		// Throws rather than write a response whose payload would lack its identifier.
		if (!isSet())
			throw new EElKMIPError("Invalid Batch Item");
		
		super.saveToNode(ARoot);
		
		// Mirrors isSet: status 1 writes no payload, so the identifier is not written even when it
		// is set.
		if (FResultStatus != 1)
		{
			idx = ARoot.addChildNode(new obnorix.KMIP.TElKMIPNode(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_RESPONSE_PAYLOAD)));
			TempNode = ARoot.getChildNode(idx);
			
			// isSet has already required a non-empty identifier on this path; 7 is the node type
			// code passed with the string.
			TempNode.addChildNode(new TElKMIPNode(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_UNIQUE_IDENTIFIER), 7, FUniqueIdentifier));
		}
		
	}
	
	public void setUniqueIdentifier(String AValue)
	{
		FUniqueIdentifier = AValue;
	}
	
	
	public TElKMIPRecoverResponse(int ABatchItemID, int ResultStatus, byte[] AResponseMessage)
	{
		super(ABatchItemID, ResultStatus, AResponseMessage);
		
	}
	
	public TElKMIPRecoverResponse(int ResultStatus, String UniqueIdentifier, byte[] AResponseMessage)
	{
		// Passes the fixed value 22 as the first base argument, the slot the other constructor
		// fills with ABatchItemID.
		super(22, ResultStatus, AResponseMessage);
		FUniqueIdentifier = UniqueIdentifier;
		
	}
	
	public TElKMIPRecoverResponse()
	{
	}
	
	public static void fpc_init_typed_consts_helper()
	{
	}
	
	
}
