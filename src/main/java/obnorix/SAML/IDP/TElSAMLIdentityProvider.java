/*
 * Runs a SAML 2.0 identity provider on an embedded HTTP(S) server. processHeaders finds the
 * caller's session from a cookie, and processRequest sends each request to one of several places:
 * metadata, IdP-initiated SSO, the login form, resource events, or (through loadRequest) the
 * AuthnRequest, LogoutRequest, ArtifactResolve and AttributeQuery handlers. Each handler ends in
 * createResponse, which builds, signs and binding-encodes the reply into FResponse; sendResponse
 * then sends it and may destroy the session. Shared fields such as FCurrentRequest,
 * FCurrentSession, FData and FDestroySession carry one request at a time. processSignOnRequest,
 * processSignOutRequest, processLoginForm and processGenericRequest run the same steps from byte
 * arrays.
 */
package obnorix.SAML.IDP;

import app.crypto.support.StringHelper;
import app.crypto.support.ArrayHelper;
import app.crypto.support.DestructibleObject;
import java.util.Date;

import obnorix.Base.ArrayList;
import obnorix.Base.EElLicenseError;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBDateUtils;
import obnorix.Base.SBDumper;
import obnorix.Base.SBEncoding;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.SBStreams;
import obnorix.Base.TElCustomCertStorage;
import obnorix.Base.TElDumper;
import obnorix.Base.TElMemoryCertStorage;
import obnorix.Base.TElHashFunction;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TElPublicKeyCrypto;
import obnorix.Base.TElStream;
import obnorix.Base.TElStringList;
import obnorix.Base.TElStringTokenizer;
import obnorix.Base.TElX509Certificate;
import obnorix.Base.TElX509CertificateValidateResult;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBCertificateValidateEvent;
import obnorix.Base.TSBCertificateValidity;
import obnorix.Base.TSBCloseConnectionEvent;
import obnorix.Base.TSBCloseReason;
import obnorix.Base.TSBDataEvent;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.Base.TSBErrorEvent;
import obnorix.Base.TSBInteger;
import obnorix.Base.TSBObject;
import obnorix.Base.TSBOpenConnectionEvent;
import obnorix.Base.TSBPublicKeyVerificationResult;
import obnorix.Base.TSBReceiveEvent;
import obnorix.Base.TSBSendEvent;
import obnorix.Base.TSBString;
import obnorix.HTTP.Client.TElHTTPSClient;
import obnorix.HTTP.Server.TElHTTPSServer;
import obnorix.HTTP.Server.TElHTTPServerRequestParams;
import obnorix.HTTP.Server.TElHTTPServerResponseParams;
import obnorix.HTTP.TElHTTPUtils;
import obnorix.SAML.SBXMLSAMLCommon;
import obnorix.SAML.SBXMLSAMLCore;
import obnorix.SAML.TElSAMLArtifact;
import obnorix.SAML.TElSAMLArtifactResolveElement;
import obnorix.SAML.TElSAMLArtifactResponseElement;
import obnorix.SAML.TElSAMLAttributeQueryElement;
import obnorix.SAML.TElSAMLAuthnRequestElement;
import obnorix.HTTP.Server.TSBHTTPRequestBodyEvent;
import obnorix.HTTP.Server.TSBHTTPRequestHeadersEvent;
import obnorix.SAML.TElSAMLArtifactResolutionServiceElement;
import obnorix.SAML.TElSAMLAttributeServiceElement;
import obnorix.SAML.TElSAMLAssertionElement;
import obnorix.SAML.TElSAMLAttributeElement;
import obnorix.SAML.TElSAMLAttributeStatementElement;
import obnorix.SAML.TElSAMLAttributeType;
import obnorix.SAML.TElSAMLAudienceRestrictionElement;
import obnorix.SAML.TElSAMLAuthnContextElement;
import obnorix.SAML.TElSAMLAuthnStatementElement;
import obnorix.SAML.SBXMLSAMLBind;
import obnorix.SAML.EElSAMLError;
import obnorix.SAML.TElSAMLAttributeAuthorityDescriptorElement;
import obnorix.SAML.TElSAMLBaseProvider;
import obnorix.SAML.TElSAMLID;
import obnorix.SAML.TElSAMLNameIDElement;
import obnorix.SAML.TElSAMLIssuerElement;
import obnorix.SAML.TElSAMLLogoutRequestElement;
import obnorix.SAML.TElSAMLLogoutResponseElement;
import obnorix.SAML.TElSAMLPOSTBinding;
import obnorix.SAML.TElSAMLRedirectBinding;
import obnorix.SAML.TElSAMLResponseElement;
import obnorix.SAML.TElSAMLSOAPBinding;
import obnorix.SAML.TElSAMLSecurityHandler;
import obnorix.SAML.TElSAMLEndpoint;
import obnorix.SAML.TElSAMLBinding;
import obnorix.SAML.TElSAMLEntityDescriptorElement;
import obnorix.SAML.TElSAMLIDPSSODescriptorElement;
import obnorix.SAML.TElSAMLKeyDescriptorElement;
import obnorix.SAML.TElSAMLMetadata;
import obnorix.SAML.TElSAMLRequestAbstractType;
import obnorix.SAML.TElSAMLConditionsElement;
import obnorix.SAML.TElSAMLEncryptedAssertionElement;
import obnorix.SAML.TElSAMLEncryptionHandler;
import obnorix.SAML.TElSAMLOneTimeUseElement;
import obnorix.SAML.TElSAMLRequestedAuthnContextElement;
import obnorix.SAML.TElSAMLEndpointType;
import obnorix.SAML.TElSAMLSession;
import obnorix.SAML.TElSAMLSignatureHandler;
import obnorix.SAML.TElSAMLStatusCodeElement;
import obnorix.SAML.TElSAMLStatusElement;
import obnorix.SAML.TElSAMLStatusResponseType;
import obnorix.SAML.TSBSAMLAccessLevel;
import obnorix.SAML.TElSAMLSingleLogoutServiceElement;
import obnorix.SAML.TElSAMLSingleSignOnServiceElement;
import obnorix.SAML.TElSAMLSubjectConfirmationDataElement;
import obnorix.SAML.TElSAMLSubjectConfirmationElement;
import obnorix.SAML.TElSAMLSubjectElement;
import obnorix.SAML.TSBSAMLAuthnContextChoice;
import obnorix.SAML.TSBSAMLBeforeBindingUseEvent;
import obnorix.SAML.TSBSAMLBeforeHTTPSClientUseEvent;
import obnorix.SAML.TSBSAMLBeforeHTTPSServerUseEvent;
import obnorix.SAML.TSBSAMLBindingMode;
import obnorix.SAML.TSBSAMLBindingXMLPreparedEvent;
import obnorix.SAML.TSBSAMLBindingXMLReceivedEvent;
import obnorix.SAML.TSBSAMLDataType;
import obnorix.SAML.TSBSAMLKeyUse;
import obnorix.SAML.TSBSAMLLogoutEvent;
import obnorix.SAML.TSBSAMLMessagePreparedEvent;
import obnorix.SAML.TSBSAMLMessageReceivedEvent;
import obnorix.SAML.TSBSAMLMetadataPreparedEvent;
import obnorix.SAML.TSBSAMLPOSTBindingMode;
import obnorix.SAML.TSBSAMLRedirectBinderAfterSignatureValidate;
import obnorix.SAML.TSBSAMLRedirectBinderBeforeSignatureValidate;
import obnorix.SAML.TSBSAMLRedirectBinderSignatureFound;
import obnorix.SAML.TSBSAMLRequestPreparedEvent;
import obnorix.SAML.TSBSAMLRequestProcessingResult;
import obnorix.SAML.TSBSAMLRequestReceivedEvent;
import obnorix.SAML.TSBSAMLResourceRequestedEvent;
import obnorix.SAML.TSBSAMLResponsePreparedEvent;
import obnorix.SAML.TSBSAMLResponseReceivedEvent;
import obnorix.SAML.TSBSAMLResponseStatusCodeEvent;
import obnorix.SAML.TSBSAMLRetrieveSessionStateEvent;
import obnorix.SAML.TSBSAMLSaveSessionStateEvent;
import obnorix.SAML.TSBSAMLSessionEvent;
import obnorix.SAML.TSBSAMLSessionInfoNeededEvent;
import obnorix.SAML.TSBSAMLVerifyCredentialsEvent;
import obnorix.XML.SBXMLUtils;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;
import obnorix.SSL.Server.TElSSLServer;
import obnorix.SSL.Server.TSBAuthenticationLevel;
import obnorix.XML.Security.TElXMLKeyInfo;
import obnorix.XML.Security.TElXMLKeyInfoX509Data;

/**
 * SAML identity provider served over an embedded HTTPS server. The constructor and clear() set the
 * same defaults, so a default changed in one must be changed in the other.
 *
 * This class models a SAML Identity Provider.
 *
 * The class is responsible for creating a SAML Identity Provider.
 *
 * SAML Identity Provider.
 *
 * Identity provider side of SAML: handles SOAP single logout toward service providers, artifact
 * resolution and attribute queries, and runs its own HTTPS server.
 *
 * Handles HTTP requests as a SAML identity provider. It finds the session from a cookie, processes
 * the login form, and answers with a SAML response, a redirect or another login form.
 *
 * SAML identity provider: handles IdP-initiated single sign-on, login forms and logout requests.
 *
 * SAML IdP (SSO login provider) base component.
 *
 * Represents a client component of Identity Provider.
 *
 * Identity provider side of SAML. The event fields are created once here and never replaced:
 * setters copy handler data into them, so a field always refers to the same event object.
 *
 * The class to host a SAML Identity Provider.
 */
public class TElSAMLIdentityProvider extends TElSAMLBaseProvider
{	
	// Send buffer size used while processing a request
	static int processRequestSendBufferSize = 1048576;
	/**
	 * Set from the write flag that the resource-requested event returns in processRequest, and
	 * read back only through getAllowWriting.
	 */
	protected boolean FAllowWriting;
	// Attribute list.
	protected ArrayList FAttrList;
	/**
	 * Authentication source that checks login and password, maps users to name identifiers and
	 * returns attributes. AuthnRequest, AttributeQuery and IdP-initiated SSO processing refuse to
	 * work when it is null.
	 */
	protected TElSAMLIDPCustomAuthSource FAuthSource;
	/**
	 * Set only when processChallenge accepts credentials, and written as AuthnInstant by
	 * generateAssertions. Paths that skip the login form, such as TLSClient or an existing login,
	 * leave the value from an earlier login in place.
	 */
	protected Date FAuthenticationTime;
	/**
	 * When true, the InternetProtocol and InternetProtocolPassword contexts are refused.
	 * processAuthnRequest applies this only while the server is active, processIdPSSORequest
	 * always.
	 */
	protected boolean FBlockedClientIP;
	// Certificate storage handed to the response signature handler.
	protected TElCustomCertStorage FCertStorage;
	/**
	 * Clone of the client's TLS certificate, kept by doClientCertificateValidate when validation
	 * succeeds and freed when the connection closes. TLSClient authentication moves it into the
	 * session and clears this field.
	 */
	protected TElX509Certificate FClientCertificate;
	/**
	 * Certificate put into the KeyInfo of holder-of-key subject confirmation data;
	 * setConfirmationCertificate stores its own clone here.
	 */
	protected TElX509Certificate FConfirmationCertificate;
	/**
	 * Parameters of the request being processed; processHeaders sets this before processRequest
	 * runs, and most handlers read its URL and method.
	 */
	protected TElHTTPServerRequestParams FCurrentRequest;
	/**
	 * Response parameters built for the current request. processHeaders creates them, while the
	 * byte-array entry points create and free them around a single call.
	 */
	protected TElHTTPServerResponseParams FCurrentResponse;
	/**
	 * Service provider identified for the current message; loadRequest clears it first and fills
	 * it from the artifact source ID, issuer, ACS URL or signing certificate.
	 */
	protected TElSAMLServiceProviderInfo FCurrentSP;
	/**
	 * Session of the current request; nearly every handler dereferences it, so it must be set
	 * before processRequest or any process method runs.
	 */
	protected TElSAMLIDPSession FCurrentSession;
	/**
	 * When true at sendResponse, the current session is destroyed and no session cookie is issued.
	 * Errors, logout and setResponseStatus set it.
	 */
	protected boolean FDestroySession;
	/**
	 * Input bytes fed to the local server in processGenericRequest; doLocalReceive hands them out
	 * from FInOffset onward.
	 */
	protected byte[] FInBuffer;
	protected int FInOffset;
	/**
	 * Output collected from the local server in processGenericRequest; doLocalSend appends at
	 * FOutOffset, which always equals the current length.
	 */
	protected byte[] FOutBuffer;
	protected int FOutOffset;
	/**
	 * Set once headers and body have gone out, so sendResponse does not send them again after the
	 * resource streaming path in processRequest.
	 */
	protected boolean FResponseSent;
	// SourceID that we use to generate artifacts.
	protected byte[] FSourceID;
	/**
	 * Written to saved metadata only when true, and loaded from an IdP descriptor that carries the
	 * attribute.
	 */
	protected boolean FWantAuthnRequestsSigned;
	/**
	 * Last SSL error raised by the local server in processGenericRequest; any non-zero value stops
	 * its feed loop and empties the result.
	 */
	protected int FlocalErrorCode;
	/**
	 * Every event below is fired only after testing method.method for null, which is how the code
	 * tells an assigned handler from none. The getters return copies, so editing a returned event
	 * has no effect until it is passed to the matching setter.
	 */
	protected TSBSendEvent FOnSend = new TSBSendEvent();
	protected TSBReceiveEvent FOnReceive = new TSBReceiveEvent();
	protected TSBOpenConnectionEvent FOnOpenConnection = new TSBOpenConnectionEvent();
	protected TSBErrorEvent FOnSSLError = new TSBErrorEvent();
	protected TSBCloseConnectionEvent FOnCloseConnection = new TSBCloseConnectionEvent();
	protected TSBCertificateValidateEvent FOnCertificateValidate = new TSBCertificateValidateEvent();
	protected TSBSAMLPageContentEvent FOnPageContentEvent = new TSBSAMLPageContentEvent();
	protected TSBSAMLSessionEvent FOnSessionCreate = new TSBSAMLSessionEvent();
	protected TSBSAMLSessionEvent FOnSessionDestroy = new TSBSAMLSessionEvent();
	protected TSBSAMLSessionEvent FOnSessionChanged = new TSBSAMLSessionEvent();
	protected TSBSAMLBeforeHTTPSServerUseEvent FOnBeforeHTTPSServerUse = new TSBSAMLBeforeHTTPSServerUseEvent();
	protected TSBSAMLRequestPreparedEvent FOnRequestPrepared = new TSBSAMLRequestPreparedEvent();
	protected TSBSAMLRequestReceivedEvent FOnRequestReceived = new TSBSAMLRequestReceivedEvent();
	protected TSBSAMLResponsePreparedEvent FOnResponsePrepared = new TSBSAMLResponsePreparedEvent();
	protected TSBSAMLResponseReceivedEvent FOnResponseReceived = new TSBSAMLResponseReceivedEvent();
	protected TSBSAMLLogoutEvent FOnLogout = new TSBSAMLLogoutEvent();
	protected TSBSAMLMetadataPreparedEvent FOnMetadataPrepared = new TSBSAMLMetadataPreparedEvent();
	protected TSBSAMLChangeIDPSessionStageEvent FOnChangeSessionStage = new TSBSAMLChangeIDPSessionStageEvent();
	protected TSBSAMLChooseAuthnContextEvent FOnChooseAuthnContext = new TSBSAMLChooseAuthnContextEvent();
	protected TSBSAMLBeforeHTTPSClientUseEvent FOnBeforeHTTPSClientUse = new TSBSAMLBeforeHTTPSClientUseEvent();
	protected TSBSAMLBindingXMLPreparedEvent FOnBindingXMLPrepared = new TSBSAMLBindingXMLPreparedEvent();
	protected TSBSAMLBindingXMLReceivedEvent FOnBindingXMLReceived = new TSBSAMLBindingXMLReceivedEvent();
	protected TSBSAMLBeforeBindingUseEvent FOnBeforeBindingUse = new TSBSAMLBeforeBindingUseEvent();
	protected TSBSAMLChooseNameIDPolicyFormatEvent FOnChooseNameIDPolicyFormat = new TSBSAMLChooseNameIDPolicyFormatEvent();
	protected TSBSAMLResponseStatusCodeEvent FOnResponseStatusCode = new TSBSAMLResponseStatusCodeEvent();
	protected TSBSAMLVerifyCredentialsEvent FOnVerifyCredentials = new TSBSAMLVerifyCredentialsEvent();
	protected TSBSAMLAuthnContextAttemptFailedEvent FOnAuthnContextAttemptFailed = new TSBSAMLAuthnContextAttemptFailedEvent();
	protected TSBSAMLAuthnContextAttemptSucceededEvent FOnAuthnContextAttemptSucceeded = new TSBSAMLAuthnContextAttemptSucceededEvent();
	protected TSBSAMLIdPLogoutCompletedEvent FOnLogoutCompleted = new TSBSAMLIdPLogoutCompletedEvent();
	protected TSBSAMLMessageReceivedEvent FOnSAMLMessageReceived = new TSBSAMLMessageReceivedEvent();
	protected TSBSAMLMessagePreparedEvent FOnSAMLMessagePrepared = new TSBSAMLMessagePreparedEvent();
	protected TSBSAMLRetrieveSessionStateEvent FOnRetrieveSessionState = new TSBSAMLRetrieveSessionStateEvent();
	protected TSBSAMLSaveSessionStateEvent FOnSaveSessionState = new TSBSAMLSaveSessionStateEvent();
	protected TSBSAMLSessionInfoNeededEvent FOnSessionInfoNeeded = new TSBSAMLSessionInfoNeededEvent();
	protected TSBSAMLIdPLoginFormPreparedEvent FOnLoginFormPrepared = new TSBSAMLIdPLoginFormPreparedEvent();
	protected TSBSAMLIdPAssertionPreparedEvent FOnAssertionPrepared = new TSBSAMLIdPAssertionPreparedEvent();
	protected TSBSAMLIdPAuthnRequestReceivedEvent FOnAuthnRequestReceived = new TSBSAMLIdPAuthnRequestReceivedEvent();
	protected TSBSAMLIdPLoginFormReceivedEvent FOnLoginFormReceived = new TSBSAMLIdPLoginFormReceivedEvent();
	protected TSBSAMLIdPServiceProviderInfoUpdateEvent FOnServiceProviderInfoUpdate = new TSBSAMLIdPServiceProviderInfoUpdateEvent();
	protected TSBSAMLIdPLogoutRequestReceivedEvent FOnLogoutRequestReceived = new TSBSAMLIdPLogoutRequestReceivedEvent();
	protected TSBSAMLIdPLogoutResponsePreparedEvent FOnLogoutResponsePrepared = new TSBSAMLIdPLogoutResponsePreparedEvent();
	/**
	 * Request body collected by doData; binding detection, request loading and the login-form
	 * parser read it from position 0.
	 */
	protected TElMemoryStream FData = new TElMemoryStream();
	/**
	 * Response body being built; sendResponse sends its whole content and takes Content-Length
	 * from its size.
	 */
	protected TElMemoryStream FResponse = new TElMemoryStream();
	/**
	 * Name ID formats read from IdP metadata; saveMetadata adds them after the auth source's
	 * formats, skipping duplicates.
	 */
	protected TElStringList FNameIDFormats = new TElStringList();
	/**
	 * Embedded server whose callbacks the constructor binds to the doXxx methods of this class.
	 */
	protected TElHTTPSServer FHTTPSServer;
	/**
	 * Path of the Single Sign-On endpoint; appending "/login" gives the login form's action URL,
	 * which processRequest matches exactly.
	 */
	protected String FSSO;
	/**
	 * Path prefix that AttributeQuery requests must arrive under; saveMetadata omits the attribute
	 * authority when it is empty.
	 */
	protected String FAQS;
	/**
	 * Page that IdP-initiated SSO redirects to after login; composed with FURL for the Location
	 * header.
	 */
	protected String FIDPSSOPage;
	/**
	 * HTML login page in which every %URL% is replaced by FSSO plus "/login" in createLoginForm.
	 */
	protected String FAuthFormTemplate;
	/**
	 * processChallenge offers another form while the session's form count is below this. With 3,
	 * the first two rejected attempts get a new form; after the third form, 3 < 3 fails and the
	 * request is denied unless the handler says otherwise.
	 */
	protected int FLoginAttemptsLimit;
	/**
	 * Milliseconds from NotBefore to NotOnOrAfter on generated assertions. For example,
	 * NotBeforeTimeout -60000 with a TTL of 300000 gives a window from one minute before to four
	 * minutes after generation.
	 */
	protected int FAssertionsTTL;
	// Whether to sign the response.
	protected boolean FSignResponse;
	/**
	 * When true and a signing certificate is set, each assertion gets its own signature handler in
	 * generateAssertions.
	 */
	protected boolean FSignAssertions;
	/**
	 * Takes effect only when the last service provider has an encryption certificate; otherwise a
	 * plain assertion is built.
	 */
	protected boolean FEncryptAssertions;
	// XML returned in the ArtifactResponse to an ArtifactResolve request.
	protected String FArtifact;
	/**
	 * Milliseconds added to the current time to get NotBefore; a negative value moves NotBefore
	 * into the past.
	 */
	protected int FNotBeforeTimeout;
	/**
	 * When true, generateAssertions adds a OneTimeUse condition to each assertion.
	 */
	protected boolean FAssertionsOneTimeUse;
	/**
	 * Decoded XML of the message loaded by loadRequest, passed to OnSAMLMessageReceived by the
	 * AuthnRequest and LogoutRequest handlers.
	 */
	protected String FCurrentRequestBody;
	/**
	 * Binding code, such as 16 for POST, used when an AuthnRequest names no usable ACS endpoint or
	 * binding.
	 */
	protected short FPreferredSingleSignOnResponseBinding;
	/**
	 * Binding code, such as 8 for Redirect, used to pick the service provider's logout endpoint
	 * for a LogoutResponse.
	 */
	protected short FPreferredSingleLogoutResponseBinding;
	/**
	 * Bit set of bindings the SSO endpoint announces: saveMetadata tests 8, 0x10 and 0x20, so the
	 * default 56 = 8 + 16 + 32 lists Redirect, POST and Artifact.
	 */
	protected short FSSOBindings;
	/**
	 * Known service providers; loadRequest searches them in order, and the IdP SSO links refer to
	 * them by position.
	 */
	protected ArrayList/* of TElSAMLServiceProviderInfo*/ FSPList;
	protected ArrayList/* of TElSAMLIdPSSOLink*/ FIdPSSOLinks; // Links for requesting particular endpoints
	/**
	 * Classes accepted when the RequestedAuthnContext has both its reference type and its
	 * comparison equal to 1; the first requested class found here wins.
	 */
	protected TElStringList FSupportedAuthnContextClasses;
	/**
	 * Class ref assumed for passive requests without RequestedAuthnContext; the setter accepts
	 * only InternetProtocol or TLSClient.
	 */
	protected String FDefaultPassiveAuthnContextClassRef;
	/**
	 * generateAssertions handles bearer, holder-of-key and sender-vouches; any other value sets
	 * the Method with no confirmation data.
	 */
	protected String FSubjectConfirmationMethod;
	/**
	 * Replaces a requested unspecified NameID format and is the only format IdP-initiated SSO
	 * tries.
	 */
	protected String FDefaultNameIDPolicyFormat;
	/**
	 * Gates all three IdP-initiated SSO routes in processRequest.
	 */
	protected boolean FAllowIDPSSO;
	/**
	 * When true, Destroy and clear free the items of FSPList and FIdPSSOLinks; when false, clear
	 * only empties the lists.
	 */
	protected boolean FOwnLists;
	/**
	 * Bit field: 0x0001 enables isMSCompatible and 0x0002 enables isGoogleNoLogout.
	 */
	protected int FCompatibilityOptions;

	/**
	 * Runs once at class load, before any instance exists.
	 */
	static
	{
		// Called for its static initialisation; the helper's body is empty.
		fpc_init_typed_consts_helper();
	}

	/**
	 * Destroys the current session.
	 * @return the result of destroying the current session.
	 */
	public final boolean destroySession()
	{
		// Logs only when a dumper exists with a non-zero level; the same guard precedes every log
		// write in this class.
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SAMLIDP", "SBSAMLIdentityProvider", "TElSAMLIdentityProvider", "DestroySession", "Destroing Session");

		// Returns false when the session manager no longer holds the session.
		boolean destroySession = destroySession(FCurrentSession);
		// Cleared whether or not the destroy succeeded, so the rest of the request sees no
		// session.
		FCurrentSession = null;

		return destroySession;
	}


	/**
	 * Although the parameter is named request, the chain below passes it on as the SAML status
	 * code, with an empty sub-status.
	 */
	public final TSBSAMLRequestProcessingResult createResponse(String request)
	{
		// Adds an empty sub-status code and carries on.
		return createResponse(request, SBStrUtils.EmptyString);		
	}

	/**
	 * The second argument becomes the sub-status code; EmptyResponse false means a full SAML
	 * message is built.
	 */
	public final TSBSAMLRequestProcessingResult createResponse(String request, String relayState)
	{
		// EmptyResponse false: build, sign and encode a real message.
		return createResponse(request, relayState, false);
	}

	/**
	 * Certificate handler for the outgoing HTTPS clients in performLogoutRequestSOAP and
	 * resolveArtifact; it only forwards to OnCertificateValidate.
	 */
	public final void doCertificateValidate(DestructibleObject sender, TElX509Certificate certificate, TElX509CertificateValidateResult result)
	{
		// Without a handler the result is left as the client set it.
		if (FOnCertificateValidate.method.method != null)
			FOnCertificateValidate.invoke(this, certificate, result);
	}

	/**
	 * Certificate handler for client certificates on the embedded server; it runs the user
	 * handler, then keeps the certificate if it passed.
	 */
	public final void doClientCertificateValidate(DestructibleObject sender, TElX509Certificate certificate, TElX509CertificateValidateResult result)
	{
		if (FOnCertificateValidate.method.method != null)
			FOnCertificateValidate.invoke(this, certificate, result);

		// Only a validity ordinal of 0 after the user handler ran keeps the certificate, so the
		// handler can accept or reject it by changing the result.
		if (result.Validity.fpcOrdinal() == 0)
		{
			// A fresh object receives the clone, so the stored certificate does not depend on the
			// object the server passed in.
			FClientCertificate = new TElX509Certificate();
			certificate.clone(FClientCertificate, false);
		}
	}
	
	/**
	 * Clears the per-connection client certificate, then notifies the handler.
	 */
	public final void doCloseConnection(DestructibleObject sender, TSBCloseReason reason)
	{
		// A client certificate belongs to the closed connection only.
		Object[] certRef = new Object[] { FClientCertificate };
		// freeAndNil takes a one-element array so it can update the reference; copying the slot
		// back keeps the field in step. The same pattern frees objects throughout this class.
		SBUtils.freeAndNil(certRef);
		FClientCertificate = (TElX509Certificate) certRef[0];
		// The user handler runs after the certificate is dropped, so it can no longer read it
		// through this component.
		if (FOnCloseConnection.method.method != null)
			FOnCloseConnection.invoke(this, reason);
	}
	
	/**
	 * Data callback of the server; each body chunk is appended to FData.
	 */
	public final void doData(DestructibleObject sender, byte[] buffer)
	{
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
		{
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SAMLIDP", "SBSAMLIdentityProvider", "TElSAMLIdentityProvider", "DoData", "Buffer:");
			SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "SAMLIDP", "SBSAMLIdentityProvider", "TElSAMLIdentityProvider", "DoData", buffer, 0, buffer != null ? buffer.length : 0);
		}

		// FData was emptied in processHeaders, so after the last chunk it holds exactly the
		// request body.
		FData.write(buffer, 0, buffer != null ? buffer.length : 0);
	}

	public final void doLocalReceive(DestructibleObject sender, byte[] buffer, int size, TSBInteger received)
	{
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
		{
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SAMLIDP", "SBSAMLIdentityProvider", "TElSAMLIdentityProvider", "DoLocalReceive", "Buffer:");
			SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "SAMLIDP", "SBSAMLIdentityProvider", "TElSAMLIdentityProvider", "DoLocalReceive", buffer, 0, size);
		}

		// Hands out what is left of FInBuffer, at most size bytes. With 100 bytes, offset 60 and
		// size 16, it copies 16 and the offset becomes 76; at offset 96 it copies only 4.
		received.value = (FInBuffer != null ? FInBuffer.length : 0) - FInOffset;
		if (received.value > size)
			received.value = size;

		// The copy starts at FInOffset, so successive calls walk forward through the input without
		// overlap.
		SBBufferUtils.sbMove(FInBuffer, FInOffset, buffer, 0, received.value);
		// Once the offset reaches the length, received becomes 0 and processGenericRequest stops
		// feeding.
		FInOffset += received.value;
	}

	public void doLocalSSLError(DestructibleObject sender, int errorCode, boolean remote, boolean outgoing)
	{
		// Storing the code is what ends the processGenericRequest feed loop; doSSLError, used by
		// the main server, does not store it.
		FlocalErrorCode = errorCode;
		if (FOnSSLError.method.method != null)
			FOnSSLError.invoke(this, errorCode, remote, outgoing);
	}

	public final void doLocalSend(DestructibleObject sender, byte[] buffer)
	{
		int oldLength;

		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
		{
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SAMLIDP", "SBSAMLIdentityProvider", "TElSAMLIdentityProvider", "DoLocalSend", "Buffer:");
			SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "SAMLIDP", "SBSAMLIdentityProvider", "TElSAMLIdentityProvider", "DoLocalSend", buffer, 0, buffer != null ? buffer.length : 0);
		}

		// FOutBuffer grows by the chunk length and the chunk lands at FOutOffset. Chunks of 10
		// then 5 bytes leave length 15 and offset 15.
		oldLength = FOutBuffer != null ? FOutBuffer.length : 0;
		FOutBuffer = (byte[])ArrayHelper.copyArray(FOutBuffer, new byte[oldLength + (buffer != null ? buffer.length : 0)], false, true);
		SBBufferUtils.sbMove(buffer, 0, FOutBuffer, FOutOffset, buffer != null ? buffer.length : 0);
		// Keeps the offset equal to the buffer length for the next append.
		FOutOffset += buffer != null ? buffer.length : 0;
	}

	public final void doOpenConnection(DestructibleObject sender)
	{
		if (FOnOpenConnection.method.method != null)
			FOnOpenConnection.invoke(this);
	}

	/**
	 * Receive callback of the main server; without a handler it reports that nothing was read.
	 */
	public final void doReceive(DestructibleObject sender, byte[] buffer, int size, TSBInteger received)
	{
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
		{
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SAMLIDP", "SBSAMLIdentityProvider", "TElSAMLIdentityProvider", "DoReceive", "Buffer:");
			SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "SAMLIDP", "SBSAMLIdentityProvider", "TElSAMLIdentityProvider", "DoReceive", buffer, 0, size);
		}

		// Received starts at 0, so a missing or silent handler supplies no data.
		TSBInteger.assign(0).fpcDeepCopy(received);
		if (FOnReceive.method.method != null)
			FOnReceive.invoke(this, buffer, size, received);
	}

	/**
	 * Runs when a request with a body is complete; bodiless requests take the same two steps from
	 * processHeaders.
	 */
	public final void doRequestBodyReceived(DestructibleObject sender, TElHTTPServerRequestParams params) throws Exception
	{
		// Rewinds the collected body so every reader starts at its first byte.
		FData.setPosition(0L);

		// The sender is the server that raised the event: the main one, or the local one in
		// processGenericRequest.
		TElHTTPSServer server = (TElHTTPSServer)sender;
		// Builds the response into FResponse and FCurrentResponse; sendResponse must follow
		// because it completes the HTTP exchange.
		processRequest(server);
		sendResponse(server);
	}

	public final void doRequestHeadersReceived(DestructibleObject sender, TElHTTPServerRequestParams params, TSBBoolean handled) throws Exception
	{
		// All header work, including licence and session lookup, happens in processHeaders.
		processHeaders((TElHTTPSServer)sender, params, handled);
	}

	public void doSSLError(DestructibleObject sender, int errorCode, boolean remote, boolean outgoing)
	{
		// Unlike doLocalSSLError, no error code is recorded here.
		if (FOnSSLError.method.method != null)
			FOnSSLError.invoke(this, errorCode, remote, outgoing);
	}

	public final void doSend(DestructibleObject sender, byte[] buffer)
	{
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
		{
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SAMLIDP", "SBSAMLIdentityProvider", "TElSAMLIdentityProvider", "DoSend", "Buffer:");
			SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "SAMLIDP", "SBSAMLIdentityProvider", "TElSAMLIdentityProvider", "DoSend", buffer, 0, buffer != null ? buffer.length : 0);
		}

		// Forwards outgoing bytes of the main server to OnSend.
		if (FOnSend.method.method != null)
			FOnSend.invoke(this, buffer);
	}

	/**
	 * Looks up a live session by ID, then tries external state, and finally creates one when asked
	 * to.
	 */
	public final TElSAMLSession findSession(String sessionID, boolean createIfNotFound)
	{
		TElSAMLIDPSession result = null;
		TElSAMLSession session;

		// An empty or null ID skips both lookups and goes straight to creation, if creation is
		// allowed.
		if (sessionID != null && sessionID.length() > 0)
		{
			// The session manager is shared state; findSession(TElSAMLID, String) reads it under
			// its lock.
			session = FSessionMgr.find(sessionID);
			if (session != null)
			{
				// A session counts as live while the current UTC time is not after its expiry; an
				// expired one is destroyed, which also queues an expiring cookie when a response
				// is being built.
				if (SBDateUtils.dateTimeCompare(SBDateUtils.utcNow(), session.getExpires()) <= 0)
					result = (TElSAMLIDPSession)session;
				else
					destroySession(session);
			}

			// A missing or just-expired session is asked of OnRetrieveSessionState; a returned
			// session is registered again.
			if (result == null)
			{
				result = retrieveSessionState(sessionID);
				if (result != null)
					FSessionMgr.add(result);
			}
		}

		if (result == null && createIfNotFound)
		{
			// A new session gets a fresh identifier and lifetime from generate, with FSessionTTL
			// (10 minutes by default) as the lifetime.
			result = new TElSAMLIDPSession();
			result.generate(FSessionTTL);
			// The session remembers the URL that started it when a request is being processed.
			if (FCurrentRequest != null)
				result.setURL(FCurrentRequest.getURL());

			FSessionMgr.add(result);
			// The new session becomes current before the create event fires, because
			// changeSessionStage only acts on FCurrentSession.
			FCurrentSession = result;

			if (FOnSessionCreate.method.method != null)
				FOnSessionCreate.invoke(this, result);

			// The stage change also fires the stage and session-changed events.
			changeSessionStage(TSBSAMLIDPStage.idpsStart);

			// Persisted through OnSaveSessionState so a later request can retrieve it.
			saveSessionState(result);
		}

		return result;
	}


    /**
     * Removes the session from the manager, expires its cookie, fires the destroy event and frees
     * it; returns false when the manager does not hold it.
     */
    public final boolean destroySession(TElSAMLSession session) {
        boolean result;
        String __cookie;
        Object[] tmparg;
        TElSAMLSession __sess;
        String[] tmparr;
        String[] tmp1;
        result = true;
        if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
            tmparr = new String[1];
            ArrayHelper.initStrings(tmparr, 0);
            tmparr[0] = "";
            ArrayHelper.concat("S URL: ", session.getURL(), tmparr);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SAMLIDP", "SBSAMLIdentityProvider", "TElSAMLIdentityProvider", "DestroySession", tmparr[0]);
            tmparr = new String[1];
            ArrayHelper.initStrings(tmparr, 0);
            tmparr[0] = "";
            ArrayHelper.concat("S Session: ", session.getSession(), tmparr);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SAMLIDP", "SBSAMLIdentityProvider", "TElSAMLIdentityProvider", "DestroySession", tmparr[0]);
            tmparr = new String[1];
            ArrayHelper.initStrings(tmparr, 0);
            tmparr[0] = "";
            ArrayHelper.concat("S Expires: ", SBDateUtils.dateTimeToString(session.getExpires()), tmparr);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SAMLIDP", "SBSAMLIdentityProvider", "TElSAMLIdentityProvider", "DestroySession", tmparr[0]);
        }
        // The manager is searched by the session string, so a session object that is not
        // registered yields null and nothing else happens.
        __sess = FSessionMgr.remove(session.getSession());
        if (__sess != null) {
            // expire the session cookie on the client
            tmparr = new String[1];
            // The cookie has the session's name and value with an Expires of Unix time 0, a date
            // in the past, so the browser drops it.
            ArrayHelper.initStrings(tmparr, 0);
            tmparr[0] = "";
            tmp1 = new String[5];
            ArrayHelper.initStrings(tmp1, 0);
            tmp1[0] = FSessionCookieName;
            tmp1[1] = "=";
            tmp1[2] = __sess.getSession();
            tmp1[3] = "; Path=/; Expires=";
            tmp1[4] = TElHTTPUtils.dateTimeToHTTPTime(SBDateUtils.unixTimeToDateTime(0L));
            ArrayHelper.concatArray(tmparr, tmp1);
            // The cookie text is built even when no response exists; it is only attached when one
            // does.
            __cookie = tmparr[0];
            // The expiring cookie is added only while a response is being built.
            if (FCurrentResponse != null)
                FCurrentResponse.getCookies().add(__cookie);
            tmparr = new String[1];
            ArrayHelper.initStrings(tmparr, 0);
            tmparr[0] = __cookie;
            SBUtils.releaseString(tmparr);
            // changeSessionStage acts on FCurrentSession, which is the destroyed session only when
            // the caller passed that one.
            changeSessionStage(TSBSAMLIDPStage.idpsFinish);
            // The destroy handler sees the session before it is freed on the next line.
            if (FOnSessionDestroy.method.method != null)
                FOnSessionDestroy.invoke(this,((TElSAMLIDPSession)( __sess)));
            tmparg = new Object[] {__sess};SBUtils.freeAndNil(tmparg);__sess = (TElSAMLSession) tmparg[0];
        } else result = false;
        // True only when the manager actually held and removed the session.
        return result;
    }

    /**
     * Finds a session for a logout by session index or by name identifier, holding the manager
     * lock for the whole scan.
     */
    public final TElSAMLSession findSession(TElSAMLID session, String sessionIndex) {
        TElSAMLSession result;
        String tmp;
        int i;
        result = null;
        FSessionMgr.lock();
        // Only identity provider sessions are examined; the first session that matches wins, in
        // manager order.
        try {for (i = 0; i <= FSessionMgr.getCount() - 1; i++) if (FSessionMgr.getSession(i) instanceof TElSAMLIDPSession) {
        // A session whose index equals a non-empty sessionIndex matches at once. Otherwise the
        // name ID tests below decide, and a session that fails them is skipped with continue.
        if ((sessionIndex == null) || (sessionIndex.length() <= 0) || (!SBStrUtils.stringEquals(((TElSAMLIDPSession)( FSessionMgr.getSession(i))).getSessionIndex(), sessionIndex))) {
        // Matches when the given ID compares true against the session's NameID; an exception from
        // the comparison is swallowed and the next test is tried.
        try {if ((session != null) && (((TElSAMLIDPSession)( FSessionMgr.getSession(i))).getNameID() != null) && (session.compareTo(((TElSAMLIDPSession)( FSessionMgr.getSession(i))).getNameID()))) {
        result = FSessionMgr.getSession(i);
        return result;
        } }catch (Throwable ee) { }if (session instanceof TElSAMLNameIDElement) {
        // A NameID element also matches a session whose non-empty NameIDPolicyIdentifier equals
        // its value; any other ID type just skips the session.
        tmp = ((TElSAMLIDPSession)( FSessionMgr.getSession(i))).getNameIDPolicyIdentifier();
        if ((tmp == null) || (tmp.length() <= 0) || (!SBStrUtils.stringEquals(((TElSAMLNameIDElement)( session)).getValue(), ((TElSAMLIDPSession)( FSessionMgr.getSession(i))).getNameIDPolicyIdentifier()))) 
            continue;
        } else continue;
        }
        // Reached for an index match, or when a name ID test did not skip the session.
        result = FSessionMgr.getSession(i);
        break;
        } }
        finally {
        // The finally block unlocks even on the early return inside the loop.
        FSessionMgr.unlock();
        }return result;
    }

	/**
	 * Builds the SAML reply for the current session, or an empty one when EmptyResponse is true,
	 * encodes it with the session's binding into FResponse, and sets the HTTP status. It needs
	 * FCurrentSession and FCurrentResponse set.
	 */
	public final TSBSAMLRequestProcessingResult createResponse(String StatusCode, String SubStatusCode, boolean EmptyResponse) {
		// Any throwable, checked ones included, leaves through rethrow$ unchanged.
		try
		{
			TElXMLDOMDocument xDoc = null;
			TElSAMLStatusResponseType Res = null;
			TSBSAMLRequestProcessingResult Result;
			TElXMLDOMElement Tmp;
			int i;
			TSBString Content = new TSBString();
			byte Buffer[];
			TSBBoolean Error = new TSBBoolean();
			TSBInteger BufSize = new TSBInteger();
			TElSAMLArtifact artifact = null;
			byte ArtBuffer[];
			TElSAMLRedirectBinding tmpRedir = null;
			TElSAMLPOSTBinding tmpPOST = null;
			TElSAMLRedirectBinding tmpBinding;
			TElSAMLSOAPBinding tmpSOAP;
			String DataToSend;
			TElMemoryStream tmpMS = null;
			TElSAMLSignatureHandler SigHandler = null;
			String tmpStr = "";
			byte Origin[];
			// Cleared on the error branches that wrote a plain-text message, so their strings are
			// not passed to release.
			boolean ReleaseData = true;

			Buffer = SBUtils.emptyArray();
			// Stays unknown only if an exception escapes; every switch branch or the status check
			// assigns a result.
			Result = TSBSAMLRequestProcessingResult.srprUnknown;

			if (obnorix.Base.SBDumper.Dumper != null && obnorix.Base.SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
				obnorix.Base.SBDumper.Dumper.writeString( TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SAMLIDP", "SBSAMLIdentityProvider", "TElSAMLIdentityProvider", "CreateResponse", (String
					)( "StatusCode: " + StatusCode ) );

			if (obnorix.Base.SBDumper.Dumper != null && obnorix.Base.SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
				obnorix.Base.SBDumper.Dumper.writeString( TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SAMLIDP", "SBSAMLIdentityProvider", "TElSAMLIdentityProvider", "CreateResponse", (String
					)( "SubStatusCode: " + SubStatusCode ) );

			// FCurrentSession is dereferenced here and throughout, so calling this with no current
			// session throws.
			if (obnorix.Base.SBDumper.Dumper != null && obnorix.Base.SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
				obnorix.Base.SBDumper.Dumper.writeString( TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SAMLIDP", "SBSAMLIdentityProvider", "TElSAMLIdentityProvider", "CreateResponse", (String
					)( "FCurrentSession ResponseLocation: " + FCurrentSession.getResponseLocation() ) );

			if (obnorix.Base.SBDumper.Dumper != null && obnorix.Base.SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
				obnorix.Base.SBDumper.Dumper.writeString( TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SAMLIDP", "SBSAMLIdentityProvider", "TElSAMLIdentityProvider", "CreateResponse", (String
					)( "FCurrentSession IdPSSO: " + SBUtils.sbBoolToStr( FCurrentSession.getIdPSSO() ) ) );

			try
			{
				// An empty response skips the build, signing and events, but still passes through
				// the binding switch below.
				if ( !EmptyResponse )
				{
					// Despite its name, Error is true when StatusCode equals the SAML Success URN;
					// any other code marks the session for destruction.
					TSBBoolean.assign( SBStrUtils.stringEquals( StatusCode, "urn:oasis:names:tc:SAML:2.0:status:Success" ) ).fpcDeepCopy( Error );
					if ( !TSBBoolean.assign( Error ) )
						FDestroySession = true;

					// IdP-initiated SSO has no stored request, so a plain Response is built.
					// Otherwise createByRequest picks the type, and the casts below rely on it
					// giving an ArtifactResponse for ArtifactResolve and a Response for
					// AuthnRequest and AttributeQuery.
					if ( !FCurrentSession.getIdPSSO() )
						Res = TElSAMLStatusResponseType.createByRequest( TElSAMLStatusResponseType.class, FCurrentSession.getRequest() );
					else
						Res = new TElSAMLResponseElement();

					// Fresh ID and issue time per reply; Destination is the endpoint chosen in
					// loadRequest or processIdPSSOURL.
					Res.setVersion( "2.0" );
					Res.setID( SBXMLSAMLCore.generateID() );
					Res.setIssueInstant( SBXMLSAMLCore.currentDateTime() );
					Res.setDestination( FCurrentSession.getResponseLocation() );
					// Only SP-initiated flows have a request ID to answer.
					if ( !FCurrentSession.getIdPSSO() )
						Res.setInResponseTo( FCurrentSession.getRequest().getID() );

					// Fill in the Issuer.
					Res.setIssuer( new TElSAMLIssuerElement() );
					// getServerURL gives FURL composed with FMetadataURL, or plain FURL in
					// MS-compatible mode, and is used as the issuer everywhere.
					Res.getIssuer().setValue( getServerURL() );
					Res.getIssuer().setFormat( SBStrUtils.EmptyString );

					// Fill in statuses.
					Res.setStatus( new TElSAMLStatusElement() );
					// The sub-status is set even when empty, as for the one-argument overload.
					Res.getStatus().setStatusCode( new TElSAMLStatusCodeElement() );
					Res.getStatus().getStatusCode().setValue( StatusCode );
					Res.getStatus().getStatusCode().setSubValue( SubStatusCode );

					// Add response assertions.
					if ( TSBBoolean.assign( Error ) )
						if ( FCurrentSession.getIdPSSO() || ( FCurrentSession.getRequest() instanceof TElSAMLAuthnRequestElement ) )
							generateAssertions( (TElSAMLResponseElement)(TElSAMLStatusResponseType)Res );
						else if ( FCurrentSession.getRequest() instanceof TElSAMLArtifactResolveElement )
						{
							// FArtifact holds the XML stored for the artifact handle; it becomes
							// the optional payload of the ArtifactResponse and is released right
							// after.
							Tmp = SBXMLUtils.parseElementFromXMLString( FArtifact, null );
							((TElSAMLArtifactResponseElement)(TElSAMLStatusResponseType)Res).setOptional( Tmp );
							String[] Str_arrvar = new String[1];
							Str_arrvar[0] = (String)FArtifact; SBUtils.releaseString(Str_arrvar); FArtifact = (String)Str_arrvar[0];
						}
						else if ( FCurrentSession.getRequest() instanceof TElSAMLAttributeQueryElement )
							generateAssertions( (TElSAMLResponseElement)(TElSAMLStatusResponseType)Res );
						else if ( ( FCurrentSession.getRequest() instanceof TElSAMLLogoutRequestElement ) && ( Res instanceof TElSAMLLogoutResponseElement ) )
							if ( FOnLogoutResponsePrepared.method.method != null )
								FOnLogoutResponsePrepared.invoke( this, (TElSAMLLogoutResponseElement)(TElSAMLStatusResponseType)Res );

					// Make a signature (if requested); the Redirect binding (8) is not signed here.
					if ( FSignResponse && ( FCurrentSession.getBinding() != 8 ) && ( FSigningCertificate != null ) )
					{
						// Signing goes through a handler holding FSigningCertificate and
						// FCertStorage; the finally block frees the local handler.
						SigHandler = new TElSAMLSignatureHandler();
						Res.setSigned( true );
						Res.setHandler( SigHandler );
						((TElSAMLSignatureHandler)(TElSAMLSecurityHandler)Res.getHandler()).setCertificate( FSigningCertificate );
						((TElSAMLSignatureHandler)(TElSAMLSecurityHandler)Res.getHandler()).setCertStorage( FCertStorage );
						// Lets subclasses or handlers adjust the signature settings; false marks
						// signing rather than verification.
						doSignatureHandlerPrepared( (TElSAMLSignatureHandler)(TElSAMLSecurityHandler)Res.getHandler(), false );
					}

					// Fire event to modify the Response before actually sending it to the client.
					if ( FOnResponsePrepared.method.method != null )
						FOnResponsePrepared.invoke( this, Res );
				}
				else
				{
					// No message exists, so Result becomes srprSAMLError further down.
					TSBBoolean.assign( false ).fpcDeepCopy( Error );
				}

				// Compose the reply.
				xDoc = new TElXMLDOMDocument();
				if ( !EmptyResponse )
				{
					xDoc.appendChild( Res.saveToXML( xDoc ) );
					// Content is used only so OnSAMLMessagePrepared can inspect or replace the
					// XML; the bindings below serialize xDoc itself.
					TSBString.assign( xDoc.getDocumentElement().getOuterXMLCanonical( (short)1 ) ).fpcDeepCopy( Content );
				}
				else
				{
					TSBString.assign( "" ).fpcDeepCopy( Content );
				}

				// Keeps the original text to detect whether the handler changed Content.
				DataToSend = TSBString.assign( Content );
				// The handler can also flip Error to turn a successful reply into an error
				// outcome.
				if (FOnSAMLMessagePrepared.method.method != null)
					FOnSAMLMessagePrepared.invoke( this,
					FCurrentSession.getRequest(), Res, Content, Error);
				// Reload the document if the event handler replaced the message.
				if ( TSBBoolean.and( Error, !SBStrUtils.stringEquals( TSBString.assign( Content ), DataToSend ) ) )
				{
					// A replaced message is parsed back into a new document, so the binding sends
					// the handler's version.
					Origin = SBStrUtils.strToUTF8( TSBString.assign( Content ) );
					Object[] tempVar2 = new Object[1];
					tempVar2[0] = xDoc;
					SBUtils.freeAndNil(tempVar2);
					xDoc = (TElXMLDOMDocument)tempVar2[0];
					xDoc = new TElXMLDOMDocument();
					tmpMS = new TElMemoryStream();
					try
					{
						tmpMS.write( Origin, 0, Origin != null ? Origin.length : 0 );
						tmpMS.setPosition( 0 );
						// A parse failure is reported; Res is moved to
						// Responder/RequestUnsupported and Error is cleared, making the outcome
						// srprSAMLError.
						xDoc.loadFromStream( tmpMS, true, (short)0 );
					}
					catch (Exception e)
					{
						reportError( 749595,
									( "The returned document is not a valid SAML message: " + e.getMessage() ),
									true, false );
						Res.getStatus().getStatusCode().setValue( "urn:oasis:names:tc:SAML:2.0:status:Responder" );
						Res.getStatus().getStatusCode().setSubValue( "urn:oasis:names:tc:SAML:2.0:status:RequestUnsupported" );
						TSBBoolean.assign( false ).fpcDeepCopy( Error );
					}
				}

				// Error is false for a non-success status, an empty response or a failed reparse;
				// all give srprSAMLError and a destroyed session. The transport-error branches
				// below overwrite Result.
				if ( !TSBBoolean.assign( Error ) )
				{
					Result = TSBSAMLRequestProcessingResult.srprSAMLError;
					FDestroySession = true;
				}
				else
					Result = TSBSAMLRequestProcessingResult.srprSAMLMessage;

				if (obnorix.Base.SBDumper.Dumper != null && obnorix.Base.SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
					obnorix.Base.SBDumper.Dumper.writeString( TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SAMLIDP", "SBSAMLIdentityProvider", "TElSAMLIdentityProvider", "CreateResponse", (String
						)( "FCurrentSession Binding: " + SBStrUtils.intToStr( FCurrentSession.getBinding() ) ) );

				// Now, dispatch the response to user.
				switch ( FCurrentSession.getBinding() )
				{
					case 8: // Redirect binding
					{
						// Redirect binding: the XML travels in the query string of a 302 Location,
						// with the relay state alongside.
						tmpRedir = new TElSAMLRedirectBinding();
						try
						{
							tmpRedir.setOnXMLPrepared( FOnBindingXMLPrepared );
							tmpRedir.setURL( FCurrentSession.getResponseLocation() );
							tmpRedir.setRelayState( FCurrentSession.getRelayState() );
							// With FSignResponse the binding signs the URL using FSigningKey,
							// instead of the XML signature skipped above for this binding.
							if ( FSignResponse )
							{
								tmpRedir.setKeyMaterial( FSigningKey );
								tmpRedir.setForceSign( true );
							}

							if ( FOnBeforeBindingUse.method.method != null )
								FOnBeforeBindingUse.invoke( this, tmpRedir, TSBSAMLBindingMode.sbmOutgoingResponse );

							// A handler in OnBeforeBindingUse may supply key material; only when
							// signing is required and none exists does the 500 branch run.
							if ( !FSignResponse || ( tmpRedir.getKeyMaterial() != null ) )
							{
								// saveResponse returns the full redirect URL, which is also
								// written as the body.
								tmpStr = tmpRedir.saveResponse( xDoc );
								Buffer = SBStrUtils.strToUTF8( tmpStr );
								FResponse.write( Buffer, 0, Buffer != null ? Buffer.length : 0 );

								if (obnorix.Base.SBDumper.Dumper != null && obnorix.Base.SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
									obnorix.Base.SBDumper.Dumper.writeString( TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SAMLIDP", "SBSAMLIdentityProvider", "TElSAMLIdentityProvider", "CreateResponse", (String
										)( "Res: " + tmpStr ) );

								// setResponseStatus may let OnResponseStatusCode change 302;
								// Location is set regardless.
								setResponseStatus(302);
								FCurrentResponse.setLocation( tmpStr );
							}
							else
							{
								// The error text is written as the body with 500, and ReleaseData
								// stays false.
								reportError( 749584, "Configuration incomplete: No signing key provided for Redirect binding", true, false );
								Result = TSBSAMLRequestProcessingResult.srprTransportError;
								Buffer = SBStrUtils.strToUTF8( "Configuration incomplete: No signing key provided for Redirect binding" );
								FResponse.write( Buffer, 0, Buffer != null ? Buffer.length : 0 );
								FResponse.setPosition( 0 );
								setResponseStatus(500);
								FCurrentResponse.setContentType( "text/plain" );
								ReleaseData = false;
							}
						}
						finally
						{
							Object[] tempVar3 = new Object[1];
							tempVar3[0] = tmpRedir;
							SBUtils.freeAndNil(tempVar3);
							tmpRedir = (TElSAMLRedirectBinding)tempVar3[0];
						}
						break;
					}
					case 16: // POST binding
					{
						// POST binding in server mode: the binding's output is sent as the
						// text/html body with status 200.
						tmpPOST = new TElSAMLPOSTBinding();
						try
						{
							tmpPOST.setOnXMLPrepared( FOnBindingXMLPrepared );
							tmpPOST.setURL( FCurrentSession.getResponseLocation() );
							// Server mode selects the output produced for a server sending the
							// reply.
							tmpPOST.setMode( TSBSAMLPOSTBindingMode.spmServer );
							tmpPOST.setRelayState( FCurrentSession.getRelayState() );

							if ( FOnBeforeBindingUse.method.method != null )
								FOnBeforeBindingUse.invoke( this, tmpPOST, TSBSAMLBindingMode.sbmOutgoingResponse );

							tmpStr = tmpPOST.saveResponse( xDoc );
							Buffer = SBStrUtils.strToUTF8( tmpStr );

							if (obnorix.Base.SBDumper.Dumper != null && obnorix.Base.SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
								obnorix.Base.SBDumper.Dumper.writeString( TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SAMLIDP", "SBSAMLIdentityProvider", "TElSAMLIdentityProvider", "CreateResponse", (String
									)( "Res: " + tmpStr ) );

							FResponse.write( Buffer, 0, Buffer != null ? Buffer.length : 0 );

							FCurrentResponse.setContentType("text/html");
							setResponseStatus(200);
						}
						finally
						{
							Object[] tempVar4 = new Object[1];
							tempVar4[0] = tmpPOST;
							SBUtils.freeAndNil(tempVar4);
							tmpPOST = (TElSAMLPOSTBinding)tempVar4[0];
						}
						break;
					}
					case 32: // Artifact binding
					{
						// The artifact binding needs storage for the real message until the
						// service provider resolves it.
						if ( FArtifactStorage != null )
						{
							artifact = new TElSAMLArtifact();
							try
							{
								// The artifact is initialised from this IdP's endpoint URL and
								// endpoint index 1.
								artifact.initialize( SBXMLSAMLCommon.composeEndpointURL( FURL, FMetadataURL ) );
								artifact.setEndPointIndex( (short)1 );
								// An explicit FSourceID overrides whatever initialize derived;
								// processArtifactResolveRequest later compares the artifact's
								// source ID with getSourceID().
								if ( !(FSourceID == null || FSourceID.length == 0) )
									artifact.setSourceID( FSourceID );

								// First call only reports the needed buffer size.
								TSBInteger.assign( 0 ).fpcDeepCopy( BufSize );
								ArtBuffer = SBUtils.emptyArray();
								// First pass with an empty buffer: BufSize receives the needed
								// length.
								artifact.saveToBuffer( ArtBuffer, BufSize );
								// The buffer is sized to the reported length, then the second call
								// fills it.
								ArtBuffer = (byte[]) ArrayHelper.resizeArray( ArtBuffer, new byte[TSBInteger.assign(BufSize)], false, true );
								artifact.saveToBuffer( ArtBuffer, BufSize );

								tmpBinding = new TElSAMLRedirectBinding();
								try
								{
									tmpBinding.setOnXMLPrepared( FOnBindingXMLPrepared );
									tmpBinding.setURL( FCurrentSession.getResponseLocation() );
									tmpBinding.setRelayState( FCurrentSession.getRelayState() );

									if ( FOnBeforeBindingUse.method.method != null )
										FOnBeforeBindingUse.invoke( this, tmpBinding, TSBSAMLBindingMode.sbmOutgoingResponse );

									// The artifact is carried in a redirect URL built like the
									// Redirect binding's.
									tmpStr = tmpBinding.saveArtifact( ArtBuffer );
									byte[][] Buffer1 = new byte[1][];
									ArrayHelper.initArrays(Buffer1,0);
									Buffer1[0]=ArtBuffer;
									SBUtils.releaseArray(Buffer1);

									if (obnorix.Base.SBDumper.Dumper != null && obnorix.Base.SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
										obnorix.Base.SBDumper.Dumper.writeString( TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SAMLIDP", "SBSAMLIdentityProvider", "TElSAMLIdentityProvider", "CreateResponse", (String
											)( "Res: " + tmpStr ) );

									// The serialized reply is stored under the artifact's message
									// handle; an ArtifactResolve for that handle retrieves it in
									// processArtifactResolveRequest.
									FArtifactStorage.add( artifact.getMessageHandle(), SBXMLSAMLCommon.xmlDocToStr( xDoc ) );

									// The browser is sent to the service provider with the
									// artifact instead of the message itself.
									setResponseStatus(302);
									FCurrentResponse.setLocation( tmpStr );
								}
								finally
								{
									Object[] tempVar5 = new Object[1];
									tempVar5[0] = tmpBinding;
									SBUtils.freeAndNil(tempVar5);
									tmpBinding = (TElSAMLRedirectBinding)tempVar5[0];
								}
							}
							finally
							{
								Object[] tempVar6 = new Object[1];
								tempVar6[0] = artifact;
								SBUtils.freeAndNil(tempVar6);
								artifact = (TElSAMLArtifact)tempVar6[0];
							}
							// Leaving the case here skips the missing-storage error below.
							break;
						}

						// Reached only when FArtifactStorage is null.
						reportError( 749584, "Configuration incomplete: artifact storage component is not assigned", true, false );
						Result = TSBSAMLRequestProcessingResult.srprTransportError;
						Buffer = SBStrUtils.strToUTF8( "Configuration incomplete: artifact storage component is not assigned" );
						FResponse.write( Buffer, 0, Buffer != null ? Buffer.length : 0 );
						FResponse.setPosition( 0 );
						setResponseStatus(500);
						FCurrentResponse.setContentType( "text/plain" );
						ReleaseData = false;
						break;
					}
					case 2: // SOAP binding
					{
						// SOAP binding: the envelope is written as the body on the same
						// connection, with no redirect.
						tmpSOAP = new TElSAMLSOAPBinding();
						try
						{
							tmpSOAP.setOnXMLPrepared( FOnBindingXMLPrepared );

							if ( FOnBeforeBindingUse.method.method != null )
								FOnBeforeBindingUse.invoke( this, tmpSOAP, TSBSAMLBindingMode.sbmOutgoingResponse );

							tmpStr = tmpSOAP.saveResponse( xDoc );
							Buffer = SBStrUtils.strToUTF8( tmpStr );

							if (obnorix.Base.SBDumper.Dumper != null && obnorix.Base.SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
								obnorix.Base.SBDumper.Dumper.writeString( TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SAMLIDP", "SBSAMLIdentityProvider", "TElSAMLIdentityProvider", "CreateResponse", (String
									)( "Res: " + tmpStr ) );

							FResponse.write( Buffer, 0, Buffer != null ? Buffer.length : 0 );

							// No-cache headers keep intermediaries from storing the SAML reply.
							FCurrentResponse.getCustomHeaders().add( "Cache-Control: no-cache, no-store, must-revalidate, private" );
							FCurrentResponse.getCustomHeaders().add( "Pragma: no-cache" );
							FCurrentResponse.setContentType( "application/soap+xml; charset=utf-8" );
							setResponseStatus(200);
						}
						finally
						{
							Object[] tempVar7 = new Object[1];
							tempVar7[0] = tmpSOAP;
							SBUtils.freeAndNil(tempVar7);
							tmpSOAP = (TElSAMLSOAPBinding)tempVar7[0];
						}
						break;
					}
					// Any other binding value, including one left unset, has no known destination.
					default:
					{
						if (obnorix.Base.SBDumper.Dumper != null && obnorix.Base.SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
							obnorix.Base.SBDumper.Dumper.writeString( TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SAMLIDP", "SBSAMLIdentityProvider", "TElSAMLIdentityProvider", "CreateResponse", (String
								)( "No valid response destination could be established, returning an error message" ) );

						reportError( 749583, "Could not find a valid destination for the request", true, false );
						Result = TSBSAMLRequestProcessingResult.srprTransportError;
						Buffer = SBStrUtils.strToUTF8( "Invalid SAML request: unknown destination" );
						FResponse.write( Buffer, 0, Buffer != null ? Buffer.length : 0 );
						FResponse.setPosition( 0 );
						// 401 with a plain-text body; not in sendResponse's keep list, so the
						// session is destroyed.
						setResponseStatus(401);
						FCurrentResponse.setContentType( "text/plain" );
					}
				}

				// Release the data of a response that was sent.
				if ( ReleaseData )
				{
					String[] tmpStrArr = new String[1];
					tmpStrArr[0] = tmpStr;
					SBUtils.releaseString(tmpStrArr);
					byte[][] tmpBufArr = new byte[1][];
					ArrayHelper.initArrays(tmpBufArr,0);
					tmpBufArr[0] = Buffer;
					SBUtils.releaseArray(tmpBufArr);
				}
			}
			finally
			{
				// The cleanup runs on every path, including exceptions.
				Object[] tempVar8 = new Object[1];
				tempVar8[0] = xDoc;
				SBUtils.freeAndNil(tempVar8);
				xDoc = (TElXMLDOMDocument)tempVar8[0];
				Object[] tempVar9 = new Object[1];
				tempVar9[0] = tmpMS;
				SBUtils.freeAndNil(tempVar9);
				tmpMS = (TElMemoryStream)tempVar9[0];
				if (Res!= null)
				{
					// Only the local signature handler is freed here; a handler that
					// OnResponsePrepared attached to Res is not reached through SigHandler.
					if ( Res.getHandler() != null )
					{
						Object[] tempVar11 = new Object[1];
						tempVar11[0] = SigHandler;
						SBUtils.freeAndNil(tempVar11);
						SigHandler = (TElSAMLSignatureHandler)tempVar11[0];
					}
					// Signature or encryption handlers that generateAssertions attached to
					// assertions are freed too.
					if ( Res instanceof TElSAMLResponseElement )
					{
						for ( i = 0; i <= ((TElSAMLResponseElement)(TElSAMLStatusResponseType)Res).getAssertionCount() - 1; i++)
						{
							if ( !(((TElSAMLResponseElement)(TElSAMLStatusResponseType)Res).getAssertion(i).getHandler() == null))
							{
								Object[] tempVar12 = new Object[1];
								tempVar12[0] = ((TElSAMLResponseElement)(TElSAMLStatusResponseType)Res).getAssertion( i).getHandler();
								SBUtils.freeAndNil(tempVar12);
							}
						}
					}
					Object[] tempVar13 = new Object[1];
					tempVar13[0] = Res;
					SBUtils.freeAndNil(tempVar13);
					Res = (TElSAMLStatusResponseType)tempVar13[0];
				}
				// FAttrList, filled by processAttributeQueryRequest, is freed after every reply,
				// so it never carries attributes into the next request.
				if (!(FAttrList == null))
				{
					SBXMLSAMLCore.freeList(FAttrList);
					Object[] tempVar14 = new Object[1];
					tempVar14[0] = FAttrList;
					SBUtils.freeAndNil(tempVar14);
					FAttrList = (ArrayList)tempVar14[0];
				}
			}

			return Result;
		}
		catch (Throwable ex)
		{
			// rethrow$ declares no checked exception, which lets this method throw checked ones
			// without declaring them.
			throw rethrow$(ex);
		}
	}

	// Among the endpoints of the highest priority, returns the first one with the given binding;
	// if none matches, returns the last endpoint of that priority (null for an empty list).
	public static final TElSAMLEndpoint findEPByBinding(SAMLIdentityProviderVars phVars, ArrayList endPoints, short binding) {
		// phVars is not read here.
		int V = 0;
		int I = 0;
		TElSAMLEndpoint Result;
		// V ends as the highest priority in the list; with no endpoints it stays -1.
		V = -1;
		{
			int stop = endPoints.getCount() - 1;
			if (stop >= 0) {
				I = -1;
				do {
					I++;
					// First pass: find the top priority. With priorities 1 (POST), 2 (Redirect)
					// and 2 (SOAP), V becomes 2.
					if (((TElSAMLEndpoint) endPoints.getItem(I)).getPriority() > V) {
						V = ((TElSAMLEndpoint) endPoints.getItem(I)).getPriority();
					}
				} while (!(stop <= I));
			}
		}
		Result = null;
		{
			int stop2 = endPoints.getCount() - 1;
			if (stop2 >= 0) {
				I = -1;
				do {
					I++;
					// Second pass: consider only top-priority endpoints, or all of them when V
					// stayed -1 because no priority exceeded -1.
					if ((((TElSAMLEndpoint) endPoints.getItem(I)).getPriority() == V) || (V == -1)) {
						// Result tracks the last candidate seen, which is what is returned when
						// none has the binding. In the example, asking for Artifact returns the
						// SOAP endpoint.
						Result = (TElSAMLEndpoint) endPoints.getItem(I);
						// In the example, asking for SOAP passes Redirect and returns SOAP.
						if (((((TElSAMLEndpoint) Result).getBinding() == (binding)))) {
							return Result;
						}
					}
				} while (!(stop2 <= I));
			}
		}
		// Null only for an empty list.
		return Result;
	}

	/**
	 * Creates the embedded server and applies the defaults that clear() also restores.
	 */
	public TElSAMLIdentityProvider() {
		try {
			// The component owns this server; Destroy frees it.
			FHTTPSServer = new TElHTTPSServer();
			// The server does not send automatic forbidden replies, so every status comes from
			// this class.
			FHTTPSServer.setSendForbiddenAuto(false);
			// Plain HTTP by default; the client certificate level below matters only once SSL mode
			// is enabled.
			FHTTPSServer.setSSLMode(false);
			((TElSSLServer) FHTTPSServer.getControl()).setAuthenticationLevel(TSBAuthenticationLevel.alRequestCert);
			FServerName = "ObnoRix SAML IDP";
			// Handlers are bound by method name and parameter classes, so renaming a doXxx method
			// or changing its parameters is not caught by the compiler. Class.forName("[B") is the
			// byte[] class.
			FHTTPSServer.setOnRequestHeadersReceived(new TSBHTTPRequestHeadersEvent(this, "doRequestHeadersReceived", new Class[] { DestructibleObject.class, TElHTTPServerRequestParams.class, TSBBoolean.class }));
			FHTTPSServer.setOnData(new TSBDataEvent(this, "doData", new Class[] { DestructibleObject.class, Class.forName("[B") }));
			FHTTPSServer.setOnRequestBodyReceived(new TSBHTTPRequestBodyEvent(this, "doRequestBodyReceived", new Class[] { DestructibleObject.class, TElHTTPServerRequestParams.class }));
			FHTTPSServer.setOnSend(new TSBSendEvent(this, "doSend", new Class[] { DestructibleObject.class, Class.forName("[B") }));
			FHTTPSServer.setOnReceive(new TSBReceiveEvent(this, "doReceive", new Class[] { DestructibleObject.class, Class.forName("[B"), Integer.TYPE, TSBInteger.class }));
			FHTTPSServer.setOnOpenConnection(new TSBOpenConnectionEvent(this, "doOpenConnection", new Class[] { DestructibleObject.class }));
			FHTTPSServer.setOnSSLError(new TSBErrorEvent(this, "doSSLError", new Class[] { DestructibleObject.class, Integer.TYPE, Boolean.TYPE, Boolean.TYPE }));
			FHTTPSServer.setOnCloseConnection(new TSBCloseConnectionEvent(this, "doCloseConnection", new Class[] { DestructibleObject.class, TSBCloseReason.class }));
			FHTTPSServer.setOnCertificateValidate(new TSBCertificateValidateEvent(this, "doClientCertificateValidate", new Class[] { DestructibleObject.class, TElX509Certificate.class, TElX509CertificateValidateResult.class }));
			// Endpoint paths are relative; composeEndpointURL joins them with FURL for metadata
			// and destination checks.
			FSSO = "/idp/SingleSignOnService";
			FSLS = "/idp/SingleLogoutService";
			FARS = "/idp/ArtifactResolutionService";
			FAQS = "/idp/AttributeQueryService";
			FIDPSSOPage = "/idpsso";
			FURL = SBStrUtils.EmptyString;
			// Name of the cookie that carries the session identifier.
			FSessionCookieName = "IDPSESSION";
			// Default login page; its form posts login and password fields to %URL%, the names
			// processChallenge reads.
			FAuthFormTemplate = "<html><head><title>ObnoRix SAML Login</title></head><body><center><h1>Enter login credentials</h1><form action=\"%URL%\" method=\"post\">Login:<br/><input type=\"text\" name=\"login\"/><br/>Password:<br/><input type=\"password\" name=\"password\"/><br/><input type=\"submit\" value=\"Login\"/></form></center></body></html>";
			FAccessLevel = TSBSAMLAccessLevel.salDomain;
			// Browser session lifetime in milliseconds: 600000 is 10 minutes.
			FSessionTTL = 600000;
			// SAML session lifetime for SessionNotOnOrAfter: 7200000 ms is 2 hours.
			FSAMLSessionTTL = 7200000;
			// Largest accepted gap between a request's issue instant and now: 30000 ms.
			FMaxIssueInstantTimeDiff = 30000;
			FLoginAttemptsLimit = 3;
			FAssertionsTTL = 60000;
			FSignResponse = true;
			FSignAssertions = false;
			FEncryptAssertions = false;
			FArtifact = SBStrUtils.EmptyString;
			FSignMetadata = false;
			// NotBefore starts one minute before generation, allowing for clock skew at the
			// service provider.
			FNotBeforeTimeout = -60000;
			FAssertionsOneTimeUse = false;
			FCurrentRequestBody = "";
			// POST (16) for SSO replies and Redirect (8) for logout replies when the service
			// provider leaves the choice open.
			FPreferredSingleSignOnResponseBinding = 16;
			FPreferredSingleLogoutResponseBinding = 8;
			FMetadataURL = "/idp/metadata";
			// 56 = 8 + 16 + 32: Redirect, POST and Artifact are announced for logout and SSO.
			FSLSBindings = 56;
			FSSOBindings = 56;
			// Artifact resolution is announced over SOAP (2) only.
			FARSBindings = 2;
			FSPList = new ArrayList();
			FIdPSSOLinks = new ArrayList();
			FSupportedAuthnContextClasses = new TElStringList();
			// Default list used when a request demands one of these classes exactly.
			FSupportedAuthnContextClasses.add("urn:oasis:names:tc:SAML:2.0:ac:classes:InternetProtocol");
			FSupportedAuthnContextClasses.add("urn:oasis:names:tc:SAML:2.0:ac:classes:Password");
			FSupportedAuthnContextClasses.add("urn:oasis:names:tc:SAML:2.0:ac:classes:InternetProtocolPassword");
			FSupportedAuthnContextClasses.add("urn:oasis:names:tc:SAML:2.0:ac:classes:PasswordProtectedTransport");
			FSupportedAuthnContextClasses.add("urn:oasis:names:tc:SAML:2.0:ac:classes:TLSClient");
			FDefaultPassiveAuthnContextClassRef = "urn:oasis:names:tc:SAML:2.0:ac:classes:TLSClient";
			FSubjectConfirmationMethod = "urn:oasis:names:tc:SAML:2.0:cm:bearer";
			FDefaultNameIDPolicyFormat = "urn:oasis:names:tc:SAML:2.0:nameid-format:transient";
			FAllowIDPSSO = false;
			// The component owns the SP and link lists by default, so it frees their items.
			FOwnLists = true;
			FCompatibilityOptions = 0;
		} catch (Throwable ex) {
			throw rethrow$(ex);
		}
	}

	@Override
	public void Destroy() {
		// Frees owned objects, releases strings and lists, then lets the base class finish.
		Object[] g = new Object[] { FHTTPSServer };
		SBUtils.freeAndNil(g);
		FHTTPSServer = (TElHTTPSServer) g[0];
		g = new Object[] { FData };
		SBUtils.freeAndNil(g);
		FData = (TElMemoryStream) g[0];
		g = new Object[] { FResponse };
		SBUtils.freeAndNil(g);
		FResponse = (TElMemoryStream) g[0];
		g = new Object[] { FNameIDFormats };
		SBUtils.freeAndNil(g);
		FNameIDFormats = (TElStringList) g[0];
		// Each string is released through a one-element array and the slot copied back, as for the
		// objects.
		String[] s = new String[1];
		ArrayHelper.initStrings(s, 0);
		s[0] = FURL;
		SBUtils.releaseString(s);
		FURL = s[0];
		s = new String[1];
		ArrayHelper.initStrings(s, 0);
		s[0] = FSSO;
		SBUtils.releaseString(s);
		FSSO = s[0];
		s = new String[1];
		ArrayHelper.initStrings(s, 0);
		s[0] = FSLS;
		SBUtils.releaseString(s);
		FSLS = s[0];
		s = new String[1];
		ArrayHelper.initStrings(s, 0);
		s[0] = FARS;
		SBUtils.releaseString(s);
		FARS = s[0];
		s = new String[1];
		ArrayHelper.initStrings(s, 0);
		s[0] = FAQS;
		SBUtils.releaseString(s);
		FAQS = s[0];
		s = new String[1];
		ArrayHelper.initStrings(s, 0);
		s[0] = FIDPSSOPage;
		SBUtils.releaseString(s);
		FIDPSSOPage = s[0];
		s = new String[1];
		ArrayHelper.initStrings(s, 0);
		s[0] = FMetadataURL;
		SBUtils.releaseString(s);
		FMetadataURL = s[0];
		s = new String[1];
		ArrayHelper.initStrings(s, 0);
		s[0] = FSessionCookieName;
		SBUtils.releaseString(s);
		FSessionCookieName = s[0];
		s = new String[1];
		ArrayHelper.initStrings(s, 0);
		s[0] = FAuthFormTemplate;
		SBUtils.releaseString(s);
		FAuthFormTemplate = s[0];
		s = new String[1];
		ArrayHelper.initStrings(s, 0);
		s[0] = FArtifact;
		SBUtils.releaseString(s);
		FArtifact = s[0];
		s = new String[1];
		ArrayHelper.initStrings(s, 0);
		s[0] = FDefaultPassiveAuthnContextClassRef;
		SBUtils.releaseString(s);
		FDefaultPassiveAuthnContextClassRef = s[0];
		s = new String[1];
		ArrayHelper.initStrings(s, 0);
		s[0] = FSubjectConfirmationMethod;
		SBUtils.releaseString(s);
		FSubjectConfirmationMethod = s[0];
		s = new String[1];
		ArrayHelper.initStrings(s, 0);
		s[0] = FDefaultNameIDPolicyFormat;
		SBUtils.releaseString(s);
		FDefaultNameIDPolicyFormat = s[0];
		// Items are freed only when owned; the list objects themselves are freed in either case.
		if (FOwnLists) {
			{
				SBXMLSAMLCore.freeList(FSPList);
				SBXMLSAMLCore.freeList(FIdPSSOLinks);
			}
		}
		g = new Object[] { FSPList };
		SBUtils.freeAndNil(g);
		FSPList = (ArrayList) g[0];
		g = new Object[] { FIdPSSOLinks };
		SBUtils.freeAndNil(g);
		FIdPSSOLinks = (ArrayList) g[0];
		g = new Object[] { FSupportedAuthnContextClasses };
		SBUtils.freeAndNil(g);
		FSupportedAuthnContextClasses = (TElStringList) g[0];
		// Certificate fields declared in the base class are freed here as well.
		g = new Object[] { FSigningCertificate };
		SBUtils.freeAndNil(g);
		FSigningCertificate = (TElX509Certificate) g[0];
		g = new Object[] { FEncryptionCertificate };
		SBUtils.freeAndNil(g);
		FEncryptionCertificate = (TElX509Certificate) g[0];
		g = new Object[] { FMetaSigningCertificate };
		SBUtils.freeAndNil(g);
		FMetaSigningCertificate = (TElX509Certificate) g[0];
		g = new Object[] { FConfirmationCertificate };
		SBUtils.freeAndNil(g);
		FConfirmationCertificate = (TElX509Certificate) g[0];
		// The last response parameters of a live-server request are freed here.
		g = new Object[] { FCurrentResponse };
		SBUtils.freeAndNil(g);
		FCurrentResponse = (TElHTTPServerResponseParams) g[0];
		// Called last, after this class has released what it owns.
		super.Destroy();
	}

	/**
	 * Adds an IdP-initiated SSO link and returns its index.
	 */
	public final int addIdPSSOLink(TElSAMLIdPSSOLink link) {
		int Result = 0;
		// The link's SP index must lie in 0..count-1 of FSPList; with 2 service providers, index 2
		// throws. An empty list rejects every link.
		if ((((FSPList.getCount() == 0) || (link.getSPIndex() < 0))) || (FSPList.getCount() <= link.getSPIndex())) {
			throw new EElSAMLIDPError("Failed to find SP in known list");
		}
		// Links are not checked for duplicates.
		Result = FIdPSSOLinks.add_2(link);
		return Result;
	}

	/**
	 * Appends without a duplicate check; the returned index is what links refer to.
	 */
	public final int addServiceProvider(TElSAMLServiceProviderInfo sPInfo) {
		int Result = 0;
		Result = FSPList.add_2(sPInfo);
		return Result;
	}

	/**
	 * Records the new stage on the current session and fires the stage and session-changed events.
	 */
	public final void changeSessionStage(TSBSAMLIDPStage stage) {
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
			TElDumper dumper = SBDumper.Dumper;
			TSBDumperDetailLevel dumperDetailLevel = TSBDumperDetailLevel.ddlDebug;
			String identity = getInternalObjectID();
			String augend0 = "SAMLIDP";
			String augend1 = "SBSAMLIdentityProvider";
			String augend2 = "TElSAMLIdentityProvider";
			String augend3 = "ChangeSessionStage";
			String[] s = new String[1];
			ArrayHelper.initStrings(s, 0);
			s[0] = "";
			ArrayHelper.concat("Stage: ", SBStrUtils.intToStr(stage.fpcOrdinal()), s);
			dumper.writeString(dumperDetailLevel, identity, augend0, augend1, augend2, augend3, s[0]);
		}
		// Without a current session only the log line is written.
		if (FCurrentSession != null) {
			FCurrentSession.setStage(stage);
			if (FOnChangeSessionStage.method.method != null) {
				FOnChangeSessionStage.invoke(this, FCurrentSession, stage);
			}
			if (FOnSessionChanged.method.method != null) {
				FOnSessionChanged.invoke(this, FCurrentSession);
			}
		}
	}

	@Override
	public void clear() {
		// Base defaults first, then this class's; the buffers are emptied too.
		super.clear();
		FData.clear();
		FResponse.clear();
		// Only this server setting is restored; SSL mode and handlers keep their current values.
		FHTTPSServer.setSendForbiddenAuto(false);
		FNameIDFormats.clear();
		FServerName = "ObnoRix SAML IDP";
		FSSO = "/idp/SingleSignOnService";
		FSLS = "/idp/SingleLogoutService";
		FARS = "/idp/ArtifactResolutionService";
		FAQS = "/idp/AttributeQueryService";
		FIDPSSOPage = "/idpsso";
		FURL = SBStrUtils.EmptyString;
		FSessionCookieName = "IDPSESSION";
		FAuthFormTemplate = "<html><head><title>ObnoRix SAML Login</title></head><body><center><h1>Enter login credentials</h1><form action=\"%URL%\" method=\"post\">Login:<br/><input type=\"text\" name=\"login\"/><br/>Password:<br/><input type=\"password\" name=\"password\"/><br/><input type=\"submit\" value=\"Login\"/></form></center></body></html>";
		FAccessLevel = TSBSAMLAccessLevel.salDomain;
		FSessionTTL = 600000;
		FSAMLSessionTTL = 7200000;
		FMaxIssueInstantTimeDiff = 30000;
		FLoginAttemptsLimit = 3;
		FAssertionsTTL = 60000;
		FSignResponse = true;
		FSignAssertions = false;
		FEncryptAssertions = false;
		FArtifact = SBStrUtils.EmptyString;
		FSignMetadata = false;
		FNotBeforeTimeout = -60000;
		FAssertionsOneTimeUse = false;
		FPreferredSingleSignOnResponseBinding = 16;
		FPreferredSingleLogoutResponseBinding = 8;
		FMetadataURL = "/idp/metadata";
		FSLSBindings = 56;
		FSSOBindings = 56;
		FARSBindings = 2;
		// Unowned lists are just emptied; owned ones have their items freed.
		if (!FOwnLists) {
			FSPList.clear();
			FIdPSSOLinks.clear();
		} else {
			{
				SBXMLSAMLCore.freeList(FSPList);
				SBXMLSAMLCore.freeList(FIdPSSOLinks);
			}
		}
		// The supported classes are rebuilt in the same order the constructor uses.
		FSupportedAuthnContextClasses.clear();
		FSupportedAuthnContextClasses.add("urn:oasis:names:tc:SAML:2.0:ac:classes:InternetProtocol");
		FSupportedAuthnContextClasses.add("urn:oasis:names:tc:SAML:2.0:ac:classes:Password");
		FSupportedAuthnContextClasses.add("urn:oasis:names:tc:SAML:2.0:ac:classes:InternetProtocolPassword");
		FSupportedAuthnContextClasses.add("urn:oasis:names:tc:SAML:2.0:ac:classes:PasswordProtectedTransport");
		FSupportedAuthnContextClasses.add("urn:oasis:names:tc:SAML:2.0:ac:classes:TLSClient");
		FDefaultPassiveAuthnContextClassRef = "urn:oasis:names:tc:SAML:2.0:ac:classes:TLSClient";
		FSubjectConfirmationMethod = "urn:oasis:names:tc:SAML:2.0:cm:bearer";
		FDefaultNameIDPolicyFormat = "urn:oasis:names:tc:SAML:2.0:nameid-format:transient";
		FAllowIDPSSO = false;
		FOwnLists = true;
		FCompatibilityOptions = 0;
	}

	@Override
	public void close(boolean forced) {
		// Forced or graceful close is left to the embedded server.
		FHTTPSServer.close(forced);
	}

	/**
	 * Kept for the static initialiser; it has no body.
	 */
	public static void fpc_init_typed_consts_helper() {
	}

  /**
   * Parses both URLs and returns true if their protocol, host and port match.
   */
  public final boolean compareURLs(String url1, String url2) {
    if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
      String internalObjectID = getInternalObjectID();
      String[] message1 = new String[1];
      ArrayHelper.initialize(message1, 0);
      message1[0] = "";
      ArrayHelper.concat("URL1: ", url1, message1);
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, internalObjectID, "SAMLIDP", "SBSAMLIdentityProvider", 
        "TElSAMLIdentityProvider", "CompareURLs", message1[0]);
      String internalObjectID1 = getInternalObjectID();
      String[] message2 = new String[1];
      ArrayHelper.initialize(message2, 0);
      message2[0] = "";
      ArrayHelper.concat("URL2: ", url2, message2);
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, internalObjectID1, "SAMLIDP", "SBSAMLIdentityProvider", 
        "TElSAMLIdentityProvider", "CompareURLs", message2[0]);
    }

    boolean result;
    String protocol1, user1, pass1, host1, path1, query1, fragment1;
    // parseURL writes the port into this one-element array.
    short[] port1 = new short[] {(short) 0};
    String protocol2, user2, pass2, host2, path2, query2, fragment2;

    String[] protocolRef1 = new String[1];
    ArrayHelper.initialize(protocolRef1, 0);
    protocolRef1[0] = "";
    String[] userRef1 = new String[1];
    ArrayHelper.initialize(userRef1, 0);
    userRef1[0] = "";
    String[] passRef1 = new String[1];
    ArrayHelper.initialize(passRef1, 0);
    passRef1[0] = "";
    String[] hostRef1 = new String[1];
    ArrayHelper.initialize(hostRef1, 0);
    hostRef1[0] = "";
    String[] pathRef1 = new String[1];
    ArrayHelper.initialize(pathRef1, 0);
    pathRef1[0] = "";
    String[] queryRef1 = new String[1];
    ArrayHelper.initialize(queryRef1, 0);
    queryRef1[0] = "";
    String[] fragmentRef1 = new String[1];
    ArrayHelper.initialize(fragmentRef1, 0);
    fragmentRef1[0] = "";

    // The true flag is passed on to parseURL; all seven parts come back through the one-element
    // arrays.
    SBStrUtils.parseURL(url1, true, protocolRef1, userRef1, 
      passRef1, hostRef1, port1, pathRef1, 
      queryRef1, fragmentRef1);
    protocol1 = protocolRef1[0];
    user1 = userRef1[0];
    pass1 = passRef1[0];
    host1 = hostRef1[0];
    // The port is a signed short, so masking with 0xffff restores 0..65535: 50000 arrives as
    // -15536 and becomes 50000 again.
    int portAsInt = port1[0] & 0xffff;
    path1 = pathRef1[0];
    query1 = queryRef1[0];
    fragment1 = fragmentRef1[0];

    String[] protocolRef2 = new String[1];
    ArrayHelper.initialize(protocolRef2, 0);
    protocolRef2[0] = "";
    String[] userRef2 = new String[1];
    ArrayHelper.initialize(userRef2, 0);
    userRef2[0] = "";
    String[] passRef2 = new String[1];
    ArrayHelper.initialize(passRef2, 0);
    passRef2[0] = "";
    String[] hostRef2 = new String[1];
    ArrayHelper.initialize(hostRef2, 0);
    hostRef2[0] = "";
    short[] port2 = new short[] {(short) 0};
    String[] pathRef2 = new String[1];
    ArrayHelper.initialize(pathRef2, 0);
    pathRef2[0] = "";
    String[] queryRef2 = new String[1];
    ArrayHelper.initialize(queryRef2, 0);
    queryRef2[0] = "";
    String[] fragmentRef2 = new String[1];
    ArrayHelper.initialize(fragmentRef2, 0);
    fragmentRef2[0] = "";

    SBStrUtils.parseURL(url2, true, protocolRef2, userRef2, 
      passRef2, hostRef2, port2, pathRef2, 
      queryRef2, fragmentRef2);
    protocol2 = protocolRef2[0];
    user2 = userRef2[0];
    pass2 = passRef2[0];
    host2 = hostRef2[0];
    int portAsInt2 = port2[0] & 0xffff;
    path2 = pathRef2[0];
    query2 = queryRef2[0];
    fragment2 = fragmentRef2[0];

    // User, password, path, query and fragment are ignored, so two URLs that differ only in path
    // compare equal.
    result = 
      (SBStrUtils.stringEquals(protocol1, protocol2)) && (SBStrUtils.stringEquals(host1, host2)) && (portAsInt2 == portAsInt);

    // The parsed parts are released one by one; none affects the result.
    String[] protocolTemp1 = new String[1];
    ArrayHelper.initialize(protocolTemp1, 0);
    protocolTemp1[0] = protocol1;
    
    SBUtils.releaseString(
      protocolTemp1);
    
    String[] userTemp1 = new String[1];
    ArrayHelper.initialize(userTemp1, 0);
    userTemp1[0] = user1;
    
    SBUtils.releaseString(
      userTemp1);
    
    String[] passTemp1 = new String[1];
    ArrayHelper.initialize(passTemp1, 0);
    passTemp1[0] = pass1;
    
    SBUtils.releaseString(
      passTemp1);
    
    String[] hostTemp1 = new String[1];
    ArrayHelper.initialize(hostTemp1, 0);
    hostTemp1[0] = host1;
    
    SBUtils.releaseString(
      hostTemp1);
    
    String[] pathTemp1 = new String[1];
    ArrayHelper.initialize(pathTemp1, 0);
    pathTemp1[0] = path1;
    
    SBUtils.releaseString(
      pathTemp1);
    
    String[] queryTemp1 = new String[1];
    ArrayHelper.initialize(queryTemp1, 0);
    queryTemp1[0] = query1;
    
    SBUtils.releaseString(
      queryTemp1);
    
    String[] fragmentTemp1 = new String[1];
    ArrayHelper.initialize(fragmentTemp1, 0);
    fragmentTemp1[0] = fragment1;
    
    SBUtils.releaseString(
      fragmentTemp1);
    
    String[] protocolTemp2 = new String[1];
    ArrayHelper.initialize(protocolTemp2, 0);
    protocolTemp2[0] = protocol2;
    
    SBUtils.releaseString(
      protocolTemp2);
    
    String[] userTemp2 = new String[1];
    ArrayHelper.initialize(userTemp2, 0);
    userTemp2[0] = user2;
    
    SBUtils.releaseString(
      userTemp2);
    
    String[] passTemp2 = new String[1];
    ArrayHelper.initialize(passTemp2, 0);
    passTemp2[0] = pass2;
    
    SBUtils.releaseString(
      passTemp2);
    
    String[] hostTemp2 = new String[1];
    ArrayHelper.initialize(hostTemp2, 0);
    hostTemp2[0] = host2;
    
    SBUtils.releaseString(
      hostTemp2);
    
    String[] pathTemp2 = new String[1];
    ArrayHelper.initialize(pathTemp2, 0);
    pathTemp2[0] = path2;
    
    SBUtils.releaseString(
      pathTemp2);
    
    String[] queryTemp2 = new String[1];
    ArrayHelper.initialize(queryTemp2, 0);
    queryTemp2[0] = query2;
    
    SBUtils.releaseString(
      queryTemp2);
    
    String[] fragmentTemp2 = new String[1];
    ArrayHelper.initialize(fragmentTemp2, 0);
    fragmentTemp2[0] = fragment2;
    
    SBUtils.releaseString(
      fragmentTemp2);

    if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
      String internalObjectID = getInternalObjectID();
      String[] message = new String[1];
      ArrayHelper.initialize(message, 0);
      message[0] = "";
      ArrayHelper.concat("Result: ", SBUtils.sbBoolToStr(result), message);
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, internalObjectID, "SAMLIDP", "SBSAMLIdentityProvider", 
        "TElSAMLIdentityProvider", "CompareURLs", message[0]);
    }

    return result;
  } // compareURLs

  /**
   * Reads the IdP SSO settings from the metadata.
   */
  public final void configureFromIdPMetadata(final TElSAMLMetadata metadata) {
    // Every setting the metadata does not provide returns to its default first.
    clear();

    // A null metadata object leaves the component in its cleared state.
    if (metadata != null) {
      TElSAMLIDPSSODescriptorElement idpSSODescriptor = null;
      TElSAMLAttributeServiceElement attrQueryService = null;

      // A root that is not an EntityDescriptor leaves both variables null and ends in the error
      // below.
      if (metadata.getRootElement() instanceof TElSAMLEntityDescriptorElement) {
        int hi = ((TElSAMLEntityDescriptorElement) metadata.getRootElement()).getDescriptors().getCount() - 1;
        if (hi >= 0) {
          // Only the first IDPSSODescriptor and the first attribute service are taken; later ones
          // are ignored.
          for (int i = 0; ; ++i) {
            // Only the first IDPSSODescriptor and the first attribute service are taken
            if (((TElSAMLEntityDescriptorElement) metadata.getRootElement()).getDescriptors().getItem(i) instanceof TElSAMLIDPSSODescriptorElement
                && idpSSODescriptor == null) {
              idpSSODescriptor = (TElSAMLIDPSSODescriptorElement) ((TElSAMLEntityDescriptorElement) metadata.getRootElement()).getDescriptors().getItem(i);
            }
            else if (((TElSAMLEntityDescriptorElement) metadata.getRootElement()).getDescriptors().getItem(i) instanceof TElSAMLAttributeServiceElement
                && attrQueryService == null) {
              attrQueryService = (TElSAMLAttributeServiceElement) ((TElSAMLEntityDescriptorElement) metadata.getRootElement()).getDescriptors().getItem(i);
            }

            // The loop ends after index hi, the last descriptor.
            if (!(hi > i))
              break;
          }
        }
      }
      // Reached when no IDPSSODescriptor exists; the error is reported, then thrown.
      if (idpSSODescriptor == null) {
        reportError(749571, "The entity description was not found or is ambiguous", true, false);
        throw new EElSAMLIDPError(749571, "The entity description was not found or is ambiguous");
      }

      // The flag is copied only when the descriptor states it explicitly.
      if (idpSSODescriptor.getUseWantAuthnRequestsSigned())
        FWantAuthnRequestsSigned = idpSSODescriptor.getWantAuthnRequestsSigned();

      // Extract certificates from key descriptors
      TElMemoryCertStorage certStorage = new TElMemoryCertStorage(null);
      // The storage is reused for each key descriptor and freed in the finally block.
      try {
        int hi2 = idpSSODescriptor.getKeyDescriptors().getCount() - 1;
        if (hi2 >= 0) {
          for (int i = 0; ; ++i) {
            if (idpSSODescriptor.getKeyDescriptors().getItem(i) instanceof TElSAMLKeyDescriptorElement) {
              TElSAMLKeyDescriptorElement keyDescriptor = (TElSAMLKeyDescriptorElement) idpSSODescriptor.getKeyDescriptors().getItem(i);
              // Use ordinal 2 feeds setSigningCertificate and ordinal 1 feeds
              // setEncryptionCertificate; other uses are skipped.
              switch (keyDescriptor.getUse().fpcOrdinal()) {
                case 2: {
                  // Emptied first, so certificate 0 is the first one of this descriptor, and a
                  // later descriptor of the same use replaces it.
                  certStorage.clear();
                  keyDescriptor.getKeyInfo().extractAllCertificates(certStorage);
                  if (certStorage.getCount() > 0) {
                    setSigningCertificate(certStorage.getCertificate(0));
                  }
                  break;
                }
                case 1: {
                  certStorage.clear();
                  keyDescriptor.getKeyInfo().extractAllCertificates(certStorage);
                  if (certStorage.getCount() > 0) {
                    setEncryptionCertificate(certStorage.getCertificate(0));
                  }
                  break;
                }
              }
            }

            if (!(hi2 > i))
              break;
          }
        }
      } finally {
        Object[] certStorageTemp = new Object[] { certStorage };
        
        SBUtils.freeAndNil(
          certStorageTemp);
        certStorage = (TElMemoryCertStorage) certStorageTemp[0];
      }

      // Determine the service to send logout requests to.
      FSLS = "";
      // Bindings are rebuilt from the metadata rather than added to the defaults.
      FSLSBindings = 0;
      int hi3 = idpSSODescriptor.getSingleLogoutServices().getCount() - 1;
      if (hi3 >= 0) {
        for (int i = 0; ; ++i) {
          if (idpSSODescriptor.getSingleLogoutServices().getItem(i) instanceof TElSAMLSingleLogoutServiceElement) {
            TElSAMLSingleLogoutServiceElement svc = (TElSAMLSingleLogoutServiceElement) idpSSODescriptor.getSingleLogoutServices().getItem(i);
            // The first service fixes the location; later services at the same location add their
            // binding, and services elsewhere are ignored. Redirect and POST at one location with
            // SOAP at another give that location with bindings 8 + 16 = 24.
            if (FSLS == null || FSLS.length() == 0 || (SBStrUtils.stringEquals(svc.getLocation(), FSLS))) {
              FSLS = svc.getLocation();
              short currentBinding = TElSAMLBinding.strToBinding(svc.getBinding());
              // Binding codes are single bits, so the sum forms the same bit set that saveMetadata
              // tests.
              FSLSBindings += currentBinding;
            }
          }

          if (!(hi3 > i))
            break;
        }
      }

      // Determine the service to send logon requests to.
      FSSO = "";
      // Same rules as for logout: first location wins, and bindings at that location are summed.
      FSSOBindings = 0;
      int hi4 = idpSSODescriptor.getSingleSignOnServices().getCount() - 1;
      if (hi4 >= 0) {
        for (int i = 0; ; ++i) {
          if (idpSSODescriptor.getSingleSignOnServices().getItem(i) instanceof TElSAMLSingleSignOnServiceElement) {
            TElSAMLSingleSignOnServiceElement svc = (TElSAMLSingleSignOnServiceElement) idpSSODescriptor.getSingleSignOnServices().getItem(i);
            if (FSSO == null || FSSO.length() == 0 || (SBStrUtils.stringEquals(svc.getLocation(), FSSO))) {
              FSSO = svc.getLocation();
              short currentBinding = TElSAMLBinding.strToBinding(svc.getBinding());
              FSSOBindings += currentBinding;
            }
          }

          if (!(hi4 > i))
            break;
        }
      }

      // Determine the service to send artifact resolution requests to.  
      FARS = "";
      // Same location rule as above; the artifact resolution bindings are added to the value
      // clear() set.
      int hi5 = idpSSODescriptor.getArtifactResolutionServices().getCount() - 1;
      if (hi5 >= 0) {
        for (int i = 0; ; ++i) {
          if (idpSSODescriptor.getArtifactResolutionServices().getItem(i) instanceof TElSAMLArtifactResolutionServiceElement) {
            TElSAMLArtifactResolutionServiceElement svc = (TElSAMLArtifactResolutionServiceElement) idpSSODescriptor.getArtifactResolutionServices().getItem(i);
            if (FARS == null || FARS.length() == 0 || 
              (SBStrUtils.stringEquals(svc.getLocation(), FARS))) {
              FARS = svc.getLocation();
              short currentBinding = TElSAMLBinding.strToBinding(svc.getBinding());
              FARSBindings += currentBinding;
            }
          }

          if (!(hi5 > i))
            break;
        }
      }

      // Determine the service to send attribute requests to
      if (attrQueryService == null)
        FAQS = "";
      else
        FAQS = attrQueryService.getLocation();

      // Determine the supported name ID formats
      FNameIDFormats.clear();
      // Formats are copied as listed, duplicates included.
      int hi6 = idpSSODescriptor.getNameIDFormats().getCount() - 1;
      if (hi6 >= 0) {
        for (int i = 0; ; ++i) {
          FNameIDFormats.add(idpSSODescriptor.getNameIDFormats().getString(i));
          if (!(hi6 > i))
            break;
        }
      }

      // The entity ID becomes FMetadataURL, which getServerURL and the metadata route use.
      FMetadataURL = ((TElSAMLEntityDescriptorElement) metadata.getRootElement()).getEntityID();
    }
  } // configureFromIdPMetadata

  /**
   * Returns true if the given request type is understood by the IdP.
   */
  public final boolean correctRequestType(final TElSAMLRequestAbstractType requestType) {
    if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
      if (requestType != null) {
        String internalObjectID = getInternalObjectID();
        String[] message1 = new String[1];
        ArrayHelper.initialize(message1, 0);
        message1[0] = "";
        ArrayHelper.concat("RequestType ID: ", requestType.getID(), message1);
        SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, internalObjectID, "SAMLIDP", 
          "SBSAMLIdentityProvider", "TElSAMLIdentityProvider", "CorrectRequestType", message1[0]);
        String internalObjectID1 = getInternalObjectID();
        String[] message2 = new String[1];
        ArrayHelper.initialize(message2, 0);
        message2[0] = "";
        ArrayHelper.concat("RequestType ElementName: ", requestType.getElementName(), message2);
        SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, internalObjectID1, "SAMLIDP", 
          "SBSAMLIdentityProvider", "TElSAMLIdentityProvider", "CorrectRequestType", message2[0]);
        String internalObjectID2 = getInternalObjectID();
        String[] message3 = new String[1];
        ArrayHelper.initialize(message3, 0);
        message3[0] = "";
        ArrayHelper.concat("RequestType Destination: ", requestType.getDestination(), message3);
        SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, internalObjectID2, "SAMLIDP", 
          "SBSAMLIdentityProvider", "TElSAMLIdentityProvider", "CorrectRequestType", message3[0]);
        String internalObjectID3 = getInternalObjectID();
        String[] message4 = new String[1];
        ArrayHelper.initialize(message4, 0);
        message4[0] = "";
        ArrayHelper.concat("RequestType Consent: ", requestType.getConsent(), message4);
        SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, internalObjectID3, "SAMLIDP", 
          "SBSAMLIdentityProvider", "TElSAMLIdentityProvider", "CorrectRequestType", message4[0]);
      }
    }

    // A null request gives false, since instanceof is false for null. Authentication, logout,
    // artifact resolve and attribute query requests are accepted; any other request type gives false.
    boolean result = requestType instanceof TElSAMLAuthnRequestElement || 
      requestType instanceof TElSAMLLogoutRequestElement || 
      requestType instanceof TElSAMLArtifactResolveElement ||
      requestType instanceof TElSAMLAttributeQueryElement;

    if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
      String internalObjectID = getInternalObjectID();
      String[] message = new String[1];
      ArrayHelper.initialize(message, 0);
      message[0] = "";
      ArrayHelper.concat("Result: ", SBUtils.sbBoolToStr(result), message);
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, internalObjectID, "SAMLIDP", "SBSAMLIdentityProvider", 
        "TElSAMLIdentityProvider", "CorrectRequestType", message[0]);
    }

    return result;
  } // correctRequestType

  /**
   * Form an artifact resolve request.
   */
  public final TElSAMLArtifactResolveElement createArtifactResolveRequest(final String artifact, 
                                                                          final String location) {
    if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
      String internalObjectID = getInternalObjectID();
      String[] message1 = new String[1];
      ArrayHelper.initialize(message1, 0);
      message1[0] = "";
      ArrayHelper.concat("Artifact: ", artifact, message1);
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, internalObjectID, "SAMLIDP", "SBSAMLIdentityProvider", 
        "TElSAMLIdentityProvider", "CreateArtifactResolveRequest", message1[0]);
      String internalObjectID1 = getInternalObjectID();
      String[] message2 = new String[1];
      ArrayHelper.initialize(message2, 0);
      message2[0] = "";
      ArrayHelper.concat("Location: ", location, message2);
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, internalObjectID1, "SAMLIDP", "SBSAMLIdentityProvider", 
        "TElSAMLIdentityProvider", "CreateArtifactResolveRequest", message2[0]);
    }

    // The caller owns the element; resolveArtifact frees it after serializing it.
    TElSAMLArtifactResolveElement result = new TElSAMLArtifactResolveElement();
    result.setVersion("2.0");
    // A fresh ID and the current time make each request unique and current for the receiver's time
    // checks.
    result.setID(SBXMLSAMLCore.generateID());
    result.setIssueInstant(SBXMLSAMLCore.currentDateTime());
    result.setDestination(location);
    result.setIssuer(new TElSAMLIssuerElement());
    // The issuer is this IdP's server URL, as in every message it sends.
    result.getIssuer().setValue(getServerURL());
    result.setArtifact(artifact);

    return result;
  } // createArtifactResolveRequest
    /**
    * Creates a new login form and writes it to the response.
    * @param ASuppressForm A value of <b>true</b> produces an empty form; a value
    * of <b>false</b> builds the form from the authentication form template.
    **/
    public final void createLoginForm(boolean ASuppressForm){
        // Writes the login page into FResponse, counts the attempt and moves the session to the
        // challenge stage.
        TSBString LResult = new TSBString();
        TSBBoolean LRedirectTo = new TSBBoolean();
        {
            TElDumper _dumper = (TElDumper)(SBDumper.Dumper);
            if (_dumper != null && _dumper.getLevel().fpcOrdinal() != 0)
            {
                _dumper = (TElDumper)(SBDumper.Dumper);
                String[] _objs_ = new String[1];
                ArrayHelper.initStrings(_objs_, 0);
                _objs_[0] = "";
                ArrayHelper.concat("FAuthFormTemplate: ", FAuthFormTemplate, _objs_);
                _dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "SAMLIDP", "SBSAMLIdentityProvider", "TElSAMLIdentityProvider", "CreateLoginForm", _objs_[0]);
            }
        }
        // Starts as no redirect; only OnLoginFormPrepared can turn the content into a redirect
        // target.
        TSBBoolean.assign(false).fpcDeepCopy(LRedirectTo);
        // With a suppressed form the content is empty, so the handler must supply the page or a
        // redirect.
        if (!ASuppressForm)
        {
            String[] _objs_ = new String[1];
            ArrayHelper.initStrings(_objs_, 0);
            _objs_[0] = "";
            // With the default FSSO the action is /idp/SingleSignOnService/login, the path
            // processRequest accepts for the form POST.
            ArrayHelper.concat(FSSO, "/login", _objs_);
            TSBString.assign(SBStrUtils.stringReplace(FAuthFormTemplate, "%URL%", _objs_[0])).fpcDeepCopy(LResult);
        }
        else
            TSBString.assign("").fpcDeepCopy(LResult);
        // The handler may replace the HTML and ask for a redirect.
        if (FOnLoginFormPrepared.method.method != null)
            FOnLoginFormPrepared.invoke(this, LResult, LRedirectTo);
        byte[] LUTF8 = SBStrUtils.strToUTF8(TSBString.assign(LResult));
        FResponse.write(LUTF8, 0, (LUTF8 != null) ? LUTF8.length : 0);
        {
            byte[][] _bytes = new byte[1][];
            ArrayHelper.initByteArrays(_bytes, 0);
            _bytes[0] = LUTF8;
            SBUtils.releaseArray(_bytes);
        }
        // With a redirect, the content string is the Location and status 302; the same text is
        // still written as the body.
        if (TSBBoolean.assign(LRedirectTo))
            FCurrentResponse.setLocation(TSBString.assign(LResult));
        // setResponseStatus lets OnResponseStatusCode adjust the code.
        setResponseStatus((TSBBoolean.assign(LRedirectTo) == false) ? 200 : 302);
        SBUtils.releaseString(LResult);
        // Counted on every form produced, including the first, which is the figure
        // processChallenge compares with FLoginAttemptsLimit.
        FCurrentSession.setLoginAttempts((int)(FCurrentSession.getLoginAttempts() + 1));
        // processRequest accepts the login POST only while the session is in this stage.
        changeSessionStage(TSBSAMLIDPStage.idpsChallengePrepared);
        if (FOnSessionChanged.method.method != null)
            FOnSessionChanged.invoke(this, FCurrentSession);
    }
    /**
    * Prepares a LogoutRequest message for the specific session.
    * @param ASessionIndex The Logout Request's SessionIndex value.
    * @param AAction The Logout Request's destination.
    * @return The LogoutRequest message to be processed and sent accordingly, or null on failure.
    **/
    public final TElSAMLLogoutRequestElement createLogoutRequest(String ASessionIndex, String AAction){
        {
            TElDumper _dumper = (TElDumper)(SBDumper.Dumper);
            if (_dumper != null && _dumper.getLevel().fpcOrdinal() != 0)
            {
                _dumper = (TElDumper)(SBDumper.Dumper);
                String[] _objs_ = new String[1];
                ArrayHelper.initStrings(_objs_, 0);
                _objs_[0] = "";
                ArrayHelper.concat("SessionIndex: ", ASessionIndex, _objs_);
                _dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "SAMLIDP", "SBSAMLIdentityProvider", "TElSAMLIdentityProvider", "CreateLogoutRequest", _objs_[0]);
                _dumper = (TElDumper)(SBDumper.Dumper);
                String[] _objs_1 = new String[1];
                ArrayHelper.initStrings(_objs_1, 0);
                _objs_1[0] = "";
                ArrayHelper.concat("Location: ", AAction, _objs_1);
                _dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "SAMLIDP", "SBSAMLIdentityProvider", "TElSAMLIdentityProvider", "CreateLogoutRequest", _objs_1[0]);
                _dumper = (TElDumper)(SBDumper.Dumper);
                String[] _objs_2 = new String[1];
                ArrayHelper.initStrings(_objs_2, 0);
                _objs_2[0] = "";
                ArrayHelper.concat("FCurrentSession NameID: ", FCurrentSession.getNameID().getTextValue(), _objs_2);
                _dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "SAMLIDP", "SBSAMLIdentityProvider", "TElSAMLIdentityProvider", "CreateLogoutRequest", _objs_2[0]);
            }
        }
        // Returned to the caller, who frees it; performLogoutRequestSOAP frees it in a finally
        // block.
        TElSAMLLogoutRequestElement LLogoutRequest = new TElSAMLLogoutRequestElement();
        try
        {
            LLogoutRequest.setVersion("2.0");
            LLogoutRequest.setID(SBXMLSAMLCore.generateID());
            LLogoutRequest.setIssueInstant(SBXMLSAMLCore.currentDateTime());
            LLogoutRequest.setDestination(AAction);
            LLogoutRequest.setIssuer(new TElSAMLIssuerElement());
            LLogoutRequest.getIssuer().setValue(getServerURL());
            // Carries the session index that the service provider stored for this login.
            LLogoutRequest.getSessionIndexes().add(ASessionIndex);
            // The NameID is copied only when the session holds a NameID element.
            if (!(FCurrentSession.getNameID() instanceof TElSAMLNameIDElement))
                { } //No action;
            else
            {
                LLogoutRequest.setNameID(new TElSAMLNameIDElement());
                LLogoutRequest.getNameID().assign(FCurrentSession.getNameID());
            }
        }
        catch (Exception LE)
        {
            String[] _msg = new String[1];
            ArrayHelper.initStrings(_msg, 0);
            _msg[0] = "";
            ArrayHelper.concat("Failed to prepare a Logout Request: ", LE.getMessage(), _msg);
            // On failure the error is reported, the element is freed and null is returned.
            reportError(749588, _msg[0], true, false);
            {
                Object[] _refs = new Object[1];
                _refs[0] = LLogoutRequest;
                SBUtils.freeAndNil(_refs);
                LLogoutRequest = (TElSAMLLogoutRequestElement)_refs[0];
            }
        }
        return LLogoutRequest;
    }
    @ Override
    public void dataAvailable(){
        // Pumps the embedded server so it reads and handles pending input.
        FHTTPSServer.dataAvailable();
    }
    /**
    * Detects the SAML binding type for a request.
    * @param ARequestData The request data; when empty, the current request's URL and buffered data are used.
    * @return The detected SAML binding type.
    **/
    public final short detectRequestBindingType(String ARequestData){
        // Returns 8, 32, 16 or 2 for the binding that recognises the message, or 1 when none does.
        int result;
        TSBString LRequestData = new TSBString();
        TSBSAMLDataType LBindingDataType;
        {
            TElDumper _dumper = (TElDumper)(SBDumper.Dumper);
            if (_dumper != null && _dumper.getLevel().fpcOrdinal() != 0)
            {
                _dumper = (TElDumper)(SBDumper.Dumper);
                String[] _objs_ = new String[1];
                ArrayHelper.initStrings(_objs_, 0);
                _objs_[0] = "";
                ArrayHelper.concat("FCurrentRequest.URL: ", FCurrentRequest.getURL(), _objs_);
                _dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "SAMLIDP", "SBSAMLIdentityProvider", "TElSAMLIdentityProvider", "DetectRequestBindingType", _objs_[0]);
            }
        }
        String LRequestURL;
        // Given data is tested as-is; otherwise the current URL (or "" without a request) goes to
        // the Redirect detector.
        if (ARequestData != null && ARequestData.length() > 0)
            LRequestURL = ARequestData;
        else
            LRequestURL = ((FCurrentRequest == null) ? "" : FCurrentRequest.getURL());
        LBindingDataType = TElSAMLRedirectBinding.detect(LRequestURL, LRequestData);
        // The Redirect detector's ordinal 1 means a Redirect message (8) and ordinal 3 an artifact
        // (32).
        switch ((int)(LBindingDataType.fpcOrdinal()))
        {
            case 1:
                // recognized by the redirect binding
                result = 8;
                break;
            case 3:
                result = 32;
                break;
            // Not recognised from the URL: the body is tried as POST, then as SOAP.
            default:
            {
                byte[] LRequestBytes;
                // Given data is converted to UTF-8; otherwise the buffered body is copied out of
                // FData.
                if (ARequestData != null && ARequestData.length() > 0)
                    LRequestBytes = SBStrUtils.strToUTF8(ARequestData);
                else
                    LRequestBytes = SBXMLSAMLCore.streamToArray(FData);
                try
                {
                    // FData is rewound even when it was not read, so the SOAP and POST loaders in
                    // loadRequest read it from the start.
                    FData.setPosition(0L);
                    // POST detection works on the raw bytes.
                    LBindingDataType = TElSAMLPOSTBinding.detect(LRequestBytes, LRequestData);
                    switch ((int)(LBindingDataType.fpcOrdinal()))
                    {
                        case 1:
                            // recognized by the POST binding
                            result = 16;
                            break;
                        default:
                        {
                            String LRequestText = SBUtils.stringOfBytes(LRequestBytes);
                            // SOAP detection works on the same bytes as text.
                            LBindingDataType = TElSAMLSOAPBinding.detect(LRequestText, LRequestData);
                            switch ((int)(LBindingDataType.fpcOrdinal()))
                            {
                                case 1:
                                    // recognized by the SOAP binding
                                    result = 2;
                                    break;
                                default:
                                    // 1 matches no case in loadRequest and leads to its
                                    // unsupported-binding error.
                                    result = 1;
                            }
                            String[] _text = new String[1];
                            ArrayHelper.initStrings(_text, 0);
                            _text[0] = LRequestText;
                            SBUtils.releaseString(_text);
                        }
                    }
                }
                finally
                {
                    byte[][] _bytes = new byte[1][];
                    ArrayHelper.initByteArrays(_bytes, 0);
                    _bytes[0] = LRequestBytes;
                    SBUtils.releaseArray(_bytes);
                }
            }
        }
        {
            TElDumper _dumper = (TElDumper)(SBDumper.Dumper);
            if (_dumper != null && _dumper.getLevel().fpcOrdinal() != 0)
            {
                _dumper = (TElDumper)(SBDumper.Dumper);
                String[] _objs_1 = new String[1];
                ArrayHelper.initStrings(_objs_1, 0);
                _objs_1[0] = "";
                ArrayHelper.concat("Result: ", SBStrUtils.intToStr(result), _objs_1);
                _dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "SAMLIDP", "SBSAMLIdentityProvider", "TElSAMLIdentityProvider", "DetectRequestBindingType", _objs_1[0]);
            }
        }
        return (short) result;
    }
    /**
    * Fires the OnAuthnContextAttemptFailed event.
    * @param AMethod The name of authentication method that has failed.
    * @param AUserFriendly The method is user-friendly (username/password, for example).
    * @param ATryNext The initial value indicating whether the next available authentication
    * method should be tried out.
    * @return The value of the try-next flag after the event handler has run.
    **/
    public final boolean doAuthnContextAttemptFailed(String AMethod, boolean AUserFriendly, boolean ATryNext){
        // Passes the retry suggestion to the handler and returns the handler's final decision;
        // processChallenge shows the form again when it is true.
        TSBBoolean LTryNext = new TSBBoolean();
        TSBBoolean.assign(ATryNext).fpcDeepCopy(LTryNext);
        if (FOnAuthnContextAttemptFailed.method.method != null)
            FOnAuthnContextAttemptFailed.invoke(this, AMethod, AUserFriendly, LTryNext);
        // Without a handler the caller's suggestion comes back unchanged.
        return TSBBoolean.assign(LTryNext);
    }
    /**
    * Fires the OnAuthnContextAttemptSucceeded event.
    * @param AMethod The name of authentication method that has succeeded.
    * @param AUser The current user identifier.
    **/
    public final void doAuthnContextAttemptSucceeded(String AMethod, String AUser){
        // Decides the NameID format and identifier for the user who just authenticated, then lets
        // the success handler adjust both.
        TSBString LNewNameIDPolicyFormat = new TSBString();
        TSBString LOldNameIDPolicyFormat = new TSBString();
        TSBString LNewNameIDPolicyIdentifier = new TSBString();
        // Only AuthnRequest flows and IdP-initiated SSO get identifiers; otherwise only the
        // success event runs.
        if (FCurrentSession.getRequest() != null && FCurrentSession.getRequest() instanceof TElSAMLAuthnRequestElement || FCurrentSession.getIdPSSO())
        {
            String LNewIdentifier;
            // For IdP-initiated SSO there is no request, so LRequest is null; the getIdPSSO test
            // comes before any use of it.
            TElSAMLAuthnRequestElement LRequest = !FCurrentSession.getIdPSSO() ? (TElSAMLAuthnRequestElement)FCurrentSession.getRequest() : null;
            // No format chosen yet: transient is forced and a new 20-character identifier is
            // stored for the user.
            if (FCurrentSession.getNameIDPolicyFormat() == null || FCurrentSession.getNameIDPolicyFormat().length() == 0)
            {
                FCurrentSession.setNameIDPolicyFormat("urn:oasis:names:tc:SAML:2.0:nameid-format:transient");
                LNewIdentifier = SBXMLSAMLCore.randomString(20);
                FAuthSource.setIdentifier(AUser, "urn:oasis:names:tc:SAML:2.0:nameid-format:transient", LNewIdentifier, true);
            }
            else 
                if (!SBStrUtils.stringEquals(FCurrentSession.getNameIDPolicyFormat(), "urn:oasis:names:tc:SAML:2.0:nameid-format:transient") && (!SBStrUtils.stringEquals(FCurrentSession.getNameIDPolicyFormat(), "urn:oasis:names:tc:SAML:1.1:nameid-format:unspecified") || FCurrentSession.getIdPSSO() || LRequest.getNameIDPolicy() == null || !LRequest.getNameIDPolicy().getAllowCreate()))
                    LNewIdentifier = "";
                else 
                {
                    // Transient, or unspecified with AllowCreate: the user's stored transient
                    // identifier is reused, or a new one is created and stored.
                    LNewIdentifier = FAuthSource.getIdentifier(AUser, "urn:oasis:names:tc:SAML:2.0:nameid-format:transient");
                    if (LNewIdentifier == null || LNewIdentifier.length() == 0)
                    {
                        LNewIdentifier = SBXMLSAMLCore.randomString(20);
                        FAuthSource.setIdentifier(AUser, "urn:oasis:names:tc:SAML:2.0:nameid-format:transient", LNewIdentifier, true);
                    }
                }
            // The handler may change the format after the identifier was chosen.
            if (this.getOnChooseNameIDPolicyFormat().method.method != null)
            {
                TSBString.assign(FCurrentSession.getNameIDPolicyFormat()).fpcDeepCopy(LNewNameIDPolicyFormat);
                FOnChooseNameIDPolicyFormat.invoke(this, FCurrentSession, LNewNameIDPolicyFormat);
                FCurrentSession.setNameIDPolicyFormat(TSBString.assign(LNewNameIDPolicyFormat));
            }
            // An empty identifier is looked up under the final format, for example an email format
            // chosen by the handler.
            if ((LNewIdentifier == null || LNewIdentifier.length() == 0))
                LNewIdentifier = FAuthSource.getIdentifier(AUser, FCurrentSession.getNameIDPolicyFormat());
            FCurrentSession.setNameIDPolicyIdentifier(LNewIdentifier);
        }
        // The success handler gets the identifier and the format and may replace either before
        // they are stored back.
        if (FOnAuthnContextAttemptSucceeded.method.method != null)
        {
            TSBString.assign(FCurrentSession.getNameIDPolicyFormat()).fpcDeepCopy(LOldNameIDPolicyFormat);
            TSBString.assign(FCurrentSession.getNameIDPolicyIdentifier()).fpcDeepCopy(LNewNameIDPolicyIdentifier);
            FOnAuthnContextAttemptSucceeded.invoke(this, AMethod, AUser, LNewNameIDPolicyIdentifier, LOldNameIDPolicyFormat);
            FCurrentSession.setNameIDPolicyFormat(TSBString.assign(LOldNameIDPolicyFormat));
            FCurrentSession.setNameIDPolicyIdentifier(TSBString.assign(LNewNameIDPolicyIdentifier));
        }
    }
    /**
    * Searches for a Service Provider by Source ID (used with artifact binding).
    * @param ASourceID The Source ID.
    * @return The matching Service Provider, or <b>null</b> if none is found.
    **/
    public final TElSAMLServiceProviderInfo findSPBySourceID(byte[] ASourceID){
        // Returns the first service provider whose source ID bytes equal the given ones, or null.
        int LIndex;
        {
            TElDumper _dumper = (TElDumper)(SBDumper.Dumper);
            if (_dumper != null && _dumper.getLevel().fpcOrdinal() != 0)
            {
                _dumper = (TElDumper)(SBDumper.Dumper);
                _dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "SAMLIDP", "SBSAMLIdentityProvider", "TElSAMLIdentityProvider", "FindSPBySourceID", "ID:");
                _dumper = (TElDumper)(SBDumper.Dumper);
                _dumper.writeBinary(TSBDumperDetailLevel.ddlTrace, this.getInternalObjectID(), "SAMLIDP", "SBSAMLIdentityProvider", "TElSAMLIdentityProvider", "FindSPBySourceID", ASourceID, 0, (ASourceID != null) ? ASourceID.length : 0);
            }
        }
        // Comparison is by content, so equal bytes in different arrays match.
        for (LIndex = 0; LIndex <= FSPList.getCount() - 1; LIndex++)
            if (SBBufferUtils.compareContent(((TElSAMLServiceProviderInfo)FSPList.getItem(LIndex)).getSourceID(), ASourceID))
                return (TElSAMLServiceProviderInfo)FSPList.getItem(LIndex);
        return null;
    }
    
    /**
     * Generates assertions.
     * @param response Response.
     */
    public final void generateAssertions(TElSAMLResponseElement response) {
        // Builds one assertion (encrypted when configured) for the current session and adds it to
        // the response.
        TElSAMLAssertionElement assertion;
        String identifier;
        Date fromDate;
        Date toDate;
        TElSAMLAudienceRestrictionElement audienceRestriction;
        TElSAMLAttributeElement attribute;
        TElSAMLAuthnStatementElement authnStatement;
        TElSAMLAttributeStatementElement attributeStatement;
        TElSAMLAttributeElement emailAttributeElement;
        int subjectConfirmationIndex;
        TElSAMLSubjectConfirmationElement subjectConfirmation;
        TElXMLKeyInfoX509Data x509Data;
        TElXMLKeyInfo keyInfo;
        TElSAMLEncryptionHandler encHandler;
        TElSAMLEncryptedAssertionElement encryptedAssertion;
        TElSAMLSignatureHandler sigHandler;
        String sx;
        int i;
        TSBString emptyString;
        TElDumper dumper;

        // this should be used in the OnChooseNameIDPolicyFormat event only
        emptyString = new TSBString();

        // Local dumper reference for the guard; the write below goes through SBDumper.Dumper.
        dumper = SBDumper.Dumper;
        if ((dumper != null) && (dumper.getLevel().fpcOrdinal() != 0))
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, 
                    getInternalObjectID(), "SAMLIDP", 
                    "SBSAMLIdentityProvider", "TElSAMLIdentityProvider", 
                    "GenerateAssertions", "Generating Assertions");

        // Validity window: NotBefore = now + FNotBeforeTimeout and NotOnOrAfter = NotBefore +
        // FAssertionsTTL.
        fromDate = SBDateUtils.dateTimeAddMillis(SBXMLSAMLCore.currentDateTime(), FNotBeforeTimeout);
        toDate = SBDateUtils.dateTimeAddMillis(fromDate, FAssertionsTTL);
        
        // Encryption needs both the flag and the last service provider's encryption certificate;
        // getLastSP must not be null when the flag is on.
        if (FEncryptAssertions && (FCurrentSession.getLastSP().getEncryptionCertificate() != null)) {
            encHandler = new TElSAMLEncryptionHandler();
            encHandler.setCertificate(FCurrentSession.getLastSP().getEncryptionCertificate());
            encryptedAssertion = new TElSAMLEncryptedAssertionElement();
            encryptedAssertion.setHandler(encHandler);
            assertion = encryptedAssertion;            
        }
        else assertion = new TElSAMLAssertionElement();
        // Version, a fresh ID, the issue time and the issuer match what createResponse writes on
        // the response.
        assertion.setVersion("2.0");
        assertion.setID(SBXMLSAMLCore.generateID());
        assertion.setIssueInstant(SBXMLSAMLCore.currentDateTime());
        assertion.setIssuer(new TElSAMLIssuerElement());
        assertion.getIssuer().setValue(getServerURL());
        assertion.getIssuer().setFormat(SBStrUtils.EmptyString);
        assertion.setSubject(new TElSAMLSubjectElement());
        // A NameID is always created; for a non-AuthnRequest, non-query request it stays empty.
        assertion.getSubject().setID(new TElSAMLNameIDElement());

        // SP AuthnRequest or IdP-initiated SSO: the NameID format and identifier come from the
        // session and the auth source.
        if ((FCurrentSession.getRequest() != null && FCurrentSession.getRequest() instanceof TElSAMLAuthnRequestElement) ||
                FCurrentSession.getIdPSSO()) {
                
            sx = FCurrentSession.getNameIDPolicyFormat();
            // Without a format the assertion uses transient and a new 20-character identifier,
            // which is stored for the user.
            if ((sx == null) || (sx.length() == 0)) {
                FCurrentSession.setNameIDPolicyFormat("urn:oasis:names:tc:SAML:2.0:nameid-format:transient");
                identifier = SBXMLSAMLCore.randomString(20);
                FAuthSource.setIdentifier(FCurrentSession.getLogin(), 
                        "urn:oasis:names:tc:SAML:2.0:nameid-format:transient", 
                        identifier, true);                    
            }
            else identifier = FAuthSource.getIdentifier(FCurrentSession.getLogin(), 
                    FCurrentSession.getNameIDPolicyFormat());
            // The handler may change the format; the identifier is not looked up again for the new
            // one.
            if (getOnChooseNameIDPolicyFormat().method.method != null) {
                TSBString.assign(FCurrentSession.getNameIDPolicyFormat()).fpcDeepCopy(emptyString);
                FOnChooseNameIDPolicyFormat.invoke(this, FCurrentSession, emptyString);
                FCurrentSession.setNameIDPolicyFormat(TSBString.assign(emptyString));
            }
            ((TElSAMLNameIDElement) (assertion.getSubject().getID())).setFormat(FCurrentSession.getNameIDPolicyFormat());
            ((TElSAMLNameIDElement) (assertion.getSubject().getID())).setValue(identifier);
        }
        else {
            // For an attribute query the subject's NameID is copied from the query.
            if (FCurrentSession.getRequest() instanceof TElSAMLAttributeQueryElement)
                ((TElSAMLNameIDElement) (assertion.getSubject().getID())).
                        assign(((TElSAMLAttributeQueryElement) FCurrentSession.getRequest()).getSubject().getID());
        }
        
        // The session keeps a copy of the issued NameID, which createLogoutRequest and findSession
        // use later.
        FCurrentSession.setNameID(new TElSAMLNameIDElement());
        FCurrentSession.getNameID().assign(assertion.getSubject().getID());
        // One subject confirmation is added and filled according to FSubjectConfirmationMethod.
        subjectConfirmationIndex = assertion.getSubject().addSubjectConfirmation();
        subjectConfirmation = assertion.getSubject().getSubjectConfirmation(subjectConfirmationIndex);
        subjectConfirmation.set_Method(FSubjectConfirmationMethod);
        // Bearer: the data names the response location as Recipient, bounds the window and, for
        // SP-initiated flows, echoes the request ID.
        if (SBStrUtils.stringEquals(FSubjectConfirmationMethod, "urn:oasis:names:tc:SAML:2.0:cm:bearer")) {
            subjectConfirmation.setSubjectConfirmationData(new TElSAMLSubjectConfirmationDataElement());
            subjectConfirmation.getSubjectConfirmationData().setRecipient(FCurrentSession.getResponseLocation());
            subjectConfirmation.getSubjectConfirmationData().setNotBefore(fromDate);
            subjectConfirmation.getSubjectConfirmationData().setNotOnOrAfter(toDate);
            if (!FCurrentSession.getIdPSSO()) 
                subjectConfirmation.getSubjectConfirmationData().setInResponseTo(
                        FCurrentSession.getRequest().getID()); 
        } else if (SBStrUtils.stringEquals(FSubjectConfirmationMethod, "urn:oasis:names:tc:SAML:2.0:cm:holder-of-key")) {
            // Holder-of-key: the data carries a KeyInfo with FConfirmationCertificate and no key
            // value.
            subjectConfirmation.setSubjectConfirmationData(new TElSAMLSubjectConfirmationDataElement());
            x509Data = new TElXMLKeyInfoX509Data(false);
            x509Data.setCertificate(FConfirmationCertificate);
            x509Data.setIncludeKeyValue(false);
            x509Data.setIncludeDataParams((short) 8);
            keyInfo = new TElXMLKeyInfo();
            keyInfo.setKeyData(x509Data);
            subjectConfirmation.getSubjectConfirmationData().addArbitraryElement(keyInfo);                 
        } else if (SBStrUtils.stringEquals(FSubjectConfirmationMethod, "urn:oasis:names:tc:SAML:2.0:cm:sender-vouches")) {
            // no subject confirmation data for sender-vouches
        }    
          
        // The conditions repeat the same validity window as the confirmation data.
        assertion.setConditions(new TElSAMLConditionsElement());
        assertion.getConditions().setNotBefore(fromDate);
        assertion.getConditions().setNotOnOrAfter(toDate);

        // Audience is restricted to the last service provider's entity ID when one is known.
        if ((FCurrentSession.getRequest() != null && FCurrentSession.getRequest() instanceof TElSAMLAuthnRequestElement) ||
            FCurrentSession.getIdPSSO()) {
            sx = FCurrentSession.getLastSP().getEntityID();

            if ((sx != null) && (sx.length() > 0)) {
                audienceRestriction = new TElSAMLAudienceRestrictionElement();
                audienceRestriction.getAudience(audienceRestriction.addAudience())
                        .setValue(FCurrentSession.getLastSP().getEntityID());
                assertion.getConditions().addCondition(audienceRestriction);
            }
        }

        // One-time use is added as a further condition only when configured.
        if (FAssertionsOneTimeUse)
            assertion.getConditions().addCondition(new TElSAMLOneTimeUseElement());

        // Authentication statement: AuthnInstant is FAuthenticationTime, and SessionNotOnOrAfter
        // is now plus FSAMLSessionTTL (2 hours by default).
        authnStatement = new TElSAMLAuthnStatementElement();
        authnStatement.setAuthnInstant(FAuthenticationTime);
        authnStatement.setSessionNotOnOrAfter(SBDateUtils.dateTimeAddMillis(
                SBXMLSAMLCore.currentDateTime(), FSAMLSessionTTL));
        // The session index ties this login to later logout requests.
        authnStatement.setSessionIndex(FCurrentSession.getSessionIndex());
        authnStatement.setAuthnContext(new TElSAMLAuthnContextElement());
        authnStatement.getAuthnContext().setAuthnContextClassRef(FCurrentSession.getAuthnContextClassRef());
        authnStatement.getAuthnContext().setChoice(TSBSAMLAuthnContextChoice.sacV1);
        assertion.addStatement(authnStatement);

        // MS-compatible mode adds an IDPEmail attribute taken from the auth source under the email
        // NameID format.
        if (isMSCompatible()) {
            emailAttributeElement = new TElSAMLAttributeElement();
            try {
                // The probe element only names the attribute; it is freed right after the call,
                // and what getAttribute returns is what gets used.
                emailAttributeElement.setName("IDPEmail");
                attribute = FAuthSource.getAttribute(FCurrentSession.getLogin(),
                        "urn:oasis:names:tc:SAML:2.0:nameid-format:email", emailAttributeElement);
            } finally {
                Object[] holder = {emailAttributeElement};
                SBUtils.freeAndNil(holder);
                emailAttributeElement = (TElSAMLAttributeElement) holder[0];
            }

            // Without an attribute, the user's email identifier, when non-empty, becomes a
            // one-value IDPEmail attribute.
            if (attribute == null) {
                identifier = FAuthSource.getIdentifier(FCurrentSession.getLogin(),
                      "urn:oasis:names:tc:SAML:2.0:nameid-format:email");
                if (identifier != null && identifier.length() > 0) {
                    attribute = new TElSAMLAttributeElement();
                    attribute.setName("IDPEmail");
                    attribute.getValue(attribute.addValue()).setValue(identifier);
                }
            }
          
            if (attribute != null) {
                attributeStatement = new TElSAMLAttributeStatementElement();
                attributeStatement.addAttribute(attribute);
                assertion.addStatement(attributeStatement);
            }
        }

        // Attribute queries get every attribute that processAttributeQueryRequest collected in
        // FAttrList.
        if (FCurrentSession.getRequest() instanceof TElSAMLAttributeQueryElement) {
            attributeStatement = new TElSAMLAttributeStatementElement();
            assertion.addStatement(attributeStatement);      

            for (i = 0; i < FAttrList.getCount(); i++)
                attributeStatement.addAttribute(
                        (TElSAMLAttributeType) (FAttrList.getItem(i)));
        }
        
        // Assertions are signed when requested, or always in MS-compatible mode, as long as a
        // signing certificate exists.
        if ((FSignAssertions || isMSCompatible()) && (FSigningCertificate != null)) {
            sigHandler = new TElSAMLSignatureHandler();
            assertion.setSigned(true);
            assertion.setHandler(sigHandler);
            ((TElSAMLSignatureHandler) (assertion.getHandler())).setCertificate(FSigningCertificate);
            doSignatureHandlerPrepared(((TElSAMLSignatureHandler) (assertion.getHandler())), false);
        }
                        
        // The handler sees the complete assertion before it joins the response.
        if (FOnAssertionPrepared.method.method != null) 
          FOnAssertionPrepared.invoke(this, assertion);
        response.addAssertion(assertion);        
        
        if (FOnSessionChanged.method.method != null) 
          FOnSessionChanged.invoke(this, FCurrentSession);
    }
    
    /**
     * Checks "Active" property of the Identity Provider.
     * @return Returns true if the provider is active (listens connections)
     * and false if the provider is not active.
     */
    @Override
    public boolean getActive() {
        // Active means the embedded server is active.
        return FHTTPSServer.getActive();
    }

    /**
     * Determines if the IdP allows IdP-initiated SSO sessions.
     * @return Determines if the IdP allows IdP-initiated SSO sessions.
     */
    public boolean getAllowIDPSSO() {
    	return FAllowIDPSSO;
    }
    
    /**
     * Determines whether writing is allowed.
     * @return Can modify data or not.
     */
    public boolean getAllowWriting() {
        return FAllowWriting;
    }

    /**
     * Determines whether generated assertions are one-time-use.
     * @return Determines whether generated assertions are one-time-use.
     */
    public boolean getAssertionsOneTimeUse() {
        return FAssertionsOneTimeUse;
    }

    /**
     * Specifies the time-to-live of the assertions (in milliseconds).
     * @return Time-to-live of the assertions in milliseconds.
     */
    public int getAssertionsTTL() {
        return FAssertionsTTL;
    }

    /**
     * Returns URL of the Attribute Query Service.
     * @return URL of the AttributeQueryService.
     */
    public String getAttributeQueryService() {
        return FAQS;
    }

    /**
     * Specifies an (X)HTML template for authentication form.
     * @return Authentication form template. 
     */
    public String getAuthFormTemplate() {
        return FAuthFormTemplate;
    }

    /**
     * Provides access to the authentication data source
     * component.
     * @return authentication data source.
     */
    public TElSAMLIDPCustomAuthSource getAuthSource() {
        return FAuthSource;
    }

    /**
     * Determines whether the current client IP is blocked.
     * @return Is blocked or not.
     */
    public boolean getBlockedClientIP() {
        return FBlockedClientIP;
    }

    /**
     * This property specifies the certificate storage object of the IdP.
     * @return Certificate storage object.
     */
    public TElCustomCertStorage getCertStorage() {
        return FCertStorage;
    }

    /**
     * Compatibility options.
     * @return Compatibility Options.
     */
    public int getCompatibilityOptions() {
        return FCompatibilityOptions;
    }

    /**
     * Specifies the certificate to include into the SubjectConfirmation
     * element.
     * @return Confirmation Certificate.
     */
    public TElX509Certificate getConfirmationCertificate() {
        return FConfirmationCertificate;
    }

    /**
     * Specifies the used HTTP(S) server.
     * @return Used HTTP(S) server.
     */
    public TElHTTPSServer getControl() {
        return FHTTPSServer;
    }

    /**
     * Specifies current request parameters of a request being processed.
     * @return Request parameters.
     */
    public TElHTTPServerRequestParams getCurrentRequest() {
        return FCurrentRequest;
    }

    /**
     * Specifies current response parameters of a response being
     * formed.
     * @return Response parameters.
     */
    public TElHTTPServerResponseParams getCurrentResponse() {
        return FCurrentResponse;
    }

    /**
     * Specifies the Service Provider involved.
     * @return The Service Provider involved.
     */
    public TElSAMLServiceProviderInfo getCurrentSP() {
        return FCurrentSP;
    }

    /**
     * Specifies currently used IdP session. Signalled via the
     * OnSessionChanged event.
     * @return Current IdP session.
     */
    public TElSAMLIDPSession getCurrentSession() {
        return FCurrentSession;
    }

    /**
     * Specifies default NameID policy format.
     * @return Default Name ID format.
     */
    public String getDefaultNameIDPolicyFormat() {
        return FDefaultNameIDPolicyFormat;
    }

    /** 
     * Specifies authentication context class reference assumed by default
     * in passive authentication mode.
     * @return Default authentication context class reference.
     */
    public String getDefaultPassiveAuthnContextClassRef() {
        return FDefaultPassiveAuthnContextClassRef;
    }

    /**
     * Returns whether the IdP must encrypt SAML2 assertions in responses.
     * @return Whether the IdP must encrypt SAML2 assertions in responses.
     */
    public boolean getEncryptAssertions() {
        return FEncryptAssertions;
    }

    /**
     * Returns the IdP-initiated SSO page.
     * @return IDPSSO page.
     */
    public String getIDPSSOPage() {
        return FIDPSSOPage;
    }

    /**
     * Provides access to the IdP SSO Links.
     * @param index The zero-based index of an Identity Provider SSO link in
     * the list.
     * @return An Identity Provider SSO link, or null if the index is out of range.
     */
    public final TElSAMLIdPSSOLink getIdPSSOLink(int index) {
        // Out-of-range indexes give null instead of throwing.
        return ((index < 0) || (FIdPSSOLinks.getCount() <= index)) ? null :
            (TElSAMLIdPSSOLink) FIdPSSOLinks.getItem(index);
    }

    /**
     * Specifies the number of Identity Provider SSO links recorded.
     * @return Number of Identity Provider SSO links.
     */
    public final int getIdPSSOLinkCount() {
        return FIdPSSOLinks.getCount();
    }

    /**
     * Provides access to the IdP SSO Links.
     * @param index index.
     * @return An Identity Provider SSO link.
     */
    public final TElSAMLIdPSSOLink getIdPSSOLinks(int index) {
        // Same as getIdPSSOLink.
        return getIdPSSOLink(index);
    }

    /**
     * Returns the maximum number of unsuccessful login attempts.
     * @return Maximum number of unsuccessful login attempts.
     */
    public int getLoginAttemptsLimit() {
        return FLoginAttemptsLimit;
    }

    /**
     * Specifies Name ID formats.
     * @return Name ID formats.
     */
    public TElStringList getNameIDFormats() {
        return FNameIDFormats;
    }

    /**
     * @return Determines how much time should have passed from the response 
     * generation moment before the assertions included into it become valid.
     */
    public int getNotBeforeTimeout() {
        return FNotBeforeTimeout;
    }

    /**
     * Assertion prepared event.
     * @return Assertion prepared event.
     */
    public TSBSAMLIdPAssertionPreparedEvent getOnAssertionPrepared() {
    	TSBSAMLIdPAssertionPreparedEvent value;

        // Returns a copy of the stored event, as do all the event getters.
        value = new TSBSAMLIdPAssertionPreparedEvent();
        FOnAssertionPrepared.fpcDeepCopy(value);
        return value;
    }

    /**
     * Authentication context attempt failed event.
     * @return Authentication context attempt failed event.
     */
    public TSBSAMLAuthnContextAttemptFailedEvent getOnAuthnContextAttemptFailed() {
    	TSBSAMLAuthnContextAttemptFailedEvent value;

        value = new TSBSAMLAuthnContextAttemptFailedEvent();
        FOnAuthnContextAttemptFailed.fpcDeepCopy(value);
        return value;
    }


    /**
     * Authentication context attempt succeeded event.
     * @return Authentication context attempt succeeded event. 
     */
    public TSBSAMLAuthnContextAttemptSucceededEvent getOnAuthnContextAttemptSucceeded() {
    	TSBSAMLAuthnContextAttemptSucceededEvent value;

        value = new TSBSAMLAuthnContextAttemptSucceededEvent();
        FOnAuthnContextAttemptSucceeded.fpcDeepCopy(value);
        return value;
    }

    /**
     * Issues when an authentication request has been received by the
     * Identity Provider.
     * @return AuthN request received.
     */
    public TSBSAMLIdPAuthnRequestReceivedEvent getOnAuthnRequestReceived() {
    	TSBSAMLIdPAuthnRequestReceivedEvent value;

        value = new TSBSAMLIdPAuthnRequestReceivedEvent();
        FOnAuthnRequestReceived.fpcDeepCopy(value);
        return value;
    }

    /**
     * Before binding use event.
     * @return Before binding use event.
     */
	public TSBSAMLBeforeBindingUseEvent getOnBeforeBindingUse() {
		TSBSAMLBeforeBindingUseEvent value;

		value = new TSBSAMLBeforeBindingUseEvent();
		FOnBeforeBindingUse.fpcDeepCopy(value);
		return value;
	}

    /**
     * Before HTTPS client use event.
     * @return Before HTTPS Client use event.
     */
    public TSBSAMLBeforeHTTPSClientUseEvent getOnBeforeHTTPSClientUse() {
    	TSBSAMLBeforeHTTPSClientUseEvent value;

        value = new TSBSAMLBeforeHTTPSClientUseEvent();
        FOnBeforeHTTPSClientUse.fpcDeepCopy(value);
        return value;
    }

    /**
     * Before HTTPS server use event.
     * @return Before HTTPS Server use event.
     */
    public TSBSAMLBeforeHTTPSServerUseEvent getOnBeforeHTTPSServerUse() {
    	TSBSAMLBeforeHTTPSServerUseEvent value;

        value = new TSBSAMLBeforeHTTPSServerUseEvent();
        FOnBeforeHTTPSServerUse.fpcDeepCopy(value);
        return value;
    }

    /**
     * Binding XML prepared event.
     * @return Binding XML prepared event.
     */
    public TSBSAMLBindingXMLPreparedEvent getOnBindingXMLPrepared() {
    	TSBSAMLBindingXMLPreparedEvent value;

        value = new TSBSAMLBindingXMLPreparedEvent();
        FOnBindingXMLPrepared.fpcDeepCopy(value);
        return value;
    }

    /**
     * Binding XML received event.
     * @return Binding XML received event.
     */
    public TSBSAMLBindingXMLReceivedEvent getOnBindingXMLReceived() {
    	TSBSAMLBindingXMLReceivedEvent value;

        value = new TSBSAMLBindingXMLReceivedEvent();
        FOnBindingXMLReceived.fpcDeepCopy(value);
        return value;
    }

    /**
     * Certificate validation event.
     * @return Certificate validation event.
     */
    public TSBCertificateValidateEvent getOnCertificateValidate() {
    	TSBCertificateValidateEvent value;

        value = new TSBCertificateValidateEvent();
        FOnCertificateValidate.fpcDeepCopy(value);
        return value;
    }
    
    /**
     * Specifies handler for current session stage change event.
     * @return Change SSO session stage event.
     */
    public TSBSAMLChangeIDPSessionStageEvent getOnChangeSessionStage() {
    	TSBSAMLChangeIDPSessionStageEvent value;

        value = new TSBSAMLChangeIDPSessionStageEvent();
        FOnChangeSessionStage.fpcDeepCopy(value);
        return value;
    }

    /**
     * Choose authentication context event.
     * @return Choose authentication context event.
     */
    public TSBSAMLChooseAuthnContextEvent getOnChooseAuthnContext() {
    	TSBSAMLChooseAuthnContextEvent value;

        value = new TSBSAMLChooseAuthnContextEvent();
        FOnChooseAuthnContext.fpcDeepCopy(value);
        return value;
    }

	public TSBSAMLChooseNameIDPolicyFormatEvent getOnChooseNameIDPolicyFormat() {
		// A copy again; assign changes through the setter.
		TSBSAMLChooseNameIDPolicyFormatEvent event = new TSBSAMLChooseNameIDPolicyFormatEvent();
		FOnChooseNameIDPolicyFormat.fpcDeepCopy(event);
		return event;
	}
	public TSBCloseConnectionEvent getOnCloseConnection() {
		TSBCloseConnectionEvent event = new TSBCloseConnectionEvent();
		FOnCloseConnection.fpcDeepCopy(event);
		return event;
	}
	public TSBSAMLIdPLoginFormPreparedEvent getOnLoginFormPrepared() {
		TSBSAMLIdPLoginFormPreparedEvent event = new TSBSAMLIdPLoginFormPreparedEvent();
		FOnLoginFormPrepared.fpcDeepCopy(event);
		return event;
	}
	public TSBSAMLIdPLoginFormReceivedEvent getOnLoginFormReceived() {
		TSBSAMLIdPLoginFormReceivedEvent event = new TSBSAMLIdPLoginFormReceivedEvent();
		FOnLoginFormReceived.fpcDeepCopy(event);
		return event;
	}
	public TSBSAMLLogoutEvent getOnLogout() {
		TSBSAMLLogoutEvent event = new TSBSAMLLogoutEvent();
		FOnLogout.fpcDeepCopy(event);
		return event;
	}
	public TSBSAMLIdPLogoutCompletedEvent getOnLogoutCompleted() {
		TSBSAMLIdPLogoutCompletedEvent event = new TSBSAMLIdPLogoutCompletedEvent();
		FOnLogoutCompleted.fpcDeepCopy(event);
		return event;
	}
	public TSBSAMLIdPLogoutRequestReceivedEvent getOnLogoutRequestReceived() {
		TSBSAMLIdPLogoutRequestReceivedEvent event = new TSBSAMLIdPLogoutRequestReceivedEvent();
		FOnLogoutRequestReceived.fpcDeepCopy(event);
		return event;
	}
	public TSBSAMLIdPLogoutResponsePreparedEvent getOnLogoutResponsePrepared() {
		TSBSAMLIdPLogoutResponsePreparedEvent event = new TSBSAMLIdPLogoutResponsePreparedEvent();
		FOnLogoutResponsePrepared.fpcDeepCopy(event);
		return event;
	}
	public TSBSAMLMetadataPreparedEvent getOnMetadataPrepared() {
		TSBSAMLMetadataPreparedEvent event = new TSBSAMLMetadataPreparedEvent();
		FOnMetadataPrepared.fpcDeepCopy(event);
		return event;
	}
	public TSBOpenConnectionEvent getOnOpenConnection() {
		TSBOpenConnectionEvent event = new TSBOpenConnectionEvent();
		FOnOpenConnection.fpcDeepCopy(event);
		return event;
	}
	public TSBSAMLPageContentEvent getOnPageContent() {
		TSBSAMLPageContentEvent event = new TSBSAMLPageContentEvent();
		FOnPageContentEvent.fpcDeepCopy(event);
		return event;
	}
	public TSBReceiveEvent getOnReceive() {
		TSBReceiveEvent event = new TSBReceiveEvent();
		FOnReceive.fpcDeepCopy(event);
		return event;
	}
	public TSBSAMLRequestPreparedEvent getOnRequestPrepared() {
		TSBSAMLRequestPreparedEvent event = new TSBSAMLRequestPreparedEvent();
		FOnRequestPrepared.fpcDeepCopy(event);
		return event;
	}
	public TSBSAMLRequestReceivedEvent getOnRequestReceived() {
		TSBSAMLRequestReceivedEvent event = new TSBSAMLRequestReceivedEvent();
		FOnRequestReceived.fpcDeepCopy(event);
		return event;
	}
	public TSBSAMLResponsePreparedEvent getOnResponsePrepared() {
		TSBSAMLResponsePreparedEvent event = new TSBSAMLResponsePreparedEvent();
		FOnResponsePrepared.fpcDeepCopy(event);
		return event;
	}
	public TSBSAMLResponseReceivedEvent getOnResponseReceived() {
		TSBSAMLResponseReceivedEvent event = new TSBSAMLResponseReceivedEvent();
		FOnResponseReceived.fpcDeepCopy(event);
		return event;
	}
	public TSBSAMLResponseStatusCodeEvent getOnResponseStatusCode() {
		TSBSAMLResponseStatusCodeEvent event = new TSBSAMLResponseStatusCodeEvent();
		FOnResponseStatusCode.fpcDeepCopy(event);
		return event;
	}
	public TSBSAMLRetrieveSessionStateEvent getOnRetrieveSessionState() {
		TSBSAMLRetrieveSessionStateEvent event = new TSBSAMLRetrieveSessionStateEvent();
		FOnRetrieveSessionState.fpcDeepCopy(event);
		return event;
	}
	public TSBSAMLMessagePreparedEvent getOnSAMLMessagePrepared() {
		TSBSAMLMessagePreparedEvent event = new TSBSAMLMessagePreparedEvent();
		FOnSAMLMessagePrepared.fpcDeepCopy(event);
		return event;
	}
	public TSBSAMLMessageReceivedEvent getOnSAMLMessageReceived() {
		TSBSAMLMessageReceivedEvent event = new TSBSAMLMessageReceivedEvent();
		FOnSAMLMessageReceived.fpcDeepCopy(event);
		return event;
	}
	public TSBErrorEvent getOnSSLError() {
		TSBErrorEvent event = new TSBErrorEvent();
		FOnSSLError.fpcDeepCopy(event);
		return event;
	}
	public TSBSAMLSaveSessionStateEvent getOnSaveSessionState() {
		TSBSAMLSaveSessionStateEvent event = new TSBSAMLSaveSessionStateEvent();
		FOnSaveSessionState.fpcDeepCopy(event);
		return event;
	}
	public TSBSendEvent getOnSend() {
		TSBSendEvent event = new TSBSendEvent();
		FOnSend.fpcDeepCopy(event);
		return event;
	}
	public TSBSAMLIdPServiceProviderInfoUpdateEvent getOnServiceProviderInfoUpdate() {
		TSBSAMLIdPServiceProviderInfoUpdateEvent event = new TSBSAMLIdPServiceProviderInfoUpdateEvent();
		FOnServiceProviderInfoUpdate.fpcDeepCopy(event);
		return event;
	}
	public TSBSAMLSessionEvent getOnSessionChanged() {
		TSBSAMLSessionEvent event = new TSBSAMLSessionEvent();
		FOnSessionChanged.fpcDeepCopy(event);
		return event;
	}
	public TSBSAMLSessionEvent getOnSessionCreate() {
		TSBSAMLSessionEvent event = new TSBSAMLSessionEvent();
		FOnSessionCreate.fpcDeepCopy(event);
		return event;
	}
	public TSBSAMLSessionEvent getOnSessionDestroy() {
		TSBSAMLSessionEvent event = new TSBSAMLSessionEvent();
		FOnSessionDestroy.fpcDeepCopy(event);
		return event;
	}
	public TSBSAMLSessionInfoNeededEvent getOnSessionInfoNeeded() {
		TSBSAMLSessionInfoNeededEvent event = new TSBSAMLSessionInfoNeededEvent();
		FOnSessionInfoNeeded.fpcDeepCopy(event);
		return event;
	}
	public TSBSAMLVerifyCredentialsEvent getOnVerifyCredentials() {
		TSBSAMLVerifyCredentialsEvent event = new TSBSAMLVerifyCredentialsEvent();
		FOnVerifyCredentials.fpcDeepCopy(event);
		return event;
	}
	
	public boolean getOwnLists() {
		return FOwnLists;
	}
	public short getPreferredSingleLogoutResponseBinding() {
		return FPreferredSingleLogoutResponseBinding;
	}
	public short getPreferredSingleSignOnResponseBinding() {
		return FPreferredSingleSignOnResponseBinding;
	}
	public final String getRequestedResourceURL() {
		String sURL;
		// The path is URL-decoded first, so an encoded name matches the decoded prefix.
		sURL = SBEncoding.urlDecode(FCurrentRequest.getURL(), false);
		// With prefix FURL stripped at 1-based position length+1: FURL "/app" and URL "/app/file"
		// give "/file"; an empty FURL keeps the whole path.
		if (SBStrUtils.stringStartsWith(sURL, FURL))
			sURL = SBStrUtils.stringSubstring(sURL, (FURL == null ? 0 : FURL.length()) + 1);
		{
			TElDumper dumper1 = SBDumper.Dumper;
			if (dumper1 != null && dumper1.getLevel().fpcOrdinal() != 0)
				dumper1.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SAMLIdP", "SBSAMLIdentityProvider", "TElSAMLIdentityProvider", "GetRequestedResourceURL", "Result: " + sURL);
		}
		return sURL;
	}
	
	public final String getServerURL() {
		String s;
		// This is the issuer value of every message this IdP sends.
		if (!isMSCompatible()) s = SBXMLSAMLCommon.composeEndpointURL(FURL, FMetadataURL); else s = FURL;
		{
			TElDumper dumper1 = SBDumper.Dumper;
			if (dumper1 != null && dumper1.getLevel().fpcOrdinal() != 0)
				dumper1.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SAMLIDP", "SBSAMLIdentityProvider", "TElSAMLIdentityProvider", "GetServerURL", "Result: " + s);
		}
		return s;
	}
	public final TElSAMLServiceProviderInfo getServiceProvider(int i) {
		// Out-of-range indexes give null.
		if (i < 0 || FSPList.getCount() <= i) return null;
		return (TElSAMLServiceProviderInfo)FSPList.getItem(i);
	}
	public final int getServiceProviderCount() {
		return FSPList.getCount();
	}
	public final TElSAMLServiceProviderInfo getServiceProviders(int i) {
		return getServiceProvider(i);
	}
	public boolean getSignAssertions() {
		return FSignAssertions;
	}
	public boolean getSignResponse() {
		return FSignResponse;
	}
	public String getSingleSignOnService() {
		return FSSO;
	}
	public short getSingleSignOnServiceBindings() {
		return FSSOBindings;
	}
	public final byte[] getSourceID() {
		byte[] result;
		// The derived value is recomputed on each call and not stored.
		if (FSourceID == null || FSourceID.length == 0) {
			// Derived from a hash of the endpoint URL when no explicit source ID is set
			byte[] h = SBStrUtils.strToUTF8(SBXMLSAMLCommon.composeEndpointURL(FURL, FMetadataURL));
			result = TElHashFunction.hash(TElHashFunction.class, 28929, h, 0, h != null ? h.length : 0);
			byte[][] hRef = new byte[][] { h };
			SBUtils.releaseArray(hRef);
		} else {
			// An explicit source ID is returned as the stored array itself.
			result = FSourceID;
		}
		return result;
	}
	public String getSubjectConfirmationMethod() {
		return FSubjectConfirmationMethod;
	}
	public TElStringList getSupportedAuthnContextClasses() {
		return FSupportedAuthnContextClasses;
	}
	public boolean getWantAuthnRequestsSigned() {
		return FWantAuthnRequestsSigned;
	}
	
	/**
	 *
	 * @return notifies if the AuthnContextClass is of passive type
	 */
	public final boolean isAuthnContextClassRefPassive(String authnContextClassRef) {
		// Only these two classes need no user interaction; setDefaultPassiveAuthnContextClassRef
		// accepts the same pair.
		boolean result = SBStrUtils.stringEquals(authnContextClassRef, "urn:oasis:names:tc:SAML:2.0:ac:classes:InternetProtocol") 
			|| SBStrUtils.stringEquals(authnContextClassRef, "urn:oasis:names:tc:SAML:2.0:ac:classes:TLSClient");
		return result;
	}

	/**
	 * Checks if GoogleNoLogout compatibility mode is set
	 */
	public final boolean isGoogleNoLogout() {
		// With this bit, processRequest treats a logout-endpoint request on a logged-in session as
		// local logout, without loading a SAML message.
		boolean result = (FCompatibilityOptions & 0x0002) == 0x0002;
		return result;
	}

	/**
	 * Checks if the requested url is listed in the set of endpoints 
	 * @param url the url in question
	 * @return the index of the matching endpoint link, or -1 if none matches
	 */
	public final int isIdPSSOURLRequested(String url) {		
		{
			TElDumper dumper1 = SBDumper.Dumper;
			if (dumper1 != null && dumper1.getLevel().fpcOrdinal() != 0)
				dumper1.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SAMLIDP", "SBSAMLIdentityProvider", "TElSAMLIdentityProvider", "IsIdPSSOURLRequested", "URL: " + url);
		}
		// Exact string match against each link URL; the first matching index wins.
		int result = -1;
		int i, tmp1;
		tmp1 = FIdPSSOLinks.getCount() - 1;
		if (tmp1 >= 0)
			for (i = 0; i <= tmp1; i++) {  
				if (SBStrUtils.stringEquals(url, ((TElSAMLIdPSSOLink)(FIdPSSOLinks.getItem(i))).getURL())) {
					result = i;
					TElDumper dumper2 = SBDumper.Dumper;
					if (dumper2 != null && dumper2.getLevel().fpcOrdinal() != 0)
						dumper2.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SAMLIDP", "SBSAMLIdentityProvider", "TElSAMLIdentityProvider", "IsIdPSSOURLRequested", "Result: " + SBStrUtils.intToStr(result));
					return result;
				}  
			}
		return result;
	}

	public final boolean isMSCompatible() {
		// With this bit, getServerURL returns bare FURL, assertions are always signed and an
		// IDPEmail attribute is added.
		boolean result = (FCompatibilityOptions & 0x0001) == 0x0001;
		return result;
	}

	/**
	 * Decodes the message for the detected binding, identifies the service provider, checks the
	 * request and picks the reply endpoint. Outputs go through the one-element arrays request and
	 * responseCode.
	 */
	public final TSBSAMLRequestProcessingResult loadRequest(String[] destinations, byte requestBytes[], TElSAMLRequestAbstractType[] request, int[] responseCode) throws ClassNotFoundException
	{
		// state shared with the endpoint lookup helper
		SAMLIdentityProviderVars nestedVars = new SAMLIdentityProviderVars();
		// Filled with true before OnRequestReceived, which may set it false to reject the request.
		TSBBoolean status = new TSBBoolean();
		TSBString sessionIndex = new TSBString();
		TSBSAMLRequestProcessingResult result;
		String statusCode, statusSubCode;
		TSBPublicKeyVerificationResult signVerResult;
		boolean bindingSigned;

		result = TSBSAMLRequestProcessingResult.srprUnknown;
		signVerResult = TSBPublicKeyVerificationResult.pkvrSuccess;

		TElDumper dumper = SBDumper.Dumper;
		if (dumper != null && dumper.getLevel().fpcOrdinal() != 0) {
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SAMLIDP", "SBSAMLIdentityProvider", "TElSAMLIdentityProvider", "LoadRequest", "Destinations:");
			for (int i = 0, stop = (destinations != null ? destinations.length : 0) - 1; i <= stop; i++) {
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SAMLIDP", "SBSAMLIdentityProvider", "TElSAMLIdentityProvider", "LoadRequest", destinations[i]);
			}
			String[] text = new String[1];
			ArrayHelper.initStrings(text, 0);
			text[0] = "";
			ArrayHelper.concat("FCurrentRequest URL: ", FCurrentRequest.getURL(), text);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SAMLIDP", "SBSAMLIdentityProvider", "TElSAMLIdentityProvider", "LoadRequest", text[0]);
		}

		// Outputs are reset so a caller never sees a previous request's values.
		request[0] = null;
		result = TSBSAMLRequestProcessingResult.srprUnknown;
		responseCode[0] = 0;
		// The SP is determined anew for every request.
		FCurrentSP = null;
		// Cleared so an early failure leaves no stale body for the events.
		FCurrentRequestBody = "";
		// Empty bytes give an empty string, which makes detection use the current URL and FData.
		short bindingType = detectRequestBindingType(SBStrUtils.utf8ToStr(requestBytes));
		// Stays failure unless the Redirect branch reads a real validation result.
		signVerResult = TSBPublicKeyVerificationResult.pkvrFailure;
		dumper = SBDumper.Dumper;
		if (dumper != null && dumper.getLevel().fpcOrdinal() != 0) {
			String[] text = new String[1];
			ArrayHelper.initStrings(text, 0);
			text[0] = "";
			ArrayHelper.concat("BindingType: ", SBStrUtils.intToStr(bindingType), text);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SAMLIDP", "SBSAMLIdentityProvider", "TElSAMLIdentityProvider", "LoadRequest", text[0]);
		}
		String s;
		switch (bindingType)
		{
			// Redirect: the message comes from the given text or the request URL, and a signed URL
			// is checked by the binding.
			case 8:
				{
					TElSAMLRedirectBinding binding = new TElSAMLRedirectBinding();
					try
					{
						// Signature problems are collected as a result instead of thrown, so the
						// policy checks below decide.
						binding.setFireSignatureExceptions(false);
						binding.setOnXMLReceived(FOnBindingXMLReceived);
						// The signature callbacks are bound by method name and parameter classes,
						// like the server handlers.
						binding.setOnRedirectBinderSignatureFound(new TSBSAMLRedirectBinderSignatureFound(this, "handleRedirectBinderSignatureFound", new Class[] { DestructibleObject.class, String.class, String.class, String.class, Class.forName("[B"), boolean.class }));
						binding.setOnRedirectBinderBeforeSignatureValidate(new TSBSAMLRedirectBinderBeforeSignatureValidate(this, "handleRedirectBinderBeforeSigValidate", new Class[] { DestructibleObject.class, String.class, String.class, String.class, TElPublicKeyCrypto.class }));
						binding.setOnRedirectBinderAfterSignatureValidate(new TSBSAMLRedirectBinderAfterSignatureValidate(this, "handleRedirectBinderAfterSigValidate", new Class[] { DestructibleObject.class, String.class, String.class, String.class, TElPublicKeyCrypto.class, TSBPublicKeyVerificationResult.class }));
						if (FOnBeforeBindingUse.method.method != null) {
							FOnBeforeBindingUse.invoke(this, binding, TSBSAMLBindingMode.sbmIncomingRequest);
						}
						s = (requestBytes != null && requestBytes.length > 0) ? SBStrUtils.utf8ToStr(requestBytes) : FCurrentRequest.getURL();
						s = binding.loadRequest(s);
						// A missing session is created here, with its ID asked of
						// OnSessionInfoNeeded first.
						if (FCurrentSession == null)
						{
							TSBString.assign("").fpcDeepCopy(sessionIndex);
							if (FOnSessionInfoNeeded.method.method != null) {
								FOnSessionInfoNeeded.invoke(this, sessionIndex);
							}
							FCurrentSession = (TElSAMLIDPSession) findSession(TSBString.assign(sessionIndex), true);
						}
						// The relay state is kept for the reply.
						FCurrentSession.setRelayState(binding.getRelayState());
						bindingSigned = binding.getSigned();
						binding.getSignatureAlg();
						// Read after loading and checked below when the message itself is
						// unsigned.
						signVerResult = binding.getLastValidationResult();
					}
					finally
					{
						Object[] os = { binding };
						SBUtils.freeAndNil(os);
					}
				}
				break;

			// SOAP: the envelope is read from the given bytes or from FData, which detection left
			// at position 0.
			case 2:
				{
					TElSAMLSOAPBinding binding = new TElSAMLSOAPBinding();
					try
					{
						binding.setOnXMLReceived(FOnBindingXMLReceived);
						if (FOnBeforeBindingUse.method.method != null) {
							FOnBeforeBindingUse.invoke(this, binding, TSBSAMLBindingMode.sbmIncomingRequest);
						}
						String qString = (requestBytes != null && requestBytes.length > 0) ? SBStrUtils.utf8ToStr(requestBytes) : SBXMLSAMLCore.streamToStr(FData);
						s = binding.loadRequest(qString);
						String[] released = new String[1];
						ArrayHelper.initStrings(released, 0);
						released[0] = qString;
						SBUtils.releaseString(released);
					}
					finally
					{
						Object[] os = { binding };
						SBUtils.freeAndNil(os);
					}
					// Never binding-signed, so only an XML signature can satisfy the policy.
					bindingSigned = false;
				}
				break;

			// Artifact: the actual message is fetched from the service provider named by the
			// artifact's source ID.
			case 32:
				{
					TElSAMLRedirectBinding binding = new TElSAMLRedirectBinding();
					byte[] artifactBytes;
					boolean error = false;
					try
					{
						binding.setOnXMLReceived(FOnBindingXMLReceived);
						if (FOnBeforeBindingUse.method.method != null) {
							FOnBeforeBindingUse.invoke(this, binding, TSBSAMLBindingMode.sbmIncomingRequest);
						}
						artifactBytes = binding.loadArtifact((requestBytes != null && requestBytes.length > 0) ? SBStrUtils.utf8ToStr(requestBytes) : FCurrentRequest.getURL());
						// Assumes a current session, as processHeaders and the byte-array entry
						// points provide.
						FCurrentSession.setRelayState(binding.getRelayState());
						TElSAMLArtifact artifact = new TElSAMLArtifact();
						try
						{
							artifact.loadFromBuffer(artifactBytes);
							// The service provider whose source ID matches is both current and the
							// session's last SP.
							FCurrentSP = findSPBySourceID(artifact.getSourceID());
							FCurrentSession.setLastSP(FCurrentSP);
							// An unknown source ID ends with a 500 transport error after the
							// finally blocks free the helpers.
							error = FCurrentSP == null;
							if (error)
							{
								String[] message = new String[1];
								ArrayHelper.initStrings(message, 0);
								message[0] = "";
								String[] parts = new String[3];
								ArrayHelper.initStrings(parts, 0);
								parts[0] = "Service provider record not found (source ID: ";
								parts[1] = SBBufferUtils.binaryToString(artifact.getSourceID());
								parts[2] = ")";
								ArrayHelper.concatAll(message, parts);
								reportError(749575, message[0], true, false);
								responseCode[0] = 500;
								result = TSBSAMLRequestProcessingResult.srprTransportError;
							}
						}
						finally
						{
							Object[] os = { artifact };
							SBUtils.freeAndNil(os);
						}
					}
					finally
					{
						Object[] os = { binding };
						SBUtils.freeAndNil(os);
					}
					if (error)
						return result;
					String sabbuff = SBUtils.stringOfBytes(artifactBytes);
					// Calls the service provider's artifact resolution endpoint over SOAP; an
					// empty result means nothing was resolved.
					s = resolveArtifact(sabbuff);
					if (s == null || s.length() == 0)
					{
						String[] message = new String[1];
						ArrayHelper.initStrings(message, 0);
						message[0] = "";
						String[] parts = new String[3];
						ArrayHelper.initStrings(parts, 0);
						parts[0] = "Artifact not found (artifact: ";
						parts[1] = sabbuff;
						parts[2] = ")";
						ArrayHelper.concatAll(message, parts);
						reportError(749576, message[0], true, false);
						responseCode[0] = 500;
						return TSBSAMLRequestProcessingResult.srprTransportError;
					}
					String[] releasedString = new String[1];
					ArrayHelper.initStrings(releasedString, 0);
					releasedString[0] = sabbuff;
					SBUtils.releaseString(releasedString);
					byte[][] releasedBytes = new byte[1][];
					ArrayHelper.initByteArrays(releasedBytes, 0);
					releasedBytes[0] = artifactBytes;
					SBUtils.releaseArray(releasedBytes);
					// The resolved message arrived over the back channel, so it counts as not
					// binding-signed.
					bindingSigned = false;
				}
				break;

			// POST: the form body comes from the given bytes or FData.
			case 16:
				{
					TElSAMLPOSTBinding binding = new TElSAMLPOSTBinding();
					try
					{
						binding.setOnXMLReceived(FOnBindingXMLReceived);
						// Server mode selects reading as a server that received the form.
						binding.setMode(TSBSAMLPOSTBindingMode.spmServer);
						if (FOnBeforeBindingUse.method.method != null) {
							FOnBeforeBindingUse.invoke(this, binding, TSBSAMLBindingMode.sbmIncomingRequest);
						}
						String qString = (requestBytes != null && requestBytes.length > 0) ? SBStrUtils.utf8ToStr(requestBytes) : SBXMLSAMLCore.streamToStr(FData);
						s = binding.loadRequest(qString);
						String[] released = new String[1];
						ArrayHelper.initStrings(released, 0);
						released[0] = qString;
						SBUtils.releaseString(released);
						FCurrentSession.setRelayState(binding.getRelayState());
					}
					finally
					{
						Object[] os = { binding };
						SBUtils.freeAndNil(os);
					}
					bindingSigned = false;
				}
				break;

			default:
				{
					String[] message = new String[1];
					ArrayHelper.initStrings(message, 0);
					message[0] = "";
					ArrayHelper.concat("Unsupported binding type: ", SBStrUtils.intToStr(bindingType), message);
					reportError(749577, message[0], true, false);
					// Unknown bindings are transport errors with HTTP 400.
					responseCode[0] = 400;
					return TSBSAMLRequestProcessingResult.srprTransportError;
				}
		}
		dumper = SBDumper.Dumper;
		if (dumper != null && dumper.getLevel().fpcOrdinal() != 0) {
			String[] text = new String[1];
			ArrayHelper.initStrings(text, 0);
			text[0] = "";
			ArrayHelper.concat("Res: ", s, text);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SAMLIDP", "SBSAMLIdentityProvider", "TElSAMLIdentityProvider", "LoadRequest", text[0]);
		}
		// Keeps the decoded XML for OnSAMLMessageReceived.
		FCurrentRequestBody = s;
		TElXMLDOMDocument xml = new TElXMLDOMDocument();
		try
		{
			TElMemoryStream ms = new TElMemoryStream();
			try
			{
				byte[] encBytes = SBStrUtils.strToUTF8(s);
				ms.write(encBytes, 0, encBytes != null ? encBytes.length : 0);
				ms.setPosition(0L);
				byte[][] released = new byte[1][];
				ArrayHelper.initByteArrays(released, 0);
				released[0] = encBytes;
				SBUtils.releaseArray(released);
				// The XML is parsed once here; the typed request is loaded from this document.
				xml.loadFromStream(ms);
			}
			finally
			{
				Object[] os = { ms };
				SBUtils.freeAndNil(os);
			}
			// getInstance chooses the element class from the document; null means an unknown
			// message and 400.
			request[0] = TElSAMLRequestAbstractType.getInstance(xml);
			if (request[0] == null)
			{
				reportError(749574, "Unexpected request received: <NULL>", true, false);
				responseCode[0] = 400;
				return TSBSAMLRequestProcessingResult.srprTransportError;
			}
			// Stays false unless every check passes; the finally block then detaches and frees the
			// request.
			boolean accepted = false;
			try
			{
				// The session holds the request while it is checked, so handlers and
				// createResponse can see it.
				FCurrentSession.setRequest(request[0]);
				String si;
				// AuthnRequest, or no previous SP: a new 32-character session index. Another
				// non-logout request reuses the session's index. A logout starts empty and takes
				// the request's first SessionIndex below.
				if ((request[0] instanceof TElSAMLAuthnRequestElement) || FCurrentSession.getLastSP() == null)
				{
					si = SBXMLSAMLCore.generateID(32);
				}
				else
				if (!(request[0] instanceof TElSAMLLogoutRequestElement))
				{
					si = FCurrentSession.getSessionIndex();
				}
				else
				{
					si = "";
				}
				dumper = SBDumper.Dumper;
				if (dumper != null && dumper.getLevel().fpcOrdinal() != 0) {
					String[] text = new String[1];
					ArrayHelper.initStrings(text, 0);
					text[0] = "";
					ArrayHelper.concat("SessionIndex: ", si, text);
					SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SAMLIDP", "SBSAMLIdentityProvider", "TElSAMLIdentityProvider", "LoadRequest", text[0]);
				}
				// No SP from an artifact: try the issuer, then the ACS URL, then the signing
				// certificate.
				if (FCurrentSP == null)
				{
					// identify the SP by issuer, ACS URL or signing certificate
					TElSAMLRequestAbstractType o = TElSAMLRequestAbstractType.getInstance(xml);
					// A separate parse, without signature handling, gives access to the issuer
					// before the SP is known.
					try
					{
						o.loadFromXML(xml.getDocumentElement());
						if (o instanceof TElSAMLLogoutRequestElement && ((TElSAMLLogoutRequestElement) o).getSessionIndexes().getCount() > 0)
						{
							si = ((TElSAMLLogoutRequestElement) o).getSessionIndexes().getString(0);
						}
						if (o.getIssuer() != null)
						{
							for (int i = 0, stop = FSPList.getCount() - 1; i <= stop; i++)
							{
								// The issuer matches an SP by exact entity ID, or by the same
								// protocol, host and port as its entity ID or SPNameQualifier.
								if (SBStrUtils.stringEquals(o.getIssuer().getValue(), ((TElSAMLServiceProviderInfo) FSPList.getItem(i)).getEntityID()) || compareURLs(o.getIssuer().getValue(), ((TElSAMLServiceProviderInfo) FSPList.getItem(i)).getEntityID()) || compareURLs(o.getIssuer().getValue(), ((TElSAMLServiceProviderInfo) FSPList.getItem(i)).getSPNameQualifier()))
								{
									FCurrentSP = (TElSAMLServiceProviderInfo) FSPList.getItem(i);
									if (FOnServiceProviderInfoUpdate.method.method != null) {
										FOnServiceProviderInfoUpdate.invoke(this, FCurrentSP);
									}
									// Each identification records the SP on the session and adds
									// it under this session index, which the logout code later
									// walks.
									FCurrentSession.setLastSP(FCurrentSP);
									FCurrentSession.setSessionIndex(si);
									FCurrentSession.addServiceProvider(si, FCurrentSP);
									break;
								}
							}
						}
						// An AuthnRequest from an unknown issuer can still be identified by an
						// exact ACS URL match.
						if (FCurrentSP == null && o instanceof TElSAMLAuthnRequestElement)
						{
							String acsURL = ((TElSAMLAuthnRequestElement) o).getAssertionConsumerServiceURL();
							if (acsURL != null && acsURL.length() > 0)
							{
								for (int i = 0, stop = FSPList.getCount() - 1; i <= stop; i++)
								{
									for (int j = 0, stop2 = ((TElSAMLServiceProviderInfo) FSPList.getItem(i)).getAssertionConsumerServiceCount() - 1; j <= stop2; j++)
									{
										if (SBStrUtils.stringEquals(((TElSAMLAuthnRequestElement) o).getAssertionConsumerServiceURL(), ((TElSAMLServiceProviderInfo) FSPList.getItem(i)).getAssertionConsumerServices(j).getLocation()))
										{
											FCurrentSP = (TElSAMLServiceProviderInfo) FSPList.getItem(i);
											if (FOnServiceProviderInfoUpdate.method.method != null) {
												FOnServiceProviderInfoUpdate.invoke(this, FCurrentSP);
											}
											FCurrentSession.setLastSP(FCurrentSP);
											FCurrentSession.setSessionIndex(si);
											FCurrentSession.addServiceProvider(si, FCurrentSP);
											break;
										}
									}
								}
							}
						}
						// Signed requests can be matched by the certificate in their KeyInfo
						// against the SPs' signing certificates.
						if (FCurrentSP == null && o.getSigned() && o.getSignature().getKeyInfo().getCount() > 0)
						{
							for (int i = 0, stop = o.getSignature().getKeyInfo().getCount() - 1; i <= stop; i++)
							{
								TElX509Certificate cert = ((TElXMLKeyInfoX509Data) o.getSignature().getKeyInfo().getItem(i)).getCertificate();
								if (cert != null)
								{
									for (int j = 0, stop2 = FSPList.getCount() - 1; j <= stop2; j++)
									{
										if (cert.equals(((TElSAMLServiceProviderInfo) FSPList.getItem(j)).getSigningCertificate()))
										{
											FCurrentSP = (TElSAMLServiceProviderInfo) FSPList.getItem(j);
											if (FOnServiceProviderInfoUpdate.method.method != null) {
												FOnServiceProviderInfoUpdate.invoke(this, FCurrentSP);
											}
											FCurrentSession.setLastSP(FCurrentSP);
											FCurrentSession.setSessionIndex(si);
											FCurrentSession.addServiceProvider(si, FCurrentSP);
											break;
										}
									}
								}
							}
						}
						// Still unknown: 500 transport error, and no SAML reply is sent.
						if (FCurrentSP == null)
						{
							reportError(749578, "Request originates from an unknown SP", true, false);
							responseCode[0] = 500;
							result = TSBSAMLRequestProcessingResult.srprTransportError;
							return result;
						}
					}
					finally
					{
						Object[] os = { o };
						SBUtils.freeAndNil(os);
					}
				}
				// The request is loaded again, this time with a handler that checks its signature
				// against the SP's certificate, references included.
				request[0].setHandler(new TElSAMLSignatureHandler());
				((TElSAMLSignatureHandler) request[0].getHandler()).setCertificate(FCurrentSP.getSigningCertificate());
				((TElSAMLSignatureHandler) request[0].getHandler()).setValidateReferences(true);
				// True marks verification, letting subclasses or handlers adjust the handler.
				doSignatureHandlerPrepared((TElSAMLSignatureHandler) request[0].getHandler(), true);
				request[0].loadFromXML(xml.getDocumentElement());
				// Policy ordinal 3 skips every signature check; ordinal 1 also requires either the
				// message or the binding to be signed.
				int policy = FSignatureValidationPolicy.fpcOrdinal();
				// Defaults for a rejection; some checks below change one of the two codes.
				statusSubCode = "urn:oasis:names:tc:SAML:2.0:status:RequestDenied";
				statusCode = "urn:oasis:names:tc:SAML:2.0:status:Responder";
				// leaving this block with break answers the request with statusCode/statusSubCode
				rejected:
				{
					if (policy != 3)
					{
						if (FSignatureValidationPolicy.fpcOrdinal() == 1 && !request[0].getSigned() && !bindingSigned)
						{
							reportError(749579, "The configured policy requires requests to be signed", true, false);
							break rejected;
						}
						// An unsigned message with a signed binding must have passed the binding
						// check; an unsigned binding is not checked.
						if (!request[0].getSigned())
						{
							if (bindingSigned && signVerResult.fpcOrdinal() != 0)
							{
								reportError(749580, "The binding is signed but the signature is not valid", true, false);
								break rejected;
							}
						}
						else
						if (((TElSAMLSignatureHandler) request[0].getHandler()).getValidateSignatureDetailedResult().fpcOrdinal() != 0)
						{
							reportError(749580, "The request is signed but the signature is not valid", true, false);
							break rejected;
						}
					}
					// Only SAML 2.0 requests are accepted; others get VersionMismatch.
					if (!SBStrUtils.stringEquals(request[0].getVersion(), "2.0"))
					{
						reportError(749581, "SAML version mismatch: voiding the request", true, false);
						statusSubCode = "urn:oasis:names:tc:SAML:2.0:status:VersionMismatch";
						break rejected;
					}
					// Both times are Unix seconds and only the absolute difference counts. An
					// issue instant 30 s ahead or 30 s behind gives 30, compared as 30000 ms,
					// which is rejected when FMaxIssueInstantTimeDiff is below 30000.
					long now = SBDateUtils.dateTimeToUnixTime(SBXMLSAMLCore.currentDateTime());
					// With the default 30000, a 31-second gap gives 31000, more than 30000, so the
					// request is rejected.
					long timeDiff = SBDateUtils.dateTimeToUnixTime(request[0].getIssueInstant()) - now;
					if (timeDiff < 0L)
						timeDiff = -timeDiff;
					if (FMaxIssueInstantTimeDiff < timeDiff * 1000L)
					{
						reportError(749581, "Request issue instant is out of bounds: voiding the request", true, false);
						break rejected;
					}
					dumper = SBDumper.Dumper;
					if (dumper != null && dumper.getLevel().fpcOrdinal() != 0) {
						String[] text = new String[1];
						ArrayHelper.initStrings(text, 0);
						text[0] = "";
						ArrayHelper.concat("Result Destination: ", request[0].getDestination(), text);
						SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SAMLIDP", "SBSAMLIdentityProvider", "TElSAMLIdentityProvider", "LoadRequest", text[0]);
					}
					// An empty Destination skips the check; otherwise it must equal one of the
					// given endpoint URLs exactly.
					String destination = request[0].getDestination();
					if (destination != null && destination.length() > 0)
					{
						boolean known = false;
						for (int i = 0, stop = (destinations != null ? destinations.length : 0) - 1; i <= stop; i++)
						{
							if (SBStrUtils.stringEquals(request[0].getDestination(), destinations[i]))
							{
								known = true;
								break;
							}
						}
						if (!known)
						{
							reportError(749581, "The request destination is unknown: voiding the request", true, false);
							break rejected;
						}
					}
					// The handler may veto the request by clearing status.
					TSBBoolean.assign(true).fpcDeepCopy(status);
					if (FOnRequestReceived.method.method != null) {
						FOnRequestReceived.invoke(this, request[0], status);
					}
					if (TSBBoolean.not(status))
					{
						reportError(749582, "Request rejected by user", true, false);
						break rejected;
					}
					dumper = SBDumper.Dumper;
					if (dumper != null && dumper.getLevel().fpcOrdinal() != 0) {
						String[] text = new String[1];
						ArrayHelper.initStrings(text, 0);
						text[0] = "";
						ArrayHelper.concat("Result Class: ", request[0].getClass().getName(), text);
						SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SAMLIDP", "SBSAMLIdentityProvider", "TElSAMLIdentityProvider", "LoadRequest", text[0]);
					}
					TElSAMLRequestAbstractType type = request[0];
					// AuthnRequest: choose the ACS endpoint, and so the binding and location of
					// the reply.
					if (type instanceof TElSAMLAuthnRequestElement)
					{
						TElSAMLAuthnRequestElement element = (TElSAMLAuthnRequestElement) type;
						int acsIndex = element.getAssertionConsumerServiceIndex();
						// From here on, rejections of an AuthnRequest carry the AuthnFailed
						// sub-status unless changed.
						statusSubCode = "urn:oasis:names:tc:SAML:2.0:status:AuthnFailed";
						// A negative index means the request named no ACS index.
						if (acsIndex < 0)
						{
							String acsURL = element.getAssertionConsumerServiceURL();
							if (acsURL == null || acsURL.length() <= 0)
							{
								// No URL either: the SP's default ACS, then one with the preferred
								// binding, then its first ACS.
								TElSAMLEndpoint endpoint = FCurrentSP.findDefaultAssertionConsumerServiceEP();
								if (endpoint == null)
									endpoint = FCurrentSP.findAssertionConsumerServiceEP(FPreferredSingleSignOnResponseBinding);
								if (endpoint == null)
								{
									if (FCurrentSP.getAssertionConsumerServiceCount() <= 0)
									{
										reportError(749583, "Could not find a suitable ACS endpoint", true, false);
										statusCode = "urn:oasis:names:tc:SAML:2.0:status:Requester";
										break rejected;
									}
									endpoint = FCurrentSP.getAssertionConsumerServices(0);
								}
								FCurrentSession.setBinding(endpoint.getBinding());
								FCurrentSession.setResponseLocation(endpoint.getLocation());
							}
							else
							{
								// The given URL selects the SP's endpoints at that location; the
								// list is freed in the finally block.
								ArrayList list = FCurrentSP.findAssertionConsumerServiceEP(element.getAssertionConsumerServiceURL());
								try
								{
									// Exactly one endpoint: use it, with a non-empty
									// ProtocolBinding overriding its binding.
									if (list.getCount() == 1)
									{
										TElSAMLEndpoint item = (TElSAMLEndpoint) list.getItem(0);
										FCurrentSession.setBinding(item.getBinding());
										FCurrentSession.setResponseLocation(item.getLocation());
										String protocolBinding = element.getProtocolBinding();
										if (protocolBinding != null && protocolBinding.length() > 0)
										{
											FCurrentSession.setBinding(TElSAMLBinding.strToBinding(element.getProtocolBinding()));
										}
									}
									else
									if (list.getCount() <= 1)
									{
										// No endpoint at that URL: a Requester reply is returned
										// at once. accepted stays false, so the finally block
										// still frees the request.
										reportError(749583, "Could not find a suitable ACS endpoint", true, false);
										statusCode = "urn:oasis:names:tc:SAML:2.0:status:Requester";
										result = createResponse(statusCode, statusSubCode);
										return result;
									}
									else
									{
										// Several endpoints at that URL: findEPByBinding tries
										// ProtocolBinding first, then the preferred binding.
										String protocolBinding = element.getProtocolBinding();
										TElSAMLEndpoint endpoint;
										if (protocolBinding == null || protocolBinding.length() <= 0)
										{
											endpoint = null;
										}
										else
										{
											endpoint = findEPByBinding(nestedVars, list, TElSAMLBinding.strToBinding(element.getProtocolBinding()));
										}
										if (endpoint == null)
										{
											endpoint = findEPByBinding(nestedVars, list, FPreferredSingleSignOnResponseBinding);
										}
										if (endpoint == null)
										{
											reportError(749583, "Could not find an appropriate ACS endpoint for the binding", true, false);
											statusSubCode = "urn:oasis:names:tc:SAML:2.0:status:UnsupportedBinding";
											// Neither binding is found among them:
											// UnsupportedBinding is returned directly.
											result = createResponse(statusCode, statusSubCode);
											return result;
										}
										FCurrentSession.setBinding(endpoint.getBinding());
										FCurrentSession.setResponseLocation(endpoint.getLocation());
									}
								}
								finally
								{
									Object[] os = { list };
									SBUtils.freeAndNil(os);
								}
							}
						}
						else
						{
							// An explicit ACS index must exist at the SP.
							TElSAMLEndpoint endpoint = FCurrentSP.findAssertionConsumerServiceEP(element.getAssertionConsumerServiceIndex());
							if (endpoint == null)
							{
								reportError(749583, "Unknown ACS destination", true, false);
								statusCode = "urn:oasis:names:tc:SAML:2.0:status:Requester";
								break rejected;
							}
							FCurrentSession.setBinding(endpoint.getBinding());
							FCurrentSession.setResponseLocation(endpoint.getLocation());
						}
					}
					else
					if (type instanceof TElSAMLLogoutRequestElement)
					{
						// LogoutRequest: the reply goes to the SP's logout endpoint with the
						// preferred binding, else its first logout endpoint.
						TElSAMLEndpoint endpoint = FCurrentSP.findSingleLogoutServiceEP(FPreferredSingleLogoutResponseBinding);
						if (endpoint == null)
						{
							if (FCurrentSP.getSingleLogoutServiceCount() <= 0)
							{
								reportError(749583, "Could not find a suitable SLS endpoint", true, false);
								statusCode = "urn:oasis:names:tc:SAML:2.0:status:Requester";
								break rejected;
							}
							endpoint = FCurrentSP.getSingleLogoutServices(0);
						}
						FCurrentSession.setBinding(endpoint.getBinding());
						FCurrentSession.setResponseLocation(endpoint.getLocation());
					}
					else
					if (type instanceof TElSAMLArtifactResolveElement)
					{
						// ArtifactResolve: answered over SOAP on the same connection, so no
						// location. An AttributeQuery sets neither, keeping the session's binding
						// and location.
						FCurrentSession.setBinding((short) 2);
						FCurrentSession.setResponseLocation(SBStrUtils.EmptyString);
					}
					if (FOnSessionChanged.method.method != null) {
						FOnSessionChanged.invoke(this, FCurrentSession);
					}
					accepted = true;
				}
				// Any rejection answers with a SAML error through the binding chosen so far.
				if (!accepted)
					result = createResponse(statusCode, statusSubCode);
			}
			finally
			{
				// a request that was not accepted is detached from the session and released
				if (!accepted)
				{
					TElSAMLSession session = FCurrentSession;
					if (session != null)
					{
						session.setRequest(null);
					}
					Object[] os = { request[0] };
					SBUtils.freeAndNil(os);
					request[0] = (TElSAMLRequestAbstractType) os[0];
				}
			}
		}
		finally
		{
			// The parsed document is freed on every path; the request element stands on its own.
			Object[] os = { xml };
			SBUtils.freeAndNil(os);
		}
		return result;
	}

	// Fires the before-use event for the internal HTTPS server, then opens it.
	@Override
	public void open() {
		TSBSAMLBeforeHTTPSServerUseEvent event = FOnBeforeHTTPSServerUse;
		if (event.method.method != null) {
			event.invoke(this, FHTTPSServer);
		}
		// The handler runs before the server opens, so it can change its settings.
		FHTTPSServer.open();
	}

	// Sends a logout request to the service provider's SOAP single logout endpoint and returns
	// true only when the response status is Success.
	public final boolean performLogoutRequestSOAP(String sessionIndex, TElSAMLServiceProviderInfo idpInfo) {
		try {
			boolean result = false;
			TElDumper dumper = SBDumper.Dumper;
			if (dumper != null && dumper.getLevel().fpcOrdinal() != 0) {
				TElDumper dumper1 = SBDumper.Dumper;
				TSBDumperDetailLevel ddlDebug = TSBDumperDetailLevel.ddlDebug;
				String internalObjectID = getInternalObjectID();
				String[] ss = new String[1];
				ArrayHelper.clearString(ss, 0);
				ss[0] = "";
				ArrayHelper.concat("SessionIndex: ", sessionIndex, ss);
				dumper1.writeString(ddlDebug, internalObjectID, "SAMLIDP", "SBSAMLIdentityProvider", "TElSAMLIdentityProvider", "PerformLogoutRequestSOAP", ss[0]);
			}
			// Only a SOAP (2) logout endpoint is used; without one the result is false and nothing
			// is sent.
			TElSAMLEndpoint endpoint = idpInfo.findSingleLogoutServiceEP(((short)(2)));
			if (endpoint == null)
				return result;
			dumper = SBDumper.Dumper;
			if (dumper != null && dumper.getLevel().fpcOrdinal() != 0) {
				TElDumper dumper1 = SBDumper.Dumper;
				TSBDumperDetailLevel ddlDebug = TSBDumperDetailLevel.ddlDebug;
				String internalObjectID = getInternalObjectID();
				String[] ss = new String[1];
				ArrayHelper.clearString(ss, 0);
				ss[0] = "";
				ArrayHelper.concat("Endpoint Location: ", endpoint.getLocation(), ss);
				dumper1.writeString(ddlDebug, internalObjectID, "SAMLIDP", "SBSAMLIdentityProvider", "TElSAMLIdentityProvider", "PerformLogoutRequestSOAP", ss[0]);
			}
			// The request is built for that endpoint's location and freed once serialized.
			TElSAMLLogoutRequestElement request = createLogoutRequest(sessionIndex, endpoint.getLocation());
			String requestStr;
			TElSAMLSOAPBinding SOAPBinding;
			try {
				// The handler may edit the request before serialization.
				TSBSAMLRequestPreparedEvent event = FOnRequestPrepared;
				if (event.method.method != null) {
					event.invoke(this, request);
				}
				TElXMLDOMDocument XMLDOMDocument = new TElXMLDOMDocument();
				try {
					XMLDOMDocument.appendChild(request.saveToXML(XMLDOMDocument));
					SOAPBinding = new TElSAMLSOAPBinding();
					try {
						SOAPBinding.setOnXMLPrepared(FOnBindingXMLPrepared);
						// saveRequest wraps the XML in a SOAP envelope and returns the text to
						// post.
						requestStr = SOAPBinding.saveRequest(XMLDOMDocument);
					} finally {
						Object[] __tempParam = {SOAPBinding};
						SBUtils.freeAndNil(__tempParam);
					}
				} finally {
					Object[] __tempParam = {XMLDOMDocument};
					SBUtils.freeAndNil(__tempParam);
				}
			} finally {
				Object[] __tempParam = {request};
				SBUtils.freeAndNil(__tempParam);
			}
			dumper = SBDumper.Dumper;
			if (dumper != null && dumper.getLevel().fpcOrdinal() != 0) {
				TElDumper dumper1 = SBDumper.Dumper;
				TSBDumperDetailLevel ddlDebug = TSBDumperDetailLevel.ddlDebug;
				String internalObjectID = getInternalObjectID();
				String[] ss = new String[1];
				ArrayHelper.clearString(ss, 0);
				ss[0] = "";
				ArrayHelper.concat("Req: ", requestStr, ss);
				dumper1.writeString(ddlDebug, internalObjectID, "SAMLIDP", "SBSAMLIdentityProvider", "TElSAMLIdentityProvider", "PerformLogoutRequestSOAP", ss[0]);
			}
			// 0 when a 2xx/3xx reply was received and parsed, 2 otherwise
			int code = 2;
			String response = "";
			TElHTTPSClient HttpClient = new TElHTTPSClient();
			try {
				TElMemoryStream fStream = new TElMemoryStream();
				try {
					HttpClient.setOnCertificateValidate(new TSBCertificateValidateEvent(this, "doCertificateValidate", new Class[]{DestructibleObject.class, TElX509Certificate.class, TElX509CertificateValidateResult.class}));
					HttpClient.setOutputStream(fStream);
					// SOAP action and no-cache headers accompany the envelope.
					HttpClient.getRequestHeaders().add("SOAPAction: http://www.oasis-open.org/committees/security");
					HttpClient.getRequestHeaders().add("Cache-Control: no-cache, no-store");
					HttpClient.getRequestHeaders().add("Pragma: no-cache");
					HttpClient.getRequestParameters().setContentType("application/soap+xml; charset=utf-8");
					// The reply body is written into fStream.
					code = HttpClient.post(endpoint.getLocation(), requestStr);
					{
						String[] __tempParam0 = new String[1];
						ArrayHelper.clearString(__tempParam0, 0);
						__tempParam0[0] = requestStr;
						SBUtils.releaseString(__tempParam0);
					}
					// Integer division: 200 to 399 give 1 and are accepted; 404 gives 2 and 199
					// gives 0, both refused.
					if (code / 200 != 1) {
						code = 2;
					} else {
						SOAPBinding = new TElSAMLSOAPBinding();
						try {
							SOAPBinding.setOnXMLPrepared(FOnBindingXMLPrepared);
							fStream.setPosition(0L);
							// The SOAP envelope of the reply is unwrapped to the inner XML.
							response = SOAPBinding.loadRequest(SBXMLSAMLCore.streamToStr(fStream));
						} finally {
							Object[] __tempParam = {SOAPBinding};
							SBUtils.freeAndNil(__tempParam);
						}
						code = 0;
					}
				} finally {
					Object[] __tempParam = {fStream};
					SBUtils.freeAndNil(__tempParam);
				}
			} finally {
				Object[] __tempParam = {HttpClient};
				SBUtils.freeAndNil(__tempParam);
			}
			// Any HTTP failure gives false before the reply is parsed.
			if (code != 0)
				return result;
			dumper = SBDumper.Dumper;
			if (dumper != null && dumper.getLevel().fpcOrdinal() != 0) {
				TElDumper dumper1 = SBDumper.Dumper;
				TSBDumperDetailLevel ddlDebug = TSBDumperDetailLevel.ddlDebug;
				String internalObjectID = getInternalObjectID();
				String[] ss = new String[1];
				ArrayHelper.clearString(ss, 0);
				ss[0] = "";
				ArrayHelper.concat("Resp: ", response, ss);
				dumper1.writeString(ddlDebug, internalObjectID, "SAMLIDP", "SBSAMLIdentityProvider", "TElSAMLIdentityProvider", "PerformLogoutRequestSOAP", ss[0]);
			}
			{
				TElXMLDOMDocument XMLDOMDocument = new TElXMLDOMDocument();
				try {
					TElMemoryStream stream = new TElMemoryStream();
					try {
						{
							byte[] b = SBStrUtils.strToUTF8(response);
							stream.write(b, 0, b != null ? b.length : 0);
							stream.setPosition(0L);
							{
								byte[][] __tempParam1 = new byte[1][];
								ArrayHelper.clearBytes(__tempParam1, 0);
								__tempParam1[0] = b;
								SBUtils.releaseArray(__tempParam1);
							}
							{
								String[] __tempParam2 = new String[1];
								ArrayHelper.clearString(__tempParam2, 0);
								__tempParam2[0] = response;
								SBUtils.releaseString(__tempParam2);
							}
						}
						// The reply XML is parsed from a UTF-8 stream; the source bytes and string
						// are released first.
						XMLDOMDocument.loadFromStream(stream);
						TElSAMLLogoutResponseElement responseElement = new TElSAMLLogoutResponseElement();
						try {
							// The reply's signature is checked only when the SP has a signing
							// certificate.
							if (idpInfo.getSigningCertificate() != null) {
								responseElement.setHandler(new TElSAMLSignatureHandler());
								((TElSAMLSignatureHandler) responseElement.getHandler()).setCertificate(idpInfo.getSigningCertificate());
								doSignatureHandlerPrepared(((TElSAMLSignatureHandler) (responseElement.getHandler())), true);
							}
							responseElement.loadFromXML(XMLDOMDocument.getDocumentElement());
							dumper = SBDumper.Dumper;
							if (dumper != null && dumper.getLevel().fpcOrdinal() != 0) {
								TElDumper dumper1 = SBDumper.Dumper;
								TSBDumperDetailLevel ddlDebug = TSBDumperDetailLevel.ddlDebug;
								String internalObjectID = getInternalObjectID();
								String[] ss = new String[1];
								ArrayHelper.clearString(ss, 0);
								ss[0] = "";
								ArrayHelper.concat("StatusCode: ", responseElement.getStatus().getStatusCode().getValue(), ss);
								dumper1.writeString(ddlDebug, internalObjectID, "SAMLIDP", "SBSAMLIdentityProvider", "TElSAMLIdentityProvider", "PerformLogoutRequestSOAP", ss[0]);
							}
							// True only for the Success status code; any other status, including a
							// partial logout, gives false.
							result = SBStrUtils.stringEquals(responseElement.getStatus().getStatusCode().getValue(), "urn:oasis:names:tc:SAML:2.0:status:Success");
						} finally {
							Object[] __tempParam = {responseElement};
							SBUtils.freeAndNil(__tempParam);
						}
					} finally {
						Object[] __tempParam = {stream};
						SBUtils.freeAndNil(__tempParam);
					}
				} finally {
					Object[] __tempParam = {XMLDOMDocument};
					SBUtils.freeAndNil(__tempParam);
				}
			}
			return result;
		} catch (Throwable undeclared) {
			// Unexpected failures are rethrown unchanged.
			throw rethrow$(undeclared);
		}
	}

	// Resolves the requested artifact from the artifact storage and prepares the response.
	public final void processArtifactResolveRequest(TElSAMLArtifactResolveElement artifactResolve) throws Exception {
		TElDumper dumper = SBDumper.Dumper;
		if (dumper != null && dumper.getLevel().fpcOrdinal() != 0 && (artifactResolve != null)) {
			TElDumper dumper1 = SBDumper.Dumper;
			TSBDumperDetailLevel ddlDebug = TSBDumperDetailLevel.ddlDebug;
			String internalObjectID = getInternalObjectID();
			String[] ss = new String[1];
			ArrayHelper.clearString(ss, 0);
			ss[0] = "";
			ArrayHelper.concat("Request Artifact: ", artifactResolve.getArtifact(), ss);
			dumper1.writeString(ddlDebug, internalObjectID, "SAMLIDP", "SBSAMLIdentityProvider", "TElSAMLIdentityProvider", "ProcessArtifactResolveRequest", ss[0]);
		}
		// Without storage the reply is Responder/RequestDenied.
		if (FArtifactStorage == null) {
			reportError(((int)(749584)), "Configuration incomplete: artifact storage component is not assigned", true, false);
			createResponse("urn:oasis:names:tc:SAML:2.0:status:Responder", "urn:oasis:names:tc:SAML:2.0:status:RequestDenied");
		} else {
			// The stage change happens before the artifact is parsed.
			changeSessionStage(TSBSAMLIDPStage.idpsArtifactResolveRecv);
			TElSAMLArtifact artifact1 = new TElSAMLArtifact();
			try {
				{
					{
						byte[] __tempParam0 = SBStrUtils.strToUTF8(artifactResolve.getArtifact());
						// The artifact text is parsed from its UTF-8 bytes.
						artifact1.loadFromBuffer(__tempParam0);
						{
							byte[][] __tempParam1 = new byte[1][];
							ArrayHelper.clearBytes(__tempParam1, 0);
							__tempParam1[0] = __tempParam0;
							SBUtils.releaseArray(__tempParam1);
						}
					}
				}
				// Only artifacts carrying this IdP's own source ID (explicit or derived from the
				// endpoint URL) are resolved.
				if (!SBBufferUtils.compareContent(artifact1.getSourceID(), getSourceID())) {
					reportError(((int)(749589)), "Unknown principal", true, false);
					createResponse("urn:oasis:names:tc:SAML:2.0:status:Requester", "urn:oasis:names:tc:SAML:2.0:status:UnknownPrincipal");
					// The early return still runs the finally block that frees the artifact.
					return;
				}
				// The stored XML is kept in FArtifact for createResponse, which embeds it in the
				// ArtifactResponse.
				FArtifact = FArtifactStorage.get(artifact1.getMessageHandle());
			} finally {
				Object[] __tempParam = {artifact1};
				SBUtils.freeAndNil(__tempParam);
			}
			// The one-argument overload gives a Success status with an empty sub-status.
			createResponse("urn:oasis:names:tc:SAML:2.0:status:Success");
			changeSessionStage(TSBSAMLIDPStage.idpsArtifactResponsePrepared);
		}
	}

	// Collects the requested attributes of the subject from the auth source and prepares the response.
	public final void processAttributeQueryRequest(TElSAMLAttributeQueryElement attrReq) {
		// Logs only when the issuer is missing.
		TElDumper dumper = SBDumper.Dumper;
		if (dumper != null && dumper.getLevel().fpcOrdinal() != 0 && (attrReq.getIssuer() == null)) {
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SAMLIDP", "SBSAMLIdentityProvider", "TElSAMLIdentityProvider", "ProcessAttributeQueryRequest", "Request Issuer: NULL");
		}
		// Without an auth source no attributes can be read.
		if (FAuthSource == null) {
			reportError(((int)(749584)), "Configuration incomplete: the AuthSource component is not assigned", true, false);
			createResponse("urn:oasis:names:tc:SAML:2.0:status:Responder", "urn:oasis:names:tc:SAML:2.0:status:RequestDenied");
		} else {
			changeSessionStage(TSBSAMLIDPStage.idpsAttributeQueryRecv);
			// A query without an issuer gets a bare 400, not a SAML reply.
			if (attrReq.getIssuer() == null) {
				reportError(((int)(749590)), "Unknown issuer", true, false);
				setResponseStatus(400);
				return;
			}
			// The subject must be a NameID element, because its value and format select the user's
			// attributes.
			if ((attrReq.getSubject().getID() == null) || !(attrReq.getSubject().getID() instanceof TElSAMLNameIDElement)) {
				reportError(((int)(749583)), "Unknown subject", true, false);
				setResponseStatus(400);
				return;
			}
			// A fresh list per query; createResponse frees it and its items.
			FAttrList = new ArrayList();
			int last = attrReq.getAttributeCount() - 1;
			for (int i = 0; i <= last; i++) {
				// Each requested attribute is looked up for the subject's value and format.
				TElSAMLAttributeElement attr = FAuthSource.getAttribute(((TElSAMLNameIDElement) (attrReq.getSubject().getID())).getValue(), ((TElSAMLNameIDElement) (attrReq.getSubject().getID())).getFormat(), attrReq.getAttribute(i));
				// One unknown attribute fails the whole query with InvalidAttrNameOrValue; those
				// already collected are freed by createResponse.
				if (attr == null) {
					reportError(((int)(749591)), "One or more of the requested attributes are not supported", true, false);
					createResponse("urn:oasis:names:tc:SAML:2.0:status:Responder", "urn:oasis:names:tc:SAML:2.0:status:InvalidAttrNameOrValue");
					changeSessionStage(TSBSAMLIDPStage.idpsAttributeResponsePrepared);
					return;
				}
				FAttrList.add_2(attr);
			}
			// generateAssertions puts every collected attribute into one statement.
			createResponse("urn:oasis:names:tc:SAML:2.0:status:Success");
			changeSessionStage(TSBSAMLIDPStage.idpsAttributeResponsePrepared);
		}
	}

    /**
     * Handles an AuthnRequest: events, session reuse, NameID policy, choice of authentication
     * context, then authentication or a login form. Server may be null for the byte-array entry
     * points.
     */
    public final TSBSAMLRequestProcessingResult processAuthnRequest(TElHTTPSServer server, TElSAMLAuthnRequestElement requestElement) {
        TSBSAMLRequestProcessingResult result = TSBSAMLRequestProcessingResult.srprUnknown;
        TSBString AuthnContextClassRef = new TSBString();
        TSBInteger action = new TSBInteger();
        TSBBoolean LoggedIn = new TSBBoolean();
        TSBBoolean ForceAuthn = new TSBBoolean();
        TSBBoolean IsPassive = new TSBBoolean();
        String[] AuthnContext = new String[0];
        ArrayHelper.initArray(AuthnContext, 0);

        // an authentication source has to be assigned
        if (FAuthSource == null) {
            reportError(749584, "Configuration incomplete: the AuthSource component is not assigned", true, false);
            result = createResponse("urn:oasis:names:tc:SAML:2.0:status:Responder", "urn:oasis:names:tc:SAML:2.0:status:RequestDenied");
            return result;
        }

        if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
            final String[] line = new String[1];
            ArrayHelper.initArray(line, 0);
            line[0] = "";
            ArrayHelper.concat("Request ForceAuthn: ", SBUtils.sbBoolToStr(requestElement.getForceAuthn()), line);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SAMLIDP", "SBSAMLIdentityProvider", "TElSAMLIdentityProvider", "ProcessAuthnRequest", line[0]);

            final String[] line1 = new String[1];
            ArrayHelper.initArray(line1, 0);
            line1[0] = "";
            ArrayHelper.concat("Request IsPassive: ", SBUtils.sbBoolToStr(requestElement.getIsPassive()), line1);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SAMLIDP", "SBSAMLIdentityProvider", "TElSAMLIdentityProvider", "ProcessAuthnRequest", line1[0]);
        }

        // Remembered so later steps can refer to the request being answered.
        FCurrentSession.setAuthnRequestID(requestElement.getID());

        // Action convention: it starts as 1; 3 rejects with RequestDenied and 2 answers with an
        // empty response.
        TSBInteger.assign(1).fpcDeepCopy(action);
        {
            final TSBSAMLMessageReceivedEvent method = FOnSAMLMessageReceived;
            if (method.method.method != null)
                method.invoke(this, requestElement, null, FCurrentRequestBody, action);
        }
        if (TSBInteger.equal(action, 3)) {
            reportError(749582, "SAML message rejected by user", true, false);
            result = createResponse("urn:oasis:names:tc:SAML:2.0:status:Responder",
            "urn:oasis:names:tc:SAML:2.0:status:RequestDenied");
            return result;
        }
        // An empty response skips building a SAML message; the binding step still runs.
        if (TSBInteger.equal(action, 2)) {
            result = createResponse("urn:oasis:names:tc:SAML:2.0:status:Responder",
            "urn:oasis:names:tc:SAML:2.0:status:RequestDenied", true);return result;
        }


        // Copies let OnAuthnRequestReceived change ForceAuthn and IsPassive before they are used.
        TSBBoolean.assign(FCurrentSession.getLoggedIn()).fpcDeepCopy(LoggedIn);
        TSBBoolean.assign(requestElement.getForceAuthn()).fpcDeepCopy(ForceAuthn);
        TSBBoolean.assign(requestElement.getIsPassive()).fpcDeepCopy(IsPassive);

        TSBInteger.assign(1).fpcDeepCopy(action);
        {
            final TSBSAMLIdPAuthnRequestReceivedEvent method = FOnAuthnRequestReceived;
            if (method.method.method != null)
                method.invoke(this, requestElement, ForceAuthn, IsPassive, LoggedIn, action);
        }
        // Returning 3 from this handler rejects the request.
        if (TSBInteger.equal(action, 3)) {
            reportError(749582, "AuthnRequest rejected by user", true, false);
            result = createResponse("urn:oasis:names:tc:SAML:2.0:status:Responder",
            "urn:oasis:names:tc:SAML:2.0:status:RequestDenied");
            return result;
        }

        // Returning 2 from this handler starts a custom flow, which suppresses the built-in login
        // form.
        FCurrentSession.setCustomAuthFlow(TSBInteger.equal(action, 2));

        changeSessionStage(TSBSAMLIDPStage.idpsAuthnRequestRecv);

        // ForceAuthn throws away any existing login, so the user must authenticate again.
        if (TSBBoolean.assign(ForceAuthn))
            FCurrentSession.discardLoggedInStatus();

        // Persisted after the flags are applied, so an external store sees the current state.
        saveSessionState(FCurrentSession);

        // An existing login is reused: the reply is Success at once.
        if (FCurrentSession.getLoggedIn() && TSBBoolean.not(ForceAuthn)) {
            result = createResponse("urn:oasis:names:tc:SAML:2.0:status:Success");return result;
        }

        if (requestElement.getNameIDPolicy() != null) {
            if (requestElement.getNameIDPolicy().getFormat() != null && requestElement.getNameIDPolicy().getFormat().length() > 0) {
                if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
                    final String[] line = new String[1];
                    ArrayHelper.initArray(line, 0);
                    line[0] = "";
                    ArrayHelper.concat("Request NameIDPolicy.Format: ", requestElement.getNameIDPolicy().getFormat(), line);
                    SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SAMLIDP", "SBSAMLIdentityProvider", "TElSAMLIdentityProvider", "ProcessAuthnRequest", line[0]);
                }

                // The unspecified format is replaced by FDefaultNameIDPolicyFormat before the
                // support check.
                String NameIDPolicyFormat = "";
                if (!SBStrUtils.stringEquals(requestElement.getNameIDPolicy().getFormat(), "urn:oasis:names:tc:SAML:1.1:nameid-format:unspecified"))
                    NameIDPolicyFormat = requestElement.getNameIDPolicy().getFormat();
                else
                    NameIDPolicyFormat = FDefaultNameIDPolicyFormat;
                // The chosen format must be one the auth source supports. Requested unspecified, a
                // transient default and a supported list of transient and email give transient.
                String[] SupportedNameIDPolicyFormats = FAuthSource.getSupportedIdentifierTypes();
                boolean supported = false;
                {
                    int tempVar = (SupportedNameIDPolicyFormats == null ? 0 : SupportedNameIDPolicyFormats.length) - 1;
                    int i = -1;
                    if (tempVar >= 0)
                        do {
                            i++;
                            if (SBStrUtils.stringEquals(SupportedNameIDPolicyFormats[i], NameIDPolicyFormat)) {
                                FCurrentSession.setNameIDPolicyFormat(SupportedNameIDPolicyFormats[i]);
                                supported = true;
                                break;
                            }

                        } while (!(tempVar <= i));
                }
                // Unsupported formats get InvalidNameIDPolicy.
                if (!supported) {
                    final String[] line = new String[1];
                    ArrayHelper.initArray(line, 0);
                    line[0] = "";
                    ArrayHelper.concat("Unsupported name ID policy format: ", NameIDPolicyFormat, line);
                    this.reportError(749585, line[0], true, false);
                    result = createResponse("urn:oasis:names:tc:SAML:2.0:status:Requester",
                            "urn:oasis:names:tc:SAML:2.0:status:InvalidNameIDPolicy");
                    return result;
                }

            }
        }


        // The requested list is handed to OnChooseAuthnContext and freed afterwards.
        TElStringList RequestedAuthnContext = new TElStringList();
        try {
            // if the Requester does not provide any requested AuthnContext in AuthnRequest
            if (requestElement.getRequestedAuthnContext() == null) {
                // if IsPassive, use the default passive context; otherwise a password context, protected when TLS is on
                if (!TSBBoolean.not(IsPassive)) {
                    // Passive requests use the default passive class.
                    FCurrentSession.setAuthnContextClassRef(FDefaultPassiveAuthnContextClassRef);
                } else if (server != null && server.getSSLMode()) {
                    // With SSL on, the password form counts as a protected transport.
                    FCurrentSession.setAuthnContextClassRef("urn:oasis:names:tc:SAML:2.0:ac:classes:PasswordProtectedTransport");
                } else {
                    FCurrentSession.setAuthnContextClassRef("urn:oasis:names:tc:SAML:2.0:ac:classes:Password");
                }

                // The list passed to the handler holds just the chosen class.
                RequestedAuthnContext.add(FCurrentSession.getAuthnContextClassRef());
            } else {
                // use AuthnContext from AuthnRequest
                TElSAMLRequestedAuthnContextElement RequestedAuthnContextElement = requestElement.getRequestedAuthnContext();
                // The handler sees the full requested list.
                RequestedAuthnContext.assign(RequestedAuthnContextElement.getList());

                // Unless both the reference type and the comparison equal 1, the first requested
                // class is taken without checking support.
                if (!((RequestedAuthnContextElement.getRefType() == 1) && (RequestedAuthnContextElement.getComparison() == 1))) {
                    if (RequestedAuthnContext.getCount() > 0)
                        FCurrentSession.setAuthnContextClassRef(RequestedAuthnContext.getString(0)); // use the first requested AuthnContext
                } else {
                    // With both equal to 1, the first requested class that is also in
                    // FSupportedAuthnContextClasses wins. Requested X then Password, with the
                    // defaults, gives Password; no match leaves the class ref as it was.
                    boolean supported = false;
                    {
                        int tempVar13 = RequestedAuthnContextElement.getList().getCount() - 1;
                        int k = -1;
                        if (tempVar13 >= 0)
                            do {
                                k++;
                                {
                                    int tempVar14 = FSupportedAuthnContextClasses.getCount() - 1;
                                    int m = -1;
                                    if (tempVar14 >= 0)
                                        do {
                                            m++;
                                            if (SBStrUtils.stringEquals(RequestedAuthnContextElement.getList().getString(k), FSupportedAuthnContextClasses.getString(m))) {
                                                FCurrentSession.setAuthnContextClassRef(RequestedAuthnContextElement.getList().getString(k));
                                                supported = true;
                                                break;
                                            }
                                        } while (!(tempVar14 <= m));
                                }
                            } while (!supported && tempVar13 > k);
                    }
                }
            }

            // The handler may replace the chosen class.
            if (FOnChooseAuthnContext.method.method != null) {
                TSBString.assign(FCurrentSession.getAuthnContextClassRef()).fpcDeepCopy(AuthnContextClassRef);


                FOnChooseAuthnContext.invoke(this, requestElement, RequestedAuthnContext, AuthnContextClassRef);

                FCurrentSession.setAuthnContextClassRef(TSBString.assign(AuthnContextClassRef));
            }
        } finally {
            Object[] temp = new Object[]{RequestedAuthnContext};
            SBUtils.freeAndNil(temp);
            RequestedAuthnContext = (TElStringList) (temp[0]);
        }

        if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
            final String[] line = new String[1];
            ArrayHelper.initArray(line, 0);
            line[0] = "";
            ArrayHelper.concat("FCurrentSession AuthnContextClassRef: ", FCurrentSession.getAuthnContextClassRef(), line);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SAMLIDP", "SBSAMLIdentityProvider", "TElSAMLIdentityProvider", "ProcessAuthnRequest", line[0]);
        }

        // use AuthnContext Class from session
        String currentClassRef = FCurrentSession.getAuthnContextClassRef();


        // no authentication context was chosen
        if (currentClassRef == null || currentClassRef.length() == 0) {
            // No class chosen: the reply is NoAuthnContext.
            reportError(749586, "No authentication context", true, false);
            doAuthnContextAttemptFailed("", false, false);
            result = createResponse("urn:oasis:names:tc:SAML:2.0:status:Responder", "urn:oasis:names:tc:SAML:2.0:status:NoAuthnContext");return result;
        }

        // A passive request may only use InternetProtocol or TLSClient.
        if (TSBBoolean.and(IsPassive, !isAuthnContextClassRefPassive(FCurrentSession.getAuthnContextClassRef()))) {
            final String[] line = new String[1];
            ArrayHelper.initArray(line, 0);
            line[0] = "";
            ArrayHelper.concat("Authentication context is not passive: ", FCurrentSession.getAuthnContextClassRef(), line);
            reportError(749586, line[0], true, false);
            doAuthnContextAttemptFailed(FCurrentSession.getAuthnContextClassRef(), false, false);
            result = createResponse("urn:oasis:names:tc:SAML:2.0:status:Responder", "urn:oasis:names:tc:SAML:2.0:status:NoAuthnContext"); return result;
        }

        // InternetProtocol needs no credentials: it succeeds without a user name unless the client
        // is blocked while the server is active.
        if (SBStrUtils.stringEquals(FCurrentSession.getAuthnContextClassRef(), "urn:oasis:names:tc:SAML:2.0:ac:classes:InternetProtocol")) {
            // check for bruteforcing
            if (FBlockedClientIP && server.getActive()) {
                reportError(749586, "Client IP address is on the blocked list", true, false);
                doAuthnContextAttemptFailed(FCurrentSession.getAuthnContextClassRef(), false, false);
                result = createResponse("urn:oasis:names:tc:SAML:2.0:status:Responder", "urn:oasis:names:tc:SAML:2.0:status:RequestDenied");
            } else {
                doAuthnContextAttemptSucceeded(FCurrentSession.getAuthnContextClassRef(), "");
                result = createResponse("urn:oasis:names:tc:SAML:2.0:status:Success");
            }
        } else if (SBStrUtils.stringEquals(FCurrentSession.getAuthnContextClassRef(), "urn:oasis:names:tc:SAML:2.0:ac:classes:Password")) {
            // Password: the login form is shown; processChallenge completes the login.
            createLoginForm(FCurrentSession.getCustomAuthFlow());
            result = TSBSAMLRequestProcessingResult.srprLoginForm;
        } else if (SBStrUtils.stringEquals(FCurrentSession.getAuthnContextClassRef(), "urn:oasis:names:tc:SAML:2.0:ac:classes:PasswordProtectedTransport")) {
            // TLS is required only while the server is active. An inactive or absent server gets
            // the login form even without TLS.
            if (server != null && !server.getSSLMode() && server.getActive()) {
                // PasswordProtectedTransport is refused only on an active server without SSL.
                reportError(749586, "TLS connection required", true, false);
                doAuthnContextAttemptFailed(FCurrentSession.getAuthnContextClassRef(), false, false);
                result = createResponse("urn:oasis:names:tc:SAML:2.0:status:Responder", "urn:oasis:names:tc:SAML:2.0:status:NoAuthnContext");
            } else {
                // Every class other than these five falls through all branches, leaving the result
                // srprUnknown with no reply prepared.
                createLoginForm(FCurrentSession.getCustomAuthFlow());
                result = TSBSAMLRequestProcessingResult.srprLoginForm;
            }
        } else if (SBStrUtils.stringEquals(FCurrentSession.getAuthnContextClassRef(), "urn:oasis:names:tc:SAML:2.0:ac:classes:InternetProtocolPassword")) {
            // check for bruteforcing
            if (FBlockedClientIP && server.getActive()) {
                reportError(749586, "Client IP address is on the blocked list", true, false);
                doAuthnContextAttemptFailed(FCurrentSession.getAuthnContextClassRef(), false, false);
                result = createResponse("urn:oasis:names:tc:SAML:2.0:status:Responder", "urn:oasis:names:tc:SAML:2.0:status:RequestDenied");
            } else {
                createLoginForm(FCurrentSession.getCustomAuthFlow());
                result = TSBSAMLRequestProcessingResult.srprLoginForm;
            }
        } else if (SBStrUtils.stringEquals(FCurrentSession.getAuthnContextClassRef(), "urn:oasis:names:tc:SAML:2.0:ac:classes:TLSClient")) {
            // TLSClient needs the certificate kept by doClientCertificateValidate on this
            // connection.
            if (FClientCertificate == null) {
                reportError(749586, "The client did not provide a TLS certificate", true, false);
                doAuthnContextAttemptFailed(FCurrentSession.getAuthnContextClassRef(), false, false);
                result = createResponse("urn:oasis:names:tc:SAML:2.0:status:Responder", "urn:oasis:names:tc:SAML:2.0:status:RequestDenied");
            } else {
                // The certificate's subject DN becomes the user name.
                doAuthnContextAttemptSucceeded(FCurrentSession.getAuthnContextClassRef(), FClientCertificate.getSubjectRDN().saveToDNString());
                FCurrentSession.setLogin(FClientCertificate.getSubjectRDN().saveToDNString());
                FCurrentSession.setCertificate(FClientCertificate);
                // The certificate now belongs to the session; clearing the field stops the close
                // handler from freeing it.
                FClientCertificate = null;
                result = createResponse("urn:oasis:names:tc:SAML:2.0:status:Success");
            }
        }

        {
            // Fired once more, whatever branch ran.
            final TSBSAMLSessionEvent method = FOnSessionChanged;
            if (method.method.method != null)
                method.invoke(this, FCurrentSession);
        }
        return result;
    }

  /**
   * Handles the posted login form and either logs the user in and replies Success, shows the form
   * again, or denies. The parameter is not read.
   */
  public final TSBSAMLRequestProcessingResult processChallenge(boolean sessionExists)
  {

    TSBBoolean accepted = new TSBBoolean();
    TSBInteger formResult = new TSBInteger();
    TSBString formData = new TSBString();
    String login = "";
    String password = "";
    TSBString verifiedLogin = new TSBString();
    TSBSAMLRequestProcessingResult srprUnknown = TSBSAMLRequestProcessingResult.srprUnknown;
    TElStringList formParams = new TElStringList();
    try
    {
      // The form body comes from FData as text.
      TSBString.assign(SBXMLSAMLCore.streamToStr(FData)).fpcDeepCopy(formData);
      // Form result starts at 1 to parse login and password here, or at 2 in a custom flow where a
      // handler must accept.
      if ((FCurrentSession == null) || (!FCurrentSession.getCustomAuthFlow()))
      {
        TSBInteger.assign(1).fpcDeepCopy(formResult);
      }
      else
      {
        TSBInteger.assign(2).fpcDeepCopy(formResult);
      }
      if (FOnLoginFormReceived.method.method != null)
      {
        FOnLoginFormReceived.invoke(this, formData, formResult);
      }

      // A handler result of 3 rejects the form; control falls to the final 403.
      if (TSBInteger.equal(formResult, 3))
      {
        reportError(749582, "User has rejected the login form response", true, false);
      }
      else
      {
        if (TSBInteger.equal(formResult, 1))
        {
          // The field names login and password match the default template.
          SBXMLSAMLBind.parseHTTPParameters(TSBString.assign(formData), formParams);
          login = SBEncoding.urlDecode(formParams.value("login"), false);
          password = SBEncoding.urlDecode(formParams.value("password"), false);
          {
            TElDumper dumper__ = SBDumper.Dumper;
            if (((dumper__ != null) && (dumper__.getLevel().fpcOrdinal() != 0)))
            {
              {
                TElDumper dumper = SBDumper.Dumper;
                String[] message = new String[1];
                ArrayHelper.initialize(message, 0);
                message[0] = "";
                ArrayHelper.concat("Login: ", login, message);
                dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SAMLIDP", 
                  "SBSAMLIdentityProvider", "TElSAMLIdentityProvider", "ProcessChallenge", message[0]);
              }
              {
                TElDumper dumper = SBDumper.Dumper;
                String[] message = new String[1];
                ArrayHelper.initialize(message, 0);
                message[0] = "";
                // Only asterisks of the same length are logged, never the password.
                ArrayHelper.concat("Password: ", SBUtils.stringOfChar('*', (password== null )?0:( password ).length() ), message);
                dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SAMLIDP", 
                  "SBSAMLIdentityProvider", "TElSAMLIdentityProvider", "ProcessChallenge", message[0]);
              }
            }
          }
          // With a result of 1 the auth source decides first; OnVerifyCredentials may still
          // overrule it.
          if (FAuthSource.check(login, password))
          {
            TSBBoolean.assign(true).fpcDeepCopy(accepted);
          }
          else
          {
            TSBBoolean.assign(false).fpcDeepCopy(accepted);
          }
        }
        else if (TSBInteger.equal(formResult, 2))
        {
          TSBBoolean.assign(false).fpcDeepCopy(accepted);
        }

        // The stage change comes before the verification event, so the handler sees this stage.
        changeSessionStage(TSBSAMLIDPStage.idpsCredentialsRecv);

        if (FOnVerifyCredentials.method.method != null)
        {
          TSBString.assign("").fpcDeepCopy(verifiedLogin);
          FOnVerifyCredentials.invoke(this, login, password, TSBString.assign(formData), accepted, verifiedLogin);
          // A non-empty verified login replaces the posted name.
          if ((!((verifiedLogin.value== null )?true:false)) && (( verifiedLogin.value ).length() > 0))
          {
            login = TSBString.assign(verifiedLogin);
          }
        }
        SBUtils.releaseString(formData);

        if (!TSBBoolean.not(accepted))
        {
          // An accepted login with no name gets a generated name beginning with user.
          if ((login== null ) || (login.length() == 0))
          {
            String[] userName = new String[1];
            ArrayHelper.initialize(userName, 0);
            userName[0] = login;
            ArrayHelper.concat("user", SBXMLSAMLCore.randomString(16), userName);
            login = userName[0];
          }
          // Chooses the NameID format and identifier for this user before the stage becomes
          // logged-in.
          doAuthnContextAttemptSucceeded(FCurrentSession.getAuthnContextClassRef(), login);

          changeSessionStage(TSBSAMLIDPStage.idpsLoggedIn);

          // Becomes the AuthnInstant of the assertions issued from now on.
          FAuthenticationTime = SBXMLSAMLCore.currentDateTime();

          FCurrentSession.setLogin(login);
          if (FOnSessionChanged.method.method != null)
          {
            FOnSessionChanged.invoke(this, FCurrentSession);
          }
          // Persisted now that the login is recorded.
          saveSessionState(FCurrentSession);

          // For IdP-initiated SSO the browser goes back to the IdP SSO page; setStatusCode skips
          // the status-code event.
          if (FCurrentSession.getIdPSSO())
          {
            // Return back to the IdP Initiated SSO page so it can start the SSO process.

            FCurrentResponse.setStatusCode(302);
            FCurrentResponse.setLocation(SBXMLSAMLCommon.composeEndpointURL(FURL, FIDPSSOPage));
            return TSBSAMLRequestProcessingResult.srprSAMLMessage;
          }

          // SP-initiated: the Success reply carries the assertions; a failure is reported and ends
          // in 403.
          try
          {
            // Create a success response to be sent to the SAML SP.

            return createResponse("urn:oasis:names:tc:SAML:2.0:status:Success");
          }
          catch (Exception e)
          {
            {
              String[] message = new String[1];
              ArrayHelper.initialize(message, 0);
              message[0] = "";
              ArrayHelper.concat("Failed to prepare a SAML response: ", e.getMessage(), message);
              reportError(749588, message[0], true, false);
            }
          }
        }
        else
        {
          changeSessionStage(TSBSAMLIDPStage.idpsCredentialsRejected);

          // The retry suggestion is true while the form count is below the limit; the handler has
          // the final say.
          boolean contextAttemptFailed = doAuthnContextAttemptFailed(FCurrentSession.getAuthnContextClassRef(), true, (FCurrentSession.getLoginAttempts() < FLoginAttemptsLimit));
          // The third argument of reportError is the opposite of the retry decision.
          reportError(749586, "Credentials rejected", ((contextAttemptFailed== true )?false:true), false);

          if (contextAttemptFailed)
          {
            // Another try: a new form, which also raises the attempt count.
            createLoginForm(FCurrentSession.getCustomAuthFlow());
            return TSBSAMLRequestProcessingResult.srprLoginForm;
          }
          else if (!FCurrentSession.getIdPSSO())
          {
            // Out of tries on an SP flow: RequestDenied. IdP-initiated SSO falls through to 403.
            return createResponse("urn:oasis:names:tc:SAML:2.0:status:Responder", 
              "urn:oasis:names:tc:SAML:2.0:status:RequestDenied");
          }
        }
      }

      // Reached on handler rejection, a failed Success reply, or a denied IdP-initiated login.
      setResponseStatus(403);
      return TSBSAMLRequestProcessingResult.srprTransportError;
    }
    finally
    {
      { Object[] holder = new Object[]{formParams}; SBUtils.freeAndNil(holder); formParams = (TElStringList) holder[0]; }
    }
  }

  public final void processCookies(String[] session)
  {
    try
    {
      TElStringTokenizer cookieTknzr = null;
      TElStringTokenizer nvPairTknzr = null;
      // Empty unless a cookie with FSessionCookieName is found.
      session[0] = SBStrUtils.EmptyString;
      try
      {
        cookieTknzr = new TElStringTokenizer();
        // Cookie headers split on ';' and ',' outside double quotes, trimming spaces and dropping
        // empty pieces.
        cookieTknzr.setDelimiters(";,");
        cookieTknzr.setOpeningQuote('\"');
        cookieTknzr.setClosingQuote('\"');
        cookieTknzr.setTrimQuotes(false);
        cookieTknzr.setTrimSpaces(true);
        cookieTknzr.setReturnEmptyTokens(false);
        nvPairTknzr = new TElStringTokenizer();
        try
        {
          // Each piece splits at '=' into name and value, with quotes trimmed.
          nvPairTknzr.setDelimiters("=");
          nvPairTknzr.setTrimQuotes(true);
          nvPairTknzr.setReturnEmptyTokens(true);
          // Every cookie header line is scanned.
          int cookiesCounter = FCurrentRequest.getCookies().getCount();
          int cookiesCounter__ = cookiesCounter - 1;
          if (cookiesCounter__ >= 0)
          {
            for (int I = 0; I <= cookiesCounter__; I++)
            {
              cookieTknzr.setSourceString(FCurrentRequest.getCookies().getString(I));
              TElStringList cookie = cookieTknzr.getAll();
              try
              {
                int cookie__ = cookie.getCount() - 1;
                if (cookie__ >= 0)
                {
                  for (int J = 0; J <= cookie__; J++)
                  {
                    String name = "";
                    String value = "";
                    nvPairTknzr.setSourceString(cookie.getString(J));
                    String[] nameRef = new String[1];
                    ArrayHelper.initialize(nameRef, 0);
                    nameRef[0] = name;
                    // A piece without a name token is skipped.
                    boolean hasName = nvPairTknzr.getNext(nameRef);
                    name = nameRef[0];
                    if (hasName)
                    {
                      String[] valueRef = new String[1];
                      ArrayHelper.initialize(valueRef, 0);
                      valueRef[0] = value;
                      boolean hasValue = nvPairTknzr.getNext(valueRef);
                      value = valueRef[0];
                      if (hasValue)
                      {
                        // The last matching cookie wins: with IDPSESSION=a and a later
                        // IDPSESSION=b, the session is b.
                        if (SBStrUtils.stringEquals(FSessionCookieName, name))
                        {
                          session[0] = value;
                        }
                      }
                    }
                  }
                }
              }
              finally
              {
                { Object[] holder = new Object[]{cookie}; SBUtils.freeAndNil(holder); cookie = (TElStringList) holder[0]; }
              }
            }
          }
        }
        finally
        {
          { Object[] holder = new Object[]{nvPairTknzr}; SBUtils.freeAndNil(holder); nvPairTknzr = (TElStringTokenizer) holder[0]; }
        }
      }
      finally
      {
        { Object[] holder = new Object[]{cookieTknzr}; SBUtils.freeAndNil(holder); cookieTknzr = (TElStringTokenizer) holder[0]; }
      }
      {
        TElDumper dumper__ = SBDumper.Dumper;
        if (((dumper__ != null) && (dumper__.getLevel().fpcOrdinal() != 0)))
        {
          {
            TElDumper dumper = SBDumper.Dumper;
            String[] message = new String[1];
            ArrayHelper.initialize(message, 0);
            message[0] = "";
            ArrayHelper.concat("Session: ", session[0], message);
            dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SAMLIDP", 
              "SBSAMLIdentityProvider", "TElSAMLIdentityProvider", "ProcessCookies", message[0]);
          }
        }
      }
    }
    catch (Throwable undeclared)
    {
      throw rethrow$(undeclared);
    }
  }

  /**
   * Runs one HTTP exchange through a temporary local server fed from data, and returns the bytes
   * it wrote, or an empty array after an SSL error. localSession is not read.
   */
  public final byte[] processGenericRequest(long localSession, byte[] data)
      throws ClassNotFoundException
  {
    byte[] result = new byte[0];
    // A separate server, so the main server's state is untouched; it is freed in the outer finally
    // block.
    TElHTTPSServer server = new TElHTTPSServer();

    try
    {
      server.setSendForbiddenAuto(false);
      // Plain HTTP, with the same header, body and certificate handlers as the main server.
      server.setSSLMode(false);
      ((TElSSLServer) server.getControl()).setAuthenticationLevel(TSBAuthenticationLevel.alRequestCert);
      server.setOnRequestHeadersReceived(new TSBHTTPRequestHeadersEvent(this, "doRequestHeadersReceived", new Class[]{DestructibleObject.class, TElHTTPServerRequestParams.class, TSBBoolean.class}));
      server.setOnData(new TSBDataEvent(this, "doData", new Class[]{DestructibleObject.class, Class.forName("[B")}));
      server.setOnRequestBodyReceived(new TSBHTTPRequestBodyEvent(this, "doRequestBodyReceived", new Class[]{DestructibleObject.class, TElHTTPServerRequestParams.class}));
      server.setOnCertificateValidate(new TSBCertificateValidateEvent(this, "doClientCertificateValidate", new Class[]{DestructibleObject.class, TElX509Certificate.class, TElX509CertificateValidateResult.class}));
      // Send, receive and SSL errors go to the local buffer methods instead of the user events.
      server.setOnSend(new TSBSendEvent(this, "doLocalSend", new Class[]{DestructibleObject.class, Class.forName("[B")}));
      server.setOnReceive(new TSBReceiveEvent(this, "doLocalReceive", new Class[]{DestructibleObject.class, Class.forName("[B"), int.class, TSBInteger.class}));
      server.setOnSSLError(new TSBErrorEvent(this, "doLocalSSLError", new Class[]{DestructibleObject.class, int.class, boolean.class, boolean.class}));

      // The input is cloned, so changes to data after the call do not matter.
      FInBuffer = SBBufferUtils.cloneArray(data);
      FInOffset = 0;
      FOutBuffer = SBUtils.emptyArray();
      FOutOffset = 0;
      FlocalErrorCode = 0;

      // Opening may already raise callbacks, so the buffers are prepared first.
      server.open();
      try
      {
        // Pumped until all input is consumed or an SSL error is recorded.
        for (; ((FInBuffer!= null ? FInBuffer.length : 0) > FInOffset) && (FlocalErrorCode == 0);)
        {
          server.dataAvailable();
        }

        if (FlocalErrorCode == 0)
        {
          // A clone, so later runs that reset FOutBuffer do not affect the result.
          result = SBBufferUtils.cloneArray(FOutBuffer);
        }
      }
      finally
      {
        // Forced close, even after an error.
        server.close(true);
      }
    }
    finally
    {
      { Object[] holder = new Object[]{server}; SBUtils.freeAndNil(holder); server = (TElHTTPSServer) holder[0]; }
    }

    return result;
  }

  public final void processHeaders(TElHTTPSServer server, TElHTTPServerRequestParams requestInfo, TSBBoolean accepted)
      throws Exception
  {
    // Checks the licence; a licence key without the needed package throws a licence error and
    // stops processing.
    SBUtils.checkLicenseKey();
    if (SBUtils.swSLicenseKeySet())
    {
      if (!SBUtils.swSPackageIncluded(25))
      {
        throw new EElLicenseError("Your ObnoRix license key doesn't enable the requested functionality. Please check if you have a license for the components that you are trying to use.");
      }
    }

    {
      TElDumper dumper__ = SBDumper.Dumper;
      if (((dumper__ != null) && (dumper__.getLevel().fpcOrdinal() != 0)))
      {
        {
          TElDumper dumper = SBDumper.Dumper;
          String[] message = new String[1];
          ArrayHelper.initialize(message, 0);
          message[0] = "";
          ArrayHelper.concat("RequestInfo URL: ", requestInfo.getURL(), message);
          dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SAMLIDP", 
            "SBSAMLIdentityProvider", "TElSAMLIdentityProvider", "ProcessHeaders", message[0]);
        }
        {
          TElDumper dumper = SBDumper.Dumper;
          String[] message = new String[1];
          ArrayHelper.initialize(message, 0);
          message[0] = "";
          ArrayHelper.concat("RequestInfo CustomMethod: ", requestInfo.getCustomMethod(), message);
          dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SAMLIDP", 
            "SBSAMLIdentityProvider", "TElSAMLIdentityProvider", "ProcessHeaders", message[0]);
        }
        {
          TElDumper dumper = SBDumper.Dumper;
          String[] message = new String[1];
          ArrayHelper.initialize(message, 0);
          message[0] = "";
          ArrayHelper.concat("RequestInfo AuthMethod: ", requestInfo.getAuthMethod(), message);
          dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SAMLIDP", 
            "SBSAMLIdentityProvider", "TElSAMLIdentityProvider", "ProcessHeaders", message[0]);
        }
        {
          TElDumper dumper = SBDumper.Dumper;
          String[] message = new String[1];
          ArrayHelper.initialize(message, 0);
          message[0] = "";
          ArrayHelper.concat("RequestInfo Method: ", SBStrUtils.intToStr(requestInfo.getMethod().fpcOrdinal()), message);
          dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SAMLIDP", 
            "SBSAMLIdentityProvider", "TElSAMLIdentityProvider", "ProcessHeaders", message[0]);
        }
        {
          TElDumper dumper = SBDumper.Dumper;
          String[] message = new String[1];
          ArrayHelper.initialize(message, 0);
          message[0] = "";
          ArrayHelper.concat("RequestInfo RequireAuth: ", SBUtils.sbBoolToStr(requestInfo.getRequireAuth()), message);
          dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SAMLIDP", 
            "SBSAMLIdentityProvider", "TElSAMLIdentityProvider", "ProcessHeaders", message[0]);
        }
        {
          TElDumper dumper = SBDumper.Dumper;
          String[] message = new String[1];
          ArrayHelper.initialize(message, 0);
          message[0] = "";
          ArrayHelper.concat("RequestInfo RequireOAuth2: ", SBUtils.sbBoolToStr(requestInfo.getRequireOAuth2()), message);
          dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SAMLIDP", 
            "SBSAMLIdentityProvider", "TElSAMLIdentityProvider", "ProcessHeaders", message[0]);
        }
      }
    }

    // Without a session manager the request is not accepted and nothing else is set up.
    if (FSessionMgr == null)
    {
      reportError(749584, "Configuration incomplete: the Session Manager component is not assigned", true, false);
      TSBBoolean.assign(false).fpcDeepCopy(accepted);
    }
    else
    {
      // Per-request state is reset here; processRequest and sendResponse depend on all of it.
      FCurrentRequest = requestInfo;
      FCurrentResponse = new TElHTTPServerResponseParams();
      // The URL is cut to its path, so endpoint comparisons use paths only.
      FCurrentRequest.setURL(SBSAMLIdentityProvider.urlExtractPath(FCurrentRequest.getURL()));
      // Fixed length, not chunked, unless the resource path in processRequest switches to chunked.
      FCurrentResponse.setContentLength(0);
      FCurrentResponse.setUseChunkedTransfer(false);
      // Both buffers are emptied so nothing from the previous request remains.
      FData.setLength(0);
      FResponse.setLength(0);

      TSBBoolean.assign(true).fpcDeepCopy(accepted);

      // 500 by default, until a handler sets another status.
      FCurrentResponse.setStatusCode(500);

      String[] localSession = new String[1];
      ArrayHelper.initialize(localSession, 0);
      // The session ID comes from the session cookie, or is empty.
      processCookies(localSession);

      FCurrentSession = null;
      FDestroySession = false;
      // An unknown or empty ID creates a new session.
      FCurrentSession = (TElSAMLIDPSession) findSession(localSession[0], true);

      // If the message body is empty, process the request.

      if (FCurrentRequest.getContentLength() <= 0)
      {
        // A bodiless request is processed and answered now; one with a body waits for
        // doRequestBodyReceived.
        processRequest(server);
        sendResponse(server);
      }

      {
        TElDumper dumper__ = SBDumper.Dumper;
        if (((dumper__ != null) && (dumper__.getLevel().fpcOrdinal() != 0)))
        {
          {
            TElDumper dumper = SBDumper.Dumper;
            String[] message = new String[1];
            ArrayHelper.initialize(message, 0);
            message[0] = "";
            ArrayHelper.concat("Accepted: ", SBUtils.sbBoolToStr(TSBBoolean.assign(accepted)), message);
            dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SAMLIDP", 
              "SBSAMLIdentityProvider", "TElSAMLIdentityProvider", "ProcessHeaders", message[0]);
          }
        }
      }
    }
  }

    /**
     * Starts IdP-initiated SSO: logs the user in by the chosen class, or redirects straight to the
     * IdP SSO page when already logged in.
     */
    public final void processIdPSSORequest(TElHTTPSServer Server)
    {
        String[] idps;
        TSBString authCls;
        TElStringList names;

        authCls = new TSBString();
        idps = new String[0];
        StringHelper.initStrings(idps, 0);
        TElDumper dumper = SBDumper.Dumper;
        if (dumper != null && dumper.getLevel().fpcOrdinal() != 0)
        {
            String[] msg = new String[1];
            StringHelper.initStrings(msg, 0);
            msg[0] = "";
            StringHelper.concat("FCurrentSession LoggedIn: ", SBUtils.sbBoolToStr(FCurrentSession.getLoggedIn()), msg);
            dumper.writeString(TSBDumperDetailLevel.ddlDebug,
                getInternalObjectID(), "SAMLIDP", "SBSAMLIdentityProvider", "TElSAMLIdentityProvider",
                "ProcessIdPSSORequest", msg[0]);
        }
        // Without an auth source the IdP cannot log anyone in.
        if (FAuthSource != null)
        {
            // Marks the session, so later replies use a plain Response without InResponseTo.
            FCurrentSession.setIdPSSO(true);
            if (!FCurrentSession.getLoggedIn())
            {
                changeSessionStage(TSBSAMLIDPStage.idpsIdPSSORecv);
                boolean found = false;
                String fmt;
                String nm;
                // Only the default NameID format is tried.
                fmt = FDefaultNameIDPolicyFormat;
                String[] supportedTypes = FAuthSource.getSupportedIdentifierTypes();
                if (supportedTypes != null)
                {
                    for (String tempNm : supportedTypes)
                    {
                        nm = tempNm;
                        if (SBStrUtils.stringEquals(nm, fmt))
                        {
                            FCurrentSession.setNameIDPolicyFormat(nm);
                            found = true;
                            break;
                        }
                    }
                }
                // With the format supported, the class depends on SSL mode and may be changed by
                // OnChooseAuthnContext.
                if (found)
                {
                    if (!Server.getSSLMode())
                        FCurrentSession.setAuthnContextClassRef("urn:oasis:names:tc:SAML:2.0:ac:classes:Password");
                    else
                        FCurrentSession.setAuthnContextClassRef("urn:oasis:names:tc:SAML:2.0:ac:classes:PasswordProtectedTransport");
                    if (FOnChooseAuthnContext.method.method != null)
                    {
                        TSBString.assign(FCurrentSession.getAuthnContextClassRef()).fpcDeepCopy(authCls);
                        names = new TElStringList();
                        try
                        {
                            names.add(TSBString.assign(authCls));
                            // No request exists here, so null is passed; the list holds just the
                            // current class.
                            FOnChooseAuthnContext.invoke(this, null, names, authCls);
                        }
                        finally
                        {
                            Object[] os = {names};
                            SBUtils.freeAndNil(os);
                            names = (TElStringList) os[0];
                        }
                        FCurrentSession.setAuthnContextClassRef(TSBString.assign(authCls));
                    }
                    dumper = SBDumper.Dumper;
                    if (dumper != null && dumper.getLevel().fpcOrdinal() != 0)
                    {
                        String[] msg = new String[1];
                        StringHelper.initStrings(msg, 0);
                        msg[0] = "";
                        StringHelper.concat("FCurrentSession AuthnContextClassRef: ", FCurrentSession.getAuthnContextClassRef(), msg);
                        dumper.writeString(TSBDumperDetailLevel.ddlDebug,
                            getInternalObjectID(), "SAMLIDP", "SBSAMLIdentityProvider", "TElSAMLIdentityProvider",
                            "ProcessIdPSSORequest", msg[0]);
                    }
                    String authnContextClassRef = FCurrentSession.getAuthnContextClassRef();
                    // An empty class from the handler ends in 500.
                    if (authnContextClassRef == null || authnContextClassRef.length() == 0)
                    {
                        reportError(749586, "No authentication context", true, false);
                        setResponseStatus(500);
                        return;
                    }
                    // InternetProtocol goes straight to the IdP SSO page unless the client is
                    // blocked; no user name is set on this path.
                    if (SBStrUtils.stringEquals(FCurrentSession.getAuthnContextClassRef(),
                        "urn:oasis:names:tc:SAML:2.0:ac:classes:InternetProtocol"))
                    {
                        if (FBlockedClientIP)
                        {
                            reportError(749586, "The client IP address is on the blocked list", true, false);
                            setResponseStatus(403);
                        }
                        else
                        {
                            FCurrentResponse.setStatusCode(302);
                            FCurrentResponse.setLocation(SBXMLSAMLCommon.composeEndpointURL(FURL, FIDPSSOPage));
                        }
                    }
                    else if (SBStrUtils.stringEquals(FCurrentSession.getAuthnContextClassRef(),
                        "urn:oasis:names:tc:SAML:2.0:ac:classes:Password"))
                    {
                        // The form posts to FSSO + "/login"; after acceptance processChallenge
                        // redirects back to the IdP SSO page.
                        createLoginForm(FCurrentSession.getCustomAuthFlow());
                    }
                    else if (SBStrUtils.stringEquals(FCurrentSession.getAuthnContextClassRef(),
                        "urn:oasis:names:tc:SAML:2.0:ac:classes:PasswordProtectedTransport"))
                    {
                        // The form is shown under SSL, or when the server is not active.
                        if (Server.getSSLMode() || !Server.getActive())
                            createLoginForm(FCurrentSession.getCustomAuthFlow());
                        else
                        {
                            reportError(749586, "TLS connection is required", true, false);
                            setResponseStatus(500);
                        }
                    }
                    else if (SBStrUtils.stringEquals(FCurrentSession.getAuthnContextClassRef(),
                        "urn:oasis:names:tc:SAML:2.0:ac:classes:InternetProtocolPassword"))
                    {
                        if (FBlockedClientIP)
                        {
                            reportError(749586, "The client IP address is on the blocked list", true, false);
                            setResponseStatus(403);
                        }
                        else
                            createLoginForm(FCurrentSession.getCustomAuthFlow());
                    }
                    else if (SBStrUtils.stringEquals(FCurrentSession.getAuthnContextClassRef(),
                        "urn:oasis:names:tc:SAML:2.0:ac:classes:TLSClient"))
                    {
                        // TLSClient requires the certificate kept for this connection.
                        if (FClientCertificate == null)
                        {
                            reportError(749586, "The client did not provide a TLS certificate", true, false);
                            setResponseStatus(403);
                        }
                        else
                        {
                            FCurrentSession.setLogin(FClientCertificate.getSubjectRDN().saveToDNString());
                            FCurrentSession.setCertificate(FClientCertificate);
                            // The certificate now belongs to the session.
                            FClientCertificate = null;
                            FCurrentResponse.setStatusCode(302);
                            FCurrentResponse.setLocation(SBXMLSAMLCommon.composeEndpointURL(FURL, FIDPSSOPage));
                        }
                    }
                    if (FOnSessionChanged.method.method != null)
                        FOnSessionChanged.invoke(this, FCurrentSession);
                }
                else
                {
                    // An unsupported default format ends in 500.
                    idps = new String[1];
                    StringHelper.initStrings(idps, 0);
                    idps[0] = "";
                    StringHelper.concat("Unsupported Name ID format: ", fmt, idps);
                    reportError(749585, idps[0], true, false);
                    setResponseStatus(500);
                }
            }
            else
            {
                // Already logged in: go on to the IdP SSO page.
                FCurrentResponse.setStatusCode(302);
                FCurrentResponse.setLocation(SBXMLSAMLCommon.composeEndpointURL(FURL, FIDPSSOPage));
            }
        }
        else
        {
            // The reply is built through createResponse even though the session is marked for
            // IdP-initiated SSO only when an auth source exists.
            reportError(749584, "Configuration incomplete: the AuthSource component is not assigned", true, false);
            createResponse("urn:oasis:names:tc:SAML:2.0:status:Responder",
                "urn:oasis:names:tc:SAML:2.0:status:RequestDenied");
        }
    }

    /**
     * Finishes IdP-initiated SSO for link SPIndex (an index into FIdPSSOLinks) by sending a
     * Success reply with assertions to that service provider.
     */
    public final void processIdPSSOURL(int SPIndex)
    {
        TElSAMLServiceProviderInfo sp;
        TElSAMLIdPSSOLink sacLink;
        TElSAMLEndpoint defaultSAC;
        String msg;
        TElDumper dumper = SBDumper.Dumper;
        if (dumper != null && dumper.getLevel().fpcOrdinal() != 0)
        {
            String[] msg1 = new String[1];
            StringHelper.initStrings(msg1, 0);
            msg1[0] = "";
            StringHelper.concat("SPIndex: ", SBStrUtils.intToStr(SPIndex), msg1);
            dumper.writeString(TSBDumperDetailLevel.ddlDebug,
                getInternalObjectID(), "SAMLIDP", "SBSAMLIdentityProvider", "TElSAMLIdentityProvider",
                "ProcessIdPSSOURL", msg1[0]);
        }
        if (SPIndex >= 0)
        {
            // Only a negative index is rejected before the lookup.
            sacLink = (TElSAMLIdPSSOLink) FIdPSSOLinks.getItem(SPIndex);
            // The link must point at an existing service provider.
            if (sacLink != null && sacLink.getSPIndex() >= 0 && (FSPList.getCount() > sacLink.getSPIndex()))
            {
                sp = (TElSAMLServiceProviderInfo) FSPList.getItem(sacLink.getSPIndex());
                FCurrentSP = sp;
                FCurrentSession.setLastSP(FCurrentSP);
                // Same ACS fallback as loadRequest: default endpoint, then the preferred binding,
                // then the first ACS.
                defaultSAC = FCurrentSP.findDefaultAssertionConsumerServiceEP();
                if (defaultSAC == null)
                    defaultSAC = FCurrentSP.findAssertionConsumerServiceEP(FPreferredSingleSignOnResponseBinding);
                if (defaultSAC == null)
                {
                    if (FCurrentSP.getAssertionConsumerServiceCount() <= 0)
                    {
                        reportError(749583, "No destination endpoint located", true, false);
                        createResponse("urn:oasis:names:tc:SAML:2.0:status:Responder",
                            "urn:oasis:names:tc:SAML:2.0:status:RequestDenied");
                        return;
                    }
                    else
                        defaultSAC = FCurrentSP.getAssertionConsumerServices(0);
                }
                FCurrentSession.setBinding(defaultSAC.getBinding());
                FCurrentSession.setResponseLocation(defaultSAC.getLocation());
                // The link's relay state travels with the reply.
                FCurrentSession.setRelayState(sacLink.getRelayState());
                // A new 32-character index for this login at the service provider.
                FCurrentSession.setSessionIndex(SBXMLSAMLCore.generateID(32));
                if (FOnSessionChanged.method.method != null)
                    FOnSessionChanged.invoke(this, FCurrentSession);
                // Success with assertions, delivered through the chosen ACS binding.
                createResponse("urn:oasis:names:tc:SAML:2.0:status:Success");
                return;
            }
            else
                msg = "IdP SSO link or SP is wrong";
        }
        else
            msg = "SP index is wrong";
        // Bad link or SP index: RequestDenied.
        reportError(749587, msg, true, false);
        createResponse("urn:oasis:names:tc:SAML:2.0:status:Responder",
            "urn:oasis:names:tc:SAML:2.0:status:RequestDenied");
    }

    /**
     * Processes a posted login form outside the live server. Response receives the reply bytes and
     * isRedirect whether the status is 302; FormID is not read.
     */
    public final TSBSAMLRequestProcessingResult processLoginForm(long FormID,
        TSBString SessionIdentifier, byte[] Data, byte[][] Response,
        TSBBoolean isRedirect)
    {
        TSBSAMLRequestProcessingResult result;
        TSBString SessionIdentifierCopy;

        result = TSBSAMLRequestProcessingResult.srprUnknown;
        SessionIdentifierCopy = new TSBString();
        TSBString.assign("").fpcDeepCopy(SessionIdentifierCopy);
        // A given session ID is used; otherwise OnSessionInfoNeeded supplies one.
        if (SessionIdentifier.value != null && SessionIdentifier.value.length() > 0)
            SessionIdentifier.fpcDeepCopy(SessionIdentifierCopy);
        else
        {
            if (FOnSessionInfoNeeded.method.method != null)
                FOnSessionInfoNeeded.invoke(this, SessionIdentifierCopy);
            else
                TSBString.assign("").fpcDeepCopy(SessionIdentifierCopy);
        }
        // No new session is created: a login form needs the session that showed it.
        FCurrentSession = ((TElSAMLIDPSession) findSession(TSBString.assign(SessionIdentifierCopy), false));
        if (FCurrentSession != null)
        {
            // The caller learns the ID of the session actually found.
            TSBString.assign(FCurrentSession.getSession()).fpcDeepCopy(SessionIdentifier);
            FData.setLength(0);
            // The form data takes the place of a received body.
            FData.write(Data, 0, Data != null ? Data.length : 0);
            FData.setPosition(0);
        }
        // Temporary response parameters, freed in the finally block.
        FCurrentResponse = new TElHTTPServerResponseParams();
        try
        {
            if (FCurrentSession != null)
            {
                // The custom-flow flag is passed for form.
                result = processChallenge(FCurrentSession.getCustomAuthFlow());
                TSBBoolean.assign(FCurrentResponse.getStatusCode() == 302).fpcDeepCopy(isRedirect);
                FResponse.setPosition(0);
                // The whole of FResponse becomes the reply.
                Response[0] = SBXMLSAMLCore.streamToArray(FResponse);
            }
            else
            {
                // Unknown session: 404 and a transport error.
                reportError(749573, "Session context not found, cannot match the request to an authentication flow", true, false);
                setResponseStatus(404);
                result = TSBSAMLRequestProcessingResult.srprTransportError;
                TSBBoolean.assign(false).fpcDeepCopy(isRedirect);
            }
        }
        finally
        {
            Object[] os = {FCurrentResponse};
            SBUtils.freeAndNil(os);
            FCurrentResponse = (TElHTTPServerResponseParams) os[0];
        }
        return result;
    }

    /**
     * Handles a LogoutRequest: events, SOAP logout of the other service providers, then a
     * LogoutResponse and destruction of the session.
     */
    public final TSBSAMLRequestProcessingResult processLogoutRequest(
        TElHTTPSServer Server, TElSAMLLogoutRequestElement Request)
    {
        String name;
        String fmt;
        int process;
        TSBInteger rejection;
        TSBSAMLRequestProcessingResult result;
        String status;
        String substatus;

        rejection = new TSBInteger();
        result = TSBSAMLRequestProcessingResult.srprUnknown;
        TElDumper dumper = SBDumper.Dumper;
        if (dumper != null && dumper.getLevel().fpcOrdinal() != 0)
        {
            String[] msg = new String[1];
            StringHelper.initStrings(msg, 0);
            msg[0] = "";
            StringHelper.concat("FCurrentSession SessionIndex: ", FCurrentSession.getSessionIndex(), msg);
            dumper.writeString(TSBDumperDetailLevel.ddlDebug,
                getInternalObjectID(), "SAMLIDP", "SBSAMLIdentityProvider", "TElSAMLIdentityProvider",
                "ProcessLogoutRequest", msg[0]);
        }
        // Remembered for the LogoutResponse.
        FCurrentSession.setLogoutRequestID(Request.getID());
        // Action convention as for AuthnRequest: 3 rejects, 2 answers with an empty response.
        TSBInteger.assign(1).fpcDeepCopy(rejection);
        if (FOnSAMLMessageReceived.method.method != null)
            FOnSAMLMessageReceived.invoke(this, Request, null, FCurrentRequestBody, rejection);

        if ((TSBInteger.equal(rejection, 3)))
        {
            reportError(749582, "SAML message rejected by user", true, false);
            result = createResponse("urn:oasis:names:tc:SAML:2.0:status:Responder",
                "urn:oasis:names:tc:SAML:2.0:status:RequestDenied");
            return result;
        }
        else
            if ((TSBInteger.equal(rejection, 2)))
            {
                result = createResponse("urn:oasis:names:tc:SAML:2.0:status:Responder",
                    "urn:oasis:names:tc:SAML:2.0:status:RequestDenied", true);
                return result;
            }

        // Handlers receive empty strings when the request carries no NameID element.
        if (!(Request.getNameID() instanceof TElSAMLNameIDElement))
        {
            name = "";
            fmt = "";
        }
        else
        {
            name = ((TElSAMLNameIDElement) Request.getNameID()).getValue();
            fmt = ((TElSAMLNameIDElement) Request.getNameID()).getFormat();
        }

        // The second event uses the same convention.
        TSBInteger.assign(1).fpcDeepCopy(rejection);
        if (FOnLogoutRequestReceived.method.method != null)
            FOnLogoutRequestReceived.invoke(this, Request, name, fmt, rejection);

        if ((TSBInteger.equal(rejection, 3)))
        {
            reportError(749582, "Logout Request rejected by user", true, false);
            result = createResponse("urn:oasis:names:tc:SAML:2.0:status:Responder",
                "urn:oasis:names:tc:SAML:2.0:status:RequestDenied");
            return result;
        }
        else
            if ((TSBInteger.equal(rejection, 2)))
            {
                result = createResponse("urn:oasis:names:tc:SAML:2.0:status:Responder",
                    "urn:oasis:names:tc:SAML:2.0:status:RequestDenied", true);
                return result;
            }

        // Marks the session before other service providers are contacted.
        changeSessionStage(TSBSAMLIDPStage.idpsLogoutRequestRecv);
        process = 0;

        // The service provider that sent this request is skipped; all others are logged out via SOAP
        for (int i = 0; i <= FCurrentSession.getServiceProviders().getCount() - 1; i++)
        {
            // Keys of the SP map are session indexes; the entry with this session's own index is
            // the requester and is skipped.
            if (!SBStrUtils.stringEquals(FCurrentSession.getSessionIndex(), FCurrentSession.getServiceProviders().getStringKeys(i)))
                if (performLogoutRequestSOAP(FCurrentSession.getServiceProviders().getStringKeys(i),
                    (TElSAMLServiceProviderInfo) FCurrentSession.getServiceProviders().getValues(i)))
                    process++;
        }
        dumper = SBDumper.Dumper;
        if (dumper != null && dumper.getLevel().fpcOrdinal() != 0)
        {
            String[] msg = new String[1];
            StringHelper.initStrings(msg, 0);
            msg[0] = "";
            StringHelper.concat("Succeed: ", SBStrUtils.intToStr(process), msg);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug,
                getInternalObjectID(), "SAMLIDP", "SBSAMLIdentityProvider", "TElSAMLIdentityProvider",
                "ProcessLogoutRequest", msg[0]);
            TElDumper dumper2 = SBDumper.Dumper;
            String objectID = getInternalObjectID();
            String[] msg2 = new String[1];
            StringHelper.initStrings(msg2, 0);
            msg2[0] = "";
            StringHelper.concat("FCurrentSession ServiceProviders Count: ",
                SBStrUtils.intToStr(FCurrentSession.getServiceProviders().getCount()), msg2);
            dumper2.writeString(TSBDumperDetailLevel.ddlDebug, objectID,
                "SAMLIDP", "SBSAMLIdentityProvider", "TElSAMLIdentityProvider",
                "ProcessLogoutRequest", msg2[0]);
        }
        // Success needs every other SP to succeed. With three entries (the requester plus two
        // others) and one success, 2 != 1 gives PartialLogout; with only the requester, 0 == 0
        // gives Success.
        if ((FCurrentSession.getServiceProviders().getCount() - 1) != process)
        {
            result = TSBSAMLRequestProcessingResult.srprSAMLError;
            status = "urn:oasis:names:tc:SAML:2.0:status:Responder";
            substatus = "urn:oasis:names:tc:SAML:2.0:status:PartialLogout";
        }
        else
        {
            status = "urn:oasis:names:tc:SAML:2.0:status:Success";
            substatus = SBStrUtils.EmptyString;
            result = TSBSAMLRequestProcessingResult.srprSAMLMessage;
        }
        // The completion event gets the name and a flag from the result.
        if (FOnLogoutCompleted.method.method != null)
            FOnLogoutCompleted.invoke(this, name, result.fpcOrdinal() == 5);
        // Marked before the reply, so createResponse and setResponseStatus start from destroy.
        FDestroySession = true;
        // The LogoutResponse goes through the binding chosen in loadRequest.
        result = createResponse(status, substatus);

        changeSessionStage(TSBSAMLIDPStage.idpsLogoutResponsePrepared);

        // Set again because setResponseStatus inside createResponse copies a flag that
        // OnResponseStatusCode may have cleared.
        FDestroySession = true;
        return result;
    }
	// Buffer size for receiving / transmitting data. Data received or sent
	// multiple times if it exceeds this value.
	static int sendBufferSize = 1048576;

	/*
	 * Process the incoming request. Call this method on SSO/SLO endpoint calls.
	 * <p>
	 * CurrentRequest field should be set.
	 */

	public final void processRequest(TElHTTPSServer sender) throws Exception
	{
		// Every flag and counter is a holder object, so the events can write back into it.
		TSBInteger resourceState = new TSBInteger();
		TSBBoolean readAllowed = new TSBBoolean();
		TSBBoolean seekAllowed = new TSBBoolean();
		TSBBoolean writeAllowed = new TSBBoolean();
		TSBObject resource = new TSBObject();
		TSBInteger rdBytes = new TSBInteger();
		java.lang.String[] skippedPaths = new String[0];
		ArrayHelper.initStringArray(skippedPaths, 0);
		byte[] SafeStorage = new byte[0];

		if (!(SBDumper.Dumper == null)  &&  SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
			java.lang.String[] logLine = new java.lang.String[1];
			ArrayHelper.initStringArray(logLine, 0);
			logLine[0] = "";
			ArrayHelper.concat("FCurrentRequest URL: ", FCurrentRequest.getURL(), logLine);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SAMLIDP", "SBSAMLIdentityProvider", "TElSAMLIdentityProvider", "ProcessRequest", logLine[0]);
		}

		// Reset per request; the resource streaming path sets it once it has sent.
		FResponseSent = false;
		
		// The metadata path answers with metadata regardless of session stage.
		if (SBStrUtils.stringEquals(FMetadataURL, FCurrentRequest.getURL()))
		{
			supplyMetadata();
			return;
		}

		// Index of the IdP SSO link whose URL equals the request path, or -1.
		int idpURL = isIdPSSOURLRequested(FCurrentRequest.getURL());
		java.lang.String[] loginURL = new java.lang.String[1];
		ArrayHelper.initStringArray(loginURL, 0);
		loginURL[0] = "";
		ArrayHelper.concat(FSSO, "/login", loginURL);
		// IdP-initiated SSO start: method ordinal 0 on FSSO + "/login", stage ordinal 0, 1, 3 or
		// 6, and the feature enabled.
		if (SBStrUtils.stringEquals(loginURL[0], FCurrentRequest.getURL())  && 
			(FCurrentRequest.getMethod().fpcOrdinal() == 0)  && 
			(FCurrentSession.getStage().fpcOrdinal() == 0  ||  FCurrentSession.getStage().fpcOrdinal() == 6  ||  FCurrentSession.getStage().fpcOrdinal() == 3  ||  FCurrentSession.getStage().fpcOrdinal() == 1)  && 
			FAllowIDPSSO)
		{
			processIdPSSORequest(sender);
			return;
		}
		else if (SBStrUtils.stringEquals(FIDPSSOPage, FCurrentRequest.getURL())  && 
			(FCurrentSession.getStage().fpcOrdinal() == 6)  && 
			FAllowIDPSSO  && 
			(FCurrentRequest.getMethod().fpcOrdinal() == 0))
		{
			// The IdP SSO page at stage ordinal 6 is served by the page-content event.
			sendCustomPage();
			return;
		}
		else if ((idpURL >= 0)  && 
			FAllowIDPSSO  && 
			(FCurrentRequest.getMethod().fpcOrdinal() == 0)  && 
			(FCurrentSession.getStage().fpcOrdinal() == 6))
		{
			// A link URL at stage ordinal 6 sends the Success reply for that link's service
			// provider.
			processIdPSSOURL(idpURL);
			return;
		}
		
		TElSAMLRequestAbstractType request;
		int errCode;
		
		// && binds tighter than ||. A stage other than ordinals 0 and 6, or a path under none of
		// FSSO, FSLS and FARS, goes to login or resource handling; otherwise the SAML endpoint
		// branch below runs.
		if ((FCurrentSession.getStage().fpcOrdinal() != 0)         && 
				(FCurrentSession.getStage().fpcOrdinal() != 6)         || 
				((!SBStrUtils.stringStartsWith(FCurrentRequest.getURL(), FSSO))  && 
				 (!SBStrUtils.stringStartsWith(FCurrentRequest.getURL(), FSLS))  && 
				 (!SBStrUtils.stringStartsWith(FCurrentRequest.getURL(), FARS))))
		{
			java.lang.String[] challengeURL = new java.lang.String[1];
			ArrayHelper.initStringArray(challengeURL, 0);
			challengeURL[0] = "";
			ArrayHelper.concat(FSSO, "/login", challengeURL);
			/*
			 * Is this an active login form POST request?
			 */
			if (SBStrUtils.stringEquals(challengeURL[0], FCurrentRequest.getURL())  && 
				(FCurrentRequest.getMethod().fpcOrdinal() == 1)  && 
				(FCurrentSession.getStage().fpcOrdinal() == 3))
			{
				// The login POST: method ordinal 1 at stage ordinal 3.
				processChallenge(FCurrentSession.getCustomAuthFlow());
				return;
			}
			
			// A new request to the SSO endpoint while the form is pending is loaded with FSSO as
			// the only accepted destination.
			if (SBStrUtils.stringStartsWith(FCurrentRequest.getURL(), FSSO)  && 
				(FCurrentSession.getStage().fpcOrdinal() == 3))
			{
				/*
				 * Authentication in progress, only the SSO endpoint is accepted
				 */
				java.lang.String[] newRequestData = new java.lang.String[1];
				ArrayHelper.initStringArray(newRequestData, 0);
				java.lang.String[] FCurrentRequestData = (java.lang.String[]) ArrayHelper.reallocArray(skippedPaths, newRequestData, false, true);
				// The single destination is FSSO under FURL.
				FCurrentRequestData[0] = SBXMLSAMLCommon.composeEndpointURL(FURL, FSSO);
				byte[] privKey = SBUtils.emptyArray();
				TElSAMLRequestAbstractType[] loadedRequest = {null};
				int[] loadedErrCode = {0};
				// The empty byte array makes loadRequest read from the current URL and FData.
				loadRequest(FCurrentRequestData, privKey, loadedRequest, loadedErrCode);
				request = loadedRequest[0];
				errCode = loadedErrCode[0];
				if (request != null  &&  correctRequestType(request))
				{
					if (request instanceof TElSAMLAuthnRequestElement)
					{
						// 1-based position of '?', 0 when the URL has no query part
						int ind = SBStrUtils.stringIndexOf(FCurrentRequest.getURL(), (char) 63);
						// For "/idp/SingleSignOnService?x=1", '?' is at 1-based position 25, so
						// the path is the first 24 characters.
						java.lang.String authURL;
						if (ind <= 1)
							authURL = FCurrentRequest.getURL();
						else 
							authURL = SBStrUtils.stringSubstring(FCurrentRequest.getURL(), 1, ind - 1);
						// AuthnRequests must arrive exactly at FSSO.
						if (!SBStrUtils.stringEquals(authURL, FSSO))
						{
							java.lang.String[] errText = new java.lang.String[1];
							ArrayHelper.initStringArray(errText, 0);
							errText[0] = "";
							java.lang.String[] errParts = new java.lang.String[3];
							ArrayHelper.initStringArray(errParts, 0);
							errParts[0] = "AuthnRequest received at a wrong endpoint (";
							errParts[1] = authURL;
							errParts[2] = ")";
							ArrayHelper.concatArray(errText, errParts);
							reportError(749574, errText[0], true, false);
							setResponseStatus(400);
							return;
						}
						processAuthnRequest(sender, (TElSAMLAuthnRequestElement) request);
						return;
					}
					// Any other accepted type at the SSO endpoint ends in 400.
					errCode = 400;
				}
				else if (errCode <= 0)
				{
					// No request and no error code from loadRequest: 400 with an explicit message.
					reportError(749574, "Unexpected request at SSO endpoint", true, false);
					setResponseStatus(400);
					return;
				}
				// Otherwise the code loadRequest suggested.
				setResponseStatus(errCode);
				return;
			}
			
			/*
			 * Now processing the event
			 */
			TSBInteger.assign(1).fpcDeepCopy(resourceState);
			// The resource handler may grant read, seek or write and set the state; 3 cancels.
			TSBBoolean.assign(false).fpcDeepCopy(readAllowed);
			TSBBoolean.assign(false).fpcDeepCopy(seekAllowed);
			TSBBoolean.assign(false).fpcDeepCopy(writeAllowed);
			TSBSAMLResourceRequestedEvent requestedEvent = FOnResourceRequested;
			if (requestedEvent.method.method != null)
			{
				requestedEvent.invoke(this, FCurrentRequest.getURL(), FCurrentRequest.getMethod(), readAllowed, seekAllowed, writeAllowed, resourceState);
			}
			// Recorded for getAllowWriting.
			FAllowWriting = TSBBoolean.assign(writeAllowed);
			
			// A cancelled request is reported, then gets the 404 below.
			if (!TSBInteger.not_equal(resourceState, 3))
			{
				java.lang.String[] errText = new java.lang.String[1];
				ArrayHelper.initStringArray(errText, 0);
				errText[0] = "";
				java.lang.String[] errParts = new java.lang.String[3];
				ArrayHelper.initStringArray(errParts, 0);
				errParts[0] = "Request to ";
				errParts[1] = FCurrentRequest.getURL();
				errParts[2] = " cancelled by the user";
				ArrayHelper.concatArray(errText, errParts);
				reportError(749582, errText[0], true, false);
			}
			else if (FOnResourceOpen.method.method != null)
			{
				// The resource name is the decoded path with FURL stripped.
				java.lang.String target = getRequestedResourceURL();
				if (!(SBDumper.Dumper == null)  &&  SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
					java.lang.String[] logLine = new java.lang.String[1];
					ArrayHelper.initStringArray(logLine, 0);
					logLine[0] = "";
					ArrayHelper.concat("Supplying resource at  ", target, logLine);
					SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SAMLIdP", "SBSAMLIdentityProvider", "TElSAMLIdentityProvider", "ProcessRequest", logLine[0]);
				}
				// The open handler returns the resource object through the holder; null gives 404.
				FOnResourceOpen.invoke(this, target, FCurrentRequest.getMethod(), resource);
				if (!TSBObject.not_equal(resource, (Object) null))
				{
					setResponseStatus(404);
					return;
				}
				setResponseStatus(200);
				
				/*
				 * Pass the uploaded data to the resource if writing is allowed
				 */
				if (TSBBoolean.and((FCurrentRequest.getMethod().fpcOrdinal() == 1  || 
						FCurrentRequest.getMethod().fpcOrdinal() == 6)  &&  FData.getSize() > 0L, writeAllowed)  && 
						FOnResourceWrite.method.method != null)
				{
					FData.setPosition(0L);
					while (true)
					{
						// Chunks of sendBufferSize (1048576 bytes): a 2.5 MiB body is written as 1
						// MiB, 1 MiB and 0.5 MiB, then a read of 0 ends the loop.
						byte[] buffer = (byte[]) ArrayHelper.reallocArray(SafeStorage, new byte[sendBufferSize], false, true);
						TSBInteger.assign(FData.read(buffer, 0, buffer != null ? buffer.length : 0)).fpcDeepCopy(rdBytes);
						// Only the bytes actually read are passed on.
						SafeStorage = (byte[]) ArrayHelper.reallocArray(buffer, new byte[TSBInteger.assign(rdBytes)], false, true);
						if (TSBInteger.greater(rdBytes, 0))
						{
							FOnResourceWrite.invoke(this, resource.value, SafeStorage);
						}
						if (TSBInteger.equal(rdBytes, 0))
						{
							// Rewound after the upload so later code can read the body again.
							FData.setPosition(0L);
							break;
						}
					}
				}
				
				// The session cookie is set here because sendResponse is skipped for streamed
				// responses.
				java.lang.String session = FCurrentSession.getSession();
				if (session != null  &&  session.length() > 0)
				{
					java.lang.String[] cookieText = new java.lang.String[1];
					ArrayHelper.initStringArray(cookieText, 0);
					cookieText[0] = "";
					java.lang.String[] cookieParts = new java.lang.String[4];
					ArrayHelper.initStringArray(cookieParts, 0);
					cookieParts[0] = FSessionCookieName;
					cookieParts[1] = "=";
					cookieParts[2] = FCurrentSession.getSession();
					cookieParts[3] = "; Path=/";
					ArrayHelper.concatArray(cookieText, cookieParts);
					java.lang.String cookie = cookieText[0];
					// An expiry is added only for a positive TTL; otherwise it is a session
					// cookie.
					if (FSessionTTL > 0)
					{
						java.lang.String expires = TElHTTPUtils.dateTimeToHTTPTime(FCurrentSession.getExpires());
						java.lang.String[] expiresText = new java.lang.String[1];
						ArrayHelper.initStringArray(expiresText, 0);
						expiresText[0] = cookie;
						java.lang.String[] expiresParts = new java.lang.String[3];
						ArrayHelper.initStringArray(expiresParts, 0);
						expiresParts[0] = cookie;
						expiresParts[1] = "; Expires=";
						expiresParts[2] = expires;
						ArrayHelper.concatArray(expiresText, expiresParts);
						cookie = expiresText[0];
						java.lang.String[] releasedExpires = new java.lang.String[1];
						ArrayHelper.initStringArray(releasedExpires, 0);
						releasedExpires[0] = expires;
						SBUtils.releaseString(releasedExpires);
					}
					FCurrentResponse.getCookies().add(cookie);
					java.lang.String[] releasedCookie = new java.lang.String[1];
					ArrayHelper.initStringArray(releasedCookie, 0);
					releasedCookie[0] = cookie;
					SBUtils.releaseString(releasedCookie);
				}
				
				/*
				 * OK, send it.
				 */
				FCurrentResponse.setUseChunkedTransfer(true);
				// Chunked transfer, because the resource length is not known; headers go out
				// before the body.
				sender.sendResponseHeaders(FCurrentRequest, FCurrentResponse);
				byte[] sendBuffer = (byte[]) ArrayHelper.reallocArray(SafeStorage, new byte[sendBufferSize], false, true);
				try 
				{
					do
					{
						TSBInteger.assign(sendBufferSize).fpcDeepCopy(rdBytes);
						// The read handler fills the buffer and reports the count; 0 ends the
						// stream.
						FOnResourceRead.invoke(this, resource.value, sendBuffer, rdBytes);
						if (TSBInteger.greater(rdBytes, 0))
						{
							sender.sendResponseData(sendBuffer, 0, TSBInteger.assign(rdBytes));
						}
					}
					while (!TSBInteger.equal(rdBytes, 0));
				}
				finally
				{
					// The close handler runs even when reading fails.
					FOnResourceClose.invoke(this, resource.value);
					byte[][] releasedBuffer = new byte[1][];
					ArrayHelper.initByteArrays(releasedBuffer, 0);
					releasedBuffer[0] = sendBuffer;
					SBUtils.releaseArray(releasedBuffer);
				}
				// Marks the response as sent so sendResponse only completes the exchange.
				FResponseSent = true;
				return;
			}
			// No open handler, or a cancelled request: 404. Control then falls through to
			// sendCustomPage, which replaces it with 200 and the handler's page when a
			// page-content handler exists.
			setResponseStatus(404);
		}
		else 
		{
			// Unless isGoogleNoLogout applies to a logout-endpoint request at stage ordinal 6, the
			// SAML message is loaded and dispatched.
			if (FCurrentSession.getStage().fpcOrdinal() != 6  || 
					!SBStrUtils.stringStartsWith(FCurrentRequest.getURL(), FSLS)  || 
					!isGoogleNoLogout())
			{
				/*
				 * No session or attempting to start a new SSO while having a valid session
				 */
				java.lang.String[] newRequestData = new java.lang.String[3];
				ArrayHelper.initStringArray(newRequestData, 0);
				java.lang.String[] FCurrentRequestData = (java.lang.String[]) ArrayHelper.reallocArray(skippedPaths, newRequestData, false, true);
				// Any of the three endpoints is an accepted destination.
				FCurrentRequestData[0] = SBXMLSAMLCommon.composeEndpointURL(FURL, FSSO);
				FCurrentRequestData[1] = SBXMLSAMLCommon.composeEndpointURL(FURL, FSLS);
				FCurrentRequestData[2] = SBXMLSAMLCommon.composeEndpointURL(FURL, FARS);
				byte[] privKey = SBUtils.emptyArray();
				TElSAMLRequestAbstractType[] loadedRequest = {null};
				int[] loadedErrCode = {0};
				loadRequest(FCurrentRequestData, privKey, loadedRequest, loadedErrCode);
				request = loadedRequest[0];
				errCode = loadedErrCode[0];
				if (request != null  &&  correctRequestType(request))
				{
					java.lang.String errMsg;
					// Each type must arrive under its own endpoint: AttributeQuery under FAQS,
					// ArtifactResolve under FARS, LogoutRequest under FSLS, AuthnRequest exactly
					// at FSSO.
					if (!(request instanceof TElSAMLAuthnRequestElement))
					{
						if (!(request instanceof TElSAMLLogoutRequestElement))
						{
							if (!(request instanceof TElSAMLArtifactResolveElement))
							{
								if (!(request instanceof TElSAMLAttributeQueryElement))
								{
									// Other accepted types get 400.
									processUnknownRequest();
									return;
								}
								if (SBStrUtils.stringStartsWith(FCurrentRequest.getURL(), FAQS))
								{
									processAttributeQueryRequest((TElSAMLAttributeQueryElement) request);
									return;
								}
								java.lang.String[] errText = new java.lang.String[1];
								ArrayHelper.initStringArray(errText, 0);
								errText[0] = "";
								java.lang.String[] errParts = new java.lang.String[3];
								ArrayHelper.initStringArray(errParts, 0);
								errParts[0] = "AttributeQuery received at a wrong endpoint (";
								errParts[1] = FCurrentRequest.getURL();
								errParts[2] = ")";
								ArrayHelper.concatArray(errText, errParts);
								errMsg = errText[0];
							}
							else 
							{
								if (SBStrUtils.stringStartsWith(FCurrentRequest.getURL(), FARS))
								{
									processArtifactResolveRequest((TElSAMLArtifactResolveElement) request);
									return;
								}
								java.lang.String[] errText = new java.lang.String[1];
								ArrayHelper.initStringArray(errText, 0);
								errText[0] = "";
								java.lang.String[] errParts = new java.lang.String[3];
								ArrayHelper.initStringArray(errParts, 0);
								errParts[0] = "ArtifactResolveRequest received at a wrong endpoint (";
								errParts[1] = FCurrentRequest.getURL();
								errParts[2] = ")";
								ArrayHelper.concatArray(errText, errParts);
								errMsg = errText[0];
							}
						}
						else 
						{
							if (SBStrUtils.stringStartsWith(FCurrentRequest.getURL(), FSLS))
							{
								processLogoutRequest(sender, (TElSAMLLogoutRequestElement) request);
								return;
							}
							java.lang.String[] errText = new java.lang.String[1];
							ArrayHelper.initStringArray(errText, 0);
							errText[0] = "";
							java.lang.String[] errParts = new java.lang.String[3];
							ArrayHelper.initStringArray(errParts, 0);
							errParts[0] = "LogoutRequest received at a wrong endpoint (";
							errParts[1] = FCurrentRequest.getURL();
							errParts[2] = ")";
							ArrayHelper.concatArray(errText, errParts);
							errMsg = errText[0];
						}
						reportError(749574, errMsg, true, false);
						setResponseStatus(400);
						return;
					}
					// 1-based position of '?', 0 when the URL has no query part
					int ind = SBStrUtils.stringIndexOf(FCurrentRequest.getURL(), (char) 63);
					java.lang.String authURL;
					if (ind <= 1)
						authURL = FCurrentRequest.getURL();
					else 
						authURL = SBStrUtils.stringSubstring(FCurrentRequest.getURL(), 1, ind - 1);
					// AuthnRequests elsewhere than FSSO itself are refused with 400.
					if (!SBStrUtils.stringEquals(authURL, FSSO))
					{
						java.lang.String[] errText = new java.lang.String[1];
						ArrayHelper.initStringArray(errText, 0);
						errText[0] = "";
						java.lang.String[] errParts = new java.lang.String[3];
						ArrayHelper.initStringArray(errParts, 0);
						errParts[0] = "AuthnRequest received at a wrong endpoint (";
						errParts[1] = authURL;
						errParts[2] = ")";
						ArrayHelper.concatArray(errText, errParts);
						errMsg = errText[0];
						reportError(749574, errMsg, true, false);
						setResponseStatus(400);
						return;
					}
					processAuthnRequest(sender, (TElSAMLAuthnRequestElement) request);
					return;
				}
				// No request: 400 unless loadRequest supplied an HTTP code.
				if (errCode <= 0)
				{
					reportError(749574, "Unknown, unsupported, or unexpected request", true, false);
					setResponseStatus(400);
					return;
				}
				setResponseStatus(errCode);
				return;
			}
			// Logout without a SAML exchange: the stage is marked and the session will be
			// destroyed in sendResponse.
			changeSessionStage(TSBSAMLIDPStage.idpsLogoutRequestRecv);
			FDestroySession = true;
		}
		
		// The page-content event supplies the page for the local logout and for unresolved
		// resources.
		sendCustomPage();
	}
	
	/*
	 * Processes the AuthnRequest. It accepts the AuthnRequest
	 * and the session info as input parameters and returns a properly
	 * formatted response in output. 
	 */
	public final TSBSAMLRequestProcessingResult processSignOnRequest(long InAuthnRequestLen, TSBString OutSessionID, byte[] InAuthnRequest, byte[][] OutAuthnResponse, TSBBoolean AuthFlowBroken
	) throws ClassNotFoundException
	{
		// Processes an AuthnRequest given as bytes, outside the live server. OutSessionID returns
		// the session used, OutAuthnResponse the reply bytes, and AuthFlowBroken whether it is a
		// 302.
		TSBSAMLRequestProcessingResult result;
		TSBString sid = new TSBString();
		java.lang.String[] possibleEndpointURLs = new String[0];
		ArrayHelper.initStringArray(possibleEndpointURLs, 0);
		TElSAMLRequestAbstractType request;
		int ei = 0;
		result = TSBSAMLRequestProcessingResult.srprUnknown;
		TSBString.assign("").fpcDeepCopy(sid);
		/*
		 * Find or create a session. If the session ID is provided, and the corresponding
		 * session exists, it is re-used, otherwise, a new session is created for
		 * this request
		 */
		if (OutSessionID.value == null  || 
				(OutSessionID.value.length() <= 0))
		{
			// With no session ID given, OnSessionInfoNeeded may supply one.
			if (FOnSessionInfoNeeded.method.method == null)
				TSBString.assign("").fpcDeepCopy(sid);
			else 
				FOnSessionInfoNeeded.invoke(this, sid);
		}
		else 
			OutSessionID.fpcDeepCopy(sid);
		
		// A session is always found or created here.
		FCurrentSession = (TElSAMLIDPSession) findSession(TSBString.assign(sid), true);
		TSBString.assign(FCurrentSession.getSession()).fpcDeepCopy(OutSessionID);
		
		// Temporary response parameters, freed in the finally block.
		FCurrentResponse = new TElHTTPServerResponseParams();
		try 
		{
			/*
			 * Attempting to load the request
			 */
			java.lang.String[] newEndpointURLs = new java.lang.String[1];
			ArrayHelper.initStringArray(newEndpointURLs, 0);
			// Only FSSO under FURL is an accepted destination.
			possibleEndpointURLs = (java.lang.String[]) ArrayHelper.reallocArray(possibleEndpointURLs, newEndpointURLs, false, true);
			// Only the FSSO endpoint is accepted here, as its URL under FURL.
			possibleEndpointURLs[0] = SBXMLSAMLCommon.composeEndpointURL(FURL, FSSO);
			TElSAMLRequestAbstractType[] loadedRequest = {null};
			int[] loadedErrCode = {0};
			result = loadRequest(possibleEndpointURLs, InAuthnRequest, loadedRequest, loadedErrCode);
			request = loadedRequest[0];
			ei = loadedErrCode[0];
			// Loaded correctly but not an AuthnRequest: RequestUnsupported.
			if (request != null  &&  correctRequestType(request))
			{
				if (!(request instanceof TElSAMLAuthnRequestElement))
				{
					java.lang.String[] errText = new java.lang.String[1];
					ArrayHelper.initStringArray(errText, 0);
					errText[0] = "";
					ArrayHelper.concat("Unexpected request received: ", request.getElementName(), errText);
					reportError(749574, errText[0], true, false);
					// With a null server below, SSL is treated as off and the server-active checks
					// do not refuse PasswordProtectedTransport.
					result = createResponse("urn:oasis:names:tc:SAML:2.0:status:Responder", "urn:oasis:names:tc:SAML:2.0:status:RequestUnsupported");
				}
				else 
					result = processAuthnRequest(null, (TElSAMLAuthnRequestElement) request);
				
				FResponse.setPosition(0);
				
				// The reply bytes are the whole of FResponse.
				OutAuthnResponse[0] = SBXMLSAMLCore.streamToArray(FResponse);
				TSBBoolean.assign(FCurrentResponse.getStatusCode() == 302).fpcDeepCopy(AuthFlowBroken);
			}
			else 
			{
				java.lang.String elementName = request != null ? request.getElementName() : "<NULL>";
				java.lang.String[] errText = new java.lang.String[1];
				ArrayHelper.initStringArray(errText, 0);
				errText[0] = "";
				ArrayHelper.concat("Unexpected request received: ", elementName, errText);
				reportError(749574, errText[0], true, false);
				
				if (ei <= 0)
					setResponseStatus(400);
				else 
					setResponseStatus(ei);
				
				// An unknown result becomes a transport error; a SAML error already sent by
				// loadRequest is kept.
				if (result.fpcOrdinal() == 0)
					result = TSBSAMLRequestProcessingResult.srprTransportError;
			}
		}
		finally
		{
			java.lang.Object[] tempObject = {FCurrentResponse};
			SBUtils.freeAndNil(tempObject);
			FCurrentResponse = (TElHTTPServerResponseParams) tempObject[0];
		}
		
		return result;
	}
  /**
   * Processes a LogoutRequest given as bytes. Session carries the session ID in and out, Response
   * the reply bytes, and useREDIRBinding whether the status is 302; IssueInstant is not read.
   */
  public final TSBSAMLRequestProcessingResult processSignOutRequest(long IssueInstant, TSBString Session, byte[] Request, byte[][] Response, TSBBoolean useREDIRBinding) {
	  TSBString session = new TSBString();
	  String[] postData = new String[0]; ArrayHelper.initStrings(postData, 0);
	  TSBSAMLRequestProcessingResult ret = TSBSAMLRequestProcessingResult.srprUnknown;
	  TElSAMLRequestAbstractType Request2;
	  int StatusCode;
	  TElSAMLLogoutRequestElement LogoutRequest;
	  String sessionIdx;
	  TElSAMLSession s;
	  
	  TSBString.assign("").fpcDeepCopy(session);
	  
	  if (Session.value != null && Session.value.length() > 0)
		  Session.fpcDeepCopy(session);
	  else
		  if (FOnSessionInfoNeeded.method.method != null)
		  	FOnSessionInfoNeeded.invoke(this, session);
		  else TSBString.assign("").fpcDeepCopy(session);
	  
	  
	  // A session is found or created for the given or supplied ID.
	  FCurrentSession = (TElSAMLIDPSession)(findSession(TSBString.assign(session), true));
	  
	  TSBString.assign(FCurrentSession.getSession()).fpcDeepCopy(Session);
	  FCurrentResponse = new TElHTTPServerResponseParams();
	  try
	  {
  		// The single accepted destination is FSLS under FURL.
  		String[] arrTmp1 = new String[1]; ArrayHelper.initStrings(arrTmp1, 0);
  		// loadRequest receives a single-element array holding the FSLS endpoint URL.
  		postData = (String[])((String[])ArrayHelper.concatArrays(postData, arrTmp1, false, true)); postData[0] = SBXMLSAMLCommon.composeEndpointURL(FURL, FSLS);
  		try
  		{
  			TElSAMLRequestAbstractType[] arrTmp4 = {null}; int[] arrTmp5 = {0}; ret = loadRequest(postData, Request, arrTmp4, arrTmp5); Request2 = arrTmp4[0]; StatusCode = arrTmp5[0];
  		}
  		catch (Exception e)
  		{
  			// A loading exception is turned into 400 and a transport error.
  			reportError(749581, e.getMessage(), true, false);
				setResponseStatus(400);
  			return TSBSAMLRequestProcessingResult.srprTransportError;
  		}
  		
  		// Not a known request type: the suggested code or 400, and a transport error unless
  		// loadRequest produced a result.
  		if ((Request2 == null) || !correctRequestType(Request2))
  		{
  			String[] arrTmp6 = new String[1]; ArrayHelper.initStrings(arrTmp6, 0); arrTmp6[0] = "";
  			String elementName = "<NULL>";
  			if (Request2 != null)
  				elementName = Request2.getElementName();
  			ArrayHelper.concatStrings("Unexpected request received: ", elementName, arrTmp6);
  					
  			reportError(749574, arrTmp6[0], true, false);
  			if (StatusCode <= 0)
  				setResponseStatus(400);
  			else
  				setResponseStatus(StatusCode);
  			if (ret.fpcOrdinal() == 0)
  				return TSBSAMLRequestProcessingResult.srprTransportError;
  			else return ret;
  		}
  		
  		if (!(Request2 instanceof TElSAMLLogoutRequestElement))
  		{
  			String[] arrTmp6 = new String[1]; ArrayHelper.initStrings(arrTmp6, 0); arrTmp6[0] = "";
  			ArrayHelper.concatStrings("Unexpected request received: ", Request2.getElementName(), arrTmp6);
  					
  			reportError(749574, arrTmp6[0], true, false);
  			
  			// Known types other than LogoutRequest get RequestUnsupported.
  			ret = createResponse(
						"urn:oasis:names:tc:SAML:2.0:status:Responder", "urn:oasis:names:tc:SAML:2.0:status:RequestUnsupported");
  		}
  		else
  		{
  			// Process request.
  			ret = processLogoutRequest(null, (TElSAMLLogoutRequestElement)(Request2));
  			// For results with ordinal 1 or 2, the session named by the request is destroyed here,
  			// since no sendResponse follows to act on FDestroySession.
  			if ((ret.fpcOrdinal() == 2) || (ret.fpcOrdinal() == 1))
  			{
  				LogoutRequest = (TElSAMLLogoutRequestElement)(Request2);
  				
  				sessionIdx = "";
  				// The first SessionIndex of the request, or empty.
  				if (LogoutRequest.getSessionIndexes().getCount() > 0)
  			  	sessionIdx = LogoutRequest.getSessionIndexes().getString(0);
  				
  				// Found by session index or name identifier; it may differ from the current
  				// session.
  				s = findSession(LogoutRequest.getNameID(), sessionIdx);
  				if (s != null)
  				{
  					destroySession(s);
  					// The current session is dropped when a session was destroyed.
  					FCurrentSession = null;
  				}
  			}
  		}
  		FResponse.setPosition(0);
  		Response[0] = SBXMLSAMLCore.streamToArray(FResponse);
  		// 302 means the reply is a redirect URL.
  		TSBBoolean.assign(FCurrentResponse.getStatusCode() == 302).fpcDeepCopy(useREDIRBinding);
  		return ret;
	  }
	  finally
	  {
    	Object[] tObject2 = new Object[] {FCurrentResponse};
    	SBUtils.freeAndNil(tObject2);
    	FCurrentResponse = (TElHTTPServerResponseParams)(tObject2[0]);
	  }
  }
  public final void processUnknownRequest() {
  	// We do not process requests with unknown method.
  	setResponseStatus(400);
  }
  /**
   * Removes the IdP-initiated SSO link with the specified index from the IdP.
   *
   * @param LinkIndex Specifies the index of the IdP-initiated SSO link to remove.
   */
  public final void removeIdPSSOLink(int LinkIndex) {
  	// Out-of-range indexes are ignored.
  	if ((LinkIndex < 0) || (FIdPSSOLinks.getCount() <= LinkIndex))
	  {
  		return;
	  }
  	
	   // Delete the provided item from the collection.
  	FIdPSSOLinks.removeAt(LinkIndex);
  }
	/**
	 * Removes a service provider with the specified index from the IdP's list.
	 *
	 * @param SPIndex Specifies the index of the service provider to be removed.
	 */
  public final void removeServiceProvider(int SPIndex) {
	  // Delete the provided item from the collection.
  	if ((SPIndex < 0) || (FSPList.getCount() <= SPIndex))
		{
			return;
		}
		// Out-of-range indexes are ignored, as for links.
		FSPList.removeAt(SPIndex);
  }
  /**
   * Resolves an artifact at the current SP's SOAP artifact resolution endpoint and returns the
   * message XML it holds, or an empty string.
   */
  public final String resolveArtifact(String artifact) {
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
		{
			String[] arrTmp1 = new String[1]; ArrayHelper.initStrings(arrTmp1, 0); arrTmp1[0] = "";
			ArrayHelper.concatStrings("Artifact: ", artifact, arrTmp1);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SAMLIDP", "SBSAMLIdentityProvider", "TElSAMLIdentityProvider", "ResolveArtifact", arrTmp1[0]);
		}
  	String ret = SBStrUtils.EmptyString;
  	// TODo check the SP support the artifact profile and the ArtifactResolution endpoint or find one that does
  	TElSAMLEndpoint endpoint = FCurrentSP.findArtifactResolutionServiceEP((short)2);
  	// Needs FCurrentSP, set by loadRequest from the artifact's source ID.
  	if (null == endpoint)
  		return ret;
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
		{
			String[] arrTmp2 = new String[1]; ArrayHelper.initStrings(arrTmp2, 0); arrTmp2[0] = "";
			ArrayHelper.concatStrings("Endpoint Location: ", endpoint.getLocation(), arrTmp2);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SAMLIDP", "SBSAMLIdentityProvider", "TElSAMLIdentityProvider", "ResolveArtifact", arrTmp2[0]);
		}
  	// The request is freed after it has been serialized.
  	TElSAMLArtifactResolveElement request1 = createArtifactResolveRequest(artifact, endpoint.getLocation());
  	String binding1_loadRequestParam;
  	try {
	  	TSBSAMLRequestPreparedEvent  p = FOnRequestPrepared;
	  	if(p.method.method != null)
	  		p.invoke(this, request1);
	  	
	  	TElXMLDOMDocument doc = new TElXMLDOMDocument();
	  	try
	  	{
		  	doc.appendChild(request1.saveToXML(doc));
		  	TElSAMLSOAPBinding binding1 = new TElSAMLSOAPBinding();
		  	try {
		  		binding1.setOnXMLPrepared(FOnBindingXMLPrepared);
					
					TSBSAMLBeforeBindingUseEvent e = FOnBeforeBindingUse;
					// invoke the event
					if (e.method.method != null)
							e.invoke(this, binding1, TSBSAMLBindingMode.sbmOutgoingRequest);
			  	// The SOAP envelope text to post.
			  	binding1_loadRequestParam = binding1.saveRequest(doc);
		  	}
		  	finally
		  	{
		    	Object[] tObject2 = new Object[] {binding1};
		    	SBUtils.freeAndNil(tObject2);
		    	binding1 = (TElSAMLSOAPBinding)(tObject2[0]);
		  	}
	  	}
	  	finally {
		  	Object[] tObject2 = new Object[] {doc};
		  	SBUtils.freeAndNil(tObject2);
		  	doc = (TElXMLDOMDocument)(tObject2[0]);
			}
  	}
  	finally {
    	Object[] tObject2 = new Object[] {request1};
    	SBUtils.freeAndNil(tObject2);
    	request1 = (TElSAMLArtifactResolveElement)(tObject2[0]);
  	}
  	if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
  	{
  		String[] arrTmp3 = new String[1]; ArrayHelper.initStrings(arrTmp3, 0); arrTmp3[0] = "";
  		ArrayHelper.concatStrings("Req: ", binding1_loadRequestParam, arrTmp3);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SAMLIDP", "SBSAMLIdentityProvider", "TElSAMLIdentityProvider", "ResolveArtifact", arrTmp3[0]);
  	}
  	// Send and wait for the response
  	TElHTTPSClient client = new TElHTTPSClient();
  	String responseStr;
  	try
  	{
		  // The SP's reply is collected here.
		  TElStream clientResponse = new TElMemoryStream();
			try
			{
			  client.setOnCertificateValidate(new TSBCertificateValidateEvent(this, "doCertificateValidate", 
			  		new Class[] {DestructibleObject.class, TElX509Certificate.class, TElX509CertificateValidateResult.class}
			  		));
			  
		    client.setOutputStream(clientResponse);
		    client.getRequestHeaders().add("SOAPAction: http://www.oasis-open.org/committees/security");
		    client.getRequestHeaders().add("Cache-Control: no-cache, no-store");
		    client.getRequestHeaders().add("Pragma: no-cache");
		    client.getRequestParameters().setContentType("application/soap+xml; charset=utf-8");
					TSBSAMLBeforeHTTPSClientUseEvent p2 = FOnBeforeHTTPSClientUse;
		      if (p2.method.method != null)
					{
		      	p2.invoke(this, client);
					}
		  	// Status 200 to 399 pass; anything else returns the empty string.
		  	int code = client.post(endpoint.getLocation(), binding1_loadRequestParam);
		  	String[] arrTmp6 = new String[1]; ArrayHelper.initStrings(arrTmp6, 0); arrTmp6[0] = binding1_loadRequestParam; SBUtils.releaseString(arrTmp6);
		  	if (code / 200 != 1)
		  		return ret;
		  	
		  	// Parse the response
		  	TElSAMLSOAPBinding binding2 = new TElSAMLSOAPBinding();
		  	try
		  	{
		  		binding2.setOnXMLReceived(FOnBindingXMLReceived);
					TSBSAMLBeforeBindingUseEvent e = FOnBeforeBindingUse;
			    // invoke the event
			    if (e.method.method != null)
			    	e.invoke(this, binding2, TSBSAMLBindingMode.sbmIncomingResponse);
		  		clientResponse.setPosition(0);
		  		String clientResponse1 = SBXMLSAMLCore.streamToStr(clientResponse);
				  // loadResponse unwraps the SOAP envelope of the reply.
				  responseStr = binding2.loadResponse(clientResponse1);
		  	}
		  	finally
		  	{
		    	Object[] tObject2 = new Object[] {binding2};
		    	SBUtils.freeAndNil(tObject2);
		    	binding2 = (TElSAMLSOAPBinding)(tObject2[0]);
		  	}
  		}
			finally
			{
		  	Object[] tObject2 = new Object[] {clientResponse};
		  	SBUtils.freeAndNil(tObject2);
		  	clientResponse = (TElMemoryStream)(tObject2[0]);
			}
  	}
  	finally
  	{
	  	Object[] tObject2 = new Object[] {client};
	  	SBUtils.freeAndNil(tObject2);
	  	client = (TElHTTPSClient)(tObject2[0]);
  	}
	  if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
	  {
	  	String[] arrTmp7 = new String[1]; ArrayHelper.initStrings(arrTmp7, 0); arrTmp7[0] = "";
	  	ArrayHelper.concatStrings("Resp: ", responseStr, arrTmp7);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SAMLIDP", "SBSAMLIdentityProvider", "TElSAMLIdentityProvider", "ResolveArtifact", arrTmp7[0]);
	  }
  	// load response stream into the document object
	  TElXMLDOMDocument ardoc = new TElXMLDOMDocument();
  	try
  	{
		  TElMemoryStream ms = new TElMemoryStream();
		  try
		  {
		  	byte[] bytes = SBStrUtils.strToUTF8(responseStr);
		  	ms.write(bytes, 0, bytes == null ? 0 : bytes.length);
		  	ms.setPosition(0);
		  	byte[][] arrTmp12 = new byte[1][]; ArrayHelper.initByteArrays(arrTmp12, 0); arrTmp12[0] = bytes; SBUtils.releaseArray(arrTmp12);
			  String[] arrTmp13 = new String[1]; ArrayHelper.initStrings(arrTmp13, 0); arrTmp13[0] = responseStr; SBUtils.releaseString(arrTmp13);
		  	ardoc.loadFromStream(ms);
  	    TElSAMLArtifactResponseElement ar = new TElSAMLArtifactResponseElement();
  	    try
  	    {
		    // The ArtifactResponse signature is checked only when the SP has a signing
		    // certificate.
		    if (null != FCurrentSP.getSigningCertificate())
		    {
		 	    ar.setHandler(new TElSAMLSignatureHandler());
		 	    ((TElSAMLSignatureHandler)ar.getHandler()).setCertificate(FCurrentSP.getSigningCertificate());
		 	    doSignatureHandlerPrepared(((TElSAMLSignatureHandler)ar.getHandler()), true);
		    }
		  	ar.loadFromXML(ardoc.getDocumentElement());
		  	// The message inside the ArtifactResponse is returned as XML text for loadRequest to
		  	// parse.
		  	ret = ar.getOptional().getOuterXML();
  	    }
  	    finally
  	    {
    				Object[] tObject2 = new Object[] {ar};
    				SBUtils.freeAndNil(tObject2);
    				ar = (TElSAMLArtifactResponseElement)(tObject2[0]);
    	    }
		  }
		  finally
	  	{
		  	Object[] tObject2 = new Object[] {ms};
    		SBUtils.freeAndNil(tObject2);
    		ms = (TElMemoryStream)(tObject2[0]);
	  	}
  	}
  	finally
  	{
    	Object[] tObject2 = new Object[] {ardoc};
    	SBUtils.freeAndNil(tObject2);
    	ardoc = (TElXMLDOMDocument)(tObject2[0]);
  	}
  	if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
  	{
  		String[] arrTmp14 = new String[1]; ArrayHelper.initStrings(arrTmp14, 0); arrTmp14[0] = "";
  		ArrayHelper.concatStrings("Result: ", ret, arrTmp14);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SAMLIDP", "SBSAMLIdentityProvider", "TElSAMLIdentityProvider", "ResolveArtifact", arrTmp14[0]);
  	}
		return ret;
  }

  public final TElSAMLIDPSession retrieveSessionState(String sessionId)
  {
    TElSAMLIDPSession result = null;
    if (FOnRetrieveSessionState.method.method != null)
    {
      // The handler returns the stored state for this ID.
      Object state = FOnRetrieveSessionState.invoke(this, sessionId);
      // Only an identity provider session is accepted; anything else, or no handler, gives null.
      if (state instanceof TElSAMLIDPSession)
        result = (TElSAMLIDPSession) state;
    }
    return result;
  }

  /**
   * Writes this IdP's metadata to the stream and returns true, unless OnMetadataPrepared vetoes
   * it.
   */
  public final boolean saveMetadata(TElStream metadataStream)
  {
    boolean result = false;
    // Freed in the finally block together with the descriptors it holds.
    TElSAMLMetadata meta = new TElSAMLMetadata(true);
    try
    {
      TElSAMLEndpointType tmp = null;
      TElSAMLIDPSSODescriptorElement idp = new TElSAMLIDPSSODescriptorElement();
      // The attribute is written only when requests must be signed.
      if (FWantAuthnRequestsSigned)
      {
        idp.setWantAuthnRequestsSigned(FWantAuthnRequestsSigned);
        idp.setUseWantAuthnRequestsSigned(true);
      }
      // Key descriptors for signing and encryption carry the configured certificates.
      if (FSigningCertificate != null)
      {
        TElSAMLKeyDescriptorElement key = new TElSAMLKeyDescriptorElement();
        key.setUse(TSBSAMLKeyUse.skuSigning);
        key.init(FSigningCertificate);
        idp.getKeyDescriptors().add(key);
      }
      if (FEncryptionCertificate != null)
      {
        TElSAMLKeyDescriptorElement key = new TElSAMLKeyDescriptorElement();
        key.setUse(TSBSAMLKeyUse.skuEncryption);
        key.init(FEncryptionCertificate);
        idp.getKeyDescriptors().add(key);
      }
      // One logout endpoint per set bit: 8 Redirect, 0x10 POST, 0x20 Artifact. The default 56
      // gives all three.
      if (((short)(FSLSBindings & 8)) > 0)
      {
        tmp = new TElSAMLSingleLogoutServiceElement();
        tmp.setLocation(SBXMLSAMLCommon.composeEndpointURL(FURL, FSLS));
        tmp.setBinding(TElSAMLBinding.bindingToStr((short) 8));
        idp.getSingleLogoutServices().add(tmp);
      }
      if (((short)(FSLSBindings & 0x10)) > 0)
      {
        tmp = new TElSAMLSingleLogoutServiceElement();
        tmp.setLocation(SBXMLSAMLCommon.composeEndpointURL(FURL, FSLS));
        tmp.setBinding(TElSAMLBinding.bindingToStr((short) 16));
        idp.getSingleLogoutServices().add(tmp);
      }
      if (((short)(FSLSBindings & 0x20)) > 0)
      {
        tmp = new TElSAMLSingleLogoutServiceElement();
        tmp.setLocation(SBXMLSAMLCommon.composeEndpointURL(FURL, FSLS));
        tmp.setBinding(TElSAMLBinding.bindingToStr((short) 32));
        idp.getSingleLogoutServices().add(tmp);
      }
      // The same bits in FSSOBindings give the SSO endpoints; 24 would list Redirect and POST
      // only.
      if (((short)(FSSOBindings & 8)) > 0)
      {
        tmp = new TElSAMLSingleSignOnServiceElement();
        tmp.setLocation(SBXMLSAMLCommon.composeEndpointURL(FURL, FSSO));
        tmp.setBinding(TElSAMLBinding.bindingToStr((short) 8));
        idp.getSingleSignOnServices().add(tmp);
      }
      if (((short)(FSSOBindings & 0x10)) > 0)
      {
        tmp = new TElSAMLSingleSignOnServiceElement();
        tmp.setLocation(SBXMLSAMLCommon.composeEndpointURL(FURL, FSSO));
        tmp.setBinding(TElSAMLBinding.bindingToStr((short) 16));
        idp.getSingleSignOnServices().add(tmp);
      }
      if (((short)(FSSOBindings & 0x20)) > 0)
      {
        tmp = new TElSAMLSingleSignOnServiceElement();
        tmp.setLocation(SBXMLSAMLCommon.composeEndpointURL(FURL, FSSO));
        tmp.setBinding(TElSAMLBinding.bindingToStr((short) 32));
        idp.getSingleSignOnServices().add(tmp);
      }
      // Artifact resolution is announced over SOAP whenever FARS is set.
      if (!((FARS == null) || (FARS.length() == 0)))
      {
        tmp = new TElSAMLArtifactResolutionServiceElement();
        tmp.setLocation(SBXMLSAMLCommon.composeEndpointURL(FURL, FARS));
        tmp.setBinding(TElSAMLBinding.bindingToStr((short) 2));
        idp.getArtifactResolutionServices().add(tmp);
      }
      // Formats from the auth source come first.
      if (FAuthSource != null)
      {
        String[] types = FAuthSource.getSupportedIdentifierTypes();
        int last = ((types != null) ? types.length : 0) - 1;
        if (last >= 0)
        {
          int i = -1;
          do
          {
            i++;
            idp.getNameIDFormats().add(types[i]);
          }
          while (!(i >= last));
        }
      }
      {
        int last = FNameIDFormats.getCount() - 1;
        if (last >= 0)
        {
          int i = -1;
          do
          {
            i++;
            // Formats from FNameIDFormats are added only when not already listed.
            if (idp.getNameIDFormats().indexOf(FNameIDFormats.getString(i)) < 0)
              idp.getNameIDFormats().add(FNameIDFormats.getString(i));
          }
          while (!(i >= last));
        }
      }
      // The entity ID is FURL composed with FMetadataURL, the same value getServerURL returns.
      meta.setRootElement(new TElSAMLEntityDescriptorElement());
      ((TElSAMLEntityDescriptorElement)meta.getRootElement()).setEntityID(SBXMLSAMLCommon.composeEndpointURL(FURL, FMetadataURL));
      ((TElSAMLEntityDescriptorElement)meta.getRootElement()).getDescriptors().add(idp);
      // An attribute authority descriptor with a SOAP service appears only when FAQS is set.
      if (!((FAQS == null) || (FAQS.length() == 0)))
      {
        TElSAMLAttributeServiceElement svc;
        svc = new TElSAMLAttributeServiceElement();
        svc.setLocation(SBXMLSAMLCommon.composeEndpointURL(FURL, FAQS));
        svc.setBinding(TElSAMLBinding.bindingToStr((short) 2));
        TElSAMLAttributeAuthorityDescriptorElement aa = new TElSAMLAttributeAuthorityDescriptorElement();
        aa.getAttributeServices().add(svc);
        if (FAuthSource != null)
        {
          String[] types = FAuthSource.getSupportedIdentifierTypes();
          int last = ((types != null) ? types.length : 0) - 1;
          if (last >= 0)
          {
            int i = -1;
            do
            {
              i++;
              aa.getNameIDFormats().add(types[i]);
            }
            while (!(i >= last));
          }
        }
        ((TElSAMLEntityDescriptorElement)meta.getRootElement()).getDescriptors().add(aa);
      }
      // Signed when requested and a metadata signing certificate exists.
      if (FSignMetadata && FMetaSigningCertificate != null)
      {
        meta.setHandler(new TElSAMLSignatureHandler());
        ((TElSAMLSignatureHandler)meta.getHandler()).setCertificate(FMetaSigningCertificate);
        ((TElSAMLEntityDescriptorElement)meta.getRootElement()).setSigned(true);
        doSignatureHandlerPrepared((TElSAMLSignatureHandler)meta.getHandler(), false);
      }
      // The handler may set this true to veto writing.
      TSBBoolean vc = new TSBBoolean();
      TSBBoolean.assign(false).fpcDeepCopy(vc);
      if (FOnMetadataPrepared.method.method != null)
        FOnMetadataPrepared.invoke(this, meta, vc);
      result = TSBBoolean.not(vc);
      // Nothing is written when vetoed.
      if (result)
        meta.saveToStream(metadataStream);
    }
    finally
    {
      {
        Object[] refs = new Object[]{meta};
        SBUtils.freeAndNil(refs);
        meta = (TElSAMLMetadata)refs[0];
      }
    }
    return result;
  }

  public final void saveSessionState(TElSAMLIDPSession session)
  {
    // Without a handler nothing is persisted.
    if (FOnSaveSessionState.method.method != null)
      FOnSaveSessionState.invoke(this, session);
  }

  public final void sendCustomPage()
  {
    // Invokes the custom page content event and supplies the resulting content to the client.
    // The first call reports the content size, the second one fills the sized buffer.
    TSBInteger contentSize = new TSBInteger();
    int statusCode;
    // No handler: 404 with an empty body.
    if (FOnPageContentEvent.method.method == null)
      statusCode = 404;
    else
    {
      // First call with an empty buffer and size 0, so the handler reports only the size.
      TSBInteger.assign(0).fpcDeepCopy(contentSize);
      byte[] buf = new byte[0];
      FOnPageContentEvent.invoke(this, FCurrentRequest, FCurrentResponse, buf, contentSize);
      // Sized to the report: a reported 1200 gives a 1200-byte buffer for the second call.
      buf = ((byte[])(ArrayHelper.resize(buf, new byte[TSBInteger.assign(contentSize)], false, true)));
      FOnPageContentEvent.invoke(this, FCurrentRequest, FCurrentResponse, buf, contentSize);
      // Exactly the reported size is written, whatever the buffer length.
      FResponse.write(buf, 0, TSBInteger.assign(contentSize));
      if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
      {
        SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SAMLIDP", "SBSAMLIdentityProvider", "TElSAMLIdentityProvider", "SendCustomPage", "Content:");
        SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "SAMLIDP", "SBSAMLIdentityProvider", "TElSAMLIdentityProvider", "SendCustomPage", buf, 0, (buf != null) ? buf.length : 0);
      }
      SBUtils.releaseArray(new byte[][]{buf});
      statusCode = 200;
    }
    // Goes through setResponseStatus, so the status event may change it.
    setResponseStatus(statusCode);
  }

  /**
   * Finishes the exchange: destroys the session when required, sends headers, cookie and body
   * unless already sent, then completes the response.
   */
  public final void sendResponse(TElHTTPSServer Server)
  {
    if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
    {
      String[] message = new String[]{""};
      ArrayHelper.concat("FDestroySession: ", SBUtils.sbBoolToStr(FDestroySession), message);
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SAMLIDP", "SBSAMLIdentityProvider", "TElSAMLIdentityProvider", "SendResponse", message[0]);
      message = new String[]{""};
      ArrayHelper.concat("FCurrentResponse StatusCode: ", SBStrUtils.intToStr(FCurrentResponse.getStatusCode()), message);
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SAMLIDP", "SBSAMLIdentityProvider", "TElSAMLIdentityProvider", "SendResponse", message[0]);
    }
    {
      boolean destroy;
      // A flagged session is always destroyed.
      if (FDestroySession)
      {
        destroy = true;
      }
      else
      {
        // Otherwise any status except 200, 302 and 404 destroys it: 403 or 500 do, 404 does not.
        destroy = (FCurrentResponse.getStatusCode() != 200) && (FCurrentResponse.getStatusCode() != 302) && (FCurrentResponse.getStatusCode() != 404);
      }
      FDestroySession = destroy;
    }
    // destroySession() also queues the expiring cookie on this response.
    if (FDestroySession)
      destroySession();
    // Skipped after the streaming path, which sent headers and body itself.
    if (!FResponseSent)
    {
      FResponse.setPosition(0);
      // Content-Length is the whole of FResponse.
      FCurrentResponse.setContentLength(SBStreams.streamSize(FResponse));
      // The cookie is set once per session, and never on a response that destroys it.
      if (!FDestroySession && FCurrentSession != null && !FCurrentSession.getCookieSet())
      {
        // The flag is set before the event, so handlers see the cookie as set.
        FCurrentSession.setCookieSet(true);
        if (FOnSessionChanged.method.method != null)
          FOnSessionChanged.invoke(this, FCurrentSession);
        if (!((FCurrentSession.getSession() == null) || (FCurrentSession.getSession().length() == 0)))
        {
          String[] cookieRef = new String[]{""};
          ArrayHelper.concatAll(cookieRef, new String[]{FSessionCookieName, "=", FCurrentSession.getSession(), "; Path=/"});
          String cookie = cookieRef[0];
          // With a positive TTL the cookie expires with the session.
          if (FSessionTTL > 0)
          {
            String expires = TElHTTPUtils.dateTimeToHTTPTime(FCurrentSession.getExpires());
            cookieRef = new String[]{cookie};
            ArrayHelper.concatAll(cookieRef, new String[]{cookie, "; Expires=", expires});
            cookie = cookieRef[0];
            SBUtils.releaseString(new String[]{expires});
          }
          if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
          {
            // Only the cookie name is logged, the session identifier stays out of the log
            String[] message = new String[]{""};
            ArrayHelper.concat("Cookie: ", FSessionCookieName, message);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SAMLIDP", "SBSAMLIdentityProvider", "TElSAMLIdentityProvider", "SendResponse", message[0]);
          }
          // Only a session with a non-empty ID gets a cookie.
          FCurrentResponse.getCookies().add(cookie);
          SBUtils.releaseString(new String[]{cookie});
        }
      }
      // FServerName, when non-empty, goes into the Server header.
      if (!((FServerName == null) || (FServerName.length() == 0)))
        FCurrentResponse.setServer(FServerName);
      if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
      {
        String[] message = new String[]{""};
        ArrayHelper.concat("FCurrentResponse Server: ", FCurrentResponse.getServer(), message);
        SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SAMLIDP", "SBSAMLIdentityProvider", "TElSAMLIdentityProvider", "SendResponse", message[0]);
        message = new String[]{""};
        ArrayHelper.concat("FCurrentResponse ContentLength: ", SBStrUtils.intToStr(FCurrentResponse.getContentLength()), message);
        SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SAMLIDP", "SBSAMLIdentityProvider", "TElSAMLIdentityProvider", "SendResponse", message[0]);
      }
      Server.sendResponseHeaders(FCurrentRequest, FCurrentResponse);
      // A body is sent only when there is content.
      if (FCurrentResponse.getContentLength() > 0)
        Server.sendResponseData(FResponse);
      FResponseSent = true;
    }
    // Called even when the response was already sent.
    Server.responseComplete();
  }

  public void setAllowIDPSSO(boolean value)
  {
    FAllowIDPSSO = value;
  }

  public void setAssertionsOneTimeUse(boolean value)
  {
    FAssertionsOneTimeUse = value;
  }

  public void setAssertionsTTL(int value)
  {
    FAssertionsTTL = value;
  }

  public void setAttributeQueryService(String value)
  {
    FAQS = value;
  }

  public void setAuthFormTemplate(String value)
  {
    FAuthFormTemplate = value;
  }

  public void setAuthSource(TElSAMLIDPCustomAuthSource value)
  {
    FAuthSource = value;
  }

  public void setBlockedClientIP(boolean value)
  {
    FBlockedClientIP = value;
  }

  public void setCertStorage(TElCustomCertStorage value)
  {
    FCertStorage = value;
  }

  public void setCompatibilityOptions(int value)
  {
    FCompatibilityOptions = value;
  }

  public final void setConfirmationCertificate(TElX509Certificate value)
  {
    // The previous certificate is freed before the new one is stored.
    if (FConfirmationCertificate != null)
    {
      {
        Object[] refs = new Object[]{FConfirmationCertificate};
        SBUtils.freeAndNil(refs);
        FConfirmationCertificate = (TElX509Certificate)refs[0];
      }
    }
    if (value == null)
      FConfirmationCertificate = null;
    else
    {
      FConfirmationCertificate = new TElX509Certificate();
      // A clone is kept, so the caller keeps its own object.
      value.clone(FConfirmationCertificate, true);
    }
  }

  public void setDefaultNameIDPolicyFormat(String value)
  {
    FDefaultNameIDPolicyFormat = value;
  }

  public final void setDefaultPassiveAuthnContextClassRef(String value)
  {
    // Only the two passive classes are allowed; any other value throws.
    if (SBStrUtils.stringEquals(value, "urn:oasis:names:tc:SAML:2.0:ac:classes:InternetProtocol") || SBStrUtils.stringEquals(value, "urn:oasis:names:tc:SAML:2.0:ac:classes:TLSClient"))
      FDefaultPassiveAuthnContextClassRef = value;
    else
      throw new EElSAMLError("This AuthnContextClassRef value is not for passive authentication");
  }

  public void setEncryptAssertions(boolean value)
  {
    FEncryptAssertions = value;
  }

  public void setIDPSSOPage(String value)
  {
    FIDPSSOPage = value;
  }

  public void setLoginAttemptsLimit(int value)
  {
    FLoginAttemptsLimit = value;
  }

  public void setNotBeforeTimeout(int value)
  {
    FNotBeforeTimeout = value;
  }

	/**
	 * Fires when the &lt;Assertion&gt; element is filled and signed by the identity provider.
	 */
	public void setOnAssertionPrepared(TSBSAMLIdPAssertionPreparedEvent value) {
		value.fpcDeepCopy(this.FOnAssertionPrepared);
	}

	/**
	 * Fires when an authentication context attempt from the SAML Request fails.
	 */
	public void setOnAuthnContextAttemptFailed(TSBSAMLAuthnContextAttemptFailedEvent value) {
		value.fpcDeepCopy(this.FOnAuthnContextAttemptFailed);
	}

	/**
	 * Fires when an authentication context attempt from the SAML Request succeeds.
	 */
	public void setOnAuthnContextAttemptSucceeded(TSBSAMLAuthnContextAttemptSucceededEvent value) {
		value.fpcDeepCopy(this.FOnAuthnContextAttemptSucceeded);
	}

	/**
	 * Fires when the &lt;AuthnRequest&gt; is validated and ready to process it.
	 */
	public void setOnAuthnRequestReceived(TSBSAMLIdPAuthnRequestReceivedEvent value) {
		value.fpcDeepCopy(this.FOnAuthnRequestReceived);
	}

	/**
	 * Fires before the SAML message is processed to allow for disabling the binding.
	 */
	public void setOnBeforeBindingUse(TSBSAMLBeforeBindingUseEvent value) {
		value.fpcDeepCopy(this.FOnBeforeBindingUse);
	}

	/**
	 * Enables tuning the HTTPS client instance used within the binding.
	 */
	public void setOnBeforeHTTPSClientUse(TSBSAMLBeforeHTTPSClientUseEvent value) {
		value.fpcDeepCopy(this.FOnBeforeHTTPSClientUse);
	}

	/**
	 * Allows setting HTTP server parameters before connection is accepted.
	 */
	public void setOnBeforeHTTPSServerUse(TSBSAMLBeforeHTTPSServerUseEvent value) {
		value.fpcDeepCopy(this.FOnBeforeHTTPSServerUse);
	}

	/**
	 * Fires before the handling of a binding message starts.
	 */
	public void setOnBindingXMLPrepared(TSBSAMLBindingXMLPreparedEvent value) {
		value.fpcDeepCopy(this.FOnBindingXMLPrepared);
	}

	/**
	 * Fires on reception of a binding message.
	 */
	public void setOnBindingXMLReceived(TSBSAMLBindingXMLReceivedEvent value) {
		value.fpcDeepCopy(this.FOnBindingXMLReceived);
	}

	/**
	 * Fires when server receives a SAML certificate in the signature.
	 */
	public void setOnCertificateValidate(TSBCertificateValidateEvent value) {
		value.fpcDeepCopy(this.FOnCertificateValidate);
	}

	/**
	 * Fires when the entity's session stage changes.
	 */
	public void setOnChangeSessionStage(TSBSAMLChangeIDPSessionStageEvent value) {
		value.fpcDeepCopy(this.FOnChangeSessionStage);
	}

	/**
	 * Fires when user performs the authentication.
	 */
	public void setOnChooseAuthnContext(TSBSAMLChooseAuthnContextEvent value) {
		value.fpcDeepCopy(this.FOnChooseAuthnContext);
	}

	/**
	 * Fires when the NameID Format to be returned matters.
	 */
	public void setOnChooseNameIDPolicyFormat(TSBSAMLChooseNameIDPolicyFormatEvent value) {
		value.fpcDeepCopy(this.FOnChooseNameIDPolicyFormat);
	}

	/**
	 * Fires when server wants to close the incoming connection.
	 */
	public void setOnCloseConnection(TSBCloseConnectionEvent value) {
		value.fpcDeepCopy(this.FOnCloseConnection);
	}

	/**
	 * Fires when the identity provider prepares to send the login page to the user's browser.
	 */
	public void setOnLoginFormPrepared(TSBSAMLIdPLoginFormPreparedEvent value) {
		value.fpcDeepCopy(this.FOnLoginFormPrepared);
	}

	/**
	 * Fires when the login form is received.
	 */
	public void setOnLoginFormReceived(TSBSAMLIdPLoginFormReceivedEvent value) {
		value.fpcDeepCopy(this.FOnLoginFormReceived);
	}

	/**
	 * Fires on logout.
	 */
	public void setOnLogout(TSBSAMLLogoutEvent value) {
		value.fpcDeepCopy(this.FOnLogout);
	}

	/**
	 * Fires when log-out has been completed.
	 */
	public void setOnLogoutCompleted(TSBSAMLIdPLogoutCompletedEvent value) {
		value.fpcDeepCopy(this.FOnLogoutCompleted);
	}

	/**
	 * Fires when a new &lt;LogoutRequest&gt; message is received.
	 */
	public void setOnLogoutRequestReceived(TSBSAMLIdPLogoutRequestReceivedEvent value) {
		value.fpcDeepCopy(this.FOnLogoutRequestReceived);
	}

	/**
	 * Fires when the Logout flow nears completion.
	 */
	public void setOnLogoutResponsePrepared(TSBSAMLIdPLogoutResponsePreparedEvent value) {
		value.fpcDeepCopy(this.FOnLogoutResponsePrepared);
	}

	/**
	 * Fires when the metadata is prepared and can be edited.
	 */
	public void setOnMetadataPrepared(TSBSAMLMetadataPreparedEvent value) {
		value.fpcDeepCopy(this.FOnMetadataPrepared);
	}

	/**
	 * Fires when server accepts the incoming connection.
	 */
	public void setOnOpenConnection(TSBOpenConnectionEvent value) {
		value.fpcDeepCopy(this.FOnOpenConnection);
	}

	/**
	 * Fires when a new page must be delivered to the user agent.
	 */
	public void setOnPageContent(TSBSAMLPageContentEvent value) {
		value.fpcDeepCopy(this.FOnPageContentEvent);
	}

	/**
	 * Fires when server received the incoming data.
	 */
	public void setOnReceive(TSBReceiveEvent value) {
		value.fpcDeepCopy(this.FOnReceive);
	}

	/**
	 * Fires when a request has been prepared.
	 */
	public void setOnRequestPrepared(TSBSAMLRequestPreparedEvent value) {
		value.fpcDeepCopy(this.FOnRequestPrepared);
	}

	/**
	 * Fires when a request has been received.
	 */
	public void setOnRequestReceived(TSBSAMLRequestReceivedEvent value) {
		value.fpcDeepCopy(this.FOnRequestReceived);
	}

	/**
	 * Fires on the sender's side of the transport when a response is ready.
	 */
	public void setOnResponsePrepared(TSBSAMLResponsePreparedEvent value) {
		value.fpcDeepCopy(this.FOnResponsePrepared);
	}

	/**
	 * Fires when a SAML response is received.
	 */
	public void setOnResponseReceived(TSBSAMLResponseReceivedEvent value) {
		value.fpcDeepCopy(this.FOnResponseReceived);
	}

	/**
	 * Fires when constructing a response, allowing to pick the status code.
	 */
	public void setOnResponseStatusCode(TSBSAMLResponseStatusCodeEvent value) {
		value.fpcDeepCopy(this.FOnResponseStatusCode);
	}

	/**
	 * Fires when attempting to retrieve session state.
	 */
	public void setOnRetrieveSessionState(TSBSAMLRetrieveSessionStateEvent value) {
		value.fpcDeepCopy(this.FOnRetrieveSessionState);
	}

	/**
	 * Fires when a SAML message is prepared and ready for sending.
	 */
	public void setOnSAMLMessagePrepared(TSBSAMLMessagePreparedEvent value) {
		value.fpcDeepCopy(this.FOnSAMLMessagePrepared);
	}

	/**
	 * Fires when a SAML message is received.
	 */
	public void setOnSAMLMessageReceived(TSBSAMLMessageReceivedEvent value) {
		value.fpcDeepCopy(this.FOnSAMLMessageReceived);
	}

	/**
	 * Fires when an SSL error is detected.
	 */
	public void setOnSSLError(TSBErrorEvent value) {
		value.fpcDeepCopy(this.FOnSSLError);
	}

	/**
	 * Fires when attempting to save session state.
	 */
	public void setOnSaveSessionState(TSBSAMLSaveSessionStateEvent value) {
		value.fpcDeepCopy(this.FOnSaveSessionState);
	}

	/**
	 * Fires when server wants to send outgoing data.
	 */
	public void setOnSend(TSBSendEvent value) {
		value.fpcDeepCopy(this.FOnSend);
	}

	/**
	 * Fires when the Service Provider information is being updated.
	 */
	public void setOnServiceProviderInfoUpdate(TSBSAMLIdPServiceProviderInfoUpdateEvent value) {
		value.fpcDeepCopy(this.FOnServiceProviderInfoUpdate);
	}

	/**
	 * Fires when a new session is being established.
	 */
	public void setOnSessionCreate(TSBSAMLSessionEvent value) {
		value.fpcDeepCopy(this.FOnSessionCreate);
	}

	/**
	 * Fires when the session information changes.
	 */
	public void setOnSessionChanged(TSBSAMLSessionEvent value) {
		value.fpcDeepCopy(this.FOnSessionChanged);
	}

	/**
	 * Fires when the session is destroyed.
	 */
	public void setOnSessionDestroy(TSBSAMLSessionEvent value) {
		value.fpcDeepCopy(this.FOnSessionDestroy);
	}

	/**
	 * Fires when application involvement is needed to examine the request's session info.
	 */
	public void setOnSessionInfoNeeded(TSBSAMLSessionInfoNeededEvent value) {
		value.fpcDeepCopy(this.FOnSessionInfoNeeded);
	}

	/**
	 * Fires when a user's login attributes need to be verified.
	 */
	public void setOnVerifyCredentials(TSBSAMLVerifyCredentialsEvent value) {
		value.fpcDeepCopy(this.FOnVerifyCredentials);
	}

	/**
	 * Specifies whether the lists generated in events are managed and destroyed automatically.
	 */
	public void setOwnLists(boolean value) {
		this.FOwnLists = value;
	}

	/**
	 * Binding to be used to transport the Single Logout response to its source.
	 */
	public void setPreferredSingleLogoutResponseBinding(short value) {
		this.FPreferredSingleLogoutResponseBinding = value;
	}

	/**
	 * Binding to be used to transport the Single Sign-on response to its source.
	 */
	public void setPreferredSingleSignOnResponseBinding(short value) {
		this.FPreferredSingleSignOnResponseBinding = value;
	}

	/**
	 * Sets the status code of the current response. Codes 400 and 500 carry an
	 * "Internal error" message; the OnResponseStatusCode handler may change the code,
	 * the message and whether the session is destroyed.
	 */
	public final void setResponseStatus(int value) {
		TSBInteger ResponseStatusCode = new TSBInteger();
		TSBBoolean ResponseCancel = new TSBBoolean();
		TSBString ResponseStatusMessage = new TSBString();
		// Only 400 and 500 count as errors here; 403, 401 and 404 do not.
		boolean isError = value == 400 || value == 500;

		// Cancel starts true when the session is already marked or the status is an error; the
		// handler may change it.
		TSBBoolean.assign(FDestroySession || isError).fpcDeepCopy(ResponseCancel);
		TSBInteger.assign(value).fpcDeepCopy(ResponseStatusCode);
		// Errors get the message Internal error; other codes get none.
		TSBString.assign(isError ? "Internal error" : "").fpcDeepCopy(ResponseStatusMessage);

		TSBSAMLResponseStatusCodeEvent event = FOnResponseStatusCode;
		if (event.method.method != null) {
			event.invoke(this, ResponseStatusCode, ResponseStatusMessage, ResponseCancel);
		}

		String message = TSBString.assign(ResponseStatusMessage);
		// The message is appended to the body only when cancelling and non-empty, so a plain 400
		// adds Internal error after any content already written.
		if (TSBBoolean.and(ResponseCancel, message != null && message.length() > 0)) {
			byte[] b = SBStrUtils.strToUTF8(message);
			FResponse.write(b, 0, b != null ? b.length : 0);
			byte[][] bytesHolder = new byte[1][];
			ArrayHelper.initByteArrays(bytesHolder, 0);
			bytesHolder[0] = b;
			SBUtils.releaseArray(bytesHolder);
			String[] messageHolder = new String[1];
			ArrayHelper.initStrings(messageHolder, 0);
			messageHolder[0] = message;
			SBUtils.releaseString(messageHolder);
		}
		// The code the handler left is the one used.
		FCurrentResponse.setStatusCode(TSBInteger.assign(ResponseStatusCode));
		// Overwrites the destroy flag, so a handler can also clear one that was already set.
		FDestroySession = TSBBoolean.assign(ResponseCancel);
	}

	/**
	 * Determines whether to sign the assertions.
	 */
	public void setSignAssertions(boolean value) {
		this.FSignAssertions = value;
	}

	/**
	 * Determines whether the responses must be signed by the identity provider.
	 */
	public void setSignResponse(boolean value) {
		this.FSignResponse = value;
	}

	/**
	 * URL of the Single Sign-On service endpoint of the identity provider.
	 */
	public void setSingleSignOnService(String value) {
		this.FSSO = value;
	}

	/**
	 * Allowed bindings for the Single Sign-On service.
	 */
	public void setSingleSignOnServiceBindings(short value) {
		this.FSSOBindings = value;
	}

	/**
	 * Sets the source ID; the given bytes are copied.
	 */
	public final void setSourceID(byte[] value) {
		this.FSourceID = SBStrUtils.sbCopy(value);
	}

	/**
	 * The &lt;SubjectConfirmationMethod&gt; value.
	 */
	public void setSubjectConfirmationMethod(String value) {
		this.FSubjectConfirmationMethod = value;
	}

	/**
	 * Determines whether the entity must require the requests to be signed.
	 */
	public void setWantAuthnRequestsSigned(boolean value) {
		this.FWantAuthnRequestsSigned = value;
	}

	/**
	 * Writes the entity's metadata to the current response as application/xml;
	 * answers with 404 when the metadata cannot be saved.
	 */
	public final void supplyMetadata() {
		int statusCode;

		if (SBDumper.Dumper != null && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(),
					"SAMLIDP", "SBSAMLIdentityProvider", "TElSAMLIdentityProvider", "SupplyMetadata",
					"Supply Metadata");
		}

		// The metadata is written straight into the response body.
		if (!saveMetadata(FResponse)) {
			statusCode = 404;
		} else {
			FCurrentResponse.setContentType("application/xml");
			statusCode = 200;
		}
		setResponseStatus(statusCode);
	}

	/**
	 * Answers the current request with status 200.
	 */
	public final void supplyResource() {
		if (SBDumper.Dumper != null && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(),
					"SAMLIDP", "SBSAMLIdentityProvider", "TElSAMLIdentityProvider", "SupplyResource",
					"Supply Resource");
		}
		setResponseStatus(200);
	}

	/** Throws any throwable, checked ones included, unchanged. */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T {
		// The unchecked cast lets a checked throwable pass as T.
		throw (T) thrown;
	}
}
