/*
 * Wraps a single KeyDerivationSettings engine behind a component-style API for generating,
 * deriving, importing and exporting keys and reading or writing their parameters. The constructor
 * registers the runtime license with NeoOuterLayerEndpoint, loads the native library, then builds
 * the engine with this object as its listener and sets PKCS5, a 2048 default key size and SHA1.
 * Operation methods run a one-time license check gated by the initialized flag before delegating
 * to the engine. The engine calls back into the fire methods, which forward to the one registered
 * listener and turn handler exceptions into error events and exceptions recorded on the engine.
 */
package obnorix;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.tom_roush.pdfbox.pdmodel.common.BatchItemErrors;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;

import app.signing.CertificateSpec;
import app.signing.CryptoMappings;
import app.signing.KeyDerivationSettings;
import app.signing.KeyMaterialRecord;
import app.signing.LicenseChecker;
import app.signing.OperationException;
import app.signing.PasswordListener;
import app.signing.SupercoreListener;

/**
 * Facade over KeyDerivationSettings. Most operations check the license once, on first use, and
 * wrap OperationException in ObnoRixException. Getters and property setters skip that
 * check.
 */
@SuppressWarnings({"all"})
public class CryptoKeyManager implements Serializable, PasswordListener, SupercoreListener {
	private transient String sessionKey = null;

	// Holds all key state and settings; the public methods and properties read and write it
	// directly, and it reports back through this object's listener callbacks.
	private KeyDerivationSettings engine = null;
	// Single listener slot: adding a listener replaces the previous one. Being transient, a
	// deserialized instance starts with no listener.
	private transient CryptoKeyManagerEventListener eventListener = null;
	// Becomes true after the first license verification, so later operations skip
	// verifyRuntimeKey.
	private boolean initialized = false;
	// Handed to the engine at construction; this class does not synchronize on it itself.
	private Object lock = null;
	private String runtimeLicense;
	// Needed only to build the evaluation dialog; verifyRuntimeKey clears it once the first check
	// ends.
	private Context context;
	// On failure the exception is logged and then rethrown or answered with the evaluation dialog;
	// the finally block drops the Context either way.
	private void verifyRuntimeKey() {
		try {
			LicenseChecker.checkRuntimeKey(401, CryptoKeyManager.class, this.runtimeLicense);
		} catch (RuntimeException e) {
			Log.e("ObnoRix 2024", e.getMessage());
			// Rethrows when no Context exists to host a dialog or the message carries either of
			// two code markers; any other failure falls through to the dialog.
			if (context == null || e.getMessage().contains("code: N") || e.getMessage().contains("code: O")) throw e;
			showEvaluationMessage("ObnoRix 2024 (CryptoKeyManager component).\r\nThis application uses an evaluation version of the component. You may test it for a period of 30 days as specified in the Licensing Agreement.  Further use requires a license.  For more information, please visit www.vendor.example.");
			 initialized = true;
		} finally {
			// Runs on success and failure alike, so the Context is not held after the first check.
			context = null;
		}
	}

	//public constructors
	public CryptoKeyManager() {
		this(null, null);
	}

	public CryptoKeyManager(Context context) {
		this(context, null);
	}

	public CryptoKeyManager(String runtimeLicense) {
		this(null, runtimeLicense);
	}

	// The other three constructors delegate here, passing null for whichever argument they lack.
	public CryptoKeyManager(Context context, String runtimeLicense) {
		this.runtimeLicense = runtimeLicense;
		this.context = context;
		NeoOuterLayerEndpoint.connectToSupercore();
		NeoOuterLayerEndpoint.setRtk(this.runtimeLicense);
		try {
			// A failure to load the native library is caught and ignored, so construction
			// continues.
			JNIExtractor.loadLib();
		} catch (Exception e) {

		}
		try {
			lock = new Object();
			// The engine keeps a reference to this object and calls the password and supercore
			// callbacks on it.
			engine = new KeyDerivationSettings(this, lock);
			engine.setDerivationAlgorithm("PKCS5");
			engine.setDefaultKeySize(2048);
			engine.clearFlag();
			engine.setHashAlgorithm("SHA1");
		} catch (OperationException e) {

		}
	}


	//public methods
	//CryptoKeyManager_AddCryptoKeyManagerEventListener 
	public synchronized void addCryptoKeyManagerEventListener(CryptoKeyManagerEventListener value) {
		eventListener = value;
	}

