package obnorix.PKI;

import app.crypto.support.DestructibleObject;
import app.crypto.support.VirtualClassMethodInvoker;
import obnorix.Base.SBDateUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElCertificateLookup;
import obnorix.Base.TElCustomCertStorage;
import obnorix.Base.TElPKCS7Signer;
import obnorix.Base.TElX509Certificate;
import obnorix.Base.TElX509CertificateValidator;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBCMSAdvancedSignatureValidity;
import obnorix.Base.TSBCMSCertificateNeededEvent;

public class TElCMSSignature extends DestructibleObject  {

    protected TElPKCS7Signer FPKCS7Signer;
    protected TElCustomCertStorage FInternalCertStorage;
    protected TElCustomCertStorage FInternalTrustedCertStorage;
    protected TSBCMSAdvancedSignatureValidity FLastValidationResult;
    protected int FSigningOptions;

    public final TSBCMSAdvancedSignatureValidity internalValidate(TElCustomCertStorage anInternalCertStorage, TElCustomCertStorage anInternalTrustedCertStorage, TSBCMSCertificateNeededEvent aCertNeeded, TSBCMSCertificateTrustedEvent aCertTrusted, TSBCMSCRLNeededEvent aCRLNeeded, TSBCMSOCSPResponseNeededEvent aOCSPResponseNeeded, TSBCMSItemValidatedEvent aItemValidated, short aOptions, TElX509CertificateValidator aValidator)
    {
        ValidationState state = new ValidationState();

        TSBBoolean ItemResult = new TSBBoolean();
        int Index;
        TElCertificateLookup aLookup;
        TSBCMSAdvancedSignatureValidity InitialResult;

        InitialResult = TSBCMSAdvancedSignatureValidity.casvValid;

        // Each handler is deep-copied into a new object, and the copies are then deep-copied into
        // state. Nested validations therefore receive copies rather than the caller's handler
        // objects.
        VirtualClassMethodInvoker aCertNeeded_ = new TSBCMSCertificateNeededEvent();
        aCertNeeded.fpcDeepCopy(aCertNeeded_);
        aCertNeeded = (TSBCMSCertificateNeededEvent)(aCertNeeded_);

        VirtualClassMethodInvoker aCertTrusted_ = new TSBCMSCertificateTrustedEvent();
        aCertTrusted.fpcDeepCopy(aCertTrusted_);
        aCertTrusted = (TSBCMSCertificateTrustedEvent)(aCertTrusted_);

        VirtualClassMethodInvoker aCRLNeeded_ = new TSBCMSCRLNeededEvent();
        aCRLNeeded.fpcDeepCopy(aCRLNeeded_);
        aCRLNeeded = (TSBCMSCRLNeededEvent)(aCRLNeeded_);

        VirtualClassMethodInvoker aOCSPResponseNeeded_ = new TSBCMSOCSPResponseNeededEvent();
        aOCSPResponseNeeded.fpcDeepCopy(aOCSPResponseNeeded_);
        aOCSPResponseNeeded = (TSBCMSOCSPResponseNeededEvent)(aOCSPResponseNeeded_);

        VirtualClassMethodInvoker aItemValidated_ = new TSBCMSItemValidatedEvent();
        aItemValidated.fpcDeepCopy(aItemValidated_);
        aItemValidated = (TSBCMSItemValidatedEvent)(aItemValidated_);


        state.hiddenCert = null;


        aCertTrusted.fpcDeepCopy(state.CertTrustHandler);
        state.Validator=aValidator;
        aCertNeeded.fpcDeepCopy(state.CertNeededHandler);
        state.Options=aOptions;
        aOCSPResponseNeeded.fpcDeepCopy(state.OCSPResponseNeededHandler);
        aCRLNeeded.fpcDeepCopy(state.CRLNeededHandler);
        state.owner=this;
        aItemValidated.fpcDeepCopy(state.ItemValidatedHandler);

        InitialResult=TSBCMSAdvancedSignatureValidity.casvValid;

        // The caller's storages are swapped in for this call only and put back in the finally
        // block, even when a step throws, so the object keeps its own storages afterwards.
        TElCustomCertStorage SavedCS = this.FInternalCertStorage;
        TElCustomCertStorage SavedCSS = this.FInternalTrustedCertStorage;
        this.FInternalCertStorage = anInternalCertStorage;
        this.FInternalTrustedCertStorage = anInternalTrustedCertStorage;
        try {
            // The basic check's ordinal maps to a result: 0 valid, 1 corrupted, 2 signer not
            // found, 3 failure. Any non-zero result then becomes the starting InitialResult.
            switch (internalValidate(state.CertNeededHandler).fpcOrdinal()) {
                case 0:
                    state.owner.FLastValidationResult = InitialResult;
                    break;
                case 1:
                    state.owner.FLastValidationResult = TSBCMSAdvancedSignatureValidity.casvSignatureCorrupted;
                    break;
                case 2:
                    state.owner.FLastValidationResult = TSBCMSAdvancedSignatureValidity.casvSignerNotFound;
                    break;
                case 3:
                    state.owner.FLastValidationResult = TSBCMSAdvancedSignatureValidity.casvFailure;
                    break;
            }

            // Only the first failure is kept. Each later check runs only while InitialResult is
            // still valid, except where noted below.
            if (state.owner.FLastValidationResult.fpcOrdinal() != 0)
                InitialResult = state.owner.FLastValidationResult;

            // locate & validate certificate
            aLookup = new TElCertificateLookup(null);
            try
            {
                aLookup.setOptions((short) 2);

                if ((SBCMS.csoCompareRDNAsStrings & this.FSigningOptions) == SBCMS.csoCompareRDNAsStrings)
                    aLookup.setOptions((short)(aLookup.getOptions() | 4));

                // A non-zero issuer type means the signer is looked up by subject key identifier.
                // Otherwise it is looked up by issuer RDN plus serial number.
                if (this.FPKCS7Signer.getIssuer().getIssuerType().fpcOrdinal() != 0)
                {
                    aLookup.setCriteria(128);
                    aLookup.setSubjectKeyIdentifier(this.FPKCS7Signer.getIssuer().getSubjectKeyIdentifier());
                }
                else
                {
                    aLookup.setCriteria(1025);
                    aLookup.getIssuerRDN().assign(this.FPKCS7Signer.getIssuer().getIssuer());
                    aLookup.setSerialNumber(this.FPKCS7Signer.getIssuer().getSerialNumber());
                }

                // A negative index means no certificate in the internal storage matched. The
                // signer-not-found branch below handles it.
                Index = this.FInternalCertStorage.findFirst(aLookup);
            }
            finally
            {
                {
                    // freeAndNil takes an array so it can clear the reference. The updated element
                    // is read back so that aLookup ends up holding what freeAndNil left there.
                    Object[] tempObj_ = new Object[]{aLookup};
                    SBUtils.freeAndNil(tempObj_);
                    aLookup = ((TElCertificateLookup)(tempObj_[0]));
                }
            }

            if (Index >= 0)
            {
                state.Cert = this.FInternalCertStorage.getCertificate(Index);
                // The certificate period check runs only when a signing time is set (its OA date
                // is non-zero), option bit 4 is set, and nothing has failed yet. Both bounds are
                // inclusive, so a signing time equal to ValidFrom or ValidTo passes.
                if ((SBDateUtils.dateTimeToOADate(state.owner.getSigningTime()) != 0) && ((short)(state.Options & 4) == 4) && (InitialResult.fpcOrdinal() == 0))
                {
                    if ((state.owner.getSigningTime().compareTo(state.Cert.getValidFrom()) < 0) || (state.owner.getSigningTime().compareTo(state.Cert.getValidTo()) > 0))
                        InitialResult = state.owner.FLastValidationResult = TSBCMSAdvancedSignatureValidity.casvCertificateExpired;
                }

                // Chain validation needs option bit 2 and runs only if the earlier checks passed.
                if (((short)(state.Options & 2) == 2) && (InitialResult.fpcOrdinal() == 0))
                {
                    InitialResult = validateChain(state, state.Cert, true, -1, SBDateUtils.dateTimeFromOADate(0.0));
                    state.owner.FLastValidationResult = InitialResult;
                }
            }
            else
            {
                // This overwrites any earlier failure with casvSignerNotFound.
                InitialResult = state.owner.FLastValidationResult = TSBCMSAdvancedSignatureValidity.casvSignerNotFound;
            }

            // Option bit 16 requires at least one timestamp. Unlike the other checks, this one
            // overwrites any earlier failure with casvTimestampInfoNotFound.
            if (((short)(state.Options & 16) == 16) && (state.owner.getTimestampCount() == 0))
                InitialResult = state.owner.FLastValidationResult = TSBCMSAdvancedSignatureValidity.casvTimestampInfoNotFound;

            //validating signatures of countersignatures
            if (((short)(state.Options & 1) == 1))
            {
                // With option bit 1, every countersignature is validated recursively with the same
                // storages, handlers and options. The loop does not stop at the first bad one, so
                // each countersignature still records its own result and raises its item events.
                for (int I = 0; I <= this.getCountersignatureCount() - 1; I++)
                {
                    TSBCMSAdvancedSignatureValidity lres = this.getCountersignature(I).internalValidate(anInternalCertStorage,
                        anInternalTrustedCertStorage, state.CertNeededHandler, state.CertTrustHandler, state.CRLNeededHandler, state.OCSPResponseNeededHandler,
                        state.ItemValidatedHandler, state.Options, state.Validator);

                    if ((InitialResult.fpcOrdinal() == 0) && (lres.fpcOrdinal() != 0))
                        InitialResult = state.owner.FLastValidationResult = TSBCMSAdvancedSignatureValidity.casvBadCountersignature;
                }
            }

            //validating our timestamps and their signatures
            for (int I = 0; I <= this.getTimestampCount() - 1; I++)
            {
                // Timestamps are always checked, whatever the options. Each result is reported
                // through doValidateItem before it can change the overall result. ItemResult is
                // reused for each item.
                TSBBoolean.assign(this.getTimestamp(I).validate()).fpcDeepCopy(ItemResult);
                doValidateItem(state, TSBCMSItemType.citTimestamp, this.getTimestamp(I), ItemResult);

                if ((InitialResult.fpcOrdinal() == 0) && (TSBBoolean.not(ItemResult)))
                    InitialResult = state.owner.FLastValidationResult = TSBCMSAdvancedSignatureValidity.casvBadTimestamp;

                // A timestamp's own signatures are validated recursively. A failure there is
                // reported as casvBadTimestamp, not as the nested result.
                for (int K = 0; K <= this.getTimestamp(I).getSignatureCount() - 1; K++)
                {
                    TSBCMSAdvancedSignatureValidity lres = this.getTimestamp(I).getSignature(K).internalValidate(anInternalCertStorage,
                        anInternalTrustedCertStorage, state.CertNeededHandler, state.CertTrustHandler, state.CRLNeededHandler, state.OCSPResponseNeededHandler,
                        state.ItemValidatedHandler, state.Options, state.Validator);


                    if ((InitialResult.fpcOrdinal() == 0) && (lres.fpcOrdinal() != 0))
                        InitialResult = state.owner.FLastValidationResult = TSBCMSAdvancedSignatureValidity.casvBadTimestamp;
                }
            }

            //and our validation timestamps
            for (int I = 0; I <= this.getValidationTimestampCount() - 1; I++)
            {
                // Validation timestamps follow the same rules as the signature timestamps above.
                TSBBoolean.assign(this.getValidationTimestamp(I).validate()).fpcDeepCopy(ItemResult);
                doValidateItem(state, TSBCMSItemType.citTimestamp, this.getValidationTimestamp(I), ItemResult);

                if ((InitialResult.fpcOrdinal() == 0) && (TSBBoolean.not(ItemResult)))
                    InitialResult = state.owner.FLastValidationResult = TSBCMSAdvancedSignatureValidity.casvBadTimestamp;

                for (int K = 0; K <= this.getValidationTimestamp(I).getSignatureCount() - 1; K++)
                {
                    TSBCMSAdvancedSignatureValidity lres = this.getValidationTimestamp(I).getSignature(K).internalValidate(anInternalCertStorage, anInternalTrustedCertStorage, state.CertNeededHandler, state.CertTrustHandler, state.CRLNeededHandler, state.OCSPResponseNeededHandler,
                        state.ItemValidatedHandler, state.Options, state.Validator);

                    if ((InitialResult.fpcOrdinal() == 0) && (lres.fpcOrdinal() != 0))
                        InitialResult = state.owner.FLastValidationResult = TSBCMSAdvancedSignatureValidity.casvBadTimestamp;
                }
            }

            // The caller receives the first recorded failure, or casvValid. FLastValidationResult
            // is updated alongside it.
            return InitialResult;
        }
        finally{
            this.FInternalCertStorage = SavedCS;
            this.FInternalTrustedCertStorage = SavedCSS;
        }
    }

    
    /**
     * The callback is deep-copied before delegating, so the overload called here never gets the
     * caller's callback object.
     */
    public final void signRemote(TElX509Certificate signingCert, TSBCMSRemoteSignCallback asyncCallback, DestructibleObject state, TElCustomCertStorage CAs)
    {
        TSBCMSRemoteSignCallback asyncCallback_;
        asyncCallback_ = new TSBCMSRemoteSignCallback();
        asyncCallback.fpcDeepCopy(asyncCallback_);
        signRemote(signingCert, asyncCallback_, false, state, CAs);
    }
    
    
}
