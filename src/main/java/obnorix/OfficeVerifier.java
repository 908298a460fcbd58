/*
 * Wraps a signature engine for office documents behind a component-style API that loads a
 * document, checks its signatures and timestamps, and can remove signatures. The getters and
 * setters read and write engine fields directly. The operations open, verify, revalidate,
 * selectInfo, unsign, close, reset, config and doAction first run a one-time runtime-key check,
 * then delegate to the engine and rethrow engine OperationExceptions as ObnoRixException. The
 * engine calls back through the fire methods: each copies its arguments into an event object,
 * hands it to the single registered listener, and copies any editable fields back into the
 * caller's one-element arrays. A constructor must run first, since it connects the endpoint, loads
 * the native library, and builds and configures the engine.
 */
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

import app.signing.ProxySettingsData;
import app.signing.CertificateSpecList;
import app.signing.CrlStore;
import app.signing.DocumentLoadedListener;
import app.signing.LicenseChecker;
import app.signing.NetworkSettings;
import app.signing.OcspResponseList;
import app.signing.OfficeDocs;
import app.signing.OfficeSignatureHandler;
import app.signing.OperationException;
import app.signing.OfficeSignatureStore;
import app.signing.SslConfigBase;
import app.signing.SupercoreListener;
import app.signing.ValueUtils;

/** 
The OfficeVerifier component processes signatures in Word, Excel and PowerPoint documents and is capable of verifying existing signatures as well as removing them if needed.
*/
public class OfficeVerifier implements Serializable, DocumentLoadedListener, SupercoreListener  {
  
  
  /**
  None
  */
  public static final int crcNone = 0;

  /**
  Choose revocation check automatically
  */
  public static final int crcAuto = 1;

  /**
  All CRLs
  */
  public static final int crcAllCRL = 2;

  /**
  All OCSPs
  */
  public static final int crcAllOCSP = 3;

  /**
  All CRLs and OCSPs
  */
  public static final int crcAllCRLAndOCSP = 4;

  /**
  Any CRL
  */
  public static final int crcAnyCRL = 5;

  /**
  Any OCSP
  */
  public static final int crcAnyOCSP = 6;

  /**
  Any CRL or any OCSP
  */
  public static final int crcAnyCRLOrOCSP = 7;

  /**
  Any OCSP or any CRL
  */
  public static final int crcAnyOCSPOrCRL = 8;
  
  /**
  Unknown format (error)
  */
  public static final int odfUnknown = 0;

  /**
  Binary Office document
  */
  public static final int odfBinary = 1;

  /**
  OpenXML format
  */
  public static final int odfOpenXML = 2;

  /**
  OpenXPS document
  */
  public static final int odfOpenXPS = 3;

  /**
  OpenDocument/ODF format
  */
  public static final int odfOpenDocument = 4;
  
  private transient String licenseCache = null;
  
  /**
   * Engine that holds the document state and does the signature work. Every getter, setter and
   * operation here dereferences it, so it has to be built by the constructor before any other
   * call.
   */
  private OfficeSignatureHandler engine = null;
	/**
	 * Created in the constructor and handed to the engine together with this instance.
	 */
	private Object lock = null;
	// Event handlers
	private transient OfficeVerifierEventListener eventListener = null;

  /**
   * Becomes true after the first licensed operation passes the key check, or when the evaluation
   * branch is taken. From then on, operations skip the check.
   */
  private boolean licensed = false;
  /**
   * Passed to the key check and pushed to the endpoint through setRtk. When it is null or empty,
   * getRuntimeLicense falls back to the machine key.
   */
  private String runtimeLicense;
  /**
   * Used only to build the evaluation dialog. validateLicense clears it after the first check
   * whatever the outcome, so the dialog can appear at most once per instance.
   */
  private Context context;

  /**
   * No context is given, so a rejected key here can only be rethrown and never shows the dialog.
   */
  public OfficeVerifier() {
  	this(null, null);
  }

  private void validateLicense() {
    try {
      // The check is keyed by 812 and this class. A rejected key surfaces as a RuntimeException.
      LicenseChecker.checkRuntimeKey(812, OfficeVerifier.class, this.runtimeLicense);
    } catch (RuntimeException e) {
      Log.e("ObnoRix 2024", e.getMessage());
      // The dialog is shown only when a context exists and the message contains neither "code: N"
      // nor "code: O". Every other failure propagates to the licensed operation's caller. For
      // example, with a null context any rejection is rethrown.
      if (context != null && (!e.getMessage().contains("code: N") && !e.getMessage().contains("code: O"))) {
        showEvaluationDialog("ObnoRix 2024 (OfficeVerifier component).\r\nThis application uses an evaluation version of the component. You may test it for a period of 30 days as specified in the Licensing Agreement.  Further use requires a license.  For more information, please visit www.vendor.example.");
        // Marks the instance licensed right away, so the evaluation path is taken once. The caller
        // sets the flag again after a normal return.
        licensed = true;
      } else
        throw e;
    } finally {
      // Runs on every exit, so the context is dropped even when the exception propagates.
      context = null;
    }
  }


/**
Closes the opened document.
 */
public void close(boolean updateZipArchive) throws ObnoRixException {
      // Ends editing through the engine and passes updateZipArchive through unchanged. Engine
      // failures come back wrapped in ObnoRixException.
      try {
        // This is the guard shared by all the licensed operations. On first use it checks the key,
        // marks the instance licensed and pushes the key to the endpoint. If the check throws, the
        // flag stays false and the next call checks again.
        if (!licensed) {
          validateLicense();
          licensed = true;
          NeoOuterLayerEndpoint.setRtk(runtimeLicense);
        }
        // This is the engine's end-of-edit step; it runs only after the guard has passed.
        this.engine.endEdit(updateZipArchive);        
                                                            
      } catch (OperationException ex) {
				throw new ObnoRixException(ex);
			}
}
	
