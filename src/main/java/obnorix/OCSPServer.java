/*
 * Wraps an OcspHttpServer core in a public component API. Property getters and setters forward to
 * core fields or to its server object, and core OperationExceptions are rethrown as
 * ObnoRixException. The constructor builds the core with a private lock object, applies defaults
 * (port 80, endpoint "/", update period 86400 seconds, auth types 0) and pumps pending events
 * once. The core reports activity through the fire* callbacks, which copy arguments into an event
 * object, call the single registered listener and copy writable fields back into the one-element
 * arrays the core passed in. The runtime methods other than dispose and the license accessors run
 * a one-time license check before their first forwarded call, and that check can show a blocking
 * dialog when a Context was supplied.
 */
package obnorix;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.Serializable;

import app.signing.CertificateSpecList;
import app.signing.CertificateSpec;
import app.signing.ConnectionSettings;
import app.signing.LicenseChecker;
import app.signing.NetworkSettings;
import app.signing.OcspHttpServer;
import app.signing.OperationException;
import app.signing.ExternalCryptoData;
import app.signing.CertStatusList;
import app.signing.ServerEventListener;
import app.signing.SslServerConfigurer;
import app.signing.SupercoreListener;
import app.signing.UserCollection;
import app.signing.ValueUtils;

/**
 * Implements ServerEventListener and SupercoreListener so the core, which receives this instance
 * in its constructor, can call back into the fire* methods. The fields marked transient are
 * dropped on serialization.
 */
public class OCSPServer implements Serializable, ServerEventListener, SupercoreListener {
    /**
     * Used only to build the evaluation dialog. checkLicense sets it to null in its finally block
     * whatever the outcome, so a dialog can be shown at most once per instance.
     */
    private Context context;
    
    
    private transient String runtimeKeyCache = null;

    /**
     * Created in the constructor. Every accessor dereferences it without a null check, and only
     * dispose tests it.
     */
    private OcspHttpServer core = null;
    /**
     * A fresh object handed to the core constructor. This class never synchronizes on it itself.
     */
    private Object lock = null;
    /**
     * The single listener slot. Because it is transient, a deserialized instance has no listener,
     * and every fire* method does nothing until one is added.
     */
    private transient OCSPServerEventListener eventListener = null;
    /**
     * The key given to LicenseChecker.checkRuntimeKey. Each time it changes it is also pushed to
     * NeoOuterLayerEndpoint.setRtk.
     */
    private String runtimeLicense;

    //Methods
    public OCSPServer() {
        // With no context and no license, a failed license check later rethrows instead of showing
        // the evaluation dialog.
        this(null, null);
    }

    /**
     * Set once a check returns normally or falls back to the dialog. If checkLicense throws, the
     * flag stays false, so the next runtime call checks again, and by then the context is already
     * null.
     */
    private boolean licenseChecked = false;

    /**
     * Any RuntimeException from the key check either propagates to the caller or is turned into an
     * evaluation dialog. The finally block drops the context in every case.
     */
    private void checkLicense() {
        try {
            LicenseChecker.checkRuntimeKey(915, OCSPServer.class, runtimeLicense);
        } catch(RuntimeException ex) {
            Log.e("ObnoRix 2024", ex.getMessage());
            // The check rethrows when there is no context to show a dialog on, or when the message
            // contains either of the two listed code markers. Any other failure falls through to
            // the dialog.
            if(context == null || ex.getMessage().contains("code: N") || ex.getMessage().contains("code: O"))
                throw ex;
            // On a thread without a looper this call blocks until the user presses OK. On a looper
            // thread it returns as soon as the dialog is shown.
            showEvaluationDialog("ObnoRix 2024 (OCSPServer component).\r\nThis application uses an evaluation version of the component. You may test it for a period of 30 days as specified in the Licensing Agreement.  Further use requires a license.  For more information, please visit www.nsoftware.com.");
            // The flag is set here as well as by the callers, because this early return skips
            // nothing else.
            licenseChecked = true;
            return;
        } finally {
            // No longer needed
            context = null;
        }
    }

    //Property accessors
    public String getAbout() { return AboutPropertyEditor.getAboutText(); }

    /**
     * The value is ignored, so About stays read-only even though a setter exists.
     */
    public void setAbout(String value) { }

    /**
     * Auth types default to 0, set by the constructor.
     */
    public int getAuthTypes() { return core.getAuthTypes(); }

    public void setAuthTypes(int value) throws ObnoRixException { try { core.setAuthTypes(value); } catch (OperationException e) { throw new ObnoRixException(e); } }

    /**
     * The realm lives in the core's authSettings object, not on the core itself.
     */
    public String getAuthRealm() { return (core.authSettings.getAuthRealm()); }

