/*
 * Produces and checks JSON Web Signature messages. The signing methods pick an algorithm, build an
 * encoded header and payload, sign "header.payload", and emit either a dot-joined compact string
 * or a JSON object. The validation methods parse either form back and verify it against a key, a
 * key set, a certificate or a certificate store. Signing and validation pass the encoded header,
 * payload and signature between helpers through shared fields, so the order of calls matters.
 * Algorithms are dispatched by enum ordinal ranges to HMAC, RSA (PKCS#1 or PSS) or ECDSA helpers,
 * and the unsigned case yields an empty signature. After a validation the per-signature results
 * are kept in FResults, and the headers, algorithm and decoded payload are copied back into the
 * object.
 */
package obnorix.Base;

import java.security.MessageDigest;

import app.crypto.support.ArrayHelper;

/**
 * Holds JWS signing settings and the last parsed or produced parts on top of the base class's
 * payload (FData) and single-header objects (FProtectedHeader, FUnprotectedHeader).
 */
public class TElJWSignature extends TElJWCryptoBase {

	/**
	 * Per-signature protected headers for multi-signature JSON; index i applies to key i in
	 * signToJSON(keySet) and is filled from the parsed signatures by validateJSON.
	 */
	protected TElJsonArray FProtectedHeaders;
	/**
	 * Per-signature unprotected headers, indexed like FProtectedHeaders; a missing or null entry
	 * falls back to FUnprotectedHeader when signing.
	 */
	protected TElJsonArray FUnprotectedHeaders;
	/**
	 * Base64url of the protected header JSON, or empty when that header has no members; it is the
	 * first segment of the signing input.
	 */
	protected String FEncodedHeader;
	/**
	 * Payload segment as it appears in the output: base64url of FData, or the raw UTF-8 text when
	 * FPayloadBase64 is false.
	 */
	protected String FEncodedPayload;
	/**
	 * Base64url signature bytes; empty for the unsigned algorithm.
	 */
	protected String FEncodedSignature;
	/**
	 * Per-signature outcomes of the most recent validate call, returned by getValidationResults.
	 */
	protected TSBJWValidationResult[] FResults;
	
	/**
	 * Algorithm forced for signing; while its ordinal is 0, sign resolves the algorithm from the
	 * "alg" header, then the key or certificate. Validation overwrites it with the parsed
	 * algorithm.
	 */
	protected TSBJWSignAlgorithm FAlgorithm;
	/**
	 * When true, an unsigned message is accepted instead of raising an error, and results of
	 * ordinal 2 count as success.
	 */
	protected boolean FAcceptNotSigned;
	/**
	 * Algorithm of the signature most recently validated in multi-signature JSON; validateJSON
	 * reduces it to one shared algorithm or unknown.
	 */
	protected TSBJWSignAlgorithm FActualAlgorithm;
	/**
	 * When true, the payload segment is left out of the output; validation sets it when the parsed
	 * payload is empty.
	 */
	protected boolean FDetachedContent;
	/**
	 * Selects base64url payload encoding; when false, "b64": false is written to the protected
	 * header. Validation overwrites it from that header, defaulting to true.
	 */
	protected boolean FPayloadBase64;
	
	/**
	 * Defaults: algorithm unset so it is resolved per call, unsigned messages rejected, payload
	 * attached and base64url-encoded.
	 */
	public TElJWSignature() {
		super();
		FAlgorithm = TSBJWSignAlgorithm.jwsalUnknown;
		FProtectedHeaders = new TElJsonArray();
		FUnprotectedHeaders = new TElJsonArray();
		FAcceptNotSigned = false;
		FDetachedContent = false;
		FPayloadBase64 = true;
	}
	
	static {
		fpc_init_typed_consts_helper();
	}
	
	/**
	 * Maps one result by ordinal: 0 always passes, 2 passes only when FAcceptNotSigned is set, and
	 * every other ordinal fails.
	 */
	public final boolean isValidationSuccess(TSBJWValidationResult result) {
		boolean ret = false;
		switch (result.fpcOrdinal()) {
			case 0:
				ret = true;
				break;
			case 2:
				ret = FAcceptNotSigned;
				break;				
		}
		
		return ret;
	}
	
	/**
	 * Releases both header arrays through one-element holders so the helper can clear each
	 * reference, then lets the base class release its own state.
	 */
	@Override
	public void Destroy()
	{
		Object[] protectedHolder = new Object[] { FProtectedHeaders };
		SBUtils.freeAndNil(protectedHolder);
		FProtectedHeaders = ((TElJsonArray) protectedHolder[0]);
		Object[] unprotectedHolder = new Object[] { FUnprotectedHeaders };
		SBUtils.freeAndNil(unprotectedHolder);
		FUnprotectedHeaders = ((TElJsonArray) unprotectedHolder[0]);
		super.Destroy();
	}
	
	/**
	 * Builds FEncodedHeader, FEncodedPayload and FEncodedSignature for one signature. The header
	 * copy (header1) is private to the call, while the caller's unprotectedHeader may be updated
	 * in place. The algorithm is resolved in priority order: the forced FAlgorithm, then the "alg"
	 * header value, then the key's own algorithm, and finally the unsigned algorithm when nothing
	 * else yields one.
	 */
	public final void sign(TElJsonObject protectedHeader, TElJsonObject unprotectedHeader, TElJWKey aKey) {
		String signInput = "";
		TSBJWSignAlgorithm alg = TSBJWSignAlgorithm.jwsalUnknown;
		TElJsonObject header1 = new TElJsonObject();
		try {
			header1.assign(protectedHeader);
			// Example: with FAlgorithm unset, a header "alg" of an RSA name parses to that
			// algorithm and the key is never consulted; with neither set and aKey null, the
			// message is signed as unsigned.
			alg = FAlgorithm;
			if (alg.fpcOrdinal() == 0) {
				alg = SBJWCrypto.parseJWSignAlgorithm(getStringValueFromHeaders(header1, unprotectedHeader, null,
						false, "alg", SBStrUtils.EmptyString));
			}
			if ((alg.fpcOrdinal() == 0) && (aKey != null)) {
				alg = aKey.getSignAlgorithm();
			}
			if (alg.fpcOrdinal() == 0) {
				alg = TSBJWSignAlgorithm.jwsalNone;
			}
			// "alg" is written before and after updateHeadersFromKey, so whatever that call
			// writes, the headers end up carrying the resolved algorithm that signCalc uses.
			setStringValueInHeaders(header1, unprotectedHeader, null, "alg",
					SBJWCrypto.SSignAlgorithmValues[alg.fpcOrdinal()]);
			updateHeadersFromKey(header1, unprotectedHeader, null, aKey);
			setStringValueInHeaders(header1, unprotectedHeader, null, "alg",
					SBJWCrypto.SSignAlgorithmValues[alg.fpcOrdinal()]);
			// "b64": false goes only into the protected copy (the unprotected slot is passed
			// null), so it becomes part of the signed header bytes.
			if (!FPayloadBase64) {
				setBooleanValueInHeaders(header1, null, null, "b64", false);
				FEncodedPayload = SBStrUtils.utf8ToStr(FData);
			} else {
				FEncodedPayload = SBJWCrypto.base64UrlEncodeBytes(FData);
			}
			// An empty protected header yields an empty first segment, making the signing input
			// begin with "." (for example ".eyJ4IjoxfQ").
			FEncodedHeader = ((header1.getCount() <= 0) ? SBStrUtils.EmptyString : SBJWCrypto.base64UrlEncode(header1
					.write()));
			{
				// The one-element array receives the concatenation of the parts; the signing input
				// is header, ".", payload.
				String[] joined = new String[1];
				ArrayHelper.initStrings(joined, 0);
				joined[0] = "";
				String[] parts = new String[3];
				ArrayHelper.initStrings(parts, 0);
				parts[0] = FEncodedHeader;
				parts[1] = ".";
				parts[2] = FEncodedPayload;
				ArrayHelper.concat(joined, parts);
				signInput = joined[0];
			}
			
			// signCalc dispatches on the resolved algorithm; an unsigned algorithm gives an empty
			// signature string.
			FEncodedSignature = signCalc(signInput, alg, aKey);
		} finally {
			{
				// The signing input and the working header copy are released even when signing
				// throws.
				String[] inputHolder = new String[1];
				ArrayHelper.initStrings(inputHolder, 0);
				inputHolder[0] = signInput;
				SBUtils.releaseString(inputHolder);
			}
			// header1 was only a working copy; its encoded form survives in FEncodedHeader.
			Object[] headerHolder = new Object[] { header1 };
			SBUtils.freeAndNil(headerHolder);
			header1 = ((TElJsonObject) headerHolder[0]);
		}
		
	}
	
	// Algorithm ordinals: 1..3 HMAC, 4..6 and 10..12 RSA, 7..9 and 13..15 ECDSA, 16 unsigned
	public final String signCalc(String signInput, TSBJWSignAlgorithm alg, TElJWKey key) {
		// Returns the base64url form of the raw signature bytes over the UTF-8 signing input,
		// after dispatching by the ordinal ranges in the comment above. The input bytes and the
		// MAC buffer are handed to releaseArray once used.
		String result;
		byte[] macData = new byte[0];
		// Ordinal 16 short-circuits to an empty signature, so no key is needed for an unsigned
		// message.
		if (alg.fpcOrdinal() == 16) {
			result = SBStrUtils.EmptyString;
		} else {
			// The byte form of the input is released in the finally block even if a signer throws.
			byte[] sigSrc = SBStrUtils.strToUTF8(signInput);
			try {
				int ordinal = alg.fpcOrdinal();
				if ((ordinal >= 1) && (ordinal <= 3)) {
					macData = signCalcHMACSHA(sigSrc, alg, key);
				} else {
					if ((ordinal >= 4) && (ordinal <= 6)) {
						macData = signCalcRSASSA(sigSrc, alg, key);
					} else {
						if ((ordinal >= 7) && (ordinal <= 9)) {
							macData = signCalcECDSA(sigSrc, alg, key);
						} else {
							if ((ordinal >= 10) && (ordinal <= 12)) {
								macData = signCalcRSASSA(sigSrc, alg, key);
							} else {
								if ((ordinal >= 13) && (ordinal <= 15)) {
									macData = signCalcECDSA(sigSrc, alg, key);
								}
							}
						}
					}
				}
			} finally {
				{
					byte[][] srcHolder = new byte[1][];
					ArrayHelper.initByteArrays(srcHolder, 0);
					srcHolder[0] = sigSrc;
					SBUtils.releaseArray(srcHolder);
				}
			}
			
			// Standard base64 without line breaks is converted to the URL-safe alphabet, the form
			// placed in the third segment.
			result = SBEncoding.base64ToBase64Url(SBEncoding.base64EncodeArray(macData, false));
			byte[][] macHolder = new byte[1][];
			ArrayHelper.initByteArrays(macHolder, 0);
			macHolder[0] = macData;
			SBUtils.releaseArray(macHolder);
		}
		
		return result;
	}
	
