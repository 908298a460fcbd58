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

import app.signing.CertificateSpecList;
import app.signing.ConnectionSettings;
import app.signing.WebSocketServerEvents;
import app.signing.LicenseChecker;
import app.signing.NetworkSettings;
import app.signing.OperationException;
import app.signing.ExternalCryptoData;
import app.signing.SecureWebSocketServer;
import app.signing.SslServerConfigurer;
import app.signing.SupercoreListener;
import app.signing.UserCollection;

public class WebSocketServer extends Object implements Serializable, SupercoreListener, WebSocketServerEvents {
  private transient String cachedKey = null;
  
  private SecureWebSocketServer serverImpl = null;

	private Object lock = null;

  
  /**
   * Transient, so an instance restored by deserialization starts without a listener.
   */
  private transient WebSocketServerEventListener eventListener = null;
	private boolean licenseChecked = false;
	private String runtimeLicense = null;
  private Context context = null;

  /**
   * Validates the runtime license. With a context and a recoverable license error,
   * an evaluation notice is shown instead of failing.
   */
  private void checkLicense() {
		try {
			// If this throws, the callers below never reach their own licenseChecked = true. The
			// next operational call checks again, this time with a null context.
			LicenseChecker.checkRuntimeKey(879, WebSocketServer.class, runtimeLicense);
		} catch (RuntimeException e) {
			Log.e("ObnoRix 2024", e.getMessage());
			// Rethrows when there is no context to show a notice on, or when the message carries
			// either of these two markers. Any other license error becomes the evaluation notice,
			// and the component keeps working.
			if ((context == null) || e.getMessage().contains("code: N") || e.getMessage().contains("code: O")) {
				throw e;
			}
			
			showEvaluationDialog("ObnoRix 2024 (WebSocketServer component).\r\n" + 
		    "This application uses an evaluation version of the component. You may test it for a period of 30 days as specified in" +
	    	" the Licensing Agreement.  Further use requires a license.  For more information, please visit www.vendor.example.");

			// This path marks the license as checked, so a component that showed the notice does
			// not check again.
			licenseChecked = true;
		} finally {
			// This runs whether or not the check failed. After the first check the context is
			// gone, so a later check that fails can only rethrow; the evaluation notice can appear
			// at most once per instance.
			context = null;
		}
  }
  public WebSocketServer() {
		this(null, null);
	}
	
	public WebSocketServer(String runtimeLicense) {
		this(null, runtimeLicense);
	}
	
	public WebSocketServer(android.content.Context context) {
		this(context, null);
	}
	
	public WebSocketServer(android.content.Context context, String runtimeLicense) {
		this.runtimeLicense = runtimeLicense;
		this.context = context;
		
		// The runtime key is handed to the endpoint before the native library is loaded and before
		// the server object exists.
		NeoOuterLayerEndpoint.connectToSupercore();
		NeoOuterLayerEndpoint.setRtk(this.runtimeLicense);
		
		try {
			JNIExtractor.loadLib();

		} catch (Exception e) {}
		
		try {
			// The same lock object is passed to the server implementation, and the implementation
			// synchronizes with it.
			lock = new Object();
			serverImpl = new SecureWebSocketServer(this, lock);
			serverImpl.applyAuthMethods(0);
			serverImpl.initDefaults();
			// Construction defaults: handshake timeout 20000, port 80, port range 0 to 0, session
			// timeout 360000, common name "obnorix".
			serverImpl.applyDefaultHandshakeTimeout(20000);
			serverImpl.resetHost("");
			serverImpl.applyDefaultPort(80);
			serverImpl.resetPortRangeFrom(0);
			serverImpl.resetPortRangeTo(0);
			serverImpl.applyDefaultSessionTimeout(360000);
			serverImpl.applyCommonName("obnorix");
		} catch (OperationException e) {}
	}
	
  /**
   * Fires when a new client connection is established.
   *
   * Use this event to decide whether the new connection should be accepted or dropped.
   * 
   */
  @Override
  public void fireAccept(String RemoteAddress, int RemotePort, boolean[] Accept) {
    WebSocketServerAcceptEvent e = null;
    // With no listener, nothing is raised and the out-parameter keeps the caller's value.
    if (eventListener != null) {
      e = new WebSocketServerAcceptEvent(this);
      e.remoteAddress = RemoteAddress;
      e.remotePort = RemotePort;
      // Out-parameters are one-element arrays. The handler sees the caller's incoming value in
      // slot 0, and its decision is written back to the same slot.
      e.accept = Accept[0];
      try {
        eventListener.accept(e);
      }
      catch (Throwable t) {
        OperationException oe = new OperationException(t, a_2.a(t, new StringBuilder("An unhandled error occurred in the Accept event handler: ")));
        WebSocketServerErrorEvent ee = new WebSocketServerErrorEvent(this);
    		ee.errorCode = oe.code;
    		ee.description = oe.getMessage();
    		// A failure in the error handler itself is not caught here. It propagates to the
    		// caller of fireAccept.
    		eventListener.error(ee);
        
        serverImpl.reportError(oe);
      }
      // This write-back also runs after a handler failure, so a value the handler set before
      // throwing is still returned.
      Accept[0] = e.accept;
    }
  }

