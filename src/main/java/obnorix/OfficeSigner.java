/*
 * Wraps one OfficeSignerEngine and exposes its fields through getters and setters and its work
 * (open, sign, validate, timestamp, upgrade, async signing, config and actions) through methods.
 * Each operation method first runs a one-time license check guarded by the initialized flag, then
 * calls the engine and rethrows OperationException as ObnoRixException. The engine calls back
 * through the fire* methods; each one fills an event object, hands it to the single registered
 * listener, and copies fields the handler may change back into one-element arrays the engine
 * passed in. Handler failures go to the listener's error handler and to the engine instead of
 * propagating.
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
import app.signing.CertificateSpec;
import app.signing.CrlStore;
import app.signing.OfficeSignerEvents;
import app.signing.ExceptionUtils;
import app.signing.LicenseChecker;
import app.signing.NetworkSettings;
import app.signing.OcspResponseList;
import app.signing.OfficeDocs;
import app.signing.OfficeSignerEngine;
import app.signing.OperationException;
import app.signing.ExternalCryptoData;
import app.signing.SignatureInfoList;
import app.signing.SignatureInfoProperties;
import app.signing.SslConfigBase;
import app.signing.SupercoreListener;
import app.signing.ValueUtils;

/**
 * Public facade over the OfficeSignerEngine engine. Getters and setters forward to engine fields.
 * Operations run a one-time license check first and convert OperationException into
 * ObnoRixException.
 */
public class OfficeSigner implements Serializable, OfficeSignerEvents, SupercoreListener {
    /**
     * The crc group covers the integers 0 to 8. setRevocationCheck stores whatever int it receives
     * and does not check it against these values.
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

   /**
    * The odf group covers the integers 0 to 4. getDocumentFormat returns the int from
    * OfficeDocs.documentFormatCode unchanged.
    */
   public static final int odfBinary = 1;

   public static final int odfOpenDocument = 4;

   public static final int odfOpenXML = 2;

   public static final int odfOpenXPS = 3;

   public static final int odfUnknown = 0;



    transient private String licenseCache = null;
    /**
     * Assigned once, in the constructor. Most getters, setters and operations read it directly.
     */
    private OfficeSignerEngine engine = null;
    /**
     * Created in the constructor and handed to the engine together with this object. This class
     * does not use it anywhere else.
     */
    private Object lock = null;
    /**
     * One listener slot. Because the field is transient, a deserialized instance delivers no
     * events until a listener is added again.
     */
    transient private OfficeSignerEventListener eventListener = null;
    /**
     * Stays false until a license check completes. After that, every operation method skips the
     * check. The field is not transient, so a serialized instance keeps its state.
     */
    private boolean initialized = false;
    private String runtimeLicense;
    /**
     * Needed only to build the evaluation dialog. checkLicense clears it in its finally block, so
     * a dialog can be shown at most once per instance.
     */
    private Context context;

    /**
     * With no Context available, checkLicense has nowhere to show a dialog, so any license failure
     * is rethrown to the caller.
     */
    public OfficeSigner() {
        this(null, null);
  	}

    /**
     * Supplies a Context for the evaluation dialog but no runtime key, so the check relies on
     * whatever LicenseChecker finds from the class and a null key.
     */
    public OfficeSigner(Context _context) {
    this(_context, null);
  	}

  	 /**
  	  * Validates the stored runtime key against the fixed code 811 and this class. A failure is a
  	  * RuntimeException. It is rethrown when no Context is held or when the message contains
  	  * "code: N" or "code: O". Otherwise an evaluation dialog is shown and the instance counts as
  	  * initialized. For example, if the first call fails with "code: N", the context is cleared
  	  * anyway. The next operation then runs the check again, and because the context is now null,
  	  * any failure is rethrown.
  	  */
  	 private void checkLicense() {
        try {
	        LicenseChecker.checkRuntimeKey(811, OfficeSigner.class, this.runtimeLicense);
        } catch (RuntimeException ex) {{
            Log.e("ObnoRix 2024", ex.getMessage());
            if ((this.context == null) || ex.getMessage().contains("code: N") || ex.getMessage().contains("code: O")) {
                throw ex;
            } else {
                showEvaluationDialog("ObnoRix 2024 (OfficeSigner component).\r\n" + "This application uses an evaluation version of the component. You may test it for a period of 30 days as specified in the Licensing Agreement.  Further use requires a license.  For more information, please visit www.component-vendor.example.");
                // Setting the flag here lets the evaluation path go on to the engine call even
                // though the key check failed.
                initialized = true;
            }
        }} finally {{
            // Runs on success, rethrow and dialog alike, so the Context reference is dropped after
            // the first check whatever its outcome.
            this.context = null;
        }}
    }

    /**
     * Passes commit straight to engine.endEdit once the license check has passed. An
     * OperationException from either step reaches the caller as ObnoRixException.
     */
    public void close(boolean commit) throws ObnoRixException {
        try {
            if (!initialized) {
                checkLicense();
                // Marks the check as done so later calls skip it, then pushes the current runtime
                // key to NeoOuterLayerEndpoint. Every operation method repeats this same pair.
                initialized = true;        	NeoOuterLayerEndpoint.setRtk(runtimeLicense);
            }
            engine.endEdit(commit);
        } catch (OperationException ex) {{
            throw new ObnoRixException(ex);
        }}
    }