    public void setAuthRealm(String value) throws ObnoRixException { try { core.authSettings.setAuthRealm(value); } catch (OperationException e) { throw new ObnoRixException(e); } }

    /**
     * This reflects the state of the core's server object, which start and stop change.
     */
    public boolean isActive() { return (core.server.getActive()); }

    /**
     * Each call builds a new CRLEntryInfoList around the core's current reference, passing false
     * as the second argument. If the reference is null, the wrapper receives null.
     */
    public CRLEntryInfoList getBadEntries() { return (new CRLEntryInfoList(core.currentResponsesRef, false)); }

    /**
     * The core keeps an owned list (currentResponses) and a reference (currentResponsesRef) that
     * either points at the owned list or is null. If the value's backing list is already the
     * referenced one, nothing happens.
     */
    public void setBadEntries(CRLEntryInfoList value) {
        CertStatusList list = value != null ? (CertStatusList) value.getBackingList() : null;
        if (list != core.currentResponsesRef) {
            CertStatusList own = core.currentResponses;
            // Passing the owned list itself while the reference is null also changes nothing, and
            // the reference stays null.
            if (list != own) {
                if (list != null) {
                    // The contents are copied into the owned list with assign rather than adopting
                    // the caller's list. The reference then points back at the owned list.
                    own.assign(list);
                    core.currentResponsesRef = core.currentResponses;
                } else {
                    // Null empties the owned list with clear and then reset, and nulls the
                    // reference. The getter then wraps null.
                    own.clear();
                    own.reset();
                    core.currentResponsesRef = null;
                }
            }
        }
    }

    /**
     * This is read from the core's server, separately from the configured Port value.
     */
    public int getBoundPort() { return (core.server.getBoundPort()); }

    /**
     * Returns null when no CA entry is set. Otherwise it wraps the core's entry in a new
     * Certificate.
     */
    public Certificate getCACertificate() { CertificateSpec cer = core.caCertEntry; return cer != null ? new Certificate(cer) : null; }

    /**
     * The entry is set to null before copying, so if the clone throws, no CA certificate remains
     * set. A null value clears the entry but leaves caKeyBlob as it was.
     */
    public void setCACertificate(Certificate value) throws ObnoRixException {
        try {
            CertificateSpec source = value != null ? value.getData() : null;
            core.caCertEntry = null;
            if (source != null) {
                core.caCertEntry = new CertificateSpec();
                // This clones the source certificate into the fresh entry's certificate, passing
                // true, instead of keeping the caller's CertificateSpec.
                source.certificate.clone(core.caCertEntry.certificate, true);
                CertificateSpec cer = core.caCertEntry;
                int type = cer.type;
                // Cache the CA public key from whichever source the entry holds
                core.caKeyBlob = type == 1 ? cer.certificate.getPublicKeyBlob() : type == 2 ? cer.key.getPublicKeyBlob() : ValueUtils.resizeBytes(0, (byte[]) null);
            }
        } catch (OperationException e) { throw new ObnoRixException(e); }
    }

    /**
     * The endpoint is stored as the core's responderPath, which the constructor sets to "/".
     */
    public String getEndpoint() { return (core.responderPath); }

    public void setEndpoint(String value) throws ObnoRixException { try { core.responderPath = value; } catch (OperationException e) { throw new ObnoRixException(e); } }

    /**
     * Returns null when the core has no external crypto data. Otherwise it wraps that data in a
     * new ExternalCrypto.
     */
    public ExternalCrypto getExternalCrypto() { ExternalCryptoData crypto = core.externalCrypto; return crypto != null ? new ExternalCrypto(crypto) : null; }

    /**
     * Reads the previousResponses pair, following the same wrapper rule as getBadEntries.
     */
    public CRLEntryInfoList getGoodEntries() { return (new CRLEntryInfoList(core.previousResponsesRef, false)); }

    /**
     * Uses the same owned-list and reference rules as setBadEntries, applied to previousResponses
     * and previousResponsesRef.
     */
    public void setGoodEntries(CRLEntryInfoList value) {
        CertStatusList list = value != null ? (CertStatusList) value.getBackingList() : null;
        if (list != core.previousResponsesRef) {
            CertStatusList own = core.previousResponses;
            if (list != own) {
                if (list != null) {
                    own.assign(list);
                    core.previousResponsesRef = core.previousResponses;
                } else {
                    own.clear();
                    own.reset();
                    core.previousResponsesRef = null;
                }
            }
        }
    }

    /**
     * The host is read from the core's server. The constructor sets it to an empty string.
     */
    public String getHost() { return (core.server.getHost()); }

    public void setHost(String value) throws ObnoRixException { try { core.server.setHost(value); } catch (OperationException e) { throw new ObnoRixException(e); } }

