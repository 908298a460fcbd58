/*
 * Runs one identity-provider session for a TElSimpleSAMLIdPServer. createTransport builds a
 * TElSAMLIdentityProvider and keeps it in FServer. setup then copies the owner's configuration
 * into that provider and binds each provider event to a method of this thread by name and
 * parameter types. The doSrv* relays defined here forward each event to the owner's matching
 * handler, passing this thread rather than the provider as sender. createTransport must run before
 * setup, which dereferences FServer directly; getSSLServer returns null until then.
 */
package obnorix.SAML.IDP;

import app.crypto.support.ArrayHelper;
import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElPublicKeyCrypto;
import obnorix.Base.TElPublicKeyMaterial;
import obnorix.Base.TElStringList;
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
import obnorix.Base.TSBObject;
import obnorix.Base.TSBOpenConnectionEvent;
import obnorix.Base.TSBPublicKeyVerificationResult;
import obnorix.Base.TSBReceiveEvent;
import obnorix.Base.TSBSendEvent;
import obnorix.Base.TSBString;
import obnorix.HTTP.Server.TElHTTPServerRequestParams;
import obnorix.HTTP.Server.TElHTTPServerResponseParams;
import obnorix.HTTP.TSBHTTPMethod;
import obnorix.SAML.TElSAMLAssertionElement;
import obnorix.SAML.TElSAMLAuthnRequestElement;
import obnorix.SAML.TElSAMLBaseProvider;
import obnorix.SAML.TElSAMLBinding;
import obnorix.SAML.TElSAMLElement;
import obnorix.SAML.TElSAMLLogoutRequestElement;
import obnorix.SAML.TElSAMLLogoutResponseElement;
import obnorix.SAML.TElSAMLMetadata;
import obnorix.SAML.TElSAMLRedirectBinding;
import obnorix.SAML.TElSAMLRequestAbstractType;
import obnorix.SAML.TElSAMLSession;
import obnorix.SAML.TElSAMLSignatureHandler;
import obnorix.SAML.TElSAMLStatusResponseType;
import obnorix.SAML.TElSimpleSAMLServerSessionThread;
import obnorix.SAML.TSBSAMLBeforeBindingUseEvent;
import obnorix.SAML.TSBSAMLBeforeHTTPSClientUseEvent;
import obnorix.SAML.TSBSAMLBeforeHTTPSServerUseEvent;
import obnorix.SAML.TSBSAMLBindingMode;
import obnorix.SAML.TSBSAMLBindingXMLPreparedEvent;
import obnorix.SAML.TSBSAMLBindingXMLReceivedEvent;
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
import obnorix.SAML.TSBSAMLResponsePreparedEvent;
import obnorix.SAML.TSBSAMLResponseReceivedEvent;
import obnorix.SAML.TSBSAMLResponseStatusCodeEvent;
import obnorix.SAML.TSBSAMLRetrieveSessionStateEvent;
import obnorix.SAML.TSBSAMLSaveSessionStateEvent;
import obnorix.SAML.TSBSAMLSessionEvent;
import obnorix.SAML.TSBSAMLSessionInfoNeededEvent;
import obnorix.SAML.TSBSAMLSignatureHandlerPreparedEvent;
import obnorix.SAML.TSBSAMLVerifyCredentialsEvent;
import obnorix.SSL.Server.TElSSLServer;

/**
 * Session thread specialised for the identity-provider role; the owner it is created for is
 * expected to be a TElSimpleSAMLIdPServer, since every relay and setup step casts the owner to
 * that type.
 */
public class TElSimpleSAMLIdPServerSessionThread extends TElSimpleSAMLServerSessionThread {
	/**
	 * Provider created in createTransport and returned as this thread's transport; setup,
	 * getSSLServer and getIdentityProvider all read this same instance.
	 */
	TElSAMLIdentityProvider FServer;
	/**
	 * Set only by doSrvResourceRequested, after the owner's handler has run, and exposed through
	 * getCustomResponse.
	 */
	boolean FCustomResponse;

	static {
		initTypedConstants();
	}

	public boolean getCustomResponse() {
		return FCustomResponse;
	}

	public TElSAMLIdentityProvider getIdentityProvider() {
		return FServer;
	}

	/**
	 * Casts the FOwner field to the IdP server type; a ClassCastException results if the owner is
	 * of another type.
	 */
	public final TElSimpleSAMLIdPServer getOwner_4() {
		return (TElSimpleSAMLIdPServer) FOwner;
	}

