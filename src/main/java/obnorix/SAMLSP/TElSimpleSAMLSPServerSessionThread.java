/*
 * Runs one session of a simple SAML service provider server. createTransport builds a
 * TElSAMLServiceProvider and keeps it in FServer. setup then copies the owning server's
 * configuration into that provider and binds each provider event to a handler method on this
 * thread, named by string along with its parameter types. The SP-specific handlers defined here
 * forward each event to the owner's matching event, passing this thread as the sender.
 * createTransport must run before setup, because setup dereferences FServer without a null check.
 */
package obnorix.SAMLSP;

import app.crypto.support.ClassTypeDescriptor;
import app.crypto.support.EventSender;
import app.crypto.support.MethodPointer;

import obnorix.Base.TElTransportControlBase;
import obnorix.Base.TElX509Certificate;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBCloseConnectionEvent;
import obnorix.Base.TSBCloseReason;
import obnorix.Base.TSBErrorEvent;
import obnorix.Base.TSBInteger;
import obnorix.Base.TSBObject;
import obnorix.Base.TSBOpenConnectionEvent;
import obnorix.Base.TSBReceiveEvent;
import obnorix.Base.TSBSendEvent;
import obnorix.Base.TSBString;
import obnorix.HTTPServer.TElHTTPServerResponseParams;
import obnorix.SAMLCommon.TElSAMLBinding;
import obnorix.SAMLCommon.TElSAMLEntityDescriptorElement;
import obnorix.SAMLCommon.TElSAMLMetadata;
import obnorix.SAMLCommon.TElSAMLNameIDPolicyElement;
import obnorix.SAMLCommon.TElSAMLRequestAbstractType;
import obnorix.SAMLCommon.TElSAMLSession;
import obnorix.SAMLCommon.TElSAMLStatusElement;
import obnorix.SAMLCommon.TElSAMLStatusResponseType;
import obnorix.SAMLCommon.TElSimpleSAMLServerSessionThread;
import obnorix.SAMLCommon.TSBSAMLBeforeBindingUseEvent;
import obnorix.SAMLCommon.TSBSAMLBeforeHTTPSClientUseEvent;
import obnorix.SAMLCommon.TSBSAMLBeforeHTTPSServerUseEvent;
import obnorix.SAMLCommon.TSBSAMLBindingMode;
import obnorix.SAMLCommon.TSBSAMLBindingXMLPreparedEvent;
import obnorix.SAMLCommon.TSBSAMLChooseMetadataDescriptorEvent;
import obnorix.SAMLCommon.TSBSAMLLogoutEvent;
import obnorix.SAMLCommon.TSBSAMLMetadataPreparedEvent;
import obnorix.SAMLCommon.TSBSAMLRequestPreparedEvent;
import obnorix.SAMLCommon.TSBSAMLRequestReceivedEvent;
import obnorix.SAMLCommon.TSBSAMLResourceCloseEvent;
import obnorix.SAMLCommon.TSBSAMLResourceOpenEvent;
import obnorix.SAMLCommon.TSBSAMLResourceReadEvent;
import obnorix.SAMLCommon.TSBSAMLResponderErrorEvent;
import obnorix.SAMLCommon.TSBSAMLResponsePreparedEvent;
import obnorix.SAMLCommon.TSBSAMLResponseReceivedEvent;
import obnorix.SAMLCommon.TSBSAMLResponseStatusCodeEvent;
import obnorix.SAMLCommon.TSBSAMLSessionEvent;
import obnorix.SSLServer.TElSSLServer;

public class TElSimpleSAMLSPServerSessionThread extends TElSimpleSAMLServerSessionThread
{
	/**
	 * Assigned only by createTransport and null until then; setup and getSSLServer both read it.
	 */
	TElSAMLServiceProvider FServer;
	
	static {
	
		// The helper's body is empty, so loading the class does nothing beyond this call.
		fpc_init_typed_consts_helper();
	
	}
	
	public TElSimpleSAMLSPServerSessionThread(boolean createSuspended)
	
	{
	
		super(createSuspended);
	
	}
	
	public TElSimpleSAMLSPServerSessionThread()
	
	{
	
		super();
	
	}
	
	public static void fpc_init_typed_consts_helper() { }
	
	/**
	 * Resolves a static method named create__fpcvirtualclassmethod__ with a (Class, boolean)
	 * signature on the given class, and copies that binding into a fresh VirtualCreateMethod. It
	 * then invokes the copy with createSuspended, so the class passed in decides which constructor
	 * runs.
	 */
	public static TElSimpleSAMLSPServerSessionThread create(Class Struct, boolean createSuspended)
	
