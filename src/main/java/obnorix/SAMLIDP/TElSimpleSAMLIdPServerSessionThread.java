/*
 * Runs one server session of a SAML identity provider that is configured from an owning
 * TElSimpleSAMLIdPServer. createTransport makes a fresh TElSAMLIdentityProvider and keeps it in
 * FServer. setup then copies the owner's settings, certificates, service providers and IdP SSO
 * links into it, and binds its events by name to handler methods on this thread. The doSrv
 * handlers shown here forward each event to the matching owner event when one is assigned, passing
 * this thread as the sender. setup dereferences FServer, so createTransport must run before it.
 */
package obnorix.SAMLIDP;

import app.crypto.support.ArrayHelper;
import app.crypto.support.ClassTypeDescriptor;
import app.crypto.support.EventSender;
import app.crypto.support.MethodPointer;

import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElTransportControlBase;
import obnorix.Base.TElX509Certificate;
import obnorix.Base.TElX509CertificateValidateResult;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBCertificateValidateEvent;
import obnorix.Base.TSBCertificateValidity;
import obnorix.Base.TSBCloseConnectionEvent;
import obnorix.Base.TSBCloseReason;
import obnorix.Base.TSBErrorEvent;
import obnorix.Base.TSBInteger;
import obnorix.Base.TSBOpenConnectionEvent;
import obnorix.Base.TSBReceiveEvent;
import obnorix.Base.TSBSendEvent;
import obnorix.Base.TSBString;
import obnorix.HTTPServer.TElHTTPServerRequestParams;
import obnorix.HTTPServer.TElHTTPServerResponseParams;
import obnorix.SAMLCommon.TElSAMLAuthnRequestElement;
import obnorix.SAMLCommon.TElSAMLBinding;
import obnorix.SAMLCommon.TElSAMLMetadata;
import obnorix.SAMLCommon.TElSAMLRequestAbstractType;
import obnorix.SAMLCommon.TElSAMLSession;
import obnorix.SAMLCommon.TElSAMLStatusResponseType;
import obnorix.SAMLCommon.TElSimpleSAMLServerSessionThread;
import obnorix.SAMLCommon.TSBSAMLBeforeBindingUseEvent;
import obnorix.SAMLCommon.TSBSAMLBeforeHTTPSClientUseEvent;
import obnorix.SAMLCommon.TSBSAMLBeforeHTTPSServerUseEvent;
import obnorix.SAMLCommon.TSBSAMLBindingMode;
import obnorix.SAMLCommon.TSBSAMLBindingXMLPreparedEvent;
import obnorix.SAMLCommon.TSBSAMLLogoutEvent;
import obnorix.SAMLCommon.TSBSAMLMetadataPreparedEvent;
import obnorix.SAMLCommon.TSBSAMLRequestPreparedEvent;
import obnorix.SAMLCommon.TSBSAMLRequestReceivedEvent;
import obnorix.SAMLCommon.TSBSAMLResponsePreparedEvent;
import obnorix.SAMLCommon.TSBSAMLResponseReceivedEvent;
import obnorix.SAMLCommon.TSBSAMLResponseStatusCodeEvent;
import obnorix.SAMLCommon.TSBSAMLSessionEvent;
import obnorix.SSLServer.TElSSLServer;

public class TElSimpleSAMLIdPServerSessionThread extends TElSimpleSAMLServerSessionThread
{
	/**
	 * Calls fpc_init_typed_consts_helper once when the class loads; that helper's body here is
	 * empty.
	 */
	static
	{
		fpc_init_typed_consts_helper();
	}
	
	
	/**
	 * Identity provider built by createTransport. It is null until that call and replaced on each
	 * later call; setup configures it and getSSLServer reads from it.
	 */
	TElSAMLIdentityProvider FServer;
	
	public TElSimpleSAMLIdPServerSessionThread()
	{
	}
	
	public TElSimpleSAMLIdPServerSessionThread(boolean CreateSuspended)
	{
		super(CreateSuspended);
	}
	
