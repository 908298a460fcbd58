/*
 * Wraps a timestamping engine in a component API for Android: getters and setters read or write
 * engine fields, and most setters rethrow OperationException as ObnoRixException. The engine calls
 * back through the fire methods, which copy their arguments into event objects for a single
 * registered listener. reset, config, doAction and timestamp each run the runtime license check
 * before their first engine call, and that check may show a non-cancelable evaluation dialog using
 * the Context given at construction. Values a handler may change travel in one-element arrays and
 * are written back after the handler returns or its failure is reported.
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
import app.signing.LicenseChecker;
import app.signing.OperationException;
import app.signing.MessageTimestamperEvents;
import app.signing.SupercoreListener;
import app.signing.MessageTimestamperEngine;
import app.signing.ValueUtils;

import obnorix.Base.TSBMessageTimestamperTimestampType;

/**
 * Facade over MessageTimestamperEngine: properties read and write engine fields, and engine callbacks are
 * turned into events for one listener.
 */
public class MessageTimestamper implements Serializable, MessageTimestamperEvents, SupercoreListener {
	/**
	 * Codes returned by getTimestampFormat and accepted by setTimestampFormat; 0 stands for a null
	 * or unmapped engine timestamp type.
	 */
	public static final int mtfUnknown = 0;
	public static final int mtfRFC5544 = 1;
	public static final int mtfCMS = 2;
	public static final int mtfTSPReply = 3;
	private transient String pendingKey = null;
	/**
	 * Target of every property and action; the constructor creates it with this object as callback
	 * receiver, so engine events come back through the fire methods.
	 */
	private MessageTimestamperEngine engine = null;
	private Object lock = null;
	/**
	 * Only one listener is held, and it is transient, so a deserialized instance raises no events
	 * until a listener is added again.
	 */
	private transient MessageTimestamperEventListener eventListener = null;
	/**
	 * Set once the first license check returns, so later gated calls skip the check.
	 */
	private boolean licenseChecked = false;
	private String runtimeLicense;
	/**
	 * Needed only for the evaluation dialog; checkLicense clears it in its finally block whether
	 * the check passes or fails.
	 */
	private Context context;

	/**
	 * Runs the runtime key check; on failure it logs, then rethrows when there is no Context or
	 * the message contains code N or O, and otherwise shows the evaluation dialog and lets the
	 * call go on. Because context is always cleared afterwards, a gated call retried after a
	 * thrown failure finds no Context and rethrows if the check fails again.
	 */
	private void checkLicense() {
		try {
			LicenseChecker.checkRuntimeKey(273, MessageTimestamper.class, runtimeLicense);
		} catch (RuntimeException ex) {
			Log.e("ObnoRix 2024", ex.getMessage());
			if (context == null || ex.getMessage().contains("code: N") || ex.getMessage().contains("code: O"))
				throw ex;
			showEvaluationDialog("ObnoRix 2024 (MessageTimestamper component).\r\n" +
				"This application uses an evaluation version of the component. You may test it for a " +
				"period of 30 days as specified in the Licensing Agreement.  Further use requires a license.  " +
				"For more information, please visit www.vendor.example.");
			licenseChecked = true;
		} finally {
			context = null;
		}
	}

	/*
	 * Methods for firing events
	 */

	public void fireError(int errorCode, String description) {
		// Without a listener the event is dropped. A throwing error handler is reported only to
		// the engine, never back to this handler, so the failure cannot recurse.
		if (eventListener == null) return;

		MessageTimestamperErrorEvent event = new MessageTimestamperErrorEvent(this);
		event.errorCode = errorCode;
		event.description = description;
		try {
			eventListener.error(event);
		}
		catch (Throwable t) {
			OperationException ea = new OperationException(t, a_2.a(t, new StringBuilder("An unhandled error occurred in the Error event handler: ")));
			engine.reportError(ea);
		}
		
	}

