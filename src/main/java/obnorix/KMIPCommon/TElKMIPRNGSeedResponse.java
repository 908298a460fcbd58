/*
 * Holds an integer data-length value from a KMIP batch-item response, with operation code 38 set
 * by its full constructor, and converts it to and from a KMIP node tree. loadFromNode checks the
 * batch-item tag, clears, reads the base fields, then reads the data-length field from the payload
 * as an integer. saveToNode writes the base fields and, unless the result status is 1, a payload
 * holding that length. isSet gates both directions: loading reports a failure, saving throws.
 */
package obnorix.KMIPCommon;

import app.crypto.support.ArrayHelper;

import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;

public class TElKMIPRNGSeedResponse extends TElKMIPResponseBatchItem
{
	/**
	* <p>Length of initialized data.
	*/
	protected int FDataLength;
	@Override
	public void assign(TElKMIPResponseBatchItem aSource)
	{
		if (!(aSource instanceof TElKMIPRNGSeedResponse))
			throw new EElKMIPError("Invalid type cast");
		super.assign(aSource);
		// The length is an int, so it is copied directly with no cloning.
		FDataLength = ((TElKMIPRNGSeedResponse)aSource).getDataLength();
	}
	@Override
	public void clear()
	{
		super.clear();
		FDataLength = 0;
	}
	/**
	* <p>Length of initialized data.
	*/
	public int getDataLength()
	{
		return FDataLength;
	}
	@Override
	public boolean isSet()
	{
		// Status 1 is set regardless of length; any other status needs a positive length, so 0 or
		// a negative value leaves the item unset.
		return super.isSet() && ((FResultStatus == 1) || (FDataLength > 0));
	}
	@Override
	public void loadFromNode(TElKMIPNode aNode, boolean Strict)
	{
		int I = 0;
		if ( ! SBUtils.compareContent(aNode.getTagName(), TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_BATCH_ITEM)) )
		{
			// The load result and message are boxed into one-element arrays for parsingError and
			// written back afterwards, since the call may change them.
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
			// Clearing resets the length to 0, so a missing payload or field makes isSet fail
			// unless the status is 1.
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
						// Only the data-length tag is accepted; other children are reported and
						// skipped, and the scan continues.
						if ( ! SBUtils.compareContent(subNode.getChildNodes(cnt).getTagName(), TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_DATA_LENGTH)) )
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
						// A repeated length field is reported as a duplicate, yet its value still
						// overwrites the earlier one.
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
						FDataLength = subNode.getChildNodes(cnt).getValueAsInteger();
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
		// The check comes before super.saveToNode, so an unset item throws without writing
		// anything to aNode.
		if ( ! isSet() )
			throw new EElKMIPError("Invalid Batch Item");
		super.saveToNode(aNode);
		if (FResultStatus != 1)
		{
			subNode = aNode.getChildNodes(aNode.addChildNode(new TElKMIPNode(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_RESPONSE_PAYLOAD))));
			subNode.addChildNode(new TElKMIPNode(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_DATA_LENGTH), 2, FDataLength, null));
		}
	}
	public void setDataLength(int value)
	{
		// No range check here; a value of 0 or less makes isSet fail and saving throw unless the
		// status is 1.
		FDataLength = value;
	}
	public TElKMIPRNGSeedResponse()
	{
		super();
	}
	public TElKMIPRNGSeedResponse(int aResultStatus, int aDataLength, byte[] aBatchItemID)
	{
		// Fixes the operation code to 38.
		super(38,aResultStatus,aBatchItemID);
		FDataLength = aDataLength;
	}
	
	public static void fpc_init_typed_consts_helper()
	{
	}
	static
	{
		fpc_init_typed_consts_helper();
	}
}
