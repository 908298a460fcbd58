package obnorix;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;

import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;

import app.signing.CertificateSpecList;
import app.signing.CryptoMappings;
import app.signing.LicenseChecker;
import app.signing.OperationException;
import app.signing.SignatureEventListener;
import app.signing.SignatureVerifier;
import app.signing.SupercoreListener;
import app.signing.TimestampDetails;
import app.signing.ValueUtils;

import obnorix.Base.SBConstants;
import obnorix.Base.SBStrUtils;

/*
 * MessageVerifier verifies PKCS#1 and PKCS#7/CMS signed messages, as well as
 * MAC-authenticated PKCS#7 messages.
 *
 * Typical use:<br><ol>
 * <li>Specify whether the input is a hash with the {@link #setInputIsHash(boolean) InputIsHash} property.</li>
 * <li>Declare the input data sources: {@link #setInputBytes(byte[]) InputBytes}/{@link #setInputFile(String)
 * InputFile}/{@link #setInputStream(java.io.InputStream) InputStream} (and, for detached signatures, {@link
 * #setDataBytes(byte[]) DataBytes}/{@link #setDataFile(String) DataFile}/{@link
 * #setDataStream(java.io.InputStream) DataStream}).</li>
 * <li>Declare the output data destination: {@link #setOutputFile(String) OutputFile}/{@link
 * #setOutputStream(java.io.OutputStream) OutputStream}.</li>
 * <li>Declare the known certificates: {@link #setKnownCertificates(CertificateList)
 * KnownCertificates}.</li>
 * <li>Subscribe to the {@link MessageVerifierEventListener MessageVerifier events}.</li>
 * <li>Call {@link #verify()} or {@link #verifyDetached()}.</li>
 * <li>Release the component by calling the {@link #dispose()} method.</li>
 * </ol>
 */
public class MessageVerifier implements Serializable, SignatureEventListener, SupercoreListener
{
  // #=============================#
  // # Signature types             |
  // #=============================#
  /*
   * The signature type is unknown.
   */
  public static final int stUnknown = 0;

  /*
   * Detached PKCS#1 signature.
   */
  public static final int stPKCS1Detached = 1;

  /*
   * Detached PKCS#7/CMS signature; the signed data is kept separately.
   */
  public static final int stPKCS7Detached = 2;

  /*
   * Enveloping PKCS#7/CMS signature that includes the signed data.
   */
  public static final int stPKCS7Enveloping = 3;

  /*
   * Detached PKCS#7 MAC-authenticated data.
   */
  public static final int stPKCS7MACDetached = 4;

  /*
   * Enveloping PKCS#7 MAC-authenticated data.
   */
  public static final int stPKCS7MACEnveloping = 5;

  // #=============================#
  // # SignatureValidationResult   |
  // #=============================#
  /*
   * The digital signature is valid.
   */
  public static final int svtValid = 0;

  /*
   * The validation result is unknown.
   */
  public static final int svtUnknown = 1;

  /*
   * The digital signature is corrupted.
   */
  public static final int svtCorrupted = 2;

  /*
   * The signer was not found.
   */
  public static final int svtSignerNotFound = 3;

  /*
   * The validation failed.
   */
  public static final int svtFailure = 4;

  /*
   * A reference within the signature is corrupted.
   */
  public static final int svtReferenceCorrupted = 5;

  /**
   * Not serialized, so a deserialized instance comes back with this field null.
   */
  private transient String tag = null;
  /**
   * Holds every input, output and result property; getters read its fields directly and setters
   * write them.
   */
  private SignatureVerifier session = null;
  /**
   * Created once in the constructor and passed to the session.
   */
  private Object lock = null;

  // Events
  private transient MessageVerifierEventListener eventListener = null;
  /**
   * Set after the first license check so later operations skip it. The dialog path in
   * checkEvaluationKey also sets it.
   */
  private boolean initialized = false;
  private String runtimeLicense;
  /**
   * Used only to show the evaluation dialog. It is cleared after the first license check, so the
   * dialog can appear at most once per instance.
   */
  private Context context;

  /**
   * Creates a new instance of MessageVerifier.
   */
  public MessageVerifier()
  {
    this((Context)null, (String)null);
  }

