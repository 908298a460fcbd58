package obnorix.KMIP.Client;

import app.crypto.support.AnsiString;
import app.crypto.support.ArrayHelper;
import app.crypto.support.DestructibleObject;

import java.util.Date;

import obnorix.Base.ArrayList;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBConstants;
import obnorix.Base.SBDateUtils;
import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TElStream;
import obnorix.Base.TElStringList;
import obnorix.Base.TElX509Certificate;
import obnorix.Base.TElX509CertificateValidateResult;
import obnorix.Base.TSBCertificateValidateEvent;
import obnorix.Base.TSBCertificateValidity;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.Base.TSBInteger;
import obnorix.KMIP.EElKMIPError;
import obnorix.KMIP.SBKMIPCommon;
import obnorix.KMIP.TElKMIPAddAttributeResponse;
import obnorix.KMIP.TElKMIPAttribute;
import obnorix.KMIP.TElKMIPAttributeFactory;
import obnorix.KMIP.TElKMIPAttributesList;
import obnorix.KMIP.TElKMIPBooleanAttribute;
import obnorix.KMIP.TElKMIPCertificateObject;
import obnorix.KMIP.TElKMIPCreateKeyPairResponse;
import obnorix.KMIP.TElKMIPCreateResponse;
import obnorix.KMIP.TElKMIPCryptographicAlgorithmAttribute;
import obnorix.KMIP.TElKMIPCryptographicParameters;
import obnorix.KMIP.TElKMIPCustomAttribute;
import obnorix.KMIP.TElKMIPDateTimeAttribute;
import obnorix.KMIP.TElKMIPDecryptResponse;
import obnorix.KMIP.TElKMIPDestroyResponse;
import obnorix.KMIP.TElKMIPEncoder;
import obnorix.KMIP.TElKMIPEncryptResponse;
import obnorix.KMIP.TElKMIPGetAttributeListResponse;
import obnorix.KMIP.TElKMIPGetAttributesResponse;
import obnorix.KMIP.TElKMIPGetResponse;
import obnorix.KMIP.TElKMIPHashResponse;
import obnorix.KMIP.TElKMIPIntegerAttribute;
import obnorix.KMIP.TElKMIPJSONEncoder;
import obnorix.KMIP.TElKMIPLinkAttribute;
import obnorix.KMIP.TElKMIPLocateResponse;
import obnorix.KMIP.TElKMIPMACResponse;
import obnorix.KMIP.TElKMIPMessageFailedResponse;
import obnorix.KMIP.TElKMIPModifyAttributeResponse;
import obnorix.KMIP.TElKMIPNode;
import obnorix.KMIP.TElKMIPObject;
import obnorix.KMIP.TElKMIPObjectFactory;
import obnorix.KMIP.TElKMIPObjectGroupAttribute;
import obnorix.KMIP.TElKMIPObjectTypeAttribute;
import obnorix.KMIP.TElKMIPPasswordCredential;
import obnorix.KMIP.TElKMIPPrivateKeyObject;
import obnorix.KMIP.TElKMIPPublicKeyObject;
import obnorix.KMIP.TElKMIPQueryResponse;
import obnorix.KMIP.TElKMIPRNGRetrieveResponse;
import obnorix.KMIP.TElKMIPRNGSeedResponse;
import obnorix.KMIP.TElKMIPRegisterResponse;
import obnorix.KMIP.TElKMIPRequestMessage;
import obnorix.KMIP.TElKMIPResponseMessage;
import obnorix.KMIP.TElKMIPSignResponse;
import obnorix.KMIP.TElKMIPSignatureVerifyResponse;
import obnorix.KMIP.TElKMIPStringAttribute;
import obnorix.KMIP.TElKMIPSymmetricKeyObject;
import obnorix.KMIP.TElKMIPTTLVEncoder;
import obnorix.KMIP.TElKMIPTemplateAttribute;
import obnorix.KMIP.TElKMIPUtils;
import obnorix.KMIP.TElKMIPX509CertificateIssuerAttribute;
import obnorix.KMIP.TElKMIPX509CertificateSubjectAttribute;
import obnorix.KMIP.TElKMIPXMLEncoder;

class TElKMIPSession extends DestructibleObject
{
	protected TSBKMIPCryptoEncoderType FEncoderType = TSBKMIPCryptoEncoderType.kcetTTLV;
	protected TElKMIPEncoder FEncoder = new TElKMIPTTLVEncoder();
	protected TSBKMIPCryptoTransportType FTransportType = TSBKMIPCryptoTransportType.kcttTLS;
	protected TElKMIPTransport FTransport = new TElKMIPTLSTransport();
	protected byte[] FData;

	protected TElKMIPClient FClient;
	protected byte[] FCorrelationValue;
	protected int FMajorProtocolVersion;
	protected int FMinorProtocolVersion;
	protected String FUserName;
	protected String FPassword;
	protected String FUniqueIdentifier;
	protected String FPublicUniqueIdentifier;
	protected String FErrorMessage;
	protected int[] FSupportedObjects;
	protected int[] FSupportedOperations;
	protected String[] FAttributeList;
	protected String[] FUniqueIdentifiers;
	protected String FTransportSettings;
	protected ArrayList FAttributes;
	protected boolean FIsSaveAttribute;
	protected TElKMIPAttribute FKMIPAttribute;
	protected TElKMIPObject FKMIPObject;
	protected int FVerifyResult;
	
	static
	{
		fpc_init_typed_consts_helper();
	}

	public final void doAddAttributeCompleted(DestructibleObject sender, TElKMIPAddAttributeResponse result) 
	{
		if (result.getResultStatus() != 0)
		{
			FErrorMessage = result.getResultMessage();
		}
	}

	public final void doCertValidate(DestructibleObject sender, TElX509Certificate certificate, TElX509CertificateValidateResult result) 
	{
		result.Validity = TSBCertificateValidity.cvOk;
	}

	public final void doCreateKeyPairCompleted(DestructibleObject sender, TElKMIPCreateKeyPairResponse result) 
	{
		if (result.getResultStatus() != 0)
		{
			FErrorMessage = result.getResultMessage();
		}
		else
		{
			FUniqueIdentifier = result.getPrivateKeyUniqueIdentifier();
			FPublicUniqueIdentifier = result.getPublicKeyUniqueIdentifier();
		}
	}

	public final void doCreateObjectCompleted(DestructibleObject sender, TElKMIPCreateResponse result) 
	{
		if (result.getResultStatus() != 0)
		{
			FErrorMessage = result.getResultMessage();
		}
		else
		{
			FUniqueIdentifier = result.getUniqueIdentifier();
		}
	}

	public final void doDecryptCompleted(DestructibleObject sender, TElKMIPDecryptResponse result) 
	{
		if (result.getResultStatus() != 0)
		{
			FErrorMessage = result.getResultMessage();
		}
		else
		{
			FCorrelationValue = SBBufferUtils.cloneArray(result.getCorrelationValue());
			FData = SBBufferUtils.cloneArray(result.getData());
		}
	}

	public final void doDestroyCompleted(DestructibleObject sender, TElKMIPDestroyResponse result) 
	{
		if (result.getResultStatus() != 0)
		{
			FErrorMessage = result.getResultMessage();
		}
	}

	public final void doEncryptCompleted(DestructibleObject sender, TElKMIPEncryptResponse result) 
	{
		if (result.getResultStatus() != 0)
		{
			FErrorMessage = result.getResultMessage();
		}
		else
		{
			FCorrelationValue = SBBufferUtils.cloneArray(result.getCorrelationValue());
			FData = SBBufferUtils.cloneArray(result.getData());
		}
	}

	public final void doGetAttributeListCompleted(DestructibleObject sender, TElKMIPGetAttributeListResponse result) 
	{
		if (result.getResultStatus() != 0)
		{
			FErrorMessage = result.getResultMessage();
		}
		else
		{
			String[] names = new String[result.getAttributeNamesCount()];
			ArrayHelper.fillEmptyStrings(names, 0);
			FAttributeList = (String[])ArrayHelper.setLength(FAttributeList, names, false, true);
			for (int i = 0, stop_0 = result.getAttributeNamesCount() - 1; i <= stop_0; i++)
			{
				FAttributeList[i] = result.getAttributeName(i);
			}
		}
	}

