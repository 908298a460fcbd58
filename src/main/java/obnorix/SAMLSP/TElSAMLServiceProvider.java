/*
 * Runs a SAML 2.0 service provider on an embedded HTTPS server whose events the constructor wires
 * to the do* methods. For each request, processHeaders resets the per-request fields, reads
 * cookies and finds or creates the session. Once any body has arrived through doData,
 * processRequest dispatches by session stage and endpoint path. sendResponse then writes cookies,
 * headers and either the FResponse buffer or a resource streamed through the resource events.
 * Outgoing requests use redirect, POST or artifact binding, and incoming messages are checked for
 * version, clock skew, InResponseTo, destination and signature. FCurrentRequest, FCurrentResponse,
 * FCurrentSession, FData and FResponse hold one request at a time.
 */
package obnorix.SAMLSP;

import app.crypto.support.ArrayHelper;
import app.crypto.support.StrHelper;
import app.crypto.support.FormatUtils;
import app.crypto.support.EventSender;

import obnorix.Base.ArrayList;
import obnorix.Base.SBDumper;
import obnorix.Base.SBEncoding;
import obnorix.Base.EElLicenseError;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElCustomCertStorage;
import obnorix.Base.TElMemoryCertStorage;
import obnorix.Base.TElDumper;
import obnorix.Base.TElFileStream;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TElStream;
import obnorix.Base.TElStringList;
import obnorix.Base.TElStringTokenizer;
import obnorix.Base.TElTransportControlBase;
import obnorix.Base.TElX509Certificate;
import obnorix.Base.TElX509CertificateValidateResult;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBCertificateValidity;
import obnorix.Base.TSBCertificateValidateEvent;
import obnorix.Base.TSBCloseConnectionEvent;
import obnorix.Base.TSBCloseReason;
import obnorix.Base.TSBDataEvent;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.Base.TSBErrorEvent;
import obnorix.Base.TSBInteger;
import obnorix.Base.TSBObject;
import obnorix.Base.TSBOpenConnectionEvent;
import obnorix.Base.TSBReceiveEvent;
import obnorix.Base.TSBSendEvent;
import obnorix.Base.TSBString;
import obnorix.HTTPCommon.TElHTTPUtils;
import obnorix.HTTPClient.TElHTTPSClient;
import obnorix.HTTPServer.TElHTTPSServer;
import obnorix.HTTPServer.TElHTTPServerRequestParams;
import obnorix.HTTPServer.TElHTTPServerResponseParams;
import obnorix.HTTPServer.TSBHTTPRequestBodyEvent;
import obnorix.HTTPServer.TSBHTTPRequestHeadersEvent;
import obnorix.SAMLCommon.SBXMLSAMLCommon;
import obnorix.SAMLCommon.SBXMLSAMLCore;
import obnorix.SAMLCommon.TElCustomArtifactStorage;
import obnorix.SAMLCommon.TElCustomSessionManager;
import obnorix.SAMLCommon.TElSAMLArtifactResolutionServiceElement;
import obnorix.SAMLCommon.TElSAMLArtifactResolveElement;
import obnorix.SAMLCommon.TElSAMLAttributeAuthorityDescriptorElement;
import obnorix.SAMLCommon.TElSAMLAttributeServiceElement;
import obnorix.SAMLCommon.TElSAMLBinding;
import obnorix.SAMLCommon.TElSAMLEndpoint;
import obnorix.SAMLCommon.TElSAMLArtifactResponseElement;
import obnorix.SAMLCommon.TElSAMLElement;
import obnorix.SAMLCommon.TElSAMLArtifact;
import obnorix.SAMLCommon.TElSAMLEncryptedIDElement;
import obnorix.SAMLCommon.TElSAMLAssertionElement;
import obnorix.SAMLCommon.TElSAMLAuthnStatementElement;
import obnorix.SAMLCommon.TElSAMLEncryptedAssertionElement;
import obnorix.SAMLCommon.TElSAMLEncryptionHandler;
import obnorix.SAMLCommon.TElSAMLAssertionConsumerServiceElement;
import obnorix.SAMLCommon.TElSAMLEndpointType;
import obnorix.SAMLCommon.TElSAMLAuthnRequestElement;
import obnorix.SAMLCommon.TElSAMLEntitiesDescriptorElement;
import obnorix.SAMLCommon.TElSAMLEntityDescriptorElement;
import obnorix.SAMLCommon.TElSAMLIDPSSODescriptorElement;
import obnorix.SAMLCommon.TElSAMLIssuerElement;
import obnorix.SAMLCommon.TElSAMLKeyDescriptorElement;
import obnorix.SAMLCommon.TElSAMLLogoutResponseElement;
import obnorix.SAMLCommon.TElSAMLLogoutRequestElement;
import obnorix.SAMLCommon.TElSAMLMetadata;
import obnorix.SAMLCommon.TElSAMLNameIDPolicyElement;
import obnorix.SAMLCommon.TElSAMLSignatureHandler;
import obnorix.SAMLCommon.TElSAMLSingleLogoutServiceElement;
import obnorix.SAMLCommon.TElSAMLSingleSignOnServiceElement;
import obnorix.SAMLCommon.TElSAMLPOSTBinding;
import obnorix.SAMLCommon.TElSAMLRedirectBinding;
import obnorix.SAMLCommon.TElSAMLRequestAbstractType;
import obnorix.SAMLCommon.TElSAMLSOAPBinding;
import obnorix.SAMLCommon.TElSAMLSession;
import obnorix.SAMLCommon.TElSAMLStatusCodeElement;
import obnorix.SAMLCommon.TElSAMLStatusElement;
import obnorix.SAMLCommon.TElSAMLStatusResponseType;
import obnorix.SAMLCommon.TElSAMLResponseElement;
import obnorix.SAMLCommon.TElSAMLNameIDElement;
import obnorix.SAMLCommon.TElSAMLSPSSODescriptorElement;
import obnorix.SAMLCommon.TElSAMLRequestedAuthnContextElement;
import obnorix.SAMLCommon.TSBSAMLAccessLevel;
import obnorix.SAMLCommon.TSBSAMLBeforeBindingUseEvent;
import obnorix.SAMLCommon.TSBSAMLBeforeHTTPSClientUseEvent;
import obnorix.SAMLCommon.TSBSAMLBeforeHTTPSServerUseEvent;
import obnorix.SAMLCommon.TSBSAMLBindingMode;
import obnorix.SAMLCommon.TSBSAMLBindingXMLPreparedEvent;
import obnorix.SAMLCommon.TSBSAMLChooseMetadataDescriptorEvent;
import obnorix.SAMLCommon.TSBSAMLDataType;
import obnorix.SAMLCommon.TSBSAMLKeyUse;
import obnorix.SAMLCommon.TSBSAMLLogoutEvent;
import obnorix.SAMLCommon.TSBSAMLMetadataPreparedEvent;
import obnorix.SAMLCommon.TSBSAMLPOSTBindingMode;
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
import java.util.Date;
import obnorix.XML.SBXMLUtils;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;

/**
 * A SAML service provider component
 *
 * SAML service provider that answers HTTP requests according to the current session's stage and
 * the endpoint requested.
 *
 * SAML service provider class.
 *
 * This is the SAML service-provider side of a transport control. Event setters copy handlers into
 * fields created at construction. Response status, body and session destruction are funnelled
 * through setResponseStatus.
 *
 * Service provider component that answers on its own embedded HTTPS server. It holds the endpoint
 * paths, IdP service lists, certificates and session settings used for that.
 */
public class TElSAMLServiceProvider extends TElTransportControlBase {

    /**
     * Issuer value placed in outgoing AuthnRequest and LogoutRequest messages. When it is empty,
     * both fall back to FURL followed by FMetadataURL. That same concatenation is also the fixed
     * issuer of ArtifactResolve requests and of the SOAP replies built by createResponse, and it
     * is the entity ID written by saveMetadata.
     */
    protected String FIssuer;
    /**
     * Redirect target that an OnResponderError handler may fill while loadResponse handles a
     * non-success status. processHeaders empties it for every request. When sendResponse finds it
     * non-empty, it answers 301 to that location, destroys the session and sends nothing else,
     * whatever processing produced.
     */
    protected TSBString FErrorRedirectLocation = new TSBString();
    /**
     * Resource events used by sendResponse. Open turns the requested URL into an object. Read is
     * called repeatedly to fill the send buffer until it reports zero bytes. Close always follows,
     * even after an exception. Read and close are invoked whenever open returned a non-null
     * object, so assigning open means assigning the other two as well.
     */
    protected TSBSAMLResourceOpenEvent FOnResourceOpen = new TSBSAMLResourceOpenEvent();
    protected TSBSAMLResourceReadEvent FOnResourceRead = new TSBSAMLResourceReadEvent();
    protected TSBSAMLResourceCloseEvent FOnResourceClose = new TSBSAMLResourceCloseEvent();
    /**
     * Connection-level events of the embedded server. The do* forwarders pass them on with this
     * component, not the server, as sender, and only when a handler is assigned.
     */
    protected TSBSendEvent FOnSend = new TSBSendEvent();
    protected TSBReceiveEvent FOnReceive = new TSBReceiveEvent();
    protected TSBOpenConnectionEvent FOnOpenConnection = new TSBOpenConnectionEvent();
    protected TSBErrorEvent FOnSSLError = new TSBErrorEvent();
    protected TSBCloseConnectionEvent FOnCloseConnection = new TSBCloseConnectionEvent();
    /**
     * Session lifecycle events. Create fires in processHeaders after a new session has been added
     * to the manager and moved to the start stage. Destroy fires from destroySession and after a
     * completed single logout, in both cases just before the session object is freed.
     */
    protected TSBSAMLSessionEvent FOnSessionCreate = new TSBSAMLSessionEvent();
    protected TSBSAMLSessionEvent FOnSessionDestroy = new TSBSAMLSessionEvent();
    /**
     * Invoked by open() with the embedded server just before it starts, so this is the point at
     * which the server's settings can still be changed.
     */
    protected TSBSAMLBeforeHTTPSServerUseEvent FOnBeforeHTTPSServerUse = new TSBSAMLBeforeHTTPSServerUseEvent();
    /**
     * Invoked with each outgoing HTTPS client: the metadata download in loadIDPMetadata and the
     * SOAP posts in resolveArtifact and sendRequest. The latter two install doCertificateValidate
     * before calling it, so the handler can replace that certificate check with its own.
     */
    protected TSBSAMLBeforeHTTPSClientUseEvent FOnBeforeHTTPSClientUse = new TSBSAMLBeforeHTTPSClientUseEvent();
    /**
     * Receives AuthnRequest, LogoutRequest and ArtifactResolve messages after all fields and
     * signing settings are set but before they are serialized. Changes made here are therefore
     * part of the XML that is sent.
     */
    protected TSBSAMLRequestPreparedEvent FOnRequestPrepared = new TSBSAMLRequestPreparedEvent();
    /**
     * Receives each SOAP reply built by createResponse after its status, issuer and signing
     * handler are set and before it is serialized, so the handler can still change any of them.
     */
    protected TSBSAMLResponsePreparedEvent FOnResponsePrepared = new TSBSAMLResponsePreparedEvent();
    /**
     * Called for SAML responses at the assertion consumer endpoint and for logout responses, with
     * a flag preset to true. The response is rejected with 400 unless the flag is still true
     * afterwards. Leaving the event unassigned therefore accepts every response that passed the
     * built-in checks.
     */
    protected TSBSAMLResponseReceivedEvent FOnResponseReceived = new TSBSAMLResponseReceivedEvent();
    /**
     * Called by loadRequest for an incoming SOAP request that passed the version, clock and
     * destination checks, with an accept flag preset to true. Clearing the flag produces an error
     * reply with the RequestDenied sub-status.
     */
    protected TSBSAMLRequestReceivedEvent FOnRequestReceived = new TSBSAMLRequestReceivedEvent();
    /**
     * Fired after a logout response has been accepted, with the session and the HTTP response. The
     * handler can therefore adjust status, location or cookies before the headers go out.
     */
    protected TSBSAMLLogoutEvent FOnLogout = new TSBSAMLLogoutEvent();
    /**
     * Fired by changeSessionStage after the stage field is updated, with the new stage.
     */
    protected TSBSAMLChangeSPSessionStageEvent FOnChangeSessionStage = new TSBSAMLChangeSPSessionStageEvent();
    /**
     * Receives the built SP metadata in saveMetadata just before it is written to the stream, so
     * additions made here appear in the output.
     */
    protected TSBSAMLMetadataPreparedEvent FOnMetadataPrepared = new TSBSAMLMetadataPreparedEvent();
    /**
     * Consulted when the metadata root is an entities descriptor. Each nested entity descriptor is
     * offered in order, and the one the handler marks is the one configureFromMetadata uses.
     */
    protected TSBSAMLChooseMetadataDescriptorEvent FOnChooseMetadataIDPDescriptor = new TSBSAMLChooseMetadataDescriptorEvent();
    /**
     * Attached to every binding object this class creates, outgoing and incoming, so one handler
     * sees each XML document a binding prepares.
     */
    protected TSBSAMLBindingXMLPreparedEvent FOnBindingXMLPreparedEvent = new TSBSAMLBindingXMLPreparedEvent();
    /**
     * Receives every binding object before use, with a mode that tells outgoing request, outgoing
     * response, incoming request and incoming response apart.
     */
    protected TSBSAMLBeforeBindingUseEvent FOnBeforeBindingUse = new TSBSAMLBeforeBindingUseEvent();
    /**
     * Called by chooseNameIDFormat after the default format has been set, so the handler can
     * override the NameID policy of each AuthnRequest.
     */
    protected TSBSAMLChooseNameIDPolicyEvent FOnChooseNameIDPolicy = new TSBSAMLChooseNameIDPolicyEvent();
    /**
     * Called when an IdP reply carries a non-success status. In loadResponse it receives an HTTP
     * error code and a redirect location it may fill. In resolveArtifact it is informed of the
     * status after an artifact response.
     */
    protected TSBSAMLResponderErrorEvent FOnResponderError = new TSBSAMLResponderErrorEvent();
    /**
     * Called by setResponseStatus for every status this component sets. The handler may change the
     * code, the body message and whether the session is destroyed.
     */
    protected TSBSAMLResponseStatusCodeEvent FOnResponseStatusCode = new TSBSAMLResponseStatusCodeEvent();
    /**
     * Optional replay guard. processResponse rejects with 400 any single assertion the cache
     * already holds and adds every new one. When null, no replay check takes place.
     */
    protected TElSAMLCustomOneTimeUseCache FAssertionsOneTimeUseCache;
    /**
     * True when the session must end with this request. createResponse sets it for non-success
     * SAML statuses, and setResponseStatus assigns it on every call. sendResponse reads it to
     * decide on destroySession and to skip setting cookies.
     */
    protected boolean FDestroySession;
    /**
     * Whether the current request path is listed in FProtectedResources, computed in
     * processHeaders. Protected paths start or continue the SAML exchange instead of being
     * supplied directly.
     */
    protected boolean FProtected;
    /**
     * Relay state recovered from the incoming binding in loadResponse and cleared for each
     * request. getRequestedResourceURL and the redirect in sendResponse prefer it to the request
     * URL.
     */
    protected String FRelayState;
    /**
     * Holds all sessions. It must be assigned before requests arrive, since processHeaders throws
     * when it is null. Lookups cast its entries to TElSAMLSPSession, so it must hold only that
     * kind.
     */
    protected TElCustomSessionManager FSessionMgr;
    /**
     * Signs the SP metadata produced by saveMetadata, but only when FSignMetadata is also true.
     */
    protected TElX509Certificate FMetaSigningCertificate;
    /**
     * Accumulates the request body from doData. It is emptied in processHeaders and rewound before
     * processing, so binding detection and loading read it from the start.
     */
    protected TElMemoryStream FData = new TElMemoryStream();
    /**
     * Response body built during processing, such as a SOAP reply, a POST form, metadata or error
     * text. sendResponse sends it when no resource is supplied and empties it afterwards in every
     * case.
     */
    protected TElMemoryStream FResponse = new TElMemoryStream();
    /**
     * Embedded server created and wired in the constructor. Every network event of this component
     * originates there, and Destroy frees it.
     */
    protected TElHTTPSServer FHTTPSServer;
    /**
     * Size of the buffer passed to OnResourceRead. The default is 1 << 20, that is 1,048,576 bytes
     * per read.
     */
    protected int FSendBufferSize;
    /**
     * Server header value. sendResponse sets it on the response only when it is non-empty.
     */
    protected String FServerName;
    /**
     * Set by supplyResource and reset to false in processHeaders. When true, it tells sendResponse
     * to stream the requested resource or redirect to it instead of sending FResponse.
     */
    protected boolean FSupplyResource;
    /**
     * Paths that need SAML authentication. isResourceProtected compares the rewritten request URL
     * with each entry for exact equality, so no prefix or pattern matching applies.
     */
    protected TElStringList FProtectedResources;
    // Certificate storage handed to the signature handler.
    protected TElCustomCertStorage FCertStorage;
    /**
     * IdP endpoint lists holding TElSAMLEndpoint items, filled by the add methods or by
     * configureFromMetadata. The getIDPSSO-style lookups return the first item whose binding
     * equals the one asked for. Destroy frees the items only when FOwnLists is true.
     */
    protected ArrayList FIDPSingleSignOnServices;
    protected ArrayList FIDPSingleLogoutServices;
    protected ArrayList FIDPArtifactResolutionServices;
    protected ArrayList FIDPAttributeQueryServices;
    /**
     * Session of the request being handled, found or created in processHeaders. Many methods
     * dereference it without a null check, so they may run only during request processing.
     */
    protected TElSAMLSPSession FCurrentSession;
	// endpoint paths, appended to FURL
    protected String FACS;
    protected String FSLS;
    protected String FARS;
    /**
     * Logout trigger path. Unlike the other endpoints, isResourceSpecial matches it when this
     * value ends with the request path. processRequest starts an IdP logout from it only in stage
     * ordinal 3.
     */
    protected String FLogoutPage;
    /**
     * Metadata path. Requests to it get supplyMetadata in any stage, and FURL plus this value is
     * the SP entity ID, the default issuer and the input for the computed SourceID.
     */
    protected String FMetadataURL;
    /**
     * After a completed single logout, a non-empty value makes the reply a 302 to it; otherwise
     * the reply is 200.
     */
    protected String FRedirectOnLogoutPage;
    /**
     * IdP entity ID, set from metadata by configureFromMetadata. calculateIDPSourceID derives the
     * IdP SourceID from it.
     */
    protected String FIDPEntityID;
    /**
     * IdP SourceID compared with the source ID of each incoming artifact in loadResponse. A
     * mismatch gives status 500 and no response.
     */
    protected byte[] FIDPSourceID;
    /**
     * XML fetched from artifact storage by the artifact resolution branch of processRequest.
     * createResponse parses it into the embedded element of the ArtifactResponse it returns.
     */
    protected String FArtifact;
    /**
     * SP SourceID. When it is empty, getSourceID computes one from FURL plus FMetadataURL on each
     * call, and sendAuthnRequest leaves the artifact's own source ID as initialized.
     */
    protected byte[] FSourceID;
    /**
     * Value of the cookie named Path, read by processCookies. In access level ordinal 1,
     * supplyResource serves only this path.
     */
    protected String FRequestedPath;
    /**
     * When true and FIDPSourceID is empty, calculateIDPSourceID derives the IdP SourceID from
     * FIDPEntityID.
     */
    protected boolean FAutoIDPSourceID;
    /**
     * When true and the session is not yet marked redirected, supplying a resource answers 301 to
     * it and sets that mark. Later requests for the resource then stream it.
     */
    protected boolean FRedirectToSuppliedResource;
    /**
     * Base prefix joined with the endpoint paths to form absolute locations, destinations, the
     * issuer, the entity ID and the relay state. getRequestedResourceURL strips it again.
     */
    protected String FURL;
    /**
     * Store keyed by artifact message handle. It is required by the artifact binding of outgoing
     * requests and by the artifact resolution endpoint, which throw when it is missing.
     */
    protected TElCustomArtifactStorage FArtifactStorage;
    /**
     * Cookie names. The first carries the session ID for every session, and the second carries the
     * SAML session ID once authentication has completed. processCookies matches incoming cookies
     * by these names.
     */
    protected String FSessionCookieName;
    protected String FSAMLSessionCookieName;
    /**
     * NameID formats the IdP supports, together with the index of the one chooseNameIDFormat uses.
     * A negative index or an empty list falls back to the transient format.
     */
    protected TElStringList FIDPNameIDFormats;
    protected int FIDPNameIDFormatIndex;
    /**
     * Format that configureFromMetadata looks up in the IdP's list in order to set the index.
     */
    protected String FIDPPreferredNameIDFormat;
    /**
     * Binding for messages this SP sends to the IdP: 8 redirect, 16 POST and 32 artifact, as the
     * switches in sendAuthnRequest and processRequest show. It also selects which IdP endpoint is
     * used.
     */
    protected short FSPToIDPBinding;
    /**
     * Binding requested for the IdP's reply. It is written as ProtocolBinding in each AuthnRequest
     * and is used by saveMetadata to mark the default assertion consumer service.
     */
    protected short FPreferredIDPToSPBinding;
    /**
     * Controls the SAML session cookie path: ordinal 0 gives Path=/, and other values give the URL
     * the session started on. At ordinal 1 it also restricts supplyResource to FRequestedPath.
     */
    protected TSBSAMLAccessLevel FAccessLevel;
    /**
     * Session lifetime in milliseconds, passed to session generation. When positive, the session
     * cookies carry an Expires attribute. The default is 2 * 3600 * 1000 = 7,200,000 ms, that is
     * two hours.
     */
    protected int FSessionTTL;
    /**
     * Largest allowed gap, in milliseconds, between an incoming message's IssueInstant and now, in
     * either direction. With the default 30 * 1000 = 30,000, a message stamped 31 s away is
     * refused.
     */
    protected int FMaxIssueInstantTimeDiff;
    /**
     * Bit masks of the bindings published in metadata, using the same codes as FSPToIDPBinding.
     * With the default 56 = 8 + 16 + 32, assertion consumer entries appear for all three, but
     * single logout entries appear only for 8 and 16, since saveMetadata tests no other bits for
     * it.
     */
    protected short FSLSBindings;
    protected short FACSBindings;
    /**
     * Artifact resolution bindings, default 2, the SOAP code. saveMetadata publishes this endpoint
     * as SOAP whenever its path is set, without reading this mask.
     */
    protected short FARSBindings;
    /**
     * When non-empty, each AuthnRequest asks for this single authentication context class.
     */
    protected String FRequireAuthnContextClass;
    // The current request being processed.
    protected TElHTTPServerRequestParams FCurrentRequest;
    // The response to output to client's browser.
    protected TElHTTPServerResponseParams FCurrentResponse;
    /**
     * Signing switches for metadata, AuthnRequest and LogoutRequest messages. Requests are signed
     * with FSigningCertificate, while metadata uses FMetaSigningCertificate.
     */
    protected boolean FSignMetadata;
    protected boolean FSignAuthnRequests;
    protected boolean FSignLogoutRequests;
    /**
     * Verifies signatures on incoming messages. loadRequest and loadResponse always attach it,
     * while resolveArtifact attaches it only when it is set.
     */
    protected TElX509Certificate FIDPSigningCertificate;
    /**
     * Set from IdP metadata key descriptors that have encryption use or no stated use.
     */
    protected TElX509Certificate FIDPEncryptionCertificate;
    // Certificate used to sign outgoing AuthnRequest messages.
    protected TElX509Certificate FSigningCertificate;
    /**
     * Decrypts encrypted assertions in processResponse, and is published in the SP metadata as the
     * encryption key.
     */
    protected TElX509Certificate FEncryptionCertificate;
    /**
     * AllowCreate value of the NameID policy in each AuthnRequest; the default is true.
     */
    protected boolean FIDPAllowCreateIdentifier;
    /**
     * When true, ArtifactResolve requests are signed with FSigningCertificate and FCertStorage.
     */
    protected boolean FSignArtifactResolveRequests;
    /**
     * IdP metadata, either loaded by loadIDPMetadata or assigned through setMetadata.
     * configureFromMetadata reads its root element.
     */
    protected TElSAMLMetadata FMetadata;
    /**
     * When set, loadIDPMetadata verifies the loaded metadata's signature with it.
     */
    protected TElX509Certificate FIDPMetaSigningCertificate;
    /**
     * True only when loadIDPMetadata created FMetadata. Destroy and setMetadata free the metadata
     * only in that case.
     */
    protected boolean FOwnMetadata;
    /**
     * Whether Destroy frees the endpoint objects held in the four IdP lists; the list containers
     * are freed either way.
     */
    protected boolean FOwnLists;

    static {
        // The helper called here has an empty body.
        fpc_init_typed_consts_helper();
    }

    /**
     * Searches the entities descriptor tree for an entity descriptor accepted by the
     * OnChooseMetadataIDPDescriptor handler and stores it in Result[0].
     */
    public static final void configureFromMetadataChooseDescriptor(SBSAMLServiceProviderNestedVars nestedVars, EventSender Sender, TElSAMLEntitiesDescriptorElement Root, TElSAMLEntityDescriptorElement[] Result) {
        int J;
        int Last;
        // The flag starts false and is shared by all descriptors at this level. A handler that
        // never sets it therefore accepts none.
        TSBBoolean UseMetadata = new TSBBoolean();
        TSBBoolean.assign(false).fpcDeepCopy(UseMetadata);
        {
            J = 0;
            Last = Root.getEntities().getCount() - 1;
            Label1:
            while (true) {
                if (!(J <= Last)) {
                    break Label1;
                }
                // Only entity descriptors are offered to the handler, in list order. The first
                // accepted one is stored in Result[0] and ends the search at this level.
                if ((Root.getEntities().getItem(J) instanceof TElSAMLEntityDescriptorElement)) {
                    (nestedVars.self.FOnChooseMetadataIDPDescriptor).invoke(Sender, ((TElSAMLEntityDescriptorElement) ((Root.getEntities().getItem(J)))), UseMetadata);
                    if (TSBBoolean.assign(UseMetadata)) {
                        Result[0] = ((TElSAMLEntityDescriptorElement) ((Root.getEntities().getItem(J))));
                        return;
                    }
                } else if ((Root.getEntities().getItem(J) instanceof TElSAMLEntitiesDescriptorElement)) {
                    // Nested groups are searched recursively with the same Result array. The loop
                    // here continues after the call, so a later sibling the handler also accepts
                    // replaces a match found deeper.
                    configureFromMetadataChooseDescriptor(nestedVars, Sender, ((TElSAMLEntitiesDescriptorElement) ((Root.getEntities().getItem(J)))), Result);
                } else {
                    // Any other kind of child stops the search with an exception.
                    throw new EElSAMLSPError("Metadata is incomplete");
                }
                ++J;
            }
        }
    }


    /**
     * Creates the embedded server, wires its events to this object's do* methods and sets default
     * endpoint paths, cookie names, bindings and limits. The session manager is left unset and
     * must be assigned before the first request.
     */
    public TElSAMLServiceProvider() {
        super();
        FHTTPSServer = new TElHTTPSServer();
        FHTTPSServer.setSendForbiddenAuto(false);
        FSendBufferSize = 1 << 20;
        FServerName = "ObnoRix SAML SP";
        // Each handler names a method of this class together with its parameter types. Renaming a
        // do* method or changing its parameters breaks this wiring, and the compiler does not
        // check the string.
        FHTTPSServer.setOnRequestHeadersReceived(new TSBHTTPRequestHeadersEvent(this, "doRequestHeadersReceived", new Class[]{EventSender.class, TElHTTPServerRequestParams.class, TSBBoolean.class}));
        FHTTPSServer.setOnData(new TSBDataEvent(this, "doData", new Class[]{EventSender.class, (new byte[]{}).getClass()}));
        FHTTPSServer.setOnRequestBodyReceived(new TSBHTTPRequestBodyEvent(this, "doRequestBodyReceived", new Class[]{EventSender.class, TElHTTPServerRequestParams.class}));
        FHTTPSServer.setOnSend(new TSBSendEvent(this, "doSend", new Class[]{EventSender.class, (new byte[]{}).getClass()}));
        FHTTPSServer.setOnReceive(new TSBReceiveEvent(this, "doReceive", new Class[]{EventSender.class, (new byte[]{}).getClass(), Integer.TYPE, TSBInteger.class}));
        FHTTPSServer.setOnOpenConnection(new TSBOpenConnectionEvent(this, "doOpenConnection", new Class[]{EventSender.class}));
        FHTTPSServer.setOnSSLError(new TSBErrorEvent(this, "doSSLError", new Class[]{EventSender.class, Integer.TYPE, Boolean.TYPE, Boolean.TYPE}));
        FHTTPSServer.setOnCloseConnection(new TSBCloseConnectionEvent(this, "doCloseConnection", new Class[]{EventSender.class, TSBCloseReason.class}));
        // SSL mode starts off. OnBeforeHTTPSServerUse sees the server before open() and can switch
        // it on.
        FHTTPSServer.setSSLMode(false);
        FProtectedResources = new TElStringList();
        FIDPSingleSignOnServices = new ArrayList();
        FIDPSingleLogoutServices = new ArrayList();
        FIDPArtifactResolutionServices = new ArrayList();
        FIDPAttributeQueryServices = new ArrayList();
        // Default endpoint paths, relative to FURL, for the assertion consumer, single logout,
        // artifact resolution, logout trigger and metadata endpoints.
        FACS = "/sp/AssertionConsumerService";
        FSLS = "/sp/SingleLogoutService";
        FARS = "/sp/ArtifactResolutionService";
        FLogoutPage = "/sp/logout";
        FMetadataURL = "/sp/metadata";
        FRedirectOnLogoutPage = SBStrUtils.EmptyString;
        // Empty source IDs. The IdP one is derived on demand from the entity ID, and the SP one is
        // computed from FURL plus FMetadataURL by getSourceID.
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
        // The format list starts with the transient format at index 0, so chooseNameIDFormat has a
        // value before any metadata is loaded.
        FIDPNameIDFormats.add("urn:oasis:names:tc:SAML:2.0:nameid-format:transient");
        FIDPNameIDFormatIndex = 0;
        FIDPPreferredNameIDFormat = "urn:oasis:names:tc:SAML:2.0:nameid-format:transient";
        // Redirect (8) for requests to the IdP and POST (16) for the IdP's reply.
        FSPToIDPBinding = 8;
        FPreferredIDPToSPBinding = 16;
        FAccessLevel = TSBSAMLAccessLevel.salDomain;
        // Session lifetime of 7,200,000 ms, followed by a clock tolerance of 30,000 ms.
        FSessionTTL = 2 * 3600 * 1000;
        FMaxIssueInstantTimeDiff = 30 * 1000;
        // 56 = 8 + 16 + 32 for the single logout and assertion consumer bindings, and 2 for
        // artifact resolution.
        FSLSBindings = 56;
        FACSBindings = 56;
        FARSBindings = 2;
        FRequireAuthnContextClass = SBStrUtils.EmptyString;
        FSignMetadata = false;
        FSignAuthnRequests = false;
        FSignLogoutRequests = false;
        FSignArtifactResolveRequests = false;
        FIDPAllowCreateIdentifier = true;
        // Metadata is not owned until loadIDPMetadata creates it, while the endpoint objects in
        // the IdP lists are owned from the start.
        FOwnMetadata = false;
        FOwnLists = true;
    }

