package obnorix;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.tom_roush.pdfbox.pdmodel.common.a_2;

import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;

import app.signing.ArchiveEventListener;
import app.signing.ArchiveExtractor;
import app.signing.CertificateSpecList;
import app.signing.CertificateSpec;
import app.signing.LicenseChecker;
import app.signing.OperationException;
import app.signing.SupercoreListener;

import obnorix.Base.SBBufferUtils;
import obnorix.ZIP.TElBZip2Reader;
import obnorix.ZIP.TElBaseArchive;
import obnorix.ZIP.TElGZipReader;
import obnorix.ZIP.TElTarReader;
import obnorix.ZIP.TElZipReader;

/**
 * The ArchiveReader component reads and extracts files from ZIP, GZip, BZip2 and Tar archives.
 */

public class ArchiveReader implements Serializable, ArchiveEventListener, SupercoreListener {

  /**
   * Set once the runtime license has been checked.
   */

  private boolean evaluationShown = false;

  /**
   * The ArchiveReader core implementation.
   */

  private ArchiveExtractor core = null;

  /**
   * This one object is handed to the ArchiveExtractor in the constructor and shared with it.
   */
  private Object lock = null;

  private transient String cachedLicense = null;

  private String runtimeLicenseKey;

  /**
   * Transient, so a deserialized reader has no listener and every fire method does nothing until a
   * listener is added again.
   */
  private transient ArchiveReaderEventListener listener = null;

  /**
   * Context used to show the evaluation dialog.
   */

  private Context context;

  /**
   * The file format can be unknown.
   */

  public static final int aftUnknown = 0;

  /**
   * The file format can be regular file archive (ZIP).
   */

  public static final int aftZip = 1;

  /**
   * The file format can be GZip compressed file archive (GZ).
   */

  public static final int aftGzip = 2;

  /**
   * The file format can be Bzip2 compressed file archive (BZ2).
   */

  public static final int aftBzip2 = 3;

  /**
   * The file format can be Tar.
   */

  public static final int aftTar = 4;

  /**
   * The file format can be a Tar archive compressed with GZip.
   */

  public static final int aftTarGzip = 5;

  /**
   * The file format can be a Tar archive compressed with Bzip2.
   */

  public static final int aftTarBzip2 = 6;

  /**
   * The file format can be a self-extracting archive.
   */

  public static final int aftSFX = 7;

  /**
   * The signature validation status can be unknown or not checked yet.
   */

  public static final int svtUnknown = 1;

  /**
   * The signature validation status can be valid.
   */

  public static final int svtValid = 0;

  /**
   * The signature validation status can be corrupted.
   */

  public static final int svtCorrupted = 2;

  /**
   * The signature validation status can be failed.
   */

  public static final int svtFailure = 4;

  /**
   * The signature validation status can be the signer's certificate not found.
   */

  public static final int svtSignerNotFound = 3;

  /**
   * The signature validation status can be the reference data corrupted.
   */

  public static final int svtReferenceCorrupted = 5;

  /**
   * Creates an instance of the component.
   */

  public ArchiveReader() {
    // With no context, checkLicense never shows a dialog and rethrows any license failure to the
    // caller.
    this(null, null);
  }

  /**
   * dispose runs when the collector finalizes the object. super.finalize still runs if dispose
   * throws.
   */
  @Override
  public void finalize() throws Throwable {
    try {
      dispose();
    } finally {
      super.finalize();
    }
  }

  /**
   * Invokes a dialog showing license/evaluation info as required.
   */

