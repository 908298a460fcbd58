/*
 * Builds, parses and checks the messages of U2F device registration and authentication: the raw
 * binary requests and responses exchanged with a device, the header-prefixed frame that carries
 * them, and the JSON messages of the JavaScript API in its v1.0 and v1.1 forms. Raw requests embed
 * SHA-256 digests of the challenge and application id. Raw responses are split into public key,
 * key handle, attestation certificate, counter and signature, and their ECDSA signatures are
 * checked by recomputing the signed digest. The JSON loaders check the "type" field of their
 * input, fill caller-supplied one-element arrays as out-parameters and return a detected API
 * version, which the savers take back to choose between the "signRequests" and "registeredKeys"
 * layouts. Temporary JSON and hash objects are freed in finally blocks, while the JSON objects and
 * arrays built by the savers are returned to the caller.
 */
package obnorix.PKI;

import app.crypto.support.ArrayHelper;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBEncoding;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElASN1ConstrainedTag;
import obnorix.Base.TElCustomCryptoProvider;
import obnorix.Base.TElECDSAPublicKeyCrypto;
import obnorix.Base.TElECKeyMaterial;
import obnorix.Base.TElHashFunction;
import obnorix.Base.TElJsonArray;
import obnorix.Base.TElJsonObject;
import obnorix.Base.TElStringList;
import obnorix.Base.TElX509Certificate;
import obnorix.Base.TSBPublicKeyCryptoEncoding;
import obnorix.Base.TSBPublicKeyVerificationResult;

/**
 * Holds only static constants and static helpers and keeps no state between calls, so its methods
 * can be called in any order and from several places at once.
 */
public final class SBU2FCommon
{
	public static final String U2F_REGISTER_TYPE     = "navigator.id.finishEnrollment";
	public static final String U2F_AUTHENTICATE_TYPE = "navigator.id.getAssertion";
	public static final String U2F_VERSION           = "U2F_V2";
	/**
	 * Leading byte of the data hashed in u2FVerifyRegistrationSignature; U2F_POINT_UNCOMPRESSED is
	 * the first byte that u2FVerifyAuthenticationSignature requires of a user public key.
	 */
	public static final byte U2F_REGISTER_HASH_ID    = 0x00;
	static final byte U2F_POINT_UNCOMPRESSED  = 0x04;
	
	/**
	 * Raw message sizes in bytes: both digests are SHA-256 and so 32 bytes each, and an
	 * uncompressed point is 1 + 2 * 32 = 65 bytes, which is the length of the public key in a
	 * registration response.
	 */
	static final byte U2F_APPID_SIZE          = 32;
	static final byte U2F_CHAL_SIZE           = 32;
	static final byte U2F_MAX_KH_SIZE         = (byte)128;
	static final byte U2F_EC_KEY_SIZE         = 32;
	static final byte U2F_EC_POINT_SIZE       = (byte)((U2F_EC_KEY_SIZE * 2) + 1);
	static final byte U2F_MAX_EC_SIG_SIZE     = 72;
	static final short U2F_MAX_ATT_CERT_SIZE   = 2048;
	/**
	 * Width of the big-endian counter that follows the flags byte, both in an authentication
	 * response and in the data signed for it.
	 */
	static final byte U2F_CTR_SIZE            = 4;	
	
	/**
	 * Status words that end a device response frame, as read by
	 * u2FGetStatusCodeFromResponseMessageFrame; the casts keep the 16-bit patterns in a signed
	 * short, so 0x9000 is stored as -28672 and comparisons must use these constants rather than
	 * int literals.
	 */
	public static final short U2F_SW_NO_ERROR                = (short)0x9000;
	public static final short U2F_SW_WRONG_DATA              = (short)0x6A80;
	public static final short U2F_SW_CONDITIONS_NOT_SATISFIED = (short)0x6985;
	public static final short U2F_SW_COMMAND_NOT_ALLOWED      = (short)0x6986;
	public static final short U2F_SW_INS_NOT_SUPPORTED        = (short)0x6D00;

	/**
	 * Transport bits, combined into one value by u2FJSONLoadRegisteredKey and tested one at a time
	 * by u2FJSONSaveRegisteredKey; for example "usb" plus "nfc" gives 0x08 + 0x04 = 0x0C.
	 */
	public static final short uftBT = 0x01; // Bluetooth
	public static final short uftBLE = 0x02; // BLE
	public static final short uftNFC = 0x04; // NFC device
	public static final short uftUSB = 0x08; // USB device

	/**
	 * Turns a device status word into text: known codes get fixed messages, and any other code is
	 * printed as an unsigned decimal after masking with 0xFFFF, so (short)0x6A81 gives "U2F error,
	 * status code: 27265" rather than a negative number, and U2F_SW_NO_ERROR gives 36864.
	 */
	public static final String u2FStatusCodeToMessage(short AStatusCode)
	{
		switch (AStatusCode)
		{
			case (U2F_SW_CONDITIONS_NOT_SATISFIED) : return "The request was rejected due to test-of-user-presence being required";
			case (U2F_SW_COMMAND_NOT_ALLOWED) : return "Command not allowed";
			case (U2F_SW_INS_NOT_SUPPORTED) : return  "INS value not supported";
			case (U2F_SW_WRONG_DATA) : return SU2FStatusWrongData;
			default: return SU2FStatusCode + (SBStrUtils.intToStr(AStatusCode & 0xFFFF));
		}
	}	
  
	/**
	 * Produces base64url text in two steps, first standard base64 and then a library conversion of
	 * the alphabet; u2FBase64UrlDecodeBytes undoes the same two steps in reverse order.
	 */
	public static final String u2FBase64UrlEncodeBytes(byte[] B)
	{
		return SBEncoding.base64ToBase64Url(SBEncoding.base64EncodeArray(B, false));
	}

	public static final byte[] u2FBase64UrlDecodeBytes(String AText)
	{
		return SBEncoding.base64DecodeArray(SBEncoding.base64UrlToBase64(AText));
	}  
  
	/**
	 * Serializes client data with cid_pubkey as a plain string field, while the overload below
	 * writes it as a nested key object. The JSON text is taken inside the try block, before the
	 * finally block frees the object.
	 */
	public static final String u2FJSONFormatClientData(String ATyp,
		String AChallenge, String AOrigin, String ACidPubKey)
	{  	
		TElJsonObject LJson;
		LJson = new TElJsonObject();
  	
		try {
			LJson.setStringValue("typ", ATyp);
			LJson.setStringValue("challenge", AChallenge);
			LJson.setStringValue("cid_pubkey", ACidPubKey);
			LJson.setStringValue("origin", AOrigin);
			return LJson.getText();
		}
		finally {
			if (LJson != null) {
				SBUtils.freeAndNil(new Object[] {LJson});
				LJson = null;
			}  		
		}
	}

	/**
	 * Variant that builds cid_pubkey as an object holding kty, crv, x and y from AKey, each byte
	 * array turned into base64url text; u2FJSONParseClientData reads cid_pubkey back only through
	 * getStringValue.
	 */
	public static final String u2FJSONFormatClientData(String ATyp,
		String AChallenge, String AOrigin, TElU2FJwkKey AKey)
	{
		TElJsonObject LJson;   	
		LJson = new TElJsonObject();
  	
		try {
			LJson.setStringValue("typ", ATyp);
			LJson.setStringValue("challenge", AChallenge);
			TElJsonObject LPubKey;   	
			LPubKey = new TElJsonObject();
			LJson.setObject("cid_pubkey", LPubKey);
			LPubKey.setStringValue("kty", u2FBase64UrlEncodeBytes(AKey.getKTY()));
			LPubKey.setStringValue("crv", u2FBase64UrlEncodeBytes(AKey.getCRV()));
			LPubKey.setStringValue("x", u2FBase64UrlEncodeBytes(AKey.getX()));
			LPubKey.setStringValue("y", u2FBase64UrlEncodeBytes(AKey.getY()));
			LJson.setStringValue("origin", AOrigin);
			return LJson.getText();
		}
		finally {
			if (LJson != null) {
				SBUtils.freeAndNil(new Object[] {LJson});
				LJson = null;
			}
		}  		  	
	}  
    
	/**
	 * Authentication and registration challenges use the same three keys, so this method and
	 * u2FJSONFormatRegistrationChallenge produce identical text for identical arguments, and
	 * either parse method can read it.
	 */
	public static final String u2FJSONFormatAuthenticationChallenge(String AChallenge,
		String AAppId, String AVersion)
	{
		TElJsonObject LJson;   	
		LJson = new TElJsonObject();
		try {
			LJson.setStringValue("challenge", AChallenge);
			LJson.setStringValue("appID", AAppId);
			LJson.setStringValue("version", AVersion);	    
			return LJson.getText();
		}
		finally {
			if (LJson != null) {
				SBUtils.freeAndNil(new Object[] {LJson});
				LJson = null;
			}
		}	  	
	}

	/**
	 * Results go into element 0 of each caller-supplied array, so every array needs at least one
	 * element; setText parses AInput, and the three keys are read without explicit defaults.
	 */
	public static final void u2FJSONParseAuthenticationChallenge(String AInput, 
		String[] AChallenge, String[] AAppId, String[] AVersion)
	{
		TElJsonObject LJson;   	
		LJson = new TElJsonObject();
		try {
			LJson.setText(AInput);	  	
			AChallenge[0] = LJson.getStringValue("challenge");
			AAppId[0] = LJson.getStringValue("appID");
			AVersion[0] = LJson.getStringValue("version");
		}
		finally {
			if (LJson != null) {
				SBUtils.freeAndNil(new Object[] {LJson});
				LJson = null;
			}  	  		
		}	  	
	}

	public static final String u2FJSONFormatRegistrationChallenge(String AChallenge,
		String AAppId, String AVersion)
	{
		TElJsonObject LJson;   	
		LJson = new TElJsonObject();
		try {
			LJson.setStringValue("challenge", AChallenge);
			LJson.setStringValue("appID", AAppId);
			LJson.setStringValue("version", AVersion);
			return LJson.getText();
		}
		finally {
			if (LJson != null) {
				SBUtils.freeAndNil(new Object[] {LJson});
				LJson = null;
			}  		
		}
	}

