/*
 * Runs one connection of a SAML service provider server and relays that connection's events to the
 * owning TElSimpleSAMLSPServer. createTransport builds the TElSAMLServiceProvider kept in FServer.
 * setup then copies the owner's settings into it and binds each of its events to a handler method
 * on this thread, by method name and parameter types. Each doSrv handler shown here forwards to
 * the owner's matching event, but only when the owner has a handler assigned, and passes this
 * thread as the sender. createTransport has to run before setup, getServiceProvider and
 * getSSLServer, because FServer stays null until it does.
 */
package obnorix.SAML.SP;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.Base.TElPublicKeyCrypto;
import obnorix.Base.TElPublicKeyMaterial;
import obnorix.Base.TElTransportControlBase;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBCloseConnectionEvent;
import obnorix.Base.TSBErrorEvent;
import obnorix.Base.TSBInteger;
import obnorix.Base.TSBObject;
import obnorix.Base.TSBOpenConnectionEvent;
import obnorix.Base.TSBPublicKeyVerificationResult;
import obnorix.Base.TSBReceiveEvent;
import obnorix.Base.TSBString;
import obnorix.HTTP.TSBHTTPMethod;
import obnorix.SAML.TElSAMLAssertionElement;
import obnorix.SAML.TElSAMLAuthnRequestElement;
import obnorix.SAML.TElSAMLBinding;
import obnorix.SAML.TElSAMLElement;
import obnorix.SAML.TElSAMLEndpoint;
import obnorix.SAML.TElSAMLEntityDescriptorElement;
import obnorix.SAML.TElSAMLLogoutRequestElement;
import obnorix.SAML.TElSAMLLogoutResponseElement;
import obnorix.SAML.TElSAMLMetadata;
import obnorix.SAML.TElSAMLNameIDPolicyElement;
import obnorix.SAML.TElSAMLRedirectBinding;
import obnorix.SAML.TElSAMLRequestAbstractType;
import obnorix.SAML.TElSAMLSession;
import obnorix.SAML.TElSAMLSignatureHandler;
import obnorix.SAML.TElSAMLStatusElement;
import obnorix.SAML.TElSAMLStatusResponseType;
import obnorix.SAML.TElSimpleSAMLServerSessionThread;
import obnorix.SAML.TSBSAMLBeforeBindingUseEvent;
import obnorix.SAML.TSBSAMLBeforeHTTPSClientUseEvent;
import obnorix.SAML.TSBSAMLBeforeHTTPSServerUseEvent;
import obnorix.SAML.TSBSAMLBindingXMLPreparedEvent;
import obnorix.SAML.TSBSAMLBindingXMLReceivedEvent;
import obnorix.SAML.TSBSAMLChooseMetadataDescriptorEvent;
import obnorix.SAML.TSBSAMLErrorEvent;
import obnorix.SAML.TSBSAMLLogoutEvent;
import obnorix.SAML.TSBSAMLMessagePreparedEvent;
import obnorix.SAML.TSBSAMLMessageReceivedEvent;
import obnorix.SAML.TSBSAMLMetadataPreparedEvent;
import obnorix.SAML.TSBSAMLRedirectSignatureFoundEvent;
import obnorix.SAML.TSBSAMLRedirectSignatureValidatedEvent;
import obnorix.SAML.TSBSAMLRequestPreparedEvent;
import obnorix.SAML.TSBSAMLRequestReceivedEvent;
import obnorix.SAML.TSBSAMLResourceCloseEvent;
import obnorix.SAML.TSBSAMLResourceOpenEvent;
import obnorix.SAML.TSBSAMLResourceReadEvent;
import obnorix.SAML.TSBSAMLResourceRequestedEvent;
import obnorix.SAML.TSBSAMLResourceWriteEvent;
import obnorix.SAML.TSBSAMLResponderErrorEvent;
import obnorix.SAML.TSBSAMLResponsePreparedEvent;
import obnorix.SAML.TSBSAMLResponseReceivedEvent;
import obnorix.SAML.TSBSAMLResponseStatusCodeEvent;
import obnorix.SAML.TSBSAMLRetrieveSessionStateEvent;
import obnorix.SAML.TSBSAMLSaveSessionStateEvent;
import obnorix.SAML.TSBSAMLSessionEvent;
import obnorix.SAML.TSBSAMLSessionInfoNeededEvent;
import obnorix.SAML.TSBSAMLSignatureHandlerPreparedEvent;
import obnorix.SSL.Server.TElSSLServer;

public class TElSimpleSAMLSPServerSessionThread extends TElSimpleSAMLServerSessionThread
{

	
    /**
     * Service provider for this connection. It is created and assigned only in createTransport.
     * getSSLServer checks it for null, but setup dereferences it without a check.
     */
    TElSAMLServiceProvider FServer;
    
