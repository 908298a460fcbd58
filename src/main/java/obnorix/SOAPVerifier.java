/*
 * Adapts a SOAP signature verification engine for Android callers through one class. Construction
 * links the native endpoint, pushes the runtime key, loads the native library and builds the
 * engine with a private lock object, then applies a fixed series of engine setup calls. The first
 * gated operation runs the runtime-key check, which can show a blocking evaluation dialog when a
 * Context was supplied. After that, each gated call goes straight to the engine. Engine callbacks
 * turn positional arguments into event objects, and single-element arrays carry a handler's
 * changes back to the engine.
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

import app.signing.CertificateSpecList;
import app.signing.CrlStore;
import app.signing.EventSink;
import app.signing.LicenseChecker;
import app.signing.OcspResponseList;
import app.signing.OperationException;
import app.signing.SOAPSignatureStore;
import app.signing.SoapVerifier;
import app.signing.StringPair;
import app.signing.SupercoreListener;
import app.signing.ValueUtils;

/**
 * Wraps the SoapVerifier engine. Properties map onto engine fields, and operations delegate to
 * engine calls after a one-time license gate. Engine OperationExceptions surface as
 * ObnoRixException. The engine receives this instance as its event sink and calls the fire
 * methods, which forward to the single registered listener.
 */
public class SOAPVerifier implements Serializable, EventSink, SupercoreListener {

	private transient String cachedText = null;
	
    /**
     * setRevocationCheck passes its int straight to the engine with no range check, so a value
     * outside the codes 0 to 8 declared here reaches the engine unchanged.
     */
    public static final int crcNone = 0;

    public static final int crcAuto = 1;

    public static final int crcAllCRL = 2;

    public static final int crcAllOCSP = 3;

    public static final int crcAllCRLAndOCSP = 4;

    public static final int crcAnyCRL = 5;

    public static final int crcAnyOCSP = 6;

    public static final int crcAnyCRLOrOCSP = 7;

    public static final int crcAnyOCSPOrCRL = 8;



    /**
     * Created in the constructor and read by every property, setter and operation; the fire
     * methods also hand it listener failures through recordException.
     */
    private SoapVerifier engine;
    /**
     * Private monitor object handed to the engine constructor; nothing in this class synchronizes
     * on it directly.
     */
    private Object lock;
    /**
     * Single listener slot. It is transient, so a deserialized instance starts with no listener
     * and every fire method does nothing until one is added.
     */
    private transient SOAPVerifierEventListener eventListener;

    /**
     * Set once a key check has passed or fallen back to evaluation mode, so later gated calls skip
     * checkLicense. It stays false when the check throws, so the next gated call runs the check
     * again.
     */
    private boolean licenseChecked = false;
    /**
     * Key from the constructor or setRuntimeLicense; when it is null or empty, getRuntimeLicense
     * looks up a machine key instead.
     */
    private String runtimeLicense;

    /**
     * Read only by the first license check, to build the evaluation dialog; checkLicense clears it
     * in its finally block.
     */
    private Context context;
    /**
     * No Context and no key, so a failing license check throws instead of showing a dialog.
     */
    public SOAPVerifier(){
    this(null,null);
    }

    /**
     * Checks the runtime key with the fixed id 924 and this class. A RuntimeException is logged,
     * then rethrown when there is no Context or its message contains code N or code O; any other
     * failure shows the evaluation dialog and marks the check done, so the caller goes on.
     * Example: a failure whose message contains "code: N" is rethrown even with a Context, and the
     * gated operation does not run.
     */
    private void checkLicense() {
        try {
            LicenseChecker.checkRuntimeKey(924,SOAPVerifier.class,this.runtimeLicense);
        }
        catch (RuntimeException ae) {
            Log.e("ObnoRix 2024", ae.getMessage());
            if(   (context==null)
                    || (ae.getMessage().contains("code: N"))
                    || (ae.getMessage().contains("code: O"))
            ) throw ae;
            else{
                showEvaluationDialog("ObnoRix 2024 (SOAPVerifier component).\r\nThis application uses an evaluation version of the component. You may test it for a period of 30 days as specified in the Licensing Agreement.  Further use requires a license.  For more information, please visit www.component-vendor.example.");
                licenseChecked = true;
            }
        }
        finally{
          // Runs on success, rethrow and dialog alike, so the Context is dropped once any check
          // has run. A second failing check therefore finds no Context and rethrows rather than
          // showing another dialog.
          context = null;
        }
    }

    /**
     * Gated; each call appends a new tag and namespace pair to the engine's known-namespace list.
     */
    public void addKnownNamespace(String tag, String namespace) throws ObnoRixException {
        try {
            // Gate shared by every operation. It runs the check once, marks it done, then pushes
            // the current key to the endpoint again, since setRuntimeLicense may have changed it
            // after construction.
            if (!licenseChecked) {
                checkLicense();
                licenseChecked = true;
                NeoOuterLayerEndpoint.setRtk(this.runtimeLicense);
            }
    
            StringPair knownNamespace = new StringPair(tag, namespace);
            this.engine.knownNamespaces.add(knownNamespace);
        }
        catch (OperationException ce) {
            throw new ObnoRixException(ce);
        }
    }

    /**
     * Gated; passes the flag unchanged to the engine's closeSession.
     */
    public void close(boolean checkRevocation) throws ObnoRixException {
        try {
            if (!licenseChecked) {
                checkLicense();
                licenseChecked = true;
                NeoOuterLayerEndpoint.setRtk(this.runtimeLicense);
            }
    
            this.engine.closeSession(checkRevocation);
        }
        catch (OperationException ce) {
            throw new ObnoRixException(ce);
        }
    }

