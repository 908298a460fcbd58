package obnorix.SAMLSP;

import runtime.ArrayHelper;
import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElCustomCertStorage;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TElTransportControlBase;
import obnorix.Base.TElX509Certificate;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.Base.TSBInteger;
import obnorix.HTTPServer.TElHTTPServerRequestParams;
import obnorix.HTTPServer.TElHTTPServerResponseParams;
import obnorix.SAMLCommon.SBXMLSAMLCommon;
import obnorix.SAMLCommon.SBXMLSAMLCore;
import obnorix.SAMLCommon.TElCustomArtifactStorage;
import obnorix.SAMLCommon.TElSAMLArtifact;
import obnorix.SAMLCommon.TElSAMLAuthnRequestElement;
import obnorix.SAMLCommon.TElSAMLBinding;
import obnorix.SAMLCommon.TElSAMLEndpoint;
import obnorix.SAMLCommon.TElSAMLIssuerElement;
import obnorix.SAMLCommon.TElSAMLNameIDPolicyElement;
import obnorix.SAMLCommon.TElSAMLPOSTBinding;
import obnorix.SAMLCommon.TElSAMLRedirectBinding;
import obnorix.SAMLCommon.TElSAMLRequestedAuthnContextElement;
import obnorix.SAMLCommon.TElSAMLSignatureHandler;
import obnorix.SAMLCommon.TSBSAMLBeforeBindingUseEvent;
import obnorix.SAMLCommon.TSBSAMLBindingMode;
import obnorix.SAMLCommon.TSBSAMLBindingXMLPreparedEvent;
import obnorix.SAMLCommon.TSBSAMLPOSTBindingMode;
import obnorix.SAMLCommon.TSBSAMLRequestPreparedEvent;
import obnorix.XML.TElXMLDOMDocument;

/**
 * SAML service provider class.
 */
public class TElSAMLServiceProvider extends TElTransportControlBase {

    /**
     * Applied to artifacts only when non-null and non-empty.
     */
    protected byte[] FSourceID;
    protected boolean FSignAuthnRequests;
    protected boolean FIDPAllowCreateIdentifier;
    /**
     * When null or empty, the issuer falls back to FURL + FMetadataURL.
     */
    protected String FIssuer;

    protected String FMetadataURL;
    /**
     * Prefix joined directly, with no separator added, to FACS, FMetadataURL and the current
     * request URL. For example, "base" and "/acs" give "base/acs".
     */
    protected String FURL;
    protected String FACS;

    // Certificate used to sign outgoing AuthnRequest messages.
    protected TElX509Certificate FSigningCertificate;

    // Certificate storage handed to the signature handler.
    protected TElCustomCertStorage FCertStorage;

    protected String FRequireAuthnContextClass;

    /**
     * Written into the AuthnRequest as ProtocolBinding. It names the binding the IDP is asked to
     * use for its reply, independent of FSPToIDPBinding.
     */
    protected short FPreferredIDPToSPBinding;

    // The current request being processed.
    protected TElHTTPServerRequestParams FCurrentRequest;
    
    // The response to output to client's browser.
    protected TElHTTPServerResponseParams FCurrentResponse;

    /**
     * Selects the outgoing binding: 8 is sent as a redirect, 16 as a POST form and 32 as an
     * artifact. Any other value builds the request but writes no response.
     */
    protected short FSPToIDPBinding;
    protected TElCustomArtifactStorage FArtifactStorage;
    protected TSBSAMLRequestPreparedEvent FOnRequestPrepared = new TSBSAMLRequestPreparedEvent();
    protected TSBSAMLBindingXMLPreparedEvent FOnBindingXMLPreparedEvent = new TSBSAMLBindingXMLPreparedEvent();
    protected TSBSAMLBeforeBindingUseEvent FOnBeforeBindingUse = new TSBSAMLBeforeBindingUseEvent();
    /**
     * Must be assigned before sendAuthnRequest, which stores the new request ID in it.
     */
    protected TElSAMLSPSession FCurrentSession;
    /**
     * The POST binding appends its UTF-8 form body here. Nothing in sendAuthnRequest clears it
     * first.
     */
    protected TElMemoryStream FResponse = new TElMemoryStream();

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

        // Null up front, so the finally blocks can free them even when creation never happened.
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

