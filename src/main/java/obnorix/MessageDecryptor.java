/*
 * Wraps an EnvelopeDecryptor engine as a decryption component. The constructors pass the runtime
 * key to NeoOuterLayerEndpoint, load the native library and initialize the engine. Callers then
 * set the input, output, key and certificates through accessors that read and write the engine's
 * fields directly. The engine reports back through the fire methods, which forward to the single
 * registered listener. When the listener throws, the exception is turned into an
 * OperationException and passed to the engine's handleError, and for every event except Error it
 * is also reported as an Error event.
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
import java.io.Serializable;

import app.signing.ByteArrayUtils;
import app.signing.CertificateSpecList;
import app.signing.CryptoMappings;
import app.signing.EnvelopeDecryptor;
import app.signing.LicenseChecker;
import app.signing.OperationException;
import app.signing.ExternalCryptoData;
import app.signing.SupercoreListener;
import app.signing.ValueUtils;

import obnorix.Base.SBConstants;

/**
 * Wraps an EnvelopeDecryptor. Each operation checks the runtime key once, then delegates, turning
 * OperationException into ObnoRixException.
 */
public class MessageDecryptor implements Serializable, SupercoreListener 
{ 
	private transient String lastError = null;
	/**
	 * Set only in the constructor, and left null if the EnvelopeDecryptor constructor throws
	 * OperationException.
	 */
	private EnvelopeDecryptor engine = null;
	/**
	 * Handed to the engine at construction; this class does nothing else with it.
	 */
	private Object lock = null;
	/**
	 * Only one listener is held, and it is transient, so it is not written when the object is
	 * serialized.
	 */
	private transient MessageDecryptorEventListener eventListener = null;
	/**
	 * Becomes true after the first passing key check, or after the evaluation notice is shown, so
	 * later operations skip verifyRuntimeKey.
	 */
	private boolean runtimeChecked = false;
	private String runtimeLicense;

/**
 * getEncryptionType returns only metCertEncrypted or metCertEncryptedAndAuthenticated;
 * checkEncryptionType returns whatever the engine detects.
 */
public static final int metUnknown				=	0;
public static final int metCertEncrypted		=	1;
public static final int metKeyEncrypted			=	2;
public static final int metCertEncryptedAndAuthenticated					=	3;

	/**
	 * Used only to show the evaluation dialog, and cleared after the first key check, so the
	 * dialog can appear at most once per object.
	 */
	private Context context;


	/**
	 * The one-argument and no-argument forms pass null for the missing context or key to the
	 * two-argument constructor.
	 */
	public MessageDecryptor() {
		this(null, null);
	}

	public MessageDecryptor(Context context) {
		this(context, null);
	}

	public MessageDecryptor(String runtimeLicense) {
		this(null, runtimeLicense);
	}

	public MessageDecryptor(Context context, String runtimeLicense) {
		this.runtimeLicense = runtimeLicense;
		this.context = context;

		// The key reaches the endpoint before the engine exists; exceptions from loading the
		// library or initializing the engine are ignored.
		NeoOuterLayerEndpoint.connectToSupercore();
		NeoOuterLayerEndpoint.setRtk(this.runtimeLicense);
		try {
			JNIExtractor.loadLib();
		} catch (Exception e) { }
		try { 
			lock = new Object();
			engine = new EnvelopeDecryptor(this, lock);
			engine.initialize();
			// Input and output file names start out as empty strings.
			engine.resetInputFileName("");
			engine.resetOutputFileName("");
		} catch (OperationException e) { }
	}
	
	// Validates the runtime key; with a context and an evaluation key, an evaluation notice is shown instead of failing.
	private void verifyRuntimeKey()
	{
		try {
			LicenseChecker.checkRuntimeKey(280, MessageDecryptor.class, runtimeLicense);
		} catch (RuntimeException ex) {
			Log.e("ObnoRix 2024", ex.getMessage());
			// Messages containing code N or code O are always rethrown. Any other failure becomes
			// a notice when a context is present, and without a context every failure is rethrown.
			if ((context != null) && !ex.getMessage().contains("code: N") && !ex.getMessage().contains("code: O")) {
				showEvaluationDialog("ObnoRix 2024 (MessageDecryptor component).\r\n" +
					"This application uses an evaluation version of the component. You may test it for a period of 30 days as specified in the Licensing Agreement.  Further use requires a license.  For more information, please visit www.vendor.example.");
				// The notice counts as a pass, so the calling operation goes on to run.
				runtimeChecked = true;
			} else { 
				throw ex; 
			}
		} finally {
			// Cleared on every outcome, so a later failing check without a context rethrows
			// instead of showing the dialog again.
			context = null;
		}
	}

