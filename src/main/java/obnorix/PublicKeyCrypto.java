/*
 * Drives a JwsProcessor that signs, verifies, encrypts and decrypts byte arrays, files and
 * streams. Hash algorithm, encodings, scheme, key and FIPS mode live on the engine and are exposed
 * as properties. The constructor connects NeoOuterLayerEndpoint, tries to load the native library
 * and sets engine defaults. Operation methods gate on licenseChecked, runtimeLicense and context
 * before calling the engine. The engine reports back through the fire* methods, which pass events
 * to the single registered listener.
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

import app.signing.LicenseChecker;
import app.signing.Marker;
import app.signing.KeyMaterialRecord;
import app.signing.SupercoreListener;
import app.signing.ValueUtils;
import app.signing.CryptoMappings;
import app.signing.JsonHeaderPair;
import app.signing.OperationException;
import app.signing.JwsProcessor;

import obnorix.Base.TElPublicKeyCrypto;

/**
 * Wraps a JwsProcessor engine. Each operation runs the license check before its first successful
 * use and wraps OperationException in ObnoRixException.
 */
public class PublicKeyCrypto implements Serializable, Marker, SupercoreListener {

  /* constants */
  public static final int cetDefault = 0;
  /**
   * Encoding codes passed to setInputEncoding and setOutputEncoding. The constructor starts both
   * at cetDefault.
   */
  public static final int cetBinary = 1;
  public static final int cetBase64 = 2;
  public static final int cetCompact = 3;
  public static final int cetJSON = 4;

  public static final int svtValid = 0;
  public static final int svtUnknown = 1;
  public static final int svtCorrupted = 2;
  public static final int svtSignerNotFound = 3;
  public static final int svtFailure = 4;
  public static final int svtReferenceCorrupted = 5;

  /* members */
  private transient String cachedLicense = null;
  /**
   * engineLock is handed to the JwsProcessor at construction. Nothing in this class synchronizes
   * on it.
   */
  private JwsProcessor engine = null;
  private Object engineLock = null;

  /* events */
  private transient PublicKeyCryptoEventListener eventListener = null;

  /* service */
  private boolean licenseChecked = false;
  /**
   * Not transient, unlike cachedLicense and eventListener, so it is kept when the object is
   * serialized.
   */
  private String runtimeLicense = null;
  /**
   * Used only to build the evaluation dialog. checkLicense clears it after its first run.
   */
  private Context context = null;


  /* overrides */
  @Override
  public void finalize() throws Throwable {
    try {
      // The finally block makes sure the superclass finalizer runs even if dispose throws.
      dispose();
    }
    finally {
      super.finalize();
    }
  }

  /* private voids */
  private void checkLicense() {
    try {
      // On success nothing else happens here. Each caller sets licenseChecked itself after this
      // returns.
      LicenseChecker.checkRuntimeKey(405,
              PublicKeyCrypto.class, runtimeLicense);
    } catch (RuntimeException e) {
      Log.e("ObnoRix 2024", e.getMessage());

      // The failure is rethrown when no dialog can be shown or the message carries either code.
      // Otherwise the dialog is shown and the call goes on.
      if (context == null || e.getMessage().contains("code: N") ||
        e.getMessage().contains("code: O")) {
        throw e;
      }

      showEvaluationDialog("ObnoRix 2024 (PublicKeyCrypto component).\r\nThis application uses an evaluation version of the component. You may test it for a period of 30 days as specified in the Licensing Agreement.  Further use requires a license.  For more information, please visit www.component-vendor.example.");
      licenseChecked = true;
    }
    finally {
      // context is cleared whatever the outcome, so the dialog appears at most once per instance.
      // If the first check throws, licenseChecked stays false, and the next check runs with
      // context null and rethrows its failure.
      context = null;
    }
  }

