package obnorix;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;

import app.signing.AsicVerifier;
import app.signing.CertificateSpecList;
import app.signing.CrlStore;
import app.signing.LicenseChecker;
import app.signing.OcspResponseList;
import app.signing.OperationException;
import app.signing.SignatureStore;
import app.signing.ASiCVerifierEvents;
import app.signing.SupercoreListener;
import app.signing.ValueUtils;

/**
 * Verifies signatures in ASiC (Associated Signature Containers).
 */
public class ASiCVerifier implements Serializable, ASiCVerifierEvents, SupercoreListener {

  /**
   * This field is transient, so a deserialized instance has no listener, and every fire method
   * does nothing until one is added.
   */
  private transient ASiCVerifierEventListener eventListener = null;
  private transient String cachedLicense = null;

  /**
  * Defines the extraction mode for this component - whether all or none of the signed input files contained in the signed container,
            should be extracted.
  */
  public static final int aemAll = 1;

  /**
  * Defines the extraction mode for this component - whether all or none of the signed input files contained in the signed container,
            should be extracted.
  */
  public static final int aemNone = 0;

  /**
  * Defines the extraction mode for this component - whether all or none of the signed input files contained in the signed container,
            should be extracted.
  */
  public static final int aemSigned = 2;

  /**
  * Defines the extraction mode for this component - whether all or none of the signed input files contained in the signed container,
            should be extracted.
  */
  public static final int aemSignedAndValid = 3;

  /**
  * Revocation check mode.
  */
  public static final int crcAllCRL = 2;

  /**
  * Revocation check mode.
  */
  public static final int crcAllCRLAndOCSP = 4;

  /**
  * Revocation check mode.
  */
  public static final int crcAllOCSP = 3;

  /**
  * Revocation check mode.
  */
  public static final int crcAnyCRL = 5;

  /**
  * Revocation check mode.
  */
  public static final int crcAnyCRLOrOCSP = 7;

  /**
  * Revocation check mode.
  */
  public static final int crcAnyOCSP = 6;

  /**
  * Revocation check mode.
  */
  public static final int crcAnyOCSPOrCRL = 8;

  /**
  * Auto-retrieves CRLs and OCSP responses from known public locations if necessary.
  */
  public static final int crcAuto = 1;

  /**
  * Disables remote revocation checking.
  */
  public static final int crcNone = 0;

  private String runtimeLicense;
  private Context context;

  /**
   * Checks the runtime license for this component class. It throws on failure unless a Context is
   * available and the message carries neither rejected code. In that case it shows a blocking
   * evaluation notice instead.
   */
  private void verifyRuntimeKey() {
    try {
          LicenseChecker.checkRuntimeKey(912, ASiCVerifier.class, 
          					runtimeLicense);
    } catch (RuntimeException e) {
        Log.e("ObnoRix 2024", e.getMessage());
        // Messages containing "code: N" or "code: O" are rethrown unchanged. So is any failure
        // when no Context was supplied. Every other failure shows the evaluation notice instead,
        // and the calling operation then goes ahead.
        if ((context != null) && !e.getMessage().contains("code: N") && !e.getMessage().contains("code: O")) {
          String licenseString = "ObnoRix 2024 (ASiCVerifier component).\r\n";
          licenseString += "This application uses an evaluation version of the component. You may test " +
                      "it for a period of 30 days as specified in the Licensing Agreement." +
                    "  Further use requires a license.  For more information, please visit www.component-vendor.example.";          
          showEvaluationDialog(licenseString);
          // Marks the check as done so later calls skip it. The caller sets the flag too, but a
          // rethrown exception skips both assignments, so the next call checks again.
          licenseChecked = true; 
	    } else 
	        throw e;
    } finally {
   	  // This runs on every outcome, so the Context is held only until the first license check. As
   	  // a result, at most one evaluation dialog can be shown per instance; later failures are
   	  // rethrown.
   	  context = null;
    }
  }

  /**
   * Each fire method copies its arguments into a new event and calls the listener. It then copies
   * the handler's changes back into the one-element arrays, which act as in/out parameters. With
   * no listener, the arrays are left as given and nothing is reported.
   */
  @Override
  public void fireChainElementDownload(int kind, String certRDN, String CACertRDN, String location, int[] actPtr) {
    if (eventListener != null) {
      ASiCVerifierChainElementDownloadEvent e = new ASiCVerifierChainElementDownloadEvent(this);
      e.kind = kind;
      e.certRDN = certRDN;
      e.CACertRDN = CACertRDN;
      e.location = location;
      e.action = actPtr[0];
      try {
        eventListener.chainElementDownload(e);
      } catch (Throwable t) {
        // An exception from the handler does not propagate back into the engine. It is reported
        // through the error event and recorded on the engine. The write-back below still runs, so
        // a field the handler set before throwing still takes effect.
        OperationException oe = new OperationException(t, "An unhandled error occurred in the ChainElementDownload event handler: " + t.getMessage());
        ASiCVerifierErrorEvent errorEvent = new ASiCVerifierErrorEvent(this);
        errorEvent.errorCode = oe.code;
        errorEvent.description = oe.getMessage();
        eventListener.error(errorEvent);
        engine.recordException(oe);
      }
      // Event arguments can be modified by caller, pick them up:

      actPtr[0] = e.action;
    }
  }

  @Override
  public void fireChainElementNeeded(int kind, String certRDN, String CACertRDN) {
    if (eventListener != null) {
      ASiCVerifierChainElementNeededEvent e = new ASiCVerifierChainElementNeededEvent(this);
      e.kind = kind;
      e.certRDN = certRDN;
      e.CACertRDN = CACertRDN;
      try {
        eventListener.chainElementNeeded(e);
      } catch (Throwable t) {
        OperationException oe = new OperationException(t, "An unhandled error occurred in the ChainElementNeeded event handler: " + t.getMessage());
        ASiCVerifierErrorEvent errorEvent = new ASiCVerifierErrorEvent(this);
        errorEvent.errorCode = oe.code;
        errorEvent.description = oe.getMessage();
        eventListener.error(errorEvent);
        engine.recordException(oe);
      }
    }
  }

