/*
 * Runs a SAML identity-provider engine for Android callers. Public operations first pass a
 * one-time license gate, then call the engine. Engine callbacks are copied into per-event objects
 * for a single registered listener. Any callback value the listener may change arrives as a
 * one-element array: each handler seeds the event from slot zero and writes the event's field back
 * after the listener returns or fails. Certificate, key and user list setters assign into
 * engine-owned holders instead of handing the engine the caller's store. The constructor connects
 * the native layer and fills the engine's defaults, so it must complete before any other call.
 */
package obnorix;

import com.tom_roush.pdfbox.pdmodel.common.a_2;

import java.io.Serializable;

import app.signing.CertificateSpecList;
import app.signing.CertificateSpec;
import app.signing.CollectionHelper;
import app.signing.KeyMaterialRecordList;
import app.signing.ConnectionSettings;
import app.signing.ErrorRaiser;
import app.signing.ExceptionWrapper;
import app.signing.KeyMaterialRecord;
import app.signing.LicenseChecker;
import app.signing.NetworkSettings;
import app.signing.OperationException;
import app.signing.ExternalCryptoData;
import app.signing.SamlEventListener;
import app.signing.SamlIdpEventHandler;
import app.signing.SamlProviderInfo;
import app.signing.SignatureOptions;
import app.signing.SslServerConfigurer;
import app.signing.SupercoreListener;
import app.signing.UserCollection;

import obnorix.Base.TElKeyMaterial;
import obnorix.Base.TElStringList;

/**
 * Facade over a SamlIdpEventHandler engine. Properties and methods are forwarded to the engine.
 * Engine callbacks arrive through SamlEventListener and SupercoreListener and are turned into
 * typed events for one SAMLIdPServerEventListener. An OperationException from the engine leaves
 * this class as ObnoRixException.
 */
public class SAMLIdPServer implements Serializable, SamlEventListener, SupercoreListener {

    private transient String cachedLicense = null;
    /**
     * Created in the two-argument constructor, which every other constructor reaches. Every
     * accessor and operation dereferences it without a null check.
     */
    private SamlIdpEventHandler engine = null;
    /**
     * Handed to the engine's constructor together with this instance. This class never
     * synchronizes on it itself.
     */
    private Object lock = null;
    /*
    Event Listeners
     */
    private transient SAMLIdPServerEventListener eventListener = null;

    /**
     * Key passed to the runtime license check and pushed to NeoOuterLayerEndpoint. It comes from
     * the constructor, setRuntimeLicense, or the machine-key lookup in getRuntimeLicense, and may
     * be null.
     */
    private String runtimeLicense;
    /**
     * Needed only to build the evaluation dialog. verifyLicense nulls it in its finally block, so
     * it lasts for at most one license check, and any later check can only rethrow.
     */
    private android.content.Context context;
    /**
     * Turns true once a license check completes without throwing; every gated method tests it
     * first. It is not transient, so a deserialized instance keeps its value and skips the check.
     */
    private boolean licenseChecked = false;

    /**
     * Chains to the two-argument constructor with neither context nor key. Without a context, a
     * license failure always rethrows instead of showing the dialog.
     */
    public SAMLIdPServer() {
        this(null, null);
    }

    /**
     * Runs LicenseChecker's runtime-key check for this class. On a RuntimeException it logs the
     * message and then decides between rethrowing and showing the evaluation dialog; after the
     * dialog it marks the check done so the calling method proceeds. The finally block drops the
     * context whatever the outcome.
     */
    private void verifyLicense() {
        try {
            LicenseChecker.checkRuntimeKey(803, SAMLIdPServer.class, this.runtimeLicense);
        } catch (RuntimeException re) {
            android.util.Log.e("ObnoRix 2024", re.getMessage());
            // Rethrows when no context is held, since the dialog needs one, and also whenever the
            // message contains either code marker, even with a context present.
            if (context == null || re.getMessage().contains("code: N") || re.getMessage().contains("code: O")) {
                throw re;
            }

            showEvaluationDialog("ObnoRix 2024 (SAMLIdPServer component).\r\n" + "This application uses an evaluation version of the component. You may test it for a period of 30 days as specified in the Licensing Agreement.  Further use requires a license.  For more information, please visit www.component-vendor.example.");
            licenseChecked = true;
        } finally {
            context = null;
        }
    }

    /**
     * Closes one client connection after the license gate. While the server is inactive it reports
     * error 1048579 through ErrorRaiser. Failures inside closeClient go to ExceptionWrapper with a
     * fixed message. An OperationException from any step leaves through sneakyThrow as the checked
     * wrapper, although the method declares no throws clause.
     */
    public void dropClient(long connectionId, boolean force) {
        try {
            // License gate, repeated in every operation method. verifyLicense runs until one run
            // completes; then the flag is set and the current key is pushed to
            // NeoOuterLayerEndpoint. If verifyLicense throws, the flag stays false and the next
            // gated call checks again.
            if (!licenseChecked) { verifyLicense(); licenseChecked = true; NeoOuterLayerEndpoint.setRtk(runtimeLicense); }
            SamlIdpEventHandler engine = this.engine;
            if (!engine.idpServer.getActive()) {
                ErrorRaiser.raise(1048579, "The server is not active");
            }
            try {
                // The engine takes an int id, so ids are expected to fit in int range. The cast
                // keeps only the low 32 bits, so 4294967297L becomes 1.
                engine.idpServer.closeClient((int) connectionId, force);
            } catch (Exception ex) {
                ExceptionWrapper.wrap(ex, "Disconnect failed");
            }
        }
        catch(OperationException ce) { throw sneakyThrow(new ObnoRixException(ce)); }
    }