  /**
   * Does nothing without a listener. An exception from the handler is passed to engine.reportError
   * instead of to the caller.
   */
  public void fireError(int errorCode, String description) {
    if (eventListener != null) {
      PublicKeyCryptoErrorEvent args = new PublicKeyCryptoErrorEvent(this);
      args.errorCode = errorCode;
      args.description = description;

      try {
        eventListener.error(args);
      }
      catch (Throwable ex) {
        OperationException e = new OperationException(ex,
                "An unhandled error occurred in the Error event handler: " + ex.getMessage());
        engine.reportError(e);
      }
    }
  }

  public void fireNotification(String eventID, String eventParam) {
    if (eventListener != null) {
      PublicKeyCryptoNotificationEvent args = new PublicKeyCryptoNotificationEvent(this);
      args.eventID = eventID;
      args.eventParam = eventParam;

      try {
        eventListener.notification(args);
      } catch (Throwable ex) {
        // A failing notification handler is reported to the listener's error handler and then to
        // the engine. An exception thrown by error() itself is not caught here.
        OperationException e = new OperationException(ex,
                "An unhandled error occurred in the Notification event handler: " + ex.getMessage());
        PublicKeyCryptoErrorEvent args2 = new PublicKeyCryptoErrorEvent(this);
        args2.errorCode = e.code;
        args2.description = e.getMessage();
        eventListener.error(args2);
        engine.reportError(e);
      }
    }

  }

  @Override
  public void fireSupercoreIntercept(int dir, String id, Object tuple) {
    if (eventListener != null) {
      PublicKeyCryptoSupercoreInterceptEvent args = new PublicKeyCryptoSupercoreInterceptEvent(this);
      args.opId = dir;
      args.id = id;
      args.obj = tuple;

      try {
        eventListener.supercoreIntercept(args);
      } catch (Throwable ex) {
        OperationException e = new OperationException(ex,
                "An unhandled error occurred in the SupercoreIntercept event handler: " + ex.getMessage());
        PublicKeyCryptoErrorEvent args2 = new PublicKeyCryptoErrorEvent(this);
        args2.errorCode = e.code;
        args2.description = e.getMessage();
        eventListener.error(args2);
        engine.reportError(e);
      }
    }

  }


  /* constructors */
  public PublicKeyCrypto() {
    // Both missing parts are null: there is no dialog context and no runtime license.
    this(null, null);
  }

  public PublicKeyCrypto(Context ctx) {
    this(ctx, null);
  }

  public PublicKeyCrypto(String runtimeLicense) {
    this(null, runtimeLicense);
  }

  /**
   * Creates a PublicKeyCrypto instance with a runtime license provided as a string.
   * @param ctx Android application context (used for showing dialogue)
   */
  public PublicKeyCrypto(Context ctx, String runtimeLicense) {
    this.runtimeLicense = runtimeLicense;
    this.context = ctx;

    // The endpoint is connected and given the license, possibly null, before the engine exists.
    NeoOuterLayerEndpoint.connectToSupercore();
    NeoOuterLayerEndpoint.setRtk(this.runtimeLicense);
    try {
      // A failure to load the library is ignored, and construction continues.
      JNIExtractor.loadLib();
    } catch (Exception e) {
      // Do nothing
    }

    try {
      // An OperationException during setup is ignored, so the engine keeps whatever settings were
      // applied before it.
      engineLock = new Object();
      engine = new JwsProcessor(this, engineLock);
      engine.initialize();
      // Defaults are SHA256, default input and output encodings, and empty scheme and scheme
      // parameters.
      engine.setHashAlgorithm("SHA256");
      engine.setInputEncoding(cetDefault);
      engine.setOutputEncoding(cetDefault);
      engine.setScheme("");
      engine.setSchemeParams("");
    } catch (OperationException ex) {
      // do nothing
    }

    engine.getClass();
  }

  /* props */
  public String getAbout() {
    return AboutPropertyEditor.getAboutText();
  }

  public String getHashAlgorithm() {
    // The engine stores the hash as an id, which CryptoMappings turns back into a name.
    return CryptoMappings.hashAlgorithmNameFromId(engine.hashAlgorithm);
  }

  public int getInputEncoding() {
    return engine.inputEncoding;
  }

