/*
 * Keeps a list of JAdES signatures over a single payload and moves them between memory and the JWS
 * compact and JSON serializations, with shared options that the signature objects read back
 * through their owner. Loading goes through reset, then loadSignature for each signature, then
 * detectDataBase64AndContent, then loadPayload. That order matters because the payload can only be
 * decoded once the Base64 flag has been taken from a signature. Signing creates a
 * TElJAdESSignatureInfo, lets it sign itself and appends it, either in one step or as an
 * initiateAsyncSign / completeAsyncSign pair. validate folds the per-signature results into one
 * verdict.
 */
package obnorix.PKI;

import app.crypto.support.ArrayHelper;

import java.util.Date;

import obnorix.Base.ArrayList;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBDateUtils;
import obnorix.Base.SBJWCrypto;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElCustomCertStorage;
import obnorix.Base.TElCustomCryptoProviderManager;
import obnorix.Base.TElDCAsyncState;
import obnorix.Base.TElDCBaseMessage;
import obnorix.Base.TElDCOperationResponseMessage;
import obnorix.Base.TElJWSignature;
import obnorix.Base.TElJsonArray;
import obnorix.Base.TElJsonEntity;
import obnorix.Base.TElJsonObject;
import obnorix.Base.TElStringTokenizer;
import obnorix.Base.TElX509Certificate;
import obnorix.Base.TElX509CertificateValidator;
import obnorix.Base.TSBBaseObject;

/**
 * Each signature is created with this processor as its owner, so it can read the payload, the
 * options and the events that are stored here.
 */
public class TElJAdESSignatureProcessor extends TSBBaseObject 
{
	/**
	 * Created in the constructor as a TElJWSignatureEx; the crypto provider manager accessors
	 * forward to it.
	 */
	TElJWSignature FJWS;
	/**
	 * Holds TElJAdESSignatureInfo items that this processor owns; clearSignatures, removeSignature
	 * and Destroy free them.
	 */
	ArrayList FSignatures;
	/**
	 * Raw payload bytes; loadPayload decodes them from the serialized text using FDataBase64, and
	 * save methods encode them the same way.
	 */
	byte[] FPayload;
	String FContentType;
	/**
	 * True when the serialized form carries no payload; loadPayload sets it whenever the payload
	 * text is null or empty.
	 */
	boolean FDetached;
	/**
	 * When true and exactly one signature exists, saveToJSON writes that signature's fields at top
	 * level instead of inside a "signatures" array.
	 */
	boolean FFlattenedSignature;
	/**
	 * Picks the payload encoding: Base64url when true, plain UTF-8 text when false;
	 * detectDataBase64AndContent overwrites it from a loaded or new signature.
	 */
	boolean FDataBase64;
	boolean FUseFeedObjectEvent;
	int FJAdESOptions;
	boolean FOfflineMode;
	boolean FIgnoreTimestampFailure;
	boolean FForceCompleteChainValidation;
	boolean FIgnoreChainValidationErrors;
	Date FValidationMoment;
	/**
	 * These three references are set from outside and are never freed by this class; reset and
	 * Destroy only drop them.
	 */
	TElX509CertificateValidator FCertificateValidator;
	TElCustomCertStorage FTrustedCertificates;
	TElCustomCertStorage FCertStorage;
	/**
	 * Each event holder below is created once in the constructor and is never replaced, because
	 * the getters and setters copy into or out of it rather than swapping the reference.
	 */
	TSBJAdESRemoteSignEvent FOnRemoteSign;
	TSBJAdESBeforeCertificateValidateEvent FOnBeforeCertificateValidate;
	TSBJAdESAfterCertificateValidateEvent FOnAfterCertificateValidate;
	TSBJAdESCertificateNeededEvent FOnCertificateNeeded;
	TSBJAdESStoreCertificateEvent FOnStoreCertificate;
	TSBJAdESStoreCRLEvent FOnStoreCRL;
	TSBJAdESStoreOCSPResponseEvent FOnStoreOCSPResponse;
	TSBJAdESRetrieveCertificateEvent FOnRetrieveCertificate;
	TSBJAdESRetrieveCRLEvent FOnRetrieveCRL;
	TSBJAdESRetrieveOCSPResponseEvent FOnRetrieveOCSPResponse;
	TSBJAdESSignatureValidationStartEvent FOnSignatureValidationStart;
	TSBJAdESSignatureValidationResultEvent FOnSignatureValidationResult;
	TSBJAdESTimestampValidationStartEvent FOnTimestampValidationStart;
	TSBJAdESTimestampValidationResultEvent FOnTimestampValidationResult;
	TSBJAdESHTTPHeaderRequestTargetNeededEvent FOnHTTPHeaderRequestTargetNeeded;
	TSBJAdESHTTPHeaderFieldNeededEvent FOnHTTPHeaderFieldNeeded;
	TSBJAdESObjectNeededEvent FOnObjectNeeded;
	TSBJAdESFeedObjectEvent FOnFeedObject;
	TSBJAdESObjectValidateEvent FOnObjectValidate;
	
	/**
	 * Depth-first search through a signature's countersignatures, and their own countersignatures,
	 * for the first one whose encoded signature still equals the placeholder. It returns null when
	 * none matches, including when the count is zero. For example, when countersignature 0 has a
	 * nested match and countersignature 1 is a direct match, the nested one in 0 is returned
	 * first.
	 */
	public static final TElJAdESSignatureInfo processCountersignatures(JAdESLocalsA _scope, TElJAdESSignatureInfo signerInfo) {
		for (int i = 0; i <= signerInfo.getCountersignatureCount() - 1; i++) 
		{
			TElJAdESSignatureInfo currentSigner = signerInfo.getCountersignature(i);
			if (currentSigner.FEncodedSignature.equals("aA==")) 
			{
				return currentSigner;
			}
			currentSigner = processCountersignatures(_scope, currentSigner);
			if (currentSigner != null) 
			{
				return currentSigner;
			}
		}
		return null;
	}
	