	/**
	 * Signs with the key's already imported material when it is EC material; otherwise it exports
	 * the key into temporary EC material and frees it afterwards, so the key itself stays
	 * unchanged.
	 */
	public final byte[] signCalcECDSA(byte[] data, TSBJWSignAlgorithm alg , TElJWKey key) {
		byte[] result;
		// FImportedKey may be null or of another kind; the instanceof test handles both by taking
		// the export path.
		TElKeyMaterial kmaterial = key.FImportedKey;
		// saveToKeyMaterial is called with false on this signing path and with true on the
		// validation paths further down.
		if (!(kmaterial instanceof TElECKeyMaterial)) {
			kmaterial = new TElECKeyMaterial(getCPM(), null); 
			try {
				key.saveToKeyMaterial(kmaterial, false);
				result = signCalcECDSA(data, false, alg, (TElECKeyMaterial)kmaterial);
			} finally {
				{
					Object[] materialHolder = new Object[] { kmaterial };
					SBUtils.freeAndNil(materialHolder);
					kmaterial = ((TElKeyMaterial) materialHolder[0]);
				}
			}
		} else {			
			result = signCalcECDSA(data, false, alg, (TElECKeyMaterial)kmaterial);
		}		
		return result;
	}
	
	/**
	 * RSA counterpart of signCalcECDSA(byte[], alg, TElJWKey): reuses imported RSA material or
	 * exports into a temporary one that is freed afterwards.
	 */
	public final byte[] signCalcRSASSA(byte[] data, TSBJWSignAlgorithm alg , TElJWKey key) {
		byte[] result;
		TElKeyMaterial kmaterial = key.FImportedKey;
		if (!(kmaterial instanceof TElRSAKeyMaterial)) {
			kmaterial = new TElRSAKeyMaterial(getCPM(), null);
			try {
				key.saveToKeyMaterial(kmaterial, false);
				result = signCalcRSASSA(data, false, alg, (TElRSAKeyMaterial)kmaterial);
			} finally {
				{
					Object[] materialHolder = new Object[] { kmaterial };
					SBUtils.freeAndNil(materialHolder);
					kmaterial = ((TElKeyMaterial) materialHolder[0]);
				}
			}
		} else {			
			result = signCalcRSASSA(data, false, alg, (TElRSAKeyMaterial)kmaterial);
		}		
		return result;
	}
	
	/**
	 * Produces "header.payload.signature", or "header..signature" when the content is detached.
	 * The encoded fields are released afterwards, so they cannot be read after this call.
	 */
	public final String signToCompact(TElJWKey key) {
		String result;
		
		sign(FProtectedHeader, null, key);
		// Detached output keeps both dots with an empty middle segment, which validateCompact
		// reads back as an empty payload token.
		if (!FDetachedContent) {
			{
				String[] joined = new String[1];
				ArrayHelper.initStrings(joined, 0);
				joined[0] = "";
				String[] parts = new String[5];
				ArrayHelper.initStrings(parts, 0);
				parts[0] = FEncodedHeader;
				parts[1] = ".";
				parts[2] = FEncodedPayload;
				parts[3] = ".";
				parts[4] = FEncodedSignature;
				ArrayHelper.concat(joined, parts);
				result = joined[0];
			}
		} else {
			{
				String[] joined = new String[1];
				ArrayHelper.initStrings(joined, 0);
				joined[0] = "";
				String[] parts = new String[3];
				ArrayHelper.initStrings(parts, 0);
				parts[0] = FEncodedHeader;
				parts[1] = "..";
				parts[2] = FEncodedSignature;
				ArrayHelper.concat(joined, parts);
				result = joined[0];
			}
		}
		{
			// The encoded parts are released through holders so the helper can replace each
			// field's reference; the field keeps whatever value the helper leaves.
			String[] headerHolder = new String[1];
			ArrayHelper.initStrings(headerHolder, 0);
			headerHolder[0] = FEncodedHeader;
			SBUtils.releaseString(headerHolder);
			FEncodedHeader = headerHolder[0];
		}
		{
			String[] payloadHolder = new String[1];
			ArrayHelper.initStrings(payloadHolder, 0);
			payloadHolder[0] = FEncodedPayload;
			SBUtils.releaseString(payloadHolder);
			FEncodedPayload = payloadHolder[0];
		}
		{
			String[] signatureHolder = new String[1];
			ArrayHelper.initStrings(signatureHolder, 0);
			signatureHolder[0] = FEncodedSignature;
			SBUtils.releaseString(signatureHolder);
			FEncodedSignature = signatureHolder[0];
		}
		return result;
	}
	
	/**
	 * Builds a flattened JSON serialization with "payload", "protected", "header" and "signature"
	 * members. A member is left out when its value is empty or, for "payload", when the content is
	 * detached. The caller owns the returned object.
	 */
	public final TElJsonObject signToJSON(TElJWKey key) {
		TElJsonObject result = new TElJsonObject();
		try {
			TElJsonObject unprotectedHeader = new TElJsonObject();
			try {
				// The stored FUnprotectedHeader is copied so that the header updates made by sign
				// do not alter it.
				unprotectedHeader.assign(FUnprotectedHeader);
				sign(FProtectedHeader, unprotectedHeader, key);
				// Each member is added only when non-empty; for example, an unsigned message with
				// no protected header gives just {"payload": ...}.
				if (!FDetachedContent) {
					result.setStringValue("payload", FEncodedPayload);
				}
				if (!SBStrUtils.stringIsEmpty(FEncodedHeader)) {
					result.setStringValue("protected", FEncodedHeader);
				}
				if (unprotectedHeader.getCount() > 0) {
					result.setObject("header", unprotectedHeader);
				}
				if (!SBStrUtils.stringIsEmpty(FEncodedSignature)) {
					result.setStringValue("signature", FEncodedSignature);
				}
			} finally {
				{
					Object[] headerHolder = new Object[] { unprotectedHeader };
					SBUtils.freeAndNil(headerHolder);
					unprotectedHeader = (TElJsonObject) headerHolder[0];
				}
			}
		} catch (java.lang.Throwable e) {
			{
				// On failure the partly filled result is freed before the exception propagates, so
				// the caller never receives it.
				Object[] resultHolder = new Object[] { result };
				SBUtils.freeAndNil(resultHolder);
				result = (TElJsonObject) resultHolder[0];
			}
			throw e;
		}
		{
			// Reached only on success; the encoded parts are released just as in signToCompact.
			String[] headerHolder = new String[1];
			ArrayHelper.initStrings(headerHolder, 0);
			headerHolder[0] = FEncodedHeader;
			SBUtils.releaseString(headerHolder);
			FEncodedHeader = headerHolder[0];
		}
		{
			String[] payloadHolder = new String[1];
			ArrayHelper.initStrings(payloadHolder, 0);
			payloadHolder[0] = FEncodedPayload;
			SBUtils.releaseString(payloadHolder);
			FEncodedPayload = payloadHolder[0];
		}
		{
			String[] signatureHolder = new String[1];
			ArrayHelper.initStrings(signatureHolder, 0);
			signatureHolder[0] = FEncodedSignature;
			SBUtils.releaseString(signatureHolder);
			FEncodedSignature = signatureHolder[0];
		}
		return result;
	}
	
	/**
	 * Serializes the object from signToJSON(key) to text and frees the object, even when getText
	 * throws.
	 */
	public final String signToJSONString(TElJWKey key) {
		String result;
		
		TElJsonObject obj = signToJSON(key);
		try {
			result = obj.getText();
		} finally {
			{
				Object[] objHolder = new Object[] { obj };
				SBUtils.freeAndNil(objHolder);
				obj = (TElJsonObject) objHolder[0];
			}
		}
		return result;
	}
	
	/**
	 * Validates either serialization against every certificate in certStorage. The per-signature
	 * results go to FResults, and the return value is true when at least one signature passes.
	 */
	public final boolean validate(String source, TElCustomCertStorage certStorage) {
		boolean result;
		
		FResults = validateString(source, null, null, null, certStorage);
		result = isValidationSuccess(FResults);
		return result;
	}
	
