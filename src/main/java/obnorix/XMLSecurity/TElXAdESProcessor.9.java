package obnorix.XMLSecurity;
import java.util.Date;

import runtime.EventSender;

import obnorix.Base.ArrayList;
import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBUtils;
import obnorix.Base.TElCustomCRLStorage;
import obnorix.Base.TElCustomCertStorage;
import obnorix.Base.TElMemoryCRLStorage;
import obnorix.Base.TElMemoryCertStorage;
import obnorix.Base.TElOCSPResponse;
import obnorix.Base.TElX509Certificate;
import obnorix.Base.TElX509CertificateValidateResult;
import obnorix.Base.TElX509CertificateValidator;
import obnorix.Base.TSBBaseObject;
import obnorix.Base.TSBCACertificateNeededEvent;
import obnorix.Base.TSBCertificateValidity;

/**
 * The class responsible for processing XAdES signatures.
 */
public abstract class TElXAdESProcessor extends TSBBaseObject {

  protected TElCustomCertStorage FTrustedCertificates = null;
  protected TElMemoryCertStorage FCachedCertificates = new TElMemoryCertStorage(null);
  protected TElMemoryCRLStorage FCachedCRLs = new TElMemoryCRLStorage();
  protected ArrayList FCachedOCSPResponses = new ArrayList();
  protected Date FValidationMoment = SBUtils.emptyDateTime();
  protected boolean FForceCompleteChainValidation = true;
  protected boolean FIgnoreChainValidationErrors = false;
  protected boolean FOfflineMode = false;
  protected TElX509CertificateValidator FCertificateValidator = null;
  protected TSBCertificateValidity FLastCertificateValidity = TSBCertificateValidity.cvChainUnvalidated;
  protected int FLastCertificateValidityReason = 0;