	{
		VirtualCreateMethod createMethod = new VirtualCreateMethod();
	
		new VirtualCreateMethod(Struct, "create__fpcvirtualclassmethod__", new Class[] {Class.class, boolean.class}).fpcDeepCopy(createMethod);
		return createMethod.invoke(createSuspended);
	
	}
	
	// looked up by name when the thread is created through its class
	public static TElSimpleSAMLSPServerSessionThread create__fpcvirtualclassmethod__(Class Struct, boolean createSuspended)
	
	{
	
		// Struct is ignored here, so this version always builds this exact class.
		return new TElSimpleSAMLSPServerSessionThread(createSuspended);
	
	}
	
	/**
	 * Adds nothing to the base teardown.
	 */
	@Override
	
	public void Destroy()
	
	{
	
		super.Destroy();
	
	}
	
	/**
	 * Each call builds a new provider and overwrites FServer, so setup and getSSLServer always
	 * work on the most recently created transport.
	 */
	@Override
	
	public TElTransportControlBase createTransport()
	
	{
		TElTransportControlBase result;
	
		FServer = new TElSAMLServiceProvider();
		result = FServer;
		return result;
	
	}
	
	/**
	 * Needs createTransport to have run first. The owner must be a TElSimpleSAMLSPServer, or the
	 * cast fails with ClassCastException. ClassNotFoundException is declared because of the
	 * Class.forName lookups below.
	 */
	@Override
	
	public void setup() throws ClassNotFoundException
	