	@Override
	public void Destroy() {
		super.Destroy();
	}

	/**
	 * Pattern for every doSrv* relay: the owner's event is invoked only when a handler is assigned
	 * (method.method not null); otherwise the call does nothing and leaves the arguments
	 * untouched.
	 */
	public final void doSrvAssertionPrepared(DestructibleObject Sender, TElSAMLAssertionElement Assertion) {
		if (getOwner_4().getOnAssertionPrepared().method.method != null)
			getOwner_4().getOnAssertionPrepared().invoke(this, Assertion);
	}

	/**
	 * Fallback is a mutable holder passed straight through, so whatever the owner's handler writes
	 * into it is what the caller reads back after return.
	 */
	public final void doSrvAuthnContextAttemptFailed(DestructibleObject Sender, String AuthnContext,
			boolean AuthnContextMatched, TSBBoolean Fallback) {
		if (getOwner_4().getOnAuthnContextAttemptFailed().method.method != null)
			getOwner_4().getOnAuthnContextAttemptFailed().invoke(this, AuthnContext, AuthnContextMatched, Fallback);
	}

	/**
	 * UserName and UserGroups are holders as well; a handler may fill them, and the caller sees
	 * the new values.
	 */
	public final void doSrvAuthnContextAttemptSucceeded(DestructibleObject Sender, String AuthnContext,
			String ProviderName, TSBString UserName, TSBString UserGroups) {
		if (getOwner_4().getOnAuthnContextAttemptSucceeded().method.method != null)
			getOwner_4().getOnAuthnContextAttemptSucceeded().invoke(this, AuthnContext, ProviderName, UserName,
					UserGroups);
	}

	/**
	 * The three TSBBoolean holders and ErrorCode reach the owner's handler as the same objects, so
	 * a handler can change the reported authentication, signature and timing outcome or set an
	 * error code.
	 */
	public final void doSrvAuthnRequestReceived(DestructibleObject Sender,
			TElSAMLAuthnRequestElement AuthnRequestElement, TSBBoolean Authenticated,
			TSBBoolean SignatureInvalid, TSBBoolean OutOfTime, TSBInteger ErrorCode) {
		if (getOwner_4().getOnAuthnRequestReceived().method.method != null)
			getOwner_4().getOnAuthnRequestReceived().invoke(this, AuthnRequestElement, Authenticated, SignatureInvalid,
					OutOfTime, ErrorCode);
	}

	/**
	 * Typed wrapper over VirtualClassMethodInvoker whose invoke casts the reflective result of
	 * invokeObjectFunc to this thread type.
	 */
	public static final class CreateInvoker extends VirtualClassMethodInvoker {
		public CreateInvoker(MethodRecord m) {
			super(m);
		}

		public CreateInvoker(Object o, String methodName, Class[] argTypes) {
			super(o, methodName, argTypes);
		}

		public CreateInvoker() {
		}

		public final TElSimpleSAMLIdPServerSessionThread invoke(boolean AOwner) {
			return (TElSimpleSAMLIdPServerSessionThread) invokeObjectFunc(new Object[] { AOwner });
		}
	}

	/**
	 * The static method named create__fpcvirtualclassmethod__ with a (Class, boolean) signature is
	 * looked up against cls. Its binding is deep-copied into a fresh invoker and then called with
	 * AOwner, so the class passed in decides which factory body runs.
	 */
	public static TElSimpleSAMLIdPServerSessionThread create(
			Class cls, boolean AOwner) {
		CreateInvoker invoker = new CreateInvoker();
		new CreateInvoker(cls, "create__fpcvirtualclassmethod__",
				new Class[] { Class.class, boolean.class }).fpcDeepCopy(invoker);
		return invoker.invoke(AOwner);
	}

	/**
	 * Factory body reached through create for this class; it ignores cls and constructs this exact
	 * type.
	 */
	public static TElSimpleSAMLIdPServerSessionThread create__fpcvirtualclassmethod__(
			Class cls, boolean AOwner) {
		return new TElSimpleSAMLIdPServerSessionThread(AOwner);
	}

	public TElSimpleSAMLIdPServerSessionThread(boolean AOwner) {
		super(AOwner);
	}

	public TElSimpleSAMLIdPServerSessionThread() {
	}

	public final void doSrvChangeSessionStage(DestructibleObject Sender, TElSAMLIDPSession Session,
			TSBSAMLIDPStage Stage) {
		if (getOwner_4().getOnChangeSessionStage().method.method != null)
			getOwner_4().getOnChangeSessionStage().invoke(this, Session, Stage);
	}

