/*
 * Exposes an HTTPS REST server engine as an app component. Property getters and setters forward to
 * the engine's HTTP and TLS parts, and the request and response methods forward per connection ID.
 * Most operational methods first run a one-time license step, which may show a modal evaluation
 * dialog and then passes the runtime key to NeoOuterLayerEndpoint. Engine callbacks arrive through
 * the fire methods: each copies its arguments into an event object, calls the single listener,
 * sends handler exceptions to both the listener's error handler and the engine, and writes changed
 * values back into single-element arrays. Callbacks that arrive while no listener is set are
 * ignored, and their arrays keep the values the engine passed.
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
import app.signing.CodeUtils;
import app.signing.ConnectionSettings;
import app.signing.CrestHttpsServer;
import app.signing.RESTServerEvents;
import app.signing.LicenseChecker;
import app.signing.NetworkSettings;
import app.signing.OperationException;
import app.signing.ExternalCryptoData;
import app.signing.SslServerConfigurer;
import app.signing.SupercoreListener;
import app.signing.UserCollection;
import app.signing.ValueUtils;

/**
 * Wraps a CrestHttpsServer engine as a REST server component. It receives the engine's callbacks
 * through RESTServerEvents and SupercoreListener and turns each one into a RESTServer event for
 * the single registered listener.
 */
public class RESTServer implements Serializable, RESTServerEvents, SupercoreListener {
	private transient String cachedText = null;
	/**
	 * Assigned only in the constructor and never replaced. Every property and request method
	 * reaches the HTTP and TLS parts through it, so a failed construction leaves the component
	 * unusable.
	 */
	private CrestHttpsServer engine = null;
	/**
	 * A monitor object created in the constructor and handed to the engine; this class never
	 * synchronizes on it itself.
	 */
	private Object lock = null;
	/**
	 * Holds at most one listener, and adding a listener replaces the previous one. Because the
	 * field is transient, it is null after Java deserialization, so no events are delivered until
	 * a listener is added again.
	 */
	private transient RESTServerEventListener eventListener = null;	
	/**
	 * Used only to build the evaluation dialog. validateLicense clears it in its finally block, so
	 * the dialog can appear at most once per instance.
	 */
	private Context context;
	/**
	 * Once true, the public methods skip the first-use license step. It becomes true after a
	 * successful check or after the evaluation dialog. A rethrown license failure leaves it false,
	 * so the next call checks again, this time with no context.
	 */
	private boolean licenseChecked = false;
	/**
	 * A null or empty value means no key was supplied; getRuntimeLicense then asks LicenseChecker
	 * for a machine key instead.
	 */
	private String runtimeLicenseKey;

	public String getAuthRealm() {
		return this.engine.httpServer.getAuthRealm();
	}

	/**
	 * With no context and no key, any license failure is rethrown, because the dialog branch needs
	 * a context.
	 */
	public RESTServer() {
		this(null, null);
	}
	/**
	 * Checks runtimeLicenseKey with LicenseChecker. On a RuntimeException the message is logged.
	 * If a context is present and the message contains neither "code: N" nor "code: O", the
	 * evaluation dialog is shown and the call returns normally; otherwise the exception is
	 * rethrown. For example, a failure whose message contains "code: N" always propagates, even
	 * when a context is set.
	 */
	private void validateLicense(){
		try {
			LicenseChecker.checkRuntimeKey(679, RESTServer.class, this.runtimeLicenseKey);
		} catch (RuntimeException e) {
			Log.e("ObnoRix 2024", e.getMessage());
			if ((context != null) && (!(e.getMessage().contains("code: N") || e.getMessage().contains("code: O")))) {
				showEvaluationDialog("ObnoRix 2024 (RESTServer component).\r\n" + "This application uses an evaluation version of the component. You may test it for a period of 30 days as specified in the Licensing Agreement.  Further use requires a license.  For more information, please visit www.vendor.example.");
				licenseChecked = true;
			} else {
				throw e;
			}
		}finally {
			// The finally block runs on the normal return and on the rethrow alike. After it, this
			// object no longer references the Context, and later checks cannot show the dialog.
			context = null;
		}
	}

	/**
	 * This is the pattern the fire methods below share. accept[0] seeds the event, the listener
	 * may change event.accept, and the result is written back after the try, so a change made
	 * before a handler throws is kept. Example: accept[0] is true and the handler sets it to
	 * false, so the engine sees false. With no listener the array is not touched.
	 */
	@Override
	public void fireAccept(String remoteAddress, int remotePort, boolean[] accept) {
		if (eventListener != null) {
			RESTServerAcceptEvent event = new RESTServerAcceptEvent(this);
			event.remoteAddress = remoteAddress;
			event.remotePort = remotePort;
			event.accept = accept[0];

			try {
				eventListener.accept(event);
			} catch (Throwable th) {
				// A throwing handler is reported twice: as an Error event to the same listener and
				// to the engine through reportError. An exception thrown by that error handler is
				// not caught here; it leaves this method and skips the write-back below.
				OperationException ose = new OperationException(th, a_2.a(th, new StringBuilder("An unhandled error occurred in the Accept event handler: ")));
				RESTServerErrorEvent errorEvent = new RESTServerErrorEvent(this);
				errorEvent.errorCode = ose.code;
				errorEvent.description = ose.getMessage();
				eventListener.error(errorEvent);

				this.engine.reportError(ose);
			}

			accept[0] = event.accept;
		}
	}

	/**
	 * Passes the client's credentials to the listener. allow[0] comes in with the engine's value
	 * and goes back with whatever the handler left in event.allow.
	 */
	@Override
	public void fireAuthAttempt(long connectionId, String HTTPMethod, String URI, String authMethod, String username, String password, boolean[] allow) {
		if (eventListener != null) {
			RESTServerAuthAttemptEvent event = new RESTServerAuthAttemptEvent(this);
			event.connectionID= connectionId;
			event.HTTPMethod = HTTPMethod;
			event.URI = URI;
			event.authMethod = authMethod;
			event.username = username;
			event.password = password;
			event.allow = allow[0];

			try {
				eventListener.authAttempt(event);
			} catch (Throwable th) {
				OperationException ose = new OperationException(th, a_2.a(th, new StringBuilder("An unhandled error occurred in the AuthAttempt event handler: ")));
				RESTServerErrorEvent errorEvent = new RESTServerErrorEvent(this);
				errorEvent.errorCode = ose.code;
				errorEvent.description = ose.getMessage();
				eventListener.error(errorEvent);

				this.engine.reportError(ose);
			}

			allow[0] = event.allow;
		}
	}

	/**
	 * Notification only. There is no array argument, so the handler can observe the connection ID
	 * and address but cannot return a decision through this event.
	 */
	@Override
	public void fireConnect(long connectionId, String remoteAddress, int remotePort) {
		if (eventListener != null) {
			RESTServerConnectEvent event = new RESTServerConnectEvent(this);
			event.connectionID = connectionId;
			event.remoteAddress = remoteAddress;
			event.remotePort = remotePort;

			try {
				eventListener.connect(event);
			} catch (Throwable th) {
				OperationException ose = new OperationException(th, a_2.a(th, new StringBuilder("An unhandled error occurred in the Connect event handler: ")));
				RESTServerErrorEvent errorEvent = new RESTServerErrorEvent(this);
				errorEvent.errorCode = ose.code;
				errorEvent.description = ose.getMessage();
				eventListener.error(errorEvent);

				this.engine.reportError(ose);
			}
		}
	}

