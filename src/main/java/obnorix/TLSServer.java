package obnorix;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.Serializable;

import app.signing.CertificateSpecList;
import app.signing.CodeUtils;
import app.signing.ConnectionEventListener;
import app.signing.ConnectionSettings;
import app.signing.LicenseChecker;
import app.signing.NetworkSettings;
import app.signing.OperationException;
import app.signing.ExternalCryptoData;
import app.signing.SslServerConfigurer;
import app.signing.SupercoreListener;
import app.signing.TlsServerWrapper;
import app.signing.ValueUtils;

import obnorix.Base.SBStrUtils;
import obnorix.Base.TElTCPServerClientThread;
import obnorix.SSL.Server.TElSimpleSSLServerThread;

/**
 * The component represents the ObnoRix TLS Server object.
 * <p>
 * To start the server, configure the {@link TLSServer#setTLSServerChain(CertificateList) TLSServerChain}, {@link TLSServer#setPort(int) Port}, and {@link TLSServer#setWebsiteName(String) WebsiteName}, handle {@link TLSServer#addTLSServerEventListener(TLSServerEventListener) TLSServerEventListener}, and then call the {@link TLSServer#start() Start} method. To stop the server, call the {@link TLSServer#stop() Stop} method.
 */
public class TLSServer implements Serializable, SupercoreListener, ConnectionEventListener {

      private transient String key = null;
      private TlsServerWrapper engine = null;
      private Object lock = null;
      private transient TLSServerEventListener listener = null;
      private boolean initialized = false;
      
      private String runtimeLicense;
      private Context context;
      
      
    /**
     * Creates an instance of the component.
     */
    public TLSServer() {
        this(null, null);
    }

    /**
     * Creates an instance of the component.
     * @param license the runtime license to be used in the application.
     */
    public TLSServer(String license) {
        this(null, license);
    }

    /**
     * Runs the runtime-license check once per instance. On failure it rethrows when there is no
     * Context for a dialog, or when the message contains "code: N" or "code: O". Otherwise it
     * shows the evaluation dialog and lets the component keep working.
     */
    private void checkLicense() {
        try {
            LicenseChecker.checkRuntimeKey(851, TLSServer.class, runtimeLicense);
        } catch (RuntimeException e) {
            Log.e("ObnoRix 2024", e.getMessage());
            if (context == null || e.getMessage().contains("code: N") || e.getMessage().contains("code: O")) {
                throw e;
            }
            showEvaluationDialog("ObnoRix 2024 (" + "TLSServer component)." 
            + "\r\n" + "This application uses an evaluation version of the component. You may test it for a period of 30 days as specified in the Licensing Agreement. " +
                    " Further use requires a license.  For more information, please visit www.vendor.example.");
            // Set here as well as by the caller, so the dialog path marks the component ready
            // before it returns early.
            initialized = true;
            return;
        } finally {
            // Context is cleared whether the check passes, fails or throws, so the instance keeps
            // no Context afterwards. The evaluation dialog can only appear during this first
            // check.
            context = null;
        }
    }

    /**
     * Sends data to all currently connected clients except for the one specified.
     * @param excludeClient The ID of the client exempted from receiving the message.
     * @param toSend The data to send.
     */
    public void broadcastData(long excludeClient, byte[] toSend) {
        try {
        	// Lazy license step, repeated in every operation below. If checkLicense throws,
        	// initialized stays false and the next call checks again. After a pass, the check
        	// never runs again for this instance.
        	if (!initialized) {
        		checkLicense();
        		initialized = true;
        		NeoOuterLayerEndpoint.setRtk(runtimeLicense);
        	}
            engine.checkActive();
            // The count is read once, so clients that connect during the loop are not sent to.
            int count = engine.server.getThreadCount();
            for (int i = 0; i < count; i++) {
                TElTCPServerClientThread thread = engine.server.getClientThread(i);
                // Every client except excludeClient receives the data. An ID that matches no
                // client sends to all of them.
                if (thread.getConnectionId() != excludeClient) {
                    try {
                        // The server's send call takes an int ID, so the long connection ID is
                        // narrowed here.
                        engine.server.sendData((int) thread.getConnectionId(), toSend);
                    } catch (Exception _e) {
                        // If this throws an OperationException, the outer catch rewraps it and the
                        // loop stops, so clients later in the list get nothing.
                        CodeUtils.throwWithMessage(_e, "Failed to send data");
                    }
                }
            }
            return;
        } catch (OperationException er) {
            // sneakyThrow lets the checked ObnoRixException leave a method that declares no
            // throws clause.
            throw sneakyThrow(new ObnoRixException(er));
        }

    }
    /**
     * Sends text to all currently connected clients except for the one specified.
     * @param excludeClient The ID of the client exempted from receiving the message.
     * @param toSend The text to send.
     */
    public void broadcastText(long excludeClient, String toSend) {
        try {
        	if (!initialized) {
        		checkLicense();
        		initialized = true;
        		NeoOuterLayerEndpoint.setRtk(runtimeLicense);
        	}
            engine.checkActive();
            int count = engine.server.getThreadCount();
            for (int i = 0; i < count; i++) {
                TElTCPServerClientThread thread = engine.server.getClientThread(i);
                if (thread.getConnectionId() != excludeClient) {
                    try {
                        engine.server.sendText((int) thread.getConnectionId(), toSend);
                    } catch (Exception _e) {
                        CodeUtils.throwWithMessage(_e, "Failed to send data");
                    }
                }
            }
            return;
        } catch (OperationException er) {
            // sneakyThrow lets the checked ObnoRixException leave a method that declares no
            // throws clause.
            throw sneakyThrow(new ObnoRixException(er));
        }
    }

