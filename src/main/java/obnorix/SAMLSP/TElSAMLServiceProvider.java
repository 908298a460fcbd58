package obnorix.SAMLSP;

import app.crypto.support.EventSender;

import obnorix.Base.ArrayList;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElCustomCertStorage;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TElStringList;
import obnorix.Base.TElTransportControlBase;
import obnorix.Base.TElX509Certificate;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBCloseConnectionEvent;
import obnorix.Base.TSBCloseReason;
import obnorix.Base.TSBDataEvent;
import obnorix.Base.TSBErrorEvent;
import obnorix.Base.TSBInteger;
import obnorix.Base.TSBOpenConnectionEvent;
import obnorix.Base.TSBReceiveEvent;
import obnorix.Base.TSBSendEvent;
import obnorix.Base.TSBString;
import obnorix.HTTPServer.TElHTTPSServer;
import obnorix.HTTPServer.TElHTTPServerRequestParams;
import obnorix.HTTPServer.TElHTTPServerResponseParams;
import obnorix.HTTPServer.TSBHTTPRequestBodyEvent;
import obnorix.HTTPServer.TSBHTTPRequestHeadersEvent;
import obnorix.SAMLCommon.SBXMLSAMLCore;
import obnorix.SAMLCommon.TElCustomArtifactStorage;
import obnorix.SAMLCommon.TElCustomSessionManager;
import obnorix.SAMLCommon.TElSAMLEntitiesDescriptorElement;
import obnorix.SAMLCommon.TElSAMLEntityDescriptorElement;
import obnorix.SAMLCommon.TElSAMLMetadata;
import obnorix.SAMLCommon.TSBSAMLAccessLevel;
import obnorix.SAMLCommon.TSBSAMLBeforeBindingUseEvent;
import obnorix.SAMLCommon.TSBSAMLBeforeHTTPSClientUseEvent;
import obnorix.SAMLCommon.TSBSAMLBeforeHTTPSServerUseEvent;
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

/**
 * Service provider component that answers on its own embedded HTTPS server. It holds the endpoint
 * paths, IdP service lists, certificates and session settings used for that.
 */
public class TElSAMLServiceProvider extends TElTransportControlBase {