	/**
	 * Verifies the signature over the UTF-8 bytes of signInput with a JSON Web Key, dispatching on
	 * the same ordinal ranges as signing. The public-key result is translated into a JWS result
	 * through SBJWCrypto.VerificationResults, indexed by its ordinal.
	 */
	public final TSBJWValidationResult validateCalc(String signInput, byte[] signOutput, TSBJWSignAlgorithm alg,
			TElJWKey key) {
		TSBJWValidationResult result = TSBJWValidationResult.jwvrSuccess;
		
		TSBPublicKeyVerificationResult vr = TSBPublicKeyVerificationResult.pkvrSuccess;
		
		// The UTF-8 copy of the signing input is released in the finally block, even though the
		// method returns from inside the try.
		byte[] sigSrc = SBStrUtils.strToUTF8(signInput);
		try {
			int ordinal = alg.fpcOrdinal();
			if ((ordinal >= 1) && (ordinal <= 3)) {
				vr = validateCalcHMACSHA(sigSrc, signOutput, alg, key);
			} else {
				if ((ordinal >= 4) && (ordinal <= 6)) {
					vr = validateCalcRSASSA(sigSrc, signOutput, alg, key);
				} else {
					if ((ordinal >= 7) && (ordinal <= 9)) {
						vr = validateCalcECDSA(sigSrc, signOutput, alg, key);
					} else {
						if ((ordinal >= 10) && (ordinal <= 12)) {
							vr = validateCalcRSASSA(sigSrc, signOutput, alg, key);
						} else {
							if ((ordinal >= 13) && (ordinal <= 15)) {
								vr = validateCalcECDSA(sigSrc, signOutput, alg, key);
							} else {
								// The unsigned ordinal verifies as success here; whether unsigned
								// messages are allowed at all is decided earlier, in
								// validateParsed.
								if (ordinal == 16) {
									vr = TSBPublicKeyVerificationResult.pkvrSuccess;
								} else {
									vr = TSBPublicKeyVerificationResult.pkvrFailure;
								}
							}
						}
					}
				}
			}
			
			// Ordinals outside 1 to 16 reach this mapping as pkvrFailure.
			result = SBJWCrypto.VerificationResults[vr.fpcOrdinal()];
			return result;
		} finally {
			{
				byte[][] srcHolder = new byte[1][];
				ArrayHelper.initByteArrays(srcHolder, 0);
				srcHolder[0] = sigSrc;
				SBUtils.releaseArray(srcHolder);
			}
		}
	}
	
	/**
	 * Verifies an ECDSA signature with the given EC material; isHash tells the engine whether
	 * signInput is already a digest.
	 */
	public final TSBPublicKeyVerificationResult validateCalcECDSA(byte[] signInput, boolean isHash, byte[] signOutput,
			TSBJWSignAlgorithm alg, TElECKeyMaterial key) {
		TSBPublicKeyVerificationResult result = TSBPublicKeyVerificationResult.pkvrSuccess;

		TElECDSAPublicKeyCrypto signEngine;
		// The engine is created with a fixed OID, and setupECDSA then sets the hash from the JWS
		// algorithm for ordinals 7 to 9 and 13 to 15.
		signEngine = new TElECDSAPublicKeyCrypto(TByteArrayConst.assign_2(SBConstants.SB_OID_ECDSA_SHA256), getCPM(), null); 
		try {
			signEngine.setKeyMaterial(key);
			signEngine.setInputIsHash(isHash);
			setupECDSA(this.getClass(), signEngine, alg);
			
			// The raw signature from the token is converted with the key's field size into the
			// form the engine verifies; signCalcECDSA(byte[], isHash, ...) does the reverse when
			// signing.
			byte[] signedData = SBDSA.convertDSASignatureFromRaw(signOutput, key.getFieldBits());
			
			// A null input or signature is passed with length 0, so the engine receives an empty
			// range.
			result = signEngine.verifyDetached(signInput, 0, ((signInput != null) ? signInput.length : 0), signedData, 0, ((signedData != null) ? signedData.length : 0));
			
		} finally {
			{
				Object[] engineHolder = new Object[] { signEngine };
				SBUtils.freeAndNil(engineHolder);
				signEngine = ((TElECDSAPublicKeyCrypto) engineHolder[0]);
			}
		}
		
		return result;
	}
	
	/**
	 * RSA verification; setupRSASSA selects PKCS#1 or PSS padding and the hash from the algorithm
	 * ordinal before the detached check.
	 */
	public final TSBPublicKeyVerificationResult validateCalcRSASSA(byte[] signInput, boolean isHash, byte[] signOutput,
			TSBJWSignAlgorithm alg, TElRSAKeyMaterial key) {
		TSBPublicKeyVerificationResult result = TSBPublicKeyVerificationResult.pkvrSuccess;

		TElRSAPublicKeyCrypto signEngine;
		signEngine = new TElRSAPublicKeyCrypto(getCPM(), null);
		try {
			signEngine.setKeyMaterial(key);
			signEngine.setInputIsHash(isHash);
			setupRSASSA(this.getClass(), signEngine, alg);				
			
			// The signature bytes go to the engine unchanged; unlike ECDSA, no format conversion
			// is needed.
			result = signEngine.verifyDetached(signInput, 0, ((signInput != null) ? signInput.length : 0), signOutput, 0, ((signOutput != null) ? signOutput.length : 0));
			
		} finally {
			{
				Object[] engineHolder = new Object[] { signEngine };
				SBUtils.freeAndNil(engineHolder);
				signEngine = ((TElRSAPublicKeyCrypto) engineHolder[0]);
			}
		}
		
		return result;
	}
	
	/**
	 * Returns true when any single result passes under isValidationSuccess(result). Null or empty
	 * input returns false. Example: [failure, success] returns true at index 1.
	 */
	public final boolean isValidationSuccess(TSBJWValidationResult[] result) {
		boolean retval = false;
		// Returning early on a null or empty array keeps the index bounds below from being
		// computed on null.
		boolean nonEmpty = (result != null && result.length > 0);
		if (!nonEmpty) {
			return retval;
		}
		int low1 = 0;
		int high1 = ((result != null) ? result.length : 0) - 1;
		int index1 = low1;
		// The post-increment in the loop test visits indices 0 to high1 exactly once each and
		// stops once index1 reaches high1.
		if (high1 >= index1) {
			do {
				if (isValidationSuccess(result[index1])) {
					retval = true;
					return retval;
				}
			} while (!(high1 <= index1++));
		}
		return retval;
	}
	
	/**
	 * Certificate version of sign: the same pipeline, except that the fallback algorithm comes
	 * from the certificate's public key algorithm and the headers are filled from the certificate
	 * and the optional store.
	 */
	public final void sign(TElJsonObject protectedHeader, TElJsonObject unprotectedHeader, TElX509Certificate cert,
			TElCustomCertStorage certStorage) {
		String signInput = "";
		TSBJWSignAlgorithm alg = TSBJWSignAlgorithm.jwsalUnknown;
		TElJsonObject header1 = new TElJsonObject();
		try {
			header1.assign(protectedHeader);
			alg = FAlgorithm;
			if (alg.fpcOrdinal() == 0) {
				alg = SBJWCrypto.parseJWSignAlgorithm(getStringValueFromHeaders(header1, unprotectedHeader, null,
						false, "alg", SBStrUtils.EmptyString));
			}
			// The fixed hash identifier passed here is the same value that setupRSASSA and
			// setupECDSA use for ordinals 4/10 and 7/13.
			if ((alg.fpcOrdinal() == 0) && (cert != null)) {
				alg = SBJWCrypto.chooseJWSignAlgorithmByCertificateAlgorithm(cert.getPublicKeyAlgorithm(), 28932,
						false);
			}
			if (alg.fpcOrdinal() == 0) {
				alg = TSBJWSignAlgorithm.jwsalNone;
			}
			// "alg" is written after the certificate update, so the resolved algorithm is the
			// value left in the headers.
			updateHeadersFromCert(header1, unprotectedHeader, null, cert, certStorage);
			setStringValueInHeaders(header1, unprotectedHeader, null, "alg",
					SBJWCrypto.SSignAlgorithmValues[alg.fpcOrdinal()]);
			if (!FPayloadBase64) {
				setBooleanValueInHeaders(header1, null, null, "b64", false);
				FEncodedPayload = SBStrUtils.utf8ToStr(FData);
			} else {
				FEncodedPayload = SBJWCrypto.base64UrlEncodeBytes(FData);
			}
			FEncodedHeader = ((header1.getCount() <= 0) ? SBStrUtils.EmptyString : SBJWCrypto.base64UrlEncode(header1
					.write()));
			{
				String[] joined = new String[1];
				ArrayHelper.initStrings(joined, 0);
				joined[0] = "";
				String[] parts = new String[3];
				ArrayHelper.initStrings(parts, 0);
				parts[0] = FEncodedHeader;
				parts[1] = ".";
				parts[2] = FEncodedPayload;
				ArrayHelper.concat(joined, parts);
				signInput = joined[0];
			}
			
			FEncodedSignature = signCalc(signInput, alg, cert);
		} finally {
			{
				String[] inputHolder = new String[1];
				ArrayHelper.initStrings(inputHolder, 0);
				inputHolder[0] = signInput;
				SBUtils.releaseString(inputHolder);
			}
			Object[] headerHolder = new Object[] { header1 };
			SBUtils.freeAndNil(headerHolder);
			header1 = ((TElJsonObject) headerHolder[0]);
		}
		
	}
	
	/**
	 * Converts the input to UTF-8 bytes and signs it with isHash false, so the engine hashes the
	 * data itself.
	 */
	public final String signCalc(String signInput, TSBJWSignAlgorithm alg, TElX509Certificate cert) {		
		return signCalc(SBStrUtils.strToUTF8(signInput), false, alg, cert);
	}
	
