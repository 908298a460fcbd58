/*
 * Wraps an HttpRequest engine as an Android-facing HTTP client component. Request methods (GET,
 * POST, PUT, DELETE, HEAD, OPTIONS, TRACE and their byte, file and stream variants) run a one-time
 * runtime license check, delegate to the engine, and rethrow engine OperationExceptions as the
 * component's own exception type. The engine calls back through the DynamicDataListener and
 * SupercoreListener methods. Each fire method turns such a callback into a typed event for the
 * single registered listener and writes any out-values back through one-element arrays. Getters
 * wrap engine state in fresh wrapper objects, while setters write engine fields directly or unwrap
 * list wrappers to their backing stores. The license key is shared with NeoOuterLayerEndpoint
 * through setRtk whenever it is set, looked up or checked.
 */
package obnorix;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.tom_roush.pdfbox.pdmodel.common.BatchItemErrors;

import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;

import app.signing.ByteArrays;
import app.signing.CertificateSpecList;
import app.signing.CrlStore;
import app.signing.DynamicDataListener;
import app.signing.HttpRequest;
import app.signing.LicenseChecker;
import app.signing.OcspResponseList;
import app.signing.OperationException;
import app.signing.SupercoreListener;

import obnorix.Base.SBBufferUtils;

/**
 * The HTTP component provides GET and POST functionality for the HTTP protocol.
 *
 */
