package obnorix.HTTPClient;

import java.util.Date;
import runtime.ArrayHelper;
import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBConstants;
import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;
import obnorix.Base.TElDataStream;
import obnorix.Base.TElStream;
import obnorix.Base.TElStringList;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.Base.TSBHTTPVersion;
import obnorix.Base.TSBObjectList;
import obnorix.HTTPCommon.TElCookieManager;
import obnorix.HTTPCommon.TElHTTPChunkedProcessor;
import obnorix.HTTPCommon.TElHTTPCompressedProcessor;
import obnorix.HTTPCommon.TElHTTPMultipartReaderList;
import obnorix.HTTPCommon.TElHTTPMultipartWriterPart;
import obnorix.HTTPCommon.TElHTTPSClientParams;
import obnorix.HTTPCommon.TElHTTPUtils;
import obnorix.HTTPCommon.TSBHTTPHeadersEvent;
import obnorix.SSLClient.TElCustomSimpleSSLClient;

public class TElHTTPSClient extends TElCustomSimpleSSLClient
{
	protected TElStringList FAuthPrefs;
	protected TElStringList FDoAuthor;
	protected TElStringList FPDoAuthor;

	protected String FHTTPProxyUsername;
	protected String FHTTPProxyPassword;

	protected int FBasicStep;

	protected int FNTLMStep;
	protected int FDigestStep;

	protected TElCookieManager FCookieManager;

	protected String FHTTPProxyHost;

	protected String FTargetHost;


	protected boolean FDocumentStarted;
	protected boolean FHeaderParsed;
	protected boolean FEndOfDocument;

	protected boolean FCurrentKeepAlive;

	protected boolean FDoReconnect;
	protected String FPrevHost;
	protected int FRequestMethod;

	protected TElStream FOutputStream;

	protected long FContentLength;

	protected boolean FIntoDataRedirection;
	protected String FRelocationURL;

	protected String FServerReasonPhrase;
	protected TSBHTTPHeadersEvent FOnReceivingHeaders;

	protected TSBHTTPHeadersEvent FOnPreparedHeaders;

	protected String FURL;
	protected String FURLBase;

	protected String FURLBase2;

	protected TElStringList FRequestHeaders;

	protected TElStringList FResponseHeaders;

	protected TElStringList FRequestCookies;
	protected TElStringList FResponseCookies;
	protected TElHTTPRequestParams FRequestParameters;

	protected Date FDate;
	protected byte[] FBuffer = new byte[0];
	protected byte[] FDelimiter;
	protected TSBObjectList FDataStreams;
	protected TSBObjectList FSentStreams;

	protected TSBHTTPKeepAlivePolicy FKeepAlivePolicy;

	protected TElHTTPChunkedProcessor FReqChunkedProcessor;
	protected TElHTTPChunkedProcessor FRespChunkedProcessor;

	protected boolean FReadUsingEvent;
	protected boolean FChunked;
	protected boolean FChunkedReq;

	protected boolean FUseCompression;
	protected TElHTTPCompressedProcessor FRespCompressedProcessor;
	protected TElHTTPCompressedProcessor FRespTransCompressedProcessor;
	protected TElHTTPCompressedProcessor FRequCompressedProcessor;

	protected TElStringList FTransferEncodings;

	protected boolean FInAuth;
	protected boolean FMoreAuth;

	protected int FSendBufferSize;

	protected int FMaxRedirections;

	protected boolean FUse100Continue;

	protected String FCustomRequestMethod;

	protected TElStringList FHTTPProxyRequestHeaders;

	protected boolean FSuppressRedirectionContent;

	protected TSBHTTPVersion FVersion;

	protected boolean FIgnoreUnknownTransferEncodings;

	protected boolean FParseResponse;

	protected TElHTTPMultipartReaderList FMultipartResponse;

	protected boolean FAllowHashSignInURL;

	// Nested routine of handleIncomingData: prepares the connection for another authentication round
	public static final void handleIncomingDataResetForAuth(HandleIncomingDataVars vars)
	{
		// Sent streams go back to the data list before the next authentication round, so the body
		// can be sent again. The socket is closed only when keep-alive is off. A kept-alive
		// connection is reused.
		vars.self.returnSentStreams();
		if (!vars.self.FCurrentKeepAlive)
			vars.self.superDoClose(false);
		
		vars.self.FDoReconnect = true;
	}