    /**
     * Does nothing without a listener, leaving action[0] as the engine set it. Otherwise the
     * handler may change e.action, and that value is written back to action[0] for the engine to
     * read, even when the handler threw.
     */
    @Override
    public void fireChainElementDownload(int kind, String certRDN, String caCertRDN, String location, int[] action) {
        if (eventListener != null) {
            SOAPVerifierChainElementDownloadEvent e = new SOAPVerifierChainElementDownloadEvent(this);
            
            e.kind = kind;
            e.certRDN = certRDN;
            e.CACertRDN = caCertRDN;
            e.location = location;
            e.action = action[0];

            try {
                eventListener.chainElementDownload(e);
            }
            catch (final Throwable ex) {
                // A handler failure is wrapped with a prefixed message and reported to the same
                // listener as an error event carrying the wrapper's code and message. It is then
                // stored in the engine through recordException rather than thrown back into the
                // engine's call.
                OperationException ce =  new OperationException(ex, a_2.a(ex, new StringBuilder("An unhandled error occurred in the ChainElementDownload event handler: ")));
                SOAPVerifierErrorEvent ee = new SOAPVerifierErrorEvent(this);
            ee.errorCode = ce.code;
            ee.description = ce.getMessage();
            eventListener.error(ee);
                engine.recordException(ce);
            }
           
            action[0] = e.action;
        }
    }

    @Override
    public void fireChainElementNeeded(int kind, String certRDN, String caCertRDN) {
        if (eventListener != null) {
            SOAPVerifierChainElementNeededEvent e = new SOAPVerifierChainElementNeededEvent(this);
            
            e.kind = kind;
            e.certRDN = certRDN;
            e.CACertRDN = caCertRDN;

            try {
                eventListener.chainElementNeeded(e);
            }
            catch (final Throwable ex) {
                OperationException ce =  new OperationException(ex, a_2.a(ex, new StringBuilder("An unhandled error occurred in the ChainElementNeeded event handler: ")));
                SOAPVerifierErrorEvent ee = new SOAPVerifierErrorEvent(this);
            ee.errorCode = ce.code;
            ee.description = ce.getMessage();
            eventListener.error(ee);
                engine.recordException(ce);
            }
        }
    }

    @Override
    public void fireChainElementStore(int kind, byte[] body, String[] URI) {
        if (eventListener != null) {
            SOAPVerifierChainElementStoreEvent e = new SOAPVerifierChainElementStoreEvent(this);
            
            e.kind = kind;
            e.body = body;
            e.URI = URI[0];

            try {
                eventListener.chainElementStore(e);
            }
            catch (final Throwable ex) {
                OperationException ce =  new OperationException(ex, a_2.a(ex, new StringBuilder("An unhandled error occurred in the ChainElementStore event handler: ")));
                SOAPVerifierErrorEvent ee = new SOAPVerifierErrorEvent(this);
            ee.errorCode = ce.code;
            ee.description = ce.getMessage();
            eventListener.error(ee);
                engine.recordException(ce);
            }
           
            URI[0] = e.URI;
        }
    }

    @Override
    public void fireChainValidated(int index, String entityLabel, String subjectRDN, int validationResult, int validationDetails, boolean[] cancel) {
        if (eventListener != null) {
            SOAPVerifierChainValidatedEvent e = new SOAPVerifierChainValidatedEvent(this);
            
            e.index = index;
            e.entityLabel = entityLabel;
            e.subjectRDN = subjectRDN;
            e.validationResult = validationResult;
            e.validationDetails = validationDetails;
            e.cancel = cancel[0];

            try {
                eventListener.chainValidated(e);
            }
            catch (final Throwable ex) {
                OperationException ce =  new OperationException(ex, a_2.a(ex, new StringBuilder("An unhandled error occurred in the ChainValidated event handler: ")));
                SOAPVerifierErrorEvent ee = new SOAPVerifierErrorEvent(this);
            ee.errorCode = ce.code;
            ee.description = ce.getMessage();
            eventListener.error(ee);
                engine.recordException(ce);
            }
           
            cancel[0] = e.cancel;
        }
    }

    @Override
    public void fireChainValidationProgress(String eventKind, String certRDN, String caCertRDN, int[] action) {
        if (eventListener != null) {
            SOAPVerifierChainValidationProgressEvent e = new SOAPVerifierChainValidationProgressEvent(this);
            
            e.eventKind = eventKind;
            e.certRDN = certRDN;
            e.CACertRDN = caCertRDN;
            e.action = action[0];

            try {
                eventListener.chainValidationProgress(e);
            }
            catch (final Throwable ex) {
                OperationException ce =  new OperationException(ex, a_2.a(ex, new StringBuilder("An unhandled error occurred in the ChainValidationProgress event handler: ")));
                SOAPVerifierErrorEvent ee = new SOAPVerifierErrorEvent(this);
            ee.errorCode = ce.code;
            ee.description = ce.getMessage();
            eventListener.error(ee);
                engine.recordException(ce);
            }
           
            action[0] = e.action;
        }
    }

    @Override
    public void fireError(int errorCode, String description) {
        if (eventListener != null) {
            SOAPVerifierErrorEvent e = new SOAPVerifierErrorEvent(this);
            
            e.errorCode = errorCode;
            e.description = description;

            try {
                eventListener.error(e);
            }
            catch (final Throwable ex) {
                OperationException ce =  new OperationException(ex, a_2.a(ex, new StringBuilder("An unhandled error occurred in the Error event handler: ")));
                
                engine.recordException(ce);
            }
          
        }
    }

