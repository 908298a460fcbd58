package obnorix.PDF.AdES;

import support.ArrayHelper;

import java.util.Date;
import obnorix.Base.IntMath;
import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBDateUtils;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElClientTSPInfo;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TElRSAKeyMaterial;
import obnorix.Base.TElRemoteSigningParams;
import obnorix.Base.TElTSPReply;
import obnorix.Base.TElX509Certificate;
import obnorix.DC.TElDCParameters;
import obnorix.PDF.SBPDFCore;
import obnorix.PDF.TElPDFArray;
import obnorix.PDF.TElPDFDictionary;
import obnorix.PDF.TElPDFDocument;
import obnorix.PDF.TElPDFObject;
import obnorix.PDF.TElPDFPublicKeyRevocationInfo;
import obnorix.PDF.TElPDFPublicKeySecurityHandler;
import obnorix.PDF.TElPDFRef;
import obnorix.PDF.TElPDFStream;
import obnorix.PKI.TElSignedCMSMessage;

/*
 * PAdES public-key security handler: reads validation data from the document,
 * estimates the size of a signature, and exposes the handler's settings.
 */
public class TElPDFAdvancedPublicKeySecurityHandler extends TElPDFPublicKeySecurityHandler {
	protected TSBPAdESSignatureType FPAdESSignatureType;

	protected boolean FAutoCollectRevocationInfo;
	protected boolean FCollectRevInfoForTimestamps;
	protected TElClientTSPInfo FDocTimestamp;
	protected TElSignedCMSMessage FCMS;
	protected boolean FForceCompleteChainValidation;
	protected boolean FIgnoreChainValidationErrors;
	protected String FValidationMessage;
	protected TElClientTSPInfo FVRITimestamp;
	protected Date FVRITime;
	protected TElPDFPublicKeyRevocationInfo FVRIRevocationInfo;
	protected TElPDFPublicKeyRevocationInfo FCollectedRevocationInfo;
	protected TElPDFPublicKeyRevocationInfo FCustomRevocationInfo;
	protected TSBPAdESExtensionIdentifierMode FExtensionIdentifierMode;
	protected TSBPDFBeforeSignEvent FOnBeforeSign = new TSBPDFBeforeSignEvent();
	protected TSBPDFAfterSignEvent FOnAfterSign = new TSBPDFAfterSignEvent();
	protected TSBPDFCertValidatorFinishedEvent FOnCertValidatorFinished = new TSBPDFCertValidatorFinishedEvent();
	protected TElRemoteSigningParams FRemoteSigningParams;
	protected boolean FRemoteSigningMode;
	protected byte[] FAsyncSignData;
	protected int FPAdESOptions;
	protected TSBPAdESSignatureSizeEstimationStrategy FSignatureSizeEstimationStrategy;
	protected TElDCParameters FAsyncSignPars;
	protected int FPredefinedSignatureSize;
	protected boolean FOfflineMode;
	protected boolean FIncludeRevocationInfoToAdbeAttribute;
	protected boolean FDeepValidation;
	protected TElMemoryStream FCMSStream;
	protected TElMemoryStream FCMSDataStream;