	// Nested routine of initiateRequest: returns the part of the path up to and including the last slash
	public static final String initiateRequestGetDirStr(InitiateRequestVars vars, String s)
	{
		String result;
		// Example: "/dir/page" has its last slash at position 5, so the result is "/dir/". A
		// string with no slash gives "".
		int pos = SBStrUtils.sbRightPos("/", s);
        if (pos < 1)
        	result = "";
        else
        	result = SBStrUtils.stringSubstring(s, 1, pos);
        
        return result;
	}

	// Nested routine of initiateRequest: a stream whose size is unknown or cannot be read counts as undefined
	public static final boolean initiateRequestGotUndefLengthDataStream(InitiateRequestVars vars)
	{
		for (int i = 0; i <= vars.self.FDataStreams.getCount() - 1; ++i) 
		{
			try
			{
				// A negative size counts as unknown length. A stream whose size throws is treated
				// the same way. An empty stream list gives false.
				if (((TElDataStream)vars.self.FDataStreams.getItem(i)).getStream().getSize() < 0)
		        	return true;
			}
			catch(Exception ex)
			{
				if (SBBaseClasses.defaultExceptionHandler(ex))
					throw ex;
				return true;
			}
		}
		
		return false;
	}

	// Nested routine of performExchange: decides whether a closed connection ends the document
	public static final void performExchangeHandleConnCloseException(PerformExchangeVars vars, Exception e,
			int resultValue, int[] result)
	{
		TElHTTPSClient client = vars.self;

		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
            SBDumper.Dumper.writeException(TSBDumperDetailLevel.ddlDebug, "HTTPClient", "SBHTTPSClient",
					"TElHTTPSClient", "PerformExchange", e);
		
        // Method codes 3, 4 and 7 are treated as requests without a body. Every other code counts
        // as having one.
        if ((client.FRequestMethod == 3) || (client.FRequestMethod == 7) || (client.FRequestMethod == 4))
        	vars.ReqWithBody = false;
        else
        	vars.ReqWithBody = true;
        
        // A close ends the document when a kept-alive exchange without a request body has already
        // parsed its header. Otherwise keep-alive, or a body with a content length other than -1,
        // means the close came too early. A plain non-keep-alive close is accepted.
        if (client.FCurrentKeepAlive && (!vars.ReqWithBody) && client.FHeaderParsed)
        	vars.CloseOK = true;
        else
        if ((client.FCurrentKeepAlive) || (client.FContentLength != -1 && vars.ReqWithBody))
        	vars.CloseOK = false;
        else
        	vars.CloseOK = true;
        
        // A pending reconnect to a non-empty relocation URL also makes the close acceptable,
        // whatever the test above decided. A null URL counts as empty.
        vars.CloseOK = vars.CloseOK || ((client.FDoReconnect)
        		&& (client.FRelocationURL != null ? client.FRelocationURL.length() : 0) != 0);
        if (vars.CloseOK)
        {
        	// Ending the document also resets the NTLM, Digest and Basic steps, so the next
        	// exchange starts authentication from scratch.
        	client.FEndOfDocument = true;
	        client.FNTLMStep = 0;
	        client.FDigestStep = 0;
	        client.FBasicStep = 0;
        	if (client.FDocumentStarted)
        		client.doDocumentEnd();
        	
        	client.FDocumentStarted = false;
        }
        
        // While data redirection is active, the data streams stay queued so they can be sent again
        // to the new location.
        if (!client.FIntoDataRedirection)
        	client.moveStreamsToSent(true, true);
        
        client.freeAfterReceiving();
        client.close(true);
        // result[0] changes only when the close did not end the document, so the caller sees the
        // failure value just for an incomplete exchange.
        if (!client.FEndOfDocument)
        	result[0] = resultValue;
	}

	// Nested routine of performRequest: closes the socket without reporting the closing
	public static final void performRequestResetClosedSocket(PerformRequestVars vars)
	{
		// Reporting is switched off only for the duration of this close and turned back on
		// afterwards.
		vars.self.FReportClosing = false;
        try
        {
	        vars.self.close(false);
        }
        catch(Exception ex)
        {
	        // Exceptions from close are swallowed unless the default handler asks for them to be
	        // rethrown.
	        if (SBBaseClasses.defaultExceptionHandler(ex))
	        	throw ex;
        }
        
        vars.self.FReportClosing = true;
    }