    /**
     * Exports keying material of the TLS connection with the given ID.
     *
     * @param connectionID ID of the connection for which the material must be exported.
     * @param label The label.
     * @param context a byte Array that holds context information.
     * @param outputLength The output length of the exporter.
     * @return the exported keying material; empty when no connection has the given ID.
     */
    public byte[] exportKeyMaterial(long connectionID, String label, byte[] context, int outputLength) throws ObnoRixException {
        try {
        	if (!initialized) {
        		checkLicense();
        		initialized = true;
        		NeoOuterLayerEndpoint.setRtk(runtimeLicense);
        	}
            engine.checkActive();
            TElSimpleSSLServerThread curThread = null;
            byte[] result = ValueUtils.resizeBytes(0, null);
            int count = engine.server.getThreadCount();
            for (int i = 0; i < count; i++) {
                TElTCPServerClientThread thread = engine.server.getClientThread(i);
                // Only TLS client threads are considered, and the first thread with a matching ID
                // is used. An unknown ID returns the empty result without exporting anything.
                if (thread instanceof TElSimpleSSLServerThread && thread.getConnectionId() == connectionID) {
                    if (thread instanceof TElSimpleSSLServerThread) curThread = (TElSimpleSSLServerThread) thread;
                    // The label goes to the exporter as UTF-8 bytes. The context array and output
                    // length are passed through unchanged.
                    return curThread.getServer().generateExporter(SBStrUtils.strToUTF8(label), context, outputLength);
                }
            }
            return result;
        } catch (OperationException er) {
            throw new ObnoRixException(er);
        }
    }

    /**
     * Like every fire* handler below, this does nothing without a listener, and the engine keeps
     * its own default for out-values. An exception from the handler becomes an Error event plus
     * engine.reportError, and is not passed back to the caller.
     */
    @Override
    public void fireAccept(String remoteAddress, int remotePort, boolean[] accept) {
        if (listener != null) {
            TLSServerAcceptEvent tmpEvent = new TLSServerAcceptEvent(this);
            tmpEvent.remoteAddress = remoteAddress;
            tmpEvent.remotePort = remotePort;
            // The engine's current decision is preloaded into the event, so a handler that leaves
            // accept alone keeps it.
            tmpEvent.accept = accept[0];
            try {
                listener.accept(tmpEvent);
            } catch (Throwable _e) {
                OperationException _ce = new OperationException(_e, "An unhandled error occurred in the Accept event handler: " + _e.getMessage());
                TLSServerErrorEvent errorEvent = new TLSServerErrorEvent(this);
                errorEvent.errorCode = _ce.code;
                errorEvent.description = _ce.getMessage();
                listener.error(errorEvent);
                engine.reportError(_ce);
            }
            // Written back even when the handler threw, so any change made before the throw still
            // takes effect.
            accept[0] = tmpEvent.accept;
        }
    }

