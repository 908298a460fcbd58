/*
 * Wraps an AsicSigner engine as an Android-facing component. Property getters and setters read and
 * write the engine's fields directly. Operation methods such as open, sign, createNew and
 * timestamp first pass a one-time license gate, then delegate to the engine's do methods and turn
 * OperationException into ObnoRixException. The constructor builds the engine with this object as
 * its event sink, so during an operation the engine calls the fire methods. Each fire method
 * copies its arguments into an event object, hands it to the single registered listener, and
 * copies any handler changes back through one-element arrays. Shared state is the initialized
 * flag, the runtime key pushed to NeoOuterLayerEndpoint, and the context, which is kept only until
 * the first license check.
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

import app.signing.AsicSignatureData;
import app.signing.AsicSignatureListData;
import app.signing.AsicSigner;
import app.signing.CertificateData;
import app.signing.CertificateSpecList;
import app.signing.CrlStore;
import app.signing.ASiCSignerEvents;
import app.signing.ExternalCryptoData;
import app.signing.LicenseChecker;
import app.signing.OcspResponseList;
import app.signing.OperationException;
import app.signing.ProxySettingsData;
import app.signing.SocketSettingsData;
import app.signing.SupercoreListener;
import app.signing.TlsSettingsData;
import app.signing.ValueUtils;

import obnorix.Base.SBStrUtils;

/**
 * Implements both the engine's event callback interface and SupercoreListener, so the same object
 * receives engine events and supercore intercepts and forwards both to one listener.
 */
public class ASiCSigner implements Serializable, ASiCSignerEvents, SupercoreListener{
  /**
   * Values meant for setRevocationCheck and returned by getRevocationCheck, stored unchanged in
   * engine.revocationCheck; crcNone is 0 and crcAuto is 1, and the rest run from 2 to 8 but are
   * not declared in numeric order.
   */
  public static final int crcAllCRL = 2;
  public static final int crcAllCRLAndOCSP = 4;
  public static final int crcAllOCSP = 3;
  public static final int crcAnyCRL = 5;
  public static final int crcAnyCRLOrOCSP = 7;
  public static final int crcAnyOCSP = 6;
  public static final int crcAnyOCSPOrCRL = 8;
  public static final int crcAuto = 1;
  public static final int crcNone = 0;

  private transient String cachedKey = null;
  /**
   * Holds the component's properties and performs every operation; it is assigned only in the main
   * constructor and never replaced.
   */
  private AsicSigner engine = null;
  /**
   * A fresh monitor object handed to the engine's constructor; this class itself never
   * synchronizes on it.
   */
  private Object lock = null;
  /**
   * Only one listener is kept. It is transient, so a deserialized instance fires no events until a
   * listener is added again.
   */
  private transient ASiCSignerEventListener eventListener = null;
  /**
   * Becomes true once the license check passes or the evaluation dialog has been shown; while it
   * is false, every operation method runs verifyLicense first.
   */
  private boolean initialized = false;

  /**
   * May be null. It is set by the constructors or setRuntimeLicense, filled lazily by
   * getRuntimeLicense, and handed both to LicenseChecker and to NeoOuterLayerEndpoint.setRtk.
   */
  private String runtimeKey;
  /**
   * Used only so the evaluation dialog can be shown; verifyLicense clears it in its finally block,
   * so it is dropped after the first check whether that check passed or failed.
   */
  private Context context;
  
  /**
   * Replaces any earlier listener rather than adding a second one; the method is synchronized, but
   * the fire methods read the field without locking.
   */
  public synchronized void addASiCSignerEventListener(ASiCSignerEventListener listener) {
    eventListener = listener;
  }
  /**
   * Clears the slot whatever listener is passed; the argument is not compared with the current
   * one.
   */
  public synchronized void removeASiCSignerEventListener(ASiCSignerEventListener listener) {
    eventListener = null;
  }

  /**
   * No context and no key, so a failed license check is rethrown instead of showing a dialog,
   * because verifyLicense needs a context for that branch.
   */
  public ASiCSigner() {
    this((Context)null,null);
  }
  
