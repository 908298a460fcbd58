package obnorix.KMIP.Server;

import java.util.Arrays;
import java.util.Date;
import obnorix.Base.ArrayList;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBConstants;
import obnorix.Base.SBDateUtils;
import obnorix.Base.SBDumper;
import obnorix.Base.SBRandom;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;
import obnorix.Base.TElBuiltInCryptoProvider;
import obnorix.Base.TElCustomCrypto;
import obnorix.Base.TElCustomCryptoProvider;
import obnorix.Base.TElCustomFileSystemAdapter;
import obnorix.Base.TElDSAKeyMaterial;
import obnorix.Base.TElDSAPublicKeyCrypto;
import obnorix.Base.TElDiskFileSystemAdapter;
import obnorix.Base.TElKeyMaterial;
import obnorix.Base.TElDumper;
import obnorix.Base.TElPublicKeyMaterial;
import obnorix.Base.TElPublicKeyCrypto;
import obnorix.Base.TElRSAPublicKeyCrypto;
import obnorix.Base.TElHMACKeyMaterial;
import obnorix.Base.TElHashFunction;
import obnorix.Base.TElECDSAPublicKeyCrypto;
import obnorix.Base.TElMemoryCertStorage;
import obnorix.Base.TElStringList;
import obnorix.Base.TElSymmetricCrypto;
import obnorix.Base.TElSymmetricCryptoFactory;
import obnorix.Base.TElSymmetricKeyAndBlockLengths;
import obnorix.Base.TElSymmetricKeyMaterial;
import obnorix.Base.TElStringTokenizer;
import obnorix.Base.TElUniversalCertStorage;
import obnorix.Base.TElX509Certificate;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.Base.TSBInteger;
import obnorix.Base.TSBString;
import obnorix.KMIP.SBKMIPAttributes;
import obnorix.KMIP.TElKMIPActivateRequest;
import obnorix.KMIP.TElKMIPActivationDateAttribute;
import obnorix.KMIP.TElKMIPAddAttributeRequest;
import obnorix.KMIP.EElKMIPError;
import obnorix.KMIP.TElKMIPArchiveRequest;
import obnorix.KMIP.SBKMIPCommon;
import obnorix.Base.TSBPublicKeyVerificationResult;
import obnorix.Base.TElX509CertificateValidateResult;
import obnorix.Base.TElX509CertificateValidator;
import obnorix.Base.TSBCertificateValidity;
import obnorix.KMIP.SBKMIPEncodingCommon;
import obnorix.KMIP.TElKMIPAttribute;
import obnorix.KMIP.TElKMIPAttributeFactory;
import obnorix.KMIP.TElKMIPAttributesList;
import obnorix.KMIP.TElKMIPBooleanAttribute;
import obnorix.KMIP.TElKMIPCancelRequest;
import obnorix.KMIP.TElKMIPCredentialList;
import obnorix.KMIP.TElKMIPCertifyRequest;
import obnorix.KMIP.TElKMIPCryptographicParametersAttribute;
import obnorix.KMIP.TElKMIPCryptographicUsageMaskAttribute;
import obnorix.KMIP.TElKMIPCheckRequest;
import obnorix.KMIP.TElKMIPCreateKeyPairRequest;
import obnorix.KMIP.TElKMIPCryptographicAlgorithmAttribute;
import obnorix.KMIP.TElKMIPCryptographicDomainParametersAttribute;
import obnorix.KMIP.TElKMIPCryptographicLengthAttribute;
import obnorix.KMIP.TElKMIPCreateRequest;
import obnorix.KMIP.TElKMIPCreateSplitKeyRequest;
import obnorix.KMIP.TElKMIPCertificateObject;
import obnorix.KMIP.TElKMIPCustomAttribute;
import obnorix.KMIP.TElKMIPDateTimeAttribute;
import obnorix.KMIP.TElKMIPDeactivationDateAttribute;
import obnorix.KMIP.TElKMIPDecryptRequest;
import obnorix.KMIP.TElKMIPDeleteAttributeRequest;
import obnorix.KMIP.TElKMIPDeriveKeyRequest;
import obnorix.KMIP.TElKMIPDestroyRequest;
import obnorix.KMIP.TElKMIPDiscoverVersionsRequest;
import obnorix.KMIP.TElKMIPEncryptRequest;
import obnorix.KMIP.TElKMIPGetAttributeListRequest;
import obnorix.KMIP.TElKMIPGetAttributesRequest;
import obnorix.KMIP.TElKMIPGetRequest;
import obnorix.KMIP.TElKMIPGetUsageAllocationRequest;
import obnorix.KMIP.TElKMIPHashRequest;
import obnorix.KMIP.TElKMIPDigestAttribute;
import obnorix.KMIP.TElKMIPIntegerAttribute;
import obnorix.KMIP.TElKMIPLinkAttribute;
import obnorix.KMIP.TElKMIPJoinSplitKeyRequest;
import obnorix.KMIP.TElKMIPLocateRequest;
import obnorix.KMIP.TElKMIPMACRequest;
import obnorix.KMIP.TElKMIPMACVerifyRequest;
import obnorix.KMIP.TElKMIPModifyAttributeRequest;
import obnorix.KMIP.TElKMIPNode;
import obnorix.KMIP.TElKMIPProcessStartDateAttribute;
import obnorix.KMIP.TElKMIPProtectStopDateAttribute;
import obnorix.KMIP.TElKMIPObjectGroupAttribute;
import obnorix.KMIP.TElKMIPProtocolVersionList;
import obnorix.KMIP.TElKMIPObject;
import obnorix.KMIP.TElKMIPObjectTypeAttribute;
import obnorix.KMIP.TElKMIPObtainLeaseRequest;
import obnorix.KMIP.TElKMIPPollRequest;
import obnorix.KMIP.TElKMIPQueryRequest;
import obnorix.KMIP.TElKMIPRNGRetrieveRequest;
import obnorix.KMIP.TElKMIPRNGSeedRequest;
import obnorix.KMIP.TElKMIPReCertifyRequest;
import obnorix.KMIP.TElKMIPRecoverRequest;
import obnorix.KMIP.TElKMIPPrivateKeyObject;
import obnorix.KMIP.TElKMIPPublicKeyObject;
import obnorix.KMIP.TElKMIPRegisterRequest;
import obnorix.KMIP.TElKMIPRekeyRequest;
import obnorix.KMIP.TElKMIPRekeyKeyPairRequest;
import obnorix.KMIP.TElKMIPRevocationReasonAttribute;
import obnorix.KMIP.TElKMIPRevokeRequest;
import obnorix.KMIP.TElKMIPSignRequest;
import obnorix.KMIP.TElKMIPResponseMessage;
import obnorix.KMIP.TElKMIPSignatureVerifyRequest;
import obnorix.KMIP.TElKMIPNonce;
import obnorix.KMIP.TElKMIPRequestMessage;
import obnorix.KMIP.TElKMIPStringAttribute;
import obnorix.KMIP.TElKMIPSymmetricKeyObject;
import obnorix.KMIP.TElKMIPTTLVEncoder;
import obnorix.PKI.TElCertificateRequest;
import obnorix.KMIP.TElKMIPTemplateAttribute;
import obnorix.KMIP.TElKMIPX509CertificateIdentifierAttribute;
import obnorix.KMIP.TElKMIPX509CertificateIssuerAttribute;
import obnorix.KMIP.TElKMIPX509CertificateSubjectAttribute;
import obnorix.KMIP.TElKMIPUsageLimitsAttribute;
import obnorix.KMIP.TElKMIPUtils;
import obnorix.KMIP.TElKMIPValidateRequest;
import obnorix.PKI.TElX509CertificateEx;
import app.crypto.support.ArrayHelper;
import app.crypto.support.StringHelper;
import app.crypto.support.AnsiString;

/**
 * Built-in KMIP server that runs requests itself and exposes Before/After hooks around each
 * operation. Before hooks receive writable holders such as accept. After hooks receive the
 * outcome.
 *
 * Built-in server that keeps certificates and keys in FStorage and signs new certificates with
 * FCACertificate.
 *
 * KMIP server that generates key pairs into its own TElUniversalCertStorage and registers each
 * half as a managed object.
 *
 * KMIP server that generates keys itself and keeps them in FStorage. Create is served only for
 * object type 2; Create Split Key is always refused.
 *
 * Server that answers KMIP requests from its own key storage. Multi-part state goes to
 * FSavingEncryptList unless the matching event has a handler, and each event is checked on its
 * own, so handlers and the list must be kept in step.
 *
 * KMIP server whose keys live in FStorage. Object indexes returned by findObject are used directly
 * as indexes into FStorage's key list.
 *
 * Handles Destroy and Discover Versions requests against the objects held in FStorage.
 *
 *  Represents a KMIP Built-In protocol Server
 *
 * Built-In KMIP Server that keeps managed objects in the built-in storage,
 * based on the TElKMIPBaseServer class.
 *
 * Built-in KMIP server that answers Get from its own FStorage. Certificates are read through
 * getCertificates(ind) and keys through getKeys(ind), with the same ind that findObject returns.
 *
 * Built-in server whose Hash operation keeps multi-part hash state keyed by correlation value.
 * GetUsageAllocation and JoinSplitKey only log the request and answer with status 5.
 *
 * Built-in KMIP server.
 *
 * Built-in handlers for MAC Verify and Modify Attribute; each one dumps the request when a dumper
 * is active, resets the status and reports failures through failureResponse.
 *
 * <p>The class represents a built-in KMIP server.</p>
 *
 * Built-in KMIP server that keeps certificates and keys in FStorage and signs re-certified
 * certificates with FCACertificate. Without a CA certificate, a re-certify request is answered
 * with "Operation not supported".
 *
 * Registration server that keeps registered certificates and keys in FStorage. Caller hooks can
 * veto an object before it is added and can override the result after.
 *
 * Server-side processing of a request to replace an existing symmetric key:
 * it logs the request, validates the target object, computes the new key's
 * dates and attributes, stores the new key and links it to the old one.
 *
 * KMIP server whose keys live in FStorage. Object positions returned by findObject are used
 * directly as indexes into that storage.
 *
 * Built-in KMIP server whose Sign operation keeps the state of multi-part signatures in
 * FSavingSignList, unless the saving-sign handlers take over that storage.
 *
 * ObnoRix KMIP server component.
 *
 * KMIP server whose certificates and keys live in FStorage.
 *
 * KMIP server that keeps one handler object per built-in operation hook and the name of the file
 * its store is kept in.
 *
 * Built-in KMIP server exposing one handler field per event. Each field is created with the
 * object, and no code here ever reassigns or clears it.
 *
 * KMIP server with built-in object storage, a certificate storage and event hooks for the
 * operations it performs and for saving encrypted, signed and hashed data.
 */
public class TElKMIPBuiltInServer extends TElKMIPBaseServer {
	/**
	 * Every handler field is created here and never left null, so dispatch tests only method.code
	 * to tell whether a handler has been assigned.
	 */
    /**
     * Every event field is created with the instance, so the getters below have a source for
     * fpcDeepCopy from construction on.
     */
	//Authentication validation
	protected TSBKMIPAuthenticationValidateEvent FOnAuthenticationValidate = new TSBKMIPAuthenticationValidateEvent();

	/**
	 * These handler objects live as long as the server. The setters below act on these instances
	 * and never replace them.
	 */
	//Operation attempt
	protected TSBKMIPOperationAttemptEvent FOnOperationAttempt = new TSBKMIPOperationAttemptEvent();

	 //The new saving encrypt creation event
    /**
      *  This event fires when a multi-part encryption is started and its state
      *  (correlation value, IV and crypto object) has to be saved.
      */
	//Saving immidiate encryption support
	//New saving encrypt
	protected TSBKMIPBuiltInNewSavingEncryptEvent FOnNewSavingEncrypt = new TSBKMIPBuiltInNewSavingEncryptEvent();

	 //The event for returning a saving encrypt's cryptographic object
    /**
      *  This event fires when the crypto object of an outstanding multi-part encryption
      *  has to be retrieved by its correlation value.
      */
	//Get saving encrypt crypto
	protected TSBKMIPBuiltInGetSavingEncryptCryptoEvent FOnGetSavingEncryptCrypto = new TSBKMIPBuiltInGetSavingEncryptCryptoEvent();

	 //The event for returning a saving encrypt's IV
    /**
      *  This event fires when the IV of an outstanding multi-part encryption
      *  has to be retrieved by its correlation value.
      */
	//Get saving encrypt iV
	protected TSBKMIPBuiltInGetSavingEncryptIVEvent FOnGetSavingEncryptIV = new TSBKMIPBuiltInGetSavingEncryptIVEvent();

	 //The event for returning a saving encrypt's data
    /**
      *  This event fires when the data encrypted so far in a multi-part encryption
      *  has to be retrieved by its correlation value.
      */
	//Get saving encrypt data
	protected TSBKMIPBuiltInGetSavingEncryptDataEvent FOnGetSavingEncryptData = new TSBKMIPBuiltInGetSavingEncryptDataEvent();

	 //The event for modifying a saving encrypt's data
    /**
      *  This event fires when a part of a multi-part encryption has been processed
      *  and the saved data has to be updated.
      */
	//Modify saving encrypt
	protected TSBKMIPBuiltInModifySavingEncryptEvent FOnModifySavingEncrypt = new TSBKMIPBuiltInModifySavingEncryptEvent();

	 //The event for removing a saving encrypt
    /**
      *  This event fires when a multi-part encryption is finished and its saved
      *  state has to be discarded.
      */
	//Remove saving encrypt
	protected TSBKMIPBuiltInRemoveSavingEncryptEvent FOnRemoveSavingEncrypt = new TSBKMIPBuiltInRemoveSavingEncryptEvent();

    /**
     * When assigned, these handlers replace FSavingSignList for saving, looking up and removing
     * the state of a multi-part signature.
     */
	//Saving immidiate signature support
	//New saving sign
	protected TSBKMIPBuiltInNewSavingSignEvent FOnNewSavingSign = new TSBKMIPBuiltInNewSavingSignEvent();

	//Get saving sign crypto
	protected TSBKMIPBuiltInGetSavingSignCryptoEvent FOnGetSavingSignCrypto = new TSBKMIPBuiltInGetSavingSignCryptoEvent();

	//Get saving sign hash func
	protected TSBKMIPBuiltInGetSavingSignHashFuncEvent FOnGetSavingSignHashFunc = new TSBKMIPBuiltInGetSavingSignHashFuncEvent();

	//Remove saving sign
	protected TSBKMIPBuiltInRemoveSavingSignEvent FOnRemoveSavingSign = new TSBKMIPBuiltInRemoveSavingSignEvent();

	// Attributes
	/**
	 * When assigned, these three hooks take over from FSavingHashList for storing, finding and
	 * removing in-progress hash functions.
	 */
	//Saving hash immidiate support
	//New saving hash
	protected TSBKMIPBuiltInNewSavingHashEvent FOnNewSavingHash = new TSBKMIPBuiltInNewSavingHashEvent();

	/**
	 * When assigned, this handler replaces the list lookup for an existing correlation value.
	 */
	//Get saving hash hash func
	protected TSBKMIPBuiltInGetSavingHashHashFuncEvent FOnGetSavingHashHashFunc = new TSBKMIPBuiltInGetSavingHashHashFuncEvent();

	/**
	 * When assigned, this handler replaces list removal after a final hash.
	 */
	//Remove saving hash
	protected TSBKMIPBuiltInRemoveSavingHashEvent FOnRemoveSavingHash = new TSBKMIPBuiltInRemoveSavingHashEvent();

	//New object notifications
	//Before generate certificate
	protected TSBKMIPBuiltInBeforeGenerateCertificateEvent FOnBeforeGenerateCertificate = new TSBKMIPBuiltInBeforeGenerateCertificateEvent();

	//After generate certificate
	protected TSBKMIPBuiltInAfterGenerateCertificateEvent FOnAfterGenerateCertificate = new TSBKMIPBuiltInAfterGenerateCertificateEvent();

	//Before generate key
	protected TSBKMIPBuiltInBeforeGenerateKeyEvent FOnBeforeGenerateKey = new TSBKMIPBuiltInBeforeGenerateKeyEvent();

	//After generate key
	protected TSBKMIPBuiltInAfterGenerateKeyEvent FOnAfterGenerateKey = new TSBKMIPBuiltInAfterGenerateKeyEvent();

	//Before generate key pair
	protected TSBKMIPBuiltInBeforeGenerateKeyPairEvent FOnBeforeGenerateKeyPair = new TSBKMIPBuiltInBeforeGenerateKeyPairEvent();

	//After generate key pair
	protected TSBKMIPBuiltInAfterGenerateKeyPairEvent FOnAfterGenerateKeyPair = new TSBKMIPBuiltInAfterGenerateKeyPairEvent();

	//Before add certificate
	protected TSBKMIPBuiltInBeforeAddCertificateEvent FOnBeforeAddCertificate = new TSBKMIPBuiltInBeforeAddCertificateEvent();

	//After add certificate
	protected TSBKMIPBuiltInAfterAddCertificateEvent FOnAfterAddCertificate = new TSBKMIPBuiltInAfterAddCertificateEvent();

	//Before add key
	protected TSBKMIPBuiltInBeforeAddKeyEvent FOnBeforeAddKey = new TSBKMIPBuiltInBeforeAddKeyEvent();

	//After add key
	protected TSBKMIPBuiltInAfterAddKeyEvent FOnAfterAddKey = new TSBKMIPBuiltInAfterAddKeyEvent();

	//Before derive key
	protected TSBKMIPBuiltInBeforeDeriveKeyEvent FOnBeforeDeriveKey = new TSBKMIPBuiltInBeforeDeriveKeyEvent();

	//After derive key
	protected TSBKMIPBuiltInAfterDeriveKeyEvent FOnAfterDeriveKey = new TSBKMIPBuiltInAfterDeriveKeyEvent();

	//Before rekey
	protected TSBKMIPBuiltInBeforeRekeyEvent FOnBeforeRekey = new TSBKMIPBuiltInBeforeRekeyEvent();

	//After rekey
	protected TSBKMIPBuiltInAfterRekeyEvent FOnAfterRekey = new TSBKMIPBuiltInAfterRekeyEvent();

	//Before rekey key pair
	protected TSBKMIPBuiltInBeforeRekeyKeyPairEvent FOnBeforeRekeyKeyPair = new TSBKMIPBuiltInBeforeRekeyKeyPairEvent();

	//After rekey key pair
	protected TSBKMIPBuiltInAfterRekeyKeyPairEvent FOnAfterRekeyKeyPair = new TSBKMIPBuiltInAfterRekeyKeyPairEvent();

	//Before re certify
	protected TSBKMIPBuiltInBeforeReCertifyEvent FOnBeforeReCertify = new TSBKMIPBuiltInBeforeReCertifyEvent();

	//After re certify
	protected TSBKMIPBuiltInAfterReCertifyEvent FOnAfterReCertify = new TSBKMIPBuiltInAfterReCertifyEvent();

	//KMIP core operations
	// Before list
	protected TSBKMIPBuiltInBeforeListEvent FOnBeforeList = new TSBKMIPBuiltInBeforeListEvent();

	//After list
	protected TSBKMIPBuiltInAfterListEvent FOnAfterList = new TSBKMIPBuiltInAfterListEvent();

	//Before get object
	protected TSBKMIPBuiltInBeforeGetObjectEvent FOnBeforeGetObject = new TSBKMIPBuiltInBeforeGetObjectEvent();

	//After get object
	protected TSBKMIPBuiltInAfterGetObjectEvent FOnAfterGetObject = new TSBKMIPBuiltInAfterGetObjectEvent();

	//Before remove object
	protected TSBKMIPBuiltInBeforeRemoveObjectEvent FOnBeforeRemoveObject = new TSBKMIPBuiltInBeforeRemoveObjectEvent();

	//After remove object
	protected TSBKMIPBuiltInAfterRemoveObjectEvent FOnAfterRemoveObject = new TSBKMIPBuiltInAfterRemoveObjectEvent();

	//Before get attributes
	protected TSBKMIPBuiltInBeforeGetAttributesEvent FOnBeforeGetAttributes = new TSBKMIPBuiltInBeforeGetAttributesEvent();

	//After get attributes
	protected TSBKMIPBuiltInAfterGetAttributesEvent FOnAfterGetAttributes = new TSBKMIPBuiltInAfterGetAttributesEvent();

	//Before add attribute
	protected TSBKMIPBuiltInBeforeAddAttributeEvent FOnBeforeAddAttribute = new TSBKMIPBuiltInBeforeAddAttributeEvent();

	//After add attribute
	protected TSBKMIPBuiltInAfterAddAttributeEvent FOnAfterAddAttribute = new TSBKMIPBuiltInAfterAddAttributeEvent();

	//Before modify attribute
	protected TSBKMIPBuiltInBeforeModifyAttributeEvent FOnBeforeModifyAttribute = new TSBKMIPBuiltInBeforeModifyAttributeEvent();

	//After modify attribute
	protected TSBKMIPBuiltInAfterModifyAttributeEvent FOnAfterModifyAttribute = new TSBKMIPBuiltInAfterModifyAttributeEvent();

	//Before encrypt
	protected TSBKMIPBuiltInBeforeEncryptEvent FOnBeforeEncrypt = new TSBKMIPBuiltInBeforeEncryptEvent();

	//After encrypt
	protected TSBKMIPBuiltInAfterEncryptEvent FOnAfterEncrypt = new TSBKMIPBuiltInAfterEncryptEvent();

	//Before decrypt
	protected TSBKMIPBuiltInBeforeDecryptEvent FOnBeforeDecrypt = new TSBKMIPBuiltInBeforeDecryptEvent();

	//After decrypt
	protected TSBKMIPBuiltInAfterDecryptEvent FOnAfterDecrypt = new TSBKMIPBuiltInAfterDecryptEvent();

	//Before sign
	protected TSBKMIPBuiltInBeforeSignEvent FOnBeforeSign = new TSBKMIPBuiltInBeforeSignEvent();

	//After sign
	protected TSBKMIPBuiltInAfterSignEvent FOnAfterSign = new TSBKMIPBuiltInAfterSignEvent();

	//Before verify
	protected TSBKMIPBuiltInBeforeVerifyEvent FOnBeforeVerify = new TSBKMIPBuiltInBeforeVerifyEvent();

	//After verify
	protected TSBKMIPBuiltInAfterVerifyEvent FOnAfterVerify = new TSBKMIPBuiltInAfterVerifyEvent();

	//Before hash
	protected TSBKMIPBuiltInBeforeHashEvent FOnBeforeHash = new TSBKMIPBuiltInBeforeHashEvent();

	//After hash
	protected TSBKMIPBuiltInAfterHashEvent FOnAfterHash = new TSBKMIPBuiltInAfterHashEvent();

	//Before mAC
	protected TSBKMIPBuiltInBeforeMACEvent FOnBeforeMAC = new TSBKMIPBuiltInBeforeMACEvent();

	//After mAC
	protected TSBKMIPBuiltInAfterMACEvent FOnAfterMAC = new TSBKMIPBuiltInAfterMACEvent();

	//Before verify mAC
	protected TSBKMIPBuiltInBeforeVerifyMACEvent FOnBeforeVerifyMAC = new TSBKMIPBuiltInBeforeVerifyMACEvent();

	//After verify mAC
	protected TSBKMIPBuiltInAfterVerifyMACEvent FOnAfterVerifyMAC = new TSBKMIPBuiltInAfterVerifyMACEvent();

	//Before obtain lease
	protected TSBKMIPBuiltInBeforeObtainLeaseEvent FOnBeforeObtainLease = new TSBKMIPBuiltInBeforeObtainLeaseEvent();

	//After obtain lease
	protected TSBKMIPBuiltInAfterObtainLeaseEvent FOnAfterObtainLease = new TSBKMIPBuiltInAfterObtainLeaseEvent();
	/**
	 * Temporary file for storing certificates and keys
	 */
    /**
     * Default store file name, used until initServer stores the name passed to it.
     */
	protected String FStoreFileName = "kmip.tmp";

	/**
	 * The disk adapter is created up front, while FFileSystemAdapter starts as null. Both are
	 * released in Destroy.
	 */
	protected TElCustomFileSystemAdapter FDefaultFSAdapter = new TElDiskFileSystemAdapter();
    /**
     * A null value here makes currentFSAdapter fall back to FDefaultFSAdapter.
     */
	protected TElCustomFileSystemAdapter FFileSystemAdapter = null;
	/// <exclude/>
  /**
   * Generated keys live here; the index returned by createKey identifies the key for the attribute
   * and removal calls below.
   */
	 //The storage for keys
/**
 * doDestroyObject removes entries from this storage by the position findObject returned.
 */
    /**
      *  This field stores the keys and certificates of the managed objects.
      */
    /**
     * The storage is committed or discarded and then closed in doFinishProcess, once per processed
     * request.
     */
/**
 * Certificates, keys and other objects are read from this storage through separate accessors
 * chosen by object kind.
 */
	protected TElUniversalCertStorage FStorage = new TElUniversalCertStorage();

	/** 
	 * The crypto provider for the component's internal operation. 
	 */
	protected TElBuiltInCryptoProvider FCryptoProv;
	 //The list of outstanding multi-part operations
	protected TElKMIPSavingEncryptList FSavingEncryptList;
	protected TElKMIPSavingSignList FSavingSignList;
	/**
	 * Stores correlation value to hash function pairs. It is used only by the steps whose matching
	 * event has no handler assigned.
	 */
	/**
	 * Holds in-progress hash functions keyed by correlation value between requests of one MAC
	 * stream.
	 */
	protected TElKMIPSavingHashList FSavingHashList;

	/** 
	 * The CA certificate of the server. 
	 */
	protected TElX509CertificateEx FCACertificate;

	static {
		fpc_init_typed_consts_helper();
	}

	/**
	 * Creates an attribute of the named type and fills it from bytes. Null or empty input returns
	 * null without creating anything. An attribute whose bytes fail to load is released through
	 * freeAndNil instead of being returned partly filled.
	 */
	public final TElKMIPAttribute attributeFromByteArray(String attributeType, byte[] attr, int index) {
		TElKMIPAttribute Result = null;
		if (attr != null && attr.length > 0) {
			TElKMIPAttributeFactory factory = new TElKMIPAttributeFactory();
			try {
				Result = factory.createInstance(attributeType);
				if (!attributeFromByteArray(Result, attr, index)) {
					Object[] dr1 = { Result };
					SBUtils.freeAndNil(dr1);
					Result = (TElKMIPAttribute) dr1[0];
				}
			} finally {
				// The factory lives only for this call and is released whether creation or loading
				// succeeds or throws.
				Object[] dr1 = { factory };
				SBUtils.freeAndNil(dr1);
				TElKMIPAttributeFactory f2 = (TElKMIPAttributeFactory) dr1[0];
			}
		}
		return Result;
	}

	/**
	 * Returns a random 10-character identifier that no stored object uses and that is not equal to
	 * owner. The loop has no attempt limit.
	 */
	public final String generateUniqueIdentifier(String owner) {
		String result = "";
		short index = (short) 0;
		boolean found = false;
		int findResult;
		// draw random identifiers until one is unused and differs from the owner
		do {
			result = SBRandom.sbRndString(10);
			short[] or1 = { index };
			boolean[] or2 = { found };
			// The loop continues while findObject returns anything but -1. The index and found
			// outputs are read back but do not affect the loop.
			findResult = findObject(result, or1, or2);
			index = or1[0];
			found = or2[0];
		} while (findResult != -1 || result.equals(owner));
		return result;
	}

	/**
	 * Loads raw bytes into an existing attribute according to its type. It returns false for null
	 * or empty input, and for any Throwable raised while loading, which is not rethrown.
	 */
	public final boolean attributeFromByteArray(TElKMIPAttribute attribute, byte[] attr, int index) {
		boolean Result = false;
		if (attr != null && attr.length > 0) {
			try {
				if (attribute instanceof TElKMIPStringAttribute) {
					((TElKMIPStringAttribute) attribute).setValue(SBUtils.stringOfBytes(attr));
				} else if (attribute instanceof TElKMIPIntegerAttribute) {
					((TElKMIPIntegerAttribute) attribute).setValue(getIntegerValue(attr));
				} else if (attribute instanceof TElKMIPDateTimeAttribute) {
					((TElKMIPDateTimeAttribute) attribute).setValue(getDateTimeValue(attr));
				} else if (attribute instanceof TElKMIPBooleanAttribute) {
					((TElKMIPBooleanAttribute) attribute).setValue(getBooleanValue(attr));
				} else if (attribute instanceof TElKMIPCustomAttribute) {
					((TElKMIPCustomAttribute) attribute).setValue(SBUtils.stringOfBytes(attr));
				} else {
					// other attributes are stored as TTLV-encoded nodes
					TElKMIPNode node = new TElKMIPNode();
					TElKMIPTTLVEncoder encoder = new TElKMIPTTLVEncoder();
					try {
						// Any attribute type not handled above must decode as a TTLV node. The
						// node and the encoder are released even when decoding or loading throws.
						encoder.decode(attr, node);
						attribute.loadFromNode(node);
					} finally {
						Object[] dr1 = { node };
						SBUtils.freeAndNil(dr1);
						TElKMIPNode n2 = (TElKMIPNode) dr1[0];
						Object[] dr2 = { encoder };
						SBUtils.freeAndNil(dr2);
						TElKMIPTTLVEncoder e2 = (TElKMIPTTLVEncoder) dr2[0];
					}
				}
				// The index is set only after the value has loaded, so a failed load leaves the
				// index unchanged.
				attribute.setIndex(index);
				Result = true;
			} catch (Throwable e) {
				// a value that cannot be loaded yields false
			}
		}
		return Result;
	}

	/**
	 * Matches one stored attribute value against a search parameter by its data type: 0 string, 1
	 * integer, 2 date-time, 3 boolean, 4 raw bytes. The method is static, so value decoding goes
	 * through the server held in nestedVars.
	 */
	public static final boolean getObjectListCompareParam(BuiltInServerVars nestedVars, TElKMIPSearchParam param,
			byte[] value) {
		short dataType = param.getDataType();
		boolean Result = false;
		switch (dataType) {
		case 0:
			Result = SBStrUtils.stringEquals(param.getStringValue(), SBUtils.stringOfBytes(value));
			break;
		case 1: {
			int intValue = nestedVars.self.getIntegerValue(value);
			// A count other than 1 means an inclusive range, so with min 5 and max 10 both 5 and
			// 10 match and 11 does not. A count of 1 means the value must equal the minimum, and
			// the maximum is not read.
			if (param.getCount() != 1
					? param.getMinIntValue() > intValue || param.getMaxIntValue() < intValue
					: param.getMinIntValue() != intValue) {
				return false;
			}
			Result = true;
			break;
		}
		// Hours, minutes, seconds and milliseconds are decoded into throwaway arrays, so two
		// values on the same day always compare equal whatever their times.
		case 2: {
			// date-time values are compared by calendar date only
			Date dateValue = nestedVars.self.getDateTimeValue(value);
			short[] yearOut = new short[1];
			short[] monthOut = new short[1];
			short[] dayOut = new short[1];
			SBDateUtils.decodeDateTime(dateValue, yearOut, monthOut, dayOut, new short[1], new short[1],
					new short[1], new short[1]);
			// The decoded parts arrive as Java shorts, and masking with 0xffff reads them as
			// unsigned so they never turn negative.
			int year = yearOut[0] & 0xffff;
			int month = monthOut[0] & 0xffff;
			int day = dayOut[0] & 0xffff;
			Date minDateValue = param.getMinDateTimeValue();
			short[] minYearOut = new short[1];
			short[] minMonthOut = new short[1];
			short[] minDayOut = new short[1];
			SBDateUtils.decodeDateTime(minDateValue, minYearOut, minMonthOut, minDayOut, new short[1], new short[1],
					new short[1], new short[1]);
			int minYear = minYearOut[0] & 0xffff;
			int minMonth = minMonthOut[0] & 0xffff;
			int minDay = minDayOut[0] & 0xffff;
			if (param.getCount() != 1) {
				Date maxDateValue = param.getMaxDateTimeValue();
				short[] maxYearOut = new short[1];
				short[] maxMonthOut = new short[1];
				short[] maxDayOut = new short[1];
				SBDateUtils.decodeDateTime(maxDateValue, maxYearOut, maxMonthOut, maxDayOut, new short[1],
						new short[1], new short[1], new short[1]);
				int maxYear = maxYearOut[0] & 0xffff;
				int maxMonth = maxMonthOut[0] & 0xffff;
				int maxDay = maxDayOut[0] & 0xffff;
				// The lower bound is inclusive and compares by calendar date: a value in an
				// earlier year, or in the minimum year with an earlier month, or in the minimum
				// month with an earlier day, is rejected. For example, with a minimum of day 15 of
				// month 3 in the same year, day 15 passes and day 14 fails.
				if (minYear >= year) {
					boolean sameYear = minYear == year;
					if ((!sameYear || month <= minMonth) && (!sameYear || month != minMonth || day < minDay)) {
						return false;
					}
				}
				// The upper bound mirrors the lower one and is also inclusive. A later year, a
				// later month in the maximum year, or a later day in the maximum month rejects the
				// value.
				if (maxYear <= year) {
					boolean sameYear = maxYear == year;
					if ((!sameYear || month >= maxMonth) && (!sameYear || month != maxMonth || day > maxDay)) {
						return false;
					}
				}
			} else {
				// With a count of 1, only the exact calendar date of the minimum matches.
				if (year != minYear || month != minMonth || day != minDay) {
					return false;
				}
			}
			Result = true;
			break;
		}
		case 3:
			if (nestedVars.self.getBooleanValue(value) != param.getBoolValue()) {
				return false;
			}
			Result = true;
			break;
		case 4:
			Result = SBBufferUtils.compareContent(param.getByteValue(), value);
			break;
		// An unknown data type leaves the result false, so that parameter never matches.
		default:
			break;
		}
		return Result;
	}

	public TElKMIPBuiltInServer() {
		super();
		// The crypto provider has to exist before it is handed to the certificate storage on the
		// next line.
		FCryptoProv = new TElBuiltInCryptoProvider();
		FStorage.setCryptoProvider(FCryptoProv);
		FSavingEncryptList = new TElKMIPSavingEncryptList();
		FSavingSignList = new TElKMIPSavingSignList();
		FSavingHashList = new TElKMIPSavingHashList();
		// No CA certificate is set at construction.
		FCACertificate = null;

	}

	public static void fpc_init_typed_consts_helper() {
	}

	/**
	 * Releases the file system adapters, the certificate storage, the saving lists and the CA
	 * certificate. The base Destroy runs last, after this class's own fields are gone.
	 */
	@Override
	public void Destroy() {
		Object[] dr1 = { FDefaultFSAdapter };
		SBUtils.freeAndNil(dr1);
		FDefaultFSAdapter = (TElCustomFileSystemAdapter) dr1[0];
		Object[] dr2 = { FFileSystemAdapter };
		SBUtils.freeAndNil(dr2);
		FFileSystemAdapter = (TElCustomFileSystemAdapter) dr2[0];
		Object[] dr1_1 = { FStorage };
		SBUtils.freeAndNil(dr1_1);
		FStorage = (TElUniversalCertStorage) dr1_1[0];
		Object[] dr2_1 = { FSavingEncryptList };
		SBUtils.freeAndNil(dr2_1);
		FSavingEncryptList = (TElKMIPSavingEncryptList) dr2_1[0];
		Object[] dr3 = { FSavingSignList };
		SBUtils.freeAndNil(dr3);
		FSavingSignList = (TElKMIPSavingSignList) dr3[0];
		Object[] dr4 = { FSavingHashList };
		SBUtils.freeAndNil(dr4);
		FSavingHashList = (TElKMIPSavingHashList) dr4[0];
		Object[] dr5 = { FCACertificate };
		SBUtils.freeAndNil(dr5);
		FCACertificate = (TElX509CertificateEx) dr5[0];
		super.Destroy();
	}

	/**
	 * Adds a name to the object's custom attribute list. A name already present leaves the stored
	 * list untouched.
	 */
	public final void addCustomAttributeName(short objectType, int objectIndex, String name) {
		TElStringList attr_names = null;
		String s = "";
		int i = 0;
		attr_names = getObjectCustomAttributeNames(objectType, objectIndex);
		try {
			if (attr_names.indexOf(name) < 0) {
				attr_names.add(name);
				// read out all in the list
				s = "";
				// The whole list is rewritten with every name followed by a semicolon, so names
				// "a" and "b" give "a;b;". It is stored as "Custom Attribute List" at index 0.
				for (i = 0; i <= attr_names.getCount() - 1; i++) {
					s += attr_names.getString(i) + ";";
				}
				setAttributeValue(objectType, objectIndex, "Custom Attribute List", 0, SBUtils.bytesOfString(s));
			}
		} finally {
			// The name list is freed here even when adding or storing fails, so this method owns
			// the list it got from getObjectCustomAttributeNames.
			Object[] dr1 = { attr_names };
			SBUtils.freeAndNil(dr1);
			TElStringList l = (TElStringList) dr1[0];
		}
	}


    public final int addObjectAttribute(short table, int tag, String name, byte[] value) {
        // When the object has no instance of this attribute, the maximum index plus one is 0, so
        // the first instance always gets index 0. Example: existing instances 0 and 1 give i = 2.
        int i = getAttributeMaxIndex(table, tag, name) + 1;
        // A further instance is stored only for attributes that allow several values. Otherwise
        // nothing is written, the existing value stays untouched and -1 is returned.
        if ((i == 0) || (SBKMIPAttributes.isMultipleAttribute(name))) {
            setAttributeValue(table, tag, name, i, value);
        } else {
            i = -1;
        }
        return i;
    }

    public final int addObjectLink(short table, int tag, int linkType, String objectId) {
        TElKMIPLinkAttribute attr = new TElKMIPLinkAttribute();
        try {
            attr.setLinkType(linkType);
            attr.setObjectIdentifier(objectId);
            // Only the encoded bytes are stored, which is why attr can be released in the finally
            // block right after.
            return addObjectAttribute(table, tag, "Link", attributeToByteArray(attr));
        } finally {
            Object[] tempObjectArray1 = new Object[] { attr };
            SBUtils.freeAndNil(tempObjectArray1);
            attr = (TElKMIPLinkAttribute) (tempObjectArray1[0]);
        }
    }

    /**
     * String and custom attributes are stored as the bytes of their string value. Integer,
     * date-time and boolean attributes go through the matching value encoders, and every other
     * attribute kind is stored as the TTLV encoding of its node.
     */
    public final byte[] attributeToByteArray(TElKMIPAttribute attr) {
        byte[] result = null;
        String s;
        if (attr instanceof TElKMIPStringAttribute) {
            s = ((TElKMIPStringAttribute) attr).getValue();
            return SBUtils.bytesOfString(s);
        } else if (attr instanceof TElKMIPIntegerAttribute) {
            return setIntegerValue(((TElKMIPIntegerAttribute) attr).getValue());
        } else if (attr instanceof TElKMIPDateTimeAttribute) {
            return setDateTimeValue(((TElKMIPDateTimeAttribute) attr).getValue());
        } else if (attr instanceof TElKMIPBooleanAttribute) {
            return setBooleanValue(((TElKMIPBooleanAttribute) attr).getValue());
        } else if (attr instanceof TElKMIPCustomAttribute) {
            s = ((TElKMIPCustomAttribute) attr).getValue();
            return SBUtils.bytesOfString(s);
        } else {
            TElKMIPNode node = new TElKMIPNode();
            TElKMIPTTLVEncoder encoder = new TElKMIPTTLVEncoder();
            try {
                attr.saveToNode(node, false);
                result = encoder.encode(node);
            } finally {
                Object[] tempObjectArray1 = new Object[] { node };
                SBUtils.freeAndNil(tempObjectArray1);
                node = (TElKMIPNode) (tempObjectArray1[0]);
                Object[] tempObjectArray2 = new Object[] { encoder };
                SBUtils.freeAndNil(tempObjectArray2);
                encoder = (TElKMIPTTLVEncoder) (tempObjectArray2[0]);
            }
        }
        return result;
    }

    public final boolean canBeActivated(int object_type) {
        return true;
    }

    public final boolean canBeRevoked(int object_type) {
        return true;
    }

    /**
     * With no adapter assigned, the disk adapter created together with this server is used.
     */
    public final TElCustomFileSystemAdapter currentFSAdapter() {
        TElCustomFileSystemAdapter result = null;
        if (FFileSystemAdapter == null) {
            result = FDefaultFSAdapter;
        } else {
            result = FFileSystemAdapter;
        }
        return result;
    }

    @Override
    public void doActivateObject(TElKMIPActivateRequest request, TSBInteger result) {
        int error_code = 0;
        String err_msg = "";
        int actual_type = 0;
        int obj_state = 0;
        short table = 0;
        int index = 0;
        boolean deleted = false;
        String idph = "";
        // Debug output is written only when a dumper exists and its level is above the lowest
        // ordinal.
        if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPBuiltInServer", "TElKMIPBuiltInServer", "DoActivateObject", "Execution of the request to activate a Managed Cryptographic Object");
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPBuiltInServer", "TElKMIPBuiltInServer", "DoActivateObject", (("UniqueIdentifier: " + request.getUniqueIdentifier()) + ""));
        }
        // result is cleared first, so every path starts from success and only the error branches
        // overwrite it.
        TSBInteger.assign(0).fpcDeepCopy(result);
        idph = request.getUniqueIdentifier();
        // An empty identifier falls back to FIDPlaceholder only when FCanUseIDPlaceholder is set.
        if (((idph == null) || (idph.length() == 0)) && FCanUseIDPlaceholder) {
            idph = FIDPlaceholder;
        }
        // If the identifier is still empty after the fallback, the reply is code 1, the same code
        // used for an object that is not found.
        if ((idph == null) || (idph.length() == 0)) {
            err_msg = "UniqueIdentifier is empty";
            error_code = failureResponse(request.getOperation(), 1, err_msg, request.getUniqueID(), null);
            TSBInteger.assign(error_code).fpcDeepCopy(result);
            return;
        } else {
            short[] table_arr = new short[1];
            boolean[] deleted_arr = new boolean[1];
            index = findObject(idph, table_arr, deleted_arr);
            table = table_arr[0];
            deleted = deleted_arr[0];
            // findObject gives -1 for an unknown identifier. The table and the deleted flag come
            // back through the one-element arrays.
            if (index != -1) {
                // Deleted objects are answered as archived with code 13 rather than as not found.
                if (!deleted) {
                    try {
                        // Failures while reading the state are swallowed. obj_state then stays 0,
                        // and the request is answered as not Pre-Active with code 12.
                        obj_state = getObjectState(table, index);
                    } catch (Throwable e) {

                    }
                    // Only state 1 can be activated, which matches the "Pre-Active" message below.
                    if (obj_state == 1) {
                        actual_type = 0;
                        try {
                            // A failed type read leaves actual_type at 0, which is then passed to
                            // the type check below.
                            actual_type = getIntegerAttributeValue(table, index, "Object Type", 0);
                        } catch (Throwable e) {

                        }
                        // unsigned range check on the object type
                        if ((~actual_type - 1 ^ 0x80000000) >= -2147483639) {
                            if (!canBeActivated(actual_type)) {
                                err_msg = "Objects of this type is not able to be activated";
                                error_code = failureResponse(request.getOperation(), 11, err_msg, request.getUniqueID(), null);
                                TSBInteger.assign(error_code).fpcDeepCopy(result);
                                return;
                            } else {
                                try {
                                    // The activation date is written before the state is changed
                                    // to 2. If a later step throws, the writes already done stay
                                    // in place and the reply is still code 256.
                                    setAttributeValue(table, index, "Activation Date", 0, setDateTimeValue(SBDateUtils.dateTimeNow()));
                                    setAttributeValue(table, index, "State", 0, setIntegerValue(2));
                                    // The success response is built only after both attributes
                                    // have been stored.
                                    activateObject(0, idph, request.getUniqueID(), null, null);
                                } catch (Throwable e) {
                                    err_msg = "Internal error";
                                    error_code = failureResponse(request.getOperation(), 256, err_msg, request.getUniqueID(), null);
                                    TSBInteger.assign(error_code).fpcDeepCopy(result);
                                    return;
                                }
                            }
                        } else {
                            // A type rejected by the check above is answered as an internal error,
                            // code 256, not as an unsupported type.
                            err_msg = "Internal error";
                            error_code = failureResponse(request.getOperation(), 256, err_msg, request.getUniqueID(), null);
                            TSBInteger.assign(error_code).fpcDeepCopy(result);
                            return;
                        }
                    } else {
                        err_msg = "Object is not in Pre-Active state";
                        error_code = failureResponse(request.getOperation(), 12, err_msg, request.getUniqueID(), null);
                    }
                } else {
                    err_msg = "Object is archived";
                    error_code = failureResponse(request.getOperation(), 13, err_msg, request.getUniqueID(), null);
                }
            } else {
                err_msg = "Object not found";
                error_code = failureResponse(request.getOperation(), 1, err_msg, request.getUniqueID(), null);
            }
        }
        // Failure branches that do not return reach this line, so result carries the code returned
        // by failureResponse.
        TSBInteger.assign(error_code).fpcDeepCopy(result);
    }

    @Override
    public void doAddAttribute(TElKMIPAddAttributeRequest request, TSBInteger result) {
        TSBBoolean handled = new TSBBoolean();
        TSBInteger res1 = new TSBInteger();
        String err_msg = "";
        int error_code = 0;
        int actual_type = 0;
        int obj_state = 0;
        String idph = "";
        short table = 0;
        int index = 0;
        int attr_index = 0;
        boolean deleted = false;
        if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPBuiltInServer", "TElKMIPBuiltInServer", "DoAddAttribute", "Execution of the request to add a new attribute instance to be associated with a Managed Object and set its value");
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPBuiltInServer", "TElKMIPBuiltInServer", "DoAddAttribute", (("UniqueIdentifier: " + request.getUniqueIdentifier()) + ""));
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPBuiltInServer", "TElKMIPBuiltInServer", "DoAddAttribute", "Added attribute:");
            SBKMIPAttributes.dumperKMIPAttribute(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPBuiltInServer", "TElKMIPBuiltInServer", "DoAddAttribute", request.getAttribute());
        }
        TSBInteger.assign(0).fpcDeepCopy(result);
        idph = request.getUniqueIdentifier();
        if (((idph == null) || (idph.length() == 0)) && FCanUseIDPlaceholder) {
            idph = FIDPlaceholder;
        }
        if ((idph == null) || (idph.length() == 0)) {
            err_msg = "UniqueIdentifier is empty";
            error_code = failureResponse(request.getOperation(), 1, err_msg, request.getUniqueID(), null);
        } else {
            short[] table_arr = new short[1];
            boolean[] deleted_arr = new boolean[1];
            index = findObject(idph, table_arr, deleted_arr);
            table = table_arr[0];
            deleted = deleted_arr[0];
            if (index != -1) {
                if (!deleted) {
                    actual_type = 0;
                    try {
                        actual_type = getIntegerAttributeValue(table, index, "Object Type", 0);
                    } catch (Throwable e) {

                    }
                    // unsigned range check on the object type
                    if ((~actual_type - 1 ^ 0x80000000) >= -2147483639) {
                        // The attribute itself decides, from the object type, whether it may be
                        // attached. If not, the reply is code 12.
                        if (request.getAttribute().isSupportedObject(actual_type)) {
                            obj_state = 0;
                            try {
                                obj_state = getObjectState(table, index);
                            } catch (Throwable e) {

                            }
                            // unsigned range check on the object state
                            if ((~obj_state - 1 ^ 0x80000000) >= -2147483642) {
                                // Read-only attributes are accepted only in these cases:
                                // Activation Date while the state is 1, and Process Start Date,
                                // Protect Stop Date or Deactivation Date while the state is 1 or
                                // 2. Every other read-only attribute is refused with code 12.
                                if (!request.getAttribute().getReadOnly() || (((request.getAttribute()instanceof TElKMIPActivationDateAttribute) && (obj_state == 1)) || (((request.getAttribute()instanceof TElKMIPProcessStartDateAttribute) && ((obj_state == 1) || (obj_state == 2))) || (((request.getAttribute()instanceof TElKMIPProtectStopDateAttribute) && ((obj_state == 1) || (obj_state == 2))) || ((request.getAttribute()instanceof TElKMIPDeactivationDateAttribute) && ((obj_state == 1) || (obj_state == 2))))))) {
                                    // handled starts false. A before-handler that sets it to true
                                    // vetoes the addition, which is answered as "Rejected by user"
                                    // with code 12.
                                    TSBBoolean.assign(false).fpcDeepCopy(handled);
                                    doBeforeAddAttribute(idph, request.getAttribute(), handled);
                                    if (!(TSBBoolean.assign(handled))) {
                                        err_msg = "";
                                        try {
                                            // A return of -1 means a single-valued attribute is
                                            // already present on the object. It becomes code 11
                                            // without any exception.
                                            attr_index = addObjectAttribute(table, index, request.getAttribute().getName(), attributeToByteArray(request.getAttribute()));
                                            if (attr_index != -1) {
                                                if (request.getAttribute() instanceof TElKMIPCustomAttribute) {
                                                    // Besides the stored value, a custom attribute also
                                                    // has its name recorded on the object.
                                                    addCustomAttributeName(table, index, request.getAttribute().getName());
                                                }
                                                // The stored index is written back into the
                                                // request's attribute before the success response is
                                                // built from it.
                                                request.getAttribute().setIndex(attr_index);
                                            } else {
                                                error_code = 11;
                                                TSBInteger.assign(error_code).fpcDeepCopy(result);
                                                err_msg = "The specified attribute already exists";
                                            }
                                        } catch (Exception e) {
                                            error_code = 256;
                                            TSBInteger.assign(error_code).fpcDeepCopy(result);
                                            err_msg = e.getMessage();
                                        }
                                        // The after-handler gets a copy of the current code. With
                                        // no handler assigned, res1 simply mirrors result, so the
                                        // branches below fall back to the server's own outcome.
                                        result.fpcDeepCopy(res1);
                                        doAfterAddAttribute(idph, request.getAttribute(), res1);
                                        if (TSBInteger.not_equal(result, 0)) {
                                            // This branch is reached only when the server failed
                                            // and the handler reset res1 to 0. A handler cannot
                                            // clear an error this way: the server's own code is
                                            // reported and stays in result.
                                            if (!TSBInteger.not_equal(res1, 0)) {
                                                failureResponse(request.getOperation(), TSBInteger.assign(result), err_msg, request.getUniqueID(), null);
                                            } else {
                                                error_code = failureResponse(request.getOperation(), TSBInteger.assign(res1), err_msg, request.getUniqueID(), null);
                                                TSBInteger.assign(error_code).fpcDeepCopy(result);
                                            }
                                        } else {
                                            // The server stored the attribute, but the handler set
                                            // a nonzero code. The addition is then reported as
                                            // failed, with no message, even though the value is
                                            // already written.
                                            if (TSBInteger.not_equal(res1, 0)) {
                                                error_code = baseFailureResponse(request.getOperation(), TSBInteger.assign(res1), request.getUniqueID());
                                                TSBInteger.assign(error_code).fpcDeepCopy(result);
                                            }
                                        }
                                        // Any nonzero code ends here, so no success response is
                                        // built for a failed or vetoed addition.
                                        if (!TSBInteger.equal(result, 0)) {
                                            return;
                                        }
                                        // Success returns directly. The closing assignment below
                                        // would only copy error_code, which is still 0 on this
                                        // path.
                                        addAttribute(0, idph, request.getAttribute(), request.getUniqueID(), null, null);
                                        return;
                                    } else {
                                        err_msg = "Rejected by user";
                                        error_code = failureResponse(request.getOperation(), 12, err_msg, request.getUniqueID(), null);
                                    }
                                } else {
                                    err_msg = "Attribute is read only";
                                    error_code = failureResponse(request.getOperation(), 12, err_msg, request.getUniqueID(), null);
                                }
                            } else {
                                err_msg = "Internal error";
                                error_code = failureResponse(request.getOperation(), 256, err_msg, request.getUniqueID(), null);
                            }
                        } else {
                            err_msg = "Attribute is not supported for this object";
                            error_code = failureResponse(request.getOperation(), 12, err_msg, request.getUniqueID(), null);
                        }
                    } else {
                        err_msg = "Internal error";
                        error_code = failureResponse(request.getOperation(), 256, err_msg, request.getUniqueID(), null);
                    }
                } else {
                    err_msg = "Object is archived";
                    error_code = failureResponse(request.getOperation(), 13, err_msg, request.getUniqueID(), null);
                }
            } else {
                err_msg = "Object not found";
                error_code = failureResponse(request.getOperation(), 1, err_msg, request.getUniqueID(), null);
            }
        }
        TSBInteger.assign(error_code).fpcDeepCopy(result);
    }

    /**
     * Each of these doAfter methods fires its event only when a handler is assigned. Otherwise
     * result is left exactly as the caller passed it in.
     */
    public final void doAfterAddAttribute(String id_ph, TElKMIPAttribute value, TSBInteger result) {
        if (FOnAfterAddAttribute.method.method != null) {
            FOnAfterAddAttribute.invoke(this, FConnectionId, id_ph, value, result);
        }
    }

    public final void doAfterAddCertificate(TSBString unique_identifier_ph, TSBString unique_identifier, TSBInteger result) {
        if (FOnAfterAddCertificate.method.method != null) {
            FOnAfterAddCertificate.invoke(this, FConnectionId, unique_identifier_ph, unique_identifier, result);
        }
    }

    public final void doAfterAddKey(TSBString unique_identifier_ph, TSBString unique_identifier, TSBInteger result) {
        if (FOnAfterAddKey.method.method != null) {
            FOnAfterAddKey.invoke(this, FConnectionId, unique_identifier_ph, unique_identifier, result);
        }
    }

    public final void doAfterDecrypt(String idph, TElKMIPBuiltInAfterDecryptEventParams params) {
        if (FOnAfterDecrypt.method.method != null) {
            FOnAfterDecrypt.invoke(this, FConnectionId, idph, params);
        }
    }

    public final void doAfterDeriveKey(TSBString unique_identifier, TSBInteger result) {
        if (FOnAfterDeriveKey.method.method != null) {
            FOnAfterDeriveKey.invoke(this, FConnectionId, unique_identifier, result);
        }
    }

    public final void doAfterEncrypt(String id_ph, TElKMIPBuiltInAfterEncryptEventParams params) {
        if (FOnAfterEncrypt.method.method != null) {
            FOnAfterEncrypt.invoke(this, FConnectionId, id_ph, params);
        }
    }

    public final void doAfterGenerateCertificate(TSBString unique_identifier, TSBInteger result) {
        if (FOnAfterGenerateCertificate.method.method != null) {
            FOnAfterGenerateCertificate.invoke(this, FConnectionId, unique_identifier, result);
        }
    }

    public final void doAfterGenerateKey(TSBString unique_identifier, TSBInteger result) {
        if (FOnAfterGenerateKey.method.method != null) {
            FOnAfterGenerateKey.invoke(this, FConnectionId, unique_identifier, result);
        }
    }

    public final void doAfterGenerateKeyPair(TSBString private_key_unique_identifier, TSBString public_key_unique_identifier, TSBInteger result) {
        if (FOnAfterGenerateKeyPair.method.method != null) {
            FOnAfterGenerateKeyPair.invoke(this, FConnectionId, private_key_unique_identifier, public_key_unique_identifier, result);
        }
    }

    public final void doAfterGetAttributes(String idph, TElKMIPAttributesList attributes, TSBInteger result) {
        if (FOnAfterGetAttributes.method.method != null) {
            FOnAfterGetAttributes.invoke(this, FConnectionId, idph, attributes, result);
        }
    }

    public final void doAfterGetObject(String id_ph, short table, TElKeyMaterial key, TElX509Certificate cert, TSBInteger result) {
        if (FOnAfterGetObject.method.method != null) {
            FOnAfterGetObject.invoke(this, FConnectionId, id_ph, table, key, cert, result);
        }
    }

    public final void doAfterHash(TElKMIPBuiltInAfterHashEventParams params) {
        if (FOnAfterHash.method.method != null) {
            FOnAfterHash.invoke(this, FConnectionId, params);
        }
    }

    public final void doAfterList(short low, short high, boolean list_ph, TElStringList arr_uid_ph, TSBInteger result) {
        if (FOnAfterList.method.method != null) {
            FOnAfterList.invoke(this, FConnectionId, low, high, list_ph, arr_uid_ph, result);
        }
    }
	
	/**
	 * Same shape as every do* dispatcher below: with no handler assigned this does nothing and
	 * leaves out-parameters as the caller set them. A handler always receives this server and
	 * FConnectionId ahead of the operation arguments.
	 */
	public final void doAfterMAC(String uniqueIdentifier, TElKMIPBuiltInAfterMACEventParams params)
	{
		TSBKMIPBuiltInAfterMACEvent handler = FOnAfterMAC;
		if (handler.method.method != null)
			handler.invoke(this, FConnectionId, uniqueIdentifier, params);
	}
	
	public final void doAfterModifyAttribute(String uniqueIdentifier, TElKMIPAttribute attribute, TSBInteger result)
	{
		TSBKMIPBuiltInAfterModifyAttributeEvent handler = FOnAfterModifyAttribute;
		if (handler.method.method != null)
			handler.invoke(this, FConnectionId, uniqueIdentifier, attribute, result);
	}
	
	public final void doAfterObtainLease(String uniqueIdentifier, TSBKMIPBuiltInObtainLeaseEventParams params)
	{
		TSBKMIPBuiltInAfterObtainLeaseEvent handler = FOnAfterObtainLease;
		if (handler.method.method != null)
			handler.invoke(this, FConnectionId, uniqueIdentifier, params);
	}
	
	/**
	 * The identifier arrives as a TSBString holder rather than a String, as in the other rekey
	 * hooks, so the handler sees it through the same writable wrapper as result.
	 */
	public final void doAfterReCertify(TSBString uniqueIdentifier, TSBInteger result)
	{
		TSBKMIPBuiltInAfterReCertifyEvent handler = FOnAfterReCertify;
		if (handler.method.method != null)
			handler.invoke(this, FConnectionId, uniqueIdentifier, result);
	}
	
	public final void doAfterRekey(TSBString uniqueIdentifier, TSBInteger result)
	{
		TSBKMIPBuiltInAfterRekeyEvent handler = FOnAfterRekey;
		if (handler.method.method != null)
			handler.invoke(this, FConnectionId, uniqueIdentifier, result);
	}
	
	public final void doAfterRekeyKeyPair(TSBString keyIdentifier, TSBString pairedKeyIdentifier, TSBInteger result)
	{
		TSBKMIPBuiltInAfterRekeyKeyPairEvent handler = FOnAfterRekeyKeyPair;
		if (handler.method.method != null)
			handler.invoke(this, FConnectionId, keyIdentifier, pairedKeyIdentifier, result);
	}
	
	public final void doAfterRemoveObject(String uniqueIdentifier, TSBInteger result)
	{
		TSBKMIPBuiltInAfterRemoveObjectEvent handler = FOnAfterRemoveObject;
		if (handler.method.method != null)
			handler.invoke(this, FConnectionId, uniqueIdentifier, result);
	}
	
	public final void doAfterSign(String uniqueIdentifier, TElKMIPBuiltInAfterSignEventParams params)
	{
		TSBKMIPBuiltInAfterSignEvent handler = FOnAfterSign;
		if (handler.method.method != null)
			handler.invoke(this, FConnectionId, uniqueIdentifier, params);
	}
	
	public final void doAfterVerify(String uniqueIdentifier, TElKMIPBuiltInAfterVerifyEventParams params)
	{
		TSBKMIPBuiltInAfterVerifyEvent handler = FOnAfterVerify;
		if (handler.method.method != null)
			handler.invoke(this, FConnectionId, uniqueIdentifier, params);
	}
	
	public final void doAfterVerifyMAC(String uniqueIdentifier, TElKMIPBuiltInAfterVerifyMACEventParams params)
	{
		TSBKMIPBuiltInAfterVerifyMACEvent handler = FOnAfterVerifyMAC;
		if (handler.method.method != null)
			handler.invoke(this, FConnectionId, uniqueIdentifier, params);
	}
	
	@Override
	public void doArchiveObject(TElKMIPArchiveRequest request, TSBInteger result)
	{
		// Logging runs only when a dumper exists and its level ordinal is nonzero. It has no
		// effect on the result.
		TElDumper dumper = SBDumper.Dumper;
		if (dumper != null && dumper.getLevel().fpcOrdinal() != 0)
		{
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPBuiltInServer", "TElKMIPBuiltInServer", "DoArchiveObject", "Execution of the request to specify that a Managed Object MAY be archived");
			String internalObjectID = getInternalObjectID();
			String[] message = new String[1];
			ArrayHelper.initStrings(message, 0);
			message[0] = "";
			ArrayHelper.concat("UniqueIdentifier: ", request.getUniqueIdentifier(), message);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, internalObjectID, "KMIPServer", "SBKMIPBuiltInServer", "TElKMIPBuiltInServer", "DoArchiveObject", message[0]);
		}
		// Result starts at 0. Any path that does not assign a failure response leaves it at 0,
		// which is the value a successful archive returns.
		TSBInteger.assign(0).fpcDeepCopy(result);
		String oid = request.getUniqueIdentifier();
		// An empty or null identifier falls back to the placeholder only when FCanUseIDPlaceholder
		// is set. Otherwise the empty value goes on to the check below.
		if ((oid == null || oid.length() == 0) && FCanUseIDPlaceholder)
			oid = FIDPlaceholder;
		// Checked again after substitution because the placeholder itself may be empty. An empty
		// identifier gives code 1 with "UniqueIdentifier is empty".
		if (oid == null || oid.length() == 0)
			TSBInteger.assign(failureResponse(request.getOperation(), 1, "UniqueIdentifier is empty", request.getUniqueID(), null)).fpcDeepCopy(result);
		else
		{
			// One-element arrays act as out-parameters for findObject: object type and the flag
			// read below.
			short[] objectType = new short[1];
			boolean[] initialized = new boolean[1];
			int index = findObject(oid, objectType, initialized);
			// findObject returns -1 when nothing matches. That is reported with code 1 and "Object
			// not found", the same code as an empty identifier.
			if (index != -1)
			{
				// When the flag returned by findObject is true, the request is refused with code
				// 13 and "Object is already archived", so archiving the same object twice never
				// gets past this check.
				if (!initialized[0])
				{
					// Archive Date is set to the current time before archiveObject runs. Any
					// Throwable from either call turns into code 256 "Internal error" rather than
					// escaping.
					try
					{
						setAttributeValue(objectType[0], index, "Archive Date", 0, setDateTimeValue(SBDateUtils.dateTimeNow()));
						archiveObject(0, oid, request.getUniqueID(), null, null);
					}
					catch (Throwable e)
					{
						TSBInteger.assign(failureResponse(request.getOperation(), 256, "Internal error", request.getUniqueID(), null)).fpcDeepCopy(result);
					}
				}
				else
					TSBInteger.assign(failureResponse(request.getOperation(), 13, "Object is already archived", request.getUniqueID(), null)).fpcDeepCopy(result);
			}
			else
				TSBInteger.assign(failureResponse(request.getOperation(), 1, "Object not found", request.getUniqueID(), null)).fpcDeepCopy(result);
		}
	}
	
	@Override
	public void doAuthenticationValidate(TElKMIPCredentialList credentials, TSBBoolean valid)
	{
		// Valid starts false, so a handler that never writes to it rejects the credentials.
		TSBBoolean.assign(false).fpcDeepCopy(valid);
		TSBKMIPAuthenticationValidateEvent handler = FOnAuthenticationValidate;
		// No handler means a thrown EElKMIPError, never a silent accept. The log line below is
		// then never reached.
		if (handler.method.method != null)
		{
			handler.invoke(this, FConnectionId, credentials, valid);
		}
		else
		{
			throw new EElKMIPError("Authentication validation handler is not assigned. Please handle the OnAuthenticationValidate event and implement proper authentication validation code there.");
		}
		TElDumper dumper = SBDumper.Dumper;
		if (dumper != null && dumper.getLevel().fpcOrdinal() != 0)
		{
			String internalObjectID = getInternalObjectID();
			String[] message = new String[1];
			ArrayHelper.initStrings(message, 0);
			message[0] = "";
			// The logged value is whatever the handler left in valid.
			ArrayHelper.concat("Validate result: ", SBUtils.sbBoolToStr(TSBBoolean.assign(valid)), message);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, internalObjectID, "KMIPServer", "SBKMIPBuiltInServer", "TElKMIPBuiltInServer", "DoAuthenticationValidate", message[0]);
		}
	}
	
	public final void doBeforeAddAttribute(String uniqueIdentifier, TElKMIPAttribute attribute, TSBBoolean accept)
	{
		TSBKMIPBuiltInBeforeAddAttributeEvent handler = FOnBeforeAddAttribute;
		if (handler.method.method != null)
			handler.invoke(this, FConnectionId, uniqueIdentifier, attribute, accept);
	}
	
	public final void doBeforeAddCertificate(TElX509Certificate certificate, TSBString uniqueIdentifier, TSBBoolean accept)
	{
		TSBKMIPBuiltInBeforeAddCertificateEvent handler = FOnBeforeAddCertificate;
		if (handler.method.method != null)
			handler.invoke(this, FConnectionId, certificate, uniqueIdentifier, accept);
	}
	
	public final void doBeforeAddKey(TElKeyMaterial keyMaterial, TSBString uniqueIdentifier, TSBBoolean accept)
	{
		TSBKMIPBuiltInBeforeAddKeyEvent handler = FOnBeforeAddKey;
		if (handler.method.method != null)
			handler.invoke(this, FConnectionId, keyMaterial, uniqueIdentifier, accept);
	}
	
	public final void doBeforeDecrypt(String uniqueIdentifier, TElKMIPBuiltInBeforeDecryptEventParams params)
	{
		TSBKMIPBuiltInBeforeDecryptEvent handler = FOnBeforeDecrypt;
		if (handler.method.method != null)
			handler.invoke(this, FConnectionId, uniqueIdentifier, params);
	}
	
	/**
	 * The derivation is described only by object type, source identifiers and method number. The
	 * handler can veto through accept.
	 */
	public final void doBeforeDeriveKey(short objectType, TElStringList identifiers, int derivationMethod, TSBBoolean accept)
	{
		TSBKMIPBuiltInBeforeDeriveKeyEvent handler = FOnBeforeDeriveKey;
		if (handler.method.method != null)
			handler.invoke(this, FConnectionId, objectType, identifiers, derivationMethod, accept);
	}
	
	public final void doBeforeEncrypt(String uniqueIdentifier, TElKMIPBuiltInBeforeEncryptEventParams params)
	{
		TSBKMIPBuiltInBeforeEncryptEvent handler = FOnBeforeEncrypt;
		if (handler.method.method != null)
			handler.invoke(this, FConnectionId, uniqueIdentifier, params);
	}
	
	public final void doBeforeGenerateCertificate(String uniqueIdentifier, TElX509CertificateEx certificate, TElCertificateRequest certificateRequest, TSBBoolean accept)
	{
		TSBKMIPBuiltInBeforeGenerateCertificateEvent handler = FOnBeforeGenerateCertificate;
		if (handler.method.method != null)
			handler.invoke(this, FConnectionId, uniqueIdentifier, certificate, certificateRequest, accept);
	}
	
	/**
	 * Algorithm and key length come as TSBInteger holders, like accept, rather than plain ints, so
	 * the handler works with the same writable values the caller passes in.
	 */
	public final void doBeforeGenerateKey(TSBInteger algorithm, TSBInteger keyLength, TSBBoolean accept)
	{
		TSBKMIPBuiltInBeforeGenerateKeyEvent handler = FOnBeforeGenerateKey;
		if (handler.method.method != null)
			handler.invoke(this, FConnectionId, algorithm, keyLength, accept);
	}
	
	/**
	 * Same holder form as doBeforeGenerateKey, plus a third holder for the pair parameter.
	 */
	public final void doBeforeGenerateKeyPair(TSBInteger algorithm, TSBInteger keyLength, TSBInteger parameter, TSBBoolean accept)
	{
		TSBKMIPBuiltInBeforeGenerateKeyPairEvent handler = FOnBeforeGenerateKeyPair;
		if (handler.method.method != null)
			handler.invoke(this, FConnectionId, algorithm, keyLength, parameter, accept);
	}
	
	public final void doBeforeGetAttributes(String uniqueIdentifier, TSBBoolean accept)
	{
		TSBKMIPBuiltInBeforeGetAttributesEvent handler = FOnBeforeGetAttributes;
		if (handler.method.method != null)
			handler.invoke(this, FConnectionId, uniqueIdentifier, accept);
	}
	
	public final void doBeforeGetObject(String uniqueIdentifier, TSBBoolean accept)
	{
		TSBKMIPBuiltInBeforeGetObjectEvent handler = FOnBeforeGetObject;
		if (handler.method.method != null)
			handler.invoke(this, FConnectionId, uniqueIdentifier, accept);
	}
	
	public final void doBeforeHash(int algorithm, TElKMIPBuiltInBeforeHashEventParams params)
	{
		TSBKMIPBuiltInBeforeHashEvent handler = FOnBeforeHash;
		if (handler.method.method != null)
			handler.invoke(this, FConnectionId, algorithm, params);
	}
	
	/**
	 * Listing is filtered before any object is named, so the handler sees only type, subtype and
	 * whether archived objects are included.
	 */
	public final void doBeforeList(short objectType, short objectSubtype, boolean includeArchived, TSBBoolean accept)
	{
		TSBKMIPBuiltInBeforeListEvent handler = FOnBeforeList;
		if (handler.method.method != null)
			handler.invoke(this, FConnectionId, objectType, objectSubtype, includeArchived, accept);
	}
	
	public final void doBeforeMAC(String uniqueIdentifier, int algorithm, TElKMIPBuiltInBeforeMACEventParams params)
	{
		TSBKMIPBuiltInBeforeMACEvent handler = FOnBeforeMAC;
		if (handler.method.method != null)
			handler.invoke(this, FConnectionId, uniqueIdentifier, algorithm, params);
	}
	
	public final void doBeforeModifyAttribute(String uniqueIdentifier, TElKMIPAttribute attribute, TSBBoolean accept)
	{
		TSBKMIPBuiltInBeforeModifyAttributeEvent handler = FOnBeforeModifyAttribute;
		if (handler.method.method != null)
			handler.invoke(this, FConnectionId, uniqueIdentifier, attribute, accept);
	}
	
	public final void doBeforeObtainLease(String uniqueIdentifier, TSBBoolean accept)
	{
		TSBKMIPBuiltInBeforeObtainLeaseEvent handler = FOnBeforeObtainLease;
		if (handler.method.method != null)
			handler.invoke(this, FConnectionId, uniqueIdentifier, accept);
	}
	
	public final void doBeforeReCertify(String uniqueIdentifier, TSBBoolean accept)
	{
		TSBKMIPBuiltInBeforeReCertifyEvent handler = FOnBeforeReCertify;
		if (handler.method.method != null)
			handler.invoke(this, FConnectionId, uniqueIdentifier, accept);
	}
	
	public final void doBeforeRekey(String uniqueIdentifier, TSBBoolean accept)
	{
		TSBKMIPBuiltInBeforeRekeyEvent handler = FOnBeforeRekey;
		if (handler.method.method != null)
			handler.invoke(this, FConnectionId, uniqueIdentifier, accept);
	}
	
	public final void doBeforeRekeyKeyPair(String uniqueIdentifier, TSBBoolean accept)
	{
		TSBKMIPBuiltInBeforeRekeyKeyPairEvent handler = FOnBeforeRekeyKeyPair;
		if (handler.method.method != null)
			handler.invoke(this, FConnectionId, uniqueIdentifier, accept);
	}
	
	public final void doBeforeRemoveObject(String uniqueIdentifier, TSBBoolean accept)
	{
		TSBKMIPBuiltInBeforeRemoveObjectEvent handler = FOnBeforeRemoveObject;
		if (handler.method.method != null)
			handler.invoke(this, FConnectionId, uniqueIdentifier, accept);
	}
	
	/**
	 * Sign passes both the signing algorithm and a separate hash algorithm, unlike Verify and MAC,
	 * which pass a single algorithm value.
	 */
	public final void doBeforeSign(String uniqueIdentifier, int algorithm, int hashAlgorithm, TElKMIPBuiltInBeforeSignEventParams params)
	{
		TSBKMIPBuiltInBeforeSignEvent handler = FOnBeforeSign;
		if (handler.method.method != null)
			handler.invoke(this, FConnectionId, uniqueIdentifier, algorithm, hashAlgorithm, params);
	}
	
	public final void doBeforeVerify(String uniqueIdentifier, int algorithm, TElKMIPBuiltInBeforeVerifyEventParams params)
	{
		TSBKMIPBuiltInBeforeVerifyEvent handler = FOnBeforeVerify;
		if (handler.method.method != null)
			handler.invoke(this, FConnectionId, uniqueIdentifier, algorithm, params);
	}
	
	public final void doBeforeVerifyMAC(String uniqueIdentifier, int algorithm, TElKMIPBuiltInBeforeVerifyMACEventParams params)
	{
		TSBKMIPBuiltInBeforeVerifyMACEvent handler = FOnBeforeVerifyMAC;
		if (handler.method.method != null)
			handler.invoke(this, FConnectionId, uniqueIdentifier, algorithm, params);
	}
	
	@Override
	public void doCancel(TElKMIPCancelRequest request, TSBInteger result)
	{
		TElDumper dumper = SBDumper.Dumper;
		if (dumper != null && dumper.getLevel().fpcOrdinal() != 0)
		{
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPBuiltInServer", "TElKMIPBuiltInServer", "DoCancel", "Execution of the request to cancel an outstanding asynchronous operation");
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPBuiltInServer", "TElKMIPBuiltInServer", "DoCancel", "Asynchronous Correlation Value:");
			String internalObjectID = getInternalObjectID();
			// The correlation value is fetched twice, once for the bytes and once for the length.
			// A null value logs with length 0.
			byte[] correlationValue = request.getAsyncCorrelationValue();
			byte[] correlationValueForLength = request.getAsyncCorrelationValue();
			SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, internalObjectID, "KMIPServer", "SBKMIPBuiltInServer", "TElKMIPBuiltInServer", "DoCancel", correlationValue, 0, correlationValueForLength != null ? correlationValueForLength.length : 0);
		}
		// Cancel always fails with code 5 "Operation not supported", whatever correlation value
		// arrives. Unlike the archive failures, it passes null instead of the request's unique ID.
		TSBInteger.assign(failureResponse(request.getOperation(), 5, "Operation not supported", null, null)).fpcDeepCopy(result);
	}

	/// <exclude/>
	@Override
	public void doCertify(TElKMIPCertifyRequest request, TSBInteger resultCode)
	{
		try
		{
			Object[] a;
			TElCertificateRequest Req = null;
			TElX509CertificateEx Cert = null;

			String PrivateKeyObjID = "";
			String KeyObjID = "";
			String CertObjID = "";

			int KeyIndex = -1;
			TElKMIPAttribute attr;
			int UsageMask;
			TSBString CertID = new TSBString();

			TSBInteger SaveResult =  new TSBInteger();
			TSBBoolean NeedToReject =  new TSBBoolean();

			String ErrMsgSingle = "";

			//log dump request
			if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
			{
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPBuiltInServer", "TElKMIPBuiltInServer", "DoCertify", "Execution of the request to generate a Certificate object for a public key");
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPBuiltInServer", "TElKMIPBuiltInServer", "DoCertify", ""+("UniqueIdentifier: "+request.getUniqueIdentifier()));
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPBuiltInServer", "TElKMIPBuiltInServer", "DoCertify", ""+("Certificate Request Type: "+SBStrUtils.intToStr(request.getCertificateRequestType())));
				
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPBuiltInServer", "TElKMIPBuiltInServer", "DoCertify", "Certificate Request:");
				SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPBuiltInServer", "TElKMIPBuiltInServer", "DoCertify", request.getCertificateRequest(), 0, (request.getCertificateRequest()!= null?request.getCertificateRequest().length:0));
				
				if (request.getTemplateAttribute().getCount() > 0)
				{
					SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPBuiltInServer", "TElKMIPBuiltInServer", "DoCertify", "Template Attributes:");
					for (int i = 0, stop1 = request.getTemplateAttribute().getCount() - 1; i <= stop1; i++)
					{
						SBKMIPAttributes.dumperKMIPAttribute(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPBuiltInServer", "TElKMIPBuiltInServer", "DoCertify", request.getTemplateAttribute().getItem(i));
					}
				}
				else
				{
					SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPBuiltInServer", "TElKMIPBuiltInServer", "DoCertify", "Template Attributes: empty");
				}
				
			}

			// resultCode starts at 0 and every failure path overwrites it with a nonzero code.
			// Attributes are stored only while it is still 0.
			TSBInteger.assign(0).fpcDeepCopy(resultCode);
			// Without a CA certificate, certification is reported as unsupported with code 5.
			if (FCACertificate != null)
			{
				//check input
				attr = request.getTemplateAttribute().getItemByName("Cryptographic Usage Mask", 0);
				// Usage mask is mandatory. Without it the operation fails with code 1 and nothing
				// is generated.
				if (attr != null)
				{
					
					UsageMask = ((TElKMIPCryptographicUsageMaskAttribute)attr).getValue();
					
					//-----------------------------------------------------------------------------
					//get certificate certification request data
					//-----------------------------------------------------------------------------

					Cert = new TElX509CertificateEx(null);
					try 
					{
						// CertID is made first because the key identifiers, the after-generation
						// handler and the back-links all derive from it.
						TSBString.assign(generateUniqueIdentifier("")).fpcDeepCopy(CertID);

						Date CertNow = SBDateUtils.dateTimeNow();

						//get template attributes
						attr = request.getTemplateAttribute().getItemByName("X.509 Certificate Identifier", 0);
						if (attr != null)
						{
							Cert.setSerialNumber(((TElKMIPX509CertificateIdentifierAttribute)attr).getCertificateSerialNumber());
						}

						attr = request.getTemplateAttribute().getItemByName("X.509 Certificate Issuer", 0);
						if (attr != null)
						{
							// Parse errors are swallowed, and the issuer name is left as it was.
							try 
							{
								Cert.getIssuerRDN().loadFromBuffer(((TElKMIPX509CertificateIssuerAttribute)attr).getIssuerDistinguishedName(), 0, (((TElKMIPX509CertificateIssuerAttribute)attr).getIssuerDistinguishedName()!= null?((TElKMIPX509CertificateIssuerAttribute)attr).getIssuerDistinguishedName().length:0), false);
							}
							catch (Throwable ee)
							{
								// an unparsable issuer name is ignored
							}
						}

						// NeedSubject becomes true only when a subject attribute parsed. In that
						// case no default common name is added for an existing key.
						boolean NeedSubject = false;
						attr = request.getTemplateAttribute().getItemByName("X.509 Certificate Subject", 0);
						if (attr != null)
						{
							try 
							{
								Cert.getSubjectRDN().loadFromBuffer(((TElKMIPX509CertificateSubjectAttribute)attr).getSubjectDistinguishedName(), 0, (((TElKMIPX509CertificateSubjectAttribute)attr).getSubjectDistinguishedName()!= null?((TElKMIPX509CertificateSubjectAttribute)attr).getSubjectDistinguishedName().length:0), false);
								NeedSubject = true;
							}
							catch (Throwable ee)
							{
								// an unparsable subject name is ignored
							}
						}

						attr = request.getTemplateAttribute().getItemByName("Cryptographic Parameters", 0);
						if (attr != null)
						{
							Cert.setPreferredHashAlgorithm(SBKMIPCommon.hashAlgorithmFromKMIP(((TElKMIPCryptographicParametersAttribute)attr).getHashAlgorithm()));
						}

						SBKMIPCommon.setCertificateKeyUsage(UsageMask, Cert);

						Cert.setValidFrom(CertNow);
						// Validity runs one calendar year from CertNow.
						Cert.setValidTo(SBDateUtils.dateTimeAddYears(Cert.getValidFrom(), 1));

						// true when the key material comes from a certificate request and is stored with the certificate
						boolean KeyFromRequest = false;
						boolean CanGenerate = false;
						boolean CanStore = false;
						int CertIndex = -1;
						String CertGroup = "";

						Req = new TElCertificateRequest(null);
						try 
						{
							//if request contains certificate request
							if ((request.getCertificateRequest() != null) && (request.getCertificateRequest().length > 0))
							{
								attr = request.getTemplateAttribute().getItemByName("Object Group", 0);
								if (attr == null)
								{
									CertGroup = generateObjectGroup();
								}
								else
								{
									CertGroup = ((TElKMIPObjectGroupAttribute)attr).getValue();
								}
								// Both key IDs are generated from CertID before the request is
								// parsed. They exist even if parsing later fails.
								PrivateKeyObjID = generateUniqueIdentifier(TSBString.assign(CertID));
								KeyObjID = generateUniqueIdentifier(TSBString.assign(CertID));
								try
								{
									// Type 2 is read as a binary buffer and type 3 as PEM. The
									// request's subject and extensions replace any subject taken
									// from the template. Types 1 and 4 fail with code 5, and any
									// other type fails with code 7.
									switch (request.getCertificateRequestType())
									{
										case 2:
											//load request
											Req.loadFromBuffer(request.getCertificateRequest());
											Cert.getSubjectRDN().assign(Req.getSubject());
											Cert.getExtensions().assign(Req.getExtensions());
											CanGenerate = true;

											break;
										case 3:
											//load request
											Req.loadFromBufferPEM(request.getCertificateRequest());
											Cert.getSubjectRDN().assign(Req.getSubject());
											Cert.getExtensions().assign(Req.getExtensions());
											CanGenerate = true;

											break;
										case 1:
										case 4:
											//cannot process request
											TSBInteger.assign(failureResponse(request.getOperation(), 5, "Operation not supported", request.getUniqueID(), null)).fpcDeepCopy(resultCode);
											break;
										default:
											//cannot process request
											TSBInteger.assign(failureResponse(request.getOperation(), 7, "Invalid certificate request type", request.getUniqueID(), null)).fpcDeepCopy(resultCode);
									}
								}
								catch (Exception ee)
								{
									// A request that cannot be parsed yields code 10, and
									// CanGenerate stays false, so no certificate is produced.
									TSBInteger.assign(failureResponse(request.getOperation(), 10, ee.getMessage(), request.getUniqueID(), null)).fpcDeepCopy(resultCode);
								}
								KeyFromRequest = true;
							}
							else
							{
								//find key object and put into cert
								KeyObjID = request.getUniqueIdentifier();
								// An empty UniqueIdentifier falls back to the ID placeholder only
								// when placeholders are enabled.
								if ((KeyObjID == null || KeyObjID.length() == 0) && FCanUseIDPlaceholder)
								{
									KeyObjID = FIDPlaceholder;
								}
								if (KeyObjID == null || KeyObjID.length() == 0)
								{
									TSBInteger.assign(failureResponse(request.getOperation(), 1, "UniqueIdentifier is empty", request.getUniqueID(), null)).fpcDeepCopy(resultCode);
								}
								else
								{
									short[] FoundOT = new short[1];
									boolean[] FoundArchived = new boolean[1];
									// findObject returns -1 when nothing matches. The one-element
									// arrays carry the object type and archived flag back out.
									KeyIndex = findObject(KeyObjID, FoundOT, FoundArchived);
									if (KeyIndex == -1)
									{
										TSBInteger.assign(failureResponse(request.getOperation(), 1, "Object not found", request.getUniqueID(), null)).fpcDeepCopy(resultCode);
									}
									else if (FoundArchived[0])
									{
										TSBInteger.assign(failureResponse(request.getOperation(), 13, "Object is archived", request.getUniqueID(), null)).fpcDeepCopy(resultCode);
									}
									else
									{ 
										boolean IsPublicKey;
										try
										{
											// Any error reading Object Type counts as not
											// certifiable, giving code 12. Only type 3 proceeds.
											IsPublicKey = getIntegerAttributeValue(FoundOT[0], KeyIndex, "Object Type", 0) == 3;
										}
										catch (Throwable ee)
										{
											IsPublicKey = false;
										}
										if (IsPublicKey)
										{
											//certificate subject/keyid generate from pubkey
											CertGroup = SBUtils.stringOfBytes(FStorage.getKeyIDs(KeyIndex));
											if (!NeedSubject)
											{
												// Without a template subject, the certificate gets
												// the common name "KMIP".
												Cert.getSubjectRDN().add(TByteArrayConst.assign_2(SBConstants.SB_CERT_OID_COMMON_NAME), SBStrUtils.strToUTF8("KMIP"), (byte)19);
											}
											// Certificate is built around the stored key material.
											// PrivateKeyObjID is cleared, so no private-key link
											// is added later.
											Cert.setPreserveKeyMaterial(true);
											Cert.setKeyMaterial((TElPublicKeyMaterial)FStorage.getKeys(KeyIndex));
											PrivateKeyObjID = "";
											CanGenerate = true;
										}
										else
										{
											TSBInteger.assign(failureResponse(request.getOperation(), 12, "Object specified is not able to be certified", request.getUniqueID(), null)).fpcDeepCopy(resultCode);
										}
									}
								}
							}

							//add record
							if (CanGenerate)
							{
								TSBBoolean.assign(false).fpcDeepCopy(NeedToReject);
								// The default is to accept. The handler can veto by setting
								// NeedToReject, which returns code 12.
								doBeforeGenerateCertificate(request.getUniqueIdentifier(), Cert, null, NeedToReject);
								if (TSBBoolean.assign(NeedToReject))
								{
									TSBInteger.assign(failureResponse(request.getOperation(), 12, "Rejected by user", request.getUniqueID(), null)).fpcDeepCopy(resultCode);
								}
								else
								{
									try
									{
										// With request bytes the CA signs the parsed request.
										// Otherwise the certificate carrying the stored key is
										// generated against the CA certificate.
										if (request.getCertificateRequest() != null && !(request.getCertificateRequest().length <= 0))
											FCACertificate.generate(Req, Cert, true);
										else
											Cert.generate(FCACertificate, Cert.getPublicKeyAlgorithm(), 0);
										// KeyFromRequest is passed for both flags, so key material
										// is stored with the certificate only when it came from a
										// certificate request. add returns -1 on failure, reported
										// as code 10.
										CertIndex = FStorage.add(Cert, KeyFromRequest, KeyFromRequest,
												SBUtils.bytesOfString(CertGroup));

										//store complete result
										if (CertIndex == -1)
										{
											TSBInteger.assign(10).fpcDeepCopy(resultCode);
											ErrMsgSingle = "Error saving data";
										}
										else
										{
											ErrMsgSingle = "";
										}
									}
									catch (Exception ee)
									{
										CertIndex = -1;
										TSBInteger.assign(10).fpcDeepCopy(resultCode);
										ErrMsgSingle = ee.getMessage();
									}

									// SaveResult starts as the generation outcome so
									// doAfterGenerateCertificate sees it and may change it. If
									// both stay 0, attributes are stored. If generation succeeded
									// but the handler returned nonzero, the handler's code becomes
									// the result. If both are nonzero, the handler's code is
									// returned with the generation message.
									resultCode.fpcDeepCopy(SaveResult);
									doAfterGenerateCertificate(CertID, SaveResult);

									if (!TSBInteger.not_equal(resultCode, 0))
									{
										if (!TSBInteger.not_equal(SaveResult, 0))
										{
											CanStore = true;
										}
										else
										{
											TSBInteger.assign(baseFailureResponse(request.getOperation(), TSBInteger.assign(SaveResult), request.getUniqueID())).fpcDeepCopy(resultCode);
										}
									}
									else if (!TSBInteger.not_equal(SaveResult, 0))
									{
										failureResponse(request.getOperation(), TSBInteger.assign(resultCode), ErrMsgSingle, request.getUniqueID(), null);
									}
									else
									{
										TSBInteger.assign(failureResponse(request.getOperation(), TSBInteger.assign(SaveResult), ErrMsgSingle, request.getUniqueID(), null)).fpcDeepCopy(resultCode);
									}
								}
							}
						}
						finally
						{
							// freeAndNil takes a one-element array so the local can be reset to
							// null.
							a = new Object[] {Req};
							SBUtils.freeAndNil(a);
							Req = (TElCertificateRequest)a[0];
						}

						//store attributes
						if (CanStore && TSBInteger.equal(resultCode, 0))
						{
							String CertStorageID = SBUtils.stringOfBytes(FStorage.getCertificateIDs(CertIndex));
							int FoundPublicKeyIndex;
							int FoundPrivateKeyIndex;
							if (KeyFromRequest)
							{
								FoundPrivateKeyIndex = -1;
								FoundPublicKeyIndex = -1;
								int StartIndex = 0;
								int FoundKeyIndex;
								// Walks the keys stored under the new certificate's ID, restarting
								// one past each hit, until both a secret and a public key are
								// found or none remain. A key flagged secret always takes the
								// private slot, even if it is also public.
								do 
								{
									FoundKeyIndex = FStorage.findKey(SBUtils.bytesOfString(CertStorageID), StartIndex);
									StartIndex = FoundKeyIndex + 1;
									if (FoundKeyIndex > -1 && FStorage.getKeys(FoundKeyIndex) instanceof TElPublicKeyMaterial)
									{
										if (((TElPublicKeyMaterial)FStorage.getKeys(FoundKeyIndex)).getSecretKey())
										{
											FoundPrivateKeyIndex = FoundKeyIndex;
										}
										else if (((TElPublicKeyMaterial)FStorage.getKeys(FoundKeyIndex)).getPublicKey() && !((TElPublicKeyMaterial)FStorage.getKeys(FoundKeyIndex)).getSecretKey())
										{
											FoundPublicKeyIndex = FoundKeyIndex;
										}
									}
								}while (FoundKeyIndex != -1 && (FoundPrivateKeyIndex == -1 || FoundPublicKeyIndex == -1));
							}
							else
							{
								// the existing public key gets linked to the new certificate
								FoundPublicKeyIndex = KeyIndex;
								FoundPrivateKeyIndex = -1;
							}

							try
							{
								// First argument 0 goes with certificate indices, 1 with key
								// indices.
								saveRequestAtributes((short)0, CertIndex, request.getTemplateAttribute());


								CertObjID = TSBString.assign(CertID);


								saveBaseObjectAttributes((short)0, CertIndex, CertObjID, CertStorageID, UsageMask, CertNow, FStorage.getCertificates(CertIndex).getValidFrom(), FStorage.getCertificates(CertIndex).getValidTo());
								if (!SBStrUtils.stringIsEmpty(KeyObjID))
								{
									// For request-supplied keys KeyObjID is a fresh identifier.
									// Otherwise it is the identifier the client named or the
									// placeholder.
									addObjectLink((short)0, CertIndex, 258, KeyObjID);
								}
								if (!SBStrUtils.stringIsEmpty(PrivateKeyObjID))
								{
									addObjectLink((short)0, CertIndex, 259, PrivateKeyObjID);
								}
								if (KeyFromRequest)
								{
									if (FoundPrivateKeyIndex >= 0)
									{
										saveRequestAtributes((short)1, FoundPrivateKeyIndex, request.getTemplateAttribute());


										saveBaseObjectAttributes((short)1, FoundPrivateKeyIndex, PrivateKeyObjID, CertStorageID, UsageMask, CertNow, FStorage.getCertificates(CertIndex).getValidFrom(), FStorage.getCertificates(CertIndex).getValidTo());
									}
									if (FoundPublicKeyIndex >= 0)
									{
										//request attributes
										saveRequestAtributes((short)1, FoundPublicKeyIndex, request.getTemplateAttribute());



										saveBaseObjectAttributes((short)1, FoundPublicKeyIndex, KeyObjID, CertStorageID, UsageMask, CertNow, FStorage.getCertificates(CertIndex).getValidFrom(), FStorage.getCertificates(CertIndex).getValidTo());
									}
								}
								// Back-links from each found key to the certificate ID.
								if (FoundPrivateKeyIndex >= 0)
								{
									addObjectLink((short)1, FoundPrivateKeyIndex, 257, TSBString.assign(CertID));
								}
								if (FoundPublicKeyIndex >= 0)
								{
									addObjectLink((short)1, FoundPublicKeyIndex, 257, TSBString.assign(CertID));
								}
								
								// All certificate attributes form the success response. They are
								// freed even if certify throws.
								TElKMIPTemplateAttribute InfoText = getAllObjectAttributes((short)0, CertIndex, null);
								try 
								{
									certify(0, TSBString.assign(CertID), InfoText, request.getUniqueID(), null, null);
								}
								finally
								{
									a = new Object[] {InfoText};
									SBUtils.freeAndNil(a);
									InfoText = (TElKMIPTemplateAttribute)a[0];
								}
							}
							catch (Throwable ee)
							{
								//restore original state
								if (CertIndex >= 0)
								{
									FStorage.remove(CertIndex);
								}
								if (KeyFromRequest)
								{
									if (FoundPrivateKeyIndex >= 0)
									{
										FStorage.removeKey(FoundPrivateKeyIndex);
									}
									if (FoundPublicKeyIndex >= 0)
									{
										FStorage.removeKey(FoundPublicKeyIndex);
									}
								}

								TSBInteger.assign(failureResponse(request.getOperation(), 256, "Error saving data", request.getUniqueID(), null)).fpcDeepCopy(resultCode);
							}
						}
					}
					finally
					{
						a = new Object[] {Cert};
						SBUtils.freeAndNil(a);
						Cert = (TElX509CertificateEx)a[0];
					}
				}
				else
				{
					TSBInteger.assign(failureResponse(request.getOperation(), 1, "Cryptographic usage mask is not set", request.getUniqueID(), null)).fpcDeepCopy(resultCode);
				}
			}
			else
			{
				TSBInteger.assign(failureResponse(request.getOperation(), 5, "Operation not supported", request.getUniqueID(), null)).fpcDeepCopy(resultCode);
			}
		}
		catch (Throwable e)
		{
			// Any other throwable propagates to the caller unchanged in kind.
			throw rethrow$(e);
		}
	}

    @Override
    public void doCheck(TElKMIPCheckRequest Request, TSBInteger Response) {
        String ID;
        int i;
        boolean Archived;
        int Idx;
        long UsageLimits;
        String ObjNotFound = "Object not found";
        String ObjArchived = "Object is archived";
        short ObjType = 0;
        int UsageMask;
        TElKMIPAttribute A;
        int LeaseTime;
        TElKMIPUsageLimitsAttribute UA;
        if (SBDumper.Dumper != null) {
            if (SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPBuiltInServer", "TElKMIPBuiltInServer", "DoCheck", "Execution of the request to check for the use of a Managed Object according to values specified in the request");
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPBuiltInServer", "TElKMIPBuiltInServer", "DoCheck", ("UniqueIdentifier: ") + (Request.getUniqueIdentifier()));
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPBuiltInServer", "TElKMIPBuiltInServer", "DoCheck", ("Usage Limits Count: ") + (SBStrUtils.intToStr(Request.getUsageLimitsCount())));
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPBuiltInServer", "TElKMIPBuiltInServer", "DoCheck", ("Cryptographic Usage Mask: ") + (SBStrUtils.intToStr(Request.getCryptographicUsageMask())));
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPBuiltInServer", "TElKMIPBuiltInServer", "DoCheck", ("Lease Time: ") + (SBStrUtils.intToStr(Request.getLeaseTime())));
            }
        }
        // Response starts at 0 and only the failure paths overwrite it; both check calls leave it
        // at 0.
        TSBInteger.assign(0).fpcDeepCopy(Response);
        ID = Request.getUniqueIdentifier();
        // The placeholder replaces the ID only when the request carries none and
        // FCanUseIDPlaceholder is set.
        if (((ID == null) || (ID.length() == 0)) && FCanUseIDPlaceholder)
            ID = FIDPlaceholder;
        if ((ID == null) || (ID.length() == 0))
            TSBInteger.assign(failureResponse(Request.getOperation(), 1, "UniqueIdentifier is empty", Request.getUniqueID(), null)).fpcDeepCopy(Response);
        else {
            short[] ObjTypeOut = {0};
            boolean[] ArchivedOut = {false};
            // findObject returns -1 when no object matches; type and archived state come back
            // through the one-element arrays.
            Idx = findObject(ID, ObjTypeOut, ArchivedOut);
            ObjType = ObjTypeOut[0];
            Archived = ArchivedOut[0];
            if (Idx == -1)
                TSBInteger.assign(failureResponse(Request.getOperation(), 1, ObjNotFound, Request.getUniqueID(), null)).fpcDeepCopy(Response);
            else if (Archived)
                TSBInteger.assign(failureResponse(Request.getOperation(), 13, ObjArchived, Request.getUniqueID(), null)).fpcDeepCopy(Response);
            else {
                // Checking cryptographic usage mask
                UsageMask = 0;
                try {
                    // A zero or negative requested mask skips the usage-mask test entirely.
                    if (Request.getCryptographicUsageMask() > 0) {
                        i = getIntegerAttributeValue(ObjType, Idx, "Cryptographic Usage Mask", 0);
                        // Only bits 0x1 through 0x80000 are compared. Any requested bit missing
                        // from the object's mask reports the whole requested mask, e.g. request
                        // 0x3 against object 0x1 gives UsageMask = 3. An object without the
                        // attribute reads as 0, so any requested bit fails.
                        if (((Request.getCryptographicUsageMask() & 0x1) != 0) && ((i & 0x1) == 0) || ((Request.getCryptographicUsageMask() & 0x2) != 0) && ((i & 0x2) == 0) || ((Request.getCryptographicUsageMask() & 0x4) != 0) && ((i & 0x4) == 0) || ((Request.getCryptographicUsageMask() & 0x8) != 0) && ((i & 0x8) == 0) || ((Request.getCryptographicUsageMask() & 0x10) != 0) && ((i & 0x10) == 0) || ((Request.getCryptographicUsageMask() & 0x20) != 0) && ((i & 0x20) == 0) || ((Request.getCryptographicUsageMask() & 0x40) != 0) && ((i & 0x40) == 0) || ((Request.getCryptographicUsageMask() & 0x80) != 0) && ((i & 0x80) == 0) || ((Request.getCryptographicUsageMask() & 0x100) != 0) && ((i & 0x100) == 0) || ((Request.getCryptographicUsageMask() & 0x200) != 0) && ((i & 0x200) == 0) || ((Request.getCryptographicUsageMask() & 0x400) != 0) && ((i & 0x400) == 0) || ((Request.getCryptographicUsageMask() & 0x800) != 0) && ((i & 0x800) == 0) || ((Request.getCryptographicUsageMask() & 0x1000) != 0) && ((i & 0x1000) == 0) || ((Request.getCryptographicUsageMask() & 0x2000) != 0) && ((i & 0x2000) == 0) || ((Request.getCryptographicUsageMask() & 0x4000) != 0) && ((i & 0x4000) == 0) || ((Request.getCryptographicUsageMask() & 0x8000) != 0) && ((i & 0x8000) == 0) || ((Request.getCryptographicUsageMask() & 0x10000) != 0) && ((i & 0x10000) == 0) || ((Request.getCryptographicUsageMask() & 0x20000) != 0) && ((i & 0x20000) == 0) || ((Request.getCryptographicUsageMask() & 0x40000) != 0) && ((i & 0x40000) == 0) || ((Request.getCryptographicUsageMask() & 0x80000) != 0) && ((i & 0x80000) == 0))
                            UsageMask = Request.getCryptographicUsageMask();
                    }
                } catch (Throwable ignored) {
                    // If reading the mask throws, the requested mask counts as not allowed.
                    UsageMask = Request.getCryptographicUsageMask();
                }
                // Checking usage limits
                UsageLimits = 0;
                if (Request.getUsageLimitsCount() > 0) {
                    A = getKMIPAttribute(ObjType, Idx, "Usage Limits", 0);
                    if ((A != null) && (A instanceof TElKMIPUsageLimitsAttribute)) {
                        UA = (TElKMIPUsageLimitsAttribute) A;
                        // This is skipped when ULTotal is 0. Otherwise it fails when the requested
                        // count exceeds ULCount, e.g. ULCount 5 with a request of 6.
                        if ((UA.getULTotal() > 0) && (Request.getUsageLimitsCount() > UA.getULCount()))
                            UsageLimits = Request.getUsageLimitsCount();
                    }
                }
                // Checking lease time
                LeaseTime = 0;
                if (Request.getLeaseTime() > 0) {
                    try {
                        i = getIntegerAttributeValue(ObjType, Idx, "Lease Time", 0);
                        // An object lease of 0 or less never fails. Otherwise it fails when the
                        // request asks for more, e.g. 7200 against 3600.
                        if ((i > 0) && (Request.getLeaseTime() > i))
                            LeaseTime = Request.getLeaseTime();
                    }
                    catch (Throwable e) {}
                }
                // Any nonzero value means a check failed, and the call reports status 1 with the
                // failing values. Otherwise the call reports status 0.
                if ((UsageMask != 0) || (LeaseTime != 0) || (UsageLimits != 0))
                    check(1, ID, UsageMask, UsageLimits, LeaseTime, Request.getUniqueID(), null, null);
                else
                    check(0, ID, Request.getUniqueID(), null, null);
            }
        }
    }

    @Override
    public void doCreateKeyPair(final TElKMIPCreateKeyPairRequest request, TSBInteger error) {
        TSBString publicKeyUid = new TSBString();
        TSBString privateKeyUid = new TSBString();
        TSBInteger publicKeyAlgorithm = new TSBInteger();
        TSBInteger keyLength = new TSBInteger();
        TSBInteger curve = new TSBInteger();
        TSBInteger tempResultCode = new TSBInteger();
        TSBBoolean rejectedByUser = new TSBBoolean();

        int privIndex = -1, pubIndex = -1;
        int cnt = -1, cnt2 = -1;

        TElDumper dumper = SBDumper.Dumper;
        // Nothing is dumped unless a dumper exists and its level is nonzero.
        if (dumper != null && dumper.getLevel().fpcOrdinal() != 0)
        {
          SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPBuiltInServer", "TElKMIPBuiltInServer", "DoCreateKeyPair", "Execution of the request to generate a new public/private key pair and register the two corresponding new Managed Cryptographic Objects");
          if (request.getCommonTemplateAttribute().getCount() <= 0)
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPBuiltInServer", "TElKMIPBuiltInServer", "DoCreateKeyPair", "Common Template Attributes: empty");
          else
          {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPBuiltInServer", "TElKMIPBuiltInServer", "DoCreateKeyPair", "Common Template Attributes:");
            // Each do-while visits indexes 0 to Count-1. The guard keeps it from running on an
            // empty list.
            if (request.getCommonTemplateAttribute().getCount() - 1 >= 0)
            {
              cnt2 = -1;
              do 
              {
                cnt2++;
                SBKMIPAttributes.dumperKMIPAttribute(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPBuiltInServer", "TElKMIPBuiltInServer", "DoCreateKeyPair", request.getCommonTemplateAttribute().getItems(cnt2));

              } while (!(cnt2 >= request.getCommonTemplateAttribute().getCount() - 1));
            }
          }
          if (request.getPrivateKeyTemplateAttribute().getCount() <= 0)
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPBuiltInServer", "TElKMIPBuiltInServer", "DoCreateKeyPair", "PrivateKey Template Attributes: empty");
          else
          {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPBuiltInServer", "TElKMIPBuiltInServer", "DoCreateKeyPair", "PrivateKey Template Attributes:");
            if (request.getPrivateKeyTemplateAttribute().getCount() - 1 >= 0)
            {
              cnt2 = -1;
              do 
              {
                cnt2++;
                SBKMIPAttributes.dumperKMIPAttribute(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPBuiltInServer", "TElKMIPBuiltInServer", "DoCreateKeyPair", request.getPrivateKeyTemplateAttribute().getItems(cnt2));

              } while (!(cnt2 >= request.getPrivateKeyTemplateAttribute().getCount() - 1));
            }
          }
          if (request.getPublicKeyTemplateAttribute().getCount() <= 0)
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPBuiltInServer", "TElKMIPBuiltInServer", "DoCreateKeyPair", "PublicKey Template Attributes: empty");
          else
          {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPBuiltInServer", "TElKMIPBuiltInServer", "DoCreateKeyPair", "PublicKey Template Attributes:");
            if (request.getPublicKeyTemplateAttribute().getCount() - 1 >= 0)
            {
              cnt2 = -1;
              do 
              {
                cnt2++;
                SBKMIPAttributes.dumperKMIPAttribute(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPBuiltInServer", "TElKMIPBuiltInServer", "DoCreateKeyPair", request.getPublicKeyTemplateAttribute().getItems(cnt2));

              } while (!(cnt2 >= request.getPublicKeyTemplateAttribute().getCount() - 1));
            }
          }
        }

        // error starts at 0, and every later check treats 0 as success.
        TSBInteger.assign(0).fpcDeepCopy(error);

             // generate unique ids for public key/private key; they are used as the Unique Identifiers of the corresponding Managed Cryptographic Objects

        TSBString.assign(generateUniqueIdentifier("")).fpcDeepCopy(publicKeyUid);

        TSBString.assign(generateUniqueIdentifier(TSBString.assign(publicKeyUid))).fpcDeepCopy(privateKeyUid);

        Date now = SBDateUtils.dateTimeNow();

             //extract and check common attributes: Cryptographic Usage Mask, Cryptographic Algorithm, Cryptographic Length

        TElKMIPAttribute attr = request.getPublicKeyTemplateAttribute().getItemByName("Cryptographic Usage Mask", 0);
        // The key's own template wins over the common one, so the two keys can carry different
        // usage masks. A mask missing from both fails the request with code 1.
        if (attr == null)
        {
          attr = request.getCommonTemplateAttribute().getItemByName("Cryptographic Usage Mask", 0);
          if (attr == null)
          {
            TSBInteger.assign(failureResponse(request.getOperation(),
        1, "Cryptographic usage mask is not set", 
              request.getUniqueID(), null)).fpcDeepCopy(error);
            return;
          }
        }
        int publicKeyUsageMask = ((TElKMIPCryptographicUsageMaskAttribute)attr).getValue();

        attr = request.getPrivateKeyTemplateAttribute().getItemByName("Cryptographic Usage Mask", 0);
        if (attr == null)
        {
          attr = request.getCommonTemplateAttribute().getItemByName("Cryptographic Usage Mask", 0);
          if (attr == null)
          {
            TSBInteger.assign(failureResponse(request.getOperation(),
        1, "Cryptographic usage mask is not set", 
              request.getUniqueID(), null)).fpcDeepCopy(error);
            return;
          }
        }
        int privateKeyUsageMask = ((TElKMIPCryptographicUsageMaskAttribute)attr).getValue();

        // The common template takes precedence for the algorithm. Only when it is absent is the
        // public template required, and the private one, if present, must match it. An algorithm
        // given only in the private template fails with code 1.
        attr = request.getCommonTemplateAttribute().getItemByName("Cryptographic Algorithm", 0);
        int algorithm;
        if (attr == null)
        {
          attr = request.getPublicKeyTemplateAttribute().getItemByName("Cryptographic Algorithm", 0);
          if (attr == null)
          {
            TSBInteger.assign(failureResponse(request.getOperation(),
        1, "Cryptographic algorithm is not set", 
              request.getUniqueID(), null)).fpcDeepCopy(error);
            return;
          }
          algorithm = ((TElKMIPCryptographicAlgorithmAttribute)attr).getValue();

          attr = request.getPrivateKeyTemplateAttribute().getItemByName("Cryptographic Algorithm", 0);
          if (attr != null && ((TElKMIPCryptographicAlgorithmAttribute)attr).getValue() != algorithm)
          {
            TSBInteger.assign(failureResponse(request.getOperation(),
        7, "Cryptographic algorithm in public and private attributes not same", 
              request.getUniqueID(), null)).fpcDeepCopy(error);
            return;
          }
        }
        else
          algorithm = ((TElKMIPCryptographicAlgorithmAttribute)attr).getValue();

        // Zero means no length was given. A length set only in the private template is ignored,
        // and the default below applies.
        TSBInteger.assign(0).fpcDeepCopy(keyLength);
        attr = request.getCommonTemplateAttribute().getItemByName("Cryptographic Length", 0);
        if (attr == null)
        {
          attr = request.getPublicKeyTemplateAttribute().getItemByName("Cryptographic Length", 0);
          if (attr != null)
          {
            TSBInteger.assign(((TElKMIPCryptographicLengthAttribute)attr).getValue()).fpcDeepCopy(keyLength);

            attr = request.getPrivateKeyTemplateAttribute().getItemByName("Cryptographic Length", 0);
            if (attr != null)
              if (TSBInteger.not_equal(keyLength, ((TElKMIPCryptographicLengthAttribute)attr).getValue()))
              {
                TSBInteger.assign(failureResponse(request.getOperation(),
        7, "Cryptographic length in public and private attributes not same", 
              request.getUniqueID(), null)).fpcDeepCopy(error);
                return;
              }
          }
        }
        else
          TSBInteger.assign(((TElKMIPCryptographicLengthAttribute)attr).getValue()).fpcDeepCopy(keyLength);

             // fetch dates

        Date activationDate;
        Date deactivationDate;
        // Dates are taken only from the common template. Activation defaults to the request time
        // and deactivation to an empty date.
        attr = request.getCommonTemplateAttribute().getItemByName("Activation Date", 0);
        if (attr == null)
          activationDate = now;
        else
          activationDate = ((TElKMIPActivationDateAttribute)attr).getValue();

        attr = request.getCommonTemplateAttribute().getItemByName("Deactivation Date", 0);
        if (attr == null)
          deactivationDate = SBDateUtils.emptyDateTime();
        else
          deactivationDate = ((TElKMIPDeactivationDateAttribute)attr).getValue();

        String objectGroup;
        attr = request.getCommonTemplateAttribute().getItemByName("Object Group", 0);
        // Without an Object Group a new one is generated. Either way it is passed to createKey as
        // the new key's ID.
        if (attr == null)
          objectGroup = generateObjectGroup();
        else
          objectGroup = ((TElKMIPObjectGroupAttribute)attr).getValue();

             //known KMIP algorithms are mapped to SBB-known algorithms for internal use

        TSBInteger.assign(SBKMIPCommon.publicKeyAlgorithmFromKMIP(algorithm)).fpcDeepCopy(publicKeyAlgorithm);
        if (!TSBInteger.not_equal(publicKeyAlgorithm, 32767))
        {
          TSBInteger.assign(failureResponse(request.getOperation(),
        7, "Illegal algorithm for public key", request.getUniqueID(), null)).fpcDeepCopy(error);
          return;
        }

             // elliptic-curve algorithms take their curve from the domain parameters
        if (algorithm == 6 || 
   algorithm == 14 || 
    algorithm == 26)
        {
          // The curve is a setting of the shared storage, so it is reset on every request for
          // these algorithms. -1 is stored when no domain parameters are given.
          attr = request.getCommonTemplateAttribute().getItemByName("Cryptographic Domain Parameters", 0);
          if (attr == null)
            FStorage.setDefaultECCurve(-1);
          else
            FStorage.setDefaultECCurve(SBKMIPCommon.ellipticCurveFromKMIP(((TElKMIPCryptographicDomainParametersAttribute)attr).getRecommendedCurve()));
        }
        // With no length given, algorithms 6, 14 and 26 default to 521 and all others to 2048.
        if (TSBInteger.equal(keyLength, 0))
        {
          if (algorithm == 6 || 
     algorithm == 14 || 
     algorithm == 26)
            TSBInteger.assign(521).fpcDeepCopy(keyLength);
          else
            TSBInteger.assign(2048).fpcDeepCopy(keyLength);
        }
        // For algorithms other than 6, 14 and 26 the curve is not set by this request, so the
        // handler sees whatever default curve the shared storage already held.
        TSBInteger.assign(FStorage.getDefaultECCurve()).fpcDeepCopy(curve);
        TSBBoolean.assign(false).fpcDeepCopy(rejectedByUser);

        // Algorithm, length and curve are passed as holders, so whatever they contain after the
        // call is what the key is generated with. The curve is also written back as the storage
        // default.
        doBeforeGenerateKeyPair(publicKeyAlgorithm,
        keyLength,
        curve,
        rejectedByUser);

        // A rejection returns code 12 before anything is generated, and the after-generation
        // handler is not called.
        if (TSBBoolean.assign(rejectedByUser))
        {
          TSBInteger.assign(failureResponse(request.getOperation(),
        12, "Rejected by user", request.getUniqueID(), null)).fpcDeepCopy(error);
          return;
        }
        else
          FStorage.setDefaultECCurve(TSBInteger.assign(curve));

        String errMsg = "";
        try
        {
          try 
          {
            cnt = FStorage.createKey(TSBInteger.assign(publicKeyAlgorithm),
        TSBInteger.assign(keyLength),
        SBUtils.bytesOfString(objectGroup));

            // From here objectGroup holds the ID the storage gave the new key. It is both the
            // search key below and the group saved with both objects.
            objectGroup = SBUtils.stringOfBytes(FStorage.getKeys(cnt).getKeyID());
             // search for public/private key; public/private key has the same keyID
            cnt2 = 0;
            pubIndex = -1;
            privIndex = -1;
            do 
            {
              cnt = FStorage.findKey(SBUtils.bytesOfString(objectGroup), cnt2);
              cnt2 = cnt + 1;
              if (cnt > -1 && (FStorage.getKeys(cnt) instanceof TElPublicKeyMaterial))
              {
                if (((TElPublicKeyMaterial)FStorage.getKeys(cnt)).getSecretKey())
                  privIndex = cnt;
                else
                  if (((TElPublicKeyMaterial)FStorage.getKeys(cnt)).getPublicKey() && !((TElPublicKeyMaterial)FStorage.getKeys(cnt)).getSecretKey())
                    pubIndex = cnt;
              }
              if (cnt == -1 || privIndex != -1 && pubIndex != -1)
              {
                if (privIndex == -1 || pubIndex == -1)
                {
                  TSBInteger.assign(10).fpcDeepCopy(error);
                  errMsg = "Illegal algorithm for public key";
                }
                break;
              }
            } while (!(false));
          }
          catch (java.lang.Exception e)
          {
            // Any exception from generation or the scan becomes code 10 carrying its message.
            TSBInteger.assign(10).fpcDeepCopy(error);
            errMsg = e.getMessage();
          }
        }
        finally
        {
          // The after-generation handler gets a copy of the code and may change it. If generation
          // succeeded, a nonzero handler code turns into a failure response. If generation failed,
          // a nonzero handler code replaces the failure, but a zero one cannot clear it: error
          // keeps the generation code.
          error.fpcDeepCopy(tempResultCode);
          doAfterGenerateKeyPair(privateKeyUid, publicKeyUid, tempResultCode);
          if (!TSBInteger.not_equal(error, 0))
          {
            if (TSBInteger.not_equal(tempResultCode, 0))
            {
              TSBInteger.assign(baseFailureResponse(request.getOperation(),
          TSBInteger.assign(tempResultCode), request.getUniqueID())).fpcDeepCopy(error);
            }
          }
          else
          {
            if (TSBInteger.not_equal(tempResultCode, 0))
              TSBInteger.assign(failureResponse(request.getOperation(),
          TSBInteger.assign(tempResultCode), errMsg, 
                request.getUniqueID(), null)).fpcDeepCopy(error);
            else
              failureResponse(request.getOperation(),
          TSBInteger.assign(error), errMsg, 
                request.getUniqueID(), null);
          }
        }

        // Any nonzero code ends the request here, before either object is stored.
        if (!TSBInteger.equal(error, 0))
          return;
             // store the objects
        try 
        {
          saveRequestAtributes((short) 1, privIndex, request.getCommonTemplateAttribute());
          saveRequestAtributes((short) 1, privIndex, request.getPrivateKeyTemplateAttribute());

          saveBaseObjectAttributes((short) 1, privIndex, TSBString.assign(privateKeyUid),
        objectGroup, privateKeyUsageMask, now, activationDate, deactivationDate);

          // Each object is linked to the other's unique identifier: the private key with type 258,
          // the public key with type 259.
          addObjectLink((short) 1, privIndex,
        258, TSBString.assign(publicKeyUid));

          saveRequestAtributes((short) 1, pubIndex, request.getCommonTemplateAttribute());
          saveRequestAtributes((short) 1, pubIndex, request.getPublicKeyTemplateAttribute());
          saveBaseObjectAttributes((short) 1, pubIndex, TSBString.assign(publicKeyUid),
        objectGroup, publicKeyUsageMask, now, activationDate, deactivationDate);

          addObjectLink((short) 1, pubIndex,
        259, TSBString.assign(privateKeyUid));

             //extract attributes from private and public templates

          TElKMIPTemplateAttribute privObjAttrs = getAllObjectAttributes((short) 1, privIndex, null);
          TElKMIPTemplateAttribute pubObjAttrs = getAllObjectAttributes((short) 1, pubIndex, null);
          try 
          {
            createKeyPair(0, TSBString.assign(privateKeyUid), TSBString.assign(publicKeyUid),
        privObjAttrs, pubObjAttrs, 
              request.getUniqueID(), null, null);
          }
          finally
          {
            Object[] privHolder = {privObjAttrs};
            SBUtils.freeAndNil(privHolder);
            Object[] pubHolder = {pubObjAttrs};
            SBUtils.freeAndNil(pubHolder);
          }
          // Returning here keeps the keys. Only a failure while storing reaches the removal below.
          return;
        }
        catch (Throwable e)
        {
          // any failure while storing falls through to the cleanup below
        }
        // Any failure while storing removes whichever keys were found and answers with code 256.
        if (privIndex >= 0)
          FStorage.removeKey(privIndex);
        if (pubIndex >= 0)
          FStorage.removeKey(pubIndex);
        TSBInteger.assign(failureResponse(request.getOperation(),
        256, "Error saving data", 
              request.getUniqueID(), null)).fpcDeepCopy(error);

    }

  /**
   * Handles a KMIP Create request. Only object type 2 is generated, into FStorage. On success
   * ReturnCode stays 0; every failure path leaves the result of a failure response in ReturnCode.
   */
  @Override
  public void doCreateObject(TElKMIPCreateRequest Request, TSBInteger ReturnCode)
  {
    TSBInteger KeyAlgorithm = new TSBInteger();
    TSBInteger KeyLength = new TSBInteger();
    TSBInteger ResultCode = new TSBInteger();
    TSBString UniqueID = new TSBString();
    TSBBoolean Reject = new TSBBoolean();
    Date CurrentDate;
    Date ActivationDate;
    Date DeactivationDate;
    String ObjectGroup;
    String ErrorMessage;
    String[] Message;
    int Index;
    int Last;
    int Count;
    int Response;
    int Mask;
    int Algorithm;
    int ObjectType;
    int ErrorCode;
    int BaseCode;
    TElKMIPAttribute MaskAttr;
    TElKMIPAttribute AlgorithmAttr;
    TElKMIPAttribute LengthAttr;
    TElKMIPAttribute ActivDateAttr;
    TElKMIPAttribute DeactivDateAttr;
    TElKMIPAttribute GroupAttr;
    TElKMIPTemplateAttribute TemplateAttribute;

    TElDumper Dumper = SBDumper.Dumper;
    // All request dumping is skipped unless a dumper exists and its level is non-zero, so logging
    // never affects the outcome.
    if (Dumper != null && Dumper.getLevel().fpcOrdinal() != 0)
    {
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, 
                                  getInternalObjectID(), 
                                  "KMIPServer", 
                                  "SBKMIPBuiltInServer", 
                                  "TElKMIPBuiltInServer", 
                                  "DoCreateObject", 
                                  "Execution of the request to generate a new Managed Cryptographic Object");
      // Message is a one-element array because ArrayHelper.concat writes its result into the array
      // passed as the last argument.
      Message = new String[1];
      ArrayHelper.clear(Message, 0);
      Message[0] = "";
      ArrayHelper.concat("Object Type: ", SBStrUtils.intToStr(Request.getObjectType()), Message);
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, 
                                  getInternalObjectID(), 
                                  "KMIPServer", 
                                  "SBKMIPBuiltInServer", 
                                  "TElKMIPBuiltInServer", 
                                  "DoCreateObject", 
                                  Message[0]);
      // Count only chooses between the "empty" line and the attribute listing; the loop below
      // reads the count again.
      Count = Request.getTemplateAttribute().getCount();
      if (Count <= 0)
        SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, 
                                    getInternalObjectID(), 
                                    "KMIPServer", 
                                    "SBKMIPBuiltInServer", 
                                    "TElKMIPBuiltInServer", 
                                    "DoCreateObject", 
                                    "Template Attributes: empty");
      else
      {
        SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, 
                                    getInternalObjectID(), 
                                    "KMIPServer", 
                                    "SBKMIPBuiltInServer", 
                                    "TElKMIPBuiltInServer", 
                                    "DoCreateObject", 
                                    "Template Attributes:");
        // Last is fixed before the loop starts, so the loop bound is the count at that moment.
        for (Index = 0, Last = Request.getTemplateAttribute().getCount() - 1; Index <= Last; Index++)
        {
          SBKMIPAttributes.dumperKMIPAttribute(TSBDumperDetailLevel.ddlDebug, 
                                               getInternalObjectID(), 
                                               "KMIPServer", 
                                               "SBKMIPBuiltInServer", 
                                               "TElKMIPBuiltInServer", 
                                               "DoCreateObject", 
                                               Request.getTemplateAttribute().getItems(Index));
        } // for
      } // of if
    } // of if

    // Cleared first because the storage and handler branches below test ReturnCode against 0 to
    // tell success from failure.
    TSBInteger.assign(0).fpcDeepCopy(ReturnCode);

    // generate new UniqueID
    TSBString.assign(generateUniqueIdentifier("")).fpcDeepCopy(UniqueID);
    // get current date
    CurrentDate = SBDateUtils.dateTimeNow();

    // extract "Cryptographic Usage Mask"
    MaskAttr = Request.getTemplateAttribute().getItemByName("Cryptographic Usage Mask", 0);
    if (MaskAttr == null)
    {
      // cryptographic usage mask is required
      ErrorCode = failureResponse(Request.getOperation(), 1, "Cryptographic usage mask is not set", Request.getUniqueID(), null);
    }
    else
    {
      // The cast expects the attribute found under this name to be a usage-mask attribute. Any
      // other class throws ClassCastException here, outside every try block.
      Mask = ((TElKMIPCryptographicUsageMaskAttribute) MaskAttr).getValue();

      // extract "Cryptographic Algorithm"
      AlgorithmAttr = Request.getTemplateAttribute().getItemByName("Cryptographic Algorithm", 0);
      if (AlgorithmAttr == null)
      {
        // cryptographic algorithm is required
        ErrorCode = failureResponse(Request.getOperation(), 1, "Cryptographic algorithm is not set", Request.getUniqueID(), null);
      }
      else
      {
        Algorithm = ((TElKMIPCryptographicAlgorithmAttribute) AlgorithmAttr).getValue();

        // extract "Cryptographic Length"
        LengthAttr = Request.getTemplateAttribute().getItemByName("Cryptographic Length", 0);
        // With no length given, 0 is passed to the algorithm conversion and to createKey.
        if (LengthAttr == null)
          // cryptographic length is set to 0
          TSBInteger.assign(0).fpcDeepCopy(KeyLength);
        else
          TSBInteger.assign(((TElKMIPCryptographicLengthAttribute) LengthAttr).getValue()).fpcDeepCopy(KeyLength);

        // extract "Activation Date", the current date if not set
        ActivDateAttr = Request.getTemplateAttribute().getItemByName("Activation Date", 0);
        // CurrentDate is read once, so a defaulted activation date equals the creation date saved
        // with the object.
        ActivationDate = ActivDateAttr == null ? CurrentDate : ((TElKMIPActivationDateAttribute) ActivDateAttr).getValue();

        // extract "Deactivation Date", an empty date if not set
        DeactivDateAttr = Request.getTemplateAttribute().getItemByName("Deactivation Date", 0);
        // With no deactivation date, the empty date value from SBDateUtils is saved.
        DeactivationDate = DeactivDateAttr == null ? SBDateUtils.emptyDateTime() : ((TElKMIPDeactivationDateAttribute) DeactivDateAttr).getValue();

        // extract "Object Group"
        GroupAttr = Request.getTemplateAttribute().getItemByName("Object Group", 0);
        // A generated group is used only as input to createKey; after a successful store it is
        // overwritten by the key ID.
        if (GroupAttr == null)
          // generate an object group if none is given
          ObjectGroup = generateObjectGroup();
        else
          ObjectGroup = ((TElKMIPObjectGroupAttribute) GroupAttr).getValue();

        // Any other object type falls through to the illegal-object-type failure with code 7.
        ObjectType = Request.getObjectType();
        // only symmetric keys are handled
        if (ObjectType >= 2 && ObjectType == 2)
        {
          // convert KMIP algorithm ID into our internal one
          TSBInteger.assign(SBKMIPCommon.symmetricKeyAlgorithmFromKMIP(Algorithm, KeyLength)).fpcDeepCopy(KeyAlgorithm);
          // A conversion result of 32767 ends the request with the illegal-algorithm failure. Any
          // other value goes on to generation.
          if (!TSBInteger.not_equal(KeyAlgorithm, 32767))
          {
            ErrorCode = failureResponse(Request.getOperation(), 7, "Illegal algorithm for symmetric key", Request.getUniqueID(), null);
          }
          else
          {
            // Defaults to accepting, so a doBeforeGenerateKey that leaves Reject untouched lets
            // generation proceed.
            TSBBoolean.assign(false).fpcDeepCopy(Reject);

            // overrideable logic can reject the key generation
            doBeforeGenerateKey(KeyAlgorithm, KeyLength, Reject);

            // Reject is set by doBeforeGenerateKey. When true, nothing is stored and the request
            // fails with code 12.
            if (!TSBBoolean.assign(Reject))
            {
              ErrorMessage = "";
              // Starts at -1 so the cleanup after a later exception removes a key only when
              // createKey actually returned an index.
              Response = -1;
              try
              {
                try
                {
                  // The group name goes in as bytes. On success ObjectGroup is replaced by the
                  // stored key's KeyID, so that ID, not the requested or generated group, is what
                  // gets saved as the object group.
                  Response = FStorage.createKey(TSBInteger.assign(KeyAlgorithm), TSBInteger.assign(KeyLength), SBUtils.bytesOfString(ObjectGroup));
                  if (Response < 0)
                  {
                    TSBInteger.assign(10).fpcDeepCopy(ReturnCode);
                    ErrorMessage = "Error saving data";
                  }
                  else
                    ObjectGroup = SBUtils.stringOfBytes(FStorage.getKeys(Response).getKeyID());
                }
                catch (Exception E)
                {
                  TSBInteger.assign(10).fpcDeepCopy(ReturnCode);
                  ErrorMessage = E.getMessage();
                }
              }
              finally
              {
                // The handler gets a copy, so the storage outcome in ReturnCode stays separate
                // from whatever code the handler writes back.
                ReturnCode.fpcDeepCopy(ResultCode);

                // tell the implementer that everything is done/ready
                doAfterGenerateKey(UniqueID, ResultCode);

                // Storage succeeded. A non-zero code from the handler turns the result into a base
                // failure response, and that response's result becomes ReturnCode.
                if (!TSBInteger.not_equal(ReturnCode, 0))
                {
                  if (TSBInteger.not_equal(ResultCode, 0))
                  {
                    BaseCode = baseFailureResponse(Request.getOperation(), TSBInteger.assign(ResultCode), Request.getUniqueID());
                    TSBInteger.assign(BaseCode).fpcDeepCopy(ReturnCode);
                  }
                }
                else if (!TSBInteger.not_equal(ResultCode, 0))
                  failureResponse(Request.getOperation(), TSBInteger.assign(ReturnCode), ErrorMessage, Request.getUniqueID(), null);
                else
                {
                  // Both failed. The handler's code is reported with the storage error text.
                  BaseCode = failureResponse(Request.getOperation(), TSBInteger.assign(ResultCode), ErrorMessage, Request.getUniqueID(), null);
                  TSBInteger.assign(BaseCode).fpcDeepCopy(ReturnCode);
                }
              } // of try

              // Any non-zero code from the block above ends the call here, before attributes are
              // saved or the object is created.
              if (!TSBInteger.equal(ReturnCode, 0))
                return;

              try
              {
                saveRequestAtributes((short) 1, Response, Request.getTemplateAttribute());
                saveBaseObjectAttributes((short) 1, Response, TSBString.assign(UniqueID), ObjectGroup, Mask, CurrentDate, ActivationDate, DeactivationDate);

                // prepare Template attribute
                TemplateAttribute = getAllObjectAttributes((short) 1, Response, null);
                try
                {
                  createObject(0, Request.getObjectType(), TSBString.assign(UniqueID), TemplateAttribute, Request.getUniqueID(), null, null);
                }
                finally
                {
                  // free template attribute
                  Object[] Temp = {TemplateAttribute};
                  SBUtils.freeAndNil(Temp);
                  TemplateAttribute = (TElKMIPTemplateAttribute) Temp[0];
                } // try/finally
                // Returning here skips the final copy of ErrorCode, so a successful create leaves
                // ReturnCode at 0.
                return;
              }
              catch (Throwable E)
              {
                // delete object from storage
                if (Response >= 0)
                  FStorage.removeKey(Response);

                ErrorCode = failureResponse(Request.getOperation(), 256, "Error saving data", Request.getUniqueID(), null);
              }
            }
            else
            {
              ErrorCode = failureResponse(Request.getOperation(), 12, "Rejected by user", Request.getUniqueID(), null);
            }
          }
        }
        else
        {
          ErrorCode = failureResponse(Request.getOperation(), 7, "Illegal object type", Request.getUniqueID(), null);
        } // of if
      }
    }

    // Every failure branch has set ErrorCode from failureResponse; that value becomes the caller's
    // return code.
    TSBInteger.assign(ErrorCode).fpcDeepCopy(ReturnCode);
  }

  /**
   * Logs the request details when dumping is on, then always fails with code 5. Nothing is
   * generated or stored.
   */
  @Override
  public void doCreateSplitKey(TElKMIPCreateSplitKeyRequest Request, TSBInteger ReturnCode)
  {
    int Index;
    int Last;
    String[] Message;
    byte[] PrimeFieldSize;
    byte[] PrimeFieldSizeForLength;

    TElDumper Dumper = SBDumper.Dumper;
    if (Dumper != null && Dumper.getLevel().fpcOrdinal() != 0)
    {
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, 
                                  getInternalObjectID(), 
                                  "KMIPServer", 
                                  "SBKMIPBuiltInServer", 
                                  "TElKMIPBuiltInServer", 
                                  "DoCreateSplitKey", 
                                  "Execution of the request to generate a new split key and register all the splits as individual new Managed Cryptographic Objects");
      Message = new String[1];
      ArrayHelper.clear(Message, 0);
      Message[0] = "";
      ArrayHelper.concat("Object Type: ", SBStrUtils.intToStr(Request.getObjectType()), Message);
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, 
                                  getInternalObjectID(), 
                                  "KMIPServer", 
                                  "SBKMIPBuiltInServer", 
                                  "TElKMIPBuiltInServer", 
                                  "DoCreateSplitKey", 
                                  Message[0]);
      Message = new String[1];
      ArrayHelper.clear(Message, 0);
      Message[0] = "";
      ArrayHelper.concat("UniqueIdentifier: ", Request.getUniqueIdentifier(), Message);
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, 
                                  getInternalObjectID(), 
                                  "KMIPServer", 
                                  "SBKMIPBuiltInServer", 
                                  "TElKMIPBuiltInServer", 
                                  "DoCreateSplitKey", 
                                  Message[0]);
      Message = new String[1];
      ArrayHelper.clear(Message, 0);
      Message[0] = "";
      ArrayHelper.concat("Split Key Parts: ", SBStrUtils.intToStr(Request.getSplitKeyParts()), Message);
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, 
                                  getInternalObjectID(), 
                                  "KMIPServer", 
                                  "SBKMIPBuiltInServer", 
                                  "TElKMIPBuiltInServer", 
                                  "DoCreateSplitKey", 
                                  Message[0]);
      Message = new String[1];
      ArrayHelper.clear(Message, 0);
      Message[0] = "";
      ArrayHelper.concat("Split Key Threshold: ", SBStrUtils.intToStr(Request.getSplitKeyThreshold()), Message);
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, 
                                  getInternalObjectID(), 
                                  "KMIPServer", 
                                  "SBKMIPBuiltInServer", 
                                  "TElKMIPBuiltInServer", 
                                  "DoCreateSplitKey", 
                                  Message[0]);
      Message = new String[1];
      ArrayHelper.clear(Message, 0);
      Message[0] = "";
      ArrayHelper.concat("Split Key Method: ", SBStrUtils.intToStr(Request.getSplitKeyMethod()), Message);
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, 
                                  getInternalObjectID(), 
                                  "KMIPServer", 
                                  "SBKMIPBuiltInServer", 
                                  "TElKMIPBuiltInServer", 
                                  "DoCreateSplitKey", 
                                  Message[0]);
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, 
                                  getInternalObjectID(), 
                                  "KMIPServer", 
                                  "SBKMIPBuiltInServer", 
                                  "TElKMIPBuiltInServer", 
                                  "DoCreateSplitKey", 
                                  "Prime Field Size:");
      // The bytes are read twice: one result is dumped and the other supplies the length. A null
      // value is dumped with length 0.
      PrimeFieldSize = Request.getPrimeFieldSize();
      PrimeFieldSizeForLength = Request.getPrimeFieldSize();
      SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, 
                                  getInternalObjectID(), 
                                  "KMIPServer", 
                                  "SBKMIPBuiltInServer", 
                                  "TElKMIPBuiltInServer", 
                                  "DoCreateSplitKey", 
                                  PrimeFieldSize, 
                                  0, 
                                  PrimeFieldSizeForLength != null ? PrimeFieldSizeForLength.length : 0);
      // Same empty-versus-listed template dump as in doCreateObject.
      if (Request.getTemplateAttribute().getCount() <= 0)
        SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, 
                                    getInternalObjectID(), 
                                    "KMIPServer", 
                                    "SBKMIPBuiltInServer", 
                                    "TElKMIPBuiltInServer", 
                                    "DoCreateSplitKey", 
                                    "Template Attributes: empty");
      else
      {
        SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, 
                                    getInternalObjectID(), 
                                    "KMIPServer", 
                                    "SBKMIPBuiltInServer", 
                                    "TElKMIPBuiltInServer", 
                                    "DoCreateSplitKey", 
                                    "Template Attributes:");
        for (Index = 0, Last = Request.getTemplateAttribute().getCount() - 1; Index <= Last; Index++)
        {
          SBKMIPAttributes.dumperKMIPAttribute(TSBDumperDetailLevel.ddlDebug, 
                                               getInternalObjectID(), 
                                               "KMIPServer", 
                                               "SBKMIPBuiltInServer", 
                                               "TElKMIPBuiltInServer", 
                                               "DoCreateSplitKey", 
                                               Request.getTemplateAttribute().getItems(Index));
        } // for
      } // of if
    } // of if

    // split keys are not supported by this server
    TSBInteger.assign(failureResponse(Request.getOperation(), 5, "Operation not supported", null, null)).fpcDeepCopy(ReturnCode);
  }
	 
	 /**
	  * Handles a Decrypt request. The result is reported through failureResponse or decrypt, and
	  * the status code is also written into operationStatus. A request with no Correlation Value
	  * is single-part, or starts a multi-part operation when Init Indicator is set. A request with
	  * a Correlation Value continues an operation started earlier.
	  */
	 @Override public void doDecrypt(TElKMIPDecryptRequest request, TSBInteger operationStatus) {
		  try
		  {
		  boolean reject = false;
		  byte[] buffer = new byte[0];
		  byte[] decryptedData = new byte[0];
		  String localMsg = "";
		  int result;
		  
		  TElDumper dumper = SBDumper.Dumper;
		  // Nothing is dumped when no dumper is set or its level ordinal is 0.
		  if (dumper != null && dumper.getLevel().fpcOrdinal() != 0)
		  {
			   SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPBuiltInServer", "TElKMIPBuiltInServer", "DoDecrypt", "Execution of the request to perform a decryption operation on the provided data using a Managed Cryptographic Object as the key for the decryption operation");
			   String[] uniqueIdText = new String[1];
			   ArrayHelper.initString(uniqueIdText, 0);
			   uniqueIdText[0] = "";
			   ArrayHelper.concat("UniqueIdentifier: ", request.getUniqueIdentifier(), uniqueIdText);
			   SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPBuiltInServer", "TElKMIPBuiltInServer", "DoDecrypt", uniqueIdText[0]);
			   SBKMIPAttributes.dumperKMIPCryptographicParameters(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPBuiltInServer", "TElKMIPBuiltInServer", "DoDecrypt", request.getCryptographicParameters());
			   SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "KMIPServer", "SBKMIPBuiltInServer", "TElKMIPBuiltInServer", "DoDecrypt", "Data:");
			   byte[] data = request.getData();
			   SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "KMIPServer", "SBKMIPBuiltInServer", "TElKMIPBuiltInServer", "DoDecrypt", data, 0, data != null ? data.length : 0);
			   SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPBuiltInServer", "TElKMIPBuiltInServer", "DoDecrypt", "IV/Counter/Nonce:");
			   byte[] nonce = request.getIVCounterNonce();
			   SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPBuiltInServer", "TElKMIPBuiltInServer", "DoDecrypt", nonce, 0, nonce != null ? nonce.length : 0);
			   SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPBuiltInServer", "TElKMIPBuiltInServer", "DoDecrypt", "Correlation Value:");
			   byte[] requestCorrelationValue = request.getCorrelationValue();
			   SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPBuiltInServer", "TElKMIPBuiltInServer", "DoDecrypt", requestCorrelationValue, 0, requestCorrelationValue != null ? requestCorrelationValue.length : 0);
			   String[] initText = new String[1];
			   ArrayHelper.initString(initText, 0);
			   initText[0] = "";
			   ArrayHelper.concat("Init Indicator: ", SBUtils.sbBoolToStr(request.getInitIndicator()), initText);
			   SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPBuiltInServer", "TElKMIPBuiltInServer", "DoDecrypt", initText[0]);
			   String[] finalText = new String[1];
			   ArrayHelper.initString(finalText, 0);
			   finalText[0] = "";
			   ArrayHelper.concat("Final Indicator: ", SBUtils.sbBoolToStr(request.getFinalIndicator()), finalText);
			   SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPBuiltInServer", "TElKMIPBuiltInServer", "DoDecrypt", finalText[0]);
		  }
		  
		  // Status starts at 0, and later steps run only while it is still 0, so it must be
		  // cleared before any check.
		  TSBInteger.assign(0).fpcDeepCopy(operationStatus);
		  
		  String object_name = request.getUniqueIdentifier();
		  // An empty identifier falls back to the placeholder only when FCanUseIDPlaceholder
		  // allows it.
		  if ((object_name == null || object_name.length() == 0) && FCanUseIDPlaceholder)
				object_name = FIDPlaceholder;
		  
		  if (object_name == null || object_name.length() == 0)
		  {
			   result = failureResponse(request.getOperation(), ((int)0x1), "UniqueIdentifier is empty", request.getUniqueID(), null);
			   
			   TSBInteger.assign(result).fpcDeepCopy(operationStatus);
			   
			   return;
		  }
		  
		  //Verifying if object exists
		  short[] object_idx_ref = {0};
		  boolean[] archived_ref = {false};
		  // findObject returns -1 when nothing matches. The index and the archived flag come back
		  // through the one-element arrays.
		  int object_id = findObject(object_name, object_idx_ref, archived_ref);
		  short object_idx = object_idx_ref[0];
		  boolean is_archived = archived_ref[0];
		  
		  if (object_id == -1 )
		  {
			   result = failureResponse(request.getOperation(), ((int)0x1), "Object not found", request.getUniqueID(), null);
			   
			   TSBInteger.assign(result).fpcDeepCopy(operationStatus);
			   
			   return;
		  }
		  
		  if (is_archived)
		  {
			   result = failureResponse(request.getOperation(), ((int)0xd), "Object is archived", request.getUniqueID(), null);
			   
			   TSBInteger.assign(result).fpcDeepCopy(operationStatus);
			   
			   return;
		  }
		  
		  //Verifying object state: only states 2 to 4 allow decryption
		  int object_state = 0;
		  try
		  {
			   // A lookup error leaves the state at 0, which is outside 2..4 and so gets rejected
			   // below.
			   object_state = getObjectState(object_idx, object_id);
		  }
		  catch (Throwable ignored)
		  {
		  }
		  
		  if (object_state < 2 || object_state > 4)
		  {
			   result = failureResponse(request.getOperation(), ((int)0xc), "Object state is not suitable for performing the operation", request.getUniqueID(), null);
			   
			   TSBInteger.assign(result).fpcDeepCopy(operationStatus);
			   
			   return;
		  }
		  
		  //Verifying if cryptographic usage mask allows decryption
		  int cryptographic_usage_mask = 0;
		  try
		  {
			   // A lookup error leaves the mask at 0, which fails the bit test. For example, 0x0C
			   // has bit 0x8 set and passes, while 0x04 fails.
			   cryptographic_usage_mask = getIntegerAttributeValue(object_idx, object_id, "Cryptographic Usage Mask", (int)0);
		  }
		  catch (Throwable ignored)
		  {
		  }
		  
		  if ((cryptographic_usage_mask & ((int)0x8)) == 0)
		  {
			   result = failureResponse(request.getOperation(), ((int)0xc), "Object specified is not able to be used for decryption", request.getUniqueID(), null);
			   
			   TSBInteger.assign(result).fpcDeepCopy(operationStatus);
			   
			   return;
		  }
		  
		  //Retrieving the type of the object
		  int object_type = 0;
		  try
		  {
			   // A lookup error leaves the type at 0, which reaches the final else branch and is
			   // rejected.
			   object_type = getIntegerAttributeValue(object_idx, object_id, "Object Type", (int)0);
		  }
		  catch (Throwable ignored)
		  {
		  }
		  
		  //Checking if Init, Update or Final is requested
		  if( (request.getCorrelationValue() != null && request.getCorrelationValue().length > 0) && request.getInitIndicator())
		  {
			   result = failureResponse(request.getOperation(), ((int)0x4), "Incorrect parameters", request.getUniqueID(), null);
			   
			   TSBInteger.assign(result).fpcDeepCopy(operationStatus);
			   
			   return;
		  }
		  
		  // Final Indicator ends an existing operation, so it needs a Correlation Value.
		  if((request.getCorrelationValue() == null || request.getCorrelationValue().length == 0) && request.getFinalIndicator())
		  {
			   result = failureResponse(request.getOperation(), ((int)0x4), "Incorrect parameters", request.getUniqueID(), null);
			   
			   TSBInteger.assign(result).fpcDeepCopy(operationStatus);
			   
			   return;
		  }
		  
		  //Getting or generating the correlation value
		  //and initializing the crypto object
		  byte[] IVCounterNonce = SBUtils.emptyArray();
		  byte[] correlationValue = request.getCorrelationValue();
		  TElCustomCrypto sym_crypto = null;
		  
		  // No Correlation Value means a new crypto object must be built. A value is generated
		  // only when Init Indicator is set. Otherwise the request stays single-part.
		  if (correlationValue == null || correlationValue.length <= 0)
		  {
			   if (request.getInitIndicator())
					correlationValue = generateCorrelationValue();
			   
			   int blockCipherMode;
			   int tagLength;
			   int paddingMethod;
			   if (request.getCryptographicParameters() == null)
			   {
					// Request parameters are absent, so the object's stored parameters are
					// required. The attribute is freed once its three values are read.
					TElKMIPAttribute _attr = getKMIPAttribute(object_idx, object_id, "Cryptographic Parameters", (int)0);
					if (_attr == null)
					{
						 result = failureResponse(request.getOperation(), ((int)0x7), "Cryptographic parameters not set", request.getUniqueID(), null);
						 
						 TSBInteger.assign(result).fpcDeepCopy(operationStatus);
						 
						 return;
					}
					try
					{
						 blockCipherMode = ((TElKMIPCryptographicParametersAttribute)_attr).getBlockCipherMode();
						 tagLength = ((TElKMIPCryptographicParametersAttribute)_attr).getTagLength();
						 paddingMethod = ((TElKMIPCryptographicParametersAttribute)_attr).getPaddingMethod();
					}
					finally
					{
						 SBUtils.freeAndNil(new Object[]{_attr});
					}
			   }
			   else
			   {
					blockCipherMode = request.getCryptographicParameters().getBlockCipherMode();
					tagLength = request.getCryptographicParameters().getTagLength();
					paddingMethod = request.getCryptographicParameters().getPaddingMethod();
					
					//Unset request values fall back to the object's parameters
					TElKMIPAttribute _attr = getKMIPAttribute(object_idx, object_id, "Cryptographic Parameters", (int)0);
					if (_attr != null)
					{
						 try
						 {
							  // A value of 0 or less counts as not set and is taken from the
							  // object.
							  if (blockCipherMode <= 0)
								   blockCipherMode = ((TElKMIPCryptographicParametersAttribute)_attr).getBlockCipherMode();
							  if (tagLength <= 0)
								   tagLength = ((TElKMIPCryptographicParametersAttribute)_attr).getTagLength();
							  if (paddingMethod <= 0)
								   paddingMethod = ((TElKMIPCryptographicParametersAttribute)_attr).getPaddingMethod();
						 }
						 finally
						 {
							  SBUtils.freeAndNil(new Object[]{_attr});
						 }
					}
			   }
			   
			   // Types 1 and 4 go through RSA crypto, so the object's algorithm must be 4. A
			   // failed lookup leaves 0 and is rejected.
			   if (object_type == 1 || object_type == 4)
			   {
					//Only RSA objects (algorithm 4) can be used here
					int cryptographic_algorithm = 0;
					try
					{
						 cryptographic_algorithm = getIntegerAttributeValue(object_idx, object_id, "Cryptographic Algorithm", (int)0);
					}
					catch (Throwable ignored)
					{
					}
					
					if (cryptographic_algorithm != 4)
					{
						 result = failureResponse(request.getOperation(), ((int)0xc), "Object specified is not able to be used for decryption", request.getUniqueID(), null);
						 
						 TSBInteger.assign(result).fpcDeepCopy(operationStatus);
						 
						 return;
					}
					sym_crypto = new TElRSAPublicKeyCrypto();
			   }
			   else if (object_type == 2)
			   {
					TElSymmetricCryptoFactory factory = new TElSymmetricCryptoFactory();
					try
					{
						 try
						 {
							  // An error from the factory or from setting up the mode becomes a
							  // failure response. The factory is freed either way.
							  TElSymmetricCrypto symmetricCrypto = factory.createInstance(FStorage.getKeys(object_id).getAlgorithm(), SBKMIPCommon.symmetricCryptoModeFromKMIP(blockCipherMode));
							  sym_crypto = symmetricCrypto;
							  
							  int mode = symmetricCrypto.getMode().fpcOrdinal();
							  if (mode == 5 || mode == 6)
							  {
								   //Modes 5 and 6 take a nonce and an authentication tag
								   byte[] nonce = request.getIVCounterNonce();
								   if (nonce != null && nonce.length > 0)
										symmetricCrypto.setNonce(request.getIVCounterNonce());
								   
								   symmetricCrypto.setTagSize(tagLength);
								   symmetricCrypto.setAssociatedData(false);
								   if (symmetricCrypto.getMode().fpcOrdinal() == 6)
								   {
										byte[] data = request.getData();
										// The payload is the data minus the trailing tag. For
										// example, 48 bytes of data with a 16-byte tag gives a
										// payload of 32.
										symmetricCrypto.setPayloadSize((data != null ? data.length : 0) - tagLength);
								   }
							  }
							  else
							  {
								   TElSymmetricKeyAndBlockLengths akl = new TElSymmetricKeyAndBlockLengths();
								   // The IV length is the default block length of the key's
								   // algorithm, for example 16 bytes for a 16-byte block.
								   factory.getDefaultKeyAndBlockLengths(FStorage.getKeys(object_id).getAlgorithm(), akl);
								   
								   int ivLength = akl.BlockLen;
								   byte[] nonce = request.getIVCounterNonce();
								   if (nonce != null && nonce.length > 0)
										IVCounterNonce = request.getIVCounterNonce();
								   else
								   {
										//No IV given: a zero block is used
										IVCounterNonce = (byte[]) ArrayHelper.setLength(IVCounterNonce, new byte[ivLength], false, true);
										ArrayHelper.fill(IVCounterNonce, ivLength, (byte)0);
								   }
							  }
							  
							  symmetricCrypto.setPadding(SBKMIPCommon.symmetricCipherPaddingFromKMIP(paddingMethod, symmetricCrypto.getPadding()));
						 }
						 catch (Exception e)
						 {
							  result = failureResponse(request.getOperation(), ((int)0xa), e.getMessage(), request.getUniqueID(), null);
							  
							  TSBInteger.assign(result).fpcDeepCopy(operationStatus);
							  
							  return;
						 }
					}
					finally
					{
						 SBUtils.freeAndNil(new Object[]{factory});
					}
			   }
			   else
			   {
					result = failureResponse(request.getOperation(), ((int)0xc), "Object specified is not able to be used for decryption", request.getUniqueID(), null);
					
					TSBInteger.assign(result).fpcDeepCopy(operationStatus);
					
					return;
			   }
		  }
		  else
		  {
			   //Continuing an outstanding multi-part operation
			   if (FOnGetSavingEncryptCrypto.method.method == null)
					sym_crypto = FSavingEncryptList.getCryptoByCorrelationValue(correlationValue);
			   else
					sym_crypto = FOnGetSavingEncryptCrypto.invoke(correlationValue);
			   
			   // An unknown or already finished Correlation Value ends up here.
			   if (sym_crypto == null)
			   {
					result = failureResponse(request.getOperation(), ((int)0x1), "No outstanding operation with the specified Correlation Value exists", request.getUniqueID(), null);
					
					TSBInteger.assign(result).fpcDeepCopy(operationStatus);
					
					return;
			   }
			   
			   if (FOnGetSavingEncryptIV.method.method == null)
					IVCounterNonce = FSavingEncryptList.getIVByCorrelationValue(correlationValue);
			   else
			   {
					TElKMIPBuiltInByteArrayEventParams params = new TElKMIPBuiltInByteArrayEventParams();
					try
					{
						 params.Value = SBUtils.emptyArray();
						 
						 FOnGetSavingEncryptIV.invoke(correlationValue, params);
						 
						 IVCounterNonce = params.Value;
					}
					finally
					{
						 SBUtils.freeAndNil(new Object[]{params});
					}
			   }
		  }
		  
		  reject = false;
		  
		  // The before-event can replace the Correlation Value or reject the request. Its values
		  // are read back after the call.
		  TElKMIPBuiltInBeforeDecryptEventParams beforeParams = new TElKMIPBuiltInBeforeDecryptEventParams();
		  try
		  {
			   beforeParams.CorrelationValue = correlationValue;
			   beforeParams.Reject = reject;
			   
			   doBeforeDecrypt(object_name, beforeParams);
			   
			   // A copy is taken so the params object can be freed.
			   correlationValue = SBBufferUtils.cloneArray(beforeParams.CorrelationValue);
			   reject = beforeParams.Reject;
		  }
		  finally
		  {
			   SBUtils.freeAndNil(new Object[]{beforeParams});
		  }
		  
		  if (reject)
		  {
			   result = failureResponse(request.getOperation(), ((int)0xc), "Rejected by user", request.getUniqueID(), null);
			   
			   TSBInteger.assign(result).fpcDeepCopy(operationStatus);
			   
			   return;
		  }
		  
		  try
		  {
			   // Type 1 decrypts with the certificate's key material in one call. Without Init
			   // Indicator it reports status 8.
			   if (object_type == 1)
			   {
					if (!request.getInitIndicator())
					{
						 TSBInteger.assign(8).fpcDeepCopy(operationStatus);
						 
						 localMsg = "Multi-part decryption with private key not supported";
					}
					else
					{
						 try
						 {
							  ((TElRSAPublicKeyCrypto)sym_crypto).setKeyMaterial(FStorage.getCertificates(object_id).getKeyMaterial());
							  
							  TElPublicKeyCrypto publicKeyCrypto = (TElRSAPublicKeyCrypto)sym_crypto;
							  byte[] data = request.getData();
							  //The first call returns the needed output size
							  int size = publicKeyCrypto.decrypt(data, 0, data != null ? data.length : 0, decryptedData, 0, 0);
							  decryptedData = (byte[]) ArrayHelper.setLength(decryptedData, new byte[size], false, true);
							  size = publicKeyCrypto.decrypt(data, 0, data != null ? data.length : 0, decryptedData, 0, size);
							  // The second call can return fewer bytes than the first, so the
							  // buffer is trimmed to the real size.
							  decryptedData = (byte[]) ArrayHelper.setLength(decryptedData, new byte[size], false, true);
						 }
						 catch (Exception e)
						 {
							  TSBInteger.assign(10).fpcDeepCopy(operationStatus);
							  
							  localMsg = e.getMessage();
						 }
					}
			   }
			   else if (object_type == 2)
			   {
					// The stored key must be symmetric material, or status 10 is reported.
					if (FStorage.getKeys(object_id) instanceof TElSymmetricKeyMaterial)
					{
						 try
						 {
							  TElSymmetricCrypto symmetricCrypto = (TElSymmetricCrypto)sym_crypto;
							  symmetricCrypto.setKeyMaterial((TElSymmetricKeyMaterial)FStorage.getKeys(object_id));
							  // In modes 5 and 6 IVCounterNonce stays empty and the nonce set
							  // earlier is used instead.
							  if (IVCounterNonce != null && IVCounterNonce.length > 0)
								   symmetricCrypto.getKeyMaterial().setIV(IVCounterNonce);
							  
							  if (request.getInitIndicator())
							  {
								   // The crypto object is registered under the Correlation Value
								   // before decryption starts, so later calls can find it. Mode 6
								   // cannot be started as multi-part and reports status 8.
								   if (symmetricCrypto.getMode().fpcOrdinal() != 6)
								   {
										if (FOnNewSavingEncrypt.method.method == null)
											 FSavingEncryptList.add(correlationValue, IVCounterNonce, sym_crypto);
										else
											 FOnNewSavingEncrypt.invoke(correlationValue, IVCounterNonce, sym_crypto);
										
										symmetricCrypto.initializeDecryption();
								   }
								   else
								   {
										TSBInteger.assign(8).fpcDeepCopy(operationStatus);
										
										localMsg = "Multi-part decryption in CCM mode not supported";
								   }
							  }
							  
							  // Decryption is skipped once any earlier step has set a non-zero
							  // status.
							  if (TSBInteger.equal(operationStatus, 0))
							  {
								   byte[] data = request.getData();
								   // Empty data gives empty output, but a requested finalization
								   // still runs below.
								   if (data == null || data.length <= 0)
										decryptedData = SBUtils.emptyArray();
								   else if (correlationValue != null && correlationValue.length != 0)
								   {
										//Multi-part update: the output is kept with the outstanding operation
										byte[][] holder = new byte[1][];
										ArrayHelper.initBytes(holder, 0);
										holder[0] = buffer;
										// The first call, with length 0, only returns the needed
										// output size. The second call fills the buffer.
										int size = symmetricCrypto.decryptUpdate(data, 0, data.length, holder, 0, 0);
										buffer = holder[0];
										decryptedData = (byte[]) ArrayHelper.setLength(decryptedData, new byte[size], false, true);
										
										holder = new byte[1][];
										ArrayHelper.initBytes(holder, 0);
										holder[0] = decryptedData;
										size = symmetricCrypto.decryptUpdate(data, 0, data.length, holder, 0, size);
										decryptedData = holder[0];
										decryptedData = (byte[]) ArrayHelper.setLength(decryptedData, new byte[size], false, true);
										
										if (FOnModifySavingEncrypt.method.method == null)
											 FSavingEncryptList.modifyData(correlationValue, decryptedData);
										else
											 FOnModifySavingEncrypt.invoke(correlationValue, decryptedData);
								   }
								   else
								   {
										byte[][] holder = new byte[1][];
										ArrayHelper.initBytes(holder, 0);
										holder[0] = buffer;
										int size = symmetricCrypto.decrypt(data, 0, data.length, holder, 0, 0);
										buffer = holder[0];
										decryptedData = (byte[]) ArrayHelper.setLength(decryptedData, new byte[size], false, true);
										
										holder = new byte[1][];
										ArrayHelper.initBytes(holder, 0);
										holder[0] = decryptedData;
										size = symmetricCrypto.decrypt(data, 0, data.length, holder, 0, size);
										decryptedData = holder[0];
										// A size of 0 or less gives an empty result rather than an
										// array of length 0 built by setLength.
										if (size <= 0)
											 decryptedData = new byte[0];
										else
											 decryptedData = (byte[]) ArrayHelper.setLength(decryptedData, new byte[size], false, true);
								   }
								   
								   // Finalization is sized first, with length 0. If nothing
								   // remains, the result is the output saved from earlier parts
								   // alone.
								   if (request.getFinalIndicator())
								   {
										byte[][] holder = new byte[1][];
										ArrayHelper.initBytes(holder, 0);
										holder[0] = buffer;
										int size = symmetricCrypto.finalizeDecryption(holder, 0, 0);
										
										if (size <= 0)
										{
											 if (FOnGetSavingEncryptData.method.method == null)
												  decryptedData = SBBufferUtils.cloneArray(FSavingEncryptList.getDataByCorrelationValue(correlationValue));
											 else
											 {
												  TElKMIPBuiltInByteArrayEventParams params = new TElKMIPBuiltInByteArrayEventParams();
												  try
												  {
													   params.Value = SBUtils.emptyArray();
													   
													   FOnGetSavingEncryptData.invoke(correlationValue, params);
													   
													   decryptedData = params.Value;
												  }
												  finally
												  {
													   SBUtils.freeAndNil(new Object[]{params});
												  }
											 }
										}
										else
										{
											 decryptedData = (byte[]) ArrayHelper.setLength(decryptedData, new byte[size], false, true);
											 
											 holder = new byte[1][];
											 ArrayHelper.initBytes(holder, 0);
											 holder[0] = decryptedData;
											 size = symmetricCrypto.finalizeDecryption(holder, 0, size);
											 decryptedData = holder[0];
											 
											 decryptedData = (byte[]) ArrayHelper.setLength(decryptedData, new byte[size], false, true);
											 
											 //The saved output of earlier parts goes first
											 if (FOnGetSavingEncryptData.method.method == null)
												  decryptedData = SBBufferUtils.sbConcatArrays(FSavingEncryptList.getDataByCorrelationValue(correlationValue), decryptedData);
											 else
											 {
												  byte[] savedData;
												  TElKMIPBuiltInByteArrayEventParams params = new TElKMIPBuiltInByteArrayEventParams();
												  try
												  {
													   params.Value = SBUtils.emptyArray();
													   
													   FOnGetSavingEncryptData.invoke(correlationValue, params);
													   
													   savedData = params.Value;
												  }
												  finally
												  {
													   SBUtils.freeAndNil(new Object[]{params});
												  }
												  decryptedData = SBBufferUtils.sbConcatArrays(savedData, decryptedData);
											 }
										}
										
										// The operation is dropped after finalization on both
										// paths, so its Correlation Value cannot be used again.
										if (FOnRemoveSavingEncrypt.method.method == null)
											 FSavingEncryptList.removeByCorrelationValue(correlationValue);
										else
											 FOnRemoveSavingEncrypt.invoke(correlationValue);
								   }
							  }
						 }
						 catch (Exception e)
						 {
							  TSBInteger.assign(10).fpcDeepCopy(operationStatus);
							  
							  localMsg = e.getMessage();
						 }
					}
					else
					{
						 TSBInteger.assign(10).fpcDeepCopy(operationStatus);
						 
						 localMsg = "Object type does not match type of cryptographic object provided";
					}
			   }
			   else if (object_type == 4)
			   {
					// Type 4 uses the stored public key material directly. It must be that kind of
					// material, or status 10 is reported.
					if (FStorage.getKeys(object_id) instanceof TElPublicKeyMaterial)
					{
						 if (request.getInitIndicator())
						 {
							  TSBInteger.assign(8).fpcDeepCopy(operationStatus);
							  
							  localMsg = "Multi-part decryption with private key not supported";
						 }
						 else
						 {
							  try
							  {
								   ((TElRSAPublicKeyCrypto)sym_crypto).setKeyMaterial((TElPublicKeyMaterial)FStorage.getKeys(object_id));
								   
								   TElPublicKeyCrypto publicKeyCrypto = (TElRSAPublicKeyCrypto)sym_crypto;
								   byte[] data = request.getData();
								   //The first call returns the needed output size
								   int size = publicKeyCrypto.decrypt(data, 0, data != null ? data.length : 0, decryptedData, 0, 0);
								   decryptedData = (byte[]) ArrayHelper.setLength(decryptedData, new byte[size], false, true);
								   size = publicKeyCrypto.decrypt(data, 0, data != null ? data.length : 0, decryptedData, 0, size);
								   decryptedData = (byte[]) ArrayHelper.setLength(decryptedData, new byte[size], false, true);
							  }
							  catch (Exception e)
							  {
								   TSBInteger.assign(10).fpcDeepCopy(operationStatus);
								   
								   localMsg = e.getMessage();
							  }
						 }
					}
					else
					{
						 TSBInteger.assign(10).fpcDeepCopy(operationStatus);
						 
						 localMsg = "Object type does not match type of cryptographic object provided";
					}
			   }
			   else
			   {
					TSBInteger.assign(12).fpcDeepCopy(operationStatus);
					
					localMsg = "Object specified is not able to be used for decryption";
			   }
		  }
		  finally
		  {
			   //Single-part operations own their crypto object
			   if (correlationValue == null || correlationValue.length == 0)
					SBUtils.freeAndNil(new Object[]{sym_crypto});
		  }
		  
		  // The after-event sees the status and data and can replace both, and its values override
		  // the local ones.
		  TElKMIPBuiltInAfterDecryptEventParams afterParams = new TElKMIPBuiltInAfterDecryptEventParams();
		  try
		  {
			   afterParams.CorrelationValue = correlationValue;
			   afterParams.DecryptedData = decryptedData;
			   afterParams.OperationStatus = TSBInteger.assign(operationStatus);
			   
			   doAfterDecrypt(object_name, afterParams);
			   
			   correlationValue = SBBufferUtils.cloneArray(afterParams.CorrelationValue);
			   decryptedData = SBBufferUtils.cloneArray(afterParams.DecryptedData);
			   TSBInteger.assign(afterParams.OperationStatus).fpcDeepCopy(operationStatus);
		  }
		  finally
		  {
			   SBUtils.freeAndNil(new Object[]{afterParams});
		  }
		  
		  // An empty localMsg means the status came from an event or an earlier step without text,
		  // so the base response is used.
		  if (!TSBInteger.equal(operationStatus, 0))
		  {
			   if (!SBStrUtils.stringIsEmpty(localMsg))
					failureResponse(request.getOperation(), TSBInteger.assign(operationStatus), localMsg, request.getUniqueID(), null); 
			   else
					baseFailureResponse(request.getOperation(), TSBInteger.assign(operationStatus), request.getUniqueID());
			   return;
		  }
		  
		  // An unfinished multi-part operation returns only its Correlation Value and no data. A
		  // single-part or final call returns the data with no Correlation Value.
		  if (correlationValue != null && correlationValue.length != 0 && !request.getFinalIndicator())
			   decrypt(0, object_name, SBUtils.emptyArray(), correlationValue, request.getUniqueID(), null, null);
		  else
			   decrypt(0, object_name, decryptedData, SBUtils.emptyArray(), request.getUniqueID(), null, null);
		  }
		  catch (Throwable thrown)
		  {
			   // Every throwable leaves through rethrow$, including those thrown by event
			   // handlers.
			   throw rethrow$(thrown);
		  }
	 }

    @Override public void doDeleteAttribute(TElKMIPDeleteAttributeRequest request,
        TSBInteger response) {
	final  TElKMIPAttribute  attr;

		// Trace output is written only when a dumper exists and its level is non-zero.
		if (SBDumper.Dumper != null && 0 != (SBDumper.Dumper.getLevel().fpcOrdinal())) {
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug,
									getInternalObjectID(), "KMIPServer", "SBKMIPBuiltInServer",
									"TElKMIPBuiltInServer", "DoDeleteAttribute",
									"Execution of the request to delete an attribute associated with a Managed Object");

			String internalObjectID = getInternalObjectID();
			String[] message = new String[1];
			StringHelper.setLength(message, 0);
			message[0] = "";
			StringHelper.concat("UniqueIdentifier: ", request.getUniqueIdentifier(), message);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug,
									internalObjectID, "KMIPServer", "SBKMIPBuiltInServer",
									"TElKMIPBuiltInServer", "DoDeleteAttribute",
									message[0]);

			String internalObjectID1 = getInternalObjectID();
			String[] message1 = new String[1];
			StringHelper.setLength(message1, 0);
			message1[0] = "";
			StringHelper.concat("Attribute Name: ", request.getAttributeName(), message1);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug,
									internalObjectID1, "KMIPServer", "SBKMIPBuiltInServer",
									"TElKMIPBuiltInServer", "DoDeleteAttribute",
									message1[0]);
			// The index is logged only when the request explicitly set it.
			if (request.getIsSetAttributeIndex()) {

				String internalObjectID2 = getInternalObjectID();
				String[] message2 = new String[1];
				StringHelper.setLength(message2, 0);
				message2[0] = "";
				StringHelper.concat("Attribute Index: ", SBStrUtils.intToStr(request.getAttributeIndex()), message2);
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug,
										internalObjectID2, "KMIPServer", "SBKMIPBuiltInServer",
										"TElKMIPBuiltInServer", "DoDeleteAttribute",
										message2[0]);
			}
		}

		// The response starts at 0 and stays 0 only on success. Every failure path overwrites it
		// with the status code that failureResponse returns.
		TSBInteger.assign(0).fpcDeepCopy(response);

		String uniqueIdentifier = request.getUniqueIdentifier();
		if ((uniqueIdentifier == null || uniqueIdentifier.length() == 0) && FCanUseIDPlaceholder) {
			uniqueIdentifier = FIDPlaceholder;
		}
		int statusCode;
		// This is checked again because the placeholder itself may be null or empty.
		if (uniqueIdentifier == null || uniqueIdentifier.length() == 0) {
			statusCode = this.failureResponse(request.getOperation(), 1, "UniqueIdentifier is empty", request.getUniqueID(), null);
			TSBInteger.assign(statusCode).fpcDeepCopy(response);
			return;
		}

		short[] objectTypeRef = new short[]{0};
		boolean[] archivedRef = new boolean[]{false};
		int o;
		o = findObject(uniqueIdentifier, objectTypeRef, archivedRef);
		short objectType = objectTypeRef[0];
		boolean statusIsArchived = archivedRef[0];
		if (o == -1) {
			statusCode = this.failureResponse(request.getOperation(), 1, "Object not found", request.getUniqueID(), null);
			TSBInteger.assign(statusCode).fpcDeepCopy(response);
			return;
		}

		// Archived objects are rejected with status 13 before any attribute lookup.
		if (statusIsArchived) {
			statusCode = this.failureResponse(request.getOperation(), 13, "Object is archived", request.getUniqueID(), null);
			TSBInteger.assign(statusCode).fpcDeepCopy(response);
			return;
		}

		attr = getKMIPAttribute(objectType, o, request.getAttributeName(), request.getAttributeIndex());
		if (attr == null) {
			statusCode = this.failureResponse(request.getOperation(), 1,
					"The specified attribute does not exist", request.getUniqueID(), null);
			TSBInteger.assign(statusCode).fpcDeepCopy(response);
			return;
		}

		try {
			if (attr.getReadOnly()) {
				statusCode = this.failureResponse(request.getOperation(),
											12,
											"Attribute is read only", 
											request.getUniqueID(), null);
				TSBInteger.assign(statusCode).fpcDeepCopy(response);
			}
			else  // attr.ReadOnly
			{
				int maxIndex = 0;
				// set attribute data
				try {
					// A single-valued attribute keeps maxIndex 0, so no shifting takes place.
					if (!attr.getMultiple()) {
						maxIndex = 0;
					}
					else {
						maxIndex = getAttributeMaxIndex(objectType, o, request.getAttributeName());
					}
					setAttributeValue(objectType,o,request.getAttributeName(),
															request.getAttributeIndex(),
															SBUtils.emptyArray());

					// This closes the gap in a multi-valued attribute. For example, with maxIndex
					// 3 and index 1 deleted, the values at 2 and 3 move to 1 and 2, and index 3 is
					// cleared. Deleting the last index only needs the clear done above.
					if (attr.getMultiple() && request.getAttributeIndex() < maxIndex ) {
						// shift the following values down by one
						for(int i = request.getAttributeIndex(); i <= maxIndex - 1; i++) {
							setAttributeValue(objectType,o,request.getAttributeName(),
													i,getAttributeValue(objectType,o,request.getAttributeName(), i + 1));
						}
						// erase the last
						setAttributeValue(objectType,o,request.getAttributeName(),
							maxIndex,
							SBUtils.emptyArray());
					}


					// Custom attributes also have their name removed from the object, not just
					// their values.
					if (attr instanceof TElKMIPCustomAttribute){
							removeCustomAttributeName(objectType, o,request.getAttributeName());
					}

					// Success
					deleteAttribute(0,
									uniqueIdentifier,
									attr,
							  		request.getUniqueID(),
							  		null,
							  null);
				} catch (Throwable e) {
					// Any exception while rewriting values ends here with status 256, and
					// deleteAttribute is not called. Values already shifted are not restored.
					statusCode = this.failureResponse(request.getOperation(),
											256,
											"Error saving data",
											request.getUniqueID(),
											null);
					TSBInteger.assign(statusCode).fpcDeepCopy(response);
				}
			}
		}   
		finally {
			// free and null object
			Object[] attrRef = {attr};
			// attr is released after both the read-only path and the save path. The earlier
			// returns never reach this block.
			SBUtils.freeAndNil(attrRef);
		}
	}

  /**
   * Derives a new key from existing stored objects using derivation methods 1 to 3. The outcome is
   * written into resultCode, where 0 means the key and its attributes were stored.
   */
  @Override
  public void doDeriveKey(TElKMIPDeriveKeyRequest request, TSBInteger resultCode)
  {
    try
    {
      TElKMIPStorageObject fStorageObject;
      int tempInt;
      TSBInteger tempInt2;
      TElSymmetricKeyMaterial tempKey;
      TElSymmetricKeyMaterial tempKey2;
      TElHMACKeyMaterial tempHmac;
      TElKMIPAttribute tempKMIPObject;
      TElKMIPTemplateAttribute ObjectNames;
      short tempEnum1;
      int Index = 0;
      TSBString UniqueID = new TSBString();
      int UsageMask = 0;
      Date ActivationDate;
      Date DeactivationDate;
      TSBInteger CryptographicLength = new TSBInteger();
      TSBInteger retCode = new TSBInteger();
      String ErrorMessage = "";
      TSBBoolean tempBool = new TSBBoolean();
      byte[] Result = new byte[0];
      Date ts;
      TSBString ObjectGroup = new TSBString();
      TSBString tempStr;

      // Request details are dumped only when a dumper exists and its level is not 0.
      if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
      {
        SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), 
          "KMIPServer", "SBKMIPBuiltInServer", "TElKMIPBuiltInServer", "DoDeriveKey", 
          "Execution of the request to derive a Symmetric Key or Secret Data object from keys or Secret Data objects that are already known to the key management system");
        SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), 
          "KMIPServer", "SBKMIPBuiltInServer", "TElKMIPBuiltInServer", "DoDeriveKey", 
          "Object Type: " + SBStrUtils.intToStr(request.getObjectType()));
        if (request.getUniqueIdentifiersCount() <= 0)
          SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), 
            "KMIPServer", "SBKMIPBuiltInServer", "TElKMIPBuiltInServer", "DoDeriveKey", 
            (new String("UniqueIdentifiers: empty")));
        else
        {
          String tempStr1 = "";
          // All but the last identifier get a trailing ", ", so IDs A, B, C are logged as "A, B,
          // C".
          for (int i1 = 0, i1_limit = request.getUniqueIdentifiersCount() - 2; i1 <= i1_limit; i1++)
          {
            tempStr1 = tempStr1 + request.getUniqueIdentifier(i1) + ", ";
          }
          tempStr1 = tempStr1 + request.getUniqueIdentifier(request.getUniqueIdentifiersCount() - 1);
          SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), 
            "KMIPServer", "SBKMIPBuiltInServer", "TElKMIPBuiltInServer", "DoDeriveKey", 
            "UniqueIdentifiers: " + tempStr1);
        }
        SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), 
          "KMIPServer", "SBKMIPBuiltInServer", "TElKMIPBuiltInServer", "DoDeriveKey", 
          "Derivation Method: " + SBStrUtils.intToStr(request.getDerivationMethod()));
        SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), 
          "KMIPServer", "SBKMIPBuiltInServer", "TElKMIPBuiltInServer", "DoDeriveKey", (new String("Derivation Initialization Vector:")));
        // Null parameter buffers are dumped with length 0.
        SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), 
          "KMIPServer", "SBKMIPBuiltInServer", "TElKMIPBuiltInServer", "DoDeriveKey", request.getDerivationParameters().getInitializationVector(), 0, request.getDerivationParameters().getInitializationVector() != null ? request.getDerivationParameters().getInitializationVector().length : 0);
        SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), 
          "KMIPServer", "SBKMIPBuiltInServer", "TElKMIPBuiltInServer", "DoDeriveKey", (new String("Derivation Data:")));
        SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), 
          "KMIPServer", "SBKMIPBuiltInServer", "TElKMIPBuiltInServer", "DoDeriveKey", request.getDerivationParameters().getDerivationData(), 0, request.getDerivationParameters().getDerivationData() != null ? request.getDerivationParameters().getDerivationData().length : 0);
        SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), 
          "KMIPServer", "SBKMIPBuiltInServer", "TElKMIPBuiltInServer", "DoDeriveKey", (new String("Derivation Salt:")));
        SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), 
          "KMIPServer", "SBKMIPBuiltInServer", "TElKMIPBuiltInServer", "DoDeriveKey", request.getDerivationParameters().getSalt(), 0, request.getDerivationParameters().getSalt() != null ? request.getDerivationParameters().getSalt().length : 0);
        SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), 
          "KMIPServer", "SBKMIPBuiltInServer", "TElKMIPBuiltInServer", "DoDeriveKey", 
          "Derivation Iteration Count" + SBStrUtils.intToStr(request.getDerivationParameters().getIterationCount()));
        if (request.getTemplateAttribute().getCount() <= 0)
          SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), 
            "KMIPServer", "SBKMIPBuiltInServer", "TElKMIPBuiltInServer", "DoDeriveKey", 
            (new String("Template Attributes: empty")));
        else
        {
          SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), 
            "KMIPServer", "SBKMIPBuiltInServer", "TElKMIPBuiltInServer", "DoDeriveKey", 
            (new String("Template Attributes:")));
          for (int i1 = 0, i1_limit = request.getTemplateAttribute().getCount() - 1; i1 <= i1_limit; i1++)
          {
            SBKMIPAttributes.dumperKMIPAttribute(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), 
              "KMIPServer", "SBKMIPBuiltInServer", "TElKMIPBuiltInServer", 
              "DoDeriveKey", request.getTemplateAttribute().getItem(i1));
          }
        }
      }
      // resultCode starts at 0, and every early return below overwrites it with a failure code.
      TSBInteger.assign(0).fpcDeepCopy(resultCode);
      TSBString.assign("").fpcDeepCopy(ObjectGroup);
      // Only object types 2 and 7 may be requested. Anything else fails with code 7 before storage
      // is touched.
      if ((request.getObjectType() != 2) && (request.getObjectType() != 7))
      {
        TSBInteger.assign(failureResponse(request.getOperation(), 7, 
          (new String("Incorrect object type")), request.getUniqueID(), null)).fpcDeepCopy(resultCode);
        return;
      }
      // Both lists are released in the outer finally, including on every early return.
      ArrayList objects = new ArrayList();
      TElStringList UniqueIDs = new TElStringList();
      try
      {
        // An empty identifier list is rejected here, which guarantees objects.getItem(0) exists in
        // every derivation branch below.
        if (request.getUniqueIdentifiersCount() <= 0)
        {
          TSBInteger.assign(failureResponse(request.getOperation(), 7, 
            "UniqueIdentifier is empty", request.getUniqueID(), null)).fpcDeepCopy(resultCode);
          return;
        }
        // object kind and archived flag are passed by reference and carried between iterations
        short objectKind = 0;
        boolean isArchived = false;
        // Every source identifier must resolve to a non-archived object of type 2 or 7. The first
        // one that fails aborts the whole request before anything is stored.
        for (int i1 = 0, i1_limit = request.getUniqueIdentifiersCount() - 1; i1 <= i1_limit; i1++)
        {
          UniqueIDs.add(request.getUniqueIdentifier(i1));
          objects.add(new TElKMIPStorageObject());
          fStorageObject = (TElKMIPStorageObject)(objects.getItem(i1));
          // Single-element arrays carry findObject's by-reference results back into objectKind and
          // isArchived.
          short[] objectKindRef = {objectKind};
          boolean[] isArchivedRef = {isArchived};
          int objectIndex = findObject(request.getUniqueIdentifier(i1), objectKindRef, isArchivedRef);
          objectKind = objectKindRef[0];
          isArchived = isArchivedRef[0];
          fStorageObject.setObjectIndex(objectIndex);
          fStorageObject.setObjectKind(objectKind);
          // findObject returns -1 when no object has this identifier.
          if (fStorageObject.getObjectIndex() == -1)
          {
            TSBInteger.assign(failureResponse(request.getOperation(), 
              1, "Object not found", request.getUniqueID(), null)).fpcDeepCopy(resultCode);
            return;
          }
          if (isArchived)
          {
            TSBInteger.assign(failureResponse(request.getOperation(), 
              13, "Object is archived", request.getUniqueID(), null)).fpcDeepCopy(resultCode);
            return;
          }
          try
          {
            // If the Object Type attribute cannot be read, the type is taken as 0 and the object
            // is rejected below as an incorrect type.
            fStorageObject.setObjectType(getIntegerAttributeValue(fStorageObject.getObjectKind(), 
              fStorageObject.getObjectIndex(), "Object Type", 0));
          }
          catch (Throwable ee)
          {
            fStorageObject.setObjectType(0);
          }
          tempInt = fStorageObject.getObjectType();
          if ((tempInt == 2) || (tempInt == 7))
          {
            if (fStorageObject.getObjectType() == 7)
            {
              // A source of type 7 (the message calls it a Secret Data object) already provides
              // the derivation input, so separate derivation data in the request is refused as
              // ambiguous.
              if ((request.getDerivationParameters().getDerivationData() != null) && (request.getDerivationParameters().getDerivationData().length > 0))
              {
                TSBInteger.assign(failureResponse(request.getOperation(), 4, 
                  "Ambiguous derivation data provided both with Derivation Data and Secret Data object", 
                  request.getUniqueID(), null)).fpcDeepCopy(resultCode);
                return;
              }
            }
            if (fStorageObject.getObjectType() == 2)
            {
              // A source key whose usage mask is missing or unreadable counts as mask 0 and is
              // rejected with code 4.
              UsageMask = 0;
              try
              {
                UsageMask = getIntegerAttributeValue(fStorageObject.getObjectKind(), 
                  fStorageObject.getObjectIndex(), "Cryptographic Usage Mask", 0);
              } catch (Throwable e) {}
              // 0x200 is the Derive Key bit of the usage mask
              if ((UsageMask & 0x200) == 0)
              {
                TSBInteger.assign(failureResponse(request.getOperation(), 4, 
                  "Object not found", request.getUniqueID(), null)).fpcDeepCopy(resultCode);
                return;
              }
            }
          }
          else
          {
            TSBInteger.assign(failureResponse(request.getOperation(), 
              7, "Incorrect object type", request.getUniqueID(), null)).fpcDeepCopy(resultCode);
            return;
          }
        }
        int CryptographicAlgorithm;
        // The algorithm in the derivation parameters takes precedence over the template's
        // Cryptographic Algorithm. A value of 0 means neither was given.
        if (request.getDerivationParameters().getCryptographicParameters() == null)
          CryptographicAlgorithm = 0;
        else
          CryptographicAlgorithm = request.getDerivationParameters().getCryptographicParameters().getCryptographicAlgorithm();
        if (CryptographicAlgorithm == 0)
        {
          tempKMIPObject = request.getTemplateAttribute().getItemByName("Cryptographic Algorithm", 0);
          if (tempKMIPObject != null)
            CryptographicAlgorithm = ((TElKMIPCryptographicAlgorithmAttribute)tempKMIPObject).getValue();
        }
        if ((CryptographicAlgorithm == 0) && (request.getUniqueIdentifiersCount() == 0))
        {
          TSBInteger.assign(failureResponse(request.getOperation(), 1, 
            (new String("Cryptographic algorithm is not set")), request.getUniqueID(), null)).fpcDeepCopy(resultCode);
          return;
        }
        tempKMIPObject = request.getTemplateAttribute().getItemByName("Cryptographic Usage Mask", 0);
        // When the template has no usage mask and the requested type is 7, UsageMask keeps
        // whatever the loop above left, e.g. the mask read from the last source key.
        if (tempKMIPObject != null)
          UsageMask = ((TElKMIPCryptographicUsageMaskAttribute)tempKMIPObject).getValue();
        else if (request.getObjectType() == 2)
        {
          TSBInteger.assign(failureResponse(request.getOperation(), 1, 
            (new String("Cryptographic usage mask is not set")), request.getUniqueID(), null)).fpcDeepCopy(resultCode);
          return;
        }
        // Missing dates are stored as the empty date value rather than left unset.
        tempKMIPObject = request.getTemplateAttribute().getItemByName("Activation Date", 0);
        if (tempKMIPObject != null)
          ActivationDate = ((TElKMIPActivationDateAttribute)tempKMIPObject).getValue();
        else
          ActivationDate = SBDateUtils.emptyDateTime();
        tempKMIPObject = request.getTemplateAttribute().getItemByName("Deactivation Date", 0);
        if (tempKMIPObject != null)
          DeactivationDate = ((TElKMIPDeactivationDateAttribute)tempKMIPObject).getValue();
        else
          DeactivationDate = SBDateUtils.emptyDateTime();
        // Without an Object Group in the template, a new group name is generated.
        tempKMIPObject = request.getTemplateAttribute().getItemByName("Object Group", 0);
        if (tempKMIPObject != null) tempStr = TSBString.assign(((TElKMIPObjectGroupAttribute)tempKMIPObject).getValue());
        else tempStr = TSBString.assign(generateObjectGroup());
        tempStr.fpcDeepCopy(ObjectGroup);
        tempKMIPObject = request.getTemplateAttribute().getItemByName("Cryptographic Length", 0);
        if (tempKMIPObject != null)
          tempInt2 = TSBInteger.assign(((TElKMIPCryptographicLengthAttribute)tempKMIPObject).getValue());
        else
          tempInt2 = TSBInteger.assign(0);
        tempInt2.fpcDeepCopy(CryptographicLength);
        // The new identifier is generated before derivation so the after-hook and the saved
        // attributes share it.
        TSBString.assign(generateUniqueIdentifier("")).fpcDeepCopy(UniqueID);
        // One timestamp is captured and later recorded as the base attribute time of the new
        // object.
        ts = SBDateUtils.dateTimeNow();
        // The before-hook vetoes the derivation by setting tempBool to true, which fails the
        // request with code 12 before any key is made.
        TSBBoolean.assign(false).fpcDeepCopy(tempBool);
        tempEnum1 = TElKMIPUtils.getObjectType(request.getObjectType());
        doBeforeDeriveKey(tempEnum1, UniqueIDs, request.getDerivationMethod(), tempBool);
        if (TSBBoolean.assign(tempBool))
        {
          TSBInteger.assign(failureResponse
            (request.getOperation(), 12, (new String("Rejected by user")), request.getUniqueID(), null)).fpcDeepCopy(resultCode);
          return;
        }
        // 32767 marks an unknown hash or symmetric key algorithm
        switch (request.getDerivationMethod())
        {
          // Every method reads only the first source object. Any further identifiers are validated
          // in the loop above but not used.
          case 1:
            fStorageObject = (TElKMIPStorageObject)(objects.getItem(0));
            if (fStorageObject.getObjectType() == 2 && request.getObjectType() == 2)
            {
              // With an algorithm requested, tempInt is the mapped internal algorithm. Otherwise
              // it is the source key's own algorithm, and the KMIP value is rebuilt from it for
              // the stored attributes.
              if (CryptographicAlgorithm != 0)
              {
                tempInt = SBKMIPCommon.symmetricKeyAlgorithmFromKMIP(CryptographicAlgorithm, CryptographicLength);
                if (tempInt == 32767)
                {
                  TSBInteger.assign(failureResponse(request.getOperation(), 7, 
                    "Illegal algorithm for symmetric key", request.getUniqueID(), null)).fpcDeepCopy(resultCode);
                  return;
                }
              }
              else
              {
                tempInt = (FStorage.getKeys(fStorageObject.getObjectIndex())).getAlgorithm();
                CryptographicAlgorithm = SBKMIPCommon.kmipSymmetricKeyAlgorithm(tempInt);
              }
              // A length of 0 means unset. Method 1 then derives a key of the same bit size as the
              // source key.
              if (TSBInteger.equal(CryptographicLength, 0))
                TSBInteger.assign((FStorage.getKeys(fStorageObject.getObjectIndex())).getBits()).fpcDeepCopy(CryptographicLength);
              tempKey2 = new TElSymmetricKeyMaterial(tempInt, null);
              try
              {
                tempKey2.deriveKey(TSBInteger.assign(CryptographicLength), 
                  SBUtils.stringOfBytes(request.getDerivationParameters().getDerivationData()), 
                  request.getDerivationParameters().getSalt(), request.getDerivationParameters().getIterationCount());
                tempKey2.setIV(request.getDerivationParameters().getInitializationVector());
                Index = 0;
                try
                {
                  Index = FStorage.addKey(tempKey2, true, SBUtils.bytesOfString(TSBString.assign(ObjectGroup)));
                  // Storage errors set code 10 without returning, so the result is merged with the
                  // hook's code after the switch.
                  if (Index < 0)
                  {
                    TSBInteger.assign(10).fpcDeepCopy(resultCode);
                    ErrorMessage = "Error saving data";
                  }
                  else
                  {
                    // On success, ObjectGroup is overwritten with the stored key's ID, and that
                    // value is what saveBaseObjectAttributes later records as the group.
                    TSBString.assign(SBUtils.stringOfBytes(FStorage.getKeys(Index).getKeyID())).fpcDeepCopy(ObjectGroup);
                  }
                }
                catch (Exception ee)
                {
                  TSBInteger.assign(10).fpcDeepCopy(resultCode);
                  ErrorMessage = ee.getMessage();
                }
              }
              finally
              {
                // The local key material is released whether or not storing succeeded.
                SBUtils.freeAndNil(new Object[] {tempKey2});
              }
            }
            else
            {
              TSBInteger.assign(failureResponse(request.getOperation(), 5, 
                (new String("Operation not supported")), request.getUniqueID(), null)).fpcDeepCopy(resultCode);
              return;
            }
            break;
          case 2:
            fStorageObject = (TElKMIPStorageObject)(objects.getItem(0));
            if (fStorageObject.getObjectType() == 2 && request.getObjectType() == 2)
            {
              if (CryptographicAlgorithm == 0)
                CryptographicAlgorithm = SBKMIPCommon.kmipSymmetricKeyAlgorithm((FStorage.getKeys(fStorageObject.getObjectIndex())).getAlgorithm());
              // Method 2 hashes the source key bytes followed by the derivation data. For example,
              // a 16-byte key and 8 bytes of data give a 24-byte input, and the digest becomes the
              // new key, so the key length is the digest length.
              Result = SBBufferUtils.sbConcatArrays(((TElSymmetricKeyMaterial)(FStorage.getKeys(fStorageObject.getObjectIndex()))).getKey(), request.getDerivationParameters().getDerivationData());
              if (request.getDerivationParameters().getCryptographicParameters() == null)
                tempInt = 32767;
              else
                tempInt = SBKMIPCommon.hashAlgorithmFromKMIP(
                  request.getDerivationParameters().getCryptographicParameters().getHashAlgorithm());
              if (tempInt == 32767)
              {
                TSBInteger.assign(failureResponse(request.getOperation(), 7, 
                  (new String("Illegal hash algorithm")), request.getUniqueID(), null)).fpcDeepCopy(resultCode);
                return;
              }
              Result = TElHashFunction.hash(TElHashFunction.class, tempInt, Result, 0, 
                Result != null ? Result.length : 0);
              // Unlike method 1, CryptographicLength is not taken from the source key here, so it
              // stays 0 unless the template sets it.
              tempInt = SBKMIPCommon.symmetricKeyAlgorithmFromKMIP(CryptographicAlgorithm, CryptographicLength);
              if (tempInt == 32767)
              {
                TSBInteger.assign(failureResponse(request.getOperation(), 
                  7, "Illegal algorithm for symmetric key", 
                  request.getUniqueID(), null)).fpcDeepCopy(resultCode);
                return;
              }
              tempKey = new TElSymmetricKeyMaterial(tempInt, null);
              try
              {
                tempKey.setKey(SBBufferUtils.cloneArray(Result));
                tempKey.setIV(request.getDerivationParameters().getInitializationVector());
                Index = 0;
                try
                {
                  Index = FStorage.addKey(tempKey, true, SBUtils.bytesOfString(
                    TSBString.assign(ObjectGroup)));
                  if (Index < 0)
                  {
                    TSBInteger.assign(10).fpcDeepCopy(resultCode);
                    ErrorMessage = "Error saving data";
                  }
                  else
                  {
                    TSBString.assign(SBUtils.stringOfBytes(FStorage.getKeys(Index).getKeyID())).fpcDeepCopy(ObjectGroup);
                  }
                }
                catch (Exception ee)
                {
                  TSBInteger.assign(10).fpcDeepCopy(resultCode);
                  ErrorMessage = ee.getMessage();
                }
              }
              finally
              {
                SBUtils.freeAndNil(new Object[] {tempKey});
              }
            }
            else
            {
              TSBInteger.assign(failureResponse(request.getOperation(), 5, 
                (new String("Operation not supported")), request.getUniqueID(), null)).fpcDeepCopy(resultCode);
              return;
            }
            break;
          case 3:
            fStorageObject = (TElKMIPStorageObject)(objects.getItem(0));
            if (fStorageObject.getObjectType() == 2 && request.getObjectType() == 2)
            {
              tempHmac = new TElHMACKeyMaterial(null);
              try
              {
                if (CryptographicAlgorithm == 0)
                  CryptographicAlgorithm = SBKMIPCommon.kmipSymmetricKeyAlgorithm(
                    (FStorage.getKeys(fStorageObject.getObjectIndex())).getAlgorithm());
                // The key bytes are cloned so the HMAC material does not share the stored key's
                // array.
                tempHmac.setKey(SBBufferUtils.cloneArray(((TElSymmetricKeyMaterial)(FStorage.getKeys(fStorageObject.getObjectIndex()))).getKey()));
                if (request.getDerivationParameters().getCryptographicParameters() == null)
                  tempInt = 32767;
                else
                  tempInt = SBKMIPCommon.hmacAlgorithmFromKMIP(
                    request.getDerivationParameters().getCryptographicParameters().getCryptographicAlgorithm());
                if (tempInt == 32767)
                {
                  TSBInteger.assign(failureResponse(request.getOperation(), 7, 
                    (new String("Illegal hash algorithm")), request.getUniqueID(), null)).fpcDeepCopy(resultCode);
                  // Returning here still runs the finally below, so tempHmac is released.
                  return;
                }
                else
                  Result = TElHashFunction.hash(TElHashFunction.class, tempInt, tempHmac, 
                    request.getDerivationParameters().getDerivationData(), 0, 
                    request.getDerivationParameters().getDerivationData() != null ? request.getDerivationParameters().getDerivationData().length : 0);
              }
              finally
              {
                SBUtils.freeAndNil(new Object[] {tempHmac});
              }
              tempInt = SBKMIPCommon.symmetricKeyAlgorithmFromKMIP(CryptographicAlgorithm, CryptographicLength);
              if (tempInt == 32767)
              {
                TSBInteger.assign(failureResponse(request.getOperation(), 7, 
                  "Illegal algorithm for symmetric key", request.getUniqueID(), null)).fpcDeepCopy(resultCode);
                return;
              }
              tempKey2 = new TElSymmetricKeyMaterial(tempInt, null);
              try
              {
                tempKey2.setKey(SBBufferUtils.cloneArray(Result));
                tempKey2.setIV(request.getDerivationParameters().getInitializationVector());
                Index = 0;
                try
                {
                  Index = FStorage.addKey(tempKey2, true, SBUtils.bytesOfString(TSBString.assign(ObjectGroup)));
                  if (Index < 0)
                  {
                    TSBInteger.assign(10).fpcDeepCopy(resultCode);
                    ErrorMessage = "Error saving data";
                  }
                  else
                  {
                    TSBString.assign(SBUtils.stringOfBytes(FStorage.getKeys(Index).getKeyID())).fpcDeepCopy(ObjectGroup);
                  }
                }
                catch (Exception ee)
                {
                  TSBInteger.assign(10).fpcDeepCopy(resultCode);
                  ErrorMessage = ee.getMessage();
                }
              }
              finally
              {
                SBUtils.freeAndNil(new Object[] {tempKey2});
              }
            }
            else
            {
              TSBInteger.assign(failureResponse(request.getOperation(), 5, 
                (new String("Operation not supported")), request.getUniqueID(), null)).fpcDeepCopy(resultCode);
              return;
            }
            break;
          // Methods 4 to 7 are recognised but answered with "Operation not supported" (code 5).
          // Any other value is an invalid method (code 7).
          case 4:
          case 5:
          case 6:
          case 7:
            TSBInteger.assign(failureResponse
              (request.getOperation(), 5, (new String("Operation not supported")), request.getUniqueID(), null)).fpcDeepCopy(resultCode);
            return;
          default:
            TSBInteger.assign(failureResponse(request.getOperation(), 7, 
              (new String("Invalid derivation method")), request.getUniqueID(), null)).fpcDeepCopy(resultCode);
            return;
        }
        // retCode starts as a copy of resultCode so doAfterDeriveKey sees the storage outcome and
        // may change it. A hook code can turn a success into a failure, but a storage error (code
        // 10) is never turned back into a success here.
        resultCode.fpcDeepCopy(retCode);
        doAfterDeriveKey(UniqueID, retCode);
        if (!TSBInteger.not_equal(resultCode, 0))
        {
          if (TSBInteger.not_equal(retCode, 0))
            TSBInteger.assign(baseFailureResponse(request.getOperation(), TSBInteger.assign(retCode), request.getUniqueID())).fpcDeepCopy(resultCode);
        }
        else if (!TSBInteger.not_equal(retCode, 0))
        {
          // resultCode is already nonzero here, so it keeps the storage error code even though the
          // hook left retCode at 0.
          failureResponse(request.getOperation(), TSBInteger.assign(resultCode), ErrorMessage, request.getUniqueID(), null);
        }
        else
        {
          TSBInteger.assign(failureResponse(request.getOperation(), TSBInteger.assign(retCode), ErrorMessage, request.getUniqueID(), null)).fpcDeepCopy(resultCode);
        }
        if (!TSBInteger.equal(resultCode, 0))
          return;
        try
        {
          // Kind 1 and the storage index address the new key. Template attributes are saved first,
          // then the base attributes with the generated ID, group, mask and dates.
          saveRequestAtributes((short) 1, Index, request.getTemplateAttribute());
          saveBaseObjectAttributes((short) 1, Index, TSBString.assign(UniqueID), 
            TSBString.assign(ObjectGroup), UsageMask, ts, ActivationDate, DeactivationDate);
          // The collected attributes are passed on and released in the finally whether or not
          // deriveKey throws.
          ObjectNames = getAllObjectAttributes((short) 1, Index, null);
          try
          {
            deriveKey(0, TSBString.assign(UniqueID), ObjectNames, request.getUniqueID(), null, null);
          }
          finally
          {
            SBUtils.freeAndNil(new Object[] {ObjectNames});
          }
        }
        catch (Throwable ee)
        {
          if (Index >= 0)
            FStorage.removeKey(Index);
          TSBInteger.assign(failureResponse
            (request.getOperation(), 256, (new String("Error saving data")), request.getUniqueID(), null)).fpcDeepCopy(resultCode);
        }
      }
      finally
      {
        SBUtils.freeAndNil(new Object[] {UniqueIDs});
        SBUtils.freeAndNil(new Object[] {objects});
      }
    }
    catch (Throwable thrown)
    {
      // Anything not handled above leaves through rethrow$.
      throw rethrow$(thrown);
    }
  }
@Override
public void doDestroyObject( TElKMIPDestroyRequest ARequest, TSBInteger ResultCode )
{
    TSBBoolean Reject = new TSBBoolean();
    
    TElDumper Dumper = SBDumper.Dumper;
    // Debug output is written only when a dumper exists and its level is non-zero.
    if ((Dumper != null) && (Dumper.getLevel().fpcOrdinal() != 0))
    {
        Dumper.writeString(
            TSBDumperDetailLevel.ddlDebug,
            this.getInternalObjectID( ),
            "KMIPServer",
            "SBKMIPBuiltInServer",
            "TElKMIPBuiltInServer",
            "DoDestroyObject",
            "Execution of the request to indicate to the server that the key material for the specified Managed Object SHALL be destroyed"
            );
        String[] dumpBuf = new String[1];
        ArrayHelper.initStrings(dumpBuf, 0);
        dumpBuf[0] = "";
        ArrayHelper.concatTwo("UniqueIdentifier: ", ARequest.getUniqueIdentifier(), dumpBuf);
        Dumper.writeString(
            TSBDumperDetailLevel.ddlDebug,
            this.getInternalObjectID( ),
            "KMIPServer",
            "SBKMIPBuiltInServer",
            "TElKMIPBuiltInServer",
            "DoDestroyObject",
            dumpBuf[0]);
    }
    
    // ResultCode starts at 0 because the removal path reads it later to choose between success and
    // failure.
    TSBInteger.assign(0).fpcDeepCopy(ResultCode);
    
    String ObjID = ARequest.getUniqueIdentifier();
    
    // The placeholder replaces an empty identifier only when FCanUseIDPlaceholder is set.
    // Otherwise an empty identifier fails below with code 1.
    if ( ( ObjID == null || ObjID.length() == 0 ) && FCanUseIDPlaceholder )
    {
        ObjID = FIDPlaceholder;
    }
    
    int Result = 0;
    
    if(ObjID == null || ObjID.length() == 0)
    {
        Result = failureResponse(ARequest.getOperation(), 1,
            "UniqueIdentifier is empty", ARequest.getUniqueID(), null);
    }
    else
    {
        short[] ObjType = {0};
        boolean[] Archived = {false};
        // On success Result holds the object's position, not a result code. It is passed to
        // getObjectState and the storage removal calls, and -1 means not found.
        Result = findObject(ObjID, ObjType, Archived);
        short localObjType = ObjType[0];
        boolean localArchived = Archived[0];
        if(Result == -1)
        {
            Result = failureResponse(ARequest.getOperation(), 1, "Object not found", ARequest.getUniqueID(), null);
        }
        else if(localArchived)
        {
            Result = failureResponse(ARequest.getOperation(), 13, "Object is archived", ARequest.getUniqueID(), null);
        }
        else
        {
            // Destroying the object is only allowed if its state is Pre-Active,
            // Deactivated or Compromised. We get its current state and then
            // go either immediately to the appropriate processing, or
            // consult the end-user code for additional checks.
            int ObjState = 0;
            try
            {
                // If reading the state throws, ObjState stays 0, which is neither 5 nor 1, 3 or 4,
                // so the request fails with the "not in Pre-Active, Deactivated or Compromised
                // state" response.
                ObjState = getObjectState(localObjType, Result);
            }
            catch (Throwable E)
            {
                // the state stays 0 when it cannot be read
            }
            
            if(ObjState == 5)
            {
                Result = failureResponse(ARequest.getOperation(), 12,
                    "Object exists, but has already been destroyed", ARequest.getUniqueID(), null);
            }
            else if((ObjState != 1) && (ObjState != 3) && (ObjState != 4))
            {
                Result = failureResponse(ARequest.getOperation(), 12,
                    "Object is not in Pre-Active, Deactivated or Compromised state",
                    ARequest.getUniqueID(), null);
            }
            else
            {
                try
                {
                    getIntegerAttributeValue( localObjType,
                                        Result,
                                        "Object Type",
                                        0 );
                }
                catch (Throwable E)
                {
                    // the attribute value is not needed here
                }
                // Reject is cleared first, so a handler that leaves it untouched lets the removal
                // proceed.
                TSBBoolean.assign(false).fpcDeepCopy(Reject);
                doBeforeRemoveObject(ObjID, Reject);
                
                if(TSBBoolean.assign(Reject))
                {
                    Result = failureResponse(ARequest.getOperation(), 12,
                        "Rejected by user", ARequest.getUniqueID(), null);
                }
                else
                {
                    // Now switch to removing the object.
                    String ExceptionText = "";
                    try
                    {
                        // Negative object types fall back to removeObject, as do types other than
                        // 0 and 1.
                        if (localObjType >= 0)
                        {
                            switch (localObjType)
                            {
                                case 0:
                                    FStorage.remove(Result);
                                    break;
                                case 1:
                                    FStorage.removeKey(Result);
                                    break;
                                default:
                                    FStorage.removeObject(Result);
                                    break;
                            }
                        }
                        else
                            FStorage.removeObject(Result);
                    }
                    catch(Exception E)
                    {
                        // A removal exception becomes result code 10. Its message, when non-empty,
                        // is used as the failure text.
                        TSBInteger.assign(10).fpcDeepCopy(ResultCode);
                        ExceptionText = E.getMessage();
                    }
                    
                    // The after-remove handler runs even when removal threw, and it sees
                    // ResultCode (0 or 10). Whatever it leaves there decides the response below.
                    doAfterRemoveObject(ObjID, ResultCode);
                    
                    // This path returns before the final assignment, so the storage index held in
                    // Result never reaches ResultCode.
                    if( !TSBInteger.equal(ResultCode, 0) )
                    {
                        if(!SBStrUtils.stringIsEmpty(ExceptionText))
                        {
                            failureResponse(ARequest.getOperation(), TSBInteger.assign(ResultCode), ExceptionText, ARequest.getUniqueID(), null);
                        }
                        else
                        {
                            baseFailureResponse(ARequest.getOperation(), TSBInteger.assign(ResultCode), ARequest.getUniqueID());
                        }
                    }
                    else
                    {
                        // The success response is sent only if ResultCode is still 0 after the
                        // after-remove handler.
                        destroyObject(0, ObjID, ARequest.getUniqueID(), null, null);
                    }
                    // ResultCode already holds the outcome of the removal
                    return;
                }
            }
        }
    }
    
    // On every failure path above, ResultCode takes the value returned by failureResponse.
    TSBInteger.assign(Result).fpcDeepCopy(ResultCode);
}
@Override
public void doDiscoverVersions( TElKMIPDiscoverVersionsRequest ARequest, TSBInteger ResultCode )
{
    TElDumper Dumper = SBDumper.Dumper;
    if ((Dumper != null) && (Dumper.getLevel().fpcOrdinal() != 0))
    {
        Dumper.writeString(
            TSBDumperDetailLevel.ddlDebug,
            this.getInternalObjectID( ),
            "KMIPServer",
            "SBKMIPBuiltInServer",
            "TElKMIPBuiltInServer",
            "DoDiscoverVersions",
            "Execution of the request to determine a list of protocol versions that is supported by the server"
            );
        int versionCount = ARequest.getProtocolVersions().getCount();
        if (versionCount <= 0)
            Dumper.writeString(
            TSBDumperDetailLevel.ddlDebug,
            this.getInternalObjectID( ),
            "KMIPServer",
            "SBKMIPBuiltInServer",
            "TElKMIPBuiltInServer",
            "DoDiscoverVersions",
            "Protocol Versions: empty"
            );
        else
        {
            Dumper.writeString(
                TSBDumperDetailLevel.ddlDebug,
                this.getInternalObjectID( ),
                "KMIPServer",
                "SBKMIPBuiltInServer",
                "TElKMIPBuiltInServer",
                "DoDiscoverVersions",
                "Protocol Versions:"
                );
            for(int i = 0; i <= ( ARequest.getProtocolVersions().getCount() -1); i++)
            {
                String[] dumpBuf = new String[1];
                ArrayHelper.initStrings(dumpBuf, 0);
                dumpBuf[0] = "";
                String[] parts = new String[3];
                ArrayHelper.initStrings(parts, 0);
                parts[0] = SBStrUtils.intToStr(ARequest.getProtocolVersions().getItem(i).getMajor());
                parts[1] = ".";
                parts[2] = SBStrUtils.intToStr(ARequest.getProtocolVersions().getItem(i).getMinor());
                ArrayHelper.concatAll(dumpBuf, parts);
                SBDumper.Dumper.writeString(
                TSBDumperDetailLevel.ddlDebug,
                this.getInternalObjectID( ),
                "KMIPServer",
                "SBKMIPBuiltInServer",
                "TElKMIPBuiltInServer",
                "DoDiscoverVersions",
                dumpBuf[0]
                );
            }
        }
    }
    
    
    TSBInteger.assign(0).fpcDeepCopy(ResultCode);
    TElKMIPProtocolVersionList RVs = new TElKMIPProtocolVersionList();
    try
    {
        int rvInner;
        // A request listing no versions gets the server's current protocol version back.
        if( ARequest.getProtocolVersions().getCount() <= 0 )
        {
            rvInner = RVs.add();
            RVs.getItem(rvInner).setMajor(FResponseMessage.getProtocolVersion().getMajor());
            RVs.getItem(rvInner).setMinor(FResponseMessage.getProtocolVersion().getMinor());
        }
        else
        {
            // Only the server's own version can appear in the reply. It is added once per matching
            // request entry, so a duplicated entry yields a duplicate, and no match yields an
            // empty list.
            for(int i = 0; i <= (ARequest.getProtocolVersions().getCount() -1); i++)
                if(FResponseMessage.getProtocolVersion().getMajor() == ARequest.getProtocolVersions().getItem(i).getMajor()
                    && FResponseMessage.getProtocolVersion().getMinor() == ARequest.getProtocolVersions().getItem(i).getMinor())
                {
                    rvInner = RVs.add();
                    RVs.getItem(rvInner).setMajor(FResponseMessage.getProtocolVersion().getMajor());
                    RVs.getItem(rvInner).setMinor(FResponseMessage.getProtocolVersion().getMinor());
                }
        }
        
        discoverVersions(0, RVs, ARequest.getUniqueID(), null, null);
    }
    finally
    {
        // The list is released on both normal and exceptional exit, after discoverVersions has
        // used it.
        Object[] RVsRef = {RVs};
        SBUtils.freeAndNil(RVsRef);
    }
}

  @Override
  public void doEncrypt(TElKMIPEncryptRequest request, TSBInteger operationStatus) {
    try {
      TSBBoolean Reject = new TSBBoolean();
      byte[] nonce = new byte[0];
      byte[] encData = new byte[0];
      String errorMessage = "";

      TElDumper dumper = SBDumper.Dumper;
      if (dumper != null && dumper.getLevel().fpcOrdinal() != 0) {
        TSBDumperDetailLevel ddlDebug = TSBDumperDetailLevel.ddlDebug;
        TSBDumperDetailLevel ddlTrace = TSBDumperDetailLevel.ddlTrace;
        SBDumper.Dumper.writeString(ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPBuiltInServer", "TElKMIPBuiltInServer", "DoEncrypt", "Execution of the request to perform an encryption operation on the provided data using a Managed Cryptographic Object as the key for the encryption operation");

        String[] dataToDump = new String[1];
        ArrayHelper.clearStringAt(dataToDump, 0);
        dataToDump[0] = "";
        ArrayHelper.concatInto("UniqueIdentifier: ", request.getUniqueIdentifier(), dataToDump);

        SBDumper.Dumper.writeString(ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPBuiltInServer", "TElKMIPBuiltInServer", "DoEncrypt", dataToDump[0]);

        SBKMIPAttributes.dumperKMIPCryptographicParameters(ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPBuiltInServer", "TElKMIPBuiltInServer", "DoEncrypt", request.getCryptographicParameters());

        SBDumper.Dumper.writeString(ddlTrace, getInternalObjectID(), "KMIPServer", "SBKMIPBuiltInServer", "TElKMIPBuiltInServer", "DoEncrypt", "Data:");
        SBDumper.Dumper.writeBinary(ddlTrace, getInternalObjectID(), "KMIPServer", "SBKMIPBuiltInServer", "TElKMIPBuiltInServer", "DoEncrypt", request.getData(), 0, (request.getData() != null) ? request.getData().length : 0);

        SBDumper.Dumper.writeString(ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPBuiltInServer", "TElKMIPBuiltInServer", "DoEncrypt", "IV/Counter/Nonce:");
        SBDumper.Dumper.writeBinary(ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPBuiltInServer", "TElKMIPBuiltInServer", "DoEncrypt", request.getIVCounterNonce(), 0, (request.getIVCounterNonce() != null) ? request.getIVCounterNonce().length : 0);

        SBDumper.Dumper.writeString(ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPBuiltInServer", "TElKMIPBuiltInServer", "DoEncrypt", "Correlation Value:");
        SBDumper.Dumper.writeBinary(ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPBuiltInServer", "TElKMIPBuiltInServer", "DoEncrypt", request.getCorrelationValue(), 0, (request.getCorrelationValue() != null) ? request.getCorrelationValue().length : 0);

        ArrayHelper.clearStringAt(dataToDump, 0);
        dataToDump[0] = "";
        ArrayHelper.concatInto("Init Indicator: ", SBUtils.sbBoolToStr(request.getInitIndicator()), dataToDump);

        SBDumper.Dumper.writeString(ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPBuiltInServer", "TElKMIPBuiltInServer", "DoEncrypt", dataToDump[0]);

        ArrayHelper.clearStringAt(dataToDump, 0);
        dataToDump[0] = "";
        ArrayHelper.concatInto("Final Indicator: ", SBUtils.sbBoolToStr(request.getFinalIndicator()), dataToDump);

        SBDumper.Dumper.writeString(ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPBuiltInServer", "TElKMIPBuiltInServer", "DoEncrypt", dataToDump[0]);
      }

      TSBInteger.assign(0).fpcDeepCopy(operationStatus);

      String oid = request.getUniqueIdentifier();

      if (((oid == null) || (oid.length() == 0)) && FCanUseIDPlaceholder) {
        oid = FIDPlaceholder;
      }

      if ((oid == null) || (oid.length() == 0)) {
        int res = failureResponse(request.getOperation(), 1, "UniqueIdentifier is empty", request.getUniqueID(), null);
        TSBInteger.assign(res).fpcDeepCopy(operationStatus);
        return;
      }

      short[] slotRef = {0};
      boolean[] isCARef = {false};
      int lid = findObject(oid, slotRef, isCARef);
      short slot = slotRef[0];
      boolean isCA = isCARef[0];

      if (lid == -1) {
        int res = failureResponse(request.getOperation(), 1, "Object not found", request.getUniqueID(), null);
        TSBInteger.assign(res).fpcDeepCopy(operationStatus);
        return;
      }

      if (isCA) {
        int res = failureResponse(request.getOperation(), 13, "Object is archived", request.getUniqueID(), null);
        TSBInteger.assign(res).fpcDeepCopy(operationStatus);
        return;
      }

      boolean isActive;
      try {
        isActive = getObjectState(slot, lid) == 2;
      }
      catch (Throwable ee2)
      {
        isActive = false;
      }

      if (!isActive) {
        int res = failureResponse(request.getOperation(), 12, "Object is not in Active state", request.getUniqueID(), null);
        TSBInteger.assign(res).fpcDeepCopy(operationStatus);
        return;
      }

      Date pst = getDateTimeAttributeValue(slot, lid, "Process Start Date", 0);
      if ((!SBDateUtils.isEmptyDateTime(pst)) && SBDateUtils.dateTimeAfter(pst, SBDateUtils.dateTimeNow())) {
        int res = failureResponse(request.getOperation(), 12, "Object Process Start Date is less than current date", request.getUniqueID(), null);
        TSBInteger.assign(res).fpcDeepCopy(operationStatus);
        return;
      }

      Date psp = getDateTimeAttributeValue(slot, lid, "Protect Stop Date", 0);
      if ((!SBDateUtils.isEmptyDateTime(psp)) && SBDateUtils.dateTimeAfter(SBDateUtils.dateTimeNow(), psp)) {
        int res = failureResponse(request.getOperation(), 12, "Object Process Stop Date is greater than current date", request.getUniqueID(), null);
        TSBInteger.assign(res).fpcDeepCopy(operationStatus);
        return;
      }

      int um = 0;
      try {
        um = getIntegerAttributeValue(slot, lid, "Cryptographic Usage Mask", 0);
      }
      catch (Throwable ee3)
      {
      }

      if ((um & 4) == 0) {
        int res = failureResponse(request.getOperation(), 12, "Object specified is not able to be used for encryption", request.getUniqueID(), null);
        TSBInteger.assign(res).fpcDeepCopy(operationStatus);
        return;
      }

      int objectType = 0;
      try {
        objectType = getIntegerAttributeValue(slot, lid, "Object Type", 0);
      }
      catch (Throwable ee4)
      {
      }

      if ((((request.getCorrelationValue() != null) && (request.getCorrelationValue().length > 0)) && request.getInitIndicator()) || (((request.getCorrelationValue() == null) || (request.getCorrelationValue().length == 0)) && request.getFinalIndicator())) {
        int res = failureResponse(request.getOperation(), 4, "Incorrect parameters", request.getUniqueID(), null);
        TSBInteger.assign(res).fpcDeepCopy(operationStatus);
        return;
      }

      byte[] iv = SBUtils.emptyArray();
      byte[] iv2 = SBUtils.emptyArray();
      byte[] correlationValue = request.getCorrelationValue();
      TElCustomCrypto cryptoObject;

      if ((correlationValue == null) || (correlationValue.length <= 0)) {
        if (request.getInitIndicator()) {
          correlationValue = generateCorrelationValue();
        }

        int blockCipherMode;
        int tagLength;
        int paddingMethod;
        boolean randomIV;

        if (request.getCryptographicParameters() == null) {
          TElKMIPAttribute cp = getKMIPAttribute(slot, lid, "Cryptographic Parameters", 0);

          if (cp == null) {
            int res = failureResponse(request.getOperation(), 7, "Cryptographic parameters not set", request.getUniqueID(), null);
            TSBInteger.assign(res).fpcDeepCopy(operationStatus);
            return;
          }

          try {
            blockCipherMode = ((TElKMIPCryptographicParametersAttribute) cp).getBlockCipherMode();
            tagLength = ((TElKMIPCryptographicParametersAttribute) cp).getTagLength();
            paddingMethod = ((TElKMIPCryptographicParametersAttribute) cp).getPaddingMethod();
            randomIV = ((TElKMIPCryptographicParametersAttribute) cp).getRandomIV();
          } finally {
            SBUtils.freeAndNil(new Object[]{cp});
          }
        }
        else
        {
          blockCipherMode = request.getCryptographicParameters().getBlockCipherMode();
          tagLength = request.getCryptographicParameters().getTagLength();
          paddingMethod = request.getCryptographicParameters().getPaddingMethod();
          boolean isSetRandomIV = request.getCryptographicParameters().getIsSetRandomIV();
          randomIV = isSetRandomIV ? request.getCryptographicParameters().getRandomIV() : false;

          TElKMIPAttribute cp = getKMIPAttribute(slot, lid, "Cryptographic Parameters", 0);

          // Values missing from the request are taken from the object's attribute
          if (cp != null) {
            try {
              if (blockCipherMode <= 0) {
                blockCipherMode = ((TElKMIPCryptographicParametersAttribute) cp).getBlockCipherMode();
              }

              if (tagLength <= 0) {
                tagLength = ((TElKMIPCryptographicParametersAttribute) cp).getTagLength();
              }

              if (paddingMethod <= 0) {
                paddingMethod = ((TElKMIPCryptographicParametersAttribute) cp).getPaddingMethod();
              }

              if (!isSetRandomIV) {
                randomIV = ((TElKMIPCryptographicParametersAttribute) cp).getRandomIV();
              }
            } finally {
              SBUtils.freeAndNil(new Object[]{cp});
            }
          }
        }

        switch (objectType) {
          case 1: {
            boolean isRSA;
            try {
              isRSA = getIntegerAttributeValue(slot, lid, "Cryptographic Algorithm", 0) == 4;
            } catch (Throwable ee5) {
              isRSA = false;
            }
            if (!isRSA) {
              int res = failureResponse(request.getOperation(), 12, "Object specified is not able to be used for encryption", request.getUniqueID(), null);
              TSBInteger.assign(res).fpcDeepCopy(operationStatus);
              return;
            }
            cryptoObject = new TElRSAPublicKeyCrypto();
            break;
          }
          case 2: {
            TElSymmetricCryptoFactory factory = new TElSymmetricCryptoFactory();
            int res;
            try
            {
              TElSymmetricCrypto symCrypto = null;
              cryptoObject = null;
              try {
                symCrypto = factory.createInstance(FStorage.getKeys(lid).getAlgorithm(), SBKMIPCommon.symmetricCryptoModeFromKMIP(blockCipherMode));
                cryptoObject = symCrypto;

                int modeOrdinal = symCrypto.getMode().fpcOrdinal();
                if ((modeOrdinal == 5) || (modeOrdinal == 6))
                {
                  // Nonce-based modes: the request's IV/Counter/Nonce is used as the nonce
                  if ((request.getIVCounterNonce() != null) && (request.getIVCounterNonce().length > 0))
                  {
                    symCrypto.setNonce(request.getIVCounterNonce());
                  }
                  symCrypto.setTagSize(tagLength);
                  symCrypto.setAssociatedData(false);

                  // CCM needs the payload size in advance
                  if (symCrypto.getMode().fpcOrdinal() == 6)
                  {
                    symCrypto.setPayloadSize((request.getData() != null) ? request.getData().length : 0);
                  }
                }
                else
                {
                  TElSymmetricKeyAndBlockLengths lengths = new TElSymmetricKeyAndBlockLengths();
                  factory.getDefaultKeyAndBlockLengths(FStorage.getKeys(lid).getAlgorithm(), lengths);
                  int blockLen = lengths.BlockLen;

                  if ((request.getIVCounterNonce() != null) && (request.getIVCounterNonce().length > 0)) {
                    iv2 = request.getIVCounterNonce();
                  } else {
                    // No IV supplied: generate one, random or zero-filled
                    iv = (byte[]) ArrayHelper.resizeArray(iv, new byte[blockLen], false, true);
                    if (!randomIV) {
                      ArrayHelper.fillBytes(iv, blockLen, (byte) 0);
                    } else {
                      SBRandom.sbRndGenerate(iv, 0, blockLen);
                    }
                    iv2 = iv;
                  }
                }

                symCrypto.setPadding(SBKMIPCommon.symmetricCipherPaddingFromKMIP(paddingMethod, symCrypto.getPadding()));
                res = 0;
              }
              catch (Exception E)
              {
                TSBInteger.assign(failureResponse(request.getOperation(), 10, E.getMessage(), request.getUniqueID(), null)).fpcDeepCopy(operationStatus);
                cryptoObject = symCrypto;
                res = 2;
              }
            }
            finally
            {
              SBUtils.freeAndNil(new Object[]{factory});
            }
            if (res != 0)
            {
              return;
            }

            break;
          }
          case 3: {
            boolean isRSA;
            try {
              isRSA = getIntegerAttributeValue(slot, lid, "Cryptographic Algorithm", 0) == 4;
            } catch (Throwable ee6) {
              isRSA = false;
            }
            if (!isRSA) {
              int res = failureResponse(request.getOperation(), 12, "Object specified is not able to be used for encryption", request.getUniqueID(), null);
              TSBInteger.assign(res).fpcDeepCopy(operationStatus);
              return;
            }
            cryptoObject = new TElRSAPublicKeyCrypto();
            break;
          }
          default: {
            int res = failureResponse(request.getOperation(), 12, "Object specified is not able to be used for encryption", request.getUniqueID(), null);
            TSBInteger.assign(res).fpcDeepCopy(operationStatus);
            return;
          }
        }
      }
      else
      {
        // Continue the multi-part operation saved under this correlation value
        if (FOnGetSavingEncryptCrypto.method.method == null) {
          cryptoObject = FSavingEncryptList.getCryptoByCorrelationValue(correlationValue);
        } else {
          cryptoObject = FOnGetSavingEncryptCrypto.invoke(correlationValue);
        }

        if (cryptoObject == null) {
          int res = failureResponse(request.getOperation(), 1, "No outstanding operation with the specified Correlation Value exists", request.getUniqueID(), null);
          TSBInteger.assign(res).fpcDeepCopy(operationStatus);
          return;
        }

        if (FOnGetSavingEncryptIV.method.method == null) {
          iv2 = FSavingEncryptList.getIVByCorrelationValue(correlationValue);
        } else {
          TElKMIPBuiltInByteArrayEventParams ivPars = new TElKMIPBuiltInByteArrayEventParams();
          try {
            ivPars.Value = SBUtils.emptyArray();
            FOnGetSavingEncryptIV.invoke(correlationValue, ivPars);
            iv2 = ivPars.Value;
          } finally {
            SBUtils.freeAndNil(new Object[]{ivPars});
          }
        }
      }

      TSBBoolean.assign(false).fpcDeepCopy(Reject);
      TElKMIPBuiltInBeforeEncryptEventParams pars = new TElKMIPBuiltInBeforeEncryptEventParams();
      byte[] savedCorrelationValue;
      try
      {
        pars.CorrelationValue = correlationValue;
        pars.Reject = TSBBoolean.assign(Reject);
        doBeforeEncrypt(oid, pars);
        savedCorrelationValue = SBBufferUtils.cloneArray(pars.CorrelationValue);
        TSBBoolean.assign(pars.Reject).fpcDeepCopy(Reject);
      }
      finally
      {
        SBUtils.freeAndNil(new Object[]{pars});
      }

      if (TSBBoolean.assign(Reject))
      {
        int res = failureResponse(request.getOperation(), 12, "Rejected by user", request.getUniqueID(), null);
        TSBInteger.assign(res).fpcDeepCopy(operationStatus);
        return;
      }

      try
      {
        switch (objectType)
        {
          case 1:
          {
            if (request.getInitIndicator()) {
              TSBInteger.assign(8).fpcDeepCopy(operationStatus);
              errorMessage = "Multi-part encryption with public key not supported";
            } else {
              try
              {
                ((TElRSAPublicKeyCrypto) cryptoObject).setKeyMaterial(FStorage.getCertificates(lid).getKeyMaterial());
                TElPublicKeyCrypto pkCrypto = (TElRSAPublicKeyCrypto) cryptoObject;
                int size = pkCrypto.encrypt(request.getData(), 0, (request.getData() != null) ? request.getData().length : 0, encData, 0, 0);
                encData = (byte[]) ArrayHelper.resizeArray(encData, new byte[size], false, true);
                TElPublicKeyCrypto pkCrypto2 = (TElRSAPublicKeyCrypto) cryptoObject;
                encData = (byte[]) ArrayHelper.resizeArray(encData, new byte[pkCrypto2.encrypt(request.getData(), 0, (request.getData() != null) ? request.getData().length : 0, encData, 0, size)], false, true);
              }
              catch (Exception E)
              {
                TSBInteger.assign(10).fpcDeepCopy(operationStatus);
                errorMessage = E.getMessage();
              }
            }
            break;
          }
          case 2:
          {
            if (!(FStorage.getKeys(lid) instanceof TElSymmetricKeyMaterial)) {
              TSBInteger.assign(10).fpcDeepCopy(operationStatus);
              errorMessage = "Object type does not match type of cryptographic object provided";
            } else {
              try
              {
                ((TElSymmetricCrypto) cryptoObject).setKeyMaterial((TElSymmetricKeyMaterial) FStorage.getKeys(lid));

                if ((iv2 != null) && (iv2.length > 0)) {
                  ((TElSymmetricCrypto) cryptoObject).getKeyMaterial().setIV(iv2);
                }

                if (request.getInitIndicator()) {
                  if (((TElSymmetricCrypto) cryptoObject).getMode().fpcOrdinal() != 6)
                  {
                    if (FOnNewSavingEncrypt.method.method == null)
                    {
                      FSavingEncryptList.add(savedCorrelationValue, iv2, cryptoObject);
                    }
                    else
                    {
                      FOnNewSavingEncrypt.invoke(savedCorrelationValue, iv2, cryptoObject);
                    }
                    ((TElSymmetricCrypto) cryptoObject).initializeEncryption();
                  }
                  else
                  {
                    TSBInteger.assign(8).fpcDeepCopy(operationStatus);
                    errorMessage = "Multi-part encryption in CCM mode not supported";
                  }
                }

                if (TSBInteger.equal(operationStatus, 0))
                {
                  if ((request.getData() != null) && (request.getData().length > 0))
                  {
                    if ((savedCorrelationValue != null) && (savedCorrelationValue.length != 0))
                    {
                      // Multi-part: encrypt this part and store the result
                      byte[][] outRef = new byte[1][];
                      ArrayHelper.clearBytesAt(outRef, 0);
                      outRef[0] = nonce;
                      int len = ((TElSymmetricCrypto) cryptoObject).encryptUpdate(request.getData(), 0, (request.getData() != null) ? request.getData().length : 0, outRef, 0, 0);
                      nonce = outRef[0];
                      encData = (byte[]) ArrayHelper.resizeArray(encData, new byte[len], false, true);

                      byte[][] encRef = new byte[1][];
                      ArrayHelper.clearBytesAt(encRef, 0);
                      encRef[0] = encData;
                      int written = ((TElSymmetricCrypto) cryptoObject).encryptUpdate(request.getData(), 0, (request.getData() != null) ? request.getData().length : 0, encRef, 0, len);
                      encData = encRef[0];
                      encData = (byte[]) ArrayHelper.resizeArray(encData, new byte[written], false, true);

                      if (FOnModifySavingEncrypt.method.method == null)
                      {
                        FSavingEncryptList.modifyData(savedCorrelationValue, encData);
                      }
                      else
                      {
                        FOnModifySavingEncrypt.invoke(savedCorrelationValue, encData);
                      }
                    }
                    else
                    {
                      byte[][] outRef = new byte[1][];
                      ArrayHelper.clearBytesAt(outRef, 0);
                      outRef[0] = nonce;
                      int len = ((TElSymmetricCrypto) cryptoObject).encrypt(request.getData(), 0, (request.getData() != null) ? request.getData().length : 0, outRef, 0, 0);
                      nonce = outRef[0];
                      encData = (byte[]) ArrayHelper.resizeArray(encData, new byte[len], false, true);

                      byte[][] encRef = new byte[1][];
                      ArrayHelper.clearBytesAt(encRef, 0);
                      encRef[0] = encData;
                      int written = ((TElSymmetricCrypto) cryptoObject).encrypt(request.getData(), 0, (request.getData() != null) ? request.getData().length : 0, encRef, 0, len);
                      encData = encRef[0];
                      if (written <= 0) {
                        encData = new byte[0];
                      } else {
                        encData = (byte[]) ArrayHelper.resizeArray(encData, new byte[written], false, true);
                      }
                    }
                  }
                  else
                  {
                    encData = SBUtils.emptyArray();
                  }

                  if (request.getFinalIndicator())
                  {
                    byte[][] outRef = new byte[1][];
                    ArrayHelper.clearBytesAt(outRef, 0);
                    outRef[0] = nonce;
                    int dataSize = ((TElSymmetricCrypto) cryptoObject).finalizeEncryption(outRef, 0, 0);

                    if (dataSize <= 0) {
                      if (FOnGetSavingEncryptData.method.method == null)
                      {
                        encData = SBBufferUtils.cloneArray(FSavingEncryptList.getDataByCorrelationValue(savedCorrelationValue));
                      }
                      else
                      {
                        TElKMIPBuiltInByteArrayEventParams dataPars = new TElKMIPBuiltInByteArrayEventParams();
                        try {
                          dataPars.Value = SBUtils.emptyArray();
                          FOnGetSavingEncryptData.invoke(savedCorrelationValue, dataPars);
                          encData = dataPars.Value;
                        } finally {
                          SBUtils.freeAndNil(new Object[]{dataPars});
                        }
                      }
                    } else {
                      encData = (byte[]) ArrayHelper.resizeArray(encData, new byte[dataSize], false, true);

                      byte[][] encRef = new byte[1][];
                      ArrayHelper.clearBytesAt(encRef, 0);
                      encRef[0] = encData;
                      int written = ((TElSymmetricCrypto) cryptoObject).finalizeEncryption(encRef, 0, dataSize);
                      encData = encRef[0];
                      encData = (byte[]) ArrayHelper.resizeArray(encData, new byte[written], false, true);

                      // Prepend the data encrypted in the earlier parts
                      if (FOnGetSavingEncryptData.method.method == null)
                      {
                        encData = SBBufferUtils.sbConcatArrays(FSavingEncryptList.getDataByCorrelationValue(savedCorrelationValue), encData);
                      }
                      else
                      {
                        TElKMIPBuiltInByteArrayEventParams dataPars = new TElKMIPBuiltInByteArrayEventParams();
                        byte[] savedData;
                        try {
                          dataPars.Value = SBUtils.emptyArray();
                          FOnGetSavingEncryptData.invoke(savedCorrelationValue, dataPars);
                          savedData = dataPars.Value;
                        } finally {
                          SBUtils.freeAndNil(new Object[]{dataPars});
                        }
                        encData = SBBufferUtils.sbConcatArrays(savedData, encData);
                      }
                    }

                    if (FOnRemoveSavingEncrypt.method.method == null)
                    {
                      FSavingEncryptList.removeByCorrelationValue(savedCorrelationValue);
                    }
                    else
                    {
                      FOnRemoveSavingEncrypt.invoke(savedCorrelationValue);
                    }
                  }
                }
              }
              catch (Exception E)
              {
                TSBInteger.assign(10).fpcDeepCopy(operationStatus);
                errorMessage = E.getMessage();
              }
            }
            break;
          }
          case 3:
          {
            if (!(FStorage.getKeys(lid) instanceof TElPublicKeyMaterial)) {
              TSBInteger.assign(10).fpcDeepCopy(operationStatus);
              errorMessage = "Object type does not match type of cryptographic object provided";
            } else if (request.getInitIndicator()) {
              TSBInteger.assign(8).fpcDeepCopy(operationStatus);
              errorMessage = "Multi-part encryption with public key not supported";
            } else {
              try
              {
                ((TElRSAPublicKeyCrypto) cryptoObject).setKeyMaterial((TElPublicKeyMaterial) FStorage.getKeys(lid));
                TElPublicKeyCrypto pkCrypto = (TElRSAPublicKeyCrypto) cryptoObject;
                int size = pkCrypto.encrypt(request.getData(), 0, (request.getData() != null) ? request.getData().length : 0, encData, 0, 0);
                encData = (byte[]) ArrayHelper.resizeArray(encData, new byte[size], false, true);
                TElPublicKeyCrypto pkCrypto2 = (TElRSAPublicKeyCrypto) cryptoObject;
                encData = (byte[]) ArrayHelper.resizeArray(encData, new byte[pkCrypto2.encrypt(request.getData(), 0, (request.getData() != null) ? request.getData().length : 0, encData, 0, size)], false, true);
              }
              catch (Exception E2)
              {
                TSBInteger.assign(10).fpcDeepCopy(operationStatus);
                errorMessage = E2.getMessage();
              }
            }
            break;
          }
          default:
          {
            TSBInteger.assign(12).fpcDeepCopy(operationStatus);
            errorMessage = "Object specified is not able to be used for encryption";
          }
        }
      }
      finally
      {
        // A crypto object of a multi-part operation stays saved for the next parts
        if ((savedCorrelationValue == null) || (savedCorrelationValue.length == 0)) {
          SBUtils.freeAndNil(new Object[]{cryptoObject});
        }
      }

      TElKMIPBuiltInAfterEncryptEventParams afterPars = new TElKMIPBuiltInAfterEncryptEventParams();
      byte[] resultCorrelationValue;
      byte[] resultData;
      try
      {
        afterPars.CorrelationValue = savedCorrelationValue;
        afterPars.EncryptedData = encData;
        afterPars.OperationStatus = TSBInteger.assign(operationStatus);
        doAfterEncrypt(oid, afterPars);
        resultCorrelationValue = SBBufferUtils.cloneArray(afterPars.CorrelationValue);
        resultData = SBBufferUtils.cloneArray(afterPars.EncryptedData);
        TSBInteger.assign(afterPars.OperationStatus).fpcDeepCopy(operationStatus);
      }
      finally
      {
        SBUtils.freeAndNil(new Object[]{afterPars});
      }

      if (!TSBInteger.equal(operationStatus, 0)) {
        if (!SBStrUtils.stringIsEmpty(errorMessage)) {
          failureResponse(request.getOperation(), TSBInteger.assign(operationStatus), errorMessage, request.getUniqueID(), null);
        } else {
          baseFailureResponse(request.getOperation(), TSBInteger.assign(operationStatus), request.getUniqueID());
        }

        return;
      }

      if ((resultCorrelationValue != null) && (resultCorrelationValue.length != 0) && !request.getFinalIndicator()) {
        encrypt(0, oid, SBUtils.emptyArray(), iv, resultCorrelationValue, request.getUniqueID(), null, null);
      } else {
        encrypt(0, oid, resultData, iv, SBUtils.emptyArray(), request.getUniqueID(), null, null);
      }
    } catch (Throwable ex) {
      throw rethrow$(ex);
    }
  }

    @Override
    public void doFinishProcess(int ExceptionCode)
    {
        // Logging happens only when a dumper is installed and its level is not zero; the storage
        // handling below does not depend on it.
        if ((obnorix.Base.SBDumper.Dumper != null) && (obnorix.Base.SBDumper.Dumper.getLevel().fpcOrdinal() != 0) )
        {
            if (ExceptionCode != 0)
            	obnorix.Base.SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(),
            	                                     "KMIPServer", "SBKMIPBuiltInServer",
            	                                     "TElKMIPBuiltInServer", "DoFinishProcess",
            	                                     "Close storage without save changes");
            else
            	obnorix.Base.SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(),
            	                                     "KMIPServer", "SBKMIPBuiltInServer",
            	                                     "TElKMIPBuiltInServer", "DoFinishProcess",
            	                                     "Close storage with save changes");
        }
        // Changes are committed only when processing finished with a zero code; on any non-zero
        // code the storage is closed and uncommitted changes are not saved.
        if (ExceptionCode == 0)
            FStorage.commit();
        // Close runs on both paths, after commit on the success path, so the storage is never left
        // open after a request.
        FStorage.close();
    }

    @Override
    public void doGetAttributeList( TElKMIPGetAttributeListRequest Request, TSBInteger ExceptionCode)
    {
        int ObjectLocation;
        boolean ObjectIsDeleted;
        String UniqueIdentifier;
        TElStringList AttributeNames;
        short[] objType = new short[1];
        boolean[] deletedFlag = {false};

        if ((obnorix.Base.SBDumper.Dumper != null) && (obnorix.Base.SBDumper.Dumper.getLevel().fpcOrdinal() != 0) )
        {
        	obnorix.Base.SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(),
            	                                 "KMIPServer", "SBKMIPBuiltInServer",
            	                                 "TElKMIPBuiltInServer", "DoGetAttributeList",
            	                                 "Execution of the request to returns list of "+
            	                                 "the attribute names associated with a Managed " +
            	                                 "Object");
            // concat writes its result into the one-element array, which acts as an out parameter.
            String[] _temp_string_0 = new String[1];
            ArrayHelper.fillEmpty( _temp_string_0, 0 );
            _temp_string_0[0] = "";
            ArrayHelper.concat("UniqueIdentifier: ", Request.getUniqueIdentifier(), _temp_string_0);
            obnorix.Base.SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(),
            	                                 "KMIPServer", "SBKMIPBuiltInServer",
            	                                 "TElKMIPBuiltInServer", "DoGetAttributeList",
            	                                 _temp_string_0[0]);
        }
        // ExceptionCode is an out value; it is reset to 0 first so that any early return below
        // leaves either 0 or the failure response's code.
        TSBInteger.assign( 0 ).fpcDeepCopy(ExceptionCode);
        UniqueIdentifier = Request.getUniqueIdentifier();
        if (((UniqueIdentifier == null) || (UniqueIdentifier.length() == 0)) && FCanUseIDPlaceholder )
        
        // attempt to retrieve the ID placeholder first

            UniqueIdentifier = FIDPlaceholder;
        
        // This check also covers the case where the placeholder is used but is itself null or
        // empty.
        if ((UniqueIdentifier == null) || (UniqueIdentifier.length() == 0) )
        {
            TSBInteger.assign(failureResponse(Request.getOperation(),
                                              1,
                                              "UniqueIdentifier is empty",
                                              Request.getUniqueID(),
                                              null)).fpcDeepCopy(ExceptionCode);
            return;
        }
        // objType and deletedFlag are one-element arrays that findObject fills; they are only read
        // after a location other than -1 is returned.
        ObjectLocation =  findObject(UniqueIdentifier, objType, deletedFlag);
		short ObjectType = objType[0];
        ObjectIsDeleted = deletedFlag[0];
        if (ObjectLocation == -1)
        {
            TSBInteger.assign(failureResponse(Request.getOperation(),
                                              1,
                                              "Object not found",
                                              Request.getUniqueID(),
                                              null)).fpcDeepCopy(ExceptionCode);
            return;
        }
        // A found but deleted object is rejected with its own code, so a client can tell it apart
        // from a missing one.
        if (ObjectIsDeleted )
        {
            TSBInteger.assign(failureResponse(Request.getOperation(),
                                              13,
                                              "Object is archived",
                                              Request.getUniqueID(),
                                              null)).fpcDeepCopy(ExceptionCode);
            return;
        }
        // now prepare the list of all object attribute names
        AttributeNames = getAllObjectAttributeNames(ObjectType, ObjectLocation);
        // The name list is freed in finally even if building the response throws.
        try
        {
            getAttributeList(0, UniqueIdentifier, AttributeNames, Request.getUniqueID(), null, null);
        }
        finally
        {
            SBUtils.freeAndNil(new Object[] {AttributeNames});
        }
        return;
    }

    @Override
    public void doGetAttributes( TElKMIPGetAttributesRequest Request, TSBInteger ExceptionCode)
    {
        int i, ObjectLocation;
        boolean ObjectIsDeleted;
        String UniqueIdentifier;
        TElKMIPTemplateAttribute AttributesList;
        TElStringList AttributeList;
        TSBBoolean PreventRetrieval = new TSBBoolean();
        short[] objType = new short[1];
        boolean[] deletedFlag = {false};

        if ((obnorix.Base.SBDumper.Dumper != null) && (obnorix.Base.SBDumper.Dumper.getLevel().fpcOrdinal() != 0) )
        {
        	obnorix.Base.SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(),
            	                                 "KMIPServer", "SBKMIPBuiltInServer",
            	                                 "TElKMIPBuiltInServer", "DoGetAttributes",
            	                                 "Execution of the request to returns one or"+
            	                                 " more attributes associated with a Managed Object");
            String[] _temp_string_1 = new String[1];
            ArrayHelper.fillEmpty( _temp_string_1, 0 );
            _temp_string_1[0] = "";
            ArrayHelper.concat("UniqueIdentifier: ", Request.getUniqueIdentifier(), _temp_string_1);
            obnorix.Base.SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(),
            	                                 "KMIPServer", "SBKMIPBuiltInServer",
            	                                 "TElKMIPBuiltInServer", "DoGetAttributes",
            	                                 _temp_string_1[0]);
            // A count of zero or less is logged as empty; the else branch relies on at least one
            // name being present.
            if ( Request.getAttributeNamesCount() <= 0)
            	obnorix.Base.SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(),
                	                                 "KMIPServer", "SBKMIPBuiltInServer",
                	                                 "TElKMIPBuiltInServer", "DoGetAttributes",
                	                                 "Attribute Names: empty");
            else
            {
                String tmp_string = "Attribute Names: ";
                // Builds the log text so that every name except the last gets a trailing
                // separator; for names A, B and C the result is "Attribute Names: A, B, C". With a
                // single name the loop is skipped, because the count minus 2 is -1, and only the
                // append below runs.
                i=-1;
                // all names but the last one are followed by a separator
                if (Request.getAttributeNamesCount() - 2 >= 0)
                {
                    do
                    {
                        i++;
                        String[] _temp_result = new String[1];
                        ArrayHelper.fillEmpty( _temp_result, 0 );
                        _temp_result[0] = tmp_string;
                        String[] _temp_string_2 = new String[3];
                        ArrayHelper.fillEmpty( _temp_string_2, 0 );
                        _temp_string_2[0] = tmp_string;
                        _temp_string_2[1] =  Request.getAttributeName(i);
                        _temp_string_2[2] =  ", ";
                        ArrayHelper.concatArray(_temp_result, _temp_string_2);
                        tmp_string = _temp_result[0];
                    } while (Request.getAttributeNamesCount() - 2 > i);
                }

                String[] _temp_string_3 = new String[1];
                ArrayHelper.fillEmpty( _temp_string_3, 0 );
                _temp_string_3[0] = tmp_string;

                ArrayHelper.concat(tmp_string, Request.getAttributeName(Request.getAttributeNamesCount() - 1), _temp_string_3);

                tmp_string = _temp_string_3[0];
                obnorix.Base.SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(),
                	                                 "KMIPServer", "SBKMIPBuiltInServer",
                	                                 "TElKMIPBuiltInServer", "DoGetAttributes",
                	                                 tmp_string);
            }
        }
        TSBInteger.assign( 0 ).fpcDeepCopy(ExceptionCode);
        UniqueIdentifier = Request.getUniqueIdentifier();
        if (((UniqueIdentifier == null) || (UniqueIdentifier.length() == 0)) && FCanUseIDPlaceholder )
        
        // attempt to retrieve the ID placeholder first

            UniqueIdentifier = FIDPlaceholder;
        if ((UniqueIdentifier == null) || (UniqueIdentifier.length() == 0) )
        {
            TSBInteger.assign(failureResponse(Request.getOperation(),
                                              1,
                                              "UniqueIdentifier is empty",
                                              Request.getUniqueID(),
                                              null)).fpcDeepCopy(ExceptionCode);
            return;
        }
        ObjectLocation =  findObject(UniqueIdentifier, objType, deletedFlag);
		short ObjectType = objType[0];
        ObjectIsDeleted = deletedFlag[0];
        if (ObjectLocation == -1)
        {
            TSBInteger.assign(failureResponse(Request.getOperation(),
                                              1,
                                              "Object not found",
                                              Request.getUniqueID(),
                                              null)).fpcDeepCopy(ExceptionCode);
            return;
        }
        if (ObjectIsDeleted )
        {
            TSBInteger.assign(failureResponse(Request.getOperation(),
                                              13,
                                              "Object is archived",
                                              Request.getUniqueID(),
                                              null)).fpcDeepCopy(ExceptionCode);
            return;
        }
        // let the user reject the retrieval
        TSBBoolean.assign( false).fpcDeepCopy(PreventRetrieval);
        doBeforeGetAttributes(UniqueIdentifier, PreventRetrieval);
        if (TSBBoolean.assign(PreventRetrieval))
        {
            TSBInteger.assign(failureResponse(Request.getOperation(),
                                              12,
                                              "Rejected by user",
                                              Request.getUniqueID(),
                                              null )).fpcDeepCopy(ExceptionCode);
            return;
        }
        // Retrieve the list of all requested attribute names first
        AttributeList = new TElStringList();
        try
        {
            i=-1;
            // An empty request leaves AttributeList empty; the names are copied in request order,
            // and duplicates are kept.
            if (Request.getAttributeNamesCount() - 1 >= 0)
            {
                do
                {
                    i++;
                    AttributeList.add(Request.getAttributeName(i));
                } while (Request.getAttributeNamesCount() - 1 > i);
            }
            AttributesList = getAllObjectAttributes(ObjectType,
            		ObjectLocation,
            		AttributeList);
            // The nested finally blocks free the fetched attributes first and the name list last,
            // whether or not the response or the handler throws.
            try
            {
                // The handler may replace ExceptionCode; a non-zero value turns the reply into a
                // failure carrying that same code instead of the attribute list.
                doAfterGetAttributes(UniqueIdentifier, AttributesList, /*out*/ ExceptionCode);
                if (TSBInteger.assign( ExceptionCode) != 0 )
                    baseFailureResponse(Request.getOperation(), TSBInteger.assign(ExceptionCode), Request.getUniqueID());
                else
                //otherwise return the attributes
                    getAttributes(0, UniqueIdentifier, AttributesList, Request.getUniqueID(), null, null);
            } finally {
                SBUtils.freeAndNil(new Object[] {AttributesList});
            }
        }
        finally
        {
            SBUtils.freeAndNil(new Object[] {AttributeList});
        }
        return;
    }

	/**
	 * Handles a Get request. Zero is written to AResultStatus first, and every failure path
	 * overwrites it. Any Throwable is passed on through rethrow$ instead of being swallowed.
	 */
	@Override
	public void doGetObject(TElKMIPGetRequest request,
			TSBInteger AResultStatus) {
		try {
			String uid = request.getUniqueIdentifier();
			int result = 0;
			boolean archivedFlag = false;
			TSBBoolean lRejected = new TSBBoolean();
			// Logging runs only when a dumper is present and its level is not zero, so the debug
			// lines cost nothing otherwise.
			if ((SBDumper.Dumper != null)
					&& (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
				SBDumper.Dumper.writeString(
						TSBDumperDetailLevel.ddlDebug,
						this.getInternalObjectID(), "KMIPServer",
						"SBKMIPBuiltInServer", "TElKMIPBuiltInServer",
						"DoGetObject",
						"Execution of the request to returns the Managed Object specified by its Unique Identifier");
				String[] uidLine = new String[1];
				ArrayHelper.initStrings(uidLine, 0);
				uidLine[0] = "";
				ArrayHelper.concat("UniqueIdentifier: ", request.getUniqueIdentifier(),
						uidLine);
				SBDumper.Dumper.writeString(
						TSBDumperDetailLevel.ddlDebug,
						this.getInternalObjectID(),
						"KMIPServer",
						"SBKMIPBuiltInServer",
						"TElKMIPBuiltInServer",
						"DoGetObject",
						uidLine[0]);
				String[] formatLine = new String[1];
				ArrayHelper.initStrings(formatLine, 0);
				formatLine[0] = "";
				ArrayHelper.concat("Key Format Type: ",
						SBStrUtils.intToStr(request.getKeyFormatType()),
						formatLine);
				SBDumper.Dumper.writeString(
						TSBDumperDetailLevel.ddlDebug,
						this.getInternalObjectID(),
						"KMIPServer",
						"SBKMIPBuiltInServer",
						"TElKMIPBuiltInServer",
						"DoGetObject",
						formatLine[0]);
				String[] compressionLine = new String[1];
				ArrayHelper.initStrings(compressionLine, 0);
				compressionLine[0] = "";
				ArrayHelper.concat("Key Compression Type: ",
						SBStrUtils.intToStr(request.getKeyCompressionType()),
						compressionLine);
				SBDumper.Dumper.writeString(
						TSBDumperDetailLevel.ddlDebug,
						this.getInternalObjectID(),
						"KMIPServer",
						"SBKMIPBuiltInServer",
						"TElKMIPBuiltInServer",
						"DoGetObject",
						compressionLine[0]);
			}
			// Starts at success. Every branch below either leaves this zero or replaces it with a
			// failure code.
			TSBInteger.assign(result).fpcDeepCopy(AResultStatus);
			// An empty identifier is swapped for FIDPlaceholder only when FCanUseIDPlaceholder is
			// set. If the placeholder is empty too, the check below still fails with code 1.
			if ((uid == null || uid.length() == 0) && FCanUseIDPlaceholder)
				uid = FIDPlaceholder;
			if (uid == null || uid.length() == 0) {
				TSBInteger.assign(
						failureResponse(request.getOperation(),
								1,
								"UniqueIdentifier is empty",
								request.getUniqueID(), null)).fpcDeepCopy(
						AResultStatus);
			} else {
				short st[] = new short[1];
				st[0] = 0;
				boolean dl[] = new boolean[1];
				dl[0] = false;
				// st[0] and dl[0] are out-parameters filled by findObject. ind is -1 when no
				// object matches, and dl[0] reports an archived object.
				int ind = findObject(uid, st, dl);
				archivedFlag = dl[0];
				if (ind == -1) {
					TSBInteger.assign(
							failureResponse(request.getOperation(),
									1,
									"Object not found", request.getUniqueID(),
									null)).fpcDeepCopy(AResultStatus);
				} else if (archivedFlag) {
					TSBInteger.assign(
							failureResponse(request.getOperation(),
									13,
									"Object is archived", request.getUniqueID(),
									null)).fpcDeepCopy(AResultStatus);
				} else {
					int objtype = 0;
					// An error while reading "Object Type" is ignored, so objtype stays 0. That
					// value falls to the default branch and gets "Illegal object type" with code
					// 7.
					try {
						objtype = getIntegerAttributeValue(st[0], ind,
								"Object Type", 0);
					} catch (Throwable ignored) {
					}
					// Cleared before the handler runs, so a handler that never touches lRejected
					// lets the Get go ahead.
					TSBBoolean.assign(false).fpcDeepCopy(lRejected);
					doBeforeGetObject(uid, lRejected);
					if (!TSBBoolean.assign(lRejected)) {
						TElKMIPObject obj = null;
						try {
							// The outer finally frees obj on every path, including the early
							// returns inside the cases.
							switch (objtype) {
							// certificate
							case 1:
								try {
									// This clone is freed in the finally below whether or not the
									// handler or setCertificate succeeds. obj is built from it
									// before that happens.
									TElX509Certificate cert = new TElX509Certificate(
											null);
									try {
										this.FStorage
												.getCertificates(ind)
												.clone(cert, true);
										doAfterGetObject(
												uid,
												TElKMIPUtils.getObjectType(objtype),
												null,
												cert,
												AResultStatus);
										// doAfterGetObject may set a non-zero status. In that case
										// obj is not built and the base failure response is sent.
										if (!TSBInteger.equal(
												AResultStatus, 0)) {
											baseFailureResponse(
													request.getOperation(),
													TSBInteger.assign(AResultStatus),
													request.getUniqueID());
										} else {
											obj = TElKMIPUtils
													.setCertificate(
															cert,
															request.getKeyFormatType());
										}
									} finally {
										Object[] os = { cert };
										SBUtils.freeAndNil(os);
										cert = (TElX509Certificate) os[0];
									}
								} catch (Exception E) {
									TSBInteger
											.assign(failureResponse(
													request.getOperation(),
													7,
													E.getMessage(),
													request.getUniqueID(),
													null))
											.fpcDeepCopy(AResultStatus);
									// Returning here skips the "Fresh" update and getObject. The
									// status already holds code 7 with the exception message.
									return;
								}
								// Clears "Fresh" once the object has been handed out through this
								// path.
								setAttributeValue(st[0], ind, "Fresh",
										0, setBooleanValue(false));
								getObject(0, objtype, uid, obj,
										request.getUniqueID(), null,
										null);
								break;
							// symmetric key
							case 2:
								// The stored key must really be symmetric material. Otherwise the
								// request fails with code 10 and nothing is cloned.
								if (!(this.FStorage.getKeys(ind) instanceof TElSymmetricKeyMaterial)) {
									TSBInteger.assign(
											failureResponse(
													request.getOperation(),
													10,
													"Object type does not match type of cryptographic object provided",
													request.getUniqueID(),
													null)).fpcDeepCopy(
											AResultStatus);
								} else {
									try {
										TElSymmetricKeyMaterial km = (TElSymmetricKeyMaterial) this.FStorage
												.getKeys(ind).clone();
										try {
											doAfterGetObject(
													uid,
													TElKMIPUtils.getObjectType(objtype),
													km,
													null,
													AResultStatus);
											if (!TSBInteger.equal(
													AResultStatus, 0)) {
												baseFailureResponse(
														request.getOperation(),
														TSBInteger.assign(AResultStatus),
														request.getUniqueID());
											} else {
												obj = TElKMIPUtils
														.setSymmetricKey(km,
																request.getKeyFormatType());
											}
										} finally {
											Object[] os = { km };
											SBUtils.freeAndNil(os);
											km = (TElSymmetricKeyMaterial) os[0];
										}
									} catch (Exception E) {
										TSBInteger
												.assign(failureResponse(
														request.getOperation(),
														7,
														E.getMessage(),
														request.getUniqueID(),
														null))
												.fpcDeepCopy(AResultStatus);
										return;
									}
									setAttributeValue(st[0], ind, "Fresh",
											0, setBooleanValue(false));
									getObject(0, objtype, uid, obj,
											request.getUniqueID(), null,
											null);
								}
								break;
							// public key
							case 3:
								// A public key needs TElPublicKeyMaterial that reports
								// getPublicKey(). Material holding both halves can be served as
								// type 3 and also as type 4.
								if (!(this.FStorage.getKeys(ind) instanceof TElPublicKeyMaterial)
										|| !((TElPublicKeyMaterial) this.FStorage
												.getKeys(ind)).getPublicKey()) {
									TSBInteger.assign(
											failureResponse(
													request.getOperation(),
													10,
													"Object type does not match type of cryptographic object provided",
													request.getUniqueID(),
													null)).fpcDeepCopy(
											AResultStatus);
								} else {
									try {
										TElPublicKeyMaterial km = (TElPublicKeyMaterial) this.FStorage
												.getKeys(ind).clone();
										try {
											doAfterGetObject(
													uid,
													TElKMIPUtils.getObjectType(objtype),
													km,
													null,
													AResultStatus);
											if (!TSBInteger.equal(
													AResultStatus, 0)) {
												baseFailureResponse(
														request.getOperation(),
														TSBInteger.assign(AResultStatus),
														request.getUniqueID());
											} else {
												obj = TElKMIPUtils
														.setPublicKey(km,
																request.getKeyFormatType());
											}
										} finally {
											Object[] os = { km };
											SBUtils.freeAndNil(os);
											km = (TElPublicKeyMaterial) os[0];
										}
									} catch (Exception E) {
										TSBInteger
												.assign(failureResponse(
														request.getOperation(),
														7,
														E.getMessage(),
														request.getUniqueID(),
														null))
												.fpcDeepCopy(AResultStatus);
										return;
									}
									setAttributeValue(st[0], ind, "Fresh",
											0, setBooleanValue(false));
									getObject(0, objtype, uid, obj,
											request.getUniqueID(), null,
											null);
								}
								break;
							// private key
							case 4:
								// A private key needs the same class, but the check is on
								// getSecretKey() instead.
								if (!(this.FStorage.getKeys(ind) instanceof TElPublicKeyMaterial)
										|| !((TElPublicKeyMaterial) this.FStorage
												.getKeys(ind))
												.getSecretKey()) {
									TSBInteger.assign(
											failureResponse(
													request.getOperation(),
													10,
													"Object type does not match type of cryptographic object provided",
													request.getUniqueID(),
													null)).fpcDeepCopy(
											AResultStatus);
								} else {
									try {
										TElPublicKeyMaterial km = (TElPublicKeyMaterial) this.FStorage
												.getKeys(ind).clone();
										try {
											doAfterGetObject(
													uid,
													TElKMIPUtils.getObjectType(objtype),
													km,
													null,
													AResultStatus);
											if (!TSBInteger.equal(
													AResultStatus, 0)) {
												baseFailureResponse(
														request.getOperation(),
														TSBInteger.assign(AResultStatus),
														request.getUniqueID());
											} else {
												obj = TElKMIPUtils
														.setPrivateKey(km,
																request.getKeyFormatType());
											}
										} finally {
											Object[] os = { km };
											SBUtils.freeAndNil(os);
											km = (TElPublicKeyMaterial) os[0];
										}
									} catch (Exception E) {
										TSBInteger
												.assign(failureResponse(
														request.getOperation(),
														7,
														E.getMessage(),
														request.getUniqueID(),
														null))
												.fpcDeepCopy(AResultStatus);
										return;
									}
									setAttributeValue(st[0], ind, "Fresh",
											0, setBooleanValue(false));
									getObject(0, objtype, uid, obj,
											request.getUniqueID(), null,
											null);
								}
								break;
							// known object types this server does not hand out
							case 5:
							case 7:
							case 8:
							case 9:
								TSBInteger.assign(
										failureResponse(
												request.getOperation(),
												5,
												"Operation not supported",
												request.getUniqueID(), null))
										.fpcDeepCopy(AResultStatus);
								break;
							default:
								TSBInteger.assign(
										failureResponse(
												request.getOperation(),
												7,
												"Illegal object type",
												request.getUniqueID(), null))
										.fpcDeepCopy(AResultStatus);
								break;
							}
						} finally {
							if (obj != null) {
								Object[] os = { obj };
								SBUtils.freeAndNil(os);
								obj = (TElKMIPObject) os[0];
							}
						}
					} else {
						// doBeforeGetObject set lRejected, so the request gets code 12 and no
						// stored object is read.
						TSBInteger.assign(
								failureResponse(request.getOperation(),
										12,
										"Rejected by user",
										request.getUniqueID(), null)).fpcDeepCopy(AResultStatus);
					}
				}
			}
		} catch (Throwable thrown) {
			throw rethrow$(thrown);
		}

	}

	// Methods
	@Override
	public void doGetUsageAllocation(TElKMIPGetUsageAllocationRequest ARequest, TSBInteger ObjectToFree)
	{
		boolean lEnableDebug;
		String[] lTmp;
		// Logging happens only when a dumper exists and its level ordinal is non-zero.
		lEnableDebug = (SBDumper.Dumper != null);
		if (lEnableDebug)
		{
			lEnableDebug = SBDumper.Dumper.getLevel().fpcOrdinal() != 0;
		}
		if (lEnableDebug)
		{
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPBuiltInServer", "TElKMIPBuiltInServer", "DoGetUsageAllocation", "Execution of the request to obtain an allocation from the current Usage Limits value to allow the client to use the Managed Cryptographic Object for applying cryptographic protection");
			lTmp = new String[1];
			ArrayHelper.clearStrings(lTmp, 0);
			lTmp[0] = "";
			ArrayHelper.concat("UniqueIdentifier: ", ARequest.getUniqueIdentifier(), lTmp);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPBuiltInServer", "TElKMIPBuiltInServer", "DoGetUsageAllocation", lTmp[0]);
			lTmp = new String[1];
			ArrayHelper.clearStrings(lTmp, 0);
			lTmp[0] = "";
			ArrayHelper.concat("Usage Limits Count: ", SBStrUtils.intToStr(ARequest.getUsageLimitsCount()), lTmp);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPBuiltInServer", "TElKMIPBuiltInServer", "DoGetUsageAllocation", lTmp[0]);
		}
		
		// Status 5 is returned for every request, after the optional logging.
		TSBInteger.assign(failureResponse(ARequest.getOperation(), 5, 
			"Operation not supported", ARequest.getUniqueID(),  null)).fpcDeepCopy(ObjectToFree);
	}
	
	/**
	 * The result status is written to ObjectToFree, where 0 means success. The response is sent
	 * through hash() or the failure helpers.
	 */
	@Override
	public void doHash(TElKMIPHashRequest ARequest, TSBInteger ObjectToFree)
	{
		// Correlation value management:
		// - if a correlation value is provided and is not empty, find the hash state by the correlation value
		//   - if not found, return an error indicating unexpected correlation value
		//   - if found, continue the hash calculations using the found hash state
		// - else, if Init Indicator is true, generate a new correlation value
		// 
		// Init/final indicators management:
		// - if a correlation value is provided and init indicator is true, an error is returned
		// - if no correlation value is provided and final indicator is true, an error is returned
		// 
		// Cryptographic parameters checking (no correlation value provided):
		// - the KMIP hash algorithm must be within 1..13 and have a corresponding hash function,
		//   otherwise an illegal hash algorithm error is returned
		//
		// Init:
		// - save the correlation value <-> hash function pair
		// - update the hash with the provided data
		//
		// Update (init = false, final = false):
		// - use the hash function found by the correlation value for the provided portion of data
		//
		// Final (init = false, final = true):
		// - update the hash with the provided data, finish the hash calculation,
		//   remove the correlation value <-> hash function pair and return the hash data
		// 
		// Response creation:
		// - if a correlation value is present and final indicator is false, return the correlation value
		//   with an empty hash value
		// - otherwise return the hash value with an empty correlation value
	
		TSBBoolean lIsRejected;
		byte[] lNewCorrelationValue;
		byte[] lHashValue;
		byte[] lReturnCorrelationValue;
		int lHashAlg;
		boolean lEnableDebug;
		String lErrMsg;
		String[] lTmp;
		TElHashFunction lHashFunc;
	
		lErrMsg = "";
		
		lIsRejected = new TSBBoolean();
		lHashValue = new byte[0];
	
		lEnableDebug = SBDumper.Dumper != null;
		if (lEnableDebug)
		{
			lEnableDebug = SBDumper.Dumper.getLevel().fpcOrdinal() != 0;
		}
		if (lEnableDebug)
		{
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPBuiltInServer", "TElKMIPBuiltInServer", "DoHash", "Execution of the request to perform a hash operation on the data provided");
			SBKMIPAttributes.dumperKMIPCryptographicParameters(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPBuiltInServer", "TElKMIPBuiltInServer", "DoHash", ARequest.getCryptographicParameters());
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "KMIPServer", "SBKMIPBuiltInServer", "TElKMIPBuiltInServer", "DoHash", "Data:");
			SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "KMIPServer", "SBKMIPBuiltInServer", "TElKMIPBuiltInServer", "DoHash", ARequest.getData(), 0, ARequest.getData() != null ? ARequest.getData().length : 0);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPBuiltInServer", "TElKMIPBuiltInServer", "DoHash", "Correlation Value:");
			SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPBuiltInServer", "TElKMIPBuiltInServer", "DoHash", ARequest.getCorrelationValue(), 0, ARequest.getCorrelationValue() != null ? ARequest.getCorrelationValue().length : 0);
			lTmp = new String[1];
			ArrayHelper.clearStrings(lTmp, 0);
			lTmp[0] = "";
			ArrayHelper.concat("Init Indicator: ", SBUtils.sbBoolToStr(ARequest.getInitIndicator()), lTmp);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPBuiltInServer", "TElKMIPBuiltInServer", "DoHash", lTmp[0]);
			lTmp = new String[1];
			ArrayHelper.clearStrings(lTmp, 0);
			lTmp[0] = "";
			ArrayHelper.concat("Final Indicator: ", SBUtils.sbBoolToStr(ARequest.getFinalIndicator()), lTmp);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPBuiltInServer", "TElKMIPBuiltInServer", "DoHash", lTmp[0]);
		}
		
		// ObjectToFree doubles as the operation status. It stays 0 unless an exception or the
		// after-hash event sets it, and any non-zero value produces a failure response below.
		TSBInteger.assign(0).fpcDeepCopy(ObjectToFree);
		lReturnCorrelationValue = new byte[0];
		lHashFunc = null;
	
		// Init together with an existing correlation value is contradictory, so it is rejected
		// with status 4.
		if (((ARequest.getCorrelationValue() != null) && (ARequest.getCorrelationValue().length > 0)) && 
			(ARequest.getInitIndicator()))
		{
			TSBInteger.assign(failureResponse(ARequest.getOperation(), 4, 
				"Incorrect parameters", ARequest.getUniqueID(), null)).fpcDeepCopy(ObjectToFree);
			return;
		}
	
		// Final without a correlation value has no saved state to finish, so it is rejected with
		// status 4.
		if ((!(((ARequest.getCorrelationValue() != null) && (ARequest.getCorrelationValue().length != 0)))) && 
			(ARequest.getFinalIndicator()))
		{
			TSBInteger.assign(failureResponse(ARequest.getOperation(), 4, 
				"Incorrect parameters", ARequest.getUniqueID(), null)).fpcDeepCopy(ObjectToFree);
			return;
		}
	
		lNewCorrelationValue = ARequest.getCorrelationValue();
		if ((ARequest.getCorrelationValue() != null) && (ARequest.getCorrelationValue().length > 0))
		{
			// without a handler assigned, the built-in saving hash list is used
			if (FOnGetSavingHashHashFunc.method.method == null)
			{
				lHashFunc = FSavingHashList.getHashFuncByCorrelationValue(ARequest.getCorrelationValue());
			}
			else
			{
				lHashFunc = FOnGetSavingHashHashFunc.invoke(ARequest.getCorrelationValue());
			}
	
			// A continuing operation does not know the algorithm, so 0 is what the before-hash
			// event receives for update and final requests.
			if (lHashFunc != null)
			{
				// this is update or final
				lHashAlg = 0;
			}
			else
			{
				// An unknown correlation value returns status 1, and no hash function is created.
				TSBInteger.assign(failureResponse(ARequest.getOperation(), 1, "No outstanding operation with the specified Correlation Value exists", ARequest.getUniqueID(), null)).fpcDeepCopy(ObjectToFree);
				return;
			}
		}
		else
		{
			// no correlation value provided
			if (ARequest.getInitIndicator())
			{
				lNewCorrelationValue = generateCorrelationValue();
				// this is new or one-time
			}

			// the KMIP hash algorithm must be within 1..13
			if ((ARequest.getCryptographicParameters() == null) || 
				((ARequest.getCryptographicParameters().getHashAlgorithm() -1 ^ 0x80000000) >= -2147483635))
			{
				TSBInteger.assign(failureResponse(ARequest.getOperation(), 7, "Illegal hash algorithm", ARequest.getUniqueID(), null)).fpcDeepCopy(ObjectToFree);
				return;
			}

			lHashAlg = SBKMIPCommon.hashAlgorithmFromKMIP(ARequest.getCryptographicParameters().getHashAlgorithm());
	
			// 32767 means no corresponding hash algorithm
			if (lHashAlg == 32767)
			{
				TSBInteger.assign(failureResponse(ARequest.getOperation(), 7, "Illegal hash algorithm", ARequest.getUniqueID(), null)).fpcDeepCopy(ObjectToFree);
				return;
			}
	
			// A fresh function is built only when no correlation value was given, meaning a new
			// multi-part or one-time hash.
			lHashFunc = new TElHashFunction(lHashAlg, (TElCustomCryptoProvider)null);
		}
	
		// ok, now either the hash is one-time, or new with the correlation value generated, 
		// or the update or final because a corresponding save value is found (otherwise an error has been returned)
	
		TSBBoolean.assign(false).fpcDeepCopy(lIsRejected);
		// The before-hash event may replace the correlation value or reject the request. The
		// returned value is cloned and decides saving, freeing and the response below.
		TElKMIPBuiltInBeforeHashEventParams newObjectToFree_1 = new TElKMIPBuiltInBeforeHashEventParams();
		try
		{
			newObjectToFree_1.CorrelationValue = lNewCorrelationValue;
			newObjectToFree_1.Reject = TSBBoolean.assign(lIsRejected);
	
			doBeforeHash(lHashAlg, newObjectToFree_1);
	
			lNewCorrelationValue = SBBufferUtils.cloneArray(newObjectToFree_1.CorrelationValue);
			TSBBoolean.assign(newObjectToFree_1.Reject).fpcDeepCopy(lIsRejected);
		} finally {
		  {
		  Object[] tempVar_0 = new Object[]{newObjectToFree_1}; 

		  SBUtils.freeAndNil(tempVar_0); newObjectToFree_1=(TElKMIPBuiltInBeforeHashEventParams)tempVar_0[0];
		  }
		}
	
		if (!TSBBoolean.assign(lIsRejected))
		{
			try
			{
				if (ARequest.getInitIndicator())
				{
					// When no handler is assigned, the built-in list owns the hash function. When
					// a handler is assigned, storage is left to it.
					if (FOnNewSavingHash.method.method == null)
					{
						FSavingHashList.add(lNewCorrelationValue, lHashFunc);
					}
					else
					{
						FOnNewSavingHash.invoke(lNewCorrelationValue, lHashFunc);
					}
				}
	
				if ((ARequest.getData() != null) && (ARequest.getData().length > 0))
				{
					if ((lNewCorrelationValue != null) && (lNewCorrelationValue.length != 0))
					{
						// new or update; always update, because if initializing, 
						// the hash function is already prepared
						lHashFunc.update(ARequest.getData(), 0, ARequest.getData() != null ? ARequest.getData().length : 0);
					}
					else
					{
						// this is one-time; update the hash function and get the hash
						lHashFunc.update(ARequest.getData(), 0, ARequest.getData() != null ? ARequest.getData().length : 0);
						// A one-time hash has no correlation value, so it is finished here and
						// never saved. Its function is freed in the finally block below.
						lHashValue = lHashFunc.finish();
					}
				}
				else
				{
					// With no data the hash value is set to an empty array. A final request still
					// overwrites it below with the finished hash.
					lHashValue = SBUtils.emptyArray();
				}
	
				// A final request always carries a non-empty correlation value, because the check
				// above rejects final without one. So this branch never finishes a one-time hash a
				// second time.
				if (ARequest.getFinalIndicator())
				{
					lHashValue = lHashFunc.finish();
					// The pair is removed only after finish(), so the state stays findable until
					// the last data is hashed.
					if (FOnRemoveSavingHash.method.method == null)
					{
						FSavingHashList.removeByCorrelationValue(lNewCorrelationValue);
					}
					else
					{
						FOnRemoveSavingHash.invoke(lNewCorrelationValue);
					}
				}
			}
			catch (Exception e)
			{
				// Status 10 marks an exception. The message is kept and later reported in place of
				// the base failure text.
				TSBInteger.assign(10).fpcDeepCopy(ObjectToFree);
				lErrMsg = e.getMessage();
			}
			finally
			{
				// a hash function without a correlation value is not saved, so it is freed here
				if (!((lNewCorrelationValue != null) && (lNewCorrelationValue.length != 0)))
				{
					{
					Object[] tempVar_1 = new Object[]{lHashFunc}; 

					SBUtils.freeAndNil(tempVar_1); lHashFunc=(TElHashFunction)tempVar_1[0];
					}
				}
			}
	
			// The after-hash event sees the current status and may change the correlation value,
			// hash data and status. Its outputs are what the response uses.
			TElKMIPBuiltInAfterHashEventParams newObjectToFree_2 = new TElKMIPBuiltInAfterHashEventParams();
			try
			{
				newObjectToFree_2.CorrelationValue = lNewCorrelationValue;
				newObjectToFree_2.HashData = lHashValue;
				newObjectToFree_2.OperationStatus = TSBInteger.assign(ObjectToFree);
	
				doAfterHash(newObjectToFree_2);

				lReturnCorrelationValue = SBBufferUtils.cloneArray(newObjectToFree_2.CorrelationValue);
				lHashValue = SBBufferUtils.cloneArray(newObjectToFree_2.HashData);
				TSBInteger.assign(newObjectToFree_2.OperationStatus).fpcDeepCopy(ObjectToFree);
			} finally {
			  {
			  Object[] tempVar_2 = new Object[]{newObjectToFree_2}; 

			  SBUtils.freeAndNil(tempVar_2); newObjectToFree_2=(TElKMIPBuiltInAfterHashEventParams)tempVar_2[0];
			  }
			}
	
			// A non-zero status returns here before any hash response is sent. A message is used
			// only when one was captured from an exception.
			if (!TSBInteger.equal(ObjectToFree, 0))
			{
				if (!SBStrUtils.stringIsEmpty(lErrMsg))
				{
					failureResponse(ARequest.getOperation(), TSBInteger.assign(ObjectToFree), lErrMsg, ARequest.getUniqueID(), null);
				}
				else
				{
					baseFailureResponse(ARequest.getOperation(), TSBInteger.assign(ObjectToFree), ARequest.getUniqueID());
				}
				return;
			}
	
			// While a correlation value is returned and the request is not final, only the
			// correlation value goes back and the hash stays empty. Otherwise the hash goes back
			// with an empty correlation value.
			if ((lReturnCorrelationValue != null) && (lReturnCorrelationValue.length != 0) && !ARequest.getFinalIndicator())
			{
				// the operation is not finished yet: return the correlation value only
				hash(0, SBUtils.emptyArray(), lReturnCorrelationValue, ARequest.getUniqueID(), 
					null, null);
			}
			else
			{
				hash(0, lHashValue, SBUtils.emptyArray(), ARequest.getUniqueID(), 
					null, null);
			}
		}
		else
		{
			// Status 12 is returned when the before-hash event set Reject.
			TSBInteger.assign(failureResponse(ARequest.getOperation(), 12, "Rejected by user", ARequest.getUniqueID(), null)).fpcDeepCopy(ObjectToFree);
		}
	}

	@Override
	public void doJoinSplitKey(TElKMIPJoinSplitKeyRequest ARequest, TSBInteger ObjectToFree)
	{
		boolean lEnableDebug;
		int i;
		String lStr;
		String[] lTmp;
		String[] lParts;
		lEnableDebug = SBDumper.Dumper != null;
		if (lEnableDebug)
		{
			lEnableDebug = SBDumper.Dumper.getLevel().fpcOrdinal() != 0;
		}
		if (lEnableDebug)
		{
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPBuiltInServer", "TElKMIPBuiltInServer", "DoJoinSplitKey", "Execution of the request to generate a new split key and register all the splits as individual new Managed Cryptographic Objects");
			lTmp = new String[1];
			ArrayHelper.clearStrings(lTmp, 0);
			lTmp[0] = "";
			ArrayHelper.concat("Object Type: ", SBStrUtils.intToStr(ARequest.getObjectType()), lTmp);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPBuiltInServer", "TElKMIPBuiltInServer", "DoJoinSplitKey", lTmp[0]);
	
			if (ARequest.getUniqueIdentifiersCount() > 0)
			{
				lStr = "UniqueIdentifiers: ";
	
				// Every identifier except the last is appended with ", ". The last one is added
				// below without a separator, so 3 ids give "UniqueIdentifiers: a, b, c".
				for (int stmp = 0, stop = ARequest.getUniqueIdentifiersCount() - 2; stmp <= stop; stmp++)
				{
					i = stmp;
					lTmp = new String[1];
					ArrayHelper.clearStrings(lTmp, 0);
					lTmp[0] = lStr;
					lParts = new String[3];
					ArrayHelper.clearStrings(lParts, 0);
					lParts[0] = lStr;
					lParts[1] = ARequest.getUniqueIdentifiers(i);
					lParts[2] = ", ";
					ArrayHelper.concatAll(lTmp, lParts);
					lStr = lTmp[0];
				}
	
				lTmp = new String[1];
				ArrayHelper.clearStrings(lTmp, 0);
				lTmp[0] = lStr;
				ArrayHelper.concat(lStr, ARequest.getUniqueIdentifiers(ARequest.getUniqueIdentifiersCount() - 1), lTmp);
				lStr = lTmp[0];
	
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPBuiltInServer", "TElKMIPBuiltInServer", "DoJoinSplitKey", lStr);
			}
			else
			{
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPBuiltInServer", "TElKMIPBuiltInServer", "DoJoinSplitKey", "UniqueIdentifiers: empty");
			}
	
			lTmp = new String[1];
			ArrayHelper.clearStrings(lTmp, 0);
			lTmp[0] = "";
			ArrayHelper.concat("Secret Data Type: ", SBStrUtils.intToStr(ARequest.getSecretDataType()), lTmp);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPBuiltInServer", "TElKMIPBuiltInServer", "DoJoinSplitKey", lTmp[0]);
			if (ARequest.getTemplateAttribute().getCount() > 0)
			{
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPBuiltInServer", "TElKMIPBuiltInServer", "DoJoinSplitKey", "Template Attributes:");
	
				for (int stmp = 0, stop = ARequest.getTemplateAttribute().getCount() - 1; stmp <= stop; stmp++)
				{
					i = stmp;
					SBKMIPAttributes.dumperKMIPAttribute(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPBuiltInServer", "TElKMIPBuiltInServer", "DoJoinSplitKey", ARequest.getTemplateAttribute().getItems(i));
				}
			}
			else
			{
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPBuiltInServer", "TElKMIPBuiltInServer", "DoJoinSplitKey", "Template Attributes: empty");
			}
		}
	
		// Status 5 is returned, and unlike the other unsupported operation no unique ID is passed.
		TSBInteger.assign(failureResponse(ARequest.getOperation(), 5, "Operation not supported", null, null)).fpcDeepCopy(ObjectToFree);
	}

	@Override
	public void doLocate(TElKMIPLocateRequest request, TSBInteger failureCode) {
		/* Local variables declaration */
		TElStringList filterednames;
		String c;
		int errcode;
		TSBBoolean doDefaultProcessing;
		int[] certIDs;
		int[] SKids;
		int[] symmIDs;
		int[][] ids;
		short ot;
		int ss;
		boolean og;
		int i1, i2;
		ArrayList sparams;
		boolean match;
		int cnt;
		int idCount;
		TElKMIPObjectTypeAttribute attr;

		try {
			doDefaultProcessing = new TSBBoolean();
			certIDs = new int[0];
			symmIDs = new int[0];
			SKids = new int[0];
			if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPBuiltInServer", "TElKMIPBuiltInServer", "DoLocate", "Execution of the request to search for one or more Managed Objects, depending on the attributes specified in the request");
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPBuiltInServer", "TElKMIPBuiltInServer", "DoLocate", "Maximum Items: " + SBStrUtils.intToStr(request.getMaximumItems()));
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPBuiltInServer", "TElKMIPBuiltInServer", "DoLocate", "Offset Items: " + SBStrUtils.intToStr(request.getOffsetItems()));
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPBuiltInServer", "TElKMIPBuiltInServer", "DoLocate", "Storage Status Mask: " + SBStrUtils.intToStr(request.getStorageStatusMask()));
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPBuiltInServer", "TElKMIPBuiltInServer", "DoLocate", "Object Group Member: " + SBStrUtils.intToStr(request.getObjectGroupMember()));
				if (request.getAttributes().getCount() <= 0) {
					SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPBuiltInServer", "TElKMIPBuiltInServer", "DoLocate", "Attributes: empty");
				} else {
					SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPBuiltInServer", "TElKMIPBuiltInServer", "DoLocate", "Attributes:");
					i1 = 0;
					cnt = request.getAttributes().getCount() - 1;
					if (cnt >= 0) {
						do {
							SBKMIPAttributes.dumperKMIPAttribute(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPBuiltInServer", "TElKMIPBuiltInServer", "DoLocate", request.getAttributes().getItem(i1));
							i1++;
						} while (!(cnt == i1 - 1));
					}
				}
			}
			// Reset first so every early return leaves a code the caller can rely on.
			TSBInteger.assign(0).fpcDeepCopy(failureCode);
			// Without an Object Type attribute ot is 0, which searches every object kind in the
			// default branch.
			attr = (TElKMIPObjectTypeAttribute)request.getAttributes().getItemByName("Object Type", 0);
			if ((attr == null)) {
				ot = 0;
			} else {
				ot = TElKMIPUtils.getObjectType(attr.getValue());
			}/*object type*/
			// Bit 1 alone gives 1, bit 2 alone gives 2, both give 0, and neither also gives 1.
			if (((request.getStorageStatusMask() & 1) == 0) || ((request.getStorageStatusMask() & 2) == 0)) {
				if ((request.getStorageStatusMask() & 2) == 0) {
					ss = 1;
				} else {
					ss = 2;
				}
			} else {
				ss = 0;
			}/*status mask*/
			og = request.getObjectGroupMember() == 1;

			sparams = new ArrayList();
			try {
				/* generate attribute requests to pass for search */
				cnt = request.getAttributes().getCount() - 1;
				for (i2 = 0; i2 <= cnt; i2++) {
					match = false;
					// Names in sparams are unique, so at most one parameter matches each
					// attribute.
					for (i1 = 0; i1 <= sparams.getCount() - 1; i1++) {
						TElKMIPSearchParam param = (TElKMIPSearchParam)sparams.getItem(i1);
						if ((SBStrUtils.stringEquals(request.getAttributes().getItem(i2).getName(), param.getName()))) {
							/* a repeated attribute widens an integer (1) or date-time (2) parameter into an interval, only once */
							if ((param.getDataType() != 1 && param.getDataType() != 2) || param.getCount() == 2) {
								errcode = failureResponse(request.getOperation(), 7, "Incorrect attributes for search", request.getUniqueID(), null);
								TSBInteger.assign(errcode).fpcDeepCopy(failureCode);
								return;
							}
							// Data type is 1 or 2 here, so anything but 1 is date-time. A value
							// not earlier than the stored minimum becomes the maximum, otherwise
							// the new minimum: integers 10 then 5 give the range 5 to 10.
							if (param.getDataType() != 1) {
								if (!SBDateUtils.dateTimeAfter(param.getMinDateTimeValue(), ((TElKMIPDateTimeAttribute)request.getAttributes().getItem(i2)).getValue())) {
									param.setMaxDateTimeValue(((TElKMIPDateTimeAttribute)request.getAttributes().getItem(i2)).getValue());
								} else {
									param.setMinDateTimeValue(((TElKMIPDateTimeAttribute)request.getAttributes().getItem(i2)).getValue());
								}
							} else if (((TElKMIPIntegerAttribute)request.getAttributes().getItem(i2)).getValue() >= param.getMinIntValue()) {
								param.setMaxIntValue(((TElKMIPIntegerAttribute)request.getAttributes().getItem(i2)).getValue());
							} else {
								param.setMinIntValue(((TElKMIPIntegerAttribute)request.getAttributes().getItem(i2)).getValue());
							}
							param.setCount(param.getCount() + 1);
							match = true;
						}
					}

					if (!(match)) {
						// Data type codes: 0 string, 1 integer, 2 date-time, 3 boolean, 4 anything
						// else as bytes. A single value starts as a range with equal minimum and
						// maximum.
						TElKMIPSearchParam newParam = (TElKMIPSearchParam)sparams.getItem(sparams.add_2(new TElKMIPSearchParam()));
						newParam.setName(request.getAttributes().getItem(i2).getName());
						newParam.setCount(1);
						newParam.setMultiple(request.getAttributes().getItem(i2).getMultiple());
						if ((request.getAttributes().getItem(i2) instanceof TElKMIPStringAttribute)) {
							newParam.setDataType((short) 0);
							newParam.setStringValue(((TElKMIPStringAttribute)request.getAttributes().getItem(i2)).getValue());
						} else if ((request.getAttributes().getItem(i2) instanceof TElKMIPIntegerAttribute)) {
							newParam.setDataType((short) 1);
							newParam.setMinIntValue(((TElKMIPIntegerAttribute)request.getAttributes().getItem(i2)).getValue());
							newParam.setMaxIntValue(newParam.getMinIntValue());
						} else if ((request.getAttributes().getItem(i2) instanceof TElKMIPDateTimeAttribute)) {
							newParam.setDataType((short) 2);
							newParam.setMinDateTimeValue(((TElKMIPDateTimeAttribute)request.getAttributes().getItem(i2)).getValue());
							newParam.setMaxDateTimeValue(newParam.getMinDateTimeValue());
						} else if ((request.getAttributes().getItem(i2) instanceof TElKMIPBooleanAttribute)) {
							newParam.setDataType((short) 3);
							newParam.setBoolValue(((TElKMIPBooleanAttribute)request.getAttributes().getItem(i2)).getValue());
						} else {
							newParam.setDataType((short) 4);
							newParam.setByteValue(attributeToByteArray(request.getAttributes().getItem(i2)));
						}
					}
				}

				/* do the actual search */
				TSBBoolean.assign(false).fpcDeepCopy(doDefaultProcessing);
				doBeforeList(ot, (short) ss, og, doDefaultProcessing);
				// The flag is cleared just before the handler runs, so a handler that sets it true
				// rejects the request with code 12.
				if ((TSBBoolean.assign(doDefaultProcessing))) {
					errcode = failureResponse(request.getOperation(), 12, "Rejected by user", request.getUniqueID(), null);
					TSBInteger.assign(errcode).fpcDeepCopy(failureCode);
					return;
				}

				filterednames = new TElStringList();
				try {
					c = "";
					cnt = 0;
					try {
						/* assemble list of found objects */
						switch (ot) {
							case 1: {
								// The one-element array lets getObjectList hand back a replaced id
								// array.
								ids = new int[1][];
								ids[0] = symmIDs;
								getObjectList((short) 0, (short) ss, og, sparams, ids);
								symmIDs = ids[0];
								certIDs = new int[0];
								SKids = new int[0];
								break;
							}
							case 2:
							case 3:
							case 4: {
								ids = new int[1][];
								ids[0] = certIDs;
								getObjectList((short) 1, (short) ss, og, sparams, ids);
								certIDs = ids[0];
								symmIDs = new int[0];
								SKids = new int[0];
								break;
							}
							// Names are collected as kind 1, then kind 0, then kind 2, and offset
							// and maximum apply to that combined order.
							default: {
								ids = new int[1][];
								ids[0] = certIDs;
								getObjectList((short) 1, (short) ss, og, sparams, ids);
								certIDs = ids[0];
								ids = new int[1][];
								ids[0] = symmIDs;
								getObjectList((short) 0, (short) ss, og, sparams, ids);
								symmIDs = ids[0];
								ids = new int[1][];
								ids[0] = SKids;
								getObjectList((short) 2, (short) ss, og, sparams, ids);
								SKids = ids[0];
							}
						}
						// cnt is the total before offset and maximum, and is what locate reports.
						cnt = (certIDs == null ? 0 : certIDs.length) + (symmIDs == null ? 0 : symmIDs.length);
						cnt = cnt + (SKids == null ? 0 : SKids.length);
						idCount = (certIDs != null ? certIDs.length : 0);
						for (i1 = 0; i1 <= idCount - 1; i1++) {
							filterednames.add(getStringAttributeValue((short) 1, certIDs[i1], "Unique Identifier", 0));
						}

						idCount = (symmIDs != null ? symmIDs.length : 0);
						for (i1 = 0; i1 <= idCount - 1; i1++) {
							filterednames.add(getStringAttributeValue((short) 0, symmIDs[i1], "Unique Identifier", 0));
						}

						idCount = (SKids != null ? SKids.length : 0);
						for (i1 = 0; i1 <= idCount - 1; i1++) {
							filterednames.add(getStringAttributeValue((short) 2, SKids[i1], "Unique Identifier", 0));
						}

						/* apply offset and maximum */
						for (i1 = 0; i1 <= request.getOffsetItems() - 1; i1++) {
							if (!(filterednames.getCount() > 0)) {
								break;
							}
							filterednames.removeAt(0);
						}
						// A maximum of zero or less means no limit. With 7 found, offset 2 and
						// maximum 3, the third to fifth names remain and cnt stays 7.
						if (request.getMaximumItems() > 0) {
							while (request.getMaximumItems() < filterednames.getCount()) {
								filterednames.removeAt(filterednames.getCount() - 1);
							}
						}
					} catch (java.lang.Exception E) {
						// A failure here still reaches doAfterList with whatever names were
						// gathered, carrying code 10 and the exception message.
						TSBInteger.assign(10).fpcDeepCopy(failureCode);
						c = E.getMessage();
					}

					/* send the reply */
					doAfterList(ot, (short) ss, og, filterednames, failureCode);
					// doAfterList may change failureCode, so the reply is chosen only after it
					// returns.
					if (TSBInteger.equal(failureCode, 0)) {
						locate(0, filterednames, cnt, request.getUniqueID(), null, null);
					} else {
						// The exception message is used when present. Otherwise the reply carries
						// only the code.
						if (!(SBStrUtils.stringIsEmpty(c))) {
							failureResponse(request.getOperation(), TSBInteger.assign(failureCode), c, request.getUniqueID(), null);
						} else {
							baseFailureResponse(request.getOperation(), TSBInteger.assign(failureCode), request.getUniqueID());
						}
					}
				} finally {
					// Both lists are released on every path, including the early returns.
					SBUtils.freeAndNil(new Object[] {filterednames});
				}
			} finally {
				SBUtils.freeAndNil(new Object[] {sparams});
			}
		} catch (Throwable thrown) {
			throw rethrow$(thrown);
		}
	}
	
	/**
	* Executes a request to perform message authentication code (MAC) operation on the provided data using a Managed Cryptographic Object as the key for the MAC operation
	*/
	@Override
	public void doMAC(TElKMIPMACRequest request, TSBInteger operationStatus)
	{
		byte[] macData;
		int O;
		TElHashFunction hashFunc;
		int algorithm;
		TSBBoolean rejected = new TSBBoolean();
		String errorMessage = "";
		macData = new byte[0];
		byte[] correlationValue;
		int cryptographicUsageMask;
		// Request details are dumped only at a nonzero dumper level. The raw data is written at
		// trace level only.
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
		{
			TSBDumperDetailLevel ddlDebug = TSBDumperDetailLevel.ddlDebug;
			TSBDumperDetailLevel ddlTrace = TSBDumperDetailLevel.ddlTrace;
			SBDumper.Dumper.writeString(ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPBuiltInServer", "TElKMIPBuiltInServer", "DoMAC", "Execution of the request to perform message authentication code (MAC) operation on the provided data using a Managed Cryptographic Object as the key for the MAC operation");
			String[] uniqueIdentifierLine = new String[1];
			ArrayHelper.initString(uniqueIdentifierLine, 0);
			uniqueIdentifierLine[0] = "";
			ArrayHelper.concat("UniqueIdentifier: ", request.getUniqueIdentifier(), uniqueIdentifierLine);
			SBDumper.Dumper.writeString(ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPBuiltInServer", "TElKMIPBuiltInServer", "DoMAC", uniqueIdentifierLine[0]);
			SBKMIPAttributes.dumperKMIPCryptographicParameters(ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPBuiltInServer", "TElKMIPBuiltInServer", "DoMAC", request.getCryptographicParameters());
			SBDumper.Dumper.writeString(ddlTrace, getInternalObjectID(), "KMIPServer", "SBKMIPBuiltInServer", "TElKMIPBuiltInServer", "DoMAC", "Data:");
			SBDumper.Dumper.writeBinary(ddlTrace, getInternalObjectID(), "KMIPServer", "SBKMIPBuiltInServer", "TElKMIPBuiltInServer", "DoMAC", request.getData(), 0, request.getData() != null ? request.getData().length : 0);
			SBDumper.Dumper.writeString(ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPBuiltInServer", "TElKMIPBuiltInServer", "DoMAC", "Correlation Value:");
			SBDumper.Dumper.writeBinary(ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPBuiltInServer", "TElKMIPBuiltInServer", "DoMAC", request.getCorrelationValue(), 0, request.getCorrelationValue() != null ? request.getCorrelationValue().length : 0);
			String[] initIndicatorLine = new String[1];
			ArrayHelper.initString(initIndicatorLine, 0);
			initIndicatorLine[0] = "";
			ArrayHelper.concat("Init Indicator: ", SBUtils.sbBoolToStr(request.getInitIndicator()), initIndicatorLine);
			SBDumper.Dumper.writeString(ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPBuiltInServer", "TElKMIPBuiltInServer", "DoMAC", initIndicatorLine[0]);
			String[] finalIndicatorLine = new String[1];
			ArrayHelper.initString(finalIndicatorLine, 0);
			finalIndicatorLine[0] = "";
			ArrayHelper.concat("Final Indicator: ", SBUtils.sbBoolToStr(request.getFinalIndicator()), finalIndicatorLine);
			SBDumper.Dumper.writeString(ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPBuiltInServer", "TElKMIPBuiltInServer", "DoMAC", finalIndicatorLine[0]);
		}
		
		// Status starts at 0; each early exit overwrites it with the failure response result.
		TSBInteger.assign(0).fpcDeepCopy(operationStatus);
		
		String uniqueIdentifier = request.getUniqueIdentifier();
		// The ID placeholder stands in for an empty identifier only when its use is enabled.
		if (((uniqueIdentifier == null || uniqueIdentifier.length() == 0)) && FCanUseIDPlaceholder)
		{
			uniqueIdentifier = FIDPlaceholder;
		}
		
		if (uniqueIdentifier == null || uniqueIdentifier.length() == 0)
		{
			TSBInteger.assign(failureResponse(request.getOperation(), 1, "UniqueIdentifier is empty", request.getUniqueID(), null)).fpcDeepCopy(operationStatus);
			return;
		}
		short[] handle = new short[] {0};
		boolean[] archived = new boolean[] {false};
		// findObject returns -1 when nothing matches; the handle and archived flag come back
		// through one-element arrays.
		O = findObject(uniqueIdentifier, handle, archived);
		short objHandle = handle[0];
		boolean objArchived = archived[0];
		if (O == -1)
		{
			TSBInteger.assign(failureResponse(request.getOperation(), 1, "Object not found", request.getUniqueID(), null)).fpcDeepCopy(operationStatus);
			return;
		}
		if (objArchived)
		{
			TSBInteger.assign(failureResponse(request.getOperation(), 13, "Object is archived", request.getUniqueID(), null)).fpcDeepCopy(operationStatus);
			return;
		}
		else
		{
			// state 2 is Active; a failed lookup counts as not active
			boolean isActive;
			try
			{
				isActive = getObjectState(objHandle, O) == 2;
			}
			catch (Throwable E)
			{
				isActive = false;
			}
			if (!isActive)
			{
				TSBInteger.assign(failureResponse(request.getOperation(), 12, "Object is not in Active state", request.getUniqueID(), null)).fpcDeepCopy(operationStatus);
				return;
			}
		}
		// An empty date skips the check; a start date still in the future rejects the request.
		Date date = getDateTimeAttributeValue(objHandle, O, "Process Start Date", 0);
		if ((!SBDateUtils.isEmptyDateTime(date)) && (SBDateUtils.dateTimeAfter(date, SBDateUtils.dateTimeNow())))
		{
			TSBInteger.assign(failureResponse(request.getOperation(), 12, "Object Process Start Date is less than current date", request.getUniqueID(), null)).fpcDeepCopy(operationStatus);
			return;
		}
		// Once this date has passed, the object can no longer be used for MAC.
		date = getDateTimeAttributeValue(objHandle, O, "Protect Stop Date", 0);
		if ((!SBDateUtils.isEmptyDateTime(date)) && (SBDateUtils.dateTimeAfter(SBDateUtils.dateTimeNow(), date)))
		{
			TSBInteger.assign(failureResponse(request.getOperation(), 12, "Object Process Stop Date is greater than current date", request.getUniqueID(), null)).fpcDeepCopy(operationStatus);
			return;
		}
		// object type 2 is a symmetric key; a failed lookup counts as a mismatch
		boolean isSymmetricKey;
		try
		{
			isSymmetricKey = getIntegerAttributeValue(objHandle, O, "Object Type", 0) == 2;
		}
		catch (Throwable E)
		{
			isSymmetricKey = false;
		}
		if (!isSymmetricKey)
		{
			TSBInteger.assign(failureResponse(request.getOperation(), 12, "Object specified is not able to be used for generate MAC", request.getUniqueID(), null)).fpcDeepCopy(operationStatus);
			return;
		}
		try
		{
			// A failed read counts as an empty mask, which fails the MAC Generate check below.
			cryptographicUsageMask = getIntegerAttributeValue(objHandle, O, "Cryptographic Usage Mask", 0);
		}
		catch (Throwable E)
		{
			cryptographicUsageMask = 0;
		}
		// 0x80: MAC Generate usage
		if ((cryptographicUsageMask & 0x80) == 0)
		{
			TSBInteger.assign(failureResponse(request.getOperation(), 12, "Object specified is not able to be used for generate MAC", request.getUniqueID(), null)).fpcDeepCopy(operationStatus);
			return;
		}
		correlationValue = request.getCorrelationValue();
		// A correlation value combined with Init Indicator is refused, and so is Final Indicator
		// without a correlation value. So a stream starts with Init and no correlation value, and
		// must finish with the correlation value returned earlier.
		if (((correlationValue == null || correlationValue.length == 0)) || (!request.getInitIndicator()))
		{
			correlationValue = request.getCorrelationValue();
			if (((correlationValue == null || correlationValue.length == 0)) && (request.getFinalIndicator()))
			{
				TSBInteger.assign(failureResponse(request.getOperation(), 4, "Incorrect parameters", request.getUniqueID(), null)).fpcDeepCopy(operationStatus);
				return;
			}
		}
		else
		{
			TSBInteger.assign(failureResponse(request.getOperation(), 4, "Incorrect parameters", request.getUniqueID(), null)).fpcDeepCopy(operationStatus);
			return;
		}
		correlationValue = request.getCorrelationValue();
		// A continuing stream reuses the saved hash function. The algorithm is not looked up again
		// and reaches doBeforeMAC as 0.
		if (correlationValue != null && correlationValue.length > 0)
		{
			if (FOnGetSavingHashHashFunc.method.method != null)
			{
				hashFunc = FOnGetSavingHashHashFunc.invoke(correlationValue);
			}
			else
			{
				hashFunc = FSavingHashList.getHashFuncByCorrelationValue(correlationValue);
			}
			if (hashFunc == null)
			{
				TSBInteger.assign(failureResponse(request.getOperation(), 1, "No outstanding operation with the specified Correlation Value exists", request.getUniqueID(), null)).fpcDeepCopy(operationStatus);
				return;
			}
			algorithm = 0;
		}
		else
		{
			if (request.getInitIndicator())
			{
				correlationValue = generateCorrelationValue();
			}
			if (request.getCryptographicParameters() == null)
			{
				// With no parameters in the request, the object's own Cryptographic Parameters
				// attribute supplies the algorithm. It is freed once the algorithm is read.
				TElKMIPCryptographicParametersAttribute cryptographicParameters = (TElKMIPCryptographicParametersAttribute)getKMIPAttribute(objHandle, O, "Cryptographic Parameters", 0);
				if (cryptographicParameters == null)
				{
					TSBInteger.assign(failureResponse(request.getOperation(), 7, "Cryptographic parameters not set", request.getUniqueID(), null)).fpcDeepCopy(operationStatus);
					return;
				}
				algorithm = SBKMIPCommon.hmacAlgorithmFromKMIP(cryptographicParameters.getCryptographicAlgorithm());
				SBUtils.freeAndNil(new Object[] {cryptographicParameters});
			}
			else
			{
				algorithm = SBKMIPCommon.hmacAlgorithmFromKMIP(request.getCryptographicParameters().getCryptographicAlgorithm());
			}
			// 32767 is what this code treats as a cryptographic algorithm with no HMAC mapping.
			if (algorithm == 32767)
			{
				TSBInteger.assign(failureResponse(request.getOperation(), 7, "Illegal HMAC algorithm", request.getUniqueID(), null)).fpcDeepCopy(operationStatus);
				return;
			}
			// The key material at storage index O must be symmetric, or no HMAC key can be built
			// from it.
			if (!(FStorage.getKeys(O) instanceof TElSymmetricKeyMaterial))
			{
				TSBInteger.assign(failureResponse(request.getOperation(), 10, "Object type does not match type of cryptographic object provided", request.getUniqueID(), null)).fpcDeepCopy(operationStatus);
				return;
			}
			TElHMACKeyMaterial key = new TElHMACKeyMaterial(null);
			// The key bytes are cloned, so the HMAC key does not share the stored object's buffer.
			key.setKey(SBBufferUtils.cloneArray(((TElSymmetricKeyMaterial)(FStorage.getKeys(O))).getKey()));
			hashFunc = new TElHashFunction(algorithm, key);
		}
		
		TSBBoolean.assign(false).fpcDeepCopy(rejected);
		TElKMIPBuiltInBeforeMACEventParams eventParams = new TElKMIPBuiltInBeforeMACEventParams();
		try
		{
			eventParams.CorrelationValue = correlationValue;
			eventParams.Reject = TSBBoolean.assign(rejected);
			doBeforeMAC(uniqueIdentifier, algorithm, eventParams);
			// The before-event handler may replace the correlation value or set Reject; the value
			// is cloned back before use.
			correlationValue = SBBufferUtils.cloneArray(eventParams.CorrelationValue);
			TSBBoolean.assign(eventParams.Reject).fpcDeepCopy(rejected);
		}
		finally
		{
			SBUtils.freeAndNil(new Object[] {eventParams});
		}
		if (!TSBBoolean.assign(rejected))
		{
			try
			{
				// Registering before any data is fed lets the next request with this correlation
				// value find the same hash function.
				if (request.getInitIndicator())
				{
					if (FOnNewSavingHash.method.method != null)
					{
						FOnNewSavingHash.invoke(correlationValue, hashFunc);
					}
					else
					{
						FSavingHashList.add(correlationValue, hashFunc);
					}
				}
				if (request.getData() != null && request.getData().length > 0)
				{
					// With no correlation value the request is one-shot, so the MAC is finished at
					// once. Otherwise the data only feeds the running hash, and the MAC comes with
					// the Final request.
					if (correlationValue == null || correlationValue.length == 0)
					{
						hashFunc.update(request.getData(), 0, request.getData() != null ? request.getData().length : 0);
						macData = hashFunc.finish();
					}
					else
					{
						hashFunc.update(request.getData(), 0, request.getData() != null ? request.getData().length : 0);
					}
				}
				else
				{
					macData = SBUtils.emptyArray();
				}
				// Finishing and unregistering happen together, so the correlation value cannot be
				// used after the Final request.
				if (request.getFinalIndicator())
				{
					macData = hashFunc.finish();
					if (FOnRemoveSavingHash.method.method != null)
					{
						FOnRemoveSavingHash.invoke(correlationValue);
					}
					else
					{
						FSavingHashList.removeByCorrelationValue(correlationValue);
					}
				}
			}
			catch (Exception E)
			{
				// Status 10 and the message are only recorded here; the failure response is built
				// after the after-event, which may still change the status.
				TSBInteger.assign(10).fpcDeepCopy(operationStatus);
				errorMessage = E.getMessage();
			}
			finally
			{
				// A hash function tied to a correlation value stays alive, owned by the saving
				// list or the hooks, for later requests. Only a one-shot hash function is freed
				// here.
				if ((correlationValue == null || correlationValue.length == 0))
				{
					SBUtils.freeAndNil(new Object[] {hashFunc});
				}
			}
		}
		else
		{
			TSBInteger.assign(failureResponse(request.getOperation(), 12, "Rejected by user", request.getUniqueID(), null)).fpcDeepCopy(operationStatus);
			return;
		}
		
		TElKMIPBuiltInAfterMACEventParams afterEventParams = new TElKMIPBuiltInAfterMACEventParams();
		try
		{
			afterEventParams.CorrelationValue = correlationValue;
			afterEventParams.MACData = macData;
			// The handler may replace the correlation value, the MAC data and the status; the
			// copies taken back are what the response uses.
			afterEventParams.OperationStatus = TSBInteger.assign(operationStatus);
			doAfterMAC(uniqueIdentifier, afterEventParams);
			correlationValue = SBBufferUtils.cloneArray(afterEventParams.CorrelationValue);
			macData = SBBufferUtils.cloneArray(afterEventParams.MACData);
			TSBInteger.assign(afterEventParams.OperationStatus).fpcDeepCopy(operationStatus);
		}
		finally
		{
			SBUtils.freeAndNil(new Object[] {afterEventParams});
		}
		if (!TSBInteger.equal(operationStatus, 0))
		{
			if (!SBStrUtils.stringIsEmpty(errorMessage))
			{
				failureResponse(request.getOperation(), TSBInteger.assign(operationStatus), errorMessage, request.getUniqueID(), null);
			}
			else
			{
				baseFailureResponse(request.getOperation(), TSBInteger.assign(operationStatus), request.getUniqueID());
			}
			return;
		}
		// A stream that is not yet final answers with the correlation value and an empty MAC. A
		// finished or one-shot request answers with the MAC and no correlation value.
		if ((correlationValue != null && correlationValue.length > 0) && (!request.getFinalIndicator()))
		{
			mac(0, uniqueIdentifier, SBUtils.emptyArray(), correlationValue, request.getUniqueID(), null, null);
		}
		else
		{
			mac(0, uniqueIdentifier, macData, SBUtils.emptyArray(), request.getUniqueID(), null, null);
		}
	}
	@Override
	public void doMACVerify(TElKMIPMACVerifyRequest request, TSBInteger response) {
		TSBBoolean rejected;
		TSBBoolean verified;
		rejected = new TSBBoolean();
		verified = new TSBBoolean();
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPBuiltInServer", "TElKMIPBuiltInServer", "DoMACVerify", "Execution of the request to perform message authentication code (MAC) verify operation on the provided data using a Managed Cryptographic Object as the key for the MAC verify operation");
			String[] idText = new String[1];
			ArrayHelper.initStrings(idText, 0);
			idText[0] = "";
			ArrayHelper.concat("UniqueIdentifier: ", request.getUniqueIdentifier(), idText);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPBuiltInServer", "TElKMIPBuiltInServer", "DoMACVerify", idText[0]);
			SBKMIPAttributes.dumperKMIPCryptographicParameters(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPBuiltInServer", "TElKMIPBuiltInServer", "DoMACVerify", request.getCryptographicParameters());
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "KMIPServer", "SBKMIPBuiltInServer", "TElKMIPBuiltInServer", "DoMACVerify", "Data:");
			SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "KMIPServer", "SBKMIPBuiltInServer", "TElKMIPBuiltInServer", "DoMACVerify", request.getData(), 0, request.getData() != null ? request.getData().length : 0);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPBuiltInServer", "TElKMIPBuiltInServer", "DoMACVerify", "MAC Data:");
			SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPBuiltInServer", "TElKMIPBuiltInServer", "DoMACVerify", request.getMacData(), 0, request.getMacData() != null ? request.getMacData().length : 0);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPBuiltInServer", "TElKMIPBuiltInServer", "DoMACVerify", "Correlation Value:");
			SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPBuiltInServer", "TElKMIPBuiltInServer", "DoMACVerify", request.getCorrelationValue(), 0, request.getCorrelationValue() != null ? request.getCorrelationValue().length : 0);
			String[] initText = new String[1];
			ArrayHelper.initStrings(initText, 0);
			initText[0] = "";
			ArrayHelper.concat("Init Indicator: ", SBUtils.sbBoolToStr(request.getInitIndicator()), initText);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPBuiltInServer", "TElKMIPBuiltInServer", "DoMACVerify", initText[0]);
			String[] finalText = new String[1];
			ArrayHelper.initStrings(finalText, 0);
			finalText[0] = "";
			ArrayHelper.concat("Final Indicator: ", SBUtils.sbBoolToStr(request.getFinalIndicator()), finalText);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPBuiltInServer", "TElKMIPBuiltInServer", "DoMACVerify", finalText[0]);
		}
		// The status starts at 0 and every failure path below overwrites it.
		TSBInteger.assign(0).fpcDeepCopy(response);
		String objectID;
		objectID =  request.getUniqueIdentifier();
		// An empty identifier falls back to the placeholder only when placeholder use is enabled;
		// if it is still empty, the request fails with status 1.
		if ((objectID == null || objectID.length() == 0) && FCanUseIDPlaceholder) {
			objectID = FIDPlaceholder;
		}
		{
			if (objectID == null || objectID.length() == 0) {
				{
					TSBInteger.assign(failureResponse(request.getOperation(), 1, "UniqueIdentifier is empty", request.getUniqueID(), null)).fpcDeepCopy(response);
					return;
				}
			}
			short[] storageID = new short[1];
			boolean[] archived = new boolean[1];
			int itemIdx = findObject(objectID, storageID, archived);
			if (itemIdx == -1) {
				TSBInteger.assign(failureResponse(request.getOperation(), 1, "Object not found", request.getUniqueID(), null)).fpcDeepCopy(response);
				return;
			}
			if (archived[0]) {
				TSBInteger.assign(failureResponse(request.getOperation(), 13, "Object is archived", request.getUniqueID(), null)).fpcDeepCopy(response);
				return;
			}
			int objectState;
			int usageMask;
			objectState = 0;
			// If the state lookup throws, objectState stays 0, which lies outside 2 to 4, so the
			// request fails with status 12 instead of propagating the error.
			try {
				objectState = getObjectState(storageID[0], itemIdx);
			} catch (Throwable ignoredException) {
			}
			// only object states 2 to 4 allow the operation
			if (objectState < 2 || objectState > 4) {
				TSBInteger.assign(failureResponse(request.getOperation(), 12, "Object state is not suitable for performing the operation", request.getUniqueID(), null)).fpcDeepCopy(response);
				return;
			}
			// the object must be of type 2 (symmetric key)
			boolean isSymmetricKey = false;
			try {
				isSymmetricKey = getIntegerAttributeValue(storageID[0], itemIdx, "Object Type", 0) == 2;
			} catch (Throwable ignoredException) {
			}
			if (isSymmetricKey) {
				usageMask = 0;
				try {
					usageMask = getIntegerAttributeValue(storageID[0], itemIdx, "Cryptographic Usage Mask", 0);
				} catch (Throwable ignoredException) {
				}
				// Bit 256 of the usage mask must be set; a mask that cannot be read counts as 0
				// and is refused.
				if ((usageMask & 256) != 0) {
					// Only a request without the Init Indicator is processed; any request with it
					// set is refused with status 8.
					if (!(request.getInitIndicator())) {
						int algorithm;
						algorithm = 0;
						// Parameters sent in the request take precedence over the stored
						// attribute; the stored attribute is freed once its algorithm is read.
						if (request.getCryptographicParameters() == null) {
							TElKMIPAttribute algorithmAttr = null;
							algorithmAttr = getKMIPAttribute(storageID[0], itemIdx, "Cryptographic Parameters", 0);
							if (algorithmAttr == null) {
								TSBInteger.assign(failureResponse(request.getOperation(), 7, "Cryptographic parameters not set", request.getUniqueID(), null)).fpcDeepCopy(response);
								return;
							}
							algorithm = SBKMIPCommon.hmacAlgorithmFromKMIP(((TElKMIPCryptographicParametersAttribute) algorithmAttr).getCryptographicAlgorithm());
							{
								Object[] varObj = {algorithmAttr};
								SBUtils.freeAndNil(varObj);
								algorithmAttr = (TElKMIPAttribute) varObj[0];
							}
						}
						else {
							algorithm = SBKMIPCommon.hmacAlgorithmFromKMIP(request.getCryptographicParameters().getCryptographicAlgorithm());
						}
						// A mapped value of 32767 is treated as having no usable HMAC algorithm
						// for the key.
						if (algorithm == 32767) {
							TSBInteger.assign(failureResponse(request.getOperation(), 7, "Illegal algorithm for symmetric key", request.getUniqueID(), null)).fpcDeepCopy(response);
							return;
						}
						if (!(FStorage.getKeys(itemIdx) instanceof TElSymmetricKeyMaterial)) {
							TSBInteger.assign(failureResponse(request.getOperation(), 10, "Object type does not match type of cryptographic object provided", request.getUniqueID(), null)).fpcDeepCopy(response);
							return;
						}
						TSBBoolean.assign(false).fpcDeepCopy(rejected);
						byte[] correlationValue;
						{
							TElKMIPBuiltInBeforeVerifyMACEventParams tempVar =new TElKMIPBuiltInBeforeVerifyMACEventParams();
							try 
							{
								tempVar.CorrelationValue = request.getCorrelationValue();
								// The before-handler may replace the correlation value and set
								// Reject; a cloned copy is kept so freeing the params does not
								// affect what the after-handler receives.
								tempVar.Reject = TSBBoolean.assign(rejected);
								doBeforeVerifyMAC(objectID, algorithm, tempVar);
								correlationValue = SBBufferUtils.cloneArray(tempVar.CorrelationValue);
								TSBBoolean.assign(tempVar.Reject).fpcDeepCopy(rejected);
							}
							finally
							{
								Object[] TempObj = {tempVar};
								SBUtils.freeAndNil(TempObj);
								tempVar = (TElKMIPBuiltInBeforeVerifyMACEventParams) TempObj[0];
							}
						}
						if (!(TSBBoolean.assign(rejected))) {
							TSBBoolean.assign(false).fpcDeepCopy(verified);
							String logMsg;
							logMsg = "";
							try {
								TElHMACKeyMaterial h;
								h = new TElHMACKeyMaterial(null);
								byte[] hmac;
								try {
									// The key bytes are cloned into a temporary HMAC key object,
									// which is freed even when hashing throws.
									h.setKey(SBBufferUtils.cloneArray((((TElSymmetricKeyMaterial) FStorage.getKeys(itemIdx))).getKey()));
									hmac = TElHashFunction.hash(TElHashFunction.class, algorithm, h, request.getData(), 0, request.getData() != null ? request.getData().length : 0);
								}
								finally
								{
									Object[] TempObj = {h};
									SBUtils.freeAndNil(TempObj);
									h = (TElHMACKeyMaterial) TempObj[0];
								}
								// verified is true only when the computed HMAC and the supplied
								// MAC data have the same content.
								TSBBoolean.assign(SBBufferUtils.compareContent(hmac, request.getMacData())).fpcDeepCopy(verified);
							}
							catch(Exception ignoredException)
							{
								// Any error while hashing leaves verified false, sets status 10
								// and keeps the message for the failure response.
								TSBInteger.assign(10).fpcDeepCopy(response);
								logMsg = ignoredException.getMessage();
							}
							{
								TElKMIPBuiltInAfterVerifyMACEventParams tempVar2 =new TElKMIPBuiltInAfterVerifyMACEventParams();
								try 
								{
									tempVar2.CorrelationValue = correlationValue;
									tempVar2.IsValid = TSBBoolean.assign(verified);
									tempVar2.OperationStatus = TSBInteger.assign(response);
									// The after-handler can overrule both the validity result and
									// the operation status, and its values are the ones acted on.
									doAfterVerifyMAC(objectID, tempVar2);
									SBBufferUtils.cloneArray(tempVar2.CorrelationValue);
									TSBBoolean.assign(tempVar2.IsValid).fpcDeepCopy(verified);
									TSBInteger.assign(tempVar2.OperationStatus).fpcDeepCopy(response);
								}
								finally
								{
									Object[] TempObj2 = {tempVar2};
									SBUtils.freeAndNil(TempObj2);
									tempVar2 = (TElKMIPBuiltInAfterVerifyMACEventParams) TempObj2[0];
								}
							}
							// A nonzero status ends with a failure; the stored message is used
							// only when hashing threw, otherwise a base failure carries just the
							// code.
							if (!(TSBInteger.equal(response, 0))) {
								if (!(SBStrUtils.stringIsEmpty(logMsg))) {
									failureResponse(request.getOperation(), TSBInteger.assign(response), logMsg, request.getUniqueID(), null);
								}
								else {
									baseFailureResponse(request.getOperation(), TSBInteger.assign(response), request.getUniqueID());
								}
								return;
							}
							if (!(TSBBoolean.assign(verified))) {
								// Validity value 2 is sent when verification fails and 1 when it
								// succeeds, both with operation status 0.
								macVerify(0, objectID, 2, SBUtils.emptyArray(), request.getUniqueID(), null, null);
								return;
							}
							macVerify(0, objectID, 1, SBUtils.emptyArray(), request.getUniqueID(), null, null);
							return;
						}
						// Reached only when the before-handler set Reject, so no HMAC is computed.
						TSBInteger.assign(failureResponse(request.getOperation(), 12, "Rejected by user", request.getUniqueID(), null)).fpcDeepCopy(response);
						return;
					}
					TSBInteger.assign(failureResponse(request.getOperation(), 8, "Multi-part signature verify not supported", request.getUniqueID(), null)).fpcDeepCopy(response);
					return;
				}
				TSBInteger.assign(failureResponse(request.getOperation(), 12, "Object specified is not able to be used for generate MAC", request.getUniqueID(), null)).fpcDeepCopy(response);
				return;
			}
			// A non-symmetric object gets the same status and message as a key lacking the usage
			// bit.
			TSBInteger.assign(failureResponse(request.getOperation(), 12, "Object specified is not able to be used for generate MAC", request.getUniqueID(), null)).fpcDeepCopy(response);
		}
	}

	@Override
	public void doModifyAttribute(TElKMIPModifyAttributeRequest request, TSBInteger response) {
		TSBBoolean rejected;
		TSBInteger newStatus;
		rejected = new TSBBoolean();
		newStatus = new TSBInteger();
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPBuiltInServer", "TElKMIPBuiltInServer", "DoModifyAttribute", "Execution of the request to modify the value of an existing attribute instance associated with a Managed Object");
			String[] idText = new String[1];
			ArrayHelper.initStrings(idText, 0);
			idText[0] = "";
			ArrayHelper.concat("UniqueIdentifier: ", request.getUniqueIdentifier(), idText);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPBuiltInServer", "TElKMIPBuiltInServer", "DoModifyAttribute", idText[0]);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPBuiltInServer", "TElKMIPBuiltInServer", "DoModifyAttribute", "Modified attribute:");
			SBKMIPAttributes.dumperKMIPAttribute(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPBuiltInServer", "TElKMIPBuiltInServer", "DoModifyAttribute", request.getAttribute());
		}
		TSBInteger.assign(0).fpcDeepCopy(response);
		String uuid;
		uuid =  request.getUniqueIdentifier();
		if ((uuid == null || uuid.length() == 0) && FCanUseIDPlaceholder) {
			uuid = FIDPlaceholder;
		}
		if (uuid == null || uuid.length() == 0) {
			TSBInteger.assign(failureResponse(request.getOperation(), 1, "UniqueIdentifier is empty", request.getUniqueID(), null)).fpcDeepCopy(response);
			return;
		}
		short[] storageID = new short[1];
		boolean[] archived = new boolean[1];
		int itemIdx = findObject(uuid, storageID, archived);
		if (itemIdx == -1) {
			TSBInteger.assign(failureResponse(request.getOperation(), 1, "Object not found", request.getUniqueID(), null)).fpcDeepCopy(response);
			return;
		}
		if (archived[0]) {
			TSBInteger.assign(failureResponse(request.getOperation(), 13, "Object is archived", request.getUniqueID(), null)).fpcDeepCopy(response);
			return;
		}
		int objectState;
		objectState = 0;
		// A failed state lookup leaves objectState at 0, which passes the internal-error range
		// check below.
		try {
			objectState = getObjectState(storageID[0], itemIdx);
		}
		catch(Throwable ignoredException)
		{
		}
		// states from -7 to -2 are treated as an internal error
		if (objectState >= -7 && objectState <= -2) {
			TSBInteger.assign(failureResponse(request.getOperation(), 256, "Internal error", request.getUniqueID(), null)).fpcDeepCopy(response);
			return;
		}
		boolean readOnly;
		readOnly = request.getAttribute().getReadOnly();
		if (readOnly) {
			// some read-only date attributes may still be changed in states 1 and 2
			if (request.getAttribute() instanceof TElKMIPActivationDateAttribute && objectState == 1) {
				readOnly = false;
			}
			else {
				// A read-only Process Start Date may change in states 1 or 2 only while the stored
				// date is still later than now; if that date cannot be read, it stays read-only.
				if (request.getAttribute() instanceof TElKMIPProcessStartDateAttribute && (objectState == 1 || objectState == 2)) {
					try {
						readOnly = !SBDateUtils.dateTimeAfter(getDateTimeAttributeValue(storageID[0], itemIdx, "Process Start Date", 0), SBDateUtils.dateTimeNow());
					}
					catch(Throwable ignoredException)
					{
						readOnly = true;
					}
				}
				else {
					// The Protect Stop Date follows the same rule as the Process Start Date.
					if (request.getAttribute() instanceof TElKMIPProtectStopDateAttribute && (objectState == 1 || objectState == 2)) {
						try {
							readOnly = !SBDateUtils.dateTimeAfter(getDateTimeAttributeValue(storageID[0], itemIdx, "Protect Stop Date", 0), SBDateUtils.dateTimeNow());
						}
						catch(Throwable ignoredException)
						{
							readOnly = true;
						}
					}
					else {
						if (request.getAttribute() instanceof TElKMIPDeactivationDateAttribute && (objectState == 1 || objectState == 2)) {
							readOnly = false;
						}
					}
				}
			}
		}
		if (readOnly) {
			TSBInteger.assign(failureResponse(request.getOperation(), 12, "Attribute is read only", request.getUniqueID(), null)).fpcDeepCopy(response);
			return;
		}
		TSBBoolean.assign(false).fpcDeepCopy(rejected);
		// The handler sees the new attribute before anything is stored and can veto the change,
		// which yields status 12.
		doBeforeModifyAttribute(uuid, request.getAttribute(), rejected);
		if (TSBBoolean.assign(rejected)) {
			TSBInteger.assign(failureResponse(request.getOperation(), 12, "Rejected by user", request.getUniqueID(), null)).fpcDeepCopy(response);
			return;
		}
		String logMsg;
		logMsg = "";
		try {
			byte[] tempBuf;
			// Only an attribute that already has a non-empty stored value is replaced; a missing
			// or empty one gives status 1 rather than being created.
			tempBuf = getAttributeValue(storageID[0], itemIdx, request.getAttribute().getName(), request.getAttribute().getIndex());
			if (tempBuf != null && tempBuf.length > 0) {
				setAttributeValue(storageID[0], itemIdx, request.getAttribute().getName(), request.getAttribute().getIndex(), attributeToByteArray(request.getAttribute()));
			}
			else {
				TSBInteger.assign(1).fpcDeepCopy(response);
				logMsg = "The specified attribute does not exist";
			}
		}
		catch(Exception ignoredException)
		{
			// An exception from reading or writing the attribute becomes status 256 with its
			// message.
			TSBInteger.assign(256).fpcDeepCopy(response);
			logMsg = ignoredException.getMessage();
		}
		// The after-handler gets a copy of the current status and may change it, so response keeps
		// the store outcome for comparison below.
		response.fpcDeepCopy(newStatus);
		doAfterModifyAttribute(uuid, request.getAttribute(), newStatus);
		// The outcome depends on both codes: if the store step succeeded but the handler set a
		// nonzero status, a base failure with the handler's status is sent; if the store step
		// failed and the handler cleared the status, the stored failure and its message are
		// reported; if both are nonzero, the handler's status is used with the stored message.
		if (!(TSBInteger.not_equal(response, 0))) {
			if (TSBInteger.not_equal(newStatus, 0)) {
				TSBInteger.assign(baseFailureResponse(request.getOperation(), TSBInteger.assign(newStatus), request.getUniqueID())).fpcDeepCopy(response);
			}
		}
		else if (!(TSBInteger.not_equal(newStatus, 0))) {
			failureResponse(request.getOperation(), TSBInteger.assign(response), logMsg, request.getUniqueID(), null);
		}
		else {
			TSBInteger.assign(failureResponse(request.getOperation(), TSBInteger.assign(newStatus), logMsg, request.getUniqueID(), null)).fpcDeepCopy(response);
		}
		// The success response is sent only when the final status is 0.
		if (TSBInteger.equal(response, 0)) {
			modifyAttribute(0, uuid, request.getAttribute(), request.getUniqueID(), null, null);
		}
	}

    @Override
    public void doObtainLease(TElKMIPObtainLeaseRequest request, TSBInteger operationStatus) {
        boolean archived;
        short objectType;
        int objectIndex;
        int leaseTime;
        Date lastChangeDate;
        TSBBoolean rejected;
        TSBKMIPBuiltInObtainLeaseEventParams eventParams;
        {
            rejected = new TSBBoolean();
        }
        TElDumper dumper = SBDumper.Dumper;
        if (dumper != null && dumper.getLevel().fpcOrdinal() != 0) {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPBuiltInServer", "TElKMIPBuiltInServer", "DoObtainLease", "Execution of the request to obtain a new Lease Time for a specified Managed Object");
            String[] message = {""};
            ArrayHelper.concat("UniqueIdentifier: ", request.getUniqueIdentifier(), message);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPBuiltInServer", "TElKMIPBuiltInServer", "DoObtainLease", message[0]);
        }
        TSBInteger.assign(0).fpcDeepCopy(operationStatus);
        String data = request.getUniqueIdentifier();
        if (((data == null) || (data.length() == 0)) && FCanUseIDPlaceholder) {
            data = FIDPlaceholder;
        }

        if ((data == null) || (data.length() == 0)) {
            TSBInteger.assign(failureResponse(request.getOperation(), (int) 1, "UniqueIdentifier is empty", request.getUniqueID(), null)).fpcDeepCopy(operationStatus);
            return;
        }

        short[] temp_objectType = new short[1];
        boolean[] temp_archived = new boolean[1];
        objectIndex = findObject(data, temp_objectType, temp_archived);
        objectType = temp_objectType[0];
        archived = temp_archived[0];
        if (objectIndex == -1) {
            TSBInteger.assign(failureResponse(request.getOperation(), (int) 1, "Object not found", request.getUniqueID(), null)).fpcDeepCopy(operationStatus);
            return;
        }
        if (archived) {
            TSBInteger.assign(failureResponse(request.getOperation(), (int) 13, "Object is archived", request.getUniqueID(), null)).fpcDeepCopy(operationStatus);
            return;
        }
        TSBBoolean.assign(false).fpcDeepCopy(rejected);
        doBeforeObtainLease(data, rejected);
        if (TSBBoolean.assign(rejected)) {
            TSBInteger.assign(failureResponse(request.getOperation(), (int) 12, "Rejected by user", request.getUniqueID(), null)).fpcDeepCopy(operationStatus);
            return;
        }
        try {
            leaseTime = getIntegerAttributeValue((short) objectType, (int) objectIndex, "Lease Time",
                (int) 0);
        } catch (Throwable e1) {
            leaseTime = 0;
        }
        try {
            lastChangeDate = getDateTimeAttributeValue((short) objectType, (int) objectIndex, "Last Change Date",
                (int) 0);
        } catch (Throwable e2) {
            lastChangeDate = SBDateUtils.emptyDateTime();
        }
        eventParams = new TSBKMIPBuiltInObtainLeaseEventParams();
        try {
            eventParams.LeaseTime = leaseTime;
            eventParams.LastChangeDate = lastChangeDate;
            eventParams.OperationStatus = TSBInteger.assign(operationStatus);
            doAfterObtainLease(data, (TSBKMIPBuiltInObtainLeaseEventParams) eventParams);
            leaseTime = eventParams.LeaseTime;
            lastChangeDate = eventParams.LastChangeDate;
            TSBInteger.assign(eventParams.OperationStatus).fpcDeepCopy(operationStatus);
        } finally {
            Object[] eventParams_fin = {eventParams};
            SBUtils.freeAndNil(eventParams_fin);
            eventParams = (TSBKMIPBuiltInObtainLeaseEventParams) eventParams_fin[0];
        }
        if (!TSBInteger.equal(operationStatus, 0)) {
            baseFailureResponse(request.getOperation(), TSBInteger.assign(operationStatus), request.getUniqueID());
            return;
        }
        obtainLease((int) 0, data, (int) leaseTime, lastChangeDate, request.getUniqueID(), null, null);
    }
    
    @Override
    public void doOperationAttempt(int operation, TElKMIPCredentialList credentials, TSBBoolean reject) {
        if (FOnOperationAttempt.method.method != null) {
            FOnOperationAttempt.invoke(this, FConnectionId, (int) operation, (TElKMIPCredentialList) credentials, (TSBBoolean) reject);
        }
    }
    
    @Override
    public void doPoll(TElKMIPPollRequest request, TSBInteger operationStatus) {
        TElDumper dumper = SBDumper.Dumper;
        if (dumper != null && dumper.getLevel().fpcOrdinal() != 0) {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPBuiltInServer", "TElKMIPBuiltInServer", "DoPoll", "Execution of the request to poll the server in order to obtain the status of an outstanding asynchronous operation");
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPBuiltInServer", "TElKMIPBuiltInServer", "DoPoll", "Asynchronous Correlation Value:");
            SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPBuiltInServer", "TElKMIPBuiltInServer", "DoPoll", request.getAsyncCorrelationValue(), 0, (request.getAsyncCorrelationValue() != null ? request.getAsyncCorrelationValue().length : 0));
        }
        TSBInteger.assign(failureResponse(request.getOperation(), (int) 5, "Operation not supported", null, null)).fpcDeepCopy(operationStatus);
    }
    
    @Override
    public void doQuery(TElKMIPQueryRequest request, TSBInteger operationStatus) {
        String records[];
        String querySummary;
        int i;
        int[] operations;
        int[] objectTypes;
        int[] serverInformationTypes;
        int[] credentialTypes;
        querySummary = "";
        TElDumper dumper = SBDumper.Dumper;
        if (dumper != null && dumper.getLevel().fpcOrdinal() != 0) {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPBuiltInServer", "TElKMIPBuiltInServer", "DoQuery", "Execution of the request to interrogate the server to determine its capabilities and/or protocol mechanisms");
            if (request.getQueryFunctionCount() <= 0) {
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPBuiltInServer", "TElKMIPBuiltInServer", "DoQuery", "Query Functions: empty");
            } else {
                querySummary = "Query Functions: ";
                for (int i1 = 0; i1 <= (request.getQueryFunctionCount() - 2); i1++) {
                    String[] summary = {querySummary};
                    ArrayHelper.concatArray(summary, new String[] {querySummary, SBStrUtils.intToStr(request.getQueryFunction((int) i1)), ", "});
                    querySummary = summary[0];
                }
                String[] summary = {querySummary};
                ArrayHelper.concat(querySummary, SBStrUtils.intToStr(request.getQueryFunction((int) (request.getQueryFunctionCount() - 1))), summary);
                querySummary = summary[0];
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPBuiltInServer", "TElKMIPBuiltInServer", "DoQuery", querySummary);
            }
        }
        TSBInteger.assign(0).fpcDeepCopy(operationStatus);
        records = new String[0];
        operations = new int[0];
        objectTypes = new int[0];
        credentialTypes = new int[0];
        serverInformationTypes = new int[0];
        for (i = 0; i <= (request.getQueryFunctionCount() - 1); i++) {
            switch (request.getQueryFunction(i)) {
                case (int) 1:
                    // a read-only server reports a smaller set of operations
                    if (!FReadOnly) {
                        operations = (int[]) ArrayHelper.arrcopy(operations, new int[34], false, true);
                        operations[0] = (int) 1;
                        operations[1] = (int) 2;
                        operations[2] = (int) 3;
                        operations[3] = (int) 4;
                        operations[4] = (int) 29;
                        operations[5] = (int) 5;
                        operations[6] = (int) 6;
                        operations[7] = (int) 7;
                        operations[8] = (int) 8;
                        operations[9] = (int) 9;
                        operations[10] = (int) 10;
                        operations[11] = (int) 11;
                        operations[12] = (int) 12;
                        operations[13] = (int) 13;
                        operations[14] = (int) 14;
                        operations[15] = (int) 15;
                        operations[16] = (int) 16;
                        operations[17] = (int) 18;
                        operations[18] = (int) 19;
                        operations[19] = (int) 20;
                        operations[20] = (int) 21;
                        operations[21] = (int) 22;
                        operations[22] = (int) 24;
                        operations[23] = (int) 30;
                        operations[24] = (int) 23;
                        operations[25] = (int) 31;
                        operations[26] = (int) 32;
                        operations[27] = (int) 33;
                        operations[28] = (int) 34;
                        operations[29] = (int) 35;
                        operations[30] = (int) 36;
                        operations[31] = (int) 37;
                        operations[32] = (int) 38;
                        operations[33] = (int) 39;
                    } else {
                        operations = (int[]) ArrayHelper.arrcopy(operations, new int[18], false, true);
                        operations[0] = (int) 8;
                        operations[1] = (int) 9;
                        operations[2] = (int) 10;
                        operations[3] = (int) 11;
                        operations[4] = (int) 12;
                        operations[5] = (int) 16;
                        operations[6] = (int) 24;
                        operations[7] = (int) 30;
                        operations[8] = (int) 23;
                        operations[9] = (int) 31;
                        operations[10] = (int) 32;
                        operations[11] = (int) 33;
                        operations[12] = (int) 34;
                        operations[13] = (int) 35;
                        operations[14] = (int) 36;
                        operations[15] = (int) 37;
                        operations[16] = (int) 38;
                        operations[17] = (int) 39;
                    }
                    break;
                case (int) 2:
                    objectTypes = (int[]) ArrayHelper.arrcopy(objectTypes, new int[4], false, true);
                    objectTypes[0] = (int) 1;
                    objectTypes[1] = (int) 2;
                    objectTypes[2] = (int) 3;
                    objectTypes[3] = (int) 4;
                    break;
                case (int) 7:
                    credentialTypes = (int[]) ArrayHelper.arrcopy(credentialTypes, new int[3], false, true);
                    credentialTypes[0] = (int) 1;
                    credentialTypes[1] = (int) 2;
                    credentialTypes[2] = (int) 3;
                    break;
            }
        }
        query((int) 0, (int[]) operations, (int[]) objectTypes, (String) "", (String) "", (String[]) records, null, (int[]) credentialTypes, null, null, null, null, serverInformationTypes, request.getUniqueID(), null, null);
    }
    
    @Override
    public void doRNGRetrieve(TElKMIPRNGRetrieveRequest request, TSBInteger operationStatus) {
        byte[] data;
        TElDumper dumper = SBDumper.Dumper;
        if (dumper != null && dumper.getLevel().fpcOrdinal() != 0) {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPBuiltInServer", "TElKMIPBuiltInServer", "DoRNGRetrieve", "Execution of the request to return output from a Random Number Generator (RNG)");
            String[] message = {""};
            ArrayHelper.concat("Data Length: ", SBStrUtils.intToStr((int) request.getDataLength()), message);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPBuiltInServer", "TElKMIPBuiltInServer", "DoRNGRetrieve", message[0]);
        }
        TSBInteger.assign(0).fpcDeepCopy(operationStatus);
        data = new byte[0];
        try {
            data = (byte[]) ArrayHelper.arrcopy(data, new byte[request.getDataLength()], false, true);
            SBRandom.sbRndGenerate(data, (int) 0, (data != null ? data.length : 0));
        } catch (Exception e) {
            TSBInteger.assign(failureResponse(request.getOperation(), (int) 10, e.getMessage(), request.getUniqueID(), null)).fpcDeepCopy(operationStatus);
            return;
        }
        rngRetrieve((int) 0, (byte[]) data, request.getUniqueID(), null, null);
    }
    
    @Override
    public void doRNGSeed(TElKMIPRNGSeedRequest request, TSBInteger operationStatus) {
        int length;
        TElDumper dumper = SBDumper.Dumper;
        if (dumper != null && dumper.getLevel().fpcOrdinal() != 0) {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPBuiltInServer", "TElKMIPBuiltInServer", "DoRNGSeed", "Execution of the request to seed a Random Number Generator");
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "KMIPServer", "SBKMIPBuiltInServer", "TElKMIPBuiltInServer", "DoRNGSeed", "Data:");
            SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "KMIPServer", "SBKMIPBuiltInServer", "TElKMIPBuiltInServer", "DoRNGSeed", request.getData(), 0, (request.getData() != null ? request.getData().length : 0));
        }
        TSBInteger.assign(0).fpcDeepCopy(operationStatus);
        try {
            length = (request.getData() != null ? request.getData().length : 0);
            SBRandom.sbRndSeed(request.getData(), (int) 0, (int) length);
        } catch (Exception e) {
            TSBInteger.assign(failureResponse(request.getOperation(), (int) 10, e.getMessage(), request.getUniqueID(), null)).fpcDeepCopy(operationStatus);
            return;
        }
        rngSeed((int) 0, (int) length, request.getUniqueID(), null, null);
    }

	/**
	 * Issues a new certificate for the key of an existing certificate object. AResponse ends as 0
	 * on success, or else holds the value returned by a failure response. Each failure branch
	 * writes AResponse before it returns.
	 */
	@Override
	public void doReCertify(TElKMIPReCertifyRequest ARequest, TSBInteger AResponse)
	{
		try
		{
		TSBInteger localResponse = new TSBInteger();
		TSBString resultUniqueIdentifier = new TSBString();
		TSBBoolean doProcess = new TSBBoolean();
		{
			TElDumper _dbg = SBDumper.Dumper;
			if ((_dbg != null) && (_dbg.getLevel().fpcOrdinal() != 0))
			{
				_dbg.writeString((TSBDumperDetailLevel.ddlDebug), getInternalObjectID(), "KMIPServer", "SBKMIPBuiltInServer", 
								"TElKMIPBuiltInServer", "DoReCertify", "Execution of the request to renew an existing certificate for the same key pair");
				String[] idText = new String[1];
				ArrayHelper.initStringArray(idText, 0);
				idText[0] = "";
				ArrayHelper.concatInto("UniqueIdentifier: ", ARequest.getUniqueIdentifier(), idText);
				_dbg.writeString((TSBDumperDetailLevel.ddlDebug), getInternalObjectID(), "KMIPServer", "SBKMIPBuiltInServer", 
								"TElKMIPBuiltInServer", "DoReCertify", idText[0]);
				String[] typeText = new String[1];
				ArrayHelper.initStringArray(typeText, 0);
				typeText[0] = "";
				ArrayHelper.concatInto("Certificate Request Type: ", SBStrUtils.intToStr(ARequest.getCertificateRequestType()), typeText);
				_dbg.writeString((TSBDumperDetailLevel.ddlDebug), getInternalObjectID(), "KMIPServer", "SBKMIPBuiltInServer", 
								"TElKMIPBuiltInServer", "DoReCertify", typeText[0]);
				_dbg.writeString((TSBDumperDetailLevel.ddlDebug), getInternalObjectID(), "KMIPServer", "SBKMIPBuiltInServer", 
								"TElKMIPBuiltInServer", "DoReCertify", "Certificate Request:");
				_dbg.writeBinary((TSBDumperDetailLevel.ddlDebug), getInternalObjectID(), "KMIPServer", "SBKMIPBuiltInServer", 
								"TElKMIPBuiltInServer", "DoReCertify", ARequest.getCertificateRequest(), 0, (ARequest.getCertificateRequest() != null) ? ARequest.getCertificateRequest().length : 0);
				String[] offsetText = new String[1];
				ArrayHelper.initStringArray(offsetText, 0);
				offsetText[0] = "";
				ArrayHelper.concatInto("Offset: ", SBStrUtils.intToStr(ARequest.getOffset()), offsetText);
				_dbg.writeString((TSBDumperDetailLevel.ddlDebug), getInternalObjectID(), "KMIPServer", "SBKMIPBuiltInServer", "TElKMIPBuiltInServer", "DoReCertify", 
								offsetText[0]);
				int listCount = ARequest.getTemplateAttribute().getCount();
				if (listCount <= 0) _dbg.writeString((TSBDumperDetailLevel.ddlDebug), getInternalObjectID(), "KMIPServer", "SBKMIPBuiltInServer", 
													"TElKMIPBuiltInServer", "DoReCertify", "Template Attributes: empty");
				else
				{
					_dbg.writeString((TSBDumperDetailLevel.ddlDebug), getInternalObjectID(), "KMIPServer", "SBKMIPBuiltInServer", 
									"TElKMIPBuiltInServer", "DoReCertify", "Template Attributes:");
					listCount = ARequest.getTemplateAttribute().getCount() - 1;
					for (int attributeIndex = 0; attributeIndex <= listCount; attributeIndex++)
						SBKMIPAttributes.dumperKMIPAttribute((TSBDumperDetailLevel.ddlDebug), getInternalObjectID(), "KMIPServer", "SBKMIPBuiltInServer", 
															"TElKMIPBuiltInServer", "DoReCertify", ARequest.getTemplateAttribute().getItems(attributeIndex));
				}
			}
		}
		// AResponse starts at 0 because later steps treat any non-zero value as a recorded
		// failure.
		TSBInteger.assign(0).fpcDeepCopy(AResponse);
		if (FCACertificate != null )
		{
			String objectUniqueIdentifier = ARequest.getUniqueIdentifier();
			// An empty identifier is replaced by FIDPlaceholder only when FCanUseIDPlaceholder is
			// set. If it is still empty, the request fails with code 1.
			if (((objectUniqueIdentifier == null) || (objectUniqueIdentifier.length() == 0)) && FCanUseIDPlaceholder )
				objectUniqueIdentifier = FIDPlaceholder;
			if ((objectUniqueIdentifier == null) || (objectUniqueIdentifier.length() == 0))
				TSBInteger.assign(failureResponse(ARequest.getOperation(), 1, "UniqueIdentifier is empty", ARequest.getUniqueID(), null)).fpcDeepCopy(AResponse);
			else
			{
				short[] objectType = { 0 };
				boolean[] objectArchived = { false };
				// findObject returns -1 when nothing matches, and fills the type and archived flag
				// through the one-element arrays.
				int objIndex = findObject(objectUniqueIdentifier, objectType, objectArchived);
				if (objIndex != -1)
				{
					if (!objectArchived[0])
					{
						boolean canBeRecertified = false;
						try {
							// Only an Object Type value of 1 is accepted for re-certification.
							canBeRecertified = (getIntegerAttributeValue(objectType[0], objIndex, "Object Type", 0) == 1);
						} catch (Throwable e) {
							// an object without a readable type cannot be re-certified
						}
						if (canBeRecertified)
						{
							// This method writes link 262 on the old object at the end of a
							// successful run. A non-empty 262 link means the object was already
							// re-certified, so a repeat run is refused with code 12.
							if (!SBStrUtils.stringIsEmpty(getLinkIdentifier(objectType[0], objIndex, 262)))
							{
								TSBInteger.assign(failureResponse(ARequest.getOperation(), 12, "Object specified is not able to be re-keyed", ARequest.getUniqueID(), null)).fpcDeepCopy(AResponse);
								return;
							}
							String privateKeyId = getLinkIdentifier(objectType[0], objIndex, 258);
							short[] privateKeyType = {0};
							boolean[] privateKeyArchived = {objectArchived[0]};
							// privateKeyIndex indexes FStorage keys and key IDs, while objIndex
							// indexes FStorage certificates.
							int privateKeyIndex = findObject(privateKeyId, privateKeyType, privateKeyArchived);
							if (privateKeyIndex != -1) {
								if (!privateKeyArchived[0]) {
									// A usage mask in the request template overrides the mask
									// stored on the old object.
									TElKMIPAttribute setAttr = ARequest.getTemplateAttribute().getItemByName("Cryptographic Usage Mask", 0);
									int usageMask = (setAttr == null) ? getIntegerAttributeValue(objectType[0], objIndex, "Cryptographic Usage Mask", 0) 
											: ((TElKMIPCryptographicUsageMaskAttribute) setAttr).getValue();
									TElX509CertificateEx cert = new TElX509CertificateEx(null);
									try
									{
										TSBString.assign(generateUniqueIdentifier("")).fpcDeepCopy(resultUniqueIdentifier);
										Date cnow = SBDateUtils.dateTimeNow();
										// The new certificate takes the key's ID as its object
										// group, which keeps it grouped with the key. An empty
										// group is generated before the certificate is stored.
										String resultObjectGroup = SBUtils.stringOfBytes(FStorage.getKeyIDs(privateKeyIndex));
										// Serial number and names are copied from the old
										// certificate. A certificate request may still replace the
										// subject later.
										cert.setSerialNumber(FStorage.getCertificates(objIndex).getSerialNumber());
										// Keep original certificate subject and issuer names
										cert.getIssuerRDN().loadFromDNString(FStorage.getCertificates(objIndex).getIssuerRDN().saveToDNString(), true);
										cert.getSubjectRDN().loadFromDNString(FStorage.getCertificates(objIndex).getSubjectRDN().saveToDNString(), true);
										setAttr = ARequest.getTemplateAttribute().getItemByName("Cryptographic Parameters", 0);
										if (setAttr != null)
											cert.setPreferredHashAlgorithm(SBKMIPCommon.hashAlgorithmFromKMIP(((TElKMIPCryptographicParametersAttribute) setAttr).getHashAlgorithm()));
										SBKMIPCommon.setCertificateKeyUsage(usageMask, cert);
										Date startDate, finishDate;
										// With no positive offset, the old Activation and
										// Deactivation Dates are reused. A missing activation
										// falls back to now, and a missing deactivation falls back
										// to one year after ValidFrom.
										if (ARequest.getOffset() <= 0)
										{
											try
											{
												cert.setValidFrom(getDateTimeAttributeValue(objectType[0], objIndex, "Activation Date", 0));
											}
											catch (Throwable _e)
											{
												cert.setValidFrom(cnow);
											}
											try
											{
												cert.setValidTo(getDateTimeAttributeValue(objectType[0], objIndex, "Deactivation Date", 0));
											}
											catch (Throwable _e)
											{
												finishDate = cert.getValidFrom();
												cert.setValidTo(SBDateUtils.dateTimeAddYears(finishDate, 1));
											}
										}
										else
										{	
											// A positive offset needs the old Activation Date.
											// Without one, the request fails with code 11.
											try
											{
												startDate = getDateTimeAttributeValue(objectType[0], objIndex, "Activation Date", 0);
											}
											catch (Throwable _e)
											{
												TSBInteger.assign(failureResponse(ARequest.getOperation(), 11, 
														"An offset cannot be used to specify new Process Start, Protect Stop and/or Deactivation Date attribute values since no Activation Date has been specified for the existing key", 
														ARequest.getUniqueID(), null)).fpcDeepCopy(AResponse);
												return;
											}
											// The new validity starts the given number of seconds
											// after now.
											cert.setValidFrom(SBDateUtils.dateTimeAddSeconds(cnow, ARequest.getOffset()));
											try
											{
												finishDate = getDateTimeAttributeValue(objectType[0], objIndex, "Deactivation Date", 0);
												// OA dates count days, so the old validity length
												// carries over. For example, activation at day 100
												// and deactivation at day 190, with a new start at
												// day 400, give ValidTo at day 490.
												double startOADate = SBDateUtils.dateTimeToOADate(startDate);
												// keep the original validity length, shifted to the new start
												cert.setValidTo(SBDateUtils.dateTimeFromOADate(SBDateUtils.dateTimeToOADate(cert.getValidFrom()) - 
														startOADate + SBDateUtils.dateTimeToOADate(finishDate)));
											}
											catch (Throwable _e)
											{
												finishDate = cert.getValidFrom();
												cert.setValidTo(SBDateUtils.dateTimeAddYears(finishDate, 1));
											}
										}
										TElCertificateRequest req = new TElCertificateRequest(null);
										int certIndex = -1;
										String errorMessage;
										try
										{
											byte[] certificateRequest = ARequest.getCertificateRequest();
											// Without a certificate request, the certificate
											// reuses the stored key material. PreserveKeyMaterial
											// is set before the key is assigned.
											if ((certificateRequest == null) || (certificateRequest.length <= 0))
											{
												cert.setPreserveKeyMaterial(true);
												{
													cert.setKeyMaterial((TElPublicKeyMaterial) FStorage.getKeys(privateKeyIndex));
												}
											}
											else
											{
												try
												{
													// Type 3 is parsed as PEM and type 2 as a binary
													// buffer. Types 1 and 4 are refused with code 5, and
													// any other type with code 7.
													switch (ARequest.getCertificateRequestType())
													{
														case 3:
															req.loadFromBufferPEM(ARequest.getCertificateRequest());
															break;
														case 2:
															req.loadFromBuffer(ARequest.getCertificateRequest());
															break;
														case 1:
															TSBInteger.assign(failureResponse(ARequest.getOperation(), 5, "Operation not supported", ARequest.getUniqueID(), null)).fpcDeepCopy(AResponse);
															return;
														case 4:
															TSBInteger.assign(failureResponse(ARequest.getOperation(), 5, "Operation not supported", ARequest.getUniqueID(), null)).fpcDeepCopy(AResponse);
															return;
														default:
															TSBInteger.assign(failureResponse(ARequest.getOperation(), 7, "Invalid certificate request type", ARequest.getUniqueID(), null)).fpcDeepCopy(AResponse);
															return;
													}
													// the request must carry the key of the linked key object
													{
														if (!FStorage.getKeys(privateKeyIndex).equals(req.getKeyMaterial(), true))
														{
															TSBInteger.assign(failureResponse(ARequest.getOperation(), 7, "Invalid certificate request key", ARequest.getUniqueID(), null)).fpcDeepCopy(AResponse);
															return;
														}
														else
														{
															// The request's subject and extensions replace the
															// values copied from the old certificate.
															cert.getSubjectRDN().assign(req.getSubject());
															cert.getExtensions().assign(req.getExtensions());
														}
													}
												}
												catch (Exception E)
												{
													// Any parse or key failure is reported with code 10
													// and the exception's message.
													TSBInteger.assign(failureResponse(ARequest.getOperation(), 10, E.getMessage(), ARequest.getUniqueID(), null)).fpcDeepCopy(AResponse);
													return;
												}
											}
											// doProcess is cleared before the handler runs. A true
											// value afterwards ends the request with code 12.
											TSBBoolean.assign(false).fpcDeepCopy(doProcess);
											doBeforeReCertify(objectUniqueIdentifier, doProcess);
											if (TSBBoolean.assign(doProcess))
											{
												TSBInteger.assign(failureResponse(ARequest.getOperation(), 12, "Rejected by user", ARequest.getUniqueID(), null)).fpcDeepCopy(AResponse);
												return;
											}
											try
											{
												// With a request, the CA signs that request.
												// Otherwise the certificate is generated with its
												// own public key algorithm under FCACertificate.
												if ((ARequest.getCertificateRequest() != null) && (ARequest.getCertificateRequest().length > 0))
													FCACertificate.generate(req, cert, true);
												else
													cert.generate(FCACertificate, cert.getPublicKeyAlgorithm(), 0);
												if ((resultObjectGroup == null) || (resultObjectGroup.length() == 0))
													resultObjectGroup = generateObjectGroup();
												// add returns -1 when the certificate could not be
												// stored, which is recorded as code 10.
												certIndex = FStorage.add(cert, false, false, SBUtils.bytesOfString(resultObjectGroup));
												if (certIndex != -1)
												{
													resultObjectGroup = SBUtils.stringOfBytes(FStorage.getCertificateIDs(certIndex));
													errorMessage = "";
												}
												else
												{
													TSBInteger.assign(10).fpcDeepCopy(AResponse);
													errorMessage = "Error saving data";
												}
											}
											catch (Exception e)
											{
												TSBInteger.assign(10).fpcDeepCopy(AResponse);
												errorMessage = e.getMessage();
											}
											// localResponse starts as the generation result, so
											// doAfterReCertify sees it and may replace it. A
											// non-zero handler value takes precedence in the
											// failure reported below.
											AResponse.fpcDeepCopy(localResponse);
											doAfterReCertify(resultUniqueIdentifier, localResponse);
											if (TSBInteger.not_equal(AResponse, 0))
											{
												if (TSBInteger.not_equal(localResponse, 0))
													TSBInteger.assign(failureResponse(ARequest.getOperation(), TSBInteger.assign(localResponse), errorMessage, ARequest.getUniqueID(), null)).fpcDeepCopy(AResponse);
												else
													failureResponse(ARequest.getOperation(), TSBInteger.assign(AResponse), errorMessage, ARequest.getUniqueID(), null);
												return;
											}
											// Generation succeeded, but the handler returned a
											// non-zero code, which becomes the response.
											if (TSBInteger.not_equal(localResponse, 0))
											{
												TSBInteger.assign(baseFailureResponse(ARequest.getOperation(), TSBInteger.assign(localResponse), ARequest.getUniqueID())).fpcDeepCopy(AResponse);
												return;
											}
										}
										finally
										{
											// req is freed on every path, including the early
											// returns inside the try.
											SBUtils.freeAndNil(new Object[] { req });
										}
										// Stops before any attribute or link is written if a
										// failure was recorded above.
										if (!TSBInteger.equal(AResponse, 0))
											return;
										try
										{
											saveRequestAtributes((short) 0, certIndex, ARequest.getTemplateAttribute());
											saveBaseObjectAttributes((short) 0, certIndex, TSBString.assign(resultUniqueIdentifier),
												resultObjectGroup, usageMask, cnow, FStorage.getCertificates(certIndex).getValidFrom(),
												FStorage.getCertificates(certIndex).getValidTo());
											// link new object
											addObjectLink((short) 0, certIndex, 263, objectUniqueIdentifier);
											addObjectLink((short) 0, certIndex, 258, privateKeyId);
											TElKMIPTemplateAttribute newAttrs = null;
											// Copies the old object's Name attributes by index
											// until the first missing or empty one. Only then are
											// the back-links written and the new attribute set
											// read. The loop ends only through the break.
											for (int i = 0; ; i++)
											{
												byte[] name = getAttributeValue((short) 0, objIndex, "Name", i);
												if ((name != null) && (name.length > 0))
													addObjectAttribute((short) 0, certIndex, "Name", name);
												else
												{
														// link old object
													addObjectLink((short) 0, objIndex, 262, TSBString.assign(resultUniqueIdentifier));
													
														// link private key
													addObjectLink((short) 0, privateKeyIndex, 257, TSBString.assign(resultUniqueIdentifier));
													// newAttrs is freed after reCertify, whether or not
													// reCertify throws.
													newAttrs = getAllObjectAttributes((short) 0, certIndex, null);
													break;
												}
											}
											try
											{
												reCertify(0, TSBString.assign(resultUniqueIdentifier), newAttrs, ARequest.getUniqueID(), null, null);
											}
											finally
											{
												SBUtils.freeAndNil(new Object[] { newAttrs });
											}
										}
										catch (Throwable e)
										{
											// If storing attributes or links fails, the new
											// certificate is removed from storage and the request
											// fails with code 256.
											if (certIndex >= 0)
												FStorage.remove(certIndex);
											TSBInteger.assign(failureResponse(ARequest.getOperation(), 256, "Error saving data", ARequest.getUniqueID(), null)).fpcDeepCopy(AResponse);
										}
									}
									finally
									{
										SBUtils.freeAndNil(new Object[] { cert });
									}
									return;
								}
								else
								{
									TSBInteger.assign(failureResponse(ARequest.getOperation(), 13, "Object is archived", ARequest.getUniqueID(), null)).fpcDeepCopy(AResponse);
									return;
								}
							}
							else
							{
								TSBInteger.assign(failureResponse(ARequest.getOperation(), 1, "Object not found", ARequest.getUniqueID(), null)).fpcDeepCopy(AResponse);
								return;
							}
						}
						else
							TSBInteger.assign(failureResponse(ARequest.getOperation(), 12, "Object specified is not able to be re-keyed", ARequest.getUniqueID(), null)).fpcDeepCopy(AResponse);
					}
					else
						TSBInteger.assign(failureResponse(ARequest.getOperation(), 13, "Object is archived", ARequest.getUniqueID(), null)).fpcDeepCopy(AResponse);
				}
				else
					TSBInteger.assign(failureResponse(ARequest.getOperation(), 1, "Object not found", ARequest.getUniqueID(), null)).fpcDeepCopy(AResponse);
			}
		}
		else
			TSBInteger.assign(failureResponse(ARequest.getOperation(), 5, "Operation not supported", ARequest.getUniqueID(), null)).fpcDeepCopy(AResponse);
		}
		catch (Throwable error)
		{
			throw rethrow$(error);
		}
	}

@Override
public void doRecoverObject(TElKMIPRecoverRequest request, TSBInteger result) {
String id;
int idx;
int ret;

if(SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
	SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPBuiltInServer", "TElKMIPBuiltInServer", "DoRecoverObject", "Execution of the request to obtain access to a Managed Object that has been archived");

	final String[] message = new String[1];
	ArrayHelper.initialize(message, 0);
	message[0] = "";
	ArrayHelper.concat("UniqueIdentifier: ", request.getUniqueIdentifier(), message);
	SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPBuiltInServer", "TElKMIPBuiltInServer", "DoRecoverObject", message[0]);
}

ret = 0;

// The result is set to 0 up front because the successful recovery path returns without writing it
// again.
TSBInteger.assign(ret).fpcDeepCopy(result);

id = request.getUniqueIdentifier();
// An empty identifier is replaced by the ID placeholder only when FCanUseIDPlaceholder is set;
// otherwise it fails below with code 1.
if(((id == null || id.length() == 0)) && FCanUseIDPlaceholder) {
	id = FIDPlaceholder;
}

if(id == null || id.length() == 0) {
	ret = this.failureResponse(request.getOperation(), 1, "UniqueIdentifier is empty", request.getUniqueID(), null);
	TSBInteger.assign(ret).fpcDeepCopy(result);
	return;
}

// findObject returns the object's status and archived flag through these one-element arrays
short[] status = {0};
boolean[] isArchived = {false};
idx = this.findObject(id, status, isArchived);

if(idx != -1) {
	if(isArchived[0]) {
		try {
			// The Archive Date is cleared before recoverObject runs; an exception from either call
			// is reported as code 256, "Internal error".
			this.setAttributeValue(status[0], idx, "Archive Date", 0, SBUtils.emptyArray());
			this.recoverObject(0, id, request.getUniqueID(), null, null);
			return;
		} catch (Throwable e) {
			ret = this.failureResponse(request.getOperation(), 256, "Internal error", request.getUniqueID(), null);
		}
		
	} else {
		// A found but unarchived object gets code 11, unlike the code 1 used for a missing one.
		ret = this.failureResponse(request.getOperation(), 11, "Object is not archived", request.getUniqueID(), null);
	}
} else {
	ret = this.failureResponse(request.getOperation(), 1, "Object not found", request.getUniqueID(), null);
}
TSBInteger.assign(ret).fpcDeepCopy(result);
}

	/**
	 * Handles a Register request for object types 1 to 4. It validates the template, decodes the
	 * object, stores it, then saves attributes and registers the new ID. The outcome is written to
	 * resultCode, 0 on success, and every failure path returns early with a failure code.
	 */
	@Override
	public void doRegisterObject(TElKMIPRegisterRequest request, TSBInteger resultCode){
		TSBInteger savedResultCode;
		TSBString group;
		TSBString id;
		TSBBoolean rejected;
		String errorMessage;
		TElPublicKeyMaterial key;
		TElPublicKeyMaterial publicKey;
		TElX509Certificate cert;

		int index;
		// storage kind of the registered object: 0 = certificate, 1 = key
		int type;
		Date activationDate;
		Date deactivationDate;
		Date currDate;
		int usageMask;
		TElKMIPAttribute attr;
		TElKMIPAttribute attr2;
		TElKMIPTemplateAttribute objectAttributes;

		TElSymmetricKeyMaterial skey;

		savedResultCode = new TSBInteger();
		group = new TSBString();
		id = new TSBString();
		rejected = new TSBBoolean();

		// Dump output is produced only when a dumper exists and its level is above the lowest one.
		// The rest of the method does not depend on this block.
		if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
		{
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug,
				getInternalObjectID(), "KMIPServer", "SBKMIPBuiltInServer",
				"TElKMIPBuiltInServer", "DoRegisterObject", "Execution of the request to"
				+ " register a Managed Object that was created by the client or obtained by "+ "the client through some other means");
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug,
				getInternalObjectID(), "KMIPServer", "SBKMIPBuiltInServer",
				"TElKMIPBuiltInServer", "DoRegisterObject", (("Object Type: "+ SBStrUtils.intToStr(request.getObjectType()))+ ""));
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug,
				getInternalObjectID(), "KMIPServer", "SBKMIPBuiltInServer",
				"TElKMIPBuiltInServer", "DoRegisterObject", "Registered Object:");
			SBKMIPCommon.dumperKMIPObject(TSBDumperDetailLevel.ddlDebug,
				getInternalObjectID(), "KMIPServer", "SBKMIPBuiltInServer",
				"TElKMIPBuiltInServer", "DoRegisterObject", request.getRegisteredObject());
			index = request.getTemplateAttribute().getCount();
			if (index <= 0)
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug,
					getInternalObjectID(), "KMIPServer", "SBKMIPBuiltInServer",
					"TElKMIPBuiltInServer", "DoRegisterObject", "Template Attributes: empty");
			else {
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug,
					getInternalObjectID(), "KMIPServer", "SBKMIPBuiltInServer",
					"TElKMIPBuiltInServer", "DoRegisterObject", "Template Attributes:");
				// Inclusive upper bound: for 3 template attributes, i runs 0..2.
				index = request.getTemplateAttribute().getCount() - 1;
				for(int i = 0; i <= index; i++)
					SBKMIPAttributes.dumperKMIPAttribute(TSBDumperDetailLevel.ddlDebug,
						getInternalObjectID(), "KMIPServer", "SBKMIPBuiltInServer",
						"TElKMIPBuiltInServer", "DoRegisterObject",
						request.getTemplateAttribute().getItem(i));
			}
		}

		// Zero means success throughout. Each failure path overwrites it with the code returned by
		// failureResponse.
		TSBInteger.assign(0).fpcDeepCopy(resultCode);
		// The identifier is generated before anything is stored. It is passed to the after-add
		// hooks even when storage fails.
		TSBString.assign(generateUniqueIdentifier("")).fpcDeepCopy(id);
		currDate = SBDateUtils.dateTimeNow();

		// The usage mask is the only mandatory template attribute. Without it the request fails
		// with code 1 before any object is decoded or stored.
		attr = request.getTemplateAttribute().getItemByName("Cryptographic Usage Mask", 0);
		if (attr == null) {
			TSBInteger.assign(failureResponse(request.getOperation(),
				1, "Cryptographic usage mask is not set",
				request.getUniqueID(), null)).fpcDeepCopy(resultCode);
			return;
		} else
			usageMask = ((TElKMIPCryptographicUsageMaskAttribute) attr).getValue();

		// An empty date stands for "not given". The branches below replace it only where a default
		// applies.
		attr = request.getTemplateAttribute().getItemByName("Activation Date", 0);
		if (attr == null)
			activationDate = SBDateUtils.emptyDateTime();
		else
			activationDate = ((TElKMIPActivationDateAttribute) attr).getValue();
		attr2 = request.getTemplateAttribute().getItemByName("Deactivation Date", 0);
		if (attr2 == null)
			deactivationDate = SBDateUtils.emptyDateTime();
		else
			deactivationDate = ((TElKMIPDeactivationDateAttribute) attr2).getValue();

		// A supplied Object Group takes precedence. Otherwise a new group is generated.
		attr = request.getTemplateAttribute().getItemByName("Object Group", 0);
		if (attr == null)
			TSBString.assign(generateObjectGroup()).fpcDeepCopy(group);
		else
			TSBString.assign(((TElKMIPObjectGroupAttribute)(attr)).getValue()).fpcDeepCopy(group);

		// Cleared only when storage succeeds, so any failure path that does not set its own
		// message reports this text.
		errorMessage = "Error saving data";
		switch (request.getObjectType())
		{
		case 1:
			if (!(request.getRegisteredObject() instanceof TElKMIPCertificateObject)) {
				TSBInteger.assign(failureResponse(request.getOperation(),
					7, "Object type does not match type of cryptographic object provided",
					request.getUniqueID(), null)).fpcDeepCopy(resultCode);
				return;
			}
			cert = null;
			try
			{
				// A conversion failure is reported as code 7 with the exception text. The
				// before-add hook is never called in that case.
				cert = TElKMIPUtils.getCertificate((TElKMIPCertificateObject)(request.getRegisteredObject()));
			}
			catch (Exception ex)
			{
				TSBInteger.assign(failureResponse(request.getOperation(),
					7, ex.getMessage(),
					request.getUniqueID(), null)).fpcDeepCopy(resultCode);
				return;
			}
			try
			{
				// Reset before the hook, so the hook only has to set it to reject.
				TSBBoolean.assign(false).fpcDeepCopy(rejected);
				doBeforeAddCertificate(cert, group, rejected);
				// A rejection returns before storage, but the enclosing finally still frees cert.
				if (TSBBoolean.assign(rejected))
				{
					TSBInteger.assign(failureResponse(request.getOperation(), 12, "Rejected by user", request.getUniqueID(), null)).fpcDeepCopy(resultCode);
					return;
				}
				// Stays -1 if add throws. The rollback below checks index >= 0 before removing
				// anything.
				index = -1;
				try
				{
					try
					{
						// A negative index means the storage declined the certificate; that is
						// reported as code 10 instead of an exception.
						index = FStorage.add(cert, false, false, SBUtils.bytesOfString(TSBString.assign(group)));
						if (index < 0)
							TSBInteger.assign(10).fpcDeepCopy(resultCode);
						else
						{
							// From here on, group holds the storage's own ID for the entry, not
							// the requested or generated group. That ID is what the after-add hook
							// and saveBaseObjectAttributes receive.
							TSBString.assign(SBUtils.stringOfBytes(FStorage.getCertificateIDs(index))).fpcDeepCopy(group);
							// Missing dates for a certificate default to its validity period. Keys
							// below default only the activation date, to the request time.
							if (SBDateUtils.isEmptyDateTime(activationDate))
								activationDate = FStorage.getCertificates(index).getValidFrom();
							if (SBDateUtils.isEmptyDateTime(deactivationDate))
								deactivationDate = FStorage.getCertificates(index).getValidTo();
							errorMessage = "";
						}
					}
					catch (Exception ex1)
					{
						TSBInteger.assign(10).fpcDeepCopy(resultCode);
						errorMessage = ex1.getMessage();
					}
				}
				finally
				{
					// The after-add hook gets a copy of the storage result and may change it. If
					// storage succeeded and the hook sets a nonzero code, that code becomes the
					// failure response. If storage failed and the hook leaves a nonzero code, the
					// hook's code is reported with errorMessage.
					resultCode.fpcDeepCopy(savedResultCode);
					doAfterAddCertificate(group, id, savedResultCode);
					if (!TSBInteger.not_equal(resultCode, 0))
					{
						if (TSBInteger.not_equal(savedResultCode, 0))
						{
							TSBInteger.assign(baseFailureResponse(request.getOperation(), TSBInteger.assign(savedResultCode), request.getUniqueID())).fpcDeepCopy(resultCode);
						}
					}
					else
					{
						if (!TSBInteger.not_equal(savedResultCode, 0))
							failureResponse(request.getOperation(), TSBInteger.assign(resultCode), errorMessage, request.getUniqueID(), null);
						else
						{
							TSBInteger.assign(failureResponse(request.getOperation(), TSBInteger.assign(savedResultCode), errorMessage, request.getUniqueID(), null)).fpcDeepCopy(resultCode);
						}
					}
				}
			}
			finally
			{
				// Runs on every exit after decoding, including rejection and storage failure, so
				// the decoded object is always released.
				Object[] dispArray_0 = new Object[]{cert};
				cert = null;
				SBUtils.freeAndNil(dispArray_0);
			}
			type = 0;
			break;
		case 2:
			if (!(request.getRegisteredObject() instanceof TElKMIPSymmetricKeyObject)) {
				TSBInteger.assign(failureResponse(request.getOperation(),
					7, "Object type does not match type of cryptographic object provided",
					request.getUniqueID(), null)).fpcDeepCopy(resultCode);
				return;
			}
			// An algorithm of 0 is treated as not set and rejected with code 7.
			if (((TElKMIPSymmetricKeyObject)request.getRegisteredObject()).getKeyBlock().getCryptographicAlgorithm() == 0) {
				TSBInteger.assign(failureResponse(request.getOperation(),
					7, "Cryptographic parameters is not set",
					request.getUniqueID(), null)).fpcDeepCopy(resultCode);
				return;
			}
			skey = null;
			try
			{
				skey = TElKMIPUtils.getSymmetricKey((TElKMIPSymmetricKeyObject)request.getRegisteredObject());
			}
			catch (Exception ex2)
			{
				TSBInteger.assign(failureResponse(request.getOperation(),
					7, ex2.getMessage(),
					request.getUniqueID(), null)).fpcDeepCopy(resultCode);
				return;
			}
			try
			{
				TSBBoolean.assign(false).fpcDeepCopy(rejected);
				doBeforeAddKey(skey, group, rejected);
				if (TSBBoolean.assign(rejected))
				{
					TSBInteger.assign(failureResponse(request.getOperation(), 12, "Rejected by user", request.getUniqueID(), null)).fpcDeepCopy(resultCode);
					return;
				}
				index = -1;
				try
				{
					try
					{
						index = FStorage.addKey(skey, false, SBUtils.bytesOfString(TSBString.assign(group)));
						if (index < 0)
							TSBInteger.assign(10).fpcDeepCopy(resultCode);
						else
						{
							TSBString.assign(SBUtils.stringOfBytes(FStorage.getKeys(index).getKeyID())).fpcDeepCopy(group);
							if (SBDateUtils.isEmptyDateTime(activationDate)) activationDate = currDate;
							errorMessage = "";
						}
					}
					catch (Exception addError)
					{
						TSBInteger.assign(10).fpcDeepCopy(resultCode);
						errorMessage = addError.getMessage();
					}
				}
				finally
				{
					resultCode.fpcDeepCopy(savedResultCode);
					doAfterAddKey(group, id, savedResultCode);
					if (!TSBInteger.not_equal(resultCode, 0))
					{
						if (TSBInteger.not_equal(savedResultCode, 0))
						{
							TSBInteger.assign(baseFailureResponse(request.getOperation(), TSBInteger.assign(savedResultCode), request.getUniqueID())).fpcDeepCopy(resultCode);
						}
					}
					else
					{
						if (!TSBInteger.not_equal(savedResultCode, 0))
							failureResponse(request.getOperation(), TSBInteger.assign(resultCode), errorMessage, request.getUniqueID(), null);
						else
						{
							TSBInteger.assign(failureResponse(request.getOperation(), TSBInteger.assign(savedResultCode), errorMessage, request.getUniqueID(), null)).fpcDeepCopy(resultCode);
						}
					}
				}
			}
			finally
			{
				Object[] dispArray_1 = new Object[]{skey};
				skey = null;
				SBUtils.freeAndNil(dispArray_1);
			}
			type = 1;
			break;
		case 3:
			if (!(request.getRegisteredObject() instanceof TElKMIPPublicKeyObject)) {
				TSBInteger.assign(failureResponse(request.getOperation(),
					7, "Object type does not match type of cryptographic object provided",
					request.getUniqueID(), null)).fpcDeepCopy(resultCode);
				return;
			}
			publicKey = null;
			try
			{
				publicKey = TElKMIPUtils.getPublicKey((TElKMIPPublicKeyObject)request.getRegisteredObject());
			}
			catch (Exception publicKeyError)
			{
				TSBInteger.assign(failureResponse(request.getOperation(),
					7, publicKeyError.getMessage(),
					request.getUniqueID(), null)).fpcDeepCopy(resultCode);
				return;
			}
			try
			{
				TSBBoolean.assign(false).fpcDeepCopy(rejected);
				doBeforeAddKey(publicKey, group, rejected);
				if (TSBBoolean.assign(rejected))
				{
					TSBInteger.assign(failureResponse(request.getOperation(), 12, "Rejected by user", request.getUniqueID(), null)).fpcDeepCopy(resultCode);
					return;
				}
				index = -1;
				try
				{
					try
					{
						index = FStorage.addKey(publicKey, false, SBUtils.bytesOfString(TSBString.assign(group)));
						if (index < 0)
							TSBInteger.assign(10).fpcDeepCopy(resultCode);
						else
						{
							TSBString.assign(SBUtils.stringOfBytes(FStorage.getKeys(index).getKeyID())).fpcDeepCopy(group);
							if (SBDateUtils.isEmptyDateTime(activationDate)) activationDate = currDate;
							errorMessage = "";
						}
					}
					catch (Exception addPublicKeyError)
					{
						TSBInteger.assign(10).fpcDeepCopy(resultCode);
						errorMessage = addPublicKeyError.getMessage();
					}
				}
				finally
				{
					resultCode.fpcDeepCopy(savedResultCode);
					doAfterAddKey(group, id, savedResultCode);
					if (!TSBInteger.not_equal(resultCode, 0))
					{
						if (TSBInteger.not_equal(savedResultCode, 0))
						{
							TSBInteger.assign(baseFailureResponse(request.getOperation(), TSBInteger.assign(savedResultCode), request.getUniqueID())).fpcDeepCopy(resultCode);
						}
					}
					else
					{
						if (!TSBInteger.not_equal(savedResultCode, 0))
							failureResponse(request.getOperation(), TSBInteger.assign(resultCode), errorMessage, request.getUniqueID(), null);
						else
						{
							TSBInteger.assign(failureResponse(request.getOperation(), TSBInteger.assign(savedResultCode), errorMessage, request.getUniqueID(), null)).fpcDeepCopy(resultCode);
						}
					}
				}
			}
			finally
			{
				Object[] dispArray_3 = new Object[]{publicKey};
				publicKey = null;
				SBUtils.freeAndNil(dispArray_3);
			}
			type = 1;
			break;
		case 4:
			if (!(request.getRegisteredObject() instanceof TElKMIPPrivateKeyObject)) {
				TSBInteger.assign(failureResponse(request.getOperation(),
					7, "Object type does not match type of cryptographic object provided",
					request.getUniqueID(), null)).fpcDeepCopy(resultCode);
				return;
			}
			key = null;
			try
			{
				key = TElKMIPUtils.getPrivateKey((TElKMIPPrivateKeyObject)request.getRegisteredObject());
			}
			catch (Exception privateKeyError)
			{
				TSBInteger.assign(failureResponse(request.getOperation(),
					7, privateKeyError.getMessage(),
					request.getUniqueID(), null)).fpcDeepCopy(resultCode);
				return;
			}
			try
			{
				TSBBoolean.assign(false).fpcDeepCopy(rejected);
				doBeforeAddKey(key, group, rejected);
				if (TSBBoolean.assign(rejected))
				{
					TSBInteger.assign(failureResponse(request.getOperation(), 12, "Rejected by user", request.getUniqueID(), null)).fpcDeepCopy(resultCode);
					return;
				}
				index = -1;
				try
				{
					try
					{
						// Private keys are the only kind added with true as the second argument.
						// Symmetric and public keys pass false.
						index = FStorage.addKey(key, true, SBUtils.bytesOfString(TSBString.assign(group)));
						if (index < 0)
							TSBInteger.assign(10).fpcDeepCopy(resultCode);
						else
						{
							TSBString.assign(SBUtils.stringOfBytes(FStorage.getKeys(index).getKeyID())).fpcDeepCopy(group);
							if (SBDateUtils.isEmptyDateTime(activationDate)) activationDate = currDate;
							errorMessage = "";
						}
					}
					catch (Exception addPrivateKeyError)
					{
						TSBInteger.assign(10).fpcDeepCopy(resultCode);
						errorMessage = addPrivateKeyError.getMessage();
					}
				}
				finally
				{
					resultCode.fpcDeepCopy(savedResultCode);
					doAfterAddKey(group, id, savedResultCode);
					if (!TSBInteger.not_equal(resultCode, 0))
					{
						if (TSBInteger.not_equal(savedResultCode, 0))
						{
							TSBInteger.assign(baseFailureResponse(request.getOperation(), TSBInteger.assign(savedResultCode), request.getUniqueID())).fpcDeepCopy(resultCode);
						}
					}
					else
					{
						if (!TSBInteger.not_equal(savedResultCode, 0))
							failureResponse(request.getOperation(), TSBInteger.assign(resultCode), errorMessage, request.getUniqueID(), null);
						else
						{
							TSBInteger.assign(failureResponse(request.getOperation(), TSBInteger.assign(savedResultCode), errorMessage, request.getUniqueID(), null)).fpcDeepCopy(resultCode);
						}
					}
				}
			}
			finally
			{
				Object[] dispArray_2 = new Object[]{key};
				key = null;
				SBUtils.freeAndNil(dispArray_2);
			}
			type = 1;
			break;
		// These recognised object types are refused with code 5. Any other value falls to default
		// and gets code 7.
		case 5:
		case 7:
		case 8:
		case 9:
			TSBInteger.assign(failureResponse(request.getOperation(),
				5, "Operation not supported",
				request.getUniqueID(), null)).fpcDeepCopy(resultCode);
			return;
		default:
			TSBInteger.assign(failureResponse(request.getOperation(),
				7, "Illegal object type",
				request.getUniqueID(), null)).fpcDeepCopy(resultCode);
			return;
		}

		// Runs only when neither storage nor the after-add hook left a nonzero code. Otherwise no
		// attributes are saved and nothing is registered.
		if (TSBInteger.equal(resultCode, 0))
			try
			{
				// Request attributes are saved before the base attributes. getAllObjectAttributes
				// then reads back both for the entry at index.
				saveRequestAtributes((short) type, index, request.getTemplateAttribute());
				saveBaseObjectAttributes((short) type, index, TSBString.assign(id), TSBString.assign(group), usageMask, currDate, activationDate, deactivationDate);

				objectAttributes = getAllObjectAttributes((short) type, index, null);
				try
				{
					// objectAttributes is freed in the finally whether or not registration
					// succeeds.
					registerObject(0, TSBString.assign(id), objectAttributes, request.getUniqueID(), null, null);
				}
				finally
				{
					Object[] dispArray_4 = new Object[]{objectAttributes};
					objectAttributes = null;
					SBUtils.freeAndNil(dispArray_4);
				}
			}
			catch (Throwable saveError)
			{
				// roll back the stored object when its attributes could not be saved
				if ((index >= 0) && (type >= 0))
					switch (type)
					{
						case 1:
							FStorage.removeKey(index);
							break;
						case 0:
							FStorage.remove(index);
							break;
					}

				// Any failure while saving or registering becomes code 256 with a fixed message,
				// whatever the thrown error said.
				TSBInteger.assign(failureResponse(request.getOperation(), 256, "Error saving data", request.getUniqueID(), null)).fpcDeepCopy(resultCode);
			}
	}
	

	@Override
	public void doRekey(TElKMIPRekeyRequest Request, TSBInteger Status)
	{
		int Operation;
		int ObjectFoundIndex;
		int Response;
		short ObjectType;
		String UniqueIdentifier;
		boolean Archived;
		Date OldActivationDate;
		Date ActivationDate;
		Date ProcessStartDate;
		Date ProtectStopDate;
		Date DeactivationDate;
		String ObjectGroup;
		int UsageMask;
		String ErrorMsg;
		TSBBoolean Rejected = new TSBBoolean();
		TSBInteger KeyAlgorithm = new TSBInteger();
		TSBInteger KeyBits = new TSBInteger();
		int KeyID;
		byte[] UsageLimits;
		byte[] NameAttr;
		TSBString NewUniqueIdentifier = new TSBString();
		Date Now;
		TElDumper CurrentDumper;
		TElDumper LogDumper;
		String[] LogLine;
		TSBInteger SaveStatus = new TSBInteger();
        short[] ObjectTypeHolder = new short[1];
        boolean[] ArchivedHolder = new boolean[1];
		TElKMIPTemplateAttribute AllAttributes;
		// Logging runs only when a dumper exists and its level is not zero. It has no effect on
		// the result.
		CurrentDumper = SBDumper.Dumper;
		if ((CurrentDumper != null) && (CurrentDumper.getLevel().fpcOrdinal() != 0))
		{
			LogDumper = SBDumper.Dumper;
			LogDumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPBuiltInServer", "TElKMIPBuiltInServer", "DoRekey", "Execution of the request to generate a replacement key for an existing symmetric key");
			LogLine = new String[1];
			ArrayHelper.fill(LogLine,0);
			LogLine[0] = "";
			ArrayHelper.concat("UniqueIdentifier: ", Request.getUniqueIdentifier(), LogLine);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPBuiltInServer", "TElKMIPBuiltInServer", "DoRekey", LogLine[0]);
			LogLine = new String[1];
			ArrayHelper.fill(LogLine,0);
			LogLine[0] = "";
			ArrayHelper.concat("Offset: ", SBStrUtils.intToStr(Request.getOffset()), LogLine);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPBuiltInServer", "TElKMIPBuiltInServer", "DoRekey", LogLine[0]);
			if (Request.getTemplateAttribute().getCount() > 0)
			{
				LogDumper = SBDumper.Dumper;
				LogDumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPBuiltInServer", "TElKMIPBuiltInServer", "DoRekey", "Template Attributes:");
				int LastIndex = Request.getTemplateAttribute().getCount() - 1;
				ObjectFoundIndex = -1;
				// The do-while loop is guarded here, so an empty template never reads item 0.
				if (LastIndex >= 0)
					do
					{
						ObjectFoundIndex++;
						SBKMIPAttributes.dumperKMIPAttribute(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPBuiltInServer", "TElKMIPBuiltInServer", "DoRekey", Request.getTemplateAttribute().getItem(ObjectFoundIndex));
					}
					while (ObjectFoundIndex < LastIndex);
			}
			else
			{
				LogDumper = SBDumper.Dumper;
				LogDumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPBuiltInServer", "TElKMIPBuiltInServer", "DoRekey", "Template Attributes: empty");
			}
		}
		
		Operation = Request.getOperation();
		// Status starts at 0 because the later steps treat 0 as "key created" when choosing the
		// response.
		TSBInteger.assign(0).fpcDeepCopy(Status);
		
		
		UniqueIdentifier = Request.getUniqueIdentifier();
		// The placeholder is used only when the request has no identifier and placeholders are
		// enabled.
		if ((((UniqueIdentifier == null) || (UniqueIdentifier.length() == 0))) && FCanUseIDPlaceholder)
			UniqueIdentifier = FIDPlaceholder;
		
		if ((UniqueIdentifier == null) || (UniqueIdentifier.length() == 0))
		{
			Response = failureResponse(Operation, 1, (String)"UniqueIdentifier is empty", Request.getUniqueID(), null);
			TSBInteger.assign(Response).fpcDeepCopy(Status);
			return;
		}
		
		// findObject fills the type and archived holders. The index it returns is also used
		// directly as the index into FStorage.
		ObjectFoundIndex = findObject(UniqueIdentifier, ObjectTypeHolder, ArchivedHolder);
		ObjectType = ObjectTypeHolder[0];
		Archived = ArchivedHolder[0];
		if (ObjectFoundIndex == -1)
		{
			Response = failureResponse(Operation, 1, (String)"Object not found", Request.getUniqueID(), null);
			TSBInteger.assign(Response).fpcDeepCopy(Status);
			return;
		}
		
		if (Archived)
		{
			Response = failureResponse(Operation, 13, (String)"Object is archived", Request.getUniqueID(), null);
			TSBInteger.assign(Response).fpcDeepCopy(Status);
			return;
		}
		
		// only symmetric keys that have not been replaced yet can be re-keyed
		boolean NotRekeyable = false;
		try
		{
			// A failed read of the object type counts as not re-keyable rather than ending the
			// request.
			NotRekeyable = getIntegerAttributeValue(ObjectType, ObjectFoundIndex, (String)"Object Type", (int)0) != 2;
		}
		catch (Throwable ee)
		{
			NotRekeyable = true;
		}
		// An object that already has a link of type 262 is refused. The link added near the end of
		// this method sets that link on the old object, so each key can be re-keyed only once.
		if (NotRekeyable ||
		    !SBStrUtils.stringIsEmpty(getLinkIdentifier(ObjectType, ObjectFoundIndex, 262)))
		{
			Response = failureResponse(Operation, 12, (String)"Object specified is not able to be re-keyed", Request.getUniqueID(), null);
			TSBInteger.assign(Response).fpcDeepCopy(Status);
			return;
		}
		
		// A zero or negative offset keeps all four dates of the old key unchanged.
		if (Request.getOffset() > 0)
		{
			if ((Request.getTemplateAttribute().getItemIndexByName((String)"Activation Date", (int)0) > -1) || 
			   (Request.getTemplateAttribute().getItemIndexByName((String)"Process Start Date", (int)0) > -1) || 
			   (Request.getTemplateAttribute().getItemIndexByName((String)"Protect Stop Date", (int)0) > -1) ||
			   (Request.getTemplateAttribute().getItemIndexByName((String)"Deactivation Date", (int)0) > -1))
			{
				Response = failureResponse(Operation, 4, (String)"Offset field is not permitted to be specified at the same time as any of the Activation Date, Process Start Date, Protect Stop Date, or Deactivation Date attributes", Request.getUniqueID(), null);
				TSBInteger.assign(Response).fpcDeepCopy(Status);
				return;
			}
			
			// The check runs before any date is computed, so the request fails without creating
			// anything.
			if (SBDateUtils.isEmptyDateTime(getDateTimeAttributeValue(ObjectType, ObjectFoundIndex, "Activation Date", 0)))
			{
				Response = failureResponse(Operation, 11, (String)"An offset cannot be used to specify new Process Start, Protect Stop and/or Deactivation Date attribute values since no Activation Date has been specified for the existing key", Request.getUniqueID(), null);
				TSBInteger.assign(Response).fpcDeepCopy(Status);
				return;
			}
		}
		
		// The new identifier is made before the before-handler runs. It is the one passed to the
		// after-handler and stored on the new key.
		TSBString.assign(generateUniqueIdentifier((String)"")).fpcDeepCopy(NewUniqueIdentifier);
		Now = SBDateUtils.dateTimeNow();
		if (Request.getOffset() > 0)
		{
			try
			{
				OldActivationDate = getDateTimeAttributeValue(ObjectType, ObjectFoundIndex, "Activation Date", 0);
			}
			catch (Throwable ee)
			{
				Response = failureResponse(Operation, 11, (String)"An offset cannot be used to specify new Process Start, Protect Stop and/or Deactivation Date attribute values since no Activation Date has been specified for the existing key", Request.getUniqueID(), null);
				TSBInteger.assign(Response).fpcDeepCopy(Status);
				return;
			}

			// the other dates keep their distance to the activation date
			ActivationDate = SBDateUtils.dateTimeAddSeconds(Now, Request.getOffset());
			try
			{
				ProcessStartDate = getDateTimeAttributeValue(ObjectType, ObjectFoundIndex, "Process Start Date", 0);

				// Each old date keeps its distance from the activation date. With an old
				// activation of OA 45000.0, an old process start of 45030.0 and a new activation
				// of 45100.0, the new process start is 45100 - 45000 + 45030 = 45130.0.
				ProcessStartDate = SBDateUtils.dateTimeFromOADate(SBDateUtils.dateTimeToOADate(ActivationDate) - SBDateUtils.dateTimeToOADate(OldActivationDate) + SBDateUtils.dateTimeToOADate(ProcessStartDate));
			}
			catch (Throwable ee)
			{
				// When the old key has no such date, the new key gets an empty one, and it is then
				// not stored.
				ProcessStartDate = SBDateUtils.emptyDateTime();
			}

			try
			{
				ProtectStopDate = getDateTimeAttributeValue(ObjectType, ObjectFoundIndex, "Protect Stop Date", 0);

				ProtectStopDate = SBDateUtils.dateTimeFromOADate(SBDateUtils.dateTimeToOADate(ActivationDate) - SBDateUtils.dateTimeToOADate(OldActivationDate) + SBDateUtils.dateTimeToOADate(ProtectStopDate));
			}
			catch (Throwable ee)
			{
				ProtectStopDate = SBDateUtils.emptyDateTime();
			}

			try
			{
				DeactivationDate = getDateTimeAttributeValue(ObjectType, ObjectFoundIndex, "Deactivation Date", 0);

				DeactivationDate = SBDateUtils.dateTimeFromOADate(SBDateUtils.dateTimeToOADate(ActivationDate) - SBDateUtils.dateTimeToOADate(OldActivationDate) + SBDateUtils.dateTimeToOADate(DeactivationDate));
			}
			catch (Throwable ee)
			{
				DeactivationDate = SBDateUtils.emptyDateTime();
			}

		}
		else
		{
			try
			{
				ActivationDate = getDateTimeAttributeValue(ObjectType, ObjectFoundIndex, "Activation Date", 0);
			}
			catch (Throwable ee)
			{
				ActivationDate = SBDateUtils.emptyDateTime();
			}

			try
			{
				ProcessStartDate = getDateTimeAttributeValue(ObjectType, ObjectFoundIndex, "Process Start Date", 0);
			}
			catch (Throwable ee)
			{
				ProcessStartDate = SBDateUtils.emptyDateTime();
			}

			try
			{
				ProtectStopDate = getDateTimeAttributeValue(ObjectType, ObjectFoundIndex, "Protect Stop Date", 0);
			}
			catch (Throwable ee)
			{
				ProtectStopDate = SBDateUtils.emptyDateTime();
			}

			try
			{
				DeactivationDate = getDateTimeAttributeValue(ObjectType, ObjectFoundIndex, "Deactivation Date", 0);
			}
			catch (Throwable ee)
			{
				DeactivationDate = SBDateUtils.emptyDateTime();
			}

		}
		
		// A group in the template wins. Otherwise the old key's group is used, and if it has none,
		// a new group is generated.
		TElKMIPAttribute ObjectGroupAttr = Request.getTemplateAttribute().getItemByName((String)"Object Group", (int)0);
		if (ObjectGroupAttr == null)
		{
			ObjectGroup = getStringAttributeValue(ObjectType, ObjectFoundIndex, (String)"Object Group", (int)0);
			if (SBStrUtils.stringIsEmpty(ObjectGroup))
				ObjectGroup = generateObjectGroup();
		}
		else
			ObjectGroup = ((TElKMIPObjectGroupAttribute)ObjectGroupAttr).getValue();
		
		// The usage mask also falls back to the old key when the template does not give one.
		TElKMIPAttribute UsageMaskAttr = Request.getTemplateAttribute().getItemByName((String)"Cryptographic Usage Mask", (int)0);
		if (UsageMaskAttr == null)
			UsageMask = getIntegerAttributeValue(ObjectType, ObjectFoundIndex, (String)"Cryptographic Usage Mask", (int)0);
		else
			UsageMask = ((TElKMIPCryptographicUsageMaskAttribute)UsageMaskAttr).getValue();
		
		// The new key gets the same algorithm and bit length as the old key's material.
		TSBInteger.assign(((TElSymmetricKeyMaterial)FStorage.getKeys(ObjectFoundIndex)).getAlgorithm()).fpcDeepCopy(KeyAlgorithm);
		TSBInteger.assign(((TElSymmetricKeyMaterial)FStorage.getKeys(ObjectFoundIndex)).getBits()).fpcDeepCopy(KeyBits);
		
		// Rejected starts as false, so a handler that leaves it alone lets the re-key go ahead.
		TSBBoolean.assign(false).fpcDeepCopy(Rejected);
		doBeforeRekey(UniqueIdentifier, Rejected);
		if (TSBBoolean.assign(Rejected))
		{
			Response = failureResponse(Operation, 12, (String)"Rejected by user", Request.getUniqueID(), null);
			TSBInteger.assign(Response).fpcDeepCopy(Status);
			return;
		}
		
		KeyID = -1;
		try
		{
			KeyID = FStorage.createKey(TSBInteger.assign(KeyAlgorithm), TSBInteger.assign(KeyBits), SBUtils.bytesOfString(ObjectGroup));
			// A negative ID means the storage could not create the key. Status becomes 10 and the
			// message is kept for the response.
			if (KeyID < 0)
			{
				TSBInteger.assign(10).fpcDeepCopy(Status);
				ErrorMsg = "Error saving data";
				
			}
			else
			{
				// ObjectGroup is replaced by the key ID that the storage gave the new key. That
				// value, not the template or generated group, is what gets saved.
				ObjectGroup = SBUtils.stringOfBytes(FStorage.getKeys(KeyID).getKeyID());
				ErrorMsg = "";
				
			}
			
		}
		catch (Exception e)
		{
			TSBInteger.assign(10).fpcDeepCopy(Status);
			ErrorMsg = e.getMessage();
		}
		
		// The handler gets a copy of the status. A nonzero value it returns overrides the outcome
		// even when the key was created, and then no message is sent with the failure.
		Status.fpcDeepCopy(SaveStatus);
		doAfterRekey(NewUniqueIdentifier, SaveStatus);
		if (TSBInteger.not_equal(SaveStatus, 0))
		{
			if (TSBInteger.equal(Status, 0))
				Response = baseFailureResponse(Operation, TSBInteger.assign(SaveStatus), Request.getUniqueID());
			else
				Response = failureResponse(Operation, TSBInteger.assign(SaveStatus), ErrorMsg, Request.getUniqueID(), null);
			
			TSBInteger.assign(Response).fpcDeepCopy(Status);
			return;
		}
		else
		{
			if (TSBInteger.equal(Status, 0))
			{
				
				try
				{
					saveRequestAtributes((short)1, KeyID, Request.getTemplateAttribute());
					
					// put the rest of the symmetric key's attributes to the storage
					saveBaseObjectAttributes((short)1, KeyID, 
											     TSBString.assign(NewUniqueIdentifier), ObjectGroup, UsageMask, 
											     Now, ActivationDate, DeactivationDate);
					
					//link the new key with the old one
					addObjectLink((short)1, KeyID, 263, UniqueIdentifier);
					
					// Process Start and Protect Stop are stored only when they are not empty.
					// Activation and Deactivation dates are always passed to the base attributes.
					if (!SBDateUtils.isEmptyDateTime(ProcessStartDate))
						addObjectAttribute((short)1, KeyID, "Process Start Date", setDateTimeValue(ProcessStartDate));
					
					if (!SBDateUtils.isEmptyDateTime(ProtectStopDate))
						addObjectAttribute((short)1, KeyID, "Protect Stop Date", setDateTimeValue(ProtectStopDate));
					
					// Usage Limits are copied only when the old key has a non-empty value.
					UsageLimits = getAttributeValue((short)1, ObjectFoundIndex, "Usage Limits", 0);
					if ((UsageLimits != null) && (UsageLimits.length > 0))
						setAttributeValue((short)1, KeyID, "Usage Limits", 0, UsageLimits);
					
					// Name values are copied from index 0 upward and the loop stops at the first
					// empty or missing one. Names after a gap are not copied.
					for(int i = 0;;)
					{
						
						NameAttr = getAttributeValue((short)1, ObjectFoundIndex, "Name", i);
						if ((NameAttr != null) && (NameAttr.length > 0))
							
							addObjectAttribute((short)1, KeyID, "Name", NameAttr);
						
						i++;
						if  (((NameAttr == null) || (NameAttr.length == 0)))
							break;
					}
					
					// The old object is linked to the new ID only after the new key holds all its
					// attributes. From then on the check for link 262 refuses any further re-key
					// of the old object.
					addObjectLink((short)1, ObjectFoundIndex, 262, TSBString.assign(NewUniqueIdentifier));
					
					AllAttributes = getAllObjectAttributes((short)1, KeyID, null);
					try
					{
						rekey(0, TSBString.assign(NewUniqueIdentifier), AllAttributes, Request.getUniqueID(), null, null);
					}
					finally
					{
                        // The collected attributes are freed even when building the response
                        // throws.
                        Object[] FreeHolder = new Object[]{AllAttributes};
                        SBUtils.freeAndNil(FreeHolder);
                        AllAttributes = (TElKMIPTemplateAttribute) FreeHolder[0];
					}
				}
				catch (Throwable ee)
				{
					// Any failure while filling in the new key removes it from storage, so no
					// partly built key stays behind.
					if (KeyID >= 0)
						FStorage.removeKey(KeyID);
					
					Response = failureResponse(Operation, 256, (String)"Error saving data", Request.getUniqueID(), null);
					TSBInteger.assign(Response).fpcDeepCopy(Status);
				}
			}
			else
				failureResponse(Operation, TSBInteger.assign(Status), ErrorMsg, Request.getUniqueID(), null);
		}
	}

	@Override
	public void doRekeyKeyPair(TElKMIPRekeyKeyPairRequest request, TSBInteger response) {
        TSBString uniqueIdentifierPrivateKey = new TSBString();
        TSBString uniqueIdentifierPublicKey = new TSBString();
        TSBInteger keysAlgorithm = new TSBInteger();
        TSBInteger keysSize = new TSBInteger();
        TSBInteger curve = new TSBInteger();
        TSBInteger response_code = new TSBInteger();
		TSBBoolean rejected = new TSBBoolean();
		String objectGroup;
		int cryptographicUsageMask;
		int publicUsageMask;
		Date iNow;
		Date pActivationDate;
		Date pDeactivationDate;
		TElKMIPTemplateAttribute templPrivate;
		TElKMIPTemplateAttribute templPublic;

		// The tracing below only runs when a dumper is set and its level is nonzero. It never
		// changes the result.
		TElDumper dumper = SBDumper.Dumper;
		if (dumper != null && dumper.getLevel().fpcOrdinal() != 0) {
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPBuiltInServer", "TElKMIPBuiltInServer", "DoRekeyKeyPair", "Execution of the request to generate a replacement key pair for an existing public/private key pair");

			String[] privateKeyLine = new String[1];
			ArrayHelper.fill(privateKeyLine, 0);
			privateKeyLine[0] = "";
			ArrayHelper.concat("PrivateKey UniqueIdentifier: ", request.getPrivateKeyUniqueIdentifier(), privateKeyLine);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPBuiltInServer", "TElKMIPBuiltInServer", "DoRekeyKeyPair", privateKeyLine[0]);

			String[] offsetLine = new String[1];
			ArrayHelper.fill(offsetLine, 0);
			offsetLine[0] = "";
			ArrayHelper.concat("Offset: ", SBStrUtils.intToStr(request.getOffSet()), offsetLine);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPBuiltInServer", "TElKMIPBuiltInServer", "DoRekeyKeyPair", offsetLine[0]);

			if (request.getCommonTemplateAttribute().getCount() > 0) {
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPBuiltInServer", "TElKMIPBuiltInServer", "DoRekeyKeyPair", "Common Template Attributes:");
				for (int i = 0; i <= request.getCommonTemplateAttribute().getCount() - 1; i++) {
					SBKMIPAttributes.dumperKMIPAttribute(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPBuiltInServer", "TElKMIPBuiltInServer", "DoRekeyKeyPair", request.getCommonTemplateAttribute().getItems(i));
				}
			} else SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPBuiltInServer", "TElKMIPBuiltInServer", "DoRekeyKeyPair", "Common Template Attributes: empty");

			if (request.getPrivateKeyTemplateAttribute().getCount() > 0) {
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPBuiltInServer", "TElKMIPBuiltInServer", "DoRekeyKeyPair", "PrivateKey Template Attributes:");
				for (int i = 0; i <= request.getPrivateKeyTemplateAttribute().getCount() - 1; i++) {
					SBKMIPAttributes.dumperKMIPAttribute(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPBuiltInServer", "TElKMIPBuiltInServer", "DoRekeyKeyPair", request.getPrivateKeyTemplateAttribute().getItems(i));
				}
			} else SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPBuiltInServer", "TElKMIPBuiltInServer", "DoRekeyKeyPair", "PrivateKey Template Attributes: empty");

			if (request.getPublicKeyTemplateAttribute().getCount() > 0) {
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPBuiltInServer", "TElKMIPBuiltInServer", "DoRekeyKeyPair", "PublicKey Template Attributes:");
				for (int i = 0; i <= request.getPublicKeyTemplateAttribute().getCount() - 1; i++) {
					SBKMIPAttributes.dumperKMIPAttribute(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPBuiltInServer", "TElKMIPBuiltInServer", "DoRekeyKeyPair", request.getPublicKeyTemplateAttribute().getItems(i));
				}
			} else SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPBuiltInServer", "TElKMIPBuiltInServer", "DoRekeyKeyPair", "PublicKey Template Attributes: empty");
		}

        // Start from 0. Later steps treat any nonzero value here as a failure already recorded.
        TSBInteger.assign(0).fpcDeepCopy(response);

        String privateKeyId = request.getPrivateKeyUniqueIdentifier();

        // An empty identifier falls back to the ID placeholder, but only when placeholder use is
        // enabled. A null or empty result is rejected next.
        if ((privateKeyId == null || privateKeyId.length() == 0) && FCanUseIDPlaceholder) {
        	privateKeyId = FIDPlaceholder;
        }

        if (privateKeyId == null || privateKeyId.length() == 0) {
            TSBInteger.assign(failureResponse(request.getOperation(), 1, "UniqueIdentifier is empty", request.getUniqueID(), null)).fpcDeepCopy(response);
            return;
        }

        short[] objectType_ = {0};
        boolean[] bArchived_ = {false};

        // findObject returns -1 when nothing matches. It reports the object type and archived flag
        // through the one-element arrays.
        int objectPos = findObject(privateKeyId, objectType_, bArchived_);
        short objectType = objectType_[0];
        boolean bArchived = bArchived_[0];

        if (objectPos == -1) {
            TSBInteger.assign(failureResponse(request.getOperation(), 1, "Object not found", request.getUniqueID(), null)).fpcDeepCopy(response);
            return;
        }

        if (bArchived) {
            TSBInteger.assign(failureResponse(request.getOperation(), 13, "Object is archived", request.getUniqueID(), null)).fpcDeepCopy(response);
            return;
        }

        // Only Object Type 4 is accepted. If the attribute cannot be read, the object is also
        // treated as not re-keyable.
        try {
        	if (getIntegerAttributeValue(objectType, objectPos, "Object Type", 0) != 4) {
	            TSBInteger.assign(failureResponse(request.getOperation(), 12, "Object specified is not able to be re-keyed", request.getUniqueID(), null)).fpcDeepCopy(response);
	            return;
        	}
         }
        catch (Throwable E) {
            TSBInteger.assign(failureResponse(request.getOperation(), 12, "Object specified is not able to be re-keyed", request.getUniqueID(), null)).fpcDeepCopy(response);
            return;
        }

        // A private key that already has a replacement link cannot be re-keyed again
        if (!SBStrUtils.stringIsEmpty(getLinkIdentifier(objectType, objectPos, 0x0106))) {
            TSBInteger.assign(failureResponse(request.getOperation(), 12, "Object specified is not able to be re-keyed", request.getUniqueID(), null)).fpcDeepCopy(response);
            return;
        }

        // The private key must carry a link of type 0x0102 to its paired object. Without one the
        // request fails as "Object not found".
        String linkIdentifier = getLinkIdentifier(objectType, objectPos, 0x0102);

        if (linkIdentifier == null || linkIdentifier.length() == 0) {
            TSBInteger.assign(failureResponse(request.getOperation(), 1, "Object not found", request.getUniqueID(), null)).fpcDeepCopy(response);
            return;
        }

        short[] objectType__ = {objectType};
        boolean[] bArchived__ = {bArchived};

        int linkedObjectPos = findObject(linkIdentifier, objectType__, bArchived__);
        short dstObjectType = objectType__[0];
        boolean bLinkedArchived = bArchived__[0];

        if (linkedObjectPos == -1) {
            TSBInteger.assign(failureResponse(request.getOperation(), 1, "Object not found", request.getUniqueID(), null)).fpcDeepCopy(response);
            return;
        }

        if (bLinkedArchived) {
            TSBInteger.assign(failureResponse(request.getOperation(), 13, "Object is archived", request.getUniqueID(), null)).fpcDeepCopy(response);
            return;
        }

        try {
        	// The linked object must have Object Type 3 for the pair to be re-keyed.
        	if (getIntegerAttributeValue(dstObjectType, linkedObjectPos, "Object Type", 0) != 3) {
	            TSBInteger.assign(failureResponse(request.getOperation(), 12, "Object specified is not able to be re-keyed", request.getUniqueID(), null)).fpcDeepCopy(response);
	            return;
	        }
        }
        catch (Throwable E) {
            TSBInteger.assign(failureResponse(request.getOperation(), 12, "Object specified is not able to be re-keyed", request.getUniqueID(), null)).fpcDeepCopy(response);
            return;
        }

        // An offset is only allowed when no template gives an activation or deactivation date. The
        // existing key must also have an activation date to offset from.
        if (request.getOffSet() > 0) {
    		if (request.getCommonTemplateAttribute().getItemIndexByName("Activation Date", 0) > -1 ||
    			request.getCommonTemplateAttribute().getItemIndexByName("Deactivation Date", 0) > -1 ||
    			request.getPrivateKeyTemplateAttribute().getItemIndexByName("Activation Date", 0) > -1 ||
    			request.getPrivateKeyTemplateAttribute().getItemIndexByName("Deactivation Date", 0) > -1 ||
    			request.getPublicKeyTemplateAttribute().getItemIndexByName("Activation Date", 0) > -1 ||
    			request.getPublicKeyTemplateAttribute().getItemIndexByName("Deactivation Date", 0) > -1) {
                    TSBInteger.assign(failureResponse(request.getOperation(), 4, "Offset field is not permitted to be specified at the same time as any of the Activation Date or Deactivation Date attributes", request.getUniqueID(), null)).fpcDeepCopy(response);
                    return;
    			}

    		Date fDateTime = getDateTimeAttributeValue(dstObjectType, objectPos, "Activation Date", 0);

    		if (SBDateUtils.isEmptyDateTime(fDateTime)) {
                TSBInteger.assign(failureResponse(request.getOperation(), 11, "An offset cannot be used to specify new Process Start, Protect Stop and/or Deactivation Date attribute values since no Activation Date has been specified for the existing key", request.getUniqueID(), null)).fpcDeepCopy(response);
                return;
    		}
        }

        TSBString.assign(generateUniqueIdentifier("")).fpcDeepCopy(uniqueIdentifierPrivateKey);
        // The public identifier is generated from the private one, so the private identifier has
        // to exist first.
        TSBString.assign(generateUniqueIdentifier(TSBString.assign(uniqueIdentifierPrivateKey))).fpcDeepCopy(uniqueIdentifierPublicKey);

        iNow = SBDateUtils.dateTimeNow();
        // With no positive offset, the new pair keeps the old dates. A date that cannot be read
        // becomes an empty date.
        if (request.getOffSet() <= 0) {
        	try {
        		pActivationDate = getDateTimeAttributeValue(dstObjectType, objectPos, "Activation Date", 0);
        	}
        	catch (Throwable E) {
        		pActivationDate = SBDateUtils.emptyDateTime();
        	}

        	try {
        		pDeactivationDate = getDateTimeAttributeValue(dstObjectType, objectPos, "Deactivation Date", 0);
        	}
        	catch (Throwable E) {
        		pDeactivationDate = SBDateUtils.emptyDateTime();
        	}
        }
        else {
        	Date oldActivationDate;
        	try {
        		oldActivationDate = getDateTimeAttributeValue(dstObjectType, objectPos, "Activation Date", 0);
        	}
        	catch (Throwable E) {
                TSBInteger.assign(failureResponse(request.getOperation(), 11, "An offset cannot be used to specify new Deactivation Date attribute value since no Activation Date has been specified for the existing key", request.getUniqueID(), null)).fpcDeepCopy(response);
                return;
        	}

        	// Offset is in seconds from now. For example, an offset of 3600 activates the new pair
        	// one hour after the request.
        	pActivationDate = SBDateUtils.dateTimeAddSeconds(iNow, request.getOffSet());

        	// Shift the old deactivation date by the same amount as the activation date
        	try {
        		Date oldDeactivationDate = getDateTimeAttributeValue(dstObjectType, objectPos, "Deactivation Date", 0);
        		double oldActivation = SBDateUtils.dateTimeToOADate(oldActivationDate);
        		pDeactivationDate = SBDateUtils.dateTimeFromOADate(SBDateUtils.dateTimeToOADate(pActivationDate) -
        				oldActivation + SBDateUtils.dateTimeToOADate(oldDeactivationDate));
        	}
        	catch (Throwable E) {
        		pDeactivationDate = SBDateUtils.emptyDateTime();
        	}
        }

        TElKMIPAttribute attr;

        // Object Group comes first from the common template, then from the old key, and is
        // generated only if both are empty.
        attr = request.getCommonTemplateAttribute().getItemByName("Object Group", 0);
        if (attr == null) {
        	objectGroup = getStringAttributeValue(dstObjectType, objectPos, "Object Group", 0);
        	if (SBStrUtils.stringIsEmpty(objectGroup)) objectGroup = generateObjectGroup();
        }
        else objectGroup = ((TElKMIPObjectGroupAttribute) attr).getValue();

        // Each usage mask comes from its own template when given. Otherwise it is copied from the
        // old private or old public object.
        attr = request.getPrivateKeyTemplateAttribute().getItemByName("Cryptographic Usage Mask", 0);
        if (attr == null) cryptographicUsageMask = getIntegerAttributeValue(dstObjectType, objectPos, "Cryptographic Usage Mask", 0);
        else cryptographicUsageMask = ((TElKMIPCryptographicUsageMaskAttribute) attr).getValue();

        attr = request.getPublicKeyTemplateAttribute().getItemByName("Cryptographic Usage Mask", 0);
        if (attr == null) publicUsageMask = getIntegerAttributeValue(dstObjectType, linkedObjectPos, "Cryptographic Usage Mask", 0);
        else publicUsageMask = ((TElKMIPCryptographicUsageMaskAttribute) attr).getValue();

        // The new key copies algorithm and size from the old storage entry. That entry must be a
        // TElPublicKeyMaterial.
        TSBInteger.assign(((TElPublicKeyMaterial) FStorage.getKeys(objectPos)).getAlgorithm()).fpcDeepCopy(keysAlgorithm);
        TSBInteger.assign(((TElPublicKeyMaterial) FStorage.getKeys(objectPos)).getBits()).fpcDeepCopy(keysSize);
        TSBInteger.assign(FStorage.getDefaultECCurve()).fpcDeepCopy(curve);
        TSBBoolean.assign(false).fpcDeepCopy(rejected);

        // The before-handler can veto the operation by setting rejected. Nothing has been created
        // at that point.
        doBeforeRekeyKeyPair(privateKeyId, rejected);

        if (TSBBoolean.assign(rejected)) {
            TSBInteger.assign(failureResponse(request.getOperation(), 12, "Rejected by user", request.getUniqueID(), null)).fpcDeepCopy(response);
            return;
        }

        int PrivatePos = -1;
        int Public = -1;
        String errorMessage;
        try {
        	// Re-applies the default curve read above before creating the key.
        	FStorage.setDefaultECCurve(TSBInteger.assign(curve));

        	int keyPos = FStorage.createKey(TSBInteger.assign(keysAlgorithm), TSBInteger.assign(keysSize), SBUtils.bytesOfString(objectGroup));
        	// From here on objectGroup holds the new key's ID. That value is saved as Object Group
        	// on both new objects.
        	objectGroup = SBUtils.stringOfBytes(FStorage.getKeys(keyPos).getKeyID());

        	// Locate the private and public entries that share the new key ID
        	int i = objectPos + 1;
        	// Scans matches of the new key ID until both a private and a public entry are found or
        	// no match is left. If only one kind turns up, response is set to 10.
        	while (true) {
        		int dstPos = FStorage.findKey(SBUtils.bytesOfString(objectGroup), i);
        		i = dstPos + 1;

        		if (dstPos > -1 && FStorage.getKeys(dstPos) instanceof TElPublicKeyMaterial) {
            		// An entry with a secret part counts as private. An entry with only a public
            		// part counts as public.
            		if (((TElPublicKeyMaterial) FStorage.getKeys(dstPos)).getSecretKey()) PrivatePos = dstPos;
            		else if (((TElPublicKeyMaterial) FStorage.getKeys(dstPos)).getPublicKey() &&
            				!((TElPublicKeyMaterial) FStorage.getKeys(dstPos)).getSecretKey()) Public = dstPos;
            	}

        		if (dstPos == -1 || (PrivatePos != -1 && Public != -1)) break;
        	}

        	if (PrivatePos != -1 && Public != -1) {
        		errorMessage = "";
        	}
        	else {
        		TSBInteger.assign(10).fpcDeepCopy(response);
        		errorMessage = "Illegal algorithm for public key";
        	}
        }
        catch (Exception E) {
        	TSBInteger.assign(10).fpcDeepCopy(response);
        	errorMessage = E.getMessage();
        }

        // The after-handler receives the current code in response_code and may change it.
        response.fpcDeepCopy(response_code);
        doAfterRekeyKeyPair(uniqueIdentifierPrivateKey, uniqueIdentifierPublicKey, response_code);

        // A nonzero response means key creation failed. When the handler also set a nonzero code,
        // that code is used in the reply instead.
        if (TSBInteger.not_equal(response, 0)) {
            if (!TSBInteger.not_equal(response_code, 0)) {
                failureResponse(request.getOperation(), TSBInteger.assign(response), errorMessage, request.getUniqueID(), null);
                return;
            }
            TSBInteger.assign(failureResponse(request.getOperation(), TSBInteger.assign(response_code), errorMessage, request.getUniqueID(), null)).fpcDeepCopy(response);
            return;
        }

        // The handler can turn an otherwise successful rekey into a failure by returning a nonzero
        // code.
        if (TSBInteger.not_equal(response_code, 0)) {
            TSBInteger.assign(baseFailureResponse(request.getOperation(), TSBInteger.assign(response_code), request.getUniqueID())).fpcDeepCopy(response);
            return;
        }

        if (!TSBInteger.equal(response, 0)) return;

        try {
            // Common template attributes are applied first, then the private template, then the
            // base attributes with the new identifier and dates.
            saveRequestAtributes((short) 1, PrivatePos, request.getCommonTemplateAttribute());
            saveRequestAtributes((short) 1, PrivatePos, request.getPrivateKeyTemplateAttribute());
            saveBaseObjectAttributes((short) 1, PrivatePos, TSBString.assign(uniqueIdentifierPrivateKey), objectGroup, cryptographicUsageMask, iNow, pActivationDate, pDeactivationDate);
            // The new private key links back to the old one with 0x0107. The old one receives a
            // 0x0106 link further down.
            addObjectLink((short) 1, PrivatePos, 0x0107, privateKeyId);
            byte[] OldUsageLimitsValue = getAttributeValue((short) 1, objectPos, "Usage Limits", 0);
            if (OldUsageLimitsValue != null && OldUsageLimitsValue.length > 0) setAttributeValue((short) 1, PrivatePos, "Usage Limits", 0, OldUsageLimitsValue);

            // Copies every Name of the old key, reading indexes 0, 1, 2… until an empty value. If
            // index 0 is empty, nothing is copied.
            int index = 0;
            while (true) {
                byte[] nameAttr = getAttributeValue((short) 1, objectPos, "Name", index);
                if (nameAttr != null && nameAttr.length > 0) addObjectAttribute((short) 1, PrivatePos, "Name", nameAttr);
        		index++;
        		if (nameAttr == null || nameAttr.length == 0) break;
            }

        	// Once this link is set, the check on 0x0106 above refuses any further rekey of the
        	// old private key.
        	addObjectLink((short) 1, objectPos, 0x0106, TSBString.assign(uniqueIdentifierPrivateKey));
            templPrivate = request.getCommonTemplateAttribute();

            saveRequestAtributes((short) 1, Public, templPrivate);
            saveRequestAtributes((short) 1, Public, request.getPublicKeyTemplateAttribute());
            saveBaseObjectAttributes((short) 1, Public, TSBString.assign(uniqueIdentifierPublicKey), objectGroup, publicUsageMask, iNow, pActivationDate, pDeactivationDate);
            addObjectLink((short) 1, Public, 0x0107, linkIdentifier);
            OldUsageLimitsValue = getAttributeValue((short) 1, linkedObjectPos, "Usage Limits", 0);
            if (OldUsageLimitsValue != null && OldUsageLimitsValue.length > 0) setAttributeValue((short) 1, Public, "Usage Limits", 0, OldUsageLimitsValue);

            index = 0;
            while (true) {
                byte[] nameAttr = getAttributeValue((short) 1, linkedObjectPos, "Name", index);
                if (nameAttr != null && nameAttr.length > 0) addObjectAttribute((short) 1, Public, "Name", nameAttr);
                index++;
                if (nameAttr == null || nameAttr.length == 0) break;
            }

            addObjectLink((short) 1, linkedObjectPos, 0x0106, TSBString.assign(uniqueIdentifierPublicKey));
            // Full attribute sets of both new objects are passed to rekeyKeyPair. They are freed
            // in finally even if that call throws.
            templPrivate = getAllObjectAttributes((short) 1, PrivatePos, null);
            templPublic = getAllObjectAttributes((short) 1, Public, null);

            try {
            	rekeyKeyPair(0, TSBString.assign(uniqueIdentifierPrivateKey), TSBString.assign(uniqueIdentifierPublicKey), templPrivate, templPublic, request.getUniqueID(), null, null);
            }
            finally {
            	Object[] publicRef = {templPublic};
            	SBUtils.freeAndNil(publicRef);
            	templPublic = (TElKMIPTemplateAttribute) publicRef[0];
            	Object[] privateRef = {templPrivate};
            	SBUtils.freeAndNil(privateRef);
            	templPrivate = (TElKMIPTemplateAttribute) privateRef[0];
            }
        }
        catch (Throwable E) {
        	// Any failure while saving drops the storage entries at PrivatePos and Public and
        	// reports code 256.
        	if (PrivatePos >= 0) FStorage.removeKey(PrivatePos);
        	if (Public >= 0) FStorage.removeKey(Public);
            TSBInteger.assign(failureResponse(request.getOperation(), 256, "Error saving data", request.getUniqueID(), null)).fpcDeepCopy(response);
        }
    }
	/**
	 * Handles a request to revoke a managed cryptographic or opaque object: logs the request,
	 * validates the revocation reason and the object, updates the object's state and dates,
	 * and records the revocation reason.
	 */
	@Override
	public void doRevokeObject(TElKMIPRevokeRequest ARequest, TSBInteger AResultReason) {
		int lresult;
		short lcipher;
		boolean lisSecret;
		// Logging runs only when a dumper exists and its level ordinal is non-zero.
		if ((SBDumper.Dumper != null ) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPBuiltInServer", "TElKMIPBuiltInServer", "DoRevokeObject", "Execution of the request to revoke a Managed Cryptographic Object or an Opaque Object");
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPBuiltInServer", "TElKMIPBuiltInServer", "DoRevokeObject", "UniqueIdentifier: "+ARequest.getUniqueIdentifier());
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPBuiltInServer", "TElKMIPBuiltInServer", "DoRevokeObject", "Revocation Reason Code: "+SBStrUtils.intToStr(ARequest.getRevocationReason().getReasonCode()));
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPBuiltInServer", "TElKMIPBuiltInServer", "DoRevokeObject", "Revocation Reason Message: "+ARequest.getRevocationReason().getMessage());
			if (ARequest.getIsSetCompromiseOccurrenceDate()) {
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPBuiltInServer", "TElKMIPBuiltInServer", "DoRevokeObject", "Compromise Occurrence Date: "+SBDateUtils.dateTimeToString(ARequest.getCompromiseOccurrenceDate()));
			}
		}
		// Reset to 0 first. The success path returns at the end without writing AResultReason
		// again, so 0 marks success.
		TSBInteger.assign(0).fpcDeepCopy(AResultReason);
		// recognized reason codes are 1..7
		if (ARequest.getRevocationReason().getReasonCode() < 1 || ARequest.getRevocationReason().getReasonCode() > 7) {
			lresult = failureResponse(ARequest.getOperation(), 7, "Revocation Reason is not recognized", ARequest.getUniqueID(), null);
		}
		else {
			String lid = ARequest.getUniqueIdentifier();
			// The placeholder replaces only a null or empty identifier, and only when allowed. An
			// empty placeholder still fails below with code 1.
			if (((lid == null) || (lid.length() == 0)) && FCanUseIDPlaceholder) lid = FIDPlaceholder;
			if ((lid == null) || (lid.length() == 0)) {
				lresult = failureResponse(ARequest.getOperation(), 1, "UniqueIdentifier is empty", ARequest.getUniqueID(), null);
			}
			else {
				lcipher = 0;
				lisSecret = false;
				// These one-element arrays carry findObject's two output values back. A layer of
				// -1 means no object matched.
				short[] lcipherRef = new short[] {lcipher};
				boolean[] lisSecretRef = new boolean[] {lisSecret};
				int layer = findObject(lid, lcipherRef, lisSecretRef);
				lcipher = lcipherRef[0];
				lisSecret = lisSecretRef[0];
				if (layer == -1) {
					lresult = failureResponse(ARequest.getOperation(), 1, "Object not found", ARequest.getUniqueID(), null);
				}
				else {
					if (lisSecret) {
						lresult = failureResponse(ARequest.getOperation(), 13, "Object is archived", ARequest.getUniqueID(), null);
					}
					else {
						int oldstate = 0;
						try {
							oldstate = getObjectState(lcipher, (int)layer);
						}
						catch (Throwable a) {
							// state stays 0
						}
						// A state in -7..-2 is answered with an internal error. A failed read
						// leaves 0, which passes this check.
						if (oldstate > -2 || oldstate < -7) {
							int objectType = 0;
							try {
								objectType = getIntegerAttributeValue(lcipher, (int)layer, "Object Type", 0);
							}
							catch (Throwable a) {
								// object type stays 0
							}
							// If the type can't be read, 0 is passed on and canBeRevoked decides.
							if (!canBeRevoked(objectType)) {
								lresult = failureResponse(ARequest.getOperation(), 11, "Objects of this type is not able to be revoked", ARequest.getUniqueID(), null);
							}
							else {
								// reason codes 2 and 3 are compromises, the others deactivate
								if (ARequest.getRevocationReason().getReasonCode() != 2 && ARequest.getRevocationReason().getReasonCode() != 3) {
									// States 4..6 refuse deactivation. Any other state gets the
									// current time as its Deactivation Date and becomes state 3.
									if (oldstate < 4 || oldstate > 6) {
										setAttributeValue(lcipher, (int)layer, "Deactivation Date", 0, setDateTimeValue(SBDateUtils.dateTimeNow()));
										setAttributeValue(lcipher, (int)layer, "State", 0, setIntegerValue(3));
									}
									else {
										lresult = failureResponse(ARequest.getOperation(), 11, "Objects with this state is not able to be deactivated", ARequest.getUniqueID(), null);
										TSBInteger.assign(lresult).fpcDeepCopy(AResultReason);
										return;
									}
								}
								else {
									//SetCompromiseOccurrenceDate
									if (!ARequest.getIsSetCompromiseOccurrenceDate()) {
										try {
											// With no compromise date in the request, the object's
											// Initial Date is copied. A failure reading or writing
											// it answers 256 and returns at once.
											setAttributeValue(lcipher, (int)layer, "Compromise Occurrence Date", 0, setDateTimeValue(getDateTimeAttributeValue(lcipher, (int)layer, "Initial Date", 0)));
										}
										catch (Throwable a) {
											lresult = failureResponse(ARequest.getOperation(), 256, "Internal error", ARequest.getUniqueID(), null);
											TSBInteger.assign(lresult).fpcDeepCopy(AResultReason);
											return;
										}
									}
									else {
										setAttributeValue(lcipher, (int)layer, "Compromise Occurrence Date", 0, setDateTimeValue(ARequest.getCompromiseOccurrenceDate()));
									}
									setAttributeValue(lcipher, (int)layer, "Compromise Date", 0, setDateTimeValue(SBDateUtils.dateTimeNow()));
									// States 5 and 6 become 6 and every other state becomes 4. For
									// example, state 2 becomes 4.
									if (oldstate != 5 && oldstate != 6)
										setAttributeValue(lcipher, (int)layer, "State", 0, setIntegerValue(4));
									else
										setAttributeValue(lcipher, (int)layer, "State", 0, setIntegerValue(6));
								}
								//save the Revocation reason as an attribute:
								try {
									TElKMIPAttribute attr = new TElKMIPRevocationReasonAttribute(ARequest.getRevocationReason().getReasonCode(), ARequest.getRevocationReason().getMessage());
									try {
										setAttributeValue(lcipher, (int)layer, attr.getName(), 0, attributeToByteArray(attr));
									}
									finally {
										// The attribute is freed whether or not storing it
										// succeeded.
										SBUtils.freeAndNil(new Object[] {attr});
									}
									// Reached only after the reason attribute is stored. Returning
									// here skips the final assignment and keeps AResultReason at
									// 0.
									revokeObject(0, lid, ARequest.getUniqueID(), null, null);
									return;
								}
								catch (Throwable a) {
									// Any failure storing the reason or in revokeObject reports
									// 256. The state and date attributes already written above
									// stay as written.
									lresult = failureResponse(ARequest.getOperation(), 256, "Internal error", ARequest.getUniqueID(), null);
								}
							}
						}
						else {
							lresult = failureResponse(ARequest.getOperation(), 256, "Internal error", ARequest.getUniqueID(), null);
						}
					}
				}
			}
		}
		TSBInteger.assign(lresult).fpcDeepCopy(AResultReason);
	}

    // Handles a Sign request: checks the object's state, dates and usage mask, takes the signing
    // crypto saved under the correlation value or creates a new one, signs and raises the sign events.
    @Override
    public void doSign(TElKMIPSignRequest request,  
                                 TSBInteger operationStatus)
        {
    try
    {
    TSBBoolean reject = new TSBBoolean();    
    byte[] data = new byte[0];    
    String errorReason = "";    
    byte[] data2;    
    
    if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)    
    {   
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPBuiltInServer", "TElKMIPBuiltInServer", "DoSign", 
        "Execution of the request to perform a signature operation on the provided data using a Managed Cryptographic Object as the key for the signature operation");   
      String[] line = new String[1];
      ArrayHelper.clearStrings(line, 0);
      line[0] = "";
      ArrayHelper.concat("UniqueIdentifier: ", request.getUniqueIdentifier(), line);
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPBuiltInServer", "TElKMIPBuiltInServer", "DoSign", line[0]);   
      SBKMIPAttributes.dumperKMIPCryptographicParameters(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPBuiltInServer", "TElKMIPBuiltInServer", "DoSign",     
        request.getCryptographicParameters());   
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "KMIPServer", "SBKMIPBuiltInServer", "TElKMIPBuiltInServer", "DoSign", "Data:");   
      SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "KMIPServer", "SBKMIPBuiltInServer", "TElKMIPBuiltInServer", "DoSign", request.getData(), 0, 
        request.getData() != null ? request.getData().length : 0);   
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPBuiltInServer", "TElKMIPBuiltInServer", "DoSign", 
        "Correlation Value:");   
      SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPBuiltInServer", "TElKMIPBuiltInServer", "DoSign", request.getCorrelationValue(),     
        0, request.getCorrelationValue() != null ? request.getCorrelationValue().length : 0);   
      String[] initLine = new String[1];
      ArrayHelper.clearStrings(initLine, 0);
      initLine[0] = "";
      ArrayHelper.concat("Init Indicator: ", SBUtils.sbBoolToStr(request.getInitIndicator()), initLine);
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPBuiltInServer", "TElKMIPBuiltInServer", "DoSign", initLine[0]);   
      String[] finalLine = new String[1];
      ArrayHelper.clearStrings(finalLine, 0);
      finalLine[0] = "";
      ArrayHelper.concat("Final Indicator: ", SBUtils.sbBoolToStr(request.getFinalIndicator()), finalLine);
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPBuiltInServer", "TElKMIPBuiltInServer", "DoSign", finalLine[0]);  
    }  
    
    // The status starts at 0; every later check treats a non-zero value as failure.
    TSBInteger.assign(0).fpcDeepCopy(operationStatus);    
    String objectID = request.getUniqueIdentifier();    
    // The placeholder ID is used only when the request has no identifier and placeholders are
    // enabled.
    if (((objectID == null ) || (objectID.length() == 0)) && FCanUseIDPlaceholder)   
    {   
      objectID = FIDPlaceholder;     
    }  
    
    if ((objectID == null ) || (objectID.length() == 0) )   
    {   
      TSBInteger.assign(failureResponse(request.getOperation(), 1, "UniqueIdentifier is empty", request.getUniqueID(),     
        null)).fpcDeepCopy(operationStatus);   
      return;  
    }  
    
    short[] slotRef = {0};
    boolean[] archivedRef = {false};
    int obj = findObject(objectID, slotRef, archivedRef);    
    short slot = slotRef[0];
    boolean archived = archivedRef[0];
    if (obj == -1 )   
    {   
      TSBInteger.assign(failureResponse(request.getOperation(), 1, "Object not found",     
        request.getUniqueID(), null)).fpcDeepCopy(operationStatus);   
      return;  
    }  
    
    if (archived)    
    {   
      TSBInteger.assign(failureResponse(request.getOperation(), 13, "Object is archived",     
        request.getUniqueID(), null)).fpcDeepCopy(operationStatus);   
      return;  
    }  
    
    // a failing state lookup counts as a non-active object
    boolean active;
    try 
    {  
      active = getObjectState(slot, obj) == 2;
    }   
    catch (Throwable e)
    {  
      active = false;
    }  
    if (!active)    
    {   
      TSBInteger.assign(failureResponse(request.getOperation(), 12, "Object is not in Active state", request.getUniqueID(),     
        null)).fpcDeepCopy(operationStatus);    
      return;   
    }  
    
    // An empty start date is not checked; a start date later than now refuses the request.
    Date processStartDate = getDateTimeAttributeValue(slot, obj, "Process Start Date", 0);    
    if (!SBDateUtils.isEmptyDateTime(processStartDate) && SBDateUtils.dateTimeAfter(processStartDate, SBDateUtils.dateTimeNow()) )     
    {   
      TSBInteger.assign(failureResponse(request.getOperation(), 12,     
        "Object Process Start Date is less than current date", request.getUniqueID(), null)).fpcDeepCopy(operationStatus);    
      return;   
    }  
    
    // An empty stop date is not checked; a stop date already passed refuses the request.
    Date protectStopDate = getDateTimeAttributeValue(slot, obj, "Protect Stop Date", 0);    
    if (!SBDateUtils.isEmptyDateTime(protectStopDate) && SBDateUtils.dateTimeAfter(SBDateUtils.dateTimeNow(), protectStopDate) )     
    {   
      TSBInteger.assign(failureResponse(request.getOperation(), 12,     
        "Object Process Stop Date is greater than current date", request.getUniqueID(), null)).fpcDeepCopy(operationStatus);    
      return;   
    }  
    
    int usage = 0; 
    try 
    {  
      // If the mask cannot be read, usage stays 0 and the object is refused for signing.
      usage = getIntegerAttributeValue(slot, obj, "Cryptographic Usage Mask", 0);  
    }   
    catch (Throwable e)
    {    
    }  
    
    // Bit 1 of the usage mask must be set for signing.
    if ((usage & 1) == 0 )   
    {   
      TSBInteger.assign(failureResponse(request.getOperation(), 12,     
        "Object specified is not able to be used for signing", request.getUniqueID(), null)).fpcDeepCopy(operationStatus);    
      return;   
    }  
    
    int objectType = 0; 
    try 
    {  
      // If the type cannot be read, it stays 0 and signing fails later with status 12.
      objectType = getIntegerAttributeValue(slot, obj, "Object Type", 0);  
    }   
    catch (Throwable e)
    {    
    }  
    
    // a correlation value must not come with the init indicator, and the final indicator needs one
    if (((request.getCorrelationValue() != null ) && (request.getCorrelationValue().length > 0) && request.getInitIndicator())
        || (((request.getCorrelationValue() == null ) || (request.getCorrelationValue().length == 0)) && request.getFinalIndicator()) )   
    {   
      TSBInteger.assign(failureResponse(request.getOperation(), 4,     
        "Incorrect parameters", request.getUniqueID(), null)).fpcDeepCopy(operationStatus);    
      return;   
    }  
    
    byte[] correlationValue = request.getCorrelationValue();    
    TElCustomCrypto crypto;    
    TElHashFunction hashFunc;    
    int pkType;
    int hashType;
    if ((correlationValue != null ) && (correlationValue.length > 0) )    
    {   
      // Both lookup handlers must be assigned for either to be used; if one is missing, the crypto
      // and the hash function both come from FSavingSignList, so the new, get and remove handlers
      // should be assigned together.
      if ((FOnGetSavingSignCrypto.method.method == null ) || (FOnGetSavingSignHashFunc.method.method == null ) )    
      {   
        crypto = FSavingSignList.getCryptoByCorrelationValue(correlationValue);   
        hashFunc = FSavingSignList.getHashFuncByCorrelationValue(correlationValue);    
      }   
      else    
      {   
        crypto = FOnGetSavingSignCrypto.invoke(correlationValue);   
        hashFunc = FOnGetSavingSignHashFunc.invoke(correlationValue);    
      }  
      
      // A correlation value with nothing saved under it, such as one already finished, fails with
      // status 1.
      if ((crypto == null ) || (hashFunc == null ) )   
      {   
        TSBInteger.assign(failureResponse(request.getOperation(), 1,     
          "No outstanding operation with the specified Correlation Value exists", request.getUniqueID(),     
          null)).fpcDeepCopy(operationStatus);    
        return;   
      }  
      // For a continuing operation the types are only reported to OnBeforeSign as 0, because the
      // saved crypto already carries its algorithm.
      pkType = 0;
      hashType = 0;
    }   
    else   
    {   
      // A correlation value is created only when init is set; without it the request is signed in
      // one step and nothing is saved.
      if (request.getInitIndicator() )    
        correlationValue = generateCorrelationValue();   
      TElKMIPAttribute attr = getKMIPAttribute(slot, obj, "Cryptographic Parameters", 0);    
      if (attr == null )   
      {   
        if (request.getCryptographicParameters() == null )    
        {   
          TSBInteger.assign(failureResponse(request.getOperation(), 7,     
            "Cryptographic parameters not set", request.getUniqueID(), null)).fpcDeepCopy(operationStatus);    
          return;   
        }  
        // Without stored parameters, the request's parameters must supply the algorithm. Otherwise
        // the 32767 marker reaches the switch below and the request fails there.
        pkType = 32767;
        hashType = 32767;
      }   
      else   
      {   
        try 
        {  
          TElKMIPCryptographicParametersAttribute parameters = (TElKMIPCryptographicParametersAttribute) attr;
          // A positive digital signature algorithm gives the key and hash pair at once; otherwise
          // the separate algorithm and hash fields are used.
          if (parameters.getDigitalSignatureAlgorithm() <= 0 )    
          {   
            pkType = SBKMIPCommon.publicKeyAlgorithmFromKMIP(parameters.getCryptographicAlgorithm());    
            hashType = SBKMIPCommon.hashAlgorithmFromKMIP(parameters.getHashAlgorithm());   
          }   
          else   
          {   
            // retrieve algorithm combination    
            int[] pka = {32767};    
            int[] ha = {32767};    
            SBKMIPCommon.publicAndHashAlgorithmFromKMIP(parameters.getDigitalSignatureAlgorithm(),     
              pka, ha);    
            pkType = pka[0];    
            hashType = ha[0];   
          }  
        }   
        finally 
        {  
          // The attribute is freed here on every path, including a failed cast.
          Object[] ref = {attr};
          SBUtils.freeAndNil(ref);
          attr = (TElKMIPAttribute) ref[0];
        }  
      }  
      
      if (request.getCryptographicParameters() != null )    
      {   
        int newPKAType, newHashType;    
        if (request.getCryptographicParameters().getDigitalSignatureAlgorithm() <= 0 )     
        {   
          newPKAType = SBKMIPCommon.publicKeyAlgorithmFromKMIP(request.getCryptographicParameters().getCryptographicAlgorithm());     
          newHashType = SBKMIPCommon.hashAlgorithmFromKMIP(request.getCryptographicParameters().getHashAlgorithm());    
        }   
        else    
        {   
          // retrieve algorithm combination     
          int[] pka = {32767};     
          int[] ha = {32767};     
          SBKMIPCommon.publicAndHashAlgorithmFromKMIP(request.getCryptographicParameters().getDigitalSignatureAlgorithm(),      
            pka, ha);     
          newPKAType = pka[0];     
          newHashType = ha[0];    
        }  
        
        // A request may fill in an algorithm missing from the stored parameters or repeat the
        // stored one, but never switch it; the hash algorithm, by contrast, is simply overridden.
        // 32767 serves throughout as the "not given" marker.
        if ((newPKAType != 32767) && (pkType != 32767) && (pkType != newPKAType) )     
        {   
          TSBInteger.assign(failureResponse(request.getOperation(), 7,      
            "Illegal crypto algorithm", request.getUniqueID(), null)).fpcDeepCopy(operationStatus);     
          return;    
        }  
        
        if (newPKAType != 32767 )     
          pkType = newPKAType;     
        if (newHashType != 32767 )     
          hashType = newHashType;    
      }  
      
      TElPublicKeyCrypto publicKeyCrypto;
      // Only these key types can sign. Any other value, including an algorithm never given by
      // either side, fails with status 7.
      switch (pkType) 
      {  
        case 29697:     
          publicKeyCrypto = new TElRSAPublicKeyCrypto();      
          break;     
        case 29698:     
          publicKeyCrypto = new TElDSAPublicKeyCrypto();      
          break;     
        case 29701:     
        case 29702:     
          publicKeyCrypto = new TElECDSAPublicKeyCrypto();      
          break;     
        default:     
          TSBInteger.assign(failureResponse(request.getOperation(), 7,      
            "Illegal crypto algorithm", request.getUniqueID(), null)).fpcDeepCopy(operationStatus);     
          return;    
      }  
      crypto = publicKeyCrypto;
      
      if (hashType != 32767 )     
        publicKeyCrypto.setHashAlgorithm(hashType);   
      // The hash function is created further down, and only when init is set.
      hashFunc = null;  
    }  
    
    // OnBeforeSign event 
    TSBBoolean.assign(false).fpcDeepCopy(reject);    
    TElKMIPBuiltInBeforeSignEventParams beforeSignParams = new TElKMIPBuiltInBeforeSignEventParams();    
    try
    {
      beforeSignParams.CorrelationValue = correlationValue;    
      beforeSignParams.Reject = TSBBoolean.assign(reject);    
      doBeforeSign(objectID, pkType, hashType, beforeSignParams);    
      // The handler may replace the correlation value or reject; the value is cloned before the
      // params object is freed.
      correlationValue = SBBufferUtils.cloneArray(beforeSignParams.CorrelationValue);    
      TSBBoolean.assign(beforeSignParams.Reject).fpcDeepCopy(reject);    
    }
    finally
    {
      Object[] ref = {beforeSignParams};
      SBUtils.freeAndNil(ref);
      beforeSignParams = (TElKMIPBuiltInBeforeSignEventParams) ref[0];
    }
    if (TSBBoolean.assign(reject))     
    {   
      TSBInteger.assign(failureResponse(request.getOperation(), 12, "Rejected by user",     
        request.getUniqueID(), null)).fpcDeepCopy(operationStatus);    
      return;   
    }  
    
    try 
    {  
      // take the key from the certificate or from the stored key
      if (objectType == 1)
      {
        ((TElPublicKeyCrypto) crypto).setKeyMaterial(FStorage.getCertificates(obj).getKeyMaterial());      
      }
      else if (objectType == 4)
      {
        // The stored key must be public key material; otherwise status 10 is reported with a
        // reason.
        if (!(FStorage.getKeys(obj) instanceof TElPublicKeyMaterial))
        {
          TSBInteger.assign(10).fpcDeepCopy(operationStatus);
          errorReason = "Object type does not match type of cryptographic object provided";
        }
        else
        {
          ((TElPublicKeyCrypto) crypto).setKeyMaterial((TElPublicKeyMaterial) FStorage.getKeys(obj));      
        }
      }
      else
      {
        TSBInteger.assign(12).fpcDeepCopy(operationStatus);
        errorReason = "Object specified is not able to be used for signing";
      }
      
      // Signing goes ahead only if choosing the key left the status at 0; otherwise the reason is
      // reported after OnAfterSign.
      if (TSBInteger.equal(operationStatus, 0))
      {
        if (request.getInitIndicator() )    
        {   
          // For DSA key material, the hash function follows the key's own hash algorithm instead
          // of the crypto's setting.
          if (!(((TElPublicKeyCrypto) crypto).getKeyMaterial() instanceof TElDSAKeyMaterial))     
            hashFunc = new TElHashFunction(((TElPublicKeyCrypto) crypto).getHashAlgorithm(), (TElCustomCryptoProvider) null);      
          else     
            hashFunc = new TElHashFunction(((TElDSAKeyMaterial) (((TElPublicKeyCrypto) crypto).getKeyMaterial())).getHashAlgorithm(), (TElCustomCryptoProvider) null);     
          // The pair is saved under the correlation value as it stands after OnBeforeSign, which
          // may have replaced the generated one, so later parts must send that value.
          if (FOnNewSavingSign.method.method == null )     
          {   
            FSavingSignList.add(correlationValue, crypto, hashFunc);  
          }   
          else    
          {   
            FOnNewSavingSign.invoke(correlationValue, crypto, hashFunc);   
          }  
        }   
        if ((request.getData() != null ) && (request.getData().length > 0) )    
        {
          // While a correlation value is present, the data is only hashed; the signature is
          // produced by the final part.
          if ((correlationValue != null ) && (correlationValue.length != 0))    
            hashFunc.update(request.getData(), 0, request.getData() != null ? request.getData().length : 0);    
          else    
          {   
            byte[] input = request.getData();
            // Two-pass signing: the first call with a zero-length buffer returns the needed size,
            // and the second fills the buffer and returns the real length, which may be shorter.
            // The result is trimmed to that length, and a non-positive result yields an empty
            // signature.
            int dword = ((TElPublicKeyCrypto) crypto).signDetached(input, 0, input != null ? input.length : 0, data,    
              0, 0);    
            data = (byte[]) ArrayHelper.resizeArray(data, new byte[dword], false, true);    
            int dword2 = ((TElPublicKeyCrypto) crypto).signDetached(input, 0, input != null ? input.length : 0, data,    
              0, dword);    
            if (dword2 <= 0)     
              data = new byte[0];     
            else     
              data = (byte[]) ArrayHelper.resizeArray(data, new byte[dword2], false, true);    
          }    
        }
        else     
          data = SBUtils.emptyArray();   
        if (request.getFinalIndicator() )    
        {   
          data2 = hashFunc.finish();    
          ((TElPublicKeyCrypto) crypto).setInputIsHash(true);    
          int dword = ((TElPublicKeyCrypto) crypto).signDetached(data2, 0, data2 != null ? data2.length : 0, data, 0, 0);    
          data = (byte[]) ArrayHelper.resizeArray(data, new byte[dword], false, true);    
          int dword2 = ((TElPublicKeyCrypto) crypto).signDetached(data2, 0, data2 != null ? data2.length : 0, data, 0, dword);    
          if (dword2 > 0)     
            data = (byte[]) ArrayHelper.resizeArray(data, new byte[dword2], false, true);    
          else     
            data = new byte[0];     
          // The saved crypto and hash are dropped after the final part, so the correlation value
          // cannot be reused.
          if (FOnRemoveSavingSign.method.method == null )     
          {   
            FSavingSignList.removeByCorrelationValue(correlationValue);   
          }   
          else    
            FOnRemoveSavingSign.invoke(correlationValue);   
        }  
      }
    }   
    catch (Exception E)
    {     
      // Any failure while signing becomes status 10, with the exception message as the reason.
      TSBInteger.assign(10).fpcDeepCopy(operationStatus);    
      errorReason = E.getMessage();    
    }  
    finally 
    {  
      // a multi-part operation keeps its crypto saved under the correlation value
      if ((correlationValue == null ) || (correlationValue.length == 0))   
      {   
        Object[] ref = {crypto};
        SBUtils.freeAndNil(ref);
        crypto = (TElCustomCrypto) ref[0];
      }  
    }  
    
    // OnAfterSign event 
    TElKMIPBuiltInAfterSignEventParams afterSignParams = new TElKMIPBuiltInAfterSignEventParams();    
    try
    {
      afterSignParams.CorrelationValue = correlationValue;    
      afterSignParams.SignatureData = data;    
      // OnAfterSign may change the status, the signature and the correlation value, and its values
      // decide the response.
      afterSignParams.OperationStatus = TSBInteger.assign(operationStatus);    
      doAfterSign(objectID, afterSignParams);    
      correlationValue = SBBufferUtils.cloneArray(afterSignParams.CorrelationValue);    
      data = SBBufferUtils.cloneArray(afterSignParams.SignatureData);    
      TSBInteger.assign(afterSignParams.OperationStatus).fpcDeepCopy(operationStatus);    
    }
    finally
    {
      Object[] ref = {afterSignParams};
      SBUtils.freeAndNil(ref);
      afterSignParams = (TElKMIPBuiltInAfterSignEventParams) ref[0];
    }
    if (!TSBInteger.equal(operationStatus, 0) )    
    {   
      // A failure with a reason gets a detailed response; otherwise a plain failure with just the
      // status is sent.
      if (!SBStrUtils.stringIsEmpty(errorReason))    
        failureResponse(request.getOperation(), TSBInteger.assign(operationStatus), errorReason, request.getUniqueID(), null);     
      else     
        baseFailureResponse(request.getOperation(), TSBInteger.assign(operationStatus), request.getUniqueID());     
      return;   
    }  
    
    // A multi-part sequence runs as follows: init with data returns only a new correlation value,
    // a middle part sending that value only updates the hash, and the final part returns the
    // signature with an empty correlation value. A request with neither a correlation value nor
    // init signs its data in one step.
    if ((correlationValue != null ) && (correlationValue.length != 0) && !request.getFinalIndicator() )    
    {     
      sign(0, objectID, SBUtils.emptyArray(), correlationValue, request.getUniqueID(), null, null);   
    }    
    else     
    {     
      sign(0, objectID, data, SBUtils.emptyArray(), request.getUniqueID(), null, null);   
    }  
    }
    catch (Throwable thrown)
    {
      // Any throwable, checked or not, is passed on through rethrow$.
      throw rethrow$(thrown);
    }
        }

	/**
	 * Handles a single-part signature verify request. Every early return first records a failure
	 * through failureResponse and stores its code in ResultStatus; a successful path ends in
	 * signatureVerify instead.
	 */
	@Override
	public void doSignatureVerify(TElKMIPSignatureVerifyRequest Request, TSBInteger ResultStatus) {
		
		TSBBoolean Reject = new TSBBoolean();
    	TSBPublicKeyVerificationResult VerificationResult = TSBPublicKeyVerificationResult.pkvrSuccess;
    	TElPublicKeyMaterial KeyMaterial = null;
    	int ObjectType = 0;
    	String ErrorMsg = "";
    	
    	if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPBuiltInServer", "TElKMIPBuiltInServer", "DoSignatureVerify", 
				"Execution of the request to perform a signature verify operation on the provided data using a Managed Cryptographic Object as the key for the signature verification operation");
			String[] str = new String[1];
			ArrayHelper.init(str, 0);
			str[0] = "";
			ArrayHelper.concat("UniqueIdentifier: ", Request.getUniqueIdentifier(), str);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPBuiltInServer", "TElKMIPBuiltInServer", "DoSignatureVerify", str[0]);
			SBKMIPAttributes.dumperKMIPCryptographicParameters(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPBuiltInServer", "TElKMIPBuiltInServer", "DoSignatureVerify", 
				Request.getCryptographicParameters());
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "KMIPServer", "SBKMIPBuiltInServer", "TElKMIPBuiltInServer", "DoSignatureVerify", "Data:");
			SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "KMIPServer", "SBKMIPBuiltInServer", "TElKMIPBuiltInServer", "DoSignatureVerify", Request.getData(), 0, Request.getData() != null ? Request.getData().length : 0);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "KMIPServer", "SBKMIPBuiltInServer", "TElKMIPBuiltInServer", "DoSignatureVerify", "Signature Data:");
			SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "KMIPServer", "SBKMIPBuiltInServer", "TElKMIPBuiltInServer", "DoSignatureVerify", Request.getSignatureData(), 0, Request.getSignatureData() != null ? Request.getSignatureData().length : 0);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPBuiltInServer", "TElKMIPBuiltInServer", "DoSignatureVerify", "Correlation Value:");
			SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPBuiltInServer", "TElKMIPBuiltInServer", "DoSignatureVerify", Request.getCorrelationValue(), 0, Request.getCorrelationValue() != null ? Request.getCorrelationValue().length : 0);
			ArrayHelper.init(str, 0);
			str[0] = "";
			ArrayHelper.concat("Init Indicator: ", SBUtils.sbBoolToStr(Request.getInitIndicator()), str);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPBuiltInServer", "TElKMIPBuiltInServer", "DoSignatureVerify", str[0]);
			ArrayHelper.init(str, 0);
			str[0] = "";
			ArrayHelper.concat("Final Indicator: ", SBUtils.sbBoolToStr(Request.getFinalIndicator()), str);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPBuiltInServer", "TElKMIPBuiltInServer", "DoSignatureVerify", str[0]);
		}
		// Status 0 is the starting value; any nonzero value left after the after-verify event
		// turns the reply into a failure.
		TSBInteger.assign(0).fpcDeepCopy(ResultStatus);

		String UniqueIdentifier = Request.getUniqueIdentifier();
		// The placeholder is used only when the request carries no identifier and
		// FCanUseIDPlaceholder is set; an empty placeholder still fails below.
		if ((((UniqueIdentifier == null) || (UniqueIdentifier.length() == 0))) && FCanUseIDPlaceholder) {
			UniqueIdentifier = FIDPlaceholder;
		}

		if ((UniqueIdentifier == null) || (UniqueIdentifier.length() == 0)) {
			TSBInteger.assign(failureResponse(Request.getOperation(), 1, "UniqueIdentifier is empty", Request.getUniqueID(), null)).fpcDeepCopy(ResultStatus);
			return;
		}

		short[] FoundObjectTypeRef = { (short)0 };
		boolean[] IsArchivedRef = { false };
		// findObject returns -1 for an unknown identifier and fills the type and archived flag
		// through the one-element arrays.
		int ObjectIndex = findObject(UniqueIdentifier, FoundObjectTypeRef, IsArchivedRef);
		short FoundObjectType = FoundObjectTypeRef[0];
		boolean isArchived = IsArchivedRef[0];
		if (ObjectIndex == -1) {
			TSBInteger.assign(failureResponse(Request.getOperation(), 1, "Object not found", Request.getUniqueID(), null)).fpcDeepCopy(ResultStatus);
			return;
		}
		if (isArchived) {
			TSBInteger.assign(failureResponse(Request.getOperation(), 13, "Object is archived", Request.getUniqueID(), null)).fpcDeepCopy(ResultStatus);
			return;
		}

		// check object state: only states 2..4 are accepted
		int ObjectState = 0;
		try {
			// A throwing lookup is ignored; the state then stays 0 and falls outside 2..4, so the
			// request is rejected.
			ObjectState = getObjectState(FoundObjectType, ObjectIndex);
		} catch (Throwable e) {}

		if ((ObjectState < 2) || (ObjectState > 4)) {
			TSBInteger.assign(failureResponse(Request.getOperation(), 12, "Object state is not suitable for performing the operation", Request.getUniqueID(), null)).fpcDeepCopy(ResultStatus);
			return;
		}

		// check operation permissions
		int UsageMask = 0;
		try {
			// A failed lookup leaves the mask at 0, which fails the bit test below.
			UsageMask = getIntegerAttributeValue(FoundObjectType, ObjectIndex, "Cryptographic Usage Mask", 0);
		} catch (Throwable e) {}

		// Bit value 2 must be set: a mask of 3 passes, a mask of 1 does not.
		if ((((UsageMask & 2) == 0))) {
			TSBInteger.assign(failureResponse(Request.getOperation(), 12, "Object specified is not able to be used for signature verification", Request.getUniqueID(), null)).fpcDeepCopy(ResultStatus);
			return;
		}

		// object type is required for further processing
		try {
			// If this lookup fails, ObjectType stays 0 and key loading later reports status 12.
			ObjectType = getIntegerAttributeValue(FoundObjectType, ObjectIndex, "Object Type", 0);
		} catch (Throwable e) {}

		// Requests that start a multi-part sequence are refused before any algorithm work.
		if (Request.getInitIndicator()) {
			TSBInteger.assign(failureResponse(Request.getOperation(), 8, "Multi-part signature verify not supported", Request.getUniqueID(), null)).fpcDeepCopy(ResultStatus);
			return;
		}

		// determine algorithm parameters
		int CryptoAlgorithm = 32767;
		int HashAlgorithm = 32767;
		TElKMIPAttribute AttrCryptParams = getKMIPAttribute(FoundObjectType, ObjectIndex, "Cryptographic Parameters", 0);
		// Parameters must come from the stored object, the request, or both.
		if (AttrCryptParams == null) {
			if (Request.getCryptographicParameters() == null) {
				TSBInteger.assign(failureResponse(Request.getOperation(), 7, "Cryptographic parameters not set", Request.getUniqueID(), null)).fpcDeepCopy(ResultStatus);
				return;
			}
		} else {
			try {
				CryptoAlgorithm = SBKMIPCommon.publicKeyAlgorithmFromKMIP(((TElKMIPCryptographicParametersAttribute)AttrCryptParams).getCryptographicAlgorithm());
				HashAlgorithm = SBKMIPCommon.hashAlgorithmFromKMIP(((TElKMIPCryptographicParametersAttribute)AttrCryptParams).getHashAlgorithm());
			} finally {
				SBUtils.freeAndNil(new Object[]{ AttrCryptParams });
			}
		}

		// use algorithm parameters provided in the request if they are specified
		if (Request.getCryptographicParameters() != null) {
			int ReqCryptoAlgorithm, ReqHashAlgorithm;
			// A positive digital signature algorithm gives both values at once; otherwise the
			// separate algorithm and hash fields are used.
			if (Request.getCryptographicParameters().getDigitalSignatureAlgorithm() <= 0) {
				ReqCryptoAlgorithm = SBKMIPCommon.publicKeyAlgorithmFromKMIP(Request.getCryptographicParameters().getCryptographicAlgorithm());
				ReqHashAlgorithm = SBKMIPCommon.hashAlgorithmFromKMIP(Request.getCryptographicParameters().getHashAlgorithm());
			} else {
				int[] TmpCryptoAlgorithm = { 32767 };
				int[] TmpHashAlgorithm = { 32767 };

				SBKMIPCommon.publicAndHashAlgorithmFromKMIP(Request.getCryptographicParameters().getDigitalSignatureAlgorithm(), TmpCryptoAlgorithm, TmpHashAlgorithm);
				ReqCryptoAlgorithm = TmpCryptoAlgorithm[0];
				ReqHashAlgorithm = TmpHashAlgorithm[0];
			}

			// A mismatch is checked only when both sides name an algorithm; otherwise the request
			// value, if set, wins.
			if ((ReqCryptoAlgorithm != 32767) && (CryptoAlgorithm != 32767)) {
				if (!(CryptoAlgorithm == ReqCryptoAlgorithm)) {
					TSBInteger.assign(failureResponse(Request.getOperation(), 7, "Illegal crypto algorithm", Request.getUniqueID(), null)).fpcDeepCopy(ResultStatus);
					return;
				}
			}

			if (ReqCryptoAlgorithm != 32767) {
				CryptoAlgorithm = ReqCryptoAlgorithm;
			}

			if (ReqHashAlgorithm != 32767) {
				HashAlgorithm = ReqHashAlgorithm;
			}
		}

		TElPublicKeyCrypto Crypto = null;
		// Only these four algorithm values map to a crypto class; any other value, including
		// 32767, is refused.
		if (CryptoAlgorithm == 29697) {
			Crypto = new TElRSAPublicKeyCrypto();
		} else if (CryptoAlgorithm == 29698) {
			Crypto = new TElDSAPublicKeyCrypto();
		} else if (CryptoAlgorithm == 29701 || CryptoAlgorithm == 29702) {
			Crypto = new TElECDSAPublicKeyCrypto();
		} else {
			TSBInteger.assign(failureResponse(Request.getOperation(), 7, "Illegal crypto algorithm", Request.getUniqueID(), null)).fpcDeepCopy(ResultStatus);
			return;
		}

		if (HashAlgorithm != 32767) Crypto.setHashAlgorithm(HashAlgorithm);

		TSBBoolean.assign(false).fpcDeepCopy(Reject);
		byte[] CorrelationValue = Request.getCorrelationValue();

		// execute before verify event
		TElKMIPBuiltInBeforeVerifyEventParams BeforeVerifyEventParams = new TElKMIPBuiltInBeforeVerifyEventParams();
		try {
			BeforeVerifyEventParams.CorrelationValue = CorrelationValue;
			BeforeVerifyEventParams.Reject = TSBBoolean.assign(Reject);
			doBeforeVerify(UniqueIdentifier, HashAlgorithm, BeforeVerifyEventParams);
                        
			// The handler may replace the correlation value and set Reject; both are read back
			// after it returns.
			CorrelationValue = SBBufferUtils.cloneArray(BeforeVerifyEventParams.CorrelationValue);
			TSBBoolean.assign(BeforeVerifyEventParams.Reject).fpcDeepCopy(Reject);
		} finally {
			SBUtils.freeAndNil(new Object[]{ BeforeVerifyEventParams });
		}

		if (TSBBoolean.assign(Reject)) {
			TSBInteger.assign(failureResponse(Request.getOperation(), 12, "Rejected by user", Request.getUniqueID(), null)).fpcDeepCopy(ResultStatus);
			return;
		}

		// attempt to verify
		try {
			// get keys from store
			if (ObjectType >= 1) {
				// Type 1 takes the key from the certificate list. Type 3 (ObjectType - 1 == 2)
				// needs public key material in the key list. Other types give status 12.
				if (ObjectType == 1) { // Certificate
					KeyMaterial = FStorage.getCertificates(ObjectIndex).getKeyMaterial();
					Crypto.setKeyMaterial(KeyMaterial);
				} else if (ObjectType - 1 == 2) {
					if (FStorage.getKeys(ObjectIndex) instanceof TElPublicKeyMaterial) {
						KeyMaterial = (TElPublicKeyMaterial)FStorage.getKeys(ObjectIndex);
						Crypto.setKeyMaterial(KeyMaterial);
					} else {
						TSBInteger.assign(10).fpcDeepCopy(ResultStatus);
						ErrorMsg = "Object type does not match type of cryptographic object provided";
					}
				} else {
					TSBInteger.assign(12).fpcDeepCopy(ResultStatus);
					ErrorMsg = "Object specified is not able to be used for signature verification";
				}

			} else {
				TSBInteger.assign(12).fpcDeepCopy(ResultStatus);
				ErrorMsg = "Object specified is not able to be used for signature verification";
			}

			// An exception from key loading or verification sets status 10 and keeps the exception
			// message for the reply.
			VerificationResult = Crypto.verifyDetached(Request.getData(), 0, Request.getData() != null ? Request.getData().length : 0, Request.getSignatureData(), 0, Request.getSignatureData() != null ? Request.getSignatureData().length : 0);
		} catch (Exception Ex) {
			TSBInteger.assign(10).fpcDeepCopy(ResultStatus);
			ErrorMsg = Ex.getMessage();
		}

		// execute after verify event, which may change the result and status
		TElKMIPBuiltInAfterVerifyEventParams AfterVerifyEventParams = new TElKMIPBuiltInAfterVerifyEventParams();
		try {
			AfterVerifyEventParams.CorrelationValue = CorrelationValue;
			AfterVerifyEventParams.ValidationResult = VerificationResult;
			AfterVerifyEventParams.OperationStatus = TSBInteger.assign(ResultStatus);
			doAfterVerify(UniqueIdentifier, AfterVerifyEventParams);
                        
			CorrelationValue = SBBufferUtils.cloneArray(AfterVerifyEventParams.CorrelationValue);
			VerificationResult = AfterVerifyEventParams.ValidationResult;
			TSBInteger.assign(AfterVerifyEventParams.OperationStatus).fpcDeepCopy(ResultStatus);
		} finally {
			SBUtils.freeAndNil(new Object[]{ AfterVerifyEventParams });
		}

		// report failure if a status was set
		if (!(TSBInteger.equal(ResultStatus, 0))) {
			if (!SBStrUtils.stringIsEmpty(ErrorMsg)) {
				failureResponse(Request.getOperation(), TSBInteger.assign(ResultStatus), ErrorMsg, Request.getUniqueID(), null);
			} else {
				baseFailureResponse(Request.getOperation(), TSBInteger.assign(ResultStatus), Request.getUniqueID());
			}

			return;
		}

		// Ordinal 0 maps to 1, ordinal 2 maps to 3, and every other ordinal maps to 2.
		switch (VerificationResult.fpcOrdinal()) {
			case 0:
				signatureVerify(0, UniqueIdentifier, 1, SBUtils.emptyArray(), SBUtils.emptyArray(), Request.getUniqueID(), null, null);
				break;
			case 2:
				signatureVerify(0, UniqueIdentifier, 3, SBUtils.emptyArray(), SBUtils.emptyArray(), Request.getUniqueID(), null, null);
				break;
			default:
				signatureVerify(0, UniqueIdentifier, 2, SBUtils.emptyArray(), SBUtils.emptyArray(), Request.getUniqueID(), null, null);
		}
	}

	/**
	 * Opens the certificate and key storage at FStoreFileName, creating the file when it does not
	 * exist yet.
	 */
	@Override
	public void doStartProcess() {
		boolean Created = false;
		if (!(currentFSAdapter().fileExists(FStoreFileName))) {
			FStorage.createNew(true, FStoreFileName);
			Created = true;
		} else {
			FStorage.open(FStoreFileName);
			Created = false;
		}
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
			if (!Created) {
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPBuiltInServer", "TElKMIPBuiltInServer", "DoStartProcess", "Open existing storage");
			} else {
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPBuiltInServer", "TElKMIPBuiltInServer", "DoStartProcess", "Create new storage");
			}
		}
	}

	/**
	 * Marks every batch item that still holds status 0 with status 3. Items that already carry a
	 * nonzero status are left unchanged.
	 */
	@Override
	public void doUndoResponeses(TElKMIPResponseMessage ResponseMessage) {
		// A batch count of 3 gives HighIx 2, so items 0..2 are visited. A count of 0 gives -1 and
		// the loop is skipped.
		int HighIx = (ResponseMessage.getBatchCount() - 1);
		if (HighIx >= 0) {
			int i = -1;
			do {
				++i;
				if (ResponseMessage.getBatchItem(i).getResultStatus() == 0) ResponseMessage.getBatchItem(i).setResultStatus(3);
			} while (!((HighIx <= i)));
		}
	}

  @Override
  public void doValidate(TElKMIPValidateRequest request, TSBInteger responseResultStatus)  {
    try {
      int i = 0;
      int objectId = 0;
      short[] objectKind = {0};
      boolean[] isArchived = {false};
      TSBCertificateValidity validity = TSBCertificateValidity.cvOk;
      Date date = null;
      TElX509CertificateValidator certificateValidator = null;
      TElDumper currentDumper = SBDumper.Dumper;
      if (currentDumper != null && currentDumper.getLevel().fpcOrdinal() != 0) {
        SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPBuiltInServer", "TElKMIPBuiltInServer", "DoValidate", "Execution of the request to validate a certificate chain and return information on its validity");
        if (request.getCertificates().getCount() > 0) {
          SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPBuiltInServer", "TElKMIPBuiltInServer", "DoValidate", "Certificates:");
          for (int i_T1 = 0, stop_T1 = request.getCertificates().getCount() - 1; i_T1 <= stop_T1; i_T1++) {
            i = i_T1;
            SBKMIPCommon.dumperKMIPObject(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPBuiltInServer", "TElKMIPBuiltInServer", "DoValidate", request.getCertificates().getItem(i));
          }
        }
        else {
          SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPBuiltInServer", "TElKMIPBuiltInServer", "DoValidate", "Certificates: empty");
        }
        if (request.getUniqueIdentifiersCount() > 0) {
          SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPBuiltInServer", "TElKMIPBuiltInServer", "DoValidate", "UniqueIdentifiers:");
          for (int i_T2 = 0, stop_T2 = request.getUniqueIdentifiersCount() - 1; i_T2 <= stop_T2; i_T2++) {
            i = i_T2;
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPBuiltInServer", "TElKMIPBuiltInServer", "DoValidate", request.getUniqueIdentifier(i));
          }
        }
        else {
          SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPBuiltInServer", "TElKMIPBuiltInServer", "DoValidate", "UniqueIdentifiers: empty");
        }
        if (request.getIsSetValidityDate()) {
          SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPBuiltInServer", "TElKMIPBuiltInServer", "DoValidate", ("Validity Date: " + SBDateUtils.dateTimeToString(request.getValidityDate())));
        }
      }
      // The status starts at 0 and is only overwritten on a failure path, so a normal return
      // leaves 0.
      TSBInteger.assign(0).fpcDeepCopy(responseResultStatus);
      TElMemoryCertStorage certStorage = new TElMemoryCertStorage();
      TElX509Certificate cert = null;
      try {
        // the first certificate is the one to validate, the others go to the chain storage
        for (int i_T3 = 0, stop_T3 = request.getCertificates().getCount() - 1; i_T3 <= stop_T3; i_T3++) {
          i = i_T3;
          // Request certificates are read before unique identifiers, so when both are given, the
          // first supplied certificate becomes the subject and every stored one goes to the chain
          // storage.
          if (cert == null) {
            cert = new TElX509Certificate(null);
            cert.loadFromBuffer(SBBufferUtils.cloneArray(request.getCertificates().getItem(i).getCertificateValue()));
          }
          else {
            TElX509Certificate o = new TElX509Certificate(null);
            try {
              o.loadFromBuffer(SBBufferUtils.cloneArray(request.getCertificates().getItem(i).getCertificateValue()));
              certStorage.add(o, true);
            }
            finally {
              SBUtils.freeAndNil(new Object[] {o});
            }
          }
        }
        for (int i_T5 = 0, stop_T5 = request.getUniqueIdentifiersCount() - 1; i_T5 <= stop_T5; i_T5++) {
          i = i_T5;
          objectId = findObject(request.getUniqueIdentifier(i), objectKind, isArchived);
          if (objectId == -1) {
            TSBInteger.assign(failureResponse(request.getOperation(), 1, "Object not found", request.getUniqueID(), null)).fpcDeepCopy(responseResultStatus);
            return;
          }
          if (isArchived[0]) {
            TSBInteger.assign(failureResponse(request.getOperation(), 13, "Object is archived", request.getUniqueID(), null)).fpcDeepCopy(responseResultStatus);
            return;
          }
          boolean isCertificate;
          try {
            // KMIP Object Type 1 is Certificate. A key or any other object kind fails this check.
            isCertificate = getIntegerAttributeValue(objectKind[0], objectId, "Object Type", 0) == 1;
          }
          catch (Throwable e) {
            // an object whose type cannot be read is treated as not a certificate
            isCertificate = false;
          }
          if (!isCertificate) {
            TSBInteger.assign(failureResponse(request.getOperation(), 4, "Object is not certificate", request.getUniqueID(), null)).fpcDeepCopy(responseResultStatus);
            return;
          }
          if (cert == null) {
            cert = new TElX509Certificate(null);
            // The stored certificate is cloned into a new instance because cert is freed in the
            // finally block below; using the FStorage object itself would free a certificate the
            // server still holds.
            FStorage.getCertificates(objectId).clone(cert, true);
          }
          else {
            certStorage.add(FStorage.getCertificates(objectId), true);
          }
        }
        // Neither certificates nor identifiers were supplied, so there is nothing to validate.
        if (cert == null) {
          TSBInteger.assign(failureResponse(request.getOperation(), 4, "Not set certificates for validate", request.getUniqueID(), null)).fpcDeepCopy(responseResultStatus);
          return;
        }
        // Without an explicit validity date, the chain is checked against the current time.
        date = request.getIsSetValidityDate() ? request.getValidityDate() : SBDateUtils.dateTimeNow();
        certificateValidator = new TElX509CertificateValidator(null);
        try {
          try {
            TElX509CertificateValidateResult result = new TElX509CertificateValidateResult();
            try {
              // Any exception from validation becomes failure 10 carrying its message. The finally
              // blocks still free the validator, cert and certStorage on that path.
              certificateValidator.validate(cert, certStorage, true, date, result);
              validity = result.Validity;
            }
            finally {
              SBUtils.freeAndNil(new Object[] {result});
            }
          }
          catch (Exception e) {
            TSBInteger.assign(failureResponse(request.getOperation(), 10, e.getMessage(), request.getUniqueID(), null)).fpcDeepCopy(responseResultStatus);
            return;
          }
        }
        finally {
          SBUtils.freeAndNil(new Object[] {certificateValidator});
        }
      }
      finally {
        if (cert != null) {
          SBUtils.freeAndNil(new Object[] {cert});
        }
        SBUtils.freeAndNil(new Object[] {certStorage});
      }
      // report the chain validity: cvOk gives 1, the next value 3, any other 2
      switch (validity.fpcOrdinal()) {
        case 0:
          validate(0, 1, request.getUniqueID(), null, null);
          break;
        case 1:
          validate(0, 3, request.getUniqueID(), null, null);
          break;
        default:
          validate(0, 2, request.getUniqueID(), null, null);
          break;
      }
    }
    catch (Throwable thrown) {
      throw rethrow$(thrown);
    }
  }

  /**
   * Looks up an identifier among certificates first, then keys. objectKind becomes 0 for a
   * certificate, 1 for a key and stays 2 when neither matches. isArchived is only queried for a
   * found object and is false otherwise. The result is the index in FStorage, negative when not
   * found.
   */
  public final int findObject(String uniqueIdentifier, short[] objectKind, boolean[] isArchived)  {
    {
      {
        int result = 0;
        objectKind[0] = 2;
        isArchived[0] = false;
        result = FStorage.findCertByAttribute(SBUtils.bytesOfString("Unique Identifier"), SBUtils.bytesOfString(uniqueIdentifier), 0);
        if (result < 0) {
          result = FStorage.findKeyByAttribute(SBUtils.bytesOfString("Unique Identifier"), SBUtils.bytesOfString(uniqueIdentifier), 0);
          if (result >= 0) {
            objectKind[0] = 1;
          }
        }
        else {
          objectKind[0] = 0;
        }
        if (result >= 0) {
          isArchived[0] = isArchivedObject(objectKind[0], result);
        }
        TElDumper currentDumper = SBDumper.Dumper;
        if (currentDumper != null && currentDumper.getLevel().fpcOrdinal() != 0) {
          SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPBuiltInServer", "TElKMIPBuiltInServer", "FindObject", ("UniqueIdentifier: " + uniqueIdentifier));
          SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPBuiltInServer", "TElKMIPBuiltInServer", "FindObject", ("Object Kind: " + SBStrUtils.intToStr(objectKind[0])));
          SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPBuiltInServer", "TElKMIPBuiltInServer", "FindObject", ("IsArchived: " + SBUtils.sbBoolToStr(isArchived[0])));
          SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPBuiltInServer", "TElKMIPBuiltInServer", "FindObject", ("Result: " + SBStrUtils.intToStr(result)));
        }
        return result;
      }
    }
  }

  public final byte[] generateCorrelationValue()  {
    {
      // 10 random characters, returned as their bytes.
      return SBUtils.bytesOfString(SBRandom.sbRndString(10));
    }
  }

  /**
   * Draws 10-character random names until one matches no key and no certificate in FStorage.
   */
  public final String generateObjectGroup()  {
    {
      String result = "";
      do {
        result = SBRandom.sbRndString(10);
      } 
      while (!(FStorage.findKey(SBUtils.bytesOfString(result)) == -1 && FStorage.find(SBUtils.bytesOfString(result)) == -1));
      return result;
    }
  }

  /**
   * Lists the standard attribute names with a non-empty value, followed by the object's custom
   * attribute names. The caller owns the returned list.
   */
  public final TElStringList getAllObjectAttributeNames(short objectKind, int id)  {
    {
      {
        TElStringList result = null;
        int attributeName = 0;
        TElKMIPAttributeFactory attributeFactory = null;
        result = new TElStringList();
        attributeFactory = new TElKMIPAttributeFactory();
        try {
          for (int attributeName_T1 = 0, stop_T1 = 42; attributeName_T1 <= stop_T1; attributeName_T1++) {
            attributeName = attributeName_T1;
            final byte[] attrVal;
            // Tag names are looked up from 1, so the loop over 0..42 covers tags 1..43; for
            // example, attributeName 0 queries tag name 1.
            if ((attrVal = getAttributeValue(objectKind, id, SBKMIPEncodingCommon.getAttributeTagName(attributeName + 1), 0)) != null && (attrVal.length > 0)) {
              result.add(SBKMIPEncodingCommon.getAttributeTagName(attributeName + 1));
            }
          }
        }
        finally {
          SBUtils.freeAndNil(new Object[] {attributeFactory});
        }
        TElStringList customAttributeNames = getObjectCustomAttributeNames(objectKind, id);
        try {
          for (int i_T2 = 0, stop_T2 = customAttributeNames.getCount() - 1; i_T2 <= stop_T2; i_T2++) {
            result.add(customAttributeNames.getString(i_T2));
          }
        }
        finally {
          // The custom list is freed here, but its strings were already added to result.
          SBUtils.freeAndNil(new Object[] {customAttributeNames});
        }
        return result;
      }
    }
  }

    public final boolean getBooleanValue(byte[] buffer) {
        return SBBufferUtils.compareContent(buffer, SBUtils.bytesOfString(AnsiString.of("\u0001")));
    }

    // Decodes a 4-byte big-endian integer.
    public final int getIntegerValue(byte[] buffer) {
        if ((buffer == null) || (buffer.length != 4)) {
            throw new EElKMIPError("Invalid integer value");
        } else {
            return (((int) (buffer[1] & 0xFF)) << 16) | (buffer[0] & 0xFF) << 24 | (buffer[2] & 0xFF) << 8 | (buffer[3] & 0xFF);
        }
    }

    public final Date getDateTimeValue(byte[] buffer) {
        if ((buffer == null) || (buffer.length != 8)) {
            throw new EElKMIPError("Invalid DateTime value");
        } else {
            return SBDateUtils.unixTimeToDateTime(SBBufferUtils.getInt64FromByteArrayBE(buffer, 0));
        }
    }

    public final TElKMIPTemplateAttribute getAllObjectAttributes(short objectType, int index, TElStringList messageAttributes) {
        TElKMIPTemplateAttribute result = new TElKMIPTemplateAttribute();
        TElKMIPAttribute attr = null;
        byte[] value = null;
        int[] i = {0};
        int j = 0;
        TElKMIPAttributeFactory factory = new TElKMIPAttributeFactory();
        try {
            do {
                i[0] = i[0] + 1;
                if ((messageAttributes == null) || (messageAttributes.getCount() == 0) || (messageAttributes.indexOf(SBKMIPEncodingCommon.getAttributeTagName(i[0])) >= 0)) {
                    attr = factory.createInstance(SBKMIPEncodingCommon.getAttributeTagName(i[0]));
                    j = 0;
                    try {
                        do {
                            try {
                                value = getAttributeValue(objectType, index, attr.getName(), j);
                                if (attributeFromByteArray(attr, value, j)) {
                                    result.add(attr);
                                }
                                j++;
                            } catch (Throwable e) {
                                value = SBUtils.emptyArray();
                            }
                        } while (!(!attr.getMultiple() || (value == null) || (value.length == 0)));
                    } finally {
                        Object[] os = {attr};
                        SBUtils.freeAndNil(os);
                        attr = (TElKMIPAttribute) os[0];
                    }
                }
            } while (!(i[0] >= 43));
        } finally {
            Object[] os = {factory};
            SBUtils.freeAndNil(os);
            factory = (TElKMIPAttributeFactory) os[0];
        }
        TElStringList customAttrNames = getObjectCustomAttributeNames(objectType, index);
        try {
            if (customAttrNames.getCount() > 0) {
                i[0] = 0;
                while (true) {
                    if ((messageAttributes == null) || (messageAttributes.getCount() == 0) || (messageAttributes.indexOf(customAttrNames.getString(i[0])) >= 0)) {
                        value = getAttributeValue(objectType, index, customAttrNames.getString(i[0]), 0);
                        TElKMIPAttribute customAttr = attributeFromByteArray(customAttrNames.getString(i[0]), value, 0);
                        if (customAttr != null) {
                            result.add(customAttr);
                        }
                    }
                    if (i[0] >= customAttrNames.getCount() - 1) {
                        break;
                    }
                    i[0]++;
                }
            }
        } finally {
            Object[] os = {customAttrNames};
            SBUtils.freeAndNil(os);
            customAttrNames = (TElStringList) os[0];
        }
        return result;
    }

    // Returns the highest index under which the attribute is stored, or -1 if it is not stored at all.
    public final int getAttributeMaxIndex(short objectType, int index, String aName) {
        int result = -1;
        TSBBoolean isSet = new TSBBoolean();
        byte[] attr;
        do {
            result = result + 1;
            if (objectType >= 0) {
                if (objectType == 0) {
                    attr = FStorage.getCertAttribute(index, storageAttributeName(aName, result), isSet, SBUtils.emptyArray());
                } else if (objectType == 1) {
                    attr = FStorage.getKeyAttribute(index, storageAttributeName(aName, result), isSet, SBUtils.emptyArray());
                } else {
                    attr = FStorage.getObjectAttribute(index, storageAttributeName(aName, result), isSet, SBUtils.emptyArray());
                }
            } else {
                attr = FStorage.getObjectAttribute(index, storageAttributeName(aName, result), isSet, SBUtils.emptyArray());
            }
        } while ((attr != null) && (attr.length != 0));
        return result - 1;
    }

    public final byte[] getAttributeValue(short objectType, int index, String aName, int attributeIndex) {
        byte[] result = null;
        TSBBoolean valueIsSet = new TSBBoolean();
        TElKMIPAttribute attr = null;

        TElDumper kmipServerBoxArray = SBDumper.Dumper;
        if ((kmipServerBoxArray != null) && (kmipServerBoxArray.getLevel().fpcOrdinal() != 0)) {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPBuiltInServer", "TElKMIPBuiltInServer", "GetAttributeValue", "Object Kind: " + SBStrUtils.intToStr(objectType));
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPBuiltInServer", "TElKMIPBuiltInServer", "GetAttributeValue", "Index: " + SBStrUtils.intToStr(index));
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPBuiltInServer", "TElKMIPBuiltInServer", "GetAttributeValue", "Attribute Name: " + aName);
        }
        if (SBStrUtils.stringEquals(aName, "State", true)) {
            result = setIntegerValue(getObjectState(objectType, index));
        } else {
            try {
                if (objectType >= 0) {
                    if (objectType == 0) {
                        if (SBStrUtils.stringEquals(aName, "Object Type", true) && (attributeIndex == 0)) {
                            result = setIntegerValue(1);
                        } else if (SBStrUtils.stringEquals(aName, "Cryptographic Algorithm", true) && (attributeIndex == 0)) {
                            result = setIntegerValue(SBKMIPCommon.kmipPublicKeyAlgorithm(FStorage.getCertificates(index).getKeyMaterial().getAlgorithm()));
                        } else if (SBStrUtils.stringEquals(aName, "Cryptographic Length", true) && (attributeIndex == 0)) {
                            result = setIntegerValue(FStorage.getCertificates(index).getKeyMaterial().getBits());
                        } else if (SBStrUtils.stringEquals(aName, "Certificate Length", true) && (attributeIndex == 0)) {
                            result = setIntegerValue(FStorage.getCertificates(index).getCertificateSize());
                        } else if (SBStrUtils.stringEquals(aName, "Certificate Type", true) && (attributeIndex == 0)) {
                            result = setIntegerValue(1);
                        } else if (SBStrUtils.stringEquals(aName, "Digital Signature Algorithm", true) && (attributeIndex == 0)) {
                            result = setIntegerValue(SBKMIPCommon.kmipSignatureAlgorithm(FStorage.getCertificates(index).getSignatureAlgorithm()));
                        } else if (SBStrUtils.stringEquals(aName, "X.509 Certificate Identifier", true) && (attributeIndex == 0)) {
                            attr = new TElKMIPX509CertificateIdentifierAttribute(FStorage.getCertificates(index).getIssuerRDN().saveToBuffer(),
                                    FStorage.getCertificates(index).getSerialNumber());
                            try {
                                result = attributeToByteArray(attr);
                            } finally {
                                Object[] os = {attr};
                                SBUtils.freeAndNil(os);
                                attr = (TElKMIPAttribute) os[0];
                            }
                        } else if (SBStrUtils.stringEquals(aName, "X.509 Certificate Subject", true) && (attributeIndex == 0)) {
                            attr = new TElKMIPX509CertificateSubjectAttribute(FStorage.getCertificates(index).getSubjectRDN().saveToBuffer(), new byte[0][]);
                            try {
                                result = attributeToByteArray(attr);
                            } finally {
                                Object[] os = {attr};
                                SBUtils.freeAndNil(os);
                                attr = (TElKMIPAttribute) os[0];
                            }
                        } else if (SBStrUtils.stringEquals(aName, "X.509 Certificate Issuer", true) && (attributeIndex == 0)) {
                            attr = new TElKMIPX509CertificateIssuerAttribute(FStorage.getCertificates(index).getIssuerRDN().saveToBuffer(), new byte[0][]);
                            try {
                                result = attributeToByteArray(attr);
                            } finally {
                                Object[] os = {attr};
                                SBUtils.freeAndNil(os);
                                attr = (TElKMIPAttribute) os[0];
                            }
                        } else if (SBStrUtils.stringEquals(aName, "Digest", true) && (attributeIndex == 0)) {
                            byte[] digest = SBUtils.bytesOfString(SBBufferUtils.digestToStr160(FStorage.getCertificates(index).getHashSHA1(), true));
                            attr = new TElKMIPDigestAttribute(4, digest, 5, 0);
                            try {
                                result = attributeToByteArray(attr);
                            } finally {
                                Object[] os = {attr};
                                SBUtils.freeAndNil(os);
                                attr = (TElKMIPAttribute) os[0];
                            }
                        } else if (SBStrUtils.stringEquals(aName, "Cryptographic Parameters", true)) {
                            result = FStorage.getCertAttribute(index, storageAttributeName(aName, attributeIndex), valueIsSet, SBUtils.emptyArray());
                            if ((result == null) || (result.length == 0)) {
                                if (attributeIndex == 0) {
                                    attr = new TElKMIPCryptographicParametersAttribute();
                                    try {
                                        ((TElKMIPCryptographicParametersAttribute) attr).setCryptographicAlgorithm(SBKMIPCommon.kmipPublicKeyAlgorithm(FStorage.getCertificates(index).getKeyMaterial().getAlgorithm()));
                                        result = attributeToByteArray(attr);
                                    } finally {
                                        Object[] os = {attr};
                                        SBUtils.freeAndNil(os);
                                        attr = (TElKMIPAttribute) os[0];
                                    }
                                }
                            }
                        } else {
                            result = FStorage.getCertAttribute(index, storageAttributeName(aName, attributeIndex), valueIsSet, SBUtils.emptyArray());
                        }

                    } else if (objectType == 1) {
                        if (SBStrUtils.stringEquals(aName, "Object Type", true) && (attributeIndex == 0)) {
                            if (FStorage.getKeys(index) instanceof TElSymmetricKeyMaterial) {
                                result = setIntegerValue(2);
                            } else if (((TElPublicKeyMaterial) FStorage.getKeys(index)).getSecretKey()) {
                                result = setIntegerValue(4);
                            } else {
                                result = setIntegerValue(3);
                            }
                        } else if (SBStrUtils.stringEquals(aName, "Cryptographic Algorithm", true) && (attributeIndex == 0)) {
                            if (!(FStorage.getKeys(index) instanceof TElSymmetricKeyMaterial)) {
                                result = setIntegerValue(SBKMIPCommon.kmipPublicKeyAlgorithm(((TElPublicKeyMaterial) FStorage.getKeys(index)).getAlgorithm()));
                            } else {
                                result = setIntegerValue(SBKMIPCommon.kmipSymmetricKeyAlgorithm(((TElSymmetricKeyMaterial) FStorage.getKeys(index)).getAlgorithm()));
                            }
                        } else if (SBStrUtils.stringEquals(aName, "Cryptographic Length", true) && (attributeIndex == 0)) {
                            result = setIntegerValue(FStorage.getKeys(index).getBits());
                        } else if (SBStrUtils.stringEquals(aName, "Cryptographic Parameters", true)) {
                            result = FStorage.getKeyAttribute(index, storageAttributeName(aName, attributeIndex), valueIsSet, SBUtils.emptyArray());
                            if ((result == null) || (result.length == 0)) {
                                if (attributeIndex == 0) {
                                    attr = new TElKMIPCryptographicParametersAttribute();
                                    try {
                                        if (!(FStorage.getKeys(index) instanceof TElSymmetricKeyMaterial)) {
                                            ((TElKMIPCryptographicParametersAttribute) attr).setCryptographicAlgorithm(SBKMIPCommon.kmipPublicKeyAlgorithm(((TElPublicKeyMaterial) FStorage.getKeys(index)).getAlgorithm()));
                                        } else {
                                            ((TElKMIPCryptographicParametersAttribute) attr).setCryptographicAlgorithm(SBKMIPCommon.kmipSymmetricKeyAlgorithm(((TElSymmetricKeyMaterial) FStorage.getKeys(index)).getAlgorithm()));
                                        }
                                        result = attributeToByteArray(attr);
                                    } finally {
                                        Object[] os = {attr};
                                        SBUtils.freeAndNil(os);
                                        attr = (TElKMIPAttribute) os[0];
                                    }
                                }
                            }
                        } else {
                            result = FStorage.getKeyAttribute(index, storageAttributeName(aName, attributeIndex), valueIsSet, SBUtils.emptyArray());
                        }
                    } else {
                        result = FStorage.getObjectAttribute(index, storageAttributeName(aName, attributeIndex), valueIsSet, SBUtils.emptyArray());
                    }

                } else {
                    result = FStorage.getObjectAttribute(index, storageAttributeName(aName, attributeIndex), valueIsSet, SBUtils.emptyArray());
                }
            } catch (Throwable e) {
                result = SBUtils.emptyArray();
            }
        }

        TElDumper resultArray = SBDumper.Dumper;
        if ((resultArray != null) && (resultArray.getLevel().fpcOrdinal() != 0)) {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPBuiltInServer", "TElKMIPBuiltInServer", "GetAttributeValue", "Result:");
            SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPBuiltInServer", "TElKMIPBuiltInServer", "GetAttributeValue", result, 0, (result != null) ? result.length : 0);
        }
        return result;
    }

    public TElCustomFileSystemAdapter getFileSystemAdapter() {
        return FFileSystemAdapter;
    }

    public TElX509CertificateEx getCACertificate() {
        return FCACertificate;
    }

    public final boolean getBooleanAttributeValue(short objectType, int index, String aName, int attributeIndex) {
        boolean result = false;

        try {
            result = getBooleanValue(getAttributeValue(objectType, index, aName, attributeIndex));
        } catch (Throwable ignored) {
        }

        return result;
    }

    public final int getIntegerAttributeValue(short objectType, int index, String aName, int attributeIndex) {
        int result = 0;

        try {
            result = getIntegerValue(getAttributeValue(objectType, index, aName, attributeIndex));
        } catch (Throwable ignored) {
        }

        return result;
    }

    public final Date getDateTimeAttributeValue(short objectType, int index, String aName, int attributeIndex) {
        Date result;

        try {
            result = getDateTimeValue(getAttributeValue(objectType, index, aName, attributeIndex));
        } catch (Throwable ignored) {
            result = SBDateUtils.emptyDateTime();
        }

        return result;
    }
/**
 * valueIndex picks one of several values stored under the same name; it is passed both to the read
 * and to the parse.
 */
public final TElKMIPAttribute getKMIPAttribute(short objKind, int index, String name, int valueIndex) {
  return attributeFromByteArray(name, getAttributeValue(objKind, index, name, valueIndex), valueIndex);
}

/**
 * Returns the stored KMIP state of the object and moves it forward by its dates, writing any
 * change back, so this read can modify storage. Kind 0 reads from certificates, 1 from keys, and
 * any other value, negative included, from generic objects. Any failure while reading the state
 * yields 0.
 */
public final int getObjectState(short objKind, int index) {

int Result;
TSBBoolean v;
int state;

byte[] val = new byte[0];

v= new TSBBoolean();
Result = (int)0;
try
{
  if ( objKind >= 0 )
    switch ( objKind )
    {
    case ((short) 0):
        Result = getIntegerValue( FStorage.getCertAttribute( index, storageAttributeName("State", (int)(0)), v, SBUtils.emptyArray() ) );
        break;
    case ((short) 1):
        Result = getIntegerValue( FStorage.getKeyAttribute( index, storageAttributeName("State", (int)(0)), v, SBUtils.emptyArray() ) );
        break;
    default:
        Result = getIntegerValue( FStorage.getObjectAttribute( index, storageAttributeName("State", (int)(0)), v, SBUtils.emptyArray() ) );
        break;
    }
  else
    Result = getIntegerValue( FStorage.getObjectAttribute( index, storageAttributeName("State", (int)(0)), v, SBUtils.emptyArray() ) );
       
  // A date equal to now counts as reached, since only a date strictly after now keeps the object
  // Pre-Active. An unparsable date is ignored and the stored state stays as it is.
  if ( Result == 1 /*Pre-Active*/ )
  {
    val = getAttributeValue(objKind, index, "Activation Date", (int)(0));
    if ( (val != null) && (val.length > 0)  )
    {
      try
      {
        if (!SBDateUtils.dateTimeAfter(getDateTimeValue(val), SBDateUtils.dateTimeNow()))
        {
          state = 2 /*Active*/;
          val = setIntegerValue(state);
          setAttributeValue(objKind, index, "State", (int)(0), val);
          Result = state;
        }
      }
      catch (java.lang.Throwable tempException3)
      {
      }

    }

  }

  // This check runs after the Pre-Active step on purpose: an object whose activation and
  // deactivation dates have both passed goes from 1 to 2 to 3 in a single call, and each state is
  // written.
  if ( Result == 2 /*Active*/ )
  {
    // A missing or empty Deactivation Date leaves the object Active.
    val = getAttributeValue(objKind, index, "Deactivation Date", 0);
    if ( val != null )
    {
      if ( (val.length > 0)  )
      {
        try
        {
          if (!SBDateUtils.dateTimeAfter(getDateTimeValue(val), SBDateUtils.dateTimeNow()))
          {
            state = 3 /*Deactivated*/;
            val = setIntegerValue(state);
            setAttributeValue(objKind, index, "State", (int)(0), val);
            Result = state;
          }
        }
        catch (java.lang.Throwable tempException4)
        {
        }

      }

    }

  }

}
catch (java.lang.Throwable tempException5)
{
  Result = (int)0;
}

return Result;
}

/**
 * Returns how many objects of the kind pass every filter and puts their indexes, ascending, into
 * resList[0], so resList needs at least one slot. Filters run in order: state, Unique Identifier
 * for keys, freshness, then search params, each only narrowing what earlier ones kept.
 */
public final int getObjectList(final short objKind, final short state, final boolean onlyFresh, final ArrayList searchParams, int[][/*var*/] resList) {

int Result;

BuiltInServerVars localThisRef = new BuiltInServerVars();

boolean[] conds = new boolean[0];
int cnt;

localThisRef.self = this;
if ( SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0 )
{
  SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, localThisRef.self.getInternalObjectID(), "KMIPServer", "SBKMIPBuiltInServer", "TElKMIPBuiltInServer", "GetObjectList", "Input parameters: " );
  SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, localThisRef.self.getInternalObjectID(), "KMIPServer", "SBKMIPBuiltInServer", "TElKMIPBuiltInServer", "GetObjectList", ( "Object Kind: " + SBStrUtils.intToStr(objKind) ) );
  SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, localThisRef.self.getInternalObjectID(), "KMIPServer", "SBKMIPBuiltInServer", "TElKMIPBuiltInServer", "GetObjectList", ( "Object Status: " + SBStrUtils.intToStr(state) ) );
  SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, localThisRef.self.getInternalObjectID(), "KMIPServer", "SBKMIPBuiltInServer", "TElKMIPBuiltInServer", "GetObjectList", ( "Only Fresh Object: " + SBUtils.sbBoolToStr(onlyFresh) ) );
  SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, localThisRef.self.getInternalObjectID(), "KMIPServer", "SBKMIPBuiltInServer", "TElKMIPBuiltInServer", "GetObjectList", "Search Params:" );
  for ( cnt = 0; cnt <= searchParams.getCount() - 1; cnt++ )
    SBKMIPBuiltInServer.dumperKMIPSearchParam(TSBDumperDetailLevel.ddlDebug, localThisRef.self.getInternalObjectID(), "KMIPServer", "SBKMIPBuiltInServer", "TElKMIPBuiltInServer", "GetObjectList", (TElKMIPSearchParam)(searchParams.getItem(cnt)));

}

// step 1. Get objects count
cnt = localThisRef.self.objectCount(objKind);

// step 2. Filter by object status
conds= Arrays.copyOf(conds, cnt);
// conds starts all false after copyOf; state 0 selects every object, 1 only non-archived ones and
// 2 only archived ones.
for ( int cnt1 = 0; cnt1 <= cnt - 1; cnt1++ )
{
  switch ( state )
  {
  case ((short) -1):
      break;
  case ((short) 0):
      conds[cnt1] = true;
      break;
  case ((short) 1):
      if (!localThisRef.self.isArchivedObject(objKind, cnt1))
        conds[cnt1] = true;
      else
        conds[cnt1] = false;
      break;
  case ((short) 2):
      if (localThisRef.self.isArchivedObject(objKind, cnt1))
        conds[cnt1] = true;
      else
        conds[cnt1] = false;
      break;
  }
}

// Keys without a non-empty Unique Identifier are dropped, whatever the state filter decided.
if ( objKind == 1 )
{
  byte[] val = new byte[0];
  for ( int cnt2 = 0; cnt2 <= cnt - 1; cnt2++ )
  {
    if ( conds[cnt2] )
    {
      val = localThisRef.self.getAttributeValue(objKind, cnt2, "Unique Identifier", (int)(0));
      if (!((val != null) && (val.length > 0)))
        conds[cnt2] = false;
      else
        conds[cnt2] = true;
    }
  }
}

// Keeps only objects whose Fresh attribute reads as true.
if ( onlyFresh )
{
  for ( int cnt3 = 0; cnt3 <= cnt - 1; cnt3++ )
    if ( conds[cnt3] )
    {
      if (localThisRef.self.getBooleanValue(localThisRef.self.getAttributeValue(objKind, cnt3, "Fresh", (int)(0))))
        conds[cnt3] = true;
      else
        conds[cnt3] = false;
    }
}

// step 3. parse search params
for ( int cnt4 = 0; cnt4 <= cnt - 1; cnt4++ )
{
  if ( conds[cnt4] )
    try
    {
      int attrCnt;
      // Search params are combined with AND: the loop stops at the first param the object fails.
      for ( int cnt5 = 0; cnt5 <= searchParams.getCount() - 1; cnt5++ )
      {
        if (!conds[cnt4])
          break;
        TElKMIPSearchParam kmipSearchParam = (TElKMIPSearchParam)(searchParams.getItem(cnt5));
        // For a multi-valued param the object matches if any value matches. Value indexes 0, 1,
        // ... are read until an empty or missing value or the first match, so an object with no
        // values fails the param.
        if ( kmipSearchParam.getMultiple() )
        {
          conds[cnt4] = false;
          attrCnt = (int)(0);
          byte[] val = new byte[0];
          do
          {
            val = localThisRef.self.getAttributeValue(objKind, cnt4, kmipSearchParam.getName(), (int)(attrCnt));
            attrCnt++;
            if (val != null && val.length > 0)
              conds[cnt4] = getObjectListCompareParam(localThisRef, kmipSearchParam, val);
          }
          while(!(val == null || val.length == 0 || conds[cnt4]));
        }
        else
          conds[cnt4] = getObjectListCompareParam(localThisRef, kmipSearchParam, localThisRef.self.getAttributeValue(objKind, cnt4, kmipSearchParam.getName(), (int)(0)));
      }
    }
    catch (java.lang.Throwable tempException6)
    {
      // An exception while matching excludes this object instead of aborting the whole list.
      conds[cnt4] = false;
    }

}

// step 4. Prepare result. Just copy all 'true' indexes into new array
resList[0]= new int[cnt];
// Example: with 5 objects and conds T,F,T,T,F, resList[0] becomes [0, 2, 3] and 3 is returned. The
// array is sized to cnt first and trimmed to resCnt afterwards.
int resCnt = (int)0;
for ( int cnt6 = 0; cnt6 <= cnt - 1; cnt6++ )
  if ( conds[cnt6] )
  {
    resList[0][resCnt] = cnt6;
    resCnt++;
  }
resList[0]= Arrays.copyOf(resList[0], resCnt);
Result = resCnt;
if ( SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0 )
{
  SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, localThisRef.self.getInternalObjectID(), "KMIPServer", "SBKMIPBuiltInServer", "TElKMIPBuiltInServer", "GetObjectList", ( "Result: " + SBStrUtils.intToStr(resCnt) ) );
  // The guard is needed because the last-element access below would fail on an empty list. The
  // loop writes every index but the last followed by ", ", giving e.g. "ResList: 0, 2, 3".
  if ( resCnt > 0 )
  {
    String msg = "ResList: ";
    for ( int cnt7 = 0; cnt7 <= resList[0].length - 1 - 1; cnt7++ )
      msg = new StringBuilder(msg).append(SBStrUtils.intToStr(resList[0][cnt7])).append(", ").toString();
    msg = new StringBuilder(msg).append(SBStrUtils.intToStr(resList[0][resList[0].length - 1])).toString();
    SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, localThisRef.self.getInternalObjectID(), "KMIPServer", "SBKMIPBuiltInServer", "TElKMIPBuiltInServer", "GetObjectList", msg );
  }

}

return Result;
}

/**
 * Returns the object identifier of the first Link value whose link type equals linkType, or ""
 * when none does. Values are read at index 0, 1, ... until an empty or missing value or a match.
 */
public final String getLinkIdentifier(short objKind, int index, int linkType) {

String Result;
byte[] attrVal = new byte[0];
TElKMIPAttribute attr;
int ind;
  
Result = "";
ind = 0;
do
{
  
  attrVal = getAttributeValue(objKind, index, "Link", ind);
  if ( (attrVal != null) && (attrVal.length > 0) )
    if ( attrVal != null )
    {
      attr = attributeFromByteArray("Link", attrVal, (int)(ind));
      if ( attr != null )
      {
        if ( attr instanceof TElKMIPLinkAttribute )
        {
          if ( ((TElKMIPLinkAttribute)(attr)).getLinkType() == linkType )
            Result = ((TElKMIPLinkAttribute)(attr)).getObjectIdentifier();
        }

        // Each parsed attribute is freed once its identifier has been read, so only the string
        // outlives the loop.
        Object[] attrRef = {attr};
        SBUtils.freeAndNil(attrRef);
        attr= (TElKMIPAttribute)attrRef[0];
      }

    }

  ind++;
}
while(!((attrVal == null) || (attrVal.length == 0) || (!SBStrUtils.stringIsEmpty(Result))));
return Result;
}

/**
 * The custom attribute names are stored as one ";"-separated value. Empty tokens are dropped, so
 * "a;;b;" gives a and b. The tokenizer is freed even if reading fails.
 */
public final TElStringList getObjectCustomAttributeNames(short objKind, int index) {

TElStringTokenizer attrList = new TElStringTokenizer();
String attrStr = "";
byte[] sVal = new byte[0];
try
{
  attrList.setReturnEmptyTokens(false);
  attrList.setDelimiters(";");
  sVal = getAttributeValue(objKind, index, "Custom Attribute List", (int)(0));
  attrStr= SBUtils.stringOfBytes(sVal);
  attrList.setSourceString(attrStr); 
  return attrList.getAll();
}
finally
{
  Object[] attrListRef = {attrList};
  SBUtils.freeAndNil(attrListRef);
  attrList= (TElStringTokenizer)attrListRef[0];
}
}

/**
 * Each event getter returns a new event object filled from the stored handler by fpcDeepCopy, not
 * the field itself.
 */
public /*event*/ TSBKMIPBuiltInAfterAddAttributeEvent getOnAfterAddAttribute() {
  TSBKMIPBuiltInAfterAddAttributeEvent ev = new TSBKMIPBuiltInAfterAddAttributeEvent();
  FOnAfterAddAttribute.fpcDeepCopy(ev);
  return ev;
}

public /*event*/ TSBKMIPBuiltInAfterAddCertificateEvent getOnAfterAddCertificate() {
  TSBKMIPBuiltInAfterAddCertificateEvent ev = new TSBKMIPBuiltInAfterAddCertificateEvent();
  FOnAfterAddCertificate.fpcDeepCopy(ev);
  return ev;
}

public /*event*/ TSBKMIPBuiltInAfterAddKeyEvent getOnAfterAddKey() {
  TSBKMIPBuiltInAfterAddKeyEvent ev = new TSBKMIPBuiltInAfterAddKeyEvent();
  FOnAfterAddKey.fpcDeepCopy(ev);
  return ev;
}

public /*event*/ TSBKMIPBuiltInAfterDecryptEvent getOnAfterDecrypt() {
  TSBKMIPBuiltInAfterDecryptEvent ev = new TSBKMIPBuiltInAfterDecryptEvent();
  FOnAfterDecrypt.fpcDeepCopy(ev);
  return ev;
}

public /*event*/ TSBKMIPBuiltInAfterDeriveKeyEvent getOnAfterDeriveKey() {
  TSBKMIPBuiltInAfterDeriveKeyEvent ev = new TSBKMIPBuiltInAfterDeriveKeyEvent();
  FOnAfterDeriveKey.fpcDeepCopy(ev);
  return ev;
}

public /*event*/ TSBKMIPBuiltInAfterEncryptEvent getOnAfterEncrypt() {
  TSBKMIPBuiltInAfterEncryptEvent ev = new TSBKMIPBuiltInAfterEncryptEvent();
  FOnAfterEncrypt.fpcDeepCopy(ev);
  return ev;
}

public /*event*/ TSBKMIPBuiltInAfterGenerateCertificateEvent getOnAfterGenerateCertificate() {
  TSBKMIPBuiltInAfterGenerateCertificateEvent ev = new TSBKMIPBuiltInAfterGenerateCertificateEvent();
  FOnAfterGenerateCertificate.fpcDeepCopy(ev);
  return ev;
}

public /*event*/ TSBKMIPBuiltInAfterGenerateKeyEvent getOnAfterGenerateKey() {
  TSBKMIPBuiltInAfterGenerateKeyEvent ev = new TSBKMIPBuiltInAfterGenerateKeyEvent();
  FOnAfterGenerateKey.fpcDeepCopy(ev);
  return ev;
}

public /*event*/ TSBKMIPBuiltInAfterGenerateKeyPairEvent getOnAfterGenerateKeyPair() {
  TSBKMIPBuiltInAfterGenerateKeyPairEvent ev = new TSBKMIPBuiltInAfterGenerateKeyPairEvent();
  FOnAfterGenerateKeyPair.fpcDeepCopy(ev);
  return ev;
}

public /*event*/ TSBKMIPBuiltInAfterGetAttributesEvent getOnAfterGetAttributes() {
  TSBKMIPBuiltInAfterGetAttributesEvent ev = new TSBKMIPBuiltInAfterGetAttributesEvent();
  FOnAfterGetAttributes.fpcDeepCopy(ev);
  return ev;
}

public /*event*/ TSBKMIPBuiltInAfterGetObjectEvent getOnAfterGetObject() {
  TSBKMIPBuiltInAfterGetObjectEvent ev = new TSBKMIPBuiltInAfterGetObjectEvent();
  FOnAfterGetObject.fpcDeepCopy(ev);
  return ev;
}

public /*event*/ TSBKMIPBuiltInAfterHashEvent getOnAfterHash() {
  TSBKMIPBuiltInAfterHashEvent ev = new TSBKMIPBuiltInAfterHashEvent();
  FOnAfterHash.fpcDeepCopy(ev);
  return ev;
}

public /*event*/ TSBKMIPBuiltInAfterListEvent getOnAfterList() {
  TSBKMIPBuiltInAfterListEvent ev = new TSBKMIPBuiltInAfterListEvent();
  FOnAfterList.fpcDeepCopy(ev);
  return ev;
}

public /*event*/ TSBKMIPBuiltInAfterMACEvent getOnAfterMAC() {
  TSBKMIPBuiltInAfterMACEvent ev = new TSBKMIPBuiltInAfterMACEvent();
  FOnAfterMAC.fpcDeepCopy(ev);
  return ev;
}

public /*event*/ TSBKMIPBuiltInAfterModifyAttributeEvent getOnAfterModifyAttribute() {
  TSBKMIPBuiltInAfterModifyAttributeEvent ev = new TSBKMIPBuiltInAfterModifyAttributeEvent();
  FOnAfterModifyAttribute.fpcDeepCopy(ev);
  return ev;
}

public /*event*/ TSBKMIPBuiltInAfterObtainLeaseEvent getOnAfterObtainLease() {
  TSBKMIPBuiltInAfterObtainLeaseEvent ev = new TSBKMIPBuiltInAfterObtainLeaseEvent();
  FOnAfterObtainLease.fpcDeepCopy(ev);
  return ev;
}

public /*event*/ TSBKMIPBuiltInAfterReCertifyEvent getOnAfterReCertify() {
  TSBKMIPBuiltInAfterReCertifyEvent ev = new TSBKMIPBuiltInAfterReCertifyEvent();
  FOnAfterReCertify.fpcDeepCopy(ev);
  return ev;
}

public /*event*/ TSBKMIPBuiltInAfterRekeyEvent getOnAfterRekey() {
  TSBKMIPBuiltInAfterRekeyEvent ev = new TSBKMIPBuiltInAfterRekeyEvent();
  FOnAfterRekey.fpcDeepCopy(ev);
  return ev;
}

public /*event*/ TSBKMIPBuiltInAfterRekeyKeyPairEvent getOnAfterRekeyKeyPair() {
  TSBKMIPBuiltInAfterRekeyKeyPairEvent ev = new TSBKMIPBuiltInAfterRekeyKeyPairEvent();
  FOnAfterRekeyKeyPair.fpcDeepCopy(ev);
  return ev;
}

    /**
     * Each getter builds a new event object on every call and fills it with fpcDeepCopy from the
     * stored field. The caller never receives the field itself.
     */
    public TSBKMIPBuiltInAfterRemoveObjectEvent getOnAfterRemoveObject() {
        TSBKMIPBuiltInAfterRemoveObjectEvent t = new TSBKMIPBuiltInAfterRemoveObjectEvent();
        FOnAfterRemoveObject.fpcDeepCopy(t);
        return t;
    }

    public TSBKMIPBuiltInAfterSignEvent getOnAfterSign() {
        TSBKMIPBuiltInAfterSignEvent t = new TSBKMIPBuiltInAfterSignEvent();
        FOnAfterSign.fpcDeepCopy(t);
        return t;
    }

    public TSBKMIPBuiltInAfterVerifyEvent getOnAfterVerify() {
        TSBKMIPBuiltInAfterVerifyEvent t = new TSBKMIPBuiltInAfterVerifyEvent();
        FOnAfterVerify.fpcDeepCopy(t);
        return t;
    }

    public TSBKMIPBuiltInAfterVerifyMACEvent getOnAfterVerifyMAC() {
        TSBKMIPBuiltInAfterVerifyMACEvent t = new TSBKMIPBuiltInAfterVerifyMACEvent();
        FOnAfterVerifyMAC.fpcDeepCopy(t);
        return t;
    }

    public TSBKMIPAuthenticationValidateEvent getOnAuthenticationValidate() {
        TSBKMIPAuthenticationValidateEvent t = new TSBKMIPAuthenticationValidateEvent();
        FOnAuthenticationValidate.fpcDeepCopy(t);
        return t;
    }

    public TSBKMIPBuiltInBeforeAddAttributeEvent getOnBeforeAddAttribute() {
        TSBKMIPBuiltInBeforeAddAttributeEvent t = new TSBKMIPBuiltInBeforeAddAttributeEvent();
        FOnBeforeAddAttribute.fpcDeepCopy(t);
        return t;
    }

    public TSBKMIPBuiltInBeforeAddCertificateEvent getOnBeforeAddCertificate() {
        TSBKMIPBuiltInBeforeAddCertificateEvent t = new TSBKMIPBuiltInBeforeAddCertificateEvent();
        FOnBeforeAddCertificate.fpcDeepCopy(t);
        return t;
    }

    public TSBKMIPBuiltInBeforeAddKeyEvent getOnBeforeAddKey() {
        TSBKMIPBuiltInBeforeAddKeyEvent t = new TSBKMIPBuiltInBeforeAddKeyEvent();
        FOnBeforeAddKey.fpcDeepCopy(t);
        return t;
    }

    public TSBKMIPBuiltInBeforeDecryptEvent getOnBeforeDecrypt() {
        TSBKMIPBuiltInBeforeDecryptEvent t = new TSBKMIPBuiltInBeforeDecryptEvent();
        FOnBeforeDecrypt.fpcDeepCopy(t);
        return t;
    }

    public TSBKMIPBuiltInBeforeDeriveKeyEvent getOnBeforeDeriveKey() {
        TSBKMIPBuiltInBeforeDeriveKeyEvent t = new TSBKMIPBuiltInBeforeDeriveKeyEvent();
        FOnBeforeDeriveKey.fpcDeepCopy(t);
        return t;
    }

    public TSBKMIPBuiltInBeforeEncryptEvent getOnBeforeEncrypt() {
        TSBKMIPBuiltInBeforeEncryptEvent t = new TSBKMIPBuiltInBeforeEncryptEvent();
        FOnBeforeEncrypt.fpcDeepCopy(t);
        return t;
    }

    public TSBKMIPBuiltInBeforeGenerateCertificateEvent getOnBeforeGenerateCertificate() {
        TSBKMIPBuiltInBeforeGenerateCertificateEvent t = new TSBKMIPBuiltInBeforeGenerateCertificateEvent();
        FOnBeforeGenerateCertificate.fpcDeepCopy(t);
        return t;
    }

    public TSBKMIPBuiltInBeforeGenerateKeyEvent getOnBeforeGenerateKey() {
        TSBKMIPBuiltInBeforeGenerateKeyEvent t = new TSBKMIPBuiltInBeforeGenerateKeyEvent();
        FOnBeforeGenerateKey.fpcDeepCopy(t);
        return t;
    }

    public TSBKMIPBuiltInBeforeGenerateKeyPairEvent getOnBeforeGenerateKeyPair() {
        TSBKMIPBuiltInBeforeGenerateKeyPairEvent t = new TSBKMIPBuiltInBeforeGenerateKeyPairEvent();
        FOnBeforeGenerateKeyPair.fpcDeepCopy(t);
        return t;
    }

    public TSBKMIPBuiltInBeforeGetAttributesEvent getOnBeforeGetAttributes() {
        TSBKMIPBuiltInBeforeGetAttributesEvent t = new TSBKMIPBuiltInBeforeGetAttributesEvent();
        FOnBeforeGetAttributes.fpcDeepCopy(t);
        return t;
    }

    public TSBKMIPBuiltInBeforeGetObjectEvent getOnBeforeGetObject() {
        TSBKMIPBuiltInBeforeGetObjectEvent t = new TSBKMIPBuiltInBeforeGetObjectEvent();
        FOnBeforeGetObject.fpcDeepCopy(t);
        return t;
    }

    public TSBKMIPBuiltInBeforeHashEvent getOnBeforeHash() {
        TSBKMIPBuiltInBeforeHashEvent t = new TSBKMIPBuiltInBeforeHashEvent();
        FOnBeforeHash.fpcDeepCopy(t);
        return t;
    }

    public TSBKMIPBuiltInBeforeListEvent getOnBeforeList() {
        TSBKMIPBuiltInBeforeListEvent t = new TSBKMIPBuiltInBeforeListEvent();
        FOnBeforeList.fpcDeepCopy(t);
        return t;
    }

    public TSBKMIPBuiltInBeforeMACEvent getOnBeforeMAC() {
        TSBKMIPBuiltInBeforeMACEvent t = new TSBKMIPBuiltInBeforeMACEvent();
        FOnBeforeMAC.fpcDeepCopy(t);
        return t;
    }

    public TSBKMIPBuiltInBeforeModifyAttributeEvent getOnBeforeModifyAttribute() {
        TSBKMIPBuiltInBeforeModifyAttributeEvent t = new TSBKMIPBuiltInBeforeModifyAttributeEvent();
        FOnBeforeModifyAttribute.fpcDeepCopy(t);
        return t;
    }

    public TSBKMIPBuiltInBeforeObtainLeaseEvent getOnBeforeObtainLease() {
        TSBKMIPBuiltInBeforeObtainLeaseEvent t = new TSBKMIPBuiltInBeforeObtainLeaseEvent();
        FOnBeforeObtainLease.fpcDeepCopy(t);
        return t;
    }

    public TSBKMIPBuiltInBeforeReCertifyEvent getOnBeforeReCertify() {
        TSBKMIPBuiltInBeforeReCertifyEvent t = new TSBKMIPBuiltInBeforeReCertifyEvent();
        FOnBeforeReCertify.fpcDeepCopy(t);
        return t;
    }

    public TSBKMIPBuiltInBeforeRekeyEvent getOnBeforeRekey() {
        TSBKMIPBuiltInBeforeRekeyEvent t = new TSBKMIPBuiltInBeforeRekeyEvent();
        FOnBeforeRekey.fpcDeepCopy(t);
        return t;
    }

    public TSBKMIPBuiltInBeforeRekeyKeyPairEvent getOnBeforeRekeyKeyPair() {
        TSBKMIPBuiltInBeforeRekeyKeyPairEvent t = new TSBKMIPBuiltInBeforeRekeyKeyPairEvent();
        FOnBeforeRekeyKeyPair.fpcDeepCopy(t);
        return t;
    }

    public TSBKMIPBuiltInBeforeRemoveObjectEvent getOnBeforeRemoveObject() {
        TSBKMIPBuiltInBeforeRemoveObjectEvent t = new TSBKMIPBuiltInBeforeRemoveObjectEvent();
        FOnBeforeRemoveObject.fpcDeepCopy(t);
        return t;
    }

    public TSBKMIPBuiltInBeforeSignEvent getOnBeforeSign() {
        TSBKMIPBuiltInBeforeSignEvent t = new TSBKMIPBuiltInBeforeSignEvent();
        FOnBeforeSign.fpcDeepCopy(t);
        return t;
    }

    public TSBKMIPBuiltInBeforeVerifyEvent getOnBeforeVerify() {
        TSBKMIPBuiltInBeforeVerifyEvent t = new TSBKMIPBuiltInBeforeVerifyEvent();
        FOnBeforeVerify.fpcDeepCopy(t);
        return t;
    }

    public TSBKMIPBuiltInBeforeVerifyMACEvent getOnBeforeVerifyMAC() {
        TSBKMIPBuiltInBeforeVerifyMACEvent t = new TSBKMIPBuiltInBeforeVerifyMACEvent();
        FOnBeforeVerifyMAC.fpcDeepCopy(t);
        return t;
    }

    public TSBKMIPBuiltInGetSavingEncryptCryptoEvent getOnGetSavingEncryptCrypto() {
        TSBKMIPBuiltInGetSavingEncryptCryptoEvent t = new TSBKMIPBuiltInGetSavingEncryptCryptoEvent();
        FOnGetSavingEncryptCrypto.fpcDeepCopy(t);
        return t;
    }

    public TSBKMIPBuiltInGetSavingEncryptDataEvent getOnGetSavingEncryptData() {
        TSBKMIPBuiltInGetSavingEncryptDataEvent t = new TSBKMIPBuiltInGetSavingEncryptDataEvent();
        FOnGetSavingEncryptData.fpcDeepCopy(t);
        return t;
    }

    public TSBKMIPBuiltInGetSavingEncryptIVEvent getOnGetSavingEncryptIV() {
        TSBKMIPBuiltInGetSavingEncryptIVEvent t = new TSBKMIPBuiltInGetSavingEncryptIVEvent();
        FOnGetSavingEncryptIV.fpcDeepCopy(t);
        return t;
    }

    public TSBKMIPBuiltInGetSavingHashHashFuncEvent getOnGetSavingHashHashFunc() {
        TSBKMIPBuiltInGetSavingHashHashFuncEvent t = new TSBKMIPBuiltInGetSavingHashHashFuncEvent();
        FOnGetSavingHashHashFunc.fpcDeepCopy(t);
        return t;
    }

    public TSBKMIPBuiltInGetSavingSignCryptoEvent getOnGetSavingSignCrypto() {
        TSBKMIPBuiltInGetSavingSignCryptoEvent t = new TSBKMIPBuiltInGetSavingSignCryptoEvent();
        FOnGetSavingSignCrypto.fpcDeepCopy(t);
        return t;
    }

    public TSBKMIPBuiltInGetSavingSignHashFuncEvent getOnGetSavingSignHashFunc() {
        TSBKMIPBuiltInGetSavingSignHashFuncEvent t = new TSBKMIPBuiltInGetSavingSignHashFuncEvent();
        FOnGetSavingSignHashFunc.fpcDeepCopy(t);
        return t;
    }

    public TSBKMIPBuiltInModifySavingEncryptEvent getOnModifySavingEncrypt() {
        TSBKMIPBuiltInModifySavingEncryptEvent t = new TSBKMIPBuiltInModifySavingEncryptEvent();
        FOnModifySavingEncrypt.fpcDeepCopy(t);
        return t;
    }

    public TSBKMIPBuiltInNewSavingEncryptEvent getOnNewSavingEncrypt() {
        TSBKMIPBuiltInNewSavingEncryptEvent t = new TSBKMIPBuiltInNewSavingEncryptEvent();
        FOnNewSavingEncrypt.fpcDeepCopy(t);
        return t;
    }

    public TSBKMIPBuiltInNewSavingHashEvent getOnNewSavingHash() {
        TSBKMIPBuiltInNewSavingHashEvent t = new TSBKMIPBuiltInNewSavingHashEvent();
        FOnNewSavingHash.fpcDeepCopy(t);
        return t;
    }

    public TSBKMIPBuiltInNewSavingSignEvent getOnNewSavingSign() {
        TSBKMIPBuiltInNewSavingSignEvent t = new TSBKMIPBuiltInNewSavingSignEvent();
        FOnNewSavingSign.fpcDeepCopy(t);
        return t;
    }

    public TSBKMIPOperationAttemptEvent getOnOperationAttempt() {
        TSBKMIPOperationAttemptEvent t = new TSBKMIPOperationAttemptEvent();
        FOnOperationAttempt.fpcDeepCopy(t);
        return t;
    }

    public TSBKMIPBuiltInRemoveSavingEncryptEvent getOnRemoveSavingEncrypt() {
        TSBKMIPBuiltInRemoveSavingEncryptEvent t = new TSBKMIPBuiltInRemoveSavingEncryptEvent();
        FOnRemoveSavingEncrypt.fpcDeepCopy(t);
        return t;
    }

    public TSBKMIPBuiltInRemoveSavingHashEvent getOnRemoveSavingHash() {
        TSBKMIPBuiltInRemoveSavingHashEvent t = new TSBKMIPBuiltInRemoveSavingHashEvent();
        FOnRemoveSavingHash.fpcDeepCopy(t);
        return t;
    }

    public TSBKMIPBuiltInRemoveSavingSignEvent getOnRemoveSavingSign() {
        TSBKMIPBuiltInRemoveSavingSignEvent t = new TSBKMIPBuiltInRemoveSavingSignEvent();
        FOnRemoveSavingSign.fpcDeepCopy(t);
        return t;
    }

    public String getStoreFileName() {
        return FStoreFileName;
    }

    /**
     * Reads one attribute instance and converts its bytes with SBUtils.stringOfBytes.
     * AttributeIndex, Name and dFormat are passed through to getAttributeValue unchanged.
     */
    public final String getStringAttributeValue(short AttributeType, int AttributeIndex, String Name, int dFormat)
    {
        String result = "";
        // Any exception from the lookup or the conversion is swallowed and the empty string is
        // returned. An empty result can therefore mean an absent attribute, an empty value or a
        // failed read.
        try  
        {
            byte[] pv = getAttributeValue(AttributeType, AttributeIndex, Name, dFormat);
            result = SBUtils.stringOfBytes(pv);
        } catch (Throwable e) {
        }
        return result;
    }

    /**
     * Base initialization runs first. Then the store name is replaced and the three saving lists
     * are emptied, so no saving entry from an earlier initialization survives.
     */
    public final void initServer(String AStoreFileName, int AMajorVersion, int AMinorVersion, TElKMIPNonce ANonce)
    {
        super.initServer(AMajorVersion, AMinorVersion, ANonce);
        // Logging happens only when a dumper exists and its level ordinal is non-zero.
        if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPBuiltInServer", "TElKMIPBuiltInServer", "InitServer", "StoreFileName: " +   AStoreFileName);
        
        if (SBStrUtils.stringIsEmpty(AStoreFileName))
            throw new EElKMIPError("StoreFileName must not be empty");
        
        FStoreFileName = AStoreFileName;
        // The encrypt, sign and hash saving lists are cleared on every call, even when the same
        // store file name is passed again.
        FSavingEncryptList.clear();
        FSavingSignList.clear();
        FSavingHashList.clear();
    }

    /**
     * Takes the object type and index and looks up that object's Archive Date attribute.
     */
    public final boolean isArchivedObject(short AObjectType, int AObjectIndex)
    {
        boolean result = false;
        // Every failure in here is swallowed, so a caller cannot tell an unreadable Archive Date
        // from an object that is not archived.
        try 
        {
            // Format 0 is requested for the archive date. The returned bytes are then turned into
            // a date by getDateTimeValue.
            byte[] pv = getAttributeValue(AObjectType, AObjectIndex, "Archive Date", 0);
            // An object counts as archived once its Archive Date is now or already past. A date
            // still in the future, a missing or empty value, or an exception while reading or
            // parsing it all give false.
            if ((pv != null) && (pv.length > 0))
                result = !SBDateUtils.dateTimeAfter(getDateTimeValue(pv), SBDateUtils.dateTimeNow());
            
        } catch (Throwable e) {
        }
        return result;
    }

    // Splits the name into the attribute name and its index; without an index part, the index is 0.
    public final String kmipAttributeName(String Name, int[] OutIndex)
    {
        String result = "";
        // One-element arrays serve as out parameters for the split.
        String[] PVar = new String[] { "" };
        String[] PVal = new String[] { "" };
        // OutIndex must hold at least one element. Slot 0 is written on both branches, so the
        // caller always gets an index back.
        boolean P = SBStrUtils.stringSplitPV(Name, PVar, PVal);
        if (!P)
        {
            result = Name;
            OutIndex[0] = 0;
        }
        else
        {
            result = PVar[0];
            // A non-numeric index part also yields 0. A malformed index therefore silently selects
            // the first instance.
            OutIndex[0] = SBStrUtils.strToIntDef(PVal[0], 0);
        }
        return result;
    }
	
	public final int objectCount(short objectKind) 
	{
		if ((SBDumper.Dumper != null) && (SBDumper.Dumper. getLevel().fpcOrdinal() != 0)) 
		{
			String[] senderState = new String[1]; 
			ArrayHelper.init(senderState, 0); 
			senderState[0] = ""; 
			ArrayHelper.concat("Object Kind: ", SBStrUtils.intToStr((int) (objectKind)), senderState); 
			SBDumper.Dumper. writeString(TSBDumperDetailLevel.ddlDebug, this. getInternalObjectID(),"KMIPServer" ,"SBKMIPBuiltInServer" ,"TElKMIPBuiltInServer" ,"ObjectCount" ,senderState[0]); 
		}
		int result = 0; 
		if ((objectKind < 0)) 
		{
			result = FStorage. getObjectCount(); 
		}
		else
		{
			if ((objectKind == 0)) 
			{
				result = FStorage. getCount(); 
			}
			else
			{
				if ((objectKind == 1)) 
				{
					result = FStorage. getKeyCount(); 
				}
				else
				{
					result = FStorage. getObjectCount(); 
				}
			}
		}
		if ((SBDumper.Dumper != null) && (SBDumper.Dumper. getLevel().fpcOrdinal() != 0)) 
		{
			String[] senderState = new String[1]; 
			ArrayHelper.init(senderState, 0); 
			senderState[0] = ""; 
			ArrayHelper.concat("Result: ", SBStrUtils.intToStr(result), senderState); 
			SBDumper.Dumper. writeString(TSBDumperDetailLevel.ddlDebug, this. getInternalObjectID(),"KMIPServer" ,"SBKMIPBuiltInServer" ,"TElKMIPBuiltInServer" ,"ObjectCount" ,senderState[0]); 
		}
		return result; 
	} 
	
	@Override
	public TElKMIPResponseMessage process(TElKMIPRequestMessage request) 
	{
		return super. process(request); 
	} 
	
	public final void removeCustomAttributeName(short objectKind, int index, String name) 
	{
		TElStringList customNames = getObjectCustomAttributeNames(objectKind, index); 
		try 
		{
			int pos = customNames. indexOf(name); 
			if ((pos >= 0)) 
			{
				customNames. removeAt(pos); 
				String[] senderState1 = new String[1]; 
				String S = ""; 
				int i = 0; 
				int stop = (customNames. getCount() - 1); 
				if ((i <= stop)) 
				{
					do 
					{
						ArrayHelper.init(senderState1, 0); 
						senderState1[0] = S; 
						String[] parts = new String[3]; 
						ArrayHelper.init(parts, 0); 
						parts[0] = S; 
						parts[1] = customNames. getString(i); 
						parts[2] = ";"; 
						ArrayHelper.concatAll(senderState1, parts); 
						S = senderState1[0]; 
						if ((stop == i)) 
						{
							break ; 
						}
						++i; 
					}
					while ( !(false) ); 
				}
				setAttributeValue(objectKind, index, "Custom Attribute List",0,SBUtils.bytesOfString(S)); 
			}
		}
		finally
		{
			Object __tempObject0[] = new Object[]{customNames}; 
			SBUtils.freeAndNil(__tempObject0); 
			customNames = (TElStringList)(__tempObject0[0]); 
		}
	} 
	
	public final boolean saveBaseObjectAttributes(short objectKind, int rec, String uniqueID, String objectGroup, int usageMask, Date initialDate, Date activationDate, Date deactivationDate) 
	{
		if ((rec >= 0)) 
		{
			try 
			{
				int state; 
				setAttributeValue(objectKind, rec, "Unique Identifier", 0, SBUtils.bytesOfString(uniqueID)); 
				setAttributeValue(objectKind, rec, "Object Group", 0, SBUtils.bytesOfString(objectGroup)); 
				setAttributeValue(objectKind, rec, "Cryptographic Usage Mask", 0, setIntegerValue(usageMask)); 
				setAttributeValue(objectKind, rec, "Initial Date", 0, setDateTimeValue(initialDate)); 
				setAttributeValue(objectKind, rec, "Last Change Date", 0, setDateTimeValue(initialDate)); 
				if ((!(SBDateUtils.isEmptyDateTime(activationDate)))) 
				{
					setAttributeValue(objectKind, rec, "Activation Date", 0, setDateTimeValue(activationDate)); 
					if ((SBDateUtils.dateTimeAfter(activationDate, initialDate))) 
					{
						state = 1; 
					}
					else
					{
						state = 2; 
					}
				}
				else
				{
					state = 1; 
				}
				if ((!(SBDateUtils.isEmptyDateTime(deactivationDate)))) 
				{
					setAttributeValue(objectKind, rec, "Deactivation Date", 0, setDateTimeValue(deactivationDate)); 
					if ((!(SBDateUtils.dateTimeAfter(deactivationDate, initialDate)))) 
					{
						state = 3; 
					}
				}
				setAttributeValue(objectKind, rec, "State", 0, setIntegerValue(state)); 
				setAttributeValue(objectKind, rec, "Fresh", 0, setBooleanValue(true)); 
			} 
			catch (Throwable __exception) 
			{
			}
		}
		return false; 
	} 
	
	public final boolean saveRequestAtributes(short objectKind, int rec, TElKMIPAttributesList attributes) 
	{
		boolean result = false; 
		if ((rec >= 0)) 
		{
			try 
			{
				String customAttrs = ""; 
				int i = 0; 
				int stop = (attributes. getCount() - 1); 
				if ((i <= stop)) 
				{
					do 
					{
						if ( !(attributes.getItem(i).getReadOnly()) ) 
						{
							int max = getAttributeMaxIndex(objectKind, rec, attributes.getItem(i).getName()); 
							int index = (max + 1); 
							String tname = attributes.getItem(i).getName(); 
							if (((attributes.getItem(i).getMultiple()) || (max == -1))) 
							{
								setAttributeValue(objectKind, rec, tname, index, attributeToByteArray(attributes.getItem(i))); 
								if ((attributes.getItem(i) instanceof TElKMIPCustomAttribute)) 
								{
									String[] senderState2 = new String[1]; 
									ArrayHelper.init(senderState2, 0); 
									senderState2[0] = customAttrs; 
									String[] parts = new String[3]; 
									ArrayHelper.init(parts, 0); 
									parts[0] = customAttrs; 
									parts[1] = tname; 
									parts[2] = ";"; 
									ArrayHelper.concatAll(senderState2, parts); 
									customAttrs = senderState2[0]; 
								}
							}
						}
						if ((stop == i)) 
						{
							break ; 
						}
						++i; 
					}
					while ( !(false) ); 
				}
				if ((!(SBStrUtils.stringIsEmpty(customAttrs)))) 
				{
					setAttributeValue(objectKind, rec, "Custom Attribute List", 0, SBUtils.bytesOfString(customAttrs)); 
				}
				result = true; 
			} 
			catch (Throwable __exception) 
			{
			}
		}
		return result; 
	} 
	
	public final void setAttributeValue(short objectKind, int index, String attributeName, int attributeIndex, byte[] value) 
	{
		{
			if (((SBDumper.Dumper != null) && (SBDumper.Dumper. getLevel().fpcOrdinal() != 0))) 
			{
				String[] senderState3 = new String[1]; 
				ArrayHelper.init(senderState3, 0); 
				senderState3[0] = ""; 
				ArrayHelper.concat("Object Kind: ", SBStrUtils.intToStr((int) (objectKind)), senderState3); 
				SBDumper.Dumper. writeString(TSBDumperDetailLevel.ddlDebug, this. getInternalObjectID(),"KMIPServer" ,"SBKMIPBuiltInServer" ,"TElKMIPBuiltInServer" ,"SetAttributeValue" ,senderState3[0]); 
				String[] senderState4 = new String[1]; 
				ArrayHelper.init(senderState4, 0); 
				senderState4[0] = ""; 
				ArrayHelper.concat("Index: ", SBStrUtils.intToStr(index), senderState4); 
				SBDumper.Dumper. writeString(TSBDumperDetailLevel.ddlDebug, this. getInternalObjectID(),"KMIPServer" ,"SBKMIPBuiltInServer" ,"TElKMIPBuiltInServer" ,"SetAttributeValue" ,senderState4[0]); 
				String[] senderState5 = new String[1]; 
				ArrayHelper.init(senderState5, 0); 
				senderState5[0] = ""; 
				ArrayHelper.concat("Attribute Name: ", attributeName, senderState5); 
				SBDumper.Dumper. writeString(TSBDumperDetailLevel.ddlDebug, this. getInternalObjectID(),"KMIPServer" ,"SBKMIPBuiltInServer" ,"TElKMIPBuiltInServer" ,"SetAttributeValue" ,senderState5[0]); 
				SBDumper.Dumper. writeString(TSBDumperDetailLevel.ddlDebug, this. getInternalObjectID(),"KMIPServer" ,"SBKMIPBuiltInServer" ,"TElKMIPBuiltInServer" ,"SetAttributeValue" ,"Attribute Value:"); 
				SBDumper.Dumper. writeBinary(TSBDumperDetailLevel.ddlDebug, this. getInternalObjectID(),"KMIPServer" ,"SBKMIPBuiltInServer" ,"TElKMIPBuiltInServer" ,"SetAttributeValue" ,value, 0, (value != null) ? value.length : 0); 
			}
		}
		byte[] aname = storageAttributeName(attributeName, attributeIndex); 
		// 0: certificate storage, 1: key storage, anything else: generic objects
		if ((objectKind < 0)) 
		{
			FStorage. setObjectAttribute(index, aname, value, false); 
		}
		else
		{
			if ((objectKind == 0)) 
			{
				FStorage. setCertAttribute(index, aname, value, false); 
			}
			else
			{
				if ((objectKind == 1)) 
				{
					FStorage. setKeyAttribute(index, aname, value, false); 
				}
				else
				{
					FStorage. setObjectAttribute(index, aname, value, false); 
				}
			}
		}
	} 
	
	public final byte[] setBooleanValue(boolean B) 
	{
		return SBUtils.bytesOfString((B) ? AnsiString.fromString("\u0001") : AnsiString.fromString("\u0000")); 
	} 
	
	public final void setCACertificate(TElX509CertificateEx value) 
	{
		if ((FCACertificate != value)) 
		{
			Object __tempObject1[] = new Object[]{FCACertificate}; 
			SBUtils.freeAndNil(__tempObject1); 
			FCACertificate = (TElX509CertificateEx)(__tempObject1[0]); 
			if (value != null) 
			{
				FCACertificate = new TElX509CertificateEx(null); 
				value. clone(FCACertificate, true); 
			}
		}
	} 
	
	public final byte[] setDateTimeValue(Date value) 
	{
		return SBBufferUtils.getByteArrayFromInt64BE(SBDateUtils.dateTimeToUnixTime(value)); 
	} 
	
	public final void setFileSystemAdapter(TElCustomFileSystemAdapter value) 
	{
		FFileSystemAdapter = value; 
	} 
	
	public final byte[] setIntegerValue(int value) 
	{
		return SBBufferUtils.getByteArrayFromDWordBE(value); 
	} 
	
	public void setOnAfterAddAttribute(TSBKMIPBuiltInAfterAddAttributeEvent value) 
	{
		value. fpcDeepCopy(FOnAfterAddAttribute); 
	} 
	
	public void setOnAfterAddCertificate(TSBKMIPBuiltInAfterAddCertificateEvent value) 
	{
		value. fpcDeepCopy(FOnAfterAddCertificate); 
	} 
	
	public void setOnAfterAddKey(TSBKMIPBuiltInAfterAddKeyEvent value) 
	{
		value. fpcDeepCopy(FOnAfterAddKey); 
	} 
	
	public void setOnAfterDecrypt(TSBKMIPBuiltInAfterDecryptEvent value) 
	{
		value. fpcDeepCopy(FOnAfterDecrypt); 
	} 
	
	public void setOnAfterDeriveKey(TSBKMIPBuiltInAfterDeriveKeyEvent value) 
	{
		value. fpcDeepCopy(FOnAfterDeriveKey); 
	} 
	
	public void setOnAfterEncrypt(TSBKMIPBuiltInAfterEncryptEvent value) 
	{
		value. fpcDeepCopy(FOnAfterEncrypt); 
	} 
	
	public void setOnAfterGenerateCertificate(TSBKMIPBuiltInAfterGenerateCertificateEvent value) 
	{
		value. fpcDeepCopy(FOnAfterGenerateCertificate); 
	} 
	
	public void setOnAfterGenerateKey(TSBKMIPBuiltInAfterGenerateKeyEvent value) 
	{
		value. fpcDeepCopy(FOnAfterGenerateKey); 
	} 
	
	public void setOnAfterGenerateKeyPair(TSBKMIPBuiltInAfterGenerateKeyPairEvent value) 
	{
		value. fpcDeepCopy(FOnAfterGenerateKeyPair); 
	} 
	
	public void setOnAfterGetAttributes(TSBKMIPBuiltInAfterGetAttributesEvent value) 
	{
		value. fpcDeepCopy(FOnAfterGetAttributes); 
	} 
	
	public void setOnAfterGetObject(TSBKMIPBuiltInAfterGetObjectEvent value) 
	{
		value. fpcDeepCopy(FOnAfterGetObject); 
	} 
	
	public void setOnAfterHash(TSBKMIPBuiltInAfterHashEvent value) 
	{
		value. fpcDeepCopy(FOnAfterHash); 
	} 
	
	public void setOnAfterList(TSBKMIPBuiltInAfterListEvent value) 
	{
		value. fpcDeepCopy(FOnAfterList); 
	} 
	
	public void setOnAfterMAC(TSBKMIPBuiltInAfterMACEvent value) 
	{
		value. fpcDeepCopy(FOnAfterMAC); 
	} 
	
	public void setOnAfterModifyAttribute(TSBKMIPBuiltInAfterModifyAttributeEvent value) 
	{
		value. fpcDeepCopy(FOnAfterModifyAttribute); 
	} 
	
	public void setOnAfterObtainLease(TSBKMIPBuiltInAfterObtainLeaseEvent value) 
	{
		value. fpcDeepCopy(FOnAfterObtainLease); 
	} 
	
	public void setOnAfterReCertify(TSBKMIPBuiltInAfterReCertifyEvent value) 
	{
		value. fpcDeepCopy(FOnAfterReCertify); 
	} 
	
	public void setOnAfterRekey(TSBKMIPBuiltInAfterRekeyEvent value) 
	{
		value. fpcDeepCopy(FOnAfterRekey); 
	} 
	
	public void setOnAfterRekeyKeyPair(TSBKMIPBuiltInAfterRekeyKeyPairEvent value) 
	{
		value. fpcDeepCopy(FOnAfterRekeyKeyPair); 
	} 
	
	public void setOnAfterRemoveObject(TSBKMIPBuiltInAfterRemoveObjectEvent value) 
	{
		value. fpcDeepCopy(FOnAfterRemoveObject); 
	} 
	
	public void setOnAfterSign(TSBKMIPBuiltInAfterSignEvent value) 
	{
		value. fpcDeepCopy(FOnAfterSign); 
	} 
	
	public void setOnAfterVerify(TSBKMIPBuiltInAfterVerifyEvent value) 
	{
		value. fpcDeepCopy(FOnAfterVerify); 
	} 
	
	public void setOnAfterVerifyMAC(TSBKMIPBuiltInAfterVerifyMACEvent value) 
	{
		value. fpcDeepCopy(FOnAfterVerifyMAC); 
	} 
	
	public void setOnAuthenticationValidate(TSBKMIPAuthenticationValidateEvent value) 
	{
		value. fpcDeepCopy(FOnAuthenticationValidate); 
	} 
	
	public void setOnBeforeAddAttribute(TSBKMIPBuiltInBeforeAddAttributeEvent value) 
	{
		value. fpcDeepCopy(FOnBeforeAddAttribute); 
	} 
	
	public void setOnBeforeAddCertificate(TSBKMIPBuiltInBeforeAddCertificateEvent value) 
	{
		value. fpcDeepCopy(FOnBeforeAddCertificate); 
	} 
	
	public void setOnBeforeAddKey(TSBKMIPBuiltInBeforeAddKeyEvent value) 
	{
		value. fpcDeepCopy(FOnBeforeAddKey); 
	} 
	
	public void setOnBeforeDecrypt(TSBKMIPBuiltInBeforeDecryptEvent value) 
	{
		value. fpcDeepCopy(FOnBeforeDecrypt); 
	} 
	
	public void setOnBeforeDeriveKey(TSBKMIPBuiltInBeforeDeriveKeyEvent value) 
	{
		value. fpcDeepCopy(FOnBeforeDeriveKey); 
	} 
	
	public void setOnBeforeEncrypt(TSBKMIPBuiltInBeforeEncryptEvent value) 
	{
		value. fpcDeepCopy(FOnBeforeEncrypt); 
	} 
	
	public void setOnBeforeGenerateCertificate(TSBKMIPBuiltInBeforeGenerateCertificateEvent value) 
	{
		value. fpcDeepCopy(FOnBeforeGenerateCertificate); 
	} 
	
	public void setOnBeforeGenerateKey(TSBKMIPBuiltInBeforeGenerateKeyEvent value) 
	{
		value. fpcDeepCopy(FOnBeforeGenerateKey); 
	} 
	
	public void setOnBeforeGenerateKeyPair(TSBKMIPBuiltInBeforeGenerateKeyPairEvent value) 
	{
		value. fpcDeepCopy(FOnBeforeGenerateKeyPair); 
	} 
	
	public void setOnBeforeGetAttributes(TSBKMIPBuiltInBeforeGetAttributesEvent value) 
	{
		value. fpcDeepCopy(FOnBeforeGetAttributes); 
	} 
	
	public void setOnBeforeGetObject(TSBKMIPBuiltInBeforeGetObjectEvent value) 
	{
		value. fpcDeepCopy(FOnBeforeGetObject); 
	} 

	/**
	 * The setter calls a method on value, so passing null throws NullPointerException instead of
	 * clearing the handler. The same holds for every setter below.
	 */
	public void setOnBeforeHash(TSBKMIPBuiltInBeforeHashEvent value)
	{
		// The field is the argument, not the target of an assignment, so FOnBeforeHash keeps the
		// instance created at construction.
		value.fpcDeepCopy(FOnBeforeHash);
	}

	public void setOnBeforeList(TSBKMIPBuiltInBeforeListEvent value)
	{
		value.fpcDeepCopy(FOnBeforeList);
	}

	public void setOnBeforeMAC(TSBKMIPBuiltInBeforeMACEvent value)
	{
		value.fpcDeepCopy(FOnBeforeMAC);
	}

	public void setOnBeforeModifyAttribute(TSBKMIPBuiltInBeforeModifyAttributeEvent value)
	{
		value.fpcDeepCopy(FOnBeforeModifyAttribute);
	}

	public void setOnBeforeObtainLease(TSBKMIPBuiltInBeforeObtainLeaseEvent value)
	{
		value.fpcDeepCopy(FOnBeforeObtainLease);
	}

	public void setOnBeforeReCertify(TSBKMIPBuiltInBeforeReCertifyEvent value)
	{
		value.fpcDeepCopy(FOnBeforeReCertify);
	}

	public void setOnBeforeRekey(TSBKMIPBuiltInBeforeRekeyEvent value)
	{
		value.fpcDeepCopy(FOnBeforeRekey);
	}

	public void setOnBeforeRekeyKeyPair(TSBKMIPBuiltInBeforeRekeyKeyPairEvent value)
	{
		value.fpcDeepCopy(FOnBeforeRekeyKeyPair);
	}

	public void setOnBeforeRemoveObject(TSBKMIPBuiltInBeforeRemoveObjectEvent value)
	{
		value.fpcDeepCopy(FOnBeforeRemoveObject);
	}

	public void setOnBeforeSign(TSBKMIPBuiltInBeforeSignEvent value)
	{
		value.fpcDeepCopy(FOnBeforeSign);
	}

	public void setOnBeforeVerify(TSBKMIPBuiltInBeforeVerifyEvent value)
	{
		value.fpcDeepCopy(FOnBeforeVerify);
	}

	public void setOnBeforeVerifyMAC(TSBKMIPBuiltInBeforeVerifyMACEvent value)
	{
		value.fpcDeepCopy(FOnBeforeVerifyMAC);
	}

	public void setOnGetSavingEncryptCrypto(TSBKMIPBuiltInGetSavingEncryptCryptoEvent value)
	{
		value.fpcDeepCopy(FOnGetSavingEncryptCrypto);
	}

	public void setOnGetSavingEncryptData(TSBKMIPBuiltInGetSavingEncryptDataEvent value)
	{
		value.fpcDeepCopy(FOnGetSavingEncryptData);
	}

	public void setOnGetSavingEncryptIV(TSBKMIPBuiltInGetSavingEncryptIVEvent value)
	{
		value.fpcDeepCopy(FOnGetSavingEncryptIV);
	}

	public void setOnGetSavingHashHashFunc(TSBKMIPBuiltInGetSavingHashHashFuncEvent value)
	{
		value.fpcDeepCopy(FOnGetSavingHashHashFunc);
	}

	public void setOnGetSavingSignCrypto(TSBKMIPBuiltInGetSavingSignCryptoEvent value)
	{
		value.fpcDeepCopy(FOnGetSavingSignCrypto);
	}

	public void setOnGetSavingSignHashFunc(TSBKMIPBuiltInGetSavingSignHashFuncEvent value)
	{
		value.fpcDeepCopy(FOnGetSavingSignHashFunc);
	}

	public void setOnModifySavingEncrypt(TSBKMIPBuiltInModifySavingEncryptEvent value)
	{
		value.fpcDeepCopy(FOnModifySavingEncrypt);
	}

	public void setOnNewSavingEncrypt(TSBKMIPBuiltInNewSavingEncryptEvent value)
	{
		value.fpcDeepCopy(FOnNewSavingEncrypt);
	}

	public void setOnNewSavingHash(TSBKMIPBuiltInNewSavingHashEvent value)
	{
		value.fpcDeepCopy(FOnNewSavingHash);
	}

	public void setOnNewSavingSign(TSBKMIPBuiltInNewSavingSignEvent value)
	{
		value.fpcDeepCopy(FOnNewSavingSign);
	}

	/**
	 * FOnOperationAttempt is the only handler typed as a shared operation event rather than a
	 * built-in one. It is still set in the same way as the others.
	 */
	public void setOnOperationAttempt(TSBKMIPOperationAttemptEvent value)
	{
		value.fpcDeepCopy(FOnOperationAttempt);
	}

	public void setOnRemoveSavingEncrypt(TSBKMIPBuiltInRemoveSavingEncryptEvent value)
	{
		value.fpcDeepCopy(FOnRemoveSavingEncrypt);
	}

	public void setOnRemoveSavingHash(TSBKMIPBuiltInRemoveSavingHashEvent value)
	{
		value.fpcDeepCopy(FOnRemoveSavingHash);
	}

	public void setOnRemoveSavingSign(TSBKMIPBuiltInRemoveSavingSignEvent value)
	{
		value.fpcDeepCopy(FOnRemoveSavingSign);
	}

	// Builds the stored attribute name, appending ":index" when the index is positive
	public final byte[] storageAttributeName(String attrName, int index)
	{
		// Index 0 and all negative indexes give the bare name, so index 0 and the unsuffixed
		// attribute share one storage name. The first suffixed form is index 1, for example
		// "Name:1".
		byte[] result;
		if (index > 0)
		{
			String[] joined = new String[1];
			ArrayHelper.initArray(joined, 0);
			// The slot starts as an empty string so the concatenation reads no unset element.
			joined[0] = "";
			String[] parts = new String[3];
			ArrayHelper.initArray(parts, 0);
			parts[0] = attrName;
			parts[1] = ":";
			// The index is written in decimal. For example, attrName "Key" with index 12 gives the
			// bytes of "Key:12", and with index 0 it gives the bytes of "Key".
			parts[2] = SBStrUtils.intToStr(index);
			ArrayHelper.concat(joined, parts);
			// The joined text is read back from joined[0], the slot the concatenation fills.
			result = SBUtils.bytesOfString(joined[0]);
		}
		else
		{
			result = SBUtils.bytesOfString(attrName);
		}
		return result;
	}

	/** Throws any throwable, checked ones included, unchanged. */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
