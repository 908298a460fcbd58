package obnorix.KMIPClient;

import java.util.Date;

import app.crypto.support.EventSender;
import app.crypto.support.ArrayHelper;

import obnorix.Base.ArrayList;
import obnorix.Base.SBDumper;
import obnorix.Base.SBRandom;
import obnorix.Base.SBUtils;
import obnorix.Base.TElDumper;
import obnorix.Base.TSBBaseObject;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.KMIPCommon.EElKMIPError;
import obnorix.KMIPCommon.TELKMPKeyWrappingSpecification;
import obnorix.KMIPCommon.TElKMIPActivateRequest;
import obnorix.KMIPCommon.TElKMIPActivateResponse;
import obnorix.KMIPCommon.TElKMIPAddAttributeRequest;
import obnorix.KMIPCommon.TElKMIPAddAttributeResponse;
import obnorix.KMIPCommon.TElKMIPArchiveRequest;
import obnorix.KMIPCommon.TElKMIPArchiveResponse;
import obnorix.KMIPCommon.TElKMIPAttribute;
import obnorix.KMIPCommon.TElKMIPAttributesList;
import obnorix.KMIPCommon.TElKMIPBatchItemFactory;
import obnorix.KMIPCommon.TElKMIPCancelRequest;
import obnorix.KMIPCommon.TElKMIPCancelResponse;
import obnorix.KMIPCommon.TElKMIPCertificateList;
import obnorix.KMIPCommon.TElKMIPCertifyRequest;
import obnorix.KMIPCommon.TElKMIPCertifyResponse;
import obnorix.KMIPCommon.TElKMIPCheckRequest;
import obnorix.KMIPCommon.TElKMIPCheckResponse;
import obnorix.KMIPCommon.TElKMIPCreateKeyPairRequest;
import obnorix.KMIPCommon.TElKMIPCreateKeyPairResponse;
import obnorix.KMIPCommon.TElKMIPCreateRequest;
import obnorix.KMIPCommon.TElKMIPCreateResponse;
import obnorix.KMIPCommon.TElKMIPCreateSplitKeyRequest;
import obnorix.KMIPCommon.TElKMIPCreateSplitKeyResponse;
import obnorix.KMIPCommon.TElKMIPCredential;
import obnorix.KMIPCommon.TElKMIPCryptographicParameters;
import obnorix.KMIPCommon.TElKMIPDecryptRequest;
import obnorix.KMIPCommon.TElKMIPDecryptResponse;
import obnorix.KMIPCommon.TElKMIPDeleteAttributeRequest;
import obnorix.KMIPCommon.TElKMIPDeleteAttributeResponse;
import obnorix.KMIPCommon.TElKMIPDerivationParameters;
import obnorix.KMIPCommon.TElKMIPDeriveKeyRequest;
import obnorix.KMIPCommon.TElKMIPDeriveKeyResponse;
import obnorix.KMIPCommon.TElKMIPDestroyRequest;
import obnorix.KMIPCommon.TElKMIPDestroyResponse;
import obnorix.KMIPCommon.TElKMIPDiscoverVersionsRequest;
import obnorix.KMIPCommon.TElKMIPDiscoverVersionsResponse;
import obnorix.KMIPCommon.TElKMIPEncryptRequest;
import obnorix.KMIPCommon.TElKMIPEncryptResponse;
import obnorix.KMIPCommon.TElKMIPGetAttributeListRequest;
import obnorix.KMIPCommon.TElKMIPGetAttributeListResponse;
import obnorix.KMIPCommon.TElKMIPGetAttributesRequest;
import obnorix.KMIPCommon.TElKMIPGetAttributesResponse;
import obnorix.KMIPCommon.TElKMIPGetRequest;
import obnorix.KMIPCommon.TElKMIPGetResponse;
import obnorix.KMIPCommon.TElKMIPGetUsageAllocationRequest;
import obnorix.KMIPCommon.TElKMIPGetUsageAllocationResponse;
import obnorix.KMIPCommon.TElKMIPHashRequest;
import obnorix.KMIPCommon.TElKMIPHashResponse;
import obnorix.KMIPCommon.TElKMIPJoinSplitKeyRequest;
import obnorix.KMIPCommon.TElKMIPJoinSplitKeyResponse;
import obnorix.KMIPCommon.TElKMIPLocateRequest;
import obnorix.KMIPCommon.TElKMIPLocateResponse;
import obnorix.KMIPCommon.TElKMIPMACRequest;
import obnorix.KMIPCommon.TElKMIPMACResponse;
import obnorix.KMIPCommon.TElKMIPMACVerifyRequest;
import obnorix.KMIPCommon.TElKMIPMACVerifyResponse;
import obnorix.KMIPCommon.TElKMIPMessageExtension;
import obnorix.KMIPCommon.TElKMIPMessageFailedResponse;
import obnorix.KMIPCommon.TElKMIPModifyAttributeRequest;
import obnorix.KMIPCommon.TElKMIPModifyAttributeResponse;
import obnorix.KMIPCommon.TElKMIPObject;
import obnorix.KMIPCommon.TElKMIPObtainLeaseRequest;
import obnorix.KMIPCommon.TElKMIPObtainLeaseResponse;
import obnorix.KMIPCommon.TElKMIPPollRequest;
import obnorix.KMIPCommon.TElKMIPProtocolVersionList;
import obnorix.KMIPCommon.TElKMIPQueryRequest;
import obnorix.KMIPCommon.TElKMIPQueryResponse;
import obnorix.KMIPCommon.TElKMIPRNGRetrieveRequest;
import obnorix.KMIPCommon.TElKMIPRNGRetrieveResponse;
import obnorix.KMIPCommon.TElKMIPRNGSeedRequest;
import obnorix.KMIPCommon.TElKMIPRNGSeedResponse;
import obnorix.KMIPCommon.TElKMIPReCertifyRequest;
import obnorix.KMIPCommon.TElKMIPReCertifyResponse;
import obnorix.KMIPCommon.TElKMIPRecoverRequest;
import obnorix.KMIPCommon.TElKMIPRecoverResponse;
import obnorix.KMIPCommon.TElKMIPRegisterRequest;
import obnorix.KMIPCommon.TElKMIPRegisterResponse;
import obnorix.KMIPCommon.TElKMIPRekeyKeyPairRequest;
import obnorix.KMIPCommon.TElKMIPRekeyKeyPairResponse;
import obnorix.KMIPCommon.TElKMIPRekeyRequest;
import obnorix.KMIPCommon.TElKMIPRekeyResponse;
import obnorix.KMIPCommon.TElKMIPRequestMessage;
import obnorix.KMIPCommon.TElKMIPResponseBatchItem;
import obnorix.KMIPCommon.TElKMIPResponseMessage;
import obnorix.KMIPCommon.TElKMIPRevokeRequest;
import obnorix.KMIPCommon.TElKMIPRevokeResponse;
import obnorix.KMIPCommon.TElKMIPSignRequest;
import obnorix.KMIPCommon.TElKMIPSignResponse;
import obnorix.KMIPCommon.TElKMIPSignatureVerifyRequest;
import obnorix.KMIPCommon.TElKMIPSignatureVerifyResponse;
import obnorix.KMIPCommon.TElKMIPTemplateAttribute;
import obnorix.KMIPCommon.TElKMIPValidateRequest;
import obnorix.KMIPCommon.TElKMIPValidateResponse;

/**
* <p>Implements KMIP client.</p>
*/
public class TElKMIPClient extends TSBBaseObject
{
	
	/**
	 * Each completion event starts as an empty holder. The matching do method fires it only when a
	 * method has been assigned, so an unused event costs nothing during processResponse.
	 */
	protected TSBKMIPMessageFailedEvent FOnMessageFailed = new TSBKMIPMessageFailedEvent();
	protected TSBKMIPCreateObjectCompletedEvent FOnCreateObjectCompleted = new TSBKMIPCreateObjectCompletedEvent();
	protected TSBKMIPCreateKeyPairCompletedEvent FOnCreateKeyPairCompleted = new TSBKMIPCreateKeyPairCompletedEvent();
	protected TSBKMIPRegisterObjectCompletedEvent FOnRegisterObjectCompleted = new TSBKMIPRegisterObjectCompletedEvent();
	protected TSBKMIPRekeyCompletedEvent FOnRekeyCompleted = new TSBKMIPRekeyCompletedEvent();
	protected TSBKMIPRekeyKeyPairCompletedEvent FOnRekeyKeyPairCompleted = new TSBKMIPRekeyKeyPairCompletedEvent();
	protected TSBKMIPDeriveKeyCompletedEvent FOnDeriveKeyCompleted = new TSBKMIPDeriveKeyCompletedEvent();
	protected TSBKMIPCertifyCompletedEvent FOnCertifyCompleted = new TSBKMIPCertifyCompletedEvent();
	protected TSBKMIPReCertifyCompletedEvent FOnReCertifyCompleted = new TSBKMIPReCertifyCompletedEvent();
	protected TSBKMIPLocateCompletedEvent FOnLocateCompleted = new TSBKMIPLocateCompletedEvent();
	protected TSBKMIPCheckCompletedEvent FOnCheckCompleted = new TSBKMIPCheckCompletedEvent();
	protected TSBKMIPGetObjectCompletedEvent FOnGetObjectCompleted = new TSBKMIPGetObjectCompletedEvent();
	protected TSBKMIPGetAttributesCompletedEvent FOnGetAttributesCompleted = new TSBKMIPGetAttributesCompletedEvent();
	protected TSBKMIPGetAttributeListCompletedEvent FOnGetAttributeListCompleted = new TSBKMIPGetAttributeListCompletedEvent();
	protected TSBKMIPAddAttributeCompletedEvent FOnAddAttributeCompleted = new TSBKMIPAddAttributeCompletedEvent();
	protected TSBKMIPModifyAttributeCompletedEvent FOnModifyAttributeCompleted = new TSBKMIPModifyAttributeCompletedEvent();
	protected TSBKMIPDeleteAttributeCompletedEvent FOnDeleteAttributeCompleted = new TSBKMIPDeleteAttributeCompletedEvent();
	protected TSBKMIPObtainLeaseCompletedEvent FOnObtainLeaseCompleted = new TSBKMIPObtainLeaseCompletedEvent();
	protected TSBKMIPGetUsageAllocationCompletedEvent FOnGetUsageAllocationCompleted = new TSBKMIPGetUsageAllocationCompletedEvent();
	protected TSBKMIPActivateObjectCompletedEvent FOnActivateObjectCompleted = new TSBKMIPActivateObjectCompletedEvent();
	protected TSBKMIPRevokeObjectCompletedEvent FOnRevokeObjectCompleted = new TSBKMIPRevokeObjectCompletedEvent();
	protected TSBKMIPDestroyObjectCompletedEvent FOnDestroyObjectCompleted = new TSBKMIPDestroyObjectCompletedEvent();
	protected TSBKMIPArchiveObjectCompletedEvent FOnArchiveObjectCompleted = new TSBKMIPArchiveObjectCompletedEvent();
	protected TSBKMIPRecoverObjectCompletedEvent FOnRecoverObjectCompleted = new TSBKMIPRecoverObjectCompletedEvent();
	protected TSBKMIPValidateCompletedEvent FOnValidateCompleted = new TSBKMIPValidateCompletedEvent();
	protected TSBKMIPQueryCompletedEvent FOnQueryCompleted = new TSBKMIPQueryCompletedEvent();
	protected TSBKMIPDiscoverVersionsCompletedEvent FOnDiscoverVersionsCompleted = new TSBKMIPDiscoverVersionsCompletedEvent();
	protected TSBKMIPCancelCompletedEvent FOnCancelCompleted = new TSBKMIPCancelCompletedEvent();
	protected TSBKMIPEncryptCompletedEvent FOnEncryptCompleted = new TSBKMIPEncryptCompletedEvent();
	protected TSBKMIPDecryptCompletedEvent FOnDecryptCompleted = new TSBKMIPDecryptCompletedEvent();
	protected TSBKMIPSignCompletedEvent FOnSignCompleted = new TSBKMIPSignCompletedEvent();
	protected TSBKMIPSignatureVerifyCompletedEvent FOnSignatureVerifyCompleted = new TSBKMIPSignatureVerifyCompletedEvent();
	protected TSBKMIPMACCompletedEvent FOnMACCompleted = new TSBKMIPMACCompletedEvent();
	protected TSBKMIPMACVerifyCompletedEvent FOnMACVerifyCompleted = new TSBKMIPMACVerifyCompletedEvent();
	protected TSBKMIPRNGRetrieveCompletedEvent FOnRNGRetrieveCompleted = new TSBKMIPRNGRetrieveCompletedEvent();
	protected TSBKMIPRNGSeedCompletedEvent FOnRNGSeedCompleted = new TSBKMIPRNGSeedCompletedEvent();
	protected TSBKMIPHashCompletedEvent FOnHashCompleted = new TSBKMIPHashCompletedEvent();
	protected TSBKMIPCreateSplitKeyCompletedEvent FOnCreateSplitKeyCompleted = new TSBKMIPCreateSplitKeyCompletedEvent();
	protected TSBKMIPJoinSplitKeyCompletedEvent FOnJoinSplitKeyCompleted = new TSBKMIPJoinSplitKeyCompletedEvent();
	protected TSBKMIPMessageErrorEvent FOnMessageError = new TSBKMIPMessageErrorEvent();
	protected TSBKMIPParsingErrorEvent FOnParsingError = new TSBKMIPParsingErrorEvent();
	/**
	 * FMessage collects batch items from the builder methods until initRequest clears it. The
	 * client owns it and frees it in Destroy.
	 */
	protected TElKMIPRequestMessage FMessage = new TElKMIPRequestMessage();
	/**
	 * FResponses holds the response items built in processResponse and owned by this client. They
	 * live until the next processResponse, clearResponses or Destroy.
	 */
	protected ArrayList FResponses = new ArrayList();
	/**
	* <p>Adds an activateObject item to the message.</p>
	* @param uniqueIdentifier Contains the unique identifier of a managed object.
	* @param extension Optional KMIP extension
	*/
	public final void activateObject(String uniqueIdentifier, TElKMIPMessageExtension extension) 
	{
		// The number passed to addBatchItem selects the item class. The cast below assumes it
		// yields a TElKMIPActivateRequest, so the number and the cast must change together.
		int index = FMessage.addBatchItem(18);
		KMIPCertificateValueReader.prepareBatchItem(0, FMessage.getBatchItem(index));
		((TElKMIPActivateRequest)FMessage.getBatchItem(index)).setUniqueIdentifier(uniqueIdentifier);
		// A null extension skips the setter and leaves the item as addBatchItem and
		// prepareBatchItem produced it.
		if ((extension != null))
		{
			FMessage.getBatchItem(index).setMessageExtension(extension);
		}
		// The item is already part of FMessage when this check runs. The check comes after every
		// setter and the extension so isSet sees the finished item, and missingParameters receives
		// the message together with the item's index.
		if (!FMessage.getBatchItem(index).isSet())
		{
			throw KMIPAttributeSaveContext.missingParameters(FMessage, index, "Required parameters are not specified");
		}
	}
	
	/**
	* <p>Adds an addAttribute request item to the message.</p>
	* @param attribute Specifies the attribute.
	* @param uniqueIdentifier Contains the unique identifier of a managed object.
	* @param extension Optional KMIP extension
	*/
	public final void addAttribute(TElKMIPAttribute attribute, String uniqueIdentifier, TElKMIPMessageExtension extension) 
	{
		// The attribute goes to its setter as given, with no null test.
		int index = FMessage.addBatchItem(13);
		KMIPCertificateValueReader.prepareBatchItem(0, FMessage.getBatchItem(index));
		((TElKMIPAddAttributeRequest)FMessage.getBatchItem(index)).setUniqueIdentifier(uniqueIdentifier);
		((TElKMIPAddAttributeRequest)FMessage.getBatchItem(index)).setAttribute(attribute);
		if ((extension != null))
		{
			FMessage.getBatchItem(index).setMessageExtension(extension);
		}
		if (!FMessage.getBatchItem(index).isSet())
		{
			throw KMIPAttributeSaveContext.missingParameters(FMessage, index, "Required parameters are not specified");
		}
	}
	
	/**
	* <p>Adds an archiveObject item to the message.</p>
	* @param uniqueIdentifier Contains the unique identifier of a managed object.
	* @param extension Optional KMIP extension
	*/
	public final void archiveObject(String uniqueIdentifier, TElKMIPMessageExtension extension) 
	{
		// Only the identifier is set, so isSet decides alone whether an empty identifier is
		// acceptable.
		int index = FMessage.addBatchItem(21);
		KMIPCertificateValueReader.prepareBatchItem(0, FMessage.getBatchItem(index));
		((TElKMIPArchiveRequest)FMessage.getBatchItem(index)).setUniqueIdentifier(uniqueIdentifier);
		if ((extension != null))
		{
			FMessage.getBatchItem(index).setMessageExtension(extension);
		}
		if (!FMessage.getBatchItem(index).isSet())
		{
			throw KMIPAttributeSaveContext.missingParameters(FMessage, index, "Required parameters are not specified");
		}
	}
	
	/**
	* <p>Adds a Cancel request item to the message.</p>
	* <p>The Cancel operation is used to cancel an outstanding asynchronous operation.</p>
	* @param asyncCorrelationValue Correlation value of the asynchronous operation.
	* @param extension Optional KMIP extension
	*/
	public final void cancel(byte[] asyncCorrelationValue, TElKMIPMessageExtension extension) 
	{
		// The correlation value is written as given, with no length or null test.
		int index = FMessage.addBatchItem(25);
		KMIPCertificateValueReader.prepareBatchItem(0, FMessage.getBatchItem(index));
		((TElKMIPCancelRequest)FMessage.getBatchItem(index)).setAsyncCorrelationValue(asyncCorrelationValue);
		if ((extension != null))
		{
			FMessage.getBatchItem(index).setMessageExtension(extension);
		}
		if (!FMessage.getBatchItem(index).isSet())
		{
			throw KMIPAttributeSaveContext.missingParameters(FMessage, index, "Required parameters are not specified");
		}
	}
	
