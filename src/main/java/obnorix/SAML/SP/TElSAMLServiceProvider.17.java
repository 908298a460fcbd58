package obnorix.SAML.SP;

import support.ArrayHelper;
import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElCustomCertStorage;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.Base.TSBInteger;
import obnorix.Base.TSBString;
import obnorix.HTTP.Server.TElHTTPServerRequestParams;
import obnorix.HTTP.Server.TElHTTPServerResponseParams;
import obnorix.SAML.SBXMLSAMLCommon;
import obnorix.SAML.SBXMLSAMLCore;
import obnorix.SAML.TElSAMLArtifact;
import obnorix.SAML.TElSAMLAuthnRequestElement;
import obnorix.SAML.TElSAMLBaseProvider;
import obnorix.SAML.TElSAMLBinding;
import obnorix.SAML.TElSAMLEndpoint;
import obnorix.SAML.TElSAMLIssuerElement;
import obnorix.SAML.TElSAMLNameIDPolicyElement;
import obnorix.SAML.TElSAMLPOSTBinding;
import obnorix.SAML.TElSAMLRedirectBinding;
import obnorix.SAML.TElSAMLRequestedAuthnContextElement;
import obnorix.SAML.TElSAMLSignatureHandler;
import obnorix.SAML.TSBSAMLBeforeBindingUseEvent;
import obnorix.SAML.TSBSAMLBindingMode;
import obnorix.SAML.TSBSAMLBindingXMLPreparedEvent;
import obnorix.SAML.TSBSAMLPOSTBindingMode;
import obnorix.SAML.TSBSAMLRequestPreparedEvent;
import obnorix.XML.TElXMLDOMDocument;

/**
 * Service-provider side of SAML. Per-request state is held in FCurrentRequest, FCurrentResponse
 * and FCurrentSession, while the other fields hold the configuration used to build requests.
 */
public class TElSAMLServiceProvider extends TElSAMLBaseProvider
{
    /**
     * Builds an AuthnRequest for the IdP SSO endpoint at index idpSSO and sends it by that
     * endpoint's binding: Redirect (8), POST (16) or Artifact (32). The result goes into FResponse
     * and the current response. referenceID is the default RelayState.
     */
    public final void sendAuthnRequest(int idpSSO, String referenceID)
    {
        try
        {
            // sz is used only by the Artifact binding, to size the artifact buffer.
            TSBInteger sz = new TSBInteger();
            TSBString stateMachineActions = new TSBString();
            // buf holds the last bytes written to FResponse and is released on the success path.
            byte[] buf = new byte[0];

            if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() > 0))
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SAMLSP", "SBSAMLServiceProvider", "TElSAMLServiceProvider", "SendAuthnRequest", "Preparing and sending AuthnRequest");

            // A null endpoint means the index is bad or the endpoint cannot be used. That case is
            // handled in the final else branch.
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
                    // A fresh ID is generated on every call and kept on the session, which is
                    // saved at the end of a successful send.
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
                    // A null or empty FIssuer falls back to FURL combined with FMetadataURL, the
                    // same value used to initialize an artifact.
                    if ((FIssuer == null) || (FIssuer.length() <= 0))
                        req.getIssuer().setValue(SBXMLSAMLCommon.composeEndpointURL(FURL, FMetadataURL));
                    else
                        req.getIssuer().setValue(FIssuer);

                    req.setNameIDPolicy(new TElSAMLNameIDPolicyElement());
                    req.getNameIDPolicy().setAllowCreate(FIDPAllowCreateIdentifier);
                    // Use of AllowCreate is always switched on, so the configured flag is applied
                    // whether it is true or false.
                    req.getNameIDPolicy().setUseAllowCreate(true);

                    chooseNameIDFormat(req.getNameIDPolicy());

                    // RequestedAuthnContext is added only when a class is configured, and it
                    // carries that single class.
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
                        // The handler is owned by this method and released in the outer finally.
                        h = new TElSAMLSignatureHandler();
                        h.setCertificate(FSigningCertificate);
                        h.setCertStorage(FCertStorage);