    /**
     * Offers an incoming connection from remoteAddress and remotePort to the listener. accept is
     * an in/out array: its first slot seeds the event and receives the listener's decision
     * afterwards. With no listener the array keeps what the engine put there.
     */
    @Override
    public void fireAccept(String remoteAddress, int remotePort, boolean[] accept) {
        if (eventListener != null) {
            SAMLIdPServerAcceptEvent e = new SAMLIdPServerAcceptEvent(this);
            e.remoteAddress = remoteAddress;
            e.remotePort = remotePort;
            e.accept = accept[0];
            try {
                eventListener.accept(e);
            } catch (Throwable ea) {
                // A throwing handler does not escape here. Its throwable is wrapped in an
                // OperationException, reported to the same listener as an error event that carries
                // only code and description, then recorded on the engine. If the error handler
                // also throws, recordException is skipped and that throwable leaves this method.
                OperationException ce = new OperationException(ea, a_2.a(ea, new StringBuilder("An unhandled error occurred in the Accept event handler: ")));
                SAMLIdPServerErrorEvent ee = new SAMLIdPServerErrorEvent(this);
                ee.errorCode = ce.code;
                ee.description = ce.getMessage();
                eventListener.error(ee);
                engine.recordException(ce);
            }
            // Placed after the try/catch, so it also runs when the handler threw. The slot then
            // gets whatever the event held at that moment: the seed, or a value the handler set
            // before failing.
            accept[0] = e.accept;
        }
    }
    /**
     * Reports an artifact received from an SP within a session. action is the only in/out value: a
     * listener that sets e.action to 2 leaves action[0] equal to 2 for the engine.
     */
    public void fireArtifactReceived(long connectionID, String sessionID, String requestID, String SP, String artifact, int[] action) {
        if (eventListener != null) {
            SAMLIdPServerArtifactReceivedEvent e = new SAMLIdPServerArtifactReceivedEvent(this);
            e.connectionID = connectionID;
            e.sessionID = sessionID;
            e.requestID = requestID;
            e.SP = SP;
            e.artifact = artifact;
            e.action = action[0];
            try {
                eventListener.artifactReceived(e);
            } catch (Throwable ea) {
                OperationException ce = new OperationException(ea, a_2.a(ea, new StringBuilder("An unhandled error occurred in the ArtifactReceived event handler: ")));
                SAMLIdPServerErrorEvent ee = new SAMLIdPServerErrorEvent(this);
                ee.errorCode = ce.code;
                ee.description = ce.getMessage();
                eventListener.error(ee);
                engine.recordException(ce);
            }
            action[0] = e.action;
        }
    }
    /**
     * Pure notification: every argument is passed by value and nothing is written back, so changes
     * the listener makes to this event never reach the engine.
     */
    public void fireArtifactResolveRequestPrepared(long connectionID, String sessionID, String requestID, String SP, String artifact) {
        if (eventListener != null) {
            SAMLIdPServerArtifactResolveRequestPreparedEvent e = new SAMLIdPServerArtifactResolveRequestPreparedEvent(this);
            e.connectionID = connectionID;
            e.sessionID = sessionID;
            e.requestID = requestID;
            e.SP = SP;
            e.artifact = artifact;
            try {
                eventListener.artifactResolveRequestPrepared(e);
            } catch (Throwable ea) {
                OperationException ce = new OperationException(ea, a_2.a(ea, new StringBuilder("An unhandled error occurred in the ArtifactResolveRequestPrepared event handler: ")));
                SAMLIdPServerErrorEvent ee = new SAMLIdPServerErrorEvent(this);
                ee.errorCode = ce.code;
                ee.description = ce.getMessage();
                eventListener.error(ee);
                engine.recordException(ce);
            }
        }
    }
    /**
     * Adds the request's encryption and signature flags to the event as read-only values. Only
     * action is copied back through action[0].
     */
    public void fireArtifactResolveRequestReceived(long connectionID, String sessionID, String requestID, String SP, boolean isEncrypted, boolean isSigned, String artifact, int[] action) {
        if (eventListener != null) {
            SAMLIdPServerArtifactResolveRequestReceivedEvent e = new SAMLIdPServerArtifactResolveRequestReceivedEvent(this);
            e.connectionID = connectionID;
            e.sessionID = sessionID;
            e.requestID = requestID;
            e.SP = SP;
            e.isEncrypted = isEncrypted;
            e.isSigned = isSigned;
            e.artifact = artifact;
            e.action = action[0];
            try {
                eventListener.artifactResolveRequestReceived(e);
            } catch (Throwable ea) {
                OperationException ce = new OperationException(ea, a_2.a(ea, new StringBuilder("An unhandled error occurred in the ArtifactResolveRequestReceived event handler: ")));
                SAMLIdPServerErrorEvent ee = new SAMLIdPServerErrorEvent(this);
                ee.errorCode = ce.code;
                ee.description = ce.getMessage();
                eventListener.error(ee);
                engine.recordException(ce);
            }
            action[0] = e.action;
        }
    }
    /**
     * Passes the prepared assertion body with its subject, session index, attributes and validity
     * window as plain values. Unlike fireNewAssertion, nothing here round-trips, so the listener
     * can inspect but not alter them.
     */
    @Override
    public void fireAssertionPrepared(long connectionID, String sessionID, String requestID, String SP, String body, String auth, String nameID, String nameIDFormat, String sessionIndex, String attributes, String validFrom, String validTo) {
        if (eventListener != null) {
            SAMLIdPServerAssertionPreparedEvent e = new SAMLIdPServerAssertionPreparedEvent(this);
            e.connectionID = connectionID;
            e.sessionID = sessionID;
            e.requestID = requestID;
            e.SP = SP;
            e.body = body;
            e.auth = auth;
            e.nameID = nameID;
            e.nameIDFormat = nameIDFormat;
            e.sessionIndex = sessionIndex;
            e.attributes = attributes;
            e.validFrom = validFrom;
            e.validTo = validTo;
            try {
                eventListener.assertionPrepared(e);
            } catch (Throwable ea) {
                OperationException ce = new OperationException(ea, a_2.a(ea, new StringBuilder("An unhandled error occurred in the AssertionPrepared event handler: ")));
                SAMLIdPServerErrorEvent ee = new SAMLIdPServerErrorEvent(this);
                ee.errorCode = ce.code;
                ee.description = ce.getMessage();
                eventListener.error(ee);
                engine.recordException(ce);
            }
        }
    }
    /**
     * Carries the query's name identifier, name format and attributes string, plus the encryption
     * and signing flags. Only action returns to the engine.
     */
    public void fireAttributeQueryReceived(long connectionID, String sessionID, String requestID, String SP, boolean isEncrypted, boolean isSigned, String nameID, String nameIDFormat, String attributes, int[] action) {
        if (eventListener != null) {
            SAMLIdPServerAttributeQueryReceivedEvent e = new SAMLIdPServerAttributeQueryReceivedEvent(this);
            e.connectionID = connectionID;
            e.sessionID = sessionID;
            e.requestID = requestID;
            e.SP = SP;
            e.isEncrypted = isEncrypted;
            e.isSigned = isSigned;
            e.nameID = nameID;
            e.nameIDFormat = nameIDFormat;
            e.attributes = attributes;
            e.action = action[0];
            try {
                eventListener.attributeQueryReceived(e);
            } catch (Throwable ea) {
                OperationException ce = new OperationException(ea, a_2.a(ea, new StringBuilder("An unhandled error occurred in the AttributeQueryReceived event handler: ")));
                SAMLIdPServerErrorEvent ee = new SAMLIdPServerErrorEvent(this);
                ee.errorCode = ce.code;
                ee.description = ce.getMessage();
                eventListener.error(ee);
                engine.recordException(ce);
            }
            action[0] = e.action;
        }
    }
    /**
     * Five values round-trip here: nameIDFormat, forceAuthn, nonInteractive, authenticated and
     * action. Each is read from slot zero before the listener runs, so every array needs at least
     * one element. An empty array throws ArrayIndexOutOfBoundsException before the listener is
     * reached.
     */
    @Override
    public void fireAuthnRequestReceived(long connectionID, String sessionID, String requestID, String SP, boolean isEncrypted, boolean isSigned, String[] nameIDFormat, boolean[] forceAuthn, boolean[] nonInteractive, boolean[] authenticated, int[] action) {
        if (eventListener != null) {
            SAMLIdPServerAuthnRequestReceivedEvent e = new SAMLIdPServerAuthnRequestReceivedEvent(this);
            e.connectionID = connectionID;
            e.sessionID = sessionID;
            e.requestID = requestID;
            e.SP = SP;
            e.isEncrypted = isEncrypted;
            e.isSigned = isSigned;
            e.nameIDFormat = nameIDFormat[0];
            e.forceAuthn = forceAuthn[0];
            e.nonInteractive = nonInteractive[0];
            e.authenticated = authenticated[0];
            e.action = action[0];
            try {
                eventListener.authnRequestReceived(e);
            } catch (Throwable ea) {
                OperationException ce = new OperationException(ea, a_2.a(ea, new StringBuilder("An unhandled error occurred in the AuthnRequestReceived event handler: ")));
                SAMLIdPServerErrorEvent ee = new SAMLIdPServerErrorEvent(this);
                ee.errorCode = ce.code;
                ee.description = ce.getMessage();
                eventListener.error(ee);
                engine.recordException(ce);
            }
            // All five slots are rewritten, including ones the listener left alone, so an
            // untouched value goes back to the engine unchanged.
            nameIDFormat[0] = e.nameIDFormat;
            forceAuthn[0] = e.forceAuthn;
            nonInteractive[0] = e.nonInteractive;
            authenticated[0] = e.authenticated;
            action[0] = e.action;
        }
    }
    /**
     * Notifies a new connection with its id and remote endpoint. No value flows back to the
     * engine.
     */
    @Override
    public void fireConnect(long connectionId, String remoteAddress, int remotePort) {
        if (eventListener != null) {
            SAMLIdPServerConnectEvent e = new SAMLIdPServerConnectEvent(this);
            e.connectionId = connectionId;
            e.remoteAddress = remoteAddress;
            e.remotePort = remotePort;
            try {
                eventListener.connect(e);
            } catch (Throwable ea) {
                OperationException ce = new OperationException(ea, a_2.a(ea, new StringBuilder("An unhandled error occurred in the Connect event handler: ")));
                SAMLIdPServerErrorEvent ee = new SAMLIdPServerErrorEvent(this);
                ee.errorCode = ce.code;
                ee.description = ce.getMessage();
                eventListener.error(ee);
                engine.recordException(ce);
            }
        }
    }
    /**
     * Reports the closed connection id only. A failing handler follows the usual error-event path.
     */
    @Override
    public void fireDisconnect(long connectionID) {
        if (eventListener != null) {
            SAMLIdPServerDisconnectEvent e = new SAMLIdPServerDisconnectEvent(this);
            e.connectionID = connectionID;
            try {
                eventListener.disconnect(e);
            } catch (Throwable ea) {
                OperationException ce = new OperationException(ea, a_2.a(ea, new StringBuilder("An unhandled error occurred in the Disconnect event handler: ")));
                SAMLIdPServerErrorEvent ee = new SAMLIdPServerErrorEvent(this);
                ee.errorCode = ce.code;
                ee.description = ce.getMessage();
                eventListener.error(ee);
                engine.recordException(ce);
            }
        }
    }
    /**
     * Forwards an engine error, with its fatal and remote flags and the session it belongs to, to
     * the listener's error handler.
     */
    @Override
    public void fireError(long connectionID, String sessionID, int errorCode, boolean fatal, boolean remote, String description) {
        if (eventListener != null) {
            SAMLIdPServerErrorEvent e = new SAMLIdPServerErrorEvent(this);
            e.connectionID = connectionID;
            e.sessionID = sessionID;
            e.errorCode = errorCode;
            e.fatal = fatal;
            e.remote = remote;
            e.description = description;
            try {
                eventListener.error(e);
            } catch (Throwable ea) {
                // A failure inside the error handler is only recorded on the engine. It is not
                // routed back to error, which would invoke the same failing handler again.
                OperationException ce = new OperationException(ea, a_2.a(ea, new StringBuilder("An unhandled error occurred in the Error event handler: ")));
                engine.recordException(ce);
            }
        }
    }
    /**
     * Asks the listener to sign data under the named hash algorithm and parameters for an
     * operation id. signedData[0] seeds the event and receives the listener's result. With no
     * listener, or a handler that throws before setting it, the slot keeps its previous content.
     */
    public void fireExternalSign(long connectionID, String operationId, String hashAlgorithm, String pars, String data, String[] signedData) {
        if (eventListener != null) {
            SAMLIdPServerExternalSignEvent e = new SAMLIdPServerExternalSignEvent(this);
            e.connectionID = connectionID;
            e.operationId = operationId;
            e.hashAlgorithm = hashAlgorithm;
            e.pars = pars;
            e.data = data;
            e.signedData = signedData[0];
            try {
                eventListener.externalSign(e);
            } catch (Throwable ea) {
                OperationException ce = new OperationException(ea, a_2.a(ea, new StringBuilder("An unhandled error occurred in the ExternalSign event handler: ")));
                SAMLIdPServerErrorEvent ee = new SAMLIdPServerErrorEvent(this);
                ee.errorCode = ce.code;
                ee.description = ce.getMessage();
                eventListener.error(ee);
                engine.recordException(ce);
            }
            signedData[0] = e.signedData;
        }
    }
    /**
     * For an outgoing logout request, only relayState can be changed by the listener. The subject,
     * format and session index are informational.
     */
    public void fireLogoutRequestPrepared(long connectionID, String sessionID, String requestID, String SP, String nameID, String nameIDFormat, String sessionIndex, String[] relayState) {
        if (eventListener != null) {
            SAMLIdPServerLogoutRequestPreparedEvent e = new SAMLIdPServerLogoutRequestPreparedEvent(this);
            e.connectionID = connectionID;
            e.sessionID = sessionID;
            e.requestID = requestID;
            e.SP = SP;
            e.nameID = nameID;
            e.nameIDFormat = nameIDFormat;
            e.sessionIndex = sessionIndex;
            e.relayState = relayState[0];
            try {
                eventListener.logoutRequestPrepared(e);
            } catch (Throwable ea) {
                OperationException ce = new OperationException(ea, a_2.a(ea, new StringBuilder("An unhandled error occurred in the LogoutRequestPrepared event handler: ")));
                SAMLIdPServerErrorEvent ee = new SAMLIdPServerErrorEvent(this);
                ee.errorCode = ce.code;
                ee.description = ce.getMessage();
                eventListener.error(ee);
                engine.recordException(ce);
            }
            relayState[0] = e.relayState;
        }
    }
    /**
     * Incoming logout request with subject, session index and the encryption and signing flags.
     * action is the single value copied back.
     */
    @Override
    public void fireLogoutRequestReceived(long connectionID, String sessionID, String requestID, String SP, boolean isEncrypted, boolean isSigned, String nameID, String nameIDFormat, String sessionIndex, int[] action) {
        if (eventListener != null) {
            SAMLIdPServerLogoutRequestReceivedEvent e = new SAMLIdPServerLogoutRequestReceivedEvent(this);
            e.connectionID = connectionID;
            e.sessionID = sessionID;
            e.requestID = requestID;
            e.SP = SP;
            e.isEncrypted = isEncrypted;
            e.isSigned = isSigned;
            e.nameID = nameID;
            e.nameIDFormat = nameIDFormat;
            e.sessionIndex = sessionIndex;
            e.action = action[0];
            try {
                eventListener.logoutRequestReceived(e);
            } catch (Throwable ea) {
                OperationException ce = new OperationException(ea, a_2.a(ea, new StringBuilder("An unhandled error occurred in the LogoutRequestReceived event handler: ")));
                SAMLIdPServerErrorEvent ee = new SAMLIdPServerErrorEvent(this);
                ee.errorCode = ce.code;
                ee.description = ce.getMessage();
                eventListener.error(ee);
                engine.recordException(ce);
            }
            action[0] = e.action;
        }
    }
    /**
     * Notification carrying the prepared logout response body and subject fields. No values are
     * written back.
     */
    @Override
    public void fireLogoutResponsePrepared(long connectionID, String sessionID, String requestID, String SP, String body, String nameID, String nameIDFormat, String sessionIndex) {
        if (eventListener != null) {
            SAMLIdPServerLogoutResponsePreparedEvent e = new SAMLIdPServerLogoutResponsePreparedEvent(this);
            e.connectionID = connectionID;
            e.sessionID = sessionID;
            e.requestID = requestID;
            e.SP = SP;
            e.body = body;
            e.nameID = nameID;
            e.nameIDFormat = nameIDFormat;
            e.sessionIndex = sessionIndex;
            try {
                eventListener.logoutResponsePrepared(e);
            } catch (Throwable ea) {
                OperationException ce = new OperationException(ea, a_2.a(ea, new StringBuilder("An unhandled error occurred in the LogoutResponsePrepared event handler: ")));
                SAMLIdPServerErrorEvent ee = new SAMLIdPServerErrorEvent(this);
                ee.errorCode = ce.code;
                ee.description = ce.getMessage();
                eventListener.error(ee);
                engine.recordException(ce);
            }
        }
    }
    /**
     * Passes the relayState that arrived with the response as a read-only field, beside the
     * subject and security flags. Only action round-trips.
     */
    public void fireLogoutResponseReceived(long connectionID, String sessionID, String requestID, String SP, boolean isEncrypted, boolean isSigned, String nameID, String nameIDFormat, String sessionIndex, String relayState, int[] action) {
        if (eventListener != null) {
            SAMLIdPServerLogoutResponseReceivedEvent e = new SAMLIdPServerLogoutResponseReceivedEvent(this);
            e.connectionID = connectionID;
            e.sessionID = sessionID;
            e.requestID = requestID;
            e.SP = SP;
            e.isEncrypted = isEncrypted;
            e.isSigned = isSigned;
            e.nameID = nameID;
            e.nameIDFormat = nameIDFormat;
            e.sessionIndex = sessionIndex;
            e.relayState = relayState;
            e.action = action[0];
            try {
                eventListener.logoutResponseReceived(e);
            } catch (Throwable ea) {
                OperationException ce = new OperationException(ea, a_2.a(ea, new StringBuilder("An unhandled error occurred in the LogoutResponseReceived event handler: ")));
                SAMLIdPServerErrorEvent ee = new SAMLIdPServerErrorEvent(this);
                ee.errorCode = ce.code;
                ee.description = ce.getMessage();
                eventListener.error(ee);
                engine.recordException(ce);
            }
            action[0] = e.action;
        }
    }
    /**
     * The widest callback. reason is input only, and ten values from authInstant to encrypt are
     * in/out. All ten slots are seeded before the listener and rewritten afterwards. A listener
     * that only sets e.sign to true still causes validTo[0] to be written back with its original
     * value.
     */
    public void fireNewAssertion(long connectionID, String sessionID, String requestID, String SP, int reason, String[] authInstant, String[] authContext, String[] nameID, String[] nameIDFormat, String[] sessionIndex, String[] attributes, String[] validFrom, String[] validTo, boolean[] sign, boolean[] encrypt) {
        if (eventListener != null) {
            SAMLIdPServerNewAssertionEvent e = new SAMLIdPServerNewAssertionEvent(this);
            e.connectionID = connectionID;
            e.sessionID = sessionID;
            e.requestID = requestID;
            e.SP = SP;
            e.reason = reason;
            e.authInstant = authInstant[0];
            e.authContext = authContext[0];
            e.nameID = nameID[0];
            e.nameIDFormat = nameIDFormat[0];
            e.sessionIndex = sessionIndex[0];
            e.attributes = attributes[0];
            e.validFrom = validFrom[0];
            e.validTo = validTo[0];
            e.sign = sign[0];
            e.encrypt = encrypt[0];
            try {
                eventListener.newAssertion(e);
            } catch (Throwable ea) {
                OperationException ce = new OperationException(ea, a_2.a(ea, new StringBuilder("An unhandled error occurred in the NewAssertion event handler: ")));
                SAMLIdPServerErrorEvent ee = new SAMLIdPServerErrorEvent(this);
                ee.errorCode = ce.code;
                ee.description = ce.getMessage();
                eventListener.error(ee);
                engine.recordException(ce);
            }
            authInstant[0] = e.authInstant;
            authContext[0] = e.authContext;
            nameID[0] = e.nameID;
            nameIDFormat[0] = e.nameIDFormat;
            sessionIndex[0] = e.sessionIndex;
            attributes[0] = e.attributes;
            validFrom[0] = e.validFrom;
            validTo[0] = e.validTo;
            sign[0] = e.sign;
            encrypt[0] = e.encrypt;
        }
    }
    /**
     * Relays a free-form event id and parameter pair from the engine. Nothing is written back.
     */
    @Override
    public void fireNotification(String eventID, String eventParam) {
        if (eventListener != null) {
            SAMLIdPServerNotificationEvent e = new SAMLIdPServerNotificationEvent(this);
            e.eventID = eventID;
            e.eventParam = eventParam;
            try {
                eventListener.notification(e);
            } catch (Throwable ea) {
                OperationException ce = new OperationException(ea, a_2.a(ea, new StringBuilder("An unhandled error occurred in the Notification event handler: ")));
                SAMLIdPServerErrorEvent ee = new SAMLIdPServerErrorEvent(this);
                ee.errorCode = ce.code;
                ee.description = ce.getMessage();
                eventListener.error(ee);
                engine.recordException(ce);
            }
        }
    }
    /**
     * Reports the end of processing for a connection and session, with a tag, result code,
     * response text and redirect flag, all read-only.
     */
    @Override
    public void fireProcessingCompleted(long connectionID, String sessionID, String tag, int processingResult, String response, boolean redirect) {
        if (eventListener != null) {
            SAMLIdPServerProcessingCompletedEvent e = new SAMLIdPServerProcessingCompletedEvent(this);
            e.connectionID = connectionID;
            e.sessionID = sessionID;
            e.tag = tag;
            e.processingResult = processingResult;
            e.response = response;
            e.redirect = redirect;
            try {
                eventListener.processingCompleted(e);
            } catch (Throwable ea) {
                OperationException ce = new OperationException(ea, a_2.a(ea, new StringBuilder("An unhandled error occurred in the ProcessingCompleted event handler: ")));
                SAMLIdPServerErrorEvent ee = new SAMLIdPServerErrorEvent(this);
                ee.errorCode = ce.code;
                ee.description = ce.getMessage();
                eventListener.error(ee);
                engine.recordException(ce);
            }
        }
    }
    /**
     * Lets the listener provide the value stored for an artifact through value[0], or set skip[0].
     * Both slots are seeded from the engine and written back.
     */
    public void fireReadArtifact(long connectionID, String sessionID, String requestID, String SP, String artifact, String[] value, boolean[] skip) {
        if (eventListener != null) {
            SAMLIdPServerReadArtifactEvent e = new SAMLIdPServerReadArtifactEvent(this);
            e.connectionID = connectionID;
            e.sessionID = sessionID;
            e.requestID = requestID;
            e.SP = SP;
            e.artifact = artifact;
            e.value = value[0];
            e.skip = skip[0];
            try {
                eventListener.readArtifact(e);
            } catch (Throwable ea) {
                OperationException ce = new OperationException(ea, a_2.a(ea, new StringBuilder("An unhandled error occurred in the ReadArtifact event handler: ")));
                SAMLIdPServerErrorEvent ee = new SAMLIdPServerErrorEvent(this);
                ee.errorCode = ce.code;
                ee.description = ce.getMessage();
                eventListener.error(ee);
                engine.recordException(ce);
            }
            value[0] = e.value;
            skip[0] = e.skip;
        }
    }
    /**
     * The listener can rewrite the attribute name, name format, friendly name and value, and set
     * skip; those five slots round-trip. The SP and subject fields stay read-only.
     */
    public void fireReadAttribute(long connectionID, String sessionID, String requestID, String SP, String nameID, String nameIDFormat, String[] attrName, String[] attrNameFormat, String[] attrFriendlyName, String[] value, boolean[] skip) {
        if (eventListener != null) {
            SAMLIdPServerReadAttributeEvent e = new SAMLIdPServerReadAttributeEvent(this);
            e.connectionID = connectionID;
            e.sessionID = sessionID;
            e.requestID = requestID;
            e.SP = SP;
            e.nameID = nameID;
            e.nameIDFormat = nameIDFormat;
            e.attrName = attrName[0];
            e.attrNameFormat = attrNameFormat[0];
            e.attrFriendlyName = attrFriendlyName[0];
            e.value = value[0];
            e.skip = skip[0];
            try {
                eventListener.readAttribute(e);
            } catch (Throwable ea) {
                OperationException ce = new OperationException(ea, a_2.a(ea, new StringBuilder("An unhandled error occurred in the ReadAttribute event handler: ")));
                SAMLIdPServerErrorEvent ee = new SAMLIdPServerErrorEvent(this);
                ee.errorCode = ce.code;
                ee.description = ce.getMessage();
                eventListener.error(ee);
                engine.recordException(ce);
            }
            attrName[0] = e.attrName;
            attrNameFormat[0] = e.attrNameFormat;
            attrFriendlyName[0] = e.attrFriendlyName;
            value[0] = e.value;
            skip[0] = e.skip;
        }
    }
    /**
     * Passes the handle of a resource to close for a session. No result flows back.
     */
    @Override
    public void fireResourceClose(long connectionID, String sessionID, String handle) {
        if (eventListener != null) {
            SAMLIdPServerResourceCloseEvent e = new SAMLIdPServerResourceCloseEvent(this);
            e.connectionID = connectionID;
            e.sessionID = sessionID;
            e.handle = handle;
            try {
                eventListener.resourceClose(e);
            } catch (Throwable ea) {
                OperationException ce = new OperationException(ea, a_2.a(ea, new StringBuilder("An unhandled error occurred in the ResourceClose event handler: ")));
                SAMLIdPServerErrorEvent ee = new SAMLIdPServerErrorEvent(this);
                ee.errorCode = ce.code;
                ee.description = ce.getMessage();
                eventListener.error(ee);
                engine.recordException(ce);
            }
        }
    }
    /**
     * The listener reports an operation status and a handle string through the two arrays. Both
     * are seeded from the engine's first slots and written back after the call.
     */
    @Override
    public void fireResourceOpen(long connectionID, String sessionID, String URL, String httpMethod, int[] operationStatus, String[] handle) {
        if (eventListener != null) {
            SAMLIdPServerResourceOpenEvent e = new SAMLIdPServerResourceOpenEvent(this);
            e.connectionID = connectionID;
            e.sessionID = sessionID;
            e.URL = URL;
            e.httpMethod = httpMethod;
            e.operationStatus = operationStatus[0];
            e.handle = handle[0];
            try {
                eventListener.resourceOpen(e);
            } catch (Throwable ea) {
                OperationException ce = new OperationException(ea, a_2.a(ea, new StringBuilder("An unhandled error occurred in the ResourceOpen event handler: ")));
                SAMLIdPServerErrorEvent ee = new SAMLIdPServerErrorEvent(this);
                ee.errorCode = ce.code;
                ee.description = ce.getMessage();
                eventListener.error(ee);
                engine.recordException(ce);
            }
            operationStatus[0] = e.operationStatus;
            handle[0] = e.handle;
        }
    }
    /**
     * Passes the handle and the requested size. Only operationStatus returns to the engine.
     */
    @Override
    public void fireResourceRead(long connectionID, String sessionID, String handle, int size, int[] operationStatus) {
        if (eventListener != null) {
            SAMLIdPServerResourceReadEvent e = new SAMLIdPServerResourceReadEvent(this);
            e.connectionID = connectionID;
            e.sessionID = sessionID;
            e.handle = handle;
            e.size = size;
            e.operationStatus = operationStatus[0];
            try {
                eventListener.resourceRead(e);
            } catch (Throwable ea) {
                OperationException ce = new OperationException(ea, a_2.a(ea, new StringBuilder("An unhandled error occurred in the ResourceRead event handler: ")));
                SAMLIdPServerErrorEvent ee = new SAMLIdPServerErrorEvent(this);
                ee.errorCode = ce.code;
                ee.description = ce.getMessage();
                eventListener.error(ee);
                engine.recordException(ce);
            }
            operationStatus[0] = e.operationStatus;
        }
    }
    /**
     * Four values round-trip through their arrays: resProtected, resSpecial, allowWriting and
     * action. URL and HTTP method are read-only.
     */
    @Override
    public void fireResourceRequest(long connectionID, String sessionID, String URL, String httpMethod, boolean[] resProtected, boolean[] resSpecial, boolean[] allowWriting, int[] action) {
        if (eventListener != null) {
            SAMLIdPServerResourceRequestEvent e = new SAMLIdPServerResourceRequestEvent(this);
            e.connectionID = connectionID;
            e.sessionID = sessionID;
            e.URL = URL;
            e.httpMethod = httpMethod;
            e.resProtected = resProtected[0];
            e.resSpecial = resSpecial[0];
            e.allowWriting = allowWriting[0];
            e.action = action[0];
            try {
                eventListener.resourceRequest(e);
            } catch (Throwable ea) {
                OperationException ce = new OperationException(ea, a_2.a(ea, new StringBuilder("An unhandled error occurred in the ResourceRequest event handler: ")));
                SAMLIdPServerErrorEvent ee = new SAMLIdPServerErrorEvent(this);
                ee.errorCode = ce.code;
                ee.description = ce.getMessage();
                eventListener.error(ee);
                engine.recordException(ce);
            }
            resProtected[0] = e.resProtected;
            resSpecial[0] = e.resSpecial;
            allowWriting[0] = e.allowWriting;
            action[0] = e.action;
        }
    }
    /**
     * Passes the handle for a write. operationStatus is the only value returned.
     */
    @Override
    public void fireResourceWrite(long connectionID, String sessionID, String handle, int[] operationStatus) {
        if (eventListener != null) {
            SAMLIdPServerResourceWriteEvent e = new SAMLIdPServerResourceWriteEvent(this);
            e.connectionID = connectionID;
            e.sessionID = sessionID;
            e.handle = handle;
            e.operationStatus = operationStatus[0];
            try {
                eventListener.resourceWrite(e);
            } catch (Throwable ea) {
                OperationException ce = new OperationException(ea, a_2.a(ea, new StringBuilder("An unhandled error occurred in the ResourceWrite event handler: ")));
                SAMLIdPServerErrorEvent ee = new SAMLIdPServerErrorEvent(this);
                ee.errorCode = ce.code;
                ee.description = ce.getMessage();
                eventListener.error(ee);
                engine.recordException(ce);
            }
            operationStatus[0] = e.operationStatus;
        }
    }
    /**
     * The listener may replace the outgoing messageBody and set success. Both are written back;
     * the header fields such as destination and inResponseTo are read-only.
     */
    @Override
    public void fireSAMLMessagePrepared(long connectionID, String sessionID, String messageID, String destination, String issueInstant, String inResponseTo, String requestBody, String messageType, String[] messageBody, boolean[] success) {
        if (eventListener != null) {
            SAMLIdPServerSAMLMessagePreparedEvent e = new SAMLIdPServerSAMLMessagePreparedEvent(this);
            e.connectionID = connectionID;
            e.sessionID = sessionID;
            e.messageID = messageID;
            e.destination = destination;
            e.issueInstant = issueInstant;
            e.inResponseTo = inResponseTo;
            e.requestBody = requestBody;
            e.messageType = messageType;
            e.messageBody = messageBody[0];
            e.success = success[0];
            try {
                eventListener.SAMLMessagePrepared(e);
            } catch (Throwable ea) {
                OperationException ce = new OperationException(ea, a_2.a(ea, new StringBuilder("An unhandled error occurred in the SAMLMessagePrepared event handler: ")));
                SAMLIdPServerErrorEvent ee = new SAMLIdPServerErrorEvent(this);
                ee.errorCode = ce.code;
                ee.description = ce.getMessage();
                eventListener.error(ee);
                engine.recordException(ce);
            }
            messageBody[0] = e.messageBody;
            success[0] = e.success;
        }
    }
    /**
     * Incoming SAML message with its header fields, body and signed flag, all read-only. action is
     * copied back through action[0].
     */
    @Override
    public void fireSAMLMessageReceived(long connectionID, String sessionID, String messageID, String issuer, String issueInstant, String inResponseTo, String requestBody, String messageType, String messageBody, boolean isSigned, int[] action) {
        if (eventListener != null) {
            SAMLIdPServerSAMLMessageReceivedEvent e = new SAMLIdPServerSAMLMessageReceivedEvent(this);
            e.connectionID = connectionID;
            e.sessionID = sessionID;
            e.messageID = messageID;
            e.issuer = issuer;
            e.issueInstant = issueInstant;
            e.inResponseTo = inResponseTo;
            e.requestBody = requestBody;
            e.messageType = messageType;
            e.messageBody = messageBody;
            e.isSigned = isSigned;
            e.action = action[0];
            try {
                eventListener.SAMLMessageReceived(e);
            } catch (Throwable ea) {
                OperationException ce = new OperationException(ea, a_2.a(ea, new StringBuilder("An unhandled error occurred in the SAMLMessageReceived event handler: ")));
                SAMLIdPServerErrorEvent ee = new SAMLIdPServerErrorEvent(this);
                ee.errorCode = ce.code;
                ee.description = ce.getMessage();
                eventListener.error(ee);
                engine.recordException(ce);
            }
            action[0] = e.action;
        }
    }
    /**
     * Announces a new session for a connection. Nothing round-trips.
     */
    @Override
    public void fireSessionCreated(long connectionID, String sessionID) {
        if (eventListener != null) {
            SAMLIdPServerSessionCreatedEvent e = new SAMLIdPServerSessionCreatedEvent(this);
            e.connectionID = connectionID;
            e.sessionID = sessionID;
            try {
                eventListener.sessionCreated(e);
            } catch (Throwable ea) {
                OperationException ce = new OperationException(ea, a_2.a(ea, new StringBuilder("An unhandled error occurred in the SessionCreated event handler: ")));
                SAMLIdPServerErrorEvent ee = new SAMLIdPServerErrorEvent(this);
                ee.errorCode = ce.code;
                ee.description = ce.getMessage();
                eventListener.error(ee);
                engine.recordException(ce);
            }
        }
    }
    /**
     * Announces the end of a session. Nothing round-trips.
     */
    @Override
    public void fireSessionDestroyed(long connectionID, String sessionID) {
        if (eventListener != null) {
            SAMLIdPServerSessionDestroyedEvent e = new SAMLIdPServerSessionDestroyedEvent(this);
            e.connectionID = connectionID;
            e.sessionID = sessionID;
            try {
                eventListener.sessionDestroyed(e);
            } catch (Throwable ea) {
                OperationException ce = new OperationException(ea, a_2.a(ea, new StringBuilder("An unhandled error occurred in the SessionDestroyed event handler: ")));
                SAMLIdPServerErrorEvent ee = new SAMLIdPServerErrorEvent(this);
                ee.errorCode = ce.code;
                ee.description = ce.getMessage();
                eventListener.error(ee);
                engine.recordException(ce);
            }
        }
    }
    /**
     * Relays free-form text attached to a session. Nothing round-trips.
     */
    public void fireSessionEvent(long connectionID, String sessionID, String eventText) {
        if (eventListener != null) {
            SAMLIdPServerSessionEventEvent e = new SAMLIdPServerSessionEventEvent(this);
            e.connectionID = connectionID;
            e.sessionID = sessionID;
            e.eventText = eventText;
            try {
                eventListener.sessionEvent(e);
            } catch (Throwable ea) {
                OperationException ce = new OperationException(ea, a_2.a(ea, new StringBuilder("An unhandled error occurred in the SessionEvent event handler: ")));
                SAMLIdPServerErrorEvent ee = new SAMLIdPServerErrorEvent(this);
                ee.errorCode = ce.code;
                ee.description = ce.getMessage();
                eventListener.error(ee);
                engine.recordException(ce);
            }
        }
    }
    /**
     * The listener can supply or replace the session id for a connection through sessionID[0],
     * which is seeded from the engine's current value.
     */
    @Override
    public void fireSessionInfoNeeded(long connectionID, String[] sessionID) {
        if (eventListener != null) {
            SAMLIdPServerSessionInfoNeededEvent e = new SAMLIdPServerSessionInfoNeededEvent(this);
            e.connectionID = connectionID;
            e.sessionID = sessionID[0];
            try {
                eventListener.sessionInfoNeeded(e);
            } catch (Throwable ea) {
                OperationException ce = new OperationException(ea, a_2.a(ea, new StringBuilder("An unhandled error occurred in the SessionInfoNeeded event handler: ")));
                SAMLIdPServerErrorEvent ee = new SAMLIdPServerErrorEvent(this);
                ee.errorCode = ce.code;
                ee.description = ce.getMessage();
                eventListener.error(ee);
                engine.recordException(ce);
            }
            // Written back even when the handler threw, so a handler that set an id before failing
            // still passes that id on.
            sessionID[0] = e.sessionID;
        }
    }
    /**
     * sessionState[0] seeds the event and then receives the state string the listener supplies for
     * the given session id.
     */
    @Override
    public void fireSessionStateRetrieve(long connectionID, String sessionID, String[] sessionState) {
        if (eventListener != null) {
            SAMLIdPServerSessionStateRetrieveEvent e = new SAMLIdPServerSessionStateRetrieveEvent(this);
            e.connectionID = connectionID;
            e.sessionID = sessionID;
            e.sessionState = sessionState[0];
            try {
                eventListener.sessionStateRetrieve(e);
            } catch (Throwable ea) {
                OperationException ce = new OperationException(ea, a_2.a(ea, new StringBuilder("An unhandled error occurred in the SessionStateRetrieve event handler: ")));
                SAMLIdPServerErrorEvent ee = new SAMLIdPServerErrorEvent(this);
                ee.errorCode = ce.code;
                ee.description = ce.getMessage();
                eventListener.error(ee);
                engine.recordException(ce);
            }
            sessionState[0] = e.sessionState;
        }
    }
    /**
     * Hands the listener a session's state string to keep. It is read-only here, and the matching
     * retrieve callback returns state through an array.
     */
    @Override
    public void fireSessionStateSave(long connectionID, String sessionID, String sessionState) {
        if (eventListener != null) {
            SAMLIdPServerSessionStateSaveEvent e = new SAMLIdPServerSessionStateSaveEvent(this);
            e.connectionID = connectionID;
            e.sessionID = sessionID;
            e.sessionState = sessionState;
            try {
                eventListener.sessionStateSave(e);
            } catch (Throwable ea) {
                OperationException ce = new OperationException(ea, a_2.a(ea, new StringBuilder("An unhandled error occurred in the SessionStateSave event handler: ")));
                SAMLIdPServerErrorEvent ee = new SAMLIdPServerErrorEvent(this);
                ee.errorCode = ce.code;
                ee.description = ce.getMessage();
                eventListener.error(ee);
                engine.recordException(ce);
            }
        }
    }
    /**
     * pageData and redirect round-trip through their arrays, so the listener can replace the page
     * content for an SP's request and choose redirect.
     */
    @Override
    public void fireSignOnPagePrepared(long connectionID, String sessionID, String requestID, String SP, String request, String[] pageData, boolean[] redirect) {
        if (eventListener != null) {
            SAMLIdPServerSignOnPagePreparedEvent e = new SAMLIdPServerSignOnPagePreparedEvent(this);
            e.connectionID = connectionID;
            e.sessionID = sessionID;
            e.requestID = requestID;
            e.SP = SP;
            e.request = request;
            e.pageData = pageData[0];
            e.redirect = redirect[0];
            try {
                eventListener.signOnPagePrepared(e);
            } catch (Throwable ea) {
                OperationException ce = new OperationException(ea, a_2.a(ea, new StringBuilder("An unhandled error occurred in the SignOnPagePrepared event handler: ")));
                SAMLIdPServerErrorEvent ee = new SAMLIdPServerErrorEvent(this);
                ee.errorCode = ce.code;
                ee.description = ce.getMessage();
                eventListener.error(ee);
                engine.recordException(ce);
            }
            pageData[0] = e.pageData;
            redirect[0] = e.redirect;
        }
    }
    /**
     * responseData and action both round-trip, letting the listener rewrite the received response
     * data and choose an action.
     */
    @Override
    public void fireSignOnResponseReceived(long connectionID, String sessionID, String requestID, String[] responseData, int[] action) {
        if (eventListener != null) {
            SAMLIdPServerSignOnResponseReceivedEvent e = new SAMLIdPServerSignOnResponseReceivedEvent(this);
            e.connectionID = connectionID;
            e.sessionID = sessionID;
            e.requestID = requestID;
            e.responseData = responseData[0];
            e.action = action[0];
            try {
                eventListener.signOnResponseReceived(e);
            } catch (Throwable ea) {
                OperationException ce = new OperationException(ea, a_2.a(ea, new StringBuilder("An unhandled error occurred in the SignOnResponseReceived event handler: ")));
                SAMLIdPServerErrorEvent ee = new SAMLIdPServerErrorEvent(this);
                ee.errorCode = ce.code;
                ee.description = ce.getMessage();
                eventListener.error(ee);
                engine.recordException(ce);
            }
            responseData[0] = e.responseData;
            action[0] = e.action;
        }
    }
    /**
     * Describes a found signature by scope, signer, target, issuer RDN, serial number, key id and
     * methods, plus whether its certificate was found. validate[0] returns the listener's choice.
     * The two byte arrays are stored by reference, so if the listener changes their contents the
     * caller's arrays change too.
     */
    @Override
    public void fireSignatureFound(long connectionID, String sessionID, int scope, String signer, String targetID, String targetType, String issuerRDN, byte[] serialNumber, byte[] subjectKeyID, String sigMethod, String digestMethod, boolean certFound, boolean[] validate) {
        if (eventListener != null) {
            SAMLIdPServerSignatureFoundEvent e = new SAMLIdPServerSignatureFoundEvent(this);
            e.connectionID = connectionID;
            e.sessionID = sessionID;
            e.scope = scope;
            e.signer = signer;
            e.targetID = targetID;
            e.targetType = targetType;
            e.issuerRDN = issuerRDN;
            e.serialNumber = serialNumber;
            e.subjectKeyID = subjectKeyID;
            e.sigMethod = sigMethod;
            e.digestMethod = digestMethod;
            e.certFound = certFound;
            e.validate = validate[0];
            try {
                eventListener.signatureFound(e);
            } catch (Throwable ea) {
                OperationException ce = new OperationException(ea, a_2.a(ea, new StringBuilder("An unhandled error occurred in the SignatureFound event handler: ")));
                SAMLIdPServerErrorEvent ee = new SAMLIdPServerErrorEvent(this);
                ee.errorCode = ce.code;
                ee.description = ce.getMessage();
                eventListener.error(ee);
                engine.recordException(ce);
            }
            validate[0] = e.validate;
        }
    }
    /**
     * Carries the same signature details as fireSignatureFound, without the certificate flag.
     * validationResult[0] is seeded and copied back.
     */
    @Override
    public void fireSignatureValidated(long connectionID, String sessionID, int scope, String signer, String targetID, String targetType, String issuerRDN, byte[] serialNumber, byte[] subjectKeyID, String sigMethod, String digestMethod, int[] validationResult) {
        if (eventListener != null) {
            SAMLIdPServerSignatureValidatedEvent e = new SAMLIdPServerSignatureValidatedEvent(this);
            e.connectionID = connectionID;
            e.sessionID = sessionID;
            e.scope = scope;
            e.signer = signer;
            e.targetID = targetID;
            e.targetType = targetType;
            e.issuerRDN = issuerRDN;
            e.serialNumber = serialNumber;
            e.subjectKeyID = subjectKeyID;
            e.sigMethod = sigMethod;
            e.digestMethod = digestMethod;
            e.validationResult = validationResult[0];
            try {
                eventListener.signatureValidated(e);
            } catch (Throwable ea) {
                OperationException ce = new OperationException(ea, a_2.a(ea, new StringBuilder("An unhandled error occurred in the SignatureValidated event handler: ")));
                SAMLIdPServerErrorEvent ee = new SAMLIdPServerErrorEvent(this);
                ee.errorCode = ce.code;
                ee.description = ce.getMessage();
                eventListener.error(ee);
                engine.recordException(ce);
            }
            validationResult[0] = e.validationResult;
        }
    }
    /**
     * Comes from the SupercoreListener side with an operation id, an id string and an arbitrary
     * object. The object is passed by reference and nothing is written back.
     */
    @Override
    public void fireSupercoreIntercept(int opId, String id, Object obj) {
        if (eventListener != null) {
            SAMLIdPServerSupercoreInterceptEvent e = new SAMLIdPServerSupercoreInterceptEvent(this);
            e.opId = opId;
            e.id = id;
            e.obj = obj;
            try {
                eventListener.supercoreIntercept(e);
            } catch (Throwable ea) {
                OperationException ce = new OperationException(ea, a_2.a(ea, new StringBuilder("An unhandled error occurred in the SupercoreIntercept event handler: ")));
                SAMLIdPServerErrorEvent ee = new SAMLIdPServerErrorEvent(this);
                ee.errorCode = ce.code;
                ee.description = ce.getMessage();
                eventListener.error(ee);
                engine.recordException(ce);
            }
        }
    }
    /**
     * accept[0] seeds the event and receives the listener's decision for the connection's
     * certificate.
     */
    public void fireTLSCertValidate(long connectionID, boolean[] accept) {
        if (eventListener != null) {
            SAMLIdPServerTLSCertValidateEvent e = new SAMLIdPServerTLSCertValidateEvent(this);
            e.connectionID = connectionID;
            e.accept = accept[0];
            try {
                eventListener.TLSCertValidate(e);
            } catch (Throwable ea) {
                OperationException ce = new OperationException(ea, a_2.a(ea, new StringBuilder("An unhandled error occurred in the TLSCertValidate event handler: ")));
                SAMLIdPServerErrorEvent ee = new SAMLIdPServerErrorEvent(this);
                ee.errorCode = ce.code;
                ee.description = ce.getMessage();
                eventListener.error(ee);
                engine.recordException(ce);
            }
            accept[0] = e.accept;
        }
    }
    /**
     * Reports that TLS is set up on a connection. No values return.
     */
    public void fireTLSEstablished(long connectionID) {
        if (eventListener != null) {
            SAMLIdPServerTLSEstablishedEvent e = new SAMLIdPServerTLSEstablishedEvent(this);
            e.connectionID = connectionID;
            try {
                eventListener.TLSEstablished(e);
            } catch (Throwable ea) {
                OperationException ce = new OperationException(ea, a_2.a(ea, new StringBuilder("An unhandled error occurred in the TLSEstablished event handler: ")));
                SAMLIdPServerErrorEvent ee = new SAMLIdPServerErrorEvent(this);
                ee.errorCode = ce.code;
                ee.description = ce.getMessage();
                eventListener.error(ee);
                engine.recordException(ce);
            }
        }
    }
    /**
     * Passes the server name from the handshake. abort[0] is seeded and written back, so the
     * listener's flag reaches the engine.
     */
    public void fireTLSHandshake(long connectionID, String serverName, boolean[] abort) {
        if (eventListener != null) {
            SAMLIdPServerTLSHandshakeEvent e = new SAMLIdPServerTLSHandshakeEvent(this);
            e.connectionID = connectionID;
            e.serverName = serverName;
            e.abort = abort[0];
            try {
                eventListener.TLSHandshake(e);
            } catch (Throwable ea) {
                OperationException ce = new OperationException(ea, a_2.a(ea, new StringBuilder("An unhandled error occurred in the TLSHandshake event handler: ")));
                SAMLIdPServerErrorEvent ee = new SAMLIdPServerErrorEvent(this);
                ee.errorCode = ce.code;
                ee.description = ce.getMessage();
                eventListener.error(ee);
                engine.recordException(ce);
            }
            abort[0] = e.abort;
        }
    }
    /**
     * The listener supplies the key and cipher suite for the given identity through PSK[0] and
     * ciphersuite[0]. Both are seeded from the engine and copied back.
     */
    public void fireTLSPSK(long connectionID, String identity, String[] PSK, String[] ciphersuite) {
        if (eventListener != null) {
            SAMLIdPServerTLSPSKEvent e = new SAMLIdPServerTLSPSKEvent(this);
            e.connectionID = connectionID;
            e.identity = identity;
            e.PSK = PSK[0];
            e.ciphersuite = ciphersuite[0];
            try {
                eventListener.TLSPSK(e);
            } catch (Throwable ea) {
                OperationException ce = new OperationException(ea, a_2.a(ea, new StringBuilder("An unhandled error occurred in the TLSPSK event handler: ")));
                SAMLIdPServerErrorEvent ee = new SAMLIdPServerErrorEvent(this);
                ee.errorCode = ce.code;
                ee.description = ce.getMessage();
                eventListener.error(ee);
                engine.recordException(ce);
            }
            PSK[0] = e.PSK;
            ciphersuite[0] = e.ciphersuite;
        }
    }
    /**
     * Reports TLS shutdown on a connection. No values return.
     */
    public void fireTLSShutdown(long connectionID) {
        if (eventListener != null) {
            SAMLIdPServerTLSShutdownEvent e = new SAMLIdPServerTLSShutdownEvent(this);
            e.connectionID = connectionID;
            try {
                eventListener.TLSShutdown(e);
            } catch (Throwable ea) {
                OperationException ce = new OperationException(ea, a_2.a(ea, new StringBuilder("An unhandled error occurred in the TLSShutdown event handler: ")));
                SAMLIdPServerErrorEvent ee = new SAMLIdPServerErrorEvent(this);
                ee.errorCode = ce.code;
                ee.description = ce.getMessage();
                eventListener.error(ee);
                engine.recordException(ce);
            }
        }
    }
    /**
     * nameID, nameIDFormat, sessionIndex and assertionTTL round-trip. SP, auth method and username
     * are read-only, so the listener can adjust the subject and lifetime but not who signed in.
     */
    @Override
    public void fireUserAuthCompleted(long connectionID, String sessionID, String SP, String auth, String username, String[] nameID, String[] nameIDFormat, String[] sessionIndex, int[] assertionTTL) {
        if (eventListener != null) {
            SAMLIdPServerUserAuthCompletedEvent e = new SAMLIdPServerUserAuthCompletedEvent(this);
            e.connectionID = connectionID;
            e.sessionID = sessionID;
            e.SP = SP;
            e.auth = auth;
            e.username = username;
            e.nameID = nameID[0];
            e.nameIDFormat = nameIDFormat[0];
            e.sessionIndex = sessionIndex[0];
            e.assertionTTL = assertionTTL[0];
            try {
                eventListener.userAuthCompleted(e);
            } catch (Throwable ea) {
                OperationException ce = new OperationException(ea, a_2.a(ea, new StringBuilder("An unhandled error occurred in the UserAuthCompleted event handler: ")));
                SAMLIdPServerErrorEvent ee = new SAMLIdPServerErrorEvent(this);
                ee.errorCode = ce.code;
                ee.description = ce.getMessage();
                eventListener.error(ee);
                engine.recordException(ce);
            }
            nameID[0] = e.nameID;
            nameIDFormat[0] = e.nameIDFormat;
            sessionIndex[0] = e.sessionIndex;
            assertionTTL[0] = e.assertionTTL;
        }
    }
    /**
     * canRetry is read-only. tryAgain[0] returns the listener's choice after being seeded from the
     * engine.
     */
    @Override
    public void fireUserAuthFailed(long connectionID, String sessionID, String SP, String auth, String username, boolean canRetry, boolean[] tryAgain) {
        if (eventListener != null) {
            SAMLIdPServerUserAuthFailedEvent e = new SAMLIdPServerUserAuthFailedEvent(this);
            e.connectionID = connectionID;
            e.sessionID = sessionID;
            e.SP = SP;
            e.auth = auth;
            e.username = username;
            e.canRetry = canRetry;
            e.tryAgain = tryAgain[0];
            try {
                eventListener.userAuthFailed(e);
            } catch (Throwable ea) {
                OperationException ce = new OperationException(ea, a_2.a(ea, new StringBuilder("An unhandled error occurred in the UserAuthFailed event handler: ")));
                SAMLIdPServerErrorEvent ee = new SAMLIdPServerErrorEvent(this);
                ee.errorCode = ce.code;
                ee.description = ce.getMessage();
                eventListener.error(ee);
                engine.recordException(ce);
            }
            tryAgain[0] = e.tryAgain;
        }
    }
    /**
     * supportedAuths is read-only. selectedAuth and action round-trip, so the listener can pick a
     * method from the offered list.
     */
    @Override
    public void fireUserAuthStart(long connectionID, String sessionID, String SP, String supportedAuths, String[] selectedAuth, int[] action) {
        if (eventListener != null) {
            SAMLIdPServerUserAuthStartEvent e = new SAMLIdPServerUserAuthStartEvent(this);
            e.connectionID = connectionID;
            e.sessionID = sessionID;
            e.SP = SP;
            e.supportedAuths = supportedAuths;
            e.selectedAuth = selectedAuth[0];
            e.action = action[0];
            try {
                eventListener.userAuthStart(e);
            } catch (Throwable ea) {
                OperationException ce = new OperationException(ea, a_2.a(ea, new StringBuilder("An unhandled error occurred in the UserAuthStart event handler: ")));
                SAMLIdPServerErrorEvent ee = new SAMLIdPServerErrorEvent(this);
                ee.errorCode = ce.code;
                ee.description = ce.getMessage();
                eventListener.error(ee);
                engine.recordException(ce);
            }
            selectedAuth[0] = e.selectedAuth;
            action[0] = e.action;
        }
    }
    /**
     * The listener receives the claimed username, password and body, and returns accept and a
     * final username through the arrays. The password is also held on the event object passed to
     * the listener.
     */
    @Override
    public void fireUserAuthVerifyCredentials(long connectionID, String sessionID, String SP, String claimedUsername, String claimedPassword, String claimedBody, boolean[] accept, String[] username) {
        if (eventListener != null) {
            SAMLIdPServerUserAuthVerifyCredentialsEvent e = new SAMLIdPServerUserAuthVerifyCredentialsEvent(this);
            e.connectionID = connectionID;
            e.sessionID = sessionID;
            e.SP = SP;
            e.claimedUsername = claimedUsername;
            e.claimedPassword = claimedPassword;
            e.claimedBody = claimedBody;
            e.accept = accept[0];
            e.username = username[0];
            try {
                eventListener.userAuthVerifyCredentials(e);
            } catch (Throwable ea) {
                OperationException ce = new OperationException(ea, a_2.a(ea, new StringBuilder("An unhandled error occurred in the UserAuthVerifyCredentials event handler: ")));
                SAMLIdPServerErrorEvent ee = new SAMLIdPServerErrorEvent(this);
                ee.errorCode = ce.code;
                ee.description = ce.getMessage();
                eventListener.error(ee);
                engine.recordException(ce);
            }
            accept[0] = e.accept;
            username[0] = e.username;
        }
    }
    @Override
    public void fireUserLogoutCompleted(long connectionID, String sessionID, String SP, String username, String nameID, String sessionIndex, boolean partial) {
        if (eventListener != null) {
            SAMLIdPServerUserLogoutCompletedEvent e = new SAMLIdPServerUserLogoutCompletedEvent(this);
            e.connectionID = connectionID;
            e.sessionID = sessionID;
            e.SP = SP;
            e.username = username;
            e.nameID = nameID;
            e.sessionIndex = sessionIndex;
            e.partial = partial;
            try {
                eventListener.userLogoutCompleted(e);
            } catch (Throwable ea) {
                OperationException ce = new OperationException(ea, a_2.a(ea, new StringBuilder("An unhandled error occurred in the UserLogoutCompleted event handler: ")));
                SAMLIdPServerErrorEvent ee = new SAMLIdPServerErrorEvent(this);
                ee.errorCode = ce.code;
                ee.description = ce.getMessage();
                eventListener.error(ee);
                engine.recordException(ce);
            }
        }
    }
    @Override
    public void fireUserLogoutStart(long connectionID, String sessionID, String SP, String username, String nameID, String sessionIndex, boolean secondary, int[] action) {
        if (eventListener != null) {
            SAMLIdPServerUserLogoutStartEvent e = new SAMLIdPServerUserLogoutStartEvent(this);
            e.connectionID = connectionID;
            e.sessionID = sessionID;
            e.SP = SP;
            e.username = username;
            e.nameID = nameID;
            e.sessionIndex = sessionIndex;
            e.secondary = secondary;
            e.action = action[0];
            try {
                eventListener.userLogoutStart(e);
            } catch (Throwable ea) {
                OperationException ce = new OperationException(ea, a_2.a(ea, new StringBuilder("An unhandled error occurred in the UserLogoutStart event handler: ")));
                SAMLIdPServerErrorEvent ee = new SAMLIdPServerErrorEvent(this);
                ee.errorCode = ce.code;
                ee.description = ce.getMessage();
                eventListener.error(ee);
                engine.recordException(ce);
            }
            action[0] = e.action;
        }
    }

