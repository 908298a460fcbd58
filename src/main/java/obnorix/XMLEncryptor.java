/*
 * Wraps an XmlEncryptor engine for Android callers. The constructors load the native library and
 * give the engine its defaults, and the property getters and setters read and write engine fields
 * directly. config, doAction, encrypt, reset and addKnownNamespace first run a one-time
 * runtime-key check and then hand the work to the engine. The engine calls back through the
 * SupercoreListener and FormatEventListener methods, which build event objects for the single
 * registered XMLEncryptorEventListener. A handler that throws is reported to engine.handleError,
 * and, except in fireError, to the listener's error method before that; engine OperationExceptions
 * reach callers as ObnoRixException.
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

import app.signing.CertificateSpec;
import app.signing.CryptoMappings;
import app.signing.ByteArrayUtils;
import app.signing.FormatEventListener;
import app.signing.LicenseChecker;
import app.signing.OperationException;
import app.signing.StringPair;
import app.signing.SupercoreListener;
import app.signing.ValueUtils;
import app.signing.XmlEncryptor;
import app.signing.XmlSignatureUtils;

public class XMLEncryptor implements Serializable, SupercoreListener, FormatEventListener {
/**
 * Public codes for key transport, key encryption type and encrypted data type; each equals the
 * short code the engine stores, so the getters below translate by direct match.
 */
public static final int cxktRSA15 = 0;
public static final int cxktRSAOAEP = 1;
public static final int cxetKeyTransport = 0;
public static final int cxetKeyWrap = 1;
public static final int cxedtElement = 0;
public static final int cxedtContent = 1;
public static final int cxedtExternal = 2;
private transient String runtimeChecked = null;
/**
 * Holds all encryption state; nearly every accessor reads or writes one of its fields.
 */
private XmlEncryptor engine = null;
/**
 * Created in the constructor and handed to the engine; this class does not lock on it itself.
 */
private Object lock = null;
/**
 * Single listener slot; transient, so a deserialized instance fires no events until a listener is
 * added again.
 */
private transient XMLEncryptorEventListener eventListener = null;
/**
 * Set once the runtime-key check has passed or the evaluation dialog has been shown; guards the
 * check in the action methods.
 */
private boolean licenseChecked = false;

    private String runtimeLicense;
    /**
     * Only needed for the evaluation dialog; checkLicense clears it after its first run.
     */
    private Context context;

/**
 * Validates the runtime key. On a RuntimeException it either shows the evaluation dialog and
 * returns, or rethrows: it rethrows when no context is held or when the message contains either of
 * the two codes tested. Because the finally block clears context, a retry after a rethrow always
 * takes the rethrow branch.
 */
private void checkLicense() {
        try {
            LicenseChecker.checkRuntimeKey(785, XMLEncryptor.class, runtimeLicense);
        } catch (RuntimeException ex) {

            // with a context available, show an evaluation warning instead of failing
            Log.e("ObnoRix 2024", ex.getMessage());
            if ((this.context != null) && (!ex.getMessage().contains("code: N")) && (!ex.getMessage().contains("code: O"))) {
                showEvaluationDialog("ObnoRix 2024 (XMLEncryptor component).\r\nThis application uses an evaluation version of the component. You may test it for a period of 30 days as specified in the Licensing Agreement.  Further use requires a license.  For more information, please visit www.vendor.example.");
                licenseChecked = true;
                return;
            } else {
                throw ex;
            }
        } finally {
            // Drops the Context reference whatever the outcome, so this object does not keep the
            // Context reachable after the first check.
            context = null;
        }
    }

/**
 * Appends a prefix/URI pair to the engine's known namespaces after the one-time key check.
 */
public void  addKnownNamespace(String prefix, String uri) throws ObnoRixException {
 try {
// First-call guard shared by the action methods: check the key, record that it passed, then push
// the current runtimeLicense to NeoOuterLayerEndpoint. If checkLicense throws, licenseChecked
// stays false and the next call checks again.
if (!licenseChecked) {
checkLicense();
licenseChecked = true;
NeoOuterLayerEndpoint.setRtk(this.runtimeLicense);

}
engine.knownNamespaces.add(new StringPair(prefix,uri));
return;
 } catch (OperationException ex) {
throw new ObnoRixException(ex);
 }
}