	/**
	* <p>Adds a certify request item to the message.</p>
	* @param uniqueIdentifier Contains the unique identifier of a managed object.
	* @param certificateRequestType Contains the type of the certificate request.
	* @param certificateRequest Contains the certificate request bytes.
	* @param attribute A set of attributes required for certification (Name, ...).
	* @param extension Optional KMIP extension
	*/
	public final void certify(String uniqueIdentifier, int certificateRequestType, byte[] certificateRequest, TElKMIPTemplateAttribute attribute, TElKMIPMessageExtension extension) 
	{
		// The request type and request bytes are written unconditionally; the template is copied
		// only when given.
		int index = FMessage.addBatchItem(6);
		KMIPCertificateValueReader.prepareBatchItem(0, FMessage.getBatchItem(index));
		((TElKMIPCertifyRequest)FMessage.getBatchItem(index)).setUniqueIdentifier(uniqueIdentifier);
		((TElKMIPCertifyRequest)FMessage.getBatchItem(index)).setCertificateRequestType(certificateRequestType);
		((TElKMIPCertifyRequest)FMessage.getBatchItem(index)).setCertificateRequest(certificateRequest);
		if ((attribute != null))
		{
			((TElKMIPCertifyRequest)FMessage.getBatchItem(index)).getTemplateAttribute().assign(attribute);
		}
		if ((extension != null))
		{
			FMessage.getBatchItem(index).setMessageExtension(extension);
		}
		if (!FMessage.getBatchItem(index).isSet())
		{
			throw KMIPAttributeSaveContext.missingParameters(FMessage, index, "Required parameters are not specified");
		}
	}
	
	/**
	* <p>Adds a check request item to the message.</p>
	* <p>The Check operation is used to obtain permission to perform a cryptographic operation.</p>
	* @param uniqueIdentifier Contains the unique identifier of a managed object.
	* @param usageLimitsCount Specifies the number of bytes to be protected with the specified managed object
	* @param cryptographicUsageMask Specifies the cryptographic usage mask.
	* @param leaseTime Specifies the length of the lease (in seconds)
	* @param extension Optional KMIP extension
	*/
	public final void check(String uniqueIdentifier, long usageLimitsCount, int cryptographicUsageMask, int leaseTime, TElKMIPMessageExtension extension) 
	{
		// All four values are written unconditionally, so zero counts, masks and lease times are
		// sent as values.
		int index = FMessage.addBatchItem(9);
		KMIPCertificateValueReader.prepareBatchItem(0, FMessage.getBatchItem(index));
		((TElKMIPCheckRequest)FMessage.getBatchItem(index)).setUniqueIdentifier(uniqueIdentifier);
		((TElKMIPCheckRequest)FMessage.getBatchItem(index)).setUsageLimitsCount(usageLimitsCount);
		((TElKMIPCheckRequest)FMessage.getBatchItem(index)).setCryptographicUsageMask(cryptographicUsageMask);
		((TElKMIPCheckRequest)FMessage.getBatchItem(index)).setLeaseTime(leaseTime);
		if ((extension != null))
		{
			FMessage.getBatchItem(index).setMessageExtension(extension);
		}
		if (!FMessage.getBatchItem(index).isSet())
		{
			throw KMIPAttributeSaveContext.missingParameters(FMessage, index, "Required parameters are not specified");
		}
	}
	
	/**
	* <p>Adds a createKeyPair request item to the message.</p>
	* @param cryptographicAlgorithm Cryptographic algorithm of the key pair.
	* @param cryptographicUsageMask Cryptographic usage mask of the key pair.
	* @param extension Optional KMIP extension
	*/
	public final void createKeyPair(int cryptographicAlgorithm, int cryptographicUsageMask, TElKMIPMessageExtension extension) 
	{
		// This overload writes the algorithm and usage mask into the common template only. The
		// private-key and public-key templates stay as addBatchItem created them.
		int index = FMessage.addBatchItem(2);
		KMIPCertificateValueReader.prepareBatchItem(0, FMessage.getBatchItem(index));
		((TElKMIPCreateKeyPairRequest)FMessage.getBatchItem(index)).getCommonTemplateAttribute().addCryptographicAlgorithm(cryptographicAlgorithm);
		((TElKMIPCreateKeyPairRequest)FMessage.getBatchItem(index)).getCommonTemplateAttribute().addCryptographicUsageMask(cryptographicUsageMask);
		if ((extension != null))
		{
			FMessage.getBatchItem(index).setMessageExtension(extension);
		}
		if (!FMessage.getBatchItem(index).isSet())
		{
			throw KMIPAttributeSaveContext.missingParameters(FMessage, index, "Required parameters are not specified");
		}
	}
	
	/**
	* <p>Adds a create request item to the message.</p>
	* @param objectType Type of the object to be created.
	* @param cryptographicAlgorithm Cryptographic algorithm of the object.
	* @param cryptographicUsageMask Cryptographic usage mask of the object.
	* @param extension Optional KMIP extension
	*/
	public final void createObject(int objectType, int cryptographicAlgorithm, int cryptographicUsageMask, TElKMIPMessageExtension extension) 
	{
		// The algorithm and usage mask are added to the item's template; no other attribute is set
		// by this overload.
		int index = FMessage.addBatchItem(1);
		KMIPCertificateValueReader.prepareBatchItem(0, FMessage.getBatchItem(index));
		((TElKMIPCreateRequest)FMessage.getBatchItem(index)).setObjectType(objectType);
		((TElKMIPCreateRequest)FMessage.getBatchItem(index)).getTemplateAttribute().addCryptographicAlgorithm(cryptographicAlgorithm);
		((TElKMIPCreateRequest)FMessage.getBatchItem(index)).getTemplateAttribute().addCryptographicUsageMask(cryptographicUsageMask);
		if ((extension != null))
		{
			FMessage.getBatchItem(index).setMessageExtension(extension);
		}
		if (!FMessage.getBatchItem(index).isSet())
		{
			throw KMIPAttributeSaveContext.missingParameters(FMessage, index, "Required parameters are not specified");
		}
	}
	
	/**
	* <p>Adds a create split key request item to the message.</p>
	* <p>Contains parameters for creating and splitting the key into parts.</p>
	* @param objectType Contains the type of objects to be created.
	* @param splitKeyParts Specifies the total number of split key parts.
	* @param splitKeyThreshold Specifies the number of parts required to reconstruct a key.
	* @param splitKeyMethod Informs the key management system as to which method to use when splitting the key into parts.
	* @param attribute Optional set of attributes for the generated objects.
	* @param uniqueIdentifier Contains the unique identifier of a managed object.
	* @param primeFieldSize Prime field size.
	* @param extension Optional KMIP extension
	*/
	public final void createSplitKey(int objectType, int splitKeyParts, int splitKeyThreshold, int splitKeyMethod, TElKMIPTemplateAttribute attribute, String uniqueIdentifier, byte[] primeFieldSize, TElKMIPMessageExtension extension) 
	{
		// uniqueIdentifier and primeFieldSize are written even when null. Only the template is
		// guarded.
		int index = FMessage.addBatchItem(40);
		KMIPCertificateValueReader.prepareBatchItem(0, FMessage.getBatchItem(index));
		((TElKMIPCreateSplitKeyRequest)FMessage.getBatchItem(index)).setObjectType(objectType);
		((TElKMIPCreateSplitKeyRequest)FMessage.getBatchItem(index)).setSplitKeyParts(splitKeyParts);
		((TElKMIPCreateSplitKeyRequest)FMessage.getBatchItem(index)).setSplitKeyThreshold(splitKeyThreshold);
		((TElKMIPCreateSplitKeyRequest)FMessage.getBatchItem(index)).setSplitKeyMethod(splitKeyMethod);
		if ((attribute != null))
		{
			((TElKMIPCreateSplitKeyRequest)FMessage.getBatchItem(index)).getTemplateAttribute().assign(attribute);
		}
		((TElKMIPCreateSplitKeyRequest)FMessage.getBatchItem(index)).setUniqueIdentifier(uniqueIdentifier);
		((TElKMIPCreateSplitKeyRequest)FMessage.getBatchItem(index)).setPrimeFieldSize(primeFieldSize);
		if ((extension != null))
		{
			FMessage.getBatchItem(index).setMessageExtension(extension);
		}
		if (!FMessage.getBatchItem(index).isSet())
		{
			throw KMIPAttributeSaveContext.missingParameters(FMessage, index, "Required parameters are not specified");
		}
	}
	
	/**
	* <p>Adds a decrypt request item to the message.</p>
	* @param uniqueIdentifier Contains the unique identifier of a managed object.
	* @param cryptographicParameters Contains parameters specific for the cryptographic service.
	* @param data Contains the byte string to decrypt.
	* @param ivCounterNonce Contains the IV/Counter/Nonce input to the decryption service.
	* @param correlationValue Correlation value for multi-part operations.
	* @param initIndicator Boolean parameter to indicate that this is an initialization call.
	* @param finalIndicator Boolean parameter to indicate that this is a finalization call.
	* @param extension Optional KMIP extension
	*/
	public final void decrypt(String uniqueIdentifier, TElKMIPCryptographicParameters cryptographicParameters, byte[] data, byte[] ivCounterNonce, byte[] correlationValue, boolean initIndicator, boolean finalIndicator, TElKMIPMessageExtension extension) 
	{
		// Same field set as encrypt. Only the item class differs, chosen by the number given to
		// addBatchItem.
		int index = FMessage.addBatchItem(32);
		KMIPCertificateValueReader.prepareBatchItem(0, FMessage.getBatchItem(index));
		((TElKMIPDecryptRequest)FMessage.getBatchItem(index)).setUniqueIdentifier(uniqueIdentifier);
		((TElKMIPDecryptRequest)FMessage.getBatchItem(index)).setCryptographicParameters(cryptographicParameters);
		((TElKMIPDecryptRequest)FMessage.getBatchItem(index)).setData(data);
		((TElKMIPDecryptRequest)FMessage.getBatchItem(index)).setIVCounterNonce(ivCounterNonce);
		((TElKMIPDecryptRequest)FMessage.getBatchItem(index)).setCorrelationValue(correlationValue);
		((TElKMIPDecryptRequest)FMessage.getBatchItem(index)).setInitIndicator(initIndicator);
		((TElKMIPDecryptRequest)FMessage.getBatchItem(index)).setFinalIndicator(finalIndicator);
		if ((extension != null))
		{
			FMessage.getBatchItem(index).setMessageExtension(extension);
		}
		if (!FMessage.getBatchItem(index).isSet())
		{
			throw KMIPAttributeSaveContext.missingParameters(FMessage, index, "Required parameters are not specified");
		}
	}
	
	/**
	* <p>Adds a deleteAttribute request item to the message.</p>
	* @param attributeName Specifies the name of the attribute.
	* @param attributeIndex Specifies the Attribute Index in case multiple instances exist.
	* @param uniqueIdentifier Contains the unique identifier of a managed object.
	* @param extension Optional KMIP extension
	*/
	public final void deleteAttribute(String attributeName, int attributeIndex, String uniqueIdentifier, TElKMIPMessageExtension extension) 
	{
		// attributeIndex is always written here. The shorter overload leaves the index as the item
		// was created.
		int index = FMessage.addBatchItem(15);
		KMIPCertificateValueReader.prepareBatchItem(0, FMessage.getBatchItem(index));
		((TElKMIPDeleteAttributeRequest)FMessage.getBatchItem(index)).setUniqueIdentifier(uniqueIdentifier);
		((TElKMIPDeleteAttributeRequest)FMessage.getBatchItem(index)).setAttributeName(attributeName);
		((TElKMIPDeleteAttributeRequest)FMessage.getBatchItem(index)).setAttributeIndex(attributeIndex);
		if ((extension != null))
		{
			FMessage.getBatchItem(index).setMessageExtension(extension);
		}
		if (!FMessage.getBatchItem(index).isSet())
		{
			throw KMIPAttributeSaveContext.missingParameters(FMessage, index, "Required parameters are not specified");
		}
	}
	
	/**
	* <p>Adds a deriveKey request item to the message.</p>
	* <p>Derive a Symmetric Key from a Symmetric Key, Password or Certificate.</p>
	* @param objectType Type of the object to be derived.
	* @param uniqueIdentifier Contains the unique identifier of a managed object.
	* @param derivationMethod Specifies the Cryptographic derivationMethod method to use.
	* @param derivationParameters Optional structure containing the derivationMethod parameters
	* @param attribute A set of attributes to be associated with the derivedKey key.
	* @param extension Optional KMIP extension
	*/
	public final void deriveKey(int objectType, String uniqueIdentifier, int derivationMethod, TElKMIPDerivationParameters derivationParameters, TElKMIPTemplateAttribute attribute, TElKMIPMessageExtension extension) 
	{
		// The single identifier goes into the same identifier list that the array overload fills,
		// through one addUniqueIdentifier call.
		int index = FMessage.addBatchItem(5);
		KMIPCertificateValueReader.prepareBatchItem(0, FMessage.getBatchItem(index));
		((TElKMIPDeriveKeyRequest)FMessage.getBatchItem(index)).setObjectType(objectType);
		((TElKMIPDeriveKeyRequest)FMessage.getBatchItem(index)).setDerivationMethod(derivationMethod);
		((TElKMIPDeriveKeyRequest)FMessage.getBatchItem(index)).addUniqueIdentifier(uniqueIdentifier);
		if ((derivationParameters != null))
		{
			((TElKMIPDeriveKeyRequest)FMessage.getBatchItem(index)).getDerivationParameters().assign(derivationParameters);
		}
		if ((attribute != null))
		{
			((TElKMIPDeriveKeyRequest)FMessage.getBatchItem(index)).getTemplateAttribute().assign(attribute);
		}
		if ((extension != null))
		{
			FMessage.getBatchItem(index).setMessageExtension(extension);
		}
		if (!FMessage.getBatchItem(index).isSet())
		{
			throw KMIPAttributeSaveContext.missingParameters(FMessage, index, "Required parameters are not specified");
		}
	}
	
	/**
	* <p>Adds a destroyObject item to the message.</p>
	* @param uniqueIdentifier Contains the unique identifier of a managed object.
	* @param extension Optional KMIP extension
	*/
	public final void destroyObject(String uniqueIdentifier, TElKMIPMessageExtension extension) 
	{
		// Only the identifier is set; a missing one is caught by the isSet check below.
		int index = FMessage.addBatchItem(20);
		KMIPCertificateValueReader.prepareBatchItem(0, FMessage.getBatchItem(index));
		((TElKMIPDestroyRequest)FMessage.getBatchItem(index)).setUniqueIdentifier(uniqueIdentifier);
		if ((extension != null))
		{
			FMessage.getBatchItem(index).setMessageExtension(extension);
		}
		if (!FMessage.getBatchItem(index).isSet())
		{
			throw KMIPAttributeSaveContext.missingParameters(FMessage, index, "Required parameters are not specified");
		}
	}
	
	/**
	* <p>Adds a Discover Versions request item to the message.</p>
	* <p>The Discover Versions operation is used to determine the protocol versions that the server supports.</p>
	* @param protocolVersions A list of protocol versions.
	* @param extension Optional KMIP extension
	*/
	public final void discoverVersions(TElKMIPProtocolVersionList protocolVersions, TElKMIPMessageExtension extension) 
	{
		// Unlike the optional templates elsewhere, protocolVersions is handed to assign without a
		// null test.
		int index = FMessage.addBatchItem(30);
		KMIPCertificateValueReader.prepareBatchItem(0, FMessage.getBatchItem(index));
		((TElKMIPDiscoverVersionsRequest)FMessage.getBatchItem(index)).getProtocolVersions().assign(protocolVersions);
		if ((extension != null))
		{
			FMessage.getBatchItem(index).setMessageExtension(extension);
		}
		if (!FMessage.getBatchItem(index).isSet())
		{
			throw KMIPAttributeSaveContext.missingParameters(FMessage, index, "Required parameters are not specified");
		}
	}
	
	/**
	* <p>Adds a Encrypt request item to the message.</p>
	* @param uniqueIdentifier Contains the unique identifier of a managed object.
	* @param cryptographicParameters Contains parameters specific for the cryptographic service.
	* @param data Contains the byte string to encrypt.
	* @param ivCounterNonce Contains the IV/Counter/Nonce input to the encryption service.
	* @param correlationValue Correlation value for multi-part operations.
	* @param initIndicator Boolean parameter to indicate that this is an initialization call.
	* @param finalIndicator Boolean parameter to indicate that this is a finalization call.
	* @param extension Optional KMIP extension
	*/
	public final void encrypt(String uniqueIdentifier, TElKMIPCryptographicParameters cryptographicParameters, byte[] data, byte[] ivCounterNonce, byte[] correlationValue, boolean initIndicator, boolean finalIndicator, TElKMIPMessageExtension extension) 
	{
		// cryptographicParameters, data, ivCounterNonce and correlationValue all go to their
		// setters without a null test. The init and final flags are always written, false
		// included.
		int index = FMessage.addBatchItem(31);
		KMIPCertificateValueReader.prepareBatchItem(0, FMessage.getBatchItem(index));
		((TElKMIPEncryptRequest)FMessage.getBatchItem(index)).setUniqueIdentifier(uniqueIdentifier);
		((TElKMIPEncryptRequest)FMessage.getBatchItem(index)).setCryptographicParameters(cryptographicParameters);
		((TElKMIPEncryptRequest)FMessage.getBatchItem(index)).setData(data);
		((TElKMIPEncryptRequest)FMessage.getBatchItem(index)).setIVCounterNonce(ivCounterNonce);
		((TElKMIPEncryptRequest)FMessage.getBatchItem(index)).setCorrelationValue(correlationValue);
		((TElKMIPEncryptRequest)FMessage.getBatchItem(index)).setInitIndicator(initIndicator);
		((TElKMIPEncryptRequest)FMessage.getBatchItem(index)).setFinalIndicator(finalIndicator);
		if ((extension != null))
		{
			FMessage.getBatchItem(index).setMessageExtension(extension);
		}
		if (!FMessage.getBatchItem(index).isSet())
		{
			throw KMIPAttributeSaveContext.missingParameters(FMessage, index, "Required parameters are not specified");
		}
	}
	