	/**
	 * Carries the raw method name as well as the URI. handled[0] is read in and written back in
	 * the same way accept[0] is in fireAccept.
	 */
	@Override
	public void fireCustomRequest(long connectionId, String URI, String HTTPMethod, boolean[] handled) {
		if (eventListener != null) {
			RESTServerCustomRequestEvent event = new RESTServerCustomRequestEvent(this);
			event.connectionID = connectionId;
			event.URI = URI;
			event.HTTPMethod = HTTPMethod;
			event.handled = handled[0];

			try {
				eventListener.customRequest(event);
			} catch (Throwable th) {
				OperationException ose = new OperationException(th, a_2.a(th, new StringBuilder("An unhandled error occurred in the CustomRequest event handler: ")));
				RESTServerErrorEvent errorEvent = new RESTServerErrorEvent(this);
				errorEvent.errorCode = ose.code;
				errorEvent.description = ose.getMessage();
				eventListener.error(errorEvent);

				this.engine.reportError(ose);
			}

			handled[0] = event.handled;
		}
	}

	/**
	 * The engine's array is stored in the event without copying. A handler that keeps or changes
	 * the buffer shares it with the engine.
	 */
	@Override
	public void fireData(long connectionId, byte[] bytes) {
		if (eventListener != null) {
			RESTServerDataEvent event = new RESTServerDataEvent(this);
			event.connectionID = connectionId;
			event.buffer = bytes;

			try {
				eventListener.data(event);
			} catch (Throwable th) {
				OperationException ose = new OperationException(th, a_2.a(th, new StringBuilder("An unhandled error occurred in the Data event handler: ")));
				RESTServerErrorEvent errorEvent = new RESTServerErrorEvent(this);
				errorEvent.errorCode = ose.code;
				errorEvent.description = ose.getMessage();
				eventListener.error(errorEvent);

				this.engine.reportError(ose);
			}
		}
	}

	/**
	 * handled[0] returns the handler's flag. A handler that never sets it returns the engine's
	 * original value.
	 */
	@Override
	public void fireDeleteRequest(long connectionId, String URI, boolean[] handled) {
		if (eventListener != null) {
			RESTServerDeleteRequestEvent event = new RESTServerDeleteRequestEvent(this);
			event.connectionID = connectionId;
			event.URI = URI;
			event.handled = handled[0];

			try {
				eventListener.deleteRequest(event);
			} catch (Throwable th) {
				OperationException ose = new OperationException(th, a_2.a(th, new StringBuilder("An unhandled error occurred in the DeleteRequest event handler: ")));
				RESTServerErrorEvent errorEvent = new RESTServerErrorEvent(this);
				errorEvent.errorCode = ose.code;
				errorEvent.description = ose.getMessage();
				eventListener.error(errorEvent);

				this.engine.reportError(ose);
			}

			handled[0] = event.handled;
		}
	}

	/**
	 * The connection ID is the only payload, and nothing flows back to the engine.
	 */
	@Override
	public void fireDisconnect(long connectionId) {
		if (eventListener != null) {
			RESTServerDisconnectEvent event = new RESTServerDisconnectEvent(this);
			event.connectionID = connectionId;

			try {
				eventListener.disconnect(event);
			} catch (Throwable th) {
				OperationException ose = new OperationException(th, a_2.a(th, new StringBuilder("An unhandled error occurred in the Disconnect event handler: ")));
				RESTServerErrorEvent errorEvent = new RESTServerErrorEvent(this);
				errorEvent.errorCode = ose.code;
				errorEvent.description = ose.getMessage();
				eventListener.error(errorEvent);

				this.engine.reportError(ose);
			}
		}
	}

	/**
	 * Only this path fills connectionId, fatal and remote; the error events built from failing
	 * handlers set just the code and description. If the error handler throws here, no second
	 * Error event is raised, since that would call the same failing handler again. The failure
	 * goes only to the engine's reportError.
	 */
	@Override
	public void fireError(long connectionId, int errorCode, boolean fatal, boolean remote, String message) {
		if (eventListener != null) {
			RESTServerErrorEvent event = new RESTServerErrorEvent(this);
			event.connectionId = connectionId;
			event.errorCode = errorCode;
			event.fatal = fatal;
			event.remote = remote;
			event.description = message;

			try {
				eventListener.error(event);
			} catch (Throwable th) {
				OperationException ose = new OperationException(th, a_2.a(th, new StringBuilder("An unhandled error occurred in the Error event handler: ")));

				this.engine.reportError(ose);
			}
		}
	}

	/**
	 * signedData[0] is both input and result. It seeds event.signedData, and whatever the handler
	 * leaves there, including null, replaces the array element afterwards.
	 */
	@Override
	public void fireExternalSign(long connectionId, String operationId, String hashAlgorithm, String pars, String data, String[] signedData) {
		if (eventListener != null) {
			RESTServerExternalSignEvent event = new RESTServerExternalSignEvent(this);
			event.connectionID = connectionId;
			event.operationId = operationId;
			event.hashAlgorithm = hashAlgorithm;
			event.pars = pars;
			event.data = data;
			event.signedData = signedData[0];

			try {
				eventListener.externalSign(event);
			} catch (Throwable th) {
				OperationException ose = new OperationException(th, a_2.a(th, new StringBuilder("An unhandled error occurred in the ExternalSign event handler: ")));
				RESTServerErrorEvent errorEvent = new RESTServerErrorEvent(this);
				errorEvent.errorCode = ose.code;
				errorEvent.description = ose.getMessage();
				eventListener.error(errorEvent);

				this.engine.reportError(ose);
			}

			signedData[0] = event.signedData;
		}
	}

	/**
	 * Reports a file name and error code for one connection. There is no array argument, so the
	 * handler cannot send anything back.
	 */
	@Override
	public void fireFileError(long connectionId, String fileName, int errorCode) {
		if (eventListener != null) {
			RESTServerFileErrorEvent event = new RESTServerFileErrorEvent(this);
			event.connectionID = connectionId;
			event.fileName = fileName;
			event.errorCode = errorCode;

			try {
				eventListener.fileError(event);
			} catch (Throwable th) {
				OperationException ose = new OperationException(th, a_2.a(th, new StringBuilder("An unhandled error occurred in the FileError event handler: ")));
				RESTServerErrorEvent errorEvent = new RESTServerErrorEvent(this);
				errorEvent.errorCode = ose.code;
				errorEvent.description = ose.getMessage();
				eventListener.error(errorEvent);

				this.engine.reportError(ose);
			}
		}

	}

	/**
	 * Whatever the handler leaves in event.handled replaces handled[0]. This happens even when the
	 * handler throws, because the write-back follows the try.
	 */
	@Override
	public void fireGetRequest(long connectionId, String URI, boolean[] handled) {
		if (eventListener != null) {
			RESTServerGetRequestEvent event = new RESTServerGetRequestEvent(this);
			event.connectionID = connectionId;
			event.URI = URI;
			event.handled = handled[0];

			try {
				eventListener.getRequest(event);
			} catch (Throwable th) {
				OperationException ose = new OperationException(th, a_2.a(th, new StringBuilder("An unhandled error occurred in the GetRequest event handler: ")));
				RESTServerErrorEvent errorEvent = new RESTServerErrorEvent(this);
				errorEvent.errorCode = ose.code;
				errorEvent.description = ose.getMessage();
				eventListener.error(errorEvent);

				this.engine.reportError(ose);
			}

			handled[0] = event.handled;
		}
	}

