/*
 * Wraps a PKCS#7 message as signed data, keeping one TElCMSSignature per signer in FSignatures,
 * along with the content type and version that go into the signed-data block. afterLoad rejects
 * messages that are not signed data and builds the signature wrappers through setupSignatureRefs.
 * beforeSave rebuilds the signer list from those wrappers, picks a version and decides whether the
 * content parts are written again. switchBaseMessage rebinds the existing signatures to another
 * message with the same signer count. The static extract methods walk signatures,
 * countersignatures and timestamps recursively, gathering certificates, CRLs and OCSP responses
 * into stores the caller supplies.
 */
package obnorix.PKI;

import app.crypto.support.ArrayHelper;

import obnorix.Base.ArrayList;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBPKCS7;
import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;
import obnorix.Base.TElCustomCertStorage;
import obnorix.Base.TElMemoryCRLStorage;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TElOCSPResponseStorage;
import obnorix.Base.TElPKCS7Message;
import obnorix.Base.TSBPKCS7ContentType;

public class TElSignedCMSMessage extends TElCMSMessage {

    /**
     * Held by reference only: Destroy sets it to null without freeing it.
     */
    protected TElCustomCertStorage FCertStorage;

    /**
     * Owns its TElCMSSignature items, which clearSignatures and removeSignature free. The list
     * order becomes the signer order written by beforeSave.
     */
    protected ArrayList FSignatures = new ArrayList();

    /**
     * Content type OID bytes, defaulting to the PKCS#7 data OID. beforeSave compares this value
     * against that OID when it picks the version.
     */
    protected byte[] FContentType;

    /**
     * A value of 0 lets beforeSave compute the signed-data version; any other value is written
     * unchanged.
     */
    protected int FContentVersion;

    protected TElCMSContentHash FContentHash;

    // Requests reserialization of the contents on PKCS7 message update.

    protected boolean FSerializeContentOnUpdate;

    protected TElMemoryStream FTempMemoryStream;

    static {
        fpc_init_typed_consts_helper();
    }

    /**
     * Recursively extracts all certificates from a signature structure.
     */
    public static final void extractCertificatesFromSignature(CMSStorageScope collector, TElCMSSignature signature) {
        // Exports the signature's own certificate values first. It then recurses into each
        // countersignature, then the signature, validation and content timestamps, and finally the
        // certificates carried inside OCSP responses.
        int i;
        signature.getCertificateValues().exportTo(collector.Storage);
        // Last-index do-while pattern: the body runs for indices 0 through count-1, and not at all
        // when the count is 0. For example, a count of 2 makes the calls for 0 and 1.
        int counterLast = signature.getCountersignatureCount() - 1;
        i = -1;
        if (counterLast >= 0) {
            do {
                i++;
                extractCertificatesFromSignature(collector, signature.getCountersignature(i));
            } while (counterLast > i);
        }
        i = signature.getTimestampCount() - 1;
        int j = -1;
        if (i >= 0) {
            do {
                j++;
                extractCertificatesFromTimestamp(collector, signature.getTimestamp(j));
            } while (i > j);
        }
        i = signature.getValidationTimestampCount() - 1;
        j = -1;
        if (i >= 0) {
            do {
                j++;
                extractCertificatesFromTimestamp(collector, signature.getValidationTimestamp(j));
            } while (i > j);
        }
        i = signature.getContentTimestampCount() - 1;
        j = -1;
        if (i >= 0) {
            do {
                j++;
                extractCertificatesFromTimestamp(collector, signature.getContentTimestamp(j));
            } while (i > j);
        }
        i = -1;
        int ocspLast = signature.getRevocationValues().getOCSPResponseCount() - 1;
        if (ocspLast >= 0) {
            do {
                i++;
                // OCSP certificates are exported here whether or not the revocation values report
                // getIncluded.
                signature.getRevocationValues().getOCSPResponse(i).getCertificates().exportTo(collector.Storage);
            } while (ocspLast > i);
        }
    }

