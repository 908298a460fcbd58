/*
 * Wraps an OfficeSigner engine as a component. Property getters and setters forward to the engine
 * and turn its OperationException into ObnoRixException. The engine's callbacks come back through
 * the fire methods, which repackage them as event objects for the single registered listener. The
 * constructor connects NeoOuterLayerEndpoint, loads the native library and sets engine defaults,
 * ignoring any failures. Every working call (reset, config, doAction, extractAsyncData and the
 * sign calls) first runs the license check until it succeeds, guarded by the shared initialized
 * flag, and then pushes runtimeLicense to the endpoint. The Context kept by the constructor is
 * used only by that check's dialog and is then dropped.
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

import app.signing.CertificateStore;
import app.signing.ExceptionUtils;
import app.signing.LicenseChecker;
import app.signing.OfficeDocs;
import app.signing.OfficeSigner;
import app.signing.OperationException;
import app.signing.SignatureInfoProperties;
import app.signing.SignerEventListener;
import app.signing.SupercoreListener;

/*
 * ObnoRix 2024 OfficeQuickSigner Component
 */
public class OfficeQuickSigner implements Serializable, SignerEventListener, SupercoreListener {
  /**
   * The two code groups overlap in value (odfOpenXML is 2 while ostOpenXML is 3), so a bare int
   * does not tell which group it belongs to.
   */
  public static final int odfUnknown = 0;
  public static final int odfBinary = 1;
  public static final int odfOpenXML = 2;
  public static final int odfOpenXPS = 3;
  public static final int odfOpenDocument = 4;

  public static final int ostDefault = 0;
  public static final int ostBinaryCryptoAPI = 1;
  public static final int ostBinaryXML = 2;
  public static final int ostOpenXML = 3;
  public static final int ostOpenXPS = 4;
  public static final int ostOpenDocument = 5;
  
  private Context context;

  private transient String cachedLicense = null;
  /**
   * Returns the stored key when it is non-empty. Otherwise it asks LicenseChecker for a machine
   * key, ignoring any exception, stores the result and pushes it to NeoOuterLayerEndpoint when it
   * is non-null. It returns "" rather than null when no key is found.
   */
  public String getRuntimeLicense() {    
    if (runtimeLicense != null && runtimeLicense.length() > 0) return runtimeLicense;
    try {
      runtimeLicense = LicenseChecker.checkMachineKey(813, OfficeQuickSigner.class, new int[1]);
    } catch (Exception ex) {}
    
    if (runtimeLicense != null) NeoOuterLayerEndpoint.setRtk(runtimeLicense);
    return runtimeLicense == null ? "" : runtimeLicense;
  }
  /**
   * Null and "" change nothing. For "-", the first branch briefly stores "-" and sends it to the
   * endpoint, then the second branch replaces it with null and sends "".
   */
  public void setRuntimeLicense(String value) {
    if (value != null && value.length() > 0) {
      runtimeLicense = value;
      NeoOuterLayerEndpoint.setRtk(value);
    }
    
    // "-" clears the license key
    if ("-".equals(value)) {
      runtimeLicense = null;
      NeoOuterLayerEndpoint.setRtk("");
    }
  }

  public String getAbout() { return AboutPropertyEditor.getAboutText(); }
  /**
   * The value is ignored; the about text always comes from AboutPropertyEditor.
   */
  public void setAbout(String value) { }

  // Start of property-related fields
  private String runtimeLicense;
  // End of property-related fields

  private OfficeSigner signer = null;
  /**
   * Shared with the OfficeSigner at construction; this class never synchronizes on it itself.
   */
  private Object lock = null;

  /**
   * A single listener slot: adding replaces the previous listener, and every fire method does
   * nothing while the slot is null.
   */
  private transient OfficeQuickSignerEventListener eventListener = null;
  /**
   * Set once the first license check passes or ends in the evaluation dialog; while it is false,
   * each working call runs checkLicense again.
   */
  private boolean initialized = false;

