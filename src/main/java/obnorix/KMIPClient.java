/*
 * Wraps an internal KmipClient engine behind a public API for KMIP key and certificate operations,
 * TLS settings and raw request exchange. The constructor creates the engine, passing this object
 * and a lock, and resets its properties. Most operation methods, and the two raw-byte setters,
 * first run a one-time license check gated by licenseChecked, push the license to
 * NeoOuterLayerEndpoint, then delegate and wrap any OperationException in ObnoRixException.
 * Getters and setters read or write engine fields directly, wrapping core objects in public types.
 * The engine calls back through the fire methods, which build event objects for the single
 * listener and copy out-parameters back through one-element arrays.
 */
package obnorix;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.tom_roush.pdfbox.pdmodel.common.a_2;

import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;

import app.signing.CertificateSpecList;
import app.signing.ProxySettingsData;
import app.signing.CertificateSpec;
import app.signing.ConnectionSettings;
import app.signing.CrlStore;
import app.signing.KeyMaterialRecord;
import app.signing.KmipClient;
import app.signing.LicenseChecker;
import app.signing.NetworkSettings;
import app.signing.OcspResponseList;
import app.signing.OperationException;
import app.signing.ProtocolEventListener;
import app.signing.ExternalCryptoData;
import app.signing.SslConfigBase;
import app.signing.SupercoreListener;
import app.signing.ValueUtils;

/**
 * Serializable, but eventListener and operationName are transient, so a deserialized instance
 * carries no listener until one is added again.
 */
public class KMIPClient implements Serializable, ProtocolEventListener, SupercoreListener {

	//Encoding types
	public static final int etTTLV = 0;
	public static final int etXML = 1;
	public static final int etJSON = 2;	

	//Signature validation result
	public static final int svtValid = 0;
	public static final int svtUnknown = 1;
	public static final int svtCorrupted = 2;
	public static final int svtSignerNotFound = 3;
	public static final int svtFailure = 4;
	public static final int svtReferenceCorrupted = 5;

	private transient String operationName = null;
	/**
	 * Every operation and property in this class reads or writes this engine; it receives this
	 * object as its callback target, so its events arrive at the fire methods below.
	 */
	private KmipClient engine = null;
	/**
	 * Handed to the engine when it is built; this class does not synchronize on it itself.
	 */
	private Object lock = null; 
	/**
	 * Set after the first verifyLicense call that returns normally, and also inside verifyLicense
	 * when the evaluation dialog is shown, so the check runs at most until it first passes.
	 */
	private boolean licenseChecked;
	/**
	 * Only one listener is held at a time; every fire method does nothing while it is null.
	 */
	private transient KMIPClientEventListener eventListener;
	/**
	 * Comes from the constructor, setRuntimeLicense or the machine-key lookup in
	 * getRuntimeLicense, and is pushed to NeoOuterLayerEndpoint whenever it changes.
	 */
	private String runtimeLicense;

	/**
	 * Used only to build the evaluation dialog; verifyLicense clears it in its finally block, so
	 * the dialog can appear during the first check at most.
	 */
	private Context context;
	
	/**
	 * With no context, a failed license check is always rethrown to the caller instead of showing
	 * a dialog.
	 */
	public KMIPClient() {
		this(null, null);
	}
	public KMIPClient(Context context) {
		this(context, null);
	}
	/**
	 * Order matters: the endpoint is connected and given the license before the native library is
	 * loaded and the engine is built, and the engine exists before its properties are reset.
	 */
	public KMIPClient(android.content.Context context, String runtimeLicense) {
		
		eventListener = null;		
		licenseChecked = false;

		
		this.runtimeLicense = runtimeLicense;
		this.context = context;
		
    // Connecting to the endpoint comes before setRtk, so the license is handed over on an open
    // connection.
    NeoOuterLayerEndpoint.connectToSupercore();
    NeoOuterLayerEndpoint.setRtk(this.runtimeLicense);

        
		try
		{
			JNIExtractor.loadLib();
		}
		catch(Exception e)
		{
			// ignored
		}
		
		try {
			lock = new Object();
			// Passing this makes the engine deliver its protocol and endpoint events to the fire
			// methods of this object.
			engine = new KmipClient(this, lock);
			engine.setAuthMethods(0);
			engine.clearBaseUrl();
			engine.clearDataFileName("");
			// 0 is the value of etTTLV, so a new client starts with TTLV encoding.
			engine.setEncoding(0);
			engine.resetDefaults();
			engine.clearInputFileName("");
			engine.clearOutputFileName("");
			engine.clearPassword("");
			engine.clearUserName("");
		} catch (OperationException e) {
			// ignored
		}
	}
	public KMIPClient(String runtimeLicense) {
		this(null, runtimeLicense);
	}