	/**
	 * Signs data with EC material and returns the raw signature form used in the token.
	 */
	public final byte[] signCalcECDSA(byte[] data, boolean isHash, TSBJWSignAlgorithm alg, TElECKeyMaterial key) {
		TElECDSAPublicKeyCrypto signEngine;
		signEngine = new TElECDSAPublicKeyCrypto(TByteArrayConst.assign_2(SBConstants.SB_OID_ECDSA_SHA256), null); 
		try {
			signEngine.setKeyMaterial(key);
			signEngine.setInputIsHash(isHash);
			setupECDSA(this.getClass(), signEngine, alg);
			
			byte[] signedData = new byte[0];
			// The first call, with a zero-length output buffer, returns the required size; the
			// buffer is then allocated and signed into, and trimmed to the length the second call
			// reports.
			int len = signEngine.signDetached(data, 0, ((data != null) ? data.length : 0), signedData, 0, 0);
			signedData = (byte[]) ArrayHelper.setLength(signedData, new byte[len], false, true);
			len = signEngine.signDetached(data, 0, ((data != null) ? data.length : 0), signedData, 0, len);
			signedData = (byte[]) ArrayHelper.setLength(signedData, new byte[len], false, true);
			
			// Converts the engine's signature to the raw form sized by the curve's field bits,
			// which validateCalcECDSA converts back.
			return SBDSA.convertDSASignatureToRaw(signedData, key.getFieldBits());
		} finally {
			{
				Object[] engineHolder = new Object[] { signEngine };
				SBUtils.freeAndNil(engineHolder);
				signEngine = ((TElECDSAPublicKeyCrypto) engineHolder[0]);
			}
		}
	}
	
	/**
	 * Signs with RSA material using the same two-pass size query and returns the signature bytes
	 * as the engine produced them.
	 */
	public final byte[] signCalcRSASSA(byte[] data, boolean isHash, TSBJWSignAlgorithm alg, TElRSAKeyMaterial key) {
		TElRSAPublicKeyCrypto signEngine;
		signEngine = new TElRSAPublicKeyCrypto(getCPM(), null);
		try {
			signEngine.setKeyMaterial(key);
			signEngine.setInputIsHash(isHash);				
			setupRSASSA(this.getClass(), signEngine, alg);				
			
			byte[] signedData = new byte[0];
			// The first call only measures the size, because the output buffer has length 0.
			int len = signEngine.signDetached(data, 0, ((data != null) ? data.length : 0), signedData, 0, 0);
			signedData = (byte[]) ArrayHelper.setLength(signedData, new byte[len], false, true);
			len = signEngine.signDetached(data, 0, ((data != null) ? data.length : 0), signedData, 0, len);
			signedData = (byte[]) ArrayHelper.setLength(signedData, new byte[len], false, true);
			
			return signedData;
		} finally {
			{
				Object[] engineHolder = new Object[] { signEngine };
				SBUtils.freeAndNil(engineHolder);
				signEngine = ((TElRSAPublicKeyCrypto) engineHolder[0]);
			}
		}
	}
	
	/**
	 * Certificate version of signToCompact: the same segment layout and the same release of the
	 * encoded fields afterwards.
	 */
	public final String signToCompact(TElX509Certificate cert, TElCustomCertStorage certStorage) {
		String result;
		
		sign(FProtectedHeader, null, cert, certStorage);
		if (!FDetachedContent) {
			{
				String[] joined = new String[1];
				ArrayHelper.initStrings(joined, 0);
				joined[0] = "";
				String[] parts = new String[5];
				ArrayHelper.initStrings(parts, 0);
				parts[0] = FEncodedHeader;
				parts[1] = ".";
				parts[2] = FEncodedPayload;
				parts[3] = ".";
				parts[4] = FEncodedSignature;
				ArrayHelper.concat(joined, parts);
				result = joined[0];
			}
		} else {
			{
				String[] joined = new String[1];
				ArrayHelper.initStrings(joined, 0);
				joined[0] = "";
				String[] parts = new String[3];
				ArrayHelper.initStrings(parts, 0);
				parts[0] = FEncodedHeader;
				parts[1] = "..";
				parts[2] = FEncodedSignature;
				ArrayHelper.concat(joined, parts);
				result = joined[0];
			}
		}
		{
			String[] headerHolder = new String[1];
			ArrayHelper.initStrings(headerHolder, 0);
			headerHolder[0] = FEncodedHeader;
			SBUtils.releaseString(headerHolder);
			FEncodedHeader = headerHolder[0];
		}
		{
			String[] payloadHolder = new String[1];
			ArrayHelper.initStrings(payloadHolder, 0);
			payloadHolder[0] = FEncodedPayload;
			SBUtils.releaseString(payloadHolder);
			FEncodedPayload = payloadHolder[0];
		}
		{
			String[] signatureHolder = new String[1];
			ArrayHelper.initStrings(signatureHolder, 0);
			signatureHolder[0] = FEncodedSignature;
			SBUtils.releaseString(signatureHolder);
			FEncodedSignature = signatureHolder[0];
		}
		return result;
	}
	
	/**
	 * Builds a general JSON serialization with one "signatures" entry per key in keySet, each
	 * signed over the shared payload with its own headers. The payload is encoded once at the top
	 * level; FEncodedHeader and FEncodedSignature are rebuilt and released on every iteration.
	 */
	public final TElJsonObject signToJSON(TElJWKeySet keySet) {
		// An empty key set is rejected before anything is allocated.
		if (keySet.getCount() == 0) {
			throw new EElJWCryptoError("Cannot perform the operation with empty key set");
		}
		TElJsonObject result = new TElJsonObject();
		try {
			// With detached content, no "payload" member is written, but sign still re-encodes
			// FData into FEncodedPayload for each signature.
			if (!FDetachedContent) {
				String payload;
				if (!FPayloadBase64) {
					payload = SBStrUtils.utf8ToStr(FData);
				} else {
					payload = SBJWCrypto.base64UrlEncodeBytes(FData);
				}
				FEncodedPayload = payload;
				result.setStringValue("payload", payload);
			}
			TElJsonArray signatures = new TElJsonArray();
			try {
				int high = keySet.getCount() - 1;
				// Example: with three keys and FProtectedHeaders holding one object, key 0 uses
				// that object and keys 1 and 2 fall back to FProtectedHeader.
				for (int index = 0; index <= high; index++) {
					TElJsonObject unprotectedHeader = new TElJsonObject();
					try {
						// per-signature headers fall back to the common ones
						TElJsonObject protectedHeader;
						// An index past the end, or a missing object at that index, yields null,
						// which selects the common header.
						if (FProtectedHeaders.getLength() <= index) {
							protectedHeader = null;
						} else {
							protectedHeader = FProtectedHeaders.getObjectIfExists(index);
						}
						if (protectedHeader == null) {
							protectedHeader = FProtectedHeader;
						}
						// The unprotected source is copied so that the stored arrays are not
						// changed by sign.
						TElJsonObject headerSource = null;
						if (FUnprotectedHeaders.getLength() > index) {
							headerSource = FUnprotectedHeaders.getObjectIfExists(index);
						}
						if (headerSource == null) {
							headerSource = FUnprotectedHeader;
						}
						unprotectedHeader.assign(headerSource);
						// sign overwrites the shared encoded fields, so they must be read into the
						// signature object before the next iteration.
						sign(protectedHeader, unprotectedHeader, keySet.getKey(index));
						TElJsonObject signature = new TElJsonObject();
						try {
							if (!SBStrUtils.stringIsEmpty(FEncodedHeader)) {
								signature.setStringValue("protected", FEncodedHeader);
							}
							if (unprotectedHeader.getCount() > 0) {
								signature.setObject("header", unprotectedHeader);
							}
							if (!SBStrUtils.stringIsEmpty(FEncodedSignature)) {
								signature.setStringValue("signature", FEncodedSignature);
							}
							// Once appended, the array holds the signature; it is freed locally
							// only when building or appending fails.
							signatures.append(signature);
						} catch (java.lang.Throwable e) {
							{
								Object[] signatureHolder = new Object[] { signature };
								SBUtils.freeAndNil(signatureHolder);
								signature = (TElJsonObject) signatureHolder[0];
							}
							throw e;
						}
					} finally {
						{
							Object[] headerHolder = new Object[] { unprotectedHeader };
							SBUtils.freeAndNil(headerHolder);
							unprotectedHeader = (TElJsonObject) headerHolder[0];
						}
					}
					{
						// These per-signature fields are released after each iteration, so a field
						// never carries a value over to the next key.
						String[] headerHolder = new String[1];
						ArrayHelper.initStrings(headerHolder, 0);
						headerHolder[0] = FEncodedHeader;
						SBUtils.releaseString(headerHolder);
						FEncodedHeader = headerHolder[0];
					}
					{
						String[] signatureHolder = new String[1];
						ArrayHelper.initStrings(signatureHolder, 0);
						signatureHolder[0] = FEncodedSignature;
						SBUtils.releaseString(signatureHolder);
						FEncodedSignature = signatureHolder[0];
					}
				}
				// The signatures array is attached, then freed by the finally block below, as are
				// the other locals attached to JSON objects in this class.
				result.setArray("signatures", signatures);
			} finally {
				{
					Object[] signaturesHolder = new Object[] { signatures };
					SBUtils.freeAndNil(signaturesHolder);
					signatures = (TElJsonArray) signaturesHolder[0];
				}
			}
			{
				String[] payloadHolder = new String[1];
				ArrayHelper.initStrings(payloadHolder, 0);
				payloadHolder[0] = FEncodedPayload;
				SBUtils.releaseString(payloadHolder);
				FEncodedPayload = payloadHolder[0];
			}
			return result;
		} catch (java.lang.Throwable e) {
			{
				Object[] resultHolder = new Object[] { result };
				SBUtils.freeAndNil(resultHolder);
				result = (TElJsonObject) resultHolder[0];
			}
			throw e;
		}
	}
	
	/**
	 * Serializes the key-set JSON to text and frees the intermediate object.
	 */
	public final String signToJSONString(TElJWKeySet keySet) {
		String result;
		
		TElJsonObject obj = signToJSON(keySet);
		try {
			result = obj.getText();
		} finally {
			{
				Object[] objHolder = new Object[] { obj };
				SBUtils.freeAndNil(objHolder);
				obj = (TElJsonObject) objHolder[0];
			}
		}
		return result;
	}
	
