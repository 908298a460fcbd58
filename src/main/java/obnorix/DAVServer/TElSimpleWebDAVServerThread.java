/*
 * A per-connection server thread that creates a WebDAV server object as its transport. In setup it
 * copies the owning simple WebDAV server's TLS, HTTP authentication, locking and file-system
 * settings onto that object, then routes each of the object's events to a handler method on this
 * thread. setup reads FServer without a null check, so createTransport must have run first. The
 * authentication handlers look users up in the owner's user list, let the owner's OnAuthAttempt
 * handler change the outcome, and record the accepted name in FUsername. doQueryQuota later passes
 * that name to the owner's OnQueryQuota handler. Results go back to the caller through mutable
 * holder arguments filled with fpcDeepCopy.
 */
package obnorix.DAVServer;

import app.crypto.support.MethodPointer;
import app.crypto.support.ClassTypeDescriptor;
import app.crypto.support.EventSender;

import obnorix.Base.EConvertError;
import obnorix.Base.SBStrUtils;
import obnorix.Base.TElCustomUser;
import obnorix.Base.TElMemoryCertStorage;
import obnorix.Base.TElTransportControlBase;
import obnorix.Base.TElX509Certificate;
import obnorix.Base.TElX509CertificateValidateResult;
import obnorix.Base.TNotifyEvent;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBCertificateValidateEvent;
import obnorix.Base.TSBCloseConnectionEvent;
import obnorix.Base.TSBCloseReason;
import obnorix.Base.TSBErrorEvent;
import obnorix.Base.TSBInteger;
import obnorix.Base.TSBLong;
import obnorix.Base.TSBOpenConnectionEvent;
import obnorix.Base.TSBReceiveEvent;
import obnorix.Base.TSBSendEvent;
import obnorix.Base.TSBString;
import obnorix.HTTPCommon.TSBHTTPAuthMechanism;
import obnorix.HTTPServer.TElHTTPSUser;
import obnorix.HTTPServer.TElHTTPServerRequestParams;
import obnorix.HTTPServer.TSBGetUserDigestAuthInfoEvent;
import obnorix.HTTPServer.TSBVerifyUserAuthInfoEvent;
import obnorix.SSLCommon.TElClientCertURLsSSLExtension;
import obnorix.SSLCommon.TSBExtensionsPreparedEvent;
import obnorix.SSLCommon.TSBExtensionsReceivedEvent;
import obnorix.SSLCommon.TSBRenegotiationStartEvent;
import obnorix.SSLCommon.TSBSSLExtensionDisposition;
import obnorix.SSLServer.TElSSLServer;
import obnorix.SSLServer.TElSimpleSSLServerThread;
import obnorix.SSLServer.TSBCertificateURLsEvent;
import obnorix.SSLServer.TSBServerKeyNeededEvent;
import obnorix.SSLServer.TSBServerSrpDbNeededEvent;

public class TElSimpleWebDAVServerThread extends TElSimpleSSLServerThread 
{
	/**
	 * Server object created by createTransport; it is null until then, which getSSLServer checks
	 * and setup does not.
	 */
	TElWebDAVServer FServer;
    /**
     * Name of the user last accepted on this thread; a failed attempt in the handlers below leaves
     * it unchanged.
     */
    protected String FUsername;

    static
    {
        fpc_init_typed_consts_helper();
    }

    public static void fpc_init_typed_consts_helper()
    {
    }

    @Override
    public TElSSLServer getSSLServer() 
    {
    	// Reaches the SSL server through the server object's FHTTPSServer field, and returns null
    	// before createTransport has run.
    	return (FServer == null) ? null : FServer.FHTTPSServer.getSSLServer();
    }

    @Override
    public void cleanup() 
    {
        super.cleanup();
    }

	@Override
	public TElTransportControlBase createTransport() 
	{
		// The created object is kept in FServer so that setup and getSSLServer can reach it later.
		FServer = new TElWebDAVServer();
		return FServer;
	}

	public TElSimpleWebDAVServerThread() 
	{
		super();
		// Starts with no authenticated user, so doQueryQuota reports an empty name until
		// authentication succeeds.
		FUsername = SBStrUtils.EmptyString;
	}

	/**
	 * Forwards the request check to the owner's OnBeforeRequest handler, adding this thread's id;
	 * with no handler bound, allow, responseCode and reason are left untouched.
	 */
	public final void doBeforeRequest(EventSender sender, TElHTTPServerRequestParams args, TSBBoolean allow, TSBInteger responseCode, TSBString reason) 
	{
		if (getOwner_3().getOnBeforeRequest().method.method != null) 
		{
	        getOwner_3().getOnBeforeRequest().invoke (this, getThreadId(), args, allow, responseCode, reason);
	    }
	}