    @Override
    public void fireMessageLoaded(boolean[] cancel) {
        if (eventListener != null) {
            SOAPVerifierMessageLoadedEvent e = new SOAPVerifierMessageLoadedEvent(this);
            
            e.cancel = cancel[0];

            try {
                eventListener.messageLoaded(e);
            }
            catch (final Throwable ex) {
                OperationException ce =  new OperationException(ex, a_2.a(ex, new StringBuilder("An unhandled error occurred in the MessageLoaded event handler: ")));
                SOAPVerifierErrorEvent ee = new SOAPVerifierErrorEvent(this);
            ee.errorCode = ce.code;
            ee.description = ce.getMessage();
            eventListener.error(ee);
                engine.recordException(ce);
            }
           
            cancel[0] = e.cancel;
        }
    }

    @Override
    public void fireNotification(String eventID, String eventParam) {
        if (eventListener != null) {
            SOAPVerifierNotificationEvent e = new SOAPVerifierNotificationEvent(this);
            
            e.eventID = eventID;
            e.eventParam = eventParam;

            try {
                eventListener.notification(e);
            }
            catch (final Throwable ex) {
                OperationException ce =  new OperationException(ex, a_2.a(ex, new StringBuilder("An unhandled error occurred in the Notification event handler: ")));
                SOAPVerifierErrorEvent ee = new SOAPVerifierErrorEvent(this);
            ee.errorCode = ce.code;
            ee.description = ce.getMessage();
            eventListener.error(ee);
                engine.recordException(ce);
            }
        }
    }

    @Override
    public void fireReferenceValidated(int referenceIndex, String id, String uri, String refType, boolean digestValid) {
        if (eventListener != null) {
            SOAPVerifierReferenceValidatedEvent e = new SOAPVerifierReferenceValidatedEvent(this);
            
            e.referenceIndex = referenceIndex;
            e.ID = id;
            e.URI = uri;
            e.refType = refType;
            e.digestValid = digestValid;

            try {
                eventListener.referenceValidated(e);
            }
            catch (final Throwable ex) {
                OperationException ce =  new OperationException(ex, a_2.a(ex, new StringBuilder("An unhandled error occurred in the ReferenceValidated event handler: ")));
                SOAPVerifierErrorEvent ee = new SOAPVerifierErrorEvent(this);
            ee.errorCode = ce.code;
            ee.description = ce.getMessage();
            eventListener.error(ee);
                engine.recordException(ce);
            }
          
        }
    }

    @Override
    public void fireResolveReference(int referenceIndex, String URI) {
        if (eventListener != null) {
            SOAPVerifierResolveReferenceEvent e = new SOAPVerifierResolveReferenceEvent(this);
            
            e.referenceIndex = referenceIndex;
            e.URI = URI;

            try {
                eventListener.resolveReference(e);
            }
            catch (final Throwable ex) {
                OperationException ce =  new OperationException(ex, a_2.a(ex, new StringBuilder("An unhandled error occurred in the ResolveReference event handler: ")));
                SOAPVerifierErrorEvent ee = new SOAPVerifierErrorEvent(this);
            ee.errorCode = ce.code;
            ee.description = ce.getMessage();
            eventListener.error(ee);
                engine.recordException(ce);
            }
        }
    }

    @Override
    public void fireSignatureFound(int index, String entityLabel, String issuerRDN, byte[] serialNumber, byte[] subjectKeyID, boolean certFound, boolean[] validateSignature, boolean[] validateChain) {
        if (eventListener != null) {
            SOAPVerifierSignatureFoundEvent e = new SOAPVerifierSignatureFoundEvent(this);
            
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
            catch (final Throwable ex) {
                OperationException ce =  new OperationException(ex, a_2.a(ex, new StringBuilder("An unhandled error occurred in the SignatureFound event handler: ")));
                SOAPVerifierErrorEvent ee = new SOAPVerifierErrorEvent(this);
            ee.errorCode = ce.code;
            ee.description = ce.getMessage();
            eventListener.error(ee);
                engine.recordException(ce);
            }
           
            validateSignature[0] = e.validateSignature;
            validateChain[0] = e.validateChain;
        }
    }

    @Override
    public void fireSignatureValidated(int index, String entityLabel, String issuerRDN, byte[] serialNumber, byte[] subjectKeyID, int validationResult, boolean[] cancel) {
        if (eventListener != null) {
            SOAPVerifierSignatureValidatedEvent e = new SOAPVerifierSignatureValidatedEvent(this);
            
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
            catch (final Throwable ex) {
                OperationException ce =  new OperationException(ex, a_2.a(ex, new StringBuilder("An unhandled error occurred in the SignatureValidated event handler: ")));
                SOAPVerifierErrorEvent ee = new SOAPVerifierErrorEvent(this);
            ee.errorCode = ce.code;
            ee.description = ce.getMessage();
            eventListener.error(ee);
                engine.recordException(ce);
            }
           
            cancel[0] = e.cancel;
        }
    }

    @Override
    public void fireSupercoreIntercept(int opId, String id, Object obj) {
        if (eventListener != null) {
            SOAPVerifierSupercoreInterceptEvent e = new SOAPVerifierSupercoreInterceptEvent(this);
            
            e.opId = opId;
            e.id = id;
            e.obj = obj;

            try {
                eventListener.supercoreIntercept(e);
            }
            catch (final Throwable ex) {
                OperationException ce =  new OperationException(ex, a_2.a(ex, new StringBuilder("An unhandled error occurred in the SupercoreIntercept event handler: ")));
                SOAPVerifierErrorEvent ee = new SOAPVerifierErrorEvent(this);
            ee.errorCode = ce.code;
            ee.description = ce.getMessage();
            eventListener.error(ee);
                engine.recordException(ce);
            }
        }
    }