	//CryptoKeyManager_Config 
	public String config(String asConfigurationString) throws ObnoRixException {
		try {
			// On the first call, verify the license, mark the object initialized and push the
			// license string to the endpoint again; the operation methods below repeat this guard.
			if (!initialized) {
				verifyRuntimeKey();
				initialized = true;
				NeoOuterLayerEndpoint.setRtk(this.runtimeLicense);
			}
			String retVal;
			// The engine's reply to the setting string is returned to the caller unchanged.
			retVal = engine.applySetting(asConfigurationString);
			return retVal;
		} catch (OperationException ex) {
			throw new ObnoRixException(ex);
		}
	}



	//CryptoKeyManager_CreateNew 
	public void createNew() throws ObnoRixException {
		try {
			if (!initialized) {
				verifyRuntimeKey();
				initialized = true;
				NeoOuterLayerEndpoint.setRtk(this.runtimeLicense);
			}
			// Restores the engine's default state; property values set earlier may be replaced.
			engine.resetDefaults();
		} catch (OperationException ex) {
			throw new ObnoRixException(ex);
		}
	}


	//CryptoKeyManager_DeriveKey 
	public void deriveKey(int keyLength, String password, String salt) throws ObnoRixException {
		try {
			if (!initialized) {
				verifyRuntimeKey();
				initialized = true;
				NeoOuterLayerEndpoint.setRtk(this.runtimeLicense);
			}
			engine.deriveKeyFromPassword(keyLength, password, salt);
		} catch (OperationException ex) {
			throw new ObnoRixException(ex);
		}
	}


	//CryptoKeyManager_Dispose 
	public void dispose() throws ObnoRixException {
		try {
			if (engine != null) {
			}
		} catch (OperationException ex) {
			throw new ObnoRixException(ex);
		}
	}






	//CryptoKeyManager_DoAction 
	public String doAction(String aActionID, String actionParams) throws ObnoRixException {
		try {
			if (!initialized) {
				verifyRuntimeKey();
				initialized = true;
				NeoOuterLayerEndpoint.setRtk(this.runtimeLicense);
			}
			String retVal;
			retVal = engine.executeCommand(aActionID, actionParams);
			return retVal;
		} catch (OperationException ex) {
			throw new ObnoRixException(ex);
		}
	}



	//CryptoKeyManager_ExportBytes 
	public byte[] exportBytes(int exportType, int keyType, String password) throws ObnoRixException {
		try {
			if (!initialized) {
				verifyRuntimeKey();
				initialized = true;
				NeoOuterLayerEndpoint.setRtk(this.runtimeLicense);
			}
			byte[] retVal;
			retVal = engine.exportKeyBytes(exportType, keyType, password);
			return retVal;
		} catch (OperationException ex) {
			throw new ObnoRixException(ex);
		}
	}



	//CryptoKeyManager_Export_ToCert 
	public void exportToCert() throws ObnoRixException {
		try {
			if (!initialized) {
				verifyRuntimeKey();
				initialized = true;
				NeoOuterLayerEndpoint.setRtk(this.runtimeLicense);
			}
			engine.exportKeyToCertificate();
		} catch (OperationException ex) {
			throw new ObnoRixException(ex);
		}
	}



	//CryptoKeyManager_Export_ToFile 
	public void exportToFile(String filename, int exportType, int keyType, String password) {
		try {
			// The inner try turns OperationException into ObnoRixException; the outer one rethrows
			// every Throwable unchecked, so IOException from opening or closing the file escapes
			// without a throws clause.
			try {
				if (!initialized) {
					verifyRuntimeKey();
					initialized = true;
					NeoOuterLayerEndpoint.setRtk(this.runtimeLicense);
				}
				FileOutputStream fs = new FileOutputStream(filename);
				try {
					engine.exportKey(exportType, fs, keyType, password);
				} finally {
					// Closes the file even when the export fails, and before any exception leaves
					// the method.
					fs.close();
				}
			} catch (OperationException ex) {
				throw new ObnoRixException(ex);
			}
		} catch (Throwable t) {
			throw sneakyThrow(t);
		}
	}



