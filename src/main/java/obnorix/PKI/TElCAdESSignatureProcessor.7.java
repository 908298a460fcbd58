package obnorix.PKI;

import obnorix.Base.ArrayList;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBDateUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElCertificateLookup;
import obnorix.Base.TElCustomCRLStorage;
import obnorix.Base.TElCustomCertStorage;
import obnorix.Base.TElDCAsyncState;
import obnorix.Base.TElOCSPResponse;
import obnorix.Base.TElRemoteSigningParams;
import obnorix.Base.TElX509Certificate;
import obnorix.Base.TElX509CertificateValidator;
import obnorix.Base.TSBBaseObject;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBCMSAdvancedSignatureValidity;
import obnorix.Base.TSBCertificateValidity;
import obnorix.DC.TElDCParameters;

/**
 * Wraps one TElCMSSignature and applies CAdES signing and validation rules to it. Each F*Event
 * field holds a handler that the do* methods call only when one is assigned.
 */
public class TElCAdESSignatureProcessor extends TSBBaseObject {
    protected TSBCAdESCertValidatorPreparedEvent FOnCertValidatorPrepared = new TSBCAdESCertValidatorPreparedEvent();
    protected TSBCAdESCertValidatorFinishedEvent FOnCertValidatorFinished = new TSBCAdESCertValidatorFinishedEvent();
    protected TSBCAdESBeforeSignEvent FOnBeforeSign = new TSBCAdESBeforeSignEvent();
    protected TSBCAdESBeforeAddTimestampEvent FOnBeforeAddTimestamp = new TSBCAdESBeforeAddTimestampEvent();
    protected TSBCAdESBeforeAddValidationTimestampEvent FOnBeforeAddValidationTimestamp = new TSBCAdESBeforeAddValidationTimestampEvent();
    protected TSBCAdESRemoteSignEvent FOnRemoteSign = new TSBCAdESRemoteSignEvent();
    protected TSBCAdESSignatureValidationStartEvent FOnSignatureValidationStart = new TSBCAdESSignatureValidationStartEvent();
    protected TSBCAdESSignatureValidationResultEvent FOnSignatureValidationResult = new TSBCAdESSignatureValidationResultEvent();
    protected TSBCAdESTimestampValidationStartEvent FOnTimestampValidationStart = new TSBCAdESTimestampValidationStartEvent();
    protected TSBCAdESTimestampValidationResultEvent FOnTimestampValidationResult = new TSBCAdESTimestampValidationResultEvent();
    protected TSBCAdESBeforeSignatureValidateEvent FOnBeforeSignatureValidate = new TSBCAdESBeforeSignatureValidateEvent();
    protected TSBCAdESAfterSignatureValidateEvent FOnAfterSignatureValidate = new TSBCAdESAfterSignatureValidateEvent();
    protected TSBCAdESBeforeChainValidateEvent FonBeforeChainValidate = new TSBCAdESBeforeChainValidateEvent();
    protected TSBCAdESAfterChainValidateEvent FOnAfterChainValidate = new TSBCAdESAfterChainValidateEvent();
    protected TSBCAdESBeforeTimestampValidateEvent FOnBeforeTimestampValidate = new TSBCAdESBeforeTimestampValidateEvent();
    protected TSBCAdESAfterTimestampValidateEvent FOnAfterTimestampValidate = new TSBCAdESAfterTimestampValidateEvent();
    protected TElCMSSignature FSignature;
    protected boolean FForceSigningCertificateV2;
    protected boolean FForceCompleteChainValidation;
    protected java.util.Date FValidationMoment;
    protected boolean FIgnoreChainValidationErrors;
    protected boolean FIgnoreSigValidationErrors;
    protected TElCAdESRevocationInfo FCustomRevocationInfo;
    protected boolean FDeepTimestampValidation;
    protected boolean FDeepCountersignatureValidation;
    protected TSBCMSAdvancedSignatureValidity FLastValidationResult;
    protected TElCustomCertStorage FTrustedCertificates;
    protected boolean FPerformRevocationCheck;
    protected boolean FOfflineMode;
    protected boolean FAllowPartialValidationInfo;
    protected boolean FSkipValidationTimestampedSignatures;
    protected int FGracePeriod;
    protected boolean FReportInvalidTimestamps;
    protected boolean FAddReferenceToSigningCert;
    protected boolean FAddReferencesToIrrevocableCerts;
    protected boolean FAddReferencesToAllUsedCertsAndRevInfo;
    protected boolean FUseArchivalTimestampV3;
    protected TElATSHashIndexProcessor FCurrATSHashIndexProcessor;
    protected TElRemoteSigningParams FRemoteSigningParams;
    protected boolean FRemoteSigningMode;
    protected int FCompatibilityErrors;

