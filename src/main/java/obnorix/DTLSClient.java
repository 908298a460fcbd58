/*
 * Exposes a DTLS client as a public component by delegating to a DtlsClient engine built in the
 * constructor, with this object as its listener and a shared lock object. Property getters wrap
 * engine fields in public wrapper types, and setters unwrap a wrapper's store back into the engine
 * type. Each operation runs a one-time runtime license check guarded by licenseChecked, then calls
 * the engine and rethrows OperationException as ObnoRixException. Engine callbacks arrive through
 * the fire methods, which build an event, pass it to the single listener and copy any
 * handler-changed output back into the caller's one-element array.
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
import app.signing.CodeUtils;
import app.signing.ConnectionSettings;
import app.signing.CrlStore;
import app.signing.DtlsClient;
import app.signing.LicenseChecker;
import app.signing.NetworkSettings;
import app.signing.OcspResponseList;
import app.signing.OperationException;
import app.signing.ExternalCryptoData;
import app.signing.SslConfigBase;
import app.signing.SupercoreListener;
import app.signing.TlsClientListener;
import app.signing.ValueUtils;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.SSL.Client.TElSSLClient;
import obnorix.SSL.TElSSLClass;

/**
 * Wraps a DtlsClient engine for the public API. Every operation first runs the one-time license
 * check. Engine exceptions are rethrown as ObnoRixException, and engine callbacks are
 * turned into events for the single registered listener.
 */
public class DTLSClient implements Serializable, TlsClientListener, SupercoreListener {

	/**
	 * Connection settings
	 */

	public TLSConnectionInfo getConnectionInfo() {
		// Returns null while the engine has no connection info; otherwise a new wrapper is built
		// on every call.
		ConnectionSettings info = engine.connectionInfo;
		return info != null ? new TLSConnectionInfo(info) : null;
	}

	/**
	 * Connection settings
	 */

	public SocketSettings getSocketSettings() {
		// Same null-to-null mapping as the connection info getter, with a fresh wrapper each call.
		NetworkSettings settings = engine.socketSettings;
		return settings != null ? new SocketSettings(settings) : null;
	}

	/**
	 * Connection settings
	 */

	public TLSSettings getTLSSettings() {
		SslConfigBase settings = engine.tlsSettings;
		return settings != null ? new TLSSettings(settings) : null;
	}

	/**
	 * Connection information
	 */

	public String getOutputString() {
		// Converts the engine's last read buffer to a string through SBUtils; getOutputBytes
		// returns SBBufferUtils.cloneArray of the same buffer.
		return SBUtils.stringOfBytes(engine.lastRead);
	}

	/**
	 * Connection information
	 */

	public byte[] getOutputBytes() {
		return SBBufferUtils.cloneArray(engine.lastRead);
	}

	/**
	 * Chains and root certificates
	 */

	public CertificateList getKnownCertificates() {
		// Built with false as the second wrapper argument, whereas getTLSServerChain passes true.
		return new CertificateList(engine.knownCertificates, false);
	}

	/**
	 * Chains and root certificates
	 */

	public void setKnownCertificates(CertificateList knownCertificates) {
		// A null list passes null to the engine; otherwise the wrapper's store is cast to
		// CertificateSpecList, so a wrapper backed by another store type fails with
		// ClassCastException.
		engine.setKnownCertificates(knownCertificates != null ? (CertificateSpecList)knownCertificates.getStore() : null);
	}

	/**
	 * Chains and root certificates
	 */

	public CertificateList getTrustedCertificates() {
		return new CertificateList(engine.trustedCertificates, false);
	}

	/**
	 * Chains and root certificates
	 */

	public void setTrustedCertificates(CertificateList trustedCertificates) {
		engine.setTrustedCertificates(trustedCertificates != null ? (CertificateSpecList)trustedCertificates.getStore() : null);
	}

	/**
	 * Chains and root certificates
	 */

	public CertificateList getBlockedCertificates() {
		return new CertificateList(engine.blockedCertificates, false);
	}

	/**
	 * Chains and root certificates
	 */

	public void setBlockedCertificates(CertificateList blockedCertificates) {
		engine.setBlockedCertificates(blockedCertificates != null ? (CertificateSpecList)blockedCertificates.getStore() : null);
	}

	/**
	 * List of CRLs
	 */

	public CRLList getKnownCRLs() {
		return new CRLList(engine.knownCrls, false);
	}

	/**
	 * List of CRLs
	 */

	public void setKnownCRLs(CRLList crls) {
		// Unwraps through getBackingList and casts to CrlStore; null passes through as null.
		engine.setKnownCRLs(crls != null ? (CrlStore)crls.getBackingList() : null);
	}

