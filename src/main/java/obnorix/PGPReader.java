/*
 * Wraps a PGP decryptor core in a component with getters, setters and operations. Most getters and
 * setters read or write the core's fields directly; the operations (reset, config,
 * decryptAndVerify, doAction, verifyDetached) first run a license check once per instance and then
 * delegate to the core. The core reports back through the fire* methods, which build an event
 * object, hand it to the single registered listener, and copy any values the listener may change
 * into one-element arrays the core reads afterwards. Exceptions from a handler are turned into an
 * error event and also passed to the core's reportException.
 */
package obnorix;

public class PGPReader implements java.io.Serializable, app.signing.PGPReaderEvents, app.signing.SupercoreListener {

	private transient String cachedKey = null;
	private app.signing.PgpDecryptor core;
	private Object lock;
	/**
	 * Transient, so a deserialized instance has no listener and every fire* method returns without
	 * doing anything until a listener is added again.
	 */
	private transient PGPReaderEventListener listener;

	// Licensing
	private String runtimeLicense;
	/**
	 * Set after the first check that completes without throwing, including the case where the
	 * evaluation dialog was shown; each operation tests it, so the check runs at most once while
	 * it keeps succeeding.
	 */
	private boolean licenseChecked;
	/**
	 * Only used to show the evaluation dialog; checkLicense clears it whatever the outcome.
	 */
	private android.content.Context context;

	public PGPReader() {
		// No context and no runtime key, so a failing license check always rethrows instead of
		// showing a dialog.
		this(null, null);
	}

	/**
	 * Validates the runtime key for this class through LicenseChecker; a RuntimeException is
	 * logged, then either shown as an evaluation dialog (a context exists and the message contains
	 * neither marker) or rethrown.
	 */
	private void checkLicense() {
		try {
			app.signing.LicenseChecker.checkRuntimeKey(517,
					obnorix.PGPReader.class, this.runtimeLicense);
		} catch (RuntimeException e) {
			android.util.Log.e("ObnoRix 2024", e.getMessage());
			// Messages containing either marker skip the dialog and are rethrown even when a
			// context is present.
			if (context != null && !e.getMessage().contains("code: N")
					&& !e.getMessage().contains("code: O")) {
				showEvaluationDialog("ObnoRix 2024 (PGPReader component).\r\nThis application uses an evaluation version of the component. "
						+ "You may test it for a period of 30 days as specified in the Licensing Agreement.  "
						+ "Further use requires a license.  For more information, please visit www.vendor.example.");
				this.licenseChecked = true;
			} else
				throw e;
		} finally {
			// Runs on success, dialog or rethrow, so the Context is never kept after the first
			// check and any later failing check can only rethrow.
			this.context = null;
		}
	}

	/**
	 * Every fire* method follows the same pattern: no listener means no event, otherwise fill the
	 * event, call the handler, and on any Throwable report it both as an error event and to the
	 * core.
	 */
	@Override
	public void fireEncryptionInfo(String keyIDs, int encryptedProtection,
			boolean passphraseUsed) {
		// With no listener the event is dropped and the core receives nothing back.
		if (listener == null)
			return;

		PGPReaderEncryptionInfoEvent e = new PGPReaderEncryptionInfoEvent(this);

		e.keyIDs = keyIDs;
		e.encryptedProtection = encryptedProtection;
		e.passphraseUsed = passphraseUsed;
		// Catches Throwable, so even an Error from the handler does not escape into the core's
		// processing.
		try {
			listener.encryptionInfo(e);
		} catch (Throwable t) {

			app.signing.OperationException ex = new app.signing.OperationException(
					t,
					com.tom_roush.pdfbox.pdmodel.common.a_2.a(t, new StringBuilder(
							"An unhandled error occurred in the EncryptionInfo event handler: ")));
			PGPReaderErrorEvent ee = new PGPReaderErrorEvent(this);
			ee.errorCode = ex.code;
			ee.description = ex.getMessage();
			// If the error handler itself throws here, that exception is not caught and leaves
			// this method.
			listener.error(ee);

			core.reportException(ex);

		}
	}

