package obnorix.PKIPDF;

import java.util.Date;
import runtime.ArrayHelper;
import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBUtils;
import obnorix.Base.TElCustomCRLStorage;
import obnorix.Base.TElCustomCertStorage;
import obnorix.Base.TElDCAsyncState;
import obnorix.Base.TElMemoryCRLStorage;
import obnorix.Base.TElMemoryCertStorage;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TElOCSPResponse;
import obnorix.Base.TElOCSPResponseStorage;
import obnorix.Base.TElX509Certificate;
import obnorix.Base.TElX509CertificateValidateResult;
import obnorix.Base.TElX509CertificateValidator;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBCertificateValidity;
import obnorix.Base.TSBInteger;
import obnorix.PDF.EElPDFSecurityHandlerError;
import obnorix.PDF.TElPDFPublicKeyRevocationInfo;
import obnorix.PDF.TElPDFPublicKeySecurityHandler;
import obnorix.PKI.TElCMSSignature;
import obnorix.PKI.TElSignedCMSMessage;

public class TElPDFAdvancedPublicKeySecurityHandler extends TElPDFPublicKeySecurityHandler {

	/**
	 * Receives the collected revocation information when no other target is given.
	 */
	protected TElPDFPublicKeyRevocationInfo FCollectedRevocationInfo;

	/**
	 * Specifies whether complete chain validation is required when a signature is validated.
	 */
	protected boolean FForceCompleteChainValidation;

	/**
	 * Instructs the component to ignore chain validation errors.
	 */
	protected boolean FIgnoreChainValidationErrors;

	/**
	 * Specifies whether offline validation should be used.
	 */
	protected boolean FOfflineMode;

