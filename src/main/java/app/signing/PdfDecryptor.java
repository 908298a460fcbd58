/*
 * Opens a PDF from the session's source stream, refuses unencrypted files, and unlocks the rest
 * with a password or a recipient certificate, asking the listener for credentials until they work
 * or it cancels. decryptFile drives the run: it hooks document events before open so the
 * decryption callback can reach resolveEncryption while loading, then decryptIfNeeded resolves
 * credentials, decrypts and reads permissions into the inherited encryptionInfo. The password,
 * signingCert and certStorage fields carry credentials between the listener and the security
 * handler. decryptFile clears document and certStorage whether it finishes or fails.
 */
package app.signing;

import obnorix.Base.TElMemoryCertStorage;
import obnorix.Base.TElPKCS7Issuer;
import obnorix.Base.TElX509Certificate;
import obnorix.PDF.TElPDFDocument;
import obnorix.PDF.TElPDFPasswordSecurityHandler;
import obnorix.PDF.TElPDFPublicKeySecurityHandler;
import obnorix.PDF.TElPDFSecurityHandler;
import obnorix.PDF.TSBPDFCreateTemporaryStreamEvent;
import obnorix.PDF.TSBPDFDecryptionInfoNeededEvent;

public final class PdfDecryptor extends PdfSignSession implements TSBPDFDecryptionInfoNeededEvent.Callback {
  /**
   * Matched against the first recipient of a public-key handler, and it counts only if it has a
   * private key.
   */
  public CertificateSpec signingCert;
  /**
   * Built in resolveEncryption once signingCert matches, then handed to the public-key handler.
   */
  public TElMemoryCertStorage certStorage;
  public DocumentEvents listener;
  /**
   * Tried as owner password and then as user password; each retry re-reads this field.
   */
  public String password;
  public final ExternalCryptoData stateHolder;
  
  /**
   * cancel is a one-element array the listener can set to true, after which decryptFile aborts
   * with a cancellation error.
   */
  public final void notifyDocumentLoaded(boolean[] cancel) {
    DocumentEvents l = this.listener;
    if (l != null) {
      l.fireDocumentLoaded(cancel);
    }
  }
  
  @Override
  public final void reset5() throws ClassNotFoundException {
    // Base state is reset first, then the credentials held here are dropped.
    super.reset5();
    password = "";
    if (this.certStorage != null) {
      this.certStorage = null;
    }
    if (this.signingCert != null) {
      this.signingCert = null;
    }
    this.stateHolder.resetFields();
  }
  
  /**
   * Does nothing when there is no document or when it is neither encrypted nor decrypted.
   */
  public final void decryptIfNeeded() {
    if (this.document != null) {
      // Already decrypted, for example through the callback during open, so only handler details
      // and permissions are read.
      if (this.document.getDecrypted()) {
        encryptionInfo.assign(this.document.getEncryptionHandler());
        loadPermissions();
      } else if (this.document.getEncrypted()) {
        encryptionInfo.assign(this.document.getEncryptionHandler());
        // Credentials have to be in place before decrypt so the handler can unlock the content.
        resolveEncryption();
        this.document.decrypt();
        loadPermissions();
      }
    }
  }
  
  /**
   * Empties the password whatever value is passed.
   */
  public final void clearPassword(String value) {
    password = "";
  }
  
