package obnorix.PKI;

import app.crypto.support.DestructibleObject;

import java.util.Date;

import obnorix.Base.ArrayList;
import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBDateUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElCustomCRLStorage;
import obnorix.Base.TElCustomCertStorage;
import obnorix.Base.TElMemoryCRLStorage;
import obnorix.Base.TElMemoryCertStorage;
import obnorix.Base.TElOCSPResponse;
import obnorix.Base.TElOCSPResponseStorage;
import obnorix.Base.TElX509Certificate;
import obnorix.Base.TElX509CertificateValidateResult;
import obnorix.Base.TElX509CertificateValidator;
import obnorix.Base.TSBCACertificateNeededEvent;
import obnorix.Base.TSBCertificateValidity;

/**
 * Validation state for one JAdES signature: PKI data cached across validations and the certificate
 * validity from the last validation.
 */
public class TElJAdESSignatureInfo extends DestructibleObject
{
    TElJAdESSignatureProcessor FOwner;
    TElMemoryCertStorage FCachedCertificates;
    TElMemoryCRLStorage FCachedCRLs;
    TElOCSPResponseStorage FCachedOCSPResponses;
    ArrayList FCachedCertifiedRevs;
    Date FCachedCertifiedRevTimes[];
    TSBCertificateValidity FLastCertificateValidity;
    int FLastCertificateValidityReason;
    