	/**
	 * Same in-and-out handling of handled[0] as the GET callback.
	 */
	@Override
	public void fireHeadRequest(long connectionId, String URI, boolean[] handled) {
		if (eventListener != null) {
			RESTServerHeadRequestEvent event = new RESTServerHeadRequestEvent(this);
			event.connectionID = connectionId;
			event.URI = URI;
			event.handled = handled[0];

			try {
				eventListener.headRequest(event);
			} catch (Throwable th) {
				OperationException ose = new OperationException(th, a_2.a(th, new StringBuilder("An unhandled error occurred in the HeadRequest event handler: ")));
				RESTServerErrorEvent errorEvent = new RESTServerErrorEvent(this);
				errorEvent.errorCode = ose.code;
				errorEvent.description = ose.getMessage();
				eventListener.error(errorEvent);

				this.engine.reportError(ose);
			}

			handled[0] = event.handled;
		}
	}

	/**
	 * Carries only the connection ID, so this event offers no way to return a value.
	 */
	@Override
	public void fireHeadersPrepared(long connectionId) {
		if (eventListener != null) {
			RESTServerHeadersPreparedEvent event = new RESTServerHeadersPreparedEvent(this);
			event.connectionID = connectionId;

			try {
				eventListener.headersPrepared(event);
			} catch (Throwable th) {
				OperationException ose = new OperationException(th, a_2.a(th, new StringBuilder("An unhandled error occurred in the HeadersPrepared event handler: ")));
				RESTServerErrorEvent errorEvent = new RESTServerErrorEvent(this);
				errorEvent.errorCode = ose.code;
				errorEvent.description = ose.getMessage();
				eventListener.error(errorEvent);

				this.engine.reportError(ose);
			}
		}

	}

	/**
	 * Not tied to a connection. It carries only an event ID and a parameter string.
	 */
	@Override
	public void fireNotification(String eventId, String eventParam) {
		if (eventListener != null) {
			RESTServerNotificationEvent event = new RESTServerNotificationEvent(this);
			event.eventID = eventId;
			event.eventParam = eventParam;

			try {
				eventListener.notification(event);
			} catch (Throwable th) {
				OperationException ose = new OperationException(th, a_2.a(th, new StringBuilder("An unhandled error occurred in the Notification event handler: ")));
				RESTServerErrorEvent errorEvent = new RESTServerErrorEvent(this);
				errorEvent.errorCode = ose.code;
				errorEvent.description = ose.getMessage();
				eventListener.error(errorEvent);

				this.engine.reportError(ose);
			}
		}

	}

	/**
	 * handled[0] is seeded from the engine and receives the handler's flag afterwards.
	 */
	@Override
	public void fireOptionsRequest(long connectionId, String URI, boolean[] handled) {
		if (eventListener != null) {
			RESTServerOptionsRequestEvent event = new RESTServerOptionsRequestEvent(this);
			event.connectionID = connectionId;
			event.URI = URI;
			event.handled = handled[0];

			try {
				eventListener.optionsRequest(event);
			} catch (Throwable th) {
				OperationException ose = new OperationException(th, a_2.a(th, new StringBuilder("An unhandled error occurred in the OptionsRequest event handler: ")));
				RESTServerErrorEvent errorEvent = new RESTServerErrorEvent(this);
				errorEvent.errorCode = ose.code;
				errorEvent.description = ose.getMessage();
				eventListener.error(errorEvent);

				this.engine.reportError(ose);
			}

			handled[0] = event.handled;
		}

	}

	/**
	 * Same flow as the other request callbacks: the flag goes in, the listener runs, and the flag
	 * comes back.
	 */
	public void firePatchRequest(long connectionId, String URI, boolean[] handled) {
		if (eventListener != null) {
			RESTServerPatchRequestEvent event = new RESTServerPatchRequestEvent(this);
			event.connectionID = connectionId;
			event.URI = URI;
			event.handled = handled[0];

			try {
				eventListener.patchRequest(event);
			} catch (Throwable th) {
				OperationException ose = new OperationException(th, a_2.a(th, new StringBuilder("An unhandled error occurred in the PatchRequest event handler: ")));
				RESTServerErrorEvent errorEvent = new RESTServerErrorEvent(this);
				errorEvent.errorCode = ose.code;
				errorEvent.description = ose.getMessage();
				eventListener.error(errorEvent);

				this.engine.reportError(ose);
			}

			handled[0] = event.handled;
		}
	}

	/**
	 * Same in-and-out handling of handled[0]. The request body itself is not part of the event;
	 * handlers read it through the getRequest methods.
	 */
	@Override
	public void firePostRequest(long connectionId, String URI, boolean[] handled) {
		if (eventListener != null) {
			RESTServerPostRequestEvent event = new RESTServerPostRequestEvent(this);
			event.connectionID = connectionId;
			event.URI = URI;
			event.handled = handled[0];

			try {
				eventListener.postRequest(event);
			} catch (Throwable th) {
				OperationException ose = new OperationException(th, a_2.a(th, new StringBuilder("An unhandled error occurred in the PostRequest event handler: ")));
				RESTServerErrorEvent errorEvent = new RESTServerErrorEvent(this);
				errorEvent.errorCode = ose.code;
				errorEvent.description = ose.getMessage();
				eventListener.error(errorEvent);

				this.engine.reportError(ose);
			}

			handled[0] = event.handled;
		}
	}

	/**
	 * Same in-and-out handling of handled[0] as the POST callback.
	 */
	@Override
	public void firePutRequest(long connectionId, String URI, boolean[] handled) {
		if (eventListener != null) {
			RESTServerPutRequestEvent event = new RESTServerPutRequestEvent(this);
			event.connectionID = connectionId;
			event.URI = URI;
			event.handled = handled[0];

			try {
				eventListener.putRequest(event);
			} catch (Throwable th) {
				OperationException ose = new OperationException(th, a_2.a(th, new StringBuilder("An unhandled error occurred in the PutRequest event handler: ")));
				RESTServerErrorEvent errorEvent = new RESTServerErrorEvent(this);
				errorEvent.errorCode = ose.code;
				errorEvent.description = ose.getMessage();
				eventListener.error(errorEvent);

				this.engine.reportError(ose);
			}

			handled[0] = event.handled;
		}

	}

	/**
	 * There are two values to return. allow[0] and redirectURI[0] both seed the event, the handler
	 * may change either, and both are written back after the try, even if the handler failed
	 * partway.
	 */
	@Override
	public void fireResourceAccess(long connectionId, String HTTPMethod, String URI, boolean[] allow, String[] redirectURI) {
		if (eventListener != null) {
			RESTServerResourceAccessEvent event = new RESTServerResourceAccessEvent(this);
			event.connectionID = connectionId;
			event.HTTPMethod = HTTPMethod;
			event.URI = URI;
			event.allow = allow[0];
			event.redirectURI = redirectURI[0];

			try {
				eventListener.resourceAccess(event);
			} catch (Throwable th) {
				OperationException ose = new OperationException(th, a_2.a(th, new StringBuilder("An unhandled error occurred in the ResourceAccess event handler: ")));
				RESTServerErrorEvent errorEvent = new RESTServerErrorEvent(this);
				errorEvent.errorCode = ose.code;
				errorEvent.description = ose.getMessage();
				eventListener.error(errorEvent);

				this.engine.reportError(ose);
			}

			allow[0] = event.allow;
			redirectURI[0] = event.redirectURI;
		}
	}

