/*
 * Wraps a timestamp-server engine behind a component-style API. The constructor registers a
 * runtime key, loads a native library and builds the engine with preset defaults; after that,
 * getters and setters read and write engine fields directly. Operations such as start, timestamp
 * and the request reads first pass a one-time runtime license check, then delegate to the engine
 * and convert its OperationException into ObnoRixException. The engine calls back through the fire
 * methods, which turn each callback into an event object for the single registered listener and
 * copy any values it changes back into one-element arrays. The context is used only by the first
 * license check, to show a blocking notice dialog, and is dropped afterwards.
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

import app.signing.CertificateSpecList;
import app.signing.CertificateSpec;
import app.signing.TSPServerEvents;
import app.signing.ConnectionSettings;
import app.signing.LicenseChecker;
import app.signing.NetworkSettings;
import app.signing.OperationException;
import app.signing.ExternalCryptoData;
import app.signing.SslServerConfigurer;
import app.signing.SupercoreListener;
import app.signing.TimestampServer;
import app.signing.UserCollection;

/**
 * Acts as both the public facade and the engine's callback target: the constructor passes this
 * instance to TimestampServer, so the SupercoreListener and TSPServerEvents methods below run
 * whenever the engine raises an event.
 */
public class TSPServer implements Serializable, SupercoreListener, TSPServerEvents {
	private transient String licenseCache = null;
	/**
	 * Built once in the constructor and never replaced; every getter, setter and operation
	 * dereferences it without a null check, except dispose.
	 */
	private TimestampServer engine = null;
	/**
	 * Created just before the engine and handed to it; this class never synchronizes on it itself.
	 */
	private Object lock = null;
	/**
	 * Holds at most one listener; being transient, a deserialized instance fires no events until a
	 * listener is added again.
	 */
	private transient TSPServerEventListener eventListener = null;
	/**
	 * Starts false; the first gated operation whose license check returns sets it to true, after
	 * which the check is skipped for this instance.
	 */
	private boolean licenseChecked = false;
	private String licenseKey;
	/**
	 * Needed only for the notice dialog in checkLicense, whose finally block clears it after the
	 * first check, whether that check passed, showed the dialog or threw.
	 */
	private Context context;
	
	public TSPServer() {
		this(null,null);
	}
	
	public TSPServer(Context context) {
		this(context,null);
	}
	
	public TSPServer(String rtkey) {
		this(null, rtkey);
	}
	
	/**
	 * Order matters here: the runtime key is stored and handed to NeoOuterLayerEndpoint before the
	 * native library loads and the engine is built. A failure to load the library is swallowed,
	 * and so is an OperationException from engine setup. In the latter case engine stays null only
	 * if the TimestampServer constructor itself threw; otherwise it keeps whatever defaults were
	 * applied before the failing call.
	 */
	public TSPServer(Context context, String rtkey) {
		licenseKey = rtkey;
		this.context = context;
		NeoOuterLayerEndpoint.connectToSupercore();
		NeoOuterLayerEndpoint.setRtk(licenseKey);
		
		try {
			JNIExtractor.loadLib();
		} catch (Exception e) {
		}

		try {
			lock = new Object();
			engine = new TimestampServer(this, lock);
			// Defaults applied here include accuracy 0, request path "/" (what getEndpoint
			// returns), default port 80, port range 0 to 0, session timeout 360000, and an empty
			// policy and TSA name; getters return these until a setter changes them.
			engine.resetAccuracy(0L);
			engine.resetServerName("ObnoRix");
			engine.setAuthTypes(0);
			engine.resetPolicy("");
			engine.resetRequestPath("/");
			engine.initialize();
			engine.resetEndpoint("");
			engine.applyDefaultPort(80);
			engine.applyPortRangeFrom(0);
			engine.applyPortRangeTo(0);
			engine.applySessionTimeout(360000);
			engine.resetTsaName("");
			engine.setCommonName("obnorix");
		} catch (OperationException e) {
		}
	}
	
	/**
	 * Replaces any earlier listener rather than adding to a list; the fire methods read the field
	 * without taking this lock.
	 */
	public synchronized void addTSPServerEventListener(TSPServerEventListener sl) {
		eventListener = sl;
	}

	/**
	 * Clears the slot whatever sl is, so removing a listener that is not the current one still
	 * detaches the current one.
	 */
	public synchronized void removeTSPServerEventListener(TSPServerEventListener sl) {
		eventListener = null;
	}
	
