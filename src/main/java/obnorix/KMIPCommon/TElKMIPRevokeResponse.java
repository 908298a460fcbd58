/*
 * Models the response batch item for operation code 19, whose payload holds only a unique
 * identifier. When the result status is 1, isSet accepts an empty identifier and saveToNode writes
 * no payload node; any other status needs a non-empty identifier. loadFromNode checks the
 * batch-item tag, lets the base class read the common fields and find the payload, then reads the
 * identifier. Problems are passed to SBKMIPCommon.parsingError along with FLoadResult and
 * FLoadErrorMessage.
 */
package obnorix.KMIPCommon;

import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;

public class TElKMIPRevokeResponse extends TElKMIPResponseBatchItem
{

	static 
	{
		fpc_init_typed_consts_helper();
	}
	protected String FUniqueIdentifier;

	static public void fpc_init_typed_consts_helper() { }

	public TElKMIPRevokeResponse() 
	{
		super();
	}

	public TElKMIPRevokeResponse(int Operation, int ResultStatus, byte[] DigestSHA256) 
	{
		super(Operation, ResultStatus, DigestSHA256);
	}

	public TElKMIPRevokeResponse(int ResultStatus, String UniqueID, byte[] DigestSHA256) 
	{
		// 19: Revoke operation
		super(19, ResultStatus, DigestSHA256);
		FUniqueIdentifier = UniqueID;
	}

	public String getUniqueIdentifier() { return FUniqueIdentifier; }

	public void setUniqueIdentifier(String value) { FUniqueIdentifier = value; }

	@Override
	public void assign(TElKMIPResponseBatchItem src) 
	{
		if (!(src instanceof TElKMIPRevokeResponse))
			throw new EElKMIPError("Invalid type cast");
		super.assign(src);
		FUniqueIdentifier = ((TElKMIPRevokeResponse) src).getUniqueIdentifier();
	}

	@Override
	public void clear() 
	{
		super.clear();
		FUniqueIdentifier = "";
	}

	@Override
	public boolean isSet() 
	{
		// With the base set, status 1 and identifier "", the result is true; with the base set,
		// status 2 and a null identifier, it is false; with the base unset it is false regardless.
		boolean Result = super.isSet();
		// result status 1 carries no payload, otherwise the identifier is required
		if (Result)
			if ((FResultStatus == 1) || ((FUniqueIdentifier != null) ? FUniqueIdentifier.length() : 0) != 0)
				Result = true;
			else
				Result = false;
		else
			Result = false;
		return Result;
	}

	@Override
	public void loadFromNode(TElKMIPNode Node, boolean isBatchItemRevoke) 
	{
		if (!SBUtils.compareContent(Node.getTagName(), TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_BATCH_ITEM)))
		{
			// A wrong tag returns at once, skipping both clear and the isSet check.
			int[] varFLoadResult = { FLoadResult };
			String[] varLoadErrorMessage = {FLoadErrorMessage};
			SBKMIPCommon.parsingError(5, "Wrong Tag Name", isBatchItemRevoke, varFLoadResult, varLoadErrorMessage);
			FLoadResult = varFLoadResult[0];
			FLoadErrorMessage = varLoadErrorMessage[0];
			return;
		}
		clear();
		int i = baseLoadFromNode(Node, true);
		// With no payload index the identifier stays empty after clear, so the isSet check below
		// fails unless the status is 1.
		if (i > -1)
		{
			TElKMIPNode ElNode = Node.getChildNode(i);
			int jj = -1;
			int j = 0;
			if (ElNode.getChildNodesCount() - 1 >= 0)
				do
				{
						jj++;
					if (SBUtils.compareContent(ElNode.getChildNode(jj).getTagName(), TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_UNIQUE_IDENTIFIER)))
					{
						// A repeated identifier is reported as a duplicate, but the later value
						// still replaces the earlier one.
						if (j != 0)
						{
							int[] varFLoadResult1 = { FLoadResult };
							String[] varLoadErrorMessage1 = {FLoadErrorMessage};
							SBKMIPCommon.parsingError(3, "Message contains duplicate fields", isBatchItemRevoke, varFLoadResult1, varLoadErrorMessage1);
							FLoadResult = varFLoadResult1[0];
							FLoadErrorMessage = varLoadErrorMessage1[0];
						}
						else
							j = 1;
						FUniqueIdentifier = ElNode.getChildNode(jj).getValueAsString();
					}
					else
					{
						// Any other payload child is reported as an unknown field, and the walk
						// then continues through the loop condition.
						int[] varFLoadResult2 = { FLoadResult };
						String[] varLoadErrorMessage2 = {FLoadErrorMessage};
						SBKMIPCommon.parsingError(2, "Message contains unknown field(s)", isBatchItemRevoke, varFLoadResult2, varLoadErrorMessage2);
						FLoadResult = varFLoadResult2[0];
						FLoadErrorMessage = varLoadErrorMessage2[0];
					}
				}
				while (ElNode.getChildNodesCount() - 1 > jj);
		}
		if (!isSet())
		{
			int[] varFLoadResult3 = { FLoadResult };
			String[] varLoadErrorMessage3 = {FLoadErrorMessage};
			SBKMIPCommon.parsingError(5, "Invalid Batch Item", isBatchItemRevoke, varFLoadResult3, varLoadErrorMessage3);
			FLoadResult = varFLoadResult3[0];
			FLoadErrorMessage = varLoadErrorMessage3[0];
		}
	}

	@Override
	public void saveToNode(TElKMIPNode Node) 
	{
		if (!isSet())
			throw new EElKMIPError("Invalid Batch Item");
		super.saveToNode(Node);
		// Status 1 gets no payload; for any other status, isSet has already required a non-empty
		// identifier to write here.
		if (FResultStatus != 1)
		{
			int i = Node.addChildNode(new TElKMIPNode(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_RESPONSE_PAYLOAD)));
			Node.getChildNode(i).addChildNode(new TElKMIPNode(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_UNIQUE_IDENTIFIER), 7, FUniqueIdentifier));
		}
	}
}