	/**
	 * Creates an instance through a class-dispatched factory. A CreateMethodPointer is built for
	 * create__fpcvirtualclassmethod__(Class, boolean) looked up from vmClass and deep-copied into
	 * p. p is then invoked with AOwner, so the result is whatever that method returns for vmClass.
	 */
	public static TElSimpleSAMLIdPServerSessionThread create(Class vmClass, boolean AOwner)
	{
		CreateMethodPointer p = new CreateMethodPointer();
		new CreateMethodPointer(vmClass, "create__fpcvirtualclassmethod__", new Class[] { Class.class, Boolean.TYPE }).fpcDeepCopy(p);
		return p.invoke(AOwner);
	}
	/**
	 * Default factory body: it ignores vmClass and passes AOwner to the constructor as
	 * CreateSuspended.
	 */
	public static TElSimpleSAMLIdPServerSessionThread create__fpcvirtualclassmethod__(Class vmClass, boolean AOwner)
	{
		return new TElSimpleSAMLIdPServerSessionThread(AOwner);
	}
	public static void fpc_init_typed_consts_helper()
	{
	}
	
	@Override
	public void Destroy()
	{
		super.Destroy();
	}
	
	/**
	 * Each call builds a new identity provider, stores it in FServer for setup and getSSLServer,
	 * and returns it as this session's transport.
	 */
	@Override
	public TElTransportControlBase createTransport()
	{
		FServer = new TElSAMLIdentityProvider();
		return FServer; 
	}
	
	/**
	 * Validity is set to cvInvalid first, so the certificate is rejected unless the owner has an
	 * OnCertificateValidate handler that changes Result. That handler receives this thread as its
	 * sender, not the original Sender.
	 */
	public final void doSrvCertificateValidate(EventSender Sender, TElX509Certificate Certificate, TElX509CertificateValidateResult Result)
	{
		Result.Validity = TSBCertificateValidity.cvInvalid;
		if (((TElSimpleSAMLIdPServer)getOwner()).getOnCertificateValidate().method.method != null)
		{
			((TElSimpleSAMLIdPServer)getOwner()).getOnCertificateValidate().invoke(this, Certificate, Result);
		}
	}
	
	/**
	 * Forwards to the owner's OnChooseAuthnContext only when a handler method is assigned;
	 * otherwise AuthnContext is left as the caller passed it.
	 */
	public final void doSrvChooseAuthnContext(EventSender Sender, TElSAMLAuthnRequestElement AuthnRequest, TSBString AuthnContext)
	{
		if (((TElSimpleSAMLIdPServer)getOwner()).getOnChooseAuthnContext().method.method != null)
		{
			((TElSimpleSAMLIdPServer)getOwner()).getOnChooseAuthnContext().invoke(this, AuthnRequest, AuthnContext);
		}
	}
	
	/**
	 * Forwards to the owner's OnChooseNameIDPolicyFormat only when a handler is assigned, with
	 * this thread as sender; otherwise AllowedNameIDPolicy is untouched.
	 */
	public final void doSrvChooseNameIDPolicyFormat(EventSender Sender, TElSAMLIDPSession Session, TSBString AllowedNameIDPolicy)
	{
		if (((TElSimpleSAMLIdPServer)getOwner()).getOnChooseNameIDPolicyFormat().method.method != null)
		{
			((TElSimpleSAMLIdPServer)getOwner()).getOnChooseNameIDPolicyFormat().invoke(this, Session, AllowedNameIDPolicy);
		}
	}
	
	/**
	 * Serves the owner's IDP SSO page text as UTF-8 through a two-call size protocol. For example,
	 * if the encoded content is 3 bytes, a call with BufferLength 0 sets BufferLength to 3. A
	 * second call with a 3-byte Buffer and BufferLength 3 then fills Buffer. When the encoded
	 * content has no bytes, Buffer and BufferLength are left alone.
	 */
	public final void doSrvPageContent(EventSender Sender, TElHTTPServerRequestParams Request, TElHTTPServerResponseParams Response, byte[] Buffer, TSBInteger BufferLength)
	{
		byte[] data = (byte[])null;
		data = SBStrUtils.strToUTF8(((TElSimpleSAMLIdPServer)getOwner()).getIDPSSOPageContent());
		int length;
		if (data != null)
		{
			length = data.length;
		}
		else
		{
			length = 0;
		}
		if (length > 0)
		{
			// A non-positive BufferLength is a size query: the needed byte count is written into
			// BufferLength and nothing is copied.
			if (TSBInteger.lower_or_equal(BufferLength, 0))
			{
				TSBInteger.assign(length).fpcDeepCopy(BufferLength);
			}
			else
			{
				if (TSBInteger.greater(BufferLength, 0))
				{
					// Copies exactly BufferLength bytes, starting at offset 0 of both the encoded
					// data and Buffer.
					SBUtils.sbMove(data, 0, Buffer, 0, TSBInteger.assign(BufferLength));
				}
			}
		}
		// release the temporary UTF-8 copy of the page content
		byte[][] dataRef = new byte[1][];
		ArrayHelper.clear(dataRef, 0);
		dataRef[0] = data;
		SBUtils.releaseArray(dataRef);
		// This runs after the built-in copy, so an assigned OnPageContent handler sees Buffer and
		// BufferLength already set and can overwrite them.
		if (((TElSimpleSAMLIdPServer)getOwner()).getOnPageContent().method.method != null)
		{
			((TElSimpleSAMLIdPServer)getOwner()).getOnPageContent().invoke(this, Request, Response, Buffer, BufferLength);
		}
	}
	