  public JWSettings getJsonDetails() {
    JsonHeaderPair headers = engine.headers;
    // Returns a new wrapper on each call, or null when the engine has no headers.
    return headers != null ? new JWSettings(headers) : null;
  }

  public CryptoKey getKey() {
    KeyMaterialRecord localKey = engine.keyHolder;
    return localKey != null ? new CryptoKey(localKey) : null;
  }

  public int getOutputEncoding() {
    return engine.outputEncoding;
  }

  public String getScheme() {
    return engine.scheme;
  }

  public String getSchemeParams() {
    return engine.schemeParams;
  }

  public int getSignatureValidationResult() {
    return engine.verificationResult;
  }

  /**
   * Needs a key, otherwise throwHexError runs. The engine is prepared with true and asked whether
   * it supports encryption, then its resources are released. A throwable from either step makes
   * the result false. When cryptoEngine is null, encrypt stays true, so the answer is true.
   */
  public boolean isCanEncrypt() {
    JwsProcessor eng = this.engine;

    KeyMaterialRecord localKey = eng.keyHolder;
    if (localKey == null) {
      ValueUtils.throwHexError(0x00100002, "No key provided");
    }

    boolean encrypt = true;
    boolean result = false;
    Throwable thrown = null;

    try {
      eng.prepareEngine(true);
      TElPublicKeyCrypto cryptoEngine = eng.cryptoEngine;
      if (cryptoEngine != null)
        encrypt = cryptoEngine.getSupportsEncryption();
    }
    catch (Throwable t) {
      encrypt = false;
      thrown = t;
    }

    try {
      // Release runs even when preparation failed. Rethrowing the saved throwable sends control to
      // the catch block, which leaves result false.
      eng.releaseResources();
      if (thrown != null)
        throw thrown;
      result = encrypt;
    }
    catch (Throwable t) {
      // any failure reports encryption as unsupported
    }

    return result;
  }

  public boolean isCanSign() {
    JwsProcessor eng = this.engine;

    KeyMaterialRecord localKey = eng.keyHolder;
    if (localKey == null) {
      ValueUtils.throwHexError(0x00100002, "No key provided");
    }

    boolean sign = false;
    boolean result = false;
    Throwable thrown = null;

    try {
      // Same sequence as isCanEncrypt, but the engine is prepared with false.
      eng.prepareEngine(false);
      TElPublicKeyCrypto cryptoEngine = eng.cryptoEngine;
      // A null cryptoEngine counts as signing supported.
      sign = (cryptoEngine != null) ? cryptoEngine.getSupportsSigning() : true;
    }
    catch (Throwable t) {
      thrown = t;
    }

    try {
      eng.releaseResources();
      if (thrown != null)
        throw thrown;
      result = sign;
    }
    catch (Throwable t) {
      // any failure reports signing as unsupported
    }

    return result;
  }

  public boolean isFIPSMode() {
    return engine.fipsMode;
  }

  public boolean isInputIsHash() {
    return engine.inputIsHash;
  }

  public void reset() throws ClassNotFoundException, ObnoRixException {
    try {
      // Same gate as in every operation method below. The check runs until a call to checkLicense
      // returns, then the runtime license is pushed to the endpoint. A check that throws leaves
      // licenseChecked false, so the next call checks again.
      if (!licenseChecked) {
        checkLicense();
        licenseChecked = true;
        NeoOuterLayerEndpoint.setRtk(runtimeLicense);
      }

      engine.reset5();
    } catch (OperationException ex) {
      throw new ObnoRixException(ex);
    }
  }

  public void setFIPSMode(boolean mode) throws ObnoRixException {
    try {
      engine.fipsMode = mode;
    } catch (OperationException ex) {
      throw new ObnoRixException(ex);
    }
  }

  public void setHashAlgorithm(String algorithm) throws ObnoRixException {
    try {
      // The name is converted to an id before it is stored. If the conversion throws
      // OperationException, the engine's hash setting is left unchanged.
      int v = CryptoMappings.hashIdFromName(algorithm);
      engine.hashAlgorithm = v;
    } catch (OperationException ex) {
      throw new ObnoRixException(ex);
    }
  }

