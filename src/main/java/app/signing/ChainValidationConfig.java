/*
 * Keeps the settings and the certificate, CRL and OCSP sources for certificate chain validation,
 * lets callers read and write those settings as strings by case-insensitive name, and applies them
 * to a certificate validator. Callers hand in lists through the set...Store methods, which copy
 * them into lists this object owns. loadStorages then copies the owned lists into in-memory
 * storages, and configureValidator passes the flags and those storages to a validator. The
 * validator field holds an event bridge that reset builds from the counters, cache and log
 * objects, and the names starting with "Chain" read or write that bridge's current state.
 */
package app.signing;

import obnorix.Base.TElAbstractCRL;
import obnorix.Base.TElMemoryCRLStorage;
import obnorix.Base.TElMemoryCertStorage;
import obnorix.Base.TElOCSPResponse;
import obnorix.Base.TElOCSPResponseStorage;
import obnorix.Base.TElX509Certificate;
import obnorix.Base.TElX509CertificateValidator;
import obnorix.Base.TSBInteger;

public class ChainValidationConfig extends MessageBase {

    /**
     * Every owned list, storage and helper object is created here before reset runs, because reset
     * calls clear on each of them and builds the bridge from three of them. The active...Store
     * references start out pointing at the owned lists, so handing one of those owned lists back
     * to its setter is a no-op.
     */
    public ChainValidationConfig() {
        trustedCertStore = new CertificateSpecList();
        intermediateCertStore = new CertificateSpecList();
        untrustedCertStore = new CertificateSpecList();
        crlStore = new CrlStore();
        ocspStore = new OcspResponseList();
        activeTrustedStore = trustedCertStore;
        activeIntermediateStore = intermediateCertStore;
        activeUntrustedStore = untrustedCertStore;
        activeCrlStore = crlStore;
        activeOcspStore = ocspStore;

        trustedCertificates = new TElMemoryCertStorage(null);
        intermediateCertificates = new TElMemoryCertStorage(null);
        untrustedCertificates = new TElMemoryCertStorage(null);
        crlMemoryStorage = new TElMemoryCRLStorage();
        ocspResponseStorage = new TElOCSPResponseStorage();
        validationCounters = new ProxySettingsData();
        revocationCache = new NetworkSettings();
        validationLog = new SslConfigBase();
        // The validator is null only until reset, below, replaces it with a bridge.
        validator = null;

        reset();
    }


    /**
     * Empties every owned list and storage in place, since those fields are final and keep their
     * identity, then restores the default flag values. A new ValidationEventBridge is built on
     * each call, so the interim result, reason code and current certificate, CRL and OCSP values
     * held by the previous bridge are dropped. The active...Store references are left as they are.
     */
    public final void reset() {
        // Each list gets onClear before clearElements, the same pair of calls the store setters
        // use when they are given null.
        trustedCertStore.onClear();
        trustedCertStore.clearElements();
        intermediateCertStore.onClear();
        intermediateCertStore.clearElements();
        untrustedCertStore.onClear();
        untrustedCertStore.clearElements();
        crlStore.onClear();
        crlStore.clearElements();
        ocspStore.onClear();
        ocspStore.clearElements();
        trustedCertificates.clear();
        intermediateCertificates.clear();
        untrustedCertificates.clear();
        crlMemoryStorage.clear();
        ocspResponseStorage.clear();
        validationCounters.reset();
        revocationCache.resetDefaults();
        validationLog.resetDefaults();
        // The bridge is built after the three helper objects are reset, so it starts from their
        // default state, and it receives this configuration as its last argument.
        validator = new ValidationEventBridge(revocationCache, validationCounters, validationLog, this);

        // Defaults are no grace period and validation mode 1. Complete chain validation is forced
        // and system certificates are used. Validity is checked and chain completion is forced for
        // trusted certificates, result caching is on and the depth limit is 3. Every other flag is
        // off.
        gracePeriod = 0;
        validationMode = 1;
        allowExpired = false;
        forceCompleteChain = true;
        tolerateMinorIssues = false;
        useTrustedOnly = false;
        useSystemCertificates = true;
        ignoreSystemTrust = false;
        useMicrosoftCtl = false;
        implicitlyTrustSelfSigned = false;
        ignoreOcspNoCheck = false;
        promoteLongResponses = false;
        checkValidityForTrusted = true;
        forceCompleteForTrusted = true;
        ignoreChainLoops = false;
        dislikeOpenEndedOcsps = false;
        chainDepthLimit = 3;
        pendingCount = 0;
        pendingMessage = "";
        cacheValidationResults = true;
    }