	/**
	 * The object is passed by reference, not copied. Since no array argument exists, the only way
	 * back to the caller is through changes the handler makes to obj itself.
	 */
	@Override
	public void fireSupercoreIntercept(int opId, String id, Object obj) {
		if (eventListener != null) {
			RESTServerSupercoreInterceptEvent event = new RESTServerSupercoreInterceptEvent(this);
			event.opId = opId;
			event.id = id;
			event.obj = obj;

			try {
				eventListener.supercoreIntercept(event);
			} catch (Throwable th) {
				OperationException ose = new OperationException(th, a_2.a(th, new StringBuilder("An unhandled error occurred in the SupercoreIntercept event handler: ")));
				RESTServerErrorEvent errorEvent = new RESTServerErrorEvent(this);
				errorEvent.errorCode = ose.code;
				errorEvent.description = ose.getMessage();
				eventListener.error(errorEvent);

				this.engine.reportError(ose);
			}
		}

	}

	/**
	 * accept[0] carries the engine's value in and the handler's decision out, as in fireAccept.
	 */
	@Override
	public void fireTLSCertValidate(long connectionId, boolean[] accept) {
		if (eventListener != null) {
			RESTServerTLSCertValidateEvent event = new RESTServerTLSCertValidateEvent(this);
			event.connectionID = connectionId;
			event.accept = accept[0];

			try {
				eventListener.TLSCertValidate(event);
			} catch (Throwable th) {
				OperationException ose = new OperationException(th, a_2.a(th, new StringBuilder("An unhandled error occurred in the TLSCertValidate event handler: ")));
				RESTServerErrorEvent errorEvent = new RESTServerErrorEvent(this);
				errorEvent.errorCode = ose.code;
				errorEvent.description = ose.getMessage();
				eventListener.error(errorEvent);

				this.engine.reportError(ose);
			}

			accept[0] = event.accept;
		}
	}

	/**
	 * Carries only the connection ID, and nothing flows back to the engine.
	 */
	@Override
	public void fireTLSEstablished(long connectionId) {
		if (eventListener != null) {
			RESTServerTLSEstablishedEvent event = new RESTServerTLSEstablishedEvent(this);
			event.connectionID = connectionId;

			try {
				eventListener.TLSEstablished(event);
			} catch (Throwable th) {
				OperationException ose = new OperationException(th, a_2.a(th, new StringBuilder("An unhandled error occurred in the TLSEstablished event handler: ")));
				RESTServerErrorEvent errorEvent = new RESTServerErrorEvent(this);
				errorEvent.errorCode = ose.code;
				errorEvent.description = ose.getMessage();
				eventListener.error(errorEvent);

				this.engine.reportError(ose);
			}
		}
	}

	/**
	 * Here the returned value is abort[0]. The handler sets event.abort, and that value is copied
	 * back even when the handler throws.
	 */
	@Override
	public void fireTLSHandshake(long connectionId, String serverName, boolean[] abort) {
		if (eventListener != null) {
			RESTServerTLSHandshakeEvent event = new RESTServerTLSHandshakeEvent(this);
			event.connectionID = connectionId;
			event.serverName = serverName;
			event.abort = abort[0];

			try {
				eventListener.TLSHandshake(event);
			} catch (Throwable th) {
				OperationException ose = new OperationException(th, a_2.a(th, new StringBuilder("An unhandled error occurred in the TLSHandshake event handler: ")));
				RESTServerErrorEvent errorEvent = new RESTServerErrorEvent(this);
				errorEvent.errorCode = ose.code;
				errorEvent.description = ose.getMessage();
				eventListener.error(errorEvent);

				this.engine.reportError(ose);
			}

			abort[0] = event.abort;
		}
	}

	/**
	 * Two strings go in and out. psk[0] and ciphersuite[0] seed event.PSK and event.ciphersuite
	 * and receive the handler's values afterwards. A handler that sets only the key leaves the
	 * cipher suite as the engine gave it.
	 */
	@Override
	public void fireTLSPSK(long connectionId, String identity, String[] psk, String[] ciphersuite) {
		if (eventListener != null) {
			RESTServerTLSPSKEvent event = new RESTServerTLSPSKEvent(this);
			event.connectionID = connectionId;
			event.identity = identity;
			event.PSK = psk[0];
			event.ciphersuite = ciphersuite[0];

			try {
				eventListener.TLSPSK(event);
			} catch (Throwable th) {
				OperationException ose = new OperationException(th, a_2.a(th, new StringBuilder("An unhandled error occurred in the TLSPSK event handler: ")));
				RESTServerErrorEvent errorEvent = new RESTServerErrorEvent(this);
				errorEvent.errorCode = ose.code;
				errorEvent.description = ose.getMessage();
				eventListener.error(errorEvent);

				this.engine.reportError(ose);
			}

			psk[0] = event.PSK;
			ciphersuite[0] = event.ciphersuite;
		}
	}

	/**
	 * Carries only the connection ID, and nothing flows back to the engine.
	 */
	@Override
	public void fireTLSShutdown(long connectionId) {
		if (eventListener != null) {
			RESTServerTLSShutdownEvent event = new RESTServerTLSShutdownEvent(this);
			event.connectionID = connectionId;

			try {
				eventListener.TLSShutdown(event);
			} catch (Throwable th) {
				OperationException ose = new OperationException(th, a_2.a(th, new StringBuilder("An unhandled error occurred in the TLSShutdown event handler: ")));
				RESTServerErrorEvent errorEvent = new RESTServerErrorEvent(this);
				errorEvent.errorCode = ose.code;
				errorEvent.description = ose.getMessage();
				eventListener.error(errorEvent);

				this.engine.reportError(ose);
			}
		}
	}

	/**
	 * The last request callback. Its in-and-out handling of handled[0] matches the GET, POST and
	 * other verb callbacks.
	 */
	@Override
	public void fireTraceRequest(long connectionId, String URI, boolean[] handled) {
		if (eventListener != null) {
			RESTServerTraceRequestEvent event = new RESTServerTraceRequestEvent(this);
			event.connectionID = connectionId;
			event.URI = URI;
			event.handled = handled[0];

			try {
				eventListener.traceRequest(event);
			} catch (Throwable th) {
				OperationException ose = new OperationException(th, a_2.a(th, new StringBuilder("An unhandled error occurred in the TraceRequest event handler: ")));
				RESTServerErrorEvent errorEvent = new RESTServerErrorEvent(this);
				errorEvent.errorCode = ose.code;
				errorEvent.description = ose.getMessage();
				eventListener.error(errorEvent);

				this.engine.reportError(ose);
			}

			handled[0] = event.handled;
		}
	}

	public int getBoundPort() {
		return this.engine.tlsServer.getBoundPort();
	}

	public int getCompressionLevel() {
		return this.engine.httpServer.getCompressionLevel();
	}

	public String getDocumentRoot() {
		return this.engine.httpServer.getDocumentRoot();
	}

	/**
	 * Builds a new wrapper around the engine's data on every call, and returns null when the
	 * engine holds none. The wrapper is not cached.
	 */
	public ExternalCrypto getExternalCrypto() {
		ExternalCryptoData c = engine.externalCrypto;
		return (c == null) ? null : new ExternalCrypto(c);
	}

	public int getHandshakeTimeout() {
		return this.engine.tlsServer.getHandshakeTimeout();
	}

	public String getHost() {
		return this.engine.tlsServer.getHost();
	}

	/**
	 * Same null-or-new-wrapper pattern as getExternalCrypto.
	 */
	public TLSConnectionInfo getPinnedClient() {
		ConnectionSettings c = engine.pinnedClient;
		return (c == null) ? null : new TLSConnectionInfo(c);
	}

	/**
	 * Unlike getPinnedClient, this never returns null: a CertificateList is constructed whatever
	 * the engine field holds. The boolean differs from the one getTLSServerChain passes.
	 */
	public CertificateList getPinnedClientChain() {
		return new CertificateList(engine.pinnedClientChain, true);
	}