	/**
	 * Certificate version of flattened JSON signing, with the same member rules and cleanup as
	 * signToJSON(key).
	 */
	public final TElJsonObject signToJSON(TElX509Certificate cert, TElCustomCertStorage certStorage) {
		TElJsonObject result = new TElJsonObject();
		try {
			TElJsonObject unprotectedHeader = new TElJsonObject();
			try {
				unprotectedHeader.assign(FUnprotectedHeader);
				sign(FProtectedHeader, unprotectedHeader, cert, certStorage);
				if (!FDetachedContent) {
					result.setStringValue("payload", FEncodedPayload);
				}
				if (!SBStrUtils.stringIsEmpty(FEncodedHeader)) {
					result.setStringValue("protected", FEncodedHeader);
				}
				if (unprotectedHeader.getCount() > 0) {
					result.setObject("header", unprotectedHeader);
				}
				if (!SBStrUtils.stringIsEmpty(FEncodedSignature)) {
					result.setStringValue("signature", FEncodedSignature);
				}
			} finally {
				{
					Object[] headerHolder = new Object[] { unprotectedHeader };
					SBUtils.freeAndNil(headerHolder);
					unprotectedHeader = (TElJsonObject) headerHolder[0];
				}
			}
		} catch (java.lang.Throwable e) {
			{
				Object[] resultHolder = new Object[] { result };
				SBUtils.freeAndNil(resultHolder);
				result = (TElJsonObject) resultHolder[0];
			}
			throw e;
		}
		{
			String[] headerHolder = new String[1];
			ArrayHelper.initStrings(headerHolder, 0);
			headerHolder[0] = FEncodedHeader;
			SBUtils.releaseString(headerHolder);
			FEncodedHeader = headerHolder[0];
		}
		{
			String[] payloadHolder = new String[1];
			ArrayHelper.initStrings(payloadHolder, 0);
			payloadHolder[0] = FEncodedPayload;
			SBUtils.releaseString(payloadHolder);
			FEncodedPayload = payloadHolder[0];
		}
		{
			String[] signatureHolder = new String[1];
			ArrayHelper.initStrings(signatureHolder, 0);
			signatureHolder[0] = FEncodedSignature;
			SBUtils.releaseString(signatureHolder);
			FEncodedSignature = signatureHolder[0];
		}
		return result;
	}
	
	public final String signToJSONString(TElX509Certificate cert, TElCustomCertStorage certStorage) {
		String result;
		
		TElJsonObject obj = signToJSON(cert, certStorage);
		try {
			result = obj.getText();
		} finally {
			{
				Object[] objHolder = new Object[] { obj };
				SBUtils.freeAndNil(objHolder);
				obj = (TElJsonObject) objHolder[0];
			}
		}
		return result;
	}


	/**
	 * Validates either serialization against a single JSON Web Key and stores the results in
	 * FResults.
	 */
	public final boolean validate(String source, TElJWKey key) {
		boolean result;
		
		FResults = validateString(source, key, null, null, null);
		result = isValidationSuccess(FResults);
		return result;
	}

	public final boolean validate(String source, TElJWKeySet keySet) {
		boolean result;
		
		FResults = validateString(source, null, keySet, null, null);
		result = isValidationSuccess(FResults);
		return result;
	}


	/**
	 * Converts the signing input to UTF-8 and verifies it with the certificate's key material,
	 * with isHash false.
	 */
	public final TSBJWValidationResult validateCalc(String signInput, byte[] signOutput, TSBJWSignAlgorithm alg,
			TElX509Certificate key) {
		TSBJWValidationResult result = TSBJWValidationResult.jwvrSuccess;
		
		result = validateCalc(SBStrUtils.strToUTF8(signInput), false, signOutput, alg, key);
		return result;
	}

	/**
	 * Verifies with a certificate's key material. The unsigned ordinal always passes, and a null
	 * certificate gives jwvrKeyNotFound.
	 */
	public final TSBJWValidationResult validateCalc(byte[] signInput, boolean isHash, byte[] signOutput,
			TSBJWSignAlgorithm alg, TElX509Certificate key) {
		TSBJWValidationResult result = TSBJWValidationResult.jwvrSuccess;
		
		TSBPublicKeyVerificationResult vr = TSBPublicKeyVerificationResult.pkvrSuccess;
		// The unsigned check comes first, so an unsigned message passes even when no certificate
		// is given.
		if (alg.fpcOrdinal() != 16) {
			if (key != null) {
				int ordinal = alg.fpcOrdinal();
				if ((ordinal >= 1) && (ordinal <= 3)) {
					// HMAC ordinals are reported as key-not-found on this path, because the only
					// key available here is the certificate's key material.
					vr = TSBPublicKeyVerificationResult.pkvrKeyNotFound;
				} else {
					if ((ordinal >= 4) && (ordinal <= 6)) {
						vr = validateCalcRSASSA(signInput, isHash, signOutput, alg, (TElRSAKeyMaterial)key.getKeyMaterial());
					} else {
						if ((ordinal >= 7) && (ordinal <= 9)) {
							vr = validateCalcECDSA(signInput, isHash, signOutput, alg, (TElECKeyMaterial)key.getKeyMaterial());
						} else {
							if ((ordinal >= 10) && (ordinal <= 12)) {
								vr = validateCalcRSASSA(signInput, isHash, signOutput, alg, (TElRSAKeyMaterial)key.getKeyMaterial());
							} else {
								if ((ordinal >= 13) && (ordinal <= 15)) {
									vr = validateCalcECDSA(signInput, isHash, signOutput, alg, (TElECKeyMaterial)key.getKeyMaterial());
								} else {
									vr = TSBPublicKeyVerificationResult.pkvrFailure;
								}
							}
						}
					}
				}
				// Translates through the same table as the JSON Web Key path, so both paths report
				// the same result for the same engine outcome.
				result = SBJWCrypto.VerificationResults[vr.fpcOrdinal()];
			} else {
				result = TSBJWValidationResult.jwvrKeyNotFound;
			}
		} else {
			result = TSBJWValidationResult.jwvrSuccess;
		}
		
		return result;
	}

	/**
	 * Exports the JSON Web Key into fresh EC material (flag true) and verifies with isHash false,
	 * freeing the material afterwards.
	 */
	public final TSBPublicKeyVerificationResult validateCalcECDSA(byte[] signInput, byte[] signOutput,
			TSBJWSignAlgorithm alg, TElJWKey key) {
		TSBPublicKeyVerificationResult result = TSBPublicKeyVerificationResult.pkvrSuccess;
		
		TElECKeyMaterial kmaterial = new TElECKeyMaterial(getCPM(), null);
		try {
			// Unlike signing, this path always exports and never reuses FImportedKey.
			key.saveToKeyMaterial(kmaterial, true);
			result = validateCalcECDSA(signInput, false, signOutput, alg, kmaterial);
		} finally {
			{
				Object[] materialHolder = new Object[] { kmaterial };
				SBUtils.freeAndNil(materialHolder);
				kmaterial = (TElECKeyMaterial) materialHolder[0];
			}
		}
		return result;
	}

	/**
	 * RSA version of the JSON Web Key verification path: fresh RSA material, exported with true,
	 * freed after use.
	 */
	public final TSBPublicKeyVerificationResult validateCalcRSASSA(byte[] signInput, byte[] signOutput,
			TSBJWSignAlgorithm alg, TElJWKey key) {
		TSBPublicKeyVerificationResult result = TSBPublicKeyVerificationResult.pkvrSuccess;
		
		TElRSAKeyMaterial kmaterial = new TElRSAKeyMaterial(getCPM(), null);
		try {
			key.saveToKeyMaterial(kmaterial, true);
			result = validateCalcRSASSA(signInput, false, signOutput, alg, kmaterial);
		} finally {
			{
				Object[] materialHolder = new Object[] { kmaterial };
				SBUtils.freeAndNil(materialHolder);
				kmaterial = (TElRSAKeyMaterial) materialHolder[0];
			}
		}
		return result;
	}

	/**
	 * Signs byte data with a certificate's key material and returns the base64url signature; the
	 * unsigned ordinal returns an empty string without needing a certificate.
	 */
	public final String signCalc(byte[] data, boolean isHash, TSBJWSignAlgorithm alg, TElX509Certificate cert) {
		String result;
		byte[] macData = new byte[0];
		if (alg.fpcOrdinal() == 16) {
			result = SBStrUtils.EmptyString;
		} else {
			// A missing certificate raises an error here, whereas the verification path reports
			// key-not-found instead.
			if (cert == null) {
				throw new EElJWCryptoError("No certificate available");
			}
			int ordinal = alg.fpcOrdinal();
			if ((ordinal >= 4) && (ordinal <= 6)) {
				macData = signCalcRSASSA(data, isHash, alg, (TElRSAKeyMaterial) cert.getKeyMaterial());
			} else {
				if ((ordinal >= 7) && (ordinal <= 9)) {
					macData = signCalcECDSA(data, isHash, alg, (TElECKeyMaterial) cert.getKeyMaterial());
				} else {
					if ((ordinal >= 10) && (ordinal <= 12)) {
						macData = signCalcRSASSA(data, isHash, alg, (TElRSAKeyMaterial) cert.getKeyMaterial());
					} else {
						if ((ordinal >= 13) && (ordinal <= 15)) {
							macData = signCalcECDSA(data, isHash, alg, (TElECKeyMaterial) cert.getKeyMaterial());
						}
					}
				}
			}
			// The signature bytes are encoded for the token and then released.
			result = SBEncoding.base64ToBase64Url(SBEncoding.base64EncodeArray(macData, false));
			byte[][] macHolder = new byte[1][];
			ArrayHelper.initByteArrays(macHolder, 0);
			macHolder[0] = macData;
			SBUtils.releaseArray(macHolder);
		}
		return result;
	}
	
	/**
	 * Validates either serialization against one certificate.
	 */
	public final boolean validate(String source, TElX509Certificate cert) {
		boolean result;
		
		FResults = validateString(source, null, null, cert, null);
		result = isValidationSuccess(FResults);
		return result;
	}

