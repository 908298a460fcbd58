/*
 * Wraps a server engine that keeps TLS-protected client sessions. Application calls go to one
 * WebDavServer engine built in the constructor, and the engine calls back into the fire methods,
 * which turn each callback into a typed event for one registered listener. Most operations first
 * run a one-time license guard that checks the runtime key, publishes it to NeoOuterLayerEndpoint
 * and may show a blocking evaluation dialog when a Context was given; property getters and setters
 * skip this guard. Per-connection work looks up a DtlsServerSession by ID and holds clientsLock or
 * the session's own lock around it, and engine OperationExceptions are rethrown as the component's
 * checked exception.
 */
package obnorix;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.tom_roush.pdfbox.pdmodel.common.a_2;

import java.io.Serializable;

import app.signing.ConnectionSettings;
import app.signing.CertificateSpecList;
import app.signing.LicenseChecker;
import app.signing.LockableList;
import app.signing.OperationException;
import app.signing.OutgoingQueue;
import app.signing.SupercoreListener;
import app.signing.TcpChannelListener;
import app.signing.ValueUtils;
import app.signing.DtlsServerSession;
import app.signing.WebDavServer;
import app.signing.NamedBuffer;

import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;

/**
 * Public wrapper that forwards calls to a WebDavServer engine and routes engine callbacks to a
 * single event listener. Operations convert OperationException into ObnoRixException.
 */
public class DTLSServer implements Serializable, TcpChannelListener, SupercoreListener {
  /**
   * Holds all server state: sessions, locks, socket and configuration. Most getters and setters
   * read or write its fields directly.
   */
  private WebDavServer engine = null;
  /**
   * Transient, so a deserialized instance has no listener until one is added again.
   */
  private transient DTLSServerEventListener eventListener = null;
  private java.lang.Object syncLock = null;  
  private transient String cachedKey = null;

  /**
   * False until a guarded operation completes the license check. Each guarded method tests it, so
   * the check runs on the first such call and runs again later only if it threw.
   */
  private boolean initialized = false;
  private String runtimeLicense;
  /**
   * Rethrows the license failure unless a Context is available for the evaluation dialog; in that
   * case the call carries on and initialized is set.
   */
  private void checkLicense() {
    try {
      LicenseChecker.checkRuntimeKey(861, DTLSServer.class, runtimeLicense);
    }
    catch (RuntimeException ex) {
	Log.e("ObnoRix 2024", ex.getMessage());
        // Without a Context the failure is rethrown, and so it is when its message carries either
        // marker code. Only otherwise is the dialog shown and the component marked initialized.
        if (context == null || (ex.getMessage().contains("code: N")) || (ex.getMessage().contains("code: O"))) {
  	  throw ex;
	}
    	this.showEvaluationDialog("ObnoRix 2024 (DTLSServer component).\r\n" + "This application uses an evaluation version of the component. You may test it for a period of 30 days as specified in the Licensing Agreement.  Further use requires a license.  For more information, please visit www.vendor.example.");
    	this.initialized = true;
    }
    finally {
      // Clearing context in finally means the dialog can appear at most once per instance. If the
      // check runs again, as it does after a rethrown failure left initialized false, the null
      // context makes any failure rethrow.
      context = null;
    }
  }

  /**
   * Passes no Context, so a failed license check rethrows instead of showing the dialog.
   */
  public DTLSServer() {
    this(null,null);
  }

  /**
   * Fan-out is done here rather than in the engine: the loop reads engine.clients by index, casts
   * each entry to DtlsServerSession and calls its own sendData.
   */
  public void broadcastData(long connectionID, byte[] data) throws ObnoRixException {
    try {
      // The guard repeats in each operation: check the key, mark initialized, then publish the key
      // to NeoOuterLayerEndpoint.
      if (!initialized) {checkLicense(); initialized = true; NeoOuterLayerEndpoint.setRtk(runtimeLicense);}
      engine.ensureActive();
      // clientsLock is held for the whole loop and released in finally, so a failed send still
      // frees it. An ID that matches no session means every session gets the data.
      engine.clientsLock.acquire();
      try {
        // sends to every client except the one with the given ID
        int count = engine.clients.getCount();
        for (int i = 0; i < count; i++) {
          java.lang.Object item = engine.clients.getObject(i);
          DtlsServerSession client = (item instanceof DtlsServerSession) ? (DtlsServerSession) item : null;
          if (client.connectionId != connectionID) {
            client.sendData(data);
          }
        }
      }
      finally {
        engine.clientsLock.release();
      }
    }
    catch (OperationException ex) {
      throw new ObnoRixException(ex);
    }
  }