  private void checkLicense() {
    // Returns normally when the key passes or after the evaluation dialog has been shown. Any
    // other failure is rethrown as the original RuntimeException, so callers leave evaluationShown
    // false and check again next time.
    try {
      LicenseChecker.checkRuntimeKey(822, ArchiveReader.class, runtimeLicenseKey);
    } catch (RuntimeException ex) {
      Log.e("ObnoRix 2024", ex.getMessage());
      boolean showMsgDlg;
      showMsgDlg = true;
      // No dialog is shown without a context or for messages carrying those codes. Those failures
      // are rethrown.
      if ((this.context == null) || ((ex.getMessage()).contains("code: N"))) showMsgDlg = false;
      else if ((ex.getMessage()).contains("code: O")) showMsgDlg = false;
      if (showMsgDlg) {
        showEvaluationDialog("ObnoRix 2024 (ArchiveReader component).\r\nThis application uses an evaluation version of the component. You may test it for a period of 30 days as specified in the Licensing Agreement.  Further use requires a license.  For more information, please visit www.vendor.example.");
        evaluationShown = true;
        return;
      } else {
        throw ex;
      }
    } finally {
      // context is cleared on every path, so the dialog can appear at most once per instance and
      // the reference is not kept.
      context = null;
    }
  }

  /**
   * Let the user suggest an action when an unknown situation occurs.
   * 
   * @param whatFor
   * @param entryPath
   * @param destPath
   * @param description
   * @param action
   */

  @Override
  public void fireActionNeeded(int whatFor, String entryPath, String destPath, String description, int[] action) {
    // action is an in/out one-element array. The handler sees action[0] and its choice is written
    // back.
    if (listener != null) {
      ArchiveReaderActionNeededEvent event = new ArchiveReaderActionNeededEvent(this);

      event.whatFor = whatFor;
      event.entryPath = entryPath;
      event.destPath = destPath;
      event.description = description;
      // The array must have at least one element, or this throws before the handler runs.
      event.action = action[0];

      try {
        listener.actionNeeded(event);
      } catch (Throwable e) {
        // A handler exception is wrapped, reported through the Error event, then passed to
        // core.handleError. If the error handler itself throws, that exception escapes and
        // core.handleError is skipped.
        OperationException ex =
            new OperationException(e, a_2.a(e, new StringBuilder("An unhandled error occurred in the ActionNeeded event handler: ")));
        ArchiveReaderErrorEvent ev = new ArchiveReaderErrorEvent(this);
        ev.errorCode = ex.code;
        ev.description = ex.getMessage();
        listener.error(ev);
        core.handleError(ex);
      }
      // This runs after the catch as well, so a value set before the handler failed is still
      // returned to the core.
      action[0] = event.action;
    }
  }

  /**
   * Reports a file that has been extracted.
   * 
   * @param path
   * @param fileSize
   * @param dataSource
   */

  @Override
  public void fireAfterExtractFile(String path, long fileSize, int dataSource) {
    if (listener != null) {
      ArchiveReaderAfterExtractFileEvent event = new ArchiveReaderAfterExtractFileEvent(this);

      event.path = path;
      event.fileSize = fileSize;
      event.dataSource = dataSource;

      try {
        listener.afterExtractFile(event);
      } catch (Throwable e) {
        OperationException ex =
            new OperationException(e, a_2.a(e, new StringBuilder("An unhandled error occurred in the AfterExtractFile event handler: ")));
        ArchiveReaderErrorEvent ev = new ArchiveReaderErrorEvent(this);
        ev.errorCode = ex.code;
        ev.description = ex.getMessage();
        listener.error(ev);
        core.handleError(ex);
      }
    }
  }

  /**
   * Reports a file about to be extracted.
   * 
   * @param path
   * @param fileSize
   * @param dataSource
   * @param extractionPath
   * @param skip
   */

  @Override
  public void fireBeforeExtractFile(String path, long fileSize, int[] dataSource, String[] extractionPath, boolean[] skip) {
    // dataSource, extractionPath and skip are one-element in/out arrays. All three are written
    // back after the handler, even if it threw.
    if (listener != null) {
      ArchiveReaderBeforeExtractFileEvent event = new ArchiveReaderBeforeExtractFileEvent(this);

      event.path = path;
      event.fileSize = fileSize;
      event.dataSource = dataSource[0];
      event.extractionPath = extractionPath[0];
      event.skip = skip[0];

      try {
        listener.beforeExtractFile(event);
      } catch (Throwable e) {
        OperationException ex =
            new OperationException(e, a_2.a(e, new StringBuilder("An unhandled error occurred in the BeforeExtractFile event handler: ")));
        ArchiveReaderErrorEvent ev = new ArchiveReaderErrorEvent(this);
        ev.errorCode = ex.code;
        ev.description = ex.getMessage();
        listener.error(ev);
        core.handleError(ex);
      }
      dataSource[0] = event.dataSource;
      extractionPath[0] = event.extractionPath;
      skip[0] = event.skip;
    }
  }

