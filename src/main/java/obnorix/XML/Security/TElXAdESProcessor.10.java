package obnorix.XML.Security;

import app.crypto.support.DestructibleObject;

import obnorix.Base.ArrayList;
import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBDateUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElCustomCRLStorage;
import obnorix.Base.TElCustomCertStorage;
import obnorix.Base.TElCustomCryptoProviderManager;
import obnorix.Base.TElMemoryCRLStorage;
import obnorix.Base.TElMemoryCertStorage;
import obnorix.Base.TElOCSPResponse;
import obnorix.Base.TElOCSPResponseStorage;
import obnorix.Base.TElX509Certificate;
import obnorix.Base.TElX509CertificateValidateResult;
import obnorix.Base.TElX509CertificateValidator;
import obnorix.Base.TSBBaseObject;
import obnorix.Base.TSBCACertificateNeededEvent;
import obnorix.Base.TSBCertificateValidity;
import obnorix.XML.EElXMLAdESError;
import obnorix.XML.TElXMLCustomElement;
import obnorix.XML.TElXMLCustomFormatter;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMNode;

public abstract class TElXAdESProcessor extends TSBBaseObject {

    protected TSBXAdESBeforeSaveUnsignedPropertyEvent FOnBeforeSaveUnsignedProperty = new TSBXAdESBeforeSaveUnsignedPropertyEvent();
    protected TSBXAdESBeforeCertificateValidateEvent FOnBeforeCertificateValidate = new TSBXAdESBeforeCertificateValidateEvent();
    protected TSBXAdESAfterCertificateValidateEvent FOnAfterCertificateValidate = new TSBXAdESAfterCertificateValidateEvent();
    protected TSBXAdESCertificateNeededEvent FOnCertificateNeeded = new TSBXAdESCertificateNeededEvent();
    protected TSBXAdESStoreCertificateEvent FOnStoreCertificate = new TSBXAdESStoreCertificateEvent();
    protected TSBXAdESStoreCRLEvent FOnStoreCRL = new TSBXAdESStoreCRLEvent();
    protected TSBXAdESStoreOCSPResponseEvent FOnStoreOCSPResponse = new TSBXAdESStoreOCSPResponseEvent();
    protected TElCustomCertStorage FTrustedCertificates = null;
    protected TElMemoryCertStorage FCachedCertificates = new TElMemoryCertStorage(null);
    protected TElMemoryCRLStorage FCachedCRLs = new TElMemoryCRLStorage();
    protected TElOCSPResponseStorage FCachedOCSPResponses = new TElOCSPResponseStorage();
    /**
     * Holds certificate, CRL and OCSP storages. Each entry is matched by index with
     * FCachedCertifiedTimes, so the two must stay the same length.
     */
    protected ArrayList FCachedCertifiedRevs = new ArrayList();
    protected java.util.Date[] FCachedCertifiedTimes = new java.util.Date[0];
    /**
     * While empty, the validation time comes from the moment passed to the validate call.
     */
    protected java.util.Date FValidationMoment = SBDateUtils.emptyDateTime();
    protected boolean FForceCompleteChainValidation = true;
    protected boolean FIgnoreChainValidationErrors = false;
    protected boolean FOfflineMode = false;
    protected int FGracePeriod = 0;

    protected short FTimestampCanonicalizationMethod = 1;
    protected int FXAdESOptions = 0;
    protected TElX509CertificateValidator FCertificateValidator = null;
    protected TElCustomCryptoProviderManager FCryptoProviderManager;
    protected TElXMLQualifyingProperties FQualifyingProperties = null;
    protected TSBCertificateValidity FLastCertificateValidity = TSBCertificateValidity.cvChainUnvalidated;
    protected int FLastCertificateValidityReason = 0;

