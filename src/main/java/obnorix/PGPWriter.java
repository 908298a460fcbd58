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

import app.signing.LicenseChecker;
import app.signing.OperationException;
import app.signing.PassphraseProgressListener;
import app.signing.PgpAlgorithmUtils;
import app.signing.PgpKeyList;
import app.signing.PgpProcessor;
import app.signing.ExternalCryptoData;
import app.signing.SupercoreListener;
import app.signing.ValueUtils;

/**
 * Encrypts and signs data in the OpenPGP format.
 */
public class PGPWriter implements Serializable, PassphraseProgressListener, SupercoreListener
{
	/**
	 * Protection level values 0 to 3, as accepted by setProtection and returned by getProtection.
	 */
	public static final int pptNone = 0, pptLow = 1, pptNormal = 2, pptHigh = 3;
	private transient String pendingMessage = null;
	private PgpProcessor engine = null;
	/**
	 * The same lock object is handed to the engine, so both sides synchronize on one monitor.
	 */
	private Object lock = null;
	private transient PGPWriterEventListener eventListener = null;
	private boolean licenseChecked = false;
	private String runtimeLicense; 
	private Context context;

	public PGPWriter() { this(null, null);  }

																													  /**
																													   * Runs the runtime license check. On failure it
																													   * shows the evaluation dialog only when a context is
																													   * still held and the message carries neither listed
																													   * code; otherwise it rethrows.
																													   */
																													  private void checkLicense() {
																											    try {
																											 	  LicenseChecker.checkRuntimeKey(516, obnorix.PGPWriter.class, runtimeLicense);
																											     } catch (RuntimeException ex) {
																											 	 Log.e("ObnoRix 2024", ex.getMessage());
																											 	 if (context != null && 
																												 !ex.getMessage().contains("code: N") && !ex.getMessage().contains("code: O")) {
																	String message = "ObnoRix 2024 (PGPWriter component).\r\nThis application uses an evaluation version of the component. You may test it for a period of 30 days as specified in the Licensing Agreement.  Further use requires a license.  For more information, please visit www.vendor.example.";
																	showMessageDialog(message);
																	// Marks the check done so that later calls skip it
																	// after the dialog has been shown.
																	licenseChecked = true;
																	} 
																	else throw ex;
																	}
																	finally {
																		// The context is dropped after the first check, pass
																		// or fail. Any later failing check therefore cannot
																		// show a dialog and rethrows.
																		context = null;
																	}
																  }
																
