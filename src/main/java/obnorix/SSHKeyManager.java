/*
 * Wraps a core SshKeyManager for Android code, forwarding key generation, import, export and key,
 * certificate and crypto-key properties to it. The constructor registers the runtime key with
 * NeoOuterLayerEndpoint, loads the native library and creates and initializes the core. It passes
 * itself as the SupercoreListener, so the core's intercept callbacks arrive at
 * fireSupercoreIntercept. Most operations run the license gate on first use and then call the
 * core. Handler failures in the fire methods become OperationExceptions recorded on the core.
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
import app.signing.KeyHolder;
import app.signing.KeyMaterialRecord;
import app.signing.LicenseChecker;
import app.signing.OperationException;
import app.signing.SshKeyManager;
import app.signing.SupercoreListener;
import app.signing.ValueUtils;

import obnorix.Base.SBStrUtils;

/**
 * Wraps the core key manager. Each working operation first runs the runtime-key check once per
 * instance, then delegates, rethrowing OperationException as ObnoRixException.
 */
public class SSHKeyManager implements Serializable, SupercoreListener {

  private transient String cachedLicense = null;
  /**
   * Stays null if the SshKeyManager constructor throws OperationException, because the constructor
   * swallows that exception.
   */
  private SshKeyManager core = null;
  /**
   * Handed to the core along with this instance; nothing in this class synchronizes on it.
   */
  private Object lock = null;
  /**
   * A single slot: adding a listener replaces the previous one. Being transient, it is not written
   * when the object is serialized.
   */
  private transient SSHKeyManagerEventListener eventListener = null;

  /**
   * Set once the first license check has passed or fallen back to the evaluation dialog, so later
   * operations skip the check.
   */
  private boolean licenseChecked = false;
  private String runtimeLicense = null;
  /**
   * Used only as the dialog's Context; checkLicense clears it in its finally block, so at most one
   * dialog can appear per instance.
   */
  private Context context = null;

  public SSHKeyManager() {
    this(null, null);
  }

  public SSHKeyManager(Context _context) {
    this(_context, null);
  }

  public SSHKeyManager(String rt) {
    this(null, rt);
  }

  /**
   * Errors from loading the native library and OperationException from the core are swallowed
   * here, so these failures do not stop construction.
   */
  public SSHKeyManager(Context _context, String rt) {
    runtimeLicense = rt;
    context = _context;
    NeoOuterLayerEndpoint.connectToSupercore();
    // Registers the key before the core exists; a null key is passed through unchanged.
    NeoOuterLayerEndpoint.setRtk(runtimeLicense);
    try {
      JNIExtractor.loadLib();
    } catch(Exception e) {}
    try {
      lock = new Object();
      core = new SshKeyManager(this, lock);
      core.initialize();
    } catch (OperationException _ex){}
  }

  public synchronized void addSSHKeyManagerEventListener(SSHKeyManagerEventListener l) {
    eventListener = l;
  }

  /**
   * Calls LicenseChecker.checkRuntimeKey with this class and the stored key, and decides whether a
   * failure is fatal or only shows the evaluation dialog.
   */
  private void checkLicense() {
    try {
      LicenseChecker.checkRuntimeKey(603, SSHKeyManager.class, runtimeLicense);
    } catch (RuntimeException _ex){
      android.util.Log.e("ObnoRix 2024", _ex.getMessage());
      
      // A failure is rethrown when there is no Context for a dialog or its message contains "code:
      // N" or "code: O"; any other failure shows the dialog and counts as checked.
      if (context == null || _ex.getMessage().contains("code: N") || _ex.getMessage().contains("code: O")) {
        throw _ex;
      }
      showEvaluationDialog("ObnoRix 2024 (SSHKeyManager component).\r\nThis application uses an evaluation version of the component. You may test it for a period of 30 days as specified in the Licensing Agreement.  Further use requires a license.  For more information, please visit www.vendor.example.");
      licenseChecked = true;
    } finally {
      // Runs on every path, so after the first check the Context is gone and any later failure is
      // rethrown rather than shown.
      context = null;
    }
  }