    protected String FIssuer;
    protected TSBString FErrorRedirectLocation = new TSBString();
    protected TSBSAMLResourceOpenEvent FOnResourceOpen = new TSBSAMLResourceOpenEvent();
    protected TSBSAMLResourceReadEvent FOnResourceRead = new TSBSAMLResourceReadEvent();
    protected TSBSAMLResourceCloseEvent FOnResourceClose = new TSBSAMLResourceCloseEvent();
    protected TSBSendEvent FOnSend = new TSBSendEvent();
    protected TSBReceiveEvent FOnReceive = new TSBReceiveEvent();
    protected TSBOpenConnectionEvent FOnOpenConnection = new TSBOpenConnectionEvent();
    protected TSBErrorEvent FOnSSLError = new TSBErrorEvent();
    protected TSBCloseConnectionEvent FOnCloseConnection = new TSBCloseConnectionEvent();
    protected TSBSAMLSessionEvent FOnSessionCreate = new TSBSAMLSessionEvent();
    protected TSBSAMLSessionEvent FOnSessionDestroy = new TSBSAMLSessionEvent();
    protected TSBSAMLBeforeHTTPSServerUseEvent FOnBeforeHTTPSServerUse = new TSBSAMLBeforeHTTPSServerUseEvent();
    protected TSBSAMLBeforeHTTPSClientUseEvent FOnBeforeHTTPSClientUse = new TSBSAMLBeforeHTTPSClientUseEvent();
    protected TSBSAMLRequestPreparedEvent FOnRequestPrepared = new TSBSAMLRequestPreparedEvent();
    protected TSBSAMLResponsePreparedEvent FOnResponsePrepared = new TSBSAMLResponsePreparedEvent();
    protected TSBSAMLResponseReceivedEvent FOnResponseReceived = new TSBSAMLResponseReceivedEvent();
    protected TSBSAMLRequestReceivedEvent FOnRequestReceived = new TSBSAMLRequestReceivedEvent();
    protected TSBSAMLLogoutEvent FOnLogout = new TSBSAMLLogoutEvent();
    protected TSBSAMLChangeSPSessionStageEvent FOnChangeSessionStage = new TSBSAMLChangeSPSessionStageEvent();
    protected TSBSAMLMetadataPreparedEvent FOnMetadataPrepared = new TSBSAMLMetadataPreparedEvent();
    protected TSBSAMLChooseMetadataDescriptorEvent FOnChooseMetadataIDPDescriptor = new TSBSAMLChooseMetadataDescriptorEvent();
    protected TSBSAMLBindingXMLPreparedEvent FOnBindingXMLPreparedEvent = new TSBSAMLBindingXMLPreparedEvent();
    protected TSBSAMLBeforeBindingUseEvent FOnBeforeBindingUse = new TSBSAMLBeforeBindingUseEvent();
    protected TSBSAMLChooseNameIDPolicyEvent FOnChooseNameIDPolicy = new TSBSAMLChooseNameIDPolicyEvent();
    protected TSBSAMLResponderErrorEvent FOnResponderError = new TSBSAMLResponderErrorEvent();
    protected TSBSAMLResponseStatusCodeEvent FOnResponseStatusCode = new TSBSAMLResponseStatusCodeEvent();
    protected TElSAMLCustomOneTimeUseCache FAssertionsOneTimeUseCache;
    protected boolean FDestroySession;
    protected boolean FProtected;
    protected String FRelayState;
    protected TElCustomSessionManager FSessionMgr;
    protected TElX509Certificate FMetaSigningCertificate;
    protected TElMemoryStream FData = new TElMemoryStream();
    protected TElMemoryStream FResponse = new TElMemoryStream();
    protected TElHTTPSServer FHTTPSServer;
    protected int FSendBufferSize;
    protected String FServerName;
    protected boolean FSupplyResource;
    protected TElStringList FProtectedResources;
    protected TElCustomCertStorage FCertStorage;
    protected ArrayList FIDPSingleSignOnServices;
    protected ArrayList FIDPSingleLogoutServices;
    protected ArrayList FIDPArtifactResolutionServices;
    protected ArrayList FIDPAttributeQueryServices;
    protected TElSAMLSPSession FCurrentSession;
    protected String FACS;
    protected String FSLS;
    protected String FARS;
    protected String FLogoutPage;
    protected String FMetadataURL;
    protected String FRedirectOnLogoutPage;
    protected String FIDPEntityID;
    protected byte[] FIDPSourceID;
    protected String FArtifact;
    protected byte[] FSourceID;
    protected String FRequestedPath;
    protected boolean FAutoIDPSourceID;
    protected boolean FRedirectToSuppliedResource;
    protected String FURL;
    protected TElCustomArtifactStorage FArtifactStorage;
    protected String FSessionCookieName;
    protected String FSAMLSessionCookieName;
    protected TElStringList FIDPNameIDFormats;
    protected int FIDPNameIDFormatIndex;
    protected String FIDPPreferredNameIDFormat;
    protected short FSPToIDPBinding;
    protected short FPreferredIDPToSPBinding;
    protected TSBSAMLAccessLevel FAccessLevel;
    protected int FSessionTTL;
    protected int FMaxIssueInstantTimeDiff;
    protected short FSLSBindings;
    protected short FACSBindings;
    protected short FARSBindings;
    protected String FRequireAuthnContextClass;
    protected TElHTTPServerRequestParams FCurrentRequest;
    protected TElHTTPServerResponseParams FCurrentResponse;
    protected boolean FSignMetadata;
    protected boolean FSignAuthnRequests;
    protected boolean FSignLogoutRequests;
    protected TElX509Certificate FIDPSigningCertificate;
    protected TElX509Certificate FIDPEncryptionCertificate;
    protected TElX509Certificate FSigningCertificate;
    protected TElX509Certificate FEncryptionCertificate;
    protected boolean FIDPAllowCreateIdentifier;
    protected boolean FSignArtifactResolveRequests;
    protected TElSAMLMetadata FMetadata;
    protected TElX509Certificate FIDPMetaSigningCertificate;
    protected boolean FOwnMetadata;
    protected boolean FOwnLists;