    /**
     * Recursively extracts all certificates from a timestamp structure.
     */
    public static final void extractCertificatesFromTimestamp(CMSStorageScope collector, TElCMSTimestamp timestamp) {
        int i;
        // Exports the timestamp's own certificates, then each signature inside it. Those
        // signatures can carry timestamps again, so the two methods alternate until a level has
        // none.
        timestamp.FCertificates.exportTo(collector.Storage);
        i = timestamp.getSignatureCount() - 1;
        int j = -1;
        if (i >= 0) {
            do {
                j++;
                extractCertificatesFromSignature(collector, timestamp.getSignature(j));
            } while (i > j);
        }
    }

    /**
     * Recursively extracts all validation elements from a signature structure.
     */
    public static final void extractElementsFromSignature(CMSCrlOcspScope collector, TElCMSSignature signature) {
        int i;

        // Each of the three stores in collector is optional. A null member only skips that kind of
        // element; the recursion still runs.
        if (collector.Storage != null) {
            signature.getCertificateValues().exportTo(collector.Storage);
        }
        i = signature.getCountersignatureCount() - 1;
        int j = -1;
        if (i >= 0) {
            do {
                j++;
                extractElementsFromSignature(collector, signature.getCountersignature(j));
            } while (i > j);
        }
        i = signature.getTimestampCount() - 1;
        j = -1;
        if (i >= 0) {
            do {
                j++;
                extractElementsFromTimestamp(collector, signature.getTimestamp(j));
            } while (i > j);
        }
        i = signature.getValidationTimestampCount() - 1;
        j = -1;
        if (i >= 0) {
            do {
                j++;
                extractElementsFromTimestamp(collector, signature.getValidationTimestamp(j));
            } while (i > j);
        }
        // CRLs and OCSP responses of a signature are collected only when getIncluded is true,
        // while the certificate values above are exported regardless.
        if (signature.getRevocationValues().getIncluded()) {
            if (collector.Crls != null) {
                i = signature.getRevocationValues().getCRLCount() - 1;
                int k = -1;
                if (i >= 0) {
                    do {
                        k++;
                        collector.Crls.add(signature.getRevocationValues().getCRL(k));
                    } while (i > k);
                }
            }
            if (collector.Ocsps != null) {
                i = -1;
                int ocspLast = signature.getRevocationValues().getOCSPResponseCount() - 1;
                if (ocspLast >= 0) {
                    do {
                        i++;
                        collector.Ocsps.add_2(signature.getRevocationValues().getOCSPResponse(i));
                    } while (ocspLast > i);
                }
            }
        }
    }

    /**
     * Recursively extracts all validation elements from a timestamp structure.
     */
    public static final void extractElementsFromTimestamp(CMSCrlOcspScope collector, TElCMSTimestamp timestamp) {
        int i;
        // Timestamp certificates, CRLs and OCSP responses are each copied only into the collector
        // stores that are non-null.
        if (collector.Storage != null) {
            timestamp.FCertificates.exportTo(collector.Storage);
        }
        if (collector.Crls != null) {
            timestamp.FCRLs.exportTo(collector.Crls);
        }
        if (collector.Ocsps != null) {
            i = timestamp.FOCSPResponses.getCount() - 1;
            int j = -1;
            if (i >= 0) {
                do {
                    j++;
                    collector.Ocsps.add_2(timestamp.FOCSPResponses.getResponse(j));
                } while (i > j);
            }
        }
        i = timestamp.getSignatureCount() - 1;
        int k = -1;
        if (i >= 0) {
            do {
                k++;
                extractElementsFromSignature(collector, timestamp.getSignature(k));
            } while (i > k);
        }
    }

    /**
     * Creates and initializes an instance of TElSignedCMSMessage.
     */
    public TElSignedCMSMessage() {
        // A new message starts attached, with the data OID and version 0, so beforeSave computes
        // the version unless setContentVersion changes it.
        super();
        FDetached = false;
        FContentType = TByteArrayConst.assign_2(SBPKCS7.SB_OID_PKCS7_DATA);
        FContentVersion = 0;
        FContentHash = new TElCMSContentHash();
        FSerializeContentOnUpdate = false;
        FTempMemoryStream = null;
    }

    public static void fpc_init_typed_consts_helper() {
    }

