/*
 * Runs one accepted client connection of a simple SSL server. The transport is a TElSSLServer that
 * the constructors create, so FTransport and FServer refer to the same object. setup copies the
 * owning TElSimpleSSLServer's settings into that server and binds its events, by method name and
 * parameter types, to this thread's do* methods. Each of those forwards to the owner's matching
 * event only when a handler is assigned, and passes this thread rather than the SSL server as
 * sender. FClientChain gathers the client certificates seen during validation, sending needs an
 * active transport, and close or cleanup free the transport.
 */
package obnorix.SSLServer;

import app.crypto.support.ArrayHelper;
import app.crypto.support.ClassTypeDescriptor;
import app.crypto.support.EventSender;
import app.crypto.support.MethodPointer;

import obnorix.Base.EConvertError;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElMemoryCertStorage;
import obnorix.Base.TElPublicKeyCrypto;
import obnorix.Base.TElPublicKeyMaterial;
import obnorix.Base.TElTCPServerClientThread;
import obnorix.Base.TElTransportControlBase;
import obnorix.Base.TElX509Certificate;
import obnorix.Base.TElX509CertificateValidateResult;
import obnorix.Base.TNotifyEvent;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBCertificateValidateEvent;
import obnorix.Base.TSBCertificateValidity;
import obnorix.Base.TSBCloseConnectionEvent;
import obnorix.Base.TSBCloseReason;
import obnorix.Base.TSBDataEvent;
import obnorix.Base.TSBErrorEvent;
import obnorix.Base.TSBInteger;
import obnorix.Base.TSBOpenConnectionEvent;
import obnorix.Base.TSBReceiveEvent;
import obnorix.Base.TSBSendEvent;
import obnorix.SSLCommon.TElClientCertURLsSSLExtension;
import obnorix.SSLCommon.TElSSLClass;
import obnorix.SSLCommon.TSBExtensionsPreparedEvent;
import obnorix.SSLCommon.TSBExtensionsReceivedEvent;
import obnorix.SSLCommon.TSBRenegotiationStartEvent;
import obnorix.SSLCommon.TSBSSLExtensionDisposition;
import obnorix.SSLCommon.TSBSSLRemoteDecryptEvent;
import obnorix.SSLCommon.TSBSSLRemoteSignEvent;

/**
 * Ties one client socket thread to its own SSL server instance; the owner is reached through
 * getOwner, which casts FOwner, so the thread must belong to a TElSimpleSSLServer.
 */
public class TElSimpleSSLServerThread extends TElTCPServerClientThread
{
    
	/**
	 * Typed method pointer whose invoke calls the bound routine with createSuspended and casts the
	 * result to TElSimpleSSLServerThread.
	 */
	public static final class CreateMethod extends MethodPointer
	{
		public CreateMethod() {}
		
		public CreateMethod(Object name, String routineName, Class[] params) {super(name, routineName, params); }
		
		public CreateMethod(ClassTypeDescriptor desc) { super(desc); }
		
		
		public TElSimpleSSLServerThread invoke(boolean createSuspended) { return (TElSimpleSSLServerThread)invokeObjectFunc(new Object[] {createSuspended});}
	}
	
    
    /**
     * Looks up create__fpcvirtualclassmethod__ on the class passed as classTypeAPI and calls it,
     * so the instance built is whatever that class's static routine returns; for this class it is
     * a new thread with the given createSuspended flag.
     */
    public static TElSimpleSSLServerThread create(Class classTypeAPI, boolean createSuspended)
    {

        CreateMethod method = new CreateMethod();
        // The temporary pointer is deep-copied into the empty one before use; its Class array
        // (Class, boolean) must match the target routine's parameter list for the lookup by name.
        new CreateMethod(classTypeAPI, "create__fpcvirtualclassmethod__", new Class[] {Class.class, boolean.class}).fpcDeepCopy(method);
        return method.invoke(createSuspended);
    }
    public static TElSimpleSSLServerThread create__fpcvirtualclassmethod__(Class classType, boolean createSuspended)
    {
        // classType is not used here; the class the lookup in create targets decides which version
        // of this routine runs.
        return new TElSimpleSSLServerThread(createSuspended);
    }
    static
    {
        fpc_init_typed_consts_helper();
    }
	