    static {
        fpc_init_typed_consts_helper();
    }

    /**
     * Searches the entities descriptor tree for an entity descriptor accepted by the
     * OnChooseMetadataIDPDescriptor handler and stores it in Result[0].
     */
    public static final void configureFromMetadataChooseDescriptor(SBSAMLServiceProviderNestedVars nestedVars, EventSender Sender, TElSAMLEntitiesDescriptorElement Root, TElSAMLEntityDescriptorElement[] Result) {
        int J;
        int Last;
        TSBBoolean UseMetadata = new TSBBoolean();
        // Starts false once per call. Because a true answer returns at once, every handler call in
        // this loop sees false going in.
        TSBBoolean.assign(false).fpcDeepCopy(UseMetadata);
        {
            J = 0;
            // Last is fixed before the loop. For an empty Entities list Last is -1, the loop body
            // never runs, and Result[0] keeps whatever the caller put there.
            Last = Root.getEntities().getCount() - 1;
            Label1:
            while (true) {
                if (!(J <= Last)) {
                    break Label1;
                }
                if ((Root.getEntities().getItem(J) instanceof TElSAMLEntityDescriptorElement)) {
                    (nestedVars.self.FOnChooseMetadataIDPDescriptor).invoke(Sender, ((TElSAMLEntityDescriptorElement) ((Root.getEntities().getItem(J)))), UseMetadata);
                    // The first descriptor the handler accepts wins, and the search stops here.
                    if (TSBBoolean.assign(UseMetadata)) {
                        Result[0] = ((TElSAMLEntityDescriptorElement) ((Root.getEntities().getItem(J))));
                        return;
                    }
                } else if ((Root.getEntities().getItem(J) instanceof TElSAMLEntitiesDescriptorElement)) {
                    // Nested entities descriptors are searched depth-first with the same handler.
                    // A match found there fills Result[0], but this loop keeps going over the
                    // remaining siblings.
                    configureFromMetadataChooseDescriptor(nestedVars, Sender, ((TElSAMLEntitiesDescriptorElement) ((Root.getEntities().getItem(J)))), Result);
                } else {
                    // Any child that is neither an entity descriptor nor an entities descriptor
                    // ends the whole search with an error, even if a later sibling would have
                    // matched.
                    throw new EElSAMLSPError("Metadata is incomplete");
                }
                ++J;
            }
        }
    }


