/*
 * Wraps an XmlDecryptJob engine behind a property-and-event API for decrypting XML documents. The
 * constructor builds the engine with this object as its callback listener, and most getters and
 * setters simply read or write engine fields, with byte arrays cloned on the way in. The
 * operations addKnownNamespace, config, decrypt, doAction and reset first run a one-time runtime
 * license check, which on failure may show a modal evaluation dialog when a Context was given. The
 * engine reports back through the fire methods, which forward each callback to the single
 * registered XMLDecryptorEventListener and route handler exceptions into error events and
 * engine.reportException.
 */
package obnorix;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.tom_roush.pdfbox.pdmodel.common.a_2;

import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;

import app.signing.ByteArrayUtils;
import app.signing.CertificateSpec;
import app.signing.CryptoMappings;
import app.signing.DecryptionListener;
import app.signing.KeyWrapAlgorithms;
import app.signing.LicenseChecker;
import app.signing.OperationException;
import app.signing.ExternalCryptoData;
import app.signing.StringPair;
import app.signing.SupercoreListener;
import app.signing.ValueUtils;
import app.signing.XmlDecryptJob;

public class XMLDecryptor implements Serializable, SupercoreListener, DecryptionListener {

	/**
	 * Encrypted data type codes; getEncryptedDataType maps engine values 0, 1 and 2 onto these, so
	 * they follow the engine's numbering.
	 */
	public static final int
		cxedtContent = 1,
		cxedtElement = 0,
		cxedtExternal = 2;
	
	public static final int
		cxetKeyTransport = 0,
		cxetKeyWrap = 1;
	
	/**
	 * Key transport codes; getKeyTransportMethod maps engine values 0 and 1 onto these and
	 * anything else to cxktRSA15.
	 */
	public static final int
		cxktRSA15 = 0,
		cxktRSAOAEP = 1;
	
	private transient String licenseCache = null;
	private XmlDecryptJob engine;
	private Context context;
	private String runtimeLicense;

	/**
	 * Builds an instance with no Context and no runtime license, so a failing license check
	 * rethrows instead of showing a dialog.
	 */
	public XMLDecryptor() {
	 this(null, null);
	}
	public XMLDecryptor(String runtimeLicense) {
		 this(null, runtimeLicense);
	}
	public XMLDecryptor(Context context) {
		this(context, null);
	}
	/**
	 * Asks LicenseChecker to validate runtimeLicense for this class. If that fails, a Context is
	 * available and the message contains neither marker code, the failure becomes an evaluation
	 * dialog and the instance is marked checked; otherwise the RuntimeException propagates to the
	 * calling operation.
	 */
	private void checkLicense() {
		try{
			LicenseChecker.checkRuntimeKey(786, XMLDecryptor.class, runtimeLicense);
		} catch (RuntimeException e) {
			Log.e("ObnoRix 2024", e.getMessage());
			if (context != null && !e.getMessage().contains("code: N") && !e.getMessage().contains("code: O"))
			{
				showEvaluationDialog("ObnoRix 2024 (XMLDecryptor component).\r\nThis application uses an evaluation version of the component. You may test it for a period of 30 days as specified in the Licensing Agreement.  Further use requires a license.  For more information, please visit www.vendor.example.");
				licenseChecked = true;
			}
			else
			{
				throw e;
			}
		} finally
		{
			// Dropping the Context on every path means the dialog can appear at most once per
			// instance, and this object no longer holds a reference to the Context.
			context = null;
		}	
		
	}
    