	/**
	 * A throwing handler becomes an OperationException whose code and message are sent to the
	 * listener's error handler and then to the engine; every fire method below handles failures
	 * the same way.
	 */
	@Override
	public void fireNotification(String eventID, String eventParam) {
		if (eventListener == null) return;

		MessageTimestamperNotificationEvent event = new MessageTimestamperNotificationEvent(this);
		event.eventID = eventID;
		event.eventParam = eventParam;
		try {
			eventListener.notification(event);
		}
		catch (Throwable t) {
			OperationException ea = new OperationException(t, a_2.a(t, new StringBuilder("An unhandled error occurred in the Notification event handler: ")));
			MessageTimestamperErrorEvent eventError = new MessageTimestamperErrorEvent(this);
			eventError.errorCode = ea.code;
			eventError.description = ea.getMessage();
			eventListener.error(eventError);
			engine.reportError(ea);
		}

	}

	@Override
	public void fireSupercoreIntercept(int opID, String id, Object obj) {
		if (eventListener == null) return;

		MessageTimestamperSupercoreInterceptEvent event = new MessageTimestamperSupercoreInterceptEvent(this);
		event.opId = opID;
		event.id = id;
		event.obj = obj;
		try {
			eventListener.supercoreIntercept(event);
		}
		catch (Throwable t) {
			OperationException ea = new OperationException(t, a_2.a(t, new StringBuilder("An unhandled error occurred in the SupercoreIntercept event handler: ")));
			MessageTimestamperErrorEvent eventError = new MessageTimestamperErrorEvent(this);
			eventError.errorCode = ea.code;
			eventError.description = ea.getMessage();
			eventListener.error(eventError);
			engine.reportError(ea);
		}

	}

	public void fireTLSCertNeeded(String host, String CANames) {
		if (eventListener == null) return;

		MessageTimestamperTLSCertNeededEvent event = new MessageTimestamperTLSCertNeededEvent(this);
		event.host = host;
		event.CANames = CANames;
		try {
			eventListener.TLSCertNeeded(event);
		}
		catch (Throwable t) {
			OperationException ea = new OperationException(t, a_2.a(t, new StringBuilder("An unhandled error occurred in the TLSCertNeeded event handler: ")));
			MessageTimestamperErrorEvent eventError = new MessageTimestamperErrorEvent(this);
			eventError.errorCode = ea.code;
			eventError.description = ea.getMessage();
			eventListener.error(eventError);
			engine.reportError(ea);
		}
	}

	/**
	 * accept is an in/out flag: accept[0] seeds the event and receives the handler's choice
	 * afterwards, even when the handler threw and its failure was reported. With no listener the
	 * flag stays as passed.
	 */
	@Override
	public void fireTLSCertValidate(String serverHost, String serverIP, boolean[] accept) {
		if (eventListener == null) return;

		MessageTimestamperTLSCertValidateEvent event = new MessageTimestamperTLSCertValidateEvent(this);
		event.serverHost = serverHost;
		event.serverIP = serverIP;
		event.accept = accept[0];
		try {
			eventListener.TLSCertValidate(event);
		}
		catch (Throwable t) {
			OperationException ea = new OperationException(t, a_2.a(t, new StringBuilder("An unhandled error occurred in the TLSCertValidate event handler: ")));
			MessageTimestamperErrorEvent eventError = new MessageTimestamperErrorEvent(this);
			eventError.errorCode = ea.code;
			eventError.description = ea.getMessage();
			eventListener.error(eventError);
			engine.reportError(ea);
		}
		accept[0] = event.accept;
	}

	/**
	 * abort works like accept in fireTLSCertValidate: seeded from abort[0] and copied back after
	 * the handler, so a handler can ask to abort.
	 */
	public void fireTLSEstablished(String host, String version, String ciphersuite, byte[] connectionId, boolean[] abort) {
		if (eventListener == null) return;

		MessageTimestamperTLSEstablishedEvent event = new MessageTimestamperTLSEstablishedEvent(this);
		event.host = host;
		event.version = version;
		event.ciphersuite = ciphersuite;
		event.connectionId = connectionId;
		event.abort = abort[0];
		try {
			eventListener.TLSEstablished(event);
		}
		catch (Throwable t) {
			OperationException ea = new OperationException(t, a_2.a(t, new StringBuilder("An unhandled error occurred in the TLSEstablished event handler: ")));
			MessageTimestamperErrorEvent eventError = new MessageTimestamperErrorEvent(this);
			eventError.errorCode = ea.code;
			eventError.description = ea.getMessage();
			eventListener.error(eventError);
			engine.reportError(ea);
		}
		abort[0] = event.abort;
	}
	
