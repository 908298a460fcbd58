/*
 * Adapts a CertificateStore core, built in the constructor with this object as its callback
 * listener and a private lock object, to a public API for opening, filling, filtering and
 * exporting a certificate storage. Guarded operations first take the licenseChecked path, which
 * pushes the runtime key to NeoOuterLayerEndpoint once the check passes, and then delegate to the
 * core. The core calls back through the fire methods, which copy their arguments into event
 * objects for the one registered listener and send handler failures on as Error events and
 * core.reportError calls. clear, importFromFile, importFromStream, removeCRL and removeOCSP also
 * let any other throwable escape through sneakyThrow without declaring it.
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

import app.signing.CertificateSpec;
import app.signing.CertificateStore;
import app.signing.CodeUtils;
import app.signing.CrlHolder;
import app.signing.LicenseChecker;
import app.signing.LockableList;
import app.signing.NotificationListener;
import app.signing.OcspResponseHolder;
import app.signing.OperationException;
import app.signing.SupercoreListener;
import app.signing.ValueUtils;

import obnorix.Base.TElFileStream;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TElStream;
import obnorix.Base.TElUniversalCertStorage;

/**
 * Wraps a CertificateStore core and forwards the core's callbacks to a single listener. Most
 * operations run the license check once per instance before they use the core. They turn
 * OperationException into ObnoRixException.
 */
public class CertificateStorage implements Serializable, NotificationListener, SupercoreListener {
	public String getAbout() {
		return AboutPropertyEditor.getAboutText();
	}
	/**
	 * Ignores the value; getAbout always returns the shared about text, so the property is
	 * read-only in effect.
	 */
	public void setAbout(String value) {
	}
	/**
	 * Returns the held key, and queries LicenseChecker.checkMachineKey only when none is held. A
	 * key that is found is cached in runtimeLicense and pushed to the endpoint, so later calls
	 * take the early-return branch. Any exception from the query is swallowed, and a null result
	 * makes the method return an empty string rather than null.
	 */
	public String getRuntimeLicense(){
		String rtValue = "";
		if (runtimeLicense == null || runtimeLicense.length() == 0) {
			try {
				runtimeLicense = LicenseChecker.checkMachineKey(262, CertificateStorage.class, new int[1]);
			} catch (Exception ex) {}
			if (runtimeLicense != null) { NeoOuterLayerEndpoint.setRtk(runtimeLicense); }
		}
		else {
			rtValue = runtimeLicense;
			return rtValue;
		}
		if (runtimeLicense != null) { return runtimeLicense; }
		return (runtimeLicense == null) ? "" : runtimeLicense;
	}
	/**
	 * A null or empty value leaves the current key unchanged. The dash value clears the key. It
	 * first passes the non-empty test and is stored and pushed, then the second test replaces it
	 * with null and sends an empty key to the endpoint, so "-" never stays stored.
	 */
	public void setRuntimeLicense(String value){
		if (value != null && value.length() > 0) {
			runtimeLicense = value;
			NeoOuterLayerEndpoint.setRtk(value);
		}
		if ("-".equals(value)) {
			runtimeLicense = null;
			NeoOuterLayerEndpoint.setRtk("");
		}
	}
	private transient String cachedId = null;

	/**
	 * Kept only until the first checkLicense call, whose finally block nulls it. It is needed
	 * there to build the evaluation dialog, and when it is null a license failure is rethrown
	 * instead.
	 */
	private Context context = null;
	private String runtimeLicense;
	/**
	 * Does all the storage work. It stays null if the CertificateStore constructor throws, and the
	 * getters and fire methods dereference it without a null check.
	 */
	private CertificateStore core = null;
	/**
	 * Created once in the constructor and handed to the core; no method in this class synchronizes
	 * on it.
	 */
	private Object lock = null;
	/**
	 * The single listener slot. It is transient, so a deserialized instance has no listener until
	 * one is added.
	 */
	private transient CertificateStorageEventListener eventListener = null;
	/**
	 * Set by each caller after checkLicense returns normally, and by checkLicense itself on the
	 * evaluation path. While it is false, every guarded operation runs the check again.
	 */
	private boolean licenseChecked = false;