	/**
	 * Validates the runtime key for this component. A RuntimeException is rethrown when there is
	 * no context for a dialog, or when its message contains "code: N" or "code: O"; any other
	 * failure shows the notice dialog and marks the license as checked, so the calling operation
	 * proceeds. Because finally drops the context, every later failing check on this instance
	 * rethrows. For example, a first failure that rethrows leaves licenseChecked false and context
	 * null, so the next gated call checks again and rethrows.
	 */
	private void checkLicense() {
		try {
			LicenseChecker.checkRuntimeKey(913, TSPServer.class, licenseKey);
		} catch (RuntimeException rex) {
			// Logged before the decision, so each failure is recorded whether or not it is
			// rethrown.
			Log.e("ObnoRix 2024", rex.getMessage());
			if (context == null || rex.getMessage().contains("code: N") || rex.getMessage().contains("code: O")) {
				throw rex;
			} else {
				showEvaluationDialog("ObnoRix 2024 (TSPServer component).\r\nThis application uses an evaluation version of the component. You may test it for a period of 30 days as specified in the Licensing Agreement.  Further use requires a license.  For more information, please visit www.vendor.example.");
				licenseChecked = true;
			}
		} finally {
			context = null;
		}
	}
	
	/**
	 * This is the same gate used by every engine operation in this class: run checkLicense once,
	 * mark it done, then hand the key to NeoOuterLayerEndpoint again before delegating. An
	 * exception from checkLicense escapes unwrapped, since only OperationException is converted,
	 * and leaves licenseChecked false.
	 */
	public void cleanup() throws ObnoRixException {
		try {
			if (!licenseChecked) {
				checkLicense();
				licenseChecked = true;
				NeoOuterLayerEndpoint.setRtk(licenseKey);
			}
			engine.cleanup();
		} catch (OperationException ex) {
			throw new ObnoRixException(ex);
		}
	}

	/**
	 * Passes the parameter string to the engine's applyConfig and returns its result, after the
	 * same license gate.
	 */
	public String config(String parameter) throws ObnoRixException {
		try {
			if (!licenseChecked) {
				checkLicense();
				licenseChecked = true;
				NeoOuterLayerEndpoint.setRtk(licenseKey);
			}
			return engine.applyConfig(parameter);
		} catch (OperationException ex) {
			throw new ObnoRixException(ex);
		}
	}

	/**
	 * Has no license gate, so finalize never triggers a check or a dialog; the null check covers
	 * an engine whose constructor threw.
	 */
	public void dispose() throws ObnoRixException {
		try {
			if (engine != null) {
				engine.releaseResources();
			}
		} catch (OperationException ex) {
			throw new ObnoRixException(ex);
		}
	}

	/**
	 * Forwards a named action and its parameter string to the engine's executeCommand and returns
	 * its reply.
	 */
	public String doAction(String actionID, String parameters) throws ObnoRixException {
		try {
			if (!licenseChecked) {
				checkLicense();
				licenseChecked = true;
				NeoOuterLayerEndpoint.setRtk(licenseKey);
			}
			return engine.executeCommand(actionID, parameters);
		} catch (OperationException ex) {
			throw new ObnoRixException(ex);
		}
	}

	/**
	 * Forwards the connection id and the abortive flag unchanged to the engine.
	 */
	public void dropClient(long connectionId, boolean abortive) throws ObnoRixException {
		try {
			if (!licenseChecked) {
				checkLicense();
				licenseChecked = true;
				NeoOuterLayerEndpoint.setRtk(licenseKey);
			}
			engine.dropClient(connectionId, abortive);
		} catch (OperationException ex) {
			throw new ObnoRixException(ex);
		}
	}

	/**
	 * super.finalize runs in finally, so it still runs when dispose throws; that exception then
	 * propagates out of finalize.
	 */
	@Override
	public void finalize() throws Throwable {
		try {
			dispose();
		} finally {
			super.finalize();
		}
	}

	public String getAbout() {
		return AboutPropertyEditor.getAboutText();
	}

	/**
	 * Getters and setters from here on read or write engine state directly and skip the license
	 * gate.
	 */
	public long getAccuracy() {
		return engine.accuracyMicros;
	}

	public String getAuthRealm() {
		return engine.authServer.getAuthRealm();
	}

	public int getAuthTypes() {
		return engine.getAuthTypes();
	}

	public int getBoundPort() {
		return engine.httpServer.getBoundPort();
	}

	public String getDefaultPolicy() {
		return engine.defaultPolicy;
	}

	/**
	 * Returns requestPath, the field the constructor set to "/", not the value passed to
	 * resetEndpoint.
	 */
	public String getEndpoint() {
		return engine.requestPath;
	}

	/**
	 * Returns a new wrapper on each call when the engine has crypto settings, or null otherwise;
	 * getPinnedClient, getSigningCertificate, getSocketSettings and getTLSSettings follow the same
	 * pattern.
	 */
	public ExternalCrypto getExternalCrypto() {
		ExternalCryptoData settings = engine.cryptoConfig;
		if (settings != null)
			return new ExternalCrypto(settings);
		return null;
	}