  @Override
  public void fireChainElementStore(int kind, byte[] body, String[] URIPtr) {
    if (eventListener != null) {
      ASiCVerifierChainElementStoreEvent e = new ASiCVerifierChainElementStoreEvent(this);
      e.kind = kind;
      e.body = body;
      e.URI = URIPtr[0];
      try {
        eventListener.chainElementStore(e);
      } catch (Throwable t) {
        OperationException oe = new OperationException(t, "An unhandled error occurred in the ChainElementStore event handler: " + t.getMessage());
        ASiCVerifierErrorEvent errorEvent = new ASiCVerifierErrorEvent(this);
        errorEvent.errorCode = oe.code;
        errorEvent.description = oe.getMessage();
        eventListener.error(errorEvent);
        engine.recordException(oe);
      }
      // Event arguments can be modified by caller, pick them up:

      URIPtr[0] = e.URI;
    }
  }

  @Override
  public void fireChainValidated(int index, String entityLabel, String subjectRDN, int validationResult, int validationDetails, boolean[] cancelPtr) {
    if (eventListener != null) {
      ASiCVerifierChainValidatedEvent e = new ASiCVerifierChainValidatedEvent(this);
      e.index = index;
      e.entityLabel = entityLabel;
      e.subjectRDN = subjectRDN;
      e.validationResult = validationResult;
      e.validationDetails = validationDetails;
      e.cancel = cancelPtr[0];
      try {
        eventListener.chainValidated(e);
      } catch (Throwable t) {
        OperationException oe = new OperationException(t, "An unhandled error occurred in the ChainValidated event handler: " + t.getMessage());
        ASiCVerifierErrorEvent errorEvent = new ASiCVerifierErrorEvent(this);
        errorEvent.errorCode = oe.code;
        errorEvent.description = oe.getMessage();
        eventListener.error(errorEvent);
        engine.recordException(oe);
      }
      // Event arguments can be modified by caller, pick them up:

      cancelPtr[0] = e.cancel;
    }
  }

  @Override
  public void fireChainValidationProgress(String eventKind, String certRDN, String CACertRDN, int[] actPtr) {
    if (eventListener != null) {
      ASiCVerifierChainValidationProgressEvent e = new ASiCVerifierChainValidationProgressEvent(this);
      e.eventKind = eventKind;
      e.certRDN = certRDN;
      e.CACertRDN = CACertRDN;
      e.action = actPtr[0];
      try {
        eventListener.chainValidationProgress(e);
      } catch (Throwable t) {
        OperationException oe = new OperationException(t, "An unhandled error occurred in the ChainValidationProgress event handler: " + t.getMessage());
        ASiCVerifierErrorEvent errorEvent = new ASiCVerifierErrorEvent(this);
        errorEvent.errorCode = oe.code;
        errorEvent.description = oe.getMessage();
        eventListener.error(errorEvent);
        engine.recordException(oe);
      }
      // Event arguments can be modified by caller, pick them up:

      actPtr[0] = e.action;
    }
  }

  @Override
  public void fireContainerLoaded(boolean[] cancelPtr) {
    if (eventListener != null) {
      ASiCVerifierContainerLoadedEvent e = new ASiCVerifierContainerLoadedEvent(this);
      e.cancel = cancelPtr[0];
      try {
        eventListener.containerLoaded(e);
      } catch (Throwable t) {
        OperationException oe = new OperationException(t, "An unhandled error occurred in the ContainerLoaded event handler: " + t.getMessage());
        ASiCVerifierErrorEvent errorEvent = new ASiCVerifierErrorEvent(this);
        errorEvent.errorCode = oe.code;
        errorEvent.description = oe.getMessage();
        eventListener.error(errorEvent);
        engine.recordException(oe);
      }
      // Event arguments can be modified by caller, pick them up:

      cancelPtr[0] = e.cancel;
    }
  }

  @Override
  public void fireError(int errorCode, String description) {
    if (eventListener != null) {
      ASiCVerifierErrorEvent e = new ASiCVerifierErrorEvent(this);
      e.errorCode = errorCode;
      e.description = description;
      try {
        eventListener.error(e);
      } catch (Throwable t) {
        // An exception from the error handler itself is only recorded. It is not sent back to
        // error(), which would recur for as long as that handler keeps throwing.
        OperationException oe = new OperationException(t, "An unhandled error occurred in the Error event handler: " + t.getMessage());
        engine.recordException(oe);
      }
    }
  }

  @Override
  public void fireFileExtractionStart(String fileName, long fileSize, String modDate, boolean[] extractPtr, String[] destFilePtr) {
    if (eventListener != null) {
      ASiCVerifierFileExtractionStartEvent e = new ASiCVerifierFileExtractionStartEvent(this);
      e.fileName = fileName;
      e.fileSize = fileSize;
      e.modDate = modDate;
      e.extract = extractPtr[0];
      e.destFile = destFilePtr[0];
      try {
        eventListener.fileExtractionStart(e);
      } catch (Throwable t) {
        OperationException oe = new OperationException(t, "An unhandled error occurred in the FileExtractionStart event handler: " + t.getMessage());
        ASiCVerifierErrorEvent errorEvent = new ASiCVerifierErrorEvent(this);
        errorEvent.errorCode = oe.code;
        errorEvent.description = oe.getMessage();
        eventListener.error(errorEvent);
        engine.recordException(oe);
      }
      // Event arguments can be modified by caller, pick them up:

      extractPtr[0] = e.extract;
      // Both values are written back, so the handler can change whether this file is extracted and
      // where it goes.
      destFilePtr[0] = e.destFile;
    }
  }

  @Override
  public void fireNotification(String eventID, String eventParam) {
    if (eventListener != null) {
      ASiCVerifierNotificationEvent e = new ASiCVerifierNotificationEvent(this);
      e.eventID = eventID;
      e.eventParam = eventParam;
      try {
        eventListener.notification(e);
      } catch (Throwable t) {
        OperationException oe = new OperationException(t, "An unhandled error occurred in the Notification event handler: " + t.getMessage());
        ASiCVerifierErrorEvent errorEvent = new ASiCVerifierErrorEvent(this);
        errorEvent.errorCode = oe.code;
        errorEvent.description = oe.getMessage();
        eventListener.error(errorEvent);
        engine.recordException(oe);
      }
    }
  }

