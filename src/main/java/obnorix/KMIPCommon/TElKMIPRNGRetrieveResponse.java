/*
 * Holds the random bytes returned in a KMIP batch-item response and moves them between the object
 * and a KMIP node tree. loadFromNode checks the batch-item tag, lets the base class read the
 * common fields, then scans the payload children for the data field. saveToNode writes the base
 * fields and, unless the result status is 1, a payload holding the data. Both directions rely on
 * isSet: loading reports a failed check through the parsing-error routine, and saving throws.
 */
package obnorix.KMIPCommon;

import app.crypto.support.ArrayHelper;

import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;

public class TElKMIPRNGRetrieveResponse extends TElKMIPResponseBatchItem
{
	/**
	* <p>Contains random data.
	*/
	protected byte[] FData;
	@Override
	public void assign(TElKMIPResponseBatchItem aSource)
	{
		// Only the same concrete type is accepted; any other batch item raises an error before the
		// base fields are copied.
		if (!(aSource instanceof TElKMIPRNGRetrieveResponse))
			throw new EElKMIPError("Invalid type cast");
		super.assign(aSource);
		setData(((TElKMIPRNGRetrieveResponse)aSource).getData());
	}
	@Override
	public void clear()
	{
		super.clear();
		FData = SBUtils.emptyArray();
	}
	/**
	* <p>Contains random data.
	*/
	public byte[] getData()
	{
		return FData;
	}
	@Override
	public boolean isSet()
	{
		// A null array counts as length zero. With result status 1 empty data is enough; with any
		// other status at least one byte is required, so status 0 with empty data is not set.
		return super.isSet() && ((FResultStatus == 1) || (FData != null ? FData.length : 0) > 0);
	}
	@Override
	public void loadFromNode(TElKMIPNode aNode, boolean Strict)
	{
		int I = 0;
		if ( ! SBUtils.compareContent(aNode.getTagName(), TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_BATCH_ITEM)) )
		{
			// parsingError takes the load result and message as one-element arrays used as in/out
			// parameters, so they are boxed here and copied back after the call; Strict decides
			// how it reacts.
			int[] loadResult = {FLoadResult};
			String[] loadErrorMessage = new String[1];
			ArrayHelper.initStrings(loadErrorMessage, 0);
			loadErrorMessage[0] = FLoadErrorMessage;
			SBKMIPCommon.parsingError(5, "Wrong Tag Name", Strict, loadResult, loadErrorMessage);
			FLoadResult = loadResult[0];
			FLoadErrorMessage = loadErrorMessage[0];
		}
		else
		{
			// Clearing first means a node without a payload leaves FData empty rather than holding
			// bytes from an earlier load.
			clear();
			// baseLoadFromNode returns the index of the payload child, or -1 when there is none,
			// in which case the scan is skipped.
			I = baseLoadFromNode(aNode, true);
			int cnt = -1;
			if (I > -1)
			{
				int passedFields = 0;
				TElKMIPNode subNode = aNode.getChildNodes(I);
				int limit = subNode.getChildNodesCount() - 1;
				if (limit >= 0)
				{
					do {
						cnt++;
						// A child with any other tag is reported and skipped; continue still
						// evaluates the do-while condition, so later children are read.
						if ( ! SBUtils.compareContent(subNode.getChildNodes(cnt).getTagName(), TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_DATA)) )
						{
							int[] loadResult = {FLoadResult};
							String[] loadErrorMessage = new String[1];
							ArrayHelper.initStrings(loadErrorMessage, 0);
							loadErrorMessage[0] = FLoadErrorMessage;
							SBKMIPCommon.parsingError(2, "Message contains unknown field(s)", Strict, loadResult, loadErrorMessage);
							FLoadResult = loadResult[0];
							FLoadErrorMessage = loadErrorMessage[0];
							continue;
						}
						// A second data field is reported as a duplicate but still overwrites
						// FData, so the last one wins: data A followed by data B leaves B.
						if (passedFields == 0)
							passedFields = 1;
						else
						{
							int[] loadResult = {FLoadResult};
							String[] loadErrorMessage = new String[1];
							ArrayHelper.initStrings(loadErrorMessage, 0);
							loadErrorMessage[0] = FLoadErrorMessage;
							SBKMIPCommon.parsingError(3, "Message contains duplicate fields", Strict, loadResult, loadErrorMessage);
							FLoadResult = loadResult[0];
							FLoadErrorMessage = loadErrorMessage[0];
						}
						FData = subNode.getChildNodes(cnt).getValueAsByteArray();
					}
					while ( ! (limit <= cnt) );
				}
			}
			if ( ! isSet() )
			{
				int[] loadResult = {FLoadResult};
				String[] loadErrorMessage = new String[1];
				ArrayHelper.initStrings(loadErrorMessage, 0);
				loadErrorMessage[0] = FLoadErrorMessage;
				SBKMIPCommon.parsingError(5, "Invalid Batch Item", Strict, loadResult, loadErrorMessage);
				FLoadResult = loadResult[0];
				FLoadErrorMessage = loadErrorMessage[0];
			}
		}
	}
	@Override
	public void saveToNode(TElKMIPNode aNode)
	{
		TElKMIPNode subNode = null;
		if ( ! isSet() )
			throw new EElKMIPError("Invalid Batch Item");
		super.saveToNode(aNode);
		// No payload is written for result status 1, matching isSet, which allows empty data in
		// that case.
		if (FResultStatus != 1)
		{
			subNode = aNode.getChildNodes(aNode.addChildNode(new TElKMIPNode(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_RESPONSE_PAYLOAD))));
			subNode.addChildNode(new TElKMIPNode(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_DATA), 8, FData));
		}
	}
	public final void setData(byte[] value)
	{
		// Cloned so later changes to the caller's array do not alter the stored data; getData, by
		// contrast, returns the stored array itself.
		FData = SBUtils.cloneArray(value);
	}
	public TElKMIPRNGRetrieveResponse()
	{
		super();
	}
	public TElKMIPRNGRetrieveResponse(int aOperation, int aResultStatus, byte[] aBatchItemID)
	{
		super(aOperation, aResultStatus,aBatchItemID);
	}
	public TElKMIPRNGRetrieveResponse(int aResultStatus, byte[] aData, byte[] aBatchItemID)
	{
		// Fixes the operation code to 37 and copies aData.
		super(37,aResultStatus,aBatchItemID);
		FData = SBUtils.cloneArray(aData);
	}
	
	public static void fpc_init_typed_consts_helper()
	{
	}
	static
	{
		fpc_init_typed_consts_helper();
	}
}