	public int getPort() {
		return this.engine.tlsServer.getPort();
	}

	public int getPortRangeFrom() {
		return this.engine.tlsServer.getPortRangeFrom();
	}

	public int getPortRangeTo() {
		return this.engine.tlsServer.getPortRangeTo();
	}

	/**
	 * This method declares no checked exception. An OperationException from the license step or
	 * from the header lookup therefore leaves through sneakyThrow. Unlike setResponseHeader, it
	 * does not require the server to be active.
	 */
	public String getResponseHeader(long connectionId, String name) {
		String result;
		try {
			// This is the first-use license step, repeated in most operational methods: validate,
			// mark the instance as checked, and push the current key to NeoOuterLayerEndpoint. The
			// plain property setters skip it. A rethrown license failure that is not an
			// OperationException passes through the catch below unchanged.
			if (!this.licenseChecked) {
				validateLicense();
				this.licenseChecked = true;
				NeoOuterLayerEndpoint.setRtk(this.runtimeLicenseKey);
			}
			CrestHttpsServer sv = this.engine;
			// Dereferences the engine so that a null engine fails with NullPointerException before
			// the lookup.
			sv.getClass();
			try {
				result = sv.httpServer.getResponseHeader(connectionId, name);
			} catch (Exception e) {
				// Any exception from the lookup is handed to CodeUtils.throwWithMessage with a
				// read-failure message. The throw null after it only ends the path for the
				// compiler.
				CodeUtils.throwWithMessage(e, "Failed to read the response data");
				throw null;
			}
		}
		catch (OperationException ose) {
			// This method declares no checked exceptions, so the ObnoRixException leaves
			// through sneakyThrow. sneakyThrow never returns; the outer throw only ends the flow
			// for the compiler.
			throw sneakyThrow(new ObnoRixException(ose));
		}
		return result;
	}

	public int getSessionTimeout() {
		return this.engine.tlsServer.getSessionTimeout();
	}

	/**
	 * Same null-or-new-wrapper pattern as the other settings getters.
	 */
	public SocketSettings getSocketSettings() {
		NetworkSettings c = engine.socketSettings;
		return (c == null) ? null : new SocketSettings(c);
	}

	public CertificateList getTLSServerChain() {
		return new CertificateList(engine.tlsServerChain, false);
	}

	public TLSSettings getTLSSettings() {
		SslServerConfigurer c = engine.tlsSettings;
		return (c == null) ? null : new TLSSettings(c);
	}

	/**
	 * A new wrapper is built around the engine's user collection on every call. It is never null
	 * on this side.
	 */
	public UserAccountList getUsers() {
		return new UserAccountList(engine.users, false);
	}

	/**
	 * The website name is stored as the TLS part's common name, so getWebsiteName and
	 * setWebsiteName read and write the same value.
	 */
	public String getWebsiteName() {
		return this.engine.tlsServer.getCommonName();
	}

	public boolean isActive() {
		return this.engine.tlsServer.getActive();
	}

	public boolean isAllowCustomRequests() {
		return this.engine.httpServer.getAllowCustomRequests();
	}

	public boolean isAllowKeepAlive() {
		return this.engine.httpServer.getAllowKeepAlive();
	}

	/**
	 * Kept as a plain field on the engine rather than on its HTTP or TLS part.
	 */
	public boolean isFIPSMode() {
		return this.engine.fipsMode;
	}

	public boolean isUseChunkedTransfer() {
		return this.engine.httpServer.getUseChunkedTransfer();
	}

	public boolean isUseCompression() {
		return this.engine.httpServer.getUseCompression();
	}

	/**
	 * Declares no checked exception, like getResponseHeader, so failures leave through sneakyThrow
	 * as an ObnoRixException.
	 */
	public byte[] processGenericRequest(long connectionId, byte[] request) {
		byte[] result;
		try {
			if (!this.licenseChecked) {
				validateLicense();
				this.licenseChecked = true;
				NeoOuterLayerEndpoint.setRtk(this.runtimeLicenseKey);
			}
			CrestHttpsServer sv = this.engine;
			// The ID is narrowed to int for this lookup, so only its low 32 bits count; for
			// example, 4294967297 is looked up as 1. A request may not use the ID of a live
			// connection.
			if (sv.httpServer.getClientThreadByID((int)connectionId) != null) {
				ValueUtils.throwHexError(1048577, "Connection with the specified ID already exists");
				throw null;
			}
			// Null and zero-length input are rejected alike. This check comes after the ID check,
			// so a request that fails both reports the ID error, and both errors use the same
			// code.
			if (request == null || request.length == 0) {
				ValueUtils.throwHexError(1048577, "No input data");
				throw null;
			}
			result = sv.httpServer.processGenericRequest(connectionId, request);
		}
		catch (OperationException ose) {
			throw sneakyThrow(new ObnoRixException(ose));
		}
		return result;
	}

	/**
	 * Resets the engine after the first-use license step, turning OperationException into the
	 * checked ObnoRixException.
	 */
	public void reset() throws ClassNotFoundException, ObnoRixException {
		try {
			if (!this.licenseChecked) {
				validateLicense();
				this.licenseChecked = true;
				NeoOuterLayerEndpoint.setRtk(this.runtimeLicenseKey);
			}
			CrestHttpsServer sv = this.engine;
			sv.reset();
		}
		catch (OperationException ose) {
			throw new ObnoRixException(ose);
		}
	}

	/**
	 * Property setters like this one forward straight to the HTTP part without the license step;
	 * only OperationException is translated.
	 */
	public void setAllowCustomRequests(boolean allowCustomRequests) throws ObnoRixException {
		try {
			CrestHttpsServer sv = this.engine;
			sv.httpServer.setAllowCustomRequests(allowCustomRequests);
		}
		catch (OperationException ose) {
			throw new ObnoRixException(ose);
		}
	}

	public void setAllowKeepAlive(boolean allowKeepAlive) throws ObnoRixException {
		try {
			CrestHttpsServer sv = this.engine;
			sv.httpServer.setAllowKeepAlive(allowKeepAlive);
		}
		catch (OperationException ose) {
			throw new ObnoRixException(ose);
		}
	}

	public void setAuthRealm(String authRealm) throws ObnoRixException {
		try {
			CrestHttpsServer sv = this.engine;
			sv.httpServer.setAuthRealm(authRealm);
		}
		catch (OperationException ose) {
			throw new ObnoRixException(ose);
		}
	}

	public void setCompressionLevel(int compressionLevel) throws ObnoRixException {
		try {
			CrestHttpsServer sv = this.engine;
			sv.httpServer.setCompressionLevel(compressionLevel);
		}
		catch (OperationException ose) {
			throw new ObnoRixException(ose);
		}
	}

	public void setDocumentRoot(String documentRoot) throws ObnoRixException {
		try {
			CrestHttpsServer sv = this.engine;
			sv.httpServer.setDocumentRoot(documentRoot);
		}
		catch (OperationException ose) {
			throw new ObnoRixException(ose);
		}
	}

	/**
	 * The assignment cannot throw a checked exception, so this catch compiles only because
	 * OperationException is unchecked. The same holds wherever OperationException is caught around
	 * calls that declare nothing.
	 */
	public void setFIPSMode(boolean FIPSMode) throws ObnoRixException {
		try {
			CrestHttpsServer sv = this.engine;
			sv.fipsMode = FIPSMode;
		}
		catch (OperationException ose) {
			throw new ObnoRixException(ose);
		}
	}

