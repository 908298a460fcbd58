/*
 * Encrypts a PDF either with user and owner passwords or for one recipient certificate.
 * encryptFile opens the source through openDocument, which refuses files that are already
 * encrypted or signed, and lets a DocumentLoadListener cancel. It then installs a password or
 * public-key handler depending on recipientInfo, applies algorithm, key bits, metadata and
 * permission settings, and encrypts. closeDocument saves only after a successful encrypt, and it
 * always finishes the session and deletes the temporary files. Settings come from public fields or
 * named properties, and setDefaults restores them.
 */
package app.signing;

import obnorix.PDF.TElPDFDocument;
import obnorix.PDF.TElPDFPasswordSecurityHandler;
import obnorix.PDF.TElPDFPublicKeySecurityHandler;
import obnorix.PDF.TElPDFSecurityHandler;
import obnorix.PDF.TSBPDFCreateTemporaryStreamEvent;

public final class PdfEncryptor extends PdfSignSession {
    /**
     * The callback doubles as the document listener only when it implements DocumentLoadListener.
     * Defaults are applied after the one-time PDF setup.
     */
    public PdfEncryptor(Object callback, Object listener) {
        super(callback, listener);

        if (callback instanceof DocumentLoadListener) {
            documentListener = (DocumentLoadListener) callback;
        }

        ObnoRixHelper.initPdfOnce();

        recipientInfo = null;
        setDefaults();

        RetrieverRegistry.getInstance().ensureInitialized();
    }


    /**
     * Handles three names of its own and delegates the rest to the base class. RC4KeyBits is
     * parsed as a long and narrowed to int, and unparsable text raises "Invalid Int32 value".
     */
    @Override
    public final void setProperty(String name, String value) {
        if (SBUtils.equalsIgnoreCaseNullable(name, "HardenedKeyGeneration")) {
            hardenedKeyGeneration = TypeConverter.parseBoolean(value);
        } else if (SBUtils.equalsIgnoreCaseNullable(name, "RC4KeyBits")) {
            long intValue;
            try {
                intValue = SBUtils.parseLongValue(value);
            } catch (Throwable ex) {
                SBUtils.throwFormatted("Invalid Int32 value (%s)", new Object[]{value});
                return;
            }
            rc4KeyBits = (int) intValue;
        } else if (SBUtils.equalsIgnoreCaseNullable(name, "EncryptionHandlerName")) {
            encryptionHandlerName = value;
        } else {
            super.setProperty(name, value);
        }
    }

    /**
     * Mirrors setProperty: flags as "True" or "False", key bits in decimal, and any other name
     * delegated to the base class.
     */
    @Override
    public final String getProperty(String name) {
        String valueHolder;
        if (SBUtils.equalsIgnoreCaseNullable(name, "HardenedKeyGeneration")) {
            valueHolder = hardenedKeyGeneration ? "True" : "False";
        } else if (SBUtils.equalsIgnoreCaseNullable(name, "RC4KeyBits")) {
            valueHolder = Long.toString(rc4KeyBits);
        } else if (SBUtils.equalsIgnoreCaseNullable(name, "EncryptionHandlerName")) {
            valueHolder = encryptionHandlerName;
        } else {
            valueHolder = super.getProperty(name);
        }
        return valueHolder;
    }

    /**
     * The base reset runs first, then this class's own defaults are restored on top.
     */
    @Override
    public final void reset5() throws ClassNotFoundException {
        super.reset5();
        setDefaults();
    }

    /**
     * recipientInfo is reset to null, so the default mode is password encryption, with 128 RC4 key
     * bits and hardened key generation on.
     */
    public final void setDefaults() {
        encryptionAlgorithm = 28679;
        encryptMetadata = true;
        rc4KeyBits = 128;
        hardenedKeyGeneration = true;
        encryptionHandlerName = "";
        userPassword = "";
        ownerPassword = "";
        recipientInfo = null;
        permissionFlags = 0;
    }


    public final void clearUserPassword(String value) {
        userPassword = "";
    }

    public final void clearOwnerPassword(String value) {
        ownerPassword = "";
    }

    public final void setDefaultAlgorithm(String value) {
        encryptionAlgorithm = CryptoMappings.symmetricAlgorithmIdFromName("AES256");
    }

    public final void enableMetadataEncryption(boolean value) {
        encryptMetadata = true;
    }

    /**
     * Temporary-stream requests from both the document and its underlying file are routed to this
     * object. Every failure path nulls document, calls finish(false) and deletes the temporary
     * files before raising, so a caller must not call closeDocument after a throw from here.
     */
    public final void openDocument() {
        stream = PdfUtils.openSourceStream(fieldName, inputStream, hashValue, tempPath, tempFiles);
        document = new TElPDFDocument();
        try {
            document.setOwnActivatedSecurityHandlers(true);
            document.setOnCreateTemporaryStream(new TSBPDFCreateTemporaryStreamEvent(this));
            document.getPDFFile().setOnCreateTemporaryStream(new TSBPDFCreateTemporaryStreamEvent(this));
            fireInternalEvent(0, "PDFEncryptor.BeforeOpenDocument.PDFDocument", document);
            document.open(stream);
            fireInternalEvent(0, "PDFEncryptor.AfterOpenDocument.PDFDocument", document);
        } catch (Exception ex) {
            document = null;
            this.finish(false);
            PdfUtils.deleteListedFiles(tempFiles);
            ErrorUtils.throwWithMessage(ex, "Failed to load the file");
            return;
        }

        // These checks run only after the open has succeeded; each one applies the same cleanup as
        // a failed open before raising its error.
        boolean encrypted = document.getEncrypted();
        if (encrypted)
        {
            document = null;
            this.finish(false);
            PdfUtils.deleteListedFiles(tempFiles);
            SBUtils.throwHexError(0x01900002, "Cannot encrypt already encrypted file");
            return;
        }

        boolean alreadySigned = document.getSigned();
        if (alreadySigned) {
            document = null;
            this.finish(false);
            PdfUtils.deleteListedFiles(tempFiles);
            SBUtils.throwHexError(0x01900007, "Cannot encrypt a signed file");
            return;
        }
    }

