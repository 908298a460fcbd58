/*
 * Holds one SAML server session and relays its events to the owning TElSimpleSAMLServer, which
 * getOwner_3 reaches by casting FOwner. Most doSrv methods check whether the matching handler on
 * the owner has a bound method. If it does, they invoke it with this thread as the sender instead
 * of the Sender they were given. doSrvBeforeBindingUse and doSrvRedirectSignatureFound also set
 * keys on redirect bindings: the verification key comes from this thread's own field, and the
 * signing key and signature algorithm are read from the owner on each call. Instances are built
 * through create, which dispatches by reflection to create__fpcvirtualclassmethod__.
 */
package obnorix.SAML;

import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;
import app.crypto.support.DestructibleObject;

import obnorix.Base.SBStrUtils;
import obnorix.Base.TElPublicKeyCrypto;
import obnorix.Base.TElPublicKeyMaterial;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBInteger;
import obnorix.Base.TSBPublicKeyVerificationResult;
import obnorix.Base.TSBString;
import obnorix.HTTP.Server.TElHTTPServerResponseParams;
import obnorix.SSL.Server.TElSimpleSSLServerThread;

/**
 *
 * This class handles SSL/TLS sessions in a multithreaded simple SAML Server. 
 */
public class TElSimpleSAMLServerSessionThread extends TElSimpleSSLServerThread {
	static {
		fpc_init_typed_consts_helper();		
	}

	/**
	 * Contains the public or symmetric key used to verify incoming redirect binding messages.
	 * 
	 */
	TElPublicKeyMaterial FBindingVerificationKey;
	
	/**
	 * Sets up redirect bindings before the owner's handler sees them: the mode's ordinal picks
	 * which key to install, and then the signature algorithm is copied from the owner. Bindings of
	 * any other type skip straight to the handler.
	 */
	public final void doSrvBeforeBindingUse(DestructibleObject Sender, TElSAMLBinding Binding, TSBSAMLBindingMode Mode)
	{
		if (Binding instanceof TElSAMLRedirectBinding)
		{
			TElPublicKeyMaterial SigningKey;
			// The ordinal picks the key: 0 and 3 use the verification key, 1 and 2 use the signing
			// key, and any other value gets none.
			switch (Mode.fpcOrdinal())
			{
				// In this branch SigningKey holds the verification key, so the block below
				// installs it as key material too; for example, ordinal 3 with no key set turns
				// signature checks off and installs nothing.
				case 0:
				case 3:
					// Incoming message: verify the redirect signature only if a verification key is set
					SigningKey = getBindingVerificationKey();
					((TElSAMLRedirectBinding)Binding).setVerifySignatures((SigningKey != null));
					break;

				case 2:
				case 1:
					// Outgoing message: sign the redirect URL
					SigningKey = getBindingSigningKey();
					break;
				// An unknown ordinal leaves the binding's key material and algorithm as they were.
				default: 
					SigningKey = null;
					break;
			}
			// With no key, the binding's existing key material and algorithm are kept.
			if (SigningKey != null)
			{
				((TElSAMLRedirectBinding)Binding).setKeyMaterial(SigningKey);
				String SigAlgo = getBindingSignatureAlgorithm();
				// An empty algorithm name keeps the binding's current algorithm instead of
				// overwriting it.
				if (!SBStrUtils.stringIsEmpty(SigAlgo))
					((TElSAMLRedirectBinding)Binding).setSignatureAlg(SigAlgo);
			}
		}
		// The handler runs after the key setup, so it sees the configured binding and may change
		// it further.
		if (getOwner_3().getOnBeforeBindingUse().method.method != null)
			getOwner_3().getOnBeforeBindingUse().invoke(this, Binding, Mode);
	}
	
	/**
	 * Like the other plain doSrv relays below, this does nothing when the owner has no handler
	 * bound, and it drops Sender in favour of this thread.
	 */
	public final void doSrvBeforeHTTPSClientUse(DestructibleObject Sender, DestructibleObject AHTTPS)
	{
		if (getOwner_3().getOnBeforeHTTPSClientUse().method.method != null)
			getOwner_3().getOnBeforeHTTPSClientUse().invoke(this, AHTTPS);
	}
	