	/**
	 * Same in/out handling of abort[0] as fireTLSEstablished; with no listener it is left
	 * unchanged.
	 */
	public void fireTLSHandshake(String host, boolean[] abort) {
		if (eventListener == null) return;

		MessageTimestamperTLSHandshakeEvent event = new MessageTimestamperTLSHandshakeEvent(this);
		event.host = host;
		event.abort = abort[0];
		try {
			eventListener.TLSHandshake(event);
		}
		catch (Throwable t) {
			OperationException ea = new OperationException(t, a_2.a(t, new StringBuilder("An unhandled error occurred in the TLSHandshake event handler: ")));
			MessageTimestamperErrorEvent eventError = new MessageTimestamperErrorEvent(this);
			eventError.errorCode = ea.code;
			eventError.description = ea.getMessage();
			eventListener.error(eventError);
			engine.reportError(ea);
		}
		abort[0] = event.abort;
	}
	
	public void fireTLSShutdown(String host) {
		if (eventListener == null) return;

		MessageTimestamperTLSShutdownEvent event = new MessageTimestamperTLSShutdownEvent(this);
		event.host = host;
		try {
			eventListener.TLSShutdown(event);
		}
		catch (Throwable t) {
			OperationException ea = new OperationException(t, a_2.a(t, new StringBuilder("An unhandled error occurred in the TLSShutdown event handler: ")));
			MessageTimestamperErrorEvent eventError = new MessageTimestamperErrorEvent(this);
			eventError.errorCode = ea.code;
			eventError.description = ea.getMessage();
			eventListener.error(eventError);
			engine.reportError(ea);
		}
	}

	/**
	 * Lets the handler answer the request for the given TSA itself: timestampResponse[0] and
	 * suppressDefault[0] seed the event and receive whatever the handler left there. Example: a
	 * handler that sets a response string and suppressDefault to true leaves both in the caller's
	 * arrays.
	 */
	@Override
	public void fireTimestampRequest(String TSA, String timestampRequest, String[] timestampResponse, boolean[] suppressDefault) {
		if (eventListener == null) return;

		MessageTimestamperTimestampRequestEvent event = new MessageTimestamperTimestampRequestEvent(this);
		event.TSA = TSA;
		event.timestampRequest = timestampRequest;
		event.timestampResponse = timestampResponse[0];
		event.suppressDefault = suppressDefault[0];
		try {
			eventListener.timestampRequest(event);
		}
		catch (Throwable t) {
			OperationException ea = new OperationException(t, a_2.a(t, new StringBuilder("An unhandled error occurred in the TimestampRequest event handler: ")));
			MessageTimestamperErrorEvent eventError = new MessageTimestamperErrorEvent(this);
			eventError.errorCode = ea.code;
			eventError.description = ea.getMessage();
			eventListener.error(eventError);
			engine.reportError(ea);
		}
		timestampResponse[0] = event.timestampResponse;
		suppressDefault[0] = event.suppressDefault;
	}

	/*
	 * Methods for getting and setting properties
	 */

	public String getDataFileName() {
		return engine.fileName;
	}

	public String getDataURI() {
		return engine.timestamper.getDataURI();
	}

	public String getHashAlgorithm() {
		return engine.hashAlgorithm;
	}

	/**
	 * Returns the engine's array itself, with no copy, whereas setInputBytes hands the engine a
	 * clone.
	 */
	public byte[] getInputBytes() {
		return engine.inputData;
	}

	public String getInputFile() {
		return engine.inputFileName;
	}

	public InputStream getInputStream() {
		return engine.inputStream;
	}

	/**
	 * Also returns the engine's own array, so changes to it reach the engine's output data.
	 */
	public byte[] getOutputBytes() {
		return engine.outputData;
	}

	public String getOutputFile() {
		return engine.outputFileName;
	}

	public OutputStream getOutputStream() {
		return engine.outputStream;
	}

	/**
	 * Each call builds a new ProxySettings wrapper around the engine object, or gives null when
	 * the engine has none; getSocketSettings and getTLSSettings follow the same rule.
	 */
	public ProxySettings getProxy() {
		return engine.resourceTracker != null ? new ProxySettings(engine.resourceTracker) : null;
	}

	public SocketSettings getSocketSettings() {
		return engine.componentState != null ? new SocketSettings(engine.componentState) : null;
	}