    /**
     * Destroys the instance of TElSignedCMSMessage.
     */
    @Override
    public void Destroy() {
        {
            // clearSignatures frees each signature before the list itself is freed. freeAndNil
            // takes a one-element array so it can replace the reference, and the field is read
            // back from that array.
            Object[] dummy = {FSignatures};
            clearSignatures();
            SBUtils.freeAndNil(dummy);
            FSignatures = (ArrayList) dummy[0];
        }
        {
            Object[] dummy = {FContentHash};
            SBUtils.freeAndNil(dummy);
            FContentHash = (TElCMSContentHash) dummy[0];
        }
        {
            byte[][] dummy = new byte[1][];
            ArrayHelper.initElements(dummy, 0);
            dummy[0] = FContentType;
            SBUtils.releaseArray(dummy);
            FContentType = dummy[0];
        }

        FCertStorage = null;
        super.Destroy();
    }

    /**
     * Adds a new signature to the message.
     */
    public final int addSignature() {
        int Result;
        TElCMSSignature sig;
        // The new signature is owned by this message. The returned index is its position in
        // FSignatures and therefore its signer position on save.
        sig = new TElCMSSignature(this);
        Result = FSignatures.add_2(sig);
        return Result;
    }

    /**
     * Checks that the loaded message contains signed data and sets up the signatures.
     */
    @Override
    public void afterLoad() {
        // Any content type whose ordinal is not 1 raises error 9254 before any signature is built.
        if (FMessage.getContentType().fpcOrdinal() != 1) {
            throw new EElCMSError(9254, "No signed data found");
        }
        setupSignatureRefs();
        // Content that already exists is kept; a wrapper over the signed data is created only when
        // none is set.
        if (FContent == null) {
            FContent = new TElCMSContent(FMessage.getSignedData());
        }
        // A content size of 0 marks the message as detached; any other size marks it as attached.
        if (FContent.getSize() != 0) {
            FDetached = false;
        } else {
            FDetached = true;
        }
        // Takes the type and version from the loaded signed data, so a later save writes them back
        // unchanged unless the setters are used.
        FContentType = SBBufferUtils.cloneArray(FMessage.getSignedData().getContentType());
        FContentVersion = FMessage.getSignedData().getVersion();
    }

    /**
     * Prepares the PKCS#7 message for saving.
     */
    @Override
    public void beforeSave() {
        int I;
        int idx;
        boolean bigSigner;

        FMessage.setContentType(TSBPKCS7ContentType.ctSignedData);

        // Signers are rebuilt from scratch on every save, so output signer i always comes from
        // getSignature(i).
        while (FMessage.getSignedData().getSignerCount() > 0) {
            FMessage.getSignedData().removeSigner(0);
        }
        bigSigner = false;
        for (I = 0; I <= getSignatureCount() - 1; I++) {
            // Each signature's own beforeSave runs before its FPKCS7Signer is assigned, so the
            // copy reflects the signature's final state.
            getSignature(I).beforeSave();
            idx = FMessage.getSignedData().addSigner();
            FMessage.getSignedData().getSigner(idx).assign(getSignature(I).FPKCS7Signer);

            // Any signer whose issuer type ordinal is not 0 makes the computed version 3.
            if (FMessage.getSignedData().getSigner(idx).getIssuer().getIssuerType().fpcOrdinal() != 0) {
                bigSigner = true;
            }
        }

        // setting version

        if (FContentVersion == 0) {
            // Trace: with FContentVersion 0, two signers with issuer ordinal 0 and the data OID,
            // the version is 1. The same signers with any other content type OID give version 3.
            if (bigSigner || !SBBufferUtils.compareContent(FContentType, SBPKCS7.SB_OID_PKCS7_DATA)) {
                FMessage.getSignedData().setVersion(3);
            } else {
                FMessage.getSignedData().setVersion(1);
            }
        } else {
            FMessage.getSignedData().setVersion(FContentVersion);
        }
        FMessage.getSignedData().setContentType(FContentType);

        // Content parts are regenerated when the message is new, is not multipart, or
        // FSerializeContentOnUpdate is set. Otherwise the cached content is preserved and the
        // parts are left as loaded.
        if (FNew || !FMessage.getSignedData().getIsMultipart() || FSerializeContentOnUpdate) {
            FMessage.getSignedData().setPreserveCachedContent(false);
            FMessage.getSignedData().clearContentParts();

            // A detached message gets no content parts, only signers.
            if (!getDetached()) {
                for (idx = 0; idx <= getContent().getSourceCount() - 1; idx++) {
                    I = FMessage.getSignedData().addContentPart();

                    // Each content source is cloned into a fresh part, in source order.
                    getContent().getSource(idx).clone(FMessage.getSignedData().getContentPart(I));
                }
            }
        } else {
            FMessage.getSignedData().setPreserveCachedContent(true);
        }
    }