    @Override
    public void fireChainElementDownload(int kind, String certRDN, String CACertRDN, String location, int[] action) {
        if (eventListener != null) {
            OfficeSignerChainElementDownloadEvent event = new OfficeSignerChainElementDownloadEvent(this);
            event.kind = kind;
            event.certRDN = certRDN;
            event.CACertRDN = CACertRDN;
            event.location = location;
            event.action = action[0];
            try {
                eventListener.chainElementDownload(event);
            } catch (Throwable t) {
                // Wraps the handler's throwable, using the message prefix here to name which
                // handler failed.
                OperationException ex = new OperationException(t, a_2.a(t, new StringBuilder("An unhandled error occurred in the ChainElementDownload event handler: ")));
                OfficeSignerErrorEvent errevent = new OfficeSignerErrorEvent(this);
                errevent.errorCode = ex.code;
                errevent.description = ex.getMessage();
                // Reports the handler failure through the same listener's error handler. If that
                // handler also throws, the exception leaves this method, because nothing guards
                // this call.
                eventListener.error(errevent);
                // Records the failure on the engine instead of throwing, so the engine's flow
                // continues past the callback.
                engine.recordException(ex);
            }
            // Runs even after a handler exception, so any action value the handler set before it
            // failed is still returned to the engine.
            action[0] = event.action;
        }
    }

    @Override
    public void fireChainElementNeeded(int kind, String certRDN, String CACertRDN) {
        if (eventListener != null) {
            OfficeSignerChainElementNeededEvent event = new OfficeSignerChainElementNeededEvent(this);
            event.kind = kind;
            event.certRDN = certRDN;
            event.CACertRDN = CACertRDN;
            try {
                eventListener.chainElementNeeded(event);
            } catch (Throwable t) {
                OperationException ex = new OperationException(t, a_2.a(t, new StringBuilder("An unhandled error occurred in the ChainElementNeeded event handler: ")));
                OfficeSignerErrorEvent errevent = new OfficeSignerErrorEvent(this);
                errevent.errorCode = ex.code;
                errevent.description = ex.getMessage();
                eventListener.error(errevent);
                engine.recordException(ex);
            }
        }
    }

    @Override
    public void fireChainElementStore(int kind, byte[] body, String[] URI) {
        if (eventListener != null) {
            OfficeSignerChainElementStoreEvent event = new OfficeSignerChainElementStoreEvent(this);
            event.kind = kind;
            event.body = body;
            event.URI = URI[0];
            try {
                eventListener.chainElementStore(event);
            } catch (Throwable t) {
                OperationException ex = new OperationException(t, a_2.a(t, new StringBuilder("An unhandled error occurred in the ChainElementStore event handler: ")));
                OfficeSignerErrorEvent errevent = new OfficeSignerErrorEvent(this);
                errevent.errorCode = ex.code;
                errevent.description = ex.getMessage();
                eventListener.error(errevent);
                engine.recordException(ex);
            }
            URI[0] = event.URI;
        }
    }

    @Override
    public void fireChainValidated(int index, String entityLabel, String subjectRDN, int validationResult, int validationDetails, boolean[] cancel) {
        if (eventListener != null) {
            OfficeSignerChainValidatedEvent event = new OfficeSignerChainValidatedEvent(this);
            event.index = index;
            event.entityLabel = entityLabel;
            event.subjectRDN = subjectRDN;
            event.validationResult = validationResult;
            event.validationDetails = validationDetails;
            event.cancel = cancel[0];
            try {
                eventListener.chainValidated(event);
            } catch (Throwable t) {
                OperationException ex = new OperationException(t, a_2.a(t, new StringBuilder("An unhandled error occurred in the ChainValidated event handler: ")));
                OfficeSignerErrorEvent errevent = new OfficeSignerErrorEvent(this);
                errevent.errorCode = ex.code;
                errevent.description = ex.getMessage();
                eventListener.error(errevent);
                engine.recordException(ex);
            }
            cancel[0] = event.cancel;
        }
    }

    @Override
    public void fireChainValidationProgress(String eventKind, String certRDN, String CACertRDN, int[] action) {
        if (eventListener != null) {
            OfficeSignerChainValidationProgressEvent event = new OfficeSignerChainValidationProgressEvent(this);
            event.eventKind = eventKind;
            event.certRDN = certRDN;
            event.CACertRDN = CACertRDN;
            event.action = action[0];
            try {
                eventListener.chainValidationProgress(event);
            } catch (Throwable t) {
                OperationException ex = new OperationException(t, a_2.a(t, new StringBuilder("An unhandled error occurred in the ChainValidationProgress event handler: ")));
                OfficeSignerErrorEvent errevent = new OfficeSignerErrorEvent(this);
                errevent.errorCode = ex.code;
                errevent.description = ex.getMessage();
                eventListener.error(errevent);
                engine.recordException(ex);
            }
            action[0] = event.action;
        }
    }

    @Override
    public void fireDocumentLoaded(boolean[] cancel) {
        if (eventListener != null) {
            OfficeSignerDocumentLoadedEvent event = new OfficeSignerDocumentLoadedEvent(this);
            event.cancel = cancel[0];
            try {
                eventListener.documentLoaded(event);
            } catch (Throwable t) {
                OperationException ex = new OperationException(t, a_2.a(t, new StringBuilder("An unhandled error occurred in the DocumentLoaded event handler: ")));
                OfficeSignerErrorEvent errevent = new OfficeSignerErrorEvent(this);
                errevent.errorCode = ex.code;
                errevent.description = ex.getMessage();
                eventListener.error(errevent);
                engine.recordException(ex);
            }
            cancel[0] = event.cancel;
        }
    }

    @Override
    public void fireError(int errorCode, String description) {
        if (eventListener != null) {
            OfficeSignerErrorEvent event = new OfficeSignerErrorEvent(this);
            event.errorCode = errorCode;
            event.description = description;
            try {
                eventListener.error(event);
            } catch (Throwable t) {
                // If the error handler itself throws, the failure is only recorded on the engine.
                // Calling error again here would route the exception back into the same failing
                // handler.
                OperationException ex = new OperationException(t, a_2.a(t, new StringBuilder("An unhandled error occurred in the Error event handler: ")));
                engine.recordException(ex);
            }
        }
    }