    public final TElDCAsyncState createBESAsync(TElX509Certificate CertificateV, TElCustomCertStorage CertStorage, byte[] Attributes, TElDCParameters Params, byte[] OpaqueValue)
    {
        // Signing may only start from state ordinal 1. Any other state raises error 9481 and
        // nothing is changed.
        if (FSignature.getState().fpcOrdinal() != 1)
            throw new EElCAdESSignatureProcessorError(9481, "Bad signature state");
        // Attributes must be prepared before initiateAsyncSign, since the async state is built
        // from the attributes as they stand then.
        prepareDefaultAttributes(Attributes); // make sure all attributes are ready
        return initiateAsyncSign(CertificateV, CertStorage, Params, OpaqueValue);
    }

    public final TElDCAsyncState createBaselineBAsync(TElX509Certificate CertificateV, TElCustomCertStorage CertStorage, byte[] Attributes, TElDCParameters Params, byte[] OpaqueValue)
    {
        return createBESAsync(CertificateV, CertStorage, Attributes, Params, OpaqueValue);
    }

    /**
     * Unlike createBESAsync, this passes OpaqueValue to prepareEPES and SignedDataV to
     * initiateAsyncSign, so the two buffers go to different places.
     */
    public final TElDCAsyncState createEPESAsync(TElX509Certificate CertificateV, TElCustomCertStorage CertStorage, byte[] PolicyHashValue, int PolicyHashAlgorithm, byte[] Attributes, String PolicyIdentifier, String PolicyURL, int[] CommitmentTypeIndication, String SPUserNotice, byte[] OpaqueValue, TElDCParameters Params, byte[] SignedDataV)
    {
        // Same state rule as createBESAsync: any state ordinal other than 1 raises error 9481
        // before any attribute is touched.
        if (FSignature.getState().fpcOrdinal() != 1)
            throw new EElCAdESSignatureProcessorError(9481, "Bad signature state");
        // The policy and commitment attributes have to be in place before the async sign starts,
        // because the signed attributes are fixed once the signing request is built.
        prepareEPES(CertificateV, CertStorage, OpaqueValue, PolicyHashValue, PolicyHashAlgorithm, Attributes, PolicyIdentifier, PolicyURL, CommitmentTypeIndication, SPUserNotice); // make sure all attributes are ready
        return initiateAsyncSign(CertificateV, CertStorage, Params, SignedDataV);
    }

    /**
     * SignedDataV goes into createBESAsync's OpaqueValue slot, so it reaches initiateAsyncSign
     * unchanged.
     */
    public final TElDCAsyncState createExtendedBESAsync(TElX509Certificate CertificateV, TElCustomCertStorage CertStorage, byte[] Attributes, TElDCParameters Params, byte[] SignedDataV)
    {
        return createBESAsync(CertificateV, CertStorage, Attributes, Params, SignedDataV);
    }

    public final TElDCAsyncState createExtendedEPESAsync(TElX509Certificate CertificateV, TElCustomCertStorage CertStorage, byte[] PolicyHashValue, int PolicyHashAlgorithm, byte[] Attributes, String PolicyIdentifier, String PolicyURL, int[] CommitmentTypeIndication, String SPUserNotice, byte[] OpaqueValue, TElDCParameters Params, byte[] SignedDataV)
    {
        return createEPESAsync(CertificateV, CertStorage, PolicyHashValue, PolicyHashAlgorithm, Attributes, PolicyIdentifier, PolicyURL, CommitmentTypeIndication, SPUserNotice, OpaqueValue, Params, SignedDataV);
    }

