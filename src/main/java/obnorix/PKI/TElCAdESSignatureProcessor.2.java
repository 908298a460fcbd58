package obnorix.PKI;

import app.crypto.support.DestructibleObject;

import obnorix.Base.ArrayList;
import obnorix.Base.SBUtils;
import obnorix.Base.TElAbstractCRL;
import obnorix.Base.TElCustomCertStorage;
import obnorix.Base.TElCustomTSPClient;
import obnorix.Base.TElMemoryCertStorage;
import obnorix.Base.TElOCSPResponse;
import obnorix.Base.TElX509Certificate;
import obnorix.Base.TSBBaseObject;
import obnorix.Base.TSBBoolean;
import obnorix.FTPS.Client.BooleanAssignHelper;

public class TElCAdESSignatureProcessor extends TSBBaseObject {
	
    protected TSBCAdESBeforeAddValidationTimestampEvent FOnBeforeAddValidationTimestamp = new TSBCAdESBeforeAddValidationTimestampEvent();
    protected TElCMSSignature FSignature;
    protected TElSignedCMSMessage FCMS;
    protected TElCAdESRevocationInfo FCustomRevocationInfo;

    protected ArrayList FKnownCertValidations;
	
    
    public final void createXType2(TElX509Certificate signCert,TElCustomCertStorage specCertStorage,
                                                byte[] externalData,TElCustomTSPClient reqTSPClient,
                                                TElCustomTSPClient timestampTSPClient)
    {
      // The timestamp client is checked before createC runs, so a missing client throws error 9476
      // before the signature is changed at all.
      if (timestampTSPClient == null)
        throw new EElCAdESSignatureProcessorError(9476, "No timestamping service details were provided, cannot add a timestamp");
      createC(signCert, specCertStorage, externalData, reqTSPClient, false);
      // The event fires only when a handler is set, and always before the timestamp is added, so
      // the handler still sees the signature without its validation timestamp.
      if (FOnBeforeAddValidationTimestamp.method.callback != null) {
		FOnBeforeAddValidationTimestamp.invoke(this, FSignature, TSBCMSTimestampType.cvtCertsAndCRLs,  timestampTSPClient);
	}
      FSignature.addValidationTimestamp(timestampTSPClient, TSBCMSTimestampType.cvtCertsAndCRLs);
    }
    
    
    
    public final void handleCertValidatorAfterCRLUse(DestructibleObject sender,TElX509Certificate cert,TElX509Certificate signerCert,TElAbstractCRL crl) {
        int I; TElCAdESRevocationInfo VI;
        
        VI = null;
        for (I = 0; I <= FKnownCertValidations.getCount() - 1; I++) {
          // The first entry whose certificate list holds this certificate wins, so each
          // certificate's CRLs gather in one entry.
          if (((TElCAdESRevocationInfo)FKnownCertValidations.getItem(I)).getCertificates().indexOf(cert) >= 0) {
            VI = ((TElCAdESRevocationInfo)FKnownCertValidations.getItem(I));
            break;
          }
        }
        if (VI != null) {
          // CRLs are deduplicated by indexOf on the list, while OCSP responses are compared with
          // equalsTo.
          if (VI.getCRLs().indexOf(crl) >= 0)
            return;
          VI.getCRLs().add(crl);
        } else {
          // A certificate not seen before gets its own new entry holding just this one CRL.
          VI = new TElCAdESRevocationInfo();
          VI.getCertificates().add(cert, true);
          VI.getCRLs().add(crl);
          FKnownCertValidations.add(VI);
        }
      
    }
    
    
    
    
    public final void handleCertValidatorAfterOCSPResponseUse(DestructibleObject sender,TElX509Certificate cert,TElX509Certificate signerCert,TElOCSPResponse response) {
    	
        int I, J, APos; TElCAdESRevocationInfo VI; boolean Added;
        
        APos = -1;
        VI = null;
        for (I = 0; I <= FKnownCertValidations.getCount() - 1; I++) {
          if (((TElCAdESRevocationInfo)FKnownCertValidations.getItem(I)).getCertificates().indexOf(cert) >= 0) {
            // APos is the index of VI, so FKnownCertValidations.getItem(APos) below is the same
            // entry as VI.
            APos = I;
            VI = ((TElCAdESRevocationInfo)FKnownCertValidations.getItem(I));
            break;
          }
        }
        if (VI != null) {
          Added = false;
          for (J = 0; J <= ((TElCAdESRevocationInfo)FKnownCertValidations.getItem(APos)).getOCSPResponseCount() - 1; J++) {
            // A response equal to one already stored is dropped, so repeated validations add
            // nothing.
            if (((TElCAdESRevocationInfo)FKnownCertValidations.getItem(APos)).getOCSPResponse(J).equalsTo(response)) {
              Added = true;
              break;
            }
          }
          if (Added)
            return;
          ((TElCAdESRevocationInfo)FKnownCertValidations.getItem(APos)).addOCSPResponse(response);
        } else {
          VI = new TElCAdESRevocationInfo();
          VI.getCertificates().add(cert, true);
          VI.addOCSPResponse(response);
          FKnownCertValidations.add(VI);
        }
      
    }
    
    
    