  /**
   * Lets the message host know that the password is needed to decrypt an item.
   * 
   * @param passwordTarget
   * @param cancel
   */

  @Override
  public void fireDecryptionPasswordNeeded(String passwordTarget, boolean[] cancel) {
    // cancel[0] is seeded into the event and the handler's value is copied back. This lets the
    // handler abort when no password is available.
    if (listener != null) {
      ArchiveReaderDecryptionPasswordNeededEvent event = new ArchiveReaderDecryptionPasswordNeededEvent(this);

      event.passwordTarget = passwordTarget;
      event.cancel = cancel[0];

      try {
        listener.decryptionPasswordNeeded(event);
      } catch (Throwable e) {
        OperationException ex =
            new OperationException(e, a_2.a(e, new StringBuilder("An unhandled error occurred in the DecryptionPasswordNeeded event handler: ")));
        ArchiveReaderErrorEvent ev = new ArchiveReaderErrorEvent(this);
        ev.errorCode = ex.code;
        ev.description = ex.getMessage();
        listener.error(ev);
        core.handleError(ex);
      }
      cancel[0] = event.cancel;
    }
  }

  /**
   * Reports about an error.
   * 
   * @param errorCode
   * @param description
   */

  public void fireError(int errorCode, String description) {
    if (listener != null) {
      ArchiveReaderErrorEvent event = new ArchiveReaderErrorEvent(this);

      event.errorCode = errorCode;
      event.description = description;

      try {
        listener.error(event);
      } catch (Throwable e) {
        // Failures in the Error handler are not reported to it again, which would recurse. They go
        // straight to core.handleError.
        OperationException ex = new OperationException(e, a_2.a(e, new StringBuilder("An unhandled error occurred in the Error event handler: ")));
        core.handleError(ex);
      }
    }
  }

  /**
   * Reports additional information on the extraction process.
   * 
   * @param eventID
   * @param eventParam
   */

  public void fireNotification(String eventID, String eventParam) {
    if (listener != null) {
      ArchiveReaderNotificationEvent event = new ArchiveReaderNotificationEvent(this);

      event.eventID = eventID;
      event.eventParam = eventParam;

      try {
        listener.notification(event);
      } catch (Throwable e) {
        OperationException ex =
            new OperationException(e, a_2.a(e, new StringBuilder("An unhandled error occurred in the Notification event handler: ")));
        ArchiveReaderErrorEvent ev = new ArchiveReaderErrorEvent(this);
        ev.errorCode = ex.code;
        ev.description = ex.getMessage();
        listener.error(ev);
        core.handleError(ex);
      }
    }
  }

  /**
   * Reports the current progress of an operation.
   * 
   * @param processed
   * @param total
   * @param overallProcessed
   * @param overallTotal
   * @param cancel
   */

  @Override
  public void fireProgress(long processed, long total, long overallProcessed, long overallTotal, boolean[] cancel) {
    // cancel is in/out. Setting event.cancel in the handler is copied back to cancel[0] for the
    // core to act on.
    if (listener != null) {
      ArchiveReaderProgressEvent event = new ArchiveReaderProgressEvent(this);

      event.processed = processed;
      event.total = total;
      event.overallProcessed = overallProcessed;
      event.overallTotal = overallTotal;
      event.cancel = cancel[0];

      try {
        listener.progress(event);
      } catch (Throwable e) {
        OperationException ex =
            new OperationException(e, a_2.a(e, new StringBuilder("An unhandled error occurred in the Progress event handler: ")));
        ArchiveReaderErrorEvent ev = new ArchiveReaderErrorEvent(this);
        ev.errorCode = ex.code;
        ev.description = ex.getMessage();
        listener.error(ev);
        core.handleError(ex);
      }
      cancel[0] = event.cancel;
    }
  }