	// Nested routine of postMultipart: builds the header block of one multipart part
	public static final String postMultipartFormatPartHeaders(PostMultipartVars vars,
			TElHTTPMultipartWriterPart part)
	{
		TElStringList partHeaders;
		String result = "";
		
		partHeaders = new TElStringList();
		try
		{
			if ((part.getContentDisposition() != null ? part.getContentDisposition().length() : 0) == 0)
			{
				// A Content-Disposition is generated only when the part has none and the multipart
				// mode has ordinal 0. In other modes a part without a disposition gets no such
				// header.
				if (vars.MultipartMode.fpcOrdinal() == 0)
	            {
	            	String[] temp = {""};
	            	ArrayHelper.concatAll(temp, new String[] {"form-data; name=\"",
	            			vars.self.encodeFieldValue(part.getFieldName(), vars.Charset), "\""});
	            	// The filename parameter is added only for a non-empty filename.
	            	if ((part.getFilename() != null ? part.getFilename().length() : 0) > 0)
	            		ArrayHelper.concatAll(temp, new String[] {temp[0], "; filename=\"",
	            				vars.self.encodeFieldValue(part.getFilename(), vars.Charset), "\""});
	            	
	            	vars.self.setHeaderByName(partHeaders, "Content-Disposition", temp[0]);
	            	SBUtils.releaseString(temp);
	            }
	        }
	        if ((part.getContentType() != null ? part.getContentType().length() : 0) > 0)
	        	vars.self.setHeaderByName(partHeaders, "Content-Type", part.getContentType());
	        if ((part.getContentID() != null ? part.getContentID().length() : 0) > 0)
	        	vars.self.setHeaderByName(partHeaders, "Content-ID", part.getContentID());
	        if ((part.getContentTransferEncoding() != null ? part.getContentTransferEncoding().length() : 0) > 0)
	        	vars.self.setHeaderByName(partHeaders, "Content-Transfer-Encoding", 
	        			part.getContentTransferEncoding());
	        if ((part.getContentDescription() != null ? part.getContentDescription().length() : 0) > 0)
	        	vars.self.setHeaderByName(partHeaders, "Content-Description", part.getContentDescription());
	        // This header and the generated one exclude each other, because the generated one
	        // requires an empty disposition.
	        if ((part.getContentDisposition() != null ? part.getContentDisposition().length() : 0) > 0)
	        	vars.self.setHeaderByName(partHeaders, "Content-Disposition", part.getContentDisposition());
	        
	        // Custom headers are merged after the standard ones.
	        if (part.getCustomHeaders().getCount() > 0)
	        	TElHTTPUtils.mergeHeaders(part.getCustomHeaders(), partHeaders);
	        
	        // Each header line ends with CRLF. The blank line that ends the header block is not
	        // added here.
	        for (int i = 0; i <= partHeaders.getCount() - 1; ++i) 
	        {
	        	String[] line = {result};
	        	ArrayHelper.concatAll(line, new String[] {result, partHeaders.getString(i), "\r\n"});
	        	result = line[0];
	        }
		}
		finally
		{
			// The temporary list is freed even if building a header throws.
			Object[] partHeadersRef = {partHeaders};
			SBUtils.freeAndNil(partHeadersRef);
			partHeaders = (TElStringList)partHeadersRef[0];
		}
		
        return result;
	}

	public TElHTTPSClient()
	{
		super();
		
		FOnReceivingHeaders = new TSBHTTPHeadersEvent();
		FOnPreparedHeaders = new TSBHTTPHeadersEvent();
		FHTTPProxyHost = "";
		FHTTPProxyUsername = "";
		FHTTPProxyPassword = "";
		FRequestHeaders = new TElStringList();
		FResponseHeaders = new TElStringList();
		FRequestCookies = new TElStringList();
		FResponseCookies = new TElStringList();
		FDataStreams = new TSBObjectList();
		FSentStreams = new TSBObjectList();
		// Port 80 is the default. Callers set another port for TLS.
		setPort(80);
		FDate = new Date();
		// CRLF is the line delimiter used when splitting the response.
		FDelimiter = TByteArrayConst.assign_2(SBConstants.CRLFByteArray);
		FRequestParameters = new TElHTTPRequestParams();
		FKeepAlivePolicy = TSBHTTPKeepAlivePolicy.kapStandardDefined;
		FReqChunkedProcessor = new TElHTTPChunkedProcessor();
		FRespChunkedProcessor = new TElHTTPChunkedProcessor();
		FReadUsingEvent = false;
		FChunked = false;
		FChunkedReq = false;
		// The request-side processors are initialized with true and the response-side ones with
		// false.
		FReqChunkedProcessor.initialize(true);
		FRespChunkedProcessor.initialize(false);
		FUseCompression = true;
		FRespCompressedProcessor = new TElHTTPCompressedProcessor();
		FRespCompressedProcessor.initialize(false);
		FRespTransCompressedProcessor = new TElHTTPCompressedProcessor();
		FRespTransCompressedProcessor.initialize(false);
		FRequCompressedProcessor = new TElHTTPCompressedProcessor();
		FRequCompressedProcessor.initialize(true);
		// The send buffer is 32768 bytes, and at most 10 redirections are followed.
		FSendBufferSize = 32768;
		FMaxRedirections = 10;
		FAuthPrefs = new TElStringList();
		FDoAuthor = new TElStringList();
		FPDoAuthor = new TElStringList();
		FUse100Continue = false;
		// Authentication state is reset before the preferences are filled. NTLM is listed before
		// Digest.
		resetAuth();
		FAuthPrefs.add("NTLM");
		FAuthPrefs.add("Digest");
		new TSBHTTPHeadersEvent().fpcDeepCopy(FOnPreparedHeaders);
		new TSBHTTPHeadersEvent().fpcDeepCopy(FOnReceivingHeaders);
		FCustomRequestMethod = "";
		FHTTPProxyRequestHeaders = new TElStringList();
		FSuppressRedirectionContent = true;
		FVersion = TSBHTTPVersion.hvHTTP11;
		FIgnoreUnknownTransferEncodings = false;
		FParseResponse = false;
		FMultipartResponse = null;
		FAllowHashSignInURL = false;
	}

