package obnorix.SAML.SP;

import obnorix.Base.SBDateUtils;
import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElDumper;
import obnorix.Base.TElFileStream;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TElStream;
import obnorix.Base.TElX509Certificate;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.Base.TSBObject;
import obnorix.HTTP.Client.TElHTTPSClient;
import obnorix.SAML.SBXMLSAMLCore;
import obnorix.SAML.TElSAMLBaseProvider;
import obnorix.SAML.TElSAMLMetadata;
import obnorix.SAML.TElSAMLRequestAbstractType;
import obnorix.SAML.TElSAMLSOAPBinding;
import obnorix.SAML.TElSAMLSignatureHandler;
import obnorix.SAML.TSBSAMLBeforeBindingUseEvent;
import obnorix.SAML.TSBSAMLBeforeHTTPSClientUseEvent;
import obnorix.SAML.TSBSAMLBindingMode;
import obnorix.SAML.TSBSAMLBindingXMLReceivedEvent;
import obnorix.SAML.TSBSAMLRequestProcessingResult;
import obnorix.SAML.TSBSAMLRequestReceivedEvent;
import obnorix.XML.TElXMLDOMDocument;

/**
 * Service provider side of SAML: loads identity provider metadata and parses and vets incoming
 * SAML requests for the current session.
 */
public class TElSAMLServiceProvider extends TElSAMLBaseProvider {
    protected TElSAMLMetadata FMetadata;


    public final void loadIDPMetadata(String metadata) {
        TElStream st;
        String[] s = new String[1];

        TElHTTPSClient hc;

        // The lowered copy is used only for the scheme test. The download and file open use the
        // string as given, so case in the rest of the URL or path is kept.
        s[0] = SBStrUtils.stringToLower(metadata);
        if (SBStrUtils.stringStartsWith(s[0], "http://") || SBStrUtils.stringStartsWith(s[0], "https://")) {
            hc = new TElHTTPSClient();
            try {
                // The event gets the client before any request is sent, so settings it applies
                // take effect on the download.
                if (FOnBeforeHTTPSClientUse.method.delegate != null)
                    FOnBeforeHTTPSClientUse.invoke(this, hc);

                st = new TElMemoryStream();
                hc.setOutputStream(st);
                int rc = hc.get(metadata);
                if (rc != 200)
                    throw new EElSAMLSPError("Failed to download metadata: " + SBStrUtils.intToStr(rc));
            } finally {
                SBUtils.freeAndNil(new Object[]{hc});
            }
        } else {
            st = new TElFileStream(metadata, "r", false);
        }

        SBUtils.releaseString(s);

        // Downloading leaves the position at the end of the data, so it is rewound before parsing.
        st.setPosition(0L);
        FMetadata = new TElSAMLMetadata(true);
        try {
            // The handler must be attached before loadFromStream so that it is in place while the
            // metadata is read.
            if (FIDPMetaSigningCertificate != null) {
                FMetadata.setHandler(new TElSAMLSignatureHandler());
                ((TElSAMLSignatureHandler)(FMetadata.getHandler())).setCertificate(FIDPMetaSigningCertificate);
                doSignatureHandlerPrepared((TElSAMLSignatureHandler)(FMetadata.getHandler()), true);
            }

            FMetadata.loadFromStream(st);
            configureFromIdPMetadata();
            // Set only after loading and configuration both succeed.
            FOwnMetadata = true;
        } catch (Throwable e) {
            Object[] os = {FMetadata};
            SBUtils.freeAndNil(os);
            // FMetadata takes back whatever freeAndNil left in the array slot, so the field does
            // not keep the freed object.
            FMetadata = (TElSAMLMetadata) os[0];
            throw e;
        } finally {
            // The stream is released on success and on failure alike.
            SBUtils.freeAndNil(new Object[]{st});
        }
    }

    protected TElSAMLSPSession FCurrentSession;
    /**
     * 
     *     The certificate to be used to check signature of SAML metadata.
     *     If not set explicitly, no signature validation will be performed on
     *     identity provider's metadata.
     *    
     */
    protected TElX509Certificate FIDPMetaSigningCertificate;