    @Override
    public void fireExternalSign(String operationId, String hashAlgorithm, String pars, String data, String[] signedData) {
        if (eventListener != null) {
            OfficeSignerExternalSignEvent event = new OfficeSignerExternalSignEvent(this);
            event.operationId = operationId;
            event.hashAlgorithm = hashAlgorithm;
            event.pars = pars;
            event.data = data;
            event.signedData = signedData[0];
            try {
                eventListener.externalSign(event);
            } catch (Throwable t) {
                OperationException ex = new OperationException(t, a_2.a(t, new StringBuilder("An unhandled error occurred in the ExternalSign event handler: ")));
                OfficeSignerErrorEvent errevent = new OfficeSignerErrorEvent(this);
                errevent.errorCode = ex.code;
                errevent.description = ex.getMessage();
                eventListener.error(errevent);
                engine.recordException(ex);
            }
            signedData[0] = event.signedData;
        }
    }

    @Override
    public void fireNotification(String eventID, String eventParam) {
        if (eventListener != null) {
            OfficeSignerNotificationEvent event = new OfficeSignerNotificationEvent(this);
            event.eventID = eventID;
            event.eventParam = eventParam;
            try {
                eventListener.notification(event);
            } catch (Throwable t) {
                OperationException ex = new OperationException(t, a_2.a(t, new StringBuilder("An unhandled error occurred in the Notification event handler: ")));
                OfficeSignerErrorEvent errevent = new OfficeSignerErrorEvent(this);
                errevent.errorCode = ex.code;
                errevent.description = ex.getMessage();
                eventListener.error(errevent);
                engine.recordException(ex);
            }
        }
    }

    @Override
    public void fireSignatureFound(int index, String entityLabel, String issuerRDN, byte[] serialNumber, byte[] subjectKeyID, boolean certFound, boolean[] validateSignature, boolean[] validateChain) {
        if (eventListener != null) {
            OfficeSignerSignatureFoundEvent event = new OfficeSignerSignatureFoundEvent(this);
            event.index = index;
            event.entityLabel = entityLabel;
            event.issuerRDN = issuerRDN;
            event.serialNumber = serialNumber;
            event.subjectKeyID = subjectKeyID;
            event.certFound = certFound;
            event.validateSignature = validateSignature[0];
            event.validateChain = validateChain[0];
            try {
                eventListener.signatureFound(event);
            } catch (Throwable t) {
                OperationException ex = new OperationException(t, a_2.a(t, new StringBuilder("An unhandled error occurred in the SignatureFound event handler: ")));
                OfficeSignerErrorEvent errevent = new OfficeSignerErrorEvent(this);
                errevent.errorCode = ex.code;
                errevent.description = ex.getMessage();
                eventListener.error(errevent);
                engine.recordException(ex);
            }
            // Both flags are written back whether or not the handler threw.
            validateSignature[0] = event.validateSignature;
            validateChain[0] = event.validateChain;
        }
    }

    @Override
    public void fireSignatureValidated(int index, String entityLabel, String issuerRDN, byte[] serialNumber, byte[] subjectKeyID, int validationResult, boolean[] cancel) {
        if (eventListener != null) {
            OfficeSignerSignatureValidatedEvent event = new OfficeSignerSignatureValidatedEvent(this);
            event.index = index;
            event.entityLabel = entityLabel;
            event.issuerRDN = issuerRDN;
            event.serialNumber = serialNumber;
            event.subjectKeyID = subjectKeyID;
            event.validationResult = validationResult;
            event.cancel = cancel[0];
            try {
                eventListener.signatureValidated(event);
            } catch (Throwable t) {
                OperationException ex = new OperationException(t, a_2.a(t, new StringBuilder("An unhandled error occurred in the SignatureValidated event handler: ")));
                OfficeSignerErrorEvent errevent = new OfficeSignerErrorEvent(this);
                errevent.errorCode = ex.code;
                errevent.description = ex.getMessage();
                eventListener.error(errevent);
                engine.recordException(ex);
            }
            cancel[0] = event.cancel;
        }
    }

    @Override
    public void fireSupercoreIntercept(int opId, String id, Object obj) {
        if (eventListener != null) {
            OfficeSignerSupercoreInterceptEvent event = new OfficeSignerSupercoreInterceptEvent(this);
            event.opId = opId;
            event.id = id;
            event.obj = obj;
            try {
                eventListener.supercoreIntercept(event);
            } catch (Throwable t) {
                OperationException ex = new OperationException(t, a_2.a(t, new StringBuilder("An unhandled error occurred in the SupercoreIntercept event handler: ")));
                OfficeSignerErrorEvent errevent = new OfficeSignerErrorEvent(this);
                errevent.errorCode = ex.code;
                errevent.description = ex.getMessage();
                eventListener.error(errevent);
                engine.recordException(ex);
            }
        }
    }

    @Override
    public void fireTLSCertNeeded(String host, String CANames) {
        if (eventListener != null) {
            OfficeSignerTLSCertNeededEvent event = new OfficeSignerTLSCertNeededEvent(this);
            event.host = host;
            event.CANames = CANames;
            try {
                eventListener.TLSCertNeeded(event);
            } catch (Throwable t) {
                OperationException ex = new OperationException(t, a_2.a(t, new StringBuilder("An unhandled error occurred in the TLSCertNeeded event handler: ")));
                OfficeSignerErrorEvent errevent = new OfficeSignerErrorEvent(this);
                errevent.errorCode = ex.code;
                errevent.description = ex.getMessage();
                eventListener.error(errevent);
                engine.recordException(ex);
            }
        }
    }