    @Override
    public void fireConnect(long connectionID, String remoteAddress, int remotePort) {
        if (listener != null) {
            TLSServerConnectEvent tmpEvent = new TLSServerConnectEvent(this);
            tmpEvent.connectionID = connectionID;
            tmpEvent.remoteAddress = remoteAddress;
            tmpEvent.remotePort = remotePort;
            try {
                listener.connect(tmpEvent);
            } catch (Throwable _e) {
                OperationException _ce = new OperationException(_e, "An unhandled error occurred in the Connect event handler: " + _e.getMessage());
                TLSServerErrorEvent errorEvent = new TLSServerErrorEvent(this);
                errorEvent.errorCode = _ce.code;
                errorEvent.description = _ce.getMessage();
                listener.error(errorEvent);
                engine.reportError(_ce);
            }
        }
    }

    @Override
    public void fireData(long connectionID, byte[] buffer) {
        if (listener != null) {
            TLSServerDataEvent tmpEvent = new TLSServerDataEvent(this);
            tmpEvent.connectionID = connectionID;
            tmpEvent.buffer = buffer;
            try {
                listener.data(tmpEvent);
            } catch (Throwable _e) {
                OperationException _ce = new OperationException(_e, "An unhandled error occurred in the Data event handler: " + _e.getMessage());
                TLSServerErrorEvent errorEvent = new TLSServerErrorEvent(this);
                errorEvent.errorCode = _ce.code;
                errorEvent.description = _ce.getMessage();
                listener.error(errorEvent);
                engine.reportError(_ce);
            }
        }
    }

    @Override
    public void fireDisconnect(long connectionID) {
        if (listener != null) {
            TLSServerDisconnectEvent tmpEvent = new TLSServerDisconnectEvent(this);
            tmpEvent.connectionID = connectionID;
            try {
                listener.disconnect(tmpEvent);
            } catch (Throwable _e) {
                OperationException _ce = new OperationException(_e, "An unhandled error occurred in the Disconnect event handler: " + _e.getMessage());
                TLSServerErrorEvent errorEvent = new TLSServerErrorEvent(this);
                errorEvent.errorCode = _ce.code;
                errorEvent.description = _ce.getMessage();
                listener.error(errorEvent);
                engine.reportError(_ce);
            }
        }
    }

    @Override
    public void fireError(long connectionID, int errorCode, boolean fatal, boolean remote, String description) {
        if (listener != null) {
            TLSServerErrorEvent tmpEvent = new TLSServerErrorEvent(this);
            tmpEvent.connectionID = connectionID;
            tmpEvent.errorCode = errorCode;
            tmpEvent.fatal = fatal;
            tmpEvent.remote = remote;
            tmpEvent.description = description;
            try {
                listener.error(tmpEvent);
            } catch (Throwable _e) {
                // A failure inside the Error handler goes only to engine.reportError. Sending it
                // back to the same handler could recurse.
                OperationException _ce = new OperationException(_e, "An unhandled error occurred in the Error event handler: " + _e.getMessage());
                engine.reportError(_ce);
            }
        }
    }

    @Override
    public void fireExternalSign(long connectionID, String operationID, String hashAlgorithm, String pars, String data, String[] signedData) {
        if (listener != null) {
            TLSServerExternalSignEvent tmpEvent = new TLSServerExternalSignEvent(this);
            tmpEvent.connectionID = connectionID;
            tmpEvent.operationId = operationID;
            tmpEvent.hashAlgorithm = hashAlgorithm;
            tmpEvent.pars = pars;
            tmpEvent.data = data;
            // Single-element arrays act as in/out parameters. The current value goes in, and the
            // handler's value is copied back after the call.
            tmpEvent.signedData = signedData[0];
            try {
                listener.externalSign(tmpEvent);
            } catch (Throwable _e) {
                OperationException _ce = new OperationException(_e, "An unhandled error occurred in the ExternalSign event handler: " + _e.getMessage());
                TLSServerErrorEvent errorEvent = new TLSServerErrorEvent(this);
                errorEvent.errorCode = _ce.code;
                errorEvent.description = _ce.getMessage();
                listener.error(errorEvent);
                engine.reportError(_ce);
            }
            // Copied back even when the handler threw.
            signedData[0] = tmpEvent.signedData;
        }
    }

    @Override
    public void fireNotification(String eventType, String eventText) {
        if (listener != null) {
            TLSServerNotificationEvent tmpEvent = new TLSServerNotificationEvent(this);
            tmpEvent.eventID = eventType;
            tmpEvent.eventParam = eventText;
            try {
                listener.notification(tmpEvent);
            } catch (Throwable _e) {
                OperationException _ce = new OperationException(_e, "An unhandled error occurred in the Notification event handler: " + _e.getMessage());
                TLSServerErrorEvent errorEvent = new TLSServerErrorEvent(this);
                errorEvent.errorCode = _ce.code;
                errorEvent.description = _ce.getMessage();
                listener.error(errorEvent);
                engine.reportError(_ce);
            }
        }
    }

