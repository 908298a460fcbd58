package obnorix;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.InputStream;
import java.io.Serializable;

import app.signing.JwsDigestFunction;
import app.signing.KeyMaterialRecord;
import app.signing.LicenseChecker;
import app.signing.OperationException;
import app.signing.SignatureListener;
import app.signing.SupercoreListener;
import app.signing.ValueUtils;

/**
 *  Calculates message digest. Supports many hash algorithms.
 */
public class HashFunction implements 
Serializable
 , SignatureListener, SupercoreListener
{

    /**
     * Encoding set by the constructor. With cetCompact or cetJSON, reset() fails with code
     * 1048578.
     */
    public static final int cetDefault = 0;
   
/**
 *  Output as raw binary data.
 */
    public static final int cetBinary = 1;
   
/**
 *  Output encoded in Base64.
 */
    public static final int cetBase64 = 2;
   
/**
 *  Compact JSON encoding; partial hashing is not supported with it.
 */
    public static final int cetCompact = 3;
   
/**
 *  JSON encoding; partial hashing is not supported with it.
 */
    public static final int cetJSON = 4;
  

    
    
    private transient String runtimeKeyBuffer = null;
    private JwsDigestFunction engine = null;
    /**
     * Created before the engine, because the engine constructor takes it.
     */
    private Object engineLock = null;
    private transient HashFunctionEventListener eventListener = null;
    
    /**
     * Set after the first licensed call passes the check. While false, every licensed call runs
     * checkEvaluationLicense again.
     */
    private boolean licenseChecked = false;
    private String runtimeLicense = null;
    /**
     * Held only until the first license check, which clears it in a finally block. After that, a
     * failed check always throws.
     */
    private Context context = null;
    
     /**
   *  Creates a new HashFunction instance.
   */
   
  public HashFunction() {
    this((Context) null, (String) null);
  }

    public HashFunction(Context context) {
        this(context, (String) null);
    }

    public HashFunction(String runtimeLicense) {
        this((Context) null, runtimeLicense);
    }

    /**
     * Throws when there is no context or the message contains code N or code O. Otherwise it shows
     * the evaluation dialog and returns. The context is cleared on every exit, so the dialog can
     * appear at most once.
     */
    private void checkEvaluationLicense() {
        try {
            LicenseChecker.checkRuntimeKey(406, HashFunction.class, runtimeLicense);
        } catch (RuntimeException e) {
            Log.e("ObnoRix 2024", e.getMessage());
            if (context == null || e.getMessage().contains("code: N") || e.getMessage().contains("code: O")) {
                throw e;
            }
            showEvaluationDialog("ObnoRix 2024 (HashFunction component).\r\n" +
                    "This application uses an evaluation version of the component. " +
                    "You may test it for a period of 30 days as specified in the Licensing Agreement. " +
                    " Further use requires a license.  " +
                    "For more information, please visit www.component-vendor.example.");
            licenseChecked = true;
        } finally {
            context = null;
        }
    }


    /**
     * Finalizes the hashing operation.
     */
public byte[] finish() {
  // Checked exceptions are passed on unchanged without being declared.
  try {
    try {
      // If the check throws, licenseChecked stays false and the next call checks again.
      if (!licenseChecked) { checkEvaluationLicense(); licenseChecked = true; NeoOuterLayerEndpoint.setRtk(runtimeLicense); } 
      // update, updateStream and finish all reject a missing hash function with code 1048579.
      if (engine.hashFunction == null) ValueUtils.throwHexError(1048579, "The hash function is not initialized");
      byte[] ret = engine.hashFunction.finish(); 
      // The digest is read before engine.reset(), which runs after every successful finish.
      engine.reset(); 
      return ret; 
    } catch (OperationException oe) {
      throw new ObnoRixException(oe);
    }
  } catch (Throwable t) {
    // ObnoRixException and any other throwable leave unchanged, so finish() needs no throws
    // clause.
    throw sneakyThrow(t);
  }
}
  
  
  /**
   *  This method is used internally by the class to fire the {@link HashFunctionEventListener#error error} event.
   *  
   */
      
public void fireError(int errorCode, String description) {
    // Without a listener the error is dropped.
    if (eventListener != null) {
      HashFunctionErrorEvent event = new HashFunctionErrorEvent(this);
      event.errorCode = errorCode;
      event.description = description;
      try {
          eventListener.error(event);
      } catch (Throwable t) {
          // The error handler is not fired again for its own failure, which could recurse. The
          // failure goes straight to the engine.
          OperationException oe1 = new OperationException(t, "An unhandled error occurred in the Error event handler: " + t.getMessage());
          engine.handleError(oe1);
      }
    }
  }
  
  /**
   *  This method is used internally by the class to fire the {@link HashFunctionEventListener#notification notification} event.
   *  
   */
      
public void fireNotification(String eventID, String eventParam) {
    if (eventListener != null) {
      HashFunctionNotificationEvent event = new HashFunctionNotificationEvent(this);
      event.eventID = eventID;
      event.eventParam = eventParam;
      try {
          eventListener.notification(event);
      } catch (Throwable t) {
          OperationException oe1 = new OperationException(t, "An unhandled error occurred in the Notification event handler: " + t.getMessage());
          // A failing handler is reported to the error listener first, then to the engine.
          HashFunctionErrorEvent event1 = new HashFunctionErrorEvent(this);
          event1.errorCode = oe1.code;
          event1.description = oe1.getMessage();
          eventListener.error(event1);
          engine.handleError(oe1);
      }
    }
  }
  
  /**
   *  This method is used internally by the class to fire the {@link HashFunctionEventListener#supercoreIntercept supercoreIntercept} event.
   *  Fired every time a SBSP message is sent to or received from the SBSC1000 server. If you are not sending SBSP commands yourself, most of this event's parameters can be ignored.
   *  
   */
      
@Override
public void fireSupercoreIntercept(int opId, String id, Object obj) {
    // Same reporting order as fireNotification.
    if (eventListener != null) {
      HashFunctionSupercoreInterceptEvent event = new HashFunctionSupercoreInterceptEvent(this);
      event.opId = opId;
      event.id = id;
      event.obj = obj;
      try {
          eventListener.supercoreIntercept(event);
      } catch (Throwable t) {
          OperationException oe1 = new OperationException(t, "An unhandled error occurred in the SupercoreIntercept event handler: " + t.getMessage());
          HashFunctionErrorEvent event1 = new HashFunctionErrorEvent(this);
          event1.errorCode = oe1.code;
          event1.description = oe1.getMessage();
          eventListener.error(event1);
          engine.handleError(oe1);
      }
    }
  }
  
    /**
     * Returns the name and configuration of the hash function currently in use.
     */
public String getAlgorithm() {
   return engine.hashAlgorithm;
  }
  /**
     * Input stream to hash.
     */
public InputStream getInputStream() {
   return engine.inputStream;
  }
  /**
     * JSON header settings of a JWS digest.
     */
public JWSettings getJsonSettings() {
  // Returns null when no headers are set; otherwise it returns a new JWSettings wrapper on each
  // call.
  JWSettings result = null;
  if (engine.headers != null) {
      result = new JWSettings(engine.headers);
  }
  return result;
}
  /**
     * The key used to compute a keyed hash of an input stream.
     */
public CryptoKey getKey() {
  // Returns null when no key is set; otherwise it returns a new CryptoKey wrapper on each call.
  CryptoKey result = null;
  if (engine.keyHolder != null) {
      result = new CryptoKey(engine.keyHolder);
  }
  return result;
}
  /**
     * The encoding of the hash output.
     */
public int getOutputEncoding() {
   return engine.outputEncoding;
  }
  /**
     * Whether FIPS mode is enabled.
     */
public boolean isFIPSMode() {
   return engine.fipsMode;
  }
  
/**
  *  Resets the class settings.
  *  
  */
public void reset() {
  try {
    try {
      if (!licenseChecked) { checkEvaluationLicense(); licenseChecked = true; NeoOuterLayerEndpoint.setRtk(runtimeLicense); } 
      // JSON encodings are refused here, so switch the encoding before calling reset().
      if (engine.outputEncoding == cetCompact || engine.outputEncoding == cetJSON) ValueUtils.throwHexError(1048578, "Partial hashing is not yet implemented for JSON encoding");
      engine.initialize();
    } catch (OperationException oe) {
      throw new ObnoRixException(oe);
    }
  } catch (Throwable t) {
    throw sneakyThrow(t);
  }
}


    
    /**
     * The license is passed to the endpoint before the engine is built. The engine then starts
     * with SHA256 and cetDefault encoding.
     */
    public HashFunction(Context context, String runtimeLicense) {
        this.runtimeLicense = runtimeLicense;
        this.context = context;
        NeoOuterLayerEndpoint.connectToSupercore();
        NeoOuterLayerEndpoint.setRtk(this.runtimeLicense);
        try {
            JNIExtractor.loadLib();
        } catch (Exception e) {
        }
        try {
            // The lock must exist before the engine, which receives it in its constructor.
            engineLock = new Object();
            engine = new JwsDigestFunction(this, engineLock);
            // SHA256 stays the algorithm until setAlgorithm is called.
            engine.useDefaultAlgorithm("SHA256");
            engine.prepare();
            engine.setOutputEncoding(cetDefault);
        } catch (OperationException oe) {
        }
    }

    
    
  /**
   *  Adds a HashFunctionEventListener.
    *
   *  @param eventListener The HashFunctionEventListener to add.
   */
      
public synchronized  void addHashFunctionEventListener(HashFunctionEventListener eventListener) {
    // Only one listener is kept; a second call replaces the first.
    this.eventListener = eventListener;
  }
  
  /**
   *  
   *  This method is used to set or retrieve a specific operation setting or configuration parameter.
   *  
   */
  
/**
  *  Returns the value of the configuration parameter with the specified name. If a component-wide configuration parameter is specified, returns the value of this parameter; otherwise, queries the underlying crypto module.
  *  
   */
  public String config(String configurationString) throws ObnoRixException {
    try {
      if (!licenseChecked) { checkEvaluationLicense(); licenseChecked = true; NeoOuterLayerEndpoint.setRtk(runtimeLicense); } 
      return engine.config(configurationString);
    } catch (OperationException oe) {
      throw new ObnoRixException(oe);
    }
  }
  
  
  /**
   * No-op, so finalize() only reaches the superclass.
   */
  public void dispose() throws ObnoRixException {
    // The engine needs no explicit release.
  }

  @Override
  public void finalize() throws Throwable
  {
    try {
      dispose();
    } finally {
      super.finalize();
    }
  }
  

  
  /**
   *  
   *  This method invokes the given action on the class. It is reserved for future use.
   *  
   */
  
/**
  *  This method is supposed to be used to execute some special actions on the class. In most cases, it is not used.
  *  
   */
  public String doAction(String actionID, String actionParams) throws ObnoRixException {
    try {
      if (!licenseChecked) { checkEvaluationLicense(); licenseChecked = true; NeoOuterLayerEndpoint.setRtk(runtimeLicense); } 
      return engine.doAction(actionID, actionParams);
    } catch (OperationException oe) {
      throw new ObnoRixException(oe);
    }
  }
  
  public String getAbout() {
    return AboutPropertyEditor.getAboutText();
  }
  
  
  
  public String getRuntimeLicense() {
    // A stored non-empty value wins. Otherwise the machine key is looked up, and a failure leaves
    // it null.
    if (this.runtimeLicense != null && this.runtimeLicense.length() > 0) {
        return this.runtimeLicense;
    }
    try {
    	this.runtimeLicense = LicenseChecker.checkMachineKey(406, HashFunction.class, new int[1]);
    } catch (Exception e) {}
    if (this.runtimeLicense != null)
        NeoOuterLayerEndpoint.setRtk(this.runtimeLicense);
    // Never returns null; without a license it returns an empty string.
    if (this.runtimeLicense != null) return this.runtimeLicense; else return "";
  }
  
  
  
  
/**
  *  Hashes the data specified in the Data parameter, returning the result as one call. If Key property is set, the function will perform keyed hashing using the provided key.
  *  
   */
  public byte[] hash(byte[] data) throws ObnoRixException {
    try {
      if (!licenseChecked) { checkEvaluationLicense(); licenseChecked = true; NeoOuterLayerEndpoint.setRtk(runtimeLicense); } 
      return engine.computeDigest(data);
    } catch (OperationException oe) {
      throw new ObnoRixException(oe);
    }
  }
  
/**
  *  Hashes the data from the file specified in FileName, returning the result as one call.
  *  
   */
  public byte[] hashFile(String fileName) throws ObnoRixException {
    try {
      if (!licenseChecked) { checkEvaluationLicense(); licenseChecked = true; NeoOuterLayerEndpoint.setRtk(runtimeLicense); } 
      return engine.computeFileDigest(fileName);
    } catch (OperationException oe) {
      throw new ObnoRixException(oe);
    }
  }
  
/**
  *  Hashes the data from the stream specified by the InputStream property, returning the result as one call.
  *  
   */
  public byte[] hashStream() throws ObnoRixException {
    try {
      if (!licenseChecked) { checkEvaluationLicense(); licenseChecked = true; NeoOuterLayerEndpoint.setRtk(runtimeLicense); } 
      return engine.computeStreamDigest();
    } catch (OperationException oe) {
      throw new ObnoRixException(oe);
    }
  }
  
  
  
  /**
   *  Removes the HashFunctionEventListener.
   *  @param eventListener The HashFunctionEventListener to be removed.
   */
      
public synchronized  void removeHashFunctionEventListener(HashFunctionEventListener eventListener) {
    // Clears the single listener whatever argument is passed.
    this.eventListener = null;
  }
  
  
  
  /**
   *  A reserved property. Do not use it.
   */
      
public void setAbout(String about) {
  
}
  
  
  
  /**
   *  Sets the encoding of the hash output.
   */
      
public void setOutputEncoding(int outputEncoding) throws ObnoRixException {
  try {
   // Setters skip the license check; only operations run it. A JSON encoding is accepted here but
   // makes reset() fail.
   engine.setOutputEncoding(outputEncoding);
  } catch (OperationException oe) {
    throw new ObnoRixException(oe);
  }
}
  
  
  
  /**
   *  You can set the runtime license value to gain immediate access to the product functionality and avoid the runtime key generation routine.
   */
      
public void setRuntimeLicense(String runtimeLicense) {
  // Null and empty values are ignored.
  if (runtimeLicense != null && runtimeLicense.length() > 0) {
      this.runtimeLicense = runtimeLicense;
      NeoOuterLayerEndpoint.setRtk(this.runtimeLicense);
  }
  // Example: "-" is first stored by the branch above, then replaced by null here, and the endpoint
  // gets "".
  if ("-".equals(runtimeLicense)) {
      this.runtimeLicense = null;
      NeoOuterLayerEndpoint.setRtk("");
  }
}
  
  
  
/**
  *  Feeds the contents of the specified file to the hash function.
  *  
   */
  public void updateFile(String fileName) throws ObnoRixException {
    try {
      if (!licenseChecked) { checkEvaluationLicense(); licenseChecked = true; NeoOuterLayerEndpoint.setRtk(runtimeLicense); } 
      engine.updateFromFile(fileName);
    } catch (OperationException oe) {
      throw new ObnoRixException(oe);
    }
  }
  
  
  /**
   *  Sets the name of the hash algorithm to use.
   */
      
public void setAlgorithm(String algorithm) throws ObnoRixException {
  try {
   engine.hashAlgorithm = algorithm;
  } catch (OperationException oe) {
    throw new ObnoRixException(oe);
  }
}
  
  
  
  /**
   *  Enables or disables the FIPS mode.
   */
      
public void setFIPSMode(boolean fIPSMode) throws ObnoRixException {
  try {
   engine.fipsMode = fIPSMode;
  } catch (OperationException oe) {
    throw new ObnoRixException(oe);
  }
}
  
  
  
  /**
   *  This property specifies the input stream to hash.
   */
      
public void setInputStream(InputStream inputStream) throws ObnoRixException {
  try {
   engine.inputStream = inputStream;
  } catch (OperationException oe) {
    throw new ObnoRixException(oe);
  }
}
  
  
  
  /**
   *  Sets the key used for keyed hashing; a copy of the key is kept.
   */
      
public void setKey(CryptoKey key) throws ObnoRixException {
  try {
   KeyMaterialRecord keyholder = null;
   if (key != null) {
    keyholder = key.getHolder();
   }
   // Compared by reference. A new copy is made only when the holder differs, and null clears the
   // key.
   if (keyholder != engine.keyHolder) {
    if (engine.keyHolder != null) {
     engine.keyHolder = null;
    }
    if (keyholder != null) {
     // A fresh record is created, so the engine never holds the caller's holder object.
     engine.keyHolder = new KeyMaterialRecord();
     engine.keyHolder.copyFrom(keyholder);
    }
   }
  } catch (OperationException oe) {
    throw new ObnoRixException(oe);
  }
}
  
  
  
/**
  *  Feeds a chunk of data to the hash function.
  *  
   */
  public void update(byte[] inputData) {
    try {
      try {
        if (!licenseChecked) { checkEvaluationLicense(); licenseChecked = true; NeoOuterLayerEndpoint.setRtk(runtimeLicense); } 
        if (engine.hashFunction == null) ValueUtils.throwHexError(1048579, "The hash function is not initialized");
        engine.hashFunction.update(inputData);
      } catch (OperationException oe) {
        throw new ObnoRixException(oe);
      }
    } catch (Throwable t) {
      throw sneakyThrow(t);
    }
  }

  /**
   * Updates the hash operation with data from current InputStream.
   */
public void updateStream() {
  try {
    try {
      if (!licenseChecked) { checkEvaluationLicense(); licenseChecked = true; NeoOuterLayerEndpoint.setRtk(runtimeLicense); } 
      if (engine.hashFunction == null) ValueUtils.throwHexError(1048579, "The hash function is not initialized");
      // Needs both an initialized hash and a stream from setInputStream.
      if (engine.inputStream == null) ValueUtils.throwHexError(1048578, "No input stream provided");
      engine.hashFunction.updateStream(engine.inputStream, 0); 
    } catch (OperationException oe) {
      throw new ObnoRixException(oe);
    }
  } catch (Throwable t) {
    throw sneakyThrow(t);
  }
}

    private void showEvaluationDialog(final String message) {
        // A thread without a Looper gets one here. The call then blocks in Looper.loop() until OK
        // is pressed.
        final boolean needLooper = (Looper.myLooper() == null);
        if (needLooper) {
            Looper.prepare();
        }
        final AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // Created after Looper.prepare(), because a Handler binds to the current thread's Looper.
        final Handler handler = new Handler();
        final DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dialog, final int min) {
                dialog.cancel();
                if (needLooper) {
                    // Ends the loop started below, letting showEvaluationDialog return.
                    Looper.myLooper().quit();
                }
            }
        };
        // Not cancelable, so only the OK button ends the nested loop.
        builder.setMessage(message).setCancelable(false).setPositiveButton("OK", listener);
        if (needLooper) {
            handler.post(new Runnable() {
                public void run() {
                    builder.show();
                }
            });
            Looper.loop();
            Log.d("SSL", "Out of looper!");
        } else {
            // With an existing Looper the dialog is shown and the method returns at once.
            builder.show();
        }
    }

    // Rethrows any throwable without the compiler requiring it to be declared.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