	/**
	 * A new wrapper around the engine's current client store on each call.
	 */
	public CertificateList getTLSClientChain() {
		return new CertificateList(engine.certStore, false);
	}

	public CertificateList getTLSServerChain() {
		return new CertificateList(engine.clientCertStore, true);
	}

	public TLSSettings getTLSSettings() {
		return engine.validatorConfig != null ? new TLSSettings(engine.validatorConfig) : null;
	}

	/**
	 * Maps the engine's timestamp type to the mtf codes: for example mttCMS gives 2, while null or
	 * any other type gives 0.
	 */
	public int getTimestampFormat() {
		TSBMessageTimestamperTimestampType ttype = engine.timestamper.getTimestampType();
		if (ttype != null) {
			if (ttype == TSBMessageTimestamperTimestampType.mttRFC5544) return 1;
			if (ttype == TSBMessageTimestamperTimestampType.mttCMS) return 2;
			if (ttype == TSBMessageTimestamperTimestampType.mttTSPReply) return 3;
		}
		return 0;
	}

	public String getTimestampServer() {
		return engine.tspServer;
	}

	/**
	 * True when the engine's include-content flag is false.
	 */
	public boolean isDetached() {
		return !engine.timestamper.getIncludeContent();
	}

	public boolean isFIPSMode() {
		return engine.fipsMode;
	}

	public boolean isInputIsHash() {
		return engine.inputIsHash;
	}

	/**
	 * Checks the license before the first engine call; the flag and runtime key are only updated
	 * if checkLicense returns. The engine is then reinitialized and its OperationException
	 * rethrown as ObnoRixException.
	 */
	public void reset()
			throws ObnoRixException, ClassNotFoundException {
		try {
			if (!this.licenseChecked) {
				checkLicense();
				licenseChecked = true;
				NeoOuterLayerEndpoint.setRtk(runtimeLicense);
			}
			this.engine.initialize();
		} catch (OperationException ee) {
			throw new ObnoRixException(ee);
		}
	}

	/**
	 * Like the other simple setters, stores the value on the engine without any check here.
	 */
	public void setDataFileName(String value)
			throws ObnoRixException {
		try {
			this.engine.fileName = value;
		} catch (OperationException ee) {
			throw new ObnoRixException(ee);
		}
	}

	public void setDataURI(String value)
			throws ObnoRixException {
		try {
			this.engine.timestamper.setDataURI(value);
		} catch (OperationException ee) {
			throw new ObnoRixException(ee);
		}
	}

	public void setFIPSMode(boolean value)
			throws ObnoRixException {
		try {
			this.engine.fipsMode = value;
		} catch (OperationException ee) {
			throw new ObnoRixException(ee);
		}
	}

	public void setHashAlgorithm(String value)
			throws ObnoRixException {
		try {
			this.engine.hashAlgorithm = value;
		} catch (OperationException ee) {
			throw new ObnoRixException(ee);
		}
	}

	public void setInputBytes(byte[] value)
			throws ObnoRixException {
		try {
			// The clone keeps later changes to the caller's array from reaching the engine; null
			// is passed on as null.
			this.engine.inputData = ValueUtils.toBytes(value != null ? value.clone() : null);
		} catch (OperationException ee) {
			throw new ObnoRixException(ee);
		}
	}

	public void setInputFile(String value)
			throws ObnoRixException {
		try {
			this.engine.inputFileName = value;
		} catch (OperationException ee) {
			throw new ObnoRixException(ee);
		}
	}

	public void setInputIsHash(boolean value)
			throws ObnoRixException {
		try {
			this.engine.inputIsHash = value;
		} catch (OperationException ee) {
			throw new ObnoRixException(ee);
		}
	}

	public void setInputStream(InputStream value)
			throws ObnoRixException {
		try {
			this.engine.inputStream = value;
		} catch (OperationException ee) {
			throw new ObnoRixException(ee);
		}
	}

	public void setOutputFile(String value)
			throws ObnoRixException {
		try {
			this.engine.outputFileName = value;
		} catch (OperationException ee) {
			throw new ObnoRixException(ee);
		}
	}

	public void setOutputStream(OutputStream value)
			throws ObnoRixException {
		try {
			this.engine.outputStream = value;
		} catch (OperationException ee) {
			throw new ObnoRixException(ee);
		}
	}