    /**
     * Set on each resource request from the flags value after the owner's handler has run, and
     * read through getCustomResponse. It is false until the first request, either set explicitly
     * or left at the Java default.
     */
    boolean FCustomResponse;
    
    /**
     * The incoming sender is dropped and this thread is passed instead, so owner handlers can
     * reach the connection that raised the event. A null method.method means the owner assigned no
     * handler, and the event is then ignored.
     */
    public final void doSrvAssertionReceived(DestructibleObject sender, boolean isEncrypted, boolean isSigned, 
    		TElSAMLAssertionElement assertion, String subjectIP, TSBInteger stage)
    {
        if (((TElSimpleSAMLSPServer)getOwner()).getOnAssertionReceived().method.method != null)
            ((TElSimpleSAMLSPServer)getOwner()).getOnAssertionReceived().
            invoke(this, isEncrypted, isSigned, assertion, subjectIP, stage);
    }
    
    /**
     * authnRequestString is passed on as the same holder object, so the caller sees any value the
     * owner's handler stores in it.
     */
    public final void doSrvAuthnRequestPrepared(DestructibleObject sender, TElSAMLAuthnRequestElement authnRequest, 
    		TElSAMLEndpoint endpoint, TSBString authnRequestString)
    
{
        if (((TElSimpleSAMLSPServer)getOwner()).getOnAuthnRequestPrepared().method.method != null)
            ((TElSimpleSAMLSPServer)getOwner()).getOnAuthnRequestPrepared().
            invoke(this, authnRequest, endpoint, authnRequestString);
    }
    
    /**
     * Bound in setup to the service provider's change-session-stage event, with a TElSAMLSPSession
     * and TSBSAMLSPStage parameter list that matches this signature.
     */
    public final void doSrvChangeSPSessionStage(DestructibleObject sender, TElSAMLSPSession session, TSBSAMLSPStage stage) 
    {
        if (((TElSimpleSAMLSPServer)getOwner()).getOnChangeSessionStage().method.method != null)
            ((TElSimpleSAMLSPServer)getOwner()).getOnChangeSessionStage().
            invoke(this, session, stage);
    }
    
    /**
     * accepted is a holder shared with the caller, so the owner's handler can change it to report
     * its decision on this descriptor back through the same object.
     */
    public final void doSrvChooseMetadataIDPDescriptor(DestructibleObject sender, TElSAMLEntityDescriptorElement descriptor, 
    		TSBBoolean accepted)
	{
	    if (((TElSimpleSAMLSPServer)getOwner()).getOnChooseMetadataIDPDescriptor().method.method != null)
	        ((TElSimpleSAMLSPServer)getOwner()).getOnChooseMetadataIDPDescriptor().
	        invoke(this, descriptor, accepted);
	}
    
    /**
     * The policy element is handed to the owner's handler together with the session it belongs to,
     * and nothing is returned.
     */
    public final void doSrvChooseNameIDPolicy(DestructibleObject sender, TElSAMLSPSession session, 
    		TElSAMLNameIDPolicyElement policy) 
{
        if (((TElSimpleSAMLSPServer)getOwner()).getOnChooseNameIDPolicy().method.method != null)
            ((TElSimpleSAMLSPServer)getOwner()).getOnChooseNameIDPolicy().
            invoke(this, session, policy);
    }
    
    /**
     * Forwards the finished logout's session ID and logout page. Nothing here acts on them when no
     * handler is assigned.
     */
    public final void doSrvLogoutCompleted(DestructibleObject sender, String sessionID, String logoutPage)
	{
	    if (((TElSimpleSAMLSPServer)getOwner()).getOnLogoutCompleted().method.method != null)
	        ((TElSimpleSAMLSPServer)getOwner()).getOnLogoutCompleted().
	        invoke(this, sessionID, logoutPage);
	}
    
    /**
     * Same forwarding pattern as doSrvAuthnRequestPrepared, with logoutRequestString as the holder
     * the handler may write to.
     */
    public final void doSrvLogoutRequestPrepared(DestructibleObject sender, TElSAMLLogoutRequestElement logoutRequest, 
    		TElSAMLEndpoint endpoint, TSBString logoutRequestString)
    
{
        if (((TElSimpleSAMLSPServer)getOwner()).getOnLogoutRequestPrepared().method.method != null)
            ((TElSimpleSAMLSPServer)getOwner()).getOnLogoutRequestPrepared().
            invoke(this, logoutRequest, endpoint, logoutRequestString);
    }
    
