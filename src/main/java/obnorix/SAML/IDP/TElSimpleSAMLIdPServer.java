/*
 * Runs an identity-provider form of TElSimpleSAMLServer. The constructor fills FProviderConfig,
 * which must be a TElSAMLIdentityProvider, with default service paths, timeouts, signing flags and
 * an HTML login template, and most getters and setters pass straight through to that provider
 * object. Most event handler slots are fields that the setOn methods write into and the getOn
 * methods copy out of, while metadata-prepared notices from the provider come back through
 * handleMetadataPrepared. Each process method builds a short-lived session thread, registers it
 * under the caller's client ID, hands the request to the transport that thread creates, then
 * unregisters and frees the thread. Failures go to handleException, and the caller then gets an
 * empty or srprUnknown result.
 */
package obnorix.SAML.IDP;

import app.crypto.support.ArrayHelper;
import app.crypto.support.DestructibleObject;

import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElStream;
import obnorix.Base.TElStringList;
import obnorix.Base.TElTCPServerClientThread;
import obnorix.Base.TElTransportControlBase;
import obnorix.Base.TElX509Certificate;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBCertificateValidateEvent;
import obnorix.Base.TSBString;
import obnorix.SAML.TElSAMLBaseProvider;
import obnorix.SAML.TElSAMLMetadata;
import obnorix.SAML.TElSimpleSAMLServer;
import obnorix.SAML.TSBSAMLMetadataPreparedEvent;
import obnorix.SAML.TSBSAMLRequestProcessingResult;
import obnorix.SAML.TSBSAMLResourceCloseEvent;
import obnorix.SAML.TSBSAMLResourceOpenEvent;
import obnorix.SAML.TSBSAMLResourceReadEvent;
import obnorix.SAML.TSBSAMLResourceRequestedEvent;
import obnorix.SAML.TSBSAMLResourceWriteEvent;

public class TElSimpleSAMLIdPServer extends TElSimpleSAMLServer
{
	
	/**
	 * Each handler slot is created non-null here and is never reassigned in this class; the setOn
	 * methods only write into it through fpcDeepCopy, so code that reads a slot does not need a
	 * null check on the slot itself.
	 */
	protected TSBCertificateValidateEvent FOnCertificateValidate = new TSBCertificateValidateEvent();
	protected TSBSAMLPageContentEvent FOnPageContentEvent = new TSBSAMLPageContentEvent();
	protected TSBSAMLChangeIDPSessionStageEvent FOnChangeSessionStage = new TSBSAMLChangeIDPSessionStageEvent();
	protected TSBSAMLChooseAuthnContextEvent FOnChooseAuthnContext = new TSBSAMLChooseAuthnContextEvent();
	protected TSBSAMLChooseNameIDPolicyFormatEvent FOnChooseNameIDPolicyFormat = new TSBSAMLChooseNameIDPolicyFormatEvent();
	protected TSBSAMLIdPLoginFormPreparedEvent FOnLoginFormPrepared = new TSBSAMLIdPLoginFormPreparedEvent();
	protected TSBSAMLIdPAssertionPreparedEvent FOnAssertionPrepared = new TSBSAMLIdPAssertionPreparedEvent();
	protected TSBSAMLIdPAuthnRequestReceivedEvent FOnAuthnRequestReceived = new TSBSAMLIdPAuthnRequestReceivedEvent();
	protected TSBSAMLIdPLoginFormReceivedEvent FOnLoginFormReceived = new TSBSAMLIdPLoginFormReceivedEvent();
	protected TSBSAMLResourceRequestedEvent FOnResourceRequested = new TSBSAMLResourceRequestedEvent();
	protected TSBSAMLResourceOpenEvent FOnResourceOpen = new TSBSAMLResourceOpenEvent();
	protected TSBSAMLResourceReadEvent FOnResourceRead = new TSBSAMLResourceReadEvent();
	protected TSBSAMLResourceWriteEvent FOnResourceWrite = new TSBSAMLResourceWriteEvent();
	protected TSBSAMLResourceCloseEvent FOnResourceClose = new TSBSAMLResourceCloseEvent();
	protected TSBSAMLIdPServiceProviderInfoUpdateEvent FOnServiceProviderInfoUpdate = new TSBSAMLIdPServiceProviderInfoUpdateEvent();
	protected TSBSAMLAuthnContextAttemptFailedEvent FOnAuthnContextAttemptFailed = new TSBSAMLAuthnContextAttemptFailedEvent();
	protected TSBSAMLAuthnContextAttemptSucceededEvent FOnAuthnContextAttemptSucceeded = new TSBSAMLAuthnContextAttemptSucceededEvent();
	protected TSBSAMLIdPLogoutCompletedEvent FOnLogoutCompleted = new TSBSAMLIdPLogoutCompletedEvent();
	protected TSBSAMLIdPLogoutRequestReceivedEvent FOnLogoutRequestReceived = new TSBSAMLIdPLogoutRequestReceivedEvent();
	protected TSBSAMLIdPLogoutResponsePreparedEvent FOnLogoutResponsePrepared = new TSBSAMLIdPLogoutResponsePreparedEvent();
	/**
	 * Body of the IdP SSO page. The constructor gives it a stub page, setIDPSSOPageContent
	 * replaces it without any check, and Destroy releases it before base teardown.
	 */
	protected java.lang.String FIDPSSOPageContent;
	/**
	 * Receives the provider's metadata-prepared notice and forwards it, with this server as
	 * sender, to the inherited FOnMetadataPrepared slot. createProviderConfig binds this method by
	 * its name and three parameter types, so renaming it or changing its signature breaks that
	 * binding.
	 */
	public final void handleMetadataPrepared(DestructibleObject Sender, TElSAMLMetadata Metadata, TSBBoolean Cancel)
	{
		TSBSAMLMetadataPreparedEvent localEvent;
		// The slot is read once into a local, so the null check and the invoke act on the same
		// event object even if the field is replaced in between; with no handler method set, the
		// notice is dropped and Cancel keeps its incoming value.
		localEvent = FOnMetadataPrepared;
		if (localEvent.method.method != null)
			localEvent.invoke(this, Metadata, Cancel);
	}
	
