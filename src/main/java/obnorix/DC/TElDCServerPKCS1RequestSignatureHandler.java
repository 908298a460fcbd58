/*
 * Verifies a raw RSA (PKCS1) signature over a precomputed hash. The signer's certificate comes
 * from hex-encoded signature parameters, or from an event when none parses. Further certificates
 * in the parameters are collected into a store. The store and the signer's certificate go to a
 * validation event that must answer true. validateSignature either returns normally or raises
 * EElDCServerError. The event getters and setters copy event values rather than sharing them.
 */
package obnorix.DC;

import obnorix.Base.SBDC;
import obnorix.Base.SBDumper;
import obnorix.Base.SBEncoding;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElMemoryCertStorage;
import obnorix.Base.TElRSAPublicKeyCrypto;
import obnorix.Base.TElStringList;
import obnorix.Base.TElX509Certificate;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.Base.TSBPublicKeyVerificationResult;

@SuppressWarnings("unused")
public class TElDCServerPKCS1RequestSignatureHandler extends obnorix.DC.TElDCServerRequestSignatureHandler {

    static {
        fpc_init_typed_consts_helper();
    }

    public static void fpc_init_typed_consts_helper() {
    }

    /**
     * An event counts as unassigned when its inner method reference is null.
     */
    protected TSBDCServerCertificateValidateEvent FOnCertificateValidate = new TSBDCServerCertificateValidateEvent();
    protected TSBDCServerCertificateNeededEvent FOnCertificateNeeded = new TSBDCServerCertificateNeededEvent();

    /**
     * With no handler, the certificate slot is cleared and aResult set to false. Otherwise the
     * handler receives the certificate in a one-element array and may also change aResult, which
     * later decides whether the certificate is freed.
     */
    public final void doCertificateNeeded(TElX509Certificate[] aCertificate, TSBBoolean aResult) {
        if (FOnCertificateNeeded.method.method == null) {
            aCertificate[0] = null;
            TSBBoolean.assign(false).fpcDeepCopy(aResult);
            return;
        }
        final TElX509Certificate[] certs = {aCertificate[0]};
        FOnCertificateNeeded.invoke(this, null, certs, aResult);
        aCertificate[0] = certs[0];
    }

    /**
     * Defaults to false, so without a validation handler every certificate is rejected.
     */
    public final boolean doCertificateValidate(TElX509Certificate aCertificate, TElMemoryCertStorage aCertificates) {
        TSBBoolean Result = new TSBBoolean();
        TSBBoolean.assign(false).fpcDeepCopy(Result);
        if (FOnCertificateValidate.method.method != null)
            FOnCertificateValidate.invoke(this, aCertificate, aCertificates, Result);
        return TSBBoolean.assign(Result);
    }

    @Override
    public String getName() {
        return "pkcs1";
    }

    /**
     * Returns a deep copy; changes to the result do not reach the stored event.
     */
    public TSBDCServerCertificateNeededEvent getOnCertificateNeeded() {
        TSBDCServerCertificateNeededEvent event = new TSBDCServerCertificateNeededEvent();
        FOnCertificateNeeded.fpcDeepCopy(event);
        return event;
    }

    public TSBDCServerCertificateValidateEvent getOnCertificateValidate() {
        TSBDCServerCertificateValidateEvent event = new TSBDCServerCertificateValidateEvent();
        FOnCertificateValidate.fpcDeepCopy(event);
        return event;
    }

    /**
     * Copies the given event into the stored one instead of keeping the reference.
     */
    public void setOnCertificateNeeded(TSBDCServerCertificateNeededEvent value) {
        value.fpcDeepCopy(FOnCertificateNeeded);
    }

    public void setOnCertificateValidate(TSBDCServerCertificateValidateEvent value) {
        value.fpcDeepCopy(FOnCertificateValidate);
    }