  /**
   * Runs the runtime key check. On failure it logs the message and either shows a dialog and marks
   * the instance initialized, or rethrows. A message containing either of the two checked codes is
   * always rethrown, even when a Context is present.
   */
  private void checkEvaluationKey()
  {
    try{
      LicenseChecker.checkRuntimeKey(278, MessageVerifier.class, runtimeLicense);
    } catch (RuntimeException e) {
      android.util.Log.e("ObnoRix 2024", e.getMessage());
      if(context != null && !e.getMessage().contains("code: N") && !e.getMessage().contains("code: O")){
        showEvaluationDialog("ObnoRix 2024 (MessageVerifier component)." +
                "\r\nThis application uses an evaluation version of the component. " +
                "You may test it for a period of 30 days as specified in the Licensing Agreement. " +
                " Further use requires a license.  " +
                "For more information, please visit www.component-vendor.example.");
        initialized = true;
      } else {
        throw e;
      }
    } finally {
      // Cleared on every path, including the rethrow path, so the Context is not kept after the
      // check.
      context = null;
    }
  }

  /**
   * If the Error handler throws, the exception goes only to the session. It is not dispatched as
   * another Error event, which would call the same handler again.
   */
  public void fireError(int errorCode, String description)
  {
    if (eventListener != null){
      MessageVerifierErrorEvent ev = new MessageVerifierErrorEvent(this);
      ev.errorCode = errorCode;
      ev.description = description;
      try{
        eventListener.error(ev);
      }
      catch(Throwable t){
        OperationException ex =
          new OperationException(t, "An unhandled error occurred in the Error event handler: " + formatExceptionText(t));

        session.reportEventException(ex);
      }
    }
  }

  /**
   * A handler exception here is turned into an Error event and also reported to the session. The
   * same pattern is repeated in each fire method below.
   */
  public void fireNotification(String eventID, String eventParam)
  {
    if (eventListener != null){
      MessageVerifierNotificationEvent ev = new MessageVerifierNotificationEvent(this);
      ev.eventID = eventID;
      ev.eventParam = eventParam;
      try{
        eventListener.notification(ev);
      }
      catch(Throwable t){
        OperationException ex =
          new OperationException(t, "An unhandled error occurred in the Notification event handler: " + formatExceptionText(t));

        MessageVerifierErrorEvent errEv = new MessageVerifierErrorEvent(this);
        errEv.errorCode = ex.code;
        errEv.description = ex.getMessage();
        eventListener.error(errEv);
        session.reportEventException(ex);
      }
    }
  }

  @Override
  public void fireRecipientFound(String issuerRDN, byte[] serialNumber, byte[] subjectKeyID, boolean certFound)
  {
    if (eventListener != null){
      MessageVerifierRecipientFoundEvent ev = new MessageVerifierRecipientFoundEvent(this);
      ev.issuerRDN = issuerRDN;
      ev.serialNumber = serialNumber;
      ev.subjectKeyID = subjectKeyID;
      ev.certFound = certFound;
      try{
        eventListener.recipientFound(ev);
      }
      catch(Throwable t){
        OperationException ex =
          new OperationException(t, "An unhandled error occurred in the RecipientFound event handler: " + formatExceptionText(t));

        MessageVerifierErrorEvent errEv = new MessageVerifierErrorEvent(this);
        errEv.errorCode = ex.code;
        errEv.description = ex.getMessage();
        eventListener.error(errEv);
        session.reportEventException(ex);
      }
    }
  }

  /**
   * The one-element arrays are in/out parameters: the event starts from their current values, and
   * the handler's choices are written back into slot 0.
   */
  @Override
  public void fireSignatureFound(String issuerRDN, byte[] serialNumber, byte[] subjectKeyID, boolean certFound,
boolean[] validateSignature, boolean[] validateChain)
  {
    if (eventListener != null){
      MessageVerifierSignatureFoundEvent ev = new MessageVerifierSignatureFoundEvent(this);
      ev.issuerRDN = issuerRDN;
      ev.serialNumber = serialNumber;
      ev.subjectKeyID = subjectKeyID;
      ev.certFound = certFound;
      ev.validateSignature = validateSignature[0];
      ev.validateChain = validateChain[0];
      try{
        eventListener.signatureFound(ev);
      }
      catch(Throwable t){
        OperationException ex =
          new OperationException(t, "An unhandled error occurred in the SignatureFound event handler: " + formatExceptionText(t));

        MessageVerifierErrorEvent errEv = new MessageVerifierErrorEvent(this);
        errEv.errorCode = ex.code;
        errEv.description = ex.getMessage();
        eventListener.error(errEv);
        session.reportEventException(ex);
      }

      // Written back even if the handler threw, so any flags it changed before failing still
      // apply.
      validateSignature[0] = ev.validateSignature;
      validateChain[0] = ev.validateChain;
    }
  }

