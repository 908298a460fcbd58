/*
 * Models a certify request batch item made of an optional unique identifier, a certificate request
 * type limited to 1 through 4, the request bytes, and a template attribute that this object owns.
 * saveToNode writes the base batch item, then a request payload node holding only the fields that
 * are set. loadFromNode reads the same payload back and routes each problem through
 * SBKMIPCommon.parsingError with the AStrict flag, recording the outcome in FLoadResult and
 * FLoadErrorMessage instead of stopping. Every constructor creates the template attribute, and
 * Destroy frees it.
 */
package obnorix.KMIP;

import app.crypto.support.ArrayHelper;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;

public class TElKMIPCertifyRequest extends TElKMIPRequestBatchItem
{
	protected String FUniqueIdentifier;
	protected int FCertificateRequestType;
	protected byte[] FCertificateRequest;
	/**
	 * Owned by this request: assign fills it from the source rather than sharing the source's
	 * object, and Destroy frees it.
	 */
	protected TElKMIPTemplateAttribute FTemplateAttribute;

	public TElKMIPCertifyRequest(int AOperation, byte[] ABatchItemID)
	{
		super(AOperation, ABatchItemID);
		FTemplateAttribute = new TElKMIPTemplateAttribute();
	}

	@Override
	public void saveToNode(TElKMIPNode ANode)
	{
		if (!isSet())
			throw new EElKMIPError("Invalid Batch Item");

		super.saveToNode(ANode);
		// i is the payload node's index in ANode; every optional field below is appended under
		// that child.
		int i = ANode.addChildNode(new TElKMIPNode(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_REQUEST_PAYLOAD)));

