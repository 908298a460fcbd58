/*
 * Verifies a request signature given as a CMS blob over a supplied hash, using two optional
 * events. One event supplies the signer's certificate when the message carries none. The other
 * decides whether that certificate is acceptable. validateSignature returns normally only when
 * there is exactly one signature, it validates, and the validation event answers true. Every other
 * outcome raises EElDCServerError. The event getters and setters copy event values rather than
 * sharing them.
 */
package obnorix.DC;

import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElMemoryCertStorage;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TElStringList;
import obnorix.Base.TElX509Certificate;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBCMSSignatureValidity;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.PKI.TElSignedCMSMessage;

@SuppressWarnings("unused")
public class TElDCServerCMSRequestSignatureHandler extends obnorix.DC.TElDCServerRequestSignatureHandler {

    static {
        fpc_init_typed_consts_helper();
    }

    public static void fpc_init_typed_consts_helper() {
    }

    /**
     * An event counts as unassigned when its inner method reference is null; both dispatch methods
     * check this first.
     */
    protected TSBDCServerCertificateValidateEvent FOnCertificateValidate = new TSBDCServerCertificateValidateEvent();
    protected TSBDCServerCertificateNeededEvent FOnCertificateNeeded = new TSBDCServerCertificateNeededEvent();

    /**
     * With no handler, the certificate slot is cleared and aResult set to false. Otherwise the
     * handler gets the certificate through a one-element array so it can supply one, and it can
     * also change aResult. validateSignature uses aResult to decide whether to free the
     * certificate.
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
     * Result defaults to false, so with no handler every certificate is rejected and
     * validateSignature throws.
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
        return "pkcs7";
    }

    /**
     * Returns a deep copy, so changing the returned event does not alter the stored one.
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
     * Copies into the stored event instead of keeping the caller's object.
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
        TSBCMSSignatureValidity sigValidity = TSBCMSSignatureValidity.csvValid;
        // The debug dump runs only when a dumper exists and its level ordinal is non-zero; null
        // arrays are written with length 0.
        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "DC", "SBDCCMS", "TElDCCMSSignOperationHandler", "ValidateSignature", "Signature:");
            SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "DC", "SBDCCMS", "TElDCCMSSignOperationHandler", "ValidateSignature", aSignature, 0, aSignature != null ? aSignature.length : 0);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "DC", "SBDCCMS", "TElDCCMSSignOperationHandler", "ValidateSignature", "Hash:");
            SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "DC", "SBDCCMS", "TElDCCMSSignOperationHandler", "ValidateSignature", aHash, 0, aHash != null ? aHash.length : 0);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "DC", "SBDCCMS", "TElDCCMSSignOperationHandler", "ValidateSignature", "HashAlgorithm: " + SBStrUtils.intToStr(aHashAlgorithm));
        }

        // Valid stays false unless the certificate-needed handler sets it; it then controls
        // whether AuthorCert is freed at the end.
        TSBBoolean.assign(false).fpcDeepCopy(Valid);

        final TElSignedCMSMessage cms = new TElSignedCMSMessage();
        try {
            TElMemoryStream hashData = new obnorix.Base.TElMemoryStream();
            try {
                TElMemoryStream signature = new obnorix.Base.TElMemoryStream();
                try {
                    hashData.write(aHash, 0, aHash != null ? aHash.length : 0);
                    signature.write(aSignature, 0, aSignature != null ? aSignature.length : 0);
                    // Writing leaves both streams at their end, so they are rewound before open
                    // reads them.
                    hashData.setPosition(0);
                    signature.setPosition(0);
                    // The signature stream is opened with the hash bytes as the second stream.
                    cms.open(signature, hashData, 0, 0);
                    // Exactly one signature is accepted; zero or two or more raise "Unsupported
                    // signature form".
                    if (cms.getSignatureCount() == 1) {
                        TElMemoryCertStorage certStorage = new TElMemoryCertStorage(null);
                        try {
                            TElX509Certificate AuthorCert = cms.getSignature(0).findSigningCertificate();
                            // If the message holds no signing certificate, the event is asked for
                            // one. A null answer ends validation with an error.
                            if (AuthorCert == null) {
                                final TElX509Certificate[] certs = {AuthorCert};
                                doCertificateNeeded(certs, Valid);
                                AuthorCert = certs[0];
                                if (AuthorCert == null)
                                    throw new EElDCServerError("Originator's certificate was not found");
                                // The supplied certificate goes into a temporary store attached to
                                // the message so the signature check can locate it.
                                certStorage.add(AuthorCert, true);
                                cms.setCertStorage(certStorage);
                            }

                            try {
                                // Any validation result whose ordinal is not zero is treated as an
                                // invalid signature.
                                if (cms.getSignature(0).validate().fpcOrdinal() != 0)
                                    throw new EElDCServerError("Invalid signature");
                                TElMemoryCertStorage certStorage2 = new TElMemoryCertStorage(null);
                                try {
                                    // Every certificate the message carries is copied into a
                                    // separate store that is handed to the validation event.
                                    cms.extractAllCertificates(certStorage2);
                                    if (!doCertificateValidate(AuthorCert, certStorage2))
                                        throw new EElDCServerError("Failed to validate the originator's certificate");
                                } finally {
                                    final Object[] objs = {certStorage2};
                                    SBUtils.freeAndNil(objs);
                                    certStorage2 = (TElMemoryCertStorage) objs[0];
                                }
                            } finally {
                                // AuthorCert is freed only when Valid is true, which only the
                                // certificate-needed handler can cause. A certificate found inside
                                // the message is not freed here.
                                if (TSBBoolean.assign(Valid)) {
                                    final Object[] objs = {AuthorCert};
                                    SBUtils.freeAndNil(objs);
                                    AuthorCert = (TElX509Certificate) objs[0];
                                }
                            }
                        } finally {
                            // This store was attached to the message, and it is freed before the
                            // message itself.
                            final Object[] objs = {certStorage};
                            SBUtils.freeAndNil(objs);
                            certStorage = (TElMemoryCertStorage) objs[0];
                        }
                    } else
                        throw new EElDCServerError("Unsupported signature form");

                } finally {
                    final Object[] objs = {signature};
                    SBUtils.freeAndNil(objs);
                    signature = (TElMemoryStream) objs[0];
                }
            } finally {
                final Object[] objs = {hashData};
                SBUtils.freeAndNil(objs);
                hashData = (TElMemoryStream) objs[0];
            }
        } finally {
            // The message is freed last, after both streams.
            final Object[] objs = {cms};
            SBUtils.freeAndNil(objs);
        }
    }
}
