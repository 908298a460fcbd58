/*
 * Exposes an HTTP client for REST-style requests by forwarding each call to an ObjectPair engine
 * built in the constructor with this instance as its callback target. The request methods run a
 * license gate on first use, then delegate to the engine and rethrow OperationException as
 * ObnoRixException. The engine reports progress, TLS steps, redirects and signing requests back
 * through the fire methods. Each fire method packs its arguments into an event object for the
 * single registered listener and copies the listener's answers back into the caller's one-element
 * arrays. The getters wrap engine data in public wrapper types, so every call builds a new
 * wrapper.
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

import app.signing.ConnectionSettings;
import app.signing.ProxySettingsData;
import app.signing.CertificateSpecList;
import app.signing.CrlStore;
import app.signing.DynamicDataListener;
import app.signing.HTTPResponseParametersData;
import app.signing.HttpExchangeRecord;
import app.signing.LicenseChecker;
import app.signing.NetworkSettings;
import app.signing.ObjectPair;
import app.signing.OcspResponseList;
import app.signing.OperationException;
import app.signing.ExternalCryptoData;
import app.signing.SslConfigBase;
import app.signing.SupercoreListener;
import app.signing.ValueUtils;

import obnorix.Base.SBBufferUtils;

/**
 * Wraps an engine object and re-raises its callbacks, received as DynamicDataListener and
 * SupercoreListener, as RESTClient event objects to a single listener. Request methods check the
 * license on first use and wrap OperationException in ObnoRixException.
 */
public class RESTClient implements Serializable, DynamicDataListener, SupercoreListener {

    /**
     * Values for setKeepAlivePolicy and getKeepAlivePolicy. The main constructor sets 0, which is
     * ckapStandardDefined, after the engine's defaults are applied.
     */
    public static final int ckapKeepAlivesDisabled = 3;
    public static final int ckapPreferKeepAlive = 1;
    public static final int ckapRelyOnServer = 2;
    public static final int ckapStandardDefined = 0;

    /**
     * Passes a null context, so if the license check fails there is no dialog fallback and the
     * RuntimeException reaches the caller.
     */
    public RESTClient() {
        this(null, null);
    }

 

    private transient String cachedKey = null;
    /**
     * Receives every request and holds all request and response state. It is created in the main
     * constructor, and the getters read its fields directly, so they assume construction
     * succeeded.
     */
    private ObjectPair engine = null;
    /**
     * A per-instance monitor that is handed to the engine along with this listener. No method in
     * this class synchronizes on it.
     */
    private java.lang.Object lock = null;

    /**
     * Transient, so a deserialized instance has no listener until one is added again, and every
     * fire method then does nothing.
     */
    private transient RESTClientEventListener eventListener = null;
    /**
     * Gates the one-time license check in the request methods. It becomes true only after
     * checkLicense returns, either because the key check passed or because the evaluation dialog
     * was shown.
     */
    private boolean initialized = false;
    private String runtimeLicense = null;
    /**
     * Needed only to build the evaluation dialog. checkLicense clears it in its finally block, so
     * it is held only until the first check.
     */
    private Context context = null;
        

    /**
     * Validates the stored key. A failure turns into a dialog only when a context is available and
     * the message carries neither marker code; otherwise the RuntimeException goes to the caller
     * of the request method.
     */
    private void checkLicense() {
        try {
            LicenseChecker.checkRuntimeKey(677, RESTClient.class, runtimeLicense);
        } catch (RuntimeException e) {
            Log.e("ObnoRix 2024", e.getMessage());
            // The message is read for the two code markers, so a failure carrying either marker is
            // always rethrown, even when a context could show the dialog.
            if (context == null || e.getMessage().contains("code: N") || e.getMessage().contains("code: O")) {
                throw e;
            }
            showEvaluationDialog("ObnoRix 2024 (RESTClient component).\r\nThis application uses an evaluation version of the component. You may test it for a period of 30 days as specified in the Licensing Agreement.  Further use requires a license.  For more information, please visit www.nsoftware.com.");
            // Marks the instance usable after the dialog. The calling request method sets the flag
            // again once checkLicense returns.
            this.initialized = true;
        }
        finally {
            // Runs on every path, including the rethrow. After a failed check the flag stays
            // false, so the next request repeats the check with a null context and any failure
            // then rethrows.
            this.context = null;
        }
    }




    /**
     * Forwards a cookie string to the listener. The same pattern appears in every fire method: do
     * nothing without a listener, build the event, call the handler, and route any handler
     * exception to both the listener's error handler and the engine.
     */
    @Override
    public void fireCookie(String cookieText) {
        RESTClientCookieEvent e = null;
        if (eventListener != null) {
            e = new RESTClientCookieEvent(this);
            e.cookieText = cookieText;

            try {
                eventListener.cookie(e);
            } catch (Throwable ex) {
                // Wraps any Throwable from the handler, including Errors, so the engine receives a
                // single exception type with the event name in its message.
                OperationException oex = new OperationException(ex, "An unhandled error occurred in the Cookie event handler: " + ex.getMessage());
                RESTClientErrorEvent er = new RESTClientErrorEvent(this);
                er.errorCode = oex.code;
                er.description = oex.getMessage();
                // The listener learns of its own handler's failure through the Error event. If
                // this call throws too, the exception leaves the catch block and
                // engine.handleEventError is skipped.
                eventListener.error(er);
                // Hands the failure to the engine, which decides how the running operation
                // proceeds.
                engine.handleEventError(oex);
            }
        }
    }