	/**
	 * The moment to use in the chain validation.
	 */
	protected java.util.Date FValidationMoment;
	public final void collectSingleRevocationInfo(TElSignedCMSMessage msg, TElX509Certificate signingCert, TElCustomCertStorage certStorage, TElCustomCRLStorage crlStorage, TElOCSPResponseStorage ocspResponseStorage, TElPDFPublicKeyRevocationInfo info) {
		try {
			TSBBoolean asyncSign = new TSBBoolean();
			TElMemoryCertStorage mstSC;
			TSBCertificateValidity vl;
			int vld = 0;
			TElPDFPublicKeyRevocationInfo ri;
			TElMemoryCRLStorage mstCRLs;
			int i;
			TElX509CertificateValidator cv;
			int j;
			TSBInteger l = new TSBInteger();
			byte[] rv = new byte[0];
			TElOCSPResponse ocspResponse;
			try {
				vl = TSBCertificateValidity.cvChainUnvalidated;
				// asyncSign starts true, which leaves cv to be freed at the end unless the prepare
				// hook clears it.
				TSBBoolean.assign(true).fpcDeepCopy(asyncSign);
				ri = getDSSRevocationInfo();
				cv = new TElX509CertificateValidator(null);
				mstSC = new TElMemoryCertStorage();
				mstCRLs = new TElMemoryCRLStorage();
				try {
					cv.setCheckCRL(true);
					cv.setCheckOCSP(true);
					cv.setOfflineMode(FOfflineMode);
					// With a null msg, only the handler's storage and the storages passed in feed
					// the validator.
					if (msg != null) {
						msg.extractAllCertificates(mstSC);
						cv.addKnownCertificates(mstSC);
						cv.addKnownCRLs(msg.getCRLs());
						// Only the first signature's revocation values are read, so msg must carry
						// at least one signature.
						for (i = 0; i <=
								msg.getSignature(0).getRevocationValues().getCRLCount() - 1; i++)
							mstCRLs.add(msg.getSignature(0).getRevocationValues().getCRL(i));
						for (i = 0; i <=
								FRevocationInfo.getCRLCount() - 1; i++)
							mstCRLs.add(FRevocationInfo.getCRL(i));
						for (i = 0; i <=
								ri.getCRLCount() - 1; i++)
							mstCRLs.add(ri.getCRL(i));
						cv.addKnownCertificates(ri.getCertificates());
						cv.addKnownCRLs(mstCRLs);
						for (i = 0; i <=
								msg.getSignature(0).getRevocationValues().getOCSPResponseCount() - 1; i++)
							cv.addKnownOCSPResponses(msg.getSignature(0).getRevocationValues().getOCSPResponse(i));
						ocspResponse = new TElOCSPResponse();
						try {
							for (i = 0; i <=
									FRevocationInfo.getOCSPResponseCount() - 1; i++) {
								rv = FRevocationInfo.getOCSPResponse(i);
								try {
									// A response that fails to load is skipped unless the default
									// handler asks to rethrow. The single ocspResponse object is
									// reloaded for each entry.
									ocspResponse.load(rv, 0, rv != null ? rv.length : 0);
									cv.addKnownOCSPResponses(ocspResponse);
								} catch (java.lang.Exception e) {
									if (SBBaseClasses.defaultExceptionHandler(e))
										throw e;
								}
							}
							for (i = 0; i <=
									ri.getOCSPResponseCount() - 1; i++) {
								rv = ri.getOCSPResponse(i);
								try {
									ocspResponse.load(rv, 0, rv != null ? rv.length : 0);
									cv.addKnownOCSPResponses(ocspResponse);
								} catch (java.lang.Exception e) {
									if (SBBaseClasses.defaultExceptionHandler(e))
										throw e;
								}
							}
						}
						finally {
							Object[] os = {ocspResponse};
							SBUtils.freeAndNil(os);
							ocspResponse = (TElOCSPResponse) os[0];
						}
					}
					if (getCertStorage() != null)
						cv.addKnownCertificates(getCertStorage());
					if (certStorage != null)
						cv.addKnownCertificates(certStorage);
					if (crlStorage != null)
						cv.addKnownCRLs(crlStorage);

					// add the signature responses to the certificate validator
					if (ocspResponseStorage != null) {
						for (i = 0; i <=
								ocspResponseStorage.getCount() - 1; i++)
							cv.addKnownOCSPResponses(ocspResponseStorage.getResponse(i));
					}

					cv.setPromoteLongOCSPResponses(true);
					{
						// doCertValidatorPrepared takes the validator through a one-slot array and
						// may replace it, so cv is read back afterwards.
						TElX509CertificateValidator[] stack = new TElX509CertificateValidator[]{cv};
						doCertValidatorPrepared(stack, signingCert, asyncSign);
						cv = stack[0];
					}
					try {
						cv.setCacheValidationResults(false);
						// An empty FValidationMoment means validation at the current UTC time.
						java.util.Date when = (!SBUtils.dateTimeEquals(FValidationMoment, SBUtils.emptyDateTime()))
								? FValidationMoment
								: SBUtils.utcNow();
						TElX509CertificateValidateResult vr = new TElX509CertificateValidateResult();
						try {
							cv.validate(signingCert, null, FForceCompleteChainValidation, when, vr);
							vl = vr.Validity;
							vld = vr.Reason;
						}
						finally {
							Object[] os = {vr};
							SBUtils.freeAndNil(os);
							vr = (TElX509CertificateValidateResult) os[0];
						}
					}
					catch (java.lang.Exception e) {
						// The exception is rethrown unless chain errors are ignored and the
						// default handler lets it pass. In that case vl keeps cvChainUnvalidated.
						if (SBBaseClasses.defaultExceptionHandler(e) || !FIgnoreChainValidationErrors)
							throw e;
					}
					// Any validity other than ordinal 0 aborts the collection unless chain errors
					// are ignored.
					if (!FIgnoreChainValidationErrors && vl.fpcOrdinal() != 0)
						throw new EElPDFAdvancedPublicKeySecurityHandlerError(721417, "Chain validation failed");
					// ri held the DSS revocation info until here. From now on it is the target,
					// and a null info falls back to FCollectedRevocationInfo.
					if (info == null) {
						ri = FCollectedRevocationInfo;
					} else {
						ri = info;
					}
					for (i = 0; i <=
							cv.getUsedCertificates().getCount() - 1; i++) {
						// A certificate is added only when ri does not already contain it.
						if (ri.getCertificates().indexOf(cv.getUsedCertificates().getCertificate(i)) < 0) {
							ri.getCertificates().add(cv.getUsedCertificates().getCertificate(i), false);
						}
					}
					for (i = 0; i <=
							cv.getUsedCRLs().getCount() - 1; i++) {
						boolean found = false;
						for (j = 0; j <=
								ri.getCRLCount() - 1; j++) {
							// CRLs are deduplicated with sameCRL, so the same list is not stored
							// twice in ri.
							if (ri.getCRL(j).sameCRL(cv.getUsedCRLs().getCRL(i), true)) {
								found = true;
								break;
							}
						}
						if (!found) {
							ri.getCRL(ri.addCRL()).assign(cv.getUsedCRLs().getCRL(i));
						}
					}

					for (j = 0; j <=
							cv.getUsedOCSPResponses().getCount() - 1; j++) {
						// The first saveFull call, with l set to 0, only reports the needed size
						// in l. The buffer is then sized to l and filled by the second call, and
						// trimmed to the length actually written.
						TSBInteger.assign(0).fpcDeepCopy(l);
						((TElOCSPResponse) cv.getUsedOCSPResponses().getItem(j)).saveFull(rv, 0, l);
						rv = (byte[]) ArrayHelper.arrayOfByteFromBytes(rv, new byte[TSBInteger.assign(l)], false, true);
						((TElOCSPResponse) cv.getUsedOCSPResponses().getItem(j)).saveFull(rv, 0, l);
						rv = (byte[]) ArrayHelper.arrayOfByteFromBytes(rv, new byte[TSBInteger.assign(l)], false, true);

						// store the response only if no equal one is in ri yet
						boolean storeResponse = true;
						for (i = 0; i <=
								ri.getOCSPResponseCount() - 1; i++) {
							int respLength;
							byte[] ri_rv = ri.getOCSPResponse(i);
							respLength = ri_rv != null ? ri_rv.length : 0;

							// A response counts as a duplicate only when both its length and its
							// bytes match.
							if (TSBInteger.equal(l, respLength) && SBUtils.compareMem(rv, 0, ri.getOCSPResponse(i), 0, TSBInteger.assign(l)))
							{
								storeResponse = false;
								break;
							}
						}

						if (storeResponse) {
							ri.setOCSPResponse(ri.addOCSPResponse(), rv);
						}
					}
				}
				finally {
					Object[] os = {mstSC};
					SBUtils.freeAndNil(os);
					mstSC = (TElMemoryCertStorage) os[0];
					Object[] os1 = {mstCRLs};
					SBUtils.freeAndNil(os1);
					mstCRLs = (TElMemoryCRLStorage) os1[0];
					// This runs even when validation threw, passing vl and vld as far as they were
					// set.
					doCertValidatorFinished(cv, signingCert, vl, vld);
					// cv is freed here only while asyncSign is still true. doCertValidatorPrepared
					// receives the flag and may clear it, and then cv is not freed here.
					if (TSBBoolean.assign(asyncSign)) {
						Object[] os2 = {cv};
						SBUtils.freeAndNil(os2);
						cv = (TElX509CertificateValidator) os2[0];
					}
				}
			}
			finally {
				byte[][] rvHolder = new byte[1][];
				ArrayHelper.initArray(rvHolder, 0);
				rvHolder[0] = rv;
				SBUtils.releaseArray(rvHolder);
			}
		} catch (Throwable undeclared) {
			throw rethrow$(undeclared);
		}
	}