    @Override
    public void fireTLSCertNeeded(String host, String caNames) {
        if (eventListener != null) {
            SOAPVerifierTLSCertNeededEvent e = new SOAPVerifierTLSCertNeededEvent(this);
            
            e.host = host;
            e.CANames = caNames;

            try {
                eventListener.TLSCertNeeded(e);
            }
            catch (final Throwable ex) {
                OperationException ce =  new OperationException(ex, a_2.a(ex, new StringBuilder("An unhandled error occurred in the TLSCertNeeded event handler: ")));
                SOAPVerifierErrorEvent ee = new SOAPVerifierErrorEvent(this);
            ee.errorCode = ce.code;
            ee.description = ce.getMessage();
            eventListener.error(ee);
                engine.recordException(ce);
            }
        }
    }

    @Override
    public void fireTLSCertValidate(String serverHost, String serverIP, boolean[] accept) {
        if (eventListener != null) {
            SOAPVerifierTLSCertValidateEvent e = new SOAPVerifierTLSCertValidateEvent(this);
            
            e.serverHost = serverHost;
            e.serverIP = serverIP;
            e.accept = accept[0];

            try {
                eventListener.TLSCertValidate(e);
            }
            catch (final Throwable ex) {
                OperationException ce =  new OperationException(ex, a_2.a(ex, new StringBuilder("An unhandled error occurred in the TLSCertValidate event handler: ")));
                SOAPVerifierErrorEvent ee = new SOAPVerifierErrorEvent(this);
            ee.errorCode = ce.code;
            ee.description = ce.getMessage();
            eventListener.error(ee);
                engine.recordException(ce);
            }
           
            accept[0] = e.accept;
        }
    }

    @Override
    public void fireTLSEstablished(String host, String version, String ciphersuite, byte[] connectionId, boolean[] abort) {
        if (eventListener != null) {
            SOAPVerifierTLSEstablishedEvent e = new SOAPVerifierTLSEstablishedEvent(this);
            
            e.host = host;
            e.version = version;
            e.ciphersuite = ciphersuite;
            e.connectionId = connectionId;
            e.abort = abort[0];

            try {
                eventListener.TLSEstablished(e);
            }
            catch (final Throwable ex) {
                OperationException ce =  new OperationException(ex, a_2.a(ex, new StringBuilder("An unhandled error occurred in the TLSEstablished event handler: ")));
                SOAPVerifierErrorEvent ee = new SOAPVerifierErrorEvent(this);
            ee.errorCode = ce.code;
            ee.description = ce.getMessage();
            eventListener.error(ee);
                engine.recordException(ce);
            }
           
            abort[0] = e.abort;
        }
    }

    @Override
    public void fireTLSHandshake(String host, boolean[] abort) {
        if (eventListener != null) {
            SOAPVerifierTLSHandshakeEvent e = new SOAPVerifierTLSHandshakeEvent(this);
            
            e.host = host;
            e.abort = abort[0];

            try {
                eventListener.TLSHandshake(e);
            }
            catch (final Throwable ex) {
                OperationException ce =  new OperationException(ex, a_2.a(ex, new StringBuilder("An unhandled error occurred in the TLSHandshake event handler: ")));
                SOAPVerifierErrorEvent ee = new SOAPVerifierErrorEvent(this);
            ee.errorCode = ce.code;
            ee.description = ce.getMessage();
            eventListener.error(ee);
                engine.recordException(ce);
            }
           
            abort[0] = e.abort;
        }
    }

    @Override
    public void fireTLSShutdown(String host) {
        if (eventListener != null) {
            SOAPVerifierTLSShutdownEvent e = new SOAPVerifierTLSShutdownEvent(this);
            
            e.host = host;

            try {
                eventListener.TLSShutdown(e);
            }
            catch (final Throwable ex) {
                OperationException ce =  new OperationException(ex, a_2.a(ex, new StringBuilder("An unhandled error occurred in the TLSShutdown event handler: ")));
                SOAPVerifierErrorEvent ee = new SOAPVerifierErrorEvent(this);
            ee.errorCode = ce.code;
            ee.description = ce.getMessage();
            eventListener.error(ee);
                engine.recordException(ce);
            }
        }
    }

    @Override
    public void fireTimestampFound(int index, String entityLabel, String issuerRDN, byte[] serialNumber, byte[] subjectKeyID, boolean certFound, boolean[] validateTimestamp, boolean[] validateChain) {
        if (eventListener != null) {
            SOAPVerifierTimestampFoundEvent e = new SOAPVerifierTimestampFoundEvent(this);
            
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
            catch (final Throwable ex) {
                OperationException ce =  new OperationException(ex, a_2.a(ex, new StringBuilder("An unhandled error occurred in the TimestampFound event handler: ")));
                SOAPVerifierErrorEvent ee = new SOAPVerifierErrorEvent(this);
            ee.errorCode = ce.code;
            ee.description = ce.getMessage();
            eventListener.error(ee);
                engine.recordException(ce);
            }
           
            validateTimestamp[0] = e.validateTimestamp;
            validateChain[0] = e.validateChain;
        }
    }

    @Override
    public void fireTimestampValidated(int index, String entityLabel, String issuerRDN, byte[] serialNumber, byte[] subjectKeyID, String time, int validationResult, int chainValidationResult, int chainValidationDetails, boolean[] cancel) {
        if (eventListener != null) {
            SOAPVerifierTimestampValidatedEvent e = new SOAPVerifierTimestampValidatedEvent(this);
            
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
            catch (final Throwable ex) {
                OperationException ce =  new OperationException(ex, a_2.a(ex, new StringBuilder("An unhandled error occurred in the TimestampValidated event handler: ")));
                SOAPVerifierErrorEvent ee = new SOAPVerifierErrorEvent(this);
            ee.errorCode = ce.code;
            ee.description = ce.getMessage();
            eventListener.error(ee);
                engine.recordException(ce);
            }
           
            cancel[0] = e.cancel;
        }
    }