    public TElSAMLServiceProvider() {
        super();
        FHTTPSServer = new TElHTTPSServer();
        // Automatic forbidden responses are turned off, so refusals on protected paths are left to
        // this component's own request handling.
        FHTTPSServer.setSendForbiddenAuto(false);
        // 1 << 20 = 1,048,576 bytes (1 MiB).
        FSendBufferSize = 1 << 20;
        FServerName = "ObnoRix SAML SP";
        // Each handler is bound by method name plus parameter types. These strings and Class
        // arrays must match the doX method declarations exactly, or the binding fails when the
        // event is raised.
        FHTTPSServer.setOnRequestHeadersReceived(new TSBHTTPRequestHeadersEvent(this, "doRequestHeadersReceived", new Class[]{EventSender.class, TElHTTPServerRequestParams.class, TSBBoolean.class}));
        FHTTPSServer.setOnData(new TSBDataEvent(this, "doData", new Class[]{EventSender.class, (new byte[]{}).getClass()}));
        FHTTPSServer.setOnRequestBodyReceived(new TSBHTTPRequestBodyEvent(this, "doRequestBodyReceived", new Class[]{EventSender.class, TElHTTPServerRequestParams.class}));
        FHTTPSServer.setOnSend(new TSBSendEvent(this, "doSend", new Class[]{EventSender.class, (new byte[]{}).getClass()}));
        FHTTPSServer.setOnReceive(new TSBReceiveEvent(this, "doReceive", new Class[]{EventSender.class, (new byte[]{}).getClass(), Integer.TYPE, TSBInteger.class}));
        FHTTPSServer.setOnOpenConnection(new TSBOpenConnectionEvent(this, "doOpenConnection", new Class[]{EventSender.class}));
        FHTTPSServer.setOnSSLError(new TSBErrorEvent(this, "doSSLError", new Class[]{EventSender.class, Integer.TYPE, Boolean.TYPE, Boolean.TYPE}));
        FHTTPSServer.setOnCloseConnection(new TSBCloseConnectionEvent(this, "doCloseConnection", new Class[]{EventSender.class, TSBCloseReason.class}));
        // Starts as plain HTTP. TLS has to be switched on explicitly.
        FHTTPSServer.setSSLMode(false);
        FProtectedResources = new TElStringList();
        FIDPSingleSignOnServices = new ArrayList();
        FIDPSingleLogoutServices = new ArrayList();
        FIDPArtifactResolutionServices = new ArrayList();
        FIDPAttributeQueryServices = new ArrayList();
        // Default endpoint paths, all under /sp. Requests are matched against these values, so the
        // paths given to the IdP must agree with them.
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
        // The IdP source ID starts empty and is filled in automatically while this flag stays
        // true.
        FAutoIDPSourceID = true;
        FRedirectToSuppliedResource = true;
        FURL = SBStrUtils.EmptyString;
        FSessionCookieName = "SBBSESSION";
        FSAMLSessionCookieName = "SBBSAMLSESSION";
        // The name ID format list starts with one entry, and index 0 points at it. The preferred
        // format on the next lines is the same string, so the index and the preferred value must
        // be changed together to stay consistent.
        FIDPNameIDFormats = new TElStringList();
        FIDPNameIDFormats.add("urn:oasis:names:tc:SAML:2.0:nameid-format:transient");
        FIDPNameIDFormatIndex = 0;
        FIDPPreferredNameIDFormat = "urn:oasis:names:tc:SAML:2.0:nameid-format:transient";
        FSPToIDPBinding = 8;
        FPreferredIDPToSPBinding = 16;
        FAccessLevel = TSBSAMLAccessLevel.salDomain;
        // 2 * 3600 * 1000 = 7,200,000, which is two hours in milliseconds.
        FSessionTTL = 2 * 3600 * 1000;
        // 30 * 1000 = 30,000 ms, so issue instants up to 30 seconds off are allowed.
        FMaxIssueInstantTimeDiff = 30 * 1000;
        FSLSBindings = 56;
        FACSBindings = 56;
        FARSBindings = 2;
        FRequireAuthnContextClass = SBStrUtils.EmptyString;
        FSignMetadata = false;
        FSignAuthnRequests = false;
        FSignLogoutRequests = false;
        FSignArtifactResolveRequests = false;
        FIDPAllowCreateIdentifier = true;
        // By default the metadata object is borrowed, while the IdP service lists and their
        // entries are owned. Destroy relies on both flags.
        FOwnMetadata = false;
        FOwnLists = true;
    }

    public static void fpc_init_typed_consts_helper() {
    }

    @Override
    public void Destroy() {
        // The server goes first because its event handlers call back into this object. Each
        // freeAndNil takes a one-element array so it can clear the slot, and the cleared value is
        // written back to the field.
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
        // Metadata is freed only when owned. FOwnMetadata starts false, so metadata supplied from
        // outside stays alive after this object is destroyed.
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
        // Entries of the four IdP service lists are freed only when this object owns them. This
        // must run before the lists themselves are freed below, since the entries are reached
        // through the lists.
        if (FOwnLists) {
            SBXMLSAMLCore.freeList(FIDPSingleSignOnServices);
            SBXMLSAMLCore.freeList(FIDPSingleLogoutServices);
            SBXMLSAMLCore.freeList(FIDPArtifactResolutionServices);
            SBXMLSAMLCore.freeList(FIDPAttributeQueryServices);
        }
        // The list objects are freed whether or not their entries were owned.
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
        // All six certificates are freed here, so any certificate assigned to these fields belongs
        // to this object afterwards.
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
        // The base class is torn down last, after every field that might depend on it has been
        // released.
        super.Destroy();
    }

}