  /**
   * Lets the message host know that a recipient was successfully found.
   * 
   * @param publicKeyHash
   * @param certFound
   */

  @Override
  public void fireRecipientFound(String publicKeyHash, boolean certFound) {
    if (listener != null) {
      ArchiveReaderRecipientFoundEvent event = new ArchiveReaderRecipientFoundEvent(this);

      event.publicKeyHash = publicKeyHash;
      event.certFound = certFound;

      try {
        listener.recipientFound(event);
      } catch (Throwable e) {
        OperationException ex =
            new OperationException(e, a_2.a(e, new StringBuilder("An unhandled error occurred in the RecipientFound event handler: ")));
        ArchiveReaderErrorEvent ev = new ArchiveReaderErrorEvent(this);
        ev.errorCode = ex.code;
        ev.description = ex.getMessage();
        listener.error(ev);
        core.handleError(ex);
      }
    }
  }

  /**
   * Reports a signature found in the archive and lets the application choose
   * whether the signature and its chain are validated.
   * 
   * @param issuerRDN
   * @param serialNumber
   * @param subjectKeyID
   * @param certFound
   * @param validateSignature
   * @param validateChain
   */

  @Override
  public void fireSignatureFound(String issuerRDN, byte[] serialNumber, byte[] subjectKeyID, boolean certFound, boolean[] validateSignature,
      boolean[] validateChain) {
    // Both validation flags are in/out. The handler's choice for this signature is copied back
    // into element 0 of each array.
    if (listener != null) {
      ArchiveReaderSignatureFoundEvent event = new ArchiveReaderSignatureFoundEvent(this);

      event.issuerRDN = issuerRDN;
      event.serialNumber = serialNumber;
      event.subjectKeyID = subjectKeyID;
      event.certFound = certFound;
      event.validateSignature = validateSignature[0];
      event.validateChain = validateChain[0];

      try {
        listener.signatureFound(event);
      } catch (Throwable e) {
        OperationException ex =
            new OperationException(e, a_2.a(e, new StringBuilder("An unhandled error occurred in the SignatureFound event handler: ")));
        ArchiveReaderErrorEvent ev = new ArchiveReaderErrorEvent(this);
        ev.errorCode = ex.code;
        ev.description = ex.getMessage();
        listener.error(ev);
        core.handleError(ex);
      }
      validateSignature[0] = event.validateSignature;
      validateChain[0] = event.validateChain;
    }
  }

  /**
   * Fires on every attempt to call Supercore, and allows to see the data passed to
   * and coming from Supercore for every Supercore operation.
   * 
   * @param opId
   * @param id
   * @param obj
   */

  @Override
  public void fireSupercoreIntercept(int opId, String id, Object obj) {
    if (listener != null) {
      ArchiveReaderSupercoreInterceptEvent event = new ArchiveReaderSupercoreInterceptEvent(this);

      event.opId = opId;
      event.id = id;
      event.obj = obj;

      try {
        listener.supercoreIntercept(event);
      } catch (Throwable e) {
        OperationException ex =
            new OperationException(e, a_2.a(e, new StringBuilder("An unhandled error occurred in the SupercoreIntercept event handler: ")));
        ArchiveReaderErrorEvent ev = new ArchiveReaderErrorEvent(this);
        ev.errorCode = ex.code;
        ev.description = ex.getMessage();
        listener.error(ev);
        core.handleError(ex);
      }
    }
  }

  /**
   * Returns the type of the archive opened.
   * This property returns the detected type of the opened archive file.
   */

  public int getArchiveType() {
    // The value is compared with the aft constants, for example aftTarGzip = 5.
    return core.state;
  }

  /**
   * Returns the decryption certificates to use.
   */

  public CertificateList getDecryptionCertificates() {
    // A new wrapper is built on every call. It reflects core.recipientCertsView, which is null
    // after the certificates are cleared.
    return new CertificateList(core.recipientCertsView, false);
  }