  public String config(String configurationString) throws ObnoRixException {
    try {
      // If checkLicense throws, licenseChecked stays false, so the next call repeats the check
      // and, with context now null, rethrows again.
      if (!licenseChecked) {
        checkLicense();
        licenseChecked = true;
        // Pushes the current runtimeLicense, which setRuntimeLicense or getRuntimeLicense may have
        // changed since construction.
        NeoOuterLayerEndpoint.setRtk(runtimeLicense);
      }

      // Returns whatever string the core gives back for the configuration string.
      return core.getConfig(configurationString);
    } catch (OperationException _ex) {
      throw new ObnoRixException(_ex);
    }
  }

  /**
   * Clears the certificate, points both keyMaterialStore and ownKeyMaterial at one fresh
   * KeyMaterialRecord and empties tempPath; keyWrapper is left as it was.
   */
  public void createNew() throws ObnoRixException {
    try {
      if (!licenseChecked) {
        checkLicense();
        licenseChecked = true;
        NeoOuterLayerEndpoint.setRtk(runtimeLicense);
      }

      core.certificateStore = null;
      core.keyMaterialStore = core.ownKeyMaterial = new KeyMaterialRecord();
      core.tempPath = "";
    } catch (OperationException _ex) {
      throw new ObnoRixException(_ex);
    }
  }

  public void dispose() throws ObnoRixException {
    // nothing to release
  }

  public String doAction(String actionID, String actionParams) throws ObnoRixException {
    try {
      if (!licenseChecked) {
        checkLicense();
        licenseChecked = true;
        NeoOuterLayerEndpoint.setRtk(runtimeLicense);
      }

      return core.performAction(actionID, actionParams);
    } catch (OperationException _ex) {
      throw new ObnoRixException(_ex);
    }
  }

  public void exportToCert() throws ObnoRixException {
    try {
      if (!licenseChecked) {
        checkLicense();
        licenseChecked = true;
        NeoOuterLayerEndpoint.setRtk(runtimeLicense);
      }

      core.applyCertificate();
    } catch (OperationException _ex) {
      throw new ObnoRixException(_ex);
    }
  }

  public void exportToCryptoKey() throws ObnoRixException {
    try {
      if (!licenseChecked) {
        checkLicense();
        licenseChecked = true;
        NeoOuterLayerEndpoint.setRtk(runtimeLicense);
      }

      core.applyKeyMaterial();
    } catch (OperationException _ex) {
      throw new ObnoRixException(_ex);
    }
  }

  /**
   * The core call takes keyFormat before fileName, and password before outputPublicKey, unlike
   * this signature.
   */
  public void exportToFile(String fileName, int keyFormat, boolean outputPublicKey, String password) throws ObnoRixException {
    try {
      if (!licenseChecked) {
        checkLicense();
        licenseChecked = true;
        NeoOuterLayerEndpoint.setRtk(runtimeLicense);
      }

      core.exportKeyToFile(keyFormat, fileName, password, outputPublicKey);
    } catch (OperationException _ex) {
      throw new ObnoRixException(_ex);
    }
  }

  public void exportToStream(OutputStream stream, int keyFormat, boolean outputPublicKey, String password) throws ObnoRixException {
    try {
      if (!licenseChecked) {
        checkLicense();
        licenseChecked = true;
        NeoOuterLayerEndpoint.setRtk(runtimeLicense);
      }

      // Arguments reach the core in the same order as this method's parameters.
      core.exportKeyToStream(stream, keyFormat, outputPublicKey, password);
    } catch (OperationException _ex) {
      throw new ObnoRixException(_ex);
    }
  }

  @Override
  public void finalize() throws Throwable {
    try {
      dispose();
    } finally {
      super.finalize();
    }
  }