	public final void doGetAttributesCompleted(DestructibleObject sender, TElKMIPGetAttributesResponse result) 
	{
		byte[] group = new byte[0];
		byte[] subjectName;
		byte[] issuerName;
		TSBKMIPCryptoObjectType objectType = TSBKMIPCryptoObjectType.cotSymKey;
		int attributeType;
		TElStringList links;
		if (FKMIPAttribute != null)
		{
			{
				Object[] objs = { FKMIPAttribute };
				SBUtils.freeAndNil(objs);
				FKMIPAttribute = (TElKMIPAttribute)objs[0];
			} 
		}
		if (result.getResultStatus() != 0)
		{
			FErrorMessage = result.getResultMessage();
		}
		else if (result.getAttributes().getCount() > 0)
		{
			if (FIsSaveAttribute == false)
			{
				objectType = TSBKMIPCryptoObjectType.cotUnknown;
				subjectName = SBUtils.emptyArray();
				issuerName = SBUtils.emptyArray();
				links = new TElStringList();
				try
				{
					for (int i = 0, stop_0 = result.getAttributes().getCount() - 1; i <= stop_0; i++)
					{
						if (result.getAttributes().getItem(i) instanceof TElKMIPObjectTypeAttribute)
						{
							attributeType = ((TElKMIPObjectTypeAttribute)result.getAttributes().getItem(i)).getValue();
							if (attributeType >= 1)
							{
								switch (attributeType)
								{
									case 1:
										objectType = TSBKMIPCryptoObjectType.cotCert;
										break;
									case 2:
										objectType = TSBKMIPCryptoObjectType.cotSymKey;
										break;
									case 3:
										objectType = TSBKMIPCryptoObjectType.cotPubKey;
										break;
									case 4:
										objectType = TSBKMIPCryptoObjectType.cotPrivKey;
										break;
									default:
										objectType = TSBKMIPCryptoObjectType.cotData;
								}
							}
							else
							{
								objectType = TSBKMIPCryptoObjectType.cotData;
							}
						}
						if (result.getAttributes().getItem(i) instanceof TElKMIPObjectGroupAttribute)
						{
							group = SBBufferUtils.cloneArray(SBUtils.bytesOfString(((TElKMIPObjectGroupAttribute)result.getAttributes().getItem(i)).getValue()));
						}
						if (result.getAttributes().getItem(i) instanceof TElKMIPX509CertificateSubjectAttribute)
						{
							subjectName = SBBufferUtils.cloneArray(((TElKMIPX509CertificateSubjectAttribute)result.getAttributes().getItem(i)).getSubjectDistinguishedName());
						}
						if (result.getAttributes().getItem(i) instanceof TElKMIPX509CertificateIssuerAttribute)
						{
							issuerName = SBBufferUtils.cloneArray(((TElKMIPX509CertificateIssuerAttribute)result.getAttributes().getItem(i)).getIssuerDistinguishedName());
						}
						if ((result.getAttributes().getItem(i) instanceof TElKMIPLinkAttribute))
						{
							if ((((TElKMIPLinkAttribute)result.getAttributes().getItem(i)).getLinkType() == (0x0101))
								|| (((TElKMIPLinkAttribute)result.getAttributes().getItem(i)).getLinkType() == (0x0102))
								|| (((TElKMIPLinkAttribute)result.getAttributes().getItem(i)).getLinkType() == (0x0103)))
							{
								links.add(((TElKMIPLinkAttribute)result.getAttributes().getItem(i)).getObjectIdentifier());
							}
						}
					}
					FAttributes.add(new TElKMIPCryptoKeyContainerObjectContext(result.getUniqueIdentifier(), objectType, group, subjectName, issuerName, links));
				}
				finally
				{
					{
						Object[] objs = { links };
						SBUtils.freeAndNil(objs);
						links = (TElStringList)objs[0];
					}
				}
			}
			else
			{
				TElKMIPAttributeFactory ttmp = new TElKMIPAttributeFactory();
				try
				{
					FKMIPAttribute = ttmp.createInstance(result.getAttributes().getItem(0));
					FKMIPAttribute.assign(result.getAttributes().getItem(0));
				}
				finally
				{
					{
						Object[] objs = { ttmp };
						SBUtils.freeAndNil(objs);
						ttmp = (TElKMIPAttributeFactory)objs[0];
					}
				}
			}
		}
	}

	public final void doGetCompleted(DestructibleObject sender, TElKMIPGetResponse result) 
	{
		if (FKMIPObject != null)
		{
			{
				Object[] objs = { FKMIPObject };
				SBUtils.freeAndNil(objs);
				FKMIPObject = (TElKMIPObject)objs[0];
			} 
		}
		if (result.getResultStatus() != 0)
		{
			FErrorMessage = result.getResultMessage();
		}
		else
		{
			TElKMIPObjectFactory factory = new TElKMIPObjectFactory();
			try
			{
				FKMIPObject = factory.createInstance(result.getReturnedObject());
				FKMIPObject.assign(result.getReturnedObject());
			}
			catch (Exception e)
			{
				if ((SBDumper.Dumper != null) && (!(SBDumper.Dumper.getLevel().fpcOrdinal() == 0)))
					SBDumper.Dumper.writeException(TSBDumperDetailLevel.ddlError, "", "KMIPClient", "SBCryptoProvKMIP", "TElKMIPSession", "DoGetCompleted", e);
				FErrorMessage = e.getMessage();
			}
			finally
			{
				{
					Object[] objs = { factory };
					SBUtils.freeAndNil(objs);
					factory = (TElKMIPObjectFactory)objs[0];
				}
			}
		}
	}

	public final void doGetResponse(DestructibleObject sender, TElStream data) 
	{
		TElKMIPResponseMessage resp = new TElKMIPResponseMessage();
		TElKMIPNode node = new TElKMIPNode();
		try
		{
			data.setPosition(0);
			FEncoder.decode(data, node);
			resp.loadFromNode(node, true);
			FClient.processResponse(resp);
		}
		catch (Exception e)
		{
			if ((SBDumper.Dumper != null) && (!(SBDumper.Dumper.getLevel().fpcOrdinal() == 0)))
				SBDumper.Dumper.writeException(TSBDumperDetailLevel.ddlError, "", "KMIPClient", "SBCryptoProvKMIP", "TElKMIPSession", "DoGetResponse", e);
			FErrorMessage = e.getMessage();
		}
		finally
		{
			{
				Object[] objs = { resp };
				SBUtils.freeAndNil(objs);
				resp = (TElKMIPResponseMessage)objs[0];
			}
			{
				Object[] objs = { node };
				SBUtils.freeAndNil(objs);
				node = (TElKMIPNode)objs[0];
			}
		}
	}

	public final void doHashCompleted(DestructibleObject sender, TElKMIPHashResponse result) 
	{
		if (result.getResultStatus() != 0)
		{
			FErrorMessage = result.getResultMessage();
		}
		else
		{
			FCorrelationValue = SBBufferUtils.cloneArray(result.getCorrelationValue());
			FData = SBBufferUtils.cloneArray(result.getData());
		}
	}

	public final void doLocateCompleted(DestructibleObject sender, TElKMIPLocateResponse result) 
	{
		if (result.getResultStatus() != 0)
		{
			FErrorMessage = result.getResultMessage();
		}
		else
		{
			String[] identifiers = new String[result.getUniqueIdentifiersCount()];
			ArrayHelper.fillEmptyStrings(identifiers, 0);
			FUniqueIdentifiers = (String[])ArrayHelper.setLength(FUniqueIdentifiers, identifiers, false, true);
			if (result.getUniqueIdentifiersCount() <= 0)
			{
				FUniqueIdentifier = "";
			}
			else
			{
				FUniqueIdentifier = result.getUniqueIdentifier(0);
				for (int i = 0, stop_0 = result.getUniqueIdentifiersCount() - 1; i <= stop_0; i++)
				{
					FUniqueIdentifiers[i] = result.getUniqueIdentifier(i);
				}
			}
		}
	}

	public final void doMACCompleted(DestructibleObject sender, TElKMIPMACResponse result) 
	{
		if (result.getResultStatus() != 0)
		{
			FErrorMessage = result.getResultMessage();
		}
		else
		{
			FCorrelationValue = SBBufferUtils.cloneArray(result.getCorrelationValue());
			FData = SBBufferUtils.cloneArray(result.getMACData());
		}
	}

	public final void doMessageFailed(DestructibleObject sender, TElKMIPMessageFailedResponse failedResponse) 
	{
		FErrorMessage = failedResponse.getResultMessage();
	}

	public final void doModifyAttributeCompleted(DestructibleObject sender, TElKMIPModifyAttributeResponse result) 
	{
		if (result.getResultStatus() != 0)
		{
			FErrorMessage = result.getResultMessage();
		}
	}

	public final void doQueryCompleted(DestructibleObject sender, TElKMIPQueryResponse result) 
	{
		if (result.getResultStatus() != 0)
		{
			FErrorMessage = result.getResultMessage();
		}
		else
		{
			if (result.getObjectTypeCount() > 0)
			{
				FSupportedObjects = (int[])ArrayHelper.setLength(FSupportedObjects, new int[result.getObjectTypeCount()], false, true);
				for (int i = 0, stop_0 = result.getObjectTypeCount() - 1; i <= stop_0; i++)
				{
					FSupportedObjects[i] = (int)result.getObjectType(i);
				}
			}
			if (result.getOperationCount() > 0)
			{
				FSupportedOperations = (int[])ArrayHelper.setLength(FSupportedOperations, new int[result.getOperationCount()], false, true);
				for (int i = 0, stop_1 = result.getOperationCount() - 1; i <= stop_1; i++)
				{
					FSupportedOperations[i] = (int)result.getOperation(i);
				}
			}
		}
	}

