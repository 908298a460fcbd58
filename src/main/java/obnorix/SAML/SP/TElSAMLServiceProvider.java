package obnorix.SAML.SP;

import app.crypto.support.ArrayHelper;
import app.crypto.support.DestructibleObject;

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
import obnorix.Base.TElFileStream;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TElPublicKeyCrypto;
import obnorix.Base.TElPublicKeyMaterial;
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
import obnorix.SAML.TElSAMLArtifactResponseElement;
import obnorix.SAML.TElSAMLArtifactResolutionServiceElement;
import obnorix.SAML.TElSAMLAttributeAuthorityDescriptorElement;
import obnorix.SAML.TElSAMLAttributeServiceElement;
import obnorix.SAML.TElSAMLArtifactResolveElement;
import obnorix.SAML.TElSAMLAssertionConsumerServiceElement;
import obnorix.SAML.TElSAMLArtifact;
import obnorix.SAML.TElSAMLAssertionElement;
import obnorix.SAML.TElSAMLAuthnStatementElement;
import obnorix.HTTP.Server.TSBHTTPRequestBodyEvent;
import obnorix.HTTP.Server.TSBHTTPRequestHeadersEvent;
import obnorix.SAML.TElSAMLAuthnRequestElement;
import obnorix.SAML.TElSAMLBaseProvider;
import obnorix.SAML.TElSAMLElement;
import obnorix.SAML.TElSAMLBinding;
import obnorix.SAML.TElSAMLEndpoint;
import obnorix.SAML.TElSAMLEndpointType;
import obnorix.SAML.TElSAMLEncryptedAssertionElement;
import obnorix.SAML.TElSAMLEncryptedIDElement;
import obnorix.SAML.TElSAMLEncryptionHandler;
import obnorix.SAML.TElSAMLEntitiesDescriptorElement;
import obnorix.SAML.TElSAMLEntityDescriptorElement;
import obnorix.SAML.TElSAMLLogoutResponseElement;
import obnorix.SAML.TElSAMLIssuerElement;
import obnorix.SAML.TElSAMLIDPSSODescriptorElement;
import obnorix.SAML.TElSAMLKeyDescriptorElement;
import obnorix.SAML.TElSAMLLogoutRequestElement;
import obnorix.SAML.TElSAMLMetadata;
import obnorix.SAML.TElSAMLNameIDElement;
import obnorix.SAML.TElSAMLResponseElement;
import obnorix.SAML.TElSAMLSession;
import obnorix.SAML.TElSAMLStatusResponseType;
import obnorix.SAML.TElSAMLSOAPBinding;
import obnorix.SAML.TElSAMLSignatureHandler;
import obnorix.SAML.TElSAMLStatusCodeElement;
import obnorix.SAML.TElSAMLStatusElement;
import obnorix.SAML.TElSAMLNameIDPolicyElement;
import obnorix.SAML.TSBSAMLAccessLevel;
import obnorix.SAML.TElSAMLSingleLogoutServiceElement;
import obnorix.SAML.TElSAMLSingleSignOnServiceElement;
import obnorix.SAML.TElSAMLPOSTBinding;
import obnorix.SAML.TElSAMLRedirectBinding;
import obnorix.SAML.TElSAMLSPSSODescriptorElement;
import obnorix.SAML.TElSAMLRequestAbstractType;
import obnorix.SAML.TElSAMLRequestedAuthnContextElement;
import obnorix.SAML.TSBSAMLBeforeBindingUseEvent;
import obnorix.SAML.TSBSAMLBeforeHTTPSClientUseEvent;
import obnorix.SAML.TSBSAMLBeforeHTTPSServerUseEvent;
import obnorix.SAML.TSBSAMLBindingMode;
import obnorix.SAML.TSBSAMLBindingXMLPreparedEvent;
import obnorix.SAML.TSBSAMLBindingXMLReceivedEvent;
import obnorix.SAML.TSBSAMLChooseMetadataDescriptorEvent;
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
import obnorix.SAML.TSBSAMLResponderErrorEvent;
import obnorix.SAML.TSBSAMLResponsePreparedEvent;
import obnorix.SAML.TSBSAMLResponseReceivedEvent;
import obnorix.SAML.TSBSAMLResponseStatusCodeEvent;
import obnorix.SAML.TSBSAMLRetrieveSessionStateEvent;
import obnorix.SAML.TSBSAMLSaveSessionStateEvent;
import obnorix.SAML.TSBSAMLSessionEvent;
import obnorix.SAML.TSBSAMLSessionInfoNeededEvent;
import java.util.Date;
import obnorix.XML.SBXMLUtils;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;

/**
 * Service provider side of SAML. It keeps the assertion consumer service location and its
 * bindings, and flags for signing outgoing requests. Activity and incoming data are handed to
 * FHTTPSServer.
 *
 * The class representing a SAML service provider.
 *
 * Service provider side of SAML: loads identity provider metadata and parses and vets incoming
 * SAML requests for the current session.
 *
 * Service-provider side of SAML: loads an incoming response from any supported binding, then
 * checks signature, version, time, InResponseTo, destination and status before handing it to the
 * caller.
 *
 * Handles incoming requests: matches the request URL against the provider's endpoints and
 * dispatches to the matching handling.
 *
 * Service provider side of SAML: resolves artifacts through the identity provider's SOAP endpoint
 * and looks up SP sessions through an event handler.
 *
 * Service-provider side of SAML. Per-request state is held in FCurrentRequest, FCurrentResponse
 * and FCurrentSession, while the other fields hold the configuration used to build requests.
 *
 * Service provider side of SAML; the fields hold the current HTTP request and response, the
 * session and the hooks used while sending a logout request.
 *
 *  The <b>TElSAMLServiceProvider</b> class implements SAML Service Provider functionality.
 */
public class TElSAMLServiceProvider extends TElSAMLBaseProvider
{
	/**
	 * Redirect target for a failed SAML response. processHeaders empties it for every request, and
	 * loadResponse empties it again before handing it to OnResponderError when the IdP reports a
	 * non-success status. If a handler leaves it non-empty, sendResponse answers with a 301 to it
	 * and destroys the session instead of sending cookies, resources or FResponse.
	 */
	protected TSBString FErrorRedirectLocation = new TSBString();
	/**
	 * Application handlers for raw server traffic. doSend, doReceive, doOpenConnection and
	 * doCloseConnection forward the embedded server's callbacks to these, passing this provider
	 * rather than the server as sender. doReceive presets the received count to 0, so with no
	 * receive handler the server reads nothing.
	 */
	protected TSBSendEvent FOnSend = new TSBSendEvent();
	protected TSBReceiveEvent FOnReceive = new TSBReceiveEvent();
	protected TSBOpenConnectionEvent FOnOpenConnection = new TSBOpenConnectionEvent();
	/**
	 * Shared by doSSLError and doLocalSSLError, so a TLS error from the embedded server and one
	 * from the private server used by processGenericRequest reach the same handler.
	 */
	protected TSBErrorEvent FOnSSLError = new TSBErrorEvent();
	protected TSBCloseConnectionEvent FOnCloseConnection = new TSBCloseConnectionEvent();
	/**
	 * Fired for every session this class generates: from findSession with autoCreate, from
	 * processHeaders, initiateAuth and initiateLogout. FOnSessionDestroy, next to it, fires from
	 * destroySession and from the logout-response branch of processRequest.
	 */
	protected TSBSAMLSessionEvent FOnSessionCreate = new TSBSAMLSessionEvent();
	protected TSBSAMLSessionEvent FOnSessionDestroy = new TSBSAMLSessionEvent();
	/**
	 * Invoked by open() with the embedded server just before it is opened, the one point where the
	 * application can reconfigure that server.
	 */
	protected TSBSAMLBeforeHTTPSServerUseEvent FOnBeforeHTTPSServerUse = new TSBSAMLBeforeHTTPSServerUseEvent();
	/**
	 * Invoked with each HTTPS client right before use: the metadata download in loadIDPMetadata,
	 * the artifact resolution post in resolveArtifact and the attribute query post in sendRequest.
	 * In the last two the client has already been given doCertificateValidate, so certificate
	 * acceptance has to be arranged here.
	 */
	protected TSBSAMLBeforeHTTPSClientUseEvent FOnBeforeHTTPSClientUse = new TSBSAMLBeforeHTTPSClientUseEvent();
	/**
	 * Occurs before a SAML message is transformed into an XML document, allowing callers to redefine the message structure.
	 */
	protected TSBSAMLRequestPreparedEvent FOnRequestPrepared = new TSBSAMLRequestPreparedEvent();
	/**
	 * Invoked by createResponse after the status response has its ID, InResponseTo, issuer, status
	 * codes and signature handler, and before it is turned into XML, so a handler can still change
	 * any of them.
	 */
	protected TSBSAMLResponsePreparedEvent FOnResponsePrepared = new TSBSAMLResponsePreparedEvent();
	/**
	 * Last check on an accepted response: processAssertions and the logout-response branch of
	 * processRequest preset the flag to true, and a handler that clears it makes the request end
	 * with status 400.
	 */
	protected TSBSAMLResponseReceivedEvent FOnResponseReceived = new TSBSAMLResponseReceivedEvent();
	/**
	 * Called by loadRequest only after the signature, version, issue instant and destination
	 * checks have passed; a handler that clears the flag makes loadRequest answer RequestDenied
	 * and drop the request.
	 */
	protected TSBSAMLRequestReceivedEvent FOnRequestReceived = new TSBSAMLRequestReceivedEvent();
	/**
	 * Called from processRequest once an IdP logout response has been accepted, after the HTTP
	 * status and any Location are set, with the session, the response parameters and the relay
	 * state, so a handler can still change the HTTP answer.
	 */
	protected TSBSAMLLogoutEvent FOnLogout = new TSBSAMLLogoutEvent();
	/**
	 * Raised by changeSessionStage for every stage change of the current session, including the
	 * finishing stage destroySession gives a session it removes.
	 */
	protected TSBSAMLChangeSPSessionStageEvent FOnChangeSessionStage = new TSBSAMLChangeSPSessionStageEvent();
	/**
	 * Called by saveMetadata with the finished metadata tree and a flag that starts false; a
	 * handler that sets the flag cancels saving, and supplyMetadata then answers 404.
	 */
	protected TSBSAMLMetadataPreparedEvent FOnMetadataPrepared = new TSBSAMLMetadataPreparedEvent();
	/**
	 * Needed when the IdP metadata root holds several entity descriptors: configureFromIdPMetadata
	 * refuses such metadata without it, and chooseIdPDescriptor offers each entity in turn until
	 * the handler accepts one.
	 */
	protected TSBSAMLChooseMetadataDescriptorEvent FOnChooseMetadataIDPDescriptor = new TSBSAMLChooseMetadataDescriptorEvent();
	/**
	 * Handed to the bindings as their XML-prepared handler.
	 */
	protected TSBSAMLBindingXMLPreparedEvent FOnBindingXMLPrepared = new TSBSAMLBindingXMLPreparedEvent();
	/**
	 * Given as the XML-received handler to every binding that reads an incoming message: POST,
	 * Redirect and artifact in loadResponse, and SOAP in loadRequest, resolveArtifact and
	 * sendRequest.
	 */
	protected TSBSAMLBindingXMLReceivedEvent FOnBindingXMLReceived = new TSBSAMLBindingXMLReceivedEvent();
	/**
	 * Occurs before a binding is used, allowing caller to alter the way it is used
	 */
	protected TSBSAMLBeforeBindingUseEvent FOnBeforeBindingUse = new TSBSAMLBeforeBindingUseEvent();
	/**
	 * Called by chooseNameIDFormat after the format has been picked from FIDPNameIDFormats, so a
	 * handler can override the format, qualifier or AllowCreate of an outgoing AuthnRequest's
	 * NameIDPolicy.
	 */
	protected TSBSAMLChooseNameIDPolicyEvent FOnChooseNameIDPolicy = new TSBSAMLChooseNameIDPolicyEvent();
	/**
	 * Called when the IdP reports a non-success status. In loadResponse it receives an error code
	 * preset to 400 and FErrorRedirectLocation, both of which it may change; in resolveArtifact it
	 * receives a code of 0 and an empty message that are not read afterwards.
	 */
	protected TSBSAMLResponderErrorEvent FOnResponderError = new TSBSAMLResponderErrorEvent();
	/**
	 * Called by setResponseStatus with the status code, the status text and the disconnect flag;
	 * the handler may change all three before they are applied.
	 */
	protected TSBSAMLResponseStatusCodeEvent FOnResponseStatusCode = new TSBSAMLResponseStatusCodeEvent();
	/**
	 * Consulted by retrieveSessionState when findSession cannot find an ID in the session manager;
	 * the handler returns a stored session, and anything that is not a TElSAMLSPSession counts as
	 * none.
	 */
	protected TSBSAMLRetrieveSessionStateEvent FOnRetrieveSessionState = new TSBSAMLRetrieveSessionStateEvent();
	/**
	 * Receives each session whose state changed. The artifact resolution branch of processRequest
	 * calls it with null, so handlers must accept a null session.
	 */
	protected TSBSAMLSaveSessionStateEvent FOnSaveSessionState = new TSBSAMLSaveSessionStateEvent();
	/**
	 * Asked for a session ID when processAssertion, processLogoutRequest, initiateAuth or
	 * initiateLogout receive an empty one; without a handler the lookup uses an empty ID.
	 */
	protected TSBSAMLSessionInfoNeededEvent FOnSessionInfoNeeded = new TSBSAMLSessionInfoNeededEvent();
	/**
	 * Called by processAssertions for the single assertion of a response, with whether it was
	 * decrypted, whether its signature validated, the assertion and the relay state. The choice
	 * starts at 1; setting it to 3 rejects the assertion with status 400.
	 */
	protected TSBSAMLSPAssertionReceivedEvent FOnAssertionReceived = new TSBSAMLSPAssertionReceivedEvent();
	/**
	 * Called by sendAuthnRequest with the request, the chosen SSO endpoint and a string that
	 * starts as the caller's reference ID. If the string is left non-empty it becomes the relay
	 * state for the Redirect and POST bindings.
	 */
	protected TSBSAMLSPAuthnRequestPreparedEvent FOnAuthnRequestPrepared = new TSBSAMLSPAuthnRequestPreparedEvent();
	/**
	 * Occurs before a logout request is serialized, with the request, the endpoint and the relay state.
	 */
	protected TSBSAMLSPLogoutRequestPreparedEvent FOnLogoutRequestPrepared = new TSBSAMLSPLogoutRequestPreparedEvent();
	/**
	 * Called by processLogoutRequest with a logout response, the relay state and a choice preset
	 * to 1; setting 3 rejects the response with status 400.
	 */
	protected TSBSAMLSPLogoutResponseReceivedEvent FOnLogoutResponseReceived = new TSBSAMLSPLogoutResponseReceivedEvent();
	/**
	 * Called by processLogoutRequest once the logout response matches the pending request, with
	 * the session's NameID value (empty unless it is a plain NameID) and the relay state, just
	 * before the session is destroyed.
	 */
	protected TSBSAMLSPLogoutCompletedEvent FOnLogoutCompleted = new TSBSAMLSPLogoutCompletedEvent();
	/**
	 * Sees each incoming message before it is handled, together with the decoded XML in
	 * FCurrentRequestBody. The choice starts at 1; 3 rejects with an error report and a
	 * RequestDenied response, and 2 produces the same status with errorOccurred set, so no
	 * response XML is built.
	 */
	protected TSBSAMLMessageReceivedEvent FOnSAMLMessageReceived = new TSBSAMLMessageReceivedEvent();
	/**
	 * Occurs once the XML text of a message is ready; the handler may replace the text or cancel sending.
	 */
	protected TSBSAMLMessagePreparedEvent FOnSAMLMessagePrepared = new TSBSAMLMessagePreparedEvent();
	/**
	 * Request body collected by doData as the server delivers it. processHeaders empties it for
	 * every request; the binding detectors and loaders read it when no explicit data is given, and
	 * sendResponse hands it to OnResourceWrite.
	 */
	protected TElMemoryStream FData = new TElMemoryStream();
	/**
	 * Body of the response sent back to the client
	 */
	protected TElMemoryStream FResponse = new TElMemoryStream();
	/**
	 * Certificate storage handed to the signature handler of signed requests.
	 */
	protected TElCustomCertStorage FCertStorage;
    /**
     * 
     *     The certificate of IDP to be used to verify signature of 
     *     AuthnRequests and LogoutRequests.
     *    
     */
	protected TElX509Certificate FIDPSigningCertificate;
	/**
	 * Holds a clone made by setIDPSigningKey; the provider frees it when it is replaced and in
	 * Destroy.
	 */
	protected TElPublicKeyMaterial FIDPSigningKey;
    /**
     * 
     *     The certificate to be used to check signature of SAML metadata.
     *     If not set explicitly, no signature validation will be performed on
     *     identity provider's metadata.
     *    
     */
	protected TElX509Certificate FIDPMetaSigningCertificate;
	/**
	 * Filled from IdP metadata key descriptors whose use is encryption or encryption and signing.
	 */
	protected TElX509Certificate FIDPEncryptionCertificate;
	/**
	 * Optional store of assertions already seen. When assigned, processAssertions rejects an
	 * assertion found in it and records every other one; Destroy does not free it.
	 */
	protected TElSAMLCustomOneTimeUseCache FAssertionsOneTimeUseCache;
	/**
	 * Issuer value of outgoing requests; when empty, the endpoint URL is used instead.
	 */
	protected String FIssuer;
	/**
	 * IdP entity ID, set from metadata or by setIDPEntityID; calculateIDPSourceID derives
	 * FIDPSourceID from it.
	 */
	protected String FIDPEntityID;
	/**
	 * Relay state of the last incoming response, taken from the POST, Redirect or artifact binding
	 * in loadResponse. processHeaders clears it; getRequestedResourceURL and sendResponse prefer
	 * it to the request URL when deciding where the user goes next.
	 */
	protected String FRelayState;
	/**
	 * Whether the current URL needs authentication. processHeaders sets it from
	 * FProtectedResources and processRequest replaces it with what OnResourceRequested left; a
	 * protected URL makes processRequest start authentication instead of serving the resource.
	 */
	protected boolean FProtected;
	/**
	 * Set by supplyResource and reset by processHeaders; when true, sendResponse redirects to or
	 * serves the resource instead of sending FResponse.
	 */
	protected boolean FSupplyResource;
	/**
	 * Copied from OnResourceRequested; only when true does sendResponse pass a request body to
	 * OnResourceWrite.
	 */
	protected boolean FAllowWriting;
	/**
	 * When true, sendResponse sets no cookies and destroys the session after answering.
	 * createResponse sets it for a non-success status, and every setResponseStatus call overwrites
	 * it with its disconnect flag.
	 */
	protected boolean FDestroySession;
	/**
	 * Contains the request parameters of the underlying HTTP request
	 */
	protected TElHTTPServerRequestParams FCurrentRequest;
	/**
	 * Response parameters of the underlying HTTP request
	 */
	protected TElHTTPServerResponseParams FCurrentResponse;
	/**
	 * SAML session state object for the session
	 */
	protected TElSAMLSPSession FCurrentSession;
	protected TElSAMLMetadata FMetadata;
	/**
	 * Embedded server created and wired in the constructor; open, close, dataAvailable and
	 * getActive delegate to it.
	 */
	protected TElHTTPSServer FHTTPSServer;
	/**
	 * In-memory transport for processGenericRequest: doLocalSend appends server output to
	 * FOutBuffer at FOutOffset, and doLocalReceive hands out FInBuffer from FInOffset.
	 * processGenericRequest resets all four at the start of each call.
	 */
	protected byte[] FOutBuffer;
	protected int FOutOffset;
	protected byte[] FInBuffer;
	protected int FInOffset;
	/**
	 * Chunk size in bytes used by sendResponse both for reading resources through OnResourceRead
	 * and for passing request bodies to OnResourceWrite.
	 */
	protected int FSendBufferSize;
	/**
	 * Last error code from doLocalSSLError; a non-zero value stops processGenericRequest's loop
	 * and makes it return an empty array.
	 */
	protected int FlocalErrorCode;
	/**
	 * URLs that need authentication, compared exactly with the path of the current request by
	 * isResourceProtected.
	 */
	protected TElStringList FProtectedResources;
	/**
	 * IdP endpoint lists of TElSAMLEndpoint items, filled by configureFromIdPMetadata or the add
	 * methods. With FOwnLists true, clear and Destroy free the endpoints as well as emptying the
	 * lists.
	 */
	protected ArrayList FIDPSingleSignOnServices;
	protected ArrayList FIDPSingleLogoutServices;
	protected ArrayList FIDPArtifactResolutionServices;
	protected ArrayList FIDPAttributeQueryServices;
	/**
	 * SP assertion consumer location. Request URLs match it either as they arrive or after
	 * composeEndpointURL with FURL, so it may hold a path or a full URL.
	 */
	protected String FACS;
	/**
	 * Page that, requested while the session is at stage ordinal 3, makes processRequest send a
	 * logout request to the IdP.
	 */
	protected String FLogoutPage;
	/**
	 * When non-empty, a completed IdP logout ends with a 302 to this location instead of a 200.
	 */
	protected String FRedirectOnLogoutPage;
	/**
	 * IdP source ID, compared with the source ID inside each incoming artifact. With
	 * FAutoIDPSourceID, calculateIDPSourceID fills it from FIDPEntityID while it is empty.
	 */
	protected byte[] FIDPSourceID;
	/**
	 * Stored message XML found for the last ArtifactResolve; createResponse parses it into the
	 * ArtifactResponse it builds.
	 */
	protected String FArtifact;
	/**
	 * Source ID for artifacts this SP issues; when empty, getSourceID derives one from the SP
	 * entity ID instead.
	 */
	protected byte[] FSourceID;
	/**
	 * Value of a cookie named Path, read by processCookies; with access level ordinal 1,
	 * supplyResource serves only the URL equal to it.
	 */
	protected String FRequestedPath;
	/**
	 * Lets calculateIDPSourceID compute FIDPSourceID while none is set.
	 */
	protected boolean FAutoIDPSourceID;
	/**
	 * When true, sendResponse first redirects the user to the requested resource, once per
	 * session, before serving it.
	 */
	protected boolean FRedirectToSuppliedResource;
	protected TElStringList FIDPNameIDFormats;
  /* Index of the IDP NameID format to use */
	protected int FIDPNameIDFormatIndex;
	/**
	 * Format whose position in FIDPNameIDFormats becomes FIDPNameIDFormatIndex when IdP metadata
	 * is applied.
	 */
	protected String FIDPPreferredNameIDFormat;
	/**
	 * Binding asked of the IdP for its answer: written as ProtocolBinding into each AuthnRequest
	 * and used by saveMetadata to mark the default ACS entry. The constructor's 16 is the POST
	 * flag.
	 */
	protected short FPreferredIDPToSPBinding;
	/**
	 * Bit set of ACS bindings; saveMetadata emits one ACS entry for each of the flags 8, 16 and 32
	 * that is set.
	 */
	protected short FACSBindings;
	/**
	 * When non-empty, each AuthnRequest carries a RequestedAuthnContext listing this one class.
	 */
	protected String FRequireAuthnContextClass;
	/**
	 * With the POST and Artifact bindings the AuthnRequest gets an XML signature; with Redirect
	 * the binding signs the query string using FSigningKey instead.
	 */
	protected boolean FSignAuthnRequests;
	/**
	 * Defines whether signature handler need to be assigned and used in the LogoutRequest.
	 */
	protected boolean FSignLogoutRequests;
	/**
	 * Adds an XML signature made with FSigningCertificate to ArtifactResolve requests.
	 */
	protected boolean FSignArtifactResolveRequests;
	/**
	 * Makes processAssertions reject, with status 401, an assertion whose signature is missing or
	 * does not validate. configureFromSPMetadata reads it from metadata and saveMetadata writes it
	 * out.
	 */
	protected boolean FWantAssertionsSigned;
	/**
	 * AllowCreate value written into each AuthnRequest's NameIDPolicy.
	 */
	protected boolean FIDPAllowCreateIdentifier;
	/**
	 * True only after loadIDPMetadata created FMetadata itself; setMetadata and Destroy free the
	 * metadata only while this is true.
	 */
	protected boolean FOwnMetadata;
	/**
	 * Whether the endpoints in the four IdP lists belong to the provider and are freed together
	 * with the lists.
	 */
	protected boolean FOwnLists;
	/**
	 * Lets supplyMetadata reuse metadata bytes cached on the session manager.
	 */
	protected boolean FCacheMetadata;
	/**
	 * Makes saveMetadata give the default ACS entry an explicit index of 0.
	 */
	protected boolean FUseZeroIndexForDefaultServices;
	/**
	 * Decoded XML of the last incoming response, set by loadResponse and passed to
	 * OnSAMLMessageReceived.
	 */
	protected String FCurrentRequestBody;

	static
	{
		fpc_init_typed_consts_helper();
	}

	// Walks the (possibly nested) entity descriptors and keeps the first one accepted by the handler
	public static final void chooseIdPDescriptor(ProviderScope frame, DestructibleObject sender,
			TElSAMLEntitiesDescriptorElement descriptors, TElSAMLEntityDescriptorElement[] chosen)
	{
		// One flag serves all entities at this level; the handler sets it when it accepts the
		// entity it is shown.
		TSBBoolean accepted = new TSBBoolean();
		TSBBoolean.assign(false).fpcDeepCopy(accepted);
		// last is the highest index, so an empty list skips the loop and chosen keeps the value it
		// came with.
		int last = descriptors.getEntities().getCount() - 1;
		if (last >= 0)
		{
			int index = -1;
			do
			{
				index++;
				// An entry that is neither a single entity descriptor nor a nested group makes the
				// metadata unusable.
				if (!(descriptors.getEntities().getItem(index) instanceof TElSAMLEntityDescriptorElement))
				{
					if (!(descriptors.getEntities().getItem(index) instanceof TElSAMLEntitiesDescriptorElement))
					{
						throw new EElSAMLSPError("Metadata is incomplete");
					}
					TElSAMLEntitiesDescriptorElement nestedDescriptors = (TElSAMLEntitiesDescriptorElement) descriptors
							.getEntities().getItem(index);
					// A nested group is searched recursively through its own one-element holder,
					// seeded with the current choice so the choice comes back unchanged when
					// nothing inside is accepted.
					TElSAMLEntityDescriptorElement[] nestedChosen = {chosen[0]};
					chooseIdPDescriptor(frame, sender, nestedDescriptors, nestedChosen);
					// The loop continues after a nested group, so an entity accepted later at this
					// level replaces a choice made inside the group.
					chosen[0] = nestedChosen[0];
				}
				else
				{
					frame.owner.FOnChooseMetadataIDPDescriptor.invoke(sender,
							(TElSAMLEntityDescriptorElement) descriptors.getEntities().getItem(index), accepted);
					if (TSBBoolean.assign(accepted))
					{
						chosen[0] = (TElSAMLEntityDescriptorElement) descriptors.getEntities().getItem(index);
						// The first entity accepted at this level ends the search immediately.
						return;
					}
				}
			}
			while (last > index);
		}
	}

	public final void doCertificateValidate(DestructibleObject Sender, TElX509Certificate Certificate,
											TElX509CertificateValidateResult ValidateResult)
	{
		// No server is trusted unchecked: the application validates the identity provider's server
		// in the client's own OnCertificateValidate, which OnBeforeHTTPSClientUse can set.
		ValidateResult.Validity = TSBCertificateValidity.cvInvalid;
	}

	public final void doCloseConnection(DestructibleObject sender, TSBCloseReason reason)
	{
		// Forwarded with this provider as sender, not the server that raised it.
		TSBCloseConnectionEvent event = FOnCloseConnection;
		if (event.method.method != null)
		{
			event.invoke(this, reason);
		}
	}

	public final void doData(DestructibleObject sender, byte[] buffer)
	{
		TElDumper dumper = SBDumper.Dumper;
		// Trace output is produced only when a dumper is installed with a non-zero level; the same
		// guard appears throughout the class and never changes behaviour.
		if (dumper != null && dumper.getLevel().fpcOrdinal() != 0)
		{
			TSBDumperDetailLevel ddlTrace = TSBDumperDetailLevel.ddlTrace;
			SBDumper.Dumper.writeString(ddlTrace, getInternalObjectID(), "SAMLSP", "SBSAMLServiceProvider",
					"TElSAMLServiceProvider", "DoData", "Buffer:");
			SBDumper.Dumper.writeBinary(ddlTrace, getInternalObjectID(), "SAMLSP", "SBSAMLServiceProvider",
					"TElSAMLServiceProvider", "DoData", buffer, 0, buffer != null ? buffer.length : 0);
		}
		// Chunks are appended in arrival order; the stream position stays at the end until
		// doRequestBodyReceived rewinds it.
		FData.write(buffer, 0, buffer != null ? buffer.length : 0);
	}

	// Hands out the next bytes of the local input buffer
	public final void doLocalReceive(DestructibleObject sender, byte[] buffer, int maxSize, TSBInteger received)
	{
		TElDumper dumper = SBDumper.Dumper;
		if (dumper != null && dumper.getLevel().fpcOrdinal() != 0)
		{
			TSBDumperDetailLevel ddlTrace = TSBDumperDetailLevel.ddlTrace;
			SBDumper.Dumper.writeString(ddlTrace, getInternalObjectID(), "SAMLSP", "SBSAMLServiceProvider",
					"TElSAMLServiceProvider", "DoLocalReceive", "Buffer:");
			SBDumper.Dumper.writeBinary(ddlTrace, getInternalObjectID(), "SAMLSP", "SBSAMLServiceProvider",
					"TElSAMLServiceProvider", "DoLocalReceive", buffer, 0, maxSize);
		}
		// Worked example: with 100 input bytes, FInOffset 90 and maxSize 64, received becomes 10
		// and FInOffset 100; with maxSize 5 it becomes 5 and FInOffset 95.
		byte[] inBuffer = FInBuffer;
		int inLength = inBuffer != null ? inBuffer.length : 0;
		int offset = FInOffset;
		if ((received.value = inLength - offset) > maxSize)
		{
			received.value = maxSize;
		}
		SBBufferUtils.sbMove(inBuffer, offset, buffer, 0, received.value);
		// Advancing the offset is what lets processGenericRequest's loop end once every input byte
		// has been handed out.
		FInOffset += received.value;
	}