  /**
   * findClient is called with true and its result is checked for null, so an unknown ID makes the
   * call do nothing. The session lock is held only around close, so session-locked work from other
   * callers cannot interleave with it.
   */
  public void dropClient(long connectionID, boolean sendAlert) throws ObnoRixException {
    try {
      if (!initialized) {checkLicense(); initialized = true; NeoOuterLayerEndpoint.setRtk(runtimeLicense);}
      engine.ensureActive();
      DtlsServerSession client = engine.findClient(connectionID, true);
      if (client != null) {
        client.lock.acquire();
        try {
          client.tls.close(sendAlert);
        }
        finally {
          client.lock.release();
        }
      }
    }
    catch (OperationException ex) {
      throw new ObnoRixException(ex);
    }
  }

  /**
   * The byte-array parameter named context shadows the Android Context field inside this method.
   */
  public byte[] exportKeyMaterial(long connectionID, String label, byte[] context, int keyMaterialLen) throws ObnoRixException {
    try {
      if (!initialized) {checkLicense(); initialized = true; NeoOuterLayerEndpoint.setRtk(runtimeLicense);}
      engine.ensureActive();
      // The label is passed as UTF-8 bytes; the exported bytes are returned.
      return engine.getClient(connectionID).tls.generateExporter(SBStrUtils.strToUTF8(label), context, keyMaterialLen);
    }
    catch (OperationException ex) {
      throw new ObnoRixException(ex);
    }
  }

  /**
   * The engine passes accept as a one-element array. Its value seeds the event, the listener may
   * change e.accept, and the value is copied back after the handler returns, also when the handler
   * threw, so a failed handler leaves the incoming value or whatever it set before failing.
   */
  @Override
  public void fireAccept(java.lang.String remoteAddress, int remotePort, boolean[] accept) {
    if (eventListener != null) {
      DTLSServerAcceptEvent e = new DTLSServerAcceptEvent(this);
      e.remoteAddress = remoteAddress;
      e.remotePort = remotePort;
      e.accept = accept[0];
      try {
        eventListener.accept(e);
      }
      catch (Throwable t) {
        // The Throwable is wrapped in an OperationException, whose code and message become an
        // error event for the listener's error handler, and the same exception goes to
        // engine.reportError.
        OperationException ex = new OperationException(t, a_2.a(t, new StringBuilder("An unhandled error occurred in the Accept event handler: "))); 
        DTLSServerErrorEvent er = new DTLSServerErrorEvent(this);
        er.errorCode = ex.code;
        er.description = ex.getMessage();
        eventListener.error(er);
        engine.reportError(ex);
      }
      accept[0] = e.accept;
    }
  }

  @Override
  public void fireConnect(long connectionID, java.lang.String remoteAddress, int remotePort) {
    if (eventListener != null) {
      DTLSServerConnectEvent e = new DTLSServerConnectEvent(this);
      e.connectionID = connectionID;
      e.remoteAddress = remoteAddress;
      e.remotePort = remotePort;
      try {
        eventListener.connect(e);
      }
      catch (Throwable t) {
        // The error event built on a handler failure leaves connectionID at its default, even
        // though the failing event had one; only fireError fills it in.
        OperationException ex = new OperationException(t, a_2.a(t, new StringBuilder("An unhandled error occurred in the Connect event handler: "))); 
        DTLSServerErrorEvent er = new DTLSServerErrorEvent(this);
        er.errorCode = ex.code;
        er.description = ex.getMessage();
        eventListener.error(er);
        engine.reportError(ex);
      }
    }
  }

  @Override
  public void fireData(long connectionID, byte[] buffer) {
    if (eventListener != null) {
      DTLSServerDataEvent e = new DTLSServerDataEvent(this);
      e.connectionID = connectionID;
      // The buffer array is handed to the listener as received; nothing here copies it.
      e.buffer = buffer;
      try {
        eventListener.data(e);
      }
      catch (Throwable t) {
        OperationException ex = new OperationException(t, a_2.a(t, new StringBuilder("An unhandled error occurred in the Data event handler: "))); 
        DTLSServerErrorEvent er = new DTLSServerErrorEvent(this);
        er.errorCode = ex.code;
        er.description = ex.getMessage();
        eventListener.error(er);
        engine.reportError(ex);
      }
    }
  }