  /**
   * Fires when the client is sending an authentication attempt.
   *
   * Perform the authentication of the client in this event handler.
   * 
   */
  @Override
  public void fireAuthAttempt(long ConnectionID, String HTTPMethod, String URI, String AuthMethod, String Username, String Password, boolean[] Allow) {
    WebSocketServerAuthAttemptEvent e = null;
    if (eventListener != null) {
      e = new WebSocketServerAuthAttemptEvent(this);
      e.connectionID = ConnectionID;
      e.HTTPMethod = HTTPMethod;
      e.URI = URI;
      e.authMethod = AuthMethod;
      e.username = Username;
      e.password = Password;
      e.allow = Allow[0];
      try {
        eventListener.authAttempt(e);
      }
      catch (Throwable t) {
        OperationException oe = new OperationException(t, a_2.a(t, new StringBuilder("An unhandled error occurred in the AuthAttempt event handler: ")));
        WebSocketServerErrorEvent ee = new WebSocketServerErrorEvent(this);
    		ee.errorCode = oe.code;
    		ee.description = oe.getMessage();
    		eventListener.error(ee);
        
        serverImpl.reportError(oe);
      }
      Allow[0] = e.allow;
    }
  }

  /**
   * Fires when new binary data has arrived from the client.
   * 
   */
  @Override
  public void fireBinaryData(long ConnectionID, byte[] Buffer, boolean Last) {
    WebSocketServerBinaryDataEvent e = null;
    if (eventListener != null) {
      e = new WebSocketServerBinaryDataEvent(this);
      e.connectionID = ConnectionID;
      e.buffer = Buffer;
      e.last = Last;
      try {
        eventListener.binaryData(e);
      }
      catch (Throwable t) {
        OperationException oe = new OperationException(t, a_2.a(t, new StringBuilder("An unhandled error occurred in the BinaryData event handler: ")));
        WebSocketServerErrorEvent ee = new WebSocketServerErrorEvent(this);
    		ee.errorCode = oe.code;
    		ee.description = oe.getMessage();
    		eventListener.error(ee);
        
        serverImpl.reportError(oe);
      }
    }
  }

  /**
   * Fires once a new client connection has been established.
   *
   * Carries the remote address and port of the connected client.
   * 
   */
  @Override
  public void fireConnect(long ConnectionID, String RemoteAddress, int RemotePort) {
    WebSocketServerConnectEvent e = null;
    if (eventListener != null) {
      e = new WebSocketServerConnectEvent(this);
      e.connectionID = ConnectionID;
      e.remoteAddress = RemoteAddress;
      e.remotePort = RemotePort;
      try {
        eventListener.connect(e);
      }
      catch (Throwable t) {
        OperationException oe = new OperationException(t, a_2.a(t, new StringBuilder("An unhandled error occurred in the Connect event handler: ")));
        WebSocketServerErrorEvent ee = new WebSocketServerErrorEvent(this);
    		ee.errorCode = oe.code;
    		ee.description = oe.getMessage();
    		eventListener.error(ee);
        
        serverImpl.reportError(oe);
      }
    }
  }

  /**
   * Fires once for each chunk of data arrived from the client.
   * 
   */
  @Override
  public void fireData(long ConnectionID, byte[] Buffer) {
    WebSocketServerDataEvent e = null;
    if (eventListener != null) {
      e = new WebSocketServerDataEvent(this);
      e.connectionID = ConnectionID;
      e.buffer = Buffer;
      try {
        eventListener.data(e);
      }
      catch (Throwable t) {
        OperationException oe = new OperationException(t, a_2.a(t, new StringBuilder("An unhandled error occurred in the Data event handler: ")));
        WebSocketServerErrorEvent ee = new WebSocketServerErrorEvent(this);
    		ee.errorCode = oe.code;
    		ee.description = oe.getMessage();
    		eventListener.error(ee);
        
        serverImpl.reportError(oe);
      }
    }
  }

  /**
   * Fires when a client connection is about to be terminated.
   * 
   */
  @Override
  public void fireDisconnect(long ConnectionID) {
    WebSocketServerDisconnectEvent e = null;
    if (eventListener != null) {
      e = new WebSocketServerDisconnectEvent(this);
      e.connectionID = ConnectionID;
      try {
        eventListener.disconnect(e);
      }
      catch (Throwable t) {
        OperationException oe = new OperationException(t, a_2.a(t, new StringBuilder("An unhandled error occurred in the Disconnect event handler: ")));
        WebSocketServerErrorEvent ee = new WebSocketServerErrorEvent(this);
    		ee.errorCode = oe.code;
    		ee.description = oe.getMessage();
    		eventListener.error(ee);
        
        serverImpl.reportError(oe);
      }
    }
  }

  /**
   * Information about errors during data delivery.
   *
   * The event carries the code and textual description of the error.
   * 
   */
  @Override
  public void fireError(long ConnectionID, int ErrorCode, boolean Fatal, boolean Remote, String Description) {
    WebSocketServerErrorEvent e = null;
    if (eventListener != null) {
      e = new WebSocketServerErrorEvent(this);
      e.connectionID = ConnectionID;
      e.errorCode = ErrorCode;
      e.fatal = Fatal;
      e.remote = Remote;
      e.description = Description;
      try {
        eventListener.error(e);
      }
      catch (Throwable t) {
        // The handler failure is not raised again as an error event, which would re-enter this
        // same handler. It goes only to reportError.
        OperationException oe = new OperationException(t, a_2.a(t, new StringBuilder("An unhandled error occurred in the Error event handler: ")));
        
        serverImpl.reportError(oe);
      }
    }
  }