    /**
     * Answers the plain setting names first, without needing the validator: flags come back as
     * "True" or "False", and GracePeriod as a decimal number. Only after that does it consult the
     * bridge for the names starting with "Chain". A name in neither group raises an "Unknown
     * config property name" error.
     */
    public String getProperty(String name) {
        long value;

        // The int is widened to long only for formatting, so a grace period of 30 comes back as
        // "30".
        if (SBUtils.equalsIgnoreCaseNullable(name, "GracePeriod")) {
            value = gracePeriod;
            return Long.toString(value);
        } else if (SBUtils.equalsIgnoreCaseNullable(name, "ForceCompleteChainValidation")) {
            return forceCompleteChain ? "True" : "False";
        } else if (SBUtils.equalsIgnoreCaseNullable(name, "TolerateMinorChainIssues")) {
            return tolerateMinorIssues ? "True" : "False";
        } else if (SBUtils.equalsIgnoreCaseNullable(name, "UseSystemCertificates")) {
            return useSystemCertificates ? "True" : "False";
        } else if (SBUtils.equalsIgnoreCaseNullable(name, "IgnoreSystemTrust")) {
            return ignoreSystemTrust ? "True" : "False";
        } else if (SBUtils.equalsIgnoreCaseNullable(name, "UseMicrosoftCTL")) {
            return useMicrosoftCtl ? "True" : "False";
        } else if (SBUtils.equalsIgnoreCaseNullable(name, "ImplicitlyTrustSelfSignedCertificates")) {
            return implicitlyTrustSelfSigned ? "True" : "False";
        } else if (SBUtils.equalsIgnoreCaseNullable(name, "IgnoreOCSPNoCheckExtension")) {
            return ignoreOcspNoCheck ? "True" : "False";
        } else if (SBUtils.equalsIgnoreCaseNullable(name, "PromoteLongOCSPResponses")) {
            return promoteLongResponses ? "True" : "False";
        } else if (SBUtils.equalsIgnoreCaseNullable(name, "CheckValidityPeriodForTrusted")) {
            return checkValidityForTrusted ? "True" : "False";
        } else if (SBUtils.equalsIgnoreCaseNullable(name, "ForceCompleteChainValidationForTrusted")) {
            return forceCompleteForTrusted ? "True" : "False";
        } else if (SBUtils.equalsIgnoreCaseNullable(name, "UseValidationCache")) {
            return cacheValidationResults ? "True" : "False";
        } else if (SBUtils.equalsIgnoreCaseNullable(name, "IgnoreChainLoops")) {
            return ignoreChainLoops ? "True" : "False";
        } else if (SBUtils.equalsIgnoreCaseNullable(name, "DislikeOpenEndedOCSPs")) {
            return dislikeOpenEndedOcsps ? "True" : "False";
        }

        // The field is read once into a local, so every Chain lookup below uses the same bridge.
        // If the public field has been set to null, every Chain name is reported as unknown.
        ValidationEventBridge localValidator = validator;
        if (localValidator == null) {
            SBUtils.raiseError(name != null ? "Unknown config property name: ".concat(name) : "Unknown config property name: ");
            return null; // unreachable
        }

        // The interim result and details are int fields of the bridge, returned in decimal. They
        // are also the only Chain names that setProperty accepts.
        if (SBUtils.equalsIgnoreCaseNullable(name, "ChainInterimResult")) {
            value = localValidator.validityState;
            return Long.toString(value);
        } else if (SBUtils.equalsIgnoreCaseNullable(name, "ChainInterimDetails")) {
            value = localValidator.reasonCode;
            return Long.toString(value);
        }

        // For the certificate names the branches only pick a certificate, then fall through to the
        // shared encoding at the end of the method.
        TElX509Certificate cert = null;
        if (SBUtils.equalsIgnoreCaseNullable(name, "ChainCurrentCert")) {
            cert = localValidator.currentCertificate;
        } else if (SBUtils.equalsIgnoreCaseNullable(name, "ChainCurrentCACert")) {
            cert = localValidator.currentIssuer;
        } else if (SBUtils.equalsIgnoreCaseNullable(name, "ChainCurrentCRLSize")) {
            TElAbstractCRL sizeCrl = localValidator.currentCrl;
            // Without a current CRL the size is reported as "0" rather than raising an error.
            value = sizeCrl != null ? sizeCrl.getCRLSize() : 0;
            return Long.toString(value);
        } else if (SBUtils.equalsIgnoreCaseNullable(name, "ChainCurrentCRL")) {
            TElAbstractCRL crl = localValidator.currentCrl;
            if (crl != null) {
                // The CRL is serialized and returned as hex. A null buffer is hex-encoded with
                // length 0, and with no current CRL the result is an empty string.
                byte[] crlData = crl.saveToBuffer();
                return SBUtils.toHex(crlData, crlData != null ? crlData.length : 0);
            } else {
                return "";
            }
        } else if (SBUtils.equalsIgnoreCaseNullable(name, "ChainCurrentOCSP")) {
            TElOCSPResponse ocsp = localValidator.currentOcspResponse;
            if (ocsp != null) {
                // The response is saved twice. The first save gets a null buffer, and the array is
                // then allocated from the count left in the size holder. The second save fills
                // that array, and only that many bytes are hex-encoded. With no current OCSP
                // response the result is an empty string.
                TSBInteger sz = new TSBInteger();
                sz.value = 0;
                ocsp.save(null, 0, sz);
                byte[] ocspData = new byte[sz.value];
                ocsp.save(ocspData, 0, sz);
                return SBUtils.toHex(ocspData, sz.value);
            }
            return "";
        } else if (SBUtils.equalsIgnoreCaseNullable(name, "ChainCurrentOCSPSigner")) {
            cert = localValidator.currentSignerCertificate;
        } else {
            SBUtils.raiseError(name != null ? "Unknown config property name: ".concat(name) : "Unknown config property name: ");
        }

        return CryptoMappings.certificateToEncodedString(cert);
    }