  public void setInputIsHash(boolean v) throws ObnoRixException {
    try {
      engine.inputIsHash = v;
    } catch (OperationException ex) {
      throw new ObnoRixException(ex);
    }
  }

  public void setInputEncoding(int t) throws ObnoRixException {
    try {
      engine.setInputEncoding(t);
    } catch (OperationException ex) {
      throw new ObnoRixException(ex);
    }
  }

  public void setKey(CryptoKey value) throws ObnoRixException {
    try {
      JwsProcessor eng = engine;

      // A null value clears the key. Any other value gives the engine its own KeyMaterialRecord,
      // filled by copyFrom, instead of the caller's holder.
      KeyMaterialRecord newKey = value != null ? value.getHolder() : null;
      KeyMaterialRecord localKey = eng.keyHolder;

      // The comparison is by identity. After setKey(k), the engine holds a new record rather than
      // k's holder, so a second setKey(k) replaces the key again with a fresh copy.
      if (newKey != localKey) {
        if (localKey != null) {
          eng.keyHolder = null;
        }
        if (newKey != null) {
          eng.keyHolder = new KeyMaterialRecord();
          eng.keyHolder.copyFrom(newKey);
        }
      }
    }
    catch (OperationException ex) {
      throw new ObnoRixException(ex);
    }
  }

  public void setOutputEncoding(int t) throws ObnoRixException {
    try {
      engine.setOutputEncoding(t);
    } catch (OperationException ex) {
      throw new ObnoRixException(ex);
    }
  }

  public void setScheme(String scheme) throws ObnoRixException {
    try {
      engine.scheme = scheme;
    } catch (OperationException ex) {
      throw new ObnoRixException(ex);
    }
  }

  public void setSchemeParams(String schemeParams) throws ObnoRixException {
    try {
      engine.schemeParams = schemeParams;
    } catch (OperationException ex) {
      throw new ObnoRixException(ex);
    }
  }