	/**
	 * Second half of remote signing: it takes the raw signature bytes from the operation response
	 * in the async state and stores them, Base64url encoded, in the signature or countersignature
	 * that still holds the placeholder. It returns that signature info and throws when no
	 * response, an empty result or no pending signature is found.
	 */
	public final TElJAdESSignatureInfo completeAsyncSign(TElDCAsyncState asyncState) {
		JAdESLocalsA _scope = new JAdESLocalsA();
		// Both a missing response message and an empty result raise the same error code, so
		// callers cannot tell the two apart.
		TElDCBaseMessage operationResponse = asyncState.findMessageByType(TElDCOperationResponseMessage.class);
		if (operationResponse == null) 
		{
			throw new EElJAdESError(738586, "Bad asynchronous operation state");
		}
		
		byte[] operationResult = ((TElDCOperationResponseMessage)operationResponse).getOperationResult();
		if (operationResult == null || operationResult.length == 0) 
		{
			throw new EElJAdESError(738586, "Bad asynchronous operation state");
		}
		
		TElJAdESSignatureInfo result;
		try 
		{
			TElJAdESSignatureInfo currentSignatureInfo = null;
			// Signatures are checked in list order; for each one, the top-level signature is
			// tested before its countersignatures are searched.
			for (int i = 0; i <= FSignatures.getCount() - 1; i++) 
			{
				currentSignatureInfo = getSignature(i);
				// the signature still holding the placeholder value is the one awaiting the remote result
				if (currentSignatureInfo.FEncodedSignature.equals("aA==")) 
				{
					break;
				}
				// When the loop ends without a match, this assignment has left null from the last
				// search, and an empty list also leaves the initial null, so both cases reach the
				// error below.
				currentSignatureInfo = processCountersignatures(_scope, currentSignatureInfo);
				if (currentSignatureInfo != null) 
				{
					break;
				}
			}
			if (currentSignatureInfo == null) 
			{
				throw new EElJAdESError(738587, "Pre-signed Signature object not found");
			}
			
			// Replacing the placeholder is what marks the signature as completed, so a second call
			// with another state would look for a different pending entry.
			currentSignatureInfo.FEncodedSignature = SBJWCrypto.base64UrlEncodeBytes(operationResult);
			result = currentSignatureInfo;
		}
		finally 
		{
			// Runs on success and on error alike; the one-element array lets the helper act on the
			// operationResult reference.
			byte[][] b2 = new byte[1][];
			ArrayHelper.initByteArrays(b2, 0);
			b2[0] = operationResult;
			SBUtils.releaseArray(b2);
		}
		
		return result;
	}
	
	/**
	 * Shortcut with no extra certificate storage and an empty signature id; the three-argument
	 * overload adds the claimed signing time.
	 */
	public final int signBaselineB(TElX509Certificate certificate) {
		return signBaselineB(certificate, null, "");
	}
	
	/**
	 * Plain JWS variant with no storage and an empty id; unlike signBaselineB, it sets no claimed
	 * signing time.
	 */
	public final int signJWS(TElX509Certificate certificate) {
		return signJWS(certificate, null, "");
	}
	
	public final int signBaselineB(TElX509Certificate certificate, TElCustomCertStorage storage) {
		return signBaselineB(certificate, storage, "");
	}
	
	/**
	 * Builds temporary settings for a payload signature using the current content type, stores
	 * signatureId as the object type and delegates to sign. The settings are freed in the finally
	 * block, so sign must not keep them. It returns whatever sign returns.
	 */
	public final int signJWS(TElX509Certificate certificate, TElCustomCertStorage storage, String signatureId) {
		int result;
		TElJAdESSignatureSettings settings = new TElJAdESSignatureSettings();
		try 
		{
			settings.setSignedDataType(TSBJAdESSignedDataType.jasdtPayload);
			settings.setContentType(FContentType);
			settings.setObjectType(signatureId);
			result = sign(certificate, storage, settings);
		}
		finally 
		{
			Object[] b3 = new Object[1];
			b3[0] = settings;
			SBUtils.freeAndNil(b3);
			settings = (TElJAdESSignatureSettings)(b3[0]);
		}
		
		return result;
	}
	
	/**
	 * Same as signJWS, but it also stamps the claimed signing time, which is the only difference
	 * between the two shown paths.
	 */
	public final int signBaselineB(TElX509Certificate certificate, TElCustomCertStorage storage, String signatureId) {
		int result;
		TElJAdESSignatureSettings settings = new TElJAdESSignatureSettings();
		try 
		{
			settings.setSignedDataType(TSBJAdESSignedDataType.jasdtPayload);
			settings.setContentType(FContentType);
			settings.setObjectType(signatureId);
			// The time is taken in UTC at the moment of the call, not when the signature is later
			// completed.
			settings.setClaimedSigningTime(SBDateUtils.dateTimeUtcNow());
			result = sign(certificate, storage, settings);
		}
		finally 
		{
			Object[] b4 = new Object[1];
			b4[0] = settings;
			SBUtils.freeAndNil(b4);
			settings = (TElJAdESSignatureSettings)(b4[0]);
		}
		
		return result;
	}
	
	/**
	 * Extends the baseline settings with a signature policy made of an identifier, a digest
	 * algorithm and a digest value. The other trailing parameters are not copied into the settings
	 * here.
	 */
	public final int signBaselineB(TElX509Certificate certificate, TElCustomCertStorage storage, String signatureId, String policyId, int digestAlgorithm, byte[] digestValue, String privateIdentifier, String policyName, int[] noschLevel, String commitmentTypeIdentifier) {
		int result;
		TElJAdESSignatureSettings settings = new TElJAdESSignatureSettings();
		try 
		{
			settings.setSignedDataType(TSBJAdESSignedDataType.jasdtPayload);
			settings.setContentType(FContentType);
			settings.setObjectType(signatureId);
			settings.setClaimedSigningTime(SBDateUtils.dateTimeUtcNow());
			// The policy identifier is written through nested getters, so the settings object must
			// already hold the policy and identifier sub-objects.
			settings.getPolicyId().getId().setId(policyId);
			settings.getPolicyId().setDigestAlgorithm(digestAlgorithm);
			settings.getPolicyId().setDigestValue(digestValue);
			result = sign(certificate, storage, settings);
		}
		finally 
		{
			Object[] b5 = new Object[1];
			b5[0] = settings;
			SBUtils.freeAndNil(b5);
			settings = (TElJAdESSignatureSettings)(b5[0]);
		}
		
		return result;
	}
	
	/**
	 * Reads the "protected" and "signature" members of one signature object, using empty strings
	 * when they are absent, and passes the optional "header" object as the unprotected header.
	 */
	public static final void loadSignatureFromJSON(JAdESProcessorScopeA _scope, TElJsonObject signatureObject) {
		String protectedHeader = SBJWCrypto.getJSONValueIfExists(signatureObject, "protected", SBStrUtils.EmptyString);
		String signature = SBJWCrypto.getJSONValueIfExists(signatureObject, "signature", SBStrUtils.EmptyString);
		// The scope's owner is the processor that loadFromJSON is filling, so each call appends
		// one entry to its signature list.
		_scope.owner.loadSignature(protectedHeader, signature, signatureObject.getObjectIfExists("header"));
		String[] b6 = new String[1];
		ArrayHelper.initStrings(b6, 0);
		b6[0] = protectedHeader;
		SBUtils.releaseString(b6);
		String[] b7 = new String[1];
		ArrayHelper.initStrings(b7, 0);
		b7[0] = signature;
		SBUtils.releaseString(b7);
	}
	
