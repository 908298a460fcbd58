/*
 * Wraps a core PdfVerifier engine as an Android component for opening PDFs, checking their
 * signatures and timestamps, and reading back the results. The constructor builds the engine with
 * this object as its callback target and sets its defaults. Property getters wrap engine fields in
 * list or settings views, and setters write engine fields directly. The operation methods run a
 * one-time runtime key check on their first call and then delegate to the engine. The engine
 * reports progress through the fire methods, which copy their arguments into an event object and
 * pass it to the single registered listener, then copy any writable flags back through one-element
 * arrays.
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
import app.signing.ChainedItemList;
import app.signing.CrlStore;
import app.signing.LicenseChecker;
import app.signing.NetworkSettings;
import app.signing.OcspResponseList;
import app.signing.OperationException;
import app.signing.PdfSecurityInfo;
import app.signing.PdfVerifier;
import app.signing.PDFVerifierEvents;
import app.signing.SslConfigBase;
import app.signing.SupercoreListener;
import app.signing.ValueUtils;

/**
 * Acts as the engine's event sink. The listener's answers flow back to the engine through the
 * array parameters of the fire methods.
 */
public class PDFVerifier implements Serializable, PDFVerifierEvents, SupercoreListener {

    /**
     * Values that getRevocationCheck returns and setRevocationCheck accepts; the setter stores any
     * int unchecked, so values outside this set reach the engine as they are.
     */
    public static final int crcAuto = 1 ;
    public static final int crcNone = 0 ;
    public static final int crcAllCRL = 2 ;
    public static final int crcAllOCSP = 3 ;
    public static final int crcAllCRLAndOCSP = 4 ;
    public static final int crcAnyCRL = 5 ;
    public static final int crcAnyOCSP = 6 ;
    public static final int crcAnyCRLOrOCSP = 7 ;
    public static final int crcAnyOCSPOrCRL = 8 ;

    /**
     * Engine that holds every property and performs every operation; the getters and setters read
     * and write its public fields directly.
     */
    private PdfVerifier			core = null;
    /**
     * Passed to the engine's constructor and used nowhere else in this class.
     */
    private Object					lock = null;
    private transient String runtimeKeyCache = null;
    /**
     * Runtime key handed to the license check and to NeoOuterLayerEndpoint.setRtk; null or empty
     * until supplied or until getRuntimeLicense looks up a machine key.
     */
    private String runtimeLicense;
    /**
     * Used only to build the evaluation dialog; checkLicense clears it in its finally block, so
     * only the first check can ever show that dialog.
     */
    private Context context;
    /**
     * Holds a single listener and is transient, so a deserialized instance starts with no listener
     * and every fire method does nothing until one is added again.
     */
    private transient PDFVerifierEventListener eventListener = null;
    /**
     * Set once the key check has run (or the dialog was shown); each operation method tests it so
     * that LicenseChecker.checkRuntimeKey runs at most once while it stays true.
     */
    private boolean initialized = false;

    /**
     * Validates the runtime key. If the check throws, the method either shows a blocking
     * evaluation dialog and continues, or rethrows so the calling operation fails.
     */
    private void checkLicense() {
        try { LicenseChecker.checkRuntimeKey(792, PDFVerifier.class, this.runtimeLicense); } 
    catch (RuntimeException ex2) {
        // Logs the check failure before deciding between the dialog and the rethrow.
        Log.e("ObnoRix 2024", ex2.getMessage());
        // The dialog path is taken only when a Context was given and the message contains neither
        // marker; with no Context, or with either marker present, the failure propagates to the
        // caller.
        if (this.context != null && !ex2.getMessage().contains("code: N") && !ex2.getMessage().contains("code: O")) { 
            this.showEvaluationDialog("ObnoRix 2024 (PDFVerifier component).\r\nThis application uses an evaluation version of the component. You may test it for a period of 30 days as specified in the Licensing Agreement.  Further use requires a license.  For more information, please visit www.vendor.example."); 
            // Marks the instance as initialized so that later calls skip the check; callers also
            // set this flag after a normal return.
            this.initialized = true; 
        } else {
            // Propagates the check failure out of the calling method, which then never reaches its
            // engine call.
            throw ex2;
        }
    } finally {
        // Runs on success and failure alike, so the Context is released after the first check
        // whatever its outcome.
        this.context = null;
    }
    }