	public TElSimpleSAMLIdPServer()
	{
		// FProviderConfig must already hold a TElSAMLIdentityProvider when super() returns: every
		// cast below throws ClassCastException on any other type, and a NullPointerException
		// follows if it is null.
		super();
		((TElSAMLIdentityProvider)(FProviderConfig)).setSingleSignOnService("/idp/SingleSignOnService");
		((TElSAMLIdentityProvider)(FProviderConfig)).setSingleLogoutService("/idp/SingleLogoutService");
		((TElSAMLIdentityProvider)(FProviderConfig)).setArtifactResolutionService("/idp/ArtifactResolutionService");
		((TElSAMLIdentityProvider)(FProviderConfig)).setAttributeQueryService("/idp/AttributeQueryService");
		((TElSAMLIdentityProvider)(FProviderConfig)).setIDPSSOPage("/idpsso");
		
		FProviderConfig.setURL(SBStrUtils.EmptyString);
		FProviderConfig.setSessionCookieName("IDPSESSION");
		FProviderConfig.setSAMLSessionCookieName("IDPSAMLSESSION");
		((TElSAMLIdentityProvider)(FProviderConfig)).setAuthFormTemplate("<html>" +
				"<head><title>ObnoRix SAML Login</title></head>" +
				"<body>" +
			    "<center>" +
				"<h1>Enter login credentials</h1>" +
			    "<form action=\"%URL%\" method=\"post\">" +
			    "Login:<br/>" +
				"<input type=\"text\" name=\"login\"/><br/>" +
				"Password:<br/>" +
				"<input type=\"password\" name=\"password\"/><br/>" +
				"<input type=\"submit\" value=\"Login\"/>" +
			    "</form>" +
			    "</center>" +
			    "</body></html>");
		// Placeholder page returned for the IdP SSO page path until setIDPSSOPageContent supplies
		// real content.
		FIDPSSOPageContent = "<html><head><title>ObnoRix SAML IdP</title></head><body>IDP SSO stub page</body></html>";
		// 10*60*1000 evaluates to 600000. The lines below set a limit of 3 login attempts, an
		// assertions TTL of 60*1000 = 60000, and a NotBeforeTimeout of -60*1000 = -60000, which is
		// the only negative default set here.
		FProviderConfig.setSessionTTL(10*60*1000);
		((TElSAMLIdentityProvider)(FProviderConfig)).setLoginAttemptsLimit(3);
		((TElSAMLIdentityProvider)(FProviderConfig)).setAssertionsTTL(60*1000);
		((TElSAMLIdentityProvider)(FProviderConfig)).setSignResponse(true);
		((TElSAMLIdentityProvider)(FProviderConfig)).setSignAssertions(false);
		((TElSAMLIdentityProvider)(FProviderConfig)).setEncryptAssertions(false);
		// Together with the three lines above, the defaults sign the response but not the
		// assertions, leave assertions unencrypted and leave metadata unsigned; each can be
		// changed later through the matching setter on this server.
		FProviderConfig.setSignMetadata(false);
		((TElSAMLIdentityProvider)(FProviderConfig)).setNotBeforeTimeout(-60*1000);
		((TElSAMLIdentityProvider)(FProviderConfig)).setAssertionsOneTimeUse(false);
		((TElSAMLIdentityProvider)(FProviderConfig)).setPreferredSingleSignOnResponseBinding((short) 16);
		((TElSAMLIdentityProvider)(FProviderConfig)).setPreferredSingleLogoutResponseBinding((short) 8);
		// The short values passed for the preferred response bindings and for the SSO service
		// bindings are numeric codes that TElSAMLIdentityProvider interprets. IdP-initiated SSO is
		// off by default, and compatibility options start at 0.
		FProviderConfig.setMetadataURL("/idp/metadata");
		((TElSAMLIdentityProvider)(FProviderConfig)).setSingleSignOnServiceBindings((short) 56);
		((TElSAMLIdentityProvider)(FProviderConfig)).setDefaultPassiveAuthnContextClassRef("urn:oasis:names:tc:SAML:2.0:ac:classes:TLSClient");

		((TElSAMLIdentityProvider)(FProviderConfig)).setSubjectConfirmationMethod("urn:oasis:names:tc:SAML:2.0:cm:bearer");
		((TElSAMLIdentityProvider)(FProviderConfig)).setDefaultNameIDPolicyFormat("urn:oasis:names:tc:SAML:2.0:nameid-format:transient");
		((TElSAMLIdentityProvider)(FProviderConfig)).setAllowIDPSSO(false);
		((TElSAMLIdentityProvider)(FProviderConfig)).setCompatibilityOptions(0);
	}

	/**
	 * Has an empty body; the static initializer at the end of the class calls it once when the
	 * class loads.
	 */
	public static void fpc_init_typed_consts_helper()
	{
	}

	/**
	 * The page content string is placed in a one-element array so that SBUtils.releaseString can
	 * replace the reference, and the result is written back to the field. This happens before
	 * super.Destroy so this class's own state is handled before base teardown.
	 */
	@Override
	public void Destroy() 
	{
		java.lang.String[] stringArray;
		stringArray = new java.lang.String[1];
		ArrayHelper.initStringArray(stringArray, 0);
		stringArray[0] = FIDPSSOPageContent;
		SBUtils.releaseString(stringArray);
		FIDPSSOPageContent = stringArray[0];
		super.Destroy();
	}

	/**
	 * Passes the link to the provider and returns its int result unchanged. Links live on
	 * FProviderConfig, not on this server, so getIdPSSOLink, getIdPSSOLinkCount and
	 * removeIdPSSOLink all act on the same provider list.
	 */
	public final int addIdPSSOLink(TElSAMLIdPSSOLink link)
	{
		int result;
		result = ((TElSAMLIdentityProvider)(FProviderConfig)).addIdPSSOLink(link);
		return result;
	}