  @Override
  public void fireSignatureFound(int index, String entityLabel, String issuerRDN, byte[] serialNumber, byte[] subjectKeyID, boolean certFound, boolean[] validateSignaturePtr, boolean[] validateChainPtr) {
    if (eventListener != null) {
      ASiCVerifierSignatureFoundEvent e = new ASiCVerifierSignatureFoundEvent(this);
      e.index = index;
      e.entityLabel = entityLabel;
      e.issuerRDN = issuerRDN;
      e.serialNumber = serialNumber;
      e.subjectKeyID = subjectKeyID;
      e.certFound = certFound;
      e.validateSignature = validateSignaturePtr[0];
      e.validateChain = validateChainPtr[0];
      try {
        eventListener.signatureFound(e);
      } catch (Throwable t) {
        OperationException oe = new OperationException(t, "An unhandled error occurred in the SignatureFound event handler: " + t.getMessage());
        ASiCVerifierErrorEvent errorEvent = new ASiCVerifierErrorEvent(this);
        errorEvent.errorCode = oe.code;
        errorEvent.description = oe.getMessage();
        eventListener.error(errorEvent);
        engine.recordException(oe);
      }
      // Event arguments can be modified by caller, pick them up:

      validateSignaturePtr[0] = e.validateSignature;
      // The two flags are returned separately, so the handler can turn off signature validation
      // and chain validation independently for this signature.
      validateChainPtr[0] = e.validateChain;
    }
  }

  @Override
  public void fireSignatureValidated(int index, String entityLabel, String issuerRDN, byte[] serialNumber, byte[] subjectKeyID, int validationResult, boolean[] cancelPtr) {
    if (eventListener != null) {
      ASiCVerifierSignatureValidatedEvent e = new ASiCVerifierSignatureValidatedEvent(this);
      e.index = index;
      e.entityLabel = entityLabel;
      e.issuerRDN = issuerRDN;
      e.serialNumber = serialNumber;
      e.subjectKeyID = subjectKeyID;
      e.validationResult = validationResult;
      e.cancel = cancelPtr[0];
      try {
        eventListener.signatureValidated(e);
      } catch (Throwable t) {
        OperationException oe = new OperationException(t, "An unhandled error occurred in the SignatureValidated event handler: " + t.getMessage());
        ASiCVerifierErrorEvent errorEvent = new ASiCVerifierErrorEvent(this);
        errorEvent.errorCode = oe.code;
        errorEvent.description = oe.getMessage();
        eventListener.error(errorEvent);
        engine.recordException(oe);
      }
      // Event arguments can be modified by caller, pick them up:

      cancelPtr[0] = e.cancel;
    }
  }

  @Override
  public void fireSupercoreIntercept(int opId, String id, Object retval) {
    if (eventListener != null) {
      ASiCVerifierSupercoreInterceptEvent e = new ASiCVerifierSupercoreInterceptEvent(this);
      e.opId = opId;
      e.id = id;
      e.obj = retval;
      try {
        eventListener.supercoreIntercept(e);
      } catch (Throwable t) {
        OperationException oe = new OperationException(t, "An unhandled error occurred in the SupercoreIntercept event handler: " + t.getMessage());
        ASiCVerifierErrorEvent errorEvent = new ASiCVerifierErrorEvent(this);
        errorEvent.errorCode = oe.code;
        errorEvent.description = oe.getMessage();
        eventListener.error(errorEvent);
        engine.recordException(oe);
      }
    }
  }

  @Override
  public void fireTLSCertNeeded(String host, String CANames) {
    if (eventListener != null) {
      ASiCVerifierTLSCertNeededEvent e = new ASiCVerifierTLSCertNeededEvent(this);
      e.host = host;
      e.CANames = CANames;
      try {
        eventListener.TLSCertNeeded(e);
      } catch (Throwable t) {
        OperationException oe = new OperationException(t, "An unhandled error occurred in the TLSCertNeeded event handler: " + t.getMessage());
        ASiCVerifierErrorEvent errorEvent = new ASiCVerifierErrorEvent(this);
        errorEvent.errorCode = oe.code;
        errorEvent.description = oe.getMessage();
        eventListener.error(errorEvent);
        engine.recordException(oe);
      }
    }
  }

  @Override
  public void fireTLSCertValidate(String serverHost, String serverIP, boolean[] acceptPtr) {
    if (eventListener != null) {
      ASiCVerifierTLSCertValidateEvent e = new ASiCVerifierTLSCertValidateEvent(this);
      e.serverHost = serverHost;
      e.serverIP = serverIP;
      e.accept = acceptPtr[0];
      try {
        eventListener.TLSCertValidate(e);
      } catch (Throwable t) {
        OperationException oe = new OperationException(t, "An unhandled error occurred in the TLSCertValidate event handler: " + t.getMessage());
        ASiCVerifierErrorEvent errorEvent = new ASiCVerifierErrorEvent(this);
        errorEvent.errorCode = oe.code;
        errorEvent.description = oe.getMessage();
        eventListener.error(errorEvent);
        engine.recordException(oe);
      }
      // Event arguments can be modified by caller, pick them up:

      acceptPtr[0] = e.accept;
    }
  }

  @Override
  public void fireTLSEstablished(String host, String version, String ciphersuite, byte[] connectionId, boolean[] abortPtr) {
    if (eventListener != null) {
      ASiCVerifierTLSEstablishedEvent e = new ASiCVerifierTLSEstablishedEvent(this);
      e.host = host;
      e.version = version;
      e.ciphersuite = ciphersuite;
      e.connectionId = connectionId;
      e.abort = abortPtr[0];
      try {
        eventListener.TLSEstablished(e);
      } catch (Throwable t) {
        OperationException oe = new OperationException(t, "An unhandled error occurred in the TLSEstablished event handler: " + t.getMessage());
        ASiCVerifierErrorEvent errorEvent = new ASiCVerifierErrorEvent(this);
        errorEvent.errorCode = oe.code;
        errorEvent.description = oe.getMessage();
        eventListener.error(errorEvent);
        engine.recordException(oe);
      }
      // Event arguments can be modified by caller, pick them up:

      abortPtr[0] = e.abort;
    }
  }