    public final void doCertValidatorFinished(TElX509CertificateValidator Validator, TElX509Certificate Cert, TSBCertificateValidity Validity, int ChainValidationResult)
    {
        TSBCAdESCertValidatorFinishedEvent tempVar = FOnCertValidatorFinished;
        if (tempVar.method.b != null)
            FOnCertValidatorFinished.invoke(this, Validator, Cert, Validity, ChainValidationResult);
    }

    /**
     * Validator is a one-element in/out array. Partial starts out true. It becomes false only if
     * the handler returns a different validator, which then replaces the old one. With no handler,
     * or when the handler returns the same object, Validator and Partial stay as they were apart
     * from Partial being set to true.
     */
    public final void doCertValidatorPrepared(TElX509CertificateValidator[] Validator, TElX509Certificate Cert, TSBBoolean Partial)
    {
        TElX509CertificateValidator TempValidator;

        TSBBoolean.assign(true).fpcDeepCopy(Partial);
        TempValidator = Validator[0];

        TSBCAdESCertValidatorPreparedEvent tempVar = FOnCertValidatorPrepared;
        if (tempVar.method.b != null)
        {
            TempValidator = FOnCertValidatorPrepared.invoke(this, TempValidator, Cert);

            if (Validator[0] != TempValidator)
            {
            	// The old validator is freed through a temporary array because freeAndNil clears
            	// its argument by reference. The slot is then overwritten with the handler's
            	// validator, so the caller must not keep the old reference.
            	Object[] tempObj = {Validator[0]};
                SBUtils.freeAndNil(tempObj);
                Validator[0] = (TElX509CertificateValidator)tempObj[0];
                Validator[0] = TempValidator;
                TSBBoolean.assign(false).fpcDeepCopy(Partial);
            }
        }
    }

    /**
     * Trims the given stores down to entries known to the current archival-timestamp hash index.
     * It does nothing when no index processor is set, and each null store is skipped.
     */
    public final void filterValidationInfo(TElCustomCertStorage certs, TElCustomCRLStorage crls, ArrayList ocsps)
    {
        int i;

        if (FCurrATSHashIndexProcessor != null)
        {
            if (certs != null)
            {
                i = 0;
                // i advances only when an item is kept, because a removal shifts the later items
                // down. For example, with [A, B, C] where B is absent: keep A (i=1), remove B, C
                // moves to index 1 and is kept, and the count ends at 2.
                while (certs.getCount() > i)
                {
                    if (!FCurrATSHashIndexProcessor.certPresent(certs.getCertificate(i)))
                        certs.remove(i);
                    else
                        i++;
                }
            }
            if (crls != null)
            {
                i = 0;
                while (crls.getCount() > i)
                {
                    if (!FCurrATSHashIndexProcessor.crlPresent(crls.getCRL(i)))
                        crls.remove(i);
                    else
                        i++;
                }
            }
            if (ocsps != null)
            {
                i = 0;
                while (ocsps.getCount() > i)
                {
                    if (!FCurrATSHashIndexProcessor.ocspResponsePresent((TElOCSPResponse) ocsps.getItem(i)))
                        ocsps.removeAt(i);
                    else
                        i++;
                }
            }
        }
    }

    public boolean getAddReferenceToSigningCert()
    {
        return FAddReferenceToSigningCert;
    }

    public boolean getAddReferencesToAllUsedCertsAndRevInfo()
    {
        return FAddReferencesToAllUsedCertsAndRevInfo;
    }

    public boolean getAddReferencesToIrrevocableCerts()
    {
        return FAddReferencesToIrrevocableCerts;
    }

    public boolean getAllowPartialValidationInfo()
    {
        return FAllowPartialValidationInfo;
    }