  /**
   * Does nothing without a listener. A throw from the error handler is only recorded on the core
   * and not sent back to that same handler.
   */
  public void fireError(int errorCode, String description) {
    if (eventListener != null) {
      SSHKeyManagerErrorEvent e = new SSHKeyManagerErrorEvent(this);
      e.errorCode = errorCode;
      e.description = description;
      try {
        eventListener.error(e);
      } catch (Throwable ex) {
        OperationException _ex = new OperationException(ex, "An unhandled error occurred in the Error event handler: " + ex.getMessage());
        core.recordException(_ex);
      }
    }
  }
  /**
   * A throw from the notification handler is reported through the listener's error method and then
   * recorded on the core; a throw from that error call is not caught here.
   */
  public void fireNotification(String eventID, String eventParam) {
    if (eventListener != null) {
      SSHKeyManagerNotificationEvent e = new SSHKeyManagerNotificationEvent(this);
      e.eventID = eventID;
      e.eventParam = eventParam;
      try {
        eventListener.notification(e);
      } catch (Throwable ex) {
        OperationException _ex = new OperationException(ex, "An unhandled error occurred in the Notification event handler: " + ex.getMessage());
        SSHKeyManagerErrorEvent errorEv = new SSHKeyManagerErrorEvent(this);
        errorEv.errorCode = _ex.code;
        errorEv.description = _ex.getMessage();
        eventListener.error(errorEv);
        core.recordException(_ex);
      }
    }
  }

  public void generate(String algsString, String subject, String containerName, int keyLen) throws ObnoRixException {
    try {
      if (!licenseChecked) {
        checkLicense();
        licenseChecked = true;
        NeoOuterLayerEndpoint.setRtk(runtimeLicense);
      }

      // Arguments reach the core in the same order as this method's parameters.
      core.generateKey(algsString, subject, containerName, keyLen);
    } catch (OperationException _ex) {
      throw new ObnoRixException(_ex);
    }
  }

  /**
   * Shows a non-cancelable dialog with one OK button. On a thread with no Looper it prepares one,
   * posts the show to it and blocks in Looper.loop until OK quits the looper, so checkLicense
   * returns only after the user dismisses the dialog. On a thread that already has a looper it
   * shows the dialog and returns at once.
   */
  private void showEvaluationDialog(String message) {
    boolean prepareLooper = Looper.myLooper() == null;
    if (prepareLooper) Looper.prepare();
    final android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(context);
    // Built after Looper.prepare, so it binds to this thread's looper; the posted show runs only
    // once loop starts.
    final Handler handler = new Handler();
    final boolean looperCopy = prepareLooper;
    final DialogInterface.OnClickListener eventListener = new DialogInterface.OnClickListener() {
      public void onClick(DialogInterface arg0, int arg1) {
        if (looperCopy) {
          // leave the looper started for this dialog
          Looper looper = Looper.myLooper();
          // Quits the looper prepared by the outer method, which lets its Looper.loop call return.
          looper.quit();
          Log.d("SSL", "Looper is hopefully quit!");
        }
      }
    };
    builder.setMessage(message).setCancelable(false).setPositiveButton("OK", eventListener);
    if (prepareLooper) {
      handler.post(new Runnable() {
        public void run() {
          builder.show();
        }
      });
      Looper.loop();
      Log.d("SSL", "Out of looper!");
    } else builder.show();
  }

  public String getAbout() {
    return AboutPropertyEditor.getAboutText();
  }

  /**
   * Discards the value; the about text comes only from AboutPropertyEditor.
   */
  public void setAbout(String value) {
  }

  /**
   * Wraps the core's current certificate in a new Certificate on each call, or returns null when
   * none is set.
   */
  public Certificate getCertificate() {
    CertificateSpec holder = core.certificateStore;
    return holder != null ? new Certificate(holder) : null;
  }