    /**
     * Rewrites an unsigned signature property in place. The element is taken out and saved again
     * at its old position among its siblings. FQualifyingProperties and its unsigned properties
     * must already exist.
     */
    public final void replaceUnsignedSignatureProperty(TElXMLAdESElement AElement, TElXMLCustomFormatter AFormatter) {
        TElXMLCustomElement XSP = FQualifyingProperties.getUnsignedProperties().getUnsignedSignatureProperties();
        // Both the property and its UnsignedSignatureProperties parent need a DOM node, or there
        // is nowhere to remove from or insert into.
        if ((AElement.getXMLElement() == null) || (XSP.getXMLElement() == null)) {
            throw new EElXMLAdESError(725006, "No XML element available.");
        }

        doBeforeSaveUnsignedProperty(AElement);
        reInitFormatter(AFormatter, XSP.getXMLElement());
        TElXMLDOMDocument Doc = (TElXMLDOMDocument) FQualifyingProperties.getXMLElement().getOwnerDocument();
        // The next sibling is taken before removal, because afterwards the element no longer has
        // one.
        TElXMLDOMNode Node = AElement.getXMLElement().getNextSibling();
        XSP.getXMLElement().removeChild(AElement.getXMLElement());
        // A null sibling means the element was last, so appending puts it back at the end.
        if (Node == null) {
            TElXMLCustomFormatter.appendElement(TElXMLCustomFormatter.class, AFormatter, XSP.getXMLElement(), AElement, Doc);
        } else {
            TElXMLCustomFormatter.insertBefore(TElXMLCustomFormatter.class, AFormatter, XSP.getXMLElement(), Node, AElement, Doc);
        }
    }

    public final void setCertificateValidator(TElX509CertificateValidator Value) {
        FCertificateValidator = Value;
    }

    public final void setCryptoProviderManager(TElCustomCryptoProviderManager Value) {
        FCryptoProviderManager = Value;
    }

    public void setForceCompleteChainValidation(boolean Value) {
        FForceCompleteChainValidation = Value;
    }

    public void setGracePeriod(int Value) {
        FGracePeriod = Value;
    }

    public void setIgnoreChainValidationErrors(boolean Value) {
        FIgnoreChainValidationErrors = Value;
    }

    public void setOfflineMode(boolean Value) {
        FOfflineMode = Value;
    }

    public void setOnAfterCertificateValidate(TSBXAdESAfterCertificateValidateEvent Value) {
        Value.fpcDeepCopy(FOnAfterCertificateValidate);
    }

    public void setOnBeforeCertificateValidate(TSBXAdESBeforeCertificateValidateEvent Value) {
        Value.fpcDeepCopy(FOnBeforeCertificateValidate);
    }

    public void setOnBeforeSaveUnsignedProperty(TSBXAdESBeforeSaveUnsignedPropertyEvent Value) {
        Value.fpcDeepCopy(FOnBeforeSaveUnsignedProperty);
    }

    public void setOnCertificateNeeded(TSBXAdESCertificateNeededEvent Value) {
        Value.fpcDeepCopy(FOnCertificateNeeded);
    }

    public void setOnStoreCRL(TSBXAdESStoreCRLEvent Value) {
        Value.fpcDeepCopy(FOnStoreCRL);
    }

    public void setOnStoreCertificate(TSBXAdESStoreCertificateEvent Value) {
        Value.fpcDeepCopy(FOnStoreCertificate);
    }

    public void setOnStoreOCSPResponse(TSBXAdESStoreOCSPResponseEvent Value) {
        Value.fpcDeepCopy(FOnStoreOCSPResponse);
    }

    public void setTimestampCanonicalizationMethod(short Value) {
        FTimestampCanonicalizationMethod = Value;
    }

    public final void setTrustedCertificates(TElCustomCertStorage Value) {
        FTrustedCertificates = Value;
    }

    public void setValidationMoment(java.util.Date Value) {
        FValidationMoment = Value;
    }

    public void setXAdESOptions(int Value) {
        FXAdESOptions = Value;
    }

    public final TSBXAdESValidity validateCertificate(TElX509Certificate ACertificate, java.util.Date AValidationMoment) {
        TSBXAdESValidity result = TSBXAdESValidity.xsvInvalid;
        // Passes no output storages, so nothing is collected for the caller. The processor caches
        // still grow.
        result = validateCertificateAndCollectRevocationInfo(ACertificate, AValidationMoment, null,
                null,
                null);
        return result;
    }