  @Override
  public void fireTLSHandshake(String host, boolean[] abortPtr) {
    if (eventListener != null) {
      ASiCVerifierTLSHandshakeEvent e = new ASiCVerifierTLSHandshakeEvent(this);
      e.host = host;
      e.abort = abortPtr[0];
      try {
        eventListener.TLSHandshake(e);
      } catch (Throwable t) {
        OperationException oe = new OperationException(t, "An unhandled error occurred in the TLSHandshake event handler: " + t.getMessage());
        ASiCVerifierErrorEvent errorEvent = new ASiCVerifierErrorEvent(this);
        errorEvent.errorCode = oe.code;
        errorEvent.description = oe.getMessage();
        eventListener.error(errorEvent);
        engine.recordException(oe);
      }
      // Event arguments can be modified by caller, pick them up:

      abortPtr[0] = e.abort;
    }
  }

  @Override
  public void fireTLSShutdown(String host) {
    if (eventListener != null) {
      ASiCVerifierTLSShutdownEvent e = new ASiCVerifierTLSShutdownEvent(this);
      e.host = host;
      try {
        eventListener.TLSShutdown(e);
      } catch (Throwable t) {
        OperationException oe = new OperationException(t, "An unhandled error occurred in the TLSShutdown event handler: " + t.getMessage());
        ASiCVerifierErrorEvent errorEvent = new ASiCVerifierErrorEvent(this);
        errorEvent.errorCode = oe.code;
        errorEvent.description = oe.getMessage();
        eventListener.error(errorEvent);
        engine.recordException(oe);
      }
    }
  }

  @Override
  public void fireTimestampFound(int index, String entityLabel, String issuerRDN, byte[] serialNumber, byte[] subjectKeyID, boolean certFound, boolean[] validateTimestampPtr, boolean[] validateChainPtr) {
    if (eventListener != null) {
      ASiCVerifierTimestampFoundEvent e = new ASiCVerifierTimestampFoundEvent(this);
      e.index = index;
      e.entityLabel = entityLabel;
      e.issuerRDN = issuerRDN;
      e.serialNumber = serialNumber;
      e.subjectKeyID = subjectKeyID;
      e.certFound = certFound;
      e.validateTimestamp = validateTimestampPtr[0];
      e.validateChain = validateChainPtr[0];
      try {
        eventListener.timestampFound(e);
      } catch (Throwable t) {
        OperationException oe = new OperationException(t, "An unhandled error occurred in the TimestampFound event handler: " + t.getMessage());
        ASiCVerifierErrorEvent errorEvent = new ASiCVerifierErrorEvent(this);
        errorEvent.errorCode = oe.code;
        errorEvent.description = oe.getMessage();
        eventListener.error(errorEvent);
        engine.recordException(oe);
      }
      // Event arguments can be modified by caller, pick them up:

      validateTimestampPtr[0] = e.validateTimestamp;
      // As with signatures, the timestamp flag and the chain flag are returned independently.
      validateChainPtr[0] = e.validateChain;
    }
  }

  @Override
  public void fireTimestampValidated(int index, String entityLabel, String issuerRDN, byte[] serialNumber, byte[] subjectKeyID, String time, int validationResult, int chainValidationResult, int chainValidationDetails, boolean[] cancelPtr) {
    if (eventListener != null) {
      ASiCVerifierTimestampValidatedEvent e = new ASiCVerifierTimestampValidatedEvent(this);
      e.index = index;
      e.entityLabel = entityLabel;
      e.issuerRDN = issuerRDN;
      e.serialNumber = serialNumber;
      e.subjectKeyID = subjectKeyID;
      e.time = time;
      e.validationResult = validationResult;
      e.chainValidationResult = chainValidationResult;
      e.chainValidationDetails = chainValidationDetails;
      e.cancel = cancelPtr[0];
      try {
        eventListener.timestampValidated(e);
      } catch (Throwable t) {
        OperationException oe = new OperationException(t, "An unhandled error occurred in the TimestampValidated event handler: " + t.getMessage());
        ASiCVerifierErrorEvent errorEvent = new ASiCVerifierErrorEvent(this);
        errorEvent.errorCode = oe.code;
        errorEvent.description = oe.getMessage();
        eventListener.error(errorEvent);
        engine.recordException(oe);
      }
      // Event arguments can be modified by caller, pick them up:

      cancelPtr[0] = e.cancel;
    }
  }

  private AsicVerifier engine = null;
  private Object lock = null;

