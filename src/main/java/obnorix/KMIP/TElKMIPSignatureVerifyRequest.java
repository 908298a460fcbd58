/*
 * Represents a signature verification request item carrying an identifier, optional cryptographic
 * parameters, data, signature bytes, a correlation value and init/final flags. The object owns a
 * TElKMIPCryptographicParameters instance that it creates itself. That instance is released
 * through SBUtils.freeAndNil in Destroy, in clear, in the setter and when loading it fails.
 * loadFromNode checks the tag, clears, lets the base class parse common fields, then maps each
 * payload child to one field. saveToNode writes only the fields that carry a value, and parse
 * errors route through SBKMIPCommon.parsingError, which raises or records into FLoadResult and
 * FLoadErrorMessage.
 */
package obnorix.KMIP;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;

public class TElKMIPSignatureVerifyRequest extends TElKMIPRequestBatchItem
{

	/**
	 * Only ever set to an instance created inside this class, by setCryptographicParameters or
	 * loadFromNode, never to the caller's own object.
	 */
	protected TElKMIPCryptographicParameters FCryptographicParameters;

	protected boolean FInitIndicator;
	protected boolean FFinalIndicator;

	protected byte[] FData;
	protected byte[] FSignatureData;
	protected byte[] FCorrelationValue;
	protected String FUniqueIdentifier;

	public TElKMIPSignatureVerifyRequest(int AOperation, byte[] BatchItemId) 

	{
		super(AOperation,BatchItemId);
	}

	/**
	 * Only this constructor initializes the payload fields, fixing the operation code at 34 and
	 * starting with no parameters, empty byte arrays and both flags false.
	 */
	public TElKMIPSignatureVerifyRequest(String UniqueIdentifier, byte[] BatchItemId) 

	{
		super(34,BatchItemId);
		FCryptographicParameters = null;
		FInitIndicator = false;
		FFinalIndicator = false;
		FData = SBUtils.emptyArray();
		FSignatureData = SBUtils.emptyArray();
		FCorrelationValue = SBUtils.emptyArray();

		FUniqueIdentifier = UniqueIdentifier;
	}

	public TElKMIPSignatureVerifyRequest() 

	{
		super();
	}

	static { 
		fpc_init_typed_consts_helper();
	} 
	public static void fpc_init_typed_consts_helper(){
	}

	/**
	 * Releases the owned parameters before the base destructor runs.
	 */
	@Override
	public void Destroy()
	{
		if (FCryptographicParameters != null) 
		{
			 {
				// freeAndNil receives a one-element array so it can replace the slot; the field is
				// then reread from slot 0 to take whatever it left there.
				Object[] copyOfFCryptographicParameters= {FCryptographicParameters};
				SBUtils.freeAndNil(copyOfFCryptographicParameters);
				FCryptographicParameters=(TElKMIPCryptographicParameters) copyOfFCryptographicParameters[0];
			}
		}
		super.Destroy();
	}


	/**
	 * The type check comes before super.assign, so a mismatched source throws EElKMIPError without
	 * changing this object. The parameters go through setCryptographicParameters, which builds a
	 * separate instance rather than sharing the source's.
	 */
	@Override
	public void assign(TElKMIPRequestBatchItem src)
	{
		TElKMIPSignatureVerifyRequest kmipSignatureVerifyRequest; 

		if (src instanceof TElKMIPSignatureVerifyRequest)
			kmipSignatureVerifyRequest = (TElKMIPSignatureVerifyRequest)src;
		else
			throw new EElKMIPError("Invalid type cast");

		super.assign(src);
		FUniqueIdentifier = kmipSignatureVerifyRequest.getUniqueIdentifier();
		setData(kmipSignatureVerifyRequest.getData());
		setSignatureData(kmipSignatureVerifyRequest.getSignatureData());
		setCorrelationValue(kmipSignatureVerifyRequest.getCorrelationValue());
		FInitIndicator = kmipSignatureVerifyRequest.getInitIndicator();
		FFinalIndicator = kmipSignatureVerifyRequest.getFinalIndicator();

		setCryptographicParameters(kmipSignatureVerifyRequest.getCryptographicParameters());



	}


	/**
	 * Besides resetting values, releases the owned parameters, so a following load starts without
	 * any.
	 */
	@Override
	public void clear()
	{
		super.clear();
		FUniqueIdentifier = "";

		FInitIndicator = false;
		FFinalIndicator = false;
		FData = SBUtils.emptyArray();
		FSignatureData = SBUtils.emptyArray();
		FCorrelationValue = SBUtils.emptyArray();

		if (FCryptographicParameters != null) 
		{
			 {
				Object[] copyOfFCryptographicParameters= {FCryptographicParameters};
				SBUtils.freeAndNil(copyOfFCryptographicParameters);
				FCryptographicParameters=(TElKMIPCryptographicParameters) copyOfFCryptographicParameters[0];
			}
		}

	}