	final public void extractInfoFromVRI() {
		byte[] data = new byte[0];
		try {
			// All VRI results are reset first, so nothing from an earlier signature survives a
			// lookup that finds no VRI entry.
			FVRITime = SBDateUtils.emptyDateTime();
			Object[] timestampRef = {FVRITimestamp};
			SBUtils.freeAndNil(timestampRef);
			FVRITimestamp = (TElClientTSPInfo) timestampRef[0];
			if (FVRIRevocationInfo != null) {
				FVRIRevocationInfo.clear();
			}
			TElPDFDictionary vri = SBPDFCore.getDictionaryObjectFromDictionary(getDocumentCatalog(), "DSS", false);
			if (vri != null) {
				vri = SBPDFCore.getDictionaryObjectFromDictionary(vri, "VRI", false);
				if (vri != null) {
					String vriName = SBPAdES.getSignatureVRIKey(FSignature);
					TElPDFDictionary cert = SBPDFCore.getDictionaryObjectFromDictionary(vri, vriName, false);
					if (cert != null) {
						if (FVRIRevocationInfo == null) {
							FVRIRevocationInfo = new TElPDFPublicKeyRevocationInfo();
						}
						// stays -1 when parsing the timestamp fails with a suppressed exception
						int err = -1;
						TElPDFArray certs = SBPDFCore.getArrayObjectFromDictionary(cert, "Cert", false);
						if (certs != null) {
							// An empty array gives -1, which skips the loop.
							int lastCert = (int) (certs.getCount() - 1L);
							if (lastCert >= 0) {
								int certIndex = -1;
								do {
									certIndex++;
									// Only indirect references to streams are read. Direct
									// objects, dangling references and other object types are
									// skipped without error.
									if (certs.getItem(((long) (certIndex))) instanceof TElPDFRef && ((TElPDFRef)certs.getItem(((long) (certIndex)))).getObj() != null && ((TElPDFRef)certs.getItem(((long) (certIndex)))).getObj().getObj() instanceof TElPDFStream) {
										data = ((TElPDFStream)((TElPDFRef)certs.getItem(((long) (certIndex)))).getObj().getObj()).getDecompressedStream();
										TElX509Certificate x509cert = new TElX509Certificate(null);
										try {
											x509cert.loadFromBuffer(data, 0, data != null ? data.length : 0);
											FVRIRevocationInfo.getCertificates().add(x509cert, true);
										} catch (Exception ee) {
											// A certificate that fails to load is skipped unless
											// the default handler asks for the exception to be
											// rethrown.
											if (SBBaseClasses.defaultExceptionHandler(ee, getInternalObjectID())) {
												throw ee;
											}
										} finally {
											Object[] certRef = {x509cert};
											SBUtils.freeAndNil(certRef);
											x509cert = (TElX509Certificate) certRef[0];
										}
									}
								} while (!(lastCert <= certIndex));
							}
						}
						TElPDFArray ocsps = SBPDFCore.getArrayObjectFromDictionary(cert, "OCSP", false);
						if (ocsps != null) {
							int lastOcsp = (int) (ocsps.getCount() - 1L);
							if (lastOcsp >= 0) {
								int ocspIndex = -1;
								do {
									ocspIndex++;
									if (ocsps.getItem(((long) (ocspIndex))) instanceof TElPDFRef && ((TElPDFRef)ocsps.getItem(((long) (ocspIndex)))).getObj() != null && ((TElPDFRef)ocsps.getItem(((long) (ocspIndex)))).getObj().getObj() instanceof TElPDFStream) {
										data = ((TElPDFStream)((TElPDFRef)ocsps.getItem(((long) (ocspIndex)))).getObj().getObj()).getDecompressedStream();
										// OCSP responses are stored as raw bytes; unlike
										// certificates and CRLs they are not parsed here.
										int ii = FVRIRevocationInfo.addOCSPResponse();
										FVRIRevocationInfo.setOCSPResponse(ii, data);
									}
								} while (!(lastOcsp <= ocspIndex));
							}
						}
						TElPDFArray crls = SBPDFCore.getArrayObjectFromDictionary(cert, "CRL", false);
						if (crls != null) {
							int lastCrl = (int) (crls.getCount() - 1L);
							if (lastCrl >= 0) {
								int crlIndex = -1;
								do {
									crlIndex++;
									if (crls.getItem(((long) (crlIndex))) instanceof TElPDFRef && ((TElPDFRef)crls.getItem(((long) (crlIndex)))).getObj() != null && ((TElPDFRef)crls.getItem(((long) (crlIndex)))).getObj().getObj() instanceof TElPDFStream) {
										data = ((TElPDFStream)((TElPDFRef)crls.getItem(((long) (crlIndex)))).getObj().getObj()).getDecompressedStream();
										int ii = FVRIRevocationInfo.addCRL();
										try {
											if (FVRIRevocationInfo.getCRL(ii).loadFromBuffer(data) == 0) {
												// In a do-while loop, continue jumps to the loop
												// test, so a CRL that loads with status 0 skips the
												// removeCRL below and is kept.
												continue;
											}
										} catch (Exception ee2) {
											if (SBBaseClasses.defaultExceptionHandler(ee2, getInternalObjectID())) {
												// The empty slot is removed before rethrowing, so a
												// failed CRL never stays in the list.
												FVRIRevocationInfo.removeCRL(ii);
												throw ee2;
											}
										}
										// Reached when loadFromBuffer returns nonzero or its
										// exception was suppressed; the CRL slot added above is
										// dropped again.
										FVRIRevocationInfo.removeCRL(ii);
									}
								} while (!(lastCrl <= crlIndex));
							}
						}
						TElPDFObject ts = cert.getItemByName("TS");
						// TS may be a direct stream or a reference to one; a reference is followed
						// once.
						if (ts instanceof TElPDFRef && ((TElPDFRef)ts).getObj() != null) {
							ts = ((TElPDFRef)ts).getObj().getObj();
						}
						if (ts instanceof TElPDFStream) {
							data = ((TElPDFStream)ts).getDecompressedStream();
							FVRITimestamp = new TElClientTSPInfo();
							try {
								err = FVRITimestamp.parseCMS(data);
							} catch (Exception ee3) {
								if (SBBaseClasses.defaultExceptionHandler(ee3, getInternalObjectID())) {
									Object[] failedRef = {FVRITimestamp};
									SBUtils.freeAndNil(failedRef);
									FVRITimestamp = (TElClientTSPInfo) failedRef[0];
									throw ee3;
								}
							}
							// A suppressed parse exception leaves err at -1, so it still lands
							// here: the timestamp is freed and error 721414 is raised.
							if (err != 0) {
								Object[] invalidRef = {FVRITimestamp};
								SBUtils.freeAndNil(invalidRef);
								FVRITimestamp = (TElClientTSPInfo) invalidRef[0];
								throw new EElPDFAdvancedPublicKeySecurityHandlerError(721414, err, "Invalid TSP data");
							}
						}
						// Reached with a null timestamp only when TS is absent or not a stream,
						// because an unparsable TS always throws above. FVRITime stays the empty
						// date when TU is missing or empty.
						if (FVRITimestamp == null) {
							// without a timestamp token, fall back to the TU time entry
							String time = SBPDFCore.decodeTextString(SBPDFCore.getStringObjectFromDictionary(cert, "TU", false));
							if (!SBStrUtils.stringIsEmpty(time)) {
								FVRITime = SBPDFCore.decodePDFDate(time);
							}
						}
					}
				}
			}
		} finally {
			// Only the last buffer read is still held in data; it is released on every exit,
			// including thrown errors.
			byte[][] dataRef = new byte[1][];
			ArrayHelper.initByteArrays(dataRef, 0);
			dataRef[0] = data;
			SBUtils.releaseArray(dataRef);
		}
	}