	public final void doRNGRetrieveCompleted(DestructibleObject sender, TElKMIPRNGRetrieveResponse result) 
	{
		if (result.getResultStatus() != 0)
		{
			FErrorMessage = result.getResultMessage();
		}
		else
		{
			FData = SBBufferUtils.cloneArray(result.getData());
		}
	}

	public final void doRNGSeedCompleted(DestructibleObject sender, TElKMIPRNGSeedResponse result) 
	{
		if (result.getResultStatus() != 0)
		{
			FErrorMessage = result.getResultMessage();
		}
	}

	public final void doRegisterObjectCompleted(DestructibleObject sender, TElKMIPRegisterResponse result) 
	{
		if (result.getResultStatus() != 0)
		{
			FErrorMessage = result.getResultMessage();
		}
		else
		{
			FUniqueIdentifier = result.getUniqueIdentifier();
		}
	}

	public final void doSignCompleted(DestructibleObject sender, TElKMIPSignResponse result) 
	{
		if (result.getResultStatus() != 0)
		{
			FErrorMessage = result.getResultMessage();
		}
		else
		{
			FCorrelationValue = SBBufferUtils.cloneArray(result.getCorrelationValue());
			FData = SBBufferUtils.cloneArray(result.getSignatureData());
		}
	}

	public final void doSignatureVerifyCompleted(DestructibleObject sender, TElKMIPSignatureVerifyResponse result) 
	{
		// verification result codes: 0 valid, 1 invalid signature, 2 failed with reason 1, 3 general error
		int tmp;
		if (result.getResultStatus() != 0)
		{
			FErrorMessage = result.getResultMessage();
			if (result.getResultReason() == (0x000001))
				tmp = 2;
			else
				tmp = 3;
		}
		else
		{
			FCorrelationValue = SBBufferUtils.cloneArray(result.getCorrelationValue());
			FData = SBBufferUtils.cloneArray(result.getData());
			switch ((int)result.getValidityIndicator())
			{
				case (0x000001):
					tmp = 0;
					break;
				case (0x000002):
					tmp = 1;
					break;
				default:
					tmp = 3;
			}
		}
		FVerifyResult = tmp;
	}

	public static void fpc_init_typed_consts_helper()
	{
	}

	public static final TElKMIPAttribute attributeFromByteArray(AddEditAttributeScope scope, String attributeName, byte[] attributeValue, int attributeIndex) 
	{
		TElKMIPAttribute result = null;
		
		if ((attributeValue == null) || (attributeValue.length == 0))
			return result;
		TElKMIPAttributeFactory factory =  new TElKMIPAttributeFactory();
		try
		{
			result = factory.createInstance(attributeName);
			try
			{
				if (result instanceof TElKMIPStringAttribute)
					((TElKMIPStringAttribute)result).setValue(SBUtils.stringOfBytes(attributeValue));
				else if (result instanceof TElKMIPIntegerAttribute)
					((TElKMIPIntegerAttribute)result).setValue(scope.self.getIntegerValue(attributeValue));
				else if (result instanceof TElKMIPDateTimeAttribute)
					((TElKMIPDateTimeAttribute)result).setValue(SBCryptoProvKMIP.getDateTimeValue(attributeValue));
				else if (result instanceof TElKMIPBooleanAttribute)
					((TElKMIPBooleanAttribute)result).setValue(SBCryptoProvKMIP.getBooleanValue(attributeValue));
				else if (result instanceof TElKMIPCustomAttribute)
					((TElKMIPCustomAttribute)result).setValue(SBUtils.stringOfBytes(attributeValue));
				else
				{
					TElKMIPNode node = new TElKMIPNode();
					TElKMIPTTLVEncoder encoder = new TElKMIPTTLVEncoder();
					try
					{
						encoder.decode(attributeValue, node);
						result.loadFromNode(node);
					}
					finally
					{
						{
							Object[] objs = { node };
							SBUtils.freeAndNil(objs);
							node = (TElKMIPNode)objs[0];
						}
						{
							Object[] objs = { encoder };
							SBUtils.freeAndNil(objs);
							encoder = (TElKMIPTTLVEncoder)objs[0];
						}
					}
				}
				result.setIndex(attributeIndex);
			}
			catch (Throwable e)
			{
				// a value that cannot be applied yields no attribute
				{
					Object[] objs = { result };
					SBUtils.freeAndNil(objs);
					result = (TElKMIPAttribute)objs[0];
				}
			}
		}
		finally
		{
			{
				Object[] objs = { factory };
				SBUtils.freeAndNil(objs);
				factory = (TElKMIPAttributeFactory)objs[0];
			}
		}
		return result;
	}

	public static final byte[] attributeValueAsByteArray(AttributeValueScope scope, TElKMIPAttribute attribute) 
	{
		byte[] result = new byte[0];
		if (attribute instanceof TElKMIPStringAttribute)
			result = SBUtils.bytesOfString(((TElKMIPStringAttribute)attribute).getValue());
		else if (attribute instanceof TElKMIPIntegerAttribute)
			result = scope.self.setIntegerValue(((TElKMIPIntegerAttribute)attribute).getValue());
		else if (attribute instanceof TElKMIPDateTimeAttribute)
			result = scope.self.setDateTimeValue(((TElKMIPDateTimeAttribute)attribute).getValue());
		else if (attribute instanceof TElKMIPBooleanAttribute)
			result = scope.self.setBooleanValue(((TElKMIPBooleanAttribute)attribute).getValue());
		else if (attribute instanceof TElKMIPCustomAttribute)
			result = SBUtils.bytesOfString(((TElKMIPCustomAttribute)attribute).getValue());
		else
		{
			TElKMIPNode node = new TElKMIPNode();
			TElKMIPTTLVEncoder encoder = new TElKMIPTTLVEncoder();
			try
			{
				attribute.saveToNode(node, false);
				result = encoder.encode(node);
			}
			finally
			{
				{
					Object[] objs = { node };
					SBUtils.freeAndNil(objs);
					node = (TElKMIPNode)objs[0];
				}
				{
					Object[] objs = { encoder };
					SBUtils.freeAndNil(objs);
					encoder = (TElKMIPTTLVEncoder)objs[0];
				}
			}
		}
		return result;
	}

	public TElKMIPSession()
	{
		this.setupTransport();
		FClient = new TElKMIPClient();
		FClient.setOnMessageFailed(new TSBKMIPMessageFailedEvent(this, "doMessageFailed", new Class[] { DestructibleObject.class, TElKMIPMessageFailedResponse.class }));
		FClient.setOnCreateObjectCompleted(new TSBKMIPCreateObjectCompletedEvent(this, "doCreateObjectCompleted", new Class[] { DestructibleObject.class, TElKMIPCreateResponse.class }));
		FClient.setOnCreateKeyPairCompleted(new TSBKMIPCreateKeyPairCompletedEvent(this, "doCreateKeyPairCompleted", new Class[] { DestructibleObject.class, TElKMIPCreateKeyPairResponse.class }));
		FClient.setOnRegisterObjectCompleted(new TSBKMIPRegisterObjectCompletedEvent(this, "doRegisterObjectCompleted", new Class[] { DestructibleObject.class, TElKMIPRegisterResponse.class }));
		FClient.setOnQueryCompleted(new TSBKMIPQueryCompletedEvent(this, "doQueryCompleted", new Class[] { DestructibleObject.class, TElKMIPQueryResponse.class }));
		FClient.setOnGetObjectCompleted(new TSBKMIPGetObjectCompletedEvent(this, "doGetCompleted", new Class[] { DestructibleObject.class, TElKMIPGetResponse.class }));
		FClient.setOnEncryptCompleted(new TSBKMIPEncryptCompletedEvent(this, "doEncryptCompleted", new Class[] { DestructibleObject.class, TElKMIPEncryptResponse.class }));
		FClient.setOnDecryptCompleted(new TSBKMIPDecryptCompletedEvent(this, "doDecryptCompleted", new Class[] { DestructibleObject.class, TElKMIPDecryptResponse.class }));
		FClient.setOnSignCompleted(new TSBKMIPSignCompletedEvent(this, "doSignCompleted", new Class[] { DestructibleObject.class, TElKMIPSignResponse.class }));
		FClient.setOnSignatureVerifyCompleted(new TSBKMIPSignatureVerifyCompletedEvent(this, "doSignatureVerifyCompleted", new Class[] { DestructibleObject.class, TElKMIPSignatureVerifyResponse.class }));
		FClient.setOnDestroyObjectCompleted(new TSBKMIPDestroyObjectCompletedEvent(this, "doDestroyCompleted", new Class[] { DestructibleObject.class, TElKMIPDestroyResponse.class }));
		FClient.setOnGetAttributeListCompleted(new TSBKMIPGetAttributeListCompletedEvent(this, "doGetAttributeListCompleted", new Class[] { DestructibleObject.class, TElKMIPGetAttributeListResponse.class }));
		FClient.setOnGetAttributesCompleted(new TSBKMIPGetAttributesCompletedEvent(this, "doGetAttributesCompleted", new Class[] { DestructibleObject.class, TElKMIPGetAttributesResponse.class }));
		FClient.setOnAddAttributeCompleted(new TSBKMIPAddAttributeCompletedEvent(this, "doAddAttributeCompleted", new Class[] { DestructibleObject.class, TElKMIPAddAttributeResponse.class }));
		FClient.setOnModifyAttributeCompleted(new TSBKMIPModifyAttributeCompletedEvent(this, "doModifyAttributeCompleted", new Class[] { DestructibleObject.class, TElKMIPModifyAttributeResponse.class }));
		FClient.setOnLocateCompleted(new TSBKMIPLocateCompletedEvent(this, "doLocateCompleted", new Class[] { DestructibleObject.class, TElKMIPLocateResponse.class }));
		FClient.setOnHashCompleted(new TSBKMIPHashCompletedEvent(this, "doHashCompleted", new Class[] { DestructibleObject.class, TElKMIPHashResponse.class }));
		FClient.setOnMACCompleted(new TSBKMIPMACCompletedEvent(this, "doMACCompleted", new Class[] { DestructibleObject.class, TElKMIPMACResponse.class }));
		FClient.setOnRNGSeedCompleted(new TSBKMIPRNGSeedCompletedEvent(this, "doRNGSeedCompleted", new Class[] { DestructibleObject.class, TElKMIPRNGSeedResponse.class }));
		FClient.setOnRNGRetrieveCompleted(new TSBKMIPRNGRetrieveCompletedEvent(this, "doRNGRetrieveCompleted", new Class[] { DestructibleObject.class, TElKMIPRNGRetrieveResponse.class }));
		FMajorProtocolVersion = 1;
		FMinorProtocolVersion = 3;
		FUserName = "anonymous";
		FPassword = "";
		FUniqueIdentifier = "";
		FPublicUniqueIdentifier = "";
		FErrorMessage = "";
		FSupportedObjects = new int[0];
		FSupportedOperations = new int[0];
		FAttributeList = new String[0];
		ArrayHelper.fillEmptyStrings(FAttributeList, 0);
		FTransportSettings = "";
		FAttributes = new ArrayList();
	}