	/**
	 * Splits compact text into header, payload and signature on dots, then loads them in the order
	 * signature, content detection, payload. The payload decoding depends on the flag that
	 * detection sets. Any missing segment raises the "Invalid compact" error.
	 */
	public static final void loadFromCompact(JAdESProcessorScopeB _scope, String signature) {
		String protectedHeader;
		String payload;
		TElStringTokenizer tokenizer = new TElStringTokenizer();
		try 
		{
			// Empty tokens are kept so that "H..S", which is the detached layout written by
			// saveToCompact, yields an empty payload segment instead of shifting the signature
			// into its place.
			tokenizer.setDelimiters(".");
			tokenizer.setTrimSpaces(true);
			tokenizer.setReturnEmptyTokens(true);
			tokenizer.setSourceString(signature);
			String[] b8 = new String[1];
			ArrayHelper.initStrings(b8, 0);
			b8[0] = "";
			if (!tokenizer.getNext(b8)) 
			{
				throw new EElJAdESError(738579, "Invalid compact encoded signed JSON");
			}
			protectedHeader = b8[0];
			String[] b9 = new String[1];
			ArrayHelper.initStrings(b9, 0);
			b9[0] = "";
			if (!tokenizer.getNext(b9)) 
			{
				throw new EElJAdESError(738579, "Invalid compact encoded signed JSON");
			}
			payload = b9[0];
			String[] b10 = new String[1];
			ArrayHelper.initStrings(b10, 0);
			b10[0] = "";
			// getRest takes everything after the second dot, so extra dots end up inside the
			// signature segment instead of failing the split.
			if (!tokenizer.getRest(b10)) 
			{
				throw new EElJAdESError(738579, "Invalid compact encoded signed JSON");
			}
			signature = b10[0];
			// Compact form has no unprotected header, hence null.
			_scope.owner.loadSignature(protectedHeader, signature, null);
			// Must run before loadPayload: it copies the signature's Base64 flag into FDataBase64,
			// which decides how the payload segment is decoded.
			_scope.owner.detectDataBase64AndContent();
			_scope.owner.loadPayload(payload);
			String[] b11 = new String[1];
			ArrayHelper.initStrings(b11, 0);
			b11[0] = protectedHeader;
			SBUtils.releaseString(b11);
			String[] b12 = new String[1];
			ArrayHelper.initStrings(b12, 0);
			b12[0] = payload;
			SBUtils.releaseString(b12);
			String[] b13 = new String[1];
			ArrayHelper.initStrings(b13, 0);
			b13[0] = signature;
			SBUtils.releaseString(b13);
		}
		finally 
		{
			Object[] b14 = new Object[1];
			b14[0] = tokenizer;
			SBUtils.freeAndNil(b14);
			tokenizer = (TElStringTokenizer)(b14[0]);
		}
		
	}
	
	/**
	 * The body is empty, so the static block at the end of the class runs no setup.
	 */
	public static void fpc_init_typed_consts_helper() 
	{
	}
	
	/**
	 * Tears down in dependency order: signatures are freed first, then the list that held them,
	 * then the JWS helper and the payload and content-type buffers.
	 */
	@Override
	public void Destroy() 
	{
		// The list must be emptied before it is freed, because freeing the list alone would not
		// free the signature objects it holds.
		clearSignatures();
		Object[] b15 = new Object[1];
		b15[0] = FSignatures;
		SBUtils.freeAndNil(b15);
		FSignatures = (ArrayList)(b15[0]);
		Object[] b16 = new Object[1];
		b16[0] = FJWS;
		SBUtils.freeAndNil(b16);
		FJWS = (TElJWSignature)(b16[0]);
		byte[][] b17 = new byte[1][];
		ArrayHelper.initByteArrays(b17, 0);
		b17[0] = FPayload;
		SBUtils.releaseArray(b17);
		FPayload = b17[0];
		String[] b18 = new String[1];
		ArrayHelper.initStrings(b18, 0);
		b18[0] = FContentType;
		SBUtils.releaseString(b18);
		FContentType = b18[0];
		// These are external objects; they are only dropped here, not freed.
		FCertificateValidator = null;
		FTrustedCertificates = null;
		FCertStorage = null;
		super.Destroy();
	}
	
	/**
	 * Frees every owned signature, then empties the list. Each slot is set to null before its
	 * object is freed, so the list never points at a freed signature while the loop runs.
	 */
	public final void clearSignatures() {
		for (int i = 0; i <= FSignatures.getCount() - 1; i++) 
		{
			TElJAdESSignatureInfo signer = (TElJAdESSignatureInfo)(FSignatures.getItem(i));
			FSignatures.setItem(i, null);
			Object[] b19 = new Object[1];
			b19[0] = signer;
			SBUtils.freeAndNil(b19);
			signer = (TElJAdESSignatureInfo)(b19[0]);
		}
		FSignatures.clear();
	}
	
	/**
	 * Scans signatures in order and copies the Base64 flag and content type from the first one
	 * whose signed data type has ordinal 0. It returns false and leaves both fields untouched when
	 * none qualifies, for example when the list is empty.
	 */
	public final boolean detectDataBase64AndContent() {
		for (int i = 0; i <= FSignatures.getCount() - 1; i++) 
		{
			TElJAdESSignatureInfo signerInfo = (TElJAdESSignatureInfo)(FSignatures.getItem(i));
			if (signerInfo.getSignedDataType().fpcOrdinal() == 0) 
			{
				FDataBase64 = signerInfo.getDataBase64();
				FContentType = signerInfo.getContentType();
				return true;
			}
		}
		return false;
	}
	
	public TElX509CertificateValidator getCertificateValidator() {
		return FCertificateValidator;
	}
	
	public String getContentType() {
		return FContentType;
	}
	
	/**
	 * Forwards to the JWS helper, which keeps the manager; this class stores no copy of its own.
	 */
	public final TElCustomCryptoProviderManager getCryptoProviderManager() {
		return FJWS.getCryptoProviderManager();
	}
	
	public boolean getDataBase64() {
		return FDataBase64;
	}
	
	public boolean getDetached() {
		return FDetached;
	}
	
	/**
	 * With false, the payload bytes are read as UTF-8 text; with true, they are Base64url encoded.
	 * Save methods pass FDataBase64 here.
	 */
	public final String getEncodedPayload(boolean encodePayloadUsingBase64) {
		if (!encodePayloadUsingBase64) 
		{
			return SBStrUtils.utf8ToStr(FPayload);
		}
		else 
		{
			return SBJWCrypto.base64UrlEncodeBytes(FPayload);
		}
	}
	