	/**
	* <p>Adds a getAttributeList item to the message.</p>
	* @param uniqueIdentifier Contains the unique identifier of a managed object.
	* @param extension Optional KMIP extension
	*/
	public final void getAttributeList(String uniqueIdentifier, TElKMIPMessageExtension extension) 
	{
		// Only the identifier is set; no attribute names are sent in this request.
		int index = FMessage.addBatchItem(12);
		KMIPCertificateValueReader.prepareBatchItem(0, FMessage.getBatchItem(index));
		((TElKMIPGetAttributeListRequest)FMessage.getBatchItem(index)).setUniqueIdentifier(uniqueIdentifier);
		if ((extension != null))
		{
			FMessage.getBatchItem(index).setMessageExtension(extension);
		}
		if (!FMessage.getBatchItem(index).isSet())
		{
			throw KMIPAttributeSaveContext.missingParameters(FMessage, index, "Required parameters are not specified");
		}
	}
	
	/**
	* <p>Adds a getAttributes item to the message.</p>
	* @param uniqueIdentifier Contains the unique identifier of a managed object.
	* @param attributeNames Contains the attributes whose values should be retrieved.
	* @param extension Optional KMIP extension
	*/
	public final void getAttributes(String uniqueIdentifier, String[] attributeNames, TElKMIPMessageExtension extension) 
	{
		int index = FMessage.addBatchItem(11);
		KMIPCertificateValueReader.prepareBatchItem(0, FMessage.getBatchItem(index));
		((TElKMIPGetAttributesRequest)FMessage.getBatchItem(index)).setUniqueIdentifier(uniqueIdentifier);
		// A null name array behaves as an empty one and adds no names.
		int i = ((attributeNames != null)) ? (attributeNames.length) : (0);
		for (int j = 0; j <= (i - 1); j++)
		{
			((TElKMIPGetAttributesRequest)FMessage.getBatchItem(index)).addAttributeName(attributeNames[j]);
		}
		if ((extension != null))
		{
			FMessage.getBatchItem(index).setMessageExtension(extension);
		}
		if (!FMessage.getBatchItem(index).isSet())
		{
			throw KMIPAttributeSaveContext.missingParameters(FMessage, index, "Required parameters are not specified");
		}
	}
	
	/**
	* <p>Adds a getObject request item to the message.</p>
	* <p>Retrieve a Managed Object stored by the key management system.</p>
	* @param uniqueIdentifier Contains the unique identifier of a managed object.
	* @param keyFormatType Specifies the key format type when retrieving a key.
	* @param keyCompressionType Specifies the key compression type for getting a compressed key.
	* @param keyWrappingSpecification Optional key wrapping specification.
	* @param extension Optional KMIP extension
	*/
	public final void getObject(String uniqueIdentifier, int keyFormatType, int keyCompressionType, TELKMPKeyWrappingSpecification keyWrappingSpecification, TElKMIPMessageExtension extension) 
	{
		// keyFormatType and keyCompressionType are always written. The wrapping specification goes
		// to its setter only when not null.
		int index = FMessage.addBatchItem(10);
		KMIPCertificateValueReader.prepareBatchItem(0, FMessage.getBatchItem(index));
		((TElKMIPGetRequest)FMessage.getBatchItem(index)).setUniqueIdentifier(uniqueIdentifier);
		((TElKMIPGetRequest)FMessage.getBatchItem(index)).setKeyFormatType(keyFormatType);
		((TElKMIPGetRequest)FMessage.getBatchItem(index)).setKeyCompressionType(keyCompressionType);
		if ((keyWrappingSpecification != null))
		{
			((TElKMIPGetRequest)FMessage.getBatchItem(index)).setKeyWrappingSpecification(keyWrappingSpecification);
		}
		if ((extension != null))
		{
			FMessage.getBatchItem(index).setMessageExtension(extension);
		}
		if (!FMessage.getBatchItem(index).isSet())
		{
			throw KMIPAttributeSaveContext.missingParameters(FMessage, index, "Required parameters are not specified");
		}
	}
	
	/**
	* <p>Adds a getUsageAllocation request item to the message.</p>
	* @param usageLimitsCount Specifies the number of bytes to be protected with the specified managed object
	* @param uniqueIdentifier Contains the unique identifier of a managed object.
	* @param extension Optional KMIP extension
	*/
	public final void getUsageAllocation(long usageLimitsCount, String uniqueIdentifier, TElKMIPMessageExtension extension) 
	{
		// usageLimitsCount is a long here and in check, so counts beyond the int range fit.
		int index = FMessage.addBatchItem(17);
		KMIPCertificateValueReader.prepareBatchItem(0, FMessage.getBatchItem(index));
		((TElKMIPGetUsageAllocationRequest)FMessage.getBatchItem(index)).setUniqueIdentifier(uniqueIdentifier);
		((TElKMIPGetUsageAllocationRequest)FMessage.getBatchItem(index)).setUsageLimitsCount(usageLimitsCount);
		if ((extension != null))
		{
			FMessage.getBatchItem(index).setMessageExtension(extension);
		}
		if (!FMessage.getBatchItem(index).isSet())
		{
			throw KMIPAttributeSaveContext.missingParameters(FMessage, index, "Required parameters are not specified");
		}
	}
	
	/**
	* <p>Adds a hash request item to the message.</p>
	* @param cryptographicParameters Contains parameters specific for the cryptographic service.
	* @param data Contains the byte string to hash.
	* @param correlationValue Correlation value for multi-part operations.
	* @param initIndicator Boolean parameter to indicate that this is an initialization call.
	* @param finalIndicator Boolean parameter to indicate that this is a finalization call.
	* @param extension Optional KMIP extension
	*/
	public final void hash(TElKMIPCryptographicParameters cryptographicParameters, byte[] data, byte[] correlationValue, boolean initIndicator, boolean finalIndicator, TElKMIPMessageExtension extension) 
	{
		// Hash takes no uniqueIdentifier. Only the parameters, the data and the multi-part fields
		// describe the operation.
		int index = FMessage.addBatchItem(39);
		KMIPCertificateValueReader.prepareBatchItem(0, FMessage.getBatchItem(index));
		// hash fills the item's own parameters object through assign and skips that on null. The
		// other cryptographic builders instead pass the argument straight to their setter, null
		// included.
		if ((cryptographicParameters != null))
		{
			((TElKMIPHashRequest)FMessage.getBatchItem(index)).getCryptographicParameters().assign(cryptographicParameters);
		}
		((TElKMIPHashRequest)FMessage.getBatchItem(index)).setData(data);
		((TElKMIPHashRequest)FMessage.getBatchItem(index)).setCorrelationValue(correlationValue);
		((TElKMIPHashRequest)FMessage.getBatchItem(index)).setInitIndicator(initIndicator);
		((TElKMIPHashRequest)FMessage.getBatchItem(index)).setFinalIndicator(finalIndicator);
		if ((extension != null))
		{
			FMessage.getBatchItem(index).setMessageExtension(extension);
		}
		if (!FMessage.getBatchItem(index).isSet())
		{
			throw KMIPAttributeSaveContext.missingParameters(FMessage, index, "Required parameters are not specified");
		}
	}
	
	/**
	* <p>Adds a joinSplitKey request item to the message.</p>
	* <p>Contains parameters for reconstructing the key from the parts.</p>
	* @param objectType Contains the type of objects to be created.
	* @param uniqueIdentifiers Contains the unique identifiers of the managed objects.
	* @param secretDataType Type of the secret data.
	* @param attribute Optional set of attributes for the generated objects.
	* @param extension Optional KMIP extension
	*/
	public final void joinSplitKey(int objectType, String[] uniqueIdentifiers, int secretDataType, TElKMIPTemplateAttribute attribute, TElKMIPMessageExtension extension) 
	{
		int index = FMessage.addBatchItem(41);
		KMIPCertificateValueReader.prepareBatchItem(0, FMessage.getBatchItem(index));
		((TElKMIPJoinSplitKeyRequest)FMessage.getBatchItem(index)).setObjectType(objectType);
		// A null identifier array behaves as an empty one and adds no identifiers.
		int i = ((uniqueIdentifiers != null)) ? (uniqueIdentifiers.length) : (0);
		for (int j = 0; j <= (i - 1); j++)
		{
			((TElKMIPJoinSplitKeyRequest)FMessage.getBatchItem(index)).addUniqueIdentifier(uniqueIdentifiers[j]);
		}
		((TElKMIPJoinSplitKeyRequest)FMessage.getBatchItem(index)).setSecretDataType(secretDataType);
		if ((attribute != null))
		{
			((TElKMIPJoinSplitKeyRequest)FMessage.getBatchItem(index)).getTemplateAttribute().assign(attribute);
		}
		if ((extension != null))
		{
			FMessage.getBatchItem(index).setMessageExtension(extension);
		}
		if (!FMessage.getBatchItem(index).isSet())
		{
			throw KMIPAttributeSaveContext.missingParameters(FMessage, index, "Required parameters are not specified");
		}
	}
	
	/**
	* <p>Adds a locate request item to the message.</p>
	* @param attributes Optional set of attributes for the certificates (Name, ...).
	* @param maximumItems Number of the maximum requested objects.
	* @param offsetItems Number of objects to skip before the first returned result.
	* @param storageStatusMask Object state filter.
	* @param objectGroupMember Object group member; set only when positive.
	* @param extension Optional KMIP extension
	*/
	public final void locate(TElKMIPAttributesList attributes, int maximumItems, int offsetItems, int storageStatusMask, int objectGroupMember, TElKMIPMessageExtension extension) 
	{
		// maximumItems, offsetItems and storageStatusMask are written unconditionally, so zero is
		// sent as a value.
		int index = FMessage.addBatchItem(8);
		KMIPCertificateValueReader.prepareBatchItem(0, FMessage.getBatchItem(index));
		((TElKMIPLocateRequest)FMessage.getBatchItem(index)).setMaximumItems(maximumItems);
		((TElKMIPLocateRequest)FMessage.getBatchItem(index)).setOffsetItems(offsetItems);
		((TElKMIPLocateRequest)FMessage.getBatchItem(index)).setStorageStatusMask(storageStatusMask);
		if (objectGroupMember > 0)
		{
			((TElKMIPLocateRequest)FMessage.getBatchItem(index)).setObjectGroupMember(objectGroupMember);
		}
		// Attributes are added one at a time from the caller's list. A null list adds none,
		// leaving only the paging, status and group filters.
		if ((attributes != null))
		{
			for (int ix = 0; ix <= attributes.getCount() - 1; ix++)
			{
				((TElKMIPLocateRequest)FMessage.getBatchItem(index)).getAttributes().add(attributes.getItem(ix));
			}
		}
		if ((extension != null))
		{
			FMessage.getBatchItem(index).setMessageExtension(extension);
		}
		if (!FMessage.getBatchItem(index).isSet())
		{
			throw KMIPAttributeSaveContext.missingParameters(FMessage, index, "Required parameters are not specified");
		}
	}
	
	/**
	* <p>Adds a mac request item to the message.</p>
	* <p>Generate a MAC on the data.</p>
	* @param uniqueIdentifier Contains the unique identifier of a managed object.
	* @param cryptographicParameters Contains parameters specific for the cryptographic service.
	* @param data Contains the byte string on which to perform the MAC.
	* @param correlationValue Correlation value for multi-part operations.
	* @param initIndicator Boolean parameter to indicate that this is an initialization call.
	* @param finalIndicator Boolean parameter to indicate that this is a finalization call.
	* @param extension Optional KMIP extension
	*/
	public final void mac(String uniqueIdentifier, TElKMIPCryptographicParameters cryptographicParameters, byte[] data, byte[] correlationValue, boolean initIndicator, boolean finalIndicator, TElKMIPMessageExtension extension) 
	{
		// Same shape as sign, with no IV input. The flags and correlationValue mark the part of a
		// multi-part run.
		int index = FMessage.addBatchItem(35);
		KMIPCertificateValueReader.prepareBatchItem(0, FMessage.getBatchItem(index));
		((TElKMIPMACRequest)FMessage.getBatchItem(index)).setUniqueIdentifier(uniqueIdentifier);
		((TElKMIPMACRequest)FMessage.getBatchItem(index)).setCryptographicParameters(cryptographicParameters);
		((TElKMIPMACRequest)FMessage.getBatchItem(index)).setData(data);
		((TElKMIPMACRequest)FMessage.getBatchItem(index)).setCorrelationValue(correlationValue);
		((TElKMIPMACRequest)FMessage.getBatchItem(index)).setInitIndicator(initIndicator);
		((TElKMIPMACRequest)FMessage.getBatchItem(index)).setFinalIndicator(finalIndicator);
		if ((extension != null))
		{
			FMessage.getBatchItem(index).setMessageExtension(extension);
		}
		if (!FMessage.getBatchItem(index).isSet())
		{
			throw KMIPAttributeSaveContext.missingParameters(FMessage, index, "Required parameters are not specified");
		}
	}
	
	/**
	* <p>Adds a MAC Verify request item to the message.</p>
	* <p>Verify a MAC signature.</p>
	* @param uniqueIdentifier Contains the unique identifier of a managed object.
	* @param cryptographicParameters Contains parameters specific for the cryptographic service.
	* @param data Contains the byte string on which to perform the MAC.
	* @param macData Contains the byte string to verify.
	* @param correlationValue Correlation value for multi-part operations.
	* @param initIndicator Boolean parameter to indicate that this is an initialization call.
	* @param finalIndicator Boolean parameter to indicate that this is a finalization call.
	* @param extension Optional KMIP extension
	*/
	public final void macVerify(String uniqueIdentifier, TElKMIPCryptographicParameters cryptographicParameters, byte[] data, byte[] macData, byte[] correlationValue, boolean initIndicator, boolean finalIndicator, TElKMIPMessageExtension extension) 
	{
		// macData carries the value to check against data. Every byte array goes to its setter as
		// given.
		int index = FMessage.addBatchItem(36);
		KMIPCertificateValueReader.prepareBatchItem(0, FMessage.getBatchItem(index));
		((TElKMIPMACVerifyRequest)FMessage.getBatchItem(index)).setUniqueIdentifier(uniqueIdentifier);
		((TElKMIPMACVerifyRequest)FMessage.getBatchItem(index)).setCryptographicParameters(cryptographicParameters);
		((TElKMIPMACVerifyRequest)FMessage.getBatchItem(index)).setData(data);
		((TElKMIPMACVerifyRequest)FMessage.getBatchItem(index)).setMacData(macData);
		((TElKMIPMACVerifyRequest)FMessage.getBatchItem(index)).setCorrelationValue(correlationValue);
		((TElKMIPMACVerifyRequest)FMessage.getBatchItem(index)).setInitIndicator(initIndicator);
		((TElKMIPMACVerifyRequest)FMessage.getBatchItem(index)).setFinalIndicator(finalIndicator);
		if ((extension != null))
		{
			FMessage.getBatchItem(index).setMessageExtension(extension);
		}
		if (!FMessage.getBatchItem(index).isSet())
		{
			throw KMIPAttributeSaveContext.missingParameters(FMessage, index, "Required parameters are not specified");
		}
	}
	
	/**
	* <p>Adds a modifyAttribute item to the message.</p>
	* @param attribute Specifies the attribute.
	* @param uniqueIdentifier Contains the unique identifier of a managed object.
	* @param extension Optional KMIP extension
	*/
	public final void modifyAttribute(TElKMIPAttribute attribute, String uniqueIdentifier, TElKMIPMessageExtension extension) 
	{
		// Same shape as addAttribute; only the number given to addBatchItem and the item class
		// differ.
		int index = FMessage.addBatchItem(14);
		KMIPCertificateValueReader.prepareBatchItem(0, FMessage.getBatchItem(index));
		((TElKMIPModifyAttributeRequest)FMessage.getBatchItem(index)).setUniqueIdentifier(uniqueIdentifier);
		((TElKMIPModifyAttributeRequest)FMessage.getBatchItem(index)).setAttribute(attribute);
		if ((extension != null))
		{
			FMessage.getBatchItem(index).setMessageExtension(extension);
		}
		if (!FMessage.getBatchItem(index).isSet())
		{
			throw KMIPAttributeSaveContext.missingParameters(FMessage, index, "Required parameters are not specified");
		}
	}
	
	/**
	* <p>Adds a obtainLease item to the message.</p>
	* <p>Obtain a new Lease Time for a managed object.</p>
	* @param uniqueIdentifier Contains the unique identifier of a managed object.
	* @param extension Optional KMIP extension
	*/
	public final void obtainLease(String uniqueIdentifier, TElKMIPMessageExtension extension) 
	{
		// Only the identifier is written; the lease length is not a request field here.
		int index = FMessage.addBatchItem(16);
		KMIPCertificateValueReader.prepareBatchItem(0, FMessage.getBatchItem(index));
		((TElKMIPObtainLeaseRequest)FMessage.getBatchItem(index)).setUniqueIdentifier(uniqueIdentifier);
		if ((extension != null))
		{
			FMessage.getBatchItem(index).setMessageExtension(extension);
		}
		if (!FMessage.getBatchItem(index).isSet())
		{
			throw KMIPAttributeSaveContext.missingParameters(FMessage, index, "Required parameters are not specified");
		}
	}
	
