/*
 * Wraps an OfficeDecryptorEngine that decrypts an Office-format document. Input is set as bytes, a
 * file name or a stream, output is read back as bytes or written to a file or stream, and the
 * password, format and encryption details live as fields on the engine. Setters write straight
 * into those fields, and decrypt runs the engine after a one-time license check that config,
 * doAction and reset share through runtimeChecked. The fire methods forward events to the single
 * registered listener, and the decryption-password callback lets that listener cancel by writing
 * back through a one-element boolean array.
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

import app.signing.CryptoMappings;
import app.signing.DocumentMarker;
import app.signing.LicenseChecker;
import app.signing.OfficeDecryptorEngine;
import app.signing.OfficeDocs;
import app.signing.OfficeDocumentStream;
import app.signing.OperationException;
import app.signing.SupercoreListener;
import app.signing.ValueUtils;

public class OfficeDecryptor implements Serializable, DocumentMarker, SupercoreListener {

  private transient String errorText;
  /**
   * Holds the input, output, password and result fields; the getters and setters below read and
   * write it directly.
   */
  private OfficeDecryptorEngine engine;

  /**
   * Lock object handed to the engine.
   */
  private Object lock;
  
  /**
   * Document format codes from 0 to 4, with 0 when the format is not known.
   */
  public static final int odfUnknown = 0;

  public static final int odfBinary = 1;

  public static final int odfOpenXML = 2;

  public static final int odfOpenXPS = 3;

  public static final int odfOpenDocument = 4;

  /**
   * Encryption type codes from 0 to 5, with 0 as the default; getEncryptionType returns the
   * engine's int in this form.
   */
  public static final int oetDefault = 0;

  public static final int oetBinaryRC4 = 1;

  public static final int oetBinaryRC4CryptoAPI = 2;

  public static final int oetOpenXMLStandard = 3;

  public static final int oetOpenXMLAgile = 4;

  public static final int oetOpenDocument = 5;

  /**
   * Only one listener is kept: adding replaces it and removing clears it. Transient, so it is not
   * kept across serialization.
   */
  private transient OfficeDecryptorEventListener listener;

  public OfficeDecryptor() {this(null,null);}
  /**
   * Set once the license check has passed or the evaluation dialog has been shown, so guarded
   * methods skip verifyLicense afterwards.
   */
  private boolean runtimeChecked = false;

  private String runtimeLicense;
  /**
   * Used only to build the evaluation dialog. verifyLicense nulls it in its finally block, so the
   * dialog can appear at most once per instance.
   */
  private Context context;

  /**
   * Checks the runtime key with LicenseChecker, passing 816 and this class. On a RuntimeException
   * it logs the message; if a context is still held and the message contains neither "code: N" nor
   * "code: O", it shows the evaluation dialog and returns normally, otherwise it rethrows.
   */
  private void verifyLicense() {
    try {
      LicenseChecker.checkRuntimeKey(816, OfficeDecryptor.class, runtimeLicense);
    } catch (RuntimeException e) {
      Log.e("ObnoRix 2024", e.getMessage());
      if (context != null && !(e.getMessage().contains("code: N") || e.getMessage().contains("code: O"))) {
        showEvaluationDialog("ObnoRix 2024 (OfficeDecryptor component).\r\nThis application uses an evaluation version of the component. You may test it for a period of 30 days as specified in the Licensing Agreement.  Further use requires a license.  For more information, please visit www.vendor.example.");
        runtimeChecked = true;
        return;
      }
      throw e;
    } finally {
      // Runs on every path, including the rethrow, so the context reference is dropped after the
      // first attempt.
      context = null;
    }
  }

  /**
   * The listener sees the current cancel flag in the event and may change it, and the flag is
   * copied back into cancel[0] so the caller reads the listener's decision. With no listener,
   * cancel[0] stays as it was.
   */
  @Override
  public void fireDecryptionPasswordNeeded(boolean[] cancel) {
    if (this.listener!=null) {
      OfficeDecryptorDecryptionPasswordNeededEvent oe = new OfficeDecryptorDecryptionPasswordNeededEvent(this);
      oe.cancelDecryption = cancel[0];
      try { this.listener.decryptionPasswordNeeded(oe); } catch (Throwable t) {
        OperationException oex = new OperationException(t,
            a_2.a(t,
                new StringBuilder("An unhandled error occurred in the DecryptionPasswordNeeded event handler: ")));

        // Redirect the exception to the Error event.
        OfficeDecryptorErrorEvent ee = new OfficeDecryptorErrorEvent(this);
        ee.errorCode = oex.code;
        ee.description = oex.getMessage();
        this.listener.error(ee);
        this.engine.recordException(oex);
      }
      // Runs even when the handler threw, so a cancel set before the failure still takes effect.
      cancel[0] = oe.cancelDecryption;
    }
  }

  /**
   * Delivers an error event. A throwable from the handler is wrapped and recorded in the engine
   * instead of being redirected, because the handler that failed is the error handler itself.
   */
  public void fireError(int errorCode, String description) {
    if (this.listener!=null) {
      OfficeDecryptorErrorEvent oe = new OfficeDecryptorErrorEvent(this);
      oe.errorCode = errorCode;
      oe.description = description;
      try { this.listener.error(oe); } catch (Throwable t) {
        OperationException oex = new OperationException(t,
            a_2.a(t,
                new StringBuilder("An unhandled error occurred in the Error event handler: ")));
        this.engine.recordException(oex);
      }
    }
  }

  @Override
  public void fireNotification(String eventID, String eventParam) {
    if (this.listener!=null) {
      OfficeDecryptorNotificationEvent oe = new OfficeDecryptorNotificationEvent(this);
      oe.eventID = eventID;
      oe.eventParam = eventParam;
      try { this.listener.notification(oe); } catch (Throwable t) {
        OperationException oex = new OperationException(t,
            a_2.a(t,
                new StringBuilder("An unhandled error occurred in the Notification event handler: ")));

        // Redirect the exception to the Error event.
        OfficeDecryptorErrorEvent ee = new OfficeDecryptorErrorEvent(this);
        ee.errorCode = oex.code;
        ee.description = oex.getMessage();
        this.listener.error(ee);
        this.engine.recordException(oex);
      }
    }
  }

  @Override
  public void fireSupercoreIntercept(int opId, String id, Object obj) {
    if (this.listener!=null) {
      OfficeDecryptorSupercoreInterceptEvent oe = new OfficeDecryptorSupercoreInterceptEvent(this);
      oe.opId = opId;
      oe.id = id;
      oe.obj = obj;
      try { this.listener.supercoreIntercept(oe); } catch (Throwable t) {
        OperationException oex = new OperationException(t,
            a_2.a(t,
                new StringBuilder("An unhandled error occurred in the SupercoreIntercept event handler: ")));

        // Redirect the exception to the Error event.
        OfficeDecryptorErrorEvent ee = new OfficeDecryptorErrorEvent(this);
        ee.errorCode = oex.code;
        ee.description = oex.getMessage();
        this.listener.error(ee);
        this.engine.recordException(oex);
      }
    }
  }




  /**
   * Returns the document's format.
   * @return Returns the document's format.
   */
  public int getDocumentFormat()
  {
    // Computed from the engine's document through OfficeDocs on each call, not stored.
    return OfficeDocs.documentFormatCode(this.engine.document);
  }

  /**
   * Contains the document's type.
   * @return Contains the document's type.
   */
  public String getDocumentType()
  {
    return OfficeDocs.getDocumentTypeName(this.engine.document);
  }

  /**
   * Contains the encryption algorithm, or an empty string if none is set.
   * @return Contains the encryption algorithm, or an empty string if none is set.
   */
  public String getEncryptionAlgorithm()
  {
    // An algorithm id of 0 means none is set and yields the empty string; any other id is turned
    // into its name by CryptoMappings.
    int alg = this.engine.encryptionAlgorithm;
    return (alg != 0) ?
            CryptoMappings.symmetricAlgorithmNameFromId(alg) : "";
  }

  /**
   * Contains the document's encryption type.
   * @return Contains the document's encryption type.
   */
  public int getEncryptionType()
  {
    return this.engine.encryptionType;
  }

  /**
   * Contains the data to decrypt.
   * @return Contains the data to decrypt.
   */
  public byte[] getInputBytes()
  {
    // Returns the engine's own array, while setInputBytes stores a clone of the caller's array.
    return this.engine.inputBytes;
  }

  /**
   * Contains the name of the file to decrypt.
   * @return Contains the name of the file to decrypt.
   */
  public String getInputFile()
  {
    return this.engine.inputFileName;
  }

  /**
   * Contains the stream to decrypt.
   * @return Contains the stream to decrypt.
   */
  public InputStream getInputStream()
  {
    return this.engine.inputStream;
  }

  /**
   * Contains the decrypted document data.
   * @return Contains the decrypted document data.
   */
  public byte[] getOutputBytes()
  {
    // Returns the engine's decryptedBytes field.
    return this.engine.decryptedBytes;
  }

  /**
   * Contains the name of the file to store the decrypted document in.
   * @return Contains the name of the file to store the decrypted document in.
   */
  public String getOutputFile()
  {
    return this.engine.outputFilename;
  }

  /**
   * Contains the stream to write the decrypted document to.
   * @return Contains the stream to write the decrypted document to.
   */
  public OutputStream getOutputStream()
  {
    return this.engine.outputStream;
  }

  /**
   * Contains the decryption password.
   * @return Contains the decryption password.
   */
  public String getPassword()
  {
    return this.engine.password;
  }

  /**
   * Determines if the component is running in FIPS mode.
   * @return Determines if the component is running in FIPS mode.
   */
  public boolean isFIPSMode()
  {
    return this.engine.fipsMode;
  }

  /**
   * Resets the component's state.
   */
  public void reset() throws ClassNotFoundException,ObnoRixException
  {
    try
    {
            // The license check runs only on the first guarded call; once it returns, the key is
            // registered with NeoOuterLayerEndpoint again.
            if (!runtimeChecked) {
              verifyLicense();
              runtimeChecked = true;
              NeoOuterLayerEndpoint.setRtk(runtimeLicense);
            }
      this.engine.reset();
    }
    catch (OperationException e_)
    {
            throw new ObnoRixException(e_);
    }
  }

  public void setFIPSMode(boolean fipsMode) throws ObnoRixException
  {
    try
    {
            this.engine.fipsMode = fipsMode;
    }
    catch (OperationException e_)
    {
            throw new ObnoRixException(e_);
    }
  }

  public void setInputBytes(byte[] inputBytes) throws ObnoRixException
  {
    try
    {
            OfficeDocumentStream engine = this.engine;
            // Cloning keeps later changes to the caller's array out of the engine; null stays null
            // before normalizeBytes.
            byte[] copy = (inputBytes != null) ? inputBytes.clone() : null;
            engine.inputBytes = ValueUtils.normalizeBytes(copy);
    }
    catch (OperationException e_)
    {
            throw new ObnoRixException(e_);
    }
  }

  public void setInputFile(String inputFile) throws ObnoRixException
  {
    try
    {
            this.engine.inputFileName = inputFile;
    }
    catch (OperationException e_)
    {
            throw new ObnoRixException(e_);
    }
  }

  public void setInputStream(InputStream inputStream) throws ObnoRixException
  {
    try
    {
            this.engine.inputStream = inputStream;
    }
    catch (OperationException e_)
    {
            throw new ObnoRixException(e_);
    }
  }

  public void setOutputFile(String outputFile) throws ObnoRixException
  {
    try
    {
            this.engine.outputFilename = outputFile;
    }
    catch (OperationException e_)
    {
            throw new ObnoRixException(e_);
    }
  }

  public void setOutputStream(OutputStream outputStream) throws ObnoRixException
  {
    try
    {
            this.engine.outputStream = outputStream;
    }
    catch (OperationException e_)
    {
            throw new ObnoRixException(e_);
    }
  }

  public void setPassword(String password) throws ObnoRixException
  {
    try
    {
            this.engine.password = password;
    }
    catch (OperationException e_)
    {
            throw new ObnoRixException(e_);
    }
  }



  public OfficeDecryptor(Context ctx) {this(ctx,null);}

  /**
   * Shows a non-cancelable alert whose OK button does nothing beyond closing it. If the calling
   * thread has no Looper, one is prepared, the show call is posted to it and Looper.loop() blocks
   * this thread; otherwise the dialog is shown directly.
   */
  private void showEvaluationDialog(String message) {
    // Checked first because both the Handler and the dialog need a Looper on the calling thread.
    boolean bLoopNeeded = (Looper.myLooper() == null);
    if (bLoopNeeded) Looper.prepare();
    final AlertDialog.Builder alert = new AlertDialog.Builder(context);
    final Handler h = new Handler();

    DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialogInterface, int i) {

      }
    };

    alert
            .setMessage(message)
            .setCancelable(false)
            .setPositiveButton("OK", listener);


    //if this thread has no looper yet we have to run one
    if (bLoopNeeded) {

      // Posted instead of called directly so it runs once the loop below starts processing
      // messages.
      h.post(new Runnable() {
        @Override
        public void run() {
          alert.show();
        }
      });

      Looper.loop();
      Log.d("SSL","Out of looper!");
    } else {
      alert.show();
    }
  }
   
  /**
   * The key is registered before the engine exists, and a failure to load the native library is
   * ignored. Unlike OTPServer, initialize runs first here, and the output file name, password and
   * input file name are cleared afterwards; an OperationException during setup is caught and
   * ignored.
   */
  public OfficeDecryptor(Context ctx_, String runtimeLicense) {
    this.runtimeLicense = runtimeLicense;
    context = ctx_;
    NeoOuterLayerEndpoint.connectToSupercore();
    NeoOuterLayerEndpoint.setRtk(this.runtimeLicense);
    
    /* try loading native library */ 
    try {
      JNIExtractor.loadLib();
    } catch (Exception e) {
      // failures are ignored
    }
                  
    try {

              this.lock = new Object();
              this.engine = new OfficeDecryptorEngine(this, lock);
              this.engine.initialize();
              this.engine.clearFilename("");
              this.engine.clearPassword("");
              this.engine.clearInputFileName("");

    }
    catch (OperationException e_)
    {
    }
  }

  public OfficeDecryptor(String runtimeLicense) {
            this(null,runtimeLicense);
  }

   /**
    * Add the OfficeDecryptorEventListener event listener.
    *
    * @param value The event listener to be added.
    */
   public synchronized void addOfficeDecryptorEventListener(OfficeDecryptorEventListener value) {
     // Replaces any earlier listener instead of adding to a list.
     this.listener = value;

   }
   /**
    * Returns the engine's value for a configuration property name, after the one-time license
    * check.
    */
   public String config(String propName) throws ObnoRixException
   {
      try
      {
         if (!runtimeChecked) {
            verifyLicense();
            runtimeChecked = true;
            NeoOuterLayerEndpoint.setRtk(runtimeLicense);
         }
         return this.engine.getConfig(propName);
      }
      catch (OperationException e_)
      {
         throw new ObnoRixException(e_);
      }
   }
   /**
    * Decrypts the input document.
    */
   public void decrypt() throws ObnoRixException
   {
      try
      {
         if (!runtimeChecked) {
            verifyLicense();
            runtimeChecked = true;
            NeoOuterLayerEndpoint.setRtk(runtimeLicense);
         }
                  // Uses whichever input, output target and password the setters stored on the
                  // engine; an engine failure surfaces as ObnoRixException.
                  this.engine.decrypt();
      }
      catch (OperationException e_)
      {
         throw new ObnoRixException(e_);
      }
   }
   public void dispose() throws ObnoRixException
   {
      try
      {
         if (engine != null) { }
      }
      catch (OperationException e_)
      {
         throw new ObnoRixException(e_);
      }
   }

   /**
    * Passes an action name and its parameters to the engine and returns its string result, after
    * the one-time license check.
    */
   public String doAction(String action_, String actionParams) throws ObnoRixException
   {
      try
      {
         if (!runtimeChecked) {
            verifyLicense();
            runtimeChecked = true;
            NeoOuterLayerEndpoint.setRtk(runtimeLicense);
         }
         return this.engine.executeAction(action_, actionParams);
      }
      catch (OperationException e_)
      {
         throw new ObnoRixException(e_);
      }
   }

   /**
    * Calls dispose at garbage collection and always chains to Object.finalize, even when dispose
    * throws.
    */
   @Override
   public void finalize() throws Throwable
   {
      try
      {
          dispose();
      }
      finally
      {
         super.finalize();
      }
   }

   public String getAbout()
   {
      return AboutPropertyEditor.getAboutText();
   }

   public void setAbout(String about)
   {
   }

   /**
    * Returns the stored key if it is non-empty. Otherwise it asks LicenseChecker for a machine key
    * with 816 and this class, ignoring any exception, stores a non-null result and registers it.
    * Returns the empty string, never null, when no key is found.
    */
   public String getRuntimeLicense()
   {
      if ((runtimeLicense != null) && (runtimeLicense.length() > 0)) return runtimeLicense;
      int[] reason = new int[1];
      try {
         runtimeLicense = LicenseChecker.checkMachineKey(816, OfficeDecryptor.class, reason);
      } catch (Exception e) {
      }
      if (runtimeLicense != null) NeoOuterLayerEndpoint.setRtk(runtimeLicense);
      return (runtimeLicense == null) ? "" : runtimeLicense;
   }

   /**
    * Null or empty values are ignored. For "-", the first branch stores and registers it like any
    * key, then the second sets the field to null and registers an empty key instead.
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

   /**
    * Clears the listener no matter which listener is passed.
    */
   public synchronized void removeOfficeDecryptorEventListener(OfficeDecryptorEventListener value) {
     this.listener = null;
   }

}