	/**
	 * List of OCSPs
	 */

	public OCSPResponseList getKnownOCSPs() {
		return new OCSPResponseList(engine.knownOcsps, false);
	}

	/**
	 * List of OCSPs
	 */

	public void setKnownOCSPs(OCSPResponseList ocsps) {
		// Unwraps through getList and casts to OcspResponseList; null passes through as null.
		engine.setKnownOCSPs(ocsps != null ? (OcspResponseList)ocsps.getList() : null);
	}

	/**
	 * Connection information
	 */

	public boolean isConnected() {
		// A missing engine TLS object counts as not connected instead of throwing.
		TElSSLClass client = engine.dtlsClient;
		return client == null ? false : client.getActive();
	}

	/**
	 * Additional options
	 */

	public boolean isFIPSMode() {
		return engine.fipsMode;
	}

	/**
	 * Additional options
	 */

	public void setFIPSMode(boolean FIPSMode) throws ObnoRixException {
		try {
			engine.fipsMode = FIPSMode;
		}
		catch (OperationException e) {
			throw new ObnoRixException(e);
		}
	}

	/**
	 * Additional options
	 */

	public CertificateList getTLSClientChain() {
		return new CertificateList(engine.tlsClientChain, false);
	}

	/**
	 * Additional options
	 */

	public void setTLSClientChain(CertificateList tlsClientChain) {
		engine.setTLSClientChain(tlsClientChain != null ? (CertificateSpecList)tlsClientChain.getStore() : null);
	}

	/**
	 * Connection information
	 */

	public CertificateList getTLSServerChain() {
		// Passes true as the second wrapper argument, unlike the other certificate list getters.
		return new CertificateList(engine.tlsServerChain, true);
	}

	/**
	 * Additional options
	 */

	public ExternalCrypto getExternalCrypto() {
		ExternalCryptoData crypto = engine.externalCrypto;
		// A null engine value maps to null; otherwise a new wrapper is returned.
		return crypto != null ? new ExternalCrypto(crypto) : null;
	}

	/* Private members go here */
	private DtlsClient engine;
	/**
	 * Holds at most one listener. It is transient, so it is not serialized with the component, and
	 * every fire method checks it for null before building an event.
	 */
	private transient DTLSClientEventListener eventListener;
	/**
	 * Created in the constructor and handed to the engine, so both use the same monitor object.
	 */
	private Object lock;
	/**
	 * Becomes true after the first passing license check and also after an evaluation notice is
	 * shown, so later operations skip checkLicense.
	 */
	private boolean licenseChecked = false;
	/**
	 * Null or empty means no key was supplied, and getRuntimeLicense then asks LicenseChecker for
	 * a machine key.
	 */
	private String runtimeLicense;
	/**
	 * Only used to show the evaluation dialog. checkLicense clears it in its finally block, so any
	 * later check runs without a context and cannot show the dialog again.
	 */
	private Context context;