  /**
   * Pattern shared by the fire methods: without a listener nothing happens, and out arrays keep
   * the engine's values. action is a one-element in/out array; only index 0 is read, so it must
   * exist when a listener is set. Example: the engine passes action {0}, the handler sets e.action
   * = 2, and the engine then reads action[0] == 2.
   */
  @Override
  public void fireChainElementDownload(int kind, String certRDN, String CACertRDN, String location, int[] action) {
    if (eventListener != null) {
      
        // Wrapping up the event parameters
        ASiCSignerChainElementDownloadEvent e = new ASiCSignerChainElementDownloadEvent(this);
        e.kind = kind;
        e.certRDN = certRDN;
        e.CACertRDN = CACertRDN;
        e.location = location;
        e.action = action[0];

        // Invoking the event handler
        try {
          eventListener.chainElementDownload(e);
        } catch (Throwable t) {
          // A throwing handler does not abort the engine's call. The throwable is wrapped and
          // passed both to the listener's error handler and to engine.reportError, then execution
          // continues to the copy-back below.
          OperationException ex = new OperationException(t, a_2.a(t, new StringBuilder("An unhandled error occurred in the ChainElementDownload event handler: ")));
          ASiCSignerErrorEvent be = new ASiCSignerErrorEvent(this);
          be.errorCode = ex.code;
          be.description = ex.getMessage();
          eventListener.error(be);
          this.engine.reportError(ex);
        }

                // Runs even after a handler failure, so any change the handler made to e.action
                // before it threw still reaches the engine.
                action[0] = e.action;
    }
  }
  /**
   * Notification only: the kind and both names are handed over and nothing is written back to the
   * engine.
   */
  @Override
  public void fireChainElementNeeded(int kind, String certRDN, String CACertRDN) {
    if (eventListener != null) {
      
        // Wrapping up the event parameters
        ASiCSignerChainElementNeededEvent e = new ASiCSignerChainElementNeededEvent(this);
        e.kind = kind;
        e.certRDN = certRDN;
        e.CACertRDN = CACertRDN;

        // Invoking the event handler
        try {
          eventListener.chainElementNeeded(e);
        } catch (Throwable t) {
          OperationException ex = new OperationException(t, a_2.a(t, new StringBuilder("An unhandled error occurred in the ChainElementNeeded event handler: ")));
          ASiCSignerErrorEvent be = new ASiCSignerErrorEvent(this);
          be.errorCode = ex.code;
          be.description = ex.getMessage();
          eventListener.error(be);
          this.engine.reportError(ex);
        }

            }
  }
  /**
   * body is handed to the handler as the same array reference. uri[0] is both the input URI and
   * the slot where a handler-set URI is returned.
   */
  @Override
  public void fireChainElementStore(int kind, byte[] body, String[] uri) {
    if (eventListener != null) {
      
        // Wrapping up the event parameters
        ASiCSignerChainElementStoreEvent e = new ASiCSignerChainElementStoreEvent(this);
        e.kind = kind;
        e.body = body;
        e.URI = uri[0];

        // Invoking the event handler
        try {
          eventListener.chainElementStore(e);
        } catch (Throwable t) {
          OperationException ex = new OperationException(t, a_2.a(t, new StringBuilder("An unhandled error occurred in the ChainElementStore event handler: ")));
          ASiCSignerErrorEvent be = new ASiCSignerErrorEvent(this);
          be.errorCode = ex.code;
          be.description = ex.getMessage();
          eventListener.error(be);
          this.engine.reportError(ex);
        }

                uri[0] = e.URI;
    }
  }
  /**
   * index, names and both validation values are input only; the handler's e.cancel is returned
   * through cancel[0].
   */
  @Override
  public void fireChainValidated(int index, String entityLabel, String subjectRDN, int validationResult, int validationDetails, boolean[] cancel) {
    if (eventListener != null) {
      
        // Wrapping up the event parameters
        ASiCSignerChainValidatedEvent e = new ASiCSignerChainValidatedEvent(this);
        e.index = index;
        e.entityLabel = entityLabel;
        e.subjectRDN = subjectRDN;
        e.validationResult = validationResult;
        e.validationDetails = validationDetails;
        e.cancel = cancel[0];

        // Invoking the event handler
        try {
          eventListener.chainValidated(e);
        } catch (Throwable t) {
          OperationException ex = new OperationException(t, a_2.a(t, new StringBuilder("An unhandled error occurred in the ChainValidated event handler: ")));
          ASiCSignerErrorEvent be = new ASiCSignerErrorEvent(this);
          be.errorCode = ex.code;
          be.description = ex.getMessage();
          eventListener.error(be);
          this.engine.reportError(ex);
        }

                cancel[0] = e.cancel;
    }
  }
  /**
   * eventKind is a string here, unlike the int kind of the download and needed events; action
   * round-trips through action[0] exactly as in fireChainElementDownload.
   */
  @Override
  public void fireChainValidationProgress(String eventKind, String certRDN, String CACertRDN, int[] action) {
    if (eventListener != null) {
      
        // Wrapping up the event parameters
        ASiCSignerChainValidationProgressEvent e = new ASiCSignerChainValidationProgressEvent(this);
        e.eventKind = eventKind;
        e.certRDN = certRDN;
        e.CACertRDN = CACertRDN;
        e.action = action[0];

        // Invoking the event handler
        try {
          eventListener.chainValidationProgress(e);
        } catch (Throwable t) {
          OperationException ex = new OperationException(t, a_2.a(t, new StringBuilder("An unhandled error occurred in the ChainValidationProgress event handler: ")));
          ASiCSignerErrorEvent be = new ASiCSignerErrorEvent(this);
          be.errorCode = ex.code;
          be.description = ex.getMessage();
          eventListener.error(be);
          this.engine.reportError(ex);
        }

                action[0] = e.action;
    }
  }
  /**
   * cancel[0] carries the engine's initial value into the event and the handler's choice back out.
   */
  @Override
  public void fireContainerLoaded(boolean[] cancel) {
    if (eventListener != null) {
      
        // Wrapping up the event parameters
        ASiCSignerContainerLoadedEvent e = new ASiCSignerContainerLoadedEvent(this);
        e.cancel = cancel[0];

        // Invoking the event handler
        try {
          eventListener.containerLoaded(e);
        } catch (Throwable t) {
          OperationException ex = new OperationException(t, a_2.a(t, new StringBuilder("An unhandled error occurred in the ContainerLoaded event handler: ")));
          ASiCSignerErrorEvent be = new ASiCSignerErrorEvent(this);
          be.errorCode = ex.code;
          be.description = ex.getMessage();
          eventListener.error(be);
          this.engine.reportError(ex);
        }

                cancel[0] = e.cancel;
    }
  }
  /**
   * Delivers engine-reported errors. Dispatching a failure here to error() again would call the
   * same handler a second time, so the wrapped throwable only goes to engine.reportError.
   */
  @Override
  public void fireError(int errorCode, String description) {
    if (eventListener != null) {
      
        // Wrapping up the event parameters
        ASiCSignerErrorEvent e = new ASiCSignerErrorEvent(this);
        e.errorCode = errorCode;
        e.description = description;

        // Invoking the event handler
        try {
          eventListener.error(e);
        } catch (Throwable t) {
          OperationException ex = new OperationException(t, a_2.a(t, new StringBuilder("An unhandled error occurred in the Error event handler: ")));
          /* This event handler is the error handler itself, nothing to do here */
          this.engine.reportError(ex);
        }

            }
  }
  /**
   * The engine supplies the operation id, hash algorithm, parameters and data as strings, and the
   * handler's e.signedData is returned through signedData[0]. Without a listener, signedData[0] is
   * left as the engine passed it.
   */
  @Override
  public void fireExternalSign(String operationId, String hashAlgorithm, String pars, String data, String[] signedData) {
    if (eventListener != null) {
      
        // Wrapping up the event parameters
        ASiCSignerExternalSignEvent e = new ASiCSignerExternalSignEvent(this);
        e.operationId = operationId;
        e.hashAlgorithm = hashAlgorithm;
        e.pars = pars;
        e.data = data;
        e.signedData = signedData[0];

        // Invoking the event handler
        try {
          eventListener.externalSign(e);
        } catch (Throwable t) {
          OperationException ex = new OperationException(t, a_2.a(t, new StringBuilder("An unhandled error occurred in the ExternalSign event handler: ")));
          ASiCSignerErrorEvent be = new ASiCSignerErrorEvent(this);
          be.errorCode = ex.code;
          be.description = ex.getMessage();
          eventListener.error(be);
          this.engine.reportError(ex);
        }

                signedData[0] = e.signedData;
    }
  }
  /**
   * Has two out values: extract[0] and destFile[0] both start with the engine's values and both
   * receive the handler's values after it runs.
   */
  @Override
  public void fireFileExtractionStart(String fileName, long fileSize, String modDate, boolean[] extract, String[] destFile) {
    if (eventListener != null) {
      
        // Wrapping up the event parameters
        ASiCSignerFileExtractionStartEvent e = new ASiCSignerFileExtractionStartEvent(this);
        e.fileName = fileName;
        e.fileSize = fileSize;
        e.modDate = modDate;
        e.extract = extract[0];
        e.destFile = destFile[0];

        // Invoking the event handler
        try {
          eventListener.fileExtractionStart(e);
        } catch (Throwable t) {
          OperationException ex = new OperationException(t, a_2.a(t, new StringBuilder("An unhandled error occurred in the FileExtractionStart event handler: ")));
          ASiCSignerErrorEvent be = new ASiCSignerErrorEvent(this);
          be.errorCode = ex.code;
          be.description = ex.getMessage();
          eventListener.error(be);
          this.engine.reportError(ex);
        }

                extract[0] = e.extract;
                destFile[0] = e.destFile;
    }
  }
  /**
   * Carries an event id and a parameter string; there are no out values.
   */
  @Override
  public void fireNotification(String eventID, String eventParam) {
    if (eventListener != null) {
      
        // Wrapping up the event parameters
        ASiCSignerNotificationEvent e = new ASiCSignerNotificationEvent(this);
        e.eventID = eventID;
        e.eventParam = eventParam;

        // Invoking the event handler
        try {
          eventListener.notification(e);
        } catch (Throwable t) {
          OperationException ex = new OperationException(t, a_2.a(t, new StringBuilder("An unhandled error occurred in the Notification event handler: ")));
          ASiCSignerErrorEvent be = new ASiCSignerErrorEvent(this);
          be.errorCode = ex.code;
          be.description = ex.getMessage();
          eventListener.error(be);
          this.engine.reportError(ex);
        }

            }
  }
  /**
   * certFound and the identifiers are input only; validateSignature[0] and validateChain[0] go
   * both ways and are written back after the handler runs.
   */
  @Override
  public void fireSignatureFound(int index, String entityLabel, String issuerRDN, byte[] serialNumber, byte[] subjectKeyID, boolean certFound, boolean[] validateSignature, boolean[] validateChain) {
    if (eventListener != null) {
      
        // Wrapping up the event parameters
        ASiCSignerSignatureFoundEvent e = new ASiCSignerSignatureFoundEvent(this);
        e.index = index;
        e.entityLabel = entityLabel;
        e.issuerRDN = issuerRDN;
        e.serialNumber = serialNumber;
        e.subjectKeyID = subjectKeyID;
        e.certFound = certFound;
        e.validateSignature = validateSignature[0];
        e.validateChain = validateChain[0];

        // Invoking the event handler
        try {
          eventListener.signatureFound(e);
        } catch (Throwable t) {
          OperationException ex = new OperationException(t, a_2.a(t, new StringBuilder("An unhandled error occurred in the SignatureFound event handler: ")));
          ASiCSignerErrorEvent be = new ASiCSignerErrorEvent(this);
          be.errorCode = ex.code;
          be.description = ex.getMessage();
          eventListener.error(be);
          this.engine.reportError(ex);
        }

                validateSignature[0] = e.validateSignature;
                validateChain[0] = e.validateChain;
    }
  }
  /**
   * validationResult is input only; cancel[0] is the only value returned to the engine.
   */
  @Override
  public void fireSignatureValidated(int index, String entityLabel, String issuerRDN, byte[] serialNumber, byte[] subjectKeyID, int validationResult, boolean[] cancel) {
    if (eventListener != null) {
      
        // Wrapping up the event parameters
        ASiCSignerSignatureValidatedEvent e = new ASiCSignerSignatureValidatedEvent(this);
        e.index = index;
        e.entityLabel = entityLabel;
        e.issuerRDN = issuerRDN;
        e.serialNumber = serialNumber;
        e.subjectKeyID = subjectKeyID;
        e.validationResult = validationResult;
        e.cancel = cancel[0];

        // Invoking the event handler
        try {
          eventListener.signatureValidated(e);
        } catch (Throwable t) {
          OperationException ex = new OperationException(t, a_2.a(t, new StringBuilder("An unhandled error occurred in the SignatureValidated event handler: ")));
          ASiCSignerErrorEvent be = new ASiCSignerErrorEvent(this);
          be.errorCode = ex.code;
          be.description = ex.getMessage();
          eventListener.error(be);
          this.engine.reportError(ex);
        }

                cancel[0] = e.cancel;
    }
  }
  /**
   * Passes opId, id and an untyped obj straight through; there are no out values, and this class
   * does not inspect obj.
   */
  @Override
  public void fireSupercoreIntercept(int opId, String id, Object obj) {
    if (eventListener != null) {
      
        // Wrapping up the event parameters
        ASiCSignerSupercoreInterceptEvent e = new ASiCSignerSupercoreInterceptEvent(this);
        e.opId = opId;
        e.id = id;
        e.obj = obj;

        // Invoking the event handler
        try {
          eventListener.supercoreIntercept(e);
        } catch (Throwable t) {
          OperationException ex = new OperationException(t, a_2.a(t, new StringBuilder("An unhandled error occurred in the SupercoreIntercept event handler: ")));
          ASiCSignerErrorEvent be = new ASiCSignerErrorEvent(this);
          be.errorCode = ex.code;
          be.description = ex.getMessage();
          eventListener.error(be);
          this.engine.reportError(ex);
        }

            }
  }
  /**
   * Input only: host and CANames are handed over and nothing is written back.
   */
  @Override
  public void fireTLSCertNeeded(String host, String CANames) {
    if (eventListener != null) {
      
        // Wrapping up the event parameters
        ASiCSignerTLSCertNeededEvent e = new ASiCSignerTLSCertNeededEvent(this);
        e.host = host;
        e.CANames = CANames;

        // Invoking the event handler
        try {
          eventListener.TLSCertNeeded(e);
        } catch (Throwable t) {
          OperationException ex = new OperationException(t, a_2.a(t, new StringBuilder("An unhandled error occurred in the TLSCertNeeded event handler: ")));
          ASiCSignerErrorEvent be = new ASiCSignerErrorEvent(this);
          be.errorCode = ex.code;
          be.description = ex.getMessage();
          eventListener.error(be);
          this.engine.reportError(ex);
        }

            }
  }
  /**
   * accept[0] carries the engine's default into the event and the handler's decision back out.
   */
  @Override
  public void fireTLSCertValidate(String serverHost, String serverIP, boolean[] accept) {
    if (eventListener != null) {
      
        // Wrapping up the event parameters
        ASiCSignerTLSCertValidateEvent e = new ASiCSignerTLSCertValidateEvent(this);
        e.serverHost = serverHost;
        e.serverIP = serverIP;
        e.accept = accept[0];

        // Invoking the event handler
        try {
          eventListener.TLSCertValidate(e);
        } catch (Throwable t) {
          OperationException ex = new OperationException(t, a_2.a(t, new StringBuilder("An unhandled error occurred in the TLSCertValidate event handler: ")));
          ASiCSignerErrorEvent be = new ASiCSignerErrorEvent(this);
          be.errorCode = ex.code;
          be.description = ex.getMessage();
          eventListener.error(be);
          this.engine.reportError(ex);
        }

                accept[0] = e.accept;
    }
  }
  /**
   * connectionId is handed over as the same array reference; abort[0] goes both ways.
   */
  @Override
  public void fireTLSEstablished(String host, String version, String ciphersuite, byte[] connectionId, boolean[] abort) {
    if (eventListener != null) {
      
        // Wrapping up the event parameters
        ASiCSignerTLSEstablishedEvent e = new ASiCSignerTLSEstablishedEvent(this);
        e.host = host;
        e.version = version;
        e.ciphersuite = ciphersuite;
        e.connectionId = connectionId;
        e.abort = abort[0];

        // Invoking the event handler
        try {
          eventListener.TLSEstablished(e);
        } catch (Throwable t) {
          OperationException ex = new OperationException(t, a_2.a(t, new StringBuilder("An unhandled error occurred in the TLSEstablished event handler: ")));
          ASiCSignerErrorEvent be = new ASiCSignerErrorEvent(this);
          be.errorCode = ex.code;
          be.description = ex.getMessage();
          eventListener.error(be);
          this.engine.reportError(ex);
        }

                abort[0] = e.abort;
    }
  }
  /**
   * abort[0] is the only out value.
   */
  @Override
  public void fireTLSHandshake(String host, boolean[] abort) {
    if (eventListener != null) {
      
        // Wrapping up the event parameters
        ASiCSignerTLSHandshakeEvent e = new ASiCSignerTLSHandshakeEvent(this);
        e.host = host;
        e.abort = abort[0];

        // Invoking the event handler
        try {
          eventListener.TLSHandshake(e);
        } catch (Throwable t) {
          OperationException ex = new OperationException(t, a_2.a(t, new StringBuilder("An unhandled error occurred in the TLSHandshake event handler: ")));
          ASiCSignerErrorEvent be = new ASiCSignerErrorEvent(this);
          be.errorCode = ex.code;
          be.description = ex.getMessage();
          eventListener.error(be);
          this.engine.reportError(ex);
        }

                abort[0] = e.abort;
    }
  }
  /**
   * Input only: the host is handed over and nothing is returned.
   */
  @Override
  public void fireTLSShutdown(String host) {
    if (eventListener != null) {
      
        // Wrapping up the event parameters
        ASiCSignerTLSShutdownEvent e = new ASiCSignerTLSShutdownEvent(this);
        e.host = host;

        // Invoking the event handler
        try {
          eventListener.TLSShutdown(e);
        } catch (Throwable t) {
          OperationException ex = new OperationException(t, a_2.a(t, new StringBuilder("An unhandled error occurred in the TLSShutdown event handler: ")));
          ASiCSignerErrorEvent be = new ASiCSignerErrorEvent(this);
          be.errorCode = ex.code;
          be.description = ex.getMessage();
          eventListener.error(be);
          this.engine.reportError(ex);
        }

            }
  }
  /**
   * Same shape as fireSignatureFound, with validateTimestamp[0] in place of validateSignature[0];
   * both flags are written back.
   */
  @Override
  public void fireTimestampFound(int index, String entityLabel, String issuerRDN, byte[] serialNumber, byte[] subjectKeyID, boolean certFound, boolean[] validateTimestamp, boolean[] validateChain) {
    if (eventListener != null) {
      
        // Wrapping up the event parameters
        ASiCSignerTimestampFoundEvent e = new ASiCSignerTimestampFoundEvent(this);
        e.index = index;
        e.entityLabel = entityLabel;
        e.issuerRDN = issuerRDN;
        e.serialNumber = serialNumber;
        e.subjectKeyID = subjectKeyID;
        e.certFound = certFound;
        e.validateTimestamp = validateTimestamp[0];
        e.validateChain = validateChain[0];

        // Invoking the event handler
        try {
          eventListener.timestampFound(e);
        } catch (Throwable t) {
          OperationException ex = new OperationException(t, a_2.a(t, new StringBuilder("An unhandled error occurred in the TimestampFound event handler: ")));
          ASiCSignerErrorEvent be = new ASiCSignerErrorEvent(this);
          be.errorCode = ex.code;
          be.description = ex.getMessage();
          eventListener.error(be);
          this.engine.reportError(ex);
        }

                validateTimestamp[0] = e.validateTimestamp;
                validateChain[0] = e.validateChain;
    }
  }
  /**
   * Has two out values: timestampResponse[0] and suppressDefault[0] are both written back after
   * the handler runs.
   */
  @Override
  public void fireTimestampRequest(String TSA, String timestampRequest, String[] timestampResponse, boolean[] suppressDefault) {
    if (eventListener != null) {
      
        // Wrapping up the event parameters
        ASiCSignerTimestampRequestEvent e = new ASiCSignerTimestampRequestEvent(this);
        e.TSA = TSA;
        e.timestampRequest = timestampRequest;
        e.timestampResponse = timestampResponse[0];
        e.suppressDefault = suppressDefault[0];

        // Invoking the event handler
        try {
          eventListener.timestampRequest(e);
        } catch (Throwable t) {
          OperationException ex = new OperationException(t, a_2.a(t, new StringBuilder("An unhandled error occurred in the TimestampRequest event handler: ")));
          ASiCSignerErrorEvent be = new ASiCSignerErrorEvent(this);
          be.errorCode = ex.code;
          be.description = ex.getMessage();
          eventListener.error(be);
          this.engine.reportError(ex);
        }

                timestampResponse[0] = e.timestampResponse;
                suppressDefault[0] = e.suppressDefault;
    }
  }
  /**
   * Apart from cancel, every parameter is input only; cancel[0] is the one value returned.
   */
  @Override
  public void fireTimestampValidated(int index, String entityLabel, String issuerRDN, byte[] serialNumber, byte[] subjectKeyID, String time, int validationResult, int chainValidationResult, int chainValidationDetails, boolean[] cancel) {
    if (eventListener != null) {
      
        // Wrapping up the event parameters
        ASiCSignerTimestampValidatedEvent e = new ASiCSignerTimestampValidatedEvent(this);
        e.index = index;
        e.entityLabel = entityLabel;
        e.issuerRDN = issuerRDN;
        e.serialNumber = serialNumber;
        e.subjectKeyID = subjectKeyID;
        e.time = time;
        e.validationResult = validationResult;
        e.chainValidationResult = chainValidationResult;
        e.chainValidationDetails = chainValidationDetails;
        e.cancel = cancel[0];

        // Invoking the event handler
        try {
          eventListener.timestampValidated(e);
        } catch (Throwable t) {
          OperationException ex = new OperationException(t, a_2.a(t, new StringBuilder("An unhandled error occurred in the TimestampValidated event handler: ")));
          ASiCSignerErrorEvent be = new ASiCSignerErrorEvent(this);
          be.errorCode = ex.code;
          be.description = ex.getMessage();
          eventListener.error(be);
          this.engine.reportError(ex);
        }

                cancel[0] = e.cancel;
    }
  }