	/**
	 * Same out-parameter pattern as u2FJSONParseAuthenticationChallenge, reading the keys written
	 * by u2FJSONFormatRegistrationChallenge.
	 */
	public static final void u2FJSONParseRegistrationChallenge(String AInput,
		String[] AChallenge, String[] AAppId, String[] AVersion)
	{
		TElJsonObject LJson;   	
		LJson = new TElJsonObject();
		try {
			LJson.setText(AInput);
			AChallenge[0] = LJson.getStringValue("challenge");
			AAppId[0] = LJson.getStringValue("appID");
			AVersion[0] = LJson.getStringValue("version");	  	
		}
		finally {
			if (LJson != null) {
				SBUtils.freeAndNil(new Object[] {LJson});
				LJson = null;
			}  		
		}  	
	}  
    
	/**
	 * Reads the four client data fields, and only cid_pubkey is read with an explicit default of
	 * empty text; a cid_pubkey written as an object by the TElU2FJwkKey overload is still
	 * requested with getStringValue.
	 */
	public static final void u2FJSONParseClientData(String AInput,
		String[] ATyp, String[] AChallenge, String[] AOrigin,
		String[] ACidPubKey)  
	{
		TElJsonObject LJson;
		LJson = new TElJsonObject();
		try {	  	
			LJson.setText(AInput);	    
			ATyp[0] = LJson.getStringValue("typ");
			AChallenge[0] = LJson.getStringValue("challenge");
			AOrigin[0] = LJson.getStringValue("origin");
			ACidPubKey[0] = LJson.getStringValue("cid_pubkey", "");     
		}
		finally {
			if (LJson != null) {
				SBUtils.freeAndNil(new Object[] {LJson});
				LJson = null;
			}
		}
	}
  
	/**
	 * Builds the 64-byte raw registration request: bytes 0..31 hold SHA-256 of AChal and bytes
	 * 32..63 hold SHA-256 of AAppId, so callers pass the raw challenge and application id, not
	 * their digests.
	 */
	public static final byte[] u2FFormatRegistrationRequestMessage(byte[] AChal,
		byte[] AAppId)
	{
		final int CMsgSize = U2F_CHAL_SIZE + U2F_APPID_SIZE;
  	
		byte[] LMsg;
		LMsg = new byte[] {};
		byte[] LHash = {};
		LMsg = (byte[]) ArrayHelper.setLength(LMsg, new byte[CMsgSize], false, true);
		TElHashFunction LHashFun;
		// 28932 selects SHA-256
		LHashFun = new TElHashFunction(28932, (TElCustomCryptoProvider) null);					
		try {
			LHashFun.update(AChal);
			LHash = LHashFun.finish();
			SBBufferUtils.sbMove(LHash, 0,  LMsg, 0,  U2F_CHAL_SIZE);
			// The same hash object is reused, so it is reset before the application id is fed in
			// and the second digest covers AAppId alone.
			LHashFun.reset();
			LHashFun.update(AAppId);
			LHash = LHashFun.finish();
			// The destination offset is 32, which places the application id digest directly after
			// the challenge digest.
			SBBufferUtils.sbMove(LHash, 0, LMsg, U2F_APPID_SIZE, U2F_APPID_SIZE);
		}
		finally {
			if (LHashFun != null) {
				SBUtils.freeAndNil(new Object[] {LHashFun});
				LHashFun = null;
			}
			// The last digest array is released whether hashing succeeds or throws.
			SBUtils.releaseArray(new byte[][] {LHash});
		}
		return LMsg;  	
	}
	
	/**
	 * Builds the raw authentication request: challenge digest, application id digest, one length
	 * byte and then the key handle. With a 64-byte handle the message is 32 + 32 + 1 + 64 = 129
	 * bytes, the length byte 64 sits at index 64 and the handle fills indexes 65..128. A null
	 * handle gives a 65-byte message that ends in a zero length byte.
	 */
	public static final byte[] u2FFormatAuthRequestMessage(byte[] AChal,
		byte[] AAppId, byte[] AKeyHandle)
	{
		byte[] LMsg;
		LMsg = new byte[]{};
		byte[] LHash = {};
		LMsg = (byte[]) ArrayHelper.setLength(LMsg, new byte[U2F_CHAL_SIZE + U2F_APPID_SIZE
				+ (AKeyHandle != null ? AKeyHandle.length : 0) + 1], false, true);
		TElHashFunction LHashFun;
		LHashFun = new TElHashFunction(28932, (TElCustomCryptoProvider) null);
		try {
			LHashFun.update(AChal);
			LHash = LHashFun.finish();
			SBBufferUtils.sbMove(LHash, 0, LMsg, 0, U2F_CHAL_SIZE);
			LHashFun.reset();
			LHashFun.update(AAppId);
			LHash = LHashFun.finish();
			SBBufferUtils.sbMove(LHash, 0, LMsg, U2F_APPID_SIZE, U2F_APPID_SIZE);
		}
		finally {
			if (LHashFun != null) {
				SBUtils.freeAndNil(new Object[] {LHashFun});
				LHashFun = null;
			}
			SBUtils.releaseArray(new byte[][] {LHash});
		}
		// Only the low 8 bits of the handle length are stored, so a handle longer than 255 bytes
		// would not match the length byte written before it.
		LMsg[2 * U2F_APPID_SIZE] = (byte)((AKeyHandle != null ? AKeyHandle.length : 0) & 0xFF);
		SBBufferUtils.sbMove(AKeyHandle, 0, LMsg, ((2 * U2F_APPID_SIZE) + 1),
			(AKeyHandle != null ? AKeyHandle.length : 0));
		return LMsg;
	}
    
	/**
	 * Builds a frame of 7 + AMsgDataLen bytes, with the command and its two parameter bytes at
	 * indexes 1..3 and the data from index 7, copied from AMsgData starting at AMsgDataOffset.
	 * Only 24 bits of the length are kept, so a length of 129 becomes 0x00, 0x00, 0x81 in a
	 * 136-byte frame.
	 */
	public static final byte[] u2FFormatRequestMessageFrame(byte ACommand,
		byte AP1, byte AP2, byte[] AMsgData, int AMsgDataOffset, int AMsgDataLen)
	{
		byte[] LFrame;
		LFrame = new byte[]{};
		// The first byte of the frame is always zero; the data length is
		// stored big-endian in bytes 4 to 6.
		LFrame = (byte[]) ArrayHelper.setLength(LFrame, new byte[7 + AMsgDataLen], false, true);
		LFrame[0] = 0;
		// Masking with 0xFF before the byte cast leaves the value unchanged, so each parameter
		// byte is stored exactly as given.
		LFrame[1] = (byte)(ACommand & 0xFF);
		LFrame[2] = (byte)(AP1 & 0xFF);
		LFrame[3] = (byte)(AP2 & 0xFF);
		LFrame[4] = (byte)((AMsgDataLen >>> 16) & 0xFF);
		LFrame[5] = (byte)((AMsgDataLen >>> 8) & 0xFF);
		LFrame[6] = (byte)(AMsgDataLen  & 0xFF);
		SBBufferUtils.sbMove(AMsgData, AMsgDataOffset, LFrame, 7, AMsgDataLen);
		return LFrame;
	}
  
	/**
	 * Reads the status word as a big-endian value from the last two bytes of the region
	 * AFrameOffset..AFrameOffset + AFrameLen. A region shorter than two bytes reports
	 * U2F_SW_WRONG_DATA instead of reading outside it. A frame ending in 0x90 0x00 yields a value
	 * equal to U2F_SW_NO_ERROR.
	 */
	public static final short u2FGetStatusCodeFromResponseMessageFrame(
		byte[] AFrame, int AFrameOffset, int AFrameLen)
	{
		if (AFrameLen >= 2) {
			return (short)(SBBufferUtils.getWordFromByteArrayBE(AFrame,
				(AFrameOffset + AFrameLen - 2)) & 0xffff);
		}
		else
			return U2F_SW_WRONG_DATA;
	}
    