  @Override
  public void fireSignatureValidated(String issuerRDN, byte[] serialNumber, byte[] subjectKeyID, int 
validationResult)
  {
    if (eventListener != null){
      MessageVerifierSignatureValidatedEvent ev = new MessageVerifierSignatureValidatedEvent(this);
      ev.issuerRDN = issuerRDN;
      ev.serialNumber = serialNumber;
      ev.subjectKeyID = subjectKeyID;
      ev.validationResult = validationResult;
      try{
        eventListener.signatureValidated(ev);
      }
      catch(Throwable t){
        OperationException ex =
          new OperationException(t, "An unhandled error occurred in the SignatureValidated event handler: " + formatExceptionText(t));

        MessageVerifierErrorEvent errEv = new MessageVerifierErrorEvent(this);
        errEv.errorCode = ex.code;
        errEv.description = ex.getMessage();
        eventListener.error(errEv);
        session.reportEventException(ex);
      }
    }
  }

  @Override
  public void fireSupercoreIntercept(int opId, String id, Object obj)
  {
    if (eventListener != null){
      MessageVerifierSupercoreInterceptEvent ev = new MessageVerifierSupercoreInterceptEvent(this);
      ev.opId = opId;
      ev.id = id;
      ev.obj = obj;
      try{
        eventListener.supercoreIntercept(ev);
      }
      catch(Throwable t){
        OperationException ex =
          new OperationException(t, "An unhandled error occurred in the SupercoreIntercept event handler: " + formatExceptionText(t));

        MessageVerifierErrorEvent errEv = new MessageVerifierErrorEvent(this);
        errEv.errorCode = ex.code;
        errEv.description = ex.getMessage();
        eventListener.error(errEv);
        session.reportEventException(ex);
      }
    }
  }

  /**
   * Same in/out array contract as fireSignatureFound, for the timestamp and its chain.
   */
  @Override
  public void fireTimestampFound(String issuerRDN, byte[] serialNumber, byte[] subjectKeyID, boolean certFound,
boolean[] validateTimestamp, boolean[] validateChain)
  {
    if (eventListener != null){
      MessageVerifierTimestampFoundEvent ev = new MessageVerifierTimestampFoundEvent(this);
      ev.issuerRDN = issuerRDN;
      ev.serialNumber = serialNumber;
      ev.subjectKeyID = subjectKeyID;
      ev.certFound = certFound;
      ev.validateTimestamp = validateTimestamp[0];
      ev.validateChain = validateChain[0];
      try{
        eventListener.timestampFound(ev);
      }
      catch(Throwable t){
        OperationException ex =
          new OperationException(t, "An unhandled error occurred in the TimestampFound event handler: " + formatExceptionText(t));

        MessageVerifierErrorEvent errEv = new MessageVerifierErrorEvent(this);
        errEv.errorCode = ex.code;
        errEv.description = ex.getMessage();
        eventListener.error(errEv);
        session.reportEventException(ex);
      }

      // Written back even if the handler threw.
      validateTimestamp[0] = ev.validateTimestamp;
      validateChain[0] = ev.validateChain;
    }
  }

  @Override
  public void fireTimestampValidated(String issuerRDN, byte[] serialNumber, byte[] subjectKeyID, String time,
int validationResult, int chainValidationResult, int chainValidationDetails)
  {
    if (eventListener != null){
      MessageVerifierTimestampValidatedEvent ev = new MessageVerifierTimestampValidatedEvent(this);
      ev.issuerRDN = issuerRDN;
      ev.serialNumber = serialNumber;
      ev.subjectKeyID = subjectKeyID;
      ev.time = time;
      ev.validationResult = validationResult;
      ev.chainValidationResult = chainValidationResult;
      ev.chainValidationDetails = chainValidationDetails;
      try{
        eventListener.timestampValidated(ev);
      }
      catch(Throwable t){
        OperationException ex =
          new OperationException(t, "An unhandled error occurred in the TimestampValidated event handler: " + formatExceptionText(t));

        MessageVerifierErrorEvent errEv = new MessageVerifierErrorEvent(this);
        errEv.errorCode = ex.code;
        errEv.description = ex.getMessage();
        eventListener.error(errEv);
        session.reportEventException(ex);
      }
    }
  }