	/**
	 * Supplies the stored HA1 digest for userName so digest authentication can be checked; an
	 * anonymous request is refused here.
	 */
	public final void doGetDigestAuthInfo(EventSender sender, TElHTTPServerRequestParams args, String userName, boolean allowAnonymous, TSBString passwordHA1, TSBBoolean authSuccessful) {
		if(!allowAnonymous) {
			TElHTTPSUser usr = getOwner_3().getUsers().findHTTPSUser(userName);
			// Success is preset to whether the user exists, so without an OnAuthAttempt handler an
			// unknown name fails and a known one passes.
			TSBBoolean.assign(usr != null ? true : false).fpcDeepCopy(authSuccessful);
		    if (getOwner_3().getOnAuthAttempt().method.method != null) {
		        // The handler gets the HA1 value only as a plain String and cannot replace it, but
		        // it can change authSuccessful, which is read back below.
		        getOwner_3().getOnAuthAttempt().invoke(this, getThreadId(), userName, TSBString.assign(passwordHA1), authSuccessful); 
		    }
		    // A handler that approves an unknown name still yields an empty HA1 because usr is
		    // null: for example, a name absent from the list plus handler success gives
		    // passwordHA1 "" and leaves FUsername unchanged.
		    if (!TSBBoolean.assign(authSuccessful) || usr == null)
		        TSBString.assign("").fpcDeepCopy(passwordHA1);
		    else 
		    {
		        // Only with both a found user and a successful result is the stored HA1 returned
		        // and the name recorded for quota queries.
		        TSBString.assign(usr.getPasswordHA1()).fpcDeepCopy(passwordHA1);
		        FUsername = userName;
		    }
		}
		else {
    		// Anonymous requests are refused without consulting the user list or the handler, and
    		// passwordHA1 is left as passed in.
    		TSBBoolean.assign(false).fpcDeepCopy(authSuccessful);
		}
	}

	public TElSimpleWebDAVServerThread(boolean CreateSuspended) {
		super(CreateSuspended);
		FUsername = SBStrUtils.EmptyString;
	}

	/**
	 * Quota defaults to an unlimited total of Long.MAX_VALUE with zero used; the owner's
	 * OnQueryQuota handler may overwrite both holders.
	 */
	public final void doQueryQuota(EventSender sender, TSBLong total, TSBLong used) {
		TSBLong.assign(Long.MAX_VALUE).fpcDeepCopy(total);
		TSBLong.assign(0L).fpcDeepCopy(used);
	    if (getOwner_3().getOnQueryQuota().method.method != null)
	        getOwner_3().getOnQueryQuota().invoke(this, getThreadId(), FUsername, total, used);
	}

	/**
	 * Checks an id and credential pair against the owner's user list; the keyType argument plays
	 * no part in the check.
	 */
	public final void doVerifyUserAuthInfo(EventSender sender, TElHTTPServerRequestParams args, TSBHTTPAuthMechanism keyType, TSBString id, TSBString cred, TSBBoolean Result) {
		TElCustomUser usr = getOwner_3().getUsers().findHTTPSUser(TSBString.assign(id));
		// True only when the user exists and accepts cred as its password; OnAuthAttempt may then
		// change the result.
		TSBBoolean.assign(usr != null && usr.isValidPassword(TSBString.assign(cred))).fpcDeepCopy(Result);
	    if (getOwner_3().getOnAuthAttempt().method.method != null)
	        getOwner_3().getOnAuthAttempt().invoke(this, getThreadId(), TSBString.assign(id), TSBString.assign(cred), Result);

	    // The recorded name follows the final result, so an id that the handler approves is stored
	    // even when it is not in the user list.
	    if (TSBBoolean.assign(Result))
	    	FUsername = TSBString.assign(id);
	}

	// Creates the thread through the class's create__fpcvirtualclassmethod__, looked up by reflection
	public static TElSimpleWebDAVServerThread create(Class vmClass, boolean CreateSuspended) {
		CreateVirtualMethodCall call = new CreateVirtualMethodCall();
		// The method is resolved on vmClass, so which create__fpcvirtualclassmethod__ runs depends
		// on the class passed in.
		new CreateVirtualMethodCall(vmClass, "create__fpcvirtualclassmethod__", new Class[]{Class.class, boolean.class}).fpcDeepCopy(call);
		return call.invoke(CreateSuspended);
	}

