package obnorix.KMIP;

import app.crypto.support.ArrayHelper;

import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;

/**
 *  Contains the fields of a Failed Response message Batch Item.
 **/
public class TElKMIPMessageFailedResponse extends TElKMIPResponseBatchItem 
{
	/**
	 *  Contains the fields of a Failed Response message Batch Item.
	 **/
	public  TElKMIPMessageFailedResponse() 
	{
		super();
	}

	/**
	 *  Contains the fields of a Failed Response message Batch Item.
	 **/
	public  TElKMIPMessageFailedResponse(int ResultStatus, int ResultReason, byte[] CorrelationValue) 
	{
		super(ResultStatus, ResultReason, CorrelationValue);
	}

	/**
	 *  Contains the fields of a Failed Response message Batch Item.
	 **/
	public  TElKMIPMessageFailedResponse(int ResultReason, String ResultMessage, byte[] CorrelationValue) 
	{
		// The base constructor runs first, then ResultReason is applied through its setter and the
		// message is stored.
		super(0, 1, CorrelationValue);
		setResultReason(ResultReason);
		FResultMessage = ResultMessage;
	}

	/**
	 *  Loads the current Batch Item from the provided node.
	 **/
	@Override
	public void loadFromNode(TElKMIPNode Node, boolean FailOnMissingFields) 
	{
		
		// On a wrong tag the error is reported and the method returns without clearing, so earlier
		// values remain.
		if ( !SBUtils.compareContent(Node.getTagName(), TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_BATCH_ITEM)) )
		
		{
			int[] LoadResult = {FLoadResult};
			String[] LoadErrorMessage = new String[1];
			ArrayHelper.initStrings(LoadErrorMessage, 0);
			LoadErrorMessage[0] = FLoadErrorMessage;
			SBKMIPCommon.parsingError(0x000005, "Wrong Tag Name", FailOnMissingFields, LoadResult, LoadErrorMessage);
			FLoadResult = LoadResult[0];
			FLoadErrorMessage = LoadErrorMessage[0];
			return;
		}
		
		clear();
		// Only the common batch item fields are read. The returned payload index is ignored, so
		// payload contents are neither parsed nor checked.
		baseLoadFromNode(Node, true);
		
		// This uses the inherited isSet, since this class does not override it.
		if ( isSet() )
		
		{
			return;
		}
		int[] LoadResult = {FLoadResult};
		String[] LoadErrorMessage = new String[1];
		ArrayHelper.initStrings(LoadErrorMessage, 0);
		LoadErrorMessage[0] = FLoadErrorMessage;
		SBKMIPCommon.parsingError(0x000005, "Invalid Batch Item", FailOnMissingFields, LoadResult, LoadErrorMessage);
		FLoadResult = LoadResult[0];
		FLoadErrorMessage = LoadErrorMessage[0];
	}


	public static void fpc_init_typed_consts_helper()
	{
		
	}
	static {
		fpc_init_typed_consts_helper();
	}
}