    /**
     * Builds a new wrapper around the engine's collection on every call; the boolean differs
     * between these getters and is passed unchanged to the wrapper.
     */
    public CertificateList getBlockedCertificates() {
        return new CertificateList(this.engine.blockedCertificates,false);
    }

    public CRLList getCRLs() {
        return new CRLList(this.engine.crls,true);
    }

    public CertificateList getCertificates() {
        return new CertificateList(this.engine.certificates,true);
    }

    public String getEncoding() {
        return this.engine.encoding;
    }

    /**
     * Returns the engine's array reference itself, so changing the result changes engine state;
     * setInputBytes, by contrast, clones what it stores.
     */
    public byte[] getInputBytes() {
        return this.engine.inputBytes;
    }

    public String getInputFile() {
        return this.engine.inputFile;
    }

    public InputStream getInputStream() {
        return this.engine.inputStream;
    }

    public CRLList getKnownCRLs() {
        return new CRLList(this.engine.knownCrls,false);
    }

    public CertificateList getKnownCertificates() {
        return new CertificateList(this.engine.knownCertificates,false);
    }

    public OCSPResponseList getKnownOCSPs() {
        return new OCSPResponseList(this.engine.knownOcsps,false);
    }

    public OCSPResponseList getOCSPs() {
        return new OCSPResponseList(this.engine.ocsps,true);
    }

    /**
     * Returns the engine's array reference, as getInputBytes does.
     */
    public byte[] getOutputBytes() {
        return this.engine.outputBytes;
    }

    public String getOutputFile() {
        return this.engine.outputFile;
    }

    public OutputStream getOutputStream() {
        return this.engine.outputStream;
    }

    public String getProfile() {
        return this.engine.profile;
    }

    /**
     * Wraps the engine's proxy in a new ProxySettings, or returns null when the engine has none;
     * getSocketSettings and getTLSSettings follow the same pattern.
     */
    public ProxySettings getProxy() {
        if (this.engine.proxy != null)
            return new ProxySettings(this.engine.proxy);
        else
            return null;
    }

    public XMLReferenceList getReferences() {
        return new XMLReferenceList(this.engine.references,true);
    }

    public int getRevocationCheck() {
        return this.engine.revocationCheck;
    }

    /**
     * Casts the engine's signature collection to SOAPSignatureStore, so any other runtime type
     * there throws ClassCastException.
     */
    public SOAPSignatureList getSignatures() {
        return new SOAPSignatureList((SOAPSignatureStore)this.engine.signatures,true);
    }

    public SocketSettings getSocketSettings() {
        if (this.engine.socketSettings != null)
            return new SocketSettings(this.engine.socketSettings);
        else
            return null;
    }

    public CertificateList getTLSClientChain() {
        return new CertificateList(this.engine.tlsClientChain,false);
    }

    public CertificateList getTLSServerChain() {
        return new CertificateList(this.engine.tlsServerChain,true);
    }

    public TLSSettings getTLSSettings() {
        if (this.engine.tlsSettings != null)
            return new TLSSettings(this.engine.tlsSettings);
        else
            return null;
    }

    public TimestampInfoList getTimestamps() {
        return new TimestampInfoList(this.engine.timestamps,true);
    }

    public CertificateList getTrustedCertificates() {
        return new CertificateList(this.engine.trustedCertificates,false);
    }

    /**
     * The engine keeps the moment in its own form; ValueUtils turns it into text here, and
     * setValidationMoment parses text back.
     */
    public String getValidationMoment() {
        return ValueUtils.formatDateTime(this.engine.validationMoment);
    }

    public boolean isAllSignaturesValid() {
        return this.engine.allSignaturesValid;
    }

    public boolean isAutoValidateSignatures() {
        return this.engine.autoValidateSignatures;
    }

    public boolean isCheckTrustedLists() {
        return this.engine.checkTrustedLists;
    }

    public boolean isFIPSMode() {
        return this.engine.fipsMode;
    }

    public boolean isIgnoreChainValidationErrors() {
        return this.engine.ignoreChainValidationErrors;
    }

    public boolean isOfflineMode() {
        return this.engine.offlineMode;
    }

    /**
     * Gated; opens the engine session.
     */
    public void open() throws ObnoRixException {
        try {
            if (!licenseChecked) {
                checkLicense();
                licenseChecked = true;
                NeoOuterLayerEndpoint.setRtk(this.runtimeLicense);
            }
    
            this.engine.openSession();
        }
        catch (OperationException ce) {
            throw new ObnoRixException(ce);
        }
    }

    /**
     * Gated; calls the engine's resetAll, and also declares ClassNotFoundException alongside the
     * wrapper exception.
     */
    public void reset() throws ClassNotFoundException, ObnoRixException {
        try {
            if (!licenseChecked) {
                checkLicense();
                licenseChecked = true;
                NeoOuterLayerEndpoint.setRtk(this.runtimeLicense);
            }
    
            this.engine.resetAll();
        }
        catch (OperationException ce) {
            throw new ObnoRixException(ce);
        }
    }

    /**
     * Setters skip the license gate and write the engine field directly, turning any
     * OperationException into the wrapper exception.
     */
    public void setAutoValidateSignatures(boolean autoValidateSignatures) throws ObnoRixException {
        try {
            this.engine.autoValidateSignatures = autoValidateSignatures;
        }
        catch (OperationException ce) {
            throw new ObnoRixException(ce);
        }
    }