  /**
   * Reports an error to the listener. If that handler throws, the exception is only recorded on
   * the engine and not routed back to error(), since that handler is the one that failed.
   */
  public void fireError(int errorCode, String description) {
  	if (eventListener != null) {
  		PGPWriterErrorEvent ev = new PGPWriterErrorEvent(this);
  		ev.errorCode = errorCode;
  		ev.description = description;
  		try {
  			eventListener.error(ev);
  		}
  		catch(Throwable e) {
  			OperationException ex = new OperationException(e, "An unhandled error occurred in the Error event handler: " + e.getMessage());
  			this.engine.recordException(ex);
  		}
  		}
  	}
  /**
   * Passes signedData in and out through a one-element array. Whatever the handler leaves in
   * ev.signedData is written back.
   */
  public void fireExternalSign(String operationId, String hashAlgorithm, String pars, String data, String[] signedData) {
  	if (eventListener != null) {
  		PGPWriterExternalSignEvent ev = new PGPWriterExternalSignEvent(this);
  		ev.operationId = operationId;
  		ev.hashAlgorithm = hashAlgorithm;
  		ev.pars = pars;
  		ev.data = data;
  		ev.signedData = signedData[0];
  		try {
  			eventListener.externalSign(ev);
  		}
  		catch(Throwable e) {
  			OperationException ex = new OperationException(e, "An unhandled error occurred in the ExternalSign event handler: " + e.getMessage());
  			PGPWriterErrorEvent errev = new PGPWriterErrorEvent(this);
  			errev.errorCode = ex.code;
  			errev.description = ex.getMessage();
  			// A throw from error() here leaves this method at once, so recordException and the
  			// write-back below are skipped.
  			eventListener.error(errev);
  			
  			this.engine.recordException(ex);
  		}
  		// This is written back even when the handler threw, as long as error() returned normally.
  		signedData[0] = ev.signedData;
  		}
  	}
  @Override
  public void fireKeyPassphraseNeeded(String keyID, String userID, boolean mainKey, String[] passphrase, boolean[] skip) {
  	if (eventListener != null) {
  		PGPWriterKeyPassphraseNeededEvent ev = new PGPWriterKeyPassphraseNeededEvent(this);
  		ev.keyID = keyID;
  		ev.userID = userID;
  		ev.mainKey = mainKey;
  		ev.passphrase = passphrase[0];
  		ev.skip = skip[0];
  		try {
  			eventListener.keyPassphraseNeeded(ev);
  		}
  		catch(Throwable e) {
  			OperationException ex = new OperationException(e, "An unhandled error occurred in the KeyPassphraseNeeded event handler: " + e.getMessage());
  			PGPWriterErrorEvent errev = new PGPWriterErrorEvent(this);
  			errev.errorCode = ex.code;
  			errev.description = ex.getMessage();
  			eventListener.error(errev);
  			
  			this.engine.recordException(ex);
  		}
  		passphrase[0] = ev.passphrase;
  		skip[0] = ev.skip;
  		}
  	}
  public void fireNotification(String eventID, String eventParam) {
  	if (eventListener != null) {
  		PGPWriterNotificationEvent ev = new PGPWriterNotificationEvent(this);
  		ev.eventID = eventID;
  		ev.eventParam = eventParam;
  		try {
  			eventListener.notification(ev);
  		}
  		catch(Throwable e) {
  			OperationException ex = new OperationException(e, "An unhandled error occurred in the Notification event handler: " + e.getMessage());
  			PGPWriterErrorEvent errev = new PGPWriterErrorEvent(this);
  			errev.errorCode = ex.code;
  			errev.description = ex.getMessage();
  			eventListener.error(errev);
  			
  			this.engine.recordException(ex);
  		}
  		}
  	}
  @Override
  public void fireProgress(long current, long total, boolean[] cancel) {
  	if (eventListener != null) {
  		PGPWriterProgressEvent ev = new PGPWriterProgressEvent(this);
  		ev.current = current;
  		ev.total = total;
  		ev.cancel = cancel[0];
  		try {
  			eventListener.progress(ev);
  		}
  		catch(Throwable e) {
  			OperationException ex = new OperationException(e, "An unhandled error occurred in the Progress event handler: " + e.getMessage());
  			PGPWriterErrorEvent errev = new PGPWriterErrorEvent(this);
  			errev.errorCode = ex.code;
  			errev.description = ex.getMessage();
  			eventListener.error(errev);
  			
  			this.engine.recordException(ex);
  		}
  		cancel[0] = ev.cancel;
  		}
  	}
  @Override
  public void fireSupercoreIntercept(int opId, String id, Object obj)
   {
   if (eventListener != null)
   {
   PGPWriterSupercoreInterceptEvent ev = new PGPWriterSupercoreInterceptEvent(this);
   ev.opId = opId;
   ev.id = id;
   ev.obj = obj;
   try
   {
   eventListener.supercoreIntercept(ev);
   }
   catch(Throwable e)
   {
   OperationException ex = new OperationException(e, "An unhandled error occurred in the SupercoreIntercept event handler: " + e.getMessage());
   PGPWriterErrorEvent errev = new PGPWriterErrorEvent(this);
   errev.errorCode = ex.code;
   errev.description = ex.getMessage();
   eventListener.error(errev);
   
   this.engine.recordException(ex);
   }
  			}
  	}
  	
