package obnorix;

import android.content.DialogInterface;
import android.os.Looper;
import android.util.Log;

import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;

import app.signing.ByteArrayUtils;
import app.signing.CertificateSpecList;
import app.signing.CryptoMappings;
import app.signing.LicenseChecker;
import app.signing.MessageEncryptionJob;
import app.signing.OperationException;
import app.signing.PkcsAttribute;
import app.signing.SupercoreListener;
import app.signing.ValueUtils;

/**
 * Encrypts a message.
 *
 * The MessageEncryptor component encrypts messages either with a symmetric
 * <a href="MessageEncryptor.html#KEY">Key</a> or for the certificates held in
 * <a href="MessageEncryptor.html#ENCRYPTIONCERTIFICATES">EncryptionCertificates</a>,
 * as selected by <a href="MessageEncryptor.html#ENCRYPTIONTYPE">EncryptionType</a>.
 *
 * The input is taken from InputBytes, InputFile or InputStream, and the result
 * is written to OutputBytes, OutputFile or OutputStream. Custom attributes can be
 * added to the message with <a href="MessageEncryptor.html#ADDATTRIBUTE">AddAttribute</a>.
 *
 * Once the component has been configured, the <a href="MessageEncryptor.html#ENCRYPT">
 * Encrypt</a> method invokes the encryption operation.
 */

public class MessageEncryptor implements  Serializable, SupercoreListener {

  /**
   * Unused within this class.
   */
  private transient String lastMessage = null;

  /**
   * Built in the constructor with this component as its listener. Every property accessor reads or
   * writes its fields directly.
   */
  private MessageEncryptionJob engine = null;
  private Object lock = null;

  /**
   * The encryption type is not known.
   */
  public static final int metUnknown = 0;

  /**
   * The content is encrypted for certificates.
   */
  public static final int metCertEncrypted = 1;

  /**
   * The content is encrypted with the key, not certificate.
   */
  public static final int metKeyEncrypted = 2;

  /**
   * The content is encrypted for certificates and authenticated.
   */
  public static final int metCertEncryptedAndAuthenticated = 3;
  
  
  /** @exclude */
  private MessageEncryptorEventListener eventListener = null;

  /** @exclude */
  public synchronized void addMessageEncryptorEventListener(MessageEncryptorEventListener mel) {
    // Only one listener is held, so adding a listener replaces any earlier one.
    eventListener = mel;
  }

  /** @exclude */
  public synchronized void removeMessageEncryptorEventListener(MessageEncryptorEventListener mel) {
    // Clears the listener whatever is passed, even a listener that was never added.
    eventListener = null;
  }

  /** @exclude */
  public void fireError(int errorCode, String description) {
    MessageEncryptorErrorEvent e = null;

    if (eventListener != null) {
      e = new MessageEncryptorErrorEvent(this);
      e.errorCode = errorCode;
      e.description = description;

      // An exception from the error handler goes to the engine's reportError and does not reach
      // the caller.
      try {
        eventListener.error(e);
      }
      catch (Throwable t) {
        OperationException oe = new OperationException(t, "An unhandled error occurred in the Error event handler: " + t.getMessage());

        engine.reportError(oe);

      }

    }
  }
  /** @exclude */
  public void fireNotification(String eventID, String eventParam) {
    MessageEncryptorNotificationEvent e = null;

    if (eventListener != null) {
      e = new MessageEncryptorNotificationEvent(this);
      e.eventID = eventID;
      e.eventParam = eventParam;

      try {
        eventListener.notification(e);
      }
      catch (Throwable t) {
        // A failing notification handler is reported through the error event first, then to the
        // engine. An exception from that error handler is not caught here.
        OperationException oe = new OperationException(t, "An unhandled error occurred in the Notification event handler: " + t.getMessage());

        MessageEncryptorErrorEvent ler = new MessageEncryptorErrorEvent(this);
        ler.errorCode = oe.code;
        ler.description = oe.getMessage();

        eventListener.error(ler);

        engine.reportError(oe);

      }

    }
  }