	public byte[] getCorrelationValue()
	{
		return FCorrelationValue;
	}


	/**
	 * Returns the owned instance itself, so changes made through it alter this request.
	 */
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


	public byte[] getSignatureData()
	{
		return FSignatureData;
	}


	public String getUniqueIdentifier()
	{
		return FUniqueIdentifier;
	}


	/**
	 * Adds no payload requirement: any item the base class accepts is valid, including one without
	 * an identifier or data.
	 */
	@Override
	public boolean isSet()
	{
		return super.isSet();
	}


	@Override
	public  void loadFromNode(TElKMIPNode Node, boolean RaiseErrorOnInvalid) 

	{
		int[] tempVar = new int[1];
		String[] tempVar2 = new String[1];
		int m; /* node index */
		int payloadIndex;
		int CryptographicParametersFound;
		int DataFound;
		int SignatureDataFound;
		int CorrelationValueFound;
		int InitIndicatorFound;
		int FinalIndicatorFound;
		int UIFound;

		if (!(SBBufferUtils.compareContent(Node.getTagName(),SBKMIPEncodingCommon.SB_KMIP_TAG_BATCH_ITEM  ))) 
		{
			tempVar[0] = FLoadResult;
			tempVar2[0] = FLoadErrorMessage;
			SBKMIPCommon.parsingError(5, "Wrong Tag Name", RaiseErrorOnInvalid, tempVar, tempVar2);
			FLoadResult = tempVar[0];
			FLoadErrorMessage = tempVar2[0];
		}
		else
		{
			clear();

			// Unlike the sign response, a negative payload index is reported directly as an
			// invalid batch item.
			payloadIndex = baseLoadFromNode(Node, true);
			if (payloadIndex > -1) 

			{
				Node = Node.getChildNode(payloadIndex);

				// Guards the do-while, which reads child 0 before testing; with 2 children m takes
				// 0 and 1, and the loop ends when m reaches count - 1 = 1.
				if ((Node.getChildNodesCount() - 1) >= 0) 
				{
					CorrelationValueFound = 0;
					SignatureDataFound = 0;
					CryptographicParametersFound = 0;
					DataFound = 0;
					InitIndicatorFound = 0;
					FinalIndicatorFound = 0;
					UIFound = 0;
					m = -1;

					do
					{
						m++;

						if (SBBufferUtils.compareContent(Node.getChildNode(m).getTagName(),SBKMIPEncodingCommon.SB_KMIP_TAG_UNIQUE_IDENTIFIER  ) )
						{
							// A duplicate is reported, but the value below is still assigned, so
							// the last occurrence wins when errors are not raised.
							if (UIFound != 0) 
							{
								tempVar[0] = FLoadResult;
								tempVar2[0] = FLoadErrorMessage;
								SBKMIPCommon.parsingError(3, "Message contains duplicate fields", RaiseErrorOnInvalid, tempVar, tempVar2);
								FLoadResult = tempVar[0];
								FLoadErrorMessage = tempVar2[0];
							}
							else
							{
								UIFound = 1;
							}

							FUniqueIdentifier = Node.getChildNode(m).getValueAsString();

						}
						else if (SBBufferUtils.compareContent(Node.getChildNode(m).getTagName(),SBKMIPEncodingCommon.SB_KMIP_TAG_CRYPTOGRAPHIC_PARAMETERS  ) )
						{
							if (CryptographicParametersFound != 0) 
							{
								tempVar[0] = FLoadResult;
								tempVar2[0] = FLoadErrorMessage;
								SBKMIPCommon.parsingError(3, "Message contains duplicate fields", RaiseErrorOnInvalid, tempVar, tempVar2);
								FLoadResult = tempVar[0];
								FLoadErrorMessage = tempVar2[0];
							}
							else
							{
								CryptographicParametersFound = 1;
							}

							// A fresh instance is created for each occurrence of the tag and
							// filled from this child node.
							FCryptographicParameters =  new TElKMIPCryptographicParameters();

							try 
							{
								// The nested parse is told not to raise, yet anything it throws is
								// caught. The partial object is then released and the failure
								// reported at this level according to RaiseErrorOnInvalid.
								FCryptographicParameters.loadFromNode(Node.getChildNode(m), false);
							}
							catch (java.lang.Throwable Ex)
							{
								 {
									Object[] copyOfFCryptographicParameters= {FCryptographicParameters};
									SBUtils.freeAndNil(copyOfFCryptographicParameters);
									FCryptographicParameters=(TElKMIPCryptographicParameters) copyOfFCryptographicParameters[0];
								}
								tempVar[0] = FLoadResult;
								tempVar2[0] = FLoadErrorMessage;
								SBKMIPCommon.parsingError(5, "Invalid Cryptographic Parameters", RaiseErrorOnInvalid, tempVar, tempVar2);
								FLoadResult = tempVar[0];
								FLoadErrorMessage = tempVar2[0];
							}
						}
						else if (SBBufferUtils.compareContent(Node.getChildNode(m).getTagName(),SBKMIPEncodingCommon.SB_KMIP_TAG_DATA  ) )
						{
							if (DataFound != 0) 
							{
								tempVar[0] = FLoadResult;
								tempVar2[0] = FLoadErrorMessage;
								SBKMIPCommon.parsingError(3, "Message contains duplicate fields", RaiseErrorOnInvalid, tempVar, tempVar2);
								FLoadResult = tempVar[0];
								FLoadErrorMessage = tempVar2[0];
							}
							else
							{
								DataFound = 1;
							}

							FData = Node.getChildNode(m).getValueAsByteArray();

						}
						else if (SBBufferUtils.compareContent(Node.getChildNode(m).getTagName(),SBKMIPEncodingCommon.SB_KMIP_TAG_SIGNATURE_DATA  ) )
						{
							if (SignatureDataFound != 0) 
							{
								tempVar[0] = FLoadResult;
								tempVar2[0] = FLoadErrorMessage;
								SBKMIPCommon.parsingError(3, "Message contains duplicate fields", RaiseErrorOnInvalid, tempVar, tempVar2);
								FLoadResult = tempVar[0];
								FLoadErrorMessage = tempVar2[0];
							}
							else
							{
								SignatureDataFound = 1;
							}

							FSignatureData = Node.getChildNode(m).getValueAsByteArray();

						}
						else if (SBBufferUtils.compareContent(Node.getChildNode(m).getTagName(),SBKMIPEncodingCommon.SB_KMIP_TAG_CORRELATION_VALUE  ) )
						{
							if (CorrelationValueFound != 0) 
							{
								tempVar[0] = FLoadResult;
								tempVar2[0] = FLoadErrorMessage;
								SBKMIPCommon.parsingError(3, "Message contains duplicate fields", RaiseErrorOnInvalid, tempVar, tempVar2);
								FLoadResult = tempVar[0];
								FLoadErrorMessage = tempVar2[0];
							}
							else
							{
								CorrelationValueFound = 1;
							}

							FCorrelationValue = Node.getChildNode(m).getValueAsByteArray();

						}
						else if (SBBufferUtils.compareContent(Node.getChildNode(m).getTagName(),SBKMIPEncodingCommon.SB_KMIP_TAG_INIT_INDICATOR  ) )
						{
							if (InitIndicatorFound != 0) 
							{
								tempVar[0] = FLoadResult;
								tempVar2[0] = FLoadErrorMessage;
								SBKMIPCommon.parsingError(3, "Message contains duplicate fields", RaiseErrorOnInvalid, tempVar, tempVar2);
								FLoadResult = tempVar[0];
								FLoadErrorMessage = tempVar2[0];
							}
							else
							{
								InitIndicatorFound = 1;
							}

							// The flag takes whatever boolean the message carries, so an explicit
							// false ends up the same as an absent tag.
							FInitIndicator = Node.getChildNode(m).getValueAsBoolean();

						}
						else if (SBBufferUtils.compareContent(Node.getChildNode(m).getTagName(),SBKMIPEncodingCommon.SB_KMIP_TAG_FINAL_INDICATOR  ) )
						{
							if (FinalIndicatorFound != 0) 
							{
								tempVar[0] = FLoadResult;
								tempVar2[0] = FLoadErrorMessage;
								SBKMIPCommon.parsingError(3, "Message contains duplicate fields", RaiseErrorOnInvalid, tempVar, tempVar2);
								FLoadResult = tempVar[0];
								FLoadErrorMessage = tempVar2[0];
							}
							else
							{
								FinalIndicatorFound = 1;
							}

							FFinalIndicator = Node.getChildNode(m).getValueAsBoolean();

						}
						else
						{
							tempVar[0] = FLoadResult;
							tempVar2[0] = FLoadErrorMessage;
							// Unknown tags are reported and otherwise skipped; parsing continues
							// with the next child.
							SBKMIPCommon.parsingError(2, "Message contains unknown field(s)", RaiseErrorOnInvalid, tempVar, tempVar2);
							FLoadResult = tempVar[0];
							FLoadErrorMessage = tempVar2[0];
						}
					} while (!((Node.getChildNodesCount() - 1) <= m));
				}
			}
			else
			{
				tempVar[0] = FLoadResult;
				tempVar2[0] = FLoadErrorMessage;
				SBKMIPCommon.parsingError(5, "Invalid Batch Item", RaiseErrorOnInvalid, tempVar, tempVar2);
				FLoadResult = tempVar[0];
				FLoadErrorMessage = tempVar2[0];
			}

			// Since isSet only delegates to the base class, this reports base-level problems,
			// possibly a second time after the missing-payload error above.
			if (!(isSet())) 
			{
				tempVar[0] = FLoadResult;
				tempVar2[0] = FLoadErrorMessage;
				SBKMIPCommon.parsingError(5, "Invalid Batch Item", RaiseErrorOnInvalid, tempVar, tempVar2);
				FLoadResult = tempVar[0];
				FLoadErrorMessage = tempVar2[0];
			}
		}
	}