  /**
 * The boundary string used in ASCII-armored output.
 */
public String getArmorBoundary() {
		String retVal = "";
		retVal = this.engine.writer.getArmorBoundary();
		return retVal;
	}

/**
 * The armor header lines, as text.
 */
public String getArmorHeaders() {
		String retVal = "";
		retVal = this.engine.writer.getArmorHeaders().getText();
		return retVal;
	}

/**
 * Compression algorithm that will be used during encryption.
 */
public String getCompressionAlgorithm() {
		String retVal = "";
		// Maps the engine's code to a name: 1 is ZIP, 2 is Zlib, 3 is Bzip2. Every other value,
		// including 0, reads as Uncompressed.
		switch (this.engine.writer.getCompressionAlgorithm()) {
			case 1:
				retVal = "ZIP";
				break;
			case 2:
				retVal = "Zlib";
				break;
			case 3:
				retVal = "Bzip2";
				break;
			default:
				retVal = "Uncompressed";
				break;
		}
		return retVal;
	}

/**
 * Specifies the compression level to be used when encrypting data.
 */
public int getCompressionLevel() {
		int retVal = 0;
		retVal = this.engine.writer.getCompressionLevel();
		return retVal;
	}

/**
 * Public keys for encryption that will be used during encryption.
 */
public PGPKeyList getEncryptingKeys() {
		PGPKeyList retVal = null;
		// Wraps the active entries. They are null after setEncryptingKeys(null).
		retVal = new PGPKeyList(this.engine.activePublicEntries, false);
		return retVal;
	}

/**
 * Algorithm that will be used for symmetric key file encryption.
 */
public String getEncryptionAlgorithm() {
		String retVal = "";
		retVal = PgpAlgorithmUtils.symAlgIdToName(this.engine.writer.getSymmetricKeyAlgorithm());
		return retVal;
	}

/**
 * External cryptography settings, or null if none are set.
 */
public ExternalCrypto getExternalCrypto() {
		ExternalCrypto retVal = null;
		// The result is null when the engine has no internalCrypto settings.
		ExternalCryptoData settings = this.engine.internalCrypto;
		if (settings != null) {
			retVal = new ExternalCrypto(settings);
		}
		return retVal;
	}

/**
 * Filename that will be set for the encrypted file.
 */
public String getFileName() {
		String retVal = "";
		retVal = this.engine.writer.getFilename();
		return retVal;
	}

/**
 * Hash algorithm that will be used by the encryption engine.
 */
public String getHashAlgorithm() {
		String retVal = "";
		retVal = PgpAlgorithmUtils.hashAlgIdToName(this.engine.writer.getHashAlgorithm());
		return retVal;
	}

/**
 * Allows a byte array input to be set instead of using an InputFile or InputStream.
 */
public byte[] getInputBytes() {
		byte[] retVal = null;
		// Returns the engine's own array reference, the one setInputBytes stored.
		retVal = this.engine.inputBytes;
		return retVal;
	}

/**
 * Gets the file name of the file to be encrypted.
 */
public String getInputFile() {
		String retVal = "";
		retVal = this.engine.inputFile;
		return retVal;
	}

/**
 * Input stream that contains the data to be encrypted.
 */
public InputStream getInputStream() {
		InputStream retVal = null;
		retVal = this.engine.inputStream;
		return retVal;
	}

/**
 * Allows the output to be read into a byte array.
 */
public byte[] getOutputBytes() {
		byte[] retVal = null;
		retVal = this.engine.outputBytes;
		return retVal;
	}

/**
 * Gets the file name of the file to contain the encrypted data.
 */
public String getOutputFile() {
		String retVal = "";
		retVal = this.engine.outputFile;
		return retVal;
	}

/**
 * Output stream that will contain the encrypted data.
 */
public OutputStream getOutputStream() {
		OutputStream retVal = null;
		retVal = this.engine.outputStream;
		return retVal;
	}

/**
 * Passphrase for encryption that will be used during encryption.
 */
public String getPassphrase() {
		String retVal = "";
		// Only the first passphrase is exposed. An empty string is returned when none is set.
		retVal = this.engine.writer.getPassphrases().getCount() > 0 ? this.engine.writer.getPassphrases().getString(0) : "";
		return retVal;
	}

/**
 * Profile of the PGP data.
 */
public String getProfile() {
		String retVal = "";
		retVal = this.engine.profile;
		return retVal;
	}

/**
 * Protection level for encrypted data.
 */
public int getProtection() {
		int retVal = 0;
		// Converted through progLevelToInt so the result lines up with the ppt constants.
		retVal = PgpAlgorithmUtils.progLevelToInt(this.engine.writer.getProtection());
		return retVal;
	}

/**
 * Secret keys for signing that will be used during encryption.
 */
public PGPKeyList getSigningKeys() {
		PGPKeyList retVal = null;
		retVal = new PGPKeyList(this.engine.activeSecretEntries, false);
		return retVal;
	}

/**
 * Embeds a timestamp into the encrypted file.
 */
public String getTimestamp() {
		String retVal = "";
		retVal = ValueUtils.dateToStr(this.engine.writer.getTimestamp());
		return retVal;
	}

/**
 * Enables ASCII-armored output.
 */
public boolean isArmor() {
		boolean retVal = false;
		retVal = this.engine.writer.getArmor();
		return retVal;
	}

/**
 * Enables or disables data compression in the OpenPGP message.
 */
public boolean isCompress() {
		boolean retVal = false;
		retVal = this.engine.writer.getCompress();
		return retVal;
	}

/**
 * Indicates whether the operation is executed in FIPS mode.
 */
public boolean isFIPSMode() {
		boolean retVal = false;
		retVal = this.engine.fipsMode;
		return retVal;
	}

/**
 * Indicates whether the input data is text or binary.
 */
public boolean isInputIsText() {
		boolean retVal = false;
		retVal = this.engine.writer.getInputIsText();
		return retVal;
	}

/**
 * Reset the component.
 */
public void reset()
        throws ClassNotFoundException,
		ObnoRixException {
		try {
			// The license check runs on the first licensed call per instance. The key is then
			// pushed to the endpoint before the engine works.
			if (!this.licenseChecked) {
				checkLicense();
				this.licenseChecked = true;
				NeoOuterLayerEndpoint.setRtk(runtimeLicense);
			}
			this.engine.reset();
		}
		catch (OperationException ex) {
			throw new ObnoRixException(ex);
		}
		}

/**
 * Enables ASCII-armored output.
 */
public void setArmor(boolean newArmor)
		 throws ObnoRixException {
		try {
			this.engine.writer.setArmor(newArmor);
		}
		catch (OperationException ex) {
			throw new ObnoRixException(ex);
		}
		}

/**
 * The boundary string used in ASCII-armored output.
 */
public void setArmorBoundary(String newArmorBoundary)
		 throws ObnoRixException {
		try {
			this.engine.writer.setArmorBoundary(newArmorBoundary);
		}
		catch (OperationException ex) {
			throw new ObnoRixException(ex);
		}
		}

/**
 * The armor header lines, as text.
 */
public void setArmorHeaders(String newArmorHeaders)
		 throws ObnoRixException {
		try {
			this.engine.writer.getArmorHeaders().setText(newArmorHeaders);
		}
		catch (OperationException ex) {
			throw new ObnoRixException(ex);
		}
		}

/**
 * Enables or disables data compression in the OpenPGP message.
 */
public void setCompress(boolean newCompress)
		 throws ObnoRixException {
		try {
			this.engine.writer.setCompress(newCompress);
		}
		catch (OperationException ex) {
			throw new ObnoRixException(ex);
		}
		}

/**
 * Compression algorithm that will be used during encryption.
 */
public void setCompressionAlgorithm(String newCompressionAlgorithm)
		 throws ObnoRixException {
		try {
			this.engine.setCompressionAlgorithm(newCompressionAlgorithm);
		}
		catch (OperationException ex) {
			throw new ObnoRixException(ex);
		}
		}

/**
 * Specifies the compression level to be used when encrypting data.
 */
public void setCompressionLevel(int newCompressionLevel)
		 throws ObnoRixException {
		try {
			this.engine.writer.setCompressionLevel(newCompressionLevel);
		}
		catch (OperationException ex) {
			throw new ObnoRixException(ex);
		}
		}

/**
 * Public keys for encryption that will be used during encryption.
 */
public void setEncryptingKeys(PGPKeyList newEncryptingKeys) {
		PgpKeyList list = null;
		list = (newEncryptingKeys != null) ? (PgpKeyList) newEncryptingKeys.getList() : null;
		// This is an identity comparison, so passing the list that is already active does nothing.
		if (list != this.engine.activePublicEntries) {
			if (list != null) {
				// The contents are loaded into the engine's own publicEntries via copyFrom, and
				// that list becomes the active one.
				this.engine.publicEntries.copyFrom(list);
				this.engine.activePublicEntries = this.engine.publicEntries;
			} else {
				// Null clears the engine's list and leaves no active encrypting keys.
				this.engine.publicEntries.onClear();
				this.engine.publicEntries.clearElements();
				this.engine.activePublicEntries = null;
			}
		}
		}

/**
 * Algorithm that will be used for symmetric key file encryption.
 */
public void setEncryptionAlgorithm(String newEncryptionAlgorithm)
		 throws ObnoRixException {
		try {
			this.engine.writer.setSymmetricKeyAlgorithm(PgpAlgorithmUtils.symAlgNameToId(newEncryptionAlgorithm));
		}
		catch (OperationException ex) {
			throw new ObnoRixException(ex);
		}
		}

/**
 * Indicates whether the operation is executed in FIPS mode.
 */
public void setFIPSMode(boolean newFIPSMode)
		 throws ObnoRixException {
		try {
			this.engine.fipsMode = newFIPSMode;
		}
		catch (OperationException ex) {
			throw new ObnoRixException(ex);
		}
		}

/**
 * Filename that will be set for the encrypted file.
 */
public void setFileName(String newFileName)
		 throws ObnoRixException {
		try {
			this.engine.writer.setFilename(newFileName);
		}
		catch (OperationException ex) {
			throw new ObnoRixException(ex);
		}
		}

/**
 * Hash algorithm that will be used by the encryption engine.
 */
public void setHashAlgorithm(String newHashAlgorithm)
		 throws ObnoRixException {
		try {
			this.engine.writer.setHashAlgorithm(PgpAlgorithmUtils.hashAlgNameToId(newHashAlgorithm));
		}
		catch (OperationException ex) {
			throw new ObnoRixException(ex);
		}
		}

/**
 * Allows a byte array input to be set instead of using an InputFile or InputStream.
 */
public void setInputBytes(byte[] newInputBytes)
		 throws ObnoRixException {
		try {
			// Cloned so that later changes to the caller's array do not alter the stored input.
			byte[] copy = (newInputBytes != null) ? (byte[]) newInputBytes.clone() : null;
			this.engine.inputBytes = ValueUtils.normalizeBytes(copy);
		}
		catch (OperationException ex) {
			throw new ObnoRixException(ex);
		}
		}

/**
 * Sets the file name of the file to be encrypted.
 */
public void setInputFile(String newInputFile)
		 throws ObnoRixException {
		try {
			this.engine.inputFile = newInputFile;
		}
		catch (OperationException ex) {
			throw new ObnoRixException(ex);
		}
		}

/**
 * Indicates whether the input data is text or binary.
 */
public void setInputIsText(boolean newInputIsText)
		 throws ObnoRixException {
		try {
			this.engine.writer.setInputIsText(newInputIsText);
		}
		catch (OperationException ex) {
			throw new ObnoRixException(ex);
		}
		}

/**
 * Input stream that contains the data to be encrypted.
 */
public void setInputStream(InputStream newInputStream)
		 throws ObnoRixException {
		try {
			this.engine.inputStream = newInputStream;
		}
		catch (OperationException ex) {
			throw new ObnoRixException(ex);
		}
		}

/**
 * Passphrase for encryption that will be used during encryption.
 */
public void setPassphrase(String newPassphrase)
		 throws ObnoRixException {
		try {
			this.engine.setPassphrase(newPassphrase);
		}
		catch (OperationException ex) {
			throw new ObnoRixException(ex);
		}
		}

/**
 * Sets the file name of the file to contain the encrypted data.
 */
public void setOutputFile(String newOutputFile)
		 throws ObnoRixException {
		try {
			this.engine.outputFile = newOutputFile;
		}
		catch (OperationException ex) {
			throw new ObnoRixException(ex);
		}
		}

/**
 * Output stream that will contain the encrypted data.
 */
public void setOutputStream(OutputStream newOutputStream)
		 throws ObnoRixException {
		try {
			this.engine.outputStream = newOutputStream;
		}
		catch (OperationException ex) {
			throw new ObnoRixException(ex);
		}
		}

/**
 * Profile of the PGP data.
 */
public void setProfile(String newProfile)
		 throws ObnoRixException {
		try {
			this.engine.profile = newProfile;
		}
		catch (OperationException ex) {
			throw new ObnoRixException(ex);
		}
		}

/**
 * Protection level for encrypted data.
 */
public void setProtection(int newProtection)
		 throws ObnoRixException {
		try {
			this.engine.writer.setProtection(PgpAlgorithmUtils.intToProgLevel(newProtection));
		}
		catch (OperationException ex) {
			throw new ObnoRixException(ex);
		}
		}

/**
 * Secret keys for signing that will be used during encryption.
 */
public void setSigningKeys(PGPKeyList newSigningKeys) {
		PgpKeyList list = null;
		list = (newSigningKeys != null) ? (PgpKeyList) newSigningKeys.getList() : null;
		// This is an identity comparison. The branches mirror setEncryptingKeys for the secret
		// entries.
		if (list != this.engine.activeSecretEntries) {
			if (list != null) {
				this.engine.secretEntries.copyFrom(list);
				this.engine.activeSecretEntries = this.engine.secretEntries;
			} else {
				this.engine.secretEntries.onClear();
				this.engine.secretEntries.clearElements();
				this.engine.activeSecretEntries = null;
			}
		}
		}

/**
 * Embeds a timestamp into the encrypted file.
 */
public void setTimestamp(String newTimestamp)
		 throws ObnoRixException {
		try {
			this.engine.writer.setTimestamp(ValueUtils.strToDate(newTimestamp));
		}
		catch (OperationException ex) {
			throw new ObnoRixException(ex);
		}
		}

public PGPWriter(Context context) {
	this(context, null);
}

/**
 * Shows a modal notice. On a thread without a looper it prepares one and posts the show.
 * Looper.loop() then blocks this thread until OK quits the loop.
 */
private void showMessageDialog(String message) {
	boolean loopPrepared = false;
	if (Looper.myLooper() == null)
	{
	    Looper.prepare();
	    loopPrepared = true;
	}
	AlertDialog.Builder builder = new AlertDialog.Builder(context);
	Handler h = new Handler();
	// This is an effectively final copy, so the anonymous listener can capture it.
	boolean noLooper = loopPrepared;
	DialogInterface.OnClickListener p0 = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
		    dialog.dismiss();
		    // Only a looper prepared here is quit. A looper the thread already had keeps running.
		    if (noLooper) {
		    Looper.myLooper().quit();
		    }
		}
	};
	builder.setMessage(message).setCancelable(false)
		.setPositiveButton("OK", p0);

	if (loopPrepared) {
	    h.post(new Runnable() {
	        @Override
	        public void run() {
	            builder.show();
	        }
	    });
	    Looper.loop();
	    Log.d("SSL", "Out of looper!");
	} else {
	    // A thread with a looper shows the dialog and returns without waiting for OK.
	    builder.show();
	}
}