    public void setCheckTrustedLists(boolean checkTrustedLists) throws ObnoRixException {
        try {
            this.engine.checkTrustedLists = checkTrustedLists;
        }
        catch (OperationException ce) {
            throw new ObnoRixException(ce);
        }
    }

    public void setEncoding(String encoding) throws ObnoRixException {
        try {
            this.engine.encoding = encoding;
        }
        catch (OperationException ce) {
            throw new ObnoRixException(ce);
        }
    }

    public void setFIPSMode(boolean fipsMode) throws ObnoRixException {
        try {
            this.engine.fipsMode = fipsMode;
        }
        catch (OperationException ce) {
            throw new ObnoRixException(ce);
        }
    }

    public void setIgnoreChainValidationErrors(boolean ignoreChainValidationErrors) throws ObnoRixException {
        try {
            this.engine.ignoreChainValidationErrors = ignoreChainValidationErrors;
        }
        catch (OperationException ce) {
            throw new ObnoRixException(ce);
        }
    }

    /**
     * Clones the caller's array before normalizing, so later edits to the caller's array do not
     * reach the engine; null is passed on as null.
     */
    public void setInputBytes(byte[] inputBytes) throws ObnoRixException {
        try {
            byte[] inputCopy = inputBytes != null ? inputBytes.clone() : null;
            this.engine.inputBytes = ValueUtils.normalizeBytes(inputCopy);
        }
        catch (OperationException ce) {
            throw new ObnoRixException(ce);
        }
    }

    public void setInputFile(String inputFile) throws ObnoRixException {
        try {
            this.engine.inputFile = inputFile;
        }
        catch (OperationException ce) {
            throw new ObnoRixException(ce);
        }
    }

    public void setInputStream(InputStream inputStream) throws ObnoRixException {
        try {
            this.engine.inputStream = inputStream;
        }
        catch (OperationException ce) {
            throw new ObnoRixException(ce);
        }
    }

    public void setOfflineMode(boolean offlineMode) throws ObnoRixException {
        try {
            this.engine.offlineMode = offlineMode;
        }
        catch (OperationException ce) {
            throw new ObnoRixException(ce);
        }
    }

    public void setOutputFile(String outputFile) throws ObnoRixException {
        try {
            this.engine.outputFile = outputFile;
        }
        catch (OperationException ce) {
            throw new ObnoRixException(ce);
        }
    }

    public void setOutputStream(OutputStream outputStream) throws ObnoRixException {
        try {
            this.engine.outputStream = outputStream;
        }
        catch (OperationException ce) {
            throw new ObnoRixException(ce);
        }
    }

    public void setProfile(String profile) throws ObnoRixException {
        try {
            this.engine.profile = profile;
        }
        catch (OperationException ce) {
            throw new ObnoRixException(ce);
        }
    }

    /**
     * Stores the int unchecked; see the crc constants for the named codes.
     */
    public void setRevocationCheck(int revocationCheck) throws ObnoRixException {
        try {
            this.engine.revocationCheck = revocationCheck;
        }
        catch (OperationException ce) {
            throw new ObnoRixException(ce);
        }
    }

    /**
     * Parses the text with ValueUtils before storing; a parse failure raised as OperationException
     * reaches the caller as the wrapper exception.
     */
    public void setValidationMoment(String validationMoment) throws ObnoRixException {
        try {
            this.engine.validationMoment = ValueUtils.parseDateTime(validationMoment);
        }
        catch (OperationException ce) {
            throw new ObnoRixException(ce);
        }
    }

	/**
	 * A Context without a key lets a failing license check show the evaluation dialog instead of
	 * throwing, unless the failure carries code N or code O.
	 */
	public SOAPVerifier(Context con){
		this(con, null);
	}