	/**
	 * Same relay pattern, but it reaches the owner through getOwner() with an explicit cast
	 * instead of getOwner_4; both paths require an IdP server owner.
	 */
	public final void doSrvCertificateValidate(DestructibleObject Sender, TElX509Certificate Certificate,
			TElX509CertificateValidateResult ValidationResult) {
		if (((TElSimpleSAMLIdPServer) getOwner()).getOnCertificateValidate().method.method != null)
			((TElSimpleSAMLIdPServer) getOwner()).getOnCertificateValidate().invoke(this, Certificate,
					ValidationResult);
	}

	public final void doSrvChooseAuthnContext(DestructibleObject Sender, TElSAMLAuthnRequestElement AuthnRequest,
			TElStringList AvailableAuthnContexts, TSBString SelectedContext) {
		if (((TElSimpleSAMLIdPServer) getOwner()).getOnChooseAuthnContext().method.method != null)
			((TElSimpleSAMLIdPServer) getOwner()).getOnChooseAuthnContext().invoke(this, AuthnRequest,
					AvailableAuthnContexts, SelectedContext);
	}

	public final void doSrvChooseNameIDPolicyFormat(DestructibleObject Sender, TElSAMLIDPSession Session,
			TSBString Format) {
		if (((TElSimpleSAMLIdPServer) getOwner()).getOnChooseNameIDPolicyFormat().method.method != null)
			((TElSimpleSAMLIdPServer) getOwner()).getOnChooseNameIDPolicyFormat().invoke(this, Session, Format);
	}

	public final void doSrvLoginFormPrepared(DestructibleObject Sender, TSBString FormContent,
			TSBBoolean Handled) {
		if (getOwner_4().getOnLoginFormPrepared().method.method != null)
			getOwner_4().getOnLoginFormPrepared().invoke(this, FormContent, Handled);
	}

	public final void doSrvLoginFormReceived(DestructibleObject Sender, TSBString AuthAreaName,
			TSBInteger ErrorCode) {
		if (getOwner_4().getOnLoginFormReceived().method.method != null)
			getOwner_4().getOnLoginFormReceived().invoke(this, AuthAreaName, ErrorCode);
	}

	public final void doSrvLogoutCompleted(DestructibleObject Sender, String SessionId,
			boolean AuthnRequestReceived) {
		if (getOwner_4().getOnLogoutCompleted().method.method != null)
			getOwner_4().getOnLogoutCompleted().invoke(this, SessionId, AuthnRequestReceived);
	}

	public final void doSrvLogoutRequestReceived(DestructibleObject Sender,
			TElSAMLLogoutRequestElement LogoutRequest, String SPName, String NameID, TSBInteger ErrorCode) {
		if (getOwner_4().getOnLogoutRequestReceived().method.method != null)
			getOwner_4().getOnLogoutRequestReceived().invoke(this, LogoutRequest, SPName, NameID, ErrorCode);
	}

	public final void doSrvLogoutResponsePrepared(DestructibleObject Sender,
			TElSAMLLogoutResponseElement LogoutResponse) {
		if (getOwner_4().getOnLogoutResponsePrepared().method.method != null)
			getOwner_4().getOnLogoutResponsePrepared().invoke(this, LogoutResponse);
	}

	/**
	 * Serves the owner's IDPSSOPageContent in two phases through Size. A call with Size at or
	 * below zero only reports the byte length. A call with a positive Size copies that many bytes
	 * into Buffer. Example: content "abc" gives l = 3; a first call with Size 0 sets Size to 3,
	 * and a second call with Size 3 and a 3-byte Buffer receives the bytes. The owner's
	 * OnPageContent handler then runs on the same Buffer and Size and may replace either.
	 */
	public final void doSrvPageContent(DestructibleObject Sender,
			TElHTTPServerRequestParams RequestHeaders, TElHTTPServerResponseParams ResponseHeaders, byte[] Buffer,
			TSBInteger Size) {
		// Page text is encoded as UTF-8, so l counts bytes, not characters.
		byte[] intBuffer = SBStrUtils.strToUTF8(((TElSimpleSAMLIdPServer) getOwner()).getIDPSSOPageContent());
		int l = ((intBuffer != null) ? intBuffer.length : 0);

		// With empty or null content l is 0, so Size and Buffer are left exactly as the caller
		// passed them.
		if (l > 0) {
			if (TSBInteger.lower_or_equal(Size, 0)) {
				TSBInteger.assign(l).fpcDeepCopy(Size);
			} else if (TSBInteger.greater(Size, 0))
				SBBufferUtils.sbMove(intBuffer, 0, Buffer, 0, TSBInteger.assign(Size));
		}

		// The local UTF-8 array is handed to SBUtils.releaseArray through a one-slot holder, the
		// array-of-arrays shape that routine takes.
		byte[][] bufferHolder = new byte[1][];
		ArrayHelper.clearElement(bufferHolder, 0);
		bufferHolder[0] = intBuffer;
		SBUtils.releaseArray(bufferHolder);

		// The handler runs after the built-in fill, so a handler that sets Buffer or Size
		// overrides the default page.
		if (((TElSimpleSAMLIdPServer) getOwner()).getOnPageContent().method.method != null)
			((TElSimpleSAMLIdPServer) getOwner()).getOnPageContent().invoke(this, RequestHeaders, ResponseHeaders,
					Buffer, Size);
	}

