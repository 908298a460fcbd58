/*
 * Holds a KMIP response batch item with output data and a correlation value, and converts it to
 * and from a node tree using the same load and save pattern as the request items. isSet adds
 * nothing to the base check, so a missing payload or empty data still passes. saveToNode writes a
 * payload only when the result status is not 1.
 */
package obnorix.KMIPCommon;

import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;

public class TElKMIPHashResponse extends TElKMIPResponseBatchItem
{
	protected byte[] FData;
	protected byte[] FCorrelationValue;
	
	static
	{
		fpc_init_typed_consts_helper();
	}
	
	public TElKMIPHashResponse()
	{
		super();
	}
	
	public TElKMIPHashResponse(int AOperation,
							   int AResultStatus,
							   byte[] AResultMessage)
	{
		super(AOperation, AResultStatus, AResultMessage);
	}
	
	public TElKMIPHashResponse(int AResultStatus,
							   byte[] AResultMessage)
	{
		// Only this constructor sets the arrays to empty and the operation to 39; the others leave
		// the arrays null, which saveToNode's null checks treat as empty.
		super(39, AResultStatus, AResultMessage);
		FData = SBUtils.emptyArray();
		FCorrelationValue = SBUtils.emptyArray();
	}
	
	public static void fpc_init_typed_consts_helper()
	{
	}
	
	@Override
	public void assign(TElKMIPResponseBatchItem source)
	{
		if (!(source instanceof TElKMIPHashResponse))
			throw new EElKMIPError("Invalid type cast");
		super.assign(source);
		setData(((TElKMIPHashResponse)source).getData());
		setCorrelationValue(((TElKMIPHashResponse)source).getCorrelationValue());
	}
	
	@Override
	public void clear()
	{
		super.clear();
		FData = SBUtils.emptyArray();
		FCorrelationValue = SBUtils.emptyArray();

	}
	
	public byte[] getCorrelationValue()
	{
		return FCorrelationValue;
	}
	
	public byte[] getData()
	{
		return FData;
	}
	
	@Override
	public boolean isSet()
	{
		// No field of this class is required; validity rests only on the base part.
		return super.isSet();
	}
	
	@Override
	public void loadFromNode(TElKMIPNode node, boolean silentMode)
	{
		if (!SBUtils.compareContent(node.getTagName(), TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_BATCH_ITEM)))
		{
			{
				int[] loadResult = new int[]{FLoadResult};
				java.lang.String[] loadErrorMessage = new java.lang.String[]{FLoadErrorMessage};
				SBKMIPCommon.parsingError(5, "Wrong Tag Name", silentMode, loadResult, loadErrorMessage);
				FLoadResult = loadResult[0];
				FLoadErrorMessage = loadErrorMessage[0];
			}
			return;
		}

		clear();
		int p;
		p = baseLoadFromNode(node, true);
		// A missing payload is not reported here, and the fields just stay empty after clear.
		if (p > -1)
		{
			TElKMIPNode pl;
			pl = node.getChildNode(p);
			boolean dataSet;
			dataSet = false;
			boolean corrValSet;
			corrValSet = false;
			int i;
			int last = pl.getChildNodesCount() - 1;
			for (i = 0; i <= last; i++)
			{
				if (SBUtils.compareContent(pl.getChildNode(i).getTagName(), TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_DATA)))
				{
					// A repeated field is reported with code 3, but the assignment still runs, so
					// the last value wins.
					if (!dataSet)
						dataSet = true;
					else 
					{
						{
							int[] loadResult = new int[]{FLoadResult};
							java.lang.String[] loadErrorMessage = new java.lang.String[]{FLoadErrorMessage};
							SBKMIPCommon.parsingError(3, "Message contains duplicate fields", silentMode, loadResult, loadErrorMessage);
							FLoadResult = loadResult[0];
							FLoadErrorMessage = loadErrorMessage[0];
						}
					}
					FData = pl.getChildNode(i).getValueAsByteArray();
				}
				else if (SBUtils.compareContent(pl.getChildNode(i).getTagName(), TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_CORRELATION_VALUE)))
				{
					if (!corrValSet)
						corrValSet = true;
					else 
					{
						{
							int[] loadResult = new int[]{FLoadResult};
							java.lang.String[] loadErrorMessage = new java.lang.String[]{FLoadErrorMessage};
							SBKMIPCommon.parsingError(3, "Message contains duplicate fields", silentMode, loadResult, loadErrorMessage);
							FLoadResult = loadResult[0];
							FLoadErrorMessage = loadErrorMessage[0];
						}
					}
					FCorrelationValue = pl.getChildNode(i).getValueAsByteArray();
				}
				else 
				{
					{
						// Unknown tags are reported with code 2 and skipped.
						int[] loadResult = new int[]{FLoadResult};
						java.lang.String[] loadErrorMessage = new java.lang.String[]{FLoadErrorMessage};
						SBKMIPCommon.parsingError(2, "Message contains unknown field(s)", silentMode, loadResult, loadErrorMessage);
						FLoadResult = loadResult[0];
						FLoadErrorMessage = loadErrorMessage[0];
					}
				}
			}
		}
		if (!isSet())
		{
			{
				int[] loadResult = new int[]{FLoadResult};
				java.lang.String[] loadErrorMessage = new java.lang.String[]{FLoadErrorMessage};
				SBKMIPCommon.parsingError(5, "Invalid Batch Item", silentMode, loadResult, loadErrorMessage);
				FLoadResult = loadResult[0];
				FLoadErrorMessage = loadErrorMessage[0];
			}
			return;
		}

	}
	
	@Override
	public void saveToNode(TElKMIPNode node)
	{
		if (!isSet())
			throw new EElKMIPError("Invalid Batch Item");
		super.saveToNode(node);
		int ridx;
		// For any status other than 1, a payload is always added, even if both arrays are empty.
		if (FResultStatus != 1)
		{
			ridx = node.addChildNode(new TElKMIPNode(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_RESPONSE_PAYLOAD)));
			if (((FData == null) ? 0 : FData.length) > 0)
				node.getChildNode(ridx).addChildNode(new TElKMIPNode(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_DATA), 8, FData));
			if (((FCorrelationValue == null) ? 0 : FCorrelationValue.length) > 0)
				node.getChildNode(ridx).addChildNode(new TElKMIPNode(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_CORRELATION_VALUE), 8, FCorrelationValue));
		}
	}
	
	/**
	 * The setters clone the argument, while the getters return the stored array itself.
	 */
	public final void setCorrelationValue(byte[] value)
	{
		FCorrelationValue = SBUtils.cloneArray(value);
	}
	
	
	public final void setData(byte[] value)
	{
		FData = SBUtils.cloneArray(value);
	}
	
}