	/**
	 * A failing error handler is reported only to the core; calling error() again would invoke the
	 * same handler that just failed.
	 */
	public void fireError(int errorCode, String description) {
		if (listener == null)
			return;

		PGPReaderErrorEvent e = new PGPReaderErrorEvent(this);

		e.errorCode = errorCode;
		e.description = description;
		try {
			listener.error(e);
		} catch (Throwable t) {

			app.signing.OperationException ex = new app.signing.OperationException(t,
					com.tom_roush.pdfbox.pdmodel.common.a_2.a(t, new StringBuilder(
							"An unhandled error occurred in the Error event handler: ")));
			core.reportException(ex);

		}
	}

	/**
	 * The data array is in/out: element 0 seeds the event and receives the handler's value
	 * afterwards; it must have at least one element once a listener is set.
	 */
	public void fireExternalDecrypt(String operationId, String algorithm,
			String pars, String encryptedData, String[] data) {
		if (listener == null)
			return;

		PGPReaderExternalDecryptEvent e = new PGPReaderExternalDecryptEvent(this);

		e.operationId = operationId;
		e.algorithm = algorithm;
		e.pars = pars;
		e.encryptedData = encryptedData;
		e.data = data[0];
		try {
			listener.externalDecrypt(e);
		} catch (Throwable t) {

			app.signing.OperationException ex = new app.signing.OperationException(
					t,
					com.tom_roush.pdfbox.pdmodel.common.a_2.a(t, new StringBuilder(
							"An unhandled error occurred in the ExternalDecrypt event handler: ")));
			PGPReaderErrorEvent ee = new PGPReaderErrorEvent(this);
			ee.errorCode = ex.code;
			ee.description = ex.getMessage();
			listener.error(ee);

			core.reportException(ex);

		}
		// Runs after the catch, so whatever the handler stored in e.data before throwing still
		// reaches the core.
		data[0] = e.data;
	}

	@Override
	public void fireFileExtractionFinish(String fileName, String timestamp) {
		if (listener == null)
			return;

		PGPReaderFileExtractionFinishEvent e = new PGPReaderFileExtractionFinishEvent(
				this);

		e.fileName = fileName;
		e.timestamp = timestamp;
		try {
			listener.fileExtractionFinish(e);
		} catch (Throwable t) {

			app.signing.OperationException ex = new app.signing.OperationException(
					t,
					com.tom_roush.pdfbox.pdmodel.common.a_2.a(t, new StringBuilder(
							"An unhandled error occurred in the FileExtractionFinish event handler: ")));
			PGPReaderErrorEvent ee = new PGPReaderErrorEvent(this);
			ee.errorCode = ex.code;
			ee.description = ex.getMessage();
			listener.error(ee);

			core.reportException(ex);

		}
	}

	/**
	 * skip[0] is passed in and written back, so the handler can ask the core to skip this file.
	 */
	@Override
	public void fireFileExtractionStart(String fileName, String timestamp,
			boolean[] skip) {
		if (listener == null)
			return;

		PGPReaderFileExtractionStartEvent e = new PGPReaderFileExtractionStartEvent(
				this);

		e.fileName = fileName;
		e.timestamp = timestamp;
		e.skip = skip[0];
		try {
			listener.fileExtractionStart(e);
		} catch (Throwable t) {

			app.signing.OperationException ex = new app.signing.OperationException(
					t,
					com.tom_roush.pdfbox.pdmodel.common.a_2.a(t, new StringBuilder(
							"An unhandled error occurred in the FileExtractionStart event handler: ")));
			PGPReaderErrorEvent ee = new PGPReaderErrorEvent(this);
			ee.errorCode = ex.code;
			ee.description = ex.getMessage();
			listener.error(ee);

			core.reportException(ex);

		}
		skip[0] = e.skip;
	}