  /**
   * Returns the password the archive was encrypted with.
   */

  public String getDecryptionPassword() {
    return core.password;
  }

  /**
   * Returns the contents of the file being extracted to memory.
   */

  public byte[] getFileData() {
    return core.extractedData;
  }

  /**
   * Returns the stream to write the file contents to.
   */

  public OutputStream getFileStream() {
    return core.outputStream;
  }

  /**
   * Returns the list of archived files.
   */

  public ArchivedFileList getFiles() {
    return new ArchivedFileList(core.entries, false);
  }

  /**
   * Returns the hash algorithm of the signature.
   */

  public String getHashAlgorithm() {
    return core.signatureHashName;
  }

  /**
   * Returns the list of known signing certificates.
   */

  public CertificateList getKnownCertificates() {
    return new CertificateList(core.signingCertsView, false);
  }

  /**
   * Returns the signature validation result (one of the svt constants).
   */

  public int getSignatureValidationResult() {
    return core.signatureStatus;
  }

  /**
   * Returns the signing certificate, or null if there is none.
   */

  public Certificate getSigningCertificate() {
    CertificateSpec cert = core.signingCertificate;
    // A new Certificate wrapper is returned on each call. null means the core holds no signing
    // certificate.
    return (cert == null) ? null : new Certificate(cert);
  }

  /**
   * Controls whether FIPS-mode data processing is enabled.
   */

  public boolean isFIPSMode() {
    return core.fipsMode;
  }

  /**
   * Tells whether the archive is opened or not.
   */

  public boolean isOpened() {
    // Only the ZIP, Tar, BZip2 and GZip readers are recognised. A null archive or any other type
    // reports false.
    TElBaseArchive arch = core.archive;
    if (arch != null) {
      if (arch instanceof TElZipReader) {
        TElZipReader a;
        if (arch instanceof TElZipReader) a = (TElZipReader) arch;
        else a = null;
        return a.getOpened();
      } else if (arch instanceof TElTarReader) {
        TElTarReader a;
        if (arch instanceof TElTarReader) a = (TElTarReader) arch;
        else a = null;
        return a.getOpened();
      } else if (arch instanceof TElBZip2Reader) {
        TElBZip2Reader a;
        if (arch instanceof TElBZip2Reader) a = (TElBZip2Reader) arch;
        else a = null;
        return a.getOpened();
      } else if (arch instanceof TElGZipReader) {
        TElGZipReader a;
        if (arch instanceof TElGZipReader) a = (TElGZipReader) arch;
        else a = null;
        return a.getOpened();
      } else {
        return false;
      }
    } else return false;
  }

  /**
   * Defines whether the existing files should be automatically overwritten
   * when extracting.
   */

  public boolean isOverwrite() {
    return core.overwriteExisting;
  }

  /**
   * Use this method to reset the component to the initial state.
   */

  public void reset() throws ClassNotFoundException, ObnoRixException {
    try {
      // The license is checked once per instance, before the first operation. evaluationShown is
      // set only if checkLicense returns. The runtime key is then sent to the endpoint again.
      if (!this.evaluationShown) {
        checkLicense();
        this.evaluationShown = true;
        NeoOuterLayerEndpoint.setRtk(this.runtimeLicenseKey);
      }

      core.reset();
    } catch (OperationException ex) { 
      throw new ObnoRixException(ex); 
    }
  }

  /**
   * Passes the decryption certificates to the ArchiveReader component.
   */

  public void setDecryptionCertificates(CertificateList value) {
    {
      CertificateSpecList list;
      // The store behind a CertificateList must be a CertificateSpecList, or this cast throws
      // ClassCastException.
      if (value != null) list = (CertificateSpecList) value.getStore();
      else list = null;
      {
        // Assigning the list already in use, or the core's own list, changes nothing. Any other
        // list is loaded into core.recipientCerts. null empties it and drops the view.
        if (list != core.recipientCertsView) {
          if (list != core.recipientCerts) {
            if (list != null) {
              core.recipientCerts.copyFrom(list);
              core.recipientCertsView = core.recipientCerts;
            } else {
              core.recipientCerts.onClear();
              core.recipientCerts.clearElements();
              core.recipientCertsView = null;
            }
          }
        }
      }
    }
  }

