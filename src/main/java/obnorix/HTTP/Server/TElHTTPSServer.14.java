package obnorix.HTTP.Server;
import static obnorix.Base.SBDumper.Dumper;

import obnorix.Base.EElLicenseError;
import obnorix.Base.SBRandom;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElTransportControlBase;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.HTTP.TElHTTPChunkedProcessor;
import obnorix.HTTP.TElHTTPCompressedProcessor;
import obnorix.SSL.IElSSLCertificateHandlerContainer;

/**
 * HTTP server over the transport control base that also serves as an SSL certificate handler
 * container; the send methods share one current request/response state.
 */
public class TElHTTPSServer extends TElTransportControlBase implements IElSSLCertificateHandlerContainer {
    
    // Connection stage
    protected TSBHTTPServerConnStage FConnStage;

    // Additional processors
    protected TElHTTPChunkedProcessor FRespChunkedProcessor;
    protected TElHTTPCompressedProcessor FRespCompressedProcessor;

    // Current state
    protected TElHTTPServerRequestParams FCurrentRequestParams;
    protected TElHTTPServerResponseParams FCurrentResponseParams;
    protected TElHTTPSession FCurrentSession;

    // Settings for the server
    protected boolean FAllowKeepAlive;
    protected boolean FCloseConnectionOnUnauthorizedData;
    protected boolean FAuthBasic;
    protected boolean FAuthDigest;
    protected int FAuthDigestExpire;
    protected String FAuthFormTemplate;
    protected String FAuthFormLoginFieldName;
    protected String FAuthFormPasswordFieldName;
    protected boolean FUseCSRFAttacksProtection;
    protected String FCSRFFieldName;
    protected String FAuthAllowURL;
    protected String FAuthDenyURL;
    protected String FAfterLogoutPage;
    protected boolean FAllowOptionsResponseWithoutAuth;
    protected String FLoginURL;

    protected String FCurrentCookie;
    protected TElHTTPOAuth2CustomApplicationStorage FApplicationInfoStorage;

    // Content-related
    protected boolean FFireOnBodyEvent;

    /**
     * Sends a bodiless 401 with authentication headers for the current request; stale is passed
     * through to addAuthHeaders. Requires a non-empty AuthRealm.
     */
    public final void sendAuthRequired(boolean stale)  {
        if (Dumper != null && Dumper.getLevel().fpcOrdinal() != 0)
            Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "SendAuthRequired", "Stale: " + SBUtils.sbBoolToStr(stale));
        if (SBStrUtils.stringIsEmpty(getAuthRealm()))
            throw new EElHTTPSServerError(100358, "Unable to authorize the user: AuthRealm property value not set");

