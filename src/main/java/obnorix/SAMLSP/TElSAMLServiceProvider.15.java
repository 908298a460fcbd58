package obnorix.SAMLSP;
import runtime.ArrayHelper;
import obnorix.Base.SBDumper;
import obnorix.Base.SBEncoding;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElCustomCertStorage;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TElTransportControlBase;
import obnorix.Base.TElX509Certificate;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.Base.TSBInteger;
import obnorix.Base.TSBObject;
import obnorix.Base.TSBString;
import obnorix.HTTPCommon.TElHTTPUtils;
import obnorix.HTTPServer.TElHTTPSServer;
import obnorix.HTTPServer.TElHTTPServerRequestParams;
import obnorix.HTTPServer.TElHTTPServerResponseParams;
import obnorix.SAMLCommon.SBXMLSAMLCommon;
import obnorix.SAMLCommon.TElCustomArtifactStorage;
import obnorix.SAMLCommon.TSBSAMLAccessLevel;
import obnorix.SAMLCommon.TSBSAMLResourceCloseEvent;
import obnorix.SAMLCommon.TSBSAMLResourceOpenEvent;
import obnorix.SAMLCommon.TSBSAMLResourceReadEvent;

public class TElSAMLServiceProvider extends TElTransportControlBase {
    protected TElCustomArtifactStorage FArtifactStorage;
    protected TElSAMLCustomOneTimeUseCache FAssertionsOneTimeUseCache;
    protected TElCustomCertStorage FCertStorage;
    protected TElHTTPServerRequestParams FCurrentRequest;
    protected TElHTTPServerResponseParams FCurrentResponse;
    protected TElSAMLSPSession FCurrentSession;
    protected boolean FDestroySession;
    protected TElX509Certificate FEncryptionCertificate;
    protected TElX509Certificate FIDPEncryptionCertificate;
    protected String FIDPEntityID;
    protected TElX509Certificate FIDPMetaSigningCertificate;
    protected TElX509Certificate FIDPSigningCertificate;
    protected String FIssuer;
    protected String FRelayState;
    protected boolean FSupplyResource;
    protected TSBString FErrorRedirectLocation = new TSBString();
    protected TSBSAMLResourceOpenEvent FOnResourceOpen = new TSBSAMLResourceOpenEvent();
    protected TSBSAMLResourceReadEvent FOnResourceRead = new TSBSAMLResourceReadEvent();
    protected TSBSAMLResourceCloseEvent FOnResourceClose = new TSBSAMLResourceCloseEvent();
    protected TElMemoryStream FResponse = new TElMemoryStream();
    protected TElHTTPSServer FHTTPSServer;
    protected int FSendBufferSize;
    protected String FServerName;
    protected String FACS;
    protected String FARS;
    protected byte[] FIDPSourceID;
    protected boolean FAutoIDPSourceID;
    protected boolean FRedirectToSuppliedResource;
    protected String FSessionCookieName;
    protected String FSAMLSessionCookieName;
    protected int FIDPNameIDFormatIndex;
    protected String FIDPPreferredNameIDFormat;
    protected TSBSAMLAccessLevel FAccessLevel;
    protected int FSessionTTL;
    protected short FACSBindings;
    protected boolean FIDPAllowCreateIdentifier;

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

                if (FDestroySession ||
                    (!((FCurrentResponse.getStatusCode() == 200) ||
                    ((FCurrentResponse.getStatusCode() / 300) == 1) ||
                    (FCurrentResponse.getStatusCode() == 404)))) {
                    destroySession();
                }
                FHTTPSServer.sendResponseHeaders(FCurrentRequest, FCurrentResponse);
                if (FCurrentResponse.getContentLength() > 0) {
                    FHTTPSServer.sendResponseData(FResponse);
                }
            } else {
                if ((!FRedirectToSuppliedResource) || (FCurrentSession.getRedirected())) {
                    if (FOnResourceOpen.method.handler != null) {
                        url = getRequestedResourceURL();

                        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
                            String[] text = new String[1];
                            ArrayHelper.fillStrings(text, 0);
                            text[0] = "";
                            ArrayHelper.concat(text, "URL: ", url);
                            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "SAMLSP", "SBSAMLServiceProvider", "TElSAMLServiceProvider", "SendResponse", text[0]);
                        }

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

                        FCurrentResponse.setUseChunkedTransfer(true);

                        FHTTPSServer.sendResponseHeaders(FCurrentRequest, FCurrentResponse);

                        if (!TSBObject.equal(httpResource, (Object) null)) {
                            buf = (byte[]) ArrayHelper.resize(buf, new byte[FSendBufferSize], false, true);
                            try {
                                do {
                                    TSBInteger.assign(FSendBufferSize).fpcDeepCopy(i);

                                    FOnResourceRead.invoke(this, httpResource.value, buf, i);
                                    if (TSBInteger.greater(i, 0)) {
                                        FHTTPSServer.sendResponseData(buf, 0, TSBInteger.assign(i));
                                    }
                                } while(!TSBInteger.equal(i, 0));
                            } finally {
                                FOnResourceClose.invoke(this, httpResource.value);
                                byte[][] bufHolder = new byte[1][];
                                ArrayHelper.fillByteArrays(bufHolder, 0);
                                bufHolder[0] = buf;
                                SBUtils.releaseArray(bufHolder);
                            }
                        }
                    } else {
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
                    FCurrentResponse.setLocation(withoutLineBreaks(SBEncoding.urlDecode(url, false)));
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
            FResponse.setLength(0);
            FHTTPSServer.responseComplete();
        }
    }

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

}