  /**
   * Each call wraps the engine's current list in a new CertificateList. The list getters differ
   * only in the boolean they pass, which this class does not interpret.
   */
  public CertificateList getBlockedCertificates() {
    return new CertificateList(engine.blockedCertificates,false);

  }




  public CRLList getCRLs() {
    return new CRLList(engine.crls,true);

  }


  public CertificateList getCertificates() {
    return new CertificateList(engine.certificates,true);

  }


  /**
   * Returns null when the engine has no external crypto settings, otherwise a new wrapper around
   * them. getProxy, getSocketSettings, getTLSSettings, getSigningCertificate and getNewSignature
   * follow the same rule.
   */
  public ExternalCrypto getExternalCrypto() {
        ExternalCryptoData tmpValue = engine.externalCrypto;

        if (tmpValue == null)
            return null;
      else
            return new ExternalCrypto(tmpValue);

  }

  public ArchivedFileList getFiles() {
    return new ArchivedFileList(engine.files,true);

  }


  /**
   * Returns the engine's array itself; setInputBytes clones on the way in, but nothing is cloned
   * on the way out.
   */
  public byte[] getInputBytes() {
        return engine.inputBytes;
  }

  public String getInputFile() {
        return engine.inputFile;
  }

  public InputStream getInputStream() {
        return engine.inputStream;
  }