	@Override
		public void finalizeHandler() {
		Object[] cmsRef = {FCMS};
		SBUtils.freeAndNil(cmsRef);
		FCMS = (TElSignedCMSMessage) cmsRef[0];
		Object[] cmsStreamRef = {FCMSStream};
		SBUtils.freeAndNil(cmsStreamRef);
		FCMSStream = (TElMemoryStream) cmsStreamRef[0];
		Object[] cmsDataStreamRef = {FCMSDataStream};
		SBUtils.freeAndNil(cmsDataStreamRef);
		FCMSDataStream = (TElMemoryStream) cmsDataStreamRef[0];
		Object[] customInfoRef = {FCustomRevocationInfo};
		SBUtils.freeAndNil(customInfoRef);
		FCustomRevocationInfo = (TElPDFPublicKeyRevocationInfo) customInfoRef[0];
		Object[] collectedInfoRef = {FCollectedRevocationInfo};
		SBUtils.freeAndNil(collectedInfoRef);
		FCollectedRevocationInfo = (TElPDFPublicKeyRevocationInfo) collectedInfoRef[0];
		Object[] docTimestampRef = {FDocTimestamp};
		SBUtils.freeAndNil(docTimestampRef);
		FDocTimestamp = (TElClientTSPInfo) docTimestampRef[0];
		Object[] vriInfoRef = {FVRIRevocationInfo};
		SBUtils.freeAndNil(vriInfoRef);
		FVRIRevocationInfo = (TElPDFPublicKeyRevocationInfo) vriInfoRef[0];
		Object[] vriTimestampRef = {FVRITimestamp};
		SBUtils.freeAndNil(vriTimestampRef);
		FVRITimestamp = (TElClientTSPInfo) vriTimestampRef[0];
		Object[] remoteParamsRef = {FRemoteSigningParams};
		SBUtils.freeAndNil(remoteParamsRef);
		FRemoteSigningParams = (TElRemoteSigningParams) remoteParamsRef[0];
		String[] messageRef = new String[1];
		ArrayHelper.initStrings(messageRef, 0);
		messageRef[0] = FValidationMessage;
		SBUtils.releaseString(messageRef);
		FValidationMessage = messageRef[0];
		FAsyncSignPars = null;
		byte[][] signDataRef = new byte[1][];
		ArrayHelper.initByteArrays(signDataRef, 0);
		signDataRef[0] = FAsyncSignData;
		SBUtils.releaseArray(signDataRef);
		FAsyncSignData = signDataRef[0];
		super.finalizeHandler();
	}

