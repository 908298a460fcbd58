/*
 * Wraps a SamlSpServer engine for application code. The constructor builds the engine around a
 * shared lock object and resets its settings to defaults; public operations delegate to it, and
 * the engine calls back into the fire methods through the SAMLSPServerEvents and SupercoreListener
 * interfaces. Most operations first run a one-time license check gated by licenseChecked and turn
 * OperationException into ObnoRixException, while most property getters and setters go straight to
 * the engine. Each fire method copies its arguments into a new event object, hands it to the
 * single registered listener, and writes back the fields a handler may change into the one-element
 * arrays the engine passed. A handler exception is caught, shown to the listener's error handler
 * and reported to the engine, so the engine's callback still returns normally. A Context given at
 * construction is used only for the license dialog and is dropped after the first check attempt.
 */
package obnorix;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.tom_roush.pdfbox.pdmodel.common.a_2;

import java.io.Serializable;

import app.signing.LicenseChecker;
import app.signing.CertificateSpecList;
import app.signing.SAMLSPServerEvents;
import app.signing.KeyMaterialRecord;
import app.signing.KeyMaterialRecordList;
import app.signing.SupercoreListener;
import app.signing.LockableList;
import app.signing.ValueUtils;
import app.signing.CodeUtils;
import app.signing.OperationException;
import app.signing.SamlSpServer;

import obnorix.Base.SBStrUtils;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TElStringList;

/**
 * Public wrapper around the SamlSpServer engine. It receives engine callbacks through the two
 * listener interfaces and forwards them as typed events to a single registered
 * SAMLSPServerEventListener. Operations wrap OperationException in ObnoRixException.
 */
public class SAMLSPServer implements Serializable, SAMLSPServerEvents, SupercoreListener {

	private transient String spareText = null;
	/**
	 * Engine that holds every setting and does the protocol work. It is created once in the
	 * (Context, String) constructor, which all other constructors delegate to, and nearly every
	 * member reads it.
	 */
	private SamlSpServer engine = null;
	/**
	 * Monitor object created just before the engine and handed to its constructor; this class
	 * never synchronizes on it itself.
	 */
	private Object lock = null;
	/**
	 * The one listener that all fire methods call. While it is null they do nothing, and the
	 * engine's out arrays keep the values the engine put in them. Being transient, a deserialized
	 * instance starts with no listener.
	 */
	private transient SAMLSPServerEventListener eventListener = null;
	/**
	 * Becomes true after the first checkLicense call that returns normally; until then every
	 * guarded operation repeats the check. Nothing here resets it, so a key set later through
	 * setRuntimeLicense is not checked again by this instance.
	 */
	private boolean licenseChecked = false;
	/**
	 * Key given to LicenseChecker and pushed to NeoOuterLayerEndpoint.setRtk; null or empty until
	 * supplied through a constructor, setRuntimeLicense or getRuntimeLicense.
	 */
	private String runtimeLicense;
	/**
	 * Read only to build the license dialog. checkLicense clears it in its finally block, so only
	 * the first check can ever show a dialog.
	 */
	private Context context;


	// Constructors

	public SAMLSPServer() {
		// Passes null for both context and key, so a failed license check on this instance can
		// never show a dialog and always reaches the caller as an exception.
		this(null, null);
	}


	// Private functions

	private void checkLicense() {
		try {
			// The checker signals a problem only by throwing a RuntimeException, handled below; a
			// normal return means the check passed.
			LicenseChecker.checkRuntimeKey(802, SAMLSPServer.class, runtimeLicense);
		} catch (RuntimeException ex) {
			// The message is logged first, whichever way the failure is then handled.
			Log.e("ObnoRix 2024", ex.getMessage());
			// A failure becomes a blocking dialog only when a Context is present and the message
			// contains neither "code: N" nor "code: O". Either of those two codes, or a missing
			// context, sends the exception on to the caller.
			if (context != null && !ex.getMessage().contains("code: N") && !ex.getMessage().contains("code: O")) {
				showMessageDialog("ObnoRix 2024 (SAMLSPServer component).\r\nThis application uses an evaluation version of the component. You may test it for a period of 30 days as specified in the Licensing Agreement.  Further use requires a license.  For more information, please visit www.vendor.example.");
				// Marks the check done, so this instance does not show the dialog again; callers
				// set the same flag after the normal return anyway.
				licenseChecked = true;
				return;
			}
			// Rethrowing leaves licenseChecked false, so the next guarded call checks again, now
			// with context already null and therefore with no dialog.
			throw ex;
		} finally {
			// Runs on success, dialog and rethrow alike. Example: if the first call fails with a
			// code other than N or O, the dialog appears and later calls pass the guard. If it
			// fails with code N, the caller gets the exception, and every retry throws as well
			// because the context is gone.
			context = null;
		}
	}