	/**
	 * Same pattern as addIdPSSOLink: service providers are kept by FProviderConfig, and the int
	 * comes back from the provider as it is.
	 */
	public final int addServiceProvider(TElSAMLServiceProviderInfo aServiceProvider)
	{
		int result;
		result = ((TElSAMLIdentityProvider)(FProviderConfig)).addServiceProvider(aServiceProvider);
		return result;
	}

	/**
	 * Supplies the provider object that becomes FProviderConfig and wires its metadata-prepared
	 * event to handleMetadataPrepared on this server. The event is built from the method name and
	 * the parameter type list, which must match that method exactly.
	 */
	@Override
	public TElSAMLBaseProvider createProviderConfig()
	{
		TElSAMLIdentityProvider result;
		result = new TElSAMLIdentityProvider();
		result.setOnMetadataPrepared(new TSBSAMLMetadataPreparedEvent(this, "handleMetadataPrepared",
				new Class[]{DestructibleObject.class, TElSAMLMetadata.class, TSBBoolean.class}));
		return result;
	}

	/**
	 * Each process method casts this result to TElSimpleSAMLIdPServerSessionThread, so an override
	 * must return that type or a subclass of it, or the cast throws inside the try and the request
	 * fails through handleException.
	 */
	@Override
	public TElTCPServerClientThread createSessionThread()
	{
		TElTCPServerClientThread result;
		result = new TElSimpleSAMLIdPServerSessionThread();
		return result;
	}

	/**
	 * Runs the base key preparation first, then falls back to the encryption certificate when no
	 * confirmation certificate is set. If the encryption certificate is also null, the
	 * confirmation certificate simply stays null.
	 */
	@Override
	public void ensureKeysReady()
	{
		super.ensureKeysReady();
		if (((TElSAMLIdentityProvider)(FProviderConfig)).getConfirmationCertificate() == null)
			((TElSAMLIdentityProvider)(FProviderConfig)).setConfirmationCertificate(((TElSAMLIdentityProvider)(FProviderConfig)).getEncryptionCertificate());
	}

	/**
	 * Reads the attribute query service path from the provider; getAttributeQueryService returns
	 * the same value through this method.
	 */
	public final java.lang.String getAQS()
	{
		java.lang.String result;
		result = ((TElSAMLIdentityProvider)(FProviderConfig)).getAttributeQueryService();
		return result;
	}

	public final boolean getAllowIDPSSO()
	{
		boolean result;
		result = ((TElSAMLIdentityProvider)(FProviderConfig)).getAllowIDPSSO();
		return result;
	}

	public final boolean getAssertionsOneTimeUse()
	{
		boolean result;
		result = ((TElSAMLIdentityProvider)(FProviderConfig)).getAssertionsOneTimeUse();
		return result;
	}

	public final int getAssertionsTTL()
	{
		int result;
		result = ((TElSAMLIdentityProvider)(FProviderConfig)).getAssertionsTTL();
		return result;
	}

	/**
	 * Alias of getAQS, so both names always return the same value.
	 */
	public final java.lang.String getAttributeQueryService()
	{
		java.lang.String result;
		result = getAQS();
		return result;
	}

	public final java.lang.String getAuthFormTemplate()
	{
		java.lang.String result;
		result = ((TElSAMLIdentityProvider)(FProviderConfig)).getAuthFormTemplate();
		return result;
	}

	public final TElSAMLIDPCustomAuthSource getAuthSource()
	{
		TElSAMLIDPCustomAuthSource result;
		result = ((TElSAMLIdentityProvider)(FProviderConfig)).getAuthSource();
		return result;
	}

	public final int getCompatibilityOptions()
	{
		int result;
		result = ((TElSAMLIdentityProvider)(FProviderConfig)).getCompatibilityOptions();
		return result;
	}

	public final TElX509Certificate getConfirmationCertificate()
	{
		TElX509Certificate result;
		result = ((TElSAMLIdentityProvider)(FProviderConfig)).getConfirmationCertificate();
		return result;
	}

	public final java.lang.String getDefaultNameIDPolicyFormat()
	{
		java.lang.String result;
		result = ((TElSAMLIdentityProvider)(FProviderConfig)).getDefaultNameIDPolicyFormat();
		return result;
	}

	public final java.lang.String getDefaultPassiveAuthnContextClassRef()
	{
		java.lang.String result;
		result = ((TElSAMLIdentityProvider)(FProviderConfig)).getDefaultPassiveAuthnContextClassRef();
		return result;
	}

	public final boolean getEncryptAssertions()
	{
		boolean result;
		result = ((TElSAMLIdentityProvider)(FProviderConfig)).getEncryptAssertions();
		return result;
	}

	public final java.lang.String getIDPSSOPage()
	{
		java.lang.String result;
		result = ((TElSAMLIdentityProvider)(FProviderConfig)).getIDPSSOPage();
		return result;
	}

	/**
	 * Returns the stored page content as it is, which may be null if setIDPSSOPageContent was
	 * given null.
	 */
	public java.lang.String getIDPSSOPageContent()
	{
		java.lang.String result;
		result = FIDPSSOPageContent;
		return result;
	}

	public final TElSAMLIdPSSOLink getIdPSSOLink(int index)
	{
		TElSAMLIdPSSOLink result;
		result = ((TElSAMLIdentityProvider)(FProviderConfig)).getIdPSSOLinks(index);
		return result;
	}

	public final int getIdPSSOLinkCount()
	{
		int result;
		result = ((TElSAMLIdentityProvider)(FProviderConfig)).getIdPSSOLinkCount();
		return result;
	}

	/**
	 * Alias of getIdPSSOLink; the index is passed to the provider without any range check here.
	 */
	public final TElSAMLIdPSSOLink getIdPSSOLinks(int index)
	{
		TElSAMLIdPSSOLink result;
		result = getIdPSSOLink(index);
		return result;
	}

	public final int getLoginAttemptsLimit()
	{
		int result;
		result = ((TElSAMLIdentityProvider)(FProviderConfig)).getLoginAttemptsLimit();
		return result;
	}

