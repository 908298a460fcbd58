/*
 * Exposes an Authenticode signing engine through a property-and-method facade that keeps one
 * SessionHolder and forwards getters and setters to its fields or to its tlsHandler. Operations
 * such as addAttribute, config, doAction, reset, sign, timestamp and update first pass a one-time
 * license gate, which may show a modal evaluation dialog using the Context given at construction
 * and then drops that Context. The engine calls back through the fire methods, which copy
 * arguments into event objects, hand them to the single registered listener, and copy in/out
 * values back through one-element arrays. OperationException from the engine is rewrapped as
 * ObnoRixException, and the constructor applies the engine's default settings.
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

import app.signing.ByteArrayUtils;
import app.signing.ProxySettingsData;
import app.signing.CertificateSpecList;
import app.signing.CertificateSpec;
import app.signing.CrlStore;
import app.signing.LicenseChecker;
import app.signing.LockableList;
import app.signing.NetworkSettings;
import app.signing.OcspResponseList;
import app.signing.OperationException;
import app.signing.PkcsAttribute;
import app.signing.ExternalCryptoData;
import app.signing.SessionHolder;
import app.signing.SslConfigBase;
import app.signing.SupercoreListener;
import app.signing.TlsEventHandler;
import app.signing.TlsEventSink;
import app.signing.ValueUtils;

public class AuthenticodeSigner implements Serializable, TlsEventSink, SupercoreListener {
    private transient String transientName = null;
    /**
     * Created once in the constructor and dereferenced without a null check by every getter,
     * setter and operation, so a failed SessionHolder construction makes all of them throw
     * NullPointerException.
     */
    private SessionHolder engine = null;
    /**
     * Handed to the SessionHolder constructor; this class only creates it and never locks on it
     * itself.
     */
    private Object lock = null;
    /**
     * The only listener slot: add replaces it and remove clears it. Being transient, it is null
     * after Java deserialization, so no events reach a handler until one is added again.
     */
    private transient AuthenticodeSignerEventListener eventListener = null;

    /**
     * Read by every license gate; it stays false when checkLicense rethrows, because the caller's
     * assignment after the call is skipped by the exception.
     */
    private boolean licenseChecked = false;  // whether the license has already been checked
    /**
     * Stays null unless set by the two-argument constructor, setRuntimeLicense or a successful
     * machine-key lookup in getRuntimeLicense.
     */
    private String runtimeLicenseKey;


    private void checkLicense() {  // checks the runtime license
        try {
            // The product code 218 and this class are passed along with the key; any
            // RuntimeException from the check is handled below, while a normal return leaves the
            // flag for the caller to set.
            LicenseChecker.checkRuntimeKey(218,
                    AuthenticodeSigner.class, runtimeLicenseKey);
        } catch (RuntimeException e) {
            // The failure message is logged whether it ends in a rethrow or in evaluation mode.
            Log.e("ObnoRix 2024", e.getMessage());

            // The error is rethrown when there is no Context to show a dialog on, or when its
            // message carries either of these two codes; in every other case the failure is
            // downgraded to evaluation mode.
            if (context == null || e.getMessage().contains("code: N") || e.getMessage().contains("code: O"))
                throw e;

            // Blocks the calling thread until the user presses OK when that thread had no Looper;
            // on a thread that has one, the dialog is only queued and the check returns at once.
            showEvaluationMessage("ObnoRix 2024 (AuthenticodeSigner component).\r\nThis application uses an evaluation version of the component. You may " +
                    "test it for a period of 30 days as specified in the Licensing Agreement.  Further use requires a license.  " +
                    "For more information, please visit www.vendor.example.");

            // "cache" the status of evaluation mode
            licenseChecked = true;
        }
        finally {
            // the context is only needed for the first check
            context = null;
        }
    }

    /**
     * Adds one attribute to the engine's signed list when signed is true, otherwise to its
     * unsigned list, and returns whatever that list's addAttribute returns.
     */
    public int addAttribute(String oid, byte[] value, boolean signed) throws ObnoRixException {
        try{ 
            // License gate shared by the operations: the check runs once per instance, then the
            // flag is set and the key is pushed to the endpoint, so later calls skip straight to
            // the work.
            if (!licenseChecked)  {
                checkLicense();
                licenseChecked = true;
                NeoOuterLayerEndpoint.setRtk(runtimeLicenseKey);
            }
            SessionHolder engine = this.engine;
            PkcsAttribute attribute = new PkcsAttribute();
            attribute.oid = oid;
            // The stored value goes through ByteArrayUtils.copy rather than keeping the caller's
            // array reference directly.
            attribute.value = ByteArrayUtils.copy(value);
            return (signed ? engine.signedAttributes : engine.unsignedAttributes).addAttribute(attribute);
        } catch (OperationException k) {
            throw new ObnoRixException(k);
        }
    }

    /**
     * Has no working path past the license gate: ValueUtils.notSupported ends the call, and an
     * OperationException from it is rethrown as ObnoRixException.
     */
    public String extractAsyncData(String fileName) {
        try{ 
            if (!licenseChecked)  {
                checkLicense();
                licenseChecked = true;
                NeoOuterLayerEndpoint.setRtk(runtimeLicenseKey);
            }
            
            ValueUtils.notSupported();
            throw null; // not reached
        } catch (OperationException k) {
            // The method declares no checked exceptions, so sneakyThrow lets the checked
            // ObnoRixException escape anyway.
            throw sneakyThrow(new ObnoRixException(k));
        }
    }

    /**
     * Lets a listener inspect and change the download action: action[0] goes in as the event's
     * action and the handler's value is written back, so callers must pass an array of at least
     * one element.
     */
    @Override
    public void fireChainElementDownload(int kind, String certRDN, String CACertRDN, String location,  int[] action) {
        
        // With no listener registered, action[0] is left exactly as the caller set it.
        if (eventListener != null) {
            AuthenticodeSignerChainElementDownloadEvent cb = new AuthenticodeSignerChainElementDownloadEvent(this);
            cb.kind = kind;
            cb.certRDN = certRDN;
            cb.CACertRDN = CACertRDN;
            cb.location = location;
            cb.action = action[0];
            try {
                eventListener.chainElementDownload(cb);
            } catch (Throwable t) {
                // A handler that throws does not abort the engine; the failure is wrapped so it
                // gets an error code and a message naming the event.
                OperationException k = new OperationException(t, "An unhandled error occurred in the ChainElementDownload event handler: " + t.getMessage());
                AuthenticodeSignerErrorEvent e = new AuthenticodeSignerErrorEvent(this);
                e.errorCode = k.errorCode;
                e.description = k.getMessage();
                // The handler failure is routed to the same listener's error method; an exception
                // thrown from that method is not caught here and leaves before recordException
                // runs.
                eventListener.error(e);
                // Stores the wrapped failure on the engine instead of throwing it from the
                // callback.
                engine.recordException(k);
            }
            // Runs even after a handler exception, so any change the handler made to cb.action
            // before failing is still passed back.
            action[0] = (int) cb.action;
            
        }
    }

    /**
     * Notification-only event with no values passed back; handler failures are reported the same
     * way as for downloads.
     */
    @Override
    public void fireChainElementNeeded(int kind, String certRDN, String CACertRDN) {
        
        if (eventListener != null) {
            AuthenticodeSignerChainElementNeededEvent cb = new AuthenticodeSignerChainElementNeededEvent(this);
            cb.kind = kind;
            cb.certRDN = certRDN;
            cb.CACertRDN = CACertRDN;
            try {
                eventListener.chainElementNeeded(cb);
            } catch (Throwable t) {
                OperationException k = new OperationException(t, "An unhandled error occurred in the ChainElementNeeded event handler: " + t.getMessage());
                AuthenticodeSignerErrorEvent e = new AuthenticodeSignerErrorEvent(this);
                e.errorCode = k.errorCode;
                e.description = k.getMessage();
                eventListener.error(e);
                engine.recordException(k);
            }
            
        }
    }

    /**
     * Same in/out pattern as the download event, with action[0] carried through the handler and
     * written back afterwards.
     */
    @Override
    public void fireChainValidationProgress(String eventKind, String certRDN, String CACertRDN,  int[] action) {
        
        if (eventListener != null) {
            AuthenticodeSignerChainValidationProgressEvent cb = new AuthenticodeSignerChainValidationProgressEvent(this);
            cb.eventKind = eventKind;
            cb.certRDN = certRDN;
            cb.CACertRDN = CACertRDN;
            cb.action = action[0];
            try {
                eventListener.chainValidationProgress(cb);
            } catch (Throwable t) {
                OperationException k = new OperationException(t, "An unhandled error occurred in the ChainValidationProgress event handler: " + t.getMessage());
                AuthenticodeSignerErrorEvent e = new AuthenticodeSignerErrorEvent(this);
                e.errorCode = k.errorCode;
                e.description = k.getMessage();
                eventListener.error(e);
                engine.recordException(k);
            }
            action[0] = (int) cb.action;
            
        }
    }

    /**
     * Unlike the other events, a failure in the error handler is only recorded on the engine and
     * not routed back to error(), which keeps the method from calling itself again on a handler
     * that keeps failing.
     */
    @Override
    public void fireError(int errorCode, String description) {
        
        if (eventListener != null) {
            AuthenticodeSignerErrorEvent cb = new AuthenticodeSignerErrorEvent(this);
            cb.errorCode = errorCode;
            cb.description = description;
            try {
                eventListener.error(cb);
            } catch (Throwable t) {
                OperationException k = new OperationException(t, "An unhandled error occurred in the Error event handler: " + t.getMessage());
                engine.recordException(k);
            }
            
        }
    }

    /**
     * The handler is expected to fill cb.signedData; signedData[0] seeds it and receives it back,
     * and with no listener the element is left unchanged.
     */
    public void fireExternalSign(String operationId, String hashAlgorithm, String pars, String data,  String[] signedData) {
        
        if (eventListener != null) {
            AuthenticodeSignerExternalSignEvent cb = new AuthenticodeSignerExternalSignEvent(this);
            cb.operationId = operationId;
            cb.hashAlgorithm = hashAlgorithm;
            cb.pars = pars;
            cb.data = data;
            cb.signedData = signedData[0];
            try {
                eventListener.externalSign(cb);
            } catch (Throwable t) {
                OperationException k = new OperationException(t, "An unhandled error occurred in the ExternalSign event handler: " + t.getMessage());
                AuthenticodeSignerErrorEvent e = new AuthenticodeSignerErrorEvent(this);
                e.errorCode = k.errorCode;
                e.description = k.getMessage();
                eventListener.error(e);
                engine.recordException(k);
            }
            signedData[0] = (String) cb.signedData;
            
        }
    }

    @Override
    public void fireNotification(String eventID, String eventParam) {
        
        if (eventListener != null) {
            AuthenticodeSignerNotificationEvent cb = new AuthenticodeSignerNotificationEvent(this);
            cb.eventID = eventID;
            cb.eventParam = eventParam;
            try {
                eventListener.notification(cb);
            } catch (Throwable t) {
                OperationException k = new OperationException(t, "An unhandled error occurred in the Notification event handler: " + t.getMessage());
                AuthenticodeSignerErrorEvent e = new AuthenticodeSignerErrorEvent(this);
                e.errorCode = k.errorCode;
                e.description = k.getMessage();
                eventListener.error(e);
                engine.recordException(k);
            }
            
        }
    }

    /**
     * Gives the listener the specified and actual checksums and whether the input is already
     * signed; setting cb.cancel to true is passed back through cancel[0].
     */
    @Override
    public void fireStart(int specifiedChecksum, int actualChecksum, boolean isSigned,  boolean[] cancel) {
        
        if (eventListener != null) {
            AuthenticodeSignerStartEvent cb = new AuthenticodeSignerStartEvent(this);
            cb.specifiedChecksum = specifiedChecksum;
            cb.actualChecksum = actualChecksum;
            cb.isSigned = isSigned;
            cb.cancel = cancel[0];
            try {
                eventListener.start(cb);
            } catch (Throwable t) {
                OperationException k = new OperationException(t, "An unhandled error occurred in the Start event handler: " + t.getMessage());
                AuthenticodeSignerErrorEvent e = new AuthenticodeSignerErrorEvent(this);
                e.errorCode = k.errorCode;
                e.description = k.getMessage();
                eventListener.error(e);
                engine.recordException(k);
            }
            // The cast unboxes nothing here; cb.cancel is copied back as is, even if the handler
            // threw after changing it.
            cancel[0] = (boolean) cb.cancel;
            
        }
    }

    /**
     * Passes the operation id, id and object to the listener untouched and passes nothing back.
     */
    @Override
    public void fireSupercoreIntercept(int opId, String id, Object obj) {
        
        if (eventListener != null) {
            AuthenticodeSignerSupercoreInterceptEvent cb = new AuthenticodeSignerSupercoreInterceptEvent(this);
            cb.opId = opId;
            cb.id = id;
            cb.obj = obj;
            try {
                eventListener.supercoreIntercept(cb);
            } catch (Throwable t) {
                OperationException k = new OperationException(t, "An unhandled error occurred in the SupercoreIntercept event handler: " + t.getMessage());
                AuthenticodeSignerErrorEvent e = new AuthenticodeSignerErrorEvent(this);
                e.errorCode = k.errorCode;
                e.description = k.getMessage();
                eventListener.error(e);
                engine.recordException(k);
            }
            
        }
    }

    /**
     * Tells the listener a TLS client certificate is wanted for host, with the acceptable CA
     * names; nothing is passed back through arguments.
     */
    @Override
    public void fireTLSCertNeeded(String host, String CANames) {
        
        if (eventListener != null) {
            AuthenticodeSignerTLSCertNeededEvent cb = new AuthenticodeSignerTLSCertNeededEvent(this);
            cb.host = host;
            cb.CANames = CANames;
            try {
                eventListener.TLSCertNeeded(cb);
            } catch (Throwable t) {
                OperationException k = new OperationException(t, "An unhandled error occurred in the TLSCertNeeded event handler: " + t.getMessage());
                AuthenticodeSignerErrorEvent e = new AuthenticodeSignerErrorEvent(this);
                e.errorCode = k.errorCode;
                e.description = k.getMessage();
                eventListener.error(e);
                engine.recordException(k);
            }
            
        }
    }

    /**
     * accept[0] is the engine's current decision; the listener may flip cb.accept and its value is
     * written back, so with no listener the engine's own decision stands.
     */
    @Override
    public void fireTLSCertValidate(String serverHost, String serverIP,  boolean[] accept) {
        
        if (eventListener != null) {
            AuthenticodeSignerTLSCertValidateEvent cb = new AuthenticodeSignerTLSCertValidateEvent(this);
            cb.serverHost = serverHost;
            cb.serverIP = serverIP;
            cb.accept = accept[0];
            try {
                eventListener.TLSCertValidate(cb);
            } catch (Throwable t) {
                OperationException k = new OperationException(t, "An unhandled error occurred in the TLSCertValidate event handler: " + t.getMessage());
                AuthenticodeSignerErrorEvent e = new AuthenticodeSignerErrorEvent(this);
                e.errorCode = k.errorCode;
                e.description = k.getMessage();
                eventListener.error(e);
                engine.recordException(k);
            }
            accept[0] = (boolean) cb.accept;
            
        }
    }

    /**
     * Reports the negotiated version, cipher suite and connection id; the listener can request an
     * abort through abort[0].
     */
    @Override
    public void fireTLSEstablished(String host, String version, String ciphersuite, byte[] connectionId,  boolean[] abort) {
        
        if (eventListener != null) {
            AuthenticodeSignerTLSEstablishedEvent cb = new AuthenticodeSignerTLSEstablishedEvent(this);
            cb.host = host;
            cb.version = version;
            cb.ciphersuite = ciphersuite;
            // The connectionId array reference is handed to the listener directly.
            cb.connectionId = connectionId;
            cb.abort = abort[0];
            try {
                eventListener.TLSEstablished(cb);
            } catch (Throwable t) {
                OperationException k = new OperationException(t, "An unhandled error occurred in the TLSEstablished event handler: " + t.getMessage());
                AuthenticodeSignerErrorEvent e = new AuthenticodeSignerErrorEvent(this);
                e.errorCode = k.errorCode;
                e.description = k.getMessage();
                eventListener.error(e);
                engine.recordException(k);
            }
            abort[0] = (boolean) cb.abort;
            
        }
    }

    /**
     * abort[0] seeds cb.abort and receives the listener's choice after the handshake event.
     */
    @Override
    public void fireTLSHandshake(String host,  boolean[] abort) {
        
        if (eventListener != null) {
            AuthenticodeSignerTLSHandshakeEvent cb = new AuthenticodeSignerTLSHandshakeEvent(this);
            cb.host = host;
            cb.abort = abort[0];
            try {
                eventListener.TLSHandshake(cb);
            } catch (Throwable t) {
                OperationException k = new OperationException(t, "An unhandled error occurred in the TLSHandshake event handler: " + t.getMessage());
                AuthenticodeSignerErrorEvent e = new AuthenticodeSignerErrorEvent(this);
                e.errorCode = k.errorCode;
                e.description = k.getMessage();
                eventListener.error(e);
                engine.recordException(k);
            }
            abort[0] = (boolean) cb.abort;
            
        }
    }

    /**
     * Notification-only event for a TLS shutdown on host.
     */
    @Override
    public void fireTLSShutdown(String host) {
        
        if (eventListener != null) {
            AuthenticodeSignerTLSShutdownEvent cb = new AuthenticodeSignerTLSShutdownEvent(this);
            cb.host = host;
            try {
                eventListener.TLSShutdown(cb);
            } catch (Throwable t) {
                OperationException k = new OperationException(t, "An unhandled error occurred in the TLSShutdown event handler: " + t.getMessage());
                AuthenticodeSignerErrorEvent e = new AuthenticodeSignerErrorEvent(this);
                e.errorCode = k.errorCode;
                e.description = k.getMessage();
                eventListener.error(e);
                engine.recordException(k);
            }
            
        }
    }

    /**
     * Lets the listener answer the timestamp request itself: it may fill cb.timestampResponse and
     * set cb.suppressDefault, and both are written back to element 0 of their arrays.
     */
    @Override
    public void fireTimestampRequest(String TSA, String timestampRequest,  String[] timestampResponse,  boolean[] suppressDefault) {
        
        if (eventListener != null) {
            AuthenticodeSignerTimestampRequestEvent cb = new AuthenticodeSignerTimestampRequestEvent(this);
            cb.TSA = TSA;
            cb.timestampRequest = timestampRequest;
            cb.timestampResponse = timestampResponse[0];
            cb.suppressDefault = suppressDefault[0];
            try {
                eventListener.timestampRequest(cb);
            } catch (Throwable t) {
                OperationException k = new OperationException(t, "An unhandled error occurred in the TimestampRequest event handler: " + t.getMessage());
                AuthenticodeSignerErrorEvent e = new AuthenticodeSignerErrorEvent(this);
                e.errorCode = k.errorCode;
                e.description = k.getMessage();
                eventListener.error(e);
                engine.recordException(k);
            }
            timestampResponse[0] = (String) cb.timestampResponse;
            suppressDefault[0] = (boolean) cb.suppressDefault;
            
        }
    }

    /**
     * Each call wraps the handler's list in a new CertificateList, so changes made through the
     * wrapper act on the engine's list rather than on a snapshot.
     */
    public CertificateList getBlockedCertificates() {
        return new CertificateList(this.engine.tlsHandler.blockedCertificates, false);
    }

    public String getClaimedSigningTime() {
        // The stored time is turned into a string by ValueUtils.formatDateTime;
        // setClaimedSigningTime parses the other way.
        return ValueUtils.formatDateTime(this.engine.claimedSigningTime);
    }

    public ExternalCrypto getExternalCrypto() {
        ExternalCryptoData p = this.engine.externalCrypto;
        // Returns null when no external crypto data is set, otherwise a new wrapper around the
        // engine's object each time.
        return p == null ? null : new ExternalCrypto(p);            
    }

    public String getHashAlgorithm() {
        return this.engine.hashAlgorithm;
    }

    public byte[] getInputBytes() {
        // Returns the engine's array reference itself, while setInputBytes stores a clone of the
        // caller's array.
        return this.engine.inputBytes;
    }

    public String getInputFile() {
        return this.engine.inputFile;
    }

    public InputStream getInputStream() {
        return this.engine.inputStream;
    }

    public CRLList getKnownCRLs() {
        return new CRLList(this.engine.tlsHandler.knownCRLs, false);
    }

    public CertificateList getKnownCertificates() {
        return new CertificateList(this.engine.tlsHandler.knownCertificates, false);
    }

    public OCSPResponseList getKnownOCSPs() {
        return new OCSPResponseList(this.engine.tlsHandler.knownOCSPs, false);
    }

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

    public ProxySettings getProxy() {
        ProxySettingsData p = this.engine.tlsHandler.proxy;
        return p == null ? null : new ProxySettings(p);            
    }

    public int getRevocationCheck() {
        return this.engine.tlsHandler.revocationCheck;
    }

    public String getSignatureDescription() {
        return this.engine.signatureDescription;
    }

    public int getSignatureIndex() {
        return this.engine.signatureIndex;
    }

    public String getSignatureURL() {
        return this.engine.signatureURL;
    }

    public SignatureAttributeList getSignedAttributes() {
        return new SignatureAttributeList(this.engine.signedAttributes, false);
    }

    public Certificate getSigningCertificate() {
        CertificateSpec p = this.engine.signingCertificate;
        return p == null ? null : new Certificate(p);
    }

    public CertificateList getSigningChain() {
        // Wraps signingChain itself, not assignedSigningChain, so it reflects the list that
        // setSigningChain fills or clears.
        return new CertificateList(this.engine.signingChain, false);
    }

    public SocketSettings getSocketSettings() {
        NetworkSettings p = this.engine.tlsHandler.socketSettings;
        return p == null ? null : new SocketSettings(p);            
    }

    public int getStatementType() {
        return this.engine.statementType;
    }

    public CertificateList getTLSClientChain() {
        // Wraps assignedTlsClientChain, which setTLSClientChain sets to null after clearing the
        // list.
        return new CertificateList(this.engine.tlsHandler.assignedTlsClientChain, false);
    }

    public CertificateList getTLSServerChain() {
        // Unlike the other certificate list getters, this one passes true as the wrapper's second
        // argument.
        return new CertificateList(this.engine.tlsHandler.tlsServerChain, true);
    }

    public TLSSettings getTLSSettings() {
        SslConfigBase p = this.engine.tlsHandler.tlsSettings;
        return p == null ? null : new TLSSettings(p);            
    }

    public String getTimestampServer() {
        return this.engine.timestampServer;
    }

    public int getTimestampType() {
        return this.engine.timestampType;
    }

    public CertificateList getTrustedCertificates() {
        return new CertificateList(this.engine.tlsHandler.trustedCertificates, false);
    }

    public SignatureAttributeList getUnsignedAttributes() {
        return new SignatureAttributeList(this.engine.unsignedAttributes, false);
    }

    public String getValidationLog() {
        // The log text is kept on the TLS handler, not on the engine.
        return this.engine.tlsHandler.validationLog;
    }

    public boolean isFIPSMode() {
        return this.engine.fipsMode;
    }

    public boolean isIgnoreChainValidationErrors() {
        return this.engine.tlsHandler.ignoreChainValidationErrors;
    }

    public boolean isOfflineMode() {
        return this.engine.tlsHandler.offlineMode;
    }

    public boolean isRemoveExistingSignatures() {
        return this.engine.removeExistingSignatures;
    }

    /**
     * Runs the license gate before delegating, so a reset on a fresh instance can also trigger the
     * evaluation dialog.
     */
    public void reset() throws ClassNotFoundException, ObnoRixException {
        try{ 
            if (!licenseChecked)  {
                checkLicense();
                licenseChecked = true;
                NeoOuterLayerEndpoint.setRtk(runtimeLicenseKey);
            }

            this.engine.reset();
        } catch (OperationException k) {
            throw new ObnoRixException(k);
        }
    }

    public void setBlockedCertificates(CertificateList value) {

            
            // Hands the wrapper's underlying store, or null, to the handler's assign method; the
            // same pattern is used by the known-certificate and trusted-certificate setters.
            this.engine.tlsHandler.assignBlockedCertificates((value == null ? null : (CertificateSpecList)value.getStore() )); 
    }

    public void setClaimedSigningTime(String claimedSigningTime) throws ObnoRixException {
        try{ 
            // The string is parsed by ValueUtils.parseDateTime; a parse failure surfaces as
            // ObnoRixException and leaves the previous value in place.
            this.engine.claimedSigningTime = ValueUtils.parseDateTime(claimedSigningTime);
        } catch (OperationException k) {
            throw new ObnoRixException(k);
        }
    }

    public void setFIPSMode(boolean FIPSMode) throws ObnoRixException {
        try{ 
            this.engine.fipsMode = FIPSMode;
        } catch (OperationException k) {
            throw new ObnoRixException(k);
        }
    }

    public void setIgnoreChainValidationErrors(boolean ignoreChainValidationErrors) throws ObnoRixException {
        try{ 
            this.engine.tlsHandler.ignoreChainValidationErrors = ignoreChainValidationErrors;
        } catch (OperationException k) {
            throw new ObnoRixException(k);
        }
    }

    public void setInputBytes(byte[] inputBytes) throws ObnoRixException {
        try{ 

            
            // The caller's array is cloned before normalizeBytes sees it, so later edits to the
            // caller's array do not reach the engine; null is passed on as null.
            this.engine.inputBytes = ValueUtils.normalizeBytes((byte[]) (inputBytes == null ? null : inputBytes.clone())); 

        } catch (OperationException k) {
            throw new ObnoRixException(k);
        }
    }


    public void setInputFile(String inputFile) throws ObnoRixException {
        try{ 
            this.engine.inputFile = inputFile;
        } catch (OperationException k) {
            throw new ObnoRixException(k);
        }
    }

    public void setInputStream(InputStream inputStream) throws ObnoRixException {
        try{ 
            this.engine.inputStream = inputStream;
        } catch (OperationException k) {
            throw new ObnoRixException(k);
        }
    }

    public void setKnownCRLs(CRLList value) {

            
            // CRL lists expose their store through getBackingList, unlike the certificate lists'
            // getStore.
            this.engine.tlsHandler.assignKnownCRLs((value == null ? null : (CrlStore)value.getBackingList() )); 
    }

    public void setKnownCertificates(CertificateList value) {

            
            this.engine.tlsHandler.assignKnownCertificates((value == null ? null : (CertificateSpecList)value.getStore() )); 
    }

    public void setKnownOCSPs(OCSPResponseList value) {

            
            // OCSP response lists expose their store through getList.
            this.engine.tlsHandler.assignKnownOCSPs((value == null ? null : (OcspResponseList)value.getList() )); 
    }

    public void setOfflineMode(boolean offlineMode) throws ObnoRixException {
        try{ 
            this.engine.tlsHandler.offlineMode = offlineMode;
        } catch (OperationException k) {
            throw new ObnoRixException(k);
        }
    }

    public void setOutputFile(String outputFile) throws ObnoRixException {
        try{ 
            this.engine.outputFile = outputFile;
        } catch (OperationException k) {
            throw new ObnoRixException(k);
        }
    }

    public void setOutputStream(OutputStream outputStream) throws ObnoRixException {
        try{ 
            this.engine.outputStream = outputStream;
        } catch (OperationException k) {
            throw new ObnoRixException(k);
        }
    }

    public void setProfile(String profile) throws ObnoRixException {
        try{ 
            this.engine.profile = profile;
        } catch (OperationException k) {
            throw new ObnoRixException(k);
        }
    }

    public void setRemoveExistingSignatures(boolean removeExistingSignatures) throws ObnoRixException {
        try{ 
            this.engine.removeExistingSignatures = removeExistingSignatures;
        } catch (OperationException k) {
            throw new ObnoRixException(k);
        }
    }

    /**
     * The value is stored unchecked; range checking, if any, is left to the TLS handler.
     */
    public void setRevocationCheck(int revocationCheck) throws ObnoRixException {
        try{ 
            this.engine.tlsHandler.revocationCheck = revocationCheck;
        } catch (OperationException k) {
            throw new ObnoRixException(k);
        }
    }

    public void setSignatureDescription(String signatureDescription) throws ObnoRixException {
        try{ 
            this.engine.signatureDescription = signatureDescription;
        } catch (OperationException k) {
            throw new ObnoRixException(k);
        }
    }

    /**
     * The constructor's default for this field is -1, set through resetSignatureIndex.
     */
    public void setSignatureIndex(int signatureIndex) throws ObnoRixException {
        try{ 
            this.engine.signatureIndex = signatureIndex;
        } catch (OperationException k) {
            throw new ObnoRixException(k);
        }
    }

    public void setSignatureURL(String signatureURL) throws ObnoRixException {
        try{ 
            this.engine.signatureURL = signatureURL;
        } catch (OperationException k) {
            throw new ObnoRixException(k);
        }
    }

    /**
     * Keeps its own copy of the certificate: when the new spec differs by identity from the stored
     * one, the field is cleared and, for a non-null value, a fresh CertificateSpec receives a
     * clone of the handle.
     */
    public void setSigningCertificate(Certificate value) throws ObnoRixException {
        try{ 
            SessionHolder engine = this.engine;
            CertificateSpec data = (value == null ? null : value.getData() );
            // An identity comparison: passing the very spec that is already stored does nothing,
            // while an equal but distinct spec is copied again.
            if (engine.signingCertificate != data) {
                // Cleared first so that a null argument leaves the field null.
                engine.signingCertificate = null;
                if (data != null) {
                    // keep a private copy of the certificate
                    CertificateSpec copy = engine.signingCertificate = new CertificateSpec();
                    // The copy is already stored in the field before this clone runs, so if the
                    // clone throws, the field holds the new, unfilled CertificateSpec.
                    data.handle.clone(copy.handle, true);
                }
            }
        } catch (OperationException k) {
            throw new ObnoRixException(k);
        }
    }

    /**
     * Copies the given store into the engine's own signingChain and marks it as assigned, or
     * clears that list when value is null.
     */
    public void setSigningChain(CertificateList value) {

            SessionHolder engine = this.engine;
            CertificateSpecList store = (value == null ? null : (CertificateSpecList)value.getStore() );
            // assignedSigningChain only ever points at the engine's own list or is null, so an
            // external store never matches here. For example, calling twice with the same external
            // store copies it in both times, while calling with null twice clears only once.
            if (store != engine.assignedSigningChain) {
                if (store != null) {
                    engine.signingChain.assign(store);
                    engine.assignedSigningChain = engine.signingChain;
                } else {
                    LockableList chain = engine.signingChain;
                    chain.clear();
                    // resetState runs after the clear to also reset the list's state, not just its
                    // contents.
                    chain.resetState();
                    engine.assignedSigningChain = null;
                }
            }
    }

    /**
     * Same scheme as setSigningChain, applied to the TLS handler's client chain and its assigned
     * marker.
     */
    public void setTLSClientChain(CertificateList value) {

            SessionHolder engine = this.engine;
            CertificateSpecList store = (value == null ? null : (CertificateSpecList)value.getStore() );
            TlsEventHandler handler = engine.tlsHandler;
            if (store != handler.assignedTlsClientChain) {
                if (store != null) {
                    handler.tlsClientChain.assign(store);
                    handler.assignedTlsClientChain = handler.tlsClientChain;
                } else {
                    LockableList chain = handler.tlsClientChain;
                    chain.clear();
                    chain.resetState();
                    handler.assignedTlsClientChain = null;
                }
            }
    }

    public void setTimestampServer(String timestampServer) throws ObnoRixException {
        try{ 
            this.engine.timestampServer = timestampServer;
        } catch (OperationException k) {
            throw new ObnoRixException(k);
        }
    }

    public void setTrustedCertificates(CertificateList value) {

            
            // Trusted certificates go through the handler's own assign method, with the store or
            // null.
            this.engine.tlsHandler.assignTrustedCertificates((value == null ? null : (CertificateSpecList)value.getStore() )); 
    }


    /**
     * A stub behind the license gate: ValueUtils.notSupported ends the call, and
     * OperationException is rethrown unchecked as ObnoRixException through sneakyThrow.
     */
    public String signAsyncBegin() {
        try{ 
            if (!licenseChecked)  {
                checkLicense();
                licenseChecked = true;
                NeoOuterLayerEndpoint.setRtk(runtimeLicenseKey);
            }
            
            ValueUtils.notSupported();
            throw null; // not reached
        } catch (OperationException k) {
            throw sneakyThrow(new ObnoRixException(k));
        }
    }

    /**
     * Same stub pattern; SignedData is not read.
     */
    public void signAsyncEnd(String SignedData) {
        try{ 
            if (!licenseChecked)  {
                checkLicense();
                licenseChecked = true;
                NeoOuterLayerEndpoint.setRtk(runtimeLicenseKey);
            }
            
            ValueUtils.notSupported();
            throw null; // not reached
        } catch (OperationException k) {
            throw sneakyThrow(new ObnoRixException(k));
        }
    }

    /**
     * Same stub pattern as the other asynchronous and external signing entry points.
     */
    public void signExternal() {
        try{ 
            if (!licenseChecked)  {
                checkLicense();
                licenseChecked = true;
                NeoOuterLayerEndpoint.setRtk(runtimeLicenseKey);
            }
            
            ValueUtils.notSupported();
            throw null; // not reached
        } catch (OperationException k) {
            throw sneakyThrow(new ObnoRixException(k));
        }
    }


    //Constructor receives context for showing evaluation watermark if license key not installed
    private Context context;
    /**
     * Passes a null key, so only a later setRuntimeLicense or getRuntimeLicense call can supply
     * one.
     */
    public AuthenticodeSigner(Context context)
    {
        this(context, null);
    }

    //show a watermark when an evaluation version of the component is used
    private void showEvaluationMessage(final String message)
    {
        // A Looper is needed both for the Handler below and to show the dialog; when the thread
        // has none, this method creates one and later runs it until the dialog is dismissed.
        boolean needsLooper = (Looper.myLooper() == null);
        // Copied into a final local so the anonymous click listener can read it.
        final boolean _finalNeedsLooper = needsLooper;

        if (needsLooper)
            Looper.prepare();

        // Uses the Context stored by the constructor; checkLicense only gets here when that
        // Context is non-null.
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // Binds to the current thread's Looper, which is why Looper.prepare must run before this
        // line on a thread without one.
        final Handler handler = new Handler();

        final DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, final int which)
            {
                // Only a Looper this method prepared is quit, so OK ends the Looper.loop call
                // below; a Looper the thread already had keeps running.
                if (_finalNeedsLooper)
                    Looper.myLooper().quit();
            }
        };

        builder.setMessage(message)
                .setCancelable(false)
                .setPositiveButton("OK", listener);

        if (needsLooper) {
            // The show call is posted so that it runs inside the loop started next, not before it
            // exists.
            handler.post(
                    new Runnable() {
                        @Override
                        public void run() {
                            builder.show();
                        }
                    });

            // Blocks here until the OK listener quits the Looper, which makes the license check
            // wait for the user.
            Looper.loop();
            Log.d("SSL", "Out of looper!");
        }
        else
        {
            // On a thread that already has a Looper, the dialog is shown and the method returns
            // without waiting for OK.
            builder.show();
        }
    }

    /**
     * A null key leaves the field unset rather than overwriting it.
     */
    public AuthenticodeSigner(Context context, String runtimeLicenseKey) {
        if (runtimeLicenseKey != null)
            this.runtimeLicenseKey = runtimeLicenseKey;

        this.context = context;

        // The endpoint is connected and given the key, which may be null, before the engine
        // exists.
        NeoOuterLayerEndpoint.connectToSupercore();
        NeoOuterLayerEndpoint.setRtk(this.runtimeLicenseKey);

        try {
            // Any Exception from loading the native library is ignored, so construction continues;
            // Errors such as UnsatisfiedLinkError are not Exceptions and still propagate.
            JNIExtractor.loadLib();
        } catch (Exception e) {}
        try {
            // The lock must exist before the engine, which receives it together with this instance
            // as its event sink and Supercore listener.
            this.lock = new Object();
            this.engine = new SessionHolder(this, this.lock);
            // Default settings for a fresh signer follow; an OperationException from any of them
            // is swallowed, leaving the remaining defaults unapplied while engine is still usable.
            this.engine.resetSigningTime("");
            this.engine.clearState();
            // The hash algorithm defaults to SHA256 until setHashAlgorithm changes it.
            this.engine.setHashAlgorithm("SHA256");
            this.engine.setSignatureFlag(false);
            this.engine.clearInputFileName("");
            this.engine.setTimestampFlag(false);
            this.engine.clearOutputFileName("");
            this.engine.clearDescription("");
            this.engine.clearRemoveExistingSignatures(false);
            this.engine.setFormatFlag(1);
            this.engine.clearProgramName("");
            this.engine.resetSignatureIndex(-1);
            this.engine.clearProgramUrl("");
            // The statement type starts as actLegacy.
            this.engine.setStatementType(actLegacy);
            this.engine.clearTimestampServer("");
            this.engine.setTimestampType(2);
        }
        catch (OperationException  k) {
        };
    }

    /**
     * Without a Context, a failed license check is always rethrown, because no evaluation dialog
     * can be shown.
     */
    public AuthenticodeSigner(String runtimeLicenseKey) {
        this(null, runtimeLicenseKey);
    }

    /**
     * Plain int codes grouped by prefix; the setters in this class store them without any range
     * check.
     */
    public static final int acsUnknown = 0;
    public static final int acsIndividual = 1;
    public static final int acsCommercial = 2;
    public static final int actUnknown = 0;
    public static final int actLegacy = 1;
    public static final int actTrusted = 2;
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
     * Synchronized on this instance, but the fire methods read the field without locking.
     */
    public synchronized  void addAuthenticodeSignerEventListener(AuthenticodeSignerEventListener listener) {
        this.eventListener = listener;
    }

    /**
     * Hands the configuration string to the engine after the license gate and returns the engine's
     * reply.
     */
    public String config(String configurationString) throws ObnoRixException {
        try {
            if (!licenseChecked)  {
                checkLicense();
                licenseChecked = true;
                NeoOuterLayerEndpoint.setRtk(runtimeLicenseKey);
            }

            String res = this.engine.applyConfig(configurationString);
            return res;
        } catch (OperationException k) {
            throw new ObnoRixException(k);
        }
    }

    public void dispose() throws ObnoRixException {
        // the engine holds nothing that needs to be released
    }

    /**
     * Runs the named action with its parameters on the engine after the license gate and returns
     * its result string.
     */
    public String doAction(String actionID, String actionParams) throws ObnoRixException {
        try {
            if (!licenseChecked)  {
                checkLicense();
                licenseChecked = true;
                NeoOuterLayerEndpoint.setRtk(runtimeLicenseKey);
            }

            String res = this.engine.executeCommand(actionID, actionParams);
            return res;
        } catch (OperationException k) {
            throw new ObnoRixException(k);
        }
    }

    /**
     * dispose runs first, and super.finalize runs even if dispose throws.
     */
    @Override
    public void finalize() throws Throwable {
        try {
            this.dispose();
        } finally {
            super.finalize();
        }
    }

    public String getAbout() {
        return AboutPropertyEditor.getAboutText();
    }

    /**
     * Returns a non-empty stored key as is; otherwise it asks LicenseChecker for a machine key
     * with the same product code used by checkLicense. A failed lookup is ignored and yields the
     * empty string, and the result is never null.
     */
    public String getRuntimeLicense() {
        if (this.runtimeLicenseKey != null && this.runtimeLicenseKey.length() > 0)
            return this.runtimeLicenseKey;

        try {
            this.runtimeLicenseKey = LicenseChecker.checkMachineKey(
                    218,
                    AuthenticodeSigner.class, new int[1]);
        } catch (Exception e) {}
        // Only a found key is pushed to the endpoint; a failed lookup leaves the endpoint's key
        // unchanged.
        if (this.runtimeLicenseKey != null)
            NeoOuterLayerEndpoint.setRtk(this.runtimeLicenseKey);

        return this.runtimeLicenseKey == null ? "" : this.runtimeLicenseKey;
    }

    /**
     * Clears the slot whatever listener is passed, including one that was never added.
     */
    public synchronized void removeAuthenticodeSignerEventListener(AuthenticodeSignerEventListener listener) {
        this.eventListener = null;
    }

    /**
     * Does nothing; the about text comes only from AboutPropertyEditor.
     */
    public void setAbout(String value) {
    }

    /**
     * Goes through the engine's setter method rather than assigning a field, as the constructor
     * does for its SHA256 default.
     */
    public void setHashAlgorithm(String hashAlgorithm) throws ObnoRixException {
        try {
            this.engine.setHashAlgorithm(hashAlgorithm);
        } catch (OperationException k) {
            throw new ObnoRixException(k);
        }
    }

    /**
     * A null or empty key is ignored. The key "-" is non-empty, so it is first stored and pushed,
     * then the second check clears the field and sends an empty key to the endpoint.
     */
    public void setRuntimeLicense(String runtimeLicenseKey) {
        if (runtimeLicenseKey != null && runtimeLicenseKey.length() > 0)
        {
            this.runtimeLicenseKey = runtimeLicenseKey;
            NeoOuterLayerEndpoint.setRtk(this.runtimeLicenseKey);
        }

        if ("-".equals(runtimeLicenseKey))
        {
            this.runtimeLicenseKey = null;
            NeoOuterLayerEndpoint.setRtk("");
        }
    }

    public void setStatementType(int statementType) throws ObnoRixException {
        try {
            this.engine.setStatementType(statementType);
        } catch (OperationException k) {
            throw new ObnoRixException(k);
        }
    }

    public void setTimestampType(int timestampType) throws ObnoRixException {
        try {
            this.engine.setTimestampType(timestampType);
        } catch (OperationException k) {
            throw new ObnoRixException(k);
        }
    }

    /**
     * Signs through the engine after the license gate; input and output come from whatever input
     * and output properties were set before this call.
     */
    public void sign() throws ObnoRixException {
        try {
            if (!licenseChecked)  {
                checkLicense();
                licenseChecked = true;
                NeoOuterLayerEndpoint.setRtk(runtimeLicenseKey);
            }

            this.engine.signFile();
        } catch (OperationException k) {
            throw new ObnoRixException(k);
        }
    }

    /**
     * Asks the engine to timestamp the signature after the license gate, using the timestamp
     * server and type already set.
     */
    public void timestamp() throws ObnoRixException {
        try {
            if (!licenseChecked)  {
                checkLicense();
                licenseChecked = true;
                NeoOuterLayerEndpoint.setRtk(runtimeLicenseKey);
            }

            this.engine.timestampSignature();
        } catch (OperationException k) {
            throw new ObnoRixException(k);
        }
    }

    /**
     * Has the engine write the current unsigned attribute list, as filled by addAttribute, after
     * the license gate.
     */
    public void update() throws ObnoRixException {
        try {
            if (!licenseChecked)  {
                checkLicense();
                licenseChecked = true;
                NeoOuterLayerEndpoint.setRtk(runtimeLicenseKey);
            }

            this.engine.updateUnsignedAttributes();
        } catch (OperationException k) {
            throw new ObnoRixException(k);
        }
    }

    // throws a checked exception from a method that does not declare it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // T is inferred as RuntimeException at each call site, so the compiler accepts the checked
        // exception, and the erased cast does nothing at run time. The RuntimeException return
        // type lets callers write throw sneakyThrow(...), but the method never returns.
        throw (T) thrown;
    }
}