	@Override
	public void Destroy()
	{
		{
			Object[] objs = { FClient };
			SBUtils.freeAndNil(objs);
			FClient = (TElKMIPClient)objs[0];
		} 
		{
			Object[] objs = { FTransport };
			SBUtils.freeAndNil(objs);
			FTransport = (TElKMIPTransport)objs[0];
		} 
		{
			Object[] objs = { FEncoder };
			SBUtils.freeAndNil(objs);
			FEncoder = (TElKMIPEncoder)objs[0];
		} 
		this.clearAttributes();
		{
			Object[] objs = { FAttributes };
			SBUtils.freeAndNil(objs);
			FAttributes = (ArrayList)objs[0];
		} 
		{
			int[][] arrs = new int[1][];
			ArrayHelper.fillEmptyArrays(arrs, 0);
			arrs[0] = FSupportedObjects;
			SBUtils.releaseArray(arrs);
			FSupportedObjects = arrs[0];
		}
		{
			int[][] arrs = new int[1][];
			ArrayHelper.fillEmptyArrays(arrs, 0);
			arrs[0] = FSupportedOperations;
			SBUtils.releaseArray(arrs);
			FSupportedOperations = arrs[0];
		}
		{
			String[][] arrs = new String[1][];
			ArrayHelper.fillEmptyArrays(arrs, 0);
			arrs[0] = FAttributeList;
			SBUtils.releaseArray(arrs);
			FAttributeList = arrs[0];
		}
		if (FKMIPObject != null)
		{
			{
				Object[] objs = { FKMIPObject };
				SBUtils.freeAndNil(objs);
				FKMIPObject = (TElKMIPObject)objs[0];
			} 
		}
		if (FKMIPAttribute != null)
		{
			{
				Object[] objs = { FKMIPAttribute };
				SBUtils.freeAndNil(objs);
				FKMIPAttribute = (TElKMIPAttribute)objs[0];
			} 
		}
		super.Destroy();
	}

	public final void addEditAttribute(String uniqueIdentifier, byte[] attributeNameArray, byte[] attributeValueArray) 
	{
		AddEditAttributeScope scope = new AddEditAttributeScope();
		
		
		scope.self = this;
			this.initRequest();
			scope.self.FClient.getAttributeList(uniqueIdentifier, null);
			scope.self.sendRequest();
			if (SBStrUtils.stringIsEmpty(scope.self.FErrorMessage))
			{
				String attributeName = SBUtils.stringOfBytes(attributeNameArray);
				TElKMIPAttribute attribute = attributeFromByteArray(scope, attributeName, attributeValueArray, 0);
				if (attribute == null)
					scope.self.FErrorMessage = "Unsupported attribute";
				else
					try
					{
						// an attribute already present on the object is modified, otherwise added
						boolean isModify = false;
						for (int i = 0, stop_0 = (scope.self.FAttributeList == null)?-1:scope.self.FAttributeList.length - 1; i <= stop_0; i++)
						{
							isModify = SBStrUtils.stringEquals(attributeName, scope.self.FAttributeList[i]);
							if (isModify)
								break;
						}
						this.initRequest();
						if (isModify)
							scope.self.FClient.modifyAttribute(attribute, uniqueIdentifier, null);
						else
							scope.self.FClient.addAttribute(attribute, uniqueIdentifier, null);
						scope.self.sendRequest();
					}
					finally
					{
						{
							Object[] objs = { attribute };
							SBUtils.freeAndNil(objs);
							attribute = (TElKMIPAttribute)objs[0];
						}
					}
			}
			if (!SBStrUtils.stringIsEmpty(scope.self.FErrorMessage))
				throw new EElKMIPCryptoProviderError(scope.self.FErrorMessage);
		
	}

	public final void assign(TElKMIPSession source) 
	{
		setEncoderType(source.getEncoderType());
		setTransportType(source.getTransportType());
		setServerBaseURL(source.getServerBaseURL());
		FMajorProtocolVersion = source.getMajorProtocolVersion();
		FMinorProtocolVersion = source.getMinorProtocolVersion();
		FUserName = source.getUserName();
		FPassword = source.getPassword();
	}

	public final void clearAttributes() 
	{
		for (int i = 0, stop_0 = FAttributes.getCount() - 1; i <= stop_0; i++)
		{
			((TElKMIPCryptoKeyContainerObjectContext)FAttributes.getItem(i)).Free();
		}
		FAttributes.clear();
	}

	public final void createKey(int algorithm, int bits, String[] uniqueIdentifier) 
	{
		uniqueIdentifier[0] = "";
		
		
		TElKMIPTemplateAttribute attributes = new TElKMIPTemplateAttribute();
		try
		{
			attributes.addCryptographicAlgorithm(SBKMIPCommon.kmipSymmetricKeyAlgorithm(algorithm));
			if (bits > 0)
				attributes.addCryptographicLength(bits);
			attributes.addCryptographicUsageMask((0x00001|0x00002|0x00004|0x00008|0x00080|0x00100|0x00200));
			this.initRequest();
			FClient.createObject((0x00002), attributes, null);
			this.sendRequest();
		}
		finally
		{
			{
				Object[] objs = { attributes };
				SBUtils.freeAndNil(objs);
				attributes = (TElKMIPTemplateAttribute)objs[0];
			}
		}
		if (!SBStrUtils.stringIsEmpty(FErrorMessage))
			throw new EElKMIPCryptoProviderError(FErrorMessage);
		else
			uniqueIdentifier[0] = FUniqueIdentifier;
		
	}

	public final void createKeyLink(String privateUniqueIdentifier, String publicUniqueIdentifier) 
	{
		
		
		TElKMIPLinkAttribute privLink = new TElKMIPLinkAttribute((0x0103), privateUniqueIdentifier, 0);
		TElKMIPLinkAttribute pubLink = new TElKMIPLinkAttribute((0x0102), publicUniqueIdentifier, 0);
		try
		{
			this.initRequest();
			FClient.addAttribute(pubLink, privateUniqueIdentifier, null);
			FClient.addAttribute(privLink, publicUniqueIdentifier, null);
			this.sendRequest();
		}
		finally
		{
			{
				Object[] objs = { privLink };
				SBUtils.freeAndNil(objs);
				privLink = (TElKMIPLinkAttribute)objs[0];
			}
			{
				Object[] objs = { pubLink };
				SBUtils.freeAndNil(objs);
				pubLink = (TElKMIPLinkAttribute)objs[0];
			}
		}
		if (!SBStrUtils.stringIsEmpty(FErrorMessage))
			throw new EElKMIPCryptoProviderError(FErrorMessage);
	}

