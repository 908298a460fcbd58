/*
 * Wraps an engine object that creates, opens, updates and saves archives, exposing the engine's
 * settings as getters and setters and its operations as methods that turn OperationException into
 * ObnoRixException. The engine calls back into this wrapper through the listener fire methods;
 * each one copies its arguments into an event object, calls the single registered listener, and
 * copies any writable fields back into the caller's one-element arrays. Every archive operation
 * first passes a license gate kept by the licensed flag, which may show an Android dialog when a
 * Context was supplied. The constructor connects the outer-layer endpoint, loads the native
 * library and seeds the engine's defaults before any other call.
 */
package obnorix;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.tom_roush.pdfbox.pdmodel.common.a_2;

import app.signing.CertificateSpec;
import app.signing.CertificateSpecList;
import app.signing.LicenseChecker;
import app.signing.LockableList;
import app.signing.OperationException;

import obnorix.Base.SBBufferUtils;
import obnorix.ZIP.TElBZip2Writer;
import obnorix.ZIP.TElBaseArchive;
import obnorix.ZIP.TElGZipWriter;
import obnorix.ZIP.TElTarWriter;
import obnorix.ZIP.TElZipWriter;

/**
 * Serializable, but cachedKey and eventListener are transient, so a listener registered before
 * serialization is not carried into a deserialized copy.
 */