/**
 * Sends an engine error to the listener. A throwing error handler is not reported back to the
 * listener; the wrapped exception goes straight to engine.handleError.
 */
public void  fireError(int errorCode, String description) {
if (eventListener != null) {
XMLEncryptorErrorEvent event = new XMLEncryptorErrorEvent(this);
event.errorCode = errorCode;
event.description = description;


try {
eventListener.error(event);
} catch (Throwable t) {
    OperationException ex = new OperationException(t, "An unhandled error occurred in the Error event handler: " + t.getMessage());
engine.handleError(ex);
}

}
}

/**
 * The whitespace arrays are in/out parameters read and written at element 0. The handler may
 * change the event's fields, and these are copied back after it runs. For example, if the handler
 * sets a start-tag whitespace of a newline plus two spaces to an empty string, the engine gets an
 * empty string. With no listener the arrays are left untouched.
 */
@Override
public void  fireFormatElement(final String[] startTagWhitespace, final String[] endTagWhitespace, int level, String path, boolean hasChildElements) {
if (eventListener != null) {
XMLEncryptorFormatElementEvent event = new XMLEncryptorFormatElementEvent(this);
event.startTagWhitespace = startTagWhitespace[0];
event.endTagWhitespace = endTagWhitespace[0];
event.level = level;
event.path = path;
event.hasChildElements = hasChildElements;


try {
eventListener.formatElement(event);
} catch (Throwable t) {
    OperationException ex = new OperationException(t, "An unhandled error occurred in the FormatElement event handler: " + t.getMessage());
// Reports the handler failure to the listener's error method first, then to the engine.
XMLEncryptorErrorEvent errorEvent = new XMLEncryptorErrorEvent(this);
errorEvent.errorCode = ex.code;
errorEvent.description = ex.getMessage();
eventListener.error(errorEvent);
engine.handleError(ex);
}
// Runs after the try, so if the handler threw partway, whatever it had already set is still copied
// back.
startTagWhitespace[0] = event.startTagWhitespace;
endTagWhitespace[0] = event.endTagWhitespace;

}
}

/**
 * Same in/out pattern with text[0]: the handler may rewrite the text, and the result is stored
 * back into the caller's array.
 */
@Override
public void  fireFormatText(final String[] text, int textType, int level, String path) {
if (eventListener != null) {
XMLEncryptorFormatTextEvent event = new XMLEncryptorFormatTextEvent(this);
event.text = text[0];
event.textType = textType;
event.level = level;
event.path = path;


try {
eventListener.formatText(event);
} catch (Throwable t) {
    OperationException ex = new OperationException(t, "An unhandled error occurred in the FormatText event handler: " + t.getMessage());
XMLEncryptorErrorEvent errorEvent = new XMLEncryptorErrorEvent(this);
errorEvent.errorCode = ex.code;
errorEvent.description = ex.getMessage();
eventListener.error(errorEvent);
engine.handleError(ex);
}
text[0] = event.text;

}
}

/**
 * Delivers an engine notification as an ID/parameter pair; nothing is copied back from the event.
 */
public void  fireNotification(String eventID, String eventParam) {
if (eventListener != null) {
XMLEncryptorNotificationEvent event = new XMLEncryptorNotificationEvent(this);
event.eventID = eventID;
event.eventParam = eventParam;


try {
eventListener.notification(event);
} catch (Throwable t) {
    OperationException ex = new OperationException(t, "An unhandled error occurred in the Notification event handler: " + t.getMessage());
XMLEncryptorErrorEvent errorEvent = new XMLEncryptorErrorEvent(this);
errorEvent.errorCode = ex.code;
errorEvent.description = ex.getMessage();
eventListener.error(errorEvent);
engine.handleError(ex);
}

}
}

/**
 * Passes the engine's opId, id and obj through unchanged; nothing is copied back from the event
 * afterwards.
 */