  /**
   * Fires when external data signing is requested.
   *
   */
  @Override
  public void fireExternalSign(long ConnectionID, String operationId, String HashAlgorithm, String Pars, String data, String[] SignedData) {
    WebSocketServerExternalSignEvent e = null;
    if (eventListener != null) {
      e = new WebSocketServerExternalSignEvent(this);
      e.connectionID = ConnectionID;
      e.operationId = operationId;
      e.hashAlgorithm = HashAlgorithm;
      e.pars = Pars;
      e.data = data;
      e.signedData = SignedData[0];
      try {
        eventListener.externalSign(e);
      }
      catch (Throwable t) {
        OperationException oe = new OperationException(t, a_2.a(t, new StringBuilder("An unhandled error occurred in the ExternalSign event handler: ")));
        WebSocketServerErrorEvent ee = new WebSocketServerErrorEvent(this);
    		ee.errorCode = oe.code;
    		ee.description = oe.getMessage();
    		eventListener.error(ee);
        
        serverImpl.reportError(oe);
      }
      // The signing result travels back only through SignedData[0]. If the handler leaves
      // signedData unchanged, the caller's incoming value is returned.
      SignedData[0] = e.signedData;
    }
  }

  /**
   * Fires when the server is about to process a HTTP GET request from this client.
   * 
   */
  @Override
  public void fireGetRequest(long ConnectionID, String URI, boolean[] Handled) {
    WebSocketServerGetRequestEvent e = null;
    if (eventListener != null) {
      e = new WebSocketServerGetRequestEvent(this);
      e.connectionID = ConnectionID;
      e.URI = URI;
      e.handled = Handled[0];
      try {
        eventListener.getRequest(e);
      }
      catch (Throwable t) {
        OperationException oe = new OperationException(t, a_2.a(t, new StringBuilder("An unhandled error occurred in the GetRequest event handler: ")));
        WebSocketServerErrorEvent ee = new WebSocketServerErrorEvent(this);
    		ee.errorCode = oe.code;
    		ee.description = oe.getMessage();
    		eventListener.error(ee);
        
        serverImpl.reportError(oe);
      }
      Handled[0] = e.handled;
    }
  }

  /**
   * Fires when a Keep-Alive response is received from the client.
   *
   */
  @Override
  public void fireKeepAliveResponse(long ConnectionID) {
    WebSocketServerKeepAliveResponseEvent e = null;
    if (eventListener != null) {
      e = new WebSocketServerKeepAliveResponseEvent(this);
      e.connectionID = ConnectionID;
      try {
        eventListener.keepAliveResponse(e);
      }
      catch (Throwable t) {
        OperationException oe = new OperationException(t, a_2.a(t, new StringBuilder("An unhandled error occurred in the KeepAliveResponse event handler: ")));
        WebSocketServerErrorEvent ee = new WebSocketServerErrorEvent(this);
    		ee.errorCode = oe.code;
    		ee.description = oe.getMessage();
    		eventListener.error(ee);
        
        serverImpl.reportError(oe);
      }
    }
  }

  /**
   * Carries a notification message.
   *
   */
  @Override
  public void fireNotification(String EventID, String EventParam) {
    WebSocketServerNotificationEvent e = null;
    if (eventListener != null) {
      e = new WebSocketServerNotificationEvent(this);
      e.eventID = EventID;
      e.eventParam = EventParam;
      try {
        eventListener.notification(e);
      }
      catch (Throwable t) {
        OperationException oe = new OperationException(t, a_2.a(t, new StringBuilder("An unhandled error occurred in the Notification event handler: ")));
        WebSocketServerErrorEvent ee = new WebSocketServerErrorEvent(this);
    		ee.errorCode = oe.code;
    		ee.description = oe.getMessage();
    		eventListener.error(ee);
        
        serverImpl.reportError(oe);
      }
    }
  }

  /**
   * Fires when an internal supercore opcode should be intercepted.
   * 
   */
  @Override
  public void fireSupercoreIntercept(int OpId, String Id, Object Obj) {
    WebSocketServerSupercoreInterceptEvent e = null;
    if (eventListener != null) {
      e = new WebSocketServerSupercoreInterceptEvent(this);
      e.opId = OpId;
      e.id = Id;
      e.obj = Obj;
      try {
        eventListener.supercoreIntercept(e);
      }
      catch (Throwable t) {
        OperationException oe = new OperationException(t, a_2.a(t, new StringBuilder("An unhandled error occurred in the SupercoreIntercept event handler: ")));
        WebSocketServerErrorEvent ee = new WebSocketServerErrorEvent(this);
    		ee.errorCode = oe.code;
    		ee.description = oe.getMessage();
    		eventListener.error(ee);
        
        serverImpl.reportError(oe);
      }
    }
  }