    /**
     * A failing check is logged, then either shows the evaluation dialog and lets the call go on,
     * or is rethrown. The dialog path needs a Context and a message that contains neither "code:
     * N" nor "code: O".
     */
    private void checkLicense() {

    try {
      LicenseChecker.checkRuntimeKey(813, OfficeQuickSigner.class, runtimeLicense);
    }
    catch (RuntimeException e) {
      Log.e("ObnoRix 2024", e.getMessage());

      if (context != null && !e.getMessage().contains("code: N") && !e.getMessage().contains("code: O")) {
        showDialog("ObnoRix 2024 (OfficeQuickSigner component).\r\n" +
                "This application uses an evaluation version of the component. You may test it for a period of 30 days as specified in the Licensing Agreement.  Further use requires a license.  For more information, please visit www.component-vendor.example.");

        initialized = true;
      }
      else
       throw e;
    } finally {
      // Dropping the Context here means only the first check can show the dialog; any later
      // failing check is rethrown.
      context = null;
    }

  }
  
  /**
   * Handler exceptions are wrapped and sent only to signer.reportException. Unlike the other fire
   * methods, this one does not call error again, so a throwing error handler is not re-entered.
   */
  @Override
  public void fireError(int errorCode, String description) {
    if (eventListener != null) {
      OfficeQuickSignerErrorEvent event = new OfficeQuickSignerErrorEvent(this);
      event.errorCode = errorCode;
      event.description = description;
      try {
        eventListener.error(event);
      } catch (Throwable e) {
        OperationException error = new OperationException(e, a_2.a(e, new StringBuilder("An unhandled error occurred in the Error event handler: ")));
        signer.reportException(error);
      }
    }
  }

  /**
   * signedData is a one-element in/out array. Element 0 seeds event.signedData, and the handler's
   * value is written back afterwards, also after a handler exception, as long as the error handler
   * itself does not throw. With no listener, element 0 is left unchanged.
   */
  @Override
  public void fireExternalSign(String operationId, String hashAlgorithm, String pars, String data, String[] signedData) {
    if (eventListener != null) {
      OfficeQuickSignerExternalSignEvent event = new OfficeQuickSignerExternalSignEvent(this);
      event.operationId = operationId;
      event.hashAlgorithm = hashAlgorithm;
      event.pars = pars;
      event.data = data;
      event.signedData = signedData[0];
      try {
        eventListener.externalSign(event);
      } catch (Throwable e) {
        OperationException error = new OperationException(e, a_2.a(e, new StringBuilder("An unhandled error occurred in the ExternalSign event handler: ")));
        OfficeQuickSignerErrorEvent errorEvent = new OfficeQuickSignerErrorEvent(this);
        errorEvent.errorCode = error.code;
        errorEvent.description = error.getMessage();
        eventListener.error(errorEvent);
        signer.reportException(error);
      }
      signedData[0] = event.signedData;
    }
  }

  /**
   * A throwing handler is reported twice: first to the listener's error method, as an event
   * carrying the wrapped exception's code and message, then to signer.reportException.
   */
  @Override
  public void fireNotification(String eventID, String eventParam) {
    if (eventListener != null) {
      OfficeQuickSignerNotificationEvent event = new OfficeQuickSignerNotificationEvent(this);
      event.eventID = eventID;
      event.eventParam = eventParam;
      try {
        eventListener.notification(event);
      } catch (Throwable e) {
        OperationException error = new OperationException(e, a_2.a(e, new StringBuilder("An unhandled error occurred in the Notification event handler: ")));
        OfficeQuickSignerErrorEvent errorEvent = new OfficeQuickSignerErrorEvent(this);
        errorEvent.errorCode = error.code;
        errorEvent.description = error.getMessage();
        eventListener.error(errorEvent);
        signer.reportException(error);
      }
    }
  }

  /**
   * Same delivery and error reporting as fireNotification; opId, id and obj are passed through
   * unchanged.
   */
  @Override
  public void fireSupercoreIntercept(int opId, String id, Object obj) {
    if (eventListener != null) {
      OfficeQuickSignerSupercoreInterceptEvent event = new OfficeQuickSignerSupercoreInterceptEvent(this);
      event.opId = opId;
      event.id = id;
      event.obj = obj;
      try {
        eventListener.supercoreIntercept(event);
      } catch (Throwable e) {
        OperationException error = new OperationException(e, a_2.a(e, new StringBuilder("An unhandled error occurred in the SupercoreIntercept event handler: ")));
        OfficeQuickSignerErrorEvent errorEvent = new OfficeQuickSignerErrorEvent(this);
        errorEvent.errorCode = error.code;
        errorEvent.description = error.getMessage();
        eventListener.error(errorEvent);
        signer.reportException(error);
      }
    }
  }