	/**
	 * Both passphrase[0] and skip[0] are written back after the handler; for example a handler
	 * that sets e.passphrase to "x" leaves passphrase[0] equal to "x" for the core.
	 */
	@Override
	public void fireKeyPassphraseNeeded(String keyID, String userID,
			boolean mainKey, String[] passphrase, boolean[] skip) {
		if (listener == null)
			return;

		PGPReaderKeyPassphraseNeededEvent e = new PGPReaderKeyPassphraseNeededEvent(
				this);

		e.keyID = keyID;
		e.userID = userID;
		e.mainKey = mainKey;
		e.passphrase = passphrase[0];
		e.skip = skip[0];
		try {
			listener.keyPassphraseNeeded(e);
		} catch (Throwable t) {

			app.signing.OperationException ex = new app.signing.OperationException(
					t,
					com.tom_roush.pdfbox.pdmodel.common.a_2.a(t, new StringBuilder(
							"An unhandled error occurred in the KeyPassphraseNeeded event handler: ")));
			PGPReaderErrorEvent ee = new PGPReaderErrorEvent(this);
			ee.errorCode = ex.code;
			ee.description = ex.getMessage();
			listener.error(ee);

			core.reportException(ex);

		}
		passphrase[0] = e.passphrase;
		skip[0] = e.skip;
	}

	/**
	 * proceed[0] is written back after the handler, letting it decide whether the core continues
	 * with the archive.
	 */
	@Override
	public void fireMultipleFilesFound(String tarFileName, boolean[] proceed) {
		if (listener == null)
			return;

		PGPReaderMultipleFilesFoundEvent e = new PGPReaderMultipleFilesFoundEvent(
				this);

		e.tarFileName = tarFileName;
		e.proceed = proceed[0];
		try {
			listener.multipleFilesFound(e);
		} catch (Throwable t) {

			app.signing.OperationException ex = new app.signing.OperationException(
					t,
					com.tom_roush.pdfbox.pdmodel.common.a_2.a(t, new StringBuilder(
							"An unhandled error occurred in the MultipleFilesFound event handler: ")));
			PGPReaderErrorEvent ee = new PGPReaderErrorEvent(this);
			ee.errorCode = ex.code;
			ee.description = ex.getMessage();
			listener.error(ee);

			core.reportException(ex);

		}
		proceed[0] = e.proceed;
	}

	public void fireNotification(String eventID, String eventParam) {
		if (listener == null)
			return;

		PGPReaderNotificationEvent e = new PGPReaderNotificationEvent(this);

		e.eventID = eventID;
		e.eventParam = eventParam;
		try {
			listener.notification(e);
		} catch (Throwable t) {

			app.signing.OperationException ex = new app.signing.OperationException(
					t,
					com.tom_roush.pdfbox.pdmodel.common.a_2.a(t, new StringBuilder(
							"An unhandled error occurred in the Notification event handler: ")));
			PGPReaderErrorEvent ee = new PGPReaderErrorEvent(this);
			ee.errorCode = ex.code;
			ee.description = ex.getMessage();
			listener.error(ee);

			core.reportException(ex);

		}
	}

	@Override
	public void firePassphraseNeeded(String[] passphrase, boolean[] skip) {
		if (listener == null)
			return;

		PGPReaderPassphraseNeededEvent e = new PGPReaderPassphraseNeededEvent(
				this);

		e.passphrase = passphrase[0];
		e.skip = skip[0];
		try {
			listener.passphraseNeeded(e);
		} catch (Throwable t) {

			app.signing.OperationException ex = new app.signing.OperationException(
					t,
					com.tom_roush.pdfbox.pdmodel.common.a_2.a(t, new StringBuilder(
							"An unhandled error occurred in the PassphraseNeeded event handler: ")));
			PGPReaderErrorEvent ee = new PGPReaderErrorEvent(this);
			ee.errorCode = ex.code;
			ee.description = ex.getMessage();
			listener.error(ee);

			core.reportException(ex);

		}
		passphrase[0] = e.passphrase;
		skip[0] = e.skip;
	}