	/**
	 * Validates the runtime key. A failure is logged and then rethrown when there is no context or
	 * the message carries either code marker. Otherwise an evaluation dialog is shown and the call
	 * returns normally. The context is dropped in every case, so any later failing check on this
	 * instance can only rethrow.
	 */
	private void checkLicense() {
		try {
			LicenseChecker.checkRuntimeKey(262, CertificateStorage.class, runtimeLicense);
		} catch (RuntimeException ex) {
			Log.e("ObnoRix 2024", ex.getMessage());
			if (context == null || ex.getMessage().contains("code: N") || ex.getMessage().contains("code: O")) {
				throw ex;
			}
			showEvaluationMessage("ObnoRix 2024 (CertificateStorage component).\r\n" +
							"This application uses an evaluation version of the component. You may test it for a period of 30 days as specified in the Licensing Agreement. " +
							" Further use requires a license.  For more information, please visit www.component-vendor.example.");
			licenseChecked = true;
		} finally {
			context = null;
		}
	}

	/**
	 *   Allows you to make the storage empty.
	*/
	public void clear() {
		try {
			try {

				// Guard shared by most operations. The flag is set only after checkLicense
				// returns, so a check that throws is retried on the next call.
				if (!licenseChecked) {
					checkLicense();
					licenseChecked = true;
					NeoOuterLayerEndpoint.setRtk(runtimeLicense);
				}

				CertificateStore I = this.core;

				// A closed storage is rejected with an OperationException, which the catch below
				// wraps in ObnoRixException.
				if (!I.isOpen()) {
					ValueUtils.throwHexError(0x00100003, "The storage is not opened");
				}

				// The clear runs between beginUpdate and endUpdate. The universal storage is used
				// when the core has one, and the plain certificate storage otherwise.
				I.beginUpdate();
				TElUniversalCertStorage storage = I.universalStorage;
				if (storage != null) {
					storage.clear();
				} else {
					I.certStorage.clear();
				}
				// The cached entry list is emptied and refreshed as well, so getCertificates
				// agrees with the emptied backend.
				LockableList certificates = I.certEntries;
				certificates.clearItems();
				certificates.refreshItems();
				I.endUpdate();

			} catch(OperationException ex) {
				throw new ObnoRixException(ex);
			}
		} catch(Throwable t) {
			// Anything other than OperationException, including the ObnoRixException just built,
			// leaves unchanged through sneakyThrow. The throw keyword here only satisfies the
			// compiler.
			throw sneakyThrow(t);
		}
	}

	/**
	 * Delivers an Error event to the listener, if one is set. A failure inside that handler goes
	 * only to core.reportError and is not sent back to the Error handler that just failed, so it
	 * cannot loop.
	 */
	public void fireError(int errorCode, String description) {
		if (this.eventListener != null) {
			CertificateStorageErrorEvent error = new CertificateStorageErrorEvent(this);
			error.errorCode = errorCode;
			error.description = description;
			try {
				eventListener.error(error);
			}
			catch(Throwable ex) {
				OperationException orex = new OperationException(
					ex, a_2.a(ex, new StringBuilder(
					"An unhandled error occurred in the Error event handler: ")));
				this.core.reportError(orex);
			}
		}
	}

	/**
	 * A failing Notification handler becomes an Error event that carries the wrapped exception's
	 * code and message. That event goes to the same listener, and the failure is then reported to
	 * the core. If the Error handler also throws, that exception leaves this method and
	 * reportError is skipped.
	 */
	@Override
	public void fireNotification(String eventID, String eventParam) {
		if (this.eventListener != null) {
			CertificateStorageNotificationEvent notification = new CertificateStorageNotificationEvent(this);
			notification.eventID = eventID;
			notification.eventParam = eventParam;
			try {
				eventListener.notification(notification);
			}
			catch(Throwable ex) {
				OperationException orex = new OperationException(
					ex, a_2.a(ex,
					new StringBuilder("An unhandled error occurred in the Notification event handler: ")));
				CertificateStorageErrorEvent error = new CertificateStorageErrorEvent(this);
				error.errorCode = orex.code;
				error.description = orex.getMessage();
				eventListener.error(error);
				this.core.reportError(orex);
			}
		}
	}