    public static void fpc_init_typed_consts_helper() {
    }

    /**
     * Frees the server, both buffers, the string lists, owned metadata, owned endpoint objects,
     * the list containers and all six certificate fields. The base class is released last.
     */
    @Override
    public void Destroy() {
        Object[] httpsServerRef = {FHTTPSServer};
        SBUtils.freeAndNil(httpsServerRef);
        FHTTPSServer = (TElHTTPSServer) httpsServerRef[0];
        Object[] dataRef = {FData};
        SBUtils.freeAndNil(dataRef);
        FData = (TElMemoryStream) dataRef[0];
        Object[] responseRef = {FResponse};
        SBUtils.freeAndNil(responseRef);
        FResponse = (TElMemoryStream) responseRef[0];
        Object[] protectedResourcesRef = {FProtectedResources};
        SBUtils.freeAndNil(protectedResourcesRef);
        FProtectedResources = (TElStringList) protectedResourcesRef[0];
        Object[] nameIDFormatsRef = {FIDPNameIDFormats};
        SBUtils.freeAndNil(nameIDFormatsRef);
        FIDPNameIDFormats = (TElStringList) nameIDFormatsRef[0];
        // Metadata assigned through setMetadata belongs to the caller and is left alone.
        if (FMetadata != null && FOwnMetadata) {
            Object[] metadataRef = {FMetadata};
            SBUtils.freeAndNil(metadataRef);
            FMetadata = (TElSAMLMetadata) metadataRef[0];
        }
        String[] urlRef = {FURL};
        SBUtils.releaseString(urlRef);
        FURL = urlRef[0];
        String[] acsRef = {FACS};
        SBUtils.releaseString(acsRef);
        FACS = acsRef[0];
        String[] slsRef = {FSLS};
        SBUtils.releaseString(slsRef);
        FSLS = slsRef[0];
        String[] arsRef = {FARS};
        SBUtils.releaseString(arsRef);
        FARS = arsRef[0];
        String[] logoutPageRef = {FLogoutPage};
        SBUtils.releaseString(logoutPageRef);
        FLogoutPage = logoutPageRef[0];
        String[] sessionCookieNameRef = {FSessionCookieName};
        SBUtils.releaseString(sessionCookieNameRef);
        FSessionCookieName = sessionCookieNameRef[0];
        String[] samlSessionCookieNameRef = {FSAMLSessionCookieName};
        SBUtils.releaseString(samlSessionCookieNameRef);
        FSAMLSessionCookieName = samlSessionCookieNameRef[0];
        String[] authnContextClassRef = {FRequireAuthnContextClass};
        SBUtils.releaseString(authnContextClassRef);
        FRequireAuthnContextClass = authnContextClassRef[0];
        String[] artifactRef = {FArtifact};
        SBUtils.releaseString(artifactRef);
        FArtifact = artifactRef[0];
        String[] preferredNameIDFormatRef = {FIDPPreferredNameIDFormat};
        SBUtils.releaseString(preferredNameIDFormatRef);
        FIDPPreferredNameIDFormat = preferredNameIDFormatRef[0];
        String[] requestedPathRef = {FRequestedPath};
        SBUtils.releaseString(requestedPathRef);
        FRequestedPath = requestedPathRef[0];
        byte[][] idpSourceIDRef = {FIDPSourceID};
        SBUtils.releaseArray(idpSourceIDRef);
        FIDPSourceID = idpSourceIDRef[0];
        byte[][] sourceIDRef = {FSourceID};
        SBUtils.releaseArray(sourceIDRef);
        FSourceID = sourceIDRef[0];
        // Endpoint items are freed only when owned; the containers themselves are freed below in
        // any case.
        if (FOwnLists) {
            SBXMLSAMLCore.freeList(FIDPSingleSignOnServices);
            SBXMLSAMLCore.freeList(FIDPSingleLogoutServices);
            SBXMLSAMLCore.freeList(FIDPArtifactResolutionServices);
            SBXMLSAMLCore.freeList(FIDPAttributeQueryServices);
        }
        Object[] singleSignOnServicesRef = {FIDPSingleSignOnServices};
        SBUtils.freeAndNil(singleSignOnServicesRef);
        FIDPSingleSignOnServices = (ArrayList) singleSignOnServicesRef[0];
        Object[] singleLogoutServicesRef = {FIDPSingleLogoutServices};
        SBUtils.freeAndNil(singleLogoutServicesRef);
        FIDPSingleLogoutServices = (ArrayList) singleLogoutServicesRef[0];
        Object[] artifactResolutionServicesRef = {FIDPArtifactResolutionServices};
        SBUtils.freeAndNil(artifactResolutionServicesRef);
        FIDPArtifactResolutionServices = (ArrayList) artifactResolutionServicesRef[0];
        Object[] attributeQueryServicesRef = {FIDPAttributeQueryServices};
        SBUtils.freeAndNil(attributeQueryServicesRef);
        FIDPAttributeQueryServices = (ArrayList) attributeQueryServicesRef[0];
        Object[] idpSigningCertificateRef = {FIDPSigningCertificate};
        SBUtils.freeAndNil(idpSigningCertificateRef);
        FIDPSigningCertificate = (TElX509Certificate) idpSigningCertificateRef[0];
        Object[] idpEncryptionCertificateRef = {FIDPEncryptionCertificate};
        SBUtils.freeAndNil(idpEncryptionCertificateRef);
        FIDPEncryptionCertificate = (TElX509Certificate) idpEncryptionCertificateRef[0];
        Object[] idpMetaSigningCertificateRef = {FIDPMetaSigningCertificate};
        SBUtils.freeAndNil(idpMetaSigningCertificateRef);
        FIDPMetaSigningCertificate = (TElX509Certificate) idpMetaSigningCertificateRef[0];
        Object[] signingCertificateRef = {FSigningCertificate};
        SBUtils.freeAndNil(signingCertificateRef);
        FSigningCertificate = (TElX509Certificate) signingCertificateRef[0];
        Object[] encryptionCertificateRef = {FEncryptionCertificate};
        SBUtils.freeAndNil(encryptionCertificateRef);
        FEncryptionCertificate = (TElX509Certificate) encryptionCertificateRef[0];
        Object[] metaSigningCertificateRef = {FMetaSigningCertificate};
        SBUtils.freeAndNil(metaSigningCertificateRef);
        FMetaSigningCertificate = (TElX509Certificate) metaSigningCertificateRef[0];
        super.Destroy();
    }

	
	/**
	 * Adds a new IDP Artifact Resolution Service to the list.
	 */
	public final int addIDPArtifactResolutionService(TElSAMLEndpoint service) {
		// Appends without checking for duplicates and returns the new index. With FOwnLists true,
		// the default, Destroy later frees the endpoint, and configureFromMetadata clears and
		// rebuilds the whole list.
		return FIDPArtifactResolutionServices.add_2(service);
	}
	
	/**
	 * Adds a new IDP Attribute Query Service to the list.
	 */
	public final int addIDPAttributeQueryService(TElSAMLEndpoint service) {
		// Same contract as the other add methods. sendRequest looks in this list for the SOAP code
		// 2 through getIDPAQS.
		return FIDPAttributeQueryServices.add_2(service);
	}
	
	/**
	 * Adds a new IDP Single Logout Service to the list.
	 */
	public final int addIDPSingleLogoutService(TElSAMLEndpoint service) {
		// getIDPSLO searches this list with FSPToIDPBinding when the logout page starts a single
		// logout.
		return FIDPSingleLogoutServices.add_2(service);
	}
	
	/**
	 * Adds a new IDP Single Sign-On Service to the list.
	 */
	public final int addIDPSingleSignOnService(TElSAMLEndpoint service) {
		// getIDPSSO searches this list with FSPToIDPBinding in sendAuthnRequest. Without a match,
		// the request gets status 500.
		return FIDPSingleSignOnServices.add_2(service);
	}
	