	public final void createKeyPair(int algorithm, int bits, int curve, String[] privateUniqueIdentifer, String[] publicUniqueIdentifer) 
	{
		int curveId;
		privateUniqueIdentifer[0] = "";
		publicUniqueIdentifer[0] = "";
		
		
		 
		TElKMIPTemplateAttribute attributes = new TElKMIPTemplateAttribute();
		try
		{
			attributes.addCryptographicAlgorithm(SBKMIPCommon.kmipPublicKeyAlgorithm(algorithm));
			if (bits > 0)
				attributes.addCryptographicLength(bits);
			curveId = SBKMIPCommon.kmipEllipticCurve(curve);
			if (curveId != (-1))
				attributes.addCryptographicDomainParameters(0, curveId);
			attributes.addCryptographicUsageMask((0x00001|0x00002|0x00004|0x00008|0x00080|0x00100|0x00200));
			this.initRequest();
			FClient.createKeyPair(attributes, null, null, null);
			this.sendRequest();
		}
		finally
		{
			{
				Object[] objs = { attributes };
				SBUtils.freeAndNil(objs);
				attributes = (TElKMIPTemplateAttribute)objs[0];
			}
		}
		if (!SBStrUtils.stringIsEmpty(FErrorMessage))
			throw new EElKMIPCryptoProviderError(FErrorMessage);
		else
		{
			privateUniqueIdentifer[0] = FUniqueIdentifier;
			publicUniqueIdentifer[0] = FPublicUniqueIdentifier;
		}
		
	}

	public final void deactivateObjectIfActive(String uniqueIdentifier) 
	{
		if (getIntegerValue(getAttributeValue(uniqueIdentifier, SBUtils.bytesOfString("State"), setIntegerValue(0))) == (0x00002))
			addEditAttribute(uniqueIdentifier, SBUtils.bytesOfString("Deactivation Date"), setDateTimeValue(SBDateUtils.dateTimeAddMinutes(SBDateUtils.dateTimeUtcNow(), -1)));
	}

	public final byte[] decrypt(String keyUniqueIdentifier, byte[] data) 
	{
		byte[] result = new byte[0];
		
		
		
		TElKMIPCryptographicParameters parameters = new TElKMIPCryptographicParameters();
		try
		{
			this.initRequest();
			FClient.decrypt(keyUniqueIdentifier, parameters, data, null, null, false, false, null);
			this.sendRequest();
		}
		finally
		{
			{
				Object[] objs = { parameters };
				SBUtils.freeAndNil(objs);
				parameters = (TElKMIPCryptographicParameters)objs[0];
			}
		}
		if (!SBStrUtils.stringIsEmpty(FErrorMessage))
			throw new EElKMIPCryptoProviderError(FErrorMessage);
		else
			result = FData;
		return result;
	}

	public final byte[] decryptFinal(String keyUniqueIdentifier, byte[] data) 
	{
		byte[] result = new byte[0];
		
		
		
		this.initRequest();
		FClient.decrypt(keyUniqueIdentifier, null, null, null, data, false, true, null);
		this.sendRequest();
		if (!SBStrUtils.stringIsEmpty(FErrorMessage))
			throw new EElKMIPCryptoProviderError(FErrorMessage);
		else
			result = FData;
		return result;
	}

	public final byte[] decryptInit(String keyUniqueIdentifier, int mode, int padding, byte[] iv, int authTagLen) 
	{
		byte[] result = new byte[0];
		
		
		
		TElKMIPCryptographicParameters parameters = new TElKMIPCryptographicParameters();
		try
		{
			int KMIPMode = SBCryptoProvKMIP.kmipMode(mode);
			if (KMIPMode != (-1))
				parameters.setBlockCipherMode(KMIPMode);
			int KMIPPadding = SBCryptoProvKMIP.kmipPadding(padding);
			if (KMIPPadding != (-1))
				parameters.setPaddingMethod(KMIPPadding);
			parameters.setTagLength(authTagLen);
			this.initRequest();
			FClient.decrypt(keyUniqueIdentifier, parameters, null, iv, null, true, false, null);
			this.sendRequest();
			if (!SBStrUtils.stringIsEmpty(FErrorMessage))
				throw new EElKMIPCryptoProviderError(FErrorMessage);
			else
				result = FCorrelationValue;
		}
		finally
		{
			{
				Object[] objs = { parameters };
				SBUtils.freeAndNil(objs);
				parameters = (TElKMIPCryptographicParameters)objs[0];
			}
		}
		return result;
	}

	public final void decryptUpdate(String keyUniqueIdentifier, byte[] data, byte[] returnValue) 
	{
		
		
		
		this.initRequest();
		FClient.decrypt(keyUniqueIdentifier, null, data, null, returnValue, false, false, null);
		this.sendRequest();
		if (!SBStrUtils.stringIsEmpty(FErrorMessage))
			throw new EElKMIPCryptoProviderError(FErrorMessage);
	}

	public final void destroyKeyPair(String privateKeyUniqueIdentifier, String publicKeyUniqueIdentifier) 
	{
		
		
		this.initRequest();
		FClient.destroyObject(privateKeyUniqueIdentifier, null);
		FClient.destroyObject(publicKeyUniqueIdentifier, null);
		this.sendRequest();
		if (!SBStrUtils.stringIsEmpty(FErrorMessage))
			throw new EElKMIPCryptoProviderError(FErrorMessage);
	}

	public final void destroyObject(String uniqueIdentifier) 
	{
		this.initRequest();
		FClient.destroyObject(uniqueIdentifier, null);
		this.sendRequest();
		if (!SBStrUtils.stringIsEmpty(FErrorMessage))
			throw new EElKMIPCryptoProviderError(FErrorMessage);
	}

	public final byte[] encrypt(String keyUniqueIdentifier, byte[] data) 
	{
		byte[] result = new byte[0];
		
		
		
		
		TElKMIPCryptographicParameters parameters = new TElKMIPCryptographicParameters();
		try
		{
			this.initRequest();
			FClient.encrypt(keyUniqueIdentifier, parameters, data, null, null, false, false, null);
			this.sendRequest();
		}
		finally
		{
			{
				Object[] objs = { parameters };
				SBUtils.freeAndNil(objs);
				parameters = (TElKMIPCryptographicParameters)objs[0];
			}
		}
		if (!SBStrUtils.stringIsEmpty(FErrorMessage))
			throw new EElKMIPCryptoProviderError(FErrorMessage);
		else
			result = FData;
		return result;
	}

	public final byte[] encryptFinal(String keyUniqueIdentifier, byte[] data) 
	{
		byte[] result = new byte[0];
		
		
		
		
		this.initRequest();
		FClient.encrypt(keyUniqueIdentifier, null, null, null, data, false, true, null);
		this.sendRequest();
		if (!SBStrUtils.stringIsEmpty(FErrorMessage))
			throw new EElKMIPCryptoProviderError(FErrorMessage);
		else
			result = FData;
		return result;
	}

	public final byte[] encryptInit(String keyUniqueIdentifier, int mode, int padding, byte[] iv, int authTagLen) 
	{
		byte[] result = new byte[0];
		
		
		
		
		TElKMIPCryptographicParameters parameters = new TElKMIPCryptographicParameters();
		try
		{
			int KMIPMode = SBCryptoProvKMIP.kmipMode(mode);
			if (KMIPMode != (-1))
				parameters.setBlockCipherMode(KMIPMode);
			int KMIPPadding = SBCryptoProvKMIP.kmipPadding(padding);
			if (KMIPPadding != (-1))
				parameters.setPaddingMethod(KMIPPadding);
			parameters.setTagLength(authTagLen);
			this.initRequest();
			FClient.encrypt(keyUniqueIdentifier, parameters, null, iv, null, true, false, null);
			this.sendRequest();
			if (!SBStrUtils.stringIsEmpty(FErrorMessage))
				throw new EElKMIPCryptoProviderError(FErrorMessage);
			else
				result = FCorrelationValue;
		}
		finally
		{
			{
				Object[] objs = { parameters };
				SBUtils.freeAndNil(objs);
				parameters = (TElKMIPCryptographicParameters)objs[0];
			}
		}
		return result;
	}

	public final void encryptUpdate(String keyUniqueIdentifier, byte[] data, byte[] returnValue) 
	{
		
		
		
		
		this.initRequest();
		FClient.encrypt(keyUniqueIdentifier, null, data, null, returnValue, false, false, null);
		this.sendRequest();
		if (!SBStrUtils.stringIsEmpty(FErrorMessage))
			throw new EElKMIPCryptoProviderError(FErrorMessage);
	}