    /**
     * Carries no data. It only tells the listener that the document has begun.
     */
    @Override
    public void fireDocumentBegin() {
        RESTClientDocumentBeginEvent e = null;
        if (eventListener != null) {
            e = new RESTClientDocumentBeginEvent(this);
 

            try {
                eventListener.documentBegin(e);
            } catch (Throwable ex) {
                OperationException oex = new OperationException(ex, "An unhandled error occurred in the DocumentBegin event handler: " + ex.getMessage());
                RESTClientErrorEvent er = new RESTClientErrorEvent(this);
                er.errorCode = oex.code;
                er.description = oex.getMessage();
                eventListener.error(er);
                engine.handleEventError(oex);
            }
        }
    }

    /**
     * The counterpart of DocumentBegin, with the same error routing.
     */
    @Override
    public void fireDocumentEnd() {
        RESTClientDocumentEndEvent e = null;
        if (eventListener != null) {
            e = new RESTClientDocumentEndEvent(this);
 

            try {
                eventListener.documentEnd(e);
            } catch (Throwable ex) {
                OperationException oex = new OperationException(ex, "An unhandled error occurred in the DocumentEnd event handler: " + ex.getMessage());
                RESTClientErrorEvent er = new RESTClientErrorEvent(this);
                er.errorCode = oex.code;
                er.description = oex.getMessage();
                eventListener.error(er);
                engine.handleEventError(oex);
            }
        }
    }

    /**
     * bytesNeeded only tells the handler how much data the engine wants. This method returns
     * nothing to the engine.
     */
    @Override
    public void fireDynamicDataNeeded(int bytesNeeded) {
        RESTClientDynamicDataNeededEvent e = null;
        if (eventListener != null) {
            e = new RESTClientDynamicDataNeededEvent(this);
            e.bytesNeeded = bytesNeeded;

            try {
                eventListener.dynamicDataNeeded(e);
            } catch (Throwable ex) {
                OperationException oex = new OperationException(ex, "An unhandled error occurred in the DynamicDataNeeded event handler: " + ex.getMessage());
                RESTClientErrorEvent er = new RESTClientErrorEvent(this);
                er.errorCode = oex.code;
                er.description = oex.getMessage();
                eventListener.error(er);
                engine.handleEventError(oex);
            }
        }
    }

    /**
     * Unlike the other fire methods, a failing Error handler is not reported back to the
     * listener's error method. That would call the same handler again, so the failure goes only to
     * the engine.
     */
    @Override
    public void fireError(int errorCode, String description) {
        RESTClientErrorEvent e = null;
        if (eventListener != null) {
            e = new RESTClientErrorEvent(this);
            e.errorCode = errorCode;
            e.description = description;

            try {
                eventListener.error(e);
            } catch (Throwable ex) {
                OperationException oex = new OperationException(ex, "An unhandled error occurred in the Error event handler: " + ex.getMessage());
                engine.handleEventError(oex);
            }
        }
    }

    /**
     * The handler returns its result through e.signedData. The engine passes a one-element array
     * that serves as an in-out slot.
     */
    @Override
    public void fireExternalSign(String operationId, String hashAlgorithm, String pars, String data, String[] signedData) {
        RESTClientExternalSignEvent e = null;
        if (eventListener != null) {
            e = new RESTClientExternalSignEvent(this);
            e.operationId = operationId;
            e.hashAlgorithm = hashAlgorithm;
            e.pars = pars;
            e.data = data;
            // Seeds the event with the slot's current value. With a listener present, signedData
            // must be non-null and hold at least one element, or this line throws.
            e.signedData = signedData[0];

            try {
                eventListener.externalSign(e);
            } catch (Throwable ex) {
                OperationException oex = new OperationException(ex, "An unhandled error occurred in the ExternalSign event handler: " + ex.getMessage());
                RESTClientErrorEvent er = new RESTClientErrorEvent(this);
                er.errorCode = oex.code;
                er.description = oex.getMessage();
                eventListener.error(er);
                engine.handleEventError(oex);
            }
            // Runs after the catch, so whatever the handler left in e.signedData is written back
            // even if it threw partway through.
            signedData[0] = e.signedData;
        }
    }

    /**
     * Signals that the request headers are ready, with the usual error routing.
     */
    @Override
    public void fireHeadersPrepared() {
        RESTClientHeadersPreparedEvent e = null;
        if (eventListener != null) {
            e = new RESTClientHeadersPreparedEvent(this);
 

            try {
                eventListener.headersPrepared(e);
            } catch (Throwable ex) {
                OperationException oex = new OperationException(ex, "An unhandled error occurred in the HeadersPrepared event handler: " + ex.getMessage());
                RESTClientErrorEvent er = new RESTClientErrorEvent(this);
                er.errorCode = oex.code;
                er.description = oex.getMessage();
                eventListener.error(er);
                engine.handleEventError(oex);
            }
        }
    }

    /**
     * Signals that the response headers have arrived. The listener can read them through
     * getResponseHeaders.
     */
    @Override
    public void fireHeadersReceived() {
        RESTClientHeadersReceivedEvent e = null;
        if (eventListener != null) {
            e = new RESTClientHeadersReceivedEvent(this);
 

            try {
                eventListener.headersReceived(e);
            } catch (Throwable ex) {
                OperationException oex = new OperationException(ex, "An unhandled error occurred in the HeadersReceived event handler: " + ex.getMessage());
                RESTClientErrorEvent er = new RESTClientErrorEvent(this);
                er.errorCode = oex.code;
                er.description = oex.getMessage();
                eventListener.error(er);
                engine.handleEventError(oex);
            }
        }
    }

