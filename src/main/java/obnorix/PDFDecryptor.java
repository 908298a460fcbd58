/*
 * Wraps a PdfDecryptor engine that decrypts a PDF. Callers set the input and output (bytes, file
 * or stream) and a password or decryption certificate through setters that write engine fields,
 * then call decrypt. The engine is created with this object as its DocumentEvents and
 * SupercoreListener. The fire methods turn its raw arguments into listener events and copy the
 * listener's answers back through one-element arrays. A one-time license check, with the runtime
 * key passed to NeoOuterLayerEndpoint, runs before the first config, decrypt, doAction or reset,
 * and engine OperationExceptions surface as ObnoRixException.
 */
package obnorix;

import android.content.Context;
import android.os.Looper;
import android.util.Log;

import com.tom_roush.pdfbox.pdmodel.common.a_2;

import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;

import app.signing.CertificateSpec;
import app.signing.DocumentEvents;
import app.signing.LicenseChecker;
import app.signing.OperationException;
import app.signing.PdfDecryptor;
import app.signing.PdfSecurityInfo;
import app.signing.PdfSignSession;
import app.signing.ExternalCryptoData;
import app.signing.SupercoreListener;
import app.signing.ValueUtils;

public class PDFDecryptor implements Serializable, DocumentEvents, SupercoreListener 
{
	private String runtimeLicense;
	private Context context;

	/**
	 * If the check throws and a Context is present, and the message contains neither marker, an
	 * evaluation dialog is shown and the instance is marked initialized instead of failing.
	 * Otherwise the exception is rethrown.
	 */
	private void checkLicense() {
		try {
			LicenseChecker.checkRuntimeKey(794, PDFDecryptor.class, runtimeLicense);
		}  catch ( RuntimeException ex ) {
			Log.e("ObnoRix 2024", ex.getMessage());
			if (context != null && !(ex.getMessage().contains("code: N") || ex.getMessage().contains("code: O"))) {
				String evalMessage = "ObnoRix 2024 (PDFDecryptor component).\r\nThis application uses an evaluation version of the component. You may test it for a period of 30 days as specified in the Licensing Agreement.  Further use requires a license.  For more information, please visit www.vendor.example.";
				showEvaluationDialog(evalMessage);
				initialized = true;
				return;
			}
			throw ex;
		} finally {
			// Context is cleared after the first check whichever branch ran, so the dialog can
			// appear at most once per instance and later failing checks simply rethrow.
			context = null;
		}
	}

	/**
	 * Engine that holds the decryption state; most getters and setters below read or write its
	 * fields directly.
	 */
	private PdfDecryptor engine = null;
	/**
	 * Passed to the engine together with this instance when the engine is created.
	 */
	private Object lock = null;
	/**
	 * Only one listener is held, and as a transient field it is not kept across serialization.
	 */
	private transient PDFDecryptorEventListener eventListener = null;

	/**
	 * Set once the license check has passed or fallen back to evaluation, so that config, decrypt,
	 * doAction and reset run the check only on the first of them.
	 */
	private boolean initialized = false;

	private transient String licenseCache = null;

	/**
	 * Replaces any earlier listener rather than adding to a list.
	 */
	public synchronized void addPDFDecryptorEventListener(PDFDecryptorEventListener listener) {
		eventListener = listener;
	}

	public String config(String configurationString) throws ObnoRixException {
		try {
			// If checkLicense throws a RuntimeException, initialized stays false, so the next of
			// these calls repeats the check.
			if (!initialized) {
				checkLicense();
				initialized = true;
				NeoOuterLayerEndpoint.setRtk(runtimeLicense);
			}
			return engine.config(configurationString);
		} catch (OperationException ex) {
			throw new ObnoRixException(ex);
		}
	}

	public void decrypt() throws ObnoRixException {
		try {
			if (!initialized) {
				checkLicense();
				initialized = true;
				NeoOuterLayerEndpoint.setRtk(runtimeLicense);
			}
			engine.decryptFile();
		} catch (OperationException ex) {
			throw new ObnoRixException(ex);
		}
	}

	/**
	 * Holds no resources, so it returns without effect; finalize calls it.
	 */
	public void dispose() throws ObnoRixException {
		try {
			// nothing to release
		} catch (OperationException ex) {
			throw new ObnoRixException(ex);
		}
	}

	public String doAction(String actionID, String actionParams) throws ObnoRixException {
		try {
			if (!initialized) {
				checkLicense();
				initialized = true;
				NeoOuterLayerEndpoint.setRtk(runtimeLicense);
			}
			return engine.executeAction(actionID, actionParams);
		} catch (OperationException ex) {
			throw new ObnoRixException(ex);
		}
	}