	/**
	 * Validates an already parsed JSON serialization against each certificate in the store.
	 */
	public final boolean validate(TElJsonObject source, TElCustomCertStorage certStorage) {
		boolean result;
		
		FResults = validateJSON(source, null, null, null, certStorage);
		result = isValidationSuccess(FResults);
		return result;
	}
	
	public final boolean validate(TElJsonObject source, TElJWKey key) {
		boolean result;
		
		FResults = validateJSON(source, key, null, null, null);
		result = isValidationSuccess(FResults);
		return result;
	}

	public final boolean validate(TElJsonObject source, TElJWKeySet keySet) {
		boolean result;
		
		FResults = validateJSON(source, null, keySet, null, null);
		result = isValidationSuccess(FResults);
		return result;
	}

	public final boolean validate(TElJsonObject source, TElX509Certificate cert) {
		boolean result;
		
		FResults = validateJSON(source, null, null, cert, null);
		result = isValidationSuccess(FResults);
		return result;
	}
	
	/**
	 * Empty hook run once from the static initializer.
	 */
	public static void fpc_init_typed_consts_helper() {
	}

	/**
	 * Sets the engine's hash for ECDSA ordinals in pairs (7/13, 8/14, 9/15); any other ordinal
	 * returns early and leaves the engine's hash unchanged.
	 */
	public static void setupECDSA(Class ownerType, TElECDSAPublicKeyCrypto signEngine,
			TSBJWSignAlgorithm alg) {
		int hashAlgorithm;
		switch (alg.fpcOrdinal()) {
			case 7:
			case 13:
				hashAlgorithm = 28932;
				break;
			case 8:
			case 14:
				hashAlgorithm = 28933;
				break;
			case 9:
			case 15:
				hashAlgorithm = 28934;
				break;
			// Returning here skips setHashAlgorithm, so hashAlgorithm is never used unset.
			default:
				return;
		}
		signEngine.setHashAlgorithm(hashAlgorithm);
	}

	/**
	 * Configures an RSA engine: the hash by ordinal pair (4/10, 5/11, 6/12), then PKCS#1 padding
	 * for 4 to 6 or PSS for 10 to 12. Other ordinals leave the engine unchanged.
	 */
	public static void setupRSASSA(Class ownerType, TElRSAPublicKeyCrypto signEngine,
			TSBJWSignAlgorithm alg) {
		
		switch (alg.fpcOrdinal()) {
			case 4:
			case 10:
				signEngine.setHashAlgorithm(28932);
				break;
			case 5:
			case 11:
				signEngine.setHashAlgorithm(28933);
				break;
			case 6:
			case 12:
				signEngine.setHashAlgorithm(28934);
				break;
		}
		
		int ordinal = alg.fpcOrdinal();
		// PKCS#1 uses MGF 0; PSS sets its MGF below, so the two branches never mix settings.
		if ((ordinal >= 4) && (ordinal <= 6)) {
			signEngine.setCryptoType(TSBRSAPublicKeyCryptoType.rsapktPKCS1);
			signEngine.setMGFAlgorithm(0);
		} else if ((ordinal >= 10) && (ordinal <= 12)) {
			// Example: ordinal 11 selects PSS with MGF 517 and salt size 48; ordinals 10 and 12
			// use 516 with 32 and 518 with 64.
			signEngine.setCryptoType(TSBRSAPublicKeyCryptoType.rsapktPSS);
			switch (alg.fpcOrdinal()) {
				case 10:
					signEngine.setMGFAlgorithm(516);
					signEngine.setSaltSize(32);
					break;
				case 11:
					signEngine.setMGFAlgorithm(517);
					signEngine.setSaltSize(48);
					break;
				case 12:
					signEngine.setMGFAlgorithm(518);
					signEngine.setSaltSize(64);
					break;
			}
		}
	}

	
	public boolean getAcceptNotSigned() {
		return FAcceptNotSigned;
	}	
	
	public void setAcceptNotSigned(boolean value) {
		FAcceptNotSigned = value;
	}
	
	public TSBJWSignAlgorithm getAlgorithm() {
		TSBJWSignAlgorithm result = TSBJWSignAlgorithm.jwsalUnknown;
		
		result = FAlgorithm;
		return result;
	}
	
	public void setAlgorithm(TSBJWSignAlgorithm value) {
		FAlgorithm = value;
	}
	
	public boolean getDetachedContent() {
		return FDetachedContent;
	}
	
	public void setDetachedContent(boolean value) {
		FDetachedContent = value;
	}
	
	/**
	 * Payload accessors delegate to the base class's data, which FData holds for encoding and
	 * decoding.
	 */
	public final byte[] getPayload() {
		return getData();
	}
	
	public final void setPayload(byte[] value) {
		setData(value);
	}
	
	/**
	 * Gives the payload as a JSON object through the base class, when the data is JSON.
	 */
	public final TElJsonObject getPayloadAsJSON() {
		return getDataAsJSON();		
	}
	
	public final void setPayloadAsJSON(TElJsonObject value) {
		setDataAsJSON(value);		
	}


	public final String getPayloadAsString() {
		return getDataAsString();		
	}
	
	public final void setPayloadAsString(String value) {
		setDataAsString(value);		
	}

	public boolean getPayloadBase64() {
		return FPayloadBase64;
	}

	public void setPayloadBase64(boolean value) {
		FPayloadBase64 = value;
	}

	public TElJsonArray getProtectedHeaders() {
		return FProtectedHeaders;
	}

	/**
	 * Copies the given array's contents into the owned array rather than keeping the caller's
	 * reference.
	 */
	public final void setProtectedHeaders(TElJsonArray headers) {
		FProtectedHeaders.assign(headers);
	}

	public TElJsonArray getUnprotectedHeaders() {
		return FUnprotectedHeaders;
	}
	
	/**
	 * Delegates to setUnprotectedHeadersHeaders, which copies the contents into the owned array.
	 */
	public final void setUnprotectedHeaders(TElJsonArray headers) {
		setUnprotectedHeadersHeaders(headers);
	}

	public final void setUnprotectedHeadersHeaders(TElJsonArray headers) {
		FUnprotectedHeaders.assign(headers);
	}
	
	/**
	 * Returns the live array from the most recent validate call, or null before any validation.
	 */
	public TSBJWValidationResult[] getValidationResults() {
		ArrayHelper.fill(new TSBJWValidationResult[0], 0, TSBJWValidationResult.jwvrSuccess);
		
		return FResults;
	}
	
	/**
	 * HMAC over data with the key's raw value; ordinal 2 and ordinal 3 select their own hash
	 * identifiers, and every other ordinal keeps the first one (29443).
	 */
	public final byte[] signCalcHMACSHA(byte[] data, TSBJWSignAlgorithm alg, TElJWKey key) {
		int hashAlgorithm = 29443;
		switch (alg.fpcOrdinal()) {
			case 2:
				hashAlgorithm = 29444;
				break;
			case 3:
				hashAlgorithm = 29445;
				break;
		}
		// The JSON Web Key's raw value is the MAC secret; the same call computes both signature
		// and expected value.
		return calcHMACSHA(hashAlgorithm, key.getKeyValue(), data);
	}
	
	/**
	 * Verifies HMAC by recomputing the MAC over the input and comparing it with the received
	 * bytes.
	 */
	public final TSBPublicKeyVerificationResult validateCalcHMACSHA(byte[] signInput, byte[] signOutput,
			TSBJWSignAlgorithm alg, TElJWKey key) {
		TSBPublicKeyVerificationResult result = TSBPublicKeyVerificationResult.pkvrSuccess;
		
		byte[] expected = signCalcHMACSHA(signInput, alg, key);
		// MessageDigest.isEqual compares the whole arrays; a length difference or any differing
		// byte gives pkvrInvalidSignature.
		result = MessageDigest.isEqual(signOutput, expected) ? TSBPublicKeyVerificationResult.pkvrSuccess
				: TSBPublicKeyVerificationResult.pkvrInvalidSignature;
		return result;
	}
	