	public final void doLocalSSLError(DestructibleObject sender, int errorCode, boolean fatal, boolean remote)
	{
		TElDumper dumper = SBDumper.Dumper;
		if (dumper != null && dumper.getLevel().fpcOrdinal() != 0)
		{
			String internalObjectID = getInternalObjectID();
			String[] message = new String[1];
			ArrayHelper.initStrings(message, 0);
			message[0] = "";
			ArrayHelper.concatStrings("ErrorCode: ", SBStrUtils.intToStr(errorCode), message);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, internalObjectID, "SAMLSP",
					"SBSAMLServiceProvider", "TElSAMLServiceProvider", "DoLocalSSLError", message[0]);
		}
		// Recording the code stops processGenericRequest's loop and makes it return an empty
		// array.
		FlocalErrorCode = errorCode;
		TSBErrorEvent event = FOnSSLError;
		if (event.method.method != null)
		{
			event.invoke(this, errorCode, fatal, remote);
		}
	}

	// Appends the buffer to the local output buffer
	public final void doLocalSend(DestructibleObject sender, byte[] buffer)
	{
		TElDumper dumper = SBDumper.Dumper;
		if (dumper != null && dumper.getLevel().fpcOrdinal() != 0)
		{
			TSBDumperDetailLevel ddlTrace = TSBDumperDetailLevel.ddlTrace;
			SBDumper.Dumper.writeString(ddlTrace, getInternalObjectID(), "SAMLSP", "SBSAMLServiceProvider",
					"TElSAMLServiceProvider", "DoLocalSend", "Buffer:");
			SBDumper.Dumper.writeBinary(ddlTrace, getInternalObjectID(), "SAMLSP", "SBSAMLServiceProvider",
					"TElSAMLServiceProvider", "DoLocalSend", buffer, 0, buffer != null ? buffer.length : 0);
		}
		byte[] outBuffer = FOutBuffer;
		int outLength = outBuffer != null ? outBuffer.length : 0;
		int length = buffer != null ? buffer.length : 0;
		// The output grows by exactly the new chunk, and FOutOffset stays equal to FOutBuffer's
		// length because processGenericRequest resets both together. Example: 10 bytes held and 5
		// sent give a 15-byte array with the new bytes at 10 to 14 and an offset of 15.
		FOutBuffer = (byte[]) ArrayHelper.resizeArray(outBuffer, new byte[length + outLength], false, true);
		SBBufferUtils.sbMove(buffer, 0, FOutBuffer, FOutOffset, length);
		FOutOffset = length + FOutOffset;
	}

	public final void doOpenConnection(DestructibleObject sender)
	{
		TSBOpenConnectionEvent event = FOnOpenConnection;
		if (event.method.method != null)
		{
			event.invoke(this);
		}
	}

	public final void doReceive(DestructibleObject sender, byte[] buffer, int maxSize, TSBInteger received)
	{
		TElDumper dumper = SBDumper.Dumper;
		if (dumper != null && dumper.getLevel().fpcOrdinal() != 0)
		{
			TSBDumperDetailLevel ddlTrace = TSBDumperDetailLevel.ddlTrace;
			SBDumper.Dumper.writeString(ddlTrace, getInternalObjectID(), "SAMLSP", "SBSAMLServiceProvider",
					"TElSAMLServiceProvider", "DoReceive", "Buffer:");
			SBDumper.Dumper.writeBinary(ddlTrace, getInternalObjectID(), "SAMLSP", "SBSAMLServiceProvider",
					"TElSAMLServiceProvider", "DoReceive", buffer, 0, maxSize);
		}
		// Cleared first so that, with no handler assigned, the server sees nothing received.
		TSBInteger.assign(0).fpcDeepCopy(received);
		TSBReceiveEvent event = FOnReceive;
		if (event.method.method != null)
		{
			event.invoke(this, buffer, maxSize, received);
		}
	}

	public final void doRequestBodyReceived(DestructibleObject sender, TElHTTPServerRequestParams args) throws Exception
	{
		// doData left FData positioned at its end, so it is rewound before processRequest and the
		// binding loaders read the body. processHeaders already handles requests without a body,
		// so this path serves the others.
		FData.setPosition(0L);
		processRequest();
		// The sender is the server that raised the event, either the embedded one or the private
		// one of processGenericRequest, and the answer goes out through that same server.
		sendResponse((TElHTTPSServer) sender);
	}

	public final void doRequestHeadersReceived(DestructibleObject sender, TElHTTPServerRequestParams args, TSBBoolean processBody)
			throws Exception
	{
		// processBody is the acceptance flag the server reads back; processHeaders sets it.
		processHeaders((TElHTTPSServer) sender, args, processBody);
	}

	public void doSSLError(DestructibleObject sender, int errorCode, boolean fatal, boolean remote)
	{
		TElDumper dumper = SBDumper.Dumper;
		if (dumper != null && dumper.getLevel().fpcOrdinal() != 0)
		{
			String internalObjectID = getInternalObjectID();
			String[] message = new String[1];
			ArrayHelper.initStrings(message, 0);
			message[0] = "";
			ArrayHelper.concatStrings("ErrorCode: ", SBStrUtils.intToStr(errorCode), message);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, internalObjectID, "SAMLSP",
					"SBSAMLServiceProvider", "TElSAMLServiceProvider", "DoSSLError", message[0]);
		}
		TSBErrorEvent event = FOnSSLError;
		if (event.method.method != null)
		{
			event.invoke(this, errorCode, fatal, remote);
		}
	}

	public final void doSend(DestructibleObject sender, byte[] buffer)
	{
		TElDumper dumper = SBDumper.Dumper;
		if (dumper != null && dumper.getLevel().fpcOrdinal() != 0)
		{
			TSBDumperDetailLevel ddlTrace = TSBDumperDetailLevel.ddlTrace;
			SBDumper.Dumper.writeString(ddlTrace, getInternalObjectID(), "SAMLSP", "SBSAMLServiceProvider",
					"TElSAMLServiceProvider", "DoSend", "Buffer:");
			SBDumper.Dumper.writeBinary(ddlTrace, getInternalObjectID(), "SAMLSP", "SBSAMLServiceProvider",
					"TElSAMLServiceProvider", "DoSend", buffer, 0, buffer != null ? buffer.length : 0);
		}
		TSBSendEvent event = FOnSend;
		if (event.method.method != null)
		{
			event.invoke(this, buffer);
		}
	}

	public final TSBSAMLRequestProcessingResult createResponse(String samlRequest)
	{
		TSBSAMLRequestProcessingResult srprUnknown = TSBSAMLRequestProcessingResult.srprUnknown;
		// The argument becomes the top-level status code with an empty second-level code and no
		// error flag; the srprUnknown local is never used.
		return createResponse(samlRequest, SBStrUtils.EmptyString, false);
	}

	public final boolean destroySession()
	{
		// Works on FCurrentSession, then clears the field because destroySession may have freed
		// the object it pointed to.
		destroySession(this.FCurrentSession);
		this.FCurrentSession = null;
		// The result is false whether or not a session was removed.
		return false;
	}

    /*
     * Processes a SAML logout message received at the SP endpoint. When no request can be
     * loaded, the message is read as a logout response; a response that matches the pending
     * logout request destroys the local session.
     */
    public final TSBSAMLRequestProcessingResult processLogoutRequest(TSBString sessionID, byte[] requestBytes,
            byte[][] responseBytes, TSBBoolean handled) throws ClassNotFoundException {
        TSBSAMLRequestProcessingResult result;
        TSBObject requestObject = new TSBObject();
        TSBString sessionIDValue = new TSBString();
        TSBInteger userChoice = new TSBInteger();
        String[] requestUrls;
        TElSAMLElement el;
        DestructibleObject tag;
        requestUrls = new String[0];
        ArrayHelper.initStrings(requestUrls, 0);
        int httpcode, exitMode;
        TElSAMLSPSession session;
        String requestID, nameIDStr;
        TElSAMLStatusResponseType response;
        result = TSBSAMLRequestProcessingResult.srprUnknown;
        nameIDStr = "";
        TSBString.assign("").fpcDeepCopy(sessionIDValue);
        // Session ID choice: the caller's value, else the one OnSessionInfoNeeded supplies, else
        // empty.
        if ((sessionID.value != null) && (sessionID.value.length() > 0)) {
            sessionID.fpcDeepCopy(sessionIDValue);
        } else {
            if (FOnSessionInfoNeeded.method.method != null) {
                FOnSessionInfoNeeded.invoke(this, sessionIDValue);
            } else {
                TSBString.assign("").fpcDeepCopy(sessionIDValue);
            }
        }
        // autoCreate is false, so an unknown or empty ID ends the call below with
        // srprTransportError and an empty body.
        session = (TElSAMLSPSession) (this.findSession(TSBString.assign(sessionIDValue), false));
        FCurrentSession = session;
        if (FCurrentSession == null) {
            reportError(749573, "No session context found, cannot process the logout request", true, false);
            responseBytes[0] = SBUtils.emptyArray();
            TSBBoolean.assign(false).fpcDeepCopy(handled);
            result = TSBSAMLRequestProcessingResult.srprTransportError;
            // The caller's holder receives the ID actually looked up, which may have come from the
            // handler.
            sessionIDValue.fpcDeepCopy(sessionID);
            return result;
        }
        // From here on the caller's holder carries the session's own ID.
        TSBString.assign(FCurrentSession.getSession()).fpcDeepCopy(sessionID);
        // destroySession appends expiry cookies to FCurrentResponse, so this object is created
        // before the paths below that can reach destroySession. It is freed in the outer finally
        // on every exit after this point.
        FCurrentResponse = new TElHTTPServerResponseParams();
        try {
            String[] newUrls = new String[1];
            ArrayHelper.initStrings(newUrls, 0);
            // The list of accepted destinations holds one URL, built by composeEndpointURL from
            // FURL and FARS.
            requestUrls = (String[]) ArrayHelper.concatArrays(requestUrls, newUrls, false, true);
            requestUrls[0] = SBXMLSAMLCommon.composeEndpointURL(FURL, FARS);
            tag = null;
            TSBObject.assign((Object) null).fpcDeepCopy(requestObject);
            int[] status = { 0 };
            // loadRequest accepts only SOAP and reports any HTTP-style status in status[0]; a null
            // object means nothing was accepted as a request.
            result = this.loadRequest(requestUrls, requestBytes, requestObject, status);

            if (requestObject.value == null) {
                // treat as a response
                requestID = FCurrentSession.getLogoutRequestID();
                TElSAMLStatusResponseType[] responses = { null };
                int[] responseStatus = { status[0] };
                this.loadResponse(requestID, SBXMLSAMLCommon.composeEndpointURL(FURL, FSLS), requestBytes, responses, responseStatus);
                response = responses[0];
                // 0 unless loadResponse reported an error code.
                httpcode = responseStatus[0];

                // exitMode 0 clears the output values after the response has been released
                try {
                    // Anything but a logout response, including no response at all, answers with
                    // the code loadResponse gave, or 400 when it gave none.
                    if (!(response instanceof TElSAMLLogoutResponseElement)) {
                        if (httpcode <= 0) {
                            setResponseStatus(400);
                        } else {
                            setResponseStatus(httpcode);
                        }
                        result = TSBSAMLRequestProcessingResult.srprTransportError;
                        exitMode = 0;
                    } else {
                        // Choice 1 means go on; 2 and 3 are the refusals handled right below.
                        TSBInteger.assign(1).fpcDeepCopy(userChoice);
                        if (FOnSAMLMessageReceived.method.method != null) {
                            FOnSAMLMessageReceived.invoke(this, FCurrentSession.getRequest(), response,
                                    FCurrentRequestBody, userChoice);
                        }
                        exitMode = 2;
                        if (TSBInteger.equal(userChoice, 3)) { // rejected
                            reportError(749582, "SAML message rejected by user", true, false);
                            // createResponse builds the RequestDenied answer, writes it over SOAP
                            // into FResponse and frees the request stored in the session.
                            result = createResponse("urn:oasis:names:tc:SAML:2.0:status:Responder",
                                    "urn:oasis:names:tc:SAML:2.0:status:RequestDenied");
                        } else if (TSBInteger.equal(userChoice, 2)) {
                            // With errorOccurred true no status response XML is built, and the
                            // result is still srprSAMLError.
                            result = createResponse("urn:oasis:names:tc:SAML:2.0:status:Responder",
                                    "urn:oasis:names:tc:SAML:2.0:status:RequestDenied", true);
                        } else {
                            TSBInteger.assign(1).fpcDeepCopy(userChoice);
                            if (FOnLogoutResponseReceived.method.method != null) {
                                FOnLogoutResponseReceived.invoke(this,
                                        (TElSAMLLogoutResponseElement) response, FRelayState, userChoice);
                            }
                            if (TSBInteger.equal(userChoice, 3)) { // rejected
                                reportError(749582, "The user has rejected the logout request", true, false);
                                result = TSBSAMLRequestProcessingResult.srprTransportError;
                                setResponseStatus(400);
                            } else {
                                // Unlike loadResponse, which lets an empty InResponseTo through,
                                // this comparison needs an exact match with the stored logout
                                // request ID.
                                if (!((TElSAMLLogoutResponseElement) response)
                                        .getInResponseTo().equals(FCurrentSession.getLogoutRequestID())) {
                                    reportError(749594, "The In-Response-To parameter does not match the original request ID", true, false);
                                    result = TSBSAMLRequestProcessingResult.srprSAMLError;
                                } else {
                                    // nameIDStr stays empty when the session has no NameID or only
                                    // an encrypted one.
                                    if (FCurrentSession.getNameID() instanceof TElSAMLNameIDElement) {
                                        nameIDStr = ((TElSAMLNameIDElement) FCurrentSession.getNameID()).getValue();
                                    }
                                    if (FOnLogoutCompleted.method.method != null) {
                                        FOnLogoutCompleted.invoke(this, nameIDStr, FRelayState);
                                    }
                                    // FCurrentResponse exists at this point, so destroySession can
                                    // add its expiring cookies to it.
                                    destroySession(FCurrentSession);
                                    FCurrentSession = null;
                                    result = TSBSAMLRequestProcessingResult.srprSuccess;
                                }
                                // exitMode 0 follows both a completed logout and an InResponseTo
                                // mismatch; the refusal branches above leave it at 2.
                                exitMode = 0;
                            }
                        }
                    }
                } finally {
                    // The response and the XML document kept as its tag are freed on every path,
                    // whatever type was loaded.
                    if (response instanceof TElSAMLLogoutResponseElement) {
                        el = (TElSAMLLogoutResponseElement) response;
                        tag = el.getTag();
                    } else if (response instanceof TElSAMLResponseElement) {
                        el = (TElSAMLResponseElement) response;
                        tag = el.getTag();
                    }
                    Object[] tagHolder = { tag };
                    SBUtils.freeAndNil(tagHolder);
                    tag = (DestructibleObject) tagHolder[0];
                    Object[] responseHolder = { response };
                    SBUtils.freeAndNil(responseHolder);
                    response = (TElSAMLStatusResponseType) responseHolder[0];
                }

                // clean up
                if (exitMode == 0) {
                    TSBBoolean.assign(false).fpcDeepCopy(handled);
                    responseBytes[0] = SBUtils.emptyArray();
                }
            }
        } finally {
            // The response parameters created above are freed on every exit once the session was
            // found.
            Object[] responseParams = { FCurrentResponse };
            SBUtils.freeAndNil(responseParams);
            FCurrentResponse = (TElHTTPServerResponseParams) responseParams[0];
        }

        return result;
    }

    public final TSBSAMLRequestProcessingResult createResponse(String topLevelStatusCode, String secondLevelStatusCode) {
        TSBSAMLRequestProcessingResult result = TSBSAMLRequestProcessingResult.srprUnknown;
        result = createResponse(topLevelStatusCode, secondLevelStatusCode, false);
        return result;
    }

    /*
     * This method forces the Service Provider to destroy the local session.
     * 
     * session - The session to be destroyed.
     *
     */
    public final boolean destroySession(TElSAMLSession session) {
        boolean result = false;
        TElSAMLSession removed;
        TElSAMLSPSession s;

        TElDumper dumper = SBDumper.Dumper;
        if (dumper != null && dumper.getLevel().fpcOrdinal() != 0)
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SAMLSP", "SBSAMLServiceProvider", "TElSAMLServiceProvider", "DestroySession", "Destroying Session");

        // Removal by session ID decides the outcome: a session the manager no longer holds is left
        // alone and the result is false.
        removed = FSessionMgr.remove(session.getSession());
        if (removed != null) {
            // expire the session cookies
            Date expire = SBDateUtils.unixTimeToDateTime(0L);

            String[] temp0 = new String[1];
            ArrayHelper.initStrings(temp0, 0);
            temp0[0] = "";
            // Builds "<session cookie name>=<session ID>; Path=/; Expires=<HTTP date of time 0>".
            String[] temp1 = new String[5];
            ArrayHelper.initStrings(temp1, 0);
            temp1[0] = FSessionCookieName;
            temp1[1] = "=";
            temp1[2] = session.getSession();
            temp1[3] = "; Path=/; Expires=";
            temp1[4] = TElHTTPUtils.dateTimeToHTTPTime(expire);
            ArrayHelper.concatStrings(temp0, temp1);
            String cookie = temp0[0];

            // The expiring cookies are added only while a response is being built.
            if (FCurrentResponse != null)
                FCurrentResponse.getCookies().add(cookie);
            String[] temp2 = new String[1];
            ArrayHelper.initStrings(temp2, 0);
            temp2[0] = "";
            String[] temp3 = new String[5];
            ArrayHelper.initStrings(temp3, 0);
            temp3[0] = FSAMLSessionCookieName;
            temp3[1] = "=";
            // The SAML cookie uses the removed object's SAML session ID, while the first cookie
            // used the ID of the session passed in.
            s = (TElSAMLSPSession) removed;
            temp3[2] = s.getSAMLSession();
            temp3[3] = "; Path=/; Expires=";
            temp3[4] = TElHTTPUtils.dateTimeToHTTPTime(expire);
            ArrayHelper.concatStrings(temp2, temp3);
            String samlCookie = temp2[0];

            if (FCurrentResponse != null)
                FCurrentResponse.getCookies().add(samlCookie);

            String[] fld0 = new String[1];
            ArrayHelper.initStrings(fld0, 0);
            fld0[0] = cookie;
            SBUtils.releaseString(fld0);

            String[] fld1 = new String[1];
            ArrayHelper.initStrings(fld1, 0);
            fld1[0] = samlCookie;
            SBUtils.releaseString(fld1);

            // changeSessionStage works on FCurrentSession, so the removed session is swapped in
            // only long enough to receive the finishing stage and its event, then the previous
            // current session is restored.
            TElSAMLSPSession current = FCurrentSession;
            FCurrentSession = s;
            changeSessionStage(TSBSAMLSPStage.spsFinish);
            FCurrentSession = current;

            if (FOnSessionDestroy.method.method != null) {
                FOnSessionDestroy.invoke(this, s);
            }
            // The object the manager returned is freed; callers drop their own references
            // afterwards, as destroySession() and processLogoutRequest do.
            Object[] temp4 = { removed };
            SBUtils.freeAndNil(temp4);
            removed = (TElSAMLSession) temp4[0];
            result = true;
        } else {
            dumper = SBDumper.Dumper;
            if (dumper != null && dumper.getLevel().fpcOrdinal() != 0)
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SAMLSP", "SBSAMLServiceProvider", "TElSAMLServiceProvider", "DestroySession", "Result: false");
        }
        return result;
    }

	public final TSBSAMLRequestProcessingResult createResponse(String statusCode, String subStatusCode, boolean errorOccurred) { 
		try {
			TSBSAMLRequestProcessingResult result;
			TElSAMLStatusResponseType statusResponse;
			TElXMLDOMDocument doc;
			String xml;
			TElSAMLSOAPBinding samlBinding;
			String bindingContent;
			byte[] bindingContentAsBytes;
			TSBBoolean okStatus = new TSBBoolean();
			TSBString responseXml = new TSBString();
			TElSAMLSignatureHandler sigHandler;
			TSBString assignedString;
			TElDumper dumper;

			result = TSBSAMLRequestProcessingResult.srprUnknown;

			dumper = SBDumper.Dumper;
			if (dumper != null && dumper.getLevel().fpcOrdinal() != 0) {
				String[] message = new String[1];
				ArrayHelper.initStringArray(message, 0);
				message[0] = "";
				ArrayHelper.concat("StatusCode: ", statusCode, message);
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SAMLSP", "SBSAMLServiceProvider", "TElSAMLServiceProvider", "CreateResponse", message[0]);
				message = new String[1];
				ArrayHelper.initStringArray(message, 0);
				message[0] = "";
				ArrayHelper.concat("SubStatusCode: ", subStatusCode, message);
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SAMLSP", "SBSAMLServiceProvider", "TElSAMLServiceProvider", "CreateResponse", message[0]);
			}

			statusResponse = null;
			sigHandler = null;

			try {
				// An error answer has no status object; okStatus false later turns the result into
				// srprSAMLError.
				if (errorOccurred) {
					TSBBoolean.assign(false).fpcDeepCopy(okStatus);
				} else {
					// Only the exact Success URI counts as success; anything else also marks the
					// session for destruction.
					TSBBoolean.assign(SBStrUtils.stringEquals(statusCode, "urn:oasis:names:tc:SAML:2.0:status:Success")).fpcDeepCopy(okStatus);

					if (TSBBoolean.not(okStatus)) {
						FDestroySession = true;
					}

					// The response object is created from the request stored in the session; the
					// instanceof test below shows it can be an ArtifactResponse.
					statusResponse = TElSAMLStatusResponseType.createByRequest(TElSAMLStatusResponseType.class, FCurrentSession.getRequest());
					statusResponse.setVersion("2.0");
					statusResponse.setID(SBXMLSAMLCore.generateID());
					// Pairs the answer with the request loadRequest stored in the session, so that
					// request must still be set when this runs.
					statusResponse.setInResponseTo(FCurrentSession.getRequest().getID());
					statusResponse.setIssueInstant(SBXMLSAMLCore.currentDateTime());
					statusResponse.setIssuer(new TElSAMLIssuerElement());
					// The issuer is the SP entity ID, the same value saveMetadata publishes;
					// FIssuer is not used here.
					statusResponse.getIssuer().setValue(SBXMLSAMLCommon.composeEndpointURL(FURL, FMetadataURL));
					statusResponse.setStatus(new TElSAMLStatusElement());
					statusResponse.getStatus().setStatusCode(new TElSAMLStatusCodeElement());
					statusResponse.getStatus().getStatusCode().setValue(statusCode);
					statusResponse.getStatus().getStatusCode().setSubValue(subStatusCode);
					// Every non-error answer carries a signature handler with FSigningCertificate,
					// and doSignatureHandlerPrepared lets the application adjust it.
					sigHandler = new TElSAMLSignatureHandler();
					statusResponse.setSigned(true);
					statusResponse.setHandler(sigHandler);
					((TElSAMLSignatureHandler) statusResponse.getHandler()).setCertificate(FSigningCertificate);
					doSignatureHandlerPrepared(sigHandler, false);

					if ((FOnResponsePrepared.method.method != null)) {
						FOnResponsePrepared.invoke(this, statusResponse);
					}
				}

				doc = new TElXMLDOMDocument();
				try {
					if (errorOccurred) {
						assignedString = TSBString.assign("");
					} else {
						if ((statusResponse instanceof TElSAMLArtifactResponseElement)) {
							// For artifact resolution, the stored message processRequest placed in
							// FArtifact is parsed and embedded as the response's optional element.
							TElXMLDOMElement el = SBXMLUtils.parseElementFromXMLString(FArtifact, doc);
							((TElSAMLArtifactResponseElement) statusResponse).setOptional(el);
						} else if ((statusResponse instanceof TElSAMLLogoutResponseElement)) {
						}

						doc.appendChild(statusResponse.saveToXML(doc));
						// The canonical text is both what OnSAMLMessagePrepared sees and the
						// baseline used to detect the handler's edits.
						assignedString = TSBString.assign(doc.getDocumentElement().getOuterXMLCanonical((short)1));
					}
					assignedString.fpcDeepCopy(responseXml);
					// xml keeps the original text so an edit by the handler shows up as a
					// difference.
					xml = TSBString.assign(responseXml);

					// The handler may replace the XML text or clear okStatus to turn the answer
					// into an error.
					if ((FOnSAMLMessagePrepared.method.method != null)) {
						FOnSAMLMessagePrepared.invoke(this, FCurrentSession.getRequest(), statusResponse, responseXml, okStatus);
					}

					// Edited text replaces the document: the old one is freed and the new text is
					// parsed into a fresh document.
					if (! SBStrUtils.stringEquals(TSBString.assign(responseXml), xml)) {
						// doc stays null for the cleanup below if the new document cannot be created
						Object[] docRef = {doc};
						SBUtils.freeAndNil(docRef);
						doc = (TElXMLDOMDocument) docRef[0];
						doc = new TElXMLDOMDocument();

						TElMemoryStream memstrm = new TElMemoryStream();
						try {
							byte[] xmlBytes = SBStrUtils.strToUTF8(TSBString.assign(responseXml));
							memstrm.write(xmlBytes, 0, xmlBytes != null ? xmlBytes.length : 0);
							memstrm.setPosition(0L);
							doc.loadFromStream(memstrm, true, (short) 0);
						} catch (Throwable hackMeAll) {
							SBUtils.freeAndNil(new Object[]{memstrm});
							statusResponse.getStatus().getStatusCode().setValue("urn:oasis:names:tc:SAML:2.0:status:Responder");
							statusResponse.getStatus().getStatusCode().setSubValue("urn:oasis:names:tc:SAML:2.0:status:RequestUnsupported");
							TSBBoolean.assign(false).fpcDeepCopy(okStatus);
							result = TSBSAMLRequestProcessingResult.srprUnknown;
						}
					}

					// Any failed answer also marks the session for destruction once the answer has
					// been sent.
					if (! TSBBoolean.assign(okStatus)) {
						result = TSBSAMLRequestProcessingResult.srprSAMLError;
						FDestroySession = true;
					} else {
						result = TSBSAMLRequestProcessingResult.srprSAMLMessage;
					}

					dumper = SBDumper.Dumper;
					if (dumper != null && dumper.getLevel().fpcOrdinal() != 0) {
						SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SAMLIDP", "SBSAMLIdentityProvider", "TElSAMLIdentityProvider", "CreateResponse", ("FCurrentSession Binding: SOAP"));
					}

					// Status responses always go out through the SOAP binding, whatever binding
					// carried the request.
					samlBinding = new TElSAMLSOAPBinding();
					try {
						samlBinding.setOnXMLPrepared(FOnBindingXMLPrepared);

						if ((FOnBeforeBindingUse.method.method != null)) {
							FOnBeforeBindingUse.invoke(this, samlBinding, TSBSAMLBindingMode.sbmOutgoingResponse);
						}

						bindingContent = samlBinding.saveResponse(doc);
						bindingContentAsBytes = SBStrUtils.strToUTF8(bindingContent);
						// FResponse is the body sendResponse sends; the binding output is appended
						// to whatever it already holds.
						FResponse.write(bindingContentAsBytes, 0, bindingContentAsBytes != null ? bindingContentAsBytes.length : 0);
						FCurrentResponse.getCustomHeaders().add("Cache-Control: " + "no-cache, no-store, must-revalidate, private");
						FCurrentResponse.getCustomHeaders().add("Pragma: " + "no-cache");
						FCurrentResponse.setContentType("application/soap+xml; charset=utf-8");
						// setResponseStatus also rewrites FDestroySession from its disconnect
						// flag, which is false for 200 unless OnResponseStatusCode changes it.
						setResponseStatus(200);
					} finally {
						SBUtils.freeAndNil(new Object[]{samlBinding});
					}

					String[] contentRef = new String[1];
					ArrayHelper.initStringArray(contentRef, 0);
					contentRef[0] = bindingContent;
					SBUtils.releaseString(contentRef);
					byte[][] bytesRef = new byte[1][];
					ArrayHelper.initByteArrays(bytesRef, 0);
					bytesRef[0] = bindingContentAsBytes;
					SBUtils.releaseArray(bytesRef);
				} finally {
					SBUtils.freeAndNil(new Object[]{doc});
				}
			} finally {
				// The signature handler, the response and its tag are freed here, as are the
				// request stored in the session and its tag; no caller may use that request
				// afterwards.
				if (statusResponse != null && statusResponse.getHandler() != null) {
					SBUtils.freeAndNil(new Object[]{sigHandler});
				}
				if (statusResponse != null && statusResponse.getTag() != null) {
					SBUtils.freeAndNil(new Object[]{statusResponse.getTag()});
				}
				SBUtils.freeAndNil(new Object[]{statusResponse});

				TElSAMLElement request = FCurrentSession.getRequest();
				if (request != null && request.getTag() != null) {
					SBUtils.freeAndNil(new Object[]{request.getTag()});
				}
				SBUtils.freeAndNil(new Object[]{request});
			}

			return result;
		} catch (Throwable e) {
			throw rethrow$(e);
		}
    }
	
	
	@Override
	public void Destroy()
	{
		// The owned server goes first, then the streams and string lists; everything is freed
		// through holder arrays so the fields end up null.
		Object[] tempObject = new Object[] { FHTTPSServer };
		SBUtils.freeAndNil(tempObject);
		FHTTPSServer = (obnorix.HTTP.Server.TElHTTPSServer) tempObject[0];
		
		tempObject = new Object[] { FData };
		SBUtils.freeAndNil(tempObject);
		FData = (TElMemoryStream) tempObject[0];
		
		tempObject = new Object[] { FResponse };
		SBUtils.freeAndNil(tempObject);
		FResponse = (TElMemoryStream) tempObject[0];
		
		tempObject = new Object[] { FProtectedResources };
		SBUtils.freeAndNil(tempObject);
		FProtectedResources = (TElStringList) tempObject[0];
		
		tempObject = new Object[] { FIDPNameIDFormats };
		SBUtils.freeAndNil(tempObject);
		FIDPNameIDFormats = (TElStringList) tempObject[0];
		
		// Metadata passed in through setMetadata belongs to the caller and is left alone.
		if ( FMetadata != null && FOwnMetadata)
		{
			tempObject = new Object[] { FMetadata };
			SBUtils.freeAndNil(tempObject);
			FMetadata = (TElSAMLMetadata) tempObject[0];
		}
		
		String[] tempString = new String[1];
		
		// Each string and byte array passes through releaseString or releaseArray, and whatever
		// the helper leaves in the holder is written back to the field.
		ArrayHelper.initStrings(tempString, 0);
		tempString[0] = FURL;
		SBUtils.releaseString(tempString);
		FURL = tempString[0];
		
		ArrayHelper.initStrings(tempString, 0);
		tempString[0] = FACS;
		SBUtils.releaseString(tempString);
		FACS = tempString[0];
		
		ArrayHelper.initStrings(tempString, 0);
		tempString[0] = FSLS;
		SBUtils.releaseString(tempString);
		FSLS = tempString[0];
		
		ArrayHelper.initStrings(tempString, 0);
		tempString[0] = FARS;
		SBUtils.releaseString(tempString);
		FARS = tempString[0];
		
		ArrayHelper.initStrings(tempString, 0);
		tempString[0] = FLogoutPage;
		SBUtils.releaseString(tempString);
		FLogoutPage = tempString[0];
		
		ArrayHelper.initStrings(tempString, 0);
		tempString[0] = FSessionCookieName;
		SBUtils.releaseString(tempString);
		FSessionCookieName = tempString[0];
		
		ArrayHelper.initStrings(tempString, 0);
		tempString[0] = FSAMLSessionCookieName;
		SBUtils.releaseString(tempString);
		FSAMLSessionCookieName = tempString[0];
		
		ArrayHelper.initStrings(tempString, 0);
		tempString[0] = FRequireAuthnContextClass;
		SBUtils.releaseString(tempString);
		FRequireAuthnContextClass = tempString[0];
		
		ArrayHelper.initStrings(tempString, 0);
		tempString[0] = FArtifact;
		SBUtils.releaseString(tempString);
		FArtifact = tempString[0];
		
		ArrayHelper.initStrings(tempString, 0);
		tempString[0] = FIDPPreferredNameIDFormat;
		SBUtils.releaseString(tempString);
		FIDPPreferredNameIDFormat = tempString[0];
		
		ArrayHelper.initStrings(tempString, 0);
		tempString[0] = FRequestedPath;
		SBUtils.releaseString(tempString);
		FRequestedPath = tempString[0];
		
		byte[][] tempByteArray = new byte[1][];
		ArrayHelper.initByteArrays(tempByteArray, 0);
		tempByteArray[0] = FIDPSourceID;
		SBUtils.releaseArray(tempByteArray);
		FIDPSourceID = tempByteArray[0];
		
		ArrayHelper.initByteArrays(tempByteArray, 0);
		tempByteArray[0] = FSourceID;
		SBUtils.releaseArray(tempByteArray);
		FSourceID = tempByteArray[0];
		
		// With FOwnLists the endpoints themselves are freed before the lists that hold them.
		if (FOwnLists)
		{
			SBXMLSAMLCore.freeList(FIDPSingleSignOnServices);
			SBXMLSAMLCore.freeList(FIDPSingleLogoutServices);
			SBXMLSAMLCore.freeList(FIDPArtifactResolutionServices);
			SBXMLSAMLCore.freeList(FIDPAttributeQueryServices);
		}
		
		tempObject = new Object[] { FIDPSingleSignOnServices };
		SBUtils.freeAndNil(tempObject);
		FIDPSingleSignOnServices = (obnorix.Base.ArrayList) tempObject[0];
		
		tempObject = new Object[] { FIDPSingleLogoutServices };
		SBUtils.freeAndNil(tempObject);
		FIDPSingleLogoutServices = (obnorix.Base.ArrayList) tempObject[0];
		
		tempObject = new Object[] { FIDPArtifactResolutionServices };
		SBUtils.freeAndNil(tempObject);
		FIDPArtifactResolutionServices = (obnorix.Base.ArrayList) tempObject[0];
		
		tempObject = new Object[] { FIDPAttributeQueryServices };
		SBUtils.freeAndNil(tempObject);
		FIDPAttributeQueryServices = (obnorix.Base.ArrayList) tempObject[0];
		
		tempObject = new Object[] { FIDPSigningKey };
		SBUtils.freeAndNil(tempObject);
		FIDPSigningKey = (TElPublicKeyMaterial) tempObject[0];
		
		tempObject = new Object[] { FIDPSigningCertificate };
		SBUtils.freeAndNil(tempObject);
		FIDPSigningCertificate = (TElX509Certificate) tempObject[0];
		
		tempObject = new Object[] { FIDPEncryptionCertificate };
		SBUtils.freeAndNil(tempObject);
		FIDPEncryptionCertificate = (TElX509Certificate) tempObject[0];
		
		tempObject = new Object[] { FIDPMetaSigningCertificate };
		SBUtils.freeAndNil(tempObject);
		FIDPMetaSigningCertificate = (TElX509Certificate) tempObject[0];
		
		// The base class's SP certificates are freed here too, after the IdP certificates and key.
		tempObject = new Object[] { FSigningCertificate };
		SBUtils.freeAndNil(tempObject);
		FSigningCertificate = (TElX509Certificate) tempObject[0];
		
		tempObject = new Object[] { FEncryptionCertificate };
		SBUtils.freeAndNil(tempObject);
		FEncryptionCertificate = (TElX509Certificate) tempObject[0];
		
		tempObject = new Object[] { FMetaSigningCertificate };
		SBUtils.freeAndNil(tempObject);
		FMetaSigningCertificate = (TElX509Certificate) tempObject[0];
		
		// The base class is destroyed last, after everything this class owns.
		super.Destroy();
	}
	
	public TElSAMLServiceProvider() {
		try {
		
		FHTTPSServer = new obnorix.HTTP.Server.TElHTTPSServer();
		FHTTPSServer.setSendForbiddenAuto(false);
		// 1048576 bytes is 1 MiB, the same value clear writes as 1024 * 1024.
		FSendBufferSize = 1048576;
		FServerName = "ObnoRix SAML SP";
		
		// Each handler is named by a string together with its parameter types, so these strings
		// and class arrays must stay in step with the do* method signatures.
		Class[] arrE = new Class[3];
		arrE[0] = DestructibleObject.class;
		arrE[1] = obnorix.HTTP.Server.TElHTTPServerRequestParams.class;
		arrE[2] = TSBBoolean.class;
		FHTTPSServer.setOnRequestHeadersReceived(new obnorix.HTTP.Server.TSBHTTPRequestHeadersEvent(this, "doRequestHeadersReceived", arrE));
		
		arrE = new Class[2];
		arrE[0] = DestructibleObject.class;
		// "[B" is the JVM name of the byte[] class.
		arrE[1] = Class.forName("[B");
		FHTTPSServer.setOnData(new TSBDataEvent(this, "doData", arrE));
		
		arrE = new Class[2];
		arrE[0] = DestructibleObject.class;
		arrE[1] = obnorix.HTTP.Server.TElHTTPServerRequestParams.class;
		FHTTPSServer.setOnRequestBodyReceived(new obnorix.HTTP.Server.TSBHTTPRequestBodyEvent(this, "doRequestBodyReceived", arrE));
		
		arrE = new Class[2];
		arrE[0] = DestructibleObject.class;
		arrE[1] = Class.forName("[B");
		FHTTPSServer.setOnSend(new TSBSendEvent(this, "doSend", arrE));
		
		arrE = new Class[4];
		arrE[0] = DestructibleObject.class;
		arrE[1] = Class.forName("[B");
		arrE[2] = int.class;
		arrE[3] = TSBInteger.class;
		FHTTPSServer.setOnReceive(new TSBReceiveEvent(this, "doReceive", arrE));
		
		arrE = new Class[1];
		arrE[0] = DestructibleObject.class;
		FHTTPSServer.setOnOpenConnection(new TSBOpenConnectionEvent(this, "doOpenConnection", arrE));
		
		arrE = new Class[4];
		arrE[0] = DestructibleObject.class;
		arrE[1] = int.class;
		arrE[2] = boolean.class;
		arrE[3] = boolean.class;
		FHTTPSServer.setOnSSLError(new TSBErrorEvent(this, "doSSLError", arrE));
		
		arrE = new Class[2];
		arrE[0] = DestructibleObject.class;
		arrE[1] = TSBCloseReason.class;
		FHTTPSServer.setOnCloseConnection(new TSBCloseConnectionEvent(this, "doCloseConnection", arrE));
		
		// Plain HTTP by default; OnBeforeHTTPSServerUse can reconfigure the server before open.
		FHTTPSServer.setSSLMode(false);
		
		FProtectedResources = new TElStringList();
		
		FIDPSingleSignOnServices = new obnorix.Base.ArrayList();
		FIDPSingleLogoutServices = new obnorix.Base.ArrayList();
		FIDPArtifactResolutionServices = new obnorix.Base.ArrayList();
		FIDPAttributeQueryServices = new obnorix.Base.ArrayList();
		// Relative paths; the URLs placed in messages and metadata come from composeEndpointURL
		// with FURL.
		FACS = "/sp/AssertionConsumerService";
		FSLS = "/sp/SingleLogoutService";
		FARS = "/sp/ArtifactResolutionService";
		FLogoutPage = "/sp/logout";
		FMetadataURL = "/sp/metadata";
		FRedirectOnLogoutPage = SBStrUtils.EmptyString;
		FIDPSourceID = SBUtils.emptyArray();
		FArtifact = SBStrUtils.EmptyString;
		FSourceID = SBUtils.emptyArray();
		FRequestedPath = SBStrUtils.EmptyString;
		FAutoIDPSourceID = true;
		FRedirectToSuppliedResource = true;
		FURL = SBStrUtils.EmptyString;
		
		FSessionCookieName = "SBBSESSION";
		FSAMLSessionCookieName = "SBBSAMLSESSION";
		FIDPNameIDFormats = new TElStringList();
		// The transient format is both the only listed format and the preferred one until IdP
		// metadata supplies others.
		FIDPNameIDFormats.add("urn:oasis:names:tc:SAML:2.0:nameid-format:transient");
		FIDPNameIDFormatIndex = 0;
		FIDPPreferredNameIDFormat = "urn:oasis:names:tc:SAML:2.0:nameid-format:transient";
		// 16 is the POST flag, as the binding comments in loadResponse and sendLogoutRequest name
		// it.
		FPreferredIDPToSPBinding = 16;
		FAccessLevel = TSBSAMLAccessLevel.salDomain;
		// 7200000 is the value clear writes as 1000 * 60 * 60 * 2, and 30000 is 30 * 1000, the
		// issue instant limit in milliseconds.
		FSessionTTL = 7200000;
		FMaxIssueInstantTimeDiff = 30000;
		// 56 is 8 + 16 + 32, the Redirect, POST and Artifact flags together; 2 is the flag
		// detectRequestBindingType returns for SOAP.
		FSLSBindings = 56;
		FACSBindings = 56;
		FARSBindings = 2;
		FRequireAuthnContextClass = SBStrUtils.EmptyString;
		FSignMetadata = false;
		FSignAuthnRequests = false;
		FSignLogoutRequests = false;
		FSignArtifactResolveRequests = false;
		FWantAssertionsSigned = false;
		FIDPAllowCreateIdentifier = true;
		FOwnMetadata = false;
		FOwnLists = true;
		FCacheMetadata = true;
		FUseZeroIndexForDefaultServices = false;
		FCurrentRequestBody = "";
		
		} catch (Throwable undeclared$) {
			// The checked exception Class.forName declares passes on unchanged through rethrow$.
			throw rethrow$(undeclared$);
		}
	}
	
	public static void fpc_init_typed_consts_helper() {}
	
	public final int addIDPArtifactResolutionService(obnorix.SAML.TElSAMLEndpoint endpoint)
	{
		// The endpoint is stored as given, not copied; with FOwnLists it is freed by clear and
		// Destroy. The return value is its index in the list.
		return FIDPArtifactResolutionServices.add_2(endpoint);
	}
	
	public final int addIDPAttributeQueryService(obnorix.SAML.TElSAMLEndpoint endpoint)
	{
		return FIDPAttributeQueryServices.add_2(endpoint);
	}
	
	public final int addIDPSingleLogoutService(obnorix.SAML.TElSAMLEndpoint endpoint)
	{
		return FIDPSingleLogoutServices.add_2(endpoint);
	}
	
	public final int addIDPSingleSignOnService(obnorix.SAML.TElSAMLEndpoint endpoint)
	{
		return FIDPSingleSignOnServices.add_2(endpoint);
	}
	
	public final void calculateIDPSourceID()
	{
		// An explicit or earlier computed value is kept, so changing FIDPEntityID later has no
		// effect until FIDPSourceID is emptied again.
		if ((FAutoIDPSourceID) && (FIDPSourceID == null || FIDPSourceID.length == 0))
		{
			FIDPSourceID = SBXMLSAMLCommon.calculateSourceID(FIDPEntityID);
		}
		
		TElDumper dumper = null;
		
		if ((dumper = SBDumper.Dumper) != null && dumper.getLevel().fpcOrdinal() != 0)
		{
			dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SAMLSP", "SBSAMLServiceProvider", "TElSAMLServiceProvider", "CalculateIDPSourceID"
				, "FIDPSourceID:");
			dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SAMLSP", "SBSAMLServiceProvider", "TElSAMLServiceProvider", "CalculateIDPSourceID"
				, FIDPSourceID, 0, (FIDPSourceID != null ? FIDPSourceID.length : 0));
		}
	}
	
	public final void changeSessionStage(TSBSAMLSPStage stage)
	{
		TElDumper dumper = null;
		
		if ((dumper = SBDumper.Dumper) != null && dumper.getLevel().fpcOrdinal() != 0)
		{
			String[] tempString = new String[1];
			
			ArrayHelper.initStrings(tempString, 0);
			tempString[0] = "";
			ArrayHelper.concat("Stage: ", SBStrUtils.intToStr(stage.fpcOrdinal()), tempString);
			dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SAMLSP", "SBSAMLServiceProvider", "TElSAMLServiceProvider", "ChangeSessionStage"
				, tempString[0]);
		}
		
		// Acts on FCurrentSession, which must be set; destroySession swaps in the session it
		// removes to use this.
		FCurrentSession.setStage(stage);
		
		if (FOnChangeSessionStage.method.method != null)
		{
			FOnChangeSessionStage.invoke(this, FCurrentSession, stage);
		}
	}
	
	public final void chooseNameIDFormat(TElSAMLNameIDPolicyElement nameIDPolicy)
	{
		// An index of -1, left when the preferred format is not listed, and an empty list both
		// fall back to the transient format.
		if (FIDPNameIDFormats.getCount() > 0 && FIDPNameIDFormatIndex >= 0)
		{
			nameIDPolicy.setFormat(FIDPNameIDFormats.getString(FIDPNameIDFormatIndex));
		}
		else
		{
			nameIDPolicy.setFormat("urn:oasis:names:tc:SAML:2.0:nameid-format:transient");
		}
		
		if (FOnChooseNameIDPolicy.method.method != null)
		{
			// The handler sees the current session and may change the policy after the default
			// choice.
			FOnChooseNameIDPolicy.invoke(this, FCurrentSession, nameIDPolicy);
		}
		
		TElDumper dumper = null;
		
		if ((dumper = SBDumper.Dumper) != null && dumper.getLevel().fpcOrdinal() != 0)
		{
			String[] tempString = new String[1];
			ArrayHelper.initStrings(tempString, 0);
			tempString[0] = "";
			
			ArrayHelper.concat("NameIDPolicy Format: ", nameIDPolicy.getFormat(), tempString);
			dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SAMLSP", "SBSAMLServiceProvider", "TElSAMLServiceProvider", "ChooseNameIDFormat"
				, tempString[0]);
			
			ArrayHelper.initStrings(tempString, 0);
			tempString[0] = "";
			ArrayHelper.concat("NameIDPolicy SPNameQualifier: ", nameIDPolicy.getSPNameQualifier(), tempString);
			dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SAMLSP", "SBSAMLServiceProvider", "TElSAMLServiceProvider", "ChooseNameIDFormat"
				, tempString[0]);
			
			ArrayHelper.initStrings(tempString, 0);
			tempString[0] = "";
			ArrayHelper.concat("NameIDPolicy AllowCreate: ", SBUtils.sbBoolToStr(nameIDPolicy.getAllowCreate()), tempString);
			dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SAMLSP", "SBSAMLServiceProvider", "TElSAMLServiceProvider", "ChooseNameIDFormat"
				, tempString[0]);
			
			ArrayHelper.initStrings(tempString, 0);
			tempString[0] = "";
			ArrayHelper.concat("NameIDPolicy UseAllowCreate: ", SBUtils.sbBoolToStr(nameIDPolicy.getUseAllowCreate()), tempString);
			dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SAMLSP", "SBSAMLServiceProvider", "TElSAMLServiceProvider", "ChooseNameIDFormat"
				, tempString[0]);
		}
	}

 @Override
 public void clear()
 {
  // Restores the constructor's defaults; the body streams are emptied as well.
  super.clear();
  FData.clear();
  FResponse.clear();
  FHTTPSServer.setSendForbiddenAuto(false);
  FSendBufferSize = 1024 * 1024;
  FServerName = "ObnoRix SAML SP";
  FHTTPSServer.setSSLMode(false);
  FProtectedResources.clear();
  // Lists the provider does not own are only emptied; owned ones go through freeList so their
  // endpoints are released too.
  if (!FOwnLists)
  {
   FIDPSingleSignOnServices.clear();
   FIDPSingleLogoutServices.clear();
   FIDPArtifactResolutionServices.clear();
   FIDPAttributeQueryServices.clear();
  }
  else
  {
   SBXMLSAMLCore.freeList(FIDPSingleSignOnServices);
   SBXMLSAMLCore.freeList(FIDPSingleLogoutServices);
   SBXMLSAMLCore.freeList(FIDPArtifactResolutionServices);
   SBXMLSAMLCore.freeList(FIDPAttributeQueryServices);
  }
  FACS = "/sp/AssertionConsumerService";
  FSLS = "/sp/SingleLogoutService";
  FARS = "/sp/ArtifactResolutionService";
  FLogoutPage = "/sp/logout";
  FMetadataURL = "/sp/metadata";
  FRedirectOnLogoutPage = SBStrUtils.EmptyString;
  FIDPSourceID = SBUtils.emptyArray();
  FArtifact = SBStrUtils.EmptyString;
  FSourceID = SBUtils.emptyArray();
  FRequestedPath = SBStrUtils.EmptyString;
  FAutoIDPSourceID = true;
  FRedirectToSuppliedResource = true;
  FURL = SBStrUtils.EmptyString;
  FSessionCookieName = "SBBSESSION";
  FSAMLSessionCookieName = "SBBSAMLSESSION";
  // The format list returns to holding only the transient format, as after construction.
  FIDPNameIDFormats.clear();
  FIDPNameIDFormats.add("urn:oasis:names:tc:SAML:2.0:nameid-format:transient");
  FIDPNameIDFormatIndex = 0;
  FIDPPreferredNameIDFormat = "urn:oasis:names:tc:SAML:2.0:nameid-format:transient";
  FPreferredIDPToSPBinding = 0x10;
  FAccessLevel = TSBSAMLAccessLevel.salDomain;
  FSessionTTL = 1000 * 60 * 60 * 2;
  FMaxIssueInstantTimeDiff = 30 * 1000;
  FSLSBindings = 0x38;
  FACSBindings = 0x38;
  FARSBindings = 0x02;
  FRequireAuthnContextClass = SBStrUtils.EmptyString;
  FSignMetadata = false;
  FSignAuthnRequests = false;
  FSignLogoutRequests = false;
  FSignArtifactResolveRequests = false;
  FWantAssertionsSigned = false;
  FIDPAllowCreateIdentifier = true;
  FOwnMetadata = false;
  FOwnLists = true;
  FCacheMetadata = true;
  FUseZeroIndexForDefaultServices = false;
  FCurrentRequestBody = "";
 }

 @Override 
 public void close(boolean force )
 { 
  FHTTPSServer.close(force);
 }

 public final void configureFromIdPMetadata() {
  	// The static chooseIdPDescriptor reaches this provider's handler through the frame's owner.
  	ProviderScope prov = new ProviderScope();
  	prov.owner = this;
  	
  	TElSAMLEntityDescriptorElement desc = null;
  	
  	// Without metadata nothing changes.
  	if (prov.owner.FMetadata != null) {
  		int i;
  		if (prov.owner.FMetadata.getRootElement() instanceof TElSAMLEntityDescriptorElement) {
  			desc = (TElSAMLEntityDescriptorElement) prov.owner.FMetadata.getRootElement();
  		} else if (prov.owner.FMetadata.getRootElement() instanceof TElSAMLEntitiesDescriptorElement) {
  			// Several descriptors require the choosing handler; without it, or when it accepts
  			// none, configuration fails with the same message.
  			if (prov.owner.FOnChooseMetadataIDPDescriptor.method.method != null) {
  				TElSAMLEntitiesDescriptorElement entities = (TElSAMLEntitiesDescriptorElement) prov.owner.FMetadata.getRootElement();
  				
  				TElSAMLEntityDescriptorElement[] descArr = new TElSAMLEntityDescriptorElement[] {desc};
  				chooseIdPDescriptor(prov, this, entities, descArr);
  				desc = descArr[0];
  			} else {
  				throw new EElSAMLSPError("Multiple descriptors are stored in metadata file. Please assign OnChooseMetadataIDPDescriptor event handler to choose the one to use.");
  			}
  			if (desc == null) {
  				throw new EElSAMLSPError("Multiple descriptors are stored in metadata file. Please assign OnChooseMetadataIDPDescriptor event handler to choose the one to use.");
  			}
  		} else {
  			throw new EElSAMLSPError("Metadata is incomplete");
  		}
  		// The entity ID feeds calculateIDPSourceID for artifact source checks.
  		prov.owner.FIDPEntityID = desc.getEntityID();
  		
  		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
  			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, prov.owner.getInternalObjectID(), 
  					"SAMLSP", 
  					"SBSAMLServiceProvider", 
  					"TElSAMLServiceProvider", 
  					"ConfigureFromIdPMetadata", "EntityDescriptor EntityID: " + desc.getEntityID());
  		}
  		int idpDescr = -1;
  		int aaDescr = -1;
  		
  		// the last matching descriptor of each kind wins
  		for (i = 0; i < desc.getDescriptors().getCount(); i++) {
  			Object obj = desc.getDescriptors().getItem(i);
  			if (obj instanceof TElSAMLIDPSSODescriptorElement)
  				idpDescr = i;
  			else if (obj instanceof TElSAMLAttributeAuthorityDescriptorElement)
  				aaDescr = i;
  		}
    	
  		// An IdP SSO descriptor is required; an attribute authority descriptor is optional.
  		if (idpDescr == -1) 
  			throw new EElSAMLSPError("Metadata is incomplete");
        
  		TElSAMLIDPSSODescriptorElement idpDescriptor = (TElSAMLIDPSSODescriptorElement) desc.getDescriptors().getItem(idpDescr);
  		
  		// An empty ValidUntil means no expiry check; otherwise the metadata is refused once the
  		// current time is past it.
  		if (!SBDateUtils.dateTimeEquals(idpDescriptor.getValidUntil(), SBDateUtils.emptyDateTime())) {
  			if (SBDateUtils.dateTimeAfter(SBXMLSAMLCore.currentDateTime(), idpDescriptor.getValidUntil())) {
  				throw new EElSAMLSPError("Matadata expired");
  			}
  		} 
  		
  		// Each key descriptor contributes its first certificate; with several descriptors of the
  		// same use, the last one processed is kept.
  		for (i = 0; i < idpDescriptor.getKeyDescriptors().getCount(); i++) {
  			TElSAMLKeyDescriptorElement key = (TElSAMLKeyDescriptorElement) idpDescriptor.getKeyDescriptors().getItem(i);
  			TElMemoryCertStorage certStorage = new TElMemoryCertStorage();
  			try {
  				key.getKeyInfo().extractAllCertificates(certStorage);
  				// A descriptor without certificates, or with a use other than the three handled,
  				// makes the metadata unacceptable.
  				if (certStorage.getCount() == 0) throw new EElSAMLSPError("Metadata: wrong KeyDescriptor element");
  				switch (key.getUse().fpcOrdinal()) {
      			case 1: // encryption only
  					// The certificate is handed through the setter to
  					// SBXMLSAMLCommon.setCertificate before the storage holding it is freed below.
  					prov.owner.setIDPEncryptionCertificate(certStorage.getCertificate(0));
  					break;
      			case 2: // signing only
      				prov.owner.setIDPSigningCertificate(certStorage.getCertificate(0));
      				break;
      			case 0: // encryption and signing
      	    		prov.owner.setIDPEncryptionCertificate(certStorage.getCertificate(0));
      				prov.owner.setIDPSigningCertificate(certStorage.getCertificate(0));
      				break;
      			default:
      				throw new EElSAMLSPError("Metadata: wrong KeyDescriptor element");
  				}
  			} finally {
  				Object[] storageHolder = new Object[] { certStorage };
  				SBUtils.freeAndNil(storageHolder);
  				certStorage = (TElMemoryCertStorage) storageHolder[0];
  			}
  		}
	    
  		// Each endpoint list is emptied and rebuilt from the descriptor, the binding string turned
  		// into its flag; no priority is set on these endpoints.
  		prov.owner.FIDPSingleLogoutServices.clear();
    	
  		for (i = 0; i < idpDescriptor.getSingleLogoutServices().getCount(); i++) {
		  TElSAMLSingleLogoutServiceElement sls =  (TElSAMLSingleLogoutServiceElement) idpDescriptor.getSingleLogoutServices().getItem(i);
		  TElSAMLEndpoint ep = new TElSAMLEndpoint();
	      ep.setBinding(TElSAMLBinding.strToBinding(sls.getBinding()));
	      ep.setLocation(sls.getLocation());
		  prov.owner.FIDPSingleLogoutServices.add(ep);
	   }
    	
	   prov.owner.FIDPSingleSignOnServices.clear();
    	
	   for (i = 0; i < idpDescriptor.getSingleSignOnServices().getCount(); i++) {
		  TElSAMLSingleSignOnServiceElement sso = (TElSAMLSingleSignOnServiceElement) idpDescriptor.getSingleSignOnServices().getItem(i);
		  TElSAMLEndpoint ep = new TElSAMLEndpoint();
	      ep.setBinding(TElSAMLBinding.strToBinding(sso.getBinding()));
	      ep.setLocation(sso.getLocation());
	      prov.owner.FIDPSingleSignOnServices.add(ep);
	    }
    
	    prov.owner.FIDPArtifactResolutionServices.clear();
    
	    for (i = 0; i < idpDescriptor.getArtifactResolutionServices().getCount(); i++) 
	    {
	      TElSAMLArtifactResolutionServiceElement ars = (TElSAMLArtifactResolutionServiceElement)idpDescriptor.getArtifactResolutionServices().getItem(i);
	      TElSAMLEndpoint ep = new TElSAMLEndpoint();
	      ep.setBinding(TElSAMLBinding.strToBinding(ars.getBinding()));
	      ep.setLocation(ars.getLocation());
	      prov.owner.FIDPArtifactResolutionServices.add(ep);
	    }
    
	    // Name ID formats are copied in metadata order.
	    prov.owner.FIDPNameIDFormats.clear();
	    
	    for (i = 0; i < idpDescriptor.getNameIDFormats().getCount(); i++) 
	    {
	      prov.owner.FIDPNameIDFormats.add(idpDescriptor.getNameIDFormats().getString(i));
	     }
	    if (prov.owner.FIDPNameIDFormats.getCount() != 0) {
	    	// A preferred format the IdP does not list gives an index of -1.
	    	if ((prov.owner.FIDPPreferredNameIDFormat != null) && (prov.owner.FIDPPreferredNameIDFormat.length() > 0)) {
	    		prov.owner.FIDPNameIDFormatIndex = prov.owner.FIDPNameIDFormats.indexOf(prov.owner.FIDPPreferredNameIDFormat);
	    	}
	    } else {
	    	// With no formats in the metadata, transient becomes the list, the index and the
	    	// preferred format.
	    	prov.owner.FIDPNameIDFormats.add("urn:oasis:names:tc:SAML:2.0:nameid-format:transient");
	    	prov.owner.FIDPNameIDFormatIndex = 0;
	    	prov.owner.FIDPPreferredNameIDFormat = "urn:oasis:names:tc:SAML:2.0:nameid-format:transient";
	    }
	    
	    // Attribute query services are replaced only when the metadata has an attribute authority;
	    // otherwise the list stays as it was.
	    if (aaDescr >= 0) {
	    	TElSAMLAttributeAuthorityDescriptorElement aa = (TElSAMLAttributeAuthorityDescriptorElement) desc.getDescriptors().getItem(aaDescr);
    	
	    	prov.owner.FIDPAttributeQueryServices.clear();
	    	for (i = 0; i < aa.getAttributeServices().getCount(); i++) {
	    		TElSAMLAttributeServiceElement asvc = (TElSAMLAttributeServiceElement) aa.getAttributeServices().getItem(i);
	    		TElSAMLEndpoint ep = new TElSAMLEndpoint();
	    		ep.setBinding(TElSAMLBinding.strToBinding(asvc.getBinding()));
	    		ep.setLocation(asvc.getLocation());
	    		prov.owner.FIDPAttributeQueryServices.add(ep);
	    	}
	    	
	    }
  	}
  }

	public final void configureFromSPMetadata(TElSAMLMetadata metadata) {
		int i;
		TElSAMLSPSSODescriptorElement descriptor;
		// clear() runs first, so everything configured before, IdP endpoints included, is reset,
		// even when metadata is null.
		clear();
		if (metadata != null) {
			// Accepted only as one entity holding exactly one SP SSO descriptor.
			if ((metadata.getRootElement() instanceof TElSAMLEntityDescriptorElement) &&
				(((TElSAMLEntityDescriptorElement) metadata.getRootElement()).getDescriptors().getCount() == 1) &&
				(((TElSAMLEntityDescriptorElement) metadata.getRootElement()).getDescriptors().getItem(0) instanceof TElSAMLSPSSODescriptorElement)) {
				descriptor = (TElSAMLSPSSODescriptorElement) ((TElSAMLEntityDescriptorElement) metadata.getRootElement()).getDescriptors().getItem(0);
			} else {
				descriptor = null;
			}

			if (descriptor == null) {
				reportError(749571, "The entity description was not found or is ambiguous", true, false);
				throw new EElSAMLSPError(749571, "The entity description was not found or is ambiguous");
			}

			// The signing flags change only when the metadata states them explicitly.
			if (descriptor.getUseAuthnRequestsSigned()) {
				FSignAuthnRequests = descriptor.getAuthnRequestsSigned();
			}

			if (descriptor.getUseWantAssertionsSigned()) {
				FWantAssertionsSigned = descriptor.getWantAssertionsSigned();
			}

			// One storage is reused and emptied before each key descriptor.
			TElMemoryCertStorage storage = new TElMemoryCertStorage(null);
			try {
				for (i = 0; i < descriptor.getKeyDescriptors().getCount(); i++) {
					if ((descriptor.getKeyDescriptors().getItem(i) instanceof TElSAMLKeyDescriptorElement)) {
						TElSAMLKeyDescriptorElement key = (TElSAMLKeyDescriptorElement) descriptor.getKeyDescriptors().getItem(i);
						// Use ordinal 1 sets the encryption certificate and 2 the signing
						// certificate; descriptors with use 0 are not read here, unlike in
						// configureFromIdPMetadata.
						if (key.getUse().fpcOrdinal() == 1) {
							storage.clear();
							key.getKeyInfo().extractAllCertificates(storage);
							if (storage.getCount() > 0) {
								setEncryptionCertificate(storage.getCertificate(0));
							}
						} else if (key.getUse().fpcOrdinal() == 2) {
							storage.clear();
							key.getKeyInfo().extractAllCertificates(storage);
							if (storage.getCount() > 0) {
								setSigningCertificate(storage.getCertificate(0));
							}
						}
					}
				}
			} finally {
				Object[] tempVar = new Object[] {storage};
				SBUtils.freeAndNil(tempVar);
				storage = (TElMemoryCertStorage) tempVar[0];
			}

			FSLS = "";
			FSLSBindings = 0;
			for (i = 0; i < descriptor.getSingleLogoutServices().getCount(); i++) {
				if ((descriptor.getSingleLogoutServices().getItem(i) instanceof TElSAMLSingleLogoutServiceElement)) {
					TElSAMLEndpointType item = (TElSAMLSingleLogoutServiceElement) descriptor.getSingleLogoutServices().getItem(i);
					// The first SLS location is kept, and every entry at that same location adds
					// its binding flag. Example: Redirect and POST entries at one location give 8
					// + 16 = 24, while an entry at a different location is ignored.
					if ((FSLS == null || FSLS.length() == 0) || (SBStrUtils.stringEquals(item.getLocation(), FSLS))) {
						FSLS = item.getLocation();
						short binding = TElSAMLBinding.strToBinding(item.getBinding());
						FSLSBindings += binding;
					}
				}
			}

			FACS = "";
			FACSBindings = 0;
			for (i = 0; i < descriptor.getAssertionConsumerServices().getCount(); i++) {
				if ((descriptor.getAssertionConsumerServices().getItem(i) instanceof TElSAMLAssertionConsumerServiceElement)) {
					TElSAMLAssertionConsumerServiceElement item = (TElSAMLAssertionConsumerServiceElement) descriptor.getAssertionConsumerServices().getItem(i);
					// Same rule for the ACS: first location kept, flags of entries at that
					// location added up.
					if ((FACS == null || FACS.length() == 0) || (SBStrUtils.stringEquals(item.getLocation(), FACS))) {
						FACS = item.getLocation();
						short binding = TElSAMLBinding.strToBinding(item.getBinding());
						FACSBindings += binding;
						if (item.getIsDefault()) {
							// The entry marked default decides which binding AuthnRequests ask the
							// IdP to use.
							FPreferredIDPToSPBinding = TElSAMLBinding.strToBinding(item.getBinding());
						}
					}
				}
			}

			FARS = "";
			for (i = 0; i < descriptor.getArtifactResolutionServices().getCount(); i++) {
				if ((descriptor.getArtifactResolutionServices().getItem(i) instanceof TElSAMLArtifactResolutionServiceElement)) {
					TElSAMLEndpointType item = (TElSAMLArtifactResolutionServiceElement) descriptor.getArtifactResolutionServices().getItem(i);
					// Same location rule for the ARS; its flags are added to the value clear left.
					if ((FARS == null || FARS.length() == 0) || (SBStrUtils.stringEquals(item.getLocation(), FARS))) {
						FARS = item.getLocation();
						short binding = TElSAMLBinding.strToBinding(item.getBinding());
						FARSBindings += binding;
					}
				}
			}

			// The entity ID becomes FMetadataURL, from which issuers and getSourceID are composed
			// with FURL.
			FMetadataURL = ((TElSAMLEntityDescriptorElement) metadata.getRootElement()).getEntityID();
		}
	}

	public final TElSAMLArtifactResolveElement createArtifactResolveRequest(String artifact, String serviceLocation) {
		TElSAMLArtifactResolveElement result;

		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
			TElDumper dumper = SBDumper.Dumper;
			TSBDumperDetailLevel level = TSBDumperDetailLevel.ddlDebug;
			String objectID = getInternalObjectID();
			String[] line = new String[1];
			ArrayHelper.initStrings(line, 0);
			line[0] = "";
			ArrayHelper.concat("Artifact: ", artifact, line);
			dumper.writeString(level, objectID, "SAMLSP", "SBSAMLServiceProvider", "TElSAMLServiceProvider", "CreateArtifactResolveRequest", line[0]);
			dumper = SBDumper.Dumper;
			objectID = getInternalObjectID();
			line = new String[1];
			ArrayHelper.initStrings(line, 0);
			line[0] = "";
			ArrayHelper.concat("Location: ", serviceLocation, line);
			dumper.writeString(level, objectID, "SAMLSP", "SBSAMLServiceProvider", "TElSAMLServiceProvider", "CreateArtifactResolveRequest", line[0]);
		}

		// The caller owns the returned request and, when signing is on, its handler;
		// resolveArtifact frees both.
		result = new TElSAMLArtifactResolveElement();
		result.setVersion("2.0");
		result.setID(SBXMLSAMLCore.generateID());
		result.setIssueInstant(SBXMLSAMLCore.currentDateTime());
		result.setDestination(serviceLocation);
		result.setIssuer(new TElSAMLIssuerElement());
		// The issuer is the SP entity ID; FIssuer is not consulted here.
		result.getIssuer().setValue(SBXMLSAMLCommon.composeEndpointURL(FURL, FMetadataURL));
		result.setArtifact(artifact);

		if (FSignArtifactResolveRequests) {
			TElSAMLSignatureHandler handler = new TElSAMLSignatureHandler();
			handler.setCertificate(FSigningCertificate);
			handler.setCertStorage(FCertStorage);
			handler.setCanonicalizationMethod((short) 3);
			doSignatureHandlerPrepared(handler, false);
			result.setHandler(handler);
			result.setSigned(true);
		}

		return result;
	}

	@Override
	public void dataAvailable() {
		FHTTPSServer.dataAvailable();
	}

	public final short detectRequestBindingType(String data) {
		short result;
		TSBString protoName;

		protoName = new TSBString();
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
			TElDumper dumper = SBDumper.Dumper;
			TSBDumperDetailLevel level = TSBDumperDetailLevel.ddlDebug;
			String objectID = getInternalObjectID();
			String[] line = new String[1];
			ArrayHelper.initStrings(line, 0);
			line[0] = "";
			ArrayHelper.concat("Data: ", data, line);
			dumper.writeString(level, objectID, "SAMLSP", "SBSAMLServiceProvider", "TElSAMLServiceProvider", "DetectRequestBindingType", line[0]);
		}
		// Empty data falls back to the current request URL, or to an empty string when no request
		// is being handled.
		if ((data == null) || (data.length() <= 0)) {
			if (FCurrentRequest == null) {
				data = "";
			} else {
				data = FCurrentRequest.getURL();
			}
		}

		// 8 when the redirect detector accepts the data, 16 for POST, 2 for SOAP, 1 when none does
		if (TElSAMLRedirectBinding.detect(data, protoName).fpcOrdinal() == 1) {
			result = 8;
		} else {
			byte[] buf = SBXMLSAMLCore.streamToArray(FData);
			try {
				// Rewinding leaves FData ready for whichever loader reads it next.
				FData.setPosition(0L);
				if (TElSAMLPOSTBinding.detect(buf, protoName).fpcOrdinal() == 1) {
					result = 16;
				} else {
					// The same bytes, as a string, go to the SOAP detector; 1 means no binding was
					// recognised.
					data = SBUtils.stringOfBytes(buf);
					if (TElSAMLSOAPBinding.detect(data, protoName).fpcOrdinal() == 1) {
						result = 2;
					} else {
						result = 1;
					}
					String[] tempVar = new String[1];
					ArrayHelper.initStrings(tempVar, 0);
					tempVar[0] = data;
					SBUtils.releaseString(tempVar);
				}
			} finally {
				byte[][] tempVar2 = new byte[1][];
				ArrayHelper.initArrays(tempVar2, 0);
				tempVar2[0] = buf;
				SBUtils.releaseArray(tempVar2);
			}
		}

		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
			TElDumper dumper2 = SBDumper.Dumper;
			TSBDumperDetailLevel level2 = TSBDumperDetailLevel.ddlDebug;
			String objectID2 = getInternalObjectID();
			String[] line2 = new String[1];
			ArrayHelper.initStrings(line2, 0);
			line2[0] = "";
			ArrayHelper.concat("Result: ", SBStrUtils.intToStr(result), line2);
			dumper2.writeString(level2, objectID2, "SAMLSP", "SBSAMLServiceProvider", "TElSAMLServiceProvider", "DetectRequestBindingType", line2[0]);
		}

		return result;
	}

	public final short detectResponseBindingType(String data) {
		short result;
		TSBString protoName;
		TSBSAMLDataType dataType;
		byte[] message;
		String source;

		protoName = new TSBString();

		dataType = TSBSAMLDataType.sdtNone;
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
			TElDumper dumper = SBDumper.Dumper;
			TSBDumperDetailLevel level = TSBDumperDetailLevel.ddlDebug;
			String objectID = getInternalObjectID();
			String[] line = new String[1];
			ArrayHelper.initStrings(line, 0);
			line[0] = "";
			ArrayHelper.concat("FCurrentRequest URL: ", FCurrentRequest.getURL(), line);
			dumper.writeString(level, objectID, "SAMLSP", "SBSAMLServiceProvider", "TElSAMLServiceProvider", "DetectResponseBindingType", line[0]);
		}
		if ((data == null) || (data.length() <= 0)) {
			if (FCurrentRequest == null) {
				source = "";
			} else {
				source = FCurrentRequest.getURL();
			}
		} else {
			source = data;
		}

		// The Redirect detector separates plain Redirect (ordinal 2, flag 8) from an artifact
		// (ordinal 3, flag 32).
		dataType = TElSAMLRedirectBinding.detect(source, protoName);

		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
			TElDumper dumper2 = SBDumper.Dumper;
			TSBDumperDetailLevel level2 = TSBDumperDetailLevel.ddlDebug;
			String objectID2 = getInternalObjectID();
			String[] line2 = new String[1];
			ArrayHelper.initStrings(line2, 0);
			line2[0] = "";
			ArrayHelper.concat("DataType: ", SBStrUtils.intToStr(dataType.fpcOrdinal()), line2);
			dumper2.writeString(level2, objectID2, "SAMLSP", "SBSAMLServiceProvider", "TElSAMLServiceProvider", "DetectResponseBindingType", line2[0]);
		}

		if (dataType.fpcOrdinal() == 2) {
			result = 8;
		} else if (dataType.fpcOrdinal() == 3) {
			result = 32;
		} else {
			// For POST, explicit data is tested as UTF-8 bytes; otherwise the buffered body in
			// FData is tested.
			if ((data == null) || (data.length() <= 0)) {
				message = SBXMLSAMLCore.streamToArray(FData);
			} else {
				message = SBStrUtils.strToUTF8(data);
			}
			try {
				FData.setPosition(0L);
				dataType = TElSAMLPOSTBinding.detect(message, protoName);
			} finally {
				byte[][] tempVar2 = new byte[1][];
				ArrayHelper.initArrays(tempVar2, 0);
				tempVar2[0] = message;
				SBUtils.releaseArray(tempVar2);
			}

			// Only ordinal 2 from the POST detector counts; anything else is reported and gives 1,
			// which loadResponse treats as unsupported.
			if (dataType.fpcOrdinal() == 2) {
				result = 16;
			} else {
				result = 1;
				reportError(749577, "Could not establish the binding type", true, false);

				if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
					TElDumper dumper3 = SBDumper.Dumper;
					TSBDumperDetailLevel level3 = TSBDumperDetailLevel.ddlDebug;
					String objectID3 = getInternalObjectID();
					String[] line3 = new String[1];
					ArrayHelper.initStrings(line3, 0);
					line3[0] = "";
					ArrayHelper.concat("Result: ", SBStrUtils.intToStr(result), line3);
					dumper3.writeString(level3, objectID3, "SAMLSP", "SBSAMLServiceProvider", "TElSAMLServiceProvider", "DetectResponseBindingType", line3[0]);
				}
			}
		}

		return result;
	}

	public final int findBySAMLSession(String s) {
		int result;
		int i;
		int c;
		TElSAMLSPSession session;

		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
			TElDumper dumper = SBDumper.Dumper;
			TSBDumperDetailLevel level = TSBDumperDetailLevel.ddlDebug;
			String objectID = getInternalObjectID();
			String[] line = new String[1];
			ArrayHelper.initStrings(line, 0);
			line[0] = "";
			ArrayHelper.concat("S: ", s, line);
			dumper.writeString(level, objectID, "SAMLSP", "SBSAMLServiceProvider", "TElSAMLServiceProvider", "FindBySAMLSession", line[0]);
		}

		boolean found = false;
		result = -1;

		// Linear scan under the manager's lock; the first session with an equal SAML session ID
		// wins, and -1 means none.
		FSessionMgr.lock();
		try {
			c = FSessionMgr.getCount();
			i = 0;
			while (i < c) {
				session = (TElSAMLSPSession) FSessionMgr.getSession(i);
				if (SBStrUtils.stringEquals(s, session.getSAMLSession())) {
					result = i;
					found = true;
					break;
				}
				i++;
			}
		} finally {
			FSessionMgr.unlock();
		}

		if (!found) {
			if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
				TElDumper dumper2 = SBDumper.Dumper;
				TSBDumperDetailLevel level2 = TSBDumperDetailLevel.ddlDebug;
				String objectID2 = getInternalObjectID();
				String[] line2 = new String[1];
				ArrayHelper.initStrings(line2, 0);
				line2[0] = "";
				ArrayHelper.concat("Result: ", SBStrUtils.intToStr(result), line2);
				dumper2.writeString(level2, objectID2, "SAMLSP", "SBSAMLServiceProvider", "TElSAMLServiceProvider", "FindBySAMLSession", line2[0]);
			}
		}

		return result;
	}

	public final TElSAMLSession findSession(String index, boolean autoCreate) {
		TElSAMLSession result;
		TElSAMLSession session;
		TElSAMLSPSession sspSession = null;

		// An empty ID never matches anything, so with autoCreate false the result is then null.
		if ((index != null) && (index.length() > 0)) {
			session = FSessionMgr.find(index);

			if (session != null) {
				// A session is valid up to and including its expiry time; an expired one is
				// destroyed here.
				if (SBDateUtils.dateTimeCompare(SBDateUtils.utcNow(), session.getExpires()) <= 0) {
					sspSession = (TElSAMLSPSession) session;
				} else {
					destroySession(session);
				}
			}

			/* try to load the session from the main session storage */
			if (sspSession == null) {
				// Falls back to OnRetrieveSessionState whenever no live session was found,
				// including right after an expired one was destroyed; a restored session is added
				// to the manager.
				sspSession = retrieveSessionState(index);
				if (sspSession != null) {
					FSessionMgr.add(sspSession);
				}
			}
		}

		/* no session found, create a new one */
		if ((sspSession == null) && autoCreate) {
			// FCurrentSession is set before changeSessionStage, which acts on it; the new session
			// is then announced and saved.
			sspSession = new TElSAMLSPSession();
			sspSession.generate(FSessionTTL);
			if (FCurrentRequest != null) {
				sspSession.setURL(FCurrentRequest.getURL());
			}
			FSessionMgr.add(sspSession);
			FCurrentSession = sspSession;
			changeSessionStage(TSBSAMLSPStage.spsStart);
			if (FOnSessionCreate.method.method != null) {
				FOnSessionCreate.invoke(this, sspSession);
			}
			saveSessionState(sspSession);
		}

		result = sspSession;

		return result;
	}

	@Override
	public boolean getActive() {
		return FHTTPSServer.getActive();
	}

	public boolean getAllowWriting() {
		return FAllowWriting;
	}

	public String getAssertionConsumerService() {
		return FACS;
	}

	public short getAssertionConsumerServiceBindings() {
		return FACSBindings;
	}
    
    
	public TElSAMLCustomOneTimeUseCache getAssertionsOneTimeUseCache() {
		return FAssertionsOneTimeUseCache;
	}

	public boolean getAutoIDPSourceID() {
		return FAutoIDPSourceID;
	}

	public boolean getCacheMetadata() {
		return FCacheMetadata;
	}

	public TElCustomCertStorage getCertStorage() {
		return FCertStorage;
	}
	public TElHTTPSServer getControl() {
		return FHTTPSServer;
	}

	public TElHTTPServerRequestParams getCurrentRequest() {
		return FCurrentRequest;
	}

	public TElHTTPServerResponseParams getCurrentResponse() {
		return FCurrentResponse;
	}

	// The current service provider session
	public TElSAMLSPSession getCurrentSession() {
		return FCurrentSession;
	}

	// Returns the IDP attribute query service with a given binding
	public final TElSAMLEndpoint getIDPAQS(short binding) {
		// The first endpoint with the requested binding wins; null when none matches. sendRequest
		// asks for flag 2, SOAP.
		if ((FIDPAttributeQueryServices.getCount() - 1) >= 0) {
			int i = -1;
			do {
				i++;
				if (((TElSAMLEndpoint) (FIDPAttributeQueryServices.getItem(i))).getBinding() == binding) {
					return (TElSAMLEndpoint) (FIDPAttributeQueryServices.getItem(i));
				}

			} while (!((FIDPAttributeQueryServices.getCount() - 1) <= i));
		}
		return null;
	}

	// Returns the IDP artifact resolution service with a given binding
	public final TElSAMLEndpoint getIDPARS(short binding) {
		// Same search over the artifact resolution services; resolveArtifact asks for the SOAP
		// flag 2.
		if ((FIDPArtifactResolutionServices.getCount() - 1) >= 0) {
			int i = -1;
			do {
				i++;
				if (((TElSAMLEndpoint) (FIDPArtifactResolutionServices.getItem(i))).getBinding() == binding) {
					return (TElSAMLEndpoint) (FIDPArtifactResolutionServices.getItem(i));
				}

			} while (!((FIDPArtifactResolutionServices.getCount() - 1) <= i));
		}
		return null;
	}

	public boolean getIDPAllowCreateIdentifier() {
		return FIDPAllowCreateIdentifier;
	}

	public final TElSAMLEndpoint getIDPArtifactResolutionService(int index) {
		// An out-of-range index gives null rather than an exception; the plural-named getter below
		// is an alias for this one.
		return (index < 0 || FIDPArtifactResolutionServices.getCount() <= index) ? null :
					(TElSAMLEndpoint) (FIDPArtifactResolutionServices.getItem(index));
	}

	public final int getIDPArtifactResolutionServiceCount() {
		return FIDPArtifactResolutionServices.getCount();
	}

	public final TElSAMLEndpoint getIDPArtifactResolutionServices(int index) {
		return getIDPArtifactResolutionService(index);
	}

	public final TElSAMLEndpoint getIDPAttributeQueryService(int index) {
		return (index < 0 || FIDPAttributeQueryServices.getCount() <= index) ? null :
					(TElSAMLEndpoint) (FIDPAttributeQueryServices.getItem(index));
	}

	public final int getIDPAttributeQueryServiceCount() {
		return FIDPAttributeQueryServices.getCount();
	}

	public final TElSAMLEndpoint getIDPAttributeQueryServices(int index) {
		return getIDPAttributeQueryService(index);
	}

	public TElX509Certificate getIDPEncryptionCertificate() {
		return FIDPEncryptionCertificate;
	}

	// The entity ID of the IDP
	public String getIDPEntityID() {
		return FIDPEntityID;
	}

	public TElX509Certificate getIDPMetaSigningCertificate() {
		return FIDPMetaSigningCertificate;
	}

	public int getIDPNameIDFormatIndex() {
		return FIDPNameIDFormatIndex;
	}

	public TElStringList getIDPNameIDFormats() {
		return FIDPNameIDFormats;
	}

	public String getIDPPreferredNameIDFormat() {
		return FIDPPreferredNameIDFormat;
	}

	// Returns the IDP single logout service with a given index; for an invalid index,
	// the highest-priority service, or the first one with the given binding when no priority is set
	public final TElSAMLEndpoint getIDPSLO(int index, short binding) {
		TElSAMLEndpoint result, slo;
		// A valid index returns that entry directly; any other index selects by priority, with the
		// binding as a fallback.
		if (index < 0 || FIDPSingleLogoutServices.getCount() <= index) {
			int i;
			int maxPriority = -1;
			TElSAMLEndpoint tempSlo = null;
			result = null;
			slo = null;

			if ((FIDPSingleLogoutServices.getCount() - 1) >= 0) {
				i = -1;
				do {
					i++;
					// The first entry with the requested binding is remembered; binding 1 turns
					// this matching off.
					if (binding != 1 && result == null && ((TElSAMLEndpoint) (FIDPSingleLogoutServices.getItem(i))).getBinding() == binding) {
						result = (TElSAMLEndpoint) (FIDPSingleLogoutServices.getItem(i));
					}

					// Only a strictly greater priority replaces the candidate, so ties keep the
					// earlier entry, and the first entry is always taken while none is held.
					// Example: priorities 3 (POST) and 1 (Redirect) with binding 8 return the POST
					// entry, because the priority winner is not filtered by binding.
					if (((TElSAMLEndpoint) (FIDPSingleLogoutServices.getItem(i))).getPriority() > maxPriority || tempSlo == null) {
						maxPriority = ((TElSAMLEndpoint) (FIDPSingleLogoutServices.getItem(i))).getPriority();
						tempSlo = (TElSAMLEndpoint) (FIDPSingleLogoutServices.getItem(i));
					}

				} while (!((FIDPSingleLogoutServices.getCount() - 1) <= i));
				slo = tempSlo;
			}

			// The binding match wins only when the best priority is -1. Example: two entries with
			// priority -1, POST then Redirect, and binding 8: the POST entry stays the candidate
			// at -1, so the Redirect entry found by binding is returned.
			if ((maxPriority == -1 || slo == null) && result != null) {
				slo = result;
			}
		} else {
			slo = (TElSAMLEndpoint) (FIDPSingleLogoutServices.getItem(index));
		}
		return slo;
	}

	// Returns the IDP single sign-on service with a given index; for an invalid index,
	// the highest-priority service, or the first one with the given binding when no priority is set
	public final TElSAMLEndpoint getIDPSSO(int index, short binding) {
		TElSAMLEndpoint sso, result;
		// Same selection as getIDPSLO over the single sign-on services; sendAuthnRequest calls it
		// with the Redirect flag 8.
		if (index < 0 || FIDPSingleSignOnServices.getCount() <= index) {
			int i;
			int maxPriority = -1;
			TElSAMLEndpoint tempSSO = null;
			result = null;
			sso = null;

			if ((FIDPSingleSignOnServices.getCount() - 1) >= 0) {
				i = -1;
				do {
					i++;
					if (binding != 1 && result == null && ((TElSAMLEndpoint) (FIDPSingleSignOnServices.getItem(i))).getBinding() == binding) {
						result = (TElSAMLEndpoint) (FIDPSingleSignOnServices.getItem(i));
					}

					if (((TElSAMLEndpoint) (FIDPSingleSignOnServices.getItem(i))).getPriority() > maxPriority || tempSSO == null) {
						maxPriority = ((TElSAMLEndpoint) (FIDPSingleSignOnServices.getItem(i))).getPriority();
						tempSSO = (TElSAMLEndpoint) (FIDPSingleSignOnServices.getItem(i));
					}

				} while (!((FIDPSingleSignOnServices.getCount() - 1) <= i));
				sso = tempSSO;
			}

			if ((maxPriority == -1 || sso == null) && result != null) {
				sso = result;
			}
		} else {
			sso = (TElSAMLEndpoint) (FIDPSingleSignOnServices.getItem(index));
		}

		return sso;
	}

	public TElX509Certificate getIDPSigningCertificate() {
		return FIDPSigningCertificate;
	}

	public TElPublicKeyMaterial getIDPSigningKey() {
		return FIDPSigningKey;
	}

	// Returns the IDP single logout service with a given index
	public final TElSAMLEndpoint getIDPSingleLogoutService(int index) {
		return (index < 0 ||FIDPSingleLogoutServices.getCount() <= index) ? null :
		(TElSAMLEndpoint)(FIDPSingleLogoutServices.getItem(index));
	}

	public final int getIDPSingleLogoutServiceCount() {
		return FIDPSingleLogoutServices.getCount();
	}

	public final TElSAMLEndpoint getIDPSingleLogoutServices(int index) {
		return getIDPSingleLogoutService(index);
	}

	// returns the IDP single sign-on service with a given index
	public final TElSAMLEndpoint getIDPSingleSignOnService(int index) {
		return (index < 0 ||FIDPSingleSignOnServices.getCount() <= index) ? null :
		(TElSAMLEndpoint)(FIDPSingleSignOnServices.getItem(index));
	}

	public final int getIDPSingleSignOnServiceCount() {
		return FIDPSingleSignOnServices.getCount();
	}

	public final TElSAMLEndpoint getIDPSingleSignOnServices(int index) {
		return getIDPSingleSignOnService(index);
	}

	public byte[] getIDPSourceID() {
		return FIDPSourceID;
	}

	public String getIssuer() {
		return FIssuer;
	}

	public String getLogoutPage() {
		return FLogoutPage;
	}

	public TElSAMLMetadata getMetadata() {
		return FMetadata;
	}

	public TSBSAMLSPAssertionReceivedEvent getOnAssertionReceived() {
		TSBSAMLSPAssertionReceivedEvent result = new TSBSAMLSPAssertionReceivedEvent();
		FOnAssertionReceived.fpcDeepCopy(result);
		return result;
	}

	public TSBSAMLSPAuthnRequestPreparedEvent getOnAuthnRequestPrepared() {
		TSBSAMLSPAuthnRequestPreparedEvent result = new TSBSAMLSPAuthnRequestPreparedEvent();
		FOnAuthnRequestPrepared.fpcDeepCopy(result);
		return result;
	}

	public TSBSAMLBeforeBindingUseEvent getOnBeforeBindingUse() {
		TSBSAMLBeforeBindingUseEvent result = new TSBSAMLBeforeBindingUseEvent();
		FOnBeforeBindingUse.fpcDeepCopy(result);
		return result;
	}

	public TSBSAMLBeforeHTTPSClientUseEvent getOnBeforeHTTPSClientUse() {
		TSBSAMLBeforeHTTPSClientUseEvent result = new TSBSAMLBeforeHTTPSClientUseEvent();
		FOnBeforeHTTPSClientUse.fpcDeepCopy(result);
		return result;
	}

	public TSBSAMLBeforeHTTPSServerUseEvent getOnBeforeHTTPSServerUse() {
		TSBSAMLBeforeHTTPSServerUseEvent result = new TSBSAMLBeforeHTTPSServerUseEvent();
		FOnBeforeHTTPSServerUse.fpcDeepCopy(result);
		return result;
	}

	public TSBSAMLBindingXMLPreparedEvent getOnBindingXMLPrepared() {
		TSBSAMLBindingXMLPreparedEvent result = new TSBSAMLBindingXMLPreparedEvent();
		FOnBindingXMLPrepared.fpcDeepCopy(result);
		return result;
	}

	public TSBSAMLBindingXMLReceivedEvent getOnBindingXMLReceived() {
		TSBSAMLBindingXMLReceivedEvent result = new TSBSAMLBindingXMLReceivedEvent();
		FOnBindingXMLReceived.fpcDeepCopy(result);
		return result;
	}

	public TSBSAMLChangeSPSessionStageEvent getOnChangeSessionStage() {
		TSBSAMLChangeSPSessionStageEvent result = new TSBSAMLChangeSPSessionStageEvent();
		FOnChangeSessionStage.fpcDeepCopy(result);
		return result;
	}

	public TSBSAMLChooseMetadataDescriptorEvent getOnChooseMetadataIDPDescriptor() {
		TSBSAMLChooseMetadataDescriptorEvent result = new TSBSAMLChooseMetadataDescriptorEvent();
		FOnChooseMetadataIDPDescriptor.fpcDeepCopy(result);
		return result;
	}

	public TSBSAMLChooseNameIDPolicyEvent getOnChooseNameIDPolicy() {
		TSBSAMLChooseNameIDPolicyEvent result = new TSBSAMLChooseNameIDPolicyEvent();
		FOnChooseNameIDPolicy.fpcDeepCopy(result);
		return result;
	}

	public TSBCloseConnectionEvent getOnCloseConnection() {
		TSBCloseConnectionEvent result = new TSBCloseConnectionEvent();
		FOnCloseConnection.fpcDeepCopy(result);
		return result;
	}

	public TSBSAMLLogoutEvent getOnLogout() {
		TSBSAMLLogoutEvent result = new TSBSAMLLogoutEvent();
		FOnLogout.fpcDeepCopy(result);
		return result;
	}

	public TSBSAMLSPLogoutCompletedEvent getOnLogoutCompleted() {
		TSBSAMLSPLogoutCompletedEvent result = new TSBSAMLSPLogoutCompletedEvent();
		FOnLogoutCompleted.fpcDeepCopy(result);
		return result;
	}

	public TSBSAMLSPLogoutRequestPreparedEvent getOnLogoutRequestPrepared() {
		TSBSAMLSPLogoutRequestPreparedEvent result = new TSBSAMLSPLogoutRequestPreparedEvent();
		FOnLogoutRequestPrepared.fpcDeepCopy(result);
		return result;
	}

	public TSBSAMLSPLogoutResponseReceivedEvent getOnLogoutResponseReceived() {
		TSBSAMLSPLogoutResponseReceivedEvent result = new TSBSAMLSPLogoutResponseReceivedEvent();
		FOnLogoutResponseReceived.fpcDeepCopy(result);
		return result;
	}

	public TSBSAMLMetadataPreparedEvent getOnMetadataPrepared() {
		TSBSAMLMetadataPreparedEvent result = new TSBSAMLMetadataPreparedEvent();
		FOnMetadataPrepared.fpcDeepCopy(result);
		return result;
	}

	public TSBOpenConnectionEvent getOnOpenConnection() {
		TSBOpenConnectionEvent result = new TSBOpenConnectionEvent();
		FOnOpenConnection.fpcDeepCopy(result);
		return result;
	}

	public TSBReceiveEvent getOnReceive() {
		TSBReceiveEvent result = new TSBReceiveEvent();
		FOnReceive.fpcDeepCopy(result);
		return result;
	}

	public TSBSAMLRequestPreparedEvent getOnRequestPrepared() {
		TSBSAMLRequestPreparedEvent result = new TSBSAMLRequestPreparedEvent();
		FOnRequestPrepared.fpcDeepCopy(result);
		return result;
	}

	public TSBSAMLRequestReceivedEvent getOnRequestReceived() {
		TSBSAMLRequestReceivedEvent result = new TSBSAMLRequestReceivedEvent();
		FOnRequestReceived.fpcDeepCopy(result);
		return result;
	}

	public TSBSAMLResponderErrorEvent getOnResponderError() {
		TSBSAMLResponderErrorEvent result = new TSBSAMLResponderErrorEvent();
		FOnResponderError.fpcDeepCopy(result);
		return result;
	}

	public TSBSAMLResponsePreparedEvent getOnResponsePrepared() {
		TSBSAMLResponsePreparedEvent result = new TSBSAMLResponsePreparedEvent();
		FOnResponsePrepared.fpcDeepCopy(result);
		return result;
	}


  public TSBSAMLMessagePreparedEvent getOnSAMLMessagePrepared() {
    TSBSAMLMessagePreparedEvent result;

    result = new TSBSAMLMessagePreparedEvent();
    FOnSAMLMessagePrepared.fpcDeepCopy(result);
		
    return result;
  }
  public TSBSAMLMessageReceivedEvent getOnSAMLMessageReceived() {
    TSBSAMLMessageReceivedEvent result;

    result = new TSBSAMLMessageReceivedEvent();
    FOnSAMLMessageReceived.fpcDeepCopy(result);
		
    return result;
  }
  public TSBSAMLResponseReceivedEvent getOnResponseReceived() {
    TSBSAMLResponseReceivedEvent result;

    result = new TSBSAMLResponseReceivedEvent();
    FOnResponseReceived.fpcDeepCopy(result);
		
    return result;
  }
  public TSBSAMLResponseStatusCodeEvent getOnResponseStatusCode() {
    TSBSAMLResponseStatusCodeEvent result;

    result = new TSBSAMLResponseStatusCodeEvent();
    FOnResponseStatusCode.fpcDeepCopy(result);
		
    return result;
  }
  public TSBSAMLRetrieveSessionStateEvent getOnRetrieveSessionState() {
    TSBSAMLRetrieveSessionStateEvent result;

    result = new TSBSAMLRetrieveSessionStateEvent();
    FOnRetrieveSessionState.fpcDeepCopy(result);
		
    return result;
  }
  public TSBSAMLSaveSessionStateEvent getOnSaveSessionState() {
    TSBSAMLSaveSessionStateEvent result;

    result = new TSBSAMLSaveSessionStateEvent();
    FOnSaveSessionState.fpcDeepCopy(result);
		
    return result;
  }
  public TSBSendEvent getOnSend() {
    TSBSendEvent result;

    result = new TSBSendEvent();
    FOnSend.fpcDeepCopy(result);
		
    return result;
  }
  public TSBErrorEvent getOnSSLError() {
    TSBErrorEvent result;

    result = new TSBErrorEvent();
    FOnSSLError.fpcDeepCopy(result);
		
    return result;
  }
  public TSBSAMLSessionEvent getOnSessionCreate() {
    TSBSAMLSessionEvent result;

    result = new TSBSAMLSessionEvent();
    FOnSessionCreate.fpcDeepCopy(result);
		
    return result;
  }
  public TSBSAMLSessionEvent getOnSessionDestroy() {
    TSBSAMLSessionEvent result;

    result = new TSBSAMLSessionEvent();
    FOnSessionDestroy.fpcDeepCopy(result);
		
    return result;
  }

  public TSBSAMLSessionInfoNeededEvent getOnSessionInfoNeeded() {
    TSBSAMLSessionInfoNeededEvent result;

    result = new TSBSAMLSessionInfoNeededEvent();
    FOnSessionInfoNeeded.fpcDeepCopy(result);
		
    return result;
  }
  public boolean getOwnLists() {
    return FOwnLists;
  }
  public short getPreferredIDPToSPBinding() {
    return FPreferredIDPToSPBinding;
  }
  public TElStringList getProtectedResources() {
    return FProtectedResources;
  }
  public String getRedirectOnLogoutPage() {
    return FRedirectOnLogoutPage;
  }
  public boolean getRedirectToSuppliedResource() {
    return FRedirectToSuppliedResource;
  }

  /**
   * Retrieves the requested protected resource URL.
   */
  public final String getRequestedResourceURL() {
    String result;

    result = "";
    // The relay state, URL-decoded, takes precedence over the current request's URL.
    if (FRelayState != null && (int) FRelayState.length() > 0) {
      result = SBEncoding.urlDecode(FRelayState, false);
    }
    else {
      result = SBEncoding.urlDecode(FCurrentRequest.getURL(), false);
    }
    // Drops the FURL prefix. With positions counted from 1, as the other stringSubstring calls in
    // this class treat them, starting at length + 1 keeps exactly what follows the prefix: a
    // 20-character FURL and a 26-character relay state starting with it leave the last 6
    // characters.
    if (SBStrUtils.stringStartsWith(result, FURL)) {
      result = SBStrUtils.stringSubstring(result, (FURL == null ? 0 : FURL.length()) + (int) 1);
    }

    if (SBDumper.Dumper != null && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
      String[] ss = new String[1];
      ArrayHelper.initStringElement(ss, 0);
      ss[0] = "";
      ArrayHelper.concatStrings("Result: ", result, ss);
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SAMLSP", "SBSAMLServiceProvider", "TElSAMLServiceProvider", "GetRequestedResourceURL", ss[0]);
    }
		
    return result;
  }
  public String getRequireAuthnContextClass() {
    return FRequireAuthnContextClass;
  }
  public int getSendBufferSize() {
    return FSendBufferSize;
  }
  public boolean getSignArtifactResolveRequests() {
    return FSignArtifactResolveRequests;
  }
  public boolean getSignAuthnRequests() {
    return FSignAuthnRequests;
  }
  public boolean getSignLogoutRequests() {
    return FSignLogoutRequests;
  }
  public final byte[] getSourceID() {
    byte[] result;

    result = FSourceID;
    // Derived on each call while no explicit value is set; the derived value is not stored.
    if (result == null || result.length == 0) result = SBXMLSAMLCommon.calculateSourceID(SBXMLSAMLCommon.composeEndpointURL(FURL, FMetadataURL));
    return result;
  }
  public boolean getUseZeroIndexForDefaultServices() {
    return FUseZeroIndexForDefaultServices;
  }
  public boolean getWantAssertionsSigned() {
    return FWantAssertionsSigned;
  }

  /* Service functions */
  /**
   * Starts the authentication request flow without redirecting to IDP login page.
   */
  public final TSBSAMLRequestProcessingResult initiateAuth(TSBString sessionName, int singleSignOnIndex, String nameIDFormat, String subjectNameID, byte[][] NewURL, TSBBoolean isRedirect) {
    TSBString sessionId = new TSBString();
    TSBSAMLRequestProcessingResult rr;

    rr = TSBSAMLRequestProcessingResult.srprUnknown;
    // A negative index means the first SSO service, so the index passed to sendAuthnRequest is
    // always explicit and no priority selection happens.
    if (singleSignOnIndex < 0) singleSignOnIndex = 0;

    // Also catches an empty SSO list.
    if (getIDPSingleSignOnServiceCount() <= singleSignOnIndex) {
      String[] ss = new String[1];
      ArrayHelper.initStringElement(ss, 0);
      ss[0] = "";
      ArrayHelper.concatStrings("The SSO service index is out of bounds: ", SBStrUtils.intToStr(singleSignOnIndex), ss);
      reportError(749595, ss[0], true, false);
      rr = TSBSAMLRequestProcessingResult.srprTransportError;
      return rr;
    }
    TSBString.assign("").fpcDeepCopy(sessionId);
    // Session ID choice: the caller's, else the handler's, else empty.
    if (sessionName.value != null && (int) sessionName.value.length() > 0) {
      sessionName.fpcDeepCopy(sessionId);
    }
    else if (FOnSessionInfoNeeded.method.method != null) {
      FOnSessionInfoNeeded.invoke(this, sessionId);
    }
    else {
      TSBString.assign("").fpcDeepCopy(sessionId);
    }
    // Temporary response parameters let sendAuthnRequest set status and Location; they are freed
    // before returning.
    FCurrentResponse = new TElHTTPServerResponseParams();
    try {
      FCurrentSession = (TElSAMLSPSession) findSession(TSBString.assign(sessionId), false);
      if (FCurrentSession == null) {
        TElSAMLSPSession session = new TElSAMLSPSession();
        session.generate(FSessionTTL);
        session.setURL("");
        FSessionMgr.add(session);
        FCurrentSession = session;
        if (FOnSessionCreate.method.method != null) {
          FOnSessionCreate.invoke(this, FCurrentSession);
        }
        changeSessionStage(TSBSAMLSPStage.spsStart);
        saveSessionState(FCurrentSession);
      }
      // The caller learns the actual ID, including that of a session created just above.
      TSBString.assign(FCurrentSession.getSession()).fpcDeepCopy(sessionName);
      // A given format replaces the whole configured list and stays in effect for later requests.
      if (nameIDFormat != null && (int) nameIDFormat.length() > 0) {
        FIDPNameIDFormats.clear();
        FIDPNameIDFormats.add(nameIDFormat);
        FIDPNameIDFormatIndex = 0;
      }
      sendAuthnRequest(singleSignOnIndex, subjectNameID);
			
      // FResponse holds the redirect URL for the Redirect and Artifact bindings or the HTML form
      // for POST, and all of it is copied out.
      FResponse.setPosition(0L);
      NewURL[0] = (byte[]) ArrayHelper.resizeArray(NewURL[0], new byte[(int) FResponse.getSize()], false, true);
      FResponse.read(NewURL[0], 0, NewURL[0] != null ? NewURL[0].length : 0);
      // 302 tells the caller to redirect to the bytes as a URL; otherwise they are a page to
      // deliver.
      TSBBoolean.assign(FCurrentResponse.getStatusCode() == (int) 302).fpcDeepCopy(isRedirect);
      rr = TSBSAMLRequestProcessingResult.srprSAMLMessage;
    } finally {
      Object[] tempObj = {FCurrentResponse};
      SBUtils.freeAndNil(tempObj);
      FCurrentResponse = (TElHTTPServerResponseParams) tempObj[0];
    }
		
    return rr;
  }
  /**
   * Starts the logout request flow without redirecting to IDP logout page.
   */
  public final TSBSAMLRequestProcessingResult initiateLogout(TSBString sessionName, int singleLogoutIndex, String relayState, String subjectNameID, String sessionIndex, byte[][] NewURL, TSBBoolean isRedirect) {
    TSBString sessionId = new TSBString();
    TSBSAMLRequestProcessingResult rr;

    rr = TSBSAMLRequestProcessingResult.srprUnknown;
    // Same index rule as initiateAuth: negative means the first SLO service.
    if (singleLogoutIndex < 0) singleLogoutIndex = 0;

    if (getIDPSingleLogoutServiceCount() <= singleLogoutIndex) {
      String[] ss = new String[1];
      ArrayHelper.initStringElement(ss, 0);
      ss[0] = "";
      ArrayHelper.concatStrings("The SLO service index is out of bounds: ", SBStrUtils.intToStr(singleLogoutIndex), ss);
      reportError(749595, ss[0], true, false);
      rr = TSBSAMLRequestProcessingResult.srprTransportError;
      return rr;
    }
    TSBString.assign("").fpcDeepCopy(sessionId);
    if (sessionName.value != null && (int) sessionName.value.length() > 0) {
      sessionName.fpcDeepCopy(sessionId);
    }
    else if (FOnSessionInfoNeeded.method.method != null) {
      FOnSessionInfoNeeded.invoke(this, sessionId);
    }
    else {
      TSBString.assign("").fpcDeepCopy(sessionId);
    }
    // The session is looked up before the temporary response exists; when none is found, one is
    // created inside the try.
    FCurrentSession = (TElSAMLSPSession) findSession(TSBString.assign(sessionId), false);
    if (FCurrentSession != null) {
      TSBString.assign(FCurrentSession.getSession()).fpcDeepCopy(sessionName);
    }
    FCurrentResponse = new TElHTTPServerResponseParams();
    try {
      if (FCurrentSession == null) {
        TElSAMLSPSession session = new TElSAMLSPSession();
        session.generate(FSessionTTL);
        session.setURL("");
        FSessionMgr.add(session);
        FCurrentSession = session;
        if (FOnSessionCreate.method.method != null) {
          FOnSessionCreate.invoke(this, FCurrentSession);
        }
        changeSessionStage(TSBSAMLSPStage.spsStart);
        saveSessionState(FCurrentSession);
      }
      // relayState goes to OnLogoutRequestPrepared and then into the Redirect or POST binding.
      sendLogoutRequest(singleLogoutIndex, subjectNameID, sessionIndex, relayState);
			
      // As in initiateAuth, FResponse now holds either a redirect URL or an HTML form.
      FResponse.setPosition(0L);
      NewURL[0] = (byte[]) ArrayHelper.resizeArray(NewURL[0], new byte[(int) FResponse.getSize()], false, true);
      FResponse.read(NewURL[0], 0, NewURL[0] != null ? NewURL[0].length : 0);
      TSBBoolean.assign(FCurrentResponse.getStatusCode() == (int) 302).fpcDeepCopy(isRedirect);
      rr = TSBSAMLRequestProcessingResult.srprSAMLMessage;
    } finally {
      Object[] tempObj = {FCurrentResponse};
      SBUtils.freeAndNil(tempObj);
      FCurrentResponse = (TElHTTPServerResponseParams) tempObj[0];
    }
		
    return rr;
  }
  /**
   * Does the resource require authentication?
   */
  public final boolean isResourceProtected(String URL) {
    boolean result;
    int i;

    result = true;
    if (SBDumper.Dumper != null && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
      String[] ss = new String[1];
      ArrayHelper.initStringElement(ss, 0);
      ss[0] = "";
      ArrayHelper.concatStrings("URL: ", URL, ss);
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SAMLSP", "SBSAMLServiceProvider", "TElSAMLServiceProvider", "IsResourceProtected", ss[0]);
    }
    // The URL argument is only logged; the test compares the current request's URL with each entry
    // for equality.
    for (i = 0; i < FProtectedResources.getCount(); i++) {
      if (SBStrUtils.stringEquals(FCurrentRequest.getURL(), FProtectedResources.getString(i))) {
        return result;
      }
    }
    
    if (SBDumper.Dumper != null && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
      String[] ss = new String[1];
      ArrayHelper.initStringElement(ss, 0);
      ss[0] = "";
      ArrayHelper.concatStrings("Result: ", SBUtils.sbBoolToStr(false), ss);
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SAMLSP", "SBSAMLServiceProvider", "TElSAMLServiceProvider", "IsResourceProtected", ss[0]);
    }
    result = false;
    return result;
  }
  /**
   * Does the resource have a special meaning in SAML world? (service)
   */
  public final boolean isResourceSpecial(String URL) {
    boolean result;
    int i;
    String URL2;
    String fullURL;

    result = false;
    if (SBDumper.Dumper != null && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
      String[] ss = new String[1];
      ArrayHelper.initStringElement(ss, 0);
      ss[0] = "";
      ArrayHelper.concatStrings("URL: ", URL, ss);
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SAMLSP", "SBSAMLServiceProvider", "TElSAMLServiceProvider", "IsResourceSpecial", ss[0]);
    }
    URL2 = URL;
    // strip the query part
    i = SBStrUtils.stringIndexOf(URL, (char) 63);
    if (i >= (int) 1) {
      URL2 = SBStrUtils.stringSubstring(URL2, (int) 1, i - 1);
    }
    fullURL = SBXMLSAMLCommon.composeEndpointURL(FURL, URL2);
		
    // The logout page matches when FLogoutPage ends with URL2 or equals fullURL; ACS, SLS and ARS
    // match by equality with either form, metadata only with URL2.
    if (SBStrUtils.stringEndsWith(FLogoutPage, URL2) || SBStrUtils.stringEquals(FLogoutPage, fullURL) || SBStrUtils.stringEquals(FACS, URL2) || SBStrUtils.stringEquals(FACS, fullURL) || SBStrUtils.stringEquals(FSLS, URL2) || SBStrUtils.stringEquals(FSLS, fullURL) || SBStrUtils.stringEquals(FMetadataURL, URL2) || (SBStrUtils.stringEquals(FARS, URL2) || SBStrUtils.stringEquals(FARS, fullURL))) {
    
      result = true;
    }
    if (SBDumper.Dumper != null && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
      String[] ss = new String[1];
      ArrayHelper.initStringElement(ss, 0);
      ss[0] = "";
      ArrayHelper.concatStrings("Result: ", SBUtils.sbBoolToStr(result), ss);
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SAMLSP", "SBSAMLServiceProvider", "TElSAMLServiceProvider", "IsResourceSpecial", ss[0]);
    }
		
    return result;
  }


    public final void loadIDPMetadata(String metadata) {
        TElStream st;
        String[] s = new String[1];

        TElHTTPSClient hc;

        // Lower-casing is only for the scheme test; the original string is used for the download
        // or as the file name.
        s[0] = SBStrUtils.stringToLower(metadata);
        if (SBStrUtils.stringStartsWith(s[0], "http://") || SBStrUtils.stringStartsWith(s[0], "https://")) {
            hc = new TElHTTPSClient();
            try {
                if (FOnBeforeHTTPSClientUse.method.method != null)
                    FOnBeforeHTTPSClientUse.invoke(this, hc);

                st = new TElMemoryStream();
                hc.setOutputStream(st);
                int rc = hc.get(metadata);
                // Any status other than 200 aborts loading.
                if (rc != 200)
                    throw new EElSAMLSPError("Failed to download metadata: " + SBStrUtils.intToStr(rc));
            } finally {
                SBUtils.freeAndNil(new Object[]{hc});
            }
        } else {
            // Anything without an HTTP or HTTPS scheme is opened as a local file.
            st = new TElFileStream(metadata, "r", false);
        }

        SBUtils.releaseString(s);

        // Both sources are read from the start.
        st.setPosition(0L);
        FMetadata = new TElSAMLMetadata(true);
        try {
            if (FIDPMetaSigningCertificate != null) {
                FMetadata.setHandler(new TElSAMLSignatureHandler());
                ((TElSAMLSignatureHandler)(FMetadata.getHandler())).setCertificate(FIDPMetaSigningCertificate);
                doSignatureHandlerPrepared((TElSAMLSignatureHandler)(FMetadata.getHandler()), true);
            }

            FMetadata.loadFromStream(st);
            configureFromIdPMetadata();
            // Only metadata that loaded and configured without error becomes owned.
            FOwnMetadata = true;
        } catch (Throwable e) {
            // On failure the new metadata is freed and FMetadata left null before the error
            // propagates.
            Object[] os = {FMetadata};
            SBUtils.freeAndNil(os);
            FMetadata = (TElSAMLMetadata) os[0];
            throw e;
        } finally {
            SBUtils.freeAndNil(new Object[]{st});
        }
    }

    public final TSBSAMLRequestProcessingResult loadRequest(String[] destinations, byte[] data, TSBObject request, int[] statusCode) {
        try {
            TSBSAMLRequestProcessingResult ret = TSBSAMLRequestProcessingResult.srprUnknown;

            TElXMLDOMDocument xmld;
            TElDumper dumper;

            dumper = SBDumper.Dumper;
            if (dumper != null && dumper.getLevel().fpcOrdinal() != 0) {
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SAMLSP", "SBSAMLServiceProvider", "TElSAMLServiceProvider", "LoadRequest", "Destinations:");
                for (int i = 0, loopTo = (destinations != null ? destinations.length : 0) - 1; i <= loopTo; i++)
                    SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SAMLSP", "SBSAMLServiceProvider", "TElSAMLServiceProvider", "LoadRequest", destinations[i]);
            }

            // Outputs start as no request, srprUnknown and status 0.
            TSBObject.assign((Object)(null)).fpcDeepCopy(request);
            ret = TSBSAMLRequestProcessingResult.srprUnknown;
            statusCode[0] = 0;


            String smlr = SBStrUtils.utf8ToStr(data);
            // Only SOAP is accepted. Detection of SOAP reads FData, so data only matters when the
            // Redirect detector recognises it, which rules SOAP out.
            if (detectRequestBindingType(smlr) == 2) {
                String res = "";
                TElSAMLSOAPBinding sop;

                sop = new TElSAMLSOAPBinding();
                try {
                    sop.setOnXMLReceived(FOnBindingXMLReceived);
                    if (FOnBeforeBindingUse.method.method != null)
                        FOnBeforeBindingUse.invoke(this, sop, TSBSAMLBindingMode.sbmIncomingRequest);
                    // The SOAP envelope is read from FData, not from data; the binding returns the
                    // message XML inside it.
                    String xml = SBXMLSAMLCore.streamToStr(FData);
                    res = sop.loadRequest(xml);
                    SBUtils.releaseString(new String[]{xml});
                } finally {
                    SBUtils.freeAndNil(new Object[]{sop});
                }


                dumper = SBDumper.Dumper;
                if (dumper != null && dumper.getLevel().fpcOrdinal() != 0)
                    SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SAMLSP", "SBSAMLServiceProvider", "TElSAMLServiceProvider", "LoadRequest", "Res: " + res);

                xmld = new TElXMLDOMDocument();


                try {
                    TElMemoryStream ms;

                    ms = new TElMemoryStream();
                    try {
                        byte[] sr = SBStrUtils.strToUTF8(res);
                        int srSize = 0;
                        if (sr != null)
                            srSize = sr.length;
                        ms.write(sr, 0, srSize);
                        ms.setPosition(0L);
                        SBUtils.releaseArray(new byte[][]{sr});
                        xmld.loadFromStream(ms);
                    } finally {
                        SBUtils.freeAndNil(new Object[]{ms});
                    }

                    // getInstance gives an object for the document's root; anything that is not a
                    // request is refused with 400.
                    TSBObject.assign((Object)(TElSAMLRequestAbstractType.getInstance(xmld))).fpcDeepCopy(request);
                    if (TSBObject.equal(request, (Object) null) || !(request.value instanceof TElSAMLRequestAbstractType)) {
                        reportError(749574, "Unknown or unsupported request received", true, false);
                        statusCode[0] = 400;
                        ret = TSBSAMLRequestProcessingResult.srprTransportError;

                        dumper = SBDumper.Dumper;
                        if (dumper != null && dumper.getLevel().fpcOrdinal() != 0)
                            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SAMLSP", "SBSAMLServiceProvider", "TElSAMLServiceProvider", "LoadRequest", "StatusCode: " + SBStrUtils.intToStr(statusCode[0]));
                    } else {
                        ((TElSAMLRequestAbstractType)request.value).setTag(xmld);
                        // Stored in the session before any check, because createResponse answers
                        // that stored request and frees it.
                        FCurrentSession.setRequest((TElSAMLRequestAbstractType)request.value);
                        boolean freeResult = true;
                        try {
                            ((TElSAMLRequestAbstractType)request.value).setHandler(new TElSAMLSignatureHandler());
                            ((TElSAMLSignatureHandler)(((TElSAMLRequestAbstractType)request.value).getHandler())).setCertificate(FIDPSigningCertificate);
                            ((TElSAMLSignatureHandler)(((TElSAMLRequestAbstractType)request.value).getHandler())).setValidateReferences(true);
                            // The handler carries the IdP signing certificate, and the detailed
                            // validation result is read back after loadFromXML.
                            doSignatureHandlerPrepared((TElSAMLSignatureHandler)(((TElSAMLRequestAbstractType)request.value).getHandler()), true);
                            ((TElSAMLRequestAbstractType)request.value).loadFromXML(xmld.getDocumentElement());

                            dumper = SBDumper.Dumper;
                            if (dumper != null && dumper.getLevel().fpcOrdinal() != 0) {
                                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SAMLSP", "SBSAMLServiceProvider", "TElSAMLServiceProvider", "LoadRequest", "Result Version: " + ((TElSAMLRequestAbstractType)request.value).getVersion());
                                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SAMLSP", "SBSAMLServiceProvider", "TElSAMLServiceProvider", "LoadRequest", "Result IssueInstant: " + SBDateUtils.dateTimeToString(((TElSAMLRequestAbstractType)request.value).getIssueInstant()));
                                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SAMLSP", "SBSAMLServiceProvider", "TElSAMLServiceProvider", "LoadRequest", "Result Destination: " + ((TElSAMLRequestAbstractType)request.value).getDestination());
                            }
                            TSBBoolean frr = new TSBBoolean();
                            // The signature follows the same policy as responses: ordinal 3 skips
                            // it, ordinal 1 requires one, and any signature present must validate.
                            boolean signatureRejected = FSignatureValidationPolicy.fpcOrdinal() != 3
                                    && (((TElSAMLRequestAbstractType)request.value).getSigned()
                                        ? ((TElSAMLSignatureHandler)(((TElSAMLRequestAbstractType)request.value).getHandler())).getValidateSignatureDetailedResult().fpcOrdinal() != 0
                                        : FSignatureValidationPolicy.fpcOrdinal() == 1);
                            if (signatureRejected) {
                                reportError(749580, "The request signature is missing or not valid: voiding the request", true, false);
                                createResponse("urn:oasis:names:tc:SAML:2.0:status:Responder", "urn:oasis:names:tc:SAML:2.0:status:RequestDenied");
                            } else if (!SBStrUtils.stringEquals(((TElSAMLRequestAbstractType)request.value).getVersion(), "2.0")) {
                                reportError(749581, "SAML version mismatch: voiding the request", true, false);
                                createResponse("urn:oasis:names:tc:SAML:2.0:status:Responder", "urn:oasis:names:tc:SAML:2.0:status:VersionMismatch");
                            } else {
                                // check issue time; the limit is in milliseconds.
                                long idiff = SBDateUtils.dateTimeToUnixTime(SBXMLSAMLCore.currentDateTime()) - SBDateUtils.dateTimeToUnixTime(((TElSAMLRequestAbstractType)request.value).getIssueInstant());
                                idiff = idiff >= 0 ? idiff : -idiff;
                                // Example: an issue instant 31 s away gives 31000, above the
                                // default 30000, and is denied; exactly 30 s passes.
                                if (FMaxIssueInstantTimeDiff < idiff * 1000L) {
                                    reportError(749581, "The request issue instant is out of scope: voiding the request", true, false);
                                    // Only this denial returns createResponse's result; the other
                                    // denials leave ret at srprUnknown.
                                    ret = createResponse("urn:oasis:names:tc:SAML:2.0:status:Responder", "urn:oasis:names:tc:SAML:2.0:status:RequestDenied");
                                } else {
                                    // an empty destination is accepted, otherwise it has to be one of the given ones
                                    String destination = ((TElSAMLRequestAbstractType)request.value).getDestination();
                                    boolean destinationAccepted = destination == null || destination.length() == 0;
                                    if (!destinationAccepted) {
                                        for (int i = 0, loopTo = (destinations != null ? destinations.length : 0) - 1; i <= loopTo; i++) {
                                            if (SBStrUtils.stringEquals(((TElSAMLRequestAbstractType)request.value).getDestination(), destinations[i])) {
                                                destinationAccepted = true;
                                                break;
                                            }
                                        }
                                    }
                                    if (destinationAccepted) {
                                        TSBBoolean.assign(true).fpcDeepCopy(frr);
                                        if (FOnRequestReceived.method.method != null)
                                            FOnRequestReceived.invoke(this, (TElSAMLRequestAbstractType)request.value, frr);

                                        if (TSBBoolean.not(frr)) {
                                            reportError(749582, "The request was rejected by the user", true, false);
                                            createResponse("urn:oasis:names:tc:SAML:2.0:status:Responder", "urn:oasis:names:tc:SAML:2.0:status:RequestDenied");
                                        } else {
                                            // An accepted request goes back to the caller, still
                                            // tagged with its document and held by the session.
                                            freeResult = false;
                                        }
                                    } else {
                                        reportError(749583, "The request is addressed to an unknown destination: " + ((TElSAMLRequestAbstractType)request.value).getDestination(), true, false);
                                        createResponse("urn:oasis:names:tc:SAML:2.0:status:Responder", "urn:oasis:names:tc:SAML:2.0:status:RequestDenied");
                                    }
                                }
                            }
                        } catch (Throwable e) {
                            dumper = SBDumper.Dumper;
                            if (dumper != null && dumper.getLevel().fpcOrdinal() != 0)
                                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SAMLSP", "SBSAMLServiceProvider", "TElSAMLServiceProvider", "LoadRequest", "FreeResult: " + SBUtils.sbBoolToStr(true));
                            // The error propagates; the outer handler frees the document.
                            throw e;
                        }

                        dumper = SBDumper.Dumper;
                        if (dumper != null && dumper.getLevel().fpcOrdinal() != 0)
                            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SAMLSP", "SBSAMLServiceProvider", "TElSAMLServiceProvider", "LoadRequest", "FreeResult: " + SBUtils.sbBoolToStr(freeResult));
                        // A denied request was already released by createResponse, so it is not
                        // handed back to the caller.
                        if (freeResult)
                            TSBObject.assign((Object)(null)).fpcDeepCopy(request);
                    }
                } catch (Throwable e) {
                    // The document is freed here only on an exception; otherwise it belongs to the
                    // request or was freed with it by createResponse.
                    SBUtils.freeAndNil(new Object[]{xmld});
                    throw e;
                }
            } else {
                // Data that is not SOAP gives status 400, no request and srprUnknown.
                statusCode[0] = 400;


                dumper = SBDumper.Dumper;
                if (dumper != null && dumper.getLevel().fpcOrdinal() != 0)
                    SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SAMLSP", "SBSAMLServiceProvider", "TElSAMLServiceProvider", "LoadRequest", "StatusCode: " + SBStrUtils.intToStr(statusCode[0]));
            }
            return ret;
        } catch (Throwable undeclared) {
            throw rethrow$(undeclared);
        }
    }

	public final TSBSAMLRequestProcessingResult loadResponse(String ARequestID, String ADestination, byte[] AData, TElSAMLStatusResponseType [] AResult, int [] AErrorCode) throws ClassNotFoundException {
		try {
			TSBSAMLRequestProcessingResult result = TSBSAMLRequestProcessingResult.srprUnknown;
			TElXMLDOMDocument xml = null;
			String res = null;
			TElMemoryStream stm = null;
			boolean FreeResult;
			boolean Signed;
			TSBPublicKeyVerificationResult ValidationResult;
			Object[] holder;
			TSBInteger errorCode = new TSBInteger();

			TElDumper dumper = SBDumper.Dumper;
			if ((dumper != null && dumper.getLevel().fpcOrdinal() > 0)) {

				TElDumper requestDumper = SBDumper.Dumper;
				TSBDumperDetailLevel level = TSBDumperDetailLevel.ddlDebug;
				String requestObjectID = getInternalObjectID();
				String[] requestMessage = new String[1];

				ArrayHelper.initStrings(requestMessage, 0);requestMessage[0] = "";
				ArrayHelper.concat("RequestID: ", ARequestID, requestMessage);
				requestDumper.writeString(level, requestObjectID, "SAMLSP", "SBSAMLServiceProvider" , "TElSAMLServiceProvider" , "LoadResponse" , requestMessage[0]);
				TElDumper destinationDumper = SBDumper.Dumper;
				String destinationObjectID = getInternalObjectID();
				String[] destinationMessage = new String[1];

				ArrayHelper.initStrings(destinationMessage, 0);destinationMessage[0] = "";
				ArrayHelper.concat("Destination: ", ADestination, destinationMessage);
				destinationDumper.writeString(level, destinationObjectID, "SAMLSP", "SBSAMLServiceProvider" , "TElSAMLServiceProvider" , "LoadResponse" , destinationMessage[0]);
			}
			// FreeResult stays true until every check passes; FCurrentRequestBody is cleared so
			// handlers never see a previous message.
			FreeResult = true;
			AResult[0] = null;
			result = TSBSAMLRequestProcessingResult.srprUnknown;
			AErrorCode[0] = 0;
			FCurrentRequestBody = "";
			// Starting from failure means a binding-level signature counts as valid only when the
			// Redirect binding reports success.
			ValidationResult = TSBPublicKeyVerificationResult.pkvrFailure;



			/// detect the response binding type

			switch (detectResponseBindingType(SBStrUtils.utf8ToStr(AData))) {
				case 16: // HTTP-POST binding
					{

						TElSAMLPOSTBinding SelfPost = new TElSAMLPOSTBinding();
						try {
							SelfPost.setOnXMLReceived(FOnBindingXMLReceived);
							SelfPost.setMode(TSBSAMLPOSTBindingMode.spmServer);
							if ((FOnBeforeBindingUse.method.method != null)) {
								this.FOnBeforeBindingUse.invoke(this, SelfPost, TSBSAMLBindingMode.sbmIncomingResponse);
							}
							String temp = "";
							// Explicit data takes precedence over the buffered body.
							if((AData != null) && (AData.length > 0))	temp = SBStrUtils.utf8ToStr(AData);
							else temp = SBXMLSAMLCore.streamToStr(this.FData);
							res = SelfPost.loadResponse(temp);
							SBUtils.releaseString(new String[]{temp});
							FRelayState = SelfPost.getRelayState();
						} finally {
							holder = new Object[]{SelfPost};
							SBUtils.freeAndNil(holder);
							SelfPost = (TElSAMLPOSTBinding) holder[0];
						}
						// POST carries no binding-level signature, so only an XML signature can
						// count.
						Signed = false;
						break;
					}
				case 8: // HTTP-Redirect binding
					{

						TElSAMLRedirectBinding SelfRedirect = new TElSAMLRedirectBinding();
						try {
							// Signature problems are recorded instead of thrown and read back
							// through getLastValidationResult.
							SelfRedirect.setFireSignatureExceptions(false);
							SelfRedirect.setOnXMLReceived(FOnBindingXMLReceived);
							// These callbacks are bound by method name and parameter types, like
							// the server events in the constructor.
							SelfRedirect.setOnRedirectBinderSignatureFound(new TSBSAMLRedirectBinderSignatureFound(this, "handleRedirectBinderSignatureFound", new Class[]{DestructibleObject.class, String.class, String.class, String.class, (new byte[]{}).getClass(), boolean.class}));
							SelfRedirect.setOnRedirectBinderBeforeSignatureValidate(new TSBSAMLRedirectBinderBeforeSignatureValidate(this, "handleRedirectBinderBeforeSigValidate", new Class[]{DestructibleObject.class, String.class, String.class, String.class, TElPublicKeyCrypto.class}));
							SelfRedirect.setOnRedirectBinderAfterSignatureValidate(new TSBSAMLRedirectBinderAfterSignatureValidate(this, "handleRedirectBinderAfterSigValidate", new Class[]{DestructibleObject.class, String.class, String.class, String.class, TElPublicKeyCrypto.class, TSBPublicKeyVerificationResult.class}));
							if ((FOnBeforeBindingUse.method.method != null)) {
								this.FOnBeforeBindingUse.invoke(this, SelfRedirect, TSBSAMLBindingMode.sbmIncomingResponse);
							}
							String IncomingURL = "";
							// Explicit data takes precedence over the current request URL.
							if((AData != null) && (AData.length > 0))	IncomingURL = SBStrUtils.utf8ToStr(AData);
							else IncomingURL = FCurrentRequest.getURL();
							res = SelfRedirect.loadResponse(IncomingURL);
							FRelayState = SelfRedirect.getRelayState();
							Signed = SelfRedirect.getSigned();
							SelfRedirect.getSignatureAlg();
							ValidationResult = SelfRedirect.getLastValidationResult();

						} finally {
							holder = new Object[]{SelfRedirect};
							SBUtils.freeAndNil(holder);
							SelfRedirect = (TElSAMLRedirectBinding) holder[0];
						}
						break;
					}
				case 32: // HTTP-Artifact binding
					{

						TElSAMLRedirectBinding SelfArtifact = new TElSAMLRedirectBinding();
						byte [] UnEscapedArtifact = null;
						int SourceCheck;
						try {
							SelfArtifact.setOnXMLReceived(FOnBindingXMLReceived);
							if ((FOnBeforeBindingUse.method.method != null)) {
								this.FOnBeforeBindingUse.invoke(this, SelfArtifact, TSBSAMLBindingMode.sbmIncomingResponse);
							}
							String IncomingURL = "";
							if((AData != null) && (AData.length > 0))	IncomingURL = SBStrUtils.utf8ToStr(AData);
							else IncomingURL = FCurrentRequest.getURL();
							// The artifact is extracted from the URL in unescaped form.
							UnEscapedArtifact = SelfArtifact.loadArtifact(IncomingURL);
							FRelayState = SelfArtifact.getRelayState();
						} finally {
							holder = new Object[]{SelfArtifact};
							SBUtils.freeAndNil(holder);
							SelfArtifact = (TElSAMLRedirectBinding) holder[0];
						}
						TElSAMLArtifact Artifact = new TElSAMLArtifact();
						try {
							Artifact.loadFromBuffer(UnEscapedArtifact);
							calculateIDPSourceID();
							// An artifact from another source gives 500 and is never resolved.
							if ((!SBBufferUtils.compareMem(Artifact.getSourceID(), getIDPSourceID()))) {
								reportError(749594,"The source ID of the artifact does not match the IdP source ID", true, false);
								SourceCheck = 2;
								AErrorCode[0] = 500;
								result = TSBSAMLRequestProcessingResult.srprTransportError;
							} else {
								SourceCheck = 0;
							}
						} finally {
							holder = new Object[]{Artifact};
							SBUtils.freeAndNil(holder);
							Artifact = (TElSAMLArtifact) holder[0];
						}
						if ((SourceCheck != 0)) {
							return result;
						}
						String ArtifactString = "";
						ArtifactString = SBUtils.stringOfBytes(UnEscapedArtifact);
						// resolveArtifact posts an ArtifactResolve to the IdP and returns the
						// embedded message XML, or an empty string when it fails.
						res = resolveArtifact(ArtifactString);
						SBUtils.releaseString(new String[]{ArtifactString});
						SBUtils.releaseArray(new byte[][]{UnEscapedArtifact});
						Signed = false;
						/// the response is ready-to-process
						break;
					}
				default:
					{

						// Binding 1 from detection, or any other value, ends here with 400.
						reportError(749577,"The response uses an unsupported binding type", true, false);
						result = TSBSAMLRequestProcessingResult.srprTransportError;
						AErrorCode[0] = 400;
						return result;

					}
			}

			if ((SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() > 0)) {

				TElDumper resDumper = SBDumper.Dumper;
				TSBDumperDetailLevel level = TSBDumperDetailLevel.ddlDebug;
				String resObjectID = getInternalObjectID();
				String[] resMessage = new String[1];

				ArrayHelper.initStrings(resMessage, 0);resMessage[0] = "";
				ArrayHelper.concat("Res: ", res, resMessage);
				resDumper.writeString(level, resObjectID, "SAMLSP", "SBSAMLServiceProvider" , "TElSAMLServiceProvider" , "LoadResponse" , resMessage[0]);
			}
			// Handed to OnSAMLMessageReceived later.
			FCurrentRequestBody = res;

			/// now load the response to the object

			xml = new TElXMLDOMDocument();
			try {
				stm = new TElMemoryStream();
				try {
					byte [] inp = SBStrUtils.strToUTF8(res);
					stm.write(inp, 0, inp != null ? inp.length : 0);
					stm.setPosition(0);
					SBUtils.releaseArray(new byte[][]{inp});
					xml.loadFromStream(stm);
				} finally {
					holder = new Object[]{stm};
					SBUtils.freeAndNil(holder);
					stm = (TElMemoryStream) holder[0];
				}

				/// now try to load the final response

				AResult[0] = TElSAMLResponseElement.getInstance(xml);
				if ((AResult[0] == null)) {
					reportError(749596,"Unexpected response", true, false);
					AErrorCode[0] = 400;
					result = TSBSAMLRequestProcessingResult.srprTransportError;
					return result;
				}
				try {
					// From here on the response owns the document as its tag; callers free both.
					AResult[0].setTag(xml);
					AResult[0].setHandler(new TElSAMLSignatureHandler());
					((TElSAMLSignatureHandler)(AResult[0].getHandler())).setCertificate(FIDPSigningCertificate);
					((TElSAMLSignatureHandler)(AResult[0].getHandler())).setValidateReferences(true);
					doSignatureHandlerPrepared(((TElSAMLSignatureHandler)(AResult[0].getHandler())), true);

					/// now parse it

					AResult[0].loadFromXML(xml.getDocumentElement());

					if ((SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() > 0)) {

						TElDumper versionDumper = SBDumper.Dumper;
						TSBDumperDetailLevel level = TSBDumperDetailLevel.ddlDebug;
						String versionObjectID = getInternalObjectID();
						String[] versionMessage = new String[1];

						ArrayHelper.initStrings(versionMessage, 0);versionMessage[0] = "";
						ArrayHelper.concat("Result Version: ", AResult[0].getVersion(), versionMessage);
						versionDumper.writeString(level, versionObjectID, "SAMLSP", "SBSAMLServiceProvider" , "TElSAMLServiceProvider" , "LoadResponse" , versionMessage[0]);
						TElDumper issueInstantDumper = SBDumper.Dumper;
						String issueInstantObjectID = getInternalObjectID();
						String[] issueInstantMessage = new String[1];

						ArrayHelper.initStrings(issueInstantMessage, 0);issueInstantMessage[0] = "";
						ArrayHelper.concat("Result IssueInstant: ", SBDateUtils.dateTimeToString(AResult[0].getIssueInstant()), issueInstantMessage);
						issueInstantDumper.writeString(level, issueInstantObjectID, "SAMLSP", "SBSAMLServiceProvider" , "TElSAMLServiceProvider" , "LoadResponse" , issueInstantMessage[0]);
						TElDumper inResponseToDumper = SBDumper.Dumper;
						String inResponseToObjectID = getInternalObjectID();
						String[] inResponseToMessage = new String[1];

						ArrayHelper.initStrings(inResponseToMessage, 0);inResponseToMessage[0] = "";
						ArrayHelper.concat("Result InResponseTo: ", AResult[0].getInResponseTo(), inResponseToMessage);
						inResponseToDumper.writeString(level, inResponseToObjectID, "SAMLSP", "SBSAMLServiceProvider" , "TElSAMLServiceProvider" , "LoadResponse" , inResponseToMessage[0]);
						TElDumper statusDumper = SBDumper.Dumper;
						String statusObjectID = getInternalObjectID();
						String[] statusMessage = new String[1];

						ArrayHelper.initStrings(statusMessage, 0);statusMessage[0] = "";
						ArrayHelper.concat("Result Status: ", AResult[0].getStatus().getStatusCode().getValue(), statusMessage);
						statusDumper.writeString(level, statusObjectID, "SAMLSP", "SBSAMLServiceProvider" , "TElSAMLServiceProvider" , "LoadResponse" , statusMessage[0]);
					}


					/// run some additional checks

					/// check whether the response was signed whenever this is necessary

					boolean SignatureAccepted = true;
					// Ordinal 1 fails when neither the XML nor the binding is signed; an unsigned
					// XML with a signed binding needs the binding signature to verify; a signed
					// XML needs its own signature to verify. Ordinal 3 skips all of this.
					if (FSignatureValidationPolicy.fpcOrdinal() != 3) {
						if (FSignatureValidationPolicy.fpcOrdinal() == 1 && (!AResult[0].getSigned() && !Signed)) {
							reportError(749579,"The configured policy requires responses to be signed", true, false);
							result = TSBSAMLRequestProcessingResult.srprTransportError;
							AErrorCode[0] = 400;
							SignatureAccepted = false;
						} else if (!AResult[0].getSigned()) {
							if (Signed && ValidationResult.fpcOrdinal() != 0) {
								reportError(749580,"The binding is signed but the signature is not valid", true, false);
								result = TSBSAMLRequestProcessingResult.srprTransportError;
								AErrorCode[0] = 400;
								SignatureAccepted = false;
							}
						} else if (((TElSAMLSignatureHandler)(AResult[0].getHandler())).getValidateSignatureDetailedResult().fpcOrdinal() != 0) {
							reportError(749580,"The response is signed but the signature is not valid", true, false);
							result = TSBSAMLRequestProcessingResult.srprTransportError;
							AErrorCode[0] = 400;
							SignatureAccepted = false;
						}
					}

					if (SignatureAccepted) {

						/// check whether the SAML version matches

						if (!SBStrUtils.stringEquals(AResult[0].getVersion(), "2.0")) {
							reportError(749594,"SAML version mismatch: voiding the response", true, false);
							result = TSBSAMLRequestProcessingResult.srprTransportError;
							AErrorCode[0] = 400;
						} else {

							/// check the issue instant

							long now = SBDateUtils.dateTimeToUnixTime(SBXMLSAMLCore.currentDateTime());
							long diff = SBDateUtils.dateTimeToUnixTime(AResult[0].getIssueInstant()) - now;
							if (diff < 0L) {
								diff = -diff;
							}
							// The bound is inclusive and applies both ways; diff is in seconds and
							// the limit in milliseconds. For example, now 1000 and IssueInstant 970
							// give diff 30, accepted when FMaxIssueInstantTimeDiff is 30000 or more.
							if (FMaxIssueInstantTimeDiff >= diff * 1000L) {

								/// check whether the In-Response-To attribute is filled properly

								String inResponseTo = AResult[0].getInResponseTo();
								// An empty InResponseTo, as in an unsolicited response, passes; a
								// non-empty one must equal ARequestID.
								if (inResponseTo != null && (inResponseTo.length() > 0
										&& !SBStrUtils.stringEquals(AResult[0].getInResponseTo(), ARequestID))) {
									reportError(749594,"The In-Response-To entry of the response does not match the original request ID", true, false);
									result = TSBSAMLRequestProcessingResult.srprTransportError;
									AErrorCode[0] = 400;
								} else {

									/// check whether the Response.Destination is empty or equal to the expected destination

									String destination = AResult[0].getDestination();
									// An empty destination passes; otherwise it must equal
									// ADestination exactly.
									if (destination == null || (destination.length() <= 0
											|| SBStrUtils.stringEquals(AResult[0].getDestination(), ADestination))) {

										/// all is well

										if (!SBStrUtils.stringEquals(AResult[0].getStatus().getStatusCode().getValue(), "urn:oasis:names:tc:SAML:2.0:status:Success")
												&& !SBStrUtils.stringEquals(AResult[0].getStatus().getStatusCode().getValue(), "samlp:Success")) {

											/// the Status type shows that SAML has returned an error. Fill the error redirection parameters.

											TSBInteger.assign(400).fpcDeepCopy(errorCode);
											if (FOnResponderError.method.method != null) {
												TSBString emptyLocation = new TSBString();
												TSBString.assign(SBStrUtils.EmptyString).fpcDeepCopy(emptyLocation);
												emptyLocation.fpcDeepCopy(FErrorRedirectLocation);
												FOnResponderError.invoke(this, AResult[0].getStatus(), errorCode, FErrorRedirectLocation);
											}
											AErrorCode[0] = TSBInteger.assign(errorCode);
											result = TSBSAMLRequestProcessingResult.srprTransportError;
										}
										// Any response that passes the checks, an error status
										// included, goes to the caller, who then owns it and its
										// document tag.
										FreeResult = false;
									} else {
										String[] destinationError = new String[1];
										ArrayHelper.initStrings(destinationError, 0);destinationError[0] = "";
										String[] destinationErrorParts = new String[3];
										ArrayHelper.initStrings(destinationErrorParts, 0);
										destinationErrorParts[0] = "The response destination is unknown: voiding the response (";
										destinationErrorParts[1] = AResult[0].getDestination();
										destinationErrorParts[2] = ")";
										ArrayHelper.concatAll(destinationError, destinationErrorParts);
										reportError(749594, destinationError[0], true, false);
										result = TSBSAMLRequestProcessingResult.srprTransportError;
										AErrorCode[0] = 400;
									}
								}
							} else {
								reportError(749594,"Response issue instant is out of bounds: voiding the response", true, false);
								result = TSBSAMLRequestProcessingResult.srprTransportError;
								AErrorCode[0] = 400;
							}
						}
					}

				} finally {
					if ((SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() > 0)) {
						TElDumper freeResultDumper = SBDumper.Dumper;
						TSBDumperDetailLevel level = TSBDumperDetailLevel.ddlDebug;
						String freeResultObjectID = getInternalObjectID();
						String[] freeResultMessage = new String[1];

						ArrayHelper.initStrings(freeResultMessage, 0);freeResultMessage[0] = "";
						ArrayHelper.concat("FreeResult: ", SBUtils.sbBoolToStr(FreeResult), freeResultMessage);
						freeResultDumper.writeString(level, freeResultObjectID, "SAMLSP", "SBSAMLServiceProvider" , "TElSAMLServiceProvider" , "LoadResponse" , freeResultMessage[0]);
					}
					// A rejected response is freed and AResult[0] becomes null.
					if ((FreeResult)) {
						holder = new Object[]{AResult[0]};
						SBUtils.freeAndNil(holder);
						AResult[0] = (TElSAMLStatusResponseType) holder[0];
					}
				}
			} catch (Throwable e) {
				// the document is released only when loading fails
				holder = new Object[]{xml};
				SBUtils.freeAndNil(holder);
				xml = (TElXMLDOMDocument) holder[0];
				throw e;
			}
			return result;
		} catch (Throwable thrown) {
			throw rethrow$(thrown);
		}
	}
	
	@Override
	public void open() {
		// The hook runs before opening, so changes to the server apply from the first connection.
		if (FOnBeforeHTTPSServerUse.method.method != null)
			FOnBeforeHTTPSServerUse.invoke(this, FHTTPSServer);

		FHTTPSServer.open();
	}
	
	public final TSBSAMLRequestProcessingResult processAssertion(TSBString sessionRef, byte[] responseBytes, byte[][] resultBytes,
		TSBBoolean accepted) throws ClassNotFoundException
	{
		TSBSAMLRequestProcessingResult result;
		TSBString sessionId = new TSBString();

		result = TSBSAMLRequestProcessingResult.srprUnknown;

		TSBString.assign("").fpcDeepCopy(sessionId);

		if (sessionRef.value != null && sessionRef.value.length() > 0)
			sessionRef.fpcDeepCopy(sessionId);
		else
			if (FOnSessionInfoNeeded.method.method != null)
				FOnSessionInfoNeeded.invoke(this, sessionId);
			else
				TSBString.assign("").fpcDeepCopy(sessionId);

		// autoCreate is true, so a session always exists here, new if needed.
		FCurrentSession = (TElSAMLSPSession) findSession(TSBString.assign(sessionId), true);
		
		// The caller learns the ID of the session used.
		TSBString.assign(FCurrentSession.getSession()).fpcDeepCopy(sessionRef);

		// Temporary response parameters for the status calls below; freed before returning.
		FCurrentResponse = new TElHTTPServerResponseParams();
		try
		{	
			TElSAMLStatusResponseType[] t = new TElSAMLStatusResponseType[1];
			int[] status =  new int[1];
			
			// InResponseTo is checked against the session's AuthnRequestID and the destination
			// against the ACS URL.
			result = loadResponse(FCurrentSession.getAuthnRequestID(), SBXMLSAMLCommon.composeEndpointURL(FURL, FACS), responseBytes, t, status);

			// Only Response elements carry assertions; any other outcome becomes an HTTP status.
			if (t[0] != null && t[0] instanceof TElSAMLResponseElement)
			{
				TElSAMLResponseElement response = (TElSAMLResponseElement) t[0];
				try
				{
					// processAssertions' result replaces the one from loadResponse.
					result = processAssertions(response);
				}
				finally
				{
					// The response and its document are freed here, since loadResponse handed
					// ownership over.
					if (response.getTag() != null)
					{
						Object[] tagRef = {response.getTag()};
						SBUtils.freeAndNil(tagRef);
					}

					Object[] responseRef = {response};
					SBUtils.freeAndNil(responseRef);
				}

				// The stage changes only when the result's ordinal is 1.
				if (result.fpcOrdinal() == 1)
					changeSessionStage(TSBSAMLSPStage.spsResourceSupplied);

				// accepted false and an empty body: nothing is sent back to the caller.
				TSBBoolean.assign(false).fpcDeepCopy(accepted);

				// no response body is returned
				resultBytes[0] = SBUtils.emptyArray();
			}
			else
				if (status[0] <= 0)
					setResponseStatus(400);
				else
				{
					int statusCode = status[0];
					setResponseStatus(statusCode);
				}
		}
		finally
		{
			Object[] responseParamsRef = {FCurrentResponse};
			SBUtils.freeAndNil(responseParamsRef);
			FCurrentResponse = (TElHTTPServerResponseParams) responseParamsRef[0];
		}

		return result;
	}

	public final TSBSAMLRequestProcessingResult processAssertions(TElSAMLResponseElement response)
	{
		TSBSAMLRequestProcessingResult result;
		TSBBoolean handled = new TSBBoolean();
		TSBInteger userRes = new TSBInteger();

		result = TSBSAMLRequestProcessingResult.srprUnknown;

		TElDumper dumper = SBDumper.Dumper;
		if (dumper != null && dumper.getLevel().fpcOrdinal() != 0)
			SBDumper.Dumper.writeString(
				TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SAMLSP", "SBSAMLServiceProvider", "TElSAMLServiceProvider",
				"ProcessResponse", "Response AssertionCount: " +
				SBStrUtils.intToStr(response.getAssertionCount()));

		// Choice 1 means go on.
		TSBInteger.assign(1).fpcDeepCopy(userRes);

		// No request object exists on the SP side for an incoming response, so null is passed.
		if (FOnSAMLMessageReceived.method.method != null)
			FOnSAMLMessageReceived.invoke(this, null, response, FCurrentRequestBody, userRes);

		if (TSBInteger.equal(userRes, 3))
		{
			reportError(749582, "SAML message rejected by user", true, false);
			result = createResponse(
				"urn:oasis:names:tc:SAML:2.0:status:Responder", "urn:oasis:names:tc:SAML:2.0:status:RequestDenied");

			return result;
		}

		if (TSBInteger.equal(userRes, 2))
		{
			result = createResponse(
				"urn:oasis:names:tc:SAML:2.0:status:Responder", "urn:oasis:names:tc:SAML:2.0:status:RequestDenied", true);

			return result;
		}

		// A response without assertions is refused with 400.
		if (response.getAssertionCount() == 0)
		{
			reportError(749594, "The response contains no assertions", true, false);
			result = TSBSAMLRequestProcessingResult.srprTransportError;
			setResponseStatus(400);

			return result;
		}
		else
			if (response.getAssertionCount() == 1)
			{
				TElSAMLAssertionElement assertion;
				boolean decrypted = false;
				// An encrypted assertion is decrypted with FEncryptionCertificate. The handler
				// does not throw on failure, so a failed decryption is turned into an exception
				// here and then into status 400.
				if (response.getAssertion(0) instanceof TElSAMLEncryptedAssertionElement)
				{
					try
					{
						decrypted = true;
						TElSAMLEncryptedAssertionElement assertionE =
							(TElSAMLEncryptedAssertionElement) response.getAssertion(0);

						TElSAMLEncryptionHandler handler = new TElSAMLEncryptionHandler();
						try
						{
							handler.setThrowExceptionOnFailure(false);
							handler.setCertificate(FEncryptionCertificate);

							assertionE.setHandler(handler);
							if (assertionE.getEncryptedElement() != null)
								assertionE.getEncryptedElement().setHandler(handler);

							assertionE.decrypt();
							if (!assertionE.getDecrypted())
								throw new EElSAMLSPError(749572, "Decryption error %d", handler.getDecryptionResult());
						}
						finally
						{
							Object[] handlerRef = {handler};
							SBUtils.freeAndNil(handlerRef);
							assertionE.setHandler(null);
						}

						// The cast relies on the encrypted element type being an assertion type.
						assertion = (TElSAMLAssertionElement) assertionE;
					}
					catch (Exception exception)
					{
						reportError(749572, "Failed to decrypt the assertion: " + exception.getMessage(), true, false);
						result = TSBSAMLRequestProcessingResult.srprTransportError;
						setResponseStatus(400);

						return result;
					}
				}
				else
					assertion = (TElSAMLAssertionElement) response.getAssertion(0);

				// The assertion is recorded before its signature is checked, so it counts as seen
				// even if it is rejected below.
				if (FAssertionsOneTimeUseCache != null)
					if (FAssertionsOneTimeUseCache.find(assertion))
					{
						reportError(749594, "Duplicate response: rejecting", true, false);
						result = TSBSAMLRequestProcessingResult.srprTransportError;
						setResponseStatus(400);

						return result;
					}
					else
						FAssertionsOneTimeUseCache.add(assertion);

				// A signature counts only when it validates, as a response's does in loadResponse; a
				// decrypted assertion was loaded without a signature handler, so each one is checked here.
				boolean signed = false;
				if (assertion.getSignature() != null)
				{
					TElSAMLSignatureHandler signatureHandler = new TElSAMLSignatureHandler();
					try
					{
						signatureHandler.setCertificate(FIDPSigningCertificate);
						signatureHandler.setValidateReferences(true);
						signatureHandler.setThrowExceptionOnFailure(false);
						doSignatureHandlerPrepared(signatureHandler, true);
						// Validation runs over the assertion's own element; only a result ordinal
						// of 0 sets signed.
						signatureHandler.unprotect(assertion.getXMLElement().getOwnerDocument(), assertion.getXMLElement(), new TElXMLDOMElement[1]);
						signed = signatureHandler.getValidateSignatureDetailedResult().fpcOrdinal() == 0;
					}
					finally
					{
						Object[] signatureHandlerRef = {signatureHandler};
						SBUtils.freeAndNil(signatureHandlerRef);
					}
				}

				if (FWantAssertionsSigned && !signed)
				{
					reportError(749579, "The configured policy requires assertions to be signed", true, false);
					result = TSBSAMLRequestProcessingResult.srprTransportError;
					setResponseStatus(401);

					return result;
				}

				TSBInteger.assign(1).fpcDeepCopy(userRes);

				if (FOnAssertionReceived.method.method != null)
					FOnAssertionReceived.invoke(
						this, decrypted, signed, assertion, FRelayState, userRes);

				if (TSBInteger.equal(userRes, 3))
				{
					reportError(749582, "The user has rejected the assertion", true, false);
					result = TSBSAMLRequestProcessingResult.srprTransportError;
					setResponseStatus(400);

					return result;
				}

				// The loop body runs once: a NameID ends it with idKind 2, anything else with
				// idKind 1, after which an encrypted ID sets idKind 3, which nothing acts on.
				if (assertion.getSubject() != null)
				{
					{
						int idKind = 1;
						int step = 0;
						while (idKind != step)
							switch (step)
							{
								default:
									if (assertion.getSubject().getID() instanceof TElSAMLNameIDElement)
									{
										idKind = 2;
										step = 2;
									}
									else
										step = 1;

									break;
							}

						if (idKind == 1)
						{
							if (assertion.getSubject().getID() instanceof TElSAMLEncryptedIDElement)
							{
								idKind = 3;
								step = 3;
							}

						}

						if (idKind == 2)
						{
							{
								// The NameID is copied and detached from its XML element, so the
								// session's copy does not point into the response document that
								// the caller frees afterwards.
								TElSAMLNameIDElement nameID = new TElSAMLNameIDElement();
								nameID.assign(assertion.getSubject().getID());
								nameID.setXMLElement(null);
								FCurrentSession.setNameID(nameID);
							}
						}

					}
				}

				TElDumper nameIDDumper = SBDumper.Dumper;
				if (nameIDDumper != null && nameIDDumper.getLevel().fpcOrdinal() != 0)
					SBDumper.Dumper.writeString(
						TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SAMLSP", "SBSAMLServiceProvider", "TElSAMLServiceProvider",
						"ProcessResponse", "FCurrentSession NameID: " + FCurrentSession.getNameID().getTextValue());
				// Collects the SessionIndex of every AuthnStatement, which sendLogoutRequest later
				// puts into the LogoutRequest. The do-while runs i from first to last inclusive,
				// for example 0, 1, 2 for three statements.
				int first = 0;
				int last = -1 + assertion.getStatementCount();
				if (first <= last)
				{
					{
						int i = first;
						do
						{
							if (assertion.getStatement(i) instanceof TElSAMLAuthnStatementElement)
							{
								TElSAMLAuthnStatementElement authnStatement = (TElSAMLAuthnStatementElement) assertion.getStatement(i);
								FCurrentSession.getSessionIndexes().add(authnStatement.getSessionIndex());
								TElDumper statementDumper = SBDumper.Dumper;
								if (statementDumper != null && statementDumper.getLevel().fpcOrdinal() != 0)
									SBDumper.Dumper.writeString(
										TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SAMLSP", "SBSAMLServiceProvider",
										"TElSAMLServiceProvider", "ProcessResponse", "Added SessionIndex: " + authnStatement.getSessionIndex());
							}

						}
						while ((i++) != last);
					}
				}

				// The session now holds the NameID and session indexes, so it is saved.
				saveSessionState(FCurrentSession);
			}

		// Preset to true; OnResponseReceived can still refuse the whole response.
		TSBBoolean.assign(true).fpcDeepCopy(handled);
		if (FOnResponseReceived.method.method != null)
			FOnResponseReceived.invoke(this, response, handled);

		if (TSBBoolean.not(handled))
		{
			reportError(749582, "The user has rejected the response", true, false);
			result = TSBSAMLRequestProcessingResult.srprTransportError;
			setResponseStatus(400);

			return result;
		}

		result = TSBSAMLRequestProcessingResult.srprSuccess;

		return result;
	}

	public final void processCookies(String[] SessionCookie, String[] SAMLSessionCookie, String[] Path)
	{
		// All outputs start empty, which is what callers see when a cookie is absent.
		SessionCookie[0] = null;
        SAMLSessionCookie[0] = null;
        Path[0] = null;
		String SessionCookie_ = SBStrUtils.EmptyString;
		SessionCookie[0] = SessionCookie_;
        SAMLSessionCookie[0] = SessionCookie_;
        Path[0] = SessionCookie_;
		TElStringTokenizer pairs = new TElStringTokenizer();
		try
		{
			// Each Cookie header is split on ';' and ','; double quotes keep delimiters inside
			// quoted values, and empty tokens are dropped.
			pairs.setDelimiters(";,");
			pairs.setOpeningQuote((char)(34));
			pairs.setClosingQuote((char)(34));
			pairs.setTrimQuotes(false);
			pairs.setTrimSpaces(true);
			pairs.setReturnEmptyTokens(false);
			TElStringTokenizer tokenizer = new TElStringTokenizer();
			try
			{
				// Each token is split at '=' with quotes removed; an empty value still counts as
				// present.
				tokenizer.setDelimiters("=");
				tokenizer.setTrimQuotes(true);
				tokenizer.setReturnEmptyTokens(true);
				String varName = "";
				String varValue = "";
				TElStringList tokens = null;
				// Later cookies with the same name overwrite earlier ones. Example: with the
				// default names, a header "SBBSESSION=a1; SBBSAMLSESSION=b2" yields a1 and b2, and
				// Path stays empty.
				for (int i = 0, stop_1 = FCurrentRequest.getCookies().getCount() - 1; i <= stop_1; i++)
				{
					pairs.setSourceString(FCurrentRequest.getCookies().getString(i));
					tokens = pairs.getAll();
					try
					{
						// every token is a name=value pair
						for (int j = 0, stop_2 = (tokens.getCount()) - 1; j <= stop_2; j++)
						{
							tokenizer.setSourceString(tokens.getString(j));
							String[] varName_ref = new String[1];
	                        varName_ref[0] = varName;
	                        boolean hasName = tokenizer.getNext(varName_ref);
	                        varName = varName_ref[0];
	                        if (hasName)
	                        {
	                            String[] varValue_ref = new String[1];
	                            varValue_ref[0] = varValue;
	                            boolean hasValue = tokenizer.getNext(varValue_ref);
	                            varValue = varValue_ref[0];
	                            if (hasValue)
	                            {
	                                if (SBStrUtils.stringEquals(FSessionCookieName, varName))
	                                {
	                                    SessionCookie[0] = varValue;
	                                }
	                                else
	                                {
	                                    if (SBStrUtils.stringEquals(FSAMLSessionCookieName, varName))
	                                    {
	                                        SAMLSessionCookie[0] = varValue;
	                                    }
	                                    else
	                                    {
	                                        if (SBStrUtils.stringEquals("Path", varName))
	                                        {
	                                            Path[0] = varValue;
	                                        }
	                                    }
	                                }
	                            }
	                        }
						}
					}
					finally
					{
						// The token list of each header is freed before the next header is split.
						Object[] tmpObject_ref = new Object[1];
	                    tmpObject_ref[0] = tokens;
	                    SBUtils.freeAndNil(tmpObject_ref);
	                    tokens = null;
					}
				}
			}
			finally
			{
				Object[] tmpObject_ref = new Object[1];
	            tmpObject_ref[0] = tokenizer;
	            SBUtils.freeAndNil(tmpObject_ref);
	            tokenizer = null;
			}
		}
		finally
		{
			Object[] tmpObject_ref1 = new Object[1];
            tmpObject_ref1[0] = pairs;
            SBUtils.freeAndNil(tmpObject_ref1);
            pairs = null;
		}
		TElDumper dumper = SBDumper.Dumper;
		if (dumper != null && dumper.getLevel().fpcOrdinal() != 0)
		{
			String[] tempVar_0 = new String[1];
            tempVar_0[0] = "";
            ArrayHelper.concat("Session: ", SessionCookie[0], tempVar_0);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SAMLSP", "SBSAMLServiceProvider", "TElSAMLServiceProvider", "ProcessCookies", tempVar_0[0]);
			String[] tempVar_1 = new String[1];
            tempVar_1[0] = "";
            ArrayHelper.concat("SAMLSession: ", SAMLSessionCookie[0], tempVar_1);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SAMLSP", "SBSAMLServiceProvider", "TElSAMLServiceProvider", "ProcessCookies", tempVar_1[0]);
			String[] tempVar_2 = new String[1];
            tempVar_2[0] = "";
            ArrayHelper.concat("Path: ", Path[0], tempVar_2);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SAMLSP", "SBSAMLServiceProvider", "TElSAMLServiceProvider", "ProcessCookies", tempVar_2[0]);
		}
	}

	public final byte[] processGenericRequest(byte[] request) throws ClassNotFoundException
	{
		byte[] response = new byte[0];
		// A private server, wired to the same handlers except that send, receive and TLS errors go
		// to the in-memory versions, processes one request from bytes and returns what it sends
		// back.
		TElHTTPSServer server = new TElHTTPSServer();
		try
		{
			server.setSendForbiddenAuto(false);
			server.setSSLMode(false);
			server.setOnRequestHeadersReceived(new TSBHTTPRequestHeadersEvent(this, "doRequestHeadersReceived", new Class [] { DestructibleObject.class, TElHTTPServerRequestParams.class, TSBBoolean.class}));
			server.setOnData(new TSBDataEvent(this, "doData", new Class [] { DestructibleObject.class, Class.forName("[B")}));
			server.setOnRequestBodyReceived(new TSBHTTPRequestBodyEvent(this, "doRequestBodyReceived", new Class [] { DestructibleObject.class, TElHTTPServerRequestParams.class}));
			server.setOnOpenConnection(new TSBOpenConnectionEvent(this, "doOpenConnection", new Class [] { DestructibleObject.class}));
			server.setOnCloseConnection(new TSBCloseConnectionEvent(this, "doCloseConnection", new Class [] { DestructibleObject.class, TSBCloseReason.class}));
			server.setOnSend(new TSBSendEvent(this, "doLocalSend", new Class [] { DestructibleObject.class, Class.forName("[B")}));
			server.setOnReceive(new TSBReceiveEvent(this, "doLocalReceive", new Class [] { DestructibleObject.class, Class.forName("[B"), int.class, TSBInteger.class}));
			server.setOnSSLError(new TSBErrorEvent(this, "doLocalSSLError", new Class [] { DestructibleObject.class, int.class, boolean.class, boolean.class}));
			// A copy of the input is consumed from offset 0, and output starts empty.
			FInBuffer = SBBufferUtils.cloneArray(request);
			FInOffset = 0;
			FOutBuffer = SBUtils.emptyArray();
			FOutOffset = 0;
			FlocalErrorCode = 0;
			server.open();
			try
			{
				// Each dataAvailable lets the server pull input through doLocalReceive; the loop
				// ends when all bytes are consumed or a TLS error was recorded.
				while (((FInBuffer) != null ? FInBuffer.length : 0) > FInOffset && FlocalErrorCode == 0)
				{
					server.dataAvailable();
				}
				// A recorded error gives an empty result.
				if (FlocalErrorCode == 0)
				{
					response = SBBufferUtils.cloneArray(FOutBuffer);
				}
			}
			finally
			{
				server.close(true);
			}
		}
		finally
		{
			Object[] tmpObject_ref = new Object[1];
            tmpObject_ref[0] = server;
            SBUtils.freeAndNil(tmpObject_ref);
            server = null;
		}
		return response;
	}

	public final void processHeaders(TElHTTPSServer server, TElHTTPServerRequestParams requestInfo, TSBBoolean accepted) throws Exception
	{
		// Throws EElLicenseError when a key is set that does not include package 25.
		SBUtils.checkLicenseKey();
		if (SBUtils.swSLicenseKeySet() && !SBUtils.swSPackageIncluded(25))
		{
			throw new EElLicenseError("Your ObnoRix license key doesn't enable the requested functionality. Please check if you have a license for the components that you are trying to use.");
		}
		TElDumper dumper = SBDumper.Dumper;
		if (dumper != null && dumper.getLevel().fpcOrdinal() != 0)
		{
			String[] tempVar_0 = new String[1];
            tempVar_0[0] = "";
            ArrayHelper.concat("RequestInfo URL: ", requestInfo.getURL(), tempVar_0);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SAMLSP", "SBSAMLServiceProvider", "TElSAMLServiceProvider", "ProcessHeaders", tempVar_0[0]);
			String[] tempVar_1 = new String[1];
            tempVar_1[0] = "";
            ArrayHelper.concat("RequestInfo CustomMethod: ", requestInfo.getCustomMethod(), tempVar_1);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SAMLSP", "SBSAMLServiceProvider", "TElSAMLServiceProvider", "ProcessHeaders", tempVar_1[0]);
			String[] tempVar_2 = new String[1];
            tempVar_2[0] = "";
            ArrayHelper.concat("RequestInfo AuthMethod: ", requestInfo.getAuthMethod(), tempVar_2);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SAMLSP", "SBSAMLServiceProvider", "TElSAMLServiceProvider", "ProcessHeaders", tempVar_2[0]);
			String[] tempVar_3 = new String[1];
            tempVar_3[0] = "";
            ArrayHelper.concat("RequestInfo Method: ", SBStrUtils.intToStr(requestInfo.getMethod().fpcOrdinal()), tempVar_3);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SAMLSP", "SBSAMLServiceProvider", "TElSAMLServiceProvider", "ProcessHeaders", tempVar_3[0]);
			String[] tempVar_4 = new String[1];
            tempVar_4[0] = "";
            ArrayHelper.concat("RequestInfo RequireAuth: ", SBUtils.sbBoolToStr(requestInfo.getRequireAuth()), tempVar_4);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SAMLSP", "SBSAMLServiceProvider", "TElSAMLServiceProvider", "ProcessHeaders", tempVar_4[0]);
			String[] tempVar_5 = new String[1];
            tempVar_5[0] = "";
            ArrayHelper.concat("RequestInfo RequireOAuth2: ", SBUtils.sbBoolToStr(requestInfo.getRequireOAuth2()), tempVar_5);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SAMLSP", "SBSAMLServiceProvider", "TElSAMLServiceProvider", "ProcessHeaders", tempVar_5[0]);
		}
		// Without a session manager no session can be tracked, so the request is refused.
		if (FSessionMgr == null)
		{
			reportError(749584, "Configuration incomplete: the Session Manager component is not assigned", true, false);
			TSBBoolean.assign(false).fpcDeepCopy(accepted);
			return;
		}
		FCurrentRequest = requestInfo;
		// New response parameters for each request; the status, headers and cookies of this
		// request go there.
		FCurrentResponse = new TElHTTPServerResponseParams();
		String ResourceID = FCurrentRequest.getURL();
		// Only the result of urlExtractPath is kept as the request URL, so every later comparison
		// uses it.
		FCurrentRequest.setURL(SBSAMLServiceProvider.urlExtractPath(ResourceID));
		FCurrentResponse.setContentLength(0);
		FCurrentResponse.setUseChunkedTransfer(false);
		FData.setLength(0);
		FResponse.setLength(0);
		TSBBoolean.assign(true).fpcDeepCopy(accepted);
		// Stays 500 unless processing sets another status.
		FCurrentResponse.setStatusCode(500);
		FProtected = isResourceProtected(FCurrentRequest.getURL());
		FAllowWriting = false;
		FSupplyResource = false;
		// Per-request state is reset so nothing from the previous request carries over.
		FRelayState = SBStrUtils.EmptyString;
		TSBString tempVar_6 = new TSBString();
		TSBString.assign(SBStrUtils.EmptyString).fpcDeepCopy(tempVar_6);
        tempVar_6.fpcDeepCopy(FErrorRedirectLocation);
		String[] SessionCookie = new String[1];
		String[] SAMLCookie = new String[1];
		String[] Path = new String[1];
		processCookies(SessionCookie, SAMLCookie, Path);
		String SID, SAMLSID;
		SID = SessionCookie[0];
		SAMLSID = SAMLCookie[0];
		FRequestedPath = Path[0];
		FCurrentSession = null;
		FDestroySession = false;
		// the SAML session cookie takes precedence over the plain session cookie
		int idx = -1;
		if (SAMLSID != null && SAMLSID.length() > 0)
		{
			idx = findBySAMLSession(SAMLSID);
			if (idx >= 0)
			{
				FCurrentSession = (TElSAMLSPSession) FSessionMgr.getSession(idx);
			}
		}
		if (idx < 0)
		{
			if (SID != null && SID.length() > 0)
			{
				FCurrentSession = (TElSAMLSPSession) FSessionMgr.find(SID);
			}
		}
		if (FCurrentSession != null)
		{
			// An expired session is destroyed, which clears FCurrentSession, so a new one is
			// created below.
			if (SBDateUtils.dateTimeCompare(SBDateUtils.utcNow(), FCurrentSession.getExpires()) > 0)
			{
				destroySession();
			}
		}
		// A new session starts at spsStart and remembers the requested URL.
		if (FCurrentSession == null)
		{
			TElSAMLSPSession tmpSession = new TElSAMLSPSession();
			tmpSession.generate(FSessionTTL);
			tmpSession.setURL(FCurrentRequest.getURL());
			FSessionMgr.add(tmpSession);
			FCurrentSession = tmpSession;
			changeSessionStage(TSBSAMLSPStage.spsStart);
			if (FOnSessionCreate.method.method != null)
			{
				FOnSessionCreate.invoke(this, tmpSession);
			}
			saveSessionState(tmpSession);
		}
		// A request without a body is handled now; otherwise doRequestBodyReceived does it once
		// the body has arrived in FData.
		if (FCurrentRequest.getContentLength() <= 0)
		{
			processRequest();
			sendResponse(server);
		}
		TElDumper dumper1 = SBDumper.Dumper;
		if (dumper1 != null && dumper1.getLevel().fpcOrdinal() != 0)
		{
			String[] tempVar_7 = new String[1];
            tempVar_7[0] = "";
            ArrayHelper.concat("Accepted: ", SBUtils.sbBoolToStr(TSBBoolean.assign(accepted)), tempVar_7);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SAMLSP", "SBSAMLServiceProvider", "TElSAMLServiceProvider", "ProcessHeaders", tempVar_7[0]);
		}
	}


    public final void processRequest() throws Exception {
        TSBBoolean accepted = new TSBBoolean();
        new TSBInteger();
        TSBBoolean ResourceSpecial = new TSBBoolean();
        TSBBoolean Protected = new TSBBoolean();
        TSBBoolean AllowWriting = new TSBBoolean();
        TSBInteger code = new TSBInteger();
        TSBObject rqo = new TSBObject();
        TElSAMLRequestAbstractType Request = null;
        TElSAMLLogoutRequestElement LogoutRequest = null;
        TElSAMLStatusResponseType Response = null;
        TElSAMLLogoutResponseElement LogoutResponse = null;
        TElSAMLArtifactResolveElement ArtifactResolve = null;
        TElSAMLSession ss = null;
        TElSAMLArtifact artifact = null;
        String reqURL = "";
        String s = "";
        int status = 0;
        int[] c;
        boolean handled = false;
        byte[] b = null;
        String[] msg;
        String[] parts;
        String[] a = new String[0];
        ArrayHelper.initStringArray(a, 0);
        if ((SBDumper.Dumper!=null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
            msg = new String[1];
            ArrayHelper.initStringArray(msg, 0);
            msg[0] = "";
            ArrayHelper.concatInto("FCurrentRequest URL: ", FCurrentRequest.getURL(), msg);
            (SBDumper.Dumper).writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(),
                    "SAMLSP", "SBSAMLServiceProvider", "TElSAMLServiceProvider", "ProcessRequest",
                    msg[0]);
        }
        // Special means one of the SAML endpoints isResourceSpecial recognises.
        TSBBoolean.assign(isResourceSpecial(FCurrentRequest.getURL())).fpcDeepCopy(ResourceSpecial);
        TSBBoolean.assign(FProtected).fpcDeepCopy(Protected);
        TSBBoolean.assign(false).fpcDeepCopy(AllowWriting);
        // Code 1 proceeds; the handler may set 3 to cancel, and may change protection, special
        // status and write permission.
        TSBInteger.assign(1).fpcDeepCopy(code);
        if (FOnResourceRequested.method.method != null) {
            (FOnResourceRequested).invoke(this, FCurrentRequest.getURL(), FCurrentRequest.getMethod(), Protected, ResourceSpecial, AllowWriting, code);
        }
        if (TSBInteger.equal(code, 3)) {
            // Cancelled
            msg = new String[1];
            ArrayHelper.initStringArray(msg, 0);
            msg[0] = "";
            parts = new String[3];
            ArrayHelper.initStringArray(parts, 0);
            parts[0] = "Request to ";
            parts[1] = FCurrentRequest.getURL();
            parts[2] = " cancelled by the user";
            ArrayHelper.concatAllInto(msg, parts);
            reportError(749582, msg[0], true, false);
            setResponseStatus(400);
            return;
        }
        FProtected = TSBBoolean.assign(Protected);
        FAllowWriting = TSBBoolean.assign(AllowWriting);
        // Requesting a regular resource
        if ((!FProtected) && (TSBBoolean.not(ResourceSpecial))) {
            supplyResource();
            return;
        }
        // Requesting metadata
        if (SBStrUtils.stringEquals(FMetadataURL, FCurrentRequest.getURL())) {
            supplyMetadata();
            return;
        }
        // Processing a special resource
        if ((SBDumper.Dumper!=null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
            msg = new String[1];
            ArrayHelper.initStringArray(msg, 0);
            msg[0] = "";
            ArrayHelper.concatInto("FProtected: ", SBUtils.sbBoolToStr(FProtected), msg);
            (SBDumper.Dumper).writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(),
                    "SAMLSP", "SBSAMLServiceProvider", "TElSAMLServiceProvider", "ProcessRequest",
                    msg[0]);
            msg = new String[1];
            ArrayHelper.initStringArray(msg, 0);
            msg[0] = "";
            ArrayHelper.concatInto("FCurrentSession Stage: ", SBStrUtils.intToStr(FCurrentSession.getStage().fpcOrdinal()), msg);
            (SBDumper.Dumper).writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(),
                    "SAMLSP", "SBSAMLServiceProvider", "TElSAMLServiceProvider", "ProcessRequest",
                    msg[0]);
        }
        // Dispatch on stage ordinal: 0 handles endpoints or starts authentication, 1 restarts
        // authentication for protected URLs or processes a response, 3 serves resources or starts
        // logout, 4 waits for the IdP's logout response.
        int stage = FCurrentSession.getStage().fpcOrdinal();
        if ((stage == 0)) {
            if ((SBStrUtils.stringEquals(FACS, FCurrentRequest.getURL())) || (SBStrUtils.stringEquals(FACS, SBXMLSAMLCommon.composeEndpointURL(FURL, FCurrentRequest.getURL())))) {
                processResponse();
                return;
            }
            else if ((SBStrUtils.stringEquals(FARS, FCurrentRequest.getURL())) || (SBStrUtils.stringEquals(FARS, SBXMLSAMLCommon.composeEndpointURL(FURL, FCurrentRequest.getURL())))) {
                // Artifact resolution needs the storage that sendAuthnRequest and
                // sendLogoutRequest put messages into.
                if (FArtifactStorage==null) {
                    reportError(749584, "Configuration incomplete: artifact storage component is not assigned", true, false);
                    setResponseStatus(500);
                    FCurrentResponse.setContentType("text/plain");
                    return;
                }
                parts = new String[1];
                ArrayHelper.initStringArray(parts, 0);
                // The single accepted destination is FURL plus FARS.
                a = (String[]) ArrayHelper.growArray(a, parts, false, true); a[0] = SBXMLSAMLCommon.composeEndpointURL(FURL, FARS);
                TSBObject.assign((Object) null).fpcDeepCopy(rqo);
                b = SBUtils.emptyArray();
                c = new int[] {0};
                loadRequest(a, b, rqo, c);
                status = c[0];
                Object value = rqo.value;
                // loadRequest returns null when it refused; anything that is not a request is
                // freed.
                if (value instanceof TElSAMLRequestAbstractType) {
                    Request = (TElSAMLRequestAbstractType) value;
                }
                else {
                    Object[] os = {rqo.value};
                    SBUtils.freeAndNil(os);
                    TSBObject.assign(os[0]).fpcDeepCopy(rqo);
                    Request = null;
                }
                if (Request!=null) {
                    try
                    {
                        if ((Request instanceof TElSAMLArtifactResolveElement)) {
                            changeSessionStage(TSBSAMLSPStage.spsArtifactResolveRecv);
                            ArtifactResolve = (TElSAMLArtifactResolveElement) Request;
                            artifact = new TElSAMLArtifact();
                            try
                            {
                                // We have received the artifact, locate it
                                if ((SBDumper.Dumper!=null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
                                    msg = new String[1];
                                    ArrayHelper.initStringArray(msg, 0);
                                    msg[0] = "";
                                    ArrayHelper.concatInto("ArtifactResolve Artifact: ", ArtifactResolve.getArtifact(), msg);
                                    (SBDumper.Dumper).writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(),
                                            "SAMLSP", "SBSAMLServiceProvider", "TElSAMLServiceProvider", "ProcessRequest",
                                            msg[0]);
                                }
                                // The artifact string from the request is parsed as UTF-8 bytes.
                                b = SBStrUtils.strToUTF8(ArtifactResolve.getArtifact());
                                artifact.loadFromBuffer(b);
                                byte[][] released = new byte[1][];
                                ArrayHelper.initByteArrayArray(released, 0);
                                released[0] = b;
                                SBUtils.releaseArray(released);
                                // The artifact must carry this SP's source ID; its message handle
                                // then selects the stored XML, which createResponse embeds.
                                if (SBBufferUtils.compareContent(artifact.getSourceID(), getSourceID())) {
                                    FArtifact = FArtifactStorage.get(artifact.getMessageHandle());
                                    if ((SBDumper.Dumper!=null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
                                        msg = new String[1];
                                        ArrayHelper.initStringArray(msg, 0);
                                        msg[0] = "";
                                        ArrayHelper.concatInto("FArtifact: ", FArtifact, msg);
                                        (SBDumper.Dumper).writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(),
                                                "SAMLSP", "SBSAMLServiceProvider", "TElSAMLServiceProvider", "ProcessRequest",
                                                msg[0]);
                                    }
                                    handled = true;
                                }
                                else {
                                    reportError(749589, "Unknown principal", true, false);
                                    createResponse("urn:oasis:names:tc:SAML:2.0:status:Requester", "urn:oasis:names:tc:SAML:2.0:status:UnknownPrincipal");
                                }
                            }
                            finally
                            {
                                Object[] os = {artifact};
                                SBUtils.freeAndNil(os);
                            }
                            // We have got the stored message, process it
                            if (handled) {
                                // One argument: Success as the top-level code and no second-level
                                // code.
                                createResponse("urn:oasis:names:tc:SAML:2.0:status:Success");
                                changeSessionStage(TSBSAMLSPStage.spsArtifactResponsePrepared);
                                // We have no access to the session here
                                saveSessionState(null);
                            }
                        }
                        else {
                            reportError(749574, "The request is not an artifact resolution request", true, false);
                            setResponseStatus(400);
                        }
                    }
                    finally
                    {
                        TElSAMLSignatureHandler handler = (TElSAMLSignatureHandler) Request.getHandler();
                        if (handler != null) {
                            Object[] os = {handler};
                            SBUtils.freeAndNil(os);
                        }
                    }
                    return;
                }
                else {
                    // Handling errors
                    reportError(749574, "Unexpected request", true, false);
                    if (status > 0) {
                        setResponseStatus(status);
                        return;
                    }
                }
            }
            else if ((SBStrUtils.stringEquals(FSLS, FCurrentRequest.getURL())) || (SBStrUtils.stringEquals(FSLS, SBXMLSAMLCommon.composeEndpointURL(FURL, FCurrentRequest.getURL())))) {
                parts = new String[1];
                ArrayHelper.initStringArray(parts, 0);
                a = (String[]) ArrayHelper.growArray(a, parts, false, true); a[0] = SBXMLSAMLCommon.composeEndpointURL(FURL, FSLS);
                TSBObject.assign((Object) null).fpcDeepCopy(rqo);
                b = SBUtils.emptyArray();
                c = new int[] {0};
                loadRequest(a, b, rqo, c);
                status = c[0];
                Object value = rqo.value;
                if (value instanceof TElSAMLRequestAbstractType) {
                    Request = (TElSAMLRequestAbstractType) value;
                }
                else {
                    Object[] os = {rqo.value};
                    SBUtils.freeAndNil(os);
                    TSBObject.assign(os[0]).fpcDeepCopy(rqo);
                    Request = null;
                }
                if (Request!=null) {
                    try
                    {
                        if ((Request instanceof TElSAMLLogoutRequestElement)) {
                            changeSessionStage(TSBSAMLSPStage.spsLogoutRequestRecv);
                            LogoutRequest = (TElSAMLLogoutRequestElement) Request;
                            // Locating the appropriate sessions
                            int removed = 0;
                            // Each SessionIndex value is looked up as a session ID in the manager,
                            // and found sessions are removed and freed. Example: three values with
                            // two found give PartialLogout; a request without SessionIndex counts
                            // as fully removed and gets Success.
                            for (int index = 0; index <= LogoutRequest.getSessionIndexes().getCount() - 1; index++) {
                                ss = FSessionMgr.remove(LogoutRequest.getSessionIndexes().getString(index));
                                if ((ss!=null)) {
                                    Object[] os = {ss};
                                    SBUtils.freeAndNil(os);
                                    ss = (TElSAMLSession) os[0];
                                    removed = removed + 1;
                                }
                            }
                            if (LogoutRequest.getSessionIndexes().getCount() == removed) {
                                // All session indexes resolved - logging out
                                createResponse("urn:oasis:names:tc:SAML:2.0:status:Success");
                            }
                            else {
                                if (LogoutRequest.getSessionIndexes().getCount() > removed) {
                                    // Session indices not exactly matched - partial logout
                                    createResponse("urn:oasis:names:tc:SAML:2.0:status:Responder", "urn:oasis:names:tc:SAML:2.0:status:PartialLogout");
                                }
                            }
                            changeSessionStage(TSBSAMLSPStage.spsLogoutResponsePrepared);
                            saveSessionState((TElSAMLSPSession) ss);
                        }
                        else {
                            reportError(749574, "The request is not a logout request", true, false);
                            setResponseStatus(400);
                        }
                    }
                    finally
                    {
                        TElSAMLSignatureHandler handler = (TElSAMLSignatureHandler) Request.getHandler();
                        if (handler != null) {
                            Object[] os = {handler};
                            SBUtils.freeAndNil(os);
                        }
                    }
                    return;
                }
                else {
                    // Handling errors
                    reportError(749574, "Unexpected request", true, false);
                    if (status > 0) {
                        setResponseStatus(status);
                        return;
                    }
                }
            }
            else {
                // Any other URL at this stage starts authentication through the IdP's preferred
                // SSO endpoint.
                sendAuthnRequest(-1, "");
                return;
            }
        }
        else if ((FProtected) && (((int) FCurrentSession.getStage().fpcOrdinal()) == (1))) {
            // Start authn
            sendAuthnRequest(-1, "");
            return;
        }
        else if ((((int) FCurrentSession.getStage().fpcOrdinal()) == (1))) {
            // Processing the response
            processResponse();
            return;
        }
        else if ((((int) FCurrentSession.getStage().fpcOrdinal()) == (3))) {
            // Waiting for the user to navigate out
            if ((SBStrUtils.stringEquals(FLogoutPage, FCurrentRequest.getURL())) || (SBStrUtils.stringEquals(FLogoutPage, SBXMLSAMLCommon.composeEndpointURL(FURL, FCurrentRequest.getURL())))) {
                // getIDPSLO(-1, 8) returns an endpoint whenever the SLO list is non-empty, so this
                // fails only without SLO endpoints.
                if (getIDPSLO(-1, (short) 8)!=null) {
                    // Sending a logout request to the IdP
                    sendLogoutRequest(-1, "", "", "");
                    return;
                }
                else {
                    reportError(749588, "Could not find a suitable IdP SLO endpoint", true, false);
                    setResponseStatus(500);
                    return;
                }
            }
            else {
                supplyResource();
                return;
            }
        }
        else if ((((int) FCurrentSession.getStage().fpcOrdinal()) == (4))) {
            // Waiting for SLO response from the IdP
            reqURL = FCurrentRequest.getURL();
            s = reqURL;
            if ((SBDumper.Dumper!=null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
                msg = new String[1];
                ArrayHelper.initStringArray(msg, 0);
                msg[0] = "";
                ArrayHelper.concatInto("URL: ", s, msg);
                (SBDumper.Dumper).writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(),
                        "SAMLSP", "SBSAMLServiceProvider", "TElSAMLServiceProvider", "ProcessRequest",
                        msg[0]);
            }
            int pos = SBStrUtils.stringIndexOf(reqURL, '?');
            // The position of '?' is counted from 1; the characters before it are the endpoint
            // path.
            if (pos >= 1) {
                // strip the query string
                s = SBStrUtils.stringSubstring(reqURL, 1 , (pos - 1));
            }
            if ((!SBStrUtils.stringEquals(FSLS, s)) && (!SBStrUtils.stringEquals(FSLS, SBXMLSAMLCommon.composeEndpointURL(FURL, s)))) {
                msg = new String[1];
                ArrayHelper.initStringArray(msg, 0);
                msg[0] = "";
                parts = new String[3];
                ArrayHelper.initStringArray(parts, 0);
                parts[0] = "The request is not at an expected SLS location (";
                parts[1] = s;
                parts[2] = ")";
                ArrayHelper.concatAllInto(msg, parts);
                reportError(749574, msg[0], true, false);
            }
            else {
                changeSessionStage(TSBSAMLSPStage.spsLogoutResponseReceived);
                s = FCurrentSession.getLogoutRequestID();
                String sls = SBXMLSAMLCommon.composeEndpointURL(FURL, FSLS);
                b = SBUtils.emptyArray();
                TElSAMLStatusResponseType[] types = {null};
                c = new int[] {0};
                // Empty data: the binding reads the request URL or FData; InResponseTo must match
                // the stored logout request ID.
                loadResponse(s, sls, b, types, c);
                Response = types[0];
                status = c[0];
                if ((Response!=null) && (Response instanceof TElSAMLLogoutResponseElement)) {
                    LogoutResponse = (TElSAMLLogoutResponseElement) Response;
                    try
                    {
                        TSBBoolean.assign(true).fpcDeepCopy(accepted);
                        if (FOnResponseReceived.method.method != null) {
                            (FOnResponseReceived).invoke(this, LogoutResponse, accepted);
                        }
                        if (!TSBBoolean.not(accepted)) {
                            handled = true;
                        }
                        else {
                            reportError(749582, "The user has rejected the response", true, false);
                            setResponseStatus(400);
                            return;
                        }
                    }
                    finally
                    {
                        Object[] os = {LogoutResponse};
                        SBUtils.freeAndNil(os);
                    }
                    if (handled) {
                        // 200 without a configured page, otherwise 302 to it.
                        status = ((FRedirectOnLogoutPage==null) || (FRedirectOnLogoutPage.length()==0))?200:302;
                        if (status != 200) {
                            FCurrentResponse.setLocation(FRedirectOnLogoutPage);
                        }
                        setResponseStatus(status);
                        if (FOnLogout.method.method != null) {
                            (FOnLogout).invoke(this, FCurrentSession, FCurrentResponse, FRelayState);
                        }
                        if (FOnSessionDestroy.method.method != null) {
                            (FOnSessionDestroy).invoke(this, FCurrentSession);
                        }
                        // Removes and frees the session itself instead of calling destroySession,
                        // so no expiring cookies are added and OnSessionDestroy fires before the
                        // removal.
                        ss = FSessionMgr.remove(FCurrentSession.getSession());
                        if (ss!=null) {
                            Object[] os = {FCurrentSession};
                            SBUtils.freeAndNil(os);
                            FCurrentSession = (TElSAMLSPSession) os[0];
                        }
                        else {
                            reportError(749573, "The session was not found in the local cache", true, false);
                            setResponseStatus(500);
                            return;
                        }
                        return;
                    }
                }
                else {
                    reportError(749574, "The response is not a logout response", true, false);
                    if (status > 0) {
                        setResponseStatus(status);
                        return;
                    }
                }
            }
        }
        else {
            reportError(749574, "Unexpected request for this session stage", true, false);
        }
        // Branches that did not return end with 400.
        setResponseStatus(400);
    }

    public final void removeIDPArtifactResolutionService(int AIndex)
    {
        // Out-of-range indexes are ignored.
        if (((AIndex >= 0)) && (FIDPArtifactResolutionServices.getCount() > AIndex))
            FIDPArtifactResolutionServices.removeAt(AIndex);
    }

    public final void removeIDPAttributeQueryService(int AIndex)
    {
        if (((AIndex >= 0)) && (FIDPAttributeQueryServices.getCount() > AIndex))
            FIDPAttributeQueryServices.removeAt(AIndex);
    }

    public final void removeIDPSingleLogoutService(int AIndex)
    {
        if (((AIndex >= 0)) && (FIDPSingleLogoutServices.getCount() > AIndex))
            FIDPSingleLogoutServices.removeAt(AIndex);
    }

    public final void removeIDPSingleSignOnService(int AIndex)
    {
        if (((AIndex >= 0)) && (FIDPSingleSignOnServices.getCount() > AIndex))
            FIDPSingleSignOnServices.removeAt(AIndex);
    }

    public final void processResponse() throws ClassNotFoundException
    {
        String AEndpointURL;
        TElSAMLStatusResponseType[] ASAMLResponse = {null};
        int[] AStatusCode = {0};
        int AQueryPos;

        TElDumper dumper = SBDumper.Dumper;
        if ((dumper != null) && (dumper.getLevel().fpcOrdinal() != 0))
        {
            String[] s1 = new String[1];
            ArrayHelper.initStrings(s1, 0);
            s1[0] = "";
            ArrayHelper.concatPair("FCurrentRequest URL: ", FCurrentRequest.getURL(), s1);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SAMLSP", "SBSAMLServiceProvider", "TElSAMLServiceProvider", "ProcessResponse", s1[0]);
        }

        // Strip the query string, if any
        AQueryPos = SBStrUtils.stringIndexOf(FCurrentRequest.getURL(), (char) 63);
        // The position of '?' is counted from 1; values below 1 mean there is no query.
        if (AQueryPos < 1)
            AEndpointURL = FCurrentRequest.getURL();
        else
            AEndpointURL = SBStrUtils.stringSubstring(FCurrentRequest.getURL(), 1, AQueryPos - 1);

        // A response is processed only at the ACS.
        if ((!SBStrUtils.stringEquals(FACS, AEndpointURL)) && (!SBStrUtils.stringEquals(FACS, SBXMLSAMLCommon.composeEndpointURL(FURL, AEndpointURL))))
        {
            String[] s1 = new String[1];
            ArrayHelper.initStrings(s1, 0);
            s1[0] = "";
            String[] parts = new String[3];
            ArrayHelper.initStrings(parts, 0);
            parts[0] = "Response received at a wrong endpoint (";
            parts[1] = AEndpointURL;
            parts[2] = ")";
            ArrayHelper.concatAll(s1, parts);
            reportError(749596, s1[0], true, false);
            setResponseStatus(400);
            return ;
        }

        changeSessionStage(TSBSAMLSPStage.spsResponseReceived);

        TElDumper dumper1 = SBDumper.Dumper;
        if ((dumper1 != null) && (dumper1.getLevel().fpcOrdinal() != 0))
        {
            String[] s1 = new String[1];
            ArrayHelper.initStrings(s1, 0);
            s1[0] = "";
            ArrayHelper.concatPair("FCurrentSession AuthnRequestID: ", FCurrentSession.getAuthnRequestID(), s1);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SAMLSP", "SBSAMLServiceProvider", "TElSAMLServiceProvider", "ProcessResponse", s1[0]);
        }

        // Empty data: the binding reads the request URL or the buffered body; InResponseTo is
        // checked against the AuthnRequestID.
        loadResponse(FCurrentSession.getAuthnRequestID(), SBXMLSAMLCommon.composeEndpointURL(FURL, FACS), SBUtils.emptyArray(), ASAMLResponse, AStatusCode);

        if ((ASAMLResponse[0] != null) && (ASAMLResponse[0] instanceof TElSAMLResponseElement))
        {
            TElSAMLResponseElement SAMLResponseElement = (TElSAMLResponseElement)ASAMLResponse[0];
            try
            {
                processAssertions(SAMLResponseElement);
            }
            finally
            {
                // The response and its document are freed whatever processAssertions did.
                if (SAMLResponseElement.getTag() != null)
                {
                    Object[] tagHolder = {SAMLResponseElement.getTag()};
                    SBUtils.freeAndNil(tagHolder);
                }
                Object[] elementHolder = {SAMLResponseElement};
                SBUtils.freeAndNil(elementHolder);
            }
            // Then the stage advances and supplyResource marks the resource for sendResponse.
            changeSessionStage(TSBSAMLSPStage.spsResourceSupplied);

            supplyResource();
        }
        else if (AStatusCode[0] > (int) 0)
            setResponseStatus(AStatusCode[0]);
        else
            setResponseStatus(400);
    }

	/***
	 * Resolves the provided artifact via the identity provider.
	 * @param artifact The artifact to resolve.
	 * @return String containing the resolved artifact, or empty string if resolution could not take place.
	 */
	public final String resolveArtifact(String artifact) {
		String result = SBStrUtils.EmptyString;
		TSBInteger responderCode = new TSBInteger();
		TSBString responderMessage = new TSBString();

		TElSAMLSOAPBinding binding;

		if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
			String[] strs;
			strs = new String[1];
			ArrayHelper.initStrings(strs, 0);
			strs[0] = "";
			ArrayHelper.concat("Artifact: ", artifact, strs);

			TElDumper logDumper = SBDumper.Dumper;
			TSBDumperDetailLevel ddlDebug = TSBDumperDetailLevel.ddlDebug;

			String internalObjectID = getInternalObjectID();

			logDumper.writeString(ddlDebug, internalObjectID, "SAMLSP", "SBSAMLServiceProvider", "TElSAMLServiceProvider",
					"ResolveArtifact", strs[0]);

		}

		// Only a SOAP artifact resolution endpoint of the IdP is used.
		TElSAMLEndpoint endpoint = getIDPARS((short) 2);
		if (endpoint != null) {

			TElSAMLArtifactResolveElement request = createArtifactResolveRequest(artifact, endpoint.getLocation());

			String requestID;
			String requestStr;
			try {
				// Starting at position 1 keeps the whole ID; it is compared with InResponseTo
				// later.
				requestID = SBStrUtils.stringSubstring(request.getID(), 1);
				if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
					String[] strs;
					strs = new String[1];
					ArrayHelper.initStrings(strs, 0);
					strs[0] = "";
					ArrayHelper.concat("RequestID: ", requestID, strs);

					TElDumper logDumper = SBDumper.Dumper;
					TSBDumperDetailLevel ddlDebug = TSBDumperDetailLevel.ddlDebug;

					String internalObjectID = getInternalObjectID();

					logDumper.writeString(ddlDebug, internalObjectID, "SAMLSP", "SBSAMLServiceProvider",
							"TElSAMLServiceProvider", "ResolveArtifact", strs[0]);

				}

				if (FOnRequestPrepared.method.method != null) {
					FOnRequestPrepared.invoke(this, request);
				}

				TElXMLDOMDocument doc = new TElXMLDOMDocument();
				try {
					// The request becomes XML and then SOAP text; request and handler are freed
					// before any network use.
					doc.appendChild(request.saveToXML(doc));
					binding = new TElSAMLSOAPBinding();

					try {
						binding.setOnXMLPrepared(FOnBindingXMLPrepared);
						if (FOnBeforeBindingUse.method.method != null) {
							FOnBeforeBindingUse.invoke(this, binding, TSBSAMLBindingMode.sbmOutgoingRequest);
						}
						requestStr = binding.saveRequest(doc);
					} finally {
						Object[] buffer = new Object[] { binding };
						SBUtils.freeAndNil(buffer);
						binding = (TElSAMLSOAPBinding) buffer[0];
					}
				} finally {
					Object[] buffer = new Object[] { doc };
					SBUtils.freeAndNil(buffer);
					doc = (TElXMLDOMDocument) buffer[0];
				}
			} finally {
				if (request.getHandler() != null) {
					Object[] buffer = new Object[] { request.getHandler() };
					SBUtils.freeAndNil(buffer);
				}

				Object[] buffer = new Object[] { request };
				SBUtils.freeAndNil(buffer);
				request = (TElSAMLArtifactResolveElement) buffer[0];
			}

			if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
				String[] strs;
				strs = new String[1];
				ArrayHelper.initStrings(strs, 0);
				strs[0] = "";
				ArrayHelper.concat("Req: ", requestStr, strs);

				TElDumper logDumper = SBDumper.Dumper;
				TSBDumperDetailLevel ddlDebug = TSBDumperDetailLevel.ddlDebug;

				String internalObjectID = getInternalObjectID();

				logDumper.writeString(ddlDebug, internalObjectID, "SAMLSP", "SBSAMLServiceProvider",
						"TElSAMLServiceProvider", "ResolveArtifact", strs[0]);

			}

			String resp;
			TElHTTPSClient httpsClient = new TElHTTPSClient();
			try {
				TElStream ms = new TElMemoryStream();
				try {
					httpsClient.setOnCertificateValidate(new TSBCertificateValidateEvent(this, "doCertificateValidate",
							new Class[] { DestructibleObject.class, TElX509Certificate.class,
									TElX509CertificateValidateResult.class }));
					httpsClient.setOutputStream(ms);
					// The same SOAP headers that sendRequest adds through STR1, STR5 and STR2.
					httpsClient.getRequestHeaders().add("SOAPAction: http://www.oasis-open.org/committees/security");
					httpsClient.getRequestHeaders().add("Cache-Control: no-cache, no-store");
					httpsClient.getRequestHeaders().add("Pragma: no-cache");
					httpsClient.getRequestParameters().setContentType("application/soap+xml; charset=utf-8");

					if (FOnBeforeHTTPSClientUse.method.method != null) {
						FOnBeforeHTTPSClientUse.invoke(this, httpsClient);
					}
					int StatusCode = httpsClient.post(endpoint.getLocation(), requestStr);
					String[] names = new String[1];
					ArrayHelper.initStrings(names, 0);
					names[0] = requestStr;
					SBUtils.releaseString(names);

					// Integer division accepts 200 through 399: 204 / 200 and 302 / 200 are 1,
					// while 404 / 200 is 2 and 199 / 200 is 0.
					if (StatusCode / 200 == 1) {
						TElSAMLSOAPBinding elSAMLSOAPBinding = new TElSAMLSOAPBinding();
						try {
							elSAMLSOAPBinding.setOnXMLReceived(FOnBindingXMLReceived);
							if (FOnBeforeBindingUse.method.method != null) {
								FOnBeforeBindingUse.invoke(this, elSAMLSOAPBinding, TSBSAMLBindingMode.sbmIncomingResponse);
							}
							ms.setPosition(0);
							String Message = SBXMLSAMLCore.streamToStr(ms);
							// The SOAP binding extracts the message inside the returned envelope.
							resp = elSAMLSOAPBinding.loadRequest(Message);

							String[] names1 = new String[1];
							ArrayHelper.initStrings(names1, 0);
							names1[0] = Message;
							SBUtils.releaseString(names1);
						} finally {
							Object[] names1 = new Object[] { elSAMLSOAPBinding };
							SBUtils.freeAndNil(names1);
							elSAMLSOAPBinding = (TElSAMLSOAPBinding) names1[0];
						}
					} else {
						String[] strs;
						strs = new String[1];
						ArrayHelper.initStrings(strs, 0);
						strs[0] = "";
						ArrayHelper.concat("HTTP request failed: ", SBStrUtils.intToStr(StatusCode), strs);

						reportError(749593, strs[0], true, false);
						// HTTP failure returns an empty string; the finally blocks still free the
						// stream and client.
						return result;
					}
				} finally {
					Object[] buffer1 = new Object[] { ms };
					SBUtils.freeAndNil(buffer1);
					ms = (TElStream) buffer1[0];
				}
			} finally {
				Object[] buffer = new Object[] { httpsClient };
				SBUtils.freeAndNil(buffer);
				httpsClient = (TElHTTPSClient) buffer[0];
			}

			if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
				String[] names1 = new String[1];
				ArrayHelper.initStrings(names1, 0);
				names1[0] = "";
				ArrayHelper.concat("Resp: ", resp, names1);

				TElDumper logDumper = SBDumper.Dumper;
				TSBDumperDetailLevel ddlDebug = TSBDumperDetailLevel.ddlDebug;

				String internalObjectID = getInternalObjectID();

				logDumper.writeString(ddlDebug, internalObjectID, "SAMLSP", "SBSAMLServiceProvider",
						"TElSAMLServiceProvider", "ResolveArtifact", names1[0]);

			}

			TElXMLDOMDocument respDoc = new TElXMLDOMDocument();
			try {
				TElMemoryStream respStream = new TElMemoryStream();
				try {
					byte[] backing_stream = SBStrUtils.strToUTF8(resp);
					respStream.write(backing_stream, 0, backing_stream != null ? backing_stream.length : 0);
					respStream.setPosition(0);
					byte[][] buffer21 = new byte[1][];
					ArrayHelper.initByteArrays(buffer21, 0);
					buffer21[0] = backing_stream;
					SBUtils.releaseArray(buffer21);

					String[] buffer2 = new String[1];
					ArrayHelper.initStrings(buffer2, 0);
					buffer2[0] = resp;
					SBUtils.releaseString(buffer2);

					respDoc.loadFromStream(respStream);

					TElSAMLArtifactResponseElement respElem = new TElSAMLArtifactResponseElement();
					try {
						boolean err = false;

						// A signature handler is attached only when an IdP signing certificate is
						// configured.
						if (FIDPSigningCertificate != null) {
							respElem.setHandler(new TElSAMLSignatureHandler());
							((TElSAMLSignatureHandler) (respElem.getHandler())).setCertificate(FIDPSigningCertificate);
							((TElSAMLSignatureHandler) (respElem.getHandler())).setValidateReferences(true);
							doSignatureHandlerPrepared((TElSAMLSignatureHandler) (respElem.getHandler()), true);
						}

						respElem.loadFromXML(respDoc.getDocumentElement());
						if (!SBStrUtils.stringEquals(respElem.getVersion(), "2.0")) {
							reportError(749594, "SAML version mismatch: voiding the response", true, false);
							err = true;
						} else {
							// Both times are Unix seconds. A response issued 90 s ago gives t =
							// -90 and a difference of 90; it is rejected only if the limit, in
							// milliseconds, is below 90000, so equality passes.
							long t0 = SBDateUtils.dateTimeToUnixTime(SBXMLSAMLCore.currentDateTime());
							final long t = SBDateUtils.dateTimeToUnixTime(respElem.getIssueInstant()) - t0;
							final long MaxIssueInstantTimeDiff = t < 0 ? -t : t;
							if (FMaxIssueInstantTimeDiff < MaxIssueInstantTimeDiff * 1000L) {
								reportError(749594, "Response date out of scope: voiding the response", true, false);
								err = true;
							} else {
								if ((respElem.getInResponseTo() != null) && (respElem.getInResponseTo().length() > 0)
										&& (!SBStrUtils.stringEquals(respElem.getInResponseTo(), requestID))) {
									reportError(749594,
											"The In-Response-To ID does not match the request ID: voiding the response",
											true, false);
									err = true;
								} else {
									if (!SBStrUtils.stringEquals(respElem.getStatus().getStatusCode().getValue(),
											"urn:oasis:names:tc:SAML:2.0:status:Success")) {
										// The code and message given to the handler are not read
										// afterwards.
										if (FOnResponderError.method.method != null) {
											responderCode.assign(0).fpcDeepCopy(responderCode);
											responderMessage.assign(SBStrUtils.EmptyString).fpcDeepCopy(responderMessage); // Unless filled by the extpoint
											FOnResponderError.invoke(this, respElem.getStatus(), responderCode,
													responderMessage);
										}
										err = true;
									} else {
										// Success: the outer XML of the message embedded in the
										// ArtifactResponse.
										result = respElem.getOptional().getOuterXML();
									}
								}
							}
						}

						// Any failed check returns the empty result; the finally blocks still free
						// the parsed objects.
						if (err) {
							return result;
						}
					} finally {
						Object[] buffer1 = new Object[] { respElem };
						SBUtils.freeAndNil(buffer1);
						respElem = (TElSAMLArtifactResponseElement) buffer1[0];
					}
				} finally {
					Object[] buffer1 = new Object[] { respStream };
					SBUtils.freeAndNil(buffer1);
					respStream = (TElMemoryStream) buffer1[0];
				}
			} finally {
				Object[] buffer1 = new Object[] { respDoc };
				SBUtils.freeAndNil(buffer1);
				respDoc = (TElXMLDOMDocument) buffer1[0];

				String[] buffer = new String[1];
				ArrayHelper.initStrings(buffer, 0);
				buffer[0] = requestID;
				SBUtils.releaseString(buffer);
			}
		} // Else, ARS endpoint could not be found
		else {
			reportError(749592, "Could not find a suitable ARS endpoint", true, false);
			return result;
		}

		if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
			String[] strs;
			strs = new String[1];
			ArrayHelper.initStrings(strs, 0);
			strs[0] = "";
			ArrayHelper.concat("Result: ", result, strs);

			TElDumper logDumper = SBDumper.Dumper;
			TSBDumperDetailLevel ddlDebug = TSBDumperDetailLevel.ddlDebug;

			String internalObjectID = getInternalObjectID();

			logDumper.writeString(ddlDebug, internalObjectID, "SAMLSP", "SBSAMLServiceProvider", "TElSAMLServiceProvider",
					"ResolveArtifact", strs[0]);

		}

		return result;
	}

	/***
	 * Retrieves the user session structure by session ID.
	 * @param id Session ID to retrieve session for.
	 * @return The retrieved SP session.
	 */
	public final TElSAMLSPSession retrieveSessionState(String id) {
		TElSAMLSPSession result = null;

		final TElSAMLSession session;
		// No handler, or a session of another type, gives null.
		if (FOnRetrieveSessionState.method.method == null) {
			session = null;
		} else {
			session = FOnRetrieveSessionState.invoke(this, id);

		}
		final TElSAMLSPSession spSession;
		if (session instanceof TElSAMLSPSession) {
			spSession = (TElSAMLSPSession) session;
		} else {
			spSession = null;
		}
		result = spSession;

		return result;
	}
  
	public final boolean saveMetadata(TElStream stream) {
	  boolean result;
	  TSBBoolean tsbb = new TSBBoolean();
	  // The tree built here is freed at the end; only its serialized form leaves the method.
	  TElSAMLMetadata metadata = new TElSAMLMetadata(true);
	  try {
		  {
			  TElSAMLSPSSODescriptorElement descriptor = new TElSAMLSPSSODescriptorElement();
			  
			  // These flags appear only when true, so false is never stated explicitly.
			  if (FSignAuthnRequests)
			  {
			  	descriptor.setAuthnRequestsSigned(FSignAuthnRequests);
			  	descriptor.setUseAuthnRequestsSigned(true);
			  }

			  if (FWantAssertionsSigned)
			  {
			  	descriptor.setUseWantAssertionsSigned(true);
			  	descriptor.setWantAssertionsSigned(true);
			  }

			  // One KeyDescriptor per configured certificate: signing, then encryption.
			  if (FSigningCertificate != null)
			  {
			  	TElSAMLKeyDescriptorElement key = new TElSAMLKeyDescriptorElement();
			  	TElSAMLKeyDescriptorElement m = key;
			  	m.setUse(TSBSAMLKeyUse.skuSigning);
			  	key.init(FSigningCertificate);
			  	descriptor.getKeyDescriptors().add_2(key);
			  }

			  if (FEncryptionCertificate != null)
			  {
			  	TElSAMLKeyDescriptorElement key1 = new TElSAMLKeyDescriptorElement();
			  	TElSAMLKeyDescriptorElement m1 = key1;
			  	m1.setUse(TSBSAMLKeyUse.skuEncryption);
			  	key1.init(FEncryptionCertificate);
			  	descriptor.getKeyDescriptors().add_2(key1);
			  }

			  // SLS entries exist for the Redirect and POST flags only; flag 32 of FSLSBindings
			  // gets no entry.
			  if ((short)(FSLSBindings & 8) > 0)
			  {
			  	TElSAMLEndpointType endpoint = new TElSAMLSingleLogoutServiceElement();
			  	TElSAMLEndpointType m3 = endpoint;
			  	m3.setLocation(SBXMLSAMLCommon.composeEndpointURL(FURL, FSLS));
			  	endpoint.setBinding(TElSAMLBinding.bindingToStr((short) 8));
			  	descriptor.getSingleLogoutServices().add_2(endpoint);
			  }

			  if ((short)(FSLSBindings & 0x10) > 0)
			  {
			  	TElSAMLEndpointType endpoint1 = new TElSAMLSingleLogoutServiceElement();
			  	TElSAMLEndpointType m4 = endpoint1;
			  	m4.setLocation(SBXMLSAMLCommon.composeEndpointURL(FURL, FSLS));
			  	endpoint1.setBinding(TElSAMLBinding.bindingToStr((short) 16));
			  	descriptor.getSingleLogoutServices().add_2(endpoint1);
			  }

			  // One ACS entry per set flag among 8, 16 and 32, all at the same location. Example:
			  // FACSBindings 56 with FPreferredIDPToSPBinding 16 gives three entries with the POST
			  // one as default, at index 0 if FUseZeroIndexForDefaultServices is set.
			  if ((short)(FACSBindings & 8) > 0)
			  {
			  	TElSAMLAssertionConsumerServiceElement endpoint2 = new TElSAMLAssertionConsumerServiceElement();
			  	TElSAMLAssertionConsumerServiceElement m5 = endpoint2;
			  	m5.setLocation(SBXMLSAMLCommon.composeEndpointURL(FURL, FACS));
			  	endpoint2.setBinding(TElSAMLBinding.bindingToStr((short) 8));
			  	if (this.FPreferredIDPToSPBinding == 8) {
			  		endpoint2.setIsDefault(true);
			  		endpoint2.setUseDefault(true);
			  		if (this.FUseZeroIndexForDefaultServices) {
			  			endpoint2.set_Index(0);
			  			endpoint2.setExplicitIndex(true);
			  		}
			  	}
			  	descriptor.getAssertionConsumerServices().add_2(endpoint2);
			  }

			  if ((short)(FACSBindings & 0x10) > 0)
			  {
			  	TElSAMLAssertionConsumerServiceElement endpoint3 = new TElSAMLAssertionConsumerServiceElement();
			  	TElSAMLAssertionConsumerServiceElement m6 = endpoint3;
			  	m6.setLocation(SBXMLSAMLCommon.composeEndpointURL(FURL, FACS));
			  	endpoint3.setBinding(TElSAMLBinding.bindingToStr((short) 16));
			  	if (FPreferredIDPToSPBinding == 16) {
			  		endpoint3.setIsDefault(true);
			  		endpoint3.setUseDefault(true);
			  		if (FUseZeroIndexForDefaultServices) {
			  			endpoint3.set_Index(0);
			  			endpoint3.setExplicitIndex(true);
			  		}
			  	}
			  	descriptor.getAssertionConsumerServices().add_2(endpoint3);
			  }

			  if ((short)(FACSBindings & 0x20) > 0)
			  {
			  	TElSAMLAssertionConsumerServiceElement endpoint4 = new TElSAMLAssertionConsumerServiceElement();
			  	TElSAMLAssertionConsumerServiceElement m7 = endpoint4;
			  	m7.setLocation(SBXMLSAMLCommon.composeEndpointURL(FURL, FACS));
			  	endpoint4.setBinding(TElSAMLBinding.bindingToStr((short) 32));
			  	if (FPreferredIDPToSPBinding == 32) {
			  		endpoint4.setIsDefault(true);
			  		endpoint4.setUseDefault(true);
			  		if (FUseZeroIndexForDefaultServices) {
			  			endpoint4.set_Index(0);
			  			endpoint4.setExplicitIndex(true);
			  		}
			  	}
			  	descriptor.getAssertionConsumerServices().add_2(endpoint4);
			  }

			  // An ARS entry is written whenever FARS is non-empty, always with the SOAP flag 2.
			  if ((FARS != null) && (FARS.length() > 0))
			  {
			  	TElSAMLEndpointType endpoint6 = new TElSAMLArtifactResolutionServiceElement();
			  	TElSAMLEndpointType m10 = endpoint6;
			  	m10.setLocation(SBXMLSAMLCommon.composeEndpointURL(FURL, FARS));
			  	endpoint6.setBinding(TElSAMLBinding.bindingToStr((short) 2));
			  	descriptor.getArtifactResolutionServices().add_2(endpoint6);
			  }


			  metadata.setRootElement(new TElSAMLEntityDescriptorElement());
			  ((TElSAMLEntityDescriptorElement)metadata.getRootElement()).setEntityID(SBXMLSAMLCommon.composeEndpointURL(FURL, 
			    FMetadataURL));
			  ((TElSAMLEntityDescriptorElement)metadata.getRootElement()).getDescriptors().add_2
			    (descriptor);


			  // Signed only when signing is asked for and a metadata signing certificate exists.
			  if (FSignMetadata && (FMetaSigningCertificate != null))
			  {
			  	metadata.setHandler(new TElSAMLSignatureHandler());
			  	((TElSAMLSignatureHandler)metadata.getHandler()).setCertificate(FMetaSigningCertificate);
			  	((TElSAMLEntityDescriptorElement)metadata.getRootElement()).setSigned(true);
			  	doSignatureHandlerPrepared(((TElSAMLSignatureHandler)metadata.getHandler()), false);
			  }


			  TSBBoolean.assign(false).fpcDeepCopy(tsbb);
			  if (FOnMetadataPrepared.method.method != null)
			  	FOnMetadataPrepared.invoke(this, metadata, tsbb);

			  // the handler may set the flag to cancel saving
			  result = TSBBoolean.not(tsbb);
			  if (result)
			  {
			  	metadata.saveToStream(stream);
			  }
		  }
	  }
	  finally 
	  {
	    {
	      Object[] o = new Object[]{metadata};
	      SBUtils.freeAndNil(o);
	      metadata = (TElSAMLMetadata) o[0];
	    }
	  }
	  return result;
	} /* TElSAMLServiceProvider.SaveMetadata */
  
	public final void saveSessionState(TElSAMLSPSession session) {
		if (FOnSaveSessionState.method.method != null)
			FOnSaveSessionState.invoke(this, session);
	} /* TElSAMLServiceProvider.SaveSessionState */
    public final void sendAuthnRequest(int idpSSO, String referenceID)
    {
        try
        {
            TSBInteger sz = new TSBInteger();
            TSBString stateMachineActions = new TSBString();
            byte[] buf = new byte[0];

            if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() > 0))
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SAMLSP", "SBSAMLServiceProvider", "TElSAMLServiceProvider", "SendAuthnRequest", "Preparing and sending AuthnRequest");

            // An invalid index selects by priority, with the Redirect flag as fallback binding.
            TElSAMLEndpoint ssoep = getIDPSSO(idpSSO, (short)(8));
            String endpointURL = "";
            if (ssoep != null)
            {
                short binding = ssoep.getBinding();

                if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() > 0))
                {
                    String[] message = new String[] { "" };
                    ArrayHelper.concatInto(message, new String[] { "Using endpoint ", ssoep.getLocation(), " and binding ", SBStrUtils.intToStr(binding) });
                    SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SAMLSP", "SBSAMLServiceProvider", "TElSAMLServiceProvider", "SendAuthnRequest", message[0]);
                }

                TElSAMLAuthnRequestElement req = new TElSAMLAuthnRequestElement();
                TElSAMLSignatureHandler h = null;
                try
                {
                    // The new AuthnRequestID is stored first, since loadResponse later requires
                    // InResponseTo to match it.
                    FCurrentSession.setAuthnRequestID(SBXMLSAMLCore.generateID());

                    req.setID(FCurrentSession.getAuthnRequestID());
                    req.setIssueInstant(SBXMLSAMLCore.currentDateTime());
                    req.setDestination(ssoep.getLocation());
                    req.setAssertionConsumerServiceURL(SBXMLSAMLCommon.composeEndpointURL(FURL, FACS));
                    req.setProtocolBinding(TElSAMLBinding.bindingToStr(FPreferredIDPToSPBinding));

                    if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() > 0))
                    {
                        String[] idMessage = new String[] { "" };
                        ArrayHelper.concatPairInto("AuthnRequest ID: ", req.getID(), idMessage);
                        SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SAMLSP", "SBSAMLServiceProvider", "TElSAMLServiceProvider", "SendAuthnRequest", idMessage[0]);
                        String[] destinationMessage = new String[] { "" };
                        ArrayHelper.concatPairInto("AuthnRequest Destination: ", req.getDestination(), destinationMessage);
                        SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SAMLSP", "SBSAMLServiceProvider", "TElSAMLServiceProvider", "SendAuthnRequest", destinationMessage[0]);
                    }

                    req.setIssuer(new TElSAMLIssuerElement());
                    // FIssuer when set, otherwise the SP entity ID.
                    if ((FIssuer == null) || (FIssuer.length() <= 0))
                        req.getIssuer().setValue(SBXMLSAMLCommon.composeEndpointURL(FURL, FMetadataURL));
                    else
                        req.getIssuer().setValue(FIssuer);

                    req.setNameIDPolicy(new TElSAMLNameIDPolicyElement());
                    // AllowCreate is always written explicitly.
                    req.getNameIDPolicy().setAllowCreate(FIDPAllowCreateIdentifier);
                    req.getNameIDPolicy().setUseAllowCreate(true);

                    chooseNameIDFormat(req.getNameIDPolicy());

                    if ((FRequireAuthnContextClass != null) && (FRequireAuthnContextClass.length() > 0))
                    {
                        req.setRequestedAuthnContext(new TElSAMLRequestedAuthnContextElement());
                        req.getRequestedAuthnContext().setRefType((short)(1));
                        req.getRequestedAuthnContext().setComparison((short)(1));
                        req.getRequestedAuthnContext().getList().add(FRequireAuthnContextClass);
                    }

                    // The Redirect binding signs the query string itself, so no XML signature is attached there
                    if (FSignAuthnRequests && (binding != 8))
                    {
                        h = new TElSAMLSignatureHandler();
                        h.setCertificate(FSigningCertificate);
                        h.setCertStorage(FCertStorage);

                        doSignatureHandlerPrepared(h, false);
                        req.setHandler(h);
                        req.setSigned(true);
                    }

                    if (FOnRequestPrepared.method.method != null)
                        FOnRequestPrepared.invoke(this, req);

                    // The reference string, possibly changed by OnAuthnRequestPrepared, becomes
                    // the relay state when non-empty.
                    TSBString.assign(referenceID).fpcDeepCopy(stateMachineActions);

                    if (FOnAuthnRequestPrepared.method.method != null)
                        FOnAuthnRequestPrepared.invoke(this, req, ssoep, stateMachineActions);

                    TElXMLDOMDocument doc = new TElXMLDOMDocument();
                    try
                    {
                        doc.appendChild(req.saveToXML(doc));

                        boolean saveError = false;

                        if (binding == 8)
                        {
                            TElSAMLRedirectBinding rb = new TElSAMLRedirectBinding();
                            try
                            {
                                rb.setOnXMLPrepared(FOnBindingXMLPrepared);
                                rb.setURL(ssoep.getLocation());

                                // Relay state: the handler-adjusted reference if non-empty, else
                                // the full URL of the current request, else none.
                                if ((stateMachineActions.value != null) && (stateMachineActions.value.length() > 0))
                                    rb.setRelayState(TSBString.assign(stateMachineActions));
                                else
                                    if (FCurrentRequest != null)
                                        rb.setRelayState(SBXMLSAMLCommon.composeEndpointURL(FURL, FCurrentRequest.getURL()));

                                if (FSignAuthnRequests)
                                {
                                    // The Redirect binding signs the query with FSigningKey and is
                                    // forced to sign.
                                    rb.setKeyMaterial(FSigningKey);
                                    rb.setForceSign(true);
                                }

                                if (FOnBeforeBindingUse.method.method != null)
                                    FOnBeforeBindingUse.invoke(this, rb, TSBSAMLBindingMode.sbmOutgoingRequest);

                                // Checked after OnBeforeBindingUse, which may still supply a key;
                                // without one nothing is sent and a plain-text 500 is prepared
                                // instead. 0x000B7010 is 749584, the code used elsewhere for
                                // incomplete configuration.
                                if (FSignAuthnRequests && (rb.getKeyMaterial() == null))
                                {
                                    reportError(0x000B7010, "Configuration incomplete: No signing key provided for Redirect binding", true, false);

                                    buf = SBStrUtils.strToUTF8("Configuration incomplete: No signing key provided for Redirect binding");
                                    FResponse.write(buf, 0, (buf != null) ? buf.length : 0);
                                    FResponse.setPosition(0L);
                                    setResponseStatus(500);
                                    FCurrentResponse.setContentType("text/plain");
                                    saveError = true;
                                }
                                else
                                {
                                    endpointURL = rb.saveRequest(doc);
                                    if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() > 0))
                                    {
                                        String[] resMessage = new String[] { "" };
                                        ArrayHelper.concatPairInto("Res: ", endpointURL, resMessage);
                                        SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SAMLSP", "SBSAMLServiceProvider", "TElSAMLServiceProvider", "SendAuthnRequest", resMessage[0]);
                                    }
                                    buf = SBStrUtils.strToUTF8(endpointURL);
                                    FResponse.write(buf, 0, (buf != null) ? buf.length : 0);

                                    if (FCurrentResponse != null)
                                    {
                                        setResponseStatus(302);
                                        FCurrentResponse.setLocation(endpointURL);
                                    }
                                }
                            }
                            finally
                            {
                                SBUtils.freeAndNil(new Object[] { rb });
                            }
                        }
                        else
                            if (binding == 16)
                            {
                                TElSAMLPOSTBinding pb = new TElSAMLPOSTBinding();
                                try
                                {
                                    pb.setOnXMLPrepared(FOnBindingXMLPrepared);
                                    pb.setURL(ssoep.getLocation());
                                    pb.setMode(TSBSAMLPOSTBindingMode.spmServer);

                                    if ((stateMachineActions.value != null) && (stateMachineActions.value.length() > 0))
                                        pb.setRelayState(TSBString.assign(stateMachineActions));
                                    else
                                        if (FCurrentRequest != null)
                                            pb.setRelayState(SBXMLSAMLCommon.composeEndpointURL(FURL, FCurrentRequest.getURL()));

                                    if (FOnBeforeBindingUse.method.method != null)
                                        FOnBeforeBindingUse.invoke(this, pb, TSBSAMLBindingMode.sbmOutgoingRequest);

                                    endpointURL = pb.saveRequest(doc);
                                    if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() > 0))
                                    {
                                        String[] resMessage = new String[] { "" };
                                        ArrayHelper.concatPairInto("Res: ", endpointURL, resMessage);
                                        SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SAMLSP", "SBSAMLServiceProvider", "TElSAMLServiceProvider", "SendAuthnRequest", resMessage[0]);
                                    }
                                    buf = SBStrUtils.strToUTF8(endpointURL);
                                    FResponse.write(buf, 0, (buf != null) ? buf.length : 0);

                                    FCurrentResponse.setContentType("text/html");
                                    setResponseStatus(200);
                                }
                                finally
                                {
                                    SBUtils.freeAndNil(new Object[] { pb });
                                }
                            }
                            else
                                if (binding == 32)
                                {
                                    if (FArtifactStorage == null)
                                    {
                                        reportError(0x000B7010, "Configuration incomplete: artifact storage component is not assigned", true, false);

                                        buf = SBStrUtils.strToUTF8("Configuration incomplete: artifact storage component is not assigned");
                                        FResponse.write(buf, 0, (buf != null) ? buf.length : 0);
                                        FResponse.setPosition(0L);

                                        setResponseStatus(500);
                                        FCurrentResponse.setContentType("text/plain");
                                        saveError = true;
                                    }
                                    else
                                    {
                                        TElSAMLArtifact artifact = new TElSAMLArtifact();
                                        try
                                        {
                                            // The artifact names this SP by entity ID with
                                            // endpoint index 1; an explicit FSourceID overrides
                                            // the derived source ID.
                                            artifact.initialize(SBXMLSAMLCommon.composeEndpointURL(FURL, FMetadataURL));
                                            artifact.setEndPointIndex((short)(1));

                                            if ((FSourceID != null) && (FSourceID.length > 0))
                                                artifact.setSourceID(FSourceID);

                                            // First call only reports the required buffer size
                                            TSBInteger.assign(0).fpcDeepCopy(sz);
                                            byte[] emptyBuf = SBUtils.emptyArray();
                                            artifact.saveToBuffer(emptyBuf, sz);
                                            // The first call reported N bytes in sz, so an N-byte
                                            // array is allocated and filled by the second call.
                                            byte[] artifactData = (byte [])(ArrayHelper.setLength(emptyBuf, new byte[TSBInteger.assign(sz)], false, true));
                                            artifact.saveToBuffer(artifactData, sz);

                                            if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() > 0))
                                            {
                                                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "SAMLSP", "SBSAMLServiceProvider", "TElSAMLServiceProvider", "SendAuthnRequest", "Artifact:");
                                                SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "SAMLSP", "SBSAMLServiceProvider", "TElSAMLServiceProvider", "SendAuthnRequest", artifactData, 0, (artifactData != null) ? artifactData.length : 0);
                                            }

                                            TElSAMLRedirectBinding rb = new TElSAMLRedirectBinding();
                                            try
                                            {
                                                rb.setOnXMLPrepared(FOnBindingXMLPrepared);
                                                rb.setURL(ssoep.getLocation());
                                                // For artifacts the relay state is always the
                                                // current request URL; the handler-adjusted
                                                // reference is not used here.
                                                rb.setRelayState(SBXMLSAMLCommon.composeEndpointURL(FURL, FCurrentRequest.getURL()));

                                                if (FOnBeforeBindingUse.method.method != null)
                                                    FOnBeforeBindingUse.invoke(this, rb, TSBSAMLBindingMode.sbmOutgoingRequest);

                                                endpointURL = rb.saveArtifact(artifactData);
                                                if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() > 0))
                                                {
                                                    String[] resMessage = new String[] { "" };
                                                    ArrayHelper.concatPairInto("Res: ", endpointURL, resMessage);
                                                    SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SAMLSP", "SBSAMLServiceProvider", "TElSAMLServiceProvider", "SendAuthnRequest", resMessage[0]);
                                                }

                                                SBUtils.releaseArray(new byte[][] { artifactData });
                                                // The request XML is stored under the artifact's
                                                // message handle; when the IdP resolves the
                                                // artifact, processRequest finds it there.
                                                String body = SBXMLSAMLCommon.xmlDocToStr(doc);

                                                if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() > 0))
                                                {
                                                    String[] bodyMessage = new String[] { "" };
                                                    ArrayHelper.concatPairInto("BodyS: ", body, bodyMessage);
                                                    SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SAMLSP", "SBSAMLServiceProvider", "TElSAMLServiceProvider", "SendAuthnRequest", bodyMessage[0]);
                                                    SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "SAMLSP", "SBSAMLServiceProvider", "TElSAMLServiceProvider", "SendAuthnRequest", "Artifact.MessageHandle:");
                                                    SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "SAMLSP", "SBSAMLServiceProvider", "TElSAMLServiceProvider", "SendAuthnRequest", artifact.getMessageHandle(), 0, (artifact.getMessageHandle() != null) ? artifact.getMessageHandle().length : 0);
                                                }

                                                FArtifactStorage.add(artifact.getMessageHandle(), body);
                                                SBUtils.releaseString(new String[] { body });

                                                setResponseStatus(302);
                                                FCurrentResponse.setLocation(endpointURL);
                                            }
                                            finally
                                            {
                                                SBUtils.freeAndNil(new Object[] { rb });
                                            }
                                        }
                                        finally
                                        {
                                            SBUtils.freeAndNil(new Object[] { artifact });
                                        }
                                    }
                                }

                        // On a configuration error the method returns before the stage change and
                        // the session save.
                        if (saveError)
                        {
                            return;
                        }

                        SBUtils.releaseString(new String[] { endpointURL });
                        SBUtils.releaseArray(new byte[][] { buf });
                    }
                    finally
                    {
                        SBUtils.freeAndNil(new Object[] { doc });
                    }
                }
                finally
                {
                    // The signature handler is freed only when it was attached.
                    if (req.getHandler() != null)
                        SBUtils.freeAndNil(new Object[] { h });
                    SBUtils.freeAndNil(new Object[] { req });
                }

                // Stage and saved state record that an AuthnRequest is outstanding.
                changeSessionStage(TSBSAMLSPStage.spsAuthnRequestPrepared);
                saveSessionState(FCurrentSession);
            }
            else
            {
                String[] exceptionParams = new String[] { "" };
                ArrayHelper.concatInto(exceptionParams, new String[] { "The SSO service index is bad or the service cannot be used (", SBStrUtils.intToStr(idpSSO), ")" });
                // 0x000B701B is 749595.
                reportError(0x000B701B, exceptionParams[0], true, false);
                setResponseStatus(500);
            }
        }
        catch (Throwable thrown)
        {
            throw rethrow$(thrown);
        }
    }

	/**
	 * Builds a LogoutRequest for the IdP's SLO endpoint, signs it when configured, sends it through
	 * the endpoint's binding and then records the new session stage.
	 */
	public final void sendLogoutRequest(int sloIndex, String nameID, String sessionIndex, String relayState) {
		try {
			TSBInteger requestLen;
			TSBString relayStateTemp;
			TSBString requestTemp;
			TSBBoolean requestSent;
			byte[] requestBuf;
			requestLen = new TSBInteger();
			relayStateTemp = new TSBString();
			requestTemp = new TSBString();
			requestSent = new TSBBoolean();
			requestBuf = new byte[0];
			if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SAMLSP", "SBSAMLServiceProvider", "TElSAMLServiceProvider", "SendAuthnRequest", "Preparing and sending a LogoutRequest");
			}
			TElSAMLEndpoint endp;
			// binding flags: 8 is HTTP-Redirect, 16 is HTTP-POST, 32 is Artifact
			endp = getIDPSLO(sloIndex, (short) 8);
			String bindingOutput = "";
			if (endp != null) {
				short binding;
				binding = endp.getBinding();
				if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
					String[] text = {""};
					ArrayHelper.concatAll(text, new String[] {"Using endpoint ", endp.getLocation(), " and binding ", SBStrUtils.intToStr(binding)});
					SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SAMLSP", "SBSAMLServiceProvider", "TElSAMLServiceProvider", "SendAuthnRequest", text[0]);
				}
				TElSAMLLogoutRequestElement logoutRequest;
				logoutRequest = new TElSAMLLogoutRequestElement();
				TElSAMLSignatureHandler requestHandler = null;
				try {
					// Stored for the InResponseTo match in processRequest and
					// processLogoutRequest.
					FCurrentSession.setLogoutRequestID(SBXMLSAMLCore.generateID());
					logoutRequest.setVersion("2.0");
					logoutRequest.setID(FCurrentSession.getLogoutRequestID());
					logoutRequest.setIssueInstant(SBXMLSAMLCore.currentDateTime());
					logoutRequest.setDestination(endp.getLocation());
					logoutRequest.setIssuer(new TElSAMLIssuerElement());
					// FIssuer when set, otherwise the SP entity ID.
					if (FIssuer != null && FIssuer.length() > 0) {
						logoutRequest.getIssuer().setValue(FIssuer);
					} else {
						logoutRequest.getIssuer().setValue(SBXMLSAMLCommon.composeEndpointURL(FURL, FMetadataURL));
					}
					// NameID: the explicit argument, else a copy of the session's plain NameID.
					if (nameID != null && nameID.length() > 0) {
						TElSAMLNameIDElement tmpNameID;
						tmpNameID = new TElSAMLNameIDElement();
						tmpNameID.setValue(nameID);
						logoutRequest.setNameID(tmpNameID);
					} else if (FCurrentSession.getNameID() instanceof TElSAMLNameIDElement) {
						TElSAMLNameIDElement tmpNameID;
						tmpNameID = new TElSAMLNameIDElement();
						tmpNameID.assign(FCurrentSession.getNameID());
						logoutRequest.setNameID(tmpNameID);
					} else if (FCurrentSession.getNameID() instanceof TElSAMLEncryptedIDElement) {
						// an encrypted name identifier is not copied into the request
					}
					// The explicit index goes in through setText first.
					if (sessionIndex != null && sessionIndex.length() > 0) {
						logoutRequest.getSessionIndexes().setText(sessionIndex);
					}
					// Session indexes collected by processAssertions are added unless already
					// listed.
					for (int idx = 0, stop = FCurrentSession.getSessionIndexes().getCount() - 1; idx <= stop; ++idx) {
						if (logoutRequest.getSessionIndexes().indexOf(FCurrentSession.getSessionIndexes().getString(idx)) < 0) {
							logoutRequest.getSessionIndexes().add(FCurrentSession.getSessionIndexes().getString(idx));
						}
					}
					// Unlike AuthnRequest, an XML signature is attached for every binding,
					// Redirect included.
					if (FSignLogoutRequests) {
						requestHandler = new TElSAMLSignatureHandler();
						requestHandler.setCertificate(FSigningCertificate);
						requestHandler.setCertStorage(FCertStorage);
						doSignatureHandlerPrepared(requestHandler, false);
						logoutRequest.setHandler(requestHandler);
						logoutRequest.setSigned(true);
					}
					if (FOnRequestPrepared.method.method != null) {
						FOnRequestPrepared.invoke(this, logoutRequest);
					}
					// The handler may change the relay state used by the Redirect and POST
					// bindings.
					TSBString.assign(relayState).fpcDeepCopy(relayStateTemp);
					if (FOnLogoutRequestPrepared.method.method != null) {
						FOnLogoutRequestPrepared.invoke(this, logoutRequest, endp, relayStateTemp);
					}
					TElXMLDOMDocument doc;
					doc = new TElXMLDOMDocument();
					TElMemoryStream ms = null;
					try {
						doc.appendChild(logoutRequest.saveToXML(doc));
						// The canonical text is what OnSAMLMessagePrepared sees and the baseline
						// for detecting its edits.
						TSBString.assign(doc.getDocumentElement().getOuterXMLCanonical((short)1)).fpcDeepCopy(requestTemp);
						String originalXml;
						originalXml = TSBString.assign(requestTemp);
						// requestSent starts true; the handler may clear it to cancel sending.
						TSBBoolean.assign(true).fpcDeepCopy(requestSent);
						if (FOnSAMLMessagePrepared.method.method != null) {
							FOnSAMLMessagePrepared.invoke(this, null, logoutRequest, requestTemp, requestSent);
						}
						// the handler replaced the XML text: rebuild the document from it
						if (TSBBoolean.and(requestSent, !SBStrUtils.stringEquals(TSBString.assign(requestTemp), originalXml))) {
							byte[] xmlBuf = SBStrUtils.strToUTF8(TSBString.assign(requestTemp));
							Object[] docRef = {doc};
							SBUtils.freeAndNil(docRef);
							doc = (TElXMLDOMDocument) docRef[0];
							doc = new TElXMLDOMDocument();
							ms = new TElMemoryStream();
							try {
								ms.write(xmlBuf, 0, xmlBuf != null ? xmlBuf.length : 0);
								ms.setPosition(0);
								doc.loadFromStream(ms, true, (short) 0);
							}
							catch (Exception ex) {
								String[] text = {""};
								ArrayHelper.concatPair("The returned document is not a valid SAML message: ", ex.getMessage(), text);
								reportError(749595, text[0], true, false);
								TSBBoolean.assign(false).fpcDeepCopy(requestSent);
							}
						}
						// Not sent: 500 and no stage change.
						if (TSBBoolean.not(requestSent)) {
							setResponseStatus(500);
							return;
						} else {
							// Redirect: the URL goes into the body and the Location header with
							// 302.
							if (binding == 8) {
								TElSAMLRedirectBinding rb;
								rb = new TElSAMLRedirectBinding();
								try {
									rb.setOnXMLPrepared((TSBSAMLBindingXMLPreparedEvent) FOnBindingXMLPrepared);
									rb.setURL(endp.getLocation());
									rb.setRelayState(TSBString.assign(relayStateTemp));
									if (FOnBeforeBindingUse.method.method != null) {
										FOnBeforeBindingUse.invoke(this, rb, TSBSAMLBindingMode.sbmOutgoingRequest);
									}
									bindingOutput = rb.saveRequest(doc);
									requestBuf = SBStrUtils.strToUTF8(bindingOutput);
									FResponse.write(requestBuf, 0, requestBuf != null ? requestBuf.length : 0);
									setResponseStatus(302);
									FCurrentResponse.setLocation(bindingOutput);
								}
								finally {
									SBUtils.freeAndNil(new Object[] {rb});
								}
							} else if (binding == 16) {
								// With POST, the output is an HTML page sent as the body with
								// status 200.
								TElSAMLPOSTBinding pb;
								pb = new TElSAMLPOSTBinding();
								try {
									pb.setOnXMLPrepared((TSBSAMLBindingXMLPreparedEvent) FOnBindingXMLPrepared);
									pb.setURL(endp.getLocation());
									pb.setMode(TSBSAMLPOSTBindingMode.spmServer);
									pb.setRelayState(TSBString.assign(relayStateTemp));
									if (FOnBeforeBindingUse.method.method != null) {
										FOnBeforeBindingUse.invoke(this, pb, TSBSAMLBindingMode.sbmOutgoingRequest);
									}
									bindingOutput = pb.saveRequest(doc);
									if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
										String[] text = {""};
										ArrayHelper.concatPair("Res: ", bindingOutput, text);
										SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SAMLSP", "SBSAMLServiceProvider", "TElSAMLServiceProvider", "SendLogoutRequest", text[0]);
									}
									requestBuf = SBStrUtils.strToUTF8(bindingOutput);
									FResponse.write(requestBuf, 0, requestBuf != null ? requestBuf.length : 0);
									FCurrentResponse.setContentType("text/html");
									setResponseStatus(200);
								}
								finally {
									SBUtils.freeAndNil(new Object[] {pb});
								}
							} else if (binding == 32) {
								if (FArtifactStorage == null) {
									final String storageError = "Configuration incomplete: artifact storage component is not assigned";
									reportError(749584, storageError, true, false);
									requestBuf = SBStrUtils.strToUTF8(storageError);
									FResponse.write(requestBuf, 0, requestBuf != null ? requestBuf.length : 0);
									FResponse.setPosition(0);
									setResponseStatus(500);
									FCurrentResponse.setContentType("text/plain");
									return;
								} else {
									TElSAMLArtifact artifact;
									artifact = new TElSAMLArtifact();
									try {
										artifact.initialize(SBXMLSAMLCommon.composeEndpointURL(FURL, FMetadataURL));
										artifact.setEndPointIndex((short)1);
										TSBInteger.assign(0).fpcDeepCopy(requestLen);
										// the first call only reports the size the artifact needs
										byte[] sizeProbe = SBUtils.emptyArray();
										artifact.saveToBuffer(sizeProbe, requestLen);
										byte[] artifactBuf = (byte[]) ArrayHelper.resizeArray(sizeProbe, new byte[TSBInteger.assign(requestLen)], false, true);
										artifact.saveToBuffer(artifactBuf, requestLen);
										if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
											SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "SAMLSP", "SBSAMLServiceProvider", "TElSAMLServiceProvider", "SendLogoutRequest", "Artifact Value:");
											SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "SAMLSP", "SBSAMLServiceProvider", "TElSAMLServiceProvider", "SendLogoutRequest", artifactBuf, 0, artifactBuf != null ? artifactBuf.length : 0);
										}
										TElSAMLRedirectBinding rb;
										rb = new TElSAMLRedirectBinding();
										try {
											rb.setOnXMLPrepared((TSBSAMLBindingXMLPreparedEvent) FOnBindingXMLPrepared);
											rb.setURL(endp.getLocation());
											// For artifacts the relay state is the current request
											// URL, not relayStateTemp.
											rb.setRelayState(SBXMLSAMLCommon.composeEndpointURL(FURL, FCurrentRequest.getURL()));
											if (FOnBeforeBindingUse.method.method != null) {
												FOnBeforeBindingUse.invoke(this, rb, TSBSAMLBindingMode.sbmOutgoingRequest);
											}
											bindingOutput = rb.saveArtifact(artifactBuf);
											SBUtils.releaseArray(new byte[][] {artifactBuf});
											if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
												String[] text = {""};
												ArrayHelper.concatPair("Res: ", bindingOutput, text);
												SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SAMLSP", "SBSAMLServiceProvider", "TElSAMLServiceProvider", "SendLogoutRequest", text[0]);
											}
											// The request XML is stored under the artifact's
											// message handle for the IdP to resolve.
											FArtifactStorage.add(artifact.getMessageHandle(), SBXMLSAMLCommon.xmlDocToStr(doc));
											setResponseStatus(302);
											FCurrentResponse.setLocation(bindingOutput);
										}
										finally {
											SBUtils.freeAndNil(new Object[] {rb});
										}
									}
									finally {
										SBUtils.freeAndNil(new Object[] {artifact});
									}
								}
							}
							SBUtils.releaseString(new String[] {bindingOutput});
							SBUtils.releaseArray(new byte[][] {requestBuf});
						}
					}
					finally {
						SBUtils.freeAndNil(new Object[] {doc});
						SBUtils.freeAndNil(new Object[] {ms});
					}
				}
				finally {
					if (logoutRequest.getHandler() != null) {
						SBUtils.freeAndNil(new Object[] {requestHandler});
					}
					SBUtils.freeAndNil(new Object[] {logoutRequest});
				}
				// Stage and saved state record that a logout request is outstanding.
				changeSessionStage(TSBSAMLSPStage.spsLogoutRequestPrepared);
				saveSessionState(FCurrentSession);
			} else {
				String[] text = {""};
				ArrayHelper.concatAll(text, new String[] {"The SLO service index is bad or cannot be used with redirect binding (", SBStrUtils.intToStr(sloIndex), ")"});
				reportError(749595, text[0], true, false);
				setResponseStatus(500);
			}
		}
		catch (Throwable thrown) {
			throw rethrow$(thrown);
		}
	}

    /**
     *  Sends a SAML request and receives a response.
     *  @param ARequest A SAML request object.
     * @return The request result holding the response document and the parsed status response,
     * or null if the IDP has no suitable endpoint or the HTTP status is not 2xx.
     * <p></p>
     * The request is serialized with the SOAP binding and posted over HTTPS to the IDP endpoint
     * returned by getIDPAQS.
     */
    public final TElSAMLRequestResult sendRequest(TElSAMLRequestAbstractType ARequest) 
    {
        try
        {
        TElXMLDOMDocument reqDoc = null;
        String req = "";
        String rsp = "";
        TElHTTPSClient client = null;
        TElSAMLBinding binding = null;
        TElSAMLEndpoint endpoint = null;
        TElSAMLStatusResponseType samlResponse = null;
        TElXMLDOMDocument xmlResponse = null;
        TElSAMLRequestResult result = null;
        boolean fault;
        TElMemoryStream memStrm = null;
        String tmpStr = "";
        byte[] tmp = null;

        result = null;
        fault = true;
        rsp = "";
        client = null;
        // A SOAP attribute query endpoint is required; without one, null is returned and nothing
        // is sent.
        endpoint = getIDPAQS((short)2);
        if (null == endpoint)
            return result;

        xmlResponse = null;
        samlResponse = null;

        reqDoc = new TElXMLDOMDocument();
        try
        {
            // ARequest stays owned by the caller; only its XML is used.
            reqDoc.appendChild(ARequest.saveToXML(reqDoc));

            binding = new TElSAMLSOAPBinding();
            try
            {
                ((TElSAMLSOAPBinding)binding).setOnXMLPrepared(FOnBindingXMLPrepared);

                if (FOnBeforeBindingUse.method.method != null)
                    FOnBeforeBindingUse.invoke(this, binding, TSBSAMLBindingMode.sbmOutgoingRequest);
                req = ((TElSAMLSOAPBinding)binding).saveRequest(reqDoc);
            }
            finally
            {
                Object[] tempObject = {binding};
                SBUtils.freeAndNil(tempObject);
                binding = (TElSAMLBinding)tempObject[0];
            }
        }
        finally
        {
            Object[] tempObject2 = {reqDoc};
            SBUtils.freeAndNil(tempObject2);
            reqDoc = (TElXMLDOMDocument)tempObject2[0];
        }

        client = new TElHTTPSClient();
        try
        {
            memStrm = new TElMemoryStream();
            try
            {
                // doCertificateValidate rejects every certificate unless OnBeforeHTTPSClientUse
                // arranges otherwise.
                client.setOnCertificateValidate(
                        new TSBCertificateValidateEvent(this, "doCertificateValidate",
                                new Class[] {
                                        DestructibleObject.class,
                                        TElX509Certificate.class,
                                        TElX509CertificateValidateResult.class
                                }));

                client.setOutputStream(memStrm);

                client.getRequestHeaders().add(STR1);
                client.getRequestHeaders().add(STR5);
                client.getRequestHeaders().add(STR2);

                client.getRequestParameters().setContentType(STR4);

                if (FOnBeforeHTTPSClientUse.method.method != null)
                    FOnBeforeHTTPSClientUse.invoke(this, client);

                int res = client.post(endpoint.getLocation(), req);

                // The request text is released as soon as it has been sent.
                String[] reqRef = new String[1];
                ArrayHelper.clearStringAt(reqRef, 0);
                reqRef[0] = req;
                SBUtils.releaseString(reqRef);
                // As in resolveArtifact, statuses 200 through 399 pass the division test.
                if ((res / 200) != 1)
                    return result;

                binding = new TElSAMLSOAPBinding();
                try
                {
                    ((TElSAMLSOAPBinding)binding).setOnXMLReceived(FOnBindingXMLReceived);
                    if (FOnBeforeBindingUse.method.method != null)
                        FOnBeforeBindingUse.invoke(this, binding, TSBSAMLBindingMode.sbmIncomingResponse);

                    memStrm.setPosition(0);
                    tmpStr = SBXMLSAMLCore.streamToStr(memStrm);
                    // The SOAP binding extracts the message from the envelope.
                    rsp = ((TElSAMLSOAPBinding)binding).loadResponse(tmpStr);
                    String[] tmpStrRef = new String[1];
                    ArrayHelper.clearStringAt(tmpStrRef, 0);
                    tmpStrRef[0] = tmpStr;
                    SBUtils.releaseString(tmpStrRef);
                } finally 
                {
                    Object[] tempObject3 = {binding};
                    SBUtils.freeAndNil(tempObject3); // To prevent memory leaks.
                    binding = (TElSAMLBinding)tempObject3[0];
                }
                // fault is cleared only once the response text is in hand.
                fault = false;
            } finally 
            {
                Object[] tempObject4 = {memStrm};
                SBUtils.freeAndNil(tempObject4);
                memStrm = (TElMemoryStream)tempObject4[0];
            }
        } 
        finally 
        {
            Object[] tempObject9 = {client};
            SBUtils.freeAndNil(tempObject9);
            client = (TElHTTPSClient)tempObject9[0];
        }

        if (fault)
            return result;

        xmlResponse = new TElXMLDOMDocument();
        try
        {
            memStrm = new TElMemoryStream();
            try
            {
                tmp = SBStrUtils.strToUTF8(rsp);
                memStrm.write(tmp, 0, (tmp != null ? tmp.length : 0));
                memStrm.setPosition(0);
                byte[][] tmpRef = new byte[1][];
                ArrayHelper.clearBytesAt(tmpRef, 0);
                tmpRef[0] = tmp;
                SBUtils.releaseArray(tmpRef);
                String[] rspRef = new String[1];
                ArrayHelper.clearStringAt(rspRef, 0);
                rspRef[0] = rsp;
                SBUtils.releaseString(rspRef);
                xmlResponse.loadFromStream(memStrm);
                // The response object is created to fit ARequest and then filled from the
                // document.
                samlResponse = TElSAMLStatusResponseType.createByRequest(TElSAMLStatusResponseType.class, ARequest);

                samlResponse.loadFromXML(xmlResponse.getDocumentElement());
                // The result owns both the document and the parsed response.
                result = new TElSAMLRequestResult(xmlResponse, samlResponse);
            } 
            finally 
            {
                Object[] tempObject5 = {memStrm};
                SBUtils.freeAndNil(tempObject5);
                memStrm = (TElMemoryStream)tempObject5[0];
            }
        }
        catch (Throwable e)
        {
            // On success the document and the response are owned by the result.
            Object[] tempObject6 = {samlResponse};
            SBUtils.freeAndNil(tempObject6);
            samlResponse = (TElSAMLStatusResponseType)tempObject6[0];

            Object[] tempObject7 = {xmlResponse};
            SBUtils.freeAndNil(tempObject7);
            xmlResponse = (TElXMLDOMDocument)tempObject7[0];

            Object[] tempObject8 = {result};
            SBUtils.freeAndNil(tempObject8);
            result = (TElSAMLRequestResult)tempObject8[0];
            throw e;
        }

        return result;
        }
        catch (Throwable undeclared$)
        {
            throw rethrow$(undeclared$);
        }
    }

    /**
     * Header and content-type texts for sendRequest; resolveArtifact writes the same values
     * inline.
     */
    private static final String STR1 = "SOAPAction: http://www.oasis-open.org/committees/security" ;
    private static final String STR2 = "Pragma: no-cache" ;
    private static final String STR4 = "application/soap+xml; charset=utf-8" ;
    private static final String STR5 = "Cache-Control: no-cache, no-store" ;
	
	public final void sendResponse(TElHTTPSServer server) {
        TSBObject resource = new TSBObject();
        TSBInteger rlen = new TSBInteger();
        byte[] buffer = new byte[0];
        String url = "";
        // A Server header is sent only when a name is set.
        if ((FServerName != null) && (FServerName.length() > 0)) {
            FCurrentResponse.setServer(FServerName);
        }

        if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
            String[] msg = new String[1];
            ArrayHelper.initStrings(msg, 0);
            msg[0] = "";
            ArrayHelper.concat("FServerName: ", FServerName, msg);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SAMLSP", "SBSAMLServiceProvider", "TElSAMLServiceProvider",
                    "SendResponse", msg[0]);
        }
        // Error redirect: 301 to the location, session destroyed, headers only.
        if ((FErrorRedirectLocation.value != null) && (FErrorRedirectLocation.value.length() > 0)) {
            FCurrentResponse.setLocation(TSBString.assign(FErrorRedirectLocation));
            setResponseStatus(301);
            destroySession();
            server.sendResponseHeaders(FCurrentRequest, FCurrentResponse);
            return;
        }
        if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
            String[] msg = new String[1];
            ArrayHelper.initStrings(msg, 0);
            msg[0] = "";
            ArrayHelper.concat("FDestroySession: ", SBUtils.sbBoolToStr(FDestroySession), msg);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SAMLSP", "SBSAMLServiceProvider", "TElSAMLServiceProvider",
                    "SendResponse", msg[0]);
        }
	    // Cookies are written only for sessions that survive this request.
	    if ((!FDestroySession) && (FCurrentSession != null)) {
            if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
                String[] msg = new String[1];
                ArrayHelper.initStrings(msg, 0);
                msg[0] = "";
                ArrayHelper.concat("FCurrentSession CookieSet: ", SBUtils.sbBoolToStr(FCurrentSession.getCookieSet()), msg);
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SAMLSP", "SBSAMLServiceProvider",
                        "TElSAMLServiceProvider", "SendResponse", msg[0]);
                String[] msg1 = new String[1];
                ArrayHelper.initStrings(msg1, 0);
                msg1[0] = "";
                ArrayHelper.concat("FCurrentSession Stage: ", SBStrUtils.intToStr(FCurrentSession.getStage().fpcOrdinal()), msg1);
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SAMLSP", "SBSAMLServiceProvider",
                        "TElSAMLServiceProvider", "SendResponse", msg1[0]);
                String[] msg2 = new String[1];
                ArrayHelper.initStrings(msg2, 0);
                msg2[0] = "";
                ArrayHelper.concat("FCurrentSession SAMLCookieSet: ", SBUtils.sbBoolToStr(FCurrentSession.getSAMLCookieSet()), msg2);
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SAMLSP", "SBSAMLServiceProvider",
                        "TElSAMLServiceProvider", "SendResponse", msg2[0]);
                String[] msg3 = new String[1];
                ArrayHelper.initStrings(msg3, 0);
                msg3[0] = "";
                ArrayHelper.concat("FCurrentSession SAMLSession: ", FCurrentSession.getSAMLSession(), msg3);
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SAMLSP", "SBSAMLServiceProvider",
                        "TElSAMLServiceProvider", "SendResponse", msg3[0]);
            }
            String s = "";
            // The session cookie is set once per session as "<name>=<ID>; Path=/", with ";
            // Expires=<expiry>" added when FSessionTTL is positive.
            if (!FCurrentSession.getCookieSet()) {
                FCurrentSession.setCookieSet(true);
                if ((FCurrentSession.getSession() != null) && (FCurrentSession.getSession().length() > 0)) {
                    String[] cookie = new String[1];
                    ArrayHelper.initStrings(cookie, 0);
                    cookie[0] = "";
                    String[] parts = new String[4];
                    ArrayHelper.initStrings(parts, 0);
                    parts[0] = FSessionCookieName;
                    parts[1] = "=";
                    parts[2] = FCurrentSession.getSession();
                    parts[3] = "; Path=/";
                    ArrayHelper.concatArray(cookie, parts);
                    s = cookie[0];
                    if (FSessionTTL > 0) {
                        String timestr = TElHTTPUtils.dateTimeToHTTPTime(FCurrentSession.getExpires());
                        String[] withExpires = new String[1];
                        ArrayHelper.initStrings(withExpires, 0);
                        withExpires[0] = s;
                        String[] expiresParts = new String[3];
                        ArrayHelper.initStrings(expiresParts, 0);
                        expiresParts[0] = s;
                        expiresParts[1] = "; Expires=";
                        expiresParts[2] = timestr;
                        ArrayHelper.concatArray(withExpires, expiresParts);
                        s = withExpires[0];
                        String[] timeRef = new String[1];
                        ArrayHelper.initStrings(timeRef, 0);
                        timeRef[0] = timestr;
                        SBUtils.releaseString(timeRef);
                    }
                    FCurrentResponse.getCookies().add(s);
                    String[] cookieRef = new String[1];
                    ArrayHelper.initStrings(cookieRef, 0);
                    cookieRef[0] = s;
                    SBUtils.releaseString(cookieRef);
                    s = cookieRef[0];
                } else
                    s = "";
            }
            // The SAML cookie is set only at stage ordinal 3, once, and only when the session has
            // a SAML session ID.
            if (FCurrentSession.getStage().fpcOrdinal() == 3) {
                if (!FCurrentSession.getSAMLCookieSet()) {
                    if ((FCurrentSession.getSAMLSession() != null) && (FCurrentSession.getSAMLSession().length() > 0)) {
                        FCurrentSession.setSAMLCookieSet(true);
                        String[] samlCookie = new String[1];
                        ArrayHelper.initStrings(samlCookie, 0);
                        samlCookie[0] = s;
                        String[] samlParts = new String[3];
                        ArrayHelper.initStrings(samlParts, 0);
                        samlParts[0] = FSAMLSessionCookieName;
                        samlParts[1] = "=";
                        samlParts[2] = FCurrentSession.getSAMLSession();
                        ArrayHelper.concatArray(samlCookie, samlParts);
                        String s1 = samlCookie[0];
                        // Access level ordinal 0 gives Path=/; any other value limits the cookie
                        // to the session's URL.
                        if (FAccessLevel.fpcOrdinal() != 0) {
                            String[] withPath = new String[1];
                            ArrayHelper.initStrings(withPath, 0);
                            withPath[0] = s1;
                            String[] pathParts = new String[3];
                            ArrayHelper.initStrings(pathParts, 0);
                            pathParts[0] = s1;
                            pathParts[1] = "; Path=";
                            pathParts[2] = FCurrentSession.getURL();
                            ArrayHelper.concatArray(withPath, pathParts);
                            s1 = withPath[0];
                        } else {
                            String[] withPath = new String[1];
                            ArrayHelper.initStrings(withPath, 0);
                            withPath[0] = s1;
                            ArrayHelper.concat(s1, "; Path=/", withPath);
                            s1 = withPath[0];
                        }
                        if (FSessionTTL > 0) {
                            String timestr = TElHTTPUtils.dateTimeToHTTPTime(FCurrentSession.getExpires());
                            String[] withExpires = new String[1];
                            ArrayHelper.initStrings(withExpires, 0);
                            withExpires[0] = s1;
                            String[] expiresParts = new String[3];
                            ArrayHelper.initStrings(expiresParts, 0);
                            expiresParts[0] = s1;
                            expiresParts[1] = "; Expires=";
                            expiresParts[2] = timestr;
                            ArrayHelper.concatArray(withExpires, expiresParts);
                            s1 = withExpires[0];
                            String[] timeRef = new String[1];
                            ArrayHelper.initStrings(timeRef, 0);
                            timeRef[0] = timestr;
                            SBUtils.releaseString(timeRef);
                        }
                        FCurrentResponse.getCookies().add(s1);
                        String[] cookieRef = new String[1];
                        ArrayHelper.initStrings(cookieRef, 0);
                        cookieRef[0] = s1;
                        SBUtils.releaseString(cookieRef);
                    }
                }
            }
        }
        if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
            String[] msg = new String[1];
            ArrayHelper.initStrings(msg, 0);
            msg[0] = "";
            ArrayHelper.concat("FSupplyResource: ", SBUtils.sbBoolToStr(FSupplyResource), msg);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SAMLSP", "SBSAMLServiceProvider", "TElSAMLServiceProvider",
                    "SendResponse", msg[0]);
        }
        try {
            if (FSupplyResource) {
                // The first visit after login is redirected to the relay state or the current URL,
                // decoded and stripped of CR and LF so it cannot break the Location header; the
                // session remembers the redirect.
                if (FRedirectToSuppliedResource && !FCurrentSession.getRedirected()) {
                    if ((FRelayState != null) && (FRelayState.length() > 0)) {
                        url = FRelayState;
                    } else {
                        url = FCurrentRequest.getURL();
                    }
                    if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
                        String[] msg = new String[1];
                        ArrayHelper.initStrings(msg, 0);
                        msg[0] = "";
                        ArrayHelper.concat("URL: ", url, msg);
                        SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SAMLSP", "SBSAMLServiceProvider",
                                "TElSAMLServiceProvider", "SendResponse", msg[0]);
                    }
                    setResponseStatus(301);
                    FCurrentResponse.setLocation(removeLineBreaks(SBEncoding.urlDecode(url, false)));
                    FCurrentSession.setRedirected(true);
                    // status / 300 == 1 holds for 300 through 599, so with 200 and 404 those
                    // statuses keep the session unless FDestroySession is set, while 201 or 204
                    // would destroy it.
                    if ((FDestroySession) || !((FCurrentResponse.getStatusCode() == 200) || (FCurrentResponse.getStatusCode() / 300 == 1) || (FCurrentResponse.getStatusCode() == 404))) {
                        destroySession();
                    }
                    server.sendResponseHeaders(FCurrentRequest, FCurrentResponse);
                    return;
                }
                if (FOnResourceOpen.method.method != null) {
                    url = getRequestedResourceURL();
                    if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
                        String[] msg = new String[1];
                        ArrayHelper.initStrings(msg, 0);
                        msg[0] = "";
                        ArrayHelper.concat("Supplying resource at  ", url, msg);
                        SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SAMLSP", "SBSAMLServiceProvider",
                                "TElSAMLServiceProvider", "SendResponse", msg[0]);
                    }
                    FOnResourceOpen.invoke(this, url, FCurrentRequest.getMethod(), resource);
                    // 200 when the open handler returned a resource, 404 otherwise.
                    if (!TSBObject.equal(resource, (Object) null)) {
                        setResponseStatus(200);
                    } else {
                        setResponseStatus(404);
                    }
                    if ((FDestroySession) || !((FCurrentResponse.getStatusCode() == 200) || (FCurrentResponse.getStatusCode() / 300 == 1) || (FCurrentResponse.getStatusCode() == 404))) {
                        destroySession();
                    }
                    // pass the received request body to the write handler in buffer-sized chunks
                    if (((FCurrentRequest.getMethod().fpcOrdinal() == 1) || (FCurrentRequest.getMethod().fpcOrdinal() == 6)) && (FData.getSize() > 0) && (FAllowWriting) && (FOnResourceWrite.method.method != null)) {
                        FData.setPosition(0L);
                        do {
                            buffer = (byte[]) ArrayHelper.resize(buffer, new byte[FSendBufferSize], false, true);
                            TSBInteger.assign(FData.read(buffer, 0, (buffer != null) ? buffer.length : 0)).fpcDeepCopy(rlen);
                            buffer = (byte[]) ArrayHelper.resize(buffer, new byte[TSBInteger.assign(rlen)], false, true);
                            if (TSBInteger.greater(rlen, 0)) {
                                FOnResourceWrite.invoke(this, resource.value, buffer);
                            }
                            if (TSBInteger.equal(rlen, 0)) {
                                FData.setPosition(0L);
                                break;
                            }
                        }
                        while (true);
                    }
                    // Chunked transfer, since the resource length is not known in advance.
                    FCurrentResponse.setUseChunkedTransfer(true);
                    server.sendResponseHeaders(FCurrentRequest, FCurrentResponse);
                    if (!TSBObject.equal(resource, (Object) null)) {
                        buffer = (byte[]) ArrayHelper.resize(buffer, new byte[FSendBufferSize], false, true);
                        try {
                            // The read handler sets rlen to the bytes it filled; 0 ends the
                            // transfer, and OnResourceClose runs even if sending fails.
                            do {
                                TSBInteger.assign(FSendBufferSize).fpcDeepCopy(rlen);
                                FOnResourceRead.invoke(this, resource.value, buffer, rlen);
                                if (TSBInteger.greater(rlen, 0)) {
                                    server.sendResponseData(buffer, 0, TSBInteger.assign(rlen));
                                }
                                if (TSBInteger.equal(rlen, 0)) {
                                    break;
                                }
                            }
                            while (true);
                        } finally {
                            FOnResourceClose.invoke(this, resource.value);
                            byte[][] bufferRef = new byte[1][];
                            ArrayHelper.initArrays(bufferRef, 0);
                            bufferRef[0] = buffer;
                            SBUtils.releaseArray(bufferRef);
                        }
                    }

                } else {
                    // Without an open handler the answer is 404 with an empty body.
                    setResponseStatus(404);
                    FCurrentResponse.setContentLength(0L);
                    if ((FDestroySession) || !((FCurrentResponse.getStatusCode() == 200) || (FCurrentResponse.getStatusCode() / 300 == 1) || (FCurrentResponse.getStatusCode() == 404))) {
                        destroySession();
                    }
                    server.sendResponseHeaders(FCurrentRequest, FCurrentResponse);
                    return;
                }
			} else {
                // The body is FResponse, its length taken from the stream size; data is sent only
                // when non-empty.
                FResponse.setPosition(0L);
                FCurrentResponse.setContentLength(SBStreams.streamSize(FResponse));
                if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
                    String[] msg = new String[1];
                    ArrayHelper.initStrings(msg, 0);
                    msg[0] = "";
                    ArrayHelper.concat("FCurrentResponse StatusCode: ", SBStrUtils.intToStr(FCurrentResponse.getStatusCode()), msg);
                    SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SAMLSP", "SBSAMLServiceProvider",
                            "TElSAMLServiceProvider", "SendResponse", msg[0]);
                }
                if ((FDestroySession) || !((FCurrentResponse.getStatusCode() == 200) || (FCurrentResponse.getStatusCode() / 300 == 1) || (FCurrentResponse.getStatusCode() == 404))) {
                    destroySession();
                }
                server.sendResponseHeaders(FCurrentRequest, FCurrentResponse);
                if (FCurrentResponse.getContentLength() > 0L) {
                    server.sendResponseData(FResponse);
                }
            }
        } finally {
            String[] urlRef = new String[1];
            ArrayHelper.initStrings(urlRef, 0);
            urlRef[0] = url;
            SBUtils.releaseString(urlRef);
            // FResponse is emptied and the response completed on every path through the try.
            FResponse.setLength(0L);
            server.responseComplete();
        }

    }
	
	private static String removeLineBreaks(String value)
	{
		if (value == null)
			return null;
		StringBuilder sb = new StringBuilder(value.length());
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			// Only CR and LF are removed; all other characters keep their order.
			if ((c != '\r') && (c != '\n'))
				sb.append(c);
		}
		return sb.toString();
	}

	public void setAssertionConsumerService(String value)
	{
		FACS = value;
	}

	public void setAssertionConsumerServiceBindings(short value)
	{
		FACSBindings = value;
	}

	public void setAssertionsOneTimeUseCache(TElSAMLCustomOneTimeUseCache value)
	{
		FAssertionsOneTimeUseCache = value;
	}

	public void setAutoIDPSourceID(boolean value)
	{
		FAutoIDPSourceID = value;
	}

	public void setCacheMetadata(boolean value)
	{
		FCacheMetadata = value;
	}

	public void setCertStorage(TElCustomCertStorage value)
	{
		FCertStorage = value;
	}

	public void setIDPAllowCreateIdentifier(boolean value)
	{
		FIDPAllowCreateIdentifier = value;
	}

	public final void setIDPEncryptionCertificate(TElX509Certificate value)
	{
		// The holder array lets SBXMLSAMLCommon.setCertificate replace the field's value; the
		// other certificate setters follow the same pattern.
		TElX509Certificate[] CertValue = { FIDPEncryptionCertificate };
		SBXMLSAMLCommon.setCertificate(CertValue, value);
		FIDPEncryptionCertificate = CertValue[0];
	}

	public void setIDPEntityID(String value)
	{
		FIDPEntityID = value;
	}

	public final void setIDPMetaSigningCertificate(TElX509Certificate value)
	{
		TElX509Certificate[] CertValue = { FIDPMetaSigningCertificate };
		SBXMLSAMLCommon.setCertificate(CertValue, value);
		FIDPMetaSigningCertificate = CertValue[0];
	}

	public void setIDPNameIDFormatIndex(int value)
	{
		FIDPNameIDFormatIndex = value;
	}

	public void setIDPPreferredNameIDFormat(String value)
	{
		FIDPPreferredNameIDFormat = value;
	}

	public final void setIDPSigningCertificate(TElX509Certificate value)
	{
		TElX509Certificate[] CertValue = { FIDPSigningCertificate };
		SBXMLSAMLCommon.setCertificate(CertValue, value);
		FIDPSigningCertificate = CertValue[0];
	}

  
  public final void setIDPSigningKey(TElPublicKeyMaterial value)
  {
    // Setting the same object again changes nothing; otherwise the previous key is freed and a
    // clone of value stored, so the caller keeps ownership of value.
    if (FIDPSigningKey != value) 
    {
      if (FIDPSigningKey != null)
      {
        Object[] temp = {FIDPSigningKey};
        SBUtils.freeAndNil(temp);
        FIDPSigningKey = (TElPublicKeyMaterial) temp[0];
      }
      
      FIDPSigningKey = (TElPublicKeyMaterial) value.clone();
    }
  }
  
