/*
 * Wraps an HTTPS server bridge behind a flat API of operations, property getters and setters, and
 * event callbacks. The two-argument constructor builds the bridge with defaults and registers this
 * object as its event sink. Callers then set properties, call start, and answer events through the
 * single registered HTTPServerEventListener. Operation methods run a license check on first use,
 * guarded by the initialized flag, then delegate to the bridge and rewrap its OperationException
 * as ObnoRixException. The fire methods run the other way: the bridge calls them, they copy
 * arguments into an event object for the listener, and they copy the answers back through
 * one-element arrays.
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
import app.signing.ConnectionSettings;
import app.signing.HTTPServerEvents;
import app.signing.HttpsServerBridge;
import app.signing.LicenseChecker;
import app.signing.NetworkSettings;
import app.signing.OperationException;
import app.signing.ExternalCryptoData;
import app.signing.SslServerConfigurer;
import app.signing.SupercoreListener;
import app.signing.UserCollection;
import app.signing.ValueUtils;
import app.signing.CodeUtils;

public class HTTPServer implements Serializable, HTTPServerEvents, SupercoreListener {


	private transient String pendingMessage = null;
	/**
	 * Built in the two-argument constructor, which passes this object in as its event sink. Every
	 * operation, getter and setter below reads its settings and state through this field or
	 * through its server2 and listenSettings members.
	 */
	private HttpsServerBridge engine = null;
	/**
	 * Monitor object handed to the bridge at construction. This class never synchronizes on it
	 * itself, so its use lies entirely with the bridge.
	 */
	private Object lock = null;
	/**
	 * Holds at most one listener, and it is transient, so a deserialized instance starts with
	 * none. Every fire method returns at once when it is null, leaving any out-array values as the
	 * bridge supplied them.
	 */
	private transient HTTPServerEventListener eventListener = null;
	/**
	 * Set only after a license check passes or the evaluation notice has been shown. It is not
	 * reset when the key changes later, so once it is set a new key is never checked again.
	 */
	private boolean initialized = false;
	// RuntimeLicense helper property, not intended to be accessed directly
	private String runtimeLicense = null;
	// Context for showing Evaluation Dialog
	private Context context = null;

	/**
	 * Each convenience constructor delegates to the two-argument one and passes null for the
	 * argument it omits. That way every instance gets the same bridge defaults.
	 */
	public HTTPServer() {
		this(null, null);
	}

	public HTTPServer(String runtimeLicense_) {
		this(null, runtimeLicense_);
	}

	public HTTPServer(Context context_) {
		this(context_, null);
	}

	// Validates the runtime key; without a valid key and with a context, shows the evaluation notice instead
	private void checkLicense() {
		try {
			// A key that fails the check throws a RuntimeException. The catch below reads that
			// exception's message to decide between rethrowing it and showing the notice.
			LicenseChecker.checkRuntimeKey(602, HTTPServer.class, this.runtimeLicense);
		} catch (RuntimeException e) {
			Log.e("ObnoRix 2024", e.getMessage());
			// The failure is rethrown when no context is available to show a dialog, and also
			// whenever the message carries either of the two listed codes. A context therefore
			// downgrades only the other failures to a notice.
			if (context == null || e.getMessage().contains("code: N") || e.getMessage().contains("code: O")) {
				throw e;
			}
			// Showing the notice counts as passing: initialized is set here, and the caller then
			// sets it again and pushes the key to the endpoint.
			showEvaluationDialog("ObnoRix 2024 (HTTPServer component).\r\nThis application uses an evaluation version of the component. You may test it for a period of 30 days as specified in the Licensing Agreement.  Further use requires a license.  For more information, please visit www.vendor.example.");
			initialized = true;
			return;
		} finally {
			// Runs on every outcome, so the context is used at most once per instance. Any later
			// failed check finds it null and rethrows instead of showing another dialog.
			context = null;
		}
	}

	/**
	 * On a thread with no Looper, prepares one, posts the show onto it and runs Looper.loop(),
	 * which blocks until OK quits the loop. On a thread that already has a looper, it shows the
	 * dialog and returns without waiting.
	 */
	private void showEvaluationDialog(String evaluationString) {
        boolean localLooperPrepared = false;
        if (Looper.myLooper() == null) {
            localLooperPrepared = true;
            Looper.prepare();
        }
		// Reads context, which is still set here because this runs inside checkLicense's try,
		// before its finally clears the field.
		final AlertDialog.Builder builder = new AlertDialog.Builder(context);
        final boolean looperPrepared = localLooperPrepared;
		// new Handler() binds to the current thread's looper. That is why Looper.prepare has to
		// run first when the thread has none; without a looper the Handler constructor throws.
		Handler h = new Handler();
		DialogInterface.OnClickListener onClickEvaluationDialog = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
                // Quits only a loop this method started itself. A looper that was already running
                // on the thread is left alone.
                if (looperPrepared) {
					Looper.myLooper().quit();
                }
			}
		};

		builder.setMessage(evaluationString)
				.setCancelable(false)
				.setPositiveButton("OK", onClickEvaluationDialog);

        if (localLooperPrepared) {
            // The show is posted rather than called directly, so it runs once Looper.loop() below
            // starts draining the queue.
            h.post(new Runnable() {
                @Override
                public void run() {
					builder.show();
				}
			});
            // Blocks the calling thread until the OK handler calls quit. Only then does control
            // return to checkLicense.
            Looper.loop();
            Log.d("SSL", "Out of looper!");
		}
		else
			builder.show();
	}

	public HTTPServer(Context context_, String runtimeLicense_) {
		// The key and context are stored first, because checkLicense and the endpoint calls below
		// both read these fields.
		runtimeLicense = runtimeLicense_;
		context = context_;

		// The endpoint is connected and given the key before the library load and before the
		// bridge exists. A null key is passed through as is.
		NeoOuterLayerEndpoint.connectToSupercore();
		NeoOuterLayerEndpoint.setRtk(runtimeLicense);

		try {
			// A library load failure is swallowed, so construction goes on with whatever was
			// loaded.
			JNIExtractor.loadLib();
		} catch (Exception e) {
		}
		try {
			// Defaults set here: keep-alive on, custom requests off, no auth methods (0),
			// compression level 6, handshake timeout 20000, session timeout 360000, port 80 with
			// range 0 to 0, empty host and document root, and chunked transfer and compression
			// both enabled.
			lock = new Object();
			engine = new HttpsServerBridge(this, lock);
			engine.setAllowCustomRequests(false);
			engine.enableKeepAlive(true);
			engine.applyAuthRealm("ObnoRix");
			engine.applyAuthMethods(0);
			engine.setCompressionLevelDefault(6);
			engine.resetDocumentRoot("");
			engine.applyDefaultsAsync();
			engine.applyHandshakeTimeout(20000);
			engine.applyHost("");
			engine.applyPort(80);
			engine.applyPortRangeFrom(0);
			engine.applyPortRangeTo(0);
			engine.applySessionTimeout(360000);
			engine.disableChunkedTransfer(false);
			engine.disableCompression(false);
			engine.applyCommonName("obnorix");
		} catch (OperationException e) {
			// suppress the exception
		}
	}

	/**
	 * Replaces any earlier listener rather than adding to it; only one listener is held at a time.
	 */
	synchronized public void addHTTPServerEventListener(HTTPServerEventListener l) {
		eventListener = l;
	}

	public void cleanup() throws obnorix.ObnoRixException {
		try {
			// Operation methods run the license check lazily on first use. If the check throws,
			// initialized stays false and the next call checks again. After a pass, the current
			// key is pushed to the endpoint again. A license failure raised as OperationException
			// reaches the caller wrapped in ObnoRixException; any other RuntimeException
			// passes through unwrapped.
			if (!initialized) {
				checkLicense();
				initialized = true;
				NeoOuterLayerEndpoint.setRtk(runtimeLicense);
			}
		} catch (OperationException e) {
			throw new ObnoRixException(e);
		}
	}

	/**
	 * Passes the raw string to the bridge's applySetting and returns the bridge's reply unchanged.
	 * Like the other operations, it runs the first-use license check first.
	 */
	public String config(String configurationString) throws obnorix.ObnoRixException {
		try {
			if (!initialized) {
				checkLicense();
				initialized = true;
				NeoOuterLayerEndpoint.setRtk(runtimeLicense);
			}
			// A failure here is caught by the same catch as a failed license check, so callers see
			// both as ObnoRixException.
			return engine.applySetting(configurationString);
		} catch (OperationException e) {
			throw new ObnoRixException(e);
		}
	}

	public void dispose() throws obnorix.ObnoRixException {
	}

	/**
	 * Forwards the action ID and parameters to executeCommand and returns its string result.
	 */
	public String doAction(String actionID, String actionParams) throws obnorix.ObnoRixException {
		try {
			if (!initialized) {
				checkLicense();
				initialized = true;
				NeoOuterLayerEndpoint.setRtk(runtimeLicense);
			}
			return engine.executeCommand(actionID, actionParams);
		} catch (OperationException e) {
			throw new ObnoRixException(e);
		}
	}

	/**
	 * The abortive flag is handed to disconnectClient unchanged, and this method decides nothing
	 * from it.
	 */
	public void dropClient(long connectionID, boolean abortive) throws obnorix.ObnoRixException {
		try {
			if (!initialized) {
				checkLicense();
				initialized = true;
				NeoOuterLayerEndpoint.setRtk(runtimeLicense);
			}
			engine.disconnectClient(connectionID, abortive);
		} catch (OperationException e) {
			throw new ObnoRixException(e);
		}
	}

	/**
	 * super.finalize sits in a finally block, so it still runs when dispose throws.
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
	 * Reads from AboutPropertyEditor rather than the bridge and runs no license check, so it works
	 * before any operation has been called.
	 */
	public String getAbout() {
        return AboutPropertyEditor.getAboutText();
	}


	/**
	 * Reads the bridge directly with no license check, like the other property getters.
	 */
	public int getAuthTypes() {
		return engine.getAuthMethods();
	}


	public byte[] getRequestBytes(long connectionID, String URI) throws obnorix.ObnoRixException {
		try {
			if (!initialized) {
				checkLicense();
				initialized = true;
				NeoOuterLayerEndpoint.setRtk(runtimeLicense);
			}
			// The connection ID and URI go straight to the bridge, and no check against
			// listClients happens here.
			return engine.readRequestBytes(connectionID, URI);
		} catch (OperationException e) {
			throw new ObnoRixException(e);
		}
	}

	public String getRequestHeader(long connectionID, String headerName) throws obnorix.ObnoRixException {
		try {
			if (!initialized) {
				checkLicense();
				initialized = true;
				NeoOuterLayerEndpoint.setRtk(runtimeLicense);
			}
			return engine.readRequestHeader(connectionID, headerName);
		} catch (OperationException e) {
			throw new ObnoRixException(e);
		}
	}

	/**
	 * The bridge writes the request data into the caller's stream. The stream stays owned by the
	 * caller, since this method neither opens nor closes it.
	 */
	public void getRequestStream(long connectionID, String URI, OutputStream fileAdapterOutput) throws obnorix.ObnoRixException {
		try {
			if (!initialized) {
				checkLicense();
				initialized = true;
				NeoOuterLayerEndpoint.setRtk(runtimeLicense);
			}
			engine.readRequestStream(connectionID, URI, fileAdapterOutput);
		} catch (OperationException e) {
			throw new ObnoRixException(e);
		}
	}

	public String getRequestString(long connectionID, String URI) throws obnorix.ObnoRixException {
		try {
			if (!initialized) {
				checkLicense();
				initialized = true;
				NeoOuterLayerEndpoint.setRtk(runtimeLicense);
			}
			return engine.readRequestString(connectionID, URI);
		} catch (OperationException e) {
			throw new ObnoRixException(e);
		}
	}

	public String getRequestUsername(long connectionID) throws obnorix.ObnoRixException {
		try {
			if (!initialized) {
				checkLicense();
				initialized = true;
				NeoOuterLayerEndpoint.setRtk(runtimeLicense);
			}
			return engine.readRequestUsername(connectionID);
		} catch (OperationException e) {
			throw new ObnoRixException(e);
		}
	}

	/**
	 * A stored non-empty key is returned as is. Otherwise the machine key is fetched, any failure
	 * is ignored, and the result is stored. For example, with no stored key and a throwing
	 * checkMachineKey, the field stays null and the method returns "".
	 */
	public String getRuntimeLicense() {
		if (runtimeLicense != null && !runtimeLicense.isEmpty())
			return runtimeLicense;

		try {
			// The one-element int array is a fresh out slot whose contents are never read here.
			runtimeLicense = LicenseChecker.checkMachineKey(602, HTTPServer.class, new int[1]);
		} catch (Exception e) {
		}

		// The endpoint is updated only when a key was actually obtained, so a failed lookup leaves
		// its current key in place.
		if (runtimeLicense != null)
			NeoOuterLayerEndpoint.setRtk(runtimeLicense);

		return runtimeLicense == null ? "" : runtimeLicense;
	}

	public String listClients() throws obnorix.ObnoRixException {
		try {
			if (!initialized) {
				checkLicense();
				initialized = true;
				NeoOuterLayerEndpoint.setRtk(runtimeLicense);
			}
			return engine.getClientList();
		} catch (OperationException e) {
			throw new ObnoRixException(e);
		}
	}

	/**
	 * getPinnedClient and getPinnedClientChain read the bridge's pinnedClient and clientCerts
	 * fields, and this method only forwards the ID.
	 */
	public void pinClient(long connectionID) throws obnorix.ObnoRixException {
		try {
			if (!initialized) {
				checkLicense();
				initialized = true;
				NeoOuterLayerEndpoint.setRtk(runtimeLicense);
			}
			engine.pinClient(connectionID);
		} catch (OperationException e) {
			throw new ObnoRixException(e);
		}
	}

	/**
	 * Both streams are handed to the bridge together with the data string. Their positioning and
	 * closing are left to the bridge and the caller.
	 */
	public void processGenericRequestStream(long connectionID, String data, InputStream fileAdapterInput, OutputStream fileAdapterOutput) throws obnorix.ObnoRixException {
		try {
			if (!initialized) {
				checkLicense();
				initialized = true;
				NeoOuterLayerEndpoint.setRtk(runtimeLicense);
			}
			engine.processGenericRequest(connectionID, data, fileAdapterInput, fileAdapterOutput);
		} catch (OperationException e) {
			throw new ObnoRixException(e);
		}
	}

	synchronized public void removeHTTPServerEventListener(HTTPServerEventListener l) {
		eventListener = null;
	}

	public void setAbout(String value) {
	}

	/**
	 * Unlike the operation methods, this goes to the bridge without the first-use license check.
	 * Only bridge failures are rewrapped.
	 */
	public void setAuthTypes(int value) throws obnorix.ObnoRixException {
		try {
			engine.applyAuthMethods(value);
		} catch (OperationException e) {
			throw new ObnoRixException(e);
		}
	}

	/**
	 * fileType and fileName travel with the bytes to writeResponseBytes, and this method does not
	 * check them.
	 */
	public void setResponseBytes(long connectionID, byte[] value, String fileType, String fileName) throws obnorix.ObnoRixException {
		try {
			if (!initialized) {
				checkLicense();
				initialized = true;
				NeoOuterLayerEndpoint.setRtk(runtimeLicense);
			}
			engine.writeResponseBytes(connectionID, value, fileType, fileName);
		} catch (OperationException e) {
			throw new ObnoRixException(e);
		}
	}

	public void setResponseStatus(long connectionID, int statusCode) throws obnorix.ObnoRixException {
		try {
			if (!initialized) {
				checkLicense();
				initialized = true;
				NeoOuterLayerEndpoint.setRtk(runtimeLicense);
			}
			engine.writeResponseStatus(connectionID, statusCode);
		} catch (OperationException e) {
			throw new ObnoRixException(e);
		}
	}

	/**
	 * rewindStream is forwarded as is. Whether the stream is reset before reading is decided by
	 * the bridge.
	 */
	public void setResponseStream(long connectionID, InputStream value, boolean rewindStream, String fileType, String fileName) throws obnorix.ObnoRixException {
		try {
			if (!initialized) {
				checkLicense();
				initialized = true;
				NeoOuterLayerEndpoint.setRtk(runtimeLicense);
			}
			engine.writeResponseStream(connectionID, value, rewindStream, fileType, fileName);
		} catch (OperationException e) {
			throw new ObnoRixException(e);
		}
	}

	public void setResponseString(long connectionID, String value, String fileType, String fileName) throws obnorix.ObnoRixException {
		try {
			if (!initialized) {
				checkLicense();
				initialized = true;
				NeoOuterLayerEndpoint.setRtk(runtimeLicense);
			}
			engine.writeResponseString(connectionID, value, fileType, fileName);
		} catch (OperationException e) {
			throw new ObnoRixException(e);
		}
	}

	/**
	 * null and empty are ignored. "-" is itself non-empty, so it passes the first branch and is
	 * pushed, then the second branch clears the field and pushes "". A new key never resets
	 * initialized, so it is not re-checked once an earlier check has passed.
	 */
	public void setRuntimeLicense(String runtimeLicense_) {
		if (runtimeLicense_ != null && !runtimeLicense_.isEmpty()) {
			this.runtimeLicense = runtimeLicense_;
			NeoOuterLayerEndpoint.setRtk(runtimeLicense);
		}
		if ("-".equals(runtimeLicense_)) {
			this.runtimeLicense = null;
			NeoOuterLayerEndpoint.setRtk("");
		}
	}

	public void setTLSServerChain(CertificateList value) {
		// Passing null hands null to the bridge. Any other list must wrap a CertificateSpecList
		// store, or the cast throws ClassCastException.
		engine.setServerCertificates(value == null ? null : (CertificateSpecList) value.getStore());
	}

	public void setUsers(UserAccountList value) {
		// Same unwrapping as setTLSServerChain, but through getList: any non-null value must wrap
		// a UserCollection, or the cast throws ClassCastException.
		engine.setUserStore(value == null ? null : (UserCollection) value.getList());
	}

	public void start() throws obnorix.ObnoRixException {
		try {
			if (!initialized) {
				checkLicense();
				initialized = true;
				NeoOuterLayerEndpoint.setRtk(runtimeLicense);
			}
			// Runs after the license check, so a key that fails stops start from ever reaching the
			// bridge.
			engine.startServerAsync();
		} catch (OperationException e) {
			throw new ObnoRixException(e);
		}
	}

	public void stop() throws obnorix.ObnoRixException {
		try {
			if (!initialized) {
				checkLicense();
				initialized = true;
				NeoOuterLayerEndpoint.setRtk(runtimeLicense);
			}
			engine.stopAsync();
		} catch (OperationException e) {
			throw new ObnoRixException(e);
		}
	}