	public final String findAssociatedKey(String keyUniqueIdentifier, boolean isPrivate) 
	{
		String result = "";
		
		
		TElKMIPAttributesList attributes = new TElKMIPAttributesList();
		try
		{
			if (isPrivate == false)
				attributes.addLink((0x0102), keyUniqueIdentifier, 0);
			else
				attributes.addLink((0x0103), keyUniqueIdentifier, 0);
			this.initRequest();
			FClient.locate(attributes, 1, 0, 1, 0, null);
			this.sendRequest();
			if (!SBStrUtils.stringIsEmpty(FErrorMessage))
				result = "";
			else
				result = FUniqueIdentifier;
		}
		finally
		{
			{
				Object[] objs = { attributes };
				SBUtils.freeAndNil(objs);
				attributes = (TElKMIPAttributesList)objs[0];
			}
		}
		return result;
	}

	public final byte[] getAttributeValue(String uniqueIdentifier, byte[] attributeNameArray, byte[] defaultValue) 
	{
		byte[] result = null;
		
		AttributeValueScope scope = new AttributeValueScope();
		
		String[] attributeName = new String[0];
		ArrayHelper.fillEmptyStrings(attributeName, 0);
		
		
		
		scope.self = this;
			FIsSaveAttribute = true;
			this.initRequest();
			String[] names = new String[1];
			ArrayHelper.fillEmptyStrings(names, 0);
			attributeName = (String[])ArrayHelper.setLength(attributeName, names, false, true);
			attributeName[0] = SBUtils.stringOfBytes(attributeNameArray);
			scope.self.FClient.getAttributes(uniqueIdentifier, attributeName, null);
			scope.self.sendRequest();
			if (!SBStrUtils.stringIsEmpty(scope.self.FErrorMessage))
				throw new EElKMIPCryptoProviderError(scope.self.FErrorMessage);
			if (scope.self.FKMIPAttribute != null)
				result =  attributeValueAsByteArray(scope, scope.self.FKMIPAttribute);
			else
				result = defaultValue;
		
		return result;
	}

	public TSBKMIPCryptoEncoderType getEncoderType()
	{
		return FEncoderType;
	}

	public final int getIntegerValue(byte[] array) 
	{
		int result = 0;
		if ((array == null) || (array.length != 4))
			throw new EElKMIPError("Invalid integer value");
		result = ((int)array[1] & 0xff) << 16 | ((int)array[0] & 0xff) << 24 | ((int)array[2] & 0xff) << 8 | ((int)array[3] & 0xff);
		return result;
	}

	public final int getKeyAlgorithm(String uniqueIdentifier) 
	{
		int result = 32767;
		
		
		
		TSBInteger defaultValue = new TSBInteger();
		
		
		
		
		String[] attributeName = new String[0];
		ArrayHelper.fillEmptyStrings(attributeName, 0);
		FIsSaveAttribute = true;
		this.initRequest();
		String[] names = new String[1];
		ArrayHelper.fillEmptyStrings(names, 0);
		attributeName = (String[])ArrayHelper.setLength(attributeName, names, false, true);
		attributeName[0] = "Cryptographic Algorithm";
		FClient.getAttributes(uniqueIdentifier, attributeName, null);
		this.sendRequest();
		if (!SBStrUtils.stringIsEmpty(FErrorMessage))
			throw new EElKMIPCryptoProviderError(FErrorMessage);
		if (FKMIPAttribute != null)
		{
			if (FKMIPAttribute instanceof TElKMIPCryptographicAlgorithmAttribute)
			{
				// 32767 marks an algorithm that is not a symmetric one
				result = SBKMIPCommon.symmetricKeyAlgorithmFromKMIP(((TElKMIPCryptographicAlgorithmAttribute)FKMIPAttribute).getValue(), defaultValue);
				if (result == 32767)
					result = SBKMIPCommon.publicKeyAlgorithmFromKMIP(((TElKMIPCryptographicAlgorithmAttribute)FKMIPAttribute).getValue());
			}
		}
		
		return result;
	}

	public int getMajorProtocolVersion()
	{
		return FMajorProtocolVersion;
	}

	public int getMinorProtocolVersion()
	{
		return FMinorProtocolVersion;
	}

	public String getPassword()
	{
		return FPassword;
	}

	public final String getServerBaseURL()
	{
		return FTransport.getBaseURL();
	}

	public TSBKMIPCryptoTransportType getTransportType()
	{
		return FTransportType;
	}

	public String getUserName()
	{
		return FUserName;
	}

	public final byte[] hashFinal(String keyUniqueIdentifier, int algorithm, byte[] data) 
	{
		byte[] result = new byte[0];
		this.initRequest();
		if (!SBConstants.isHashAlgorithm(algorithm))
			FClient.mac(keyUniqueIdentifier, null, null, data, false, true, null);
		else
			FClient.hash(null, null, data, false, true, null);
		this.sendRequest();
		if (!SBStrUtils.stringIsEmpty(FErrorMessage))
			throw new EElKMIPCryptoProviderError(FErrorMessage);
		else
			result =  FData;
		return result;
	}

	public final byte[] hashInit(String keyUniqueIdentifier, int algorithm) 
	{
		byte[] result = new byte[0];
		
		
		
		
		
		TElKMIPCryptographicParameters parameters = new TElKMIPCryptographicParameters();
		try
		{
			this.initRequest();
			if (!SBConstants.isHashAlgorithm(algorithm))
			{
				parameters.setCryptographicAlgorithm(SBKMIPCommon.kmiphmacAlgorithm(algorithm));
				FClient.mac(keyUniqueIdentifier, parameters, null, null, true, false, null);
			}
			else
			{
				parameters.setHashAlgorithm(SBKMIPCommon.kmipHashAlgorithm(algorithm));
				FClient.hash(parameters, null, null, true, false, null);
			}
			this.sendRequest();
			if (!SBStrUtils.stringIsEmpty(FErrorMessage))
				throw new EElKMIPCryptoProviderError(FErrorMessage);
			else
				result = FCorrelationValue;
		}
		finally
		{
			{
				Object[] objs = { parameters };
				SBUtils.freeAndNil(objs);
				parameters = (TElKMIPCryptographicParameters)objs[0];
			}
		}
		return result;
	}

	public final void hashUpdate(String keyUniqueIdentifier, int algorithm, byte[] data, byte[] returnValue) 
	{
		
		
		
		
		this.initRequest();
		if (!SBConstants.isHashAlgorithm(algorithm))
		{
			FClient.mac(keyUniqueIdentifier, null, data, returnValue, false, false, null);
		}
		else
		{
			FClient.hash(null, data, returnValue, false, false, null);
		}
		this.sendRequest();
		if (!SBStrUtils.stringIsEmpty(FErrorMessage))
			throw new EElKMIPCryptoProviderError(FErrorMessage);
	}

	public final void initRequest() 
	{
		FClient.initRequest(FMajorProtocolVersion, FMinorProtocolVersion, false, false, 2, false);
		if (!SBStrUtils.stringIsEmpty(FUserName))
		{
			TElKMIPPasswordCredential credentials = new TElKMIPPasswordCredential(FUserName, FPassword);
			try
			{
				FClient.addAuthentication(credentials);
			}
			finally
			{
				{
					Object[] objs = { credentials };
					SBUtils.freeAndNil(objs);
					credentials = (TElKMIPPasswordCredential)objs[0];
				}
			}
		}
	}

	public final byte[] randomGenerate(int size) 
	{
		byte[] result = new byte[0];
		this.initRequest();
		FClient.rngRetrieve(size, null);
		this.sendRequest();
		if (!SBStrUtils.stringIsEmpty(FErrorMessage))
			throw new EElKMIPCryptoProviderError(FErrorMessage);
		else
			result = FData;
		return result;
	}

	public final void randomSeed(byte[] seed) 
	{
		
		
		this.initRequest();
		FClient.rngSeed(seed, null);
		this.sendRequest();
		if (!SBStrUtils.stringIsEmpty(FErrorMessage))
			throw new EElKMIPCryptoProviderError(FErrorMessage);
	}