	/**
	 * Returns the content type the engine detects for the current input, unlike getEncryptionType,
	 * which reads the algorithm from the engine's decryptor.
	 */
	public int checkEncryptionType() throws ObnoRixException {
		try {
			if (!runtimeChecked) {
				verifyRuntimeKey();
				runtimeChecked = true;
				NeoOuterLayerEndpoint.setRtk(runtimeLicense);
			}
			return engine.detectContentType();
		} catch (OperationException e) { throw new ObnoRixException(e); }
	}

	/**
	 * Passes the configuration string to the engine and returns its reply.
	 */
	public String config(String configurationString) throws ObnoRixException {
		try {
			if (!runtimeChecked) {
				verifyRuntimeKey();
				runtimeChecked = true;
				NeoOuterLayerEndpoint.setRtk(runtimeLicense);
			}
			return engine.config(configurationString);
		} catch (OperationException e) { throw new ObnoRixException(e); }
	}



	/**
	 * An exception from the error handler goes only to engine.handleError, not back to the
	 * listener as another Error event, unlike the other fire methods.
	 */
	public void fireError(int errorCode, String description) {
		if (eventListener == null) return;
		MessageDecryptorErrorEvent e = new MessageDecryptorErrorEvent(this);
		e.errorCode = errorCode;
		e.description = description;
		try { eventListener.error(e); } catch (Throwable t) {
			OperationException oe = new OperationException(t, "An unhandled error occurred in the Error event handler: " + t.getMessage());
			engine.handleError(oe);
		}
	}

	/**
	 * data carries a value in and out: element 0 goes to the listener as e.data, and whatever the
	 * listener leaves there is written back once the handler or the error path returns.
	 */
	public void fireExternalDecrypt(String operationId, String algorithm, String pars, String encryptedData, String[] data) {
		if (eventListener == null) return;
		MessageDecryptorExternalDecryptEvent e = new MessageDecryptorExternalDecryptEvent(this);
		e.operationId = operationId;
		e.algorithm = algorithm;
		e.pars = pars;
		e.encryptedData = encryptedData;
		e.data = data[0];
		try { eventListener.externalDecrypt(e); } catch (Throwable t) {
			OperationException oe = new OperationException(t, "An unhandled error occurred in the ExternalDecrypt event handler: " + t.getMessage());
			// A listener failure is first reported as an Error event with the wrapped exception's
			// code and message, then given to the engine.
			MessageDecryptorErrorEvent e2 = new MessageDecryptorErrorEvent(this);
			e2.errorCode = oe.code;
			e2.description = oe.getMessage();
			eventListener.error(e2);
			engine.handleError(oe);
		}
		data[0] = e.data;
	}

	public void fireNotification(String eventID, String eventParam) {
		if (eventListener == null) return;
		MessageDecryptorNotificationEvent e = new MessageDecryptorNotificationEvent(this);
		e.eventID = eventID;
		e.eventParam = eventParam;
		try { eventListener.notification(e); } catch (Throwable t) {
			OperationException oe = new OperationException(t, "An unhandled error occurred in the Notification event handler: " + t.getMessage());
			MessageDecryptorErrorEvent e2 = new MessageDecryptorErrorEvent(this);
			e2.errorCode = oe.code;
			e2.description = oe.getMessage();
			eventListener.error(e2);
			engine.handleError(oe);
		}
	}

	/**
	 * The byte arrays reach the listener as they are, without being copied.
	 */
	public void fireRecipientFound(String issuerRDN, byte[] serialNumber, byte[] subjectKeyID, boolean certFound) {
		if (eventListener == null) return;
		MessageDecryptorRecipientFoundEvent e = new MessageDecryptorRecipientFoundEvent(this);
		e.issuerRDN = issuerRDN;
		e.serialNumber = serialNumber;
		e.subjectKeyID = subjectKeyID;
		e.certFound = certFound;
		try { eventListener.recipientFound(e); } catch (Throwable t) {
			OperationException oe = new OperationException(t, "An unhandled error occurred in the RecipientFound event handler: " + t.getMessage());
			MessageDecryptorErrorEvent e2 = new MessageDecryptorErrorEvent(this);
			e2.errorCode = oe.code;
			e2.description = oe.getMessage();
			eventListener.error(e2);
			engine.handleError(oe);
		}
	}

	@Override
	public void fireSupercoreIntercept(int opID, String id, Object args) {
		if (eventListener == null) return;
		// The operation number, id and argument object are passed through unchanged.
		MessageDecryptorSupercoreInterceptEvent e = new MessageDecryptorSupercoreInterceptEvent(this);
		e.opId = opID;
		e.id = id;
		e.obj = args;
		try { eventListener.supercoreIntercept(e); } catch (Throwable t) {
			OperationException oe = new OperationException(t, "An unhandled error occurred in the SupercoreIntercept event handler: " + t.getMessage());
			MessageDecryptorErrorEvent e2 = new MessageDecryptorErrorEvent(this);
			e2.errorCode = oe.code;
			e2.description = oe.getMessage();
			eventListener.error(e2);
			engine.handleError(oe);
		}
	}