	@Override
	public void Destroy()
	{
		Object[] free = {FHTTPProxyRequestHeaders};
		SBUtils.freeAndNil(free);
		FHTTPProxyRequestHeaders = (TElStringList)free[0];
	
		
		free = new Object[] {FRequestHeaders};
		SBUtils.freeAndNil(free);
		FRequestHeaders = (TElStringList)free[0];
	
		
		free = new Object[] {FResponseHeaders};
		SBUtils.freeAndNil(free);
		FResponseHeaders = (TElStringList)free[0];
	
		
		free = new Object[] {FRequestCookies};
		SBUtils.freeAndNil(free);
		FRequestCookies = (TElStringList)free[0];
	
		
		free = new Object[] {FResponseCookies};
		SBUtils.freeAndNil(free);
		FResponseCookies = (TElStringList)free[0];
	
		
		free = new Object[] {FDoAuthor};
		SBUtils.freeAndNil(free);
		FDoAuthor = (TElStringList)free[0];
	
		
		free = new Object[] {FPDoAuthor};
		SBUtils.freeAndNil(free);
		FPDoAuthor = (TElStringList)free[0];
	
		
		free = new Object[] {FAuthPrefs};
		SBUtils.freeAndNil(free);
		FAuthPrefs = (TElStringList)free[0];
	
		
		// Queued data streams are handed to the sent list before both lists are freed.
		moveStreamsToSent(true, true);
		free = new Object[] {FDataStreams};
		SBUtils.freeAndNil(free);
		FDataStreams = (TSBObjectList)free[0];
	
		
		free = new Object[] {FSentStreams};
		SBUtils.freeAndNil(free);
		FSentStreams = (TSBObjectList)free[0];
	
		
		free = new Object[] {FRequestParameters};
		SBUtils.freeAndNil(free);
		FRequestParameters = (TElHTTPRequestParams)free[0];
	
		
		free = new Object[] {FReqChunkedProcessor};
		SBUtils.freeAndNil(free);
		FReqChunkedProcessor = (TElHTTPChunkedProcessor)free[0];
	
		
		free = new Object[] {FRespChunkedProcessor};
		SBUtils.freeAndNil(free);
		FRespChunkedProcessor = (TElHTTPChunkedProcessor)free[0];
	
		
		free = new Object[] {FRespCompressedProcessor};
		SBUtils.freeAndNil(free);
		FRespCompressedProcessor = (TElHTTPCompressedProcessor)free[0];
	
		
		free = new Object[] {FRespTransCompressedProcessor};
		SBUtils.freeAndNil(free);
		FRespTransCompressedProcessor = (TElHTTPCompressedProcessor)free[0];
	
		
		free = new Object[] {FRequCompressedProcessor};
		SBUtils.freeAndNil(free);
		FRequCompressedProcessor = (TElHTTPCompressedProcessor)free[0];
	
		
		free = new Object[] {FMultipartResponse};
		SBUtils.freeAndNil(free);
		FMultipartResponse = (TElHTTPMultipartReaderList)free[0];
	
		
		// The transfer-encoding list is not created in the constructor, so it may still be null
		// here.
		if (FTransferEncodings != null)
		{
			free = new Object[] {FTransferEncodings};
			SBUtils.freeAndNil(free);
			FTransferEncodings = (TElStringList)free[0];
		
		}
		FCustomRequestMethod = "";
		// The buffer and delimiter arrays are released through a one-element holder so the fields
		// receive the cleared reference.
		byte[][] buffer = {FBuffer};
		SBUtils.releaseArray(buffer);
		FBuffer = buffer[0];
		FHTTPProxyHost = "";
		FHTTPProxyUsername = "";
		FHTTPProxyPassword = "";
		FServerReasonPhrase = "";
		FPrevHost = "";
		FTargetHost = "";
		FURL = "";
		FURLBase = "";
		FURLBase2 = "";
		FRelocationURL = "";
		FOutputStream = null;
		buffer = new byte[][] {FDelimiter};
		SBUtils.releaseArray(buffer);
		FDelimiter = buffer[0];
		super.Destroy();
	}