    @Override
    public void fireTLSCertValidate(String serverHost, String serverIP, boolean[] accept) {
        if (eventListener != null) {
            OfficeSignerTLSCertValidateEvent event = new OfficeSignerTLSCertValidateEvent(this);
            event.serverHost = serverHost;
            event.serverIP = serverIP;
            event.accept = accept[0];
            try {
                eventListener.TLSCertValidate(event);
            } catch (Throwable t) {
                OperationException ex = new OperationException(t, a_2.a(t, new StringBuilder("An unhandled error occurred in the TLSCertValidate event handler: ")));
                OfficeSignerErrorEvent errevent = new OfficeSignerErrorEvent(this);
                errevent.errorCode = ex.code;
                errevent.description = ex.getMessage();
                eventListener.error(errevent);
                engine.recordException(ex);
            }
            accept[0] = event.accept;
        }
    }

    @Override
    public void fireTLSEstablished(String host, String version, String ciphersuite, byte[] connectionId, boolean[] abort) {
        if (eventListener != null) {
            OfficeSignerTLSEstablishedEvent event = new OfficeSignerTLSEstablishedEvent(this);
            event.host = host;
            event.version = version;
            event.ciphersuite = ciphersuite;
            event.connectionId = connectionId;
            event.abort = abort[0];
            try {
                eventListener.TLSEstablished(event);
            } catch (Throwable t) {
                OperationException ex = new OperationException(t, a_2.a(t, new StringBuilder("An unhandled error occurred in the TLSEstablished event handler: ")));
                OfficeSignerErrorEvent errevent = new OfficeSignerErrorEvent(this);
                errevent.errorCode = ex.code;
                errevent.description = ex.getMessage();
                eventListener.error(errevent);
                engine.recordException(ex);
            }
            abort[0] = event.abort;
        }
    }

    @Override
    public void fireTLSHandshake(String host, boolean[] abort) {
        if (eventListener != null) {
            OfficeSignerTLSHandshakeEvent event = new OfficeSignerTLSHandshakeEvent(this);
            event.host = host;
            event.abort = abort[0];
            try {
                eventListener.TLSHandshake(event);
            } catch (Throwable t) {
                OperationException ex = new OperationException(t, a_2.a(t, new StringBuilder("An unhandled error occurred in the TLSHandshake event handler: ")));
                OfficeSignerErrorEvent errevent = new OfficeSignerErrorEvent(this);
                errevent.errorCode = ex.code;
                errevent.description = ex.getMessage();
                eventListener.error(errevent);
                engine.recordException(ex);
            }
            abort[0] = event.abort;
        }
    }

    @Override
    public void fireTLSShutdown(String host) {
        if (eventListener != null) {
            OfficeSignerTLSShutdownEvent event = new OfficeSignerTLSShutdownEvent(this);
            event.host = host;
            try {
                eventListener.TLSShutdown(event);
            } catch (Throwable t) {
                OperationException ex = new OperationException(t, a_2.a(t, new StringBuilder("An unhandled error occurred in the TLSShutdown event handler: ")));
                OfficeSignerErrorEvent errevent = new OfficeSignerErrorEvent(this);
                errevent.errorCode = ex.code;
                errevent.description = ex.getMessage();
                eventListener.error(errevent);
                engine.recordException(ex);
            }
        }
    }

    @Override
    public void fireTimestampFound(int index, String entityLabel, String issuerRDN, byte[] serialNumber, byte[] subjectKeyID, boolean certFound, boolean[] validateTimestamp, boolean[] validateChain) {
        if (eventListener != null) {
            OfficeSignerTimestampFoundEvent event = new OfficeSignerTimestampFoundEvent(this);
            event.index = index;
            event.entityLabel = entityLabel;
            event.issuerRDN = issuerRDN;
            event.serialNumber = serialNumber;
            event.subjectKeyID = subjectKeyID;
            event.certFound = certFound;
            event.validateTimestamp = validateTimestamp[0];
            event.validateChain = validateChain[0];
            try {
                eventListener.timestampFound(event);
            } catch (Throwable t) {
                OperationException ex = new OperationException(t, a_2.a(t, new StringBuilder("An unhandled error occurred in the TimestampFound event handler: ")));
                OfficeSignerErrorEvent errevent = new OfficeSignerErrorEvent(this);
                errevent.errorCode = ex.code;
                errevent.description = ex.getMessage();
                eventListener.error(errevent);
                engine.recordException(ex);
            }
            validateTimestamp[0] = event.validateTimestamp;
            validateChain[0] = event.validateChain;
        }
    }

    @Override
    public void fireTimestampRequest(String TSA, String timestampRequest, String[] timestampResponse, boolean[] suppressDefault) {
        if (eventListener != null) {
            OfficeSignerTimestampRequestEvent event = new OfficeSignerTimestampRequestEvent(this);
            event.TSA = TSA;
            event.timestampRequest = timestampRequest;
            event.timestampResponse = timestampResponse[0];
            event.suppressDefault = suppressDefault[0];
            try {
                eventListener.timestampRequest(event);
            } catch (Throwable t) {
                OperationException ex = new OperationException(t, a_2.a(t, new StringBuilder("An unhandled error occurred in the TimestampRequest event handler: ")));
                OfficeSignerErrorEvent errevent = new OfficeSignerErrorEvent(this);
                errevent.errorCode = ex.code;
                errevent.description = ex.getMessage();
                eventListener.error(errevent);
                engine.recordException(ex);
            }
            timestampResponse[0] = event.timestampResponse;
            suppressDefault[0] = event.suppressDefault;
        }
    }