	//CryptoKeyManager_Export_ToStream 
	public void exportToStream(OutputStream stream, int exportType, int keyType, String password) throws ObnoRixException {
		try {
			if (!initialized) {
				verifyRuntimeKey();
				initialized = true;
				NeoOuterLayerEndpoint.setRtk(this.runtimeLicense);
			}
			// The caller owns the stream: it is neither flushed nor closed here.
			engine.exportKey(exportType, stream, keyType, password);
		} catch (OperationException ex) {
			throw new ObnoRixException(ex);
		}
	}

	@Override
	public void finalize() throws Throwable {
		try {
			// Runs dispose when the object is garbage collected, and the finally still calls the
			// superclass finalizer if dispose throws.
			dispose();
		} finally {
			super.finalize();
		}
	}


	//CryptoKeyManager_Generate 
	public void generate(String algorithm, String scheme, String schemeParams, int keyBits) throws ObnoRixException {
		try {
			if (!initialized) {
				verifyRuntimeKey();
				initialized = true;
				NeoOuterLayerEndpoint.setRtk(this.runtimeLicense);
			}
			engine.generateKey(algorithm, scheme, schemeParams, keyBits);
		} catch (OperationException ex) {
			throw new ObnoRixException(ex);
		}
	}



	//CryptoKeyManager_GetAbout 
	public String getAbout() {
		return AboutPropertyEditor.getAboutText();
	}
	//CryptoKeyManager_SetAbout 
	public void setAbout(String value) {

	}

	//CryptoKeyManager_GetDerivationAlgorithm 
	public String getDerivationAlgorithm() {
		String retVal;
		// Reads the engine directly with no license check and no exception wrapping.
		retVal = engine.getDerivationAlgorithmName();
		return retVal;
	}


	//CryptoKeyManager_GetKeyParam 
	public byte[] getKeyParam(String aName) throws ObnoRixException {
		try {
			if (!initialized) {
				verifyRuntimeKey();
				initialized = true;
				NeoOuterLayerEndpoint.setRtk(this.runtimeLicense);
			}
			byte[] retVal;
			retVal = engine.getKeyParameter(aName);
			return retVal;
		} catch (OperationException ex) {
			throw new ObnoRixException(ex);
		}
	}



	//CryptoKeyManager_GetKeyParamStr 
	public String getKeyParamStr(String aName) throws ObnoRixException {
		try {
			if (!initialized) {
				verifyRuntimeKey();
				initialized = true;
				NeoOuterLayerEndpoint.setRtk(this.runtimeLicense);
			}
			String retVal;
			retVal = engine.getKeyProperty(aName);
			return retVal;
		} catch (OperationException ex) {
			throw new ObnoRixException(ex);
		}
	}
	public void importBytes(byte[] data, int importType, String algorithm, String scheme, String issuer, int keyType, String password) throws ObnoRixException {
		try {
			if (!initialized) {
				verifyRuntimeKey();
				initialized = true;
				NeoOuterLayerEndpoint.setRtk(this.runtimeLicense);
			}			
			// Key data arrives from a byte array; the stream and file variants below pass the same
			// arguments to importKeyFromStream.
			engine.importKey(data, importType, algorithm, scheme, issuer, keyType, password);
		} catch (OperationException ex) {
			throw new ObnoRixException(ex);
		}
	}



	//CryptoKeyManager_Import_FromCert 
	public void importFromCert() throws ObnoRixException {
		try {
			if (!initialized) {
				verifyRuntimeKey();
				initialized = true;
				NeoOuterLayerEndpoint.setRtk(this.runtimeLicense);
			}
			engine.importCertificateKey();
		} catch (OperationException ex) {
			throw new ObnoRixException(ex);
		}
	}


	//CryptoKeyManager_Import_FromStream 
	public void importFromStream(InputStream stream, int importType, String algorithm, String scheme, String issuer, int keyType, String password) throws ObnoRixException {
		try {
			if (!initialized) {
				verifyRuntimeKey();
				initialized = true;
				NeoOuterLayerEndpoint.setRtk(this.runtimeLicense);
			}
			// As with export, the caller's stream is left open.
			engine.importKeyFromStream(stream, importType, algorithm, scheme, issuer, keyType, password);
		} catch (OperationException ex) {
			throw new ObnoRixException(ex);
		}
	}



