/*
 * Builds and parses the batch item of a certify request, whose payload can carry a unique
 * identifier, a certificate request type, certificate request bytes and a template attribute.
 * loadFromNode checks the batch item tag, clears, and lets baseLoadFromNode read the header and
 * return the payload index. It then dispatches each payload child by tag. Unknown tags,
 * duplicates, bad types and template failures are reported through SBKMIPCommon.parsingError with
 * the ResultCheck flag, which updates FLoadResult and FLoadErrorMessage through one-element
 * arrays. saveToNode writes the header, adds a payload node and appends only the fields that are
 * set. The template attribute is owned: every constructor creates it and Destroy frees it.
 */
package obnorix.KMIPCommon;

import app.crypto.support.ArrayHelper;

import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;

public class TElKMIPCertifyRequest extends TElKMIPRequestBatchItem 
{
	
	protected String FUniqueIdentifier;
	/**
	 * Zero means no type; the setter accepts 1 to 4.
	 */
	protected int FCertificateRequestType;
	protected byte[] FCertificateRequest;
	/**
	 * Never reassigned after construction except by Destroy. assign and clear work on it in place.
	 */
	protected TElKMIPTemplateAttribute FTemplateAttribute;

	static
	{
		fpc_init_typed_consts_helper();
	}
	
	public TElKMIPCertifyRequest() 
	{
		super();
		FTemplateAttribute = new TElKMIPTemplateAttribute();
	}
		
	public TElKMIPCertifyRequest(int ABatchItemType, byte[] ABatchItemData)
	{
		super(ABatchItemType, ABatchItemData);
		FTemplateAttribute = new TElKMIPTemplateAttribute();
	}
	
	public TElKMIPCertifyRequest(String aUniqueIdentifier, byte[] aBatchItemData)
	{
		// Only this constructor fixes the batch item type itself and sets the identifier. The
		// request type starts at 0, which isSet accepts only while no request bytes are set.
		super(6, aBatchItemData);
		FUniqueIdentifier = aUniqueIdentifier;		
		FCertificateRequestType = 0;
		FTemplateAttribute = new TElKMIPTemplateAttribute();
	}

	public static void fpc_init_typed_consts_helper()
	{
	}
	
	public void Destroy()
	{
		// freeAndNil takes a one-element array so it can clear the reference, which is then read
		// back into the field.
		Object []_arr_FTemplateAttribute = new Object[]{FTemplateAttribute};
		SBUtils.freeAndNil(_arr_FTemplateAttribute);
		FTemplateAttribute = (TElKMIPTemplateAttribute)_arr_FTemplateAttribute[0];
		super.Destroy();
	}
	
	public void assign(TElKMIPRequestBatchItem Source)
	{
		TElKMIPCertifyRequest Src;
		if (!(Source instanceof TElKMIPCertifyRequest))
		{
			throw new EElKMIPError("Invalid type cast");
		}
		
		// Base fields are copied first, then this item's own fields.
		super.assign(Source);
		Src = (TElKMIPCertifyRequest)Source;
		FUniqueIdentifier = Src.getUniqueIdentifier();
		FCertificateRequestType = Src.getCertificateRequestType();
		setCertificateRequest(Src.getCertificateRequest());
		// The owned template instance is filled from the source rather than replaced, so its
		// ownership does not change.
		FTemplateAttribute.assign(Src.getTemplateAttribute());
		
	}
	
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

	public boolean isSet()
	{
		boolean Result;
		// Passes when the base is set and either there are no request bytes, or there are bytes
		// with a type above zero. For example, 10 bytes with type 0 fail, and empty bytes pass
		// whatever the type.
		Result = (super.isSet() && ((((FCertificateRequest != null) ? FCertificateRequest.length : 0)==0) || ((((FCertificateRequest != null) ? FCertificateRequest.length : 0)>0) && (FCertificateRequestType>0))));
		return Result;
	}

