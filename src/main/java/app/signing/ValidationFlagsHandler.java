/*
 * Applies a JAdES validation flags word to a signature through the JAdESSigner held in ltvContext.
 * The low eight bits are stored in state. When they are zero, the bits 256, 512 and 1024 each
 * request a separate step. Otherwise the signature is raised step by step from its current sigType
 * up to state.
 */
package app.signing;

import obnorix.PKI.TElJAdESSignatureInfo;
import obnorix.PKI.TSBJAdESValidity;

public final class ValidationFlagsHandler {
    public int state;
    public JAdESSigner ltvContext;

    public final void applyValidationFlags(TElJAdESSignatureInfo tElJAdESSignatureInfo, JadesSignatureOptions jadesSignatureOptions, int validationFlags) {
        // For example, flags 0x203 give state 3 and take the upgrade path, so the 512 bit is
        // ignored, while flags 0x300 give state 0 and run both the 256 and 512 steps.
        int minSigType = validationFlags & 255;
        this.state = minSigType;
        if (minSigType == 0) {
            if ((validationFlags & 256) > 0) {
                JAdESSigner signer = this.ltvContext;
                try {
                    // The signer's validationHashAlgorithm is used when it is set; otherwise the
                    // options' hashAlgorithm is used.
                    int hashAlgorithm = CryptoMappings.hashAlgorithmId(ValueUtils.isNullOrEmpty(signer.validationHashAlgorithm) ? jadesSignatureOptions.hashAlgorithm : signer.validationHashAlgorithm);
                    TSBJAdESValidity validity;
                    // With useStoredRefs, the signer's stored certificate and revocation
                    // references are added and the result counts as valid; otherwise
                    // addValidationDataRefs builds them and returns the validity.
                    if (signer.useStoredRefs) {
                        tElJAdESSignatureInfo.addCertificateIds(signer.refCertificates);
                        tElJAdESSignatureInfo.addRevocationRefs(signer.refCrls, signer.refOcspResponses);
                        validity = TSBJAdESValidity.jasvValid;
                    } else {
                        validity = tElJAdESSignatureInfo.addValidationDataRefs(null, (short) signer.refsOptions, hashAlgorithm);
                    }
                    // The last certificate validity and its reason are copied to the options in
                    // both branches, before the pass or fail decision.
                    jadesSignatureOptions.validityCode = CryptoMappings.validityToCode(tElJAdESSignatureInfo.getLastCertificateValidity());
                    jadesSignatureOptions.validityReason = tElJAdESSignatureInfo.getLastCertificateValidityReason();
                    // A result other than valid raises an error unless ignoreValidationErrors is
                    // set, and validationRefsAdded is set only when no error is raised.
                    if (validity != TSBJAdESValidity.jasvValid && !signer.ignoreValidationErrors) {
                        ValueUtils.throwError("Operation failed");
                        throw null;
                    }
                    signer.validationRefsAdded = true;
                } catch (OperationException ex) {
                    throw ex;
                } catch (Exception ex) {
                    ErrorUtils.raise(ex, "Operation failed");
                    throw null;
                }
            }
            if ((validationFlags & 512) > 0) {
                this.ltvContext.addValidationData(tElJAdESSignatureInfo, jadesSignatureOptions);
            }
            if ((validationFlags & 1024) > 0) {
                this.ltvContext.addTimestampValidationData(tElJAdESSignatureInfo, jadesSignatureOptions);
                return;
            }
            return;
        }
        int i = jadesSignatureOptions.sigType;
        // sigType 2 adds a timestamp with argument 12 and continues as 3. Level 3 adds validation
        // data and timestamp validation data and continues as 4. Level 4 adds a timestamp with
        // argument 7 and its validation data. Each step stops once the level reached is at least
        // state, so sigType 2 with state 4 runs only the first two steps, and any other sigType
        // below state does nothing.
        if (i < this.state) {
            if (i == 2) {
                this.ltvContext.addTimestamp(tElJAdESSignatureInfo, 12);
                if (3 >= this.state) {
                    return;
                }
                i = 3;
            }
            if (i == 3) {
                this.ltvContext.addValidationData(tElJAdESSignatureInfo, jadesSignatureOptions);
                this.ltvContext.addTimestampValidationData(tElJAdESSignatureInfo, jadesSignatureOptions);
                if (4 >= this.state) {
                    return;
                }
            } else if (i != 4) {
                return;
            }
            this.ltvContext.addTimestamp(tElJAdESSignatureInfo, 7);
            this.ltvContext.addTimestampValidationData(tElJAdESSignatureInfo, jadesSignatureOptions);
        }
    }
}