  /**
   * Returns all certificates blocked for use in validation.
   *
   */
  public CertificateList getBlockedCertificates() {
    // Lists that have a setter (blocked, known, trusted and TLS client chain) are wrapped with
    // false. Lists without one (certificates, CRLs, OCSPs, files, signatures, timestamps and TLS
    // server chain) are wrapped with true. Each call builds a new wrapper over the engine's list.
    return new CertificateList(engine.blockedCertificates, false);
  }
  /**
   * An array of CRLs known to the component.
   *
   */
  public CRLList getCRLs() {
    return new CRLList(engine.crls, true);
  }
  /**
   * An array of certificates representing the certificate chain for the signer's certificate.
   *
   */
  public CertificateList getCertificates() {
    return new CertificateList(engine.certificates, true);
  }
  /**
   * Defines the extraction mode for this component - whether all or none of the signed input files contained in the signed container,
        should be extracted.
   *
   * Default Value: 0 (aemNone)
   */
  public int getExtractionMode() {
    // Any engine value other than 1, 2 or 3 reads back as 0 (aemNone). For example, a stored 7 is
    // reported as aemNone. setExtractionMode passes its value straight to the engine.
    switch (engine.extractionMode) {
      case 1:
          return 1;
      case 2:
          return 2;
      case 3:
          return 3;
      default:
        return 0;
    }
  }
  /**
   * A list of files archived in the signed container.
   *
   */
  public ArchivedFileList getFiles() {
    return new ArchivedFileList(engine.files, true);
  }
  /**
   * Specifies the input as an array of bytes.
   *
   */
  public byte[] getInputBytes() {
    // Returns the engine's array reference directly; this getter makes no copy, unlike
    // setInputBytes.
    return engine.inputBytes;
  }
  /**
   * An input file specifying a container to be verified.
   *
   */
  public String getInputFile() {
    return engine.inputFile;
  }
  /**
   * Specifies the input stream.
   *
   */
  public InputStream getInputStream() {
    return engine.inputStream;
  }
  /**
   * CRLs known to the component.
   *
   */
  public CRLList getKnownCRLs() {
    return new CRLList(engine.knownCRLs, false);
  }
  /**
   * An array of certificates known to the component.
   *
   */
  public CertificateList getKnownCertificates() {
    return new CertificateList(engine.knownCertificates, false);
  }
  /**
   * An array of OCSPs known to the component.
   *
   */
  public OCSPResponseList getKnownOCSPs() {
    return new OCSPResponseList(engine.knownOCSPs, false);
  }
  /**
   * An array of OCSPs used/observed during validation.
   *
   */
  public OCSPResponseList getOCSPs() {
    return new OCSPResponseList(engine.ocsps, true);
  }
  /**
   * Returns the contents of the output container as an array of bytes.
   *
   */
  public byte[] getOutputBytes() {
    return engine.outputBytes;
  }
  /**
   * The name of the output file where the file is stored.
   *
   */
  public String getOutputFile() {
    return engine.outputFile;
  }
  /**
   * Specifies the destination path where all files to be extracted from the container will be stored.
   *
   */
  public String getOutputPath() {
    return engine.outputPath;
  }
  /**
   * Specifies the output stream pointing at the processed data.
   *
   */
  public OutputStream getOutputStream() {
    return engine.outputStream;
  }
  /**
   * The ASiC profile used.
   *
   */
  public String getProfile() {
    return engine.profile;
  }
  /**
   * Holds the proxy server settings.
   *
   */
  public ProxySettings getProxy() {
    // Returns a new wrapper on each call, or null when the engine holds no proxy settings.
    if (engine.proxy != null) return new ProxySettings(engine.proxy); else return null;
  }
  /**
   * Determines if the component should check a certificate's revocation status.
   *
   */
  public int getRevocationCheck() {
    return engine.revocationCheck;
  }
  /**
   * A list of signatures found in the document.
   *
   */
  public ASiCSignatureList getSignatures() {
    return new ASiCSignatureList((SignatureStore) engine.signatures, true);
  }
  /**
   * Holds socket settings to be used by ASiCVerifier.
   *
   */
  public SocketSettings getSocketSettings() {
    // Returns a new wrapper on each call, or null when the engine holds no socket settings.
    if (engine.socketSettings != null) return new SocketSettings(engine.socketSettings); else return null;
  }
  /**
   * An array of certificates representing the client TLS certificate chain.
   *
   */
  public CertificateList getTLSClientChain() {
    return new CertificateList(engine.tlsClientChain, false);
  }
  /**
   * An array of certificates representing the server TLS certificate chain.
   *
   */
  public CertificateList getTLSServerChain() {
    return new CertificateList(engine.tlsServerChain, true);
  }
  /**
   * Holds TLS settings to be used by ASiCVerifier.
   *
   */
  public TLSSettings getTLSSettings() {
    // Returns a new wrapper on each call, or null when the engine holds no TLS settings.
    if (engine.tlsSettings != null) return new TLSSettings(engine.tlsSettings); else return null;
  }
  /**
   * A list of timestamps found in the document.
   *
   */
  public TimestampInfoList getTimestamps() {
    return new TimestampInfoList(engine.timestamps, true);
  }
  /**
   * Holds the trusted certificate certificates for use in validation.
   *
   */
  public CertificateList getTrustedCertificates() {
    return new CertificateList(engine.trustedCertificates, false);
  }
  /**
   * The moment at which the validation should be performed.
   *
   */
  public String getValidationMoment() {
    return ValueUtils.formatDateTime(engine.validationMoment);
  }
  /**
   * True only when all signatures in the container are valid; False otherwise.
   *
   */
  public boolean isAllSignaturesValid() {
    return engine.allSignaturesValid;
  }
  /**
   * Specifies whether signatures are validated automatically.
   *
   */
  public boolean isAutoValidateSignatures() {
    return engine.autoValidateSignatures;
  }
  /**
   * Enables checking the entry in the Trusted Lists service.
   *
   */
  public boolean isCheckTrustedLists() {
    return engine.checkTrustedLists;
  }
  /**
   * Enables the FIPS 140-2 mode of performing cryptographic operations.
   *
   */
  public boolean isFIPSMode() {
    return engine.fipsMode;
  }
  /**
   * Determines whether the component should ignore the results of the certificate chain validation.
   *
   */
  public boolean isIgnoreChainValidationErrors() {
    return engine.ignoreChainValidationErrors;
  }
  /**
   * Enables the offline mode of operation.
   *
   */
  public boolean isOfflineMode() {
    return engine.offlineMode;
  }
  /**
   * Reverts the component to the default state.
   *
   */
  public void reset() throws ClassNotFoundException, ObnoRixException {
    try {
      // Every operation method runs the license check once per instance before its first engine
      // call, then passes the runtime license on to NeoOuterLayerEndpoint. If the check throws,
      // licenseChecked stays false and the next call repeats it. Property getters and setters skip
      // the check.
      if (!licenseChecked) {
          verifyRuntimeKey();
          licenseChecked = true;
          NeoOuterLayerEndpoint.setRtk(runtimeLicense);
      }
      engine.reset5();
    } catch (OperationException ex) {
      throw new ObnoRixException(ex);
    }
  }
  /**
   * Set the value of AutoValidateSignatures prop.
   * @param autoValidateSignatures Specifies the new value.
   */
  public void setAutoValidateSignatures(boolean autoValidateSignatures) throws ObnoRixException {
    try {
      engine.autoValidateSignatures = autoValidateSignatures;
    } catch (OperationException ex) {
      throw new ObnoRixException(ex);
    }
  }
  /**
   * Set the value of CheckTrustedLists prop.
   * @param checkTrustedLists Specifies the new value.
   */
  public void setCheckTrustedLists(boolean checkTrustedLists) throws ObnoRixException {
    try {
      engine.checkTrustedLists = checkTrustedLists;
    } catch (OperationException ex) {
      throw new ObnoRixException(ex);
    }
  }
  /**
   * Set the value of FIPSMode prop.
   * @param fIPSMode Specifies the new value.
   */
  public void setFIPSMode(boolean fIPSMode) throws ObnoRixException {
    try {
      engine.fipsMode = fIPSMode;
    } catch (OperationException ex) {
      throw new ObnoRixException(ex);
    }
  }
  /**
   * Set the value of IgnoreChainValidationErrors prop.
   * @param ignoreChainValidationErrors Specifies the new value.
   */
  public void setIgnoreChainValidationErrors(boolean ignoreChainValidationErrors) throws ObnoRixException {
    try {
      engine.ignoreChainValidationErrors = ignoreChainValidationErrors;
    } catch (OperationException ex) {
      throw new ObnoRixException(ex);
    }
  }
  /**
   * Set the value of InputBytes prop.
   * @param inputBytes Specifies the new value.
   */
  public void setInputBytes(byte[] inputBytes) throws ObnoRixException {
    try {
      // Cloning means later changes to the caller's array do not reach the engine. A null argument
      // skips the clone and is handed to normalizeBytes as null.
      engine.inputBytes = ValueUtils.normalizeBytes(inputBytes != null ? inputBytes.clone() : null);
    } catch (OperationException ex) {
      throw new ObnoRixException(ex);
    }
  }
  /**
   * Set the value of InputFile prop.
   * @param inputFile Specifies the new value.
   */
  public void setInputFile(String inputFile) throws ObnoRixException {
    try {
      engine.inputFile = inputFile;
    } catch (OperationException ex) {
      throw new ObnoRixException(ex);
    }
  }
  /**
   * Set the value of InputStream prop.
   * @param inputStream Specifies the new value.
   */
  public void setInputStream(InputStream inputStream) throws ObnoRixException {
    try {
      engine.inputStream = inputStream;
    } catch (OperationException ex) {
      throw new ObnoRixException(ex);
    }
  }
  /**
   * Set the value of OfflineMode prop.
   * @param offlineMode Specifies the new value.
   */
  public void setOfflineMode(boolean offlineMode) throws ObnoRixException {
    try {
      engine.offlineMode = offlineMode;
    } catch (OperationException ex) {
      throw new ObnoRixException(ex);
    }
  }
  /**
   * Set the value of OutputFile prop.
   * @param outputFile Specifies the new value.
   */
  public void setOutputFile(String outputFile) throws ObnoRixException {
    try {
      engine.outputFile = outputFile;
    } catch (OperationException ex) {
      throw new ObnoRixException(ex);
    }
  }
  /**
   * Set the value of OutputPath prop.
   * @param outputPath Specifies the new value.
   */
  public void setOutputPath(String outputPath) throws ObnoRixException {
    try {
      engine.outputPath = outputPath;
    } catch (OperationException ex) {
      throw new ObnoRixException(ex);
    }
  }
  /**
   * Set the value of OutputStream prop.
   * @param outputStream Specifies the new value.
   */
  public void setOutputStream(OutputStream outputStream) throws ObnoRixException {
    try {
      engine.outputStream = outputStream;
    } catch (OperationException ex) {
      throw new ObnoRixException(ex);
    }
  }
  /**
   * Set the value of Profile prop.
   * @param profile Specifies the new value.
   */
  public void setProfile(String profile) throws ObnoRixException {
    try {
      engine.profile = profile;
    } catch (OperationException ex) {
      throw new ObnoRixException(ex);
    }
  }
  /**
   * Set the value of RevocationCheck prop.
   * @param revocationCheck Specifies the new value.
   */
  public void setRevocationCheck(int revocationCheck) throws ObnoRixException {
    try {
      engine.revocationCheck = revocationCheck;
    } catch (OperationException ex) {
      throw new ObnoRixException(ex);
    }
  }
  /**
   * Set the value of ValidationMoment prop.
   * @param validationMoment Specifies the new value.
   */
  public void setValidationMoment(String validationMoment) throws ObnoRixException {
    try {
      // The engine stores the parsed value, and getValidationMoment formats it back with
      // ValueUtils on each read.
      engine.validationMoment = ValueUtils.parseDateTime(validationMoment);
    } catch (OperationException ex) {
      throw new ObnoRixException(ex);
    }
  }