	/**
	 * cancel is a one-element in/out array. The engine's value seeds event.cancel, and whatever
	 * the handler leaves there is written back, even when the handler threw.
	 */
	@Override
	public void fireDocumentLoaded(boolean[] cancel) {
		if (eventListener != null) {
			PDFDecryptorDocumentLoadedEvent event = new PDFDecryptorDocumentLoadedEvent(this);
			event.cancel = cancel[0];
			try {
				eventListener.documentLoaded(event);
			} catch (Throwable t) {
				// A throwing handler never escapes to the engine. Its error is wrapped with a
				// message naming the event, reported through the listener's error method, then
				// stored on the engine with recordException.
				OperationException ex1 = new OperationException(t, a_2.a(t, new StringBuilder("An unhandled error occurred in the DocumentLoaded event handler: ")));
				PDFDecryptorErrorEvent evt = new PDFDecryptorErrorEvent(this);
				evt.errorCode = ex1.code;
				evt.description = ex1.getMessage();
				eventListener.error(evt);
				engine.recordException(ex1);
			}
			cancel[0] = event.cancel;
		}
	}

	/**
	 * skipThis flows in and out like cancel in fireDocumentLoaded; the other arguments are input
	 * only.
	 */
	@Override
	public void fireEncrypted(boolean certUsed, String issuerRDN, byte[] serialNumber, byte[] subjectKeyID, boolean needCredential, boolean[] skipThis) {
		if (eventListener != null) {
			PDFDecryptorEncryptedEvent event = new PDFDecryptorEncryptedEvent(this);
			event.certUsed = certUsed;
			event.issuerRDN = issuerRDN;
			event.serialNumber = serialNumber;
			event.subjectKeyID = subjectKeyID;
			event.needCredential = needCredential;
			event.skipThis = skipThis[0];
			try {
				eventListener.encrypted(event);
			} catch (Throwable t) {
				OperationException ex1 = new OperationException(t, a_2.a(t, new StringBuilder("An unhandled error occurred in the Encrypted event handler: ")));
				PDFDecryptorErrorEvent evt = new PDFDecryptorErrorEvent(this);
				evt.errorCode = ex1.code;
				evt.description = ex1.getMessage();
				eventListener.error(evt);
				engine.recordException(ex1);
			}
			skipThis[0] = event.skipThis;
		}
	}

	/**
	 * Unlike the other fire methods, a throwing error handler is only recorded on the engine and
	 * not reported again, so error is never called from inside error.
	 */
	public void fireError(int errorCode, String description) {
		if (eventListener != null) {
			PDFDecryptorErrorEvent event = new PDFDecryptorErrorEvent(this);
			event.errorCode = errorCode;
			event.description = description;
			try {
				eventListener.error(event);
			} catch (Throwable t) {
				OperationException ex1 = new OperationException(t, a_2.a(t, new StringBuilder("An unhandled error occurred in the Error event handler: ")));
				engine.recordException(ex1);
			}
		}
	}

	/**
	 * data[0] seeds event.data, and the handler's value is copied back. For example, a handler
	 * that sets event.data to a result string leaves that string in data[0] for the engine.
	 */
	public void fireExternalDecrypt(String operationId, String algorithm, String pars, String encryptedData, String[] data) {
		if (eventListener != null) {
			PDFDecryptorExternalDecryptEvent event = new PDFDecryptorExternalDecryptEvent(this);
			event.operationId = operationId;
			event.algorithm = algorithm;
			event.pars = pars;
			event.encryptedData = encryptedData;
			event.data = data[0];
			try {
				eventListener.externalDecrypt(event);
			} catch (Throwable t) {
				OperationException ex1 = new OperationException(t, a_2.a(t, new StringBuilder("An unhandled error occurred in the ExternalDecrypt event handler: ")));
				PDFDecryptorErrorEvent evt = new PDFDecryptorErrorEvent(this);
				evt.errorCode = ex1.code;
				evt.description = ex1.getMessage();
				eventListener.error(evt);
				engine.recordException(ex1);
			}
			data[0] = event.data;
		}
	}

	@Override
	public void fireNotification(String eventID, String eventParam) {
		if (eventListener != null) {
			PDFDecryptorNotificationEvent event = new PDFDecryptorNotificationEvent(this);
			event.eventID = eventID;
			event.eventParam = eventParam;
			try {
				eventListener.notification(event);
			} catch (Throwable t) {
				OperationException ex1 = new OperationException(t, a_2.a(t, new StringBuilder("An unhandled error occurred in the Notification event handler: ")));
				PDFDecryptorErrorEvent evt = new PDFDecryptorErrorEvent(this);
				evt.errorCode = ex1.code;
				evt.description = ex1.getMessage();
				eventListener.error(evt);
				engine.recordException(ex1);
			}
		}
	}