	@Override
	public void fireProgress(long current, long total, boolean[] cancel) {
		if (listener == null)
			return;

		PGPReaderProgressEvent e = new PGPReaderProgressEvent(this);

		e.current = current;
		e.total = total;
		e.cancel = cancel[0];
		try {
			listener.progress(e);
		} catch (Throwable t) {

			app.signing.OperationException ex = new app.signing.OperationException(
					t,
					com.tom_roush.pdfbox.pdmodel.common.a_2.a(t, new StringBuilder(
							"An unhandled error occurred in the Progress event handler: ")));
			PGPReaderErrorEvent ee = new PGPReaderErrorEvent(this);
			ee.errorCode = ex.code;
			ee.description = ex.getMessage();
			listener.error(ee);

			core.reportException(ex);

		}
		cancel[0] = e.cancel;
	}

	@Override
	public void fireSigned(String keyIDs, int signatureType) {
		if (listener == null)
			return;

		PGPReaderSignedEvent e = new PGPReaderSignedEvent(this);

		e.keyIDs = keyIDs;
		e.signatureType = signatureType;
		try {
			listener.signed(e);
		} catch (Throwable t) {

			app.signing.OperationException ex = new app.signing.OperationException(
					t,
					com.tom_roush.pdfbox.pdmodel.common.a_2.a(t, new StringBuilder(
							"An unhandled error occurred in the Signed event handler: ")));
			PGPReaderErrorEvent ee = new PGPReaderErrorEvent(this);
			ee.errorCode = ex.code;
			ee.description = ex.getMessage();
			listener.error(ee);

			core.reportException(ex);

		}
	}

	@Override
	public void fireSupercoreIntercept(int opId, String id, Object obj) {
		if (listener == null)
			return;

		PGPReaderSupercoreInterceptEvent e = new PGPReaderSupercoreInterceptEvent(
				this);

		e.opId = opId;
		e.id = id;
		e.obj = obj;
		try {
			listener.supercoreIntercept(e);
		} catch (Throwable t) {

			app.signing.OperationException ex = new app.signing.OperationException(
					t,
					com.tom_roush.pdfbox.pdmodel.common.a_2.a(t, new StringBuilder(
							"An unhandled error occurred in the SupercoreIntercept event handler: ")));
			PGPReaderErrorEvent ee = new PGPReaderErrorEvent(this);
			ee.errorCode = ex.code;
			ee.description = ex.getMessage();
			listener.error(ee);

			core.reportException(ex);

		}
	}

	public byte[] getDataBytes() {
		return core.dataBytes;
	}

	public String getDataFile() {
		return core.dataFileName;
	}

	public java.io.InputStream getDataStream() {
		return core.dataStream;
	}

	/**
	 * Each call builds a new wrapper around the core's current secret key list, which is null
	 * after keys were cleared.
	 */
	public PGPKeyList getDecryptingKeys() {
		return new PGPKeyList(core.currentSecretKeys, false);
	}

	public ExternalCrypto getExternalCrypto() {
		app.signing.ExternalCryptoData state = core.state;
		if (state != null) {
			// Returns null when the core holds no external crypto state, otherwise a new wrapper
			// on each call.
			return new ExternalCrypto(state);
		}
		return null;
	}

	public byte[] getInputBytes() {
		return core.inputBytes;
	}

	public String getInputFile() {
		return core.inputFileName;
	}

	public java.io.InputStream getInputStream() {
		return core.inputStream;
	}

	public String getKeyPassphrase() {
		return core.reader.getKeyPassphrase().value;
	}

	public byte[] getOutputBytes() {
		return core.outputBytes;
	}

	public String getOutputFile() {
		return core.outputFileName;
	}

	public java.io.OutputStream getOutputStream() {
		return core.outputStream;
	}

	public String getPassphrase() {
		return core.reader.getPassphrase();
	}

	public long getProcessedLength() {
		return core.reader.getProcessedLength();
	}

	public String getProfile() {
		return core.keyPassphrase;
	}

	public PGPSignatureList getSignatures() {
		return new PGPSignatureList(core.signatures, true);
	}

	public PGPKeyList getVerifyingKeys() {
		return new PGPKeyList(core.currentPublicKeys, false);
	}

	public boolean isArmored() {
		// True whenever the reader's protection type is anything other than ptNone.
		return core.reader
				.getProtection() != obnorix.PGP.TSBPGPProtectionType.ptNone;
	}