	public boolean getAutoCollectRevocationInfo() {
		return FAutoCollectRevocationInfo;
	}

	public TElSignedCMSMessage getCMS() {
		return FCMS;
	}

		public boolean getCollectRevInfoForTimestamps() {
		return FCollectRevInfoForTimestamps;
	}

	public TElPDFPublicKeyRevocationInfo getCustomRevocationInfo() {
		return FCustomRevocationInfo;
	}

	public final TElPDFPublicKeyRevocationInfo getDSSRevocationInfo() {
		TElPDFDocument document = FDocument;
		// Null when no document is attached.
		return (document == null) ? null : document.getDSSRevocationInfo();
	}

	public boolean getDeepValidation() {
		return FDeepValidation;
	}

	@Override
	public String getDescription() {
		return "PAdES signature handler";
	}

	public TElClientTSPInfo getDocumentTimestamp() {
		return FDocTimestamp;
	}

		/**
	 * Estimates signature size
	 * 
	 * @param estimateOnly
	 *            If true, do not require private keys to be present
	 * @return The estimated signature size
	 */
	@Override
	public int getEstimatedSignatureSize(boolean estimateOnly) {
		final SignatureSizeEstimationVars nestedVars = new SignatureSizeEstimationVars();
		nestedVars.self = this;
		final TElTSPReply resp = new TElTSPReply();
		byte[] digest = new byte[0];
		byte[] resp2 = new byte[0];
		// Ordinal 3 returns the predefined size at once, before any certificate or signature-type
		// check.
		if (FSignatureSizeEstimationStrategy.fpcOrdinal() == 3) {
			return nestedVars.self.FPredefinedSignatureSize;
		}
		// Strategies other than 1 and 2 use fixed sizes: 32764 when revocation info goes into the
		// Adbe attribute, else 16384.
		if (nestedVars.self.FSignatureSizeEstimationStrategy.fpcOrdinal() != 1 && nestedVars.self.FSignatureSizeEstimationStrategy.fpcOrdinal() != 2) {
			if (nestedVars.self.FIncludeRevocationInfoToAdbeAttribute) {
				return 32764;
			}
			else {
				return 16384;
			}
		}
		// Signature type 2 needs no signing certificate: 20480 when timestamp revocation info is
		// collected, else 8192.
		if (nestedVars.self.FPAdESSignatureType.fpcOrdinal() == 2) {
			return nestedVars.self.FCollectRevInfoForTimestamps ? 20480 : 8192;
		}
		int i = -1;
		// The private key is not required here. Index 0 is used without remote params, and an
		// index outside the storage becomes -1.
		if (estimateOnly || nestedVars.self.FRemoteSigningMode) {
			i = (nestedVars.self.FRemoteSigningParams == null) ? 0 : nestedVars.self.FRemoteSigningParams.getCertificateIndex();
			if (i < 0 || nestedVars.self.getCertStorage() == null || nestedVars.self.getCertStorage().getCount() <= i) {
				i = -1;
			}
		}
		else if (nestedVars.self.getCertStorage() == null) {
			i = -1;
		}
		else {
			// The first certificate holding a private key is the signer; i stays -1 when none has
			// one.
			int lastCertIndex = nestedVars.self.getCertStorage().getCount() - 1;
			if (lastCertIndex >= 0) {
				int certIndex = -1;
				do {
					certIndex++;
					if (nestedVars.self.getCertStorage().getCertificate(certIndex).getPrivateKeyExists()) {
						i = certIndex;
						break;
					}
					else {
						i = -1;
					}
				} while (!(lastCertIndex <= certIndex));
			}
		}
		// Without a signer, estimate-only and remote modes fall back to the fixed sizes; a real
		// signing run fails with 721201.
		if (i == -1) {
			if (estimateOnly || nestedVars.self.FRemoteSigningMode) {
				if (nestedVars.self.FIncludeRevocationInfoToAdbeAttribute) {
					return 32764;
				}
				else {
					return 16384;
				}
			}
			throw new EElPDFAdvancedPublicKeySecurityHandlerError(721201, "No signing certificate found");
		}
		// Cleared on every call so repeated estimates do not accumulate revocation data.
		nestedVars.self.FCollectedRevocationInfo.clear();
		if (nestedVars.self.getAutoCollectRevocationInfo()) {
			nestedVars.self.validateChainAndCollectRevocationInfo(nestedVars.self.getCertStorage().getCertificate(i));
		}
		int result = 192;
		if (nestedVars.self.FPAdESSignatureType.fpcOrdinal() == 1) {
			result = getRevInfoSize(nestedVars, nestedVars.self.FCollectedRevocationInfo, true, nestedVars.self.FIncludeRevocationInfoToAdbeAttribute) + getRevInfoSize(nestedVars, nestedVars.self.FCustomRevocationInfo, true, nestedVars.self.FIncludeRevocationInfoToAdbeAttribute) + 192;
		}
		else if (nestedVars.self.FPAdESSignatureType.fpcOrdinal() == 0) {
			result = getRevInfoSize(nestedVars, nestedVars.self.FCollectedRevocationInfo, false, true) + getRevInfoSize(nestedVars, nestedVars.self.FCustomRevocationInfo, false, true) + 192;
		}
		result += getCertStorageCertsSize(nestedVars, nestedVars.self.FCollectedRevocationInfo, nestedVars.self.FCustomRevocationInfo) + 64;
		int rdnSize = 0;
		int lastRdnIndex = nestedVars.self.getCertStorage().getCertificate(i).getIssuerRDN().getCount() - 1;
		if (lastRdnIndex >= 0) {
			int rdnIndex = -1;
			do {
				rdnIndex++;
				byte[] arr = nestedVars.self.getCertStorage().getCertificate(i).getIssuerRDN().getValue(rdnIndex);
				int valueLength = (arr != null ? arr.length : 0);
				arr = nestedVars.self.getCertStorage().getCertificate(i).getIssuerRDN().getOID(rdnIndex);
				// Each issuer RDN entry costs OID length + value length + 24. For example, three
				// entries with 3-byte OIDs and values of 2, 10 and 20 bytes give 29 + 37 + 47 =
				// 113.
				rdnSize = IntMath.sum((arr != null ? arr.length : 0), valueLength, 24, rdnSize);
			} while (!(lastRdnIndex <= rdnIndex));
		}
		result += rdnSize;
		byte[] arr = nestedVars.self.getCertStorage().getCertificate(i).getSerialNumber();
		result += (arr != null ? arr.length : 0) + 16;
		// Non-RSA keys get a flat 3072. An RSA key adds bits/8 + 40, so a 2048-bit key adds 256 +
		// 16 + 24 = 296.
		if (!((nestedVars.self.getCertStorage().getCertificate(i).getKeyMaterial() instanceof TElRSAKeyMaterial))) {
			result += 3072;
		}
		else {
			result = IntMath.sum(nestedVars.self.getCertStorage().getCertificate(i).getPublicKeySize() >>> 3, 16, result, 24);
		}
		// the issuer name size is counted once more together with the fixed overhead
		result += rdnSize + 420;
		int sz = 0;
		if (nestedVars.self.FTSPClient != null) {
			if (nestedVars.self.FSignatureSizeEstimationStrategy.fpcOrdinal() != 2) {
				sz = 8192;
				result += sz;
			}
			else {
				// This changes the hash algorithm of the shared TSP client as a side effect.
				nestedVars.self.FTSPClient.setHashAlgorithm(nestedVars.self.FHashAlgorithm);
				// The buffer has the digest length, e.g. 256 bits gives 32 bytes, so the real
				// reply size can be measured.
				digest = (byte[]) ArrayHelper.assignArray(digest, new byte[SBUtils.getDigestSizeBits(nestedVars.self.FHashAlgorithm) >>> 3], false, true);
				try {
					sz = nestedVars.self.FTSPClient.timestamp(digest, resp);
					resp2 = resp.ReplyCMS;
					// A nonzero status from the TSP request falls back to the flat 8192.
					if (sz != 0) {
						result += 8192;
					}
					else {
						result += (resp2 != null ? resp2.length : 0);
					}
				} finally {
					byte[][] digestRef = new byte[1][];
					ArrayHelper.initByteArrays(digestRef, 0);
					digestRef[0] = digest;
					SBUtils.releaseArray(digestRef);
					byte[][] replyRef = new byte[1][];
					ArrayHelper.initByteArrays(replyRef, 0);
					replyRef[0] = resp2;
					SBUtils.releaseArray(replyRef);
				}
			}
			if (nestedVars.self.FCollectRevInfoForTimestamps) {
				sz = 16384;
				result += sz;
			}
			// The PDF/A limit of 32764 is checked only when a TSP client is set.
			if (SBPAdES.poEnforcePDFACompliance == (SBPAdES.poEnforcePDFACompliance & nestedVars.self.FPAdESOptions) && result > 32764) {
				throw new EElPDFAdvancedPublicKeySecurityHandlerError(721176, "The signing chain is too large to preserve the PDF/A property.");
			}
		}
		return result;
	}