	public String getHost() {
		return engine.httpServer.getHost();
	}

	public TLSConnectionInfo getPinnedClient() {
		ConnectionSettings pinnedClient = engine.pinnedClient;
		if (pinnedClient != null)
			return new TLSConnectionInfo(pinnedClient);
		return null;
	}

	/**
	 * Wraps the pinned client's certificates with the flag true, while the signing and TLS server
	 * chains below pass false.
	 */
	public CertificateList getPinnedClientChain() {
		return new CertificateList(engine.pinnedClientCerts, true);
	}

	public int getPort() {
		return engine.httpServer.getPort();
	}

	public int getPortRangeFrom() {
		return engine.httpServer.getPortRangeFrom();
	}

	public int getPortRangeTo() {
		return engine.httpServer.getPortRangeTo();
	}

	/**
	 * Reads the request body of one connection as bytes; the engine receives an empty second
	 * argument here and in getRequestString.
	 */
	public byte[] getRequestBytes(long connectionId) throws ObnoRixException {
		try {
			if (!licenseChecked) {
				checkLicense();
				licenseChecked = true;
				NeoOuterLayerEndpoint.setRtk(licenseKey);
			}
			return engine.readRequestBytes(connectionId, "");
		} catch (OperationException ex) {
			throw new ObnoRixException(ex);
		}
	}

	public String getRequestHeader(long connectionId, String name) throws ObnoRixException {
		try {
			if (!licenseChecked) {
				checkLicense();
				licenseChecked = true;
				NeoOuterLayerEndpoint.setRtk(licenseKey);
			}
			return engine.readRequestHeader(connectionId, name);
		} catch (OperationException ex) {
			throw new ObnoRixException(ex);
		}
	}

	public String getRequestString(long connectionId) throws ObnoRixException {
		try {
			if (!licenseChecked) {
				checkLicense();
				licenseChecked = true;
				NeoOuterLayerEndpoint.setRtk(licenseKey);
			}
			return engine.readRequestString(connectionId, "");
		} catch (OperationException ex) {
			throw new ObnoRixException(ex);
		}
	}

	public String getRequestUsername(long connectionId) throws ObnoRixException {
		try {
			if (!licenseChecked) {
				checkLicense();
				licenseChecked = true;
				NeoOuterLayerEndpoint.setRtk(licenseKey);
			}
			return engine.readRequestUsername(connectionId);
		} catch (OperationException ex) {
			throw new ObnoRixException(ex);
		}
	}

	/**
	 * Returns the stored key when it is non-empty. Otherwise it asks LicenseChecker for a machine
	 * key, ignoring any exception, and forwards a non-null result to NeoOuterLayerEndpoint. A null
	 * key comes back as an empty string, so callers never receive null.
	 */
	public String getRuntimeLicense() {
		if (licenseKey != null && licenseKey.length() > 0) {
			return licenseKey;
		}
		try {
			// The one-element int array is required by checkMachineKey; its content is not read
			// here.
			licenseKey = LicenseChecker.checkMachineKey(913, TSPServer.class, new int[1]);
		} catch (Exception e) {
		}
		if (licenseKey != null) {
			NeoOuterLayerEndpoint.setRtk(licenseKey);
		}
		return licenseKey == null ? "" : licenseKey;
	}

	public int getSessionTimeout() {
		return engine.httpServer.getSessionTimeout();
	}

	public Certificate getSigningCertificate() {
		CertificateSpec spec = engine.signingCert;
		if (spec != null)
			return new Certificate(spec);
		return null;
	}

	public CertificateList getSigningChain() {
		return new CertificateList(engine.certStore, false);
	}

	public SocketSettings getSocketSettings() {
		NetworkSettings settings = engine.socketSettings;
		if (settings != null)
			return new SocketSettings(settings);
		return null;
	}

	public CertificateList getTLSServerChain() {
		return new CertificateList(engine.tlsServerCerts, false);
	}

	public TLSSettings getTLSSettings() {
		SslServerConfigurer config = engine.sslConfig;
		if (config != null)
			return new TLSSettings(config);
		return null;
	}

	public String getTSAName() {
		return engine.tsaName;
	}

	public UserAccountList getUsers() {
		return new UserAccountList(engine.users, false);
	}

	public String getWebsiteName() {
		return engine.httpServer.getCommonName();
	}
	
	public boolean isActive() {
		return engine.httpServer.getActive();
	}

	public boolean isFIPSMode() {
		return engine.fipsMode;
	}