  /**
   * defaultAction is an in-out one-element array. The listener may change ev.action, and that
   * value is handed back to the engine. With no listener, the engine's default is left untouched.
   */
  @Override
  public void fireChainElementDownload(int kind, String certRDN, String CACertRDN, String location, int[] defaultAction) {
    if (eventListener != null) {
      OfficeVerifierChainElementDownloadEvent ev = new OfficeVerifierChainElementDownloadEvent(this);
      ev.kind = kind;
      ev.certRDN = certRDN;
      ev.CACertRDN = CACertRDN;
      ev.location = location;
      ev.action = defaultAction[0];
			try {
				eventListener.chainElementDownload(ev);
			} catch (Throwable ex) {
				// Every Throwable from the listener, Errors included, is caught so it never
				// unwinds into the engine. It is wrapped in an OperationException, sent to the
				// listener's error callback with its code and message, and recorded on the engine.
				OperationException oe = new OperationException(ex, a_2.a(ex, new StringBuilder("An unhandled error occurred in the ChainElementDownload event handler: ")));
				OfficeVerifierErrorEvent ee = new OfficeVerifierErrorEvent(this);
				ee.errorCode = oe.code;
				ee.description = oe.getMessage();
				eventListener.error(ee);
				engine.recordException(oe);
			}
			// Written back even when the handler threw, so a change made before the throw still
			// reaches the engine.
			defaultAction[0] = ev.action;
    }
  }

  @Override
  public void fireChainElementNeeded(int kind, String certRDN, String CACertRDN) {
    if (eventListener != null) {
      OfficeVerifierChainElementNeededEvent ev = new OfficeVerifierChainElementNeededEvent(this);
      ev.kind = kind;
      ev.certRDN = certRDN;
      ev.CACertRDN = CACertRDN;
			try {
				eventListener.chainElementNeeded(ev);
			} catch (Throwable ex) {
				OperationException oe = new OperationException(ex, a_2.a(ex, new StringBuilder("An unhandled error occurred in the ChainElementNeeded event handler: ")));
				OfficeVerifierErrorEvent ee = new OfficeVerifierErrorEvent(this);
				ee.errorCode = oe.code;
				ee.description = oe.getMessage();
				eventListener.error(ee);
				engine.recordException(oe);
			}
    }
  }

  @Override
  public void fireChainElementStore(int kind, byte[] body, String[] URI) {
    if (eventListener != null) {
      OfficeVerifierChainElementStoreEvent ev = new OfficeVerifierChainElementStoreEvent(this);
      ev.kind = kind;
      ev.body = body;
      ev.URI = URI[0];
			try {
				eventListener.chainElementStore(ev);
			} catch (Throwable ex) {
				OperationException oe = new OperationException(ex, a_2.a(ex, new StringBuilder("An unhandled error occurred in the ChainElementStore event handler: ")));
				OfficeVerifierErrorEvent ee = new OfficeVerifierErrorEvent(this);
				ee.errorCode = oe.code;
				ee.description = oe.getMessage();
				eventListener.error(ee);
				engine.recordException(oe);
			}
			URI[0] = ev.URI;
    }
  }

  @Override
  public void fireChainValidated(int signatureIndex, String signatureID, String subjectRDN, int validationResult, int validationDetails, boolean[] cancel) {
    if (eventListener != null) {
      OfficeVerifierChainValidatedEvent ev = new OfficeVerifierChainValidatedEvent(this);
      ev.index = signatureIndex;
      ev.entityLabel = signatureID;
      ev.subjectRDN = subjectRDN;
      ev.validationResult = validationResult;
      ev.validationDetails = validationDetails;
      ev.cancel = cancel[0];
			try {
				eventListener.chainValidated(ev);
			} catch (Throwable ex) {
				OperationException oe = new OperationException(ex, a_2.a(ex, new StringBuilder("An unhandled error occurred in the ChainValidated event handler: ")));
				OfficeVerifierErrorEvent ee = new OfficeVerifierErrorEvent(this);
				ee.errorCode = oe.code;
				ee.description = oe.getMessage();
				eventListener.error(ee);
				engine.recordException(oe);
			}
			cancel[0] = ev.cancel;
    }
  }

  @Override
  public void fireChainValidationProgress(String eventId, String certRDN, String CACertRDN, int[] action) {
    if (eventListener != null) {
      OfficeVerifierChainValidationProgressEvent ev = new OfficeVerifierChainValidationProgressEvent(this);
      ev.eventKind = eventId;
      ev.certRDN = certRDN;
      ev.CACertRDN = CACertRDN;
      ev.action = action[0];
			try {
				eventListener.chainValidationProgress(ev);
			} catch (Throwable ex) {
				OperationException oe = new OperationException(ex, a_2.a(ex, new StringBuilder("An unhandled error occurred in the ChainValidationProgress event handler: ")));
				OfficeVerifierErrorEvent ee = new OfficeVerifierErrorEvent(this);
				ee.errorCode = oe.code;
				ee.description = oe.getMessage();
				eventListener.error(ee);
				engine.recordException(oe);
			}
			action[0] = ev.action;
    }
  }

