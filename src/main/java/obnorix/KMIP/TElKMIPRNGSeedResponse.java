/*
 * Models the reply to operation 38, which carries only an integer DataLength rather than bytes.
 * loadFromNode checks the tag, resets DataLength to 0, reads the shared header through
 * baseLoadFromNode and then accepts only a DataLength child in the payload. saveToNode writes the
 * header and, unless the status is 1, a payload holding DataLength. isSet ties the two paths
 * together: status 1 needs no payload, and any other status needs DataLength above 0.
 */
package obnorix.KMIP;

import app.crypto.support.ArrayHelper;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.TByteArrayConst;

public class TElKMIPRNGSeedResponse extends TElKMIPResponseBatchItem
{
	public TElKMIPRNGSeedResponse(int ResultStatus, int DataLength, byte[] BatchItemId)
	{
		super(38, ResultStatus, BatchItemId);
		// Not checked here; saveToNode throws later if the value is 0 or negative and the status
		// is not 1.
		FDataLength = DataLength;
	}
	public TElKMIPRNGSeedResponse()
	{
	}


	protected int FDataLength;


	@Override
	public void assign(TElKMIPResponseBatchItem ASource)
	{
		if (!(ASource instanceof TElKMIPRNGSeedResponse))
			throw new EElKMIPError("Invalid type cast");
		super.assign(ASource);
		// Copies only DataLength after the base fields, because this type holds no other own
		// state.
		FDataLength = ((TElKMIPRNGSeedResponse)ASource).getDataLength();
	}

	@Override
	public void clear()
	{
		super.clear();
		FDataLength = 0;
	}

	public int getDataLength()
	{
		return FDataLength;
	}

	@Override
	public boolean isSet()
	{
		boolean result = super.isSet();
		// Example: status 3 with DataLength 0 fails, status 1 with DataLength 0 passes, and
		// DataLength -5 fails under any status but 1.
		result = result && (((FResultStatus == 1) || (FDataLength > 0))); 
		return result;
	}

	@Override
	public void loadFromNode(TElKMIPNode Node, boolean Strict)
	{
		boolean DataFound;
		int BatchItemPayload;

		// parsingError passes the load result and message back through one-element holders
		if (!(SBBufferUtils.compareContent(Node.getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_BATCH_ITEM)))
		{
			int[] LoadResult = {FLoadResult};
			String[] LoadErrorMessage = new String[1];
			ArrayHelper.initString(LoadErrorMessage, 0);
			LoadErrorMessage[0] = FLoadErrorMessage;
			SBKMIPCommon.parsingError(5, "Wrong Tag Name", Strict, LoadResult, LoadErrorMessage);
			FLoadResult = LoadResult[0];
			FLoadErrorMessage = LoadErrorMessage[0];
			// Returns before clear, so an earlier DataLength stays.
			return;
		}

		// Resets DataLength to 0, so a payload without DataLength fails isSet unless the status is
		// 1.
		this.clear();
		DataFound = false;

		int i;
		int j;
		i = -1;
		BatchItemPayload = this.baseLoadFromNode(Node, true);
		// A missing payload is not reported here; only the isSet check below can flag it.
		if (BatchItemPayload > -1)
		{

			TElKMIPNode ep = Node.getChildNode(BatchItemPayload);
			j = ep.getChildNodesCount() - 1;
			if (j >= 0)
			{
				do
				{
					i++;
					if (SBBufferUtils.compareContent(ep.getChildNode(i).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_DATA_LENGTH))
					{
						if (DataFound)
						{
							int[] LoadResult = {FLoadResult};
							String[] LoadErrorMessage = new String[1];
							ArrayHelper.initString(LoadErrorMessage, 0);
							LoadErrorMessage[0] = FLoadErrorMessage;
							SBKMIPCommon.parsingError(3, "Message contains duplicate fields", Strict, LoadResult, LoadErrorMessage);
							FLoadResult = LoadResult[0];
							FLoadErrorMessage = LoadErrorMessage[0];
						}
						else
							DataFound = true;
						// Each DataLength child overwrites the previous one, so the last one wins
						// even after a duplicate is reported.
						FDataLength = ep.getChildNode(i).getValueAsInteger();
					}
					else
					{
						int[] LoadResult = {FLoadResult};
						String[] LoadErrorMessage = new String[1];
						ArrayHelper.initString(LoadErrorMessage, 0);
						LoadErrorMessage[0] = FLoadErrorMessage;
						SBKMIPCommon.parsingError(2, "Message contains unknown field(s)", Strict, LoadResult, LoadErrorMessage);
						FLoadResult = LoadResult[0];
						FLoadErrorMessage = LoadErrorMessage[0];
					}
				} while (!(j <= i));
			}
		}

		if (!isSet())
		{
			int[] LoadResult = {FLoadResult};
			String[] LoadErrorMessage = new String[1];
			ArrayHelper.initString(LoadErrorMessage, 0);
			LoadErrorMessage[0] = FLoadErrorMessage;
			SBKMIPCommon.parsingError(5, "Invalid Batch Item", Strict, LoadResult, LoadErrorMessage);
			FLoadResult = LoadResult[0];
			FLoadErrorMessage = LoadErrorMessage[0];
		}

	}

	@Override
	public void saveToNode(TElKMIPNode Node)
	{
		if (!isSet())
			throw new EElKMIPError("Invalid Batch Item");

		super.saveToNode(Node);

		// Status 1 skips the payload, in line with isSet not requiring DataLength for it.
		if (FResultStatus != 1)
		{
			TElKMIPNode mvNodeGen = new TElKMIPNode(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_RESPONSE_PAYLOAD));
			int ep = Node.addChildNode(mvNodeGen);
			TElKMIPNode epc = Node.getChildNode(ep);
			TElKMIPNode mvNodeGen1 = new TElKMIPNode(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_DATA_LENGTH), 2, FDataLength, null);
			epc.addChildNode(mvNodeGen1);
		}
	}

	public void setDataLength(int value)
	{
		// No range check; the value is checked by isSet only when saving or at the end of a load.
		FDataLength = value;
	}


	static {
		fpc_init_typed_consts_helper();
	}

	static public void fpc_init_typed_consts_helper()
	{
	}
	
}
