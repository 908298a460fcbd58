/*
 * Builds a sign-request batch item whose payload carries an optional unique identifier,
 * cryptographic parameters, data, a correlation value and init/final indicators, and converts it
 * to and from a tagged node tree. saveToNode writes the base item through the superclass and then
 * appends a payload child holding only the fields that are non-empty or true. loadFromNode lets
 * baseLoadFromNode locate the payload, then walks its children by tag and sends each problem
 * through SBKMIPCommon.parsingError, which updates the shared FLoadResult and FLoadErrorMessage
 * fields. The parameters object is owned here: setCryptographicParameters builds its own instance
 * from the argument, and clear and Destroy free it.
 */
package obnorix.KMIP;

import app.crypto.support.ArrayHelper;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;

public class TElKMIPSignRequest extends TElKMIPRequestBatchItem 
{
	static
	{
		fpc_init_typed_consts_helper();
	}
	public TElKMIPSignRequest(int aOperationType, byte [] unparsed)
	{
		super(aOperationType, unparsed);		
	}
    public static void fpc_init_typed_consts_helper()
    
    {
    }
	public TElKMIPSignRequest(String uniqueIdentifier, byte [] unparsed)
	{
		// Every payload field is set explicitly here: the identifier comes from the caller, the
		// byte arrays start empty rather than null, and the parameters stay null until
		// setCryptographicParameters is called.
		super(33, unparsed);

		FCryptographicParameters = null;
		FInitIndicator = false;
		FFinalIndicator = false;
		FData = SBUtils.emptyArray();
		FCorrelationValue = SBUtils.emptyArray();
		FUniqueIdentifier = uniqueIdentifier;
	}
	public TElKMIPSignRequest()
	{
		super();
	}


