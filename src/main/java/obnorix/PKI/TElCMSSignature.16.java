package obnorix.PKI;
import support.ArrayHelper;
import app.crypto.support.DestructibleObject;

import obnorix.Base.ArrayList;
import obnorix.Base.IElPKCS7SignedDataCommon;
import obnorix.Base.SBASN1Tree;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBConstants;
import obnorix.Base.SBDCDef;
import obnorix.Base.SBPKCS7;
import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;
import obnorix.Base.TElASN1ConstrainedTag;
import obnorix.Base.TElASN1SimpleTag;
import obnorix.Base.TElCertificateLookup;
import obnorix.Base.TElCustomCertStorage;
import obnorix.Base.TElDCAsyncState;
import obnorix.Base.TElDCPKCS7SignParameters;
import obnorix.Base.TElMemoryCRLStorage;
import obnorix.Base.TElOCSPResponse;
import obnorix.Base.TElPKCS7Attributes;
import obnorix.Base.TElPKCS7Issuer;
import obnorix.Base.TElPKCS7Message;
import obnorix.Base.TElPKCS7Signer;
import obnorix.Base.TElX509Certificate;
import obnorix.Base.TElX509CertificateValidator;
import obnorix.Base.TSBString;
import obnorix.DC.TElDCParameters;

/**
 * Wraps one PKCS#7 signer. FSubject is either the message being signed or another TElCMSSignature,
 * in which case this object is a countersignature of that signature.
 */
public class TElCMSSignature extends DestructibleObject {
	
	protected TElPKCS7Signer FPKCS7Signer;

	protected DestructibleObject FSubject;

	protected TSBCMSSignatureState FState;

	protected java.util.Date FSigningTime;

	protected byte[] FContentType;

	protected TElCMSSignaturePolicy FSignaturePolicy;

	protected TElCMSSigningCertificate FSigningCertificate;

	protected TElCMSSignerLocation FSignerLocation;

	protected TElCustomCertStorage FCertificateValues;

	protected ArrayList FCountersignatures;

    protected ArrayList FTimestamps;

    protected ArrayList FContentTimestamps;

    protected ArrayList FValidationTimestamps;
    
    protected TElPKCS7Attributes FCustomSignedAttributes;

    protected TElPKCS7Attributes FCustomUnsignedAttributes;
    
    protected TElCMSSignerAttributes FSignerAttributes;

    protected TElCMSSignaturePolicyStore FSignaturePolicyStore;

    protected boolean FUsePSS;

    protected boolean FUseCachedDigests;

    protected boolean FPreserveUnsignedAttributes;

    protected int FSigningOptions;
	
	protected TElCustomCertStorage FValCertificates;

    protected TElMemoryCRLStorage FValCRLs;

    protected ArrayList FValOCSPs;
	
	public final int getSignatureAlgorithm() {
		return SBConstants.getAlgorithmByOID(FPKCS7Signer.getDigestEncryptionAlgorithm(), false);
	}
	
	public TElCMSSignaturePolicy getSignaturePolicy() {
		return FSignaturePolicy;
	}
	
	public TElCMSSignaturePolicyStore getSignaturePolicyStore() {
		return FSignaturePolicyStore;
	}
	
	public final boolean getSignedAttributesPresent() {
		return FPKCS7Signer.getAuthenticatedAttributes().getCount() > 0;
	}
	
	public final TElSignedCMSMessage getSignedCMSMessage() {
		return getMessage();
	}
	
	/**
	 * Returns signed data object for this signature.
	 */
	public final IElPKCS7SignedDataCommon getSignedData() {
		// Walk up the countersignature chain to the outermost message, so a countersignature at
		// any depth shares the message's signed data and certificate set.
		DestructibleObject subject = FSubject;
		while (subject instanceof TElCMSSignature) {
			subject = ((TElCMSSignature) subject).FSubject;
		}
		
		if (subject instanceof TElSignedAndEnvelopedCMSMessage) {
			TElPKCS7Message message = ((TElSignedAndEnvelopedCMSMessage) subject).FMessage;
			if (message != null) {
				return message.getSignedAndEnvelopedData();
			}
		} else
			if (subject instanceof TElSignedCMSMessage) {
				TElPKCS7Message message = ((TElSignedCMSMessage) subject).FMessage;
				if (message != null) {
					return message.getSignedData();
				}
		}
		// Null when the chain ends in something other than these two message types, or when the
		// message holds no parsed PKCS#7 structure yet.
		return null;
	}
	
	public final TElPKCS7Issuer getSigner() {
		return FPKCS7Signer.getIssuer();
	}
	