    /**
     * Validates ACertificate and adds every certificate, CRL and OCSP response the validator used
     * to the given storages. Null storages are skipped. Used items are always added to the
     * processor's own caches. Returns xsvValid or xsvInvalid only for a definite result, otherwise
     * xsvIncomplete.
     */
    public final TSBXAdESValidity validateCertificateAndCollectRevocationInfo(TElX509Certificate ACertificate,
            java.util.Date AValidationMoment,
            TElCustomCertStorage ACertificates,
            TElCustomCRLStorage ACRLs,
            ArrayList AOCSPResponses) {

        ValidationContext context = new ValidationContext();
        context.processor = TElXAdESProcessor.this;
        TSBXAdESValidity ARes = TSBXAdESValidity.xsvInvalid;
        TSBCertificateValidity AValidity = TSBCertificateValidity.cvOk;
        TElX509CertificateValidateResult Res = null;
        java.util.Date AValidationTime;
        // Stays 0 unless the validator has reported a reason
        int AReason = 0;
        // A null certificate is reported as invalid and clears the last validity to unvalidated
        // with reason 0.
        if (ACertificate == null) {
            ARes = TSBXAdESValidity.xsvInvalid;
            FLastCertificateValidity = TSBCertificateValidity.cvChainUnvalidated;
            FLastCertificateValidityReason = 0;
            return ARes;
        }
        ARes = TSBXAdESValidity.xsvIncomplete;
        AValidity = TSBCertificateValidity.cvChainUnvalidated;
        // Runs before the cached storages are handed to the validator below.
        loadPKICache();
        TElX509CertificateValidator Validator = context.processor.FCertificateValidator;
        if (Validator == null) {
            Validator = new TElX509CertificateValidator(null);
        }


        try {
            // Only a validator created here is configured, given the caller's certificates, CRLs
            // and responses, and wired to the CA-certificate-needed handler. A validator set
            // through setCertificateValidator is used as it is.
            if (context.processor.FCertificateValidator == null) {
                Validator.setCheckCRL(true);
                Validator.setCheckOCSP(true);
                Validator.setOfflineMode(context.processor.FOfflineMode);
                // Ignoring chain errors relaxes revocation, key-usage, validity-period and
                // self-signed checks, so more chains finish without error.
                if (context.processor.FIgnoreChainValidationErrors) {
                    Validator.setMandatoryCRLCheck(false);
                    Validator.setMandatoryOCSPCheck(false);
                    Validator.setMandatoryRevocationCheck(false);
                    Validator.setCheckValidityPeriodForTrusted(false);
                    Validator.setIgnoreCAKeyUsage(true);
                    Validator.setValidateInvalidCertificates(true);
                    Validator.setForceCompleteChainValidationForTrusted(false);
                    Validator.setImplicitlyTrustSelfSignedCertificates(true);
                }
                if (ACertificates != null && (ACertificates.getCount() > 0)) {
                    Validator.addKnownCertificates(ACertificates);
                }
                if (ACRLs != null && (ACRLs.getCount() > 0)) {
                    Validator.addKnownCRLs(ACRLs);
                }
                if (AOCSPResponses != null) {
                    int I = -1;
                    int stop = AOCSPResponses.getCount() - 1;
                    if (stop >= 0) {
                        do {
                            I++;
                            Validator.addKnownOCSPResponses((TElOCSPResponse) AOCSPResponses.getItem(I));
                        } while (stop > I);
                    }
                }
                Validator.setOnCACertificateNeeded(new TSBCACertificateNeededEvent(context.processor, "handleCACertificateNeeded", new Class[]{DestructibleObject.class, TElX509Certificate.class}));
            }

            // The caches are added to every validator, including a caller-supplied one.
            Validator.addKnownCertificates(context.processor.FCachedCertificates);
            Validator.addKnownCRLs(context.processor.FCachedCRLs);
            Validator.addKnownOCSPResponses(context.processor.FCachedOCSPResponses);
            // Each revocation entry is added together with its matching time from
            // FCachedCertifiedTimes. Entries of any other type are skipped.
            int I = -1;
            int stop = context.processor.FCachedCertifiedRevs.getCount() - 1;
            if (stop >= 0) {
                do {
                    I++;
                    Object o = context.processor.FCachedCertifiedRevs.getItem(I);
                    if (o instanceof TElCustomCertStorage) {
                        Validator.addKnownCertificates((TElCustomCertStorage) o, context.processor.FCachedCertifiedTimes[I], (short) 2);
                    } else if (o instanceof TElCustomCRLStorage) {
                        Validator.addKnownCRLs((TElCustomCRLStorage) o, context.processor.FCachedCertifiedTimes[I], (short) 2);
                    } else if (o instanceof TElOCSPResponseStorage) {
                        Validator.addKnownOCSPResponses((TElOCSPResponseStorage) o, context.processor.FCachedCertifiedTimes[I], (short) 2);
                    }
                } while (stop > I);
            }
            if (context.processor.FTrustedCertificates != null) {
                Validator.addTrustedCertificates(context.processor.FTrustedCertificates);
            }

            // Fires after all known data and trust anchors are added, so the handler sees the
            // fully prepared validator.
            doBeforeCertificateValidate(context, ACertificate, Validator);

            try {
                Validator.setCacheValidationResults(false);
                // Chooses the earlier of the two moments. An empty argument falls back to
                // FValidationMoment, and an empty FValidationMoment leaves the argument in use.
                // Example: argument in 2021 and field in 2020 gives 2020; argument in 2019 gives
                // 2019.
                if (!(SBXMLAdESIntf.isEmptyDateTimeXML(AValidationMoment)) && (!(SBXMLAdESIntf.isEmptyDateTimeXML(context.processor.FValidationMoment)) && SBDateUtils.dateTimeAfter(AValidationMoment, context.processor.FValidationMoment)) || SBXMLAdESIntf.isEmptyDateTimeXML(AValidationMoment)) {
                    AValidationTime = context.processor.FValidationMoment;
                } else {
                    AValidationTime = AValidationMoment;
                }

                Res = new TElX509CertificateValidateResult();

                try {
                    Validator.validate(ACertificate, null,
                            context.processor.FForceCompleteChainValidation,
                            AValidationTime,
                            context.processor.FValidationMoment,
                            Res);
                    // Validity and reason are copied out before the finally block frees the result
                    // object.
                    AValidity = Res.Validity;
                    AReason = Res.Reason;
                } finally {
                    Object[] resultHolder = new Object[1];
                    resultHolder[0] = Res;

                    Res = (TElX509CertificateValidateResult) resultHolder[0];
                    SBUtils.freeAndNil(resultHolder);
                }
            } catch (Exception Ex) {
                // When the error is swallowed, AValidity stays cvChainUnvalidated and AReason
                // stays 0, so the method goes on and returns xsvIncomplete. Otherwise the
                // after-validate event still fires with invalid and reason 1 before the exception
                // is rethrown.
                if (SBBaseClasses.defaultExceptionHandler(Ex, context.processor.getInternalObjectID())
                        || !context.processor.FIgnoreChainValidationErrors) {
                    AValidity = TSBCertificateValidity.cvInvalid;
                    AReason = 1;
                    doAfterCertificateValidate(context, ACertificate, Validator,
                            AValidity,
                            AReason);
                    context.processor.FLastCertificateValidity = AValidity;
                    context.processor.FLastCertificateValidityReason = 1;
                    throw Ex;
                }
            }


            doAfterCertificateValidate(context, ACertificate, Validator,
                    AValidity,
                    AReason);
            context.processor.FLastCertificateValidity = AValidity;
            context.processor.FLastCertificateValidityReason = AReason;

            // Only ordinals 0 and 2 map to a definite result. Any other validity leaves
            // xsvIncomplete.
            switch (AValidity.fpcOrdinal()) {
                case 0:
                    ARes = TSBXAdESValidity.xsvValid;
                    break;
                case 2:
                    ARes = TSBXAdESValidity.xsvInvalid;
            }

            // Saving all used for validation certificates, crls and other revocation data
            I = -1;
            stop = Validator.getUsedCertificates().getCount() - 1;
            if (stop >= 0) {
                do {
                    I++;
                    // indexOf checks stop duplicates across repeated calls, both in the caller's
                    // storage and in the cache.
                    if ((ACertificates != null) && (ACertificates.indexOf(Validator.getUsedCertificates().getCertificate(I)) < 0)) {
                        ACertificates.add(Validator.getUsedCertificates().getCertificate(I), true);
                    }
                    if (context.processor.FCachedCertificates.indexOf(Validator.getUsedCertificates().getCertificate(I)) < 0) {
                        context.processor.FCachedCertificates.add(Validator.getUsedCertificates().getCertificate(I), true);
                    }
                } while (stop > I);

            }
            I = -1;
            stop = Validator.getUsedCRLs().getCount() - 1;
            if (stop >= 0) {
                do {
                    I++;
                    boolean Found = false;
                    if (ACRLs != null) {
                        int J = -1;
                        int stop1 = ACRLs.getCount() - 1;
                        if (stop1 >= 0) {
                            do {
                                J++;
                                // CRLs are matched with sameCRL instead of indexOf, so an equal
                                // CRL held as another object is not added twice.
                                Found = ACRLs.getCRL(J).sameCRL(Validator.getUsedCRLs().getCRL(I), true);
                                if (Found) {
                                    break;
                                }
                            } while (stop1 > J);
                        }
                        if (!Found) {
                            ACRLs.add(Validator.getUsedCRLs().getCRL(I));
                        }

                    }
                    Found = false;
                    int J = -1;
                    int stop1 = context.processor.FCachedCRLs.getCount() - 1;
                    if (stop1 >= 0) {
                        do {
                            J++;
                            Found = context.processor.FCachedCRLs.getCRL(J).sameCRL(Validator.getUsedCRLs().getCRL(I), true);
                            if (Found) {
                                break;
                            }
                        } while (stop1 > J);
                    }
                    if (!Found) {
                        context.processor.FCachedCRLs.add(Validator.getUsedCRLs().getCRL(I));
                    }
                } while (stop > I);

            }
            I = -1;
            stop = Validator.getUsedOCSPResponses().getCount() - 1;
            if (stop >= 0) {
                do {
                    
                    I++;
                    boolean Found = false;
                    if (AOCSPResponses != null) {
                        int J = -1;
                        int stop1 = AOCSPResponses.getCount() - 1;
                        if (stop1 >= 0) {
                            do {
                                J++;
                                Found = ((TElOCSPResponse) Validator.getUsedOCSPResponses().getItem(I)).equalsTo((TElOCSPResponse) AOCSPResponses.getItem(J));
                                if (Found) {
                                    break;
                                }
                            } while (stop1 > J);
                        }
                        if (!Found) {
                            // The caller's list gets its own copy of the response. The cache below
                            // stores the validator's object itself.
                            TElOCSPResponse Response = new TElOCSPResponse();
                            AOCSPResponses.add(Response);
                            Response.assign((TElOCSPResponse) Validator.getUsedOCSPResponses().getItem(I));
                        }
                    }
                    
                    if (context.processor.FCachedOCSPResponses.indexOf((TElOCSPResponse) Validator.getUsedOCSPResponses().getItem(I)) < 0) {
                        context.processor.FCachedOCSPResponses.add((TElOCSPResponse) Validator.getUsedOCSPResponses().getItem(I));
                    }
                } while (stop > I);

            }
        } finally {
            // Only a validator created by this call is freed. A caller-supplied one stays alive
            // for reuse.
            if (context.processor.FCertificateValidator == null) {
                Object[] validatorHolder = new Object[1];
                validatorHolder[0] = Validator;

                Validator = (TElX509CertificateValidator) validatorHolder[0];
                SBUtils.freeAndNil(validatorHolder);
            }
        }
        return ARes;
    }

}