  /**
   * Passes the password the archive was encrypted with to the ArchiveReader component.
   */

  public void setDecryptionPassword(String value) throws ObnoRixException {
    try { 
      core.password = value; 
    } catch (OperationException ex) { 
      throw new ObnoRixException(ex); 
    }
  }

  /**
   * Controls whether FIPS-mode data processing is enabled.
   */

  public void setFIPSMode(boolean value) throws ObnoRixException {
    try { 
      core.fipsMode = value; 
    } catch (OperationException ex) { 
      throw new ObnoRixException(ex); 
    }
  }

  /**
   * Assigns a data buffer to extract the file data into.
   */

  public void setFileData(byte[] value) throws ObnoRixException {
    try {
      byte[] v;
      // The caller's array is cloned, so later writes to it do not reach the core. null clears the
      // buffer.
      if (value != null) v = (byte[]) value.clone();
      else v = null;
      core.extractedData = SBBufferUtils.cloneArray(v);
    } catch (OperationException ex) {
      throw new ObnoRixException(ex);
    }
  }

  /**
   * Assigns a stream to write the file contents to.
   */

  public void setFileStream(OutputStream value) throws ObnoRixException {
    try { 
      core.outputStream = value;
    } catch (OperationException ex) { 
      throw new ObnoRixException(ex); 
    }
  }

  /**
   * Assigns the list of known signing certificates to the ArchiveReader component.
   */

  public void setKnownCertificates(CertificateList value) {
    {
      CertificateSpecList list;
      if (value != null) list = (CertificateSpecList) value.getStore();
      else list = null;
      {
        // Re-assigning the current view does nothing. null empties core.signingCerts and sets the
        // view to null.
        if (list != core.signingCertsView) {
          if (list != null) {
            core.signingCerts.copyFrom(list);
            core.signingCertsView = core.signingCerts;
          } else {
            core.signingCerts.onClear();
            core.signingCerts.clearElements();
            core.signingCertsView = null;
          }
        }
      }
    }
  }

  /**
   * Defines whether the existing files should be automatically overwritten when extracting.
   */

  public void setOverwrite(boolean value) throws ObnoRixException {
    try { 
      core.overwriteExisting = value; 
    } catch (OperationException ex) { 
      throw new ObnoRixException(ex); 
    }
  }

  /**
   * Creates an instance of the component bound to an Android context.
   */

  public ArchiveReader(Context context) {
    this(context, null);
  }

  /**
   * Shows the evaluation notice in a dialog, running a looper on threads that have none.
   */

  private void showEvaluationDialog(String message) {
    // On a thread without a looper, a looper is prepared so the dialog can be posted, and this
    // call blocks until OK is pressed. On a looper thread it returns at once.
    boolean setLooper = false;
    if (Looper.myLooper() == null) setLooper = true;
    if (setLooper) Looper.prepare();

    final AlertDialog.Builder builder = new AlertDialog.Builder(context);
    // The Handler is created after Looper.prepare, so it binds to this thread's looper. Creating
    // it on a looper-less thread would throw.
    final Handler mHandler = new Handler();
    final boolean quitLooper = setLooper;

    builder.setMessage(message).setCancelable(false).setPositiveButton("OK", new DialogInterface.OnClickListener() {
      public void onClick(final DialogInterface dialog, final int id) {
        if (quitLooper) {
          mHandler.post(new Runnable() {
            public void run() {
              dialog.dismiss();
              // Quitting the looper ends the Looper.loop call below, which lets
              // showEvaluationDialog return.
              Looper.myLooper().quit();
            }
          });
        } else {
          dialog.cancel();
        }
      }
    });

    if (setLooper) {
      mHandler.post(new Runnable() {
        public void run() {
          builder.show();
        }
      });
      Looper.loop();
      Log.d("SSL", "Out of looper!");
    } else {
      builder.show();
    }
  }