	{
		TElSimpleSAMLSPServer owner = ((TElSimpleSAMLSPServer)(getOwner()));
		int i;
		int last;
	
		FServer.setOwnLists(false);
		// TLS mode and certificate storage go to the provider's control object, separately from
		// the signing storage set further down.
		FServer.getControl().setSSLMode(getSPOwner().getUseTLS());
		FServer.getControl().setCertStorage(getSPOwner().getCertStorage());
		// "[B" is the JVM class name for byte[]. Each handler is found by name and exact parameter
		// types, so renaming a handler or changing its signature breaks the binding.
		FServer.setOnSend(new TSBSendEvent(this, "doSrvSend", new Class[] {EventSender.class, Class.forName("[B")}));
		FServer.setOnReceive(new TSBReceiveEvent(this, "doSrvReceive", new Class[] {EventSender.class, Class.forName("[B"), Integer.TYPE, TSBInteger.class}));
		FServer.setOnOpenConnection(new TSBOpenConnectionEvent(this, "doSrvOpen", new Class[] {EventSender.class}));
		FServer.setOnCloseConnection(new TSBCloseConnectionEvent(this, "doSrvClose", new Class[] {EventSender.class, TSBCloseReason.class}));
		FServer.setOnSSLError(new TSBErrorEvent(this, "doSSLError", new Class[] {EventSender.class, Integer.TYPE, Boolean.TYPE, Boolean.TYPE}));
		FServer.setOnSessionCreate(new TSBSAMLSessionEvent(this, "doSrvSessionCreate", new Class[] {EventSender.class, TElSAMLSession.class}));
		FServer.setOnSessionDestroy(new TSBSAMLSessionEvent(this, "doSrvSessionDestroy", new Class[] {EventSender.class, TElSAMLSession.class}));
		FServer.setOnLogout(new TSBSAMLLogoutEvent(this, "doSrvLogout", new Class[] {EventSender.class, TElSAMLSession.class, TElHTTPServerResponseParams.class}));
		FServer.setOnBeforeHTTPSServerUse(new TSBSAMLBeforeHTTPSServerUseEvent(this, "doSrvBeforeHTTPSServerUse", new Class[] {EventSender.class, EventSender.class}));
		FServer.setOnBeforeHTTPSClientUse(new TSBSAMLBeforeHTTPSClientUseEvent(this, "doSrvBeforeHTTPSClientUse", new Class[] {EventSender.class, EventSender.class}));
		FServer.setOnRequestPrepared(new TSBSAMLRequestPreparedEvent(this, "doSrvRequestPrepared", new Class[] {EventSender.class, TElSAMLRequestAbstractType.class}));
		FServer.setOnRequestReceived(new TSBSAMLRequestReceivedEvent(this, "doSrvRequestReceived", new Class[] {EventSender.class, TElSAMLRequestAbstractType.class, TSBBoolean.class}));
		FServer.setOnResponseReceived(new TSBSAMLResponseReceivedEvent(this, "doSrvResponseReceived", new Class[] {EventSender.class, TElSAMLStatusResponseType.class, TSBBoolean.class}));
		FServer.setOnResponsePrepared(new TSBSAMLResponsePreparedEvent(this, "doSrvResponsePrepared", new Class[] {EventSender.class, TElSAMLStatusResponseType.class}));
		FServer.setOnMetadataPrepared(new TSBSAMLMetadataPreparedEvent(this, "doSrvMetadataPrepared", new Class[] {EventSender.class, TElSAMLMetadata.class}));
		FServer.setOnBindingXMLPrepared(new TSBSAMLBindingXMLPreparedEvent(this, "doSrvBindingXMLPrepared", new Class[] {EventSender.class, String.class}));
		FServer.setOnBeforeBindingUse(new TSBSAMLBeforeBindingUseEvent(this, "doSrvBeforeBindingUse", new Class[] {EventSender.class, TElSAMLBinding.class, TSBSAMLBindingMode.class}));
		FServer.setOnResponseStatusCode(new TSBSAMLResponseStatusCodeEvent(this, "doSrvResponseStatusCode", new Class[] {EventSender.class, TSBInteger.class, TSBString.class, TSBBoolean.class}));
		FServer.setOnResponderError(new TSBSAMLResponderErrorEvent(this, "doSrvResponderError", new Class[] {EventSender.class, TElSAMLStatusElement.class, TSBInteger.class, TSBString.class}));
		// These settings are read through getSPOwner, which casts FOwner, whereas owner above
		// comes from getOwner().
		FServer.setURL(getSPOwner().getURL());
		FServer.setServerName(getSPOwner().getServerName());
		FServer.setMetadataURL(getSPOwner().getMetadataURL());
		FServer.setSignMetadata(getSPOwner().getSignMetadata());
		FServer.setSessionCookieName(getSPOwner().getSessionCookieName());
		FServer.setSAMLSessionCookieName(getSPOwner().getSAMLSessionCookieName());
		FServer.setSessionTTL(getSPOwner().getSessionTTL());
		FServer.setSigningCertificate(getSPOwner().getSigningCertificate());
		FServer.setCertStorage(getSPOwner().getSigningCertStorage());
		FServer.setEncryptionCertificate(getSPOwner().getEncryptionCertificate());
		FServer.setMetaSigningCertificate(getSPOwner().getMetaSigningCertificate());
		FServer.setAccessLevel(getSPOwner().getAccessLevel());
		FServer.setMaxIssueInstantTimeDiff(getSPOwner().getMaxIssueInstantTimeDiff());
		FServer.setSessionManager(getSPOwner().getSessionManager());
		FServer.setSingleLogoutService(getSPOwner().getSingleLogoutService());
		byte[] sourceID = owner.getSourceID();
		// A null source ID counts as length 0, as does an empty one. Either way the provider keeps
		// its own value instead of being given an empty array.
		if ((sourceID != null ? sourceID.length : 0) > 0)
		{
			FServer.setSourceID(owner.getSourceID());
		}
		byte[] idpSourceID = owner.getIDPSourceID();
		if ((idpSourceID != null ? idpSourceID.length : 0) > 0)
		{
			FServer.setIDPSourceID(owner.getIDPSourceID());
		}
		{
			// The loop runs indices 0 through count-1. With a count of 0, last is -1 and the
			// do-while is skipped. With a count of 3, i goes -1→0, 1, 2 and stops when it equals
			// last.
			last = owner.getIDPSingleSignOnServiceCount() - 1;
			i = 0 - 1;
			if (last >= 0)
				do {
					i++;
					FServer.addIDPSingleSignOnService(owner.getIDPSingleSignOnServices(i));
				} while (i != last);
		}
		{
			// Same index pattern for the IdP single logout services.
			last = owner.getIDPSingleLogoutServiceCount() - 1;
			i = 0 - 1;
			if (last >= 0)
				do {
					i++;
					FServer.addIDPSingleLogoutService(owner.getIDPSingleLogoutServices(i));
				} while (i != last);
		}
		{
			// Same index pattern for the IdP artifact resolution services.
			last = owner.getIDPArtifactResolutionServiceCount() - 1;
			i = 0 - 1;
			if (last >= 0)
				do {
					i++;
					FServer.addIDPArtifactResolutionService(owner.getIDPArtifactResolutionServices(i));
				} while (i != last);
		}
		{
			// Same index pattern for the IdP attribute query services.
			last = owner.getIDPAttributeQueryServiceCount() - 1;
			i = 0 - 1;
			if (last >= 0)
				do {
					i++;
					FServer.addIDPAttributeQueryService(owner.getIDPAttributeQueryServices(i));
				} while (i != last);
		}
		// The provider's own list objects are updated through assign rather than replaced through
		// a setter like the other settings.
		FServer.getProtectedResources().assign(owner.getProtectedResources());
		FServer.getIDPNameIDFormats().assign(owner.getIDPNameIDFormats());
		FServer.setMetadata(owner.getMetadata());
		FServer.setAutoIDPSourceID(owner.getAutoIDPSourceID());
		FServer.setAssertionsOneTimeUseCache(owner.getAssertionsOneTimeUseCache());
		FServer.setSPToIDPBinding(owner.getSPToIDPBinding());
		FServer.setPreferredIDPToSPBinding(owner.getPreferredIDPToSPBinding());
		FServer.setSingleLogoutServiceBindings(owner.getSingleLogoutServiceBindings());
		FServer.setAssertionConsumerServiceBindings(owner.getAssertionConsumerServiceBindings());
		FServer.setAssertionConsumerService(owner.getAssertionConsumerService());
		FServer.setArtifactResolutionService(owner.getArtifactResolutionService());
		FServer.setLogoutPage(owner.getLogoutPage());
		FServer.setIssuer(owner.getIssuer());
		FServer.setSendBufferSize(owner.getSendBufferSize());
		FServer.setIDPSigningCertificate(owner.getIDPSigningCertificate());
		FServer.setIDPEncryptionCertificate(owner.getIDPEncryptionCertificate());
		FServer.setIDPMetaSigningCertificate(owner.getIDPMetaSigningCertificate());
		FServer.setIDPAllowCreateIdentifier(owner.getIDPAllowCreateIdentifier());
		FServer.setIDPNameIDFormatIndex(owner.getIDPNameIDFormatIndex());
		FServer.setIDPPreferredNameIDFormat(owner.getIDPPreferredNameIDFormat());
		FServer.setSignAuthnRequests(owner.getSignAuthnRequests());
		FServer.setSignLogoutRequests(owner.getSignLogoutRequests());
		FServer.setSignArtifactResolveRequests(owner.getSignArtifactResolveRequests());
		FServer.setRedirectOnLogoutPage(owner.getRedirectOnLogoutPage());
		FServer.setArtifactStorage(owner.getArtifactStorage());
		FServer.setRedirectToSuppliedResource(owner.getRedirectToSuppliedResource());
		FServer.setIDPEntityID(owner.getIDPEntityID());
		// The SP-specific events are bound last. Each of these handlers is defined below in this
		// class.
		FServer.setOnChangeSessionStage(new TSBSAMLChangeSPSessionStageEvent(this, "doSrvChangeSPSessionStage", new Class[] {EventSender.class, TElSAMLSPSession.class, TSBSAMLSPStage.class}));
		FServer.setOnResourceOpen(new TSBSAMLResourceOpenEvent(this, "doSrvResourceOpen", new Class[] {EventSender.class, String.class, TSBObject.class}));
		FServer.setOnResourceRead(new TSBSAMLResourceReadEvent(this, "doSrvResourceRead", new Class[] {EventSender.class, Object.class, Class.forName("[B"), TSBInteger.class}));
		FServer.setOnResourceClose(new TSBSAMLResourceCloseEvent(this, "doSrvResourceClose", new Class[] {EventSender.class, Object.class}));
		FServer.setOnChooseMetadataIDPDescriptor(new TSBSAMLChooseMetadataDescriptorEvent(this, "doSrvChooseMetadataIDPDescriptor", new Class[] {EventSender.class, TElSAMLEntityDescriptorElement.class, TSBBoolean.class}));
		FServer.setOnChooseNameIDPolicy(new TSBSAMLChooseNameIDPolicyEvent(this, "doSrvChooseNameIDPolicy", new Class[] {EventSender.class, TElSAMLSPSession.class, TElSAMLNameIDPolicyElement.class}));
	
	}
	