	/**
	 * Returns the engine's client listing as a single string, after the license gate.
	 */
	public String listClients() throws ObnoRixException {
		try {
			if (!licenseChecked) {
				checkLicense();
				licenseChecked = true;
				NeoOuterLayerEndpoint.setRtk(licenseKey);
			}
			return engine.listClients();
		} catch (OperationException ex) {
			throw new ObnoRixException(ex);
		}
	}

	public void pinClient(long connectionId) throws ObnoRixException {
		try {
			if (!licenseChecked) {
				checkLicense();
				licenseChecked = true;
				NeoOuterLayerEndpoint.setRtk(licenseKey);
			}
			engine.pinClient(connectionId);
		} catch (OperationException ex) {
			throw new ObnoRixException(ex);
		}
	}

	/**
	 * Hands raw request bytes to the engine and returns its raw response; option is forwarded
	 * unchanged.
	 */
	public byte[] processGenericRequest(byte[] request, boolean option) throws ObnoRixException {
		try {
			if (!licenseChecked) {
				checkLicense();
				licenseChecked = true;
				NeoOuterLayerEndpoint.setRtk(licenseKey);
			}
			return engine.processGenericRequest(request, option);
		} catch (OperationException ex) {
			throw new ObnoRixException(ex);
		}
	}
	
	/**
	 * Declares ClassNotFoundException besides the wrapper type, though only OperationException is
	 * caught and converted here.
	 */
	public void reset() throws ClassNotFoundException, ObnoRixException {
		try {
			if (!licenseChecked) {
				checkLicense();
				licenseChecked = true;
				NeoOuterLayerEndpoint.setRtk(licenseKey);
			}
			engine.reset();
		} catch (OperationException ex) {
			throw new ObnoRixException(ex);
		}
	}

	/**
	 * Accepts and discards the value; the about text comes only from AboutPropertyEditor.
	 */
	public void setAbout(String value) {
	}

	/**
	 * Setters write straight into the engine with no validation and no license gate here; engine
	 * exceptions surface as ObnoRixException.
	 */
	public void setAccuracy(long accuracy) throws ObnoRixException {
		try {
			engine.accuracyMicros = accuracy;
		} catch (OperationException ex) {
			throw new ObnoRixException(ex);
		}
	}

	public void setAuthRealm(String realm) throws ObnoRixException {
		try {
			engine.authServer.setAuthRealm(realm);
		} catch (OperationException ex) {
			throw new ObnoRixException(ex);
		}
	}

	public void setAuthTypes(int authTypes) throws ObnoRixException {
		try {
			engine.setAuthTypes(authTypes);
		} catch (OperationException ex) {
			throw new ObnoRixException(ex);
		}
	}

	public void setDefaultPolicy(String value) throws ObnoRixException {
		try {
			engine.defaultPolicy = value;
		} catch (OperationException ex) {
			throw new ObnoRixException(ex);
		}
	}

	public void setEndpoint(String path) throws ObnoRixException {
		try {
			engine.requestPath = path;
		} catch (OperationException ex) {
			throw new ObnoRixException(ex);
		}
	}

	public void setFIPSMode(boolean fipsMode) throws ObnoRixException {
		try {
			engine.fipsMode = fipsMode;
		} catch (OperationException ex) {
			throw new ObnoRixException(ex);
		}
	}

	public void setHost(String host) throws ObnoRixException {
		try {
			engine.httpServer.setHost(host);
		} catch (OperationException ex) {
			throw new ObnoRixException(ex);
		}
	}

	public void setPort(int port) throws ObnoRixException {
		try {
			engine.httpServer.setPort(port);
		} catch (OperationException ex) {
			throw new ObnoRixException(ex);
		}
	}

	public void setPortRangeFrom(int portRangeFrom) throws ObnoRixException {
		try {
			engine.httpServer.setPortRangeFrom(portRangeFrom);
		} catch (OperationException ex) {
			throw new ObnoRixException(ex);
		}
	}

	public void setPortRangeTo(int portRangeTo) throws ObnoRixException {
		try {
			engine.httpServer.setPortRangeTo(portRangeTo);
		} catch (OperationException ex) {
			throw new ObnoRixException(ex);
		}
	}

	/**
	 * A null or empty key changes nothing. The value "-" acts as a reset: it first passes the
	 * non-empty branch, storing "-" and forwarding it, then the second branch sets the key to null
	 * and forwards an empty string, so getRuntimeLicense falls back to a machine key.
	 * licenseChecked is left as it is, so a new key triggers no new check once one has passed.
	 */
	public void setRuntimeLicense(String key) {
		if ((key != null) && (key.length() > 0)) {
			licenseKey = key;
			NeoOuterLayerEndpoint.setRtk(licenseKey);
		}

		if ("-".equals(key)) {
			licenseKey = null;
			NeoOuterLayerEndpoint.setRtk("");
		}
	}