  @Override
  public void fireDocumentLoaded(boolean[] cancel) {
    if (eventListener != null) {
      OfficeVerifierDocumentLoadedEvent ev = new OfficeVerifierDocumentLoadedEvent(this);
      ev.cancel = cancel[0];
			try {
				eventListener.documentLoaded(ev);
			} catch (Throwable ex) {
				OperationException oe = new OperationException(ex, a_2.a(ex, new StringBuilder("An unhandled error occurred in the DocumentLoaded event handler: ")));
				OfficeVerifierErrorEvent ee = new OfficeVerifierErrorEvent(this);
				ee.errorCode = oe.code;
				ee.description = oe.getMessage();
				eventListener.error(ee);
				engine.recordException(oe);
			}
			cancel[0] = ev.cancel;
    }
  }

  @Override
  public void fireError(int errorCode, String description) {
    if (eventListener != null) {
      OfficeVerifierErrorEvent ev = new OfficeVerifierErrorEvent(this);
      ev.errorCode = errorCode;
      ev.description = description;
			try {
				eventListener.error(ev);
			} catch (Throwable ex) {
				OperationException oe = new OperationException(ex, a_2.a(ex, new StringBuilder("An unhandled error occurred in the Error event handler: ")));
				engine.recordException(oe);
			}
    }
  }

  @Override
  public void fireNotification(String eventID, String eventParam) {
    if (eventListener != null) {
      OfficeVerifierNotificationEvent ev = new OfficeVerifierNotificationEvent(this);
      ev.eventID = eventID;
      ev.eventParam = eventParam;
			try {
				eventListener.notification(ev);
			} catch (Throwable ex) {
				OperationException oe = new OperationException(ex, a_2.a(ex, new StringBuilder("An unhandled error occurred in the Notification event handler: ")));
				OfficeVerifierErrorEvent ee = new OfficeVerifierErrorEvent(this);
				ee.errorCode = oe.code;
				ee.description = oe.getMessage();
				eventListener.error(ee);
				engine.recordException(oe);
			}
    }
  }

  @Override
  public void fireSignatureFound(int index, String signatureID, String certRDN, byte[] certSerial, byte[] certSubjectKeyID, boolean certFound, boolean[] validateSignature, boolean[] validateChain) {
    if (eventListener != null) {
      OfficeVerifierSignatureFoundEvent ev = new OfficeVerifierSignatureFoundEvent(this);
      ev.index = index;
      ev.entityLabel = signatureID;
      ev.issuerRDN = certRDN;
      ev.serialNumber = certSerial;
      ev.subjectKeyID = certSubjectKeyID;
      ev.certFound = certFound;
      ev.validateSignature = validateSignature[0];
      ev.validateChain = validateChain[0];
			try {
				eventListener.signatureFound(ev);
			} catch (Throwable ex) {
				OperationException oe = new OperationException(ex, a_2.a(ex, new StringBuilder("An unhandled error occurred in the SignatureFound event handler: ")));
				OfficeVerifierErrorEvent ee = new OfficeVerifierErrorEvent(this);
				ee.errorCode = oe.code;
				ee.description = oe.getMessage();
				eventListener.error(ee);
				engine.recordException(oe);
			}
			validateSignature[0] = ev.validateSignature;
			validateChain[0] = ev.validateChain;
    }
  }

  @Override
  public void fireSignatureValidated(int index, String signatureID, String certRDN, byte[] certSerial, byte[] certSubjectKeyID, int validationResult, boolean[] cancel) {
    if (eventListener != null) {
      OfficeVerifierSignatureValidatedEvent ev = new OfficeVerifierSignatureValidatedEvent(this);
      ev.index = index;
      ev.entityLabel = signatureID;
      ev.issuerRDN = certRDN;
      ev.serialNumber = certSerial;
      ev.subjectKeyID = certSubjectKeyID;
      ev.validationResult = validationResult;
      ev.cancel = cancel[0];
			try {
				eventListener.signatureValidated(ev);
			} catch (Throwable ex) {
				OperationException oe = new OperationException(ex, a_2.a(ex, new StringBuilder("An unhandled error occurred in the SignatureValidated event handler: ")));
				OfficeVerifierErrorEvent ee = new OfficeVerifierErrorEvent(this);
				ee.errorCode = oe.code;
				ee.description = oe.getMessage();
				eventListener.error(ee);
				engine.recordException(oe);
			}
			cancel[0] = ev.cancel;
    }
  }

  @Override
  public void fireSupercoreIntercept(int opId, String id, Object obj) {
    if (eventListener != null) {
      OfficeVerifierSupercoreInterceptEvent ev = new OfficeVerifierSupercoreInterceptEvent(this);
      ev.opId = opId;
      ev.id = id;
      ev.obj = obj;
			try {
				eventListener.supercoreIntercept(ev);
			} catch (Throwable ex) {
				OperationException oe = new OperationException(ex, a_2.a(ex, new StringBuilder("An unhandled error occurred in the SupercoreIntercept event handler: ")));
				OfficeVerifierErrorEvent ee = new OfficeVerifierErrorEvent(this);
				ee.errorCode = oe.code;
				ee.description = oe.getMessage();
				eventListener.error(ee);
				engine.recordException(oe);
			}
    }
  }

  @Override
  public void fireTLSCertNeeded(String serverHost, String serverDN) {
    if (eventListener != null) {
      OfficeVerifierTLSCertNeededEvent ev = new OfficeVerifierTLSCertNeededEvent(this);
      ev.host = serverHost;
      ev.CANames = serverDN;
			try {
				eventListener.TLSCertNeeded(ev);
			} catch (Throwable ex) {
				OperationException oe = new OperationException(ex, a_2.a(ex, new StringBuilder("An unhandled error occurred in the TLSCertNeeded event handler: ")));
				OfficeVerifierErrorEvent ee = new OfficeVerifierErrorEvent(this);
				ee.errorCode = oe.code;
				ee.description = oe.getMessage();
				eventListener.error(ee);
				engine.recordException(oe);
			}
    }
  }