    /**
     * Empties FSignatures list.
     */
    public final void clearSignatures() {

        for (int I = 0; I <= FSignatures.getCount() - 1; I++) {
            ((TElCMSSignature) FSignatures.getItem(I)).Free();
        }
        FSignatures.clear();
    }

    /**
     * Extracts all certificates found in the CMS message into the storage.
     */
    public final void extractAllCertificates(TElCustomCertStorage storage) {
        CMSStorageScope tmp;
        int i;
        // Message-level certificates are exported first, then every signature tree in signature
        // order.
        tmp = new CMSStorageScope();
        tmp.Storage = storage;
        if (getCertificates() != null) {
            getCertificates().exportTo(tmp.Storage);
        }
        i = getSignatureCount() - 1;
        int j = -1;
        if (i >= 0) {
            do {
                j++;
                extractCertificatesFromSignature(tmp, getSignature(j));
            } while (i > j);
        }
    }

    /**
     * Extracts all certificates, CRLs and OCSP responses found in the CMS message.
     */
    public final void extractAllValidationElements(TElCustomCertStorage storage, TElMemoryCRLStorage crls, ArrayList ocsps) {
        CMSCrlOcspScope tmp;
        int i;

        tmp = new CMSCrlOcspScope();
        tmp.Ocsps = ocsps;
        tmp.Crls = crls;
        tmp.Storage = storage;

        // Message-level certificates, CRLs and OCSP responses are each copied only when the target
        // store is non-null and the message actually has that store.
        if (storage != null) {
            if (getCertificates() != null) {
                getCertificates().exportTo(tmp.Storage);
            }
        }
        if (tmp.Crls != null) {
            if (getCRLs() != null) {
                getCRLs().exportTo(tmp.Crls);
            }
        }
        if (tmp.Ocsps != null) {
            if (getOCSPResponses() != null) {
                i = getOCSPResponses().getCount() - 1;
                int j = -1;
                if (i >= 0) {
                    do {
                        j++;
                        tmp.Ocsps.add_2(getOCSPResponses().getResponse(j));
                    } while (i > j);
                }
            }
        }
        i = getSignatureCount() - 1;
        int j = -1;
        if (i >= 0) {
            do {
                j++;
                extractElementsFromSignature(tmp, getSignature(j));
            } while (i > j);
        }
    }

    public TElMemoryCRLStorage getCRLs() {
        TElMemoryCRLStorage Result;

        // Returns null when the message, its signed data or its CRL store is missing, which is why
        // the extract methods test the result.
        if (FMessage == null || FMessage.getSignedData() == null || FMessage.getSignedData().getCRLs() == null) {
            Result = null;
        } else {
            Result = FMessage.getSignedData().getCRLs();
        }
        return Result;
    }

    public TElCustomCertStorage getCertStorage() {
        return FCertStorage;
    }

    public TElCustomCertStorage getCertificates() {
        TElCustomCertStorage Result;

        if (FMessage == null || FMessage.getSignedData() == null || FMessage.getSignedData().getCertificates() == null) {
            Result = null;
        } else {
            Result = FMessage.getSignedData().getCertificates();
        }
        return Result;
    }

    public byte[] getContentType() {
        return FContentType;
    }

    public int getContentVersion() {
        return FContentVersion;
    }

    public TElOCSPResponseStorage getOCSPResponses() {
        TElOCSPResponseStorage Result;

        if (FMessage == null || FMessage.getSignedData() == null || FMessage.getSignedData().getOCSPs() == null) {
            Result = null;
        } else {
            Result = FMessage.getSignedData().getOCSPs();
        }
        return Result;
    }