	/**
	 * Splits a raw registration response of AMsgLen bytes into its parts and returns each in
	 * element 0 of an array argument. The layout is the 0x05 marker, the 65-byte public key at
	 * indexes 1..65, the key handle length at index 66, the handle from index 67, a DER
	 * certificate, and finally the signature, which takes all remaining bytes.
	 */
	public static final void u2FParseRegistrationResponseMessage(byte[] AMsg,
		int AMsgLen, byte[][] APublicKey,
		byte[][] AKeyHandle, byte[][] AAttCert,
		byte[][] ASignature)
	{
		// The marker is masked to an unsigned value and compared with U2F_REGISTER_ID, so any
		// other first byte is rejected before the lengths are checked.
		if (((short)(AMsg[0] & 0xFF)) != U2F_REGISTER_ID)
			throw new EElU2FError(SB_U2F_ERROR_INVALID_REGISTRATION_RESPONSE_DATA,
				SU2FInvalidRegistrationResponseData);
		// 100 bytes is the smallest length accepted; it covers the marker, the 65-byte key and the
		// length byte before any handle or certificate is read.
		if (AMsgLen < 100)
			throw new EElU2FError(SB_U2F_ERROR_REGISTRATION_RESPONSE_DATA_TOO_SMALL,
				SU2FRegistrationResponseDataTooSmall);
		// AMsgLen may be smaller than the array, for instance when the response sits in a larger
		// buffer, but it may not exceed it.
		if (AMsgLen > AMsg.length)
			throw new EElU2FError(SB_U2F_ERROR_INVALID_REGISTRATION_RESPONSE_DATA,
				SU2FInvalidRegistrationResponseData);
		// With a 64-byte handle, the check below needs 1 + 65 + 1 + 64 = 131 bytes, and the
		// certificate then starts at offset 131.
		int LKeyHandleLen = (AMsg[(1 + U2F_EC_POINT_SIZE)] & 0xFF);
		if (1 + U2F_EC_POINT_SIZE + 1 + LKeyHandleLen > AMsgLen)
			throw new EElU2FError(SB_U2F_ERROR_INVALID_REGISTRATION_RESPONSE_DATA,
				SU2FInvalidRegistrationResponseData);
		// Each output array is resized to the exact length of its part before the bytes are copied
		// in.
		APublicKey[0] = (byte[]) ArrayHelper.setLength(APublicKey[0], new byte[U2F_EC_POINT_SIZE], false, true);
		SBBufferUtils.sbMove(AMsg, 1, APublicKey[0], 0,  U2F_EC_POINT_SIZE);
		AKeyHandle[0] = (byte[]) ArrayHelper.setLength(AKeyHandle[0],
			new byte[(short)(AMsg[(1 + U2F_EC_POINT_SIZE)] & 0xFF)], false, true);
		SBBufferUtils.sbMove(AMsg, (1 + U2F_EC_POINT_SIZE + 1), AKeyHandle[0], 0,
			(AKeyHandle[0] != null ? AKeyHandle[0].length : 0));
		int LOffset = (1 + U2F_EC_POINT_SIZE + 1
			+ (AKeyHandle[0] != null ? AKeyHandle[0].length : 0));
		TElASN1ConstrainedTag LTag;
		LTag = TElASN1ConstrainedTag.createInstance();
		try {
			// The ASN.1 reader parses one element at the current offset, and its return value is
			// taken as the certificate length; zero, a negative value or a length beyond the
			// remaining bytes is treated as a failed parse.
			int LCertLen = LTag.loadFromBufferSingle(AMsg, LOffset, AMsgLen - LOffset);
			if (LCertLen <= 0 || LCertLen > AMsgLen - LOffset)
				throw new EElU2FError(SB_U2F_ERROR_ATTESTATION_CERTIFICATE_PARSE_FAILED,
					SU2FAttestationCertificateParseFailed);
			AAttCert[0] = (byte[]) ArrayHelper.setLength(AAttCert[0], new byte[LCertLen], false, true);
			SBBufferUtils.sbMove(AMsg, LOffset, AAttCert[0], 0,
				(AAttCert[0] != null ? AAttCert[0].length : 0));
			LOffset += (AAttCert[0] != null ? AAttCert[0].length : 0);
		}
		finally {
			if (LTag != null) {
				SBUtils.freeAndNil(new Object[] {LTag});
				LTag = null;
			}
		}
		// Everything after the certificate is taken as the signature, which is empty when the
		// certificate ends exactly at AMsgLen.
		int LRemaining = AMsgLen - LOffset;
		ASignature[0] = (byte[]) ArrayHelper.setLength(ASignature[0], new byte[LRemaining], false, true);
		SBBufferUtils.sbMove(AMsg, LOffset, ASignature[0], 0,
			(ASignature[0] != null ? ASignature[0].length : 0));
	}

	/**
	 * Splits a raw authentication response into the flags byte at index 0, the big-endian counter
	 * at indexes 1..4 and the signature from index 5 up to AMsgLen. For AMsgLen = 77 the signature
	 * is 77 - 5 = 72 bytes. AFlags, like the other array arguments, receives its value in element
	 * 0.
	 */
	public static final void u2FParseAuthResponseMessage(byte[] AMsg, 
		int AMsgLen, byte[] AFlags,
		int[] ACounter, byte[][] ASignature)
	{
		// Responses under 10 bytes are rejected, so the signature part is at least 5 bytes long.
		if (AMsgLen < 10)
			throw new EElU2FError(SB_U2F_ERROR_AUTH_RESPONSE_DATA_TOO_SMALL,
				SU2FAuthResponseDataTooSmall);
		// Checking signature on the auth response is done externally.
		AFlags[0] = (byte)(AMsg[0] & 0xFF);
		ACounter[0] = SBBufferUtils.getDWordFromByteArrayBE(
			AMsg, (0 + 1));
		ASignature[0] = (byte[]) ArrayHelper.setLength(ASignature[0],
			new byte[AMsgLen - (1 + U2F_CTR_SIZE)], false, true);
		SBBufferUtils.sbMove(AMsg, (0 + 1 + U2F_CTR_SIZE), ASignature[0], 0,
			(ASignature[0] != null ? ASignature[0].length : 0));
	}
    
	/**
	 * Checks a registration signature with the EC key of the attestation certificate. The signed
	 * digest is SHA-256 over 0x00, SHA-256(AAppId), SHA-256(AClientData), the key handle and the
	 * user public key, in that order; changing the order would make genuine signatures fail. A
	 * certificate whose key material is not EC throws, while a signature that does not match is
	 * reported through the returned result.
	 */
	public static final TSBPublicKeyVerificationResult u2FVerifyRegistrationSignature(byte[] AClientData,
		byte[] AAppId, byte[] AKeyHandle, byte[] APublicKey, byte[] ASignature,
		TElX509Certificate AAttestationCA)
	{
		byte[] LTarget;
		LTarget = new byte[]{};
		TSBPublicKeyVerificationResult LRes;
		LRes = TSBPublicKeyVerificationResult.pkvrSuccess;
		byte[] LHash;
		if (!(AAttestationCA.getKeyMaterial() instanceof TElECKeyMaterial))
			throw new EElU2FError(SB_U2F_ERROR_INVALID_ATTESTATION_CERTIFICATE_TYPE,
				SU2FInvalidAttestationCertificateType);
		TElHashFunction LHashFun;
		LHashFun = new TElHashFunction(28932, (TElCustomCryptoProvider) null);
		TElHashFunction LHashFun2;
		LHashFun2 = new TElHashFunction(28932, (TElCustomCryptoProvider) null);
		try {
			// LTarget is a one-byte buffer, so the register hash id can be fed to the hash
			// function as an array.
			LTarget = (byte[]) ArrayHelper.setLength(LTarget, new byte[1], false, true);
			LTarget[0] = U2F_REGISTER_HASH_ID;
			LHashFun.update(LTarget);
			// LHashFun2 computes the inner digests while LHashFun builds the outer one; LHashFun2
			// is reset between the application id and the client data.
			LHashFun2.update(AAppId);
			LHashFun.update(LHashFun2.finish());
			LHashFun2.reset();
			LHashFun2.update(AClientData);
			LHashFun.update(LHashFun2.finish());
			LHashFun.update(AKeyHandle);
			LHashFun.update(APublicKey);
			LHash = LHashFun.finish();
		}
		finally {
			if (LHashFun2 != null) {
				SBUtils.freeAndNil(new Object[] {LHashFun2});
				LHashFun2 = null;
			}
			if (LHashFun != null) {
				SBUtils.freeAndNil(new Object[] {LHashFun});
				LHashFun = null;
			}
		}		
		TElECKeyMaterial LKeyMaterial;
		LKeyMaterial = (TElECKeyMaterial)AAttestationCA.getKeyMaterial();
		TElECDSAPublicKeyCrypto LCrypto;
		// 21 selects ECDSA
		LCrypto = new TElECDSAPublicKeyCrypto(21, null, null);
		try {
			LCrypto.setKeyMaterial(LKeyMaterial);
			LCrypto.setInputEncoding(TSBPublicKeyCryptoEncoding.pkeBinary);
			LCrypto.setOutputEncoding(TSBPublicKeyCryptoEncoding.pkeBinary);
			// The 32-byte digest is passed in as the input, so the crypto object treats it as
			// already hashed and only needs to be told which hash algorithm produced it.
			LCrypto.setInputIsHash(true);
			LCrypto.setHashAlgorithm(28932);
			LRes = LCrypto.verifyDetached(LHash, 0,
				(LHash != null ? LHash.length : 0), ASignature, 0,
				(ASignature != null ? ASignature.length : 0));
			return LRes;
		}
		finally {
			if (LCrypto != null) {
				SBUtils.freeAndNil(new Object[] {LCrypto});
				LCrypto = null;
			}
        
			// The digest is released on both the success path and the exception path.
			SBUtils.releaseArray(new byte[][] {LHash});
		}
	}
    
	/**
	 * Checks an authentication signature against the user public key stored at registration. The
	 * signed digest is SHA-256 over SHA-256(AAppId), the flags byte, the counter as 4 big-endian
	 * bytes and SHA-256(AClientData); for flags 0x01 and counter 5, the middle part is 01 00 00 00
	 * 05.
	 */
	public static final TSBPublicKeyVerificationResult u2FVerifyAuthenticationSignature(byte[] AClientData,
		byte[] AAppId, byte[] APublicKey, byte[] ASignature, byte AFlags, int ACounter)
	{
		byte[] LMsg;
		TSBPublicKeyVerificationResult LRes;
		LRes = TSBPublicKeyVerificationResult.pkvrSuccess;
		byte[] LHash;
		int LFlags = (AFlags & 0xFF);
		// The key must be a 65-byte point that starts with 0x04; anything else, including null,
		// throws before any hashing is done.
		if (APublicKey == null || APublicKey.length != U2F_EC_POINT_SIZE
				|| APublicKey[0] != U2F_POINT_UNCOMPRESSED)
			throw new EElU2FError(SB_U2F_ERROR_INVALID_USER_PUBLIC_KEY,
				SU2FInvalidUserPublicKey);
		TElHashFunction LHashFun;
		LHashFun = new TElHashFunction(28932, (TElCustomCryptoProvider) null);
		TElHashFunction LHashFun2;
		LHashFun2 = new TElHashFunction(28932, (TElCustomCryptoProvider) null);
		try {
			LHashFun2.update(AAppId);
			LHash = LHashFun2.finish();
			// The application id digest is fed to the outer hash first, because it leads the
			// signed data.
			LHashFun.update(LHash);
			LMsg = (byte[]) ArrayHelper.setLength(LHash, new byte[U2F_CTR_SIZE + 1], false, true);
			LMsg[0] = (byte)LFlags;
			// One byte of flags followed by the 4-byte counter.
			SBBufferUtils.writeDWordToByteArrayBE(ACounter, LMsg, (0
				+ 1));
			// Flags and counter are fed next, so they sit between the application id digest and
			// the client data digest.
			LHashFun.update(LMsg);
			LHashFun2.reset();
			LHashFun2.update(AClientData);
			LHashFun.update(LHashFun2.finish());
			LHash = LHashFun.finish();
		}
		finally {
			if (LHashFun2 != null) {
				SBUtils.freeAndNil(new Object[] {LHashFun2});
				LHashFun2 = null;
			}			
			if (LHashFun != null) {
				SBUtils.freeAndNil(new Object[] {LHashFun});
				LHashFun = null;
			}
		}
		TElECKeyMaterial LKeyMaterial;
		LKeyMaterial = new TElECKeyMaterial();
		TElECDSAPublicKeyCrypto LCrypto;
		LCrypto = new TElECDSAPublicKeyCrypto(21, null, null);
		try {
			// 25101 selects the P-256 curve
			LKeyMaterial.setCurve(25101);
			// x is read from bytes 1..32 and y from bytes 33..64, skipping the leading format
			// byte.
			LKeyMaterial.importPublicKey(APublicKey, 1, U2F_EC_KEY_SIZE,
				APublicKey, (1 + U2F_EC_KEY_SIZE), U2F_EC_KEY_SIZE);
			LCrypto.setKeyMaterial(LKeyMaterial);
			LCrypto.setInputEncoding(TSBPublicKeyCryptoEncoding.pkeBinary);
			LCrypto.setOutputEncoding(TSBPublicKeyCryptoEncoding.pkeBinary);
			LCrypto.setInputIsHash(true);
			LCrypto.setHashAlgorithm(28932);
			LRes = LCrypto.verifyDetached(LHash, 0, LHash != null ? LHash.length : 0,
				ASignature, 0, ASignature != null ? ASignature.length : 0);
			return LRes;
		}
		finally {
			if (LCrypto != null) {
				SBUtils.freeAndNil(new Object[] {LCrypto});
				LCrypto = null;
			}

			if (LKeyMaterial != null) {
				SBUtils.freeAndNil(new Object[] {LKeyMaterial});
				LKeyMaterial = null;
			}
			SBUtils.releaseArray(new byte[][] {LHash});
		}
	}	
  