	public void loadFromNode(TElKMIPNode BatchItemNode, boolean ResultCheck)
	{
		
		int i;
		int PayloadIndex;
		int IDsCount;
		boolean UniqueIdentifierPresent;
		boolean CertificateRequestTypePresent;
		boolean CertificateRequestPresent;
		boolean TemplateAttributePresent;		
		
		if (!SBUtils.compareContent(BatchItemNode.getTagName(), TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_BATCH_ITEM)))
		{
			// parsingError reports through one-element arrays; the values are copied back into the
			// fields afterwards. The return skips clear, so a wrong tag leaves the current
			// contents as they were.
			int[] _arr_FLoadResult = new int[]{FLoadResult};
			String[] _arr_FLoadErrorMessage = new String[1];
			ArrayHelper.initStrings(_arr_FLoadErrorMessage, 0);
			_arr_FLoadErrorMessage[0] = FLoadErrorMessage;
			SBKMIPCommon.parsingError(5, "Wrong Tag Name", ResultCheck, _arr_FLoadResult, _arr_FLoadErrorMessage);
			FLoadResult = _arr_FLoadResult[0];
			FLoadErrorMessage = _arr_FLoadErrorMessage[0];
			return;
		}
		
		clear();
		// A value of -1 or less means the header had no usable payload child.
		PayloadIndex = baseLoadFromNode(BatchItemNode, true);
		
		UniqueIdentifierPresent = false;
		CertificateRequestPresent = false;
		CertificateRequestTypePresent = false;
		TemplateAttributePresent = false;		
		
