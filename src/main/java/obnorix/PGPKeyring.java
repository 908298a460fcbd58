/*
 * Wraps a PgpKeyringEditor as a public keyring component. Each public operation except
 * setPinnedKey first runs a one-time runtime-license check, then delegates to the editor and
 * rethrows its OperationException as ObnoRixException. The editor calls back through fireError,
 * fireNotification and fireSupercoreIntercept, which build event objects for the single registered
 * listener; an exception from the listener is wrapped and passed to the editor's reportError.
 * Import methods load the editor's keyring and then refresh its key entries, export methods save
 * it, and getKeys and getSelectedKeys wrap the editor's two entry lists.
 */
package obnorix;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.InputStream;
import java.io.OutputStream;

import app.signing.CodeUtils;
import app.signing.PGPKeyringEvents;
import app.signing.KeyEntryList;
import app.signing.LicenseChecker;
import app.signing.OperationException;
import app.signing.PgpKeyHolder;
import app.signing.PgpKeyringEditor;
import app.signing.SupercoreListener;
import app.signing.ValueUtils;

import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElMemoryStream;

public class PGPKeyring implements java.io.Serializable, PGPKeyringEvents, SupercoreListener {

	private transient String label = null;

	private PgpKeyringEditor core = null;
	/**
	 * Created in the constructor and handed to the editor together with this object, so both share
	 * the same monitor.
	 */
	private Object lock = null;

	/**
	 * Holds one listener only: adding a listener replaces the previous one.
	 */
	private transient PGPKeyringEventListener listener = null;
	/**
	 * Becomes true after the first license check, so later operations skip checkLicense.
	 */
	private boolean initialized = false;

	private String runtimeLicense;

	private Context context;

	public PGPKeyring()
	{
		this(null, null);
	}

	public PGPKeyring(Context context)
	{
		this(context, null);
	}

	public PGPKeyring(String runtimeLicense)
	{
		this(null, runtimeLicense);
	}

	/**
	 * Every other constructor ends here with null for whichever argument it lacks. The license key
	 * is pushed to the endpoint before the library load and editor construction, and a failure in
	 * either of those is swallowed.
	 */
	public PGPKeyring(Context context, String runtimeLicense) {
		this.runtimeLicense = runtimeLicense;
		this.context = context;
		
		NeoOuterLayerEndpoint.connectToSupercore();
		NeoOuterLayerEndpoint.setRtk(this.runtimeLicense);

		try {
			JNIExtractor.loadLib();
		} catch (Exception e) {
		}

		try {
			lock = new Object();
			core = new PgpKeyringEditor(this, lock);
		}
		catch (OperationException e)
		{
		}

		// Dereferences core so that a failed editor construction shows up here as a
		// NullPointerException instead of on a later call.
		core.getClass();
	}

	/**
	 * A license failure is rethrown when no Context was supplied or when its message holds one of
	 * the two code markers. Otherwise an evaluation notice is shown and the component keeps
	 * working.
	 */
	private void checkLicense()
	{

		try {
			LicenseChecker.checkRuntimeKey(514, PGPKeyring.class, this.runtimeLicense);
		}
		catch (RuntimeException e)
		{

			Log.e("ObnoRix 2024", e.getMessage());

			if ((context == null) || (e.getMessage().contains("code: N")) || (e.getMessage().contains("code: O"))) {
				throw e;
			}

			showMessageDialog("ObnoRix 2024 (PGPKeyring component).\r\n" +
							  "This application uses an evaluation version of the component. You may test it for a period of 30 days as specified in the Licensing Agreement. " +
							  " Further use requires a license.  For more information, please visit www.component-vendor.example.");

			initialized = true;

		}
		finally
		{
			// Runs on every outcome, so the Context is held only until the first license check.
			context = null;
		}

	}