  /**
   * Copies the given data into the core's own certificate object instead of keeping the caller's.
   */
  public void setCertificate(Certificate value) throws ObnoRixException {
    try {
      CertificateSpec holder_val = null;
      if (value != null) {
        holder_val = value.getData();
      }
      // Compared by identity: passing the object already set, or null when none is set, changes
      // nothing.
      if (holder_val != core.certificateStore) {
        if (holder_val != null) {
          core.ownCertificate.copyFrom(holder_val);
          core.certificateStore = core.ownCertificate;
        } else {
          core.certificateStore = null;
        }
      }
    } catch (OperationException _ex) {
      throw new ObnoRixException(_ex);
    }
  }

  /**
   * Wraps the core's current key material in a new CryptoKey on each call, or returns null when
   * none is set.
   */
  public CryptoKey getCryptoKey() {
    KeyMaterialRecord holder = core.keyMaterialStore;
    return holder != null ? new CryptoKey(holder) : null;
  }

  public void setCryptoKey(CryptoKey value) throws ObnoRixException {
    try {
      KeyMaterialRecord holder_val = null;
      if (value != null) {
        holder_val = value.getHolder();
      }
      // Compared by identity, like setCertificate; non-null data is copied into ownKeyMaterial,
      // which then becomes the store.
      if (holder_val != core.keyMaterialStore) {
        if (holder_val != null) {
          core.ownKeyMaterial.copyFrom(holder_val);
          core.keyMaterialStore = core.ownKeyMaterial;
        } else {
          core.keyMaterialStore = null;
        }
      }
    } catch (OperationException _ex) {
      throw new ObnoRixException(_ex);
    }
  }

  public byte[] exportBytes(int keyFormat, boolean outputPublicKey, String password) throws ObnoRixException {
    try {
      if (!licenseChecked) {
        checkLicense();
        licenseChecked = true;
        NeoOuterLayerEndpoint.setRtk(runtimeLicense);
      }

      // The core call takes password before outputPublicKey, the reverse of this signature.
      return core.exportKeyToBytes(keyFormat, password, outputPublicKey);
    } catch (OperationException _ex) {
      throw new ObnoRixException(_ex);
    }
  }

  @Override
  public void fireSupercoreIntercept(int opId, String id, Object obj) {
    if (eventListener != null) {
      SSHKeyManagerSupercoreInterceptEvent e = new SSHKeyManagerSupercoreInterceptEvent(this);
      e.opId = opId;
      e.id = id;
      e.obj = obj;
      try {
        eventListener.supercoreIntercept(e);
      } catch (Throwable ex) {
        OperationException _ex = new OperationException(ex, "An unhandled error occurred in the SupercoreIntercept event handler: " + ex.getMessage());
        SSHKeyManagerErrorEvent errorEv = new SSHKeyManagerErrorEvent(this);
        errorEv.errorCode = _ex.code;
        errorEv.description = _ex.getMessage();
        eventListener.error(errorEv);
        core.recordException(_ex);
      }
    }
  }

  /**
   * Reads and writes the core flag directly, without the license gate.
   */
  public boolean isFIPSMode() {
    return core.fipsMode;
  }

  public void setFIPSMode(boolean value) throws ObnoRixException {
    try {
      core.fipsMode = value;
    } catch (OperationException _ex) {
      throw new ObnoRixException(_ex);
    }
  }

  public SSHKey getKey() {
    KeyHolder keyWrapper = core.keyWrapper;
    return keyWrapper != null ? new SSHKey(keyWrapper) : null;
  }

  /**
   * A null SSHKey or one with no key implementation drops the core's key. Otherwise the data is
   * copied into the core's own KeyHolder, which is created on first use.
   */
  public void setKey(SSHKey value) throws ObnoRixException {
    try {
      KeyHolder keyWrapper_val = null;
      if (value != null) {
        keyWrapper_val = value.getKeyImpl();
      }
      if (keyWrapper_val == null) {
        if (core.keyWrapper != null) {
          core.keyWrapper = null;
        }
      } else {
        if (core.keyWrapper == null) {
          core.keyWrapper = new KeyHolder();
        }
        core.keyWrapper.copyFrom(keyWrapper_val);
      }
    } catch (OperationException _ex) {
      throw new ObnoRixException(_ex);
    }
  }