    /**
     * Shows a non-cancelable dialog with a single OK button. On a thread without a Looper it
     * creates one, posts the show call to it and runs Looper.loop(), which dispatches the posted
     * call on this thread and returns only when that looper quits.
     */
    private void showEvaluationDialog(String message) {
        boolean fromMainThread = true;
        // A missing Looper means a plain worker thread, and a dialog needs a Looper on the thread
        // that shows it.
        if (Looper.myLooper() == null) {
            Looper.prepare();
            fromMainThread = false;

        }
        final AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // Created after prepare so it binds to this thread's Looper; without one, new Handler()
        // throws.
        final Handler messager = new Handler();
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dialog, final int id) {
                // -1 is DialogInterface.BUTTON_POSITIVE, the OK button.
                if (id == -1) {
                    dialog.dismiss();
                }
            }
        };

        builder
        .setMessage(message)
        .setCancelable(false)
        .setPositiveButton("OK", listener);
        
        if (!fromMainThread) {
            messager.post(new Runnable() {
                @Override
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
	 * Stores the license and Context, registers the license with NeoOuterLayerEndpoint, then
	 * creates the engine with this object as listener and the shared lock. Exceptions from loading
	 * the native library and OperationExceptions from engine setup are caught and ignored.
	 */
	public XMLDecryptor(Context context, String pValue) {
		runtimeLicense = pValue;	
	 	this.context = context;
		NeoOuterLayerEndpoint.connectToSupercore(); 
		NeoOuterLayerEndpoint.setRtk(runtimeLicense);
	 	try {
			JNIExtractor.loadLib();
		}
		catch(Exception e) {			
		}
		try {
			lock = new Object();
			engine = new XmlDecryptJob(this, lock);
			// Empty strings put the password, input and output file names and XPath into a known
			// blank state before first use.
			engine.resetPassword("");
			engine.prepare();
			engine.resetInputFileName("");
			engine.resetOutputFileName("");
			engine.resetXPath("");
		} catch (OperationException e) {
		}
    }

	/**
	 * Only one listener is held; adding another replaces the previous one rather than adding to a
	 * list.
	 */
	public synchronized void addXMLDecryptorEventListener(XMLDecryptorEventListener eventListener) {
	 this.eventListener = eventListener;
	}

	/**
	 * Transient, so after Java deserialization no listener is attached and every fire method
	 * returns early until one is added again.
	 */
	private transient XMLDecryptorEventListener eventListener = null;
	private boolean licenseChecked = false;
	private Object lock;

	/**
	 * Like config, decrypt, doAction and reset, runs the license check only on the first such call
	 * per instance, then sends runtimeLicense to NeoOuterLayerEndpoint again. The prefix and uri
	 * pair is appended to the engine's known namespaces; duplicates are not filtered here.
	 */
	public void addKnownNamespace(String prefix, String uri) throws ObnoRixException {
	try {
	    if (!licenseChecked) {
	      checkLicense();
	      licenseChecked = true;
	      NeoOuterLayerEndpoint.setRtk(runtimeLicense);
	    }
	    engine.knownNamespaces.add(new StringPair(prefix, uri));
	  } catch (OperationException e) {
	    throw new ObnoRixException(e);
	  }
	}

	public String config(String configurationString) throws ObnoRixException {
	  try {
	    if (!licenseChecked) {
	      checkLicense();
	      licenseChecked = true;
	      NeoOuterLayerEndpoint.setRtk(runtimeLicense);
	    }
	    return engine.applyConfig(configurationString);
	  } catch (OperationException e) {
	    throw new ObnoRixException(e);
	  }
	}

	/**
	 * Runs decryption on the engine with whatever input, keys and output were set beforehand;
	 * engine failures surface as ObnoRixException wrapping the OperationException.
	 */
	public void decrypt() throws ObnoRixException {
	  try {
	    if (!licenseChecked) {
	      checkLicense();
	      licenseChecked = true;
	      NeoOuterLayerEndpoint.setRtk(runtimeLicense);
	    }
	    
	    engine.decryptDocument();
	  } catch (OperationException e) {
	    throw new ObnoRixException(e);
	  }
	}

	@SuppressWarnings({ "unused" })
	public void dispose() throws ObnoRixException {
	  try {
	    if (engine == null)
	      return;
	    

	  } catch (OperationException e) {
	    throw new ObnoRixException(e);
	  }
	}

	public String doAction(String actionID, String parameters) throws ObnoRixException {
	  try {
	    if (!licenseChecked) {
	      checkLicense();
	      licenseChecked = true;
	      NeoOuterLayerEndpoint.setRtk(runtimeLicense);
	    }
	    return engine.runAction(actionID, parameters);
	  } catch (OperationException e) {
	    throw new ObnoRixException(e);
	  }
	}

	/**
	 * Calls dispose when the object is collected; super.finalize runs in the finally block even if
	 * dispose throws.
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

	public byte[] getDecryptionKey() {
	    return engine.decryptionKey;
	}

	public String getEncoding() {
	    return engine.encoding;
	}

	/**
	 * Translates the engine's numeric type into the public constants; any unknown value falls back
	 * to 0, so an engine value of 5 is reported as cxedtElement.
	 */
	public int getEncryptedDataType() {
	    int r = 0;
	    switch (engine.encryptedDataType) {
	      case 0:
	        r = cxedtElement;
	        break;
	      case 1:
	        r = cxedtContent;
	        break;
	      case 2:
	        r = cxedtExternal;
	        break;
	      default:
	        r = 0;
	      }
	    return r;
	}

	public String getEncryptionMethod() {
	    return CryptoMappings.encryptionMethodName(engine.encryptionMethod);
	}

	/**
	 * Returns a new wrapper around the engine's data on each call, or null when none is set.
	 */
	public ExternalCrypto getExternalCrypto() {
	    ExternalCryptoData arg = engine.externalCrypto;
	    return arg == null ? null : new ExternalCrypto(arg);
	}

	public byte[] getExternalData() {
	    return engine.externalData;
	}

	public boolean isEncryptKey() {
	    return engine.encryptKey;
	}

	public boolean isFIPSMode() {
	    return engine.fipsMode;
	}

	public byte[] getInputBytes() {
	    return engine.inputBytes;
	}

	public String getInputFile() {
	    return engine.inputFile;
	}

	public InputStream getInputStream() {
	    return engine.inputStream;
	}

	public Certificate getKeyDecryptionCertificate() {
	    CertificateSpec arg = engine.keyDecryptionCertificate;
	    return arg == null ? null : new Certificate(arg);
	}

	public byte[] getKeyDecryptionKey() {
	    return engine.keyDecryptionKey;
	}

	/**
	 * Case labels use this class's own constants, so engine values 0 and 1 pass through unchanged
	 * and any other value becomes cxetKeyTransport.
	 */
	public int getKeyEncryptionType() {
	    int r = 0;
	    switch (engine.keyEncryptionType) {
	      case cxetKeyTransport:
	        r = XMLDecryptor.cxetKeyTransport;
	        break;
	      case cxetKeyWrap:
	        r = XMLDecryptor.cxetKeyWrap;
	        break;
	      default:
	        r = 0;
	      }
	    return r;
	}

	/**
	 * Builds a new list object over the engine's key info on every call.
	 */
	public XMLKeyInfoItemList getKeyInfo() {
	    return new XMLKeyInfoItemList(engine.keyInfo, true);
	}

	public CertificateList getKeyInfoCertificates() {
	    return new CertificateList(engine.keyInfoCertificates, true);
	}

	public int getKeyTransportMethod() {
	    int r = 0;
	    switch (engine.keyTransportMethod) {
	      case 0:
	        r = XMLDecryptor.cxktRSA15;
	        break;
	      case 1:
	        r = XMLDecryptor.cxktRSAOAEP;
	        break;
	      default:
	        r = 0;
	      }
	    return r;
	}

	/**
	 * The engine stores the method as an int; it is narrowed to short for the name lookup.
	 */
	public String getKeyWrapMethod() {
	    return KeyWrapAlgorithms.toName((short) engine.keyWrapMethod);
	}

	public String getOutputFile() {
	    return engine.outputFile;
	}

	public byte[] getOutputBytes() {
	    return engine.outputBytes;
	}

	public OutputStream getOutputStream() {
	    return engine.outputStream;
	}

	/**
	 * Returns the stored license when non-empty. Otherwise asks LicenseChecker for a machine key,
	 * ignores any exception, caches and publishes a non-null result, and returns an empty string
	 * rather than null.
	 */
	public String getRuntimeLicense() {
		if (runtimeLicense != null && runtimeLicense.length() > 0) {
			return runtimeLicense;
		} else {
			try{
				runtimeLicense = LicenseChecker.checkMachineKey(786, XMLDecryptor.class, new int[1]);
			} catch(Exception e) {}
			if (runtimeLicense != null) {
				NeoOuterLayerEndpoint.setRtk(runtimeLicense);
			}
			return runtimeLicense == null ? "" : runtimeLicense;
		}
	}

	public String getXMLElement() {
	    return engine.xmlElement;
	}

	/**
	 * Clears the engine's state after the same one-time license check; a failed check propagates
	 * before anything is cleared.
	 */
	public void reset() throws ClassNotFoundException, ObnoRixException {
	  try {
	    if (!licenseChecked) {
	      checkLicense();
	      licenseChecked = true;
	      NeoOuterLayerEndpoint.setRtk(runtimeLicense);
	    }
	    engine.clearState();
	  } catch (OperationException e) {
	    throw new ObnoRixException(e);
	  }
	}

	/**
	 * The argument is ignored: the single listener is cleared whichever listener is passed.
	 */
	public synchronized void removeXMLDecryptorEventListener(XMLDecryptorEventListener eventListener) {
	 this.eventListener = null;
	}

	/**
	 * The about text comes from AboutPropertyEditor, so values written here are discarded.
	 */
	public void setAbout(String value) {
	}

	/**
	 * The array is cloned before normalizing, so later changes to the caller's array do not reach
	 * the engine; null stays null through the clone step.
	 */
	public void setDecryptionKey(byte[] value) throws ObnoRixException {
	  try {
	    byte[] copy = value != null ? value.clone() : null;
	    engine.decryptionKey = ByteArrayUtils.normalize(copy);
	  } catch (OperationException e) {
	    throw new ObnoRixException(e);
	  }
	}

	public void setEncoding(String value) throws ObnoRixException {
	  try {
	    engine.encoding = value;
	  } catch (OperationException e) {
	    throw new ObnoRixException(e);
	  }
	}

	public void setExternalData(byte[] value) throws ObnoRixException {
	  try {
	    byte[] copy = value != null ? value.clone() : null;
	    engine.externalData = ByteArrayUtils.normalize(copy);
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
	    byte[] copy = value != null ? value.clone() : null;
	    engine.inputBytes = ValueUtils.normalizeBytes(copy);
	  } catch (OperationException e) {
	    throw new ObnoRixException(e);
	  }
	}

	public void setInputFile(String value) throws ObnoRixException {
	  try {
	    engine.inputFile = value;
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

	/**
	 * Only replaces the engine's certificate when a different object is passed; null clears it.
	 */
	public void setKeyDecryptionCertificate(Certificate value) throws ObnoRixException {
	  try {
	    CertificateSpec data = value == null ? null : value.getData();
	    if (data != engine.keyDecryptionCertificate) {
	      engine.keyDecryptionCertificate = null;
	      if (data != null) {
	        // the engine keeps its own copy, including the private key
	        CertificateSpec copy = engine.keyDecryptionCertificate = new CertificateSpec();
	        data.certificate.clone(copy.certificate, true);
	      }
	    }
	  } catch (OperationException e) {
	    throw new ObnoRixException(e);
	  }
	}

	public void setKeyDecryptionKey(byte[] value) throws ObnoRixException {
	  try {
	    byte[] copy = value != null ? value.clone() : null;
	    engine.keyDecryptionKey = ByteArrayUtils.normalize(copy);
	  } catch (OperationException e) {
	    throw new ObnoRixException(e);
	  }
	}

	public void setOutputFile(String value) throws ObnoRixException {
	  try {
	    engine.outputFile = value;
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

	/**
	 * An empty string changes nothing. A non-empty value is stored and published; the value "-"
	 * first passes that branch and is then cleared to null, with an empty string sent to
	 * NeoOuterLayerEndpoint. A null value reaches value.equals and throws NullPointerException.
	 */
	public void setRuntimeLicense(String value) {
		if (value != null && value.length() > 0) {
			runtimeLicense = value;
			NeoOuterLayerEndpoint.setRtk(runtimeLicense);
		}
		if (value.equals("-")) {
			runtimeLicense = null;
			NeoOuterLayerEndpoint.setRtk("");
		}
	}

	public void setXMLElement(String value) throws ObnoRixException {
	  try {
	    engine.xmlElement = value;
	  } catch (OperationException e) {
	    throw new ObnoRixException(e);
	  }
	}

	public boolean isUseGCM() {
	    return engine.useGCM;
	}

	/**
	 * Called by the engine when it needs decryption details. cancel is a one-element in/out array:
	 * its value seeds the event, and whatever the handler leaves in cancelDecryption is written
	 * back.
	 */
	@Override
	public void fireDecryptionInfoNeeded(boolean[] cancel) {
	  if (eventListener == null)
	    return;
	  
	  XMLDecryptorDecryptionInfoNeededEvent e = new XMLDecryptorDecryptionInfoNeededEvent(this);
	  e.cancelDecryption = cancel[0];
	  try {
	    eventListener.decryptionInfoNeeded(e);
	  } catch (Throwable t) {
	    // A throwing handler is turned into an OperationException, reported both as an error event
	    // to the same listener and to the engine. If error() itself throws, that exception escapes
	    // and cancel[0] is not updated.
	    OperationException exc = new OperationException(t, a_2.a(t, new StringBuilder("An unhandled error occurred in the DecryptionInfoNeeded event handler: ")));
	    XMLDecryptorErrorEvent errEvent = new XMLDecryptorErrorEvent(this);
	    errEvent.errorCode = exc.code;
	    errEvent.description = exc.getMessage();
	    eventListener.error(errEvent);
	    engine.reportException(exc);
	  }
	  cancel[0] = e.cancelDecryption;
	}

	/**
	 * A failing error handler is passed only to engine.reportException; raising it through error()
	 * again would call back into the handler that just failed.
	 */
	public void fireError(int errorCode, String description) {
	  if (eventListener == null)
	    return;
	  
	  XMLDecryptorErrorEvent e = new XMLDecryptorErrorEvent(this);
	  e.errorCode = errorCode;
	  e.description = description;
	  try {
	    eventListener.error(e);
	  } catch (Throwable t) {
	    OperationException exc = new OperationException(t, a_2.a(t, new StringBuilder("An unhandled error occurred in the Error event handler: ")));
	    engine.reportException(exc);
	  }
	}

	/**
	 * data is a one-element in/out array: data[0] goes into the event, and the handler's value in
	 * e.data is written back after the call, including after a handler exception.
	 */
	public void fireExternalDecrypt(String operationId, String algorithm, String pars, String encryptedData, String[] data) {
	  if (eventListener == null)
	    return;
	  
	  XMLDecryptorExternalDecryptEvent e = new XMLDecryptorExternalDecryptEvent(this);
	  e.operationId = operationId;
	  e.algorithm = algorithm;
	  e.pars = pars;
	  e.encryptedData = encryptedData;
	  e.data = data[0];
	  try {
	    eventListener.externalDecrypt(e);
	  } catch (Throwable t) {
	    OperationException exc = new OperationException(t, a_2.a(t, new StringBuilder("An unhandled error occurred in the ExternalDecrypt event handler: ")));
	    XMLDecryptorErrorEvent errEvent = new XMLDecryptorErrorEvent(this);
	    errEvent.errorCode = exc.code;
	    errEvent.description = exc.getMessage();
	    eventListener.error(errEvent);
	    engine.reportException(exc);
	  }
	  data[0] = e.data;
	}

	public void fireNotification(String eventID, String eventParam) {
	  if (eventListener == null)
	    return;
	  
	  XMLDecryptorNotificationEvent e = new XMLDecryptorNotificationEvent(this);
	  e.eventID = eventID;
	  e.eventParam = eventParam;
	  try {
	    eventListener.notification(e);
	  } catch (Throwable t) {
	    OperationException exc = new OperationException(t, a_2.a(t, new StringBuilder("An unhandled error occurred in the Notification event handler: ")));
	    XMLDecryptorErrorEvent errEvent = new XMLDecryptorErrorEvent(this);
	    errEvent.errorCode = exc.code;
	    errEvent.description = exc.getMessage();
	    eventListener.error(errEvent);
	    engine.reportException(exc);
	  }
	}

	@Override
	public void fireSaveExternalData(byte[] data) {
	  if (eventListener == null)
	    return;
	  
	  XMLDecryptorSaveExternalDataEvent e = new XMLDecryptorSaveExternalDataEvent(this);
	  e.externalData = data;
	  try {
	    eventListener.saveExternalData(e);
	  } catch (Throwable t) {
	    OperationException exc = new OperationException(t, a_2.a(t, new StringBuilder("An unhandled error occurred in the SaveExternalData event handler: ")));
	    XMLDecryptorErrorEvent errEvent = new XMLDecryptorErrorEvent(this);
	    errEvent.errorCode = exc.code;
	    errEvent.description = exc.getMessage();
	    eventListener.error(errEvent);
	    engine.reportException(exc);
	  }
	}

	/**
	 * Forwards the operation id, identifier and object to the listener unchanged; handler
	 * exceptions are reported as in the other fire methods.
	 */
	@Override
	public void fireSupercoreIntercept(int opId, String id, Object obj) {
	  if (eventListener == null)
	    return;

	  XMLDecryptorSupercoreInterceptEvent e = new XMLDecryptorSupercoreInterceptEvent(this);
	  e.opId = opId;
	  e.id = id;
	  e.obj = obj;
	  try {
	    eventListener.supercoreIntercept(e);
	  } catch (Throwable t) {
	    OperationException exc = new OperationException(t, a_2.a(t, new StringBuilder("An unhandled error occurred in the SupercoreIntercept event handler: ")));
	    XMLDecryptorErrorEvent errEvent = new XMLDecryptorErrorEvent(this);
	    errEvent.errorCode = exc.code;
	    errEvent.description = exc.getMessage();
	    eventListener.error(errEvent);
	    engine.reportException(exc);
	  }
	}
	
}