	/**
	 * Has no constants to initialise; the static block above calls it once, when the class is
	 * loaded.
	 */
	public static void fpc_init_typed_consts_helper()
	{
		
	}
    @Override
    public void Destroy()
    {
        super.Destroy();
    }	
    /*
     * Returns true if the connection is opened.
     */
    @Override
    public boolean active()
    {
        // A freed transport leaves FTransport null, which counts as inactive, so this is false
        // after close or cleanup.
        return (FTransport != null) && FTransport.getActive();
        
    }

    /**
     * 
     * Clean up and uninitalize the object
     */
    @Override
    public  void cleanup() 
    {
        // An open connection is closed first. The freeAndNil steps that follow pass each field
        // through a one-element array and write back whatever freeAndNil leaves in the slot, for
        // the transport and then the client chain, before the base class cleans up.
        if (active())
            close(false);
        
        {Object[] temp = {FTransport}; SBUtils.freeAndNil(temp); FTransport = (TElTransportControlBase)temp[0];}
        {Object[] temp = {FClientChain}; SBUtils.freeAndNil(temp); FClientChain = (TElMemoryCertStorage)temp[0];}
        
        super.cleanup();
    }

    /*
     *  Closes the connection
     */
	@Override
	public void close(boolean rapid)
	{
            // The finally block frees the transport even when closing it throws, so afterwards
            // active() reports false and sendData refuses to send.
            try 
            {
                FTransport.close(rapid);
            } 
            finally 
            {
                    {Object[] temp = {FTransport}; SBUtils.freeAndNil(temp); FTransport = (TElTransportControlBase)temp[0];}
            }
	}

	
	/**
	 * Certificates the client presents. doCertificateValidate appends them whether or not they
	 * pass, renegotiation clears them, getConnectionInfo exports them and cleanup frees them.
	 */
	protected TElMemoryCertStorage FClientChain;
		
	 /**
	  * Generic view of the transport, used for open, close, dataAvailable and active; after
	  * construction it is the same object as FServer.
	  */
	 protected TElTransportControlBase FTransport;


    /*
     *  Creates the SSL server that serves as the transport
     */
    public TElTransportControlBase createTransport()
    {
    	// Sets FServer as a side effect, and that field is the server that setup, sendData and
    	// sendKeepAlive use; both constructors call this method.
    	FServer = new TElSSLServer();
    	return FServer;
    }


    TElSSLServer FServer;
	
	/**
	 * Both constructors create the transport and an empty client chain after the base constructor,
	 * so neither field is null until it is freed.
	 */
	public TElSimpleSSLServerThread()
	{
		super();
		FTransport = createTransport();
		FClientChain = new TElMemoryCertStorage();
	}

	public TElSimpleSSLServerThread(boolean createSuspended)
	{
		super(createSuspended);
		FTransport = createTransport();
		FClientChain = new TElMemoryCertStorage();
	}

    /*
     *
     * Passes the data-available notification to the transport
     */
    @Override
    public void dataAvailable()
    {
        // Forwards the base thread's notification straight to the transport; FTransport is
        // dereferenced without a check, so the transport must not have been freed yet.
        FTransport.dataAvailable();
    }


    /**
     * Hands the client's certificate URL extension and the storage to the owner's handler, with
     * this thread in place of the sender argument; nothing happens when no handler is assigned.
     */
    public final void  doCertificateURLs(EventSender sender, TElClientCertURLsSSLExtension URLs, TElMemoryCertStorage Storage)
    {
        if (getOwner().getOnCertificateURLs().method.method != null)
            getOwner().getOnCertificateURLs().invoke(this, URLs, Storage);
        
    }

    /**
     * The result is preset to invalid with reason 0 before the handler runs, so without a handler
     * every client certificate is reported invalid; the certificate is added to FClientChain
     * first, whatever the verdict.
     */
    public final void  doCertificateValidate(EventSender sender, TElX509Certificate Certificate, TElX509CertificateValidateResult Validate)
    {
        Validate.Validity = TSBCertificateValidity.cvInvalid;
        Validate.Reason = 0;
        FClientChain.add(Certificate, false);
        
        if (getOwner().getOnCertificateValidate().method.method != null)
            getOwner().getOnCertificateValidate().invoke(this, Certificate, Validate);
            
    }

    public final void  doCiphersNegotiated(EventSender Sender)
    {
        
        if (getOwner().getOnCiphersNegotiated().method.method != null)
            getOwner().getOnCiphersNegotiated().invoke(this);
        
    }