    @Override
    public void fireSupercoreIntercept(int opId, String id, Object obj) {
        if (listener != null) {
            TLSServerSupercoreInterceptEvent tmpEvent = new TLSServerSupercoreInterceptEvent(this);
            tmpEvent.opId = opId;
            tmpEvent.id = id;
            tmpEvent.obj = obj;
            try {
                listener.supercoreIntercept(tmpEvent);
            } catch (Throwable _e) {
                OperationException _ce = new OperationException(_e, "An unhandled error occurred in the SupercoreIntercept event handler: " + _e.getMessage());
                TLSServerErrorEvent errorEvent = new TLSServerErrorEvent(this);
                errorEvent.errorCode = _ce.code;
                errorEvent.description = _ce.getMessage();
                listener.error(errorEvent);
                engine.reportError(_ce);
            }
        }
    }

    @Override
    public void fireTLSCertValidate(long connectionID, boolean[] accept) {
        if (listener != null) {
            TLSServerTLSCertValidateEvent tmpEvent = new TLSServerTLSCertValidateEvent(this);
            tmpEvent.connectionID = connectionID;
            // The engine's default verdict is preloaded, so an untouched event keeps that verdict.
            tmpEvent.accept = accept[0];
            try {
                listener.TLSCertValidate(tmpEvent);
            } catch (Throwable _e) {
                OperationException _ce = new OperationException(_e, "An unhandled error occurred in the TLSCertValidate event handler: " + _e.getMessage());
                TLSServerErrorEvent errorEvent = new TLSServerErrorEvent(this);
                errorEvent.errorCode = _ce.code;
                errorEvent.description = _ce.getMessage();
                listener.error(errorEvent);
                engine.reportError(_ce);
            }
            // Copied back even when the handler threw.
            accept[0] = tmpEvent.accept;
        }
    }

    @Override
    public void fireTLSEstablished(long connectionID) {
        if (listener != null) {
            TLSServerTLSEstablishedEvent tmpEvent = new TLSServerTLSEstablishedEvent(this);
            tmpEvent.connectionID = connectionID;
            try {
                listener.TLSEstablished(tmpEvent);
            } catch (Throwable _e) {
                OperationException _ce = new OperationException(_e, "An unhandled error occurred in the TLSEstablished event handler: " + _e.getMessage());
                TLSServerErrorEvent errorEvent = new TLSServerErrorEvent(this);
                errorEvent.errorCode = _ce.code;
                errorEvent.description = _ce.getMessage();
                listener.error(errorEvent);
                engine.reportError(_ce);
            }
        }
    }

    @Override
    public void fireTLSHandshake(long connectionID, String serverName, boolean[] abort) {
        if (listener != null) {
            TLSServerTLSHandshakeEvent tmpEvent = new TLSServerTLSHandshakeEvent(this);
            tmpEvent.connectionID = connectionID;
            tmpEvent.serverName = serverName;
            // Setting abort to true in the handler is what the engine reads back after the call.
            tmpEvent.abort = abort[0];
            try {
                listener.TLSHandshake(tmpEvent);
            } catch (Throwable _e) {
                OperationException _ce = new OperationException(_e, "An unhandled error occurred in the TLSHandshake event handler: " + _e.getMessage());
                TLSServerErrorEvent errorEvent = new TLSServerErrorEvent(this);
                errorEvent.errorCode = _ce.code;
                errorEvent.description = _ce.getMessage();
                listener.error(errorEvent);
                engine.reportError(_ce);
            }
            // Copied back even when the handler threw.
            abort[0] = tmpEvent.abort;
        }
    }

    @Override
    public void fireTLSPSK(long connectionID, String identity, String[] PSK, String[] ciphersuite) {
        if (listener != null) {
            TLSServerTLSPSKEvent tmpEvent = new TLSServerTLSPSKEvent(this);
            tmpEvent.connectionID = connectionID;
            tmpEvent.identity = identity;
            tmpEvent.PSK = PSK[0];
            tmpEvent.ciphersuite = ciphersuite[0];
            try {
                listener.TLSPSK(tmpEvent);
            } catch (Throwable _e) {
                OperationException _ce = new OperationException(_e, "An unhandled error occurred in the TLSPSK event handler: " + _e.getMessage());
                TLSServerErrorEvent errorEvent = new TLSServerErrorEvent(this);
                errorEvent.errorCode = _ce.code;
                errorEvent.description = _ce.getMessage();
                listener.error(errorEvent);
                engine.reportError(_ce);
            }
            // Both PSK and ciphersuite are returned to the engine, each keeping its incoming value
            // unless the handler changed it.
            PSK[0] = tmpEvent.PSK;
            ciphersuite[0] = tmpEvent.ciphersuite;
        }
    }