  @Override
  public void fireDisconnect(long connectionID) {
    if (eventListener != null) {
      DTLSServerDisconnectEvent e = new DTLSServerDisconnectEvent(this);
      e.connectionID = connectionID;
      try {
        eventListener.disconnect(e);
      }
      catch (Throwable t) {
        OperationException ex = new OperationException(t, a_2.a(t, new StringBuilder("An unhandled error occurred in the Disconnect event handler: "))); 
        DTLSServerErrorEvent er = new DTLSServerErrorEvent(this);
        er.errorCode = ex.code;
        er.description = ex.getMessage();
        eventListener.error(er);
        engine.reportError(ex);
      }
    }
  }

  /**
   * Unlike the other dispatchers, a failure in the error handler is only passed to
   * engine.reportError and not sent back to the error handler, which is the one that just failed.
   */
  @Override
  public void fireError(long connectionID, int errorCode, boolean fatal, boolean remote, java.lang.String description) {
    if (eventListener != null) {
      DTLSServerErrorEvent e = new DTLSServerErrorEvent(this);
      e.connectionID = connectionID;
      e.errorCode = errorCode;
      e.fatal = fatal;
      e.remote = remote;
      e.description = description;
      try {
        eventListener.error(e);
      }
      catch (Throwable t) {
        OperationException ex = new OperationException(t, a_2.a(t, new StringBuilder("An unhandled error occurred in the Error event handler: "))); 
        engine.reportError(ex);
      }
    }
  }

  /**
   * signedData is the one-element out slot: the listener fills e.signedData and it is written back
   * for the engine after the handler, also when the handler threw.
   */
  public void fireExternalSign(long connectionID, java.lang.String operationId, java.lang.String hashAlgorithm, java.lang.String pars, java.lang.String data, java.lang.String[] signedData) {
    if (eventListener != null) {
      DTLSServerExternalSignEvent e = new DTLSServerExternalSignEvent(this);
      e.connectionID = connectionID;
      e.operationId = operationId;
      e.hashAlgorithm = hashAlgorithm;
      e.pars = pars;
      e.data = data;
      e.signedData = signedData[0];
      try {
        eventListener.externalSign(e);
      }
      catch (Throwable t) {
        OperationException ex = new OperationException(t, a_2.a(t, new StringBuilder("An unhandled error occurred in the ExternalSign event handler: "))); 
        DTLSServerErrorEvent er = new DTLSServerErrorEvent(this);
        er.errorCode = ex.code;
        er.description = ex.getMessage();
        eventListener.error(er);
        engine.reportError(ex);
      }
      signedData[0] = e.signedData;
    }
  }

  @Override
  public void fireNotification(java.lang.String eventID, java.lang.String eventParam) {
    if (eventListener != null) {
      DTLSServerNotificationEvent e = new DTLSServerNotificationEvent(this);
      e.eventID = eventID;
      e.eventParam = eventParam;
      try {
        eventListener.notification(e);
      }
      catch (Throwable t) {
        OperationException ex = new OperationException(t, a_2.a(t, new StringBuilder("An unhandled error occurred in the Notification event handler: "))); 
        DTLSServerErrorEvent er = new DTLSServerErrorEvent(this);
        er.errorCode = ex.code;
        er.description = ex.getMessage();
        eventListener.error(er);
        engine.reportError(ex);
      }
    }
  }

  @Override
  public void firePlainData(long connectionID, byte[] buffer) {
    if (eventListener != null) {
      DTLSServerPlainDataEvent e = new DTLSServerPlainDataEvent(this);
      e.connectionID = connectionID;
      e.buffer = buffer;
      try {
        eventListener.plainData(e);
      }
      catch (Throwable t) {
        OperationException ex = new OperationException(t, a_2.a(t, new StringBuilder("An unhandled error occurred in the PlainData event handler: "))); 
        DTLSServerErrorEvent er = new DTLSServerErrorEvent(this);
        er.errorCode = ex.code;
        er.description = ex.getMessage();
        eventListener.error(er);
        engine.reportError(ex);
      }
    }
  }