	@Override
	public void saveToNode(TElKMIPNode node)
	{
		// isSet only defers to the superclass, so a request whose payload fields are all empty
		// still passes and is saved with an empty payload.
		if (!isSet())
			throw new EElKMIPError("Invalid Batch Item");

		// The base item's children are written first and the payload node is appended after them,
		// so index always refers to the payload.
		super.saveToNode(node);

		int index = node.addChildNode(new TElKMIPNode(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_REQUEST_PAYLOAD)));
		// Each optional field becomes a child only when present: an empty identifier or byte
		// array, null parameters or a false indicator writes nothing. For example, 3 bytes of data
		// with both indicators false give a payload with only the data child, and loading it back
		// leaves both indicators false because loadFromNode clears first.
		if ((FUniqueIdentifier != null) && (FUniqueIdentifier.length() != 0))
			node.getChildNode(index).addChildNode(new TElKMIPNode(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_UNIQUE_IDENTIFIER), 7, FUniqueIdentifier));
		if (FCryptographicParameters != null)
			FCryptographicParameters.saveToNode(KMIPNodeUtils.addChildAndGetNode(node, index, null, node.getChildNode(index)), false);
		if ((FData != null) && (FData.length > 0))
			node.getChildNode(index).addChildNode(new TElKMIPNode(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_DATA), 8, FData));
		if ((FCorrelationValue != null) && (FCorrelationValue.length > 0))
			node.getChildNode(index).addChildNode(new TElKMIPNode(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_CORRELATION_VALUE), 8, FCorrelationValue));
		if (FInitIndicator)
			node.getChildNode(index).addChildNode(new TElKMIPNode(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_INIT_INDICATOR), FInitIndicator));
		if (FFinalIndicator)
			node.getChildNode(index).addChildNode(new TElKMIPNode(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_FINAL_INDICATOR), FFinalIndicator));
	}

	@Override
	public void Destroy()
	{
        Object[] lobjArray = new Object[1];

		if (FCryptographicParameters != null)
		{
			lobjArray[0] = FCryptographicParameters;
			SBUtils.freeAndNil(lobjArray);
            FCryptographicParameters = (TElKMIPCryptographicParameters)lobjArray[0];
		}
		super.Destroy();
	}


	@Override
	public void assign(TElKMIPRequestBatchItem obj)
	{
		// The type check runs before super.assign, so a source of the wrong type changes nothing
		// on this object.
		if (!(obj instanceof TElKMIPSignRequest))
			throw new EElKMIPError("Invalid type cast");
			
		super.assign(obj);

		TElKMIPSignRequest src = (TElKMIPSignRequest) obj;
		FUniqueIdentifier = src.getUniqueIdentifier();
		setData(src.getData());
		setCorrelationValue(src.getCorrelationValue());
		FInitIndicator = src.getInitIndicator();
		FFinalIndicator = src.getFinalIndicator();
		// The current parameters are freed and a new instance is built from the source's, so the
		// two requests never hold the same parameters object.
		setCryptographicParameters(src.getCryptographicParameters());
	}


	@Override
	public void clear()
	{
		super.clear();

        Object[] lobjArray = new Object[1];

		// Empty values rather than null are stored, so saveToNode's emptiness checks skip these
		// fields.
		FUniqueIdentifier = "";
		FInitIndicator = false;
		FFinalIndicator = false;
		FData = SBUtils.emptyArray();
		FCorrelationValue = SBUtils.emptyArray();

		if (FCryptographicParameters != null)
		{
			lobjArray[0] = FCryptographicParameters;
			SBUtils.freeAndNil(lobjArray);
			FCryptographicParameters = (TElKMIPCryptographicParameters)lobjArray[0];
		}
	}

	protected TElKMIPCryptographicParameters FCryptographicParameters;
	protected boolean FInitIndicator;
	protected boolean FFinalIndicator;
	protected byte [] FData;
	protected byte [] FCorrelationValue;
	protected String FUniqueIdentifier;
	
	public byte [] getCorrelationValue()
	{
		return FCorrelationValue;
	}
	
	public TElKMIPCryptographicParameters getCryptographicParameters()
	{
		return FCryptographicParameters;
	}

	public byte [] getData()
	{
		byte [] result = FData;
		return result;
	}
	
	public boolean getFinalIndicator()
	{
		return FFinalIndicator;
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
		// Adds no payload requirement, so any payload field may be absent from a loaded request.
		return super.isSet();
	}

	@Override
	public void loadFromNode(TElKMIPNode node, boolean reportErrors)
	{
		int uidPresence;
		int cpPresence;
		int dataPresence;
		int correlationValuePresence;
		int initPresence;
		int finalPresence;
		int itemIndex;
		int chPayloadIndex;
		// A wrong outer tag is reported with code 5, and clear() is not called, because clearing
		// happens only in the else branch.
		if (!SBBufferUtils.compareContent(node.getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_BATCH_ITEM))
		{
            // The one-element arrays pass FLoadResult and FLoadErrorMessage by reference so
            // parsingError can change them, and both are copied back afterwards. The same pattern
            // repeats for every report below.
            int[] lpInt1 = new int[1];
            String[] lpStr1 = new String[1];
            lpInt1[0] = FLoadResult;
            ArrayHelper.initElement(lpStr1, 0);
            lpStr1[0] = FLoadErrorMessage;
			SBKMIPCommon.parsingError(5, "Wrong Tag Name", reportErrors, lpInt1, lpStr1);
            FLoadResult = lpInt1[0];
            FLoadErrorMessage = lpStr1[0];
		}
		else
		{
			// Clearing first puts every field back to its default, so fields missing from the
			// payload read back as empty or false.
			clear();
			uidPresence = 0;
			cpPresence = 0;
			dataPresence = 0;
			correlationValuePresence = 0;
			initPresence = 0;
			finalPresence = 0;

			// A result of -1 or below marks an invalid base item, and in that case no payload
			// field is read.
			chPayloadIndex = baseLoadFromNode(node, true);
			if (chPayloadIndex <= -1)
			{
                int[] lpInt1 = new int[1];
                String[] lpStr1 = new String[1];
                lpInt1[0] = FLoadResult;
                ArrayHelper.initElement(lpStr1, 0);
                lpStr1[0] = FLoadErrorMessage;
				SBKMIPCommon.parsingError(5, "Invalid Batch Item", reportErrors, lpInt1, lpStr1);
                FLoadResult = lpInt1[0];
                FLoadErrorMessage = lpStr1[0];
			}
			else
			{
				TElKMIPNode payloadNode = node.getChildNode(chPayloadIndex);
				// chPayloadIndex is reused as the last child index once the payload node has been
				// fetched; an empty payload makes it -1, so the loop does not run.
				for (itemIndex = 0, chPayloadIndex = payloadNode.getChildNodesCount() - 1; itemIndex <= chPayloadIndex; itemIndex++)
				{
					if (SBBufferUtils.compareContent(payloadNode.getChildNode(itemIndex).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_UNIQUE_IDENTIFIER))
					{
						// The presence counters only flag repeats. A second child with the same
						// tag is reported with code 3, and if parsingError returns, the later
						// value replaces the earlier one; for example, identifier children "a"
						// then "b" give one report and leave "b".
						if (uidPresence == 0)
							uidPresence = 1;
						else
						{
                            int[] lpInt1 = new int[1];
                            String[] lpStr1 = new String[1];
                            lpInt1[0] = FLoadResult;
                            ArrayHelper.initElement(lpStr1, 0);
                            lpStr1[0] = FLoadErrorMessage;
							SBKMIPCommon.parsingError(3, "Message contains duplicate fields", reportErrors, lpInt1, lpStr1);
                            FLoadResult = lpInt1[0];
                            FLoadErrorMessage = lpStr1[0];
						}
						FUniqueIdentifier = payloadNode.getChildNode(itemIndex).getValueAsString();
					}
					else
						if (SBBufferUtils.compareContent(payloadNode.getChildNode(itemIndex).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_CRYPTOGRAPHIC_PARAMETERS))
						{
							if (cpPresence == 0)
								cpPresence = 1;
							else
							{
                                int[] lpInt1 = new int[1];
                                String[] lpStr1 = new String[1];
                                lpInt1[0] = FLoadResult;
                                ArrayHelper.initElement(lpStr1, 0);
                                lpStr1[0] = FLoadErrorMessage;
								SBKMIPCommon.parsingError(3, "Message contains duplicate fields", reportErrors, lpInt1, lpStr1);
                                FLoadResult = lpInt1[0];
                                FLoadErrorMessage = lpStr1[0];
							}
							// A fresh instance is parsed with reportErrors set to false, and any
							// throwable is caught so that this method reports the failure under
							// its own reportErrors setting.
							FCryptographicParameters = new TElKMIPCryptographicParameters();
							try
							{
								FCryptographicParameters.loadFromNode(payloadNode.getChildNode(itemIndex), false);
							}
							catch (Throwable exc)
							{
	                            // The partly loaded parameters are released so the request does
	                            // not keep them, and the failure is then reported with code 5.
	                            Object[] lobjArray = new Object[1];

								lobjArray[0] = FCryptographicParameters;
								SBUtils.freeAndNil(lobjArray);
                                FCryptographicParameters = (TElKMIPCryptographicParameters)lobjArray[0];
                                int[] lpInt1 = new int[1];
                                String[] lpStr1 = new String[1];
                                lpInt1[0] = FLoadResult;
                                ArrayHelper.initElement(lpStr1, 0);
                                lpStr1[0] = FLoadErrorMessage;
								SBKMIPCommon.parsingError(5, "Invalid Cryptographic Parameters", reportErrors, lpInt1, lpStr1);
                                FLoadResult = lpInt1[0];
                                FLoadErrorMessage = lpStr1[0];
							}
						}
						else
							if (SBBufferUtils.compareContent(payloadNode.getChildNode(itemIndex).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_DATA))
							{
								if (dataPresence == 0)
									dataPresence = 1;
								else
								{
                                    int[] lpInt1 = new int[1];
                                    String[] lpStr1 = new String[1];
                                    lpInt1[0] = FLoadResult;
                                    ArrayHelper.initElement(lpStr1, 0);
                                    lpStr1[0] = FLoadErrorMessage;
									SBKMIPCommon.parsingError(3, "Message contains duplicate fields", reportErrors, lpInt1, lpStr1);
                                    FLoadResult = lpInt1[0];
                                    FLoadErrorMessage = lpStr1[0];
								}
								FData = payloadNode.getChildNode(itemIndex).getValueAsByteArray();
							}
							else
								if (SBBufferUtils.compareContent(payloadNode.getChildNode(itemIndex).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_CORRELATION_VALUE))
								{
									if (correlationValuePresence == 0)
										correlationValuePresence = 1;
									else
									{
                                        int[] lpInt1 = new int[1];
                                        String[] lpStr1 = new String[1];
                                        lpInt1[0] = FLoadResult;
                                        ArrayHelper.initElement(lpStr1, 0);
                                        lpStr1[0] = FLoadErrorMessage;
										SBKMIPCommon.parsingError(3, "Message contains duplicate fields", reportErrors, lpInt1, lpStr1);
                                        FLoadResult = lpInt1[0];
                                        FLoadErrorMessage = lpStr1[0];
									}
									FCorrelationValue = payloadNode.getChildNode(itemIndex).getValueAsByteArray();
								}
								else
									if (SBBufferUtils.compareContent(payloadNode.getChildNode(itemIndex).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_INIT_INDICATOR))
									{
										if (initPresence == 0)
											initPresence = 1;
										else
										{
                                            int[] lpInt1 = new int[1];
                                            String[] lpStr1 = new String[1];
                                            lpInt1[0] = FLoadResult;
                                            ArrayHelper.initElement(lpStr1, 0);
                                            lpStr1[0] = FLoadErrorMessage;
											SBKMIPCommon.parsingError(3, "Message contains duplicate fields", reportErrors, lpInt1, lpStr1);
                                            FLoadResult = lpInt1[0];
                                            FLoadErrorMessage = lpStr1[0];
										}
										// The flag takes the child's boolean value, so even an
										// explicit false child counts toward duplicate detection.
										FInitIndicator = payloadNode.getChildNode(itemIndex).getValueAsBoolean();
									}
									else
										if (SBBufferUtils.compareContent(payloadNode.getChildNode(itemIndex).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_FINAL_INDICATOR))
										{
											if (finalPresence == 0)
												finalPresence = 1;
											else
											{
                                                int[] lpInt1 = new int[1];
                                                String[] lpStr1 = new String[1];
                                                lpInt1[0] = FLoadResult;
                                                ArrayHelper.initElement(lpStr1, 0);
                                                lpStr1[0] = FLoadErrorMessage;
												SBKMIPCommon.parsingError(3, "Message contains duplicate fields", reportErrors, lpInt1, lpStr1);
                                                FLoadResult = lpInt1[0];
                                                FLoadErrorMessage = lpStr1[0];
											}
											FFinalIndicator = payloadNode.getChildNode(itemIndex).getValueAsBoolean();
										}
										else
										{
                                            // Any tag not matched above is reported with code 2
                                            // and otherwise ignored.
                                            int[] lpInt1 = new int[1];
                                            String[] lpStr1 = new String[1];
                                            lpInt1[0] = FLoadResult;
                                            ArrayHelper.initElement(lpStr1, 0);
                                            lpStr1[0] = FLoadErrorMessage;
											SBKMIPCommon.parsingError(2, "Message contains unknown field(s)", reportErrors, lpInt1, lpStr1);
                                            FLoadResult = lpInt1[0];
                                            FLoadErrorMessage = lpStr1[0];
										}
				}
			}

			// This check runs whether or not the base load failed, so it follows both the payload
			// loop and the earlier code-5 branch.
			if (!isSet())
			{
                int[] lpInt1 = new int[1];
                String[] lpStr1 = new String[1];
                lpInt1[0] = FLoadResult;
                ArrayHelper.initElement(lpStr1, 0);
                lpStr1[0] = FLoadErrorMessage;
                SBKMIPCommon.parsingError(5, "Invalid Batch Item", reportErrors, lpInt1, lpStr1);
                FLoadResult = lpInt1[0];
                FLoadErrorMessage = lpStr1[0];
			}
		}
	}
	
	public final void setCorrelationValue(byte [] value)
	{
		FCorrelationValue = SBBufferUtils.cloneArray(value);
	}
	
	public final void setCryptographicParameters(TElKMIPCryptographicParameters value)
	{
        Object[] lobjArray = new Object[1];

		// The existing parameters are freed before the argument is examined, so passing null
		// leaves the request with no parameters.
		if (FCryptographicParameters != null)
		{
			lobjArray[0] = FCryptographicParameters;
			SBUtils.freeAndNil(lobjArray);
            FCryptographicParameters = (TElKMIPCryptographicParameters)lobjArray[0];
		}
		if (value != null)
		{
			// The argument itself is not stored; its contents are assigned into an instance that
			// this request owns.
			FCryptographicParameters = new TElKMIPCryptographicParameters();
			FCryptographicParameters.assign(value);
		}
	}

	public final void setData(byte [] value)
	{
		FData = SBBufferUtils.cloneArray(value);
	}
	
	public void setFinalIndicator(boolean value)
	{
		FFinalIndicator = value;
	}
	
	public void setInitIndicator(boolean value)
	{
		FInitIndicator = value;
	}

	public void setUniqueIdentifier(String value)
	{
		FUniqueIdentifier = value;
	}
}