	/**
	 * password and cancel are single-slot in/out arrays. Slot 0 seeds the event and receives the
	 * handler's values afterwards, so both arrays need at least one element whenever a listener is
	 * set. With no listener, both arrays are left untouched.
	 */
	@Override
	public void firePasswordNeeded(String neededFor, String[] password, boolean[] cancel) {
		if (this.eventListener != null) {
			CertificateStoragePasswordNeededEvent passwordNeeded = new CertificateStoragePasswordNeededEvent(this);
			passwordNeeded.neededFor = neededFor;
			passwordNeeded.password = password[0];
			passwordNeeded.cancel = cancel[0];
			try {
				eventListener.passwordNeeded(passwordNeeded);
			}
			catch(Throwable ex) {
				OperationException orex = new OperationException(
					ex, a_2.a(ex,
					new StringBuilder("An unhandled error occurred in the PasswordNeeded event handler: ")));
				CertificateStorageErrorEvent error = new CertificateStorageErrorEvent(this);
				error.errorCode = orex.code;
				error.description = orex.getMessage();
				eventListener.error(error);
				this.core.reportError(orex);
			}
			// The values are copied back after the catch, so edits a handler made before it threw
			// still reach the caller.
			password[0] = passwordNeeded.password;
			cancel[0] = passwordNeeded.cancel;
		}
	}

	/**
	 * Passes the core's operation id, string id and object to the listener unchanged. Handler
	 * failures take the same Error-event-then-reportError path as fireNotification.
	 */
	@Override
	public void fireSupercoreIntercept(int opId, String id, Object obj) {
		if (this.eventListener != null) {
			CertificateStorageSupercoreInterceptEvent supercoreIntercept = new CertificateStorageSupercoreInterceptEvent(this);
			supercoreIntercept.opId = opId;
			supercoreIntercept.id = id;
			supercoreIntercept.obj = obj;
			try {
				eventListener.supercoreIntercept(supercoreIntercept);
			}
			catch(Throwable ex) {
				OperationException orex = new OperationException(
					ex, a_2.a(ex,
					new StringBuilder("An unhandled error occurred in the SupercoreIntercept event handler: ")));
				CertificateStorageErrorEvent error = new CertificateStorageErrorEvent(this);
				error.errorCode = orex.code;
				error.description = orex.getMessage();
				eventListener.error(error);
				this.core.reportError(orex);
			}
		}
	}

	/**
	 *   A list of CRLs inside the storage.
	*/
	public CRLList getCRLs() {
		// Builds a new wrapper over pinnedEntries on each call. removeCRL indexes the same list,
		// so indexes taken from this view are the ones it accepts.
		return new CRLList(this.core.pinnedEntries, true);
	}

	/**
	 *   Contains a full list of certificates inside the opened storage. 
	 *   This is a read-only array. Use the SelectedCertificates array to filter certificates inside the storage.
	*/
	public CertificateList getCertificates() {
		// A new wrapper on each call over certEntries, the list that clear empties and refreshes.
		return new CertificateList(this.core.certEntries, true);
	}

	/**
	 *   A list of OCSPs inside the storage.
	*/
	public OCSPResponseList getOCSPs() {
		// Wraps lookupEntries, the list that removeOCSP bounds-checks and edits.
		return new OCSPResponseList(this.core.lookupEntries, true);
	}

	/**
	 *   A pinned CRL.
	*/
	public CRL getPinnedCRL() {
		CrlHolder crl = this.core.crlEntries;
		// Null when nothing is pinned; otherwise a new CRL object around the core's current
		// holder.
		return (crl == null) ? null : new CRL(crl);
	}

	/**
	 *   A pinned certificate.
	*/
	public Certificate getPinnedCert() {
		CertificateSpec cert = this.core.pinnedCert;
		return (cert == null) ? null : new Certificate(cert);
	}

	/**
	 *   A pinned OCSP.
	*/
	public OCSPResponse getPinnedOCSP() {
		OcspResponseHolder ocsp = this.core.ocspEntries;
		return (ocsp == null) ? null : new OCSPResponse(ocsp);
	}