	public final void doSrvResourceClose(DestructibleObject Sender, Object Handle) {
		if (((TElSimpleSAMLIdPServer) getOwner()).getOnResourceClose().method.method != null)
			((TElSimpleSAMLIdPServer) getOwner()).getOnResourceClose().invoke(this, Handle);
	}

	public final void doSrvResourceOpen(DestructibleObject Sender, String Name, TSBHTTPMethod ReqType,
			TSBObject Handle) {
		if (((TElSimpleSAMLIdPServer) getOwner()).getOnResourceOpen().method.method != null)
			((TElSimpleSAMLIdPServer) getOwner()).getOnResourceOpen().invoke(this, Name, ReqType, Handle);
	}

	public final void doSrvResourceRead(DestructibleObject Sender, Object Handle, byte[] Buffer,
			TSBInteger Size) {
		if (((TElSimpleSAMLIdPServer) getOwner()).getOnResourceRead().method.method != null)
			((TElSimpleSAMLIdPServer) getOwner()).getOnResourceRead().invoke(this, Handle, Buffer, Size);
	}

	/**
	 * Allowed, Redirect, Handled and ErrorCode are holders the owner's handler may set before the
	 * provider continues.
	 */
	public final void doSrvResourceRequested(DestructibleObject Sender, String Name, TSBHTTPMethod ReqType,
			TSBBoolean Allowed, TSBBoolean Redirect, TSBBoolean Handled, TSBInteger ErrorCode) {
		if (((TElSimpleSAMLIdPServer) getOwner()).getOnResourceRequested().method.method != null)
			((TElSimpleSAMLIdPServer) getOwner()).getOnResourceRequested().invoke(this, Name, ReqType, Allowed,
					Redirect, Handled, ErrorCode);
		// Recomputed on every call, so FCustomResponse reflects only the most recent request: true
		// exactly when ErrorCode holds 2 after the handler returns, otherwise false, including
		// when no handler is assigned.
		FCustomResponse = TSBInteger.equal(ErrorCode, 2);
	}

	public final void doSrvResourceWrite(DestructibleObject Sender, Object Handle, byte[] Buffer) {
		if (((TElSimpleSAMLIdPServer) getOwner()).getOnResourceWrite().method.method != null)
			((TElSimpleSAMLIdPServer) getOwner()).getOnResourceWrite().invoke(this, Handle, Buffer);
	}

	public final void doSrvServiceProviderInfoUpdate(DestructibleObject Sender,
			TElSAMLServiceProviderInfo ServiceProviderInfo) {
		if (getOwner_4().getOnServiceProviderInfoUpdate().method.method != null)
			getOwner_4().getOnServiceProviderInfoUpdate().invoke(this, ServiceProviderInfo);
	}

	public static void initTypedConstants() {
	}

	/**
	 * Creates a new provider each time it is called and overwrites FServer, so the reference held
	 * in FServer is always the transport most recently returned.
	 */
	@Override
	public TElTransportControlBase createTransport() {
		FServer = new TElSAMLIdentityProvider();
		return FServer;
	}