	/**
	 * Nothing is written back; the handler can act only on obj itself.
	 */
	@Override
	public void fireSupercoreIntercept(int opId, String id, Object obj) {
		if (eventListener != null) {
			PDFDecryptorSupercoreInterceptEvent event = new PDFDecryptorSupercoreInterceptEvent(this);
			event.opId = opId;
			event.id = id;
			event.obj = obj;
			try {
				eventListener.supercoreIntercept(event);
			} catch (Throwable t) {
				OperationException ex1 = new OperationException(t, a_2.a(t, new StringBuilder("An unhandled error occurred in the SupercoreIntercept event handler: ")));
				PDFDecryptorErrorEvent evt = new PDFDecryptorErrorEvent(this);
				evt.errorCode = ex1.code;
				evt.description = ex1.getMessage();
				eventListener.error(evt);
				engine.recordException(ex1);
			}
		}
	}

	/**
	 * Builds a new Certificate wrapper around the engine's signingCert on each call, or returns
	 * null when none is set.
	 */
	public Certificate getDecryptionCertificate() {
		CertificateSpec w = engine.signingCert;
		return (w != null) ? new Certificate(w) : null;
	}

	/**
	 * The returned object wraps engine.state without copying it; call clone on it for an
	 * independent copy.
	 */
	public PDFDocumentInfo getDocumentInfo() {
		PdfSecurityInfo w = engine.state;
		return (w != null) ? new PDFDocumentInfo(w) : null;
	}

	/**
	 * Runs dispose when the object is garbage-collected, then the inherited finalizer.
	 */
	@Override
	public void finalize() throws Throwable {
		try {
			dispose();
		} finally {
			super.finalize();
		}
	}

	public String getAbout() {
		return AboutPropertyEditor.getAboutText();
	}

	public ExternalCrypto getExternalCrypto() {
		ExternalCryptoData w = engine.stateHolder;
		return (w != null) ? new ExternalCrypto(w) : null;
	}

	/**
	 * Returns the engine's array itself, so changes to it reach the engine, whereas setInputBytes
	 * clones its argument first.
	 */
	public byte[] getInputBytes() {
		return engine.hashValue;
	}

	public String getInputFile() {
		return engine.fieldName;
	}

	public InputStream getInputStream() {
		return engine.inputStream;
	}

	public byte[] getOutputBytes() {
		return engine.resultBytes;
	}

	public String getOutputFile() {
		return engine.outputName;
	}

	public OutputStream getOutputStream() {
		return engine.outputStream;
	}

	public String getPassword() {
		return engine.password;
	}

	/**
	 * When no key is set, a machine key is tried. A failure there is ignored and leaves the key
	 * null; then nothing is pushed to NeoOuterLayerEndpoint and the empty string is returned.
	 */
	public String getRuntimeLicense() {
		if ((runtimeLicense == null) || (runtimeLicense.length() <= 0)) {
			int[] rv = new int[1];
			try {
				runtimeLicense = LicenseChecker.checkMachineKey(794, PDFDecryptor.class, rv);
			}  catch (Exception ex ) {
				// no machine license available
			}
			if (runtimeLicense != null) {
				NeoOuterLayerEndpoint.setRtk(runtimeLicense);
			} 
		}
		return (runtimeLicense != null) ? runtimeLicense : "";
	}

	public boolean isFIPSMode() {
		return engine.fipsMode;
	}

	/**
	 * Clears the single listener whatever argument is passed.
	 */
	public synchronized void removePDFDecryptorEventListener(PDFDecryptorEventListener listener) {
		eventListener = null;
	}

	public void reset() throws java.lang.ClassNotFoundException, ObnoRixException {
		try {
			if (!initialized) {
				checkLicense();
				initialized = true;
				NeoOuterLayerEndpoint.setRtk(runtimeLicense);
			}
			engine.resetState();
		} catch (OperationException ex) {
			throw new ObnoRixException(ex);
		}
	}

	public void setAbout(String about) {
		// Getter-only property.
	}

	public void setDecryptionCertificate(Certificate decryptionCert) throws ObnoRixException {
		try {
			CertificateSpec w = (decryptionCert != null) ? decryptionCert.getData() : null;
			// signingCert is cleared first, so passing null, or a Certificate with null data,
			// leaves the engine without a certificate. Otherwise a fresh CertificateSpec is filled
			// through clone from the given certificate's data.
			engine.signingCert = null;
			if (w != null) {
				engine.signingCert = new CertificateSpec();
				w.certificate.clone(engine.signingCert.certificate, true);
			}
		} catch (OperationException ex) {
			throw new ObnoRixException(ex);
		}
	}