	public TSBPAdESExtensionIdentifierMode getExtensionIdentifierMode() {
		TSBPAdESExtensionIdentifierMode result = TSBPAdESExtensionIdentifierMode.peimNoExtensionIdentifier;
		result = FExtensionIdentifierMode;
		return result;
	}

	public boolean getForceCompleteChainValidation() {
		return FForceCompleteChainValidation;
	}

	public boolean getIgnoreChainValidationErrors() {
		return FIgnoreChainValidationErrors;
	}

	public boolean getIncludeRevocationInfoToAdbeAttribute() {
		return FIncludeRevocationInfoToAdbeAttribute;
	}

	@Override
	public String getName() {
		return "EldoS.ObnoRix.PAdES";
	}

	public boolean getOfflineMode() {
		return FOfflineMode;
	}

		public TSBPDFAfterSignEvent getOnAfterSign() {
		// Returns a new event object filled by fpcDeepCopy, not the stored field itself.
		TSBPDFAfterSignEvent result = new TSBPDFAfterSignEvent();
		FOnAfterSign.fpcDeepCopy(result);
		return result;
	}

	public TSBPDFBeforeSignEvent getOnBeforeSign() {
		TSBPDFBeforeSignEvent result = new TSBPDFBeforeSignEvent();
		FOnBeforeSign.fpcDeepCopy(result);
		return result;
	}

	public TSBPDFCertValidatorFinishedEvent getOnCertValidatorFinished() {
		TSBPDFCertValidatorFinishedEvent result = new TSBPDFCertValidatorFinishedEvent();
		FOnCertValidatorFinished.fpcDeepCopy(result);
		return result;
	}

}
