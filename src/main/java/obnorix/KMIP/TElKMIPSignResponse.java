/*
 * Holds the response to a signing operation: a unique identifier, signature bytes and a
 * correlation value, layered on the base response item. loadFromNode checks the batch item tag and
 * clears state. The base class then parses the common part and locates the payload, and the
 * payload children are mapped into the three fields. saveToNode does the reverse once isSet
 * approves, and assign copies another instance. Parse problems go through
 * SBKMIPCommon.parsingError, which either raises or records into FLoadResult and
 * FLoadErrorMessage.
 */
package obnorix.KMIP;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;

public class TElKMIPSignResponse extends TElKMIPResponseBatchItem
{

	protected byte[] FCorrelationValue;
	protected byte[] FSignatureData;

	protected String FUniqueIdentifier;

	public TElKMIPSignResponse(int AOperation, int AResultStatus, byte[] BatchItemId) 

	{
		super(AOperation,AResultStatus,BatchItemId);
	}

	/**
	 * Fixes the operation code at 33; signature and correlation value are set afterwards through
	 * their setters.
	 */
	public TElKMIPSignResponse(int AResultStatus, String UniqueIdentifier,byte[] BatchItemId) 

	{
		super(33,AResultStatus, BatchItemId);
		FUniqueIdentifier = UniqueIdentifier;
	}

	public TElKMIPSignResponse() 

	{
		super();
	}

	static { 
		fpc_init_typed_consts_helper();
	} 
	public static void fpc_init_typed_consts_helper(){
	}


	/**
	 * A source of any other type throws EElKMIPError before super.assign runs, so a failed assign
	 * leaves this object untouched.
	 */
	@Override
	public void assign(TElKMIPResponseBatchItem src)
	{
		TElKMIPSignResponse kmipSignResponse; 

		if (src instanceof TElKMIPSignResponse)
			kmipSignResponse = (TElKMIPSignResponse)src;
		else
			throw new EElKMIPError("Invalid type cast");

		super.assign(src);
		FUniqueIdentifier = kmipSignResponse.getUniqueIdentifier();
		setSignatureData(kmipSignResponse.getSignatureData());
		setCorrelationValue(kmipSignResponse.getCorrelationValue());

	}


	@Override
	public void clear()
	{
		super.clear();
		FUniqueIdentifier = "";
		FSignatureData = SBUtils.emptyArray();
		FCorrelationValue = SBUtils.emptyArray();

	}



	public byte[] getCorrelationValue()
	{
		return FCorrelationValue;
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
	 * Valid only when the base item is set and either the status is 1 or the identifier is
	 * non-empty. Example: status 0 with "" gives false, status 0 with "k1" gives true, status 1
	 * with "" gives true.
	 */
	@Override
	public boolean isSet()
	{
		if (super.isSet())
		{
			if ((FResultStatus == 1) || (!(FUniqueIdentifier == null ||  FUniqueIdentifier.length()  == 0))) 
			{
				return true;
			}
			else
			{
				return false;
			}
		}
		else
		{
			return false;
		}
	}


	@Override
	public   void loadFromNode(TElKMIPNode Node, boolean RaiseErrorOnInvalid) 

	{
		// One-element holders let SBKMIPCommon.parsingError update the load result and message;
		// each call copies the fields in and writes them back afterwards.
		int[] tempVar = new int[1];
		String[] tempVar2 = new String[1];
		int m; /* node index */
		int payloadIndex;
		int CorrelationValueFound;
		int SignatureDataFound;
		int UniqueIdentifierFound;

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
			// Resets every field before parsing, so values from an earlier load cannot survive
			// into this one.
			clear();

			// A negative payload index skips payload parsing and leaves the identifier empty, so
			// the isSet check below decides whether that counts as an error.
			payloadIndex = baseLoadFromNode(Node, true);
			if (payloadIndex > -1) 

			{
				Node = Node.getChildNode(payloadIndex);

				// Guards the do-while, which reads child 0 before testing; with 3 children m takes
				// 0, 1, 2 and stops once m reaches count - 1 = 2.
				if ((Node.getChildNodesCount() - 1) >= 0) 
				{
					CorrelationValueFound = 0;
					SignatureDataFound = 0;
					UniqueIdentifierFound = 0;
					m = -1;

					do
					{
						m++;
						if (SBBufferUtils.compareContent(Node.getChildNode(m).getTagName(),SBKMIPEncodingCommon.SB_KMIP_TAG_UNIQUE_IDENTIFIER  ) )
						{
							// A duplicate is reported, but the assignment below still runs, so the
							// last occurrence wins when errors are not raised.
							if (UniqueIdentifierFound != 0) 
							{
								tempVar[0] = FLoadResult;
								tempVar2[0] = FLoadErrorMessage;
								SBKMIPCommon.parsingError(3, "Message contains duplicate fields", RaiseErrorOnInvalid, tempVar, tempVar2);
								FLoadResult = tempVar[0];
								FLoadErrorMessage = tempVar2[0];
							}
							else
							{
								UniqueIdentifierFound = 1;
							}

							FUniqueIdentifier = Node.getChildNode(m).getValueAsString();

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
						else
						{
							tempVar[0] = FLoadResult;
							tempVar2[0] = FLoadErrorMessage;
							SBKMIPCommon.parsingError(2, "Message contains unknown field(s)", RaiseErrorOnInvalid, tempVar, tempVar2);
							FLoadResult = tempVar[0];
							FLoadErrorMessage = tempVar2[0];
						}
					} while (!((Node.getChildNodesCount() - 1) <= m));
				}
			}

			// Runs even after earlier errors, so a status other than 1 with no identifier is
			// reported here too.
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


	@Override
	public void saveToNode(TElKMIPNode Node) 

	{
		int m; /* node index */

		if (!(isSet())) 
		{
			throw new EElKMIPError("Invalid Batch Item");
		}

		super.saveToNode(Node);

		// For status 1 only the base fields are written and no payload node is added.
		if (FResultStatus != 1) 
		{

			m = Node.addChildNode(new TElKMIPNode(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_RESPONSE_PAYLOAD)));
			// isSet already guarantees a non-empty identifier whenever the status is not 1.
			Node.getChildNode(m).addChildNode(new TElKMIPNode(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_UNIQUE_IDENTIFIER),7,FUniqueIdentifier ));

			// Null or empty byte fields are left out; loading such output leaves them as the empty
			// arrays set by clear.
			if (FSignatureData!= null && FSignatureData.length  > 0) 
			{
				Node.getChildNode(m).addChildNode(new TElKMIPNode(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_SIGNATURE_DATA),8,FSignatureData ));
			}

			if (FCorrelationValue!= null && FCorrelationValue.length  > 0) 
			{
				Node.getChildNode(m).addChildNode(new TElKMIPNode(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_CORRELATION_VALUE),8,FCorrelationValue ));
			}

		}

	}


	public final void setCorrelationValue(byte[] value)
	{;
	FCorrelationValue = SBBufferUtils.cloneArray(value);
	}


	public final void setSignatureData(byte[] value)
	{
		FSignatureData = SBBufferUtils.cloneArray(value);
	}


	public void setUniqueIdentifier(String value)
	{
		FUniqueIdentifier = value;
	}








}