    /**
     * Like the other property accessors, reads the engine directly with no license gate.
     */
    public String getBaseDir() {
        return this.engine.fileStorage.getBasePath();
    }

    /**
     * Wraps the engine's current key record in a new CryptoKey on every call, and returns null
     * while no key is set.
     */
    public CryptoKey getBindingKey() {
        KeyMaterialRecord k = this.engine.bindingKey;
        return k != null ? new CryptoKey(k) : null;
    }

    /**
     * Reads the buffer stored under the category for a connection in the engine's callback
     * registry. This is the counterpart of setClientBuffer.
     */
    public byte[] getClientBuffer(long connectionId, String category) throws ObnoRixException {
        try {
            if (!licenseChecked) { verifyLicense(); licenseChecked = true; NeoOuterLayerEndpoint.setRtk(runtimeLicense); }
            return this.engine.callbackRegistry.readBuffer(connectionId, category);
        }
        catch(OperationException ce) { throw new ObnoRixException(ce);  }
    }

    /**
     * Each certificate getter here returns a fresh Certificate wrapper around the engine field, or
     * null while that field is empty.
     */
    public Certificate getEncryptionCertificate() {
        CertificateSpec cl = this.engine.encryptionCertificate;
        return cl != null ? new Certificate(cl) : null;
    }