    /**
     * Passes a generic event ID and parameter string through unchanged.
     */
    @Override
    public void fireNotification(String eventID, String eventParam) {
        RESTClientNotificationEvent e = null;
        if (eventListener != null) {
            e = new RESTClientNotificationEvent(this);
            e.eventID = eventID;
            e.eventParam = eventParam;

            try {
                eventListener.notification(e);
            } catch (Throwable ex) {
                OperationException oex = new OperationException(ex, "An unhandled error occurred in the Notification event handler: " + ex.getMessage());
                RESTClientErrorEvent er = new RESTClientErrorEvent(this);
                er.errorCode = oex.code;
                er.description = oex.getMessage();
                eventListener.error(er);
                engine.handleEventError(oex);
            }
        }
    }

    @Override
    public void fireProgress(long total, long current, boolean[] cancel) {
        RESTClientProgressEvent e = null;
        if (eventListener != null) {
            e = new RESTClientProgressEvent(this);
            e.total = total;
            e.current = current;
            e.cancel = cancel[0];

            try {
                eventListener.progress(e);
            } catch (Throwable ex) {
                OperationException oex = new OperationException(ex, "An unhandled error occurred in the Progress event handler: " + ex.getMessage());
                RESTClientErrorEvent er = new RESTClientErrorEvent(this);
                er.errorCode = oex.code;
                er.description = oex.getMessage();
                eventListener.error(er);
                engine.handleEventError(oex);
            }
            // Copied back even after a handler exception, so a cancel set before the throw still
            // reaches the engine.
            cancel[0] = e.cancel;
        }
    }

    /**
     * Both the target URL and the permission flag are in-out. The handler may rewrite e.newURL or
     * clear e.allowRedirection, and both are copied back after the call.
     */
    @Override
    public void fireRedirection(String oldURL, String[] newURL, boolean[] allowRedirection) {
        RESTClientRedirectionEvent e = null;
        if (eventListener != null) {
            e = new RESTClientRedirectionEvent(this);
            e.oldURL = oldURL;
            e.newURL = newURL[0];
            e.allowRedirection = allowRedirection[0];

            try {
                eventListener.redirection(e);
            } catch (Throwable ex) {
                OperationException oex = new OperationException(ex, "An unhandled error occurred in the Redirection event handler: " + ex.getMessage());
                RESTClientErrorEvent er = new RESTClientErrorEvent(this);
                er.errorCode = oex.code;
                er.description = oex.getMessage();
                eventListener.error(er);
                engine.handleEventError(oex);
            }
            // Writes back the handler's URL, which may be unchanged. Without a listener the arrays
            // keep the engine's own values.
            newURL[0] = e.newURL;
            allowRedirection[0] = e.allowRedirection;
        }
    }

    /**
     * The object argument is passed to the handler as is, with no copy or check.
     */
    @Override
    public void fireSupercoreIntercept(int opId, String id, java.lang.Object obj) {
        RESTClientSupercoreInterceptEvent e = null;
        if (eventListener != null) {
            e = new RESTClientSupercoreInterceptEvent(this);
            e.opId = opId;
            e.id = id;
            e.obj = obj;

            try {
                eventListener.supercoreIntercept(e);
            } catch (Throwable ex) {
                OperationException oex = new OperationException(ex, "An unhandled error occurred in the SupercoreIntercept event handler: " + ex.getMessage());
                RESTClientErrorEvent er = new RESTClientErrorEvent(this);
                er.errorCode = oex.code;
                er.description = oex.getMessage();
                eventListener.error(er);
                engine.handleEventError(oex);
            }
        }
    }

    /**
     * Tells the listener that the host asked for a client certificate. The CA names string is
     * passed through unchanged.
     */
    @Override
    public void fireTLSCertNeeded(String host, String CANames) {
        RESTClientTLSCertNeededEvent e = null;
        if (eventListener != null) {
            e = new RESTClientTLSCertNeededEvent(this);
            e.host = host;
            e.CANames = CANames;

            try {
                eventListener.TLSCertNeeded(e);
            } catch (Throwable ex) {
                OperationException oex = new OperationException(ex, "An unhandled error occurred in the TLSCertNeeded event handler: " + ex.getMessage());
                RESTClientErrorEvent er = new RESTClientErrorEvent(this);
                er.errorCode = oex.code;
                er.description = oex.getMessage();
                eventListener.error(er);
                engine.handleEventError(oex);
            }
        }
    }

    /**
     * accept is an in-out decision. It starts from the engine's value in accept[0], and the
     * handler's e.accept is copied back after the call, even if the handler threw.
     */
    @Override
    public void fireTLSCertValidate(String serverHost, String serverIP, boolean[] accept) {
        RESTClientTLSCertValidateEvent e = null;
        if (eventListener != null) {
            e = new RESTClientTLSCertValidateEvent(this);
            e.serverHost = serverHost;
            e.serverIP = serverIP;
            e.accept = accept[0];

            try {
                eventListener.TLSCertValidate(e);
            } catch (Throwable ex) {
                OperationException oex = new OperationException(ex, "An unhandled error occurred in the TLSCertValidate event handler: " + ex.getMessage());
                RESTClientErrorEvent er = new RESTClientErrorEvent(this);
                er.errorCode = oex.code;
                er.description = oex.getMessage();
                eventListener.error(er);
                engine.handleEventError(oex);
            }
            accept[0] = e.accept;
        }
    }