public class ArchiveWriter
                          implements java.io.Serializable, app.signing.OperationListener, app.signing.SupercoreListener {
  /**
   * Archive format codes; createNew hands its archiveType argument to the engine unchanged, and
   * getArchiveType reads the engine's own field.
   */
  public static final int aftUnknown = 0;
  public static final int aftZip = 1;
  public static final int aftGzip = 2;
  public static final int aftBzip2 = 3;
  public static final int aftTar = 4;
  public static final int aftTarGzip = 5;
  public static final int aftTarBzip2 = 6;
  public static final int aftSFX = 7;

  /**
   * Encryption type codes; the constructor applies aetDefault, and setEncryptionType forwards its
   * argument through the engine's setter rather than a field.
   */
  public static final int aetDefault = 0;
  public static final int aetNoEncryption = 1;
  public static final int aetGeneric = 2;
  public static final int aetWinZip = 3;
  public static final int aetStrong = 4;


  private transient String cachedKey = null;

  /**
   * Created in the constructor before the default settings are applied, so an OperationException
   * from one of those later calls still leaves it assigned; every getter and setter dereferences
   * it.
   */
  private app.signing.ArchiveWriter engine = null;

  /**
   * Monitor object created in the constructor and handed to the engine together with this wrapper
   * as its callback target.
   */
  private Object lock = null;

  /**
   * Holds at most one listener: adding a listener replaces the previous one, and each fire method
   * does nothing while this is null.
   */
  private transient ArchiveWriterEventListener eventListener = null;

  @Override
  public void fireActionNeeded(int whatFor, String entryPath, String destPath, String description, int[] action) {
    if (eventListener != null) {
      ArchiveWriterActionNeededEvent e = new ArchiveWriterActionNeededEvent(this);
      e.whatFor = whatFor;
      e.entryPath = entryPath;
      e.destPath = destPath;
      e.description = description;
      e.action = action[0];
      try {
        eventListener.actionNeeded(e);
      } catch (Throwable ex) {
        // The prefix reads "An unhandled error occurred in the ActionNeeded event handler: "; the
        // final message comes from a_2.a, given the throwable and this builder.
        final String methodName = "the ActionNeeded event handler";
        final String exType = "An unhandled error occurred in " + methodName;
        StringBuilder sb = new StringBuilder(exType).append(": ");
        final String message = a_2.a(ex, sb);
        // The wrapped exception's code and message go into an error event for the same listener
        // first, then the exception goes to the engine through raiseError, so the listener's error
        // handler runs before the engine learns of the failure.
        OperationException exeption = new OperationException(ex, message);
        ArchiveWriterErrorEvent errorEvent = new ArchiveWriterErrorEvent(this);
        errorEvent.errorCode = exeption.code;
        errorEvent.description = exeption.getMessage();
        eventListener.error(errorEvent);
        engine.raiseError(exeption);
      }
      action[0] = e.action;
    }
  }

  @Override
  public void fireAfterCompressFile(String path, long fileSize, int dataSource) {
    if (eventListener != null) {
      ArchiveWriterAfterCompressFileEvent e = new ArchiveWriterAfterCompressFileEvent(this);
      e.path = path;
      e.fileSize = fileSize;
      e.dataSource = dataSource;
      try {
        eventListener.afterCompressFile(e);
      } catch (Throwable ex) {
        final String methodName = "the AfterCompressFile event handler";
        final String exType = "An unhandled error occurred in " + methodName;
        StringBuilder sb = new StringBuilder(exType).append(": ");
        final String message = a_2.a(ex, sb);
        OperationException exeption = new OperationException(ex, message);
        ArchiveWriterErrorEvent errorEvent = new ArchiveWriterErrorEvent(this);
        errorEvent.errorCode = exeption.code;
        errorEvent.description = exeption.getMessage();
        eventListener.error(errorEvent);
        engine.raiseError(exeption);
      }
    }
  }

  @Override
  public void fireBeforeCompressFile(String path, long fileSize, int dataSource) {
    if (eventListener != null) {
      ArchiveWriterBeforeCompressFileEvent e = new ArchiveWriterBeforeCompressFileEvent(this);
      e.path = path;
      e.fileSize = fileSize;
      e.dataSource = dataSource;
      try {
        eventListener.beforeCompressFile(e);
      } catch (Throwable ex) {
        final String methodName = "the BeforeCompressFile event handler";
        final String exType = "An unhandled error occurred in " + methodName;
        StringBuilder sb = new StringBuilder(exType).append(": ");
        final String message = a_2.a(ex, sb);
        OperationException exeption = new OperationException(ex, message);
        ArchiveWriterErrorEvent errorEvent = new ArchiveWriterErrorEvent(this);
        errorEvent.errorCode = exeption.code;
        errorEvent.description = exeption.getMessage();
        eventListener.error(errorEvent);
        engine.raiseError(exeption);
      }
    }
  }

  @Override
  public void fireDecryptionPasswordNeeded(String passwordTarget, boolean[] cancel) {
    if (eventListener != null) {
      ArchiveWriterDecryptionPasswordNeededEvent e = new ArchiveWriterDecryptionPasswordNeededEvent(this);
      e.passwordTarget = passwordTarget;
      e.cancel = cancel[0];
      try {
        eventListener.decryptionPasswordNeeded(e);
      } catch (Throwable ex) {
        final String methodName = "the DecryptionPasswordNeeded event handler";
        final String exType = "An unhandled error occurred in " + methodName;
        StringBuilder sb = new StringBuilder(exType).append(": ");
        final String message = a_2.a(ex, sb);
        OperationException exeption = new OperationException(ex, message);
        ArchiveWriterErrorEvent errorEvent = new ArchiveWriterErrorEvent(this);
        errorEvent.errorCode = exeption.code;
        errorEvent.description = exeption.getMessage();
        eventListener.error(errorEvent);
        engine.raiseError(exeption);
      }
      cancel[0] = e.cancel;
    }
  }

  /**
   * When the Error handler itself throws, the failure goes straight to the engine's raiseError and
   * no second error event is raised, so a failing error handler is not called again for its own
   * failure.
   */
  public void fireError(int errorCode, String description) {
    if (eventListener != null) {
      ArchiveWriterErrorEvent e = new ArchiveWriterErrorEvent(this);
      e.errorCode = errorCode;
      e.description = description;
      try {
        eventListener.error(e);
      } catch (Throwable ex) {
        final String methodName = "the Error event handler";
        final String exType = "An unhandled error occurred in " + methodName;
        StringBuilder sb = new StringBuilder(exType).append(": ");
        final String message = a_2.a(ex, sb);
        OperationException exeption = new OperationException(ex, message);
        engine.raiseError(exeption);
      }
    }
  }

  /**
   * Passes the engine's event ID and parameter strings to the listener untouched; neither is
   * checked for null.
   */
  public void fireNotification(String eventID, String eventParam) {
    if (eventListener != null) {
      ArchiveWriterNotificationEvent e = new ArchiveWriterNotificationEvent(this);
      e.eventID = eventID;
      e.eventParam = eventParam;
      try {
        eventListener.notification(e);
      } catch (Throwable ex) {
        final String methodName = "the Notification event handler";
        final String exType = "An unhandled error occurred in " + methodName;
        StringBuilder sb = new StringBuilder(exType).append(": ");
        final String message = a_2.a(ex, sb);
        OperationException exeption = new OperationException(ex, message);
        ArchiveWriterErrorEvent errorEvent = new ArchiveWriterErrorEvent(this);
        errorEvent.errorCode = exeption.code;
        errorEvent.description = exeption.getMessage();
        eventListener.error(errorEvent);
        engine.raiseError(exeption);
      }
    }
  }

  @Override
  public void firePrepareFile(String path, long fileSize, int[] dataSource, String[] localPath, int[] action) {
    if (eventListener != null) {
      ArchiveWriterPrepareFileEvent e = new ArchiveWriterPrepareFileEvent(this);
      e.path = path;
      e.fileSize = fileSize;
      e.dataSource = dataSource[0];
      e.localPath = localPath[0];
      e.action = action[0];
      try {
        eventListener.prepareFile(e);
      } catch (Throwable ex) {
        final String methodName = "the PrepareFile event handler";
        final String exType = "An unhandled error occurred in " + methodName;
        StringBuilder sb = new StringBuilder(exType).append(": ");
        final String message = a_2.a(ex, sb);
        OperationException exeption = new OperationException(ex, message);
        ArchiveWriterErrorEvent errorEvent = new ArchiveWriterErrorEvent(this);
        errorEvent.errorCode = exeption.code;
        errorEvent.description = exeption.getMessage();
        eventListener.error(errorEvent);
        engine.raiseError(exeption);
      }
      dataSource[0] = e.dataSource;
      localPath[0] = e.localPath;
      action[0] = e.action;
    }
  }

  @Override
  public void fireProgress(long processed, long total, long overallProcessed, long overallTotal, boolean[] cancel) {
    if (eventListener != null) {
      ArchiveWriterProgressEvent e = new ArchiveWriterProgressEvent(this);
      e.processed = processed;
      e.total = total;
      e.overallProcessed = overallProcessed;
      e.overallTotal = overallTotal;
      e.cancel = cancel[0];
      try {
        eventListener.progress(e);
      } catch (Throwable ex) {
        final String methodName = "the Progress event handler";
        final String exType = "An unhandled error occurred in " + methodName;
        StringBuilder sb = new StringBuilder(exType).append(": ");
        final String message = a_2.a(ex, sb);
        OperationException exeption = new OperationException(ex, message);
        ArchiveWriterErrorEvent errorEvent = new ArchiveWriterErrorEvent(this);
        errorEvent.errorCode = exeption.code;
        errorEvent.description = exeption.getMessage();
        eventListener.error(errorEvent);
        engine.raiseError(exeption);
      }
      cancel[0] = e.cancel;
    }
  }

  @Override
  public void fireRecipientFound(String publicKeyHash, boolean certFound) {
    if (eventListener != null) {
      ArchiveWriterRecipientFoundEvent e = new ArchiveWriterRecipientFoundEvent(this);
      e.publicKeyHash = publicKeyHash;
      e.certFound = certFound;
      try {
        eventListener.recipientFound(e);
      } catch (Throwable ex) {
        final String methodName = "the RecipientFound event handler";
        final String exType = "An unhandled error occurred in " + methodName;
        StringBuilder sb = new StringBuilder(exType).append(": ");
        final String message = a_2.a(ex, sb);
        OperationException exeption = new OperationException(ex, message);
        ArchiveWriterErrorEvent errorEvent = new ArchiveWriterErrorEvent(this);
        errorEvent.errorCode = exeption.code;
        errorEvent.description = exeption.getMessage();
        eventListener.error(errorEvent);
        engine.raiseError(exeption);
      }
    }
  }

  @Override
  public void fireSupercoreIntercept(int intId, String stringId, Object data) {
    if (eventListener != null) {
      ArchiveWriterSupercoreInterceptEvent e = new ArchiveWriterSupercoreInterceptEvent(this);
      e.opId = intId;
      e.id = stringId;
      e.obj = data;
      try {
        eventListener.supercoreIntercept(e);
      } catch (Throwable ex) {
        final String methodName = "the SupercoreIntercept event handler";
        final String exType = "An unhandled error occurred in " + methodName;
        StringBuilder sb = new StringBuilder(exType).append(": ");
        final String message = a_2.a(ex, sb);
        OperationException exeption = new OperationException(ex, message);
        ArchiveWriterErrorEvent errorEvent = new ArchiveWriterErrorEvent(this);
        errorEvent.errorCode = exeption.code;
        errorEvent.description = exeption.getMessage();
        eventListener.error(errorEvent);
        engine.raiseError(exeption);
      }
    }
  }


  /**
   * Read only by checkLicense to decide between throwing and showing the evaluation dialog;
   * checkLicense nulls it in its finally block, so only the first license check can show a dialog.
   */
  private Context context;
  /**
   * Starts false from the instance initializer and is set true after the first license check
   * returns; setRuntimeLicense does not reset it, so changing the key later does not repeat the
   * check.
   */
  private boolean licensed;
  /**
   * Key passed to the license check and to the outer-layer endpoint; set from the constructor,
   * from setRuntimeLicense, or lazily by getRuntimeLicense.
   */
  private String runtimeLicense;

  /**
   * Returns the type of the archive.
   */
  public int getArchiveType () {
    return engine.archiveType;
  }

  /**
   * Determines the compression algorithm to apply.
   */
  public int getCompressionAlgorithm () {
    return engine.compressionAlgorithm;
  }

  /**
   * Defines the compression level.
   */
  public int getCompressionLevel () {
    return engine.compressionLevel;
  }

  /**
   * Contains certificates that may be used to decrypt the archive.
   */
  public CertificateList getDecryptionCertificates () {
    // Builds a new CertificateList wrapper around the engine's certBufferAlias on each call; after
    // setDecryptionCertificates(null) the alias is null.
    return new CertificateList(engine.certBufferAlias, false);
  }

  /**
   * Determines the password to decrypt the archive.
   */
  public String getDecryptionPassword () {
    return engine.decryptionPassword;
  }

  /**
   * Determines the encryption algorithm for password based encryption.
   */
  public String getEncryptionAlgorithm () {
    return engine.encryptionAlgorithm;
  }

  /**
   * Determines the encryption key length.
   */
  public int getEncryptionKeyLength () {
    return engine.encryptionKeyLength;
  }

  /**
   * Determines the password to encrypt the archive with.
   */
  public String getEncryptionPassword () {
    return engine.encryptionPassword;
  }

  /**
   * Specifies the type of encryption to apply.
   */
  public int getEncryptionType () {
    return engine.encryptionType;
  }

  /**
   * Holds the file body if the file is passed as a byte array.
   */
  public byte[] getFileData () {
    return engine.fileData;
  }

  /**
   * Holds the file body if the file is passed in a stream.
   */
  public java.io.InputStream getFileStream () {
    return engine.fileStream;
  }

  /**
   * Exposes files found in the archive.
   */
  public ArchivedFileList getFiles () {
    // A new ArchivedFileList wrapper over the engine's file list is built on every call rather
    // than cached.
    return new ArchivedFileList(engine.files, false);
  }

  /**
   * Determines the hash algorithm.
   */
  public String getHashAlgorithm () {
    return engine.hashAlgorithm;
  }

  /**
   * This field indicates signing certificate for the archive.
   */
  public Certificate getSigningCertificate () {
    CertificateSpec value = engine.signingCertificate;
    // A null engine certificate yields null instead of an empty Certificate wrapper.
    return value != null ? new Certificate(value) : null;
  }

  /**
   * Contains certificates that may be used to build a chain from the signing certificate.
   */
  public CertificateList getSigningChain () {
    // The signing chain is read through fileBufferAlias, the field setSigningChain maintains, so
    // after setSigningChain(null) the wrapper holds null.
    return new CertificateList(engine.fileBufferAlias, false);
  }

  /**
   * This property indicates whether FIPS compliance is on.
   */
  public boolean isFIPSMode () {
    return engine.fipsMode;
  }

  /**
   * Indicates whether the archive is a new one.
   */
  public boolean isNewArchive () {
    // Only the four writer classes tested here report their flag; a null archive or any other
    // TElBaseArchive subclass yields false.
    TElBaseArchive archive = engine.archive;
    if (archive != null) {
      if (archive instanceof TElZipWriter) {
        return ((TElZipWriter) archive).getNewArchive();
      }
      if (archive instanceof TElTarWriter) {
        return ((TElTarWriter) archive).getNewArchive();
      }
      if (archive instanceof TElBZip2Writer) {
        return ((TElBZip2Writer) archive).getNewArchive();
      }
      if (archive instanceof TElGZipWriter) {
        return ((TElGZipWriter) archive).getNewArchive();
      }
    }
    return false;
  }

  /**
   * The opening state of the archive.
   */
  public boolean isOpened () {
    // Same dispatch as isNewArchive: with no archive, or one of a class not listed, the archive is
    // reported as not opened.
    TElBaseArchive archive = engine.archive;
    if (archive != null) {
      if (archive instanceof TElZipWriter) {
        return ((TElZipWriter) archive).getOpened();
      }
      if (archive instanceof TElTarWriter) {
        return ((TElTarWriter) archive).getOpened();
      }
      if (archive instanceof TElBZip2Writer) {
        return ((TElBZip2Writer) archive).getOpened();
      }
      if (archive instanceof TElGZipWriter) {
        return ((TElGZipWriter) archive).getOpened();
      }
    }
    return false;
  }

  /**
   * Determines if the archive file is overwritten.
   */
  public boolean isOverwrite () {
    return engine.overwrite;
  }

  /**
   * Resets object to its original state.
   */
  public void reset () throws  
                               ClassNotFoundException,  
                              ObnoRixException {
    // Reset also passes through the license gate, so a failed license check prevents the reset and
    // propagates before engine.reset5 runs.
    try {
      if (!licensed) {
        checkLicense();
        licensed = true;
        NeoOuterLayerEndpoint.setRtk(this.runtimeLicense);
      }
      engine.reset5();
    } catch (app.signing.OperationException e) {
      throw new ObnoRixException(e);
    }
  }

  /**
   * Saves the archive to a byte array.
   */
  public byte[] saveBytes () {
    // Starts empty but is only returned on the success path, because every failure below leaves
    // the method through an exception.
    byte[] ret = new byte[0];
    try {
      try {
        if (!licensed) {
          checkLicense();
          licensed = true;
          NeoOuterLayerEndpoint.setRtk(this.runtimeLicense);
        }
        app.signing.ArchiveWriter arch = engine;
        // The archive is written into an in-memory stream and then copied out by
        // CodeUtils.toByteArray2; the stream is closed on both the failure and the success path.
        java.io.ByteArrayOutputStream stream = new java.io.ByteArrayOutputStream();
        try {
          arch.saveToStream(stream);
          ret = app.signing.CodeUtils.toByteArray2(stream);
        }
        catch (Throwable t) {
          // Closing before the rethrow keeps the original throwable as the one that propagates.
          stream.close();
          throw t;
        }
        stream.close();
      } catch (app.signing.OperationException e) {
        // Engine failures are wrapped as ObnoRixException. That is a checked exception this
        // method does not declare, so it leaves through rethrowUnchecked.
        throw new ObnoRixException(e);
      }
    } catch (Throwable t) {
      // checked exceptions leave this method undeclared
      throw rethrowUnchecked(t);
    }
    return ret;
  }

  /**
   * Determines the compression algorithm to apply.
   */
  public void setCompressionAlgorithm (int compressionAlgorithm) throws ObnoRixException {
    try {
      // Plain field assignment on the engine; no range check on the value happens in this wrapper.
      engine.compressionAlgorithm = compressionAlgorithm;
    } catch (app.signing.OperationException e) {
      throw new ObnoRixException(e);
    }
  }

  /**
   * Defines the compression level.
   */
  public void setCompressionLevel (int compressionLevel) throws ObnoRixException {
    try {
      engine.compressionLevel = compressionLevel;
    } catch (app.signing.OperationException e) {
      throw new ObnoRixException(e);
    }
  }

  /**
   * Contains certificates that may be used to decrypt the archive.
   */
  public void setDecryptionCertificates (CertificateList decryptionCertificates) {
    // Decryption certificates are copied into the engine's own certBuffer, and certBufferAlias
    // then points at that buffer rather than at the caller's list.
    app.signing.ArchiveWriter arch = engine;
    // Only CertificateSpecList stores are accepted. Any other store type fails the cast with
    // ClassCastException.
    final CertificateSpecList value = decryptionCertificates != null ? (CertificateSpecList)decryptionCertificates.getStore() : null;
    // Skips work when the value is already the alias or is certBuffer itself, which would
    // otherwise assign the buffer onto itself or clear the list being set.
    if (value != arch.certBufferAlias && value != arch.certBuffer) {
      if (value != null) {
        CertificateSpecList list = arch.certBuffer;
        list.assign(value);
        arch.certBufferAlias = arch.certBuffer;
      }
      else {
        // A null argument empties and resets the engine buffer and nulls the alias, so
        // getDecryptionCertificates then wraps null.
        CertificateSpecList list = arch.certBuffer;
        list.clear();
        list.reset();
        arch.certBufferAlias = null;
      }
    }
  }

  /**
   * Determines the password to decrypt the archive.
   */
  public void setDecryptionPassword (String decryptionPassword) throws ObnoRixException {
    try {
      engine.decryptionPassword = decryptionPassword;
    } catch (app.signing.OperationException e) {
      throw new ObnoRixException(e);
    }
  }

  /**
   * Determines the encryption algorithm for password based encryption.
   */
  public void setEncryptionAlgorithm (String encryptionAlgorithm) throws ObnoRixException {
    try {
      engine.encryptionAlgorithm = encryptionAlgorithm;
    } catch (app.signing.OperationException e) {
      throw new ObnoRixException(e);
    }
  }

  /**
   * Determines the encryption key length.
   */
  public void setEncryptionKeyLength (int encryptionKeyLength) throws ObnoRixException {
    try {
      engine.encryptionKeyLength = encryptionKeyLength;
    } catch (app.signing.OperationException e) {
      throw new ObnoRixException(e);
    }
  }

  /**
   * Specifies the password to encrypt the archive with.
   */
  public void setEncryptionPassword (String encryptionPassword) throws ObnoRixException {
    try {
      engine.encryptionPassword = encryptionPassword;
    } catch (app.signing.OperationException e) {
      throw new ObnoRixException(e);
    }
  }

  /**
   * Whether FIPS mode is enabled.
   */
  public void setFIPSMode (boolean FIPSMode) throws ObnoRixException {
    try {
      engine.fipsMode = FIPSMode;
    } catch (app.signing.OperationException e) {
      throw new ObnoRixException(e);
    }
  }

  /**
   * Holds the file body if the file is passed as a byte array.
   */
  public void setFileData (byte[] fileData) throws ObnoRixException {
    try {
      app.signing.ArchiveWriter arch = engine;
      // Java's array clone gives the engine a separate array, so later edits to the caller's
      // fileData do not reach the engine; the result then passes through SBBufferUtils.cloneArray.
      final byte[] value1 = fileData != null ? (byte[])fileData.clone() : null;
      arch.fileData = SBBufferUtils.cloneArray(value1);
    } catch (app.signing.OperationException e) {
      throw new ObnoRixException(e);
    }
  }

  /**
   * Holds the file body if the file is passed in a stream.
   */
  public void setFileStream (java.io.InputStream fileStream) throws ObnoRixException {
    try {
      engine.fileStream = fileStream;
    } catch (app.signing.OperationException e) {
      throw new ObnoRixException(e);
    }
  }

  /**
   * Sets the hash algorithm.
   */
  public void setHashAlgorithm (String hashAlgorithm) throws ObnoRixException {
    try {
      engine.hashAlgorithm = hashAlgorithm;
    } catch (app.signing.OperationException e) {
      throw new ObnoRixException(e);
    }
  }

  /**
   * Determines if the archive file is overwritten.
   */
  public void setOverwrite (boolean overwrite) throws ObnoRixException {
    try {
      engine.overwrite = overwrite;
    } catch (app.signing.OperationException e) {
      throw new ObnoRixException(e);
    }
  }

  /**
   * This field indicates signing certificate for the archive.
   */
  public void setSigningCertificate (Certificate signingCertificate) throws ObnoRixException {
    try {
      app.signing.ArchiveWriter arch = engine;
      // The field is cleared before anything else, so a null argument leaves the engine with no
      // signing certificate.
      final CertificateSpec value = signingCertificate != null ? signingCertificate.getData() : null;
      arch.signingCertificate = null;
      if (value != null) {
        // A fresh CertificateSpec is stored first and the caller's certificate is cloned into its
        // cert, so the engine does not share the caller's CertificateSpec object.
        CertificateSpec copy = arch.signingCertificate = new CertificateSpec();
        value.cert.clone(copy.cert, true);
      }
    } catch (app.signing.OperationException e) {
      throw new ObnoRixException(e);
    }
  }

  /**
   * Contains certificates that may be used to build a chain from the signing certificate.
   */
  public void setSigningChain (CertificateList signingChain) {
    app.signing.ArchiveWriter arch = engine;
    // As with decryption certificates, the store must be a CertificateSpecList, or the cast throws
    // ClassCastException.
    final CertificateSpecList value = signingChain != null ? (CertificateSpecList)signingChain.getStore() : null;
    // Only the alias is compared here; when the value differs, its contents are assigned into the
    // engine's fileBuffer and the alias is pointed at fileBuffer.
    if (value != arch.fileBufferAlias) {
      if (value != null) {
        LockableList list = arch.fileBuffer;
        list.assign(value);
        arch.fileBufferAlias = arch.fileBuffer;
      }
      else {
        // Null empties and resets fileBuffer and nulls the alias, matching the
        // decryption-certificate setter.
        LockableList list = arch.fileBuffer;
        list.clear();
        list.reset();
        arch.fileBufferAlias = null;
      }
    }
  }

  {
      // Instance initializer: runs before every constructor body, so each new instance starts
      // unlicensed and with no listener.
      cachedKey = null;
      eventListener = null;
      licensed = false;
  }

  public ArchiveWriter() {
      // Without a Context, a failed license check is rethrown to the caller instead of showing the
      // evaluation dialog.
      this((android.content.Context) null, (String) null);
  }

  /**
   * Runs the runtime key check with the fixed product number 821, this class and the stored key.
   * If the check fails, the message is logged. The exception is rethrown when there is no Context
   * or the message contains "code: N" or "code: O"; otherwise the evaluation dialog is shown and
   * the instance is marked licensed. Trace: with a Context and a failure without those markers,
   * the dialog appears and the call returns normally; a later rethrown failure leaves licensed
   * false, and the next operation checks again with context already null, so it throws.
   */
  private void checkLicense() {
    try {
      LicenseChecker.checkRuntimeKey(821,
        ArchiveWriter.class, this.runtimeLicense);
    } catch (RuntimeException ex) {
      Log.e("ObnoRix 2024", ex.getMessage());
      if (context == null || ex.getMessage().contains("code: N") || ex.getMessage().contains("code: O")) {
        throw ex;
      } else {
        String message = "ObnoRix 2024 (ArchiveWriter component).\r\n"
        + "This application uses an evaluation version of the component. You may test it for a period of 30 days as specified in the Licensing Agreement.  Further use requires a license.  For more information, please visit www.vendor.example.";
        showEvaluationDialog(message);
        
        this.licensed = true;
      }
    } finally {
      // Clears the Context whether the check passed, threw or showed the dialog, so the wrapper
      // holds no Context after the first check.
      this.context = null;
    }
  }

  private void showEvaluationDialog(String message) {
    // A thread without a Looper cannot host the dialog's Handler, so such a thread gets its own
    // Looper and blocks below until the dialog is dismissed.
    final boolean needsHandler = (android.os.Looper.myLooper() == null);
    
    if (needsHandler)
      android.os.Looper.prepare();

    // this.context is still set here, because checkLicense clears it only in its finally block,
    // after this method returns.
    final AlertDialog.Builder builder = new AlertDialog.Builder(this.context);
    // Created after Looper.prepare, so on a thread that had no Looper the Handler binds to the one
    // just prepared.
    final Handler handler = new Handler();
    
    android.content.DialogInterface.OnClickListener onClickListener = new android.content.DialogInterface.OnClickListener() {
      @Override
      public void onClick(android.content.DialogInterface dialog, int which) {
        dialog.dismiss();
        if (needsHandler) {
          // Quitting the Looper ends the Looper.loop call below, which is what lets
          // showEvaluationDialog return on a thread that had no Looper.
          android.os.Looper.myLooper().quit();
        }
      }
    };
    builder.setMessage(message)
    .setCancelable(false)
    .setPositiveButton("OK", onClickListener);
    
    if (needsHandler) {
      // The show call is posted rather than run directly so it executes inside the loop started on
      // the next line; the thread then stays in the loop until OK quits it.
      handler.post(new Runnable() {
        @Override
        public void run () {
          builder.show();
        }
      });
      android.os.Looper.loop();      
      Log.d("SSL", "Out of looper!");
    } else {
      // On a thread that already has a Looper, the dialog is shown and the method returns at once
      // without waiting for the user.
      builder.show();
    }  
  }

  public ArchiveWriter(String runtimeLicense) {
    this((android.content.Context) null, runtimeLicense);
  }

  public ArchiveWriter(Context context) {
    this(context, null);
  }

  /**
   * Construction order: store key and Context, connect the endpoint and publish the key, load the
   * native library with its failures ignored, then build the engine and seed its defaults.
   */
  public ArchiveWriter(Context context, String runtimeLicense) {      
      this.runtimeLicense = runtimeLicense;
      this.context = context;
      
      NeoOuterLayerEndpoint.connectToSupercore();
      NeoOuterLayerEndpoint.setRtk(this.runtimeLicense);
      
      try {
        JNIExtractor.loadLib();
      } catch (Exception ex) {
      }
                               
      try {
      // The engine receives this wrapper as its listener, which is how the fire methods above get
      // called.
      lock = new Object();

      engine = new app.signing.ArchiveWriter(this, lock);
      // Engine defaults, applied in this order; an OperationException from one call is swallowed
      // below and skips all later defaults, while the engine stays assigned.
      engine.resetCompressionAlgorithm(8);
      engine.setDefaultCompressionLevel(6);
      engine.clearZipPassword("");
      engine.clearEncryptionAlgorithm("");
      engine.resetKeyLength(0);
      engine.clearPassword("");
      engine.setEncryptionType(aetDefault);
      engine.applyDefaults();
      engine.clearWinZipKey(false);
      }
      catch (app.signing.OperationException e) {
      // initialization errors are ignored
      }
    }

  /**
   * Adds a listener that receives event notifications.
   */
  public synchronized void addArchiveWriterEventListener (ArchiveWriterEventListener l) {
    // Replaces any previously registered listener, because the class holds only one.
    eventListener = l;
  }

  /**
   * Adds an empty directory to the archive.
   */
  public int addEmptyDir (String dirName) throws  
                                                 ObnoRixException {
    try {
      // Once-per-instance license gate shared by every operation: the first call runs
      // checkLicense, marks the instance licensed and republishes the key to the endpoint. An
      // exception from the check propagates before the engine is touched and leaves licensed
      // false, so the next call checks again.
      if (!licensed) {
        checkLicense();
        licensed = true;
        NeoOuterLayerEndpoint.setRtk(this.runtimeLicense);
      }
      // The engine's int result for the new folder entry is returned unchanged.
      return engine.addFolder(dirName);
    } catch (app.signing.OperationException e) {
      throw new ObnoRixException(e);
    }
  }

  /**
   * Adds a file to the archive.
   */
  public int addFile (String fileName, String fileMask) throws  
                                                               ObnoRixException {
    try {
      if (!licensed) {
        checkLicense();
        licensed = true;
        NeoOuterLayerEndpoint.setRtk(this.runtimeLicense);
      }
      // fileName and fileMask go to the engine as given; its int result is returned unchanged.
      return engine.addFile(fileName, fileMask);
    } catch (app.signing.OperationException e) {
      throw new ObnoRixException(e);
    }
  }

  /**
   * Adds several files to the archive.
   */
  public void addFiles (String fileMask, String zipMask, boolean recurse) throws  
                                                                                 ObnoRixException {
    try {
      if (!licensed) {
        checkLicense();
        licensed = true;
        NeoOuterLayerEndpoint.setRtk(this.runtimeLicense);
      }
      // Bulk add: fileMask, zipMask and the recurse flag are passed through, and there is no
      // per-file result here; per-file progress reaches the listener through the fire callbacks.
      engine.addDirectoryContents(fileMask, zipMask, recurse);
    } catch (app.signing.OperationException e) {
      throw new ObnoRixException(e);
    }
  }

  /**
   * Adds a virtual file to the archive.
   */
  public int addVirtual (String fileName) throws  
                                                 ObnoRixException {
    try {
      if (!licensed) {
        checkLicense();
        licensed = true;
        NeoOuterLayerEndpoint.setRtk(this.runtimeLicense);
      }
      // A virtual file is added through the engine's moveFile, and its int result is returned
      // unchanged.
      return engine.moveFile(fileName);
    } catch (app.signing.OperationException e) {
      throw new ObnoRixException(e);
    }
  }

  /**
   * Closes the archive.
   */
  public void close () throws  
                               ObnoRixException {
    try {
      if (!licensed) {
        checkLicense();
        licensed = true;
        NeoOuterLayerEndpoint.setRtk(this.runtimeLicense);
      }
      // Closing requires the license gate too, so a failed check leaves the engine's archive
      // untouched.
      engine.close();
    } catch (app.signing.OperationException e) {
      throw new ObnoRixException(e);
    }
  }

  /**
   * General configuration/control method.
   */
  public String config (String configurationString) throws  
                                                           ObnoRixException {
    try {
      if (!licensed) {
        checkLicense();
        licensed = true;
        NeoOuterLayerEndpoint.setRtk(this.runtimeLicense);
      }
      // The configuration string is interpreted entirely by the engine; this method returns
      // whatever string the engine produces.
      return engine.config(configurationString);
    } catch (app.signing.OperationException e) {
      throw new ObnoRixException(e);
    }
  }

  /**
   * Create a new archive.
   */
  public void createNew (int archiveType) throws  
                                                 ObnoRixException {
    try {
      if (!licensed) {
        checkLicense();
        licensed = true;
        NeoOuterLayerEndpoint.setRtk(this.runtimeLicense);
      }
      // The archiveType code, one of the aft constants, reaches the engine unchanged.
      engine.createArchive2(archiveType);
    } catch (app.signing.OperationException e) {
      throw new ObnoRixException(e);
    }
  }

  /**
   * Disposes of the component.
   */
  public void dispose () throws  
                                ObnoRixException {
    try {
      if (engine != null) {
      }
    } catch (app.signing.OperationException e) {
      throw new ObnoRixException(e);
    }
  }

  /**
   * Performs an additional action.
   */
  public String doAction (String actionID, String actionParams) throws  
                                                                       ObnoRixException {
    try {
      if (!licensed) {
        checkLicense();
        licensed = true;
        NeoOuterLayerEndpoint.setRtk(this.runtimeLicense);
      }
      // Both strings are interpreted by the engine; its result string is returned as is.
      return engine.doAction(actionID, actionParams);
    } catch (app.signing.OperationException e) {
      throw new ObnoRixException(e);
    }
  }

  @Override
  public void finalize() throws Throwable{
    try {
      // super.finalize runs from the finally block, so it is reached even if dispose throws
      // ObnoRixException.
      dispose();
    } finally {
      super.finalize();
    }

  }

  /**
   * Information about the product's installed version.
   */
  public String getAbout () {
    return AboutPropertyEditor.getAboutText();
  }

  /**
   * The encryption certificate is not kept; always returns null.
   */
  public Certificate getEncryptionCertificate () {
    return null;
  }

  /**
   * A runtime license key for this product.
   */
  public String getRuntimeLicense () {
    // Null or empty keys trigger a machine-key lookup with the same product number as
    // checkLicense; lookup failures are ignored. Trace: no key stored and checkMachineKey throws,
    // so runtimeLicense stays null and the method returns "", never null. A found key is cached in
    // the field and published to the endpoint, so later calls take the else branch.
    if (runtimeLicense == null || runtimeLicense.length() <= 0) {
      try{
        runtimeLicense = app.signing.LicenseChecker.checkMachineKey(821, ArchiveWriter.class, new int[1]);
      } catch(Exception ex) {
      }
      if (runtimeLicense != null) NeoOuterLayerEndpoint.setRtk(runtimeLicense);
      String ret = (runtimeLicense == null ? "" : runtimeLicense);
      return ret;
    } else {
      return runtimeLicense;
    }    
    
  }

  /**
   * Opens the archive.
   */
  public void open (int openMode, String fileName) throws  
                                                           ObnoRixException {
    try {
      if (!licensed) {
        checkLicense();
        licensed = true;
        NeoOuterLayerEndpoint.setRtk(this.runtimeLicense);
      }
      // openMode and fileName are passed through; whether a missing file is created depends on the
      // engine.
      engine.openFile(openMode, fileName);
    } catch (app.signing.OperationException e) {
      throw new ObnoRixException(e);
    }
  }

  /**
   * Opens the archive as a byte array.
   */
  public void openBytes (int openMode, byte[] archiveBytes) throws  
                                                                   ObnoRixException {
    try {
      if (!licensed) {
        checkLicense();
        licensed = true;
        NeoOuterLayerEndpoint.setRtk(this.runtimeLicense);
      }
      // The engine receives the caller's array reference directly, unlike setFileData, which
      // clones its input.
      engine.openFromBytes(openMode, archiveBytes);
    } catch (app.signing.OperationException e) {
      throw new ObnoRixException(e);
    }
  }

  /**
   * Opens the archive as a stream.
   */
  public void openStream (int openMode, java.io.InputStream openStream) throws  
                                                                                ObnoRixException {
    try {
      if (!licensed) {
        checkLicense();
        licensed = true;
        NeoOuterLayerEndpoint.setRtk(this.runtimeLicense);
      }
      // The stream is handed to the engine as is; this method does not close it.
      engine.openFromStream(openMode, openStream);
    } catch (app.signing.OperationException e) {
      throw new ObnoRixException(e);
    }
  }

  /**
   * Removes files from the archive.
   */
  public void remove (String fileMask) throws  
                                              ObnoRixException {
    try {
      if (!licensed) {
        checkLicense();
        licensed = true;
        NeoOuterLayerEndpoint.setRtk(this.runtimeLicense);
      }
      // All entries matching fileMask are removed by the engine; an empty match is not reported
      // here.
      engine.removeFiles(fileMask);
    } catch (app.signing.OperationException e) {
      throw new ObnoRixException(e);
    }
  }

  /**
   * Removes a listener for event notifications.
   */
  public synchronized void removeArchiveWriterEventListener (ArchiveWriterEventListener l) {
    // Clears the single listener slot, so no further events are delivered.
    eventListener = null;
  }

  /**
   * Saves the archive to the filesystem.
   */
  public void save (String fileName) throws  
                                            ObnoRixException {
    try {
      if (!licensed) {
        checkLicense();
        licensed = true;
        NeoOuterLayerEndpoint.setRtk(this.runtimeLicense);
      }
      // The target file name goes to the engine; the overwrite flag set through setOverwrite lives
      // on the engine and is not checked here.
      engine.saveArchive(fileName);
    } catch (app.signing.OperationException e) {
      throw new ObnoRixException(e);
    }
  }

  /**
   * Saves the archive to a stream.
   */
  public void saveStream (java.io.OutputStream stream) throws  
                                                               ObnoRixException {
    try {
      if (!licensed) {
        checkLicense();
        licensed = true;
        NeoOuterLayerEndpoint.setRtk(this.runtimeLicense);
      }
      // The caller's stream is written by the engine and not closed by this method.
      engine.saveToStream(stream);
    } catch (app.signing.OperationException e) {
      throw new ObnoRixException(e);
    }
  }

  /**
   * Has no effect; the about text is read-only.
   */
  public void setAbout (String about) {
  }

  /**
   * Accepts an encryption certificate; the value is not kept.
   */
  public void setEncryptionCertificate (Certificate encryptionCertificate) throws ObnoRixException {
    try {
      if (encryptionCertificate != null) {
        encryptionCertificate.getData();
      }
    } catch (app.signing.OperationException e) {
      throw new ObnoRixException(e);
    }
  }

  /**
   * Specifies the type of encryption to apply.
   */
  public void setEncryptionType (int encryptionType) throws ObnoRixException {
    try {
      // Goes through the engine's setEncryptionType method rather than assigning a field, unlike
      // most other setters here.
      engine.setEncryptionType(encryptionType);
    } catch (app.signing.OperationException e) {
      throw new ObnoRixException(e);
    }
  }

  /**
   * A runtime license key for this product.
   */
  public void setRuntimeLicense (String runtimeLicense) {
    // Null or empty arguments are ignored and keep the current key. "-" passes this test, so it is
    // stored and published first, then cleared by the next block.
    if (runtimeLicense != null && runtimeLicense.length() > 0) {
      this.runtimeLicense = runtimeLicense;
      NeoOuterLayerEndpoint.setRtk(runtimeLicense);
    }
    // "-" resets the key: the field becomes null and the endpoint receives "", so a later
    // getRuntimeLicense falls back to the machine-key lookup.
    if ("-".equals(runtimeLicense)) {
      this.runtimeLicense = null;
      NeoOuterLayerEndpoint.setRtk("");
    }
  }

  /**
   * Updates file to the archive.
   */
  public void updateFile (String fileName, String fileMask) throws  
                                                                   ObnoRixException {
    try {
      if (!licensed) {
        checkLicense();
        licensed = true;
        NeoOuterLayerEndpoint.setRtk(this.runtimeLicense);
      }
      // Updating a single file maps to the engine's addFileToDirectory with the same two
      // arguments.
      engine.addFileToDirectory(fileName, fileMask);
    } catch (app.signing.OperationException e) {
      throw new ObnoRixException(e);
    }
  }

  /**
   * Updates several files in the archive.
   */
  public void updateFiles (String fileMask, String zipMask, boolean recurse, boolean replace, boolean delete) throws  
                                                                                                                         ObnoRixException {
    try {
      if (!licensed) {
        checkLicense();
        licensed = true;
        NeoOuterLayerEndpoint.setRtk(this.runtimeLicense);
      }
      // replace and delete are forwarded along with the masks and recurse flag; how they combine
      // is decided by the engine.
      engine.updateDirectoryContents2(fileMask, zipMask, recurse, replace, delete);
    } catch (app.signing.OperationException e) {
      throw new ObnoRixException(e);
    }
  }

  /**
   * Updates virtual file in the archive.
   */
  public void updateVirtual (String fileName) throws  
                                                     ObnoRixException {
    try {
      if (!licensed) {
        checkLicense();
        licensed = true;
        NeoOuterLayerEndpoint.setRtk(this.runtimeLicense);
      }
      // Updating a virtual file maps to the engine's updateFolder.
      engine.updateFolder(fileName);
    } catch (app.signing.OperationException e) {
      throw new ObnoRixException(e);
    }
  }

  /**
   * Generic-erasure rethrow: the cast to T is unchecked and erased, so the original throwable
   * leaves unchanged, even a checked one, without being declared. The RuntimeException return type
   * lets callers write "throw rethrowUnchecked(t)", so the compiler treats that path as ending
   * there.
   */
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
    throw (T) thrown;
  }

}