  /**
   * Format and type are derived by OfficeDocs from the engine's current document, not stored here.
   */
  public int getDocumentFormat() { return OfficeDocs.documentFormatCode(signer.document); }
  public String getDocumentType() { return OfficeDocs.getDocumentTypeName(signer.document); }

  /**
   * Each call wraps the engine object in a new ExternalCrypto, or returns null when none is set;
   * getSigningCertificate works the same way.
   */
  public ExternalCrypto getExternalCrypto() { return this.signer.externalCrypto != null ? new ExternalCrypto(this.signer.externalCrypto) : null; }
  /**
   * These reads cast signatureInfo to SignatureInfoProperties, so they throw ClassCastException if
   * the engine holds another type.
   */
  public String getHashAlgorithm() { return ((SignatureInfoProperties)signer.signatureInfo).hashAlgorithm; }

  public byte[] getInputBytes() { return signer.inputBytes; }
  public String getInputFile() { return signer.inputFile; }
  public InputStream getInputStream() { return signer.inputStream; }

  public byte[] getOutputBytes() { return signer.outputBytes; }
  public String getOutputFile() { return signer.outputFile; }
  public OutputStream getOutputStream() { return signer.outputStream; }

  public int getSignatureType() { return ((SignatureInfoProperties)signer.signatureInfo).flags; }
  public Certificate getSigningCertificate() { return this.signer.signingCertificate != null ? new Certificate(this.signer.signingCertificate) : null; }
  /**
   * Unlike the other wrappers, this never returns null; each call builds a new CertificateList
   * around the engine's chain.
   */
  public CertificateList getSigningChain() { return new CertificateList(this.signer.signingChain, false); }
  public boolean isFIPSMode() { return signer.fipsMode; }
  public boolean isSignCoreProperties() { return ((SignatureInfoProperties)signer.signatureInfo).modified; }
  public boolean isSignDocument() { return ((SignatureInfoProperties)signer.signatureInfo).visible; }
  public boolean isSignSignatureOrigin() { return ((SignatureInfoProperties)signer.signatureInfo).locked; }

  public void reset() throws ClassNotFoundException, ObnoRixException {
    try {
      // The same one-time guard appears in every working call. If checkLicense throws, initialized
      // stays false and the next call checks again.
      if (!initialized) {
        checkLicense();
        initialized = true;

        NeoOuterLayerEndpoint.setRtk(runtimeLicense);
      }
      signer.reset();
    } catch (OperationException ex) {
      throw new ObnoRixException(ex);
    }
  }

  public void setFIPSMode(boolean value) throws ObnoRixException {
    try {
      signer.fipsMode = value;
    } catch (OperationException ex) {
      throw new ObnoRixException(ex);
    }
  }

  public void setHashAlgorithm(String value) throws ObnoRixException {
    try {
      ((SignatureInfoProperties)signer.signatureInfo).setHashAlgorithm(value);
    } catch (OperationException ex) {
      throw new ObnoRixException(ex);
    }
  }

  /**
   * The array is cloned so that later changes by the caller do not reach the engine's copy; null
   * is passed on as null.
   */
  public void setInputBytes(byte[] value) throws ObnoRixException {
    try {
      signer.setInputBytes(value != null ? value.clone() : null);
    } catch (OperationException ex) {
      throw new ObnoRixException(ex);
    }
  }

  public void setInputFile(String value) throws ObnoRixException {
    try {
      signer.inputFile = value;
    } catch (OperationException ex) {
      throw new ObnoRixException(ex);
    }
  }

  public void setInputStream(InputStream value) throws ObnoRixException {
    try {
      signer.inputStream = value;
    } catch (OperationException ex) {
      throw new ObnoRixException(ex);
    }
  }

  public void setOutputFile(String value) throws ObnoRixException {
    try {
      signer.outputFile = value;
    } catch (OperationException ex) {
      throw new ObnoRixException(ex);
    }
  }

  public void setOutputStream(OutputStream value) throws ObnoRixException {
    try {
      signer.outputStream = value;
    } catch (OperationException ex) {
      throw new ObnoRixException(ex);
    }
  }