	/**
	 *   The list of certificates that were opened after you called the Select method. All certificates in this list match a search pattern set in this method. If no search string specified, contains all certificates in the storage.
	*/
	public CertificateList getSelectedCertificates() {
		// Like the other list getters, this neither checks the license nor requires an open
		// storage.
		return new CertificateList(this.core.selectedEntries, true);
	}

	/**
	 *   The identifier or path of the storage.
	*/
	public String getStorageID() {
		return this.core.storagePath;
	}

	/**
	 *   The location of the storage.
	*/
	public String getStorageLocation() {
		return this.core.storageType;
	}

	/**
	 * Reads the whole file into memory and hands the bytes, the password and the persist flag to
	 * the core's import. The storage must already be open.
	 */
	public void importFromFile(String fileName, String pfxPassword, boolean persist ) {
		try {
			try {

				if (!licenseChecked) {
					checkLicense();
					licenseChecked = true;
					NeoOuterLayerEndpoint.setRtk(runtimeLicense);
				}


				CertificateStore I = this.core;

				if (!I.isOpen()) {
					ValueUtils.throwHexError(0x00100003, "The storage is not opened");
				}

				TElStream stream = new TElFileStream(fileName, 66);
				byte[] buf = null;
				// A read failure is held back so that the stream is closed first and the failure
				// is rethrown afterwards, which closes the stream on both paths.
				Throwable finalpipa = null;
				try {
					buf = CodeUtils.readAll(stream);
				}
				catch(Throwable pipa) {
					finalpipa = pipa;
				}
				stream.close();
				if (finalpipa != null) {
					// An OperationException rethrown here is still wrapped by the catch below;
					// anything else goes through sneakyThrow.
					throw finalpipa;
				}
				I.importCertificates(pfxPassword, buf, persist);

			} catch(OperationException ex) {
				throw new ObnoRixException(ex);
			}
		} catch(Throwable t) {
			throw sneakyThrow(t);
		}
	}

	/**
	 * Same flow as importFromFile, with the bytes read from the caller's InputStream through a
	 * TElMemoryStream.
	 */
	public void importFromStream(java.io.InputStream inputStream, String pfxPassword, boolean persist ) {
		try {
			try {

				if (!licenseChecked) {
					checkLicense();
					licenseChecked = true;
					NeoOuterLayerEndpoint.setRtk(runtimeLicense);
				}


				CertificateStore I = this.core;

				if (!I.isOpen()) {
					ValueUtils.throwHexError(0x00100003, "The storage is not opened");
				}

				TElStream stream = new TElMemoryStream(inputStream);
				byte[] buf = null;
				Throwable finalpipa = null;
				try {
					buf = CodeUtils.readAll(stream);
				}
				catch(Throwable pipa) {
					finalpipa = pipa;
				}
				stream.close();
				if (finalpipa != null) {
					throw finalpipa;
				}
				I.importCertificates(pfxPassword, buf, persist);

			} catch(OperationException ex) {
				throw new ObnoRixException(ex);
			}
		} catch(Throwable t) {
			throw sneakyThrow(t);
		}
	}

	/**
	 *  (FIPSMode)
	 *   Whether to utilize only FIPS-certified algorithms/ciphersuites
	*/
	public boolean isFIPSMode() {
		return this.core.fipsMode;
	}

	/**
	 *   Removes the CRL with the specified index.
	*/
	public void removeCRL(int i) {
		try {
			try {

				if (!licenseChecked) {
					checkLicense();
					licenseChecked = true;
					NeoOuterLayerEndpoint.setRtk(runtimeLicense);
				}


				CertificateStore I = this.core;

				if (!I.isOpen()) {
					ValueUtils.throwHexError(0x00100003, "The storage is not opened");
				}

				// Valid indexes run from 0 to size minus 1. With three CRLs, index 2 is removed,
				// while 3 or -1 raise the index error before the list is touched.
				if (i < 0 || i >= I.pinnedEntries.size()) {
					ValueUtils.throwIndexError(i, "CRL index is out of bounds");
				}
				I.pinnedEntries.remove(i);

			} catch(OperationException ex) {
				throw new ObnoRixException(ex);
			}
		} catch(Throwable t) {
			throw sneakyThrow(t);
		}
	}