//----------------------------------------------------------------------------

  public final void setIDPSourceID(byte[] value)
  {
    // Stored as a copy, so later changes to the caller's array do not reach the provider.
    FIDPSourceID = SBStrUtils.sbCopy(value);
  }
  
  public void setIssuer(String value)
  {
    FIssuer = value;
  }
  
  public void setLogoutPage(String value)
  {
    FLogoutPage = value;
  }

  
  public final void setMetadata(TElSAMLMetadata value)
  {
    // Previous metadata is freed only if loadIDPMetadata created it; the new metadata stays
    // caller-owned and is applied at once, so an exception from configureFromIdPMetadata leaves it
    // assigned.
    if (FMetadata != null && FOwnMetadata)
    {
      Object[] temp = {FMetadata};
      SBUtils.freeAndNil(temp);
      FMetadata = (TElSAMLMetadata) temp[0];
    }
    FMetadata = value;
    FOwnMetadata = false;
    configureFromIdPMetadata();
  }
  
  public void setOnAssertionReceived(TSBSAMLSPAssertionReceivedEvent value)
  {
    // Each setOn* copies the handler into the existing field instead of keeping value, so later
    // changes to value do not reach the provider.
    value.fpcDeepCopy(FOnAssertionReceived);
  }
  
  public void setOnAuthnRequestPrepared(TSBSAMLSPAuthnRequestPreparedEvent value)
  {
    value.fpcDeepCopy(FOnAuthnRequestPrepared);
  }
  
  public void setOnBeforeBindingUse(TSBSAMLBeforeBindingUseEvent value)
  {
    value.fpcDeepCopy(FOnBeforeBindingUse);
  }
  
  public void setOnBeforeHTTPSClientUse(TSBSAMLBeforeHTTPSClientUseEvent value)
  {
    value.fpcDeepCopy(FOnBeforeHTTPSClientUse);
  }
  
  public void setOnBeforeHTTPSServerUse(TSBSAMLBeforeHTTPSServerUseEvent value)
  {
    value.fpcDeepCopy(FOnBeforeHTTPSServerUse);
  }
  
  public void setOnBindingXMLPrepared(TSBSAMLBindingXMLPreparedEvent value)
  {
    value.fpcDeepCopy(FOnBindingXMLPrepared);
  }
  
  public void setOnBindingXMLReceived(TSBSAMLBindingXMLReceivedEvent value)
  {
    value.fpcDeepCopy(FOnBindingXMLReceived);
  }
  
  public void setOnChangeSessionStage(TSBSAMLChangeSPSessionStageEvent value)
  {
    value.fpcDeepCopy(FOnChangeSessionStage);
  }
  
  public void setOnChooseMetadataIDPDescriptor(TSBSAMLChooseMetadataDescriptorEvent value)
  {
    value.fpcDeepCopy(FOnChooseMetadataIDPDescriptor);
  }
  
  public void setOnChooseNameIDPolicy(TSBSAMLChooseNameIDPolicyEvent value)
  {
    value.fpcDeepCopy(FOnChooseNameIDPolicy);
  }
  
  public void setOnCloseConnection(TSBCloseConnectionEvent value)
  {
    value.fpcDeepCopy(FOnCloseConnection);
  }
  
  public void setOnLogout(TSBSAMLLogoutEvent value)
  {
    value.fpcDeepCopy(FOnLogout);
  }
  
  public void setOnLogoutCompleted(TSBSAMLSPLogoutCompletedEvent value)
  {
    value.fpcDeepCopy(FOnLogoutCompleted);
  }
  
  public void setOnLogoutRequestPrepared(TSBSAMLSPLogoutRequestPreparedEvent value)
  {
    value.fpcDeepCopy(FOnLogoutRequestPrepared);
  }
  
  public void setOnLogoutResponseReceived(TSBSAMLSPLogoutResponseReceivedEvent value)
  {
    value.fpcDeepCopy(FOnLogoutResponseReceived);
  }
  
  public void setOnMetadataPrepared(TSBSAMLMetadataPreparedEvent value)
  {
    value.fpcDeepCopy(FOnMetadataPrepared);
  }
  
  public void setOnOpenConnection(TSBOpenConnectionEvent value)
  {
    value.fpcDeepCopy(FOnOpenConnection);
  }
  
  public void setOnReceive(TSBReceiveEvent value)
  {
    value.fpcDeepCopy(FOnReceive);
  }
  
  public void setOnRequestPrepared(TSBSAMLRequestPreparedEvent value)
  {
    value.fpcDeepCopy(FOnRequestPrepared);
  }
  
  public void setOnRequestReceived(TSBSAMLRequestReceivedEvent value)
  {
    value.fpcDeepCopy(FOnRequestReceived);
  }
  
  public void setOnResponderError(TSBSAMLResponderErrorEvent value)
  {
    value.fpcDeepCopy(FOnResponderError);
  }
  
  public void setOnResponsePrepared(TSBSAMLResponsePreparedEvent value)
  {
    value.fpcDeepCopy(FOnResponsePrepared);
  }
  
  public void setOnResponseReceived(TSBSAMLResponseReceivedEvent value)
  {
    value.fpcDeepCopy(FOnResponseReceived);
  }
  
  public void setOnResponseStatusCode(TSBSAMLResponseStatusCodeEvent value)
  {
    value.fpcDeepCopy(FOnResponseStatusCode);
  }
  
  public void setOnRetrieveSessionState(TSBSAMLRetrieveSessionStateEvent value)
  {
    value.fpcDeepCopy(FOnRetrieveSessionState);
  }
  
  public void setOnSAMLMessagePrepared(TSBSAMLMessagePreparedEvent value)
  {
    value.fpcDeepCopy(FOnSAMLMessagePrepared);
  }
  
  public void setOnSAMLMessageReceived(TSBSAMLMessageReceivedEvent value)
  {
    value.fpcDeepCopy(FOnSAMLMessageReceived);
  }
  
  public void setOnSSLError(TSBErrorEvent value)
  {
    value.fpcDeepCopy(FOnSSLError);
  }
  
  public void setOnSaveSessionState(TSBSAMLSaveSessionStateEvent value)
  {
    value.fpcDeepCopy(FOnSaveSessionState);
  }
  
  public void setOnSend(TSBSendEvent value)
  {
    value.fpcDeepCopy(FOnSend);
  }
  
  public void setOnSessionCreate(TSBSAMLSessionEvent value)
  {
    value.fpcDeepCopy(FOnSessionCreate);
  }
  
  public void setOnSessionDestroy(TSBSAMLSessionEvent value)
  {
    value.fpcDeepCopy(FOnSessionDestroy);
  }
  
  public void setOnSessionInfoNeeded(TSBSAMLSessionInfoNeededEvent value)
  {
    value.fpcDeepCopy(FOnSessionInfoNeeded);
  }
  
  public void setOwnLists(boolean value)
	{
		FOwnLists = value;
	}
  
  public void setPreferredIDPToSPBinding(short value)
  {
    FPreferredIDPToSPBinding = value;
  }
 