  /**
   * Fires when a client's TLS certificate needs to be validated.
   *
   * Report the acceptance status back to the component via the accept flag.
   * 
   */
  @Override
  public void fireTLSCertValidate(long ConnectionID, boolean[] Accept) {
    WebSocketServerTLSCertValidateEvent e = null;
    if (eventListener != null) {
      e = new WebSocketServerTLSCertValidateEvent(this);
      e.connectionID = ConnectionID;
      e.accept = Accept[0];
      try {
        eventListener.TLSCertValidate(e);
      }
      catch (Throwable t) {
        OperationException oe = new OperationException(t, a_2.a(t, new StringBuilder("An unhandled error occurred in the TLSCertValidate event handler: ")));
        WebSocketServerErrorEvent ee = new WebSocketServerErrorEvent(this);
    		ee.errorCode = oe.code;
    		ee.description = oe.getMessage();
    		eventListener.error(ee);
        
        serverImpl.reportError(oe);
      }
      // A handler failure does not reset the flag. The accept value held at the moment of the
      // throw is what gets reported.
      Accept[0] = e.accept;
    }
  }

  /**
   * Fires when a new session is established.
   *
   */
  @Override
  public void fireTLSEstablished(long ConnectionID) {
    WebSocketServerTLSEstablishedEvent e = null;
    if (eventListener != null) {
      e = new WebSocketServerTLSEstablishedEvent(this);
      e.connectionID = ConnectionID;
      try {
        eventListener.TLSEstablished(e);
      }
      catch (Throwable t) {
        OperationException oe = new OperationException(t, a_2.a(t, new StringBuilder("An unhandled error occurred in the TLSEstablished event handler: ")));
        WebSocketServerErrorEvent ee = new WebSocketServerErrorEvent(this);
    		ee.errorCode = oe.code;
    		ee.description = oe.getMessage();
    		eventListener.error(ee);
        
        serverImpl.reportError(oe);
      }
    }
  }

  /**
   * Fires when a TLS handshake with the client starts.
   *
   * Set the abort flag to abort the handshake.
   * 
   */
  @Override
  public void fireTLSHandshake(long ConnectionID, String ServerName, boolean[] Abort) {
    WebSocketServerTLSHandshakeEvent e = null;
    if (eventListener != null) {
      e = new WebSocketServerTLSHandshakeEvent(this);
      e.connectionID = ConnectionID;
      e.serverName = ServerName;
      e.abort = Abort[0];
      try {
        eventListener.TLSHandshake(e);
      }
      catch (Throwable t) {
        OperationException oe = new OperationException(t, a_2.a(t, new StringBuilder("An unhandled error occurred in the TLSHandshake event handler: ")));
        WebSocketServerErrorEvent ee = new WebSocketServerErrorEvent(this);
    		ee.errorCode = oe.code;
    		ee.description = oe.getMessage();
    		eventListener.error(ee);
        
        serverImpl.reportError(oe);
      }
      // Abort[0] reflects the handler's final choice. It keeps the caller's initial value if the
      // handler leaves the field unchanged.
      Abort[0] = e.abort;
    }
  }

  /**
   * Fires when a PSK handshake is in progress.
   *
   * The handler may supply the pre-shared key and ciphersuite.
   * 
   */
  @Override
  public void fireTLSPSK(long ConnectionID, String Identity, String[] PSK, String[] ciphersuite) {
    WebSocketServerTLSPSKEvent e = null;
    if (eventListener != null) {
      e = new WebSocketServerTLSPSKEvent(this);
      e.connectionID = ConnectionID;
      e.identity = Identity;
      e.PSK = PSK[0];
      e.ciphersuite = ciphersuite[0];
      try {
        eventListener.TLSPSK(e);
      }
      catch (Throwable t) {
        OperationException oe = new OperationException(t, a_2.a(t, new StringBuilder("An unhandled error occurred in the TLSPSK event handler: ")));
        WebSocketServerErrorEvent ee = new WebSocketServerErrorEvent(this);
    		ee.errorCode = oe.code;
    		ee.description = oe.getMessage();
    		eventListener.error(ee);
        
        serverImpl.reportError(oe);
      }
      // Both PSK[0] and ciphersuite[0] are written back, including after a handler failure.
      PSK[0] = e.PSK;
      ciphersuite[0] = e.ciphersuite;
    }
  }

  /**
   * Fires when a TLS session is dropped.
   *
   */
  @Override
  public void fireTLSShutdown(long ConnectionID) {
    WebSocketServerTLSShutdownEvent e = null;
    if (eventListener != null) {
      e = new WebSocketServerTLSShutdownEvent(this);
      e.connectionID = ConnectionID;
      try {
        eventListener.TLSShutdown(e);
      }
      catch (Throwable t) {
        OperationException oe = new OperationException(t, a_2.a(t, new StringBuilder("An unhandled error occurred in the TLSShutdown event handler: ")));
        WebSocketServerErrorEvent ee = new WebSocketServerErrorEvent(this);
    		ee.errorCode = oe.code;
    		ee.description = oe.getMessage();
    		eventListener.error(ee);
        
        serverImpl.reportError(oe);
      }
    }
  }

  /**
   * Fires when new text data has arrived from the client.
   * 
   */
  @Override
  public void fireTextData(long ConnectionID, String Text, boolean Last) {
    WebSocketServerTextDataEvent e = null;
    if (eventListener != null) {
      e = new WebSocketServerTextDataEvent(this);
      e.connectionID = ConnectionID;
      e.text = Text;
      e.last = Last;
      try {
        eventListener.textData(e);
      }
      catch (Throwable t) {
        OperationException oe = new OperationException(t, a_2.a(t, new StringBuilder("An unhandled error occurred in the TextData event handler: ")));
        WebSocketServerErrorEvent ee = new WebSocketServerErrorEvent(this);
    		ee.errorCode = oe.code;
    		ee.description = oe.getMessage();
    		eventListener.error(ee);
        
        serverImpl.reportError(oe);
      }
    }
  }