    /**
     * This is a plain core field. Setting it only assigns the value, with no other step.
     */
    public boolean isFIPSMode() { return core.fipsMode; }

    public void setFIPSMode(boolean value) throws ObnoRixException { try { core.fipsMode = value; } catch (OperationException e) { throw new ObnoRixException(e); } }

    /**
     * Wraps primaryStoreRef, passing false, in a new CertificateList on each call.
     */
    public CertificateList getPinnedCerts() { return (new CertificateList(core.primaryStoreRef, false)); }

    /**
     * Follows the same owned-store and reference rules as setBadEntries, but for a
     * CertificateSpecList taken from getStore.
     */
    public void setPinnedCerts(CertificateList value) {
        CertificateSpecList store = value != null ? (CertificateSpecList) value.getStore() : null;
        if (store != core.primaryStoreRef) {
            CertificateSpecList own = core.primaryStore;
            if (store != own) {
                if (store != null) {
                    own.assign(store);
                    core.primaryStoreRef = core.primaryStore;
                } else {
                    own.clear();
                    own.reset();
                    core.primaryStoreRef = null;
                }
            }
        }
    }

    /**
     * Returns null when the core has no pinned client. Otherwise it wraps the core's
     * ConnectionSettings in a new TLSConnectionInfo.
     */
    public TLSConnectionInfo getPinnedClient() { ConnectionSettings cltsession = core.pinnedClient; return cltsession != null ? new TLSConnectionInfo(cltsession) : null; }

    /**
     * Of the list getters here, this is the only one that passes true as the wrapper's second
     * argument.
     */
    public CertificateList getPinnedClientChain() { return (new CertificateList(core.pinnedClientChain, true)); }

    /**
     * This is the configured port. The constructor sets it to 80.
     */
    public int getPort() { return (core.server.getPort()); }

    public void setPort(int value) throws ObnoRixException { try { core.server.setPort(value); } catch (OperationException e) { throw new ObnoRixException(e); } }

    /**
     * The lower bound of the port range defaults to 0.
     */
    public int getPortRangeFrom() { return (core.server.getPortRangeFrom()); }

    public void setPortRangeFrom(int value) throws ObnoRixException { try { core.server.setPortRangeFrom(value); } catch (OperationException e) { throw new ObnoRixException(e); } }

    /**
     * The upper bound of the port range also defaults to 0.
     */
    public int getPortRangeTo() { return (core.server.getPortRangeTo()); }

    public void setPortRangeTo(int value) throws ObnoRixException { try { core.server.setPortRangeTo(value); } catch (OperationException e) { throw new ObnoRixException(e); } }

    /**
     * Returns null when unset. Otherwise it wraps the core's signing entry in a new Certificate.
     */
    public Certificate getSigningCertificate() { CertificateSpec cer = core.signingCertEntry; return cer != null ? new Certificate(cer) : null; }

    /**
     * Works like setCACertificate, clearing the entry first and then cloning into a fresh entry,
     * but caches no public key blob.
     */
    public void setSigningCertificate(Certificate value) throws ObnoRixException {
        try {
            CertificateSpec source = value != null ? value.getData() : null;
            core.signingCertEntry = null;
            if (source != null) {
                core.signingCertEntry = new CertificateSpec();
                source.certificate.clone(core.signingCertEntry.certificate, true);
            }
        } catch (OperationException e) { throw new ObnoRixException(e); }
    }

    /**
     * Returns null when the core has no socket settings. Otherwise it wraps the NetworkSettings in
     * a new SocketSettings.
     */
    public SocketSettings getSocketSettings() { NetworkSettings simpleFirewall = core.socketSettings; return simpleFirewall != null ? new SocketSettings(simpleFirewall) : null; }

    public CertificateList getTLSServerChain() { return (new CertificateList(core.tlsServerChain, false)); }

    /**
     * Unlike the other list setters, this hands the store, or null, straight to
     * core.setTLSServerChain.
     */
    public void setTLSServerChain(CertificateList value) { core.setTLSServerChain(value != null ? (CertificateSpecList) value.getStore() : null); }

    public TLSSettings getTLSSettings() { SslServerConfigurer sslServerConfig = core.tlsSettings; return sslServerConfig != null ? new TLSSettings(sslServerConfig) : null; }

    /**
     * The period is held in seconds as validitySeconds. The constructor default of 86400 is 24
     * hours.
     */
    public int getUpdatePeriod() { return core.validitySeconds; }

    public void setUpdatePeriod(int value) throws ObnoRixException { try { core.validitySeconds = value; } catch (OperationException e) { throw new ObnoRixException(e); } }

    public UserAccountList getUsers() { return (new UserAccountList(core.users, false)); }

    /**
     * Hands the list, or null, straight to core.setUsers.
     */
    public void setUsers(UserAccountList value) { core.setUsers(value != null ? (UserCollection) value.getList() : null); }