    /**
     * binding arrives as a TSBInteger holder and is passed on unchanged. Any change the owner's
     * handler makes to it is visible to the caller.
     */
    public final void doSrvLogoutResponseReceived(DestructibleObject sender, TElSAMLLogoutResponseElement logoutResponse, 
    		String state, TSBInteger binding)
    {
        if (((TElSimpleSAMLSPServer)getOwner()).getOnLogoutResponseReceived().method.method != null)
            ((TElSimpleSAMLSPServer)getOwner()).getOnLogoutResponseReceived().
            invoke(this, logoutResponse, state, binding);
    }
    
    /**
     * Resource callbacks (requested, open, read, write, close) are relayed one by one. This thread
     * keeps no resource state except FCustomResponse.
     */
    public final void doSrvResourceClose(DestructibleObject sender, Object resource) 
    {
        if (((TElSimpleSAMLSPServer)getOwner()).getOnResourceClose().method.method != null)
            ((TElSimpleSAMLSPServer)getOwner()).getOnResourceClose().
            invoke(this, resource);
    }
    
    /**
     * resource is a TSBObject holder, so the owner's handler can place the opened resource in it
     * for the later read, write and close calls.
     */
    public final void doSrvResourceOpen(DestructibleObject sender, String path, 
    		TSBHTTPMethod method, TSBObject resource) 
{
        if (((TElSimpleSAMLSPServer)getOwner()).getOnResourceOpen().method.method != null)
            ((TElSimpleSAMLSPServer)getOwner()).getOnResourceOpen().
            invoke(this, path, method, resource);
    }
    
    /**
     * buffer and length are the caller's own objects, so data the handler writes into buffer, and
     * the count it stores in length, reach the caller directly.
     */
    public final void doSrvResourceRead(DestructibleObject sender, Object resource, byte[] buffer, TSBInteger length)
    {
        if (((TElSimpleSAMLSPServer)getOwner()).getOnResourceRead().method.method != null)
            ((TElSimpleSAMLSPServer)getOwner()).getOnResourceRead().
            invoke(this, resource, buffer, length);
    }
    
    /**
     * fragmented, hasInput, processed and flags are holders shared with the caller. The owner's
     * handler may change any of them before this method reads flags.
     */
    public final void doSrvResourceRequested(DestructibleObject sender, String url, TSBHTTPMethod method,
    		TSBBoolean fragmented, TSBBoolean hasInput, TSBBoolean processed, TSBInteger flags)
    {
        if (((TElSimpleSAMLSPServer)getOwner()).getOnResourceRequested().method.method != null)
            ((TElSimpleSAMLSPServer)getOwner()).getOnResourceRequested().
            invoke(this, url, method, fragmented, hasInput, processed, flags);
        
        // Evaluated after the owner's handler, so a flags value the handler sets is what counts.
        // For example, if the handler stores 2, getCustomResponse returns true until the next
        // resource request; any other value makes it false.
        FCustomResponse = TSBInteger.equal(flags, 2);
    }
    
    /**
     * data is passed through as the caller's array, and nothing is returned to the caller.
     */
    public final void doSrvResourceWrite(DestructibleObject sender, Object resource, byte[] data)
    {
        if (((TElSimpleSAMLSPServer)getOwner()).getOnResourceWrite().method.method != null)
            ((TElSimpleSAMLSPServer)getOwner()).getOnResourceWrite().
            invoke(this, resource, data);
    }
    
    
	/**
	 * Sets FCustomResponse explicitly. The createSuspended constructor below leaves it at Java's
	 * default of false.
	 */
	public TElSimpleSAMLSPServerSessionThread() {
		FCustomResponse = false;
	}

	public TElSimpleSAMLSPServerSessionThread(boolean createSuspended) {
		super(createSuspended);
	}

	// Dispatches to the class-specific create__fpcvirtualclassmethod__ of the given class
	public static TElSimpleSAMLSPServerSessionThread create(Class ownerClass,boolean createSuspended) {
		// An empty invoker is filled by fpcDeepCopy from one bound to ownerClass's
		// create__fpcvirtualclassmethod__ taking (Class, boolean). The static method found on
		// ownerClass therefore decides which thread type is built.
		CreateSessionThreadInvoker invoker = new CreateSessionThreadInvoker();
		new CreateSessionThreadInvoker( ownerClass, "create__fpcvirtualclassmethod__", new Class[] {  Class.class,  Boolean.TYPE }).fpcDeepCopy(invoker);
		return invoker.invoke( createSuspended);
	}

	/**
	 * This implementation ignores ownerClass and always returns a plain
	 * TElSimpleSAMLSPServerSessionThread.
	 */
	public static TElSimpleSAMLSPServerSessionThread create__fpcvirtualclassmethod__(Class ownerClass,boolean createSuspended) {
		return  new TElSimpleSAMLSPServerSessionThread(createSuspended);
	}

	static {
		// fpc_init_typed_consts_helper has an empty body, so this static block has no effect.
		fpc_init_typed_consts_helper();
	}