	/**
	 * Maps a JS API error code to a server error code. Each non-OK result equals 0x22000 + 0x0930
	 * + the JS API code, so BAD_REQUEST (2) becomes 0x22932. OK maps to 0, and OTHER_ERROR or any
	 * unknown value maps to the client OTHER_ERROR code 0x22931.
	 */
	public static final int u2FJSAPIErrorToServerError(int AError)
	{
		switch (AError)
		{
			case SB_U2F_JSAPI_ERROR_BAD_REQUEST: return SB_U2F_SERVER_ERROR_CLIENT_BAD_REQUEST;
			case SB_U2F_JSAPI_ERROR_CONFIGURATION_UNSUPPORTED : return SB_U2F_SERVER_ERROR_CLIENT_CONFIGURATION_UNSUPPORTED;
			case SB_U2F_JSAPI_ERROR_DEVICE_INELIGIBLE : return SB_U2F_SERVER_ERROR_CLIENT_DEVICE_INELIGIBLE;
			case SB_U2F_JSAPI_ERROR_TIMEOUT : return SB_U2F_SERVER_ERROR_CLIENT_TIMEOUT;
			case SB_U2F_JSAPI_ERROR_OK : return SB_U2F_SERVER_ERROR_OK;
			default: return SB_U2F_SERVER_ERROR_CLIENT_OTHER_ERROR;  		
		}
	}
  
	/**
	 * Builds a responseData error object; errorMessage is written only when it is non-empty, so a
	 * null or empty message leaves errorCode alone in the object.
	 */
	public static final TElJsonObject u2FJSONSaveError(int AErrorCode, 
		String AErrorMessage, short AVersion)
	{
		TElJsonObject result;
		result = new TElJsonObject();
		result.setIntegerValue("errorCode", AErrorCode);
		if (AErrorMessage != null && AErrorMessage.length() > 0)
			result.setStringValue("errorMessage", AErrorMessage);
		return result;
	}
  
	/**
	 * Reads errorCode and errorMessage with defaults of 0 and empty text, and a null object gives
	 * the same defaults; the returned version is U2F_JSAPI_v1_1 in every case.
	 */
	public static final short u2FJSONLoadError(TElJsonObject AJson,
		int[] AErrorCode, String[] AErrorMessage)
	{
		if (AJson != null) {
			AErrorCode[0] = (int)AJson.getIntegerValue("errorCode", 0L);
			AErrorMessage[0] = AJson.getStringValue("errorMessage", "");
		}
		else {
			AErrorCode[0] = 0;
			AErrorMessage[0] = SBStrUtils.EmptyString;
		}  	
		return U2F_JSAPI_v1_1;
	}

	/**
	 * Copies version, challenge and appID into ARequest, each defaulting to empty text; AJson is
	 * dereferenced directly, so it must not be null.
	 */
	public static final void u2FJSONLoadRegisterRequest(TElJsonObject AJson,
		TElU2FJSRegisterRequest ARequest)
	{
		ARequest.setVersion(AJson.getStringValue("version", ""));
		ARequest.setChallenge(AJson.getStringValue("challenge", ""));
		ARequest.setApplicationID(AJson.getStringValue("appID", ""));
	}

	/**
	 * Loads each array element into a new request and adds it to ARequests. If loading or adding
	 * throws, that request is freed and the exception is rethrown, so requests loaded earlier stay
	 * in the list. A null array leaves ARequests unchanged.
	 */
	public static final void u2FJSONLoadRegisterRequests(TElJsonArray AArray,
		TElU2FJSRegisterRequests ARequests)
	{
		if (AArray != null) {
			// stop_1 is the last index, so an empty array runs the loop zero times.
			for (int i = 0, stop_1 = AArray.getLength() - 1; i <= stop_1; i++) {
				TElU2FJSRegisterRequest LRequest = new TElU2FJSRegisterRequest();
				try {
					u2FJSONLoadRegisterRequest(AArray.getObjectIfExists(i), LRequest);
					ARequests.add(LRequest);
				}
				catch (Throwable e) {
					SBUtils.freeAndNil(new Object[] {LRequest});
					LRequest = null;
					throw e;
				}
			}
		}
	}

	/**
	 * Returns U2F_JSAPI_v1_0 when the version field is missing or empty and U2F_JSAPI_v1_1
	 * otherwise. registrationData is decoded from base64url, and clientData from base64url and
	 * then from UTF-8. A null object yields empty outputs and v1.1.
	 */
	public static final short u2FJSONLoadRegisterResponse(TElJsonObject AJson,
		String[] AVersion, String[] AClientData, byte[][] ARegistrationData)
	{
		short result = U2F_JSAPI_v1_1;
		if (AJson != null) {
			String LVersion = AJson.getStringValue("version", "");
			AVersion[0] = LVersion;
			// Responses without a version come from JS API v1.0
			if (LVersion == null || LVersion.length() == 0)
				result = U2F_JSAPI_v1_0;
			ARegistrationData[0] = u2FBase64UrlDecodeBytes(AJson.getStringValue("registrationData", ""));
			AClientData[0] = SBStrUtils.utf8ToStr(u2FBase64UrlDecodeBytes(AJson.getStringValue("clientData", "")));
		}
		else {
			AClientData[0] = AVersion[0] = SBStrUtils.EmptyString;
			ARegistrationData[0] = SBUtils.emptyArray();
		}
		return result;
	}

	/**
	 * Fills AKey from one registered-key object and returns its appID through AAppId. Transports
	 * start at 0, each known name adds its bit and unknown names are ignored. A null object leaves
	 * AKey untouched and AAppId empty.
	 */
	public static final void u2FJSONLoadRegisteredKey(TElJsonObject AJson,
		String[] AAppId, TElU2FUserKey AKey)
	{
		AAppId[0] = SBStrUtils.EmptyString;
		if (AJson != null) {
			AKey.setVersion(AJson.getStringValue("version", ""));
			AKey.setKeyHandle(u2FBase64UrlDecodeBytes(AJson.getStringValue("keyHandle", "")));
			AKey.setTransports((short)0);
			TElJsonArray LTransports = AJson.getArrayIfExists("transports");
			if (LTransports != null) {
				for (int i = 0, stop_1 = LTransports.getLength() - 1; i <= stop_1; i++) {
					String LTransport = LTransports.getStringValue(i, "");
					if (LTransport.equals("bt"))
						AKey.setTransports((short)(AKey.getTransports() + uftBT));
					else if (LTransport.equals("ble"))
						AKey.setTransports((short)(AKey.getTransports() + uftBLE));
					else if (LTransport.equals("nfc"))
						AKey.setTransports((short)(AKey.getTransports() + uftNFC));
					else if (LTransport.equals("usb"))
						AKey.setTransports((short)(AKey.getTransports() + uftUSB));
				}
			}
			AAppId[0] = AJson.getStringValue("appID", "");
		}
	}

	/**
	 * Adds one key to AKeys and one appID to AAppIds for each array element, so the two lists grow
	 * in step and index i of one matches index i of the other. A null element still adds a key
	 * with its defaults and an empty appID.
	 */
	public static final void u2FJSONLoadRegisteredKeys(TElJsonArray AArray,
		TElStringList AAppIds, TElU2FUserKeys AKeys)
	{
		if (AArray != null) {
			// LAppId carries each entry's result out through a one-element array, as Java has no
			// out-parameters; its previous value is discarded because u2FJSONLoadRegisteredKey
			// resets the appID first.
			String LAppId = "";
			for (int i = 0, stop_1 = AArray.getLength() - 1; i <= stop_1; i++) {
				TElU2FUserKey LKey = AKeys.add();
				TElJsonObject LJson = AArray.getObjectIfExists(i);
				String[] LAppIdRef = new String[1];
				LAppIdRef[0] = LAppId;
				u2FJSONLoadRegisteredKey(LJson, LAppIdRef, LKey);
				LAppId = LAppIdRef[0];
				AAppIds.add(LAppId);
			}
		}
	}

	/**
	 * Reads a v1.0 sign request entry: version and key handle go into AKey, and challenge and
	 * appID go into the arrays. Both strings are cleared first, so a null object returns empty
	 * text.
	 */
	public static final void u2FJSONLoadSignRequest(TElJsonObject AJson,
		String[] AChallenge, String[] AAppId, TElU2FUserKey AKey)
	{
		AAppId[0] = AChallenge[0] = SBStrUtils.EmptyString;
		if (AJson != null) {
			AKey.setVersion(AJson.getStringValue("version", ""));
			AChallenge[0] = AJson.getStringValue("challenge", "");
			AKey.setKeyHandle(u2FBase64UrlDecodeBytes(AJson.getStringValue("keyHandle", "")));
			AAppId[0] = AJson.getStringValue("appID", "");
		}
	}