	public void setSessionTimeout(int timeout) throws ObnoRixException {
		try {
			engine.httpServer.setSessionTimeout(timeout);
		} catch (OperationException ex) {
			throw new ObnoRixException(ex);
		}
	}

	/**
	 * Clears the current signing certificate first, so a null argument or a certificate without
	 * data leaves none set. Otherwise the caller's certificate is cloned into a fresh
	 * CertificateSpec, rather than the caller's spec being stored.
	 */
	public void setSigningCertificate(Certificate cert) throws ObnoRixException {
		try {
			CertificateSpec spec = null;
			if (cert != null)
				spec = cert.getData();
			engine.signingCert = null;
			if (spec != null) {
				engine.signingCert = new CertificateSpec();
				spec.certificate.clone(engine.signingCert.certificate, true);
			}
		} catch (OperationException ex) {
			throw new ObnoRixException(ex);
		}
	}

	/**
	 * Passing the engine's current or default store back in does nothing, which keeps copyFrom
	 * from copying the default store onto itself. Any other list is copied into defaultCertStore,
	 * which then becomes the active certStore; null empties the default store and leaves no active
	 * chain.
	 */
	public void setSigningChain(CertificateList certList) {
		CertificateSpecList store;
		if (certList != null) {
			store = (CertificateSpecList) certList.getStore();
		} else
			store = null;

		if ((store != engine.certStore) && (store != engine.defaultCertStore)) {
			if (store != null) {
				engine.defaultCertStore.copyFrom(store);
				engine.certStore = engine.defaultCertStore;
			} else {
				engine.defaultCertStore.clear();
				engine.defaultCertStore.clearElements();
				engine.certStore = null;
			}
		}
	}

	/**
	 * Unlike setSigningChain, the store (or null) goes straight to the engine's setTlsServerCerts,
	 * with no copy made here.
	 */
	public void setTLSServerChain(CertificateList certList) {
		CertificateSpecList store;
		if (certList != null) {
			store = (CertificateSpecList) certList.getStore();
		} else
			store = null;

		engine.setTlsServerCerts(store);
	}

	public void setTSAName(String value) throws ObnoRixException {
		try {
			engine.tsaName = value;
		} catch (OperationException ex) {
			throw new ObnoRixException(ex);
		}
	}

	/**
	 * The list's backing collection (or null) goes straight to the engine, as in
	 * setTLSServerChain.
	 */
	public void setUsers(UserAccountList userList) {
		UserCollection users;
		if (userList != null) {
			users = (UserCollection) userList.getList();
		} else
			users = null;

		engine.setUsers(users);
	}

	public void setWebsiteName(String name) throws ObnoRixException {
		try {
			engine.httpServer.setCommonName(name);
		} catch (OperationException ex) {
			throw new ObnoRixException(ex);
		}
	}

	public void start() throws ObnoRixException {
		try {
			if (!licenseChecked) {
				checkLicense();
				licenseChecked = true;
				NeoOuterLayerEndpoint.setRtk(licenseKey);
			}
			engine.startServer();
		} catch (OperationException ex) {
			throw new ObnoRixException(ex);
		}
	}

	/**
	 * Also gated, so calling stop on an instance that was never started still runs the license
	 * check once.
	 */
	public void stop() throws ObnoRixException {
		try {
			if (!licenseChecked) {
				checkLicense();
				licenseChecked = true;
				NeoOuterLayerEndpoint.setRtk(licenseKey);
			}
			engine.stop();
		} catch (OperationException ex) {
			throw new ObnoRixException(ex);
		}
	}

	/**
	 * The engine takes the nonce before the hash, unlike this method's parameter order;
	 * includeCert is forwarded unchanged.
	 */
	public byte[] timestamp(String hashAlgorithm, byte[] hashToSign, String nonce, boolean includeCert)
			throws ObnoRixException {
		try {
			if (!licenseChecked) {
				checkLicense();
				licenseChecked = true;
				NeoOuterLayerEndpoint.setRtk(licenseKey);
			}
			return engine.timestampData(hashAlgorithm, nonce, hashToSign, includeCert);
		} catch (OperationException ex) {
			throw new ObnoRixException(ex);
		}
	}