  /** 
   * Validates the certificate and collects the certificate and revocation data used in validation. This method
   * also populates the cached certificate, CRL and OCSP storages and the passed storages with the data used.
   * @param aCertificate aCertificate (Input)
   * @param aValidationStorage aValidationStorage (Input/Output)
   * @param aRevocationStorage aRevocationStorage (Input/Output)
   * @param aOCSPStorage aOCSPStorage (Input/Output)
   * @return TSBXAdESValidity
   */
  public final TSBXAdESValidity validateCertificateAndCollectRevocationInfo(TElX509Certificate aCertificate, 
    TElCustomCertStorage aValidationStorage, TElCustomCRLStorage aRevocationStorage, ArrayList aOCSPStorage) {
    TSBXAdESValidity result;
    TSBCertificateValidity fpcValidity;
    int fpReason;
    TElX509CertificateValidator fpValidator;
    TElX509CertificateValidateResult fpValidityDetails;
    Date fpMoment;
    int i;

    // A null certificate skips validation and returns xsvInvalid. It also resets the last-validity
    // fields, so they never keep the outcome of an earlier call.
    if (aCertificate != null) {
      result = TSBXAdESValidity.xsvIncomplete;
      fpcValidity = TSBCertificateValidity.cvChainUnvalidated;
      fpReason = 0;

// loading the PKI cache
      loadPKICache();

      // A validator set on the processor is used as it is. Only a locally created one gets the
      // revocation options, the parameter storages and the CA-certificate handler below.
      if (FCertificateValidator == null) {		
        fpValidator = new TElX509CertificateValidator(null);
      } else {		
        fpValidator = FCertificateValidator;
      }

      try{

// preparing the validator class with necessary parameters
        if (FCertificateValidator == null) {		
          // requesting revocation data
          fpValidator.setCheckCRL(true);
          fpValidator.setCheckOCSP(true);
          fpValidator.setOfflineMode(this.FOfflineMode);
          if (this.FIgnoreChainValidationErrors) {
            fpValidator.setMandatoryCRLCheck(false);
            fpValidator.setMandatoryOCSPCheck(false);	
            fpValidator.setMandatoryRevocationCheck(false);
            fpValidator.setCheckValidityPeriodForTrusted(false);
            fpValidator.setIgnoreCAKeyUsage(true);
            fpValidator.setValidateInvalidCertificates(true);
            fpValidator.setForceCompleteChainValidationForTrusted(false);
            fpValidator.setImplicitlyTrustSelfSignedCertificates(true);
          }
          // preparing the storages
          if ((aValidationStorage != null) && (aValidationStorage.getCount() > 0)) {
            fpValidator.addKnownCertificates(aValidationStorage);
          }
          if ((aRevocationStorage != null) && (aRevocationStorage.getCount() > 0)) {
            fpValidator.addKnownCRLs(aRevocationStorage);
          }
          if (aOCSPStorage != null) {
            for (i = 0; i <= aOCSPStorage.getCount() - 1; i++) {
              fpValidator.addKnownOCSPResponses((TElOCSPResponse)(aOCSPStorage.getItem(i)));
            }
          }		
          // setting event handler to read any certificates needed
          fpValidator.setOnCACertificateNeeded(new TSBCACertificateNeededEvent(this, "handleCACertificateNeeded", // NOI18N
              new Class[] { EventSender.class, TElX509Certificate.class }));
        }
		
        // filling the storages from previously collected values
        fpValidator.addKnownCertificates(FCachedCertificates);
        fpValidator.addKnownCRLs(FCachedCRLs);
        for (i = 0; i <= FCachedOCSPResponses.getCount() - 1; i++) {
          fpValidator.addKnownOCSPResponses((TElOCSPResponse)(FCachedOCSPResponses.getItem(i)));
        }

        if (FTrustedCertificates != null) {
          // filling the trusted storage
          fpValidator.addTrustedCertificates(FTrustedCertificates);
        }

        // firing the before-validation event
        doBeforeCertificateValidate(aCertificate, fpValidator);

// turning off caching of validation results
        try{
          fpValidator.setCacheValidationResults(false);

          // An empty validation moment means the current UTC time is used.
          if (SBUtils.dateTimeEquals(FValidationMoment, SBUtils.emptyDateTime())) {
            fpMoment = SBUtils.utcNow();
          } else {
            fpMoment = FValidationMoment;
          }
          fpValidityDetails = new TElX509CertificateValidateResult();
          try{

            // actual validation performed here
            fpValidator.validate(aCertificate, null, FForceCompleteChainValidation, fpMoment, fpValidityDetails);
            fpcValidity = fpValidityDetails.Validity;
            fpReason = fpValidityDetails.Reason;
            
          }finally{
            // The one-element array lets freeAndNil clear the reference as if it were passed by
            // reference.
            Object[] fpDetailsRef = { fpValidityDetails };
            SBUtils.freeAndNil(fpDetailsRef);
            fpValidityDetails = (TElX509CertificateValidateResult) fpDetailsRef[0];
          }

        } catch (Exception E) {
          // If the default handler does not claim the exception and chain errors are ignored, the
          // exception is swallowed. The method then goes on with the validity and reason it had
          // before validate() failed, normally cvChainUnvalidated and 0, so the result stays
          // xsvIncomplete.
          if (SBBaseClasses.defaultExceptionHandler(E) || (!this.FIgnoreChainValidationErrors)) {
            fpcValidity = TSBCertificateValidity.cvInvalid;
            // On the rethrow path the after-validation event and the last-validity fields are set
            // to cvInvalid with reason 1 before the exception leaves.
            this.doAfterCertificateValidate(aCertificate, fpValidator, fpcValidity, 1);
            FLastCertificateValidity = fpcValidity;
            FLastCertificateValidityReason = 1;
            throw rethrow(E);
          }
        } 
		
        this.doAfterCertificateValidate(aCertificate, fpValidator, fpcValidity, fpReason);
        FLastCertificateValidity = fpcValidity;
        FLastCertificateValidityReason = fpReason;
		  
        // preparing results
        switch (fpcValidity.fpcOrdinal()) {
        case 0: 
          result = TSBXAdESValidity.xsvValid;
          break;
        case 2: 
          result = TSBXAdESValidity.xsvInvalid;
          break;
        }
        // collecting the validation data
        for (i = 0; i <= fpValidator.getUsedCertificates().getCount() - 1; i++) {
          // The used certificates go into both the caller's storage and the cache. Each one is
          // added only if indexOf does not already find it, so repeated calls do not duplicate
          // entries.
          if ((aValidationStorage != null) && 
            (aValidationStorage.indexOf(fpValidator.getUsedCertificates().getCertificate(i)) < 0)) {
            aValidationStorage.add(fpValidator.getUsedCertificates().getCertificate(i), true);
          }
          if (FCachedCertificates.indexOf(fpValidator.getUsedCertificates().getCertificate(i)) < 0) {
            FCachedCertificates.add(fpValidator.getUsedCertificates().getCertificate(i), true);
          }
        }
        for (i = 0; i <= fpValidator.getUsedCRLs().getCount() - 1; i++) {
          boolean found;
          if (aRevocationStorage != null) {
            found = false;
            for (int j = 0; j <= aRevocationStorage.getCount() - 1; j++) {
              // CRLs are deduplicated with sameCRL rather than by reference.
              if (aRevocationStorage.getCRL(j).sameCRL(fpValidator.getUsedCRLs().getCRL(i), true)) {
                found = true;
                break;
              }
            }
            if (!found) {
              aRevocationStorage.add(fpValidator.getUsedCRLs().getCRL(i));
            }
          }
          found = false;
          for (int j = 0; j <= FCachedCRLs.getCount() - 1; j++) {
            if (FCachedCRLs.getCRL(j).sameCRL(fpValidator.getUsedCRLs().getCRL(i), true)) {
              found = true;
              break;
            }
          }
          if (!found) {
            FCachedCRLs.add(fpValidator.getUsedCRLs().getCRL(i));
          }
        }
        for (i = 0; i <= fpValidator.getUsedOCSPResponses().getCount() - 1; i++) {
          boolean found;
          if (aOCSPStorage != null) {
            found = false;
            for (int j = 0; j <= aOCSPStorage.getCount() - 1; j++) {
              if (((TElOCSPResponse)(fpValidator.getUsedOCSPResponses().getItem(i))).equalsTo((TElOCSPResponse)(aOCSPStorage.getItem(j)))) {
                found = true;
                break;
              }
            }
            if (!found) {
              // The storage receives a new response filled through assign(), not the validator's
              // own object.
              TElOCSPResponse localResponse = new TElOCSPResponse();  
              aOCSPStorage.add_2(localResponse);
              localResponse.assign((TElOCSPResponse)(fpValidator.getUsedOCSPResponses().getItem(i)));
            }
          }
          found = false;
          for (int j = 0; j <= FCachedOCSPResponses.getCount() - 1; j++) {
            if (((TElOCSPResponse)(fpValidator.getUsedOCSPResponses().getItem(i))).equalsTo((TElOCSPResponse)(FCachedOCSPResponses.getItem(j)))) {
              found = true;
              break;
            }
          }
          if (!found) {
            // The cache also keeps its own copy of the response, deduplicated with equalsTo().
            TElOCSPResponse localResponse = new TElOCSPResponse();
            FCachedOCSPResponses.add_2(localResponse);
            localResponse.assign((TElOCSPResponse)(fpValidator.getUsedOCSPResponses().getItem(i)));
          }
        }

      } finally {
        // Only a validator created in this call is freed. An external validator stays owned by the
        // caller.
        if (FCertificateValidator == null) {				
          Object[] fpValidatorRef = { fpValidator };
          SBUtils.freeAndNil(fpValidatorRef);
          fpValidator = (TElX509CertificateValidator) fpValidatorRef[0];
        }
      }
    } else {		
      result = TSBXAdESValidity.xsvInvalid;
      FLastCertificateValidity = TSBCertificateValidity.cvChainUnvalidated;
      FLastCertificateValidityReason = 0;
    }

    return result;
  }

  // rethrows any exception without declaring it
  private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
    throw (T) thrown;
  }

}