	/* Constructor */
	public DTLSClient() {
		// Delegates with no context and no key, so a failed license check throws instead of
		// showing a dialog.
		this(null, null);
	}
	private void showEvaluationMessage(final String message) {
		// A thread without a Looper cannot create the Handler below, so one is prepared;
		// Looper.loop later blocks this thread until the looper quits.
		Looper looper = Looper.myLooper();
		boolean shouldQuit = looper == null;
		if (shouldQuit)
			Looper.prepare();

		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		// Bound to the current thread's looper, which exists here because of the prepare call
		// above.
		final Handler handler = new Handler();
		final AlertDialog.Builder builderFinal = builder;
		// The OK button's listener does nothing, so pressing it only dismisses the dialog.
		DialogInterface.OnClickListener onClickListener1 = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
			}
		};
		builder.setMessage(message).setCancelable(false).setPositiveButton("OK", onClickListener1);
		// On a thread that had no looper, showing the dialog is posted so it runs inside the loop
		// started next; the log line runs only after that loop exits.
		if (shouldQuit) {
			Runnable runnable = new Runnable() {
				public void run() {
					builderFinal.show();
				}
			};
			handler.post(runnable);
			Looper.loop();
			Log.d("SSL", "Out of looper!");
		} else {
			// A thread that already has a looper shows the dialog directly without blocking.
			builderFinal.show();
		}
	}
	private void checkLicense() {
		try {
			// A failing key check surfaces as a RuntimeException.
			LicenseChecker.checkRuntimeKey(860, DTLSClient.class, runtimeLicense);
		} catch (RuntimeException ex) {
			Log.e("ObnoRix 2024", ex.getMessage());
			// The exception is replaced by an evaluation notice only when a context exists and the
			// message contains neither code marker; the check is then marked done and the
			// operation continues. Every other failure is rethrown to the caller.
			if (context != null
					&& !ex.getMessage().contains("code: N")
					&& !ex.getMessage().contains("code: O")) {
				showEvaluationMessage("ObnoRix 2024 (DTLSClient component).\r\nThis application uses an evaluation version of the component. You may test it for a period of 30 days as specified in the Licensing Agreement.  Further use requires a license.  For more information, please visit www.vendor.example.");
				licenseChecked = true;
				return;
			}
			throw ex;
		}
		finally {
			// Runs on success, notice and rethrow alike, dropping the context reference after the
			// first check.
			context = null;
		}
	}
	/**
	 * Returns a cached non-empty key first. Otherwise it tries a machine key, ignoring any
	 * failure, and pushes a found key to the endpoint. Example: with no key and a failing machine
	 * check, runtimeLicense stays null and the method returns an empty string.
	 */
	public String getRuntimeLicense() {
		if (runtimeLicense != null && runtimeLicense.length() > 0)
			return runtimeLicense;
		try {
			// The int[1] array is created inline and not kept, so any value written into it is not
			// read here.
			runtimeLicense = LicenseChecker.checkMachineKey(860, DTLSClient.class, new int[1]);
		}
		catch (Exception ex) {
		}
		if (runtimeLicense != null) {
			NeoOuterLayerEndpoint.setRtk(runtimeLicense);
		}
		return runtimeLicense == null ? "" : runtimeLicense;
	}

	/**
	 * A non-empty value is stored and pushed to the endpoint. The string "-" passes that branch
	 * first and is then cleared by the next one, leaving the key null and the endpoint set to
	 * empty. Null or empty input changes nothing.
	 */
	public void setRuntimeLicense(String value) {
		if (value != null && value.length() > 0) {
			runtimeLicense = value;
			NeoOuterLayerEndpoint.setRtk(runtimeLicense);
		}
		if ("-".equals(value)) {
			runtimeLicense = null;
			NeoOuterLayerEndpoint.setRtk("");
		}
	}

	public String getAbout() {
		// The text comes from AboutPropertyEditor, not from any field of this instance.
		return AboutPropertyEditor.getAboutText();
	}

	public void setAbout(String value) {
	}

	/* Private members go here */
	private transient String cachedKey = null;

	/**
	 * Fires the Error event.
	 * 
	 */
	@Override
	public void fireError(int errorCode, boolean fatal, boolean remote, String message) {
		// Unlike the other fire methods, a failing handler here is reported only to the engine and
		// not re-sent as an Error event, so an error handler is not called again for its own
		// failure.
		if (this.eventListener != null) {
			DTLSClientErrorEvent e = new DTLSClientErrorEvent(this);
			e.errorCode = errorCode;
			e.fatal = fatal;
			e.remote = remote;
			e.description = message;
			try {
				this.eventListener.error(e);
			}
			catch (Throwable ex) {
				OperationException ee = new OperationException(ex,
						a_2.a(ex, new StringBuilder("An unhandled error occurred in the Error event handler: ")));
				engine.reportError(ee);
			}
		}
	}

	/**
	 * Fires once for each cryptographic operation performed by the control.
	 * 
	 */
	@Override
	public void fireExternalSign(String operationId, String hashAlgorithm, String pars, String data, String[] signature) {
		// Nothing is built or copied back without a listener, so signature[0] keeps whatever the
		// engine put in it.
		if (this.eventListener != null) {
			DTLSClientExternalSignEvent e = new DTLSClientExternalSignEvent(this);
			e.operationId = operationId;
			e.hashAlgorithm = hashAlgorithm;
			e.pars = pars;
			e.data = data;
			// Only signature[0] is read; the one-element array carries the value in and the
			// handler's signed data back out.
			e.signedData = signature[0];
			try {
				this.eventListener.externalSign(e);
			}
			catch (Throwable ex) {
				OperationException ee = new OperationException(ex,
						a_2.a(ex, new StringBuilder("An unhandled error occurred in the ExternalSign event handler: ")));
				DTLSClientErrorEvent errorEvent = new DTLSClientErrorEvent(this);
				errorEvent.errorCode = ee.errorCode;
				errorEvent.description = ee.getMessage();
				// A failing handler is reported twice, first to the listener's error method as a
				// new Error event and then to the engine; an exception thrown by error itself
				// leaves this method before reportError runs.
				this.eventListener.error(errorEvent);
				engine.reportError(ee);
			}
			// Copied back even after a handler failure, so the engine gets whatever signedData
			// held at that point, which may still be the incoming value.
			signature[0] = e.signedData;
		}
	}

	/**
	 * Fires the Notification event.
	 * 
	 */
	@Override
	public void fireNotification(String eventID, String eventParam) {
		if (this.eventListener != null) {
			DTLSClientNotificationEvent e = new DTLSClientNotificationEvent(this);
			e.eventID = eventID;
			e.eventParam = eventParam;
			try {
				this.eventListener.notification(e);
			}
			catch (Throwable ex) {
				OperationException ee = new OperationException(ex,
						a_2.a(ex, new StringBuilder("An unhandled error occurred in the Notification event handler: ")));
				DTLSClientErrorEvent errorEvent = new DTLSClientErrorEvent(this);
				errorEvent.errorCode = ee.errorCode;
				errorEvent.description = ee.getMessage();
				this.eventListener.error(errorEvent);
				engine.reportError(ee);
			}
		}
	}

	/**
	 * Fires for each intercept call issued by Supercore during the control's operation.
	 * 
	 */
	@Override
	public void fireSupercoreIntercept(int opId, String id, Object obj) {
		if (this.eventListener != null) {
			DTLSClientSupercoreInterceptEvent e = new DTLSClientSupercoreInterceptEvent(this);
			e.opId = opId;
			e.id = id;
			// The object is passed on as the same reference the engine supplied.
			e.obj = obj;
			try {
				this.eventListener.supercoreIntercept(e);
			}
			catch (Throwable ex) {
				OperationException ee = new OperationException(ex,
						a_2.a(ex, new StringBuilder("An unhandled error occurred in the SupercoreIntercept event handler: ")));
				DTLSClientErrorEvent errorEvent = new DTLSClientErrorEvent(this);
				errorEvent.errorCode = ee.errorCode;
				errorEvent.description = ee.getMessage();
				this.eventListener.error(errorEvent);
				engine.reportError(ee);
			}
		}
	}

	/**
	 * Fires when the client wants to query the certificate to use for authentication from the application.
	 * 
	 */
	@Override
	public void fireTLSCertNeeded(String serverHost, String caDistinguishedNames) {
		if (this.eventListener != null) {
			DTLSClientTLSCertNeededEvent e = new DTLSClientTLSCertNeededEvent(this);
			e.host = serverHost;
			e.CANames = caDistinguishedNames;
			try {
				this.eventListener.TLSCertNeeded(e);
			}
			catch (Throwable ex) {
				OperationException ee = new OperationException(ex,
						a_2.a(ex, new StringBuilder("An unhandled error occurred in the TLSCertNeeded event handler: ")));
				DTLSClientErrorEvent errorEvent = new DTLSClientErrorEvent(this);
				errorEvent.errorCode = ee.errorCode;
				errorEvent.description = ee.getMessage();
				this.eventListener.error(errorEvent);
				engine.reportError(ee);
			}
		}
	}

	/**
	 * Fires when the control needs to verify the server certificate.
	 * 
	 */
	@Override
	public void fireTLSCertValidate(String serverHost, String serverIP, boolean[] accept) {
		if (this.eventListener != null) {
			DTLSClientTLSCertValidateEvent e = new DTLSClientTLSCertValidateEvent(this);
			e.serverHost = serverHost;
			e.serverIP = serverIP;
			// The incoming accept value seeds the event, so a handler that leaves it untouched
			// keeps the engine's default.
			e.accept = accept[0];
			try {
				this.eventListener.TLSCertValidate(e);
			}
			catch (Throwable ex) {
				OperationException ee = new OperationException(ex,
						a_2.a(ex, new StringBuilder("An unhandled error occurred in the TLSCertValidate event handler: ")));
				DTLSClientErrorEvent errorEvent = new DTLSClientErrorEvent(this);
				errorEvent.errorCode = ee.errorCode;
				errorEvent.description = ee.getMessage();
				this.eventListener.error(errorEvent);
				engine.reportError(ee);
			}
			// Written back even after a handler failure, keeping the incoming value unless the
			// handler changed it before throwing.
			accept[0] = e.accept;
		}
	}

	/**
	 * Fires the TLSEstablished event.
	 * 
	 */
	@Override
	public void fireTLSEstablished(String host, String version, String ciphersuite, byte[] connectionId, boolean[] abort) {
		if (this.eventListener != null) {
			DTLSClientTLSEstablishedEvent e = new DTLSClientTLSEstablishedEvent(this);
			e.host = host;
			e.version = version;
			e.ciphersuite = ciphersuite;
			e.connectionId = connectionId;
			// The abort flag is seeded from the array and is also written back if the handler
			// throws.
			e.abort = abort[0];
			try {
				this.eventListener.TLSEstablished(e);
			}
			catch (Throwable ex) {
				OperationException ee = new OperationException(ex,
						a_2.a(ex, new StringBuilder("An unhandled error occurred in the TLSEstablished event handler: ")));
				DTLSClientErrorEvent errorEvent = new DTLSClientErrorEvent(this);
				errorEvent.errorCode = ee.errorCode;
				errorEvent.description = ee.getMessage();
				this.eventListener.error(errorEvent);
				engine.reportError(ee);
			}
			abort[0] = e.abort;
		}
	}

	/**
	 * Fires the TLSHandshake event.
	 * 
	 */
	@Override
	public void fireTLSHandshake(String host, boolean[] abort) {
		if (this.eventListener != null) {
			DTLSClientTLSHandshakeEvent e = new DTLSClientTLSHandshakeEvent(this);
			e.host = host;
			// Same in-and-out pattern through abort[0] as fireTLSEstablished.
			e.abort = abort[0];
			try {
				this.eventListener.TLSHandshake(e);
			}
			catch (Throwable ex) {
				OperationException ee = new OperationException(ex,
						a_2.a(ex, new StringBuilder("An unhandled error occurred in the TLSHandshake event handler: ")));
				DTLSClientErrorEvent errorEvent = new DTLSClientErrorEvent(this);
				errorEvent.errorCode = ee.errorCode;
				errorEvent.description = ee.getMessage();
				this.eventListener.error(errorEvent);
				engine.reportError(ee);
			}
			abort[0] = e.abort;
		}
	}

	/**
	 * Provides information about PSK key negotiation parameters.
	 * 
	 */
	@Override
	public void fireTLSPSK(String host, String hint) {
		if (this.eventListener != null) {
			DTLSClientTLSPSKEvent e = new DTLSClientTLSPSKEvent(this);
			e.host = host;
			// No field is copied back after the call; this event only reports the host and hint.
			e.hint = hint;
			try {
				this.eventListener.TLSPSK(e);
			}
			catch (Throwable ex) {
				OperationException ee = new OperationException(ex,
						a_2.a(ex, new StringBuilder("An unhandled error occurred in the TLSPSK event handler: ")));
				DTLSClientErrorEvent errorEvent = new DTLSClientErrorEvent(this);
				errorEvent.errorCode = ee.errorCode;
				errorEvent.description = ee.getMessage();
				this.eventListener.error(errorEvent);
				engine.reportError(ee);
			}
		}
	}

	/**
	 * Fires the TLSShutdown event.
	 * 
	 */
	@Override
	public void fireTLSShutdown(String host) {
		if (this.eventListener != null) {
			DTLSClientTLSShutdownEvent e = new DTLSClientTLSShutdownEvent(this);
			e.host = host;
			try {
				this.eventListener.TLSShutdown(e);
			}
			catch (Throwable ex) {
				OperationException ee = new OperationException(ex,
						a_2.a(ex, new StringBuilder("An unhandled error occurred in the TLSShutdown event handler: ")));
				DTLSClientErrorEvent errorEvent = new DTLSClientErrorEvent(this);
				errorEvent.errorCode = ee.errorCode;
				errorEvent.description = ee.getMessage();
				this.eventListener.error(errorEvent);
				engine.reportError(ee);
			}
		}
	}


	public DTLSClient(Context context) {
		this(context, null);
	}
	public DTLSClient(String runtimeLicense) {
		this(null, runtimeLicense);
	}
	public DTLSClient(Context context, final String runtimeLicense) {
		// The key is stored as given, null included, and pushed to the endpoint before the engine
		// exists.
		this.runtimeLicense = runtimeLicense;
		this.context = context;
		// Runs before the native library load and engine creation.
		NeoOuterLayerEndpoint.connectToSupercore();
		NeoOuterLayerEndpoint.setRtk(runtimeLicense);
		try {
			// Exceptions from loading the native library are caught, and construction goes on.
			JNIExtractor.loadLib();
		} 
		catch (Exception e) {
		}
		try {
			lock = new Object();
			// The engine gets this object as its listener, so its callbacks reach the fire
			// methods. If initialize throws OperationException, engine is still assigned; if the
			// engine constructor throws it, engine stays null.
			engine = new DtlsClient(this, lock);
			engine.initialize();
		}
		catch (OperationException ee) {
		}
	}

	/* Event processing */
	/**
	 * Adds the event listener.
	 * 
	 */
	public synchronized void addDTLSClientEventListener(DTLSClientEventListener listener) {
		// Replaces any earlier listener; only one is kept.
		this.eventListener = listener;
	}

	/**
	 * Removes the event listener.
	 * 
	 */
	public synchronized void removeDTLSClientEventListener(DTLSClientEventListener listener) {
		this.eventListener = (null);
	}

	/**
	 * Sets or retrieves a configuration setting.
	 * 
	 */
	public String config(String configurationString) throws ObnoRixException {
		try {
			// License gate shared by every operation: it runs checkLicense once, marks it done and
			// pushes the current key to the endpoint. A RuntimeException from checkLicense is not
			// caught by the OperationException handler, so it reaches the caller unwrapped and
			// licenseChecked stays false for the next call.
			if (!this.licenseChecked) {
				this.checkLicense();
				this.licenseChecked = true;
				NeoOuterLayerEndpoint.setRtk(runtimeLicense);
			}
			// The engine's result string is returned unchanged.
			String ret = engine.config(configurationString);
			return ret;
		}
		catch (OperationException ee) {
			throw new ObnoRixException(ee);
		}
	}

	/**
	 * Performs an additional action.
	 * 
	 */
	public String doAction(String actionID, String actionParams) throws ObnoRixException {
		try {
			if (!this.licenseChecked) {
				this.checkLicense();
				this.licenseChecked = true;
				NeoOuterLayerEndpoint.setRtk(runtimeLicense);
			}
			String ret = engine.doAction(actionID, actionParams);
			return ret;
		}
		catch (OperationException ee) {
			throw new ObnoRixException(ee);
		}
	}

	/**
	 * Connects to the given host and port.
	 * 
	 */
	public void connect(String host, int port) throws ObnoRixException {
		try {
			if (!this.licenseChecked) {
				this.checkLicense();
				this.licenseChecked = true;
				NeoOuterLayerEndpoint.setRtk(runtimeLicense);
			}
			engine.connect(host, port);
		}
		catch (OperationException ee) {
			throw new ObnoRixException(ee);
		}
	}

	/**
	 * Closes the connection.
	 * 
	 */
	public void disconnect() throws ObnoRixException {
		try {
			if (!this.licenseChecked) {
				this.checkLicense();
				this.licenseChecked = true;
				NeoOuterLayerEndpoint.setRtk(runtimeLicense);
			}
			// disconnect maps to the engine's shutdown call.
			engine.shutdown();
		}
		catch (OperationException ee) {
			throw new ObnoRixException(ee);
		}
	}

	/**
	 * Performs any necessary cleanup.
	 * 
	 */
	public void dispose() throws ObnoRixException {
		try {
			if (engine != null) {
			}
		}
		catch (OperationException ee) {
			throw new ObnoRixException(ee);
		}
	}

	@Override
	public void finalize() throws Throwable {
		try {
			// Runs dispose when the object is finalized and still calls the superclass finalizer
			// if dispose throws.
			this.dispose();
		}
		finally {
			super.finalize();
		}
	}

	/**
	 * Exports key material derived from the current TLS session.
	 * 
	 */
	public byte[] exportKeyMaterial(String label, byte[] context, int keyMaterialSize) throws ObnoRixException {
		try {
			if (!this.licenseChecked) {
				this.checkLicense();
				this.licenseChecked = true;
				NeoOuterLayerEndpoint.setRtk(runtimeLicense);
			}
			// The label is encoded as UTF-8 bytes. The exported bytes are returned.
			return engine.dtlsClient.generateExporter(SBStrUtils.strToUTF8(label), context, keyMaterialSize);
		}
		catch (OperationException ee) {
			throw new ObnoRixException(ee);
		}
	}

	/**
	 * Feeds the given data to the TLS layer until it stops consuming it.
	 * 
	 */
	public void processPlainData(byte[] data) throws ObnoRixException {
		try {
			if (!this.licenseChecked) {
				this.checkLicense();
				this.licenseChecked = true;
				NeoOuterLayerEndpoint.setRtk(runtimeLicense);
			}
			// Example: with 10 input bytes, if the first dataAvailable call consumes 4, plainInput
			// drops to 6 and the loop repeats; if the next call leaves it at 6, the loop ends and
			// the remaining bytes are discarded.
			DtlsClient dtls = engine;
			// The engine's pending buffer is set to ValueUtils.copyBytes of the input;
			// dataAvailable works on that field, and the loop watches its length.
			dtls.plainInput = ValueUtils.copyBytes(data);
			int lengthBefore;
			byte[] pending;
			do {
				pending = dtls.plainInput;
				// Empty or fully consumed input returns at once without resetting the buffer.
				if (pending == null || pending.length <= 0) {
					return;
				}
				TElSSLClient client = dtls.dtlsClient;
				// Without an engine TLS object nothing can consume the data, so the bytes stay
				// pending.
				if (client == null) {
					return;
				}
				// The length before the call is compared with the length after it to detect
				// progress.
				lengthBefore = pending != null ? pending.length : 0;
				client.dataAvailable();
				pending = dtls.plainInput;
			} while ((pending != null ? pending.length : 0) != lengthBefore);
			// nothing more was consumed, drop the rest
			dtls.plainInput = ValueUtils.setLength(0, (byte[]) null);
		}
		catch (OperationException ee) {
			throw new ObnoRixException(ee);
		}
	}

	/**
	 * Reads all data from the connection.
	 * 
	 */
	public void receiveAllData(int timeout) throws ObnoRixException {
		try {
			if (!this.licenseChecked) {
				this.checkLicense();
				this.licenseChecked = true;
				NeoOuterLayerEndpoint.setRtk(runtimeLicense);
			}
			// Passes true to read all data; receiveData passes false to read only what is
			// available.
			engine.readData(timeout, true);
		}
		catch (OperationException ee) {
			throw new ObnoRixException(ee);
		}
	}

	/**
	 * Reads available data from the connection.
	 * 
	 */
	public void receiveData(int timeout) throws ObnoRixException {
		try {
			if (!this.licenseChecked) {
				this.checkLicense();
				this.licenseChecked = true;
				NeoOuterLayerEndpoint.setRtk(runtimeLicense);
			}
			engine.readData(timeout, false);
		}
		catch (OperationException ee) {
			throw new ObnoRixException(ee);
		}
	}

	/**
	 * Reads plaintext data from the connection.
	 * 
	 */
	public void receivePlainData(int timeout, boolean allDataCount) throws ObnoRixException {
		try {
			if (!this.licenseChecked) {
				this.checkLicense();
				this.licenseChecked = true;
				NeoOuterLayerEndpoint.setRtk(runtimeLicense);
			}
			// The caller's timeout and allDataCount flag are passed to the engine unchanged.
			engine.readPlainData(timeout, allDataCount);
		}
		catch (OperationException ee) {
			throw new ObnoRixException(ee);
		}
	}

	/**
	 * Resets the component to its initial state.
	 * 
	 */
	public void reset() throws ClassNotFoundException, ObnoRixException {
		try {
			if (!this.licenseChecked) {
				this.checkLicense();
				this.licenseChecked = true;
				NeoOuterLayerEndpoint.setRtk(runtimeLicense);
			}
			engine.reset();
		}
		catch (OperationException ee) {
			throw new ObnoRixException(ee);
		}
	}

	/**
	 * Sends data over the TLS connection.
	 * 
	 */
	public void sendData(byte[] data) {
		try {
			try {
				if (!this.licenseChecked) {
					this.checkLicense();
					this.licenseChecked = true;
					NeoOuterLayerEndpoint.setRtk(runtimeLicense);
				}
				{
					DtlsClient dtls = engine;
					// Checks null before getActive, so an unconnected client raises the
					// not-connected error instead of a NullPointerException.
					if ((dtls.dtlsClient == null)||(dtls.dtlsClient.getActive() == false)) {
						ValueUtils.throwHexError(0x00100003, "The client is not connected");
					}
					try {
						// A null array is sent with length zero.
						dtls.dtlsClient.sendData(data, 0, (data != null) ? data.length : 0);
					}
					catch (Exception ex) {
						// Rethrows the send failure with a message; the outer catch turns an
						// OperationException into ObnoRixException.
						CodeUtils.throwWithMessage(ex, "Failed to send data");
					}
				}
			}
			catch (OperationException ee) {
				throw new ObnoRixException(ee);
			}
		}
		catch (Throwable thrown) {
			// Lets a checked ObnoRixException leave a method that declares no checked exceptions.
			throw sneakyThrow(thrown);
		}
	}

	/**
	 * Sends a KeepAlive message to the server.
	 * 
	 */
	public void sendKeepAlive() {
		try {
			try {
				if (!this.licenseChecked) {
					this.checkLicense();
					this.licenseChecked = true;
					NeoOuterLayerEndpoint.setRtk(runtimeLicense);
				}
				{
					DtlsClient dtls = engine;
					if ((dtls.dtlsClient == null)||(dtls.dtlsClient.getActive() == false)) {
						ValueUtils.throwHexError(0x00100003, "The client is not connected");
					}
					try {
						// Same connection check and error path as sendData, with only the message
						// text differing.
						dtls.dtlsClient.sendKeepAlive();
					}
					catch (Exception ex) {
						CodeUtils.throwWithMessage(ex, "Operation failed");
					}
				}
			}
			catch (OperationException ee) {
				throw new ObnoRixException(ee);
			}
		}
		catch (Throwable thrown) {
			throw sneakyThrow(thrown);
		}
	}

	/**
	 * Sends plain data over the connection.
	 * 
	 */
	public void sendPlainData(byte[] data) {
		try {
			try {
				if (!this.licenseChecked) {
					this.checkLicense();
					this.licenseChecked = true;
					NeoOuterLayerEndpoint.setRtk(runtimeLicense);
				}
				{
					DtlsClient dtls = engine;
					if ((dtls.dtlsClient == null)||(dtls.dtlsClient.getActive() == false)) {
						ValueUtils.throwHexError(0x00100003, "The client is not connected");
					}
					try {
						// Sends through sendPlainData on the TLS object; a null array is sent with
						// length zero.
						dtls.dtlsClient.sendPlainData(data, 0, (data != null) ? data.length : 0);
					}
					catch (Exception ex) {
						CodeUtils.throwWithMessage(ex, "Failed to send data");
					}
				}
			}
			catch (OperationException ee) {
				throw new ObnoRixException(ee);
			}
		}
		catch (Throwable thrown) {
			throw sneakyThrow(thrown);
		}
	}

	/**
	 * Sends text, encoded as UTF-8, over the TLS connection.
	 * 
	 */
	public void sendText(String data) {
		try {
			try {
				if (!this.licenseChecked) {
					this.checkLicense();
					this.licenseChecked = true;
					NeoOuterLayerEndpoint.setRtk(runtimeLicense);
				}
				{
					DtlsClient dtls = engine;
					if ((dtls.dtlsClient == null)||(dtls.dtlsClient.getActive() == false)) {
						ValueUtils.throwHexError(0x00100003, "The client is not connected");
					}
					try {
						// Encodes the string to UTF-8, then follows the same path as sendData.
						byte[] bytes = SBStrUtils.strToUTF8(data);
						dtls.dtlsClient.sendData(bytes, 0, (bytes != null) ? bytes.length : 0);
					}
					catch (Exception ex) {
						CodeUtils.throwWithMessage(ex, "Failed to send data");
					}
				}
			}
			catch (OperationException ee) {
				throw new ObnoRixException(ee);
			}
		}
		catch (Throwable thrown) {
			throw sneakyThrow(thrown);
		}
	}

	/**
	 * Closes the TLS session and disables the TLS layer.
	 * 
	 */
	public void stopTLS(boolean wipeSession) {
		try {
			try {
				if (!this.licenseChecked) {
					this.checkLicense();
					this.licenseChecked = true;
					NeoOuterLayerEndpoint.setRtk(runtimeLicense);
				}
				{
					DtlsClient dtls = engine;
					try {
						// Only an enabled TLS layer is closed, and errors from close are caught,
						// so the layer is disabled even when close fails.
						if (dtls.dtlsClient.getEnabled() == true) {
							try {
								dtls.dtlsClient.close(wipeSession);
							}
							catch (Throwable ex) {
							}
						}
						// A null TLS object makes these calls throw, and that error goes out
						// through the TLS connection error path below.
						dtls.dtlsClient.setEnabled(false);
					}
					catch (Exception ex) {
						CodeUtils.throwWithMessage(ex, "TLS connection error");
					}
				}
			}
			catch (OperationException ee) {
				throw new ObnoRixException(ee);
			}
		}
		catch (Throwable thrown) {
			throw sneakyThrow(thrown);
		}
	}

	/**
	 * Starts TLS on the connection.
	 * 
	 */
	public void startTLS() throws ObnoRixException {
		try {
			if (!this.licenseChecked) {
				this.checkLicense();
				this.licenseChecked = true;
				NeoOuterLayerEndpoint.setRtk(runtimeLicense);
			}
			// startTLS maps to the engine's reconnect call.
			engine.reconnect();
		}
		catch (OperationException ee) {
			throw new ObnoRixException(ee);
		}
	}

	// Rethrows any throwable, checked or not, without declaring it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// The cast to T is unchecked and erased, so the original throwable is thrown as it is; the
		// RuntimeException return type only lets callers write throw sneakyThrow(...).
		throw (T) thrown;
	}

}