    public ExternalCrypto getExternalCrypto() {
        ExternalCryptoData ec = this.engine.externalCrypto;
        return ec != null ? new ExternalCrypto(ec) : null;
    }

    public int getHandshakeTimeout() {
        return this.engine.idpServer.getHandshakeTimeout();
    }

    public String getHost() {
        return this.engine.idpServer.getHost();
    }

    public String getIdPSSOPage() {
        return this.engine.idpServer.getIDPSSOPage();
    }

    public String getIdPSSOPageTemplate() {
        return this.engine.idpServer.getIDPSSOPageContent();
    }

    /**
     * Builds a new list view over the engine's endpoint collection on each call.
     */
    public SAMLServiceInfoList getIdPServices() {
        return new SAMLServiceInfoList(engine.endpoints, true);
    }

    public SAMLEntity getIdPSettings() {
        SamlProviderInfo ep = this.engine.idpSettings;
        return ep != null ? new SAMLEntity(ep) : null;
    }

    /**
     * Wraps engine.currentCertificates. After setKnownCertificates this is the engine's holder, so
     * passing the result straight back to the setter is a no-op.
     */
    public CertificateList getKnownCertificates() {
        return new CertificateList(engine.currentCertificates, false);
    }

    /**
     * Wraps engine.currentKeyMaterials, which setKnownKeys points at knownKeysHolder or null.
     */
    public CryptoKeyList getKnownKeys() {
        return new CryptoKeyList(engine.currentKeyMaterials, false);
    }