		// With no payload the error is reported and the loop is skipped, but the isSet check below
		// still runs.
		if (PayloadIndex <= -1)
		{
			int[] _arr_FLoadResult = new int[]{FLoadResult};
			String[] _arr_FLoadErrorMessage = new String[1];
			ArrayHelper.initStrings(_arr_FLoadErrorMessage, 0);
			_arr_FLoadErrorMessage[0] = FLoadErrorMessage;
			SBKMIPCommon.parsingError(5, "Invalid Batch Item", ResultCheck, _arr_FLoadResult, _arr_FLoadErrorMessage);
			FLoadResult = _arr_FLoadResult[0];
			FLoadErrorMessage = _arr_FLoadErrorMessage[0];
		}
		else
		{
			TElKMIPNode PayloadNode = BatchItemNode.getChildNode(PayloadIndex);
			
			// IDsCount is the last child index, so an empty payload runs the loop zero times.
			IDsCount = PayloadNode.getChildNodesCount() - 1;
			for (i = 0; i <= IDsCount; i++)
			{
				// The nested negated tests act as a dispatch: unique identifier, then request
				// type, then request bytes, then template attribute, and any other tag is unknown.
				if (!SBUtils.compareContent(PayloadNode.getChildNode(i).getTagName(), TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_UNIQUE_IDENTIFIER)))
				{
					if (!SBUtils.compareContent(PayloadNode.getChildNode(i).getTagName(), TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_CERTIFICATE_REQUEST_TYPE)))
					{
						if (!SBUtils.compareContent(PayloadNode.getChildNode(i).getTagName(), TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_CERTIFICATE_REQUEST)))
						{
						
							if (!SBUtils.compareContent(PayloadNode.getChildNode(i).getTagName(), TByteArrayConst.assign(SBKMIPEncodingCommon.SB_KMIP_TAG_TEMPLATE_ATTRIBUTE)))
							{
								int[] _arr_FLoadResult = new int[]{FLoadResult};
								String[] _arr_FLoadErrorMessage = new String[1];
								ArrayHelper.initStrings(_arr_FLoadErrorMessage, 0);
								_arr_FLoadErrorMessage[0] = FLoadErrorMessage;
								SBKMIPCommon.parsingError(2, "Message contains unknown field(s)", ResultCheck, _arr_FLoadResult, _arr_FLoadErrorMessage);
								FLoadResult = _arr_FLoadResult[0];
								FLoadErrorMessage = _arr_FLoadErrorMessage[0];
							}
							else
							{
								if (!TemplateAttributePresent)
								{
									
									TemplateAttributePresent = true;
								}
								else
								{
									// A duplicate is reported, but the template is still loaded
									// below, so the later one overwrites the earlier.
									int[] _arr_FLoadResult = new int[]{FLoadResult};
									String[] _arr_FLoadErrorMessage = new String[1];
									ArrayHelper.initStrings(_arr_FLoadErrorMessage, 0);
									_arr_FLoadErrorMessage[0] = FLoadErrorMessage;
									SBKMIPCommon.parsingError(3, "Message contains duplicate fields", ResultCheck, _arr_FLoadResult, _arr_FLoadErrorMessage);
									FLoadResult = _arr_FLoadResult[0];
									FLoadErrorMessage = _arr_FLoadErrorMessage[0];
								}
								
								
								// Failures inside the template parser are caught and turned into
								// an Invalid Attribute report instead of escaping.
								try
								{
									FTemplateAttribute.loadFromNode(PayloadNode.getChildNode(i));
								}
								catch (Throwable _e)
								{
									int[] _arr_FLoadResult = new int[]{FLoadResult};
									String[] _arr_FLoadErrorMessage = new String[1];
									ArrayHelper.initStrings(_arr_FLoadErrorMessage, 0);
									_arr_FLoadErrorMessage[0] = FLoadErrorMessage;
									SBKMIPCommon.parsingError(5, "Invalid Attribute", ResultCheck, _arr_FLoadResult, _arr_FLoadErrorMessage);
									FLoadResult = _arr_FLoadResult[0];
									FLoadErrorMessage = _arr_FLoadErrorMessage[0];
								}
							}
						
						}
						else
						{
							if (!CertificateRequestPresent)
							{
								
								CertificateRequestPresent = true;		
								
							}
							else
							{
								int[] _arr_FLoadResult = new int[]{FLoadResult};
								String[] _arr_FLoadErrorMessage = new String[1];
								ArrayHelper.initStrings(_arr_FLoadErrorMessage, 0);
								_arr_FLoadErrorMessage[0] = FLoadErrorMessage;
								SBKMIPCommon.parsingError(3, "Message contains duplicate fields", ResultCheck, _arr_FLoadResult, _arr_FLoadErrorMessage);
								FLoadResult = _arr_FLoadResult[0];
								FLoadErrorMessage = _arr_FLoadErrorMessage[0];
							}
							// Stored even for a duplicate, so the last occurrence wins.
							FCertificateRequest = PayloadNode.getChildNode(i).getValueAsByteArray();
						}
					}
					else
					{
						if (!CertificateRequestTypePresent)
						{
							
							CertificateRequestTypePresent = true;
						}
						else
						{
							int[] _arr_FLoadResult = new int[]{FLoadResult};
							String[] _arr_FLoadErrorMessage = new String[1];
							ArrayHelper.initStrings(_arr_FLoadErrorMessage, 0);
							_arr_FLoadErrorMessage[0] = FLoadErrorMessage;
							SBKMIPCommon.parsingError(3, "Message contains duplicate fields", ResultCheck, _arr_FLoadResult, _arr_FLoadErrorMessage);
							FLoadResult = _arr_FLoadResult[0];
							FLoadErrorMessage = _arr_FLoadErrorMessage[0];
						}
						// The raw value is kept even when it falls out of range, and the error is
						// reported below.
						FCertificateRequestType = PayloadNode.getChildNode(i).getValueAsInteger();
						// Accepts 1 to 4. For example, 5 gives 5-1=4 >= 4 and is reported, and 0
						// gives -1 < 0 and is reported.
						if (((FCertificateRequestType)-1 < 0) || ((FCertificateRequestType)-1 >= 4))
						{
							int[] _arr_FLoadResult = new int[]{FLoadResult};
							String[] _arr_FLoadErrorMessage = new String[1];
							ArrayHelper.initStrings(_arr_FLoadErrorMessage, 0);
							_arr_FLoadErrorMessage[0] = FLoadErrorMessage;
							SBKMIPCommon.parsingError(4, "Unknown Certificate Request Type", ResultCheck, _arr_FLoadResult, _arr_FLoadErrorMessage);
							FLoadResult = _arr_FLoadResult[0];
							FLoadErrorMessage = _arr_FLoadErrorMessage[0];
						
						}
					
					}
				
				}
				else
				{
					if (!UniqueIdentifierPresent)
					{
						UniqueIdentifierPresent = true;
					}
					else
					{
						int[] _arr_FLoadResult = new int[]{FLoadResult};
						String[] _arr_FLoadErrorMessage = new String[1];
						ArrayHelper.initStrings(_arr_FLoadErrorMessage, 0);
						_arr_FLoadErrorMessage[0] = FLoadErrorMessage;
						SBKMIPCommon.parsingError(3, "Message contains duplicate fields", ResultCheck, _arr_FLoadResult, _arr_FLoadErrorMessage);
						FLoadResult = _arr_FLoadResult[0];
						FLoadErrorMessage = _arr_FLoadErrorMessage[0];
					}
					// Stored even for a duplicate, so the last identifier read is kept.
					FUniqueIdentifier = PayloadNode.getChildNode(i).getValueAsString(); 				
				}
				
			}
		}
		
		// Runs after the loop or after a missing payload, catching request bytes that came without
		// a valid type.
		if (!this.isSet())
		{
			int[] _arr_FLoadResult = new int[]{FLoadResult};
			String[] _arr_FLoadErrorMessage = new String[1];
			ArrayHelper.initStrings(_arr_FLoadErrorMessage, 0);
			_arr_FLoadErrorMessage[0] = FLoadErrorMessage;
			SBKMIPCommon.parsingError(5, "Invalid Batch Item", ResultCheck, _arr_FLoadResult, _arr_FLoadErrorMessage);
			FLoadResult = _arr_FLoadResult[0];
			FLoadErrorMessage = _arr_FLoadErrorMessage[0];
		}
		
	}

	public void saveToNode(TElKMIPNode BatchItemNode)
	{
		
		int PayloadIndex;
		
		// Unlike loading, saving throws, so an inconsistent request is never written.
		if (!this.isSet())
		{
			throw new EElKMIPError("Invalid Batch Item");
		}
		
		// The header goes first; addChildNode returns the index of the new payload node for the
		// appends below.
		super.saveToNode(BatchItemNode);
		
		PayloadIndex = BatchItemNode.addChildNode(new TElKMIPNode(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_REQUEST_PAYLOAD)));
		
		// A null or empty identifier is left out.
		if ((FUniqueIdentifier != null ? FUniqueIdentifier.length() : 0)!=0)
		{
			BatchItemNode.getChildNode(PayloadIndex).addChildNode(new TElKMIPNode(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_UNIQUE_IDENTIFIER), 7, FUniqueIdentifier));
		}
		
		// Type 0 means unset and is left out.
		if (FCertificateRequestType > 0)
		{
			BatchItemNode.getChildNode(PayloadIndex).addChildNode(new TElKMIPNode(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_CERTIFICATE_REQUEST_TYPE), 5, FCertificateRequestType, null));
		}
		
		if ((FCertificateRequest != null ? FCertificateRequest.length : 0) > 0)
		{
			BatchItemNode.getChildNode(PayloadIndex).addChildNode(new TElKMIPNode(TByteArrayConst.assign_2(SBKMIPEncodingCommon.SB_KMIP_TAG_CERTIFICATE_REQUEST), 8, FCertificateRequest));
		}
		
		if (FTemplateAttribute.isSet())
		{
			// Only written when the template holds something, so an empty template adds no child.
			FTemplateAttribute.saveToNode(KMIPNodeHelper.getChildNodeAt(BatchItemNode, PayloadIndex, null, BatchItemNode.getChildNode(PayloadIndex)), TSBKMIPTemplateAttributeType.tatDefault);
		}
	
	}

	
	public final void setCertificateRequest(byte[] Value)
	{
		FCertificateRequest = SBUtils.cloneArray(Value);
	}
	
	
	
	
	
	/**
	 * Accepts 1 to 4 only, the same range loadFromNode checks.
	 */
	public final void setCertificateRequestType(int Value)
	{
		if ((Value - 1 < 0) || (Value - 1 >= 4))
		{
			throw new EElKMIPError("Unknown Certificate Request Type");
		}
		
		FCertificateRequestType = Value;
	}

	
	
	
	/**
	 * Not validated; an empty string is simply left out by saveToNode.
	 */
	public void setUniqueIdentifier(String Value)
	{
		FUniqueIdentifier = Value;
	}
}
