/*
 * Models the reply to operation 37 as a batch item that carries one byte array of Data.
 * loadFromNode reads an item: it checks the tag, resets the object, lets baseLoadFromNode read the
 * shared header and then scans the payload children for Data. saveToNode writes one, but only when
 * isSet holds, and then emits the payload. isSet is the common gate: a result status of 1 passes
 * without Data, and any other status needs non-empty Data.
 */
package obnorix.KMIP;

import app.crypto.support.ArrayHelper;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;

public class TElKMIPRNGRetrieveResponse extends TElKMIPResponseBatchItem
{
	public TElKMIPRNGRetrieveResponse(int Operation, int ResultStatus, byte[] BatchItemId)
	{
		super(Operation, ResultStatus, BatchItemId);
	}
	public TElKMIPRNGRetrieveResponse(int ResultStatus, byte[] Data, byte[] BatchItemId)
	{
		// Fixes the operation to 37 and stores the Data argument through setData.
		super(37, ResultStatus, BatchItemId);
		setData(Data);
	}
	public TElKMIPRNGRetrieveResponse()
	{
	}


	protected byte[] FData;


	@Override
	public void assign(TElKMIPResponseBatchItem Source)
	{
		if (!(Source instanceof TElKMIPRNGRetrieveResponse))
			throw new EElKMIPError("Invalid type cast");
		super.assign(Source);
		this.setData(((TElKMIPRNGRetrieveResponse)Source).getData());
	}

	@Override
	public void clear()
	{
		super.clear();
		FData = SBUtils.emptyArray();
	}

	public byte[] getData()
	{
		// Returns the stored array itself, so changes the caller makes to it reach this item.
		return FData;
	}

	@Override
	public boolean isSet()
	{
		boolean result = super.isSet();
		// Example: status 1 with empty Data passes, status 2 with 16 bytes of Data passes, and
		// status 2 with empty or null Data fails.
		result = result && (((FResultStatus == 1) || (((Object)FData != null) && (FData.length > 0)))); 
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
			// Returns before clear, so fields from any earlier load stay as they were.
			return;
		}

		// Resets before anything is read, so no Data from a previous load survives and an absent
		// Data child leaves an empty array that isSet rejects.
		this.clear();
		DataFound = false;

		int i;
		int j;
		i = -1;
		BatchItemPayload = this.baseLoadFromNode(Node, true);
		// A negative index means no payload child was found; that case is left to the isSet check
		// below, which passes it only with status 1.
		if (BatchItemPayload > -1)
		{

			TElKMIPNode ep = Node.getChildNode(BatchItemPayload);
			j = ep.getChildNodesCount() - 1;
			if (j >= 0)
			{
				do
				{
					// The index runs from 0 to j: with 3 children j is 2, the body runs for i = 0,
					// 1 and 2, and the loop stops once j <= i.
					i++;
					if (SBBufferUtils.compareContent(ep.getChildNode(i).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_DATA))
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
						// Assigned even after a duplicate is reported, so the last Data child
						// wins.
						FData = ep.getChildNode(i).getValueAsByteArray();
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

		// With status 1 no payload node is written at all, which matches isSet accepting that
		// status without Data.
		if (FResultStatus != 1)
		{
			TElKMIPNode mvNodeGen = new TElKMIPNode(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_RESPONSE_PAYLOAD));
			int ep = Node.addChildNode(mvNodeGen);
			TElKMIPNode epc = Node.getChildNode(ep);
			TElKMIPNode mvNodeGen1 = new TElKMIPNode(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_DATA), 8, FData);
			epc.addChildNode(mvNodeGen1);
		}
	}

	public final void setData(byte[] value)
	{
		FData = SBBufferUtils.cloneArray(value);
	}

	static {
		fpc_init_typed_consts_helper();
	}

	static public void fpc_init_typed_consts_helper()
	{
	}
	
}
