/*
 * Holds the seed bytes of a KMIP batch-item request and converts them to and from a KMIP node
 * tree. loadFromNode checks the batch-item tag, clears the object, lets the base class read the
 * common fields and then takes the data field from the request payload. saveToNode writes the base
 * fields and always appends a request payload with the data. isSet demands non-empty data with no
 * result-status exception, so loading reports empty data as an invalid item and saving throws on
 * it.
 */
package obnorix.KMIPCommon;

import app.crypto.support.ArrayHelper;

import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;

public class TElKMIPRNGSeedRequest extends TElKMIPRequestBatchItem
{
	/**
	* <p>Contains initialization data.
	*/
	protected byte[] FData;
	@Override
	public void assign(TElKMIPRequestBatchItem aSource)
	{
		// Any source that is not a seed request is rejected before copying, so no partial assign
		// happens.
		if (!(aSource instanceof TElKMIPRNGSeedRequest))
			throw new EElKMIPError("Invalid type cast");
		super.assign(aSource);
		setData(((TElKMIPRNGSeedRequest)aSource).getData());
	}
	@Override
	public void clear()
	{
		super.clear();
		FData = SBUtils.emptyArray();
	}
	/**
	* <p>Contains initialization data.
	*/
	public byte[] getData()
	{
		return FData;
	}
	@Override
	public boolean isSet()
	{
		// Null data counts as zero length, so both null and empty arrays leave the request unset.
		return super.isSet() && ((FData != null ? FData.length : 0) > 0);
	}
	@Override
	public void loadFromNode(TElKMIPNode aNode, boolean Strict)
	{
		int I = 0;
		if ( ! SBUtils.compareContent(aNode.getTagName(), TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_BATCH_ITEM)) )
		{
			// The load result and message go to parsingError as one-element arrays and are read
			// back afterwards, since the call may update either; Strict is passed through.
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
			clear();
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
						// Unknown child tags are reported and skipped; the loop condition is still
						// checked after continue, so later children are read.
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
						// passedFields marks the first data field; any later one is reported as a
						// duplicate but still replaces FData, so the last value is kept.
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
			else
			{
				// A batch item without a request payload is reported here; because clear emptied
				// the data, the isSet check below reports it as well.
				int[] loadResult = {FLoadResult};
				String[] loadErrorMessage = new String[1];
				ArrayHelper.initStrings(loadErrorMessage, 0);
				loadErrorMessage[0] = FLoadErrorMessage;
				SBKMIPCommon.parsingError(5, "Invalid Batch Item", Strict, loadResult, loadErrorMessage);
				FLoadResult = loadResult[0];
				FLoadErrorMessage = loadErrorMessage[0];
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
		// Empty data throws before anything is written to aNode, so the node gains no base fields
		// either.
		if ( ! isSet() )
			throw new EElKMIPError("Invalid Batch Item");
		super.saveToNode(aNode);
		// The index returned by addChildNode is used to fetch the new payload node so the data
		// field can be added under it.
		subNode = aNode.getChildNodes(aNode.addChildNode(new TElKMIPNode(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_REQUEST_PAYLOAD))));
		subNode.addChildNode(new TElKMIPNode(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_DATA), 8, FData));
	}
	public final void setData(byte[] value)
	{
		// Stores a copy; getData returns the stored array itself, so edits through it change the
		// request.
		FData = SBUtils.cloneArray(value);
	}
	public TElKMIPRNGSeedRequest()
	{
		super();
	}
	public TElKMIPRNGSeedRequest(int aOperation, byte[] aBatchItemID)
	{
		super(aOperation, aBatchItemID);
	}
	public TElKMIPRNGSeedRequest(byte[] aData, byte[] aBatchItemID)
	{
		// Fixes the operation code to 38 and copies aData.
		super(38,aBatchItemID);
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