  /**
   * A collection of embedded/related certificates.
   */
  public CertificateList getCertificates()
  {
    // Returns a new wrapper on each call, over the session's signer certificate store.
    return new CertificateList(session.signerCerts, true);
  }

  /**
   * The signing time claimed in the signature.
   */
  public String getClaimedSigningTime()
  {
    return  ValueUtils.formatDateTime(session.messageVerifier.getSigningTime());
  }

  /**
   * The content type OID taken from the authenticated attributes, or an empty string if there is none.
   */
  public String getContentType()
  {
    int index = session.messageVerifier.getAuthenticatedAttributes().findAttribute(SBConstants.SB_OID_CONTENT_TYPE.Data);
    // Returns "" when the attribute is missing or has no values. Otherwise only the first value is
    // converted to an OID string.
    return index < 0 || session.messageVerifier.getAuthenticatedAttributes().getValue(index).getCount() <= 0 ? ""
        : SBStrUtils.oidToStr(session.messageVerifier.getAuthenticatedAttributes().getValue(index).getItem(0));
  }


  /*
    * The signed data for a detached signature.
  */
  public byte[] getDataBytes()
  {
    // Returns the stored array itself. The setter keeps its own copy of what the caller passed,
    // not this array.
    return session.dataBytes;
  }

  /*
    * Path to the file with the signed data for a detached signature.
  */
  public String getDataFile()
  {
    return session.dataFile;
  }

  /*
    * The stream that holds the signed data for a detached signature.
  */
  public InputStream getDataStream()
  {
    return session.dataStream;
  }

  /*
    * The message digest (hash) algorithm.
    */
  public String getHashAlgorithm()
  {
    return CryptoMappings.hashAlgorithmNameFromId(session.hashAlgorithm);
  }

  /*
    * The contents of the signed message.
  */
  public byte[] getInputBytes()
  {
    return session.inputBytes;
  }

  /*
    * A path to the source file with the signed message.
  */
  public String getInputFile()
  {
    return session.inputFile;
  }

  /*
    * The stream that holds the signed message.
  */
  public InputStream getInputStream()
  {
    return session.inputStream;
  }

  /**
   * The list of certificates known to the component prior to the operation.
   */
  public CertificateList getKnownCertificates()
  {
    // Wraps the store currently assigned to recipients, which may be the one set by
    // setKnownCertificates.
    return new CertificateList(session.recipients, false);
  }

  /**
   * The algorithm used to produce a MAC on a PKCS#7 MAC message.
   */
  public String getMACAlgorithm()
  {
    return CryptoMappings.digestAlgorithmNameFromId(session.messageVerifier.getMacAlgorithm());
  }


  /*
    * The output data.
  */
  public byte[] getOutputBytes()
  {
    return session.outputBytes;
  }

  /*
    * A path to the output file.
  */
  public String getOutputFile()
  {
    return session.outputFile;
  }

  /*
    * A stream for storing the output data.
  */
  public OutputStream getOutputStream()
  {
    return session.outputStream;
  }

  /*
    * The signature type.
  */
  public int getSignatureType()
  {
    return session.signatureType;
  }

  /*
    * A result of the signature validation routine.
  */
  public int getSignatureValidationResult()
  {
    return session.verifyResult;
  }

  /*
    * A collection of signed attributes.
  */
  public SignatureAttributeList getSignedAttributes()
  {
    return new SignatureAttributeList(session.authAttributes, true);
  }

  /*
    * The certificate used to make the signature.
  */
  public Certificate getSigningCertificate()
  {
    // Null until the session has a signer certificate reference.
    return session.signerCertRef != null ? new Certificate(session.signerCertRef) : null;
  }

  /**
   * The certificate of the Timestamping Authority.
   */
  public Certificate getTSACertificate()
  {
    return session.tsSignerRef != null ? new Certificate(session.tsSignerRef) : null;
  }