    /**
     * Both owner events can fire for the same data: OnData first with just the bytes, then
     * OnDataFromClient, which also receives this thread's id.
     */
    public void  doData(EventSender sender, byte[] Data)
    {
        if (getOwner().getOnData().method.method != null)
            getOwner().getOnData().invoke(this,Data);
        
        if (getOwner().getOnDataFromClient().method.method != null)
            getOwner().getOnDataFromClient().invoke(this, getThreadId(), Data);
        
    }

    public final void  doExtensionsPrepared(EventSender sender, TSBSSLExtensionDisposition HelloType)
    {
        
        if (getOwner().getOnExtensionsPrepared().method.method != null)
            getOwner().getOnExtensionsPrepared().invoke(this, HelloType);
        
    }

    public final void  doExtensionsReceived(EventSender sender, TSBSSLExtensionDisposition IsClient)
    {
        
        if (getOwner().getOnExtensionsReceived().method.method != null)
            getOwner().getOnExtensionsReceived().invoke(this, IsClient);
        
    }

    /**
     * Returns false when no handler is assigned; otherwise it returns the handler's answer, and
     * the byte arrays are handed over unchanged.
     */
    public final boolean  doGetSrpDb(EventSender sender, String Identity, byte[] Salt, byte[] Verifier, byte[] Generator, byte[] Prime)
    {
        boolean Result = false;
        
        if (getOwner().getOnGetSrpDb().method.method != null)
            Result = getOwner().getOnGetSrpDb().invoke(this, Identity, Salt, Verifier, Generator, Prime);
        
        return Result;
    }

    /**
     * Falls back to SBUtils.emptyArray() when the owner has no key handler; otherwise the
     * handler's array is returned as is.
     */
    public final byte[]  doKeyNeeded(EventSender sender, byte[] ClientInfo, TSBInteger Index)
    {
        byte[] Result = SBUtils.emptyArray();
        
        if (getOwner().getOnKeyNeeded().method.method != null)
            Result = getOwner().getOnKeyNeeded().invoke(this, ClientInfo, Index);
        
        return Result;
    }

    /**
     * Without an owner handler the result is an empty array; with one, this thread's id is put
     * before the key, crypto object and data.
     */
    public final byte[]  doRemoteDecrypt(EventSender sender, TElPublicKeyMaterial key, TElPublicKeyCrypto Crypto, byte[] Data)
    {
        byte[] Result = new byte[] {};

        if (getOwner().getOnRemoteDecrypt().method.method != null)
	        Result = getOwner().getOnRemoteDecrypt().invoke(this, getThreadId(), key, Crypto, Data);

        return Result;
    }

    /**
     * Same pattern as doRemoteDecrypt: an empty array with no handler, otherwise the owner's
     * OnRemoteSign result for this thread id.
     */
    public final byte[]  doRemoteSign(EventSender sender, TElPublicKeyMaterial key, TElPublicKeyCrypto Crypto, byte[] Data)
    {
        byte[] Result = new byte[] {};

        if (getOwner().getOnRemoteSign().method.method != null)
	        Result = getOwner().getOnRemoteSign().invoke(this, getThreadId(), key, Crypto, Data);

        return Result;
    }

    /**
     * The chain is emptied before the owner is asked, so after a renegotiation it holds only
     * certificates validated in the new handshake; Allow is passed on to the handler unchanged.
     */
    public final void  doRenegotiationStart(EventSender sender, boolean Client, TSBBoolean Allow)
    {
        FClientChain.clear();
        
        if (getOwner().getOnRenegotiationStart().method.method != null)
            getOwner().getOnRenegotiationStart().invoke(this, Client, Allow);
        
    }

    /**
     * Passes the error code and the fatal and remote flags to the owner unchanged; nothing is
     * closed here.
     */
    public final void  doSSLError(EventSender sender, int ErrorCode, boolean Fatal, boolean Remote)
    {
        
        if (getOwner().getOnSSLError().method.method != null)
            getOwner().getOnSSLError().invoke(this, ErrorCode, Fatal, Remote);
        
    }

    /**
     * Returns the live storage, not a copy, and that storage is emptied on renegotiation and freed
     * in cleanup.
     */
    public TElMemoryCertStorage getClientChain()
    {
    	return FClientChain;
    }