    @Override
    public void validateSignature(byte[] aSignature, byte[] aHash, int aHashAlgorithm, TElStringList aSignatureParams) {
        TSBBoolean Valid = new TSBBoolean();
        int I;
        TSBPublicKeyVerificationResult signatureValidity = TSBPublicKeyVerificationResult.pkvrSuccess;
        // The dump also lists each signature parameter when parameters were given.
        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "DC", "SBDCServer", "TElDCServerPKCS1RequestSignatureHandler", "ValidateSignature", "Signature:");
            SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "DC", "SBDCServer", "TElDCServerPKCS1RequestSignatureHandler", "ValidateSignature", aSignature, 0, aSignature != null ? aSignature.length : 0);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "DC", "SBDCServer", "TElDCServerPKCS1RequestSignatureHandler", "ValidateSignature", "Hash:");
            SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "DC", "SBDCServer", "TElDCServerPKCS1RequestSignatureHandler", "ValidateSignature", aHash, 0, aHash != null ? aHash.length : 0);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "DC", "SBDCServer", "TElDCServerPKCS1RequestSignatureHandler", "ValidateSignature", "HashAlgorithm: " + SBStrUtils.intToStr(aHashAlgorithm));
            if (aSignatureParams != null) {
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "DC", "SBDCServer", "TElDCServerPKCS1RequestSignatureHandler", "ValidateSignature", "SigParams: " + SBStrUtils.intToStr(aSignatureParams.getCount()));
                for (I = 0; I < aSignatureParams.getCount(); ++I)
                    SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "DC", "SBDCServer", "TElDCServerPKCS1RequestSignatureHandler", "ValidateSignature", aSignatureParams.getString(I));
            }
        }

        // Unlike the CMS handler, Valid starts true, so a certificate parsed from the parameters
        // is freed at the end.
        TSBBoolean.assign(true).fpcDeepCopy(Valid);

        TElX509Certificate AuthorCert = null;
        TElMemoryCertStorage certStorage = new TElMemoryCertStorage(null);
        TElX509Certificate authorCrt = new TElX509Certificate(null);
        try {
            // Example: parameters with one signing entry and two other-certificate entries set
            // AuthorCert once and add two certificates to certStorage. Entries with any other name
            // are ignored.
            for (I = 0; I < aSignatureParams.getCount(); ++I)
                if (SBStrUtils.stringEquals(aSignatureParams.name(I), SBDC.SB_DC_SIGPARAM_SIGNING_CERTIFICATE)) {
                    // Only the first signing certificate that parses is kept. If an earlier one
                    // fails, AuthorCert is reset from the freed slot, so a later entry can still
                    // be tried.
                    if (AuthorCert == null) {
                        // Parameter values are hex text and are decoded to DER bytes before
                        // loading.
                        byte[] binCrt = SBEncoding.base16DecodeString(aSignatureParams.value(I));
                        TElX509Certificate loadedCert = new TElX509Certificate(null);
                        try {
                            loadedCert.loadFromBuffer(binCrt, 0, binCrt != null ? binCrt.length : 0);
                            AuthorCert = loadedCert;
                        } catch (Throwable e) {
                            // an unparsable signing certificate is discarded
                            final Object[] objs = {loadedCert};
                            SBUtils.freeAndNil(objs);
                            AuthorCert = (TElX509Certificate) objs[0];
                        }
                    }
                } else if (SBStrUtils.stringEquals(aSignatureParams.name(I), SBDC.SB_DC_SIGPARAM_OTHER_CERTIFICATE)) {
                    // The same authorCrt object is reloaded for every other-certificate entry
                    // before being added to the store.
                    byte[] binCrt = SBEncoding.base16DecodeString(aSignatureParams.value(I));
                    try {
                        authorCrt.loadFromBuffer(binCrt, 0, binCrt != null ? binCrt.length : 0);
                        certStorage.add(authorCrt, true);
                    } catch (Throwable e) {
                        // unparsable additional certificates are skipped
                    }
                }

            // The event receives Valid, so a handler can decide whether its supplied certificate
            // is freed afterwards.
            if (AuthorCert == null) {
                final TElX509Certificate[] certs = {AuthorCert};
                doCertificateNeeded(certs, Valid);
                AuthorCert = certs[0];
            }

            if (AuthorCert == null)
                throw new EElDCServerError("Originator's certificate not found");

            // The input is flagged as an already computed hash of the caller's algorithm, so
            // verifyDetached compares the signature against aHash directly with the certificate's
            // key.
            TElRSAPublicKeyCrypto pubKey = new TElRSAPublicKeyCrypto();
            try {
                pubKey.setInputIsHash(true);
                pubKey.setHashAlgorithm(aHashAlgorithm);
                pubKey.setKeyMaterial(AuthorCert.getKeyMaterial());
                signatureValidity = pubKey.verifyDetached(aHash, 0, aHash != null ? aHash.length : 0, aSignature, 0, aSignature != null ? aSignature.length : 0);
            } finally {
                final Object[] objs = {pubKey};
                SBUtils.freeAndNil(objs);
                pubKey = (TElRSAPublicKeyCrypto) objs[0];
            }

            // Any verification result with a non-zero ordinal is rejected.
            if (signatureValidity.fpcOrdinal() != 0)
                throw new EElDCServerError("Invalid originator's signature");

            // The validation event sees the signer's certificate plus the other certificates
            // gathered from the parameters.
            if (!doCertificateValidate(AuthorCert, certStorage))
                throw new EElDCServerError("Originator's certificate is not valid");
        } finally {
            // The store and the reusable certificate are always freed.
            final Object[] objs = {certStorage};
            SBUtils.freeAndNil(objs);
            certStorage = (TElMemoryCertStorage) objs[0];
            final Object[] objs1 = {authorCrt};
            SBUtils.freeAndNil(objs1);
            authorCrt = (TElX509Certificate) objs1[0];
            // AuthorCert is freed only while Valid is true, which holds for a parsed certificate
            // and for a handler-supplied one unless the handler cleared it.
            if (TSBBoolean.assign(Valid)) {
                final Object[] objs2 = {AuthorCert};
                SBUtils.freeAndNil(objs2);
                AuthorCert = (TElX509Certificate) objs2[0];
            }
        }
    }
}