  public CRLList getKnownCRLs() {
    return new CRLList(engine.knownCrls,false);

  }


  public CertificateList getKnownCertificates() {
    return new CertificateList(engine.knownCertificates,false);

  }


  public OCSPResponseList getKnownOCSPs() {
    return new OCSPResponseList(engine.knownOcsps,false);

  }


  /**
   * engine.newSignature is cast to AsicSignatureData, so that field must hold that type or be
   * null.
   */
  public ASiCSignature getNewSignature() {
        AsicSignatureData tmpValue = (AsicSignatureData) engine.newSignature;

        if (tmpValue == null)
            return null;
      else
            return new ASiCSignature(tmpValue);

  }

  public OCSPResponseList getOCSPs() {
    return new OCSPResponseList(engine.ocsps,true);

  }


  public byte[] getOutputBytes() {
        return engine.outputBytes;
  }

  public String getOutputFile() {
        return engine.outputFile;
  }

  public String getOutputPath() {
        return engine.outputPath;
  }

  public OutputStream getOutputStream() {
        return engine.outputStream;
  }


  public String getProfile() {
        return engine.profile;
  }

  public ProxySettings getProxy() {
        ProxySettingsData tmpValue = engine.proxy;

        if (tmpValue == null)
            return null;
      else
            return new ProxySettings(tmpValue);

  }