	/**
	 * Works like u2FJSONLoadRegisteredKeys but also collects each entry's challenge, keeping
	 * AChallenges, AAppIds and AKeys aligned by index; the lists are appended to, not cleared.
	 */
	public static final void u2FJSONLoadSignRequests(TElJsonArray AArray,
		TElStringList AChallenges, TElStringList AAppIds, TElU2FUserKeys AKeys)
	{
		if (AArray != null) {
			String LChallenge = "";
			String LAppId = "";
			for (int i = 0, stop_1 = AArray.getLength() - 1; i <= stop_1; i++) {
				TElU2FUserKey LKey = AKeys.add();
				TElJsonObject LJson = AArray.getObjectIfExists(i);
				String[] LChallengeRef = new String[1];
				LChallengeRef[0] = LChallenge;
				String[] LAppIdRef = new String[1];
				LAppIdRef[0] = LAppId;
				u2FJSONLoadSignRequest(LJson, LChallengeRef, LAppIdRef, LKey);
				LChallenge = LChallengeRef[0];
				LAppId = LAppIdRef[0];
				AChallenges.add(LChallenge);
				AAppIds.add(LAppId);
			}
		}
	}

	/**
	 * Decodes keyHandle, signatureData and clientData from base64url, and clientData further from
	 * UTF-8; AJson must not be null, and the method returns U2F_JSAPI_v1_1.
	 */
	public static final short u2FJSONLoadSignResponse(TElJsonObject AJson,
		byte[][] AKeyHandle, byte[][] ASignatureData, String[] AClientData)
	{
		AKeyHandle[0] = u2FBase64UrlDecodeBytes(AJson.getStringValue("keyHandle", ""));
		ASignatureData[0] = u2FBase64UrlDecodeBytes(AJson.getStringValue("signatureData", ""));
		AClientData[0] = SBStrUtils.utf8ToStr(u2FBase64UrlDecodeBytes(AJson.getStringValue("clientData", "")));
		return U2F_JSAPI_v1_1;
	}

	/**
	 * Parses a complete u2f_register_request message. The scalar outputs are reset and ARequests
	 * is cleared, but AKeys and AAppIds are only appended to. The version is v1.0 if signRequests
	 * is present and v1.1 if registeredKeys is present; otherwise an empty top-level appID means
	 * v1.0 and any other appID means v1.1.
	 */
	public static final short u2FJSONLoadU2FRegisterRequest(String AInput,
		String[] AAppId, TElU2FJSRegisterRequests ARequests, TElU2FUserKeys AKeys,
		TElStringList AAppIds, int[] ATimeoutSeconds, int[] ARequestId)
	{
		AAppId[0] = SBStrUtils.EmptyString;
		ATimeoutSeconds[0] = 0;
		ARequestId[0] = 0;
		ARequests.clear();
		TElJsonObject LJson;
		LJson = new TElJsonObject();
		TElStringList LChallenges;
		// Challenges read from v1.0 signRequests entries go into this local list and are freed at
		// the end, so the caller does not receive them.
		LChallenges = new TElStringList();
		short result;
		try {
			LJson.setText(AInput);
			// A missing or different type throws before any output is changed beyond the reset
			// defaults.
			if (!LJson.getStringValue("type", "").equals("u2f_register_request"))
				throw new EElU2FJSAPIError(SB_U2F_ERROR_INVALID_U2F_REGISTER_REQUEST_TYPE,
					SU2FInvalidU2FRegisterRequestMessageType);
			String LAppId = LJson.getStringValue("appID", "");
			AAppId[0] = LAppId;
			short LDefaultVersion = (LAppId == null || LAppId.length() <= 0) ? U2F_JSAPI_v1_0 : U2F_JSAPI_v1_1;
			ATimeoutSeconds[0] = (int)LJson.getIntegerValue("timeoutSeconds", 0L);
			ARequestId[0] = (int)LJson.getIntegerValue("requestId", 0L);
			u2FJSONLoadRegisterRequests(LJson.getArrayIfExists("registerRequests"), ARequests);
			// "signRequests" belongs to JS API v1.0, "registeredKeys" to v1.1
			if (LJson.getArrayIfExists("signRequests") != null) {
				// signRequests is checked before registeredKeys, so a message that carries both
				// arrays is loaded and reported as v1.0.
				u2FJSONLoadSignRequests(LJson.getArrayIfExists("signRequests"), LChallenges, AAppIds, AKeys);
				result = U2F_JSAPI_v1_0;
			}
			else if (LJson.getArrayIfExists("registeredKeys") != null) {
				u2FJSONLoadRegisteredKeys(LJson.getArrayIfExists("registeredKeys"), AAppIds, AKeys);
				result = U2F_JSAPI_v1_1;
			}
			else
				result = LDefaultVersion;
		}
		finally {
			if (LJson != null) {
				SBUtils.freeAndNil(new Object[] {LJson});
				LJson = null;
			}
			if (LChallenges != null) {
				SBUtils.freeAndNil(new Object[] {LChallenges});
				LChallenges = null;
			}
		}
		return result;
	}

	/**
	 * Parses a u2f_register_response whose responseData holds either a registration or an error,
	 * and the presence of errorCode decides which. All outputs are reset first, so the branch not
	 * taken leaves its outputs empty or zero. requestId is read from the top level in both cases.
	 */
	public static final short u2FJSONLoadU2FRegisterResponse(String AInput,
		String[] AVersion, String[] AClientData, byte[][] ARegistrationData,
		int[] AErrorCode, String[] AErrorMessage, int[] ARequestId)
	{
		AClientData[0] = AVersion[0] = SBStrUtils.EmptyString;
		ARegistrationData[0] = SBUtils.emptyArray();
		AErrorCode[0] = 0;
		AErrorMessage[0] = SBStrUtils.EmptyString;
		ARequestId[0] = 0;
		TElJsonObject LJson;
		LJson = new TElJsonObject();
		short result;
		try {
			LJson.setText(AInput);
			if (!LJson.getStringValue("type", "").equals("u2f_register_response"))
				throw new EElU2FJSAPIError(SB_U2F_ERROR_INVALID_U2F_REGISTER_RESPONSE_TYPE,
					SU2FInvalidU2FRegisterResponseMessageType);
			TElJsonObject LResponseData = LJson.getObjectIfExists("responseData");
			if (LResponseData == null)
				throw new EElU2FJSAPIError(SB_U2F_ERROR_NO_RESPONSE_DATA, SU2FMissingResponseData);
			if (LResponseData.getValueIfExists("errorCode") == null) {
				// The out-parameters are passed through local one-element arrays and copied back
				// after the call.
				String[] LVersion = new String[1];
				LVersion[0] = AVersion[0];
				String[] LClientData = new String[1];
				LClientData[0] = AClientData[0];
				byte[][] LRegistrationData = new byte[1][];
				LRegistrationData[0] = ARegistrationData[0];
				result = u2FJSONLoadRegisterResponse(LResponseData, LVersion, LClientData, LRegistrationData);
				AVersion[0] = LVersion[0];
				AClientData[0] = LClientData[0];
				ARegistrationData[0] = LRegistrationData[0];
			}
			else {
				int[] LErrorCode = {AErrorCode[0]};
				String[] LErrorMessage = new String[1];
				LErrorMessage[0] = AErrorMessage[0];
				result = u2FJSONLoadError(LResponseData, LErrorCode, LErrorMessage);
				AErrorCode[0] = LErrorCode[0];
				AErrorMessage[0] = LErrorMessage[0];
			}
			ARequestId[0] = (int)LJson.getIntegerValue("requestId", 0L);
		}
		finally {
			if (LJson != null) {
				SBUtils.freeAndNil(new Object[] {LJson});
				LJson = null;
			}
		}
		return result;
	}

	/**
	 * Parses a u2f_sign_request message, whose appID and challenge sit at the top level in v1.1
	 * and inside each signRequests entry in v1.0. The fallback version is v1.0 only when both
	 * top-level strings are empty. As in the register request parser, the lists are appended to
	 * rather than cleared.
	 */
	public static final short u2FJSONLoadU2FSignRequest(String AInput,
		String[] AChallenge, String[] AAppId, TElU2FUserKeys AKeys,
		TElStringList AChallenges, TElStringList AAppIds,
		int[] ATimeoutSeconds, int[] ARequestId)
	{
		AChallenge[0] = AAppId[0] = SBStrUtils.EmptyString;
		ATimeoutSeconds[0] = 0;
		ARequestId[0] = 0;
		TElJsonObject LJson;
		LJson = new TElJsonObject();
		short result;
		try {
			LJson.setText(AInput);
			if (!LJson.getStringValue("type", "").equals("u2f_sign_request"))
				throw new EElU2FJSAPIError(SB_U2F_ERROR_INVALID_U2F_AUTH_REQUEST_TYPE,
					SU2FInvalidU2FSignRequestMessageType);
			AAppId[0] = LJson.getStringValue("appID", "");
			AChallenge[0] = LJson.getStringValue("challenge", "");
			String LAppId = AAppId[0];
			String LChallenge = AChallenge[0];
			short LDefaultVersion;
			if ((LAppId == null || LAppId.length() <= 0)
					&& (LChallenge == null || LChallenge.length() <= 0))
				LDefaultVersion = U2F_JSAPI_v1_0;
			else
				LDefaultVersion = U2F_JSAPI_v1_1;
			ATimeoutSeconds[0] = (int)LJson.getIntegerValue("timeoutSeconds", 0L);
			ARequestId[0] = (int)LJson.getIntegerValue("requestId", 0L);
			if (LJson.getArrayIfExists("signRequests") != null) {
				u2FJSONLoadSignRequests(LJson.getArrayIfExists("signRequests"), AChallenges, AAppIds, AKeys);
				result = U2F_JSAPI_v1_0;
			}
			else if (LJson.getArrayIfExists("registeredKeys") != null) {
				u2FJSONLoadRegisteredKeys(LJson.getArrayIfExists("registeredKeys"), AAppIds, AKeys);
				result = U2F_JSAPI_v1_1;
			}
			else
				result = LDefaultVersion;
		}
		finally {
			if (LJson != null) {
				SBUtils.freeAndNil(new Object[] {LJson});
				LJson = null;
			}
		}
		return result;
	}

