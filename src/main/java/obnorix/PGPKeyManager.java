package obnorix;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;

import app.signing.KeyPassphraseListener;
import app.signing.LicenseChecker;
import app.signing.OperationException;
import app.signing.PgpKeyEditor;
import app.signing.PgpKeyHolder;
import app.signing.SupercoreListener;

/**
 * <p> The PGPKeyManager class lets the programmer create, manage, and delete OpenPGP keys.</p>
 * <p> For example, the component can be used to create and manage various keyrings, sign and verify signatures for subkeys and users, create various types of key, etc. </p>
 */
public class PGPKeyManager
		implements Serializable, KeyPassphraseListener, SupercoreListener {


	/**
	 * Cleared once the first license check ends, so a later failing check cannot show the dialog
	 * and rethrows instead.
	 */
	private Context context;
	private String runtimeLicense;

	/**
	 * Transient: not kept when the object is serialized.
	 */
	private transient String pendingText = null;
	private PgpKeyEditor core = null;
	private Object lock = null;
	/**
	 * Only one listener is held; adding another replaces it. Transient, so a deserialized object
	 * has none.
	 */
	private transient PGPKeyManagerEventListener listener = null;
	/**
	 * Set after the first license check, so every operation runs the check at most once per
	 * instance.
	 */
	private boolean initialized = false;

	/**
	 * On failure, the exception is rethrown when there is no context or its message contains
	 * "code: N" or "code: O". Otherwise the evaluation dialog is shown and the instance counts as
	 * initialized.
	 */
	private void checkLicense() {
		try {
			LicenseChecker.checkRuntimeKey(515, PGPKeyManager.class, runtimeLicense);
		} catch (RuntimeException ex) {
			String msg = "ObnoRix 2024 (PGPKeyManager component).\r\nThis application uses an evaluation version of the component. You may test it for a period of 30 days as specified in the Licensing Agreement.  Further use requires a license.  For more information, please visit www.vendor.example.";
			Log.e("ObnoRix 2024", ex.getMessage());

			if (context == null || ex.getMessage().contains("code: N") || ex.getMessage().contains("code: O")) {
				throw ex;
			}

			showEvaluationDialog(msg);

			// Marked here as well because the caller's own assignment is skipped when this method
			// throws.
			initialized = true;
		} finally {
			context = null;
		}
	}

	/**
     * Fires an error event
     * 
     * @param errorCode the error code
     * @param description the error description

	 */
	public void fireError(int errorCode, String description) {

		// With no listener the error is dropped and not recorded in the core.
		if (listener == null) {
			return;
		}

		PGPKeyManagerErrorEvent e = new PGPKeyManagerErrorEvent(this);

		e.errorCode = errorCode;
		e.description = description;

		// A failing Error handler is only recorded in the core and not passed back to the
		// listener's error method, which could fail again.
		try {
			listener.error(e);
		}
		catch (Throwable t) {
			OperationException ex = new OperationException(t, "An unhandled error occurred in the Error event handler: " + t.getMessage());
			core.recordException(ex);
		}
	}

	/**
     * Fires a keypassphraseneeded event
     * 
     * @param keyID the key identifier
     * @param userID the user identifier
     * @param mainKey whether the key is the main key
     * @param passPtr holds the passphrase
     * @param cancelPtr holds true if no passphrase was provided

	 */
	@Override
	public void fireKeyPassphraseNeeded(String keyID, String userID, boolean mainKey, String[] passPtr, boolean[] cancelPtr) {

		// Without a listener, passPtr and cancelPtr stay as the caller set them.
		if (listener == null) {
			return;
		}

		PGPKeyManagerKeyPassphraseNeededEvent e = new PGPKeyManagerKeyPassphraseNeededEvent(this);

		e.keyID = keyID;
		e.userID = userID;
		e.mainKey = mainKey;
		// The arrays act as in/out parameters. Their current values seed the event so the handler
		// sees any defaults.
		e.passphrase = passPtr[0];
		e.skip = cancelPtr[0];

		try {
			listener.keyPassphraseNeeded(e);
		}
		catch (Throwable t) {
			OperationException ex = new OperationException(t, "An unhandled error occurred in the KeyPassphraseNeeded event handler: " + t.getMessage());
			PGPKeyManagerErrorEvent errEvent = new PGPKeyManagerErrorEvent(this);
			errEvent.errorCode = ex.code;
			errEvent.description = ex.getMessage();
			// If this error handler throws as well, that exception propagates and the values below
			// are never written back.
			listener.error(errEvent);
			core.recordException(ex);
		}

		// Written back even when the handler threw, so a partly filled event still reaches the
		// caller.
		passPtr[0] = e.passphrase;
		cancelPtr[0] = e.skip;
	}

	/**
     * Fires a notification event
     * 
     * @param eventID the event identifier
     * @param eventParam the event parameter

	 */
	public void fireNotification(String eventID, String eventParam) {

		if (listener == null) {
			return;
		}

		PGPKeyManagerNotificationEvent e = new PGPKeyManagerNotificationEvent(this);

		e.eventID = eventID;
		e.eventParam = eventParam;

		try {
			listener.notification(e);
		}
		catch (Throwable t) {
			// Reported both to the listener's error method and to the core.
			OperationException ex = new OperationException(t, "An unhandled error occurred in the Notification event handler: " + t.getMessage());
			PGPKeyManagerErrorEvent errEvent = new PGPKeyManagerErrorEvent(this);
			errEvent.errorCode = ex.code;
			errEvent.description = ex.getMessage();
			listener.error(errEvent);
			core.recordException(ex);
		}
	}

	/**
     * Fires a supercoreintercept event
     * 
     * @param opId the operation identifier
     * @param id the selector identifier
     * @param obj the selector object

	 */
	@Override
	public void fireSupercoreIntercept(int opId, String id, Object obj) {

		if (listener == null) {
			return;
		}

		PGPKeyManagerSupercoreInterceptEvent e = new PGPKeyManagerSupercoreInterceptEvent(this);

		e.opId = opId;
		e.id = id;
		e.obj = obj;

		try {
			listener.supercoreIntercept(e);
		}
		catch (Throwable t) {
			OperationException ex = new OperationException(t, "An unhandled error occurred in the SupercoreIntercept event handler: " + t.getMessage());
			PGPKeyManagerErrorEvent errEvent = new PGPKeyManagerErrorEvent(this);
			errEvent.errorCode = ex.code;
			errEvent.description = ex.getMessage();
			listener.error(errEvent);
			core.recordException(ex);
		}
	}

	/**
     * The PGP key that has been loaded.
     */
	public PGPKey getKey() {

		// Each call wraps the holder in a new PGPKey and returns null when no key is loaded.
		PgpKeyHolder holder = core.key;
		return (holder != null ? new PGPKey(holder) : null);
	}

	/**
     * The PGP key that has been pinned.
     */
	public PGPKey getPinnedKey() {
		PgpKeyHolder holder = core.pinnedKey;
		return (holder != null ? new PGPKey(holder) : null);
	}

	/**
     * List of signatures of the specified key.
     */
	public PGPSignatureList getSignatures() {

		return new PGPSignatureList(core.signatures, true);
	}

	/**
     * The signing subkey.
     */
	public PGPKey getSigningKey() {
		PgpKeyHolder holder = core.signingKey;
		return (holder != null ? new PGPKey(holder) : null);
	}

	/**
     * List of subkeys of the specified key.
     */
	public PGPKeyList getSubkeys() {
		return new PGPKeyList(core.subkeys, true);
	}

	/**
     * List of users of the specified key.
     */
	public PGPUserList getUsers() {
		return new PGPUserList(core.users, true);
	}

	/**
     * Clears all key store objects.
     */
	public void reset() throws ClassNotFoundException, ObnoRixException {
		try {
			// This block runs before most operations: a license check on first use, then the
			// runtime license is passed to the endpoint.
			if (!initialized) {
				checkLicense();
				initialized = true;
				NeoOuterLayerEndpoint.setRtk(runtimeLicense);
			}

			core.reset();
		}
		catch (OperationException ex) {
			throw new ObnoRixException(ex);
		}
	}

	/**
     * The PGP key that has been pinned.
     */
	public void setPinnedKey(PGPKey value) throws ObnoRixException {
		try {
			PgpKeyHolder holder = (value != null) ? value.getKeyData() : null;
			// Compared by reference. Passing the holder that is already pinned does nothing, and
			// null clears the pin.
			if (holder != core.pinnedKey) {
				if (core.pinnedKey != null) {
					core.pinnedKey = null;
				}
				if (holder != null) {
					// Stored as a new holder filled by copyFrom, so the pin is a separate object
					// from the caller's key.
					core.pinnedKey = new PgpKeyHolder();
					core.pinnedKey.copyFrom(holder);
				}
			}
		}
		catch (OperationException ex) {
			throw new ObnoRixException(ex);
		}
	}

	/**
     * Specifies a signing subkey.
     */
	public void setSigningKey(PGPKey value) throws ObnoRixException {
		try {
			PgpKeyHolder holder = (value != null) ? value.getKeyData() : null;
			if (holder == null) {
				if (core.signingKey != null) {
					core.signingKey = null;
				}
			} else {
				// Unlike the pinned key, an existing signing holder is reused and overwritten by
				// copyFrom.
				if (core.signingKey == null) {
					core.signingKey = new PgpKeyHolder();
				}
				core.signingKey.copyFrom(holder);
			}
		}
		catch (OperationException ex) {
			throw new ObnoRixException(ex);
		}
	}

	/**
     * Creates the component for the given context.
	 */
	public PGPKeyManager(Context context) {
		this(context, null);
	}

	/**
	 * AlertDialog.Builder needs a looper on the calling thread. A thread without one gets a looper
	 * prepared, the show is posted to it, and the thread then runs that loop here.
	 */
	private void showEvaluationDialog(String msg) {
		boolean loop = false;

		if (Looper.myLooper() == null) {
			Looper.prepare();
			loop = true;
		}
		
		final AlertDialog.Builder builder = new AlertDialog.Builder(context);
		final Handler handler = new Handler();
		DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
			}
		};
		
		builder.setMessage(msg).setCancelable(false).setPositiveButton("OK", dialogClickListener);
		
		if (loop) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					builder.show();
				}
			});

			// Blocks in the message loop; the log line below runs only once the loop has quit.
			Looper.loop();
			
			Log.d("SSL", "Out of looper!");				
		} else {
			// The thread already has a looper, so the dialog is shown directly.
			builder.show();
		}
	}

	/**
	 * Native library load failures are ignored. If the editor cannot be built, core stays null and
	 * later calls will fail on it.
	 */
	public PGPKeyManager(Context context, String runtimeLicense) {
		this.runtimeLicense = runtimeLicense;
		this.context = context;

		NeoOuterLayerEndpoint.connectToSupercore();
		NeoOuterLayerEndpoint.setRtk(this.runtimeLicense);

		try {
			JNIExtractor.loadLib();
		} catch (Exception ex) {
		}

		try {
			// The same lock object is passed to the editor, and this class uses it nowhere else.
			lock = new Object();
			core = new PgpKeyEditor(this, lock);
		} catch (OperationException ex) {
		}
	}

	/**
	 * Creates the component with the given runtime license.
	 */
	public PGPKeyManager(String runtimeLicense) {
		this(null, runtimeLicense);
	}

	/**
	 * Adds an event listener.
	 */
	public synchronized void addPGPKeyManagerEventListener(PGPKeyManagerEventListener listener) {
		// Replaces any listener set before.
		this.listener = listener;
	}

	/**
     * Changes password module.
     * 
     * @param oldPassword the old keymodulte password
     * @param newPassword the new keymodulte password

	 */
	public void changePassphrase(String oldPassword, String newPassword) throws ObnoRixException {
		try {
			if (!initialized) {
				checkLicense();
				initialized = true;
				NeoOuterLayerEndpoint.setRtk(runtimeLicense);
			}

			core.changePassphrase(oldPassword, newPassword);
		}
		catch (OperationException ex) {
			throw new ObnoRixException(ex);
		}
	}

	/**
     * Changes password of a private key or subkey.
     * 
     * @param index the 1-based index of the key/subkey
     * @param oldPassword the old key password
     * @param newPassword the new key password
     * @param modulePassword the module password

	 */
	public void changeProtection(String modulePassword, String oldPassword, int index, String newPassword, String algorithm) throws ObnoRixException {
		try {
			if (!initialized) {
				checkLicense();
				initialized = true;
				NeoOuterLayerEndpoint.setRtk(runtimeLicense);
			}

			core.changeSubkeyProtection(index, modulePassword, oldPassword, newPassword, algorithm);
		}
		catch (OperationException ex) {
			throw new ObnoRixException(ex);
		}
	}

	/**
     * Checks password module.
     * 
     * @param password the keymodule password

	 */
	public boolean checkPassphrase(String password) throws ObnoRixException {
		try {
			if (!initialized) {
				checkLicense();
				initialized = true;
				NeoOuterLayerEndpoint.setRtk(runtimeLicense);
			}

			return core.verifyPassphrase(password);
		}
		catch (OperationException ex) {
			throw new ObnoRixException(ex);
		}
	}

	/**
     * Sets or retrieves a configuration setting.
     * 
     * @param configurationString configuration string in form of "Name=Value".

	 */
	public String config(String configurationString) throws ObnoRixException {
		try {
			if (!initialized) {
				checkLicense();
				initialized = true;
				NeoOuterLayerEndpoint.setRtk(runtimeLicense);
			}

			return core.getConfig(configurationString);
		}
		catch (OperationException ex) {
			throw new ObnoRixException(ex);
		}
	}

	/**
     * Creates a key with the specified user.
     * 
     * @param algorithm the cryptographic algorithm for the key
     * @param userID the user identifier
     * @param bits the key size in bits
     * @param modulePassword the module password
     * @param keyPassword the key password

	 */
	public void createKey(int algorithm, String userID, int bits, String keyPassword, String modulePassword) throws ObnoRixException {
		try {
			if (!initialized) {
				checkLicense();
				initialized = true;
				NeoOuterLayerEndpoint.setRtk(runtimeLicense);
			}

			// Arguments are reordered for the core: bits before userID.
			core.generateKey(algorithm, bits, userID, keyPassword, modulePassword);
		}
		catch (OperationException ex) {
			throw new ObnoRixException(ex);
		}
	}

	/**
     * Creates a subkey for the specified key.
     * 
     * @param algorithm the cryptographic algorithm for the subkey
     * @param bits the key size in bits
     * @param modulePassword the module password
     * @param keyPassword the key password

	 */
	public void createSubkey(String algorithm, int bits, String keyPassword, String modulePassword) throws ObnoRixException {
		try {
			if (!initialized) {
				checkLicense();
				initialized = true;
				NeoOuterLayerEndpoint.setRtk(runtimeLicense);
			}

			core.addSubkey(algorithm, bits, keyPassword, modulePassword);
		}
		catch (OperationException ex) {
			throw new ObnoRixException(ex);
		}
	}

	/**
     * Creates a user.
     * 
     * @param keyID the key identifier

	 */
	public void createUser(String keyID) throws ObnoRixException {
		try {
			if (!initialized) {
				checkLicense();
				initialized = true;
				NeoOuterLayerEndpoint.setRtk(runtimeLicense);
			}

			core.addUser(keyID);
		}
		catch (OperationException ex) {
			throw new ObnoRixException(ex);
		}
	}

	/**
     * Disposes the object.
	 */
	public void dispose() throws ObnoRixException {
		// Does nothing when core was never created, so finalize can call it on a half-built
		// instance.
		try {
			if (core != null) {
				core.dispose();
			}
		}
		catch (OperationException ex) {
			throw new ObnoRixException(ex);
		}
	}

	/**
     * Performs vendor-defined action with the given key.
     * 
     * @param actionName the action identifier
     * @param actionArgs the action arguments
     * @return the action results

	 */
	public String doAction(String actionName, String actionArgs) throws ObnoRixException {
		try {
			if (!initialized) {
				checkLicense();
				initialized = true;
				NeoOuterLayerEndpoint.setRtk(runtimeLicense);
			}

			return core.runAction(actionName, actionArgs);
		} catch (OperationException ex) {
			throw new ObnoRixException(ex);
		}
	}

	/**
     * Exports key to a byte array.
     * 
     * @param armored if specifies whether to export the key in armored format

	 */
	public byte[] exportBytes(boolean armored) throws ObnoRixException {
		try {
			if (!initialized) {
				checkLicense();
				initialized = true;
				NeoOuterLayerEndpoint.setRtk(runtimeLicense);
			}

			return core.getKeyBytes(armored);
		} catch (OperationException ex) {
			throw new ObnoRixException(ex);
		}

	}

	/**
     * Exports key to a file.
     * 
     * @param armored if specifies whether to export the key in armored format

	 */
	public void exportToFile(String fileName, boolean armored) throws ObnoRixException {
		try {
			if (!initialized) {
				checkLicense();
				initialized = true;
				NeoOuterLayerEndpoint.setRtk(runtimeLicense);
			}

			core.saveKeyFile(fileName, armored);
		} catch (OperationException ex) {
			throw new ObnoRixException(ex);
		}
	}

	/**
     * Exports key to a stream.
     * 
     * @param armored if specifies whether to export the key in armored format

	 */
	public void exportToStream(OutputStream stream, boolean armored) throws ObnoRixException {
		try {
			if (!initialized) {
				checkLicense();
				initialized = true;
				NeoOuterLayerEndpoint.setRtk(runtimeLicense);
			}

			core.saveKey(stream, armored);
		} catch (OperationException ex) {
			throw new ObnoRixException(ex);
		}
	}

	/**
     * Finalizes the object.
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

	/**
     * Generates a new key pair with specified user information and adds it to the keyring.
     * 
     * @param algorithm the cryptographic algorithm for the keypair
     * @param userID the user identifier
     * @param bits the key size in bits
     * @param modulePassword the module password
     * @param keyPassword the key password

	 */
	public void generatePair(int algorithm, String userID, int bits, String keyPassword, String modulePassword) throws ObnoRixException {
		try {

			if (!initialized) {
				checkLicense();
				initialized = true;
				NeoOuterLayerEndpoint.setRtk(runtimeLicense);
			}

			core.createKey(algorithm, userID, bits, keyPassword, modulePassword);
		}
		catch (OperationException ex) {
			throw new ObnoRixException(ex);
		}
	}

	/**
     * Information about the product's installation.
     */
	public String getAbout() {
		return AboutPropertyEditor.getAboutText();
	}

	/**
	 * Returns the runtime license, looking up the machine key if none is set.
	 */
	public String getRuntimeLicense() {
		// A non-empty license set earlier is returned without a lookup.
		if (runtimeLicense != null && runtimeLicense.length() > 0) {
			return runtimeLicense;
		}
		// Lookup failures are ignored and leave runtimeLicense unchanged.
		try {
			runtimeLicense = LicenseChecker.checkMachineKey(515, PGPKeyManager.class, new int[1]);
		} catch (Exception ex) {
		}
		if (runtimeLicense != null) {
			NeoOuterLayerEndpoint.setRtk(runtimeLicense);
		}
		// Returns an empty string rather than null when no license was found.
		if (runtimeLicense == null) {
			return "";
		}
		return runtimeLicense;
	}

	/**
     * Imports key from a byte array.
     * 
     * @param keyBytes the key data

	 */
	public void importBytes(byte[] keyBytes) throws ObnoRixException {
		try {
			if (!initialized) {
				checkLicense();
				initialized = true;
				NeoOuterLayerEndpoint.setRtk(runtimeLicense);
			}

			core.loadKeyBytes(keyBytes);
		}
		catch (OperationException ex) {
			throw new ObnoRixException(ex);
		}
	}

	/**
     * Imports key from a file.
     * 
     * @param fileName the name of the file to import the key from

	 */
	public void importFromFile(String fileName) throws ObnoRixException {
		try {
			if (!initialized) {
				checkLicense();
				initialized = true;
				NeoOuterLayerEndpoint.setRtk(runtimeLicense);
			}

			core.loadKeyringFile(fileName);
		}
		catch (OperationException ex) {
			throw new ObnoRixException(ex);
		}
	}

	/**
     * Imports key from a stream.
     * 
     * @param stream the stream that the key will be imported from

	 */
	public void importFromStream(InputStream stream) throws ObnoRixException {
		try {
			if (!initialized) {
				checkLicense();
				initialized = true;
				NeoOuterLayerEndpoint.setRtk(runtimeLicense);
			}

			core.loadKeyring(stream);
		}
		catch (OperationException ex) {
			throw new ObnoRixException(ex);
		}
	}

	/**
     * Imports the pinned key.
	 */
	public void importPinned() throws ObnoRixException {
		try {
			if (!initialized) {
				checkLicense();
				initialized = true;
				NeoOuterLayerEndpoint.setRtk(runtimeLicense);
			}

			core.loadPinnedKey();

		}
		catch (OperationException ex) {
			throw new ObnoRixException(ex);
		}
	}

	/**
	 * Removes an event listener.
	 */
	public synchronized void removePGPKeyManagerEventListener(PGPKeyManagerEventListener listener) {
		// Clears the single listener whatever argument is passed.
		this.listener = null ;
	}

	/**
     * Removes a signature from the key.
     * 
     * @param signatureIndex the signature index

	 */
	public void removeSignature(int signatureIndex) throws ObnoRixException {
		try {
			if (!initialized) {
				checkLicense();
				initialized = true;
				NeoOuterLayerEndpoint.setRtk(runtimeLicense);
			}

			core.removeSignature(signatureIndex);
		}
		catch (OperationException ex) {
			throw new ObnoRixException(ex);
		}
	}

	/**
     * Deletes a subkey from the specified key.
     * 
     * @param index the 1-based subkey index

	 */
	public void removeSubkey(int index) throws ObnoRixException {
		try {
			if (!initialized) {
				checkLicense();
				initialized = true;
				NeoOuterLayerEndpoint.setRtk(runtimeLicense);
			}

			core.removeSubkey(index);
		}
		catch (OperationException ex) {
			throw new ObnoRixException(ex);
		}
	}

	/**
     * Removes a user.
     * 
     * @param userIndex the 1-based user index

	 */
	public void removeUser(int userIndex) throws ObnoRixException {
		try {
			if (!initialized) {
				checkLicense();
				initialized = true;
				NeoOuterLayerEndpoint.setRtk(runtimeLicense);
			}

			core.removeUser(userIndex);
		}
		catch (OperationException ex) {
			throw new ObnoRixException(ex);
		}
	}

	/**
     * Revokes a key from the specified key.
     * 
     * @param code the reason code
     * @param description the details for the reason

	 */
	public void revokeKey(int code, String description) throws ObnoRixException {
		try {
			if (!initialized) {
				checkLicense();
				initialized = true;
				NeoOuterLayerEndpoint.setRtk(runtimeLicense);
			}

			core.revokeKey(code, description);
		}
		catch (OperationException ex) {
			throw new ObnoRixException(ex);
		}
	}

	/**
     * Revokes an existing subkey from the specified key.
     * 
     * @param index the 1-based subkey index
     * @param reason the reason code
     * @param description the details for the reason

	 */
	public void revokeSubkey(int index, int reason, String description) throws ObnoRixException {
		try {
			if (!initialized) {
				checkLicense();
				initialized = true;
				NeoOuterLayerEndpoint.setRtk(runtimeLicense);
			}

			core.revokeSubkey(index, reason, description);
		}
		catch (OperationException ex) {
			throw new ObnoRixException(ex);
		}
	}

	/**
     * Revokes a user from the specified key.
     * 
     * @param index the 1-based user index
     * @param reason the reason code
     * @param description the details for the reason

	 */
	public void revokeUser(int index, int reason, String description) throws ObnoRixException {
		try {
			if (!initialized) {
				checkLicense();
				initialized = true;
				NeoOuterLayerEndpoint.setRtk(runtimeLicense);
			}

			core.revokeUser(index, reason, description);
		}
		catch (OperationException ex) {
			throw new ObnoRixException(ex);
		}
	}

	/**
     * Information about the product's installation.
     */
	public void setAbout(String value) {
	}

	/**
	 * Sets the runtime license; "-" clears it.
	 */
	public void setRuntimeLicense(String value) {
		// Null or empty values do not change the stored license.
		if (value != null && value.length() > 0) {
			runtimeLicense = value;

			NeoOuterLayerEndpoint.setRtk(runtimeLicense);
		}

		// "-" clears the stored license and passes an empty string to the endpoint.
		if (value.equals("-")) {
			runtimeLicense = null;

			NeoOuterLayerEndpoint.setRtk("");
		}
	}

	/**
     * Signs a key with the specified key.
     * 
     * @param signingKeyID the identifier of the signing key
     * @param modulePassword the module password
     * @param keyPassword the key password
     * @param signingLevel the signing level

	 */
	public void signKey(String signingKeyID, String modulePassword, String keyPassword, int signingLevel) throws ObnoRixException {
		try {
			if (!initialized) {
				checkLicense();
				initialized = true;
				NeoOuterLayerEndpoint.setRtk(runtimeLicense);
			}

			core.signKey(signingKeyID, modulePassword, keyPassword, signingLevel);
		}
		catch (OperationException ex) {
			throw new ObnoRixException(ex);
		}
	}

	/**
     * Signs a subkey with the specified key.
     * 
     * @param index the 1-based subkey index
     * @param signingKeyID the identifier of the signing key
     * @param modulePassword the module password
     * @param keyPassword the key password
     * @param signingLevel the signing level

	 */
	public void signSubkey(int index, String signingKeyID, String modulePassword, String keyPassword, int signingLevel) throws ObnoRixException {
		try {
			if (!initialized) {
				checkLicense();
				initialized = true;
				NeoOuterLayerEndpoint.setRtk(runtimeLicense);
			}

			core.signSubkey(index, signingKeyID, modulePassword, keyPassword, signingLevel);
		}
		catch (OperationException ex) {
			throw new ObnoRixException(ex);
		}
	}

	/**
     * Signs a user with the specified key.
     * 
     * @param index the 1-based user index
     * @param signingKeyID the identifier of the signing key
     * @param modulePassword the module password
     * @param local the local signature
     * @param signingLevel the signing level

	 */
	public void signUser(int index, String signingKeyID, String modulePassword, boolean local, int signingLevel) throws ObnoRixException {
		try {
			if (!initialized) {
				checkLicense();
				initialized = true;
				NeoOuterLayerEndpoint.setRtk(runtimeLicense);
			}

			core.certifyUser(index, signingKeyID, modulePassword, local, signingLevel);
		}
		catch (OperationException ex) {
			throw new ObnoRixException(ex);
		}
	}

	/**
     * Verifies a key signature.
     * 
     * @param index the 1-based signature index

	 */
	public boolean verify(int index) throws ObnoRixException {
		try {
			if (!initialized) {
				checkLicense();
				initialized = true;
				NeoOuterLayerEndpoint.setRtk(runtimeLicense);
			}

			return core.verifySignature(index);
		}
		catch (OperationException ex) {
			throw new ObnoRixException(ex);
		}
	}

}