  /**
   * Fires when a new WebSocket connection is about to be established.
   *
   */
  @Override
  public void fireWebSocketConnect(long ConnectionID, String QueryString, String Key, String SubProtocol, String Extensions) {
    WebSocketServerWebSocketConnectEvent e = null;
    if (eventListener != null) {
      e = new WebSocketServerWebSocketConnectEvent(this);
      e.connectionID = ConnectionID;
      e.queryString = QueryString;
      e.key = Key;
      e.subProtocol = SubProtocol;
      e.extensions = Extensions;
      try {
        eventListener.webSocketConnect(e);
      }
      catch (Throwable t) {
        OperationException oe = new OperationException(t, a_2.a(t, new StringBuilder("An unhandled error occurred in the WebSocketConnect event handler: ")));
        WebSocketServerErrorEvent ee = new WebSocketServerErrorEvent(this);
    		ee.errorCode = oe.code;
    		ee.description = oe.getMessage();
    		eventListener.error(ee);
        
        serverImpl.reportError(oe);
      }
    }
  }

  /**
   * Fires when a WebSocket connection is shutting down.
   *
   */
  @Override
  public void fireWebSocketDisconnect(long ConnectionID) {
    WebSocketServerWebSocketDisconnectEvent e = null;
    if (eventListener != null) {
      e = new WebSocketServerWebSocketDisconnectEvent(this);
      e.connectionID = ConnectionID;
      try {
        eventListener.webSocketDisconnect(e);
      }
      catch (Throwable t) {
        OperationException oe = new OperationException(t, a_2.a(t, new StringBuilder("An unhandled error occurred in the WebSocketDisconnect event handler: ")));
        WebSocketServerErrorEvent ee = new WebSocketServerErrorEvent(this);
    		ee.errorCode = oe.code;
    		ee.description = oe.getMessage();
    		eventListener.error(ee);
        
        serverImpl.reportError(oe);
      }
    }
  }
  
  /**
   * Sets the event listener; only one listener is kept, a new one replaces the previous.
   * @param listener The new event listener.
   */
  public synchronized void addWebSocketServerEventListener(WebSocketServerEventListener listener) {
    // Only one listener is held. The fire methods read this field without synchronizing.
    eventListener = listener;
  }

  public void cleanup() throws ObnoRixException {
      try {
	  			// The license is checked lazily, on the first operational call rather than in the
	  			// constructor. The runtime key is then pushed to the endpoint again. Property
	  			// getters and setters skip this check.
	  			if (!licenseChecked) {
							checkLicense();
							licenseChecked = true;
							NeoOuterLayerEndpoint.setRtk(runtimeLicense);
						}
          serverImpl.cleanup();
      }
      catch (OperationException e) {
          throw new ObnoRixException(e);
      }
  }
  
  /**
   * Sets or retrieves the value of the corresponding configuration setting.
   * @param configurationString A string containing a setting identifier.
   */
  public String config(String configurationString) throws ObnoRixException {
      try {
	  			if (!licenseChecked) {
							checkLicense();
							licenseChecked = true;
							NeoOuterLayerEndpoint.setRtk(runtimeLicense);
						}
          return serverImpl.config(configurationString);
      }
      catch (OperationException e) {
          throw new ObnoRixException(e);
      }
  }
  
  /**
   * Releases all resources associated with the current object.
   */
  public void dispose() throws ObnoRixException {
      try {
          // The null check makes disposal a no-op when construction left no server object.
          if (serverImpl != null)
              serverImpl.dispose();
      }
      catch (OperationException e) {
          throw new ObnoRixException(e);
      }
  }
  
  /**
   * Performs the specified action.
   * @param actionID Action to perform.
   * @param actionParams Action parameters.
   */
  public String doAction(String actionID, String actionParams) throws ObnoRixException {
      try {
	  			if (!licenseChecked) {
							checkLicense();
							licenseChecked = true;
							NeoOuterLayerEndpoint.setRtk(runtimeLicense);
						}
          return serverImpl.doAction(actionID, actionParams);
      }
      catch (OperationException e) {
          throw new ObnoRixException(e);
      }
  }

  /**
   * Drops an active connection to the client.
   * @param connectionID  Identifies the client.
   * @param sendClose     Passed on to the server when the client is dropped.
   */
  public void dropClient(long connectionID, boolean sendClose) throws ObnoRixException {
      try {
	  			if (!licenseChecked) {
							checkLicense();
							licenseChecked = true;
							NeoOuterLayerEndpoint.setRtk(runtimeLicense);
						}
          // sendClose is forwarded unchanged. The connection is identified only by connectionID.
          serverImpl.disconnectClient(connectionID, sendClose);
      }
      catch (OperationException e) {
          throw new ObnoRixException(e);
      }
  }
  
  @Override
  public void finalize() throws Throwable {
      // dispose() may throw. The finally block makes sure super.finalize() still runs.
      try {
          dispose();
      }
      finally {
          super.finalize();
      }
  }

  /**
   * Information about the product.
   */
  public String getAbout() {
    return AboutPropertyEditor.getAboutText();
  }

  /**
   * Authentication methods allowed on the server.
   */
  public int getAuthTypes() {
    int value = serverImpl.getAuthMethods();
    return value;
  }