	/**
	 * TLS-side setters forward to the engine's TLS part; the constructor's default for this value
	 * is 20000.
	 */
	public void setHandshakeTimeout(int handshakeTimeout) throws ObnoRixException {
		try {
			CrestHttpsServer sv = this.engine;
			sv.tlsServer.setHandshakeTimeout(handshakeTimeout);
		}
		catch (OperationException ose) {
			throw new ObnoRixException(ose);
		}
	}

	/**
	 * Goes to the TLS part; the constructor sets it to an empty string.
	 */
	public void setHost(String host) throws ObnoRixException {
		try {
			CrestHttpsServer sv = this.engine;
			sv.tlsServer.setHost(host);
		}
		catch (OperationException ose) {
			throw new ObnoRixException(ose);
		}
	}

	/**
	 * Goes to the TLS part; the constructor's default is 80.
	 */
	public void setPort(int port) throws ObnoRixException {
		try {
			CrestHttpsServer sv = this.engine;
			sv.tlsServer.setPort(port);
		}
		catch (OperationException ose) {
			throw new ObnoRixException(ose);
		}
	}

	/**
	 * The range bounds go to the TLS part; the constructor sets both to 0.
	 */
	public void setPortRangeFrom(int portRangeFrom) throws ObnoRixException {
		try {
			CrestHttpsServer sv = this.engine;
			sv.tlsServer.setPortRangeFrom(portRangeFrom);
		}
		catch (OperationException ose) {
			throw new ObnoRixException(ose);
		}
	}

	public void setPortRangeTo(int portRangeTo) throws ObnoRixException {
		try {
			CrestHttpsServer sv = this.engine;
			sv.tlsServer.setPortRangeTo(portRangeTo);
		}
		catch (OperationException ose) {
			throw new ObnoRixException(ose);
		}
	}

	/**
	 * Declares no checked exception and reports failures through sneakyThrow.
	 */
	public void setResponseFile(long connectionId, String fileName, String contentType, String options) {
		try {
			if (!this.licenseChecked) {
				validateLicense();
				this.licenseChecked = true;
				NeoOuterLayerEndpoint.setRtk(this.runtimeLicenseKey);
			}
			CrestHttpsServer sv = this.engine;
			// The server must be active before a response file is set. This check runs before the
			// intercept, so nothing is signalled when the server is inactive.
			if (!sv.httpServer.getActive()) {
				ValueUtils.throwHexError(1048579, "The server is not active");
				throw null;
			}
			// Passes the TLS part to the engine's intercept hook just before the file is attached
			// to the connection.
			sv.intercept(0, "CHTTPServer.BeforeSetResponseFile.HTTPSServer", sv.tlsServer);
			try {
				sv.httpServer.setResponseFile(connectionId, fileName, contentType, options);
			} catch (Exception e) {
				// Any exception from attaching the file is rethrown by CodeUtils.throwWithMessage
				// with a write-failure message.
				CodeUtils.throwWithMessage(e, "Failed to write the response data");
				throw null;
			}
		}
		catch (OperationException ose) {
			throw sneakyThrow(new ObnoRixException(ose));
		}
	}

	/**
	 * Like setResponseFile, this refuses to work unless the HTTP part is active.
	 */
	public void setResponseHeader(long connectionId, String name, String value) {
		try {
			if (!this.licenseChecked) {
				validateLicense();
				this.licenseChecked = true;
				NeoOuterLayerEndpoint.setRtk(this.runtimeLicenseKey);
			}
			CrestHttpsServer sv = this.engine;
			if (!sv.httpServer.getActive()) {
				ValueUtils.throwHexError(1048579, "The server is not active");
				throw null;
			}
			try {
				sv.httpServer.setResponseHeader(connectionId, name, value);
			} catch (Exception e) {
				CodeUtils.throwWithMessage(e, "Failed to read the request data");
				throw null;
			}
		}
		catch (OperationException ose) {
			throw sneakyThrow(new ObnoRixException(ose));
		}
	}

	/**
	 * Calls the engine's setResponseString with the fixed string "application/json" as the third
	 * argument and the caller's JSON text as the fourth.
	 */
	public void setResponseJSON(long connectionId, String statusString, String JSONString) throws ObnoRixException {
		try {
			if (!this.licenseChecked) {
				validateLicense();
				this.licenseChecked = true;
				NeoOuterLayerEndpoint.setRtk(this.runtimeLicenseKey);
			}
			CrestHttpsServer sv = this.engine;
			sv.setResponseString(connectionId, statusString, "application/json", JSONString);
		}
		catch (OperationException ose) {
			throw new ObnoRixException(ose);
		}
	}

	/**
	 * Same as setResponseJSON, with the fixed string "application/xml".
	 */
	public void setResponseXML(long connectionId, String statusString, String XMLString) throws ObnoRixException {
		try {
			if (!this.licenseChecked) {
				validateLicense();
				this.licenseChecked = true;
				NeoOuterLayerEndpoint.setRtk(this.runtimeLicenseKey);
			}
			CrestHttpsServer sv = this.engine;
			sv.setResponseString(connectionId, statusString, "application/xml", XMLString);
		}
		catch (OperationException ose) {
			throw new ObnoRixException(ose);
		}
	}

	/**
	 * The constructor's default for this value is 360000.
	 */
	public void setSessionTimeout(int sessionTimeout) throws ObnoRixException {
		try {
			CrestHttpsServer sv = this.engine;
			sv.tlsServer.setSessionTimeout(sessionTimeout);
		}
		catch (OperationException ose) {
			throw new ObnoRixException(ose);
		}
	}

	public void setUseChunkedTransfer(boolean useChunkedTransfer) throws ObnoRixException {
		try {
			CrestHttpsServer sv = this.engine;
			sv.httpServer.setUseChunkedTransfer(useChunkedTransfer);
		}
		catch (OperationException ose) {
			throw new ObnoRixException(ose);
		}
	}

	public void setUseCompression(boolean useCompression) throws ObnoRixException {
		try {
			CrestHttpsServer sv = this.engine;
			sv.httpServer.setUseCompression(useCompression);
		}
		catch (OperationException ose) {
			throw new ObnoRixException(ose);
		}
	}

	public void setWebsiteName(String websiteName) throws ObnoRixException {
		try {
			CrestHttpsServer sv = this.engine;
			sv.tlsServer.setCommonName(websiteName);
		}
		catch (OperationException ose) {
			throw new ObnoRixException(ose);
		}
	}

	/**
	 * Passing a Context lets the first license failure show the evaluation dialog instead of
	 * throwing.
	 */
	public RESTServer(Context context) {
		this(context, null);
	}