	public final void doSrvBeforeHTTPSServerUse(DestructibleObject Sender, DestructibleObject AHTTPS)
	{
		if (getOwner_3().getOnBeforeHTTPSServerUse().method.method != null)
			getOwner_3().getOnBeforeHTTPSServerUse().invoke(this, AHTTPS);
	}
	
	public final void doSrvBindingXMLPrepared(DestructibleObject Sender, boolean Request, String Destination, TSBString Data)
	{
		if (getOwner_3().getOnBindingXMLPrepared().method.method != null)
			getOwner_3().getOnBindingXMLPrepared().invoke(this, Request, Destination, Data);
	}


	public final void doSrvBindingXMLReceived(DestructibleObject Sender, boolean Request, TSBString Data)
	{
		if (getOwner_3().getOnBindingXMLReceived().method.method != null)
			getOwner_3().getOnBindingXMLReceived().invoke(this, Request, Data);
	}
	
	public final void doSrvError(DestructibleObject Sender, int ErrorCode, String ErrorText, boolean GlobalFailure, boolean Fatal)
	{
		if (getOwner_3().getOnError().method.method != null)
			getOwner_3().getOnError().invoke(this, ErrorCode, ErrorText, GlobalFailure, Fatal);
	}
	
	public final void doSrvLogout(DestructibleObject Sender, TElSAMLSession Session, TElHTTPServerResponseParams Params, String RedirectBackURL)
	{
		if (getOwner_3().getOnLogout().method.method != null)
			getOwner_3().getOnLogout().invoke(this, Session, Params, RedirectBackURL);
	}
	
	public final void doSrvMetadataPrepared(DestructibleObject Sender, TElSAMLMetadata Metadata, TSBBoolean Expand)
	{
		if (getOwner_3().getOnMetadataPrepared().method.method != null)
			getOwner_3().getOnMetadataPrepared().invoke(this, Metadata, Expand);
	}
	
	/**
	 * The handler runs first, so any key material it sets on Binding wins; the thread's
	 * verification key only fills the gap when the binding still has none afterwards.
	 */
	public final void doSrvRedirectSignatureFound(DestructibleObject Sender, String SignatureValue, TElSAMLRedirectBinding Binding, TSBBoolean EchoSigningKey)
	{
		if (getOwner_3().getOnRedirectSignatureFound().method.method != null)
			getOwner_3().getOnRedirectSignatureFound().invoke(this, SignatureValue, Binding, EchoSigningKey);
		if (Binding.getKeyMaterial() == null)
			Binding.setKeyMaterial(getBindingVerificationKey());
	}
	
	/**
	 * With no handler bound, the incoming Result is returned unchanged; otherwise the handler's
	 * return value replaces it.
	 */
	public final TSBPublicKeyVerificationResult doSrvRedirectSignatureValidated(DestructibleObject Sender, String Message, TElSAMLRedirectBinding Binding, TElPublicKeyCrypto Crypto, TSBPublicKeyVerificationResult Result)
	{
		TSBPublicKeyVerificationResult res = Result;
		if (getOwner_3().getOnRedirectSignatureValidated().method.method != null)
			res = getOwner_3().getOnRedirectSignatureValidated().invoke(this, Message, Binding, Crypto, Result);
		return res;
	}
	
	public final void doSrvRequestPrepared(DestructibleObject Sender, TElSAMLRequestAbstractType Request)
	{
		if (getOwner_3().getOnRequestPrepared().method.method != null)
			getOwner_3().getOnRequestPrepared().invoke(this, Request);
	}
	
	public final void doSrvRequestReceived(DestructibleObject Sender, TElSAMLRequestAbstractType Request, TSBBoolean Expand)
	{
		if (getOwner_3().getOnRequestReceived().method.method != null)
			getOwner_3().getOnRequestReceived().invoke(this, Request, Expand);
	}
	
	public final void doSrvResponderError(DestructibleObject Sender, TElSAMLStatusElement StatusElement, TSBInteger AErrorCode, TSBString ErrorText)
	{
		if (getOwner_3().getOnResponderError().method.method != null)
			getOwner_3().getOnResponderError().invoke(this, StatusElement, AErrorCode, ErrorText);
	}