	public final String aGetRequestCookies(String path, int[] format)
	{
		String result = "";
		StringBuilder cookies = null;
		int count = 0;
        format[0] = 0;
        
        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
        {
        	String[] message = {""};
        	ArrayHelper.concat(message, "Path: ", path);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "HTTPClient", "SBHTTPSClient",
					"TElHTTPSClient", "AGetRequestCookies", message[0]);
        }

        format[0] = 0;
		// Cookies come from the cookie manager first, then the request parameters, then
		// FRequestCookies, joined with "; ". Example: manager "a=1" plus request cookie "b=2"
		// gives "Cookie: a=1; b=2".
		cookies = new StringBuilder();
        if (FCookieManager != null)
        {
        	// Only the cookie manager sets the format. Without a manager it stays 0.
        	int[] fmt = new int[1];
        	String temp = FCookieManager.getCookiesForURL(FURLBase2, getSSLEnabled(), fmt);
        	format[0] = fmt[0];
        	if (!SBStrUtils.stringIsEmpty(temp))
        	{
        		cookies.append(temp);
        		count++;
        	}
        }
    
        if (FRequestParameters.getCookies().getCount() > 0)
        {
        	if (count > 0)
        		cookies.append("; ");
        	
        	cookies.append(FRequestParameters.getCookie());
        	count++;
        }
        
        if (FRequestCookies.getCount() > 0)
        	for (int i = 0; i <= FRequestCookies.getCount() - 1; ++i) 
            {
            	if (count > 0)
            		cookies.append("; ");
            		
            	cookies.append(FRequestCookies.getString(i));
            	count++;
            }
            
        // With no cookies the header line is "", not a bare "Cookie: ".
        if (count <= 0)
        	result = "";
        else
        if (format[0] > 1 && format[0] < 4)
        	result = "Cookie: $Version=\"1\"; " + cookies.toString();
        	
        else
        	result = "Cookie: " + cookies.toString();
	
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
        {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "HTTPClient", "SBHTTPSClient",
					"TElHTTPSClient", "AGetRequestCookies", "Format: " + SBStrUtils.intToStr(format[0]));
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "HTTPClient", "SBHTTPSClient",
					"TElHTTPSClient", "AGetRequestCookies", "Result: " + result);
        }
        
        return result;
	}

	public final void applySAMLParams(TElHTTPSClientParams P)
	{
		// Copies the exchange state held in the params object, including redirection, method and
		// request content length and type.
		FDoReconnect = P.getDoReconnect();
		FIntoDataRedirection = P.getIntoDataRedirection();
	    FRelocationURL = P.getRelocationURL();
	    FRequestMethod = P.getRequestMethod();
	    FRequestParameters.setContentLength(P.getContentLength());
	    FRequestParameters.setContentType(P.getContentType());
	}

	public final void authHeaderLoaded()
	{
		if ((((this.getAuthorizationRequest().getCount() > 0) 
				&& (SBStrUtils.stringIndexOf(this.getAuthorizationRequest().getString(0), ' ') < 1)) 
					|| ((this.getProxyAuthRequest().getCount() > 0) 
					&& (SBStrUtils.stringIndexOf(this.getProxyAuthRequest().getString(0), ' ') < 1))) 
					&& (FInAuth)
		)
			FInAuth = false;
        
        FInAuth = FMoreAuth;
	}

	public final void cancelRequest()
	{
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "HTTPClient", "SBHTTPSClient",
					"TElHTTPSClient", "CancelRequest", "Canceling request");
        
		// Order matters: streams are moved to the sent list and receive state is freed before
		// closing. Clearing the reconnect flag afterwards stops a pending reconnect from reopening
		// the connection.
		moveStreamsToSent(true, true);
	    freeAfterReceiving();
		close(false);
	    FDoReconnect = false;
	}

}