	// Throws any throwable without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
		// Each caller infers T as an unchecked type and the cast is erased at run time, so any
		// Throwable, checked or not, leaves unchanged. The RuntimeException return type only lets
		// callers write throw rethrowUnchecked(ex), which gives every path a throw statement.
		throw (T) thrown;
	}


	// Public functions

	public void dropClient(long connectionID, boolean graceful) {
		// The outer catch of Throwable rethrows unchanged, through rethrowUnchecked, both the
		// ObnoRixException built below and anything else raised. This is why the method can
		// throw it without declaring it.
		try {
			try {
				// Guard used in front of each licensed operation: run the check once, mark it
				// done, then push the current key to NeoOuterLayerEndpoint. If checkLicense
				// throws, neither of the two later steps runs and the next call tries again.
				if (!licenseChecked) {
					checkLicense();
					licenseChecked = true;
					NeoOuterLayerEndpoint.setRtk(runtimeLicense);
				}

				// Dropping a client needs a running server; otherwise raiseError is called with
				// error code 1048579 and the message shown.
				if (!engine.server.getActive()) {
					ValueUtils.raiseError(1048579, "The server is not active");
				}
				try {
					// The long ID is narrowed to int by keeping its low 32 bits, so 4294967297L
					// arrives as 1 and 2147483648L as -2147483648. graceful is passed through as
					// given.
					engine.server.closeClient((int) connectionID, graceful);
				}
				catch (Exception ex) {
					// Any exception from closeClient, checked or not, is handed to
					// CodeUtils.throwWithMessage together with the text "Disconnect failed".
					CodeUtils.throwWithMessage(ex, "Disconnect failed");
				}

			} catch (OperationException ex) {
				// Engine failures reach the caller as an ObnoRixException that wraps the original
				// OperationException.
				throw new ObnoRixException(ex);
			}
		} catch (Throwable ex) {
			throw rethrowUnchecked(ex);
		}
	}


	// Event firers

	@Override
	public void fireAccept(String remoteAddress, int remotePort, boolean[] accept) {
		// With no listener, no event object is built and accept[0] keeps whatever value the engine
		// stored there.
		if (eventListener != null) {
			// instantiate event parameter class
			SAMLSPServerAcceptEvent e = new SAMLSPServerAcceptEvent(this);
			e.remoteAddress = remoteAddress;
			e.remotePort = remotePort;
			// The event starts with the engine's current value, so a handler that does not touch
			// accept leaves the decision unchanged.
			e.accept = accept[0];
			// fire event
			try {
				eventListener.accept(e);
			} catch (Throwable t) {
				// A throwing handler does not stop the engine. The error is wrapped with a message
				// naming the Accept event, passed to the listener's error handler with only
				// errorCode and description set, and then reported to the engine.
				OperationException ex = new OperationException(t, a_2.a(t, new StringBuilder("An unhandled error occurred in the Accept event handler: ")));
				SAMLSPServerErrorEvent errorEvent = new SAMLSPServerErrorEvent(this);
				errorEvent.errorCode = ex.code;
				errorEvent.description = ex.getMessage();
				// This call sits outside any try, so an exception thrown by the error handler
				// escapes fireAccept and the engine.reportError call below is skipped.
				eventListener.error(errorEvent);
				engine.reportError(ex);
			}
			// Written back even after a handler failure, so a change the handler made before
			// throwing still takes effect.
			accept[0] = e.accept;
		}
	}

	/**
	 * action is an in-out value: action[0] seeds e.action and receives the event's value after the
	 * handler returns or fails. The other arguments are read-only for the handler.
	 */
	public void fireArtifactReceived(long connectionID, String sessionID, String requestID, String issuer, String artifact, int[] action) {
		if (eventListener != null) {
			// instantiate event parameter class
			SAMLSPServerArtifactReceivedEvent e = new SAMLSPServerArtifactReceivedEvent(this);
			e.connectionID = connectionID;
			e.sessionID = sessionID;
			e.requestID = requestID;
			e.issuer = issuer;
			e.artifact = artifact;
			e.action = action[0];
			// fire event
			try {
				eventListener.artifactReceived(e);
			} catch (Throwable t) {
				OperationException ex = new OperationException(t, a_2.a(t, new StringBuilder("An unhandled error occurred in the ArtifactReceived event handler: ")));
				SAMLSPServerErrorEvent errorEvent = new SAMLSPServerErrorEvent(this);
				errorEvent.errorCode = ex.code;
				errorEvent.description = ex.getMessage();
				eventListener.error(errorEvent);
				engine.reportError(ex);
			}
			action[0] = e.action;
		}
	}

	/**
	 * No array parameters here, so nothing a handler changes in the event goes back to the engine.
	 */
	public void fireArtifactResolveRequestPrepared(long connectionID, String sessionID, String requestID, String destination, String artifact) {
		if (eventListener != null) {
			// instantiate event parameter class
			SAMLSPServerArtifactResolveRequestPreparedEvent e = new SAMLSPServerArtifactResolveRequestPreparedEvent(this);
			e.connectionID = connectionID;
			e.sessionID = sessionID;
			e.requestID = requestID;
			e.destination = destination;
			e.artifact = artifact;
			// fire event
			try {
				eventListener.artifactResolveRequestPrepared(e);
			} catch (Throwable t) {
				OperationException ex = new OperationException(t, a_2.a(t, new StringBuilder("An unhandled error occurred in the ArtifactResolveRequestPrepared event handler: ")));
				SAMLSPServerErrorEvent errorEvent = new SAMLSPServerErrorEvent(this);
				errorEvent.errorCode = ex.code;
				errorEvent.description = ex.getMessage();
				eventListener.error(errorEvent);
				engine.reportError(ex);
			}
		}
	}

	/**
	 * encrypted and signed reach the handler as isEncrypted and isSigned; only action travels back
	 * through action[0].
	 */
	public void fireArtifactResolveRequestReceived(long connectionID, String sessionID, String requestID, String issuer, boolean encrypted, boolean signed, String artifact, int[] action) {
		if (eventListener != null) {
			// instantiate event parameter class
			SAMLSPServerArtifactResolveRequestReceivedEvent e = new SAMLSPServerArtifactResolveRequestReceivedEvent(this);
			e.connectionID = connectionID;
			e.sessionID = sessionID;
			e.requestID = requestID;
			e.issuer = issuer;
			e.isEncrypted = encrypted;
			e.isSigned = signed;
			e.artifact = artifact;
			e.action = action[0];
			// fire event
			try {
				eventListener.artifactResolveRequestReceived(e);
			} catch (Throwable t) {
				OperationException ex = new OperationException(t, a_2.a(t, new StringBuilder("An unhandled error occurred in the ArtifactResolveRequestReceived event handler: ")));
				SAMLSPServerErrorEvent errorEvent = new SAMLSPServerErrorEvent(this);
				errorEvent.errorCode = ex.code;
				errorEvent.description = ex.getMessage();
				eventListener.error(errorEvent);
				engine.reportError(ex);
			}
			action[0] = e.action;
		}
	}

	/**
	 * Fifteen values are copied one to one, with encrypted and signed renamed to isEncrypted and
	 * isSigned. Only action is read back afterwards.
	 */
	@Override
	public void fireAssertionReceived(long connectionID, String sessionID, String requestID, String issuer, String body, boolean encrypted, boolean signed, String auth, String nameID, String nameIDFormat, String sessionIndex, String attributes, String validFrom, String validTo, String relayState, int[] action) {
		if (eventListener != null) {
			// instantiate event parameter class
			SAMLSPServerAssertionReceivedEvent e = new SAMLSPServerAssertionReceivedEvent(this);
			e.connectionID = connectionID;
			e.sessionID = sessionID;
			e.requestID = requestID;
			e.issuer = issuer;
			e.body = body;
			e.isEncrypted = encrypted;
			e.isSigned = signed;
			e.auth = auth;
			e.nameID = nameID;
			e.nameIDFormat = nameIDFormat;
			e.sessionIndex = sessionIndex;
			e.attributes = attributes;
			e.validFrom = validFrom;
			e.validTo = validTo;
			e.relayState = relayState;
			e.action = action[0];
			// fire event
			try {
				eventListener.assertionReceived(e);
			} catch (Throwable t) {
				OperationException ex = new OperationException(t, a_2.a(t, new StringBuilder("An unhandled error occurred in the AssertionReceived event handler: ")));
				SAMLSPServerErrorEvent errorEvent = new SAMLSPServerErrorEvent(this);
				errorEvent.errorCode = ex.code;
				errorEvent.description = ex.getMessage();
				eventListener.error(errorEvent);
				engine.reportError(ex);
			}
			// relayState is input only in this event: a handler's change to e.relayState is
			// dropped, and only action returns to the engine.
			action[0] = e.action;
		}
	}

	/**
	 * Reports an attribute query built for destination. Without array parameters, the event is
	 * read-only as far as the engine is concerned.
	 */
	public void fireAttributeQueryPrepared(long connectionID, String sessionID, String requestID, String destination, String nameID, String nameIDFormat, String attributes) {
		if (eventListener != null) {
			// instantiate event parameter class
			SAMLSPServerAttributeQueryPreparedEvent e = new SAMLSPServerAttributeQueryPreparedEvent(this);
			e.connectionID = connectionID;
			e.sessionID = sessionID;
			e.requestID = requestID;
			e.destination = destination;
			e.nameID = nameID;
			e.nameIDFormat = nameIDFormat;
			e.attributes = attributes;
			// fire event
			try {
				eventListener.attributeQueryPrepared(e);
			} catch (Throwable t) {
				OperationException ex = new OperationException(t, a_2.a(t, new StringBuilder("An unhandled error occurred in the AttributeQueryPrepared event handler: ")));
				SAMLSPServerErrorEvent errorEvent = new SAMLSPServerErrorEvent(this);
				errorEvent.errorCode = ex.code;
				errorEvent.description = ex.getMessage();
				eventListener.error(errorEvent);
				engine.reportError(ex);
			}
		}
	}

	/**
	 * passive is exposed as nonInteractive and NameIDFormat as nameIDFormat. relayState[0] is
	 * in-out, so a handler can replace the relay state that goes with the request.
	 */
	@Override
	public void fireAuthnRequestPrepared(long connectionID, String sessionID, String requestID, String destination, String NameIDFormat, boolean forceAuthn, boolean passive, String[] relayState) {
		if (eventListener != null) {
			// instantiate event parameter class
			SAMLSPServerAuthnRequestPreparedEvent e = new SAMLSPServerAuthnRequestPreparedEvent(this);
			e.connectionID = connectionID;
			e.sessionID = sessionID;
			e.requestID = requestID;
			e.destination = destination;
			e.nameIDFormat = NameIDFormat;
			e.forceAuthn = forceAuthn;
			e.nonInteractive = passive;
			e.relayState = relayState[0];
			// fire event
			try {
				eventListener.authnRequestPrepared(e);
			} catch (Throwable t) {
				OperationException ex = new OperationException(t, a_2.a(t, new StringBuilder("An unhandled error occurred in the AuthnRequestPrepared event handler: ")));
				SAMLSPServerErrorEvent errorEvent = new SAMLSPServerErrorEvent(this);
				errorEvent.errorCode = ex.code;
				errorEvent.description = ex.getMessage();
				eventListener.error(errorEvent);
				engine.reportError(ex);
			}
			relayState[0] = e.relayState;
		}
	}

	/**
	 * The event field is spelled connectionId here, unlike the connectionID used by most other
	 * events.
	 */
	@Override
	public void fireConnect(long connectionId, String remoteAddress, int remotePort) {
		if (eventListener != null) {
			// instantiate event parameter class
			SAMLSPServerConnectEvent e = new SAMLSPServerConnectEvent(this);
			e.connectionId = connectionId;
			e.remoteAddress = remoteAddress;
			e.remotePort = remotePort;
			// fire event
			try {
				eventListener.connect(e);
			} catch (Throwable t) {
				OperationException ex = new OperationException(t, a_2.a(t, new StringBuilder("An unhandled error occurred in the Connect event handler: ")));
				SAMLSPServerErrorEvent errorEvent = new SAMLSPServerErrorEvent(this);
				errorEvent.errorCode = ex.code;
				errorEvent.description = ex.getMessage();
				eventListener.error(errorEvent);
				engine.reportError(ex);
			}
		}
	}

	/**
	 * Carries only the connection ID; nothing returns to the engine.
	 */
	@Override
	public void fireDisconnect(long connectionID) {
		if (eventListener != null) {
			// instantiate event parameter class
			SAMLSPServerDisconnectEvent e = new SAMLSPServerDisconnectEvent(this);
			e.connectionID = connectionID;
			// fire event
			try {
				eventListener.disconnect(e);
			} catch (Throwable t) {
				OperationException ex = new OperationException(t, a_2.a(t, new StringBuilder("An unhandled error occurred in the Disconnect event handler: ")));
				SAMLSPServerErrorEvent errorEvent = new SAMLSPServerErrorEvent(this);
				errorEvent.errorCode = ex.code;
				errorEvent.description = ex.getMessage();
				eventListener.error(errorEvent);
				engine.reportError(ex);
			}
		}
	}

	/**
	 * serialNumber and subjectKeyID are assigned as the same array objects the engine passed, so
	 * writing into them changes the engine's arrays. needCredential is input only, and skipThis[0]
	 * round-trips.
	 */
	public void fireEncrypted(long connectionID, String sessionID, String requestID, String issuerRDN, byte[] serialNumber, byte[] subjectKeyID, boolean needCredential, boolean[] skipThis) {
		if (eventListener != null) {
			// instantiate event parameter class
			SAMLSPServerEncryptedEvent e = new SAMLSPServerEncryptedEvent(this);
			e.connectionID = connectionID;
			e.sessionID = sessionID;
			e.requestID = requestID;
			e.issuerRDN = issuerRDN;
			e.serialNumber = serialNumber;
			e.subjectKeyID = subjectKeyID;
			e.needCredential = needCredential;
			e.skipThis = skipThis[0];
			// fire event
			try {
				eventListener.encrypted(e);
			} catch (Throwable t) {
				OperationException ex = new OperationException(t, a_2.a(t, new StringBuilder("An unhandled error occurred in the Encrypted event handler: ")));
				SAMLSPServerErrorEvent errorEvent = new SAMLSPServerErrorEvent(this);
				errorEvent.errorCode = ex.code;
				errorEvent.description = ex.getMessage();
				eventListener.error(errorEvent);
				engine.reportError(ex);
			}
			skipThis[0] = e.skipThis;
		}
	}

	/**
	 * Unlike the other fire methods, a failure in the error handler is not passed back to the
	 * error handler, which would call the failing handler again. It is only reported to the
	 * engine.
	 */
	@Override
	public void fireError(long connectionID, String sessionID, int errorCode, boolean fatal, boolean remote, String description) {
		if (eventListener != null) {
			// instantiate event parameter class
			SAMLSPServerErrorEvent e = new SAMLSPServerErrorEvent(this);
			e.connectionID = connectionID;
			e.sessionID = sessionID;
			e.errorCode = errorCode;
			e.fatal = fatal;
			e.remote = remote;
			e.description = description;
			// fire event
			try {
				eventListener.error(e);
			} catch (Throwable t) {
				OperationException ex = new OperationException(t, a_2.a(t, new StringBuilder("An unhandled error occurred in the Error event handler: ")));
				engine.reportError(ex);
			}
		}
	}

	/**
	 * The engine's toBeSignedData appears to the handler as e.data. Whatever e.signedData holds
	 * afterwards, set by the handler or still the seeded value, goes to signedData[0].
	 */
	public void fireExternalSign(long connectionID, String operationId, String hashAlgorithm, String pars, String toBeSignedData, String[] signedData) {
		if (eventListener != null) {
			// instantiate event parameter class
			SAMLSPServerExternalSignEvent e = new SAMLSPServerExternalSignEvent(this);
			e.connectionID = connectionID;
			e.operationId = operationId;
			e.hashAlgorithm = hashAlgorithm;
			e.pars = pars;
			e.data = toBeSignedData;
			e.signedData = signedData[0];
			// fire event
			try {
				eventListener.externalSign(e);
			} catch (Throwable t) {
				OperationException ex = new OperationException(t, a_2.a(t, new StringBuilder("An unhandled error occurred in the ExternalSign event handler: ")));
				SAMLSPServerErrorEvent errorEvent = new SAMLSPServerErrorEvent(this);
				errorEvent.errorCode = ex.code;
				errorEvent.description = ex.getMessage();
				eventListener.error(errorEvent);
				engine.reportError(ex);
			}
			signedData[0] = e.signedData;
		}
	}

	/**
	 * relayState[0] seeds e.relayState and takes back the handler's value; destination, nameID,
	 * nameIDFormat and sessionIndex are input only.
	 */
	@Override
	public void fireLogoutRequestPrepared(long connectionID, String sessionID, String requestID, String destination, String nameID, String nameIDFormat, String sessionIndex, String[] relayState) {
		if (eventListener != null) {
			// instantiate event parameter class
			SAMLSPServerLogoutRequestPreparedEvent e = new SAMLSPServerLogoutRequestPreparedEvent(this);
			e.connectionID = connectionID;
			e.sessionID = sessionID;
			e.requestID = requestID;
			e.destination = destination;
			e.nameID = nameID;
			e.nameIDFormat = nameIDFormat;
			e.sessionIndex = sessionIndex;
			e.relayState = relayState[0];
			// fire event
			try {
				eventListener.logoutRequestPrepared(e);
			} catch (Throwable t) {
				OperationException ex = new OperationException(t, a_2.a(t, new StringBuilder("An unhandled error occurred in the LogoutRequestPrepared event handler: ")));
				SAMLSPServerErrorEvent errorEvent = new SAMLSPServerErrorEvent(this);
				errorEvent.errorCode = ex.code;
				errorEvent.description = ex.getMessage();
				eventListener.error(errorEvent);
				engine.reportError(ex);
			}
			relayState[0] = e.relayState;
		}
	}

	/**
	 * Same shape as fireArtifactResolveRequestReceived, with nameID, nameIDFormat and sessionIndex
	 * in place of the artifact; action round-trips.
	 */
	public void fireLogoutRequestReceived(long connectionID, String sessionID, String requestID, String issuer, boolean encrypted, boolean signed, String nameID, String nameIDFormat, String sessionIndex, int[] action) {
		if (eventListener != null) {
			// instantiate event parameter class
			SAMLSPServerLogoutRequestReceivedEvent e = new SAMLSPServerLogoutRequestReceivedEvent(this);
			e.connectionID = connectionID;
			e.sessionID = sessionID;
			e.requestID = requestID;
			e.issuer = issuer;
			e.isEncrypted = encrypted;
			e.isSigned = signed;
			e.nameID = nameID;
			e.nameIDFormat = nameIDFormat;
			e.sessionIndex = sessionIndex;
			e.action = action[0];
			// fire event
			try {
				eventListener.logoutRequestReceived(e);
			} catch (Throwable t) {
				OperationException ex = new OperationException(t, a_2.a(t, new StringBuilder("An unhandled error occurred in the LogoutRequestReceived event handler: ")));
				SAMLSPServerErrorEvent errorEvent = new SAMLSPServerErrorEvent(this);
				errorEvent.errorCode = ex.code;
				errorEvent.description = ex.getMessage();
				eventListener.error(errorEvent);
				engine.reportError(ex);
			}
			action[0] = e.action;
		}
	}

	/**
	 * body and the subject fields are input only; no value goes back to the engine.
	 */
	public void fireLogoutResponsePrepared(long connectionID, String sessionID, String requestID, String destination, String body, String nameID, String nameIDFormat, String sessionIndex) {
		if (eventListener != null) {
			// instantiate event parameter class
			SAMLSPServerLogoutResponsePreparedEvent e = new SAMLSPServerLogoutResponsePreparedEvent(this);
			e.connectionID = connectionID;
			e.sessionID = sessionID;
			e.requestID = requestID;
			e.destination = destination;
			e.body = body;
			e.nameID = nameID;
			e.nameIDFormat = nameIDFormat;
			e.sessionIndex = sessionIndex;
			// fire event
			try {
				eventListener.logoutResponsePrepared(e);
			} catch (Throwable t) {
				OperationException ex = new OperationException(t, a_2.a(t, new StringBuilder("An unhandled error occurred in the LogoutResponsePrepared event handler: ")));
				SAMLSPServerErrorEvent errorEvent = new SAMLSPServerErrorEvent(this);
				errorEvent.errorCode = ex.code;
				errorEvent.description = ex.getMessage();
				eventListener.error(errorEvent);
				engine.reportError(ex);
			}
		}
	}

	/**
	 * relayState arrives as a plain String, unlike the prepared events where it is in-out, so
	 * action is the only value a handler can change.
	 */
	@Override
	public void fireLogoutResponseReceived(long connectionID, String sessionID, String requestID, String issuer, boolean encrypted, boolean signed, String nameID, String nameIDFormat, String sessionIndex, String relayState, int[] action) {
		if (eventListener != null) {
			// instantiate event parameter class
			SAMLSPServerLogoutResponseReceivedEvent e = new SAMLSPServerLogoutResponseReceivedEvent(this);
			e.connectionID = connectionID;
			e.sessionID = sessionID;
			e.requestID = requestID;
			e.issuer = issuer;
			e.isEncrypted = encrypted;
			e.isSigned = signed;
			e.nameID = nameID;
			e.nameIDFormat = nameIDFormat;
			e.sessionIndex = sessionIndex;
			e.relayState = relayState;
			e.action = action[0];
			// fire event
			try {
				eventListener.logoutResponseReceived(e);
			} catch (Throwable t) {
				OperationException ex = new OperationException(t, a_2.a(t, new StringBuilder("An unhandled error occurred in the LogoutResponseReceived event handler: ")));
				SAMLSPServerErrorEvent errorEvent = new SAMLSPServerErrorEvent(this);
				errorEvent.errorCode = ex.code;
				errorEvent.description = ex.getMessage();
				eventListener.error(errorEvent);
				engine.reportError(ex);
			}
			action[0] = e.action;
		}
	}

	/**
	 * Carries no connection or session ID, only eventID and eventParam as given.
	 */
	@Override
	public void fireNotification(String eventID, String eventParam) {
		if (eventListener != null) {
			// instantiate event parameter class
			SAMLSPServerNotificationEvent e = new SAMLSPServerNotificationEvent(this);
			e.eventID = eventID;
			e.eventParam = eventParam;
			// fire event
			try {
				eventListener.notification(e);
			} catch (Throwable t) {
				OperationException ex = new OperationException(t, a_2.a(t, new StringBuilder("An unhandled error occurred in the Notification event handler: ")));
				SAMLSPServerErrorEvent errorEvent = new SAMLSPServerErrorEvent(this);
				errorEvent.errorCode = ex.code;
				errorEvent.description = ex.getMessage();
				eventListener.error(errorEvent);
				engine.reportError(ex);
			}
		}
	}

	/**
	 * processingResult, response and redirect are passed on as read-only values.
	 */
	@Override
	public void fireProcessingCompleted(long connectionID, String sessionID, String tag, int processingResult, String response, boolean redirect) {
		if (eventListener != null) {
			// instantiate event parameter class
			SAMLSPServerProcessingCompletedEvent e = new SAMLSPServerProcessingCompletedEvent(this);
			e.connectionID = connectionID;
			e.sessionID = sessionID;
			e.tag = tag;
			e.processingResult = processingResult;
			e.response = response;
			e.redirect = redirect;
			// fire event
			try {
				eventListener.processingCompleted(e);
			} catch (Throwable t) {
				OperationException ex = new OperationException(t, a_2.a(t, new StringBuilder("An unhandled error occurred in the ProcessingCompleted event handler: ")));
				SAMLSPServerErrorEvent errorEvent = new SAMLSPServerErrorEvent(this);
				errorEvent.errorCode = ex.code;
				errorEvent.description = ex.getMessage();
				eventListener.error(errorEvent);
				engine.reportError(ex);
			}
		}
	}

	/**
	 * Two in-out values: value[0] and skip[0] both seed the event, and both are written back after
	 * the handler, in that order.
	 */
	public void fireReadArtifact(long connectionID, String sessionID, String requestID, String issuer, String artifact, String[] value, boolean[] skip) {
		if (eventListener != null) {
			// instantiate event parameter class
			SAMLSPServerReadArtifactEvent e = new SAMLSPServerReadArtifactEvent(this);
			e.connectionID = connectionID;
			e.sessionID = sessionID;
			e.requestID = requestID;
			e.issuer = issuer;
			e.artifact = artifact;
			e.value = value[0];
			e.skip = skip[0];
			// fire event
			try {
				eventListener.readArtifact(e);
			} catch (Throwable t) {
				OperationException ex = new OperationException(t, a_2.a(t, new StringBuilder("An unhandled error occurred in the ReadArtifact event handler: ")));
				SAMLSPServerErrorEvent errorEvent = new SAMLSPServerErrorEvent(this);
				errorEvent.errorCode = ex.code;
				errorEvent.description = ex.getMessage();
				eventListener.error(errorEvent);
				engine.reportError(ex);
			}
			value[0] = e.value;
			skip[0] = e.skip;
		}
	}

	/**
	 * handle is input only; the handler gets no way to report a status back.
	 */
	@Override
	public void fireResourceClose(long connectionId, String sessionID, String handle) {
		if (eventListener != null) {
			// instantiate event parameter class
			SAMLSPServerResourceCloseEvent e = new SAMLSPServerResourceCloseEvent(this);
			e.connectionID = connectionId;
			e.sessionID = sessionID;
			e.handle = handle;
			// fire event
			try {
				eventListener.resourceClose(e);
			} catch (Throwable t) {
				OperationException ex = new OperationException(t, a_2.a(t, new StringBuilder("An unhandled error occurred in the ResourceClose event handler: ")));
				SAMLSPServerErrorEvent errorEvent = new SAMLSPServerErrorEvent(this);
				errorEvent.errorCode = ex.code;
				errorEvent.description = ex.getMessage();
				eventListener.error(errorEvent);
				engine.reportError(ex);
			}
		}
	}

	/**
	 * url is exposed as e.URL. The handler can set both operationStatus and handle, and both slots
	 * receive the event's values.
	 */
	@Override
	public void fireResourceOpen(long connectionId, String sessionID, String url, String httpMethod, int[] operationStatus, String[] handle) {
		if (eventListener != null) {
			// instantiate event parameter class
			SAMLSPServerResourceOpenEvent e = new SAMLSPServerResourceOpenEvent(this);
			e.connectionID = connectionId;
			e.sessionID = sessionID;
			e.URL = url;
			e.httpMethod = httpMethod;
			e.operationStatus = operationStatus[0];
			e.handle = handle[0];
			// fire event
			try {
				eventListener.resourceOpen(e);
			} catch (Throwable t) {
				OperationException ex = new OperationException(t, a_2.a(t, new StringBuilder("An unhandled error occurred in the ResourceOpen event handler: ")));
				SAMLSPServerErrorEvent errorEvent = new SAMLSPServerErrorEvent(this);
				errorEvent.errorCode = ex.code;
				errorEvent.description = ex.getMessage();
				eventListener.error(errorEvent);
				engine.reportError(ex);
			}
			operationStatus[0] = e.operationStatus;
			handle[0] = e.handle;
		}
	}

	/**
	 * size is input only; operationStatus[0] round-trips.
	 */
	@Override
	public void fireResourceRead(long connectionId, String sessionID, String handle, int size, int[] operationStatus) {
		if (eventListener != null) {
			// instantiate event parameter class
			SAMLSPServerResourceReadEvent e = new SAMLSPServerResourceReadEvent(this);
			e.connectionID = connectionId;
			e.sessionID = sessionID;
			e.handle = handle;
			e.size = size;
			e.operationStatus = operationStatus[0];
			// fire event
			try {
				eventListener.resourceRead(e);
			} catch (Throwable t) {
				OperationException ex = new OperationException(t, a_2.a(t, new StringBuilder("An unhandled error occurred in the ResourceRead event handler: ")));
				SAMLSPServerErrorEvent errorEvent = new SAMLSPServerErrorEvent(this);
				errorEvent.errorCode = ex.code;
				errorEvent.description = ex.getMessage();
				eventListener.error(errorEvent);
				engine.reportError(ex);
			}
			operationStatus[0] = e.operationStatus;
		}
	}

	/**
	 * Four in-out values: slot 0 of each array seeds the event, and all four are written back even
	 * after a handler failure.
	 */
	@Override
	public void fireResourceRequest(long connectionId, String sessionID, String url, String httpMethod, boolean[] resProtected, boolean[] resSpecial, boolean[] allowWriting, int[] action) {
		if (eventListener != null) {
			// instantiate event parameter class
			SAMLSPServerResourceRequestEvent e = new SAMLSPServerResourceRequestEvent(this);
			e.connectionID = connectionId;
			e.sessionID = sessionID;
			e.URL = url;
			e.httpMethod = httpMethod;
			e.resProtected = resProtected[0];
			e.resSpecial = resSpecial[0];
			e.allowWriting = allowWriting[0];
			e.action = action[0];
			// fire event
			try {
				eventListener.resourceRequest(e);
			} catch (Throwable t) {
				OperationException ex = new OperationException(t, a_2.a(t, new StringBuilder("An unhandled error occurred in the ResourceRequest event handler: ")));
				SAMLSPServerErrorEvent errorEvent = new SAMLSPServerErrorEvent(this);
				errorEvent.errorCode = ex.code;
				errorEvent.description = ex.getMessage();
				eventListener.error(errorEvent);
				engine.reportError(ex);
			}
			resProtected[0] = e.resProtected;
			resSpecial[0] = e.resSpecial;
			allowWriting[0] = e.allowWriting;
			action[0] = e.action;
		}
	}

	/**
	 * operationStatus[0] is the only in-out value.
	 */
	@Override
	public void fireResourceWrite(long connectionId, String sessionID, String handle, int[] operationStatus) {
		if (eventListener != null) {
			// instantiate event parameter class
			SAMLSPServerResourceWriteEvent e = new SAMLSPServerResourceWriteEvent(this);
			e.connectionID = connectionId;
			e.sessionID = sessionID;
			e.handle = handle;
			e.operationStatus = operationStatus[0];
			// fire event
			try {
				eventListener.resourceWrite(e);
			} catch (Throwable t) {
				OperationException ex = new OperationException(t, a_2.a(t, new StringBuilder("An unhandled error occurred in the ResourceWrite event handler: ")));
				SAMLSPServerErrorEvent errorEvent = new SAMLSPServerErrorEvent(this);
				errorEvent.errorCode = ex.code;
				errorEvent.description = ex.getMessage();
				eventListener.error(errorEvent);
				engine.reportError(ex);
			}
			operationStatus[0] = e.operationStatus;
		}
	}

	/**
	 * destinationUrl becomes e.destination. messageBody, relayState and success are all in-out, so
	 * a handler can rewrite the prepared message body and mark the result.
	 */
	@Override
	public void fireSAMLMessagePrepared(long connectionID, String sessionID, String messageID, String destinationUrl, String issueInstant, String inResponseTo, String requestBody, String messageType, String[] messageBody, String[] relayState, boolean[] success) {
		if (eventListener != null) {
			// instantiate event parameter class
			SAMLSPServerSAMLMessagePreparedEvent e = new SAMLSPServerSAMLMessagePreparedEvent(this);
			e.connectionID = connectionID;
			e.sessionID = sessionID;
			e.messageID = messageID;
			e.destination = destinationUrl;
			e.issueInstant = issueInstant;
			e.inResponseTo = inResponseTo;
			e.requestBody = requestBody;
			e.messageType = messageType;
			e.messageBody = messageBody[0];
			e.relayState = relayState[0];
			e.success = success[0];
			// fire event
			try {
				eventListener.SAMLMessagePrepared(e);
			} catch (Throwable t) {
				OperationException ex = new OperationException(t, a_2.a(t, new StringBuilder("An unhandled error occurred in the SAMLMessagePrepared event handler: ")));
				SAMLSPServerErrorEvent errorEvent = new SAMLSPServerErrorEvent(this);
				errorEvent.errorCode = ex.code;
				errorEvent.description = ex.getMessage();
				eventListener.error(errorEvent);
				engine.reportError(ex);
			}
			messageBody[0] = e.messageBody;
			relayState[0] = e.relayState;
			success[0] = e.success;
		}
	}

	/**
	 * messageBody and relayState are input only here; only action returns.
	 */
	@Override
	public void fireSAMLMessageReceived(long connectionID, String sessionID, String messageID, String issuer, String issueInstant, String inResponseTo, String requestBody, String messageType, String messageBody, boolean isSigned, String relayState, int[] action) {
		if (eventListener != null) {
			// instantiate event parameter class
			SAMLSPServerSAMLMessageReceivedEvent e = new SAMLSPServerSAMLMessageReceivedEvent(this);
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
			e.relayState = relayState;
			e.action = action[0];
			// fire event
			try {
				eventListener.SAMLMessageReceived(e);
			} catch (Throwable t) {
				OperationException ex = new OperationException(t, a_2.a(t, new StringBuilder("An unhandled error occurred in the SAMLMessageReceived event handler: ")));
				SAMLSPServerErrorEvent errorEvent = new SAMLSPServerErrorEvent(this);
				errorEvent.errorCode = ex.code;
				errorEvent.description = ex.getMessage();
				eventListener.error(errorEvent);
				engine.reportError(ex);
			}
			action[0] = e.action;
		}
	}

	/**
	 * Only connection and session IDs are passed, and no value returns.
	 */
	@Override
	public void fireSessionCreated(long connectionId, String sessionID) {
		if (eventListener != null) {
			// instantiate event parameter class
			SAMLSPServerSessionCreatedEvent e = new SAMLSPServerSessionCreatedEvent(this);
			e.connectionID = connectionId;
			e.sessionID = sessionID;
			// fire event
			try {
				eventListener.sessionCreated(e);
			} catch (Throwable t) {
				OperationException ex = new OperationException(t, a_2.a(t, new StringBuilder("An unhandled error occurred in the SessionCreated event handler: ")));
				SAMLSPServerErrorEvent errorEvent = new SAMLSPServerErrorEvent(this);
				errorEvent.errorCode = ex.code;
				errorEvent.description = ex.getMessage();
				eventListener.error(errorEvent);
				engine.reportError(ex);
			}
		}
	}

	@Override
	public void fireSessionDestroyed(long connectionID, String sessionID) {
		if (eventListener != null) {
			// instantiate event parameter class
			SAMLSPServerSessionDestroyedEvent e = new SAMLSPServerSessionDestroyedEvent(this);
			e.connectionID = connectionID;
			e.sessionID = sessionID;
			// fire event
			try {
				eventListener.sessionDestroyed(e);
			} catch (Throwable t) {
				OperationException ex = new OperationException(t, a_2.a(t, new StringBuilder("An unhandled error occurred in the SessionDestroyed event handler: ")));
				SAMLSPServerErrorEvent errorEvent = new SAMLSPServerErrorEvent(this);
				errorEvent.errorCode = ex.code;
				errorEvent.description = ex.getMessage();
				eventListener.error(errorEvent);
				engine.reportError(ex);
			}
		}
	}

	/**
	 * eventText is passed as given; no value returns.
	 */
	@Override
	public void fireSessionEvent(long connectionID, String sessionID, String eventText) {
		if (eventListener != null) {
			// instantiate event parameter class
			SAMLSPServerSessionEventEvent e = new SAMLSPServerSessionEventEvent(this);
			e.connectionID = connectionID;
			e.sessionID = sessionID;
			e.eventText = eventText;
			// fire event
			try {
				eventListener.sessionEvent(e);
			} catch (Throwable t) {
				OperationException ex = new OperationException(t, a_2.a(t, new StringBuilder("An unhandled error occurred in the SessionEvent event handler: ")));
				SAMLSPServerErrorEvent errorEvent = new SAMLSPServerErrorEvent(this);
				errorEvent.errorCode = ex.code;
				errorEvent.description = ex.getMessage();
				eventListener.error(errorEvent);
				engine.reportError(ex);
			}
		}
	}

	/**
	 * sessionIdentifier[0] maps to e.sessionID in both directions, so whatever the handler leaves
	 * in e.sessionID is what the engine reads back.
	 */
	@Override
	public void fireSessionInfoNeeded(long connectionId, String[] sessionIdentifier) {
		if (eventListener != null) {
			// instantiate event parameter class
			SAMLSPServerSessionInfoNeededEvent e = new SAMLSPServerSessionInfoNeededEvent(this);
			e.connectionID = connectionId;
			e.sessionID = sessionIdentifier[0];
			// fire event
			try {
				eventListener.sessionInfoNeeded(e);
			} catch (Throwable t) {
				OperationException ex = new OperationException(t, a_2.a(t, new StringBuilder("An unhandled error occurred in the SessionInfoNeeded event handler: ")));
				SAMLSPServerErrorEvent errorEvent = new SAMLSPServerErrorEvent(this);
				errorEvent.errorCode = ex.code;
				errorEvent.description = ex.getMessage();
				eventListener.error(errorEvent);
				engine.reportError(ex);
			}
			sessionIdentifier[0] = e.sessionID;
		}
	}

	/**
	 * sessionState[0] seeds and receives e.sessionState.
	 */
	@Override
	public void fireSessionStateRetrieve(long connectionId, String sessionID, String[] sessionState) {
		if (eventListener != null) {
			// instantiate event parameter class
			SAMLSPServerSessionStateRetrieveEvent e = new SAMLSPServerSessionStateRetrieveEvent(this);
			e.connectionID = connectionId;
			e.sessionID = sessionID;
			e.sessionState = sessionState[0];
			// fire event
			try {
				eventListener.sessionStateRetrieve(e);
			} catch (Throwable t) {
				OperationException ex = new OperationException(t, a_2.a(t, new StringBuilder("An unhandled error occurred in the SessionStateRetrieve event handler: ")));
				SAMLSPServerErrorEvent errorEvent = new SAMLSPServerErrorEvent(this);
				errorEvent.errorCode = ex.code;
				errorEvent.description = ex.getMessage();
				eventListener.error(errorEvent);
				engine.reportError(ex);
			}
			sessionState[0] = e.sessionState;
		}
	}

	/**
	 * Input-only counterpart of SessionStateRetrieve; the state string is passed as given.
	 */
	@Override
	public void fireSessionStateSave(long connectionId, String sessionID, String sessionState) {
		if (eventListener != null) {
			// instantiate event parameter class
			SAMLSPServerSessionStateSaveEvent e = new SAMLSPServerSessionStateSaveEvent(this);
			e.connectionID = connectionId;
			e.sessionID = sessionID;
			e.sessionState = sessionState;
			// fire event
			try {
				eventListener.sessionStateSave(e);
			} catch (Throwable t) {
				OperationException ex = new OperationException(t, a_2.a(t, new StringBuilder("An unhandled error occurred in the SessionStateSave event handler: ")));
				SAMLSPServerErrorEvent errorEvent = new SAMLSPServerErrorEvent(this);
				errorEvent.errorCode = ex.code;
				errorEvent.description = ex.getMessage();
				eventListener.error(errorEvent);
				engine.reportError(ex);
			}
		}
	}

	/**
	 * Only validate[0] returns. The certificate identifiers and method names are input only, and
	 * the byte arrays are shared with the engine as in fireEncrypted.
	 */
	@Override
	public void fireSignatureFound(long connectionID, String sessionID, int scope, String signer, String targetID, String targetType, String issuerRDN, byte[] serialNumber, byte[] subjectKeyID, String sigMethod, String digestMethod, boolean certFound, boolean[] validate) {
		if (eventListener != null) {
			// instantiate event parameter class
			SAMLSPServerSignatureFoundEvent e = new SAMLSPServerSignatureFoundEvent(this);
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
			// fire event
			try {
				eventListener.signatureFound(e);
			} catch (Throwable t) {
				OperationException ex = new OperationException(t, a_2.a(t, new StringBuilder("An unhandled error occurred in the SignatureFound event handler: ")));
				SAMLSPServerErrorEvent errorEvent = new SAMLSPServerErrorEvent(this);
				errorEvent.errorCode = ex.code;
				errorEvent.description = ex.getMessage();
				eventListener.error(errorEvent);
				engine.reportError(ex);
			}
			validate[0] = e.validate;
		}
	}

	/**
	 * validationResult[0] is in-out, so a handler can overwrite the engine's result.
	 */
	@Override
	public void fireSignatureValidated(long connectionID, String sessionID, int scope, String signer, String targetID, String targetType, String issuerRDN, byte[] serialNumber, byte[] subjectKeyID, String sigMethod, String digestMethod, int[] validationResult) {
		if (eventListener != null) {
			// instantiate event parameter class
			SAMLSPServerSignatureValidatedEvent e = new SAMLSPServerSignatureValidatedEvent(this);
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
			// fire event
			try {
				eventListener.signatureValidated(e);
			} catch (Throwable t) {
				OperationException ex = new OperationException(t, a_2.a(t, new StringBuilder("An unhandled error occurred in the SignatureValidated event handler: ")));
				SAMLSPServerErrorEvent errorEvent = new SAMLSPServerErrorEvent(this);
				errorEvent.errorCode = ex.code;
				errorEvent.description = ex.getMessage();
				eventListener.error(errorEvent);
				engine.reportError(ex);
			}
			validationResult[0] = e.validationResult;
		}
	}

	/**
	 * obj is handed over as the same reference; opId and id are passed as given.
	 */
	@Override
	public void fireSupercoreIntercept(int opId, String id, Object obj) {
		if (eventListener != null) {
			// instantiate event parameter class
			SAMLSPServerSupercoreInterceptEvent e = new SAMLSPServerSupercoreInterceptEvent(this);
			e.opId = opId;
			e.id = id;
			e.obj = obj;
			// fire event
			try {
				eventListener.supercoreIntercept(e);
			} catch (Throwable t) {
				OperationException ex = new OperationException(t, a_2.a(t, new StringBuilder("An unhandled error occurred in the SupercoreIntercept event handler: ")));
				SAMLSPServerErrorEvent errorEvent = new SAMLSPServerErrorEvent(this);
				errorEvent.errorCode = ex.code;
				errorEvent.description = ex.getMessage();
				eventListener.error(errorEvent);
				engine.reportError(ex);
			}

		}
	}

	/**
	 * accept[0] round-trips as in fireAccept.
	 */
	public void fireTLSCertValidate(long connectionID, boolean[] accept) {
		if (eventListener != null) {
			// instantiate event parameter class
			SAMLSPServerTLSCertValidateEvent e = new SAMLSPServerTLSCertValidateEvent(this);
			e.connectionID = connectionID;
			e.accept = accept[0];
			// fire event
			try {
				eventListener.TLSCertValidate(e);
			} catch (Throwable t) {
				OperationException ex = new OperationException(t, a_2.a(t, new StringBuilder("An unhandled error occurred in the TLSCertValidate event handler: ")));
				SAMLSPServerErrorEvent errorEvent = new SAMLSPServerErrorEvent(this);
				errorEvent.errorCode = ex.code;
				errorEvent.description = ex.getMessage();
				eventListener.error(errorEvent);
				engine.reportError(ex);
			}
			accept[0] = e.accept;
		}
	}

	/**
	 * Carries only the connection ID; nothing returns.
	 */
	public void fireTLSEstablished(long connectionId) {
		if (eventListener != null) {
			// instantiate event parameter class
			SAMLSPServerTLSEstablishedEvent e = new SAMLSPServerTLSEstablishedEvent(this);
			e.connectionID = connectionId;
			// fire event
			try {
				eventListener.TLSEstablished(e);
			} catch (Throwable t) {
				OperationException ex = new OperationException(t, a_2.a(t, new StringBuilder("An unhandled error occurred in the TLSEstablished event handler: ")));
				SAMLSPServerErrorEvent errorEvent = new SAMLSPServerErrorEvent(this);
				errorEvent.errorCode = ex.code;
				errorEvent.description = ex.getMessage();
				eventListener.error(errorEvent);
				engine.reportError(ex);
			}
		}
	}

	/**
	 * abortConnection maps to e.abort in both directions.
	 */
	public void fireTLSHandshake(long connectionId, String serverName, boolean[] abortConnection) {
		if (eventListener != null) {
			// instantiate event parameter class
			SAMLSPServerTLSHandshakeEvent e = new SAMLSPServerTLSHandshakeEvent(this);
			e.connectionID = connectionId;
			e.serverName = serverName;
			e.abort = abortConnection[0];
			// fire event
			try {
				eventListener.TLSHandshake(e);
			} catch (Throwable t) {
				OperationException ex = new OperationException(t, a_2.a(t, new StringBuilder("An unhandled error occurred in the TLSHandshake event handler: ")));
				SAMLSPServerErrorEvent errorEvent = new SAMLSPServerErrorEvent(this);
				errorEvent.errorCode = ex.code;
				errorEvent.description = ex.getMessage();
				eventListener.error(errorEvent);
				engine.reportError(ex);
			}
			abortConnection[0] = e.abort;
		}
	}

	/**
	 * identity is input only. psk maps to e.PSK and ciphersuite to e.ciphersuite, and both are
	 * written back.
	 */
	public void fireTLSPSK(long connectionId, String identity, String[] psk, String[] ciphersuite) {
		if (eventListener != null) {
			// instantiate event parameter class
			SAMLSPServerTLSPSKEvent e = new SAMLSPServerTLSPSKEvent(this);
			e.connectionID = connectionId;
			e.identity = identity;
			e.PSK = psk[0];
			e.ciphersuite = ciphersuite[0];
			// fire event
			try {
				eventListener.TLSPSK(e);
			} catch (Throwable t) {
				OperationException ex = new OperationException(t, a_2.a(t, new StringBuilder("An unhandled error occurred in the TLSPSK event handler: ")));
				SAMLSPServerErrorEvent errorEvent = new SAMLSPServerErrorEvent(this);
				errorEvent.errorCode = ex.code;
				errorEvent.description = ex.getMessage();
				eventListener.error(errorEvent);
				engine.reportError(ex);
			}
			psk[0] = e.PSK;
			ciphersuite[0] = e.ciphersuite;
		}
	}

	public void fireTLSShutdown(long connectionId) {
		if (eventListener != null) {
			// instantiate event parameter class
			SAMLSPServerTLSShutdownEvent e = new SAMLSPServerTLSShutdownEvent(this);
			e.connectionID = connectionId;
			// fire event
			try {
				eventListener.TLSShutdown(e);
			} catch (Throwable t) {
				OperationException ex = new OperationException(t, a_2.a(t, new StringBuilder("An unhandled error occurred in the TLSShutdown event handler: ")));
				SAMLSPServerErrorEvent errorEvent = new SAMLSPServerErrorEvent(this);
				errorEvent.errorCode = ex.code;
				errorEvent.description = ex.getMessage();
				eventListener.error(errorEvent);
				engine.reportError(ex);
			}
		}
	}

	/**
	 * assertionBody and the subject fields are read-only; nothing goes back to the engine.
	 */
	@Override
	public void fireUserAuthCompleted(long connectionID, String sessionID, String assertionBody, String auth, String nameID, String nameIDFormat, String sessionIndex, String validFrom, String validTo, String relayState) {
		if (eventListener != null) {
			// instantiate event parameter class
			SAMLSPServerUserAuthCompletedEvent e = new SAMLSPServerUserAuthCompletedEvent(this);
			e.connectionID = connectionID;
			e.sessionID = sessionID;
			e.assertionBody = assertionBody;
			e.auth = auth;
			e.nameID = nameID;
			e.nameIDFormat = nameIDFormat;
			e.sessionIndex = sessionIndex;
			e.validFrom = validFrom;
			e.validTo = validTo;
			e.relayState = relayState;
			// fire event
			try {
				eventListener.userAuthCompleted(e);
			} catch (Throwable t) {
				OperationException ex = new OperationException(t, a_2.a(t, new StringBuilder("An unhandled error occurred in the UserAuthCompleted event handler: ")));
				SAMLSPServerErrorEvent errorEvent = new SAMLSPServerErrorEvent(this);
				errorEvent.errorCode = ex.code;
				errorEvent.description = ex.getMessage();
				eventListener.error(errorEvent);
				engine.reportError(ex);
			}
		}
	}

	/**
	 * relayState is input only here, unlike in fireUserAuthStart.
	 */
	public void fireUserAuthFailed(long connectionID, String sessionID, String relayState) {
		if (eventListener != null) {
			// instantiate event parameter class
			SAMLSPServerUserAuthFailedEvent e = new SAMLSPServerUserAuthFailedEvent(this);
			e.connectionID = connectionID;
			e.sessionID = sessionID;
			e.relayState = relayState;
			// fire event
			try {
				eventListener.userAuthFailed(e);
			} catch (Throwable t) {
				OperationException ex = new OperationException(t, a_2.a(t, new StringBuilder("An unhandled error occurred in the UserAuthFailed event handler: ")));
				SAMLSPServerErrorEvent errorEvent = new SAMLSPServerErrorEvent(this);
				errorEvent.errorCode = ex.code;
				errorEvent.description = ex.getMessage();
				eventListener.error(errorEvent);
				engine.reportError(ex);
			}
		}
	}

	/**
	 * idPServiceIndex is input only; relayState[0] round-trips.
	 */
	@Override
	public void fireUserAuthStart(long connectionID, String sessionID, int idPServiceIndex, String[] relayState) {
		if (eventListener != null) {
			// instantiate event parameter class
			SAMLSPServerUserAuthStartEvent e = new SAMLSPServerUserAuthStartEvent(this);
			e.connectionID = connectionID;
			e.sessionID = sessionID;
			e.idPServiceIndex = idPServiceIndex;
			e.relayState = relayState[0];
			// fire event
			try {
				eventListener.userAuthStart(e);
			} catch (Throwable t) {
				OperationException ex = new OperationException(t, a_2.a(t, new StringBuilder("An unhandled error occurred in the UserAuthStart event handler: ")));
				SAMLSPServerErrorEvent errorEvent = new SAMLSPServerErrorEvent(this);
				errorEvent.errorCode = ex.code;
				errorEvent.description = ex.getMessage();
				eventListener.error(errorEvent);
				engine.reportError(ex);
			}
			relayState[0] = e.relayState;
		}
	}

	@Override
	public void fireUserLogoutCompleted(long connectionID, String sessionID, String nameID, String sessionIndex, String relayState) {
		if (eventListener != null) {
			// instantiate event parameter class
			SAMLSPServerUserLogoutCompletedEvent e = new SAMLSPServerUserLogoutCompletedEvent(this);
			e.connectionID = connectionID;
			e.sessionID = sessionID;
			e.nameID = nameID;
			e.sessionIndex = sessionIndex;
			e.relayState = relayState;
			// fire event
			try {
				eventListener.userLogoutCompleted(e);
			} catch (Throwable t) {
				OperationException ex = new OperationException(t, a_2.a(t, new StringBuilder("An unhandled error occurred in the UserLogoutCompleted event handler: ")));
				SAMLSPServerErrorEvent errorEvent = new SAMLSPServerErrorEvent(this);
				errorEvent.errorCode = ex.code;
				errorEvent.description = ex.getMessage();
				eventListener.error(errorEvent);
				engine.reportError(ex);
			}
		}
	}

	/**
	 * secondary is passed as given; relayState[0] round-trips.
	 */
	@Override
	public void fireUserLogoutStart(long connectionID, String sessionID, int idPServiceIndex, String nameID, String sessionIndex, boolean secondary, String[] relayState) {
		if (eventListener != null) {
			// instantiate event parameter class
			SAMLSPServerUserLogoutStartEvent e = new SAMLSPServerUserLogoutStartEvent(this);
			e.connectionID = connectionID;
			e.sessionID = sessionID;
			e.idPServiceIndex = idPServiceIndex;
			e.nameID = nameID;
			e.sessionIndex = sessionIndex;
			e.secondary = secondary;
			e.relayState = relayState[0];
			// fire event
			try {
				eventListener.userLogoutStart(e);
			} catch (Throwable t) {
				OperationException ex = new OperationException(t, a_2.a(t, new StringBuilder("An unhandled error occurred in the UserLogoutStart event handler: ")));
				SAMLSPServerErrorEvent errorEvent = new SAMLSPServerErrorEvent(this);
				errorEvent.errorCode = ex.code;
				errorEvent.description = ex.getMessage();
				eventListener.error(errorEvent);
				engine.reportError(ex);
			}
			relayState[0] = e.relayState;
		}
	}


	// Property Getters and Setters

	public String getBaseDir() {
		// Like most property accessors, this reads straight from the engine without the license
		// guard.
		return engine.fileSystem.getBasePath();
	}

	public CryptoKey getBindingKey() {
		// Builds a fresh wrapper on each call and returns null when the engine holds no key.
		return (engine.keyHolder != null) ? new CryptoKey(engine.keyHolder) : null;
	}

	public byte[] getClientBuffer(long connectionID, String name) throws ObnoRixException {
		// Unlike the plain getters, this one reads per-connection data and so runs the license
		// guard first.
		try {
			if (!licenseChecked) {
				checkLicense();
				licenseChecked = true;
				NeoOuterLayerEndpoint.setRtk(runtimeLicense);
			}

			// Reads the named buffer for the connection from resourceBuffers, the same store that
			// setClientBuffer writes into.
			return engine.resourceBuffers.readBuffer(connectionID, name);

		} catch (OperationException ex) {
			throw new ObnoRixException(ex);
		}
	}

	public Certificate getDecryptionCertificate() {
		// Same pattern as getBindingKey: null when no certificate is set, otherwise a new wrapper
		// each time.
		return (engine.encryptionCert != null) ? new Certificate(engine.encryptionCert) : null;
	}

	public ExternalCrypto getExternalCrypto() {
		return (engine.externalCryptoSettings != null) ? new ExternalCrypto(engine.externalCryptoSettings) : null;
	}

	public int getHandshakeTimeout() {
		return engine.server.getHandshakeTimeout();
	}

	public String getHost() {
		return engine.server.getHost();
	}

	public SAMLServiceInfoList getIdPServices() {
		// Always a new list wrapper over engine.endpoints and never null, even when the engine
		// holds no entries.
		return new SAMLServiceInfoList(engine.endpoints, true);
	}

	public SAMLEntity getIdPSettings() {
		// IdP settings come from engine.resolvers; null while that is unset.
		return (engine.resolvers != null) ? new SAMLEntity(engine.resolvers) : null;
	}

	public String getIssuer() {
		return engine.server.getIssuer();
	}

	public CertificateList getKnownCertificates() {
		// A new wrapper around whatever list is current; after setKnownCertificates(null) that
		// current list is null.
		return new CertificateList(engine.currentCertificates, false);
	}

	public CryptoKeyList getKnownKeys() {
		return new CryptoKeyList(engine.currentKeyMaterials, false);
	}

	public String getLogoutPage() {
		return engine.server.getLogoutPage();
	}

	public Certificate getMetaSigningCertificate() {
		return (engine.metaSigningCert != null) ? new Certificate(engine.metaSigningCert) : null;
	}

	public String getMetadataURL() {
		return engine.server.getMetadataURL();
	}

	public TLSConnectionInfo getPinnedClient() {
		// Null when the engine has no connection information; otherwise a new wrapper each call.
		return (engine.connectionInfo != null) ? new TLSConnectionInfo(engine.connectionInfo) : null;
	}

	public CertificateList getPinnedClientChain() {
		return new CertificateList(engine.spCertList, true);
	}

	public int getPort() {
		return engine.server.getPort();
	}

	public String getRedirectOnLogoutPage() {
		return engine.server.getRedirectOnLogoutPage();
	}

	public byte[] getRequestBytes(long connectionID, String name) throws ObnoRixException {
		try {
			if (!licenseChecked) {
				checkLicense();
				licenseChecked = true;
				NeoOuterLayerEndpoint.setRtk(runtimeLicense);
			}

			return engine.resourceBuffers.readBuffer(connectionID, "");

		} catch (OperationException ex) {
			throw new ObnoRixException(ex);
		}
	}

	public SAMLServiceInfoList getSPServices() {
		return new SAMLServiceInfoList(engine.sessions, true);
	}

	public SAMLEntity getSPSettings() {
		// SP settings come from engine.samlHandlerChain; null while that is unset.
		return (engine.samlHandlerChain != null) ? new SAMLEntity(engine.samlHandlerChain) : null;
	}

	public SAMLSecuritySettings getSecurity() {
		// Security settings are backed by engine.bindings; null while that is unset.
		return (engine.bindings != null) ? new SAMLSecuritySettings(engine.bindings) : null;
	}

	public CertificateList getSenderChain() {
		return new CertificateList(engine.pendingCertificates, true);
	}

	public Certificate getSigningCertificate() {
		return (engine.signingCert != null) ? new Certificate(engine.signingCert) : null;
	}

	public CertificateList getSigningChain() {
		return new CertificateList(engine.signingCertStore, false);
	}

	public SocketSettings getSocketSettings() {
		return (engine.networkSettings != null) ? new SocketSettings(engine.networkSettings) : null;
	}

	public CertificateList getTLSServerChain() {
		return new CertificateList(engine.idpCertStore, false);
	}

	public TLSSettings getTLSSettings() {
		return (engine.tlsSettings != null) ? new TLSSettings(engine.tlsSettings) : null;
	}

	public String getURL() {
		return engine.server.getURL();
	}

	public void importSettings(String settings, boolean sp) {
		try {
			try {
				if (!licenseChecked) {
					checkLicense();
					licenseChecked = true;
					NeoOuterLayerEndpoint.setRtk(runtimeLicense);
				}

				// The settings text is turned into UTF-8 bytes and buffered in memory for the
				// metadata loaders.
				byte[] bytes = SBStrUtils.strToUTF8(settings);
				TElMemoryStream stream = new TElMemoryStream();
				// A null byte array writes zero bytes, so the loader receives an empty stream.
				stream.write(bytes, 0, bytes != null ? bytes.length : 0);
				// Rewinds the stream, which would otherwise be positioned at the end of the data
				// just written.
				stream.setPosition(0L);
				// sp true loads the text as SP metadata, false as IdP metadata.
				if (sp) {
					engine.server.loadSPMetadata(stream);
				} else {
					engine.server.loadIDPMetadata(stream);
				}
				// Exactly one of the two flags is true: sp=true passes (true, false) and sp=false
				// passes (false, true), matching the loader used above.
				engine.applyMetadata(sp, !sp);

			} catch (OperationException ex) {
				throw new ObnoRixException(ex);
			}
		} catch (Throwable ex) {
			// As in dropClient, this lets ObnoRixException and any other throwable leave
			// the method without being declared.
			throw rethrowUnchecked(ex);
		}
	}

	public boolean isActive() {
		return engine.server.getActive();
	}

	public boolean isFIPSMode() {
		return engine.fipsMode;
	}

	public boolean isOfflineMode() {
		// Offline mode is stored as the engine's manualStart flag, which the constructor sets to
		// true.
		return engine.manualStart;
	}

	public String listClients() {
		try {
			try {
				if (!licenseChecked) {
					checkLicense();
					licenseChecked = true;
					NeoOuterLayerEndpoint.setRtk(runtimeLicense);
				}

				String result = "";
				TElStringList list = new TElStringList();

				engine.server.listClients(list);

				// Each entry is followed by CRLF, and a null entry becomes an empty line. For
				// clients "a" and "b" the result is "a\r\nb\r\n"; with no clients the initial
				// value is returned as is.
				for (int i = 0, stop_s = list.getCount(); i < stop_s; i++) {
					String s = list.getString(i);
					result += (s != null ? s : "") + "\r\n";
				}

				return result;

			} catch (OperationException ex) {
				throw new ObnoRixException(ex);
			}
		} catch (Throwable ex) {
			throw rethrowUnchecked(ex);
		}
	}

	/**
	 * Passes the raw request to the server and returns the server's reply bytes.
	 */
	public byte[] processGenericRequest(long connectionID, byte[] request) throws ObnoRixException {
		try {
			if (!licenseChecked) {
				checkLicense();
				licenseChecked = true;
				NeoOuterLayerEndpoint.setRtk(runtimeLicense);
			}

			return engine.server.processGenericRequest(connectionID, request);

		} catch (OperationException ex) {
			throw new ObnoRixException(ex);
		}
	}

	public void reset() throws ClassNotFoundException, ObnoRixException {
		try {
			if (!licenseChecked) {
				checkLicense();
				licenseChecked = true;
				NeoOuterLayerEndpoint.setRtk(runtimeLicense);
			}

			// Puts the engine back to its own defaults, after the license guard has run.
			engine.resetEngine();

		} catch (OperationException ex) {
			throw new ObnoRixException(ex);
		}
	}

	/**
	 * From here on, plain property setters change the engine directly and skip the license guard.
	 */
	public void setBaseDir(String mode) throws ObnoRixException {
		{

			try {
				engine.fileSystem.setBasePath(mode);
			} catch (OperationException ex) {
				throw new ObnoRixException(ex);
			}
		}
	}

	public void setBindingKey(CryptoKey value) throws ObnoRixException {
		{

			try {
				// The wrapper's holder is compared by identity with the active holder, so passing
				// back the holder already in use changes nothing.
				KeyMaterialRecord km = (value != null) ? value.getHolder() : null;
				if (km != engine.keyHolder) {
					if (km != null) {
						// The engine's own keyHolderBase is filled from km through copyFrom and
						// then made active. After this setter, keyHolder is therefore only ever
						// null or keyHolderBase.
						engine.keyHolderBase.copyFrom(km);
						engine.keyHolder = engine.keyHolderBase;
					} else {
						// Clearing the key first invalidates any key object held in keyHolderBase,
						// then leaves the engine with no active holder.
						if (engine.keyHolderBase.key != null) {
							engine.keyHolderBase.key.invalidate();
						}

						engine.keyHolder = null;
					}
				}
			} catch (OperationException ex) {
				throw new ObnoRixException(ex);
			}
		}
	}

	/**
	 * The parameter named data is used as the buffer name; buffer is stored for the connection
	 * under it.
	 */
	public void setClientBuffer(long connectionID, String data, byte[] buffer) throws ObnoRixException {
		try {
			if (!licenseChecked) {
				checkLicense();
				licenseChecked = true;
				NeoOuterLayerEndpoint.setRtk(runtimeLicense);
			}

			engine.resourceBuffers.writeBuffer(connectionID, data, buffer);

		} catch (OperationException ex) {
			throw new ObnoRixException(ex);
		}
	}

	public void setFIPSMode(boolean mode) throws ObnoRixException {
		{

			try {
				engine.fipsMode = mode;
			} catch (OperationException ex) {
				throw new ObnoRixException(ex);
			}
		}
	}

	public void setHandshakeTimeout(int mode) throws ObnoRixException {
		{

			try {
				engine.server.setHandshakeTimeout(mode);
			} catch (OperationException ex) {
				throw new ObnoRixException(ex);
			}
		}
	}

	public void setHost(String mode) throws ObnoRixException {
		{

			try {
				engine.server.setHost(mode);
			} catch (OperationException ex) {
				throw new ObnoRixException(ex);
			}
		}
	}

	public void setIssuer(String mode) throws ObnoRixException {
		{

			try {
				engine.server.setIssuer(mode);
			} catch (OperationException ex) {
				throw new ObnoRixException(ex);
			}
		}
	}

	public void setKnownCertificates(CertificateList value) {
		CertificateSpecList cl = (value != null) ? (CertificateSpecList) value.getStore() : null;
		// Same identity shortcut as setBindingKey: a list that is already current is left alone.
		if (cl != engine.currentCertificates) {
			if (cl != null) {
				// The given list is copied into the engine's own certificates list through
				// copyFrom, and that list becomes current.
				engine.certificates.copyFrom(cl);
				engine.currentCertificates = engine.certificates;
			} else {
				LockableList certs = engine.certificates;
				// onClear runs before clearElements. The engine then has no current list, while
				// the owned list object stays in place for a later copy.
				certs.onClear();
				certs.clearElements();
				engine.currentCertificates = null;
			}
		}
	}

	public void setKnownKeys(CryptoKeyList value) {
		// Mirrors setKnownCertificates for key material records, using the engine's keyMaterials
		// list.
		KeyMaterialRecordList cl = (value != null) ? (KeyMaterialRecordList) value.getStorage() : null;
		if (cl != engine.currentKeyMaterials) {
			if (cl != null) {
				engine.keyMaterials.copyFrom(cl);
				engine.currentKeyMaterials = engine.keyMaterials;
			} else {
				LockableList ekm = engine.keyMaterials;
				ekm.onClear();
				ekm.clearElements();
				engine.currentKeyMaterials = null;
			}
		}
	}

	public void setLogoutPage(String mode) throws ObnoRixException {
		{

			try {
				engine.server.setLogoutPage(mode);
			} catch (OperationException ex) {
				throw new ObnoRixException(ex);
			}
		}
	}

	public void setMetadataURL(String mode) throws ObnoRixException {
		{

			try {
				engine.server.setMetadataURL(mode);
			} catch (OperationException ex) {
				throw new ObnoRixException(ex);
			}
		}
	}

	public void setOfflineMode(boolean mode) throws ObnoRixException {
		{

			try {
				engine.manualStart = mode;
			} catch (OperationException ex) {
				throw new ObnoRixException(ex);
			}
		}
	}

	public void setPort(int mode) throws ObnoRixException {
		{

			try {
				engine.server.setPort(mode);
			} catch (OperationException ex) {
				throw new ObnoRixException(ex);
			}
		}
	}

	public void setRedirectOnLogoutPage(String mode) throws ObnoRixException {
		{

			try {
				engine.server.setRedirectOnLogoutPage(mode);
			} catch (OperationException ex) {
				throw new ObnoRixException(ex);
			}
		}
	}

	public void setSigningChain(CertificateList value) {
		CertificateSpecList cl = (value != null) ? (CertificateSpecList) value.getStore() : null;
		if (cl != engine.signingCertStore) {
			// The second check skips a list that is the engine's own signingCertList, so copyFrom
			// is never asked to copy that list into itself.
			if (cl != engine.signingCertList) {
				if (cl != null) {
					engine.signingCertList.copyFrom(cl);
					engine.signingCertStore = engine.signingCertList;
				} else {
					engine.signingCertList.onClear();
					engine.signingCertList.clearElements();
					engine.signingCertStore = null;
				}
			}
		}
	}

	public void setTLSServerChain(CertificateList value) {
		CertificateSpecList cl = (value != null) ? (CertificateSpecList) value.getStore() : null;
		// Same two identity checks as setSigningChain, over the engine's idpCertList.
		if (cl != engine.idpCertStore) {
			if (cl != engine.idpCertList) {
				if (cl != null) {
					engine.idpCertList.copyFrom(cl);
					engine.idpCertStore = engine.idpCertList;
				} else {
					engine.idpCertList.onClear();
					engine.idpCertList.clearElements();
					engine.idpCertStore = null;
				}
			}
		}
	}

	public void setURL(String mode) throws ObnoRixException {
		{

			try {
				engine.server.setURL(mode);
			} catch (OperationException ex) {
				throw new ObnoRixException(ex);
			}
		}
	}


	// Other Public Methods

	public void stop() {
		try {
			try {
				if (!licenseChecked) {
					checkLicense();
					licenseChecked = true;
					NeoOuterLayerEndpoint.setRtk(runtimeLicense);
				}

				// Holds any failure from stopping the server, so the two clear calls below run
				// before that failure is rethrown.
				Throwable exception = null;
				try {
					// A server that is already stopped is skipped, so calling stop again only
					// repeats the clears.
					if (engine.server.getActive()) {
						try {
							engine.server.setActive(false);
						} catch (Exception ex) {
							CodeUtils.throwWithMessage(ex, "Failed to stop the server");
						}
					}

				} catch (Throwable ex) {
					exception = ex;
				}

				// Both stores are cleared whether or not deactivation succeeded.
				engine.certStorage6.clear();
				engine.signingCertStorage.clear();
				if (exception != null) {
					// An OperationException thrown here becomes an ObnoRixException in the next
					// catch; anything else leaves unchanged through rethrowUnchecked.
					throw exception;
				}

			} catch (OperationException ex) {
				throw new ObnoRixException(ex);
			}
		} catch (Throwable ex) {
			throw rethrowUnchecked(ex);
		}
	}


	// Constructors

	public SAMLSPServer(Context contextObj) {
		this(contextObj, null);
	}


	// Private functions

	private void showMessageDialog(String message) {
		boolean done = false;
		// A thread without a Looper, such as a worker thread, gets one prepared here because the
		// Handler and the dialog below need one; done records that this method owns that loop.
		if (Looper.myLooper() == null) {
			done = true;
			Looper.prepare();
		}
		final AlertDialog.Builder builder = new AlertDialog.Builder(this.context);
		// Bound to the current thread's Looper, either the one just prepared or the one that
		// already existed.
		final Handler handler = new Handler();
		final boolean in_looper = done;
		final DialogInterface.OnClickListener ocl = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// leave the loop started below once the dialog is dismissed
				if (in_looper) {
					// Quit is posted to the handler, so the loop ends after the click callback has
					// returned. Threads that already had a Looper skip this, so their loop keeps
					// running.
					handler.post(new Runnable() {
						@Override
						public void run() {
							Looper.myLooper().quit();
						}
					});
				}
			}
		};
		final Runnable showRunnable = new Runnable() {
			@Override
			public void run() {
				builder.show();
			}
		};
		// Not cancelable, so OK is the only way to dismiss the dialog, and OK is what quits the
		// private loop.
		builder.setMessage(message)
				.setCancelable(false)
				.setPositiveButton("OK", ocl);
		if (done) {
			// Show is posted so that it runs once loop() starts; loop() then blocks the calling
			// thread until OK is pressed.
			handler.post(showRunnable);
			Looper.loop();
			Log.d("SSL", "Out of looper!");
		} else {
			// On a thread that already had a Looper, the dialog is shown and the method returns at
			// once without waiting for OK.
			builder.show();
		}
	}


	// Public functions

	public String getProtectedResources() {
		String s = "";
		// The count is read once, while the list is fetched again for each item.
		int count = engine.server.getProtectedResources().getCount();
		// Each resource's text is followed by the engine's delimiter, and a null item is skipped
		// but still followed by it. With items "a" and "b" and delimiter ";" the string is "a;b;"
		// before the final stringRemove call.
		for (int i = 0; i < count; i++) {
			Object resource = engine.server.getProtectedResources().get(i);
			String item = (resource == null) ? null : resource.toString();
			if (item != null) {
				s = s.concat(item);
			}
			String delimiter = engine.resourceDelimiter;
			if (delimiter != null) {
				s = s.concat(delimiter);
			}
		}
		// s starts as a string and concat never yields null, so the length passed is always
		// s.length().
		return SBStrUtils.stringRemove(s, s == null ? 0 : s.length());
	}


	// Constructors

	public SAMLSPServer(Context contextObj, String runtimeLicense) {
		// Setting runtime license
		this.runtimeLicense = runtimeLicense;
		//context for alert dialog
		this.context = contextObj;

		// The endpoint connection and the key are set up before the engine exists, so both happen
		// even if engine setup fails later.
		NeoOuterLayerEndpoint.connectToSupercore();

		NeoOuterLayerEndpoint.setRtk(this.runtimeLicense);

		// Loading the JNI library.
		try {
			// A failure to load the native library is ignored, and construction continues.
			JNIExtractor.loadLib();
		}catch (Exception ex) {
			// ignored
		}

		// Component initialization.
		try {
			// An OperationException from any step in this block is caught and dropped. Later steps
			// are then skipped, but construction still succeeds.
			lock = new Object();
			engine = new SamlSpServer(this, lock);
			// Defaults: empty base path, host, issuer, URL and protected resources, a 20000
			// handshake timeout, port 80, local logout and metadata paths, and a fixed redirect
			// target after logout.
			engine.resetBasePath("");
			engine.applyDefaults();
			engine.resetHandshakeTimeout(20000);
			engine.resetHost("");
			engine.resetIssuer("");
			engine.resetLogoutPage("/sp/logout");
			engine.resetMetadataUrl("/sp/metadata");
			// manualStart true is why isOfflineMode reports true for a new instance.
			engine.setManualStart(true);
			engine.resetPort(80);
			engine.setProtectedResources("");
			engine.resetRedirectOnLogout("https://vendor.example");
			engine.resetUrl("");
		} catch (OperationException e) {
			// ignored
		}
	}


	// Constructors

	public SAMLSPServer(String runtimeLicense) {
		// Key without a context: a failed license check throws instead of showing a dialog.
		this(null, runtimeLicense);
	}


	// Public Operations

	public void addIdPService(int type, int binding, String location, int index, int flags) throws ObnoRixException {
		try {
			if (!licenseChecked) {
				checkLicense();
				licenseChecked = true;
				NeoOuterLayerEndpoint.setRtk(runtimeLicense);
			}

			// The five arguments go unchanged to addEndpoint; addSPService passes the same five to
			// addEndpoint2.
			engine.addEndpoint(type, binding, location, index, flags);

		} catch (OperationException ex) {
			throw new ObnoRixException(ex);
		}
	}

	/**
	 * Only one listener is kept, so adding a listener replaces any earlier one.
	 */
	public synchronized void addSAMLSPServerEventListener(SAMLSPServerEventListener listener) {
		//Add listener to handle component events.
		eventListener = listener;
	}

	public void addSPService(int type, int binding, String location, int index, int flags) throws ObnoRixException {
		try {
			if (!licenseChecked) {
				checkLicense();
				licenseChecked = true;
				NeoOuterLayerEndpoint.setRtk(runtimeLicense);
			}

			engine.addEndpoint2(type, binding, location, index, flags);

		} catch (OperationException ex) {
			throw new ObnoRixException(ex);
		}
	}

	/**
	 * Does nothing beyond running the license guard.
	 */
	public void cleanup() throws ObnoRixException {
		try {
			if (!licenseChecked) {
				checkLicense();
				licenseChecked = true;
				NeoOuterLayerEndpoint.setRtk(runtimeLicense);
			}

		} catch (OperationException ex) {
			throw new ObnoRixException(ex);
		}
	}

	public String config(String configurationString) throws ObnoRixException {
		try {
			if (!licenseChecked) {
				checkLicense();
				licenseChecked = true;
				NeoOuterLayerEndpoint.setRtk(runtimeLicense);
			}

			// Returns whatever the engine answers for the configuration string.
			return engine.getConfigValue(configurationString);

		} catch (OperationException ex) {
			throw new ObnoRixException(ex);
		}
	}

	public void dispose() throws ObnoRixException {
		// nothing to release
	}

	public String doAction(String actionID, String actionParams) throws ObnoRixException {
		try {
			if (!licenseChecked) {
				checkLicense();
				licenseChecked = true;
				NeoOuterLayerEndpoint.setRtk(runtimeLicense);
			}

			return engine.runAction(actionID, actionParams);

		} catch (OperationException ex) {
			throw new ObnoRixException(ex);
		}
	}

	public String exportSettings(boolean sp) throws ObnoRixException {
		try {
			if (!licenseChecked) {
				checkLicense();
				licenseChecked = true;
				NeoOuterLayerEndpoint.setRtk(runtimeLicense);
			}

			return engine.getMetadataXml(sp);

		} catch (OperationException ex) {
			throw new ObnoRixException(ex);
		}
	}

	/**
	 * Runs dispose during collection, then the Object finalizer even if dispose throws.
	 */
	@Override
	public void finalize() throws Throwable {
		try {
			dispose();
		}

		finally {
			super.finalize();
		}
	}

	public String getAbout() {
		return AboutPropertyEditor.getAboutText();
	}

	public String getProviderProperty(String name) throws ObnoRixException {
		try {
			if (!licenseChecked) {
				checkLicense();
				licenseChecked = true;
				NeoOuterLayerEndpoint.setRtk(runtimeLicense);
			}

			return engine.getOrganizationField(name);

		} catch (OperationException ex) {
			throw new ObnoRixException(ex);
		}
	}

	public String getRequestHeader(long connectionID, String headerName) throws ObnoRixException {
		try {
			if (!licenseChecked) {
				checkLicense();
				licenseChecked = true;
				NeoOuterLayerEndpoint.setRtk(runtimeLicense);
			}

			return engine.getRequestHeader(connectionID, headerName);

		} catch (OperationException ex) {
			throw new ObnoRixException(ex);
		}
	}

	public String getResponseHeader(long connectionID, String headerName) throws ObnoRixException {
		try {
			if (!licenseChecked) {
				checkLicense();
				licenseChecked = true;
				NeoOuterLayerEndpoint.setRtk(runtimeLicense);
			}

			return engine.getResponseHeader(connectionID, headerName);

		} catch (OperationException ex) {
			throw new ObnoRixException(ex);
		}
	}

	public String getRuntimeLicense() {

		// A key already held wins; the machine lookup runs only when no key or an empty one is
		// held.
		if (runtimeLicense != null && runtimeLicense.length() > 0) {
			return runtimeLicense;
		}
		// sig is an out slot for the checker, and its value is not read here.
		int[] sig = new int[1];
		try {
			// A failed lookup is ignored and leaves runtimeLicense as it was.
			runtimeLicense = LicenseChecker.checkMachineKey(802, SAMLSPServer.class, sig);
		} catch (Exception ex) {
			// ignored
		}
		// A key found by the lookup is also pushed to the endpoint.
		if (runtimeLicense != null) {
			NeoOuterLayerEndpoint.setRtk(runtimeLicense);
		}

		// Never returns null: a missing key is reported as the empty string.
		return runtimeLicense == null ? "" : runtimeLicense;
	}

	public String getSessionProperty(String sessionID, String name) throws ObnoRixException {
		try {
			if (!licenseChecked) {
				checkLicense();
				licenseChecked = true;
				NeoOuterLayerEndpoint.setRtk(runtimeLicense);
			}

			return engine.getSessionValue(sessionID, name);

		} catch (OperationException ex) {
			throw new ObnoRixException(ex);
		}
	}

	public int initiateArtifactResolve(long connectionID, String sessionID, int idPServiceIndex, String artifact, String relayState) throws ObnoRixException {
		try {
			// The license guard still runs here, so a failed check reaches the caller as an
			// exception before the fixed code is returned.
			if (!licenseChecked) {
				checkLicense();
				licenseChecked = true;
				NeoOuterLayerEndpoint.setRtk(runtimeLicense);
			}

			// fixed result code; no request is sent
			return 6;

		} catch (OperationException ex) {
			throw new ObnoRixException(ex);
		}
	}

	public int initiateAttributeQuery(long connectionID, String sessionID, int idPServiceIndex, String subjectId, String attIssuer, String attNameFormat, String attributes, String idPName, String relayState) throws ObnoRixException {
		try {
			if (!licenseChecked) {
				checkLicense();
				licenseChecked = true;
				NeoOuterLayerEndpoint.setRtk(runtimeLicense);
			}

			// fixed result code; no request is sent
			return 6;

		} catch (OperationException ex) {
			throw new ObnoRixException(ex);
		}
	}

	public int initiateAuth(long connectionID, String sessionID, int idPServiceIndex, String nameIdFormat, String idPName, String relayState) throws ObnoRixException {
		try {
			if (!licenseChecked) {
				checkLicense();
				licenseChecked = true;
				NeoOuterLayerEndpoint.setRtk(runtimeLicense);
			}

			// Returns the engine's result code for starting authentication toward the chosen IdP
			// service.
			return engine.initiateAuth(connectionID, sessionID, idPServiceIndex, nameIdFormat, idPName, relayState);

		} catch (OperationException ex) {
			throw new ObnoRixException(ex);
		}
	}

	public int initiateLogout(long connectionID, String sessionID, int idPServiceIndex, String nameQualifier, String subjectId, String nameFormat, String sessionIndex) throws ObnoRixException {
		try {
			if (!licenseChecked) {
				checkLicense();
				licenseChecked = true;
				NeoOuterLayerEndpoint.setRtk(runtimeLicense);
			}

			// All seven arguments are forwarded in the same order, and the engine's code is
			// returned.
			return engine.initiateLogout(connectionID, sessionID, idPServiceIndex, nameQualifier, subjectId, nameFormat, sessionIndex);

		} catch (OperationException ex) {
			throw new ObnoRixException(ex);
		}
	}

	public void pinClient(long connectionID) throws ObnoRixException {
		try {
			if (!licenseChecked) {
				checkLicense();
				licenseChecked = true;
				NeoOuterLayerEndpoint.setRtk(runtimeLicense);
			}

			// Delegates to the engine's loadConnectionCertificates for this connection.
			engine.loadConnectionCertificates(connectionID);

		} catch (OperationException ex) {
			throw new ObnoRixException(ex);
		}
	}

	public int processArtifact(long connectionID, String artifact, String sessionID, String issuerId) throws ObnoRixException {
		try {
			if (!licenseChecked) {
				checkLicense();
				licenseChecked = true;
				NeoOuterLayerEndpoint.setRtk(runtimeLicense);
			}

			// fixed result code; the artifact is not processed
			return 6;

		} catch (OperationException ex) {
			throw new ObnoRixException(ex);
		}
	}

	public int processArtifactResolveRequest(long connectionID, String artID, String invoker, String fromAddr) throws ObnoRixException {
		try {
			if (!licenseChecked) {
				checkLicense();
				licenseChecked = true;
				NeoOuterLayerEndpoint.setRtk(runtimeLicense);
			}

			// fixed result code; the request is not processed
			return 6;

		} catch (OperationException ex) {
			throw new ObnoRixException(ex);
		}
	}

	public int processAssertion(long connectionID, String sessionID, String recipientId, String statusIndex) throws ObnoRixException {
		try {
			if (!licenseChecked) {
				checkLicense();
				licenseChecked = true;
				NeoOuterLayerEndpoint.setRtk(runtimeLicense);
			}

			// Returns the engine's result code for processing the assertion.
			return engine.processAssertion(connectionID, sessionID, recipientId, statusIndex);

		} catch (OperationException ex) {
			throw new ObnoRixException(ex);
		}
	}

	public int processLogoutRequest(long connectionID, String sessionID, String attributeValues, String sendRequestID) throws ObnoRixException {
		try {
			if (!licenseChecked) {
				checkLicense();
				licenseChecked = true;
				NeoOuterLayerEndpoint.setRtk(runtimeLicense);
			}

			return engine.processLogoutRequest(connectionID, sessionID, attributeValues, sendRequestID);

		} catch (OperationException ex) {
			throw new ObnoRixException(ex);
		}
	}

	/**
	 * With only one listener held, this empties the slot and every fire method becomes a no-op.
	 */
	public synchronized void removeSAMLSPServerEventListener(SAMLSPServerEventListener listener) {
		eventListener = null;
	}

	public void setAbout(String key) {
	}

	public void setDecryptionCertificate(Certificate certificate) throws ObnoRixException {
		{

			try {
				// A null certificate passes null to the engine; otherwise the certificate's data
				// is handed over.
				engine.setEncryptionCert((certificate != null) ? certificate.getData() : null);
			} catch (OperationException ex) {
				throw new ObnoRixException(ex);
			}
		}
	}

	public void setMetaSigningCertificate(Certificate certificate) throws ObnoRixException {
		{

			try {
				engine.setMetaSigningCert((certificate != null) ? certificate.getData() : null);
			} catch (OperationException ex) {
				throw new ObnoRixException(ex);
			}
		}
	}

	public void setProtectedResources(String patterns) throws ObnoRixException {
		{

			try {
				// The pattern string goes to the engine as given, matching the empty default set
				// by the constructor.
				engine.setProtectedResources(patterns);
			} catch (OperationException ex) {
				throw new ObnoRixException(ex);
			}
		}
	}

	public void setProviderProperty(String prop, String value) throws ObnoRixException {
		try {
			if (!licenseChecked) {
				checkLicense();
				licenseChecked = true;
				NeoOuterLayerEndpoint.setRtk(runtimeLicense);
			}

			// Sets a single organization field in the engine, the counterpart of
			// getProviderProperty.
			engine.setOrganizationField(prop, value);

		} catch (OperationException ex) {
			throw new ObnoRixException(ex);
		}
	}

	public void setResponseHeader(long connectionID, String headerName, String headerValue) throws ObnoRixException {
		try {
			if (!licenseChecked) {
				checkLicense();
				licenseChecked = true;
				NeoOuterLayerEndpoint.setRtk(runtimeLicense);
			}

			engine.setResponseHeader(connectionID, headerName, headerValue);

		} catch (OperationException ex) {
			throw new ObnoRixException(ex);
		}
	}

	public void setRuntimeLicense(String key) {
		// Trace for "-": it is non-empty, so this branch stores it and pushes "-", then the next
		// branch sets the key to null and pushes an empty key. A null or empty key changes
		// nothing.
		if (key != null && key.length() > 0) { //Setting runtime key
			runtimeLicense = key;
			NeoOuterLayerEndpoint.setRtk(runtimeLicense);
		}
		if ("-".equals(key)) { //Removing runtime key
			this.runtimeLicense = null;
			NeoOuterLayerEndpoint.setRtk("");
		}
	}

	public void setSessionProperty(String sessionID, String name, String value) throws ObnoRixException {
		try {
			if (!licenseChecked) {
				checkLicense();
				licenseChecked = true;
				NeoOuterLayerEndpoint.setRtk(runtimeLicense);
			}

			// Stores a named value for the session, the counterpart of getSessionProperty.
			engine.setSessionValue(sessionID, name, value);

		} catch (OperationException ex) {
			throw new ObnoRixException(ex);
		}
	}

	public void setSigningCertificate(Certificate certificate) throws ObnoRixException {
		{

			try {
				engine.setSigningCert((certificate != null) ? certificate.getData() : null);
			} catch (OperationException ex) {
				throw new ObnoRixException(ex);
			}
		}
	}

	public void start() throws ObnoRixException {
		try {
			if (!licenseChecked) {
				checkLicense();
				licenseChecked = true;
				NeoOuterLayerEndpoint.setRtk(runtimeLicense);
			}

			// Starts the server through the engine once the license guard has passed.
			engine.startServer();

		} catch (OperationException ex) {
			throw new ObnoRixException(ex);
		}
	}

}