	public TElCMSSignerAttributes getSignerAttributes() {
		return FSignerAttributes;
	}
	
	public TElCMSSignerLocation getSignerLocation() {
		return FSignerLocation;
	}
	
	public TElCMSSigningCertificate getSigningCertificate() {
		return FSigningCertificate;
	}
	
	public int getSigningOptions() {
		return FSigningOptions;
	}
	
	public java.util.Date getSigningTime() {
		return FSigningTime;
	}
	
	public TSBCMSSignatureState getState() {
		final TSBCMSSignatureState cssSigned = TSBCMSSignatureState.cssSigned;
		return FState;
	}
	
	public final TElCMSTimestamp getTimestamp(int Index) {
		return (TElCMSTimestamp)FTimestamps.getItem(Index);
	}
	
	public final int getTimestampCount() {
		return FTimestamps.getCount();
	}
	
	public boolean getUseCachedDigests() {
		return FUseCachedDigests;
	}
	
	public boolean getUsePSS() {
		return FUsePSS;
	}
	
	public final TElCMSTimestamp getValidationTimestamp(int Index) {
		return (TElCMSTimestamp)FValidationTimestamps.getItem(Index);
	}
	
	public final int getValidationTimestampCount() {
		return FValidationTimestamps.getCount();
	}

	public final TElX509Certificate handleCertNeededEmpty(DestructibleObject Sender, TElCertificateLookup CertLookup) {
		return null;
	}
	
	public final void initiateAsyncSignPKCS1(TElX509Certificate Certificate, TElCustomCertStorage CertStorage, TElDCParameters ServerInfo, byte[] Data, TElDCAsyncState[] AsyncState) {
		TSBCMSRemoteSignCallback callback;
		if (1L - (SBUtils.getTimeLen() & 0xffffffffL) != 0L) {
			SBCMS.tickCounter();
		}

		DestructibleObject subject = FSubject;
		// A countersignature can only be started when the parent signature's state has ordinal 0;
		// any other state throws.
		if (subject instanceof TElCMSSignature && ((TElCMSSignature)subject).FState.fpcOrdinal() != 0) {
			throw new EElCMSError(9251, "No signed data found");
		}
		
		IElPKCS7SignedDataCommon signedData = getSignedData();
		
		if (signedData != null && Certificate != null) {
			if ((getSigningOptions() & SBCMS.csoIncludeCertToMessage) == SBCMS.csoIncludeCertToMessage) {
				// The indexOf check keeps a certificate from being added twice when it is already
				// in the message.
				if (signedData.getCertificates().indexOf(Certificate) < 0)
					signedData.getCertificates().add(Certificate, true);

			}
			
			if (CertStorage != null) {
				// cnt is the last index, so an empty storage gives -1 and skips the do-while
				// entirely.
				int cnt = CertStorage.getCount() - 1;
				if (cnt >= 0) {
					int i = -1;
					do {
						i++;
						if (signedData.getCertificates().indexOf(CertStorage.getCertificate(i)) < 0)
							signedData.getCertificates().add(CertStorage.getCertificate(i), true);
					
					} while (cnt > i);
				}
			}
		}
		
		if (Certificate != null && (getSigningOptions() & SBCMS.csoIncludeCertToAttributes) == SBCMS.csoIncludeCertToAttributes) {
			// Cleared first so the attribute describes only this certificate and not one left from
			// an earlier signing.
			FSigningCertificate.clear();
			addSigningCertificateAttribute(Certificate);
		}

		// Attributes are adjusted before signSubject so the signed attribute set is final when the
		// data to sign is produced.
		adjustAttributes();


		callback = new TSBCMSRemoteSignCallback();
		// A one-element array serves as an out parameter; the value is copied back into the
		// caller's array afterwards.
		TElDCAsyncState[] AsyncStateArray = new TElDCAsyncState[]{AsyncState[0]};
		signSubject(Certificate, false, callback, false, null, true, ServerInfo, Data, AsyncStateArray);
		AsyncState[0] = AsyncStateArray[0];

		// The signature stays unsigned until the asynchronous operation completes.
		FState = TSBCMSSignatureState.cssUnsigned;
	}
	