    public int getLoginAttemptsLimit() {
        return this.engine.idpServer.getLoginAttemptsLimit();
    }

    public Certificate getMetaSigningCertificate() {
        CertificateSpec cl = this.engine.metaSigningCertificate;
        return cl != null ? new Certificate(cl) : null;
    }

    public String getMetadataURL() {
        return this.engine.idpServer.getMetadataURL();
    }

    /**
     * Null until a client has been pinned; otherwise a new wrapper around the engine's connection
     * settings.
     */
    public TLSConnectionInfo getPinnedClient() {
        ConnectionSettings tci = this.engine.pinnedClient;
        return tci != null ? new TLSConnectionInfo(tci) : null;
    }

    /**
     * View over the engine's certificate store for the pinned client.
     */
    public CertificateList getPinnedClientChain() {
        return new CertificateList(engine.certStore, true);
    }

    public int getPort() {
        return this.engine.idpServer.getPort();
    }

    public byte[] getRequestBytes(long connectionId, String category) throws ObnoRixException {
        try {
            if (!licenseChecked) { verifyLicense(); licenseChecked = true; NeoOuterLayerEndpoint.setRtk(runtimeLicense); }
            return this.engine.callbackRegistry.readBuffer(connectionId, "");
        }
        catch(OperationException ce) { throw new ObnoRixException(ce);  }
    }