	/**
	 * Pattern for every fire method: do nothing without a listener, copy the engine's values into
	 * a new event and call the handler. On any Throwable, wrap it with a message naming the event
	 * and pass it to the listener's error handler and to engine.reportError. Values the handler
	 * may change travel in one-element arrays and are written back after the catch, so the engine
	 * sees the event's value even when the handler threw. For example, accept[0] true and a
	 * handler that sets e.accept false before throwing yields false.
	 */
	@Override
	public void fireAccept(String remoteAddress, int remotePort, boolean[] accept) {
		if (eventListener != null) {
			TSPServerAcceptEvent e = new TSPServerAcceptEvent(this);
			e.remoteAddress = remoteAddress;
			e.remotePort = remotePort;
			e.accept = accept[0];
			try {
				eventListener.accept(e);
			} catch (Throwable t) {
				OperationException ex = new OperationException(t,
						a_2.a(t, new StringBuilder("An unhandled error occurred in the Accept event handler: ")));
				TSPServerErrorEvent ee = new TSPServerErrorEvent(this);
				ee.errorCode = ex.code;
				ee.description = ex.getMessage();
				// If error itself throws here, the exception leaves this method and skips
				// reportError and the write-back.
				eventListener.error(ee);
				engine.reportError(ex);
			}
			accept[0] = e.accept;
		}
	}

	/**
	 * The username and password arrive unchanged on the event; allow[0] is written back as in
	 * fireAccept.
	 */
	@Override
	public void fireAuthAttempt(long connectionID, String HTTPMethod, String URI, String authMethod, String username,
			String password, boolean[] allow) {
		if (eventListener != null) {
			TSPServerAuthAttemptEvent e = new TSPServerAuthAttemptEvent(this);
			e.connectionID = connectionID;
			e.HTTPMethod = HTTPMethod;
			e.URI = URI;
			e.authMethod = authMethod;
			e.username = username;
			e.password = password;
			e.allow = allow[0];
			try {
				eventListener.authAttempt(e);
			} catch (Throwable t) {
				OperationException ex = new OperationException(t,
						a_2.a(t, new StringBuilder("An unhandled error occurred in the AuthAttempt event handler: ")));
				TSPServerErrorEvent ee = new TSPServerErrorEvent(this);
				ee.errorCode = ex.code;
				ee.description = ex.getMessage();
				eventListener.error(ee);
				engine.reportError(ex);
			}
			allow[0] = e.allow;
		}
	}

	/**
	 * There are no out-values here, so nothing is written back after the handler.
	 */
	@Override
	public void fireConnect(long connectionID, String remoteAddress, int remotePort) {
		if (eventListener != null) {
			TSPServerConnectEvent e = new TSPServerConnectEvent(this);
			e.connectionID = connectionID;
			e.remoteAddress = remoteAddress;
			e.remotePort = remotePort;
			try {
				eventListener.connect(e);
			} catch (Throwable t) {
				OperationException ex = new OperationException(t,
						a_2.a(t, new StringBuilder("An unhandled error occurred in the Connect event handler: ")));
				TSPServerErrorEvent ee = new TSPServerErrorEvent(this);
				ee.errorCode = ex.code;
				ee.description = ex.getMessage();
				eventListener.error(ee);
				engine.reportError(ex);
			}
		}
	}

	@Override
	public void fireDisconnect(long connectionID) {
		if (eventListener != null) {
			TSPServerDisconnectEvent e = new TSPServerDisconnectEvent(this);
			e.connectionID = connectionID;
			try {
				eventListener.disconnect(e);
			} catch (Throwable t) {
				OperationException ex = new OperationException(t,
						a_2.a(t, new StringBuilder("An unhandled error occurred in the Disconnect event handler: ")));
				TSPServerErrorEvent ee = new TSPServerErrorEvent(this);
				ee.errorCode = ex.code;
				ee.description = ex.getMessage();
				eventListener.error(ee);
				engine.reportError(ex);
			}
		}
	}

	/**
	 * A failing error handler is reported only to the engine and not passed to error again, so one
	 * failure cannot call the same handler repeatedly.
	 */
	@Override
	public void fireError(long connectionID, int errorCode, boolean fatal, boolean remote, String description) {
		if (eventListener != null) {
			TSPServerErrorEvent e = new TSPServerErrorEvent(this);
			e.connectionID = connectionID;
			e.errorCode = errorCode;
			e.fatal = fatal;
			e.remote = remote;
			e.description = description;
			try {
				eventListener.error(e);
			} catch (Throwable t) {
				OperationException ex = new OperationException(t,
						a_2.a(t, new StringBuilder("An unhandled error occurred in the Error event handler: ")));
				engine.reportError(ex);
			}
		}
	}