	//CryptoKeyManager_Import_FromFile
	public void importFromFile(String filename, int importType, String algorithm, String scheme, String issuer, int keyType, String password) {
		try {
			try {
				if (!initialized) {
					verifyRuntimeKey();
					initialized = true;
					NeoOuterLayerEndpoint.setRtk(this.runtimeLicense);
				}
				// The file is opened after the license check, so a missing file raises
				// FileNotFoundException through sneakyThrow rather than ObnoRixException.
				FileInputStream fs = new FileInputStream(filename);
				try {
					engine.importKeyFromStream(fs, importType, algorithm, scheme, issuer, keyType, password);
				} finally {
					fs.close();
				}
			} catch (OperationException ex) {
				throw new ObnoRixException(ex);
			}
		} catch (Throwable t) {
			throw sneakyThrow(t);
		}
	}



	//CryptoKeyManager_RemoveCryptoKeyManagerEventListener 
	public synchronized void removeCryptoKeyManagerEventListener(CryptoKeyManagerEventListener value) {
		eventListener = null;
	}



	//CryptoKeyManager_Reset 
	public void reset() throws ClassNotFoundException, ObnoRixException {
		try {
			if (!initialized) {
				verifyRuntimeKey();
				initialized = true;
				NeoOuterLayerEndpoint.setRtk(this.runtimeLicense);
			}
			engine.reset5();
		} catch (OperationException ex) {
			throw new ObnoRixException(ex);
		}
	}




	//CryptoKeyManager_SetDerivationAlgorithm 
	public void setDerivationAlgorithm(String value) throws ObnoRixException {
		try {

			// Unlike most operations, this setter skips the license check.
			engine.setDerivationAlgorithm(value);
		} catch (OperationException ex) {
			throw new ObnoRixException(ex);
		}
	}


	//CryptoKeyManager_SetKeyParam 
	public void setKeyParam(String aName, byte[] aContent) throws ObnoRixException {
		try {
			if (!initialized) {
				verifyRuntimeKey();
				initialized = true;
				NeoOuterLayerEndpoint.setRtk(this.runtimeLicense);
			}
			engine.setParameter(aName, aContent);
		} catch (OperationException ex) {
			throw new ObnoRixException(ex);
		}
	}


	//CryptoKeyManager_SetKeyParamStr 
	public void setKeyParamStr(String aName, String aStrValue) throws ObnoRixException {
		try {
			if (!initialized) {
				verifyRuntimeKey();
				initialized = true;
				NeoOuterLayerEndpoint.setRtk(this.runtimeLicense);
			}
			// With a key loaded, the value is written straight into its parameters; otherwise it
			// is queued on the engine's name list.
			if (engine.key != null && engine.key.key != null) {
				KeyDerivationSettings.setKeyParameter(engine.key.key, aName, aStrValue, false);
			} else {
				// no key loaded yet: keep the parameter as a "name=value" entry
				engine.nameList.add((aName != null ? aName + "=" : "=") + (aStrValue == null ? "" : aStrValue));
			}
		} catch (OperationException ex) {
			throw new ObnoRixException(ex);
		}
	}


	/* JAVA-SPECIFIC EXPORTEDPROPERTIES */

	// JAVA-SPECIFIC PROPERTY: Certificate
	public Certificate getCertificate() {
		CertificateSpec holder = engine.certificate;
		// Each call returns a new Certificate wrapping the engine's CertificateSpec, so two calls
		// yield distinct wrappers over the same data.
		return (holder == null) ? null : new Certificate(holder);
	}

	public void setCertificate(Certificate newValue) throws ObnoRixException {
		try {
			CertificateSpec value = (newValue != null) ? newValue.getData() : (null);
			// Passing the certificate already held does nothing. Otherwise the data is copied into
			// configStore and the engine points at that copy, so it keeps none of the caller's
			// objects; null swaps in a fresh CertificateSpec and clears the certificate.
			if (value != engine.certificate) {
				if (value != null) {
					engine.configStore.copyFrom(value);
					engine.certificate = engine.configStore;
				} else {
					engine.configStore = new CertificateSpec();
					engine.certificate = null;
				}
			}

		} catch (OperationException ex) {
			throw new ObnoRixException(ex);
		}
	}

	// JAVA-SPECIFIC PROPERTY: DeriveIterations
	public int getDeriveIterations() {
		return engine.deriveIterations;
	}