    /**
     * Builds a view over the engine's sessions collection.
     */
    public SAMLServiceInfoList getSPServices() {
        return new SAMLServiceInfoList(engine.sessions, true);
    }

    public SAMLEntityList getSPSettings() {
        return new SAMLEntityList(engine.providerRegistry, false);
    }

    public SAMLSecuritySettings getSecurity() {
        SignatureOptions se = this.engine.security;
        return se != null ? new SAMLSecuritySettings(se) : null;
    }

    public CertificateList getSenderChain() {
        return new CertificateList(engine.pendingCertificates, true);
    }

    public String getSignOnPageTemplate() {
        return this.engine.idpServer.getAuthFormTemplate();
    }

    public Certificate getSigningCertificate() {
        CertificateSpec cl = this.engine.signingCertificate;
        return cl != null ? new Certificate(cl) : null;
    }

    /**
     * Wraps certificates2, which setSigningChain points at signingChainHolder or null.
     */
    public CertificateList getSigningChain() {
        return new CertificateList(engine.certificates2, false);
    }

    public SocketSettings getSocketSettings() {
        NetworkSettings sde = this.engine.socketSettings;
        return sde != null ? new SocketSettings(sde) : null;
    }

    /**
     * Wraps the engine field that setTLSServerChain points at tlsServerChainHolder or null.
     */
    public CertificateList getTLSServerChain() {
        return new CertificateList(engine.primaryHandler, false);
    }

    public TLSSettings getTLSSettings() {
        SslServerConfigurer tse = this.engine.tlsSettings;
        return tse != null ? new TLSSettings(tse) : null;
    }

    public String getURL() {
        return this.engine.idpServer.getURL();
    }

    /**
     * Wraps engine.accounts itself. setUsers refills that object and never replaces it, so the
     * view stays attached.
     */
    public UserAccountList getUsers() {
        return new UserAccountList(engine.accounts, false);
    }

    public boolean isActive() {
        return this.engine.idpServer.getActive();
    }

    public boolean isAllowIDPSSO() {
        return this.engine.idpServer.getAllowIDPSSO();
    }

    /**
     * Reads the plain engine field set by setFIPSMode; no engine call is made.
     */
    public boolean isFIPSMode() {
        return this.engine.fipsMode;
    }

    public boolean isOfflineMode() {
        return this.engine.offlineMode;
    }

    /**
     * Returns one line per client, each ending in CRLF, including the last. Entries "a" and "b"
     * give "a\r\nb\r\n", and an empty list gives "".
     */
    public String listClients() {
        try {
            if (!licenseChecked) { verifyLicense(); licenseChecked = true; NeoOuterLayerEndpoint.setRtk(runtimeLicense); }

            StringBuilder ret = new StringBuilder();
            TElStringList l = new TElStringList();
            this.engine.idpServer.listClients(l);
            for (int i = 0; i <= l.getCount() - 1; i++) {
                String item = l.getString(i);
                // a null entry adds only the line break
                if (item != null) {
                    ret.append(item);
                }
                ret.append("\r\n");
            } // for

            return ret.toString();
        }
        catch(OperationException ce) { throw sneakyThrow(new ObnoRixException(ce));  }
    }

    /**
     * Passes the raw request bytes for a connection to the engine's server and returns its reply
     * bytes unchanged.
     */
    public byte[] processGenericRequest(long connectionId, byte[] request) throws ObnoRixException {
        try {
            if (!licenseChecked) { verifyLicense(); licenseChecked = true; NeoOuterLayerEndpoint.setRtk(runtimeLicense); }
            return this.engine.idpServer.processGenericRequest(connectionId, request);
        }
        catch(OperationException ce) { throw new ObnoRixException(ce);  }
    }

    /**
     * The index goes straight to the engine's server, which decides how out-of-range values are
     * handled.
     */
    public void removeSP(int index) throws ObnoRixException {
        try {
            if (!licenseChecked) { verifyLicense(); licenseChecked = true; NeoOuterLayerEndpoint.setRtk(runtimeLicense); }
            this.engine.idpServer.removeServiceProvider(index);
        }
        catch(OperationException ce) { throw new ObnoRixException(ce);  }
    }

    /**
     * Besides the wrapped OperationException, this declares ClassNotFoundException so it can
     * propagate from the engine's reset.
     */
    public void reset() throws ClassNotFoundException, ObnoRixException {
        try {
            if (!licenseChecked) { verifyLicense(); licenseChecked = true; NeoOuterLayerEndpoint.setRtk(runtimeLicense); }
            this.engine.reset();
        }
        catch(OperationException ce) { throw new ObnoRixException(ce);  }
    }

    /**
     * Property setters like this one skip the license gate and convert only OperationException.
     */
    public void setAllowIDPSSO(boolean allowIDPSSO) throws ObnoRixException {
        try { this.engine.idpServer.setAllowIDPSSO(allowIDPSSO); } catch(OperationException ce) { throw new ObnoRixException(ce); }
    }

    public void setBaseDir(String baseDir) throws ObnoRixException {
        try { this.engine.fileStorage.setBasePath(baseDir); } catch(OperationException ce) { throw new ObnoRixException(ce); }
    }

    /**
     * Does nothing when the incoming record is the engine's current one. A non-null key is
     * assigned into the engine-owned bindingKeyHolder, which then becomes the current key. Null
     * invalidates any key material in that holder and clears the current key, so a CryptoKey from
     * getBindingKey loses its material.
     */
    public void setBindingKey(CryptoKey bindingKey) throws ObnoRixException {
        try {
            KeyMaterialRecord key = bindingKey != null ? bindingKey.getHolder() : null;
            if (key != this.engine.bindingKey) {
                if (key != null) {
                    this.engine.bindingKeyHolder.assign(key);
                    this.engine.bindingKey = this.engine.bindingKeyHolder;
                } else {
                    TElKeyMaterial material = this.engine.bindingKeyHolder.keyMaterial;
                    if (material != null) {
                        material.invalidate();
                    }
                    this.engine.bindingKey = null;
                }
            }
        }
        catch(OperationException ce) { throw new ObnoRixException(ce);  }
    }

    /**
     * Stores bytes under a category for a connection. getClientBuffer reads them back with the
     * same connection id and category.
     */
    public void setClientBuffer(long connectionId, String category, byte[] buffer) throws ObnoRixException {
        try {
            if (!licenseChecked) { verifyLicense(); licenseChecked = true; NeoOuterLayerEndpoint.setRtk(runtimeLicense); }
            this.engine.callbackRegistry.writeBuffer(connectionId, category, buffer);
        }
        catch(OperationException ce) { throw new ObnoRixException(ce);  }
    }

    /**
     * Plain field write on the engine.
     */
    public void setFIPSMode(boolean FIPSMode) throws ObnoRixException {
        try { this.engine.fipsMode = FIPSMode; } catch(OperationException ce) { throw new ObnoRixException(ce); }
    }

    public void setHandshakeTimeout(int handshakeTimeout) throws ObnoRixException {
        try { this.engine.idpServer.setHandshakeTimeout(handshakeTimeout); } catch(OperationException ce) { throw new ObnoRixException(ce); }
    }

    public void setHost(String host) throws ObnoRixException {
        try { this.engine.idpServer.setHost(host); } catch(OperationException ce) { throw new ObnoRixException(ce); }
    }

