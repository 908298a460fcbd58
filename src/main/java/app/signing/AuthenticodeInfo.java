/*
 * Holds the fields of one Authenticode signature as a copyable value object. loadFromSignature
 * fills most fields from a TElAuthenticodeSignature, turning the digest identifiers into names,
 * the validity into a code and the statement type into a small integer. copyFrom duplicates
 * another instance: it clones the dates and the signature bytes, and it assigns into the signer
 * instead of replacing it. resetDefaults restores the empty state. The signer object is created
 * once and kept for the life of the instance.
 */
package app.signing;

import java.util.Date;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBDateUtils;
import obnorix.Base.TElPKCS7Issuer;
import obnorix.PKI.SBAuthenticode;
import obnorix.PKI.TElAuthenticodeSignature;
import obnorix.PKI.TSBAuthenticodeStatementType;

/**
 * Contains the information about an Authenticode signature.
 * 
 */
public final class AuthenticodeInfo extends CloneableState {

    public int validity;

    public String description;

    public Date signingTime;

    public String url;

    public String errorMessage;

    public String signatureDigestAlgorithm;

    public int errorCode;

    public int statementType;

    public Date validationTime;

    public int status;


    public int minLevel;

    /**
     * Signature value.
     */
    public byte[] signatureValue;

    /**
     * Signer info.
     * 
     */
    public final TElPKCS7Issuer signer;

    public String comment;

    public String fileDigestAlgorithm;

    public AuthenticodeInfo() {
        // The signer must exist before resetDefaults runs, because resetDefaults ends by resetting
        // it.
        signer = new TElPKCS7Issuer();
        resetDefaults();
    }

    @Override
    public final CloneableState newInstance() {
        // Returns a fresh instance in its default state, not a copy of this one.
        return new AuthenticodeInfo();
    }

    public final void resetDefaults() {
        status = 0;
        minLevel = 3;
        comment = "";
        // Both dates start at whatever ValueUtils.fromOleDate gives for 0.0. Only copyFrom
        // replaces validationTime, while both copyFrom and loadFromSignature replace signingTime.
        signingTime = ValueUtils.fromOleDate(0.0);
        description = "";
        errorCode = 0;
        errorMessage = "";
        fileDigestAlgorithm = "";
        signatureDigestAlgorithm = "";
        signatureValue = ValueUtils.resizeBytes(0, (byte[]) null);
        validity = 1;
        statementType = 0;
        url = "";
        validationTime = ValueUtils.fromOleDate(0.0);
        comment = "";
        signer.reset();
    }

    @Override
    public final void copyFrom(CloneableState source) {
        // A null source resets this instance to defaults, and a source of any other CloneableState
        // type fails through throwInvalidObjectType.
        if (source != null) {
            AuthenticodeInfo src = source instanceof AuthenticodeInfo ? (AuthenticodeInfo) source : null;
            if (src != null) {
                status = src.status;
                minLevel = src.minLevel;
                signingTime = SBDateUtils.dateTimeClone(src.signingTime);
                description = src.description;
                errorCode = src.errorCode;
                errorMessage = src.errorMessage;
                fileDigestAlgorithm = src.fileDigestAlgorithm;
                signatureDigestAlgorithm = src.signatureDigestAlgorithm;
                signatureValue = ValueUtils.cloneBytes(src.signatureValue);
                validity = src.validity;
                statementType = src.statementType;
                url = src.url;
                validationTime = SBDateUtils.dateTimeClone(src.validationTime);
                comment = src.comment;
                // The signer field is final, so its contents are copied in place.
                signer.assign(src.signer);
            } else {
                ValueUtils.throwInvalidObjectType();
                throw null;
            }
        } else
            resetDefaults();
    }

    /**
     * Overwrites only the fields the signature supplies, so status, minLevel, comment and
     * validationTime keep their previous values.
     */
    public final void loadFromSignature(TElAuthenticodeSignature signature) {
        signingTime = SBDateUtils.dateTimeClone(signature.getSigningTime());
        description = signature.getDescription();
        errorCode = signature.getErrorCode();
        errorMessage = signature.getErrorMessage();
        // The file digest identifier passes through SBAuthenticode.getDigestAlgorithm before the
        // name lookup, while the signature digest identifier is looked up directly.
        fileDigestAlgorithm = ObnoRixHelper.hashAlgorithmNameFromId(
                SBAuthenticode.getDigestAlgorithm(
                        signature.getFileDigestAlgorithm()));
        signatureDigestAlgorithm = ObnoRixHelper.hashAlgorithmNameFromId(
                signature.getSignatureDigestAlgorithm());
        signatureValue = SBBufferUtils.cloneArray(signature.getSignatureValue());
        validity = ValidityMapper.authenticodeValidityCode(signature.getValidity());
        TSBAuthenticodeStatementType type = signature.getStatementType();
        // Individual statements map to 1, commercial statements to 2 and every other value to 0.
        if (type == TSBAuthenticodeStatementType.acsIndividual) {
            statementType = 1;
        } else if (type == TSBAuthenticodeStatementType.acsCommercial) {
            statementType = 2;
        } else {
            statementType = 0;
        }
        url = signature.getURL();
        signer.assign(signature.getSigner());
    }
}