	public final int getNotBeforeTimeout()
	{
		int result;
		result = ((TElSAMLIdentityProvider)(FProviderConfig)).getNotBeforeTimeout();
		return result;
	}

	/**
	 * Returns a new event object filled from the stored slot by fpcDeepCopy, so replacing or
	 * changing the returned object does not reassign the slot. The other getOn methods below
	 * follow the same pattern.
	 */
	public TSBSAMLIdPAssertionPreparedEvent getOnAssertionPrepared()
	{
		TSBSAMLIdPAssertionPreparedEvent result;
		result = new TSBSAMLIdPAssertionPreparedEvent();
		FOnAssertionPrepared.fpcDeepCopy(result);
		return result;
	}

	public TSBSAMLAuthnContextAttemptFailedEvent getOnAuthnContextAttemptFailed()
	{
		TSBSAMLAuthnContextAttemptFailedEvent result;
		result = new TSBSAMLAuthnContextAttemptFailedEvent();
		FOnAuthnContextAttemptFailed.fpcDeepCopy(result);
		return result;
	}

	public TSBSAMLAuthnContextAttemptSucceededEvent getOnAuthnContextAttemptSucceeded()
	{
		TSBSAMLAuthnContextAttemptSucceededEvent result;
		result = new TSBSAMLAuthnContextAttemptSucceededEvent();
		FOnAuthnContextAttemptSucceeded.fpcDeepCopy(result);
		return result;
	}

	public TSBSAMLIdPAuthnRequestReceivedEvent getOnAuthnRequestReceived()
	{
		TSBSAMLIdPAuthnRequestReceivedEvent result;
		result = new TSBSAMLIdPAuthnRequestReceivedEvent();
		FOnAuthnRequestReceived.fpcDeepCopy(result);
		return result;
	}

	/**
	 * Unlike the other getOn methods, this one copies from the base class's certificate-validate
	 * event rather than from a field of this class.
	 */
	@Override
	public TSBCertificateValidateEvent getOnCertificateValidate()
	{
		TSBCertificateValidateEvent result;
		result = new TSBCertificateValidateEvent();
		super.getOnCertificateValidate().fpcDeepCopy(result);
		return result;
	}

	public TSBSAMLChangeIDPSessionStageEvent getOnChangeSessionStage()
	{
		TSBSAMLChangeIDPSessionStageEvent result;
		result = new TSBSAMLChangeIDPSessionStageEvent();
		FOnChangeSessionStage.fpcDeepCopy(result);
		return result;
	}

	public TSBSAMLChooseAuthnContextEvent getOnChooseAuthnContext()
	{
		TSBSAMLChooseAuthnContextEvent result;
		result = new TSBSAMLChooseAuthnContextEvent();
		FOnChooseAuthnContext.fpcDeepCopy(result);
		return result;
	}

	public TSBSAMLChooseNameIDPolicyFormatEvent getOnChooseNameIDPolicyFormat()
	{
		TSBSAMLChooseNameIDPolicyFormatEvent result;
		result = new TSBSAMLChooseNameIDPolicyFormatEvent();
		FOnChooseNameIDPolicyFormat.fpcDeepCopy(result);
		return result;
	}

	public TSBSAMLIdPLoginFormPreparedEvent getOnLoginFormPrepared()
	{
		TSBSAMLIdPLoginFormPreparedEvent result;
		result = new TSBSAMLIdPLoginFormPreparedEvent();
		FOnLoginFormPrepared.fpcDeepCopy(result);
		return result;
	}

	public TSBSAMLIdPLoginFormReceivedEvent getOnLoginFormReceived()
	{
		TSBSAMLIdPLoginFormReceivedEvent result;
		result = new TSBSAMLIdPLoginFormReceivedEvent();
		FOnLoginFormReceived.fpcDeepCopy(result);
		return result;
	}

	public TSBSAMLIdPLogoutCompletedEvent getOnLogoutCompleted()
	{
		TSBSAMLIdPLogoutCompletedEvent result;
		result = new TSBSAMLIdPLogoutCompletedEvent();
		FOnLogoutCompleted.fpcDeepCopy(result);
		return result;
	}

	public TSBSAMLIdPLogoutRequestReceivedEvent getOnLogoutRequestReceived()
	{
		TSBSAMLIdPLogoutRequestReceivedEvent result;
		result = new TSBSAMLIdPLogoutRequestReceivedEvent();
		FOnLogoutRequestReceived.fpcDeepCopy(result);
		return result;
	}

	public TSBSAMLIdPLogoutResponsePreparedEvent getOnLogoutResponsePrepared()
	{
		TSBSAMLIdPLogoutResponsePreparedEvent result;
		result = new TSBSAMLIdPLogoutResponsePreparedEvent();
		FOnLogoutResponsePrepared.fpcDeepCopy(result);
		return result;
	}

	public TSBSAMLPageContentEvent getOnPageContent()
	{
		TSBSAMLPageContentEvent result;
		result = new TSBSAMLPageContentEvent();
		FOnPageContentEvent.fpcDeepCopy(result);
		return result;
	}

	public TSBSAMLResourceCloseEvent getOnResourceClose()
	{
		TSBSAMLResourceCloseEvent result;
		result = new TSBSAMLResourceCloseEvent();
		FOnResourceClose.fpcDeepCopy(result);
		return result;
	}

	public TSBSAMLResourceOpenEvent getOnResourceOpen()
	{
		TSBSAMLResourceOpenEvent result;
		result = new TSBSAMLResourceOpenEvent();
		FOnResourceOpen.fpcDeepCopy(result);
		return result;
	}

	public TSBSAMLResourceReadEvent getOnResourceRead()
	{
		TSBSAMLResourceReadEvent result;
		result = new TSBSAMLResourceReadEvent();
		FOnResourceRead.fpcDeepCopy(result);
		return result;
	}

