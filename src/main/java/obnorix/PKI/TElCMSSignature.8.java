package obnorix.PKI;
import runtime.ArrayHelper;
import app.crypto.support.DestructibleObject;

import java.util.Date;

import obnorix.Base.ArrayList;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBDateUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElAbstractCRL;
import obnorix.Base.TElCertificateLookup;
import obnorix.Base.TElOCSPResponse;
import obnorix.Base.TElOCSPSingleResponse;
import obnorix.Base.TElX509Certificate;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBCMSAdvancedSignatureValidity;
import obnorix.Base.TSBCMSCertificateNeededEvent;

public class TElCMSSignature extends DestructibleObject {
	/**
	 * Returns true when the responder is accepted and the status is good in time or revoked.
	 * DummyBool is set only when the certificate was revoked at or before CheckTime[0].
	 */
	public static final boolean checkCertAgainstOCSPResponse(CmsValidationVars vars, TElX509Certificate Cert, 
		TElX509Certificate Issuer, TElOCSPResponse Response, int TimestampIndex, Date[] CheckTime, TSBBoolean DummyBool){
		TSBCMSCertificateNeededEvent Handler = new TSBCMSCertificateNeededEvent();
		TSBBoolean Flag = new TSBBoolean();
		byte[] CertHash = SBUtils.emptyArray();
		byte[] LocalCertHash = SBUtils.emptyArray();
		boolean result = false;
		TElX509Certificate CertByID;
		int foundIndex;
		TElCertificateLookup CL;
		TElOCSPSingleResponse SR;
		TSBBoolean.assign(false).fpcDeepCopy(DummyBool);

		// The response's own handler is saved here and put back in the finally block, so it
		// survives exceptions too.
		Response.getOnCertificateNeeded().fpcDeepCopy(Handler);
		try {
			Response.setOnCertificateNeeded(vars.CertNeededHandler);
			TSBBoolean.assign(Response.validate().fpcOrdinal() == 0).fpcDeepCopy(Flag);
			// With option bit 4, producedAt must lie strictly inside the issuer's validity period.
			if (TSBBoolean.assign(Flag) && (short) (vars.Options & 4) == 4) 
				TSBBoolean.assign((Response.getProducedAt().compareTo(Issuer.getValidFrom()) > 0) && 
					(Response.getProducedAt().compareTo(Issuer.getValidTo()) < 0)).fpcDeepCopy(Flag);
			// Flag is read again only after doValidateItem has received it.
			doValidateItem(vars, TSBCMSItemType.citOCSPResponse, Response, Flag);
			if (TSBBoolean.assign(Flag)) {

				foundIndex = Response.findResponse(Cert, Issuer);
				if (foundIndex >= 0) {
					SR = Response.getResponse(foundIndex);
					// Good status passes if CheckTime is after thisUpdate and before a set
					// nextUpdate, or at or before thisUpdate, or if option bit 4 is clear. Revoked
					// status always passes this test, whatever the revocation time.
					if (SR.getCertStatus() == 0 &&
						((CheckTime[0].compareTo(SR.getThisUpdate()) > 0) &&
						(SR.getNextUpdate().compareTo(SBDateUtils.dateTimeFromOADate(0.0)) != 0) &&
						(CheckTime[0].compareTo(SR.getNextUpdate()) < 0) || 
						(CheckTime[0].compareTo(SR.getThisUpdate()) <= 0) || 
						((short) (vars.Options & 4) == 0)) ||
						(SR.getCertStatus() == 1) && (SR.getRevocationTime().compareTo(CheckTime[0]) > 0) ||
						(SR.getCertStatus() == 1) && (SR.getRevocationTime().compareTo(CheckTime[0]) <= 0)) {
						CertByID = null;
						CL = new TElCertificateLookup(null);
						try {
							// look up the responder certificate by key hash and/or name
							CL.setCriteria(0);
							CL.setOptions((short) 2);
							CertHash = Response.getResponderID().getSHA1KeyHash();
							// Each criterion is added only when the responder ID carries it. With
							// neither, the criteria stay 0.
							if (CertHash != null && CertHash.length > 0) {
								CL.setCriteria(CL.getCriteria() | 0x800);
								CL.setPublicKeyHash(Response.getResponderID().getSHA1KeyHash());
								CL.setPublicKeyHashAlgorithm(28929);
							}
							if (Response.getResponderID().getName().getCount() > 0) {
								CL.setCriteria(2 | CL.getCriteria());
								CL.getSubjectRDN().assign(Response.getResponderID().getName());
							}
							// The internal storage is searched before the certificates embedded in
							// the response.
							foundIndex = vars.self.FInternalCertStorage.findFirst(CL);
							if (foundIndex >= 0) { 
								CertByID = vars.self.FInternalCertStorage.getCertificate(foundIndex);
							} else {
								foundIndex = Response.getCertificates().findFirst(CL);
								if (foundIndex >= 0)
									CertByID = Response.getCertificates().getCertificate(foundIndex);
							}
						} finally {
							// freeAndNil works through a holder array so that the local reference
							// is cleared as well.
							Object[] tempVar = new Object[] {CL};
							SBUtils.freeAndNil(tempVar);
							CL = (TElCertificateLookup) tempVar[0];
						}
						// With no responder certificate found, result stays false.
						if (CertByID != null) {

							LocalCertHash = SBBufferUtils.digestToByteArray160(CertByID.getHashSHA1());
							CertHash = SBBufferUtils.digestToByteArray160(Issuer.getHashSHA1());
							// the responder is accepted if it is the issuer itself or its chain is valid
							if ((Issuer.getCertificateSize() != CertByID.getCertificateSize() || 
								!SBBufferUtils.compareContent(LocalCertHash, CertHash)) &&
								validateChain(vars, CertByID, false, TimestampIndex, Response.getProducedAt()).fpcOrdinal() != 0) {
								result = false;
							} else {
								result = true;
							}
							// cleanup
							byte[][] LocalHashHolder = new byte[1][];
							ArrayHelper.initialize(LocalHashHolder, 0);
							LocalHashHolder[0] = LocalCertHash;
							byte[][] CertHashHolder = new byte[1][];
							ArrayHelper.initialize(CertHashHolder, 0);
							CertHashHolder[0] = CertHash;
							SBUtils.releaseArrays(LocalHashHolder, CertHashHolder);
							// Revoked at or before the check time is reported through DummyBool,
							// and result stays true.
							if (result && SR.getCertStatus() == 1 && SR.getRevocationTime().compareTo(CheckTime[0]) <= 0) {
								TSBBoolean.assign(true).fpcDeepCopy(DummyBool);
								result = true;
							}
						}
					}
				}
			}
		} finally {
			Response.setOnCertificateNeeded(Handler);
		}
		return result;
	}
	/**
	 * Always returns a new array. For example, {04 03 a b c} becomes {a b c}, while {04 05 a b c}
	 * comes back as an unchanged copy.
	 */
	public static final byte[] decodeDigest(CmsDigestVars vars, byte[] Digest){
		int i;
		byte[] result;
		result = Digest;
		// strip an OCTET STRING header (tag 0x04, one length byte) if it covers the rest
		if (result != null && result.length >= 2) {
			if ((result[0] & 0xff) == 0x04) {
				i = (result[1] & 0xff);
				if ((result.length - 2 == i)) {
					result = SBBufferUtils.cloneArray(result, 2, result.length - 2);
					return result;
				}
			}
		}
		result = SBBufferUtils.cloneArray(result);
		return result;
	}
	public static final TElAbstractCRL findCRLByID(CmsValidationVars vars, TElCMSCRLValidatedID CrlID, 
		TElX509Certificate CRLSigner){
		TElAbstractCRL result = null;
		int i;

		result = null;
		for (i = 0; i <= vars.self.getRevocationValues().getCRLCount() - 1; i++) {
			if (CrlID.crlMatches(vars.self.getRevocationValues().getCRL(i))) {
				result = vars.self.getRevocationValues().getCRL(i);
				break;
			}
		}
		// The handler is asked only when no stored CRL matches, and its answer is dropped unless
		// it matches CrlID.
		if (result == null && vars.CRLNeededHandler.method.target != null) {

			result = vars.CRLNeededHandler.invoke(vars.self, CrlID, CRLSigner);
			if (result != null && !CrlID.crlMatches(result))
				result = null;
		}
		return result;
	}
	public static final TElOCSPResponse findOCSPByID(CmsValidationVars vars, TElCMSOCSPResponsesID RespID, 
		TElX509Certificate CertIssuer){
		TElOCSPResponse result = null;

		int i;

		result = null;
		for (i = 0; i <= vars.self.getRevocationValues().getOCSPResponseCount() - 1; i++) {
			if (RespID.ocspResponseMatches(vars.self.getRevocationValues().getOCSPResponse(i))) {
				result = vars.self.getRevocationValues().getOCSPResponse(i);
				break;
			}
		}
		// The handler is asked only when no stored response matches, and its answer is dropped
		// unless it matches RespID.
		if (result == null && vars.OCSPResponseNeededHandler.method.target != null) {

			result = vars.OCSPResponseNeededHandler.invoke(vars.self, RespID, CertIssuer);
			if (result != null && !RespID.ocspResponseMatches(result)) {
				result = null;
			}
		}
		return result;
	}
	/**
	 * Walks from Cert up through its issuers until a self-signed certificate, and returns the
	 * first failure found on the way.
	 */
	public static final TSBCMSAdvancedSignatureValidity validateChain(CmsValidationVars vars, TElX509Certificate Cert, boolean ProcessStamps, 
		int TimestampIndex, Date ValidationTime){
		TSBCMSAdvancedSignatureValidity result;
		TSBCMSAdvancedSignatureValidity vr;
		TSBBoolean InStore = new TSBBoolean();
		TSBBoolean Flag = new TSBBoolean();
		TSBBoolean DummyBool = new TSBBoolean();
		Date CheckTime = null;
		TElX509Certificate CurrentCert = null;
		TElX509Certificate CACert = null;
		int i;
		ArrayList ChainCerts = null;
		TElCertificateLookup CL = null;
		int foundIndex;
		boolean Found;
		boolean earlyTermination = false;

		vr = TSBCMSAdvancedSignatureValidity.casvValid;
		// An external validator replaces this whole walk.
		if (vars.Validator != null)
			return validateChainWithValidator(vars, Cert);
		result = TSBCMSAdvancedSignatureValidity.casvValid;
		if (ProcessStamps) {
			// start from a far-future date and take the earliest timestamp time
			CheckTime = SBDateUtils.dateTimeFromOADate(182623.0);
			for (i = 0; i <= vars.self.getTimestampCount() - 1; i++) {
				if (vars.self.getTimestamp(i).FInfo.getTime().compareTo(CheckTime) < 0)
					CheckTime = vars.self.getTimestamp(i).FInfo.getTime();
			}
			if (((short) (vars.Options & 0x20) == 0) && (vars.self.getSigningTime().compareTo(CheckTime) < 0)) 
				CheckTime = vars.self.getSigningTime();
			// With stamps, each chain level reads the revocation reference at its own index,
			// starting at 0.
			TimestampIndex = 0;
		} else {
			// Without stamps, TimestampIndex stays fixed for every level.
			CheckTime = ValidationTime;
		}
		CurrentCert = Cert;
		// ChainCerts is used only for loop detection and is freed in the finally block.
		ChainCerts = new ArrayList();
		try {
			earlyTermination = false;
			while (!CurrentCert.getSelfSigned()) {
				// a certificate seen twice means a loop in the chain
				if (ChainCerts.indexOf(CurrentCert) >= 0) {
					earlyTermination = true;
					result = TSBCMSAdvancedSignatureValidity.casvFailure;
					break;
				}
				ChainCerts.add_2(CurrentCert);
				if (((short) (vars.Options & 4) == 4) && (CheckTime.compareTo(CurrentCert.getValidFrom()) < 0 ||
					(CheckTime.compareTo(vars.Cert.getValidTo()) > 0))) {
					earlyTermination = true;
					result = TSBCMSAdvancedSignatureValidity.casvCertificateExpired;
					break;
				}
				if ((short) (vars.Options & 0x40) == 64) {
					TSBBoolean.assign(false).fpcDeepCopy(InStore);
					if ((vars.self.FInternalTrustedCertStorage != null) && (vars.self.FInternalTrustedCertStorage.indexOf(CurrentCert) >= 0)) {
						TSBBoolean.assign(true).fpcDeepCopy(InStore);
					} else {
						if (vars.CertTrustHandler.method.target != null) 
							vars.CertTrustHandler.invoke(vars.self, CurrentCert, InStore);
					}
					// a trusted certificate ends the chain
					if (TSBBoolean.assign(InStore)) {
						earlyTermination = true;
						break;
					}
				}
				CACert = null;
				foundIndex = vars.self.FInternalCertStorage.getIssuerCertificate(CurrentCert);
				if (foundIndex >= 0) {
					CACert = vars.self.FInternalCertStorage.getCertificate(foundIndex);
				} else {
					if (vars.CertNeededHandler.method.target != null) {
						CL = new TElCertificateLookup(null);
						try {
							CL.setOptions((short) 2);
							CL.setCriteria(2);
							CL.getSubjectRDN().assign(CurrentCert.getIssuerRDN());
							// The issuer is searched by issuer name and, when that extension is
							// present, by authority key identifier.
							if ((CurrentCert.getExtensions().getIncluded() & 1) == 1) {
								CL.setCriteria(CL.getCriteria() + 128);
								CL.setSubjectKeyIdentifier(CurrentCert.getExtensions().getAuthorityKeyIdentifier().getKeyIdentifier());
							}
							CACert = vars.CertNeededHandler.invoke(vars.self, CL);
						} finally {
							Object[] tempVar = new Object[] {CL};
							SBUtils.freeAndNil(tempVar);
							CL = (TElCertificateLookup) tempVar[0];
						}
					}
				}
				if (CACert == null) {
					earlyTermination = true;
					result = TSBCMSAdvancedSignatureValidity.casvIncompleteChain;
					break;
				} else {
					TSBBoolean.assign(CurrentCert.validateWithCA(CACert)).fpcDeepCopy(Flag);
					doValidateItem(vars, TSBCMSItemType.citCertificate, CurrentCert, Flag); 
					if (TSBBoolean.not(Flag)) {

						result = TSBCMSAdvancedSignatureValidity.casvCertificateCorrupted;
						earlyTermination = true;
						break;
					}
				}
				if ((short) (vars.Options & 8) == 8) {

					TSBBoolean.assign(false).fpcDeepCopy(DummyBool);
					// With fewer refs than TimestampIndex, no handler is asked, and the level ends
					// as casvRevInfoNotFound.
					if (vars.self.getRevocationRefs().getRefCount() <= TimestampIndex) {
						Found = false;
					} else {
						Found = false;
						if (vars.self.getRevocationRefs().getRevocationRef(TimestampIndex).getCRLIDCount() > 0) {
							for (i = 0; i <= vars.self.getRevocationRefs().getRevocationRef(TimestampIndex).getCRLIDCount() - 1; 
								i++) {
								TElAbstractCRL localCRL = findCRLByID(vars, vars.self.getRevocationRefs().getRevocationRef(
									TimestampIndex).getCRLID(i), CurrentCert);
								if (localCRL != null) {
									// CheckTime goes in a one-element array so the check can
									// update it for the levels that follow.
									Date[] TimeRef = new Date[]{ CheckTime };
									Found = checkCertAgainstCRL(vars, CurrentCert, CACert, 
										localCRL, TimeRef, DummyBool);
									CheckTime = TimeRef[0];
								}
								// The search stops at the first source that either settles the
								// status or reports revocation.
								if (TSBBoolean.or(DummyBool, Found)) 
									break;
							}
						}
						// Sources are tried in order: referenced CRLs, the CRL handler, referenced
						// OCSP responses, then the OCSP handler.
						if (!Found && TSBBoolean.not(DummyBool)) {
							if (vars.CRLNeededHandler.method.target != null) {
								TElAbstractCRL localCRL = vars.CRLNeededHandler.invoke(vars.self, null, CurrentCert);
								if (localCRL != null) {
									Date[] TimeRef = new Date[]{ CheckTime };
									boolean Checked = checkCertAgainstCRL(vars, CurrentCert, CACert,
										localCRL, TimeRef, DummyBool);
									CheckTime = TimeRef[0];
									if (Checked) 
										Found = true;
								}
							}
						}
						if (!Found && TSBBoolean.not(DummyBool)) {
							if (vars.self.getRevocationRefs().getRevocationRef(TimestampIndex).getOCSPIDCount() > 0) {
								for (i = 0; i <= vars.self.getRevocationRefs().getRevocationRef(TimestampIndex).getOCSPIDCount() - 1; 
									i++) {
									TElOCSPResponse localOCSP = findOCSPByID(vars, vars.self.getRevocationRefs().getRevocationRef(
										TimestampIndex).getOCSPID(i), CurrentCert);
									if (localOCSP != null) {
										Date[] TimeRef = new Date[]{ CheckTime };
										Found = checkCertAgainstOCSPResponse(vars, CurrentCert, CACert, localOCSP, TimestampIndex,
											TimeRef, DummyBool);
										CheckTime = TimeRef[0];
									}
									if (TSBBoolean.or(Found, DummyBool)) 
										break; 
								}
							}
							if (!Found && TSBBoolean.not(DummyBool)) {
								if (vars.OCSPResponseNeededHandler.method.target != null) {
									TElOCSPResponse localOCSP = vars.OCSPResponseNeededHandler.invoke(vars.self, null, CurrentCert);
									if (localOCSP != null) {
										Date[] TimeRef = new Date[]{ CheckTime };
										boolean Checked = checkCertAgainstOCSPResponse(vars, CurrentCert, CACert, localOCSP, TimestampIndex,
											TimeRef, DummyBool);
										CheckTime = TimeRef[0];
										if (Checked) 
											Found = true;
									}
								}
							}

						}
					}

					// Missing revocation data and revocation each end the walk with their own
					// result.
					if (!Found && TSBBoolean.not(DummyBool)) {
						result = TSBCMSAdvancedSignatureValidity.casvRevInfoNotFound;
						earlyTermination = true;
						break;
					}

					if (TSBBoolean.assign(DummyBool)) {

						result = TSBCMSAdvancedSignatureValidity.casvCertificateRevoked;
						earlyTermination = true;
						break;
					}
				}

				if (ProcessStamps) 
					TimestampIndex++;

				CurrentCert = CACert;
			}
		} finally {

			Object[] tempVar2 = new Object[] {ChainCerts};

			SBUtils.freeAndNil(tempVar2);
			ChainCerts = (ArrayList) tempVar2[0];
		}
		// The root is checked only when the walk reached it without stopping early.
		if (!earlyTermination && CurrentCert.getSelfSigned()) {
			TSBBoolean.assign(CurrentCert.validate()).fpcDeepCopy(Flag);
			doValidateItem(vars, TSBCMSItemType.citCertificate, CurrentCert, Flag); 
			if (!TSBBoolean.assign(Flag)) {
				result = TSBCMSAdvancedSignatureValidity.casvCertificateCorrupted;
			} else {
				if ((short) (vars.Options & 0x40) == 64) {
					TSBBoolean.assign(false).fpcDeepCopy(InStore);
					if ((vars.self.FInternalTrustedCertStorage != null) && (vars.self.FInternalTrustedCertStorage.indexOf(CurrentCert) >= 0)) {
						TSBBoolean.assign(true).fpcDeepCopy(InStore);
					} else {
						if (vars.CertTrustHandler.method.target != null) 
							vars.CertTrustHandler.invoke(vars.self, CurrentCert, InStore);
					}
				} else {
					// With option bit 0x40 clear, any self-signed root with a valid signature
					// counts as trusted.
					TSBBoolean.assign(true).fpcDeepCopy(InStore);
				}
				if (TSBBoolean.assign(InStore)) {
					result = TSBCMSAdvancedSignatureValidity.casvValid;
				} else {
					result = TSBCMSAdvancedSignatureValidity.casvUntrustedCA;
				}
			}
		}
		return result;
	}

}