  @Override
  public void fireSupercoreIntercept(int opId, java.lang.String id, java.lang.Object obj) {
    if (eventListener != null) {
      DTLSServerSupercoreInterceptEvent e = new DTLSServerSupercoreInterceptEvent(this);
      e.opId = opId;
      e.id = id;
      e.obj = obj;
      try {
        eventListener.supercoreIntercept(e);
      }
      catch (Throwable t) {
        OperationException ex = new OperationException(t, a_2.a(t, new StringBuilder("An unhandled error occurred in the SupercoreIntercept event handler: "))); 
        DTLSServerErrorEvent er = new DTLSServerErrorEvent(this);
        er.errorCode = ex.code;
        er.description = ex.getMessage();
        eventListener.error(er);
        engine.reportError(ex);
      }
    }
  }

  /**
   * Same seed-and-write-back pattern as fireAccept, with accept as the out flag for this
   * connection.
   */
  @Override
  public void fireTLSCertValidate(long connectionID, boolean[] accept) {
    if (eventListener != null) {
      DTLSServerTLSCertValidateEvent e = new DTLSServerTLSCertValidateEvent(this);
      e.connectionID = connectionID;
      e.accept = accept[0];
      try {
        eventListener.TLSCertValidate(e);
      }
      catch (Throwable t) {
        OperationException ex = new OperationException(t, a_2.a(t, new StringBuilder("An unhandled error occurred in the TLSCertValidate event handler: "))); 
        DTLSServerErrorEvent er = new DTLSServerErrorEvent(this);
        er.errorCode = ex.code;
        er.description = ex.getMessage();
        eventListener.error(er);
        engine.reportError(ex);
      }
      accept[0] = e.accept;
    }
  }

  @Override
  public void fireTLSEstablished(long connectionID) {
    if (eventListener != null) {
      DTLSServerTLSEstablishedEvent e = new DTLSServerTLSEstablishedEvent(this);
      e.connectionID = connectionID;
      try {
        eventListener.TLSEstablished(e);
      }
      catch (Throwable t) {
        OperationException ex = new OperationException(t, a_2.a(t, new StringBuilder("An unhandled error occurred in the TLSEstablished event handler: "))); 
        DTLSServerErrorEvent er = new DTLSServerErrorEvent(this);
        er.errorCode = ex.code;
        er.description = ex.getMessage();
        eventListener.error(er);
        engine.reportError(ex);
      }
    }
  }

  /**
   * Same write-back pattern, with abort as the out flag and serverName passed to the listener as
   * received.
   */
  @Override
  public void fireTLSHandshake(long connectionID, java.lang.String serverName, boolean[] abort) {
    if (eventListener != null) {
      DTLSServerTLSHandshakeEvent e = new DTLSServerTLSHandshakeEvent(this);
      e.connectionID = connectionID;
      e.serverName = serverName;
      e.abort = abort[0];
      try {
        eventListener.TLSHandshake(e);
      }
      catch (Throwable t) {
        OperationException ex = new OperationException(t, a_2.a(t, new StringBuilder("An unhandled error occurred in the TLSHandshake event handler: "))); 
        DTLSServerErrorEvent er = new DTLSServerErrorEvent(this);
        er.errorCode = ex.code;
        er.description = ex.getMessage();
        eventListener.error(er);
        engine.reportError(ex);
      }
      abort[0] = e.abort;
    }
  }

  /**
   * Two slots are written back, PSK and ciphersuite, each seeded from the value the engine passed,
   * so a listener that sets only one leaves the other as it came in.
   */
  @Override
  public void fireTLSPSK(long connectionID, java.lang.String identity, java.lang.String[] PSK, java.lang.String[] ciphersuite) {
    if (eventListener != null) {
      DTLSServerTLSPSKEvent e = new DTLSServerTLSPSKEvent(this);
      e.connectionID = connectionID;
      e.identity = identity;
      e.PSK = PSK[0];
      e.ciphersuite = ciphersuite[0];
      try {
        eventListener.TLSPSK(e);
      }
      catch (Throwable t) {
        OperationException ex = new OperationException(t, a_2.a(t, new StringBuilder("An unhandled error occurred in the TLSPSK event handler: "))); 
        DTLSServerErrorEvent er = new DTLSServerErrorEvent(this);
        er.errorCode = ex.code;
        er.description = ex.getMessage();
        eventListener.error(er);
        engine.reportError(ex);
      }
      PSK[0] = e.PSK;
      ciphersuite[0] = e.ciphersuite;
    }
  }