/**
 * The key is pushed to the endpoint before the library loads and the engine is built. Failures
 * from loadLib and from setting defaults are swallowed, so construction never fails on them.
 */
public PGPWriter(Context context, String rtk) {
	// Obtain Android context, if provided 
	this.runtimeLicense = rtk;
	this.context = context;
		  
		
			
	// Connects to the supercore before any engine call.
	NeoOuterLayerEndpoint.connectToSupercore();
	NeoOuterLayerEndpoint.setRtk(runtimeLicense);
	try {
		JNIExtractor.loadLib();
	} catch (Exception ex) {}		
	try {
	// Initialization
		this.lock = new Object();
		this.engine = new PgpProcessor(this, this.lock);
		this.engine.disableArmor(false);
		this.engine.clearArmorBoundary("");
		this.engine.clearArmorHeaders("");
		this.engine.disableCompression(false);
		// Defaults: no armor, no compression at level 0, AES128, empty passphrase, protection 0.
		this.engine.setCompressionAlgorithm("Uncompressed");
		this.engine.resetCompressionLevel(0);
		this.engine.setSymmetricAlgorithmAes("AES128");
		this.engine.clearFilename("");
		this.engine.initDefaults();
		this.engine.setHashAlgorithm("");
		this.engine.clearInputName("");
		this.engine.disableTextInput(false);
		this.engine.clearOutputName("");
		this.engine.setPassphrase("");
		this.engine.clearLiteralName("");
		this.engine.setNoProtection(0);
		this.engine.setTimestampNow("");
	}
	catch (OperationException ex) {}
	if (this.engine.fipsMode) {};
		
	}