    /**
     * abort is the only value returned to the engine. The connectionId array is passed by
     * reference, not cloned.
     */
    @Override
    public void fireTLSEstablished(String host, String version, String ciphersuite, byte[] connectionId, boolean[] abort) {
        RESTClientTLSEstablishedEvent e = null;
        if (eventListener != null) {
            e = new RESTClientTLSEstablishedEvent(this);
            e.host = host;
            e.version = version;
            e.ciphersuite = ciphersuite;
            e.connectionId = connectionId;
            e.abort = abort[0];

            try {
                eventListener.TLSEstablished(e);
            } catch (Throwable ex) {
                OperationException oex = new OperationException(ex, "An unhandled error occurred in the TLSEstablished event handler: " + ex.getMessage());
                RESTClientErrorEvent er = new RESTClientErrorEvent(this);
                er.errorCode = oex.code;
                er.description = oex.getMessage();
                eventListener.error(er);
                engine.handleEventError(oex);
            }
            abort[0] = e.abort;
        }
    }

    /**
     * abort is handled as in TLSEstablished: seeded from abort[0] and copied back after the
     * handler returns or fails.
     */
    @Override
    public void fireTLSHandshake(String host, boolean[] abort) {
        RESTClientTLSHandshakeEvent e = null;
        if (eventListener != null) {
            e = new RESTClientTLSHandshakeEvent(this);
            e.host = host;
            e.abort = abort[0];

            try {
                eventListener.TLSHandshake(e);
            } catch (Throwable ex) {
                OperationException oex = new OperationException(ex, "An unhandled error occurred in the TLSHandshake event handler: " + ex.getMessage());
                RESTClientErrorEvent er = new RESTClientErrorEvent(this);
                er.errorCode = oex.code;
                er.description = oex.getMessage();
                eventListener.error(er);
                engine.handleEventError(oex);
            }
            abort[0] = e.abort;
        }
    }

    /**
     * Passes the host and the PSK hint to the handler. Nothing is written back here.
     */
    @Override
    public void fireTLSPSK(String host, String hint) {
        RESTClientTLSPSKEvent e = null;
        if (eventListener != null) {
            e = new RESTClientTLSPSKEvent(this);
            e.host = host;
            e.hint = hint;

            try {
                eventListener.TLSPSK(e);
            } catch (Throwable ex) {
                OperationException oex = new OperationException(ex, "An unhandled error occurred in the TLSPSK event handler: " + ex.getMessage());
                RESTClientErrorEvent er = new RESTClientErrorEvent(this);
                er.errorCode = oex.code;
                er.description = oex.getMessage();
                eventListener.error(er);
                engine.handleEventError(oex);
            }
        }
    }

    /**
     * Reports only the host of the closing TLS session.
     */
    @Override
    public void fireTLSShutdown(String host) {
        RESTClientTLSShutdownEvent e = null;
        if (eventListener != null) {
            e = new RESTClientTLSShutdownEvent(this);
            e.host = host;

            try {
                eventListener.TLSShutdown(e);
            } catch (Throwable ex) {
                OperationException oex = new OperationException(ex, "An unhandled error occurred in the TLSShutdown event handler: " + ex.getMessage());
                RESTClientErrorEvent er = new RESTClientErrorEvent(this);
                er.errorCode = oex.code;
                er.description = oex.getMessage();
                eventListener.error(er);
                engine.handleEventError(oex);
            }
        }
    }


    /**
     * Wraps the engine's list in a new CertificateList on each call, with the flag false. The
     * server-chain getter passes true instead.
     */
    public CertificateList getBlockedCertificates() {
        
        return new CertificateList(engine.blockedCertificates, false);
    }

    public TLSConnectionInfo getConnectionInfo() {
        ConnectionSettings val = engine.connectionInfo;
        // Returns null when the engine holds no connection info. Otherwise it returns a new
        // wrapper on each call.
        return (val !=  null) ? new TLSConnectionInfo(val) : null;
    }

    public String getCustomRequest() {
        
        return engine.customRequest;
    }

    public byte[] getDynamicData() {
        
        // The engine's buffer goes through SBBufferUtils.cloneArray before it is returned.
        return SBBufferUtils.cloneArray(engine.dynamicData);
    }