	public TSBSAMLResourceRequestedEvent getOnResourceRequested()
	{
		TSBSAMLResourceRequestedEvent result;
		result = new TSBSAMLResourceRequestedEvent();
		FOnResourceRequested.fpcDeepCopy(result);
		return result;
	}

	public TSBSAMLResourceWriteEvent getOnResourceWrite()
	{
		TSBSAMLResourceWriteEvent result;
		result = new TSBSAMLResourceWriteEvent();
		FOnResourceWrite.fpcDeepCopy(result);
		return result;
	}

	public TSBSAMLIdPServiceProviderInfoUpdateEvent getOnServiceProviderInfoUpdate()
	{
		TSBSAMLIdPServiceProviderInfoUpdateEvent result;
		result = new TSBSAMLIdPServiceProviderInfoUpdateEvent();
		FOnServiceProviderInfoUpdate.fpcDeepCopy(result);
		return result;
	}

	public final short getPreferredSingleLogoutResponseBinding()
	{
		short result;
		result = ((TElSAMLIdentityProvider)(FProviderConfig)).getPreferredSingleLogoutResponseBinding();
		return result;
	}

	public final short getPreferredSingleSignOnResponseBinding()
	{
		short result;
		result = ((TElSAMLIdentityProvider)(FProviderConfig)).getPreferredSingleSignOnResponseBinding();
		return result;
	}

	/**
	 * Reads the provider's SingleSignOnService path; getSingleSignOnService returns the same value
	 * through this method.
	 */
	public final java.lang.String getSSO()
	{
		java.lang.String result;
		result = ((TElSAMLIdentityProvider)(FProviderConfig)).getSingleSignOnService();
		return result;
	}

	/**
	 * Returns the provider's SSO service bindings code, which the constructor sets to 56 by
	 * default.
	 */
	public final short getSSOBindings()
	{
		short result;
		result = ((TElSAMLIdentityProvider)(FProviderConfig)).getSingleSignOnServiceBindings();
		return result;
	}

	public final TElSAMLServiceProviderInfo getServiceProvider(int index)
	{
		TElSAMLServiceProviderInfo result;
		result = ((TElSAMLIdentityProvider)(FProviderConfig)).getServiceProviders(index);
		return result;
	}

	public final int getServiceProviderCount()
	{
		int result;
		result = ((TElSAMLIdentityProvider)(FProviderConfig)).getServiceProviderCount();
		return result;
	}

	/**
	 * Alias of getServiceProvider; the index goes to the provider unchanged.
	 */
	public final TElSAMLServiceProviderInfo getServiceProviders(int index)
	{
		TElSAMLServiceProviderInfo result;
		result = getServiceProvider(index);
		return result;
	}

	public final boolean getSignAssertions()
	{
		boolean result;
		result = ((TElSAMLIdentityProvider)(FProviderConfig)).getSignAssertions();
		return result;
	}

	public final boolean getSignResponse()
	{
		boolean result;
		result = ((TElSAMLIdentityProvider)(FProviderConfig)).getSignResponse();
		return result;
	}

	public final java.lang.String getSingleSignOnService()
	{
		java.lang.String result;
		result = getSSO();
		return result;
	}

	public final short getSingleSignOnServiceBindings()
	{
		short result;
		result = getSSOBindings();
		return result;
	}

	public final java.lang.String getSubjectConfirmationMethod()
	{
		java.lang.String result;
		result = ((TElSAMLIdentityProvider)(FProviderConfig)).getSubjectConfirmationMethod();
		return result;
	}

	/**
	 * Returns whatever list object the provider hands back. Entries added to it here are seen only
	 * if the provider returns its own list rather than a copy.
	 */
	public final TElStringList getSupportedAuthnContextClasses()
	{
		TElStringList result;
		result = ((TElSAMLIdentityProvider)(FProviderConfig)).getSupportedAuthnContextClasses();
		return result;
	}

	public final boolean getWantAuthnRequestsSigned()
	{
		boolean result;
		result = ((TElSAMLIdentityProvider)(FProviderConfig)).getWantAuthnRequestsSigned();
		return result;
	}

	/**
	 * Reads IdP metadata from the stream into a temporary TElSAMLMetadata and applies it to the
	 * provider. If loading throws, configureFromIdPMetadata is never reached and the provider
	 * keeps its earlier settings; either way, the metadata object is freed before the method
	 * exits.
	 */
	public final void loadIdPMetadata(TElStream source)
	{
		TElSAMLMetadata metadataObject;
		metadataObject = new TElSAMLMetadata(true);
		try
		{
			metadataObject.loadFromStream(source);
			((TElSAMLIdentityProvider)(FProviderConfig)).configureFromIdPMetadata(metadataObject);
		} finally
		{
			// freeAndNil takes the object through a one-element array so it can clear the slot;
			// reading the slot back leaves the local holding the cleared value.
			Object[] tempObjArray1 = new Object[1];
			tempObjArray1[0] = metadataObject;
			SBUtils.freeAndNil(tempObjArray1);
			metadataObject = (TElSAMLMetadata)(tempObjArray1[0]);
		}
	}