    /**
     * Shows a modal message with one OK button and can be called from any thread. On a thread
     * without a Looper it blocks until the user presses OK; on a Looper thread it returns at once.
     */
    private void showEvaluationDialog(String message) {
        boolean startedLooper;
        // Looper.myLooper() is null on plain worker threads; such a thread needs its own Looper
        // before a Handler or a dialog can be created on it.
        if (Looper.myLooper() == null) {
            startedLooper = true;
        } else {
            startedLooper = false;
        }
        if (startedLooper) {
            // Must precede the Handler construction below, because a Handler created with no
            // arguments binds to the current thread's Looper.
            Looper.prepare();
        }
        final AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // Bound to this thread's Looper; it is used only to post the show call into the loop
        // started below.
        Handler handler = new Handler();
        // Final copy of the flag so that the anonymous listener can tell whether it must end the
        // loop it is running in.
        final boolean quitLooper = startedLooper;
        DialogInterface.OnClickListener onClick = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (quitLooper) {
                    // Ends the Looper.loop() call below, which lets showEvaluationDialog return;
                    // this runs only when this method started the loop itself.
                    Looper.myLooper().quit();
                }
            }
        };
        // Not cancelable, so back or outside touches cannot dismiss it; the OK button is the only
        // way out, and on a worker thread it is also the only way to end the loop.
        builder.setMessage(message).setCancelable(false).setPositiveButton("OK", onClick);
        if (startedLooper) {
            // no looper on this thread: run one until the dialog is dismissed
            handler.post(new Runnable() {
                @Override
                public void run() {
                    builder.show();
                }
            });
            // Blocks this thread, processing the posted show call and the dialog's events until
            // the OK handler calls quit.
            Looper.loop();
            Log.d("SSL", "Out of looper!");
        } else {
            builder.show();
        }
    }

    /**
     * Lets the listener change the download action. The value goes in through action[0] and comes
     * back out through it, even when the handler throws, in which case the value written back is
     * whatever the event held at that moment.
     */
    @Override
    public void fireChainElementDownload(int kind, String certRDN, String caCertRDN, String location, int[] action) {
        if (eventListener != null) {
            // A new event object is made per call, so fields the listener changes do not carry
            // over to the next call.
            PDFVerifierChainElementDownloadEvent ev = new PDFVerifierChainElementDownloadEvent(this);
            ev.kind = kind;
            ev.certRDN = certRDN;
            ev.CACertRDN = caCertRDN;
            ev.location = location;
            ev.action = action[0];
            try {
                eventListener.chainElementDownload(ev);
            } catch (Throwable throwable) {
                // Wraps the handler's Throwable in an OperationException with a prefixed message.
                // Its code and message are then sent to the listener's error handler, and the
                // exception is handed to the engine through recordException.
                OperationException exception = new OperationException(throwable,
                        a_2.a(throwable,
                                new StringBuilder("An unhandled error occurred in the ChainElementDownload event handler: ")));
                PDFVerifierErrorEvent errorEvent = new PDFVerifierErrorEvent(this);
                errorEvent.errorCode = exception.code;
                errorEvent.description = exception.getMessage();
                eventListener.error(errorEvent);
                core.recordException(exception);
            }
            // Written back after the try block, so the engine sees the listener's choice, or the
            // unchanged input if the handler failed before changing it.
            action[0] = ev.action;
        }
    }

    @Override
    public void fireChainElementNeeded(int kind, String certRDN, String caCertRDN) {
        if (eventListener != null) {
            PDFVerifierChainElementNeededEvent ev = new PDFVerifierChainElementNeededEvent(this);
            ev.kind = kind;
            ev.certRDN = certRDN;
            ev.CACertRDN = caCertRDN;
            try {
                eventListener.chainElementNeeded(ev);
            } catch (Throwable throwable) {
                OperationException exception = new OperationException(throwable,
                        a_2.a(throwable,
                                new StringBuilder("An unhandled error occurred in the ChainElementNeeded event handler: ")));
                PDFVerifierErrorEvent errorEvent = new PDFVerifierErrorEvent(this);
                errorEvent.errorCode = exception.code;
                errorEvent.description = exception.getMessage();
                eventListener.error(errorEvent);
                core.recordException(exception);
            }
        }
    }

    /**
     * Reports one chain validation result. The listener can set cancel, which is returned through
     * cancel[0].
     */
    @Override
    public void fireChainValidated(int index, String entityLabel, String subjectRDN, int validationResult,
                                   int validationDetails, boolean[] cancel) {
        if (eventListener != null) {
            PDFVerifierChainValidatedEvent ev = new PDFVerifierChainValidatedEvent(this);
            ev.index = index;
            ev.entityLabel = entityLabel;
            ev.subjectRDN = subjectRDN;
            ev.validationResult = validationResult;
            ev.validationDetails = validationDetails;
            ev.cancel = cancel[0];
            try {
                eventListener.chainValidated(ev);
            } catch (Throwable throwable) {
                OperationException exception = new OperationException(throwable,
                        a_2.a(throwable,
                                new StringBuilder("An unhandled error occurred in the ChainValidated event handler: ")));
                PDFVerifierErrorEvent errorEvent = new PDFVerifierErrorEvent(this);
                errorEvent.errorCode = exception.code;
                errorEvent.description = exception.getMessage();
                eventListener.error(errorEvent);
                core.recordException(exception);
            }
            // cancel[0] is written back unconditionally; when no listener is registered the array
            // is left as the engine passed it.
            cancel[0] = ev.cancel;
        }
    }

    @Override
    public void fireChainValidationProgress(String eventKind, String certRDN, String caCertRDN, int[] action) {
        if (eventListener != null) {
            PDFVerifierChainValidationProgressEvent ev = new PDFVerifierChainValidationProgressEvent(this);
            ev.eventKind = eventKind;
            ev.certRDN = certRDN;
            ev.CACertRDN = caCertRDN;
            ev.action = action[0];
            try {
                eventListener.chainValidationProgress(ev);
            } catch (Throwable throwable) {
                OperationException exception = new OperationException(throwable,
                        a_2.a(throwable,
                                new StringBuilder("An unhandled error occurred in the ChainValidationProgress event handler: ")));
                PDFVerifierErrorEvent errorEvent = new PDFVerifierErrorEvent(this);
                errorEvent.errorCode = exception.code;
                errorEvent.description = exception.getMessage();
                eventListener.error(errorEvent);
                core.recordException(exception);
            }
            action[0] = ev.action;
        }
    }

    @Override
    public void fireDocumentLoaded(boolean[] cancel) {
        if (eventListener != null) {
            PDFVerifierDocumentLoadedEvent ev = new PDFVerifierDocumentLoadedEvent(this);
            ev.cancel = cancel[0];
            try {
                eventListener.documentLoaded(ev);
            } catch (Throwable throwable) {
                OperationException exception = new OperationException(throwable,
                        a_2.a(throwable,
                                new StringBuilder("An unhandled error occurred in the DocumentLoaded event handler: ")));
                PDFVerifierErrorEvent errorEvent = new PDFVerifierErrorEvent(this);
                errorEvent.errorCode = exception.code;
                errorEvent.description = exception.getMessage();
                eventListener.error(errorEvent);
                core.recordException(exception);
            }
            cancel[0] = ev.cancel;
        }
    }

    @Override
    public void fireEncrypted(boolean certUsed, String issuerRDN, byte[] serialNumber, byte[] subjectKeyID,
                              boolean needCredential, boolean[] skip) {
        if (eventListener != null) {
            PDFVerifierEncryptedEvent ev = new PDFVerifierEncryptedEvent(this);
            ev.certUsed = certUsed;
            ev.issuerRDN = issuerRDN;
            ev.serialNumber = serialNumber;
            ev.subjectKeyID = subjectKeyID;
            ev.needCredential = needCredential;
            ev.skipThis = skip[0];
            try {
                eventListener.encrypted(ev);
            } catch (Throwable throwable) {
                OperationException exception = new OperationException(throwable,
                        a_2.a(throwable, new StringBuilder("An unhandled error occurred in the Encrypted event handler: ")));
                PDFVerifierErrorEvent errorEvent = new PDFVerifierErrorEvent(this);
                errorEvent.errorCode = exception.code;
                errorEvent.description = exception.getMessage();
                eventListener.error(errorEvent);
                core.recordException(exception);
            }
            skip[0] = ev.skipThis;
        }
    }

    @Override
    public void fireError(int errorCode, String description) {
        if (eventListener != null) {
            PDFVerifierErrorEvent ev = new PDFVerifierErrorEvent(this);
            ev.errorCode = errorCode;
            ev.description = description;
            try {
                eventListener.error(ev);
            } catch (Throwable throwable) {
                OperationException exception = new OperationException(throwable,
                        a_2.a(throwable, new StringBuilder("An unhandled error occurred in the Error event handler: ")));
                core.recordException(exception);
            }
        }
    }

    @Override
    public void fireNotification(String eventID, String eventParam) {
        if (eventListener != null) {
            PDFVerifierNotificationEvent ev = new PDFVerifierNotificationEvent(this);
            ev.eventID = eventID;
            ev.eventParam = eventParam;
            try {
                eventListener.notification(ev);
            } catch (Throwable throwable) {
                OperationException exception = new OperationException(throwable,
                        a_2.a(throwable,
                                new StringBuilder("An unhandled error occurred in the Notification event handler: ")));
                PDFVerifierErrorEvent errorEvent = new PDFVerifierErrorEvent(this);
                errorEvent.errorCode = exception.code;
                errorEvent.description = exception.getMessage();
                eventListener.error(errorEvent);
                core.recordException(exception);
            }
        }
    }

    @Override
    public void fireSignatureFound(int index, String entityLabel, String issuerRDN, byte[] serialNumber,
                                   byte[] subjectKeyID, boolean certFound, boolean[] validateSignature, boolean[] validateChain) {
        if (eventListener != null) {
            PDFVerifierSignatureFoundEvent ev = new PDFVerifierSignatureFoundEvent(this);
            ev.index = index;
            ev.entityLabel = entityLabel;
            ev.issuerRDN = issuerRDN;
            ev.serialNumber = serialNumber;
            ev.subjectKeyID = subjectKeyID;
            ev.certFound = certFound;
            ev.validateSignature = validateSignature[0];
            ev.validateChain = validateChain[0];
            try {
                eventListener.signatureFound(ev);
            } catch (Throwable throwable) {
                OperationException exception = new OperationException(throwable,
                        a_2.a(throwable, new StringBuilder("An unhandled error occurred in the SignatureFound event handler: ")));
                PDFVerifierErrorEvent errorEvent = new PDFVerifierErrorEvent(this);
                errorEvent.errorCode = exception.code;
                errorEvent.description = exception.getMessage();
                eventListener.error(errorEvent);
                core.recordException(exception);
            }
            validateSignature[0] = ev.validateSignature;
            validateChain[0] = ev.validateChain;
        }
    }

    @Override
    public void fireSignatureValidated(int index, String entityLabel, String issuerRDN, byte[] serialNumber,
                                       byte[] subjectKeyID, int validationResult, boolean[] cancel) {
        if (eventListener != null) {
            PDFVerifierSignatureValidatedEvent ev = new PDFVerifierSignatureValidatedEvent(this);
            ev.index = index;
            ev.entityLabel = entityLabel;
            ev.issuerRDN = issuerRDN;
            ev.serialNumber = serialNumber;
            ev.subjectKeyID = subjectKeyID;
            ev.validationResult = validationResult;
            ev.cancel = cancel[0];
            try {
                eventListener.signatureValidated(ev);
            } catch (Throwable throwable) {
                OperationException exception = new OperationException(throwable,
                        a_2.a(throwable,
                                new StringBuilder("An unhandled error occurred in the SignatureValidated event handler: ")));
                PDFVerifierErrorEvent errorEvent = new PDFVerifierErrorEvent(this);
                errorEvent.errorCode = exception.code;
                errorEvent.description = exception.getMessage();
                eventListener.error(errorEvent);
                core.recordException(exception);
            }
            cancel[0] = ev.cancel;
        }
    }

    @Override
    public void fireSupercoreIntercept(int opId, String id, Object obj) {
        if (eventListener != null) {
            PDFVerifierSupercoreInterceptEvent ev = new PDFVerifierSupercoreInterceptEvent(this);
            ev.opId = opId;
            ev.id = id;
            ev.obj = obj;
            try {
                eventListener.supercoreIntercept(ev);
            } catch (Throwable throwable) {
                OperationException exception = new OperationException(throwable,
                        a_2.a(throwable,
                                new StringBuilder("An unhandled error occurred in the SupercoreIntercept event handler: ")));
                PDFVerifierErrorEvent errorEvent = new PDFVerifierErrorEvent(this);
                errorEvent.errorCode = exception.code;
                errorEvent.description = exception.getMessage();
                eventListener.error(errorEvent);
                core.recordException(exception);
            }
        }
    }

    @Override
    public void fireTLSCertNeeded(String host, String CANames) {
        if (eventListener != null) {
            PDFVerifierTLSCertNeededEvent ev = new PDFVerifierTLSCertNeededEvent(this);
            ev.host = host;
            ev.CANames = CANames;
            try {
                eventListener.TLSCertNeeded(ev);
            } catch (Throwable throwable) {
                OperationException exception = new OperationException(throwable,
                        a_2.a(throwable, new StringBuilder("An unhandled error occurred in the TLSCertNeeded event handler: ")));
                PDFVerifierErrorEvent errorEvent = new PDFVerifierErrorEvent(this);
                errorEvent.errorCode = exception.code;
                errorEvent.description = exception.getMessage();
                eventListener.error(errorEvent);
                core.recordException(exception);
            }
        }
    }

    @Override
    public void fireTLSCertValidate(String serverHost, String serverIP, boolean[] accept) {
        if (eventListener != null) {
            PDFVerifierTLSCertValidateEvent ev = new PDFVerifierTLSCertValidateEvent(this);
            ev.serverHost = serverHost;
            ev.serverIP = serverIP;
            ev.accept = accept[0];
            try {
                eventListener.TLSCertValidate(ev);
            } catch (Throwable throwable) {
                OperationException exception = new OperationException(throwable,
                        a_2.a(throwable,
                                new StringBuilder("An unhandled error occurred in the TLSCertValidate event handler: ")));
                PDFVerifierErrorEvent errorEvent = new PDFVerifierErrorEvent(this);
                errorEvent.errorCode = exception.code;
                errorEvent.description = exception.getMessage();
                eventListener.error(errorEvent);
                core.recordException(exception);
            }
            accept[0] = ev.accept;
        }
    }

    @Override
    public void fireTLSEstablished(String host, String version, String ciphersuite,
                                   byte[] connectionId, boolean[] abort) {
        if (eventListener != null) {
            PDFVerifierTLSEstablishedEvent ev = new PDFVerifierTLSEstablishedEvent(this);
            ev.host = host;
            ev.version = version;
            ev.ciphersuite = ciphersuite;
            ev.connectionId = connectionId;
            ev.abort = abort[0];
            try {
                eventListener.TLSEstablished(ev);
            } catch (Throwable throwable) {
                OperationException exception = new OperationException(throwable,
                        a_2.a(throwable, new StringBuilder("An unhandled error occurred in the TLSEstablished event handler: ")));
                PDFVerifierErrorEvent errorEvent = new PDFVerifierErrorEvent(this);
                errorEvent.errorCode = exception.code;
                errorEvent.description = exception.getMessage();
                eventListener.error(errorEvent);
                core.recordException(exception);
            }
            abort[0] = ev.abort;
        }
    }

    @Override
    public void fireTLSHandshake(String host, boolean[] abort) {
        if (eventListener != null) {
            PDFVerifierTLSHandshakeEvent ev = new PDFVerifierTLSHandshakeEvent(this);
            ev.host = host;
            ev.abort = abort[0];
            try {
                eventListener.TLSHandshake(ev);
            } catch (Throwable throwable) {
                OperationException exception = new OperationException(throwable,
                        a_2.a(throwable, new StringBuilder("An unhandled error occurred in the TLSHandshake event handler: ")));
                PDFVerifierErrorEvent errorEvent = new PDFVerifierErrorEvent(this);
                errorEvent.errorCode = exception.code;
                errorEvent.description = exception.getMessage();
                eventListener.error(errorEvent);
                core.recordException(exception);
            }
            abort[0] = ev.abort;
        }
    }

    @Override
    public void fireTLSShutdown(String host) {
        if (eventListener != null) {
            PDFVerifierTLSShutdownEvent ev = new PDFVerifierTLSShutdownEvent(this);
            ev.host = host;
            try {
                eventListener.TLSShutdown(ev);
            } catch (Throwable throwable) {
                OperationException exception = new OperationException(throwable,
                        a_2.a(throwable, new StringBuilder("An unhandled error occurred in the TLSShutdown event handler: ")));
                PDFVerifierErrorEvent errorEvent = new PDFVerifierErrorEvent(this);
                errorEvent.errorCode = exception.code;
                errorEvent.description = exception.getMessage();
                eventListener.error(errorEvent);
                core.recordException(exception);
            }
        }
    }

    @Override
    public void fireTimestampFound(int index, String entityLabel, String issuerRDN, byte[] serialNumber,
                                   byte[] subjectKeyID, boolean certFound, boolean[] validateTimestamp, boolean[] validateChain) {
        if (eventListener != null) {
            PDFVerifierTimestampFoundEvent ev = new PDFVerifierTimestampFoundEvent(this);
            ev.index = index;
            ev.entityLabel = entityLabel;
            ev.issuerRDN = issuerRDN;
            ev.serialNumber = serialNumber;
            ev.subjectKeyID = subjectKeyID;
            ev.certFound = certFound;
            ev.validateTimestamp = validateTimestamp[0];
            ev.validateChain = validateChain[0];
            try {
                eventListener.timestampFound(ev);
            } catch (Throwable throwable) {
                OperationException exception = new OperationException(throwable,
                        a_2.a(throwable, new StringBuilder("An unhandled error occurred in the TimestampFound event handler: ")));
                PDFVerifierErrorEvent errorEvent = new PDFVerifierErrorEvent(this);
                errorEvent.errorCode = exception.code;
                errorEvent.description = exception.getMessage();
                eventListener.error(errorEvent);
                core.recordException(exception);
            }
            validateTimestamp[0] = ev.validateTimestamp;
            validateChain[0] = ev.validateChain;
        }
    }

    @Override
    public void fireTimestampValidated(int index, String entityLabel, String issuerRDN, byte[] serialNumber,
                                        byte[] subjectKeyID, String time, int validationResult,
                                        int chainValidationResult, int chainValidationDetails, boolean[] cancel) {
        if (eventListener != null) {
            PDFVerifierTimestampValidatedEvent ev = new PDFVerifierTimestampValidatedEvent(this);
            ev.index = index;
            ev.entityLabel = entityLabel;
            ev.issuerRDN = issuerRDN;
            ev.serialNumber = serialNumber;
            ev.subjectKeyID = subjectKeyID;
            ev.time = time;
            ev.validationResult = validationResult;
            ev.chainValidationResult = chainValidationResult;
            ev.chainValidationDetails = chainValidationDetails;
            ev.cancel = cancel[0];
            try {
                eventListener.timestampValidated(ev);
            } catch (Throwable throwable) {
                OperationException exception = new OperationException(throwable,
                        a_2.a(throwable,
                                new StringBuilder("An unhandled error occurred in the TimestampValidated event handler: ")));
                PDFVerifierErrorEvent errorEvent = new PDFVerifierErrorEvent(this);
                errorEvent.errorCode = exception.code;
                errorEvent.description = exception.getMessage();
                eventListener.error(errorEvent);
                core.recordException(exception);
            }
            cancel[0] = ev.cancel;
        }
    }
    /**
     * The shorter constructors pass null for the parts they omit. A null Context means that a
     * failed key check throws instead of showing the dialog.
     */
    public PDFVerifier() { this(null, null); }
    public PDFVerifier(Context context) { this(context, null); }
    public PDFVerifier(String runtimeKey) { this(null, runtimeKey); }
    public PDFVerifier(Context context, String runtimeKey) {
        this.runtimeLicense = runtimeKey;
        this.context = context;
        // Connects to the endpoint and registers the key before the engine exists; the key may
        // still be null at this point.
        NeoOuterLayerEndpoint.connectToSupercore();
        NeoOuterLayerEndpoint.setRtk(this.runtimeLicense);

        try {
            // Any Exception from loading the native library is ignored, so construction continues
            // either way.
            JNIExtractor.loadLib();
        } catch (Exception ex) {
        }

        try {
            // Created before the engine, because the engine's constructor takes it together with
            // this object as the event target.
            lock = new Object();
            core = new PdfVerifier(this, lock);
            // Events must be enabled for the fire methods to be called. The calls that follow set
            // the defaults: trusted-list checking off, system trust off, chain errors not ignored,
            // empty log, output, password, filter and time, and a retry count of 1.
            core.setEventsEnabled(true);
            core.disableCheckTrustedLists();
            core.resetStorages();
            core.disableIgnoreChainValidationErrors();
            core.resetLog("");
            core.disableSystemTrust();
            core.resetOutput("");
            core.resetPassword("");
            core.resetFilter("");
            core.resetRetryCounter(1);
            core.resetTime("");
        } catch (OperationException ex) {
        }
    }


    /*Event adder section*/
    public synchronized void addPDFVerifierEventListener(PDFVerifierEventListener ev)
    {eventListener = ev;}


    /*Event remover section*/
    public synchronized void removePDFVerifierEventListener(PDFVerifierEventListener ev)
    {eventListener = null;}


    /**
     * Clears the engine's state through core.reset(). Like every operation, it first runs the
     * one-time key check, which can show a dialog or throw.
     */
    public void reset(  ) throws ClassNotFoundException, ObnoRixException
    {try {
        // Each operation repeats this gate. The first call runs checkLicense, and the key is then
        // registered again so that the endpoint has the same key the check used.
        if (!initialized) {
            checkLicense();
            initialized = true;
            NeoOuterLayerEndpoint.setRtk(runtimeLicense);
        }

        core.reset();
        return;
    } catch (OperationException ex) {
        throw new ObnoRixException(ex);
    }
    }


    /*Properties section*/
    public MailAttachmentList getAttachedFiles()
    {return new MailAttachmentList(core.attachments, true);}


    /**
     * Lists that the engine fills (attachments, certificates, CRLs, OCSPs, pages, signatures,
     * timestamps, TLS server chain) are wrapped with true. Lists that the caller supplies through
     * setters (blocked, known, trusted, TLS client chain) are wrapped with false.
     */
    public CertificateList getBlockedCertificates()
    {return new CertificateList(core.blockedCertificates, false);}


    public CRLList getCRLs()
    {return new CRLList(core.crls, true);}


    public CertificateList getCertificates()
    {return new CertificateList(core.certificates, true);}


    /**
     * Reads core.signingCertificate; returns null when none is set, otherwise a new Certificate
     * view over the engine's spec.
     */
    public Certificate getDecryptionCertificate()

    {CertificateSpec r = core.signingCertificate;
        return (r != null) ? new Certificate(r) : null;}




    /**
     * Wraps core.encryption; null when the engine has no security info, for example before a
     * document is opened.
     */
    public PDFDocumentInfo getDocumentInfo()

    {PdfSecurityInfo r = core.encryption;
        return (r != null) ? new PDFDocumentInfo(r) : null;}


    /**
     * Returns the engine's array reference itself, so changes made by the caller affect the
     * engine's copy.
     */
    public byte[] getInputBytes()
    {return core.inputBytes;}

    public String getInputFile()
    {return core.inputFile;}

    public InputStream getInputStream()
    {return core.inputStream;}

    public CRLList getKnownCRLs()
    {return new CRLList(core.knownCrls, false);}


    public CertificateList getKnownCertificates()
    {return new CertificateList(core.knownCertificates, false);}


    public OCSPResponseList getKnownOCSPs()
    {return new OCSPResponseList(core.knownOcsps, false);}


    public OCSPResponseList getOCSPs()
    {return new OCSPResponseList(core.ocsps, true);}


    public byte[] getOutputBytes()
    {return core.outputBytes;}

    public String getOutputFile()
    {return core.outputFile;}

    public OutputStream getOutputStream()
    {return core.outputStream;}

    public PDFPageList getPages()
    {return new PDFPageList(core.pageInfos, true);}


    public String getPassword()
    {return core.password;}

    public String getProfile()
    {return core.profile;}

    /**
     * Null when the engine has no proxy settings object; otherwise a fresh ProxySettings wrapper
     * on each call.
     */
    public ProxySettings getProxy()

    {ProxySettingsData r = core.proxy;
        return (r != null) ? new ProxySettings(r) : null;}




    /**
     * Returns one of the crc constants, or whatever int was last stored through
     * setRevocationCheck.
     */
    public int getRevocationCheck()
    {return core.revocationCheck;}

    /**
     * The engine's signatures field is cast to ChainedItemList before it is wrapped.
     */
    public PDFSignatureList getSignatures()
    {return new PDFSignatureList((ChainedItemList)core.signatures, true);}


    /**
     * Null when core.networkSettings is unset; otherwise a new wrapper each call.
     */
    public SocketSettings getSocketSettings()

    {NetworkSettings r = core.networkSettings;
        return (r != null) ? new SocketSettings(r) : null;}




    public CertificateList getTLSClientChain()
    {return new CertificateList(core.tlsClientChain, false);}


    public CertificateList getTLSServerChain()
    {return new CertificateList(core.tlsServerChain, true);}


    /**
     * Wraps the engine's TLS configuration; null if the engine has none.
     */
    public TLSSettings getTLSSettings()

    {SslConfigBase r = core.tlsConfig;
        return (r != null) ? new TLSSettings(r) : null;}




    public TimestampInfoList getTimestamps()
    {return new TimestampInfoList(core.timestamps, true);}


    public CertificateList getTrustedCertificates()
    {return new CertificateList(core.trustedCertificates, false);}


    /**
     * Converts the engine's stored moment to a string with ValueUtils.formatDateTime;
     * setValidationMoment parses the reverse way.
     */
    public String getValidationMoment()
    {return ValueUtils.formatDateTime(core.validationMoment);}

    /**
     * Reports the engine's overall result; it is meaningful only after verify or open has run.
     */
    public boolean isAllSignaturesValid()
    {return core.allSignaturesValid;}

    public boolean isAutoValidateSignatures()
    {return core.autoValidateSignatures;}

    public boolean isCheckTrustedLists()
    {return core.checkTrustedLists;}

    public boolean isFIPSMode()
    {return core.fipsMode;}

    public boolean isIgnoreChainValidationErrors()
    {return core.ignoreChainValidationErrors;}

    public boolean isOfflineMode()
    {return core.offlineMode;}


    /**
     * Setters like this write the engine field directly, with no key check; they are wrapped in
     * the same OperationException handler as the operations.
     */
    public void setAutoValidateSignatures(boolean newAutoValidateSignatures) throws ObnoRixException
    {try {
        core.autoValidateSignatures = newAutoValidateSignatures;
        return;
    } catch (OperationException ex) {
        throw new ObnoRixException(ex);
    }
    }

    public void setCheckTrustedLists(boolean newCheckTrustedLists) throws ObnoRixException
    {try {
        core.checkTrustedLists = newCheckTrustedLists;
        return;
    } catch (OperationException ex) {
        throw new ObnoRixException(ex);
    }
    }

    /**
     * Stores a copy of the given certificate's data in a fresh engine spec; passing null clears
     * the decryption certificate.
     */
    public void setDecryptionCertificate(Certificate newDecryptionCertificate) throws ObnoRixException
    {try {
        {
            CertificateSpec r1 = (newDecryptionCertificate != null) ? newDecryptionCertificate.getData() : null;
            {
                // Cleared first, so that a null argument leaves the engine without a certificate
                // rather than keeping the previous one.
                core.signingCertificate = null;
                if (r1 != null) {
                    core.signingCertificate = new CertificateSpec();
                    // Copies the caller's certificate into the engine's new spec instead of
                    // sharing the object, so later changes to the argument do not reach the
                    // engine.
                    r1.certificate.clone(core.signingCertificate.certificate, true);
                }
            }
        }

        return;
    } catch (OperationException ex) {
        throw new ObnoRixException(ex);
    }
    }

    public void setFIPSMode(boolean newFIPSMode) throws ObnoRixException
    {try {
        core.fipsMode = newFIPSMode;
        return;
    } catch (OperationException ex) {
        throw new ObnoRixException(ex);
    }
    }

    public void setIgnoreChainValidationErrors(boolean newIgnoreChainValidationErrors) throws ObnoRixException
    {try {
        core.ignoreChainValidationErrors = newIgnoreChainValidationErrors;
        return;
    } catch (OperationException ex) {
        throw new ObnoRixException(ex);
    }
    }

    public void setInputBytes(byte[] newInputBytes) throws ObnoRixException
    {try {
        {
            // Copies the caller's array first, so changing it after this call does not alter the
            // input the engine sees; null stays null.
            byte[] val1 = (newInputBytes != null) ? (byte[])newInputBytes.clone() : null;
            {
                core.inputBytes = ValueUtils.cloneBytes(val1);
            }
        }

        return;
    } catch (OperationException ex) {
        throw new ObnoRixException(ex);
    }
    }

    /**
     * Only stores the path; the file is read later, by open or verify.
     */
    public void setInputFile(String newInputFile) throws ObnoRixException
    {try {
        core.inputFile = newInputFile;
        return;
    } catch (OperationException ex) {
        throw new ObnoRixException(ex);
    }
    }

    /**
     * Stores the stream reference; it is read by a later operation, not here.
     */
    public void setInputStream(InputStream newInputStream) throws ObnoRixException
    {try {
        core.inputStream = newInputStream;
        return;
    } catch (OperationException ex) {
        throw new ObnoRixException(ex);
    }
    }

    public void setOfflineMode(boolean newOfflineMode) throws ObnoRixException
    {try {
        core.offlineMode = newOfflineMode;
        return;
    } catch (OperationException ex) {
        throw new ObnoRixException(ex);
    }
    }

    public void setOutputFile(String newOutputFile) throws ObnoRixException
    {try {
        core.outputFile = newOutputFile;
        return;
    } catch (OperationException ex) {
        throw new ObnoRixException(ex);
    }
    }

    public void setOutputStream(OutputStream newOutputStream) throws ObnoRixException
    {try {
        core.outputStream = newOutputStream;
        return;
    } catch (OperationException ex) {
        throw new ObnoRixException(ex);
    }
    }

    /**
     * Used by the engine when it opens an encrypted document; stored as given, including null.
     */
    public void setPassword(String newPassword) throws ObnoRixException
    {try {
        core.password = newPassword;
        return;
    } catch (OperationException ex) {
        throw new ObnoRixException(ex);
    }
    }

    public void setProfile(String newProfile) throws ObnoRixException
    {try {
        core.profile = newProfile;
        return;
    } catch (OperationException ex) {
        throw new ObnoRixException(ex);
    }
    }

    /**
     * Stored without any range check; use one of the crc constants above, for example crcAuto (1)
     * or crcAnyCRLOrOCSP (7).
     */
    public void setRevocationCheck(int newRevocationCheck) throws ObnoRixException
    {try {
        core.revocationCheck = newRevocationCheck;
        return;
    } catch (OperationException ex) {
        throw new ObnoRixException(ex);
    }
    }

    /**
     * Parsed with ValueUtils.parseDateTime; the string must match the format that
     * getValidationMoment produces.
     */
    public void setValidationMoment(String newValidationMoment) throws ObnoRixException
    {try {
        core.validationMoment = ValueUtils.parseDateTime(newValidationMoment);

        return;
    } catch (OperationException ex) {
        throw new ObnoRixException(ex);
    }
    }


    /*Other methods section*/
    public void close( boolean silent ) throws ObnoRixException
    {try {
        if (!initialized) {
            checkLicense();
            initialized = true;
            NeoOuterLayerEndpoint.setRtk(runtimeLicense);
        }

        core.exitViewMode(silent);
        return;
    } catch (OperationException ex) {
        throw new ObnoRixException(ex);
    }
    }

    /**
     * Passes a configuration string to the engine and returns the engine's reply as it is.
     */
    public String config( String configurationString ) throws ObnoRixException
    {try {
        if (!initialized) {
            checkLicense();
            initialized = true;
            NeoOuterLayerEndpoint.setRtk(runtimeLicense);
        }

        return core.config(configurationString);
    } catch (OperationException ex) {
        throw new ObnoRixException(ex);
    }
    }

    /**
     * Does no work and releases nothing; finalize calls it.
     */
    public void dispose(  ) throws ObnoRixException
    {try {
        return;
    } catch (OperationException ex) {
        throw new ObnoRixException(ex);
    }
    }

    /**
     * Runs the engine action named by actionID with the given parameters and returns its string
     * result.
     */
    public String doAction( String actionID, String parameters ) throws ObnoRixException
    {try {
        if (!initialized) {
            checkLicense();
            initialized = true;
            NeoOuterLayerEndpoint.setRtk(runtimeLicense);
        }

        return core.runAction(actionID, parameters);
    } catch (OperationException ex) {
        throw new ObnoRixException(ex);
    }
    }

    /**
     * Calls dispose, then the superclass finalizer even if dispose throws.
     */
    @Override
    public void finalize() throws Throwable   {

        try {
            dispose();
        } finally {
            super.finalize();
        }

    }
    /**
     * Asks the engine for the attachment at index with no stream and an empty path, and returns
     * the bytes the engine produces.
     */
    public byte[] getAttachedBytes( int index ) throws ObnoRixException
    {try {
        if (!initialized) {
            checkLicense();
            initialized = true;
            NeoOuterLayerEndpoint.setRtk(runtimeLicense);
        }

        return core.saveAttachment(null, index, "");
    } catch (OperationException ex) {
        throw new ObnoRixException(ex);
    }
    }

    /**
     * Same engine call with a file path; the returned array is discarded because the data goes to
     * the file.
     */
    public void getAttachedFile( int index, String path ) throws ObnoRixException
    {try {
        if (!initialized) {
            checkLicense();
            initialized = true;
            NeoOuterLayerEndpoint.setRtk(runtimeLicense);
        }

        core.saveAttachment(null, index, path);
        return;
    } catch (OperationException ex) {
        throw new ObnoRixException(ex);
    }
    }

    /**
     * Writes the attachment at index to the given stream with an empty path; the stream is not
     * closed here.
     */
    public void getAttachedStream( int index, OutputStream output ) throws ObnoRixException
    {try {
        if (!initialized) {
            checkLicense();
            initialized = true;
            NeoOuterLayerEndpoint.setRtk(runtimeLicense);
        }

        core.saveAttachment(output, index, "");
        return;
    } catch (OperationException ex) {
        throw new ObnoRixException(ex);
    }
    }

    /**
     * Returns fixed text from AboutPropertyEditor; it does not depend on this instance.
     */
    public String getAbout()
    {    
        return AboutPropertyEditor.getAboutText();
    }
    
    /**
     * Ignores its argument; the about text cannot be changed.
     */
    public void setAbout(String text)
    {    
    }

    /**
     * Returns the stored key if it is non-empty. Otherwise it looks up a machine key, caches the
     * result in runtimeLicense, registers it, and returns an empty string if none is found.
     */
    public String getRuntimeLicense()
    {    
        if (runtimeLicense != null && runtimeLicense.length() > 0) return runtimeLicense;
        else
        {
            try
            {
                // Any exception from the lookup is ignored and leaves runtimeLicense as it was,
                // which then gives the empty-string result below.
                runtimeLicense = LicenseChecker.checkMachineKey(792, PDFVerifier.class, new int[] {0});
            }catch (Exception ex){}
            if (runtimeLicense != null)
                NeoOuterLayerEndpoint.setRtk(runtimeLicense);
            if (runtimeLicense == null)
                return "";
        }    
        return runtimeLicense;
    }

    /**
     * Null or empty keys are ignored. The string "-" clears the key: its length is 1, so it is
     * first stored and registered, and then the second branch sets runtimeLicense to null and
     * registers an empty key.
     */
    public void setRuntimeLicense(String key)
    {    
        if (key != null && key.length() > 0)
        {    
            runtimeLicense = key;
            NeoOuterLayerEndpoint.setRtk(runtimeLicense);
        }
        if("-".equals(key))
        {
            runtimeLicense = null;
            NeoOuterLayerEndpoint.setRtk("");
        }
    }

    /**
     * Writes the signed revision of the document to path through core.exportSignedVersion.
     */
    public void getSignedVersion( String path ) throws ObnoRixException
    {try {
        if (!initialized) {
            checkLicense();
            initialized = true;
            NeoOuterLayerEndpoint.setRtk(runtimeLicense);
        }

        core.exportSignedVersion(path);
        return;
    } catch (OperationException ex) {
        throw new ObnoRixException(ex);
    }
    }

    /**
     * Enters the engine's view mode, opening the document; eagerDecryption is passed to the engine
     * unchanged.
     */
    public void open( boolean eagerDecryption ) throws ObnoRixException
    {try {
        if (!initialized) {
            checkLicense();
            initialized = true;
            NeoOuterLayerEndpoint.setRtk(runtimeLicense);
        }

        core.enterViewMode(eagerDecryption);
        return;
    } catch (OperationException ex) {
        throw new ObnoRixException(ex);
    }
    }

    /**
     * Validates again the signature with the given label through core.validateSignatureByLabel.
     */
    public void revalidate( String label ) throws ObnoRixException
    {try {
        if (!initialized) {
            checkLicense();
            initialized = true;
            NeoOuterLayerEndpoint.setRtk(runtimeLicense);
        }

        core.validateSignatureByLabel(label);
        return;
    } catch (OperationException ex) {
        throw new ObnoRixException(ex);
    }
    }

    /**
     * The engine's selectInfo takes the index before the label, the reverse of this method's
     * parameter order.
     */
    public void selectInfo( String localLabel, int sigIndex, boolean validate ) throws ObnoRixException
    {try {
        if (!initialized) {
            checkLicense();
            initialized = true;
            NeoOuterLayerEndpoint.setRtk(runtimeLicense);
        }

        core.selectInfo(sigIndex, localLabel, validate);
        return;
    } catch (OperationException ex) {
        throw new ObnoRixException(ex);
    }
    }

    /**
     * Passes the list's backing store to core.setCRLStorage; null detaches it. There is no key
     * check or exception wrapping here, unlike the operations above.
     */
    public void setBlockedCertificates( CertificateList value )
    {{
        core.setCRLStorage((value != null) ? (CertificateSpecList)value.getStore() : null);
    }
    }

    /**
     * Hands the CRL list's backing list to core.setCRLList; null clears it.
     */
    public void setKnownCRLs( CRLList value )
    {{
        core.setCRLList((value != null) ? (CrlStore)value.getBackingList() : null);
    }
    }

    /**
     * Passes the list's store to core.setValidationStorage; null clears it.
     */
    public void setKnownCertificates( CertificateList value )
    {{
        core.setValidationStorage((value != null) ? (CertificateSpecList)value.getStore() : null);
    }
    }

    /**
     * Passes the OCSP list's underlying list to core.setOCSPList; null clears it.
     */
    public void setKnownOCSPs( OCSPResponseList value )
    {{
        core.setOCSPList((value != null) ? (OcspResponseList)value.getList() : null);
    }
    }

    /**
     * Passes the store to core.setTimestampStorage; getTLSClientChain reads back
     * core.tlsClientChain.
     */
    public void setTLSClientChain( CertificateList value )
    {{
        core.setTimestampStorage((value != null) ? (CertificateSpecList)value.getStore() : null);
    }
    }

    /**
     * Passes the store to core.setCertificateList; null clears it.
     */
    public void setTrustedCertificates( CertificateList value )
    {{
        core.setCertificateList((value != null) ? (CertificateSpecList)value.getStore() : null);
    }
    }

    /**
     * Asks the engine to remove the signature identified by localLabel and sigIndex.
     */
    public void unsign( String localLabel, int sigIndex ) throws ObnoRixException
    {try {
        if (!initialized) {
            checkLicense();
            initialized = true;
            NeoOuterLayerEndpoint.setRtk(runtimeLicense);
        }

        core.removeSignature(localLabel, sigIndex);
        return;
    } catch (OperationException ex) {
        throw new ObnoRixException(ex);
    }
    }

    /**
     * Runs the engine's verification of the current input, once the one-time key check has passed;
     * results are read back through the getters and events.
     */
    public void verify(  ) throws ObnoRixException
    {try {
        if (!initialized) {
            checkLicense();
            initialized = true;
            NeoOuterLayerEndpoint.setRtk(runtimeLicense);
        }

        core.verify();
        return;
    } catch (OperationException ex) {
        throw new ObnoRixException(ex);
    }
    }
}
/*end of class*/