  @Override
  public void fireTLSShutdown(long connectionID) {
    if (eventListener != null) {
      DTLSServerTLSShutdownEvent e = new DTLSServerTLSShutdownEvent(this);
      e.connectionID = connectionID;
      try {
        eventListener.TLSShutdown(e);
      }
      catch (Throwable t) {
        OperationException ex = new OperationException(t, a_2.a(t, new StringBuilder("An unhandled error occurred in the TLSShutdown event handler: "))); 
        DTLSServerErrorEvent er = new DTLSServerErrorEvent(this);
        er.errorCode = ex.code;
        er.description = ex.getMessage();
        eventListener.error(er);
        engine.reportError(ex);
      }
    }
  }

  /**
   * Calls ensureActive first and reads the port from the live socket, not the configured port
   * returned by getPort; no license guard runs here.
   */
  public int getBoundPort() {
    engine.ensureActive();
    return engine.socket.getBoundPort();
  }

  /**
   * Object getters wrap the engine's value in a new public object on each call and return null
   * when the engine holds none.
   */
  public ExternalCrypto getExternalCrypto() {
    return (engine.externalCrypto == null) ? null : new ExternalCrypto(engine.externalCrypto);
  }

  public java.lang.String getHost() {
    return engine.host;
  }

  public TLSConnectionInfo getPinnedClient() {
    return (engine.pinnedClient == null) ? null : new TLSConnectionInfo(engine.pinnedClient);
  }

  /**
   * The two certificate-list getters build a wrapper on every call, with no null check on the
   * engine's chain.
   */
  public CertificateList getPinnedClientChain() {
    return new CertificateList(engine.pinnedClientChain, true);
  }

  public int getPort() {
    return engine.port;
  }

  public int getPortRangeFrom() {
    return engine.portRangeFrom;
  }

  public int getPortRangeTo() {
    return engine.portRangeTo;
  }

  public SocketSettings getSocketSettings() {
    return (engine.socketSettings == null) ? null : new SocketSettings(engine.socketSettings);
  }

  public CertificateList getTLSServerChain() {
    return new CertificateList(engine.tlsServerChain, false);
  }

  public TLSSettings getTLSSettings() {
    return (engine.tlsSettings == null) ? null : new TLSSettings(engine.tlsSettings);
  }

  public java.lang.String getWebsiteName() {
    return engine.websiteName;
  }

  /**
   * Active means the engine currently holds a socket; neither the license guard nor ensureActive
   * runs here.
   */
  public boolean isActive() {
    return engine.socket != null;
  }

  public boolean isFIPSMode() {
    return engine.fipsMode;
  }

  /**
   * Old pin state is cleared before the lookup, so if getClient fails the component is left with
   * no pinned client and an empty chain. The connection info is then read under clientsLock,
   * filling pinnedClientChain in place and storing the returned settings as pinnedClient.
   */
  public void pinClient(long connectionID) throws ObnoRixException {
    try {
      if (!initialized) {checkLicense(); initialized = true; NeoOuterLayerEndpoint.setRtk(runtimeLicense);}
      engine.ensureActive();
      engine.pinnedClient = null;
      LockableList chain = engine.pinnedClientChain;
      chain.clear();
      chain.reset();
      engine.clientsLock.acquire();
      try {
        engine.pinnedClient = engine.getClient(connectionID).getConnectionInfo(engine.pinnedClientChain);
      }
      finally {
        engine.clientsLock.release();
      }
    }
    catch (OperationException ex) {
      throw new ObnoRixException(ex);
    }
  }

  public void processPlainData(long connectionID, byte[] data) throws ObnoRixException {
    try {
      if (!initialized) {checkLicense(); initialized = true; NeoOuterLayerEndpoint.setRtk(runtimeLicense);}
      // a non-positive ID selects the pinned client
      if (connectionID <= 0L) {
        // For example, processPlainData(0, data) after pinClient(7) routes to session 7; with
        // nothing pinned the not-pinned error is raised.
        ConnectionSettings pinned = engine.pinnedClient;
        if (pinned == null) {
          ValueUtils.raiseError(1048579, "This operation requires a client entry to be pinned");
        }
        connectionID = pinned.connectionId;
      }
      engine.clientsLock.acquire();
      try {
        engine.getClient(connectionID).processPlainData(data);
      }
      finally {
        engine.clientsLock.release();
      }
    }
    catch (OperationException ex) {
      throw new ObnoRixException(ex);
    }
  }