@Override
public  void  fireSupercoreIntercept(int opId, String id, Object obj) {
if (eventListener != null) {
XMLEncryptorSupercoreInterceptEvent event = new XMLEncryptorSupercoreInterceptEvent(this);
event.opId = opId;
event.id = id;
event.obj = obj;


try {
eventListener.supercoreIntercept(event);
} catch (Throwable t) {
    OperationException ex = new OperationException(t, "An unhandled error occurred in the SupercoreIntercept event handler: " + t.getMessage());
XMLEncryptorErrorEvent errorEvent = new XMLEncryptorErrorEvent(this);
errorEvent.errorCode = ex.code;
errorEvent.description = ex.getMessage();
eventListener.error(errorEvent);
engine.handleError(ex);
}

}
}

/**
 * Returns engine.password, the same field setEncoding writes.
 */
public String  getEncoding() {
return engine.password;
}

/**
 * Maps the engine's short code to the public constants: 0, 1 and 2 give element, content and
 * external; any other value, for example 7, falls through to cxedtElement.
 */
public  int  getEncryptedDataType() {
short result = engine.encryptedDataType;

switch (result) {
case 0: return XMLEncryptor.cxedtElement;
case 1: return XMLEncryptor.cxedtContent;
case 2: return XMLEncryptor.cxedtExternal;

}

result = engine.encryptedDataType;

switch (result) {
case 0: return XMLEncryptor.cxedtElement;
case 1: return XMLEncryptor.cxedtContent;
case 2: return XMLEncryptor.cxedtExternal;

}

return XMLEncryptor.cxedtElement;

}

/**
 * Returns the engine's array itself, not a copy, so changes to it reach the engine; the setter, by
 * contrast, copies its argument.
 */
public byte [] getEncryptionKey() {
return engine.keyBytes;
}

/**
 * The engine stores an algorithm ID; CryptoMappings turns it into a name here, and
 * setEncryptionMethod converts the other way.
 */
public String  getEncryptionMethod() {
return CryptoMappings.symmetricAlgorithmNameFromId(engine.encryptionAlgorithm);
}

public byte [] getExternalData() {
return engine.plainData;
}

public byte [] getInputBytes() {
return engine.inputBytes;
}

public String  getInputFile() {
return engine.inputFileName;
}

public InputStream  getInputStream() {
return engine.inputStream;
}

/**
 * Builds a new Certificate around the held spec on each call, so two calls give distinct wrappers
 * over the same spec; null when none is set.
 */
public Certificate  getKeyEncryptionCertificate() {
if (engine.keyCertificateHolder != null) {
return new Certificate(engine.keyCertificateHolder);
}
else {
return null;
}
}

public byte [] getKeyEncryptionKey() {
return engine.keyEncryptionKeyBytes;
}

/**
 * 0 maps to key transport and 1 to key wrap; any other code falls back to key transport.
 */
public int  getKeyEncryptionType() {
short result = engine.keyEncryptionType;

switch (result) {
case 0: return XMLEncryptor.cxetKeyTransport;
case 1: return XMLEncryptor.cxetKeyWrap;

}

result = engine.keyEncryptionType;

switch (result) {
case 0: return XMLEncryptor.cxetKeyTransport;
case 1: return XMLEncryptor.cxetKeyWrap;

}

return XMLEncryptor.cxetKeyTransport;

}

/**
 * 0 maps to cxktRSA15 and 1 to cxktRSAOAEP; any other code falls back to cxktRSA15.
 */
public int  getKeyTransportMethod() {
short result = engine.keyTransportMethod;

switch (result) {
case 0: return XMLEncryptor.cxktRSA15;
case 1: return XMLEncryptor.cxktRSAOAEP;

}

result = engine.keyTransportMethod;

switch (result) {
case 0: return XMLEncryptor.cxktRSA15;
case 1: return XMLEncryptor.cxktRSAOAEP;

}

return XMLEncryptor.cxktRSA15;

}

/**
 * The stored method is narrowed to short and named by XmlSignatureUtils, while setKeyWrapMethod
 * hands a name to the engine.
 */
public String  getKeyWrapMethod() {
return XmlSignatureUtils.getTransformName((short) engine.keyWrapMethod);
}

public byte [] getOutputBytes() {
return engine.outputBytes;
}