public PGPWriter(String rtk) {
	this(null, rtk);
}
  	
  	/**
 * Add the PGPWriterEventListener implementation that defines the events.
 */
public synchronized void addPGPWriterEventListener(PGPWriterEventListener l) {
		// Only one listener is held, and adding one replaces any earlier listener.
		eventListener = l;
		}

/**
 * Signs the input as clear text.
 */
public void clearTextSign()
		throws ObnoRixException {
		try {
			if (!this.licenseChecked) {
				checkLicense();
				this.licenseChecked = true;
				NeoOuterLayerEndpoint.setRtk(runtimeLicense);
			}
			this.engine.clearTextSignData();
		}
		catch (OperationException ex) {
			throw new ObnoRixException(ex);
		}
		}

/**
 * Sets or queries a configuration setting.
 */
public String config(String configurationString)
		 throws ObnoRixException {
		try {
			if (!this.licenseChecked) {
				checkLicense();
				this.licenseChecked = true;
				NeoOuterLayerEndpoint.setRtk(runtimeLicense);
			}
			// Both setting and querying go through getConfigValue, and its result is returned
			// either way.
			return this.engine.getConfigValue(configurationString);
		}
		catch (OperationException ex) {
			throw new ObnoRixException(ex);
		}
		}

/**
 * Disposes of the component.
 */