public class HTTPClient implements Serializable,
  app.signing.DynamicDataListener, app.signing.SupercoreListener {

  /**
   * Performs the network work and holds the component's state; every getter and setter reads or
   * writes its fields directly.
   */
  private HttpRequest engine = null;

  /**
   * Handed to the engine at construction; this class never synchronizes on it itself, so how it is
   * used is up to the engine.
   */
  private Object engineLock;

  /**
   * Only one listener is held. The field is transient, so after deserialization it is null and
   * every fire method does nothing until a listener is added again.
   */
  private transient HTTPClientEventListener eventListener;


  /**
   * Becomes true once the license check passes or the evaluation dialog has been shown; while it
   * is false, each guarded operation reruns checkRuntimeLicense before delegating.
   */
  private boolean runtimeChecked = false;
  /**
   * Passed to LicenseChecker and mirrored to NeoOuterLayerEndpoint.setRtk; null or empty means no
   * key has been supplied.
   */
  private String runtimeLicense = null;
  /**
   * Used only to build the evaluation dialog; checkRuntimeLicense clears it in its finally block,
   * so the dialog can be offered only during the first check.
   */
  private Context context = null;


  /**
   * Keep-Alive policy values.
   */
  public static final int ckapStandardDefined = 0;
  /**
   * Values for setKeepAlivePolicy; the constructor passes the literal 0, which equals
   * ckapStandardDefined.
   */
  public static final int ckapPreferKeepAlive = 1;
  public static final int ckapRelyOnServer = 2;
  public static final int ckapKeepAlivesDisabled = 3;


  /*
   * Constructor
   */
  public HTTPClient() {

    // Chains with no context and no key, so a failed license check on this instance cannot show a
    // dialog and its exception is rethrown.
    this(null, null);
  }

  /**
   * Calls LicenseChecker.checkRuntimeKey with the fixed number 601, this class and the stored key.
   * A RuntimeException is either turned into evaluation mode or propagated to the caller, and the
   * context is dropped in every case.
   */
  private void checkRuntimeLicense() {
    try {
      LicenseChecker
          .checkRuntimeKey(601, HTTPClient.class, runtimeLicense);
    } catch (RuntimeException x) {
      // Logs the failure message under a fixed tag before deciding between evaluation mode and
      // rethrowing.
      Log.e("ObnoRix 2024", x.getMessage());
      // Evaluation mode needs a context and a message containing neither the "code: N" nor the
      // "code: O" marker; for example, a message containing "code: N" is rethrown even when a
      // context is present.
      if (context != null && !x.getMessage().contains("code: N") && !x.getMessage().contains("code: O")) {
        showEvaluationDialog("ObnoRix 2024 (HTTPClient component).\r\nThis application uses an evaluation version of the component. You may test it for a period of 30 days as specified in the Licensing Agreement.  Further use requires a license.  For more information, please visit www.vendor.example.");
        // Marking the instance checked here means the dialog appears only once; on return, the
        // caller sets the flag again and pushes the key with setRtk.
        runtimeChecked = true;
      } else throw x;
    } finally {
      // Runs on success, on the dialog path and on rethrow alike, so any later failing check on
      // this instance always rethrows.
      context = null;
    }
  }

  /**
   * Every fire method follows this pattern: without a listener it does nothing; otherwise it
   * builds a typed event with this as source and calls the handler. If the handler throws, the
   * throwable is wrapped in an OperationException, its code and message go to the listener's error
   * handler, and the engine is then given the exception. An exception from the error handler
   * itself leaves the catch block before engine.reportError runs.
   */
  @Override
  public void fireCookie(final String cookieText) {
    if (eventListener != null) {
      final HTTPClientCookieEvent event = new HTTPClientCookieEvent(this);
      event.cookieText = cookieText;
      try {
        eventListener.cookie(event);
      } catch (Throwable t) {
        // The prefix names the Cookie handler, and the builder is passed with the throwable
        // through BatchItemErrors.appendMessage to form the exception message.
        OperationException e = new OperationException(t, BatchItemErrors.appendMessage(t, new StringBuilder("An unhandled error occurred in the Cookie event handler: ")));
        HTTPClientErrorEvent errEvent = new HTTPClientErrorEvent(this);
        errEvent.errorCode = e.code;
        errEvent.description = e.getMessage();
        eventListener.error(errEvent);
        // The same exception then goes to the engine, so the failure reaches both the listener and
        // the engine's error path.
        engine.reportError(e);
      }

    }
  }

  /**
   * The event carries nothing beyond its source.
   */
  @Override
  public void fireDocumentBegin() {
    if (eventListener != null) {
      final HTTPClientDocumentBeginEvent event = new HTTPClientDocumentBeginEvent(this);

      try {
        eventListener.documentBegin(event);
      } catch (Throwable t) {
        OperationException e = new OperationException(t, BatchItemErrors.appendMessage(t, new StringBuilder("An unhandled error occurred in the DocumentBegin event handler: ")));
        HTTPClientErrorEvent errEvent = new HTTPClientErrorEvent(this);
        errEvent.errorCode = e.code;
        errEvent.description = e.getMessage();
        eventListener.error(errEvent);
        engine.reportError(e);
      }

    }
  }

  /**
   * Counterpart of fireDocumentBegin; again only the source is passed.
   */
  @Override
  public void fireDocumentEnd() {
    if (eventListener != null) {
      final HTTPClientDocumentEndEvent event = new HTTPClientDocumentEndEvent(this);

      try {
        eventListener.documentEnd(event);
      } catch (Throwable t) {
        OperationException e = new OperationException(t, BatchItemErrors.appendMessage(t, new StringBuilder("An unhandled error occurred in the DocumentEnd event handler: ")));
        HTTPClientErrorEvent errEvent = new HTTPClientErrorEvent(this);
        errEvent.errorCode = e.code;
        errEvent.description = e.getMessage();
        eventListener.error(errEvent);
        engine.reportError(e);
      }

    }
  }

  /**
   * bytesNeeded is passed through unchanged, and nothing is read back from the event after the
   * handler returns.
   */
  @Override
  public void fireDynamicDataNeeded(final int bytesNeeded) {
    if (eventListener != null) {
      final HTTPClientDynamicDataNeededEvent event = new HTTPClientDynamicDataNeededEvent(this);
      event.bytesNeeded = bytesNeeded;
      try {
        eventListener.dynamicDataNeeded(event);
      } catch (Throwable t) {
        OperationException e = new OperationException(t, BatchItemErrors.appendMessage(t, new StringBuilder("An unhandled error occurred in the DynamicDataNeeded event handler: ")));
        HTTPClientErrorEvent errEvent = new HTTPClientErrorEvent(this);
        errEvent.errorCode = e.code;
        errEvent.description = e.getMessage();
        eventListener.error(errEvent);
        engine.reportError(e);
      }

    }
  }

  /**
   * Unlike the other fire methods, a throwing error handler is not sent a further error event,
   * since that would call the same failing handler; the wrapped exception goes only to the engine.
   */
  @Override
  public void fireError(final int errorCode, final String description) {
    if (eventListener != null) {
      final HTTPClientErrorEvent event = new HTTPClientErrorEvent(this);
      event.errorCode = errorCode;
      event.description = description;
      try {
        eventListener.error(event);
      } catch (Throwable t) {
        OperationException e = new OperationException(t, BatchItemErrors.appendMessage(t, new StringBuilder("An unhandled error occurred in the Error event handler: ")));
        engine.reportError(e);
      }

    }
  }

  /**
   * signedDataHolder is a one-element in/out array: its current value seeds event.signedData, and
   * whatever the handler leaves there is written back. A null or empty array throws before the
   * listener is called.
   */
  @Override
  public void fireExternalSign(final String operationId, final String hashAlgorithm, final String pars, final String data, final String[] signedDataHolder) {
    if (eventListener != null) {
      final HTTPClientExternalSignEvent event = new HTTPClientExternalSignEvent(this);
      event.operationId = operationId;
      event.hashAlgorithm = hashAlgorithm;
      event.pars = pars;
      event.data = data;
      event.signedData = signedDataHolder[0];
      try {
        eventListener.externalSign(event);
      } catch (Throwable t) {
        OperationException e = new OperationException(t, BatchItemErrors.appendMessage(t, new StringBuilder("An unhandled error occurred in the ExternalSign event handler: ")));
        HTTPClientErrorEvent errEvent = new HTTPClientErrorEvent(this);
        errEvent.errorCode = e.code;
        errEvent.description = e.getMessage();
        eventListener.error(errEvent);
        engine.reportError(e);
      }

      // The write-back comes after the catch, so a value the handler set before failing still
      // reaches the engine.
      signedDataHolder[0] = event.signedData;
    }
  }

  /**
   * The event carries only its source.
   */
  @Override
  public void fireHeadersPrepared() {
    if (eventListener != null) {
      final HTTPClientHeadersPreparedEvent event = new HTTPClientHeadersPreparedEvent(this);

      try {
        eventListener.headersPrepared(event);
      } catch (Throwable t) {
        OperationException e = new OperationException(t, BatchItemErrors.appendMessage(t, new StringBuilder("An unhandled error occurred in the HeadersPrepared event handler: ")));
        HTTPClientErrorEvent errEvent = new HTTPClientErrorEvent(this);
        errEvent.errorCode = e.code;
        errEvent.description = e.getMessage();
        eventListener.error(errEvent);
        engine.reportError(e);
      }

    }
  }

  /**
   * The event carries only its source; the received headers themselves are read through
   * getResponseHeaders.
   */
  @Override
  public void fireHeadersReceived() {
    if (eventListener != null) {
      final HTTPClientHeadersReceivedEvent event = new HTTPClientHeadersReceivedEvent(this);

      try {
        eventListener.headersReceived(event);
      } catch (Throwable t) {
        OperationException e = new OperationException(t, BatchItemErrors.appendMessage(t, new StringBuilder("An unhandled error occurred in the HeadersReceived event handler: ")));
        HTTPClientErrorEvent errEvent = new HTTPClientErrorEvent(this);
        errEvent.errorCode = e.code;
        errEvent.description = e.getMessage();
        eventListener.error(errEvent);
        engine.reportError(e);
      }

    }
  }

  /**
   * Passes the event id and parameter through unchanged; nothing is read back.
   */
  @Override
  public void fireNotification(final String eventID, final String eventParam) {
    if (eventListener != null) {
      final HTTPClientNotificationEvent event = new HTTPClientNotificationEvent(this);
      event.eventID = eventID;
      event.eventParam = eventParam;
      try {
        eventListener.notification(event);
      } catch (Throwable t) {
        OperationException e = new OperationException(t, BatchItemErrors.appendMessage(t, new StringBuilder("An unhandled error occurred in the Notification event handler: ")));
        HTTPClientErrorEvent errEvent = new HTTPClientErrorEvent(this);
        errEvent.errorCode = e.code;
        errEvent.description = e.getMessage();
        eventListener.error(errEvent);
        engine.reportError(e);
      }

    }
  }

  /**
   * cancelFlag[0] seeds event.cancel and is then overwritten with the handler's choice. For
   * example, with total 1000 and current 250, a handler that sets cancel to true leaves the
   * engine's array holding true.
   */
  @Override
  public void fireProgress(final long total, final long current, final boolean[] cancelFlag) {
    if (eventListener != null) {
      final HTTPClientProgressEvent event = new HTTPClientProgressEvent(this);
      event.total = total;
      event.current = current;
      event.cancel = cancelFlag[0];
      try {
        eventListener.progress(event);
      } catch (Throwable t) {
        OperationException e = new OperationException(t, BatchItemErrors.appendMessage(t, new StringBuilder("An unhandled error occurred in the Progress event handler: ")));
        HTTPClientErrorEvent errEvent = new HTTPClientErrorEvent(this);
        errEvent.errorCode = e.code;
        errEvent.description = e.getMessage();
        eventListener.error(errEvent);
        engine.reportError(e);
      }

      cancelFlag[0] = event.cancel;
    }
  }

  /**
   * Both holders are in/out: the handler may replace the target URL and change whether redirection
   * is allowed, and both values are written back even if it threw.
   */
  @Override
  public void fireRedirection(final String oldURL, final String[] newUrlHolder, final boolean[] allowFlag) {
    if (eventListener != null) {
      final HTTPClientRedirectionEvent event = new HTTPClientRedirectionEvent(this);
      event.oldURL = oldURL;
      event.newURL = newUrlHolder[0];
      event.allowRedirection = allowFlag[0];
      try {
        eventListener.redirection(event);
      } catch (Throwable t) {
        OperationException e = new OperationException(t, BatchItemErrors.appendMessage(t, new StringBuilder("An unhandled error occurred in the Redirection event handler: ")));
        HTTPClientErrorEvent errEvent = new HTTPClientErrorEvent(this);
        errEvent.errorCode = e.code;
        errEvent.description = e.getMessage();
        eventListener.error(errEvent);
        engine.reportError(e);
      }

      newUrlHolder[0] = event.newURL;
      allowFlag[0] = event.allowRedirection;
    }
  }

  /**
   * Forwards the operation id, string id and object to the listener unchanged; nothing is read
   * back.
   */
  @Override
  public void fireSupercoreIntercept(final int opId, final String id, final Object obj) {
    if (eventListener != null) {
      final HTTPClientSupercoreInterceptEvent event = new HTTPClientSupercoreInterceptEvent(this);
      event.opId = opId;
      event.id = id;
      event.obj = obj;
      try {
        eventListener.supercoreIntercept(event);
      } catch (Throwable t) {
        OperationException e = new OperationException(t, BatchItemErrors.appendMessage(t, new StringBuilder("An unhandled error occurred in the SupercoreIntercept event handler: ")));
        HTTPClientErrorEvent errEvent = new HTTPClientErrorEvent(this);
        errEvent.errorCode = e.code;
        errEvent.description = e.getMessage();
        eventListener.error(errEvent);
        engine.reportError(e);
      }

    }
  }

  /**
   * Gives the listener the host and the CA names string; no result is read back from the event.
   */
  @Override
  public void fireTLSCertNeeded(final String host, final String caNames) {
    if (eventListener != null) {
      final HTTPClientTLSCertNeededEvent event = new HTTPClientTLSCertNeededEvent(this);
      event.host = host;
      event.CANames = caNames;
      try {
        eventListener.TLSCertNeeded(event);
      } catch (Throwable t) {
        OperationException e = new OperationException(t, BatchItemErrors.appendMessage(t, new StringBuilder("An unhandled error occurred in the TLSCertNeeded event handler: ")));
        HTTPClientErrorEvent errEvent = new HTTPClientErrorEvent(this);
        errEvent.errorCode = e.code;
        errEvent.description = e.getMessage();
        eventListener.error(errEvent);
        engine.reportError(e);
      }

    }
  }

  /**
   * acceptFlag[0] seeds event.accept and receives the handler's verdict; a handler that leaves
   * accept untouched keeps the engine's initial value.
   */
  @Override
  public void fireTLSCertValidate(final String serverHost, final String serverIP, final boolean[] acceptFlag) {
    if (eventListener != null) {
      final HTTPClientTLSCertValidateEvent event = new HTTPClientTLSCertValidateEvent(this);
      event.serverHost = serverHost;
      event.serverIP = serverIP;
      event.accept = acceptFlag[0];
      try {
        eventListener.TLSCertValidate(event);
      } catch (Throwable t) {
        OperationException e = new OperationException(t, BatchItemErrors.appendMessage(t, new StringBuilder("An unhandled error occurred in the TLSCertValidate event handler: ")));
        HTTPClientErrorEvent errEvent = new HTTPClientErrorEvent(this);
        errEvent.errorCode = e.code;
        errEvent.description = e.getMessage();
        eventListener.error(errEvent);
        engine.reportError(e);
      }

      acceptFlag[0] = event.accept;
    }
  }

  /**
   * connectionId is handed to the event as the same array; abortFlag round-trips like the other
   * flags.
   */
  @Override
  public void fireTLSEstablished(final String host, final String version, final String ciphersuite, final byte[] connectionId, final boolean[] abortFlag) {
    if (eventListener != null) {
      final HTTPClientTLSEstablishedEvent event = new HTTPClientTLSEstablishedEvent(this);
      event.host = host;
      event.version = version;
      event.ciphersuite = ciphersuite;
      event.connectionId = connectionId;
      event.abort = abortFlag[0];
      try {
        eventListener.TLSEstablished(event);
      } catch (Throwable t) {
        OperationException e = new OperationException(t, BatchItemErrors.appendMessage(t, new StringBuilder("An unhandled error occurred in the TLSEstablished event handler: ")));
        HTTPClientErrorEvent errEvent = new HTTPClientErrorEvent(this);
        errEvent.errorCode = e.code;
        errEvent.description = e.getMessage();
        eventListener.error(errEvent);
        engine.reportError(e);
      }

      abortFlag[0] = event.abort;
    }
  }

  /**
   * Same abort round-trip as fireTLSEstablished, with only the host supplied.
   */
  @Override
  public void fireTLSHandshake(final String host, final boolean[] abortFlag) {
    if (eventListener != null) {
      final HTTPClientTLSHandshakeEvent event = new HTTPClientTLSHandshakeEvent(this);
      event.host = host;
      event.abort = abortFlag[0];
      try {
        eventListener.TLSHandshake(event);
      } catch (Throwable t) {
        OperationException e = new OperationException(t, BatchItemErrors.appendMessage(t, new StringBuilder("An unhandled error occurred in the TLSHandshake event handler: ")));
        HTTPClientErrorEvent errEvent = new HTTPClientErrorEvent(this);
        errEvent.errorCode = e.code;
        errEvent.description = e.getMessage();
        eventListener.error(errEvent);
        engine.reportError(e);
      }

      abortFlag[0] = event.abort;
    }
  }

  /**
   * Passes host and hint; nothing is read back from the event.
   */
  @Override
  public void fireTLSPSK(final String host, final String hint) {
    if (eventListener != null) {
      final HTTPClientTLSPSKEvent event = new HTTPClientTLSPSKEvent(this);
      event.host = host;
      event.hint = hint;
      try {
        eventListener.TLSPSK(event);
      } catch (Throwable t) {
        OperationException e = new OperationException(t, BatchItemErrors.appendMessage(t, new StringBuilder("An unhandled error occurred in the TLSPSK event handler: ")));
        HTTPClientErrorEvent errEvent = new HTTPClientErrorEvent(this);
        errEvent.errorCode = e.code;
        errEvent.description = e.getMessage();
        eventListener.error(errEvent);
        engine.reportError(e);
      }

    }
  }

  /**
   * Passes only the host.
   */
  @Override
  public void fireTLSShutdown(final String host) {
    if (eventListener != null) {
      final HTTPClientTLSShutdownEvent event = new HTTPClientTLSShutdownEvent(this);
      event.host = host;
      try {
        eventListener.TLSShutdown(event);
      } catch (Throwable t) {
        OperationException e = new OperationException(t, BatchItemErrors.appendMessage(t, new StringBuilder("An unhandled error occurred in the TLSShutdown event handler: ")));
        HTTPClientErrorEvent errEvent = new HTTPClientErrorEvent(this);
        errEvent.errorCode = e.code;
        errEvent.description = e.getMessage();
        eventListener.error(errEvent);
        engine.reportError(e);
      }

    }
  }

  /**
   * Getter for blocked certificates
   *
   * @return CertificateList
   */
  public CertificateList getBlockedCertificates() {
    // Builds a new wrapper around the engine's store on every call. The boolean argument is false
    // here and for the other configurable lists, and true only for the response headers and the
    // server chain.
    return new CertificateList(engine.blockedCertificates, false);
  }

  /**
   * Retrieve information on the connection as a read-only set.
   *
   * @return Describes current TLS connection.
   */
  public TLSConnectionInfo getConnectionInfo() {
    // Null when the engine holds no connection info; otherwise each call returns a distinct new
    // wrapper.
    return (engine.connectionInfo != null) ? new TLSConnectionInfo(engine.connectionInfo) : null;
  }

  /**
   * Holds the name of a custom request method.
   *
   * @return Request Method name.
   */
  public String getCustomRequest() {
    return engine.customMethod;
  }

  /**
   * A byte array of data to send with the request.
   *
   * @return A copy of the dynamic data buffer.
   */
  public byte[] getDynamicData() {
    // Goes through SBBufferUtils.cloneArray rather than returning the engine's field itself.
    return SBBufferUtils.cloneArray(engine.dynamicData);
  }

  /**
   * Provides the external signing settings.
   *
   * @return External signing details.
   */
  public ExternalCrypto getExternalCrypto() {
    return (engine.externalCrypto != null) ? new ExternalCrypto(engine.externalCrypto) : null;
  }

  /**
   * Getter for known CRLs
   *
   * @return CRLList
   */
  public CRLList getKnownCRLs() {
    return new CRLList(engine.knownCRLs, false);
  }

  /**
   * Getter for known certificates
   *
   * @return CertificateList
   */
  public CertificateList getKnownCertificates() {
    return new CertificateList(engine.knownCertificates, false);
  }

  /**
   * Getter for known OCSPs
   *
   * @return OCSPResponseList
   */
  public OCSPResponseList getKnownOCSPs() {
    return new OCSPResponseList(engine.knownOCSPs, false);
  }

  /**
   * Retrieves the response as a byte array.
   *
   * @return A byte array containing the response.
   */
  public byte[] getOutputBytes() {
    // Reads the response body buffer through SBBufferUtils.cloneArray; getOutputString reads the
    // engine's text form instead.
    return SBBufferUtils.cloneArray(engine.responseBody);
  }

  /**
   * Specifies where to store the response.
   *
   * @return Location for file to store response to.
   */
  public String getOutputFile() {
    return engine.outputFile;
  }

  /**
   * Specifies a stream to store the response in.
   *
   * @return Location for stream to store response to.
   */
  public OutputStream getOutputStream() {
    return engine.outputStream;
  }

  /**
   * Manipulates settings that specify proxy connections.
   *
   * @return Proxy server specification and logon details.
   */
  public ProxySettings getProxy() {
    return (engine.proxy != null) ? new ProxySettings(engine.proxy) : null;
  }

  /**
   * Provides the reason phrase provided by the server.
   *
   * @return Specific response details associated with the status code.
   */
  public String getReasonPhrase() {
    // Read from the engine's response object, which also supplies getStatusCode.
    return engine.response.getServerReasonPhrase();
  }

  /**
   * Returns the list of request headers.
   *
   * @return list of request headers
   */
  public StringNameValuePairList getRequestHeaders() {
    return new StringNameValuePairList(engine.requestHeaders, false);
  }

  /**
   * The request information encoded as a simple set of request headers.
   *
   * @return Describes request.
   */
  public HTTPRequestParameters getRequestParameters() {
    return (engine.requestParameters != null) ? new HTTPRequestParameters(engine.requestParameters) : null;
  }

  /**
   * Getter for response headers
   *
   * @return StringNameValuePairList
   */
  public StringNameValuePairList getResponseHeaders() {
    return new StringNameValuePairList(engine.responseHeaders, true);
  }

  /**
   * Describes the previous response.
   *
   * @return Describes response.
   */
  public HTTPResponseParameters getResponseParameters() {
    return (engine.responseParameters != null) ? new HTTPResponseParameters(engine.responseParameters) : null;
  }

  /**
   * Configures socket settings for connections established by the component.
   *
   * @return Socket settings for connections established by the component.
   */
  public SocketSettings getSocketSettings() {
    return (engine.socketSettings != null) ? new SocketSettings(engine.socketSettings) : null;
  }

  /**
   * Provides the status code returned by the server with the last response.
   *
   * @return HTTP status code.
   */
  public int getStatusCode() {
    return engine.response.getServerStatusCode();
  }

  /**
   * TLS client certificate chain.
   *
   * @return Certificate chain.
   */
  public CertificateList getTLSClientChain() {
    return new CertificateList(engine.tlsClientChain, false);
  }

  /**
   * The full server certificate chain.
   *
   * @return Certificate chain.
   */
  public CertificateList getTLSServerChain() {
    return new CertificateList(engine.tlsServerChain, true);
  }

  /**
   * The TLS configuration settings.
   *
   * @return Collection of TLS-related configuration settings.
   */
  public TLSSettings getTLSSettings() {
    return (engine.tlsSettings != null) ? new TLSSettings(engine.tlsSettings) : null;
  }

  /**
   * Getter for trusted certificates
   *
   * @return CertificateList
   */
  public CertificateList getTrustedCertificates() {
    return new CertificateList(engine.trustedCertificates, false);
  }

  /**
   * decides if only Federal Information Processing Standard-approved SSL protocols will be used.
   *
   * @return True if fips mode is enabled
   */
  public boolean isFIPSMode() {
    return engine.fipsMode;
  }

  /**
   * Resets the component to its original state.
   *
   * @throws ClassNotFoundException
   * @throws ObnoRixException
   */
  public void reset() throws ClassNotFoundException, ObnoRixException {
    // Guarded like the request methods: the check runs only while runtimeChecked is false. On
    // success the flag is set and the key is pushed to NeoOuterLayerEndpoint before the engine is
    // reset.
    try {
      if (!runtimeChecked) {
        checkRuntimeLicense();
        runtimeChecked = true;

        NeoOuterLayerEndpoint.setRtk(runtimeLicense);
      }

      engine.reset();
    } catch (OperationException e) {
      throw new ObnoRixException(e);
    }
  }

  /**
   * Sets the name of a custom request method.
   *
   * @param customRequest Name of a custom request method.
   * @throws ObnoRixException
   */
  public void setCustomRequest(String customRequest)
      throws ObnoRixException {
    try {
      engine.customMethod = customRequest;
    } catch (OperationException e) {
      throw new ObnoRixException(e);
    }
  }

  /**
   * Sets the data sent to the server.
   *
   * @param dynamicData Data to send with the request
   * @throws ObnoRixException
   */
  public void setDynamicData(byte[] dynamicData) throws ObnoRixException {
    try {
      // The caller's array is cloned before ByteArrays.normalize sees it, so later changes to the
      // caller's array do not alter the stored data; null is passed on as null.
      engine.dynamicData = ByteArrays.normalize(dynamicData != null ? dynamicData.clone() : null);
    } catch (OperationException e) {
      throw new ObnoRixException(e);
    }
  }

  /**
   * decides if only Federal Information Processing Standard-approved SSL protocols will be used.
   *
   * @param FIPSMode Set fips mode
   * @throws ObnoRixException
   */
  public void setFIPSMode(boolean FIPSMode) throws ObnoRixException {
    try {
      engine.fipsMode = FIPSMode;
    } catch (OperationException e) {
      throw new ObnoRixException(e);
    }
  }

  /**
   * Specifies where to store the response.
   *
   * @param outputFile Local file to store content.
   * @throws ObnoRixException
   */
  public void setOutputFile(String outputFile) throws ObnoRixException {
    try {
      engine.outputFile = outputFile;
    } catch (OperationException e) {
      throw new ObnoRixException(e);
    }
  }

  /**
   * Defines that stream to write the response to.
   *
   * @param outputStream OutputStream to write response to.
   * @throws ObnoRixException
   */
  public void setOutputStream(OutputStream outputStream)
      throws ObnoRixException {
    try {
      // Stored by reference; nothing in this class closes it.
      engine.outputStream = outputStream;
    } catch (OperationException e) {
      throw new ObnoRixException(e);
    }
  }

  /**
   * The request information encoded as a simple set of request headers.
   *
   * @param requestParameters a parameters for request
   * @throws ObnoRixException
   */
  public void setRequestParameters(final HTTPRequestParameters requestParameters)
          throws ObnoRixException
  {
    try
    {
      // Fills the engine's existing parameters object through assign instead of replacing the
      // reference; a null argument hands assign a null source.
      engine.requestParameters.assign(
              requestParameters != null ? requestParameters.getParams() : null
      );
    }
    catch (final OperationException e)
    {
      throw new ObnoRixException(e);
    }
  }


  private transient String runtimeKeyCache = null;


  /**
   * With a context, a failed license check may show the evaluation dialog instead of throwing.
   */
  public HTTPClient(final Context context) {
    this(context, null);
  }

  /**
   * Builds a non-cancelable dialog whose OK listener does nothing, so the click only dismisses it.
   */
  private void showEvaluationDialog(final String message) {
    boolean looper = false;
    // A Handler needs a Looper on the current thread, so one is prepared here when missing; the
    // flag records this case, and only this case starts the loop.
    if (Looper.myLooper() == null) {
      Looper.prepare();
      looper = true;
    }
    final AlertDialog.Builder builder = new AlertDialog.Builder(context);
    // Bound to the current thread's looper, which exists by now on either path.
    Handler handler = new Handler();
    builder.setMessage(message)
      .setCancelable(false)
      .setPositiveButton("OK", new DialogInterface.OnClickListener() {public void onClick(DialogInterface dialog, int which) {}});
    if (looper) {
      // The show is posted instead of being called directly, so it runs once the loop below starts
      // dispatching.
      handler.post(new Runnable() {
        @Override
        public void run() {
          builder.show();
        }
      });
      // Looper.loop blocks the calling thread while it dispatches messages, so the check, and the
      // call that triggered it, return only after this looper is quit; the log line marks that
      // exit.
      Looper.loop();
      Log.d("SSL", "Out of looper!");
    } else builder.show();
  }

  /**
   * Main constructor: stores the key and context, connects NeoOuterLayerEndpoint and gives it the
   * key, tries to load the native library, then builds the engine. Failures from the library load
   * and from engine setup are swallowed, so they do not stop construction.
   */
  public HTTPClient(final Context context, final String runtimeLicense) {
    this.runtimeLicense = runtimeLicense;
    this.context = context;

    NeoOuterLayerEndpoint.connectToSupercore();
    NeoOuterLayerEndpoint.setRtk(runtimeLicense);
    try {
      JNIExtractor.loadLib();
    } catch (Exception ignored) {
    }

    try {
      engineLock = new Object();
      // Passing this as the engine's listener is what routes engine callbacks to the fire methods
      // above.
      engine = new HttpRequest(this, engineLock);

      // Auth types are set to 0 before initialize; afterwards the keep-alive policy is set to 0,
      // which is ckapStandardDefined, and the output file is cleared.
      engine.setAuthTypes(0);
      engine.initialize();
      engine.setKeepAlivePolicy(0);
      engine.clearOutputFile();
    } catch (OperationException ignored) {
    }
  }

  /**
   * Constructor for HTTPClient that accepts a runtime key
   *
   * @param runtimeLicense
   */
  public HTTPClient(String runtimeLicense) {
    // Without a context, a failed check rethrows instead of showing a dialog.
    this(null, runtimeLicense);
  }

  /**
   * Replaces any previously registered listener, since only one is kept.
   */
  public synchronized void addHTTPClientEventListener(HTTPClientEventListener l) {
    eventListener = l;
  }

  /**
   * Hands the configuration string to the engine and returns its answer, behind the same one-time
   * license guard.
   */
  public String config(String configurationString) throws ObnoRixException {
    try {
      if (!runtimeChecked) {
        checkRuntimeLicense();
        runtimeChecked = true;

        NeoOuterLayerEndpoint.setRtk(runtimeLicense);
      }

      return engine.config(configurationString);
    } catch (OperationException e) {
      throw new ObnoRixException(e);
    }
  }

  /**
   * Performs a DELETE request.
   *
   * @param url URL to do the delete over.
   */
  public void delete(String url) throws ObnoRixException {
    try {
      if (!runtimeChecked) {
        checkRuntimeLicense();
        runtimeChecked = true;

        NeoOuterLayerEndpoint.setRtk(runtimeLicense);
      }

      // Same one-time license guard as reset; the URL goes straight to the engine.
      engine.delete(url);
    } catch (OperationException e) {
      throw new ObnoRixException(e);
    }
  }

  /**
   * Dispose
   *
   * @throws ObnoRixException
   */
  public void dispose() throws ObnoRixException {
    // The body does nothing, so no engine field is cleared and no resource is released here.
    try {
      if (engine != null) {
        // Nothing to release here
      }
    } catch (OperationException e) {
      throw new ObnoRixException(e);
    }
  }

  /**
   * Performs an additional action.
   *
   * @param action
   * @param input
   * @return results string
   * @throws ObnoRixException
   */
  public String doAction(String action, String input)
      throws ObnoRixException {
    try {
      if (!runtimeChecked) {
        checkRuntimeLicense();
        runtimeChecked = true;

        NeoOuterLayerEndpoint.setRtk(runtimeLicense);
      }

      // Passes the action name and input unchanged and returns the engine's result string.
      return engine.doAction(action, input);
    } catch (OperationException e) {
      throw new ObnoRixException(e);
    }
  }

  /**
   * Runs dispose and always calls super.finalize, even if dispose throws.
   */
  @Override
  public void finalize() throws Throwable {
    try {
      dispose();
    } finally {
      super.finalize();
    }

  }

  /**
   * Execute a request via GET.
   *
   * @param url
   * @throws ObnoRixException
   */
  public void get(String url) throws ObnoRixException {
    try {
      if (!runtimeChecked) {
        checkRuntimeLicense();
        runtimeChecked = true;

          NeoOuterLayerEndpoint.setRtk(runtimeLicense);
      }

      engine.get(url);
    } catch (OperationException e) {
      throw new ObnoRixException(e);
    }
  }

  /**
   * Returns product info
   */
  public String getAbout() {
    // The text comes from AboutPropertyEditor; setAbout ignores its argument, so the value cannot
    // be changed.
    return AboutPropertyEditor.getAboutText();
  }

  /**
   * Controls the selection of authentication types tried.
   *
   * @return
   */
  public int getAuthTypes() {
    return engine.getAuthTypes();
  }

  /**
   * defines Keep-Alive policy for HTTP connections
   *
   * @return
   */
  public int getKeepAlivePolicy() {
    return engine.getKeepAlivePolicy();
  }

  /**
   * Retrieves the response as a String.
   *
   * @return a string containing the response data
   */
  public String getOutputString() {
    // Text form of the response, read from the engine; getOutputBytes gives the raw bytes.
    return engine.getResponseText();
  }

  /**
   * With no key held, looks one up with checkMachineKey using 601, this class and a scratch
   * one-element int array, ignoring any failure. A found key is stored, so later calls return it
   * directly. Returns an empty string instead of null, as after a failed lookup.
   */
  public String getRuntimeLicense() {
    if (runtimeLicense == null || runtimeLicense.length() <= 0) {
      try {
        runtimeLicense = LicenseChecker.checkMachineKey(601, HTTPClient.class, new int[1]);
      } catch (Exception ignored) {
      }

        // Only a non-null result is pushed, so a failed lookup leaves the endpoint's key
        // unchanged.
        if (runtimeLicense != null)
            NeoOuterLayerEndpoint.setRtk(runtimeLicense);

      return runtimeLicense == null ? "" : runtimeLicense;
    }
    return runtimeLicense;
  }

  /**
   * Perform a HEAD request
   *
   * @param url
   * @throws ObnoRixException
   */
  public void head(String url) throws ObnoRixException {
    try {
      if (!runtimeChecked) {
        checkRuntimeLicense();
        runtimeChecked = true;

          NeoOuterLayerEndpoint.setRtk(runtimeLicense);
      }

      engine.head(url);
    } catch (OperationException e) {
      throw new ObnoRixException(e);
    }
  }

  /**
   * Same license guard; sends an OPTIONS request for the URL.
   */
  public void options(String url) throws ObnoRixException {
    try {
      if (!runtimeChecked) {
        checkRuntimeLicense();
        runtimeChecked = true;

          NeoOuterLayerEndpoint.setRtk(runtimeLicense);
      }

      engine.options(url);
    } catch (OperationException e) {
      throw new ObnoRixException(e);
    }
  }

  /**
   * Perform a POST request
   *
   * @param url
   * @param input
   * @throws ObnoRixException
   */
  public void post(String url, String input) throws ObnoRixException {
    try {
      if (!runtimeChecked) {
        checkRuntimeLicense();
        runtimeChecked = true;

          NeoOuterLayerEndpoint.setRtk(runtimeLicense);
      }

      // Sends a text body through postText; postBytes, postFile and postStream below send a byte
      // array, a file path and a stream instead.
      engine.postText(url, input);
    } catch (OperationException e) {
      throw new ObnoRixException(e);
    }
  }

  public void postBytes(String url, byte[] input) throws ObnoRixException {
    try {
      if (!runtimeChecked) {
        checkRuntimeLicense();
        runtimeChecked = true;

          NeoOuterLayerEndpoint.setRtk(runtimeLicense);
      }

      engine.postBytes(url, input);
    } catch (OperationException e) {
      throw new ObnoRixException(e);
    }
  }

  public void postFile(String url, String path) throws ObnoRixException {
    try {
      if (!runtimeChecked) {
        checkRuntimeLicense();
        runtimeChecked = true;

          NeoOuterLayerEndpoint.setRtk(runtimeLicense);
      }

      engine.postFile(url, path);
    } catch (OperationException e) {
      throw new ObnoRixException(e);
    }
  }

  public void postStream(String url, InputStream inputStream) throws ObnoRixException {
    try {
      if (!runtimeChecked) {
        checkRuntimeLicense();
        runtimeChecked = true;

          NeoOuterLayerEndpoint.setRtk(runtimeLicense);
      }

      // The engine takes the stream before the URL, the reverse of this method's parameter order.
      engine.postStream(inputStream, url);
    } catch (OperationException e) {
      throw new ObnoRixException(e);
    }
  }

  /**
   * Posts a web form to the specified Url.
   *
   * @throws ObnoRixException
   */
  public void postWebForm(String url, String outFile, String names,
                          String values, String count) throws ObnoRixException {
    try {
      if (!runtimeChecked) {
        checkRuntimeLicense();
        runtimeChecked = true;

          NeoOuterLayerEndpoint.setRtk(runtimeLicense);
      }

        // The output file and the names, values and count strings go to the engine unchanged; the
        // engine defines how they are parsed.
        engine.postWebForm(url, outFile, names, values, count);
    } catch (OperationException e) {
      throw new ObnoRixException(e);
    }
  }

  /**
   * Perform a PUT request
   *
   * @param url
   * @param input
   * @throws ObnoRixException
   */
  public void put(String url, String input) throws ObnoRixException {
    try {
      if (!runtimeChecked) {
        checkRuntimeLicense();
        runtimeChecked = true;

          NeoOuterLayerEndpoint.setRtk(runtimeLicense);
      }

      // Text body through putText, behind the same license guard as the POST variants.
      engine.putText(url, input);
    } catch (OperationException e) {
      throw new ObnoRixException(e);
    }
  }

  public void putBytes(String url, byte[] input) throws ObnoRixException {
    try {
      if (!runtimeChecked) {
        checkRuntimeLicense();
        runtimeChecked = true;

          NeoOuterLayerEndpoint.setRtk(runtimeLicense);
      }

      engine.putBytes(url, input);
    } catch (OperationException e) {
      throw new ObnoRixException(e);
    }
  }

  public void putFile(String url, String path) throws ObnoRixException {
    try {
      if (!runtimeChecked) {
        checkRuntimeLicense();
        runtimeChecked = true;

          NeoOuterLayerEndpoint.setRtk(runtimeLicense);
      }

      engine.putFile(url, path);
    } catch (OperationException e) {
      throw new ObnoRixException(e);
    }
  }

  public void putStream(String url, InputStream inputStream) throws ObnoRixException {
    try {
      if (!runtimeChecked) {
        checkRuntimeLicense();
        runtimeChecked = true;

          NeoOuterLayerEndpoint.setRtk(runtimeLicense);
      }

      // As in postStream, the engine takes the stream first and the URL second.
      engine.putStream(inputStream, url);
    } catch (OperationException e) {
      throw new ObnoRixException(e);
    }
  }

  /**
   * Clears the listener whatever l is, since only one is kept; afterwards every fire method does
   * nothing.
   */
  public synchronized void removeHTTPClientEventListener(HTTPClientEventListener l) {
    eventListener = null;
  }

  /**
   * The argument is ignored; the about text is fixed by getAbout.
   */
  public void setAbout(final String about) {
  }

  /**
   * Controls the selection of authentication types tried.
   *
   * @param authTypes The set of authentication methods the component will use automatically.
   * @throws ObnoRixException
   */
  public void setAuthTypes(int authTypes) throws ObnoRixException {
    try {
      engine.setAuthTypes(authTypes);
    } catch (OperationException e) {
      throw new ObnoRixException(e);
    }
  }

  public void setBlockedCertificates(CertificateList blockedCertificates) {
    // The wrapper's store must be a CertificateSpecList, or the cast throws ClassCastException. A
    // null list is passed to the engine as null.
    engine.setBlockedCertificates((blockedCertificates != null) ? (CertificateSpecList) blockedCertificates
            .getStore() : null);
  }

  /**
   * Setter for Keep-Alive Policy
   *
   * @param policy Values :
   *               ckapStandardDefined     = 0
   *               ckapPreferKeepAlive       = 1
   *               ckapRelyOnServer          = 2
   *               ckapKeepAlivesDisabled   = 3
   * @throws ObnoRixException
   */
  public void setKeepAlivePolicy(int policy) throws ObnoRixException {
    try {
      // Values outside 0 to 3 are not rejected here; any range check is left to the engine.
      engine.setKeepAlivePolicy(policy);
    } catch (OperationException e) {
      throw new ObnoRixException(e);
    }
  }

  public void setKnownCRLs(CRLList knownCRLs) {
    // Unwraps through getBackingList and casts to CrlStore, so a wrapper backed by another type
    // throws ClassCastException; null is passed to the engine as null.
    engine.setKnownCRLs((knownCRLs != null) ? (CrlStore) knownCRLs.getBackingList()
            : null);
  }

  public void setKnownCertificates(CertificateList knownCertificates) {
    // Same unwrap and cast as setBlockedCertificates.
    engine.setKnownCertificates((knownCertificates != null) ? (CertificateSpecList) knownCertificates
            .getStore() : null);
  }

  public void setKnownOCSPs(OCSPResponseList knownOCSPs) {
    // Unwraps through getList and casts to OcspResponseList; null is passed as null.
    engine.setKnownOCSPs((knownOCSPs != null) ? (OcspResponseList) knownOCSPs
            .getList() : null);
  }

  /**
   * Null or empty arguments leave the key unchanged. "-" clears it: being non-empty, it is first
   * stored and pushed, then the second test sets the field to null and pushes an empty key.
   * runtimeChecked is not touched, so clearing the key does not rerun the check.
   */
  public void setRuntimeLicense(String runtimeLicense) {
    if (runtimeLicense != null && runtimeLicense.length() > 0) {
      this.runtimeLicense = runtimeLicense;

        NeoOuterLayerEndpoint.setRtk(runtimeLicense);
    }

    if ("-".equals(runtimeLicense)) {
      this.runtimeLicense = null;
        NeoOuterLayerEndpoint.setRtk("");
    }
  }

  public void setTLSClientChain(CertificateList TLSClientChain) {
    // Same unwrap and cast as setBlockedCertificates, applied to the TLS client chain.
    engine.setTlsClientChain((TLSClientChain != null) ? (CertificateSpecList) TLSClientChain
            .getStore() : null);
  }

  public void setTrustedCertificates(CertificateList trustedList) {
    // Same unwrap and cast as setBlockedCertificates, applied to the trusted store.
    engine.setTrustedCertificates((trustedList != null) ? (CertificateSpecList) trustedList
            .getStore() : null);
  }

  /**
   * Perform a TRACE request
   *
   * @param url
   * @throws ObnoRixException
   */
  public void trace(String url) throws ObnoRixException {
    try {
      if (!runtimeChecked) {
        checkRuntimeLicense();
        runtimeChecked = true;

          NeoOuterLayerEndpoint.setRtk(runtimeLicense);
      }

      // Same one-time license guard; the URL goes straight to the engine's trace call.
      engine.trace(url);
    } catch (OperationException e) {
      throw new ObnoRixException(e);
    }
  }

}