public String  getOutputFile() {
return engine.outputFileName;
}

public OutputStream  getOutputStream() {
return engine.outputStream;
}

public String  getXMLNode() {
return engine.elementPath;
}

public boolean  isEncryptKey() {
return engine.useKeyEncryption;
}

public boolean  isFIPSMode() {
return engine.fipsMode;
}

public boolean  isUseGCM() {
return engine.useGcm;
}

/**
 * Runs the key check, then resets the engine; the listener and license state held in this object
 * are left as they are.
 */
public void  reset() throws ClassNotFoundException, ObnoRixException {
 try {
if (!licenseChecked) {
checkLicense();
licenseChecked = true;
NeoOuterLayerEndpoint.setRtk(this.runtimeLicense);

}
engine.reset();
return;
 } catch (OperationException ex) {
throw new ObnoRixException(ex);
 }
}

public void  setEncoding(String value) throws ObnoRixException {
 try {
engine.password = value;
return;
 } catch (OperationException ex) {
throw new ObnoRixException(ex);
 }
}

public void  setEncryptKey(boolean value) throws ObnoRixException {
 try {
engine.useKeyEncryption = value;
return;
 } catch (OperationException ex) {
throw new ObnoRixException(ex);
 }
}

/**
 * Clones the caller's array before storing it, so later edits to the caller's array don't change
 * the engine's key; every byte-array setter in this class does the same.
 */
public void  setEncryptionKey(byte [] value) throws ObnoRixException {
 try {
engine.keyBytes = ByteArrayUtils.copyBytes((value != null) ? value.clone() : null);
return;
 } catch (OperationException ex) {
throw new ObnoRixException(ex);
 }
}

public void  setEncryptionMethod(String value) throws ObnoRixException {
 try {
engine.encryptionAlgorithm = CryptoMappings.symmetricAlgorithmIdFromName(value);
return;
 } catch (OperationException ex) {
throw new ObnoRixException(ex);
 }
}

public void  setExternalData(byte [] value) throws ObnoRixException {
 try {
engine.plainData = ByteArrayUtils.copyBytes((value != null) ? value.clone() : null);
return;
 } catch (OperationException ex) {
throw new ObnoRixException(ex);
 }
}

public void  setFIPSMode(boolean value) throws ObnoRixException {
 try {
engine.fipsMode = value;
return;
 } catch (OperationException ex) {
throw new ObnoRixException(ex);
 }
}

public void  setInputBytes(byte [] value) throws ObnoRixException {
 try {
engine.inputBytes = ValueUtils.cloneBytes((value != null) ? value.clone() : null);
return;
 } catch (OperationException ex) {
throw new ObnoRixException(ex);
 }
}

public void  setInputFile(String value) throws ObnoRixException {
 try {
engine.inputFileName = value;
return;
 } catch (OperationException ex) {
throw new ObnoRixException(ex);
 }
}

public void  setInputStream(InputStream value) throws ObnoRixException {
 try {
engine.inputStream = value;
return;
 } catch (OperationException ex) {
throw new ObnoRixException(ex);
 }
}

/**
 * Compares by identity with the held spec. Passing the same spec again does nothing, and passing
 * null clears the holder. Any other spec is copied through handle.clone into a new CertificateSpec
 * that the engine holds.
 */
public void  setKeyEncryptionCertificate(Certificate value) throws ObnoRixException {
 try {
CertificateSpec spec = (value != null) ? value.getData() : null;
if (spec != engine.keyCertificateHolder) {
engine.keyCertificateHolder = null;
if (spec != null) {
// keep a private copy of the certificate
CertificateSpec copy = engine.keyCertificateHolder = new CertificateSpec();
spec.handle.clone(copy.handle, true);
}
}
return;
 } catch (OperationException ex) {
throw new ObnoRixException(ex);
 }
}

public void  setKeyEncryptionKey(byte [] value) throws ObnoRixException {
 try {
engine.keyEncryptionKeyBytes = ByteArrayUtils.copyBytes((value != null) ? value.clone() : null);
return;
 } catch (OperationException ex) {
throw new ObnoRixException(ex);
 }
}