	/**
	 * Needs a Looper on the calling thread. When there is none, one is prepared before the Handler
	 * is created, because a no-argument Handler binds to the current thread's Looper. show is then
	 * posted to that Handler, and Looper.loop runs it. The loop blocks this thread until it is
	 * quit, and the log line runs only after that. On a thread that already has a Looper, the
	 * dialog is shown directly.
	 */
	private void showEvaluationDialog(String msg) {
		boolean prepare = Looper.myLooper() == null;
		if (prepare) {
			Looper.prepare();
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(this.context);
		Handler h = new Handler();
		builder.setMessage(msg)
				.setCancelable(false)
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
					}
		});
		if (prepare) {
			h.post(new Runnable() {
				@Override
				public void run() {
					builder.show();
				}
			});
			Looper.loop();
			Log.d("SSL", "Out of looper!");
		} else {
			builder.show();
		}
	}

	/**
	 * Connects to the core and registers the key before loading the native library. Any exception
	 * from the library load is ignored, and construction continues.
	 */
	public RESTServer(Context context, String key) {
		this.runtimeLicenseKey = key;
		this.context = context;
		NeoOuterLayerEndpoint.connectToSupercore();
		NeoOuterLayerEndpoint.setRtk(this.runtimeLicenseKey);
		try {
			JNIExtractor.loadLib();
		} catch (Exception e) {/**/}
		// The defaults are applied in order inside one try. An OperationException from any of them
		// is swallowed, so the remaining defaults are skipped and the engine keeps whatever the
		// earlier calls set.
		try {
			this.lock = new Object();
			// The engine receives this object and the lock created just above.
			this.engine = new CrestHttpsServer(this, lock);
			this.engine.setAllowCustomRequests(true);
			this.engine.setAllowKeepAlive(true);
			this.engine.setAuthRealm("ObnoRix");
			this.engine.setAuthTypes(0);
			this.engine.setCompressionLevel(6);
			this.engine.setDocumentRoot("");
			this.engine.resetExternalCrypto();
			this.engine.setHandshakeTimeout(20000);
			this.engine.setHost("");
			this.engine.setPort(80);
			this.engine.setPortRangeFrom(0);
			this.engine.setPortRangeTo(0);
			this.engine.setSessionTimeout(360000);
			this.engine.setUseChunkedTransfer(false);
			this.engine.setUseCompression(false);
			this.engine.setWebsiteName("obnorix");
		} catch (OperationException e) {
		}
		// If the engine constructor itself threw, engine is still null and this dereference raises
		// NullPointerException, so construction fails instead of leaving a half-built object.
		this.engine.getClass();
	}

	/**
	 * No context is passed, so a license failure cannot show the dialog.
	 */
	public RESTServer(String key) {
		this(null, key);
	}

	/**
	 * Replaces any existing listener. Passing null has the same effect as removing it.
	 */
	public synchronized void addRESTServerEventListener(RESTServerEventListener listener) {
		this.eventListener = listener;
	}

	/**
	 * Apart from the first-use license step, this only dereferences the engine, so it fails with
	 * NullPointerException when the engine is null.
	 */
	public void cleanup() throws ObnoRixException {
		try {
			if (!this.licenseChecked) {
				validateLicense();
				this.licenseChecked = true;
				NeoOuterLayerEndpoint.setRtk(this.runtimeLicenseKey);
			}
			CrestHttpsServer sv = this.engine;
			sv.getClass();
		}
		catch (OperationException ose) {
			throw new ObnoRixException(ose);
		}
	}

	public String config(String configurationString) throws ObnoRixException {
		String result;
		try {
			if (!this.licenseChecked) {
				validateLicense();
				this.licenseChecked = true;
				NeoOuterLayerEndpoint.setRtk(this.runtimeLicenseKey);
			}
			result = this.engine.config(configurationString);
		}
		catch (OperationException ose) {
			throw new ObnoRixException(ose);
		}
		return result;
	}

	/**
	 * Unlike cleanup, this tolerates a null engine and skips the license step, so finalize can
	 * call it on an object whose construction failed.
	 */
	public void dispose() throws ObnoRixException {
		try {
			CrestHttpsServer sv = this.engine;
			if (sv != null) {
				sv.getClass();
			}
		}
		catch (OperationException ose) {
			throw new ObnoRixException(ose);
		}
	}

	/**
	 * The action code and parameters go to the engine unchanged, and the engine's string comes
	 * back as the result.
	 */
	public String doAction(String actionCode, String parameters) throws ObnoRixException {
		String result;
		try {
			if (!this.licenseChecked) {
				validateLicense();
				this.licenseChecked = true;
				NeoOuterLayerEndpoint.setRtk(this.runtimeLicenseKey);
			}
			result = this.engine.doAction(actionCode, parameters);
		}
		catch (OperationException ose) {
			throw new ObnoRixException(ose);
		}
		return result;
	}

	/**
	 * After the license step, passes the connection ID and the purge flag to the engine.
	 */
	public void dropClient(long connectionId, boolean forcePurge) throws ObnoRixException {
		try {
			if (!this.licenseChecked) {
				validateLicense();
				this.licenseChecked = true;
				NeoOuterLayerEndpoint.setRtk(this.runtimeLicenseKey);
			}
			CrestHttpsServer sv = this.engine;
			sv.dropClient(connectionId, forcePurge);
		}
		catch (OperationException ose) {
			throw new ObnoRixException(ose);
		}
	}

	/**
	 * Calls dispose during garbage collection. super.finalize still runs when dispose throws.
	 */
	@Override
	public void finalize() throws java.lang.Throwable {
		try {
			this.dispose();
		}
		finally
		{
			super.finalize();
		}
	}

	public String getAbout() {
		return AboutPropertyEditor.getAboutText();
	}

	public int getAuthTypes() {
		return engine.getAuthTypes();
	}

	/**
	 * From here on, the request readers share the first-use license step and wrap
	 * OperationException in the checked ObnoRixException, unlike the group that uses sneakyThrow.
	 */
	public byte[] getRequestBytes(long connectionId, String contentType) throws ObnoRixException {
		byte[] result;
		try {
			if (!this.licenseChecked) {
				validateLicense();
				this.licenseChecked = true;
				NeoOuterLayerEndpoint.setRtk(this.runtimeLicenseKey);
			}
			CrestHttpsServer sv = this.engine;
			result = sv.getRequestBytes(connectionId, contentType);
		}
		catch (OperationException ose) {
			throw new ObnoRixException(ose);
		}
		return result;
	}

	public String getRequestHeader(long connectionId, String name) throws ObnoRixException {
		String result;
		try {
			if (!this.licenseChecked) {
				validateLicense();
				this.licenseChecked = true;
				NeoOuterLayerEndpoint.setRtk(this.runtimeLicenseKey);
			}
			CrestHttpsServer sv = this.engine;
			result = sv.getRequestHeader(connectionId, name);
		}
		catch (OperationException ose) {
			throw new ObnoRixException(ose);
		}
		return result;
	}

	/**
	 * The body is written into the caller's OutputStream instead of being returned.
	 */
	public void getRequestStream(long connectionId, String contentType, OutputStream output) throws ObnoRixException {
		try {
			if (!this.licenseChecked) {
				validateLicense();
				this.licenseChecked = true;
				NeoOuterLayerEndpoint.setRtk(this.runtimeLicenseKey);
			}
			CrestHttpsServer sv = this.engine;
			sv.getRequestStream(connectionId, contentType, output);
		}
		catch (OperationException ose) {
			throw new ObnoRixException(ose);
		}
	}

	public String getRequestString(long connectionId, String contentType) throws ObnoRixException {
		String result;
		try {
			if (!this.licenseChecked) {
				validateLicense();
				this.licenseChecked = true;
				NeoOuterLayerEndpoint.setRtk(this.runtimeLicenseKey);
			}
			CrestHttpsServer sv = this.engine;
			result = sv.getRequestString(connectionId, contentType);
		}
		catch (OperationException ose) {
			throw new ObnoRixException(ose);
		}
		return result;
	}

	public String getRequestUsername(long connectionId) throws ObnoRixException {
		String result;
		try {
			if (!this.licenseChecked) {
				validateLicense();
				this.licenseChecked = true;
				NeoOuterLayerEndpoint.setRtk(this.runtimeLicenseKey);
			}
			CrestHttpsServer sv = this.engine;
			result = sv.getRequestUsername(connectionId);
		}
		catch (OperationException ose) {
			throw new ObnoRixException(ose);
		}
		return result;
	}

	/**
	 * A non-empty stored key is returned as is. Otherwise a machine key is requested and any
	 * exception is swallowed, leaving the field as it was. A non-null field is pushed to the
	 * endpoint, and null comes back as "". Example: the field holds "" and the lookup fails, so
	 * the field stays "", "" is pushed, and "" is returned.
	 */
	public String getRuntimeLicense() {
		if ((this.runtimeLicenseKey != null) && (this.runtimeLicenseKey.length() > 0)) {
			return this.runtimeLicenseKey;
		}
		try {
			this.runtimeLicenseKey = LicenseChecker.checkMachineKey(679, RESTServer.class, new int[1]);
		} catch (Exception e) {
		}
		if (this.runtimeLicenseKey != null) {
			NeoOuterLayerEndpoint.setRtk(this.runtimeLicenseKey);
		}
		return (this.runtimeLicenseKey == null) ? "" : this.runtimeLicenseKey;
	}

	public String listClients() throws ObnoRixException {
		String result;
		try {
			if (!this.licenseChecked) {
				validateLicense();
				this.licenseChecked = true;
				NeoOuterLayerEndpoint.setRtk(this.runtimeLicenseKey);
			}
			CrestHttpsServer sv = this.engine;
			result = sv.listClients();
		}
		catch (OperationException ose) {
			throw new ObnoRixException(ose);
		}
		return result;
	}

	public void pinClient(long connectionId) throws ObnoRixException {
		try {
			if (!this.licenseChecked) {
				validateLicense();
				this.licenseChecked = true;
				NeoOuterLayerEndpoint.setRtk(this.runtimeLicenseKey);
			}
			CrestHttpsServer sv = this.engine;
			sv.pinClient(connectionId);
		}
		catch (OperationException ose) {
			throw new ObnoRixException(ose);
		}
	}

	/**
	 * Unlike processGenericRequest, this checks neither the connection ID nor the input before
	 * handing both streams to the engine.
	 */
	public void processGenericRequestStream(long connectionId, String contentType, InputStream input, OutputStream output) throws ObnoRixException {
		try {
			if (!this.licenseChecked) {
				validateLicense();
				this.licenseChecked = true;
				NeoOuterLayerEndpoint.setRtk(this.runtimeLicenseKey);
			}
			CrestHttpsServer sv = this.engine;
			sv.processGenericRequestStream(connectionId, contentType, input, output);
		}
		catch (OperationException ose) {
			throw new ObnoRixException(ose);
		}
	}

	/**
	 * Clears the listener whatever is passed, even a listener other than the registered one.
	 */
	public synchronized void removeRESTServerEventListener(RESTServerEventListener listener) {
		this.eventListener = null;
	}

	public void setAbout(String value) {}

	/**
	 * Skips the license step, like the other property setters; the constructor's default is 0.
	 */
	public void setAuthTypes(int value) throws ObnoRixException {
		try {
			CrestHttpsServer sv = this.engine;
			sv.setAuthTypes(value);
		}
		catch (OperationException ose) {
			throw new ObnoRixException(ose);
		}
	}

	/**
	 * Hands the byte array to the engine together with the two strings. Response writers from here
	 * on take the first-use license step.
	 */
	public void setResponseBytes(long connectionId, byte[] bytes, String content, String options) throws ObnoRixException {
		try {
			if (!this.licenseChecked) {
				validateLicense();
				this.licenseChecked = true;
				NeoOuterLayerEndpoint.setRtk(this.runtimeLicenseKey);
			}
			CrestHttpsServer sv = this.engine;
			sv.setResponseBytes(connectionId, bytes, content, options);
		}
		catch (OperationException ose) {
			throw new ObnoRixException(ose);
		}
	}

	public void setResponseStatus(long connectionId, int statusCode) throws ObnoRixException {
		try {
			if (!this.licenseChecked) {
				validateLicense();
				this.licenseChecked = true;
				NeoOuterLayerEndpoint.setRtk(this.runtimeLicenseKey);
			}
			CrestHttpsServer sv = this.engine;
			sv.setResponseStatus(connectionId, statusCode);
		}
		catch (OperationException ose) {
			throw new ObnoRixException(ose);
		}
	}

	public void setResponseStream(long connectionId, InputStream input, boolean chunked, String content, String options) throws ObnoRixException {
		try {
			if (!this.licenseChecked) {
				validateLicense();
				this.licenseChecked = true;
				NeoOuterLayerEndpoint.setRtk(this.runtimeLicenseKey);
			}
			CrestHttpsServer sv = this.engine;
			sv.setResponseStream(connectionId, input, chunked, content, options);
		}
		catch (OperationException ose) {
			throw new ObnoRixException(ose);
		}
	}

	/**
	 * setResponseJSON and setResponseXML call the engine's method of the same name directly rather
	 * than this one, so each takes the license step itself.
	 */
	public void setResponseString(long connectionId, String statusString, String content, String options) throws ObnoRixException {
		try {
			if (!this.licenseChecked) {
				validateLicense();
				this.licenseChecked = true;
				NeoOuterLayerEndpoint.setRtk(this.runtimeLicenseKey);
			}
			CrestHttpsServer sv = this.engine;
			sv.setResponseString(connectionId, statusString, content, options);
		}
		catch (OperationException ose) {
			throw new ObnoRixException(ose);
		}
	}

	/**
	 * A null or empty key leaves the stored key unchanged. For "-", the first branch stores "-"
	 * and pushes it, then the second branch resets the field to null and pushes "". Any other
	 * non-empty key is stored and pushed.
	 */
	public void setRuntimeLicense(String key) {
		if ((key != null) && (key.length() > 0)) {
			this.runtimeLicenseKey = key;
			NeoOuterLayerEndpoint.setRtk(key);
		}
		if ("-".equals(key)) {
			this.runtimeLicenseKey = null;
			NeoOuterLayerEndpoint.setRtk("");
		}
	}

	/**
	 * A null list passes null to the engine. Otherwise the list's store is cast and handed over
	 * without a copy being made here, and no license step runs.
	 */
	public void setTLSServerChain(CertificateList value) {
		engine.setTLSServerChain((CertificateSpecList) ((value != null) ? value.getStore() : null));
	}

	/**
	 * Same null-or-pass-through handling as setTLSServerChain, applied to the user list.
	 */
	public void setUsers(UserAccountList users) {
		engine.setUsers((UserCollection) ((users != null) ? users.getList() : null));
	}

	/**
	 * The license step runs before startServer, so any evaluation dialog appears before the engine
	 * starts.
	 */
	public void start() throws ObnoRixException {
		try {
			if (!this.licenseChecked) {
				validateLicense();
				this.licenseChecked = true;
				NeoOuterLayerEndpoint.setRtk(this.runtimeLicenseKey);
			}
			CrestHttpsServer sv = this.engine;
			sv.startServer();
		}
		catch (OperationException ose) {
			throw new ObnoRixException(ose);
		}
	}

	/**
	 * Even stopping runs the license step when nothing has triggered it yet.
	 */
	public void stop() throws ObnoRixException {
		try {
			if (!this.licenseChecked) {
				validateLicense();
				this.licenseChecked = true;
				NeoOuterLayerEndpoint.setRtk(this.runtimeLicenseKey);
			}
			CrestHttpsServer sv = this.engine;
			sv.stop();
		}
		catch (OperationException ose) {
			throw new ObnoRixException(ose);
		}
	}

	// Throws a checked exception from a method that does not declare it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// Erasure turns the cast into a no-op, so the given Throwable is thrown unchanged. At call
		// sites T is inferred as RuntimeException, which is why those methods need no throws
		// clause.
		throw (T) thrown;
	}

}