	public void setDeriveIterations(int newValue) throws ObnoRixException {
		try {

			// Stored as given, with no range check at this layer.
			engine.deriveIterations = newValue;
		} catch (OperationException ex) {
			throw new ObnoRixException(ex);
		}
	}

	// JAVA-SPECIFIC PROPERTY: FIPSMode
	public boolean isFIPSMode() {
		// FIPS mode maps straight onto the engine's sessionFlag field.
		return engine.sessionFlag;
	}

	public void setFIPSMode(boolean newValue) throws ObnoRixException {
		try {
			engine.sessionFlag = newValue;
		} catch (OperationException ex) {
			throw new ObnoRixException(ex);
		}
	}

	// JAVA-SPECIFIC PROPERTY: HMACAlgorithm
	public String getHMACAlgorithm() {
		// The engine stores a numeric digest id; CryptoMappings converts it to and from the name
		// in each direction.
		return CryptoMappings.digestAlgorithmNameFromId(engine.hmacAlgorithm);
	}

	public void setHMACAlgorithm(String newValue) throws ObnoRixException {
		try {

			engine.hmacAlgorithm = CryptoMappings.digestIdFromName(newValue);
		} catch (OperationException ex) {
			throw new ObnoRixException(ex);
		}
	}

	// JAVA-SPECIFIC PROPERTY: Key
	public CryptoKey getKey() {
		KeyMaterialRecord holder = engine.key;
		return (holder == null) ? null : new CryptoKey(holder);
	}

	public void setKey(CryptoKey newValue) throws ObnoRixException {
		try {
			KeyMaterialRecord value = (newValue != null) ? newValue.getHolder() : (null);
			// Same copy-in pattern as setCertificate, using defaultKey as the engine-owned holder.
			if (value != engine.key) {
				if (value != null) {
					engine.defaultKey.copyFrom(value);
					engine.key = engine.defaultKey;
				} else {
					engine.defaultKey = new KeyMaterialRecord();
					engine.key = null;
				}
			}

		} catch (OperationException ex) {
			throw new ObnoRixException(ex);
		}
	}

	// JAVA-SPECIFIC PROPERTY: RuntimeLicense
	public String getRuntimeLicense() {
		// With no license set, asks LicenseChecker for a machine key; any exception leaves the
		// field null, and the method then returns an empty string rather than null.
		if (this.runtimeLicense == null || this.runtimeLicense.length() <= 0) {
			try {
				// One-element array that LicenseChecker can fill in; its value is not read here.
				int[] type = new int[1];
				this.runtimeLicense = LicenseChecker.checkMachineKey(401, CryptoKeyManager.class, type);
			} catch (Exception e) {
			}
			if (this.runtimeLicense != null) {
				NeoOuterLayerEndpoint.setRtk(this.runtimeLicense);
			}
		}
		return (this.runtimeLicense != null) ? this.runtimeLicense : "";
	}

	public void setRuntimeLicense(String newValue) {
		// Null or empty values are ignored and the current license stays.
		if (newValue != null && newValue.length() > 0) {
			this.runtimeLicense = newValue;
			NeoOuterLayerEndpoint.setRtk(newValue);
		}
		// "-" clears the license. Being non-empty, it is first stored and sent to the endpoint by
		// the branch above, then replaced here by null with an empty string sent.
		if ("-".equals(newValue)) {
			this.runtimeLicense = null; NeoOuterLayerEndpoint.setRtk("");
		}
	}