public void  setOutputFile(String value) throws ObnoRixException {
 try {
engine.outputFileName = value;
return;
 } catch (OperationException ex) {
throw new ObnoRixException(ex);
 }
}

public void  setOutputStream(OutputStream value) throws ObnoRixException {
 try {
engine.outputStream = value;
return;
 } catch (OperationException ex) {
throw new ObnoRixException(ex);
 }
}

public void  setUseGCM(boolean value) throws ObnoRixException {
 try {
engine.useGcm = value;
return;
 } catch (OperationException ex) {
throw new ObnoRixException(ex);
 }
}

public void  setXMLNode(String value) throws ObnoRixException {
 try {
engine.elementPath = value;
return;
 } catch (OperationException ex) {
throw new ObnoRixException(ex);
 }
}

    /**
     * Creates an instance with no runtime license; the context is kept only for the evaluation
     * dialog that checkLicense may show.
     */
    public XMLEncryptor(Context context) {
        this(context, null);
    }
    /**
     * Shows a non-cancelable dialog with one OK button. On a thread without a Looper it prepares
     * one, posts the show through a Handler bound to it and enters Looper.loop, which blocks the
     * calling thread while it runs. On a thread that already has a Looper, the dialog is shown
     * directly.
     */
    private void showEvaluationDialog(final String message) {

        boolean threadHadOwnLooper = false;
        if (Looper.myLooper() == null) {
            threadHadOwnLooper = true;
        }
        // Prepare must come before the Handler below: a no-argument Handler needs a Looper on the
        // current thread and fails without one.
        if (threadHadOwnLooper) {
            Looper.prepare();
        }
        AlertDialog.Builder adb = new AlertDialog.Builder(this.context);

        Handler h = new Handler(); // Handler bound to the current thread's looper
        final DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // OK does nothing beyond the dialog's own dismissal on a button click.
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        //Yes button clicked
                        break;
                }
            }
        };

        adb.setMessage(message).setCancelable(false).setPositiveButton("OK", dialogClickListener);

        if (threadHadOwnLooper) {
            h.post(new Runnable() {
                @Override
                public void run() {
                    adb.show();
                }
            });
            Looper.loop();
            Log.d("SSL", "Out of looper!");
        } else {
            adb.show();
        }
    }

    public XMLEncryptor(String runtimeLicense) {
        this(null, runtimeLicense);
    }
    /**
     * Stores the license and context, connects NeoOuterLayerEndpoint and hands it the license, and
     * loads the native library, ignoring any failure. It then builds the engine with this object
     * as its callback target and applies the defaults. Any OperationException during engine setup
     * is swallowed; if it comes from the XmlEncryptor constructor, engine stays null, which
     * dispose checks for.
     */
    public XMLEncryptor(Context context, String runtimeLicense) {
        this.runtimeLicense = runtimeLicense;
        this.context = context;

        NeoOuterLayerEndpoint.connectToSupercore();


        NeoOuterLayerEndpoint.setRtk(this.runtimeLicense);

        try {
            JNIExtractor.loadLib();
        } catch (Exception ex) {
            // ignored
        }
        try {
            lock = new Object();
engine = new XmlEncryptor(this, lock);
// Defaults: empty password, element data type, AES256, cleared file names and element path, key
// transport with cxktRSA15, and Camellia256 for key wrapping.
engine.clearPassword("");
engine.setEncryptedDataType(0);
engine.setEncryptionAlgorithm("AES256");
engine.disableKeyEncryption(false);
engine.initialize();
engine.clearInputFileName("");
engine.setKeyEncryptionType(0);
engine.setKeyTransportMethod(0);
engine.setKeyWrapMethod("Camellia256");
engine.clearOutputFileName("");
engine.disableGcm(false);
engine.clearElementPath("");

        } catch (OperationException ex) {
            // ignored
        }
    }

/**
 * Holds one listener only; adding another replaces the first.
 */
public synchronized void  addXMLEncryptorEventListener(XMLEncryptorEventListener obj) {
    eventListener = obj;
}

/**
 * Runs the key check, then returns the engine's answer to the configuration string.
 */
