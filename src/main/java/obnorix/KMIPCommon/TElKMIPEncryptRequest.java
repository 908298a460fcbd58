/*
 * Models an encrypt request batch item that carries an optional identifier, cryptographic
 * parameters, data, IV/counter/nonce, correlation value and init/final flags. saveToNode writes
 * the base batch item and then a request payload child holding each field that is set.
 * loadFromNode reverses this, clearing first and then reading payload children in any order. Parse
 * problems go through SBKMIPCommon.parsingError, with FLoadResult and FLoadErrorMessage carried in
 * and out through one-element arrays. Setters pass byte arrays through SBUtils.cloneArray and
 * rebuild parameters as a new instance, so assign, which uses them, never shares the source's
 * parameters object.
 */
package obnorix.KMIPCommon;

import app.crypto.support.ArrayHelper;

import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;

public class TElKMIPEncryptRequest extends TElKMIPRequestBatchItem
{
	
	/**
	 * Owned by this item: the setter, clear, Destroy and the loader each free any current instance
	 * before replacing or dropping it. Null means the field is absent and is not written.
	 */
	protected TElKMIPCryptographicParameters FCryptographicParameters;
	/**
	 * Written only when true, so false and absent look the same after a save/load round trip.
	 */
	protected boolean FInitIndicator;
	protected boolean FFinalIndicator;
	protected byte[] FData;
	protected byte[] FIVCounterNonce;
	protected byte[] FCorrelationValue;
	/**
	 * Null or empty means saveToNode omits the identifier.
	 */
	protected String FUniqueIdentifier;
	
	static 
	{
		fpc_init_typed_consts_helper();
	}
	