	public final void doSrvResponsePrepared(DestructibleObject Sender, TElSAMLStatusResponseType Response)
	{
		if (getOwner_3().getOnResponsePrepared().method.method != null)
			getOwner_3().getOnResponsePrepared().invoke(this, Response);
	}
	
	public final void doSrvResponseReceived(DestructibleObject Sender, TElSAMLStatusResponseType Response, TSBBoolean Expand)
	{
		if (getOwner_3().getOnResponseReceived().method.method != null)
			getOwner_3().getOnResponseReceived().invoke(this, Response, Expand);
	}
	
	public final void doSrvResponseStatusCode(DestructibleObject Sender, TSBInteger Code, TSBString SubCode, TSBBoolean Success)
	{
		if (getOwner_3().getOnResponseStatusCode().method.method != null)
			getOwner_3().getOnResponseStatusCode().invoke(this, Code, SubCode, Success);
	}
	
	/**
	 * Session lookup is left entirely to the owner's handler; with none bound the result is null.
	 */
	public final TElSAMLSession doSrvRetrieveSessionState(DestructibleObject Sender, String SessionIndex)
	{
		if (getOwner_3().getOnRetrieveSessionState().method.method != null)
			return getOwner_3().getOnRetrieveSessionState().invoke(this, SessionIndex);
		else
			return null;
			
	}
	
	public final void doSrvSAMLMessagePrepared(DestructibleObject Sender, TElSAMLRequestAbstractType Request, TElSAMLElement SAMLMessage, TSBString MessageXML, TSBBoolean AllowSignature)
	{
		if (getOwner_3().getOnSAMLMessagePrepared().method.method != null)
			getOwner_3().getOnSAMLMessagePrepared().invoke(this, Request, SAMLMessage, MessageXML, AllowSignature);
	}
	
	public final void doSrvSAMLMessageReceived(DestructibleObject Sender, TElSAMLRequestAbstractType Request, TElSAMLStatusResponseType Response, String MessageID, TSBInteger ProcessingStatus)
	{
		if (getOwner_3().getOnSAMLMessageReceived().method.method != null)
			getOwner_3().getOnSAMLMessageReceived().invoke(this, Request, Response, MessageID, ProcessingStatus);
	}
	
	public final void doSrvSaveSessionState(DestructibleObject Sender, TElSAMLSession Session)
	{
		if (getOwner_3().getOnSaveSessionState().method.method != null)
			getOwner_3().getOnSaveSessionState().invoke(this, Session);
	}
	
	public final void doSrvSessionCreate(DestructibleObject Sender, TElSAMLSession Session)
	{
		if (getOwner_3().getOnSessionCreate().method.method != null)
			getOwner_3().getOnSessionCreate().invoke(this, Session);
	}
	
	public final void doSrvSessionDestroy(DestructibleObject Sender, TElSAMLSession Session)
	{
		if (getOwner_3().getOnSessionDestroy().method.method != null)
			getOwner_3().getOnSessionDestroy().invoke(this, Session);
	}
	
	public final void doSrvSessionInfoNeeded(DestructibleObject Sender, TSBString NewSessionID)
	{
		if (getOwner_3().getOnSessionInfoNeeded().method.method != null)
			getOwner_3().getOnSessionInfoNeeded().invoke(this, NewSessionID);
	}
	
	public final void doSrvSignatureHandlerPrepared(DestructibleObject Sender, TElSAMLSignatureHandler Signer, boolean New)
	{
		if (getOwner_3().getOnSignatureHandlerPrepared().method.method != null)
			getOwner_3().getOnSignatureHandlerPrepared().invoke(this, Signer, New);
	}
	
	public final void doSrvVerifyCredentials(DestructibleObject Sender, String User, String Password, String Domain, TSBBoolean Validated, TSBString AssertionMessageXML)
	{
		if (getOwner_3().getOnVerifyCredentials().method.method != null)
			getOwner_3().getOnVerifyCredentials().invoke(this, User, Password, Domain, Validated, AssertionMessageXML);
	}
	
	/**
	 * Starts with no verification key, so incoming redirect signatures are not checked until
	 * setBindingKey supplies one.
	 */
	public TElSimpleSAMLServerSessionThread() {
		super();
		FBindingVerificationKey = null;
	}
	