	public boolean isCompressed() {
		// Any non-zero compression algorithm id counts as compressed.
		return core.reader.getCompressionAlgorithm() != 0;
	}

	public boolean isFIPSMode() {
		return core.fipsMode;
	}

	public void reset() throws ClassNotFoundException, ObnoRixException {
		try {
			// check the license on first use
			if (!licenseChecked) {
				// If checkLicense throws, the flag stays false, the operation does not run, and
				// the next call checks again.
				checkLicense();
				licenseChecked = true;
				// Pushes this instance's key to the endpoint once the check has passed.
				NeoOuterLayerEndpoint.setRtk(this.runtimeLicense);
			}

			core.reset5();
			return;
		} catch (app.signing.OperationException ex) {
			throw new ObnoRixException(ex);
		}
	}

	public void setDataBytes(byte[] value) throws ObnoRixException {
		try {
			// The caller's array is cloned first, so later changes to it do not reach the core;
			// null is passed through as null.
			core.dataBytes = app.signing.ValueUtils.normalizeBytes((value != null) ? ((byte[]) value.clone())
					: (byte[]) null);
			return;
		} catch (app.signing.OperationException ex) {
			throw new ObnoRixException(ex);
		}
	}

	public void setDataFile(String value) throws ObnoRixException {
		try {
			core.dataFileName = value;
			return;
		} catch (app.signing.OperationException ex) {
			throw new ObnoRixException(ex);
		}
	}

	public void setDataStream(java.io.InputStream value)
			throws ObnoRixException {
		try {
			core.dataStream = value;
			return;
		} catch (app.signing.OperationException ex) {
			throw new ObnoRixException(ex);
		}
	}

	public void setDecryptingKeys(PGPKeyList keys) {

		// Compares the underlying list object; passing the list the core already uses changes
		// nothing.
		app.signing.PgpKeyList newCurrentKeys = keys != null ? (app.signing.PgpKeyList) keys
				.getList() : null;
		if (newCurrentKeys != core.currentSecretKeys) {
			if (newCurrentKeys == null) {
				// Null empties the core-owned secret key list (onClear, then clearElements) and
				// leaves no current list.
				core.secretKeys.onClear();
				core.secretKeys.clearElements();
				core.currentSecretKeys = null;
			} else {
				// Keys are copied into the core-owned list rather than shared, so later edits to
				// the caller's list are not seen until this setter is called again.
				core.secretKeys.copyFrom(newCurrentKeys);
				core.currentSecretKeys = core.secretKeys;
			}
		}
	}

	public void setFIPSMode(boolean value) throws ObnoRixException {
		try {
			core.fipsMode = value;
			return;
		} catch (app.signing.OperationException ex) {
			throw new ObnoRixException(ex);
		}
	}

	public void setInputBytes(byte[] value) throws ObnoRixException {
		try {
			core.inputBytes = app.signing.ValueUtils.normalizeBytes((value != null) ? ((byte[]) value.clone())
					: (byte[]) null);
			return;
		} catch (app.signing.OperationException ex) {
			throw new ObnoRixException(ex);
		}
	}

	public void setInputFile(String value) throws ObnoRixException {
		try {
			core.inputFileName = value;
			return;
		} catch (app.signing.OperationException ex) {
			throw new ObnoRixException(ex);
		}
	}

	public void setInputStream(java.io.InputStream value)
			throws ObnoRixException {
		try {
			core.inputStream = value;
			return;
		} catch (app.signing.OperationException ex) {
			throw new ObnoRixException(ex);
		}
	}

	public void setKeyPassphrase(String value) throws ObnoRixException {
		try {
			// Writes into the reader's key passphrase holder, the same one getKeyPassphrase reads.
			core.reader.getKeyPassphrase().value = value;
			return;
		} catch (app.signing.OperationException ex) {
			throw new ObnoRixException(ex);
		}
	}

	public void setOutputFile(String value) throws ObnoRixException {
		try {
			core.outputFileName = value;
			return;
		} catch (app.signing.OperationException ex) {
			throw new ObnoRixException(ex);
		}
	}