	/**
	* <p>Adds a poll batch item to the message.</p>
	* @param asyncCorrelationValue Correlation value of the asynchronous operation.
	* @param extension Optional KMIP extension
	*/
	public final void poll(byte[] asyncCorrelationValue, TElKMIPMessageExtension extension) 
	{
		// processResponse lets the response to this item report an operation different from the
		// request's. This is the only builder whose answer is exempt from the operation match.
		int index = FMessage.addBatchItem(26);
		KMIPCertificateValueReader.prepareBatchItem(0, FMessage.getBatchItem(index));
		((TElKMIPPollRequest)FMessage.getBatchItem(index)).setAsyncCorrelationValue(asyncCorrelationValue);
		if ((extension != null))
		{
			FMessage.getBatchItem(index).setMessageExtension(extension);
		}
		if (!FMessage.getBatchItem(index).isSet())
		{
			throw KMIPAttributeSaveContext.missingParameters(FMessage, index, "Required parameters are not specified");
		}
	}
	
	/**
	* <p>Adds a query request item to the message.</p>
	* <p>Requests that the key management system provide information about the capabilities that it supports.</p>
	* @param queryFunctions A list of functions for which the server should return the information.
	* @param extension Optional KMIP extension
	*/
	public final void query(int[] queryFunctions, TElKMIPMessageExtension extension) 
	{
		// A null array is treated as an empty one, which yields a Query item with no functions.
		int i = ((queryFunctions != null)) ? (queryFunctions.length) : (0);
		// The loop reads from this private array of the same length, so the functions come from a
		// snapshot taken before the item is built.
		int[] ints = new int[i];
		ArrayHelper.copy(queryFunctions, ints);
		int index = FMessage.addBatchItem(24);
		// Unlike every other builder, query does not call prepareBatchItem and sets the item's
		// unique ID itself from an SBRandom value. processResponse pairs request and response
		// items by this ID, so it must differ from the other items in the batch.
		FMessage.getBatchItem(index).setUniqueID(SBUtils.getBytes32(SBRandom.sbRndGenerate(0)));
		for (int j = 0; j <= (i - 1); j++)
		{
			((TElKMIPQueryRequest)FMessage.getBatchItem(index)).addQueryFunction(ints[j]);
		}
		if ((extension != null))
		{
			FMessage.getBatchItem(index).setMessageExtension(extension);
		}
		if (!FMessage.getBatchItem(index).isSet())
		{
			throw KMIPAttributeSaveContext.missingParameters(FMessage, index, "Required parameters are not specified");
		}
	}
	
	/**
	* <p>Adds a reCertify request item to the message.</p>
	* @param uniqueIdentifier Contains the unique identifier of a managed object.
	* @param offset Specifies an offset from NOW used to determine the new activation and deactivation dates.
	* @param attribute A set of attributes required for certification (Name, ...).
	* @param extension Optional KMIP extension
	*/
	public final void reCertify(String uniqueIdentifier, int offset, TElKMIPTemplateAttribute attribute, TElKMIPMessageExtension extension) 
	{
		// No certificate request type or bytes are set here. The offset is always written, zero
		// included.
		int index = FMessage.addBatchItem(7);
		KMIPCertificateValueReader.prepareBatchItem(0, FMessage.getBatchItem(index));
		((TElKMIPReCertifyRequest)FMessage.getBatchItem(index)).setUniqueIdentifier(uniqueIdentifier);
		((TElKMIPReCertifyRequest)FMessage.getBatchItem(index)).setOffset(offset);
		if ((attribute != null))
		{
			((TElKMIPReCertifyRequest)FMessage.getBatchItem(index)).getTemplateAttribute().assign(attribute);
		}
		if ((extension != null))
		{
			FMessage.getBatchItem(index).setMessageExtension(extension);
		}
		if (!FMessage.getBatchItem(index).isSet())
		{
			throw KMIPAttributeSaveContext.missingParameters(FMessage, index, "Required parameters are not specified");
		}
	}
	
	/**
	* <p>Adds a recoverObject item to the message.</p>
	* <p>Retrieves a managed object that has been destroyed but still remains recoverable.</p>
	* @param uniqueIdentifier Contains the unique identifier of a managed object.
	* @param extension Optional KMIP extension
	*/
	public final void recoverObject(String uniqueIdentifier, TElKMIPMessageExtension extension) 
	{
		// Only the identifier is set, the same as the other single-identifier builders.
		int index = FMessage.addBatchItem(22);
		KMIPCertificateValueReader.prepareBatchItem(0, FMessage.getBatchItem(index));
		((TElKMIPRecoverRequest)FMessage.getBatchItem(index)).setUniqueIdentifier(uniqueIdentifier);
		if ((extension != null))
		{
			FMessage.getBatchItem(index).setMessageExtension(extension);
		}
		if (!FMessage.getBatchItem(index).isSet())
		{
			throw KMIPAttributeSaveContext.missingParameters(FMessage, index, "Required parameters are not specified");
		}
	}
	
	/**
	* <p>Adds a registerObject item to the message.</p>
	* @param objectType Type of the object being registered.
	* @param registeredObject Specifies the object being registered.
	* @param attribute A set of attributes to be associated with the object.
	* @param extension Optional KMIP extension
	*/
	public final void registerObject(int objectType, TElKMIPObject registeredObject, TElKMIPTemplateAttribute attribute, TElKMIPMessageExtension extension) 
	{
		// registeredObject goes to its setter as given. The template is copied only when given.
		int index = FMessage.addBatchItem(3);
		KMIPCertificateValueReader.prepareBatchItem(0, FMessage.getBatchItem(index));
		((TElKMIPRegisterRequest)FMessage.getBatchItem(index)).setObjectType(objectType);
		((TElKMIPRegisterRequest)FMessage.getBatchItem(index)).setRegisteredObject(registeredObject);
		if ((attribute != null))
		{
			((TElKMIPRegisterRequest)FMessage.getBatchItem(index)).getTemplateAttribute().assign(attribute);
		}
		if ((extension != null))
		{
			FMessage.getBatchItem(index).setMessageExtension(extension);
		}
		if (!FMessage.getBatchItem(index).isSet())
		{
			throw KMIPAttributeSaveContext.missingParameters(FMessage, index, "Required parameters are not specified");
		}
	}
	
	/**
	* <p>Adds a rekey request item to the message.</p>
	* <p>Creates a new Symmetric Key in place of an existing Symmetric Key.</p>
	* @param uniqueIdentifier Contains the unique identifier of a managed object.
	* @param offset Specifies an offset from NOW used to determine the new activation and deactivation dates.
	* @param attribute A set of attributes to be associated with the rekeyed key.
	* @param extension Optional KMIP extension
	*/
	public final void rekey(String uniqueIdentifier, int offset, TElKMIPTemplateAttribute attribute, TElKMIPMessageExtension extension) 
	{
		// offset is always written, zero included. The template is copied only when given.
		int index = FMessage.addBatchItem(4);
		KMIPCertificateValueReader.prepareBatchItem(0, FMessage.getBatchItem(index));
		((TElKMIPRekeyRequest)FMessage.getBatchItem(index)).setUniqueIdentifier(uniqueIdentifier);
		((TElKMIPRekeyRequest)FMessage.getBatchItem(index)).setOffset(offset);
		if ((attribute != null))
		{
			((TElKMIPRekeyRequest)FMessage.getBatchItem(index)).getTemplateAttribute().assign(attribute);
		}
		if ((extension != null))
		{
			FMessage.getBatchItem(index).setMessageExtension(extension);
		}
		if (!FMessage.getBatchItem(index).isSet())
		{
			throw KMIPAttributeSaveContext.missingParameters(FMessage, index, "Required parameters are not specified");
		}
	}
	
	/**
	* <p>Adds a rekeyKeyPair item to the message.</p>
	* <p>Creates a new key pair in place of an existing public and private key pair.</p>
	* @param privateKeyUniqueIdentifier Contains the unique identifier of a managed object.
	* @param offSet Specifies an offset from NOW used to determine the new activation and deactivation dates.
	* @param commonAttribute A set of attributes that are to be associated with either the public or private key.
	* @param privateKeyAttribute A set of attributes that are to be associated with the private key.
	* @param publicKeyAttribute A set of attributes that are to be associated with the public key.
	* @param extension Optional KMIP extension
	*/
	public final void rekeyKeyPair(String privateKeyUniqueIdentifier, int offSet, TElKMIPTemplateAttribute commonAttribute, TElKMIPTemplateAttribute privateKeyAttribute, TElKMIPTemplateAttribute publicKeyAttribute, TElKMIPMessageExtension extension) 
	{
		// Each of the three templates is copied in only when its argument is not null.
		int index = FMessage.addBatchItem(29);
		KMIPCertificateValueReader.prepareBatchItem(0, FMessage.getBatchItem(index));
		((TElKMIPRekeyKeyPairRequest)FMessage.getBatchItem(index)).setPrivateKeyUniqueIdentifier(privateKeyUniqueIdentifier);
		((TElKMIPRekeyKeyPairRequest)FMessage.getBatchItem(index)).setOffSet(offSet);
		if ((commonAttribute != null))
		{
			((TElKMIPRekeyKeyPairRequest)FMessage.getBatchItem(index)).getCommonTemplateAttribute().assign(commonAttribute);
		}
		if ((privateKeyAttribute != null))
		{
			((TElKMIPRekeyKeyPairRequest)FMessage.getBatchItem(index)).getPrivateKeyTemplateAttribute().assign(privateKeyAttribute);
		}
		if ((publicKeyAttribute != null))
		{
			((TElKMIPRekeyKeyPairRequest)FMessage.getBatchItem(index)).getPublicKeyTemplateAttribute().assign(publicKeyAttribute);
		}
		if ((extension != null))
		{
			FMessage.getBatchItem(index).setMessageExtension(extension);
		}
		if (!FMessage.getBatchItem(index).isSet())
		{
			throw KMIPAttributeSaveContext.missingParameters(FMessage, index, "Required parameters are not specified");
		}
	}
	
	/**
	* <p>Adds a revokeObject item to the message.</p>
	* @param reasonCode Specifies the reasonCode of the revocation.
	* @param message A textual string providing addittional human readable information.
	* @param uniqueIdentifier Contains the unique identifier of a managed object.
	* @param extension Optional KMIP extension
	*/
	public final void revokeObject(int reasonCode, String message, String uniqueIdentifier, TElKMIPMessageExtension extension) 
	{
		// The reason code and message go into the item's own RevocationReason. This overload sets
		// no compromise date.
		int index = FMessage.addBatchItem(19);
		KMIPCertificateValueReader.prepareBatchItem(0, FMessage.getBatchItem(index));
		((TElKMIPRevokeRequest)FMessage.getBatchItem(index)).setUniqueIdentifier(uniqueIdentifier);
		((TElKMIPRevokeRequest)FMessage.getBatchItem(index)).getRevocationReason().setReasonCode(reasonCode);
		((TElKMIPRevokeRequest)FMessage.getBatchItem(index)).getRevocationReason().setMessage(message);
		if ((extension != null))
		{
			FMessage.getBatchItem(index).setMessageExtension(extension);
		}
		if (!FMessage.getBatchItem(index).isSet())
		{
			throw KMIPAttributeSaveContext.missingParameters(FMessage, index, "Required parameters are not specified");
		}
	}
	
	/**
	* <p>Adds a rngRetrieve item to the message.</p>
	* @param dataLength Specifies the number of bytes to be returned.
	* @param extension Optional KMIP extension
	*/
	public final void rngRetrieve(int dataLength, TElKMIPMessageExtension extension) 
	{
		// dataLength is written as given; zero and negative values are not filtered here.
		int index = FMessage.addBatchItem(37);
		KMIPCertificateValueReader.prepareBatchItem(0, FMessage.getBatchItem(index));
		((TElKMIPRNGRetrieveRequest)FMessage.getBatchItem(index)).setDataLength(dataLength);
		if ((extension != null))
		{
			FMessage.getBatchItem(index).setMessageExtension(extension);
		}
		if (!FMessage.getBatchItem(index).isSet())
		{
			throw KMIPAttributeSaveContext.missingParameters(FMessage, index, "Required parameters are not specified");
		}
	}
	
	/**
	* <p>Adds a rngSeed item to the message.</p>
	* @param data Contains the seed data.
	* @param extension Optional KMIP extension
	*/
	public final void rngSeed(byte[] data, TElKMIPMessageExtension extension) 
	{
		// The seed bytes are written as given, with no length test.
		int index = FMessage.addBatchItem(38);
		KMIPCertificateValueReader.prepareBatchItem(0, FMessage.getBatchItem(index));
		((TElKMIPRNGSeedRequest)FMessage.getBatchItem(index)).setData(data);
		if ((extension != null))
		{
			FMessage.getBatchItem(index).setMessageExtension(extension);
		}
		if (!FMessage.getBatchItem(index).isSet())
		{
			throw KMIPAttributeSaveContext.missingParameters(FMessage, index, "Required parameters are not specified");
		}
	}
	
	/**
	* <p>Adds a sign request item to the message.</p>
	* @param uniqueIdentifier Contains the unique identifier of a managed object.
	* @param cryptographicParameters Contains parameters specific for the cryptographic service.
	* @param data Contains the byte string on which to perform cryptography.
	* @param correlationValue Correlation value for multi-part operations.
	* @param initIndicator Boolean parameter to indicate that this is an initialization call.
	* @param finalIndicator Boolean parameter to indicate that this is a finalization call.
	* @param extension Optional KMIP extension
	*/
	public final void sign(String uniqueIdentifier, TElKMIPCryptographicParameters cryptographicParameters, byte[] data, byte[] correlationValue, boolean initIndicator, boolean finalIndicator, TElKMIPMessageExtension extension) 
	{
		// The flags are written even when both are false, which marks a single-part call.
		int index = FMessage.addBatchItem(33);
		KMIPCertificateValueReader.prepareBatchItem(0, FMessage.getBatchItem(index));
		((TElKMIPSignRequest)FMessage.getBatchItem(index)).setUniqueIdentifier(uniqueIdentifier);
		((TElKMIPSignRequest)FMessage.getBatchItem(index)).setCryptographicParameters(cryptographicParameters);
		((TElKMIPSignRequest)FMessage.getBatchItem(index)).setData(data);
		((TElKMIPSignRequest)FMessage.getBatchItem(index)).setCorrelationValue(correlationValue);
		((TElKMIPSignRequest)FMessage.getBatchItem(index)).setInitIndicator(initIndicator);
		((TElKMIPSignRequest)FMessage.getBatchItem(index)).setFinalIndicator(finalIndicator);
		if ((extension != null))
		{
			FMessage.getBatchItem(index).setMessageExtension(extension);
		}
		if (!FMessage.getBatchItem(index).isSet())
		{
			throw KMIPAttributeSaveContext.missingParameters(FMessage, index, "Required parameters are not specified");
		}
	}
	
	/**
	* <p>Adds a signatureVerify request item to the message.</p>
	* <p>Validates a signature.</p>
	* @param uniqueIdentifier Contains the unique identifier of a managed object.
	* @param cryptographicParameters Contains parameters specific for the cryptographic service.
	* @param data Contains the byte string on which to perform cryptography.
	* @param signatureData Contains the signature.
	* @param correlationValue Correlation value for multi-part operations.
	* @param initIndicator Boolean parameter to indicate that this is an initialization call.
	* @param finalIndicator Boolean parameter to indicate that this is a finalization call.
	* @param extension Optional KMIP extension
	*/
	public final void signatureVerify(String uniqueIdentifier, TElKMIPCryptographicParameters cryptographicParameters, byte[] data, byte[] signatureData, byte[] correlationValue, boolean initIndicator, boolean finalIndicator, TElKMIPMessageExtension extension) 
	{
		// signatureData goes alongside data. Both, with the correlation value, are set without
		// null tests.
		int index = FMessage.addBatchItem(34);
		KMIPCertificateValueReader.prepareBatchItem(0, FMessage.getBatchItem(index));
		((TElKMIPSignatureVerifyRequest)FMessage.getBatchItem(index)).setUniqueIdentifier(uniqueIdentifier);
		((TElKMIPSignatureVerifyRequest)FMessage.getBatchItem(index)).setCryptographicParameters(cryptographicParameters);
		((TElKMIPSignatureVerifyRequest)FMessage.getBatchItem(index)).setData(data);
		((TElKMIPSignatureVerifyRequest)FMessage.getBatchItem(index)).setSignatureData(signatureData);
		((TElKMIPSignatureVerifyRequest)FMessage.getBatchItem(index)).setCorrelationValue(correlationValue);
		((TElKMIPSignatureVerifyRequest)FMessage.getBatchItem(index)).setInitIndicator(initIndicator);
		((TElKMIPSignatureVerifyRequest)FMessage.getBatchItem(index)).setFinalIndicator(finalIndicator);
		if ((extension != null))
		{
			FMessage.getBatchItem(index).setMessageExtension(extension);
		}
		if (!FMessage.getBatchItem(index).isSet())
		{
			throw KMIPAttributeSaveContext.missingParameters(FMessage, index, "Required parameters are not specified");
		}
	}
	