//----------------------------------------------------------------------------

  public void setRedirectOnLogoutPage(String value)
  {
    FRedirectOnLogoutPage = value;
  }
  
  public void setRedirectToSuppliedResource(boolean value)
  {
    FRedirectToSuppliedResource = value;
  }
  
  public void setRequireAuthnContextClass(String value)
  {
    FRequireAuthnContextClass = value;
  }

//----------------------------------------------------------------------------

  public final void setResponseStatus(int HTTPResponse)
  {
	  TSBInteger StatusCode = new TSBInteger();
	  TSBBoolean Disconnect = new TSBBoolean();
	  TSBString StatusText = new TSBString();
	  
    // 400 and 500 ask for disconnection by default, with "Internal error" as the default text.
    TSBBoolean.assign(HTTPResponse == 400 || HTTPResponse == 500).fpcDeepCopy(Disconnect);
    TSBInteger.assign(HTTPResponse).fpcDeepCopy(StatusCode);
    TSBString.assign("Internal error").fpcDeepCopy(StatusText);
    
    // the handler may change the status code, the text and whether the session is dropped
    if (FOnResponseStatusCode.method.method != null) FOnResponseStatusCode.invoke(this, StatusCode, StatusText, Disconnect);
    
    String StatusText_temp = TSBString.assign(StatusText);
  	// Text is written only when disconnecting. Example: setResponseStatus(400) with no handler
  	// appends "Internal error" to FResponse, sets status 400 and makes FDestroySession true.
  	if (TSBBoolean.and(Disconnect, StatusText_temp != null && StatusText_temp.length() > 0))
  	{
  		byte[] UTF8StatusText = SBStrUtils.strToUTF8(StatusText_temp);

      FResponse.write(
        UTF8StatusText, 
        0, 
        ((UTF8StatusText != null) ? (int) UTF8StatusText.length : 0));
      
      byte[][] UTF8StatusTextHolder = new byte[1][];
      ArrayHelper.initByteArrays(UTF8StatusTextHolder, 0);
      UTF8StatusTextHolder[0] = UTF8StatusText;
      SBUtils.releaseArray(UTF8StatusTextHolder);
      String[] StatusTextHolder = new String[1];
      ArrayHelper.initStrings(StatusTextHolder, 0);
      StatusTextHolder[0] = StatusText_temp;
      SBUtils.releaseString(StatusTextHolder);
  	}
    
    FCurrentResponse.setStatusCode(TSBInteger.assign(StatusCode));
    // FDestroySession takes the final flag, so a later call with a status such as 200 clears a
    // true value set before.
    FDestroySession = TSBBoolean.assign(Disconnect);
  }