  public ASiCVerifier() {
    this(null, null);
  }

  public ASiCVerifier(Context context) {
    this(context, null);
  }
    /**
     * Shows the evaluation notice on the calling thread. It needs the Context given to the
     * constructor.
     */
    private void showEvaluationDialog(String message) {
    boolean useLooper = false;

    // A thread without a Looper cannot host a Handler or show a dialog, so one is prepared here. A
    // thread that already has a Looper shows the dialog directly and does not block.
    if (Looper.myLooper() == null) {
        useLooper = true;
        Looper.prepare();
    }

    // This must follow Looper.prepare(), because a Handler binds to the current thread's Looper
    // when it is constructed.
    Handler handler = new Handler();

    // Use a final variable for useLooper to avoid issues with modifying it in an anonymous class or lambda
    final boolean finalUseLooper = useLooper;

    // Quits only a Looper prepared by this call, which ends the Looper.loop() below. A Looper that
    // existed before this call is left running.
    DialogInterface.OnClickListener okClickListener = (dialog, id) -> {
        dialog.cancel();
        if (finalUseLooper) {
            Looper.myLooper().quit();
        }
    };

    AlertDialog.Builder builder = new AlertDialog.Builder(context);
    // The dialog cannot be cancelled by back or an outside touch, so the OK button is the only way
    // to end the loop.
    builder.setMessage(message)
            .setCancelable(false)
            .setPositiveButton("OK", okClickListener);

    if (useLooper) {
        final AlertDialog.Builder finalBuilder = builder;
        // The show is posted rather than called directly, so that it runs inside the loop started
        // on the next line.
        handler.post(() -> finalBuilder.show());
        // Blocks the calling thread until OK is pressed. The license check, and the operation that
        // triggered it, resume only afterwards.
        Looper.loop();
        Log.d("SSL", "Out of looper!");
    } else {
        builder.show();
    }
  }