  public final void decryptFile() {
    // The result starts empty so a failed run leaves no stale output.
    this.result = ValueUtils.resizeBytes(0, (byte[]) null);
    // An output name and an output stream are mutually exclusive, and having both set is rejected
    // before any work.
    if ((!ValueUtils.isNullOrEmpty(this.outputName)) && (this.outputStream != null)) {
      ValueUtils.throwHexError(1048578, "Either output filename or output stream should be specified, but not both");
    }
    this.stream = PdfUtils.openSourceStream(this.fieldName, this.inputStream, this.hashValue, this.tempPath, this.tempFiles);
    // Assigned before open because the decryption callback reads this.document while the file
    // loads.
    this.document = new TElPDFDocument();
    TElPDFDocument d = this.document;
    boolean success = true;
    try {
      d.setOwnActivatedSecurityHandlers(true);
      // Hooked before open so the document can ask for credentials while loading.
      d.setOnDecryptionInfoNeeded(new TSBPDFDecryptionInfoNeededEvent(this));
      d.setOnCreateTemporaryStream(new TSBPDFCreateTemporaryStreamEvent(this));
      d.getPDFFile().setOnCreateTemporaryStream(new TSBPDFCreateTemporaryStreamEvent(this));
      publishObject(0, "PDFDecryptor.BeforeOpenDocument.PDFDocument", d);
      d.open(this.stream);
      publishObject(0, "PDFDecryptor.AfterOpenDocument.PDFDocument", d);
    } catch (Exception e) {
      this.document = null;
      finish(false);
      this.certStorage = null;
      PdfUtils.deleteListedFiles(this.tempFiles);
      // On a load failure the temp files are removed and the error is passed on with a
      // load-failure message.
      CodeUtils.throwWithMessage(e, "Failed to load the file");
    }
    // A plain document has nothing to decrypt and is refused.
    if ((!d.getEncrypted()) && (!d.getDecrypted())) {
      this.document = null;
      this.certStorage = null;
      ValueUtils.throwHexError(26214403, "The file is not encrypted");
    }
    try {
      try {
        decryptIfNeeded();
        fireNotification("DocumentLoaded", "");
        boolean[] cancel = { false };
        notifyDocumentLoaded(cancel);
        // A listener that set cancel aborts the run here.
        if (ValueUtils.unpackBoolRef(cancel)) {
          ValueUtils.throwHexError(1048582, "Cancelled by the user");
        }
      } catch (Throwable e) {
        // the document is closed without saving when processing failed
        success = false;
        throw e;
      } finally {
        try {
          // If close itself fails, the run counts as failed and the error is passed on as a save
          // failure.
          d.close(success);
        } catch (Exception e2) {
          success = false;
          CodeUtils.throwWithMessage(e2, "Failed to save the file");
        }
      }
    } finally {
      // Runs on every outcome, so document, storage and temp files never outlive the call and
      // finish learns whether the run succeeded.
      this.document = null;
      this.certStorage = null;
      finish(success);
      PdfUtils.deleteListedFiles(this.tempFiles);
    }
  }
  
  @Override
  public final String getProperty(String name) {
    // Names match case-insensitively; RC4KeyBits comes back in decimal, and unknown names go to
    // the base class.
    if (ValueUtils.equalsIgnoreCaseNullable(name, "HardenedKeyGeneration")) {
      return encryptionInfo.hardenedKeyGeneration ? "True" : "False";
    }
    if (ValueUtils.equalsIgnoreCaseNullable(name, "RC4KeyBits")) {
      return Long.toString(encryptionInfo.rc4KeyBits);
    }
    if (ValueUtils.equalsIgnoreCaseNullable(name, "EncryptionHandlerName")) {
      return encryptionInfo.encryptionHandlerName;
    }
    return super.getProperty(name);
  }
  
