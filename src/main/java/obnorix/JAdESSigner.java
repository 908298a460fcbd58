/*
 * Wraps a JAdESSignerEngine behind a property-style API. Getters and setters read and write engine
 * fields directly, or wrap engine stores in list and settings objects, while operation methods
 * such as open, sign, timestamp, upgrade and close pass their work to engine calls. Before its
 * first operation each instance runs a runtime-key check through LicenseChecker; with a Context
 * and a failure message that has neither of two code markers, it shows an evaluation dialog
 * instead of failing. The instance passes itself to the engine, and each fire method copies the
 * engine's arguments into an event for the single registered listener and returns the listener's
 * answers through one-element arrays. OperationExceptions from operations and most setters are
 * rethrown as the exception type each method declares, while exceptions from listener handlers are
 * sent to the listener's error handler and recorded on the engine instead of propagating.
 */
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

import app.signing.ProxySettingsData;
import app.signing.CertificateSpecList;
import app.signing.CertificateSpec;
import app.signing.CrlStore;
import app.signing.ExtendedSettingsType;
import app.signing.JAdESSignerEngine;
import app.signing.JadesSignatureOptions;
import app.signing.LicenseChecker;
import app.signing.NetworkSettings;
import app.signing.OcspResponseList;
import app.signing.OperationException;
import app.signing.ExternalCryptoData;
import app.signing.SigningEventListener;
import app.signing.SslConfigBase;
import app.signing.SupercoreListener;
import app.signing.ValueUtils;

import obnorix.Base.SBStrUtils;

/**
 * Serializable, but eventListener and cachedText are transient, so a deserialized instance has no
 * listener and delivers no events until one is added again. engine, runtimeLicense, context and
 * runtimeKeyChecked are ordinary fields and are written with the object.
 */
public class JAdESSigner implements Serializable, SigningEventListener, SupercoreListener {
    /**
     * Key given to LicenseChecker on the first operation and mirrored into NeoOuterLayerEndpoint
     * whenever it changes. null or empty means no key was supplied, in which case
     * getRuntimeLicense asks for a machine key.
     */
    private String runtimeLicense;
    /**
     * Used only to build the evaluation dialog. verifyRuntimeKey sets it to null in its finally
     * block, so the dialog can only appear during the first call of verifyRuntimeKey, and the
     * instance holds no Context reference after that.
     */
    private Context context;

    /**
     * Values for setRevocationCheck and getRevocationCheck, numbered 0 to 8. The setter stores any
     * int unchanged, so the engine field can also hold numbers outside this set.
     */
    public static final int crcNone=0;
    public static final int crcAuto=1;
    public static final int crcAllCRL=2;
    public static final int crcAllOCSP=3;
    public static final int crcAllCRLAndOCSP=4;
    public static final int crcAnyCRL=5;
    public static final int crcAnyOCSP=6;
    public static final int crcAnyCRLOrOCSP=7;
    public static final int crcAnyOCSPOrCRL=8;

    /**
     * Set after the first verifyRuntimeKey call that returns, whether the key passed or the
     * evaluation dialog was shown, so later operations skip the check. It stays false when the
     * check throws, so every following operation repeats the check and throws again.
     */
    private boolean runtimeKeyChecked = false;
    
    private transient String cachedText = null;
    /**
     * All state exposed by the getters and setters lives here. It stays null only if the
     * JAdESSignerEngine constructor threw OperationException, and every accessor dereferences it
     * without a null check.
     */
    private JAdESSignerEngine engine = null;
    /**
     * Created just before the engine and passed to its constructor together with this instance. No
     * method of this class synchronizes on it.
     */
    private Object lock = null;

    /**
     * No Context and no key: a failed key check is always rethrown, because the dialog branch
     * needs a Context.
     */
    public JAdESSigner() throws ClassNotFoundException {
        this(null, null);
    }

    /**
     * With a Context, a key-check failure whose message lacks both code markers shows the
     * evaluation dialog instead of throwing.
     */
    public JAdESSigner(Context context) throws ClassNotFoundException {
        this(context, null);
    }