    /**
     * A failure inside close is wrapped with "Failed to save the file" and saved for later, and
     * saveOutput is turned false so finish is told that nothing was written. A Throwable that is
     * not an Exception is saved without wrapping. Cleanup runs in every case, and the saved error
     * is rethrown only afterwards.
     */
    public final void closeDocument(boolean saveOutput) {
        Throwable caughtError = null;
        try {
            document.close(saveOutput);
        } catch (Exception ex) {
            try {
                ErrorUtils.throwWithMessage(ex, "Failed to save the file");
            } catch (Throwable wrapped) {
                caughtError = wrapped;
                saveOutput = false;
            }
        } catch (Throwable ex) {
            caughtError = ex;
        }
        document = null;
        this.finish(saveOutput);
        PdfUtils.deleteListedFiles(tempFiles);
        if (caughtError != null) {
            throw rethrowUnchecked(caughtError);
        }
    }

    /**
     * When no listener is set, cancel keeps the value the caller put in it.
     */
    public final void notifyDocumentLoaded(boolean[] cancel) {
        DocumentLoadListener callback = documentListener;
        if (callback != null) {
            callback.fireDocumentLoaded(cancel);
        }
    }

    /**
     * resultBytes is emptied first, so a failed run never leaves output from an earlier run.
     */
    public final void encryptFile() {
        resultBytes = SBUtils.resizeBytes(0, (byte[]) null);

        TElPDFPasswordSecurityHandler pwdEh = null;
        TElPDFPublicKeySecurityHandler pkEh = null;

        boolean saveOnClose = false;
        Throwable caughtError;
        try {
            openDocument();
            try {
                boolean[] cancel = {false};
                this.notifyDocumentLoaded(cancel);
                // Cancelling raises inside the inner try, so the document is still closed, without
                // saving.
                if (SBUtils.unpackBoolRef(cancel)) {
                    SBUtils.throwHexError(0x100006, "Cancelled by the user");
                }

                // A non-null recipientInfo selects certificate encryption; otherwise passwords are
                // used.
                if (recipientInfo == null) {
                    pwdEh = new TElPDFPasswordSecurityHandler();
                    document.setEncryptionHandler(pwdEh);
                } else {
                    pkEh = new TElPDFPublicKeySecurityHandler();
                    document.setEncryptionHandler(pkEh);
                }

                TElPDFSecurityHandler eh = document.getEncryptionHandler();
                int algoId = encryptionAlgorithm;
                // rc4KeyBits is used only when the algorithm id is 28673; every other algorithm
                // gets 0 key bits for both streams and strings.
                int keyBits = 0;
                if (algoId == 28673) {
                    keyBits = rc4KeyBits;
                }

                eh.setStreamEncryptionAlgorithm(encryptionAlgorithm);
                eh.setStringEncryptionAlgorithm(encryptionAlgorithm);
                eh.setStreamEncryptionKeyBits(keyBits);
                eh.setStringEncryptionKeyBits(keyBits);
                eh.setEncryptMetadata(encryptMetadata);

                if (pwdEh != null) {
                    // Revision 6 is set only for the default algorithm id 28679 with hardened key
                    // generation on; otherwise the handler keeps its own revision.
                    if ((encryptionAlgorithm == 28679) && hardenedKeyGeneration) {
                        pwdEh.setRevisionNumber(6);
                    }

                    pwdEh.setUserPassword(userPassword);
                    pwdEh.setOwnerPassword(ownerPassword);

                    PdfUtils.setPermissionFlags(permissionFlags, pwdEh.getPermissions());
                } else if (pkEh != null) {
                    int recipientGroupIdx = pkEh.addRecipientGroup();

                    if (recipientInfo != null) {
                        pkEh.getRecipientGroup(recipientGroupIdx).addRecipient(recipientInfo.certificate);
                    }

                    PdfUtils.setPermissionFlags(permissionFlags, pkEh.getRecipientGroup(recipientGroupIdx).getPermissions());

                    // An empty or null handler name falls back to a fixed default name.
                    pkEh.setCustomName((SBUtils.isNullOrEmpty(encryptionHandlerName)) ? "Adobe.PPKLite" : encryptionHandlerName);
                }

                document.encrypt();
                // saveOnClose becomes true only after encrypt returns, so any earlier failure
                // closes the document without saving.
                saveOnClose = true;
                caughtError = null;
            } catch (Throwable ex) {
                caughtError = ex;
            }
            closeDocument(saveOnClose);
            if (caughtError != null) {
                throw rethrowUnchecked(caughtError);
            }
        } catch (TSBException ex) {
            throw ex;
        } catch (Exception ex) {
            ErrorUtils.throwWithMessage(ex, "Operation failed");
        }
    }

    // Rethrows any throwable without having to declare it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so the original throwable is thrown as is. The
        // RuntimeException return type exists only so callers can write throw in front of the
        // call.
        throw (T) thrown;
    }


    public String userPassword;
    public String ownerPassword;
    public int encryptionAlgorithm;
    public boolean encryptMetadata;
    public String encryptionHandlerName;
    public int rc4KeyBits;
    public boolean hardenedKeyGeneration;
    public DocumentLoadListener documentListener;
    /**
     * Applied to the permissions of the password handler or of the recipient group through
     * PdfUtils.setPermissionFlags.
     */
    public int permissionFlags;

    public CertificateSpec recipientInfo;
}