	/**
	* <p>Adds a validate item to the message.</p>
	* <p>Checks that a set of certificates are valid.</p>
	* @param validityDate Date for which the validity is checked.
	* @param certificates A list of certificates.
	* @param uniqueIdentifiers A list of unique identifiers of managed objects.
	* @param extension Optional KMIP extension
	*/
	public final void validate(Date validityDate, TElKMIPCertificateList certificates, String[] uniqueIdentifiers, TElKMIPMessageExtension extension) 
	{
		// Certificates are copied only when given, and validityDate is written last without a null
		// test.
		int index = FMessage.addBatchItem(23);
		KMIPCertificateValueReader.prepareBatchItem(0, FMessage.getBatchItem(index));
		if ((certificates != null))
		{
			((TElKMIPValidateRequest)FMessage.getBatchItem(index)).getCertificates().assign(certificates);
		}
		// A null identifier array behaves as an empty one.
		int i = ((uniqueIdentifiers != null)) ? (uniqueIdentifiers.length) : (0);
		for (int j = 0; j <= (i - 1); j++)
		{
			((TElKMIPValidateRequest)FMessage.getBatchItem(index)).addUniqueIdentifier(uniqueIdentifiers[j]);
		}
		((TElKMIPValidateRequest)FMessage.getBatchItem(index)).setValidityDate(validityDate);
		if ((extension != null))
		{
			FMessage.getBatchItem(index).setMessageExtension(extension);
		}
		if (!FMessage.getBatchItem(index).isSet())
		{
			throw KMIPAttributeSaveContext.missingParameters(FMessage, index, "Required parameters are not specified");
		}
	}
	
	/**
	* <p>Adds a certify request item to the message.</p>
	* @param uniqueIdentifier Contains the unique identifier of a managed object.
	* @param attribute A set of attributes required for certification (Name, ...).
	* @param extension Optional KMIP extension
	*/
	public final void certify(String uniqueIdentifier, TElKMIPTemplateAttribute attribute, TElKMIPMessageExtension extension) 
	{
		// This overload writes no certificate request type or bytes, only the identifier and the
		// optional template.
		int index = FMessage.addBatchItem(6);
		KMIPCertificateValueReader.prepareBatchItem(0, FMessage.getBatchItem(index));
		((TElKMIPCertifyRequest)FMessage.getBatchItem(index)).setUniqueIdentifier(uniqueIdentifier);
		if ((attribute != null))
		{
			((TElKMIPCertifyRequest)FMessage.getBatchItem(index)).getTemplateAttribute().assign(attribute);
		}
		if ((extension != null))
		{
			FMessage.getBatchItem(index).setMessageExtension(extension);
		}
		if (!FMessage.getBatchItem(index).isSet())
		{
			throw KMIPAttributeSaveContext.missingParameters(FMessage, index, "Required parameters are not specified");
		}
	}
	
	/**
	* <p>Adds a createKeyPair request item to the message.</p>
	* @param commonAttribute A set of attributes that are to be associated with either the public or private key.
	* @param privateKeyAttribute A set of attributes that are to be associated with the private key.
	* @param publicKeyAttribute A set of attributes that are to be associated with the public key.
	* @param extension Optional KMIP extension
	*/
	public final void createKeyPair(TElKMIPTemplateAttribute commonAttribute, TElKMIPTemplateAttribute privateKeyAttribute, TElKMIPTemplateAttribute publicKeyAttribute, TElKMIPMessageExtension extension) 
	{
		// Each template is copied in only when given, so a null argument leaves that part of the
		// request untouched.
		int index = FMessage.addBatchItem(2);
		KMIPCertificateValueReader.prepareBatchItem(0, FMessage.getBatchItem(index));
		if ((commonAttribute != null))
		{
			((TElKMIPCreateKeyPairRequest)FMessage.getBatchItem(index)).getCommonTemplateAttribute().assign(commonAttribute);
		}
		if ((privateKeyAttribute != null))
		{
			((TElKMIPCreateKeyPairRequest)FMessage.getBatchItem(index)).getPrivateKeyTemplateAttribute().assign(privateKeyAttribute);
		}
		if ((publicKeyAttribute != null))
		{
			((TElKMIPCreateKeyPairRequest)FMessage.getBatchItem(index)).getPublicKeyTemplateAttribute().assign(publicKeyAttribute);
		}
		if ((extension != null))
		{
			FMessage.getBatchItem(index).setMessageExtension(extension);
		}
		if (!FMessage.getBatchItem(index).isSet())
		{
			throw KMIPAttributeSaveContext.missingParameters(FMessage, index, "Required parameters are not specified");
		}
	}
	
	/**
	* <p>Adds a create request item to the message.</p>
	* @param objectType Type of the object to be created.
	* @param attribute A set of attributes to be associated with the object.
	* @param extension Optional KMIP extension
	*/
	public final void createObject(int objectType, TElKMIPTemplateAttribute attribute, TElKMIPMessageExtension extension) 
	{
		// The whole template is copied from attribute when given. With null, only the object type
		// is set.
		int index = FMessage.addBatchItem(1);
		KMIPCertificateValueReader.prepareBatchItem(0, FMessage.getBatchItem(index));
		((TElKMIPCreateRequest)FMessage.getBatchItem(index)).setObjectType(objectType);
		if ((attribute != null))
		{
			((TElKMIPCreateRequest)FMessage.getBatchItem(index)).getTemplateAttribute().assign(attribute);
		}
		if ((extension != null))
		{
			FMessage.getBatchItem(index).setMessageExtension(extension);
		}
		if (!FMessage.getBatchItem(index).isSet())
		{
			throw KMIPAttributeSaveContext.missingParameters(FMessage, index, "Required parameters are not specified");
		}
	}
	
	/**
	* <p>Adds a deleteAttribute request item to the message.</p>
	* @param attributeName Specifies the name of the attribute.
	* @param uniqueIdentifier Contains the unique identifier of a managed object.
	* @param extension Optional KMIP extension
	*/
	public final void deleteAttribute(String attributeName, String uniqueIdentifier, TElKMIPMessageExtension extension) 
	{
		// No attribute index is written, so the item keeps whatever index addBatchItem gave it.
		int index = FMessage.addBatchItem(15);
		KMIPCertificateValueReader.prepareBatchItem(0, FMessage.getBatchItem(index));
		((TElKMIPDeleteAttributeRequest)FMessage.getBatchItem(index)).setUniqueIdentifier(uniqueIdentifier);
		((TElKMIPDeleteAttributeRequest)FMessage.getBatchItem(index)).setAttributeName(attributeName);
		if ((extension != null))
		{
			FMessage.getBatchItem(index).setMessageExtension(extension);
		}
		if (!FMessage.getBatchItem(index).isSet())
		{
			throw KMIPAttributeSaveContext.missingParameters(FMessage, index, "Required parameters are not specified");
		}
	}
	
	/**
	* <p>Adds a deriveKey request item to the message.</p>
	* @param objectType Type of the object to be derived.
	* @param uniqueIdentifiers Contains the unique identifiers of the managed objects.
	* @param derivationMethod Specifies the Cryptographic derivationMethod method to use.
	* @param derivationParameters Optional structure containing the derivationMethod parameters
	* @param attribute A set of attributes to be associated with the derivedKey key.
	* @param extension Optional KMIP extension
	*/
	public final void deriveKey(int objectType, String[] uniqueIdentifiers, int derivationMethod, TElKMIPDerivationParameters derivationParameters, TElKMIPTemplateAttribute attribute, TElKMIPMessageExtension extension) 
	{
		int index = FMessage.addBatchItem(5);
		KMIPCertificateValueReader.prepareBatchItem(0, FMessage.getBatchItem(index));
		((TElKMIPDeriveKeyRequest)FMessage.getBatchItem(index)).setObjectType(objectType);
		((TElKMIPDeriveKeyRequest)FMessage.getBatchItem(index)).setDerivationMethod(derivationMethod);
		// A null identifier array adds no identifiers, and the derivation method is still written.
		int i = ((uniqueIdentifiers != null)) ? (uniqueIdentifiers.length) : (0);
		for (int j = 0; j <= (i - 1); j++)
		{
			((TElKMIPDeriveKeyRequest)FMessage.getBatchItem(index)).addUniqueIdentifier(uniqueIdentifiers[j]);
		}
		// Parameters and template are copied in through assign only when given, so the item keeps
		// its own objects.
		if ((derivationParameters != null))
		{
			((TElKMIPDeriveKeyRequest)FMessage.getBatchItem(index)).getDerivationParameters().assign(derivationParameters);
		}
		if ((attribute != null))
		{
			((TElKMIPDeriveKeyRequest)FMessage.getBatchItem(index)).getTemplateAttribute().assign(attribute);
		}
		if ((extension != null))
		{
			FMessage.getBatchItem(index).setMessageExtension(extension);
		}
		if (!FMessage.getBatchItem(index).isSet())
		{
			throw KMIPAttributeSaveContext.missingParameters(FMessage, index, "Required parameters are not specified");
		}
	}
	
	/**
	* <p>Adds a getObject request item to the message.</p>
	* @param uniqueIdentifier Contains the unique identifier of a managed object.
	* @param keyFormatType Specifies the key format type when retrieving a key.
	* @param keyWrappingSpecification Optional key wrapping specification.
	* @param extension Optional KMIP extension
	*/
	public final void getObject(String uniqueIdentifier, int keyFormatType, TELKMPKeyWrappingSpecification keyWrappingSpecification, TElKMIPMessageExtension extension) 
	{
		// This overload writes no compression type, leaving the value addBatchItem gave the item.
		int index = FMessage.addBatchItem(10);
		KMIPCertificateValueReader.prepareBatchItem(0, FMessage.getBatchItem(index));
		((TElKMIPGetRequest)FMessage.getBatchItem(index)).setUniqueIdentifier(uniqueIdentifier);
		((TElKMIPGetRequest)FMessage.getBatchItem(index)).setKeyFormatType(keyFormatType);
		if ((keyWrappingSpecification != null))
		{
			((TElKMIPGetRequest)FMessage.getBatchItem(index)).setKeyWrappingSpecification(keyWrappingSpecification);
		}
		if ((extension != null))
		{
			FMessage.getBatchItem(index).setMessageExtension(extension);
		}
		if (!FMessage.getBatchItem(index).isSet())
		{
			throw KMIPAttributeSaveContext.missingParameters(FMessage, index, "Required parameters are not specified");
		}
	}
	
	/**
	* <p>Adds a joinSplitKey request item to the message.</p>
	* @param objectType Contains the type of objects to be created.
	* @param uniqueIdentifiers Contains the unique identifiers of the managed objects.
	* @param extension Optional KMIP extension
	*/
	public final void joinSplitKey(int objectType, String[] uniqueIdentifiers, TElKMIPMessageExtension extension) 
	{
		// This overload sets neither secretDataType nor a template; only the object type and
		// identifiers are written.
		int index = FMessage.addBatchItem(41);
		KMIPCertificateValueReader.prepareBatchItem(0, FMessage.getBatchItem(index));
		((TElKMIPJoinSplitKeyRequest)FMessage.getBatchItem(index)).setObjectType(objectType);
		int i = ((uniqueIdentifiers != null)) ? (uniqueIdentifiers.length) : (0);
		for (int j = 0; j <= (i - 1); j++)
		{
			((TElKMIPJoinSplitKeyRequest)FMessage.getBatchItem(index)).addUniqueIdentifier(uniqueIdentifiers[j]);
		}
		if ((extension != null))
		{
			FMessage.getBatchItem(index).setMessageExtension(extension);
		}
		if (!FMessage.getBatchItem(index).isSet())
		{
			throw KMIPAttributeSaveContext.missingParameters(FMessage, index, "Required parameters are not specified");
		}
	}
	
	/**
	* <p>Adds a reCertify request item to the message.</p>
	* @param uniqueIdentifier Contains the unique identifier of a managed object.
	* @param certificateRequestType Contains the type of the certificate request.
	* @param certificateRequest Contains the certificate request bytes.
	* @param offset Specifies an offset from NOW used to determine the new activation and deactivation dates.
	* @param attribute A set of attributes required for certification (Name, ...).
	* @param extension Optional KMIP extension
	*/
	public final void reCertify(String uniqueIdentifier, int certificateRequestType, byte[] certificateRequest, int offset, TElKMIPTemplateAttribute attribute, TElKMIPMessageExtension extension) 
	{
		// Besides the request type and bytes, offset is written unconditionally, so zero is sent
		// as a value.
		int index = FMessage.addBatchItem(7);
		KMIPCertificateValueReader.prepareBatchItem(0, FMessage.getBatchItem(index));
		((TElKMIPReCertifyRequest)FMessage.getBatchItem(index)).setUniqueIdentifier(uniqueIdentifier);
		((TElKMIPReCertifyRequest)FMessage.getBatchItem(index)).setCertificateRequestType(certificateRequestType);
		((TElKMIPReCertifyRequest)FMessage.getBatchItem(index)).setCertificateRequest(certificateRequest);
		((TElKMIPReCertifyRequest)FMessage.getBatchItem(index)).setOffset(offset);
		if ((attribute != null))
		{
			((TElKMIPReCertifyRequest)FMessage.getBatchItem(index)).getTemplateAttribute().assign(attribute);
		}
		if ((extension != null))
		{
			FMessage.getBatchItem(index).setMessageExtension(extension);
		}
		if (!FMessage.getBatchItem(index).isSet())
		{
			throw KMIPAttributeSaveContext.missingParameters(FMessage, index, "Required parameters are not specified");
		}
	}
	
	/**
	* <p>Adds a revokeObject item to the message.</p>
	* @param reasonCode Specifies the reasonCode of the revocation.
	* @param compromiseOccurrenceDate Date of the compromise occurrence.
	* @param message A textual string providing addittional human readable information.
	* @param uniqueIdentifier Contains the unique identifier of a managed object.
	* @param extension Optional KMIP extension
	*/
	public final void revokeObject(int reasonCode, Date compromiseOccurrenceDate, String message, String uniqueIdentifier, TElKMIPMessageExtension extension) 
	{
		// The compromise date is written after the reason, without a null test.
		int index = FMessage.addBatchItem(19);
		KMIPCertificateValueReader.prepareBatchItem(0, FMessage.getBatchItem(index));
		((TElKMIPRevokeRequest)FMessage.getBatchItem(index)).setUniqueIdentifier(uniqueIdentifier);
		((TElKMIPRevokeRequest)FMessage.getBatchItem(index)).getRevocationReason().setReasonCode(reasonCode);
		((TElKMIPRevokeRequest)FMessage.getBatchItem(index)).getRevocationReason().setMessage(message);
		((TElKMIPRevokeRequest)FMessage.getBatchItem(index)).setCompromiseOccurrenceDate(compromiseOccurrenceDate);
		if ((extension != null))
		{
			FMessage.getBatchItem(index).setMessageExtension(extension);
		}
		if (!FMessage.getBatchItem(index).isSet())
		{
			throw KMIPAttributeSaveContext.missingParameters(FMessage, index, "Required parameters are not specified");
		}
	}
	
	/**
	* <p>Adds a validate item to the message.</p>
	* @param certificates A list of certificates.
	* @param uniqueIdentifiers A list of unique identifiers of managed objects.
	* @param extension Optional KMIP extension
	*/
	public final void validate(TElKMIPCertificateList certificates, String[] uniqueIdentifiers, TElKMIPMessageExtension extension) 
	{
		// This overload sets no validity date; only certificates and identifiers are written.
		int index = FMessage.addBatchItem(23);
		KMIPCertificateValueReader.prepareBatchItem(0, FMessage.getBatchItem(index));
		if ((certificates != null))
		{
			((TElKMIPValidateRequest)FMessage.getBatchItem(index)).getCertificates().assign(certificates);
		}
		int i = ((uniqueIdentifiers != null)) ? (uniqueIdentifiers.length) : (0);
		for (int j = 0; j <= (i - 1); j++)
		{
			((TElKMIPValidateRequest)FMessage.getBatchItem(index)).addUniqueIdentifier(uniqueIdentifiers[j]);
		}
		if ((extension != null))
		{
			FMessage.getBatchItem(index).setMessageExtension(extension);
		}
		if (!FMessage.getBatchItem(index).isSet())
		{
			throw KMIPAttributeSaveContext.missingParameters(FMessage, index, "Required parameters are not specified");
		}
	}
	
	/**
	* <p>Adds a getObject request item to the message.</p>
	* @param uniqueIdentifier Contains the unique identifier of a managed object.
	* @param keyWrappingSpecification Optional key wrapping specification.
	* @param extension Optional KMIP extension
	*/
	public final void getObject(String uniqueIdentifier, TELKMPKeyWrappingSpecification keyWrappingSpecification, TElKMIPMessageExtension extension) 
	{
		// Neither a key format type nor a compression type is written here, only the identifier
		// and the optional wrapping specification.
		int index = FMessage.addBatchItem(10);
		KMIPCertificateValueReader.prepareBatchItem(0, FMessage.getBatchItem(index));
		((TElKMIPGetRequest)FMessage.getBatchItem(index)).setUniqueIdentifier(uniqueIdentifier);
		if ((keyWrappingSpecification != null))
		{
			((TElKMIPGetRequest)FMessage.getBatchItem(index)).setKeyWrappingSpecification(keyWrappingSpecification);
		}
		if ((extension != null))
		{
			FMessage.getBatchItem(index).setMessageExtension(extension);
		}
		if (!FMessage.getBatchItem(index).isSet())
		{
			throw KMIPAttributeSaveContext.missingParameters(FMessage, index, "Required parameters are not specified");
		}
	}
	
	static 
	{
		fpc_init_typed_consts_helper();
	}
	public static void fpc_init_typed_consts_helper()
	{
	}
	
	/**
	* <p>Destroy the instance</p>
	*/
	@Override
	public void Destroy() 
	{
		// FMessage is released first. The response items are then freed through clearResponses
		// before the list that holds them is released, and super.Destroy runs last.
		Object[] t2 = { FMessage };
		SBUtils.freeAndNil(t2);
		FMessage = (TElKMIPRequestMessage)t2[0];
		// Skipped on an empty list, where clearResponses would have nothing to free.
		if (FResponses.getCount() > 0)
		{
			clearResponses();
		}
		Object[] t3 = { FResponses };
		SBUtils.freeAndNil(t3);
		FResponses = (ArrayList)t3[0];
		super.Destroy();
	}
	