  /**
   * Only one listener slot exists; adding a second listener replaces the first.
   */
  public synchronized void addDTLSServerEventListener(DTLSServerEventListener eventListener) {
    this.eventListener = eventListener;
  }

  public void broadcastText(long connectionID, java.lang.String data) throws ObnoRixException {
    try {
      if (!initialized) {checkLicense(); initialized = true; NeoOuterLayerEndpoint.setRtk(runtimeLicense);}
      engine.broadcastText(connectionID, data);
    }
    catch (OperationException ex) {
      throw new ObnoRixException(ex);
    }
  }

/**
 * Runs only the license guard; the engine is not touched.
 */
public void cleanup() throws ObnoRixException {
  try {
    if (!initialized) {checkLicense(); initialized = true; NeoOuterLayerEndpoint.setRtk(runtimeLicense);}
  } catch (OperationException ex) {
    throw new ObnoRixException(ex);
  }
}

public java.lang.String config(java.lang.String str) throws ObnoRixException {
  try {
    if (!initialized) {checkLicense(); initialized = true; NeoOuterLayerEndpoint.setRtk(runtimeLicense);}
    return engine.config(str);
  } catch (OperationException ex) {
    throw new ObnoRixException(ex);
  }
}

public void dispose() throws ObnoRixException {
}

public java.lang.String doAction(java.lang.String actionId, java.lang.String parameters) throws ObnoRixException {
  try {
    if (!initialized) {checkLicense(); initialized = true; NeoOuterLayerEndpoint.setRtk(runtimeLicense);}
    return engine.doAction(actionId, parameters);
  } catch (OperationException ex) {
    throw new ObnoRixException(ex);
  }
}

  /**
   * dispose runs first and super.finalize runs in finally, so the superclass finalizer still runs
   * if dispose throws.
   */
  @Override
  public void finalize() throws Throwable {
    try {
      this.dispose();
    }
    finally {
      super.finalize();
    }
  }

  public java.lang.String getAbout() {
    return AboutPropertyEditor.getAboutText();
  }

  /**
   * A stored non-empty key wins. Otherwise a machine key is looked up, lookup errors are
   * swallowed, any key found is stored and published, and an empty string replaces null, so this
   * getter returns null in no case.
   */
  public java.lang.String getRuntimeLicense() {
    if (runtimeLicense != null && runtimeLicense.length() > 0) {
      return runtimeLicense;
    }
    else {
      try {
        runtimeLicense = LicenseChecker.checkMachineKey(861, DTLSServer.class, new int[1]);
      }
      catch (Exception ex) {
      }
      if (runtimeLicense != null) {
	NeoOuterLayerEndpoint.setRtk(runtimeLicense);	  
      }	  
      return runtimeLicense == null ? "" : runtimeLicense;
    }
  }

  public java.lang.String listClients() throws ObnoRixException {
    try {
      if (!initialized) {checkLicense(); initialized = true; NeoOuterLayerEndpoint.setRtk(runtimeLicense);}
      return engine.listClients();
    }
    catch (OperationException ex) {
      throw new ObnoRixException(ex);
    }
  }

  public synchronized void removeDTLSServerEventListener(DTLSServerEventListener eventListener) {
    this.eventListener = null;
  }

  public void reset() throws ClassNotFoundException, ObnoRixException {
    try {
      if (!initialized) {checkLicense(); initialized = true; NeoOuterLayerEndpoint.setRtk(runtimeLicense);}
      engine.reset();
    }
    catch (OperationException ex) {
      throw new ObnoRixException(ex);
    }
  }

  /**
   * Sends through the session without taking client.lock, whereas sendKeepAlive and dropClient
   * hold that lock around their TLS calls.
   */
  public void sendData(long connectionID, byte[] data) throws ObnoRixException {
    try {
      if (!initialized) {checkLicense(); initialized = true; NeoOuterLayerEndpoint.setRtk(runtimeLicense);}
      engine.ensureActive();
      engine.getClient(connectionID).sendData(data);
    }
    catch (OperationException ex) {
      throw new ObnoRixException(ex);
    }
  }