    /**
     * The website name is stored as the core server's common name.
     */
    public String getWebsiteName() { return (core.server.getCommonName()); }

    public void setWebsiteName(String value) throws ObnoRixException { try { core.server.setCommonName(value); } catch (OperationException e) { throw new ObnoRixException(e); } }

    //Events
    public synchronized void addOCSPServerEventListener(OCSPServerEventListener listener) {
        // Holds only one listener, so adding a second one replaces the first.
        if(eventListener != listener)
            eventListener = listener;
    }
    public synchronized void removeOCSPServerEventListener(OCSPServerEventListener listener) {
        // Clears the slot whatever argument is passed, including a listener that was never added.
        eventListener = null;
    }

    @Override
    public void fireAccept(String remoteAddress, int remotePort, boolean[] accept) {
        if(eventListener != null) {
            OCSPServerAcceptEvent e = new OCSPServerAcceptEvent(this);
            e.remoteAddress = remoteAddress;
            e.remotePort = remotePort;
            e.accept = accept[0];
            try {
                eventListener.accept(e);
            } catch(Throwable t) {
                OperationException ex = new OperationException(t, "An unhandled error occurred in the Accept event handler: " + t.getMessage());
                OCSPServerErrorEvent errorEvent = new OCSPServerErrorEvent(this);
                errorEvent.errorCode = ex.code;
                errorEvent.description = ex.getMessage();
                eventListener.error(errorEvent);
                core.reportError(ex);
            }
            // Runs even after a handler failure, so changes the handler made before throwing are
            // kept.
            accept[0] = e.accept;
        }
    }

    @Override
    public void fireAuthAttempt(long connectionID, String HTTPMethod, String URI, String authMethod, String username, String password, boolean[] allow) {
        if(eventListener != null) {
            OCSPServerAuthAttemptEvent e = new OCSPServerAuthAttemptEvent(this);
            e.connectionID = connectionID;
            e.HTTPMethod = HTTPMethod;
            e.URI = URI;
            e.authMethod = authMethod;
            e.username = username;
            e.password = password;
            e.allow = allow[0];
            try {
                eventListener.authAttempt(e);
            } catch(Throwable t) {
                OperationException ex = new OperationException(t, "An unhandled error occurred in the AuthAttempt event handler: " + t.getMessage());
                OCSPServerErrorEvent errorEvent = new OCSPServerErrorEvent(this);
                errorEvent.errorCode = ex.code;
                errorEvent.description = ex.getMessage();
                eventListener.error(errorEvent);
                core.reportError(ex);
            }
            // Writes the handler's decision back to the core.
            allow[0] = e.allow;
        }
    }

    @Override
    public void fireConnect(long connectionID, String remoteAddress, int remotePort) {
        if(eventListener != null) {
            OCSPServerConnectEvent e = new OCSPServerConnectEvent(this);
            e.connectionID = connectionID;
            e.remoteAddress = remoteAddress;
            e.remotePort = remotePort;
            try {
                eventListener.connect(e);
            } catch(Throwable t) {
                OperationException ex = new OperationException(t, "An unhandled error occurred in the Connect event handler: " + t.getMessage());
                OCSPServerErrorEvent errorEvent = new OCSPServerErrorEvent(this);
                errorEvent.errorCode = ex.code;
                errorEvent.description = ex.getMessage();
                eventListener.error(errorEvent);
                core.reportError(ex);
            }
        }
    }

    @Override
    public void fireDisconnect(final long connectionID) {
        if(eventListener != null) {
            OCSPServerDisconnectEvent e = new OCSPServerDisconnectEvent(this);
            e.connectionID = connectionID;
            try {
                eventListener.disconnect(e);
            } catch(Throwable t) {
                OperationException ex = new OperationException(t, "An unhandled error occurred in the Disconnect event handler: " + t.getMessage());
                OCSPServerErrorEvent errorEvent = new OCSPServerErrorEvent(this);
                errorEvent.errorCode = ex.code;
                errorEvent.description = ex.getMessage();
                eventListener.error(errorEvent);
                core.reportError(ex);
            }
        }
    }

    @Override
    public void fireError(long connectionId, int errorCode, boolean fatal, boolean remote, String description) {
        if(eventListener != null) {
            OCSPServerErrorEvent e = new OCSPServerErrorEvent(this);
            e.connectionId = connectionId;
            e.errorCode = errorCode;
            e.fatal = fatal;
            e.remote = remote;
            e.description = description;
            try {
                eventListener.error(e);
            } catch(Throwable t) {
                // A failure inside the error handler goes only to core.reportError, because
                // calling the error handler again would re-enter the handler that just failed.
                OperationException ex = new OperationException(t, "An unhandled error occurred in the Error event handler: " + t.getMessage());
                core.reportError(ex);
            }
        }
    }