	/**
	 * Handles one generic request as a short-lived session. A thread is made and owned by this
	 * server, its transport is created and set up, and the thread is then registered under
	 * clientID. The transport, cast to TElSAMLIdentityProvider, processes the bytes, after which
	 * the thread is unregistered and freed.
	 */
	public final byte[] processGenericRequest(long clientID, byte[] request)
	{
		byte[] result;
		TElTCPServerClientThread sessionThread;
		// Default answer: an empty byte array, never null, is returned when any step throws.
		result = new byte[0];
		sessionThread = createSessionThread();
		try
		{
			// The owner is set before createTransport and setup, so those calls run on a thread
			// that already belongs to this server.
			sessionThread.setOwner(this);
			try
			{
				TElTransportControlBase transport = ((TElSimpleSAMLIdPServerSessionThread)sessionThread).createTransport();
				((TElSimpleSAMLIdPServerSessionThread)sessionThread).setup();
				((TElSimpleSAMLIdPServerSessionThread)sessionThread).setConnectionId(clientID);
				// Registration here comes after createTransport and setup, so a failure in either
				// of them happens before registration and needs no unregister. The three methods
				// below register first instead.
				registerThread(clientID, sessionThread);
				try
				{
					// createTransport must produce a TElSAMLIdentityProvider; any other type
					// throws ClassCastException, which the catch below handles.
					result = ((TElSAMLIdentityProvider)transport).processGenericRequest(clientID, request);
				} finally
				{
					// Runs whether or not processing throws, so the clientID entry is removed
					// before the exception reaches the catch.
					unregisterThread(clientID, sessionThread);
				}
			}
			catch (Exception caughtException)
			{
				// The exception is not rethrown here; the caller sees only the empty default
				// result.
				handleException(caughtException);
			}
		} finally
		{
			// Runs on every path, including after handleException, so the session thread never
			// outlives this call.
			Object[] tempObjArray1 = new Object[1];
			tempObjArray1[0] = sessionThread;
			SBUtils.freeAndNil(tempObjArray1);
			sessionThread = (TElTCPServerClientThread)(tempObjArray1[0]);
		}
		return result;
	}

	/**
	 * Passes a posted login form to the provider within a short-lived session registered under
	 * clientID. response is an in-out array whose element 0 is both read and written, and success
	 * and returnURL are passed on for the provider to fill. On failure the result stays
	 * srprUnknown.
	 */
	public final TSBSAMLRequestProcessingResult processLoginForm(long clientID, TSBString returnURL, byte[] rawPost, byte[][] response, TSBBoolean success)
	{
		TSBSAMLRequestProcessingResult result;
		TElTCPServerClientThread sessionThread;
		result = TSBSAMLRequestProcessingResult.srprUnknown;
		sessionThread = createSessionThread();
		try
		{
			sessionThread.setOwner(this);
			// Here the connection ID is set and the thread registered before the transport is
			// created, so the finally below must unregister even when createTransport or setup
			// fails.
			sessionThread.setConnectionId(clientID);
			registerThread(clientID, sessionThread);
			try
			{
				TElTransportControlBase transport = ((TElSimpleSAMLIdPServerSessionThread)sessionThread).createTransport();
				((TElSimpleSAMLIdPServerSessionThread)sessionThread).setup();
				TElSAMLIdentityProvider provider = (TElSAMLIdentityProvider)transport;
				// The response goes through a fresh one-element array: response[0] is copied in,
				// and the provider's value is copied back only after the call returns. If it
				// throws, response[0] keeps its incoming value. A null or empty response array
				// makes this indexing throw, and the catch hands that to handleException.
				byte[][] tempArray = new byte[1][];
				ArrayHelper.initByteArrays(tempArray, 0);
				tempArray[0] = response[0];
				result = provider.processLoginForm(clientID, returnURL, rawPost, tempArray, success);
				response[0] = tempArray[0];
			}
			catch (Exception caughtException)
			{
				// The exception is swallowed after handleException, and the method then returns
				// srprUnknown.
				handleException(caughtException);
			} finally
			{
				// Unregistering happens after the catch, on both the normal and the failing path,
				// and before the thread is freed in the outer finally.
				unregisterThread(clientID, sessionThread);
			}
		} finally
		{
			// Frees the session thread on every path, after it has been unregistered.
			Object[] tempObjArray2 = new Object[1];
			tempObjArray2[0] = sessionThread;
			SBUtils.freeAndNil(tempObjArray2);
			sessionThread = (TElTCPServerClientThread)(tempObjArray2[0]);
		}
		
		return result;
	}

	/**
	 * Same session, registration and response-array steps as processLoginForm, but it calls the
	 * provider's processSignOnRequest. response[0] is written back only on success, and
	 * srprUnknown is returned on failure.
	 */
	public final TSBSAMLRequestProcessingResult processSignOnRequest(long clientID, TSBString returnURL, byte[] rawPost, byte[][] response, TSBBoolean success)
	{
		TSBSAMLRequestProcessingResult result;
		TElTCPServerClientThread sessionThread;
		result = TSBSAMLRequestProcessingResult.srprUnknown;
		sessionThread = createSessionThread();
		try
		{
			sessionThread.setOwner(this);
			sessionThread.setConnectionId(clientID);
			registerThread(clientID, sessionThread);
			try
			{
				TElTransportControlBase transport = ((TElSimpleSAMLIdPServerSessionThread)sessionThread).createTransport();
				((TElSimpleSAMLIdPServerSessionThread)sessionThread).setup();
				TElSAMLIdentityProvider provider = (TElSAMLIdentityProvider)transport;
				byte[][] tempArray = new byte[1][];
				ArrayHelper.initByteArrays(tempArray, 0);
				tempArray[0] = response[0];
				result = provider.processSignOnRequest(clientID, returnURL, rawPost, tempArray, success);
				response[0] = tempArray[0];
			}
			catch (Exception caughtException)
			{
				handleException(caughtException);
			} finally
			{
				unregisterThread(clientID, sessionThread);
			}
		} finally
		{
			Object[] tempObjArray2 = new Object[1];
			tempObjArray2[0] = sessionThread;
			SBUtils.freeAndNil(tempObjArray2);
			sessionThread = (TElTCPServerClientThread)(tempObjArray2[0]);
		}
		return result;
	}