	/**
	 * Returns a certificate only when the owner has exactly one service provider. With zero
	 * providers, or two or more, there is no single provider to take it from, so the result is
	 * null.
	 */
	@Override
	public TElX509Certificate getBindingVerificationCert()
	{
		TElX509Certificate result = null;
		if (((TElSimpleSAMLIdPServer)getOwner()).getServiceProviderCount() != 1)
		{
			result = null;
		}
		else
		{
			// Index 0 is the only valid index here, because the count is exactly 1.
			result = ((TElSimpleSAMLIdPServer)getOwner()).getServiceProviders(0).getSigningCertificate();
		}
		return result;
	}
	
	/**
	 * Typed view of FOwner; setup uses it to read every configuration value it copies.
	 */
	public final TElSimpleSAMLIdPServer getOwner_4()
	{
		return (TElSimpleSAMLIdPServer)FOwner;
	}
	/**
	 * Returns null before createTransport has run. After that, the SSL server comes from the
	 * identity provider's HTTPS server.
	 */
	@Override
	public TElSSLServer getSSLServer()
	{
		return (FServer == null) ? null : FServer.FHTTPSServer.getSSLServer();
	}
	
	/**
	 * Copies the owner's configuration into FServer and wires its events, so it must run after
	 * createTransport. Class.forName("[B") resolves the byte[] class for the handler signatures,
	 * which is why ClassNotFoundException is declared.
	 */
	@Override
	public void setup()
		 throws java.lang.ClassNotFoundException
	{
		FServer.setOwnLists(false);
		// TLS mode and the transport's certificate store come from the owner's UseTLS and
		// CertStorage. The owner's SigningCertStorage is set separately below, through
		// setCertStorage on FServer itself.
		FServer.getControl().setSSLMode(getOwner_4().getUseTLS());
		FServer.getControl().setCertStorage(getOwner_4().getCertStorage());
		// Each event object names a handler method on this thread along with its parameter types;
		// the name and types have to match that handler's declared signature.
		FServer.setOnSend(new TSBSendEvent(this, "doSrvSend", new Class[] { EventSender.class, Class.forName("[B") }));
		FServer.setOnReceive(new TSBReceiveEvent(this, "doSrvReceive", new Class[] { EventSender.class, Class.forName("[B"), Integer.TYPE, TSBInteger.class }));
		FServer.setOnOpenConnection(new TSBOpenConnectionEvent(this, "doSrvOpen", new Class[] { EventSender.class }));
		FServer.setOnCloseConnection(new TSBCloseConnectionEvent(this, "doSrvClose", new Class[] { EventSender.class, TSBCloseReason.class }));
		FServer.setOnSSLError(new TSBErrorEvent(this, "doSSLError", new Class[] { EventSender.class, Integer.TYPE, Boolean.TYPE, Boolean.TYPE }));
		FServer.setOnSessionCreate(new TSBSAMLSessionEvent(this, "doSrvSessionCreate", new Class[] { EventSender.class, TElSAMLSession.class }));
		FServer.setOnSessionDestroy(new TSBSAMLSessionEvent(this, "doSrvSessionDestroy", new Class[] { EventSender.class, TElSAMLSession.class }));
		FServer.setOnLogout(new TSBSAMLLogoutEvent(this, "doSrvLogout", new Class[] { EventSender.class, TElSAMLSession.class, TElHTTPServerResponseParams.class }));
		FServer.setOnBeforeHTTPSServerUse(new TSBSAMLBeforeHTTPSServerUseEvent(this, "doSrvBeforeHTTPSServerUse", new Class[] { EventSender.class, EventSender.class }));
		FServer.setOnBeforeHTTPSClientUse(new TSBSAMLBeforeHTTPSClientUseEvent(this, "doSrvBeforeHTTPSClientUse", new Class[] { EventSender.class, EventSender.class }));
		FServer.setOnRequestPrepared(new TSBSAMLRequestPreparedEvent(this, "doSrvRequestPrepared", new Class[] { EventSender.class, TElSAMLRequestAbstractType.class }));
		FServer.setOnRequestReceived(new TSBSAMLRequestReceivedEvent(this, "doSrvRequestReceived", new Class[] { EventSender.class, TElSAMLRequestAbstractType.class, TSBBoolean.class }));
		FServer.setOnResponseReceived(new TSBSAMLResponseReceivedEvent(this, "doSrvResponseReceived", new Class[] { EventSender.class, TElSAMLStatusResponseType.class, TSBBoolean.class }));
		FServer.setOnResponsePrepared(new TSBSAMLResponsePreparedEvent(this, "doSrvResponsePrepared", new Class[] { EventSender.class, TElSAMLStatusResponseType.class }));
		FServer.setOnMetadataPrepared(new TSBSAMLMetadataPreparedEvent(this, "doSrvMetadataPrepared", new Class[] { EventSender.class, TElSAMLMetadata.class }));
		FServer.setOnBindingXMLPrepared(new TSBSAMLBindingXMLPreparedEvent(this, "doSrvBindingXMLPrepared", new Class[] { EventSender.class, String.class }));
		FServer.setOnBeforeBindingUse(new TSBSAMLBeforeBindingUseEvent(this, "doSrvBeforeBindingUse", new Class[] { EventSender.class, TElSAMLBinding.class, TSBSAMLBindingMode.class }));
		FServer.setOnResponseStatusCode(new TSBSAMLResponseStatusCodeEvent(this, "doSrvResponseStatusCode", new Class[] { EventSender.class, TSBInteger.class, TSBString.class, TSBBoolean.class }));
		FServer.setURL(getOwner_4().getURL());
		FServer.setServerName(getOwner_4().getServerName());
		FServer.setMetadataURL(getOwner_4().getMetadataURL());
		FServer.setSignMetadata(getOwner_4().getSignMetadata());
		FServer.setSessionCookieName(getOwner_4().getSessionCookieName());
		FServer.setSessionTTL(getOwner_4().getSessionTTL());
		FServer.setSigningCertificate(getOwner_4().getSigningCertificate());
		FServer.setCertStorage(getOwner_4().getSigningCertStorage());
		FServer.setEncryptionCertificate(getOwner_4().getEncryptionCertificate());
		FServer.setMetaSigningCertificate(getOwner_4().getMetaSigningCertificate());
		FServer.setSessionManager(getOwner_4().getSessionManager());
		FServer.setSingleLogoutServiceBindings(getOwner_4().getSingleLogoutServiceBindings());
		FServer.setSingleLogoutService(getOwner_4().getSingleLogoutService());
		FServer.setAccessLevel(getOwner_4().getAccessLevel());
		FServer.setMaxIssueInstantTimeDiff(getOwner_4().getMaxIssueInstantTimeDiff());
		{
			// The remaining settings, event bindings and collection copies all read from this one
			// owner reference.
			TElSimpleSAMLIdPServer with = getOwner_4();
			FServer.setArtifactResolutionService(with.getArtifactResolutionService());
			FServer.setArtifactStorage(with.getArtifactStorage());
			// Authn context classes are copied into FServer's existing list through assign, rather
			// than by replacing the list object.
			FServer.getSupportedAuthnContextClasses().assign(with.getSupportedAuthnContextClasses());
			FServer.setSingleSignOnService(with.getSingleSignOnService());
			FServer.setArtifactResolutionService(with.getArtifactResolutionService());
			FServer.setAttributeQueryService(with.getAttributeQueryService());
			FServer.setAuthSource(with.getAuthSource());
			FServer.setWantAuthnRequestsSigned(with.getWantAuthnRequestsSigned());
			FServer.setConfirmationCertificate(with.getConfirmationCertificate());
			FServer.setSingleSignOnServiceBindings(with.getSingleSignOnServiceBindings());
			FServer.setAuthFormTemplate(with.getAuthFormTemplate());
			FServer.setLoginAttemptsLimit(with.getLoginAttemptsLimit());
			FServer.setAssertionsTTL(with.getAssertionsTTL());
			FServer.setAssertionsOneTimeUse(with.getAssertionsOneTimeUse());
			FServer.setSignResponse(with.getSignResponse());
			FServer.setSignAssertions(with.getSignAssertions());
			FServer.setPreferredSingleSignOnResponseBinding(with.getPreferredSingleSignOnResponseBinding());
			FServer.setPreferredSingleLogoutResponseBinding(with.getPreferredSingleLogoutResponseBinding());
			FServer.setEncryptAssertions(with.getEncryptAssertions());
			FServer.setDefaultPassiveAuthnContextClassRef(with.getDefaultPassiveAuthnContextClassRef());
			FServer.setSubjectConfirmationMethod(with.getSubjectConfirmationMethod());
			FServer.setDefaultNameIDPolicyFormat(with.getDefaultNameIDPolicyFormat());
			FServer.setNotBeforeTimeout(with.getNotBeforeTimeout());
			FServer.setAllowIDPSSO(with.getAllowIDPSSO());
			FServer.setIDPSSOPage(with.getIDPSSOPage());
			FServer.setCompatibilityOptions(with.getCompatibilityOptions());
			// These four bindings route to the handlers defined in this class, which forward on to
			// the owner's events.
			FServer.setOnCertificateValidate(new TSBCertificateValidateEvent(this, "doSrvCertificateValidate", new Class[] { EventSender.class, TElX509Certificate.class, TElX509CertificateValidateResult.class }));
			FServer.setOnChooseAuthnContext(new TSBSAMLChooseAuthnContext(this, "doSrvChooseAuthnContext", new Class[] { EventSender.class, TElSAMLAuthnRequestElement.class, TSBString.class }));
			FServer.setOnChooseNameIDPolicyFormat(new TSBSAMLChooseNameIDPolicyFormatEvent(this, "doSrvChooseNameIDPolicyFormat", new Class[] { EventSender.class, TElSAMLIDPSession.class, TSBString.class }));
			FServer.setOnPageContent(new TSBSAMLPageContentEvent(this, "doSrvPageContent", new Class[] { EventSender.class, TElHTTPServerRequestParams.class, TElHTTPServerResponseParams.class, Class.forName("[B"), TSBInteger.class }));
			{
				// Walks indexes 0 to count-1. With 3 service providers, v is 2 and the loop adds
				// indexes 0, 1 and 2; with none, v is -1 and the loop is skipped.
				int v = with.getServiceProviderCount() - 1;
				if (v >= 0)
				{
					int i = -1;
					do
					{
						i++;
						FServer.addServiceProvider(with.getServiceProviders(i));
					}
					while (!(i == v));
				}
			}
			{
				// The same index walk for IdP SSO links, adding each one to FServer in the owner's
				// order.
				int v = with.getIdPSSOLinkCount() - 1;
				if (v >= 0)
				{
					int i = -1;
					do
					{
						i++;
						FServer.addIdPSSOLink(with.getIdPSSOLinks(i));
					}
					while (!(i == v));
				}
			}
		}
	}
	/**
	 * Typed pointer for the factory method used by create. invoke boxes the boolean and casts the
	 * returned object to the session thread type.
	 */
	public static final class CreateMethodPointer extends MethodPointer
	{
		public CreateMethodPointer()
		{
		}
		
		public CreateMethodPointer(Object target, String methodName, final Class<?>[] args)
		{
			super(target, methodName, args);
		}
		
		public CreateMethodPointer(ClassTypeDescriptor t)
		{
			super(t);
		}
		
		
		public final TElSimpleSAMLIdPServerSessionThread invoke(boolean a0)
		{
			return (TElSimpleSAMLIdPServerSessionThread)invokeObjectFunc(new Object[] { (boolean)(a0) });
		}
		
	}

}