    /**
     * signedData is the in/out slot. The handler is expected to fill it, and its value is copied
     * back even if the handler threw.
     */
    public void fireExternalSign(long connectionID, String operationId, String hashAlgorithm, String pars, String data, String[] signedData) {
        if(eventListener != null) {
            OCSPServerExternalSignEvent e = new OCSPServerExternalSignEvent(this);
            e.connectionID = connectionID;
            e.operationId = operationId;
            e.hashAlgorithm = hashAlgorithm;
            e.pars = pars;
            e.data = data;
            e.signedData = signedData[0];
            try {
                eventListener.externalSign(e);
            } catch(Throwable t) {
                OperationException ex = new OperationException(t, "An unhandled error occurred in the ExternalSign event handler: " + t.getMessage());
                OCSPServerErrorEvent errorEvent = new OCSPServerErrorEvent(this);
                errorEvent.errorCode = ex.code;
                errorEvent.description = ex.getMessage();
                eventListener.error(errorEvent);
                core.reportError(ex);
            }
            signedData[0] = e.signedData;
        }
    }

    @Override
    public void fireNotification(String eventID, String eventParam) {
        if(eventListener != null) {
            OCSPServerNotificationEvent e = new OCSPServerNotificationEvent(this);
            e.eventID = eventID;
            e.eventParam = eventParam;
            try {
                eventListener.notification(e);
            } catch(Throwable t) {
                OperationException ex = new OperationException(t, "An unhandled error occurred in the Notification event handler: " + t.getMessage());
                OCSPServerErrorEvent errorEvent = new OCSPServerErrorEvent(this);
                errorEvent.errorCode = ex.code;
                errorEvent.description = ex.getMessage();
                eventListener.error(errorEvent);
                core.reportError(ex);
            }
        }
    }

    @Override
    public void fireStatusRequest(long connectionId, String hashAlgorithm, byte[] issuerNameHash, byte[] issuerKeyHash, byte[] certificateSerial, int[] certStatus, int[] reason, String[] revocationTime, String[] thisUpdate, String[] nextUpdate) {
        if(eventListener != null) {
            OCSPServerStatusRequestEvent e = new OCSPServerStatusRequestEvent(this);
            e.connectionId = connectionId;
            e.hashAlgorithm = hashAlgorithm;
            e.issuerNameHash = issuerNameHash;
            e.issuerKeyHash = issuerKeyHash;
            e.certificateSerial = certificateSerial;
            e.certStatus = certStatus[0];
            e.reason = reason[0];
            e.revocationTime = revocationTime[0];
            e.thisUpdate = thisUpdate[0];
            e.nextUpdate = nextUpdate[0];
            try {
                eventListener.statusRequest(e);
            } catch(Throwable t) {
                OperationException ex = new OperationException(t, "An unhandled error occurred in the StatusRequest event handler: " + t.getMessage());
                OCSPServerErrorEvent errorEvent = new OCSPServerErrorEvent(this);
                errorEvent.errorCode = ex.code;
                errorEvent.description = ex.getMessage();
                eventListener.error(errorEvent);
                core.reportError(ex);
            }
            // All five answers are copied back after the handler returns or fails. A handler that
            // sets only certStatus leaves the others at the core's starting values.
            certStatus[0] = e.certStatus;
            reason[0] = e.reason;
            revocationTime[0] = e.revocationTime;
            thisUpdate[0] = e.thisUpdate;
            nextUpdate[0] = e.nextUpdate;
        }
    }

    @Override
    public void fireSupercoreIntercept(int opId, String id, Object obj) {
        if(eventListener != null) {
            OCSPServerSupercoreInterceptEvent e = new OCSPServerSupercoreInterceptEvent(this);
            e.opId = opId;
            e.id = id;
            e.obj = obj;
            try {
                eventListener.supercoreIntercept(e);
            } catch(Throwable t) {
                OperationException ex = new OperationException(t, "An unhandled error occurred in the SupercoreIntercept event handler: " + t.getMessage());
                OCSPServerErrorEvent errorEvent = new OCSPServerErrorEvent(this);
                errorEvent.errorCode = ex.code;
                errorEvent.description = ex.getMessage();
                eventListener.error(errorEvent);
                core.reportError(ex);
            }
        }
    }

    @Override
    public void fireTLSCertValidate(long connectionID, boolean[] accept) {
        if(eventListener != null) {
            OCSPServerTLSCertValidateEvent e = new OCSPServerTLSCertValidateEvent(this);
            e.connectionID = connectionID;
            e.accept = accept[0];
            try {
                eventListener.TLSCertValidate(e);
            } catch(Throwable t) {
                OperationException ex = new OperationException(t, "An unhandled error occurred in the TLSCertValidate event handler: " + t.getMessage());
                OCSPServerErrorEvent errorEvent = new OCSPServerErrorEvent(this);
                errorEvent.errorCode = ex.code;
                errorEvent.description = ex.getMessage();
                eventListener.error(errorEvent);
                core.reportError(ex);
            }
            accept[0] = e.accept;
        }
    }