//----------------------------------------------------------------------------

  public void setSendBufferSize(int value)
  {
    FSendBufferSize = value;
  }
  
  public void setSignArtifactResolveRequests(boolean value)
  {
    FSignArtifactResolveRequests = value;
  }
  
  public void setSignAuthnRequests(boolean value)
  {
    FSignAuthnRequests = value;
  }
  
  public void setSignLogoutRequests(boolean value)
  {
    FSignLogoutRequests = value;
  }

  public final void setSourceID(byte[] value)
  {
    FSourceID = SBStrUtils.sbCopy(value);
  }
  
  public void setUseZeroIndexForDefaultServices(boolean value)
  {
    FUseZeroIndexForDefaultServices = value;
  }
  
  public void setWantAssertionsSigned(boolean value)
  {
    FWantAssertionsSigned = value;
  }

//----------------------------------------------------------------------------

  public final void supplyMetadata()
  {
    byte[] Data = null;
    TElMemoryStream temp = null;
    String CurrentDumperMessage;
    boolean Done;
    
    if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
    {
      CurrentDumperMessage = "Supply Metadata";
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SAMLSP", "SBSAMLServiceProvider", "TElSAMLServiceProvider", "SupplyMetadata", CurrentDumperMessage);
    }
    
    // The cache lives on the session manager and is used only while the server is active and
    // FCacheMetadata is on.
    if (getActive() && FCacheMetadata && FSessionMgr != null)
    {
      FSessionMgr.lock();
      try
      {
        Data = FSessionMgr.getCachedMetadata();
      }
      finally
      {
        FSessionMgr.unlock();
      }

      // Cached bytes are reused while present; metadata is built only when the cache is empty.
      boolean genNewMetadata = Data == null || Data.length == 0;
      if (genNewMetadata)
      {
        temp = new TElMemoryStream();
        try
        {
          Done = saveMetadata(temp);
          if (!Done)
          {
            // A save cancelled by OnMetadataPrepared gives 404 and leaves the cache untouched.
            setResponseStatus(404);
            return;
          }
          
          temp.setPosition(0);
          Data = (byte[]) ArrayHelper.resizeArray(Data, new byte[(int) SBStreams.streamSize(temp)], false, true);
          temp.read(Data, 0, ((Data != null) ? (int) Data.length : 0));
        }
        finally
        {
        	Object[] tempHolder = {temp};
        	SBUtils.freeAndNil(tempHolder);
        	temp = (TElMemoryStream) tempHolder[0];
        }
        
        FSessionMgr.lock();
        try
        {
          FSessionMgr.setCachedMetadata(Data);
        }
        finally
        {
          FSessionMgr.unlock();
        }
      }
      
      FResponse.write(
        Data, 
        0, 
        ((Data != null) ? (int) Data.length : 0));
    }
    else
    {
      // Without caching, metadata is written straight into FResponse.
      Done = saveMetadata(FResponse);
      if (!Done)
      {
        setResponseStatus(404);
        return;
      }
    }
    
    FCurrentResponse.setContentType("application/xml");
    setResponseStatus(200);
  }