	public final void setCorrelationValue(byte[] value)
	{;

	FCorrelationValue = SBBufferUtils.cloneArray(value);

	}


	/**
	 * Releases the current instance first, then for a non-null value builds a new one and assigns
	 * into it; passing null leaves no parameters.
	 */
	public final void setCryptographicParameters(TElKMIPCryptographicParameters value)
	{
		if (FCryptographicParameters != null) 
		{
			 {
				Object[] copyOfFCryptographicParameters= {FCryptographicParameters};
				SBUtils.freeAndNil(copyOfFCryptographicParameters);
				FCryptographicParameters=(TElKMIPCryptographicParameters) copyOfFCryptographicParameters[0];
			}
		}

		if (value != null) 
		{
			FCryptographicParameters = new TElKMIPCryptographicParameters();
			FCryptographicParameters.assign(value);
		}

	}


	public final void setData(byte[] value)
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


	public final void setSignatureData(byte[] value)
	{
		FSignatureData = SBBufferUtils.cloneArray(value);
	}


	public void setUniqueIdentifier(String value)
	{
		FUniqueIdentifier = value;
	}


	@Override
	public void saveToNode(TElKMIPNode Node) 

	{
		int m; /* node index */

		// Throws before anything is written, so a rejected item adds no nodes.
		if (!(isSet())) 
		{
			throw new EElKMIPError("Invalid Batch Item");
		}

		super.saveToNode(Node);
		// The payload node is always added, even when every payload field is empty.
		m = Node.addChildNode(new TElKMIPNode(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_REQUEST_PAYLOAD)));