	/**
	 *   Removes the OCSP response with the specified index.
	*/
	public void removeOCSP(int i) {
		try {
			try {

				if (!licenseChecked) {
					checkLicense();
					licenseChecked = true;
					NeoOuterLayerEndpoint.setRtk(runtimeLicense);
				}


				CertificateStore I = this.core;

				if (!I.isOpen()) {
					ValueUtils.throwHexError(0x00100003, "The storage is not opened");
				}

				// Same bounds rule as removeCRL, checked against the OCSP list.
				if (i < 0 || i >= I.lookupEntries.size()) {
					ValueUtils.throwIndexError(i, "OCSP index is out of bounds");
				}
				I.lookupEntries.remove(i);

			} catch(OperationException ex) {
				throw new ObnoRixException(ex);
			}
		} catch(Throwable t) {
			throw sneakyThrow(t);
		}
	}

	/**
	 *   Resets the component.
	 * @throws ObnoRixException
	*/
	public void reset() throws ClassNotFoundException, ObnoRixException {
		// Delegates to core.resetStore after the license guard; this method makes no isOpen check.
		try {

			if (!licenseChecked) {
				checkLicense();
				licenseChecked = true;
				NeoOuterLayerEndpoint.setRtk(runtimeLicense);
			}

			this.core.resetStore();

		} catch(OperationException ex) {
			throw new ObnoRixException(ex);
		}
	}

	/**
	 *  (FIPSMode)
	 *   Whether to utilize only FIPS-certified algorithms/ciphersuites
	 * @throws ObnoRixException
	*/
	public void setFIPSMode(boolean newValue) throws ObnoRixException {
		try {

			// Written straight to the core with no license check and no open-storage check.
			this.core.fipsMode = newValue;

		} catch(OperationException ex) {
			throw new ObnoRixException(ex);
		}
	}

	/**
	 *   A pinned CRL.
	 * @throws ObnoRixException
	*/
	public void setPinnedCRL(CRL newValue) throws ObnoRixException {
		try {

			CertificateStore I = this.core;

			CrlHolder n = (newValue == null) ? null : newValue.getImpl();
			CrlHolder o = I.crlEntries;
			// Compared by reference. Passing the CRL whose holder is already pinned does nothing,
			// and null unpins. Any other value replaces the pinned holder with a fresh CrlHolder
			// filled by copyFrom, so the core keeps its own holder rather than the caller's.
			if (n != o) {
				if (o != null) {
					I.crlEntries = null;
				}
				if (n != null) {
					I.crlEntries = new CrlHolder();
					I.crlEntries.copyFrom(n);
				}
			}

		} catch(OperationException ex) {
			throw new ObnoRixException(ex);
		}
	}

	/**
	 *   A pinned certificate.
	 * @throws ObnoRixException
	*/
	public void setPinnedCert(Certificate newValue) throws ObnoRixException {
		try {

			CertificateStore I = this.core;

			CertificateSpec n = (newValue == null) ? null : newValue.getData();
			CertificateSpec o = I.pinnedCert;
			// Same replace-with-a-fresh-holder rule as setPinnedCRL, applied to the pinned
			// certificate.
			if (n != o) {
				if (o != null) {
					I.pinnedCert = null;
				}
				if (n != null) {
					I.pinnedCert = new CertificateSpec();
					I.pinnedCert.copyFrom(n);
				}
			}

		} catch(OperationException ex) {
			throw new ObnoRixException(ex);
		}
	}

	/**
	 *   A pinned OCSP.
	 * @throws ObnoRixException
	*/
	public void setPinnedOCSP(OCSPResponse newValue) throws ObnoRixException {
		try {

			CertificateStore I = this.core;

			OcspResponseHolder n = (newValue == null) ? null : newValue.getNative();
			OcspResponseHolder o = I.ocspEntries;
			// Same replace-with-a-fresh-holder rule as setPinnedCRL, applied to the pinned OCSP
			// response.
			if (n != o) {
				if (o != null) {
					I.ocspEntries = null;
				}
				if (n != null) {
					I.ocspEntries = new OcspResponseHolder();
					I.ocspEntries.copyFrom(n);
				}
			}

		} catch(OperationException ex) {
			throw new ObnoRixException(ex);
		}
	}