  public int getRevocationCheck() {
        return engine.revocationCheck;
  }


  /**
   * The cast requires engine.signatures to be an AsicSignatureListData.
   */
  public ASiCSignatureList getSignatures() {
    return new ASiCSignatureList((AsicSignatureListData) engine.signatures,true);

  }


  public Certificate getSigningCertificate() {
        CertificateData tmpValue = engine.signingCertificate;

        if (tmpValue == null)
            return null;
      else
            return new Certificate(tmpValue);

  }

  public CertificateList getSigningChain() {
    return new CertificateList(engine.signingChain,false);

  }


  public SocketSettings getSocketSettings() {
        SocketSettingsData tmpValue = engine.socketSettings;

        if (tmpValue == null)
            return null;
      else
            return new SocketSettings(tmpValue);

  }

  public byte[] getSourceBytes() {
        return engine.sourceBytes;
  }

  /**
   * Reads the text form of the engine's source file list; setSourceFiles writes that same text
   * form.
   */
  public String getSourceFiles() {
        return engine.sourceFiles.getText();
  }

  public String getSourceName() {
        return engine.sourceName;
  }

  public InputStream getSourceStream() {
        return engine.sourceStream;
  }


  public CertificateList getTLSClientChain() {
    return new CertificateList(engine.tlsClientChain,false);

  }


  public CertificateList getTLSServerChain() {
    return new CertificateList(engine.tlsServerChain,true);

  }


  public TLSSettings getTLSSettings() {
        TlsSettingsData tmpValue = engine.tlsSettings;

        if (tmpValue == null)
            return null;
      else
            return new TLSSettings(tmpValue);

  }

  public String getTimestampServer() {
        return engine.timestampServer;
  }


  public TimestampInfoList getTimestamps() {
    return new TimestampInfoList(engine.timestamps,true);

  }


  public CertificateList getTrustedCertificates() {
    return new CertificateList(engine.trustedCertificates,false);

  }


  /**
   * The engine keeps the moment in parsed form. It is rendered here through ValueUtils.formatTime,
   * the counterpart of ValueUtils.parseTime in setValidationMoment.
   */
  public String getValidationMoment() {
        return ValueUtils.formatTime(engine.validationMoment);
  }


  public boolean isAutoValidateSignatures() {
        return engine.autoValidateSignatures;
  }


  public boolean isCheckTrustedLists() {
        return engine.checkTrustedLists;
  }


  public boolean isExtended() {
        return engine.extended;
  }


  public boolean isFIPSMode() {
        return engine.fipsMode;
  }


  public boolean isIgnoreChainValidationErrors() {
        return engine.ignoreChainValidationErrors;
  }


  public boolean isOfflineMode() {
        return engine.offlineMode;
  }



  /**
   * Starts an empty container instead of opening one. On success it sets engine.createdNew, which
   * later makes sign and signExternal call doSign instead of doSignAsic. If any input is set (a
   * non-empty input file name, an input stream, or at least one input byte), it raises error
   * 1048578 instead.
   */
  public void createNew() {
  try {
    try {
    
      // One-time license gate shared by the operation methods. If verifyLicense throws,
      // initialized stays false and the next call checks again. By then the context has been
      // cleared, so the retry rethrows rather than showing a dialog.
      if (!initialized) {
        verifyLicense();
        initialized = true;
        NeoOuterLayerEndpoint.setRtk(runtimeKey);
      }

      // A new container may only be created when no input is assigned
      if (SBStrUtils.stringIsEmpty(engine.inputFile) && engine.inputStream == null) {
        byte[] inputBytes = engine.inputBytes;
        // Here an empty array counts the same as no input bytes.
        if (inputBytes == null || inputBytes.length <= 0) {
          // Reads the extended flag at this moment, so setExtended must be called before createNew
          // for it to affect the new container.
          engine.doCreateNew(engine.extended);
          engine.createdNew = true;
          // Returning here skips raiseError below; every other path falls through to it.
          return;
        }
      }
      // Reached whenever an input file, stream or non-empty byte array is assigned.
      ValueUtils.raiseError(1048578, "Either input filename or input stream should be specified, but not both");
    } catch (OperationException e) {
      throw new ObnoRixException(e);
    }
  } catch (Throwable t) {
    // The outer catch also catches the ObnoRixException thrown just above and rethrows it
    // unchanged. Any other Throwable escapes without being declared.
    throw sneakyThrow(t);
  }
  }
  