//----------------------------------------------------------------------------

  public final void supplyResource()
  {
    String CurrentDumperMessage;
    
    if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
    {
      CurrentDumperMessage = "Supply Resource";
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SAMLSP", "SBSAMLServiceProvider", "TElSAMLServiceProvider", "SupplyResource", CurrentDumperMessage);
    }
    
    // With access level ordinal 1 only the path from the Path cookie may be served; anything else
    // gets 403.
    if (FAccessLevel.fpcOrdinal() == 1)
    {
      String str = getRequestedResourceURL();
      try
      {
        boolean Done = !SBStrUtils.stringEquals(str, FRequestedPath);
        if (Done)
        {
          setResponseStatus(403);
          return;
        }
      }
      finally
      {
        String[] strHolder = new String[1];
        ArrayHelper.initStrings(strHolder, 0);
        strHolder[0] = str;
        SBUtils.releaseString(strHolder);
      }
    }
    
    // Serving itself happens in sendResponse, which reads this flag.
    FSupplyResource = true;
  }

	/** Throws any throwable, checked ones included, unchanged. */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T {
		// The cast to T is unchecked and erased, so the original throwable, checked or not, leaves
		// unchanged; callers write throw rethrow$(e) so the compiler sees the statement end.
		throw (T) thrown;
	}
}
