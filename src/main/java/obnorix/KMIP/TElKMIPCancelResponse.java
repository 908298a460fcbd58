/*
 * Models a cancel-operation response batch item that holds an asynchronous correlation value and a
 * cancellation result. loadFromNode reads these from a parsed node tree, and saveToNode writes
 * them back. Both directions go through isSet, which decides whether the item is complete, while
 * the base class handles the shared batch item header. Load problems are handed to
 * SBKMIPCommon.parsingError together with the strict flag, which updates the inherited load result
 * and error message.
 */
package obnorix.KMIP;

import app.crypto.support.ArrayHelper;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;

public class TElKMIPCancelResponse extends TElKMIPResponseBatchItem
{
	static
	{
		fpc_init_typed_consts_helper();
	}

	protected byte[] FAsyncCorrelationValue;
	protected int FCancellationResult;


	/**
	 * Passes the operation UID through unchanged and leaves the correlation value and result at
	 * the Java defaults, null and 0.
	 */
	public TElKMIPCancelResponse(int operationUID, int resultStatus, byte[] batchItemUID)
	{
		super(operationUID, resultStatus, batchItemUID);
	}

	public TElKMIPCancelResponse(int resultStatus, byte[] batchItemUID)
	{
		// Fixes the operation UID at 25 and starts from an empty correlation value and a result of
		// 0, which isSet treats as absent.
		super(25, resultStatus, batchItemUID);
		FAsyncCorrelationValue = SBUtils.emptyArray();
		FCancellationResult = 0;
	}

	public TElKMIPCancelResponse(int resultStatus, byte[] correlationValue, int cancellationResult, byte[] batchItemUID)
	{
		this(resultStatus, batchItemUID);
		// Copies the caller's array so later changes to it do not reach this item; the result goes
		// through the setter, so a value outside 1 to 5 throws after the base part is built.
		FAsyncCorrelationValue = SBBufferUtils.cloneArray(correlationValue);
		setCancellationResult(cancellationResult);
	}
	public TElKMIPCancelResponse()
	{
	};

	public static void fpc_init_typed_consts_helper()
	{

	}

	@Override
	public void assign(TElKMIPResponseBatchItem source)
	{
		TElKMIPCancelResponse cancelResponse;
		// Only another cancel response can be copied; any other batch item type throws before
		// anything is changed.
		if (!(source instanceof TElKMIPCancelResponse))
			throw new EElKMIPError("Invalid type cast");
		super.assign(source);
		cancelResponse = (TElKMIPCancelResponse)source;
		setAsynchronousCorrelationValue(cancelResponse.getAsynchronousCorrelationValue());
		FCancellationResult = cancelResponse.getCancellationResult();

	}

	@Override
	public void clear()
	{
		super.clear();
		FAsyncCorrelationValue = SBUtils.emptyArray();
		FCancellationResult = 0;

	}

	public byte[] getAsyncCorrelationValue()
	{
		// Returns the internal array itself, not a copy, so writes to it change this item.
		return FAsyncCorrelationValue;
	}

	public int getCancellationResult()
	{
		return FCancellationResult;
	}

	@Override
	public boolean isSet()
	{
		// Complete when the base item is set and either the result status is 1, or there is both a
		// positive cancellation result and a non-empty correlation value; for example, status 0
		// with result 2 and a 4-byte value passes, while the same with an empty value fails.
		return (super.isSet() && ((FResultStatus == 1) || ((FCancellationResult > 0) && (FAsyncCorrelationValue != null && FAsyncCorrelationValue.length > 0))));
	}