    /**
     * Requests reserialization of the contents on PKCS7 message update.
     */
    public boolean getSerializeContentOnUpdate() {
        return FSerializeContentOnUpdate;
    }

    /**
     * Returns signature object by index.
     */
    public final TElCMSSignature getSignature(int index) {
        return (TElCMSSignature) FSignatures.getItem(index);
    }

    /**
     * Returns the number of signatures.
     */
    public final int getSignatureCount() {
        return FSignatures.getCount();
    }

    /**
     * Indicates whether the base message uses implicit content.
     */
    public final boolean getUseImplicitContent() {
        boolean Result;
        // Returns false when there is no base message.
        if (FMessage == null) {
            Result = false;
        } else {
            Result = FMessage.getUseImplicitContent();
        }
        return Result;
    }

    /**
     * Removes a signature from the message.
     */
    public final void removeSignature(int index) {
        ((TElCMSSignature) FSignatures.getItem(index)).Free();
        // The signature is freed before removal, and the later indices shift down by one, which
        // changes the signer order on the next save.
        FSignatures.removeAt(index);
    }

    /**
     * Clears the message and discards any parsed fields.
     */
    @Override
    public void reset() {

        // Skipped when FSignatures is null.
        if (FSignatures != null) {
            clearSignatures();
        }
        super.reset();
        // After the base reset, the signed data is restored to version 0 and the data OID. The
        // FContentType and FContentVersion fields are not changed here.
        FMessage.setContentType(TSBPKCS7ContentType.ctSignedData);
        FMessage.getSignedData().setVersion(0);
        FMessage.getSignedData().setContentType(TByteArrayConst.assign_2(SBPKCS7.SB_OID_PKCS7_DATA));
    }

    public final void setCertStorage(TElCustomCertStorage value) {
        if (FCertStorage != value) {
            FCertStorage = value;
        }
    }

    public void setContentType(byte[] value) {
        FContentType = value;
    }

    public void setContentVersion(int value) {
        FContentVersion = value;
    }

    /**
     * Requests reserialization of the contents on PKCS7 message update.
     */
    public void setSerializeContentOnUpdate(boolean value) {
        FSerializeContentOnUpdate = value;
    }

    /**
     * Sets whether the base message uses implicit content.
     */
    public final void setUseImplicitContent(boolean value) {
        if (FMessage != null) {
            FMessage.setUseImplicitContent(value);
        }
    }

    /**
     * Configures signature references.
     */
    public void setupSignatureRefs() {
        TElCMSSignature Sig;

        // Adds one wrapper per signer, in signer order, appending to whatever FSignatures already
        // holds.
        for (int I = 0; I <= FMessage.getSignedData().getSignerCount() - 1; I++) {
            Sig = new TElCMSSignature(this, FMessage.getSignedData().getSigner(I));
            FSignatures.add_2(Sig);
        }
    }

    /**
     * We check if this is a signature message and extract signature-related info.
     */
    public final void switchBaseMessage(TElPKCS7Message message) {
        TElPKCS7Message Tmp;
        int I;

        // Same content type check as afterLoad, but with error code 9251.
        if (message.getContentType().fpcOrdinal() != 1) {
            throw new EElCMSError(9251, "No signed data found");
        }
        if (getSignatureCount() != message.getSignedData().getSignerCount()) {
            throw new EElCMSError(9289, "Bad template");
        }
        // The current message is kept in Tmp so it can be freed only after the new message is
        // installed.
        Tmp = FMessage;
        for (I = 0; I <= getSignatureCount() - 1; I++) {
            getSignature(I).updateOwner(this, message.getSignedData().getSigner(I));
        }
        // Type and version are read from the new message. The message held before the swap is freed
        // once the new one is installed.
        FContentType = SBBufferUtils.cloneArray(message.getSignedData().getContentType());
        FContentVersion = message.getSignedData().getVersion();
        FMessage = message;

        {
            Object[] dummy = {Tmp};
            SBUtils.freeAndNil(dummy);
        }
    }

}