    /**
     * Returns the earliest time among signature timestamps that pass validate(). Returns the empty
     * date when there is no signature, no timestamp, or no valid one. Example: times 10:00
     * (valid), 09:00 (invalid), 11:00 gives 10:00.
     */
    public final java.util.Date getCertifiedSigningTime()
    {
        java.util.Date result;
        int i;

        result = SBDateUtils.emptyDateTime();
        if (FSignature != null)
        {
            i = FSignature.getTimestampCount() - 1;
            // The do/while visits indices 0..count-1. The i >= 0 guard skips it when the count is
            // zero.
            if ( i >= 0 )
            {
            	int tempLet = -1;
                do
                {
                    tempLet++;

                    // validate() runs only on timestamps earlier than the current best. A later
                    // timestamp is never validated here, so the cost and any side effects of
                    // validate() depend on the order of the timestamps.
                    if (SBDateUtils.isEmptyDateTime(result) || SBDateUtils.dateTimeCompare(result, FSignature.getTimestamp(tempLet).getInfo().getTime()) > 0)
                    {
                        if (FSignature.getTimestamp(tempLet).validate())
                            result = FSignature.getTimestamp(tempLet).getInfo().getTime();
                    }
                }
                while (i > tempLet);
            }
        }
        return result;
    }

    /**
     * Same earliest-valid rule as getCertifiedSigningTime, applied to validation timestamps of the
     * two accepted types.
     */
    public final java.util.Date getCertifiedValidationTime()
    {
        java.util.Date result;
        int i;

        result = SBDateUtils.emptyDateTime();
        if (FSignature != null)
        {
            i = FSignature.getValidationTimestampCount() - 1;
            if ( i >= 0 )
            {
            	int tempLet = -1;
                do
                {
                    tempLet++;

                    // only timestamp types with ordinals 1 and 2 are taken into account
                    if (Integer.compareUnsigned(FSignature.getValidationTimestamp(tempLet).getTimestampType().fpcOrdinal() - 1, 2) < 0)
                    {
                        if (SBDateUtils.dateTimeEquals(result, SBDateUtils.emptyDateTime()) || SBDateUtils.dateTimeCompare(result, FSignature.getValidationTimestamp(tempLet).getInfo().getTime()) > 0)
                        {
                            if (FSignature.getValidationTimestamp(tempLet).validate())
                                result = FSignature.getValidationTimestamp(tempLet).getInfo().getTime();
                        }
                    }
                }
                while (i > tempLet);
            }
        }
        return result;
    }

    /**
     * This is the signing-time value carried in the signature itself. No timestamp is checked
     * here.
     */
    public final java.util.Date getClaimedSigningTime()
    {
        if (FSignature == null)
            return SBDateUtils.emptyDateTime();
        else
            return FSignature.getSigningTime();
    }

    public int getCompatibilityErrors()
    {
        return FCompatibilityErrors;
    }

    public TElCAdESRevocationInfo getCustomRevocationInfo()
    {
        return FCustomRevocationInfo;
    }

    public boolean getDeepCountersignatureValidation()
    {
        return FDeepCountersignatureValidation;
    }

    public boolean getDeepTimestampValidation()
    {
        return FDeepTimestampValidation;
    }

    /**
     * Like getCertifiedSigningTime, but it never calls validate(). It reads each timestamp's
     * stored last results, so it reflects only a validation already run, and it returns the empty
     * date if none has passed yet.
     */
    public final java.util.Date getEarliestValidatedSigningTime()
    {
        java.util.Date result;
        int i;

        result = SBDateUtils.emptyDateTime();
        if (FSignature != null)
        {
            i = FSignature.getTimestampCount() - 1;
            if ( i >= 0 )
            {
            	int tempLet = -1;
                do
                {
                    tempLet++;

                    if (SBDateUtils.isEmptyDateTime(result) || SBDateUtils.dateTimeCompare(result, FSignature.getTimestamp(tempLet).getInfo().getTime()) > 0)
                    {
                        // Both the timestamp's own result and its validator validity must have
                        // ordinal 0 for the time to count.
                        if (FSignature.getTimestamp(tempLet).getLastValidationResult().fpcOrdinal() == 0 && FSignature.getTimestamp(tempLet).getLastValidatorValidity().fpcOrdinal() == 0)
                            result = FSignature.getTimestamp(tempLet).getInfo().getTime();
                    }
                }
                while (i > tempLet);
            }
        }
        return result;
    }