	/**
	 * Byte form of getEncodedPayload; the unencoded branch returns a copy, so callers may change
	 * it without affecting FPayload.
	 */
	public final byte[] getEncodedPayloadBytes(boolean encodePayloadUsingBase64) {
		if (!encodePayloadUsingBase64) 
		{
			return SBBufferUtils.cloneArray(FPayload);
		}
		else 
		{
			return SBUtils.bytesOfString(SBJWCrypto.base64UrlEncodeBytes(FPayload));
		}
	}
	
	public boolean getFlattenedSignature() {
		return FFlattenedSignature;
	}
	
	public boolean getForceCompleteChainValidation() {
		return FForceCompleteChainValidation;
	}
	
	public boolean getIgnoreChainValidationErrors() {
		return FIgnoreChainValidationErrors;
	}
	
	public boolean getIgnoreTimestampFailure() {
		return FIgnoreTimestampFailure;
	}
	
	public int getJAdESOptions() {
		return FJAdESOptions;
	}
	
	public boolean getOfflineMode() {
		return FOfflineMode;
	}
	
	/**
	 * Every event getter returns a fresh copy of the stored handler, so changing the returned
	 * object does not change the one stored here; the setters copy in the other direction.
	 */
	public TSBJAdESAfterCertificateValidateEvent getOnAfterCertificateValidate() {
		TSBJAdESAfterCertificateValidateEvent temp = new TSBJAdESAfterCertificateValidateEvent();
		FOnAfterCertificateValidate.fpcDeepCopy(temp);
		return temp;
	}
	
	public TSBJAdESBeforeCertificateValidateEvent getOnBeforeCertificateValidate() {
		TSBJAdESBeforeCertificateValidateEvent temp = new TSBJAdESBeforeCertificateValidateEvent();
		FOnBeforeCertificateValidate.fpcDeepCopy(temp);
		return temp;
	}
	
	public TSBJAdESCertificateNeededEvent getOnCertificateNeeded() {
		TSBJAdESCertificateNeededEvent temp = new TSBJAdESCertificateNeededEvent();
		FOnCertificateNeeded.fpcDeepCopy(temp);
		return temp;
	}
	
	public TSBJAdESFeedObjectEvent getOnFeedObject() {
		TSBJAdESFeedObjectEvent temp = new TSBJAdESFeedObjectEvent();
		FOnFeedObject.fpcDeepCopy(temp);
		return temp;
	}
	
	public TSBJAdESHTTPHeaderFieldNeededEvent getOnHTTPHeaderFieldNeeded() {
		TSBJAdESHTTPHeaderFieldNeededEvent temp = new TSBJAdESHTTPHeaderFieldNeededEvent();
		FOnHTTPHeaderFieldNeeded.fpcDeepCopy(temp);
		return temp;
	}
	
	public TSBJAdESHTTPHeaderRequestTargetNeededEvent getOnHTTPHeaderRequestTargetNeeded() {
		TSBJAdESHTTPHeaderRequestTargetNeededEvent temp = new TSBJAdESHTTPHeaderRequestTargetNeededEvent();
		FOnHTTPHeaderRequestTargetNeeded.fpcDeepCopy(temp);
		return temp;
	}
	
	public TSBJAdESObjectNeededEvent getOnObjectNeeded() {
		TSBJAdESObjectNeededEvent temp = new TSBJAdESObjectNeededEvent();
		FOnObjectNeeded.fpcDeepCopy(temp);
		return temp;
	}
	
	public TSBJAdESObjectValidateEvent getOnObjectValidate() {
		TSBJAdESObjectValidateEvent temp = new TSBJAdESObjectValidateEvent();
		FOnObjectValidate.fpcDeepCopy(temp);
		return temp;
	}
	
	public TSBJAdESRemoteSignEvent getOnRemoteSign() {
		TSBJAdESRemoteSignEvent temp = new TSBJAdESRemoteSignEvent();
		FOnRemoteSign.fpcDeepCopy(temp);
		return temp;
	}
	
	public TSBJAdESRetrieveCRLEvent getOnRetrieveCRL() {
		TSBJAdESRetrieveCRLEvent temp = new TSBJAdESRetrieveCRLEvent();
		FOnRetrieveCRL.fpcDeepCopy(temp);
		return temp;
	}
	
	public TSBJAdESRetrieveCertificateEvent getOnRetrieveCertificate() {
		TSBJAdESRetrieveCertificateEvent temp = new TSBJAdESRetrieveCertificateEvent();
		FOnRetrieveCertificate.fpcDeepCopy(temp);
		return temp;
	}
	
	public TSBJAdESRetrieveOCSPResponseEvent getOnRetrieveOCSPResponse() {
		TSBJAdESRetrieveOCSPResponseEvent temp = new TSBJAdESRetrieveOCSPResponseEvent();
		FOnRetrieveOCSPResponse.fpcDeepCopy(temp);
		return temp;
	}
	
	public TSBJAdESSignatureValidationResultEvent getOnSignatureValidationResult() {
		TSBJAdESSignatureValidationResultEvent temp = new TSBJAdESSignatureValidationResultEvent();
		FOnSignatureValidationResult.fpcDeepCopy(temp);
		return temp;
	}
	
	public TSBJAdESSignatureValidationStartEvent getOnSignatureValidationStart() {
		TSBJAdESSignatureValidationStartEvent temp = new TSBJAdESSignatureValidationStartEvent();
		FOnSignatureValidationStart.fpcDeepCopy(temp);
		return temp;
	}
	
	public TSBJAdESStoreCRLEvent getOnStoreCRL() {
		TSBJAdESStoreCRLEvent temp = new TSBJAdESStoreCRLEvent();
		FOnStoreCRL.fpcDeepCopy(temp);
		return temp;
	}
	
	public TSBJAdESStoreCertificateEvent getOnStoreCertificate() {
		TSBJAdESStoreCertificateEvent temp = new TSBJAdESStoreCertificateEvent();
		FOnStoreCertificate.fpcDeepCopy(temp);
		return temp;
	}
	
	public TSBJAdESStoreOCSPResponseEvent getOnStoreOCSPResponse() {
		TSBJAdESStoreOCSPResponseEvent temp = new TSBJAdESStoreOCSPResponseEvent();
		FOnStoreOCSPResponse.fpcDeepCopy(temp);
		return temp;
	}
	
	public TSBJAdESTimestampValidationResultEvent getOnTimestampValidationResult() {
		TSBJAdESTimestampValidationResultEvent temp = new TSBJAdESTimestampValidationResultEvent();
		FOnTimestampValidationResult.fpcDeepCopy(temp);
		return temp;
	}
	
	public TSBJAdESTimestampValidationStartEvent getOnTimestampValidationStart() {
		TSBJAdESTimestampValidationStartEvent temp = new TSBJAdESTimestampValidationStartEvent();
		FOnTimestampValidationStart.fpcDeepCopy(temp);
		return temp;
	}
	