  public void sendKeepAlive(long connectionID) throws ObnoRixException {
    try {
      if (!initialized) {checkLicense(); initialized = true; NeoOuterLayerEndpoint.setRtk(runtimeLicense);}
      engine.ensureActive();
      DtlsServerSession client = engine.getClient(connectionID);
      client.lock.acquire();
      try {
        client.tls.sendKeepAlive();
      }
      finally {
        client.lock.release();
      }
    }
    catch (OperationException ex) {
      throw new ObnoRixException(ex);
    }
  }

  /**
   * Does not go through client.tls: the data is wrapped in a NamedBuffer with the session's remote
   * port and address and put on the outgoing queue of the server that owns the session.
   */
  public void sendPlainData(long connectionID, byte[] plainData) throws ObnoRixException {
    try {
      if (!initialized) {checkLicense(); initialized = true; NeoOuterLayerEndpoint.setRtk(runtimeLicense);}
      engine.ensureActive();
      DtlsServerSession client = engine.getClient(connectionID);
      java.lang.String address = client.remoteAddress;
      int port = client.remotePort;
      // A null array is passed on with length 0 rather than rejected.
      int length = plainData != null ? plainData.length : 0;
      NamedBuffer packet = new NamedBuffer(port, address, plainData, length);
      WebDavServer server = client.server;
      // Checked before locking, so a stopped server is reported without waiting on outgoingLock.
      if (server.outgoing == null) {
        ValueUtils.raiseError(1048579, "The server is not active");
      }
      server.outgoingLock.acquire();
      // The queue is read only once the lock is held, so the send uses the queue current at that
      // moment rather than the one seen by the check above.
      OutgoingQueue queue = server.outgoing;
      try {
        queue.send(packet);
      }
      finally {
        // the server may have been stopped while sending
        server.outgoingLock.release();
        WebDavServer owner = client.server;
        if (owner.outgoing == null) {
          ValueUtils.raiseError(1048579, "The server is not active");
        }
      }
    }
    catch (OperationException ex) {
      throw new ObnoRixException(ex);
    }
  }

  /**
   * Converts the text with SBUtils.bytesOfString, not the UTF-8 helper used for exporter labels,
   * then sends it like sendData.
   */
  public void sendText(long connectionID, java.lang.String data) throws ObnoRixException {
    try {
      if (!initialized) {checkLicense(); initialized = true; NeoOuterLayerEndpoint.setRtk(runtimeLicense);}
      engine.ensureActive();
      byte[] bytes = SBUtils.bytesOfString(data);
      engine.getClient(connectionID).sendData(bytes);
    }
    catch (OperationException ex) {
      throw new ObnoRixException(ex);
    }
  }

  /**
   * The value is ignored, so the about text can only come from getAbout.
   */
  public void setAbout(java.lang.String value) {
    return;
  }

  /**
   * Setters write to the engine with no license guard; host, website name and FIPS mode are stored
   * as given, while port values go through the engine's own setters.
   */
  public void setFIPSMode(boolean value) throws ObnoRixException {
    try {
      engine.fipsMode = value;
    }
    catch (OperationException ex) {
      throw new ObnoRixException(ex);
    }
  }

  public void setHost(java.lang.String value) throws ObnoRixException {
    try {
      engine.host = value;
    }
    catch (OperationException ex) {
      throw new ObnoRixException(ex);
    }
  }

  public void setPort(int value) throws ObnoRixException {
    try {
      engine.setPort(value);
    }
    catch (OperationException ex) {
      throw new ObnoRixException(ex);
    }
  }

  public void setPortRangeFrom(int value) throws ObnoRixException {
    try {
      engine.setPortRangeFrom(value);
    }
    catch (OperationException ex) {
      throw new ObnoRixException(ex);
    }
  }

  public void setPortRangeTo(int value) throws ObnoRixException {
    try {
      engine.setPortRangeTo(value);
    }
    catch (OperationException ex) {
      throw new ObnoRixException(ex);
    }
  }

  /**
   * Null or empty keys change nothing. "-" passes the first test and is stored, then the second
   * test replaces it with null and publishes an empty key, so "-" is how the key is cleared.
   */
  public void setRuntimeLicense(java.lang.String key) {
    if (key != null && key.length() > 0) {
      runtimeLicense = key;
      NeoOuterLayerEndpoint.setRtk(runtimeLicense);
    }
    if ("-".equals(key)) {
      runtimeLicense = null;
      NeoOuterLayerEndpoint.setRtk("");
    }
  }