	private void showEvaluationMessage(String aMsg) {
		// A thread without a Looper cannot create a Handler or show a dialog, so one is prepared
		// for it first.
		final boolean needJoin = Looper.myLooper() == null;
		if (needJoin) {
			Looper.prepare();
		}

		final AlertDialog.Builder builder = new AlertDialog.Builder(context);
		// Bound to the current thread's Looper, which is why Looper.prepare must run before this
		// line.
		final Handler h = new Handler();

		DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
			}
		};

		builder.setMessage(aMsg).setCancelable(false).setPositiveButton("OK", dialogClickListener);


		if (needJoin) {
			// The dialog is posted rather than shown directly so that it runs from the message
			// loop started next.
			h.post(new Runnable() {
				@Override
				public void run() {
					builder.show();

				}
			});
			// Runs this thread's message queue; the call returns only when that looper quits.
			Looper.loop();
			Log.d("SSL", "Out of looper!");
		} else {
			builder.show();
		}



	}

	/**
	 * @param errorCode error code
	 * @param description error description
	 */
	public void fireError(int errorCode, String description) {
		// With no listener registered, the error is dropped. A handler exception is recorded on
		// the engine, not rethrown.
		if (eventListener != null) {
			CryptoKeyManagerErrorEvent ev=new CryptoKeyManagerErrorEvent(this);
			ev.errorCode = errorCode;
			ev.description = description;
			try {
				eventListener.error(ev);
			}
			catch (Throwable t) {
				OperationException ex = new OperationException(t, BatchItemErrors.appendMessage(t, new StringBuilder("An unhandled error occurred in the Error event handler: ")));
				engine.recordException(ex);
			}
		}
	}

	/**
	 * @param eventID notification event ID
	 * @param eventParam notification parameters
	 */
	public void fireNotification(String eventID, String eventParam) {
		if (eventListener != null) {
			CryptoKeyManagerNotificationEvent ev=new CryptoKeyManagerNotificationEvent(this);
			ev.eventID = eventID;
			ev.eventParam = eventParam;
			try {
				eventListener.notification(ev);
			}
			catch (Throwable t) {
				// A failing notification handler is reported to the same listener as an error
				// event and also recorded on the engine.
				OperationException ex = new OperationException(t, BatchItemErrors.appendMessage(t, new StringBuilder("An unhandled error occurred in the Notification event handler: ")));
				CryptoKeyManagerErrorEvent errev = new CryptoKeyManagerErrorEvent(this);
				{
					errev.errorCode = ex.code;
					errev.description = ex.getMessage();
				}
				eventListener.error(errev);
				engine.recordException(ex);
			}
		}
	}

	/**
	 * @param neededFor password requester
	 * @param password password
	 * @param cancel cancel flag
	 */
	@Override
	public void firePasswordNeeded(String neededFor, String[] password, boolean[] cancel) {
		if (eventListener != null) {
			CryptoKeyManagerPasswordNeededEvent ev=new CryptoKeyManagerPasswordNeededEvent(this);
			ev.neededFor = neededFor;
			// Single-element arrays act as in/out values: element 0 seeds the event, and the
			// handler's changes are written back after it returns, even if it threw.
			ev.password = password[0];
			ev.cancel = cancel[0];
			try {
				eventListener.passwordNeeded(ev);
			}
			catch (Throwable t) {
				OperationException ex = new OperationException(t, BatchItemErrors.appendMessage(t, new StringBuilder("An unhandled error occurred in the PasswordNeeded event handler: ")));
				CryptoKeyManagerErrorEvent errev = new CryptoKeyManagerErrorEvent(this);
				{
					errev.errorCode = ex.code;
					errev.description = ex.getMessage();
				}
				eventListener.error(errev);
				engine.recordException(ex);
			}
			password[0] = ev.password;
			cancel[0] = ev.cancel;
		}
	}

	/**
	 * @param opId operation identifier
	 * @param id identifier
	 * @param obj intercepted object
	 */
	@Override
	public void fireSupercoreIntercept(int opId, String id, Object obj) {
		if (eventListener != null) {
			CryptoKeyManagerSupercoreInterceptEvent ev=new CryptoKeyManagerSupercoreInterceptEvent(this);
			ev.opId = opId;
			ev.id = id;
			// The intercepted object is passed by reference, so a handler that alters it changes
			// what the caller holds.
			ev.obj = obj;
			try {
				eventListener.supercoreIntercept(ev);
			}
			catch (Throwable t) {
				OperationException ex = new OperationException(t, BatchItemErrors.appendMessage(t, new StringBuilder("An unhandled error occurred in the SupercoreIntercept event handler: ")));
				CryptoKeyManagerErrorEvent errev = new CryptoKeyManagerErrorEvent(this);
				{
					errev.errorCode = ex.code;
					errev.description = ex.getMessage();
				}
				eventListener.error(errev);
				engine.recordException(ex);
			}
		}
	}

	// rethrows any throwable without declaring it
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// T is inferred as RuntimeException at each call site, and the erased cast throws the
		// original Throwable unchanged. The declared return type lets callers write throw
		// sneakyThrow(t).
		throw (T) thrown;
	}
}