	/**
	 * Does nothing when the given list already wraps the engine's current store. Otherwise a
	 * non-null list is copied into clientChainCopy, which then becomes the store, so the engine
	 * does not keep the caller's list; null empties and resets that copy and leaves the engine
	 * with no client store.
	 */
	public void setTLSClientChain(CertificateList value) {
		CertificateSpecList store = value == null ? null : (CertificateSpecList) value.getStore();
		if (store != this.engine.certStore) {
			if (store != null) {
				// Copy the given chain into the engine's own list
				this.engine.clientChainCopy.assign(store);
				this.engine.certStore = this.engine.clientChainCopy;
			} else {
				this.engine.clientChainCopy.clear();
				this.engine.clientChainCopy.reset();
				this.engine.certStore = null;
			}
		}
	}

	/**
	 * Example: 3 sets mttTSPReply, after which getTimestampFormat returns 3; 0 or any unlisted
	 * code returns early.
	 */
	public void setTimestampFormat(int value)
			throws ObnoRixException {
		try {
			TSBMessageTimestamperTimestampType ttype;
			if (value == 1) {
				ttype = TSBMessageTimestamperTimestampType.mttRFC5544;
			} else if (value == 2) {
				ttype = TSBMessageTimestamperTimestampType.mttCMS;
			} else if (value == 3) {
				ttype = TSBMessageTimestamperTimestampType.mttTSPReply;
			} else {
				// Unknown formats leave the current setting unchanged
				return;
			}
			this.engine.timestamper.setTimestampType(ttype);
		} catch (OperationException ee) {
			throw new ObnoRixException(ee);
		}
	}

	public void setTimestampServer(String value)
			throws ObnoRixException {
		try {
			this.engine.tspServer = value;
		} catch (OperationException ee) {
			throw new ObnoRixException(ee);
		}
	}

	/*
	 * Constructor
	 */
	public MessageTimestamper(Context context) {
		// With a Context but no runtime key, a failing license check shows the evaluation dialog
		// instead of throwing, unless the message contains code N or O.
		this(context, null);
	}