    /**
     * 
     *     The certificate of IDP to be used to verify signature of 
     *     AuthnRequests and LogoutRequests.
     *    
     */
    protected TElX509Certificate FIDPSigningCertificate;

    protected boolean FOwnMetadata;

    protected TSBSAMLBeforeHTTPSClientUseEvent FOnBeforeHTTPSClientUse = new TSBSAMLBeforeHTTPSClientUseEvent();
    protected TSBSAMLRequestReceivedEvent FOnRequestReceived = new TSBSAMLRequestReceivedEvent();
    protected TSBSAMLBindingXMLReceivedEvent FOnBindingXMLReceived = new TSBSAMLBindingXMLReceivedEvent();
    protected TSBSAMLBeforeBindingUseEvent FOnBeforeBindingUse = new TSBSAMLBeforeBindingUseEvent();
    protected TElMemoryStream FData = new TElMemoryStream();

    /**
     * Parses an incoming request from data and checks it against destinations. request and
     * statusCode are out holders. statusCode stays 0 except for the 400 cases: an unsupported
     * binding or an unrecognized request element.
     */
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

            // Cleared first so an early exit or failure never leaves a previous request in the
            // holder.
            TSBObject.assign((Object)(null)).fpcDeepCopy(request);
            ret = TSBSAMLRequestProcessingResult.srprUnknown;
            statusCode[0] = 0;