	/**
	 * Calculates the IDP SourceID from the IDP entity ID when automatic calculation is on and no SourceID is set.
	 */
	public final void calculateIDPSourceID() {
		// A SourceID that was set explicitly or computed earlier is kept. A later change of
		// FIDPEntityID does not recompute it until the field is emptied again.
		if ((FAutoIDPSourceID) && ((FIDPSourceID == null ? 0 : FIDPSourceID.length) == 0)) {
			FIDPSourceID = SBXMLSAMLCommon.calculateSourceID(FIDPEntityID);
		}
		{
			// Every SBDumper block in this class only logs, and each skips its work when no dumper
			// is set or its level ordinal is 0.
			if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "SAMLSP", "SBSAMLServiceProvider", "TElSAMLServiceProvider", "CalculateIDPSourceID", "FIDPSourceID:");
				SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, "SAMLSP", "SBSAMLServiceProvider", "TElSAMLServiceProvider", "CalculateIDPSourceID", FIDPSourceID, 0, (FIDPSourceID == null ? 0 : FIDPSourceID.length));
			}
		}
	}
	
	/**
	 * Changes the stage of the current session.
	 */
	public final void changeSessionStage(TSBSAMLSPStage stage) {
		{
			if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
				String[] ss = new String[1];
				StrHelper.clearItem(ss, 0);
				ss[0] = "";
				StrHelper.concat(ss, "Stage: ", SBStrUtils.intToStr(stage.fpcOrdinal()));
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "SAMLSP", "SBSAMLServiceProvider", "TElSAMLServiceProvider", "ChangeSessionStage", ss[0]);
			}
		}
		// Requires a current session. destroySession calls this with the finish stage before it
		// drops the session.
		FCurrentSession.setStage(stage);
		// The handler fires only after the stage has been stored, so it sees the new value through
		// the session as well.
		if (FOnChangeSessionStage.method.method != null) {
			FOnChangeSessionStage.invoke(this, FCurrentSession, stage);
		}
	}
	
	/**
	 * Chooses one of the supported NameID formats.
	 */
	public final void chooseNameIDFormat(TElSAMLNameIDPolicyElement nameIDPolicy) {
		String format;
		
		// A negative index occurs when configureFromMetadata did not find the preferred format in
		// the IdP's list, since indexOf then gives -1. The transient format is used in that case.
		if (FIDPNameIDFormats.getCount() > 0 && FIDPNameIDFormatIndex >= 0) {
			format = FIDPNameIDFormats.getString(FIDPNameIDFormatIndex);
		}
		else {
			format = "urn:oasis:names:tc:SAML:2.0:nameid-format:transient";
		}
		// The chosen format is stored first. The OnChooseNameIDPolicy handler can then override it
		// or any other policy field.
		nameIDPolicy.setFormat(format);
		if (FOnChooseNameIDPolicy.method.method != null) {
			FOnChooseNameIDPolicy.invoke(this, FCurrentSession, nameIDPolicy);
		}
		{
			if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
				String[] ss = new String[1];
				StrHelper.clearItem(ss, 0);
				ss[0] = "";
				StrHelper.concat(ss, "NameIDPolicy Format: ", nameIDPolicy.getFormat());
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "SAMLSP", "SBSAMLServiceProvider", "TElSAMLServiceProvider", "ChooseNameIDFormat", ss[0]);
				String[] ss1 = new String[1];
				StrHelper.clearItem(ss1, 0);
				ss1[0] = "";
				StrHelper.concat(ss1, "NameIDPolicy SPNameQualifier: ", nameIDPolicy.getSPNameQualifier());
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "SAMLSP", "SBSAMLServiceProvider", "TElSAMLServiceProvider", "ChooseNameIDFormat", ss1[0]);
				String[] ss2 = new String[1];
				StrHelper.clearItem(ss2, 0);
				ss2[0] = "";
				StrHelper.concat(ss2, "NameIDPolicy AllowCreate: ", SBUtils.sbBoolToStr(nameIDPolicy.getAllowCreate()));
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "SAMLSP", "SBSAMLServiceProvider", "TElSAMLServiceProvider", "ChooseNameIDFormat", ss2[0]);
				String[] ss3 = new String[1];
				StrHelper.clearItem(ss3, 0);
				ss3[0] = "";
				StrHelper.concat(ss3, "NameIDPolicy UseAllowCreate: ", SBUtils.sbBoolToStr(nameIDPolicy.getUseAllowCreate()));
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "SAMLSP", "SBSAMLServiceProvider", "TElSAMLServiceProvider", "ChooseNameIDFormat", ss3[0]);
			}
		}
	}
	
	@Override
	public void close(boolean aForce) {
		// Only the embedded server holds connections, so closing delegates to it.
		FHTTPSServer.close(aForce);
	}
	
	/**
	 * Extracts service settings from metadata.
	 */
	public final void configureFromMetadata() {
		// Gathers the IdP's entity ID, certificates, endpoint lists and NameID formats from
		// FMetadata, which must be set. loadIDPMetadata and setMetadata both call it.
		$SBSAMLServiceProvider$$_fpc_nestedvars$170 nestedVars = new $SBSAMLServiceProvider$$_fpc_nestedvars$170();
		nestedVars.$self = this;
		TElSAMLEntityDescriptorElement srcEntityDescriptor;
		
		// A single entity descriptor is used directly. An entities descriptor needs
		// OnChooseMetadataIDPDescriptor to pick one, and any other root counts as incomplete.
		if (!(nestedVars.$self.FMetadata.getRootElement() instanceof TElSAMLEntityDescriptorElement)) {
			if (nestedVars.$self.FMetadata.getRootElement() instanceof TElSAMLEntitiesDescriptorElement) {
				if (nestedVars.$self.FOnChooseMetadataIDPDescriptor.method.method != null) {
					TElSAMLEntityDescriptorElement[] chosenDescriptor;
					chosenDescriptor = new TElSAMLEntityDescriptorElement[1];
					$configureFromMetadata$708$chooseDescriptor(nestedVars, nestedVars.$self, (TElSAMLEntitiesDescriptorElement)nestedVars.$self.FMetadata.getRootElement(), chosenDescriptor);
					srcEntityDescriptor = chosenDescriptor[0];
					// Null here means the handler accepted no descriptor anywhere in the tree.
					if (srcEntityDescriptor == null) {
						throw new EElSAMLSPError("Multiple descriptors are stored in metadata file. Please assign OnChooseMetadataIDPDescriptor event handler to choose the one to use.");
					}
				}
				else {
					throw new EElSAMLSPError("Multiple descriptors are stored in metadata file. Please assign OnChooseMetadataIDPDescriptor event handler to choose the one to use.");
				}
			}
			else {
				throw new EElSAMLSPError("Metadata is incomplete");
			}
		}
		else {
			srcEntityDescriptor = (TElSAMLEntityDescriptorElement)nestedVars.$self.FMetadata.getRootElement();
		}
		
		// The entity ID feeds calculateIDPSourceID, but an IdP SourceID that is already set is not
		// recalculated from it.
		String entityID = srcEntityDescriptor.getEntityID();
		nestedVars.$self.FIDPEntityID = entityID;
		{
			if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
				String[] ss = new String[1];
				StrHelper.clearItem(ss, 0);
				ss[0] = "";
				StrHelper.concat(ss, "EntityDescriptor EntityID: ", srcEntityDescriptor.getEntityID());
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "SAMLSP", "SBSAMLServiceProvider", "TElSAMLServiceProvider", "ConfigureFromMetadata", ss[0]);
			}
		}
		// Index of the attribute authority descriptor. With several IdP SSO or attribute authority
		// descriptors, the last one of each kind wins. For example, IdP SSO descriptors at
		// positions 0 and 2 leave idpDescr at 2.
		int d = -1;
		int idpDescr = -1;
		for(int i = 0; i <= srcEntityDescriptor.getDescriptors().getCount()-1; i++) {
			if (srcEntityDescriptor.getDescriptors().getItem(i) instanceof TElSAMLIDPSSODescriptorElement) {
				idpDescr = i;
			}
			else {
				if (srcEntityDescriptor.getDescriptors().getItem(i) instanceof TElSAMLAttributeAuthorityDescriptorElement) {
					d = i;
				}
			}
		}
		// Without an IdP SSO descriptor, nothing can be configured.
		if (idpDescr == -1) {
			throw new EElSAMLSPError("Metadata is incomplete");
		}
		
		TElSAMLKeyDescriptorElement kd;
		TElSAMLIDPSSODescriptorElement descr = (TElSAMLIDPSSODescriptorElement)srcEntityDescriptor.getDescriptors().getItem(idpDescr);
		// An empty ValidUntil means no expiry. Otherwise, metadata past that instant is refused.
		if ((!SBUtils.dateTimeEquals(descr.getValidUntil(), SBUtils.emptyDateTime())) && (SBUtils.dateTimeAfter(SBXMLSAMLCore.currentDateTime(), descr.getValidUntil()))) {
			throw new EElSAMLSPError("Matadata expired");
		}
		// Only the first certificate of each key descriptor is taken. When two descriptors share a
		// use, the later one replaces the earlier certificate.
		for(int i = 0; i <= descr.getKeyDescriptors().getCount()-1; i++) {
			kd = (TElSAMLKeyDescriptorElement)descr.getKeyDescriptors().getItem(i);
			TElMemoryCertStorage certStorage = new TElMemoryCertStorage();
			try {
				kd.getKeyInfo().extractAllCertificates(certStorage);
				// A key descriptor without an extractable certificate is treated as an error
				// rather than skipped.
				if (certStorage.getCount() == 0) {
					throw new EElSAMLSPError("Metadata: wrong KeyDescriptor element");
				}
				// Use ordinal 1 sets only the encryption certificate, ordinal 2 only the signing
				// certificate, and ordinal 0 both through the fall-through. Any other ordinal is
				// an error.
				switch (kd.getUse().fpcOrdinal()) {
					case 1:
						setIDPEncryptionCertificate(certStorage.getCertificate(0));
						break;
					case 0:
						// unspecified use: the key serves both for encryption and signing
						setIDPEncryptionCertificate(certStorage.getCertificate(0));
					case 2:
						setIDPSigningCertificate(certStorage.getCertificate(0));
						break;
					default:
						throw new EElSAMLSPError("Metadata: wrong KeyDescriptor element");
				}
			} finally{
				// The temporary storage is freed whether or not extraction failed.
				SBUtils.freeAndNil(new Object[]{ certStorage });
			}
		}
		
		// Each endpoint list is cleared and rebuilt from the descriptor. strToBinding converts the
		// binding names to the numeric codes used elsewhere.
		nestedVars.$self.FIDPSingleLogoutServices.clear();
		for(int i = 0; i <= descr.getSingleLogoutServices().getCount()-1; i++) {
			TElSAMLSingleLogoutServiceElement s_SLSE = (TElSAMLSingleLogoutServiceElement)descr.getSingleLogoutServices().getItem(i);
			TElSAMLEndpoint ep = new TElSAMLEndpoint();
			ep.setBinding(TElSAMLBinding.strToBinding(s_SLSE.getBinding()));
			ep.setLocation(s_SLSE.getLocation());
			FIDPSingleLogoutServices.add_2(ep);
		}
		nestedVars.$self.FIDPSingleSignOnServices.clear();
		for(int i = 0; i <= descr.getSingleSignOnServices().getCount()-1; i++) {
			TElSAMLSingleSignOnServiceElement s_SSOSE = (TElSAMLSingleSignOnServiceElement)descr.getSingleSignOnServices().getItem(i);
			TElSAMLEndpoint ep = new TElSAMLEndpoint();
			ep.setBinding(TElSAMLBinding.strToBinding(s_SSOSE.getBinding()));
			ep.setLocation(s_SSOSE.getLocation());
			FIDPSingleSignOnServices.add_2(ep);
		}
		nestedVars.$self.FIDPArtifactResolutionServices.clear();
		for(int i = 0; i <= descr.getArtifactResolutionServices().getCount()-1; i++) {
			TElSAMLArtifactResolutionServiceElement s_ARSE = (TElSAMLArtifactResolutionServiceElement)descr.getArtifactResolutionServices().getItem(i);
			TElSAMLEndpoint ep = new TElSAMLEndpoint();
			ep.setBinding(TElSAMLBinding.strToBinding(s_ARSE.getBinding()));
			ep.setLocation(s_ARSE.getLocation());
			FIDPArtifactResolutionServices.add_2(ep);
		}
		// The format list is replaced entirely by the IdP's, so formats added by hand beforehand
		// are lost.
		nestedVars.$self.FIDPNameIDFormats.clear();
		for(int i = 0; i <= descr.getNameIDFormats().getCount()-1; i++) {
			FIDPNameIDFormats.add(descr.getNameIDFormats().getString(i));
		}
		// Metadata without formats restores the transient default and index 0. Otherwise the
		// preferred format decides the index, which is -1 when the IdP does not list it.
		if (FIDPNameIDFormats.getCount() == 0) {
			FIDPNameIDFormats.add("urn:oasis:names:tc:SAML:2.0:nameid-format:transient");
			nestedVars.$self.FIDPNameIDFormatIndex = 0;
			nestedVars.$self.FIDPPreferredNameIDFormat = "urn:oasis:names:tc:SAML:2.0:nameid-format:transient";
		}
		else {
			if ((FIDPPreferredNameIDFormat == null ? 0 : FIDPPreferredNameIDFormat.length()) > 0) {
				nestedVars.$self.FIDPNameIDFormatIndex = FIDPNameIDFormats.indexOf(FIDPPreferredNameIDFormat);
			}
		}
		
		// Attribute query services are replaced only when an attribute authority descriptor
		// exists; otherwise the earlier list stays as it was.
		if (d >= 0) {
			TElSAMLAttributeAuthorityDescriptorElement aad = (TElSAMLAttributeAuthorityDescriptorElement)srcEntityDescriptor.getDescriptors().getItem(d);
			nestedVars.$self.FIDPAttributeQueryServices.clear();
			for(int i = 0; i <= aad.getAttributeServices().getCount()-1; i++) {
				TElSAMLAttributeServiceElement s_AE = (TElSAMLAttributeServiceElement)aad.getAttributeServices().getItem(i);
				TElSAMLEndpoint ep = new TElSAMLEndpoint();
				ep.setBinding(TElSAMLBinding.strToBinding(s_AE.getBinding()));
				ep.setLocation(s_AE.getLocation());
				FIDPAttributeQueryServices.add_2(ep);
			}
		}
	}
	
	/**
	 * Creates an Artifact Resolve request from the specified parameters.
	 */
	public final TElSAMLArtifactResolveElement createArtifactResolveRequest(String artifact, String location) {
		{
			if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
				String[] ss = new String[1];
				StrHelper.clearItem(ss, 0);
				ss[0] = "";
				StrHelper.concat(ss, "Artifact: ", artifact);
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "SAMLSP", "SBSAMLServiceProvider", "TElSAMLServiceProvider", "CreateArtifactResolveRequest", ss[0]);
				String[] ss1 = new String[1];
				StrHelper.clearItem(ss1, 0);
				ss1[0] = "";
				StrHelper.concat(ss1, "Location: ", location);
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "SAMLSP", "SBSAMLServiceProvider", "TElSAMLServiceProvider", "CreateArtifactResolveRequest", ss1[0]);
			}
		}
		
		// Builds an ArtifactResolve for the given artifact and location. The caller owns the
		// request and any signature handler attached here; resolveArtifact frees both.
		TElSAMLArtifactResolveElement request = new TElSAMLArtifactResolveElement();
		request.setVersion("2.0");
		// Each request gets a fresh ID, and resolveArtifact derives the InResponseTo value it
		// expects from it.
		request.setID(SBXMLSAMLCore.generateID());
		request.setIssueInstant(SBXMLSAMLCore.currentDateTime());
		request.setDestination(location);
		request.setIssuer(new TElSAMLIssuerElement());
		String[] issuerValue = new String[1];
		StrHelper.clearItem(issuerValue, 0);
		issuerValue[0] = "";
		// The issuer here is always FURL plus FMetadataURL; FIssuer is not consulted.
		StrHelper.concat(issuerValue, FURL, FMetadataURL);
		request.getIssuer().setValue(issuerValue[0]);
		request.setArtifact(artifact);
		// Signing uses FSigningCertificate together with FCertStorage.
		if (FSignArtifactResolveRequests) {
			TElSAMLSignatureHandler hndlr = new TElSAMLSignatureHandler();
			hndlr.setCertificate(FSigningCertificate);
			hndlr.setCertStorage(FCertStorage);
			hndlr.setCanonicalizationMethod((short) 3);
			request.setHandler(hndlr);
			request.setSigned(true);
		}
		return request;
	}
	
	/**
	 * Same as createResponse(String, String) with an empty second string.
	 */
	public final void createResponse(String inResponseTo) {
		// The single argument is used as the status code with an empty sub-status, as
		// processRequest does when it passes the Success status.
		createResponse(inResponseTo, SBStrUtils.EmptyString);
	}
	
	/**
	 * Create SAML response data
	 * 
	 */
	public final void createResponse(String statusCode, String subStatusCode)
	{
		TElDumper dumper1 = SBDumper.Dumper;
		if (dumper1 != null && dumper1.getLevel().fpcOrdinal() != 0) {
			String[] statusText = new String[] { "" };
			ArrayHelper.concat(statusText, "StatusCode: ", statusCode);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "SAMLSP", "SBSAMLServiceProvider", "TElSAMLServiceProvider", "CreateResponse", statusText[0]);
			String[] subStatusText = new String[] { "" };
			ArrayHelper.concat(subStatusText, "SubStatusCode: ", subStatusCode);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "SAMLSP", "SBSAMLServiceProvider", "TElSAMLServiceProvider", "CreateResponse", subStatusText[0]);
		}
		// Any status other than Success marks the session for destruction. The setResponseStatus
		// call below assigns that flag again according to its own rule.
		if (!SBStrUtils.stringEquals(statusCode, "urn:oasis:names:tc:SAML:2.0:status:Success")) {
			FDestroySession = true;
		}
		// createByRequest chooses the reply type from the request that loadRequest stored on the
		// session, so a session request must be present.
		TElSAMLStatusResponseType response = TElSAMLStatusResponseType.createByRequest(TElSAMLStatusResponseType.class, FCurrentSession.getRequest());
		TElSAMLSignatureHandler handler = null;
		try {
			response.setVersion("2.0");
			response.setID(SBXMLSAMLCore.generateID());
			// InResponseTo ties the reply to the incoming request's ID.
			response.setInResponseTo(FCurrentSession.getRequest().getID());
			response.setIssueInstant(SBXMLSAMLCore.currentDateTime());
			
			response.setIssuer(new TElSAMLIssuerElement());
			String[] issuerValue = new String[] { "" };
			ArrayHelper.concat(issuerValue, FURL, FMetadataURL);
			response.getIssuer().setValue(issuerValue[0]);
			
			response.setStatus(new TElSAMLStatusElement());
			
			response.getStatus().setStatusCode(new TElSAMLStatusCodeElement());
			response.getStatus().getStatusCode().setValue(statusCode);
			response.getStatus().getStatusCode().setSubValue(subStatusCode);
			
			// Every reply is signed with FSigningCertificate, and the handler is freed in the
			// outer finally.
			handler = new TElSAMLSignatureHandler();
			
			response.setSigned(true);
			
			response.setHandler(handler);
			((TElSAMLSignatureHandler) response.getHandler()).setCertificate(FSigningCertificate);
			
			// The handler sees the response before serialization and can still change it.
			if (FOnResponsePrepared.method.method != null) {
				FOnResponsePrepared.invoke(this, response);
			}
			TElXMLDOMDocument xmlDoc = new TElXMLDOMDocument();
			try {
				// An ArtifactResponse carries the message held in FArtifact as its embedded
				// element, while a LogoutResponse gets nothing extra.
				if (response instanceof TElSAMLArtifactResponseElement) {
					TElXMLDOMElement element = SBXMLUtils.parseElementFromXMLString(FArtifact, xmlDoc);
					((TElSAMLArtifactResponseElement) response).setOptional(element);
				} else if (response instanceof TElSAMLLogoutResponseElement) {
					// logout responses need no extra content
				}
				xmlDoc.appendChild(response.saveToXML(xmlDoc));
				// The SOAP binding wraps the document in an envelope and returns it as text.
				TElSAMLSOAPBinding soap = new TElSAMLSOAPBinding();
				try {
					soap.setOnXMLPrepared(FOnBindingXMLPreparedEvent);
					if (FOnBeforeBindingUse.method.method != null) {
						FOnBeforeBindingUse.invoke(this, soap, TSBSAMLBindingMode.sbmOutgoingResponse);
					}
					String xml = soap.saveResponse(xmlDoc);
					byte[] bxml = SBStrUtils.strToUTF8(xml);
					// The UTF-8 envelope goes into FResponse, which sendResponse sends with this
					// exact content length.
					FResponse.write(bxml, 0, (bxml != null) ? bxml.length : 0);
					
					// No-cache headers keep clients and intermediaries from storing the reply.
					FCurrentResponse.getCustomHeaders().add("Cache-Control: no-cache, no-store, must-revalidate, private");
					FCurrentResponse.getCustomHeaders().add("Pragma: no-cache");
					FCurrentResponse.setContentType("application/soap+xml; charset=utf-8");
					// setResponseStatus assigns FDestroySession again, so the final flag is
					// whatever that call and any OnResponseStatusCode handler decide for status
					// 200.
					setResponseStatus(200);
					{
						String[] ttempVar42 = new String[] { xml };
						SBUtils.releaseString(ttempVar42);
					}
					{
						byte[][] ttempVar39 = new byte[][] { bxml };
						SBUtils.releaseArray(ttempVar39);
					}
				} finally {
					{
						Object[] ttempVar45 = new Object[] { soap };
						SBUtils.freeAndNil(ttempVar45);
						TElSAMLBinding ttempVar44 = (TElSAMLBinding) ttempVar45[0];
					}
				}
			} finally {
				{
					Object[] ttempVar46 = new Object[] { xmlDoc };
					SBUtils.freeAndNil(ttempVar46);
					TElXMLDOMDocument ttempVar43 = (TElXMLDOMDocument) ttempVar46[0];
				}
			}
		} finally {
			// Cleanup frees the signature handler and the response with its tag, then the
			// session's stored request with the DOM document kept as its tag. After this method
			// the session's request object is gone, so callers must not use it.
			if (response.getHandler() != null) {
				Object[] ttempVar47 = new Object[] { handler };
				SBUtils.freeAndNil(ttempVar47);
				TElSAMLSignatureHandler ttempVar36 = (TElSAMLSignatureHandler) ttempVar47[0];
			}
			if (response.getTag() != null) {
				{
					Object[] ttempVar48 = new Object[] { response.getTag() };
					SBUtils.freeAndNil(ttempVar48);
					EventSender ttempVar38 = (EventSender) ttempVar48[0];
				}
			}
			{
				Object[] ttempVar49 = new Object[] { response };
				SBUtils.freeAndNil(ttempVar49);
				TElSAMLStatusResponseType ttempVar35 = (TElSAMLStatusResponseType) ttempVar49[0];
			}
			TElSAMLElement request = FCurrentSession.getRequest();
			if (request.getTag() != null) {
				{
					Object[] ttempVar50 = new Object[] { request.getTag() };
					SBUtils.freeAndNil(ttempVar50);
					EventSender ttempVar41 = (EventSender) ttempVar50[0];
				}
			}
			{
				Object[] ttempVar51 = new Object[] { request };
				SBUtils.freeAndNil(ttempVar51);
				TElSAMLRequestAbstractType ttempVar40 = (TElSAMLRequestAbstractType) ttempVar51[0];
			}
		}
	}
	
	@Override
	public void dataAvailable()
	{
		// Data arriving on the transport is handed to the embedded server.
		FHTTPSServer.dataAvailable();
	}
	
	/**
	 * Destroys the current SAML session
	 * 
	 */
	public final boolean destroySession()
	{
		TElDumper dumper1 = SBDumper.Dumper;
		if (dumper1 != null && dumper1.getLevel().fpcOrdinal() != 0) {
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "SAMLSP", "SBSAMLServiceProvider", "TElSAMLServiceProvider", "DestroySession", "Destroying Session");
		}
		// Removes the current session from the manager by its session ID, so FCurrentSession must
		// not be null. A false result means the manager no longer held it, and nothing else
		// changes.
		TElSAMLSession session = FSessionMgr.remove(FCurrentSession.getSession());
		if (session != null) {
			Date sessionExpirationTime;
			// Unix time 0 lies in the past, so both cookies below tell the browser to delete them.
			sessionExpirationTime = SBUtils.unixTimeToDateTime(0L);
			
			// The cookie text has the form name=value; Path=/; Expires=<HTTP time>.
			String[] sessionCookie = new String[] { "" };
			ArrayHelper.concatAll(sessionCookie, new String[] { FSessionCookieName, "=", FCurrentSession.getSession(), "; Path=/; Expires=", TElHTTPUtils.dateTimeToHTTPTime(sessionExpirationTime) });
			String sessionCookieValue = sessionCookie[0];
			
			FCurrentResponse.getCookies().add(sessionCookieValue);
			
			String[] samlSessionCookie = new String[] { "" };
			ArrayHelper.concatAll(samlSessionCookie, new String[] { FSAMLSessionCookieName, "=", FCurrentSession.getSAMLSession(), "; Path=/; Expires=", TElHTTPUtils.dateTimeToHTTPTime(sessionExpirationTime) });
			String samlSessionCookieValue = samlSessionCookie[0];
			
			FCurrentResponse.getCookies().add(samlSessionCookieValue);
			{
				String[] ttempVar52 = new String [] { sessionCookieValue };
				SBUtils.releaseString(ttempVar52);
				{
					String[] ttempVar53 = new String [] { samlSessionCookieValue };
					SBUtils.releaseString(ttempVar53);
					// The stage change and the destroy event fire while the session object is
					// still alive. It is freed right after, so handlers must not keep it.
					changeSessionStage(TSBSAMLSPStage.spsFinish);
					if (FOnSessionDestroy.method.method != null) {
						FOnSessionDestroy.invoke(this, (TElSAMLSPSession) session);
					}
					// Clearing FCurrentSession here is what lets processHeaders create a fresh
					// session after an expired one has been destroyed.
					FCurrentSession = null;
					{
						Object[] ttempVar54 = new Object[] { session };
						SBUtils.freeAndNil(ttempVar54);
						session = (TElSAMLSession) ttempVar54[0];
					}
					return true;
				}
			}
		} else {
			TElDumper dumper2 = SBDumper.Dumper;
			if (dumper2 != null && dumper2.getLevel().fpcOrdinal() != 0) {
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "SAMLSP", "SBSAMLServiceProvider", "TElSAMLServiceProvider", "DestroySession", "Result: false");
			}
			return false;
		}
		
	}
	
	/**
	 * Detect binding type for a request
	 * 
	 */
	public final short detectRequestBindingType()
	{
		TSBString relayState = new TSBString();
		TElDumper dumper = SBDumper.Dumper;
		if (dumper != null && dumper.getLevel().fpcOrdinal() != 0) {
			String[] urlText = new String[] { "" };
			ArrayHelper.concat(urlText, "FCurrentRequest URL: ", FCurrentRequest.getURL());
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "SAMLSP", "SBSAMLServiceProvider", "TElSAMLServiceProvider", "DetectRequestBindingType", urlText[0]);
		}
		// 1 means that no binding was recognized
		int bindingType;
		// The URL is checked for redirect-encoded data first, then the body for POST data, then
		// for a SOAP envelope. The first detector whose result has ordinal 1 decides the code: 8
		// for redirect, 16 for POST, 2 for SOAP.
		if (TElSAMLRedirectBinding.detect(FCurrentRequest.getURL(), relayState).fpcOrdinal() != 1) {
			// The body is copied out of FData, and its position is reset so that loadRequest can
			// read FData again from the start.
			byte[] buffer = SBXMLSAMLCore.streamToArray(FData);
			try {
				FData.setPosition(0L);
				if (TElSAMLPOSTBinding.detect(buffer, relayState).fpcOrdinal() != 1) {
					String xmlString = SBUtils.stringOfBytes(buffer);
					if (TElSAMLSOAPBinding.detect(xmlString, relayState).fpcOrdinal() != 1) {
						bindingType = 1;
					} else {
						bindingType = 2;
					}
					{
						String[] ttempVar55 = new String [] { xmlString };
						SBUtils.releaseString(ttempVar55);
					}
				} else {
					bindingType = 16;
				}
			} finally {
				{
					byte[][] ttempVar52 = new byte[][] { buffer };
					SBUtils.releaseArray(ttempVar52);
					buffer = ttempVar52[0];
				}
			}
		} else {
			bindingType = 8;
		}
		// When no binding matched, an exception is thrown rather than a code returned.
		if (bindingType == 1) {
			throw new EElSAMLSPError("Wrong binding type");
		}
		TElDumper dumper1 = SBDumper.Dumper;
		if (dumper1 != null && dumper1.getLevel().fpcOrdinal() != 0) {
			String[] resultText = new String[] { "" };
			ArrayHelper.concat(resultText, "Result: ", SBStrUtils.intToStr(bindingType));
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "SAMLSP", "SBSAMLServiceProvider", "TElSAMLServiceProvider", "DetectRequestBindingType", resultText[0]);
		}
		return (short) bindingType;
	}
	
	/**
	 * Detect binding type for a response
	 * 
	 */
	public final short detectResponseBindingType()
	{
		TSBString relayState = new TSBString();
		TElDumper dumper = SBDumper.Dumper;
		if (dumper != null && dumper.getLevel().fpcOrdinal() != 0) {
			String[] urlText = new String[] { "" };
			ArrayHelper.concat(urlText, "FCurrentRequest URL: ", FCurrentRequest.getURL());
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "SAMLSP", "SBSAMLServiceProvider", "TElSAMLServiceProvider", "DetectResponseBindingType", urlText[0]);
		}
		// The URL is checked first: ordinal 2 means a redirect-encoded response (code 8), and
		// ordinal 3 maps to code 32, the artifact branch in loadResponse.
		TSBSAMLDataType dataType = TElSAMLRedirectBinding.detect(FCurrentRequest.getURL(), relayState);
		TElDumper dumper1 = SBDumper.Dumper;
		if (dumper1 != null && dumper1.getLevel().fpcOrdinal() != 0) {
			String[] dataTypeText = new String[] { "" };
			ArrayHelper.concat(dataTypeText, "DataType: ", SBStrUtils.intToStr(dataType.fpcOrdinal()));
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "SAMLSP", "SBSAMLServiceProvider", "TElSAMLServiceProvider", "DetectResponseBindingType", dataTypeText[0]);
		}
		if (dataType.fpcOrdinal() == 2) {
			return 8;
		} else if (dataType.fpcOrdinal() == 3) {
			return 32;
		}
		// Otherwise the body must hold a POST response (ordinal 2, code 16). Anything else throws,
		// so callers never receive another code from here.
		byte[] buffer = SBXMLSAMLCore.streamToArray(FData);
		int postDataType;
		try {
			FData.setPosition(0L);
			postDataType = TElSAMLPOSTBinding.detect(buffer, relayState).fpcOrdinal();
		} finally {
			{
				byte[][] ttempVar56 = new byte[][] { buffer };
				SBUtils.releaseArray(ttempVar56);
				buffer = ttempVar56[0];
			}
		}
		if (postDataType == 2) {
			return 16;
		} else {
			throw new EElSAMLSPError("Wrong binding type");
		}
		
	}

	
	public final void doCertificateValidate(EventSender Sender, 
		TElX509Certificate Certificate, TElX509CertificateValidateResult Result)
	{
		// No server is trusted unchecked: the application validates the identity provider's server
		// in the client's own OnCertificateValidate, which OnBeforeHTTPSClientUse can set.
		Result.Validity = TSBCertificateValidity.cvInvalid;
	}
	
	
	public final void doCloseConnection(EventSender Sender, TSBCloseReason Reason)
	{
		// Forwarders like this one pass server events on with this component as sender, and only
		// when a handler is assigned.
		if (FOnCloseConnection.method.method != null)
		{
			FOnCloseConnection.invoke(this, Reason);
		}
	}
	
	
	public final void doData(EventSender /* object */ Sender, byte[] Buffer)
	{
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
		{
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, "SAMLSP", 
				"SBSAMLServiceProvider", "TElSAMLServiceProvider", "DoData", "Buffer:");
			SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlTrace, "SAMLSP", 
				"SBSAMLServiceProvider", "TElSAMLServiceProvider", "DoData", Buffer, 0, 
				Buffer == null ? 0 : Buffer.length);
		}
		// A body may arrive in several chunks. Each chunk is appended to FData, which
		// processHeaders emptied beforehand.
		FData.write(Buffer, 0, Buffer == null ? 0 : Buffer.length);
	}
	
	
	public final void doOpenConnection(EventSender Sender)
	{
		if (FOnOpenConnection.method.method != null)
		{
			FOnOpenConnection.invoke(this);
		}
	}
	
	
	public final void doReceive(EventSender /* object */ Sender, byte[] Buffer, int MaxSize, TSBInteger Written)
	{
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
		{
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, "SAMLSP", 
				"SBSAMLServiceProvider", "TElSAMLServiceProvider", "DoReceive", "Buffer:");
			SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlTrace, "SAMLSP", 
				"SBSAMLServiceProvider", "TElSAMLServiceProvider", "DoReceive", Buffer, 0, 
				MaxSize);
		}
		// Written starts at 0, so without a handler no received bytes are reported.
		TSBInteger.assign(0).fpcDeepCopy(Written);
		
		if (FOnReceive.method.method != null)
		{
			FOnReceive.invoke(this, Buffer, MaxSize, Written);
		}
	}
	
	
	public final void doRequestBodyReceived(EventSender /*object*/ Sender, 
		TElHTTPServerRequestParams Params) throws Exception
	{
		// The whole body is in FData once this fires, and rewinding lets detection and loading
		// read it from the start. Requests without a body were already handled in processHeaders.
		FData.setPosition(0L);
		processRequest();
		sendResponse();
	}
	
	
	public final void doRequestHeadersReceived(EventSender /*object*/ Sender, TElHTTPServerRequestParams Params, 
		TSBBoolean Ignore) throws Exception
	{
		// Headers arrive first. processHeaders sets up the session and the response, and for
		// requests without a body it processes and answers at once.
		processHeaders(Params, Ignore);
	}
	
	
	public void doSSLError(EventSender /* object */ Sender, int ErrorCode, boolean ErrorLevel, 
		boolean Fatal)
	{
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
		{
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "SAMLSP", 
				"SBSAMLServiceProvider", "TElSAMLServiceProvider", "DoSSLError", 
				"ErrorCode: " + SBStrUtils.intToStr(ErrorCode));
		}
		
		if (FOnSSLError.method.method != null)
		{
			FOnSSLError.invoke(this, ErrorCode, ErrorLevel, Fatal);
		}
	}
	
	
	public final void doSend(EventSender /* object */ Sender, byte[] Buffer)
	{
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
		{
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, "SAMLSP", 
				"SBSAMLServiceProvider", "TElSAMLServiceProvider", "DoSend", "Buffer:");
			SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlTrace, "SAMLSP", 
				"SBSAMLServiceProvider", "TElSAMLServiceProvider", "DoSend", Buffer, 0, 
				Buffer == null ? 0 : Buffer.length);
		}
		if (FOnSend.method.method != null)
		{
			FOnSend.invoke(this, Buffer);
		}
	}

	/**
	 * <p>Finds session inside collection by SAML SessionId property and returns session index</p>
	 */
	public final int findBySAMLSession(String SAMLSession) 
	{
		int result;
		
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
		{
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "SAMLSP", 
				"SBSAMLServiceProvider", "TElSAMLServiceProvider", "FindBySAMLSession", 
				"S: " + SAMLSession);
		}
		// The manager is locked for the scan, and the index returned refers to its list as it was
		// during the scan.
		FSessionMgr.lock();
		try
		{
			result = -1;
			boolean ok = false;
			int last = FSessionMgr.getCount() - 1;
			if (last >= 0)
			{
				int i = -1;
				do
				{
					i++;
					// Each entry is cast to TElSAMLSPSession and the first exact SAML session
					// match wins. An empty manager gives -1.
					ok = SBStrUtils.stringEquals(SAMLSession, ((TElSAMLSPSession)FSessionMgr.getSession(i)).getSAMLSession());
					if (ok)
					{
						result = i;
						break;
					}
				}
				while (i < last);
			}
		}
		finally
		{
			FSessionMgr.unlock();
		}
		
		// the result is only logged when no session was found
		if (result == -1)
		{
			if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
			{
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "SAMLSP", 
					"SBSAMLServiceProvider", "TElSAMLServiceProvider", "FindBySAMLSession", 
					"Result: " + SBStrUtils.intToStr(result));
			}
		}
		return result;
	}
	
	
	public TSBSAMLAccessLevel getAccessLevel() 
	{
		TSBSAMLAccessLevel result = TSBSAMLAccessLevel.salDomain;
		 
		result = FAccessLevel;
		return result;
	}


	@Override
	public boolean getActive() 
	{
		boolean result = false;
		
		// Whether the component is active is decided by the embedded server.
		result = FHTTPSServer.getActive();
		return result;
	}


	public String getArtifactResolutionService() 
	{
		String result = null;
		
		result = FARS;
		return result;
	}


	public short getArtifactResolutionServiceBindings() 
	{
		short result = 0;
		 
		result = FARSBindings;
		return result;
	}


	public TElCustomArtifactStorage getArtifactStorage() 
	{
		TElCustomArtifactStorage result = null;
		
		result = FArtifactStorage;
		return result;
	}


	public String getAssertionConsumerService() 
	{
		String result = null;
		
		result = FACS;
		return result;
	}


	public short getAssertionConsumerServiceBindings() 
	{
		short result = 0;
		 
		result = FACSBindings;
		return result;
	}


	public TElSAMLCustomOneTimeUseCache getAssertionsOneTimeUseCache() 
	{
		TElSAMLCustomOneTimeUseCache result = null;
		
		result = FAssertionsOneTimeUseCache;
		return result;
	}


	public boolean getAutoIDPSourceID() 
	{
		boolean result = false;
		
		result = FAutoIDPSourceID;
		return result;
	}
	
	
	public TElCustomCertStorage getCertStorage()
	{
		TElCustomCertStorage Result;
	
		Result = FCertStorage;
		return Result;
	}


	public TElHTTPSServer getControl()
	{
		TElHTTPSServer Result;
		
		Result = FHTTPSServer;
		return Result;
	}


	public TElSAMLSPSession getCurrentSession() 
	{
		TElSAMLSPSession result = null;
		
		result = FCurrentSession;
		return result;
	}


	public TElX509Certificate getEncryptionCertificate() 
	{
		TElX509Certificate result = null;
		
		result = FEncryptionCertificate;
		return result;
	}


	public final TElSAMLEndpoint getIDPAQS(short Binding) 
	{
		TElSAMLEndpoint result = null;
		 
		boolean bbreak = false;
		// Returns the first attribute query endpoint whose binding code equals Binding exactly, or
		// null. sendRequest asks for 2, the SOAP code.
		int last = FIDPAttributeQueryServices.getCount() - 1;
		if (last >= 0)
		{
			int i = -1;
			do
			{
				i++;
				bbreak = ((TElSAMLEndpoint) FIDPAttributeQueryServices.getItem(i)).getBinding() == Binding;
				if (bbreak)
				{
					result = (TElSAMLEndpoint) FIDPAttributeQueryServices.getItem(i);
					break;
				}
			}
			while (i < last);
		}
		return result;
	}


	public final TElSAMLEndpoint getIDPARS(short Binding) 
	{
		TElSAMLEndpoint result = null;
		
		boolean bbreak = false;
		// Same search over the artifact resolution endpoints; resolveArtifact asks for SOAP (2).
		int last = FIDPArtifactResolutionServices.getCount() - 1;
		if (last >= 0)
		{
			int i = -1;
			do
			{
				i++;
				bbreak = ((TElSAMLEndpoint) FIDPArtifactResolutionServices.getItem(i)).getBinding() == Binding;
				if (bbreak)
				{
					result = (TElSAMLEndpoint) FIDPArtifactResolutionServices.getItem(i);
					break;
				}
			}
			while (i < last);
		}
		return result;
	}


	public boolean getIDPAllowCreateIdentifier() 
	{
		boolean result = false;
		 
		result = FIDPAllowCreateIdentifier;
		return result;
	}


	public final TElSAMLEndpoint getIDPArtifactResolutionService(int Index) 
	{
		TElSAMLEndpoint result = null;

		// Out-of-range indexes give null instead of an exception, as in the other indexed IdP
		// getters.
		if ((Index < 0) || (FIDPArtifactResolutionServices.getCount() <= Index))
		{
			result = null;
		}
		else
		{
			result = (TElSAMLEndpoint) FIDPArtifactResolutionServices.getItem(Index); 
		}
		return result;
	}


	public final int getIDPArtifactResolutionServiceCount() 
	{
		int result = 0;
		 
		result = FIDPArtifactResolutionServices.getCount();
		return result;
	}


	public final TElSAMLEndpoint getIDPArtifactResolutionServices(int Index) 
	{
		TElSAMLEndpoint result = null;
		 
		// Alias of getIDPArtifactResolutionService; the other plural getters likewise delegate to
		// their singular forms.
		result = getIDPArtifactResolutionService(Index);
		return result;
	}


	public final TElSAMLEndpoint getIDPAttributeQueryService(int Index) 
	{
		TElSAMLEndpoint result = null;
		
		if ((Index < 0) || (FIDPAttributeQueryServices.getCount() <= Index))
		{
			result = null;
		}
		else
		{
			result = (TElSAMLEndpoint) FIDPAttributeQueryServices.getItem(Index);
		}
		return result;
	}


	public final int getIDPAttributeQueryServiceCount() 
	{
		int result = 0;
		
		result = FIDPAttributeQueryServices.getCount();
		return result;
	}


	public final TElSAMLEndpoint getIDPAttributeQueryServices(int Index) 
	{
		TElSAMLEndpoint result = null;
		 
		result = getIDPAttributeQueryService(Index);
		return result;
	}


	public TElX509Certificate getIDPEncryptionCertificate() 
	{
		TElX509Certificate result = null;
		
		result = FIDPEncryptionCertificate;
		return result;
	}


	public String getIDPEntityID() 
	{
		String result = null;
		
		result = FIDPEntityID;
		return result;
	}


	public TElX509Certificate getIDPMetaSigningCertificate() 
	{
		TElX509Certificate result = null;
		
		result = FIDPMetaSigningCertificate;
		return result;
	}


	public int getIDPNameIDFormatIndex() 
	{
		int result = 0;
		
		result = FIDPNameIDFormatIndex;
		return result;
	}


	public TElStringList getIDPNameIDFormats() 
	{
		TElStringList result = null;
		 
		result = FIDPNameIDFormats;
		return result;
	}


	public String getIDPPreferredNameIDFormat() 
	{
		String result = null;
		 
		result = FIDPPreferredNameIDFormat;
		return result;
	}


	public final TElSAMLEndpoint getIDPSLO(short Binding) 
	{
		TElSAMLEndpoint result = null;
		
		boolean bbreak = false;
		// Same search over the single logout endpoints, queried with FSPToIDPBinding.
		int last = FIDPSingleLogoutServices.getCount() - 1;
		if (last >= 0)
		{
			int i = -1;
			do
			{
				i++;
				bbreak = ((TElSAMLEndpoint) FIDPSingleLogoutServices.getItem(i)).getBinding() == Binding;
				if (bbreak)
				{
					result = (TElSAMLEndpoint) FIDPSingleLogoutServices.getItem(i);
					break;
				}
			}
			while (i < last);
		}
		return result;
	}


	public final TElSAMLEndpoint getIDPSSO(short Binding)
	{
		TElSAMLEndpoint result = null;
		
		boolean bbreak = false;
		// Same search over the single sign-on endpoints. A null result makes sendAuthnRequest
		// answer 500.
		int last = FIDPSingleSignOnServices.getCount() - 1;
		if (last >= 0)
		{
			int i = -1;
			do
			{
				i++;
				bbreak = ((TElSAMLEndpoint) FIDPSingleSignOnServices.getItem(i)).getBinding() == Binding;
				if (bbreak)
				{
					result = (TElSAMLEndpoint) FIDPSingleSignOnServices.getItem(i);
					break;
				}
				
			}
			while (i < last);
		}
		return result;
	}


	public TElX509Certificate getIDPSigningCertificate() 
	{
		TElX509Certificate result = null;
		
		result = FIDPSigningCertificate;
		return result;
	}


	public final TElSAMLEndpoint getIDPSingleLogoutService(int Index) 
	{
		TElSAMLEndpoint result = null;
		
		if ((Index < 0) || (FIDPSingleLogoutServices.getCount() <= Index))
		{
			result = null;
		}
		else
		{
			result = (TElSAMLEndpoint) FIDPSingleLogoutServices.getItem(Index);
		}
		return result;
	}


	public final int getIDPSingleLogoutServiceCount() 
	{
		int result = 0;
		 
		result = FIDPSingleLogoutServices.getCount();
		return result;
	}


	public final TElSAMLEndpoint getIDPSingleLogoutServices(int Index) 
	{
		TElSAMLEndpoint result = null;

		result = getIDPSingleLogoutService(Index);
		return result;
	}


	public final TElSAMLEndpoint getIDPSingleSignOnService(int Index) 
	{
		TElSAMLEndpoint result = null;

		if ((Index < 0) || (FIDPSingleSignOnServices.getCount() <= Index))
		{
			result = null;
		}
		else
		{  
			result = (TElSAMLEndpoint) FIDPSingleSignOnServices.getItem(Index); 
		}
		return result;
	}


	public final int getIDPSingleSignOnServiceCount() 
	{
		int result = 0;
		 
		result = FIDPSingleSignOnServices.getCount();
		return result;
	}


	public final TElSAMLEndpoint getIDPSingleSignOnServices(int Index) 
	{
		TElSAMLEndpoint result = null;
		
		result = getIDPSingleSignOnService(Index);
		return result;
	}


	public byte[] getIDPSourceID()
	{
		byte[] result = null;
		
		result = FIDPSourceID;
		return result;
	}
	
	
	public String getIssuer()
	{
		String result = null;

		result = FIssuer;
		return result;
	}
	
	
	public String getLogoutPage()
	{
		String result = null;

		result = FLogoutPage;
		return result;
	}


	public int getMaxIssueInstantTimeDiff()
	{
		int result = 0;
		
		result = FMaxIssueInstantTimeDiff;
		return result;
	}


	public TElX509Certificate getMetaSigningCertificate()
	{
		TElX509Certificate result = null;

		result = FMetaSigningCertificate;
		return result;
	}


	public TElSAMLMetadata getMetadata()
	{
		TElSAMLMetadata result = null;
		
		result = FMetadata;
		return result;
	}


	public String getMetadataURL()
	{
		String result = null;

		result = FMetadataURL;
		return result;
	}


	public TSBSAMLBeforeBindingUseEvent getOnBeforeBindingUse()
	{
		// Event getters fill a new event object from the stored one through fpcDeepCopy, mirroring
		// the setters, which copy into the fields created at construction.
		TSBSAMLBeforeBindingUseEvent result = new TSBSAMLBeforeBindingUseEvent();
		
		FOnBeforeBindingUse.fpcDeepCopy(result);
		return result;
	}
	
	
	public TSBSAMLBeforeHTTPSClientUseEvent getOnBeforeHTTPSClientUse()
	{
		TSBSAMLBeforeHTTPSClientUseEvent Result = new TSBSAMLBeforeHTTPSClientUseEvent();
		
		FOnBeforeHTTPSClientUse.fpcDeepCopy(Result);
		return Result;
	}
	
	
	public TSBSAMLBeforeHTTPSServerUseEvent getOnBeforeHTTPSServerUse()
	{
		TSBSAMLBeforeHTTPSServerUseEvent Result = null;

		Result = new TSBSAMLBeforeHTTPSServerUseEvent();
		FOnBeforeHTTPSServerUse.fpcDeepCopy(Result);
		return Result;
	}


	public TSBSAMLBindingXMLPreparedEvent getOnBindingXMLPrepared()
	{
		TSBSAMLBindingXMLPreparedEvent Result = null;
		
		Result = new TSBSAMLBindingXMLPreparedEvent();
		FOnBindingXMLPreparedEvent.fpcDeepCopy(Result);
		return Result;
	}
	
	
	public TSBSAMLChangeSPSessionStageEvent getOnChangeSessionStage()
	{
		TSBSAMLChangeSPSessionStageEvent Result = null;
		
		Result = new TSBSAMLChangeSPSessionStageEvent();
		FOnChangeSessionStage.fpcDeepCopy(Result);
		return Result;
	}
	
	
	public TSBSAMLChooseMetadataDescriptorEvent getOnChooseMetadataIDPDescriptor()
	{
		TSBSAMLChooseMetadataDescriptorEvent Result = null;
		
		Result = new TSBSAMLChooseMetadataDescriptorEvent();
		FOnChooseMetadataIDPDescriptor.fpcDeepCopy(Result);
		return Result;
	}

  public TSBSAMLChooseNameIDPolicyEvent getOnChooseNameIDPolicy()
  {
    TSBSAMLChooseNameIDPolicyEvent result = new TSBSAMLChooseNameIDPolicyEvent();
    FOnChooseNameIDPolicy.fpcDeepCopy(result);
    return result;
  }

  public TSBCloseConnectionEvent getOnCloseConnection()
  {
    TSBCloseConnectionEvent result = new TSBCloseConnectionEvent();
    FOnCloseConnection.fpcDeepCopy(result);
    return result;
  }

  public TSBSAMLLogoutEvent getOnLogout()
  {
    TSBSAMLLogoutEvent result = new TSBSAMLLogoutEvent();
    FOnLogout.fpcDeepCopy(result);
    return result;
  }

  public TSBSAMLMetadataPreparedEvent getOnMetadataPrepared()
  {
    TSBSAMLMetadataPreparedEvent result = new TSBSAMLMetadataPreparedEvent();
    FOnMetadataPrepared.fpcDeepCopy(result);
    return result;
  }

  public TSBOpenConnectionEvent getOnOpenConnection()
  {
    TSBOpenConnectionEvent result = new TSBOpenConnectionEvent();
    FOnOpenConnection.fpcDeepCopy(result);
    return result;
  }

  public TSBReceiveEvent getOnReceive()
  {
    TSBReceiveEvent result = new TSBReceiveEvent();
    FOnReceive.fpcDeepCopy(result);
    return result;
  }

  public TSBSAMLRequestPreparedEvent getOnRequestPrepared()
  {
    TSBSAMLRequestPreparedEvent result = new TSBSAMLRequestPreparedEvent();
    FOnRequestPrepared.fpcDeepCopy(result);
    return result;
  }

  public TSBSAMLRequestReceivedEvent getOnRequestReceived()
  {
    TSBSAMLRequestReceivedEvent result = new TSBSAMLRequestReceivedEvent();
    FOnRequestReceived.fpcDeepCopy(result);
    return result;
  }

  public TSBSAMLResourceCloseEvent getOnResourceClose()
  {
    TSBSAMLResourceCloseEvent result = new TSBSAMLResourceCloseEvent();
    FOnResourceClose.fpcDeepCopy(result);
    return result;
  }

  public TSBSAMLResourceOpenEvent getOnResourceOpen()
  {
    TSBSAMLResourceOpenEvent result = new TSBSAMLResourceOpenEvent();
    FOnResourceOpen.fpcDeepCopy(result);
    return result;
  }

  public TSBSAMLResourceReadEvent getOnResourceRead()
  {
    TSBSAMLResourceReadEvent result = new TSBSAMLResourceReadEvent();
    FOnResourceRead.fpcDeepCopy(result);
    return result;
  }

  public TSBSAMLResponderErrorEvent getOnResponderError()
  {
    TSBSAMLResponderErrorEvent result = new TSBSAMLResponderErrorEvent();
    FOnResponderError.fpcDeepCopy(result);
    return result;
  }

  public TSBSAMLResponsePreparedEvent getOnResponsePrepared()
  {
    TSBSAMLResponsePreparedEvent result = new TSBSAMLResponsePreparedEvent();
    FOnResponsePrepared.fpcDeepCopy(result);
    return result;
  }

  public TSBSAMLResponseReceivedEvent getOnResponseReceived()
  {
    TSBSAMLResponseReceivedEvent result = new TSBSAMLResponseReceivedEvent();
    FOnResponseReceived.fpcDeepCopy(result);
    return result;
  }

  public TSBSAMLResponseStatusCodeEvent getOnResponseStatusCode()
  {
    TSBSAMLResponseStatusCodeEvent result = new TSBSAMLResponseStatusCodeEvent();
    FOnResponseStatusCode.fpcDeepCopy(result);
    return result;
  }

  public TSBErrorEvent getOnSSLError()
  {
    TSBErrorEvent result = new TSBErrorEvent();
    FOnSSLError.fpcDeepCopy(result);
    return result;
  }

  public TSBSendEvent getOnSend()
  {
    TSBSendEvent result = new TSBSendEvent();
    FOnSend.fpcDeepCopy(result);
    return result;
  }

  public TSBSAMLSessionEvent getOnSessionCreate()
  {
    TSBSAMLSessionEvent result = new TSBSAMLSessionEvent();
    FOnSessionCreate.fpcDeepCopy(result);
    return result;
  }

  public TSBSAMLSessionEvent getOnSessionDestroy()
  {
    TSBSAMLSessionEvent result = new TSBSAMLSessionEvent();
    FOnSessionDestroy.fpcDeepCopy(result);
    return result;
  }

  public boolean getOwnLists()
  {
    boolean result = FOwnLists;
    return result;
  }

  public short getPreferredIDPToSPBinding()
  {
    short result = FPreferredIDPToSPBinding;
    return result;
  }

  public TElStringList getProtectedResources()
  {
    TElStringList result = FProtectedResources;
    return result;
  }

  public String getRedirectOnLogoutPage()
  {
    String result = FRedirectOnLogoutPage;
    return result;
  }

  public boolean getRedirectToSuppliedResource()
  {
    boolean result = FRedirectToSuppliedResource;
    return result;
  }

  public final String getRequestedResourceURL()
  {
    String result = new String();
    String FromDecoder = new String();
    // The relay state wins; without one, the current request URL is used.
    FromDecoder = FRelayState;
    if((FromDecoder == null ? 0 : FromDecoder.length()) <= 0)
    {
      FromDecoder = FCurrentRequest.getURL();
    }
    // The value is URL-decoded before the FURL prefix test.
    FromDecoder = SBEncoding.urlDecode(FromDecoder, false);
    // Removes the leading FURL, undoing the FURL-plus-path relay state that sendAuthnRequest
    // builds, so the resource handler gets a value starting after the prefix.
    if(SBStrUtils.stringStartsWith(FromDecoder, FURL))
    {
      FromDecoder = SBStrUtils.stringSubstring(FromDecoder, (FURL == null ? 0 : FURL.length()) + 1);
    }
    result = FromDecoder;
    if(SBDumper.Dumper != null)
    {
      if(SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
      {
        String[] types = new String[1];
        ArrayHelper.clearItem(types, 0);
        types[0] = "";
        ArrayHelper.concat(types, "Result: " , FromDecoder);
        SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "SAMLSP", "SBSAMLServiceProvider", "TElSAMLServiceProvider", "GetRequestedResourceURL", types[0]);
      }
    }
    return result;
  }

  public String getSAMLSessionCookieName()
  {
    String result = FSAMLSessionCookieName;
    return result;
  }

  public short getSPToIDPBinding()
  {
    short result = FSPToIDPBinding;
    return result;
  }

  public int getSendBufferSize()
  {
    int result = FSendBufferSize;
    return result;
  }

  public String getServerName()
  {
    String result = FServerName;
    return result;
  }

  public String getSessionCookieName()
  {
    String result = FSessionCookieName;
    return result;
  }

  public TElCustomSessionManager getSessionManager()
  {
    TElCustomSessionManager result = FSessionMgr;
    return result;
  }

  public int getSessionTTL()
  {
    int result = FSessionTTL;
    return result;
  }

  public boolean getSignArtifactResolveRequests()
  {
    boolean result = FSignArtifactResolveRequests;
    return result;
  }

  public boolean getSignAuthnRequests()
  {
    boolean result = FSignAuthnRequests;
    return result;
  }

  public boolean getSignLogoutRequests()
  {
    boolean result = FSignLogoutRequests;
    return result;
  }

  public boolean getSignMetadata()
  {
    boolean result = FSignMetadata;
    return result;
  }

  public TElX509Certificate getSigningCertificate()
  {
    TElX509Certificate result = FSigningCertificate;
    return result;
  }

  public String getSingleLogoutService()
  {
    String result = new String();
    result = FSLS;
    return result;
  }

  public short getSingleLogoutServiceBindings()
  {
    short result = FSLSBindings;
    return result;
  }

  public final byte[] getSourceID()
  {
    byte[] result = null;
    result = FSourceID;
    // Without an explicit SourceID, one is computed on every call from FURL plus FMetadataURL. It
    // is not stored, so changing either field changes the result that the artifact resolution
    // branch compares against.
    if((result != null ? result.length : 0) == 0)
    {
      String[] types = new String[1];
      ArrayHelper.clearItem(types, 0);
      types[0] = "";
      ArrayHelper.concat(types, FURL , FMetadataURL);
      result = SBXMLSAMLCommon.calculateSourceID(types[0]);
    }
    return result;
  }

  public String getURL()
  {
    String result = FURL;
    return result;
  }

  public final boolean isResourceProtected(String url)
  {
    boolean result = false;
    String uRL = new String();
    uRL = url;
    if(SBDumper.Dumper != null)
    {
      if(SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
      {
        String[] types = new String[1];
        ArrayHelper.clearItem(types, 0);
        types[0] = "";
        ArrayHelper.concat(types, "URL: " , uRL);
        SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "SAMLSP", "SBSAMLServiceProvider", "TElSAMLServiceProvider", "IsResourceProtected", types[0]);
      }
    }
    // Compares FCurrentRequest's URL, already rewritten in processHeaders, with each entry for
    // exact equality. The first match returns true without logging.
    for(int i = 0, stop = FProtectedResources.getCount() - 1; i <= stop; i++)
    {
      if(SBStrUtils.stringEquals(FCurrentRequest.getURL(), FProtectedResources.getString(i)))
      {
        result = true;
        return result;
      }
    }
    result = false;
    if(SBDumper.Dumper != null)
    {
      if(SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
      {
        String[] types = new String[1];
        ArrayHelper.clearItem(types, 0);
        types[0] = "";
        ArrayHelper.concat(types, "Result: " , SBUtils.sbBoolToStr(result));
        SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "SAMLSP", "SBSAMLServiceProvider", "TElSAMLServiceProvider", "IsResourceProtected", types[0]);
      }
    }
    return result;
  }

  public final boolean isResourceSpecial(String url)
  {
    boolean result = false;
    String uRL = new String();
    int q = 0;
    if(SBDumper.Dumper != null)
    {
      if(SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
      {
        String[] types = new String[1];
        ArrayHelper.clearItem(types, 0);
        types[0] = "";
        ArrayHelper.concat(types, "URL: " , url);
        SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "SAMLSP", "SBSAMLServiceProvider", "TElSAMLServiceProvider", "IsResourceSpecial", types[0]);
      }
    }
    // Strips the query: when '?' is found at position 1 or later, only the part before it is
    // compared. For example, /sp/metadata?x=1 is tested as /sp/metadata.
    q = SBStrUtils.stringIndexOf(url, '?');
    if(q >= 1)
    {
      uRL = SBStrUtils.stringSubstring(url, 1, q - 1);
    }
    else
    {
      uRL = url;
    }
    // The logout page matches when its configured value ends with the path, so both /sp/logout and
    // /logout match the default /sp/logout. The other four endpoints require exact equality.
    result = SBStrUtils.stringEndsWith(FLogoutPage, uRL) || SBStrUtils.stringEquals(FACS, uRL) || SBStrUtils.stringEquals(FSLS, uRL) || SBStrUtils.stringEquals(FMetadataURL, uRL) || SBStrUtils.stringEquals(FARS, uRL);
    if(SBDumper.Dumper != null)
    {
      if(SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
      {
        String[] types = new String[1];
        ArrayHelper.clearItem(types, 0);
        types[0] = "";
        ArrayHelper.concat(types, "Result: " , SBUtils.sbBoolToStr(result));
        SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "SAMLSP", "SBSAMLServiceProvider", "TElSAMLServiceProvider", "IsResourceSpecial", types[0]);
      }
    }
    return result;
  }

  public final void loadIDPMetadata(String URL)
  {
    boolean stdDownloader = false;
    String url = new String();
    TElStream rawMetadata = null;
    TElHTTPSClient download = null;
    int status = 0;
    // The lower-cased copy serves only the scheme test; the original string is used to download or
    // to open the file.
    url = SBStrUtils.stringToLower(URL);
    stdDownloader = SBStrUtils.stringStartsWith(url, "http://") || SBStrUtils.stringStartsWith(url, "https://");
    // http and https sources are downloaded, and anything else is opened as a local file path.
    if(stdDownloader)
    {
      download = new TElHTTPSClient();
      try
      {
        // The handler receives the client before the GET is issued, so it can configure it.
        if(FOnBeforeHTTPSClientUse.method.method != null)
        {
          FOnBeforeHTTPSClientUse.invoke(this, download);
        }
        rawMetadata = new TElMemoryStream();
        download.setOutputStream(rawMetadata);
        status = download.get(URL);
        // A returned status other than 200 raises an error with the status in its message.
        if(status != 200)
        {
          String[] types = new String[1];
          ArrayHelper.clearItem(types, 0);
          types[0] = "";
          ArrayHelper.concat(types, "Failed to download metadata: " , SBStrUtils.intToStr(status));
          throw new EElSAMLSPError(types[0]);
        }
      }
      finally
      {
        // The client is freed in every case, and the downloaded bytes stay in rawMetadata.
        Object[] tempObjects = new Object[] {download};
        SBUtils.freeAndNil(tempObjects);
        download = ((TElHTTPSClient)tempObjects[0]);
      }
    }
    else
    {
      rawMetadata = new TElFileStream(URL, "r", false);
    }
    String[] types = new String[1];
    ArrayHelper.clearItem(types, 0);
    types[0] = url;
    SBUtils.releaseString(types);
    // Rewinds the stream filled by the download, or the freshly opened file, before parsing.
    rawMetadata.setPosition(0);
    FMetadata = new TElSAMLMetadata(true);
    try
    {
      // Signature verification takes place during loading only when an IdP metadata signing
      // certificate is configured.
      if(FIDPMetaSigningCertificate != null)
      {
        FMetadata.setHandler(new TElSAMLSignatureHandler());
        ((TElSAMLSignatureHandler)FMetadata.getHandler()).setCertificate(FIDPMetaSigningCertificate);
      }
      FMetadata.loadFromStream(rawMetadata);
      configureFromMetadata();
      // Ownership is taken only after parsing and configuration succeed. On any failure the new
      // metadata is freed and the error is rethrown.
      FOwnMetadata = true;
    }
    catch(Throwable __ex)
    {
      Object[] tempObjects = new Object[] {FMetadata};
      SBUtils.freeAndNil(tempObjects);
      FMetadata = ((TElSAMLMetadata)tempObjects[0]);
      throw __ex;
    }
    finally
    {
      // The raw stream is freed after success and failure alike.
      Object[] tempObjects = new Object[] {rawMetadata};
      SBUtils.freeAndNil(tempObjects);
      rawMetadata = ((TElStream)tempObjects[0]);
    }
  }

	// Loads the SAML request from the incoming data, checks its version, issue time and
	// destination, and passes it to the request-received handler.
	public final TElSAMLRequestAbstractType loadRequest(String[] destinations, int[] statusCode) {
		try {
			TElXMLDOMDocument doc = null;
			TElMemoryStream ms = null;
			boolean freeResult = false;

			TElSAMLRequestAbstractType tempResult = null;

			long iit = 0;
			long t = 0;
			long diff = 0;
			int i = 0;
			boolean valid = false;
			String status = "";
			TSBBoolean accept = new TSBBoolean();

			String res = "";

			TElSAMLSOAPBinding bd = null;
			tempResult = null;
			if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "SAMLSP", "SBSAMLServiceProvider", "TElSAMLServiceProvider", "LoadRequest", "Destinations:");
				if (destinations != null) {
					for (i = 0; i <= destinations.length - 1; i++) {
						SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "SAMLSP", "SBSAMLServiceProvider", "TElSAMLServiceProvider", "LoadRequest", destinations[i]);
					}
				}
			}

			// 0 tells the caller that no HTTP error status was chosen. 400 marks requests that are
			// not SOAP or not a known request type.
			statusCode[0] = 0;
			// Only SOAP (code 2) is accepted here, and detectRequestBindingType already throws
			// when no binding matches.
			if (detectRequestBindingType() != 2) {
				statusCode[0] = 400;
				if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
					String[] message = new String[1];
					ArrayHelper.clearString(message, 0);
					message[0] = "";
					// builds the message in place: message[0] = prefix + value
					ArrayHelper.concat(message, "StatusCode: ", SBStrUtils.intToStr(statusCode[0]));
					SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "SAMLSP", "SBSAMLServiceProvider", "TElSAMLServiceProvider", "LoadRequest", message[0]);
				}
				return tempResult;
			}

			// The SOAP binding unwraps the envelope and returns the inner message XML as text.
			bd = new TElSAMLSOAPBinding();
			try {
				bd.setOnXMLPrepared(FOnBindingXMLPreparedEvent);
				if (FOnBeforeBindingUse.method.method != null) FOnBeforeBindingUse.invoke(this, bd, TSBSAMLBindingMode.sbmIncomingRequest);

				String x = SBXMLSAMLCore.streamToStr(FData);
				res = bd.loadRequest(x);
				String[] released = new String[1];
				ArrayHelper.clearString(released, 0);
				released[0] = x;
				SBUtils.releaseString(released);
			} finally {
				SBUtils.freeAndNil(new Object[]{bd});
			}

			if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
				String[] message = new String[1];
				ArrayHelper.clearString(message, 0);
				message[0] = "";
				ArrayHelper.concat(message, "Res: ", res);
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "SAMLSP", "SBSAMLServiceProvider", "TElSAMLServiceProvider", "LoadRequest", message[0]);
			}

			doc = new TElXMLDOMDocument();
			try {
				ms = new TElMemoryStream();
				try {
					{
						byte[] buffer = SBUtils.bytesOfString(res);
						ms.write(buffer, 0, buffer == null ? 0 : buffer.length); ms.setPosition(0);
						byte[][] released = new byte[1][];
						ArrayHelper.clearBytes(released, 0);
						released[0] = buffer;
						SBUtils.releaseArray(released);
					}

					doc.loadFromStream(ms);
				}
				finally { SBUtils.freeAndNil(new Object[]{ms}); }

				// getInstance picks the request class from the document; null means the element is
				// unknown.
				tempResult = TElSAMLRequestAbstractType.getInstance(doc);
				if (tempResult != null) {
					// The DOM document stays attached as the request's tag, and createResponse
					// frees it together with the request.
					tempResult.setTag(doc);
				} else {
					statusCode[0] = 400;
					if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
						String[] message = new String[1];
						ArrayHelper.clearString(message, 0);
						message[0] = "";
						ArrayHelper.concat(message, "StatusCode: ", SBStrUtils.intToStr(statusCode[0]));
						SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "SAMLSP", "SBSAMLServiceProvider", "TElSAMLServiceProvider", "LoadRequest", message[0]);
					}
					return tempResult;
				}

				// The request is stored on the session before validation so that a rejection below
				// can build its error reply against it.
				FCurrentSession.setRequest(tempResult);

				// This is set before loadFromXML so that a throw during parsing or signature
				// checking frees the result. Acceptance, and a rejection already freed by
				// createResponse, set it to false.
				freeResult = true;
				try {
					// The signature and its references are checked against FIDPSigningCertificate
					// while loadFromXML parses the element.
					tempResult.setHandler(new TElSAMLSignatureHandler());
					((TElSAMLSignatureHandler)(tempResult.getHandler())).setCertificate(FIDPSigningCertificate);
					((TElSAMLSignatureHandler)(tempResult.getHandler())).setValidateReferences(true);
					tempResult.loadFromXML(doc.getDocumentElement());
					if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
						String[] versionMsg = new String[1];
						ArrayHelper.clearString(versionMsg, 0);
						versionMsg[0] = "";
						ArrayHelper.concat(versionMsg, "Result Version: ", tempResult.getVersion());
						SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "SAMLSP", "SBSAMLServiceProvider", "TElSAMLServiceProvider", "LoadRequest", versionMsg[0]);
						String[] instantMsg = new String[1];
						ArrayHelper.clearString(instantMsg, 0);
						instantMsg[0] = "";
						ArrayHelper.concat(instantMsg, "Result IssueInstant: ", SBUtils.dateTimeToString(tempResult.getIssueInstant()));
						SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "SAMLSP", "SBSAMLServiceProvider", "TElSAMLServiceProvider", "LoadRequest", instantMsg[0]);
						String[] destinationMsg = new String[1];
						ArrayHelper.clearString(destinationMsg, 0);
						destinationMsg[0] = "";
						ArrayHelper.concat(destinationMsg, "Result Destination: ", tempResult.getDestination());
						SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "SAMLSP", "SBSAMLServiceProvider", "TElSAMLServiceProvider", "LoadRequest", destinationMsg[0]);
					}

					valid = true;
					// Checks run in the order version, clock, destination, application, and the
					// first failure fixes the sub-status.
					if (!SBStrUtils.stringEquals(tempResult.getVersion(), "2.0")) {
						valid = false;
						status = "urn:oasis:names:tc:SAML:2.0:status:VersionMismatch";
					}
					if (valid) {
						// Times are compared in whole seconds of Unix time.
						iit = SBUtils.dateTimeToUnixTime(SBXMLSAMLCore.currentDateTime());
					}
					if (valid) {
						t = SBUtils.dateTimeToUnixTime(tempResult.getIssueInstant());
						// The gap is absolute, in seconds, and is compared with the limit in
						// milliseconds, so early and late timestamps are both limited. With a
						// maximum of 300000, an issue instant 360 s from now is denied. A gap of
						// exactly 300 s passes.
						diff = t - iit;
						if (diff < 0) diff = -diff;
						if (FMaxIssueInstantTimeDiff < diff * 1000) {
							valid = false;
							status = "urn:oasis:names:tc:SAML:2.0:status:RequestDenied";
						}
					}
					if (valid) {
						// An empty Destination passes. Otherwise it must equal one of the given
						// locations, for example FURL plus FARS at the artifact resolution
						// endpoint. The loop runs only when the empty test failed.
						valid = (tempResult.getDestination() == null ? 0 : tempResult.getDestination().length()) == 0;
						for (i = 0; i <= (!valid ? (destinations == null ? 0 : destinations.length) - 1 : -1); i++) {
							valid = SBStrUtils.stringEquals(tempResult.getDestination(), destinations[i]);
							if (valid) break;
						}
						if (!valid) status = "urn:oasis:names:tc:SAML:2.0:status:RequestDenied";
					}
					if (valid) {
						// accept starts true, and clearing it in OnRequestReceived denies the
						// request.
						TSBBoolean.assign(true).fpcDeepCopy(accept);
						if (FOnRequestReceived.method.method != null) FOnRequestReceived.invoke(this, tempResult, accept);
						valid = !TSBBoolean.not(accept);
						if (!valid) status = "urn:oasis:names:tc:SAML:2.0:status:RequestDenied";
					}
					if (!valid) {
						// Writes a SOAP error reply with the top-level status Responder and the
						// sub-status chosen above. createResponse also frees the request, so null
						// is returned with statusCode still 0.
						createResponse("urn:oasis:names:tc:SAML:2.0:status:Responder", status);
						freeResult = false;
						tempResult = null;
					} else {
						freeResult = false;
					}
				}
				finally {
					if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
						String[] message = new String[1];
						ArrayHelper.clearString(message, 0);
						message[0] = "";
						ArrayHelper.concat(message, "FreeResult: ", SBUtils.sbBoolToStr(freeResult));
						SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "SAMLSP", "SBSAMLServiceProvider", "TElSAMLServiceProvider", "LoadRequest", message[0]);
					}
					if (freeResult) {
						Object[] os = {tempResult};
						SBUtils.freeAndNil(os);
						tempResult = (TElSAMLRequestAbstractType) os[0];
					}
				}
			}
			catch (Throwable e) {
				// the document stays attached to the result as its tag, so it is only freed on failure
				SBUtils.freeAndNil(new Object[]{doc});
				// Errors propagate after the document is freed, so callers never see a partial
				// result.
				throw e;
			}

			return tempResult;
		} catch (Throwable ex) {
			throw rethrow$(ex);
		}
	}

		/**
		 * Reads the IdP's response from the binding the request uses, parses it, checks its
		 * signature against FIDPSigningCertificate, and validates version, clock skew,
		 * InResponseTo against requestID and Destination against destination. On success status[0]
		 * stays 0. Failures return null with 400, or 500 for a foreign artifact. A non-success
		 * SAML status still returns the response, with the OnResponderError code. The result keeps
		 * its DOM document as its tag.
		 */
		public final TElSAMLStatusResponseType loadResponse(String requestID, String destination, int[] status) {
			try {
				TSBInteger errorCode = new TSBInteger();
				TElSAMLStatusResponseType Result = null;
				long ts;
				short binding;
				String resultsXML;
				
				TElDumper dumper = SBDumper.Dumper;
				if ((dumper != null) && dumper.getLevel().fpcOrdinal() != 0) {
					String[] ss = new String[1];
					ArrayHelper.initStrings(ss, 0);
					ss[0] = "";
					ArrayHelper.concat(ss, "RequestID: ", requestID);
					dumper.writeString(TSBDumperDetailLevel.ddlDebug, "SAMLSP", "SBSAMLServiceProvider", "TElSAMLServiceProvider", "LoadResponse", ss[0]);
					String[] ss1 = new String[1];
					ArrayHelper.initStrings(ss1, 0);
					ss1[0] = "";
					ArrayHelper.concat(ss1, "Destination: ", destination);
					dumper.writeString(TSBDumperDetailLevel.ddlDebug, "SAMLSP", "SBSAMLServiceProvider", "TElSAMLServiceProvider", "LoadResponse", ss1[0]);
				}
				
				status[0] = 0;
				// detectResponseBindingType returns only 8, 16 or 32, or throws.
				binding = detectResponseBindingType();
				if (binding == 32) {
					// artifact: the response is fetched from the IdP by resolving the artifact
					TElSAMLRedirectBinding redirectBinding = new TElSAMLRedirectBinding();
					byte[] ar;
					try {
						redirectBinding.setOnXMLPrepared(FOnBindingXMLPreparedEvent);
						if (FOnBeforeBindingUse.method.method != null) {
							FOnBeforeBindingUse.invoke(this, redirectBinding, TSBSAMLBindingMode.sbmIncomingResponse);
						}
						// The artifact is decoded from the URL query, and its relay state is kept
						// for the later redirect.
						ar = redirectBinding.loadArtifact(FCurrentRequest.getURL());
						FRelayState = redirectBinding.getRelayState();
					} finally {
						Object[] os = {redirectBinding};
						SBUtils.freeAndNil(os);
					}
					
					TElSAMLArtifact artifact = new TElSAMLArtifact();
					try {
						artifact.loadFromBuffer(ar);
						// Derives the IdP SourceID from the entity ID when needed, so the
						// comparison has a value. An artifact from another source yields 500.
						calculateIDPSourceID();
						if (!SBUtils.compareMem(artifact.getSourceID(), getIDPSourceID())) {
							status[0] = 500;
							return null;
						}
					} finally {
						Object[] os = {artifact};
						SBUtils.freeAndNil(os);
					}
					// The raw artifact bytes become a string for the SOAP resolution round trip.
					// resolveArtifact returns the embedded response XML, or an empty string on any
					// failure.
					String ArtStr = SBUtils.stringOfBytes(ar);
					resultsXML = resolveArtifact(ArtStr);
					String[] ss = new String[1];
					ArrayHelper.initStrings(ss, 0);
					ss[0] = ArtStr;
					SBUtils.releaseString(ss);
					byte[][] bs = new byte[1][];
					ArrayHelper.initByteArrays(bs, 0);
					bs[0] = ar;
					SBUtils.releaseArray(bs);
				} else if (binding == 16) {
					// POST: the response is read from the request body
					TElSAMLPOSTBinding postBinding = new TElSAMLPOSTBinding();
					try {
						postBinding.setOnXMLPrepared(FOnBindingXMLPreparedEvent);
						// Server mode is used to read a form posted by the browser.
						postBinding.setMode(TSBSAMLPOSTBindingMode.spmServer);
						if (FOnBeforeBindingUse.method.method != null) {
							FOnBeforeBindingUse.invoke(this, postBinding, TSBSAMLBindingMode.sbmIncomingResponse);
						}
						// The full form body is decoded, and its relay state is read after
						// loading.
						String ST = SBXMLSAMLCore.streamToStr(FData);
						resultsXML = postBinding.loadResponse(ST);
						String[] ss = new String[1];
						ArrayHelper.initStrings(ss, 0);
						ss[0] = ST;
						SBUtils.releaseString(ss);
						FRelayState = postBinding.getRelayState();
					} finally {
						Object[] os = {postBinding};
						SBUtils.freeAndNil(os);
					}
				} else if (binding == 8) {
					// redirect: the response is read from the request URL
					TElSAMLRedirectBinding redirectBinding = new TElSAMLRedirectBinding();
					try {
						redirectBinding.setOnXMLPrepared(FOnBindingXMLPreparedEvent);
						if (FOnBeforeBindingUse.method.method != null) {
							FOnBeforeBindingUse.invoke(this, redirectBinding, TSBSAMLBindingMode.sbmIncomingResponse);
						}
						// Redirect-bound responses are read from the request URL alone.
						resultsXML = redirectBinding.loadResponse(FCurrentRequest.getURL());
						FRelayState = redirectBinding.getRelayState();
					} finally {
						Object[] os = {redirectBinding};
						SBUtils.freeAndNil(os);
					}
				} else {
					status[0] = 400;
					return null;
				}
				
				dumper = SBDumper.Dumper;
				if (dumper != null && dumper.getLevel().fpcOrdinal() != 0) {
					String[] ss = new String[1];
					ArrayHelper.initStrings(ss, 0);
					ss[0] = "";
					ArrayHelper.concat(ss, "Res: ", resultsXML);
					dumper.writeString(TSBDumperDetailLevel.ddlDebug, "SAMLSP", "SBSAMLServiceProvider", "TElSAMLServiceProvider", "LoadResponse", ss[0]);
				}

				// The response text is parsed into its own DOM document, which becomes the
				// result's tag.
				TElXMLDOMDocument xmlNode = new TElXMLDOMDocument();
				try {
					TElMemoryStream ms = new TElMemoryStream();
					try {
						byte[] b = SBUtils.bytesOfString(resultsXML);
						ms.write(b, 0, b != null ? b.length : 0);
						ms.setPosition(0L);
						byte[][] bs = new byte[1][];
						ArrayHelper.initByteArrays(bs, 0);
						bs[0] = b;
						SBUtils.releaseArray(bs);
						xmlNode.loadFromStream(ms);
					} finally {
						Object[] os = {ms};
						SBUtils.freeAndNil(os);
					}

					// getInstance picks the response class; null, meaning an unknown element,
					// gives 400.
					Result = TElSAMLResponseElement.getInstance(xmlNode);
					if (Result != null) {
						boolean freeResult;
						try {
							Result.setTag(xmlNode);
							// A signature handler with reference validation checks the IdP's
							// signature while the response loads.
							Result.setHandler(new TElSAMLSignatureHandler());
							((TElSAMLSignatureHandler) Result.getHandler()).setCertificate(FIDPSigningCertificate);
							((TElSAMLSignatureHandler) Result.getHandler()).setValidateReferences(true);
							
							Result.loadFromXML(xmlNode.getDocumentElement());
							
							dumper = SBDumper.Dumper;
							if (dumper != null && dumper.getLevel().fpcOrdinal() != 0) {
								String[] ss = new String[1];
								ArrayHelper.initStrings(ss, 0);
								ss[0] = "";
								ArrayHelper.concat(ss, "Result Version: ", Result.getVersion());
								dumper.writeString(TSBDumperDetailLevel.ddlDebug, "SAMLSP", "SBSAMLServiceProvider", "TElSAMLServiceProvider", "LoadResponse", ss[0]);
								String[] ss1 = new String[1];
								ArrayHelper.initStrings(ss1, 0);
								ss1[0] = "";
								ArrayHelper.concat(ss1, "Result IssueInstant: ", SBUtils.dateTimeToString(Result.getIssueInstant()));
								dumper.writeString(TSBDumperDetailLevel.ddlDebug, "SAMLSP", "SBSAMLServiceProvider", "TElSAMLServiceProvider", "LoadResponse", ss1[0]);
								String[] ss2 = new String[1];
								ArrayHelper.initStrings(ss2, 0);
								ss2[0] = "";
								ArrayHelper.concat(ss2, "Result InResponseTo: ", Result.getInResponseTo());
								dumper.writeString(TSBDumperDetailLevel.ddlDebug, "SAMLSP", "SBSAMLServiceProvider", "TElSAMLServiceProvider", "LoadResponse", ss2[0]);
								String[] ss3 = new String[1];
								ArrayHelper.initStrings(ss3, 0);
								ss3[0] = "";
								ArrayHelper.concat(ss3, "Result Status: ", Result.getStatus().getStatusCode().getValue());
								dumper.writeString(TSBDumperDetailLevel.ddlDebug, "SAMLSP", "SBSAMLServiceProvider", "TElSAMLServiceProvider", "LoadResponse", ss3[0]);
							}
							
							// Validating
							if (!SBStrUtils.stringEquals(Result.getVersion(), "2.0")) {
								status[0] = 400;
								freeResult = true;
							} else {
								ts = SBUtils.dateTimeToUnixTime(SBXMLSAMLCore.currentDateTime());
								// The clock skew in seconds, times 1000, is compared with the
								// millisecond limit in either direction. With the default 30,000,
								// a response 45 s old gives 45,000 and is refused.
								if (FMaxIssueInstantTimeDiff < (Math.abs(SBUtils.dateTimeToUnixTime(Result.getIssueInstant()) - ts) * 1000)) {
									status[0] = 400;
									freeResult = true;
								} else if (Result.getInResponseTo() != null && Result.getInResponseTo().length() > 0 && !SBStrUtils.stringEquals(Result.getInResponseTo(), requestID)) {
									// An empty InResponseTo passes; a non-empty one must match the
									// ID this SP sent.
									status[0] = 400;
									freeResult = true;
								} else if (Result.getDestination() != null && Result.getDestination().length() > 0 && !SBStrUtils.stringEquals(Result.getDestination(), destination)) {
									status[0] = 400;
									freeResult = true;
								} else {
									// A well-formed response with a non-success status is still
									// returned, with status[0] taken from errorCode.
									if (!SBStrUtils.stringEquals(Result.getStatus().getStatusCode().getValue(), "urn:oasis:names:tc:SAML:2.0:status:Success")) {
										if (FOnResponderError.method.method != null) {
											// The handler starts from 400 and an empty redirect
											// location. Filling the location makes sendResponse
											// redirect there with 301.
											TSBInteger.assign(400).fpcDeepCopy(errorCode);
											TSBString tempStr0 = new TSBString();
											TSBString.assign(SBStrUtils.EmptyString).fpcDeepCopy(tempStr0);
											tempStr0.fpcDeepCopy(FErrorRedirectLocation);
											FOnResponderError.invoke(this, Result.getStatus(), errorCode, FErrorRedirectLocation);
										}
										status[0] = TSBInteger.assign(errorCode);
									}
									// Only this branch keeps the result. Every failed check above
									// frees it and returns null with status 400.
									freeResult = false;
								}
							}
						} catch (Throwable e) {
							dumper = SBDumper.Dumper;
							if (dumper != null && dumper.getLevel().fpcOrdinal() != 0) {
								String[] ss = new String[1];
								ArrayHelper.initStrings(ss, 0);
								ss[0] = "";
								ArrayHelper.concat(ss, "FreeResult: ", SBUtils.sbBoolToStr(true));
								dumper.writeString(TSBDumperDetailLevel.ddlDebug, "SAMLSP", "SBSAMLServiceProvider", "TElSAMLServiceProvider", "LoadResponse", ss[0]);
							}
							// On an exception, the result is freed here and the document by the
							// outer handler.
							Object[] os = {Result};
							SBUtils.freeAndNil(os);
							throw e;
						}
						dumper = SBDumper.Dumper;
						if (dumper != null && dumper.getLevel().fpcOrdinal() != 0) {
							String[] ss = new String[1];
							ArrayHelper.initStrings(ss, 0);
							ss[0] = "";
							ArrayHelper.concat(ss, "FreeResult: ", SBUtils.sbBoolToStr(freeResult));
							dumper.writeString(TSBDumperDetailLevel.ddlDebug, "SAMLSP", "SBSAMLServiceProvider", "TElSAMLServiceProvider", "LoadResponse", ss[0]);
						}
						if (freeResult) {
							Object[] os = {Result};
							SBUtils.freeAndNil(os);
							Result = (TElSAMLStatusResponseType) os[0];
						}
					} else {
						status[0] = 400;
						return null;
					}
				} catch (Throwable e) {
					Object[] os = {xmlNode};
					SBUtils.freeAndNil(os);
					throw e;
				}
				return Result;
			} catch (Throwable undeclared) {
				throw rethrow$(undeclared);
			}
		}
		
		@Override
		public void open() {
			// The hook sees the server last, just before it starts.
			if (FOnBeforeHTTPSServerUse.method.method != null) {
				FOnBeforeHTTPSServerUse.invoke(this, FHTTPSServer);
			}
			FHTTPSServer.open();
		}

	
	public final void processCookies(String[] sessionCookie, String[] samlSessionCookie, String[] requestedPath) {
		try {
			// All three outputs start empty, so a missing cookie yields an empty string, never
			// null.
			sessionCookie[0] = null;
			samlSessionCookie[0] = null;
			requestedPath[0] = null;
			sessionCookie[0] = SBStrUtils.EmptyString;
			samlSessionCookie[0] = SBStrUtils.EmptyString;
			requestedPath[0] = SBStrUtils.EmptyString;

			String cookieName;
			String cookieValue;
			TElStringTokenizer tokenizer = new TElStringTokenizer();
			try {
				// Each Cookie header is split on ';' and ','. Double-quoted text stays together
				// with its quotes, spaces are trimmed and empty pieces are dropped.
				tokenizer.setDelimiters(";,");
				tokenizer.setOpeningQuote((char)34);
				tokenizer.setClosingQuote((char)34);
				tokenizer.setTrimQuotes(false);
				tokenizer.setTrimSpaces(true);
				tokenizer.setReturnEmptyTokens(false);

				cookieName = "";
				cookieValue = "";

				TElStringTokenizer subtokenizer = new TElStringTokenizer();
				try {
					// Each piece is split at '=', with quotes trimmed and empty tokens kept.
					subtokenizer.setDelimiters("=");
					subtokenizer.setTrimQuotes(true);
					subtokenizer.setReturnEmptyTokens(true);
					int count = FCurrentRequest.getCookies().getCount();

					// Every Cookie header is scanned, and a name seen again later overwrites the
					// earlier value.
					for (int i = 0; i <= count - 1; i++) {
						tokenizer.setSourceString(FCurrentRequest.getCookies().getString(i));
						TElStringList cookies = tokenizer.getAll();
						try {
							int cookieCount = cookies.getCount();
							for (int j = 0; j <= cookieCount - 1; j++) {
								subtokenizer.setSourceString(cookies.getString(j));
								String[] nameHolder = new String[1];
								ArrayHelper.initStrings(nameHolder,0);
								nameHolder[0] = cookieName;
								boolean hasName = subtokenizer.getNext(nameHolder);
								cookieName = nameHolder[0];
								if (hasName) {
									String[] valueHolder = new String[1];
									ArrayHelper.initStrings(valueHolder,0);
									valueHolder[0] = cookieValue;
									boolean hasValue = subtokenizer.getNext(valueHolder);
									cookieValue = valueHolder[0];
									if (hasValue) {
										// Example with the default names: a header SBBSESSION=s1;
										// SBBSAMLSESSION=s2; Path=/docs gives session s1, SAML
										// session s2 and requested path /docs.
										if (SBStrUtils.stringEquals(FSessionCookieName, cookieName))
											sessionCookie[0] = cookieValue;
										else
											if (SBStrUtils.stringEquals(FSAMLSessionCookieName, cookieName))
												samlSessionCookie[0] = cookieValue;
											else
												if (SBStrUtils.stringEquals("Path", cookieName))
													requestedPath[0] = cookieValue;
									}
								}
							}
						} finally {
							SBUtils.freeAndNil(new Object[] {cookies});
						}          
					}
				} finally {
					SBUtils.freeAndNil(new Object[] {subtokenizer});
				}
			} finally {
				SBUtils.freeAndNil(new Object[] {tokenizer});
			}

			TElDumper dumper = SBDumper.Dumper;
			if ((dumper != null) && (dumper.getLevel().fpcOrdinal() != 0)) {
				TElDumper temp4 = SBDumper.Dumper;
				String[] temp0 = new String[1];
				ArrayHelper.initStrings(temp0,0);
				temp0[0] = "";
				ArrayHelper.concat(temp0, "Session: ", sessionCookie[0]);
				temp4.writeString(TSBDumperDetailLevel.ddlDebug, "SAMLSP", "SBSAMLServiceProvider", "TElSAMLServiceProvider", "ProcessCookies", temp0[0]);
				TElDumper temp1 = SBDumper.Dumper;
				String[] temp2 = new String[1];
				ArrayHelper.initStrings(temp2,0);
				temp2[0] = "";
				ArrayHelper.concat(temp2, "SAMLSession: ", samlSessionCookie[0]);
				temp1.writeString(TSBDumperDetailLevel.ddlDebug, "SAMLSP", "SBSAMLServiceProvider", "TElSAMLServiceProvider", "ProcessCookies", temp2[0]);
				TElDumper temp5 = SBDumper.Dumper;
				String[] temp3 = new String[1];
				ArrayHelper.initStrings(temp3,0);
				temp3[0] = "";
				ArrayHelper.concat(temp3, "Path: ", requestedPath[0]);
				temp5.writeString(TSBDumperDetailLevel.ddlDebug, "SAMLSP", "SBSAMLServiceProvider", "TElSAMLServiceProvider", "ProcessCookies", temp3[0]);

			}
		} catch (Throwable undeclared$) {
			throw rethrow$(undeclared$);
		}
	}

	/**
	 * Entry point for each request. After the license check it resets all per-request state,
	 * rewrites the URL, reads cookies and finds or creates the session. For requests without a
	 * body it runs processRequest and sendResponse at once; requests with a body are finished
	 * later in doRequestBodyReceived.
	 */
	public final void processHeaders(TElHTTPServerRequestParams requestInfo, TSBBoolean accepted) throws Exception {
		String samlSessionId;
		String sessionId;
		SBUtils.checkLicenseKey();
		// Fails when a license key is set but lacks the package this component checks for.
		if ((SBUtils.swSLicenseKeySet() && (!SBUtils.swSPackageIncluded(25)))) {
			throw new EElLicenseError("Your ObnoRix license key doesn't enable the requested functionality. Please check if you have a license for the components that you are trying to use.");
		}
		TElDumper temp5 = SBDumper.Dumper;
		if ((temp5 != null) && (temp5.getLevel().fpcOrdinal() != 0)) {
			TElDumper temp6 = SBDumper.Dumper;
			String[] temp7 = new String[1];
			ArrayHelper.initStrings(temp7,0);
			temp7[0] = "";
			ArrayHelper.concat(temp7, "RequestInfo URL: ", requestInfo.getURL());
			temp6.writeString(TSBDumperDetailLevel.ddlDebug, "SAMLSP", "SBSAMLServiceProvider", "TElSAMLServiceProvider", "ProcessHeaders", temp7[0]);
			TElDumper temp8 = SBDumper.Dumper;
			String[] temp9 = new String[1];
			ArrayHelper.initStrings(temp9,0);
			temp9[0] = "";
			ArrayHelper.concat(temp9, "RequestInfo CustomMethod: ", requestInfo.getCustomMethod());
			temp8.writeString(TSBDumperDetailLevel.ddlDebug, "SAMLSP", "SBSAMLServiceProvider", "TElSAMLServiceProvider", "ProcessHeaders", temp9[0]);
			TElDumper temp10 = SBDumper.Dumper;
			String[] temp11 = new String[1];
			ArrayHelper.initStrings(temp11,0);
			temp11[0] = "";
			ArrayHelper.concat(temp11, "RequestInfo AuthMethod: ", requestInfo.getAuthMethod());
			temp10.writeString(TSBDumperDetailLevel.ddlDebug, "SAMLSP", "SBSAMLServiceProvider", "TElSAMLServiceProvider", "ProcessHeaders", temp11[0]);
			TElDumper temp12 = SBDumper.Dumper;
			String[] temp13 = new String[1];
			ArrayHelper.initStrings(temp13,0);
			temp13[0] = "";
			ArrayHelper.concat(temp13, "RequestInfo Method: ", SBStrUtils.intToStr(requestInfo.getMethod().fpcOrdinal()));
			temp12.writeString(TSBDumperDetailLevel.ddlDebug, "SAMLSP", "SBSAMLServiceProvider", "TElSAMLServiceProvider", "ProcessHeaders", temp13[0]);
			TElDumper temp14 = SBDumper.Dumper;
			String[] temp15 = new String[1];
			ArrayHelper.initStrings(temp15,0);
			temp15[0] = "";
			ArrayHelper.concat(temp15, "RequestInfo RequireAuth: ", SBUtils.sbBoolToStr(requestInfo.getRequireAuth()));
			temp14.writeString(TSBDumperDetailLevel.ddlDebug, "SAMLSP", "SBSAMLServiceProvider", "TElSAMLServiceProvider", "ProcessHeaders", temp15[0]);
			TElDumper temp16 = SBDumper.Dumper;
			String[] temp17 = new String[1];
			ArrayHelper.initStrings(temp17,0);
			temp17[0] = "";
			ArrayHelper.concat(temp17, "RequestInfo RequireOAuth2: ", SBUtils.sbBoolToStr(requestInfo.getRequireOAuth2()));
			temp16.writeString(TSBDumperDetailLevel.ddlDebug, "SAMLSP", "SBSAMLServiceProvider", "TElSAMLServiceProvider", "ProcessHeaders", temp17[0]);
		}
		// A session manager is required before any state is touched.
		if (FSessionMgr == null) {
			throw new EElSAMLSPError("SessionManager property is not assigned");
		}

		FCurrentRequest = requestInfo;
		FCurrentResponse = new TElHTTPServerResponseParams();
		TElHTTPServerRequestParams temp0 = FCurrentRequest;
		// The URL is replaced by what urlExtractPath returns, and every later endpoint and
		// resource comparison uses this value.
		temp0.setURL(SBSAMLServiceProvider.urlExtractPath(FCurrentRequest.getURL()));
		// Defaults for every request: no body, no chunking, status 500 until some step sets
		// another, and the request accepted.
		FCurrentResponse.setContentLength(0);
		FCurrentResponse.setUseChunkedTransfer(false);
		// Both buffers are emptied so that no data from a previous request carries into this one.
		FData.setLength(0);
		FResponse.setLength(0);
		TSBBoolean.assign(true).fpcDeepCopy(accepted);
		FCurrentResponse.setStatusCode(500);
		String temp13 = FCurrentRequest.getURL();
		FProtected = isResourceProtected(temp13);
		FSupplyResource = false;
		// Relay state and error redirect left from an earlier request are cleared.
		FRelayState = SBStrUtils.EmptyString;
		(TSBString.assign(SBStrUtils.EmptyString)).fpcDeepCopy(FErrorRedirectLocation);
		String[] temp280 = new String[1];
		ArrayHelper.initStrings(temp280,0);
		String[] temp281 = new String[1];
		ArrayHelper.initStrings(temp281,0);
		String[] temp282 = new String[1];
		ArrayHelper.initStrings(temp282,0);
		processCookies(temp280, temp281, temp282);
		sessionId = temp280[0];
		samlSessionId = temp281[0];
		// The Path cookie value is kept for the access-level check in supplyResource.
		FRequestedPath = temp282[0];
		int session = -1;
		FCurrentSession = null;
		// The session is looked up afresh and starts without a pending destruction.
		FDestroySession = false;

		//Locate existing session by SAML session id
		if (((samlSessionId==null)?(0):(samlSessionId.length()))>0) {
			// The SAML session cookie is tried first, and the plain session ID is used only when
			// it finds nothing.
			session = findBySAMLSession(samlSessionId);
			if (session >= 0)
				FCurrentSession = (TElSAMLSPSession)(FSessionMgr.getSession(session));
		}
		//Fallback: Locate existing session by sessionId
		if (session < 0)
			if (((sessionId==null)?(0):(sessionId.length()))>0)
				FCurrentSession = (TElSAMLSPSession)(FSessionMgr.find(sessionId));

		//If we have a session, destroy it once it has expired
		if ((FCurrentSession != null)) {
			// An expired session is destroyed, which sets FCurrentSession to null when the manager
			// held it. A new session is then created below in the same request.
			if ((SBUtils.dateTimeCompare(SBUtils.utcNow(), FCurrentSession.getExpires()) > 0))
				destroySession();
		}
		//Start new session
		if (FCurrentSession == null) {
			// A new session gets a generated ID, an expiry from the TTL and the current URL, which
			// later serves as the SAML cookie path at non-zero access levels.
			TElSAMLSPSession newSession = new TElSAMLSPSession();
			newSession.generate(FSessionTTL);
			newSession.setURL(FCurrentRequest.getURL());
			FSessionMgr.add(newSession);
			FCurrentSession = newSession;
			// The start stage and the create event fire after the session has been registered with
			// the manager.
			changeSessionStage(TSBSAMLSPStage.spsStart);
			TSBSAMLSessionEvent temp24 = FOnSessionCreate;
			if (temp24.method.method != null)
				temp24.invoke(this, newSession);
		}
		//Requests with a body are not processed here
		if (FCurrentRequest.getContentLength() <= 0) {
			// Requests without a body are answered here, and the others wait for
			// doRequestBodyReceived.
			processRequest();
			sendResponse();
		}
		TElDumper temp25 = SBDumper.Dumper;
		if ((temp25 != null) && (temp25.getLevel().fpcOrdinal() != 0)) {
			TElDumper temp26 = SBDumper.Dumper;
			String[] temp27 = new String[1];
			ArrayHelper.initStrings(temp27,0);
			temp27[0] = "";
			ArrayHelper.concat(temp27, "Accepted: ", SBUtils.sbBoolToStr(TSBBoolean.assign(accepted)));
			temp26.writeString(TSBDumperDetailLevel.ddlDebug, "SAMLSP", "SBSAMLServiceProvider", "TElSAMLServiceProvider", "ProcessHeaders", temp27[0]);
		}
	}

	// Dispatches the current HTTP request by session stage and by requested endpoint.
	public final void processRequest() throws Exception
	{
		TSBBoolean cancel = new TSBBoolean();
		TSBInteger fragLen = new TSBInteger();
		String res = "";
		byte[] buf = new byte[0];
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
		{
			String[] msg = new String[]{""};
			ArrayHelper.concat(msg, "FCurrentRequest URL: ", FCurrentRequest.getURL());
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug,"SAMLSP", "SBSAMLServiceProvider", "TElSAMLServiceProvider", "ProcessRequest", msg[0]);
		}
		// Only protected paths and the SP's own endpoints go through the SAML logic; other paths
		// are supplied without authentication.
		if (FProtected || this.isResourceSpecial(FCurrentRequest.getURL()))
		{
			// Metadata is served whatever the session stage.
			if (SBStrUtils.stringEquals(FMetadataURL, FCurrentRequest.getURL()))
			{
				supplyMetadata();
				return;
			}
			if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
			{
				String[] msg = new String[]{""};
				ArrayHelper.concat(msg, "FProtected: ", SBUtils.sbBoolToStr(FProtected));
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug,"SAMLSP", "SBSAMLServiceProvider", "TElSAMLServiceProvider", "ProcessRequest", msg[0]);
				String[] msg2 = new String[]{""};
				ArrayHelper.concat(msg2, "FCurrentSession Stage: ", SBStrUtils.intToStr(FCurrentSession.getStage().fpcOrdinal()));
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug,"SAMLSP", "SBSAMLServiceProvider", "TElSAMLServiceProvider", "ProcessRequest", msg2[0]);
			}
			// The stage ordinal selects the handling, and ordinals without a case here answer 400.
			switch (FCurrentSession.getStage().fpcOrdinal())
			{
				case 0:
					{
						// no exchange in progress: route by endpoint
						if (SBStrUtils.stringEquals(FACS, FCurrentRequest.getURL()))
							processResponse();
						else if (SBStrUtils.stringEquals(FARS, FCurrentRequest.getURL()))
						{
							// Artifact resolution needs the storage that sendAuthnRequest and the
							// logout branch fill.
							if (FArtifactStorage == null)
								throw new EElSAMLSPError("ArtifactStorage property is not assigned");
							// The expected Destination is this endpoint's absolute location.
							String[] location = new String[]{""};
							ArrayHelper.concat(location, FURL, this.FARS);
							int[] status = {0};
							TElSAMLElement request = this.loadRequest(location, status);
							int code = status[0];
							TElSAMLArtifactResolveElement artResolve = null;
							if (request != null)
							{
								try
								{
									// Any other request type at this endpoint gets 400.
									if (!(request instanceof TElSAMLArtifactResolveElement))
										setResponseStatus(400);
									else
									{
										changeSessionStage(TSBSAMLSPStage.spsArtifactResolveRecv);
										artResolve = (TElSAMLArtifactResolveElement)request;
										// code 0 means proceed. It becomes 2 when an error reply
										// has already been written, which skips the success reply
										// below.
										code = 0;
										TElSAMLArtifact artifact = new TElSAMLArtifact();
										try
										{
											if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
											{
												String[] msg = new String[]{""};
												ArrayHelper.concat(msg, "ArtifactResolve Artifact: ", artResolve.getArtifact());
												SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug,"SAMLSP", "SBSAMLServiceProvider", "TElSAMLServiceProvider", "ProcessRequest", msg[0]);
											}
											// The bytes of the artifact string are decoded to
											// obtain its source ID and message handle.
											byte[] inBuf = SBUtils.bytesOfString(artResolve.getArtifact());
											artifact.loadFromBuffer(inBuf);
											SBUtils.releaseArray(new byte[][]{inBuf});
											// An artifact not issued by this SP, judged by
											// comparing its SourceID with getSourceID, gets a
											// Requester reply with the UnknownPrincipal
											// sub-status.
											if (!SBUtils.compareContent(artifact.getSourceID(), this.getSourceID()))
											{
												this.createResponse("urn:oasis:names:tc:SAML:2.0:status:Requester", "urn:oasis:names:tc:SAML:2.0:status:UnknownPrincipal");
												code = 2;
											}
											else
											{
												// The stored XML for the message handle becomes
												// FArtifact, which createResponse embeds in the
												// ArtifactResponse.
												FArtifact = FArtifactStorage.get(artifact.getMessageHandle());
												if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
												{
													String[] msg = new String[]{""};
													ArrayHelper.concat(msg, "FArtifact: ", FArtifact);
													SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug,"SAMLSP", "SBSAMLServiceProvider", "TElSAMLServiceProvider", "ProcessRequest", msg[0]);
												}
											}
										}
										finally
										{
											SBUtils.freeAndNil(new Object[]{artifact});
										}
										if (code == 0)
										{
											createResponse("urn:oasis:names:tc:SAML:2.0:status:Success");
											changeSessionStage(TSBSAMLSPStage.spsArtifactResponseSent);
										}
									}
								}
								finally
								{
									// The signature handler that loadRequest attached is freed
									// here.
									TElSAMLSignatureHandler handler = (TElSAMLSignatureHandler)request.getHandler();
									if (handler != null)
										SBUtils.freeAndNil(new Object[]{handler});
								}
							}
							else 
							{
								// Without a request, the status chosen by loadRequest is used, or
								// 400 when it chose none.
								if (code > 0)
									setResponseStatus(code);
								else
									setResponseStatus(400);
							}
						}
						else if (SBStrUtils.stringEquals(FSLS, FCurrentRequest.getURL()))
						{
							// Single logout requests are checked against FURL plus FSLS as their
							// Destination.
							String[] location = new String[]{""};
							ArrayHelper.concat(location, FURL, this.FSLS);
							int[] status = {0};
							TElSAMLElement request = this.loadRequest(location, status);
							int code = status[0];
							TElSAMLLogoutRequestElement req = null;
							if (request != null)
							{
								try
								{
									if (!(request instanceof TElSAMLLogoutRequestElement))
										setResponseStatus(400);
									else
									{
										changeSessionStage(TSBSAMLSPStage.spsLogoutRequestRecv);
										req = (TElSAMLLogoutRequestElement)request;
										int cnt = 0;
										// Each session index names a session to remove and free,
										// and cnt counts those the manager actually held.
										for (int tempForVar = req.getSessionIndexes().getCount() - 1, i = 0; i <= tempForVar; i++)
										{
											TElSAMLSession sess = FSessionMgr.remove(req.getSessionIndexes().getString(i));
											if (sess != null)
											{
												SBUtils.freeAndNil(new Object[]{sess});
												cnt++;
											}
										}
										// For example, three indexes with two found gives
										// PartialLogout. A request with no indexes counts as
										// complete, since 0 equals 0, and gets Success.
										if (req.getSessionIndexes().getCount() == cnt)
										{
											this.createResponse("urn:oasis:names:tc:SAML:2.0:status:Success");
										}
										else if (req.getSessionIndexes().getCount() > cnt)
										{
											this.createResponse("urn:oasis:names:tc:SAML:2.0:status:Responder", "urn:oasis:names:tc:SAML:2.0:status:PartialLogout");
										}
										changeSessionStage(TSBSAMLSPStage.spsLogoutResponseSent);
									}
								}
								finally
								{
									TElSAMLSignatureHandler handler = (TElSAMLSignatureHandler)request.getHandler();
									if (handler != null)
										SBUtils.freeAndNil(new Object[]{handler});
								}
							}
							else 
							{
								if (code > 0)
									setResponseStatus(code);
								else
									setResponseStatus(400);
							}
						}
						else
							sendAuthnRequest();
						break;
					}
				case 1:
					{
						// authentication request sent
						if (FProtected)
							sendAuthnRequest();
						else
							processResponse();
						break;
					}
				case 3:
					{
						// the logout page starts a logout at the identity provider
						if (SBStrUtils.stringEquals(FLogoutPage, FCurrentRequest.getURL()))
						{
							// This is the IdP logout endpoint for the outgoing binding. Without
							// one, the reply is 500 and the stage stays unchanged.
							TElSAMLEndpoint endpoint = this.getIDPSLO(FSPToIDPBinding);
							if (endpoint != null)
							{
								TElSAMLLogoutRequestElement req = new TElSAMLLogoutRequestElement();
								TElSAMLSignatureHandler sigSettings = null;
								try
								{
									// The new ID is stored on the session so that the IdP's answer
									// can be matched by InResponseTo in the following stage.
									FCurrentSession.setLogoutRequestID(SBXMLSAMLCore.generateID());
									req.setVersion("2.0");
									req.setID(this.FCurrentSession.getLogoutRequestID());
									req.setIssueInstant(SBXMLSAMLCore.currentDateTime());
									req.setDestination(endpoint.getLocation());
									req.setIssuer(new TElSAMLIssuerElement());
									// FIssuer wins when set; otherwise FURL plus FMetadataURL is
									// used.
									if ((FIssuer == null ? 0 : FIssuer.length()) <= 0)
									{
										String[] issuerValue = new String[]{""};
										ArrayHelper.concat(issuerValue, this.FURL, this.FMetadataURL);
										req.getIssuer().setValue(issuerValue[0]);
									}
									else
										req.getIssuer().setValue(FIssuer);
									// A plain NameID from the login assertion is copied, so the
									// request owns its own element.
									if (FCurrentSession.getNameID() instanceof TElSAMLNameIDElement)
									{
										TElSAMLNameIDElement clone = new TElSAMLNameIDElement();
										clone.assign(FCurrentSession.getNameID());
										req.setNameID(clone);
									}
									else if (FCurrentSession.getNameID() instanceof TElSAMLEncryptedIDElement)
									{
										// encrypted identifiers are not copied into the request
									}
									// Every session index collected from the login's
									// AuthnStatements is listed.
									for (int tempForVar2 = this.FCurrentSession.getSessionIndexes().getCount() - 1, i = 0; i <= tempForVar2; i++)
										req.getSessionIndexes().add(this.FCurrentSession.getSessionIndexes().getString(i));
									if (FSignLogoutRequests)
									{
										sigSettings = new TElSAMLSignatureHandler();
										sigSettings.setCertificate(this.FSigningCertificate);
										sigSettings.setCertStorage(this.FCertStorage);
										req.setHandler(sigSettings);
										req.setSigned(true);
									}
									// The handler may still change the request before it is
									// serialized.
									if (FOnRequestPrepared.method.method != null)
										FOnRequestPrepared.invoke(this, req);
									TElXMLDOMDocument doc = new TElXMLDOMDocument();
									try
									{
										doc.appendChild(req.saveToXML(doc));
										if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
										{
											String[] msg = new String[]{""};
											ArrayHelper.concat(msg, "FSPToIDPBinding: ", SBStrUtils.intToStr(FSPToIDPBinding));
											SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug,"SAMLSP", "SBSAMLServiceProvider", "TElSAMLServiceProvider", "ProcessRequest", msg[0]);
										}
										// Binding codes are as in sendAuthnRequest. Any other
										// value writes nothing, leaving the 500 status set in
										// processHeaders.
										switch (FSPToIDPBinding)
										{
											case 8:
												{
													// redirect binding
													TElSAMLRedirectBinding binding = new TElSAMLRedirectBinding();
													try
													{
														binding.setOnXMLPrepared(FOnBindingXMLPreparedEvent);
														binding.setURL(endpoint.getLocation());
														if (FOnBeforeBindingUse.method.method != null)
															FOnBeforeBindingUse.invoke(this, binding, TSBSAMLBindingMode.sbmOutgoingRequest);
														// The redirect binding encodes the document into a
														// URL, which is sent as the Location of a 302.
														res = binding.saveRequest(doc);
														setResponseStatus(302);
														FCurrentResponse.setLocation(res);
													}
													finally
													{
														SBUtils.freeAndNil(new Object[]{binding});
													}
													break;
												}
											case 16:
												{
													// POST binding: the form is written into the response body
													TElSAMLPOSTBinding binding = new TElSAMLPOSTBinding();
													try
													{
														binding.setOnXMLPrepared(FOnBindingXMLPreparedEvent);
														binding.setURL(endpoint.getLocation());
														// The POST binding returns HTML, which is written to
														// the body with status 200.
														binding.setMode(TSBSAMLPOSTBindingMode.spmServer);
														if (FOnBeforeBindingUse.method.method != null)
															FOnBeforeBindingUse.invoke(this, binding, TSBSAMLBindingMode.sbmOutgoingRequest);
														res = binding.saveRequest(doc);
														if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
														{
															String[] msg = new String[]{""};
															ArrayHelper.concat(msg, "Res: ", res);
															SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug,"SAMLSP", "SBSAMLServiceProvider", "TElSAMLServiceProvider", "ProcessRequest", msg[0]);
														}
														buf = SBStrUtils.strToUTF8(res);
														FResponse.write(buf, 0, buf != null ? buf.length : 0);
														FCurrentResponse.setContentType("text/html");
														setResponseStatus(200);
													}
													finally
													{
														SBUtils.freeAndNil(new Object[]{binding});
													}
													break;
												}
											case 32:
												{
													// artifact binding: the request is stored and only the artifact is sent
													if (FArtifactStorage == null)
														throw new EElSAMLSPError("ArtifactStorage property is not assigned");
													TElSAMLArtifact artifact = new TElSAMLArtifact();
													try
													{
														String[] source = new String[]{""};
														ArrayHelper.concat(source, this.FURL, this.FMetadataURL);
														// The artifact is initialized from the SP entity ID
														// and given endpoint index 1.
														artifact.initialize(source[0]);
														artifact.setEndPointIndex((short)1);
														// The first pass, with an empty buffer, reports the
														// needed length in fragLen. The buffer is resized to
														// that length and the second pass fills it.
														TSBInteger.assign(0).fpcDeepCopy(fragLen);
														byte[] buf2 = SBUtils.emptyArray();
														artifact.saveToBuffer(buf2, fragLen);
														buf2 = (byte[])ArrayHelper.resize(buf2, new byte[TSBInteger.assign(fragLen)], false, true);
														artifact.saveToBuffer(buf2, fragLen);
														if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
														{
															SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace,"SAMLSP", "SBSAMLServiceProvider", "TElSAMLServiceProvider", "ProcessRequest", "Artifact Value:");
															SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlTrace,"SAMLSP", "SBSAMLServiceProvider", "TElSAMLServiceProvider", "ProcessRequest", buf2, 0, buf2 != null ? buf2.length : 0);
														}
														TElSAMLRedirectBinding binding = new TElSAMLRedirectBinding();
														try
														{
															binding.setOnXMLPrepared(FOnBindingXMLPreparedEvent);
															binding.setURL(endpoint.getLocation());
															String[] relayState = new String[]{""};
															// The relay state is FURL plus the path, which
															// getRequestedResourceURL later strips again.
															ArrayHelper.concat(relayState, FURL, FCurrentRequest.getURL());
															binding.setRelayState(relayState[0]);
															if (FOnBeforeBindingUse.method.method != null)
																FOnBeforeBindingUse.invoke(this, binding, TSBSAMLBindingMode.sbmOutgoingRequest);
															res = binding.saveArtifact(buf2);
															SBUtils.releaseArray(new byte[][]{buf2});
															if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
															{
																String[] msg = new String[]{""};
																ArrayHelper.concat(msg, "Res: ", res);
																SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug,"SAMLSP", "SBSAMLServiceProvider", "TElSAMLServiceProvider", "ProcessRequest", msg[0]);
															}
															// The serialized request is stored under the message
															// handle. The artifact resolution branch fetches it
															// from there when the IdP resolves the artifact.
															FArtifactStorage.add(artifact.getMessageHandle(), SBXMLSAMLCommon.xmlDocToStr(doc));
															setResponseStatus(302);
															FCurrentResponse.setLocation(res);
														}
														finally
														{
															SBUtils.freeAndNil(new Object[]{binding});
														}
													}
													finally
													{
														SBUtils.freeAndNil(new Object[]{artifact});
													}
													break;
												}
										}
										SBUtils.releaseString(new String[]{res});
										SBUtils.releaseArray(new byte[][]{buf});
									}
									finally
									{
										SBUtils.freeAndNil(new Object[]{doc});
									}
								}
								finally
								{
									// The handler is freed only when one was attached.
									if (req.getHandler() != null)
										SBUtils.freeAndNil(new Object[]{sigSettings});
									SBUtils.freeAndNil(new Object[]{req});
								}
								// The stage advances once the request has gone through the binding
								// switch.
								changeSessionStage(TSBSAMLSPStage.spsLogoutRequestSent);
							}
							else
								setResponseStatus(500);
						}
						else
							supplyResource();
						break;
					}
				case 4:
					{
						// waiting for the logout response of the identity provider
						String url = FCurrentRequest.getURL();
						if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
						{
							String[] msg = new String[]{""};
							ArrayHelper.concat(msg, "URL: ", url);
							SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug,"SAMLSP", "SBSAMLServiceProvider", "TElSAMLServiceProvider", "ProcessRequest", msg[0]);
						}
						// strip the query part
						int queryPos = SBStrUtils.stringIndexOf(url, '?');
						// The query is removed before the path test, since the redirect binding
						// puts its data there.
						String path = queryPos >= 1 ? SBStrUtils.stringSubstring(url, 1, queryPos - 1) : url;
						// Only the single logout endpoint may receive the logout answer in this
						// stage.
						if (!SBStrUtils.stringEquals(FSLS, path))
						{
							setResponseStatus(400);
							break;
						}
						changeSessionStage(TSBSAMLSPStage.spsLogoutResponseReceived);
						// The IdP's reply must answer this ID and name FURL plus FSLS as its
						// destination.
						String logoutRequestID = FCurrentSession.getLogoutRequestID();
						String[] location = new String[]{""};
						ArrayHelper.concat(location, FURL, FSLS);
						int[] status = {0};
						TElSAMLStatusResponseType response = loadResponse(logoutRequestID, location[0], status);
						int code = status[0];
						// Other types, such as an ordinary Response, count as failure.
						if (response == null || !(response instanceof TElSAMLLogoutResponseElement))
						{
							if (code > 0)
								setResponseStatus(code);
							else
								setResponseStatus(400);
							break;
						}
						TElSAMLLogoutResponseElement logoutResponse = (TElSAMLLogoutResponseElement)response;
						boolean rejected;
						try
						{
							TSBBoolean.assign(true).fpcDeepCopy(cancel);
							if (FOnResponseReceived.method.method != null)
								FOnResponseReceived.invoke(this, logoutResponse, cancel);
							// The flag starts true. A handler that clears it rejects the answer
							// with 400 and keeps the session.
							if (!TSBBoolean.not(cancel))
								rejected = false;
							else
							{
								setResponseStatus(400);
								rejected = true;
							}
						}
						finally
						{
							// The response is freed in every case, before the logout finishes
							// below.
							SBUtils.freeAndNil(new Object[]{logoutResponse});
						}
						if (rejected)
							break;
						// With FRedirectOnLogoutPage set, the browser goes there with 302;
						// otherwise it gets an empty 200.
						if ((FRedirectOnLogoutPage == null ? 0 : FRedirectOnLogoutPage.length()) != 0)
						{
							FCurrentResponse.setLocation(FRedirectOnLogoutPage);
							setResponseStatus(302);
						}
						else
							setResponseStatus(200);
						// OnLogout runs before the destroy event and the removal, so it still sees
						// the live session and can alter the response.
						if (FOnLogout.method.method != null)
							FOnLogout.invoke(this, FCurrentSession, FCurrentResponse);
						if (FOnSessionDestroy.method.method != null)
							FOnSessionDestroy.invoke(this, FCurrentSession);
						// The session is removed and freed only when the manager still held it;
						// otherwise the reply becomes 500.
						if (FSessionMgr.remove(FCurrentSession.getSession()) != null)
						{
							Object[] session = {FCurrentSession};
							SBUtils.freeAndNil(session);
							FCurrentSession = (TElSAMLSPSession)session[0];
						}
						else
							setResponseStatus(500);
						break;
					}
				default: 
					setResponseStatus(400);
					break;
			}
		}
		else
			supplyResource();
	}

	/**
	 * Handles the IdP's reply at the assertion consumer endpoint. It loads and validates the reply
	 * against the session's AuthnRequest ID, decrypts a single encrypted assertion and applies the
	 * replay cache. It stores the NameID and session indexes in the session and asks
	 * OnResponseReceived. On acceptance it supplies the originally requested resource.
	 */
	public final void processResponse() {
		TSBBoolean Cancel = new TSBBoolean();
		TElSAMLAssertionElement Assertion;
		TElSAMLResponseElement Response;
		TElSAMLStatusResponseType LoadedResponse;
		int Status;
		int k;
		int j;
		boolean Supply = false;
		TElSAMLNameIDElement NameID;
		TElSAMLEncryptedAssertionElement EncAssertion;
		TElSAMLEncryptionHandler EncHandler;
		TElSAMLAuthnStatementElement Statement;
		String URL;
		String[] Message;

		if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
			Message = new String[1];
			FormatUtils.reset(Message, 0);
			Message[0] = "";
			FormatUtils.concat(Message, "FCurrentRequest URL: ", FCurrentRequest.getURL());
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "SAMLSP", "SBSAMLServiceProvider", "TElSAMLServiceProvider", "ProcessResponse", Message[0]);
		}

		// The query is stripped so that a redirect-bound response still matches the assertion
		// consumer path.
		k = SBStrUtils.stringIndexOf(FCurrentRequest.getURL(), (char) '?');
		if (k < 1) {
			URL = FCurrentRequest.getURL();
		} else {
			URL = SBStrUtils.stringSubstring(FCurrentRequest.getURL(), 1, k -1);
		}

		if (SBStrUtils.stringEquals(FACS, URL)) {
			changeSessionStage(TSBSAMLSPStage.spsResponseReceived);

			if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
				Message = new String[1];
				FormatUtils.reset(Message, 0);
				Message[0] = "";
				FormatUtils.concat(Message, "FCurrentSession AuthnRequestID: ", FCurrentSession.getAuthnRequestID());
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "SAMLSP", "SBSAMLServiceProvider", "TElSAMLServiceProvider", "ProcessResponse", Message[0]);
			}
			String AuthnRequestID = FCurrentSession.getAuthnRequestID();
			String[] FullACS = new String[1];
			FormatUtils.reset(FullACS, 0);
			FullACS[0] = "";
			FormatUtils.concat(FullACS, FURL, FACS);
			int[] StatusRef = {0};
			// The expected InResponseTo is the ID that sendAuthnRequest stored, and the
			// Destination must be FURL plus FACS.
			LoadedResponse = loadResponse(AuthnRequestID, FullACS[0], StatusRef);
			Status = StatusRef[0];
			// Only a Response element proceeds. A null result or another type ends with the status
			// loadResponse chose, or 400.
			if (LoadedResponse instanceof TElSAMLResponseElement) {
				Response = (TElSAMLResponseElement) LoadedResponse;
				try {
					if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
						Message = new String[1];
						FormatUtils.reset(Message, 0);
						Message[0] = "";
						FormatUtils.concat(Message, "Response AssertionCount: ", SBStrUtils.intToStr(Response.getAssertionCount()));
						SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "SAMLSP", "SBSAMLServiceProvider", "TElSAMLServiceProvider", "ProcessResponse", Message[0]);
					}

					// A response without assertions is refused with 400.
					if (Response.getAssertionCount() != 0) {
						// Assertion details are read only when exactly one assertion is present.
						// With more, only OnResponseReceived decides.
						if (Response.getAssertionCount() == 1) {
							if (Response.getAssertion(0) instanceof TElSAMLEncryptedAssertionElement) {
								EncAssertion = (TElSAMLEncryptedAssertionElement) Response.getAssertion(0);
								Assertion = EncAssertion;
								EncHandler = new TElSAMLEncryptionHandler();
								try {
									// The SP encryption certificate decrypts the assertion. The
									// handler is detached and freed whether decryption succeeded
									// or threw.
									EncHandler.setCertificate(FEncryptionCertificate);
									Assertion.setHandler(EncHandler);
									EncAssertion.decrypt();
									if (!EncAssertion.getDecrypted()) {
										throw new EElSAMLSPError("Decryption error %d");
									}
								}
								finally {
									Object[] EncHandlerRef = {EncHandler};
									SBUtils.freeAndNil(EncHandlerRef);
									EncHandler = (TElSAMLEncryptionHandler) EncHandlerRef[0];
									Assertion.setHandler(null);
								}
							} else {
								Assertion = (TElSAMLAssertionElement) Response.getAssertion(0);
							}

							// a replayed assertion is rejected
							if (FAssertionsOneTimeUseCache != null) {
								// find comes before add, so the first delivery passes and is
								// cached, while a second delivery of the same assertion gets 400.
								if (FAssertionsOneTimeUseCache.find(Assertion)) {
									setResponseStatus(400);
									return;
								} else {
									FAssertionsOneTimeUseCache.add(Assertion);
								}
							}

							// A plain NameID is copied into the session for later logout requests.
							// An encrypted ID leaves the session's NameID unchanged.
							if (Assertion.getSubject().getID() instanceof TElSAMLNameIDElement) {
								NameID = new TElSAMLNameIDElement();
								NameID.assign(Assertion.getSubject().getID());
								FCurrentSession.setNameID(NameID);
							} else {
								if (Assertion.getSubject().getID() instanceof TElSAMLEncryptedIDElement) {
									// encrypted subject identifiers are left unprocessed
								}
							}

							if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
								Message = new String[1];
								FormatUtils.reset(Message, 0);
								Message[0] = "";
								FormatUtils.concat(Message, "FCurrentSession NameID: ", FCurrentSession.getNameID().getTextValue());
								SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "SAMLSP", "SBSAMLServiceProvider", "TElSAMLServiceProvider", "ProcessResponse", Message[0]);
							}

							// The SessionIndex of every AuthnStatement is appended, and the logout
							// branch sends them all to the IdP.
							for (j = 0; j <= Assertion.getStatementCount() -1; j++) {
								if (Assertion.getStatement(j) instanceof TElSAMLAuthnStatementElement) {
									Statement = (TElSAMLAuthnStatementElement) Assertion.getStatement(j);
									FCurrentSession.getSessionIndexes().add(Statement.getSessionIndex());
									if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
										Message = new String[1];
										FormatUtils.reset(Message, 0);
										Message[0] = "";
										FormatUtils.concat(Message, "Added SessionIndex: ", Statement.getSessionIndex());
										SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "SAMLSP", "SBSAMLServiceProvider", "TElSAMLServiceProvider", "ProcessResponse", Message[0]);
									}
								}
							}
						}

						// The flag starts true, and the response is accepted unless the handler
						// clears it.
						TSBBoolean.assign(true).fpcDeepCopy(Cancel);
						if(FOnResponseReceived.method.method != null)
								FOnResponseReceived.invoke(this, Response, Cancel);
						if (TSBBoolean.not(Cancel)) {
							setResponseStatus(400);
						} else {
							Supply = true;
						}
					} else {
						setResponseStatus(400);
					}
				} finally {
					// The response and its DOM tag are freed in every case, before the resource is
					// supplied.
					if (Response.getTag() != null) {
						SBUtils.freeAndNil(new Object[]{Response.getTag()});
					}
					Object[] ResponseRef = {Response};
					SBUtils.freeAndNil(ResponseRef);
					Response = (TElSAMLResponseElement) ResponseRef[0];
				}
				// supplyResource only sets flags; sendResponse then redirects to the resource or
				// streams it.
				if (Supply) {
					changeSessionStage(TSBSAMLSPStage.spsResourceSupplied);
					supplyResource();
				}
			} else {
				if (Status > 0) {
					setResponseStatus(Status);
				} else {
					setResponseStatus(400);
				}
			}
		} else {
			setResponseStatus(400);
		}
	}

	public final void removeIDPArtifactResolutionService(int Index) {
		// Indexes outside the list are ignored.
		if ((Index >= 0) && (FIDPArtifactResolutionServices.getCount() > Index)) {
			FIDPArtifactResolutionServices.removeAt(Index);
		}
	}

	public final void removeIDPAttributeQueryService(int Index) {
		if ((Index >= 0) && (FIDPAttributeQueryServices.getCount() > Index)) {
			FIDPAttributeQueryServices.removeAt(Index);
		}
	}

	public final void removeIDPSingleLogoutService(int Index) {
		if ((Index >= 0) && (FIDPSingleLogoutServices.getCount() > Index)) {
			FIDPSingleLogoutServices.removeAt(Index);
		}
	}

	public final void removeIDPSingleSignOnService(int Index) {
		if ((Index >= 0) && (FIDPSingleSignOnServices.getCount() > Index)) {
			FIDPSingleSignOnServices.removeAt(Index);
		}
	}

  /**
   * Resolves an artifact at the IdP over SOAP. It builds an ArtifactResolve, posts it, unwraps the
   * reply, verifies it and returns the embedded message's XML. Every failure, including a missing
   * SOAP endpoint, returns an empty string.
   */
  public final String resolveArtifact(String artifact) {
    try {
    TSBInteger errCode;
    TSBString errMessage;
    TElXMLDOMDocument reqDoc;
    TElXMLDOMDocument respDoc;
    TElSAMLSOAPBinding httpBinding;
    TElSAMLEndpoint Endpoint;
    int httpCode;
    int resultCode;
    TElMemoryStream respStream;
    String result;
    TElSAMLArtifactResponseElement resp;
    TElMemoryStream xmlStream;
    TElSAMLArtifactResolveElement req;
    TElHTTPSClient cln;
    String requestID;
    String xmlStr;
    String respStr;
    String soapStr;

    errCode = new TSBInteger();
    errMessage = new TSBString();

    if ((SBDumper.Dumper != null) && 
          (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
      String[] msg = new String[1];
      ArrayHelper.prepareString(msg, 0);
      msg[0] = "";
      ArrayHelper.concatInto(msg, "Artifact: ", artifact);
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "SAMLSP", "SBSAMLServiceProvider", "TElSAMLServiceProvider", 
          "ResolveArtifact", msg[0]);
    }
    result = SBStrUtils.EmptyString;
    // Only a SOAP (code 2) artifact resolution endpoint can be used.
    Endpoint = getIDPARS((short)2);
    if ((Endpoint) != null) {
    }
    else {
      return result;
    }
    req = createArtifactResolveRequest(artifact, Endpoint.getLocation());
    try {
    requestID = SBStrUtils.stringSubstring(req.getID(), 1);
    if ((SBDumper.Dumper != null) && 
          (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
      String[] msg = new String[1];
      ArrayHelper.prepareString(msg, 0);
      msg[0] = "";
      ArrayHelper.concatInto(msg, "RequestID: ", requestID);
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "SAMLSP", "SBSAMLServiceProvider", "TElSAMLServiceProvider", 
          "ResolveArtifact", msg[0]);
    }
    if (FOnRequestPrepared.method.method != null) 
      FOnRequestPrepared.invoke(this, req);
    reqDoc = new TElXMLDOMDocument();
    try {
    reqDoc.appendChild(req.saveToXML(reqDoc));
    httpBinding = new TElSAMLSOAPBinding();
    try {
    httpBinding.setOnXMLPrepared(FOnBindingXMLPreparedEvent);
    if (FOnBeforeBindingUse.method.method != null) 
      FOnBeforeBindingUse.invoke(this, httpBinding, TSBSAMLBindingMode.sbmOutgoingRequest);
    // The request is serialized into a SOAP envelope, and the request object and its handler are
    // freed below before any network activity.
    xmlStr = httpBinding.saveRequest(reqDoc);
    }
    finally {
    Object[] os = {httpBinding};
    SBUtils.freeAndNil(os);
    httpBinding = (TElSAMLSOAPBinding) os[0];
    }
    }
    finally {
    Object[] os = {reqDoc};
    SBUtils.freeAndNil(os);
    reqDoc = (TElXMLDOMDocument) os[0];
    }
    }
    finally {
    if (req.getHandler() != null) {
      Object[] os = {req.getHandler()};
      SBUtils.freeAndNil(os);
    }
    Object[] os = {req};
    SBUtils.freeAndNil(os);
    req = (TElSAMLArtifactResolveElement) os[0];
    }
    if ((SBDumper.Dumper != null) && 
          (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
      String[] msg = new String[1];
      ArrayHelper.prepareString(msg, 0);
      msg[0] = "";
      ArrayHelper.concatInto(msg, "Req: ", xmlStr);
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "SAMLSP", "SBSAMLServiceProvider", "TElSAMLServiceProvider", 
          "ResolveArtifact", msg[0]);
    }
    cln = new TElHTTPSClient();
    try {
    respStream = new TElMemoryStream();
    try {
    // Certificate validation is installed before OnBeforeHTTPSClientUse runs, so the handler can
    // replace it.
    cln.setOnCertificateValidate(new TSBCertificateValidateEvent(this, "doCertificateValidate", new Class[]{EventSender.class, TElX509Certificate.class, TElX509CertificateValidateResult.class}));
    cln.setOutputStream(respStream);
    // SOAP action and no-cache headers for the call to the IdP.
    cln.getRequestHeaders().add("SOAPAction: http://www.oasis-open.org/committees/security");
    cln.getRequestHeaders().add("Cache-Control: no-cache, no-store");
    cln.getRequestHeaders().add("Pragma: no-cache");
    cln.getRequestParameters().setContentType("application/soap+xml; charset=utf-8");
    if (FOnBeforeHTTPSClientUse.method.method != null) 
      FOnBeforeHTTPSClientUse.invoke(this, cln);
    httpCode = cln.post(Endpoint.getLocation(), xmlStr);
    String[] reqHolder = new String[1];
    ArrayHelper.prepareString(reqHolder, 0);
    reqHolder[0] = xmlStr;
    SBUtils.releaseString(reqHolder);
    // Integer division gives 1 for any status from 200 to 399, so any other status ends with an
    // empty result.
    if (!(httpCode / 200 == 1)) {
      respStr = "";
      resultCode = 2;
    }
    else {
      httpBinding = new TElSAMLSOAPBinding();
      try {
      httpBinding.setOnXMLPrepared(FOnBindingXMLPreparedEvent);
      if (FOnBeforeBindingUse.method.method != null) 
        FOnBeforeBindingUse.invoke(this, httpBinding, TSBSAMLBindingMode.sbmIncomingResponse);
      respStream.setPosition(0);
      soapStr = SBXMLSAMLCore.streamToStr(respStream);
      // loadRequest strips the SOAP envelope from the IdP's reply body.
      respStr = httpBinding.loadRequest(soapStr);
      String[] soapHolder = new String[1];
      ArrayHelper.prepareString(soapHolder, 0);
      soapHolder[0] = soapStr;
      SBUtils.releaseString(soapHolder);
      }
      finally {
      Object[] os = {httpBinding};
      SBUtils.freeAndNil(os);
      httpBinding = (TElSAMLSOAPBinding) os[0];
      }
      resultCode = 0;
    }
    }
    finally {
    Object[] os = {respStream};
    SBUtils.freeAndNil(os);
    respStream = (TElMemoryStream) os[0];
    }
    }
    finally {
    Object[] os = {cln};
    SBUtils.freeAndNil(os);
    cln = (TElHTTPSClient) os[0];
    }
    if (!(resultCode == 0)) 
      return result;
    if ((SBDumper.Dumper != null) && 
          (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
      String[] msg = new String[1];
      ArrayHelper.prepareString(msg, 0);
      msg[0] = "";
      ArrayHelper.concatInto(msg, "Resp: ", respStr);
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "SAMLSP", "SBSAMLServiceProvider", "TElSAMLServiceProvider", 
          "ResolveArtifact", msg[0]);
    }
    respDoc = new TElXMLDOMDocument();
    try {
    xmlStream = new TElMemoryStream();
    try {
    byte[] respBytes = SBUtils.bytesOfString(respStr);
    xmlStream.write(respBytes, 0, respBytes != null ? respBytes.length : 0);
    xmlStream.setPosition(0);
    byte[][] bytesHolder = new byte[1][];
    ArrayHelper.prepareBytes(bytesHolder, 0);
    bytesHolder[0] = respBytes;
    SBUtils.releaseArray(bytesHolder);
    String[] respHolder = new String[1];
    ArrayHelper.prepareString(respHolder, 0);
    respHolder[0] = respStr;
    SBUtils.releaseString(respHolder);
    respDoc.loadFromStream(xmlStream);
    resp = new TElSAMLArtifactResponseElement();
    try {
    // The reply's signature is checked only when an IdP signing certificate is configured.
    if ((FIDPSigningCertificate) != null) {
      resp.setHandler(new TElSAMLSignatureHandler());
      ((TElSAMLSignatureHandler)(resp.getHandler())).setCertificate(FIDPSigningCertificate);
      ((TElSAMLSignatureHandler)(resp.getHandler())).setValidateReferences(true);
    }
    resp.loadFromXML(respDoc.getDocumentElement());
    // resultCode starts at failure and is reset to 0 only for version 2.0.
    resultCode = 2;
    if ((SBStrUtils.stringEquals(resp.getVersion(), "2.0"))) {
      resultCode = 0;
      // The clock skew is measured in seconds, in both directions, and compared with the limit in
      // milliseconds. With a limit of 60000, a response issued 90 s in the past or future is
      // rejected.
      if (Math.abs(SBUtils.dateTimeToUnixTime(resp.getIssueInstant()) - 
      SBUtils.dateTimeToUnixTime(SBXMLSAMLCore.currentDateTime())) * 1000 > FMaxIssueInstantTimeDiff) 
        resultCode = 2;
      if (resultCode == 0) {
        // A non-empty InResponseTo must equal the requestID derived from the request's ID.
        String inResponseTo = resp.getInResponseTo();
        if (((inResponseTo == null ? 0 : inResponseTo.length()) > 0) &&
        (!SBStrUtils.stringEquals(resp.getInResponseTo(), requestID))) 
          resultCode = 2;
      }
      if (resultCode == 0) {
        if ((SBStrUtils.stringEquals(resp.getStatus().getStatusCode().getValue(), "urn:oasis:names:tc:SAML:2.0:status:Success"))) {
          // The embedded element's outer XML is returned, and loadResponse parses it as the IdP's
          // response.
          result = resp.getOptional().getOuterXML();
          resultCode = 0;
        }
        else {
          resultCode = 2;
          // A non-success status also notifies OnResponderError, while the result stays empty.
          if (FOnResponderError.method.method != null) {
            TSBInteger.assign(0).fpcDeepCopy(errCode);
            TSBString.assign(SBStrUtils.EmptyString).fpcDeepCopy(errMessage);
            FOnResponderError.invoke(this, resp.getStatus(), errCode, errMessage);
          }
        }
      }
    }
    }
    finally {
    Object[] os = {resp};
    SBUtils.freeAndNil(os);
    resp = (TElSAMLArtifactResponseElement) os[0];
    }
    }
    finally {
    Object[] os = {xmlStream};
    SBUtils.freeAndNil(os);
    xmlStream = (TElMemoryStream) os[0];
    }
    }
    finally {
    Object[] os = {respDoc};
    SBUtils.freeAndNil(os);
    respDoc = (TElXMLDOMDocument) os[0];
    String[] idHolder = new String[1];
    ArrayHelper.prepareString(idHolder, 0);
    idHolder[0] = requestID;
    SBUtils.releaseString(idHolder);
    }
    if (!(resultCode == 0)) 
      return result;
    if ((SBDumper.Dumper != null) && 
          (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
      String[] msg = new String[1];
      ArrayHelper.prepareString(msg, 0);
      msg[0] = "";
      ArrayHelper.concatInto(msg, "Result: ", result);
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "SAMLSP", "SBSAMLServiceProvider", "TElSAMLServiceProvider", 
          "ResolveArtifact", msg[0]);
    }
    return result;
    }
    catch (Throwable thrown) {
      throw rethrow(thrown);
    }
  }
    
    /**
     * Builds SP metadata from the current settings, namely an entity descriptor holding one SP SSO
     * descriptor, and writes it to stream. The metadata object is freed afterwards. supplyMetadata
     * calls this with FResponse.
     */
    public final void saveMetadata(TElStream stream) {
        TElSAMLMetadata metadata = null;
        TElSAMLSPSSODescriptorElement SPDescr;

        metadata = new TElSAMLMetadata(true);
        try {
            SPDescr = new TElSAMLSPSSODescriptorElement();

            // AuthnRequestsSigned is written only when signing is on; otherwise the attribute is
            // left out.
            if (FSignAuthnRequests) {
                SPDescr.setAuthnRequestsSigned(FSignAuthnRequests);
                SPDescr.setUseAuthnRequestsSigned(true);
            }

            // Each configured certificate becomes a key descriptor with its use.
            if (FSigningCertificate != null) {
                TElSAMLKeyDescriptorElement keyDescr;
                keyDescr = new TElSAMLKeyDescriptorElement();
                keyDescr.setUse(TSBSAMLKeyUse.skuSigning);
                keyDescr.init(FSigningCertificate);
                SPDescr.getKeyDescriptors().add_2(keyDescr);
            }

            if (FEncryptionCertificate != null) {
                TElSAMLKeyDescriptorElement keyDescr;
                keyDescr = new TElSAMLKeyDescriptorElement();
                keyDescr.setUse(TSBSAMLKeyUse.skuEncryption);
                keyDescr.init(FEncryptionCertificate);
                SPDescr.getKeyDescriptors().add_2(keyDescr);
            }

            // Bit 8 publishes a redirect single logout endpoint and bit 16 a POST one, both at
            // FURL plus FSLS.
            if ((short) (FSLSBindings & 8) > 0) {
                TElSAMLEndpointType logoutServiceEl;
                logoutServiceEl = new TElSAMLSingleLogoutServiceElement();
                String[] location = new String[1];
                ArrayHelper.resetString(location, 0);
                location[0] = "";
                ArrayHelper.concatStrings(location, FURL, FSLS);
                logoutServiceEl.setLocation(location[0]);
                logoutServiceEl.setBinding(TElSAMLBinding.bindingToStr((short) 8));
                SPDescr.getSingleLogoutServices().add_2(logoutServiceEl);
            }

            if ((short) (FSLSBindings & 0x10) > 0) {
                TElSAMLEndpointType logoutServiceEl;
                logoutServiceEl = new TElSAMLSingleLogoutServiceElement();
                String[] location = new String[1];
                ArrayHelper.resetString(location, 0);
                location[0] = "";
                ArrayHelper.concatStrings(location, FURL, FSLS);
                logoutServiceEl.setLocation(location[0]);
                logoutServiceEl.setBinding(TElSAMLBinding.bindingToStr((short) 16));
                SPDescr.getSingleLogoutServices().add_2(logoutServiceEl);
            }

            // Assertion consumer entries for bits 8, 16 and 32 point at FURL plus FACS, and the
            // one matching FPreferredIDPToSPBinding is marked default. With the defaults 56 and
            // 16, three entries appear and the POST one is the default.
            if ((short) (FACSBindings & 8) > 0) {
                TElSAMLAssertionConsumerServiceElement assertionConsumerElement;
                assertionConsumerElement = new TElSAMLAssertionConsumerServiceElement();
                String[] location = new String[1];
                ArrayHelper.resetString(location, 0);
                location[0] = "";
                ArrayHelper.concatStrings(location, FURL, FACS);
                assertionConsumerElement.setLocation(location[0]);
                assertionConsumerElement.setBinding(TElSAMLBinding.bindingToStr((short) 8));
                if (FPreferredIDPToSPBinding == 8) {
                    assertionConsumerElement.setIsDefault(true);
                    assertionConsumerElement.setUseDefault(true);
                }

                SPDescr.getAssertionConsumerServices().add_2(assertionConsumerElement);
            }

            if ((short) (FACSBindings & 0x10) > 0) {
                TElSAMLAssertionConsumerServiceElement assertionConsumerElement;
                assertionConsumerElement = new TElSAMLAssertionConsumerServiceElement();
                String[] location = new String[1];
                ArrayHelper.resetString(location, 0);
                location[0] = "";
                ArrayHelper.concatStrings(location, FURL, FACS);
                assertionConsumerElement.setLocation(location[0]);
                assertionConsumerElement.setBinding(TElSAMLBinding.bindingToStr((short) 16));
                if (FPreferredIDPToSPBinding == 16) {
                    assertionConsumerElement.setIsDefault(true);
                    assertionConsumerElement.setUseDefault(true);
                }

                SPDescr.getAssertionConsumerServices().add_2(assertionConsumerElement);
            }

            if ((short) (FACSBindings & 0x20) > 0) {
                TElSAMLAssertionConsumerServiceElement assertionConsumerElement;
                assertionConsumerElement = new TElSAMLAssertionConsumerServiceElement();
                String[] location = new String[1];
                ArrayHelper.resetString(location, 0);
                location[0] = "";
                ArrayHelper.concatStrings(location, FURL, FACS);
                assertionConsumerElement.setLocation(location[0]);
                assertionConsumerElement.setBinding(TElSAMLBinding.bindingToStr((short) 32));
                if (FPreferredIDPToSPBinding == 32) {
                    assertionConsumerElement.setIsDefault(true);
                    assertionConsumerElement.setUseDefault(true);
                }

                SPDescr.getAssertionConsumerServices().add_2(assertionConsumerElement);
            }

            // Artifact resolution is published as SOAP whenever a path is set, independent of
            // FARSBindings.
            if ((FARS == null ? 0 : FARS.length()) > 0) {
                TElSAMLEndpointType artifactResolutionServiceElement;
                artifactResolutionServiceElement = new TElSAMLArtifactResolutionServiceElement();
                String[] location = new String[1];
                ArrayHelper.resetString(location, 0);
                location[0] = "";
                ArrayHelper.concatStrings(location, FURL, FARS);
                artifactResolutionServiceElement.setLocation(location[0]);
                artifactResolutionServiceElement.setBinding(TElSAMLBinding.bindingToStr((short) 2));
                SPDescr.getArtifactResolutionServices().add_2(artifactResolutionServiceElement);
            }

            // The entity ID equals the default issuer, FURL plus FMetadataURL.
            metadata.setRootElement(new TElSAMLEntityDescriptorElement());
            String[] entityID = new String[1];
            ArrayHelper.resetString(entityID, 0);
            entityID[0] = "";
            ArrayHelper.concatStrings(entityID, FURL, FMetadataURL);
            ((TElSAMLEntityDescriptorElement) metadata.getRootElement()).setEntityID(entityID[0]);
            ((TElSAMLEntityDescriptorElement) metadata.getRootElement()).getDescriptors().add_2(SPDescr);
            // Signing needs both the flag and a metadata signing certificate; with either one
            // missing, the metadata is unsigned.
            if (FSignMetadata && (FMetaSigningCertificate != null)) {
                metadata.setHandler(new TElSAMLSignatureHandler());
                ((TElSAMLSignatureHandler) metadata.getHandler()).setCertificate(FMetaSigningCertificate);
                ((TElSAMLEntityDescriptorElement) metadata.getRootElement()).setSigned(true);
            }

            // only fire the event when a handler is assigned
            if (FOnMetadataPrepared.method.method != null) {
                FOnMetadataPrepared.invoke(this, metadata);
            }

            metadata.saveToStream(stream);
        } finally {
            Object[] tmpMetadata = {metadata};
            SBUtils.freeAndNil(tmpMetadata);
            metadata = (TElSAMLMetadata) tmpMetadata[0];
        }
    }

    /**
     * Sends a new AuthnRequest message through the chosen SAML binding.
     */
    public final void sendAuthnRequest() throws Exception {
 
        TElXMLDOMDocument doc;
        TElSAMLSignatureHandler sh;
        TElSAMLEndpoint eps;
        String res = "";
        TSBInteger resLen = new TSBInteger();
        byte[] resB = new byte[0];
        byte[] art;

        sh = null;
        doc = null;

        /*
         * Step 1. Create a new AuthnRequest and choose a suitable endpoint to
         *         contact the IDP.
         */
        if ((((SBDumper.Dumper) != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))) {
            String[] msg = new String[1];
            ArrayHelper.initString(msg, 0);
            msg[0] = "";
            ArrayHelper.concatStrings(msg, "FSPToIDPBinding: ", SBStrUtils.intToStr(FSPToIDPBinding));
            (SBDumper.Dumper).writeString(TSBDumperDetailLevel.ddlDebug, "SAMLSP", "SBSAMLServiceProvider", "TElSAMLServiceProvider", "SendAuthnRequest", msg[0]);
        }

        // This is the IdP single sign-on endpoint for the outgoing binding. Without one, the reply
        // is 500 and the stage stays unchanged.
        eps = getIDPSSO(FSPToIDPBinding);
        if (eps != null) {
            TElSAMLAuthnRequestElement authnRequest = new TElSAMLAuthnRequestElement();

            try {
                // The ID is kept on the session so that processResponse can require it as
                // InResponseTo.
                FCurrentSession.setAuthnRequestID(SBXMLSAMLCore.generateID());
                authnRequest.setID(FCurrentSession.getAuthnRequestID());
                authnRequest.setIssueInstant(SBXMLSAMLCore.currentDateTime());

                authnRequest.setDestination(eps.getLocation());
                String[] acsURL = new String[1];
                ArrayHelper.initString(acsURL, 0);
                acsURL[0] = "";
                ArrayHelper.concatStrings(acsURL, FURL, FACS);
                // The IdP is told to answer at FURL plus FACS, using FPreferredIDPToSPBinding.
                authnRequest.setAssertionConsumerServiceURL(acsURL[0]);
                authnRequest.setProtocolBinding(TElSAMLBinding.bindingToStr(FPreferredIDPToSPBinding));

                if ((((SBDumper.Dumper) != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))) {
                    String[] msg = new String[1];
                    ArrayHelper.initString(msg, 0);
                    msg[0] = "";
                    ArrayHelper.concatStrings(msg, "AuthnRequest ID: ", authnRequest.getID());
                    (SBDumper.Dumper).writeString(TSBDumperDetailLevel.ddlDebug, "SAMLSP", "SBSAMLServiceProvider", "TElSAMLServiceProvider", "SendAuthnRequest", msg[0]);
                    String[] msg1 = new String[1];
                    ArrayHelper.initString(msg1, 0);
                    msg1[0] = "";
                    ArrayHelper.concatStrings(msg1, "AuthnRequest Destination: ", authnRequest.getDestination());
                    (SBDumper.Dumper).writeString(TSBDumperDetailLevel.ddlDebug, "SAMLSP", "SBSAMLServiceProvider", "TElSAMLServiceProvider", "SendAuthnRequest", msg1[0]);
                }

                authnRequest.setIssuer(new TElSAMLIssuerElement());
                String issuerValue;
                // FIssuer wins when set; otherwise FURL plus FMetadataURL is used, which is the
                // entity ID in the SP metadata.
                if ((FIssuer == null ? 0 : FIssuer.length()) <= 0) {
                    String[] metadataURL = new String[1];
                    ArrayHelper.initString(metadataURL, 0);
                    metadataURL[0] = "";
                    ArrayHelper.concatStrings(metadataURL, FURL, FMetadataURL);
                    issuerValue = metadataURL[0];
                } else {
                    issuerValue = FIssuer;
                }
                authnRequest.getIssuer().setValue(issuerValue);

                authnRequest.setNameIDPolicy(new TElSAMLNameIDPolicyElement());
                authnRequest.getNameIDPolicy().setAllowCreate(FIDPAllowCreateIdentifier);
                // AllowCreate is always written. chooseNameIDFormat then sets the format and fires
                // its event.
                authnRequest.getNameIDPolicy().setUseAllowCreate(true);
                chooseNameIDFormat(authnRequest.getNameIDPolicy());

                // The single configured class is added to a requested authentication context.
                if ((FRequireAuthnContextClass == null ? 0 : FRequireAuthnContextClass.length()) > 0) {
                    authnRequest.setRequestedAuthnContext( new TElSAMLRequestedAuthnContextElement() );
                    authnRequest.getRequestedAuthnContext().setRefType((short) 1);
                    authnRequest.getRequestedAuthnContext().setComparison((short) 1);

                    authnRequest.getRequestedAuthnContext().getList().add( FRequireAuthnContextClass );
                }

                // Signing uses FSigningCertificate and FCertStorage, and the handler is freed in
                // the outer finally.
                if (FSignAuthnRequests) {
                    sh = new TElSAMLSignatureHandler();

                    sh.setCertificate( FSigningCertificate );
                    sh.setCertStorage( FCertStorage );

                    authnRequest.setHandler(sh);
                    authnRequest.setSigned(true);
                }

                try {
                    // The handler sees the complete request before serialization.
                    if (FOnRequestPrepared.method.method != null) {
                        FOnRequestPrepared.invoke(this, authnRequest);
                    }

                    doc = new TElXMLDOMDocument();
                    doc.appendChild(authnRequest.saveToXML(doc));

                    /* Step 2. Send the document. */
                    switch (FSPToIDPBinding) {
                        case 8:
                            {
                                TElSAMLRedirectBinding br = null;
                                try {
                                    br = new TElSAMLRedirectBinding();
                                    br.setOnXMLPrepared( FOnBindingXMLPreparedEvent );

                                    br.setURL(eps.getLocation());
                                    String[] relayState = new String[1];
                                    ArrayHelper.initString(relayState, 0);
                                    relayState[0] = "";
                                    // The relay state is FURL plus the requested path, which later
                                    // leads the browser back to that path after login.
                                    ArrayHelper.concatStrings(relayState, FURL, FCurrentRequest.getURL());
                                    br.setRelayState(relayState[0]);

                                    if (FOnBeforeBindingUse.method.method != null) {
                                        FOnBeforeBindingUse.invoke(this, br, TSBSAMLBindingMode.sbmOutgoingRequest);
                                    }

                                    res = br.saveRequest(doc);

                                    if ((((SBDumper.Dumper) != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))) {
                                        String[] msg = new String[1];
                                        ArrayHelper.initString(msg, 0);
                                        msg[0] = "";
                                        ArrayHelper.concatStrings(msg, "Res: ", res);
                                        (SBDumper.Dumper).writeString(TSBDumperDetailLevel.ddlDebug, "SAMLSP", "SBSAMLServiceProvider", "TElSAMLServiceProvider", "SendAuthnRequest", msg[0]);
                                    }

                                    // The redirect binding's URL goes out as the Location of a
                                    // 302.
                                    setResponseStatus(302);
                                    FCurrentResponse.setLocation(res);
                                } finally {
                                    SBUtils.freeAndNil(new Object[] {br});
                                }

                                break;
                            }
                        case 16:
                            {
                                TElSAMLPOSTBinding pb = null;
                                try {
                                    pb = new TElSAMLPOSTBinding();
                                    pb.setOnXMLPrepared( FOnBindingXMLPreparedEvent );

                                    pb.setURL(eps.getLocation());
                                    // The POST binding returns HTML, which is written to the body
                                    // with status 200.
                                    pb.setMode(TSBSAMLPOSTBindingMode.spmServer);
                                    String[] relayState = new String[1];
                                    ArrayHelper.initString(relayState, 0);
                                    relayState[0] = "";
                                    ArrayHelper.concatStrings(relayState, FURL, FCurrentRequest.getURL());
                                    pb.setRelayState(relayState[0]);

                                    if (FOnBeforeBindingUse.method.method != null) {
                                        FOnBeforeBindingUse.invoke(this, pb, TSBSAMLBindingMode.sbmOutgoingRequest);
                                    }

                                    res = pb.saveRequest(doc);

                                    if ((((SBDumper.Dumper) != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))) {
                                        String[] msg = new String[1];
                                        ArrayHelper.initString(msg, 0);
                                        msg[0] = "";
                                        ArrayHelper.concatStrings(msg, "Res: ", res);
                                        (SBDumper.Dumper).writeString(TSBDumperDetailLevel.ddlDebug, "SAMLSP", "SBSAMLServiceProvider", "TElSAMLServiceProvider", "SendAuthnRequest", msg[0]);
                                    }

                                    resB = SBStrUtils.strToUTF8(res);
                                    FResponse.write(resB, 0, ((int)((resB != null ? resB.length : 0))));

                                    FCurrentResponse.setContentType("text/html");
                                    setResponseStatus(200);
                                } finally {
                                    SBUtils.freeAndNil(new Object[] {pb});
                                }

                                break;
                            }
                        case 32:
                            {
                                // The artifact binding needs storage for the request that the IdP
                                // will fetch.
                                if (FArtifactStorage == null) {
                                    throw (new EElSAMLSPError("ArtifactStorage property is not assigned"));
                                }

                                TElSAMLArtifact inArtifact = new TElSAMLArtifact();
                                try
                                {
                                    /* Prepare artifact. */
                                    String[] metadataURL = new String[1];
                                    ArrayHelper.initString(metadataURL, 0);
                                    metadataURL[0] = "";
                                    ArrayHelper.concatStrings(metadataURL, FURL, FMetadataURL);
                                    // The artifact is initialized from the SP entity ID with
                                    // endpoint index 1, and an explicit FSourceID overrides its
                                    // source ID.
                                    inArtifact.initialize(metadataURL[0]);
                                    inArtifact.setEndPointIndex((short)1);

                                     if (FSourceID  !=  null) {
                                        if (FSourceID.length > 0) {
                                            inArtifact.setSourceID( FSourceID );
                                        }
                                     }

                                    // There are two passes: the first, with an empty buffer,
                                    // reports the needed size in resLen; the buffer is sized to it
                                    // and the second pass fills it.
                                    TSBInteger.assign(0).fpcDeepCopy(resLen);
                                    art = SBUtils.emptyArray();
                                    inArtifact.saveToBuffer(art, resLen);

                                    art = (byte[])ArrayHelper.copyArray(art, new byte[TSBInteger.assign(resLen)], false, true);
                                    inArtifact.saveToBuffer(art, resLen);

                                    if ((((SBDumper.Dumper) != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))) {
                                        (SBDumper.Dumper).writeString(TSBDumperDetailLevel.ddlTrace, "SAMLSP", "SBSAMLServiceProvider", "TElSAMLServiceProvider", "SendAuthnRequest", "Artifact:");
                                        (SBDumper.Dumper).writeBinary(TSBDumperDetailLevel.ddlTrace, "SAMLSP", "SBSAMLServiceProvider", "TElSAMLServiceProvider", "SendAuthnRequest", art,  0, ((int)((art != null ? art.length : 0))));
                                    }

                                    /* Send the authentication request. */
                                    TElSAMLRedirectBinding br = null;
                                    try {
                                        br = new TElSAMLRedirectBinding();
                                        br.setOnXMLPrepared( FOnBindingXMLPreparedEvent );

                                        br.setURL(eps.getLocation());
                                        String[] relayState = new String[1];
                                        ArrayHelper.initString(relayState, 0);
                                        relayState[0] = "";
                                        ArrayHelper.concatStrings(relayState, FURL, FCurrentRequest.getURL());
                                        br.setRelayState(relayState[0]);

                                        if (FOnBeforeBindingUse.method.method != null) {
                                            FOnBeforeBindingUse.invoke(this, br, TSBSAMLBindingMode.sbmOutgoingRequest);
                                        }

                                        // The redirect carries only the artifact, while the
                                        // request itself stays on this side.
                                        res = br.saveArtifact(art);

                                        if ((((SBDumper.Dumper) != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))) {
                                            String[] msg = new String[1];
                                            ArrayHelper.initString(msg, 0);
                                            msg[0] = "";
                                            ArrayHelper.concatStrings(msg, "Res: ", res);
                                            (SBDumper.Dumper).writeString(TSBDumperDetailLevel.ddlDebug, "SAMLSP", "SBSAMLServiceProvider", "TElSAMLServiceProvider", "SendAuthnRequest", msg[0]);
                                        }

                                        byte[][] artHolder = new byte[1][];
                                        ArrayHelper.initByteArray(artHolder, 0);
                                        artHolder[0] = art;
                                        SBUtils.releaseArray(artHolder);

                                        /* Save the AuthnRequest in the artifact storage under the artifact's message handle. */
                                        String body = SBXMLSAMLCommon.xmlDocToStr(doc);
                                        if ((((SBDumper.Dumper) != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))) {
                                            String[] msg = new String[1];
                                            ArrayHelper.initString(msg, 0);
                                            msg[0] = "";
                                            ArrayHelper.concatStrings(msg, "BodyS: ", body);
                                            (SBDumper.Dumper).writeString(TSBDumperDetailLevel.ddlDebug, "SAMLSP", "SBSAMLServiceProvider", "TElSAMLServiceProvider", "SendAuthnRequest", msg[0]);

                                            (SBDumper.Dumper).writeString(TSBDumperDetailLevel.ddlTrace, "SAMLSP", "SBSAMLServiceProvider", "TElSAMLServiceProvider", "SendAuthnRequest", "Artifact.MessageHandle:");
                                            byte[] messageHandle = inArtifact.getMessageHandle();
                                            byte[] handleForLength = inArtifact.getMessageHandle();
                                            (SBDumper.Dumper).writeBinary(TSBDumperDetailLevel.ddlTrace, "SAMLSP", "SBSAMLServiceProvider", "TElSAMLServiceProvider", "SendAuthnRequest", messageHandle,  0, ((int)((handleForLength != null ? handleForLength.length : 0))));
                                        }

                                        // The request is stored under the artifact's message
                                        // handle, where the artifact resolution branch of
                                        // processRequest looks it up when the IdP resolves it.
                                        FArtifactStorage.add(inArtifact.getMessageHandle(), body);
                                        String[] bodyHolder = new String[1];
                                        ArrayHelper.initString(bodyHolder, 0);
                                        bodyHolder[0] = body;
                                        SBUtils.releaseString(bodyHolder);

                                        setResponseStatus(302);
                                        FCurrentResponse.setLocation(res);
                                    } finally {
                                        SBUtils.freeAndNil(new Object[] {br});
                                    }

                                } finally {
                                    SBUtils.freeAndNil(new Object[] {inArtifact});
                                }
                                break;
                            }
                    }

                    String[] resHolder = new String[1];
                    ArrayHelper.initString(resHolder, 0);
                    resHolder[0] = res;
                    SBUtils.releaseString(resHolder);
                    byte[][] resBHolder = new byte[1][];
                    ArrayHelper.initByteArray(resBHolder, 0);
                    resBHolder[0] = resB;
                    SBUtils.releaseArray(resBHolder);

                } finally {
                    SBUtils.freeAndNil(new Object[] {doc});
                }

            } finally {
                // The signature handler is freed only when signing attached it.
                if (authnRequest.getHandler() != null) {
                    SBUtils.freeAndNil(new Object[] {sh});
                }
                SBUtils.freeAndNil(new Object[] {authnRequest});
            }

            /* Step 3. Change the SP session state to AuthnRequestSent. */
            changeSessionStage( TSBSAMLSPStage.spsAuthnRequestSent );
        } else {
            // With no endpoint for FSPToIDPBinding, the reply is 500.
            setResponseStatus(500);
        }

    }


	/**
	 * Sends a caller-built request to the IdP's SOAP attribute query endpoint and returns its
	 * parsed reply. Null means there is no such endpoint or the status was outside 200 to 399. On
	 * success the result owns the reply document and response, while the caller keeps the request.
	 */
	public final TElSAMLRequestResult sendRequest(obnorix.SAMLCommon.TElSAMLRequestAbstractType request)
	{
		try
		{
			TElSAMLRequestResult result;
			TElSAMLEndpoint endpoint;
			String message;
			TElXMLDOMDocument xdoc;
			TElSAMLSOAPBinding b;
			TElHTTPSClient client;
			int l;
			String soap;
			TElStream stream;
			TElSAMLStatusResponseType r;
			TElXMLDOMDocument xdoc2;

			result = null;
			endpoint = getIDPAQS((short)2);
			if (endpoint == null) 
				return result;

			xdoc = new TElXMLDOMDocument();
			try
			{
				// The request is only serialized, and its ownership stays with the caller.
				xdoc.appendChild(request.saveToXML(xdoc));

				b = new TElSAMLSOAPBinding();
				try
				{
					b.setOnXMLPrepared(FOnBindingXMLPreparedEvent);
					if (FOnBeforeBindingUse.method.method != null)
						FOnBeforeBindingUse.invoke(this, b, obnorix.SAMLCommon.TSBSAMLBindingMode.sbmOutgoingRequest);
					message = b.saveRequest(xdoc);

				}
				finally
				{
					Object[] __temp_0 = {b};
					obnorix.Base.SBUtils.freeAndNil(__temp_0);
					b = (TElSAMLSOAPBinding)__temp_0[0];
				}

			}
			finally
			{
				Object[] __temp_1 = {xdoc};
				obnorix.Base.SBUtils.freeAndNil(__temp_1);
				xdoc = (TElXMLDOMDocument)__temp_1[0];
			}

			client = new TElHTTPSClient();
			try
			{
				stream = new TElMemoryStream();
				try
				{
					// Certificate validation is installed before the client hook, which may
					// replace it.
					client.setOnCertificateValidate(new TSBCertificateValidateEvent(this, "doCertificateValidate", new Class[]{EventSender.class, obnorix.Base.TElX509Certificate.class, obnorix.Base.TElX509CertificateValidateResult.class}));
					client.setOutputStream(stream);
					client.getRequestHeaders().add("SOAPAction: http://www.oasis-open.org/committees/security");
					client.getRequestHeaders().add("Cache-Control: no-cache, no-store");
					client.getRequestHeaders().add("Pragma: no-cache");
					client.getRequestParameters().setContentType("application/soap+xml; charset=utf-8");
					if (FOnBeforeHTTPSClientUse.method.method != null)
						FOnBeforeHTTPSClientUse.invoke(this, client);

					l = client.post(endpoint.getLocation(), message);
					// the request text is no longer needed once it has been sent
					{String[] __temp_9 = new String[1]; ArrayHelper.clearStringAt(__temp_9, 0); __temp_9[0] = message; SBUtils.releaseString(__temp_9);}
					// Integer division gives 1 for statuses 200 to 399, so any other status
					// returns null.
					if ((l / 200) != 1)
						return result;

					b = new TElSAMLSOAPBinding();
					try
					{
						b.setOnXMLPrepared(FOnBindingXMLPreparedEvent);
						if (FOnBeforeBindingUse.method.method != null)
							FOnBeforeBindingUse.invoke(this, b, obnorix.SAMLCommon.TSBSAMLBindingMode.sbmIncomingResponse);
						stream.setPosition(0L);
						soap = obnorix.SAMLCommon.SBXMLSAMLCore.streamToStr(stream);
						// The SOAP envelope is stripped, leaving the reply XML in message.
						message = b.loadResponse(soap);
						{String[] __temp_10 = new String[1]; ArrayHelper.clearStringAt(__temp_10, 0); __temp_10[0] = soap; SBUtils.releaseString(__temp_10);}

					}
					finally
					{
						Object[] __temp_2 = {b};
						obnorix.Base.SBUtils.freeAndNil(__temp_2);
						b = (TElSAMLSOAPBinding)__temp_2[0];
					}

				}
				finally
				{
					Object[] __temp_3 = {stream};
					obnorix.Base.SBUtils.freeAndNil(__temp_3);
					stream = (TElStream)__temp_3[0];
				}

			}
			finally
			{
				Object[] __temp_4 = {client};
				obnorix.Base.SBUtils.freeAndNil(__temp_4);
				client = (TElHTTPSClient)__temp_4[0];
			}

			xdoc2 = new TElXMLDOMDocument();
			r = null;
			try
			{
				stream = new TElMemoryStream();
				try
				{
					byte[] b0 = obnorix.Base.SBUtils.bytesOfString(message);
					stream.write(b0, 0, b0 != null ? b0.length : 0);
					stream.setPosition(0L);
					{byte[][] __temp_11 = new byte[1][]; ArrayHelper.clearBytesAt(__temp_11, 0); __temp_11[0] = b0; SBUtils.releaseArray(__temp_11);}
					{String[] __temp_12 = new String[1]; ArrayHelper.clearStringAt(__temp_12, 0); __temp_12[0] = message; SBUtils.releaseString(__temp_12);}
					xdoc2.loadFromStream(stream);
					// The response class is chosen from the original request by createByRequest.
					r = TElSAMLStatusResponseType.createByRequest(TElSAMLStatusResponseType.class, request);
					r.loadFromXML(xdoc2.getDocumentElement());
					// The result takes over the document and the response.
					result = new TElSAMLRequestResult(xdoc2, r);
				}
				catch (Throwable e)
				{
					result = null;
					throw e;
				}
				finally
				{
					Object[] __temp_5 = {stream};
					obnorix.Base.SBUtils.freeAndNil(__temp_5);
					stream = (TElStream)__temp_5[0];
				}
			}
			catch (Throwable e)
			{
				// on success the result owns the document and the response; they are released only on failure
				Object[] __temp_6 = {r};
				obnorix.Base.SBUtils.freeAndNil(__temp_6);
				r = (TElSAMLStatusResponseType)__temp_6[0];
				Object[] __temp_7 = {xdoc2};
				obnorix.Base.SBUtils.freeAndNil(__temp_7);
				xdoc2 = (TElXMLDOMDocument)__temp_7[0];
				Object[] __temp_8 = {result};
				obnorix.Base.SBUtils.freeAndNil(__temp_8);
				result = (TElSAMLRequestResult)__temp_8[0];
				throw e;
			}

			return result;
		}
		catch (Throwable undeclared)
		{
			throw rethrow$(undeclared);
		}

	}

    /**
     * Writes the reply for the current request: either an error redirect, or cookies followed by
     * the buffered FResponse, a streamed resource or a redirect to the requested resource. It
     * always empties FResponse and tells the server the response is complete.
     */
    public final void sendResponse() {
        TSBObject httpResource = new TSBObject();

        TSBInteger i = new TSBInteger();
        byte[] buf = new byte[0];
        if ((FServerName == null ? 0 : FServerName.length()) > 0) {
            FCurrentResponse.setServer(FServerName);
        }
        String url = "";

        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
            String[] text = new String[1];
            ArrayHelper.fillStrings(text, 0);
            text[0] = "";
            ArrayHelper.concat(text, "FServerName: ", FServerName);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "SAMLSP", "SBSAMLServiceProvider", "TElSAMLServiceProvider", "SendResponse", text[0]);
        }

        // A location filled by OnResponderError overrides everything else: 301, session destroyed,
        // headers only.
        String errorLocation = FErrorRedirectLocation.value;
        if ((errorLocation == null ? 0 : errorLocation.length()) > 0) {
            FCurrentResponse.setLocation(TSBString.assign(FErrorRedirectLocation));
            setResponseStatus(301);
            destroySession();
            FHTTPSServer.sendResponseHeaders(FCurrentRequest, FCurrentResponse);
            return;
        }

        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
            String[] text = new String[1];
            ArrayHelper.fillStrings(text, 0);
            text[0] = "";
            ArrayHelper.concat(text, "FDestroySession: ", SBUtils.sbBoolToStr(FDestroySession));
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "SAMLSP", "SBSAMLServiceProvider", "TElSAMLServiceProvider", "SendResponse", text[0]);
        }

        // Cookies are set only for a session that survives this request.
        if ((!FDestroySession) && (FCurrentSession != null)) {
            String cookie = "";
            if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
                String[] text = new String[1];
                ArrayHelper.fillStrings(text, 0);
                text[0] = "";
                ArrayHelper.concat(text, "FCurrentSession CookieSet: ", SBUtils.sbBoolToStr(FCurrentSession.getCookieSet()));
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "SAMLSP", "SBSAMLServiceProvider", "TElSAMLServiceProvider", "SendResponse", text[0]);
                String[] text1 = new String[1];
                ArrayHelper.fillStrings(text1, 0);
                text1[0] = "";
                ArrayHelper.concat(text1, "FCurrentSession Stage: ", SBStrUtils.intToStr(FCurrentSession.getStage().fpcOrdinal()));
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "SAMLSP", "SBSAMLServiceProvider", "TElSAMLServiceProvider", "SendResponse", text1[0]);
                String[] text2 = new String[1];
                ArrayHelper.fillStrings(text2, 0);
                text2[0] = "";
                ArrayHelper.concat(text2, "FCurrentSession SAMLCookieSet: ", SBUtils.sbBoolToStr(FCurrentSession.getSAMLCookieSet()));
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "SAMLSP", "SBSAMLServiceProvider", "TElSAMLServiceProvider", "SendResponse", text2[0]);
                String[] text3 = new String[1];
                ArrayHelper.fillStrings(text3, 0);
                text3[0] = "";
                ArrayHelper.concat(text3, "FCurrentSession SAMLSession: ", FCurrentSession.getSAMLSession());
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "SAMLSP", "SBSAMLServiceProvider", "TElSAMLServiceProvider", "SendResponse", text3[0]);
            }

            // The session cookie is sent once per session. With the default name and a positive
            // TTL it reads SBBSESSION=<id>; Path=/; Expires=<expiry>.
            if (!FCurrentSession.getCookieSet()) {
                FCurrentSession.setCookieSet(true);
                String session = FCurrentSession.getSession();
                if ((session == null ? 0 : session.length()) > 0) {
                    String[] holder = new String[1];
                    ArrayHelper.fillStrings(holder, 0);
                    holder[0] = "";
                    String[] parts = new String[4];
                    ArrayHelper.fillStrings(parts, 0);
                    parts[0] = FSessionCookieName;
                    parts[1] = "=";
                    parts[2] = FCurrentSession.getSession();
                    parts[3] = "; Path=/";
                    ArrayHelper.concatAll(holder, parts);
                    cookie = holder[0];
                    if (FSessionTTL > 0) {
                        String s = TElHTTPUtils.dateTimeToHTTPTime(FCurrentSession.getExpires());
                        String[] withExpires = new String[1];
                        ArrayHelper.fillStrings(withExpires, 0);
                        withExpires[0] = cookie;
                        String[] expiresParts = new String[3];
                        ArrayHelper.fillStrings(expiresParts, 0);
                        expiresParts[0] = cookie;
                        expiresParts[1] = "; Expires=";
                        expiresParts[2] = s;
                        ArrayHelper.concatAll(withExpires, expiresParts);
                        cookie = withExpires[0];
                        String[] released = new String[1];
                        ArrayHelper.fillStrings(released, 0);
                        released[0] = s;
                        SBUtils.releaseString(released);
                    }

                    FCurrentResponse.getCookies().add(cookie);

                    String[] released = new String[1];
                    ArrayHelper.fillStrings(released, 0);
                    released[0] = cookie;
                    SBUtils.releaseString(released);
                    cookie = released[0];
                }
            }

            // The SAML session cookie is sent once, only in stage ordinal 3 and only when a SAML
            // session ID exists.
            if ((FCurrentSession.getStage().fpcOrdinal() == 3) && (!FCurrentSession.getSAMLCookieSet())) {
                String samlSession = FCurrentSession.getSAMLSession();
                if ((samlSession == null ? 0 : samlSession.length()) > 0) {
                    FCurrentSession.setSAMLCookieSet(true);

                    String[] holder = new String[1];
                    ArrayHelper.fillStrings(holder, 0);
                    holder[0] = cookie;
                    String[] parts = new String[3];
                    ArrayHelper.fillStrings(parts, 0);
                    parts[0] = FSAMLSessionCookieName;
                    parts[1] = "=";
                    parts[2] = FCurrentSession.getSAMLSession();
                    ArrayHelper.concatAll(holder, parts);
                    cookie = holder[0];

                    // Access level ordinal 0 scopes the cookie to the whole site. Other levels
                    // scope it to the URL the session started on, for example Path=/app/page.
                    if (FAccessLevel.fpcOrdinal() != 0) {
                        String[] withPath = new String[1];
                        ArrayHelper.fillStrings(withPath, 0);
                        withPath[0] = cookie;
                        String[] pathParts = new String[3];
                        ArrayHelper.fillStrings(pathParts, 0);
                        pathParts[0] = cookie;
                        pathParts[1] = "; Path=";
                        pathParts[2] = FCurrentSession.getURL();
                        ArrayHelper.concatAll(withPath, pathParts);
                        cookie = withPath[0];
                    } else {
                        String[] withPath = new String[1];
                        ArrayHelper.fillStrings(withPath, 0);
                        withPath[0] = cookie;
                        ArrayHelper.concat(withPath, cookie, "; Path=/");
                        cookie = withPath[0];
                    }

                    if (FSessionTTL > 0) {
                        String s = TElHTTPUtils.dateTimeToHTTPTime(FCurrentSession.getExpires());
                        String[] withExpires = new String[1];
                        ArrayHelper.fillStrings(withExpires, 0);
                        withExpires[0] = cookie;
                        String[] expiresParts = new String[3];
                        ArrayHelper.fillStrings(expiresParts, 0);
                        expiresParts[0] = cookie;
                        expiresParts[1] = "; Expires=";
                        expiresParts[2] = s;
                        ArrayHelper.concatAll(withExpires, expiresParts);
                        cookie = withExpires[0];
                        String[] released = new String[1];
                        ArrayHelper.fillStrings(released, 0);
                        released[0] = s;
                        SBUtils.releaseString(released);
                    }

                    FCurrentResponse.getCookies().add(cookie);

                    String[] released = new String[1];
                    ArrayHelper.fillStrings(released, 0);
                    released[0] = cookie;
                    SBUtils.releaseString(released);
                }
            }
        }

        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
            String[] text = new String[1];
            ArrayHelper.fillStrings(text, 0);
            text[0] = "";
            ArrayHelper.concat(text, "FSupplyResource: ", SBUtils.sbBoolToStr(FSupplyResource));
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "SAMLSP", "SBSAMLServiceProvider", "TElSAMLServiceProvider", "SendResponse", text[0]);
        }

        try {
            // Without a resource, FResponse is sent as it is, with its exact length.
            if (!FSupplyResource) {
                FResponse.setPosition(0);
                FCurrentResponse.setContentLength(FResponse.getLength());

                if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
                    String[] text = new String[1];
                    ArrayHelper.fillStrings(text, 0);
                    text[0] = "";
                    ArrayHelper.concat(text, "FCurrentResponse StatusCode: ", SBStrUtils.intToStr(FCurrentResponse.getStatusCode()));
                    SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "SAMLSP", "SBSAMLServiceProvider", "TElSAMLServiceProvider", "SendResponse", text[0]);
                }

                // The session ends when FDestroySession is set, which setResponseStatus does by
                // default for 400 and 500, or when the status falls outside those this test
                // accepts.
                if (FDestroySession ||
                    (!((FCurrentResponse.getStatusCode() == 200) ||
                    ((FCurrentResponse.getStatusCode() / 300) == 1) ||
                    (FCurrentResponse.getStatusCode() == 404)))) {
                    destroySession();
                }
                FHTTPSServer.sendResponseHeaders(FCurrentRequest, FCurrentResponse);
                // Data follows only when the body is non-empty, so redirects with an empty body
                // send headers alone.
                if (FCurrentResponse.getContentLength() > 0) {
                    FHTTPSServer.sendResponseData(FResponse);
                }
            } else {
                // The resource is streamed when redirection is off or the session was already
                // redirected; otherwise the browser is first sent to it.
                if ((!FRedirectToSuppliedResource) || (FCurrentSession.getRedirected())) {
                    if (FOnResourceOpen.method.method != null) {
                        url = getRequestedResourceURL();

                        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
                            String[] text = new String[1];
                            ArrayHelper.fillStrings(text, 0);
                            text[0] = "";
                            ArrayHelper.concat(text, "URL: ", url);
                            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "SAMLSP", "SBSAMLServiceProvider", "TElSAMLServiceProvider", "SendResponse", text[0]);
                        }

                        // The handler maps the URL to an object, and null means not found.
                        FOnResourceOpen.invoke(this, url, httpResource);

                        if (!TSBObject.equal(httpResource, (Object) null)) {
                            setResponseStatus(200);
                        } else {
                            setResponseStatus(404);
                        }

                        if (FDestroySession ||
                            (!((FCurrentResponse.getStatusCode() == 200) ||
                            ((FCurrentResponse.getStatusCode() / 300) == 1) ||
                            (FCurrentResponse.getStatusCode() == 404)))) {
                            destroySession();
                        }

                        // The length is not known up front, so chunked transfer is used.
                        FCurrentResponse.setUseChunkedTransfer(true);

                        FHTTPSServer.sendResponseHeaders(FCurrentRequest, FCurrentResponse);

                        if (!TSBObject.equal(httpResource, (Object) null)) {
                            // One buffer of FSendBufferSize bytes is reused for every read.
                            buf = (byte[]) ArrayHelper.resize(buf, new byte[FSendBufferSize], false, true);
                            try {
                                do {
                                    // Each pass offers the full buffer, the handler reports the
                                    // bytes read, and 0 ends the loop. If the handler fills the
                                    // buffer each time, a 2,500,000-byte resource with the default
                                    // 1,048,576-byte buffer takes reads of 1,048,576, 1,048,576
                                    // and 402,848 bytes, then one of 0.
                                    TSBInteger.assign(FSendBufferSize).fpcDeepCopy(i);

                                    FOnResourceRead.invoke(this, httpResource.value, buf, i);
                                    if (TSBInteger.greater(i, 0)) {
                                        FHTTPSServer.sendResponseData(buf, 0, TSBInteger.assign(i));
                                    }
                                } while(!TSBInteger.equal(i, 0));
                            } finally {
                                // Close runs even when a read or a send throws.
                                FOnResourceClose.invoke(this, httpResource.value);
                                byte[][] bufHolder = new byte[1][];
                                ArrayHelper.fillByteArrays(bufHolder, 0);
                                bufHolder[0] = buf;
                                SBUtils.releaseArray(bufHolder);
                            }
                        }
                    } else {
                        // Without an open handler nothing can be supplied, so the reply is 404
                        // with no body.
                        setResponseStatus(404);
                        FCurrentResponse.setContentLength(0);


                        if (FDestroySession ||
                            (!((FCurrentResponse.getStatusCode() == 200) ||
                            ((FCurrentResponse.getStatusCode() / 300) == 1) ||
                             (FCurrentResponse.getStatusCode() == 404)))) {
                            destroySession();
                        }

                        FHTTPSServer.sendResponseHeaders(FCurrentRequest, FCurrentResponse);
                    }
                } else {
                    // The redirect target is the relay state when there is one, otherwise the
                    // request URL.
                    if ((FRelayState == null ? 0 : FRelayState.length()) > 0) {
                        url  = FRelayState;
                    } else {
                        url = FCurrentRequest.getURL();
                    }

                    if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
                        String[] text = new String[1];
                        ArrayHelper.fillStrings(text, 0);
                        text[0] = "";
                        ArrayHelper.concat(text, "URL: ", url);
                        SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "SAMLSP", "SBSAMLServiceProvider", "TElSAMLServiceProvider", "SendResponse", text[0]);
                    }

                    setResponseStatus(301);
                    // The target is URL-decoded and stripped of CR and LF, so a decoded line break
                    // cannot start a new header line.
                    FCurrentResponse.setLocation(withoutLineBreaks(SBEncoding.urlDecode(url, false)));
                    // Marks the session so the next request for this resource is streamed instead
                    // of redirected again.
                    FCurrentSession.setRedirected(true);


                    if (FDestroySession ||
                        (!((FCurrentResponse.getStatusCode() == 200) ||
                            ((FCurrentResponse.getStatusCode() / 300) == 1) ||
                            (FCurrentResponse.getStatusCode() == 404)))) {
                        destroySession();
                    }

                    FHTTPSServer.sendResponseHeaders(FCurrentRequest, FCurrentResponse);
                }
            }
        } finally {
            String[] released = new String[1];
            ArrayHelper.fillStrings(released, 0);
            released[0] = url;
            SBUtils.releaseString(released);
            // FResponse is emptied and the server is told the response is complete, even after an
            // exception.
            FResponse.setLength(0);
            FHTTPSServer.responseComplete();
        }
    }

    /**
     * Removes every CR and LF character, and null passes through unchanged.
     */
    private static String withoutLineBreaks(String s) {
        if (s == null) {
            return s;
        }
        return s.replace("\r", "").replace("\n", "");
    }

    public void setAccessLevel(TSBSAMLAccessLevel v) {
        FAccessLevel = v;
    }

    public void setArtifactResolutionService(String v) {
        FARS = v;
    }

    public void setArtifactStorage(TElCustomArtifactStorage v) {
        FArtifactStorage = v;
    }

    public void setAssertionConsumerService(String v) {
        FACS = v;
    }

    public void setAssertionConsumerServiceBindings(short v) {
        FACSBindings = v;
    }

    public void setAssertionsOneTimeUseCache(TElSAMLCustomOneTimeUseCache v) {
        FAssertionsOneTimeUseCache = v;
    }

    public void setAutoIDPSourceID(boolean v) {
        FAutoIDPSourceID = v;
    }

    public void setCertStorage(TElCustomCertStorage v) {
        FCertStorage = v;
    }

    public final void setEncryptionCertificate(TElX509Certificate v) {
        TElX509Certificate[] certificates = {FEncryptionCertificate};
        SBXMLSAMLCommon.setCertificate(certificates, v);
        FEncryptionCertificate = certificates[0];
    }

    public void setIDPAllowCreateIdentifier(boolean v) {
        FIDPAllowCreateIdentifier = v;
    }

    public final void setIDPEncryptionCertificate(TElX509Certificate v) {
        TElX509Certificate[] certificates = {FIDPEncryptionCertificate};
        SBXMLSAMLCommon.setCertificate(certificates, v);
        FIDPEncryptionCertificate = certificates[0];
    }

    public void setIDPEntityID(String v) {
        FIDPEntityID = v;
    }

    public final void setIDPMetaSigningCertificate(TElX509Certificate v) {
        TElX509Certificate[] certificates = {FIDPMetaSigningCertificate};
        SBXMLSAMLCommon.setCertificate(certificates, v);
        FIDPMetaSigningCertificate = certificates[0];
    }

    public void setIDPNameIDFormatIndex(int v) {
        FIDPNameIDFormatIndex = v;
    }

    public void setIDPPreferredNameIDFormat(String v) {
        FIDPPreferredNameIDFormat = v;
    }

    public final void setIDPSigningCertificate(TElX509Certificate v) {
        TElX509Certificate[] certificates = {FIDPSigningCertificate};
        SBXMLSAMLCommon.setCertificate(certificates, v);
        FIDPSigningCertificate = certificates[0];
    }

    public final void setIDPSourceID(byte[] v) {
        FIDPSourceID = SBStrUtils.sbCopy(v);
    }

    public void setIssuer(String v) {
        FIssuer = v;
    }

	public void setLogoutPage(String AValue)
	{
		FLogoutPage = AValue;
	}

	public void setMaxIssueInstantTimeDiff(int AValue)
	{
		FMaxIssueInstantTimeDiff = AValue;
	}

	public final void setMetaSigningCertificate(TElX509Certificate AValue)
	{
		TElX509Certificate[] certificates = {FMetaSigningCertificate};
		SBXMLSAMLCommon.setCertificate(certificates, AValue);
		FMetaSigningCertificate = certificates[0];
	}

	public final void setMetadata(TElSAMLMetadata AValue)
	{
		TElSAMLMetadata oldMetadata = FMetadata;
		// Previously loaded metadata is freed only when this component owned it.
		if (oldMetadata != null &&  FOwnMetadata)
		{
			{
				Object[] metadataRef = {oldMetadata};
				SBUtils.freeAndNil(metadataRef);
				FMetadata = (TElSAMLMetadata) metadataRef[0];
			}
		}
		FMetadata = AValue;
		// Assigned metadata stays the caller's. configureFromMetadata runs at once, and its
		// exceptions reach the caller with the new metadata already assigned.
		FOwnMetadata = false;
		configureFromMetadata();
	}

	public void setMetadataURL(String AValue)
	{
		FMetadataURL = AValue;
	}

	public void setOnBeforeBindingUse(TSBSAMLBeforeBindingUseEvent AValue)
	{
		AValue.fpcDeepCopy(FOnBeforeBindingUse);
	}

	public void setOnBeforeHTTPSClientUse(TSBSAMLBeforeHTTPSClientUseEvent AValue)
	{
		AValue.fpcDeepCopy(FOnBeforeHTTPSClientUse);
	}

	public void setOnBeforeHTTPSServerUse(TSBSAMLBeforeHTTPSServerUseEvent AValue)
	{
		AValue.fpcDeepCopy(FOnBeforeHTTPSServerUse);
	}

	public void setOnBindingXMLPrepared(TSBSAMLBindingXMLPreparedEvent AValue)
	{
		AValue.fpcDeepCopy(FOnBindingXMLPreparedEvent);
	}

	public void setOnChangeSessionStage(TSBSAMLChangeSPSessionStageEvent AValue)
	{
		AValue.fpcDeepCopy(FOnChangeSessionStage);
	}

	public void setOnChooseMetadataIDPDescriptor(TSBSAMLChooseMetadataDescriptorEvent AValue)
	{
		AValue.fpcDeepCopy(FOnChooseMetadataIDPDescriptor);
	}

	public void setOnChooseNameIDPolicy(TSBSAMLChooseNameIDPolicyEvent AValue)
	{
		AValue.fpcDeepCopy(FOnChooseNameIDPolicy);
	}

	public void setOnCloseConnection(TSBCloseConnectionEvent AValue)
	{
		AValue.fpcDeepCopy(FOnCloseConnection);
	}

	public void setOnLogout(TSBSAMLLogoutEvent AValue)
	{
		AValue.fpcDeepCopy(FOnLogout);
	}

	public void setOnMetadataPrepared(TSBSAMLMetadataPreparedEvent AValue)
	{
		AValue.fpcDeepCopy(FOnMetadataPrepared);
	}

	public void setOnOpenConnection(TSBOpenConnectionEvent AValue)
	{
		AValue.fpcDeepCopy(FOnOpenConnection);
	}

	public void setOnReceive(TSBReceiveEvent AValue)
	{
		AValue.fpcDeepCopy(FOnReceive);
	}

	public void setOnRequestPrepared(TSBSAMLRequestPreparedEvent AValue)
	{
		AValue.fpcDeepCopy(FOnRequestPrepared);
	}

	public void setOnRequestReceived(TSBSAMLRequestReceivedEvent AValue)
	{
		AValue.fpcDeepCopy(FOnRequestReceived);
	}

	public void setOnResourceClose(TSBSAMLResourceCloseEvent AValue)
	{
		AValue.fpcDeepCopy(FOnResourceClose);
	}

	public void setOnResourceOpen(TSBSAMLResourceOpenEvent AValue)
	{
		AValue.fpcDeepCopy(FOnResourceOpen);
	}

	public void setOnResourceRead(TSBSAMLResourceReadEvent AValue)
	{
		AValue.fpcDeepCopy(FOnResourceRead);
	}

	public void setOnResponderError(TSBSAMLResponderErrorEvent AValue)
	{
		AValue.fpcDeepCopy(FOnResponderError);
	}

	public void setOnResponsePrepared(TSBSAMLResponsePreparedEvent AValue)
	{
		AValue.fpcDeepCopy(FOnResponsePrepared);
	}

	public void setOnResponseReceived(TSBSAMLResponseReceivedEvent AValue)
	{
		AValue.fpcDeepCopy(FOnResponseReceived);
	}

	public void setOnResponseStatusCode(TSBSAMLResponseStatusCodeEvent AValue)
	{
		AValue.fpcDeepCopy(FOnResponseStatusCode);
	}

	public void setOnSSLError(TSBErrorEvent AValue)
	{
		AValue.fpcDeepCopy(FOnSSLError);
	}

	public void setOnSend(TSBSendEvent AValue)
	{
		AValue.fpcDeepCopy(FOnSend);
	}

	public void setOnSessionCreate(TSBSAMLSessionEvent AValue)
	{
		AValue.fpcDeepCopy(FOnSessionCreate);
	}

	public void setOnSessionDestroy(TSBSAMLSessionEvent AValue)
	{
		AValue.fpcDeepCopy(FOnSessionDestroy);
	}

	public void setOwnLists(boolean AValue)
	{
		FOwnLists = AValue;
	}

	public void setPreferredIDPToSPBinding(short AValue)
	{
		FPreferredIDPToSPBinding = AValue;
	}

	public void setRedirectOnLogoutPage(String AValue)
	{
		FRedirectOnLogoutPage = AValue;
	}

	public void setRedirectToSuppliedResource(boolean AValue)
	{
		FRedirectToSuppliedResource = AValue;
	}

	/**
	 * Central place for the HTTP status. It lets OnResponseStatusCode adjust the code, the message
	 * and the destroy flag, and writes the message to the body when the session is to be
	 * destroyed. It then stores the status and assigns FDestroySession.
	 */
	public final void setResponseStatus(int AValue)
	{
		TSBInteger status = new TSBInteger();
		TSBBoolean destroySess = new TSBBoolean();
		TSBString errorMessage = new TSBString();
		// 400 and 500 default to destroying the session, and every other code defaults to keeping
		// it.
		TSBBoolean.assign(AValue == 400 || AValue == 500).fpcDeepCopy(destroySess);
		TSBInteger.assign(AValue).fpcDeepCopy(status);
		// Default body text, written only when the destroy flag ends true and the text is
		// non-empty. For example, setResponseStatus(400) with no handler appends Internal error to
		// FResponse and sets FDestroySession, while setResponseStatus(302) appends nothing and
		// clears it.
		TSBString.assign("Internal error").fpcDeepCopy(errorMessage);
		{
			TSBSAMLResponseStatusCodeEvent tempVar = FOnResponseStatusCode;
			if (tempVar.method.method != null)
				tempVar.invoke(this, status, errorMessage, destroySess);
		}
		String msg = TSBString.assign(errorMessage);
		if (TSBBoolean.and(destroySess, (msg == null ? 0 : msg.length()) > 0))
		{
			byte[] buf = SBStrUtils.strToUTF8(msg);
			FResponse.write(buf, 0, buf != null ? buf.length : 0);
			byte[][] buffer = new byte[1][];
			ArrayHelper.initBytesSlot(buffer, 0);
			buffer[0] = buf;
			SBUtils.releaseArray(buffer);
			String[] msglocal = new String[1];
			ArrayHelper.initStringSlot(msglocal, 0);
			msglocal[0] = msg;
			SBUtils.releaseString(msglocal);
		}
		FCurrentResponse.setStatusCode(TSBInteger.assign(status));
		// The flag is assigned, not combined, so each call replaces the value left by earlier
		// steps.
		FDestroySession = TSBBoolean.assign(destroySess);
	}

	public void setSAMLSessionCookieName(String AValue)
	{
		FSAMLSessionCookieName = AValue;
	}

	public void setSPToIDPBinding(short AValue)
	{
		FSPToIDPBinding = AValue;
	}

	/**
	 * Applies from the next streamed resource on, since sendResponse sizes the buffer from this
	 * value for each response.
	 */
	public void setSendBufferSize(int AValue)
	{
		FSendBufferSize = AValue;
	}

	public void setServerName(String AValue)
	{
		FServerName = AValue;
	}

	public void setSessionCookieName(String AValue)
	{
		FSessionCookieName = AValue;
	}

	/**
	 * Must be set before the first request, since processHeaders throws otherwise.
	 */
	public void setSessionManager(TElCustomSessionManager AValue)
	{
		FSessionMgr = AValue;
	}

	/**
	 * In milliseconds. It applies to sessions created afterwards, and it decides whether cookies
	 * carry Expires.
	 */
	public void setSessionTTL(int AValue)
	{
		FSessionTTL = AValue;
	}

	public void setSignArtifactResolveRequests(boolean AValue)
	{
		FSignArtifactResolveRequests = AValue;
	}

	public void setSignAuthnRequests(boolean AValue)
	{
		FSignAuthnRequests = AValue;
	}

	public void setSignLogoutRequests(boolean AValue)
	{
		FSignLogoutRequests = AValue;
	}

	public void setSignMetadata(boolean AValue)
	{
		FSignMetadata = AValue;
	}

	public final void setSigningCertificate(TElX509Certificate AValue)
	{
		TElX509Certificate[] certificates = {FSigningCertificate};
		SBXMLSAMLCommon.setCertificate(certificates, AValue);
		FSigningCertificate = certificates[0];
	}

	public void setSingleLogoutService(String AValue)
	{
		FSLS = AValue;
	}

	public void setSingleLogoutServiceBindings(short AValue)
	{
		FSLSBindings = AValue;
	}

	public final void setSourceID(byte[] AValue)
	{
		FSourceID = SBStrUtils.sbCopy(AValue);
	}

	/**
	 * Changing the base changes every absolute location, the entity ID and the computed SourceID.
	 */
	public void setURL(String AValue)
	{
		FURL = AValue;
	}

	public final void supplyMetadata()
	{
		TElDumper LDumper = SBDumper.Dumper;
		if (LDumper != null && LDumper.getLevel().fpcOrdinal() != 0)
			SBDumper.Dumper.writeString(
				TSBDumperDetailLevel.ddlDebug,
				"SAMLSP",
				"SBSAMLServiceProvider",
				"TElSAMLServiceProvider", "SupplyMetadata", "Supply Metadata");

		// The metadata goes into FResponse while FSupplyResource stays false, so sendResponse
		// sends it as the body.
		saveMetadata(FResponse);
		FCurrentResponse.setContentType("application/xml");
		setResponseStatus(200);
	}

	public final void supplyResource()
	{
		TElDumper LDumper = SBDumper.Dumper;
		if (LDumper != null && LDumper.getLevel().fpcOrdinal() != 0)
			SBDumper.Dumper.writeString(
				TSBDumperDetailLevel.ddlDebug,
				"SAMLSP",
				"SBSAMLServiceProvider",
				"TElSAMLServiceProvider", "SupplyResource", "Supply Resource");

		if (FAccessLevel.fpcOrdinal() == 1)
		{
			// In this access level only the configured requested path may be
			// supplied; anything else is answered with 403.
			String path = getRequestedResourceURL();
			try
			{
				if (!SBStrUtils.stringEquals(path, FRequestedPath))
				{
					// 403 keeps the session, since only 400 and 500 default to destroying it.
					setResponseStatus(403);
					return;
				}
			}
			finally
			{
				String[] pathlocal = new String[1];
				ArrayHelper.initStringSlot(pathlocal, 0);
				pathlocal[0] = path;
				SBUtils.releaseString(pathlocal);
			}
		}
		// Only sets the flag; sendResponse does the actual redirect or streaming.
		FSupplyResource = true;
	}
}