    /**
     * Copies the given list into the owned trustedCertStore rather than storing the caller's
     * reference. Passing the currently active list returns at once, which also stops the owned
     * list from being copied onto itself. Null empties the owned list and sets activeTrustedStore
     * to null. For example, setTrustedStore(a) copies a and makes the owned list active, a
     * following setTrustedStore(trustedCertStore) does nothing, and calling setTrustedStore(null)
     * twice clears once and then returns early.
     */
    public final void setTrustedStore(CertificateSpecList store) {
        if (store == activeTrustedStore) {
            return;
        }

        if (store != null) {
            trustedCertStore.copyFrom(store);
            activeTrustedStore = trustedCertStore;
        } else {
            // set empty
            LockableList localStore = trustedCertStore;
            localStore.onClear();
            localStore.clearElements();
            activeTrustedStore = null;
        }
    }

    /**
     * Uses the same names as getProperty. GracePeriod is parsed as a long and narrowed to int, so
     * out-of-range input wraps; for example, 4294967296 becomes 0. Text that fails to parse raises
     * "Invalid Int32 value" with the input quoted. Flags go through TypeConverter.parseBoolean.
     */
    public void setProperty(String name, String value) {
        long num;
        if (SBUtils.equalsIgnoreCaseNullable(name, "GracePeriod")) {
            try {
                num = SBUtils.parseLongValue(value);
            } catch (Throwable ex) {
                SBUtils.throwFormatted("Invalid Int32 value (%s)", new Object[]{value});
                return;
            }
            gracePeriod = (int) num;
        } else if (SBUtils.equalsIgnoreCaseNullable(name, "ForceCompleteChainValidation")) {
            forceCompleteChain = TypeConverter.parseBoolean(value);
        } else if (SBUtils.equalsIgnoreCaseNullable(name, "TolerateMinorChainIssues")) {
            tolerateMinorIssues = TypeConverter.parseBoolean(value);
        } else if (SBUtils.equalsIgnoreCaseNullable(name, "UseSystemCertificates")) {
            useSystemCertificates = TypeConverter.parseBoolean(value);
        } else if (SBUtils.equalsIgnoreCaseNullable(name, "IgnoreSystemTrust")) {
            ignoreSystemTrust = TypeConverter.parseBoolean(value);
        } else if (SBUtils.equalsIgnoreCaseNullable(name, "UseMicrosoftCTL")) {
            useMicrosoftCtl = TypeConverter.parseBoolean(value);
        } else if (SBUtils.equalsIgnoreCaseNullable(name, "ImplicitlyTrustSelfSignedCertificates")) {
            implicitlyTrustSelfSigned = TypeConverter.parseBoolean(value);
        } else if (SBUtils.equalsIgnoreCaseNullable(name, "IgnoreOCSPNoCheckExtension")) {
            ignoreOcspNoCheck = TypeConverter.parseBoolean(value);
        } else if (SBUtils.equalsIgnoreCaseNullable(name, "PromoteLongOCSPResponses")) {
            promoteLongResponses = TypeConverter.parseBoolean(value);
        } else if (SBUtils.equalsIgnoreCaseNullable(name, "CheckValidityPeriodForTrusted")) {
            checkValidityForTrusted = TypeConverter.parseBoolean(value);
        } else if (SBUtils.equalsIgnoreCaseNullable(name, "ForceCompleteChainValidationForTrusted")) {
            forceCompleteForTrusted = TypeConverter.parseBoolean(value);
        } else if (SBUtils.equalsIgnoreCaseNullable(name, "UseValidationCache")) {
            cacheValidationResults = TypeConverter.parseBoolean(value);
        } else if (SBUtils.equalsIgnoreCaseNullable(name, "IgnoreChainLoops")) {
            ignoreChainLoops = TypeConverter.parseBoolean(value);
        } else if (SBUtils.equalsIgnoreCaseNullable(name, "DislikeOpenEndedOCSPs")) {
            dislikeOpenEndedOcsps = TypeConverter.parseBoolean(value);
        } else {
            // Of the Chain names, only the interim result and details can be written. The
            // certificate, CRL and OCSP names that getProperty reads fall to the final branch here
            // and are reported as unknown.
            ValidationEventBridge localValidator = validator;
            if (localValidator == null) {
                SBUtils.raiseError(name != null ? "Unknown config property name: ".concat(name) : "Unknown config property name: ");
                return;
            }
            if (SBUtils.equalsIgnoreCaseNullable(name, "ChainInterimResult")) {
                try {
                    num = SBUtils.parseLongValue(value);
                } catch (Throwable ex) {
                    SBUtils.throwFormatted("Invalid Int32 value (%s)", new Object[]{value});
                    return;
                }
                // The value is written straight into the bridge, so it is lost when reset builds a
                // new bridge.
                localValidator.validityState = (int) num;
            } else if (SBUtils.equalsIgnoreCaseNullable(name, "ChainInterimDetails")) {
                try {
                    num = SBUtils.parseLongValue(value);
                } catch (Throwable ex) {
                    SBUtils.throwFormatted("Invalid Int32 value (%s)", new Object[]{value});
                    return;
                }
                localValidator.reasonCode = (int) num;
            } else {
                SBUtils.raiseError(name != null ? "Unknown config property name: ".concat(name) : "Unknown config property name: ");
            }
        }
    }