            String smlr = SBStrUtils.utf8ToStr(data);
            // Only binding type 2 is handled. Any other type yields status 400 and srprUnknown.
            if (detectRequestBindingType(smlr) == 2) {
                String res = "";
                TElSAMLSOAPBinding sop;

                sop = new TElSAMLSOAPBinding();
                try {
                    sop.setOnXMLReceived(FOnBindingXMLReceived);
                    if (FOnBeforeBindingUse.method.delegate != null)
                        FOnBeforeBindingUse.invoke(this, sop, TSBSAMLBindingMode.sbmIncomingRequest);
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
                        // A null conversion result is written as zero bytes.
                        if (sr != null)
                            srSize = sr.length;
                        ms.write(sr, 0, srSize);
                        ms.setPosition(0L);
                        SBUtils.releaseArray(new byte[][]{sr});
                        xmld.loadFromStream(ms);
                    } finally {
                        SBUtils.freeAndNil(new Object[]{ms});
                    }

                    // getInstance picks the request class from the document. Anything that is not
                    // a TElSAMLRequestAbstractType is treated as unsupported below.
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
                        // The session takes the request before any validation, so a request later
                        // denied below is still the current one.
                        FCurrentSession.setRequest((TElSAMLRequestAbstractType)request.value);
                        boolean freeResult = true;
                        try {
                            ((TElSAMLRequestAbstractType)request.value).setHandler(new TElSAMLSignatureHandler());
                            ((TElSAMLSignatureHandler)(((TElSAMLRequestAbstractType)request.value).getHandler())).setCertificate(FIDPSigningCertificate);
                            ((TElSAMLSignatureHandler)(((TElSAMLRequestAbstractType)request.value).getHandler())).setValidateReferences(true);
                            doSignatureHandlerPrepared((TElSAMLSignatureHandler)(((TElSAMLRequestAbstractType)request.value).getHandler()), true);
                            ((TElSAMLRequestAbstractType)request.value).loadFromXML(xmld.getDocumentElement());

                            dumper = SBDumper.Dumper;
                            if (dumper != null && dumper.getLevel().fpcOrdinal() != 0) {
                                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SAMLSP", "SBSAMLServiceProvider", "TElSAMLServiceProvider", "LoadRequest", "Result Version: " + ((TElSAMLRequestAbstractType)request.value).getVersion());
                                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SAMLSP", "SBSAMLServiceProvider", "TElSAMLServiceProvider", "LoadRequest", "Result IssueInstant: " + SBDateUtils.dateTimeToString(((TElSAMLRequestAbstractType)request.value).getIssueInstant()));
                                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SAMLSP", "SBSAMLServiceProvider", "TElSAMLServiceProvider", "LoadRequest", "Result Destination: " + ((TElSAMLRequestAbstractType)request.value).getDestination());
                            }
                            TSBBoolean frr = new TSBBoolean();
                            // Only an exact "2.0" version string is accepted.
                            if (!SBStrUtils.stringEquals(((TElSAMLRequestAbstractType)request.value).getVersion(), "2.0")) {
                                reportError(749581, "SAML version mismatch: voiding the request", true, false);
                                createResponse("urn:oasis:names:tc:SAML:2.0:status:Responder", "urn:oasis:names:tc:SAML:2.0:status:VersionMismatch");
                            } else {
                                // check issue time.
                                long idiff = SBDateUtils.dateTimeToUnixTime(SBXMLSAMLCore.currentDateTime()) - SBDateUtils.dateTimeToUnixTime(((TElSAMLRequestAbstractType)request.value).getIssueInstant());
                                idiff = idiff >= 0 ? idiff : -idiff;
                                if (FMaxIssueInstantTimeDiff < idiff) {
                                    reportError(749581, "The request issue instant is out of scope: voiding the request", true, false);
                                    ret = createResponse("urn:oasis:names:tc:SAML:2.0:status:Responder", "urn:oasis:names:tc:SAML:2.0:status:RequestDenied");
                                } else {
                                    // an empty destination is accepted, otherwise it has to be one of the given ones
                                    String destination = ((TElSAMLRequestAbstractType)request.value).getDestination();
                                    // With a non-empty Destination and a null or empty
                                    // destinations array, nothing can match and the request is
                                    // denied.
                                    boolean destinationAccepted = destination == null || destination.length() == 0;
                                    if (!destinationAccepted) {
                                        for (int i = 0, loopTo = (destinations != null ? destinations.length : 0) - 1; i <= loopTo; i++) {
                                            // Exact string comparison. No URL normalization is
                                            // applied.
                                            if (SBStrUtils.stringEquals(((TElSAMLRequestAbstractType)request.value).getDestination(), destinations[i])) {
                                                destinationAccepted = true;
                                                break;
                                            }
                                        }
                                    }
                                    if (destinationAccepted) {
                                        // Acceptance is the default. The handler sets frr to false
                                        // to reject the request.
                                        TSBBoolean.assign(true).fpcDeepCopy(frr);
                                        if (FOnRequestReceived.method.delegate != null)
                                            FOnRequestReceived.invoke(this, (TElSAMLRequestAbstractType)request.value, frr);

                                        if (TSBBoolean.not(frr)) {
                                            reportError(749582, "The request was rejected by the user", true, false);
                                            createResponse("urn:oasis:names:tc:SAML:2.0:status:Responder", "urn:oasis:names:tc:SAML:2.0:status:RequestDenied");
                                        } else {
                                            // Only a request that passed every check and was not
                                            // rejected by the handler clears freeResult.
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
                            throw e;
                        }

                        dumper = SBDumper.Dumper;
                        if (dumper != null && dumper.getLevel().fpcOrdinal() != 0)
                            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SAMLSP", "SBSAMLServiceProvider", "TElSAMLServiceProvider", "LoadRequest", "FreeResult: " + SBUtils.sbBoolToStr(freeResult));
                    }
                } catch (Throwable e) {
                    SBUtils.freeAndNil(new Object[]{xmld});
                    throw e;
                }
            } else {
                statusCode[0] = 400;


                dumper = SBDumper.Dumper;
                if (dumper != null && dumper.getLevel().fpcOrdinal() != 0)
                    SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SAMLSP", "SBSAMLServiceProvider", "TElSAMLServiceProvider", "LoadRequest", "StatusCode: " + SBStrUtils.intToStr(statusCode[0]));
            }
            return ret;
        } catch (Throwable undeclared) {
            // Rethrows everything, including checked exceptions, without declaring them on the
            // method.
            throw rethrow(undeclared);
        }
    }
}