  /**
   * The timestamp information (if {@link #isTimestamped() IsTimestamped}=true).
   */
  public TimestampInfo getTimestamp()
  {
    // Null when the signature carries no timestamp, even if timestampInfo has been set.
    TimestampDetails ref = session.hasTimestamp ? session.timestampInfo : null;
    return ref != null ? new TimestampInfo(ref) : null;
  }

  /*
    * A collection of unsigned attributes.
  */
  public SignatureAttributeList getUnsignedAttributes()
  {
    return new SignatureAttributeList(session.unauthAttributes, true);
  }

  /**
   * The time of the first timestamp, or an empty string if there is none.
   */
  public String getValidatedSigningTime()
  {
    // Only the first timestamp is reported; returns "" when there are none.
    return session.messageVerifier.getTimestampCount()>0 ? ValueUtils.formatDateTime(session.messageVerifier.getTimestamps(0).getTime()) : "";
  }

  /*
    * A value that indicates whether the component runs in FIPS mode.
  */
  public boolean isFIPSMode()
  {
    return session.fipsMode;
  }

  /*
    * Specifies that the input contains a message digest.
  */
  public boolean isInputIsHash()
  {
    return session.inputIsDigest;
  }

  /**
   * Indicates whether the signature carries a timestamp.
   */
  public boolean isTimestamped()
  {
    return session.hasTimestamp;
  }

  /*
    * Resets the class to its initial state.
  */
  public void reset() throws ClassNotFoundException, ObnoRixException
  {
    try
    {
      // The first operation runs the license check once, then pushes the key. The same guard
      // precedes every operation below.
      if (!initialized) {
        checkEvaluationKey();
        initialized = true;
        NeoOuterLayerEndpoint.setRtk(runtimeLicense);
      }
      session.reset();
    }
    catch(OperationException ex)
    {
      throw new ObnoRixException(ex);
    }
  }


  public void setDataBytes(byte[] value) throws ObnoRixException
  {
    try
    {
      // Cloned so later changes to the caller's array do not alter the data held for verification.
      session.dataBytes = ValueUtils.normalizeBytes(value != null ? value.clone() : null);
    }
    catch(OperationException ex)
    {
      throw new ObnoRixException(ex);
    }
  }


  public void setDataFile(String value) throws ObnoRixException
  {
    try
    {
      session.dataFile = value;
    }
    catch(OperationException ex)
    {
      throw new ObnoRixException(ex);
    }
  }


  public void setDataStream(InputStream value) throws ObnoRixException
  {
    try
    {
      session.dataStream = value;
    }
    catch(OperationException ex)
    {
      throw new ObnoRixException(ex);
    }
  }


  public void setFIPSMode(boolean value) throws ObnoRixException
  {
    try
    {
      session.fipsMode = value;
    }
    catch(OperationException ex)
    {
      throw new ObnoRixException(ex);
    }
  }


  public void setHashAlgorithm(String value) throws ObnoRixException
  {
    try
    {
      session.hashAlgorithm = CryptoMappings.hashAlgorithmIdFromName(value);
    }
    catch(OperationException ex)
    {
      throw new ObnoRixException(ex);
    }
  }


  public void setInputBytes(byte[] value) throws ObnoRixException
  {
    try
    {
      // Cloned for the same reason as setDataBytes.
      session.inputBytes = ValueUtils.normalizeBytes(value != null ? value.clone() : null);
    }
    catch(OperationException ex)
    {
      throw new ObnoRixException(ex);
    }
  }


  public void setInputFile(String value) throws ObnoRixException
  {
    try
    {
      session.inputFile = value;
    }
    catch(OperationException ex)
    {
      throw new ObnoRixException(ex);
    }
  }


  public void setInputIsHash(boolean value) throws ObnoRixException
  {
    try
    {
      session.inputIsDigest = value;
    }
    catch(OperationException ex)
    {
      throw new ObnoRixException(ex);
    }
  }


  public void setInputStream(InputStream value) throws ObnoRixException
  {
    try
    {
      session.inputStream = value;
    }
    catch(OperationException ex)
    {
      throw new ObnoRixException(ex);
    }
  }