	/**
	 * opResult[0] seeds signedData and receives it back, so a handler that leaves it untouched
	 * returns the engine's original value.
	 */
	public void fireExternalSign(long connectionID, String operationId, String hashAlgorithm, String pars, String data,
			String[] opResult) {
		if (eventListener != null) {
			TSPServerExternalSignEvent e = new TSPServerExternalSignEvent(this);
			e.connectionID = connectionID;
			e.operationId = operationId;
			e.hashAlgorithm = hashAlgorithm;
			e.pars = pars;
			e.data = data;
			e.signedData = opResult[0];
			try {
				eventListener.externalSign(e);
			} catch (Throwable t) {
				OperationException ex = new OperationException(t,
						a_2.a(t, new StringBuilder("An unhandled error occurred in the ExternalSign event handler: ")));
				TSPServerErrorEvent ee = new TSPServerErrorEvent(this);
				ee.errorCode = ex.code;
				ee.description = ex.getMessage();
				eventListener.error(ee);
				engine.reportError(ex);
			}
			opResult[0] = e.signedData;
		}
	}

	@Override
	public void fireNotification(String eventID, String eventParam) {
		if (eventListener != null) {
			TSPServerNotificationEvent e = new TSPServerNotificationEvent(this);
			e.eventID = eventID;
			e.eventParam = eventParam;
			try {
				eventListener.notification(e);
			} catch (Throwable t) {
				OperationException ex = new OperationException(t,
						a_2.a(t, new StringBuilder("An unhandled error occurred in the Notification event handler: ")));
				TSPServerErrorEvent ee = new TSPServerErrorEvent(this);
				ee.errorCode = ex.code;
				ee.description = ex.getMessage();
				eventListener.error(ee);
				engine.reportError(ex);
			}
		}
	}

	/**
	 * obj is passed by reference and nothing is written back, so any effect the handler has goes
	 * through the object itself.
	 */
	@Override
	public void fireSupercoreIntercept(int opId, String id, Object obj) {
		if (eventListener != null) {
			TSPServerSupercoreInterceptEvent e = new TSPServerSupercoreInterceptEvent(this);
			e.opId = opId;
			e.id = id;
			e.obj = obj;
			try {
				eventListener.supercoreIntercept(e);
			} catch (Throwable t) {
				OperationException ex = new OperationException(t,
						a_2.a(t,
						new StringBuilder("An unhandled error occurred in the SupercoreIntercept event handler: ")));
				TSPServerErrorEvent ee = new TSPServerErrorEvent(this);
				ee.errorCode = ex.code;
				ee.description = ex.getMessage();
				eventListener.error(ee);
				engine.reportError(ex);
			}
		}
	}

	/**
	 * accept[0] seeds e.accept and receives it back, as in fireAccept.
	 */
	@Override
	public void fireTLSCertValidate(long connectionID, boolean[] accept) {
		if (eventListener != null) {
			TSPServerTLSCertValidateEvent e = new TSPServerTLSCertValidateEvent(this);
			e.connectionID = connectionID;
			e.accept = accept[0];
			try {
				eventListener.TLSCertValidate(e);
			} catch (Throwable t) {
				OperationException ex = new OperationException(t,
						a_2.a(t,
						new StringBuilder("An unhandled error occurred in the TLSCertValidate event handler: ")));
				TSPServerErrorEvent ee = new TSPServerErrorEvent(this);
				ee.errorCode = ex.code;
				ee.description = ex.getMessage();
				eventListener.error(ee);
				engine.reportError(ex);
			}
			accept[0] = e.accept;
		}
	}

	@Override
	public void fireTLSEstablished(long connectionID) {
		if (eventListener != null) {
			TSPServerTLSEstablishedEvent e = new TSPServerTLSEstablishedEvent(this);
			e.connectionID = connectionID;
			try {
				eventListener.TLSEstablished(e);
			} catch (Throwable t) {
				OperationException ex = new OperationException(t,
						a_2.a(t, new StringBuilder("An unhandled error occurred in the TLSEstablished event handler: ")));
				TSPServerErrorEvent ee = new TSPServerErrorEvent(this);
				ee.errorCode = ex.code;
				ee.description = ex.getMessage();
				eventListener.error(ee);
				engine.reportError(ex);
			}
		}
	}
	
	/**
	 * abort[0] goes into e.abort and comes back after the handler, even when it threw.
	 */
	public void fireTLSHandshake(long connectionID, String serverName, boolean[] abort) {
		if (eventListener != null) {
			TSPServerTLSHandshakeEvent e = new TSPServerTLSHandshakeEvent(this);
			e.connectionID = connectionID;
			e.serverName = serverName;
			e.abort = abort[0];
			try {
				eventListener.TLSHandshake(e);
			} catch (Throwable t) {
				OperationException ex = new OperationException(t,
						a_2.a(t, new StringBuilder("An unhandled error occurred in the TLSHandshake event handler: ")));
				TSPServerErrorEvent ee = new TSPServerErrorEvent(this);
				ee.errorCode = ex.code;
				ee.description = ex.getMessage();
				eventListener.error(ee);
				engine.reportError(ex);
			}
			abort[0] = e.abort;
		}
	}
	