	// Activates the object with the given identifier; an empty identifier is reported as an error.
	public void activate(String uniqueIdentifier) {
		// The inner try turns engine failures into the wrapping exception; the outer one rethrows
		// anything, checked or not, through sneakyThrow because the method declares no throws
		// clause.
		try {
			try {
				// If verifyLicense throws, licenseChecked stays false and the next call checks
				// again; by then context has been cleared, so that retry rethrows rather than
				// showing a dialog.
				if (!licenseChecked) {
					verifyLicense();
					licenseChecked = true;
					NeoOuterLayerEndpoint.setRtk(runtimeLicense);
				}

				if (!ValueUtils.isEmpty(uniqueIdentifier)) {
					// The protocol call is bracketed by beginOperation and endOperation, and
					// lastError is read only after endOperation; a non-empty value is raised with
					// code 20971521.
					engine.beginOperation();
					engine.protocolClient.activateObject(uniqueIdentifier, null);
					engine.endOperation();
					if (!ValueUtils.isEmpty(engine.lastError)) {
						ValueUtils.raiseError(20971521, engine.lastError);
					}
				} else {
					// A null or empty identifier never reaches the engine; it is raised with its
					// own code and ends up wrapped by the catch below.
					ValueUtils.raiseError(1048577, "No unique identified specified");
				}
			} catch (OperationException e) {
				throw new ObnoRixException(e);
			}
		} catch (Throwable t) {
			// A ObnoRixException reaches the caller unchanged, even though this method
			// declares no throws clause.
			throw sneakyThrow(t);
		}
	}

	/**
	 * The engine takes the name before the flag, so the first two arguments swap places on the way
	 * through.
	 */
	public String add(boolean flag, String name, boolean setAsDefault) throws ObnoRixException {
		try {
			if (!licenseChecked) {
				verifyLicense();
				licenseChecked = true;
				NeoOuterLayerEndpoint.setRtk(runtimeLicense);
			}

			return engine.registerPinnedCertificate(name, flag, setAsDefault);
		} catch (OperationException e) {
			throw new ObnoRixException(e);
		}
	}

	/**
	 * Returns whatever string the engine produces for the registered key.
	 */
	public String addKey(String name, boolean setAsDefault) throws ObnoRixException {
		try {
			if (!licenseChecked) {
				verifyLicense();
				licenseChecked = true;
				NeoOuterLayerEndpoint.setRtk(runtimeLicense);
			}

			return engine.registerPinnedKey(name, setAsDefault);
		} catch (OperationException e) {
			throw new ObnoRixException(e);
		}
	}

	/**
	 * The configuration string goes to the engine unparsed, and its reply is returned as is.
	 */
	public String config(String configurationString) throws ObnoRixException {
		try {
			if (!licenseChecked) {
				verifyLicense();
				licenseChecked = true;
				NeoOuterLayerEndpoint.setRtk(runtimeLicense);
			}

			return engine.config(configurationString);
		} catch (OperationException e) {
			throw new ObnoRixException(e);
		}
	}

	// Sends raw request bytes and returns the raw response bytes.
	public byte[] customRequest(byte[] request) {
		// Same two-level exception handling as activate, so callers see the wrapping exception
		// without a throws clause.
		try {
			try {
				if (!licenseChecked) {
					verifyLicense();
					licenseChecked = true;
					NeoOuterLayerEndpoint.setRtk(runtimeLicense);
				}

				// The mode flag is set only around this send; the finally block clears it even
				// when sending or error raising throws, so later operations run in normal mode.
				engine.customRequestMode = true;
				try {
					engine.sendRequest(request);
					if (!ValueUtils.isEmpty(engine.lastError)) {
						ValueUtils.raiseError(20971521, engine.lastError);
					}
					// The engine's own response array is returned directly, without a clone in
					// this method.
					return engine.responseBytes;
				} finally {
					engine.customRequestMode = false;
				}
			} catch (OperationException e) {
				throw new ObnoRixException(e);
			}
		} catch (Throwable t) {
			throw sneakyThrow(t);
		}
	}

	/**
	 * Unlike activate, no empty-identifier check happens here; the identifier is passed to the
	 * engine as given.
	 */
	public void deactivate(String uniqueIdentifier) throws ObnoRixException {
		try {
			if (!licenseChecked) {
				verifyLicense();
				licenseChecked = true;
				NeoOuterLayerEndpoint.setRtk(runtimeLicense);
			}

			engine.deactivate(uniqueIdentifier);
		} catch (OperationException e) {
			throw new ObnoRixException(e);
		}
	}

	/**
	 * All arguments go to the engine unchanged; the method returns nothing itself.
	 */
	public void decrypt(String id, String keyName, byte[] data, String algorithm, String encoding, int tagLength) throws ObnoRixException {
		try {
			if (!licenseChecked) {
				verifyLicense();
				licenseChecked = true;
				NeoOuterLayerEndpoint.setRtk(runtimeLicense);
			}

			engine.decrypt(id, keyName, data, algorithm, encoding, tagLength);
		} catch (OperationException e) {
			throw new ObnoRixException(e);
		}
	}

	public void dispose() throws ObnoRixException {
		// nothing to release
	}

	public String doAction(String operationName, String operationParamsString) throws ObnoRixException {
		try {
			if (!licenseChecked) {
				verifyLicense();
				licenseChecked = true;
				NeoOuterLayerEndpoint.setRtk(runtimeLicense);
			}

			return engine.doAction(operationName, operationParamsString);
		} catch (OperationException e) {
			throw new ObnoRixException(e);
		}
	}

	/**
	 * Mirrors decrypt, with the same argument order passed to engine.encrypt.
	 */
	public void encrypt(String id, String keyName, byte[] data, String algorithm, String encoding, int tagLength) throws ObnoRixException {
		try {
			if (!licenseChecked) {
				verifyLicense();
				licenseChecked = true;
				NeoOuterLayerEndpoint.setRtk(runtimeLicense);
			}

			engine.encrypt(id, keyName, data, algorithm, encoding, tagLength);
		} catch (OperationException e) {
			throw new ObnoRixException(e);
		}
	}