  @Override
  public void fireTLSCertValidate(String serverHost, String serverIP, boolean[] accept) {
    if (eventListener != null) {
      OfficeVerifierTLSCertValidateEvent ev = new OfficeVerifierTLSCertValidateEvent(this);
      ev.serverHost = serverHost;
      ev.serverIP = serverIP;
      ev.accept = accept[0];
			try {
				eventListener.TLSCertValidate(ev);
			} catch (Throwable ex) {
				OperationException oe = new OperationException(ex, a_2.a(ex, new StringBuilder("An unhandled error occurred in the TLSCertValidate event handler: ")));
				OfficeVerifierErrorEvent ee = new OfficeVerifierErrorEvent(this);
				ee.errorCode = oe.code;
				ee.description = oe.getMessage();
				eventListener.error(ee);
				engine.recordException(oe);
			}
			accept[0] = ev.accept;
    }
  }

  @Override
  public void fireTLSEstablished(String serverHost, String version, String ciphersuite, byte[] sessionId, boolean[] abort) {
    if (eventListener != null) {
      OfficeVerifierTLSEstablishedEvent ev = new OfficeVerifierTLSEstablishedEvent(this);
      ev.host = serverHost;
      ev.version = version;
      ev.ciphersuite = ciphersuite;
      ev.connectionId = sessionId;
      ev.abort = abort[0];
			try {
				eventListener.TLSEstablished(ev);
			} catch (Throwable ex) {
				OperationException oe = new OperationException(ex, a_2.a(ex, new StringBuilder("An unhandled error occurred in the TLSEstablished event handler: ")));
				OfficeVerifierErrorEvent ee = new OfficeVerifierErrorEvent(this);
				ee.errorCode = oe.code;
				ee.description = oe.getMessage();
				eventListener.error(ee);
				engine.recordException(oe);
			}
			abort[0] = ev.abort;
    }
  }

  @Override
  public void fireTLSHandshake(String host, boolean[] abort) {
    if (eventListener != null) {
      OfficeVerifierTLSHandshakeEvent ev = new OfficeVerifierTLSHandshakeEvent(this);
      ev.host = host;
      ev.abort = abort[0];
			try {
				eventListener.TLSHandshake(ev);
			} catch (Throwable ex) {
				OperationException oe = new OperationException(ex, a_2.a(ex, new StringBuilder("An unhandled error occurred in the TLSHandshake event handler: ")));
				OfficeVerifierErrorEvent ee = new OfficeVerifierErrorEvent(this);
				ee.errorCode = oe.code;
				ee.description = oe.getMessage();
				eventListener.error(ee);
				engine.recordException(oe);
			}
			abort[0] = ev.abort;
    }
  }

  @Override
  public void fireTLSShutdown(String serverHost) {
    if (eventListener != null) {
      OfficeVerifierTLSShutdownEvent ev = new OfficeVerifierTLSShutdownEvent(this);
      ev.host = serverHost;
			try {
				eventListener.TLSShutdown(ev);
			} catch (Throwable ex) {
				OperationException oe = new OperationException(ex, a_2.a(ex, new StringBuilder("An unhandled error occurred in the TLSShutdown event handler: ")));
				OfficeVerifierErrorEvent ee = new OfficeVerifierErrorEvent(this);
				ee.errorCode = oe.code;
				ee.description = oe.getMessage();
				eventListener.error(ee);
				engine.recordException(oe);
			}
    }
  }

  @Override
  public void fireTimestampFound(int index, String timestampID, String certRDN, byte[] certSerial, byte[] certSubjectKeyID, boolean certFound, boolean[] validateTimestamp, boolean[] validateChain) {
    if (eventListener != null) {
      OfficeVerifierTimestampFoundEvent ev = new OfficeVerifierTimestampFoundEvent(this);
      ev.index = index;
      ev.entityLabel = timestampID;
      ev.issuerRDN = certRDN;
      ev.serialNumber = certSerial;
      ev.subjectKeyID = certSubjectKeyID;
      ev.certFound = certFound;
      ev.validateTimestamp = validateTimestamp[0];
      ev.validateChain = validateChain[0];
			try {
				eventListener.timestampFound(ev);
			} catch (Throwable ex) {
				OperationException oe = new OperationException(ex, a_2.a(ex, new StringBuilder("An unhandled error occurred in the TimestampFound event handler: ")));
				OfficeVerifierErrorEvent ee = new OfficeVerifierErrorEvent(this);
				ee.errorCode = oe.code;
				ee.description = oe.getMessage();
				eventListener.error(ee);
				engine.recordException(oe);
			}
			validateTimestamp[0] = ev.validateTimestamp;
			validateChain[0] = ev.validateChain;
    }
  }