  /**
   * Runs the license gate, then asks the engine to reset its session; the initialized flag and the
   * runtime key are left as they are.
   */
  public void reset() throws ClassNotFoundException, ObnoRixException {
  try {
    
      if (!initialized) {
        verifyLicense();
        initialized = true;
        NeoOuterLayerEndpoint.setRtk(runtimeKey);
      }

    engine.doResetSession();
  } catch (OperationException e) {
    throw new ObnoRixException(e);
  }
  }
  /**
   * The setters write straight to engine fields without a license check; a value takes effect when
   * the next operation reads it.
   */
  public void setAutoValidateSignatures(boolean autoValidateSignatures) throws ObnoRixException {
  try {
    engine.autoValidateSignatures = autoValidateSignatures;
  } catch (OperationException e) {
    throw new ObnoRixException(e);
  }
  }
  public void setCheckTrustedLists(boolean checkTrustedLists) throws ObnoRixException {
  try {
    engine.checkTrustedLists = checkTrustedLists;
  } catch (OperationException e) {
    throw new ObnoRixException(e);
  }
  }
  public void setExtended(boolean extended) throws ObnoRixException {
  try {
    engine.extended = extended;
  } catch (OperationException e) {
    throw new ObnoRixException(e);
  }
  }
  public void setFIPSMode(boolean fIPSMode) throws ObnoRixException {
  try {
    engine.fipsMode = fIPSMode;
  } catch (OperationException e) {
    throw new ObnoRixException(e);
  }
  }
  public void setIgnoreChainValidationErrors(boolean ignoreChainValidationErrors) throws ObnoRixException {
  try {
    engine.ignoreChainValidationErrors = ignoreChainValidationErrors;
  } catch (OperationException e) {
    throw new ObnoRixException(e);
  }
  }
  /**
   * Clones the caller's array first, so later changes by the caller do not reach the engine; null
   * stays null and is passed to ValueUtils.normalizeBytes as it is.
   */
  public void setInputBytes(byte[] inputBytes) throws ObnoRixException {
  try {
    byte[] copy = inputBytes != null ? (byte[]) inputBytes.clone() : null;
    engine.inputBytes = ValueUtils.normalizeBytes(copy);
  } catch (OperationException e) {
    throw new ObnoRixException(e);
  }
  }
  public void setInputFile(String inputFile) throws ObnoRixException {
  try {
    engine.inputFile = inputFile;
  } catch (OperationException e) {
    throw new ObnoRixException(e);
  }
  }
  public void setInputStream(InputStream inputStream) throws ObnoRixException {
  try {
    engine.inputStream = inputStream;
  } catch (OperationException e) {
    throw new ObnoRixException(e);
  }
  }
  public void setOfflineMode(boolean offlineMode) throws ObnoRixException {
  try {
    engine.offlineMode = offlineMode;
  } catch (OperationException e) {
    throw new ObnoRixException(e);
  }
  }
  public void setOutputFile(String outputFile) throws ObnoRixException {
  try {
    engine.outputFile = outputFile;
  } catch (OperationException e) {
    throw new ObnoRixException(e);
  }
  }
  public void setOutputPath(String outputPath) throws ObnoRixException {
  try {
    engine.outputPath = outputPath;
  } catch (OperationException e) {
    throw new ObnoRixException(e);
  }
  }
  public void setOutputStream(OutputStream outputStream) throws ObnoRixException {
  try {
    engine.outputStream = outputStream;
  } catch (OperationException e) {
    throw new ObnoRixException(e);
  }
  }
  public void setProfile(String profile) throws ObnoRixException {
  try {
    engine.profile = profile;
  } catch (OperationException e) {
    throw new ObnoRixException(e);
  }
  }
  /**
   * Expects one of the crc constants above; no range check is made here before storing.
   */
  public void setRevocationCheck(int revocationCheck) throws ObnoRixException {
  try {
    engine.revocationCheck = revocationCheck;
  } catch (OperationException e) {
    throw new ObnoRixException(e);
  }
  }
  /**
   * Same handling as setInputBytes: the array is cloned, and null is kept, before
   * ValueUtils.normalizeBytes.
   */
  public void setSourceBytes(byte[] sourceBytes) throws ObnoRixException {
  try {
    byte[] copy = sourceBytes != null ? (byte[]) sourceBytes.clone() : null;
    engine.sourceBytes = ValueUtils.normalizeBytes(copy);
  } catch (OperationException e) {
    throw new ObnoRixException(e);
  }
  }
  /**
   * Replaces the engine's source file list from its text form; getSourceFiles reads it back the
   * same way.
   */
  public void setSourceFiles(String sourceFiles) throws ObnoRixException {
  try {
    engine.sourceFiles.setText(sourceFiles);
  } catch (OperationException e) {
    throw new ObnoRixException(e);
  }
  }
  public void setSourceName(String sourceName) throws ObnoRixException {
  try {
    engine.sourceName = sourceName;
  } catch (OperationException e) {
    throw new ObnoRixException(e);
  }
  }
  public void setSourceStream(InputStream sourceStream) throws ObnoRixException {
  try {
    engine.sourceStream = sourceStream;
  } catch (OperationException e) {
    throw new ObnoRixException(e);
  }
  }
  public void setTimestampServer(String timestampServer) throws ObnoRixException {
  try {
    engine.timestampServer = timestampServer;
  } catch (OperationException e) {
    throw new ObnoRixException(e);
  }
  }
  /**
   * The string is parsed by ValueUtils.parseTime before it is stored, so the engine never holds
   * the raw text.
   */
  public void setValidationMoment(String validationMoment) throws ObnoRixException {
  try {
    engine.validationMoment = ValueUtils.parseTime(validationMoment);
  } catch (OperationException e) {
    throw new ObnoRixException(e);
  }
  }
  
  /**
   * Chooses the engine path by how the container came about. After createNew it calls
   * doSign(false); otherwise it calls doSignAsic(false, false) on an opened container.
   */
  public void sign() throws ObnoRixException {
  try {
    
      if (!initialized) {
        verifyLicense();
        initialized = true;
        NeoOuterLayerEndpoint.setRtk(runtimeKey);
      }

    if (engine.createdNew) engine.doSign(false); else engine.doSignAsic(false,false);
  } catch (OperationException e) {
    throw new ObnoRixException(e);
  }
  }
  /**
   * Makes the same choice as sign, but the first engine argument is true in both branches.
   */
  public void signExternal() throws ObnoRixException {
  try {
    
      if (!initialized) {
        verifyLicense();
        initialized = true;
        NeoOuterLayerEndpoint.setRtk(runtimeKey);
      }

    if (engine.createdNew) engine.doSign(true); else engine.doSignAsic(true,false);
  } catch (OperationException e) {
    throw new ObnoRixException(e);
  }
  }

  /**
   * Context without key: the license check relies on whatever LicenseChecker does with a null key,
   * and the context allows the dialog fallback.
   */
  public ASiCSigner(Context ctx){
    this(ctx, null);
  }

  /**
   * Checks the runtime key with LicenseChecker and logs the message of any RuntimeException. If a
   * context is available and the message contains neither "code: N" nor "code: O", it shows the
   * evaluation dialog and marks the instance initialized. Any other failure is rethrown to the
   * operation that triggered the check.
   */
  private void verifyLicense() {
    try {
      LicenseChecker.checkRuntimeKey(911,ASiCSigner.class, runtimeKey);
    } catch (RuntimeException e) {
      Log.e("ObnoRix 2024",e.getMessage());
      // Example: with a context and a message containing "code: N", the condition is false and the
      // exception is rethrown, so no dialog appears.
      if ((this.context != null) && (!e.getMessage().contains("code: N")) && (!e.getMessage().contains("code: O"))) {
        String dialogMessage = "ObnoRix 2024 (ASiCSigner component).\r\nThis application uses an evaluation version of the component. You may test it for a period of 30 days as specified in the Licensing Agreement.  Further use requires a license.  For more information, please visit www.vendor.example.";
        showEvaluationDialog(dialogMessage);
        // Set here because no exception leaves this branch, so the caller's own assignment that
        // follows also runs.
        initialized = true;
      } else throw e;
    } finally {
      // Clears the context on every path, including the rethrow, so no later check can reach the
      // dialog branch.
      this.context = null;
    }
  }