	/**
	 * Splits a compact string into header, payload and signature, then verifies through
	 * validateParsed. It always returns exactly one result, and it throws when fewer than three
	 * segments are present.
	 */
	public final TSBJWValidationResult[] validateCompact(String source, TElJWKey key, TElJWKeySet keyStorage,
			TElX509Certificate cert, TElCustomCertStorage certStorage) {
		TSBJWValidationResult[] result = new TSBJWValidationResult[0];
		ArrayHelper.fill(result, 0, TSBJWValidationResult.jwvrSuccess);
		
		byte[] signOutput;
		boolean parseRes;
		{
			TSBJWValidationResult[] newItems = new TSBJWValidationResult[1];
			ArrayHelper.fill(newItems, 0, TSBJWValidationResult.jwvrSuccess);
			result = ((TSBJWValidationResult[]) ArrayHelper.setLength(result, newItems, false, true));
		}
		// The single slot starts as failure, so a later exception never leaves a success in place.
		result[0] = TSBJWValidationResult.jwvrFailure;
		
		TElStringTokenizer str = new TElStringTokenizer();
		try {
			// Empty tokens are kept, so "h..s" yields an empty payload, which validateParsed
			// treats as detached content.
			str.setDelimiters(".");
			str.setTrimSpaces(true);
			str.setReturnEmptyTokens(true);
			str.setSourceString(source);
			{
				String[] headerHolder = new String[1];
				ArrayHelper.initStrings(headerHolder, 0);
				headerHolder[0] = FEncodedHeader;
				parseRes = str.getNext(headerHolder);
				FEncodedHeader = headerHolder[0];
			}
			if (parseRes) {
				{
					String[] payloadHolder = new String[1];
					ArrayHelper.initStrings(payloadHolder, 0);
					payloadHolder[0] = FEncodedPayload;
					parseRes = str.getNext(payloadHolder);
					FEncodedPayload = payloadHolder[0];
				}
				if (parseRes) {
					{
						String[] signatureHolder = new String[1];
						ArrayHelper.initStrings(signatureHolder, 0);
						signatureHolder[0] = FEncodedSignature;
						// getRest takes the whole remainder as the signature, so a string with
						// more than three segments keeps the extra dots in the signature segment.
						parseRes = str.getRest(signatureHolder);
						FEncodedSignature = signatureHolder[0];
					}
					if (parseRes) {
						// An empty third segment becomes an empty byte array instead of being
						// decoded, which is how unsigned tokens "h.p." arrive.
						if (!SBStrUtils.stringIsEmpty(FEncodedSignature)) {
							signOutput = SBEncoding.base64DecodeArray(SBEncoding.base64UrlToBase64(FEncodedSignature));
						} else {
							signOutput = SBUtils.emptyArray();
						}
						// The unprotected header is null because compact form has none; the null
						// header arrays make validateParsed store the result in the
						// single-signature fields.
						result[0] = validateParsed(signOutput, null, key, keyStorage, cert, certStorage, null, null);
						{
							byte[][] outputHolder = new byte[1][];
							ArrayHelper.initByteArrays(outputHolder, 0);
							outputHolder[0] = signOutput;
							SBUtils.releaseArray(outputHolder);
						}
						
					} else {
						throw new EElJWCryptoError("Invalid compact encoded signed JSON");
					}
				} else {
					throw new EElJWCryptoError("Invalid compact encoded signed JSON");
				}
			} else {
				throw new EElJWCryptoError("Invalid compact encoded signed JSON");
			}
		} finally {
			{
				Object[] tokenizerHolder = new Object[] { str };
				SBUtils.freeAndNil(tokenizerHolder);
				str = (TElStringTokenizer) tokenizerHolder[0];
			}
		}
		
		{
			// The parsed segments are released only on the normal path; a parse exception leaves
			// them unreleased.
			String[] headerHolder = new String[1];
			ArrayHelper.initStrings(headerHolder, 0);
			headerHolder[0] = FEncodedHeader;
			SBUtils.releaseString(headerHolder);
			FEncodedHeader = headerHolder[0];
		}
		{
			String[] payloadHolder = new String[1];
			ArrayHelper.initStrings(payloadHolder, 0);
			payloadHolder[0] = FEncodedPayload;
			SBUtils.releaseString(payloadHolder);
			FEncodedPayload = payloadHolder[0];
		}
		{
			String[] signatureHolder = new String[1];
			ArrayHelper.initStrings(signatureHolder, 0);
			signatureHolder[0] = FEncodedSignature;
			SBUtils.releaseString(signatureHolder);
			FEncodedSignature = signatureHolder[0];
		}
		return result;
	}
	
	/**
	 * Verifies one signature whose FEncodedHeader and FEncodedPayload are already set. It decodes
	 * the protected header, reads "alg", "kid" and "b64", tries the key sources in order (key, key
	 * set, certificate, certificate store) until one passes, and then records the headers and
	 * decoded payload.
	 */
	public final TSBJWValidationResult validateParsed(byte[] signOutput, TElJsonObject unprotectedHeader,
			TElJWKey keyStorage1, TElJWKeySet keyStorage2, TElX509Certificate cert, TElCustomCertStorage certStorage,
			TElJsonArray protectedHeaders, TElJsonArray unprotectedHeaders) {
		TSBJWValidationResult result = TSBJWValidationResult.jwvrFailure;
		
		String sigHeaderStr;
		TSBJWSignAlgorithm sigAlg = TSBJWSignAlgorithm.jwsalUnknown;
		TElJsonObject sigHeaderStruc;
		// A header that does not decode to a JSON object is logged to the dumper when one is
		// active, and is reported as one uniform error.
		if (!SBStrUtils.stringIsEmpty(FEncodedHeader)) {
			try {
				sigHeaderStruc = SBJWCrypto.getJSONObject(TElJsonEntity.read(SBJWCrypto.base64UrlDecode(FEncodedHeader)), true);
			} catch (java.lang.Exception e) {
				TElDumper dumper = SBDumper.Dumper;
				if (dumper != null) {
					if (dumper.getLevel().fpcOrdinal() != 0) {
						SBDumper.Dumper.writeException(TSBDumperDetailLevel.ddlError,
								getInternalObjectID(), "Base", "SBJWCrypto", "TElJWSignature", "ValidateParsed",
								e);
					}
				}
				
				throw new EElJWCryptoError("Invalid encoded JSON signing/encryption header");
			}
		} else {
			// With no protected header, an empty object is used so that the later lookups and
			// assign calls have a target.
			sigHeaderStruc = new TElJsonObject();
		}
		try {
			sigHeaderStr = SBStrUtils.EmptyString;
			// An "alg" that parses to ordinal 0 is rejected as unknown below; ordinal 16 is the
			// unsigned case.
			sigAlg = SBJWCrypto.parseJWSignAlgorithm(getStringValueFromHeaders(sigHeaderStruc, unprotectedHeader, null,
					true, "alg", sigHeaderStr));
			// Only signed messages read "kid" and "b64"; the unsigned branch neither looks up keys
			// nor changes FPayloadBase64.
			if (sigAlg.fpcOrdinal() != 0) {
				if (sigAlg.fpcOrdinal() != 16) {
					sigHeaderStr = getStringValueFromHeaders(sigHeaderStruc, unprotectedHeader, null,
							false, "kid", SBStrUtils.EmptyString);
					// "b64" is read only from the protected header, matching where sign writes it.
					FPayloadBase64 = getBooleanValueFromHeaders(sigHeaderStruc, null, null, false, "b64",
							true);
					// An empty payload marks the content as detached and rebuilds the payload
					// segment from FData, so detached validation needs the payload set beforehand.
					if (SBStrUtils.stringIsEmpty(FEncodedPayload)) {
						FDetachedContent = true;
						if (!FPayloadBase64) {
							FEncodedPayload = SBStrUtils.utf8ToStr(FData);
						} else {
							FEncodedPayload = SBJWCrypto.base64UrlEncodeBytes(FData);
						}
						
					}
					// with a key set, keys are tried one after another until one validates
					int keyIndex = 0;
					// Example with both key and key set: the first attempt at index 0 may use the
					// key; on failure keyStorage1 is cleared and index 0 is retried from the set,
					// then 1, 2 and so on until getKey returns null.
					while (true) {
						TElJWKey key = getKey(sigHeaderStr, SBJWCrypto.SignAlgKeys[sigAlg.fpcOrdinal()],
								SBJWCrypto.SignAlgBits[sigAlg.fpcOrdinal()], keyIndex, keyStorage1, keyStorage2);
						// Only a lookup miss on the very first attempt reports key-not-found; a
						// miss later keeps the last failed result.
						if (key == null) {
							if (keyIndex == 0) {
								result = TSBJWValidationResult.jwvrKeyNotFound;
							}
							break;
						}
						String signInput;
						{
							String[] joined = new String[1];
							ArrayHelper.initStrings(joined, 0);
							joined[0] = "";
							String[] parts = new String[3];
							ArrayHelper.initStrings(parts, 0);
							parts[0] = FEncodedHeader;
							parts[1] = ".";
							parts[2] = FEncodedPayload;
							ArrayHelper.concat(joined, parts);
							signInput = joined[0];
						}
						// The signing input is rebuilt from the parsed segments on each attempt.
						result = validateCalc(signInput, signOutput, sigAlg, key);
						if (!isValidationSuccess(result)) {
							// Without a key set, a failed attempt ends the loop after one try.
							if (keyStorage2 != null) {
								if (keyStorage1 != null) {
									keyStorage1 = null;
								} else {
									keyIndex = keyIndex + 1;
								}
							}
							if (keyStorage2 != null) {
								continue;
							}
						}
						break;
					}
					
					// The certificate and store are consulted only when no key has passed.
					if (!isValidationSuccess(result)) {
						if (cert != null) {
							String[] joined = new String[1];
							ArrayHelper.initStrings(joined, 0);
							joined[0] = "";
							String[] parts = new String[3];
							ArrayHelper.initStrings(parts, 0);
							parts[0] = FEncodedHeader;
							parts[1] = ".";
							parts[2] = FEncodedPayload;
							ArrayHelper.concat(joined, parts);
							result = validateCalc(joined[0], signOutput, sigAlg, cert);
						}
						
						// Runs when the single certificate was absent or did not pass; an empty
						// store leaves the result unchanged.
						if (!isValidationSuccess(result) && (certStorage != null)) {
							int high = certStorage.getCount() - 1;
							if (high >= 0) {
								int certIndex = -1;
								// certIndex starts at -1 and is incremented first, so the
								// certificates are tried from 0 up to high, stopping at the first
								// pass.
								do {
									certIndex++;
									String[] joined = new String[1];
									ArrayHelper.initStrings(joined, 0);
									joined[0] = "";
									String[] parts = new String[3];
									ArrayHelper.initStrings(parts, 0);
									parts[0] = FEncodedHeader;
									parts[1] = ".";
									parts[2] = FEncodedPayload;
									ArrayHelper.concat(joined, parts);
									result = validateCalc(joined[0], signOutput, sigAlg, certStorage
											.getCertificate(certIndex));
								} while (!isValidationSuccess(result) && (high > certIndex));
							}
						}
					}
					
				} else {
					// An unsigned message yields jwvrNotSigned only when acceptance is enabled;
					// otherwise an exception is raised.
					if (FAcceptNotSigned) {
						result = TSBJWValidationResult.jwvrNotSigned;
					} else {
						throw new EElJWCryptoError("Signing algorithm \"none\" does not allowed");
					}
					
				}
			} else {
				// An "alg" that parses to ordinal 0 aborts with an exception, not with a failure
				// result.
				throw new EElJWCryptoError("Unknown signing algorithm");
			}
			
			// Single-signature callers pass null arrays, and the parsed algorithm and headers
			// replace the object's single header state and clear the per-signature arrays.
			// Multi-signature callers collect clones instead.
			if (protectedHeaders == null || unprotectedHeaders == null) {
				FAlgorithm = sigAlg;
				FProtectedHeader.assign(sigHeaderStruc);
				if (unprotectedHeader == null) {
					FUnprotectedHeader.clear();
				} else {
					FUnprotectedHeader.assign(unprotectedHeader);
				}
				FProtectedHeaders.clear();
				FUnprotectedHeaders.clear();
			} else {
				// Here the algorithm is kept per signature in FActualAlgorithm, so validateJSON
				// can compare the algorithms across signatures.
				FActualAlgorithm = sigAlg;
				protectedHeaders.append(sigHeaderStruc.clone_2());
				unprotectedHeaders.append((unprotectedHeader == null) ? new TElJsonObject() : unprotectedHeader
						.clone_2());
			}
			
			// The payload is decoded into FData even when verification failed; detached content
			// leaves FData as the caller supplied it.
			if (!FDetachedContent) {
				if (!FPayloadBase64) {
					FData = SBStrUtils.strToUTF8(FEncodedPayload);
				} else {
					FData = SBEncoding.base64DecodeArray(SBEncoding.base64UrlToBase64(FEncodedPayload));
				}
				
			}
			
		} finally {
			{
				// The decoded header object is freed; the stored copies were made through assign
				// or clone_2.
				Object[] headerHolder = new Object[] { sigHeaderStruc };
				SBUtils.freeAndNil(headerHolder);
				sigHeaderStruc = (TElJsonObject) headerHolder[0];
			}
		}
		
		return result;
	}
	