	/**
	* <p>Adds an attestation type to the request.</p>
	* @param attestationType Attestation type to add.
	*/
	public final void addAttestationType(int attestationType) 
	{
		FMessage.addAttestationType(attestationType);
	}
	
	/**
	* <p>Adds authentication information to the request.</p>
	* <p>This might be necessary to authenticate client.</p>
	* @param credential Specifies the structure of an authentication credential.
	*/
	public final void addAuthentication(TElKMIPCredential credential) 
	{
		// getCredentialType is read before add, so a null credential throws before the list grows.
		// The new entry is created for that credential type and then filled from the credential by
		// assign.
		FMessage.getAuthentications().getItem(FMessage.getAuthentications().add(credential.getCredentialType())).assign(credential);
	}
	
	/**
	* <p>Clears attestation types.</p>
	*/
	public final void clearAttestationTypes() 
	{
		// Only the attestation types are removed; batch items and authentications stay in the
		// message.
		FMessage.clearAttestationTypes();
	}
	
	/**
	* <p>Clear allocated authentications.</p>
	*/
	public final void clearAuthentications() 
	{
		// Only the authentication list is emptied; batch items, attestation types and protocol
		// settings stay as they were.
		FMessage.getAuthentications().clear();
	}
	
	public final void clearResponses() 
	{
		// The list owns these items, which processResponse created through the factory. Each one
		// is freed before the list is emptied, so emptying alone never drops an allocated item.
		for (int i = 0; i <= FResponses.getCount() - 1; i++)
		{
			((EventSender)FResponses.getItem(i)).Free();
		}
		FResponses.clear();
	}
	
	/**
	* <p>Returns a copy of the request message with all the batch items.</p>
	* @return The request.
	*/
	public final TElKMIPRequestMessage completeRequest() 
	{
		// The client keeps no reference to the returned message, so releasing it is up to the
		// caller. FMessage stays as built and can still receive more items.
		TElKMIPRequestMessage result;
		result = new TElKMIPRequestMessage();
		result.assign(FMessage);
		return result;
	}
	
	public final void doActivateObjectCompleted(TElKMIPActivateResponse response) 
	{
		// With no method assigned, nothing fires; the response is still kept in FResponses by
		// processResponse.
		if (FOnActivateObjectCompleted.method.method != null)
		{
			FOnActivateObjectCompleted.invoke(this, response);
		}
	}
	
	public final void doAddAttributeCompleted(TElKMIPAddAttributeResponse response) 
	{
		if (FOnAddAttributeCompleted.method.method != null)
		{
			FOnAddAttributeCompleted.invoke(this, response);
		}
	}
	
	public final void doArchiveObjectCompleted(TElKMIPArchiveResponse response) 
	{
		if (FOnArchiveObjectCompleted.method.method != null)
		{
			FOnArchiveObjectCompleted.invoke(this, response);
		}
	}
	
	public final void doCancelCompleted(TElKMIPCancelResponse response) 
	{
		if (FOnCancelCompleted.method.method != null)
		{
			FOnCancelCompleted.invoke(this, response);
		}
	}
	
	public final void doCertifyCompleted(TElKMIPCertifyResponse response) 
	{
		if (FOnCertifyCompleted.method.method != null)
		{
			FOnCertifyCompleted.invoke(this, response);
		}
	}
	
	public final void doCheckCompleted(TElKMIPCheckResponse response) 
	{
		if (FOnCheckCompleted.method.method != null)
		{
			FOnCheckCompleted.invoke(this, response);
		}
	}
	
	public final void doCreateKeyPairCompleted(TElKMIPCreateKeyPairResponse response) 
	{
		if (FOnCreateKeyPairCompleted.method.method != null)
		{
			FOnCreateKeyPairCompleted.invoke(this, response);
		}
	}
	
	public final void doCreateObjectCompleted(TElKMIPCreateResponse response) 
	{
		if (FOnCreateObjectCompleted.method.method != null)
		{
			FOnCreateObjectCompleted.invoke(this, response);
		}
	}
	
	public final void doCreateSplitKeyCompleted(TElKMIPCreateSplitKeyResponse response) 
	{
		if (FOnCreateSplitKeyCompleted.method.method != null)
		{
			FOnCreateSplitKeyCompleted.invoke(this, response);
		}
	}
	
	public final void doDecryptCompleted(TElKMIPDecryptResponse response) 
	{
		if (FOnDecryptCompleted.method.method != null)
		{
			FOnDecryptCompleted.invoke(this, response);
		}
	}
	
	public final void doDeleteAttributeCompleted(TElKMIPDeleteAttributeResponse response) 
	{
		if (FOnDeleteAttributeCompleted.method.method != null)
		{
			FOnDeleteAttributeCompleted.invoke(this, response);
		}
	}
	
	public final void doDeriveKeyCompleted(TElKMIPDeriveKeyResponse response) 
	{
		if (FOnDeriveKeyCompleted.method.method != null)
		{
			FOnDeriveKeyCompleted.invoke(this, response);
		}
	}
	
	public final void doDestroyObjectCompleted(TElKMIPDestroyResponse response) 
	{
		if (FOnDestroyObjectCompleted.method.method != null)
		{
			FOnDestroyObjectCompleted.invoke(this, response);
		}
	}
	
	public final void doDiscoverVersionsCompleted(TElKMIPDiscoverVersionsResponse response) 
	{
		if (FOnDiscoverVersionsCompleted.method.method != null)
		{
			FOnDiscoverVersionsCompleted.invoke(this, response);
		}
	}
	
	public final void doEncryptCompleted(TElKMIPEncryptResponse response) 
	{
		if (FOnEncryptCompleted.method.method != null)
		{
			FOnEncryptCompleted.invoke(this, response);
		}
	}
	
	public final void doGetAttributeListCompleted(TElKMIPGetAttributeListResponse response) 
	{
		if (FOnGetAttributeListCompleted.method.method != null)
		{
			FOnGetAttributeListCompleted.invoke(this, response);
		}
	}
	
	public final void doGetAttributesCompleted(TElKMIPGetAttributesResponse response) 
	{
		if (FOnGetAttributesCompleted.method.method != null)
		{
			FOnGetAttributesCompleted.invoke(this, response);
		}
	}
	
	public final void doGetObjectCompleted(TElKMIPGetResponse response) 
	{
		if (FOnGetObjectCompleted.method.method != null)
		{
			FOnGetObjectCompleted.invoke(this, response);
		}
	}
	
	public final void doGetUsageAllocationCompleted(TElKMIPGetUsageAllocationResponse response) 
	{
		if (FOnGetUsageAllocationCompleted.method.method != null)
		{
			FOnGetUsageAllocationCompleted.invoke(this, response);
		}
	}
	
	public final void doHashCompleted(TElKMIPHashResponse response) 
	{
		if (FOnHashCompleted.method.method != null)
		{
			FOnHashCompleted.invoke(this, response);
		}
	}
	
	public final void doJoinSplitKeyCompleted(TElKMIPJoinSplitKeyResponse response) 
	{
		if (FOnJoinSplitKeyCompleted.method.method != null)
		{
			FOnJoinSplitKeyCompleted.invoke(this, response);
		}
	}
	
	public final void doLocateCompleted(TElKMIPLocateResponse response) 
	{
		if (FOnLocateCompleted.method.method != null)
		{
			FOnLocateCompleted.invoke(this, response);
		}
	}
	
	public final void doMACCompleted(TElKMIPMACResponse response) 
	{
		if (FOnMACCompleted.method.method != null)
		{
			FOnMACCompleted.invoke(this, response);
		}
	}
	
	public final void doMACVerifyCompleted(TElKMIPMACVerifyResponse response) 
	{
		if (FOnMACVerifyCompleted.method.method != null)
		{
			FOnMACVerifyCompleted.invoke(this, response);
		}
	}
	
	/**
	 * Fires the OnMessageError holder, which is distinct from the one doMessageFailed uses.
	 */
	public final void doMessageError(TElKMIPMessageFailedResponse response) 
	{
		if (FOnMessageError.method.method != null)
		{
			FOnMessageError.invoke(this, response);
		}
	}
	
	/**
	 * Called by processResponse for an item of type TElKMIPMessageFailedResponse, before any other
	 * type is tested.
	 */
	public final void doMessageFailed(TElKMIPMessageFailedResponse response) 
	{
		if (FOnMessageFailed.method.method != null)
		{
			FOnMessageFailed.invoke(this, response);
		}
	}
	
	/**
	 * Called by processResponse for an item of no recognised type. The holder is changed in place
	 * because processResponse reads it back after the call.
	 */
	public final void doMessageParsingError(String errorMessage, TSBBoolean handled) 
	{
		// The value is written into the caller's holder instead of replacing the reference, so the
		// caller sees false when no handler is assigned or the handler leaves it alone.
		TSBBoolean.assign(false).fpcDeepCopy(handled);
		if (FOnParsingError.method.method != null)
		{
			FOnParsingError.invoke(this, errorMessage, handled);
		}
	}
	
	public final void doModifyAttributeCompleted(TElKMIPModifyAttributeResponse response) 
	{
		if (FOnModifyAttributeCompleted.method.method != null)
		{
			FOnModifyAttributeCompleted.invoke(this, response);
		}
	}
	
	public final void doObtainLeaseCompleted(TElKMIPObtainLeaseResponse response) 
	{
		if (FOnObtainLeaseCompleted.method.method != null)
		{
			FOnObtainLeaseCompleted.invoke(this, response);
		}
	}
	
	public final void doQueryCompleted(TElKMIPQueryResponse response) 
	{
		if (FOnQueryCompleted.method.method != null)
		{
			FOnQueryCompleted.invoke(this, response);
		}
	}
	
	public final void doRNGRetrieveCompleted(TElKMIPRNGRetrieveResponse response) 
	{
		if (FOnRNGRetrieveCompleted.method.method != null)
		{
			FOnRNGRetrieveCompleted.invoke(this, response);
		}
	}
	
	public final void doRNGSeedCompleted(TElKMIPRNGSeedResponse response) 
	{
		if (FOnRNGSeedCompleted.method.method != null)
		{
			FOnRNGSeedCompleted.invoke(this, response);
		}
	}
	
	public final void doReCertifyCompleted(TElKMIPReCertifyResponse response) 
	{
		if (FOnReCertifyCompleted.method.method != null)
		{
			FOnReCertifyCompleted.invoke(this, response);
		}
	}
	
	public final void doRecoverObjectCompleted(TElKMIPRecoverResponse response) 
	{
		if (FOnRecoverObjectCompleted.method.method != null)
		{
			FOnRecoverObjectCompleted.invoke(this, response);
		}
	}
	
	public final void doRegisterObjectCompleted(TElKMIPRegisterResponse response) 
	{
		if (FOnRegisterObjectCompleted.method.method != null)
		{
			FOnRegisterObjectCompleted.invoke(this, response);
		}
	}
	
	public final void doRekeyCompleted(TElKMIPRekeyResponse response) 
	{
		if (FOnRekeyCompleted.method.method != null)
		{
			FOnRekeyCompleted.invoke(this, response);
		}
	}
	
	public final void doRekeyKeyPairCompleted(TElKMIPRekeyKeyPairResponse response) 
	{
		if (FOnRekeyKeyPairCompleted.method.method != null)
		{
			FOnRekeyKeyPairCompleted.invoke(this, response);
		}
	}
	
	public final void doRevokeObjectCompleted(TElKMIPRevokeResponse response) 
	{
		if (FOnRevokeObjectCompleted.method.method != null)
		{
			FOnRevokeObjectCompleted.invoke(this, response);
		}
	}
	
	public final void doSignCompleted(TElKMIPSignResponse response) 
	{
		if (FOnSignCompleted.method.method != null)
		{
			FOnSignCompleted.invoke(this, response);
		}
	}
	
	public final void doSignatureVerifyCompleted(TElKMIPSignatureVerifyResponse response) 
	{
		if (FOnSignatureVerifyCompleted.method.method != null)
		{
			FOnSignatureVerifyCompleted.invoke(this, response);
		}
	}
	
	public final void doValidateCompleted(TElKMIPValidateResponse response) 
	{
		if (FOnValidateCompleted.method.method != null)
		{
			FOnValidateCompleted.invoke(this, response);
		}
	}
	