  @Override
  public void fireTimestampValidated(int index, String timestampID, String certRDN, byte[] certSerial, byte[] certSubjectKeyID, String timestamp, int validationResult, int chainValidationResult, int chainValidationDetails, boolean[] cancel) {
    if (eventListener != null) {
      OfficeVerifierTimestampValidatedEvent ev = new OfficeVerifierTimestampValidatedEvent(this);
      ev.index = index;
      ev.entityLabel = timestampID;
      ev.issuerRDN = certRDN;
      ev.serialNumber = certSerial;
      ev.subjectKeyID = certSubjectKeyID;
      ev.time = timestamp;
      ev.validationResult = validationResult;
      ev.chainValidationResult = chainValidationResult;
      ev.chainValidationDetails = chainValidationDetails;
      ev.cancel = cancel[0];
			try {
				eventListener.timestampValidated(ev);
			} catch (Throwable ex) {
				OperationException oe = new OperationException(ex, a_2.a(ex, new StringBuilder("An unhandled error occurred in the TimestampValidated event handler: ")));
				OfficeVerifierErrorEvent ee = new OfficeVerifierErrorEvent(this);
				ee.errorCode = oe.code;
				ee.description = oe.getMessage();
				eventListener.error(ee);
				engine.recordException(oe);
			}
			cancel[0] = ev.cancel;
    }
  }

  /**
List of blocked certificates.
 */
public CertificateList getBlockedCertificates() {
    // Each call builds a new wrapper around the engine's field. The second argument is false here
    // and true for collections such as getCertificates.
    return new CertificateList(engine.blockedCertificates, false);
}

  /**
Collection used for revocation checking.
 */
public CRLList getCRLs() {
    return new CRLList(engine.crls, true);
}

  /**
Certificates collected while processing the document.
 */
public CertificateList getCertificates() {
    return new CertificateList(engine.certificates, true);
}

  /**
Holds the actual format of the processed input document.
 */
public int getDocumentFormat() {
    // Computed from the loaded document on every call rather than stored. OfficeDocs maps
    // engine.document to an int code.
    return OfficeDocs.documentFormatCode(engine.document);
}

  /**
Holds the actual type of the processed input document.
 */
public String getDocumentType() {
    return OfficeDocs.getDocumentTypeName(engine.document);
}

  /**
In-memory image of the document to be processed.
 */
public byte[] getInputBytes() {
    // Returns the engine's array reference itself, while setInputBytes clones its argument.
    return engine.inputBytes;
}

  /**
Name of input file.
 */
public String getInputFile() {
    return engine.inputFile;
}

  /**
Provides an input stream, from which data will be read into memory.
 */
public InputStream getInputStream() {
    return engine.inputStream;
}

  /**
Known CRLs used for revocation checking.
 */
public CRLList getKnownCRLs() {
    return new CRLList(engine.knownCrls, false);
}

  /**
Collection used for automatic chain completion.
 */
public CertificateList getKnownCertificates() {
    return new CertificateList(engine.knownCertificates, false);
}

  /**
Collection used for revocation checking.
 */
public OCSPResponseList getKnownOCSPs() {
    return new OCSPResponseList(engine.knownOcsps, false);
}

  /**
Collection used for revocation checking.
 */
public OCSPResponseList getOCSPs() {
    return new OCSPResponseList(engine.ocsps, true);
}

  /**
In-memory image of the output document.
 */
public byte[] getOutputBytes() {
    return engine.outputBytes;
}

  /**
Name of output file.
 */
public String getOutputFile() {
    return engine.outputFile;
}

  /**
Provides an output stream, to which output data will be written.
 */
public OutputStream getOutputStream() {
    return engine.outputStream;
}

  /**
The configuration profile.
 */
public String getProfile() {
    return engine.profile;
}

  /**
Holds proxy configuration data.
 */
public ProxySettings getProxy() {
    // Null when the engine holds no proxy data; otherwise a new ProxySettings wrapper is built on
    // each call.
    ProxySettingsData proxy = engine.proxySettings;
    if (proxy != null) {
			return new ProxySettings(proxy);
		}
    return null;
}

  /**
Specifies the revocation check scheme to use when validating certificates.
 */
public int getRevocationCheck() {
    return engine.revocationCheck;
}

  /**
List of signatures found in the document.
 */
public OfficeSignatureList getSignatures() {
    // The cast requires engine.signatures to be an OfficeSignatureStore; any other type throws
    // ClassCastException here.
    return new OfficeSignatureList((OfficeSignatureStore) engine.signatures, true);
}

  /**
Signed document parts.
 */
public OfficeSignedPartList getSignedParts() {
    return new OfficeSignedPartList(engine.signedParts, true);
}

  /**
Holds socket settings for the component.
 */
public SocketSettings getSocketSettings() {
    // Null when the engine has no socket settings; otherwise a new wrapper is built on each call.
    NetworkSettings socket = engine.socketSettings;
    if (socket != null) {
			return new SocketSettings(socket);
		}
    return null;
}

  /**
TLS client certificate chain.
 */
public CertificateList getTLSClientChain() {
    return new CertificateList(engine.tlsClientChain, false);
}

  /**
Server certificates received during SSL/TLS negotiation.
 */
public CertificateList getTLSServerChain() {
    return new CertificateList(engine.tlsServerChain, true);
}

  /**
Holds TLS settings for connections established by this component.
 */
public TLSSettings getTLSSettings() {
    // Null when the engine has no TLS settings; otherwise a new wrapper is built on each call.
    SslConfigBase tls = engine.tlsSettings;
    if (tls != null) {
			return new TLSSettings(tls);
		}
    return null;
}

  /**
Timestamps found in the document.
 */
public TimestampInfoList getTimestamps() {
    return new TimestampInfoList(engine.timestamps, true);
}

  /**
List of trusted certificates.
 */
public CertificateList getTrustedCertificates() {
    return new CertificateList(engine.trustedCertificates, false);
}

  /**
Validation moment of the document.
 */
public String getValidationMoment() {
    // Kept on the engine as a parsed value and formatted back to a string on every read.
    return ValueUtils.formatDateTime(engine.validationMoment);
}