public void dispose()
		throws ObnoRixException {
		try {
			if (this.engine != null) {
			}
		}
		catch (OperationException ex) {
			throw new ObnoRixException(ex);
		}
		}

/**
 * Performs an additional action.
 */
public String doAction(String actionType, String actionData)
		 throws ObnoRixException {
		try {
			if (!this.licenseChecked) {
				checkLicense();
				this.licenseChecked = true;
				NeoOuterLayerEndpoint.setRtk(runtimeLicense);
			}
			return this.engine.executeAction(actionType, actionData);
		}
		catch (OperationException ex) {
			throw new ObnoRixException(ex);
		}
		}

/**
 * Encrypts data in the OpenPGP format.
 */
public void encrypt()
		throws ObnoRixException {
		try {
			if (!this.licenseChecked) {
				checkLicense();
				this.licenseChecked = true;
				NeoOuterLayerEndpoint.setRtk(runtimeLicense);
			}
			this.engine.encryptData();
		}
		catch (OperationException ex) {
			throw new ObnoRixException(ex);
		}
		}

/**
 * Encrypts and signs data in the OpenPGP format.
 */
public void encryptAndSign()
		throws ObnoRixException {
		try {
			if (!this.licenseChecked) {
				checkLicense();
				this.licenseChecked = true;
				NeoOuterLayerEndpoint.setRtk(runtimeLicense);
			}
			this.engine.encryptAndSignData();
		}
		catch (OperationException ex) {
			throw new ObnoRixException(ex);
		}
		}