	@Override
	public void loadFromNode(TElKMIPNode node, boolean strict)
	{
		boolean correlationValueFound;
		boolean cancellationResultFound;
		int i;
		int payloadIndex;
		// parsingError updates the load result and error message through one-element arrays
		int[] loadResult;
		String[] errorMessage;
		correlationValueFound = false;
		cancellationResultFound = false;
		// A wrong tag is reported without calling clear, so the fields keep their previous
		// contents.
		if (!SBBufferUtils.compareContent(node.getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_BATCH_ITEM))
		{
			loadResult = new int[] {FLoadResult};
			errorMessage = new String[1];
			ArrayHelper.initString(errorMessage, 0);
			errorMessage[0] = FLoadErrorMessage;
			SBKMIPCommon.parsingError(5, "Wrong Tag Name", strict, loadResult, errorMessage);
			FLoadResult = loadResult[0];
			FLoadErrorMessage = errorMessage[0];
		}
		else
		{
			// Resetting first means fields absent from the node end up empty or 0 rather than left
			// over from an earlier load.
			clear();
			// The base load reads the header and returns the index of the payload child, or -1
			// when there is none; then the loop is skipped and only isSet decides.
			payloadIndex = baseLoadFromNode(node, true);
			if (payloadIndex > -1)
			{
				// From here node refers to the payload, so the loop walks the payload's children.
				node = node.getChildNode(payloadIndex);
				for (i= 0; i <= node.getChildNodesCount() - 1; i++)
				{
					if (SBBufferUtils.compareContent(node.getChildNode(i).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_ASYNCHRONOUS_CORRELATION_VALUE))
					{
						if (!correlationValueFound)
							correlationValueFound = true;
						else
						{
							loadResult = new int[] {FLoadResult};
							errorMessage = new String[1];
							ArrayHelper.initString(errorMessage, 0);
							errorMessage[0] = FLoadErrorMessage;
							// A duplicate is reported but parsing goes on, and the assignment
							// below still takes the later value, so the last occurrence wins.
							SBKMIPCommon.parsingError(3, "Message contains duplicate fields", strict, loadResult, errorMessage);
							FLoadResult = loadResult[0];
							FLoadErrorMessage = errorMessage[0];
						}
						FAsyncCorrelationValue = node.getChildNode(i).getValueAsByteArray();
					}
					else
						if (SBBufferUtils.compareContent(node.getChildNode(i).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_CANCELLATION_RESULT))
						{
							if (!cancellationResultFound)
								cancellationResultFound = true;
							else
							{
								loadResult = new int[] {FLoadResult};
								errorMessage = new String[1];
								ArrayHelper.initString(errorMessage, 0);
								errorMessage[0] = FLoadErrorMessage;
								SBKMIPCommon.parsingError(3, "Message contains duplicate fields", strict, loadResult, errorMessage);
								FLoadResult = loadResult[0];
								FLoadErrorMessage = errorMessage[0];
							}
							// The raw value is stored before the range check, bypassing
							// setCancellationResult, so a result such as 7 stays in the field
							// after the error is reported.
							FCancellationResult = node.getChildNode(i).getValueAsInteger();
							if ((FCancellationResult < 1) || (FCancellationResult > 5))
							{
								loadResult = new int[] {FLoadResult};
								errorMessage = new String[1];
								ArrayHelper.initString(errorMessage, 0);
								errorMessage[0] = FLoadErrorMessage;
								SBKMIPCommon.parsingError(4, "Unknown Cancellation Result", strict, loadResult, errorMessage);
								FLoadResult = loadResult[0];
								FLoadErrorMessage = errorMessage[0];
							}
						}
						else
						{
							loadResult = new int[] {FLoadResult};
							errorMessage = new String[1];
							ArrayHelper.initString(errorMessage, 0);
							errorMessage[0] = FLoadErrorMessage;
							// Unknown children are reported but do not stop the loop.
							SBKMIPCommon.parsingError(2, "Message contains unknown field(s)", strict, loadResult, errorMessage);
							FLoadResult = loadResult[0];
							FLoadErrorMessage = errorMessage[0];
						}
				}
			}
			// Runs even when no payload was found, so a status other than 1 with no payload fields
			// ends in an "Invalid Batch Item" report.
			if (isSet())
				return;
			else
			{
				loadResult = new int[] {FLoadResult};
				errorMessage = new String[1];
				ArrayHelper.initString(errorMessage, 0);
				errorMessage[0] = FLoadErrorMessage;
				SBKMIPCommon.parsingError(5, "Invalid Batch Item", strict, loadResult, errorMessage);
				FLoadResult = loadResult[0];
				FLoadErrorMessage = errorMessage[0];
			}
		}
	}

	@Override
	public void saveToNode(TElKMIPNode node)
	{
		int payloadIndex;

		if (!isSet())
			throw new EElKMIPError("Invalid Batch Item");
		super.saveToNode(node);
		// Status 1 writes only the base header; any other status adds a payload with both fields,
		// which isSet has already required to be present.
		if (FResultStatus != 1)
		{
			payloadIndex = node.addChildNode(new TElKMIPNode(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_RESPONSE_PAYLOAD)));
			node.getChildNode(payloadIndex).addChildNode(new TElKMIPNode(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_ASYNCHRONOUS_CORRELATION_VALUE), 8, FAsyncCorrelationValue));
			node.getChildNode(payloadIndex).addChildNode(new TElKMIPNode(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_CANCELLATION_RESULT), 5, FCancellationResult, null));
		}
	}

	public final void setAsyncCorrelationValue(byte[] value)
	{
		// Stores a copy so the caller keeps ownership of its array.
		FAsyncCorrelationValue = SBBufferUtils.cloneArray(value);
	}

	public final void setCancellationResult(int value)
	{
		// Accepts only 1 through 5; loading checks the same range.
		if ((value < 1) || (value > 5))
			throw new EElKMIPError("Unknown Cancellation Result");
		FCancellationResult = value;
	}

}