    public void setIdPSSOPage(String idPSSOPage) throws ObnoRixException {
        try { this.engine.idpServer.setIDPSSOPage(idPSSOPage); } catch(OperationException ce) { throw new ObnoRixException(ce); }
    }

    public void setIdPSSOPageTemplate(String idPSSOPageTemplate) throws ObnoRixException {
        try { this.engine.idpServer.setIDPSSOPageContent(idPSSOPageTemplate); } catch(OperationException ce) { throw new ObnoRixException(ce); }
    }

    /**
     * The identity check comes first: a list taken from getKnownCertificates already wraps the
     * current holder, so nothing is done and the holder is never assigned into itself. A different
     * non-null store is assigned into knownCertificatesHolder, and the engine switches to that
     * holder. Null empties and resets the holder and leaves the engine with no known certificates.
     */
    public void setKnownCertificates(CertificateList knownCertificates) {
        CertificateSpecList store = (CertificateSpecList) (knownCertificates != null ? knownCertificates.getStore() : null);
        if (store != this.engine.currentCertificates) {
            if (store != null) {
                this.engine.knownCertificatesHolder.assign(store);
                this.engine.currentCertificates = this.engine.knownCertificatesHolder;
            } else {
                this.engine.knownCertificatesHolder.clear();
                this.engine.knownCertificatesHolder.reset();
                this.engine.currentCertificates = null;
            }
        }
    }

    /**
     * Same holder scheme as setKnownCertificates, applied to key records and knownKeysHolder.
     */
    public void setKnownKeys(CryptoKeyList knownKeys) {
        KeyMaterialRecordList store = (KeyMaterialRecordList) (knownKeys != null ? knownKeys.getStorage() : null);
        if (store != this.engine.currentKeyMaterials) {
            if (store != null) {
                this.engine.knownKeysHolder.assign(store);
                this.engine.currentKeyMaterials = this.engine.knownKeysHolder;
            } else {
                this.engine.knownKeysHolder.clear();
                this.engine.knownKeysHolder.reset();
                this.engine.currentKeyMaterials = null;
            }
        }
    }

    public void setLoginAttemptsLimit(int loginAttemptsLimit) throws ObnoRixException {
        try { this.engine.idpServer.setLoginAttemptsLimit(loginAttemptsLimit); } catch(OperationException ce) { throw new ObnoRixException(ce); }
    }

    public void setMetadataURL(String metadataURL) throws ObnoRixException {
        try { this.engine.idpServer.setMetadataURL(metadataURL); } catch(OperationException ce) { throw new ObnoRixException(ce); }
    }

    /**
     * Plain field write on the engine, with no engine call.
     */
    public void setOfflineMode(boolean offlineMode) throws ObnoRixException {
        try { this.engine.offlineMode = offlineMode; } catch(OperationException ce) { throw new ObnoRixException(ce); }
    }

    public void setPort(int port) throws ObnoRixException {
        try { this.engine.idpServer.setPort(port); } catch(OperationException ce) { throw new ObnoRixException(ce); }
    }

    public void setSignOnPageTemplate(String signOnPageTemplate) throws ObnoRixException {
        try { this.engine.idpServer.setAuthFormTemplate(signOnPageTemplate); } catch(OperationException ce) { throw new ObnoRixException(ce); }
    }

    /**
     * Like setKnownCertificates, plus a second check against signingChainHolder itself. If the
     * caller passes the holder while the engine currently has no chain, nothing changes and the
     * engine reference stays null.
     */
    public void setSigningChain(CertificateList signingChain) {
        CertificateSpecList store = (CertificateSpecList) (signingChain != null ? signingChain.getStore() : null);
        if (store != this.engine.certificates2) {
            CertificateSpecList holder = this.engine.signingChainHolder;
            if (store != holder) {
                if (store != null) {
                    holder.assign(store);
                    this.engine.certificates2 = this.engine.signingChainHolder;
                } else {
                    holder.clear();
                    holder.reset();
                    this.engine.certificates2 = null;
                }
            }
        }
    }

    /**
     * Same two-step identity check as setSigningChain, using tlsServerChainHolder and the engine
     * field read by getTLSServerChain.
     */
    public void setTLSServerChain(CertificateList TLSServerChain) {
        CertificateSpecList store = (CertificateSpecList) (TLSServerChain != null ? TLSServerChain.getStore() : null);
        if (store != this.engine.primaryHandler) {
            CertificateSpecList holder = this.engine.tlsServerChainHolder;
            if (store != holder) {
                if (store != null) {
                    holder.assign(store);
                    this.engine.primaryHandler = this.engine.tlsServerChainHolder;
                } else {
                    holder.clear();
                    holder.reset();
                    this.engine.primaryHandler = null;
                }
            }
        }
    }

    public void setURL(String URL) throws ObnoRixException {
        try { this.engine.idpServer.setURL(URL); } catch(OperationException ce) { throw new ObnoRixException(ce); }
    }

    /**
     * engine.accounts is refilled, never replaced. The identity check matters because the current
     * list is cleared before assignment: passing back the list from getUsers would otherwise erase
     * it before reading it. A null argument leaves the engine with an empty account list.
     */
    public void setUsers(UserAccountList accounts) {
        UserCollection list = (UserCollection) (accounts != null ? accounts.getList() : null);
        UserCollection current = this.engine.accounts;
        if (list != current) {
            CollectionHelper.clear(current);
            if (list != null) {
                this.engine.accounts.assign(list);
            }
        }
    }

    /**
     * If the server is active it is deactivated, and failures go to ExceptionWrapper with a fixed
     * message. The finally block clears the engine's connection and session data whether or not
     * stopping succeeded, and also when the server was already inactive.
     */
    public void stop() {
        try {
            if (!licenseChecked) { verifyLicense(); licenseChecked = true; NeoOuterLayerEndpoint.setRtk(runtimeLicense); }
            try {
                if (this.engine.idpServer.getActive()) {
                    try {
                        this.engine.idpServer.setActive(false);
                    } catch (Exception ex) {
                        ExceptionWrapper.wrap(ex, "Failed to stop the server");
                    }
                }
            } finally {
                this.engine.connectionData.clear();
                this.engine.sessionData.clear();
            }
        }
        catch(OperationException ce) { throw sneakyThrow(new ObnoRixException(ce)); }
    }

    /**
     * Keeps the context so a failed license check can show the evaluation dialog; no key is set.
     */
    public SAMLIdPServer(android.content.Context context) {
        this(context, null);
    }

    /**
     * Builds a non-cancelable alert whose single OK button's handler does nothing, then shows it
     * on this thread.
     */
    private void showEvaluationDialog(String msg) {
        boolean prepared = false;
        // On a thread without a looper, one is prepared so the Handler and dialog have a message
        // queue. The thread then blocks in Looper.loop() and reaches the log line only once that
        // loop ends. On a thread that already has a looper, the dialog is shown directly and the
        // method returns.
        if (android.os.Looper.myLooper() == null) {
            android.os.Looper.prepare();
            prepared = true;
        }

        final android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this.context);
        // Created after any prepare above, so it binds to this thread's looper. The Runnable
        // posted below runs only inside the loop started afterwards.
        final android.os.Handler waitHandler = new android.os.Handler();

        android.content.DialogInterface.OnClickListener action = new android.content.DialogInterface.OnClickListener() {
            public void onClick(android.content.DialogInterface dialog, int which) {
                return;
            }
        };