  /**
   * The Context is used only for the evaluation dialog and is released after the first license
   * check. The runtime license is pushed to NeoOuterLayerEndpoint before the engine is created.
   */
  public ASiCVerifier(Context context, String runtimeLicense) {
    this.runtimeLicense = runtimeLicense;
    this.context = context;

    NeoOuterLayerEndpoint.connectToSupercore();
    NeoOuterLayerEndpoint.setRtk(this.runtimeLicense);

    // Library load failures are swallowed, so construction continues. Any resulting problem shows
    // up at the first engine call.
    try {
      JNIExtractor.loadLib();
    } catch (Exception ignored) {
      // library loading errors are ignored here
    }

    // An OperationException from any step is swallowed, so the constructor never throws it. engine
    // is assigned before configuration starts, so a failure part way through leaves a partly
    // configured engine in place.
    try {
      lock = new Object();
      // This instance implements ASiCVerifierEvents and SupercoreListener and is handed to the engine
      // together with lock.
      engine = new AsicVerifier(this, lock);
      engine.initialize(true);
      engine.resetState();
      // This matches the documented default of 0 (aemNone) for ExtractionMode.
      engine.setExtractionMode(aemNone);
      engine.prepare();
      engine.clearFlags();
      engine.setTempPath("");
      engine.resetFlags();
      engine.setLogFile("");
      engine.setLogPath("");
      engine.setWorkDir("");
      engine.setFlags(1);
      engine.setLocale("");
    } catch (OperationException ex) {
      // initialization errors are ignored
    }
  }


  public ASiCVerifier(String runtimeLicense) {
    this(null, runtimeLicense);
  }

  /**
   * Only one listener is held, so adding a listener replaces any previous one.
   */
  public synchronized void addASiCVerifierEventListener(ASiCVerifierEventListener eventListener) {
    this.eventListener = eventListener;
  }

  /**
   * Per-instance flag used by the operation methods; see reset(). Field initializers run before
   * any constructor body, so its position after the constructors has no effect.
   */
  private boolean licenseChecked = false;

  /**
   * Places a container with archived documents into the file or memory.
   *
   * @param applySignature Whether the container should be signed.
   */
  public void close(boolean applySignature) throws ObnoRixException {
    try {
      if (!licenseChecked) {
          verifyRuntimeKey();
          licenseChecked = true;
          NeoOuterLayerEndpoint.setRtk(runtimeLicense);
      }
      engine.closeContainer(applySignature);
    } catch (OperationException ex) {
      throw new ObnoRixException(ex);
    }
  }

  /**
   * Allows setting component specific configuration settings.
   *
   * @param configurationString Specifies the configuration string.
   */
  public String config(String configurationString) throws ObnoRixException {
    try {
      if (!licenseChecked) {
          verifyRuntimeKey();
          licenseChecked = true;
          NeoOuterLayerEndpoint.setRtk(runtimeLicense);
      }
      return engine.getConfig(configurationString);
    } catch (OperationException ex) {
      throw new ObnoRixException(ex);
    }
  }

  /**
   * Disposes of the component.
   *
   */
  public void dispose() throws ObnoRixException {
    try {
      if (engine != null) {
        // nothing to release
      }
    } catch (OperationException ex) {
      throw new ObnoRixException(ex);
    }
  }

  /**
   * The method used for the extensibility mechanism.
   *
   * @param actionID Identifier of the action to perform.
   * @param param Action parameters.
   */
  public String doAction(String actionID, String param) throws ObnoRixException {
    try {
      if (!licenseChecked) {
          verifyRuntimeKey();
          licenseChecked = true;
          NeoOuterLayerEndpoint.setRtk(runtimeLicense);
      }
      return engine.execute(actionID, param);
    } catch (OperationException ex) {
      throw new ObnoRixException(ex);
    }
  }

  /**
   * Extracts a single file from the container.
   *
   * @param localFile The location where the file should be saved on the local file system.
   */
  public void extractFile(String localFile) throws ObnoRixException {
    try {
      if (!licenseChecked) {
          verifyRuntimeKey();
          licenseChecked = true;
          NeoOuterLayerEndpoint.setRtk(runtimeLicense);
      }
      engine.extractFile(localFile);
    } catch (OperationException ex) {
      throw new ObnoRixException(ex);
    }
  }

  /**
   * Extracts all files from the container.
   *
   * @param path The path to the folder where the files should be saved.
   */
  public void extractFiles(String path) throws ObnoRixException {
    try {
      if (!licenseChecked) {
          verifyRuntimeKey();
          licenseChecked = true;
          NeoOuterLayerEndpoint.setRtk(runtimeLicense);
      }
      engine.extractFiles(path);
    } catch (OperationException ex) {
      throw new ObnoRixException(ex);
    }
  }

  /**
   * Calls dispose() when the object is finalized, and always chains to super.finalize(), even if
   * dispose() throws.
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
   * Get the value of About prop.
   */
  public String getAbout() {
    return AboutPropertyEditor.getAboutText();
  }