  /**
   * Needs this.context to be non-null, which verifyLicense checks before calling; it runs before
   * that method's finally block clears the context.
   */
  private void showEvaluationDialog(String message) {
    // new Handler() below needs a Looper on the current thread, so one is prepared when the thread
    // has none.
    boolean isLooperPreparedByMe = Looper.myLooper() == null;
    if (isLooperPreparedByMe) Looper.prepare();
    final AlertDialog.Builder builder = new AlertDialog.Builder(this.context);
    final Handler handler = new Handler();
    // The OK button adds no action of its own; AlertDialog dismisses the dialog when a button is
    // clicked.
    final DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {
      public void onClick(DialogInterface dialog, int which) {
      }
    };

    builder.setMessage(message)
      .setCancelable(false)
      .setPositiveButton("OK", clickListener);

    // On a thread that had no Looper, show() is posted to the new Looper and Looper.loop() then
    // runs it. loop() returns only when that Looper is quit, so the thread stays in the message
    // loop until then. On a thread with a Looper, the dialog is shown directly.
    if (isLooperPreparedByMe) {
      handler.post(new Runnable() {
        @Override
        public void run() {
          builder.show();
        }
      });
      Looper.loop();
      Log.d("SSL", "Out of looper!");
    } else builder.show();
  }

  
  /**
   * Every constructor ends here. The key is stored and pushed to NeoOuterLayerEndpoint before the
   * native library is loaded, and any exception from that load is ignored. The engine is then
   * built and a series of engine defaults is applied. An OperationException at any step is caught,
   * so the defaults after the failing step are not applied.
   */
  public ASiCSigner(Context ctx, String key) {
    runtimeKey = key;
    context = ctx;
    NeoOuterLayerEndpoint.connectToSupercore();
    NeoOuterLayerEndpoint.setRtk(runtimeKey);
    try {
      JNIExtractor.loadLib();
    } catch (Exception e) {}
    try {
            lock = new Object();
            // Passing this lets the engine call back into the fire methods during operations.
            engine = new AsicSigner(this, lock);
            engine.doSetEnableClientChecks(false);
            engine.doDisableCheckTrustedLists();
            engine.doSetStrictMode(false);
            engine.doClearSourceState();
            engine.doDisableIgnoreChainValidationErrors();
            engine.setLogFile("");
            engine.doDisableSystemTrust();
            engine.doResetOutput("");
            engine.doResetSourcePath("");
            engine.doResetEntryName("");
            engine.doResetRetryCounter(1);
            engine.doClearFileList("");
            engine.doResetTimestampPolicy("");
            engine.doResetTime("");
    } catch (OperationException e) {
    }
  }
  
  /**
   * Key without context: as with the no-argument constructor, a failed check cannot fall back to
   * the dialog.
   */
  public ASiCSigner(String key) {
    this(null, key);
  }

  public void addFile() throws ObnoRixException {
  try {
    
      if (!initialized) {
        verifyLicense();
        initialized = true;
        NeoOuterLayerEndpoint.setRtk(runtimeKey);
      }

    engine.doAddFile();
  } catch (OperationException e) {
    throw new ObnoRixException(e);
  }
  }

  public void close(boolean extractFiles) throws ObnoRixException {
  try {
    
      if (!initialized) {
        verifyLicense();
        initialized = true;
        NeoOuterLayerEndpoint.setRtk(runtimeKey);
      }

    engine.doClose(extractFiles);
  } catch (OperationException e) {
    throw new ObnoRixException(e);
  }
  }

  /**
   * Returns whatever the engine's doConfig returns for the configuration string; the String cast
   * has no effect.
   */
  public String config(String configurationString) throws ObnoRixException {
  try {
    
      if (!initialized) {
        verifyLicense();
        initialized = true;
        NeoOuterLayerEndpoint.setRtk(runtimeKey);
      }

    return engine.doConfig((String) configurationString);
  } catch (OperationException e) {
    throw new ObnoRixException(e);
  }
  }

  public void dispose() throws ObnoRixException {
    // The engine holds nothing that needs to be released here.
  }

  /**
   * Both strings go unchanged to engine.doDoAction, and its result is returned as is.
   */
  public String doAction(String actionId, String actionParams) throws ObnoRixException {
  try {
    
      if (!initialized) {
        verifyLicense();
        initialized = true;
        NeoOuterLayerEndpoint.setRtk(runtimeKey);
      }

    return engine.doDoAction((String) actionId, (String) actionParams);
  } catch (OperationException e) {
    throw new ObnoRixException(e);
  }
  }

  /**
   * The data string goes unchanged to engine.doExtractAsyncData, and its result is returned.
   */
  public String extractAsyncData(String data) throws ObnoRixException {
  try {
    
      if (!initialized) {
        verifyLicense();
        initialized = true;
        NeoOuterLayerEndpoint.setRtk(runtimeKey);
      }

    return engine.doExtractAsyncData((String) data);
  } catch (OperationException e) {
    throw new ObnoRixException(e);
  }
  }

  public void extractFile(String fileName) throws ObnoRixException {
  try {
    
      if (!initialized) {
        verifyLicense();
        initialized = true;
        NeoOuterLayerEndpoint.setRtk(runtimeKey);
      }

    engine.doExtractFile((String) fileName);
  } catch (OperationException e) {
    throw new ObnoRixException(e);
  }
  }

  /**
   * The path goes unchanged to engine.doExtractFiles after the license gate.
   */
  public void extractFiles(String path) throws ObnoRixException {
  try {
    
      if (!initialized) {
        verifyLicense();
        initialized = true;
        NeoOuterLayerEndpoint.setRtk(runtimeKey);
      }

    engine.doExtractFiles((String) path);
  } catch (OperationException e) {
    throw new ObnoRixException(e);
  }
  }

  /**
   * Runs dispose, which does nothing, then Object.finalize in a finally block so the superclass
   * call happens even if dispose throws.
   */
  @Override
  public void finalize() throws Throwable {
  try {
    dispose();
  } finally {
    super.finalize();
  }
  }


  public String getAbout() {
        return AboutPropertyEditor.getAboutText();
  }

  /**
   * Ignores the value; the about text comes only from AboutPropertyEditor.
   */
  public void setAbout(String value) {
  }