	/**
	 * Reflective target of create; it ignores vmClass and builds this class.
	 */
	public static TElSimpleWebDAVServerThread create__fpcvirtualclassmethod__(Class vmClass, boolean CreateSuspended) 
	{
		return new TElSimpleWebDAVServerThread(CreateSuspended);
	}
	
	@Override
	public void Destroy() 
	{
		super.Destroy();
	}
	
	/**
	 * Every settings read and event forward on this thread goes through this cast, so the owner
	 * has to be a TElSimpleWebDAVServer.
	 */
	public final TElSimpleWebDAVServer getOwner_3() 
	{
		return (TElSimpleWebDAVServer) FOwner;
	}
	public String getUsername() 
	{
		return FUsername;
	}
	/**
	 * Copies the owner's settings into the server object and its SSL layer, then binds each event
	 * to a handler on this thread by method name and parameter classes, which must match a method
	 * the thread actually has.
	 */
	@Override
	public void setup() throws ClassNotFoundException, EConvertError 
	{
		// The SSL server sits two control levels below the server object, and this cast depends on
		// that layering.
		TElSSLServer sslServer = (TElSSLServer)(FServer.getControl().getControl());
		sslServer.setClientAuthentication(getOwner_3().getClientAuthentication());
		sslServer.setAuthenticationLevel(getOwner_3().getAuthenticationLevel());
		sslServer.setForceCertificateChain(getOwner_3().getForceCertificateChain());
		sslServer.setIgnoreServerNameExtension(getOwner_3().getIgnoreServerNameExtension());
		sslServer.setAllowPSKOnly(getOwner_3().getAllowPSKOnly());
		sslServer.setForceFullAuthWithPSK(getOwner_3().getForceFullAuthWithPSK());
		sslServer.setSessionTicketLifetime(getOwner_3().getSessionTicketLifetime());
		sslServer.setKeyStorage(getOwner_3().getKeyStorage());

		sslServer.setSessionPool(getOwner_3().getSessionPool());

		sslServer.setOnlyWithExtendedMasterSecret(getOwner_3().getOnlyWithExtendedMasterSecret());
		sslServer.configure(getOwner_3().getConfiguration());

		sslServer.getExtensions().assign(getOwner_3().getExtensions());

		// Copies the setting for every cipher suite index from 0 to 241 inclusive, 242 entries in
		// all.
		for (short i = 0; i <= 241; i++) 
		{
		    sslServer.setCipherSuite(i, getOwner_3().getCipherSuite(i));
		}
		// Curve indexes start at 1 here: i runs from 0 to 29, so indexes 1 to 30 are copied.
		for (int i = 0; i < 30; i++) 
		{
		    sslServer.setECCurves(i + 1, getOwner_3().getECCurves(i + 1));
		}
		// Point format indexes are 0, 1 and 2.
		for (int i = 0; i <= 2; i++) 
		{
		    sslServer.setECPoints(i, getOwner_3().getECPoints(i));
		}
		sslServer.setECCurveType(getOwner_3().getECCurveType());
		// From here on, settings go to the server object or its HTTP control rather than straight
		// to the SSL server.
		FServer.setSSLMode(getOwner_3().getUseTLS());
		FServer.setCertStorage(getOwner_3().getCertStorage());
		FServer.setClientCertStorage(getOwner_3().getClientCertStorage());
		FServer.setSSLVersions(getOwner_3().getVersions());
		FServer.getControl().setSSLOptions(getOwner_3().getOptions());
		FServer.getControl().setRenegotiationAttackPreventionMode(getOwner_3().getRenegotiationAttackPreventionMode());
		FServer.getControl().setAuthBasic(getOwner_3().getAuthBasic());
		FServer.getControl().setAuthDigest(getOwner_3().getAuthDigest());
		FServer.getControl().setAuthRealm(getOwner_3().getAuthRealm());
		FServer.getControl().setAuthDigestExpire(getOwner_3().getAuthDigestExpire());
		FServer.setDefaultLockTimeout(getOwner_3().getDefaultLockTimeout());
		FServer.setAllowInfinity(getOwner_3().getAllowInfinity());
		FServer.setPublishExclusiveLocks(getOwner_3().getPublishExclusiveLocks());
		FServer.setPublishSharedLocks(getOwner_3().getPublishSharedLocks());
		FServer.setDeleteWithProperties(getOwner_3().getDeleteWithProperties());
		FServer.setFileSystemAdapter(getOwner_3().currentFSAdapter());
		FServer.setGlobalLockList(getOwner_3().currentLockList());
		FServer.getControl().setSRPCredentialStore(getOwner_3().getSRPCredentialStore());
		// Class.forName("[B") is the class of byte[], used wherever a handler takes a byte array.
		FServer.getControl().setOnGetSrpDb( new TSBServerSrpDbNeededEvent(this, "doGetSrpDb", new Class[]{EventSender.class, String.class, Class.forName("[B"), Class.forName("[B"), Class.forName("[B"), Class.forName("[B")}));
		// The transport handlers named here are not declared in this class, so they are looked up
		// among inherited methods.
		FServer.setOnSend( new TSBSendEvent(this, "doSrvSend", new Class[]{EventSender.class, Class.forName("[B")}));
		FServer.setOnReceive( new TSBReceiveEvent(this, "doSrvReceive", new Class[]{EventSender.class, Class.forName("[B"), Integer.TYPE, TSBInteger.class}));
		FServer.setOnOpenConnection( new TSBOpenConnectionEvent(this, "doSrvOpen", new Class[]{EventSender.class}));
		FServer.setOnCloseConnection( new TSBCloseConnectionEvent(this, "doSrvClose", new Class[]{EventSender.class, TSBCloseReason.class}));
		FServer.setOnSSLError( new TSBErrorEvent(this, "doSSLError", new Class[]{EventSender.class, Integer.TYPE, Boolean.TYPE, Boolean.TYPE}));

		FServer.setOnCertificateValidate( new TSBCertificateValidateEvent(this, "doCertificateValidate", new Class[]{EventSender.class, TElX509Certificate.class, TElX509CertificateValidateResult.class}));

		FServer.setOnCiphersNegotiated( new TNotifyEvent(this, "doCiphersNegotiated", new Class[]{EventSender.class}));
		FServer.setOnExtensionsReceived( new TSBExtensionsReceivedEvent(this, "doExtensionsReceived", new Class[]{EventSender.class, TSBSSLExtensionDisposition.class}));
		FServer.setOnExtensionsPrepared( new TSBExtensionsPreparedEvent(this, "doExtensionsPrepared", new Class[]{EventSender.class, TSBSSLExtensionDisposition.class}));
		FServer.setOnKeyNeeded( new TSBServerKeyNeededEvent(this, "doKeyNeeded", new Class[]{EventSender.class, Class.forName("[B"), TSBInteger.class}));

		FServer.setOnRenegotiationStart( new TSBRenegotiationStartEvent(this, "doRenegotiationStart", new Class[]{EventSender.class, Boolean.TYPE, TSBBoolean.class}));

		FServer.setOnCertificateURLs( new TSBCertificateURLsEvent(this, "doCertificateURLs", new Class[]{EventSender.class, TElClientCertURLsSSLExtension.class, TElMemoryCertStorage.class}));

		// The class list must match doGetDigestAuthInfo's signature exactly, including
		// Boolean.TYPE for its primitive allowAnonymous.
		FServer.setOnGetUserDigestAuthInfo( new TSBGetUserDigestAuthInfoEvent(this, "doGetDigestAuthInfo", new Class[]{EventSender.class, TElHTTPServerRequestParams.class, String.class, Boolean.TYPE, TSBString.class, TSBBoolean.class}));

		FServer.setOnVerifyUserAuthInfo( new TSBVerifyUserAuthInfoEvent(this, "doVerifyUserAuthInfo", new Class[]{EventSender.class, TElHTTPServerRequestParams.class, TSBHTTPAuthMechanism.class, TSBString.class, TSBString.class, TSBBoolean.class}));

		FServer.setOnQueryQuota( new TSBWebDAVQueryQuotaEvent(this, "doQueryQuota", new Class[]{EventSender.class, TSBLong.class, TSBLong.class}));
		FServer.setOnBeforeRequest( new TSBWebDAVBeforeRequestEvent(this, "doBeforeRequest", new Class[]{EventSender.class, TElHTTPServerRequestParams.class, TSBBoolean.class, TSBInteger.class, TSBString.class}));
	}
	
	/**
	 * Method pointer typed for create: invoke passes the boolean as its argument array and casts
	 * the returned object to this thread class.
	 */
	public static final class CreateVirtualMethodCall extends MethodPointer 
	{
		public CreateVirtualMethodCall() { }
		public final TElSimpleWebDAVServerThread invoke(boolean CreateSuspended) { return (TElSimpleWebDAVServerThread)invokeObjectFunc(new Object[]{CreateSuspended}); }
		public CreateVirtualMethodCall(Object target, String methodName, Class[] parameters) { super(target, methodName, parameters); }
		public CreateVirtualMethodCall(ClassTypeDescriptor methodVal) { super(methodVal); }
		}

}
