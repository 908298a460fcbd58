/*
 * Parses an e-mail message from bytes, a file or a stream through an engine, then exposes the
 * parsed parts, certificates and validation settings through wrapper objects. The load, reset,
 * config, doAction and findAttachment calls first run a one-time license check, guarded by the
 * initialized flag, before calling the engine. The engine reports progress back through the fire
 * methods. Each one builds an event, passes it to the single registered listener and, if the
 * handler throws, turns the throwable into an error event and records it on the engine. The
 * settings accessors read and write engine fields directly.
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
import java.io.Serializable;

import obnorix.Base.TElMemoryStream;
import app.signing.CertificateSpecList;
import app.signing.CertificateSpec;
import app.signing.CrlStore;
import app.signing.MailAddressEntry;
import app.signing.LicenseChecker;
import app.signing.MailMessageFields;
import app.signing.MailReaderEngine;
import app.signing.NetworkSettings;
import app.signing.OcspResponseList;
import app.signing.OperationException;
import app.signing.ExternalCryptoData;
import app.signing.SslConfigBase;
import app.signing.SupercoreListener;
import app.signing.MailReaderEvents;
import app.signing.MailSecurityInfoData;
import app.signing.ValueUtils;
import app.signing.ProxySettingsData;

/**
 * The mail reader loads e-mail messages, decrypts encrypted messages and
 * validates the signatures of signed ones.
 */