/*
 * Disposes of the component when it is collected.
 */

    @Override
public void finalize() throws Throwable {
		try {
			// Runs dispose when the object is collected. super.finalize runs even if dispose
			// throws.
			dispose();
		}
		finally {
			super.finalize();
		}
		}

	/**
	 * Returns the About text for the component.
	 */
	public String getAbout() {
		  return AboutPropertyEditor.getAboutText(); }
	/**
	 * Has no effect; the About text is read-only.
	 */
	public void setAbout(String about) {}

/**
 * Returns the set key. Otherwise it asks for a machine key, ignoring any failure. It never returns
 * null; with no key it returns an empty string.
 */
public String getRuntimeLicense() { 
    if (runtimeLicense != null && runtimeLicense.length() > 0) {
    	return runtimeLicense;
    }
    try {
    	int[] mode = new int[1];
    	runtimeLicense = LicenseChecker.checkMachineKey(516, obnorix.PGPWriter.class, mode);
    } catch (Exception ex) {
    	
    }
    // A machine key that was found is also pushed to the endpoint.
    if (runtimeLicense != null) NeoOuterLayerEndpoint.setRtk(runtimeLicense);
    return runtimeLicense != null ? runtimeLicense : ""; 
}

/**
 * Remove the PGPWriterEventListener implementation from the event source.
 */
public synchronized void removePGPWriterEventListener(PGPWriterEventListener l) {
		// The argument is not compared, so any call clears the single listener.
		eventListener = null;
		}

public void setRuntimeLicense(String value) { 
	// A null or empty value leaves the current key in place.
	if (value != null && value.length() > 0) {
		runtimeLicense = value;
		NeoOuterLayerEndpoint.setRtk(runtimeLicense);
	}
	// "-" clears the key and pushes an empty key to the endpoint.
	if (value.equals("-")) {
		runtimeLicense = null;
		NeoOuterLayerEndpoint.setRtk("");
	}
	
}

/**
 * Signs the input. detachedSignature is passed through to the engine's signData.
 */
public void sign(boolean detachedSignature) throws ObnoRixException {
	try {
		if (!this.licenseChecked) {
			checkLicense();
			this.licenseChecked = true;
			NeoOuterLayerEndpoint.setRtk(runtimeLicense);
		}
		this.engine.signData(detachedSignature);
	}
	catch (OperationException ex) {
		throw new ObnoRixException(ex);
	}
}

  	}