	/**
	 * Passes the flag to the base class; the key field keeps Java's default of null.
	 */
	public TElSimpleSAMLServerSessionThread(boolean needsInitialize)
	{
		super(needsInitialize);

	}
	
	/**
	 * Builds a CreateInvoker for create__fpcvirtualclassmethod__ with parameter types Class and
	 * boolean, using ownInstCls as the instance. It copies that method record into inv and invokes
	 * it with Suspended, casting the result back to this class.
	 */
	public static TElSimpleSAMLServerSessionThread create(final Class ownInstCls, boolean Suspended)
	{
		CreateInvoker inv = new CreateInvoker();
		new CreateInvoker(ownInstCls, "create__fpcvirtualclassmethod__", new Class[]{java.lang.Class.class,boolean.class}).fpcDeepCopy(inv);
		return inv.invoke(Suspended);
	}
	/**
	 * Reflective target of create; it ignores ownInstCls and passes Suspended on to the boolean
	 * constructor.
	 */
	public static TElSimpleSAMLServerSessionThread create__fpcvirtualclassmethod__(final Class ownInstCls, boolean Suspended)
	{
		return new TElSimpleSAMLServerSessionThread(Suspended);
	}
	
	/**
	 * Called once from the static initializer; its body is empty.
	 */
	public static void fpc_init_typed_consts_helper()
	{
	
	}
	
	@Override
	public void Destroy()
	{
		super.Destroy();
	}
	
	/**
	 * The base class is cleaned up first, and then the verification key reference is dropped.
	 */
	@Override
	public void cleanup()
	{		
		super.cleanup();

		FBindingVerificationKey = null;
		
	}

	/**
	 * Contains the public or symmetric key used to verify incoming redirect binding messages.
	 * 
	 */
	public TElPublicKeyMaterial getBindingKey() {
		// Returns the same field as getBindingVerificationKey.
		return FBindingVerificationKey;
	}
	/**
	 * Apart from the constructors and cleanup, this is the only place the verification key is set.
	 */
	public void setBindingKey(TElPublicKeyMaterial value) {
		FBindingVerificationKey = value;
	}
	
	/**
	 * Read from the owner on each call, so a change on the server applies to the next binding set
	 * up.
	 */
	public String getBindingSignatureAlgorithm() {
		return getOwner_3().getSignatureAlgorithm();		
	}
	
	/**
	 * Returns the owner's signing key, or the key of its signing certificate if no key is set.
	 */
	public TElPublicKeyMaterial getBindingSigningKey() {
		// For example, with no signing key but a signing certificate, the certificate's key
		// material is returned; with neither, null is returned and doSrvBeforeBindingUse installs
		// nothing for outgoing modes.
		return (getOwner_3().getSigningKey() == null) ? ((getOwner_3().getSigningCertificate() == null) ? null : getOwner_3().getSigningCertificate().getKeyMaterial()) : getOwner_3().getSigningKey();	}

	/**
	 * Returns the public or symmetric key used to verify signatures of incoming redirect binding messages.
	 * 
	 */
	public TElPublicKeyMaterial getBindingVerificationKey() {
		return FBindingVerificationKey;
	}		
	
	/**
	 * A ClassCastException follows if FOwner is not a TElSimpleSAMLServer.
	 */
	public final TElSimpleSAMLServer getOwner_3() {
		return (TElSimpleSAMLServer) FOwner;
	}

	/**
	 * Typed wrapper around VirtualClassMethodInvoker that create uses to reach the reflective
	 * factory.
	 */
	public static final class CreateInvoker extends VirtualClassMethodInvoker
	{
		public CreateInvoker(final MethodRecord rec)
		{
			super(rec);
		}
	
		public CreateInvoker(Object inst, String methodName, Class[] argsTypes)
		{
			super(inst, methodName, argsTypes);
		}
	
		public CreateInvoker()
		{
			super();
		}
	
		/**
		 * Boxes Suspended into the argument array and casts the returned object to the session
		 * thread type.
		 */
		public final TElSimpleSAMLServerSessionThread invoke(boolean Suspended)
		{
			return (TElSimpleSAMLServerSessionThread) invokeObjectFunc(new Object[]{Suspended});
		}
		
	}
}