	/**
	 * A key is returned only when exactly one service provider is configured. It comes from that
	 * provider's signing key, or failing that, from the key material of its signing certificate.
	 * With zero or several providers, or one that has neither, the result is null.
	 */
	@Override
	public TElPublicKeyMaterial getBindingVerificationKey() {
		TElPublicKeyMaterial Result;
		if (((TElSimpleSAMLIdPServer) getOwner()).getServiceProviderCount() != 1)
			Result = null;
		else {
			Result = ((TElSimpleSAMLIdPServer) getOwner()).getServiceProviders(0).getSigningKey();
			// A missing signing key does not by itself give null; the certificate is tried next,
			// and only its absence leaves Result null.
			if ((Result == null)
					&& (((TElSimpleSAMLIdPServer) getOwner()).getServiceProviders(0).getSigningCertificate() != null))
				Result = ((TElSimpleSAMLIdPServer) getOwner()).getServiceProviders(0)
						.getSigningCertificate().getKeyMaterial();
		}
		return Result;
	}

	@Override
	public TElSSLServer getSSLServer() {
		TElSAMLIdentityProvider provider = FServer;
		// Guards against a call before createTransport, when FServer is still null.
		return provider == null ? null : provider.FHTTPSServer.getSSLServer();
	}

	/**
	 * Must follow createTransport: the first statement dereferences FServer and would throw
	 * NullPointerException if it were still null. Class.forName("[B") resolves the byte[] class
	 * used in several handler signatures, which is why ClassNotFoundException is declared.
	 */
	@Override
	public void setup() throws ClassNotFoundException {
		FServer.setOwnLists(false);
		// Transport-level TLS mode and certificate store come from the owner, separately from the
		// SAML signing store set further down.
		FServer.getControl().setSSLMode(getOwner_4().getUseTLS());
		FServer.getControl().setCertStorage(getOwner_4().getCertStorage());

		// Each event object pairs this thread with a method name and its exact parameter types, so
		// a handler's name and signature must match these strings and class arrays. A mismatch
		// surfaces only when the binding is resolved at runtime, not when compiling.
		FServer.setOnSend(new TSBSendEvent(this, "doSrvSend", new Class[] { DestructibleObject.class,
			Class.forName("[B") }));
		FServer.setOnReceive(new TSBReceiveEvent(this, "doSrvReceive", new Class[] { DestructibleObject.class,
			Class.forName("[B"), int.class, TSBInteger.class }));
		FServer.setOnOpenConnection(new TSBOpenConnectionEvent(this, "doSrvOpen",
				new Class[] { DestructibleObject.class }));
		FServer.setOnCloseConnection(new TSBCloseConnectionEvent(this, "doSrvClose", new Class[] {
			DestructibleObject.class, TSBCloseReason.class }));

		FServer.setOnSSLError(new TSBErrorEvent(this, "doSSLError", new Class[] { DestructibleObject.class,
			int.class, boolean.class, boolean.class }));

		FServer.setOnSessionCreate(new TSBSAMLSessionEvent(this, "doSrvSessionCreate", new Class[] {
			DestructibleObject.class, TElSAMLSession.class }));
		FServer.setOnSessionDestroy(new TSBSAMLSessionEvent(this, "doSrvSessionDestroy", new Class[] {
			DestructibleObject.class, TElSAMLSession.class }));
		FServer.setOnLogout(new TSBSAMLLogoutEvent(this, "doSrvLogout", new Class[] {
			DestructibleObject.class, TElSAMLSession.class, TElHTTPServerResponseParams.class,
			String.class }));
		FServer.setOnBeforeHTTPSServerUse(new TSBSAMLBeforeHTTPSServerUseEvent(this,
				"doSrvBeforeHTTPSServerUse", new Class[] { DestructibleObject.class,
				DestructibleObject.class }));
		FServer.setOnBeforeHTTPSClientUse(new TSBSAMLBeforeHTTPSClientUseEvent(this,
				"doSrvBeforeHTTPSClientUse", new Class[] { DestructibleObject.class,
				DestructibleObject.class }));
		FServer.setOnRequestPrepared(new TSBSAMLRequestPreparedEvent(this, "doSrvRequestPrepared",
			new Class[] { DestructibleObject.class, TElSAMLRequestAbstractType.class }));
		FServer.setOnRequestReceived(new TSBSAMLRequestReceivedEvent(this, "doSrvRequestReceived",
			new Class[] { DestructibleObject.class, TElSAMLRequestAbstractType.class,
					TSBBoolean.class }));
		FServer.setOnResponseReceived(new TSBSAMLResponseReceivedEvent(this, "doSrvResponseReceived",
			new Class[] { DestructibleObject.class, TElSAMLStatusResponseType.class,
					TSBBoolean.class }));
		FServer.setOnResponsePrepared(new TSBSAMLResponsePreparedEvent(this, "doSrvResponsePrepared",
			new Class[] { DestructibleObject.class, TElSAMLStatusResponseType.class }));
		FServer.setOnMetadataPrepared(new TSBSAMLMetadataPreparedEvent(this, "doSrvMetadataPrepared",
			new Class[] { DestructibleObject.class, TElSAMLMetadata.class, TSBBoolean.class }));
		FServer.setOnBindingXMLPrepared(new TSBSAMLBindingXMLPreparedEvent(this, "doSrvBindingXMLPrepared",
			new Class[] { DestructibleObject.class, boolean.class, String.class, TSBString.class }));
		FServer.setOnBindingXMLReceived(new TSBSAMLBindingXMLReceivedEvent(this, "doSrvBindingXMLReceived",
			new Class[] { DestructibleObject.class, boolean.class, TSBString.class }));
		FServer.setOnBeforeBindingUse(new TSBSAMLBeforeBindingUseEvent(this, "doSrvBeforeBindingUse",
			new Class[] { DestructibleObject.class, TElSAMLBinding.class, TSBSAMLBindingMode.class }));
		FServer.setOnResponseStatusCode(new TSBSAMLResponseStatusCodeEvent(this,
				"doSrvResponseStatusCode", new Class[] { DestructibleObject.class, TSBInteger.class,
				TSBString.class, TSBBoolean.class }));

		FServer.setOnVerifyCredentials(new TSBSAMLVerifyCredentialsEvent(this, "doSrvVerifyCredentials",
			new Class[] { DestructibleObject.class, String.class, String.class, String.class,
					TSBBoolean.class, TSBString.class }));
		FServer.setOnSAMLMessageReceived(new TSBSAMLMessageReceivedEvent(this, "doSrvSAMLMessageReceived",
			new Class[] { DestructibleObject.class, TElSAMLRequestAbstractType.class,
					TElSAMLStatusResponseType.class, String.class, TSBInteger.class }));
		FServer.setOnSAMLMessagePrepared(new TSBSAMLMessagePreparedEvent(this, "doSrvSAMLMessagePrepared",
			new Class[] { DestructibleObject.class, TElSAMLRequestAbstractType.class,
					TElSAMLElement.class, TSBString.class, TSBBoolean.class }));
		FServer.setOnSessionInfoNeeded(new TSBSAMLSessionInfoNeededEvent(this, "doSrvSessionInfoNeeded",
				new Class[] { DestructibleObject.class, TSBString.class }));
		FServer.setOnSaveSessionState(new TSBSAMLSaveSessionStateEvent(this, "doSrvSaveSessionState",
			new Class[] { DestructibleObject.class, TElSAMLSession.class }));
		FServer.setOnRetrieveSessionState(new TSBSAMLRetrieveSessionStateEvent(this,
				"doSrvRetrieveSessionState", new Class[] { DestructibleObject.class, String.class }));
		// From here the bindings target IdP-specific relays defined in this class, such as
		// doSrvLoginFormPrepared and doSrvAuthnRequestReceived, whose parameter lists match the
		// class arrays given.
		FServer.setOnLoginFormPrepared(new TSBSAMLIdPLoginFormPreparedEvent(this, "doSrvLoginFormPrepared",
				new Class[] { DestructibleObject.class, TSBString.class, TSBBoolean.class }));
		FServer.setOnAuthnRequestReceived(new TSBSAMLIdPAuthnRequestReceivedEvent(this,
				"doSrvAuthnRequestReceived", new Class[] { DestructibleObject.class,
				TElSAMLAuthnRequestElement.class, TSBBoolean.class, TSBBoolean.class,
				TSBBoolean.class, TSBInteger.class }));
		FServer.setOnLoginFormReceived(new TSBSAMLIdPLoginFormReceivedEvent(this, "doSrvLoginFormReceived",
				new Class[] { DestructibleObject.class, TSBString.class, TSBInteger.class }));
		FServer.setOnAssertionPrepared(new TSBSAMLIdPAssertionPreparedEvent(this, "doSrvAssertionPrepared",
				new Class[] { DestructibleObject.class, TElSAMLAssertionElement.class }));
		FServer.setOnChangeSessionStage(new TSBSAMLChangeIDPSessionStageEvent(this,
				"doSrvChangeSessionStage", new Class[] { DestructibleObject.class,
				TElSAMLIDPSession.class, TSBSAMLIDPStage.class }));
		FServer.setOnLogoutRequestReceived(new TSBSAMLIdPLogoutRequestReceivedEvent(this,
				"doSrvLogoutRequestReceived", new Class[] { DestructibleObject.class,
				TElSAMLLogoutRequestElement.class, String.class, String.class, TSBInteger.class }));
		FServer.setOnLogoutResponsePrepared(new TSBSAMLIdPLogoutResponsePreparedEvent(this,
				"doSrvLogoutResponsePrepared", new Class[] { DestructibleObject.class,
				TElSAMLLogoutResponseElement.class }));
		FServer.setOnSignatureHandlerPrepared(new TSBSAMLSignatureHandlerPreparedEvent(this,
				"doSrvSignatureHandlerPrepared", new Class[] { DestructibleObject.class,
				TElSAMLSignatureHandler.class, boolean.class }));
		FServer.setOnRedirectSignatureFound(new TSBSAMLRedirectSignatureFoundEvent(this,
				"doSrvRedirectSignatureFound", new Class[] { DestructibleObject.class,
				String.class, TElSAMLRedirectBinding.class, TSBBoolean.class }));
		FServer.setOnRedirectSignatureValidated(new TSBSAMLRedirectSignatureValidatedEvent(this,
				"doSrvRedirectSignatureValidated", new Class[] { DestructibleObject.class,
				String.class, TElSAMLRedirectBinding.class, TElPublicKeyCrypto.class,
				TSBPublicKeyVerificationResult.class }));
		FServer.setOnServiceProviderInfoUpdate(new TSBSAMLIdPServiceProviderInfoUpdateEvent(this,
				"doSrvServiceProviderInfoUpdate", new Class[] { DestructibleObject.class,
				TElSAMLServiceProviderInfo.class }));
		FServer.setOnError(new TSBSAMLErrorEvent(this, "doSrvError", new Class[] { DestructibleObject.class,
			int.class, String.class, boolean.class, boolean.class }));
		// The resource events route HTTP resource handling through the relays above.
		// doSrvResourceRequested is the one that also updates FCustomResponse.
		FServer.setOnResourceRequested(new TSBSAMLResourceRequestedEvent(this, "doSrvResourceRequested",
			new Class[] { DestructibleObject.class, String.class, TSBHTTPMethod.class,
					TSBBoolean.class, TSBBoolean.class, TSBBoolean.class, TSBInteger.class }));
		FServer.setOnResourceOpen(new TSBSAMLResourceOpenEvent(this, "doSrvResourceOpen",
			new Class[] { DestructibleObject.class, String.class, TSBHTTPMethod.class,
					TSBObject.class }));
		FServer.setOnResourceRead(new TSBSAMLResourceReadEvent(this, "doSrvResourceRead",
			new Class[] { DestructibleObject.class, Object.class, Class.forName("[B"), TSBInteger.class }));
		FServer.setOnResourceWrite(new TSBSAMLResourceWriteEvent(this, "doSrvResourceWrite",
			new Class[] { DestructibleObject.class, Object.class, Class.forName("[B") }));
		FServer.setOnResourceClose(new TSBSAMLResourceCloseEvent(this, "doSrvResourceClose",
				new Class[] { DestructibleObject.class, Object.class }));

		// The owner's settings are copied into this session's provider one by one. Each session
		// thread gets its own provider configured from the same owner values at setup time; owner
		// changes made later do not reach a provider that is already set up.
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
		FServer.setArtifactResolutionService(getOwner_4().getArtifactResolutionService());
		FServer.setArtifactStorage(getOwner_4().getArtifactStorage());
		// Copies the owner's supported authentication context classes into the provider's own list
		// through assign, rather than replacing the provider's list reference.
		FServer.getSupportedAuthnContextClasses().assign(
				getOwner_4().getSupportedAuthnContextClasses());

		FServer.setSingleSignOnService(getOwner_4().getSingleSignOnService());
		FServer.setArtifactResolutionService(getOwner_4().getArtifactResolutionService());
		FServer.setAttributeQueryService(getOwner_4().getAttributeQueryService());
		FServer.setAuthSource(getOwner_4().getAuthSource());
		FServer.setWantAuthnRequestsSigned(getOwner_4().getWantAuthnRequestsSigned());
		FServer.setConfirmationCertificate(getOwner_4().getConfirmationCertificate());
		FServer.setSingleSignOnServiceBindings(getOwner_4().getSingleSignOnServiceBindings());
		FServer.setAuthFormTemplate(getOwner_4().getAuthFormTemplate());
		FServer.setLoginAttemptsLimit(getOwner_4().getLoginAttemptsLimit());
		FServer.setAssertionsTTL(getOwner_4().getAssertionsTTL());
		FServer.setAssertionsOneTimeUse(getOwner_4().getAssertionsOneTimeUse());
		FServer.setSignResponse(getOwner_4().getSignResponse());
		FServer.setSignAssertions(getOwner_4().getSignAssertions());
		FServer.setPreferredSingleSignOnResponseBinding(getOwner_4()
				.getPreferredSingleSignOnResponseBinding());
		FServer.setPreferredSingleLogoutResponseBinding(getOwner_4()
				.getPreferredSingleLogoutResponseBinding());
		FServer.setEncryptAssertions(getOwner_4().getEncryptAssertions());
		FServer.setDefaultPassiveAuthnContextClassRef(getOwner_4()
				.getDefaultPassiveAuthnContextClassRef());
		FServer.setSubjectConfirmationMethod(getOwner_4().getSubjectConfirmationMethod());
		FServer.setDefaultNameIDPolicyFormat(getOwner_4().getDefaultNameIDPolicyFormat());
		FServer.setNotBeforeTimeout(getOwner_4().getNotBeforeTimeout());
		FServer.setAllowIDPSSO(getOwner_4().getAllowIDPSSO());
		FServer.setIDPSSOPage(getOwner_4().getIDPSSOPage());
		FServer.setCompatibilityOptions(getOwner_4().getCompatibilityOptions());
		FServer.setSignatureValidationPolicy(getOwner_4().getSignatureValidationPolicy());

		// Events are bound only after the settings above are applied, and the service providers
		// and SSO links below are added last.
		FServer.setOnCertificateValidate(new TSBCertificateValidateEvent(this, "doSrvCertificateValidate",
				new Class[] { DestructibleObject.class, TElX509Certificate.class,
				TElX509CertificateValidateResult.class }));
		FServer.setOnChooseAuthnContext(new TSBSAMLChooseAuthnContextEvent(this, "doSrvChooseAuthnContext",
				new Class[] { DestructibleObject.class, TElSAMLAuthnRequestElement.class,
				TElStringList.class, TSBString.class }));
		FServer.setOnChooseNameIDPolicyFormat(new TSBSAMLChooseNameIDPolicyFormatEvent(this,
				"doSrvChooseNameIDPolicyFormat", new Class[] { DestructibleObject.class,
				TElSAMLIDPSession.class, TSBString.class }));
		FServer.setOnAuthnContextAttemptFailed(new TSBSAMLAuthnContextAttemptFailedEvent(this,
				"doSrvAuthnContextAttemptFailed", new Class[] { DestructibleObject.class,
				String.class, boolean.class, TSBBoolean.class }));
		FServer.setOnAuthnContextAttemptSucceeded(new TSBSAMLAuthnContextAttemptSucceededEvent(
				this, "doSrvAuthnContextAttemptSucceeded", new Class[] { DestructibleObject.class,
				String.class, String.class, TSBString.class, TSBString.class }));
		// doSrvPageContent reads IDPSSOPageContent from the owner at each call, so its content is
		// not part of the settings copied above.
		FServer.setOnPageContent(new TSBSAMLPageContentEvent(this, "doSrvPageContent", new Class[] {
			DestructibleObject.class, TElHTTPServerRequestParams.class,
			TElHTTPServerResponseParams.class, Class.forName("[B"), TSBInteger.class }));
		FServer.setOnLogoutCompleted(new TSBSAMLIdPLogoutCompletedEvent(this, "doSrvLogoutCompleted",
				new Class[] { DestructibleObject.class, String.class, boolean.class }));

		// idx is the last index, and the do-while adds indices 0 through idx inclusive. Example: 3
		// service providers give idx 2 and add 0, 1, 2; with none, idx is -1 and the guard skips
		// the loop, since a do-while would otherwise run once with index 0.
		int idx = getOwner_4().getServiceProviderCount() - 1;
		if (idx >= 0) {
			int i = -1;
			do {
				i++;
				FServer.addServiceProvider(getOwner_4().getServiceProviders(i));
			} while (!(idx <= i));
		}

		// The same inclusive pattern copies every IdP-initiated SSO link from the owner into the
		// provider, in the owner's order.
		idx = getOwner_4().getIdPSSOLinkCount() - 1;
		if (idx >= 0) {
			int i = -1;
			do {
				i++;
				FServer.addIdPSSOLink(getOwner_4().getIdPSSOLinks(i));
			} while (!(idx <= i));
		}
	}

}