  public void setKnownCertificates(CertificateList value)
  {
    // A null list, or a list without a store, unassigns the known certificates.
    CertificateSpecList storeValue = (value != null) ? (CertificateSpecList)value.getStore() : null;
    // Passing the store that is already assigned is a no-op.
    if (storeValue != session.recipients)
    {
      if (storeValue != null)
      {
        // Copies the certificates into the session's own list instead of keeping the caller's
        // store.
        session.recipientCerts.assign(storeValue);
        session.recipients = session.recipientCerts;
      }
      else
      {
        session.recipients = null;
      }
    }
  }


  public void setOutputFile(String value) throws ObnoRixException
  {
    try
    {
      session.outputFile = value;
    }
    catch(OperationException ex)
    {
      throw new ObnoRixException(ex);
    }
  }


  public void setOutputStream(OutputStream value) throws ObnoRixException
  {
    try
    {
      session.outputStream = value;
    }
    catch(OperationException ex)
    {
      throw new ObnoRixException(ex);
    }
  }


  /**
   * Creates a new instance of MessageVerifier.
   */
  public MessageVerifier(Context c)
  {
    this(c, (String)null);
  }

  private void showEvaluationDialog(final String message) {
    // True when the calling thread has no Looper yet. The Looper must be prepared before the
    // Handler below, which binds to the current thread's Looper.
    final boolean prepared = (Looper.myLooper() == null);
    if (prepared)
      Looper.prepare();
    final AlertDialog.Builder builder = new AlertDialog.Builder(context);
    final Handler handler = new Handler();
    DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener()
    {
      @Override
      public void onClick(DialogInterface dialog, int id)
      {
      }
    };
    builder.setMessage(message).setCancelable(false).setPositiveButton("OK", listener);

    if (prepared) {
      handler.post(new Runnable() {
        @Override
        public void run()
        {
          builder.show();
        }
      });
      // Blocks this thread in the message loop until the Looper quits. The dialog is shown from
      // within that loop.
      Looper.loop();
      android.util.Log.d("SSL", "Out of looper!");
    } else {
      // The thread already has a Looper, so the dialog is shown directly.
      builder.show();
    }
  }

  /**
   * Creates a new instance of MessageVerifier.
   *
   * @param runtimeLicense A runtime license key.
   */
  public MessageVerifier(Context c, String runtimeLicense)
  {
    this.runtimeLicense = runtimeLicense;
    this.context = c;
    // The supercore connection and key are set before the session is built.
    NeoOuterLayerEndpoint.connectToSupercore();
    NeoOuterLayerEndpoint.setRtk(this.runtimeLicense);
    
    // Failure to load the native library is ignored here.
    try {
      JNIExtractor.loadLib();
    } catch (Exception e) {
    }
    
    try
    {
      // The lock is created before the session, which takes it as a constructor argument.
      lock = new Object();
      session = new SignatureVerifier(this, lock);
      // The session is initialized between the filename and hash defaults, matching this call
      // order.
      session.clearDataFilename("");
      session.initialize();
      session.resetHashAlgorithm("");
      session.clearInputFilename("");
      session.clearOutputFilename("");
    }
    catch(OperationException ex)
    {
    }
  }

  /**
   * Creates a new instance of MessageVerifier.
   *
   * @param runtimeLicense A runtime license key.
   */
  public MessageVerifier(String runtimeLicense)
  {
    this((Context)null, runtimeLicense);
  }


  /**
   * Adds a MessageVerifierEventListener.
   */
  public synchronized void addMessageVerifierEventListener(MessageVerifierEventListener eventListener)
  {
    // Replaces any listener added earlier; only one is kept.
    this.eventListener = eventListener;
  }

  /*
    * Determines the signature type.
  */
  public int checkSignatureType() throws ObnoRixException
  {
    try
    {
      if (!initialized) {
        checkEvaluationKey();
        initialized = true;
        NeoOuterLayerEndpoint.setRtk(runtimeLicense);
      }
      return session.getMessageType();
    }
    catch(OperationException ex)
    {
      throw new ObnoRixException(ex);
    }
  }


  public String config(String configurationString) throws ObnoRixException
  {
    try
    {
      if (!initialized) {
        checkEvaluationKey();
        initialized = true;
        NeoOuterLayerEndpoint.setRtk(runtimeLicense);
      }
      return session.config(configurationString);
    }
    catch(OperationException ex)
    {
      throw new ObnoRixException(ex);
    }
  }

