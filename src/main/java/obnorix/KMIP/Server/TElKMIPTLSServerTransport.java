/*
 * Serves KMIP requests over TLS by wrapping a TElSimpleSSLServer held in FServer and relaying its
 * events through the do* methods to handlers that callers assign. Incoming bytes are collected per
 * client in FClientBytesManager until a whole TTLV message has arrived. The message then goes to
 * the request-received handler, and the transport waits for the response to be marked completed
 * before sending it back and clearing that client's buffer. Callers set properties and handlers,
 * then call start; stop deactivates the server and drops all buffered bytes, and Destroy frees
 * both the server and the buffer manager.
 */
package obnorix.KMIP.Server;

import app.crypto.support.DestructibleObject;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBDumper;
import obnorix.Base.SBStreams;
import obnorix.Base.SBUtils;
import obnorix.Base.TElCustomCertStorage;
import obnorix.Base.TElMemoryCertStorage;
import obnorix.Base.TElRemoteSigningParams;
import obnorix.Base.TElSocket;
import obnorix.Base.TElStringList;
import obnorix.Base.TElX509Certificate;
import obnorix.Base.TElX509CertificateValidateResult;
import obnorix.Base.TSBBaseObject;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBCertificateValidateEvent;
import obnorix.Base.TSBCloseConnectionEvent;
import obnorix.Base.TSBCloseReason;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.Base.TSBErrorEvent;
import obnorix.Base.TSBInteger;
import obnorix.Base.TSBOpenConnectionEvent;
import obnorix.Base.TSBTCPServerAcceptEvent;
import obnorix.Base.TSBTCPServerConnectEvent;
import obnorix.Base.TSBTCPServerDisconnectEvent;
import obnorix.Base.TSBTCPServerInternalExceptionEvent;
import obnorix.Base.TSBTCPServerListeningStartedEvent;
import obnorix.Base.TSBTCPServerListeningStoppedEvent;
import obnorix.KMIP.TElKMIPTTLVEncoder;
import obnorix.SSL.Server.TElSessionPool;
import obnorix.SSL.Server.TElSimpleSSLServer;
import obnorix.SSL.Server.TElSimpleSSLServerConnectionInfo;
import obnorix.SSL.Server.TSBAuthenticationLevel;
import obnorix.SSL.Server.TSBServerKeyNeededEvent;
import obnorix.SSL.Server.TSBSimpleSSLServerDataEvent;
import obnorix.SSL.TElServerSSLExtensions;
import obnorix.SSL.TSBExtensionsPreparedEvent;
import obnorix.SSL.TSBExtensionsReceivedEvent;
import obnorix.SSL.TSBRenegotiationAttackPreventionMode;
import obnorix.SSL.TSBRenegotiationStartEvent;
import obnorix.SSL.TSBSSLExtensionDisposition;
import obnorix.SSL.TSBSSLPredefinedConfiguration;

public class TElKMIPTLSServerTransport extends TSBBaseObject
{
	/**
	 * Created by createServer in the constructor and owned by this object, which frees it in
	 * Destroy; every property accessor below reads or writes it directly.
	 */
	protected TElSimpleSSLServer FServer;
	/**
	 * Each handler field starts as an empty event, so the matching do* method does nothing until a
	 * handler is copied in through its setter.
	 */
	protected TSBRenegotiationStartEvent FOnRenegotiationStart = new TSBRenegotiationStartEvent();
	protected TSBCertificateValidateEvent FOnCertificateValidate = new TSBCertificateValidateEvent();
	protected TSBTCPServerAcceptEvent FOnAccept = new obnorix.Base.TSBTCPServerAcceptEvent();
	protected TSBTCPServerConnectEvent FOnConnect = new obnorix.Base.TSBTCPServerConnectEvent();
	protected TSBTCPServerDisconnectEvent FOnDisconnect = new obnorix.Base.TSBTCPServerDisconnectEvent();
	protected TSBOpenConnectionEvent FOnOpenConnection = new obnorix.Base.TSBOpenConnectionEvent();
	protected TSBCloseConnectionEvent FOnCloseConnection = new obnorix.Base.TSBCloseConnectionEvent();
	protected TSBTCPServerInternalExceptionEvent FOnException = new obnorix.Base.TSBTCPServerInternalExceptionEvent();
	protected TSBServerKeyNeededEvent FOnKeyNeeded = new TSBServerKeyNeededEvent();
	protected TSBExtensionsReceivedEvent FOnExtensionsReceived = new TSBExtensionsReceivedEvent();
	protected TSBExtensionsPreparedEvent FOnExtensionsPrepared = new TSBExtensionsPreparedEvent();
	protected TSBErrorEvent FOnSSLError = new TSBErrorEvent();
	/**
	 * Raised by doError when a request cannot be parsed, handled or answered, with the client ID
	 * and the exception message.
	 */
	protected TSBKMIPErrorEvent FOnKMIPError = new TSBKMIPErrorEvent();
	/**
	 * The application's KMIP request handler; it must fill the response data and mark it
	 * completed, because doDataFromClient polls for that before replying.
	 */
	protected TSBRequestReceived FOnRequestReceived = new TSBRequestReceived();
	protected TSBTCPServerListeningStartedEvent FOnListeningStarted = new obnorix.Base.TSBTCPServerListeningStartedEvent();
	protected TSBTCPServerListeningStoppedEvent FOnListeningStopped = new obnorix.Base.TSBTCPServerListeningStoppedEvent();
	/**
	 * Holds the bytes each client has sent so far, keyed by client ID, so a request split across
	 * several TLS records can be reassembled.
	 */
	protected TKMIPByteArrayManager FClientBytesManager = new TKMIPByteArrayManager();