        TElHTTPServerResponseParams respParams = new TElHTTPServerResponseParams();
        try {
            respParams.setStatusCode(401);
            respParams.setReasonPhrase(SBHTTPSServer.getDefaultReasonPhrase(401));
            respParams.setContentLength(0);
            respParams.setUseChunkedTransfer(false);
            // The request body has not been read yet. When it is non-empty or chunked and this
            // option is on, the connection is dropped instead of reading the unauthorized data.
            if ((FCloseConnectionOnUnauthorizedData) && (FCurrentRequestParams.getContentLength() > 0 || FCurrentRequestParams.getChunked()))
                respParams.setUseKeepAlive(false);
            else respParams.setUseKeepAlive(FCurrentRequestParams.getKeepAlive() && FAllowKeepAlive);
            addAuthHeaders(respParams.getCustomHeaders(), stale);
        }
        catch (Throwable e) {
            Object[] respParamsRef = {respParams};
            SBUtils.freeAndNil(respParamsRef);
            throw e;
        }
        sendResponseHeaders(FCurrentRequestParams, respParams);
        responseComplete();
        // Without keep-alive the connection is closed and the request params are freed and the
        // field set to null, so nothing else may use them afterwards.
        if (!respParams.getUseKeepAlive()) {
            close(true);
            Object[] requestParamsRef = {FCurrentRequestParams};
            SBUtils.freeAndNil(requestParamsRef);
            FCurrentRequestParams = (TElHTTPServerRequestParams) requestParamsRef[0];
        } else {
        	// On a kept-alive connection the remaining request body still has to be consumed
        	// before the next request, so the stage moves to body.
        	FConnStage = TSBHTTPServerConnStage.csBody;
        	// A negative length with no chunking means an unknown length; zero makes the body
        	// stage expect no data rather than wait for it.
        	if ((FCurrentRequestParams.getContentLength() < 0) && !FCurrentRequestParams.getChunked())
        		FCurrentRequestParams.setContentLength(0);
        }
    }


    /**
     * Answers with the login form as a 200 page built from AuthFormTemplate, instead of a 401
     * challenge.
     */
    public final void sendAuthRequiredPage() {
        if (Dumper != null && Dumper.getLevel().fpcOrdinal() != 0)
            Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "SendAuthRequiredPage", "Sending authentication required page");

        TElHTTPServerResponseParams respParams = new TElHTTPServerResponseParams();
        // Once headers are sent, sendResponseHeaders keeps respParams as the current response, so
        // the finally block must not free them after that point.
        boolean sendResponse = true;

        try {
            respParams.setStatusCode(200);
            respParams.setReasonPhrase(SBHTTPSServer.getDefaultReasonPhrase(200));
            respParams.setUseChunkedTransfer(false);
            if ((FCloseConnectionOnUnauthorizedData) && (FCurrentRequestParams.getContentLength() > 0 || FCurrentRequestParams.getChunked()))
                respParams.setUseKeepAlive(false);
            else respParams.setUseKeepAlive(FCurrentRequestParams.getKeepAlive() && FAllowKeepAlive);

            // The pending cookie goes out with this response only and is then released, so it is
            // not sent twice.
            if ((FCurrentCookie != null) && (FCurrentCookie.length() > 0)) {
                respParams.getCookies().add(FCurrentCookie);
                String[] cookieRef = {FCurrentCookie};
                SBUtils.releaseString(cookieRef);
                FCurrentCookie = cookieRef[0];
            }

            // Placeholders are replaced literally; a null setting or an unknown token is left to
            // stringReplace as is.
            String formText = SBStrUtils.stringReplace(FAuthFormTemplate, "%URL%", FLoginURL);
            formText = SBStrUtils.stringReplace(formText, "%LOGIN%", FAuthFormLoginFieldName);
            formText = SBStrUtils.stringReplace(formText, "%PASSWORD%", FAuthFormPasswordFieldName);

            // With CSRF protection off, %CSRF% and %CSRF_TOKEN% remain in the page text.
            if (FUseCSRFAttacksProtection) {
                String cSRFVal = FCurrentSession.getCSRFValue();
                // The token is created once per session and reused on later form pages, so a
                // re-rendered form still matches the stored value.
                if ((cSRFVal == null) || (cSRFVal.length() == 0)) {
                    FCurrentSession.setCSRFValue(SBRandom.sbRndString(32));
                }
                formText = SBStrUtils.stringReplace(formText, "%CSRF%", FCSRFFieldName);
                formText = SBStrUtils.stringReplace(formText, "%CSRF_TOKEN%", FCurrentSession.getCSRFValue());
            }

            // Content-Length counts UTF-8 bytes, not characters; "é" is 1 char but 2 bytes.
            byte[] encodedFormText = SBStrUtils.strToUTF8(formText);
            respParams.setContentLength((encodedFormText != null) ? encodedFormText.length : 0);
            sendResponseHeaders(FCurrentRequestParams, respParams);
            sendResponseData(encodedFormText);
            responseComplete();
            sendResponse = false;
            byte[][] encodedFormTextRef = {encodedFormText};
            SBUtils.releaseArray(encodedFormTextRef);
            String[] formTextRef = {formText};
            SBUtils.releaseString(formTextRef);
            
            if (!respParams.getUseKeepAlive()) {
                close(true);
                Object[] requestParamsRef = {FCurrentRequestParams};
                SBUtils.freeAndNil(requestParamsRef);
                FCurrentRequestParams = (TElHTTPServerRequestParams) requestParamsRef[0];
            }
            else {
            	FConnStage = TSBHTTPServerConnStage.csBody;
            	// The leftover body of this request is skipped silently rather than reported as
            	// request content.
            	FFireOnBodyEvent = false;
            	if ((FCurrentRequestParams.getContentLength() < 0) && !FCurrentRequestParams.getChunked())
            		FCurrentRequestParams.setContentLength(0);
            }                
        }
        finally {
            if (sendResponse) {
                Object[] respParamsRef = {respParams};
                SBUtils.freeAndNil(respParamsRef);
            }
        }
	}
	

	
    /**
     * Applies content encoding (compression), then passes the result to transfer encoding; this
     * order is required so chunk framing wraps the compressed bytes.
     */
    public final void	sendContentEncodedData(byte[] buffer, int offset, int count) {
        byte[] encodedBuffer = new byte[0];
        if (Dumper != null && Dumper.getLevel().fpcOrdinal() != 0) {
            Dumper.writeString(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "SendContentEncodedData", "Buffer:");
            Dumper.writeBinary(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "SendContentEncodedData", buffer, offset, count);
        }
        // Before any headers are sent FCurrentResponseParams may be null, and the data is then
        // sent uncompressed.
        if ((FCurrentResponseParams != null) && FCurrentResponseParams.FRealCompressed) {
            // The level is reapplied on every call because it may change on the current response
            // params.
            FRespCompressedProcessor.setCompressionLevel(FCurrentResponseParams.getCompressionLevel());
            encodedBuffer = FRespCompressedProcessor.encodeData(buffer, offset, count);
            sendTransferEncodedData(encodedBuffer, 0, (encodedBuffer != null)?encodedBuffer.length:0);
        }
        else
            sendTransferEncodedData(buffer, offset, count);
        // When no compression was done this only releases the empty placeholder array.
        byte[][] encodedBufferRef = {encodedBuffer};
        SBUtils.releaseArray(encodedBufferRef);
    }


	public final boolean sendErrorViaRedirection(String client_id, String return_URL, String state, TSBOAUTH2ErrorReportType errorType)    {
	    boolean result;

	    if (Dumper != null && Dumper.getLevel().fpcOrdinal() != 0) {
	        Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "SendErrorViaRedirection", "URL: " + client_id);
	        Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "SendErrorViaRedirection", "Error: " + return_URL);
	        Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "SendErrorViaRedirection", "State: " + state);
	        Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "SendErrorViaRedirection", "ErrorType: " + SBStrUtils.intToStr(errorType.fpcOrdinal()));
	    }

	    // Redirect with an empty body; the OAuth2 error details travel in the redirect parameters
	    // built by sendPageWithStatusCode.
	    result = sendPageWithStatusCode(302, SBUtils.emptyArray(), client_id, SBStrUtils.EmptyString, return_URL, state, errorType);

	    if (Dumper != null && Dumper.getLevel().fpcOrdinal() != 0)
	        Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "SendErrorViaRedirection", "Result: " + SBUtils.sbBoolToStr(result));
	    return result;
	}
	
    public final boolean sendJsonError()    {
        // Fixed body; every call returns the same invalid_request error with status 400.
        byte[] errorPage = SBStrUtils.strToUTF8("{\"error\":\"invalid_request\"}");
        boolean result = sendPageWithStatusCode(400, errorPage, SBStrUtils.EmptyString, "application/json", SBStrUtils.EmptyString, SBStrUtils.EmptyString, TSBOAUTH2ErrorReportType.oerNone);
        byte[][] errorPageRef = {errorPage};
        SBUtils.releaseArray(errorPageRef);

        if (Dumper != null && Dumper.getLevel().fpcOrdinal() != 0)
            Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "SendJsonError", "Result: " + SBUtils.sbBoolToStr(result));
        return result;
    }

    public final void	sendResponseHeaders(TElHTTPServerRequestParams responseRequest, TElHTTPServerResponseParams responseParams) {
        byte[] resp;

        // The license is checked before any byte is written, so a rejected call leaves the
        // connection untouched.
        SBUtils.checkLicenseKey();
        if (SBUtils.swSLicenseKeySet() && !SBUtils.swSPackageIncluded(12)) {
            throw new EElLicenseError("Your ObnoRix license key doesn't enable the requested functionality. Please check if you have a license for the components that you are trying to use.");
        }

        if (Dumper != null && Dumper.getLevel().fpcOrdinal() != 0) {
            Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "SendResponseHeaders", "RequestParameters:");
            Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "SendResponseHeaders", "HTTPVersion: " + SBStrUtils.intToStr(responseRequest.FHTTPVersion.fpcOrdinal()));
            Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "SendResponseHeaders", "KeepAlive: " + SBUtils.sbBoolToStr(responseRequest.getKeepAlive()));
            Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "SendResponseHeaders", "AcceptGzip: " + SBUtils.sbBoolToStr(responseRequest.FAcceptGZip));
            Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "SendResponseHeaders", "AcceptDeflate: " + SBUtils.sbBoolToStr(responseRequest.FAcceptDeflate));
            Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "SendResponseHeaders", "PreferGzip: " + SBUtils.sbBoolToStr(responseRequest.FPreferGzip));
            Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "SendResponseHeaders", "AcceptCompression: " + SBUtils.sbBoolToStr(responseRequest.FAcceptCompression));
        }

        // Later data calls read this reference to decide chunking and compression, so
        // responseParams must stay alive until the response completes.
        FCurrentResponseParams = responseParams;

        FCurrentResponseParams.FHTTPVersion = responseRequest.FHTTPVersion;
        // Keep-alive holds only when both the client and the response allow it.
        if (!responseRequest.getKeepAlive() || !responseParams.getUseKeepAlive())
            FCurrentResponseParams.FRealKeepAlive = false;
        else
            FCurrentResponseParams.FRealKeepAlive = true;
        // Chunking is never used for version ordinal 0, even if the response asks for it.
        if ((FCurrentResponseParams.FHTTPVersion.fpcOrdinal() == 0) || !responseParams.getUseChunkedTransfer())
            FCurrentResponseParams.FRealChunked = false;
        else
            FCurrentResponseParams.FRealChunked = true;
        FCurrentResponseParams.FGZipped = responseRequest.FAcceptGZip;
        FCurrentResponseParams.FDeflated = responseRequest.FAcceptDeflate;
        FCurrentResponseParams.FPreferGzip = responseRequest.FPreferGzip;
        // Compression holds only when the client accepts it and the response requests it.
        if (!responseRequest.FAcceptCompression || !responseParams.getUseCompression())
            FCurrentResponseParams.FRealCompressed = false;
        else
            FCurrentResponseParams.FRealCompressed = true;
        FRespCompressedProcessor.setCompressionLevel(FCurrentResponseParams.getCompressionLevel());
        resp = composeResponseHeader(responseParams);
        if (Dumper != null && Dumper.getLevel().fpcOrdinal() != 0) {
            Dumper.writeString(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "SendResponseHeaders", "Response:");
            Dumper.writeBinary(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "SendResponseHeaders", resp, 0, (resp != null)?resp.length:0);
        }
        // Gzip is picked only when it is both preferred and accepted; otherwise the processor is
        // set to deflate, and FRealCompressed still decides whether it is used at all.
        if (FCurrentResponseParams.FPreferGzip && FCurrentResponseParams.FGZipped)
            FRespCompressedProcessor.setGzipped(true);
        else FRespCompressedProcessor.setDeflated(true);
        doSendData(resp, 0, (resp != null)?resp.length:0);
        byte[][] respRef = {resp};
        SBUtils.releaseArray(respRef);
    }

    /**
     * Status-only reply with an empty body.
     */
    public final boolean sendStatusCode(int code)    { return sendPageWithStatusCode(code, SBUtils.emptyArray()); }
    
    /**
     * Applies chunked framing when the current response uses it, otherwise writes the bytes as
     * given.
     */
    public final void sendTransferEncodedData(byte[] buffer, int offset, int count) {
        byte[] encodedBuffer = new byte[0];

        if (Dumper != null && Dumper.getLevel().fpcOrdinal() != 0) {
            Dumper.writeString(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "SendTransferEncodedData", "Buffer:");
            Dumper.writeBinary(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "HTTPServer", "SBHTTPSServer", "TElHTTPSServer", "SendTransferEncodedData", buffer, offset, count);
        }
        if ((FCurrentResponseParams != null) && FCurrentResponseParams.FRealChunked) {
            encodedBuffer = FRespChunkedProcessor.encodeData(buffer, offset, count);
            doSendData(encodedBuffer, 0, (encodedBuffer != null)?encodedBuffer.length:0);
        }
        else
            doSendData(buffer, offset, count);
        byte[][] encodedBufferRef = {encodedBuffer};
        SBUtils.releaseArray(encodedBufferRef);
    }
    

    public  void	setAfterLogoutPage(String value) {
        FAfterLogoutPage = value;
    }
    

    public  void	setAllowKeepAlive(boolean value) {
        FAllowKeepAlive = value;
    }
    

    public  void	setAllowOptionsResponseWithoutAuth(boolean value) {
        FAllowOptionsResponseWithoutAuth = value;
    }
    

    public  void	setApplicationInfoStorage(TElHTTPOAuth2CustomApplicationStorage value) {
        FApplicationInfoStorage = value;
    }
    
    public  void	setAuthAllowURL(String value) {
        FAuthAllowURL = value;
    }

    public  void	setAuthBasic(boolean value) {
        FAuthBasic = value;
    }

    public  void	setAuthDenyURL(String value) {
        FAuthDenyURL = value;
    }
    
    public  void	setAuthDigest(boolean value) {
        FAuthDigest = value;
    }
    
    public  void	setAuthDigestExpire(int value) {
        FAuthDigestExpire = value;
    }
    

    public  void	setAuthFormLoginFieldName(String value) {
        FAuthFormLoginFieldName = value;
    }
    

    public  void	setAuthFormPasswordFieldName(String value) {
        FAuthFormPasswordFieldName = value;
    }
    

    public  void	setAuthFormTemplate(String value) {
        FAuthFormTemplate = value;
    }
    
}