	public final void initiateAsyncSignPKCS7(TElDCParameters ServerInfo, byte[] Data, TElDCAsyncState[] AsyncState) {

		TSBString requestString = new TSBString();
		byte[] dataToSign = new byte[0];


		if (1L - (SBUtils.getTimeLen() & 0xffffffffL) != 0L) {
			SBCMS.tickCounter();
		}

		DestructibleObject subject = FSubject;
		
		if (subject instanceof TElCMSSignature && ((TElCMSSignature)subject).FState.fpcOrdinal() != 0) {
			throw new EElCMSError(9251, "No signed data found");
		}

		adjustAttributes();
		int version = 0;
		subject = FSubject;
		if (subject instanceof TElCMSSignature) {
			// A countersignature signs a digest of the parent's encrypted digest, computed with
			// this signer's digest algorithm.
			dataToSign = calculateDigest(FPKCS7Signer.getDigestAlgorithm(), ((TElCMSSignature)FSubject).FPKCS7Signer.getEncryptedDigest());
		} else
			if (subject instanceof TElSignedCMSMessage) {
			// Try to return the cached content hash. Otherwise, re-calculate and save in cache.
				if (FUseCachedDigests == false) {
					// With caching off, the empty array forces the recalculation below.
					dataToSign = new byte[0];
				} else {
					dataToSign = ((TElSignedCMSMessage)FSubject).FContentHash.getHash(SBConstants.getAlgorithmByOID(FPKCS7Signer.getDigestAlgorithm(), false));
				}
				if (dataToSign == null || dataToSign.length == 0) {
					dataToSign = calculateDigest(((TElSignedCMSMessage)FSubject).FContent);
					// Only a non-empty digest is cached, so a failed calculation is retried on the
					// next call.
					if (dataToSign != null && dataToSign.length > 0) {
						((TElSignedCMSMessage)FSubject).FContentHash.setHash(SBConstants.getAlgorithmByOID(FPKCS7Signer.getDigestAlgorithm(), false), dataToSign);
					}
				}
				// Only a message subject supplies a version; for a countersignature it stays 0.
				version = ((TElSignedCMSMessage)FSubject).FContentVersion;
		}
		
		TElDCPKCS7SignParameters signParams = new TElDCPKCS7SignParameters();
		byte[] id;
		try {
			signParams.setIncludeCertsToSgnData((getSigningOptions() & SBCMS.csoIncludeCertToMessage) == SBCMS.csoIncludeCertToMessage);
			signParams.setIncludeCertChain(true);
			signParams.setInsertSigningCertificateAttr((getSigningOptions() & SBCMS.csoIncludeCertToAttributes) == SBCMS.csoIncludeCertToAttributes);
			signParams.setForceSigningCertificateV2Usage((getSigningOptions() & SBCMS.csoForceSigningCertificateV2Usage) == SBCMS.csoForceSigningCertificateV2Usage);
			signParams.setInsertMessageDigests((getSigningOptions() & SBCMS.csoInsertMessageDigests) == SBCMS.csoInsertMessageDigests);
			signParams.setIgnoreTimestampFailure(true);
			signParams.setInsertSigningTime((getSigningOptions() & SBCMS.csoInsertSigningTime) == SBCMS.csoInsertSigningTime);
			signParams.setInsertContentType((getSigningOptions() & SBCMS.csoInsertContentType) == SBCMS.csoInsertContentType);
			signParams.setUseGeneralizedTimeFormat((getSigningOptions() & SBCMS.csoUseGeneralizedTimeFormat) == SBCMS.csoUseGeneralizedTimeFormat);
			signParams.setSgnDataVersion(version);
			signParams.setSigningTime(FSigningTime);
			// Falls back to the PKCS#7 data OID when no content type was set. The value is cloned
			// so the request does not share this object's array.
			if (FContentType != null && FContentType.length > 0) {
				signParams.setContentType(SBBufferUtils.cloneArray(FContentType));
			} else {
				signParams.setContentType(SBBufferUtils.cloneArray(SBPKCS7.SB_OID_PKCS7_DATA));
			}
			signParams.setTimestamp(false);
			signParams.setUseUndefSize(true);
			signParams.setUsePSS(getUsePSS());
			// The custom attributes are copied before the async-id attribute is appended below, so
			// the request never contains that attribute.
			FCustomSignedAttributes.copy(signParams.getCustomSignedAttributes());
			FCustomUnsignedAttributes.copy(signParams.getCustomUnsignedAttributes());
			// The same id goes into the request's async data and into the unsigned attribute added
			// after the request is created.
			id = SBUtils.bytesOfString(SBUtils.generateGUID());
			byte[] asyncData = encodeAsyncData(this.getClass(), id, Data);
			AsyncState[0] = SBDCDef.defaultDCRequestFactory().createPKCS7SignRequest("MainOperation", dataToSign, SBConstants.getAlgorithmByOID(FPKCS7Signer.getDigestAlgorithm(), false),
				signParams, asyncData, ServerInfo, requestString);
		} finally {
			// signParams is freed through a holder array, even when creating the request throws.
			Object[] holder = {signParams};
			SBUtils.freeAndNil(holder);
			signParams = (TElDCPKCS7SignParameters) holder[0];
		}
			
		// Appends after the existing custom unsigned attributes instead of replacing any of them.
		int idx = FCustomUnsignedAttributes.getCount();
		FCustomUnsignedAttributes.setCount(idx + 1);
		FCustomUnsignedAttributes.setAttribute(idx, TByteArrayConst.assign(SBCMS.SB_OID_ELDOS_PKI_CMS_ASYNCID));
		FCustomUnsignedAttributes.getValue(idx).add(SBASN1Tree.formatAttributeValue(19, id));

		FState = TSBCMSSignatureState.cssUnsigned;
	}
	