	/**
	 * Shows the non-cancelable message with an OK button using the stored Context. On a thread
	 * without a Looper it prepares one, posts the dialog to it and blocks in Looper.loop until OK
	 * posts a quit; on a thread that already has a Looper it shows the dialog and returns at once.
	 */
	private void showEvaluationDialog(String message) {
		boolean callerAllowsBlocking = false;

		if (Looper.myLooper() == null) {
			// no message loop available on this thread, allowing blocking on this thread
			callerAllowsBlocking = true;
			Looper.prepare();
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		final boolean liveOnThisThread = callerAllowsBlocking;
		// Created after any Looper.prepare, so the no-argument Handler binds to this thread's
		// loop, where both the show and quit runnables run.
		final Handler mHandler = new Handler();
		DialogInterface.OnClickListener okListener = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				// Only the temporary loop prepared above is quit; a loop the caller already had is
				// left running.
				if (liveOnThisThread) {
					// Stop the temporary message loop
					mHandler.post(new Runnable() {
						public void run() {
							Looper.myLooper().quit();
						}
					});
				}
			}
		};
		builder.setMessage(message)
			   .setCancelable(false)
			   .setPositiveButton("OK", okListener);
		if (liveOnThisThread) {
			// Show the dialog from the freshly prepared loop, which blocks
			// until the loop is quit.
			mHandler.post(new Runnable() {
				public void run() {
					builder.show();
				}
			});
			Looper.loop();
			Log.d("SSL", "Out of looper!");
		}
		else {
			builder.show();
		}
	}

	/**
	 * Stores key and context, connects to the endpoint and passes it the key, then loads the
	 * native library, ignoring any failure.
	 */
	public MessageTimestamper(Context context, String runtimeLicense) {
		this.runtimeLicense = runtimeLicense;
		this.context = context;
		NeoOuterLayerEndpoint.connectToSupercore();
		NeoOuterLayerEndpoint.setRtk(runtimeLicense);
		try {
			JNIExtractor.loadLib();
		} catch (Exception ee) {}

		// The lock is shared with the engine. Defaults follow: empty file names, data URI and
		// server, content not included, SHA256 hash. OperationException from this setup is
		// swallowed, so the constructor never throws it.
		try {
			lock = new Object();
			engine = new MessageTimestamperEngine(this, lock);
			engine.clearFileName("");
			engine.clearDataUri("");
			engine.setIncludeContent(false);
			engine.setDefaults();
			engine.resetHashAlgorithm("SHA256");
			engine.clearInputFileName("");
			engine.clearOutputFileName("");
			engine.clearTspServer("");
		}
		catch (OperationException ee) { }
	}
	/*
	 * Constructor
	 */
	public MessageTimestamper(String runtimeLicense) {
		// Without a Context, a failing license check always rethrows instead of showing the
		// dialog.
		this(null, runtimeLicense);
	}

	/*
	 * Method for setting event listeners
	 */

	public synchronized void addMessageTimestamperEventListener(MessageTimestamperEventListener el) {
		// Replaces any listener already set; only one receives events.
		this.eventListener = el;
	}

	/*
	 * Method for configuring the component
	 */
	public String config(String propSpec) throws ObnoRixException {
		try {
			// Same one-time license gate as reset, doAction and timestamp, then the engine handles
			// the property spec and its answer is returned.
			if (!this.licenseChecked) {
				checkLicense();
				licenseChecked = true;
				NeoOuterLayerEndpoint.setRtk(runtimeLicense);
			}
			return this.engine.configure(propSpec);
		} catch (OperationException ee) {
			throw new ObnoRixException(ee);
		}
	}

	/*
	 * Method to be called before disposing the component
	 */
	public void dispose() throws ObnoRixException {
		// Nothing to release
	}

	/*
	 * Method for performing an action on the component
	 */
	public String doAction(String actionID, String actionParam)
			throws ObnoRixException {
		try {
			// Gated like config; returns whatever the engine's action yields for this ID and
			// parameter.
			if (!this.licenseChecked) {
				checkLicense();
				licenseChecked = true;
				NeoOuterLayerEndpoint.setRtk(runtimeLicense);
			}
			return this.engine.performAction(actionID, actionParam);
		} catch (OperationException ee) {
			throw new ObnoRixException(ee);
		}
	}

	/*
	 * Finalizer
	 */
	@Override
	public void finalize() throws Throwable {
		// dispose releases nothing, so this only delegates to the superclass finalizer.
		try {
			dispose();
		} finally {
			super.finalize();
		}
	}

	/*
	 * Property getters and setters
	 */
	public String getAbout() { return AboutPropertyEditor.getAboutText(); }

	/**
	 * A stored non-empty key is returned as is. Otherwise a machine key is looked up, failures
	 * ignored, and any result is also sent to the endpoint; if none is found the field stays null
	 * and "" is returned.
	 */
	public String getRuntimeLicense() {
		if (this.runtimeLicense != null && this.runtimeLicense.length() > 0) {
			return this.runtimeLicense;
		}
		try {
			this.runtimeLicense = LicenseChecker.checkMachineKey(273, MessageTimestamper.class, new int[1]);
		} catch (Exception ee) { }
		if (runtimeLicense != null) NeoOuterLayerEndpoint.setRtk(runtimeLicense);
		return this.runtimeLicense == null ? "" : this.runtimeLicense;
	}

	/*
	 * Method for resetting event listeners
	 */

	public synchronized void removeMessageTimestamperEventListener(MessageTimestamperEventListener el) {
		// Empties the single listener slot, so every event is dropped until a listener is added
		// again.
		eventListener = null;
	}

	public void setAbout(String strValue) { }

	public void setDetached(boolean value)
			throws ObnoRixException {
		try {
			this.engine.setIncludeContent(value);
		} catch (OperationException ee) {
			throw new ObnoRixException(ee);
		}
	}

	/**
	 * null and "" are ignored. "-" clears the key: it first passes the non-empty test and is
	 * stored and sent, then the second test nulls the field and sends an empty key.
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

	/*
	 * Methods of the component
	 */
	public void timestamp()
			throws ObnoRixException {
		// Runs the license gate, then starts the engine's timestamp operation, rethrowing its
		// OperationException as ObnoRixException.
		try {
			if (!this.licenseChecked) {
				checkLicense();
				licenseChecked = true;
				NeoOuterLayerEndpoint.setRtk(runtimeLicense);
			}
			this.engine.timestamp();
		} catch (OperationException ee) {
			throw new ObnoRixException(ee);
		}
	}
}