    /**
     * Shows a dialog that cannot be cancelled and has one OK button. On a thread without a Looper
     * it prepares one, posts the show, and runs Looper.loop(), which blocks the calling operation
     * until OK posts a quit. On a thread that already has a Looper it shows the dialog and returns
     * at once, and the OK handler does nothing but let the dialog close.
     */
    private void showEvaluationDialog(String message) {
        boolean startedLooper = false;
        // myLooper() is null on a plain worker thread. Only in that case does this method create a
        // loop, so it never quits a Looper it did not prepare.
        if (Looper.myLooper() == null) {
            startedLooper = true;
        }
        // startedLooper is assigned twice and so is not effectively final; the anonymous listener
        // below can only capture this final copy.
        final boolean startedLooper1 = startedLooper;
        if (startedLooper) {
            // Must come before new Handler() below, which binds to the current thread's Looper and
            // throws when the thread has none.
            Looper.prepare();
        }
        final AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // Bound to this thread's Looper. It posts the show into the loop and, from the click
        // handler, posts the quit back onto the same thread.
        final Handler h1 = new Handler();
        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        if (startedLooper1) {
                            Log.d("SSL", "Looper stopped!");
                            // The quit runs through h1 on this method's thread, so
                            // Looper.myLooper() inside run() returns the looper prepared above and
                            // ends the Looper.loop() call that is blocking there.
                            h1.post(new Runnable() {
                                public void run() {
                                    Looper.myLooper().quit();
                                }
                            });
                        }
                        break;
                }
            }
        };

        // setCancelable(false) leaves OK as the only way to close the dialog. On a prepared loop
        // this matters, because only the OK branch posts the quit; any other way of dismissing
        // would leave Looper.loop() running.
        builder.setMessage(message).setCancelable(
                false).setPositiveButton("OK", dialogClickListener);
        if (startedLooper) {
            // The show is posted so that it runs once Looper.loop() starts dispatching. loop()
            // then keeps this thread here until the quit that the OK handler posts.
            h1.post(new Runnable() {
                public void run() {
                    builder.show();
                }
            });
            Looper.loop();
            Log.d("SSL", "Out of looper!");
        }
        else {
            // On an existing Looper the dialog is only queued for display, and the operation that
            // triggered the check continues while the dialog is still open.
            builder.show();
        }
    }
    /**
     * Every other constructor delegates here. It connects the endpoint, passes the key as given
     * (possibly null), tries to load the native library, then builds the engine with this instance
     * and the lock and applies defaults. Exceptions from the library load and OperationException
     * during engine setup are swallowed.
     */
    public JAdESSigner(Context context, String rtk) throws ClassNotFoundException {
        this.runtimeLicense = rtk;
        this.context = context;
        NeoOuterLayerEndpoint.connectToSupercore();
        NeoOuterLayerEndpoint.setRtk(runtimeLicense);

        
        try {
            // Any Exception from loading the library is ignored and construction continues. An
            // Error thrown by loadLib is not caught by this block and propagates.
            JNIExtractor.loadLib();
        }
        catch (Exception e) {
            //ignoring it
        }
        
        try {
            lock = new Object();
            // This instance implements SigningEventListener and SupercoreListener, and it goes to
            // the engine together with the lock created on the line above.
            engine = new JAdESSignerEngine(this, lock);

            // Defaults for each new instance: compact form off, flattened signature on, payload
            // extraction off, several text options reset to empty strings, retry counter 1, and
            // the trusted-list, system-trust and chain-error options disabled. An
            // OperationException from any call stops the sequence there, and the remaining
            // defaults are not applied. reset() calls engine.resetAll() and does not repeat this
            // sequence.
            engine.setEnableClientChecks(false);
            engine.disableCheckTrustedLists();
            engine.setUseCompactFormat(false);
            engine.resetLog("");
            engine.resetOutput("");
            engine.setOptionEnabled(false);
            engine.setExtractPayload(false);
            engine.resetSettings();
            engine.setFlattenedSignature(true);
            engine.disableIgnoreChainValidationErrors();
            engine.resetTextOption("");
            engine.disableSystemTrust();
            engine.resetStringOption("");
            engine.resetInfo("");
            engine.resetRetryCounter(1);
            engine.resetTimestampPolicy("");
            engine.resetTime("");
        }
        catch (OperationException ee) {
            //ignore
        }
        // If the engine constructor threw, engine is still null and this call throws
        // NullPointerException, so the constructor does not return an instance without an engine.
        engine.getClass();
    }

    /**
     * A key but no Context: any key-check failure is rethrown and no dialog is shown.
     */
    public JAdESSigner(String rtk) throws ClassNotFoundException {
        this(null, rtk);
    }

    /**
     * Callers guard this with runtimeKeyChecked. On success it returns normally. On a
     * RuntimeException it logs the message, then either shows the dialog and marks the key as
     * checked, or rethrows. A rethrown OperationException is wrapped by the caller's catch, while
     * any other RuntimeException propagates unwrapped.
     */
    private void verifyRuntimeKey() {
        try {
            LicenseChecker.checkRuntimeKey(831, JAdESSigner.class, this.runtimeLicense);
        }
        catch (RuntimeException e) {
            Log.e("ObnoRix 2024", e.getMessage());
            // The dialog path needs both a Context and a message containing neither "code: N" nor
            // "code: O". For example, with a Context and a message lacking both markers, the
            // dialog appears and the operation then proceeds; with either marker, or with no
            // Context, the exception is rethrown.
            if ((context != null) && (!(e.getMessage().contains("code: N") || e.getMessage().contains("code: O")))) {
                showEvaluationDialog("ObnoRix 2024 (JAdESSigner component).\r\n" +
                        "This application uses an evaluation version of the component. You may test it for a period of 30 days as specified in the Licensing Agreement. " +
                        " Further use requires a license.  For more information, please visit www.vendor.example.");
                // Marking the key as checked lets the evaluation continue: later operations skip
                // the check and show no further dialog.
                runtimeKeyChecked = true;
                return;
            }
            else
                throw e;
        }
        finally {
            // Runs on success, after the dialog and on rethrow alike. Every later call therefore
            // sees a null Context and can only rethrow.
            context = null;
        }
    }

    /*
     * Kind of event handler. 
     * 
     * By default is null. Set it to a valid JAdESSignerEventListener implementor to start handling events.
     */
    private transient JAdESSignerEventListener eventListener = null;

    /**
     * Only one listener is held, so adding a listener replaces any earlier one.
     */
    public synchronized void addJAdESSignerEventListener(JAdESSignerEventListener listener)
    { eventListener = listener; }

    /**
     * Sets the slot to null regardless of the argument, so after this call no events reach any
     * listener.
     */
    public synchronized void removeJAdESSignerEventListener(JAdESSignerEventListener listener)
    { eventListener = null; }

    /**
     * Every fire method follows the same pattern. With no listener it returns and leaves each
     * one-element array as the engine passed it. Otherwise it copies the inputs and the current
     * out values into a new event, calls the handler, and writes the event's out fields back into
     * the arrays. Here action[0] is both the value the handler sees and the value the engine reads
     * afterwards.
     */
    @Override
    public void fireChainElementDownload(int kind, String certRDN, String CACertRDN, String location, int[] action) {
        if (eventListener != null) {
            JAdESSignerChainElementDownloadEvent e = new JAdESSignerChainElementDownloadEvent(this);
            
            e.kind = kind;
            e.certRDN = certRDN;
            e.CACertRDN = CACertRDN;
            e.location = location;
            e.action = action[0];
            
            try {
                eventListener.chainElementDownload(e);
            }
            catch (final Throwable t) {
                // A Throwable from the handler, Errors included, does not reach the engine as a
                // throw. It is wrapped with the handler's name, sent to the listener's error
                // handler, and stored through recordException. The write-back below still runs, so
                // changes the handler made before it threw are returned.
                OperationException ex = new OperationException(t, "An unhandled error occurred in the ChainElementDownload event handler: " + t.getMessage());
                JAdESSignerErrorEvent errEv = new JAdESSignerErrorEvent(this);
                errEv.errorCode = ex.code;
                errEv.description = ex.getMessage();
                eventListener.error(errEv);
                engine.recordException(ex);
            }
            // The array is the only channel back to the engine, because the event object is
            // dropped when this method returns.
            action[0] = e.action;
        }
    }
    
    /**
     * No array is passed in, so nothing set on the event is returned to the engine; the handler
     * can only observe.
     */
    @Override
    public void fireChainElementNeeded(int kind, String certRDN, String CACertRDN) {
        if (eventListener != null) {
            JAdESSignerChainElementNeededEvent e = new JAdESSignerChainElementNeededEvent(this);
            
            e.kind = kind;
            e.certRDN = certRDN;
            e.CACertRDN = CACertRDN;
            
            try {
                eventListener.chainElementNeeded(e);
            }
            catch (final Throwable t) {
                OperationException ex = new OperationException(t, "An unhandled error occurred in the ChainElementNeeded event handler: " + t.getMessage());
                JAdESSignerErrorEvent errEv = new JAdESSignerErrorEvent(this);
                errEv.errorCode = ex.code;
                errEv.description = ex.getMessage();
                eventListener.error(errEv);
                engine.recordException(ex);
            }
        }
    }
    
    /**
     * URI is an in-out value: the handler sees URI[0] and may replace it. body is the engine's own
     * array reference, so the handler receives those bytes themselves, not a copy.
     */
    @Override
    public void fireChainElementStore(int kind, byte[] body, String[] URI) {
        if (eventListener != null) {
            JAdESSignerChainElementStoreEvent e = new JAdESSignerChainElementStoreEvent(this);
            
            e.kind = kind;
            e.body = body;
            e.URI = URI[0];
            
            try {
                eventListener.chainElementStore(e);
            }
            catch (final Throwable t) {
                OperationException ex = new OperationException(t, "An unhandled error occurred in the ChainElementStore event handler: " + t.getMessage());
                JAdESSignerErrorEvent errEv = new JAdESSignerErrorEvent(this);
                errEv.errorCode = ex.code;
                errEv.description = ex.getMessage();
                eventListener.error(errEv);
                engine.recordException(ex);
            }
            URI[0] = e.URI;
        }
    }
    
    /**
     * cancel[0] goes to the handler and its final value comes back. validationResult and
     * validationDetails are passed through as plain ints.
     */
    @Override
    public void fireChainValidated(int index, String entityLabel, String subjectRDN, int validationResult, int validationDetails, boolean[] cancel) {
        if (eventListener != null) {
            JAdESSignerChainValidatedEvent e = new JAdESSignerChainValidatedEvent(this);
            
            e.index = index;
            e.entityLabel = entityLabel;
            e.subjectRDN = subjectRDN;
            e.validationResult = validationResult;
            e.validationDetails = validationDetails;
            e.cancel = cancel[0];
            
            try {
                eventListener.chainValidated(e);
            }
            catch (final Throwable t) {
                OperationException ex = new OperationException(t, "An unhandled error occurred in the ChainValidated event handler: " + t.getMessage());
                JAdESSignerErrorEvent errEv = new JAdESSignerErrorEvent(this);
                errEv.errorCode = ex.code;
                errEv.description = ex.getMessage();
                eventListener.error(errEv);
                engine.recordException(ex);
            }
            cancel[0] = e.cancel;
        }
    }
    
    /**
     * Same in-out shape as ChainElementDownload: action[0] is offered to the handler and its final
     * value is returned.
     */
    @Override
    public void fireChainValidationProgress(String eventKind, String certRDN, String CACertRDN, int[] action) {
        if (eventListener != null) {
            JAdESSignerChainValidationProgressEvent e = new JAdESSignerChainValidationProgressEvent(this);
            
            e.eventKind = eventKind;
            e.certRDN = certRDN;
            e.CACertRDN = CACertRDN;
            e.action = action[0];
            
            try {
                eventListener.chainValidationProgress(e);
            }
            catch (final Throwable t) {
                OperationException ex = new OperationException(t, "An unhandled error occurred in the ChainValidationProgress event handler: " + t.getMessage());
                JAdESSignerErrorEvent errEv = new JAdESSignerErrorEvent(this);
                errEv.errorCode = ex.code;
                errEv.description = ex.getMessage();
                eventListener.error(errEv);
                engine.recordException(ex);
            }
            action[0] = e.action;
        }
    }
    
    /**
     * Unlike the other fire methods, a throw from the error handler is only recorded on the engine
     * and is not passed back to error(), which is the handler that just failed.
     */
    @Override
    public void fireError(int errorCode, String description) {
        if (eventListener != null) {
            JAdESSignerErrorEvent e = new JAdESSignerErrorEvent(this);
            
            e.errorCode = errorCode;
            e.description = description;
            
            try {
                eventListener.error(e);
            }
            catch (final Throwable t) {
                OperationException ex = new OperationException(t, "An unhandled error occurred in the Error event handler: " + t.getMessage());
                engine.recordException(ex);
            }
        }
    }
    
    /**
     * The handler receives the operation id, hash algorithm, parameters and data, and whatever it
     * leaves in signedData is returned through signedData[0]. If the handler sets nothing, the
     * value the engine passed in goes back unchanged.
     */
    @Override
    public void fireExternalSign(String operationId, String hashAlgorithm, String pars, String data, String[] signedData) {
        if (eventListener != null) {
            JAdESSignerExternalSignEvent e = new JAdESSignerExternalSignEvent(this);
            
            e.operationId = operationId;
            e.hashAlgorithm = hashAlgorithm;
            e.pars = pars;
            e.data = data;
            e.signedData = signedData[0];
            
            try {
                eventListener.externalSign(e);
            }
            catch (final Throwable t) {
                OperationException ex = new OperationException(t, "An unhandled error occurred in the ExternalSign event handler: " + t.getMessage());
                JAdESSignerErrorEvent errEv = new JAdESSignerErrorEvent(this);
                errEv.errorCode = ex.code;
                errEv.description = ex.getMessage();
                eventListener.error(errEv);
                engine.recordException(ex);
            }
            signedData[0] = e.signedData;
        }
    }
    
    /**
     * fieldValues is an in-out string: the handler receives fieldValues[0], and its final value is
     * returned even if the handler throws.
     */
    @Override
    public void fireHTTPHeaderFieldNeeded(String fieldName, String[] fieldValues) {
        if (eventListener != null) {
            JAdESSignerHTTPHeaderFieldNeededEvent e = new JAdESSignerHTTPHeaderFieldNeededEvent(this);
            
            e.fieldName = fieldName;
            e.fieldValues = fieldValues[0];
            
            try {
                eventListener.HTTPHeaderFieldNeeded(e);
            }
            catch (final Throwable t) {
                OperationException ex = new OperationException(t, "An unhandled error occurred in the HTTPHeaderFieldNeeded event handler: " + t.getMessage());
                JAdESSignerErrorEvent errEv = new JAdESSignerErrorEvent(this);
                errEv.errorCode = ex.code;
                errEv.description = ex.getMessage();
                eventListener.error(errEv);
                engine.recordException(ex);
            }
            fieldValues[0] = e.fieldValues;
        }
    }
    
    /**
     * cancel[0] goes to the handler and its final value back to the engine.
     */
    @Override
    public void fireLoaded(boolean[] cancel) {
        if (eventListener != null) {
            JAdESSignerLoadedEvent e = new JAdESSignerLoadedEvent(this);
            
            e.cancel = cancel[0];
            
            try {
                eventListener.loaded(e);
            }
            catch (final Throwable t) {
                OperationException ex = new OperationException(t, "An unhandled error occurred in the Loaded event handler: " + t.getMessage());
                JAdESSignerErrorEvent errEv = new JAdESSignerErrorEvent(this);
                errEv.errorCode = ex.code;
                errEv.description = ex.getMessage();
                eventListener.error(errEv);
                engine.recordException(ex);
            }
            cancel[0] = e.cancel;
        }
    }
    
    /**
     * eventID and eventParam are passed through as given, and nothing is returned.
     */
    @Override
    public void fireNotification(String eventID, String eventParam) {
        if (eventListener != null) {
            JAdESSignerNotificationEvent e = new JAdESSignerNotificationEvent(this);
            
            e.eventID = eventID;
            e.eventParam = eventParam;
            
            try {
                eventListener.notification(e);
            }
            catch (final Throwable t) {
                OperationException ex = new OperationException(t, "An unhandled error occurred in the Notification event handler: " + t.getMessage());
                JAdESSignerErrorEvent errEv = new JAdESSignerErrorEvent(this);
                errEv.errorCode = ex.code;
                errEv.description = ex.getMessage();
                eventListener.error(errEv);
                engine.recordException(ex);
            }
        }
    }
    
    /**
     * Only base64 is written back. URI and contentType on the event are inputs, so any changes the
     * handler makes to them are dropped.
     */
    @Override
    public void fireObjectNeeded(String uri, String contentType, boolean[] base64) {
        if (eventListener != null) {
            JAdESSignerObjectNeededEvent e = new JAdESSignerObjectNeededEvent(this);
            
            e.URI = uri;
            e.contentType = contentType;
            e.base64 = base64[0];
            
            try {
                eventListener.objectNeeded(e);
            }
            catch (final Throwable t) {
                OperationException ex = new OperationException(t, "An unhandled error occurred in the ObjectNeeded event handler: " + t.getMessage());
                JAdESSignerErrorEvent errEv = new JAdESSignerErrorEvent(this);
                errEv.errorCode = ex.code;
                errEv.description = ex.getMessage();
                eventListener.error(errEv);
                engine.recordException(ex);
            }
            base64[0] = e.base64;
        }
    }
    
    /**
     * valid[0] arrives as the engine's current verdict and leaves as the handler's. hash is the
     * engine's array reference, and base64 is a plain input.
     */
    @Override
    public void fireObjectValidate(String uri, String contentType, String hashAlgorithm, byte[] hash, boolean base64, boolean[] valid) {
        if (eventListener != null) {
            JAdESSignerObjectValidateEvent e = new JAdESSignerObjectValidateEvent(this);
            
            e.URI = uri;
            e.contentType = contentType;
            e.hashAlgorithm = hashAlgorithm;
            e.hash = hash;
            e.base64 = base64;
            e.valid = valid[0];
            
            try {
                eventListener.objectValidate(e);
            }
            catch (final Throwable t) {
                OperationException ex = new OperationException(t, "An unhandled error occurred in the ObjectValidate event handler: " + t.getMessage());
                JAdESSignerErrorEvent errEv = new JAdESSignerErrorEvent(this);
                errEv.errorCode = ex.code;
                errEv.description = ex.getMessage();
                eventListener.error(errEv);
                engine.recordException(ex);
            }
            valid[0] = e.valid;
        }
    }
    
    /**
     * Two independent in-out flags let the handler turn signature validation and chain validation
     * on or off. Both are written back even when the handler throws.
     */
    @Override
    public void fireSignatureFound(int index, String entityLabel, String issuerRDN, byte[] serialNumber, byte[] subjectKeyID, boolean certFound, boolean[] validateSignature, boolean[] validateChain) {
        if (eventListener != null) {
            JAdESSignerSignatureFoundEvent e = new JAdESSignerSignatureFoundEvent(this);
            
            e.index = index;
            e.entityLabel = entityLabel;
            e.issuerRDN = issuerRDN;
            e.serialNumber = serialNumber;
            e.subjectKeyID = subjectKeyID;
            e.certFound = certFound;
            e.validateSignature = validateSignature[0];
            e.validateChain = validateChain[0];
            
            try {
                eventListener.signatureFound(e);
            }
            catch (final Throwable t) {
                OperationException ex = new OperationException(t, "An unhandled error occurred in the SignatureFound event handler: " + t.getMessage());
                JAdESSignerErrorEvent errEv = new JAdESSignerErrorEvent(this);
                errEv.errorCode = ex.code;
                errEv.description = ex.getMessage();
                eventListener.error(errEv);
                engine.recordException(ex);
            }
            validateSignature[0] = e.validateSignature;
            validateChain[0] = e.validateChain;
        }
    }
    
    /**
     * cancel is the only value returned. validationResult is an input.
     */
    @Override
    public void fireSignatureValidated(int index, String entityLabel, String issuerRDN, byte[] serialNumber, byte[] subjectKeyID, int validationResult, boolean[] cancel) {
        if (eventListener != null) {
            JAdESSignerSignatureValidatedEvent e = new JAdESSignerSignatureValidatedEvent(this);
            
            e.index = index;
            e.entityLabel = entityLabel;
            e.issuerRDN = issuerRDN;
            e.serialNumber = serialNumber;
            e.subjectKeyID = subjectKeyID;
            e.validationResult = validationResult;
            e.cancel = cancel[0];
            
            try {
                eventListener.signatureValidated(e);
            }
            catch (final Throwable t) {
                OperationException ex = new OperationException(t, "An unhandled error occurred in the SignatureValidated event handler: " + t.getMessage());
                JAdESSignerErrorEvent errEv = new JAdESSignerErrorEvent(this);
                errEv.errorCode = ex.code;
                errEv.description = ex.getMessage();
                eventListener.error(errEv);
                engine.recordException(ex);
            }
            cancel[0] = e.cancel;
        }
    }
    
    /**
     * obj is handed to the handler by reference, and nothing is written back.
     */
    @Override
    public void fireSupercoreIntercept(int opId, String id, Object obj) {
        if (eventListener != null) {
            JAdESSignerSupercoreInterceptEvent e = new JAdESSignerSupercoreInterceptEvent(this);
            
            e.opId = opId;
            e.id = id;
            e.obj = obj;
            
            try {
                eventListener.supercoreIntercept(e);
            }
            catch (final Throwable t) {
                OperationException ex = new OperationException(t, "An unhandled error occurred in the SupercoreIntercept event handler: " + t.getMessage());
                JAdESSignerErrorEvent errEv = new JAdESSignerErrorEvent(this);
                errEv.errorCode = ex.code;
                errEv.description = ex.getMessage();
                eventListener.error(errEv);
                engine.recordException(ex);
            }
        }
    }
    
    /**
     * host and CANames go to the handler, and nothing is written back.
     */
    @Override
    public void fireTLSCertNeeded(String host, String CANames) {
        if (eventListener != null) {
            JAdESSignerTLSCertNeededEvent e = new JAdESSignerTLSCertNeededEvent(this);
            
            e.host = host;
            e.CANames = CANames;
            
            try {
                eventListener.TLSCertNeeded(e);
            }
            catch (final Throwable t) {
                OperationException ex = new OperationException(t, "An unhandled error occurred in the TLSCertNeeded event handler: " + t.getMessage());
                JAdESSignerErrorEvent errEv = new JAdESSignerErrorEvent(this);
                errEv.errorCode = ex.code;
                errEv.description = ex.getMessage();
                eventListener.error(errEv);
                engine.recordException(ex);
            }
        }
    }
    
    /**
     * accept[0] enters with the engine's current decision and returns with the handler's final
     * value.
     */
    @Override
    public void fireTLSCertValidate(String serverHost, String serverIP, boolean[] accept) {
        if (eventListener != null) {
            JAdESSignerTLSCertValidateEvent e = new JAdESSignerTLSCertValidateEvent(this);
            
            e.serverHost = serverHost;
            e.serverIP = serverIP;
            e.accept = accept[0];
            
            try {
                eventListener.TLSCertValidate(e);
            }
            catch (final Throwable t) {
                OperationException ex = new OperationException(t, "An unhandled error occurred in the TLSCertValidate event handler: " + t.getMessage());
                JAdESSignerErrorEvent errEv = new JAdESSignerErrorEvent(this);
                errEv.errorCode = ex.code;
                errEv.description = ex.getMessage();
                eventListener.error(errEv);
                engine.recordException(ex);
            }
            accept[0] = e.accept;
        }
    }
    
    /**
     * abort[0] round-trips through the event. connectionId is the engine's array reference.
     */
    @Override
    public void fireTLSEstablished(String host, String version, String ciphersuite, byte[] connectionId, boolean[] abort) {
        if (eventListener != null) {
            JAdESSignerTLSEstablishedEvent e = new JAdESSignerTLSEstablishedEvent(this);
            
            e.host = host;
            e.version = version;
            e.ciphersuite = ciphersuite;
            e.connectionId = connectionId;
            e.abort = abort[0];
            
            try {
                eventListener.TLSEstablished(e);
            }
            catch (final Throwable t) {
                OperationException ex = new OperationException(t, "An unhandled error occurred in the TLSEstablished event handler: " + t.getMessage());
                JAdESSignerErrorEvent errEv = new JAdESSignerErrorEvent(this);
                errEv.errorCode = ex.code;
                errEv.description = ex.getMessage();
                eventListener.error(errEv);
                engine.recordException(ex);
            }
            abort[0] = e.abort;
        }
    }
    
    /**
     * abort[0] round-trips. The handler sees only the host.
     */
    @Override
    public void fireTLSHandshake(String host, boolean[] abort) {
        if (eventListener != null) {
            JAdESSignerTLSHandshakeEvent e = new JAdESSignerTLSHandshakeEvent(this);
            
            e.host = host;
            e.abort = abort[0];
            
            try {
                eventListener.TLSHandshake(e);
            }
            catch (final Throwable t) {
                OperationException ex = new OperationException(t, "An unhandled error occurred in the TLSHandshake event handler: " + t.getMessage());
                JAdESSignerErrorEvent errEv = new JAdESSignerErrorEvent(this);
                errEv.errorCode = ex.code;
                errEv.description = ex.getMessage();
                eventListener.error(errEv);
                engine.recordException(ex);
            }
            abort[0] = e.abort;
        }
    }
    
    /**
     * Notification only; host is passed and nothing is returned.
     */
    @Override
    public void fireTLSShutdown(String host) {
        if (eventListener != null) {
            JAdESSignerTLSShutdownEvent e = new JAdESSignerTLSShutdownEvent(this);
            
            e.host = host;
            
            try {
                eventListener.TLSShutdown(e);
            }
            catch (final Throwable t) {
                OperationException ex = new OperationException(t, "An unhandled error occurred in the TLSShutdown event handler: " + t.getMessage());
                JAdESSignerErrorEvent errEv = new JAdESSignerErrorEvent(this);
                errEv.errorCode = ex.code;
                errEv.description = ex.getMessage();
                eventListener.error(errEv);
                engine.recordException(ex);
            }
        }
    }
    
    /**
     * Same two-flag shape as SignatureFound, with validateTimestamp in place of validateSignature.
     */
    @Override
    public void fireTimestampFound(int index, String entityLabel, String issuerRDN, byte[] serialNumber, byte[] subjectKeyID, boolean certFound, boolean[] validateTimestamp, boolean[] validateChain) {
        if (eventListener != null) {
            JAdESSignerTimestampFoundEvent e = new JAdESSignerTimestampFoundEvent(this);
            
            e.index = index;
            e.entityLabel = entityLabel;
            e.issuerRDN = issuerRDN;
            e.serialNumber = serialNumber;
            e.subjectKeyID = subjectKeyID;
            e.certFound = certFound;
            e.validateTimestamp = validateTimestamp[0];
            e.validateChain = validateChain[0];
            
            try {
                eventListener.timestampFound(e);
            }
            catch (final Throwable t) {
                OperationException ex = new OperationException(t, "An unhandled error occurred in the TimestampFound event handler: " + t.getMessage());
                JAdESSignerErrorEvent errEv = new JAdESSignerErrorEvent(this);
                errEv.errorCode = ex.code;
                errEv.description = ex.getMessage();
                eventListener.error(errEv);
                engine.recordException(ex);
            }
            validateTimestamp[0] = e.validateTimestamp;
            validateChain[0] = e.validateChain;
        }
    }
    
    /**
     * The handler can answer the request itself: it reads timestampRequest, may fill
     * timestampResponse and may set suppressDefault. Both values go back through their arrays
     * whether or not the handler throws.
     */
    @Override
    public void fireTimestampRequest(String TSA, String timestampRequest, String[] timestampResponse, boolean[] suppressDefault) {
        if (eventListener != null) {
            JAdESSignerTimestampRequestEvent e = new JAdESSignerTimestampRequestEvent(this);
            
            e.TSA = TSA;
            e.timestampRequest = timestampRequest;
            e.timestampResponse = timestampResponse[0];
            e.suppressDefault = suppressDefault[0];
            
            try {
                eventListener.timestampRequest(e);
            }
            catch (final Throwable t) {
                OperationException ex = new OperationException(t, "An unhandled error occurred in the TimestampRequest event handler: " + t.getMessage());
                JAdESSignerErrorEvent errEv = new JAdESSignerErrorEvent(this);
                errEv.errorCode = ex.code;
                errEv.description = ex.getMessage();
                eventListener.error(errEv);
                engine.recordException(ex);
            }
            timestampResponse[0] = e.timestampResponse;
            suppressDefault[0] = e.suppressDefault;
        }
    }
    
    /**
     * Carries the timestamp's own result together with its chain result and details. Only cancel
     * is returned.
     */
    @Override
    public void fireTimestampValidated(int index, String entityLabel, String issuerRDN, byte[] serialNumber, byte[] subjectKeyID, String time, int validationResult, int chainValidationResult, int chainValidationDetails, boolean[] cancel) {
        if (eventListener != null) {
            JAdESSignerTimestampValidatedEvent e = new JAdESSignerTimestampValidatedEvent(this);
            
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
            
            try {
                eventListener.timestampValidated(e);
            }
            catch (final Throwable t) {
                OperationException ex = new OperationException(t, "An unhandled error occurred in the TimestampValidated event handler: " + t.getMessage());
                JAdESSignerErrorEvent errEv = new JAdESSignerErrorEvent(this);
                errEv.errorCode = ex.code;
                errEv.description = ex.getMessage();
                eventListener.error(errEv);
                engine.recordException(ex);
            }
            cancel[0] = e.cancel;
        }
    }
    

    /**
     * Appends headerField to the new signature's parameters and marks the data as header fields.
     * Repeated calls add fields in call order, and this method never removes any.
     */
    public void addSignedHTTPHeaderField(String headerField) throws ObnoRixException {
        try {
            // One-time key guard, repeated in every operation method. When verifyRuntimeKey
            // returns, the flag is set and the current key is pushed to the endpoint. When it
            // throws, the flag stays false and nothing below runs.
            if (!runtimeKeyChecked) {
                verifyRuntimeKey();
                runtimeKeyChecked = true;
                NeoOuterLayerEndpoint.setRtk(runtimeLicense);
            }
            // The cast assumes engine.newSignature is a JadesSignatureOptions; getNewSignature
            // makes the same assumption.
            JadesSignatureOptions sig = (JadesSignatureOptions) engine.newSignature;
            // 1: the signed data are HTTP header fields
            sig.sigFormat = 1;
            sig.sigData.getParams().add(headerField);
        } catch (OperationException e) {
            // OperationException must be unchecked, since nothing in this try declares it, yet the
            // catch compiles. It is rewrapped in the declared exception type, and other runtime
            // exceptions pass through unchanged.
            ObnoRixException ee = new ObnoRixException(e);
            throw ee;
        }
    }

    
    /**
     * Each call appends the object to the parameters and its encoding to the content types in the
     * same step, so entry i of one list matches entry i of the other as long as only this method
     * adds to them. sigFormat is overwritten on every call, so after mixed add calls the last one
     * sets the format.
     */
    public void addSignedObject(String base64Object, String encoding) throws ObnoRixException {
        try {
            if (!runtimeKeyChecked) {
                verifyRuntimeKey();
                runtimeKeyChecked = true;
                NeoOuterLayerEndpoint.setRtk(runtimeLicense);
            }
            JadesSignatureOptions sig = (JadesSignatureOptions) engine.newSignature;
            // 2: the signed data are objects
            sig.sigFormat = 2;
            sig.sigData.getParams().add(base64Object);
            sig.sigData.getContentTypes().add(encoding);
        } catch (OperationException e) {
            ObnoRixException ee = new ObnoRixException(e);
            throw ee;
        }
    }

    /**
     * Hands uri, contentType and the bytes directly to engine.addHashedDocument. Unlike the two
     * add methods above, it leaves newSignature and sigFormat untouched.
     */
    public void addSignedObjectHash(String uri, String contentType, byte[] base64Object) throws ObnoRixException {
        try {
            if (!runtimeKeyChecked) {
                verifyRuntimeKey();
                runtimeKeyChecked = true;
                NeoOuterLayerEndpoint.setRtk(runtimeLicense);
            }
            engine.addHashedDocument(uri, contentType, base64Object);
        } catch (OperationException e) {
            ObnoRixException ee = new ObnoRixException(e);
            throw ee;
        }
    }
    

    /**
     * Returns the engine's answer for configurationString. It runs the key guard first, so even a
     * configuration read counts as an operation.
     */
    public String config(String configurationString) throws ObnoRixException {
        try {
            if (!runtimeKeyChecked) {
                verifyRuntimeKey();
                runtimeKeyChecked = true;
                NeoOuterLayerEndpoint.setRtk(runtimeLicense);
            }
            return engine.getConfigValue(configurationString);
        } catch (OperationException e) {
            ObnoRixException ee = new ObnoRixException(e);
            throw ee;
        }
    }


    /**
     * Only the key guard and engine.prepareSigning(); no field of this wrapper is changed.
     */
    public void createNew() throws ObnoRixException {
        try {
            if (!runtimeKeyChecked) {
                verifyRuntimeKey();
                runtimeKeyChecked = true;
                NeoOuterLayerEndpoint.setRtk(runtimeLicense);
            }
            engine.prepareSigning();
        } catch (OperationException e) {
            ObnoRixException ee = new ObnoRixException(e);
            throw ee;
        }
    }


    /**
     * Skips the key guard, so finalize can call it on an instance that never ran an operation.
     */
    public void dispose() throws ObnoRixException {
        try {
            if (engine != null) {
                JAdESSignerEngine e = engine;
                e.getClass();
            }
        } catch (OperationException e) {
            ObnoRixException ee = new ObnoRixException(e);
            throw ee;
        }
    }


    /**
     * actionID and actionParams go to engine.runAction unchanged, and its string result is
     * returned as is.
     */
    public String doAction(String actionID, String actionParams) throws ObnoRixException {
        try {
            if (!runtimeKeyChecked) {
                verifyRuntimeKey();
                runtimeKeyChecked = true;
                NeoOuterLayerEndpoint.setRtk(runtimeLicense);
            }
            return engine.runAction(actionID, actionParams);
        } catch (OperationException e) {
            ObnoRixException ee = new ObnoRixException(e);
            throw ee;
        }
    }


    /**
     * commit is forwarded to engine.finishSave; this wrapper keeps no record of whether output was
     * saved.
     */
    public void close(boolean commit) throws ObnoRixException {
        try {
            if (!runtimeKeyChecked) {
                verifyRuntimeKey();
                runtimeKeyChecked = true;
                NeoOuterLayerEndpoint.setRtk(runtimeLicense);
            }
            engine.finishSave(commit);
        } catch (OperationException e) {
            ObnoRixException ee = new ObnoRixException(e);
            throw ee;
        }
    }


    /**
     * Forwards data to engine.extractAsyncData after the key guard and returns its string.
     */
    public String extractAsyncData(String data) throws ObnoRixException {
        try {
            if (!runtimeKeyChecked) {
                verifyRuntimeKey();
                runtimeKeyChecked = true;
                NeoOuterLayerEndpoint.setRtk(runtimeLicense);
            }
            return engine.extractAsyncData(data);
        } catch (OperationException e) {
            ObnoRixException ee = new ObnoRixException(e);
            throw ee;
        }
    }


    /**
     * dispose runs first and super.finalize runs in the finally block, so the superclass finalizer
     * runs even when dispose throws; that exception then leaves finalize.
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
     * Reads the text from AboutPropertyEditor on every call, independent of this instance's state.
     */
    public String getAbout() {
        String about;        
        about = AboutPropertyEditor.getAboutText();
        return about;
    }


    /**
     * Each list getter builds a new wrapper around the engine's store on every call. The boolean
     * is false exactly for the lists that also have a setter here (blocked, known, trusted,
     * signing chain and TLS client chain) and true for the rest.
     */
    public CertificateList getBlockedCertificates() {
        CertificateList res = new CertificateList(engine.blockedCertificates, false);
        return res;
    }


    public CRLList getCRLs() {
        CRLList res = new CRLList(engine.crls, true);
        return res;
    }


    public CertificateList getCertificates() {
        CertificateList res = new CertificateList(engine.certificates, true);
        return res;
    }


    /**
     * Reads engine.statusText, the same field setContentType writes.
     */
    public String getContentType() {
        return engine.statusText;
    }


    /**
     * Returns the engine's array itself, so edits to it change the engine's data. setDataBytes, by
     * contrast, never stores the caller's array.
     */
    public byte[] getDataBytes() {
        return engine.inputBytes;
    }


    /**
     * Reads engine.inputString, which setDataFile writes.
     */
    public String getDataFile() {
        return engine.inputString;
    }


    public InputStream getDataStream() {
        return engine.inputStream;
    }


    /**
     * Shares engine.inputBytes with getDataBytes and setDataString; setDataString fills it with
     * strToUTF8, and this getter reads it back with utf8ToStr.
     */
    public String getDataString() {
        return SBStrUtils.utf8ToStr(engine.inputBytes);
    }


    /**
     * Returns null when the engine has no external-crypto object; otherwise returns a new wrapper
     * around it on each call.
     */
    public ExternalCrypto getExternalCrypto() {
        ExternalCrypto res = null;
        ExternalCryptoData opts = engine.externalCrypto;
        if (opts != null)
            res = new ExternalCrypto(opts);
        return res;
    }


    /**
     * The Input accessors use engine.inputBuffer, inputFile and inputStreamValue, which are
     * separate from the fields behind the Data accessors.
     */
    public byte[] getInputBytes() {
        return engine.inputBuffer;
    }


    public String getInputFile() {
        return engine.inputFile;
    }


    public InputStream getInputStream() {
        return engine.inputStreamValue;
    }


    /**
     * Decodes engine.inputBuffer with utf8ToStr; setInputString writes that field with strToUTF8.
     */
    public String getInputString() {
        return SBStrUtils.utf8ToStr(engine.inputBuffer);
    }


    public CRLList getKnownCRLs() {
        CRLList res = new CRLList(engine.knownCrls, false);
        return res;
    }


    public CertificateList getKnownCertificates() {
        CertificateList res = new CertificateList(engine.knownCertificates, false);
        return res;
    }


    public OCSPResponseList getKnownOCSPs() {
        OCSPResponseList res = new OCSPResponseList(engine.knownOcsps, false);
        return res;
    }


    /**
     * Returns null when the engine has no new signature. The cast makes the same type assumption
     * as the add methods.
     */
    public JAdESSignature getNewSignature() {
        JAdESSignature res = null;
        JadesSignatureOptions opts = (JadesSignatureOptions) engine.newSignature;
        if (opts != null)
            res = new JAdESSignature(opts);
        return res;
    }


    public OCSPResponseList getOCSPs() {
        OCSPResponseList res = new OCSPResponseList(engine.ocsps, true);
        return res;
    }


    /**
     * Returns the engine's own array; getOutputString decodes the same bytes.
     */
    public byte[] getOutputBytes() {
        return engine.outputBytes;
    }


    public String getOutputFile() {
        return engine.outputFile;
    }


    public OutputStream getOutputStream() {
        return engine.outputStream;
    }


    public String getOutputString() {
        return SBStrUtils.utf8ToStr(engine.outputBytes);
    }


    public String getProfile() {
        return engine.profile;
    }


    /**
     * Returns null when the engine has no proxy settings; otherwise returns a new wrapper on each
     * call.
     */
    public ProxySettings getProxy() {
        ProxySettings res = null;
        ProxySettingsData opts = engine.proxySettings;
        if (opts != null)
            res = new ProxySettings(opts);
        return res;
    }


    /**
     * A non-empty stored key is returned as is. Otherwise the method asks LicenseChecker for a
     * machine key, and if the call returns, the result is stored and, when non-null, pushed to the
     * endpoint. For example, if checkMachineKey throws, runtimeLicense keeps its old value and a
     * null becomes "". If it returns "", that empty value is stored, and the next call asks again.
     */
    public String getRuntimeLicense() {
        if ((runtimeLicense != null) && (runtimeLicense.length() > 0))
            return runtimeLicense;
        
        try {
            // Exceptions are swallowed, and the assignment only happens when the call returns
            // normally.
            runtimeLicense = LicenseChecker.checkMachineKey(831, JAdESSigner.class, new int[1]);
        } catch (Exception e) {
            // Do nothing
        }
        
        if (runtimeLicense != null) {
            NeoOuterLayerEndpoint.setRtk(runtimeLicense);
        }        
        
        return runtimeLicense == null ? "" : runtimeLicense;
    }


    /**
     * Returns whatever int was last stored, which is one of the crc constants only if the caller
     * used them.
     */
    public int getRevocationCheck() {
        return engine.revocationCheck;
    }


    /**
     * The cast assumes engine.signatureList is an ExtendedSettingsType.
     */
    public JAdESSignatureList getSignatures() {
        JAdESSignatureList res = new JAdESSignatureList((ExtendedSettingsType) engine.signatureList, true);
        return res;
    }


    /**
     * Returns null when the engine holds no signing certificate; otherwise returns a new wrapper
     * around the engine's CertificateSpec.
     */
    public Certificate getSigningCertificate() {
        Certificate res = null;
        CertificateSpec opts = engine.signingCertificate;
        if (opts != null)
            res = new Certificate(opts);
        return res;
    }


    public CertificateList getSigningChain() {
        CertificateList res = new CertificateList(engine.signingChain, false);
        return res;
    }


    public SocketSettings getSocketSettings() {
        SocketSettings res = null;
        NetworkSettings opts = engine.socketSettings;
        if (opts != null)
            res = new SocketSettings(opts);
        return res;
    }


    public CertificateList getTLSClientChain() {
        CertificateList res = new CertificateList(engine.tlsClientChain, false);
        return res;
    }


    public CertificateList getTLSServerChain() {
        CertificateList res = new CertificateList(engine.tlsServerChain, true);
        return res;
    }


    public TLSSettings getTLSSettings() {
        TLSSettings res = null;
        SslConfigBase opts = engine.tlsSettings;
        if (opts != null)
            res = new TLSSettings(opts);
        return res;
    }


    public String getTimestampServer() {
        return engine.timestampServer;
    }


    public TimestampInfoList getTimestamps() {
        TimestampInfoList res = new TimestampInfoList(engine.timestamps, true);
        return res;
    }


    public CertificateList getTrustedCertificates() {
        CertificateList res = new CertificateList(engine.trustedCertificates, false);
        return res;
    }


    /**
     * Formats engine.validationMoment with ValueUtils; setValidationMoment parses its input with
     * ValueUtils before storing it.
     */
    public String getValidationMoment() {
        return ValueUtils.formatDateTime(engine.validationMoment);
    }


    public boolean isAutoValidateSignatures() {
        return engine.autoValidateSignatures;
    }


    public boolean isCheckTrustedLists() {
        return engine.checkTrustedLists;
    }


    public boolean isCompactForm() {
        return engine.useCompactFormat;
    }


    /**
     * The detached flag lives on engine.signatureProcessor, not on the engine itself.
     */
    public boolean isDetached() {
        return engine.signatureProcessor.getDetached();
    }


    public boolean isExtractPayload() {
        return engine.extractPayload;
    }


    public boolean isFIPSMode() {
        return engine.fipsMode;
    }


    public boolean isFlattenedSignature() {
        return engine.flattenedSignature;
    }


    public boolean isIgnoreChainValidationErrors() {
        return engine.ignoreChainValidationErrors;
    }


    public boolean isOfflineMode() {
        return engine.offlineMode;
    }


    /**
     * After the key guard it calls engine.loadInput with fixed flags true and false, so open
     * always loads the same way.
     */
    public void open() throws ObnoRixException {
        try {
            if (!runtimeKeyChecked) {
                verifyRuntimeKey();
                runtimeKeyChecked = true;
                NeoOuterLayerEndpoint.setRtk(runtimeLicense);
            }
            engine.loadInput(true, false);
        } catch (OperationException e) {
            ObnoRixException ee = new ObnoRixException(e);
            throw ee;
        }
    }


    /**
     * Calls engine.resetAll(). runtimeKeyChecked and the listener are left as they were, so a
     * reset does not trigger another key check.
     */
    public void reset() throws ClassNotFoundException, ObnoRixException {
        try {
            if (!runtimeKeyChecked) {
                verifyRuntimeKey();
                runtimeKeyChecked = true;
                NeoOuterLayerEndpoint.setRtk(runtimeLicense);
            }
            engine.resetAll();
        } catch (OperationException e) {
            ObnoRixException ee = new ObnoRixException(e);
            throw ee;
        }
    }


    /**
     * operationID is passed to the engine as the label of the signature to validate.
     */
    public void revalidate(String operationID) throws ObnoRixException {
        try {
            if (!runtimeKeyChecked) {
                verifyRuntimeKey();
                runtimeKeyChecked = true;
                NeoOuterLayerEndpoint.setRtk(runtimeLicense);
            }
            engine.validateSignatureByLabel(operationID);
        } catch (OperationException e) {
            ObnoRixException ee = new ObnoRixException(e);
            throw ee;
        }
    }


    /**
     * The engine call takes categoryID first, then id and value; this method's parameter order
     * differs.
     */
    public void selectInfo(String id, int categoryID, boolean value) throws ObnoRixException {
        try {
            if (!runtimeKeyChecked) {
                verifyRuntimeKey();
                runtimeKeyChecked = true;
                NeoOuterLayerEndpoint.setRtk(runtimeLicense);
            }
            engine.selectSignatureInfo(categoryID, id, value);
        } catch (OperationException e) {
            ObnoRixException ee = new ObnoRixException(e);
            throw ee;
        }
    }


    public void setAbout(String about) {
        ;
    }


    /**
     * Property setters like this one skip the key guard and write the engine field directly; only
     * the operation methods check the key.
     */
    public void setAutoValidateSignatures(boolean autoValidateSignatures) throws ObnoRixException {
        try {
            engine.autoValidateSignatures = autoValidateSignatures;
        } catch (OperationException e) {
            ObnoRixException ee = new ObnoRixException(e);
            throw ee;
        }
    }


    /**
     * null clears the list in the engine. A non-null list must hold a CertificateSpecList store, or
     * the cast throws ClassCastException. The other list setters below follow the same rule for
     * their own store types.
     */
    public void setBlockedCertificates(CertificateList blockedCertificates) {
        engine.setCRLStorage(blockedCertificates != null ? (CertificateSpecList)blockedCertificates.getStore() : null);
    }


    public void setCheckTrustedLists(boolean checkTrustedLists) throws ObnoRixException {
        try {
            engine.checkTrustedLists = checkTrustedLists;
        } catch (OperationException e) {
            ObnoRixException ee = new ObnoRixException(e);
            throw ee;
        }
    }


    public void setCompactForm(boolean compactForm) throws ObnoRixException {
        try {
            engine.setUseCompactFormat(compactForm);
        } catch (OperationException e) {
            ObnoRixException ee = new ObnoRixException(e);
            throw ee;
        }
    }


    /**
     * Writes engine.statusText, which getContentType reads back.
     */
    public void setContentType(String contentType) throws ObnoRixException {
        try {
            engine.statusText = contentType;
        } catch (OperationException e) {
            ObnoRixException ee = new ObnoRixException(e);
            throw ee;
        }
    }


    /**
     * dataBytes is cloned before ValueUtils.cloneBytes sees it, so the caller's array is never
     * stored and later edits to it do not reach the engine. null is passed on to cloneBytes as
     * null.
     */
    public void setDataBytes(byte[] dataBytes) throws ObnoRixException {
        try {
            engine.inputBytes = ValueUtils.cloneBytes(dataBytes != null ? dataBytes.clone() : null);
        } catch (OperationException e) {
            ObnoRixException ee = new ObnoRixException(e);
            throw ee;
        }
    }


    public void setDataFile(String dataFile) throws ObnoRixException {
        try {
            engine.inputString = dataFile;
        } catch (OperationException e) {
            ObnoRixException ee = new ObnoRixException(e);
            throw ee;
        }
    }


    public void setDataStream(InputStream dataStream) throws ObnoRixException {
        try {
            engine.inputStream = dataStream;
        } catch (OperationException e) {
            ObnoRixException ee = new ObnoRixException(e);
            throw ee;
        }
    }


    /**
     * Writes engine.inputBytes, the same field as setDataBytes, so whichever of the two runs later
     * wins.
     */
    public void setDataString(String dataString) throws ObnoRixException {
        try {
            engine.inputBytes = SBStrUtils.strToUTF8(dataString);
        } catch (OperationException e) {
            ObnoRixException ee = new ObnoRixException(e);
            throw ee;
        }
    }


    /**
     * Writes the flag to engine.signatureProcessor, where isDetached reads it.
     */
    public void setDetached(boolean detached) throws ObnoRixException {
        try {
            engine.signatureProcessor.setDetached(detached);
        } catch (OperationException e) {
            ObnoRixException ee = new ObnoRixException(e);
            throw ee;
        }
    }


    public void setExtractPayload(boolean extractPayload) throws ObnoRixException {
        try {
            engine.extractPayload = extractPayload;
        } catch (OperationException e) {
            ObnoRixException ee = new ObnoRixException(e);
            throw ee;
        }
    }


    public void setFIPSMode(boolean fIPSMode) throws ObnoRixException {
        try {
            engine.fipsMode = fIPSMode;
        } catch (OperationException e) {
            ObnoRixException ee = new ObnoRixException(e);
            throw ee;
        }
    }


    public void setFlattenedSignature(boolean value) throws ObnoRixException {
        try {
            engine.flattenedSignature = value;
        } catch (OperationException e) {
            ObnoRixException ee = new ObnoRixException(e);
            throw ee;
        }
    }


    public void setIgnoreChainValidationErrors(boolean value) throws ObnoRixException {
        try {
            engine.ignoreChainValidationErrors = value;
        } catch (OperationException e) {
            ObnoRixException ee = new ObnoRixException(e);
            throw ee;
        }
    }


    /**
     * Same copying as setDataBytes, but the target is engine.inputBuffer.
     */
    public void setInputBytes(byte[] inputBytes) throws ObnoRixException {
        try {
            engine.inputBuffer = ValueUtils.cloneBytes(inputBytes != null ? inputBytes.clone() : null);
        } catch (OperationException e) {
            ObnoRixException ee = new ObnoRixException(e);
            throw ee;
        }
    }


    public void setInputFile(String inputFile) throws ObnoRixException {
        try {
            engine.inputFile = inputFile;
        } catch (OperationException e) {
            ObnoRixException ee = new ObnoRixException(e);
            throw ee;
        }
    }


    public void setInputStream(InputStream inputStream) throws ObnoRixException {
        try {
            engine.inputStreamValue = inputStream;
        } catch (OperationException e) {
            ObnoRixException ee = new ObnoRixException(e);
            throw ee;
        }
    }


    /**
     * Shares engine.inputBuffer with setInputBytes, so the later call wins.
     */
    public void setInputString(String inputString) throws ObnoRixException {
        try {
            engine.inputBuffer = SBStrUtils.strToUTF8(inputString);
        } catch (OperationException e) {
            ObnoRixException ee = new ObnoRixException(e);
            throw ee;
        }
    }


    /**
     * Unlike the certificate list setters, this reads getBackingList and casts the result to
     * CrlStore.
     */
    public void setKnownCRLs(CRLList knownCRLs) {
        engine.setCRLList(knownCRLs != null ? (CrlStore)knownCRLs.getBackingList() : null);
    }


    public void setKnownCertificates(CertificateList knownCertificates) {
        engine.setValidationStorage(knownCertificates != null ? (CertificateSpecList)knownCertificates.getStore() : null);
    }


    /**
     * Reads getList and casts the result to OcspResponseList.
     */
    public void setKnownOCSPs(OCSPResponseList knownOCSPs) {
        engine.setOCSPList(knownOCSPs != null ? (OcspResponseList)knownOCSPs.getList() : null);
    }


    public void setOfflineMode(boolean offlineMode) throws ObnoRixException {
        try {
            engine.offlineMode = offlineMode;
        } catch (OperationException e) {
            ObnoRixException ee = new ObnoRixException(e);
            throw ee;
        }
    }


    public void setOutputFile(String outputFile) throws ObnoRixException {
        try {
            engine.outputFile = outputFile;
        } catch (OperationException e) {
            ObnoRixException ee = new ObnoRixException(e);
            throw ee;
        }
    }


    public void setOutputStream(OutputStream outputStream) throws ObnoRixException {
        try {
            engine.outputStream = outputStream;
        } catch (OperationException e) {
            ObnoRixException ee = new ObnoRixException(e);
            throw ee;
        }
    }


    public void setProfile(String profile) throws ObnoRixException {
        try {
            engine.profile = profile;
        } catch (OperationException e) {
            ObnoRixException ee = new ObnoRixException(e);
            throw ee;
        }
    }


    /**
     * No range check: 4 stores crcAllCRLAndOCSP, and 42 is stored just the same.
     */
    public void setRevocationCheck(int revocationCheck) throws ObnoRixException {
        try {
            engine.revocationCheck = revocationCheck;
        } catch (OperationException e) {
            ObnoRixException ee = new ObnoRixException(e);
            throw ee;
        }
    }


    /**
     * null and empty strings are ignored; any other value is stored and pushed to the endpoint.
     * "-" acts as a reset: it passes the first test, so it is briefly stored and pushed, then the
     * second test sets the key to null and pushes "". runtimeKeyChecked is not cleared, so a key
     * set after the first operation is not checked again.
     */
    public void setRuntimeLicense(String runtimeLicense) {
        if ((runtimeLicense != null) && (runtimeLicense.length() > 0)) {
            this.runtimeLicense = runtimeLicense;
            NeoOuterLayerEndpoint.setRtk(runtimeLicense);
        }
        if ("-".equals(runtimeLicense)) {
            this.runtimeLicense = null;
            NeoOuterLayerEndpoint.setRtk("");            
        }
    }


    /**
     * Passes the certificate's getData() to engine.setCurrentChain, or null when no certificate is
     * given.
     */
    public void setSigningCertificate(Certificate signingCertificate) throws ObnoRixException {
        try {
            engine.setCurrentChain(signingCertificate != null ? signingCertificate.getData() : null);
        } catch (OperationException e) {
            ObnoRixException ee = new ObnoRixException(e);
            throw ee;
        }
    }


    /**
     * Hands the list's store to engine.setResponseStorage.
     */
    public void setSigningChain(CertificateList signingChain) {
        engine.setResponseStorage(signingChain != null ? (CertificateSpecList)signingChain.getStore() : null);
    }


    /**
     * Hands the list's store to engine.setTimestampStorage.
     */
    public void setTLSClientChain(CertificateList tlsClientChain) {
        engine.setTimestampStorage(tlsClientChain != null ? (CertificateSpecList)tlsClientChain.getStore() : null);
    }


    public void setTimestampServer(String timestampServer) throws ObnoRixException {
        try {
            engine.timestampServer = timestampServer;
        } catch (OperationException e) {
            ObnoRixException ee = new ObnoRixException(e);
            throw ee;
        }
    }


    public void setTrustedCertificates(CertificateList trustedCertificates) {
        engine.setCertificateList(trustedCertificates != null ? (CertificateSpecList)trustedCertificates.getStore() : null);
    }


    /**
     * The string is parsed before it is stored, so the engine holds the parsed value rather than
     * the text.
     */
    public void setValidationMoment(String validationMoment) throws ObnoRixException {
        try {
            engine.validationMoment = ValueUtils.parseDateTime(validationMoment);
        } catch (OperationException e) {
            ObnoRixException ee = new ObnoRixException(e);
            throw ee;
        }
    }


    /**
     * Calls engine.sign(false, false). signExternal sets the first flag to true and signAsyncBegin
     * the second, so the three methods differ only in these two flags.
     */
    public void sign() throws ObnoRixException {
        try {
            if (!runtimeKeyChecked) {
                verifyRuntimeKey();
                runtimeKeyChecked = true;
                NeoOuterLayerEndpoint.setRtk(runtimeLicense);
            }
            engine.sign(false, false);
        } catch (OperationException e) {
            ObnoRixException ee = new ObnoRixException(e);
            throw ee;
        }
    }


    /**
     * Returns the engine's string from the first half of an async signature; signAsyncEnd later
     * takes the signed result.
     */
    public String signAsyncBegin() throws ObnoRixException {
        try {
            if (!runtimeKeyChecked) {
                verifyRuntimeKey();
                runtimeKeyChecked = true;
                NeoOuterLayerEndpoint.setRtk(runtimeLicense);
            }
            return engine.sign(false, true);
        } catch (OperationException e) {
            ObnoRixException ee = new ObnoRixException(e);
            throw ee;
        }
    }


    /**
     * Hands signedData to engine.completeAsyncSign. The key guard here is already passed if
     * signAsyncBegin ran first.
     */
    public void signAsyncEnd(String signedData) throws ObnoRixException {
        try {
            if (!runtimeKeyChecked) {
                verifyRuntimeKey();
                runtimeKeyChecked = true;
                NeoOuterLayerEndpoint.setRtk(runtimeLicense);
            }
            engine.completeAsyncSign(signedData);
        } catch (OperationException e) {
            ObnoRixException ee = new ObnoRixException(e);
            throw ee;
        }

    }


    /**
     * First flag true, second false. Unlike signAsyncBegin, it returns no string.
     */
    public void signExternal() throws ObnoRixException {
        try {
            if (!runtimeKeyChecked) {
                verifyRuntimeKey();
                runtimeKeyChecked = true;
                NeoOuterLayerEndpoint.setRtk(runtimeLicense);
            }
            engine.sign(true, false);
        } catch (OperationException e) {
            ObnoRixException ee = new ObnoRixException(e);
            throw ee;
        }
    }


    /**
     * signatureID and level are forwarded unchanged to engine.timestampSignature.
     */
    public void timestamp(String signatureID, int level) throws ObnoRixException {
        try {
            if (!runtimeKeyChecked) {
                verifyRuntimeKey();
                runtimeKeyChecked = true;
                NeoOuterLayerEndpoint.setRtk(runtimeLicense);
            }
            engine.timestampSignature(signatureID, level);
        } catch (OperationException e) {
            ObnoRixException ee = new ObnoRixException(e);
            throw ee;
        }
    }


    /**
     * targetProfile is an int passed to engine.upgradeSignature, separate from the string field
     * that getProfile and setProfile use.
     */
    public void upgrade(String signatureID, int targetProfile) throws ObnoRixException {
        try {
            if (!runtimeKeyChecked) {
                verifyRuntimeKey();
                runtimeKeyChecked = true;
                NeoOuterLayerEndpoint.setRtk(runtimeLicense);
            }
            engine.upgradeSignature(signatureID, targetProfile);
        } catch (OperationException e) {
            ObnoRixException ee = new ObnoRixException(e);
            throw ee;
        }
    }

}