	/**
	 * Same shape as processSignOnRequest, but it calls the provider's processSignOutRequest;
	 * changes to the session steps should be kept the same across all three of these methods.
	 */
	public final TSBSAMLRequestProcessingResult processSignOutRequest(long clientID, TSBString returnURL, byte[] rawPost, byte[][] response, TSBBoolean success)
	{
		TSBSAMLRequestProcessingResult result;
		TElTCPServerClientThread sessionThread;
		result = TSBSAMLRequestProcessingResult.srprUnknown;
		sessionThread = createSessionThread();
		try
		{
			sessionThread.setOwner(this);
			sessionThread.setConnectionId(clientID);
			registerThread(clientID, sessionThread);
			try
			{
				TElTransportControlBase transport = ((TElSimpleSAMLIdPServerSessionThread)sessionThread).createTransport();
				((TElSimpleSAMLIdPServerSessionThread)sessionThread).setup();
				TElSAMLIdentityProvider provider = (TElSAMLIdentityProvider)transport;
				byte[][] tempArray = new byte[1][];
				ArrayHelper.initByteArrays(tempArray, 0);
				tempArray[0] = response[0];
				result = provider.processSignOutRequest(clientID, returnURL, rawPost, tempArray, success);
				response[0] = tempArray[0];
			}
			catch (Exception caughtException)
			{
				handleException(caughtException);
			} finally
			{
				unregisterThread(clientID, sessionThread);
			}
		} finally
		{
			Object[] tempObjArray2 = new Object[1];
			tempObjArray2[0] = sessionThread;
			SBUtils.freeAndNil(tempObjArray2);
			sessionThread = (TElTCPServerClientThread)(tempObjArray2[0]);
		}
		return result;
	}

	/**
	 * Removal is done entirely by the provider; no index check is made here.
	 */
	public final void removeIdPSSOLink(int index)
	{
		((TElSAMLIdentityProvider)(FProviderConfig)).removeIdPSSOLink(index);
	}

	public final void removeServiceProvider(int index)
	{
		((TElSAMLIdentityProvider)(FProviderConfig)).removeServiceProvider(index);
	}

	/**
	 * Metadata is written by the provider object itself, so it reflects the current
	 * FProviderConfig settings, including the default service paths and MetadataURL set in the
	 * constructor.
	 */
	@Override
	public void saveMetadata(TElStream dest)
	{
		((TElSAMLIdentityProvider)(FProviderConfig)).saveMetadata(dest);
	}

	/**
	 * Writes the attribute query service path on the provider; setAttributeQueryService passes
	 * through this method.
	 */
	public final void setAQS(java.lang.String Value)
	{
		((TElSAMLIdentityProvider)(FProviderConfig)).setAttributeQueryService(Value);
	}

	public final void setAllowIDPSSO(boolean Value)
	{
		((TElSAMLIdentityProvider)(FProviderConfig)).setAllowIDPSSO(Value);
	}

	public final void setAssertionsOneTimeUse(boolean Value)
	{
		((TElSAMLIdentityProvider)(FProviderConfig)).setAssertionsOneTimeUse(Value);
	}

	public final void setAssertionsTTL(int Value)
	{
		((TElSAMLIdentityProvider)(FProviderConfig)).setAssertionsTTL(Value);
	}

	public final void setAttributeQueryService(java.lang.String Value)
	{
		setAQS(Value);
	}

	/**
	 * A null or empty Value does not clear the template; it restores the same built-in login form
	 * the constructor installs, with the login and password fields and the %URL% form action. For
	 * example, setAuthFormTemplate("") brings that default back.
	 */
	public final void setAuthFormTemplate(java.lang.String Value)
	{
		if ((Value != null) && (Value.length() > 0))
			((TElSAMLIdentityProvider)(FProviderConfig)).setAuthFormTemplate(Value);
		else
			((TElSAMLIdentityProvider)(FProviderConfig)).setAuthFormTemplate("<html>" +
				"<head><title>ObnoRix SAML Login</title></head>" +
				"<body>" +
			    "<center>" +
				"<h1>Enter login credentials</h1>" +
			    "<form action=\"%URL%\" method=\"post\">" +
			    "Login:<br/>" +
				"<input type=\"text\" name=\"login\"/><br/>" +
				"Password:<br/>" +
				"<input type=\"password\" name=\"password\"/><br/>" +
				"<input type=\"submit\" value=\"Login\"/>" +
			    "</form>" +
			    "</center>" +
			    "</body></html>");	
	}

	public final void setAuthSource(TElSAMLIDPCustomAuthSource Value)
	{
		((TElSAMLIdentityProvider)(FProviderConfig)).setAuthSource(Value);
	}

	public final void setCompatibilityOptions(int Value)
	{
		((TElSAMLIdentityProvider)(FProviderConfig)).setCompatibilityOptions(Value);
	}

	public final void setConfirmationCertificate(TElX509Certificate Value)
	{
		((TElSAMLIdentityProvider)(FProviderConfig)).setConfirmationCertificate(Value);
	}

	public final void setDefaultNameIDPolicyFormat(java.lang.String Value)
	{
		((TElSAMLIdentityProvider)(FProviderConfig)).setDefaultNameIDPolicyFormat(Value);
	}

	public final void setDefaultPassiveAuthnContextClassRef(java.lang.String Value)
	{
		((TElSAMLIdentityProvider)(FProviderConfig)).setDefaultPassiveAuthnContextClassRef(Value);
	}

	public final void setEncryptAssertions(boolean Value)
	{
		((TElSAMLIdentityProvider)(FProviderConfig)).setEncryptAssertions(Value);
	}

	public final void setIDPSSOPage(java.lang.String Value)
	{
		((TElSAMLIdentityProvider)(FProviderConfig)).setIDPSSOPage(Value);
	}

	/**
	 * Stored without any check, so null or empty content is kept as it is, unlike
	 * setAuthFormTemplate.
	 */
	public void setIDPSSOPageContent(java.lang.String Value)
	{
		FIDPSSOPageContent = Value;
	}

	public final void setLoginAttemptsLimit(int Value)
	{
		((TElSAMLIdentityProvider)(FProviderConfig)).setLoginAttemptsLimit(Value);
	}

	public final void setNotBeforeTimeout(int Value)
	{
		((TElSAMLIdentityProvider)(FProviderConfig)).setNotBeforeTimeout(Value);
	}

	/**
	 * Writes Value's state into the existing slot through fpcDeepCopy instead of keeping Value, so
	 * the slot object stays the same and later changes to Value do not reach it. A null Value
	 * throws NullPointerException. The other setOn methods below behave the same way.
	 */
	public void setOnAssertionPrepared(TSBSAMLIdPAssertionPreparedEvent Value)
	{
		Value.fpcDeepCopy(FOnAssertionPrepared);
	}