	/**
	 * Forwards only when the owner's event has a target (method.method not null); otherwise the
	 * stage change is silently ignored. The owner's handler receives this thread as the sender,
	 * and the provider's Sender argument is dropped.
	 */
	public final void doSrvChangeSPSessionStage(EventSender Sender, TElSAMLSPSession SessionRec, TSBSAMLSPStage Stage)
	
	{
	
		if (((TElSimpleSAMLSPServer)(getOwner())).getOnChangeSessionStage().method.method != null)
			((TElSimpleSAMLSPServer)(getOwner())).getOnChangeSessionStage().invoke(this,SessionRec,Stage);
	
	}
	
	/**
	 * Cancel is passed on as the same TSBBoolean object, so a value the owner's handler stores in
	 * it is what the provider reads afterwards.
	 */
	public final void doSrvChooseMetadataIDPDescriptor(EventSender Sender, TElSAMLEntityDescriptorElement EntityDescriptor, TSBBoolean Cancel)
	
	{
	
		if (((TElSimpleSAMLSPServer)(getOwner())).getOnChooseMetadataIDPDescriptor().method.method != null)
			((TElSimpleSAMLSPServer)(getOwner())).getOnChooseMetadataIDPDescriptor().invoke(this,EntityDescriptor,Cancel);
	
	}
	