  private void showMessageDialog(String txt) {
      // A dialog needs a Looper on the calling thread, so a thread without one gets its own here.
      boolean  needQuit = (Looper.myLooper() == null);
      android.content.DialogInterface.OnClickListener lst;

      if (needQuit) {
        // This must run before the Handler below is created, because a Handler binds to the
        // current thread's Looper.
        Looper.prepare();
      }

      android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this.context);
      final android.os.Handler hnd = new android.os.Handler();
      lst = new android.content.DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int id) { }
      };

      builder.setMessage(txt)
        .setCancelable(false)
        .setPositiveButton("OK", lst);

      if (needQuit) {
        // show() is posted so it runs once Looper.loop() starts. loop() then blocks this thread
        // until the looper is quit.
        hnd.post(new Runnable() {
          public void run() {
              builder.show();
          }
        });
      Looper.loop();
      Log.d("SSL", "Out of looper!");
      }
      else
        builder.show();
    }

  private String runtimeLicense;
  private boolean licenseChecked = false;
  private android.content.Context context;

  /**
    *  Calls LicenseChecker.checkRuntimeKey to validate the runtime key,
    *  showing the evaluation notice when an evaluation key is in use.
    */
  private void checkLicense() {
	try {
      LicenseChecker.checkRuntimeKey(279, MessageEncryptor.class, runtimeLicense);
    }
    catch (RuntimeException e) {
      Log.e("ObnoRix 2024", e.getMessage());
      // The notice appears only when a context is present and the message contains neither "code:
      // N" nor "code: O". Every other failure is rethrown to the caller.
      if ((context != null) && !e.getMessage().contains("code: N") && !e.getMessage().contains("code: O")) {
        showMessageDialog("ObnoRix 2024 (MessageEncryptor component).\r\nThis application uses an evaluation version of the component. You may test it for a period of 30 days as specified in the Licensing Agreement.  Further use requires a license.  For more information, please visit www.vendor.example.");
        licenseChecked = true;
      }
      else
        throw e;
    }
	finally {
      // The context is dropped after the first check whatever the outcome, so no later check can
      // show a dialog.
      context = null;
    }
  }

  
  /**
   * Adds attribute to the set of attributes stored in the message.
   *
   * Adds user-defined attribute to the CMS/PKCS&#35;7-style message. 
   * 
   * @param oid Attribute OID.
   * @param value Attribute data.
   * @param signed true to add a signed attribute, false to add an unsigned one.
   * @return the value returned by the attribute list.
   * @throws ObnoRixException an exception if there is any error.
   */

  public int addAttribute(String oid, byte[] value, boolean signed) throws ObnoRixException {
    int ret = -1;
    try {
      // The key is validated only on the first licensed call. setRtk runs only if checkLicense did
      // not throw.
      if (!licenseChecked) {
        checkLicense(); licenseChecked = true;
        NeoOuterLayerEndpoint.setRtk(runtimeLicense);
      }
      PkcsAttribute attribute = new PkcsAttribute();
      attribute.oid = oid;
      // The value is copied, so later changes to the caller's array do not reach the stored
      // attribute.
      attribute.value = ByteArrayUtils.copy(value);
      // signed picks the signed or the unsigned list, and the result is whatever that list's add
      // returns.
      ret = (signed ? engine.signedAttributes : engine.unsignedAttributes).add(attribute);
    } catch (OperationException e) {
      throw new ObnoRixException(e);
    }
	return ret;
  }

  /**
   * Encryption type.
   *
   * Returns the envelope type used for encryption (one of the met* constants).
   */
  public int getEncryptionType() {
    return engine.encryptionType;
  }

  /**
   * The actual binary input.
   *
   * Contains the binary data to encrypt.
   */
  public byte[] getInputBytes() {
    return engine.inputBytes;
  }

  /**
   * The location of the binary input.
   *
   * Contains the path to the file containing the message to encrypt.
   *
   * @see InputStream
   */
  public String getInputFile() {
    return engine.inputFile;
  }

  /**
   * The Inputstream to process.
   * 
   * The java.io.InputStream that contains the binary Message to encrypt.
   */
  public InputStream getInputStream() {
    return engine.inputStream;
  }

  /**
   * The actual binary output.
   *
   * Contains the output of the encryption operation.
   */
  public byte[] getOutputBytes() {
    return engine.outputBytes;
  }

  /**
   * The location of the binary output.
   *
   * Specifies where to write the result of the message encryption.
   */
  public String getOutputFile() {
    return engine.outputFile;
  }

  /**
   * The Outputstream to write to.
   * 
   * The java.io.OutputStream that will contain the binary encrypted message.
   */
  public OutputStream getOutputStream() {
    return engine.outputStream;
  }

  /**
   * Returns the name of the symmetric encryption algorithm.
   * 
   * @return String.
   */
  public String getEncryptionAlgorithm() {
    return CryptoMappings.symmetricAlgorithmNameFromId(engine.encryptionSettings.getAlgorithm());
  }


  /**
   * Bits in the Encryption Algorithm Key.
   */
 
  public int getBitsInKey() {
    return engine.encryptionSettings.getBitsInKey();
  }
  /**
   * Sets encryption algorithm key length.
   * 
   * @param bitsInKey as int.
   * @throws ObnoRixException an exception if there is any error.
   */
  public void setBitsInKey(int bitsInKey) throws ObnoRixException {
    try {
      engine.encryptionSettings.setBitsInKey(bitsInKey);
    }
    catch (OperationException e) {
      throw new ObnoRixException(e);
    }
  }

  /**
   * Defines the encryption algorithm.
   *
   * Sets the symmetric (bulk) encryption algorithm by name.
   * 
   * @param encryptionAlgorithm as String.
   * @throws ObnoRixException an exception if there is any error.
   */
  public void setEncryptionAlgorithm(String encryptionAlgorithm) throws ObnoRixException {
    try {
      engine.encryptionSettings.setAlgorithm(CryptoMappings.symmetricAlgorithmIdFromName(encryptionAlgorithm));
    }
    catch (OperationException e) {
      throw new ObnoRixException(e);
    }
  }

  /**
   * The certificates used for message encryption.
   */

  public CertificateList getEncryptionCertificates() {
    // Each call builds a new wrapper around the engine's certificate store.
    return new CertificateList(engine.encryptionCertificates, false);
  }
	  
  /**
   * Sets the certificates to be used for message encryption.
   * 
   * @param encryptionCertificates as CertificateList; null clears the list.
   */
  public void setEncryptionCertificates(CertificateList encryptionCertificates) {
    MessageEncryptionJob job;
    CertificateSpecList newStore;
    job = this.engine;
    // A non-null list must hold a CertificateSpecList store, or the cast throws ClassCastException.
    newStore = (encryptionCertificates != null) ? (CertificateSpecList)encryptionCertificates.getStore() : null;
    CertificateSpecList store;
    store = job.encryptionCertificates;
    // When the given list wraps the engine's own store nothing happens, so a store is never copied
    // onto itself. Otherwise its certificates are copied in, and null empties and resets the
    // store.
    if (newStore != store)
      if (newStore != null)
        store.copyFrom(newStore);
      else {
        store.clear();
        store.reset();
      }
  }

  /**
   * Return true if operating in FIPS mode.
   */
  public boolean isFIPSMode() {
    return engine.fipsMode;
  }
  /**
   * Set to True for FIPS-mode operation.
   * 
   * @throws ObnoRixException an exception if there is any error.
   */
  public void setFIPSMode(boolean FIPSMode) throws ObnoRixException {
    try {
      engine.fipsMode = FIPSMode;
    }
    catch (OperationException e) {
      throw new ObnoRixException(e);
    }
  }

  
  


  /**
   * The encryption key.
   *
   * Specifies the symmetric key used to encrypt a symmetrically
   * encrypted message.
   */
  public byte[] getKey() {
    return engine.key;
  }

  /**
   * Signed attributes collection.
   */

  public SignatureAttributeList getSignedAttributes() {
    return new SignatureAttributeList(engine.signedAttributes, false);
  }

  /**
   * Unsigned attributes collection.
   */

  public SignatureAttributeList getUnsignedAttributes() {
    return new SignatureAttributeList(engine.unsignedAttributes, false);
  }

  
  /**
   * Executes the message encryption operation.
   * 
   * @throws ObnoRixException an exception if there is any error.
   */
  public void encrypt() throws ObnoRixException {
    try {
      // As in addAttribute, the key is checked once per instance before the engine runs.
      if (!licenseChecked) {
        this.checkLicense();
        licenseChecked = true;
		NeoOuterLayerEndpoint.setRtk(runtimeLicense);
      }
      engine.encrypt();
    }
    catch (OperationException e) {
      throw new ObnoRixException(e);
    }
  }

  /**
   * Resets the component to its initial state.
   * 
   * @throws ObnoRixException an exception if there is any error.
   */

  public void reset() throws ClassNotFoundException, ObnoRixException {
    try {
      if (!licenseChecked) {
        this.checkLicense();
        licenseChecked = true;
		NeoOuterLayerEndpoint.setRtk(runtimeLicense);
      }
      engine.reset();
    }
    catch (OperationException e) {
      throw new ObnoRixException(e);
    }
  }


  /**
   * Sets input data buffer.
   *
   * The buffer is copied.
   * 
   * @param inputBytes as byte[].
   * @throws ObnoRixException an exception if there is any error.
   * @see InputFile
   */
  public void setInputBytes(byte[] inputBytes) throws ObnoRixException {
    try {
      // The array is cloned before it is stored. A null argument stays null and clears the input
      // bytes.
      engine.inputBytes = ValueUtils.copy((inputBytes != null)?inputBytes.clone():null);
    }
    catch (OperationException e) {
      throw new ObnoRixException(e);
    }
  }

  /**
   * Sets input file.
   *
   * @see InputBytes
   * @param inputFile as String.
   * @throws ObnoRixException an exception if there is any error.
   */
  public void setInputFile(String inputFile) throws ObnoRixException {
    try {
      engine.inputFile = inputFile;
    }
    catch (OperationException e) {
      throw new ObnoRixException(e);
    }
  }

  /**
   *  Sets input stream to read the message from.
   *
   * 
   * @param inputStream as InputStream.
   * @throws ObnoRixException an exception if there is any error.
   */
  public void setInputStream(InputStream inputStream) throws ObnoRixException {
    try {
      engine.inputStream = inputStream;
    }
    catch (OperationException e) {
      throw new ObnoRixException(e);
    }
  }

  /**
   * Message encryption key to use.
   *
   * The key is copied.
   * 
   * @param key as byte[].
   * @throws ObnoRixException an exception if there is any error.
   */
  public void setKey(byte[] key) throws ObnoRixException {
    try {
      // The key is cloned like the input bytes, so the caller may reuse or wipe its array
      // afterwards.
      engine.key = ByteArrayUtils.copy((key != null)?key.clone():null);
    }
    catch (OperationException e) {
      throw new ObnoRixException(e);
    }
  }

  /**
   * Sets the file to use to output the resultant message.
   * 
   * @param outputFile as String.
   * @throws ObnoRixException an exception if there is any error.
   */
  public void setOutputFile(String outputFile) throws ObnoRixException {
    try {
      engine.outputFile = outputFile;
    }
    catch (OperationException e) {
      throw new ObnoRixException(e);
    }
  }

  /**
   * Sets output stream to output resulting encrypted data to.
   *
   * 
   * @param outputStream as OutputStream.
   * @throws ObnoRixException an exception if there is any error.
   */
  public void setOutputStream(OutputStream outputStream) throws ObnoRixException {
    try {
      engine.outputStream = outputStream;
    }
    catch (OperationException e) {
      throw new ObnoRixException(e);
    }
  }

  /** @exclude */
  @Override
  public void fireSupercoreIntercept(int opId, String id, Object obj) {
    MessageEncryptorSupercoreInterceptEvent e;
    if (eventListener != null) {
      e = new MessageEncryptorSupercoreInterceptEvent(this);
      e.opId = opId;
      e.id = id;
      e.obj = obj;
      try {
        eventListener.supercoreIntercept(e);
      }
      catch (Throwable t) {
        OperationException oe = new OperationException(t, "An unhandled error occurred in the "+"SupercoreIntercept" + " event handler: " + t.getMessage());
        MessageEncryptorErrorEvent le = new MessageEncryptorErrorEvent(this);
        le.errorCode = oe.code;
        le.description = oe.getMessage();
        eventListener.error(le);
        engine.reportError(oe);
      }
    }
  }

  /**
   * MessageEncryptor default constructor.
   */
  

  public MessageEncryptor() {
    this(null, null);
  }
  
  public MessageEncryptor(android.content.Context c) {
    this(c, null);
  }
  
  public MessageEncryptor(String rtk) {
    this(null, rtk);
  }
  
  
  public MessageEncryptor(android.content.Context c, String rtk) {
    runtimeLicense = rtk;
    context = c;
	// The endpoint is connected and given the key before the native library and the engine are set
	// up.
	NeoOuterLayerEndpoint.connectToSupercore();
    NeoOuterLayerEndpoint.setRtk(runtimeLicense);
    try {
      // A failure to load the native library is ignored here.
      JNIExtractor.loadLib();
    } catch (Exception e) {}

      try {
        // lock is created first because the engine is built with it.
        lock = new Object();
        engine = new MessageEncryptionJob(this, lock);
        // Defaults are applied before initialize() and the file names are cleared after it.
        // Certificate encryption (metCertEncrypted) is the default type.
        engine.clearKeyBits(0);
        engine.useAes128("AES128");
        engine.setDefaultEncryptionType(metCertEncrypted);
        engine.initialize();
        engine.clearInputFileName("");
        engine.clearOutputFileName("");
      }
      catch (OperationException e) {
      }
    }
    

  
  /**
  *  Passes a configuration string to the component and returns the result.
  *  @param  configurationString the configuration string.
  */
  
  public String config(String configurationString) throws ObnoRixException {
    String ret = "";
    try {
      if (!licenseChecked) {
        this.checkLicense();
        licenseChecked = true;
		NeoOuterLayerEndpoint.setRtk(runtimeLicense);
      }
      ret = engine.configure(configurationString);
    }
    catch (OperationException e) {
      throw new ObnoRixException(e);
    }
	return ret;
  }
  public void dispose() throws ObnoRixException {
    // Nothing to release.
  }
  
  public String doAction(String actionId, String actionParams) throws ObnoRixException {
    String ret = "";
    try {
      if (!licenseChecked) {
        this.checkLicense();
        licenseChecked = true;
		NeoOuterLayerEndpoint.setRtk(runtimeLicense);
      }
      ret = engine.executeAction(actionId, actionParams);
    }
    catch (OperationException e) {
      throw new ObnoRixException(e);
    }
	return ret;
  }
  
  @Override
  public void finalize() throws Throwable {
    try {
      // dispose() releases nothing. The finally block still runs super.finalize() if it throws.
      dispose();
    }
    finally {
      super.finalize();
    }
  }
  
  /**
   * Retrieves the 'About' string that describes the product.
   */
  public String getAbout() {
    return AboutPropertyEditor.getAboutText();
  }
  public void setAbout(String about) {
    // empty.
  }
  
  
  
  public String getRuntimeLicense() {
    // A non-empty stored key is returned as is. Otherwise the machine key is looked up and stored.
    if ((runtimeLicense != null) && (runtimeLicense.length() > 0)) {
      return runtimeLicense;
    }
    else {
      try {
        // Lookup failures are ignored, and the method then returns an empty string, never null.
        runtimeLicense = LicenseChecker.checkMachineKey(279, MessageEncryptor.class, new int[1]);
      }
      catch (Exception e) {}

      if (runtimeLicense != null)
        NeoOuterLayerEndpoint.setRtk(runtimeLicense);

      return runtimeLicense != null ? runtimeLicense : "";
    }
  }
  
  
  public void setRuntimeLicense(String rl) {
    // A null or empty key is ignored.
    if ((rl != null) && (rl.length() > 0)) {
        runtimeLicense = rl;
        NeoOuterLayerEndpoint.setRtk(runtimeLicense);
    }
    // "-" is non-empty, so the branch above stores it first. This check then clears the key and
    // gives the endpoint an empty key.
    if ("-".equals(rl)) {
        runtimeLicense = null;
        NeoOuterLayerEndpoint.setRtk("");
    }
  }
  
}