	/**
	 * Each simple do* relay checks that a handler method is bound before invoking it, so an
	 * unassigned event is a no-op; the SSL server calls these through the events built in the
	 * constructor.
	 */
	public final void doAccept(DestructibleObject Sender, TElSocket Socket, TSBBoolean allow) 
    {
        if (FOnAccept.method.method != null)
        	FOnAccept.invoke(Sender, Socket, allow);
    }
	
	public final void doCertificateValidate(DestructibleObject Sender, TElX509Certificate ACertificate, TElX509CertificateValidateResult result) 
    {
        if (FOnCertificateValidate.method.method != null)
        	FOnCertificateValidate.invoke(Sender, ACertificate, result);
    }
	
	public final void doCloseConnection(DestructibleObject Sender, TSBCloseReason Reason) 
    {
        if (FOnCloseConnection.method.method != null)
        	FOnCloseConnection.invoke(Sender, Reason);
    }
	
	public final void doConnect(DestructibleObject Sender, long socketHandle, TElSocket Socket) 
    {
        if (FOnConnect.method.method != null)
        	FOnConnect.invoke(Sender, socketHandle, Socket);
    }
	
	/**
	 * Called for each decrypted chunk from a client. It appends the chunk to that client's buffer
	 * and returns while the message is incomplete. Once the message is whole, it dispatches it,
	 * sends the reply and clears the buffer. A chunk may hold only part of a request, so the
	 * buffer must persist between calls.
	 */
	public final void doDataFromClient(DestructibleObject Sender, long clientID, byte[] InBuffer) 
	{
		byte[] InBytes = null;
	    TElKMIPTTLVEncoder Encoder;
	    int MessageSize = 0;
	    TKMIPResponseData Data;
	    // Stores the concatenation back before any length check, so a short chunk is kept and
	    // extended by the next call rather than lost.
	    InBytes = SBBufferUtils.sbConcatArrays(FClientBytesManager.getArray(clientID), InBuffer);
	    FClientBytesManager.setArray(clientID, InBytes);
	    // Nothing is parsed until more than 8 bytes are buffered; for example, a first chunk of 8
	    // bytes is only stored, and parsing starts once a later chunk brings the total to 9 or
	    // more.
	    if ((InBytes == null) || (InBytes.length <= 8))
	      return;
	    try
	    {
	      Encoder = new TElKMIPTTLVEncoder();
	      try
	      {
	        // Derives the full expected message length from the buffered bytes; if this throws,
	        // the finally block still frees the encoder and the catch below reports the error.
	        MessageSize = Encoder.getMessageSize(InBytes);
	      }
	      finally
	      {
	        // freeAndNil takes its target in a one-element array so it can clear the reference;
	        // the local encoder is not used again.
	        Object[] EncoderRef = {Encoder};
	        SBUtils.freeAndNil(EncoderRef);
	      }
	      // wait until the whole message has arrived
	      if (InBytes.length < MessageSize)
	        return;
	      // Carries the response back from the request handler; it is freed in the finally block
	      // whether or not the reply is sent.
	      Data = new TKMIPResponseData();
	      try
	      {
	    	if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
	    		SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "KMIPServer", "SBKMIPServerTransports", "TKMIPHTTPServerTransportThread", "ProcessRequest", "Calling DoRequestReceived");
	        // The content type is taken from the TTLV encoder, and the full buffered bytes are
	        // passed as the request.
	        doRequestReceived(clientID, TElKMIPTTLVEncoder.getContentType(), InBytes, Data);
	        // The handler may complete the response later, so this thread polls every millisecond;
	        // with no handler assigned the loop throws instead, and the catch reports that message
	        // to the client.
	        while (!Data.getCompleted())
	        {
	          if (FOnRequestReceived.method.method == null)
	            throw new Exception("No request handler assigned");
	          Thread.sleep(1);
	        }
	        // The client ID is narrowed to int because the SSL server addresses clients by int;
	        // the whole response stream is read and sent in one call.
	        FServer.sendData((int) clientID, SBStreams.streamReadAll(Data.getResponseStream()));
	        // Clearing the buffer after a successful reply means the next chunk from this client
	        // starts a new message.
	        FClientBytesManager.releaseArray(clientID);
	      }
	      finally
	      {
	        Object[] DataRef = {Data};
	        SBUtils.freeAndNil(DataRef);
	      }
	    }
	    catch (Exception error)
	    {
	    	if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
	    		SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlError, getInternalObjectID(), "KMIPServer", "SBKMIPServerTransports", "TKMIPHTTPServerTransportThread", "ProcessRequest", "Error message: " + error.getMessage());
	    	// The buffer is released on failure as well, so a bad message does not block later
	    	// requests from the same client.
	    	FClientBytesManager.releaseArray(clientID);
	      doError(clientID, error.getMessage());
	      // After the KMIP error event, the exception text is sent to the client as plain text
	      // over the same connection.
	      FServer.sendText((int) clientID, error.getMessage());
	    }
	}
	
	public final void doDisconnect(DestructibleObject Sender) 
    {
        if (FOnDisconnect.method.method != null)
        	FOnDisconnect.invoke(Sender);
    }
	
	public final void doException(DestructibleObject Sender, Exception e) 
    {
        if (FOnException.method.method != null)
        	FOnException.invoke(Sender, e);
    }
	
	public final void doExtensionsPrepared(DestructibleObject Sender, TSBSSLExtensionDisposition disp) 
    {
        if (FOnExtensionsPrepared.method.method != null)
        	FOnExtensionsPrepared.invoke(Sender, disp);
    }
	
	public final void doExtensionsReceived(DestructibleObject Sender, TSBSSLExtensionDisposition disp) 
    {
        if (FOnExtensionsReceived.method.method != null)
        	FOnExtensionsReceived.invoke(Sender, disp);
    }
	
	/**
	 * Returns an empty array when no key handler is assigned, and otherwise whatever the handler
	 * returns for the given distinguished name and index.
	 */
	public final byte[] doKeyNeeded(DestructibleObject Sender, byte[] DistinguishedName, TSBInteger Index) 
    {
		byte[] r = new byte[] {};
        if (FOnKeyNeeded.method.method != null)
        	r = FOnKeyNeeded.invoke(Sender, DistinguishedName, Index);
        return r;
    }
	
	public final void doListeningStarted(DestructibleObject Sender, String Host, int Port) 
    {
        // Passes this transport rather than the server as the sender, so listening handlers see
        // the KMIP transport as the source; doListeningStopped does the same.
        if (FOnListeningStarted.method.method != null)
        	FOnListeningStarted.invoke(this, Host, Port);
    }
	
	public final void doListeningStopped(DestructibleObject Sender, String Host, int Port) 
    {
        if (FOnListeningStopped.method.method != null)
        	FOnListeningStopped.invoke(this, Host, Port);
    }
	
	public final void doOpenConnection(DestructibleObject Sender) 
    {
        if (FOnOpenConnection.method.method != null)
        	FOnOpenConnection.invoke(Sender);
    }
	
	public final void doRenegotiationStart(DestructibleObject Sender, boolean Forced, TSBBoolean Cancel) 
    {
        if (FOnRenegotiationStart.method.method != null)
        	FOnRenegotiationStart.invoke(Sender, Forced, Cancel);
    }
	
	public final void doSSLError(DestructibleObject Sender, int ErrorCode, final boolean Fatal, final boolean Remote) 
    {
        if (FOnSSLError.method.method != null)
        	FOnSSLError.invoke(Sender, ErrorCode, Fatal, Remote);
    }
	
	/**
	 * Raises the KMIP error event for a connection; called only from the failure path of
	 * doDataFromClient.
	 */
	protected final void doError(long connectionHandle, String errorMessage) 
	{
	    if (FOnKMIPError.method.method != null)
	    	FOnKMIPError.invoke(connectionHandle, errorMessage);
	}
	
	/**
	 * Hands a complete request to the application handler; if none is assigned, nothing is called,
	 * and doDataFromClient's wait loop throws.
	 */
	protected final void doRequestReceived(long connectionHandle, String ContentType, byte[] RequestData, TKMIPResponseData ResponseData) 
	{
	    if (FOnRequestReceived.method.method != null)
	    	FOnRequestReceived.invoke(connectionHandle, ContentType, RequestData, ResponseData);
	}
	
	
	/**
	 * Throws ClassNotFoundException because Class.forName is used to obtain the byte array class
	 * for the reflective event bindings.
	 */
	public TElKMIPTLSServerTransport() throws ClassNotFoundException {
		super();
		// createServer is public and not final, so a subclass can supply a different server
		// instance; it runs here, during construction.
		FServer = createServer();
		
		// Each event is bound to this object by method name and parameter types, and these arrays
		// must match the do* signatures exactly, or the binding cannot find the method.
		FServer.setOnAccept(new TSBTCPServerAcceptEvent(this, "doAccept", new Class<?>[] {DestructibleObject.class,  TElSocket.class, TSBBoolean.class}));
		FServer.setOnConnect(new TSBTCPServerConnectEvent(this, "doConnect", new Class<?>[] {DestructibleObject.class, long.class, TElSocket.class}));
		FServer.setOnDisconnect(new TSBTCPServerDisconnectEvent(this, "doDisconnect", new Class<?>[] {DestructibleObject.class}));
		FServer.setOnOpenConnection(new TSBOpenConnectionEvent(this, "doOpenConnection", new Class<?>[] {DestructibleObject.class}));
		FServer.setOnCloseConnection(new TSBCloseConnectionEvent(this, "doCloseConnection", new Class<?>[] {DestructibleObject.class, TSBCloseReason.class}));
		FServer.setOnSSLError(new TSBErrorEvent(this, "doSSLError", new Class<?>[] {DestructibleObject.class, int.class, boolean.class, boolean.class}));
		FServer.setOnCertificateValidate(new TSBCertificateValidateEvent(this, "doCertificateValidate", new Class<?>[] {DestructibleObject.class, TElX509Certificate.class, TElX509CertificateValidateResult.class}));
		FServer.setOnException(new TSBTCPServerInternalExceptionEvent(this, "doException", new Class<?>[] {DestructibleObject.class, Exception.class}));
		// Class.forName("[B") yields the byte[] class, needed because the key-needed and data
		// relays take byte arrays.
		FServer.setOnKeyNeeded(new TSBServerKeyNeededEvent(this, "doKeyNeeded", new Class<?>[] {DestructibleObject.class, Class.forName("[B"), TSBInteger.class}));
		FServer.setOnExtensionsReceived(new TSBExtensionsReceivedEvent(this, "doExtensionsReceived", new Class<?>[] {DestructibleObject.class, TSBSSLExtensionDisposition.class}));
		FServer.setOnExtensionsPrepared(new TSBExtensionsPreparedEvent(this, "doExtensionsPrepared", new Class<?>[] {DestructibleObject.class, TSBSSLExtensionDisposition.class}));
		FServer.setOnListeningStarted(new TSBTCPServerListeningStartedEvent(this, "doListeningStarted", new Class<?>[] {DestructibleObject.class, String.class, int.class}));
		FServer.setOnListeningStopped(new TSBTCPServerListeningStoppedEvent(this, "doListeningStopped", new Class<?>[] {DestructibleObject.class, String.class, int.class}));
		FServer.setOnRenegotiationStart(new TSBRenegotiationStartEvent(this, "doRenegotiationStart", new Class<?>[] {DestructibleObject.class, boolean.class, TSBBoolean.class}));
		// This binding is the entry point for all request traffic; without it, client data would
		// never reach doDataFromClient.
		FServer.setOnDataFromClient(new TSBSimpleSSLServerDataEvent(this, "doDataFromClient", new Class<?>[] {DestructibleObject.class, long.class, Class.forName("[B")}));
	}



	@Override
	public void Destroy()
	{
		// freeAndNil works through a one-element array, and reading the slot back makes the field
		// hold whatever freeAndNil left there instead of the freed object.
		Object[] ServerRef = {FServer};
		obnorix.Base.SBUtils.freeAndNil(ServerRef);
		FServer = (TElSimpleSSLServer) ServerRef[0];
		Object[] ManagerRef = {FClientBytesManager};
		obnorix.Base.SBUtils.freeAndNil(ManagerRef);
		FClientBytesManager = (TKMIPByteArrayManager) ManagerRef[0];
	}
	
	/**
	 * Closes the given client through the server, with Force passed straight through; the returned
	 * flag is the local value set before the call.
	 */
	public final boolean closeClient(int ClientID, boolean Force)
	{
		boolean result = false;
		
		FServer.closeClient(ClientID, Force);
		
		return result;
	}
	
	/**
	 * Applies one of the SSL server's predefined TLS configurations in a single call instead of
	 * setting versions and cipher suites one by one.
	 */
	public final void configureTLS(TSBSSLPredefinedConfiguration Configuration)
	{
		FServer.configure(Configuration);
	}
	
	public TElSimpleSSLServer createServer() 
	{
		return new TElSimpleSSLServer();
	}
	
	public final boolean getActive()
	{
		boolean result = false;
		
		result = FServer.getActive();
		
		return result;
	}
	
	public final int getBoundPort()
	{
		int result = 0;
		
		result = FServer.getBoundPort();
		
		return result;
	}
	
	public final TElCustomCertStorage getCertStorage()
	{
		TElCustomCertStorage result = null;
		
		result = FServer.getCertStorage();
		
		return result;
	}
	
	public final TElCustomCertStorage getClientCertStorage()
	{
		TElCustomCertStorage result = null;
		
		result = FServer.getClientCertStorage();
		
		return result;
	}
	
	public final void getConnectionInfo(int ClientID, TElSimpleSSLServerConnectionInfo info, TElMemoryCertStorage CertStorage)
	{
		FServer.getConnectionInfo(ClientID, info, CertStorage);
	}
	
	/**
	 * Dual-stack support is read from the server's socket settings, not from a property of the
	 * server itself; setDualStack writes the same place.
	 */
	public final boolean getDualStack()
	{
		boolean result = false;
		
		result = FServer.getSocketSettings().getDualStack();
		
		return result;
	}
	
	/**
	 * Reports whether the given elliptic curve ID is enabled on the server; setECCurves toggles
	 * it.
	 */
	public final boolean getECCurves(int CurveID)
	{
		boolean result = false;
		
		result = FServer.getECCurves(CurveID);
		
		return result;
	}
	
	public final int getHandshakeTimeout()
	{
		int result = 0;
		
		result = FServer.getHandshakeTimeout();
		
		return result;
	}
	
	public final String getHost()
	{
		String result = null;
		
		result = FServer.getHost();
		
		return result;
	}
	
	public final int getIncomingSpeedLimit()
	{
		int result = 0;
		
		result = FServer.getIncomingSpeedLimit();
		
		return result;
	}
	
	/**
	 * Event getters return a deep copy, so changing the returned object does not change the
	 * handler this transport invokes; only the matching setter does.
	 */
	public TSBTCPServerAcceptEvent getOnAccept()
	{
		TSBTCPServerAcceptEvent result = new TSBTCPServerAcceptEvent();
		FOnAccept.fpcDeepCopy(result);
		return result;
	}
	
	public TSBCertificateValidateEvent getOnCertificateValidate()
	{
		TSBCertificateValidateEvent result = new TSBCertificateValidateEvent();
		FOnCertificateValidate.fpcDeepCopy(result);
		return result;
	}
	
	public TSBCloseConnectionEvent getOnCloseConnection()
	{
		TSBCloseConnectionEvent result = new TSBCloseConnectionEvent();
		FOnCloseConnection.fpcDeepCopy(result);
		return result;
	}
	
	public TSBTCPServerConnectEvent getOnConnect()
	{
		TSBTCPServerConnectEvent result = new TSBTCPServerConnectEvent();
		FOnConnect.fpcDeepCopy(result);
		return result;
	}
	
	public TSBTCPServerDisconnectEvent getOnDisconnect()
	{
		TSBTCPServerDisconnectEvent result = new TSBTCPServerDisconnectEvent();
		FOnDisconnect.fpcDeepCopy(result);
		return result;
	}
	
	public TSBTCPServerInternalExceptionEvent getOnException()
	{
		TSBTCPServerInternalExceptionEvent result = new TSBTCPServerInternalExceptionEvent();
		FOnException.fpcDeepCopy(result);
		return result;
	}
	
	public TSBExtensionsPreparedEvent getOnExtensionsPrepared()
	{
		TSBExtensionsPreparedEvent result = new TSBExtensionsPreparedEvent();
		FOnExtensionsPrepared.fpcDeepCopy(result);
		return result;
	}
	
	public TSBExtensionsReceivedEvent getOnExtensionsReceived()
	{
		TSBExtensionsReceivedEvent result = new TSBExtensionsReceivedEvent();
		FOnExtensionsReceived.fpcDeepCopy(result);
		return result;
	}
	
	public TSBKMIPErrorEvent getOnKMIPError()
	{
		TSBKMIPErrorEvent result = new TSBKMIPErrorEvent();
		FOnKMIPError.fpcDeepCopy(result);
		return result;
	}
	
	public TSBServerKeyNeededEvent getOnKeyNeeded()
	{
		TSBServerKeyNeededEvent result = new TSBServerKeyNeededEvent();
		FOnKeyNeeded.fpcDeepCopy(result);
		return result;
	}
	
	public TSBTCPServerListeningStartedEvent getOnListeningStarted()
	{
		TSBTCPServerListeningStartedEvent result = new TSBTCPServerListeningStartedEvent();
		FOnListeningStarted.fpcDeepCopy(result);
		return result;
	}
	
	public TSBTCPServerListeningStoppedEvent getOnListeningStopped()
	{
		TSBTCPServerListeningStoppedEvent result = new TSBTCPServerListeningStoppedEvent();
		FOnListeningStopped.fpcDeepCopy(result);
		return result;
	}
	
	public TSBOpenConnectionEvent getOnOpenConnection()
	{
		TSBOpenConnectionEvent result = new TSBOpenConnectionEvent();
		FOnOpenConnection.fpcDeepCopy(result);
		return result;
	}
	
	public TSBRenegotiationStartEvent getOnRenegotiationStart()
	{
		TSBRenegotiationStartEvent result = new TSBRenegotiationStartEvent();
		FOnRenegotiationStart.fpcDeepCopy(result);
		return result;
	}
	
	public TSBRequestReceived getOnRequestReceived()
	{
		TSBRequestReceived result = new TSBRequestReceived();
		FOnRequestReceived.fpcDeepCopy(result);
		return result;
	}
	
	public TSBErrorEvent getOnSSLError()
	{
		TSBErrorEvent result = new TSBErrorEvent();
		FOnSSLError.fpcDeepCopy(result);
		return result;
	}
	
	public final int getOutgoingSpeedLimit()
	{
		int result = 0;
		
		result = FServer.getOutgoingSpeedLimit();
		
		return result;
	}
	
	public final TElRemoteSigningParams getRemoteSigningParams()
	{
		TElRemoteSigningParams result = null;
		
		result = FServer.getRemoteSigningParams();
		
		return result;
	}
	
	public final TSBRenegotiationAttackPreventionMode getRenegotiationAttackPreventionMode()
	{
		// The initial value is overwritten by the server's current mode, so it is never returned.
		TSBRenegotiationAttackPreventionMode result = TSBRenegotiationAttackPreventionMode.rapmCompatible;
		
		result = FServer.getRenegotiationAttackPreventionMode();
		
		return result;
	}
	
	public final TSBAuthenticationLevel getSSLAuthenticationLevel()
	{
		// As above, the starting level is replaced by the server's authentication level before
		// returning.
		TSBAuthenticationLevel result = TSBAuthenticationLevel.alRequestCert;
		
		result = FServer.getAuthenticationLevel();
		
		return result;
	}
	
	/**
	 * Cipher suite and compression accessors take a numeric ID and report or set whether that item
	 * is enabled on the server.
	 */
	public final boolean getSSLCipherSuite(short CipherSuite)
	{
		boolean result = false;
		
		result = FServer.getCipherSuite(CipherSuite);
		
		return result;
	}
	
	/**
	 * Returns the server's priority position for the given cipher suite; setSSLCipherSuitePriority
	 * moves it.
	 */
	public final int getSSLCipherSuitePriority(short CipherSuite)
	{
		int result = 0;
		
		result = FServer.getCipherSuitePriority(CipherSuite);
		
		return result;
	}
	
	public final boolean getSSLClientAuthentication()
	{
		boolean result = false;
		
		result = FServer.getClientAuthentication();
		
		return result;
	}
	
	public final boolean getSSLCompressionAlgorithm(short Algorithm)
	{
		boolean result = false;
		
		result = FServer.getCompressionAlgorithm(Algorithm);
		
		return result;
	}
	
	public final TElServerSSLExtensions getSSLExtensions()
	{
		TElServerSSLExtensions result = null;
		
		result = FServer.getExtensions();
		
		return result;
	}
	
	public final boolean getSSLForceCertificateChain()
	{
		boolean result = false;
		
		result = FServer.getForceCertificateChain();
		
		return result;
	}
	
	public final short getSSLOptions()
	{
		short result = 0;
		
		result = FServer.getOptions();
		
		return result;
	}
	
	/**
	 * Reads the same server session pool as getSessionPool below.
	 */
	public final TElSessionPool getSSLSessionPool()
	{
		TElSessionPool result = null;
		
		result = FServer.getSessionPool();
		
		return result;
	}
	
	public final short getSSLVersions()
	{
		short result = 0;
		
		result = FServer.getVersions();
		
		return result;
	}
	
	public final TElSessionPool getSessionPool()
	{
		TElSessionPool result = null;
		
		result = FServer.getSessionPool();
		
		return result;
	}
	
	public final int getSessionTimeout()
	{
		int result = 0;
		
		result = FServer.getSessionTimeout();
		
		return result;
	}
	
	/**
	 * The transport's timeout maps to the server's socket timeout, separate from the handshake and
	 * session timeouts.
	 */
	public final int getTimeout()
	{
		int result = 0;
		
		result = FServer.getSocketTimeout();
		
		return result;
	}
	
	public final boolean getUseIPv6()
	{
		boolean result = false;
		
		result = FServer.getUseIPv6();
		
		return result;
	}
	
	public final boolean getUseTLS()
	{
		boolean result = false;
		
		result = FServer.getUseTLS();
		
		return result;
	}
	
	/**
	 * Fills the supplied list with the server's current clients; the caller owns the list.
	 */
	public final void listClients(TElStringList ClientList)
	{
		FServer.listClients(ClientList);
	}
	
	public final void setCertStorage(TElCustomCertStorage CertStorage)
	{
		FServer.setCertStorage(CertStorage);
	}
	
	public final void setClientCertStorage(TElCustomCertStorage CertStorage)
	{
		FServer.setClientCertStorage(CertStorage);
	}
	
	/**
	 * Writes through the socket settings object returned by the server, matching getDualStack.
	 */
	public final void setDualStack(boolean Value)
	{
		FServer.getSocketSettings().setDualStack(Value);
	}
	
	public final void setECCurves(int CurveID, boolean Value)
	{
		FServer.setECCurves(CurveID, Value);
	}
	
	public final void setHandshakeTimeout(int Value)
	{
		FServer.setHandshakeTimeout(Value);
	}
	
	public final void setHost(String Value)
	{
		FServer.setHost(Value);
	}
	
	public final void setIncomingSpeedLimit(int Value)
	{
		FServer.setIncomingSpeedLimit(Value);
	}
	
	/**
	 * Event setters deep-copy the argument into the existing field, so the caller's object can be
	 * reused or discarded afterwards without affecting this transport.
	 */
	public void setOnAccept(TSBTCPServerAcceptEvent value)
	{
		value.fpcDeepCopy(FOnAccept);
	}
	
	public void setOnCertificateValidate(TSBCertificateValidateEvent value)
	{
		value.fpcDeepCopy(FOnCertificateValidate);
	}
	
	public void setOnCloseConnection(TSBCloseConnectionEvent value)
	{
		value.fpcDeepCopy(FOnCloseConnection);
	}
	
	public void setOnConnect(TSBTCPServerConnectEvent value)
	{
		value.fpcDeepCopy(FOnConnect);
	}
	
	public void setOnDisconnect(TSBTCPServerDisconnectEvent value)
	{
		value.fpcDeepCopy(FOnDisconnect);
	}
	
	public void setOnException(TSBTCPServerInternalExceptionEvent value)
	{
		value.fpcDeepCopy(FOnException);
	}
	
	public void setOnExtensionsPrepared(TSBExtensionsPreparedEvent value)
	{
		value.fpcDeepCopy(FOnExtensionsPrepared);
	}
	
	public void setOnExtensionsReceived(TSBExtensionsReceivedEvent value)
	{
		value.fpcDeepCopy(FOnExtensionsReceived);
	}
	
	public void setOnKMIPError(TSBKMIPErrorEvent value)
	{
		value.fpcDeepCopy(FOnKMIPError);
	}
	
	public void setOnKeyNeeded(TSBServerKeyNeededEvent value)
	{
		value.fpcDeepCopy(FOnKeyNeeded);
	}
	
	public void setOnListeningStarted(TSBTCPServerListeningStartedEvent value)
	{
		value.fpcDeepCopy(FOnListeningStarted);
	}
	
	public void setOnListeningStopped(TSBTCPServerListeningStoppedEvent value)
	{
		value.fpcDeepCopy(FOnListeningStopped);
	}
	
	public void setOnOpenConnection(TSBOpenConnectionEvent value)
	{
		value.fpcDeepCopy(FOnOpenConnection);
	}
	
	public void setOnRenegotiationStart(TSBRenegotiationStartEvent value)
	{
		value.fpcDeepCopy(FOnRenegotiationStart);
	}
	
	/**
	 * Replacing this handler changes which code builds responses for every later request,
	 * including requests whose bytes are still being buffered.
	 */
	public void setOnRequestReceived(TSBRequestReceived value)
	{
		value.fpcDeepCopy(FOnRequestReceived);
	}
	
	public void setOnSSLError(TSBErrorEvent value)
	{
		value.fpcDeepCopy(FOnSSLError);
	}
	
	public final void setOutgoingSpeedLimit(int Value)
	{
		FServer.setOutgoingSpeedLimit(Value);
	}
	
	public final void setRenegotiationAttackPreventionMode(TSBRenegotiationAttackPreventionMode Value)
	{
		FServer.setRenegotiationAttackPreventionMode(Value);
	}
	
	public final void setSSLAuthenticationLevel(TSBAuthenticationLevel Value)
	{
		FServer.setAuthenticationLevel(Value);
	}
	
	public final void setSSLCipherSuite(short CipherSuite, boolean Value)
	{
		FServer.setCipherSuite(CipherSuite, Value);
	}
	
	public final void setSSLCipherSuitePriority(short CipherSuite, int Position)
	{
		FServer.setCipherSuitePriority(CipherSuite, Position);
	}
	
	public final void setSSLClientAuthentication(boolean Value)
	{
		FServer.setClientAuthentication(Value);
	}
	
	public final void setSSLCompressionAlgorithm(short Algorithm, boolean Value)
	{
		FServer.setCompressionAlgorithm(Algorithm, Value);
	}
	
	public final void setSSLForceCertificateChain(boolean Value)
	{
		FServer.setForceCertificateChain(Value);
	}
	
	public final void setSSLOptions(short Value)
	{
		FServer.setOptions(Value);
	}
	
	/**
	 * Sets the same server session pool as setSessionPool below.
	 */
	public final void setSSLSessionPool(TElSessionPool Value)
	{
		FServer.setSessionPool(Value);
	}
	
	public final void setSSLVersions(short Value)
	{
		FServer.setVersions(Value);
	}
	
	public final void setSessionPool(TElSessionPool Value)
	{
		FServer.setSessionPool(Value);
	}
	
	public final void setSessionTimeout(int Value)
	{
		FServer.setSessionTimeout(Value);
	}
	
	/**
	 * Sets the server's socket timeout, the value getTimeout reads.
	 */
	public final void setTimeout(int Value)
	{
		FServer.setSocketTimeout(Value);
	}
	
	public final void setUseIPv6(boolean Value)
	{
		FServer.setUseIPv6(Value);
	}
	
	public final void setUseTLS(boolean Value)
	{
		FServer.setUseTLS(Value);
	}
	
	/**
	 * The port must be set before activation, because setting the server active is what starts
	 * listening.
	 */
	public final void start(int Port)
	{
		FServer.setPort(Port);
		FServer.setActive(true);
	}
	
	public final void stop()
	{
		// Deactivates the server first, then drops every client's partial request bytes, so a
		// later start begins with empty buffers; the release is skipped when the manager is null.
		FServer.setActive(false);
		if (FClientBytesManager != null)
		      FClientBytesManager.releaseAll();
	}
	
	
	static {
		
		// Runs the type-constant initialiser once, when the class loads.
		fpc_init_typed_consts_helper();
	}
	
	public static void fpc_init_typed_consts_helper()
	{
	}
}