  /**
   * Recognizes no parameter name: after the license gate, raiseError is reached for every input.
   */
  public byte[] getKeyParam(String paramName) {
    try {
      try {
        if (!licenseChecked) {
          checkLicense();
          licenseChecked = true;
          NeoOuterLayerEndpoint.setRtk(runtimeLicense);
        }

        ValueUtils.raiseError(1048580, "Unsupported key parameter");
        // raiseError always throws
        throw null;
      } catch (OperationException _ex) {
        throw new ObnoRixException(_ex);
      }
    } catch (Throwable ex) {
      // Lets ObnoRixException leave a method that declares no checked exceptions.
      throw sneakyThrow(ex);
    }
  }

  /**
   * Like getKeyParam, no name is accepted and paramValue is never used.
   */
  public void setKeyParam(String paramName, byte[] paramValue) {
    try {
      try {
        if (!licenseChecked) {
          checkLicense();
          licenseChecked = true;
          NeoOuterLayerEndpoint.setRtk(runtimeLicense);
        }

        ValueUtils.raiseError(1048580, "Unsupported key parameter");
        // raiseError always throws
        throw null;
      } catch (OperationException _ex) {
        throw new ObnoRixException(_ex);
      }
    } catch (Throwable ex) {
      throw sneakyThrow(ex);
    }
  }

  /**
   * Only the name "Headers" is recognized, compared through SBStrUtils.stringEquals with its third
   * argument true. The result is the text of the key's headers. A missing key is reported before
   * the name is looked at.
   */
  public String getKeyParamStr(String paramName) {
    try {
      try {
        if (!licenseChecked) {
          checkLicense();
          licenseChecked = true;
          NeoOuterLayerEndpoint.setRtk(runtimeLicense);
        }

        if (core.keyWrapper != null) {
          if (SBStrUtils.stringEquals(paramName, "Headers", true)) {
            return core.keyWrapper.key.getHeaders().getText();
          }
          ValueUtils.raiseError(1048580, "Unsupported key parameter");
        } else {
          ValueUtils.raiseError(1048578, "No key provided");
        }
        // raiseError always throws
        throw null;
      } catch (OperationException _ex) {
        throw new ObnoRixException(_ex);
      }
    } catch (Throwable ex) {
      throw sneakyThrow(ex);
    }
  }

  public void setKeyParamStr(String paramName, String paramValue) {
    try {
      try {
        if (!licenseChecked) {
          checkLicense();
          licenseChecked = true;
          NeoOuterLayerEndpoint.setRtk(runtimeLicense);
        }

        if (core.keyWrapper != null) {
          if (SBStrUtils.stringEquals(paramName, "Headers", true)) {
            // Replaces the header text of the core's key with paramValue.
            core.keyWrapper.key.getHeaders().setText(paramValue);
            return;
          }
          ValueUtils.raiseError(1048580, "Unsupported key parameter");
        } else {
          ValueUtils.raiseError(1048578, "No key provided");
        }
        // raiseError always throws
        throw null;
      } catch (OperationException _ex) {
        throw new ObnoRixException(_ex);
      }
    } catch (Throwable ex) {
      throw sneakyThrow(ex);
    }
  }

  public void importBytes(byte[] keyContainer, String password) throws ObnoRixException {
    try {
      if (!licenseChecked) {
        checkLicense();
        licenseChecked = true;
        NeoOuterLayerEndpoint.setRtk(runtimeLicense);
      }

      core.loadKeyFromBytes(keyContainer, password);
    } catch (OperationException _ex) {
      throw new ObnoRixException(_ex);
    }
  }