                        doSignatureHandlerPrepared(h, false);
                        req.setHandler(h);
                        req.setSigned(true);
                    }

                    // OnRequestPrepared fires before the relay-state copy and before
                    // OnAuthnRequestPrepared, so both handlers see and may edit the same req.
                    if (FOnRequestPrepared.method.target != null)
                        FOnRequestPrepared.invoke(this, req);

                    // stateMachineActions starts as referenceID, and OnAuthnRequestPrepared may
                    // replace it. If it is non-empty it becomes the RelayState for the Redirect
                    // and POST bindings. If it is empty, the current request URL is used, and with
                    // no current request no RelayState is set.
                    TSBString.assign(referenceID).fpcDeepCopy(stateMachineActions);

                    if (FOnAuthnRequestPrepared.method.target != null)
                        FOnAuthnRequestPrepared.invoke(this, req, ssoep, stateMachineActions);

                    TElXMLDOMDocument doc = new TElXMLDOMDocument();
                    try
                    {
                        // The request is serialized only after both prepared events have run, so
                        // handler changes to req are included. Changes made later do not reach the
                        // output.
                        doc.appendChild(req.saveToXML(doc));

                        // When saveError is set, the method returns before the session stage
                        // change and save, so a configuration error leaves the session where it
                        // was. The finally blocks still free doc and req.
                        boolean saveError = false;

                        if (binding == 8)
                        {
                            TElSAMLRedirectBinding rb = new TElSAMLRedirectBinding();
                            try
                            {
                                rb.setOnXMLPrepared(FOnBindingXMLPrepared);
                                rb.setURL(ssoep.getLocation());

                                if ((stateMachineActions.value != null) && (stateMachineActions.value.length() > 0))
                                    rb.setRelayState(TSBString.assign(stateMachineActions));
                                else
                                    if (FCurrentRequest != null)
                                        rb.setRelayState(SBXMLSAMLCommon.composeEndpointURL(FURL, FCurrentRequest.getURL()));

                                if (FSignAuthnRequests)
                                {
                                    rb.setKeyMaterial(FSigningKey);
                                    rb.setForceSign(true);
                                }

                                if (FOnBeforeBindingUse.method.target != null)
                                    FOnBeforeBindingUse.invoke(this, rb, TSBSAMLBindingMode.sbmOutgoingRequest);

                                // This check runs after OnBeforeBindingUse, so a handler can still
                                // supply the key or clear it. A signing setup without key material
                                // yields a plain-text 500 instead of an unsigned redirect.
                                if (FSignAuthnRequests && (rb.getKeyMaterial() == null))
                                {
                                    reportError(0x000B7010, "Configuration incomplete: No signing key provided for Redirect binding", true, false);

                                    buf = SBStrUtils.strToUTF8("Configuration incomplete: No signing key provided for Redirect binding");
                                    FResponse.write(buf, 0, (buf != null) ? buf.length : 0);
                                    // The stream is rewound so the error text is read from its
                                    // start. The success branches leave the position at the end of
                                    // what they wrote.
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

                                    // The body is written even without a current response. Status
                                    // and Location are set only when one exists.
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

                                    if (FOnBeforeBindingUse.method.target != null)
                                        FOnBeforeBindingUse.invoke(this, pb, TSBSAMLBindingMode.sbmOutgoingRequest);

                                    // For POST the string returned here is served as the text/html
                                    // body with status 200. The status and content type are set
                                    // after the body is written.
                                    endpointURL = pb.saveRequest(doc);
                                    if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() > 0))
                                    {
                                        String[] resMessage = new String[] { "" };
                                        ArrayHelper.concatPairInto("Res: ", endpointURL, resMessage);
                                        SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SAMLSP", "SBSAMLServiceProvider", "TElSAMLServiceProvider", "SendAuthnRequest", resMessage[0]);
                                    }
                                    buf = SBStrUtils.strToUTF8(endpointURL);
                                    FResponse.write(buf, 0, (buf != null) ? buf.length : 0);

                                    // The POST branch requires FCurrentResponse to be non-null.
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
                                            artifact.initialize(SBXMLSAMLCommon.composeEndpointURL(FURL, FMetadataURL));
                                            artifact.setEndPointIndex((short)(1));

                                            // A null or empty FSourceID leaves the source ID that
                                            // initialize produced.
                                            if ((FSourceID != null) && (FSourceID.length > 0))
                                                artifact.setSourceID(FSourceID);

                                            // First call only reports the required buffer size
                                            TSBInteger.assign(0).fpcDeepCopy(sz);
                                            byte[] emptyBuf = SBUtils.emptyArray();
                                            artifact.saveToBuffer(emptyBuf, sz);
                                            // A buffer of exactly the size reported in sz is
                                            // allocated, then sz is passed unchanged to the second
                                            // call, which fills it.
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
                                                // Unlike the other bindings, RelayState here always
                                                // comes from the current request and ignores
                                                // stateMachineActions. This branch needs
                                                // FCurrentRequest and FCurrentResponse to be set.
                                                rb.setRelayState(SBXMLSAMLCommon.composeEndpointURL(FURL, FCurrentRequest.getURL()));

                                                if (FOnBeforeBindingUse.method.target != null)
                                                    FOnBeforeBindingUse.invoke(this, rb, TSBSAMLBindingMode.sbmOutgoingRequest);

                                                endpointURL = rb.saveArtifact(artifactData);
                                                if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() > 0))
                                                {
                                                    String[] resMessage = new String[] { "" };
                                                    ArrayHelper.concatPairInto("Res: ", endpointURL, resMessage);
                                                    SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SAMLSP", "SBSAMLServiceProvider", "TElSAMLServiceProvider", "SendAuthnRequest", resMessage[0]);
                                                }

                                                // The artifact bytes are released once the redirect
                                                // URL has been built from them.
                                                SBUtils.releaseArray(new byte[][] { artifactData });
                                                String body = SBXMLSAMLCommon.xmlDocToStr(doc);

                                                if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() > 0))
                                                {
                                                    String[] bodyMessage = new String[] { "" };
                                                    ArrayHelper.concatPairInto("BodyS: ", body, bodyMessage);
                                                    SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SAMLSP", "SBSAMLServiceProvider", "TElSAMLServiceProvider", "SendAuthnRequest", bodyMessage[0]);
                                                    SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "SAMLSP", "SBSAMLServiceProvider", "TElSAMLServiceProvider", "SendAuthnRequest", "Artifact.MessageHandle:");
                                                    SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "SAMLSP", "SBSAMLServiceProvider", "TElSAMLServiceProvider", "SendAuthnRequest", artifact.getMessageHandle(), 0, (artifact.getMessageHandle() != null) ? artifact.getMessageHandle().length : 0);
                                                }

                                                // The AuthnRequest XML never leaves in the redirect.
                                                // It is kept only in FArtifactStorage, keyed by the
                                                // artifact's message handle, while the Location URL
                                                // carries the artifact.
                                                FArtifactStorage.add(artifact.getMessageHandle(), body);
                                                SBUtils.releaseString(new String[] { body });

                                                // The Artifact branch writes no body, only the
                                                // status and Location.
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

                        if (saveError)
                        {
                            return;
                        }

                        // These releases run only on the success path. An early return skips them.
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
                    // h is freed only while req still references a handler, so an unsigned request
                    // frees nothing here.
                    if (req.getHandler() != null)
                        SBUtils.freeAndNil(new Object[] { h });
                    SBUtils.freeAndNil(new Object[] { req });
                }

                // The stage is advanced and the session persisted only after a request was built.
                // Exceptions, the missing-key and missing-storage errors, and a bad endpoint index
                // all skip this. A binding value other than 8, 16 or 32 writes nothing to the
                // response, yet still reaches this point.
                changeSessionStage(TSBSAMLSPStage.spsAuthnRequestPrepared);
                saveSessionState(FCurrentSession);
            }
            else
            {
                // An unusable endpoint index reports an error and sets status 500. It writes no
                // body and does not touch the session.
                String[] exceptionParams = new String[] { "" };
                ArrayHelper.concatInto(exceptionParams, new String[] { "The SSO service index is bad or the service cannot be used (", SBStrUtils.intToStr(idpSSO), ")" });
                reportError(0x000B701B, exceptionParams[0], true, false);
                setResponseStatus(500);
            }
        }
        catch (Throwable thrown)
        {
            throw rethrow$(thrown);
        }
    }

    protected TElCustomCertStorage FCertStorage;
    protected TElHTTPServerRequestParams FCurrentRequest;
    protected TElHTTPServerResponseParams FCurrentResponse;
    protected TElSAMLSPSession FCurrentSession;
    /**
     * A null or empty value means the issuer is derived from FURL and FMetadataURL.
     */
    protected String FIssuer;
    protected TSBSAMLRequestPreparedEvent FOnRequestPrepared = new TSBSAMLRequestPreparedEvent();
    protected TSBSAMLBindingXMLPreparedEvent FOnBindingXMLPrepared = new TSBSAMLBindingXMLPreparedEvent();
    protected TSBSAMLBeforeBindingUseEvent FOnBeforeBindingUse = new TSBSAMLBeforeBindingUseEvent();
    protected TSBSAMLSPAuthnRequestPreparedEvent FOnAuthnRequestPrepared = new TSBSAMLSPAuthnRequestPreparedEvent();
    /**
     * The body buffer that every binding branch except Artifact writes into.
     */
    protected TElMemoryStream FResponse = new TElMemoryStream();
    protected String FACS;
    /**
     * Applied to artifacts only when non-empty.
     */
    protected byte[] FSourceID;
    protected short FPreferredIDPToSPBinding;
    protected String FRequireAuthnContextClass;
    protected boolean FSignAuthnRequests;
    protected boolean FIDPAllowCreateIdentifier;
}