    public boolean getForceCompleteChainValidation()
    {
        return FForceCompleteChainValidation;
    }

    public boolean getForceSigningCertificateV2()
    {
        return FForceSigningCertificateV2;
    }

    public int getGracePeriod()
    {
        return FGracePeriod;
    }

    public boolean getIgnoreChainValidationErrors()
    {
        return FIgnoreChainValidationErrors;
    }

    public boolean getIgnoreSigValidationErrors()
    {
        return FIgnoreSigValidationErrors;
    }

    /**
     * Returns the latest time among validation timestamps of type ordinal 4 or 5 that pass
     * validate(), or the empty date if there are none.
     */
    public final java.util.Date getLastArchivalTime()
    {
        java.util.Date result;
        int i;

        result = SBDateUtils.emptyDateTime();
        if (FSignature != null)
        {
            i = FSignature.getValidationTimestampCount() - 1;
            if ( i >= 0 )
            {
            	int tempLet = -1;
                do
                {
                    tempLet++;

                    if (FSignature.getValidationTimestamp(tempLet).getTimestampType().fpcOrdinal() == 4 || FSignature.getValidationTimestamp(tempLet).getTimestampType().fpcOrdinal() == 5)
                    {
                        // There is no empty-date check here, unlike the earliest-time getters. A
                        // candidate is taken only when the current result compares earlier than
                        // it, and validate() is skipped for timestamps not later than the current
                        // best.
                        if (SBDateUtils.dateTimeCompare(result, FSignature.getValidationTimestamp(tempLet).getInfo().getTime()) < 0)
                        {
                            if (FSignature.getValidationTimestamp(tempLet).validate())
                                result = FSignature.getValidationTimestamp(tempLet).getInfo().getTime();
                        }
                    }
                }
                while (i > tempLet);
            }
        }
        return result;
    }

    public TSBCMSAdvancedSignatureValidity getLastValidationResult()
    {
        TSBCMSAdvancedSignatureValidity casvValid = TSBCMSAdvancedSignatureValidity.casvValid;
        return FLastValidationResult;
    }

    public boolean getOfflineMode()
    {
        return FOfflineMode;
    }

    /**
     * Each event getter returns a deep copy of the handler, so changing the returned object does
     * not change the handler stored in this processor.
     */
    public TSBCAdESAfterChainValidateEvent getOnAfterChainValidate()
    {
        TSBCAdESAfterChainValidateEvent tempObj = new TSBCAdESAfterChainValidateEvent();
        FOnAfterChainValidate.fpcDeepCopy(tempObj);
        return tempObj;
    }

    public TSBCAdESAfterSignatureValidateEvent getOnAfterSignatureValidate()
    {
        TSBCAdESAfterSignatureValidateEvent tempObj = new TSBCAdESAfterSignatureValidateEvent();
        FOnAfterSignatureValidate.fpcDeepCopy(tempObj);
        return tempObj;
    }

    public TSBCAdESAfterTimestampValidateEvent getOnAfterTimestampValidate()
    {
        TSBCAdESAfterTimestampValidateEvent tempObj = new TSBCAdESAfterTimestampValidateEvent();
        FOnAfterTimestampValidate.fpcDeepCopy(tempObj);
        return tempObj;
    }

    public TSBCAdESBeforeAddTimestampEvent getOnBeforeAddTimestamp()
    {
        TSBCAdESBeforeAddTimestampEvent tempObj = new TSBCAdESBeforeAddTimestampEvent();
        FOnBeforeAddTimestamp.fpcDeepCopy(tempObj);
        return tempObj;
    }