	/**
	 * When the calling thread has no Looper, it prepares one, posts the dialog to it and blocks in
	 * Looper.loop until OK quits that loop. On a thread that already has a Looper, the dialog is
	 * shown without blocking.
	 */
	private void showMessageDialog(final String message) {
		final boolean needsToPrepare = Looper.myLooper() == null;
		if (needsToPrepare)
			Looper.prepare();

		final Handler handler = new Handler();

		final AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage(message).setCancelable(false).setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				// leave the temporary message loop started below
				if (needsToPrepare) {
					Looper.myLooper().quit();
				}
			}
		});

		if (needsToPrepare) {
			handler.post(new Runnable() {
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
	 * Does nothing when no listener is registered. A throw from the handler is reported to the
	 * editor, not raised to the caller.
	 */
	public void fireError(int errorCode, String description) {
		String writableDesc = description;
		if (listener != null)
		{
			PGPKeyringErrorEvent event = new PGPKeyringErrorEvent(this);
			event.errorCode = errorCode;
			event.description = writableDesc;

			try
			{
				listener.error(event);
			}
			catch (Throwable e)
			{
				OperationException k = new OperationException(e, "An unhandled error occurred in the " +
					"Error event handler: " + e.getMessage());

				core.reportError(k);
			}

		}
	}

	/**
	 * When the notification handler throws, the failure goes first to the listener's error handler
	 * and then to the editor's reportError.
	 */
	public void fireNotification(String notificationEvent, String notificationParams) {
		String writableEvent = notificationEvent;
		String writableParams = notificationParams;
		if (listener != null)
		{
			PGPKeyringNotificationEvent event = new PGPKeyringNotificationEvent(this);
			event.eventID = writableEvent;
			event.eventParam = writableParams;

			try
			{
				listener.notification(event);
			}
			catch (Throwable e)
			{
				OperationException k = new OperationException(e, "An unhandled error occurred in the " +
					"Notification event handler: " + e.getMessage());

				PGPKeyringErrorEvent errorEvent = new PGPKeyringErrorEvent(this);
				errorEvent.errorCode = k.code;
				errorEvent.description = k.getMessage();

				listener.error(errorEvent);

				core.reportError(k);
			}
		}

	}

	/**
	 * Passes the editor's operation code, parameter and handle through unchanged as opId, id and
	 * obj.
	 */
	@Override
	public void fireSupercoreIntercept(int opCode, String opParam, Object opHandle) {
		if (listener != null)
		{
			PGPKeyringSupercoreInterceptEvent event = new PGPKeyringSupercoreInterceptEvent(this);
			event.opId = opCode;
			event.id = opParam;
			event.obj = opHandle;

			try
			{
				listener.supercoreIntercept(event);
			}
			catch (Throwable e)
			{
				OperationException k = new OperationException(e, "An unhandled error occurred in the " +
					"SupercoreIntercept event handler: " + e.getMessage());

				PGPKeyringErrorEvent errorEvent = new PGPKeyringErrorEvent(this);
				errorEvent.errorCode = k.code;
				errorEvent.description = k.getMessage();

				listener.error(errorEvent);

				core.reportError(k);
			}
		}

	}

	public synchronized void addPGPKeyringEventListener(PGPKeyringEventListener listener1)
	{
		this.listener = listener1;
	}



	public String getAbout()
	{
		return AboutPropertyEditor.getAboutText();
	}

	public void setAbout(String ignored)
	{
	}

	/**
	 * All operations that check the license use the same sequence as here: on the first call they
	 * run checkLicense, set initialized and push the key to the endpoint again.
	 */
	public String config(String configurationString) throws ObnoRixException
	{
		try
		{
			if (!initialized)
			{
				checkLicense();
				initialized = true;
				NeoOuterLayerEndpoint.setRtk(this.runtimeLicense);
			}

			return core.getConfig(configurationString);

		}
		catch (OperationException e)
		{
			throw new ObnoRixException(e);
		}

	}

	public String doAction(String actionID, String actionParams) throws ObnoRixException
	{
		try
		{
			if (!initialized)
			{
				checkLicense();
				initialized = true;
				NeoOuterLayerEndpoint.setRtk(this.runtimeLicense);
			}

			return core.executeAction(actionID, actionParams);

		}
		catch (OperationException e)
		{
			throw new ObnoRixException(e);
		}

	}

	@Override
	public void finalize() throws Throwable
	{
		try
		{
			dispose();
		}
		finally
		{
			super.finalize();
		}
	}

	public void dispose() throws ObnoRixException
	{
		try
		{
			if (core != null)
			{
				
				core.getClass();
			
			}
			
		}
		catch (OperationException e)
		{
			throw new ObnoRixException(e);
		}

	}

	/**
	 * A non-empty stored key is returned as it is. Otherwise the machine key is queried, and any
	 * exception from that query is swallowed, so the result is an empty string rather than null
	 * when no key is found.
	 */
	public String getRuntimeLicense()
	{
		if ((runtimeLicense != null) && runtimeLicense.length() > 0) {
			return runtimeLicense;
		}

		try
		{
			int[] isEval = new int[1];
			runtimeLicense = LicenseChecker.checkMachineKey(514, PGPKeyring.class, isEval);
		}
		catch (Exception ex)
		{
		}
		
		if (runtimeLicense != null)
			NeoOuterLayerEndpoint.setRtk(runtimeLicense);
			
		return runtimeLicense != null ? runtimeLicense : "";
	}

	/**
	 * Null or empty input changes nothing. "-" is non-empty, so it is first stored and pushed,
	 * then the second branch clears the field to null and pushes an empty string.
	 */
	public void setRuntimeLicense(String licenseKey)
	{
		if ((licenseKey != null) && (licenseKey.length() > 0))
		{
			runtimeLicense = licenseKey;
			NeoOuterLayerEndpoint.setRtk(this.runtimeLicense);
		}

		if ("-".equals(licenseKey)) {
			runtimeLicense = null;
			NeoOuterLayerEndpoint.setRtk("");			
		}
	}

	public PGPKeyList getKeys() {
		PGPKeyList x = new PGPKeyList(core.keyEntries, true);
		return x;
	}

	public synchronized void removePGPKeyringEventListener(PGPKeyringEventListener listener1)
	{
		this.listener = null;
	}

	/**
	 * Empty or null data is rejected before any parsing.
	 */
	public void importBytes(byte[] keyData) throws ObnoRixException
	{
		try
		{
			if (!initialized)
			{
				checkLicense();
				initialized = true;
				NeoOuterLayerEndpoint.setRtk(this.runtimeLicense);
			}

			PgpKeyringEditor c = core;
			if (keyData == null || keyData.length <= 0) {
				// throwHexError always throws
				ValueUtils.throwHexError(1048577, "Key data is empty"); return;
			}
			// The bytes are copied into a memory stream and the position is reset to 0, so load
			// reads from the first byte instead of the end of the written data.
			TElMemoryStream stream = new TElMemoryStream();
			stream.write(keyData, 0, keyData.length);
			stream.setPosition(0L);
			c.keyring.load(stream, null, false);
			// Rebuilds the editor's key entries from the newly loaded keyring, so getKeys shows
			// the imported keys.
			c.refreshKeys();

			
		}
		catch (OperationException e)
		{
			throw new ObnoRixException(e);
		}
	}

	public void importFromFile(String path) throws ObnoRixException
	{
		try
		{
			if (!initialized)
			{
				checkLicense();
				initialized = true;
				NeoOuterLayerEndpoint.setRtk(this.runtimeLicense);
			}

			PgpKeyringEditor c = core;
			// The existence check runs only for a non-empty path; an empty path goes straight to
			// load.
			if (!ValueUtils.isEmpty(path) && !SBUtils.fileExists(path)) {
				ValueUtils.throwHexError(27262977, "The keyring file does not exist or cannot be accessed"); return;
			}
			try {
				c.keyring.load(path, "", false);
				c.refreshKeys();
			} catch (Exception loadError) {
				// After a failed load the editor keeps no keyring, and raiseError then throws.
				c.keyring = null;
				// raiseError wraps the cause and always throws
				CodeUtils.raiseError(loadError, "Failed to load the keyring");
			}

			
		}
		catch (OperationException e)
		{
			throw new ObnoRixException(e);
		}
	}

	public void importFromStream(InputStream stream) throws ObnoRixException
	{
		try
		{
			if (!initialized)
			{
				checkLicense();
				initialized = true;
				NeoOuterLayerEndpoint.setRtk(this.runtimeLicense);
			}

			PgpKeyringEditor c = core;
			try {
				// Reads the caller's stream as given; this method neither rewinds nor closes it.
				c.keyring.load(stream, null, false);
				c.refreshKeys();
			} catch (Exception loadError) {
				c.keyring = null;
				CodeUtils.raiseError(loadError, "Failed to load the keyring");
			}

			
		}
		catch (OperationException e)
		{
			throw new ObnoRixException(e);
		}
	}

	public void exportToStream(OutputStream stream, boolean withPrivate) throws ObnoRixException
	{
		try
		{
			if (!initialized)
			{
				checkLicense();
				initialized = true;
				NeoOuterLayerEndpoint.setRtk(this.runtimeLicense);
			}

			core.saveToStream(stream, withPrivate);

			
		}
		catch (OperationException e)
		{
			throw new ObnoRixException(e);
		}
	}

	public void exportToFile(String path, boolean withPrivate) throws ObnoRixException
	{
		try
		{
			if (!initialized)
			{
				checkLicense();
				initialized = true;
				NeoOuterLayerEndpoint.setRtk(this.runtimeLicense);
			}

			core.saveToFile(path, withPrivate);

			
		}
		catch (OperationException e)
		{
			throw new ObnoRixException(e);
		}
	}

	public byte[] exportBytes(boolean withPrivate) throws ObnoRixException
	{
		try
		{
			if (!initialized)
			{
				checkLicense();
				initialized = true;
				NeoOuterLayerEndpoint.setRtk(this.runtimeLicense);
			}

			byte[] rv = core.saveToBytes(withPrivate);

			
			return rv;
		}
		catch (OperationException e)
		{
			throw new ObnoRixException(e);
		}
	}

	public void select(String keyParams, boolean saveCurrentList, int scope) throws ObnoRixException
	{
		try
		{
			if (!initialized)
			{
				checkLicense();
				initialized = true;
				NeoOuterLayerEndpoint.setRtk(this.runtimeLicense);
			}

			core.loadKeys(keyParams, saveCurrentList, scope);

			
		}
		catch (OperationException e)
		{
			throw new ObnoRixException(e);
		}
	}

	public void remove(int itemIndex) throws ObnoRixException
	{
		try
		{
			if (!initialized)
			{
				checkLicense();
				initialized = true;
				NeoOuterLayerEndpoint.setRtk(this.runtimeLicense);
			}

			PgpKeyringEditor c = core;
			// Valid indexes run from 0 to size - 1. For example, with 3 entries, index 3 or -1 is
			// rejected.
			if (itemIndex < 0 || itemIndex >= c.keyEntries.items.size()) {
				ValueUtils.throwHexError(1048577, "Invalid key index"); return;
			}
			c.removePinnedKey(c.keyEntries.getKey(itemIndex));

			
		}
		catch (OperationException e)
		{
			throw new ObnoRixException(e);
		}
	}

	public void removeByID(String keyID) throws ObnoRixException
	{
		try
		{
			if (!initialized)
			{
				checkLicense();
				initialized = true;
				NeoOuterLayerEndpoint.setRtk(this.runtimeLicense);
			}

			PgpKeyringEditor c = core;
			KeyEntryList entries = c.keyEntries;
			int size = entries.items.size();
			PgpKeyHolder ki = null;
			// A linear search in which the first matching entry wins and ends the loop.
			for (int i = 0; i < size; i++) {
				if (SBStrUtils.stringEquals(entries.getKey(i).getKeyID(), keyID, true)) {
					ki = entries.getKey(i);
					break;
				}
			}
			if (ki == null)  {
				
				 ValueUtils.throwHexError(1048577, "No key found with the specified key ID"); return;
			}
			c.removePinnedKey(ki);

			
		}
		catch (OperationException e)
		{
			throw new ObnoRixException(e);
		}
	}

	public void importPinned() throws ObnoRixException
	{
		try
		{
			if (!initialized)
			{
				checkLicense();
				initialized = true;
				NeoOuterLayerEndpoint.setRtk(this.runtimeLicense);
			}

			core.addPinnedKey();

			
		}
		catch (OperationException e)
		{
			throw new ObnoRixException(e);
		}
	}

	public void updatePinned() throws ObnoRixException
	{
		try
		{
			if (!initialized)
			{
				checkLicense();
				initialized = true;
				NeoOuterLayerEndpoint.setRtk(this.runtimeLicense);
			}

			core.updatePinnedKey();

			
		}
		catch (OperationException e)
		{
			throw new ObnoRixException(e);
		}
	}

	/**
	 * Skips the license check. A new PgpKeyHolder receives a copy of the given key's data instead
	 * of keeping the caller's holder. Passing null clears the pinned key, and passing the holder
	 * already pinned changes nothing.
	 */
	public void setPinnedKey(PGPKey value) throws ObnoRixException
	{
		try
		{
			PgpKeyHolder ki = (value != null) ? value.getKeyData() : null;
			PgpKeyringEditor c = core;
			if (ki != c.pinnedKey) {
				if (c.pinnedKey != null) {
					 c.pinnedKey = null;
				}
				if (ki != null) {
					if (c.pinnedKey == null) {
						 c.pinnedKey = new PgpKeyHolder();
					}
					 c.pinnedKey.copyFrom(ki);
				}
			}

		}
		catch (OperationException e)
		{
			throw new ObnoRixException(e);
		}
	}

	/**
	 * Each call returns a new PGPKey wrapper around the current pinned holder, or null when none
	 * is set.
	 */
	public PGPKey getPinnedKey()  {
		PgpKeyHolder ki = core.pinnedKey;
		return ki != null ? new PGPKey(ki) : null;
	}

	public PGPKeyList getSelectedKeys() {
		PGPKeyList x = new PGPKeyList(core.tempEntries, true);
		return x;
	}

	public void reset() throws java.lang.ClassNotFoundException, ObnoRixException
	{
		try
		{
			if (!initialized)
			{
				checkLicense();
				initialized = true;
				NeoOuterLayerEndpoint.setRtk(this.runtimeLicense);
			}

			core.reset();

			
		}
		catch (OperationException e)
		{
			throw new ObnoRixException(e);
		}
	}

}