@SuppressWarnings("serial")
public class MailReader implements Serializable, MailReaderEvents,
    SupercoreListener {
  /**
   * Revocation check modes for setRevocationCheck; the constructor selects value 1, crcAuto.
   */
  public final static int crcAuto = 1;

  public final static int crcAllCRL = 2;

  public final static int crcAllOCSP = 3;

  public final static int crcAllCRLAndOCSP = 4;

  public final static int crcAnyCRL = 5;

  public final static int crcAnyOCSP = 6;

  public final static int crcAnyCRLOrOCSP = 7;

  public final static int crcAnyOCSPOrCRL = 8;

  public final static int crcNone = 0;

  private transient String
    cachedLicense = null;
  private String runtimeLicense;
  /**
   * Created once in the constructor; every getter and setter dereferences it directly.
   */
  private MailReaderEngine engine = null;
  private Object lock = null; //lock object passed to the engine
  private boolean initialized = false; //set once the license has been checked

  /**
   * Only one listener is held: adding replaces it, and each fire method does nothing while it is
   * null.
   */
  private transient MailReaderEventListener eventListener = null;
  /**
   * Used only by the evaluation dialog; checkLicense clears it after its first run, so the dialog
   * can appear at most once per reader.
   */
  private Context context;

  public MailReader() {
    this(null, null);
  }

  /**
   * Checks the runtime license; shows the evaluation notice when a context is
   * available and the license is missing.
   */
  private void checkLicense() {
    // If the check throws, the exception is rethrown when there is no context or the message
    // carries either listed code; otherwise the dialog is shown and initialized is set, so later
    // calls skip the check. After a rethrow, initialized stays false and the next call runs the
    // check again, now without a context.
    try {
      LicenseChecker.checkRuntimeKey(
                      301, MailReader.class,
                      runtimeLicense);
    } catch (RuntimeException e) {
      Log.e("ObnoRix 2024", e.getMessage());

      if (context == null || e.getMessage().contains("code: N") || e.getMessage().contains("code: O"))
        throw e;

      showEvaluationDialog("ObnoRix 2024 (MailReader component).\r\nThis application uses an evaluation version of the component. You may test it for a period of 30 days as specified in the Licensing Agreement.  Further use requires a license.  For more information, please visit www.component-vendor.example.");
      initialized = true;
      return;
    } finally {
      // Runs on success and failure alike, so the context is never kept past the first check.
      context = null;
    }
  }

  /**
   * Returns the index of the first attachment whose id equals name exactly, or -1 when none
   * matches; attachments with a null id are skipped.
   */
  public int findAttachment(String name) throws ObnoRixException {
    try {
      if (!initialized) {
        checkLicense();
        initialized = true;
        NeoOuterLayerEndpoint.setRtk(runtimeLicense);
      }
      int size = engine.message.attachments.items.size();
      for (int i = 0; i < size; i++) {
        String id = engine.message.attachments.getItem(i).id;
        if (id != null && id.equals(name)) {
          return i;
        }
      }
      return -1;
    } catch (OperationException ex) {
      throw new ObnoRixException(ex);
    }
  }

  /**
   * Copies the subject and both result codes from the engine into the event unchanged.
   */
  @Override
  public void fireChainValidated(String subject, int validationResult,
      int validationDetails) {
    if (eventListener != null) {
      MailReaderChainValidatedEvent event = new MailReaderChainValidatedEvent(
          this);
      event.subjectRDN = subject;
      event.validationResult = validationResult;
      event.validationDetails = validationDetails;

      try {
        eventListener.chainValidated(event);
      } catch (Throwable t) {
        // A throwing handler does not escape into the engine: the throwable becomes an error event
        // sent to the same listener and is also recorded on the engine.
        OperationException ex = new OperationException(t,
            a_2.a(t, new StringBuilder("An unhandled error occurred in the ChainValidated event handler: ")));
        MailReaderErrorEvent errorEvent = new MailReaderErrorEvent(this);
        errorEvent.errorCode = ex.code;
        errorEvent.description = ex.getMessage();
        eventListener.error(errorEvent);
        engine.recordException(ex);
      }
    }
  }

  /**
   * Nothing is read back from the event after the handler returns.
   */
  @Override
  public void fireDecryptionInfoNeeded(String issuerRDN, byte[] serialNumber,
      byte[] subjectKeyID) {

    if (eventListener != null) {
      MailReaderDecryptionInfoNeededEvent event = new MailReaderDecryptionInfoNeededEvent(
          this);
      event.issuerRDN = issuerRDN;
      event.serialNumber = serialNumber;
      event.subjectKeyID = subjectKeyID;

      try {
        eventListener.decryptionInfoNeeded(event);
      } catch (Throwable t) {
        OperationException ex = new OperationException(t,
            a_2.a(t, new StringBuilder("An unhandled error occurred in the DecryptionInfoNeeded event handler: ")));
        MailReaderErrorEvent errorEvent = new MailReaderErrorEvent(this);
        errorEvent.errorCode = ex.code;
        errorEvent.description = ex.getMessage();
        eventListener.error(errorEvent);
        engine.recordException(ex);
      }
    }
  }

  public void fireError(int errorCode, String errorMessage) {
    if (eventListener != null) {
      MailReaderErrorEvent event = new MailReaderErrorEvent(this);
      event.errorCode = errorCode;
      event.description = errorMessage;

      try {
        eventListener.error(event);
      } catch (Throwable t) {
        // Unlike the other fire methods, a failing error handler is only recorded on the engine;
        // calling error again would reach the same handler.
        OperationException ex = new OperationException(t,
            a_2.a(t, new StringBuilder("An unhandled error occurred in the Error event handler: ")));
        engine.recordException(ex);
      }
    }
  }

  public void fireExternalDecrypt(String operationId, String algorithm,
      String parameters, String data, String[] decryptedData) {
    if (eventListener != null) {
      MailReaderExternalDecryptEvent event = new MailReaderExternalDecryptEvent(
          this);
      event.operationId = operationId;
      event.algorithm = algorithm;
      event.pars = parameters;
      event.encryptedData = data;
      // Element 0 of decryptedData is both input and output; the handler puts the decrypted result
      // in event.data.
      event.data = decryptedData[0];

      try {
        eventListener.externalDecrypt(event);
      } catch (Throwable t) {
        OperationException ex = new OperationException(t,
            a_2.a(t, new StringBuilder("An unhandled error occurred in the ExternalDecrypt event handler: ")));
        MailReaderErrorEvent errorEvent = new MailReaderErrorEvent(this);
        errorEvent.errorCode = ex.code;
        errorEvent.description = ex.getMessage();
        eventListener.error(errorEvent);
        engine.recordException(ex);
      }
      // Written back even after a handler failure, so the engine receives whatever event.data held
      // at that point, possibly the unchanged seed value.
      decryptedData[0] = event.data;
    }
  }

  public void fireNotification(String eventID, String eventParam) {
    if (eventListener != null) {
      MailReaderNotificationEvent event = new MailReaderNotificationEvent(
          this);
      event.eventID = eventID;
      event.eventParam = eventParam;

      try {
        eventListener.notification(event);
      } catch (Throwable t) {
        OperationException ex = new OperationException(t,
            a_2.a(t, new StringBuilder("An unhandled error occurred in the Notification event handler: ")));
        MailReaderErrorEvent errorEvent = new MailReaderErrorEvent(this);
        errorEvent.errorCode = ex.code;
        errorEvent.description = ex.getMessage();
        eventListener.error(errorEvent);
        engine.recordException(ex);
      }
    }
  }

  @Override
  public void fireSignatureFound(String issuerRDN, byte[] serialNumber,
      byte[] subjectKeyID, boolean certificateFound,
      boolean[] validateSignature, boolean[] validateChain) {
    if (eventListener != null) {
      MailReaderSignatureFoundEvent event = new MailReaderSignatureFoundEvent(
          this);
      event.issuerRDN = issuerRDN;
      event.serialNumber = serialNumber;
      event.subjectKeyID = subjectKeyID;
      event.certFound = certificateFound;
      // The one-element arrays let the handler turn signature or chain validation on or off for
      // this signer; their current values seed the event.
      event.validateSignature = validateSignature[0];
      event.validateChain = validateChain[0];

      try {
        eventListener.signatureFound(event);
      } catch (Throwable t) {
        OperationException ex = new OperationException(t,
            a_2.a(t, new StringBuilder("An unhandled error occurred in the SignatureFound event handler: ")));
        MailReaderErrorEvent errorEvent = new MailReaderErrorEvent(this);
        errorEvent.errorCode = ex.code;
        errorEvent.description = ex.getMessage();
        eventListener.error(errorEvent);
        engine.recordException(ex);
      }
      // Copied back even when the handler threw, so the engine sees the handler's last choices.
      validateSignature[0] = event.validateSignature;
      validateChain[0] = event.validateChain;
    }
  }

  @Override
  public void fireSignatureValidated(String issuerRDN, byte[] serialNumber,
      byte[] subjectKeyID, int validationResult) {
    if (eventListener != null) {
      MailReaderSignatureValidatedEvent event = new MailReaderSignatureValidatedEvent(
          this);
      event.issuerRDN = issuerRDN;
      event.serialNumber = serialNumber;
      event.subjectKeyID = subjectKeyID;
      event.validationResult = validationResult;

      try {
        eventListener.signatureValidated(event);
      } catch (Throwable t) {
        OperationException ex = new OperationException(t,
            a_2.a(t, new StringBuilder("An unhandled error occurred in the SignatureValidated event handler: ")));
        MailReaderErrorEvent errorEvent = new MailReaderErrorEvent(this);
        errorEvent.errorCode = ex.code;
        errorEvent.description = ex.getMessage();
        eventListener.error(errorEvent);
        engine.recordException(ex);
      }
    }
  }

  /**
   * Forwards the operation id, id and tag unchanged.
   */
  @Override
  public void fireSupercoreIntercept(int opId, String id, Object tag) {
    if (eventListener != null) {
      MailReaderSupercoreInterceptEvent event = new MailReaderSupercoreInterceptEvent(
          this);
      event.opId = opId;
      event.id = id;
      event.obj = tag;

      try {
        eventListener.supercoreIntercept(event);
      } catch (Throwable t) {
        OperationException ex = new OperationException(t,
            a_2.a(t, new StringBuilder("An unhandled error occurred in the SupercoreIntercept event handler: ")));
        MailReaderErrorEvent errorEvent = new MailReaderErrorEvent(this);
        errorEvent.errorCode = ex.code;
        errorEvent.description = ex.getMessage();
        eventListener.error(errorEvent);
        engine.recordException(ex);
      }
    }
  }

  /**
   * Message parts are wrapped with the read-only flag set to true, while the blocked, known and
   * trusted validation lists are wrapped with it set to false.
   */
  public MailAttachmentList getAttachments() {
    MailAttachmentList t = new MailAttachmentList(
        engine.message.attachments, true);
    return t;
  }

  public MailAddressList getBcc() {
    MailAddressList t = new MailAddressList(engine.message.bcc, true);
    return t;
  }

  public CertificateList getBlockedCertificates() {
    CertificateList t = new CertificateList(engine.validation.blockedCertificates,
        false);
    return t;
  }

  public MailAddressList getCc() {
    MailAddressList t = new MailAddressList(engine.message.cc, true);
    return t;
  }

  /**
   * Returns null when the engine holds no certificate, instead of an empty wrapper; the other
   * single-object getters follow the same pattern.
   */
  public Certificate getDecryptionCertificate() {
    Certificate t = null;
    CertificateSpec v = engine.decryptionCertificate;
    if (v != null) {
      t = new Certificate(v);
    }
    return t;
  }

  public ExternalCrypto getExternalCrypto() {
    ExternalCrypto t = null;
    ExternalCryptoData v = engine.externalCrypto;
    if (v != null) {
      t = new ExternalCrypto(v);
    }
    return t;
  }

  public MailAddressList getFrom() {
    MailAddressList t = new MailAddressList(engine.message.from, true);
    return t;
  }

  public CRLList getKnownCRLs() {
    CRLList t = new CRLList(engine.validation.knownCrls, false);
    return t;
  }

  public CertificateList getKnownCertificates() {
    CertificateList t = new CertificateList(engine.validation.knownCertificates,
        false);
    return t;
  }

  public OCSPResponseList getKnownOCSPs() {
    OCSPResponseList t = new OCSPResponseList(engine.validation.knownOcsps, false);
    return t;
  }

  /**
   * A new wrapper is built on each call, around the engine's current message object.
   */
  public MailMessage getMessage() {
    MailMessage t = null;
    MailMessageFields v = engine.message;
    if (v != null) {
      t = new MailMessage(v);
    }
    return t;
  }

  public StringNameValuePairList getOtherHeaders() {
    StringNameValuePairList t = new StringNameValuePairList(
        engine.message.otherHeaders, true);
    return t;
  }

  public String getProfile() {
    String t = engine.profile;
    return t;
  }

  public ProxySettings getProxy() {
    ProxySettings t = null;
    ProxySettingsData v = engine.validation.proxy;
    if (v != null) {
      t = new ProxySettings(v);
    }
    return t;
  }

  public MailAddressList getReplyTo() {
    MailAddressList t = new MailAddressList(engine.message.replyTo, true);
    return t;
  }

  /**
   * Certificate revocation check mode, one of the crc* constants.
   */
  public int getRevocationCheck() {
    int t = engine.validation.revocationCheck;
    return t;
  }

  public MailSecurityInfo getSecurityInfo() {
    MailSecurityInfo t = null;
    MailSecurityInfoData v = engine.securityInfo;
    if (v != null) {
      t = new MailSecurityInfo(v);
    }
    return t;
  }

  public MailAddressList getSendTo() {
    MailAddressList t = new MailAddressList(engine.message.sendTo, true);
    return t;
  }

  public MailAddress getSender() {
    MailAddress t = null;
    MailAddressEntry v = engine.message.sender;
    if (v != null) {
      t = new MailAddress(v);
    }
    return t;
  }

  public Certificate getSigningCertificate() {
    Certificate t = null;
    CertificateSpec v = engine.signingCertificate;
    if (v != null) {
      t = new Certificate(v);
    }
    return t;
  }

  public SocketSettings getSocketSettings() {
    SocketSettings t = null;
    NetworkSettings v = engine.validation.socketSettings;
    if (v != null) {
      t = new SocketSettings(v);
    }
    return t;
  }

  /**
   * TLS connection settings.
   */
  public TLSSettings getTLSSettings() {
    TLSSettings t = null;
    SslConfigBase v = engine.validation.tlsSettings;
    if (v != null) {
      t = new TLSSettings(v);
    }
    return t;
  }

  public CertificateList getTrustedCertificates() {
    CertificateList t = new CertificateList(engine.validation.trustedCertificates,
        false);
    return t;
  }

  /**
   * The certificates the engine used are exposed read-only, unlike the configurable certificate
   * lists.
   */
  public CertificateList getUsedCertificates() {
    CertificateList t = new CertificateList(engine.usedCertificates,
        true);
    return t;
  }

  /**
   * Date and time for the certificate chain validation.
   */
  public String getValidationMoment() {
    // Converted with ValueUtils.formatDateTime; setValidationMoment uses the matching parse call.
    String t = ValueUtils.formatDateTime(engine.validationMoment);
    return t;
  }

  /**
   * Whether FIPS mode is enabled.
   */
  public boolean isFIPSMode() {
    boolean t = engine.fipsMode;
    return t;
  }

  /**
   * Use this property with caution, only for testing a trusted subject. Always
   * check chain validation errors in production environment.
   */
  public boolean isIgnoreChainValidationErrors() {
    boolean t = engine.validation.ignoreChainValidationErrors;
    return t;
  }

  public boolean isOfflineMode() {
    boolean t = engine.validation.offlineMode;
    return t;
  }

  public void loadFromBytes(byte[] input) {
    try {
      try {
        if (!initialized) {
          checkLicense();
          initialized = true;
          NeoOuterLayerEndpoint.setRtk(runtimeLicense);
        }

        // A null input writes zero bytes, so the engine parses an empty stream.
        TElMemoryStream stream = new TElMemoryStream();
        stream.write(input, 0, input != null ? input.length : 0);
        // Moves the position back to 0 so parsing starts at the first written byte.
        stream.setPosition(0L);
        engine.parseStream(stream);
      } catch (OperationException ex) {
        throw new ObnoRixException(ex);
      }
    } catch (Throwable t) {
      // Rethrows any throwable unchanged, including the checked ObnoRixException, although
      // the method declares none.
      throw rethrowUnchecked(t);
    }
  }

  /**
   * Resets the reader.
   */
  public void reset() throws ClassNotFoundException, ObnoRixException {
    try {
      if (!initialized) {
        checkLicense();
        initialized = true;
        NeoOuterLayerEndpoint.setRtk(runtimeLicense);
      }
      // The engine clears its own state; the license check still runs first if it has not yet.
      engine.reset();
    } catch (OperationException ex) {
      throw new ObnoRixException(ex);
    }
  }

  /**
   * Passes the list's backing store to the engine, not the wrapper; a null list passes a null
   * store. The other list setters work the same way.
   */
  public void setBlockedCertificates(CertificateList records) {
    CertificateSpecList v = null;
    if (records != null) {
      v = (CertificateSpecList) records.getStore();
    }
    engine.validation.setBlockedCertificates(v);
  }

  /**
   * Sets the certificate used for decryption; the reader keeps its own copy.
   */
  public void setDecryptionCertificate(Certificate value)
      throws ObnoRixException {
    try {
      CertificateSpec v = null;
      if (value != null) {
        v = value.getData();
      }
      // Identity check: passing the engine's current certificate object does nothing, and anything
      // else clears it first, so null leaves no decryption certificate.
      if (v != engine.decryptionCertificate) {
        engine.decryptionCertificate = null;
        if (v != null) {
          // Fills a fresh CertificateSpec through clone rather than storing the caller's object.
          CertificateSpec copy = engine.decryptionCertificate = new CertificateSpec();
          v.certificate.clone(copy.certificate, true);
        }
      }
    } catch (OperationException ex) {
      throw new ObnoRixException(ex);
    }
  }

  /**
   * Whether FIPS mode is enabled.
   */
  public void setFIPSMode(boolean value) throws ObnoRixException {
    try {
      engine.fipsMode = value;
    } catch (OperationException ex) {
      throw new ObnoRixException(ex);
    }
  }

  /**
   * Use this property with caution, only for testing a trusted subject. Always
   * check chain validation errors in production environment.
   */
  public void setIgnoreChainValidationErrors(boolean value)
      throws ObnoRixException {
    try {
      engine.validation.ignoreChainValidationErrors = value;
    } catch (OperationException ex) {
      throw new ObnoRixException(ex);
    }
  }

  public void setKnownCRLs(CRLList records) {
    CrlStore v = null;
    if (records != null) {
      v = (CrlStore) records.getStore();
    }
    engine.validation.setKnownCrls(v);
  }

  public void setKnownCertificates(CertificateList records) {
    CertificateSpecList v = null;
    if (records != null) {
      v = (CertificateSpecList) records.getStore();
    }
    engine.validation.setKnownCertificates(v);
  }

  public void setKnownOCSPs(OCSPResponseList records) {
    OcspResponseList v = null;
    if (records != null) {
      v = (OcspResponseList) records.getStore();
    }
    engine.validation.setKnownOcsps(v);
  }

  public void setMessage(MailMessage message) throws ObnoRixException {
    try {
      MailMessageFields v = null;
      if (message != null) {
        v = message.getDelegate();
      }
      // Copies the fields into the engine's existing message object rather than replacing it; a
      // null message, or the engine's own message, changes nothing.
      MailMessageFields current = engine.message;
      if (v != current && v != null) {
        current.copyFrom(v);
      }
    } catch (OperationException ex) {
      throw new ObnoRixException(ex);
    }
  }

  public void setOfflineMode(boolean value) throws ObnoRixException {
    try {
      engine.validation.offlineMode = value;
    } catch (OperationException ex) {
      throw new ObnoRixException(ex);
    }
  }

  public void setProfile(String value) throws ObnoRixException {
    try {
      engine.profile = value;
    } catch (OperationException ex) {
      throw new ObnoRixException(ex);
    }
  }

  /**
   * Certificate revocation check mode, one of the crc* constants.
   */
  public void setRevocationCheck(int value) throws ObnoRixException {
    try {
      // Stored as given, with no range check against the crc* constants.
      engine.validation.revocationCheck = value;
    } catch (OperationException ex) {
      throw new ObnoRixException(ex);
    }
  }

  public void setTrustedCertificates(CertificateList records) {
    CertificateSpecList v = null;
    if (records != null) {
      v = (CertificateSpecList) records.getStore();
    }
    engine.validation.setTrustedCertificates(v);
  }

  /**
   * Date and time for the certificate chain validation.
   */
  public void setValidationMoment(String dateTime)
      throws ObnoRixException {
    try {
      // A parse failure arrives as OperationException and is rewrapped like the other setter
      // failures.
      engine.validationMoment = ValueUtils.parseDateTime(dateTime);
    } catch (OperationException ex) {
      throw new ObnoRixException(ex);
    }
  }

  public MailReader(Context appContext) {
    this(appContext, null);
  }

  /**
   * On a thread without a Looper, this prepares one, posts the dialog to it and runs Looper.loop,
   * which blocks until OK calls quit. On a thread that already has a Looper, the dialog is shown
   * directly and the method returns at once.
   */
  private void showEvaluationDialog(final String errorMessage) {
    Looper looper = Looper.myLooper();
    final boolean createdLooper = (looper == null);
    if (createdLooper) {
      Looper.prepare();
    }

    final AlertDialog.Builder builder = new AlertDialog.Builder(context);
    // Created after Looper.prepare, because a Handler binds to the current thread's Looper.
    final Handler handler = new Handler();

    DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
      public void onClick(DialogInterface dlg, int i) {
        if (createdLooper) {
          Looper.myLooper().quit();
          Log.d("SSL", "LooperQuitter!");
        }
      }
    };

    builder.setMessage(errorMessage).setCancelable(false).setPositiveButton("OK", listener);

    if (createdLooper) {
      // Posted rather than shown directly so that it runs inside the loop started below.
      handler.post(new Runnable() {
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
   * Stores the license and context first, pushes the license to the endpoint, then loads the
   * native library, ignoring any failure to load it.
   */
  public MailReader(Context appContext, String rtk) {
    runtimeLicense = rtk;
    context = appContext;

    NeoOuterLayerEndpoint.connectToSupercore();
    NeoOuterLayerEndpoint.setRtk(runtimeLicense);

    try {
      JNIExtractor.loadLib();
    } catch (Exception e) {
    }

    try {
      lock = new Object();
      // The engine gets this reader as its event sink and the shared lock object.
      engine = new MailReaderEngine(this, lock);

      engine.initialize();
      engine.setIgnoreChainValidationErrors(false);
      engine.setOfflineMode(false);
      engine.setProfile("");
      // 1 is crcAuto.
      engine.setRevocationCheck(1);
      engine.setValidationMoment("");
    } catch (OperationException ex) {
    }
  }

  public MailReader(String rtk) {
    this(null, rtk);
  }

  /**
   * Sets the event listener, replacing any previous one.
   */
  public synchronized void addMailReaderEventListener(
      MailReaderEventListener listener) {
    eventListener = listener;
  }

  /**
   * Sets a runtime configuration parameter.
   */
  public String config(String configurationString)
      throws ObnoRixException {
    try {
      // The same first-use license check as the load methods; config and doAction pass strings to
      // the engine and return its answer.
      if (!initialized) {
        checkLicense();
        initialized = true;
        NeoOuterLayerEndpoint.setRtk(runtimeLicense);
      }
      String result = engine.config(configurationString);
      return result;
    } catch (OperationException ex) {
      throw new ObnoRixException(ex);
    }
  }

  public void dispose() throws ObnoRixException {
    try {
      if (engine != null) {
        // the engine holds nothing that needs releasing
      }
    } catch (OperationException ex) {
      throw new ObnoRixException(ex);
    }
  }

  /**
   * Performs a runtime action.
   */
  public String doAction(String actionID, String param)
      throws ObnoRixException {
    try {
      if (!initialized) {
        checkLicense();
        initialized = true;
        NeoOuterLayerEndpoint.setRtk(runtimeLicense);
      }
      String result = engine.doAction(actionID, param);
      return result;
    } catch (OperationException ex) {
      throw new ObnoRixException(ex);
    }
  }

  @Override
  public void finalize() throws Throwable {
    try {
      this.dispose();
    } finally {
      super.finalize();
    }
  }

  /**
   * Returns the about text of the component.
   */
  public String getAbout() {
    return AboutPropertyEditor.getAboutText();
  }

  /**
   * A stored non-empty license is returned as is. Otherwise the machine key lookup is tried with
   * its failures ignored, and any result is kept and pushed to the endpoint; with no license,
   * callers get an empty string rather than null.
   */
  public String getRuntimeLicense() {
    if (runtimeLicense != null && runtimeLicense.length() > 0) {
      return runtimeLicense;
    }

    int[] licScheme = new int[1];
    try {
      runtimeLicense = LicenseChecker.checkMachineKey(
                      301, MailReader.class, licScheme);
    } catch (Exception e) {
    }

    if (runtimeLicense != null)
      NeoOuterLayerEndpoint.setRtk(runtimeLicense);

    if (runtimeLicense == null)
      return "";

    return runtimeLicense;
  }

  public void loadFromFile(String inputFile) throws ObnoRixException {
    try {
      if (!initialized) {
        checkLicense();
        initialized = true;
        NeoOuterLayerEndpoint.setRtk(runtimeLicense);
      }

      engine.parseFile(inputFile);
    } catch (OperationException ex) {
      throw new ObnoRixException(ex);
    }
  }

  public void loadFromStream(InputStream stream)
      throws ObnoRixException {
    try {
      if (!initialized) {
        checkLicense();
        initialized = true;
        NeoOuterLayerEndpoint.setRtk(runtimeLicense);
      }

      engine.parseStream(stream);
    } catch (OperationException ex) {
      throw new ObnoRixException(ex);
    }
  }

  /**
   * Removes the event listener.
   */
  public synchronized void removeMailReaderEventListener(
      MailReaderEventListener listener) {
    eventListener = null;
  }

  public void setAbout(String value) {
    // ignored
  }

  /**
   * Null or empty input changes nothing. "-" clears the license: being non-empty, it is first
   * stored and pushed, then the second check sets the field to null and pushes an empty license.
   */
  public void setRuntimeLicense(String rtk) {
    if (rtk != null && rtk.length() > 0) {
      runtimeLicense = rtk;

      NeoOuterLayerEndpoint.setRtk(runtimeLicense);
    }

    if ("-".equals(rtk)) {
      runtimeLicense = null;
      NeoOuterLayerEndpoint.setRtk("");
    }
  }

  // throws any throwable without the compiler requiring it to be declared
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
    // T is inferred as RuntimeException at the call site, so checked throwables pass without a
    // throws clause; the return type lets callers write throw.
    throw (T) thrown;
  }
}