  /**
Indicates whether all signatures are valid.
 */
public boolean isAllSignaturesValid() {
    // Returns the engine flag as last set; it is not recomputed here.
    return engine.allSignaturesValid;
}

  /**
Tells the component to validate all the signatures as soon as the document is loaded.
 */
public boolean isAutoValidateSignatures() {
    return engine.autoValidateSignatures;
}

  /**
Whether trusted lists are checked.
 */
public boolean isCheckTrustedLists() {
    return engine.checkTrustedLists;
}

  /**
Whether FIPS mode is enabled.
 */
public boolean isFIPSMode() {
    return engine.fipsMode;
}

  /**
Whether chain validation errors are ignored.
 */
public boolean isIgnoreChainValidationErrors() {
    return engine.ignoreChainValidationErrors;
}

  /**
Switches the component to the offline mode.
 */
public boolean isOfflineMode() {
    return engine.offlineMode;
}

  /**
Loads the document into memory for future processing.
 */
public void open(boolean loadReferenced) throws ObnoRixException {
      try {
        if (!licensed) {
          validateLicense();
          licensed = true;
          NeoOuterLayerEndpoint.setRtk(runtimeLicense);
        }
        // loadReferenced is forwarded unchanged to openDocument.
        this.engine.openDocument(loadReferenced);        
                                                            
      } catch (OperationException ex) {
				throw new ObnoRixException(ex);
			}
}

  /**
Resets the class to its initial state.
 */
public void reset() throws ClassNotFoundException, ObnoRixException {
      try {
        if (!licensed) {
          validateLicense();
          licensed = true;
          NeoOuterLayerEndpoint.setRtk(runtimeLicense);
        }
        // Even a reset runs the key check when it is the first licensed operation on the instance.
        this.engine.reset();        
                                                            
      } catch (OperationException ex) {
				throw new ObnoRixException(ex);
			}
}
	
  /**
Tells the component to validate all the signatures as soon as the document is loaded.
 */
public void setAutoValidateSignatures(boolean autoValidateSignatures) throws ObnoRixException {
      try {
        
        // Setters write engine fields directly and skip the key check, so configuration can happen
        // before any key is validated.
        this.engine.autoValidateSignatures = autoValidateSignatures;
                                                          
      } catch (OperationException ex) {
				throw new ObnoRixException(ex);
			}
}

  /**
Whether trusted lists are checked.
 */
public void setCheckTrustedLists(boolean checkTrustedLists) throws ObnoRixException {
      try {
        
        this.engine.checkTrustedLists = checkTrustedLists;
                                                          
      } catch (OperationException ex) {
				throw new ObnoRixException(ex);
			}
}

  /**
Whether FIPS mode is enabled.
 */
public void setFIPSMode(boolean fipsMode) throws ObnoRixException {
      try {
        
        this.engine.fipsMode = fipsMode;
                                                          
      } catch (OperationException ex) {
				throw new ObnoRixException(ex);
			}
}

  /**
Whether chain validation errors are ignored.
 */
public void setIgnoreChainValidationErrors(boolean ignoreChainValidationErrors) throws ObnoRixException {
      try {
        
        this.engine.ignoreChainValidationErrors = ignoreChainValidationErrors;
                                                          
      } catch (OperationException ex) {
				throw new ObnoRixException(ex);
			}
}

  /**
In-memory image of the document to be processed.
 */
public void setInputBytes(byte[] inputBytes) throws ObnoRixException {
      try {
        
        // The caller's array is cloned before normalizing, so later edits by the caller do not
        // reach the stored value. Null is passed on as null.
        this.engine.inputBytes = ValueUtils.normalizeBytes(inputBytes != null ? (byte[]) inputBytes.clone() : null);
                                                          
      } catch (OperationException ex) {
				throw new ObnoRixException(ex);
			}
}

  /**
Name of input file.
 */
public void setInputFile(String inputFile) throws ObnoRixException {
      try {
        
        this.engine.inputFile = inputFile;
                                                          
      } catch (OperationException ex) {
				throw new ObnoRixException(ex);
			}
}

  /**
Provides an input stream, from which data will be read into memory.
 */
public void setInputStream(InputStream inputStream) throws ObnoRixException {
      try {
        
        this.engine.inputStream = inputStream;
                                                          
      } catch (OperationException ex) {
				throw new ObnoRixException(ex);
			}
}

  /**
Switches the component to the offline mode.
 */
public void setOfflineMode(boolean offlineMode) throws ObnoRixException {
      try {
        
        this.engine.offlineMode = offlineMode;
                                                          
      } catch (OperationException ex) {
				throw new ObnoRixException(ex);
			}
}

  /**
Name of output file.
 */
public void setOutputFile(String outputFile) throws ObnoRixException {
      try {
        
        this.engine.outputFile = outputFile;
                                                          
      } catch (OperationException ex) {
				throw new ObnoRixException(ex);
			}
}

  /**
Provides an output stream, to which output data will be written.
 */
public void setOutputStream(OutputStream outputStream) throws ObnoRixException {
      try {
        
        this.engine.outputStream = outputStream;
                                                          
      } catch (OperationException ex) {
				throw new ObnoRixException(ex);
			}
}

  /**
The configuration profile.
 */
public void setProfile(String profile) throws ObnoRixException {
      try {
        
        this.engine.profile = profile;
                                                          
      } catch (OperationException ex) {
				throw new ObnoRixException(ex);
			}
}

  /**
Specifies the revocation check scheme to use when validating certificates.
 */
public void setRevocationCheck(int revocationCheck) throws ObnoRixException {
      try {
        
        // No range check is done here: any int, including values outside the crc constants, is
        // stored.
        this.engine.revocationCheck = revocationCheck;
                                                          
      } catch (OperationException ex) {
				throw new ObnoRixException(ex);
			}
}