    /**
     * Same copy-or-clear rule as setTrustedStore, applied to the owned CRL list and
     * activeCrlStore.
     */
    public final void setCrlStore(CrlStore store) {
        if (store == activeCrlStore) {
            return;
        }

        if (store != null) {
            crlStore.copyFrom(store);
            activeCrlStore = crlStore;
        } else {
            // just set it to empty
            LockableList localStore = crlStore;
            localStore.onClear();
            localStore.clearElements();
            activeCrlStore = null;
        }
    }

    /**
     * Same copy-or-clear rule as setTrustedStore, applied to the intermediate certificate list.
     */
    public final void setIntermediateStore(CertificateSpecList store) {
        if (store == activeIntermediateStore) {
            return;
        }

        if (store != null) {
            intermediateCertStore.copyFrom(store);
            activeIntermediateStore = intermediateCertStore;
        } else {
            // set empty
            intermediateCertStore.onClear();
            intermediateCertStore.clearElements();
            activeIntermediateStore = null;
        }

    }


    /**
     * Same copy-or-clear rule as setTrustedStore, applied to the untrusted certificate list.
     */
    public final void setUntrustedStore(CertificateSpecList store) {
        if (store == activeUntrustedStore) {
            return;
        }

        if (store != null) {
            untrustedCertStore.copyFrom(store);
            activeUntrustedStore = untrustedCertStore;
        } else {
            // set empty
            untrustedCertStore.onClear();
            untrustedCertStore.clearElements();
            activeUntrustedStore = null;
        }
    }