  /**
   * Needs a certificate set through setCertificate that has a non-null certificate inside. It
   * creates an empty KeyHolder if none exists and imports the certificate into that key. It
   * declares no checked exception and passes ObnoRixException out through sneakyThrow.
   */
  public void importFromCert() {
    try {
      try {
        if (!licenseChecked) {
          checkLicense();
          licenseChecked = true;
          NeoOuterLayerEndpoint.setRtk(runtimeLicense);
        }

        CertificateSpec certificateStore = core.certificateStore;
        if (certificateStore == null || certificateStore.certificate == null) {
          ValueUtils.raiseError(1048578, "No certificate provided");
          // raiseError always throws
          throw null;
        }
        if (core.keyWrapper == null) {
          core.keyWrapper = new KeyHolder();
        }
        core.keyWrapper.key.import_(core.certificateStore.certificate);
      } catch (OperationException _ex) {
        throw new ObnoRixException(_ex);
      }
    } catch (Throwable ex) {
      throw sneakyThrow(ex);
    }
  }

  public void importFromCryptoKey() throws ObnoRixException {
    try {
      if (!licenseChecked) {
        checkLicense();
        licenseChecked = true;
        NeoOuterLayerEndpoint.setRtk(runtimeLicense);
      }

      core.importKey();
    } catch (OperationException _ex) {
      throw new ObnoRixException(_ex);
    }
  }

  public void importFromFile(String fileName, String password) throws ObnoRixException {
    try {
      if (!licenseChecked) {
        checkLicense();
        licenseChecked = true;
        NeoOuterLayerEndpoint.setRtk(runtimeLicense);
      }

      core.loadKeyFromFile(fileName, password);
    } catch (OperationException _ex) {
      throw new ObnoRixException(_ex);
    }
  }

  public void importFromStream(InputStream stream, String password) throws ObnoRixException {
    try {
      if (!licenseChecked) {
        checkLicense();
        licenseChecked = true;
        NeoOuterLayerEndpoint.setRtk(runtimeLicense);
      }

      core.loadKeyFromStream(stream, password);
    } catch (OperationException _ex) {
      throw new ObnoRixException(_ex);
    }
  }

  /**
   * Returns the stored key when it is non-empty. Otherwise it asks LicenseChecker.checkMachineKey
   * for one and stores the result, ignoring any exception from that lookup. It returns an empty
   * string when nothing is found.
   */
  public String getRuntimeLicense() {
    if (runtimeLicense != null && runtimeLicense.length() > 0)
      return runtimeLicense;
    try {
      runtimeLicense=LicenseChecker.checkMachineKey(603, SSHKeyManager.class, new int[1]);
    } catch(Exception e){}
    // Only a non-null result is registered with NeoOuterLayerEndpoint.
    if (runtimeLicense != null)
      NeoOuterLayerEndpoint.setRtk(runtimeLicense);

    return runtimeLicense == null ? "" : runtimeLicense;
  }

  /**
   * Null and empty values leave the key unchanged. The value "-" is first stored and registered
   * like any other value, then cleared, and an empty key is registered.
   */
  public void setRuntimeLicense(String value) {
    if (value != null && value.length() > 0) {
      runtimeLicense = value;
      NeoOuterLayerEndpoint.setRtk(runtimeLicense);
    }
    if ("-".equals(value)) {
      runtimeLicense = null;
      NeoOuterLayerEndpoint.setRtk("");
    }
  }

  /**
   * Clears the listener whichever listener is passed, even one that was never added.
   */
  public synchronized void removeSSHKeyManagerEventListener(SSHKeyManagerEventListener l) {
    eventListener = null;
  }

  public void reset() throws java.lang.ClassNotFoundException, ObnoRixException {
    try {
      if (!licenseChecked) {
        checkLicense();
        licenseChecked = true;
        NeoOuterLayerEndpoint.setRtk(runtimeLicense);
      }

      // Runs only after the license gate, like the other working operations.
      core.reset5();
    } catch (OperationException _ex) {
      throw new ObnoRixException(_ex);
    }
  }

  // rethrows a checked exception from a method that does not declare it
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    // The unchecked cast lets a checked Throwable pass without a throws clause; the
    // RuntimeException return type lets callers write throw sneakyThrow(ex), although nothing is
    // ever returned.
    throw (T) thrown;
  }
}
