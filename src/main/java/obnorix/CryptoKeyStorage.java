/*
 * Wraps a Pkcs11KeyStorage built in the constructor and forwards its operations to it, turning
 * OperationException into ObnoRixException. The constructor connects the endpoint, passes it the
 * runtime license, calls JNIExtractor.loadLib, and creates and initializes the storage with this
 * object and a shared lock. The first licensed operation runs verifyLicense, which may show a
 * one-time evaluation dialog when a Context was given; the initialized flag keeps later calls from
 * repeating the check. Callbacks from the storage become event objects sent to the single
 * registered listener, and failures in that listener are wrapped and reported back to the storage.
 */
package obnorix;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.InputStream;
import java.io.Serializable;

import app.signing.LicenseChecker;
import app.signing.OperationException;
import app.signing.PasswordNeededListener;
import app.signing.KeyMaterialRecord;
import app.signing.Pkcs11KeyStorage;
import app.signing.SupercoreListener;
import app.signing.LockableList;
import app.signing.ValueUtils;

/**
 * <p>This class works with storage that can contain cryptographic keys and
 * certificates.</p>
 *
 *<p> The component also provides list of all keys and certificates installed in the storage.</p>
 */

public class CryptoKeyStorage implements Serializable, PasswordNeededListener, SupercoreListener {
	
	private transient String cachedText = null;
	/**
	 * Delegate behind nearly every method; the getters and isOpened read it with no null check.
	 */
	private Pkcs11KeyStorage storage = null;
	/**
	 * Monitor handed to the storage at construction; this class never synchronizes on it itself.
	 */
	private Object lock = null;
	/**
	 * Runtime license key given to LicenseChecker and pushed to NeoOuterLayerEndpoint through
	 * setRtk; when it is null or empty, getRuntimeLicense looks up a machine key instead.
	 */
	private String runtimeLicense;
	
	public CryptoKeyStorage() {
		// Chains to the two-argument constructor with no Context, so a failed license check in
		// verifyLicense is rethrown rather than shown as a dialog.
		this(null, (String)null);
	}
	
	/**
	 * Holds one listener at a time; it is transient, so it is left out of serialization.
	 */
	private transient CryptoKeyStorageEventListener eventListener = null;
	
	/**
	 * Becomes true once the first license check returns, or when verifyLicense takes the
	 * evaluation dialog path.
	 */
	private boolean initialized = false;
	/**
	 * Used only to build the evaluation dialog; verifyLicense clears it in its finally block, so
	 * the dialog can appear at most once per object.
	 */
	private Context context = null;
	
	/**
	 * A RuntimeException from the check is logged. With no Context it is rethrown, and messages
	 * containing either code marker are rethrown too; any other failure with a Context shows the
	 * evaluation dialog and lets the calling operation go on.
	 */
	private void verifyLicense() {
		try
		{
			LicenseChecker.checkRuntimeKey(402, CryptoKeyStorage.class, this.runtimeLicense);
		}
		catch(RuntimeException ex)
		{
			Log.e("ObnoRix 2024", ex.getMessage());
			if(context != null)
			{
				if(ex.getMessage().contains("code: N") || ex.getMessage().contains("code: O"))
					throw ex;
				showMessageDialog("ObnoRix 2024 (CryptoKeyStorage component).\r\n" + 
				"This application uses an evaluation version of the component. " +
				"You may test it for a period of 30 days as specified in the Licensing Agreement.  Further use requires a license.  " +
				"For more information, please visit www.vendor.example.");
				initialized = true;
				context = null;
			}
			else
				throw ex;
		}
		finally
		{
			// Runs on every path, so a later check has no Context and rethrows its failure.
			context = null;
		}
	}

	public CryptoKeyStorage(Context ctx) {		
		// Set after the chained constructor, which stored null for the Context.
		this(null, (String)null);
		context = ctx;
	}


	public CryptoKeyStorage(String runtimeLicense) {
		this(null, runtimeLicense);
	}