	/**
	* <p>Fires when a response for the activateObject is received.</p>
	*/
	public TSBKMIPActivateObjectCompletedEvent getOnActivateObjectCompleted() 
	{
		// The getter fills a fresh event object from the field, so the field itself is never
		// handed out and changing the returned object leaves the registered handler as it was.
		TSBKMIPActivateObjectCompletedEvent result = new TSBKMIPActivateObjectCompletedEvent();
		FOnActivateObjectCompleted.fpcDeepCopy(result);
		return result;
	}
	/**
	* <p>Fires when a response for the activateObject is received.</p>
	*/
	public void setOnActivateObjectCompleted(TSBKMIPActivateObjectCompletedEvent value) 
	{
		// The setter copies value into the existing field instead of replacing the field, so value
		// must be an object and not null.
		value.fpcDeepCopy(FOnActivateObjectCompleted);
	}
	/**
	* <p>Fires when a response for the addAttribute is received.</p>
	*/
	public TSBKMIPAddAttributeCompletedEvent getOnAddAttributeCompleted() 
	{
		TSBKMIPAddAttributeCompletedEvent result = new TSBKMIPAddAttributeCompletedEvent();
		FOnAddAttributeCompleted.fpcDeepCopy(result);
		return result;
	}
	/**
	* <p>Fires when a response for the addAttribute is received.</p>
	*/
	public void setOnAddAttributeCompleted(TSBKMIPAddAttributeCompletedEvent value) 
	{
		value.fpcDeepCopy(FOnAddAttributeCompleted);
	}
	/**
	* <p>Fires when a response for the archiveObject is received.</p>
	*/
	public TSBKMIPArchiveObjectCompletedEvent getOnArchiveObjectCompleted() 
	{
		TSBKMIPArchiveObjectCompletedEvent result = new TSBKMIPArchiveObjectCompletedEvent();
		FOnArchiveObjectCompleted.fpcDeepCopy(result);
		return result;
	}
	/**
	* <p>Fires when a response for the archiveObject is received.</p>
	*/
	public void setOnArchiveObjectCompleted(TSBKMIPArchiveObjectCompletedEvent value) 
	{
		value.fpcDeepCopy(FOnArchiveObjectCompleted);
	}
	/**
	* <p>Fires when a response for the cancel is received.</p>
	*/
	public TSBKMIPCancelCompletedEvent getOnCancelCompleted() 
	{
		TSBKMIPCancelCompletedEvent result = new TSBKMIPCancelCompletedEvent();
		FOnCancelCompleted.fpcDeepCopy(result);
		return result;
	}
	/**
	* <p>Fires when a response for the cancel is received.</p>
	*/
	public void setOnCancelCompleted(TSBKMIPCancelCompletedEvent value) 
	{
		value.fpcDeepCopy(FOnCancelCompleted);
	}
	/**
	* <p>Fires when a response for the certify is received.</p>
	*/
	public TSBKMIPCertifyCompletedEvent getOnCertifyCompleted() 
	{
		TSBKMIPCertifyCompletedEvent result = new TSBKMIPCertifyCompletedEvent();
		FOnCertifyCompleted.fpcDeepCopy(result);
		return result;
	}
	/**
	* <p>Fires when a response for the certify is received.</p>
	*/
	public void setOnCertifyCompleted(TSBKMIPCertifyCompletedEvent value) 
	{
		value.fpcDeepCopy(FOnCertifyCompleted);
	}
	/**
	* <p>Fires when a response for the check is received.</p>
	*/
	public TSBKMIPCheckCompletedEvent getOnCheckCompleted() 
	{
		TSBKMIPCheckCompletedEvent result = new TSBKMIPCheckCompletedEvent();
		FOnCheckCompleted.fpcDeepCopy(result);
		return result;
	}
	/**
	* <p>Fires when a response for the check is received.</p>
	*/
	public void setOnCheckCompleted(TSBKMIPCheckCompletedEvent value) 
	{
		value.fpcDeepCopy(FOnCheckCompleted);
	}
	/**
	* <p>Fires when a response for the createKeyPair is received.</p>
	*/
	public TSBKMIPCreateKeyPairCompletedEvent getOnCreateKeyPairCompleted() 
	{
		TSBKMIPCreateKeyPairCompletedEvent result = new TSBKMIPCreateKeyPairCompletedEvent();
		FOnCreateKeyPairCompleted.fpcDeepCopy(result);
		return result;
	}
	/**
	* <p>Fires when a response for the createKeyPair is received.</p>
	*/
	public void setOnCreateKeyPairCompleted(TSBKMIPCreateKeyPairCompletedEvent value) 
	{
		value.fpcDeepCopy(FOnCreateKeyPairCompleted);
	}
	/**
	* <p>Fires when a response for a createObject is received.</p>
	*/
	public TSBKMIPCreateObjectCompletedEvent getOnCreateObjectCompleted() 
	{
		TSBKMIPCreateObjectCompletedEvent result = new TSBKMIPCreateObjectCompletedEvent();
		FOnCreateObjectCompleted.fpcDeepCopy(result);
		return result;
	}
	/**
	* <p>Fires when a response for a createObject is received.</p>
	*/
	public void setOnCreateObjectCompleted(TSBKMIPCreateObjectCompletedEvent value) 
	{
		value.fpcDeepCopy(FOnCreateObjectCompleted);
	}
	/**
	* <p>Fires when a response for the createSplitKey is received.</p>
	*/
	public TSBKMIPCreateSplitKeyCompletedEvent getOnCreateSplitKeyCompleted() 
	{
		TSBKMIPCreateSplitKeyCompletedEvent result = new TSBKMIPCreateSplitKeyCompletedEvent();
		FOnCreateSplitKeyCompleted.fpcDeepCopy(result);
		return result;
	}
	/**
	* <p>Fires when a response for the createSplitKey is received.</p>
	*/
	public void setOnCreateSplitKeyCompleted(TSBKMIPCreateSplitKeyCompletedEvent value) 
	{
		value.fpcDeepCopy(FOnCreateSplitKeyCompleted);
	}
	/**
	* <p>Fires when a response for the decrypt is received.</p>
	*/
	public TSBKMIPDecryptCompletedEvent getOnDecryptCompleted() 
	{
		TSBKMIPDecryptCompletedEvent result = new TSBKMIPDecryptCompletedEvent();
		FOnDecryptCompleted.fpcDeepCopy(result);
		return result;
	}
	/**
	* <p>Fires when a response for the decrypt is received.</p>
	*/
	public void setOnDecryptCompleted(TSBKMIPDecryptCompletedEvent value) 
	{
		value.fpcDeepCopy(FOnDecryptCompleted);
	}
	/**
	* <p>Fires when a response for the deleteAttribute is received.</p>
	*/
	public TSBKMIPDeleteAttributeCompletedEvent getOnDeleteAttributeCompleted() 
	{
		TSBKMIPDeleteAttributeCompletedEvent result = new TSBKMIPDeleteAttributeCompletedEvent();
		FOnDeleteAttributeCompleted.fpcDeepCopy(result);
		return result;
	}
	/**
	* <p>Fires when a response for the deleteAttribute is received.</p>
	*/
	public void setOnDeleteAttributeCompleted(TSBKMIPDeleteAttributeCompletedEvent value) 
	{
		value.fpcDeepCopy(FOnDeleteAttributeCompleted);
	}
	/**
	* <p>Fires when a response for the deriveKey is received.</p>
	*/
	public TSBKMIPDeriveKeyCompletedEvent getOnDeriveKeyCompleted() 
	{
		TSBKMIPDeriveKeyCompletedEvent result = new TSBKMIPDeriveKeyCompletedEvent();
		FOnDeriveKeyCompleted.fpcDeepCopy(result);
		return result;
	}
	/**
	* <p>Fires when a response for the deriveKey is received.</p>
	*/
	public void setOnDeriveKeyCompleted(TSBKMIPDeriveKeyCompletedEvent value) 
	{
		value.fpcDeepCopy(FOnDeriveKeyCompleted);
	}
	/**
	* <p>Fires when a response for the destroyObject is received.</p>
	*/
	public TSBKMIPDestroyObjectCompletedEvent getOnDestroyObjectCompleted() 
	{
		TSBKMIPDestroyObjectCompletedEvent result = new TSBKMIPDestroyObjectCompletedEvent();
		FOnDestroyObjectCompleted.fpcDeepCopy(result);
		return result;
	}
	/**
	* <p>Fires when a response for the destroyObject is received.</p>
	*/
	public void setOnDestroyObjectCompleted(TSBKMIPDestroyObjectCompletedEvent value) 
	{
		value.fpcDeepCopy(FOnDestroyObjectCompleted);
	}
	/**
	* <p>Fires when a response for the discoverVersions is received.</p>
	*/
	public TSBKMIPDiscoverVersionsCompletedEvent getOnDiscoverVersionsCompleted() 
	{
		TSBKMIPDiscoverVersionsCompletedEvent result = new TSBKMIPDiscoverVersionsCompletedEvent();
		FOnDiscoverVersionsCompleted.fpcDeepCopy(result);
		return result;
	}
	/**
	* <p>Fires when a response for the discoverVersions is received.</p>
	*/
	public void setOnDiscoverVersionsCompleted(TSBKMIPDiscoverVersionsCompletedEvent value) 
	{
		value.fpcDeepCopy(FOnDiscoverVersionsCompleted);
	}
	/**
	* <p>Fires when a response for the encrypt is received.</p>
	*/
	public TSBKMIPEncryptCompletedEvent getOnEncryptCompleted() 
	{
		TSBKMIPEncryptCompletedEvent result = new TSBKMIPEncryptCompletedEvent();
		FOnEncryptCompleted.fpcDeepCopy(result);
		return result;
	}
	/**
	* <p>Fires when a response for the encrypt is received.</p>
	*/
	public void setOnEncryptCompleted(TSBKMIPEncryptCompletedEvent value) 
	{
		value.fpcDeepCopy(FOnEncryptCompleted);
	}
	/**
	* <p>Fires when a response for the getAttributeList is received.</p>
	*/
	public TSBKMIPGetAttributeListCompletedEvent getOnGetAttributeListCompleted() 
	{
		TSBKMIPGetAttributeListCompletedEvent result = new TSBKMIPGetAttributeListCompletedEvent();
		FOnGetAttributeListCompleted.fpcDeepCopy(result);
		return result;
	}
	/**
	* <p>Fires when a response for the getAttributeList is received.</p>
	*/
	public void setOnGetAttributeListCompleted(TSBKMIPGetAttributeListCompletedEvent value) 
	{
		value.fpcDeepCopy(FOnGetAttributeListCompleted);
	}
	/**
	* <p>Fires when a response for the getAttributes is received.</p>
	*/
	public TSBKMIPGetAttributesCompletedEvent getOnGetAttributesCompleted() 
	{
		TSBKMIPGetAttributesCompletedEvent result = new TSBKMIPGetAttributesCompletedEvent();
		FOnGetAttributesCompleted.fpcDeepCopy(result);
		return result;
	}
	/**
	* <p>Fires when a response for the getAttributes is received.</p>
	*/
	public void setOnGetAttributesCompleted(TSBKMIPGetAttributesCompletedEvent value) 
	{
		value.fpcDeepCopy(FOnGetAttributesCompleted);
	}
	/**
	* <p>Fires when a response for a getObject is received.</p>
	*/
	public TSBKMIPGetObjectCompletedEvent getOnGetObjectCompleted() 
	{
		TSBKMIPGetObjectCompletedEvent result = new TSBKMIPGetObjectCompletedEvent();
		FOnGetObjectCompleted.fpcDeepCopy(result);
		return result;
	}
	/**
	* <p>Fires when a response for a getObject is received.</p>
	*/
	public void setOnGetObjectCompleted(TSBKMIPGetObjectCompletedEvent value) 
	{
		value.fpcDeepCopy(FOnGetObjectCompleted);
	}
	/**
	* <p>Fires when a response for the getUsageAllocation is received.</p>
	*/
	public TSBKMIPGetUsageAllocationCompletedEvent getOnGetUsageAllocationCompleted() 
	{
		TSBKMIPGetUsageAllocationCompletedEvent result = new TSBKMIPGetUsageAllocationCompletedEvent();
		FOnGetUsageAllocationCompleted.fpcDeepCopy(result);
		return result;
	}
	/**
	* <p>Fires when a response for the getUsageAllocation is received.</p>
	*/
	public void setOnGetUsageAllocationCompleted(TSBKMIPGetUsageAllocationCompletedEvent value) 
	{
		value.fpcDeepCopy(FOnGetUsageAllocationCompleted);
	}
	/**
	* <p>Fires when a response for the hash is received.</p>
	*/
	public TSBKMIPHashCompletedEvent getOnHashCompleted() 
	{
		TSBKMIPHashCompletedEvent result = new TSBKMIPHashCompletedEvent();
		FOnHashCompleted.fpcDeepCopy(result);
		return result;
	}
	/**
	* <p>Fires when a response for the hash is received.</p>
	*/
	public void setOnHashCompleted(TSBKMIPHashCompletedEvent value) 
	{
		value.fpcDeepCopy(FOnHashCompleted);
	}
	/**
	* <p>Fires when a response for the joinSplitKey is received.</p>
	*/
	public TSBKMIPJoinSplitKeyCompletedEvent getOnJoinSplitKeyCompleted() 
	{
		TSBKMIPJoinSplitKeyCompletedEvent result = new TSBKMIPJoinSplitKeyCompletedEvent();
		FOnJoinSplitKeyCompleted.fpcDeepCopy(result);
		return result;
	}
	/**
	* <p>Fires when a response for the joinSplitKey is received.</p>
	*/
	public void setOnJoinSplitKeyCompleted(TSBKMIPJoinSplitKeyCompletedEvent value) 
	{
		value.fpcDeepCopy(FOnJoinSplitKeyCompleted);
	}
	/**
	* <p>Fires when a response for the locate is received.</p>
	*/
	public TSBKMIPLocateCompletedEvent getOnLocateCompleted() 
	{
		TSBKMIPLocateCompletedEvent result = new TSBKMIPLocateCompletedEvent();
		FOnLocateCompleted.fpcDeepCopy(result);
		return result;
	}
	/**
	* <p>Fires when a response for the locate is received.</p>
	*/
	public void setOnLocateCompleted(TSBKMIPLocateCompletedEvent value) 
	{
		value.fpcDeepCopy(FOnLocateCompleted);
	}
	/**
	* <p>Fires when a response for the mac is received.</p>
	*/
	public TSBKMIPMACCompletedEvent getOnMACCompleted() 
	{
		TSBKMIPMACCompletedEvent result = new TSBKMIPMACCompletedEvent();
		FOnMACCompleted.fpcDeepCopy(result);
		return result;
	}
	/**
	* <p>Fires when a response for the mac is received.</p>
	*/
	public void setOnMACCompleted(TSBKMIPMACCompletedEvent value) 
	{
		value.fpcDeepCopy(FOnMACCompleted);
	}
	/**
	* <p>Fires when a response for a MACVerify is received.</p>
	*/
	public TSBKMIPMACVerifyCompletedEvent getOnMACVerifyCompleted() 
	{
		TSBKMIPMACVerifyCompletedEvent result = new TSBKMIPMACVerifyCompletedEvent();
		FOnMACVerifyCompleted.fpcDeepCopy(result);
		return result;
	}
	/**
	* <p>Fires when a response for a MACVerify is received.</p>
	*/
	public void setOnMACVerifyCompleted(TSBKMIPMACVerifyCompletedEvent value) 
	{
		value.fpcDeepCopy(FOnMACVerifyCompleted);
	}
	/**
	* <p>Fires when an error response is received.</p>
	*/
	public TSBKMIPMessageErrorEvent getOnMessageError() 
	{
		// OnMessageError has its own holder, separate from OnMessageFailed, and each is read
		// independently.
		TSBKMIPMessageErrorEvent result = new TSBKMIPMessageErrorEvent();
		FOnMessageError.fpcDeepCopy(result);
		return result;
	}
	/**
	* <p>Fires when an error response is received.</p>
	*/
	public void setOnMessageError(TSBKMIPMessageErrorEvent value) 
	{
		value.fpcDeepCopy(FOnMessageError);
	}
	/**
	* <p>Fires when a failed response is received.</p>
	*/
	public TSBKMIPMessageFailedEvent getOnMessageFailed() 
	{
		TSBKMIPMessageFailedEvent result = new TSBKMIPMessageFailedEvent();
		FOnMessageFailed.fpcDeepCopy(result);
		return result;
	}
	/**
	* <p>Fires when a failed response is received.</p>
	*/
	public void setOnMessageFailed(TSBKMIPMessageFailedEvent value) 
	{
		value.fpcDeepCopy(FOnMessageFailed);
	}
	/**
	* <p>Fires when a response for a modifyAttribute is received.</p>
	*/
	public TSBKMIPModifyAttributeCompletedEvent getOnModifyAttributeCompleted() 
	{
		TSBKMIPModifyAttributeCompletedEvent result = new TSBKMIPModifyAttributeCompletedEvent();
		FOnModifyAttributeCompleted.fpcDeepCopy(result);
		return result;
	}
	/**
	* <p>Fires when a response for a modifyAttribute is received.</p>
	*/
	public void setOnModifyAttributeCompleted(TSBKMIPModifyAttributeCompletedEvent value) 
	{
		value.fpcDeepCopy(FOnModifyAttributeCompleted);
	}
	/**
	* <p>Fires when a response for a obtainLease is received.</p>
	*/
	public TSBKMIPObtainLeaseCompletedEvent getOnObtainLeaseCompleted() 
	{
		TSBKMIPObtainLeaseCompletedEvent result = new TSBKMIPObtainLeaseCompletedEvent();
		FOnObtainLeaseCompleted.fpcDeepCopy(result);
		return result;
	}
	/**
	* <p>Fires when a response for a obtainLease is received.</p>
	*/
	public void setOnObtainLeaseCompleted(TSBKMIPObtainLeaseCompletedEvent value) 
	{
		value.fpcDeepCopy(FOnObtainLeaseCompleted);
	}
	/**
	* <p>Fires when a response for the query is received.</p>
	*/
	public TSBKMIPQueryCompletedEvent getOnQueryCompleted() 
	{
		TSBKMIPQueryCompletedEvent result = new TSBKMIPQueryCompletedEvent();
		FOnQueryCompleted.fpcDeepCopy(result);
		return result;
	}
	/**
	* <p>Fires when a response for the query is received.</p>
	*/
	public void setOnQueryCompleted(TSBKMIPQueryCompletedEvent value) 
	{
		value.fpcDeepCopy(FOnQueryCompleted);
	}
	/**
	* <p>Fires when a response for the RNGRetrieve is received.</p>
	*/
	public TSBKMIPRNGRetrieveCompletedEvent getOnRNGRetrieveCompleted() 
	{
		TSBKMIPRNGRetrieveCompletedEvent result = new TSBKMIPRNGRetrieveCompletedEvent();
		FOnRNGRetrieveCompleted.fpcDeepCopy(result);
		return result;
	}
	/**
	* <p>Fires when a response for the RNGRetrieve is received.</p>
	*/
	public void setOnRNGRetrieveCompleted(TSBKMIPRNGRetrieveCompletedEvent value) 
	{
		value.fpcDeepCopy(FOnRNGRetrieveCompleted);
	}
	/**
	* <p>Fires when a response for the RNGSeed is received.</p>
	*/
	public TSBKMIPRNGSeedCompletedEvent getOnRNGSeedCompleted() 
	{
		TSBKMIPRNGSeedCompletedEvent result = new TSBKMIPRNGSeedCompletedEvent();
		FOnRNGSeedCompleted.fpcDeepCopy(result);
		return result;
	}
	/**
	* <p>Fires when a response for the RNGSeed is received.</p>
	*/
	public void setOnRNGSeedCompleted(TSBKMIPRNGSeedCompletedEvent value) 
	{
		value.fpcDeepCopy(FOnRNGSeedCompleted);
	}
	/**
	* <p>Fires when a response for a reCertify is received.</p>
	*/
	public TSBKMIPReCertifyCompletedEvent getOnReCertifyCompleted() 
	{
		TSBKMIPReCertifyCompletedEvent result = new TSBKMIPReCertifyCompletedEvent();
		FOnReCertifyCompleted.fpcDeepCopy(result);
		return result;
	}
	/**
	* <p>Fires when a response for a reCertify is received.</p>
	*/
	public void setOnReCertifyCompleted(TSBKMIPReCertifyCompletedEvent value) 
	{
		value.fpcDeepCopy(FOnReCertifyCompleted);
	}
	/**
	* <p>Fires when a response for a recoverObject is received.</p>
	*/
	public TSBKMIPRecoverObjectCompletedEvent getOnRecoverObjectCompleted() 
	{
		TSBKMIPRecoverObjectCompletedEvent result = new TSBKMIPRecoverObjectCompletedEvent();
		FOnRecoverObjectCompleted.fpcDeepCopy(result);
		return result;
	}
	/**
	* <p>Fires when a response for a recoverObject is received.</p>
	*/
	public void setOnRecoverObjectCompleted(TSBKMIPRecoverObjectCompletedEvent value) 
	{
		value.fpcDeepCopy(FOnRecoverObjectCompleted);
	}
	/**
	* <p>Fires when a response for the registerObject is received.</p>
	*/
	public TSBKMIPRegisterObjectCompletedEvent getOnRegisterObjectCompleted() 
	{
		TSBKMIPRegisterObjectCompletedEvent result = new TSBKMIPRegisterObjectCompletedEvent();
		FOnRegisterObjectCompleted.fpcDeepCopy(result);
		return result;
	}
	/**
	* <p>Fires when a response for the registerObject is received.</p>
	*/
	public void setOnRegisterObjectCompleted(TSBKMIPRegisterObjectCompletedEvent value) 
	{
		value.fpcDeepCopy(FOnRegisterObjectCompleted);
	}
	/**
	* <p>Fires when a response for the rekey is received.</p>
	*/
	public TSBKMIPRekeyCompletedEvent getOnRekeyCompleted() 
	{
		TSBKMIPRekeyCompletedEvent result = new TSBKMIPRekeyCompletedEvent();
		FOnRekeyCompleted.fpcDeepCopy(result);
		return result;
	}
	/**
	* <p>Fires when a response for the rekey is received.</p>
	*/
	public void setOnRekeyCompleted(TSBKMIPRekeyCompletedEvent value) 
	{
		value.fpcDeepCopy(FOnRekeyCompleted);
	}
	/**
	* <p>Fires when a response for the rekeyKeyPair is received.</p>
	*/
	public TSBKMIPRekeyKeyPairCompletedEvent getOnRekeyKeyPairCompleted() 
	{
		TSBKMIPRekeyKeyPairCompletedEvent result = new TSBKMIPRekeyKeyPairCompletedEvent();
		FOnRekeyKeyPairCompleted.fpcDeepCopy(result);
		return result;
	}
	/**
	* <p>Fires when a response for the rekeyKeyPair is received.</p>
	*/
	public void setOnRekeyKeyPairCompleted(TSBKMIPRekeyKeyPairCompletedEvent value) 
	{
		value.fpcDeepCopy(FOnRekeyKeyPairCompleted);
	}
	/**
	* <p>Fires when a response for a revokeObject is received.</p>
	*/
	public TSBKMIPRevokeObjectCompletedEvent getOnRevokeObjectCompleted() 
	{
		TSBKMIPRevokeObjectCompletedEvent result = new TSBKMIPRevokeObjectCompletedEvent();
		FOnRevokeObjectCompleted.fpcDeepCopy(result);
		return result;
	}
	/**
	* <p>Fires when a response for a revokeObject is received.</p>
	*/
	public void setOnRevokeObjectCompleted(TSBKMIPRevokeObjectCompletedEvent value) 
	{
		value.fpcDeepCopy(FOnRevokeObjectCompleted);
	}
	/**
	* <p>Fires when a response for the sign is received.</p>
	*/
	public TSBKMIPSignCompletedEvent getOnSignCompleted() 
	{
		TSBKMIPSignCompletedEvent result = new TSBKMIPSignCompletedEvent();
		FOnSignCompleted.fpcDeepCopy(result);
		return result;
	}
	/**
	* <p>Fires when a response for the sign is received.</p>
	*/
	public void setOnSignCompleted(TSBKMIPSignCompletedEvent value) 
	{
		value.fpcDeepCopy(FOnSignCompleted);
	}
	/**
	* <p>Fires when a response for the signatureVerify is received.</p>
	*/
	public TSBKMIPSignatureVerifyCompletedEvent getOnSignatureVerifyCompleted() 
	{
		TSBKMIPSignatureVerifyCompletedEvent result = new TSBKMIPSignatureVerifyCompletedEvent();
		FOnSignatureVerifyCompleted.fpcDeepCopy(result);
		return result;
	}
	/**
	* <p>Fires when a response for the signatureVerify is received.</p>
	*/
	public void setOnSignatureVerifyCompleted(TSBKMIPSignatureVerifyCompletedEvent value) 
	{
		value.fpcDeepCopy(FOnSignatureVerifyCompleted);
	}
	/**
	* <p>Fires when a response for the validate is received.</p>
	*/
	public TSBKMIPValidateCompletedEvent getOnValidateCompleted() 
	{
		TSBKMIPValidateCompletedEvent result = new TSBKMIPValidateCompletedEvent();
		FOnValidateCompleted.fpcDeepCopy(result);
		return result;
	}
	/**
	* <p>Fires when a response for the validate is received.</p>
	*/
	public void setOnValidateCompleted(TSBKMIPValidateCompletedEvent value) 
	{
		value.fpcDeepCopy(FOnValidateCompleted);
	}
	