	/**
	 * super.finalize runs in the finally block, so it still happens if dispose throws.
	 */
	@Override
	public void finalize() throws Throwable {
		try {
			dispose();
		} finally {
			super.finalize();
		}
	}

	public String generate(String name, boolean flag) throws ObnoRixException {
		try {
			if (!licenseChecked) {
				verifyLicense();
				licenseChecked = true;
				NeoOuterLayerEndpoint.setRtk(runtimeLicense);
			}

			// Returns the engine's result string unchanged.
			return engine.generate(name, flag);
		} catch (OperationException e) {
			throw new ObnoRixException(e);
		}
	}

	public String generateKey(String id, String keyID, String algorithm, int keyLength, String curve, boolean flag)
			throws ObnoRixException {
		try {
			if (!licenseChecked) {
				verifyLicense();
				licenseChecked = true;
				NeoOuterLayerEndpoint.setRtk(runtimeLicense);
			}

			// Key length and curve are forwarded unchanged; this method validates neither.
			return engine.generateKey(id, keyID, algorithm, keyLength, curve, flag);
		} catch (OperationException e) {
			throw new ObnoRixException(e);
		}
	}

	/**
	 * The text comes from AboutPropertyEditor; setAbout discards its value, so the property is
	 * read-only.
	 */
	public String getAbout() {
		return AboutPropertyEditor.getAboutText();
	}
	public void setAbout(String value) {
		return;
	}


/**
 * Returns the product's runtime license, if any.
 */	


	public String getRuntimeLicense() {
		// A stored non-empty license wins; only a null or empty one triggers the machine-key
		// lookup.
		if (runtimeLicense != null && runtimeLicense.length() > 0)
			return runtimeLicense;

		try {
			// The one-element int array is filled by the lookup but never read here; any exception
			// leaves runtimeLicense unchanged.
			runtimeLicense = LicenseChecker.checkMachineKey(211, KMIPClient.class, new int[1]);
		} catch (Exception e)
		{
			//eat the exception
		}

		if(runtimeLicense != null)
    	NeoOuterLayerEndpoint.setRtk(runtimeLicense);
     
    // Callers never get null: a failed lookup returns an empty string while the field itself stays
    // null.
    return runtimeLicense == null ? "" : runtimeLicense;
	}

	public void list(int filter, String containsString, int startIndex, int maxItems, boolean getValues) throws ObnoRixException {
		try {
			if (!licenseChecked) {
				verifyLicense();
				licenseChecked = true;
				NeoOuterLayerEndpoint.setRtk(runtimeLicense);
			}

			// Paging values startIndex and maxItems are forwarded as given, with no range check
			// here.
			engine.list(filter, containsString, startIndex, maxItems, getValues);
		} catch (OperationException e) {
			throw new ObnoRixException(e);
		}
	}

	/**
	 * Any RuntimeException from the check is logged, then rethrown when there is no context or its
	 * message contains "code: N" or "code: O". Otherwise the evaluation dialog is shown and the
	 * operation continues. For example, with a context and a message containing "code: X" the call
	 * goes on after the dialog; with no context the same exception leaves the operation unwrapped,
	 * since it is not an OperationException.
	 */
	private void verifyLicense() {
		try {
			LicenseChecker.checkRuntimeKey(211, KMIPClient.class, runtimeLicense);
		}
		catch (RuntimeException e) {
			Log.e("ObnoRix 2024", e.getMessage());
			if (context == null || (e.getMessage().contains("code: N") || e.getMessage().contains("code: O"))) {
				throw e;
			}
			else {
				showEvaluationDialog("ObnoRix 2024 (KMIPClient component).\r\nThis application uses an evaluation version of the component. You may test it for a period of 30 days as specified in the Licensing Agreement.  Further use requires a license.  For more information, please visit www.vendor.example.");
				licenseChecked = true;
			}
		}
		finally {
			// Clearing context here means a later check can never show the dialog again and always
			// rethrows.
			context = null;
		}
	}