    /**
     * Same copy-or-clear rule as setTrustedStore, applied to the OCSP response list.
     */
    public final void setOcspStore(OcspResponseList store) {
        if (store == activeOcspStore) {
            return;
        }

        if (store != null) {
            ocspStore.copyFrom(store);
            activeOcspStore = ocspStore;
        } else {
            // just set it to empty
            LockableList localStore = ocspStore;
            localStore.onClear();
            localStore.clearElements();
            activeOcspStore = null;
        }

    }

    /**
     * Copies the owned lists into the in-memory storages that configureValidator hands to the
     * validator. For the lists to take effect, it has to run after the store setters and before
     * configureValidator; otherwise the storages stay as reset left them.
     */
    public final void loadStorages()
    {
        StorageCopyUtils.copyCertificates(trustedCertStore, trustedCertificates, true, true, false);
        StorageCopyUtils.copyCertificates(intermediateCertStore, intermediateCertificates, true, true, false);
        StorageCopyUtils.copyCertificates(untrustedCertStore, untrustedCertificates, true, true, false);
        StorageCopyUtils.copyCrls(crlStore, crlMemoryStorage, true);
        StorageCopyUtils.copyOcspResponses(ocspStore, ocspResponseStorage, true);
    }

    /**
     * tolerateMinorIssues and useTrustedOnly share a single argument, so setting either one turns
     * that option on. The remaining flags are applied through the validator's own setters after
     * the shared configuration call.
     */
    public final void configureValidator(TElX509CertificateValidator validatorObj) {
        CryptoMappings.configureValidator(validatorObj,
                validationMode, allowExpired,
                tolerateMinorIssues || useTrustedOnly,
                gracePeriod, useSystemCertificates, ignoreSystemTrust,
                useMicrosoftCtl, trustedCertificates,
                untrustedCertificates, crlMemoryStorage,
                ocspResponseStorage, intermediateCertificates);

        validatorObj.setImplicitlyTrustSelfSignedCertificates(implicitlyTrustSelfSigned);
        validatorObj.setIgnoreOCSPNoCheckExtension(ignoreOcspNoCheck);

        validatorObj.setPromoteLongOCSPResponses(promoteLongResponses);
        validatorObj.setCheckValidityPeriodForTrusted(checkValidityForTrusted);
        validatorObj.setForceCompleteChainValidationForTrusted(forceCompleteForTrusted);
        validatorObj.setCacheValidationResults(cacheValidationResults);
        validatorObj.setIgnoreChainLoops(ignoreChainLoops);
        validatorObj.setDislikeOpenEndedOCSPs(dislikeOpenEndedOcsps);
    }