  public void setTLSServerChain(CertificateList value) {
    // Identity comparison: passing the list already held does nothing. A null value drops the
    // engine's chain; otherwise the engine keeps its own CertificateSpecList, created if absent, and
    // calls assign on it with the caller's handle.
    CertificateSpecList chain = (value != null) ? (CertificateSpecList) value.getHandle() : null;
    CertificateSpecList current = engine.tlsServerChain;
    if (chain != current) {
      if (chain == null) {
        engine.tlsServerChain = null;
      }
      else {
        if (current == null) {
          engine.tlsServerChain = new CertificateSpecList();
        }
        engine.tlsServerChain.assign(chain);
      }
    }
  }

  public void setWebsiteName(java.lang.String value) throws ObnoRixException {
    try {
      engine.websiteName = value;
    }
    catch (OperationException ex) {
      throw new ObnoRixException(ex);
    }
  }

  /**
   * If no earlier guarded operation ran, this call performs the license check before the engine
   * starts.
   */
  public void start() throws ObnoRixException {
    try {
      if (!initialized) {checkLicense(); initialized = true; NeoOuterLayerEndpoint.setRtk(runtimeLicense);}
      engine.start();
    }
    catch (OperationException ex) {
      throw new ObnoRixException(ex);
    }
  }

  public void stop() throws ObnoRixException {
    try {
      if (!initialized) {checkLicense(); initialized = true; NeoOuterLayerEndpoint.setRtk(runtimeLicense);}
      engine.stop();
    }
    catch (OperationException ex) {
      throw new ObnoRixException(ex);
    }
  }


  /**
   * Set only by the constructor and cleared by checkLicense after its first run, so it is kept
   * just long enough to show the evaluation dialog.
   */
  private Context context;
  /**
   * Blocks a thread that has no Looper until OK is pressed: it prepares a Looper, posts the show
   * call to it and runs Looper.loop, which the OK handler ends by quitting that Looper. On a
   * thread that already has a Looper the dialog is shown and the method returns at once.
   */
  private void showEvaluationDialog(String msg) {
        boolean newLooper=false;
        if (Looper.myLooper() == null) {
            newLooper = true;
        }
        if (newLooper)
            Looper.prepare();
        AlertDialog.Builder builder = new AlertDialog.Builder(context );
        // Created after Looper.prepare so it binds to the Looper just prepared; on a thread
        // without one, creating a Handler would fail.
        final Handler handler = new Handler();
        final boolean looperStarted = newLooper;
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        dialog.cancel();
                        if (looperStarted) {
                            // Only a Looper this method prepared is quit; quitting a thread's
                            // existing Looper would stop that thread's own loop.
                            Looper.myLooper().quit();

                        }
                        break;
                    case DialogInterface.BUTTON_NEGATIVE:
                        dialog.cancel();
                        break;
                }
            }
        };
        // Not cancelable, so back presses do not dismiss it and the OK button is the only way out
        // of the nested loop.
        builder
                .setMessage(msg)
                .setCancelable(false)
                .setPositiveButton("OK", listener);
        if (newLooper) {
            // show is posted rather than called so it runs inside the loop started next.
            handler.post(new Runnable() {
                @Override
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
   * The key is stored and published before the engine exists; the engine is then created with this
   * object as its callback target and given defaults of an empty host, port 80, a 0 to 0 port
   * range and a fixed website name.
   */
  public DTLSServer(Context context, String rtKey) {
    runtimeLicense = rtKey;
    this.context = context;
    NeoOuterLayerEndpoint.connectToSupercore();
    NeoOuterLayerEndpoint.setRtk(runtimeLicense);
    try {
        JNIExtractor.loadLib();
    }
    catch (Exception ex) {
        ;
    }
    
  	try {
  	  syncLock = new Object();
  	  engine = new WebDavServer(this, syncLock);
      engine.init();
      engine.setHost("");
      engine.setPort(80);
      engine.setPortRangeFrom(0);
      engine.setPortRangeTo(0);
      engine.setWebsiteName("obnorix");
      
    }
    catch (OperationException ex) {
    }
  }

  /**
   * With a Context but no key, the key can still be set through setRuntimeLicense before the first
   * guarded operation runs the check.
   */
  public DTLSServer(Context context) {
    this(context, null);
  }

  public DTLSServer(String rtKey) {
    this(null, rtKey);
  }

}