	/**
	 * On a thread without a looper, a looper is prepared and the dialog is shown from a posted
	 * task, and Looper.loop blocks until OK quits that looper. On a thread that already has one,
	 * such as the main thread, show returns at once.
	 */
	private void showEvaluationDialog(final String message) {
		boolean customLooper = false;
		if (Looper.myLooper() == null) {
			customLooper = true;
			Looper.prepare();
		}

		final AlertDialog.Builder builder = new AlertDialog.Builder(context);

		// The handler binds to the current thread's looper, so it must be created after
		// Looper.prepare.
		final Handler handler = new Handler();

		final boolean quitLooper = customLooper;

		DialogInterface.OnClickListener ocl = new DialogInterface.OnClickListener() {

			@Override
			public void onClick(final DialogInterface dialog, int which) {
				// Dismissal and quitting are posted rather than run inside onClick, so the click
				// handler returns before the loop stops.
				handler.post(new Runnable() {
					@Override
					public void run() {
						((AlertDialog)dialog).dismiss();

						// only the looper started for this dialog is stopped
						if (quitLooper) {
							// quitSafely exists from API level 19; older levels fall back to quit.
							if (Build.VERSION.SDK_INT >= 19)
								Looper.myLooper().quitSafely();
							else
								Looper.myLooper().quit();
						}
					}
				});
			}
		};

		// The dialog cannot be cancelled, so only the OK button can end the blocking loop.
		builder.setMessage(message).setCancelable(false).setPositiveButton("OK", ocl);

		if (customLooper) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					builder.show();
				}
			});

			// Blocks this thread until the OK handler quits the looper; only then does the license
			// check return.
			Looper.loop();

			Log.d("SSL", "Out of looper!");
		}
		else
			builder.show();
	}

	/**
	 * The attribute value comes back from the engine as a string, unchanged.
	 */
	public String readAttribute(String uniqueIdentifier, String attributeName) throws ObnoRixException {
		try {
			if (!licenseChecked) {
				verifyLicense();
				licenseChecked = true;
				NeoOuterLayerEndpoint.setRtk(runtimeLicense);
			}

			return engine.readAttribute(uniqueIdentifier, attributeName);
		} catch (OperationException e) {
			throw new ObnoRixException(e);
		}
	}

	public void read(String certificateID) throws ObnoRixException {
		try {
			if (!licenseChecked) {
				verifyLicense();
				licenseChecked = true;
				NeoOuterLayerEndpoint.setRtk(runtimeLicense);
			}

			// Delegates by identifier; nothing is returned here.
			engine.read(certificateID);
		} catch (OperationException e) {
			throw new ObnoRixException(e);
		}
	}

	public void readKey(String keyID) throws ObnoRixException {
		try {
			if (!licenseChecked) {
				verifyLicense();
				licenseChecked = true;
				NeoOuterLayerEndpoint.setRtk(runtimeLicense);
			}

			engine.readKey(keyID);
		} catch (OperationException e) {
			throw new ObnoRixException(e);
		}
	}

	public void readObject(String objectID) throws ObnoRixException {
		try {
			if (!licenseChecked) {
				verifyLicense();
				licenseChecked = true;
				NeoOuterLayerEndpoint.setRtk(runtimeLicense);
			}

			engine.readObject(objectID);
		} catch (OperationException e) {
			throw new ObnoRixException(e);
		}
	}

	/**
	 * Like deactivate, the identifier reaches the engine without an emptiness check.
	 */
	public void remove(String uniqueIdentifier) throws ObnoRixException {
		try {
			if (!licenseChecked) {
				verifyLicense();
				licenseChecked = true;
				NeoOuterLayerEndpoint.setRtk(runtimeLicense);
			}

			engine.remove(uniqueIdentifier);
		} catch (OperationException e) {
			throw new ObnoRixException(e);
		}
	}

	/**
	 * The boolean is passed to the engine as its fourth argument, unchanged.
	 */
	public void setAttribute(String uniqueIdentifier, String attributeName, String attributeValue, boolean flag) throws ObnoRixException {
		try {
			if (!licenseChecked) {
				verifyLicense();
				licenseChecked = true;
				NeoOuterLayerEndpoint.setRtk(runtimeLicense);
			}

			engine.setAttribute(uniqueIdentifier, attributeName, attributeValue, flag);
		} catch (OperationException e) {
			throw new ObnoRixException(e);
		}
	}

	/**
	 * The isDataHashed flag is passed through unchanged.
	 */
	public void sign(String certificateID, String certificateName, String algorithm, String encoding, boolean isDataHashed) throws ObnoRixException {
		try {
			if (!licenseChecked) {
				verifyLicense();
				licenseChecked = true;
				NeoOuterLayerEndpoint.setRtk(runtimeLicense);
			}

			engine.sign(certificateID, certificateName, algorithm, encoding, isDataHashed);
		} catch (OperationException e) {
			throw new ObnoRixException(e);
		}
	}

	/**
	 * Argument order matches sign, which makes the two calls easy to pair.
	 */
	public void verify(String publicKeyID, String publicKeyName, String digitalSignatureAlgorithm, String encoding, boolean isDataHashed) throws ObnoRixException {
		try {
			if (!licenseChecked) {
				verifyLicense();
				licenseChecked = true;
				NeoOuterLayerEndpoint.setRtk(runtimeLicense);
			}

			engine.verify(publicKeyID, publicKeyName, digitalSignatureAlgorithm, encoding, isDataHashed);
		} catch (OperationException e) {
			throw new ObnoRixException(e);
		}
	}

	/**
	 * Adding replaces any listener already held, so only the last one added gets events.
	 */
	public synchronized void addKMIPClientEventListener(KMIPClientEventListener l) {
		eventListener = l;
	}

	/**
	 * Clears the single listener whichever listener is passed in.
	 */
	public synchronized void removeKMIPClientEventListener(KMIPClientEventListener l) {
		eventListener = null;
	}


	/**
	 * A throwing error handler is not sent back to the error handler, so the handler cannot
	 * recurse into itself; the failure goes only to engine.reportError.
	 */
	public void fireError(int errorCode, String description) {
		if (eventListener != null) {

			KMIPClientErrorEvent e = new KMIPClientErrorEvent(this);
			e.errorCode = errorCode;
			e.description = description;

			try
			{
				eventListener.error(e);
			}
			catch (Throwable t) {
				OperationException ex = new OperationException(t, a_2.a(t, new StringBuilder("An unhandled error occurred in the Error event handler: ")));
				engine.reportError(ex);
				}
			}
		}

	/**
	 * signedData is an in/out parameter: element 0 is copied into the event and whatever the
	 * handler leaves there is copied back.
	 */
	@Override
	public void fireExternalSign(String operationId, String hashAlgorithm, String pars,
			String data, String[] signedData) {
		if (eventListener != null) {

			KMIPClientExternalSignEvent e = new KMIPClientExternalSignEvent(this);
			e.operationId = operationId;
			e.hashAlgorithm = hashAlgorithm;
			e.pars = pars;
			e.data = data;
			e.signedData = signedData[0];

			try 
			{
				// If the handler throws, the failure goes first to the listener's error handler,
				// then to engine.reportError; if that error handler throws as well, the exception
				// leaves this method and reportError is skipped.
				eventListener.externalSign(e);
			}
			catch (Throwable t) {
				OperationException ex = new OperationException(t, a_2.a(t, new StringBuilder("An unhandled error occurred in the ExternalSign event handler: ")));

				KMIPClientErrorEvent error = new KMIPClientErrorEvent(this);
				error.errorCode = ex.code;
				error.description = ex.getMessage();

				eventListener.error(error);

				engine.reportError(ex);
			}

			// The copy-back runs even when the handler threw, so a partly set signedData still
			// reaches the engine.
			signedData[0] = e.signedData;
		}
	}

	@Override
	public void fireNotification(String context, String data) {
		if (eventListener != null) {

			KMIPClientNotificationEvent e = new KMIPClientNotificationEvent(this);
			// The context argument becomes the event ID and data becomes its parameter.
			e.eventID = context;
			e.eventParam = data;

			try
			{
				eventListener.notification(e);
			}
			catch (Throwable t) {
				OperationException ex = new OperationException(t, a_2.a(t, new StringBuilder("An unhandled error occurred in the Notification event handler: ")));

				KMIPClientErrorEvent error = new KMIPClientErrorEvent(this);
				error.errorCode = ex.code;
				error.description = ex.getMessage();

				eventListener.error(error);

				engine.reportError(ex);
			}
		}
	}

	@Override
	public void fireRequest(byte[] data) {
		if (eventListener != null) {

			KMIPClientRequestEvent e = new KMIPClientRequestEvent(this);
			// The caller's array is placed on the event without a clone here, so the handler sees
			// the same bytes the engine sent.
			e.requestData = data;

			try
			{
				eventListener.request(e);
			}
			catch (Throwable t) {
				OperationException ex = new OperationException(t, a_2.a(t, new StringBuilder("An unhandled error occurred in the Request event handler: ")));

				KMIPClientErrorEvent error = new KMIPClientErrorEvent(this);
				error.errorCode = ex.code;
				error.description = ex.getMessage();

				eventListener.error(error);

				engine.reportError(ex);
			}
		}
	}

	@Override
	public void fireResponse(byte[] data) {
		if (eventListener != null) {

			KMIPClientResponseEvent e = new KMIPClientResponseEvent(this);
			// As with requests, the response array reaches the handler as the same reference.
			e.responseData = data;

			try
			{
				eventListener.response(e);
			}
			catch (Throwable t) {
				OperationException ex = new OperationException(t, a_2.a(t, new StringBuilder("An unhandled error occurred in the Response event handler: ")));

				KMIPClientErrorEvent error = new KMIPClientErrorEvent(this);
				error.errorCode = ex.code;
				error.description = ex.getMessage();

				eventListener.error(error);;

				engine.reportError(ex);
			}
		}
	}

	@Override
	public void fireSupercoreIntercept(int cmd, String args, Object obj) {
		if (eventListener != null) {

			KMIPClientSupercoreInterceptEvent e = new KMIPClientSupercoreInterceptEvent(this);
			// The command number becomes opId, and args becomes id.
			e.opId = cmd;
			e.id = args;
			e.obj = obj;

			try
			{
				eventListener.supercoreIntercept(e);
			}
			catch (Throwable t) {
				OperationException ex = new OperationException(t, a_2.a(t, new StringBuilder("An unhandled error occurred in the SupercoreIntercept event handler: ")));

				KMIPClientErrorEvent error = new KMIPClientErrorEvent(this);
				error.errorCode = ex.code;
				error.description = ex.getMessage();

				eventListener.error(error);;

				engine.reportError(ex);
			}
		}
	}

	@Override
	public void fireTLSCertNeeded(String host, String CANames) {
		if (eventListener != null) {

			// No out-parameter here; the handler can only read the host and CA names.
			KMIPClientTLSCertNeededEvent e = new KMIPClientTLSCertNeededEvent(this);
			e.host = host;
			e.CANames = CANames;

			try
			{
				eventListener.TLSCertNeeded(e);
			}
			catch (Throwable t) {
				OperationException ex = new OperationException(t, a_2.a(t, new StringBuilder("An unhandled error occurred in the TLSCertNeeded event handler: ")));

				KMIPClientErrorEvent error = new KMIPClientErrorEvent(this);
				error.errorCode = ex.code;
				error.description = ex.getMessage();

				eventListener.error(error);;

				engine.reportError(ex);
			}
		}
	}

	@Override
	public void fireTLSCertValidate(String serverHost, String serverIP, boolean[] accept) {
		if (eventListener != null) {

			KMIPClientTLSCertValidateEvent e = new KMIPClientTLSCertValidateEvent(this);
			e.serverHost = serverHost;
			e.serverIP = serverIP;
			// Element 0 carries the engine's initial decision in and the handler's decision out:
			// if accept[0] is false and the handler sets e.accept to true, the engine sees true.
			e.accept = accept[0];

			try
			{
				eventListener.TLSCertValidate(e);
			}
			catch (Throwable t) {
				OperationException ex = new OperationException(t, a_2.a(t, new StringBuilder("An unhandled error occurred in the TLSCertValidate event handler: ")));

				KMIPClientErrorEvent error = new KMIPClientErrorEvent(this);
				error.errorCode = ex.code;
				error.description = ex.getMessage();

				eventListener.error(error);;

				engine.reportError(ex);
			}

			accept[0] = e.accept;
		}
	}

	@Override
	public void fireTLSEstablished(String host, String version, String ciphersuite, byte[] connectionId, boolean[] abort) {
		if (eventListener != null) {

			KMIPClientTLSEstablishedEvent e = new KMIPClientTLSEstablishedEvent(this);
			e.host = host;
			e.version = version;
			e.ciphersuite = ciphersuite;
			e.connectionId = connectionId;
			// abort works the same way as accept in fireTLSCertValidate: copied in from element 0
			// and back out after the handler.
			e.abort = abort[0];

			try
			{
				eventListener.TLSEstablished(e);
			}
			catch (Throwable t) {
				OperationException ex = new OperationException(t, a_2.a(t, new StringBuilder("An unhandled error occurred in the TLSEstablished event handler: ")));

				KMIPClientErrorEvent error = new KMIPClientErrorEvent(this);
				error.errorCode = ex.code;
				error.description = ex.getMessage();

				eventListener.error(error);;

				engine.reportError(ex);
			}

			abort[0] = e.abort;
		}
	}

	@Override
	public void fireTLSHandshake(String host, boolean[] abort) {
		if (eventListener != null) {

			KMIPClientTLSHandshakeEvent e = new KMIPClientTLSHandshakeEvent(this);
			e.host = host;
			// Same in/out handling of abort as fireTLSEstablished.
			e.abort = abort[0];

			try
			{
				eventListener.TLSHandshake(e);
			}
			catch (Throwable t) {
				OperationException ex = new OperationException(t, a_2.a(t, new StringBuilder("An unhandled error occurred in the TLSHandshake event handler: ")));

				KMIPClientErrorEvent error = new KMIPClientErrorEvent(this);
				error.errorCode = ex.code;
				error.description = ex.getMessage();

				eventListener.error(error);;

				engine.reportError(ex);
			}

			abort[0] = e.abort;
		}
	}

	@Override
	public void fireTLSPSK(String host, String hint) {
		if (eventListener != null) {

			// The handler gets only the host and hint; nothing is copied back.
			KMIPClientTLSPSKEvent e = new KMIPClientTLSPSKEvent(this);
			e.host = host;
			e.hint = hint;

			try
			{
				eventListener.TLSPSK(e);
			}
			catch (Throwable t) {
				OperationException ex = new OperationException(t, a_2.a(t, new StringBuilder("An unhandled error occurred in the TLSPSK event handler: ")));

				KMIPClientErrorEvent error = new KMIPClientErrorEvent(this);
				error.errorCode = ex.code;
				error.description = ex.getMessage();

				eventListener.error(error);;

				engine.reportError(ex);
			}
		}
	}

	@Override
	public void fireTLSShutdown(String host) {
		if (eventListener != null) {

			KMIPClientTLSShutdownEvent e = new KMIPClientTLSShutdownEvent(this);
			// Only the host is passed on, with no out-parameter.
			e.host = host;

			try
			{
				eventListener.TLSShutdown(e);
			}
			catch (Throwable t) {
				OperationException ex = new OperationException(t, a_2.a(t, new StringBuilder("An unhandled error occurred in the TLSShutdown event handler: ")));

				KMIPClientErrorEvent error = new KMIPClientErrorEvent(this);
				error.errorCode = ex.code;
				error.description = ex.getMessage();

				eventListener.error(error);;

				engine.reportError(ex);
			}
		}
	}

	public int getAuthTypes() {

		// bit 1 is always set
		int authTypes = engine.useDigestAuth ? 3 : 1;
		if (engine.useNtlmAuth)
			authTypes |= 4;
		if (engine.useKerberosAuth)
			authTypes |= 8;
		// Each engine flag adds one bit: digest 2, NTLM 4, Kerberos 8, OAuth2 0x10. With digest
		// and Kerberos on, the value is 3 | 8 = 11.
		return engine.useOAuth2 ? authTypes | 0x10 : authTypes;
	}

	public String getAuxResult() {

		// Returns the engine's IV, counter or nonce value as a string.
		return engine.ivCounterNonce;
	}

	public String getBaseURL() {

		return engine.baseUrl;
	}

	public CertificateList getBlockedCertificates() {
		CertificateSpecList coreList = engine.blockedCertificates;
		// Each call builds a new wrapper over the engine's list with false; getTLSServerChain and
		// getObjects pass true instead.
		return new CertificateList(coreList, false);
	}

	public Certificate getCertificate() {

		CertificateSpec coreCert = engine.pinnedCertificate;

		// Returns null when no certificate is pinned, rather than an empty wrapper.
		if (coreCert != null)
			return new Certificate(coreCert);

		return null;
	}

	public TLSConnectionInfo getConnectionInfo() {

		// Returns null until the engine holds connection settings.
		ConnectionSettings coreInfo = engine.connectionInfo;

		if (coreInfo != null)
			return new TLSConnectionInfo(coreInfo);

		return null;
	}

	public byte[] getDataBytes() {

		return engine.dataBytes;
	}

	public String getDataFile() {
		return engine.dataFileName;
	}

	public InputStream getDataStream() {

		return engine.dataStream;
	}

	public int getEncoding() {

		return engine.encodingType;
	}

	public ExternalCrypto getExternalCrypto() {

		ExternalCryptoData coreSettings = engine.externalCrypto;

		if (coreSettings != null)
			return new ExternalCrypto(coreSettings);

		return null;

	}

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
	 * Returns null when no key is pinned.
	 */
	public CryptoKey getKey() {

		KeyMaterialRecord coreKey = engine.pinnedKey;

		if (coreKey != null)
			return new CryptoKey(coreKey);

		return null;
	}

	public CRLList getKnownCRLs() {
		CrlStore coreList = engine.knownCRLs;
		return new CRLList(coreList, false);
	}

	public CertificateList getKnownCertificates() {
		CertificateSpecList coreList = engine.knownCertificates;
		return new CertificateList(coreList, false);
	}

	public OCSPResponseList getKnownOCSPs() {
		OcspResponseList coreList = engine.knownOCSPs;
		return new OCSPResponseList(coreList, false);
	}

	public KMIPObjectList getObjects() {
		// The object list is wrapped with true, like the TLS server chain.
		return new KMIPObjectList(engine.objectStore, true);
	}

	public byte[] getOutputBytes() {

		return engine.outputBytes;
	}

	public String getOutputFile() {
		return engine.outputFileName;
	}

	public OutputStream getOutputStream() {

		return engine.outputStream;
	}

	public String getPassword() {
		return engine.password;
	}

	public ProxySettings getProxy() {

		ProxySettingsData coreSettings = engine.proxySettings;

		if (coreSettings != null)
			return new ProxySettings(coreSettings);

		return null;
	}

	public int getSignatureValidationResult() {

		// Returns the engine's last verify result as a raw int; the svt constants above list the
		// named values.
		return engine.verifyResult;
	}

	public SocketSettings getSocketSettings() {

		NetworkSettings coreSettings = engine.socketSettings;

		if (coreSettings != null)
			return new SocketSettings(coreSettings);

		return null;
	}

	public CertificateList getTLSClientChain() {
		CertificateSpecList coreList = engine.tlsClientChain;
		return new CertificateList(coreList, false);
	}

	public CertificateList getTLSServerChain() {
		CertificateSpecList coreList = engine.tlsServerChain;
		// Unlike the other certificate lists, the server chain wrapper is built with true.
		return new CertificateList(coreList, true);
	}


	public TLSSettings getTLSSettings() {

		SslConfigBase coreSettings = engine.tlsSettings;

		if (coreSettings != null)
			return new TLSSettings(coreSettings);

		return null;
	}

	public CertificateList getTrustedCertificates() {
		CertificateSpecList coreList = engine.trustedCertificates;
		return new CertificateList(coreList, false);
	}

	public String getUsername() {
		return engine.userName;
	}

	public boolean isFIPSMode() {

		return engine.fipsMode;
	}

	/**
	 * Runs the license check first, like an operation, and also declares ClassNotFoundException.
	 */
	public void reset() throws ClassNotFoundException, ObnoRixException {
		try {
			if (!licenseChecked) {
				verifyLicense();
				licenseChecked = true;
				NeoOuterLayerEndpoint.setRtk(runtimeLicense);
			}

			engine.reset();
		} catch (OperationException e) {
			throw new ObnoRixException(e);
		}
	}

	/**
	 * Like most setters, this skips the license check; only operations, reset, setRequestBytes and
	 * setResponseBytes run it. getAuthTypes reads the result back from separate engine flags.
	 */
	public void setAuthTypes(int value) throws ObnoRixException {
		try {
			engine.setAuthMethods(value);
		} catch (OperationException e) {
			throw new ObnoRixException(e);
		}
	}

	public void setBaseURL(String value) throws ObnoRixException {
		try {
			engine.baseUrl = value;
		} catch (OperationException e) {
			throw new ObnoRixException(e);
		}
	}

	public void setBlockedCertificates(CertificateList value) {
		// A null list is passed as null; otherwise the underlying store is unwrapped and handed to
		// the engine.
		engine.setBlockedCertificates((value != null) ? (CertificateSpecList)value.getStore() : null);
	}

	public void setCertificate(Certificate value) throws ObnoRixException {
		try {
			// A null certificate unpins the current one by passing null to the engine.
			engine.setPinnedCertificate((value != null) ? value.getData() : null);
		} catch (OperationException e) {
			throw new ObnoRixException(e);
		}
	}

	public void setDataBytes(byte[] value) throws ObnoRixException {
		try {
			// The caller's array is cloned before prepareBytes, so changes the caller makes later
			// do not reach the engine.
			engine.dataBytes = ValueUtils.prepareBytes((value != null) ? value.clone() : null);
		} catch (OperationException e) {
			throw new ObnoRixException(e);
		}
	}

	public void setDataFile(String value) throws ObnoRixException {
		try {
			engine.dataFileName = value;
		} catch (OperationException e) {
			throw new ObnoRixException(e);
		}
	}

	public void setDataStream(InputStream value) throws ObnoRixException {
		try {
			engine.dataStream = value;
		} catch (OperationException e) {
			throw new ObnoRixException(e);
		}
	}

	public void setEncoding(int value) throws ObnoRixException {
		try {
			engine.setEncoding(value);
		} catch (OperationException e) {
			throw new ObnoRixException(e);
		}
	}

	public void setFIPSMode(boolean value) throws ObnoRixException {
		try {
			engine.fipsMode = value;
		} catch (OperationException e) {
			throw new ObnoRixException(e);
		}
	}

	public void setInputBytes(byte[] value) throws ObnoRixException {
		try {
			// Cloned like setDataBytes, so the engine never holds the caller's array.
			engine.inputData = ValueUtils.prepareBytes((value != null) ? value.clone() : null);
		} catch (OperationException e) {
			throw new ObnoRixException(e);
		}
	}

	public void setInputFile(String value) throws ObnoRixException {
		try {
			engine.inputFileName = value;
		} catch (OperationException e) {
			throw new ObnoRixException(e);
		}
	}

	public void setInputStream(InputStream value) throws ObnoRixException {
		try {
			engine.inputStream = value;
		} catch (OperationException e) {
			throw new ObnoRixException(e);
		}
	}
	public void setKey(CryptoKey value) throws ObnoRixException {
		try {
			// A null key passes null to the engine, which unpins the current key.
			engine.setPinnedKey((value != null) ? value.getHolder() : null);
		} catch (OperationException e) {
			throw new ObnoRixException(e);
		}
	}

	public void setKnownCRLs(CRLList value) {
		engine.setKnownCRLs((value != null) ? ((CrlStore)value.getStore()) : null);
	}

	public void setKnownCertificates(CertificateList value) {
		engine.setKnownCertificates((value != null) ? ((CertificateSpecList)value.getStore()) : null);
	}

	public void setKnownOCSPs(OCSPResponseList value) {
		engine.setKnownOCSPs((value != null) ? ((OcspResponseList)value.getStore()) : null);
	}

	public void setOutputFile(String value) throws ObnoRixException {
		try {
			engine.outputFileName = value;
		} catch (OperationException e) {
			throw new ObnoRixException(e);
		}
	}

	public void setOutputStream(OutputStream value) throws ObnoRixException {
		try {
			engine.outputStream = value;
		} catch (OperationException e) {
			throw new ObnoRixException(e);
		}
	}

	public void setPassword(String value) throws ObnoRixException {
		try {
			engine.password = value;
		} catch (OperationException e) {
			throw new ObnoRixException(e);
		}
	}

	public void setRequestBytes(byte[] value) throws ObnoRixException {
		try {
			if (!licenseChecked) {
				verifyLicense();
				licenseChecked = true;
				NeoOuterLayerEndpoint.setRtk(runtimeLicense);
			}

			// Unlike setDataBytes and setInputBytes, the array is not cloned before prepareBytes,
			// and the license check runs first.
			engine.requestBytes = ValueUtils.prepareBytes(value);
		} catch (OperationException e) {
			throw new ObnoRixException(e);
		}
	}

	public void setResponseBytes(byte[] value) throws ObnoRixException {
		try {
			if (!licenseChecked) {
				verifyLicense();
				licenseChecked = true;
				NeoOuterLayerEndpoint.setRtk(runtimeLicense);
			}

			// Same as setRequestBytes: license check, then prepareBytes on the caller's array
			// without a clone.
			engine.responseBytes = ValueUtils.prepareBytes(value);
		} catch (OperationException e) {
			throw new ObnoRixException(e);
		}
	}

	public void setRuntimeLicense(String value) {
		// Null or empty values are ignored and keep the current license.
		if (value != null && value.length() > 0) {
			runtimeLicense = value;
			NeoOuterLayerEndpoint.setRtk(runtimeLicense);
		}

		// "-" clears the license: being non-empty, it is first stored and pushed, then this branch
		// sets the field to null and pushes an empty string.
		if ("-".equals(value)) {
			runtimeLicense = null;
			NeoOuterLayerEndpoint.setRtk("");
		}

	}

	public void setTLSClientChain(CertificateList value) {
		// Null clears the client chain; otherwise the store is unwrapped for the engine.
		engine.setTlsClientChain((value != null) ? (CertificateSpecList)value.getStore() : null);
	}

	public void setTrustedCertificates(CertificateList value) {
		engine.setTrustedCertificates((value != null) ? (CertificateSpecList)value.getStore() : null);
	}

	public void setUsername(String value) throws ObnoRixException {
		try {
			engine.userName = value;
		} catch (OperationException e) {
			throw new ObnoRixException(e);
		}
	}

	// Rethrows any throwable without declaring it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// The cast is unchecked and erased, so the original throwable is thrown as is; the
		// RuntimeException return type lets callers write "throw sneakyThrow(t)" so the compiler
		// treats the call as ending the method.
		throw (T) thrown;
	}
}