  /**
   * Creates an instance of the component with an Android context and a runtime license key.
   */

  public ArchiveReader(Context context, String runtimeLicenseKey) {
    super();
    this.runtimeLicenseKey = runtimeLicenseKey;
    this.context = context;

    // The endpoint is connected and given the key before the core is built, so the core starts
    // with the current key.
    NeoOuterLayerEndpoint.connectToSupercore();
    NeoOuterLayerEndpoint.setRtk(this.runtimeLicenseKey);

    // a missing native library is tolerated here
    try {
      // A failure to load the native library is ignored, and construction continues.
      JNIExtractor.loadLib();
    } catch (Exception ex) {
      ;
    }
    // OperationException during core setup is rethrown, so no reader is returned with a missing
    // or partly initialized core.
    try {
      this.lock = new Object();
      core = new ArchiveExtractor(this, this.lock);
      core.clearPassword("");
      core.initialize();
      core.setOverwrite(false);
    } catch (OperationException ex) {
      throw ex;
    }
  }

  /**
   * Creates an instance of the component with a runtime license key.
   * 
   * @param runtimeLicenseKey
   */

  public ArchiveReader(String runtimeLicenseKey) {
    this(null, runtimeLicenseKey);
  }

  /**
   * Sets the event listener, replacing any previous one.
   * 
   * @param listener
   */

  public synchronized void addArchiveReaderEventListener(ArchiveReaderEventListener listener) {
    // Only one listener is held, so this replaces any previous one.
    this.listener = listener;
  }

  /**
   * Closes the processed archive.
   */

  public void close() throws ObnoRixException {
    try {
      if (!this.evaluationShown) {
        checkLicense();
        this.evaluationShown = true;
        NeoOuterLayerEndpoint.setRtk(this.runtimeLicenseKey);
      }

      core.closeArchive();
    } catch (OperationException ex) { 
      throw new ObnoRixException(ex); 
    }
  }

  /**
   * Sets or retrieves a configuration setting.
   * 
   * @param configurationString
   */

  public String config(String configurationString) throws ObnoRixException {
    try {
      if (!this.evaluationShown) {
        checkLicense();
        this.evaluationShown = true;
        NeoOuterLayerEndpoint.setRtk(this.runtimeLicenseKey);
      }

      return core.config(configurationString);
    } catch (OperationException ex) { 
      throw new ObnoRixException(ex); 
    }
  }

  /**
   * Releases the component.
   */

  public void dispose() throws ObnoRixException {
    try {
      if (core != null) {
      }
    } catch (OperationException ex) { 
      throw new ObnoRixException(ex); 
    }
  }

  /**
   * Perform an additional, component-specific action.
   * 
   * @param actionString
   * @param paramString
   */

  public String doAction(String actionString, String paramString) throws ObnoRixException {
    try {
      if (!this.evaluationShown) {
        checkLicense();
        this.evaluationShown = true;
        NeoOuterLayerEndpoint.setRtk(this.runtimeLicenseKey);
      }

      return core.doAction(actionString, paramString);
    } catch (OperationException ex) { 
      throw new ObnoRixException(ex); 
    }
  }

  /**
   * Extracts a single file from the archive.
   * 
   * @param index
   * @param outputPath
   * @param overwrite
   */

  public void extract(String index, String outputPath, boolean overwrite) throws ObnoRixException {
    try {
      if (!this.evaluationShown) {
        checkLicense();
        this.evaluationShown = true;
        NeoOuterLayerEndpoint.setRtk(this.runtimeLicenseKey);
      }

      // The entry is chosen by the index string, which is passed to extractByPath as a path.
      core.extractByPath(index, outputPath, overwrite);
    } catch (OperationException ex) { 
      throw new ObnoRixException(ex); 
    }
  }

  /**
   * Extracts all files from an archive to the specified directory.
   * 
   * @param outputPath
   */