  public void setSignatureType(int value) throws ObnoRixException {
    try {
      ((SignatureInfoProperties)signer.signatureInfo).setFlags(value);
    } catch (OperationException ex) {
      throw new ObnoRixException(ex);
    }
  }

  /**
   * Chains on with no Context, so a failing license check can never show the dialog and is
   * rethrown instead.
   */
  public OfficeQuickSigner() {
    this(null, null);
  }


  /**
   * isLooper is true when the current thread has no Looper. In that case a Looper is prepared, the
   * Handler created right after binds to it, and show is posted and then run by Looper.loop, which
   * blocks this thread until the looper quits. On a thread that already has a Looper, the dialog
   * is shown directly.
   */
  private void showDialog(final String message) {
    boolean isLooper = Looper.myLooper() == null ? true : false;
    
    if (isLooper)
      Looper.prepare();
    
    final AlertDialog.Builder builder = new AlertDialog.Builder(context);
    final Handler handler = new Handler();
    final DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
      }
    };

    // Not cancelable, so the OK button is the only way to dismiss the dialog; its listener adds
    // nothing beyond the default dismissal.
    builder.setMessage(message)
      .setCancelable(false)
      .setPositiveButton("OK", clickListener);

     if (isLooper) {
       handler.post( new Runnable() {
         public void run() {
           builder.show();
         }
       });

       Looper.loop();
       Log.d("SSL", "Out of looper!");
     } else builder.show();

   }

  /**
   * With a Context, the first failing license check may show the evaluation dialog instead of
   * throwing.
   */
  public OfficeQuickSigner(Context context) {        
    this(context, null);
  }

  public OfficeQuickSigner(String license) {        
    this(null, license);
  }
  
  /**
   * Failures from loading the native library and from building or configuring the engine are
   * ignored. The defaults set here are SHA256, an empty temp folder and title, signature type 0,
   * and the document added while core properties and signature origin are not.
   */
  public OfficeQuickSigner(Context context, String license) {                        
    runtimeLicense = license; 
    this.context = context;    

    NeoOuterLayerEndpoint.connectToSupercore();
    NeoOuterLayerEndpoint.setRtk(license);
    
    try {
      // loads the native library
      JNIExtractor.loadLib();
    } catch (Exception ex) { } // fail silently   

    try {
      lock = new Object();
      signer = new OfficeSigner(this, this.lock);
      signer.initialize();
            
      signer.selectSha256Digest("SHA256");
      signer.setTempFolder("");
      signer.setDocumentTitle("");

      signer.resetSignatureType(0);
      signer.setAddCoreProperties(false);
      signer.setAddDocument(true);
      signer.setAddSignatureOrigin(false);

    } catch (OperationException ex) { // fail silently 
    }

    // This runs outside the try, so it happens even when engine setup threw.
    signer.addListener(this);
  }

  /**
   * Replaces any previous listener rather than adding to a list.
   */
  public synchronized void addOfficeQuickSignerEventListener(OfficeQuickSignerEventListener listener) {    
    eventListener = listener;
  }

  public String config(String configurationString) throws ObnoRixException {
    try {
      if (!initialized) {
        checkLicense();
        initialized = true;

        NeoOuterLayerEndpoint.setRtk(runtimeLicense);
      }
      return signer.getConfig(configurationString);
    } catch (OperationException ex) {
      throw new ObnoRixException(ex);
    }
  }

  /**
   * Does nothing when no engine exists; finalize also calls this.
   */
  public void dispose() throws ObnoRixException {
    try {
      if (signer != null) {
        signer.dispose();
      }
    } catch (OperationException ex) {
      throw new ObnoRixException(ex);
    }
  }

  public String doAction(String actionID, String paramsArray) throws ObnoRixException {
    try {
      if (!initialized) {
        checkLicense();
        initialized = true;

        NeoOuterLayerEndpoint.setRtk(runtimeLicense);
      }
      return signer.doAction(actionID, paramsArray);
    } catch (OperationException ex) {
      throw new ObnoRixException(ex);
    }
  }

  public String extractAsyncData(String paramsArray) throws ObnoRixException {
    try {
      if (!initialized) {
        checkLicense();
        initialized = true;

        NeoOuterLayerEndpoint.setRtk(runtimeLicense);
      }
      return signer.extractAsyncData(paramsArray);
    } catch (OperationException ex) {
      throw new ObnoRixException(ex);
    }
  }

  /**
   * Disposes the engine when the object is collected; super.finalize runs even if dispose throws.
   */
  @Override
  public void finalize() throws Throwable
  {
    try {
      dispose();
    }
    finally {
      super.finalize();
    }
  }

  /**
   * Clears the slot whatever listener is passed, even one that was never added.
   */
  public synchronized void removeOfficeQuickSignerEventListener(OfficeQuickSignerEventListener listener) {    
    eventListener = null;
  }

  public void setSignCoreProperties(boolean value) throws ObnoRixException {
    try {
      signer.setAddCoreProperties(value);
    } catch (OperationException ex) {
      throw new ObnoRixException(ex);
    }
  }

  public void setSignDocument(boolean value) throws ObnoRixException {
    try {
      signer.setAddDocument(value);
    } catch (OperationException ex) {
      throw new ObnoRixException(ex);
    }
  }

  public void setSignSignatureOrigin(boolean value) throws ObnoRixException {
    try {
      signer.setAddSignatureOrigin(value);
    } catch (OperationException ex) {
      throw new ObnoRixException(ex);
    }
  }

  /**
   * The certificate's raw data is handed to the engine; null is passed on as null.
   */
  public void setSigningCertificate(Certificate value) throws ObnoRixException {
    try {
      signer.setSigningCertificate(value != null ? value.getData() : null);
    } catch (OperationException ex) {
      throw new ObnoRixException(ex);
    }
  }

  /**
   * Unlike the other setters, this one does not wrap OperationException.
   */
  public void setSigningChain(CertificateList value) {
    signer.setSigningChain(value != null ? (CertificateStore) value.getStore() : null);
  }

  /**
   * Returns the string from signer.exportDocument; signAsyncEnd later passes a caller-supplied
   * signature string to signer.completeSigning.
   */
  public String signAsyncBegin() {
    try {
      if (!initialized) {
        checkLicense();
        initialized = true;
        NeoOuterLayerEndpoint.setRtk(runtimeLicense);
      }
      return signer.exportDocument();
    } catch (OperationException ex) {
      // Rethrown as a checked ObnoRixException without a throws clause.
      throw sneakyThrow(new ObnoRixException(ex));
    }
  }

  public void signAsyncEnd(String signature) throws ObnoRixException {
    try {
      if (!initialized) {
        checkLicense();
        initialized = true;
        NeoOuterLayerEndpoint.setRtk(runtimeLicense);
      }
      signer.completeSigning(signature);
    } catch (OperationException ex) {
      throw new ObnoRixException(ex);
    }
  }
  
  /**
   * Signs through the engine with both flags false; signExternal differs only in passing true as
   * the first flag.
   */
  public void sign() {
    try {
      if (!initialized) {
        checkLicense();
        initialized = true;
        NeoOuterLayerEndpoint.setRtk(runtimeLicense);
      }
      try {
        signer.signDocument(false, false);
      } catch (OperationException ex) {
        // Rethrowing here keeps OperationException out of the generic branch below, so it reaches
        // the outer catch and becomes ObnoRixException. Any other exception goes to
        // ExceptionUtils.wrapAndThrow with the message "Failed to sign data".
        throw ex;
      } catch (Exception ex) {
        ExceptionUtils.wrapAndThrow(ex, "Failed to sign data");
      }
    } catch (OperationException ex) {
      throw sneakyThrow(new ObnoRixException(ex));
    }
  }

  public void signExternal() {
    try {
      if (!initialized) {
        checkLicense();
        initialized = true;
        NeoOuterLayerEndpoint.setRtk(runtimeLicense);
      }
      try {
        signer.signDocument(true, false);
      } catch (OperationException ex) {
        throw ex;
      } catch (Exception ex) {
        ExceptionUtils.wrapAndThrow(ex, "Failed to sign data");
      }
    } catch (OperationException ex) {
      throw sneakyThrow(new ObnoRixException(ex));
    }
  }

  // Throws the given exception without declaring it
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    // The cast to T is erased at runtime, so any Throwable, checked or not, leaves unchanged. The
    // RuntimeException return type lets callers write throw sneakyThrow(...), although the method
    // never returns.
    throw (T) thrown;
  }
}