// ----------------- event dispatch ----------------- //

	@Override
	public void fireAccept(String remoteAddress, int remotePort, boolean[] accept) {
		// Copies the arguments into a new event and calls the listener. Any Throwable the handler
		// throws is turned into an error event for the same listener and reported to the bridge.
		// accept[0] is still copied back afterwards: if it came in true and the handler set it
		// false before throwing, the bridge sees false.
		if (eventListener != null) {
			HTTPServerAcceptEvent e = new HTTPServerAcceptEvent((HTTPServer) this);
			e.remoteAddress = remoteAddress;
			e.remotePort = remotePort;
			e.accept = accept[0];
			try {
				eventListener.accept(e);
			} catch (Throwable ex) {
				OperationException oex = new OperationException(ex, a_2.a(ex, new StringBuilder("An unhandled error occurred in the Accept event handler: ")));
				HTTPServerErrorEvent ee = new HTTPServerErrorEvent((HTTPServer) this);
				ee.errorCode = oex.errorCode;
				ee.description = oex.getMessage();
				eventListener.error(ee);
				HTTPServer.this.engine.reportError(oex);
			}
			// The one-element array is how the handler's decision travels back to the bridge,
			// which passed it in.
			accept[0] = e.accept;
		}
	}

	@Override
	public void fireAuthAttempt(long connectionID, String httpMethod, String URI, String authMethod, String username, String password, boolean[] allow) {
		// The credentials reach the handler exactly as the bridge supplied them. allow[0] carries
		// the handler's verdict back.
		if (eventListener != null) {
			HTTPServerAuthAttemptEvent e = new HTTPServerAuthAttemptEvent((HTTPServer) this);
			e.connectionID = connectionID;
			e.HTTPMethod = httpMethod;
			e.URI = URI;
			e.authMethod = authMethod;
			e.username = username;
			e.password = password;
			e.allow = allow[0];
			try {
				eventListener.authAttempt(e);
			} catch (Throwable ex) {
				OperationException oex = new OperationException(ex, a_2.a(ex, new StringBuilder("An unhandled error occurred in the AuthAttempt event handler: ")));
				HTTPServerErrorEvent ee = new HTTPServerErrorEvent((HTTPServer) this);
				ee.errorCode = oex.errorCode;
				ee.description = oex.getMessage();
				eventListener.error(ee);
				HTTPServer.this.engine.reportError(oex);
			}
			allow[0] = e.allow;
		}
	}

	@Override
	public void fireConnect(long connectionID, String remoteAddress, int remotePort) {
		// There is no out parameter here, so the handler can only observe the connection.
		if (eventListener != null) {
			HTTPServerConnectEvent e = new HTTPServerConnectEvent((HTTPServer) this);
			e.connectionID = connectionID;
			e.remoteAddress = remoteAddress;
			e.remotePort = remotePort;
			try {
				eventListener.connect(e);
			} catch (Throwable ex) {
				OperationException oex = new OperationException(ex, a_2.a(ex, new StringBuilder("An unhandled error occurred in the Connect event handler: ")));
				HTTPServerErrorEvent ee = new HTTPServerErrorEvent((HTTPServer) this);
				ee.errorCode = oex.errorCode;
				ee.description = oex.getMessage();
				eventListener.error(ee);
				HTTPServer.this.engine.reportError(oex);
			}
		}
	}

	@Override
	public void fireCustomRequest(long connectionID, String URI, String HTTPMethod, boolean[] handled) {
		// handled[0] goes in as the bridge's current value. If the handler leaves it unchanged,
		// the bridge gets the same value back.
		if (eventListener != null) {
			HTTPServerCustomRequestEvent e = new HTTPServerCustomRequestEvent((HTTPServer) this);
			e.connectionID = connectionID;
			e.URI = URI;
			e.HTTPMethod = HTTPMethod;
			e.handled = handled[0];
			try {
				eventListener.customRequest(e);
			} catch (Throwable ex) {
				OperationException oex = new OperationException(ex, a_2.a(ex, new StringBuilder("An unhandled error occurred in the CustomRequest event handler: ")));
				HTTPServerErrorEvent ee = new HTTPServerErrorEvent((HTTPServer) this);
				ee.errorCode = oex.errorCode;
				ee.description = oex.getMessage();
				eventListener.error(ee);
				HTTPServer.this.engine.reportError(oex);
			}
			handled[0] = e.handled;
		}
	}

	@Override
	public void fireData(long connectionID, byte[] buffer) {
		// The event holds the same array as the bridge, so any change the handler makes to its
		// contents is visible to the bridge.
		if (eventListener != null) {
			HTTPServerDataEvent e = new HTTPServerDataEvent((HTTPServer) this);
			e.connectionID = connectionID;
			e.buffer = buffer;
			try {
				eventListener.data(e);
			} catch (Throwable ex) {
				OperationException oex = new OperationException(ex, a_2.a(ex, new StringBuilder("An unhandled error occurred in the Data event handler: ")));
				HTTPServerErrorEvent ee = new HTTPServerErrorEvent((HTTPServer) this);
				ee.errorCode = oex.errorCode;
				ee.description = oex.getMessage();
				eventListener.error(ee);
				HTTPServer.this.engine.reportError(oex);
			}
		}
	}

	@Override
	public void fireDeleteRequest(long connectionID, String URI, boolean[] handled) {
		// Same pattern as the other request events: the handler's handled value, including one set
		// before a throw, is written back.
		if (eventListener != null) {
			HTTPServerDeleteRequestEvent e = new HTTPServerDeleteRequestEvent((HTTPServer) this);
			e.connectionID = connectionID;
			e.URI = URI;
			e.handled = handled[0];
			try {
				eventListener.deleteRequest(e);
			} catch (Throwable ex) {
				OperationException oex = new OperationException(ex, a_2.a(ex, new StringBuilder("An unhandled error occurred in the DeleteRequest event handler: ")));
				HTTPServerErrorEvent ee = new HTTPServerErrorEvent((HTTPServer) this);
				ee.errorCode = oex.errorCode;
				ee.description = oex.getMessage();
				eventListener.error(ee);
				HTTPServer.this.engine.reportError(oex);
			}
			handled[0] = e.handled;
		}
	}

	@Override
	public void fireDisconnect(long connectionID) {
		// No out value; the same error routing applies if the handler throws.
		if (eventListener != null) {
			HTTPServerDisconnectEvent e = new HTTPServerDisconnectEvent((HTTPServer) this);
			e.connectionID = connectionID;
			try {
				eventListener.disconnect(e);
			} catch (Throwable ex) {
				OperationException oex = new OperationException(ex, a_2.a(ex, new StringBuilder("An unhandled error occurred in the Disconnect event handler: ")));
				HTTPServerErrorEvent ee = new HTTPServerErrorEvent((HTTPServer) this);
				ee.errorCode = oex.errorCode;
				ee.description = oex.getMessage();
				eventListener.error(ee);
				HTTPServer.this.engine.reportError(oex);
			}
		}
	}

	@Override
	public void fireError(long connectionID, int errorCode, boolean fatal, boolean remote, String message) {
		// This is the error event itself, so if the handler throws, only the bridge is told.
		// Raising a second error event would go back into the same handler.
		if (eventListener != null) {
			HTTPServerErrorEvent e = new HTTPServerErrorEvent((HTTPServer) this);
			e.connectionID = connectionID;
			e.errorCode = errorCode;
			e.fatal = fatal;
			e.remote = remote;
			e.description = message;
			try {
				eventListener.error(e);
			} catch (Throwable ex) {
				OperationException oex = new OperationException(ex, a_2.a(ex, new StringBuilder("An unhandled error occurred in the Error event handler: ")));
				HTTPServer.this.engine.reportError(oex);
			}
		}
	}

	@Override
	public void fireExternalSign(long connectionID, String operationId, String hashAlgorithm, String pars, String data, String[] signedData) {
		// signedData[0] starts as the bridge's value and is replaced by whatever the handler
		// leaves in the event, null included.
		if (eventListener != null) {
			HTTPServerExternalSignEvent e = new HTTPServerExternalSignEvent((HTTPServer) this);
			e.connectionID = connectionID;
			e.operationId = operationId;
			e.hashAlgorithm = hashAlgorithm;
			e.pars = pars;
			e.data = data;
			e.signedData = signedData[0];
			try {
				eventListener.externalSign(e);
			} catch (Throwable ex) {
				OperationException oex = new OperationException(ex, a_2.a(ex, new StringBuilder("An unhandled error occurred in the ExternalSign event handler: ")));
				HTTPServerErrorEvent ee = new HTTPServerErrorEvent((HTTPServer) this);
				ee.errorCode = oex.errorCode;
				ee.description = oex.getMessage();
				eventListener.error(ee);
				HTTPServer.this.engine.reportError(oex);
			}
			signedData[0] = e.signedData;
		}
	}

	@Override
	public void fireFileError(long connectionID, String fileName, int errorCode) {
		// Informational only: fileName and errorCode go to the handler, and nothing comes back.
		if (eventListener != null) {
			HTTPServerFileErrorEvent e = new HTTPServerFileErrorEvent((HTTPServer) this);
			e.connectionID = connectionID;
			e.fileName = fileName;
			e.errorCode = errorCode;
			try {
				eventListener.fileError(e);
			} catch (Throwable ex) {
				OperationException oex = new OperationException(ex, a_2.a(ex, new StringBuilder("An unhandled error occurred in the FileError event handler: ")));
				HTTPServerErrorEvent ee = new HTTPServerErrorEvent((HTTPServer) this);
				ee.errorCode = oex.errorCode;
				ee.description = oex.getMessage();
				eventListener.error(ee);
				HTTPServer.this.engine.reportError(oex);
			}
		}
	}

	@Override
	public void fireGetRequest(long connectionID, String URI, boolean[] handled) {
		// Setting handled in the handler and writing it back is how a GET answered by the listener
		// is marked for the bridge.
		if (eventListener != null) {
			HTTPServerGetRequestEvent e = new HTTPServerGetRequestEvent((HTTPServer) this);
			e.connectionID = connectionID;
			e.URI = URI;
			e.handled = handled[0];
			try {
				eventListener.getRequest(e);
			} catch (Throwable ex) {
				OperationException oex = new OperationException(ex, a_2.a(ex, new StringBuilder("An unhandled error occurred in the GetRequest event handler: ")));
				HTTPServerErrorEvent ee = new HTTPServerErrorEvent((HTTPServer) this);
				ee.errorCode = oex.errorCode;
				ee.description = oex.getMessage();
				eventListener.error(ee);
				HTTPServer.this.engine.reportError(oex);
			}
			handled[0] = e.handled;
		}
	}

	@Override
	public void fireHeadRequest(long connectionID, String URI, boolean[] handled) {
		if (eventListener != null) {
			HTTPServerHeadRequestEvent e = new HTTPServerHeadRequestEvent((HTTPServer) this);
			e.connectionID = connectionID;
			e.URI = URI;
			e.handled = handled[0];
			try {
				eventListener.headRequest(e);
			} catch (Throwable ex) {
				OperationException oex = new OperationException(ex, a_2.a(ex, new StringBuilder("An unhandled error occurred in the HeadRequest event handler: ")));
				HTTPServerErrorEvent ee = new HTTPServerErrorEvent((HTTPServer) this);
				ee.errorCode = oex.errorCode;
				ee.description = oex.getMessage();
				eventListener.error(ee);
				HTTPServer.this.engine.reportError(oex);
			}
			handled[0] = e.handled;
		}
	}

	@Override
	public void fireHeadersPrepared(long connectionID) {
		// Called with only a connection ID. The handler can use it with the response methods, such
		// as setResponseHeader.
		if (eventListener != null) {
			HTTPServerHeadersPreparedEvent e = new HTTPServerHeadersPreparedEvent((HTTPServer) this);
			e.connectionID = connectionID;
			try {
				eventListener.headersPrepared(e);
			} catch (Throwable ex) {
				OperationException oex = new OperationException(ex, a_2.a(ex, new StringBuilder("An unhandled error occurred in the HeadersPrepared event handler: ")));
				HTTPServerErrorEvent ee = new HTTPServerErrorEvent((HTTPServer) this);
				ee.errorCode = oex.errorCode;
				ee.description = oex.getMessage();
				eventListener.error(ee);
				HTTPServer.this.engine.reportError(oex);
			}
		}
	}

	@Override
	public void fireNotification(String eventID, String eventParam) {
		// eventID and eventParam are passed through as strings, and this method does not read
		// them.
		if (eventListener != null) {
			HTTPServerNotificationEvent e = new HTTPServerNotificationEvent((HTTPServer) this);
			e.eventID = eventID;
			e.eventParam = eventParam;
			try {
				eventListener.notification(e);
			} catch (Throwable ex) {
				OperationException oex = new OperationException(ex, a_2.a(ex, new StringBuilder("An unhandled error occurred in the Notification event handler: ")));
				HTTPServerErrorEvent ee = new HTTPServerErrorEvent((HTTPServer) this);
				ee.errorCode = oex.errorCode;
				ee.description = oex.getMessage();
				eventListener.error(ee);
				HTTPServer.this.engine.reportError(oex);
			}
		}
	}

	@Override
	public void fireOptionsRequest(long connectionID, String URI, boolean[] handled) {
		if (eventListener != null) {
			HTTPServerOptionsRequestEvent e = new HTTPServerOptionsRequestEvent((HTTPServer) this);
			e.connectionID = connectionID;
			e.URI = URI;
			e.handled = handled[0];
			try {
				eventListener.optionsRequest(e);
			} catch (Throwable ex) {
				OperationException oex = new OperationException(ex, a_2.a(ex, new StringBuilder("An unhandled error occurred in the OptionsRequest event handler: ")));
				HTTPServerErrorEvent ee = new HTTPServerErrorEvent((HTTPServer) this);
				ee.errorCode = oex.errorCode;
				ee.description = oex.getMessage();
				eventListener.error(ee);
				HTTPServer.this.engine.reportError(oex);
			}
			handled[0] = e.handled;
		}
	}

	public void firePatchRequest(long connectionID, String URI, boolean[] handled) {
		// Declared without @Override but follows the same dispatch and write-back pattern as the
		// other request events.
		if (eventListener != null) {
			HTTPServerPatchRequestEvent e = new HTTPServerPatchRequestEvent((HTTPServer) this);
			e.connectionID = connectionID;
			e.URI = URI;
			e.handled = handled[0];
			try {
				eventListener.patchRequest(e);
			} catch (Throwable ex) {
				OperationException oex = new OperationException(ex, a_2.a(ex, new StringBuilder("An unhandled error occurred in the PatchRequest event handler: ")));
				HTTPServerErrorEvent ee = new HTTPServerErrorEvent((HTTPServer) this);
				ee.errorCode = oex.errorCode;
				ee.description = oex.getMessage();
				eventListener.error(ee);
				HTTPServer.this.engine.reportError(oex);
			}
			handled[0] = e.handled;
		}
	}

	@Override
	public void firePostRequest(long connectionID, String URI, boolean[] handled) {
		if (eventListener != null) {
			HTTPServerPostRequestEvent e = new HTTPServerPostRequestEvent((HTTPServer) this);
			e.connectionID = connectionID;
			e.URI = URI;
			e.handled = handled[0];
			try {
				eventListener.postRequest(e);
			} catch (Throwable ex) {
				OperationException oex = new OperationException(ex, a_2.a(ex, new StringBuilder("An unhandled error occurred in the PostRequest event handler: ")));
				HTTPServerErrorEvent ee = new HTTPServerErrorEvent((HTTPServer) this);
				ee.errorCode = oex.errorCode;
				ee.description = oex.getMessage();
				eventListener.error(ee);
				HTTPServer.this.engine.reportError(oex);
			}
			handled[0] = e.handled;
		}
	}

	@Override
	public void firePutRequest(long connectionID, String URI, boolean[] handled) {
		if (eventListener != null) {
			HTTPServerPutRequestEvent e = new HTTPServerPutRequestEvent((HTTPServer) this);
			e.connectionID = connectionID;
			e.URI = URI;
			e.handled = handled[0];
			try {
				eventListener.putRequest(e);
			} catch (Throwable ex) {
				OperationException oex = new OperationException(ex, a_2.a(ex, new StringBuilder("An unhandled error occurred in the PutRequest event handler: ")));
				HTTPServerErrorEvent ee = new HTTPServerErrorEvent((HTTPServer) this);
				ee.errorCode = oex.errorCode;
				ee.description = oex.getMessage();
				eventListener.error(ee);
				HTTPServer.this.engine.reportError(oex);
			}
			handled[0] = e.handled;
		}
	}

	@Override
	public void fireResourceAccess(long connectionID, String HTTPMethod, String URI, boolean[] allow, String[] redirectURI) {
		// Two out slots are copied back: allow[0] and redirectURI[0] both take the handler's final
		// values, even after a throw.
		if (eventListener != null) {
			HTTPServerResourceAccessEvent e = new HTTPServerResourceAccessEvent((HTTPServer) this);
			e.connectionID = connectionID;
			e.HTTPMethod = HTTPMethod;
			e.URI = URI;
			e.allow = allow[0];
			e.redirectURI = redirectURI[0];
			try {
				eventListener.resourceAccess(e);
			} catch (Throwable ex) {
				OperationException oex = new OperationException(ex, a_2.a(ex, new StringBuilder("An unhandled error occurred in the ResourceAccess event handler: ")));
				HTTPServerErrorEvent ee = new HTTPServerErrorEvent((HTTPServer) this);
				ee.errorCode = oex.errorCode;
				ee.description = oex.getMessage();
				eventListener.error(ee);
				HTTPServer.this.engine.reportError(oex);
			}
			allow[0] = e.allow;
			redirectURI[0] = e.redirectURI;
		}
	}

	@Override
	public void fireSupercoreIntercept(int opId, String id, Object obj) {
		// obj is passed by reference, so the handler sees and can change the same object the
		// bridge holds.
		if (eventListener != null) {
			HTTPServerSupercoreInterceptEvent e = new HTTPServerSupercoreInterceptEvent((HTTPServer) this);
			e.opId = opId;
			e.id = id;
			e.obj = obj;
			try {
				eventListener.supercoreIntercept(e);
			} catch (Throwable ex) {
				OperationException oex = new OperationException(ex, a_2.a(ex, new StringBuilder("An unhandled error occurred in the SupercoreIntercept event handler: ")));
				HTTPServerErrorEvent ee = new HTTPServerErrorEvent((HTTPServer) this);
				ee.errorCode = oex.errorCode;
				ee.description = oex.getMessage();
				eventListener.error(ee);
				HTTPServer.this.engine.reportError(oex);
			}
		}
	}

	@Override
	public void fireTLSCertValidate(long connectionID, boolean[] accept) {
		// accept[0] carries the handler's verdict back to the bridge. If there is no listener, it
		// keeps the value the bridge passed in.
		if (eventListener != null) {
			HTTPServerTLSCertValidateEvent e = new HTTPServerTLSCertValidateEvent((HTTPServer) this);
			e.connectionID = connectionID;
			e.accept = accept[0];
			try {
				eventListener.TLSCertValidate(e);
			} catch (Throwable ex) {
				OperationException oex = new OperationException(ex, a_2.a(ex, new StringBuilder("An unhandled error occurred in the TLSCertValidate event handler: ")));
				HTTPServerErrorEvent ee = new HTTPServerErrorEvent((HTTPServer) this);
				ee.errorCode = oex.errorCode;
				ee.description = oex.getMessage();
				eventListener.error(ee);
				HTTPServer.this.engine.reportError(oex);
			}
			accept[0] = e.accept;
		}
	}

	@Override
	public void fireTLSEstablished(long connectionID) {
		if (eventListener != null) {
			HTTPServerTLSEstablishedEvent e = new HTTPServerTLSEstablishedEvent((HTTPServer) this);
			e.connectionID = connectionID;
			try {
				eventListener.TLSEstablished(e);
			} catch (Throwable ex) {
				OperationException oex = new OperationException(ex, a_2.a(ex, new StringBuilder("An unhandled error occurred in the TLSEstablished event handler: ")));
				HTTPServerErrorEvent ee = new HTTPServerErrorEvent((HTTPServer) this);
				ee.errorCode = oex.errorCode;
				ee.description = oex.getMessage();
				eventListener.error(ee);
				HTTPServer.this.engine.reportError(oex);
			}
		}
	}

	@Override
	public void fireTLSHandshake(long connectionID, String serverName, boolean[] abort) {
		if (eventListener != null) {
			// abort[0] comes back as the handler leaves it, so setting it true is how the handler
			// asks the bridge to stop the handshake.
			HTTPServerTLSHandshakeEvent e = new HTTPServerTLSHandshakeEvent((HTTPServer) this);
			e.connectionID = connectionID;
			e.serverName = serverName;
			e.abort = abort[0];
			try {
				eventListener.TLSHandshake(e);
			} catch (Throwable ex) {
				OperationException oex = new OperationException(ex, a_2.a(ex, new StringBuilder("An unhandled error occurred in the TLSHandshake event handler: ")));
				HTTPServerErrorEvent ee = new HTTPServerErrorEvent((HTTPServer) this);
				ee.errorCode = oex.errorCode;
				ee.description = oex.getMessage();
				eventListener.error(ee);
				HTTPServer.this.engine.reportError(oex);
			}
			abort[0] = e.abort;
		}
	}

	@Override
	public void fireTLSPSK(long connectionID, String identity, String[] psk, String[] ciphersuite) {
		// PSK and ciphersuite both go in from the bridge and come back from the event, so a
		// handler that leaves them alone returns the incoming values.
		if (eventListener != null) {
			HTTPServerTLSPSKEvent e = new HTTPServerTLSPSKEvent((HTTPServer) this);
			e.connectionID = connectionID;
			e.identity = identity;
			e.PSK = psk[0];
			e.ciphersuite = ciphersuite[0];
			try {
				eventListener.TLSPSK(e);
			} catch (Throwable ex) {
				OperationException oex = new OperationException(ex, a_2.a(ex, new StringBuilder("An unhandled error occurred in the TLSPSK event handler: ")));
				HTTPServerErrorEvent ee = new HTTPServerErrorEvent((HTTPServer) this);
				ee.errorCode = oex.errorCode;
				ee.description = oex.getMessage();
				eventListener.error(ee);
				HTTPServer.this.engine.reportError(oex);
			}
			psk[0] = e.PSK;
			ciphersuite[0] = e.ciphersuite;
		}
	}

	@Override
	public void fireTLSShutdown(long connectionID) {
		// No out value; a throwing handler is routed through the error event as elsewhere.
		if (eventListener != null) {
			HTTPServerTLSShutdownEvent e = new HTTPServerTLSShutdownEvent((HTTPServer) this);
			e.connectionID = connectionID;
			try {
				eventListener.TLSShutdown(e);
			} catch (Throwable ex) {
				OperationException oex = new OperationException(ex, a_2.a(ex, new StringBuilder("An unhandled error occurred in the TLSShutdown event handler: ")));
				HTTPServerErrorEvent ee = new HTTPServerErrorEvent((HTTPServer) this);
				ee.errorCode = oex.errorCode;
				ee.description = oex.getMessage();
				eventListener.error(ee);
				HTTPServer.this.engine.reportError(oex);
			}
		}
	}

	@Override
	public void fireTraceRequest(long connectionID, String URI, boolean[] handled) {
		// Same write-back of handled as the other request events.
		if (eventListener != null) {
			HTTPServerTraceRequestEvent e = new HTTPServerTraceRequestEvent((HTTPServer) this);
			e.connectionID = connectionID;
			e.URI = URI;
			e.handled = handled[0];
			try {
				eventListener.traceRequest(e);
			} catch (Throwable ex) {
				OperationException oex = new OperationException(ex, a_2.a(ex, new StringBuilder("An unhandled error occurred in the TraceRequest event handler: ")));
				HTTPServerErrorEvent ee = new HTTPServerErrorEvent((HTTPServer) this);
				ee.errorCode = oex.errorCode;
				ee.description = oex.getMessage();
				eventListener.error(ee);
				HTTPServer.this.engine.reportError(oex);
			}
			handled[0] = e.handled;
		}
	}