    @Override
    public void fireTLSShutdown(long connectionID) {
        if (listener != null) {
            TLSServerTLSShutdownEvent tmpEvent = new TLSServerTLSShutdownEvent(this);
            tmpEvent.connectionID = connectionID;
            try {
                listener.TLSShutdown(tmpEvent);
            } catch (Throwable _e) {
                OperationException _ce = new OperationException(_e, "An unhandled error occurred in the TLSShutdown event handler: " + _e.getMessage());
                TLSServerErrorEvent errorEvent = new TLSServerErrorEvent(this);
                errorEvent.errorCode = _ce.code;
                errorEvent.description = _ce.getMessage();
                listener.error(errorEvent);
                engine.reportError(_ce);
            }
        }
    }

    /**
     * Returns the port the server is actually bound to.
     */
    public int getBoundPort() {
        return engine.server.getBoundPort();
    }

    /**
     * Provides access to cryptographic computations performed by the component in external-cryptography mode.
     */
    public ExternalCrypto getExternalCrypto() {
        // Returns null when the engine holds no crypto settings, and a new wrapper around the same
        // settings on each call.
        ExternalCryptoData tmp;
            tmp = engine.cryptoSettings;
        return  (tmp==null) ? null: new ExternalCrypto(tmp);
    }
    /**
     * Represents the time, in milliseconds, to wait for a successful handshake.
     */
    public int getHandshakeTimeout() {
        return engine.server.getHandshakeTimeout();
    }

    /**
     * Represents either the server's hostname, domain name, or an IP address.
     */
    public String getHost() {
        return engine.server.getHost();
    }

    public TLSConnectionInfo getPinnedClient() {
        // Returns null when no client is pinned, and a new wrapper on each call.
        ConnectionSettings tmp;
            tmp = engine.pinnedClient;
        return  (tmp==null) ? null: new TLSConnectionInfo(tmp);
    }
    /**
     * The client certificate chain passed to the server.
     */
    public CertificateList getPinnedClientChain() {
        return new CertificateList(engine.clientCerts, true);
    }
    /**
     * The port the server will be listening on.
     */
    public int getPort() {
        return engine.server.getPort();
    }
    /**
     * The minimum of the port range the server will attempt to bind to.
     */
    public int getPortRangeFrom() {
        return engine.server.getPortRangeFrom();
    }
    /**
     * The maximum of the port range the server will attempt to bind to.
     */
    public int getPortRangeTo() {
        return engine.server.getPortRangeTo();
    }
    /**
     * The session timeout, in milliseconds.
     */
    public int getSessionTimeout() {
        return engine.server.getSessionTimeout();
    }

    public SocketSettings getSocketSettings() {
        // Returns null when the engine has no listen settings, and a new wrapper on each call.
        NetworkSettings tmp;
            tmp = engine.listenSettings;
        return  (tmp==null) ? null: new SocketSettings(tmp);
    }
    /**
     * The certificate chain the server will send to every connecting client.
     */
    public CertificateList getTLSServerChain() {
        // Returns a new CertificateList over the engine's current server certificates on each
        // call.
        return new CertificateList(engine.currentCerts, false);
    }
    /**
     * Represents a group of TLS-related settings that can be used to fine-tune the TLS connection.
     */
    public TLSSettings getTLSSettings() {
        // Returns null when the engine has no server options, and a new wrapper on each call.
        SslServerConfigurer tmp;
            tmp = engine.serverOptions;
        return  (tmp==null) ? null: new TLSSettings(tmp);
    }

    /**
     * Website name (common name) that the server uses.
     */
    public String getWebsiteName() {
        return engine.server.getCommonName();
    }

    /**
     * Determines whether the server is active.
     */
    public boolean isActive() {
        return engine.server.getActive();
    }
    /**
     * Used to enable FIPS compliance mode.
     */
    public boolean isFIPSMode() {
        return engine.fipsMode;
    }