  /**
   * Disposes of the MessageVerifier's context.
   */
  public void dispose() throws ObnoRixException
  {
    try
    {
      if (session != null)
      {
        // nothing to release
      }
    }
    catch(OperationException ex)
    {
      throw new ObnoRixException(ex);
    }
  }


  public String doAction(String actionID, String actionParams) throws ObnoRixException
  {
    try
    {
      if (!initialized) {
        checkEvaluationKey();
        initialized = true;
        NeoOuterLayerEndpoint.setRtk(runtimeLicense);
      }
      return session.doAction(actionID, actionParams);
    }
    catch(OperationException ex)
    {
      throw new ObnoRixException(ex);
    }
  }


  /**
   * Disposes when the object is finalized, then defers to Object.finalize.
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


  /**
   * Appends the cause chain in nested parentheses, for example "A (B (C))". It stops at a null
   * cause or at a throwable that is its own cause.
   */
  private void formatExceptionText(final StringBuilder sb, Throwable c)
  {
    sb.append(c.toString());

    if (!(c.getCause()==null || c.getCause()==c))
    {
      sb.append(" (");
      formatExceptionText(sb, c.getCause());
      sb.append(")");
    }
  }


  private String formatExceptionText(Throwable c)
  {
    StringBuilder sb = new StringBuilder();
    formatExceptionText(sb, c);
    return sb.toString();
  }

  /**
   * Information about the product's version, the system on which the product is installed, and the active
   * license.
   */
  public String getAbout()
  {
    return AboutPropertyEditor.getAboutText();
  }


  /**
   * The runtime license key to use for the current object.
   */
  public String getRuntimeLicense()
  {
    // An explicitly set key wins; the machine key is looked up only when none is set.
    if(runtimeLicense != null && runtimeLicense.length() > 0) {
      return runtimeLicense;
    }
    
    try
    {
      // Failures are ignored; the method then returns "" rather than null.
      runtimeLicense = LicenseChecker.checkMachineKey(278, MessageVerifier.class, new int[1]);
    }
    catch(Exception ex)
    {
      // ignored; an empty string is returned below
    }
    if(runtimeLicense != null) {
      NeoOuterLayerEndpoint.setRtk(runtimeLicense);
    }
    
    return (runtimeLicense == null) ? "" : runtimeLicense;
  }


  /**
   * Removes a MessageVerifierEventListener.
   */
  public synchronized void removeMessageVerifierEventListener(MessageVerifierEventListener eventListener)
  {
    // Clears the single listener slot whatever listener is passed.
    this.eventListener = null;
  }


  /*
    * The about text is read-only; the value is ignored.
  */
  public void setAbout(String value)
  {
  }


  /*
    * The runtime license key to use for the current object. "-" clears it.
  */
  public void setRuntimeLicense(String value)
  {
    // Null or empty values are ignored and leave the current key in place.
    if (value!=null && value.length() > 0) {
      runtimeLicense = value;
      NeoOuterLayerEndpoint.setRtk(runtimeLicense);
    }
    // "-" first passes the check above and is stored and pushed, then is cleared here and "" is
    // pushed in its place.
    if ("-".equals(value)) {
      runtimeLicense = null;
      NeoOuterLayerEndpoint.setRtk("");
    }
  }


  /**
   * Verifies the signed message/document.
   */
  public void verify() throws ObnoRixException
  {
    try
    {
      if (!initialized) {
        checkEvaluationKey();
        initialized = true;
        NeoOuterLayerEndpoint.setRtk(runtimeLicense);
      }
      // Verifies a message whose signed data is inside the input; detached signatures use
      // verifyDetached.
      session.verifyFile();
    }
    catch(OperationException ex)
    {
      throw new ObnoRixException(ex);
    }
  }


  /**
   * Verifies a detached signature.
   */
  public void verifyDetached() throws ObnoRixException
  {
    try
    {
      if (!initialized) {
        checkEvaluationKey();
        initialized = true;
        NeoOuterLayerEndpoint.setRtk(runtimeLicense);
      }
      // Reads the signature from the Input properties and the signed content from the Data
      // properties.
      session.verifyDetachedFile();
    }
    catch(OperationException ex)
    {
      throw new ObnoRixException(ex);
    }
  }

}