	/**
	 * Returns the stored array itself, with no copy, unlike getEncodedPayloadBytes(false).
	 */
	public byte[] getPayload() {
		return FPayload;
	}
	
	/**
	 * Parses the payload bytes as JSON on each call, so each call returns a new object.
	 */
	public final TElJsonObject getPayloadAsJSON() {
		return SBJWCrypto.getJSONObject(TElJsonEntity.read(FPayload), true);
	}
	
	public final String getPayloadAsString() {
		return SBStrUtils.utf8ToStr(FPayload);
	}
	
	/**
	 * Valid indexes run from 0 to count minus 1; with two signatures, index 2 or -1 throws.
	 */
	public final TElJAdESSignatureInfo getSignature(int index) {
		if ((index < 0) || (FSignatures.getCount() <= index)) 
		{
			throw new EElJAdESError(738563, "Index out of bounds (%d).", index);
		}
		
		return (TElJAdESSignatureInfo)(FSignatures.getItem(index));
	}
	
	public final int getSignatureCount() {
		return FSignatures.getCount();
	}
	
	public TElCustomCertStorage getTrustedCertificates() {
		return FTrustedCertificates;
	}
	
	public boolean getUseFeedObjectEvent() {
		return FUseFeedObjectEvent;
	}
	
	public Date getValidationMoment() {
		return FValidationMoment;
	}
	
	/**
	 * First half of remote signing: the signature is created and appended with a pending value,
	 * and the state needed to finish it is handed to the caller for completeAsyncSign. Ownership
	 * of that state passes to the caller, because the settings field is cleared before returning.
	 */
	public final TElDCAsyncState initiateAsyncSign(TElX509Certificate certificate, TElCustomCertStorage customCertStorage, TElJAdESSignatureSettings signerSettings) {
		// The state field is cleared first so that, after internalSign, it can only hold state
		// produced by this call.
		signerSettings.FAsyncSigningMode = true;
		signerSettings.FAsyncState = null;
		TElJAdESSignatureInfo signature = new TElJAdESSignatureInfo(this);
		try 
		{
			((TElJAdESSignatureInfo)signature).internalSign(certificate, customCertStorage, signerSettings);
			// The pending signature has to be in the list before returning, because
			// completeAsyncSign finds it by scanning FSignatures.
			FSignatures.add_2(signature);
			detectDataBase64AndContent();
		}
		catch (java.lang.Throwable __exception__) 
		{
			// On failure both the half-built signature and any state already produced are freed
			// before rethrowing, so nothing leaks and the list is unchanged when internalSign
			// itself threw.
			Object[] b20 = new Object[1];
			b20[0] = signature;
			SBUtils.freeAndNil(b20);
			signature = (TElJAdESSignatureInfo)(b20[0]);
			Object[] b21 = new Object[1];
			b21[0] = signerSettings.FAsyncState;
			SBUtils.freeAndNil(b21);
			signerSettings.FAsyncState = (TElDCAsyncState)(b21[0]);
			throw __exception__;
		}
		
		// Read from the settings, where internalSign is expected to leave it.
		TElDCAsyncState result = signerSettings.FAsyncState;
		signerSettings.FAsyncState = null;
		return result;
	}
	
	/**
	 * Replaces all current content with a JSON serialization: a "signatures" array means general
	 * form, and without one the object itself is read as a single flattened signature. A missing
	 * "payload" member yields an empty string, which loadPayload treats as detached.
	 */
	public final void loadFromJSON(TElJsonObject jsonObject) {
		TElJsonArray signatures;
		String payload;
		JAdESProcessorScopeA _scope = new JAdESProcessorScopeA();
		_scope.owner = this;
		// reset also restores every option to its default and drops the validator and certificate
		// storages, so they must be set again after loading.
		reset();
		signatures = jsonObject.getArrayIfExists("signatures");
		if (signatures == null) 
		{
			loadSignatureFromJSON(_scope, jsonObject);
		}
		else 
		{
			for (int i = 0; i < signatures.getLength(); i++) 
			{
				loadSignatureFromJSON(_scope, signatures.getObject(i));
			}
		}
		payload = SBJWCrypto.getJSONValueIfExists(jsonObject, "payload", SBStrUtils.EmptyString);
		// Must follow the signature loads and precede loadPayload, for the same Base64 ordering
		// reason as in the compact path.
		_scope.owner.detectDataBase64AndContent();
		_scope.owner.loadPayload(payload);
		String[] b22 = new String[1];
		ArrayHelper.initStrings(b22, 0);
		b22[0] = payload;
		SBUtils.releaseString(b22);
	}
	
	/**
	 * Accepts either serialization as text; the brace check sends it to the compact splitter or to
	 * the JSON parser. For the JSON path, the parsed object is freed in the finally block whether
	 * or not loading succeeds.
	 */
	public final void loadFromString(String signature) {
		JAdESProcessorScopeB _scope = new JAdESProcessorScopeB();
		_scope.owner = this;
		reset();
		// no opening brace means the compact serialization
		if (SBStrUtils.stringIndexOf(signature, '{') < 1) 
		{
			loadFromCompact(_scope, signature);
		}
		else 
		{
			// The result is passed to getJSONObject with a true flag before use, so non-object
			// JSON is handled by that helper and not by loadFromJSON.
			TElJsonEntity jsonSignature = TElJsonEntity.read(signature);
			TElJsonObject jsonObject = SBJWCrypto.getJSONObject(jsonSignature, true);
			try 
			{
				_scope.owner.loadFromJSON(jsonObject);
			}
			finally 
			{
				// loadFromJSON only reads the object, so it is freed here after loading.
				Object[] b23 = new Object[1];
				b23[0] = jsonObject;
				SBUtils.freeAndNil(b23);
				jsonObject = (TElJsonObject)(b23[0]);
			}
			
		}
	}
	
	/**
	 * An empty or null payload marks the content as detached and leaves FPayload as it was;
	 * otherwise the text is decoded as Base64url or taken as UTF-8 according to FDataBase64.
	 */
	public final void loadPayload(String payload) {
		if ((payload == null) || (payload.length() == 0)) 
		{
			FDetached = true;
		}
		else 
		{
			FDetached = false;
			// For example, with FDataBase64 false the text "a.b" becomes the three UTF-8 bytes of
			// "a.b", and with true the same text is instead passed to the Base64url decoder.
			if (!FDataBase64) 
			{
				FPayload = SBStrUtils.strToUTF8(payload);
			}
			else 
			{
				FPayload = SBJWCrypto.base64UrlDecodeBytes(payload);
			}
		}
	}
	