	/**
	 * True only when the OID matches one of the seven timestamp-related OIDs byte for byte;
	 * anything else gives false.
	 */
	public final boolean isTimestampAttribute(byte[] AttrOID) {
		if (SBBufferUtils.compareContent(AttrOID, SBConstants.SB_OID_ARCHIVETIMESTAMP))
			return true;
		
		if (SBBufferUtils.compareContent(AttrOID, SBConstants.SB_OID_ARCHIVETIMESTAMP2))
			return true;

		if (SBBufferUtils.compareContent(AttrOID, SBConstants.SB_OID_ARCHIVETIMESTAMP3))
			return true;

		if (SBBufferUtils.compareContent(AttrOID, SBConstants.SB_OID_TIMESTAMP_TOKEN))
			return true;

		if (SBBufferUtils.compareContent(AttrOID, SBConstants.SB_OID_CONTENT_TIMESTAMP))
			return true;
		
		if (SBBufferUtils.compareContent(AttrOID, SBConstants.SB_OID_ESCTIMESTAMP))
			return true;
		
		if (SBBufferUtils.compareContent(AttrOID, SBConstants.SB_OID_CERTCRLTIMESTAMP))
			return true;
		
		return false;
	}
	
	public final void prepareValidator(TElSignedCMSMessage Msg, TElX509CertificateValidator Validator, short SigningTimeMode) {
        // The holders are cleared first so elements from a previously validated message are not
        // passed to this validator.
        FValCertificates.clear();
        FValCRLs.clear();
        FValOCSPs.clear();

		Msg.extractAllValidationElements(FValCertificates, FValCRLs, FValOCSPs);
		Validator.addKnownCertificates(FValCertificates);
		Validator.addKnownCRLs(FValCRLs);
		int cnt = FValOCSPs.getCount() - 1;
		if (cnt >= 0) {
			int i = -1;
			do {
				i++;
				Validator.addKnownOCSPResponses((TElOCSPResponse)FValOCSPs.getItem(i));
			} while (cnt > i);
		}
		
	}
	
	public final void raiseCancelledByUserException() {
		throw new EElCMSError("Cancelled by user");
	}
	
	/**
	 * Frees the item before removing it from the list, so the caller must not keep a reference to
	 * it. Index must be a valid list position.
	 */
	public final void removeContentTimestamp(int Index) {
		((TElCMSTimestamp)FContentTimestamps.getItem(Index)).Free();
		FContentTimestamps.removeAt(Index);
	}
	
	public final void removeCountersignature(int Index) {
		((TElCMSSignature)FCountersignatures.getItem(Index)).Free();
		FCountersignatures.removeAt(Index);
	}
	
	public final void removeTimestamp(int Index) {
		((TElCMSTimestamp)FTimestamps.getItem(Index)).Free();
		FTimestamps.removeAt(Index);
	}
	
	public final void removeValidationTimestamp(int Index) {
		// Removing a validation timestamp that was not newly added clears
		// FPreserveUnsignedAttributes, because the existing unsigned attributes no longer match.
		if (!((TElCMSTimestamp)FValidationTimestamps.getItem(Index)).FNew) {
			FPreserveUnsignedAttributes = false;
		}
		
		((TElCMSTimestamp)FValidationTimestamps.getItem(Index)).Free();
		FValidationTimestamps.removeAt(Index);
	}
	