	public void setOnAuthnContextAttemptFailed(TSBSAMLAuthnContextAttemptFailedEvent Value)
	{
		Value.fpcDeepCopy(FOnAuthnContextAttemptFailed);
	}

	public void setOnAuthnContextAttemptSucceeded(TSBSAMLAuthnContextAttemptSucceededEvent Value)
	{
		Value.fpcDeepCopy(FOnAuthnContextAttemptSucceeded);
	}

	public void setOnAuthnRequestReceived(TSBSAMLIdPAuthnRequestReceivedEvent Value)
	{
		Value.fpcDeepCopy(FOnAuthnRequestReceived);
	}

	/**
	 * Goes straight to the base class's certificate-validate handling and does not touch
	 * FOnCertificateValidate.
	 */
	@Override
	public void setOnCertificateValidate(TSBCertificateValidateEvent Value)
	{
		super.setOnCertificateValidate(Value);
	}

	public void setOnChangeSessionStage(TSBSAMLChangeIDPSessionStageEvent Value)
	{
		Value.fpcDeepCopy(FOnChangeSessionStage);
	}

	public void setOnChooseAuthnContext(TSBSAMLChooseAuthnContextEvent Value)
	{
		Value.fpcDeepCopy(FOnChooseAuthnContext);
	}

	public void setOnChooseNameIDPolicyFormat(TSBSAMLChooseNameIDPolicyFormatEvent Value)
	{
		Value.fpcDeepCopy(FOnChooseNameIDPolicyFormat);
	}

	public void setOnLoginFormPrepared(TSBSAMLIdPLoginFormPreparedEvent Value)
	{
		Value.fpcDeepCopy(FOnLoginFormPrepared);
	}

	public void setOnLoginFormReceived(TSBSAMLIdPLoginFormReceivedEvent Value)
	{
		Value.fpcDeepCopy(FOnLoginFormReceived);
	}

	public void setOnLogoutCompleted(TSBSAMLIdPLogoutCompletedEvent Value)
	{
		Value.fpcDeepCopy(FOnLogoutCompleted);
	}

	public void setOnLogoutRequestReceived(TSBSAMLIdPLogoutRequestReceivedEvent Value)
	{
		Value.fpcDeepCopy(FOnLogoutRequestReceived);
	}

	public void setOnLogoutResponsePrepared(TSBSAMLIdPLogoutResponsePreparedEvent Value)
	{
		Value.fpcDeepCopy(FOnLogoutResponsePrepared);
	}

	public void setOnPageContent(TSBSAMLPageContentEvent Value)
	{
		Value.fpcDeepCopy(FOnPageContentEvent);
	}

	public void setOnResourceClose(TSBSAMLResourceCloseEvent Value)
	{
		Value.fpcDeepCopy(FOnResourceClose);
	}

	public void setOnResourceOpen(TSBSAMLResourceOpenEvent Value)
	{
		Value.fpcDeepCopy(FOnResourceOpen);
	}

	public void setOnResourceRead(TSBSAMLResourceReadEvent Value)
	{
		Value.fpcDeepCopy(FOnResourceRead);
	}

	public void setOnResourceRequested(TSBSAMLResourceRequestedEvent Value)
	{
		Value.fpcDeepCopy(FOnResourceRequested);
	}

	public void setOnResourceWrite(TSBSAMLResourceWriteEvent Value)
	{
		Value.fpcDeepCopy(FOnResourceWrite);
	}

	public void setOnServiceProviderInfoUpdate(TSBSAMLIdPServiceProviderInfoUpdateEvent Value)
	{
		Value.fpcDeepCopy(FOnServiceProviderInfoUpdate);
	}

	public final void setPreferredSingleLogoutResponseBinding(short Value)
	{
		((TElSAMLIdentityProvider)(FProviderConfig)).setPreferredSingleLogoutResponseBinding(Value);
	}

	public final void setPreferredSingleSignOnResponseBinding(short Value)
	{
		((TElSAMLIdentityProvider)(FProviderConfig)).setPreferredSingleSignOnResponseBinding(Value);
	}

	/**
	 * Writes the provider's SingleSignOnService path; setSingleSignOnService passes through this
	 * method.
	 */
	public final void setSSO(java.lang.String Value)
	{
		((TElSAMLIdentityProvider)(FProviderConfig)).setSingleSignOnService(Value);
	}

	/**
	 * Replaces the SSO service bindings code, 56 by default, with Value as given; no validation is
	 * done here.
	 */
	public final void setSSOBindings(short Value)
	{
		((TElSAMLIdentityProvider)(FProviderConfig)).setSingleSignOnServiceBindings(Value);
	}

	public final void setSignAssertions(boolean Value)
	{
		((TElSAMLIdentityProvider)(FProviderConfig)).setSignAssertions(Value);
	}

	public final void setSignResponse(boolean Value)
	{
		((TElSAMLIdentityProvider)(FProviderConfig)).setSignResponse(Value);
	}

	/**
	 * Alias of setSSO, so both names update the same provider setting.
	 */
	public final void setSingleSignOnService(java.lang.String Value)
	{
		setSSO(Value);
	}

	/**
	 * Alias of setSSOBindings.
	 */
	public final void setSingleSignOnServiceBindings(short Value)
	{
		setSSOBindings(Value);
	}

	public final void setSubjectConfirmationMethod(java.lang.String Value)
	{
		((TElSAMLIdentityProvider)(FProviderConfig)).setSubjectConfirmationMethod(Value);
	}

	/**
	 * Passed straight to the provider. The constructor never sets this flag, so its starting value
	 * is whatever TElSAMLIdentityProvider starts with.
	 */
	public final void setWantAuthnRequestsSigned(boolean Value)
	{
		((TElSAMLIdentityProvider)(FProviderConfig)).setWantAuthnRequestsSigned(Value);
	}

	
	static {
		// Runs once when the class is first loaded; the method it calls has an empty body.
		fpc_init_typed_consts_helper();
	}
}