    @Override
    public void fireTimestampValidated(int index, String entityLabel, String issuerRDN, byte[] serialNumber, byte[] subjectKeyID, String time, int validationResult, int chainValidationResult, int chainValidationDetails, boolean[] cancel) {
        if (eventListener != null) {
            OfficeSignerTimestampValidatedEvent event = new OfficeSignerTimestampValidatedEvent(this);
            event.index = index;
            event.entityLabel = entityLabel;
            event.issuerRDN = issuerRDN;
            event.serialNumber = serialNumber;
            event.subjectKeyID = subjectKeyID;
            event.time = time;
            event.validationResult = validationResult;
            event.chainValidationResult = chainValidationResult;
            event.chainValidationDetails = chainValidationDetails;
            event.cancel = cancel[0];
            try {
                eventListener.timestampValidated(event);
            } catch (Throwable t) {
                OperationException ex = new OperationException(t, a_2.a(t, new StringBuilder("An unhandled error occurred in the TimestampValidated event handler: ")));
                OfficeSignerErrorEvent errevent = new OfficeSignerErrorEvent(this);
                errevent.errorCode = ex.code;
                errevent.description = ex.getMessage();
                eventListener.error(errevent);
                engine.recordException(ex);
            }
            cancel[0] = event.cancel;
        }
    }

    /**
     * The false second argument appears only on the lists that also have a setter in this class
     * (blocked, known, signing chain, TLS client chain, trusted). The true argument appears only
     * on those without one.
     */
    public CertificateList getBlockedCertificates() {
        // Builds a new wrapper on every call around the engine's list object, so two calls return
        // distinct wrapper instances.
        return new CertificateList(engine.blockedCertificates, false);
    }

    public CRLList getCRLs() {
        return new CRLList(engine.crls, true);
    }

    public CertificateList getCertificates() {
        return new CertificateList(engine.certificates, true);
    }

    public int getDocumentFormat() {
        // The result comes from OfficeDocs.documentFormatCode and is meant to be compared with the
        // odf constants above.
        return OfficeDocs.documentFormatCode(engine.document);
    }

    public String getDocumentType() {
        return OfficeDocs.getDocumentTypeName(engine.document);
    }

    /**
     * Returns null when the engine has no external crypto settings. Otherwise a new wrapper is
     * built on each call.
     */
    public ExternalCrypto getExternalCrypto() {
        ExternalCryptoData sts = engine.externalCrypto;
        if (sts != null) {
            return new ExternalCrypto(sts);
        } else {
            return null;
        }
    }

    public byte[] getInputBytes() {
        // Returns the engine's array reference with no copy made here. setInputBytes, by contrast,
        // clones what it receives.
        return engine.inputBytes;
    }

    public String getInputFile() {
        return engine.inputFile;
    }

    public java.io.InputStream getInputStream() {
        return engine.inputStream;
    }

    public CRLList getKnownCRLs() {
        return new CRLList(engine.knownCRLs, false);
    }

    public CertificateList getKnownCertificates() {
        return new CertificateList(engine.knownCertificates, false);
    }

    public OCSPResponseList getKnownOCSPs() {
        return new OCSPResponseList(engine.knownOCSPs, false);
    }

    public OfficeSignature getNewSignature() {
        // The cast fails with ClassCastException if engine.newSignature holds any other type, and
        // a null passes through to the null return.
        SignatureInfoProperties i = (SignatureInfoProperties) engine.newSignature;
        if (i != null) {
            return new OfficeSignature(i);
        } else {
            return null;
        }
    }

    public OCSPResponseList getOCSPs() {
        return new OCSPResponseList(engine.ocsps, true);
    }

    public byte[] getOutputBytes() {
        return engine.outputBytes;
    }

    public String getOutputFile() {
        return engine.outputFile;
    }

    public java.io.OutputStream getOutputStream() {
        return engine.outputStream;
    }

    public String getProfile() {
        return engine.profile;
    }

    public ProxySettings getProxy() {
        ProxySettingsData proxy = engine.proxy;
        if (proxy != null) {
            return new ProxySettings(proxy);
        } else {
            return null;
        }
    }

    public int getRevocationCheck() {
        return engine.revocationCheck;
    }

    public OfficeSignatureList getSignatures() {
        // Casts engine.signatures to SignatureInfoList before wrapping it, so the engine field
        // must hold that type.
        return new OfficeSignatureList((SignatureInfoList) engine.signatures, true);
    }

    public OfficeSignedPartList getSignedParts() {
        return new OfficeSignedPartList(engine.signedParts, true);
    }

    public Certificate getSigningCertificate() {
        CertificateSpec cert = engine.signingCertificate;
        if (cert != null) {
            return new Certificate(cert);
        } else {
            return null;
        }
    }

    public CertificateList getSigningChain() {
        return new CertificateList(engine.signingChain, false);
    }

    public SocketSettings getSocketSettings() {
        NetworkSettings sts = engine.socketSettings;
        if (sts != null) {
            return new SocketSettings(sts);
        } else {
            return null;
        }
    }

    public CertificateList getTLSClientChain() {
        return new CertificateList(engine.tlsClientChain, false);
    }

    public CertificateList getTLSServerChain() {
        return new CertificateList(engine.tlsServerChain, true);
    }

    public TLSSettings getTLSSettings() {
        SslConfigBase sts = engine.tlsSettings;
        if (sts != null) {
            return new TLSSettings(sts);
        } else {
            return null;
        }
    }

    public String getTimestampServer() {
        return engine.timestampServer;
    }

    public TimestampInfoList getTimestamps() {
        return new TimestampInfoList(engine.timestamps, true);
    }

    public CertificateList getTrustedCertificates() {
        return new CertificateList(engine.trustedCertificates, false);
    }

    public String getValidationMoment() {
        // Converts the engine's stored moment to text with ValueUtils.formatDateTime.
        // setValidationMoment goes the other way through parseDateTime.
        return ValueUtils.formatDateTime(engine.validationMoment);
    }

    public boolean isAutoValidateSignatures() {
        return engine.autoValidateSignatures;
    }