    /**
     * Resets the server's settings to their default values.
     */
    public void reset() throws ClassNotFoundException, ObnoRixException {
        try {
        	if (!initialized) {
        		checkLicense();
        		initialized = true;
        		NeoOuterLayerEndpoint.setRtk(runtimeLicense);
        	}
            // Resets the engine's settings. Like the other operations, this runs the license check
            // first.
            engine.reset5();
            return;
        } catch (OperationException er) {
            throw new ObnoRixException(er);
        }
    }
    /**
     * Used to enable FIPS compliance mode.
     */
    public void setFIPSMode(boolean param) throws ObnoRixException {
        try {
            // Setters do not run the license check, so the server can be configured before the
            // first operation.
            engine.fipsMode = param;
            return;
        } catch (OperationException er) {
            throw new ObnoRixException(er);
        }
    }
    /**
     * Represents the time, in milliseconds, to wait for a successful handshake.
     */
    public void setHandshakeTimeout(int param) throws ObnoRixException {
        try {
            engine.server.setHandshakeTimeout(param);
            return;
        } catch (OperationException er) {
            throw new ObnoRixException(er);
        }
    }
    /**
     * Represents either the server's hostname, domain name, or an IP address.
     */
    public void setHost(String param) throws ObnoRixException {
        try {
            engine.server.setHost(param);
            return;
        } catch (OperationException er) {
            throw new ObnoRixException(er);
        }
    }
    /**
     * The port the server will be listening on.
     */
    public void setPort(int param) throws ObnoRixException {
        try {
            engine.server.setPort(param);
            return;
        } catch (OperationException er) {
            throw new ObnoRixException(er);
        }
    }
    /**
     * The minimum of the port range the server will attempt to bind to.
     */
    public void setPortRangeFrom(int param) throws ObnoRixException {
        try {
            engine.server.setPortRangeFrom(param);
            return;
        } catch (OperationException er) {
            throw new ObnoRixException(er);
        }
    }
    /**
     * The maximum of the port range the server will attempt to bind to.
     */
    public void setPortRangeTo(int param) throws ObnoRixException {
        try {
            engine.server.setPortRangeTo(param);
            return;
        } catch (OperationException er) {
            throw new ObnoRixException(er);
        }
    }
    /**
     * The session timeout, in milliseconds.
     */
    public void setSessionTimeout(int param) throws ObnoRixException {
        try {
            engine.server.setSessionTimeout(param);
            return;
        } catch (OperationException er) {
            throw new ObnoRixException(er);
        }
    }

    /**
     * Website name (common name) that the server uses.
     */
    public void setWebsiteName(String param) throws ObnoRixException {
        try {
            engine.server.setCommonName(param);
            return;
        } catch (OperationException er) {
            throw new ObnoRixException(er);
        }
    }

    /**
     * Creates an instance of the component.
     */
    public TLSServer(Context cont) {
        this(cont, null);
    }
    