	public void setOutputStream(java.io.OutputStream value)
			throws ObnoRixException {
		try {
			core.outputStream = value;
			return;
		} catch (app.signing.OperationException ex) {
			throw new ObnoRixException(ex);
		}
	}

	public void setPassphrase(String value) throws ObnoRixException {
		try {
			core.reader.setPassphrase(value);
			return;
		} catch (app.signing.OperationException ex) {
			throw new ObnoRixException(ex);
		}
	}

	public void setProfile(String value) throws ObnoRixException {
		try {
			core.keyPassphrase = value;
			return;
		} catch (app.signing.OperationException ex) {
			throw new ObnoRixException(ex);
		}
	}

	/**
	 * Same ownership rules as setDecryptingKeys, applied to the public key lists.
	 */
	public void setVerifyingKeys(PGPKeyList keys) {

		app.signing.PgpKeyList newCurrentKeys = keys != null ? (app.signing.PgpKeyList) keys
				.getList() : null;
		if (newCurrentKeys != core.currentPublicKeys) {
			if (newCurrentKeys == null) {
				core.publicKeys.onClear();
				core.publicKeys.clearElements();
				core.currentPublicKeys = null;
			} else {
				core.publicKeys.copyFrom(newCurrentKeys);
				core.currentPublicKeys = core.publicKeys;
			}
		}
	}

	public PGPReader(android.content.Context contextValue) {
		this(contextValue, null);
	}

	@SuppressWarnings("PMD.EmptyCatchBlock")
	private void showEvaluationDialog(String message) {
		boolean oneOffLooper = android.os.Looper.myLooper() == null;
		if (oneOffLooper)
			android.os.Looper.prepare();

		final String _message = message;
		final android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(
				context);
		// Must be created after Looper.prepare(), because a Handler binds to the current thread's
		// Looper.
		final android.os.Handler handler = new android.os.Handler();
		final boolean _oneOffLooper = oneOffLooper;
		android.content.DialogInterface.OnClickListener listener = new android.content.DialogInterface.OnClickListener() {
			public void onClick(android.content.DialogInterface dialog, int id) {
				dialog.dismiss();
				// The quit is posted rather than called directly, so the loop ends only after the
				// dismiss has been handled, and only for a Looper this method prepared itself.
				if (_oneOffLooper)
					handler.post(new Runnable() {
						public void run() {
							((android.os.Looper) android.os.Looper.myLooper())
									.quit();
						}
					});
			}
		};
		builder.setMessage(_message).setCancelable(false)
				.setPositiveButton("OK", listener);
		if (oneOffLooper) {
			handler.post(new Runnable() {
				public void run() {
					builder.show();
				}
			});
			// Blocks here until the posted quit runs after the OK click.
			android.os.Looper.loop();
			android.util.Log.d("SSL", "Out of looper!");
		} else {
			builder.show();
		}
	}

	public PGPReader(android.content.Context contextValue, String rtkey) {

		// Licensing
		this.runtimeLicense = rtkey;
		// The context is kept only until the first license check.
		this.context = contextValue;
		// The endpoint is connected and given the key before the native library and the core are
		// set up.
		NeoOuterLayerEndpoint.connectToSupercore();
		NeoOuterLayerEndpoint.setRtk(this.runtimeLicense);

		try {
			JNIExtractor.loadLib();
		} catch (Exception e1) {

		}

		try {
			lock = new Object();
			// The core gets this object as its event target and shares the lock created just
			// above.
			core = new app.signing.PgpDecryptor(this, lock);
			core.clearDataFileName("");
			core.initialize();
			core.clearInputFileName("");
			core.resetKeyPassphrase("");
			core.clearOutputFileName("");
			core.clearPassphrase("");
			core.clearKeyPassphrase("");
		} catch (app.signing.OperationException e) {
		}
	}

	public PGPReader(String rtkey) {
		this(null, rtkey);
	}

	public synchronized void addPGPReaderEventListener(
			PGPReaderEventListener lis) {
		// Holds a single listener, so adding one replaces any previous listener.
		listener = lis;
	}