  /**
   * Returns a non-empty stored key as it is. Otherwise it asks LicenseChecker.checkMachineKey for
   * one, ignoring any exception, stores the result, pushes a non-null result to
   * NeoOuterLayerEndpoint, and maps null to an empty string. Example: with no key and a checker
   * that throws, runtimeKey stays null and the method returns "".
   */
  public String getRuntimeLicense() {
        if (runtimeKey != null && runtimeKey.length() > 0)
            return runtimeKey;
        try {
            // The one-element array is created fresh and is not read afterwards.
            runtimeKey = LicenseChecker.checkMachineKey(911, ASiCSigner.class, new int[1]);
        } catch (Exception e) {
        }
        if (runtimeKey != null)
            NeoOuterLayerEndpoint.setRtk(runtimeKey);
        return runtimeKey == null ? "" : runtimeKey;
  }
  /**
   * A null or empty key changes nothing. A non-empty key is stored and pushed to
   * NeoOuterLayerEndpoint. The key "-" first passes the non-empty branch, then the second test
   * clears the stored key and pushes an empty string, so it ends up unset.
   */
  public void setRuntimeLicense(String key) {
        if (key != null && key.length() > 0) {
            runtimeKey= key;
            NeoOuterLayerEndpoint.setRtk(runtimeKey);
        }
        if ("-".equals(key)){
            runtimeKey= null;
            NeoOuterLayerEndpoint.setRtk("");
        }
  }

  public void open() throws ObnoRixException {
  try {
    
      if (!initialized) {
        verifyLicense();
        initialized = true;
        NeoOuterLayerEndpoint.setRtk(runtimeKey);
      }

    engine.doOpen();
  } catch (OperationException e) {
    throw new ObnoRixException(e);
  }
  }

  /**
   * value is passed unchanged to engine.doRevalidate after the license gate.
   */
  public void revalidate(String value) throws ObnoRixException {
  try {
    
      if (!initialized) {
        verifyLicense();
        initialized = true;
        NeoOuterLayerEndpoint.setRtk(runtimeKey);
      }

    engine.doRevalidate((String) value);
  } catch (OperationException e) {
    throw new ObnoRixException(e);
  }
  }

  /**
   * The argument order differs from the engine call: arg comes first here but second in
   * doSelectInfo, after infoType.
   */
  public void selectInfo(String arg, int infoType, boolean value) throws ObnoRixException {
  try {
    
      if (!initialized) {
        verifyLicense();
        initialized = true;
        NeoOuterLayerEndpoint.setRtk(runtimeKey);
      }

    engine.doSelectInfo(infoType, arg, value);
  } catch (OperationException e) {
    throw new ObnoRixException(e);
  }
  }



  /**
   * Passes the list's underlying data cast to CertificateSpecList, or null when the list is null.
   * Like the other list setters, it has no license gate and no exception wrapping, unlike
   * setSigningCertificate.
   */
  public void setBlockedCertificates(CertificateList blockedCertificates) {
        CertificateSpecList blockBaseValue = (blockedCertificates != null)? (CertificateSpecList) blockedCertificates.getData() : null;
        engine.setBlockedCertificates(blockBaseValue );

  }
  /**
   * The list data must be a CrlStore for the cast to succeed; a null list clears the engine's
   * known CRLs by passing null.
   */
  public void setKnownCRLs(CRLList knownCRLs) {
        CrlStore blockBaseValue = (knownCRLs != null)? (CrlStore) knownCRLs.getData() : null;
        engine.setKnownCrls(blockBaseValue );

  }
  public void setKnownCertificates(CertificateList knownCertificates) {
        CertificateSpecList blockBaseValue = (knownCertificates != null)? (CertificateSpecList) knownCertificates.getData() : null;
        engine.setKnownCertificates(blockBaseValue );

  }
  /**
   * The list data must be an OcspResponseList; a null argument is passed on as null.
   */
  public void setKnownOCSPs(OCSPResponseList knownOCSPs) {
        OcspResponseList blockBaseValue = (knownOCSPs != null)? (OcspResponseList) knownOCSPs.getData() : null;
        engine.setKnownOcsps(blockBaseValue );

  }



  /**
   * Unlike the list setters, this wraps an OperationException from the engine in ObnoRixException.
   */
  public void setSigningCertificate(Certificate signingCertificate) throws ObnoRixException {
  try {
    CertificateData blockBaseValue;

        blockBaseValue = (signingCertificate != null)? signingCertificate.getData() : null;
    engine.setSigningCertificate(blockBaseValue );
  } catch (OperationException e) {
    throw new ObnoRixException(e);
  }
  }
  public void setSigningChain(CertificateList signingChain) {
        CertificateSpecList blockBaseValue = (signingChain != null)? (CertificateSpecList) signingChain.getData() : null;
        engine.setSigningChain(blockBaseValue );

  }
  public void setTLSClientChain(CertificateList tLSClientChain) {
        CertificateSpecList blockBaseValue = (tLSClientChain != null)? (CertificateSpecList) tLSClientChain.getData() : null;
        engine.setTlsClientChain(blockBaseValue );

  }
  public void setTrustedCertificates(CertificateList trustedCertificates) {
        CertificateSpecList blockBaseValue = (trustedCertificates != null)? (CertificateSpecList) trustedCertificates.getData() : null;
        engine.setTrustedCertificates(blockBaseValue );

  }

  /**
   * The string returned by engine.doSignAsyncBegin is passed back unchanged to the caller.
   */
  public String signAsyncBegin() throws ObnoRixException {
  try {
    
      if (!initialized) {
        verifyLicense();
        initialized = true;
        NeoOuterLayerEndpoint.setRtk(runtimeKey);
      }

    return engine.doSignAsyncBegin();
  } catch (OperationException e) {
    throw new ObnoRixException(e);
  }
  }

  /**
   * data is handed unchanged to engine.doSignAsyncEnd after the license gate.
   */
  public void signAsyncEnd(String data) throws ObnoRixException {
  try {
    
      if (!initialized) {
        verifyLicense();
        initialized = true;
        NeoOuterLayerEndpoint.setRtk(runtimeKey);
      }

    engine.doSignAsyncEnd((String)data);
  } catch (OperationException e) {
    throw new ObnoRixException(e);
  }
  }

  /**
   * tsAuthority and level pass straight to engine.doTimestamp.
   */
  public void timestamp(String tsAuthority, int level) throws ObnoRixException {
  try {
    
      if (!initialized) {
        verifyLicense();
        initialized = true;
        NeoOuterLayerEndpoint.setRtk(runtimeKey);
      }

    engine.doTimestamp((String) tsAuthority, level);
  } catch (OperationException e) {
    throw new ObnoRixException(e);
  }
  }

  /**
   * asicType and action pass straight to engine.doUpgrade.
   */
  public void upgrade(String asicType, int action) throws ObnoRixException {
  try {
    
      if (!initialized) {
        verifyLicense();
        initialized = true;
        NeoOuterLayerEndpoint.setRtk(runtimeKey);
      }

    engine.doUpgrade((String) asicType, action);
  } catch (OperationException e) {
    throw new ObnoRixException(e);
  }
  }

  // Rethrows any throwable without having to declare it
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    // The cast to T is unchecked and erased, so the throwable is thrown as it is. At the call site
    // in createNew, T is inferred as RuntimeException, so no throws clause is needed there. The
    // declared return type is never produced; it only lets callers write throw sneakyThrow(t).
    throw (T) thrown;
  }

}