    /**
     * A null certificate gives jasvInvalid. Otherwise the result is jasvIncomplete unless the
     * validity ordinal is 0 or 2. Certificates, CRLs and OCSP responses the validator used are
     * appended to the non-null caller storages and to the caches.
     */
    public final TSBJAdESValidity validateCertificateAndCollectRevocationInfo(obnorix.Base.TElX509Certificate Certificate, java.util.Date MinRevocationFreshness, obnorix.Base.TElCustomCertStorage CertStorage, obnorix.Base.TElCustomCRLStorage CRLStorage, obnorix.Base.TElOCSPResponseStorage OCSPStorage)
    {
        try
        {
        ValidationNestedVars NestedVars = new ValidationNestedVars();
        TSBJAdESValidity Result;
        TElX509CertificateValidator Val = null;
        int I = 0;
        int CertificateValidityReason = 0;
        TSBCertificateValidity CertificateValidity;

            Result = TSBJAdESValidity.jasvInvalid;
            CertificateValidity = TSBCertificateValidity.cvOk;
            NestedVars.self = this;
            
            if (Certificate != null)
            {
                // These stay as the outcome when a validation exception is swallowed because chain
                // validation errors are ignored.
                Result = TSBJAdESValidity.jasvIncomplete;
                CertificateValidity = TSBCertificateValidity.cvChainUnvalidated;
                CertificateValidityReason = 0;
                // This must run before the caches are handed to the validator below.
                loadPKICache();                
                
                
                // The owner's validator is used as it is; its settings, known data and event
                // handler are left alone. Only a validator created here is configured below and
                // freed in the finally block.
                Val = (FOwner.getCertificateValidator() == null) ? new TElX509CertificateValidator(null) : FOwner.getCertificateValidator();
                try
                {
                    // initialize revocation checks
                    if (FOwner.getCertificateValidator() == null)
                    {
                        Val.setCheckCRL(true);
                        Val.setCheckOCSP(true);
                        Val.setOfflineMode(FOwner.getOfflineMode());

                        // initialize validation logic
                        if (FOwner.getIgnoreChainValidationErrors())
                        {
                            Val.setMandatoryCRLCheck(false);
                            Val.setMandatoryOCSPCheck(false);
                            Val.setMandatoryRevocationCheck(false);
                            Val.setCheckValidityPeriodForTrusted(false);
                            Val.setIgnoreCAKeyUsage(true);
                            Val.setValidateInvalidCertificates(true);
                            Val.setForceCompleteChainValidationForTrusted(false);
                            Val.setImplicitlyTrustSelfSignedCertificates(true);
                        }

                        // add the supplied certificates, CRLs and OCSP responses
                        if (CertStorage != null && CertStorage.getCount() > 0)
                        {
                            Val.addKnownCertificates(CertStorage);
                        }

                        if (CRLStorage != null && CRLStorage.getCount() > 0)
                        {
                            Val.addKnownCRLs(CRLStorage);
                        }

                        if (OCSPStorage != null && OCSPStorage.getCount() > 0)
                        {
                            Val.addKnownOCSPResponses(OCSPStorage);
                        }

                        // The validator asks this object for missing CA certificates through
                        // handleCACertificateNeeded.
                        Val.setOnCACertificateNeeded(new TSBCACertificateNeededEvent(this, "handleCACertificateNeeded",
                                                                            new Class[]{ DestructibleObject.class, TElX509Certificate.class }));
                    }

                    // add PKI cache
                    Val.addKnownCertificates(FCachedCertificates);
                    Val.addKnownCRLs(FCachedCRLs);
                    Val.addKnownOCSPResponses(FCachedOCSPResponses);

                    // add certified validation data cache
                    for (I = 0; I <= FCachedCertifiedRevs.getCount() - 1; I++)
                    {
                        // Entries of FCachedCertifiedRevs and FCachedCertifiedRevTimes are matched
                        // by index, so both lists must stay the same length and in the same order.
                        Object tempVar = FCachedCertifiedRevs.getItem(I);
                        if (tempVar instanceof TElCustomCertStorage)
                        {
                            Val.addKnownCertificates((TElCustomCertStorage)tempVar,
                                FCachedCertifiedRevTimes[I], (short)2);
                        }
                        else if (tempVar instanceof TElCustomCRLStorage)
                        {
                            Val.addKnownCRLs((TElCustomCRLStorage)tempVar,
                                FCachedCertifiedRevTimes[I],(short)2);
                        }
                        else if (tempVar instanceof TElOCSPResponseStorage)
                        {
                            Val.addKnownOCSPResponses((TElOCSPResponseStorage)tempVar,
                                FCachedCertifiedRevTimes[I],(short)2);
                        }
                    }

                    // add trusted certificates
                    if (FOwner.getTrustedCertificates() != null)
                    {
                        Val.addTrustedCertificates(FOwner.getTrustedCertificates());
                    }

                    doBeforeCertificateValidate(NestedVars, Certificate, Val);

                    try
                    {
                        Val.setCacheValidationResults(false);
                        TElX509CertificateValidateResult r = null;

                        r = new TElX509CertificateValidateResult();

                        try
                        {
                            // the given revocation time is used unless it is empty or later than the validation moment
                            if (!SBDateUtils.isEmptyDateTime(MinRevocationFreshness) && (SBDateUtils.isEmptyDateTime(FOwner.getValidationMoment()) || !SBDateUtils.dateTimeAfter(MinRevocationFreshness, FOwner.getValidationMoment())))
                            {
                                // The freshness moment is used only when it is set and not after
                                // the validation moment. For example, with a freshness of 10:00
                                // and a validation moment of 12:00, revocation data is judged
                                // against 10:00. With a freshness of 13:00, or none, the
                                // validation moment is used for both arguments.
                                Val.validate(Certificate, null, FOwner.getForceCompleteChainValidation(), MinRevocationFreshness, 
                                    FOwner.getValidationMoment(), r);
                            }
                            else
                            {
                                Val.validate(Certificate, null, FOwner.getForceCompleteChainValidation(), FOwner.getValidationMoment(), 
                                    FOwner.getValidationMoment(), r);
                            }

                            CertificateValidity = r.Validity;
                            CertificateValidityReason = r.Reason;
                        }
                        finally
                        {
                            // The one-element array lets freeAndNil clear the reference after
                            // freeing it.
                            Object[] tempObj1 = new Object[] {r};
                            SBUtils.freeAndNil(tempObj1);
                            r = ((TElX509CertificateValidateResult)tempObj1[0]);
                        }
                    }
                    catch (Exception e)
                    {
                        // An exception is rethrown unless the default handler returns false and
                        // chain validation errors are ignored. In that case it is swallowed and
                        // the defaults set above become the result.
                        if (SBBaseClasses.defaultExceptionHandler(e, FOwner.getInternalObjectID()) || !FOwner.getIgnoreChainValidationErrors())
                        {
                            // The after-hook and the last validity see cvInvalid with reason 1
                            // before the exception propagates.
                            doAfterCertificateValidate(NestedVars, Certificate, Val,
                                TSBCertificateValidity.cvInvalid, 1);
                            FLastCertificateValidity = TSBCertificateValidity.cvInvalid;
                            FLastCertificateValidityReason = 1;
                            throw(e);
                        }
                    }

                    doAfterCertificateValidate(NestedVars, Certificate, Val,
                        CertificateValidity, CertificateValidityReason);
                    FLastCertificateValidity = CertificateValidity;
                    FLastCertificateValidityReason = CertificateValidityReason;

                    // Any other ordinal leaves the result at jasvIncomplete.
                    int tempVar2 = CertificateValidity.fpcOrdinal();
                    if (tempVar2 == 0)
                    {
                        Result = TSBJAdESValidity.jasvValid;
                    }
                    else if (tempVar2 == 2)
                    {
                        Result = TSBJAdESValidity.jasvInvalid;
                    }

                    // add PKI from validator cache (if set)
                    for (I = 0; I <= Val.getUsedCertificates().getCount() - 1; I++)
                    {
                        // The indexOf checks keep repeated validations from adding the same item
                        // twice to the caller storage or the cache.
                        if (CertStorage != null && CertStorage.indexOf(Val.getUsedCertificates().getCertificate(I)) < 0)
                        {
                            CertStorage.add(Val.getUsedCertificates().getCertificate(I), true);
                        }

                        if (FCachedCertificates.indexOf(Val.getUsedCertificates().getCertificate(I)) < 0)
                        {
                            FCachedCertificates.add(Val.getUsedCertificates().getCertificate(I), true);
                        }
                    }
                    for (I = 0; I <= Val.getUsedCRLs().getCount() - 1; I++)
                    {
                        if (CRLStorage != null && CRLStorage.indexOf(Val.getUsedCRLs().getCRL(I)) < 0)
                        {
                            CRLStorage.add(Val.getUsedCRLs().getCRL(I));
                        }

                        if (FCachedCRLs.indexOf(Val.getUsedCRLs().getCRL(I)) < 0)
                        {
                            FCachedCRLs.add(Val.getUsedCRLs().getCRL(I));
                        }
                    }
                    for (I = 0; I <= Val.getUsedOCSPResponses().getCount() - 1; I++)
                    {
                        if (OCSPStorage != null && OCSPStorage.indexOf((TElOCSPResponse)Val.getUsedOCSPResponses().getItem(I)) < 0)
                        {
                            OCSPStorage.add((TElOCSPResponse)Val.getUsedOCSPResponses().getItem(I));
                        }

                        if (FCachedOCSPResponses.indexOf((TElOCSPResponse)Val.getUsedOCSPResponses().getItem(I)) < 0)
                        {
                            FCachedOCSPResponses.add((TElOCSPResponse)Val.getUsedOCSPResponses().getItem(I));
                        }
                    }
                }
                finally
                {
                    // This repeats the check from the start, so the owner's own validator is never
                    // freed here.
                    if (FOwner.getCertificateValidator() == null)
                    {
                        Object[] tempObj3 = new Object[] {Val};
                        SBUtils.freeAndNil(tempObj3);
                        Val = ((TElX509CertificateValidator)tempObj3[0]);
                    }
                }
            }
            else
            {
                Result = TSBJAdESValidity.jasvInvalid;
                // A null certificate records the chain as unvalidated with reason 0, and the hooks
                // are not called.
                FLastCertificateValidity = TSBCertificateValidity.cvChainUnvalidated;
                FLastCertificateValidityReason = 0;
            }

            return Result;
        }
        catch (Throwable undeclared)
        {
            // Any throwable, including a checked one, passes through unchanged without a throws
            // clause.
            throw rethrow(undeclared);
        }
    }

    // rethrows any throwable, checked ones included, without declaring it
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
    {
        throw (T) thrown;
    }
    
}