public  String  config(String configurationString) throws ObnoRixException {
 try {
if (!licenseChecked) {
checkLicense();
licenseChecked = true;
NeoOuterLayerEndpoint.setRtk(this.runtimeLicense);

}
return engine.config(configurationString);
 } catch (OperationException ex) {
throw new ObnoRixException(ex);
 }
}

/**
 * Skips the key check; guarded for an engine that was never created.
 */
public void  dispose() throws ObnoRixException {
 try {
if (engine != null) engine.dispose();
return;
 } catch (OperationException ex) {
throw new ObnoRixException(ex);
 }
}

public  String  doAction(String actionID, String actionParams) throws ObnoRixException {
 try {
if (!licenseChecked) {
checkLicense();
licenseChecked = true;
NeoOuterLayerEndpoint.setRtk(this.runtimeLicense);

}
return engine.doAction(actionID, actionParams);
 } catch (OperationException ex) {
throw new ObnoRixException(ex);
 }
}

/**
 * Runs the key check, then encrypts with the inputs, keys and options already set on the engine.
 */
public  void  encrypt() throws ObnoRixException {
 try {
if (!licenseChecked) {
checkLicense();
licenseChecked = true;
NeoOuterLayerEndpoint.setRtk(this.runtimeLicense);

}
engine.encrypt();
return;
 } catch (OperationException ex) {
throw new ObnoRixException(ex);
 }
}

/**
 * Disposes the engine when the object is collected; super.finalize runs even if dispose throws.
 */
@Override
public void  finalize () throws Throwable {
try {
dispose();
} finally {
super.finalize();
}
}

public String  getAbout() {
return AboutPropertyEditor.getAboutText();
}

/**
 * Returns the stored license if it is non-empty. Otherwise it asks LicenseChecker for a machine
 * key, ignoring failures, and stores and pushes any result. It returns an empty string when there
 * is none.
 */
public  String  getRuntimeLicense() {
if (this.runtimeLicense != null && this.runtimeLicense.length() > 0)
return this.runtimeLicense;
try {
this.runtimeLicense = LicenseChecker.checkMachineKey(785, XMLEncryptor.class, new int[1]);
} catch (Exception ex) {}
if (this.runtimeLicense != null)
NeoOuterLayerEndpoint.setRtk(this.runtimeLicense);
return this.runtimeLicense == null ? "" : this.runtimeLicense;
}

/**
 * Empties the single listener slot regardless of the argument passed.
 */
public synchronized void  removeXMLEncryptorEventListener(XMLEncryptorEventListener obj) {
    eventListener = null;
}

/**
 * Accepts and discards the value; the about text is fixed.
 */
public void  setAbout(String value) {
}

/**
 * Passes the raw int to the engine; the getter maps codes outside 0 to 2 back to cxedtElement.
 */
public void  setEncryptedDataType(int value) throws ObnoRixException {
 try {
engine.setEncryptedDataType(value);
return;
 } catch (OperationException ex) {
throw new ObnoRixException(ex);
 }
}

public void  setKeyEncryptionType(int value) throws ObnoRixException {
 try {
engine.setKeyEncryptionType(value);
return;
 } catch (OperationException ex) {
throw new ObnoRixException(ex);
 }
}

public void  setKeyTransportMethod(int value) throws ObnoRixException {
 try {
engine.setKeyTransportMethod(value);
return;
 } catch (OperationException ex) {
throw new ObnoRixException(ex);
 }
}

public void  setKeyWrapMethod(String value) throws ObnoRixException {
 try {
engine.setKeyWrapMethod(value);
return;
 } catch (OperationException ex) {
throw new ObnoRixException(ex);
 }
}

    /**
     * Null and empty strings are ignored. A single dash passes the first test and is pushed, then
     * the second branch clears it, so runtimeLicense ends null and the endpoint gets an empty
     * string.
     */
    public void setRuntimeLicense(String license) {
        if (license != null && license.length() > 0) {
            this.runtimeLicense = license;
            NeoOuterLayerEndpoint.setRtk(this.runtimeLicense);
        }
        if ("-".equals(license)) {
            this.runtimeLicense = null;
            NeoOuterLayerEndpoint.setRtk("");
        }
    }
}
