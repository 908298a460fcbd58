/*
 * Holds a KMIP request batch item with cryptographic parameters, data, a correlation value and
 * init/final flags, and converts it to and from a node tree. loadFromNode checks the batch-item
 * tag, clears the fields and lets baseLoadFromNode find the payload child. It then sorts each
 * payload child by tag and reports unknown or repeated fields through parsingError before a final
 * isSet check. saveToNode needs isSet, writes the base item, then a request payload holding only
 * non-empty arrays and true flags. The parameters object is owned here: Destroy frees it, assign
 * copies into it, and loading replaces it.
 */
package obnorix.KMIPCommon;

import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;

public class TElKMIPHashRequest extends TElKMIPRequestBatchItem
{
	/**
	 * isSet needs this to be non-null and set; it is null after Destroy or after a failed
	 * parameters load.
	 */
	protected TElKMIPCryptographicParameters FCryptographicParameters;
	/**
	 * The setters store clones, while the getters and the loader use the array as given.
	 */
	protected byte[] FData;
	protected byte[] FCorrelationValue;
	/**
	 * Both flags default to false and are written only when true, so after clear an absent flag
	 * loads back as false.
	 */
	protected boolean FInitIndicator;
	protected boolean FFinalIndicator;
	
	static
	{
		fpc_init_typed_consts_helper();
	}
	
	public TElKMIPHashRequest()
	{
		super();
	}
	
	public TElKMIPHashRequest(int AOperationMask, byte[] AMessageID)
	{
		super(AOperationMask, AMessageID);
	}
	
	public TElKMIPHashRequest(byte[] AMessageID)
	{
		// Unlike the other two constructors, this one allocates the parameters object and empty
		// arrays and fixes the operation at 39.
		super(39, AMessageID);
		FCryptographicParameters = new TElKMIPCryptographicParameters();
		FData = SBUtils.emptyArray();
		FCorrelationValue = SBUtils.emptyArray();
		FInitIndicator = false;
		FFinalIndicator = false;
	}
	
	public static void fpc_init_typed_consts_helper()
	{
	}
	
	@Override
	public void Destroy()
	{
		// freeAndNil takes the reference in a one-element array so it can release the object, and
		// the field is read back so it is null before the base Destroy runs.
		Object[] objects = new Object[]{FCryptographicParameters};
		SBUtils.freeAndNil(objects);
		FCryptographicParameters = (TElKMIPCryptographicParameters)objects[0];
		super.Destroy();
	}
	
	@Override
	public void assign(TElKMIPRequestBatchItem source)
	{
		if (!(source instanceof TElKMIPHashRequest))
			throw new EElKMIPError("Invalid type cast");
		super.assign(source);
		// The parameters are copied into the existing object, which is created first if missing;
		// the arrays go through the setters so they are cloned.
		if (FCryptographicParameters == null)
			FCryptographicParameters = new TElKMIPCryptographicParameters();
		FCryptographicParameters.assign(((TElKMIPHashRequest)source).getCryptographicParameters());
		setData(((TElKMIPHashRequest)source).getData());
		setCorrelationValue(((TElKMIPHashRequest)source).getCorrelationValue());
		FInitIndicator = ((TElKMIPHashRequest)source).getInitIndicator();
		FFinalIndicator = ((TElKMIPHashRequest)source).getFinalIndicator();
	}
	
	@Override
	public void clear()
	{
		super.clear();
		FData = SBUtils.emptyArray();
		FCorrelationValue = SBUtils.emptyArray();
		FInitIndicator = false;
		FFinalIndicator = false;
		// The parameters object is cleared in place rather than replaced, and the null check
		// covers the cases where Destroy or a failed load left no object.
		if (FCryptographicParameters != null)
			FCryptographicParameters.clear();

	}
	
	public byte[] getCorrelationValue()
	{
		return FCorrelationValue;
	}
	
	public TElKMIPCryptographicParameters getCryptographicParameters()
	{
		return FCryptographicParameters;
	}
	
	public byte[] getData()
	{
		return FData;
	}
	
	public boolean getFinalIndicator()
	{
		return FFinalIndicator;
	}
	
	public boolean getInitIndicator()
	{
		return FInitIndicator;
	}
	