    private void showEvaluationDialog(String message) {
		// A thread with no Looper cannot host a Handler or show a dialog, so one is prepared for
		// it here.
		boolean inThread = (Looper.myLooper() == null);
		if(inThread) Looper.prepare();
		final AlertDialog.Builder builder = new AlertDialog.Builder(context);
		// Must come after Looper.prepare(), because Handler() binds to the current thread's
		// Looper.
		final Handler hlr = new Handler();
		final boolean fInThread = inThread;
		DialogInterface.OnClickListener lstnr = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
				if(fInThread){
					// Quitting the looper ends the Looper.loop() call below and releases the
					// blocked thread.
					hlr.getLooper().quit();
				} 
			}
		};
		builder.setMessage(message)
		       .setCancelable(false)
		       .setPositiveButton("OK", lstnr);
		if(inThread){
			hlr.post(new Runnable() {
				@Override
				public void run() {
					builder.show();
				}
			});
			// Blocks this thread until OK is pressed. A license check on a worker thread therefore
			// waits for the user, while on a thread that already has a Looper the dialog is shown
			// without blocking.
			Looper.loop();
			Log.d("SSL", "Out of looper!");
		} else {
			builder.show();
		}
    }
    
    /**
     * Creates an instance of the component.
     * @param license the runtime license to be used in the application.
     */
    public TLSServer(Context cont, String license) {
    	// The Context is kept only until the first license check, which clears it.
    	runtimeLicense = license;
    	context = cont;
        // The endpoint gets the license before the native library loads and before the engine is
        // created.
        NeoOuterLayerEndpoint.connectToSupercore();
        NeoOuterLayerEndpoint.setRtk(runtimeLicense);
        try {
            // Exceptions from loading the native library are ignored, so construction continues.
            JNIExtractor.loadLib();
        } catch (Exception e) {
        }
        try {
            // The same lock object is handed to the engine wrapper.
            lock = new Object();
            engine = new TlsServerWrapper(this, lock);
            engine.init();
            // Defaults: a handshake timeout of 20000 ms (20 s), port 80, a port range of 0 to 0,
            // and a session timeout of 360000 ms (6 min). If any setter throws, the later defaults
            // are skipped and the constructor still returns.
            engine.setHandshakeTimeout(20000);
            engine.setHost("");
            engine.setPort(80);
            engine.setPortRangeFrom(0);
            engine.setPortRangeTo(0);
            engine.setSessionTimeout(360000);
            engine.setWebsiteName("obnorix");
        } catch (OperationException er) {
        }
        engine.getClass();
    }

    /**
     * Assigns a {@link TLSServerEventListener}, to start receiving events.
     */
    public synchronized void addTLSServerEventListener(TLSServerEventListener tServerListener) {
        // Only one listener is held, and a new one replaces the old.
        listener = tServerListener;
    }

    public void cleanup() throws ObnoRixException {
        try {
        	if (!initialized) {
        		checkLicense();
        		initialized = true;
        		NeoOuterLayerEndpoint.setRtk(runtimeLicense);
        	}
            engine.getClass();
            return;
        } catch (OperationException er) {
            throw new ObnoRixException(er);
        }
    }

    /**
     * Passes a configuration string to the server and returns the result.
     */
    public String config(String configurationString) throws ObnoRixException {
        try {
        	if (!initialized) {
        		checkLicense();
        		initialized = true;
        		NeoOuterLayerEndpoint.setRtk(runtimeLicense);
        	}
            return engine.config(configurationString);
        } catch (OperationException er) {
            throw new ObnoRixException(er);
        }
    }

    public void dispose() throws ObnoRixException {
        try {
        if (engine != null) engine.getClass();
            return;
        } catch (OperationException er) {
            throw new ObnoRixException(er);
        }
    }

    /**
     * Perform a special action on the server.
     */
    public String doAction(String actionID, String actionParams) throws ObnoRixException {
        try {
        	if (!initialized) {
        		checkLicense();
        		initialized = true;
        		NeoOuterLayerEndpoint.setRtk(runtimeLicense);
        	}
            return engine.doAction(actionID, actionParams);
        } catch (OperationException er) {
            throw new ObnoRixException(er);
        }
    }

    /**
     * Use to disconnect (force disconnection) a connected client based on its unique connection ID.
     * @param connectionID The ID of the client to disconnect.
     * @param forceOnClose Whether to close the connection forcibly.
     */
    public void dropClient(long connectionID, boolean forceOnClose) throws ObnoRixException {
        try {
        	if (!initialized) {
        		checkLicense();
        		initialized = true;
        		NeoOuterLayerEndpoint.setRtk(runtimeLicense);
        	}
            engine.dropClient(connectionID, forceOnClose);
            return;
        } catch (OperationException er) {
            throw new ObnoRixException(er);
        }
    }

    @Override
    public void finalize() throws Throwable {
        // super.finalize() runs even if dispose throws.
        try {
            dispose();
        } finally {
            super.finalize();
        }
    }

    /**
     * This property shows version information about the component.
     */
    public String getAbout() {
        return AboutPropertyEditor.getAboutText();
    }

    /**
     * Returns the stored license when it is non-empty. Otherwise it asks for a machine key,
     * ignoring failures, caches any result and pushes it to the endpoint.
     */
    public String getRuntimeLicense() {
        if ((runtimeLicense != null) && (runtimeLicense.length() > 0))
            return runtimeLicense;
        else {
            try {
                runtimeLicense = LicenseChecker.checkMachineKey(851, TLSServer.class, new int[1]);
            } catch (Exception e) {
            }
            if (runtimeLicense != null) {
                NeoOuterLayerEndpoint.setRtk(runtimeLicense);
            }

            // Never returns null; no license gives "".
            return (runtimeLicense == null) ? "" : runtimeLicense;
        }
    }

    /**
     * Lists all clients currently connected to the server.
     */
    public String listClients() throws ObnoRixException {
        try {
        	if (!initialized) {
        		checkLicense();
        		initialized = true;
        		NeoOuterLayerEndpoint.setRtk(runtimeLicense);
        	}
            return engine.listClients();
        } catch (OperationException er) {
            throw new ObnoRixException(er);
        }
    }

    /**
     * Pins the specified client connection, making it available via {@link TLSServer#getPinnedClient() PinnedClient}.
     * @param connectionID The ID of the client to pin.
     */
    public void pinClient(long connectionID) throws ObnoRixException {
        try {
        	if (!initialized) {
        		checkLicense();
        		initialized = true;
        		NeoOuterLayerEndpoint.setRtk(runtimeLicense);
        	}
            engine.pinClient(connectionID);
            return;
        } catch (OperationException er) {
            throw new ObnoRixException(er);
        }
    }

    /**
     * Removes a previously assigned {@link TLSServerEventListener}.
     */
    public synchronized void removeTLSServerEventListener(TLSServerEventListener tServerListener) {
        // Clears the listener whatever argument is passed.
        listener = null;
    }

    /**
     * Sends data to the specified client.
     * @param connectionID The ID of the client.
     * @param toSend The data to send.
     */
    public void sendData(long connectionID, byte[] toSend) throws ObnoRixException {
        try {
        	if (!initialized) {
        		checkLicense();
        		initialized = true;
        		NeoOuterLayerEndpoint.setRtk(runtimeLicense);
        	}
            engine.sendData(connectionID, toSend);
            return;
        } catch (OperationException er) {
            throw new ObnoRixException(er);
        }
    }

    /**
     * Sends a keep-alive message to the specified client.
     * @param connectionID The ID of the client.
     */
    public void sendKeepAlive(long connectionID) throws ObnoRixException {
        try {
        	if (!initialized) {
        		checkLicense();
        		initialized = true;
        		NeoOuterLayerEndpoint.setRtk(runtimeLicense);
        	}
            engine.sendKeepAlive(connectionID);
            return;
        } catch (OperationException er) {
            throw new ObnoRixException(er);
        }
    }

    /**
     * Sends text to the specified client.
     * @param connectionID The ID of the client.
     * @param toSend The text to send.
     */
    public void sendText(long connectionID, String toSend) throws ObnoRixException {
        try {
        	if (!initialized) {
        		checkLicense();
        		initialized = true;
        		NeoOuterLayerEndpoint.setRtk(runtimeLicense);
        	}
            engine.sendText(connectionID, toSend);
            return;
        } catch (OperationException er) {
            throw new ObnoRixException(er);
        }
    }

    /**
     * Does nothing; About is only read through getAbout().
     */
    public void setAbout(String param) {
    }

    /**
     * A null or empty argument leaves the current license unchanged.
     */
    public void setRuntimeLicense(String runtimeLicense) {
        if ((runtimeLicense != null) && (runtimeLicense.length() > 0)) {
            this.runtimeLicense = runtimeLicense;
            NeoOuterLayerEndpoint.setRtk(this.runtimeLicense);
        }
        // "-" also passes the check above, but then clears it. For example, setRuntimeLicense("-")
        // leaves runtimeLicense null and sends "" to the endpoint.
        if ("-".equals(runtimeLicense)) {
            this.runtimeLicense = null;
            NeoOuterLayerEndpoint.setRtk("");
        }
    }

    public void setTLSServerChain(CertificateList param) {
        // A null list clears the server chain. Otherwise the list's underlying store is handed to
        // the engine.
        engine.setServerChain((param==null) ? null: (CertificateSpecList) param.getStore());
    }

    /**
     * Starts the server.
     */
    public void start() throws ObnoRixException {
        try {
        	if (!initialized) {
        		checkLicense();
        		initialized = true;
        		NeoOuterLayerEndpoint.setRtk(runtimeLicense);
        	}
            // Runs the license check before the server starts listening.
            engine.startServer();
            return;
        } catch (OperationException er) {
            throw new ObnoRixException(er);
        }
    }

    /**
     * Stops the server.
     */
    public void stop() throws ObnoRixException {
        try {
        	if (!initialized) {
        		checkLicense();
        		initialized = true;
        		NeoOuterLayerEndpoint.setRtk(runtimeLicense);
        	}
            engine.stop();
            return;
        } catch (OperationException er) {
            throw new ObnoRixException(er);
        }
    }

    // Lets methods without a throws clause raise checked exceptions.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast is unchecked and erased, so the original throwable propagates unchanged. The
        // return type only lets callers write "throw sneakyThrow(...)".
        throw (T) thrown;
    }

}