	@Override
	public byte[] completeAsyncSign(byte[] pdfHash, TElDCAsyncState asyncState) {
		TElSignedCMSMessage msg;
		TElCMSSignature sig;
		TElMemoryStream stm;
		byte[] byteResult = new byte[0];
		stm = new TElMemoryStream();
		msg = new TElSignedCMSMessage();
		try {
			stm.write(pdfHash, 0, pdfHash != null ? pdfHash.length : 0);
			stm.setPosition(0);
			// pdfHash is parsed as an encoded signed CMS message here, not as a bare hash.
			msg.open(stm, null, 0, 0);
			if (msg.getSignatureCount() < 1)
				throw new EElPDFSecurityHandlerError(721409, "Pre-signature is bad");
			else
			{
				// Only the first signature is completed.
				sig = msg.getSignature(0);
				sig.completeAsyncSign(asyncState);
				// The timestamp is added after completion because it covers the finished signature
				// value.
				if (getTSPClient() != null)
					sig.addTimestamp(getTSPClient());
				TElMemoryStream outStm = new TElMemoryStream();
				try {
					msg.save(outStm);
					// The result is sized to the whole saved message.
					byteResult = (byte[]) ArrayHelper.arrayOfByteFromBytes(byteResult, new byte[(int) outStm.getSize()], false, true);
					outStm.setPosition(0);
					outStm.read(byteResult, 0, byteResult != null ? byteResult.length : 0);
				}
				finally {
					Object[] os = {outStm};
					SBUtils.freeAndNil(os);
					outStm = (TElMemoryStream) os[0];
				}
			}
		}
		finally {
			Object[] os = {msg};
			SBUtils.freeAndNil(os);
			msg = (TElSignedCMSMessage) os[0];
			Object[] os1 = {stm};
			SBUtils.freeAndNil(os1);
			stm = (TElMemoryStream) os1[0];
		}
		return byteResult;
	}

}