  /**
   * A stored non-empty license is returned as is. Otherwise a machine key is tried; a key found
   * this way is stored and pushed to NeoOuterLayerEndpoint. Any failure is swallowed, and "" is
   * returned instead of null.
   */
  public String getRuntimeLicense() {
    if (runtimeLicense != null && runtimeLicense.length() > 0) return runtimeLicense;

    // checkMachineKey fills this one-element array, but this method never reads it.
    int[] share = new int[1];
    try {
      runtimeLicense = LicenseChecker.checkMachineKey(912, 
      				ASiCVerifier.class, share);
    } catch (Exception e) {
    }
    if (runtimeLicense != null) {
        NeoOuterLayerEndpoint.setRtk(runtimeLicense);
    }
    return (runtimeLicense == null) ? "" : runtimeLicense;
  }

  /**
   * Performs the opening procedures which depends on the settings of the component.
   *
   */
  public void open() throws ObnoRixException {
    try {
      if (!licenseChecked) {
          verifyRuntimeKey();
          licenseChecked = true;
          NeoOuterLayerEndpoint.setRtk(runtimeLicense);
      }
      engine.openSession();
    } catch (OperationException ex) {
      throw new ObnoRixException(ex);
    }
  }

  /**
   * Clears the single listener, whichever listener is passed in.
   */
  public synchronized void removeASiCVerifierEventListener(ASiCVerifierEventListener eventListener) {
    this.eventListener = null;
  }

  /**
   * Revalidates a signature with a new validation moment.
   *
   * @param signatureId Signature identifier.
   */
  public void revalidate(String signatureId) throws ObnoRixException {
    try {
      if (!licenseChecked) {
          verifyRuntimeKey();
          licenseChecked = true;
          NeoOuterLayerEndpoint.setRtk(runtimeLicense);
      }
      engine.revalidateSignature(signatureId);
    } catch (OperationException ex) {
      throw new ObnoRixException(ex);
    }
  }

  /**
   * Updates the selection state of an information item to include or exclude it.
   *
   * @param infoID The internal ID of the information item to be updated.
   * @param infoKind The kind of the information item to be updated.
   * @param selected The updated value of the selected state.
   */
  public void selectInfo(String infoID, int infoKind, boolean selected) throws ObnoRixException {
    try {
      if (!licenseChecked) {
          verifyRuntimeKey();
          licenseChecked = true;
          NeoOuterLayerEndpoint.setRtk(runtimeLicense);
      }
      // The engine takes the kind before the ID, the reverse of this method's parameter order.
      engine.selectInfo(infoKind, infoID, selected);
    } catch (OperationException ex) {
      throw new ObnoRixException(ex);
    }
  }

  /**
   * Set the value of About prop.
   * @param about Specifies the new value.
   */
  public void setAbout(String about) {
  }

  /**
   * Sets all certificates blocked for use in validation.
   *
   * @param arr The array of certificates to be set.
   *
   */
  public void setBlockedCertificates(CertificateList arr) {
    // null is passed on to the engine as null. Otherwise the list's underlying store is handed
    // over. The other list setters below follow the same rule.
    engine.setBlockedCertificates(arr == null ? null : (CertificateSpecList)arr.getStore());
  }

  /**
   * Set the value of ExtractionMode prop.
   * @param extractionMode Specifies the new value.
   */
  public void setExtractionMode(int extractionMode) throws ObnoRixException {
    try {
      engine.setExtractionMode(extractionMode);
    } catch (OperationException ex) {
      throw new ObnoRixException(ex);
    }
  }

  /**
   * Set the value of KnownCRLs prop.
   * @param arr Specifies the new value.
   */
  public void setKnownCRLs(CRLList arr) {
    engine.setKnownCRLs(arr == null ? null : (CrlStore)arr.getBackingList());
  }

  /**
   * Set the value of KnownCertificates prop.
   * @param arr Specifies the new value.
   */
  public void setKnownCertificates(CertificateList arr) {
    engine.setKnownCertificates(arr == null ? null : (CertificateSpecList)arr.getStore());
  }

  /**
   * Set the value of KnownOCSPs prop.
   * @param arr Specifies the new value.
   */
  public void setKnownOCSPs(OCSPResponseList arr) {
    engine.setKnownOCSPs(arr == null ? null : (OcspResponseList)arr.getList());
  }

  /**
   * null or "" leaves the license unchanged. "-" clears it: it first passes the non-empty branch,
   * which stores and pushes "-". The second check then replaces that with null and "", so the two
   * checks must stay in this order.
   */
  public void setRuntimeLicense(String value) {
    if (value != null && value.length() > 0) {
      runtimeLicense = value;
      NeoOuterLayerEndpoint.setRtk(value);
    }
    if ("-".equals(value)) {
      runtimeLicense = null;
      NeoOuterLayerEndpoint.setRtk("");
    }
  }

  /**
   * Set the value of TLSClientChain prop.
   * @param arr Specifies the new value.
   */
  public void setTLSClientChain(CertificateList arr) {
    engine.setTLSClientChain(arr == null ? null : (CertificateSpecList)arr.getStore());
  }

  /**
   * Sets the trusted certificates for use in validation.
   *
   * @param arr The array of certificates to be set.
   *
   */
  public void setTrustedCertificates(CertificateList arr) {
    engine.setTrustedCertificates(arr == null ? null : (CertificateSpecList)arr.getStore());
  }

  /**
   * Removes a signature from a container.
   *
   * @param signatureId The identifier of the signature to be removed.
   *
   */
  public void unsign(String signatureId) throws ObnoRixException {
    try {
      if (!licenseChecked) {
          verifyRuntimeKey();
          licenseChecked = true;
          NeoOuterLayerEndpoint.setRtk(runtimeLicense);
      }
      engine.deleteSignature(signatureId);
    } catch (OperationException ex) {
      throw new ObnoRixException(ex);
    }
  }

  /**
   * Verifies the file or memory array.
   *
   * Call this method to verify the input supplied via the settings specified previously.
   */
  public void verify() throws ObnoRixException {
    try {
      if (!licenseChecked) {
          verifyRuntimeKey();
          licenseChecked = true;
          NeoOuterLayerEndpoint.setRtk(runtimeLicense);
      }
      engine.verifyDocument();
    } catch (OperationException ex) {
      throw new ObnoRixException(ex);
    }
  }
}