  private void showEvaluationDialog(final String msg) {
    // A thread without a looper, such as a worker thread, gets one here so the Handler and dialog
    // can be created.
    final boolean looperManuallyCreated = Looper.myLooper() == null;
    if (looperManuallyCreated) {
      Looper.prepare();
    }
    final AlertDialog.Builder builder =
            new AlertDialog.Builder(this.context);
    Handler handler = new Handler();
    DialogInterface.OnClickListener okListener = new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        // leave the looper that was started only for this dialog
        if (looperManuallyCreated) {
          Looper.myLooper().quit();
        }
      }
    };
    builder
            .setMessage(msg)
            .setCancelable(false)
            .setPositiveButton("OK", okListener);

    // The dialog is posted and Looper.loop blocks this thread until OK quits the looper. The
    // license check and the operation that triggered it wait for the user.
    if (looperManuallyCreated) {
      handler.post(new Runnable() {
        @Override
        public void run() {
          builder.show();
        }
      });
      Looper.loop();
      Log.d("SSL", "Out of looper!");
      return;
    }
    // A thread that already has a looper shows the dialog and returns without waiting.
    builder.show();
  }

  /* voids */
  public synchronized void addPublicKeyCryptoEventListener(PublicKeyCryptoEventListener listener) {
    // Only one listener is kept, so adding a listener replaces the previous one.
    this.eventListener = listener;
  }

  public String config(String s) throws ObnoRixException {
    try {
      if (!licenseChecked) {
        checkLicense();
        licenseChecked = true;
        NeoOuterLayerEndpoint.setRtk(runtimeLicense);
      }

      return engine.config(s);
    } catch (OperationException ex) {
      throw new ObnoRixException(ex);
    }
  }

  public byte[] decrypt(byte[] v) throws ObnoRixException {
    try {
      if (!licenseChecked) {
        checkLicense();
        licenseChecked = true;
        NeoOuterLayerEndpoint.setRtk(runtimeLicense);
      }

      return engine.decryptBytes(v);
    } catch (OperationException ex) {
      throw new ObnoRixException(ex);
    }
  }

  public void decryptFile(String s, String s1) throws ObnoRixException {
    try {
      if (!licenseChecked) {
        checkLicense();
        licenseChecked = true;
        NeoOuterLayerEndpoint.setRtk(runtimeLicense);
      }

      engine.decryptFile(s, s1);
    } catch (OperationException ex) {
      throw new ObnoRixException(ex);
    }
  }

  public void decryptStream(InputStream in, OutputStream out) throws ObnoRixException {
    try {
      if (!licenseChecked) {
        checkLicense();
        licenseChecked = true;
        NeoOuterLayerEndpoint.setRtk(runtimeLicense);
      }

      engine.decryptStream(in, out);
    } catch (OperationException ex) {
      throw new ObnoRixException(ex);
    }
  }

  public void dispose() throws ObnoRixException {
    try {
      JwsProcessor eng = engine;
      if (eng != null) {
        eng.getClass();
      }
    } catch (OperationException ex) {
      throw new ObnoRixException(ex);
    }
  }

  public String doAction(String actionID, String actionParams) throws ObnoRixException {
    try {
      if (!licenseChecked) {
        checkLicense();
        licenseChecked = true;
        NeoOuterLayerEndpoint.setRtk(runtimeLicense);
      }

      return engine.doAction(actionID, actionParams);
    } catch (OperationException ex) {
      throw new ObnoRixException(ex);
    }
  }

  public byte[] encrypt(byte[] v) throws ObnoRixException {
    try {
      if (!licenseChecked) {
        checkLicense();
        licenseChecked = true;
        NeoOuterLayerEndpoint.setRtk(runtimeLicense);
      }

      return engine.encryptBytes(v);
    } catch (OperationException ex) {
      throw new ObnoRixException(ex);
    }
  }

  public void encryptFile(String s, String s1) throws ObnoRixException {
    try {
      if (!licenseChecked) {
        checkLicense();
        licenseChecked = true;
        NeoOuterLayerEndpoint.setRtk(runtimeLicense);
      }

      engine.encryptFile(s, s1);
    } catch (OperationException ex) {
      throw new ObnoRixException(ex);
    }
  }

  public void encryptStream(InputStream in, OutputStream out) throws ObnoRixException {
    try {
      if (!licenseChecked) {
        checkLicense();
        licenseChecked = true;
        NeoOuterLayerEndpoint.setRtk(runtimeLicense);
      }

      engine.encryptStream(in, out);
    } catch (OperationException ex) {
      throw new ObnoRixException(ex);
    }
  }

  public String getRuntimeLicense() {
    // When no license is set, a machine key is requested, and failures are ignored. A non-null
    // result is cached and pushed to the endpoint. The method returns "" rather than null.
    if (runtimeLicense == null || runtimeLicense.length() <= 0) {
      // A one-element array handed to checkMachineKey. Its contents are not read here.
      int[] v = new int[1];
      try {
        runtimeLicense = LicenseChecker.
                checkMachineKey(405, PublicKeyCrypto.class, v);
      } catch (Exception e) {
      }
      if (runtimeLicense != null) {
        NeoOuterLayerEndpoint.setRtk(runtimeLicense);
      }
    }

    return runtimeLicense == null ? "" : runtimeLicense;
  }

  /**
   * The About text is fixed, so any value passed in is discarded.
   */
  public void setAbout(String ignored) {
    // do nothing
  }

  public void setRuntimeLicense(String rt) {
    // Null or "" leaves the current license unchanged. A non-empty value is stored and pushed.
    if (rt != null && rt.length() > 0) {
      runtimeLicense = rt;
      NeoOuterLayerEndpoint.setRtk(runtimeLicense);
    }
    // "-" is non-empty, so it is first stored by the block above and then cleared here. After
    // setRuntimeLicense("-"), runtimeLicense is null and the endpoint gets "".
    if ("-".equals(rt)) {
      runtimeLicense = null;
      NeoOuterLayerEndpoint.setRtk("");
    }
  }

  public synchronized void removePublicKeyCryptoEventListener(PublicKeyCryptoEventListener listener) {
    // Clears the registered listener whatever argument is passed.
    this.eventListener = null;
  }

  public byte[] sign(byte[] v, boolean detached) throws ObnoRixException {
    try {
      if (!licenseChecked) {
        checkLicense();
        licenseChecked = true;
        NeoOuterLayerEndpoint.setRtk(runtimeLicense);
      }

      // detached is passed through to the engine, which decides the output layout.
      return engine.signBytes(v, detached);
    } catch (OperationException ex) {
      throw new ObnoRixException(ex);
    }
  }

  public void signFile(String in, String out, boolean detached) throws ObnoRixException {
    try {
      if (!licenseChecked) {
        checkLicense();
        licenseChecked = true;
        NeoOuterLayerEndpoint.setRtk(runtimeLicense);
      }

      engine.signFile(in, out, detached);
    } catch (OperationException ex) {
      throw new ObnoRixException(ex);
    }
  }

  public void signStream(InputStream in, OutputStream out, boolean detached) throws ObnoRixException {
    try {
      if (!licenseChecked) {
        checkLicense();
        licenseChecked = true;
        NeoOuterLayerEndpoint.setRtk(runtimeLicense);
      }

      engine.signStream(in, out, detached);
    } catch (OperationException ex) {
      throw new ObnoRixException(ex);
    }
  }

  public byte[] verify(byte[] v) throws ObnoRixException {
    try {
      if (!licenseChecked) {
        checkLicense();
        licenseChecked = true;
        NeoOuterLayerEndpoint.setRtk(runtimeLicense);
      }

      // Returns the bytes produced by the engine's verifyBytes.
      return engine.verifyBytes(v);
    } catch (OperationException ex) {
      throw new ObnoRixException(ex);
    }
  }

  public void verifyDetached(byte[] in, byte[] sig) throws ObnoRixException {
    try {
      if (!licenseChecked) {
        checkLicense();
        licenseChecked = true;
        NeoOuterLayerEndpoint.setRtk(runtimeLicense);
      }

      // Returns nothing. The outcome is whatever the engine records or throws.
      engine.verifyDetachedBytes(in, sig);
    } catch (OperationException ex) {
      throw new ObnoRixException(ex);
    }
  }

  public void verifyDetachedFile(String in, String sig) throws ObnoRixException {
    try {
      if (!licenseChecked) {
        checkLicense();
        licenseChecked = true;
        NeoOuterLayerEndpoint.setRtk(runtimeLicense);
      }

      engine.verifyDetachedFile(in, sig);
    } catch (OperationException ex) {
      throw new ObnoRixException(ex);
    }
  }

  public void verifyDetachedStream(InputStream in, InputStream sig) throws ObnoRixException {
    try {
      if (!licenseChecked) {
        checkLicense();
        licenseChecked = true;
        NeoOuterLayerEndpoint.setRtk(runtimeLicense);
      }

      engine.verifyDetachedStream(in, sig);
    } catch (OperationException ex) {
      throw new ObnoRixException(ex);
    }
  }

  public void verifyFile(String in, String out) throws ObnoRixException {
    try {
      if (!licenseChecked) {
        checkLicense();
        licenseChecked = true;
        NeoOuterLayerEndpoint.setRtk(runtimeLicense);
      }

      engine.verifyFile(in, out);
    } catch (OperationException ex) {
      throw new ObnoRixException(ex);
    }
  }

  /**
   * Same gate and wrapping as the other operations; verified output is written to out by the
   * engine.
   */
  public void verifyStream(InputStream in, OutputStream out) throws ObnoRixException {
    try {
      if (!licenseChecked) {
        checkLicense();
        licenseChecked = true;
        NeoOuterLayerEndpoint.setRtk(runtimeLicense);
      }

      engine.verifyStream(in, out);
    } catch (OperationException ex) {
      throw new ObnoRixException(ex);
    }
  }

}