	@Override
	public boolean isSet()
	{
		// Without a parameters object the item is never set, whatever the base part holds.
		return super.isSet() && (FCryptographicParameters != null) && FCryptographicParameters.isSet();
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
		// A missing payload is reported at once with code 5, and the isSet check at the end still
		// runs.
		if (p <= -1)
		{
			{
				int[] loadResult = new int[]{FLoadResult};
				java.lang.String[] loadErrorMessage = new java.lang.String[]{FLoadErrorMessage};
				SBKMIPCommon.parsingError(5, "Invalid Batch Item", silentMode, loadResult, loadErrorMessage);
				FLoadResult = loadResult[0];
				FLoadErrorMessage = loadErrorMessage[0];
			}
		}
		else
		{
			TElKMIPNode pl;
			pl = node.getChildNode(p);
			boolean psSet;
			psSet = false;
			boolean dataSet;
			dataSet = false;
			boolean corrValSet;
			corrValSet = false;
			boolean inicatorSet;
			inicatorSet = false;
			boolean finIndicatorSet;
			finIndicatorSet = false;
			int i;
			int last = pl.getChildNodesCount() - 1;
			for (i = 0; i <= last; i++)
			{
				// The outer test is negated: every tag other than cryptographic parameters goes
				// into the chain below, and a parameters tag falls to the last else branch.
				if (!SBUtils.compareContent(pl.getChildNode(i).getTagName(), TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_CRYPTOGRAPHIC_PARAMETERS)))
					if (SBUtils.compareContent(pl.getChildNode(i).getTagName(), TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_DATA)))
					{
						// Repeated fields are reported with code 3, yet the value is still
						// assigned, so the last occurrence wins; the same holds for each field
						// here.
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
					else if (SBUtils.compareContent(pl.getChildNode(i).getTagName(), TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_INIT_INDICATOR)))
					{
						if (!inicatorSet)
							inicatorSet = true;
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
						FInitIndicator = pl.getChildNode(i).getValueAsBoolean();
					}
					else if (SBUtils.compareContent(pl.getChildNode(i).getTagName(), TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_FINAL_INDICATOR)))
					{
						if (!finIndicatorSet)
							finIndicatorSet = true;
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
						FFinalIndicator = pl.getChildNode(i).getValueAsBoolean();
					}
					else 
					{
						{
							int[] loadResult = new int[]{FLoadResult};
							java.lang.String[] loadErrorMessage = new java.lang.String[]{FLoadErrorMessage};
							SBKMIPCommon.parsingError(2, "Message contains unknown field(s)", silentMode, loadResult, loadErrorMessage);
							FLoadResult = loadResult[0];
							FLoadErrorMessage = loadErrorMessage[0];
						}
					}
				else
				{
					if (!psSet)
						psSet = true;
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

					// Each occurrence gets a fresh object loaded with silentMode false, whatever
					// the caller passed; any throwable is caught below.
					FCryptographicParameters = new TElKMIPCryptographicParameters();
					try
					{
						FCryptographicParameters.loadFromNode(pl.getChildNode(i), false);
					}
					catch (java.lang.Throwable e)
					{
						{
							// After a failed load the object is freed and the field is null, so
							// isSet fails; the failure is then reported with code 5 under the
							// caller's silentMode.
							Object[] objects = new Object[]{FCryptographicParameters};
							SBUtils.freeAndNil(objects);
							FCryptographicParameters = (TElKMIPCryptographicParameters)objects[0];
							int[] loadResult = new int[]{FLoadResult};
							java.lang.String[] loadErrorMessage = new java.lang.String[]{FLoadErrorMessage};
							SBKMIPCommon.parsingError(5, "Invalid Cryptographic Parameters", silentMode, loadResult, loadErrorMessage);
							FLoadResult = loadResult[0];
							FLoadErrorMessage = loadErrorMessage[0];
						}
					}
				}
			}
		}
		// This catches payloads that lack a valid parameters structure, for example one that holds
		// only Data.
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
		// The request payload is always added, even when all optional fields are empty; ridx is
		// its index among the children of node.
		ridx = node.addChildNode(new TElKMIPNode(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_REQUEST_PAYLOAD)));
		if (FCryptographicParameters != null)
			FCryptographicParameters.saveToNode(KMIPNodeHelper.childContext(node, ridx, null, node.getChildNode(ridx)), false);
		// Null and empty arrays are left out, and both arrays are written with type code 8.
		if (((FData == null) ? 0 : FData.length) > 0)
			node.getChildNode(ridx).addChildNode(new TElKMIPNode(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_DATA), 8, FData));
		if (((FCorrelationValue == null) ? 0 : FCorrelationValue.length) > 0)
			node.getChildNode(ridx).addChildNode(new TElKMIPNode(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_CORRELATION_VALUE), 8, FCorrelationValue));
		if (FInitIndicator)
			node.getChildNode(ridx).addChildNode(new TElKMIPNode(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_INIT_INDICATOR), FInitIndicator));
		if (FFinalIndicator)
			node.getChildNode(ridx).addChildNode(new TElKMIPNode(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_FINAL_INDICATOR), FFinalIndicator));

	}
	
	/**
	 * The setters clone their argument so the caller's array is not shared.
	 */
	public final void setCorrelationValue(byte[] value)
	{
		FCorrelationValue = SBUtils.cloneArray(value);
	}
	
	
	public final void setData(byte[] value)
	{
		FData = SBUtils.cloneArray(value);
	}
	
	public void setFinalIndicator(boolean value)
	{
		FFinalIndicator = value;
	}
	
	public void setInitIndicator(boolean value)
	{
		FInitIndicator = value;
	}
	
}