	public void setFIPSMode(boolean fipsMode) throws ObnoRixException {
		try {
			engine.fipsMode = fipsMode;
		} catch (OperationException ex) {
			throw new ObnoRixException(ex);
		}
	}

	public void setInputBytes(byte[] inputBytes) throws ObnoRixException {
		try {
			PdfSignSession w = engine;
			byte[] v = (inputBytes != null) ? inputBytes.clone() : null;
			w.hashValue = ValueUtils.cloneBytes(v);
		} catch (OperationException ex) {
			throw new ObnoRixException(ex);
		}
	}

	public void setInputFile(String inputFile) throws ObnoRixException {
		try {
			engine.fieldName = inputFile;
		} catch (OperationException ex) {
			throw new ObnoRixException(ex);
		}
	}

	public void setInputStream(InputStream inputStream) throws ObnoRixException {
		try {
			engine.inputStream = inputStream;
		} catch (OperationException ex) {
			throw new ObnoRixException(ex);
		}
	}

	public void setOutputFile(String outputFile) throws ObnoRixException {
		try {
			engine.outputName = outputFile;
		} catch (OperationException ex) {
			throw new ObnoRixException(ex);
		}
	}

	public void setOutputStream(OutputStream outputStream) throws ObnoRixException {
		try {
			engine.outputStream = outputStream;
		} catch (OperationException ex) {
			throw new ObnoRixException(ex);
		}
	}

	public void setPassword(String password) throws ObnoRixException {
		try {
			engine.password = password;
		} catch (OperationException ex) {
			throw new ObnoRixException(ex);
		}
	}

	/**
	 * A non-empty key is stored and pushed, while null or empty leaves the current key. The value
	 * "-" clears it: it first passes the non-empty branch, then the second branch sets the field
	 * to null and pushes an empty key.
	 */
	public void setRuntimeLicense(String runtimeLicense) {
		if ((runtimeLicense != null) && (runtimeLicense.length() > 0)) {
			this.runtimeLicense = runtimeLicense;
			NeoOuterLayerEndpoint.setRtk(runtimeLicense);
		}
		if ("-".equals(runtimeLicense)) {
			this.runtimeLicense = null;

			NeoOuterLayerEndpoint.setRtk("");
		}
	}

	public PDFDecryptor() {
		this((Context)null, null);
	}
	public PDFDecryptor(Context ctx) {
		this(ctx, null);
	}
	public PDFDecryptor(String key) {
		this((Context)null, key);
	}
	/**
	 * Every other constructor delegates here.
	 */
	public PDFDecryptor(Context ctx, String key) {
		runtimeLicense = key;
		context = ctx;
		// The endpoint is connected and given the key before the engine exists.
		NeoOuterLayerEndpoint.connectToSupercore();
		NeoOuterLayerEndpoint.setRtk(runtimeLicense);
		try {
			// Failures to load the native library are swallowed, and construction continues.
			JNIExtractor.loadLib();
		} catch (java.lang.Exception ex) {
			// ignore all exceptions
		}
		try {
            lock = new Object();
			// Registers this object, as DocumentEvents and SupercoreListener, with the new engine.
			engine = new PdfDecryptor(this, lock);
			engine.initialize();
			
		// The input name, output name and password are initialized through the engine with empty
		// strings.
		engine.resetFieldName("");
		engine.resetOutputName("");
		engine.clearPassword("");
		} catch (OperationException ex) {
		}
	}

	/**
	 * On a thread without a Looper, it creates one and blocks in Looper.loop until OK quits it. In
	 * that case checkLicense does not return before the user dismisses the dialog.
	 */
	private void showEvaluationDialog(final String message) {
		final boolean needLooper = Looper.myLooper() == null;
		
		if (needLooper) {
			Looper.prepare();
		}
		
		// The Handler is created only after Looper.prepare, because it binds to the current
		// thread's Looper.
		final android.os.Handler handler = new android.os.Handler();	
		final android.app.AlertDialog.Builder builder = new  android.app.AlertDialog.Builder(context);
		
		android.content.DialogInterface.OnClickListener clickListener = new android.content.DialogInterface.OnClickListener() {
		           public void onClick(android.content.DialogInterface dialog, int which) {
		        	   if (needLooper) {
		        	   		Looper.myLooper().quit();
		               }
		           }
		       };
		       
		  builder.setMessage(message)
		        .setCancelable(false)
		        .setPositiveButton("OK", clickListener);
		  
		  if (needLooper) {
			  handler.post(new Runnable() {        		
		        	@Override
		        	public void run() {
		        		builder.show();
		        }
			  });
			  // Blocks here until the OK listener calls quit on this thread's Looper.
			  Looper.loop();
			  Log.d("SSL", "Out of looper!");
		  } else {
			  builder.show();
		  }
	}
}