	/**
	 * Counterpart of u2FJSONLoadU2FRegisterResponse for u2f_sign_response: responseData is decoded
	 * as a sign response unless it contains errorCode, in which case only the error fields are
	 * filled.
	 */
	public static final short u2FJSONLoadU2FSignResponse(String AInput,
		byte[][] AKeyHandle, byte[][] ASignatureData, String[] AClientData,
		int[] AErrorCode, String[] AErrorMessage, int[] ARequestId)
	{
		AKeyHandle[0] = SBUtils.emptyArray();
		ASignatureData[0] = SBUtils.emptyArray();
		// LEmpty holds the same empty text, so AErrorMessage is reset to it as well.
		String LEmpty = AClientData[0] = SBStrUtils.EmptyString;
		AErrorCode[0] = 0;
		AErrorMessage[0] = LEmpty;
		ARequestId[0] = 0;
		TElJsonObject LJson;
		LJson = new TElJsonObject();
		short result;
		try {
			LJson.setText(AInput);
			if (!LJson.getStringValue("type", "").equals("u2f_sign_response"))
				throw new EElU2FJSAPIError(SB_U2F_ERROR_INVALID_U2F_AUTH_RESPONSE_TYPE,
					SU2FInvalidU2FSignResponseMessageType);
			TElJsonObject LResponseData = LJson.getObjectIfExists("responseData");
			if (LResponseData == null)
				throw new EElU2FJSAPIError(SB_U2F_ERROR_NO_RESPONSE_DATA, SU2FMissingResponseData);
			if (LResponseData.getValueIfExists("errorCode") == null) {
				byte[][] LKeyHandle = new byte[1][];
				LKeyHandle[0] = AKeyHandle[0];
				byte[][] LSignatureData = new byte[1][];
				LSignatureData[0] = ASignatureData[0];
				String[] LClientData = new String[1];
				LClientData[0] = AClientData[0];
				result = u2FJSONLoadSignResponse(LResponseData, LKeyHandle, LSignatureData, LClientData);
				AKeyHandle[0] = LKeyHandle[0];
				ASignatureData[0] = LSignatureData[0];
				AClientData[0] = LClientData[0];
			}
			else {
				int[] LErrorCode = {AErrorCode[0]};
				String[] LErrorMessage = new String[1];
				LErrorMessage[0] = AErrorMessage[0];
				result = u2FJSONLoadError(LResponseData, LErrorCode, LErrorMessage);
				AErrorCode[0] = LErrorCode[0];
				AErrorMessage[0] = LErrorMessage[0];
			}
			ARequestId[0] = (int)LJson.getIntegerValue("requestId", 0L);
		}
		finally {
			if (LJson != null) {
				SBUtils.freeAndNil(new Object[] {LJson});
				LJson = null;
			}
		}
		return result;
	}
  
	/**
	 * Writes version and challenge, and adds appID to each request only for v1.0, because v1.1
	 * writes it once at the top of the message in u2FJSONSaveU2FRegisterRequest.
	 */
	public static final TElJsonObject u2FJSONSaveRegisterRequest(
		TElU2FJSRegisterRequest ARequest, short AVersion)
	{
		TElJsonObject result;
		result = new TElJsonObject();
		result.setStringValue("version", ARequest.getVersion());
		result.setStringValue("challenge", ARequest.getChallenge());
		if (AVersion == U2F_JSAPI_v1_0)
			result.setStringValue("appID", ARequest.getApplicationID());
		return result;  	
	}
  
	/**
	 * Serializes every request, in list order, with the same JS API version.
	 */
	public static final TElJsonArray u2FJSONSaveRegisterRequests(
		TElU2FJSRegisterRequests ARequests, short AVersion)
	{
		TElJsonArray result;  	
		result = new TElJsonArray();
		for (int i = 0, stop_1 = ARequests.getCount() - 1; i <= stop_1; i++)
			result.append(u2FJSONSaveRegisterRequest(ARequests.getRegisterRequest(i), AVersion));
		return result;
	}
  
	/**
	 * Builds responseData for a registration. The version field is left out for v1.0, which
	 * matches u2FJSONLoadRegisterResponse reading a missing version as v1.0. clientData is UTF-8
	 * encoded and then base64url encoded.
	 */
	public static final TElJsonObject u2FJSONSaveRegisterResponse(String AVersion,
		String AClientData, byte[] ARegistrationData, short AJsapiVersion)
	{
		TElJsonObject result;
		result = new TElJsonObject();
		if (AJsapiVersion != U2F_JSAPI_v1_0)
			result.setStringValue("version", AVersion);
		result.setStringValue("registrationData",
			u2FBase64UrlEncodeBytes(ARegistrationData));
		result.setStringValue("clientData",
			u2FBase64UrlEncodeBytes(SBStrUtils.strToUTF8(AClientData)));
		return result;
	}

	/**
	 * Assembles a u2f_register_request. For v1.1 the appID goes at the top and the keys are
	 * written as registeredKeys without a per-key appID. For v1.0 the keys become signRequests,
	 * each with an empty challenge and AAppId. timeoutSeconds is written only when positive and
	 * requestId only when non-zero, matching the loaders' defaults of 0.
	 */
	public static final String u2FJSONSaveU2FRegisterRequest(String AAppId,
		TElU2FJSRegisterRequests ARequests, TElU2FUserKeys AKeys,
		int AExpiredInSeconds, int ARequestId, short AJsapiVersion)
	{
		TElJsonObject LJson;
		LJson = new TElJsonObject();
		try {
			LJson.setStringValue("type", "u2f_register_request");
			if (AJsapiVersion != U2F_JSAPI_v1_0)
				LJson.setStringValue("appID", AAppId);
			LJson.setArray("registerRequests",
				u2FJSONSaveRegisterRequests(ARequests, AJsapiVersion));
			String LKeysName;
			TElJsonArray LKeys;
			if (AJsapiVersion != U2F_JSAPI_v1_0) {
				LKeysName = "registeredKeys";
				// An empty appID makes u2FJSONSaveRegisteredKey skip the per-key appID field.
				LKeys = u2FJSONSaveRegisteredKeys("", AKeys);
			}
			else {
				LKeys = u2FJSONSaveSignRequests("", AAppId, AKeys);
				LKeysName = "signRequests";
			}
			LJson.setArray(LKeysName, LKeys);
			if (AExpiredInSeconds > 0)
				LJson.setIntegerValue("timeoutSeconds", AExpiredInSeconds);
			if (ARequestId != 0)
				LJson.setIntegerValue("requestId", ARequestId);
			return LJson.getText();
		}
		finally {
			if (LJson != null) {
				SBUtils.freeAndNil(new Object[] {LJson});
				LJson = null;
			}
		}
	}
  
	/**
	 * Wraps u2FJSONSaveRegisterResponse in a u2f_register_response envelope, in the form
	 * u2FJSONLoadU2FRegisterResponse reads back.
	 */
	public static final String u2FJSONSaveU2FRegisterResponse(String AVersion,
		String AClientData, byte[] ARegistrationData, int ARequestId,
		short AJsapiVersion)
	{
		TElJsonObject LJson;   	
		LJson = new TElJsonObject();
		try {      
			LJson.setStringValue("type", "u2f_register_response");
			LJson.setObject("responseData",u2FJSONSaveRegisterResponse(
				AVersion, AClientData, ARegistrationData, AJsapiVersion));
			if (ARequestId != 0)
				LJson.setIntegerValue("requestId", ARequestId);
			return LJson.getText();
		}
		finally {
			if (LJson != null) {
				SBUtils.freeAndNil(new Object[] {LJson});
				LJson = null;
			}  		
		}  	  	
	}  
  
	/**
	 * Uses the same envelope as u2FJSONSaveU2FRegisterResponse, but responseData holds the error
	 * object, which the loader detects by its errorCode field.
	 */
	public static final String u2FJSONSaveU2FRegisterResponseError(int AErrorCode,
		String AErrorMessage, int ARequestId, short AJsapiVersion)
	{
		TElJsonObject LJson;   	
		LJson = new TElJsonObject();
		try {
			LJson.setStringValue("type", "u2f_register_response");
			LJson.setObject("responseData",u2FJSONSaveError(AErrorCode,
				AErrorMessage, AJsapiVersion));
			if (ARequestId != 0)
				LJson.setIntegerValue("requestId", ARequestId);
			return LJson.getText();
		}
		finally {
			if (LJson != null) {
				SBUtils.freeAndNil(new Object[] {LJson});
				LJson = null;
			}
		}  		                                       
	}  
  
	/**
	 * Writes transports only when at least one bit is set, listing the names in the fixed order
	 * bt, ble, nfc, usb, so 0x0C becomes ["nfc", "usb"]; appID is added only when non-empty.
	 */
	public static final TElJsonObject u2FJSONSaveRegisteredKey(String AAppId,
		TElU2FUserKey AKey)
	{
		TElJsonObject result;
		result = new TElJsonObject();
		result.setStringValue("version", AKey.getVersion());
		result.setStringValue("keyHandle", u2FBase64UrlEncodeBytes(AKey.getKeyHandle()));
		if (AKey.getTransports() != 0) {
			TElStringList LTransports;
			LTransports = new TElStringList();
    
			try {
				// Each test masks a single bit, so any bits outside the four known ones are not
				// written.
				if ((short)(AKey.getTransports() & uftBT) == uftBT)
					LTransports.add("bt");
				if ((short)(AKey.getTransports() & uftBLE) == uftBLE)
					LTransports.add("ble");
				if ((short)(AKey.getTransports() & uftNFC) == uftNFC)
					LTransports.add("nfc");
				if ((short)(AKey.getTransports() & uftUSB) == uftUSB)
					LTransports.add("usb");
				result.setArray("transports", new TElJsonArray(LTransports));
			}
			finally {
				if (LTransports != null) {
					SBUtils.freeAndNil(new Object[] {LTransports});
					LTransports = null;
				}
			}        
		}
		if (AAppId != null && AAppId.length() > 0)
			result.setStringValue("appID", AAppId);
		return result;     	
	}