        builder
                .setMessage(msg)
                .setCancelable(false)
                .setPositiveButton("OK", action);
        if (prepared) {
            waitHandler.post(new Runnable() {
                public void run() {
                    builder.show();
                }
            });

            android.os.Looper.loop();
            android.util.Log.d("SSL", "Out of looper!");
        } else {
            builder.show();
        }
    }

    /**
     * Stores key and context, connects the native layer and pushes the key before loading the
     * native library and creating the engine. The engine gets this instance as its callback target
     * plus the lock object. Defaults set: handshake timeout 20000, IdP SSO page /idpsso, login
     * attempt limit 3, metadata URL /idp/metadata, port 80. IdP-initiated SSO is off, metadata is
     * flagged as changed, and host, base path, URL and both page templates are emptied.
     */
    public SAMLIdPServer(android.content.Context context, String runtimeLicense) {
        this.runtimeLicense = runtimeLicense;
        this.context = context;
        NeoOuterLayerEndpoint.connectToSupercore();
        NeoOuterLayerEndpoint.setRtk(this.runtimeLicense);
        try { JNIExtractor.loadLib(); } catch (Exception e) {}        try { this.lock = new Object(); this.engine = new SamlIdpEventHandler(this, this.lock); this.engine.disableIdpSso(false); this.engine.resetBasePath(""); this.engine.applyDefaults(); this.engine.applyHandshakeTimeout(20000); this.engine.clearHost(""); this.engine.resetIdpssoPage("/idpsso"); this.engine.resetIdpssoPageContent(""); this.engine.limitLoginAttempts(3); this.engine.applyMetadataUrl("/idp/metadata"); this.engine.flagMetadataChanged(true); this.engine.applyDefaultPort(80); this.engine.resetAuthFormTemplate(""); this.engine.resetUrl(""); } catch (OperationException e) {}
    }

    /**
     * No context, so license failures rethrow rather than show a dialog.
     */
    public SAMLIdPServer(String runtimeLicense) {
        this(null, runtimeLicense);
    }

    /*
    Methods
     */
    public void addIdPService(int serviceLocation, int messageBinding, String path, int responseLocation, int priority) throws ObnoRixException {
        // Adds an IdP endpoint with its location, binding, path, response location and priority
        // through the engine after the license gate.
        try {
            if (!licenseChecked) { verifyLicense(); licenseChecked = true; NeoOuterLayerEndpoint.setRtk(runtimeLicense); }
            this.engine.addEndpoint(serviceLocation, messageBinding, path, responseLocation, priority);
        } catch(OperationException ce) { throw new ObnoRixException(ce); }
    }


    /**
     * Holds one listener: a later call replaces the earlier one instead of adding to it. The field
     * is transient, so a deserialized instance dispatches no events until a listener is set again.
     */
    public synchronized void addSAMLIdPServerEventListener(SAMLIdPServerEventListener eventListener) {
        this.eventListener = eventListener;
    }
    /**
     * Registers an SP by id and metadata URL through the engine.
     */
    public void addSP(String ID, String metadataURL) throws ObnoRixException {
        try {
            if (!licenseChecked) { verifyLicense(); licenseChecked = true; NeoOuterLayerEndpoint.setRtk(runtimeLicense); }
            this.engine.addServiceProvider(ID, metadataURL);
        } catch(OperationException ce) { throw new ObnoRixException(ce); }
    }
    /**
     * Adds an endpoint to the SP identified by metadataURL.
     */
    public void addSPService(int serviceType, int messageBinding, String path, int responseLocation, int priority, String metadataURL) throws ObnoRixException {
        try {
            if (!licenseChecked) { verifyLicense(); licenseChecked = true; NeoOuterLayerEndpoint.setRtk(runtimeLicense); }
            this.engine.addServiceProviderEndpoint(serviceType, messageBinding, path, responseLocation, priority, metadataURL);
        } catch(OperationException ce) { throw new ObnoRixException(ce); }
    }
    public void cleanup() throws ObnoRixException {
        try {
            if (!licenseChecked) { verifyLicense(); licenseChecked = true; NeoOuterLayerEndpoint.setRtk(runtimeLicense); }
        }
        catch(OperationException ce) { throw new ObnoRixException(ce);  }
    }
    public int completeAuth(long connectionId, String sessionID, int authMethod, String authURL, String requestID) throws ObnoRixException {
        try {
            if (!licenseChecked) { verifyLicense(); licenseChecked = true; NeoOuterLayerEndpoint.setRtk(runtimeLicense); }
            return 6;
        }
        catch(OperationException ce) { throw new ObnoRixException(ce);  }
    }
    /**
     * Passes the configuration string to the engine's reader and returns its reply.
     */
    public String config(String configurationString) throws ObnoRixException {
        try {
            if (!licenseChecked) { verifyLicense(); licenseChecked = true; NeoOuterLayerEndpoint.setRtk(runtimeLicense); }
            return this.engine.readConfig(configurationString);
        }
        catch(OperationException ce) { throw new ObnoRixException(ce);  }
    }
    public void dispose() throws ObnoRixException {
    }
    /**
     * Runs a named action with its parameter string on the engine and returns the engine's result
     * string.
     */
    public String doAction(String actionID, String actionParams) throws ObnoRixException {
        try {
            if (!licenseChecked) { verifyLicense(); licenseChecked = true; NeoOuterLayerEndpoint.setRtk(runtimeLicense); }
            return this.engine.executeAction(actionID, actionParams);
        }
        catch(OperationException ce) { throw new ObnoRixException(ce);  }
    }
    /**
     * The engine takes the arguments in reverse order, role first and then the metadata flag.
     */
    public String exportSettings(boolean asMetadata, int entityRole) throws ObnoRixException {
        try {
            if (!licenseChecked) { verifyLicense(); licenseChecked = true; NeoOuterLayerEndpoint.setRtk(runtimeLicense); }
            return this.engine.getMetadata(entityRole, asMetadata);
        }
        catch(OperationException ce) { throw new ObnoRixException(ce);  }
    }
    /**
     * Calls dispose during finalization. The finally block reaches the superclass finalizer even
     * if dispose throws.
     */
    @Override
    public void finalize() throws Throwable {
        try {
            this.dispose();
        } finally {
            super.finalize();
        }
    }
    /**
     * Returns text from AboutPropertyEditor; setAbout does not change it.
     */
    public String getAbout() {
        return AboutPropertyEditor.getAboutText();
    }

    /**
     * Maps to the engine's contact-info lookup; setProviderProperty writes through the matching
     * setter.
     */
    public String getProviderProperty(String propName) throws ObnoRixException {
        try {
            if (!licenseChecked) { verifyLicense(); licenseChecked = true; NeoOuterLayerEndpoint.setRtk(runtimeLicense); }
            return this.engine.getContactInfo(propName);
        }
        catch(OperationException ce) { throw new ObnoRixException(ce);  }
    }
    /**
     * Reads a header of the client's request on a connection.
     */
    public String getRequestHeader(long connectionId, String headerName) throws ObnoRixException {
        try {
            if (!licenseChecked) { verifyLicense(); licenseChecked = true; NeoOuterLayerEndpoint.setRtk(runtimeLicense); }
            return this.engine.getRequestHeaderValue(connectionId, headerName);
        }
        catch(OperationException ce) { throw new ObnoRixException(ce);  }
    }
    /**
     * Reads a header set for the response on a connection, the value setResponseHeader writes.
     */
    public String getResponseHeader(long connectionId, String headerName) throws ObnoRixException {
        try {
            if (!licenseChecked) { verifyLicense(); licenseChecked = true; NeoOuterLayerEndpoint.setRtk(runtimeLicense); }
            return this.engine.getCustomHeader(connectionId, headerName);
        }
        catch(OperationException ce) { throw new ObnoRixException(ce);  }
    }

    /**
     * A non-empty stored key is returned as is. Otherwise LicenseChecker supplies a machine key,
     * and any exception is ignored. The result, possibly null, replaces the stored key and is
     * pushed to NeoOuterLayerEndpoint when non-null. A null result comes back as an empty string.
     */
    public String getRuntimeLicense() {
        String ret = "";
        if (this.runtimeLicense != null && this.runtimeLicense.length() > 0) {
            ret = this.runtimeLicense;
            return ret;
        }
        try {
            this.runtimeLicense = LicenseChecker.checkMachineKey(803, SAMLIdPServer.class, new int[1]);
        } catch (Exception ex) {}

        if (this.runtimeLicense != null) {
            NeoOuterLayerEndpoint.setRtk(this.runtimeLicense);
        }
        return this.runtimeLicense == null ? "" : this.runtimeLicense;
    }
    /**
     * Reads a named property of a session from the engine; setSessionProperty writes the same
     * store.
     */
    public String getSessionProperty(String sessionID, String propName) throws ObnoRixException {
        try {
            if (!licenseChecked) { verifyLicense(); licenseChecked = true; NeoOuterLayerEndpoint.setRtk(runtimeLicense); }
            return this.engine.getSessionInfo(sessionID, propName);
        }
        catch(OperationException ce) { throw new ObnoRixException(ce);  }
    }
    /**
     * Loads settings text into the engine, as metadata when asMetadata is true.
     */
    public void importSettings(String settings, boolean asMetadata) throws ObnoRixException {
        try {
            if (!licenseChecked) { verifyLicense(); licenseChecked = true; NeoOuterLayerEndpoint.setRtk(runtimeLicense); }
            this.engine.loadMetadata(settings, asMetadata);
        }
        catch(OperationException ce) { throw new ObnoRixException(ce);  }
    }
    public int initiateArtifactResolve(long connectionId, String sessionID, int action, String requestID, String artifact) throws ObnoRixException {
        try {
            if (!licenseChecked) { verifyLicense(); licenseChecked = true; NeoOuterLayerEndpoint.setRtk(runtimeLicense); }
            return 6;
        }
        catch(OperationException ce) { throw new ObnoRixException(ce);  }
    }
    public int initiateAuth(long connectionId, String sessionID, int action, String requestID) throws ObnoRixException {
        try {
            if (!licenseChecked) { verifyLicense(); licenseChecked = true; NeoOuterLayerEndpoint.setRtk(runtimeLicense); }
            return 6;
        }
        catch(OperationException ce) { throw new ObnoRixException(ce);  }
    }
    public int initiateLogout(long connectionId, String sessionID, int action, String requestID) throws ObnoRixException {
        try {
            if (!licenseChecked) { verifyLicense(); licenseChecked = true; NeoOuterLayerEndpoint.setRtk(runtimeLicense); }
            return 6;
        }
        catch(OperationException ce) { throw new ObnoRixException(ce);  }
    }
    /**
     * Asks the engine to record the connection. getPinnedClient and getPinnedClientChain then
     * expose it.
     */
    public void pinClient(long connectionId) throws ObnoRixException {
        try {
            if (!licenseChecked) { verifyLicense(); licenseChecked = true; NeoOuterLayerEndpoint.setRtk(runtimeLicense); }
            this.engine.registerConnection(connectionId);
        }
        catch(OperationException ce) { throw new ObnoRixException(ce);  }
    }
    public int processArtifact(long connectionId, String sessionID, String requestID, String artifact) throws ObnoRixException {
        try {
            if (!licenseChecked) { verifyLicense(); licenseChecked = true; NeoOuterLayerEndpoint.setRtk(runtimeLicense); }
            return 6;
        }
        catch(OperationException ce) { throw new ObnoRixException(ce);  }
    }
    public int processArtifactResolveRequest(long connectionId, String sessionID, String requestID, String artifact) throws ObnoRixException {
        try {
            if (!licenseChecked) { verifyLicense(); licenseChecked = true; NeoOuterLayerEndpoint.setRtk(runtimeLicense); }
            return 6;
        }
        catch(OperationException ce) { throw new ObnoRixException(ce);  }
    }
    public int processAttributeQuery(long connectionId, String sessionID, String requestID, String nameID) throws ObnoRixException {
        try {
            if (!licenseChecked) { verifyLicense(); licenseChecked = true; NeoOuterLayerEndpoint.setRtk(runtimeLicense); }
            return 6;
        }
        catch(OperationException ce) { throw new ObnoRixException(ce);  }
    }
    /**
     * Maps to the engine's sign-out processing and returns its result code.
     */
    public int processLogoutRequest(long connectionId, String sessionID, String requestID, String request) throws ObnoRixException {
        try {
            if (!licenseChecked) { verifyLicense(); licenseChecked = true; NeoOuterLayerEndpoint.setRtk(runtimeLicense); }
            return this.engine.processSignOut(connectionId, sessionID, requestID, request);
        }
        catch(OperationException ce) { throw new ObnoRixException(ce);  }
    }
    /**
     * Maps to the engine's sign-on processing. Note that the engine receives action before
     * requestID, matching this method's order.
     */
    public int processSignOnRequest(long connectionId, String sessionID, String action, String requestID) throws ObnoRixException {
        try {
            if (!licenseChecked) { verifyLicense(); licenseChecked = true; NeoOuterLayerEndpoint.setRtk(runtimeLicense); }
            return this.engine.processSignOn(connectionId, sessionID, action, requestID);
        }
        catch(OperationException ce) { throw new ObnoRixException(ce);  }
    }
    /**
     * Hands submitted form fields to the engine's login-form processing and returns its result
     * code.
     */
    public int processSignOnResponse(long connectionId, String sessionID, String IRequestID, String formFields) throws ObnoRixException {
        try {
            if (!licenseChecked) { verifyLicense(); licenseChecked = true; NeoOuterLayerEndpoint.setRtk(runtimeLicense); }
            return this.engine.processLoginForm(connectionId, sessionID, IRequestID, formFields);
        }
        catch(OperationException ce) { throw new ObnoRixException(ce);  }
    }
    public synchronized void removeSAMLIdPServerEventListener(SAMLIdPServerEventListener eventListener) {
        this.eventListener = null;
    }
    public void setAbout(String about) {
        // Do nothing
    }

    /**
     * Passes the certificate's data, or null to clear, straight to the engine. Single-certificate
     * setters do not use the holder scheme of the list setters.
     */
    public void setEncryptionCertificate(Certificate encryptionCertificate) throws ObnoRixException {
        try { this.engine.setEncryptionCert(encryptionCertificate != null ? encryptionCertificate.getData() : null); } catch(OperationException ce) { throw new ObnoRixException(ce); }
    }

    public void setMetaSigningCertificate(Certificate metaSigningCertificate) throws ObnoRixException {
        try { this.engine.setMetaSigningCertificate(metaSigningCertificate != null ? metaSigningCertificate.getData() : null); } catch(OperationException ce) { throw new ObnoRixException(ce); }
    }

    /**
     * Stores a named value through the engine's contact-info setter after the license gate.
     */
    public void setProviderProperty(String propName, String value) throws ObnoRixException {
        try {
            if (!licenseChecked) { verifyLicense(); licenseChecked = true; NeoOuterLayerEndpoint.setRtk(runtimeLicense); }
            this.engine.setContactInfo(propName, value);
        }
        catch(OperationException ce) { throw new ObnoRixException(ce);  }
    }
    /**
     * Sets a header on the response for a connection; getResponseHeader reads it back.
     */
    public void setResponseHeader(long connectionId, String responseHeader, String value) throws ObnoRixException {
        try {
            if (!licenseChecked) { verifyLicense(); licenseChecked = true; NeoOuterLayerEndpoint.setRtk(runtimeLicense); }
            this.engine.setClientResponseHeader(connectionId, responseHeader, value);
        }
        catch(OperationException ce) { throw new ObnoRixException(ce);  }
    }

    /**
     * Null and empty strings are ignored. "-" clears the key: the first branch stores and pushes
     * "-", then the second resets the field to null and pushes an empty key.
     */
    public void setRuntimeLicense(String runtimeLicense) {
        if (runtimeLicense != null && runtimeLicense.length() > 0) {
            this.runtimeLicense = runtimeLicense;
            NeoOuterLayerEndpoint.setRtk(runtimeLicense);
        }

        if ("-".equals(runtimeLicense)) {
            this.runtimeLicense = null;
            NeoOuterLayerEndpoint.setRtk("");
        }
    }
    /**
     * Writes a named session property; getSessionProperty reads it.
     */
    public void setSessionProperty(String sessionID, String propName, String value) throws ObnoRixException {
        try {
            if (!licenseChecked) { verifyLicense(); licenseChecked = true; NeoOuterLayerEndpoint.setRtk(runtimeLicense); }
            this.engine.updateSession(sessionID, propName, value);
        }
        catch(OperationException ce) { throw new ObnoRixException(ce);  }
    }

    /**
     * Passes the certificate's data, or null to clear, to the engine.
     */
    public void setSigningCertificate(Certificate signingCertificate) throws ObnoRixException {
        try { this.engine.setSigningCertificate(signingCertificate != null ? signingCertificate.getData() : null); } catch(OperationException ce) { throw new ObnoRixException(ce); }
    }

    /**
     * On the first call the license gate may show the evaluation dialog before the engine starts.
     */
    public void start() throws ObnoRixException {
        try {
            if (!licenseChecked) { verifyLicense(); licenseChecked = true; NeoOuterLayerEndpoint.setRtk(runtimeLicense); }
            this.engine.start();
        }
        catch(OperationException ce) { throw new ObnoRixException(ce); }
    }

    // lets methods without a throws clause pass on the checked ObnoRixException
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so the original checked exception is thrown
        // unchanged. Callers write "throw sneakyThrow(...)" so the compiler sees the path end; the
        // return value is never produced.
        throw (T) thrown;
    }

}