	@Override
	public void saveToNode(TElKMIPNode ANode)
	{
		// Precondition: an item that reports itself unset is rejected before anything is added to
		// ANode.
		if (!isSet())
		{
			throw new EElKMIPError("Invalid Batch Item");
		}
		
		// The base fields go first; the payload is appended afterwards as a new child, and IDX is
		// its position among ANode's children.
		super.saveToNode(ANode);
		
		int IDX = ANode.addChildNode(new TElKMIPNode(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_REQUEST_PAYLOAD)));
		// A null identifier is treated like an empty one, with length 0, so neither is written.
		if ((FUniqueIdentifier == null ? 0 : FUniqueIdentifier.length()) != 0)
		{
			ANode.getChildNodes(IDX).addChildNode(new TElKMIPNode(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_UNIQUE_IDENTIFIER), 7, FUniqueIdentifier));
		}
		
		if (FCryptographicParameters != null)
		{
			// Parameters are written as a nested node under the payload rather than as a single
			// value.
			FCryptographicParameters.saveToNode(KMIPNodeHelper.getOrCreateChild(ANode, IDX, null, ANode.getChildNodes(IDX)), false);
		}
		
		// Null and zero-length arrays are both skipped; the same test guards the IV and the
		// correlation value below.
		if ((FData != null ? FData.length : 0) > 0)
		{
			ANode.getChildNodes(IDX).addChildNode(new TElKMIPNode(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_DATA), 8, FData));
		}
		
		if ((FIVCounterNonce != null ? FIVCounterNonce.length : 0) > 0)
		{
			ANode.getChildNodes(IDX).addChildNode(new TElKMIPNode(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_IVCOUNTERNONCE), 8, FIVCounterNonce));
		}
		
		if ((FCorrelationValue != null ? FCorrelationValue.length : 0) > 0)
		{
			ANode.getChildNodes(IDX).addChildNode(new TElKMIPNode(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_CORRELATION_VALUE), 8, FCorrelationValue));
		}
		
		// Only a true flag is emitted, so a loader that finds no indicator tag keeps the false set
		// by clear.
		if (FInitIndicator)
		{
			ANode.getChildNodes(IDX).addChildNode(new TElKMIPNode(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_INIT_INDICATOR), FInitIndicator));
		}
		
		if (FFinalIndicator)
		{
			ANode.getChildNodes(IDX).addChildNode(new TElKMIPNode(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_FINAL_INDICATOR), FFinalIndicator));
		}
	}
	
	public TElKMIPEncryptRequest()
	{
		super();
	}
	
	/**
	 * Passes both arguments straight to the base constructor and leaves this class's fields
	 * untouched.
	 */
	public TElKMIPEncryptRequest(int AOperation, byte[] AData)
	{
		super(AOperation, AData);
	}
	
	public TElKMIPEncryptRequest(String AUniqueIdentifier, byte[] AData)
	{
		// AData goes only to the base constructor; FData starts empty like the other arrays, and
		// only the identifier comes from the arguments.
		super(31, AData);
		
		FCryptographicParameters = null;
		FInitIndicator = false;
		FFinalIndicator = false;
		FData = SBUtils.emptyArray();
		FIVCounterNonce = SBUtils.emptyArray();
		FCorrelationValue = SBUtils.emptyArray();
		FUniqueIdentifier = AUniqueIdentifier;
	}
	
	public static void fpc_init_typed_consts_helper()
	{
		
	}
	
	@Override
	public void Destroy()
	{
		if (FCryptographicParameters != null)
		{
			// The one-element array lets freeAndNil write back the reference it leaves, which is
			// then stored in the field again; clear and setCryptographicParameters use the same
			// pattern.
			Object[] ParametersRef = {FCryptographicParameters};
			SBUtils.freeAndNil(ParametersRef);
			FCryptographicParameters = (TElKMIPCryptographicParameters)ParametersRef[0];
		}
		// Parameters are released before the base object is destroyed.
		super.Destroy();
	}
	
	@Override
	public void assign(TElKMIPRequestBatchItem ASource)
	{
		// A null source also fails this test, because instanceof is false for null, so assign
		// throws instead of copying.
		if (!(ASource instanceof TElKMIPEncryptRequest))
		{
			throw new EElKMIPError("Invalid type cast");
		}
		super.assign(ASource);
		TElKMIPEncryptRequest Source = (TElKMIPEncryptRequest)ASource;
		FUniqueIdentifier = Source.getUniqueIdentifier();
		// Arrays go through the setters and so through cloneArray. Parameters are rebuilt as a new
		// instance, or dropped when the source has none.
		setData(Source.getData());
		setIVCounterNonce(Source.getIVCounterNonce());
		setCorrelationValue(Source.getCorrelationValue());
		FInitIndicator = Source.getInitIndicator();
		FFinalIndicator = Source.getFinalIndicator();
		setCryptographicParameters(Source.getCryptographicParameters());
	}
	
	@Override
	public void clear()
	{
		super.clear();
		// Leaves the same state the identifier constructor sets up, except that the identifier
		// becomes an empty string.
		FUniqueIdentifier = "";
		FInitIndicator = false;
		FFinalIndicator = false;
		FData = SBUtils.emptyArray();
		FIVCounterNonce = SBUtils.emptyArray();
		FCorrelationValue = SBUtils.emptyArray();
		if (FCryptographicParameters != null)
		{
			Object[] ParametersRef = {FCryptographicParameters};
			SBUtils.freeAndNil(ParametersRef);
			FCryptographicParameters = (TElKMIPCryptographicParameters)ParametersRef[0];
		}
	}
	
	public byte[] getCorrelationValue()
	{
		// Returns the held array itself, so a caller that changes its bytes changes this item; the
		// data and IV getters behave the same way.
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
	
	public byte[] getIVCounterNonce()
	{
		return FIVCounterNonce;
	}
	
	public boolean getInitIndicator()
	{
		return FInitIndicator;
	}
	
	public String getUniqueIdentifier()
	{
		return FUniqueIdentifier;
	}
	
	@Override
	public boolean isSet()
	{
		return super.isSet();
	}
	
	@Override
	public void loadFromNode(TElKMIPNode ANode, boolean ANoChecks)
	{
		// Only a batch item node is accepted; if parsingError returns, loading stops here and the
		// fields are not cleared.
		if (!SBUtils.compareContent(ANode.getTagName(), TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_BATCH_ITEM)))
		{
			int[] LoadResult = {FLoadResult};
			String[] LoadErrorMessage = new String[1];
			ArrayHelper.initialize(LoadErrorMessage, 0);
			LoadErrorMessage[0] = FLoadErrorMessage;
			SBKMIPCommon.parsingError(5, "Wrong Tag Name", ANoChecks, LoadResult, LoadErrorMessage);
			FLoadResult = LoadResult[0];
			FLoadErrorMessage = LoadErrorMessage[0];
			return;
		}
		
		// Clearing first means any field missing from the payload keeps its empty or false default
		// rather than a value from an earlier load.
		clear();
		// baseLoadFromNode reads the base fields and returns the payload child's index; a negative
		// result takes the "Invalid Batch Item" branch below.
		int PayloadIndex = baseLoadFromNode(ANode, true);
		if (PayloadIndex > -1)
		{
			boolean HasUniqueIdentifier = false;
			boolean HasCryptographicParameters = false;
			boolean HasData = false;
			boolean HasIVCounterNonce = false;
			boolean HasCorrelationValue = false;
			boolean HasInitIndicator = false;
			boolean HasFinalIndicator = false;
			TElKMIPNode BatchItemNode = ANode.getChildNodes(PayloadIndex);
			// Last valid child index. For 3 children this is 2, and the do-while then visits
			// Counter 0, 1 and 2, stopping when 2 > 2 fails. An empty payload gives -1 and the
			// loop is skipped.
			int RequestPayloadCount = BatchItemNode.getChildNodesCount() - 1;
			if (RequestPayloadCount >= 0)
			{
				int Counter = -1;
				do
				{
					Counter++;
					if (SBUtils.compareContent(BatchItemNode.getChildNodes(Counter).getTagName(), TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_UNIQUE_IDENTIFIER)))
					{
						// A repeated tag is reported, but if parsingError returns, the value is
						// still read, so the last occurrence wins. Every branch below follows the
						// same rule.
						if (HasUniqueIdentifier)
						{
							int[] LoadResult = {FLoadResult};
							String[] LoadErrorMessage = new String[1];
							ArrayHelper.initialize(LoadErrorMessage, 0);
							LoadErrorMessage[0] = FLoadErrorMessage;
							SBKMIPCommon.parsingError(3, "Message contains duplicate fields", ANoChecks, LoadResult, LoadErrorMessage);
							FLoadResult = LoadResult[0];
							FLoadErrorMessage = LoadErrorMessage[0];
						}
						HasUniqueIdentifier = true;
						FUniqueIdentifier = BatchItemNode.getChildNodes(Counter).getValueAsString();
					}
					else if (SBUtils.compareContent(BatchItemNode.getChildNodes(Counter).getTagName(), TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_CRYPTOGRAPHIC_PARAMETERS)))
					{
						if (HasCryptographicParameters)
						{
							int[] LoadResult = {FLoadResult};
							String[] LoadErrorMessage = new String[1];
							ArrayHelper.initialize(LoadErrorMessage, 0);
							LoadErrorMessage[0] = FLoadErrorMessage;
							SBKMIPCommon.parsingError(3, "Message contains duplicate fields", ANoChecks, LoadResult, LoadErrorMessage);
							FLoadResult = LoadResult[0];
							FLoadErrorMessage = LoadErrorMessage[0];
						}
						HasCryptographicParameters = true;
						// A fresh instance is made for each occurrence; an earlier one from a
						// duplicate tag is replaced without being freed here.
						FCryptographicParameters = new TElKMIPCryptographicParameters();
						try
						{
							// The nested load runs with checks on (false), so a malformed
							// parameters node can fail it; any Throwable drops the partial object
							// and becomes a parsingError report instead.
							FCryptographicParameters.loadFromNode(BatchItemNode.getChildNodes(Counter), false);
						}
						catch (Throwable E)
						{
							Object[] ParametersRef = {FCryptographicParameters};
							SBUtils.freeAndNil(ParametersRef);
							FCryptographicParameters = (TElKMIPCryptographicParameters)ParametersRef[0];
							int[] LoadResult = {FLoadResult};
							String[] LoadErrorMessage = new String[1];
							ArrayHelper.initialize(LoadErrorMessage, 0);
							LoadErrorMessage[0] = FLoadErrorMessage;
							SBKMIPCommon.parsingError(5, "Invalid Cryptographic Parameters", ANoChecks, LoadResult, LoadErrorMessage);
							FLoadResult = LoadResult[0];
							FLoadErrorMessage = LoadErrorMessage[0];
						}
					}
					else if (SBUtils.compareContent(BatchItemNode.getChildNodes(Counter).getTagName(), TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_DATA)))
					{
						if (HasData)
						{
							int[] LoadResult = {FLoadResult};
							String[] LoadErrorMessage = new String[1];
							ArrayHelper.initialize(LoadErrorMessage, 0);
							LoadErrorMessage[0] = FLoadErrorMessage;
							SBKMIPCommon.parsingError(3, "Message contains duplicate fields", ANoChecks, LoadResult, LoadErrorMessage);
							FLoadResult = LoadResult[0];
							FLoadErrorMessage = LoadErrorMessage[0];
						}
						HasData = true;
						FData = BatchItemNode.getChildNodes(Counter).getValueAsByteArray();
					}
					else if (SBUtils.compareContent(BatchItemNode.getChildNodes(Counter).getTagName(), TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_IVCOUNTERNONCE)))
					{
						if (HasIVCounterNonce)
						{
							int[] LoadResult = {FLoadResult};
							String[] LoadErrorMessage = new String[1];
							ArrayHelper.initialize(LoadErrorMessage, 0);
							LoadErrorMessage[0] = FLoadErrorMessage;
							SBKMIPCommon.parsingError(3, "Message contains duplicate fields", ANoChecks, LoadResult, LoadErrorMessage);
							FLoadResult = LoadResult[0];
							FLoadErrorMessage = LoadErrorMessage[0];
						}
						HasIVCounterNonce = true;
						FIVCounterNonce = BatchItemNode.getChildNodes(Counter).getValueAsByteArray();
					}
					else if (SBUtils.compareContent(BatchItemNode.getChildNodes(Counter).getTagName(), TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_CORRELATION_VALUE)))
					{
						if (HasCorrelationValue)
						{
							int[] LoadResult = {FLoadResult};
							String[] LoadErrorMessage = new String[1];
							ArrayHelper.initialize(LoadErrorMessage, 0);
							LoadErrorMessage[0] = FLoadErrorMessage;
							SBKMIPCommon.parsingError(3, "Message contains duplicate fields", ANoChecks, LoadResult, LoadErrorMessage);
							FLoadResult = LoadResult[0];
							FLoadErrorMessage = LoadErrorMessage[0];
						}
						HasCorrelationValue = true;
						FCorrelationValue = BatchItemNode.getChildNodes(Counter).getValueAsByteArray();
					}
					else if (SBUtils.compareContent(BatchItemNode.getChildNodes(Counter).getTagName(), TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_INIT_INDICATOR)))
					{
						if (HasInitIndicator)
						{
							int[] LoadResult = {FLoadResult};
							String[] LoadErrorMessage = new String[1];
							ArrayHelper.initialize(LoadErrorMessage, 0);
							LoadErrorMessage[0] = FLoadErrorMessage;
							SBKMIPCommon.parsingError(3, "Message contains duplicate fields", ANoChecks, LoadResult, LoadErrorMessage);
							FLoadResult = LoadResult[0];
							FLoadErrorMessage = LoadErrorMessage[0];
						}
						HasInitIndicator = true;
						FInitIndicator = BatchItemNode.getChildNodes(Counter).getValueAsBoolean();
					}
					else if (SBUtils.compareContent(BatchItemNode.getChildNodes(Counter).getTagName(), TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_FINAL_INDICATOR)))
					{
						if (HasFinalIndicator)
						{
							int[] LoadResult = {FLoadResult};
							String[] LoadErrorMessage = new String[1];
							ArrayHelper.initialize(LoadErrorMessage, 0);
							LoadErrorMessage[0] = FLoadErrorMessage;
							SBKMIPCommon.parsingError(3, "Message contains duplicate fields", ANoChecks, LoadResult, LoadErrorMessage);
							FLoadResult = LoadResult[0];
							FLoadErrorMessage = LoadErrorMessage[0];
						}
						HasFinalIndicator = true;
						FFinalIndicator = BatchItemNode.getChildNodes(Counter).getValueAsBoolean();
					}
					else
					{
						// Any tag not matched above counts as unknown; it is reported and the loop
						// goes on to the next child.
						int[] LoadResult = {FLoadResult};
						String[] LoadErrorMessage = new String[1];
						ArrayHelper.initialize(LoadErrorMessage, 0);
						LoadErrorMessage[0] = FLoadErrorMessage;
						SBKMIPCommon.parsingError(2, "Message contains unknown field(s)", ANoChecks, LoadResult, LoadErrorMessage);
						FLoadResult = LoadResult[0];
						FLoadErrorMessage = LoadErrorMessage[0];
					}
				} while (RequestPayloadCount > Counter);
			}
		}
		else
		{
			int[] LoadResult = {FLoadResult};
			String[] LoadErrorMessage = new String[1];
			ArrayHelper.initialize(LoadErrorMessage, 0);
			LoadErrorMessage[0] = FLoadErrorMessage;
			SBKMIPCommon.parsingError(5, "Invalid Batch Item", ANoChecks, LoadResult, LoadErrorMessage);
			FLoadResult = LoadResult[0];
			FLoadErrorMessage = LoadErrorMessage[0];
		}
		// The final validity check runs whether or not the payload was found, so a missing payload
		// can be reported twice.
		if (isSet())
		{
			return;
		}
		int[] LoadResult = {FLoadResult};
		String[] LoadErrorMessage = new String[1];
		ArrayHelper.initialize(LoadErrorMessage, 0);
		LoadErrorMessage[0] = FLoadErrorMessage;
		SBKMIPCommon.parsingError(5, "Invalid Batch Item", ANoChecks, LoadResult, LoadErrorMessage);
		FLoadResult = LoadResult[0];
		FLoadErrorMessage = LoadErrorMessage[0];
	}
	
	public final void setCorrelationValue(byte[] Value)
	{
		FCorrelationValue = SBUtils.cloneArray(Value);
	}
	
	/**
	 * The old instance is freed before the new one is made. Passing null leaves the field as
	 * freeAndNil set it, and nothing new is allocated.
	 */
	public final void setCryptographicParameters(TElKMIPCryptographicParameters Value)
	{
		if (FCryptographicParameters != null)
		{
			Object[] ParametersRef = {FCryptographicParameters};
			SBUtils.freeAndNil(ParametersRef);
			FCryptographicParameters = (TElKMIPCryptographicParameters)ParametersRef[0];
		}
		if (Value != null)
		{
			// A new instance copied via assign keeps this item's parameters separate from Value,
			// so later changes to Value do not reach it.
			FCryptographicParameters = new TElKMIPCryptographicParameters();
			FCryptographicParameters.assign(Value);
		}
	}
	
	public final void setData(byte[] Value)
	{
		FData = SBUtils.cloneArray(Value);
	}
	
	public void setFinalIndicator(boolean Value)
	{
		FFinalIndicator = Value;
	}
	
	public final void setIVCounterNonce(byte[] Value)
	{
		FIVCounterNonce = SBUtils.cloneArray(Value);
	}
	
	public void setInitIndicator(boolean Value)
	{
		FInitIndicator = Value;
	}
	
	public void setUniqueIdentifier(String Value)
	{
		FUniqueIdentifier = Value;
	}
	
}