	/**
	 * There are two out-values: both the key and the cipher suite for the identity are copied back
	 * after the call, even when the handler threw.
	 */
	public void fireTLSPSK(long connectionID, String identity, String[] PSKKey, String[] ciphersuite) {
		if (eventListener != null) {
			TSPServerTLSPSKEvent e = new TSPServerTLSPSKEvent(this);
			e.connectionID = connectionID;
			e.identity = identity;
			e.PSK = PSKKey[0];
			e.ciphersuite = ciphersuite[0];
			try {
				eventListener.TLSPSK(e);
			} catch (Throwable t) {
				OperationException ex = new OperationException(t,
						a_2.a(t, new StringBuilder("An unhandled error occurred in the TLSPSK event handler: ")));
				TSPServerErrorEvent ee = new TSPServerErrorEvent(this);
				ee.errorCode = ex.code;
				ee.description = ex.getMessage();
				eventListener.error(ee);
				engine.reportError(ex);
			}
			PSKKey[0] = e.PSK;
			ciphersuite[0] = e.ciphersuite; 
		}
	}

	@Override
	public void fireTLSShutdown(long connectionID) {
		if (eventListener != null) {
			TSPServerTLSShutdownEvent e = new TSPServerTLSShutdownEvent(this);
			e.connectionID = connectionID;
			try {
				eventListener.TLSShutdown(e);
			} catch (Throwable t) {
				OperationException ex = new OperationException(t,
						a_2.a(t, new StringBuilder("An unhandled error occurred in the TLSShutdown event handler: ")));
				TSPServerErrorEvent ee = new TSPServerErrorEvent(this);
				ee.errorCode = ex.code;
				ee.description = ex.getMessage();
				eventListener.error(ee);
				engine.reportError(ex);
			}
		}
	}

	/**
	 * time[0] and allow[0] seed e.time and e.accept and are copied back, so the handler can change
	 * both in one call.
	 */
	@Override
	public void fireTimestampRequest(long connectionId, String hashAlgorithm, byte[] messageImprint, String[] time,
			boolean[] allow) {
		if (eventListener != null) {
			TSPServerTimestampRequestEvent e = new TSPServerTimestampRequestEvent(this);
			e.connectionId = connectionId;
			e.hashAlgorithm = hashAlgorithm;
			e.messageImprint = messageImprint;
			e.time = time[0];
			e.accept = allow[0];
			try {
				eventListener.timestampRequest(e);
			} catch (Throwable t) {
				OperationException ex = new OperationException(t,
						a_2.a(t,
						new StringBuilder("An unhandled error occurred in the TimestampRequest event handler: ")));
				TSPServerErrorEvent ee = new TSPServerErrorEvent(this);
				ee.errorCode = ex.code;
				ee.description = ex.getMessage();
				eventListener.error(ee);
				engine.reportError(ex);
			}
			time[0] = e.time;
			allow[0] = e.accept;
		}
	}
	
	/**
	 * Shows a non-cancelable dialog with a single OK button. On a thread that already has a looper
	 * it shows the dialog and returns at once; otherwise it blocks in Looper.loop() until OK quits
	 * that looper.
	 */
	private void showEvaluationDialog(final String msg) {
		boolean PrepareLooper = false;
		// A thread without a looper gets its own one for the dialog
		if (Looper.myLooper() == null) {
			PrepareLooper = true;
			Looper.prepare();
		}
		
		final AlertDialog.Builder builder =
				new AlertDialog.Builder(context);

		// Created after Looper.prepare, so the no-argument Handler binds to this thread's looper;
		// on a thread without a looper it would throw.
		final Handler alertHandler = new Handler();

		// Final copy so the anonymous click listener can read the flag.
		final boolean fPrepareLooper = PrepareLooper;

		DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
		    @Override
		    public void onClick(DialogInterface dialog, int which) {
		        switch (which){
		        case DialogInterface.BUTTON_POSITIVE:
		        	if (fPrepareLooper) {
		        		// Quitting ends Looper.loop() below and lets checkLicense continue;
		        		// dismiss is not called on this path.
		        		Looper.myLooper().quit();
		        	} else {
		        		dialog.dismiss();
		        	}
		            break;
		        }
		    }
		};

		builder.setMessage(msg).setCancelable(false).setPositiveButton("OK", dialogClickListener);
		
		if (fPrepareLooper) {
			// Posted rather than shown directly, so show runs once the loop started on the next
			// line is processing messages.
			alertHandler.post(new Runnable() {
				@Override
				public void run() {
					builder.show();
				}
			});
			Looper.loop();
			Log.d("SSL", "Out of looper!");
		} else
			builder.show();
	}

}