	public final TElKMIPObject readKey(String uniqueIdentifier, int algorithm, boolean isPublicKey) 
	{
		TElKMIPObject result = null;
		// the key format requested depends on the algorithm's offset from 29697
		int offset = algorithm - 29697;
		if (offset == 0)
		{
			this.initRequest();
			if (!isPublicKey)
				FClient.getObject(uniqueIdentifier, (0x0000A), null, null);
			else
				FClient.getObject(uniqueIdentifier, (0x0000B), null, null);
			this.sendRequest();
			if (!SBStrUtils.stringIsEmpty(FErrorMessage))
				throw new EElKMIPCryptoProviderError(FErrorMessage);
			else
				result = FKMIPObject;
		}
		else if (offset == 1)
		{
			this.initRequest();
			if (!isPublicKey)
				FClient.getObject(uniqueIdentifier, (0x00008), null, null);
			else
				FClient.getObject(uniqueIdentifier, (0x00009), null, null);
			this.sendRequest();
			if (!SBStrUtils.stringIsEmpty(FErrorMessage))
				throw new EElKMIPCryptoProviderError(FErrorMessage);
			else
				result = FKMIPObject;
		}
		else if (offset == 4 || offset == 5)
		{
			this.initRequest();
			if (!isPublicKey)
				FClient.getObject(uniqueIdentifier, (0x00014), null, null);
			else
				FClient.getObject(uniqueIdentifier, (0x00015), null, null);
			this.sendRequest();
			if (!SBStrUtils.stringIsEmpty(FErrorMessage))
				throw new EElKMIPCryptoProviderError(FErrorMessage);
			else
				result = FKMIPObject;
		}
		else
		{
			if (SBConstants.isSymmetricKeyAlgorithm(algorithm))
			{
				this.initRequest();
				FClient.getObject(uniqueIdentifier, (0x00007), null, null);
				this.sendRequest();
				if (!SBStrUtils.stringIsEmpty(FErrorMessage))
					throw new EElKMIPCryptoProviderError(FErrorMessage);
				else
					result = FKMIPObject;
			}
			else
			{
				this.initRequest();
				throw new EElKMIPCryptoProviderError((0x015826), "Object is not a key");
			}
		}
		return result;
	}

	public final TElKMIPObject readObject(String uniqueIdentifier) 
	{
		TElKMIPObject result = null;
		this.initRequest();
		FClient.getObject(uniqueIdentifier, null, null);
		this.sendRequest();
		if (!SBStrUtils.stringIsEmpty(FErrorMessage))
			throw new EElKMIPCryptoProviderError(FErrorMessage);
		else
			result = FKMIPObject;
		return result;
	}

	public final int[] readSupportedObjects(boolean forceRead) 
	{
		int[] result = new int[0];
		if ((!forceRead) && ((FSupportedObjects != null) && (FSupportedObjects.length != 0)))
			result =  SBBufferUtils.cloneArray(FSupportedObjects);
		else
		{
			this.initRequest();
			FClient.query(new int[] { (0x000002) }, null);
			this.sendRequest();
			if (!SBStrUtils.stringIsEmpty(FErrorMessage))
				throw new EElKMIPCryptoProviderError(FErrorMessage);
			else
				result = SBBufferUtils.cloneArray(FSupportedObjects);
		}
		return result;
	}

	public final int[] readSupportedOperations(boolean forceRead) 
	{
		int[] result = new int[0];
		if ((!forceRead) && ((FSupportedOperations != null) && (FSupportedOperations.length != 0)))
			result =  SBBufferUtils.cloneArray(FSupportedOperations);
		else
		{
			this.initRequest();
			FClient.query(new int[] { (0x000001) }, null);
			this.sendRequest();
			if (!SBStrUtils.stringIsEmpty(FErrorMessage))
				throw new EElKMIPCryptoProviderError(FErrorMessage);
			else
				result = SBBufferUtils.cloneArray(FSupportedOperations);
		}
		return result;
	}

	public final TElKMIPObject readUnknownTypeKey(String uniqueIdentifier) 
	{
		TElKMIPObject result = null;
		int algorithm;
		
		this.initRequest();
		FClient.getObject(uniqueIdentifier, null, null);
		this.sendRequest();
		if (!SBStrUtils.stringIsEmpty(FErrorMessage))
			throw new EElKMIPCryptoProviderError(FErrorMessage);
		else
		{
			result = FKMIPObject;
			if (result instanceof TElKMIPSymmetricKeyObject)
				algorithm = 28706;
			else if (result instanceof TElKMIPPrivateKeyObject)
				algorithm = SBKMIPCommon.publicKeyAlgorithmFromKMIP(((TElKMIPPrivateKeyObject)result).getKeyBlock().getCryptographicAlgorithm());
			else if (result instanceof TElKMIPPublicKeyObject)
				return readKey(uniqueIdentifier, SBKMIPCommon.publicKeyAlgorithmFromKMIP(((TElKMIPPublicKeyObject)result).getKeyBlock().getCryptographicAlgorithm()), true);
			else
				throw new EElKMIPCryptoProviderError((0x015826), "Object is not a key");
			return readKey(uniqueIdentifier, algorithm, false);
		}
		
	}

	public final int refreshObjectList(ArrayList list) 
	{
		int result = 0;
		
		String[] attributeList = new String[0];
		ArrayHelper.fillEmptyStrings(attributeList, 0);
		FIsSaveAttribute = false;
		this.clearAttributes();
		this.initRequest();
		FClient.locate(null, 0, 0, 1, 0, null);
		this.sendRequest();
		if (!SBStrUtils.stringIsEmpty(FErrorMessage))
			throw new EElKMIPCryptoProviderError(FErrorMessage);
		result =  (FUniqueIdentifiers == null)?0:FUniqueIdentifiers.length;
		if ((result <= 0) || (list == null))
			return result;
		
		
		
		
		String[] names = new String[5];
		ArrayHelper.fillEmptyStrings(names, 0);
		attributeList = (String[])ArrayHelper.setLength(attributeList, names, false, true);
		attributeList[0] = "Object Type";
		attributeList[1] = "X.509 Certificate Subject";
		attributeList[2] = "X.509 Certificate Issuer";
		attributeList[3] = "Link";
		attributeList[4] = "Object Group";
		this.initRequest();
		for (int i = 0, stop_0 = result - 1; i <= stop_0; i++)
		{
			FClient.getAttributes(FUniqueIdentifiers[i], attributeList, null);
		}
		this.sendRequest();
		if (!SBStrUtils.stringIsEmpty(FErrorMessage))
			throw new EElKMIPCryptoProviderError(FErrorMessage);
		for (int i = 0, stop_1 = FAttributes.getCount() - 1; i <= stop_1; i++)
		{
			TElKMIPCryptoKeyContainerObjectContext obj = (TElKMIPCryptoKeyContainerObjectContext)FAttributes.getItem(i);
			list.add(new TElKMIPCryptoKeyContainerObjectContext(obj.getUniqueIdentifier(), obj.getObjectType(), obj.getKeyID(), obj.getSubject(), obj.getIssuer(), obj.getLinks()));
		}
		
		return result;
	}

	public final void registerObject(TElKMIPObject obj, byte[] categoryArray, String[] uniqueIdentifier) 
	{
		
		int objectType;
		
		
		uniqueIdentifier[0] = "";
		if (obj instanceof TElKMIPSymmetricKeyObject)
		{
			objectType = (0x00002);
		}
		else if (obj instanceof TElKMIPPublicKeyObject)
			objectType = (0x00003);
		else if (obj instanceof TElKMIPPrivateKeyObject)
			objectType = (0x00004);
		else if (obj instanceof TElKMIPCertificateObject)
			objectType = (0x00001);
		else
			return;
		TElKMIPTemplateAttribute templ = new TElKMIPTemplateAttribute();
		try
		{
			templ.addCryptographicUsageMask((0x00001|0x00002|0x00004|0x00008|0x00080|0x00100|0x00200));
			if ((categoryArray != null) && (categoryArray.length > 0))
				templ.addObjectGroup(SBUtils.stringOfBytes(categoryArray), 0);
			this.initRequest();
			FClient.registerObject(objectType, obj, templ, null);
			this.sendRequest();
		}
		finally
		{
			{
				Object[] objs = { templ };
				SBUtils.freeAndNil(objs);
				templ = (TElKMIPTemplateAttribute)objs[0];
			}
		}
		if (!SBStrUtils.stringIsEmpty(FErrorMessage))
			throw new EElKMIPCryptoProviderError(FErrorMessage);
		else
			uniqueIdentifier[0] = FUniqueIdentifier;
		
	}

	public final void sendRequest() 
	{
		FErrorMessage = "";
		TElKMIPRequestMessage req =  FClient.completeRequest();
		TElKMIPNode node = new TElKMIPNode();
		TElMemoryStream obj = new TElMemoryStream();
		try
		{
			req.saveToNode(node);
			FEncoder.encode(node, obj);
			if (FTransportType.fpcOrdinal() == 1)
				( ( TElKMIPHTTPTransport ) FTransport).getClient().getRequestParameters().setContentType(TElKMIPUtils.getEncoderContentType(FEncoder));
			FTransport.performRequest(obj);
		}
		catch (Exception e)
		{
			if ((SBDumper.Dumper != null) && (!(SBDumper.Dumper.getLevel().fpcOrdinal() == 0)))
				SBDumper.Dumper.writeException(TSBDumperDetailLevel.ddlError, "", "KMIPClient", "SBCryptoProvKMIP", "TElKMIPSession", "SendRequest", e);
			FErrorMessage = e.getMessage();
		}
		finally
		{
			{
				Object[] objs = { req };
				SBUtils.freeAndNil(objs);
				req = (TElKMIPRequestMessage)objs[0];
			}
			{
				Object[] objs = { node };
				SBUtils.freeAndNil(objs);
				node = (TElKMIPNode)objs[0];
			}
			{
				Object[] objs = { obj };
				SBUtils.freeAndNil(objs);
				obj = (TElMemoryStream)objs[0];
			}
		}
	}