	/**
	 * Serializes each key with the same appID, which may be empty so that the field is left out.
	 */
	public static final TElJsonArray u2FJSONSaveRegisteredKeys(
		String AAppId, TElU2FUserKeys AKeys)
	{
		TElJsonArray result;  	
		result = new TElJsonArray();
		for (int i = 0, stop_1 = AKeys.getCount() - 1; i <= stop_1; i++)
			result.append(u2FJSONSaveRegisteredKey(AAppId, AKeys.getKey(i)));
		return result;
	}
  
	/**
	 * Writes a v1.0 sign request entry in which appID is written unconditionally, even when it is
	 * empty.
	 */
	public static final TElJsonObject u2FJSONSaveSignRequest(String AChallenge,
		String AAppId, TElU2FUserKey AKey)
	{
		TElJsonObject result;
		result = new TElJsonObject();
		result.setStringValue("version", AKey.getVersion());
		result.setStringValue("challenge", AChallenge);
		result.setStringValue("keyHandle", u2FBase64UrlEncodeBytes(AKey.getKeyHandle()));
		result.setStringValue("appID", AAppId);
		return result;
	}
  
	public static final TElJsonArray u2FJSONSaveSignRequests(String AChallenge,
		String AAppId, TElU2FUserKeys AKeys)
	{
		TElJsonArray result;  	
		result = new TElJsonArray();
		for (int i = 0, stop_1 = AKeys.getCount() - 1; i <= stop_1; i++)
			result.append(u2FJSONSaveSignRequest(AChallenge, AAppId, AKeys.getKey(i)));
		return result;
	}  
  
	/**
	 * Encodes the key handle, the signature data and the UTF-8 client data as base64url, in the
	 * layout u2FJSONLoadSignResponse reads.
	 */
	public static final TElJsonObject u2FJSONSaveSignResponse(
		byte[] AKeyHandle, byte[] ASignatureData, String AClientData,
		short AJsapiVersion)
	{
		TElJsonObject result = new TElJsonObject();
		result.setStringValue("keyHandle", u2FBase64UrlEncodeBytes(AKeyHandle));
		result.setStringValue("signatureData",
			u2FBase64UrlEncodeBytes(ASignatureData));
		result.setStringValue("clientData",
			u2FBase64UrlEncodeBytes(SBStrUtils.strToUTF8(AClientData)));
		return result;                      
	}  
  
	/**
	 * Assembles a u2f_sign_request. v1.1 writes appID and challenge once at the top and lists the
	 * keys as registeredKeys, while v1.0 repeats both inside each signRequests entry. Optional
	 * fields follow the same rules as in the register request.
	 */
	public static final String u2FJSONSaveU2FSignRequest(String AChallenge,
		String AAppId, TElU2FUserKeys AKeys, int AExpiredInSeconds,
		int ARequestId, short AJsapiVersion)
	{
		TElJsonObject LJson;   	
		LJson = new TElJsonObject();
		try {
			LJson.setStringValue("type", "u2f_sign_request");
			if (AJsapiVersion != U2F_JSAPI_v1_0) {
				LJson.setStringValue("appID", AAppId);
				LJson.setStringValue("challenge", AChallenge);
			}
			if (AJsapiVersion != U2F_JSAPI_v1_0)
				LJson.setArray("registeredKeys",
					u2FJSONSaveRegisteredKeys("", AKeys));
			else
				LJson.setArray("signRequests",
					u2FJSONSaveSignRequests(AChallenge, AAppId, AKeys));
			if (AExpiredInSeconds > 0)
				LJson.setIntegerValue("timeoutSeconds", AExpiredInSeconds);
			if (ARequestId != 0)
				LJson.setIntegerValue("requestId", ARequestId);
			return LJson.getText();
		}
		finally {
			if (LJson != null) {
				SBUtils.freeAndNil(new Object[] {LJson});
				LJson = null;
			}
		}  	  	  	                                      
	}  
  
	/**
	 * Wraps u2FJSONSaveSignResponse in a u2f_sign_response envelope with an optional requestId.
	 */
	public static final String u2FJSONSaveU2FSignResponse(byte[] AKeyHandle,
		byte[] ASignatureData, String AClientData, int ARequestId,
		short AJsapiVersion)
	{
		TElJsonObject LJson;   	
		LJson = new TElJsonObject();
		try {
			LJson.setStringValue("type", "u2f_sign_response");
			LJson.setObject("responseData",u2FJSONSaveSignResponse(
				AKeyHandle, ASignatureData, AClientData, AJsapiVersion));
			if (ARequestId != 0)
				LJson.setIntegerValue("requestId", ARequestId);
			return LJson.getText();
		}
		finally {
			if (LJson != null) {
				SBUtils.freeAndNil(new Object[] {LJson});
				LJson = null;
			}  		
		}  	  	
	}
  
	/**
	 * Error variant of the sign response envelope, in the form u2FJSONLoadU2FSignResponse reads
	 * back.
	 */
	public static final String u2FJSONSaveU2FSignResponseError(int AErrorCode,
		String AErrorMessage, int ARequestId, short AJsapiVersion)
	{
		TElJsonObject LJson;   	
		LJson = new TElJsonObject();
		try {
			LJson.setStringValue("type", "u2f_sign_response");
			LJson.setObject("responseData",u2FJSONSaveError(AErrorCode,
				AErrorMessage, AJsapiVersion));
			if (ARequestId != 0)
				LJson.setIntegerValue("requestId", ARequestId);
			return LJson.getText();
		}
		finally {
			if (LJson != null) {
				SBUtils.freeAndNil(new Object[] {LJson});
				LJson = null;
			}  		
		}  	  	  	
	}

	/**
	 * Message templates with a %d or %s placeholder for the caller to fill.
	 */
	public static final String SFU2FIndexOutOfBounds = "Index out of bounds (%d).";

	public static final String SFU2FUnsupportedProtocolVersion = "Unsupported U2F protocol version: %s";

	/**
	 * Message texts; several are passed, together with the matching error codes, to the exceptions
	 * thrown above.
	 */
	public static final String SU2FAttestationCertificateParseFailed = "Failed to parse attestation certificate in registration response";
	public static final String SU2FAuthResponseDataTooSmall = "Authentication response data is too small";
	public static final String SU2FClientWinkNotSupported = "Wink command not supported by the device";
	public static final String SU2FDeviceNotChosen = "U2F device not specified";
	public static final String SU2FDeviceNotOpened = "Device not opened";
	public static final String SU2FInvalidAttestationCertificateType = "Invalid attestation certificate type";
	public static final String SU2FInvalidLockTime = "Invalid lock time";
	public static final String SU2FInvalidRegistrationResponseData = "Invalid registration response data";
	public static final String SU2FInvalidU2FRegisterRequestMessageType = "Invalid U2F register request message type";
	public static final String SU2FInvalidU2FRegisterResponseMessageType = "Invalid U2F register response message type";
	public static final String SU2FInvalidU2FSignRequestMessageType = "Invalid U2F sign request message type";
	public static final String SU2FInvalidU2FSignResponseMessageType = "Invalid U2F sign response message type";
	public static final String SU2FInvalidUserPublicKey = "Invalid user public key";
	public static final String SU2FKeyOwnerDeviceNotFound = "No devices, registered on the server, have been found";
	public static final String SU2FMissingResponseData = "Response data is missing";
	public static final String SU2FNoU2FDevices = "No U2F devices detected";
	public static final String SU2FRegistrationResponseDataTooSmall = "Registration response data is too small";
	public static final String SU2FStatusCode = "U2F error, status code: ";
	public static final String SU2FStatusCommandNotAllowed = "Command not allowed";
	public static final String SU2FStatusConditionsNotSatisfied = "The request was rejected due to test-of-user-presence being required";
	public static final String SU2FStatusINSNotSupported = "INS value not supported";
	public static final String SU2FStatusWrongData = "The request was rejected due to an invalid key handle";

	public static final byte U2F_CMD_VENDOR_FIRST = (byte)0xC0;

	public static final byte U2F_CMD_REGISTER = (byte)0x01;
	public static final byte U2F_CMD_AUTHENTICATE = (byte)0x02;
	public static final byte U2F_CMD_VERSION = (byte)0x03;
	public static final byte U2F_CMD_CHECK_REGISTER = (byte)0x04;
	public static final byte U2F_CMD_AUTHENTICATE_BATCH = (byte)0x05;
	public static final byte U2F_CMD_VENDOR_LAST = (byte)0xFF;

	public static final byte U2F_AUTH_ENFORCE = (byte)0x03;
	public static final byte U2F_AUTH_CHECK_ONLY = (byte)0x07;

	public static final byte U2F_AUTH_FLAG_TUP = (byte)0x01;

	/**
	 * First byte that u2FParseRegistrationResponseMessage requires of a raw registration response.
	 */
	public static final byte U2F_REGISTER_ID = (byte)0x05;

	// U2F over JavaScript API. Error codes.
	public static final int SB_U2F_JSAPI_ERROR_OK = 0;
	/**
	 * These values serve u2FJSAPIErrorToServerError both as switch cases and as offsets in the
	 * mapped server codes, so changing one changes both.
	 */
	public static final int SB_U2F_JSAPI_ERROR_OTHER_ERROR = 1;
	public static final int SB_U2F_JSAPI_ERROR_BAD_REQUEST = 2;
	public static final int SB_U2F_JSAPI_ERROR_CONFIGURATION_UNSUPPORTED = 3;
	public static final int SB_U2F_JSAPI_ERROR_DEVICE_INELIGIBLE = 4;
	public static final int SB_U2F_JSAPI_ERROR_TIMEOUT = 5;

	/**
	 * Version numbers returned by the loaders and taken by the savers; the savers write any value
	 * other than v1_0 in the v1.1 layout.
	 */
	public static final short U2F_JSAPI_v1_0 = 1;
	public static final short U2F_JSAPI_v1_1 = 2;