  /**
   * Retrieves the port the server is bound to.
   */
  public int getBoundPort() {
    int value = serverImpl.server.getBoundPort();
    return value;
  }

  public ExternalCrypto getExternalCrypto() {
    ExternalCryptoData value = serverImpl.cryptoConfig;
    // Null when no crypto configuration is set. Otherwise a new wrapper is returned on every call.
    return value != null ? new ExternalCrypto(value) : null;
  }

  /**
   * Handshake timeout.
   */
  public int getHandshakeTimeout() {
    int value = serverImpl.server.getHandshakeTimeout();
    return value;
  }

  /**
   * The local interface to listen on.
   */
  public String getHost() {
    String value = serverImpl.server.getHost();
    return value;
  }

  /**
   * If a client connection is pinned, returns details about the connection with that client.
   */
  public TLSConnectionInfo getPinnedClient() {
    ConnectionSettings value = serverImpl.pinnedClientSettings;
    // Null when no client is pinned.
    return value != null ? new TLSConnectionInfo(value) : null;
  }

  /**
   * Certificate chain received from the client.
   */
  public CertificateList getPinnedClientChain() {
    // Each call builds a new wrapper around the current client certificate store.
    CertificateList value = new CertificateList(serverImpl.clientCertificates, true);
    return value;
  }

  /**
   * The server port number.
   */
  public int getPort() {
    int value = serverImpl.server.getPort();
    return value;
  }

  /**
   * The lower bound server port number.
   */
  public int getPortRangeFrom() {
    int value = serverImpl.server.getPortRangeFrom();
    return value;
  }

  /**
   * The upper bound server port number.
   */
  public int getPortRangeTo() {
    int value = serverImpl.server.getPortRangeTo();
    return value;
  }

  /**
   * Session timeout.
   */
  public int getSessionTimeout() {
    int value = serverImpl.server.getSessionTimeout();
    return value;
  }

  /**
   * Socket settings.
   */
  public SocketSettings getSocketSettings() {
    NetworkSettings value = serverImpl.socketSettings;
    return value != null ? new SocketSettings(value) : null;
  }

  /**
   * TLS server certificate's chain.
   */
  public CertificateList getTLSServerChain() {
    CertificateList value = new CertificateList(serverImpl.serverCertificates, false);
    return value;
  }

  /**
   * TLS settings for incoming connections.
   */
  public TLSSettings getTLSSettings() {
    SslServerConfigurer value = serverImpl.tlsSettings;
    return value != null ? new TLSSettings(value) : null;
  }

  /**
   * The collection of users.
   */
  public UserAccountList getUsers() {
    UserAccountList value = new UserAccountList(serverImpl.userCollection, false);
    return value;
  }

  /**
   * Server's name used in TLS certificate.
   */
  public String getWebsiteName() {
    String value = serverImpl.server.getCommonName();
    return value;
  }

  /**
   * Indicates if the server is active.
   */
  public boolean isActive() {
    boolean value = serverImpl.server.getActive();
    return value;
  }

  /**
   * Indicates whether FIPS mode is enabled.
   */
  public boolean isFIPSMode() {
    boolean value = serverImpl.fipsMode;
    return value;
  }

  public void reset() throws ClassNotFoundException, ObnoRixException {
    try {
	  		if (!licenseChecked) {
					checkLicense();
					licenseChecked = true;
					NeoOuterLayerEndpoint.setRtk(runtimeLicense);
				}
		    serverImpl.reset();
    }
    catch (OperationException e) {
      throw new ObnoRixException(e);
    }
  }

  /**
   * Clears the event listener, whichever listener is passed.
   */
  public synchronized void removeWebSocketServerEventListener(WebSocketServerEventListener listener) {
    // The argument is not compared, so any call removes whatever listener is set.
    eventListener = null;
  }

  /**
   * Does nothing; the product information is read-only.
   */
  public void setAbout(String param) {}

  /**
   * Authentication methods allowed on the server.
   */
  public void setAuthTypes(int arg) throws ObnoRixException {
    try {
      // This setter and the other property setters skip the license check, so they work before the
      // first start().
      serverImpl.applyAuthMethods(arg);
    }
    catch (OperationException e) {
      throw new ObnoRixException(e);
    }
  }

  /**
   * Enables or disables FIPS mode.
   */
  public void setFIPSMode(boolean arg) throws ObnoRixException {
    try {
      serverImpl.fipsMode = arg;
    }
    catch (OperationException e) {
      throw new ObnoRixException(e);
    }
  }

  /**
   * Handshake timeout.
   */
  public void setHandshakeTimeout(int arg) throws ObnoRixException {
    try {
      serverImpl.server.setHandshakeTimeout(arg);
    }
    catch (OperationException e) {
      throw new ObnoRixException(e);
    }
  }

  /**
   * The local interface to listen on.
   */
  public void setHost(String arg) throws ObnoRixException {
    try {
      serverImpl.server.setHost(arg);
    }
    catch (OperationException e) {
      throw new ObnoRixException(e);
    }
  }

  /**
   * Server's port.
   */
  public void setPort(int arg) throws ObnoRixException {
    try {
      serverImpl.server.setPort(arg);
    }
    catch (OperationException e) {
      throw new ObnoRixException(e);
    }
  }