		// An empty identifier is omitted rather than written as a zero-length string.
		if (!( FUniqueIdentifier == null || FUniqueIdentifier.length() == 0)) 
		{
			Node.getChildNode(m).addChildNode(new TElKMIPNode(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_UNIQUE_IDENTIFIER),7, FUniqueIdentifier));
		}


		if (FCryptographicParameters != null) 
		{
			// Parameters are serialized into the node returned by KMIPNodeUtils.addChildAndGetNode
			// for the payload at index m.
			FCryptographicParameters.saveToNode(KMIPNodeUtils.addChildAndGetNode(Node, m, null, Node.getChildNode(m)), false);
		}

		// Null or empty byte fields are left out; loading such output leaves them as the empty
		// arrays set by clear.
		if (FData  != null && FData.length > 0) 
		{
			Node.getChildNode(m).addChildNode(new TElKMIPNode(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_DATA),8,FData));
		}

		if (FSignatureData != null && FSignatureData.length > 0) 
		{
			Node.getChildNode(m).addChildNode(new TElKMIPNode(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_SIGNATURE_DATA),8,FSignatureData));
		}

		if (FCorrelationValue != null && FCorrelationValue.length > 0) 
		{
			Node.getChildNode(m).addChildNode(new TElKMIPNode(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_CORRELATION_VALUE),8,FCorrelationValue));
		}

		// Flags are written only when true, so false travels as an absent tag, which loadFromNode
		// reads back as false after clear.
		if (FInitIndicator) 
		{
			Node.getChildNode(m).addChildNode(new TElKMIPNode(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_INIT_INDICATOR),FInitIndicator));
		}

		if (FFinalIndicator) 
		{
			Node.getChildNode(m).addChildNode(new TElKMIPNode(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_FINAL_INDICATOR),FFinalIndicator));
		}

	}








}