    public ExternalCrypto getExternalCrypto() {
        ExternalCryptoData val = engine.externalCrypto;
        return (val !=  null) ? new ExternalCrypto(val) : null;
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

    public byte[] getOutputBytes() {
        
        return SBBufferUtils.cloneArray(engine.outputBytes);
    }

    public String getOutputFile() {
        
        return engine.outputFile;
    }

    public OutputStream getOutputStream() {
        
        return engine.outputStream;
    }

    public ProxySettings getProxy() {
        ProxySettingsData val = engine.proxy;
        return (val !=  null) ? new ProxySettings(val) : null;
    }

    /**
     * Read from the engine's httpClient rather than from a stored field.
     */
    public String getReasonPhrase() {
        
        return engine.httpClient.getServerReasonPhrase();
    }

    public StringNameValuePairList getRequestHeaders() {
        
        return new StringNameValuePairList(engine.requestHeaders, false);
    }

    public HTTPRequestParameters getRequestParameters() {
        HttpExchangeRecord val = engine.requestParameters;
        return (val !=  null) ? new HTTPRequestParameters(val) : null;
    }

    public StringNameValuePairList getResponseHeaders() {
        
        // Passes true as the wrapper's second argument, unlike getRequestHeaders, which passes
        // false.
        return new StringNameValuePairList(engine.responseHeaders, true);
    }

    public HTTPResponseParameters getResponseParameters() {
        HTTPResponseParametersData val = engine.responseParameters;
        return (val !=  null) ? new HTTPResponseParameters(val) : null;
    }

    public SocketSettings getSocketSettings() {
        NetworkSettings val = engine.socketSettings;
        return (val !=  null) ? new SocketSettings(val) : null;
    }

    public int getStatusCode() {
        
        return engine.httpClient.getServerStatusCode();
    }

    public CertificateList getTLSClientChain() {
        
        return new CertificateList(engine.tlsClientChain, false);
    }

    public CertificateList getTLSServerChain() {
        
        return new CertificateList(engine.tlsServerChain, true);
    }

    public TLSSettings getTLSSettings() {
        SslConfigBase val = engine.tlsSettings;
        return (val !=  null) ? new TLSSettings(val) : null;
    }

    public CertificateList getTrustedCertificates() {
        
        return new CertificateList(engine.trustedCertificates, false);
    }

    public boolean isFIPSMode() {
        
        return engine.fipsMode;
    }

    /**
     * Sets a JSON content type on the shared engine.requestParameters before posting. The setting
     * is not restored afterwards, so a later plain post through the same parameters object still
     * sees it.
     */
    public void postJSON(String url, String values) throws ObnoRixException {
        try {
            // Runs the license check on first use. A RuntimeException from checkLicense is not
            // caught here, so it passes straight to the caller and initialized stays false.
            if (!this.initialized) {
                checkLicense();
                this.initialized = true;
                // Pushes the key to the endpoint again after the check. The constructor also
                // pushes it, so a key set later through setRuntimeLicense is current here as well.
                NeoOuterLayerEndpoint.setRtk(runtimeLicense);
            }
            this.engine.requestParameters.setContentType("application/json");
            this.engine.post(url, values);
        } catch (OperationException ex) {
            throw new ObnoRixException(ex);
        }
    }

    /**
     * Like postJSON but with an XML content type, which also stays on the shared parameters
     * object.
     */
    public void postXML(String url, String values) throws ObnoRixException {
        try {
            if (!this.initialized) {
                checkLicense();
                this.initialized = true;
                NeoOuterLayerEndpoint.setRtk(runtimeLicense);
            }
            this.engine.requestParameters.setContentType("application/xml");
            this.engine.post(url, values);
        } catch (OperationException ex) {
            throw new ObnoRixException(ex);
        }
    }

    /**
     * A PUT with a JSON content type, applied before the request is sent.
     */
    public void putJSON(String url, String values) throws ObnoRixException {
        try {
            if (!this.initialized) {
                checkLicense();
                this.initialized = true;
                NeoOuterLayerEndpoint.setRtk(runtimeLicense);
            }
            this.engine.requestParameters.setContentType("application/json");
            this.engine.put(url, values);
        } catch (OperationException ex) {
            throw new ObnoRixException(ex);
        }
    }

    /**
     * A PUT with an XML content type, applied before the request is sent.
     */
    public void putXML(String url, String values) throws ObnoRixException {
        try {
            if (!this.initialized) {
                checkLicense();
                this.initialized = true;
                NeoOuterLayerEndpoint.setRtk(runtimeLicense);
            }
            this.engine.requestParameters.setContentType("application/xml");
            this.engine.put(url, values);
        } catch (OperationException ex) {
            throw new ObnoRixException(ex);
        }
    }

    /**
     * The license gate also guards reset, so resetting a fresh instance can trigger the evaluation
     * dialog.
     */
    public void reset() throws ClassNotFoundException, ObnoRixException {
        try {
            if (!this.initialized) {
                checkLicense();
                this.initialized = true;
                NeoOuterLayerEndpoint.setRtk(runtimeLicense);
            }
            this.engine.reset();
        } catch (OperationException ex) {
            throw new ObnoRixException(ex);
        }
    }

    public void setCustomRequest(String customRequest) throws ObnoRixException {
        
        try 
        { 
            // A plain assignment on the engine. No license check is made for setters.
            engine.customRequest = customRequest;
        
        
        } catch (OperationException ex) { throw new ObnoRixException(ex); }
        
    }

    public void setDynamicData(byte[] dynamicData) throws ObnoRixException {
        
        try 
        { 
            
            
            // Clones the caller's array before normalizing it, so later changes the caller makes
            // to its array do not reach the engine. A null input passes null to normalizeBytes.
            engine.dynamicData = ValueUtils.normalizeBytes(dynamicData != null ? (byte[]) dynamicData.clone() : null);
        
        
        } catch (OperationException ex) { throw new ObnoRixException(ex); }
        
    }

    public void setFIPSMode(boolean FIPSMode) throws ObnoRixException {
        
        try 
        { 
            engine.fipsMode = FIPSMode;
        
        
        } catch (OperationException ex) { throw new ObnoRixException(ex); }
        
    }

    public void setOutputFile(String outputFile) throws ObnoRixException {
        
        try 
        { 
            engine.outputFile = outputFile;
        
        
        } catch (OperationException ex) { throw new ObnoRixException(ex); }
        
    }

    public void setOutputStream(OutputStream outputStream) throws ObnoRixException {
        
        try 
        { 
            
            engine.outputStream = outputStream;
        
        
        } catch (OperationException ex) { throw new ObnoRixException(ex); }
        
    }

    public void setRequestParameters(HTTPRequestParameters params) throws ObnoRixException {
        
        try 
        { 
            // Assigns into the engine's existing parameters object instead of replacing the
            // reference, so postJSON and similar methods keep acting on the same instance. A null
            // argument passes null to assign.
            engine.requestParameters.assign(params != null ? params.getParams() : null);
        
        
        } catch (OperationException ex) { throw new ObnoRixException(ex); }
        
    }


    /**
     * Same as the main constructor with no license key. The context lets a failed license check
     * show the evaluation dialog instead of throwing.
     */
    public RESTClient(Context context)
    {
        this(context, null);
    }

    // Shows the evaluation notice; runs its own message loop when called off a looper thread
    private void showEvaluationDialog(String message) {
        boolean isOwnLooper = false;
        final Handler handler;
        // A thread without a looper cannot create a Handler or show a dialog, so one is prepared
        // here for the calling thread.
        if (Looper.myLooper() == null)
            isOwnLooper = true;
        if (isOwnLooper)
            Looper.prepare();
        // Uses the context field, which checkLicense clears in its finally block only after this
        // method returns.
        final AlertDialog.Builder adb = new AlertDialog.Builder(context);
        handler = new Handler();
        DialogInterface.OnClickListener continueListener = new DialogInterface.OnClickListener() {
           public void onClick(DialogInterface dialog, int id) {
               // Only dismisses the dialog. Nothing is returned to the license check.
               dialog.cancel();
           }
        };
        adb.setMessage(message).setCancelable(
                false).setPositiveButton("OK", continueListener);
        if (isOwnLooper) {
            // On a newly prepared looper, the dialog is posted so that it shows once the loop
            // starts.
            handler.post(new Runnable() {
                public void run() {
                    adb.show();
                }
            });
            // Looper.loop blocks the calling thread until its looper is quit, so the request that
            // triggered the check waits here.
            Looper.loop();
            Log.d("SSL","Out of looper!");
        }
        else {
            // The thread already has a looper, so the dialog is shown directly and this method
            // returns at once.
            adb.show();
        }
    }

    /**
     * Order matters: the key and context are stored first, then the endpoint is connected and
     * given the key, the native library is loaded, and only then is the engine built with this
     * instance as the receiver of its callbacks.
     */
    public RESTClient(Context context, String runtimeLicense) {
        
        this.runtimeLicense = runtimeLicense;
        this.context = context;

        // Connects the endpoint before any engine exists, so the key push on the next line reaches
        // a live endpoint.
        NeoOuterLayerEndpoint.connectToSupercore();



        NeoOuterLayerEndpoint.setRtk(this.runtimeLicense);

        try {
            // Any exception from loading the native library is swallowed, so construction
            // continues.
            JNIExtractor.loadLib();
        }
        catch (Exception e) {
        }

        try {
            lock = new java.lang.Object();
            // Passes this as the engine's callback target, which is why every fire method is an
            // override of the two listener interfaces.
            engine = new ObjectPair(this, lock);
            
            // Set before initDefaults, so the defaults applied there can still change this value.
            engine.setAuthTypes(0);
            engine.initDefaults();
            

            
            
            // Set after initDefaults, so the keep-alive policy always starts at 0, which is
            // ckapStandardDefined, whatever the defaults chose.
            engine.setKeepAlivePolicy(0);
            

            // Called last, after every setting is in place.
            engine.finishInit();
        } catch (OperationException ex) { }
        // Dereferences engine, so a null engine surfaces here as a NullPointerException instead of
        // at the first getter call.
        engine.getClass();

    }



    /**
     * Takes a license key but no context, so a failed check cannot fall back to the dialog and
     * always throws.
     */
    public RESTClient(String runtimeLicense) {
        this(null, runtimeLicense);
    }

    /**
     * Holds one listener only. Adding a second replaces the first rather than joining it.
     */
    public synchronized void addRESTClientEventListener(RESTClientEventListener listener)
    {
        eventListener = listener;
    }

    /**
     * Passes the configuration string to the engine and returns its reply unchanged, after the
     * license gate.
     */
    public String config(String configurationString) throws ObnoRixException {
        try {
            if (!this.initialized) {
                checkLicense();
                this.initialized = true;
                NeoOuterLayerEndpoint.setRtk(runtimeLicense);
            }
            return this.engine.config(configurationString);
        } catch (OperationException ex) {
            throw new ObnoRixException(ex);
        }
    }

    /**
     * Sends a DELETE to the URL after the license gate.
     */
    public void delete(String url) throws ObnoRixException {
        try {
            if (!this.initialized) {
                checkLicense();
                this.initialized = true;
                NeoOuterLayerEndpoint.setRtk(runtimeLicense);
            }
            this.engine.delete(url);
        } catch (OperationException ex) {
            throw new ObnoRixException(ex);
        }
    }

    /**
     * Makes no license check and does nothing when the engine is null.
     */
    public void dispose() throws ObnoRixException {
        try {
            if (engine != null)
                engine.getClass();
        } catch (OperationException ex) {
            throw new ObnoRixException(ex);
        }
    }

    /**
     * Forwards the action ID and parameters to the engine and returns the engine's result string.
     */
    public String doAction(String actionID, String actionParams) throws ObnoRixException {
        try {
            if (!this.initialized) {
                checkLicense();
                this.initialized = true;
                NeoOuterLayerEndpoint.setRtk(runtimeLicense);
            }
            return engine.doAction(actionID, actionParams);
        } catch (OperationException ex) {
            throw new ObnoRixException(ex);
        }
    }

    @SuppressWarnings("deprecation")
	@Override
    public void finalize() throws Throwable {
        // The superclass finalize runs even when dispose throws.
        try { dispose(); } finally { super.finalize(); }
    }

    /**
     * Sends a GET to the URL after the license gate. The response is read back through the
     * getters.
     */
    public void get(String url) throws ObnoRixException {
        try {
            if (!this.initialized) {
                checkLicense();
                this.initialized = true;
                NeoOuterLayerEndpoint.setRtk(runtimeLicense);
            }
            this.engine.get(url);
        } catch (OperationException ex) {
            throw new ObnoRixException(ex);
        }
    }

    public String getAbout() {
        
        // Returns static text. setAbout does not change it.
        return AboutPropertyEditor.getAboutText();
    }

    public int getAuthTypes() {
        
        return engine.getAuthTypes();
    }

    public int getKeepAlivePolicy() {
        
        return engine.getKeepAlivePolicy();
    }

    public String getOutputString() {
        
        return engine.getOutputString();
    }

    public String getRuntimeLicense() {
        // A stored non-empty key is returned without any further lookup.
        if (runtimeLicense != null && runtimeLicense.length() > 0)
            return runtimeLicense;
        try {
            // Falls back to a machine key. Any exception from that lookup is swallowed, so
            // runtimeLicense may stay null.
            runtimeLicense = LicenseChecker.checkMachineKey(677, RESTClient.class, new int[1]);
        } catch (Exception ex1) {
        }
        if (runtimeLicense != null)
            NeoOuterLayerEndpoint.setRtk(runtimeLicense);
        // Never returns null. When no key was found the caller gets an empty string and nothing is
        // pushed to the endpoint.
        return runtimeLicense == null ? "" : runtimeLicense;
    }

    /**
     * Sends a HEAD request after the license gate.
     */
    public void head(String url) throws ObnoRixException {
        try {
            if (!this.initialized) {
                checkLicense();
                this.initialized = true;
                NeoOuterLayerEndpoint.setRtk(runtimeLicense);
            }
            this.engine.head(url);
        } catch (OperationException ex) {
            throw new ObnoRixException(ex);
        }
    }

    /**
     * Sends an OPTIONS request after the license gate.
     */
    public void options(String url) throws ObnoRixException {
        try {
            if (!this.initialized) {
                checkLicense();
                this.initialized = true;
                NeoOuterLayerEndpoint.setRtk(runtimeLicense);
            }
            this.engine.options(url);
        } catch (OperationException ex) {
            throw new ObnoRixException(ex);
        }
    }

    /**
     * Posts the string body with whatever content type is already set on requestParameters.
     */
    public void post(String url, String values) throws ObnoRixException {
        try {
            if (!this.initialized) {
                checkLicense();
                this.initialized = true;
                NeoOuterLayerEndpoint.setRtk(runtimeLicense);
            }
            this.engine.post(url, values);
        } catch (OperationException ex) {
            throw new ObnoRixException(ex);
        }
    }

    /**
     * Hands the byte array to the engine without cloning it, unlike setDynamicData.
     */
    public void postBytes(String url, byte[] values) throws ObnoRixException {
        try {
            if (!this.initialized) {
                checkLicense();
                this.initialized = true;
                NeoOuterLayerEndpoint.setRtk(runtimeLicense);
            }
            this.engine.postBytes(url, values);
        } catch (OperationException ex) {
            throw new ObnoRixException(ex);
        }
    }

    /**
     * Passes the path to the engine, which reads the file. This class never opens it.
     */
    public void postFile(String url, String filePath) throws ObnoRixException {
        try {
            if (!this.initialized) {
                checkLicense();
                this.initialized = true;
                NeoOuterLayerEndpoint.setRtk(runtimeLicense);
            }
            this.engine.postFile(url, filePath);
        } catch (OperationException ex) {
            throw new ObnoRixException(ex);
        }
    }

    public void postStream(String url, InputStream values) throws ObnoRixException {
        try {
            if (!this.initialized) {
                checkLicense();
                this.initialized = true;
                NeoOuterLayerEndpoint.setRtk(runtimeLicense);
            }
            // The engine takes its arguments in the order stream, then URL, which is the reverse
            // of this method's parameters.
            this.engine.postStream(values, url);
        } catch (OperationException ex) {
            throw new ObnoRixException(ex);
        }
    }

    /**
     * Takes exactly two name/value pairs and passes them to the engine in order.
     */
    public void postWebForm(String url, String name1, String value1, String name2, String value2) throws ObnoRixException {
        try {
            if (!this.initialized) {
                checkLicense();
                this.initialized = true;
                NeoOuterLayerEndpoint.setRtk(runtimeLicense);
            }
            this.engine.postWebForm(url, name1, value1, name2, value2);
        } catch (OperationException ex) {
            throw new ObnoRixException(ex);
        }
    }

    /**
     * Sends a PUT with the string body, using the current content type.
     */
    public void put(String url, String values) throws ObnoRixException {
        try {
            if (!this.initialized) {
                checkLicense();
                this.initialized = true;
                NeoOuterLayerEndpoint.setRtk(runtimeLicense);
            }
            this.engine.put(url, values);
        } catch (OperationException ex) {
            throw new ObnoRixException(ex);
        }
    }

    /**
     * Like postBytes, the caller's array goes to the engine as is.
     */
    public void putBytes(String url, byte[] values) throws ObnoRixException {
        try {
            if (!this.initialized) {
                checkLicense();
                this.initialized = true;
                NeoOuterLayerEndpoint.setRtk(runtimeLicense);
            }
            this.engine.putBytes(url, values);
        } catch (OperationException ex) {
            throw new ObnoRixException(ex);
        }
    }

    /**
     * Passes the path to the engine for a file-based PUT.
     */
    public void putFile(String url, String filePath) throws ObnoRixException {
        try {
            if (!this.initialized) {
                checkLicense();
                this.initialized = true;
                NeoOuterLayerEndpoint.setRtk(runtimeLicense);
            }
            this.engine.putFile(url, filePath);
        } catch (OperationException ex) {
            throw new ObnoRixException(ex);
        }
    }

    public void putStream(String url, InputStream values) throws ObnoRixException {
        try {
            if (!this.initialized) {
                checkLicense();
                this.initialized = true;
                NeoOuterLayerEndpoint.setRtk(runtimeLicense);
            }
            // The arguments are swapped to stream first and then URL, as in postStream.
            this.engine.putStream(values, url);
        } catch (OperationException ex) {
            throw new ObnoRixException(ex);
        }
    }

    public synchronized void removeRESTClientEventListener(RESTClientEventListener listener)
    {
        eventListener = null;
    }

    public void setAbout(String aboutText) {
    }

    /**
     * Passes the value to the engine, which the constructor also seeded with 0.
     */
    public void setAuthTypes(int value) throws ObnoRixException {
        
        try 
        { 
            
            engine.setAuthTypes(value);
        
        
        } catch (OperationException ex) { throw new ObnoRixException(ex); }
        
    }

    public void setBlockedCertificates(CertificateList newBlockedCertificates) {
        
        
        // Hands the engine the list's backing store. The cast throws ClassCastException if the
        // store is not a CertificateSpecList. Null passes null.
        engine.setBlockedCertificates(newBlockedCertificates != null ? (CertificateSpecList)newBlockedCertificates.getStore() : null);
    }

    public void setKeepAlivePolicy(int keepAlivePolicy) throws ObnoRixException {
        
        try 
        { 
            // Expects one of the ckap constants. No range check is made here.
            engine.setKeepAlivePolicy(keepAlivePolicy);
        
        
        } catch (OperationException ex) { throw new ObnoRixException(ex); }
        
    }

    public void setKnownCRLs(CRLList newKnownCRLs) {
        
        
        // CRL lists expose their store through getBackingList. A store that is not a CrlStore
        // fails the cast with ClassCastException.
        engine.setKnownCRLs(newKnownCRLs != null ? (CrlStore)newKnownCRLs.getBackingList() : null);
    }

    public void setKnownCertificates(CertificateList newKnownCertificates) {
        
        
        // Passes the wrapper's store straight to the engine, cast to CertificateSpecList, so the
        // engine shares it instead of copying it.
        engine.setKnownCertificates(newKnownCertificates != null ? (CertificateSpecList)newKnownCertificates.getStore() : null);
    }

    public void setKnownOCSPs(OCSPResponseList newKnownOCSPs) {
        
        
        // OCSP lists expose their store through getList, which is cast to OcspResponseList before
        // being passed on.
        engine.setKnownOCSPs(newKnownOCSPs != null ? (OcspResponseList)newKnownOCSPs.getList() : null);
    }

    public void setRuntimeLicense(String key) {
        // A null or empty key is ignored, so the stored key stays as it was.
        if (key != null && key.length() > 0) {
            this.runtimeLicense = key;
            NeoOuterLayerEndpoint.setRtk(key);
        }

        // The "-" key first passes the non-empty check and is stored and pushed, then is cleared
        // here. The result is a null field and an empty key at the endpoint.
        if ("-".equals(key)) {
            this.runtimeLicense = null;
            NeoOuterLayerEndpoint.setRtk("");
        }
    }

    public void setTLSClientChain(CertificateList newTLSClientChain) {
        
        
        // Sets the client chain from the wrapper's store, or to null when no list is passed.
        engine.setTLSClientChain(newTLSClientChain != null ? (CertificateSpecList)newTLSClientChain.getStore() : null);
    }

    public void setTrustedCertificates(CertificateList newTrustedCertificates) {
        
        
        // Sets the trusted list the same way: the wrapper's store cast to CertificateSpecList, or
        // null.
        engine.setTrustedCertificates(newTrustedCertificates != null ? (CertificateSpecList)newTrustedCertificates.getStore() : null);
    }

    /**
     * Sends a TRACE to the URL after the license gate, with OperationException wrapped as in the
     * other requests.
     */
    public void trace(String url) throws ObnoRixException {
        try {
            if (!this.initialized) {
                checkLicense();
                this.initialized = true;
                NeoOuterLayerEndpoint.setRtk(runtimeLicense);
            }
            this.engine.trace(url);
        } catch (OperationException ex) {
            throw new ObnoRixException(ex);
        }
    }
}