	/**
	 * Typed wrapper over VirtualClassMethodInvoker that boxes the boolean argument and casts the
	 * looked-up method's result to this class.
	 */
	public static final class CreateSessionThreadInvoker extends VirtualClassMethodInvoker {
	  public CreateSessionThreadInvoker(final MethodRecord record) {
	    super(record);
	  }
	  public CreateSessionThreadInvoker(final Object clazz, final String methodName, final Class[] parameterTypes){
	    super(clazz, methodName, parameterTypes);
	  }

	  public CreateSessionThreadInvoker(){}
	  public final TElSimpleSAMLSPServerSessionThread invoke( final boolean createSuspended) {	  
			// If the method found returns an object of another class, this cast throws
			// ClassCastException.
			return (TElSimpleSAMLSPServerSessionThread) invokeObjectFunc(new Object[]{ createSuspended});
		} 
	}

	 public static void fpc_init_typed_consts_helper() {
	 }

	@Override
	public void Destroy() {
		// Adds no cleanup of its own, so FServer is neither cleared nor released here.
		super.Destroy();
	}

	  @Override
	  public  TElTransportControlBase createTransport() {
	    // Keeps the provider in FServer before returning it, because setup and the getters in this
	    // class work through that field.
	    FServer = new TElSAMLServiceProvider();
	    return FServer;
	  }

	  @Override
	  public  TElPublicKeyMaterial  getBindingVerificationKey(){
	    // Prefers an explicitly configured IDP signing key and falls back to the key material of
	    // the IDP signing certificate. The result is null when the owner has neither.
	    TElPublicKeyMaterial FKey = ((TElSimpleSAMLSPServer)getOwner()).getIDPSigningKey();
	    if ((FKey == null) && (((TElSimpleSAMLSPServer)getOwner()).getIDPSigningCertificate() != null))
	      FKey = ((TElSimpleSAMLSPServer)getOwner()).getIDPSigningCertificate().getKeyMaterial();
	    return FKey;
	  }

	  public  boolean getCustomResponse(){
	    return FCustomResponse;
	  }

	  /**
	   * Casts the inherited FOwner field directly. It throws ClassCastException if the owner is
	   * not a TElSimpleSAMLSPServer.
	   */
	  public final  TElSimpleSAMLSPServer getOwner_4(){
	    return ((TElSimpleSAMLSPServer)FOwner);
	  }

	  @Override
	  public  TElSSLServer getSSLServer() {
	      TElSSLServer result = null;
	      
	      // Before createTransport has run there is no provider, so null is returned instead of
	      // throwing.
	      if (FServer == null)
	        return result;
	      // Once FServer exists, its FHTTPSServer field is dereferenced without a null check.
	      result = FServer.FHTTPSServer.getSSLServer();
	      return result;
	    }

	  public  TElSAMLServiceProvider getServiceProvider() {
	       return FServer;
	    }