	public int getCertificateIndex() {
		return engine.decryptor.getUsedCertificate();
	}

	/**
	 * Wraps defaultCertList rather than certList, so after setCertificates(null) it still returns
	 * the last certificates assigned.
	 */
	public CertificateList getCertificates() {
		return new CertificateList(engine.defaultCertList, false);
	}

	public String getEncryptionAlgorithm() {
		return CryptoMappings.symmetricAlgorithmNameFromId(engine.decryptor.getAlgorithm());
	}

	/**
	 * Chosen by algorithm alone: an AEAD algorithm gives 3 (metCertEncryptedAndAuthenticated), any
	 * other gives 1 (metCertEncrypted).
	 */
	public int getEncryptionType() {
		return SBConstants.isAEADAlgorithm(engine.decryptor.getAlgorithm()) ? MessageDecryptor.metCertEncryptedAndAuthenticated : MessageDecryptor.metCertEncrypted;
	}

	public ExternalCrypto getExternalCrypto() {
		// Returns null when the engine holds no decrypt result.
		ExternalCryptoData res = engine.decryptResult;
		if (res != null) return new ExternalCrypto(res);
		else return null;
	}

	/**
	 * Returns the engine's array itself; setInputBytes, by contrast, stores a copy.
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
	 * Returns the engine's array itself, while setKey stored a clone of the caller's array.
	 */
	public byte[] getKey() {
		return engine.decryptionKey;
	}

	public byte[] getOutputBytes() {
		return engine.outputData;
	}

	public String getOutputFile() {
		return engine.outputFileName;
	}

	public OutputStream getOutputStream() {
		return engine.outputStream;
	}

	

	
	public SignatureAttributeList getSignedAttributes() {
		return new SignatureAttributeList(engine.authAttributes, true);
	}

	public SignatureAttributeList getUnsignedAttributes() {
		return new SignatureAttributeList(engine.unauthAttributes, true);
	}

	public boolean isFIPSMode() {
		return engine.fipsMode;
	}

	


	/**
	 * Runs the key check like the other operations, then reset5 on the engine.
	 */
	public void reset() throws ClassNotFoundException, ObnoRixException {
		try {
			if (!runtimeChecked) {
				verifyRuntimeKey();
				runtimeChecked = true;
				NeoOuterLayerEndpoint.setRtk(runtimeLicense);
			}
			engine.reset5();
		} catch (OperationException e) { throw new ObnoRixException(e); }
	}

	public void decrypt() throws ObnoRixException {
		try {
			if (!runtimeChecked) {
				verifyRuntimeKey();
				runtimeChecked = true;
				NeoOuterLayerEndpoint.setRtk(runtimeLicense);
			}
			 engine.decrypt();
		} catch (OperationException e) { throw new ObnoRixException(e); }
	}

	/**
	 * Runs no key check and does nothing when the engine is null.
	 */
	public void dispose() throws ObnoRixException {
		try { if (engine != null) { engine.dispose(); } 
		} catch (OperationException e) { throw new ObnoRixException(e); }
	}

	public String doAction(String actionID, String actionParams) throws ObnoRixException {
		try {
			if (!runtimeChecked) {
				verifyRuntimeKey();
				runtimeChecked = true;
				NeoOuterLayerEndpoint.setRtk(runtimeLicense);
			}
			return engine.doAction(actionID, actionParams);
		} catch (OperationException e) { throw new ObnoRixException(e); }
	}

	/**
	 * super.finalize runs even if dispose throws.
	 */
	@Override
	public void finalize() throws Throwable {
		try { dispose(); } finally { super.finalize(); }
	}

	/**
	 * Replaces any earlier listener.
	 */
	public synchronized void addMessageDecryptorEventListener(MessageDecryptorEventListener listener) {
		eventListener = listener;
	}

	public String getAbout() {
		return AboutPropertyEditor.getAboutText();
	}

	/**
	 * A stored key that is non-empty is returned as it is. Otherwise checkMachineKey is tried and
	 * its failure ignored; a key it returns is stored and passed to the endpoint. The method
	 * returns an empty string, never null, when no key is found.
	 */
	public String getRuntimeLicense() {
		if (runtimeLicense != null && runtimeLicense.length() > 0) return runtimeLicense;
		try {
			runtimeLicense = LicenseChecker.checkMachineKey(280, MessageDecryptor.class, new int[1]);
		} catch (Exception e) {
		}
		if (runtimeLicense != null) NeoOuterLayerEndpoint.setRtk(runtimeLicense);
		if (runtimeLicense == null) { return ""; }
		else { return runtimeLicense; }
		
	}