	public final byte[] save() {
		byte[] result;
		result = new byte[0];
		TElASN1ConstrainedTag TmpTag = TElASN1ConstrainedTag.createInstance();
		try {
			// Serializes the signer info into a temporary tag, which is always freed afterwards.
			SBPKCS7.saveSignerInfo(TmpTag, FPKCS7Signer);
			// First pass obtains the required size, second pass writes the data.
			byte[][] bufferHolder = new byte[1][];
			ArrayHelper.initArray(bufferHolder, 0);
			bufferHolder[0] = result;
			int[] sizeHolder = new int[1];
			int[] sz1 = {0};
			// Called with an empty buffer, this reports the needed size in sz1; the buffer is then
			// resized so the second call can write into it.
			TmpTag.saveToBuffer(bufferHolder, sz1);
			byte[] buffer = bufferHolder[0];
			int size = sz1[0];
			byte[] sized = new byte[size];
			sizeHolder[0] = size;
			result = (byte[])ArrayHelper.copyArray(buffer, sized, false, true);
			byte[][] resultHolder = new byte[1][];
			ArrayHelper.initArray(resultHolder, 0);
			resultHolder[0] = result;
			TmpTag.saveToBuffer(resultHolder, sizeHolder);
			// The result is trimmed to the length reported by the second call.
			result = (byte[])ArrayHelper.copyArray(resultHolder[0], new byte[sizeHolder[0]], false, true);
		} finally {
			Object[] holder = {TmpTag};
			SBUtils.freeAndNil(holder);
			TmpTag = (TElASN1ConstrainedTag) holder[0];
		}
		
		return result;
	}
	
	/**
	 * Encodes every certificate in FCertificateValues as one field of a single constructed tag and
	 * returns that tag's encoding. With no certificates the tag has no fields.
	 */
	public final byte[] saveCertValuesAttribute(TElCustomCertStorage Certificates) {
		byte[] result;
		result = new byte[0];
		TElASN1ConstrainedTag TmpTag = TElASN1ConstrainedTag.createInstance();
		try {
			TmpTag.setTagId((byte)48);
			int i = -1;
			int cnt = FCertificateValues.getCount() - 1;
			if (cnt >= 0) {
				do {
					i++;
					
					TElX509Certificate cert = FCertificateValues.getCertificate(i);
					// First pass obtains the required size, second pass writes the data.
					byte[][] bufferHolder = new byte[1][];
					ArrayHelper.initArray(bufferHolder, 0);
					bufferHolder[0] = result;
					int[] sizeHolder = new int[1];
					int[] sz = {0};
					// Each certificate goes through the same two-step encoding: first the size,
					// then the bytes.
					cert.saveToBuffer(bufferHolder, sz);
					byte[] buffer = bufferHolder[0];
					int size = sz[0];
					byte[] sized = new byte[size];
					sizeHolder[0] = size;
					result = (byte[])ArrayHelper.copyArray(buffer, sized, false, true);
					
					cert = FCertificateValues.getCertificate(i);
					byte[][] resultHolder = new byte[1][];
					ArrayHelper.initArray(resultHolder, 0);
					resultHolder[0] = result;
					cert.saveToBuffer(resultHolder, sizeHolder);
					result = (byte[])ArrayHelper.copyArray(resultHolder[0], new byte[sizeHolder[0]], false, true);
					
					TElASN1SimpleTag TmpTag1 = (TElASN1SimpleTag) TmpTag.getField(TmpTag.addField(false));
					// The header is suppressed because the certificate bytes are already a
					// complete encoding and must not be wrapped in another tag and length.
					TmpTag1.setWriteHeader(false);
					TmpTag1.setContent(SBBufferUtils.cloneArray(result));

					
				} while (cnt != i);
			}
			byte[][] bufferHolder = new byte[1][];
			ArrayHelper.initArray(bufferHolder, 0);
			bufferHolder[0] = result;
			int[] sizeHolder = new int[1];
			int[] sz1 = {0};
			TmpTag.saveToBuffer(bufferHolder, sz1);
			byte[] buffer = bufferHolder[0];
			int size = sz1[0];
			byte[] sized = new byte[size];
			sizeHolder[0] = size;
			result = (byte[])ArrayHelper.copyArray(buffer, sized, false, true);
			
			byte[][] resultHolder = new byte[1][];
			ArrayHelper.initArray(resultHolder, 0);
			resultHolder[0] = result;
			TmpTag.saveToBuffer(resultHolder, sizeHolder);
			result = (byte[])ArrayHelper.copyArray(resultHolder[0], new byte[sizeHolder[0]], false, true);
		} finally {
			Object[] holder = {TmpTag};
			SBUtils.freeAndNil(holder);
			TmpTag = (TElASN1ConstrainedTag) holder[0];
		}

		return result;
	}
	
}