	/**
	 * Every constructor chains to the two-argument one. Without a context, a failing license check
	 * throws instead of showing the evaluation dialog.
	 */
	public CertificateStorage() {
		this(null, null);
	}

	public CertificateStorage(String runtimeLicense) {
		this(null, runtimeLicense);
	}

	public CertificateStorage(Context context) {
		this(context, null);

	}

	/**
	 * Shows a non-cancelable dialog. On a thread with no Looper, it prepares one, posts the show
	 * through a Handler and runs Looper.loop, so the call blocks until OK quits that loop. On a
	 * thread that already has a Looper, the dialog is shown and the method returns at once.
	 */
	private void showEvaluationMessage(String msg) {
		boolean newLooper = (Looper.myLooper() == null);
		if (newLooper) {
			Looper.prepare();
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		// Must be created after Looper.prepare, because a no-argument Handler binds to the current
		// thread's Looper.
		final Handler msgHandler = new Handler();
		final AlertDialog.Builder finalBuilder = builder;
		final boolean finalnewLooper = newLooper;
		builder.setMessage(msg)
				.setCancelable(false)
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Leaves the temporary message loop started below
						if (finalnewLooper) {
							Looper.myLooper().quit();
						}
					}
				});
		if (newLooper) {
			msgHandler.post(new Runnable() {
				@Override
				public void run() {
					finalBuilder.show();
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
	 * Connects to the endpoint and pushes the key first, then tries to load the native library and
	 * ignores any failure. An OperationException from core.initialize is swallowed as well, so
	 * construction can finish with a core whose initialization failed.
	 */
	public CertificateStorage(Context context, String runtimeLicense) {
		this.runtimeLicense = runtimeLicense;
		this.context = context;
		NeoOuterLayerEndpoint.connectToSupercore();
		NeoOuterLayerEndpoint.setRtk(this.runtimeLicense);

		try {
			JNIExtractor.loadLib();
		} catch (Exception e) { /* no-op */ }
		try {
			this.lock = new Object();
			this.core = new CertificateStore(this, this.lock);
			this.core.initialize();
		}
		catch(OperationException de) {
		}

		// Throws NullPointerException here when the CertificateStore constructor failed and core
		// was never assigned.
		this.core.getClass();
	}



	/**
	 * Replaces any existing listener, so only one can be registered at a time.
	 */
	public synchronized void addCertificateStorageEventListener(CertificateStorageEventListener newListener) {
		this.eventListener = newListener;
	}

	/**
	 *   Call this method to close the storage.
	*/
	public void close(boolean removePCData) throws ObnoRixException {
		try {

			if (!licenseChecked) {
				checkLicense();
				licenseChecked = true;
				NeoOuterLayerEndpoint.setRtk(runtimeLicense);
			}

			this.core.closeStorage(removePCData);

		} catch(OperationException ex) {
			throw new ObnoRixException(ex);
		}
	}

	/**
	 *    Sets or retrieves a configuration setting.
	*/
	public String config(String configurationString) throws ObnoRixException {
		try {

			if (!licenseChecked) {
				checkLicense();
				licenseChecked = true;
				NeoOuterLayerEndpoint.setRtk(runtimeLicense);
			}

			return this.core.applyConfig(configurationString);

		} catch(OperationException ex) {
			throw new ObnoRixException(ex);
		}
	}

	/**
	 *   Creates a new empty storage of a given type.
	*/
	public void createNew(String storageType, String storagePath) throws ObnoRixException {
		// Both arguments go to core.openStorage; no isOpen check is made first.
		try {

			if (!licenseChecked) {
				checkLicense();
				licenseChecked = true;
				NeoOuterLayerEndpoint.setRtk(runtimeLicense);
			}

			this.core.openStorage(storageType, storagePath);

		} catch(OperationException ex) {
			throw new ObnoRixException(ex);
		}
	}

	/**
	 *   Disposes of the component.
	*/
	public void dispose() throws ObnoRixException {
		// Skips the license guard, so finalize can call it without triggering the check or the
		// evaluation dialog.
		try {

			if (this.core != null) {
				this.core.getClass();
			}

		} catch(OperationException ex) {
			throw new ObnoRixException(ex);
		}
	}

	/**
	 *   Allows communicating with the storage backend.
	*/
	public String doAction(String actionID, String actionParams) throws ObnoRixException {
		try {

			if (!licenseChecked) {
				checkLicense();
				licenseChecked = true;
				NeoOuterLayerEndpoint.setRtk(runtimeLicense);
			}

			return this.core.runAction(actionID, actionParams);

		} catch(OperationException ex) {
			throw new ObnoRixException(ex);
		}
	}

	public byte[] exportBytes(int index, int certificateOptions, String pfxPassword) throws ObnoRixException {
		try {

			if (!licenseChecked) {
				checkLicense();
				licenseChecked = true;
				NeoOuterLayerEndpoint.setRtk(runtimeLicense);
			}

			return this.core.exportToBuffer(index, certificateOptions, pfxPassword);

		} catch(OperationException ex) {
			throw new ObnoRixException(ex);
		}
	}

	/**
	 * The argument order changes here: the core takes the options before the file name.
	 */
	public void exportToFile(int index, String fileName, int certificateOptions, String pfxPassword) throws ObnoRixException {
		try {

			if (!licenseChecked) {
				checkLicense();
				licenseChecked = true;
				NeoOuterLayerEndpoint.setRtk(runtimeLicense);
			}

			this.core.exportCertificatesToFile(index, certificateOptions, fileName, pfxPassword);

		} catch(OperationException ex) {
			throw new ObnoRixException(ex);
		}
	}

	public void exportToStream(int index, java.io.OutputStream outputStream, int certificateOptions, String pfxPassword) throws ObnoRixException {
		try {

			if (!licenseChecked) {
				checkLicense();
				licenseChecked = true;
				NeoOuterLayerEndpoint.setRtk(runtimeLicense);
			}

			this.core.exportToStream(index, outputStream, certificateOptions, pfxPassword);

		} catch(OperationException ex) {
			throw new ObnoRixException(ex);
		}
	}

	/**
	 * Runs dispose during finalization and always calls the superclass finalizer, even when
	 * dispose throws.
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
	 *   Imports cert and private key from a byte array.
	*/
	public void importBytes(byte[] cert, String password, boolean persistKey) throws ObnoRixException {
		// Uses the same core import as importFromFile and importFromStream, but this method makes
		// no open-storage check.
		try {

			if (!licenseChecked) {
				checkLicense();
				licenseChecked = true;
				NeoOuterLayerEndpoint.setRtk(runtimeLicense);
			}

			this.core.importCertificates(password, cert, persistKey);

		} catch(OperationException ex) {
			throw new ObnoRixException(ex);
		}
	}

	/**
	 *   Imports the pinned objects into the storage.
	*/
	public void importPinned(boolean persistKey) throws ObnoRixException {
		try {

			if (!licenseChecked) {
				checkLicense();
				licenseChecked = true;
				NeoOuterLayerEndpoint.setRtk(runtimeLicense);
			}

			this.core.addPinnedCertificate(persistKey);

		} catch(OperationException ex) {
			throw new ObnoRixException(ex);
		}
	}

	/**
	 *   Shows whether the storage is opened, or not.
	*/
	public boolean isOpened() {
		// Reads the core state directly, without the license guard, so it can be polled before any
		// guarded call.
		return this.core.isOpen();
	}

	/**
	 *   Returns the list of available stores.
	*/
	public String listStores() throws ObnoRixException {
		try {

			if (!licenseChecked) {
				checkLicense();
				licenseChecked = true;
				NeoOuterLayerEndpoint.setRtk(runtimeLicense);
			}

			return this.core.getSlotDescriptions();

		} catch(OperationException ex) {
			throw new ObnoRixException(ex);
		}
	}

	/**
	 *   Logs into the slot and keeps the session open, if required.
	*/
	public void login(int slotIndex, String storagePassword, boolean keepSessionActive) throws ObnoRixException {
		try {

			if (!licenseChecked) {
				checkLicense();
				licenseChecked = true;
				NeoOuterLayerEndpoint.setRtk(runtimeLicense);
			}

			this.core.loginSlot(slotIndex, storagePassword, keepSessionActive);

		} catch(OperationException ex) {
			throw new ObnoRixException(ex);
		}
	}

	/**
	 *   Logs out from the slot and closes the session.
	*/
	public void logout(boolean forceLogout) throws ObnoRixException {
		try {

			if (!licenseChecked) {
				checkLicense();
				licenseChecked = true;
				NeoOuterLayerEndpoint.setRtk(runtimeLicense);
			}

			this.core.logoutSession(forceLogout);

		} catch(OperationException ex) {
			throw new ObnoRixException(ex);
		}
	}

	/**
	 *   Opens a storage identified by URL.
	*/
	public void open(String url) throws ObnoRixException {
		try {

			if (!licenseChecked) {
				checkLicense();
				licenseChecked = true;
				NeoOuterLayerEndpoint.setRtk(runtimeLicense);
			}

			this.core.openStorageUrl(url);

		} catch(OperationException ex) {
			throw new ObnoRixException(ex);
		}
	}

	/**
	 *   Reloads the tree of stores and slots.
	*/
	public void refresh() throws ObnoRixException {
		try {

			if (!licenseChecked) {
				checkLicense();
				licenseChecked = true;
				NeoOuterLayerEndpoint.setRtk(runtimeLicense);
			}

			this.core.refreshSlots();

		} catch(OperationException ex) {
			throw new ObnoRixException(ex);
		}
	}

	/**
	 *   Removes the certificate entry with the specified index.
	*/
	public void remove(int index) throws ObnoRixException {
		// This method makes no bounds or open-state check; the index goes straight to
		// core.removeEntry.
		try {

			if (!licenseChecked) {
				checkLicense();
				licenseChecked = true;
				NeoOuterLayerEndpoint.setRtk(runtimeLicense);
			}

			this.core.removeEntry(index);

		} catch(OperationException ex) {
			throw new ObnoRixException(ex);
		}
	}

	/**
	 * Clears the listener whatever argument is given, even one that is not the registered
	 * listener.
	 */
	public synchronized void removeCertificateStorageEventListener(CertificateStorageEventListener eventListener) {
		this.eventListener = null;
	}

	/**
	 *   Selects certificates from the storage.
	*/
	public void select(String searchString, boolean searchAllStores, int criteria) throws ObnoRixException {
		// The search string, the all-stores flag and criteria are passed unchanged to
		// core.loadFilteredCertificates.
		try {

			if (!licenseChecked) {
				checkLicense();
				licenseChecked = true;
				NeoOuterLayerEndpoint.setRtk(runtimeLicense);
			}

			this.core.loadFilteredCertificates(searchString, searchAllStores, criteria);

		} catch(OperationException ex) {
			throw new ObnoRixException(ex);
		}
	}

	/**
	 *   Extracts a chain of certificates for the given certificate.
	*/
	public void selectChain(int itemIndex) throws ObnoRixException {
		try {

			if (!licenseChecked) {
				checkLicense();
				licenseChecked = true;
				NeoOuterLayerEndpoint.setRtk(runtimeLicense);
			}

			this.core.buildChainEntries(itemIndex);

		} catch(OperationException ex) {
			throw new ObnoRixException(ex);
		}
	}

	/**
	 *   The method sets an arbitrary property of the component.
	*/
	public void setStorageProperty(String propertyID, String propertyValue) throws ObnoRixException {
		try {

			if (!licenseChecked) {
				checkLicense();
				licenseChecked = true;
				NeoOuterLayerEndpoint.setRtk(runtimeLicense);
			}

			this.core.applyProperty(propertyID, propertyValue);

		} catch(OperationException ex) {
			throw new ObnoRixException(ex);
		}
	}

	/**
	 *   Gets the value of a specific property of the component.
	*/
	public String getStorageProperty(String propertyID) throws ObnoRixException {
		try {

			if (!licenseChecked) {
				checkLicense();
				licenseChecked = true;
				NeoOuterLayerEndpoint.setRtk(runtimeLicense);
			}

			return this.core.getStorageProperty(propertyID);

		} catch(OperationException ex) {
			throw new ObnoRixException(ex);
		}
	}

	// Rethrows any throwable without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// T is inferred as RuntimeException at the call sites, so the cast is unchecked and
		// erased, and the original throwable, checked or not, escapes as is. The return type only
		// lets callers write throw.
		throw (T) thrown;
	}
}