    public TSBCAdESBeforeAddValidationTimestampEvent getOnBeforeAddValidationTimestamp()
    {
        TSBCAdESBeforeAddValidationTimestampEvent tempObj = new TSBCAdESBeforeAddValidationTimestampEvent();
        FOnBeforeAddValidationTimestamp.fpcDeepCopy(tempObj);
        return tempObj;
    }

    public TSBCAdESBeforeChainValidateEvent getOnBeforeChainValidate()
    {
        TSBCAdESBeforeChainValidateEvent tempObj = new TSBCAdESBeforeChainValidateEvent();
        FonBeforeChainValidate.fpcDeepCopy(tempObj);
        return tempObj;
    }

    public TSBCAdESBeforeSignEvent getOnBeforeSign()
    {
        TSBCAdESBeforeSignEvent tempObj = new TSBCAdESBeforeSignEvent();
        FOnBeforeSign.fpcDeepCopy(tempObj);
        return tempObj;
    }

    public TSBCAdESBeforeSignatureValidateEvent getOnBeforeSignatureValidate()
    {
        TSBCAdESBeforeSignatureValidateEvent tempObj = new TSBCAdESBeforeSignatureValidateEvent();
        FOnBeforeSignatureValidate.fpcDeepCopy(tempObj);
        return tempObj;
    }

    public TSBCAdESBeforeTimestampValidateEvent getOnBeforeTimestampValidate()
    {
        TSBCAdESBeforeTimestampValidateEvent tempObj = new TSBCAdESBeforeTimestampValidateEvent();
        FOnBeforeTimestampValidate.fpcDeepCopy(tempObj);
        return tempObj;
    }

    public TSBCAdESCertValidatorFinishedEvent getOnCertValidatorFinished()
    {
        TSBCAdESCertValidatorFinishedEvent tempObj = new TSBCAdESCertValidatorFinishedEvent();
        FOnCertValidatorFinished.fpcDeepCopy(tempObj);
        return tempObj;
    }

    public TSBCAdESCertValidatorPreparedEvent getOnCertValidatorPrepared()
    {
        TSBCAdESCertValidatorPreparedEvent tempObj = new TSBCAdESCertValidatorPreparedEvent();
        FOnCertValidatorPrepared.fpcDeepCopy(tempObj);
        return tempObj;
    }

    public TSBCAdESRemoteSignEvent getOnRemoteSign()
    {
        TSBCAdESRemoteSignEvent tempObj = new TSBCAdESRemoteSignEvent();
        FOnRemoteSign.fpcDeepCopy(tempObj);
        return tempObj;
    }

    public TSBCAdESSignatureValidationResultEvent getOnSignatureValidationResult()
    {
        TSBCAdESSignatureValidationResultEvent tempObj = new TSBCAdESSignatureValidationResultEvent();
        FOnSignatureValidationResult.fpcDeepCopy(tempObj);
        return tempObj;
    }

    public TSBCAdESSignatureValidationStartEvent getOnSignatureValidationStart()
    {
        TSBCAdESSignatureValidationStartEvent tempObj = new TSBCAdESSignatureValidationStartEvent();
        FOnSignatureValidationStart.fpcDeepCopy(tempObj);
        return tempObj;
    }

    public TSBCAdESTimestampValidationResultEvent getOnTimestampValidationResult()
    {
        TSBCAdESTimestampValidationResultEvent tempObj = new TSBCAdESTimestampValidationResultEvent();
        FOnTimestampValidationResult.fpcDeepCopy(tempObj);
        return tempObj;
    }

    public TSBCAdESTimestampValidationStartEvent getOnTimestampValidationStart()
    {
        TSBCAdESTimestampValidationStartEvent tempObj = new TSBCAdESTimestampValidationStartEvent();
        FOnTimestampValidationStart.fpcDeepCopy(tempObj);
        return tempObj;
    }

    public boolean getPerformRevocationCheck()
    {
        return FPerformRevocationCheck;
    }

    public boolean getRemoteSigningMode()
    {
        return FRemoteSigningMode;
    }

