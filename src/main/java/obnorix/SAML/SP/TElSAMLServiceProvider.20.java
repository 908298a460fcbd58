package obnorix.SAML.SP;

import support.ArrayHelper;
import obnorix.Base.SBDumper;
import obnorix.Base.SBEncoding;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBStreams;
import obnorix.Base.SBUtils;
import obnorix.Base.TElCustomCertStorage;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TElX509Certificate;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.Base.TSBInteger;
import obnorix.Base.TSBObject;
import obnorix.Base.TSBString;
import obnorix.HTTP.Server.TElHTTPSServer;
import obnorix.HTTP.Server.TElHTTPServerRequestParams;
import obnorix.HTTP.Server.TElHTTPServerResponseParams;
import obnorix.HTTP.TElHTTPUtils;
import obnorix.SAML.SBXMLSAMLCommon;
import obnorix.SAML.TElSAMLBaseProvider;

public class TElSAMLServiceProvider extends TElSAMLBaseProvider
{

	protected TElSAMLSPSession FCurrentSession;

	protected TElHTTPServerRequestParams FCurrentRequest;

	protected TElHTTPServerResponseParams FCurrentResponse;
	
	protected TElCustomCertStorage FCertStorage;

	protected boolean FAllowWriting;

	protected String FRelayState;

	protected boolean FDestroySession;

	protected boolean FSupplyResource;

	protected TSBString FErrorRedirectLocation = new TSBString();

	protected TElMemoryStream FData = new TElMemoryStream();

	protected TElMemoryStream FResponse = new TElMemoryStream();
	
	protected int FSendBufferSize;

	protected String FACS;

	protected boolean FAutoIDPSourceID;

	protected boolean FRedirectToSuppliedResource;

	protected String FIDPEntityID;

	protected TElX509Certificate FIDPSigningCertificate;

	protected TElX509Certificate FIDPEncryptionCertificate;

	protected int FIDPNameIDFormatIndex;

	protected String FIDPPreferredNameIDFormat;

	protected short FACSBindings;

	protected boolean FIDPAllowCreateIdentifier;

	protected TElSAMLCustomOneTimeUseCache FAssertionsOneTimeUseCache;

	protected TElX509Certificate FIDPMetaSigningCertificate;
	
	protected boolean FCacheMetadata;
	
	public final void sendResponse(TElHTTPSServer server) {
        TSBObject resource = new TSBObject();
        TSBInteger rlen = new TSBInteger();
        byte[] buffer = new byte[0];
        String url = "";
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
                    if ((FDestroySession) || !((FCurrentResponse.getStatusCode() == 200) || (FCurrentResponse.getStatusCode() / 300 == 1) || (FCurrentResponse.getStatusCode() == 404))) {
                        destroySession();
                    }
                    server.sendResponseHeaders(FCurrentRequest, FCurrentResponse);
                    return;
                }
                if (FOnResourceOpen.method.code != null) {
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
                    if (!TSBObject.equal(resource, (Object) null)) {
                        setResponseStatus(200);
                    } else {
                        setResponseStatus(404);
                    }
                    if ((FDestroySession) || !((FCurrentResponse.getStatusCode() == 200) || (FCurrentResponse.getStatusCode() / 300 == 1) || (FCurrentResponse.getStatusCode() == 404))) {
                        destroySession();
                    }
                    // pass the received request body to the write handler in buffer-sized chunks
                    if (((FCurrentRequest.getMethod().fpcOrdinal() == 1) || (FCurrentRequest.getMethod().fpcOrdinal() == 6)) && (FData.getSize() > 0) && (FAllowWriting) && (FOnResourceWrite.method.code != null)) {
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
                    FCurrentResponse.setUseChunkedTransfer(true);
                    server.sendResponseHeaders(FCurrentRequest, FCurrentResponse);
                    if (!TSBObject.equal(resource, (Object) null)) {
                        buffer = (byte[]) ArrayHelper.resize(buffer, new byte[FSendBufferSize], false, true);
                        try {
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
                    setResponseStatus(404);
                    FCurrentResponse.setContentLength(0L);
                    if ((FDestroySession) || !((FCurrentResponse.getStatusCode() == 200) || (FCurrentResponse.getStatusCode() / 300 == 1) || (FCurrentResponse.getStatusCode() == 404))) {
                        destroySession();
                    }
                    server.sendResponseHeaders(FCurrentRequest, FCurrentResponse);
                    return;
                }
			} else {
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
}