  /**
Validation moment of the document.
 */
public void setValidationMoment(String validationMoment) throws ObnoRixException {
      try {
        
        // Parsed on each set. What an empty or malformed string yields is decided by
        // ValueUtils.parseDateTime.
        this.engine.validationMoment = ValueUtils.parseDateTime(validationMoment);
                                                          
      } catch (OperationException ex) {
				throw new ObnoRixException(ex);
			}
}

  /**
   * With a context but no key, a rejected key may lead to the evaluation dialog instead of an
   * exception.
   */
  public OfficeVerifier(Context context) {
  	this(context, null);
  }
  
  private void showEvaluationDialog(String message) {
    boolean prepared = false;
    // A thread with no Looper gets one prepared here, so a Handler and dialog can be created on
    // it. prepared records that this method owns that Looper.
    if (Looper.myLooper() == null) {
      prepared = true;
      Looper.prepare();
    }

    final AlertDialog.Builder builder = new AlertDialog.Builder(this.context);
    final boolean looperNeeded = prepared;
    // Created after any prepare, so it binds to the current thread's Looper.
    final Handler handler = new Handler();
    DialogInterface.OnClickListener okListener = new DialogInterface.OnClickListener() {
      public void onClick(DialogInterface dialog, int id)
      {
        // On a Looper this method prepared, OK posts a quit that ends the loop below and lets the
        // calling thread go on. Otherwise OK just cancels the dialog.
        if (looperNeeded)
          handler.post(new Runnable() 
        {
          @Override
          public void run()
          {
            Looper.myLooper().quit();
          }
        });		    	
          else
            dialog.cancel();
      }};

      // Not cancelable, so only the OK button closes it.
      builder.setMessage(message).setCancelable(false).setPositiveButton("OK", okListener);

      /* Run dialog box */
      if (prepared) {
        // show is posted instead of called directly, so it runs inside the loop started next.
        handler.post(new Runnable() 
        {
          @Override
          public void run()
          {
            builder.show();
          }
        });
        // Blocks the calling thread until OK posts quit. The licensed operation that triggered the
        // check resumes only after the user confirms.
        Looper.loop();

        Log.d("SSL", "Out of looper!");
      } else {
        // The thread already has a Looper, so the dialog is shown without blocking and the
        // operation goes on at once.
        builder.show();
      }
  }


  public OfficeVerifier(Context context, String runtimeKey) {
    this.runtimeLicense = runtimeKey;
    this.context = context;

    // The endpoint is connected and given the key before the native library is loaded and the
    // engine is built.
    NeoOuterLayerEndpoint.connectToSupercore();
    NeoOuterLayerEndpoint.setRtk(runtimeLicense);


    try {
      // Any Exception while loading the native library is swallowed, so construction continues.
      JNIExtractor.loadLib();
    } catch (Exception e) {
      // Nothing to do.
    }

    try {
      									lock = new Object();
      // The engine gets this instance, whose fire methods receive its callbacks, plus the lock
      // created just above.
      engine = new OfficeSignatureHandler(this, lock);
// Defaults are applied once per instance. An OperationException from any step is swallowed, and
// the steps after it are not run.
engine.setClientChecks(true);

engine.disableCheckTrustedLists();
engine.resetState();
engine.disableIgnoreChainValidationErrors();
engine.resetLog("");
engine.disableSystemTrust();
engine.resetOutput("");
engine.resetInput("");
engine.resetRetryCounter(1);
engine.resetTime("");
  	
    } catch (OperationException ex) {
    }
  }


  public OfficeVerifier(String runtimeKey) {
  	this(null, runtimeKey);
	}


  /**
Sets the component event listener.
 */
public synchronized void addOfficeVerifierEventListener(OfficeVerifierEventListener l) {
    // Replaces any earlier listener instead of adding one, so at most one listener is active.
    eventListener = l;
}

	public String config(String command) throws ObnoRixException {
      try {
        if (!licensed) {
          validateLicense();
          licensed = true;
          NeoOuterLayerEndpoint.setRtk(runtimeLicense);
        }
        // The command string goes to the engine unchanged, and the engine's reply is returned.
        return this.engine.applySetting(command);        
                                                            
      } catch (OperationException ex) {
				throw new ObnoRixException(ex);
			}
	}

	public void dispose() throws ObnoRixException {
      try {
        if (engine != null) { 
        }
                                                            
      } catch (OperationException ex) {
				throw new ObnoRixException(ex);
			}
	}

  /**
Performs an action.
 */
public String doAction(String action, String input) throws ObnoRixException {
      try {
        if (!licensed) {
          validateLicense();
          licensed = true;
          NeoOuterLayerEndpoint.setRtk(runtimeLicense);
        }
        // action and input are passed to the engine unchanged, and its result string is returned.
        return this.engine.executeCommand(action, input);        
                                                            
      } catch (OperationException ex) {
				throw new ObnoRixException(ex);
			}
}