  public void extractAll(String outputPath) throws ObnoRixException {
    try {
      if (!this.evaluationShown) {
        checkLicense();
        this.evaluationShown = true;
        NeoOuterLayerEndpoint.setRtk(this.runtimeLicenseKey);
      }

      core.extractAll(outputPath);
    } catch (OperationException ex) { 
      throw new ObnoRixException(ex); 
    }
  }

  /**
   * Retrieves information about the component.
   */

  public String getAbout() {
    return AboutPropertyEditor.getAboutText();
  }

  /**
   * Returns the runtime license, looking up the machine key when none is set.
   */

  public String getRuntimeLicense() {
    // A non-empty stored key is returned as is. Otherwise a machine key lookup is tried, and its
    // failures are ignored.
    String runtimeKey = this.runtimeLicenseKey;

    if (runtimeKey != null && runtimeLicenseKey.length() > 0) return this.runtimeLicenseKey;

    try {
      this.runtimeLicenseKey = LicenseChecker.checkMachineKey(822, ArchiveReader.class, new int[1]);
    } catch (Exception ex) {
      ;
    }

    // A key found by the lookup is stored and sent to the endpoint. This method never returns
    // null.
    if (this.runtimeLicenseKey != null) {
      NeoOuterLayerEndpoint.setRtk(runtimeLicenseKey);
    }
    if (this.runtimeLicenseKey == null) {
      return "";
    } else {
      return this.runtimeLicenseKey;
    }
  }

  /**
   * Opens an archive from a file on disk.
   * 
   * @param archiveType
   * @param archivePath
   */

  public void open(int archiveType, String archivePath) throws ObnoRixException {
    try {
      if (!this.evaluationShown) {
        checkLicense();
        this.evaluationShown = true;
        NeoOuterLayerEndpoint.setRtk(this.runtimeLicenseKey);
      }

      core.openFromFile(archiveType, archivePath);
    } catch (OperationException ex) { 
      throw new ObnoRixException(ex); 
    }
  }

  /**
   * Opens an archive from a byte array.
   * 
   * @param archiveType
   * @param archiveBytes
   */

  public void openBytes(int archiveType, byte[] archiveBytes) throws ObnoRixException {
    try {
      if (!this.evaluationShown) {
        checkLicense();
        this.evaluationShown = true;
        NeoOuterLayerEndpoint.setRtk(this.runtimeLicenseKey);
      }

      core.openFromBytes(archiveType, archiveBytes);
    } catch (OperationException ex) { 
      throw new ObnoRixException(ex); 
    }
  }

  /**
   * Opens an archive from an InputStream.
   * 
   * @param type
   * @param archiveStream
   */

  public void openStream(int type, InputStream archiveStream) throws ObnoRixException {
    try {
      if (!this.evaluationShown) {
        checkLicense();
        this.evaluationShown = true;
        NeoOuterLayerEndpoint.setRtk(this.runtimeLicenseKey);
      }

      core.openFromStream(type, archiveStream);
    } catch (OperationException ex) { 
      throw new ObnoRixException(ex); 
    }
  }

  /**
   * Removes event listener.
   * 
   * @param listener
   */

  public synchronized void removeArchiveReaderEventListener(ArchiveReaderEventListener listener) {
    // This clears the current listener whatever argument is passed.
    this.listener = null;
  }

  /**
   * Ignored; the about text is read-only.
   * 
   * @param value
   */

  public void setAbout(String value) {
  }

  /**
   * Sets the runtime license; "-" clears it.
   * 
   * @param value
   */

  public void setRuntimeLicense(String value) {
    // null and empty values leave the key unchanged.
    if (value != null && value.length() > 0) {
      this.runtimeLicenseKey = value;
      NeoOuterLayerEndpoint.setRtk(runtimeLicenseKey);
    }

    // The value "-" is first stored by the block above and then cleared here. The result is a null
    // field and the endpoint's key reset.
    if (value != null && value.equals("-")) { // clear license
      this.runtimeLicenseKey = null;
      NeoOuterLayerEndpoint.setRtk("");
    }
  }
}
