/*
 * Represents a request batch item that carries one asynchronous correlation value in its request
 * payload. The two-array constructor passes 26 to the base class. saveToNode writes the base batch
 * item fields and then a payload node holding the value. loadFromNode checks the batch item tag,
 * lets baseLoadFromNode read the common fields and locate the payload, then scans the payload.
 * Parse problems go through SBKMIPCommon.parsingError together with AReportErrors, and its results
 * update the inherited FLoadResult and FLoadErrorMessage.
 */
package obnorix.KMIP;

import app.crypto.support.ArrayHelper;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;

public class TElKMIPPollRequest extends TElKMIPRequestBatchItem
{
	protected byte[] FAsyncCorrelationValue;

	static
	{
		fpc_init_typed_consts_helper();
	}

	public static void fpc_init_typed_consts_helper()
	{
	}

    public TElKMIPPollRequest(int AInitialization, byte[] ABatchItemID)
    {
    	super(AInitialization, ABatchItemID);
    }    
	
	public TElKMIPPollRequest(byte[] ACorrelationValue, byte[] ABatchItemID)
	{
		super(26, ABatchItemID);
		// Clones the correlation value. isSet later requires it to be non-empty in addition to the
		// base item being set.
		FAsyncCorrelationValue = SBBufferUtils.cloneArray(ACorrelationValue);
	}
	
	public TElKMIPPollRequest()
	{
		
	}
	
	@Override
	public void assign(TElKMIPRequestBatchItem ARequest )
	{
		if (!(ARequest instanceof TElKMIPPollRequest))
			throw new EElKMIPError("Invalid type cast");

		super.assign(ARequest);
		this.setAsyncCorrelationValue( ( (TElKMIPPollRequest) ARequest).getAsyncCorrelationValue() );
	}

	@Override
	public void clear()
	{
		super.clear();
		FAsyncCorrelationValue = SBUtils.emptyArray();
	}

	public byte[] getAsyncCorrelationValue() {
		return FAsyncCorrelationValue;
	}

	@Override
	public boolean isSet()
	{
		return super.isSet() && (FAsyncCorrelationValue != null) && (FAsyncCorrelationValue.length > 0);
	}

	@Override
	public void loadFromNode(TElKMIPNode ANode, boolean AReportErrors )
	{
		if (!SBBufferUtils.compareContent(ANode.getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_BATCH_ITEM))
		{
			// parsingError takes its outputs as one-element arrays. The current result and message
			// are boxed, passed in and copied back afterwards, and the same pattern repeats for
			// each error below.
			int[] LoadResult = {FLoadResult};
			String[] LoadErrorMessage = new String[1];
			ArrayHelper.initElement(LoadErrorMessage, 0);
			LoadErrorMessage[0] = FLoadErrorMessage;
			SBKMIPCommon.parsingError(5, "Wrong Tag Name", AReportErrors, LoadResult, LoadErrorMessage);
			FLoadResult = LoadResult[0];
			FLoadErrorMessage = LoadErrorMessage[0];
		}
		else
		{
			clear();

			boolean CorrelationValueReaded = false;

			// baseLoadFromNode returns the index of the payload child, or a negative value when
			// the batch item is invalid. The variable is then reused as the payload loop counter.
			int _for_ = baseLoadFromNode(ANode, true);
			if ( _for_<= -1)
			{
				int[] LoadResult = {FLoadResult};
				String[] LoadErrorMessage = new String[1];
				ArrayHelper.initElement(LoadErrorMessage, 0);
				LoadErrorMessage[0] = FLoadErrorMessage;
				SBKMIPCommon.parsingError(5, "Invalid Batch Item", AReportErrors, LoadResult, LoadErrorMessage);
				FLoadResult = LoadResult[0];
				FLoadErrorMessage = LoadErrorMessage[0];
			}
			else
			{
				TElKMIPNode PayloadNode = ANode.getChildNode(_for_);
				int idx = -1;
				for(_for_ = 0; _for_ <=  PayloadNode.getChildNodesCount() - 1; _for_ += 1)
				{
					idx++;
					// A child with any other tag is reported as unknown and skipped by continue,
					// so it never replaces the correlation value.
					if (!SBBufferUtils.compareContent(PayloadNode.getChildNode(idx).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_ASYNCHRONOUS_CORRELATION_VALUE))
					{
						int[] LoadResult = {FLoadResult};
						String[] LoadErrorMessage = new String[1];
						ArrayHelper.initElement(LoadErrorMessage, 0);
						LoadErrorMessage[0] = FLoadErrorMessage;
						SBKMIPCommon.parsingError(2, "Message contains unknown field(s)", AReportErrors, LoadResult, LoadErrorMessage);
						FLoadResult = LoadResult[0];
						FLoadErrorMessage = LoadErrorMessage[0];
						continue;
					}
					// A second correlation value is reported as a duplicate, but the assignment
					// below still runs. If parsingError returns, the last value read is kept.
					if (CorrelationValueReaded)
					{
						int[] LoadResult = {FLoadResult};
						String[] LoadErrorMessage = new String[1];
						ArrayHelper.initElement(LoadErrorMessage, 0);
						LoadErrorMessage[0] = FLoadErrorMessage;
						SBKMIPCommon.parsingError(3, "Message contains duplicate fields", AReportErrors, LoadResult, LoadErrorMessage);
						FLoadResult = LoadResult[0];
						FLoadErrorMessage = LoadErrorMessage[0];
					}
					else
					{
						CorrelationValueReaded = true;
					}
					FAsyncCorrelationValue = PayloadNode.getChildNode(idx).getValueAsByteArray();
				}

			}

			// Runs after either branch. A missing payload, or a payload without a correlation
			// value, is also reported as an invalid batch item.
			if (!isSet())
			{
				int[] LoadResult = {FLoadResult};
				String[] LoadErrorMessage = new String[1];
				ArrayHelper.initElement(LoadErrorMessage, 0);
				LoadErrorMessage[0] = FLoadErrorMessage;
				SBKMIPCommon.parsingError(5, "Invalid Batch Item", AReportErrors, LoadResult, LoadErrorMessage);
				FLoadResult = LoadResult[0];
				FLoadErrorMessage = LoadErrorMessage[0];
			}
		}
	}

	@Override
	public void saveToNode(TElKMIPNode ANode )
	{
		if (!isSet())
			throw new EElKMIPError("Invalid Batch Item");

		// The base fields are written first, so the payload node follows them among the children.
		super.saveToNode(ANode);

		TElKMIPNode PayloadNode = ANode.getChildNode(ANode.addChildNode(new TElKMIPNode (TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_REQUEST_PAYLOAD) ) ) );
		// The value is written as a type-8 child, the same type this package uses for byte-array
		// values such as key material.
		PayloadNode.addChildNode(new TElKMIPNode (TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_ASYNCHRONOUS_CORRELATION_VALUE),
		                                  8,
		                                  FAsyncCorrelationValue));
	}

	public final void setAsyncCorrelationValue(byte[] value)
	{
		FAsyncCorrelationValue = SBBufferUtils.cloneArray( value );
	}
}