    public final boolean isA() {
    	return isA(false);
    }
    public final boolean isBaselineLT() {
    	return isBaselineLT(false);
    }
    	
    public final boolean isBaselineLTA() {
    	return isBaselineLTA(false);
    }
    public final boolean isC() {
    	return isC(false);
    }
    /**
     * The isExtended and isTimestampedExtended forms are aliases of the plain checks, and these
     * all pass false.
     */
    public final boolean isExtendedA() {
    	return isA();
    }
    public final boolean isExtendedC() {
    	return isC();
    }
    public final boolean isExtendedX() {
    	return isX();
    }
    public final boolean isExtendedXL() {
    	return isXL();
    }
    public final boolean isExtendedXLType1() {
    	return isXLType1();
    }
    public final boolean isExtendedXLType2() {
    	return isXLType2();
    }
    public final boolean isExtendedXType1() {
    	return isXType1();
    }
    public final boolean isExtendedXType2() {
    	return isXType2();
    }
    public final boolean isTimestampedExtendedXL() {
    	return isTimestampedXL();
    }
    public final boolean isTimestampedXL() {
    	return isTimestampedXL(false);
    }
    public final boolean isX() {
    	return isX(false);
    }
    public final boolean isXL() {
    	return isXL(false);
    }
    public final boolean isXLType1() {
    	return isXLType1(false);
    }
    public final boolean isXLType2() {
    	return isXLType2(false);
    }
    public final boolean isXType1() {
    	return isXType1(false);
    }
    public final boolean isXType2() {
    	return isXType2(false);
    }
    
    
    public final TSBCAdESSignatureValidity performCompleteChainValidation(boolean validateSigningCertificateChain,
            															  boolean verifyCrl,
            															  boolean verifyOcsp,
            															  boolean checkSignaturePolicy) {
    	TSBCAdESSignatureValidity result = TSBCAdESSignatureValidity.asvValid;
        TSBBoolean firstFlag = new TSBBoolean();
        TSBBoolean secondFlag = new TSBBoolean();
        BooleanAssignHelper.assign(false, firstFlag, false, secondFlag);
        // Only FSignature is checked here; FCMS and FCustomRevocationInfo are used below without a
        // null check.
        if (FSignature == null)
          throw new EElCAdESSignatureProcessorError(9474, "No signature object found");
        TElMemoryCertStorage certStorage = new TElMemoryCertStorage(null);
        try {
          // The storage pools the CMS certificates with those from the custom revocation info
          // before the recursive validation runs.
          FCMS.extractAllCertificates(certStorage);
          FCustomRevocationInfo.getCertificates().exportTo(certStorage);
          filterValidationInfo(certStorage, null, null);
          result = performRecursiveSignatureValidation(FSignature, TSBCAdESSignatureType.cstMain, certStorage, validateSigningCertificateChain, verifyCrl, verifyOcsp, checkSignaturePolicy, true, true, firstFlag, secondFlag);
        } finally {
        	// The pooled storage is freed even when validation throws; freeAndNil takes an array
        	// so it can write back the nil reference.
        	Object[] o = {certStorage};
        	SBUtils.freeAndNil(o);
        	certStorage = (TElMemoryCertStorage) o[0];
        }
        return result;
      }
    
}