    /**
     * Fills info with the address and port. It copies the SSL connection details only when the SSL
     * server exists, and exports the client chain only into a storage the caller supplies; passing
     * null skips the export.
     */
    public final void  getConnectionInfo(TElSimpleSSLServerConnectionInfo info, TElMemoryCertStorage ClientChain)
    {
        info.setAddress(getAddress());
		info.setPort(getPort());
		
		TElSSLClass cli = getSSLServer();
		if (cli != null)
			info.getConnectionInfo().assign(cli.getConnectionInfo());
		if (ClientChain != null)
			getClientChain().exportTo(ClientChain);
    }

    /**
     * The cast throws ClassCastException if FOwner is not a TElSimpleSSLServer, and every event
     * forwarder here relies on it.
     */
    public final TElSimpleSSLServer getOwner()
	{
		return (TElSimpleSSLServer)(FOwner);
	}

    /**
     * Returns the same field as getServer.
     */
    public TElSSLServer getSSLServer()
    {
    	return FServer;
    }

	public TElSSLServer getServer()
	{
		return FServer;
	}

	
	
	
	/*
	*	Tells the transport layer to attempt opening a connection
	*/
	@Override
	public void open()
	{
		FTransport.open();
		
	}
	
	/**
	 * A null array is sent as zero bytes from offset 0 instead of being read for its length.
	 */
	public final void  sendData(byte[] data)
    {
        sendData(data, 0, (data != null) ? data.length : 0);
    }

    public final void  sendData(byte[] data, int offset, int count)
    {
        // Refuses to send once the transport is freed or inactive, throwing
        // EElSimpleSSLServerError instead of calling the SSL server.
        if (!active())
            throw new EElSimpleSSLServerError("Can not send or receive data on closed connection");
        
        FServer.sendData(data, offset, count);
    }

    public final boolean  sendKeepAlive()
    {
        // Makes the same active check as sendData; the result is whatever the SSL server reports
        // for the keep-alive.
        if (!active())
            throw new EElSimpleSSLServerError("Can not send or receive data on closed connection");
        
        return FServer.sendKeepAlive();
    }

    public final void  sendText(String data)
    {
        // Text goes out as UTF-8, so "é", for example, becomes two bytes. The temporary buffer is
        // then handed to releaseArray through a one-element array.
        byte[] buf = SBStrUtils.strToUTF8(data);
        sendData(buf);
        byte[][] __buf_ref = new byte[1][]; ArrayHelper.clear(__buf_ref, 0); __buf_ref[0] = buf; SBUtils.releaseArray(__buf_ref);
    }