/* Other properties */


	public String getAuthRealm() {
		// Property getters read the bridge's server2 and listenSettings members directly and run
		// no license check.
		return engine.server2.getAuthRealm();
	}

	public int getBoundPort() {
		return engine.listenSettings.getBoundPort();
	}

	public int getCompressionLevel() {
		return engine.server2.getCompressionLevel();
	}

	public String getDocumentRoot() {
		return engine.server2.getDocumentRoot();
	}

	/**
	 * Builds a new ExternalCrypto wrapper on every call, or returns null when the bridge has no
	 * settings object.
	 */
	public ExternalCrypto getExternalCrypto() {
		ExternalCryptoData value = engine.externalCryptoSettings;
		return value == null ? null : new ExternalCrypto(value);
	}

	public int getHandshakeTimeout() {
		return engine.listenSettings.getHandshakeTimeout();
	}

	public String getHost() {
		return engine.listenSettings.getHost();
	}

	public TLSConnectionInfo getPinnedClient() {
		ConnectionSettings value = engine.pinnedClient;
		return value == null ? null : new TLSConnectionInfo(value);
	}

	/**
	 * Always returns a new list, never null. It differs from getTLSServerChain in the source field
	 * and in the boolean passed, true here.
	 */
	public CertificateList getPinnedClientChain() {
		return new CertificateList(engine.clientCerts, true);
	}

	public int getPort() {
		return engine.listenSettings.getPort();
	}

	public int getPortRangeFrom() {
		return engine.listenSettings.getPortRangeFrom();
	}

	public int getPortRangeTo() {
		return engine.listenSettings.getPortRangeTo();
	}

	/**
	 * Not declared to throw ObnoRixException, yet it throws one via sneakyThrow. Java rejects a
	 * catch clause for a checked exception the try block never throws, so callers must catch
	 * Exception to handle it.
	 */
	public String getResponseHeader(long connectionID, String headerName) {
		try {
			if (!initialized) {
				checkLicense();
				initialized = true;
				NeoOuterLayerEndpoint.setRtk(runtimeLicense);
			}
			HttpsServerBridge bridge = engine;
			// A failure to read the header is rewrapped with a message. The OperationException
			// that results lands in the outer catch.
			try {
				return bridge.server2.getResponseHeader(connectionID, headerName);
			} catch (Exception ex) {
				ValueUtils.raiseWrapped(ex, "Failed to read the response data");
				// raiseWrapped always throws
				return null;
			}
		} catch (OperationException ue) {
			// sneakyThrow throws by itself. The leading throw only tells the compiler this path
			// ends, and T is inferred as RuntimeException.
			throw sneakyThrow(new ObnoRixException(ue));
		}
	}

	public int getSessionTimeout() {
		return engine.listenSettings.getSessionTimeout();
	}

	public SocketSettings getSocketSettings() {
		NetworkSettings value = engine.socketSettings;
		return value == null ? null : new SocketSettings(value);
	}

	public CertificateList getTLSServerChain() {
		return new CertificateList(engine.serverCertificates, false);
	}

	public TLSSettings getTLSSettings() {
		SslServerConfigurer value = engine.sslConfigurer;
		return value == null ? null : new TLSSettings(value);
	}

	public UserAccountList getUsers() {
		return new UserAccountList(engine.activeUserStore, false);
	}

	public String getWebsiteName() {
		return engine.listenSettings.getCommonName();
	}

	public boolean isActive() {
		return engine.listenSettings.getActive();
	}

	public boolean isAllowCustomRequests() {
		return engine.server2.getAllowCustomRequests();
	}

	public boolean isAllowKeepAlive() {
		return engine.server2.getAllowKeepAlive();
	}

	public boolean isFIPSMode() {
		return engine.fipsMode;
	}

	public boolean isUseChunkedTransfer() {
		return engine.server2.getUseChunkedTransfer();
	}

	public boolean isUseCompression() {
		return engine.server2.getUseCompression();
	}

	/**
	 * The (int) cast keeps only the low 32 bits of the ID, so 4294967297 is looked up as 1. An ID
	 * already in use, or a null or empty body, is rejected with error code 1048577 before the
	 * bridge runs the request.
	 */
	public byte[] processGenericRequest(long connectionID, byte[] requestBody) {
		try {
			if (!initialized) {
				checkLicense();
				initialized = true;
				NeoOuterLayerEndpoint.setRtk(runtimeLicense);
			}
			HttpsServerBridge bridge = engine;
			if (bridge.server2.getClientThreadByID((int) connectionID) != null) {
				// raiseError is relied on to throw here. If it returned, processing would go on
				// with the duplicate ID.
				CodeUtils.raiseError(1048577, "Connection with the specified ID already exists");
			}
			if (requestBody == null || requestBody.length == 0) {
				CodeUtils.raiseError(1048577, "No input data");
			}
			byte[] result2 = bridge.server2.processGenericRequest(connectionID, requestBody);
			return result2;
		} catch (OperationException ue) {
			throw sneakyThrow(new ObnoRixException(ue));
		}
	}

	/**
	 * The license check runs before engine.reset, so a reset is subject to the same first-use
	 * check as the other operations.
	 */
	public void reset() throws ClassNotFoundException, ObnoRixException {
		try {
			if (!initialized) {
				checkLicense();
				initialized = true;
				NeoOuterLayerEndpoint.setRtk(runtimeLicense);
			}
			engine.reset();
		} catch (OperationException ue) {
			throw new ObnoRixException(ue);
		}
	}

	/**
	 * Property setters write straight to the bridge's sub-objects with no license check. Only an
	 * OperationException from the bridge is rewrapped.
	 */
	public void setAllowCustomRequests(boolean allowCustomRequests) throws ObnoRixException {
		try {
			engine.server2.setAllowCustomRequests(allowCustomRequests);
		} catch (OperationException ue) {
			throw new ObnoRixException(ue);
		}
	}

	public void setAllowKeepAlive(boolean allowKeepAlive) throws ObnoRixException {
		try {
			engine.server2.setAllowKeepAlive(allowKeepAlive);
		} catch (OperationException ue) {
			throw new ObnoRixException(ue);
		}
	}

	public void setAuthRealm(String authRealm) throws ObnoRixException {
		try {
			engine.server2.setAuthRealm(authRealm);
		} catch (OperationException ue) {
			throw new ObnoRixException(ue);
		}
	}

	public void setCompressionLevel(int compressionLevel) throws ObnoRixException {
		try {
			engine.server2.setCompressionLevel(compressionLevel);
		} catch (OperationException ue) {
			throw new ObnoRixException(ue);
		}
	}

	public void setDocumentRoot(String documentRoot) throws ObnoRixException {
		try {
			engine.server2.setDocumentRoot(documentRoot);
		} catch (OperationException ue) {
			throw new ObnoRixException(ue);
		}
	}

	public void setFIPSMode(boolean fIPSMode) throws ObnoRixException {
		try {
			engine.fipsMode = fIPSMode;
		} catch (OperationException ue) {
			throw new ObnoRixException(ue);
		}
	}

	public void setHandshakeTimeout(int handshakeTimeout) throws ObnoRixException {
		try {
			engine.listenSettings.setHandshakeTimeout(handshakeTimeout);
		} catch (OperationException ue) {
			throw new ObnoRixException(ue);
		}
	}

	public void setHost(String host) throws ObnoRixException {
		try {
			engine.listenSettings.setHost(host);
		} catch (OperationException ue) {
			throw new ObnoRixException(ue);
		}
	}

	public void setPort(int port) throws ObnoRixException {
		try {
			engine.listenSettings.setPort(port);
		} catch (OperationException ue) {
			throw new ObnoRixException(ue);
		}
	}

	public void setPortRangeFrom(int portRangeFrom) throws ObnoRixException {
		try {
			engine.listenSettings.setPortRangeFrom(portRangeFrom);
		} catch (OperationException ue) {
			throw new ObnoRixException(ue);
		}
	}

	public void setPortRangeTo(int portRangeTo) throws ObnoRixException {
		try {
			engine.listenSettings.setPortRangeTo(portRangeTo);
		} catch (OperationException ue) {
			throw new ObnoRixException(ue);
		}
	}

	/**
	 * Requires an active server: code 1048579 is raised first, and reportStatus is sent before the
	 * write, so status listeners hear about each attempt. A failure from server2 is wrapped and
	 * then surfaces through sneakyThrow as an undeclared ObnoRixException.
	 */
	public void setResponseFile(long connectionID, String fileName, String fileType, String options) {
		try {
			if (!initialized) {
				checkLicense();
				initialized = true;
				NeoOuterLayerEndpoint.setRtk(runtimeLicense);
			}
			HttpsServerBridge bridge = engine;
			if (!bridge.server2.getActive()) {
				CodeUtils.raiseError(1048579, "The server is not active");
			}
			// Passes listenSettings along with the fixed tag string, and status code 0.
			bridge.reportStatus(0, "CHTTPServer.BeforeSetResponseFile.HTTPSServer", bridge.listenSettings);
			try {
				bridge.server2.setResponseFile(connectionID, fileName, fileType, options);
			} catch (Exception ex) {
				ValueUtils.raiseWrapped(ex, "Failed to write the response data");
			}
		} catch (OperationException ue) {
			throw sneakyThrow(new ObnoRixException(ue));
		}
	}

	/**
	 * Same active-server check as setResponseFile, so headers can only be set while server2
	 * reports itself active.
	 */
	public void setResponseHeader(long connectionID, String headerName, String headerValue) {
		try {
			if (!initialized) {
				checkLicense();
				initialized = true;
				NeoOuterLayerEndpoint.setRtk(runtimeLicense);
			}
			HttpsServerBridge bridge = engine;
			if (!bridge.server2.getActive()) {
				CodeUtils.raiseError(1048579, "The server is not active");
			}
			try {
				bridge.server2.setResponseHeader(connectionID, headerName, headerValue);
			} catch (Exception ex) {
				ValueUtils.raiseWrapped(ex, "Failed to read the request data");
			}
		} catch (OperationException ue) {
			throw sneakyThrow(new ObnoRixException(ue));
		}
	}

	public void setSessionTimeout(int sessionTimeout) throws ObnoRixException {
		try {
			engine.listenSettings.setSessionTimeout(sessionTimeout);
		} catch (OperationException ue) {
			throw new ObnoRixException(ue);
		}
	}

	public void setUseChunkedTransfer(boolean useChunkedTransfer) throws ObnoRixException {
		try {
			engine.server2.setUseChunkedTransfer(useChunkedTransfer);
		} catch (OperationException ue) {
			throw new ObnoRixException(ue);
		}
	}

	public void setUseCompression(boolean useCompression) throws ObnoRixException {
		try {
			engine.server2.setUseCompression(useCompression);
		} catch (OperationException ue) {
			throw new ObnoRixException(ue);
		}
	}

	public void setWebsiteName(String commonName) throws ObnoRixException {
		try {
			engine.listenSettings.setCommonName(commonName);
		} catch (OperationException ue) {
			throw new ObnoRixException(ue);
		}
	}

  // Throws a checked exception from a method that does not declare it.
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    // The cast to T is erased and does no check at runtime, so the original throwable is thrown
    // unchanged. The declared RuntimeException return type lets callers write throw
    // sneakyThrow(...).
    throw (T) thrown;
  }
}