        // No endpoint for the chosen binding means nothing is built and the session stage is left
        // unchanged.
        eps = getIDPSSO(FSPToIDPBinding);
        if (eps != null) {
            TElSAMLAuthnRequestElement authnRequest = new TElSAMLAuthnRequestElement();

            try {
                // The session keeps the same ID that goes on the request. It is set before any
                // step that can throw, so a failed send still leaves the new ID in the session.
                FCurrentSession.setAuthnRequestID(SBXMLSAMLCore.generateID());
                authnRequest.setID(FCurrentSession.getAuthnRequestID());
                authnRequest.setIssueInstant(SBXMLSAMLCore.currentDateTime());

                authnRequest.setDestination(eps.getLocation());
                String[] acsURL = new String[1];
                ArrayHelper.initString(acsURL, 0);
                acsURL[0] = "";
                // This is the assertion consumer URL the IDP is asked to post to. Example: FURL
                // "base" + FACS "/acs" gives "base/acs".
                ArrayHelper.concatStrings(acsURL, FURL, FACS);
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
                // A null FIssuer counts as empty here.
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
                authnRequest.getNameIDPolicy().setUseAllowCreate(true);
                chooseNameIDFormat(authnRequest.getNameIDPolicy());

                // A RequestedAuthnContext is added only when a class is configured, and it then
                // carries exactly that one class reference.
                if ((FRequireAuthnContextClass == null ? 0 : FRequireAuthnContextClass.length()) > 0) {
                    authnRequest.setRequestedAuthnContext( new TElSAMLRequestedAuthnContextElement() );
                    authnRequest.getRequestedAuthnContext().setRefType((short) 1);
                    authnRequest.getRequestedAuthnContext().setComparison((short) 1);

                    authnRequest.getRequestedAuthnContext().getList().add( FRequireAuthnContextClass );
                }

                // The request is marked signed and given a handler. Signing itself happens when it
                // is serialized in saveToXML.
                if (FSignAuthnRequests) {
                    sh = new TElSAMLSignatureHandler();

                    sh.setCertificate( FSigningCertificate );
                    sh.setCertStorage( FCertStorage );

                    authnRequest.setHandler(sh);
                    authnRequest.setSigned(true);
                }

                try {
                    // Runs before serialization, so any change the handler makes to authnRequest
                    // ends up in the document.
                    if (FOnRequestPrepared.method.target != null) {
                        FOnRequestPrepared.invoke(this, authnRequest);
                    }

                    // Created inside this try so the finally below frees it even if serialization
                    // or a binding throws.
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
                                    // After authentication the relay state brings the browser back
                                    // to the page it first requested, prefixed with FURL.
                                    ArrayHelper.concatStrings(relayState, FURL, FCurrentRequest.getURL());
                                    br.setRelayState(relayState[0]);

                                    // Fired after URL and relay state are set and before the
                                    // request is encoded, so the handler sees and can change the
                                    // final binding settings.
                                    if (FOnBeforeBindingUse.method.target != null) {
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

                                    // The encoded request travels in the Location URL of the
                                    // redirect.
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
                                    pb.setMode(TSBSAMLPOSTBindingMode.spmServer);
                                    String[] relayState = new String[1];
                                    ArrayHelper.initString(relayState, 0);
                                    relayState[0] = "";
                                    ArrayHelper.concatStrings(relayState, FURL, FCurrentRequest.getURL());
                                    pb.setRelayState(relayState[0]);

                                    if (FOnBeforeBindingUse.method.target != null) {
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

                                    // The POST binding yields a page that is returned as the body.
                                    // It is encoded as UTF-8 to match the bytes written to
                                    // FResponse.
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
                                // Checked before any artifact work. The exception leaves no status
                                // set and the session stage unchanged, though the session already
                                // holds the new request ID.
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
                                    // The artifact is built from FURL + FMetadataURL even when
                                    // FIssuer supplies a different issuer value.
                                    inArtifact.initialize(metadataURL[0]);
                                    inArtifact.setEndPointIndex((short)1);

                                     // A null or empty FSourceID keeps whatever source ID
                                     // initialize produced.
                                     if (FSourceID  !=  null) {
                                        if (FSourceID.length > 0) {
                                            inArtifact.setSourceID( FSourceID );
                                        }
                                     }

                                    // Two-pass sizing. The first saveToBuffer call, given an empty
                                    // buffer, only reports the needed length in resLen. The buffer
                                    // is then resized to that length and filled by the second
                                    // call.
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

                                        if (FOnBeforeBindingUse.method.target != null) {
                                            FOnBeforeBindingUse.invoke(this, br, TSBSAMLBindingMode.sbmOutgoingRequest);
                                        }

                                        // Only the artifact goes through the browser. The
                                        // AuthnRequest itself stays behind in FArtifactStorage.
                                        res = br.saveArtifact(art);

                                        if ((((SBDumper.Dumper) != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))) {
                                            String[] msg = new String[1];
                                            ArrayHelper.initString(msg, 0);
                                            msg[0] = "";
                                            ArrayHelper.concatStrings(msg, "Res: ", res);
                                            (SBDumper.Dumper).writeString(TSBDumperDetailLevel.ddlDebug, "SAMLSP", "SBSAMLServiceProvider", "TElSAMLServiceProvider", "SendAuthnRequest", msg[0]);
                                        }

                                        // The artifact bytes are already encoded in res, so the
                                        // buffer is released here.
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

                                        // Keyed by the artifact's message handle, so a later
                                        // lookup with that handle returns this serialized request.
                                        // It is stored before the method returns and the redirect
                                        // goes out.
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

                    // Runs for every binding. For redirect and artifact, resB is still the empty
                    // array it started as.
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
                // A handler is attached only when signing is on. Otherwise sh was never created
                // and stays null.
                if (authnRequest.getHandler() != null) {
                    SBUtils.freeAndNil(new Object[] {sh});
                }
                SBUtils.freeAndNil(new Object[] {authnRequest});
            }

            /* Step 3. Change the SP session state to AuthnRequestSent. */
            changeSessionStage( TSBSAMLSPStage.spsAuthnRequestSent );
        } else {
            // No IDP endpoint supports FSPToIDPBinding, so the browser receives a server error
            // instead of a redirect or form.
            setResponseStatus(500);
        }

    }

}