	@Override
	public  void setup() throws ClassNotFoundException, EConvertError {
		// Copies the owner's settings into this connection's SSL server first and binds the
		// server's events afterwards.
		FServer.setEnabled(getOwner().getUseTLS());
		
		FServer.setCertStorage(getOwner().getCertStorage());
        FServer.configure(getOwner().FConfiguration);
        FServer.setVersions(getOwner().getVersions());
        FServer.setOptions(getOwner().getOptions());
        FServer.setRenegotiationAttackPreventionMode(getOwner().getRenegotiationAttackPreventionMode());
        FServer.setClientAuthentication(getOwner().getClientAuthentication());
        FServer.setAuthenticationLevel(getOwner().getAuthenticationLevel());
        FServer.setForceCertificateChain(getOwner().getForceCertificateChain());
        FServer.setIgnoreServerNameExtension(getOwner().getIgnoreServerNameExtension());
        FServer.setAllowPSKOnly(getOwner().getAllowPSKOnly());
        FServer.setForceFullAuthWithPSK(getOwner().getForceFullAuthWithPSK());
        FServer.setSessionTicketLifetime(getOwner().getSessionTicketLifetime());
        FServer.setKeyStorage(getOwner().getKeyStorage());
        FServer.setSessionPool(getOwner().getSessionPool());
        FServer.setClientCertStorage(getOwner().getClientCertStorage());
        FServer.setOnlyWithExtendedMasterSecret(getOwner().getOnlyWithExtendedMasterSecret());
        FServer.getExtensions().assign(getOwner().getExtensions());

        // Copies 242 cipher suite switches one by one, indexes 0 through 241 inclusive.
        for (int i = 0; i <= 241; i++)
        	FServer.setCipherSuite((short)i, getOwner().getCipherSuite((short)i));

        // Curve switches 1 through 30 and point-format switches 0 through 2 are copied the same
        // way.
        for (int i = 1; i <= 30; i++)
        	FServer.setECCurves(i, getOwner().getECCurves(i));
        for (int i = 0; i <= 2; i++)
        	FServer.setECPoints(i, getOwner().getECPoints(i));

        FServer.setECCurveType(getOwner().getECCurveType());
		// Curves 29 and 30 are switched off after the copy, overriding whatever the owner set for
		// them.
		FServer.setECCurves(29, false);
		FServer.setECCurves(30, false);

        FServer.setSRPCredentialStore(getOwner().getSRPCredentialStore());
        // From here each server event is routed to a method of this thread; the name string and
        // Class array in each constructor must match that method's name and parameter types.
        FServer.setOnGetSrpDb(
    		new TSBServerSrpDbNeededEvent(this, "doGetSrpDb", new Class[] {EventSender.class, String.class, byte[].class, byte[].class, byte[].class, byte[].class}));
        FServer.setOnSend(
    		new TSBSendEvent(this, "doSrvSend", new Class[] {EventSender.class, byte[].class}));
		FServer.setOnReceive(
	    	new TSBReceiveEvent(this, "doSrvReceive", new Class[] {EventSender.class, byte[].class, Integer.TYPE, TSBInteger.class}));
		FServer.setOnOpenConnection(
    		new TSBOpenConnectionEvent(this, "doSrvOpen", new Class[] {EventSender.class}));
		FServer.setOnCloseConnection(
    		new TSBCloseConnectionEvent(this, "doSrvClose", new Class[] {EventSender.class, TSBCloseReason.class}));
		FServer.setOnData(
    		new TSBDataEvent(this, "doData", new Class[] {EventSender.class, byte[].class}));
		FServer.setOnError(
    		new TSBErrorEvent(this, "doSSLError", new Class[] {EventSender.class, Integer.TYPE, Boolean.TYPE, Boolean.TYPE}));
		FServer.setOnCertificateValidate(
    		new TSBCertificateValidateEvent(this, "doCertificateValidate", new Class[] {EventSender.class, TElX509Certificate.class, TElX509CertificateValidateResult.class}));
		FServer.setOnCiphersNegotiated(
    		new TNotifyEvent(this, "doCiphersNegotiated", new Class[] {EventSender.class}));
		FServer.setOnExtensionsReceived(
    		new TSBExtensionsReceivedEvent(this, "doExtensionsReceived", new Class[] {EventSender.class, TSBSSLExtensionDisposition.class}));
		FServer.setOnExtensionsPrepared(
    		new TSBExtensionsPreparedEvent(this, "doExtensionsPrepared", new Class[] {EventSender.class, TSBSSLExtensionDisposition.class}));

		FServer.setOnKeyNeeded(
    		new TSBServerKeyNeededEvent(this, "doKeyNeeded", new Class[] {EventSender.class, byte[].class, TSBInteger.class}));

            FServer.setOnRenegotiationStart(
	    		new TSBRenegotiationStartEvent(this, "doRenegotiationStart", new Class[] {EventSender.class, Boolean.TYPE, TSBBoolean.class}));
		FServer.setOnCertificateURLs(
    		new TSBCertificateURLsEvent(this, "doCertificateURLs", new Class[] {EventSender.class, TElClientCertURLsSSLExtension.class, TElMemoryCertStorage.class}));

	    // Remote signing is wired only when the owner has a certificate index of zero or more and
	    // an OnRemoteSign handler. The decrypt callback is set under the same test, so the owner's
	    // OnRemoteDecrypt handler is used only when OnRemoteSign is also assigned.
	    if (getOwner().getRemoteSigningParams().getCertificateIndex() >= 0 && getOwner().FOnRemoteSign.method.method != null)
	    {
	    	FServer.getRemoteSigningParams().assign(getOwner().getRemoteSigningParams());
			FServer.setOnRemoteSign(
				new TSBSSLRemoteSignEvent(this, "doRemoteSign", new Class[] {EventSender.class, TElPublicKeyMaterial.class, TElPublicKeyCrypto.class, byte[].class}));
			FServer.setOnRemoteDecrypt(
				new TSBSSLRemoteDecryptEvent(this, "doRemoteDecrypt", new Class[] {EventSender.class, TElPublicKeyMaterial.class, TElPublicKeyCrypto.class, byte[].class}));
		}
	    
	}

	
}