  public void setPortRangeFrom(int arg) throws ObnoRixException {
    try {
      serverImpl.server.setPortRangeFrom(arg);
    }
    catch (OperationException e) {
      throw new ObnoRixException(e);
    }
  }

  public void setPortRangeTo(int arg) throws ObnoRixException {
    try {
      serverImpl.server.setPortRangeTo(arg);
    }
    catch (OperationException e) {
      throw new ObnoRixException(e);
    }
  }

  /**
   * Session timeout.
   */
  public void setSessionTimeout(int arg) throws ObnoRixException {
    try {
      serverImpl.server.setSessionTimeout(arg);
    }
    catch (OperationException e) {
      throw new ObnoRixException(e);
    }
  }

  /**
   * TLS server certificate's chain.
   */
  public void setTLSServerChain(CertificateList arg) {
    // Passing null clears the server chain, since null is forwarded rather than rejected.
    serverImpl.setServerCertificates((arg != null ? (CertificateSpecList)arg.getStore() : null));
  }

  /**
   * The collection of users.
   */
  public void setUsers(UserAccountList arg) {
    // Passing null clears the user collection.
    serverImpl.setUserCollection((arg != null ? (UserCollection)arg.getList() : null));
  }

  /**
   * Server's name used in TLS certificate.
   */
  public void setWebsiteName(String arg) throws ObnoRixException {
    try {
      serverImpl.server.setCommonName(arg);
    }
    catch (OperationException e) {
      throw new ObnoRixException(e);
    }
  }

  /**
   * Starts the server.
   */
  public void start() throws ObnoRixException {
      try {
	  			if (!licenseChecked) {
							checkLicense();
							licenseChecked = true;
							NeoOuterLayerEndpoint.setRtk(runtimeLicense);
						}
          // This is the first point where the configured host, port and port range are used to
          // listen.
          serverImpl.startServer();
      }
      catch (OperationException e) {
          throw new ObnoRixException(e);
      }
  }

  /**
   * Stops the server.
   * 
   */
  public void stop() throws ObnoRixException {
      try {
	  			if (!licenseChecked) {
							checkLicense();
							licenseChecked = true;
							NeoOuterLayerEndpoint.setRtk(runtimeLicense);
						}
          serverImpl.stop();
      }
      catch (OperationException e) {
          throw new ObnoRixException(e);
      }
  }

  /**
   * Returns the runtime license key that is in effect.
   */
  public String getRuntimeLicense() {
      String result = null;

      // An empty key is treated like no key, and the machine key is looked up instead.
      if (runtimeLicense != null && runtimeLicense.length() > 0) {
          result = runtimeLicense;
      } else {
      	try {
	      		// Any failure of the lookup is swallowed and leaves runtimeLicense as it was. The
	      		// count array is allocated for the call and then discarded.
	      		runtimeLicense = LicenseChecker.checkMachineKey(879,
	      			WebSocketServer.class, new int[1]);
      	} catch (Exception e) { }
        // A key found this way is kept in runtimeLicense and pushed to the endpoint, so later
        // calls return it without a new lookup.
        if (runtimeLicense != null) {
        	NeoOuterLayerEndpoint.setRtk(runtimeLicense);
        }
        result = runtimeLicense;
      }
      // Callers never get null: with no key available the result is "".
      if (result == null)
      	result = "";
      return result;
  }

  /**
   * Sets the runtime license key that is in effect; "-" clears it.
   */
  public void setRuntimeLicense(String rtklic) {
      // Null or empty input is ignored and the current key stays in effect.
      if (rtklic != null && rtklic.length() > 0) {
          runtimeLicense = rtklic;
          NeoOuterLayerEndpoint.setRtk(runtimeLicense);
      }
      // For "-" the block above has already stored and pushed "-". This block then replaces it
      // with null and pushes "". Example: setRuntimeLicense("-") ends with runtimeLicense == null
      // and the endpoint holding "".
      if ("-".equals(rtklic)) {
          runtimeLicense = null;
          NeoOuterLayerEndpoint.setRtk("");
      }
  }

  public String listClients() throws ObnoRixException {
    try {
      if (!licenseChecked) {
	checkLicense();
	licenseChecked = true;
	NeoOuterLayerEndpoint.setRtk(runtimeLicense);
      }
      // The client list is returned as text, in the form produced by the server implementation.
      return serverImpl.getClientListText();
    }
    catch (OperationException e) {
      throw new ObnoRixException(e);
    }
  }

  /**
   * Pins a client connection to this object.
   * @param connectionID  Identifies the client.
   */
  public void pinClient(long connectionID) throws ObnoRixException {
    try {
      if (!licenseChecked) {
	checkLicense();
	licenseChecked = true;
	NeoOuterLayerEndpoint.setRtk(runtimeLicense);
      }
      serverImpl.pinClient(connectionID);
    }
    catch (OperationException e) {
      throw new ObnoRixException(e);
    }
  }

  /**
   * Sends binary data over the WebSocket connection.
   * @param connectionID Identifies the client.
   * @param data The data to be sent over the WebSocket connection.
   */
  public void sendData(long connectionID, byte[] data) throws ObnoRixException {
      try {
	  			if (!licenseChecked) {
							checkLicense();
							licenseChecked = true;
							NeoOuterLayerEndpoint.setRtk(runtimeLicense);
						}
          serverImpl.sendData(connectionID, data);
      }
      catch (OperationException e) {
          throw new ObnoRixException(e);
      }
  }