	/**
	 * Reads "protected" and "signature" from one JSON signature entry and passes its "header"
	 * object to validateParsed. It depends on FEncodedPayload having been set already by
	 * validateJSON.
	 */
	public final TSBJWValidationResult validateParsedJSON(TElJsonObject source, TElJWKey keyStorage1,
			TElJWKeySet keyStorage2, TElX509Certificate cert, TElCustomCertStorage certStorage,
			TElJsonArray protectedHeaders, TElJsonArray unprotectedHeaders) {
		TSBJWValidationResult result = TSBJWValidationResult.jwvrSuccess;
		
		// A missing "protected" member gives an empty header segment.
		FEncodedHeader = SBJWCrypto.getJSONValueIfExists(source, "protected", SBStrUtils.EmptyString);
		byte[] signOutput = SBJWCrypto.getJSONByteArrayUrl(source, "signature", false);
		// The "header" object belongs to source; validateParsed copies it through assign or
		// clone_2 before source is freed.
		result = validateParsed(signOutput, source.getObjectIfExists("header"), keyStorage1, keyStorage2, cert,
				certStorage, protectedHeaders, unprotectedHeaders);
		{
			byte[][] outputHolder = new byte[1][];
			ArrayHelper.initByteArrays(outputHolder, 0);
			outputHolder[0] = signOutput;
			SBUtils.releaseArray(outputHolder);
		}
		{
			String[] headerHolder = new String[1];
			ArrayHelper.initStrings(headerHolder, 0);
			headerHolder[0] = FEncodedHeader;
			SBUtils.releaseString(headerHolder);
			FEncodedHeader = headerHolder[0];
		}
		
		return result;
	}
	
	/**
	 * Validates a general or flattened JSON serialization. It returns one result per signature,
	 * and on any success it publishes the per-signature headers and the common algorithm.
	 */
	public final TSBJWValidationResult[] validateJSON(TElJsonObject source, TElJWKey keyStorage1,
			TElJWKeySet keyStorage2, TElX509Certificate cert, TElCustomCertStorage certStorage) {
		TSBJWValidationResult[] result = new TSBJWValidationResult[0];
		ArrayHelper.fill(result, 0, TSBJWValidationResult.jwvrSuccess);
		TSBJWSignAlgorithm[] algs = new TSBJWSignAlgorithm[0];
		ArrayHelper.fill(algs, 0, TSBJWSignAlgorithm.jwsalUnknown);
		
		TElJsonArray signaturesStruc;
		// The shared payload is set first because every signature entry is verified over it.
		FEncodedPayload = SBJWCrypto.getJSONValueIfExists(source, "payload", SBStrUtils.EmptyString);
		signaturesStruc = source.getArrayIfExists("signatures");
		// With no "signatures" array, the object itself is treated as the flattened form and gives
		// one result.
		if (signaturesStruc == null) {
			{
				TSBJWValidationResult[] newItems = new TSBJWValidationResult[1];
				ArrayHelper.fill(newItems, 0, TSBJWValidationResult.jwvrSuccess);
				result = ((TSBJWValidationResult[]) ArrayHelper.setLength(result, newItems, false, true));
			}
			result[0] = validateParsedJSON(source, keyStorage1, keyStorage2, cert, certStorage, null, null);
		} else {
			// A "signatures" array of length 0 or 1 takes the single-signature path with element
			// 0, so the results go to the single header fields rather than to the arrays.
			if (signaturesStruc.getLength() <= 1) {
				{
					TSBJWValidationResult[] newItems = new TSBJWValidationResult[1];
					ArrayHelper.fill(newItems, 0, TSBJWValidationResult.jwvrSuccess);
					result = ((TSBJWValidationResult[]) ArrayHelper.setLength(result, newItems, false, true));
				}
				result[0] = validateParsedJSON(signaturesStruc.getObject(0), keyStorage1, keyStorage2, cert, certStorage, null, null);
			} else {
				{
					// Results and algorithms are sized to the signature count, with one slot per
					// entry.
					TSBJWValidationResult[] newItems = new TSBJWValidationResult[signaturesStruc.getLength()];
					ArrayHelper.fill(newItems, 0, TSBJWValidationResult.jwvrSuccess);
					result = ((TSBJWValidationResult[]) ArrayHelper.setLength(result, newItems, false, true));
				}
				{
					TSBJWSignAlgorithm[] newAlgs = new TSBJWSignAlgorithm[signaturesStruc.getLength()];
					ArrayHelper.fill(newAlgs, 0, TSBJWSignAlgorithm.jwsalUnknown);
					algs = ((TSBJWSignAlgorithm[]) ArrayHelper.setLength(algs, newAlgs, false, true));
				}
				TElJsonArray varHeaders = new TElJsonArray();
				try {
					TElJsonArray unprotHeaders = new TElJsonArray();
					try {
						int high1 = signaturesStruc.getLength() - 1;
						for (int index1 = 0; index1 <= high1; index1++) {
							// Each call appends its headers to varHeaders and unprotHeaders at the
							// same index and updates FActualAlgorithm, which is captured into algs
							// right away.
							result[index1] = validateParsedJSON(signaturesStruc.getObject(index1), keyStorage1, keyStorage2, cert, certStorage, varHeaders, unprotHeaders);
							algs[index1] = FActualAlgorithm;
						}
						
						if (isValidationSuccess(result)) {
							// the algorithm is only reported when all signatures share it
							int high2 = signaturesStruc.getLength() - 1;
							// FActualAlgorithm holds the last signature's algorithm; example:
							// ordinals [5, 5] stay 5, while [5, 8] become unknown at index 0.
							for (int index2 = 0; index2 <= high2; index2++) {
								if (FActualAlgorithm.fpcOrdinal() != algs[index2].fpcOrdinal()) {
									FActualAlgorithm = TSBJWSignAlgorithm.jwsalUnknown;
									break;
								}
							}
							
							// The single headers are cleared so that the per-signature arrays are
							// the only header state after a multi-signature success.
							FAlgorithm = FActualAlgorithm;
							FProtectedHeader.clear();
							FProtectedHeaders.assign(varHeaders);
							FUnprotectedHeader.clear();
							FUnprotectedHeaders.assign(unprotHeaders);
						}
						
					} finally {
						{
							Object[] unprotHolder = new Object[] { unprotHeaders };
							SBUtils.freeAndNil(unprotHolder);
							unprotHeaders = (TElJsonArray) unprotHolder[0];
						}
					}
				} finally {
					{
						Object[] varHolder = new Object[] { varHeaders };
						SBUtils.freeAndNil(varHolder);
						varHeaders = (TElJsonArray) varHolder[0];
					}
				}
				
			}
			
		}
		
		{
			String[] payloadHolder = new String[1];
			ArrayHelper.initStrings(payloadHolder, 0);
			payloadHolder[0] = FEncodedPayload;
			SBUtils.releaseString(payloadHolder);
			FEncodedPayload = payloadHolder[0];
		}
		
		return result;
	}
	
	/**
	 * Chooses compact or JSON parsing from where the first '{' appears in source.
	 */
	public final TSBJWValidationResult[] validateString(String source, TElJWKey keyStorage1,
			TElJWKeySet keyStorage2, TElX509Certificate cert, TElCustomCertStorage certStorage) {
		ArrayHelper.fill(new TSBJWValidationResult[0], 0, TSBJWValidationResult.jwvrSuccess);
		TSBJWValidationResult[] result;
						
		// A '{' position below 1 routes the text to compact parsing; otherwise it is parsed as a
		// JSON object.
		int ch = SBStrUtils.stringIndexOf(source, (char)(int)('{'));
		if (ch < 1) {
			result = validateCompact(source, keyStorage1, keyStorage2, cert, certStorage);
		} else {
			// A parse failure or a non-object value propagates from getJSONObject; the parsed
			// object is freed after validation.
			TElJsonObject objStruc = SBJWCrypto.getJSONObject(TElJsonEntity.read(source), true);
			try {
				result = validateJSON(objStruc, keyStorage1, keyStorage2, cert, certStorage);
			} finally {
				{
					Object[] objHolder = new Object[] { objStruc };
					SBUtils.freeAndNil(objHolder);
					objStruc = (TElJsonObject) objHolder[0];
				}
			}
		}
		
		return result;
	}
}