	  @Override
	  public  void setup()  throws ClassNotFoundException 
	  {

	    // Requires createTransport to have run first; with FServer still null the first call here
	    // throws NullPointerException.
	    FServer.setOwnLists(false);
	    // TLS mode and the certificate storage come from the owner and are applied to the
	    // provider's underlying control.
	    FServer.getControl().setSSLMode(getOwner_4().getUseTLS());
	    FServer.getControl().setCertStorage(getOwner_4().getCertStorage());
	    // Class.forName("[B") resolves to byte[].class, which is why setup declares
	    // ClassNotFoundException. Each event binds a handler by name and a Class array, so
	    // renaming a handler or changing its parameters requires updating the matching string and
	    // array here.
	    FServer.setOnSend(new obnorix.Base.TSBSendEvent(this, "doSrvSend", new Class[] {DestructibleObject.class,  Class.forName("[B") 	  } ));
	    FServer.setOnReceive(new TSBReceiveEvent(this, "doSrvReceive", new Class[] {DestructibleObject.class,  Class.forName("[B"), int.class, TSBInteger.class } ));
	    FServer.setOnOpenConnection(new TSBOpenConnectionEvent(this, "doSrvOpen", new Class[] {DestructibleObject.class   } ));
	    FServer.setOnCloseConnection(new TSBCloseConnectionEvent(this, "doSrvClose", new Class[] {DestructibleObject.class,  obnorix.Base.TSBCloseReason.class   } ));
	    FServer.setOnSSLError(new TSBErrorEvent(this, "doSSLError", new Class[] {DestructibleObject.class, int.class,  boolean.class,  boolean.class  } ));
	    // Session lifecycle, logout and HTTPS hooks are bound to handler names on this thread that
	    // this class does not declare.
	    FServer.setOnSessionCreate(new TSBSAMLSessionEvent(this, "doSrvSessionCreate", new Class[] {DestructibleObject.class, TElSAMLSession.class  } ));
	    FServer.setOnSessionDestroy(new TSBSAMLSessionEvent(this, "doSrvSessionDestroy", new Class[] {DestructibleObject.class, TElSAMLSession.class  } ));
	    FServer.setOnLogout(new TSBSAMLLogoutEvent(this, "doSrvLogout", new Class[] {DestructibleObject.class, TElSAMLSession.class,  obnorix.HTTP.Server.TElHTTPServerResponseParams.class,   java.lang.String.class   } ));
	    FServer.setOnBeforeHTTPSServerUse(new TSBSAMLBeforeHTTPSServerUseEvent(this, "doSrvBeforeHTTPSServerUse", new Class[] {DestructibleObject.class,  DestructibleObject.class   } ));
	    FServer.setOnBeforeHTTPSClientUse(new TSBSAMLBeforeHTTPSClientUseEvent(this, "doSrvBeforeHTTPSClientUse", new Class[] {DestructibleObject.class,  DestructibleObject.class   } ));
	    FServer.setOnRequestPrepared(new TSBSAMLRequestPreparedEvent(this, "doSrvRequestPrepared", new Class[] {DestructibleObject.class, TElSAMLRequestAbstractType.class   } ));
	    FServer.setOnRequestReceived(new TSBSAMLRequestReceivedEvent(this, "doSrvRequestReceived", new Class[] {DestructibleObject.class, TElSAMLRequestAbstractType.class,  TSBBoolean.class   } ));
	    FServer.setOnResponseReceived(new TSBSAMLResponseReceivedEvent(this, "doSrvResponseReceived", new Class[] {DestructibleObject.class, TElSAMLStatusResponseType.class,  TSBBoolean.class   } ));
	    FServer.setOnResponsePrepared(new TSBSAMLResponsePreparedEvent(this, "doSrvResponsePrepared", new Class[] {DestructibleObject.class, TElSAMLStatusResponseType.class   } ));
	    FServer.setOnMetadataPrepared(new TSBSAMLMetadataPreparedEvent(this, "doSrvMetadataPrepared", new Class[] {DestructibleObject.class, TElSAMLMetadata.class,  TSBBoolean.class   } ));
	    FServer.setOnBindingXMLPrepared(new TSBSAMLBindingXMLPreparedEvent(this, "doSrvBindingXMLPrepared", new Class[] {DestructibleObject.class,   boolean.class,   String.class,   TSBString.class   } ));
	    FServer.setOnBindingXMLReceived(new TSBSAMLBindingXMLReceivedEvent(this, "doSrvBindingXMLReceived", new Class[] {DestructibleObject.class,  boolean.class,   TSBString.class   } ));
	    FServer.setOnBeforeBindingUse(new TSBSAMLBeforeBindingUseEvent(this, "doSrvBeforeBindingUse", new Class[] {DestructibleObject.class, TElSAMLBinding.class,  obnorix.SAML.TSBSAMLBindingMode.class   } ));
	    FServer.setOnResponseStatusCode(new TSBSAMLResponseStatusCodeEvent(this, "doSrvResponseStatusCode", new Class[] {DestructibleObject.class,   TSBInteger.class,   TSBString.class,  TSBBoolean.class   } ));
	    FServer.setOnResponderError(new TSBSAMLResponderErrorEvent(this, "doSrvResponderError", new Class[] {DestructibleObject.class, TElSAMLStatusElement.class,   TSBInteger.class,   TSBString.class   } ));
	    FServer.setOnSAMLMessageReceived(new TSBSAMLMessageReceivedEvent(this, "doSrvSAMLMessageReceived", new Class[] {DestructibleObject.class, TElSAMLRequestAbstractType.class, TElSAMLStatusResponseType.class,
	        java.lang.String.class, TSBInteger.class   } ));
	    FServer.setOnSAMLMessagePrepared(new TSBSAMLMessagePreparedEvent(this, "doSrvSAMLMessagePrepared", new Class[] { DestructibleObject.class, TElSAMLRequestAbstractType.class,
	        TElSAMLElement.class, TSBString.class, TSBBoolean.class } ));

	    // Session-state events bind doSrvSessionInfoNeeded, doSrvSaveSessionState and
	    // doSrvRetrieveSessionState, so session state can be supplied from outside the provider.
	    FServer.setOnSessionInfoNeeded(new TSBSAMLSessionInfoNeededEvent(this, "doSrvSessionInfoNeeded", new Class[] { DestructibleObject.class, TSBString.class } ));
	    FServer.setOnSaveSessionState(new TSBSAMLSaveSessionStateEvent(this, "doSrvSaveSessionState", new Class[] { DestructibleObject.class, TElSAMLSession.class } ));
	    FServer.setOnRetrieveSessionState(new TSBSAMLRetrieveSessionStateEvent(this, "doSrvRetrieveSessionState", new Class[] { DestructibleObject.class, java.lang.String.class } ));

	    // The SP-specific events from here on bind to methods declared in this class. Each Class
	    // array mirrors the handler's parameter list; for example, (DestructibleObject,
	    // TElSAMLAuthnRequestElement, TElSAMLEndpoint, TSBString) matches
	    // doSrvAuthnRequestPrepared.
	    FServer.setOnAuthnRequestPrepared(new TSBSAMLSPAuthnRequestPreparedEvent(this, "doSrvAuthnRequestPrepared", new Class[] { 
	        DestructibleObject.class, obnorix.SAML.TElSAMLAuthnRequestElement.class, obnorix.SAML.TElSAMLEndpoint.class, 
	        TSBString.class } ));
	    FServer.setOnLogoutRequestPrepared(new TSBSAMLSPLogoutRequestPreparedEvent(this, "doSrvLogoutRequestPrepared", new Class[] { 
	          DestructibleObject.class, obnorix.SAML.TElSAMLLogoutRequestElement.class, obnorix.SAML.TElSAMLEndpoint.class,
	          TSBString.class } ));
	    FServer.setOnAssertionReceived(new TSBSAMLSPAssertionReceivedEvent(this, "doSrvAssertionReceived", new Class[] { DestructibleObject.class,
	            boolean.class,boolean.class, obnorix.SAML.TElSAMLAssertionElement.class, String.class,
	            TSBInteger.class } ));
	    FServer.setOnSignatureHandlerPrepared(new TSBSAMLSignatureHandlerPreparedEvent(this, "doSrvSignatureHandlerPrepared", new Class[] {  DestructibleObject.class,
	        TElSAMLSignatureHandler.class, boolean.class } ));
	    FServer.setOnRedirectSignatureFound(new TSBSAMLRedirectSignatureFoundEvent(this, "doSrvRedirectSignatureFound", new Class[] {DestructibleObject.class,
	        String.class, TElSAMLRedirectBinding.class, TSBBoolean.class}));
	    FServer.setOnRedirectSignatureValidated(new TSBSAMLRedirectSignatureValidatedEvent(this, "doSrvRedirectSignatureValidated", new Class[]
	        {DestructibleObject.class, String.class, TElSAMLRedirectBinding.class, TElPublicKeyCrypto.class, TSBPublicKeyVerificationResult.class}));
	    FServer.setOnLogoutResponseReceived(new TSBSAMLSPLogoutResponseReceivedEvent(this, "doSrvLogoutResponseReceived", new Class[] {  DestructibleObject.class,
	        obnorix.SAML.TElSAMLLogoutResponseElement.class, String.class, TSBInteger.class}));

	    FServer.setOnLogoutCompleted(new TSBSAMLSPLogoutCompletedEvent(this, "doSrvLogoutCompleted", new Class[] {  DestructibleObject.class,
	        String.class, String.class}));
	    // doSrvError is bound with (DestructibleObject, int, String, boolean, boolean), the same
	    // shape used for the SSL error event above.
	    FServer.setOnError(new TSBSAMLErrorEvent(this, "doSrvError", new Class[] {  DestructibleObject.class,
	        int.class, String.class, boolean.class, boolean.class}));
	    // From here on the owner's settings are read once, when setup runs, and applied to this
	    // connection's provider.
	    FServer.setURL(getOwner_4().getURL());
	    FServer.setServerName(getOwner_4().getServerName());
	    FServer.setMetadataURL(getOwner_4().getMetadataURL());
	    FServer.setSignMetadata(getOwner_4().getSignMetadata());
	    FServer.setSessionCookieName(getOwner_4().getSessionCookieName());
	    FServer.setSAMLSessionCookieName(getOwner_4().getSAMLSessionCookieName());
	    FServer.setSessionTTL(getOwner_4().getSessionTTL());
	    FServer.setSigningCertificate(getOwner_4().getSigningCertificate());
	    FServer.setCertStorage(getOwner_4().getSigningCertStorage());
	    FServer.setEncryptionCertificate(getOwner_4().getEncryptionCertificate());
	    FServer.setMetaSigningCertificate(getOwner_4().getMetaSigningCertificate());
	    FServer.setAccessLevel(getOwner_4().getAccessLevel());
	    FServer.setMaxIssueInstantTimeDiff(getOwner_4().getMaxIssueInstantTimeDiff());
	    FServer.setSessionManager(getOwner_4().getSessionManager());
	    FServer.setSingleLogoutService(getOwner_4().getSingleLogoutService());
	    FServer.setUseZeroIndexForDefaultServices(getOwner_4().getUseZeroIndexForDefaultServices());
	    FServer.setSignatureValidationPolicy(getOwner_4().getSignatureValidationPolicy());

	    // SourceID is an array and is applied only when it is non-null and non-empty. Otherwise
	    // the provider keeps whatever source ID it already has; IDPSourceID below follows the same
	    // rule.
	    if (((TElSimpleSAMLSPServer)getOwner()).getSourceID() != null && ((TElSimpleSAMLSPServer)getOwner()).getSourceID().length > 0)
	      FServer.setSourceID(((TElSimpleSAMLSPServer)getOwner()).getSourceID());
	    if (((TElSimpleSAMLSPServer)getOwner()).getIDPSourceID() != null && ((TElSimpleSAMLSPServer)getOwner()).getIDPSourceID().length > 0)
	      FServer.setIDPSourceID(((TElSimpleSAMLSPServer)getOwner()).getIDPSourceID());

	    // The loop runs from 0 to count minus 1 inclusive. A count of 3 copies indices 0, 1 and 2,
	    // and a count of 0 gives a stop of -1, so nothing is copied. The next three loops work the
	    // same way.
	    for(int  i = 0, stop_1 = ((TElSimpleSAMLSPServer)getOwner()).getIDPSingleSignOnServiceCount() - 1 ; i <= stop_1 ;i++) {
	      FServer.addIDPSingleSignOnService(((TElSimpleSAMLSPServer)getOwner()).getIDPSingleSignOnServices(i));
	    }

	    for(int  i = 0, stop_2 = ((TElSimpleSAMLSPServer)getOwner()).getIDPSingleLogoutServiceCount() - 1 ; i <= stop_2 ;i++) {
	      FServer.addIDPSingleLogoutService(((TElSimpleSAMLSPServer)getOwner()).getIDPSingleLogoutServices(i));
	    }

	    for(int  i = 0, stop_3 = ((TElSimpleSAMLSPServer)getOwner()).getIDPArtifactResolutionServiceCount() - 1 ; i <= stop_3 ;i++) {
	      FServer.addIDPArtifactResolutionService(((TElSimpleSAMLSPServer)getOwner()).getIDPArtifactResolutionServices(i));
	    }

	    for(int  i = 0, stop_4 = ((TElSimpleSAMLSPServer)getOwner()).getIDPAttributeQueryServiceCount() - 1 ; i <= stop_4 ;i++) {
	      FServer.addIDPAttributeQueryService(((TElSimpleSAMLSPServer)getOwner()).getIDPAttributeQueryServices(i));
	    }

	    // assign fills the provider's own lists with the owner's entries instead of replacing the
	    // list objects.
	    FServer.getProtectedResources().assign(((TElSimpleSAMLSPServer)getOwner()).getProtectedResources());
	    FServer.getIDPNameIDFormats().assign(((TElSimpleSAMLSPServer)getOwner()).getIDPNameIDFormats());
	    // Metadata is set first; SP metadata, if present, is applied next, and the setters that
	    // follow run after it. For any property both touch, the owner's explicit value is the one
	    // left in place.
	    FServer.setMetadata(((TElSimpleSAMLSPServer)getOwner()).getMetadata());
	    if (((TElSimpleSAMLSPServer)getOwner()).getSPMetadata() != null)
	      FServer.configureFromSPMetadata(((TElSimpleSAMLSPServer)getOwner()).getSPMetadata());
	    FServer.setCacheMetadata(((TElSimpleSAMLSPServer)getOwner()).getCacheMetadata());
	    FServer.setAutoIDPSourceID(((TElSimpleSAMLSPServer)getOwner()).getAutoIDPSourceID());
	    FServer.setAssertionsOneTimeUseCache(((TElSimpleSAMLSPServer)getOwner()).getAssertionsOneTimeUseCache());
	    FServer.setPreferredIDPToSPBinding(((TElSimpleSAMLSPServer)getOwner()).getPreferredIDPToSPBinding());
	    FServer.setSingleLogoutServiceBindings(((TElSimpleSAMLSPServer)getOwner()).getSingleLogoutServiceBindings());
	    FServer.setAssertionConsumerServiceBindings(((TElSimpleSAMLSPServer)getOwner()).getAssertionConsumerServiceBindings());
	    FServer.setAssertionConsumerService(((TElSimpleSAMLSPServer)getOwner()).getAssertionConsumerService());
	    FServer.setArtifactResolutionService(((TElSimpleSAMLSPServer)getOwner()).getArtifactResolutionService());
	    FServer.setLogoutPage(((TElSimpleSAMLSPServer)getOwner()).getLogoutPage());
	    FServer.setIssuer(((TElSimpleSAMLSPServer)getOwner()).getIssuer());
	    FServer.setSendBufferSize(((TElSimpleSAMLSPServer)getOwner()).getSendBufferSize());
	    // This is the same owner certificate that getBindingVerificationKey falls back to when no
	    // IDP signing key is set.
	    FServer.setIDPSigningCertificate(((TElSimpleSAMLSPServer)getOwner()).getIDPSigningCertificate());
	    FServer.setIDPEncryptionCertificate(((TElSimpleSAMLSPServer)getOwner()).getIDPEncryptionCertificate());
	    FServer.setIDPMetaSigningCertificate(((TElSimpleSAMLSPServer)getOwner()).getIDPMetaSigningCertificate());
	    FServer.setIDPAllowCreateIdentifier(((TElSimpleSAMLSPServer)getOwner()).getIDPAllowCreateIdentifier());
	    FServer.setIDPNameIDFormatIndex(((TElSimpleSAMLSPServer)getOwner()).getIDPNameIDFormatIndex());
	    FServer.setIDPPreferredNameIDFormat(((TElSimpleSAMLSPServer)getOwner()).getIDPPreferredNameIDFormat());
	    FServer.setSignAuthnRequests(((TElSimpleSAMLSPServer)getOwner()).getSignAuthnRequests());
	    FServer.setSignLogoutRequests(((TElSimpleSAMLSPServer)getOwner()).getSignLogoutRequests());
	    FServer.setSignArtifactResolveRequests(((TElSimpleSAMLSPServer)getOwner()).getSignArtifactResolveRequests());
	    FServer.setWantAssertionsSigned(((TElSimpleSAMLSPServer)getOwner()).getWantAssertionsSigned());
	    FServer.setRedirectOnLogoutPage(((TElSimpleSAMLSPServer)getOwner()).getRedirectOnLogoutPage());
	    FServer.setArtifactStorage(((TElSimpleSAMLSPServer)getOwner()).getArtifactStorage());
	    FServer.setRedirectToSuppliedResource(((TElSimpleSAMLSPServer)getOwner()).getRedirectToSuppliedResource());
	    FServer.setIDPEntityID(((TElSimpleSAMLSPServer)getOwner()).getIDPEntityID());
	    // The session-stage, resource and chooser events are bound last, to the forwarding
	    // handlers declared at the top of this class.
	    FServer.setOnChangeSessionStage(new TSBSAMLChangeSPSessionStageEvent(this, "doSrvChangeSPSessionStage", new Class[] { DestructibleObject.class, TElSAMLSPSession.class,
	      TSBSAMLSPStage.class } ));
	    // This binding feeds doSrvResourceRequested, the only place that updates FCustomResponse.
	    FServer.setOnResourceRequested(new TSBSAMLResourceRequestedEvent(this, "doSrvResourceRequested", new Class[] { DestructibleObject.class, java.lang.String.class,
	            obnorix.HTTP.TSBHTTPMethod.class, TSBBoolean.class, TSBBoolean.class,
	            TSBBoolean.class, TSBInteger.class } ));
	    FServer.setOnResourceOpen(new TSBSAMLResourceOpenEvent(this, "doSrvResourceOpen", new Class[] { DestructibleObject.class, java.lang.String.class,
	            obnorix.HTTP.TSBHTTPMethod.class, TSBObject.class } ));
	    // Read and write bindings repeat Class.forName("[B") for their byte-array parameter,
	    // matching doSrvResourceRead and doSrvResourceWrite.
	    FServer.setOnResourceRead(new TSBSAMLResourceReadEvent(this, "doSrvResourceRead", new Class[] { DestructibleObject.class,
	            java.lang.Object.class, Class.forName("[B"), TSBInteger.class } ));
	    FServer.setOnResourceWrite(new TSBSAMLResourceWriteEvent(this, "doSrvResourceWrite", new Class[] { DestructibleObject.class,
	            java.lang.Object.class, Class.forName("[B") } ));
	    FServer.setOnResourceClose(new TSBSAMLResourceCloseEvent(this, "doSrvResourceClose", new Class[] { DestructibleObject.class,
	            java.lang.Object.class } ));
	    // Chooser events let the owner accept IDP descriptors and adjust the NameID policy through
	    // the holder and element arguments passed on by the handlers above.
	    FServer.setOnChooseMetadataIDPDescriptor(new TSBSAMLChooseMetadataDescriptorEvent(this, "doSrvChooseMetadataIDPDescriptor", 
	        new Class[] { DestructibleObject.class, TElSAMLEntityDescriptorElement.class, TSBBoolean.class } ));
	    FServer.setOnChooseNameIDPolicy(new TSBSAMLChooseNameIDPolicyEvent(this, "doSrvChooseNameIDPolicy", 
	        new Class[] { DestructibleObject.class, TElSAMLSPSession.class, TElSAMLNameIDPolicyElement.class } ));
	  }
}