  @Override
  public void finalize() throws Throwable {
    // Runs dispose when the object is collected. The finally block still calls the superclass
    // finalizer if dispose throws.
    try {
			dispose();
    } finally {
      super.finalize();
    }
  }

  
	public String getAbout() {
		// Read from AboutPropertyEditor each time; setAbout has no effect on it.
		return AboutPropertyEditor.getAboutText();
	}		
	
	
  /**
A valid runtime license key.
 */
public String getRuntimeLicense() {
    // A non-empty stored key wins; otherwise the machine key is tried. For example, with a stored
    // "", the length test fails and the lookup runs. If it throws, "" stays, is pushed to the
    // endpoint, and "" is returned.
    if ((runtimeLicense != null) && (runtimeLicense.length() > 0)) {
      return runtimeLicense;
    }

    try {
      // The int[1] is an out-parameter whose contents are not read here. Any exception leaves
      // runtimeLicense as it was.
      runtimeLicense = LicenseChecker.checkMachineKey(812, OfficeVerifier.class, new int[1]);
    } catch (Exception e) {}

    if (runtimeLicense != null) {
      NeoOuterLayerEndpoint.setRtk(runtimeLicense);
    }
    // A null key is reported to callers as "", never as null.
    if (runtimeLicense == null) {
      return "";
    }
    return runtimeLicense;
}

  /**
Removes an event listener.
 */
public synchronized void removeOfficeVerifierEventListener(OfficeVerifierEventListener l) {
    // Ignores its argument and clears whichever listener is set, so removing one that was never
    // added still drops the current listener.
    eventListener = null;
}

  /**
Revalidates the given entity.
 */
public void revalidate(String entityId) throws ObnoRixException {
      try {
        if (!licensed) {
          validateLicense();
          licensed = true;
          NeoOuterLayerEndpoint.setRtk(runtimeLicense);
        }
        // entityId is forwarded unchanged to validateEntity.
        this.engine.validateEntity(entityId);        
                                                            
      } catch (OperationException ex) {
				throw new ObnoRixException(ex);
			}
}

  /**
Selects information for the given entity.
 */
public void selectInfo(String signatureID, int flags, boolean parttype) throws ObnoRixException {
      try {
        if (!licensed) {
          validateLicense();
          licensed = true;
          NeoOuterLayerEndpoint.setRtk(runtimeLicense);
        }
        // The engine takes the arguments in a different order, with flags first and signatureID
        // second.
        this.engine.selectInfo(flags, signatureID, parttype);        
                                                            
      } catch (OperationException ex) {
				throw new ObnoRixException(ex);
			}
}

  /**
   * Accepts the value and discards it.
   */
  public void setAbout(String about) {
		
	}

  /**
List of blocked certificates.
 */
public void setBlockedCertificates(CertificateList blockedCertificates) {
    // Unwraps the list to its store, casts it to CertificateSpecList, and hands it to the engine
    // through setCRLStorage. Null is passed as null.
    engine.setCRLStorage(blockedCertificates != null ? (CertificateSpecList) blockedCertificates.getStore() : null);
}

  /**
Known CRLs used for revocation checking.
 */
public void setKnownCRLs(CRLList crls) {
    // Uses getBackingList, not getStore, and casts the result to CrlStore. Null is passed as null.
    engine.setCRLList(crls != null ? (CrlStore) crls.getBackingList() : null);
}

  /**
Collection used for automatic chain completion.
 */
public void setKnownCertificates(CertificateList certificates) {
    // The store goes to the engine through setValidationStorage. Null is passed as null.
    engine.setValidationStorage(certificates != null ? (CertificateSpecList) certificates.getStore() : null);
}

  /**
Collection used for revocation checking.
 */
public void setKnownOCSPs(OCSPResponseList ocsps) {
    // Uses getList and casts the result to OcspResponseList. Null is passed as null.
    engine.setOCSPList(ocsps != null ? (OcspResponseList) ocsps.getList() : null);
}

  /**
A valid runtime license key.
 */
public void setRuntimeLicense(String key) {
    // Null or empty keys are ignored and the current key is kept. "-" passes this non-empty test
    // and is stored briefly, then the next check replaces it with null and pushes "" to the
    // endpoint. getRuntimeLicense then falls back to the machine key.
    if ((key != null) && (key.length() > 0)) {
      runtimeLicense = key;
      NeoOuterLayerEndpoint.setRtk(runtimeLicense);
    }
    if ("-".equals(key)) {
      runtimeLicense = null;
      NeoOuterLayerEndpoint.setRtk("");
    }
}

  /**
TLS client certificate chain.
 */
public void setTLSClientChain(CertificateList tlsClientChain) {
    // The chain's store is handed to the engine through setTimestampStorage. Null is passed as
    // null.
    engine.setTimestampStorage(tlsClientChain != null ? (CertificateSpecList) tlsClientChain.getStore() : null);
}

  /**
List of trusted certificates.
 */
public void setTrustedCertificates(CertificateList trustedCertificates) {
    // The store goes to the engine through setCertificateList. Null is passed as null.
    engine.setCertificateList(trustedCertificates != null ? (CertificateSpecList) trustedCertificates.getStore() : null);
}

  /**
Removes one or more signatures from the document.
 */
public void unsign(String signatureID) throws ObnoRixException {
      try {
        if (!licensed) {
          validateLicense();
          licensed = true;
          NeoOuterLayerEndpoint.setRtk(runtimeLicense);
        }
        // signatureID is passed to removeSignature as given; this method does no document or ID
        // check of its own.
        this.engine.removeSignature(signatureID);        
                                                            
      } catch (OperationException ex) {
				throw new ObnoRixException(ex);
			}
}

  /**
Performs signature verification (and, if enabled, chain validation).
 */
public void verify() throws ObnoRixException {
      try {
        if (!licensed) {
          validateLicense();
          licensed = true;
          NeoOuterLayerEndpoint.setRtk(runtimeLicense);
        }
        // This is the engine's verification step, which runs only after the guard has passed.
        this.engine.verifySignatures();        
                                                            
      } catch (OperationException ex) {
				throw new ObnoRixException(ex);
			}
}

}