	/**
	 * Error codes are built as facility + group flag + index; for example 0x22000 + 0x0800 + 1 =
	 * 0x22801 for SB_U2F_ERROR_INDEX_OUT_OF_BOUNDS, and the client codes use the 0x0A00 group.
	 */
	public static final int ERROR_FACILITY_U2F                                  = 0x22000;
	public static final short ERROR_U2F_ERROR_FLAG                              = 0x0800;
	public static final short ERROR_U2F_CLIENT_ERROR_FLAG                       = 0x0A00;
	public static final short ERROR_U2F_SERVER_ERROR_FLAG                       = 0x0900;
	public static final short ERROR_U2F_SERVER_ERROR_CLIENT_JSAPI_ERROR_FLAG    = 0x0930;

	public final static int SB_U2F_ERROR_INDEX_OUT_OF_BOUNDS                   = ERROR_FACILITY_U2F + ERROR_U2F_ERROR_FLAG + 1;
	public final static int SB_U2F_ERROR_INVALID_REGISTRATION_RESPONSE_DATA    = ERROR_FACILITY_U2F + ERROR_U2F_ERROR_FLAG + 2;
	public final static int SB_U2F_ERROR_REGISTRATION_RESPONSE_DATA_TOO_SMALL  = ERROR_FACILITY_U2F + ERROR_U2F_ERROR_FLAG + 3;	
	public final static int SB_U2F_ERROR_AUTH_RESPONSE_DATA_TOO_SMALL          = ERROR_FACILITY_U2F + ERROR_U2F_ERROR_FLAG + 4;	
	public final static int SB_U2F_ERROR_ATTESTATION_CERTIFICATE_PARSE_FAILED  = ERROR_FACILITY_U2F + ERROR_U2F_ERROR_FLAG + 5;	
	public final static int SB_U2F_ERROR_INVALID_ATTESTATION_CERTIFICATE_TYPE  = ERROR_FACILITY_U2F + ERROR_U2F_ERROR_FLAG + 6;	
	public final static int SB_U2F_ERROR_INVALID_USER_PUBLIC_KEY               = ERROR_FACILITY_U2F + ERROR_U2F_ERROR_FLAG + 7;	
	public final static int SB_U2F_ERROR_NO_RESPONSE_DATA                      = ERROR_FACILITY_U2F + ERROR_U2F_ERROR_FLAG + 8;	
	public final static int SB_U2F_ERROR_INVALID_U2F_REGISTER_REQUEST_TYPE     = ERROR_FACILITY_U2F + ERROR_U2F_ERROR_FLAG + 9;
	public final static int SB_U2F_ERROR_INVALID_U2F_REGISTER_RESPONSE_TYPE    = ERROR_FACILITY_U2F + ERROR_U2F_ERROR_FLAG + 10;
	public final static int SB_U2F_ERROR_INVALID_U2F_AUTH_REQUEST_TYPE         = ERROR_FACILITY_U2F + ERROR_U2F_ERROR_FLAG + 11;
	public final static int SB_U2F_ERROR_INVALID_U2F_AUTH_RESPONSE_TYPE        = ERROR_FACILITY_U2F + ERROR_U2F_ERROR_FLAG + 12;
	public final static int SB_U2F_ERROR_INVALID_USER_CLASS                    = ERROR_FACILITY_U2F + ERROR_U2F_ERROR_FLAG + 12;	

	// U2F Client error codes
	public final static int SB_U2F_CLIENT_ERROR_DEVICE_NOT_OPEN                = ERROR_FACILITY_U2F + ERROR_U2F_CLIENT_ERROR_FLAG + 1;		
	public final static int SB_U2F_CLIENT_ERROR_WINK_NOT_SUPPORTED             = ERROR_FACILITY_U2F + ERROR_U2F_CLIENT_ERROR_FLAG + 2;
	public final static int SB_U2F_CLIENT_ERROR_INVALID_DEVICE_LOCK_TIME       = ERROR_FACILITY_U2F + ERROR_U2F_CLIENT_ERROR_FLAG + 3;
	public final static int SB_U2F_CLIENT_ERROR_DEVICE_REPORTED_ERROR          = ERROR_FACILITY_U2F + ERROR_U2F_CLIENT_ERROR_FLAG + 4;
	public final static int SB_U2F_CLIENT_ERROR_NO_REGISTERED_DEVICE_FOUND     = ERROR_FACILITY_U2F + ERROR_U2F_CLIENT_ERROR_FLAG + 5;
	public final static int SB_U2F_CLIENT_ERROR_NO_U2F_DEVICES                 = ERROR_FACILITY_U2F + ERROR_U2F_CLIENT_ERROR_FLAG + 6;
	public final static int SB_U2F_CLIENT_ERROR_U2F_DEVICE_NOT_CHOSEN          = ERROR_FACILITY_U2F + ERROR_U2F_CLIENT_ERROR_FLAG + 7; 
	public final static int SB_U2F_CLIENT_ERROR_UNSUPPORTED_PROTOCOL_VERSION   = ERROR_FACILITY_U2F + ERROR_U2F_CLIENT_ERROR_FLAG + 8; 
	
	public final static short MAX_U2F_DEVICE_LOCK_TIME = 30000;

	// Server error codes, including those mapped from JS API errors
	public final static int SB_U2F_SERVER_ERROR_OK                               =  0;
	/**
	 * Server codes use the 0x0900 group, so NO_USERINFO is 0x22901; SB_U2F_SERVER_ERROR_OK is
	 * plain 0, so success is zero in both the JS API and server code spaces.
	 */
	public final static int SB_U2F_SERVER_ERROR_NO_USERINFO                      = ERROR_FACILITY_U2F + ERROR_U2F_SERVER_ERROR_FLAG + 1;
	public final static int SB_U2F_SERVER_ERROR_WRONG_CLIENT_DATATYPE            = ERROR_FACILITY_U2F + ERROR_U2F_SERVER_ERROR_FLAG + 2;
	public final static int SB_U2F_SERVER_ERROR_UNKNOWN_CHALLENGE                = ERROR_FACILITY_U2F + ERROR_U2F_SERVER_ERROR_FLAG + 3;
	public final static int SB_U2F_SERVER_ERROR_WRONG_APPID                      = ERROR_FACILITY_U2F + ERROR_U2F_SERVER_ERROR_FLAG + 4;
	public final static int SB_U2F_SERVER_ERROR_INVALID_SIGNATURE                = ERROR_FACILITY_U2F + ERROR_U2F_SERVER_ERROR_FLAG + 5;
	public final static int SB_U2F_SERVER_ERROR_ATTESTATION_CERT_NOT_VALID       = ERROR_FACILITY_U2F + ERROR_U2F_SERVER_ERROR_FLAG + 6;
	public final static int SB_U2F_SERVER_ERROR_ATTESTATION_CERT_NOT_ACCEPTED    = ERROR_FACILITY_U2F + ERROR_U2F_SERVER_ERROR_FLAG + 7;
	public final static int SB_U2F_SERVER_ERROR_BAD_RESPONSE                     = ERROR_FACILITY_U2F + ERROR_U2F_SERVER_ERROR_FLAG + 8;
	public final static int SB_U2F_SERVER_ERROR_KEY_ALREADY_REGISTERED           = ERROR_FACILITY_U2F + ERROR_U2F_SERVER_ERROR_FLAG + 9;
	public final static int SB_U2F_SERVER_ERROR_AUTH_REPLAY_DETECTED             = ERROR_FACILITY_U2F + ERROR_U2F_SERVER_ERROR_FLAG + 10;
	public final static int SB_U2F_SERVER_ERROR_UNKNOWN_KEY                      = ERROR_FACILITY_U2F + ERROR_U2F_SERVER_ERROR_FLAG + 11;
	public final static int SB_U2F_SERVER_ERROR_BAD_CLIENT_DATA                  = ERROR_FACILITY_U2F + ERROR_U2F_SERVER_ERROR_FLAG + 12;
	public final static int SB_U2F_SERVER_ERROR_BAD_SIGNATURE                    = ERROR_FACILITY_U2F + ERROR_U2F_SERVER_ERROR_FLAG + 13;
	public final static int SB_U2F_SERVER_ERROR_BAD_REGISTRATION_DATA            = ERROR_FACILITY_U2F + ERROR_U2F_SERVER_ERROR_FLAG + 14;
	public final static int SB_U2F_SERVER_ERROR_BAD_SIGNATURE_DATA               = ERROR_FACILITY_U2F + ERROR_U2F_SERVER_ERROR_FLAG + 15;

	/**
	 * Each JS API error moves into the 0x0930 group by adding its own code, so OTHER_ERROR (1)
	 * gives 0x22931 and TIMEOUT (5) gives 0x22935.
	 */
	public final static int SB_U2F_SERVER_ERROR_CLIENT_BAD_REQUEST               = ERROR_FACILITY_U2F + ERROR_U2F_SERVER_ERROR_CLIENT_JSAPI_ERROR_FLAG + SB_U2F_JSAPI_ERROR_BAD_REQUEST;
	public final static int SB_U2F_SERVER_ERROR_CLIENT_CONFIGURATION_UNSUPPORTED = ERROR_FACILITY_U2F + ERROR_U2F_SERVER_ERROR_CLIENT_JSAPI_ERROR_FLAG + SB_U2F_JSAPI_ERROR_CONFIGURATION_UNSUPPORTED;
	public final static int SB_U2F_SERVER_ERROR_CLIENT_DEVICE_INELIGIBLE         = ERROR_FACILITY_U2F + ERROR_U2F_SERVER_ERROR_CLIENT_JSAPI_ERROR_FLAG + SB_U2F_JSAPI_ERROR_DEVICE_INELIGIBLE;
	public final static int SB_U2F_SERVER_ERROR_CLIENT_OTHER_ERROR               = ERROR_FACILITY_U2F + ERROR_U2F_SERVER_ERROR_CLIENT_JSAPI_ERROR_FLAG + SB_U2F_JSAPI_ERROR_OTHER_ERROR;
	public final static int SB_U2F_SERVER_ERROR_CLIENT_TIMEOUT                   = ERROR_FACILITY_U2F + ERROR_U2F_SERVER_ERROR_CLIENT_JSAPI_ERROR_FLAG + SB_U2F_JSAPI_ERROR_TIMEOUT;	
}
