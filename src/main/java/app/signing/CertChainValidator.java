/*
 * Validates the first certificate chain found in a storage with a fresh
 * TElX509CertificateValidator and publishes the outcome through three inherited fields.
 * validateChain creates the validator, attaches it to the inherited validator, clears its lists,
 * applies the inherited configuration and validates. It then detaches the validator and clears the
 * inherited certificate, CRL and OCSP storages even when an error was captured on the way, and
 * only after that rethrows the error.
 */
package app.signing;

import java.util.Date;

import obnorix.Base.TElCustomCertStorage;
import obnorix.Base.TElX509CertificateValidateResult;
import obnorix.Base.TElX509CertificateValidator;
import obnorix.Base.TSBCertificateValidity;

public final class CertChainValidator extends ChainValidationConfig {
    public TElX509CertificateValidator validator2;

    public CertChainValidator() {
        this.validator2 = null;
    }

    /**
     * Runs a synchronous X.509 validation of the first chain in {@code storage}. Resets
     * {@link #pendingMessage}, {@link #chainDepthLimit} (to {@code 3}) and {@link #pendingCount};
     * when the storage holds a chain, stores the resulting validity code, the reason and the
     * validator's internal log into them.
     */
    public final void validateChain(TElCustomCertStorage storage, Date validationTime) {
        pendingMessage = "";
        chainDepthLimit = 3;
        pendingCount = 0;
        // Stays cvChainUnvalidated when the storage reports no chain or a negative index; then the
        // three fields keep their reset values.
        TSBCertificateValidity validity = TSBCertificateValidity.cvChainUnvalidated;
        int reasonValue = 0;

        // A new validator is made on each call; the field holds it only for the duration of the
        // call.
        validator2 = new TElX509CertificateValidator();
        Throwable err = null;
        try {
            loadStorages();
            validator.attach(validator2);

            validator2.clearTrustedCertificates();
            validator2.clearBlockedCertificates();
            validator2.clearKnownCertificates();
            validator2.clearKnownCRLs();
            validator2.clearKnownOCSPResponses();

            configureValidator(validator2);

            validator2.setLookupCRLByNameIfDPNotPresent(true);

            // -1 marks "nothing to validate"; otherwise this is the index handed to
            // storage.getCertificate.
            int firstIdx = -1;
            if (storage.getChainCount() > 0) {
                firstIdx = storage.getChain(0);
            }

            if (firstIdx > -1) {
                TElX509CertificateValidateResult validateResult = new TElX509CertificateValidateResult();
                Throwable valErr = null;
                try {
                    validator2.validate(storage.getCertificate(firstIdx), null, false, validationTime,
                        validateResult);
                    validity = validateResult.Validity;
                    reasonValue = validateResult.Reason;
                } catch (Throwable t) {
                    valErr = t;
                }
                // Rethrown inside the outer try, so the outer catch records it and the cleanup
                // below still runs.
                if (valErr != null) {
                    throw rethrow(valErr);
                }
                // The validity is stored as an integer code from CryptoMappings, and the reason
                // goes to pendingCount unchanged.
                chainDepthLimit = CryptoMappings.validityToCode(validity);
                pendingCount = reasonValue;
                pendingMessage = validator2.getInternalLogger().getLog().getText();
            }
        } catch (Throwable t2) {
            err = t2;
        }

        // Detaching and clearing run whether or not anything above threw, so the shared validator
        // and storages do not keep state from this call.
        validator.detach(validator2);
        validator2 = null;

        trustedCertificates.clear();
        intermediateCertificates.clear();
        untrustedCertificates.clear();
        crlMemoryStorage.clear();
        ocspResponseStorage.clear();

        // The error from loading, configuring or validating is raised only after cleanup has
        // finished.
        if (err != null) {
            throw rethrow(err);
        }
    }

    /**
     * Throws any Throwable unchecked, because T is inferred as an unchecked type at the call site;
     * the RuntimeException return type only lets callers write throw rethrow(...) so the compiler
     * sees the path end.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