    public TElRemoteSigningParams getRemoteSigningParams()
    {
        return FRemoteSigningParams;
    }

    public boolean getReportInvalidTimestamps()
    {
        return FReportInvalidTimestamps;
    }

    public TElCMSSignature getSignature()
    {
        return FSignature;
    }

    /**
     * Returns the certificate from CertStorage that matches the signer of Sig, or null when none
     * matches. The lookup object is freed in finally on both the return and the exception paths.
     */
    public final TElX509Certificate getSigningCertificate(TElCMSSignature Sig, TElCustomCertStorage CertStorage)
    {
        TElX509Certificate result = null;
        TElCertificateLookup CertificateLookup;
        int Index;

        result = null;
        // looks the signer's certificate up either by issuer and serial number
        // or by subject key identifier, depending on the signer's issuer type

        CertificateLookup = new TElCertificateLookup(null);
        try
        {
            // For issuer type ordinals other than 0 and 1, no criteria are set before findFirst.
            if (Sig.getSigner().getIssuerType().fpcOrdinal() == 0)
            {
                CertificateLookup.setCriteria(1025);
                CertificateLookup.getIssuerRDN().assign(Sig.getSigner().getIssuer());
                CertificateLookup.setSerialNumber(SBBufferUtils.cloneArray(Sig.getSigner().getSerialNumber()));
            }
            else if (Sig.getSigner().getIssuerType().fpcOrdinal() == 1)
            {
                CertificateLookup.setCriteria(128);
                CertificateLookup.setSubjectKeyIdentifier(SBBufferUtils.cloneArray(Sig.getSigner().getSubjectKeyIdentifier()));
            }

            CertificateLookup.setOptions((short) 7);

            // A negative index means no match and leaves the result null.
            Index = CertStorage.findFirst(CertificateLookup);

            if (Index >= 0)
                result = CertStorage.getCertificate(Index);
            return result;
        }
        finally
        {
        	Object[] tempObj = {CertificateLookup};
			 SBUtils.freeAndNil(tempObj);
			 CertificateLookup = (TElCertificateLookup) tempObj[0];
        }
    }

    public boolean getSkipValidationTimestampedSignatures()
    {
        return FSkipValidationTimestampedSignatures;
    }

    public TElCustomCertStorage getTrustedCertificates()
    {
        return FTrustedCertificates;
    }

    public boolean getUseArchivalTimestampV3()
    {
        return FUseArchivalTimestampV3;
    }

    public java.util.Date getValidationMoment()
    {
        return FValidationMoment;
    }

    /**
     * Expects FSignature to be assigned. Picks the latest validation timestamp time, then falls
     * back to the latest signature timestamp time, then to the claimed signing time. None of the
     * timestamps is validated here.
     */
    public final java.util.Date getXLValidationMoment()
    {
        java.util.Date result;
        int i;

        result = SBDateUtils.emptyDateTime();

        i = FSignature.getValidationTimestampCount() - 1;
        if ( i >= 0 )
        {
        	int tempLet = -1;
            do
            {
                tempLet++;

                if (SBDateUtils.dateTimeAfter(FSignature.getValidationTimestamp(tempLet).getInfo().getTime(), result))
                    result = FSignature.getValidationTimestamp(tempLet).getInfo().getTime();
            }
            while (i > tempLet);
        }
        // This is reached only when no validation timestamp gave a time later than the empty date.
        if (SBDateUtils.isEmptyDateTime(result))
        {
            i = FSignature.getTimestampCount() - 1;
            if ( i >= 0 )
            {
            	int tempLet2 = -1;
                do
                {
                    tempLet2++;

                    if (SBDateUtils.dateTimeAfter(FSignature.getTimestamp(tempLet2).getInfo().getTime(), result))
                        result = FSignature.getTimestamp(tempLet2).getInfo().getTime();
                }
                while (i > tempLet2);
            }
        }
        // The last fallback may itself be the empty date when the signature carries no signing
        // time.
        if (SBDateUtils.isEmptyDateTime(result))
            result = FSignature.getSigningTime();
        return result;
    }

}