	/**
	 * Parses one signature from its encoded protected header, signature value and optional
	 * unprotected header, and appends it only if parsing succeeds; if parsing fails, the object is
	 * freed and the error is rethrown.
	 */
	public final void loadSignature(String protectedHeader, String signature, TElJsonObject unprotectedHeader) {
		TElJAdESSignatureInfo signatureInfo = new TElJAdESSignatureInfo(this);
		try 
		{
			((TElJAdESSignatureInfo)signatureInfo).load(protectedHeader, signature, unprotectedHeader);
			// Appended after load, so a failed parse never leaves a half-filled entry in the list.
			FSignatures.add_2(signatureInfo);
		}
		catch (java.lang.Throwable __exception__) 
		{
			Object[] b24 = new Object[1];
			b24[0] = signatureInfo;
			SBUtils.freeAndNil(b24);
			signatureInfo = (TElJAdESSignatureInfo)(b24[0]);
			throw __exception__;
		}
		
	}
	
	/**
	 * Frees the signature at the given position and removes its slot; later signatures shift down
	 * by one, so stored indexes above it change.
	 */
	public final void removeSignature(int index) {
		if ((index < 0) && (FSignatures.getCount() <= index)) 
		{
			throw new EElJAdESError(738563, "Index out of bounds (%d).", index);
		}
		
		TElJAdESSignatureInfo signer = (TElJAdESSignatureInfo)(FSignatures.getItem(index));
		// The slot is set to null before the object is freed, as in clearSignatures.
		FSignatures.setItem(index, null);
		Object[] b25 = new Object[1];
		b25[0] = signer;
		SBUtils.freeAndNil(b25);
		signer = (TElJAdESSignatureInfo)(b25[0]);
		FSignatures.removeAt(index);
	}
	
	/**
	 * Frees all signatures and restores every option to the constructor's defaults. The JWS
	 * helper, the signature list object and the event handlers are kept as they are.
	 */
	public final void reset() {
		clearSignatures();
		FPayload = SBUtils.emptyArray();
		FContentType = SBStrUtils.EmptyString;
		FDetached = false;
		// Defaults: flattened output, Base64 payload and complete chain validation are on;
		// detached mode, offline mode and the options bitmask are off or zero.
		FFlattenedSignature = true;
		FDataBase64 = true;
		FUseFeedObjectEvent = false;
		FJAdESOptions = 0;
		FOfflineMode = false;
		FIgnoreTimestampFailure = false;
		FForceCompleteChainValidation = true;
		FIgnoreChainValidationErrors = false;
		FValidationMoment = SBDateUtils.emptyDateTime();
		FCertificateValidator = null;
		FTrustedCertificates = null;
		FCertStorage = null;
	}
	
	/**
	 * Writes header.payload.signature for exactly one completed signature. It refuses zero or
	 * several signatures, an empty signature value or a non-empty unprotected header, because
	 * compact form has no place for any of them.
	 */
	public final String saveToCompact() {
		String result;
		TElJAdESSignatureInfo si;
		if (FSignatures.getCount() == 0) 
		{
			throw new EElJAdESError(738578, "Failed to save signature: not signed");
		}
		
		// Compact form can hold only one signature, so any count above one is rejected instead of
		// writing only the first.
		if (FSignatures.getCount() > 1) 
		{
			throw new EElJAdESError(738584, "Failed to save signature in compact form: contains more than one signature");
		}
		
		si = (TElJAdESSignatureInfo)(FSignatures.getItem(0));
		if ((si.FEncodedSignature == null) || (si.FEncodedSignature.length() == 0)) 
		{
			throw new EElJAdESError(738578, "Failed to save signature: not signed");
		}
		
		// A null header and an empty header both pass; only a header with at least one entry is
		// rejected.
		if ((si.getUnprotectedHeader() != null) && (si.getUnprotectedHeader().getCount() > 0)) 
		{
			throw new EElJAdESError(738584, "Failed to save signature in compact form: signature contains an unprotected header");
		}
		
		if (!FDetached) 
		{
			String encodedPayload = getEncodedPayload(FDataBase64);
			// An unencoded payload containing a dot would be split into extra segments when read
			// back by loadFromCompact, so it is refused.
			if (!FDataBase64 && (SBStrUtils.stringIndexOf(encodedPayload, '.') >= 1)) 
			{
				throw new EElJAdESError(738584, "Failed to save signature in compact form: payload is not Base64 encoded and contains dot character(s)");
			}
			
			String[] b26 = new String[1];
			ArrayHelper.initStrings(b26, 0);
			b26[0] = "";
			String[] b27 = new String[5];
			ArrayHelper.initStrings(b27, 0);
			b27[0] = si.FEncodedHeader;
			b27[1] = ".";
			b27[2] = encodedPayload;
			b27[3] = ".";
			b27[4] = si.FEncodedSignature;
			ArrayHelper.concatStrings(b26, b27);
			result = b26[0];
			String[] b28 = new String[1];
			ArrayHelper.initStrings(b28, 0);
			b28[0] = encodedPayload;
			SBUtils.releaseString(b28);
		}
		else 
		{
			// Detached output keeps the empty middle segment, as in "H..S", which loadFromCompact
			// reads back as an empty payload.
			String[] b29 = new String[1];
			ArrayHelper.initStrings(b29, 0);
			b29[0] = "";
			String[] b30 = new String[3];
			ArrayHelper.initStrings(b30, 0);
			b30[0] = si.FEncodedHeader;
			b30[1] = "..";
			b30[2] = si.FEncodedSignature;
			ArrayHelper.concatStrings(b29, b30);
			result = b29[0];
		}
		return result;
	}
	