  /**
   * Sends a Keep-Alive request to the client.
   *
   * The KeepAliveResponse event fires when a response is received.
   * 
   */
  public void sendKeepAlive(long connectionID) throws ObnoRixException {
      try {
	  			if (!licenseChecked) {
							checkLicense();
							licenseChecked = true;
							NeoOuterLayerEndpoint.setRtk(runtimeLicense);
						}
          serverImpl.sendKeepAlive(connectionID);
      }
      catch (OperationException e) {
          throw new ObnoRixException(e);
      }
  }

  /**
   * Sends string data over the WebSocket connection.
   * @param connectionID Identifies the client.
   * @param text The data to be sent over the WebSocket connection.
   */
  public void sendText(long connectionID, String text) throws ObnoRixException {
      try {
	  			if (!licenseChecked) {
							checkLicense();
							licenseChecked = true;
							NeoOuterLayerEndpoint.setRtk(runtimeLicense);
						}
          serverImpl.sendText(connectionID, text);
      }
      catch (OperationException e) {
          throw new ObnoRixException(e);
      }
  }

  /**
   * Supplies response data to the client request as binary data.
   * @param connectionID Identifies the client.
   * @param content Response content.
   * @param contentType Content type.
   * @param HTTPHeaders Additional HTTP headers.
   */
  public void setResponseBytes(long connectionID, byte[] content, String contentType, String HTTPHeaders) throws ObnoRixException {
      try {
	  			if (!licenseChecked) {
							checkLicense();
							licenseChecked = true;
							NeoOuterLayerEndpoint.setRtk(runtimeLicense);
						}
          serverImpl.writeResponseBytes(connectionID, content, contentType, HTTPHeaders);
      }
      catch (OperationException e) {
          throw new ObnoRixException(e);
      }
  }

  /**
   * Supplies response status information to the client request.
   * @param connectionID Identifies the client.
   * @param statusCode HTTP response status code.
   */
  public void setResponseStatus(long connectionID, int statusCode) throws ObnoRixException {
      try {
	  			if (!licenseChecked) {
							checkLicense();
							licenseChecked = true;
							NeoOuterLayerEndpoint.setRtk(runtimeLicense);
						}
          serverImpl.writeResponseStatus(connectionID, statusCode);
      }
      catch (OperationException e) {
          throw new ObnoRixException(e);
      }
  }

  /**
   * Supplies response data to the client request as stream.
   * @param connectionID Identifies the client.
   * @param content Response content.
   * @param writeContentLength Whether to write the content length.
   * @param contentType Content type.
   * @param HTTPHeaders Additional HTTP headers.
   */
  public void setResponseStream(long connectionID, InputStream content, boolean writeContentLength, String contentType, String HTTPHeaders) throws ObnoRixException {
      try {
	  			if (!licenseChecked) {
							checkLicense();
							licenseChecked = true;
							NeoOuterLayerEndpoint.setRtk(runtimeLicense);
						}
          serverImpl.writeResponseStream(connectionID, content, writeContentLength, contentType, HTTPHeaders);
      }
      catch (OperationException e) {
          throw new ObnoRixException(e);
      }
  }

  /**
   * Supplies response data to the client request as a string.
   * @param connectionID Identifies the client.
   * @param content Response content.
   * @param contentType Content type.
   * @param HTTPHeaders Additional HTTP headers.
   */
  public void setResponseString(long connectionID, String content, String contentType, String HTTPHeaders) throws ObnoRixException {
      try {
	  			if (!licenseChecked) {
							checkLicense();
							licenseChecked = true;
							NeoOuterLayerEndpoint.setRtk(runtimeLicense);
						}
          serverImpl.writeResponseString(connectionID, content, contentType, HTTPHeaders);
      }
      catch (OperationException e) {
          throw new ObnoRixException(e);
      }
  }

	/* Shows the evaluation notice, running a looper of its own on threads that have none. */
	private void showEvaluationDialog(final String message){		
		boolean prepared = false;
		// Looper.prepare() must run before the Handler below is created. The Handler binds to the
		// current thread's looper, and creating one on a thread without a looper throws.
		if (Looper.myLooper() == null){
			Looper.prepare();
			prepared = true;
		}
		// The context is non-null here, because checkLicense rethrows before reaching this method
		// when the context is null.
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(this.context);
		Handler handler = new Handler();

    final DialogInterface.OnClickListener  dialogClickListener = new DialogInterface.OnClickListener () {
  		@Override
  		public void onClick(DialogInterface dialog, int which) {
  			switch (which){
  			case DialogInterface.BUTTON_POSITIVE:
  				break;
  			}
  		}
		};
		
		alertDialog.setMessage(message)
			.setCancelable(false)
			.setPositiveButton("OK", dialogClickListener);

		
		if (prepared){
			final boolean preparedLooper = prepared;
			final AlertDialog.Builder builder = alertDialog;
			// The show is posted rather than called directly, so it runs from inside the loop
			// started below.
			handler.post(new Runnable() {
				@Override
				public void run() {
					builder.show();
				}
			});
			// This blocks the calling thread inside the message loop. It returns only when this
			// thread's looper is quit, and only then does the log line below run.
			Looper.loop();

			Log.d("SSL", "Out of looper!");
		}else{
			// The thread already has a looper, so the dialog is shown directly and the call
			// returns at once.
			alertDialog.show();
		}
	}
}