	/**
	 * The policy element is passed on unchanged, so the owner's handler can edit it in place for
	 * the provider.
	 */
	public final void doSrvChooseNameIDPolicy(EventSender Sender, TElSAMLSPSession Session, TElSAMLNameIDPolicyElement NameIDPolicy)
	
	{
	
		if (((TElSimpleSAMLSPServer)(getOwner())).getOnChooseNameIDPolicy().method.method != null)
			((TElSimpleSAMLSPServer)(getOwner())).getOnChooseNameIDPolicy().invoke(this,Session,NameIDPolicy);
	
	}
	
	/**
	 * Res is whatever object the owner's open handler supplied for this resource.
	 */
	public final void doSrvResourceClose(EventSender Sender, Object Res)
	
	{
	
		if (((TElSimpleSAMLSPServer)(getOwner())).getOnResourceClose().method.method != null)
			((TElSimpleSAMLSPServer)(getOwner())).getOnResourceClose().invoke(this,Res);
	
	}
	
	/**
	 * Res is a TSBObject holder. The owner's handler places the opened resource object in it, and
	 * read and close later receive that object.
	 */
	public final void doSrvResourceOpen(EventSender Sender, String ResPath, TSBObject Res)
	
	{
	
		if (((TElSimpleSAMLSPServer)(getOwner())).getOnResourceOpen().method.method != null)
			((TElSimpleSAMLSPServer)(getOwner())).getOnResourceOpen().invoke(this,ResPath,Res);
	
	}
	
	/**
	 * Buffer and the Count holder are the same objects the provider passed in, so the bytes
	 * written and the count set by the owner's handler reach the provider directly.
	 */
	public final void doSrvResourceRead(EventSender Sender, Object Res, byte[] Buffer, TSBInteger Count)
	
	{
	
		if (((TElSimpleSAMLSPServer)(getOwner())).getOnResourceRead().method.method != null)
			((TElSimpleSAMLSPServer)(getOwner())).getOnResourceRead().invoke(this,Res,Buffer,Count);
	
	}
	
	/**
	 * Reads the owner's IdP signing certificate at call time, not the copy handed to FServer
	 * during setup. A later change on the owner is therefore seen here.
	 */
	@Override
	
	public TElX509Certificate getBindingVerificationCert()
	
	{
		TElX509Certificate result;
	
		result = ((TElSimpleSAMLSPServer)(getOwner())).getIDPSigningCertificate();
		return result;
	
	}
	
	/**
	 * Casts FOwner directly. An owner of any other type throws ClassCastException.
	 */
	public final TElSimpleSAMLSPServer getSPOwner()
	
	{
		TElSimpleSAMLSPServer result;
	
		result = ((TElSimpleSAMLSPServer)(FOwner));
		return result;
	
	}
	
	/**
	 * Returns null before createTransport has run. Otherwise it returns the SSL server held by the
	 * provider's HTTPS server field.
	 */
	@Override
	
	public TElSSLServer getSSLServer()
	
	{
		TElSSLServer result;
	
		if (FServer == null)
			result = null;
		else
			result = (FServer.FHTTPSServer.getSSLServer());
		return result;
	
	}
	
	/**
	 * Typed wrapper used by create, so the looked-up factory method returns a
	 * TElSimpleSAMLSPServerSessionThread without a cast at the call site.
	 */
	public static final class VirtualCreateMethod extends MethodPointer
	{
		public VirtualCreateMethod()
		{
		}
		
		public VirtualCreateMethod(Object object, String methodName, Class<?>[] types) {
			super(object, methodName, types);
		}
		
		public VirtualCreateMethod(ClassTypeDescriptor descriptor) {
			super(descriptor);
		}
		
		/**
		 * createSuspended is autoboxed to a Boolean in a one-element array, and the untyped result
		 * is cast back to this thread class.
		 */
		public final TElSimpleSAMLSPServerSessionThread invoke(boolean createSuspended) {
			return (TElSimpleSAMLSPServerSessionThread) invokeObjectFunc(new Object[] {createSuspended});
		}
	}
}