	public CryptoKeyStorage(Context ctx, String runtimeLicense) {		
		super();
		
		this.runtimeLicense = runtimeLicense;
		context = ctx;
		
		// The endpoint is connected and given the license before the library is loaded and the
		// storage is created.
		NeoOuterLayerEndpoint.connectToSupercore();
		NeoOuterLayerEndpoint.setRtk(this.runtimeLicense);
		
		// Exceptions from loading are ignored, so construction always continues to the storage
		// setup.
		try { JNIExtractor.loadLib(); } catch(Exception ex) {}
		
		try {
			lock = new Object();
			// The storage receives this object and the lock; an OperationException from this block
			// is swallowed, leaving storage as it was assigned.
			storage = new Pkcs11KeyStorage(this, lock);
			
			storage.initialize();
		}
		catch(OperationException ex) {}
		
		storage.getClass();
	}

	private void showMessageDialog(String message) {
		// a thread without a looper gets one, and the loop keeps the dialog running
		boolean withoutLooper = (Looper.myLooper() == null);
		if (withoutLooper) {
			Looper.prepare();
		}
		
		AlertDialog.Builder dialog = new AlertDialog.Builder(context);
		// Created after Looper.prepare(), so the Handler binds to this thread's new looper and the
		// posted show() runs inside Looper.loop().
		final Handler handler = new Handler();
		
		// The OK button needs no action of its own beyond the dialog's default dismissal.
		DialogInterface.OnClickListener l = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		};
		dialog.setMessage(message).setCancelable(false).setPositiveButton("OK", l);
		if (withoutLooper)
		{
			handler.post(new Runnable() {
				public void run() {
					dialog.show();
				}
			});
			// Blocks this thread while its loop runs; the log line follows only once the loop
			// exits.
			Looper.loop();	
			Log.d("SSL", "Out of looper!");
		}
		else
		{
			dialog.show();
		}
		
		
	}

	public synchronized void addCryptoKeyStorageEventListener(CryptoKeyStorageEventListener l) {
		// Replaces any listener added before rather than adding to a list.
		eventListener = l;
	}
	
	/**
	 * Each public operation below checks the license on first use, then passes the runtime license
	 * to the endpoint again before calling the storage. OperationException is rethrown as
	 * ObnoRixException.
	 */
	public void close(boolean kill)
		throws ObnoRixException{
		try {
			if(!initialized)
			{
				verifyLicense();
				// Set only after verifyLicense returns; if it throws, the flag stays false and the
				// next call checks again, now without a Context.
				initialized = true;
				NeoOuterLayerEndpoint.setRtk(runtimeLicense);
			}
			
			storage.closeStorage(kill);
		}
		catch(OperationException ex) {
			throw new ObnoRixException(ex);
		}
	}
	
	public String config(String configurationString)
		throws ObnoRixException{
		try {
			if(!initialized)
			{
				verifyLicense();
				initialized = true;
				NeoOuterLayerEndpoint.setRtk(runtimeLicense);
			}
			
			return storage.applyConfig(configurationString);
		}
		catch(OperationException ex) {
			throw new ObnoRixException(ex);
		}
	}
	
	public void createNew(String storageID, String storageType)
		throws ObnoRixException{
		try {
			if(!initialized)
			{
				verifyLicense();
				initialized = true;
				NeoOuterLayerEndpoint.setRtk(runtimeLicense);
			}
			
			storage.createStorage(storageID, storageType);
		}
		catch(OperationException ex) {
			throw new ObnoRixException(ex);
		}
	}
	
	/**
	 * Called from finalize; it runs no license check and touches storage only when it was
	 * assigned.
	 */
	public void dispose()
		throws ObnoRixException{
		try {
			if(storage != null)
				storage.getClass();
		}
		catch(OperationException ex) {
			throw new ObnoRixException(ex);
		}
	}
	
	public String doAction(String actionID, String actionParams)
		throws ObnoRixException{
		try {
			if(!initialized)
			{
				verifyLicense();
				initialized = true;
				NeoOuterLayerEndpoint.setRtk(runtimeLicense);
			}
			
			return storage.performAction(actionID, actionParams);
		}
		catch(OperationException ex) {
			throw new ObnoRixException(ex);
		}
	}

	@Override
	public void finalize() throws Throwable {
		try
		{
			// super.finalize() runs in the finally block even if dispose throws.
			dispose();
		}
		finally
		{
			super.finalize();
		}
	}
	
	public String getAbout() {
		return AboutPropertyEditor.getAboutText();
	}
	
	public String getRuntimeLicense() {
		// With no license set, asks LicenseChecker for a machine key. Exceptions are ignored, so
		// the field may stay null, and only a non-null key is pushed to the endpoint.
		if (runtimeLicense == null || runtimeLicense.length() <= 0) {
			try {
				runtimeLicense = LicenseChecker.checkMachineKey(402, CryptoKeyStorage.class, new int[1]);
			}
			catch (Exception ex) {
			}
			
			if (runtimeLicense != null)
				NeoOuterLayerEndpoint.setRtk(runtimeLicense);
		}
		
		// Never returns null: a missing license comes back as an empty string.
		return runtimeLicense == null ? "" : runtimeLicense;
	}
	
	public void importBytes(byte[] keyBuffer, int order, String caption, String path, String storeType, int flags, String options)
		throws ObnoRixException{
		try {
			if(!initialized)
			{
				verifyLicense();
				initialized = true;
				NeoOuterLayerEndpoint.setRtk(runtimeLicense);
			}
			
			storage.importFromBytes(keyBuffer, order, caption, path, storeType, flags, options);
		}
		catch(OperationException ex) {
			throw new ObnoRixException(ex);
		}
	}
	
	public void importFromFile(String fileName, int order, String caption, String path, String storeType, int flags, String options)
		throws ObnoRixException{
		try {
			if(!initialized)
			{
				verifyLicense();
				initialized = true;
				NeoOuterLayerEndpoint.setRtk(runtimeLicense);
			}
			
			storage.importFromFile(fileName, order, caption, path, storeType, flags, options);
		}
		catch(OperationException ex) {
			throw new ObnoRixException(ex);
		}
	}
	
	public void importFromStream(InputStream keyStream, int order, String caption, String path, String storeType, int flags, String options)
		throws ObnoRixException{
		try {
			if(!initialized)
			{
				verifyLicense();
				initialized = true;
				NeoOuterLayerEndpoint.setRtk(runtimeLicense);
			}
			
			storage.importFromStream(keyStream, order, caption, path, storeType, flags, options);
		}
		catch(OperationException ex) {
			throw new ObnoRixException(ex);
		}
	}
	
	public boolean isOpened() {
		// Reads the storage state directly, without the license check that the other operations
		// run.
		return storage.isOpen();
	}
	
	public String listStores()
		throws ObnoRixException{
		try {
			if(!initialized)
			{
				verifyLicense();
				initialized = true;
				NeoOuterLayerEndpoint.setRtk(runtimeLicense);
			}
			
			return storage.getSlotDescriptions();
		}
		catch(OperationException ex) {
			throw new ObnoRixException(ex);
		}
	}
	
	public void login(int authenticationType, String userCred, boolean silentMode)
		throws ObnoRixException{
		try {
			if(!initialized)
			{
				verifyLicense();
				initialized = true;
				NeoOuterLayerEndpoint.setRtk(runtimeLicense);
			}
			
			storage.loginUser(authenticationType, userCred, silentMode);
		}
		catch(OperationException ex) {
			throw new ObnoRixException(ex);
		}
	}
	
	public void logout(boolean forceClose)
		throws ObnoRixException{
		try {
			if(!initialized)
			{
				verifyLicense();
				initialized = true;
				NeoOuterLayerEndpoint.setRtk(runtimeLicense);
			}
			
			storage.logout(forceClose);
		}
		catch(OperationException ex) {
			throw new ObnoRixException(ex);
		}
	}
	
	public void open(String storageID)
		throws ObnoRixException{
		try {
			if(!initialized)
			{
				verifyLicense();
				initialized = true;
				NeoOuterLayerEndpoint.setRtk(runtimeLicense);
			}
			
			storage.openStorage(storageID);
		}
		catch(OperationException ex) {
			throw new ObnoRixException(ex);
		}
	}
	
	public void remove(int index)
		throws ObnoRixException{
		try {
			if(!initialized)
			{
				verifyLicense();
				initialized = true;
				NeoOuterLayerEndpoint.setRtk(runtimeLicense);
			}
			
			storage.deleteKey(index);
		}
		catch(OperationException ex) {
			throw new ObnoRixException(ex);
		}
	}
	
	public synchronized void removeCryptoKeyStorageEventListener(
			CryptoKeyStorageEventListener l) {
		eventListener = null;
	}
	
	public void setAbout(String about) {
		// cannot be set
	}
	
	public void setRuntimeLicense(String value) {
		// A non-empty value is stored and pushed. Example: "-" first passes this check and is
		// pushed, then the next block resets the field to null and pushes an empty key, so "-"
		// clears the license. Null or empty input changes nothing.
		if (value != null && value.length() > 0) {
			runtimeLicense = value;
			
			NeoOuterLayerEndpoint.setRtk(runtimeLicense);
		}
		
		if ("-".equals(value)) {
			runtimeLicense = null;
			
			NeoOuterLayerEndpoint.setRtk("");
		}
	}
	
	public void fireError(int errorCode, String description) {
		if(eventListener != null) {
			// Each call builds a fresh event; an exception from the handler is wrapped with its
			// message and passed to storage.reportError instead of reaching the storage's caller.
			CryptoKeyStorageErrorEvent ev = new CryptoKeyStorageErrorEvent(this);
			ev.errorCode = errorCode;
			ev.description = description;

			try {
				eventListener.error(ev);
			}
			catch(Throwable ex) {
				OperationException exotherwiz = new OperationException(ex, "An unhandled error occurred in the Error event handler: "+ex.getMessage());
				storage.reportError(exotherwiz);
			}
		}
	}

	public void fireNotification(String eventID, String eventParam) {
		if(eventListener != null) {
			CryptoKeyStorageNotificationEvent ev = new CryptoKeyStorageNotificationEvent(this);
			ev.eventID = eventID;
			ev.eventParam = eventParam;

			try {
				eventListener.notification(ev);
			}
			catch(Throwable ex) {
				// If the notification handler throws, the failure first goes to the same listener
				// as an error event carrying the wrapped exception's code and message, and is then
				// reported to the storage.
				OperationException exotherwiz = new OperationException(ex, "An unhandled error occurred in the Notification event handler: "+ex.getMessage());
				CryptoKeyStorageErrorEvent evotherwiz = new CryptoKeyStorageErrorEvent(this);
				evotherwiz.errorCode = exotherwiz.code;
				evotherwiz.description = exotherwiz.getMessage();;
				eventListener.error(evotherwiz);
				storage.reportError(exotherwiz);
			}
		}
	}

	/**
	 * password and cancel are one-element out-parameters: element 0 seeds the event and receives
	 * the handler's values back. Example: password[0] is null and the handler sets ev.password to
	 * "abc" and ev.cancel to true, so the caller then reads "abc" and true. With no listener both
	 * arrays are left untouched.
	 */
	@Override
	public void firePasswordNeeded(String location, String[] password, boolean[] cancel) {
		if(eventListener != null) {
			CryptoKeyStoragePasswordNeededEvent ev = new CryptoKeyStoragePasswordNeededEvent(this);
			ev.neededFor = location;
			ev.password = password[0];
			ev.cancel = cancel[0];

			try {
				eventListener.passwordNeeded(ev);
			}
			catch(Throwable ex) {
				OperationException exotherwiz = new OperationException(ex, "An unhandled error occurred in the PasswordNeeded event handler: "+ex.getMessage());
				CryptoKeyStorageErrorEvent evotherwiz = new CryptoKeyStorageErrorEvent(this);
				evotherwiz.errorCode = exotherwiz.code;
				evotherwiz.description = exotherwiz.getMessage();;
				eventListener.error(evotherwiz);
				storage.reportError(exotherwiz);
			}
			// Written back even when the handler threw, so changes made before the exception still
			// reach the caller.
			password[0] = ev.password;
			cancel[0] = ev.cancel;
		}
	}

	/**
	 * Copies the operation code, parameter string and handle into the event fields opId, id and
	 * obj; a failing handler is dealt with the same way as in fireNotification.
	 */
	@Override
	public void fireSupercoreIntercept(int opID, String optParams, Object handle) {
		if(eventListener != null) {
			CryptoKeyStorageSupercoreInterceptEvent ev = new CryptoKeyStorageSupercoreInterceptEvent(this);
			ev.opId = opID;
			ev.id = optParams;
			ev.obj = handle;

			try {
				eventListener.supercoreIntercept(ev);
			}
			catch(Throwable ex) {
				OperationException exotherwiz = new OperationException(ex, "An unhandled error occurred in the SupercoreIntercept event handler: "+ex.getMessage());
				CryptoKeyStorageErrorEvent evotherwiz = new CryptoKeyStorageErrorEvent(this);
				evotherwiz.errorCode = exotherwiz.code;
				evotherwiz.description = exotherwiz.getMessage();;
				eventListener.error(evotherwiz);
				storage.reportError(exotherwiz);
			}
		}
	}

	//
	//implementation of getters and setters
	//
	
	public CryptoKeyList getKeys() {
		CryptoKeyList toret = new CryptoKeyList(storage.keyEntries, true);
		
		return toret;
	}

	public CryptoKey getPinnedKey() {
		CryptoKey toret = null;
		
		// Returns a new CryptoKey wrapper on each call, or null when nothing is pinned.
		if(storage.pendingEntry != null)
			toret = new CryptoKey(storage.pendingEntry);
		
		return toret;
	}

	public CryptoKeyList getSelectedKeys() {
		CryptoKeyList toret = new CryptoKeyList(storage.tempKeyEntries, true);
		
		return toret;
	}

	public String getStorageID() {
		// getStorageID returns the storageLocation field, while getStorageLocation below returns
		// storageType.
		return storage.storageLocation;
	}

	public String getStorageLocation() {
		return storage.storageType;
	}


	public boolean isFIPSMode() {
		// Both the getter and setFIPSMode work on the storage field directly, with no license or
		// open-state check.
		return storage.fipsMode;
	}

	public void setFIPSMode(boolean FIPSModeValue)
		throws ObnoRixException{
		try {
			storage.fipsMode = FIPSModeValue;
		}
		catch(OperationException ex) {
			throw new ObnoRixException(ex);
		}
	}

	public void setPinnedKey(CryptoKey pinnedKeyValue)
		throws ObnoRixException{
		try {
			// Pins by reference: the holder is compared with the current pending entry, so passing
			// the pinned key again changes nothing, while null clears the pin.
			KeyMaterialRecord realpinnedKeyValue = (pinnedKeyValue != null) ? pinnedKeyValue.getHolder() : null;
		
			if(realpinnedKeyValue != storage.pendingEntry) {
				if(storage.pendingEntry != null)
					storage.pendingEntry = null;
		
				if(realpinnedKeyValue != null) {
					// The storage gets its own new record, tagged with storage.accessMode and
					// filled through copyFrom, rather than the caller's holder.
					storage.pendingEntry = new KeyMaterialRecord();
					storage.pendingEntry.storageType = storage.accessMode;
					storage.pendingEntry.copyFrom(realpinnedKeyValue);
		
				}
			}
		}
		catch(OperationException ex) {
			throw new ObnoRixException(ex);
		}
	}

	public void clear()
		throws ObnoRixException{
		try {
			if(!initialized)
			{
				verifyLicense();
				initialized = true;
				NeoOuterLayerEndpoint.setRtk(runtimeLicense);
			}
			
			// Clears in order: temporary keys, the key set, then the entry list, whose changes are
			// committed before reloadKeys runs. A closed storage is reported with code 1048579
			// through ValueUtils.throwHexError.
			if(storage.isOpen()) {
				storage.clearTempKeys();
				storage.storageKeys.clearKeys();
				LockableList entries = storage.keyEntries;
				entries.clearEntries();
				entries.commitChanges();
				storage.reloadKeys();
			
			}
			else
				ValueUtils.throwHexError(1048579, "The storage is not opened");
		}
		catch(OperationException ex) {
			throw new ObnoRixException(ex);
		}
	}
	
	public String getStorageProperty(String property)
		throws ObnoRixException{
		try {
			if(!initialized)
			{
				verifyLicense();
				initialized = true;
				NeoOuterLayerEndpoint.setRtk(runtimeLicense);
			}
			
			String resvalue = "";
		
			if(storage.isOpen()) {
			}
			else
				ValueUtils.throwHexError(1048579, "The storage is not opened");
		
			return resvalue;
		}
		catch(OperationException ex) {
			throw new ObnoRixException(ex);
		}
	}

	public void select(String filter, boolean autoClose, int timeout)
		throws ObnoRixException{
		try {
			if(!initialized)
			{
				verifyLicense();
				initialized = true;
				NeoOuterLayerEndpoint.setRtk(runtimeLicense);
			}
			
			storage.getClass();
			throw new OperationException(0, "The method is not yet implemented");
		}
		catch(OperationException ex) {
			throw new ObnoRixException(ex);
		}
	}
	
	public void setStorageProperty(String property, String value)
		throws ObnoRixException{
		try {
			if(!initialized)
			{
				verifyLicense();
				initialized = true;
				NeoOuterLayerEndpoint.setRtk(runtimeLicense);
			}
			
			if(storage.isOpen()) {
			}
			else
				ValueUtils.throwHexError(1048579, "The storage is not opened");
		}
		catch(OperationException ex) {
			throw new ObnoRixException(ex);
		}
	}

	public void reset() throws ObnoRixException{
		try {
			if(!initialized)
			{
				verifyLicense();
				initialized = true;
				NeoOuterLayerEndpoint.setRtk(runtimeLicense);
			}
			
			storage.resetStorage();
		}
		catch(OperationException ex) {
			throw new ObnoRixException(ex);
		}
	}

	public void refresh() throws ObnoRixException{
		try {
			if(!initialized)
			{
				verifyLicense();
				initialized = true;
				NeoOuterLayerEndpoint.setRtk(runtimeLicense);
			}
			
			// Drops temporary keys before reloading, and reports code 1048579 when the storage is
			// closed.
			if(storage.isOpen()) {
				storage.clearTempKeys();
				storage.reloadKeys();
			}
			else
				ValueUtils.throwHexError(1048579, "The storage is not opened");
		}
		catch(OperationException ex) {
			throw new ObnoRixException(ex);
		}
	}

	public void addPinned() throws ObnoRixException{
		try {
			if(!initialized)
			{
				verifyLicense();
				initialized = true;
				NeoOuterLayerEndpoint.setRtk(runtimeLicense);
			}
			
			// The open check comes first, so a closed storage reports 1048579 even when no key is
			// pinned. With a pin, temporary keys are cleared, the pinned key's material is added
			// and the entries are synced.
			if(storage.isOpen()) {
				if(storage.pendingEntry != null) {
					storage.clearTempKeys();
					storage.addKeyMaterial(storage.pendingEntry.key);
					storage.syncKeyEntries();
				}
				else
					ValueUtils.throwHexError(1048578, "This operation requires a key to be pinned");
			}
			else
				ValueUtils.throwHexError(1048579, "The storage is not opened");
		}
		catch(OperationException ex) {
			throw new ObnoRixException(ex);
		}
	}
}