	/**
	 * Builds the JSON serialization, and the caller owns the returned object. Everything built so
	 * far is freed when any step throws, so a failure returns nothing and leaks nothing.
	 */
	public final TElJsonObject saveToJSON() {
		TElJsonObject result;
		TElJsonArray signaturesArray;
		TElJsonObject signatureObject;
		if (FSignatures.getCount() == 0) 
		{
			throw new EElJAdESError(738578, "Failed to save signature: not signed");
		}
		
		result = new TElJsonObject();
		try 
		{
			if (!FDetached) 
			{
				// The payload member is written only when the content is not detached, using the
				// same encoding rule as the compact form.
				result.setStringValue("payload", getEncodedPayload(FDataBase64));
			}
			// With one signature and flattening on, that signature's members go into the top-level
			// object next to "payload"; with two or more signatures, the "signatures" array is
			// always used.
			if ((FSignatures.getCount() == 1) && FFlattenedSignature) 
			{
				((TElJAdESSignatureInfo)(FSignatures.getItem(0))).saveToJSON(result);
			}
			else 
			{
				// General form: each signature is written into its own object and appended to the
				// array, which is attached to the result once all have been written.
				signaturesArray = new TElJsonArray();
				try 
				{
					for (int i = 0; i <= FSignatures.getCount() - 1; i++) 
					{
						TElJAdESSignatureInfo signature = (TElJAdESSignatureInfo)(FSignatures.getItem(i));
						signatureObject = new TElJsonObject();
						try 
						{
							signature.saveToJSON(signatureObject);
							signaturesArray.append(signatureObject);
						}
						catch (java.lang.Throwable __exception__) 
						{
							// Only the object that failed is freed here; objects already appended
							// belong to the array, which the outer handler frees.
							Object[] b31 = new Object[1];
							b31[0] = signatureObject;
							SBUtils.freeAndNil(b31);
							signatureObject = (TElJsonObject)(b31[0]);
							throw __exception__;
						}
						
					}
					result.setValue("signatures", signaturesArray);
				}
				catch (java.lang.Throwable __exception__) 
				{
					Object[] b32 = new Object[1];
					b32[0] = signaturesArray;
					SBUtils.freeAndNil(b32);
					signaturesArray = (TElJsonArray)(b32[0]);
					throw __exception__;
				}
				
			}
		}
		catch (java.lang.Throwable __exception__) 
		{
			// Covers failures from both the flattened and the array paths, so a partly filled
			// result is never returned.
			Object[] b33 = new Object[1];
			b33[0] = result;
			SBUtils.freeAndNil(b33);
			result = (TElJsonObject)(b33[0]);
			throw __exception__;
		}
		
		return result;
	}
	
	/**
	 * Text form of saveToJSON; the temporary object is freed after getText, even when getText
	 * throws.
	 */
	public final String saveToJSONString() {
		String result;
		TElJsonObject obj;
		obj = saveToJSON();
		try 
		{
			result = obj.getText();
		}
		finally 
		{
			Object[] b34 = new Object[1];
			b34[0] = obj;
			SBUtils.freeAndNil(b34);
			obj = (TElJsonObject)(b34[0]);
		}
		
		return result;
	}
	
	/**
	 * The validator and the two storages are stored by reference, without copying or taking
	 * ownership.
	 */
	public final void setCertificateValidator(TElX509CertificateValidator certValidator) {
		FCertificateValidator = certValidator;
	}
	
	public void setContentType(String contentType) {
		FContentType = contentType;
	}
	
	/**
	 * Stored on the JWS helper; getCryptoProviderManager reads it back from there.
	 */
	public final void setCryptoProviderManager(TElCustomCryptoProviderManager cryptoProviderManager) {
		FJWS.setCryptoProviderManager(cryptoProviderManager);
	}
	
	public void setDataBase64(boolean dataBase64) {
		FDataBase64 = dataBase64;
	}
	
	public void setDetached(boolean detached) {
		FDetached = detached;
	}
	
	public void setFlattenedSignature(boolean flattenedSignature) {
		FFlattenedSignature = flattenedSignature;
	}
	
	public void setForceCompleteChainValidation(boolean forceCompleteChainValidation) {
		FForceCompleteChainValidation = forceCompleteChainValidation;
	}
	
	public void setIgnoreChainValidationErrors(boolean ignoreChainValidationErrors) {
		FIgnoreChainValidationErrors = ignoreChainValidationErrors;
	}
	
	public void setIgnoreTimestampFailure(boolean ignoreTimestampFailure) {
		FIgnoreTimestampFailure = ignoreTimestampFailure;
	}
	
	public void setJAdESOptions(int jadesOptions) {
		FJAdESOptions = jadesOptions;
	}
	
	public void setOfflineMode(boolean offlineMode) {
		FOfflineMode = offlineMode;
	}
	
	/**
	 * Copies the given handler into the existing holder; a null value fails on the copy call
	 * instead of clearing the handler.
	 */
	public void setOnAfterCertificateValidate(TSBJAdESAfterCertificateValidateEvent value) {
		value.fpcDeepCopy(FOnAfterCertificateValidate);
	}
	
	public void setOnBeforeCertificateValidate(TSBJAdESBeforeCertificateValidateEvent value) {
		value.fpcDeepCopy(FOnBeforeCertificateValidate);
	}
	
	public void setOnCertificateNeeded(TSBJAdESCertificateNeededEvent value) {
		value.fpcDeepCopy(FOnCertificateNeeded);
	}
	
	public void setOnFeedObject(TSBJAdESFeedObjectEvent value) {
		value.fpcDeepCopy(FOnFeedObject);
	}
	
	public void setOnHTTPHeaderFieldNeeded(TSBJAdESHTTPHeaderFieldNeededEvent value) {
		value.fpcDeepCopy(FOnHTTPHeaderFieldNeeded);
	}
	
	public void setOnHTTPHeaderRequestTargetNeeded(TSBJAdESHTTPHeaderRequestTargetNeededEvent value) {
		value.fpcDeepCopy(FOnHTTPHeaderRequestTargetNeeded);
	}
	
	public void setOnObjectNeeded(TSBJAdESObjectNeededEvent value) {
		value.fpcDeepCopy(FOnObjectNeeded);
	}
	
	public void setOnObjectValidate(TSBJAdESObjectValidateEvent value) {
		value.fpcDeepCopy(FOnObjectValidate);
	}
	
	public void setOnRemoteSign(TSBJAdESRemoteSignEvent value) {
		value.fpcDeepCopy(FOnRemoteSign);
	}
	
	public void setOnRetrieveCRL(TSBJAdESRetrieveCRLEvent value) {
		value.fpcDeepCopy(FOnRetrieveCRL);
	}
	
	public void setOnRetrieveCertificate(TSBJAdESRetrieveCertificateEvent value) {
		value.fpcDeepCopy(FOnRetrieveCertificate);
	}
	
	public void setOnRetrieveOCSPResponse(TSBJAdESRetrieveOCSPResponseEvent value) {
		value.fpcDeepCopy(FOnRetrieveOCSPResponse);
	}
	
	public void setOnSignatureValidationResult(TSBJAdESSignatureValidationResultEvent value) {
		value.fpcDeepCopy(FOnSignatureValidationResult);
	}
	
	public void setOnSignatureValidationStart(TSBJAdESSignatureValidationStartEvent value) {
		value.fpcDeepCopy(FOnSignatureValidationStart);
	}
	
	public void setOnStoreCRL(TSBJAdESStoreCRLEvent value) {
		value.fpcDeepCopy(FOnStoreCRL);
	}
	
	public void setOnStoreCertificate(TSBJAdESStoreCertificateEvent value) {
		value.fpcDeepCopy(FOnStoreCertificate);
	}
	
	public void setOnStoreOCSPResponse(TSBJAdESStoreOCSPResponseEvent value) {
		value.fpcDeepCopy(FOnStoreOCSPResponse);
	}
	