    public boolean isCheckTrustedLists() {
        return engine.checkTrustedLists;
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
     * Loads the document through engine.openDocument(true). Inputs and options must therefore be
     * set before this call.
     */
    public void open() throws ObnoRixException {
        try {
            if (!initialized) {
                checkLicense();
                initialized = true;            NeoOuterLayerEndpoint.setRtk(runtimeLicense);
            }
            engine.openDocument(true);
        } catch (OperationException ex) {{
            throw new ObnoRixException(ex);
        }}
    }

    /**
     * Runs the license check first, then engine.reset. Besides ObnoRixException it declares
     * ClassNotFoundException.
     */
    public void reset() throws java.lang.ClassNotFoundException,ObnoRixException {
        try {
            if (!initialized) {
                checkLicense();
                initialized = true;            NeoOuterLayerEndpoint.setRtk(runtimeLicense);
            }
            engine.reset();
        } catch (OperationException ex) {{
            throw new ObnoRixException(ex);
        }}
    }

    /**
     * This setter and those like it write engine fields directly, with no license check. The catch
     * turns any OperationException into ObnoRixException.
     */
    public void setAutoValidateSignatures(boolean value) throws ObnoRixException {
        try {
            engine.autoValidateSignatures = value;
        } catch (OperationException ex) {{
            throw new ObnoRixException(ex);
        }}
    }

    public void setCheckTrustedLists(boolean value) throws ObnoRixException {
        try {
            engine.checkTrustedLists = value;
        } catch (OperationException ex) {{
            throw new ObnoRixException(ex);
        }}
    }

    public void setFIPSMode(boolean value) throws ObnoRixException {
        try {
            engine.fipsMode = value;
        } catch (OperationException ex) {{
            throw new ObnoRixException(ex);
        }}
    }

    public void setIgnoreChainValidationErrors(boolean value) throws ObnoRixException {
        try {
            engine.ignoreChainValidationErrors = value;
        } catch (OperationException ex) {{
            throw new ObnoRixException(ex);
        }}
    }

    public void setInputBytes(byte[] value) throws ObnoRixException {
        try {
            // Cloning first means the caller's array never reaches the engine, so later changes to
            // it do not alter the stored input.
            value = (value != null) ? value.clone() : null;
            engine.inputBytes = ValueUtils.cloneBytes(value);
        } catch (OperationException ex) {{
            throw new ObnoRixException(ex);
        }}
    }

    public void setInputFile(String value) throws ObnoRixException {
        try {
            engine.inputFile = value;
        } catch (OperationException ex) {{
            throw new ObnoRixException(ex);
        }}
    }

    public void setInputStream(java.io.InputStream value) throws ObnoRixException {
        try {
            engine.inputStream = value;
        } catch (OperationException ex) {{
            throw new ObnoRixException(ex);
        }}
    }

    public void setOfflineMode(boolean value) throws ObnoRixException {
        try {
            engine.offlineMode = value;
        } catch (OperationException ex) {{
            throw new ObnoRixException(ex);
        }}
    }

    public void setOutputFile(String value) throws ObnoRixException {
        try {
            engine.outputFile = value;
        } catch (OperationException ex) {{
            throw new ObnoRixException(ex);
        }}
    }

    public void setOutputStream(java.io.OutputStream value) throws ObnoRixException {
        try {
            engine.outputStream = value;
        } catch (OperationException ex) {{
            throw new ObnoRixException(ex);
        }}
    }

    public void setProfile(String value) throws ObnoRixException {
        try {
            engine.profile = value;
        } catch (OperationException ex) {{
            throw new ObnoRixException(ex);
        }}
    }

    public void setRevocationCheck(int value) throws ObnoRixException {
        try {
            engine.revocationCheck = value;
        } catch (OperationException ex) {{
            throw new ObnoRixException(ex);
        }}
    }

    public void setTimestampServer(String value) throws ObnoRixException {
        try {
            engine.timestampServer = value;
        } catch (OperationException ex) {{
            throw new ObnoRixException(ex);
        }}
    }

    public void setValidationMoment(String value) throws ObnoRixException {
        try {
            // The text is parsed by ValueUtils.parseDateTime before it is stored, so a string that
            // fails to parse goes through the OperationException path, if that is how the parse
            // reports it.
            engine.validationMoment = ValueUtils.parseDateTime(value);
        } catch (OperationException ex) {{
            throw new ObnoRixException(ex);
        }}
    }

    /**
     * Signs the loaded document through the engine with both flags false. The method declares no
     * checked exceptions, yet failures still surface as ObnoRixException via sneakyThrow.
     */
    public void sign() {
        try {
            try {
                if (!initialized) {
                    checkLicense();
                    initialized = true;            NeoOuterLayerEndpoint.setRtk(runtimeLicense);
                }
                // OperationException passes through untouched here so the outer catch can turn it
                // into ObnoRixException. Any other Exception is wrapped with the "Failed to
                // sign data" message.
                try {
                    engine.signDocument(false, false);
                } catch (OperationException ex) {
                    throw ex;
                } catch (Exception e) {
                    ExceptionUtils.wrapAndThrow(e, "Failed to sign data");
                    // not reached: the call above always throws
                    throw null;
                }
            } catch (OperationException ex) {{
                throw new ObnoRixException(ex);
            }}
        } catch (Throwable t) {
            // sneakyThrow lets the checked ObnoRixException escape even though sign declares
            // nothing. Callers must catch Exception or Throwable to handle it.
            throw sneakyThrow(t);
        }
    }

    /**
     * Identical to sign except that the first flag passed to engine.signDocument is true. Failures
     * reach the caller as an undeclared ObnoRixException through sneakyThrow.
     */
    public void signExternal() {
        try {
            try {
                if (!initialized) {
                    checkLicense();
                    initialized = true;            NeoOuterLayerEndpoint.setRtk(runtimeLicense);
                }
                try {
                    engine.signDocument(true, false);
                } catch (OperationException ex) {
                    throw ex;
                } catch (Exception e) {
                    ExceptionUtils.wrapAndThrow(e, "Failed to sign data");
                    // not reached: the call above always throws
                    throw null;
                }
            } catch (OperationException ex) {{
                throw new ObnoRixException(ex);
            }}
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    private void showEvaluationDialog(String msg) {
        // A thread without a Looper cannot own a Handler, so that case is detected here and a
        // Looper is prepared for the current thread.
        boolean fromOtherThread = Looper.myLooper() == null;

        if (fromOtherThread)
            Looper.prepare();

        final AlertDialog.Builder builder = new AlertDialog.Builder(this.context);

        // A Handler built with no arguments binds to the current thread's Looper, which is why
        // Looper.prepare must run before this line.
        final Handler h = new Handler();

        final boolean finalFromOtherThread = fromOtherThread;
        // The empty listener is enough, because an AlertDialog dismisses itself when its button is
        // pressed.
        DialogInterface.OnClickListener cl = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
            }
        };

        builder.setMessage(msg)
                .setCancelable(false)
                .setPositiveButton("OK", cl);

        if (fromOtherThread) {
            // On a thread that had no Looper, the show is posted into the new queue, and the queue
            // only runs once loop() starts below.
            h.post(new Runnable() {
                @Override
                public void run() {
                    builder.show();
                }
            });
            // Blocks here to run the message loop on this thread. The log line follows only after
            // the loop returns.
            Looper.loop();
            Log.d("SSL", "Out of looper!");
        }
        else
            builder.show();
    }

    /**
     * Order matters. The key and Context are stored, the endpoint is connected and given the key,
     * and the native library is loaded. Only then is the engine created and reset to its starting
     * options.
     */
    public OfficeSigner(Context _context, String _runtimeLicense) {
        this.runtimeLicense = _runtimeLicense;
        this.context = _context;
        NeoOuterLayerEndpoint.connectToSupercore();

        NeoOuterLayerEndpoint.setRtk(runtimeLicense);

        // Any Exception from loading the native library is ignored, so construction goes on
        // whether or not it loaded.
        try { JNIExtractor.loadLib(); } catch (Exception ignored) { }

        lock = new Object();
        try {
            // The engine receives this object as its callback target, which is how the fire*
            // methods get called, and shares the lock object.
            engine = new OfficeSignerEngine(this, lock);
            // Fixed starting configuration: checks and flags are disabled, text options are reset
            // to empty strings, and the retry counter is set to 1.
            engine.setEnableClientChecks(false);
            engine.disableCheckTrustedLists();
            engine.resetFlags();
            engine.disableIgnoreChainValidationErrors();
            engine.resetLog("");
            engine.disableSystemTrust();
            engine.resetOutput("");
            engine.resetOptions("");
            engine.resetRetryCounter(1);
            engine.resetTimestampPolicy("");
            engine.resetTime("");
        } catch (OperationException ex) {
        }
    }

    /**
     * Runtime key without a Context. As with the no-argument constructor, license failures are
     * rethrown rather than shown.
     */
    public OfficeSigner(String _runtimeLicense) {
        this(null, _runtimeLicense);
    }

    /**
     * Replaces any listener already set. Only one listener receives events at a time.
     */
    public synchronized void addOfficeSignerEventListener(OfficeSignerEventListener listener) {
        eventListener = listener;
    }

    /**
     * Returns whatever engine.getConfig produces for the given configuration string, after the
     * license check.
     */
    public String config(String configurationString) throws ObnoRixException {
        try {
            if (!initialized) {
                checkLicense();
                initialized = true;            NeoOuterLayerEndpoint.setRtk(runtimeLicense);
            }
            return engine.getConfig(configurationString);
        } catch (OperationException ex) {{
            throw new ObnoRixException(ex);
        }}
    }

    /**
     * Has no body, so neither explicit calls nor finalize release anything here.
     */
    public void dispose() throws ObnoRixException {
    }

    /**
     * Passes the action id and its parameters to engine.executeAction and returns that method's
     * string result.
     */
    public String doAction(String actionID, String actionParams) throws ObnoRixException {
        try {
            if (!initialized) {
                checkLicense();
                initialized = true;            NeoOuterLayerEndpoint.setRtk(runtimeLicense);
            }
            return engine.executeAction(actionID, actionParams);
        } catch (OperationException ex) {{
            throw new ObnoRixException(ex);
        }}
    }

    /**
     * Used with the async signing flow. The string is handed to engine.extractAsyncData and its
     * result is returned.
     */
    public String extractAsyncData(String data) throws ObnoRixException {
        try {
            if (!initialized) {
                checkLicense();
                initialized = true;            NeoOuterLayerEndpoint.setRtk(runtimeLicense);
            }
            return engine.extractAsyncData(data);
        } catch (OperationException ex) {{
            throw new ObnoRixException(ex);
        }}
    }

    @Override
    public void finalize() throws Throwable
    {
      // super.finalize still runs when dispose throws, thanks to the finally block.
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
     * A stored non-empty key is returned at once. Otherwise LicenseChecker.checkMachineKey is
     * asked for one, and its exceptions are ignored. For example, with no stored key and a failing
     * lookup, runtimeLicense stays null and the method returns "". A non-null result is also
     * pushed to the endpoint.
     */
    public String getRuntimeLicense() {
        if ((runtimeLicense != null)&&(runtimeLicense.length() > 0)) return runtimeLicense;
        try {
            runtimeLicense = LicenseChecker.checkMachineKey(811, OfficeSigner.class, new int[1]);
        } catch (Exception ignored) { }
        if (runtimeLicense != null) {
        	NeoOuterLayerEndpoint.setRtk(runtimeLicense);
        }
        return (runtimeLicense == null) ? "" : runtimeLicense;
    }

    /**
     * Clears the only listener slot whatever listener is passed in, including a different one.
     */
    public synchronized void removeOfficeSignerEventListener(OfficeSignerEventListener listener) {
        eventListener = null;
    }

    /**
     * Runs engine.validateEntity for the entity with the given label after the license check.
     */
    public void revalidate(String entityLabel) throws ObnoRixException {
        try {
            if (!initialized) {
                checkLicense();
                initialized = true;            NeoOuterLayerEndpoint.setRtk(runtimeLicense);
            }
            engine.validateEntity(entityLabel);
        } catch (OperationException ex) {{
            throw new ObnoRixException(ex);
        }}
    }

    /**
     * Note the argument order: this method takes (value, type, decode), while engine.selectInfo
     * takes (type, value, decode).
     */
    public void selectInfo(String value, int type, boolean decode) throws ObnoRixException {
        try {
            if (!initialized) {
                checkLicense();
                initialized = true;            NeoOuterLayerEndpoint.setRtk(runtimeLicense);
            }
            engine.selectInfo(type, value, decode);
        } catch (OperationException ex) {{
            throw new ObnoRixException(ex);
        }}
    }

    /**
     * The argument is ignored. The about text always comes from AboutPropertyEditor.
     */
    public void setAbout(String value) {
    }

    public void setBlockedCertificates(CertificateList value) {
        // Passing null clears the engine's storage. Otherwise the wrapper's store is cast to
        // CertificateSpecList and handed to engine.setCRLStorage. The list setters below follow
        // the same pattern with their own engine methods and casts, and none of them runs a
        // license check.
        engine.setCRLStorage((value != null) ? (CertificateSpecList) value.getStore() : null);
    }

    public void setKnownCRLs(CRLList value) {
        // The backing list is cast to CrlStore before it goes to engine.setCRLList.
        engine.setCRLList((value != null) ? (CrlStore) value.getBackingList() : null);
    }

    public void setKnownCertificates(CertificateList value) {
        engine.setValidationStorage((value != null) ? (CertificateSpecList) value.getStore() : null);
    }

    public void setKnownOCSPs(OCSPResponseList value) {
        // The wrapper's list is cast to OcspResponseList. A null wrapper clears the engine's list.
        engine.setOCSPList((value != null) ? (OcspResponseList) value.getList() : null);
    }

    public void setRuntimeLicense(String _runtimeLicense) {
        // A null or empty value changes nothing. A non-empty value is stored and pushed to the
        // endpoint.
        if ((_runtimeLicense != null)&&(_runtimeLicense.length() > 0)) {
        	runtimeLicense = _runtimeLicense;
        	NeoOuterLayerEndpoint.setRtk(runtimeLicense);
        }
        // "-" is non-empty, so the branch above stores it first. This branch then clears it, so
        // the net effect is a null key and an empty key at the endpoint.
        if ("-".equals(_runtimeLicense)) {
          runtimeLicense = null;
          NeoOuterLayerEndpoint.setRtk("");
        }
    }

    public void setSigningCertificate(Certificate value) throws ObnoRixException {
        try {
            // Forwards the certificate's data to engine.setCurrentChain, or null to clear it.
            // Engine failures are rethrown as ObnoRixException.
            engine.setCurrentChain((value != null) ? value.getData() : null);
        } catch (OperationException ex) {{
            throw new ObnoRixException(ex);
        }}
    }

    public void setSigningChain(CertificateList value) {
        engine.setResponseStorage((value != null) ? (CertificateSpecList) value.getStore() : null);
    }

    public void setTLSClientChain(CertificateList value) {
        engine.setTimestampStorage((value != null) ? (CertificateSpecList) value.getStore() : null);
    }

    public void setTrustedCertificates(CertificateList value) {
        engine.setCertificateList((value != null) ? (CertificateSpecList) value.getStore() : null);
    }

    /**
     * First half of async signing. Returns the string from engine.exportDocument, which is handled
     * outside this object before signAsyncEnd receives the signature. Like sign, it throws
     * ObnoRixException undeclared.
     */
    public String signAsyncBegin() {
        try {
            try {
                if (!initialized) {
                    checkLicense();
                    initialized = true;            NeoOuterLayerEndpoint.setRtk(runtimeLicense);
                }
                return engine.exportDocument();
            } catch (OperationException ex) {{
                throw new ObnoRixException(ex);
            }}
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    /**
     * Second half of async signing. The signature string is handed to engine.completeSigning.
     */
    public void signAsyncEnd(String signature) throws ObnoRixException {
        try {
            if (!initialized) {
                checkLicense();
                initialized = true;            NeoOuterLayerEndpoint.setRtk(runtimeLicense);
            }
            engine.completeSigning(signature);
        } catch (OperationException ex) {{
            throw new ObnoRixException(ex);
        }}
    }

    /**
     * Passes the signature entry name and timestamper type to engine.validateSignature.
     */
    public void timestamp(String signatureEntryName, int timestamperType) throws ObnoRixException {
        try {
            if (!initialized) {
                checkLicense();
                initialized = true;            NeoOuterLayerEndpoint.setRtk(runtimeLicense);
            }
            engine.validateSignature(signatureEntryName, timestamperType);
        } catch (OperationException ex) {{
            throw new ObnoRixException(ex);
        }}
    }

    /**
     * Passes the signature info string and target level to engine.applySignature.
     */
    public void upgrade(String documentSignatureInfo, int level) throws ObnoRixException {
        try {
            if (!initialized) {
                checkLicense();
                initialized = true;            NeoOuterLayerEndpoint.setRtk(runtimeLicense);
            }
            engine.applySignature(documentSignatureInfo, level);
        } catch (OperationException ex) {{
            throw new ObnoRixException(ex);
        }}
    }

    // Rethrows any throwable from methods that declare no checked exceptions.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so the original throwable is thrown unchanged. At
        // call sites T is inferred as RuntimeException, so the compiler asks for no throws clause.
        // The return type lets callers write throw sneakyThrow(t), which tells the compiler the
        // path ends there.
        throw (T) thrown;
    }

} // class OfficeSigner