	/**
	 * Builds a non-cancelable dialog with a single OK button and shows it. On a thread with a
	 * Looper it shows at once; otherwise it prepares a Looper, posts the show, and runs the loop
	 * on this thread.
	 */
	private void showEvaluationDialog(String message){
		final  Context ctx;
		ctx=context;
		boolean prepNeeded=false;
		// A thread without a Looper, such as a plain worker thread, needs one prepared before a
		// Handler can be created below.
		if(Looper.myLooper()==null){
			prepNeeded=true;
		}
		if(prepNeeded){
			Looper.prepare();
		}
		final AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
		// Created after Looper.prepare so it binds to this thread's looper; on a looperless
		// thread, creating it any earlier would throw.
		final Handler x = new Handler();
		final boolean prepDone=prepNeeded;
		// Empty listener: pressing OK only dismisses the dialog, and setCancelable(false) blocks
		// dismissal by the back button.
		DialogInterface.OnClickListener di= new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int id){

			}
		};
		builder.setMessage(message)
				.setCancelable(false)
				.setPositiveButton("OK",di);
		if(prepNeeded){
			// The show is posted rather than called directly so that it runs inside the loop
			// started next.
			x.post(new Runnable(){
				@Override
				public void run(){
					builder.show();
				}
			});
			// Blocks this thread while it runs its message queue; the method returns only after
			// that loop ends.
			Looper.loop();
			Log.d("SSL","Out of looper!");
		}else {
			builder.show();
		}
	}

    /**
     * Steps run in order: store the key and Context, link the endpoint and push the key, load the
     * native library with any Exception ignored, then create the engine with this instance as its
     * sink so that later engine callbacks reach the fire methods.
     */
    public SOAPVerifier(Context con, String key) {
	this.runtimeLicense=key;

	this.context=con;
	NeoOuterLayerEndpoint.connectToSupercore();
		NeoOuterLayerEndpoint.setRtk(this.runtimeLicense);

		try{
			JNIExtractor.loadLib();
		        }
		catch(Exception ex){}

        try {
            this.lock = new Object();
            this.engine = new SoapVerifier(this, this.lock);
            this.engine.setEnableClientChecks(true);

            // Fixed initial engine state applied once here; reset() later calls the engine's
            // resetAll instead of repeating these calls.
            this.engine.disableCheckTrustedLists();
            this.engine.initDefaults();
            this.engine.clearCrlStorage();
            this.engine.disableIgnoreChainValidationErrors();
            this.engine.resetLog("");
            this.engine.disableSystemTrust();
            this.engine.resetOutput("");
            this.engine.resetSignatures("");
            this.engine.resetRetryCounter(1);
            this.engine.resetTime("");
        }
        catch (OperationException ex) {}
        this.engine.getClass();
    }

    /**
     * Key without a Context, so a failing check throws instead of showing a dialog.
     */
    public SOAPVerifier(String key){
        this(null,key);

    }

    /**
     * Replaces any listener already set, since there is only one slot.
     */
    public synchronized void addSOAPVerifierEventListener(SOAPVerifierEventListener el) {
	this.eventListener = el;
    }

    /**
     * Gated; returns whatever text the engine's applyConfig gives for the configuration string.
     */
    public String config(String configurationString) throws ObnoRixException {
        try {
            if (!licenseChecked) {
                checkLicense();
                licenseChecked = true;
                NeoOuterLayerEndpoint.setRtk(this.runtimeLicense);
            }
    
            return this.engine.applyConfig(configurationString);
        }
        catch (OperationException ce) {
            throw new ObnoRixException(ce);
        }
    }

    public void dispose() throws ObnoRixException {
        try {
            if (this.engine != null)
                this.engine.getClass();
        }
        catch (OperationException ce) {
            throw new ObnoRixException(ce);
        }
    }


    /**
     * Gated; passes the action id and parameters to the engine and returns its result text.
     */
    public String doAction(String actionID, String actionParams) throws ObnoRixException {
        try {
            if (!licenseChecked) {
                checkLicense();
                licenseChecked = true;
                NeoOuterLayerEndpoint.setRtk(this.runtimeLicense);
            }
    
            return this.engine.executeAction(actionID, actionParams);
        }
        catch (OperationException ce) {
            throw new ObnoRixException(ce);
        }
    }

    /**
     * Calls dispose, and super.finalize runs in the finally block even when dispose throws.
     */
    @Override
    public void finalize() throws Throwable {
        try {
            this.dispose();
        }
        finally {
            super.finalize();
        }
    }

    /**
     * Returns the text from AboutPropertyEditor; the engine is not consulted.
     */
    public String getAbout(){
return AboutPropertyEditor.getAboutText();
}

    /**
     * Gated; passes the XPath unchanged to the engine and returns its inner XML text.
     */
    public String getInnerXML(String XPath) throws ObnoRixException {
        try {
            if (!licenseChecked) {
                checkLicense();
                licenseChecked = true;
                NeoOuterLayerEndpoint.setRtk(this.runtimeLicense);
            }
    
            return this.engine.getInnerXml(XPath);
        }
        catch (OperationException ce) {
            throw new ObnoRixException(ce);
        }
    }

    /**
     * Gated; same as getInnerXML but returns the engine's outer XML for the XPath.
     */
    public String getOuterXML(String XPath) throws ObnoRixException {
        try {
            if (!licenseChecked) {
                checkLicense();
                licenseChecked = true;
                NeoOuterLayerEndpoint.setRtk(this.runtimeLicense);
            }
    
            return this.engine.getOuterXml(XPath);
        }
        catch (OperationException ce) {
            throw new ObnoRixException(ce);
        }
    }

    /**
     * A non-empty stored key is returned as is. Otherwise a machine key is looked up, pushed to
     * the endpoint when found, and stored; a null result comes back as an empty string.
     */
    public String getRuntimeLicense() {
        if (this.runtimeLicense != null && this.runtimeLicense.length() > 0)
            return this.runtimeLicense;
            	try{
        // A failed lookup is swallowed, keeping the earlier null or empty value, so the caller
        // gets an empty string.
        this.runtimeLicense = LicenseChecker.checkMachineKey(924,SOAPVerifier.class,new int[1]);
            }catch(Exception ex){
            }
        	if(this.runtimeLicense != null){
        	    NeoOuterLayerEndpoint.setRtk(this.runtimeLicense);
        	}
        return this.runtimeLicense == null ? "" : this.runtimeLicense;
    }

    /**
     * Gated; hands the value and index to the engine's getSignedData, which returns nothing here.
     */
    public void getSignedData(String value, int index) throws ObnoRixException {
        try {
            if (!licenseChecked) {
                checkLicense();
                licenseChecked = true;
                NeoOuterLayerEndpoint.setRtk(this.runtimeLicense);
            }
    
            this.engine.getSignedData(value, index);
        }
        catch (OperationException ce) {
            throw new ObnoRixException(ce);
        }
    }

    /**
     * Gated; returns the engine's text content at the given path.
     */
    public String getTextContent(String valuePath) throws ObnoRixException {
        try {
            if (!licenseChecked) {
                checkLicense();
                licenseChecked = true;
                NeoOuterLayerEndpoint.setRtk(this.runtimeLicense);
            }
    
            return this.engine.getTextContent(valuePath);
        }
        catch (OperationException ce) {
            throw new ObnoRixException(ce);
        }
    }

    /**
     * Clears the slot whatever listener is passed, since only one is held.
     */
    public synchronized void removeSOAPVerifierEventListener(SOAPVerifierEventListener el) {
	this.eventListener = null;
    }

    /**
     * Gated; asks the engine to validate the signature with the given label.
     */
    public void revalidate(String signatureLabel) throws ObnoRixException {
        try {
            if (!licenseChecked) {
                checkLicense();
                licenseChecked = true;
                NeoOuterLayerEndpoint.setRtk(this.runtimeLicense);
            }
    
            this.engine.validateSignatureByLabel(signatureLabel);
        }
        catch (OperationException ce) {
            throw new ObnoRixException(ce);
        }
    }

    /**
     * Gated; the engine's selectInfo takes the number first, so the arguments are reordered here.
     */
    public void selectInfo(String selector, int number, boolean selectText) throws ObnoRixException {
        try {
            if (!licenseChecked) {
                checkLicense();
                licenseChecked = true;
                NeoOuterLayerEndpoint.setRtk(this.runtimeLicense);
            }
    
            this.engine.selectInfo(number, selector, selectText);
        }
        catch (OperationException ce) {
            throw new ObnoRixException(ce);
        }
    }

    public void setAbout(String about){
    }

    /**
     * Hands the list's backing store to the engine, or null when the list is null. The store must
     * be a CertificateSpecList, or the cast throws ClassCastException.
     */
    public void setBlockedCertificates(CertificateList blockedCertificates) {
        this.engine.setCRLStorage(blockedCertificates!=null?(CertificateSpecList)blockedCertificates.getStore():null);
    }

    public void setInnerXML(String XPath, String innerXML) throws ObnoRixException {
        try {
            if (!licenseChecked) {
                checkLicense();
                licenseChecked = true;
                NeoOuterLayerEndpoint.setRtk(this.runtimeLicense);
            }
    
            this.engine.setInnerXml(XPath, innerXML);
        }
        catch (OperationException ce) {
            throw new ObnoRixException(ce);
        }
    }

    /**
     * Casts the backing list to CrlStore, or passes null; no license gate, and any other runtime
     * type throws ClassCastException.
     */
    public void setKnownCRLs(CRLList knownCRLs) {
        this.engine.setCRLList(knownCRLs!=null?(CrlStore)knownCRLs.getBackingList():null);
    }

    /**
     * Hands the store to the engine as a CertificateSpecList, or null when the list is null.
     */
    public void setKnownCertificates(CertificateList knownCertificates) {
        this.engine.setValidationStorage(knownCertificates!=null?(CertificateSpecList)knownCertificates.getStore():null);
    }

    /**
     * Casts the list to OcspResponseList, or passes null, with the same cast rule as setKnownCRLs.
     */
    public void setKnownOCSPs(OCSPResponseList knownOCSPs) {
        this.engine.setOCSPList(knownOCSPs!=null?(OcspResponseList)knownOCSPs.getList():null);
    }

    /**
     * Null or empty input changes nothing. Example: "abc" is stored and pushed to the endpoint,
     * while "-" first passes the non-empty test, is stored and pushed, and is then cleared by the
     * block below.
     */
    public void setRuntimeLicense(String runtimeLicense) {
        if (runtimeLicense != null && runtimeLicense.length() > 0) {
            this.runtimeLicense = runtimeLicense;
            NeoOuterLayerEndpoint.setRtk(runtimeLicense);
        }
        // For "-", this undoes the block above: the stored key becomes null and the endpoint gets
        // an empty key, so getRuntimeLicense will look up a machine key.
        if ("-".equals(runtimeLicense)) {
            this.runtimeLicense = null;
            NeoOuterLayerEndpoint.setRtk("");
        }
    }

    /**
     * Hands the store to the engine as a CertificateSpecList, or null when the chain is null.
     */
    public void setTLSClientChain(CertificateList tlsClientChain) {
        this.engine.setTimestampStorage(tlsClientChain!=null?(CertificateSpecList)tlsClientChain.getStore():null);
    }

    /**
     * Gated; writes the text to the given path through the engine's setElementText.
     */
    public void setTextContent(String valuePath, String textValue) throws ObnoRixException {
        try {
            if (!licenseChecked) {
                checkLicense();
                licenseChecked = true;
                NeoOuterLayerEndpoint.setRtk(this.runtimeLicense);
            }
    
            this.engine.setElementText(valuePath, textValue);
        }
        catch (OperationException ce) {
            throw new ObnoRixException(ce);
        }
    }

    /**
     * Hands the store to the engine as a CertificateSpecList, or null when the list is null.
     */
    public void setTrustedCertificates(CertificateList trustedCertificates) {
    	this.engine.setCertificateList(trustedCertificates!=null?(CertificateSpecList)trustedCertificates.getStore():null);
    }

    /**
     * Gated; removes the signature with the given label through the engine.
     */
    public void unsign(String signatureLabel) throws ObnoRixException {
        try {
            if (!licenseChecked) {
                checkLicense();
                licenseChecked = true;
                NeoOuterLayerEndpoint.setRtk(this.runtimeLicense);
            }
    
            this.engine.removeSignature(signatureLabel);
        }
        catch (OperationException ce) {
            throw new ObnoRixException(ce);
        }
    }

    /**
     * Gated; runs the engine's verifyAll and turns its OperationException into the wrapper
     * exception.
     */
    public void verify() throws ObnoRixException {
        try {
            if (!licenseChecked) {
                checkLicense();
                licenseChecked = true;
                NeoOuterLayerEndpoint.setRtk(this.runtimeLicense);
            }
    
            this.engine.verifyAll();
        }
        catch (OperationException ce) {
            throw new ObnoRixException(ce);
        }
    }
}