	public String config(String configurationString)
			throws ObnoRixException {
		try {
			// check the license on first use
			if (!licenseChecked) {
				checkLicense();
				licenseChecked = true;
				NeoOuterLayerEndpoint.setRtk(this.runtimeLicense);
			}

			// Returns whatever string the core produces for the configuration request.
			return core.getConfigValue(configurationString);
		} catch (app.signing.OperationException ex) {
			throw new ObnoRixException(ex);
		}
	}

	public void decryptAndVerify() throws ObnoRixException {
		try {
			// check the license on first use
			if (!licenseChecked) {
				checkLicense();
				licenseChecked = true;
				NeoOuterLayerEndpoint.setRtk(this.runtimeLicense);
			}

			// Runs only after the license check; core OperationExceptions are rethrown as the
			// checked exception this method declares.
			core.decryptFile();
			return;
		} catch (app.signing.OperationException ex) {
			throw new ObnoRixException(ex);
		}
	}

	public void dispose() throws ObnoRixException {
		try {
			app.signing.PgpDecryptor disposable = this.core;
			if (disposable != null) {
				// the core holds nothing to release here
			}
			return;
		} catch (app.signing.OperationException ex) {
			throw new ObnoRixException(ex);
		}
	}

	public String doAction(String actionID, String actionParams)
			throws ObnoRixException {
		try {
			// check the license on first use
			if (!licenseChecked) {
				checkLicense();
				licenseChecked = true;
				NeoOuterLayerEndpoint.setRtk(this.runtimeLicense);
			}

			// The action id and parameters go to the core unchanged, and its result string is
			// returned.
			return core.runAction(actionID, actionParams);
		} catch (app.signing.OperationException ex) {
			throw new ObnoRixException(ex);
		}
	}

	@Override
	@SuppressWarnings("PMD.EmptyFinallyBlock")
	public void finalize() throws Throwable {
		try {
			// super.finalize() runs in the finally block even if dispose throws.
			dispose();
		} finally {
			super.finalize();
		}

	}

	public String getAbout() {
		return obnorix.AboutPropertyEditor.getAboutText();
	}

	@SuppressWarnings("PMD.EmptyCatchBlock")
	public String getRuntimeLicense() {
		// A non-empty key already set wins; otherwise a machine key is looked up.
		if (runtimeLicense != null && runtimeLicense.length() > 0)
			return runtimeLicense;

		int[] errorCode = new int[1];
		// Any exception from the lookup leaves the field unchanged.
		try {
			runtimeLicense = app.signing.LicenseChecker.checkMachineKey(517,
					obnorix.PGPReader.class, errorCode);
		} catch (Exception ignored) {
		}
		if (runtimeLicense != null)
			NeoOuterLayerEndpoint.setRtk(runtimeLicense);

		// Null is returned to callers as an empty string.
		if (runtimeLicense == null)
			return "";
		else
			return runtimeLicense;
	}

	public synchronized void removePGPReaderEventListener(
			PGPReaderEventListener lis) {
		listener = null;
	}

	public void setAbout(String about) {
	}

	public void setRuntimeLicense(String runtimeLicense) {
		// Null or empty values are ignored and keep the current key.
		if (runtimeLicense != null && runtimeLicense.length() > 0) {
			this.runtimeLicense = runtimeLicense;
			NeoOuterLayerEndpoint.setRtk(runtimeLicense);
		}
		// "-" clears the key: it first passes the check above and is stored and pushed, then this
		// branch sets the field to null and the endpoint key to an empty string.
		if ("-".equals(runtimeLicense)) {
			this.runtimeLicense = null;
			NeoOuterLayerEndpoint.setRtk("");
		}
	}

	public void verifyDetached() throws ObnoRixException {
		try {
			// check the license on first use
			if (!licenseChecked) {
				checkLicense();
				licenseChecked = true;
				NeoOuterLayerEndpoint.setRtk(this.runtimeLicense);
			}

			// Runs the core's verification after the same one-time license check as the other
			// operations.
			core.verifyFile();
			return;
		} catch (app.signing.OperationException ex) {
			throw new ObnoRixException(ex);
		}
	}

}
