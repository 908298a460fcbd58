package obnorix.PDF.AdES;

import support.ArrayHelper;

import java.util.Date;
import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBDateUtils;
import obnorix.Base.SBStreams;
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
   * <summary>
   *   Validates the certificate and stores the certificates, CRLs and OCSP responses
   *   used by the validator in the target, or in the collected revocation info
   *   when no target is given.
   * </summary>
   */
  public final void collectSingleRevocationInfo(TElSignedCMSMessage sig, TElX509Certificate certificate, TElCustomCertStorage extraCerts, TElCustomCRLStorage extraCRLs, TElOCSPResponseStorage extraOCSPs, TElPDFPublicKeyRevocationInfo target) {
    try {
    	RevocationCollectionState ctx = new RevocationCollectionState();
    	TSBBoolean freeValidator = new TSBBoolean();
    	TSBInteger ocspLen = new TSBInteger();
    	byte[] OCSPResp = new byte[0];
    	TSBCertificateValidity chainResult = TSBCertificateValidity.cvOk;
    	int reason = 0;

    	ctx.owner = this;
    	try {
    		// Starts as cvChainUnvalidated so that, if validation throws before a result is read,
    		// the finished event in the finally block reports the chain as unvalidated.
    		chainResult = TSBCertificateValidity.cvChainUnvalidated;
    		// Defaults to freeing the validator here; the prepared event may clear this flag to
    		// keep the validator alive after this method returns.
    		TSBBoolean.assign(true).fpcDeepCopy(freeValidator);

    		TElPDFPublicKeyRevocationInfo dssRevocationInfo = ctx.owner.getDSSRevocationInfo();
    		TElX509CertificateValidator clientValidator = new TElX509CertificateValidator(null);
    		TElMemoryCertStorage memCertStorage = new TElMemoryCertStorage();
    		TElMemoryCRLStorage problematicCRLStorage = new TElMemoryCRLStorage();
    		try {
    			clientValidator.setCheckCRL(true);
    			clientValidator.setCheckOCSP(true);
    			clientValidator.setOfflineMode(FOfflineMode);

    			//add certificates, CRLs and OCSP responses contained in the signature
    			if (sig != null) {
    				sig.extractAllCertificates(memCertStorage);
    				clientValidator.addKnownCertificates(memCertStorage);

    				clientValidator.addKnownCRLs(sig.getCRLs());

    				// Only the first signature's embedded revocation values are read. Its CRLs are
    				// pooled with those from the handler, DSS and VRI and handed to the validator
    				// in one call below.
    				int crlCount = sig.getSignature(0).getRevocationValues().getCRLCount();
    				for (int i = 0; i < crlCount; i++) {
    					problematicCRLStorage.add(sig.getSignature(0).getRevocationValues().getCRL(i));
    				}

    				int ocspCount = sig.getSignature(0).getRevocationValues().getOCSPResponseCount();
    				for (int i = 0; i < ocspCount; i++) {
    					clientValidator.addKnownOCSPResponses(sig.getSignature(0).getRevocationValues().getOCSPResponse(i));
    				}
    			}

    			//add the revocation info held by the handler, the DSS and the VRI
    			addRevocationInfoToValidator(ctx, ctx.owner.FRevocationInfo, clientValidator, problematicCRLStorage);
    			addRevocationInfoToValidator(ctx, dssRevocationInfo, clientValidator, problematicCRLStorage);
    			addRevocationInfoToValidator(ctx, ctx.owner.FVRIRevocationInfo, clientValidator, problematicCRLStorage);

    			// add the collected CRLs
    			clientValidator.addKnownCRLs(problematicCRLStorage);

    			// add the handler's certificates and the certificates, CRLs and OCSP responses received as function args
    			if (ctx.owner.getCertStorage() != null) {
    				clientValidator.addKnownCertificates(ctx.owner.getCertStorage());
    			}

    			if (extraCerts != null) {
    				clientValidator.addKnownCertificates(extraCerts);
    			}

    			if (extraCRLs != null) {
    				clientValidator.addKnownCRLs(extraCRLs);
    			}

    			if (extraOCSPs != null) {
    				int responseCount = extraOCSPs.getCount();
    				for (int i = 0; i < responseCount; i++) {
    					clientValidator.addKnownOCSPResponses(extraOCSPs.getResponse(i));
    				}
    			}

    			clientValidator.setPromoteLongOCSPResponses(true);

    			//call the event handler, which may replace the validator or take it over
    			TElX509CertificateValidator[] validators = {clientValidator};
    			doCertValidatorPrepared(ctx, validators, certificate, freeValidator);
    			// The prepared event may swap in a different validator, so the array slot is read
    			// back. Everything after this uses whichever validator the event left.
    			clientValidator = validators[0];

    			try {
    				clientValidator.setCacheValidationResults(false);
    				// An empty validation moment means "validate as of now, in UTC".
    				Date validationMoment = !SBDateUtils.isEmptyDateTime(ctx.owner.FValidationMoment)
    						? ctx.owner.FValidationMoment : SBDateUtils.utcNow();
    				TElX509CertificateValidateResult result = new TElX509CertificateValidateResult();
    				try {
    					clientValidator.validate(certificate, null, ctx.owner.FForceCompleteChainValidation, validationMoment, result);
    					chainResult = result.Validity;
    					reason = result.Reason;
    				} finally {
    					Object[] resultHolder = {result};
    					SBUtils.freeAndNil(resultHolder);
    					result = (TElX509CertificateValidateResult) resultHolder[0];
    				}
    			} catch (Exception e) {
    				// A validation exception is swallowed only when chain errors are ignored and
    				// the default handler returns false. In that case chainResult keeps
    				// cvChainUnvalidated and collection still goes ahead.
    				if ((SBBaseClasses.defaultExceptionHandler(e, ctx.owner.getInternalObjectID())) || (!ctx.owner.FIgnoreChainValidationErrors))
    					throw e;
    			}

    			// When errors are not ignored, any validity with a non-zero ordinal aborts with
    			// 721417 before anything is stored.
    			if ((!ctx.owner.FIgnoreChainValidationErrors) && (chainResult.fpcOrdinal() != 0))
    				throw new EElPDFAdvancedPublicKeySecurityHandlerError(721417, "Chain validation failed");

    			// With no explicit target, results accumulate in the handler's collected
    			// revocation info.
    			TElPDFPublicKeyRevocationInfo targetInfo = (target != null) ? target : ctx.owner.FCollectedRevocationInfo;

    			//store all certificates used by the validator
    			int usedCertCount = clientValidator.getUsedCertificates().getCount();
    			for (int i = 0; i < usedCertCount; i++) {
    				// Certificates already present in the target are skipped, so repeated calls do
    				// not duplicate entries.
    				if (targetInfo.getCertificates().indexOf(clientValidator.getUsedCertificates().getCertificate(i)) < 0)
    					targetInfo.getCertificates().add(clientValidator.getUsedCertificates().getCertificate(i), false);
    			}

    			//store all CRLs
    			int usedCRLCount = clientValidator.getUsedCRLs().getCount();
    			for (int i = 0; i < usedCRLCount; i++) {
    				// store if not yet stored
    				boolean found = false;
    				int storedCRLCount = targetInfo.getCRLCount();
    				for (int j = 0; j < storedCRLCount; j++) {
    					if (targetInfo.getCRL(j).sameCRL(clientValidator.getUsedCRLs().getCRL(i), true)) {
    						found = true;
    						break;
    					}
    				}

    				if (!found) // CRL not yet stored
    				targetInfo.getCRL(targetInfo.addCRL()).assign(clientValidator.getUsedCRLs().getCRL(i));
    			}

    			//store all OCSP responses
    			int usedOCSPCount = clientValidator.getUsedOCSPResponses().getCount();
    			for (int i = 0; i < usedOCSPCount; i++) {
    				// the first pass sizes the buffer, the second fills it
    				TSBInteger.assign(0).fpcDeepCopy(ocspLen);
    				((TElOCSPResponse) clientValidator.getUsedOCSPResponses().getItem(i)).saveFull(OCSPResp, 0, ocspLen);
    				OCSPResp = (byte[]) ArrayHelper.resizeArray(OCSPResp, new byte[TSBInteger.assign(ocspLen)], false, true);
    				((TElOCSPResponse) clientValidator.getUsedOCSPResponses().getItem(i)).saveFull(OCSPResp, 0, ocspLen);
    				OCSPResp = (byte[]) ArrayHelper.resizeArray(OCSPResp, new byte[TSBInteger.assign(ocspLen)], false, true);

    				// store if not yet stored
    				boolean found = false;
    				int storedOCSPCount = targetInfo.getOCSPResponseCount();
    				for (int j = 0; j < storedOCSPCount; j++) {
    					byte[] storedResponse = targetInfo.getOCSPResponse(j);
    					int storedLength;
    					if (storedResponse != null) {
    						storedLength = storedResponse.length;
    					} else {
    						storedLength = 0;
    					}
    					// Lengths are compared first, so compareMem never reads past a shorter
    					// stored response. A null stored response counts as length 0.
    					if (TSBInteger.equal(ocspLen, storedLength)
    							&& SBBufferUtils.compareMem(OCSPResp, 0, targetInfo.getOCSPResponse(j), 0, TSBInteger.assign(ocspLen))) {
    						found = true;
    						break;
    					}
    				}

    				if (!found) // OCSP response not yet stored
    				targetInfo.setOCSPResponse(targetInfo.addOCSPResponse(), OCSPResp);
    			}
    		} finally {
    			Object[] certStorageHolder = {memCertStorage};
    			SBUtils.freeAndNil(certStorageHolder);
    			memCertStorage = (TElMemoryCertStorage) certStorageHolder[0];
    			Object[] crlStorageHolder = {problematicCRLStorage};
    			SBUtils.freeAndNil(crlStorageHolder);
    			problematicCRLStorage = (TElMemoryCRLStorage) crlStorageHolder[0];

    			// The finished event fires on both success and failure. It runs after the local
    			// storages are freed but before the validator is freed, and it receives the last
    			// chainResult and reason.
    			doCertValidatorFinished(ctx, clientValidator, certificate, chainResult, reason);

    			// The validator is freed here only if the prepared event did not take it over.
    			if (TSBBoolean.assign(freeValidator)) {
    				Object[] validatorHolder = {clientValidator};
    				SBUtils.freeAndNil(validatorHolder);
    				clientValidator = (TElX509CertificateValidator) validatorHolder[0];
    			}
    		}
    	} finally {
    		// The OCSP buffer is released even when an exception escapes.
    		byte[][] releasable = new byte[1][];
    		ArrayHelper.initializeArray(releasable, 0);
    		releasable[0] = OCSPResp;
    		SBUtils.releaseArray(releasable);
    	}
    } catch (Throwable thrown) {
    	throw rethrow(thrown);
    }
  }

  /**
   * <summary>
   *   Completes the asynchronous signing of a pre-signature.
   * </summary>
   * <remarks>
   *   <para>
   *     The pre-signature is read as a signed CMS message; its first signature
   *     is completed with the asynchronous state and the resulting message is returned.
   *   </para>
   *   <para>
   *     A timestamp is added if a <see cref="TElPDFPublicKeySecurityHandler.getTSPClient">TSPClient</see> object is set.
   *   </para>
   * </remarks>
   */
  @Override
  public byte[] completeAsyncSign(byte[] pdfSignature, TElDCAsyncState context) {
    byte[] result = new byte[0];
    TElMemoryStream stream = new TElMemoryStream();
    TElSignedCMSMessage message = new TElSignedCMSMessage();
    byte[] signedData;
    try {
      // A null pre-signature is written as zero bytes.
      stream.write(pdfSignature, 0, pdfSignature != null ? pdfSignature.length : 0);
      stream.setPosition(0L);
      message.open(stream, null, 0L, 0L);
      // A pre-signature without any signature is rejected with 721409.
      if (message.getSignatureCount() < 1) {
        throw new EElPDFSecurityHandlerError(721409, "Pre-signature is bad");
      }
      TElCMSSignature signature = message.getSignature(0);
      signature.completeAsyncSign(context);
      // The timestamp is added only after the asynchronous signing completes, so it covers the
      // finished signature value.
      if (getTSPClient() != null) {
        signature.addTimestamp(getTSPClient());
      }
      TElMemoryStream outStream = new TElMemoryStream();
      try {
        message.save(outStream);
        // The output array is sized from the saved message stream. The stream is rewound so the
        // whole message is copied.
        signedData = (byte[]) ArrayHelper.resizeArray(result, new byte[(int) SBStreams.streamSize(outStream)], false, true);
        outStream.setPosition(0L);
        outStream.read(signedData, 0, signedData != null ? signedData.length : 0);
      } finally {
        Object[] outStreamHolder = {outStream};
        SBUtils.freeAndNil(outStreamHolder);
        outStream = (TElMemoryStream) outStreamHolder[0];
      }
    } finally {
      Object[] messageHolder = {message};
      SBUtils.freeAndNil(messageHolder);
      message = (TElSignedCMSMessage) messageHolder[0];
      Object[] streamHolder = {stream};
      SBUtils.freeAndNil(streamHolder);
      stream = (TElMemoryStream) streamHolder[0];
    }
    return signedData;
  }

  /**
   * <summary>
   *   Extracts the additional data stored in the asynchronous state.
   * </summary>
   */
  @Override
  public byte[] extractAsyncData(TElDCAsyncState context) {
    return TElCMSSignature.extractAdditionalDataFromAsyncState(TElCMSSignature.class, context);
  }
}