	public final byte[] setBooleanValue(boolean value) 
	{
		String s = value?"\u0001":"\u0000";
		return SBUtils.bytesOfString(AnsiString.toAnsi(s));
	}

	public final byte[] setDateTimeValue(Date dt) 
	{
		return SBBufferUtils.getByteArrayFromInt64BE(SBDateUtils.dateTimeToUnixTime(dt));
	}

	public final void setEncoderType(TSBKMIPCryptoEncoderType Value) 
	{
		TElKMIPEncoder ttmp;
		
		if (Value.fpcOrdinal() != FEncoderType.fpcOrdinal())
		{
			{
				Object[] objs = { FEncoder };
				SBUtils.freeAndNil(objs);
				FEncoder = (TElKMIPEncoder)objs[0];
			} 
			FEncoderType = Value;
			switch (FEncoderType.fpcOrdinal())
			{
				case 0:
					ttmp = new TElKMIPTTLVEncoder();
					break;
				case 1:
					ttmp = new TElKMIPXMLEncoder();
					break;
				case 2:
					ttmp = new TElKMIPJSONEncoder();
					break;
				default:
					FEncoderType = TSBKMIPCryptoEncoderType.kcetTTLV;
					ttmp = new TElKMIPTTLVEncoder();
			}
			FEncoder = ttmp;
		}
	}

	public final byte[] setIntegerValue(int value) 
	{
		return SBBufferUtils.getByteArrayFromDWordBE(value);
	}

	public void setMajorProtocolVersion(int Value)
	{
		FMajorProtocolVersion = Value;
	}

	public void setMinorProtocolVersion(int Value)
	{
		FMinorProtocolVersion = Value;
	}

	public void setPassword(String Value)
	{
		FPassword = Value;
	}

	public final void setServerBaseURL(String Value) 
	{
		if (SBStrUtils.stringEquals(Value, FTransport.getBaseURL()) == false)
		{
			FTransport.setBaseURL(Value);
			FSupportedObjects = new int[0];
			FSupportedOperations = new int[0];
		}
	}

	public final void setTransportSettings(byte[] transportSettings) 
	{
		if ((FTransport instanceof TElKMIPHTTPTransport) || (FTransport instanceof TElKMIPTLSTransport))
		{
			FTransportSettings = SBStrUtils.utf8ToStr(transportSettings);
			this.updateTransportSecurity();
		}
	}

	public final void setTransportType(TSBKMIPCryptoTransportType Value) 
	{
		String baseUrl;
		
		if (Value.fpcOrdinal() != FTransportType.fpcOrdinal())
		{
			FTransportType = Value;
			baseUrl = FTransport.getBaseURL();
			{
				Object[] objs = { FTransport };
				SBUtils.freeAndNil(objs);
				FTransport = (TElKMIPTransport)objs[0];
			} 
			if (FTransportType.fpcOrdinal() != 1)
				FTransport = new TElKMIPTLSTransport();
			else
				FTransport = new TElKMIPHTTPTransport();
			this.setupTransport();
			FTransport.setBaseURL(baseUrl);
		}
	}

	public void setUserName(String Value)
	{
		FUserName = Value;
	}

	public final void setupTransport() 
	{
		FTransport.setOnGetResponse(new TSBKMIPGetResponseEvent(this, "doGetResponse", new Class[] { DestructibleObject.class, TElStream.class }));
		this.updateTransportSecurity();
	}

	public final byte[] signFinal(String keyUniqueIdentifier, byte[] digest) 
	{
		byte[] result = new byte[0];
		
		
		
		this.initRequest();
		FClient.sign(keyUniqueIdentifier, null, null, digest, false, true, null);
		this.sendRequest();
		if (!SBStrUtils.stringIsEmpty(FErrorMessage))
			throw new EElKMIPCryptoProviderError(FErrorMessage);
		else
			result = FData;
		return result;
	}

	public final byte[] signInit(String uniqueIdentifier, int pkAlgorithm, int hashAlgorithm) 
	{
		byte[] result = new byte[0];
		
		
		
		
		TElKMIPCryptographicParameters parameters = new TElKMIPCryptographicParameters();
		try
		{
			parameters.setCryptographicAlgorithm(SBKMIPCommon.kmipPublicKeyAlgorithm(pkAlgorithm));
			parameters.setHashAlgorithm(SBKMIPCommon.kmipHashAlgorithm(hashAlgorithm));
			this.initRequest();
			FClient.sign(uniqueIdentifier, parameters, null, null, true, false, null);
			this.sendRequest();
			if (!SBStrUtils.stringIsEmpty(FErrorMessage))
				throw new EElKMIPCryptoProviderError(FErrorMessage);
			else
				result = FCorrelationValue;
		}
		finally
		{
			{
				Object[] objs = { parameters };
				SBUtils.freeAndNil(objs);
				parameters = (TElKMIPCryptographicParameters)objs[0];
			}
		}
		return result;
	}

	public final void signUpdate(String keyUniqueIdentifier, byte[] data, byte[] returnValue) 
	{
		
		
		
		
		this.initRequest();
		FClient.sign(keyUniqueIdentifier, null, data, returnValue, false, false, null);
		this.sendRequest();
		if (!SBStrUtils.stringIsEmpty(FErrorMessage))
			throw new EElKMIPCryptoProviderError(FErrorMessage);
	}

	public final void updateTransportSecurity() 
	{
		if (SBStrUtils.stringEquals(FTransportSettings, "SSLMode=TLSTrustAll"))
		{
			if (FTransport instanceof TElKMIPHTTPTransport)
			{
				( ( TElKMIPHTTPTransport ) FTransport).getClient().setSSLEnabled(true);
				( ( TElKMIPHTTPTransport ) FTransport).getClient().setAutoValidateCertificates(false);
				( ( TElKMIPHTTPTransport ) FTransport).getClient().setOnCertificateValidate(new TSBCertificateValidateEvent(this, "doCertValidate", new Class[] { DestructibleObject.class, TElX509Certificate.class, TElX509CertificateValidateResult.class }));
			}
			else if (FTransport instanceof TElKMIPTLSTransport)
			{
				( ( TElKMIPTLSTransport ) FTransport).getClient().setEnabled(true);
				( ( TElKMIPTLSTransport ) FTransport).getClient().setAutoValidateCertificates(false);
				( ( TElKMIPTLSTransport ) FTransport).getClient().setOnCertificateValidate(new TSBCertificateValidateEvent(this, "doCertValidate", new Class[] { DestructibleObject.class, TElX509Certificate.class, TElX509CertificateValidateResult.class }));
			}
		}
		else if (SBStrUtils.stringEquals(FTransportSettings, "SSLMode=TLSTrustSystem"))
		{
			if (FTransport instanceof TElKMIPHTTPTransport)
			{
				( ( TElKMIPHTTPTransport ) FTransport).getClient().setSSLEnabled(true);
				( ( TElKMIPHTTPTransport ) FTransport).getClient().setAutoValidateCertificates(true);
			}
			else if (FTransport instanceof TElKMIPTLSTransport)
			{
				( ( TElKMIPTLSTransport ) FTransport).getClient().setEnabled(true);
				( ( TElKMIPTLSTransport ) FTransport).getClient().setAutoValidateCertificates(true);
			}
		}
		else
		{
			if (FTransport instanceof TElKMIPHTTPTransport)
			{
				( ( TElKMIPHTTPTransport ) FTransport).getClient().setSSLEnabled(false);
				( ( TElKMIPHTTPTransport ) FTransport).getClient().setAutoValidateCertificates(true);
			}
			else if (FTransport instanceof TElKMIPTLSTransport)
			{
				( ( TElKMIPTLSTransport ) FTransport).getClient().setEnabled(false);
				( ( TElKMIPTLSTransport ) FTransport).getClient().setAutoValidateCertificates(true);
			}
		}
	}

	public final int verify(String keyUniqueIdentifier, int pkAlgorithm, int hashAlgorithm, byte[] digest, byte[] signature) 
	{
		int result = 3;
		
		
		
		
		
		TElKMIPCryptographicParameters parameters = new TElKMIPCryptographicParameters();
		try
		{
			parameters.setCryptographicAlgorithm(SBKMIPCommon.kmipPublicKeyAlgorithm(pkAlgorithm));
			parameters.setHashAlgorithm(SBKMIPCommon.kmipHashAlgorithm(hashAlgorithm));
			this.initRequest();
			FClient.signatureVerify(keyUniqueIdentifier, parameters, digest, signature, null, false, false, null);
			FVerifyResult = 3;
			this.sendRequest();
			result = FVerifyResult;
		}
		finally
		{
			{
				Object[] objs = { parameters };
				SBUtils.freeAndNil(objs);
				parameters = (TElKMIPCryptographicParameters)objs[0];
			}
		}
		return result;
	}

}