  public final void resolveEncryption() {
    encryptionInfo.assign(this.document.getEncryptionHandler());
    // For a password handler the current password is tried as owner password first, then as user
    // password.
    if (this.document.getEncryptionHandler() instanceof TElPDFPasswordSecurityHandler) {
      TElPDFPasswordSecurityHandler passwordHandler = ((TElPDFPasswordSecurityHandler)(this.document.getEncryptionHandler() instanceof TElPDFPasswordSecurityHandler ? this.document.getEncryptionHandler() : null));
      passwordHandler.setOwnerPassword(password);
      boolean verified = passwordHandler.isOwnerPasswordValid();
      if (!verified) {
        passwordHandler.setUserPassword(password);
        verified = passwordHandler.isUserPasswordValid();
      }
      if (verified) {
        boolean[] cancel = { false };
        byte[] serialNumber = ValueUtils.resizeBytes(0, (byte[]) null);
        byte[] keyIdentifier = ValueUtils.resizeBytes(0, (byte[]) null);
        if (this.listener != null) {
          // Success is still reported once, with an empty issuer and empty IDs and no credential
          // requested.
          this.listener.fireEncrypted(false, "", serialNumber, keyIdentifier, false, cancel);
        }
      } else {
        // keep asking the listener for a password until one is valid or the user cancels
        while (!verified) {
          // cancel starts true, so with no listener, or one that leaves it set, a still-wrong
          // password ends in the error below after this pass; if the listener stores the right
          // password and clears cancel, the check passes and the loop exits.
          boolean[] cancel2 = { true };
          byte[] serialNumber2 = ValueUtils.resizeBytes(0, (byte[]) null);
          byte[] keyIdentifier2 = ValueUtils.resizeBytes(0, (byte[]) null);
          if (this.listener != null) {
            this.listener.fireEncrypted(false, "", serialNumber2, keyIdentifier2, true, cancel2);
          }
          boolean cancelDecryption = ValueUtils.unpackBoolRef(cancel2);
          passwordHandler.setOwnerPassword(password);
          verified = passwordHandler.isOwnerPasswordValid();
          if (!verified) {
            passwordHandler.setUserPassword(password);
            verified = passwordHandler.isUserPasswordValid();
          }
          if ((!verified) && cancelDecryption) {
            ValueUtils.throwHexError(26214405, "Invalid password");
          }
        }
      }
    } else if (this.document.getEncryptionHandler() instanceof TElPDFPublicKeySecurityHandler) {
      boolean found = false;
      TElPDFPublicKeySecurityHandler keyHandler = ((TElPDFPublicKeySecurityHandler)(this.document.getEncryptionHandler() instanceof TElPDFPublicKeySecurityHandler ? this.document.getEncryptionHandler() : null));
      if (0 < keyHandler.getRecipientGroupCount() && 0 < keyHandler.getRecipientGroup(0).getRecipientInfoCount()) {
        TElPKCS7Issuer recipient = keyHandler.getRecipientGroup(0).getRecipientInfo(0);
        do {
          // Checked before the event so the listener learns whether a credential is still needed.
          if ((this.signingCert != null) && (this.signingCert.certificate != null) && this.signingCert.certificate.getPrivateKeyExists() && keyHandler.getRecipientGroup(0).recipientInfoMatch(0, this.signingCert.certificate)) {
            found = true;
          }
          boolean[] cancel3 = { true };
          String cn = recipient.getIssuer().saveToDNString();
          byte[] serialNumber3 = recipient.getSerialNumber();
          byte[] keyIdentifier3 = recipient.getSubjectKeyIdentifier();
          if (this.listener != null) {
            // Reports the recipient's issuer DN, serial number and key identifier so the listener
            // can supply a matching signingCert.
            this.listener.fireEncrypted(true, cn, serialNumber3, keyIdentifier3, !found, cancel3);
          }
          boolean cancelDecryption3 = ValueUtils.unpackBoolRef(cancel3);
          // Rechecked after the event because the listener may have set signingCert.
          if ((this.signingCert != null) && (this.signingCert.certificate != null) && this.signingCert.certificate.getPrivateKeyExists() && keyHandler.getRecipientGroup(0).recipientInfoMatch(0, this.signingCert.certificate)) {
            found = true;
          }
          if (found) {
            // A fresh storage holding just the matched certificate is attached to the handler.
            this.certStorage = new TElMemoryCertStorage(null);
            if (this.signingCert != null) {
              this.certStorage.add(this.signingCert.certificate, true);
            }
            keyHandler.setCertStorage(this.certStorage);
            return;
          }
        } while (!cancelDecryption3);
        ValueUtils.throwHexError(26214406, "Failed to decrypt the file");
      } else {
        // With no recipient to match, the file cannot be opened by certificate.
        ValueUtils.throwHexError(26214406, "Failed to decrypt the file");
      }
    }
  }
  
  @Override
  public final void tsbpdfDecryptionInfoNeededEventCallback(DestructibleObject sender) {
    encryptionInfo.assign(this.document.getEncryptionHandler());
    resolveEncryption();
  }
  
  public PdfDecryptor(Object listener, Object baseCaller) {
    super(listener, baseCaller);
    // A listener that does not implement DocumentEvents receives no events from this class.
    if (listener instanceof DocumentEvents) {
      this.listener = ((DocumentEvents)(listener instanceof DocumentEvents ? listener : null));
    }
    this.stateHolder = new ExternalCryptoData();
    this.certStorage = null;
    this.signingCert = null;
    // One-time library setup is requested on each construction, before any document is opened.
    ObnoRixHelper.initPdfOnce();
    RetrieverRegistry.getInstance().ensureInitialized();
  }
  
  public final void fireNotification(String title, String message) {
    if (this.listener != null) {
      // Sends the fixed title "DocumentLoaded" and an empty message, whatever arguments are given.
      this.listener.fireNotification("DocumentLoaded", "");
    }
  }
  
  public final void loadPermissions() {
    // Permissions are read only for public-key handlers with at least one recipient group, and
    // only from the first group; password-protected files leave encryptionInfo.permissions
    // unchanged here.
    if (this.document.getEncrypted() || this.document.getDecrypted()) {
      if (this.document.getEncryptionHandler() instanceof TElPDFPublicKeySecurityHandler) {
        TElPDFPublicKeySecurityHandler keyHandler = ((TElPDFPublicKeySecurityHandler)(this.document.getEncryptionHandler() instanceof TElPDFPublicKeySecurityHandler ? this.document.getEncryptionHandler() : null));
        if (0 < keyHandler.getRecipientGroupCount()) {
          encryptionInfo.permissions = PdfUtils.getPermissionFlags(keyHandler.getRecipientGroup(0).getPermissions());
        }
      }
    }
  }
}