		// Each field is written only when set, so an empty identifier, a type of 0, an empty
		// request or an unset template is omitted.
		if ((FUniqueIdentifier != null && FUniqueIdentifier.length() != 0))
			ANode.getChildNode(i).addChildNode(new TElKMIPNode(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_UNIQUE_IDENTIFIER), 7, FUniqueIdentifier));

		if (FCertificateRequestType > 0)
			ANode.getChildNode(i).addChildNode(new TElKMIPNode(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_CERTIFICATE_REQUEST_TYPE), 5, FCertificateRequestType, null));

		if ((FCertificateRequest != null && FCertificateRequest.length > 0))
			ANode.getChildNode(i).addChildNode(new TElKMIPNode(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_CERTIFICATE_REQUEST), 8, FCertificateRequest));

		if (FTemplateAttribute.isSet())
			FTemplateAttribute.saveToNode(KMIPNodeUtils.addChildAndGetNode(ANode, i, null, ANode.getChildNode(i)), TSBKMIPTemplateAttributeType.tatDefault);
	}

	public TElKMIPCertifyRequest(String AUniqueIdentifier, byte[] ACertificateRequest)
	{
		// The operation code is fixed at 6 and the request type starts at 0, so saveToNode omits
		// the type until setCertificateRequestType is called.
		super(6, ACertificateRequest);
		FUniqueIdentifier = AUniqueIdentifier;
		FCertificateRequestType = 0;
		FTemplateAttribute = new TElKMIPTemplateAttribute();
	}

	static
	{
		fpc_init_typed_consts_helper();
	}
	public static void fpc_init_typed_consts_helper()
	{
	}
	@Override
	public void Destroy()
	{
		// Passing the field through a one-element array lets freeAndNil replace the reference, and
		// the next line stores whatever it left back in the field before the base class is
		// destroyed.
		Object[] tempObject0 = new Object[] {FTemplateAttribute};
		SBUtils.freeAndNil(tempObject0);
		FTemplateAttribute = (TElKMIPTemplateAttribute)tempObject0[0];
		super.Destroy();
	}

	@Override
	public void assign(TElKMIPRequestBatchItem Source)
	{
		if (!(Source instanceof TElKMIPCertifyRequest))
			throw new EElKMIPError("Invalid type cast");

		super.assign(Source);
		FUniqueIdentifier = ((TElKMIPCertifyRequest)Source).getUniqueIdentifier();
		// The request type is copied directly, bypassing the 1-to-4 check in
		// setCertificateRequestType.
		FCertificateRequestType = ((TElKMIPCertifyRequest)Source).getCertificateRequestType();
		setCertificateRequest(((TElKMIPCertifyRequest)Source).getCertificateRequest());
		FTemplateAttribute.assign(((TElKMIPCertifyRequest)Source).getTemplateAttribute());
	}

	@Override
	public void clear()
	{
		super.clear();
		FCertificateRequestType = 0;
		FUniqueIdentifier = "";
		FCertificateRequest = SBUtils.emptyArray();
		FTemplateAttribute.clear();
	}

	public byte[] getCertificateRequest()
	{
		return FCertificateRequest;
	}

	public int getCertificateRequestType()
	{
		return FCertificateRequestType;
	}

	public TElKMIPTemplateAttribute getTemplateAttribute()
	{
		return FTemplateAttribute;
	}

	public String getUniqueIdentifier()
	{
		return FUniqueIdentifier;
	}

	@Override
	public boolean isSet()
	{
		// A type is required only alongside request bytes: with an empty request this part is true
		// for any type, while request bytes with type 0 make it false.
		return (super.isSet() && ((FCertificateRequest == null || FCertificateRequest.length == 0) || ((FCertificateRequest != null && FCertificateRequest.length > 0) && (FCertificateRequestType > 0))));
	}

	@Override
	public void loadFromNode(TElKMIPNode ANode, boolean AStrict)
	{
		if (!SBBufferUtils.compareContent(ANode.getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_BATCH_ITEM))
		{
			// parsingError receives the current result and message in one-element arrays together
			// with AStrict, and the fields are read back afterwards so the call can change them;
			// the object is not cleared on this path, so earlier contents remain.
			int[] tempInt0 = new int[] {FLoadResult};
			String[] tempStr0 = new String[1];
			ArrayHelper.fillEmpty(tempStr0, 0);
			tempStr0[0] = FLoadErrorMessage;
			SBKMIPCommon.parsingError(5, "Wrong Tag Name", AStrict, tempInt0, tempStr0);
			FLoadResult = tempInt0[0];
			FLoadErrorMessage = tempStr0[0];
			return;
		}

		clear();
		// baseLoadFromNode returns the index used to fetch the payload child, and a value of -1 or
		// less marks a failed base load.
		int baseNodeIndex = baseLoadFromNode(ANode, true);
		if (baseNodeIndex <= -1)
		{
			int[] tempInt1 = new int[] {FLoadResult};
			String[] tempStr1 = new String[1];
			ArrayHelper.fillEmpty(tempStr1, 0);
			tempStr1[0] = FLoadErrorMessage;
			SBKMIPCommon.parsingError(5, "Invalid Batch Item", AStrict, tempInt1, tempStr1);
			FLoadResult = tempInt1[0];
			FLoadErrorMessage = tempStr1[0];
		}
		else
		{
			// BatchItem holds the child at baseNodeIndex, whose children are the certify-specific
			// fields read below.
			TElKMIPNode BatchItem = ANode.getChildNode(baseNodeIndex);

			boolean uniqueIdentifierProcessed = false;
			boolean certificateTypeProcessed = false;
			boolean certificateRequestProcessed = false;
			boolean templateAttributeProcessed = false;

			for (int i = 0, stop4 = BatchItem.getChildNodesCount() - 1; i <= stop4; i++)
				if (SBBufferUtils.compareContent(BatchItem.getChildNode(i).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_UNIQUE_IDENTIFIER))
				{
					// A duplicate is reported but still read, so the later occurrence overwrites
					// the earlier value; the same holds for each field below.
					if (uniqueIdentifierProcessed)
					{
						int[] tempInt2 = new int[] {FLoadResult};
						String[] tempStr2 = new String[1];
						ArrayHelper.fillEmpty(tempStr2, 0);
						tempStr2[0] = FLoadErrorMessage;
						SBKMIPCommon.parsingError(3, "Message contains duplicate fields", AStrict, tempInt2, tempStr2);
						FLoadResult = tempInt2[0];
						FLoadErrorMessage = tempStr2[0];
					}
					else
						uniqueIdentifierProcessed = true;

					FUniqueIdentifier = BatchItem.getChildNode(i).getValueAsString();
				}
				else if (SBBufferUtils.compareContent(BatchItem.getChildNode(i).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_CERTIFICATE_REQUEST_TYPE))
				{
					if (certificateTypeProcessed)
					{
						int[] tempInt3 = new int[] {FLoadResult};
						String[] tempStr3 = new String[1];
						ArrayHelper.fillEmpty(tempStr3, 0);
						tempStr3[0] = FLoadErrorMessage;
						SBKMIPCommon.parsingError(3, "Message contains duplicate fields", AStrict, tempInt3, tempStr3);
						FLoadResult = tempInt3[0];
						FLoadErrorMessage = tempStr3[0];
					}
					else
						certificateTypeProcessed = true;

					FCertificateRequestType = BatchItem.getChildNode(i).getValueAsInteger();
					// An out-of-range type is reported yet kept in the field; for example, a read
					// value of 7 stays stored and, being above 0, still satisfies isSet.
					if ((FCertificateRequestType < 1) || (FCertificateRequestType > 4))
					{
						int[] tempInt4 = new int[] {FLoadResult};
						String[] tempStr4 = new String[1];
						ArrayHelper.fillEmpty(tempStr4, 0);
						tempStr4[0] = FLoadErrorMessage;
						SBKMIPCommon.parsingError(4, "Unknown Certificate Request Type", AStrict, tempInt4, tempStr4);
						FLoadResult = tempInt4[0];
						FLoadErrorMessage = tempStr4[0];
					}
				}
				else if (SBBufferUtils.compareContent(BatchItem.getChildNode(i).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_CERTIFICATE_REQUEST))
				{
					if (certificateRequestProcessed)
					{
						int[] tempInt5 = new int[] {FLoadResult};
						String[] tempStr5 = new String[1];
						ArrayHelper.fillEmpty(tempStr5, 0);
						tempStr5[0] = FLoadErrorMessage;
						SBKMIPCommon.parsingError(3, "Message contains duplicate fields", AStrict, tempInt5, tempStr5);
						FLoadResult = tempInt5[0];
						FLoadErrorMessage = tempStr5[0];
					}
					else
						certificateRequestProcessed = true;

					FCertificateRequest = BatchItem.getChildNode(i).getValueAsByteArray();
				}
				else if (SBBufferUtils.compareContent(BatchItem.getChildNode(i).getTagName(), SBKMIPEncodingCommon.SB_KMIP_TAG_TEMPLATE_ATTRIBUTE))
				{
					if (templateAttributeProcessed)
					{
						int[] tempInt6 = new int[] {FLoadResult};
						String[] tempStr6 = new String[1];
						ArrayHelper.fillEmpty(tempStr6, 0);
						tempStr6[0] = FLoadErrorMessage;
						SBKMIPCommon.parsingError(3, "Message contains duplicate fields", AStrict, tempInt6, tempStr6);
						FLoadResult = tempInt6[0];
						FLoadErrorMessage = tempStr6[0];
					}
					else
						templateAttributeProcessed = true;

					boolean ok = true;
					// Any exception from the template load is caught and turned into an Invalid
					// Attribute report through parsingError.
					try
					{
						FTemplateAttribute.loadFromNode(BatchItem.getChildNode(i));
					}
					catch (Throwable e)
					{
						ok = false;
					}

					if (!ok)
					{
						int[] tempInt7 = new int[] {FLoadResult};
						String[] tempStr7 = new String[1];
						ArrayHelper.fillEmpty(tempStr7, 0);
						tempStr7[0] = FLoadErrorMessage;
						SBKMIPCommon.parsingError(5, "Invalid Attribute", AStrict, tempInt7, tempStr7);
						FLoadResult = tempInt7[0];
						FLoadErrorMessage = tempStr7[0];
					}
				}
				else
				{
					// Tags other than the four expected ones are reported as unknown fields and
					// otherwise ignored.
					int[] tempInt8 = new int[] {FLoadResult};
					String[] tempStr8 = new String[1];
					ArrayHelper.fillEmpty(tempStr8, 0);
					tempStr8[0] = FLoadErrorMessage;
					SBKMIPCommon.parsingError(2, "Message contains unknown field(s)", AStrict, tempInt8, tempStr8);
					FLoadResult = tempInt8[0];
					FLoadErrorMessage = tempStr8[0];
				}
		}

		// This check also runs after a failed base load, so that path can report twice.
		if (!isSet())
		{
			int[] tempInt9 = new int[] {FLoadResult};
			String[] tempStr9 = new String[1];
			ArrayHelper.fillEmpty(tempStr9, 0);
			tempStr9[0] = FLoadErrorMessage;
			SBKMIPCommon.parsingError(5, "Invalid Batch Item", AStrict, tempInt9, tempStr9);
			FLoadResult = tempInt9[0];
			FLoadErrorMessage = tempStr9[0];
		}
	}

	public final void setCertificateRequest(byte[] AValue)
	{
		FCertificateRequest = SBBufferUtils.cloneArray(AValue);
	}

	public final void setCertificateRequestType(int AValue)
	{
		if ((AValue >= 1) && (AValue <= 4))
			FCertificateRequestType = AValue;
		else
			throw new EElKMIPError("Unknown Certificate Request Type");
	}

	public void setUniqueIdentifier(String AValue)
	{
		FUniqueIdentifier = AValue;
	}

	public TElKMIPCertifyRequest()
	{
		FTemplateAttribute = new TElKMIPTemplateAttribute();
	}

}