	/**
	* <p>Provides direct access to the response batch item.</p>
	*/
	public final TElKMIPResponseBatchItem getResponse(int index) 
	{
		TElKMIPResponseBatchItem result;
		// Same lookup as getResponses, including the null result for an index past the end.
		result = getResponses(index);
		return result;
	}
	
	public final TElKMIPResponseBatchItem getResponses(int index) 
	{
		TElKMIPResponseBatchItem result;
		// An index at or past the end gives null instead of an exception; for example, index 3
		// with 3 stored items returns null.
		result = (FResponses.getCount() <= index) ? ((TElKMIPResponseBatchItem)null) : ((TElKMIPResponseBatchItem)FResponses.getItem(index));
		return result;
	}
	
	/**
	* <p>Initializes the request message.</p>
	* <p>Calling this method clears all the existing items in the request. This method has to be called first before specifying any of the requests.</p>
	* @param majorVersion KMIP version major part.
	* @param minorVersion KMIP version minor part.
	* @param timestamp Time stamp of the message.
	* @param asynchronousIndicator Indicates if async requests are supported.
	* @param attestationCapableIndicator Indicates if attestation requests are supported.
	* @param batchErrorOption Batch error continuation option
	* @param batchOrderOption Flag indicating that the server must handle batch operations in the order they appear in the message.
	*/
	public final void initRequest(int majorVersion, int minorVersion, Date timestamp, boolean asynchronousIndicator, boolean attestationCapableIndicator, int batchErrorOption, boolean batchOrderOption) 
	{
		// The other overload begins with FMessage.clear(), so the timestamp must be set after that
		// call and not before it.
		initRequest(majorVersion, minorVersion, asynchronousIndicator, attestationCapableIndicator, batchErrorOption, batchOrderOption);
		FMessage.setTimeStamp(timestamp);
	}
	
	/**
	* <p>Initializes the request message.</p>
	* <p>Calling this method clears all the existing items in the request. This method has to be called first before specifying any of the requests.</p>
	* @param majorVersion KMIP version major part.
	* @param minorVersion KMIP version minor part.
	* @param asynchronousIndicator Indicates if async requests are supported.
	* @param attestationCapableIndicator Indicates if attestation requests are supported.
	* @param batchErrorOption Batch error continuation option
	* @param batchOrderOption Flag indicating that the server must handle batch operations in the order they appear in the message.
	*/
	public final void initRequest(int majorVersion, int minorVersion, boolean asynchronousIndicator, boolean attestationCapableIndicator, int batchErrorOption, boolean batchOrderOption) 
	{
		// Clearing first drops every batch item and setting from earlier calls. All builder calls
		// must therefore come after initRequest, or their items are lost.
		FMessage.clear();
		FMessage.getProtocolVersion().setMajor(majorVersion);
		FMessage.getProtocolVersion().setMinor(minorVersion);
		FMessage.setAsynchronousIndicator(asynchronousIndicator);
		FMessage.setAttestationCapableIndicator(attestationCapableIndicator);
		FMessage.setBatchErrorContinuationOption((int)batchErrorOption);
		FMessage.setBatchOrderOption(batchOrderOption);
	}
	
	/**
	* <p>Processes a response message.</p>
	* @param request The original request sent to the server.
	* @param response The response retrieved from the server.
	*/
	public final void processResponse(TElKMIPRequestMessage request, TElKMIPResponseMessage response) 
	{
		// This overload checks the pairing before the single-argument overload clears anything. A
		// rejected message therefore leaves the previous responses in place and fires no handler.
		if (response.getBatchCount() != request.getBatchCount())
		{
			throw new EElKMIPError("Invalid Message");
		}
		// Every request item must find a response item with the same unique ID. The inner scan is
		// linear, so a batch of n items costs up to n times n comparisons; for example, 10 items
		// need at most 100.
		for (int i = 0; i <= request.getBatchCount() - 1; i++)
		{
			boolean aBool = false;
			for (int j = 0; j <= response.getBatchCount() - 1; j++)
			{
				// The first response item with an equal ID wins. A later response item with the
				// same ID is never examined for this request item.
				if (SBUtils.compareContent(request.getBatchItem(i).getUniqueID(), response.getBatchItem(j).getUniqueID()))
				{
					// operation 26 is Poll, whose response may carry another operation
					if ((response.getBatchItem(j).getOperation() != request.getBatchItem(i).getOperation()) && (request.getBatchItem(i).getOperation() != 26))
					{
						throw new EElKMIPError("Invalid Message");
					}
					aBool = true;
					break;
				}
			}
			// Reached only when no response item carried this request item's unique ID.
			if ((!aBool))
			{
				throw new EElKMIPError("Invalid Message");
			}
		}
		// Responses are stored and events fired only after every request item has found its
		// partner.
		processResponse(response);
	}

	public final void processResponse(TElKMIPResponseMessage response) 
	{
		TElKMIPResponseBatchItem responseBatchItem = null;
		TElKMIPBatchItemFactory factory = null;
		TSBBoolean handled;
		// One holder serves the whole message. Each unknown item resets it inside
		// doMessageParsingError, so an earlier true never carries over to a later item.
		handled = new TSBBoolean();
		// Frees every response object kept from the previous call. Any item obtained earlier
		// through getResponse, getResponses or getResponseAt must not be used after this point.
		clearResponses();
		factory = new TElKMIPBatchItemFactory();
		try 
		{
		for (int i = 0; i <= response.getBatchCount() - 1; i++)
		{
			// The factory builds an empty instance for the item's operation and result status.
			// add_2 returns its position, and reading it back through getResponses makes the local
			// reference the same object that FResponses owns.
			responseBatchItem = getResponses(FResponses.add_2(factory.createResponseInstance(response.getBatchItem(i).getOperation(), response.getBatchItem(i).getResultStatus(), true)));
			// The stored item is filled from the parsed one. The handlers below, however, receive
			// the parsed item from response, not this stored instance.
			responseBatchItem.assign(response.getBatchItem(i));
			// The branches are tried in order and only the first matching instanceof test fires.
			// Each item therefore raises at most one handler, and a class that extends an earlier
			// listed class is dispatched by that earlier branch.
			if ((response.getBatchItem(i) instanceof TElKMIPMessageFailedResponse))
			{
				doMessageFailed((TElKMIPMessageFailedResponse)response.getBatchItem(i));
			}
			else if ((response.getBatchItem(i) instanceof TElKMIPCreateResponse))
			{
				doCreateObjectCompleted((TElKMIPCreateResponse)response.getBatchItem(i));
			}
			else if ((response.getBatchItem(i) instanceof TElKMIPCreateKeyPairResponse))
			{
				doCreateKeyPairCompleted((TElKMIPCreateKeyPairResponse)response.getBatchItem(i));
			}
			else if ((response.getBatchItem(i) instanceof TElKMIPRegisterResponse))
			{
				doRegisterObjectCompleted((TElKMIPRegisterResponse)response.getBatchItem(i));
			}
			else if ((response.getBatchItem(i) instanceof TElKMIPRekeyResponse))
			{
				doRekeyCompleted((TElKMIPRekeyResponse)response.getBatchItem(i));
			}
			else if ((response.getBatchItem(i) instanceof TElKMIPRekeyKeyPairResponse))
			{
				doRekeyKeyPairCompleted((TElKMIPRekeyKeyPairResponse)response.getBatchItem(i));
			}
			else if ((response.getBatchItem(i) instanceof TElKMIPDeriveKeyResponse))
			{
				doDeriveKeyCompleted((TElKMIPDeriveKeyResponse)response.getBatchItem(i));
			}
			else if ((response.getBatchItem(i) instanceof TElKMIPCertifyResponse))
			{
				doCertifyCompleted((TElKMIPCertifyResponse)response.getBatchItem(i));
			}
			else if ((response.getBatchItem(i) instanceof TElKMIPReCertifyResponse))
			{
				doReCertifyCompleted((TElKMIPReCertifyResponse)response.getBatchItem(i));
			}
			else if ((response.getBatchItem(i) instanceof TElKMIPLocateResponse))
			{
				doLocateCompleted((TElKMIPLocateResponse)response.getBatchItem(i));
			}
			else if ((response.getBatchItem(i) instanceof TElKMIPCheckResponse))
			{
				doCheckCompleted((TElKMIPCheckResponse)response.getBatchItem(i));
			}
			else if ((response.getBatchItem(i) instanceof TElKMIPGetResponse))
			{
				doGetObjectCompleted((TElKMIPGetResponse)response.getBatchItem(i));
			}
			else if ((response.getBatchItem(i) instanceof TElKMIPGetAttributesResponse))
			{
				doGetAttributesCompleted((TElKMIPGetAttributesResponse)response.getBatchItem(i));
			}
			else if ((response.getBatchItem(i) instanceof TElKMIPGetAttributeListResponse))
			{
				doGetAttributeListCompleted((TElKMIPGetAttributeListResponse)response.getBatchItem(i));
			}
			else if ((response.getBatchItem(i) instanceof TElKMIPAddAttributeResponse))
			{
				doAddAttributeCompleted((TElKMIPAddAttributeResponse)response.getBatchItem(i));
			}
			else if ((response.getBatchItem(i) instanceof TElKMIPModifyAttributeResponse))
			{
				doModifyAttributeCompleted((TElKMIPModifyAttributeResponse)response.getBatchItem(i));
			}
			else if ((response.getBatchItem(i) instanceof TElKMIPDeleteAttributeResponse))
			{
				doDeleteAttributeCompleted((TElKMIPDeleteAttributeResponse)response.getBatchItem(i));
			}
			else if ((response.getBatchItem(i) instanceof TElKMIPObtainLeaseResponse))
			{
				doObtainLeaseCompleted((TElKMIPObtainLeaseResponse)response.getBatchItem(i));
			}
			else if ((response.getBatchItem(i) instanceof TElKMIPGetUsageAllocationResponse))
			{
				doGetUsageAllocationCompleted((TElKMIPGetUsageAllocationResponse)response.getBatchItem(i));
			}
			else if ((response.getBatchItem(i) instanceof TElKMIPActivateResponse))
			{
				doActivateObjectCompleted((TElKMIPActivateResponse)response.getBatchItem(i));
			}
			else if ((response.getBatchItem(i) instanceof TElKMIPRevokeResponse))
			{
				doRevokeObjectCompleted((TElKMIPRevokeResponse)response.getBatchItem(i));
			}
			else if ((response.getBatchItem(i) instanceof TElKMIPDestroyResponse))
			{
				doDestroyObjectCompleted((TElKMIPDestroyResponse)response.getBatchItem(i));
			}
			else if ((response.getBatchItem(i) instanceof TElKMIPArchiveResponse))
			{
				doArchiveObjectCompleted((TElKMIPArchiveResponse)response.getBatchItem(i));
			}
			else if ((response.getBatchItem(i) instanceof TElKMIPRecoverResponse))
			{
				doRecoverObjectCompleted((TElKMIPRecoverResponse)response.getBatchItem(i));
			}
			else if ((response.getBatchItem(i) instanceof TElKMIPValidateResponse))
			{
				doValidateCompleted((TElKMIPValidateResponse)response.getBatchItem(i));
			}
			else if ((response.getBatchItem(i) instanceof TElKMIPQueryResponse))
			{
				doQueryCompleted((TElKMIPQueryResponse)response.getBatchItem(i));
			}
			else if ((response.getBatchItem(i) instanceof TElKMIPDiscoverVersionsResponse))
			{
				doDiscoverVersionsCompleted((TElKMIPDiscoverVersionsResponse)response.getBatchItem(i));
			}
			else if ((response.getBatchItem(i) instanceof TElKMIPCancelResponse))
			{
				doCancelCompleted((TElKMIPCancelResponse)response.getBatchItem(i));
			}
			else if ((response.getBatchItem(i) instanceof TElKMIPEncryptResponse))
			{
				doEncryptCompleted((TElKMIPEncryptResponse)response.getBatchItem(i));
			}
			else if ((response.getBatchItem(i) instanceof TElKMIPDecryptResponse))
			{
				doDecryptCompleted((TElKMIPDecryptResponse)response.getBatchItem(i));
			}
			else if ((response.getBatchItem(i) instanceof TElKMIPSignResponse))
			{
				doSignCompleted((TElKMIPSignResponse)response.getBatchItem(i));
			}
			else if ((response.getBatchItem(i) instanceof TElKMIPSignatureVerifyResponse))
			{
				doSignatureVerifyCompleted((TElKMIPSignatureVerifyResponse)response.getBatchItem(i));
			}
			else if ((response.getBatchItem(i) instanceof TElKMIPMACResponse))
			{
				doMACCompleted((TElKMIPMACResponse)response.getBatchItem(i));
			}
			else if ((response.getBatchItem(i) instanceof TElKMIPMACVerifyResponse))
			{
				doMACVerifyCompleted((TElKMIPMACVerifyResponse)response.getBatchItem(i));
			}
			else if ((response.getBatchItem(i) instanceof TElKMIPRNGRetrieveResponse))
			{
				doRNGRetrieveCompleted((TElKMIPRNGRetrieveResponse)response.getBatchItem(i));
			}
			else if ((response.getBatchItem(i) instanceof TElKMIPRNGSeedResponse))
			{
				doRNGSeedCompleted((TElKMIPRNGSeedResponse)response.getBatchItem(i));
			}
			else if ((response.getBatchItem(i) instanceof TElKMIPHashResponse))
			{
				doHashCompleted((TElKMIPHashResponse)response.getBatchItem(i));
			}
			else if ((response.getBatchItem(i) instanceof TElKMIPCreateSplitKeyResponse))
			{
				doCreateSplitKeyCompleted((TElKMIPCreateSplitKeyResponse)response.getBatchItem(i));
			}
			else if ((response.getBatchItem(i) instanceof TElKMIPJoinSplitKeyResponse))
			{
				doJoinSplitKeyCompleted((TElKMIPJoinSplitKeyResponse)response.getBatchItem(i));
			}
			else if ((response.getBatchItem(i) instanceof TElKMIPMessageFailedResponse))
			{
				doMessageError((TElKMIPMessageFailedResponse)response.getBatchItem(i));
			}
			else
			{
				// doMessageParsingError writes false into handled before it invokes the handler.
				// Unless an OnParsingError handler sets it to true, processing stops at this item.
				doMessageParsingError("Unknown Operation", handled);
				if (TSBBoolean.not(handled))
				{
					// Returning here keeps the items already added to FResponses and skips every
					// later item in the message. The finally block still runs and frees the
					// factory.
					return;
				}
			}
		}
		}
		catch (Exception ei) 
		{
		// The dumper is written to only when it exists and its level is not the first ordinal.
		// Either way the same exception is rethrown to the caller.
		TElDumper dumper = SBDumper.Dumper;
		if ((dumper != null) && (dumper.getLevel().fpcOrdinal() != 0))
		{
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlError, "KMIPClient", "SBKMIPClient", "TElKMIPClient", "ProcessResponse", ei.getMessage());
		}
		throw ei;
		}
		finally 
		{
		// freeAndNil receives the reference in a one-element array so it can null the slot, and
		// reading the slot back keeps the local in step. This runs on normal exit, on the early
		// return and on an exception alike.
		Object[] t1 = { factory };
		SBUtils.freeAndNil(t1);
		factory = (TElKMIPBatchItemFactory)t1[0];
		}
	}
	
	public final TElKMIPResponseBatchItem getResponseAt(int index) 
	{
		// Another entry point to getResponses with the same null result past the end.
		return getResponses(index);
	}
	
}