    @Override
    public void fireTLSEstablished(long connectionID) {
        if(eventListener != null) {
            OCSPServerTLSEstablishedEvent e = new OCSPServerTLSEstablishedEvent(this);
            e.connectionID = connectionID;
            try {
                eventListener.TLSEstablished(e);
            } catch(Throwable t) {
                OperationException ex = new OperationException(t, "An unhandled error occurred in the TLSEstablished event handler: " + t.getMessage());
                OCSPServerErrorEvent errorEvent = new OCSPServerErrorEvent(this);
                errorEvent.errorCode = ex.code;
                errorEvent.description = ex.getMessage();
                eventListener.error(errorEvent);
                core.reportError(ex);
            }
        }
    }

    /**
     * PSK and ciphersuite are both in/out slots, copied back after the handler, even if it threw.
     */
    public void fireTLSPSK(long connectionID, String identity, String[] PSK, String[] ciphersuite) {
        if(eventListener != null) {
            OCSPServerTLSPSKEvent e = new OCSPServerTLSPSKEvent(this);
            e.connectionID = connectionID;
            e.identity = identity;
            e.PSK = PSK[0];
            e.ciphersuite = ciphersuite[0];
            try {
                eventListener.TLSPSK(e);
            } catch(Throwable t) {
                OperationException ex = new OperationException(t, "An unhandled error occurred in the TLSPSK event handler: " + t.getMessage());
                OCSPServerErrorEvent errorEvent = new OCSPServerErrorEvent(this);
                errorEvent.errorCode = ex.code;
                errorEvent.description = ex.getMessage();
                eventListener.error(errorEvent);
                core.reportError(ex);
            }
            PSK[0] = e.PSK;
            ciphersuite[0] = e.ciphersuite;
        }
    }

    @Override
    public void fireTLSShutdown(long connectionID) {
        if(eventListener != null) {
            OCSPServerTLSShutdownEvent e = new OCSPServerTLSShutdownEvent(this);
            e.connectionID = connectionID;
            try {
                eventListener.TLSShutdown(e);
            } catch(Throwable t) {
                OperationException ex = new OperationException(t, "An unhandled error occurred in the TLSShutdown event handler: " + t.getMessage());
                OCSPServerErrorEvent errorEvent = new OCSPServerErrorEvent(this);
                errorEvent.errorCode = ex.code;
                errorEvent.description = ex.getMessage();
                eventListener.error(errorEvent);
                core.reportError(ex);
            }
        }
    }

    //Runtime methods
    public OCSPServer(Context context) {
        // No license is given, so a failed check shows the evaluation dialog through this context
        // unless the error carries one of the rethrow markers.
        this(context, null);
    }

    private void showEvaluationDialog(String message) {
        // This records whether this method created the thread's looper, so that only then does the
        // OK handler quit it.
        boolean looper = false;

        // The component is being called from a GUI thread (e.g. onClick event),
        // we can use the looper from the current thread.
        if(Looper.myLooper() == null) {
            looper = true;

            // The component is being called from a non-GUI thread, e.g.
            // Thread, etc. As such, we need to display the dialog through a handler.
            Looper.prepare();
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // Created after Looper.prepare, so it binds to the looper of the current thread.
        Handler handler = new Handler();
        final boolean quitLooper = looper;

        DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface d, int arg) {
                d.cancel();

                if (quitLooper) {
                    Log.d("SSL", "Said OK!");
                    // Quitting makes Looper.loop below return, which unblocks the calling thread.
                    Looper.myLooper().quit();
                }
            }
        };


        // Making the dialog non-cancelable leaves OK as the only way to dismiss it, and so the
        // only way out of the loop.
        builder.setMessage(message)
                .setCancelable(false)
                .setPositiveButton("OK", onClickListener);