	public void setOnTimestampValidationResult(TSBJAdESTimestampValidationResultEvent value) {
		value.fpcDeepCopy(FOnTimestampValidationResult);
	}
	
	public void setOnTimestampValidationStart(TSBJAdESTimestampValidationStartEvent value) {
		value.fpcDeepCopy(FOnTimestampValidationStart);
	}
	
	/**
	 * Keeps the caller's array itself, so later changes the caller makes to it also change the
	 * payload.
	 */
	public void setPayload(byte[] payload) {
		FPayload = payload;
	}
	
	/**
	 * Serializes the JSON object with write and stores the resulting bytes via bytesOfString.
	 */
	public final void setPayloadAsJSON(TElJsonObject json) {
		FPayload = SBUtils.bytesOfString(json.write());
	}
	
	public final void setPayloadAsString(String payload) {
		FPayload = SBStrUtils.strToUTF8(payload);
	}
	
	public final void setTrustedCertificates(TElCustomCertStorage trustedCertificates) {
		FTrustedCertificates = trustedCertificates;
	}
	
	public void setUseFeedObjectEvent(boolean useFeedObjectEvent) {
		FUseFeedObjectEvent = useFeedObjectEvent;
	}
	
	public void setValidationMoment(Date validationMoment) {
		FValidationMoment = validationMoment;
	}
	
	/**
	 * Creates a signature owned by this processor, lets it sign with the given settings and
	 * appends it. The value returned by add_2 becomes the result. Content type and Base64 flag are
	 * then refreshed from the signatures.
	 */
	public final int sign(TElX509Certificate certificate, TElCustomCertStorage customCertStorage, TElJAdESSignatureSettings signerSettings) {
		int result = 0;
		TElJAdESSignatureInfo signature = new TElJAdESSignatureInfo(this);
		try 
		{
			((TElJAdESSignatureInfo)signature).internalSign(certificate, customCertStorage, signerSettings);
			// The signature is appended only after internalSign succeeds, so a failed signing
			// never leaves an entry in the list.
			result = FSignatures.add_2(signature);
			detectDataBase64AndContent();
		}
		catch (java.lang.Throwable __exception__) 
		{
			Object[] b35 = new Object[1];
			b35[0] = signature;
			SBUtils.freeAndNil(b35);
			signature = (TElJAdESSignatureInfo)(b35[0]);
			throw __exception__;
		}
		
		return result;
	}
	
	/**
	 * Validates every signature and combines the results: reason flags are ORed together, and the
	 * verdict starts as jasvValid and can only be lowered. With no signatures, it returns
	 * jasvValid with reasons 0.
	 */
	public final TElJAdESVerifierResult validate() {
		TElJAdESVerifierResult result;
		result = new TElJAdESVerifierResult();
		result.Validity = TSBJAdESValidity.jasvValid;
		result.Reasons = 0;
		for (int i = 0; i <= FSignatures.getCount() - 1; i++) 
		{
			TElJAdESVerifierResult signVerifyResult = ((TElJAdESSignatureInfo)(FSignatures.getItem(i))).validate();
			// Reason bits build up across signatures; for example, flags 1 and 4 from two
			// signatures give 5.
			result.Reasons |= signVerifyResult.Reasons;
			switch (signVerifyResult.Validity.fpcOrdinal()) 
			{
				// Ordinal 0 sets jasvInvalid whatever earlier signatures returned.
				case 0: 
					result.Validity = TSBJAdESValidity.jasvInvalid;
					break;
				// Ordinal 1 changes the verdict to jasvIncomplete only while the running verdict
				// has ordinal 2, so it never replaces a verdict that ordinal 0 has already set;
				// other ordinals leave the verdict unchanged.
				case 1: 
					if (result.Validity.fpcOrdinal() == 2) 
					{
						result.Validity = TSBJAdESValidity.jasvIncomplete;
					}
					break;
			}
		}
		return result;
	}
	
	/**
	 * Creates every event holder before anything else, because the event getters and setters copy
	 * into these existing objects and need them to be non-null. The option defaults set here match
	 * those that reset restores.
	 */
	public TElJAdESSignatureProcessor() 
	{
		super();
		FOnRemoteSign = new TSBJAdESRemoteSignEvent();
		FOnBeforeCertificateValidate = new TSBJAdESBeforeCertificateValidateEvent();
		FOnAfterCertificateValidate = new TSBJAdESAfterCertificateValidateEvent();
		FOnCertificateNeeded = new TSBJAdESCertificateNeededEvent();
		FOnStoreCertificate = new TSBJAdESStoreCertificateEvent();
		FOnStoreCRL = new TSBJAdESStoreCRLEvent();
		FOnStoreOCSPResponse = new TSBJAdESStoreOCSPResponseEvent();
		FOnRetrieveCertificate = new TSBJAdESRetrieveCertificateEvent();
		FOnRetrieveCRL = new TSBJAdESRetrieveCRLEvent();
		FOnRetrieveOCSPResponse = new TSBJAdESRetrieveOCSPResponseEvent();
		FOnSignatureValidationStart = new TSBJAdESSignatureValidationStartEvent();
		FOnSignatureValidationResult = new TSBJAdESSignatureValidationResultEvent();
		FOnTimestampValidationStart = new TSBJAdESTimestampValidationStartEvent();
		FOnTimestampValidationResult = new TSBJAdESTimestampValidationResultEvent();
		FOnHTTPHeaderRequestTargetNeeded = new TSBJAdESHTTPHeaderRequestTargetNeededEvent();
		FOnHTTPHeaderFieldNeeded = new TSBJAdESHTTPHeaderFieldNeededEvent();
		FOnObjectNeeded = new TSBJAdESObjectNeededEvent();
		FOnFeedObject = new TSBJAdESFeedObjectEvent();
		FOnObjectValidate = new TSBJAdESObjectValidateEvent();
		// The JWS helper and the signature list are created only here, and reset keeps them, so
		// they last until Destroy.
		FJWS = new TElJWSignatureEx();
		FSignatures = new ArrayList();
		FPayload = SBUtils.emptyArray();
		FContentType = SBStrUtils.EmptyString;
		FDetached = false;
		FFlattenedSignature = true;
		FDataBase64 = true;
		FUseFeedObjectEvent = false;
		FJAdESOptions = 0;
		FOfflineMode = false;
		FIgnoreTimestampFailure = false;
		FForceCompleteChainValidation = true;
		FIgnoreChainValidationErrors = false;
		FValidationMoment = SBDateUtils.emptyDateTime();
		FCertificateValidator = null;
		FTrustedCertificates = null;
		FCertStorage = null;
	}
	
	/**
	 * Runs once when the class loads and calls the empty helper above.
	 */
	static 
	{
		fpc_init_typed_consts_helper();
	}
	
}