	/**
	 * Clears the listener whatever argument is given.
	 */
	public synchronized void removeMessageDecryptorEventListener(MessageDecryptorEventListener listener) {
		eventListener = null;
	}

	/**
	 * Ignores its argument; getAbout always reads AboutPropertyEditor.
	 */
	public void setAbout(String about) {}

	/**
	 * Copies the list's store into the engine's defaultCertList and makes that the active
	 * certList. A store that is already active changes nothing, and null only detaches certList.
	 * getStore must return a CertificateSpecList, or the cast throws ClassCastException.
	 */
	public void setCertificates(CertificateList certList) {
		CertificateSpecList certList2 = null;
		if (certList != null) { certList2 = (CertificateSpecList) certList.getStore(); }
		if (certList2 != engine.certList) {
			if (certList2 != null) {
				engine.defaultCertList.assign(certList2);
				engine.certList = engine.defaultCertList;
			} else { engine.certList = null; }
		}
	}

	public void setFIPSMode(boolean FIPSMode) throws ObnoRixException {
		try { engine.fipsMode = FIPSMode; 
		} catch (OperationException e) { throw new ObnoRixException(e); }
	}

	public void setInputBytes(byte[] inputBytes) throws ObnoRixException {
		// clone copies the caller's array, so later changes to it do not reach the engine.
		try { engine.inputData = ValueUtils.cloneBytes(inputBytes != null ? inputBytes.clone() : null); }
		catch (OperationException e) { throw new ObnoRixException(e); }
	}

	public void setInputFile(String inputFile) throws ObnoRixException {
		try { engine.inputFileName = inputFile; }
		catch (OperationException e) { throw new ObnoRixException(e); }
	}

	public void setInputStream(InputStream inputStream) throws ObnoRixException {
		try { engine.inputStream = inputStream; }
		catch (OperationException e) { throw new ObnoRixException(e); }
	}

	public void setKey(byte[] key) throws ObnoRixException {
		// clone copies the caller's array before it is stored, so the caller keeps no handle on
		// the engine's key.
		try { engine.decryptionKey = ByteArrayUtils.copyBytes(key != null ? key.clone() : null); }
		catch (OperationException e) { throw new ObnoRixException(e); }
	}

	public void setOutputFile(String outputFile) throws ObnoRixException {
		try { engine.outputFileName = outputFile; }
		catch (OperationException e) { throw new ObnoRixException(e); }
	}

	public void setOutputStream(OutputStream outputStream) throws ObnoRixException {
		try { engine.outputStream = outputStream; }
		catch (OperationException e) { throw new ObnoRixException(e); }
	}

	/**
	 * Null or empty leaves the key unchanged. For "-", the first branch stores and sends "-", then
	 * the second replaces it with null and sends an empty string to the endpoint.
	 */
	public void setRuntimeLicense(String license) {
	  if (license != null && license.length() > 0) {
	    runtimeLicense = license;
	    NeoOuterLayerEndpoint.setRtk(runtimeLicense);
	  }
	  if ("-".equals(license)) {
	    runtimeLicense = null;
	    NeoOuterLayerEndpoint.setRtk("");
	  }
	}

	// Shows a modal notice; on a thread without a looper, one is run until the dialog is dismissed.
	private void showEvaluationDialog(String message) {
		boolean looperPrepared = false;
		// The Handler and the dialog need a looper on this thread, so one is prepared if there is
		// none.
		if (Looper.myLooper() == null) {
			looperPrepared = true;
			Looper.prepare();
		}
		final AlertDialog.Builder builder = new AlertDialog.Builder(context);
		final Handler handler = new Handler();
		final boolean lp = looperPrepared;

		
		DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface arg0, int arg1) {
				arg0.dismiss();
				// Only a looper prepared here is quit, after dismissal; that ends the Looper.loop
				// call below and lets the key check return.
				if (lp) {
					handler.post(new Runnable() {

						public void run() {
							Looper.myLooper().quit();
						}
					});
				}
			}
		};
		builder.setMessage(message).setCancelable(false). setPositiveButton("OK", listener);
		if (looperPrepared) {
			
			// Showing is posted so that it runs inside the loop started next; loop blocks this
			// thread until OK quits it.
			handler.post(new Runnable() {
				
				public void run() {
					builder.show();
				}
			});

			Looper.loop();
			Log.d("SSL", "Out of looper!");
		} else {
			// On a thread that already has a looper, the dialog is shown and the method returns at
			// once, without waiting for OK.
			builder.show();
		}

	}	
}