    /**
     * Accepts the same names getProperty answers, under the same rule: the Chain names count only
     * while the bridge is non-null. So when this returns true, getProperty will not reject the
     * name as unknown.
     */
    public boolean hasProperty(String name) {
        boolean matched = false;

        if (SBUtils.equalsIgnoreCaseNullable(name, "GracePeriod")) {
            matched = true;
        } else if (SBUtils.equalsIgnoreCaseNullable(name, "ForceCompleteChainValidation")) {
            matched = true;
        } else if (SBUtils.equalsIgnoreCaseNullable(name, "TolerateMinorChainIssues")) {
            matched = true;
        } else if (SBUtils.equalsIgnoreCaseNullable(name, "UseSystemCertificates")) {
            matched = true;
        } else if (SBUtils.equalsIgnoreCaseNullable(name, "IgnoreSystemTrust")) {
            matched = true;
        } else if (SBUtils.equalsIgnoreCaseNullable(name, "UseMicrosoftCTL")) {
            matched = true;
        } else if (SBUtils.equalsIgnoreCaseNullable(name, "ImplicitlyTrustSelfSignedCertificates")) {
            matched = true;
        } else if (SBUtils.equalsIgnoreCaseNullable(name, "IgnoreOCSPNoCheckExtension")) {
            matched = true;
        } else if (SBUtils.equalsIgnoreCaseNullable(name, "PromoteLongOCSPResponses")) {
            matched = true;
        } else if (SBUtils.equalsIgnoreCaseNullable(name, "CheckValidityPeriodForTrusted")) {
            matched = true;
        } else if (SBUtils.equalsIgnoreCaseNullable(name, "ForceCompleteChainValidationForTrusted")) {
            matched = true;
        } else if (SBUtils.equalsIgnoreCaseNullable(name, "UseValidationCache")) {
            matched = true;
        } else if (SBUtils.equalsIgnoreCaseNullable(name, "IgnoreChainLoops")) {
            matched = true;
        } else if (SBUtils.equalsIgnoreCaseNullable(name, "DislikeOpenEndedOCSPs")) {
            matched = true;
        } else if (validator == null) {
            return matched;
        } else if (SBUtils.equalsIgnoreCaseNullable(name, "ChainInterimResult")) {
            matched = true;
        } else if (SBUtils.equalsIgnoreCaseNullable(name, "ChainInterimDetails")) {
            matched = true;
        } else if (SBUtils.equalsIgnoreCaseNullable(name, "ChainCurrentCert")) {
            matched = true;
        } else if (SBUtils.equalsIgnoreCaseNullable(name, "ChainCurrentCACert")) {
            matched = true;
        } else if (SBUtils.equalsIgnoreCaseNullable(name, "ChainCurrentCRLSize")) {
            matched = true;
        } else if (SBUtils.equalsIgnoreCaseNullable(name, "ChainCurrentCRL")) {
            matched = true;
        } else if (SBUtils.equalsIgnoreCaseNullable(name, "ChainCurrentOCSP")) {
            matched = true;
        } else if (SBUtils.equalsIgnoreCaseNullable(name, "ChainCurrentOCSPSigner")) {
            matched = true;
        }

        return matched;
    }


    /**
     * validationMode, allowExpired and useTrustedOnly have no property name; they reach the
     * validator only through configureValidator.
     */
    public int gracePeriod;
    public int validationMode;
    public boolean allowExpired;
    public boolean forceCompleteChain;
    public boolean tolerateMinorIssues;
    public boolean useTrustedOnly;
    public boolean useSystemCertificates;
    public boolean ignoreSystemTrust;
    public boolean useMicrosoftCtl;
    public boolean implicitlyTrustSelfSigned;
    public boolean ignoreOcspNoCheck;
    public boolean promoteLongResponses;
    public boolean checkValidityForTrusted;
    public boolean forceCompleteForTrusted;
    public boolean ignoreChainLoops;
    public boolean dislikeOpenEndedOcsps;
    public int chainDepthLimit;
    public int pendingCount;
    public String pendingMessage;
    public boolean cacheValidationResults;

    /**
     * The owned lists keep their identity; the set...Store methods and reset only change their
     * contents.
     */
    public final CertificateSpecList trustedCertStore;
    public final CertificateSpecList intermediateCertStore;
    public final CertificateSpecList untrustedCertStore;
    public final CrlStore crlStore;
    public final OcspResponseList ocspStore;
    /**
     * Each points at the matching owned list after a non-null set, or is null after the caller set
     * that store to empty.
     */
    public CertificateSpecList activeTrustedStore;
    public CertificateSpecList activeIntermediateStore;
    public CertificateSpecList activeUntrustedStore;
    public CrlStore activeCrlStore;
    public OcspResponseList activeOcspStore;

    /**
     * Filled by loadStorages, passed to the validator by configureValidator, and cleared by reset.
     */
    public final TElMemoryCertStorage trustedCertificates;
    public final TElMemoryCertStorage intermediateCertificates;
    public final TElMemoryCertStorage untrustedCertificates;
    public final TElMemoryCRLStorage crlMemoryStorage;
    public final TElOCSPResponseStorage ocspResponseStorage;
    public final ProxySettingsData validationCounters;
    public final NetworkSettings revocationCache;
    public final SslConfigBase validationLog;
    /**
     * Replaced by a fresh bridge on every reset; the Chain property names work only while it is
     * non-null.
     */
    public ValidationEventBridge validator;

}