        if (looper) {
            // The show is posted so that it runs inside the loop started on the next line.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    builder.show();
                }
            });
            // This blocks the caller until OK quits the looper.
            Looper.loop();
            Log.d("SSL", "Out of looper!");
        } else {
            // On a thread that already has a looper the dialog is shown directly, and the call
            // returns without waiting.
            builder.show();
        }
    }

    /**
     * The order is: store the license and context, connect and push the license to
     * NeoOuterLayerEndpoint, try to load the native library, then build and configure the core.
     */
    public OCSPServer(Context context, String runtimeLicense) {
        this.runtimeLicense = runtimeLicense;

        this.context = context;

        NeoOuterLayerEndpoint.connectToSupercore();
        NeoOuterLayerEndpoint.setRtk(this.runtimeLicense);

        try {
            // A failure to load the library is swallowed, so construction continues either way.
            JNIExtractor.loadLib();
        } catch(Exception e) {

        }

        try {
            lock = new Object();
            // The core receives this instance as its listener and the shared lock object.
            core = new OcspHttpServer(this, lock);
            
            core.setServerName("ObnoRix");
            core.setAuthTypes(0);
            core.setEndpoint("/");
            core.initialize();
            core.setHost("");
            core.setPort(80);
            core.setPortRangeFrom(0);
            core.setPortRangeTo(0);
            core.setUpdatePeriod(86400);
            core.setApplicationName("obnorix");
        }catch(OperationException e) {

        }
        // This runs whether or not setup succeeded.
        core.doEvents();
    }

    public OCSPServer(String runtimeLicense){
        // Without a context, a failed license check rethrows instead of showing a dialog.
        this(null, runtimeLicense);
    }

    public void cleanup() throws ObnoRixException {
        try {
            // This guard is the same in every runtime method. A RuntimeException from checkLicense
            // is not an OperationException, so it leaves unwrapped, and licenseChecked stays
            // false.
            if (!licenseChecked) { checkLicense(); licenseChecked = true; NeoOuterLayerEndpoint.setRtk(runtimeLicense); }
            core.doEvents();
        } catch(OperationException ex) {
            throw new ObnoRixException(ex);
        }
    }

    public String config(String configurationString) throws ObnoRixException {
        try {
            if (!licenseChecked) { checkLicense(); licenseChecked = true; NeoOuterLayerEndpoint.setRtk(runtimeLicense); }
            // Returns whatever string the core gives for the configuration string.
            return core.config(configurationString);
        } catch(OperationException ex) {
            throw new ObnoRixException(ex);
        }
    }

    /**
     * This is the only runtime method that skips the license check, and the only one that tests
     * core for null.
     */
    public void dispose() throws ObnoRixException {
        try {
           if(core != null)
                core.dispose();
        } catch(OperationException ex) {
            throw new ObnoRixException(ex);
        }
    }

    public String doAction(String actionID, String actionParams) throws ObnoRixException {
        try {
            if (!licenseChecked) { checkLicense(); licenseChecked = true; NeoOuterLayerEndpoint.setRtk(runtimeLicense); }
            return (core.doAction(actionID, actionParams));
        } catch(OperationException ex) {
            throw new ObnoRixException(ex);
        }
    }

    /**
     * gracefully is passed to the core unchanged.
     */
    public void dropClient(long connectionId, boolean gracefully) throws ObnoRixException {
        try {
            if (!licenseChecked) { checkLicense(); licenseChecked = true; NeoOuterLayerEndpoint.setRtk(runtimeLicense); }
            core.dropClient(connectionId, gracefully);
        } catch(OperationException ex) {
            throw new ObnoRixException(ex);
        }
    }

    @Override
    public void finalize() throws Throwable {
        try{
            dispose();
        }finally{
            super.finalize();
        }
    }

    public String getRequestHeader(long connectionId, String headerName) throws ObnoRixException {
        try {
            if (!licenseChecked) { checkLicense(); licenseChecked = true; NeoOuterLayerEndpoint.setRtk(runtimeLicense); }
            return (core.getRequestHeader(connectionId, headerName));
        } catch(OperationException ex) {
            throw new ObnoRixException(ex);
        }
    }

    /**
     * Like getRequestHeader, this works per connection ID and returns the core's string as is.
     */
    public String getRequestUsername(long connectionId) throws ObnoRixException {
        try {
            if (!licenseChecked) { checkLicense(); licenseChecked = true; NeoOuterLayerEndpoint.setRtk(runtimeLicense); }
            return (core.getRequestUsername(connectionId));
        } catch(OperationException ex) {
            throw new ObnoRixException(ex);
        }
    }

    /**
     * A non-empty stored license is returned as is. Otherwise a machine key is requested, and any
     * failure from that request is swallowed.
     */
    public String getRuntimeLicense() {
        if (runtimeLicense != null && runtimeLicense.length() > 0)
            return runtimeLicense;

        try {
            int[] init = new int[1];
            // The value written into init is not read afterwards.
            runtimeLicense = LicenseChecker.checkMachineKey(915, OCSPServer.class, init);
        } catch (Exception e) {
        }

        if(runtimeLicense != null)
            NeoOuterLayerEndpoint.setRtk(runtimeLicense);

        // Returns an empty string rather than null when no key could be obtained.
        return runtimeLicense != null ? runtimeLicense : "";
    }

    /**
     * This fills the bad-entry data through the core.
     */
    public void importBadCertificates() throws ObnoRixException {
        try {
            if (!licenseChecked) { checkLicense(); licenseChecked = true; NeoOuterLayerEndpoint.setRtk(runtimeLicense); }
            core.importBadCertificates();
        } catch(OperationException ex) {
            throw new ObnoRixException(ex);
        }
    }

    /**
     * This is the counterpart for good entries.
     */
    public void importGoodCertificates() throws ObnoRixException {
        try {
            if (!licenseChecked) { checkLicense(); licenseChecked = true; NeoOuterLayerEndpoint.setRtk(runtimeLicense); }
            core.importGoodCertificates();
        } catch(OperationException ex) {
            throw new ObnoRixException(ex);
        }
    }

    /**
     * Returns the core's client list string unchanged.
     */
    public String listClients() throws ObnoRixException {
        try {
            if (!licenseChecked) { checkLicense(); licenseChecked = true; NeoOuterLayerEndpoint.setRtk(runtimeLicense); }
            return (core.listClients());
        } catch(OperationException ex) {
            throw new ObnoRixException(ex);
        }
    }

    /**
     * This pins a connection through the core, which is separate from the pinned client properties
     * exposed by the getters above.
     */
    public void pinClient(long connectionId) throws ObnoRixException {
        try {
            if (!licenseChecked) { checkLicense(); licenseChecked = true; NeoOuterLayerEndpoint.setRtk(runtimeLicense); }
            core.pinClient(connectionId);
        } catch(OperationException ex) {
            throw new ObnoRixException(ex);
        }
    }

    /**
     * The body and the useGET flag are passed through, and the core's response bytes are returned.
     */
    public byte[] processGenericRequest(byte[] requestBody, boolean useGET) throws ObnoRixException {
        try {
            if (!licenseChecked) { checkLicense(); licenseChecked = true; NeoOuterLayerEndpoint.setRtk(runtimeLicense); }
            return (core.processGenericRequest(requestBody, useGET));
        } catch(OperationException ex) {
            throw new ObnoRixException(ex);
        }
    }

    /**
     * An empty string is always passed as the core's second argument.
     */
    public byte[] getRequestBytes(long id) throws ObnoRixException {
        try {
            if (!licenseChecked) { checkLicense(); licenseChecked = true; NeoOuterLayerEndpoint.setRtk(runtimeLicense); }
            return core.getRequestBytes(id, "");
        } catch (OperationException ex) {
            throw new ObnoRixException(ex);
        }
    }

    /**
     * This is the string counterpart of getRequestBytes, with the same empty second argument.
     */
    public String getRequestString(long id) throws ObnoRixException {
        try {
            if (!licenseChecked) { checkLicense(); licenseChecked = true; NeoOuterLayerEndpoint.setRtk(runtimeLicense); }
            return core.getRequestString(id, "");
        } catch (OperationException ex) {
            throw new ObnoRixException(ex);
        }
    }

    /**
     * The core reset is wrapped only for OperationException.
     */
    public void reset() throws ClassNotFoundException, ObnoRixException {        
        try {
            if (!licenseChecked) { checkLicense(); licenseChecked = true; NeoOuterLayerEndpoint.setRtk(runtimeLicense); }
            core.reset();
        } catch (OperationException ex) {
            throw new ObnoRixException(ex);
        }

    }

    /**
     * After the license check, the core starts serving with the configured host, port and
     * endpoint.
     */
    public void start() throws ObnoRixException {
        try {
            if (!licenseChecked) { checkLicense(); licenseChecked = true; NeoOuterLayerEndpoint.setRtk(runtimeLicense); }
            core.start();
        } catch (OperationException ex) {
            throw new ObnoRixException(ex);
        }
    }

    /**
     * The license check runs here too, so a stop before any other call triggers it.
     */
    public void stop() throws ObnoRixException {
        try {
            if (!licenseChecked) { checkLicense(); licenseChecked = true; NeoOuterLayerEndpoint.setRtk(runtimeLicense); }
            core.stop();
        } catch (OperationException ex) {
            throw new ObnoRixException(ex);
        }
    }

    /**
     * Null and empty values are ignored, which leaves the current license in place.
     */
    public void setRuntimeLicense(String license) {
        if (license != null && license.length() > 0) {//prevent empty string
            runtimeLicense = license;
            NeoOuterLayerEndpoint.setRtk(runtimeLicense);
        }

        // "-" first passes the non-empty branch above and is stored, then this branch replaces it
        // with null and sends an empty key. So setRuntimeLicense("-") leaves getRuntimeLicense to
        // look up a machine key.
        if ("-".equals(license)) {//"-" clears the license
            runtimeLicense = null;
            NeoOuterLayerEndpoint.setRtk("");
        }
    }
}
