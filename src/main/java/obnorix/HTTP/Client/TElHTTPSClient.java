package obnorix.HTTP.Client;

import app.crypto.support.DestructibleObject;
import java.util.Date;
import app.crypto.support.ArrayHelper;
import app.crypto.support.EventSender;
import obnorix.Base.EObnoRixError;
import obnorix.Base.EElLicenseError;
import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBConstants;
import obnorix.Base.SBDumper;
import obnorix.Base.SBEncoding;
import obnorix.Base.SBHTTPSConstants;
import obnorix.Base.SBRandom;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBStreams;
import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;
import obnorix.Base.TElDataStream;
import obnorix.Base.TElDumper;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TElStream;
import obnorix.Base.TElStringList;
import obnorix.Base.TElStringTokenizer;
import obnorix.Base.TNotifyEvent;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBDataEvent;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.Base.TSBHTTPVersion;
import obnorix.Base.TSBInteger;
import obnorix.Base.TSBObjectList;
import obnorix.Base.TSBProgressEvent;
import obnorix.Base.TSBString;
import obnorix.HTTP.EElHTTPSContentError;
import obnorix.HTTP.EElHTTPSError;
import obnorix.HTTP.SBHTTPSCommon;
import obnorix.HTTP.TElCookieManager;
import obnorix.HTTP.TElCustomSAMLAdapter;
import obnorix.HTTP.TElHTTPChunkedProcessor;
import obnorix.HTTP.TElHTTPCompressedProcessor;
import obnorix.HTTP.TElHTTPEncodingProcessor;
import obnorix.HTTP.TElHTTPMultipartReaderList;
import obnorix.HTTP.TElHTTPMultipartWriterPart;
import obnorix.HTTP.TElHTTPSClientParams;
import obnorix.HTTP.TElHTTPMultipartWriterList;
import obnorix.HTTP.TElHTTPUtils;
import obnorix.HTTP.TElWebSocketBase;
import obnorix.HTTP.TSBHTTPHeadersEvent;
import obnorix.SSL.Client.EElSSLClientConnectionLostError;
import obnorix.SSL.Client.EElSocketClientConnectionLostError;
import obnorix.HTTP.TSBHTTPMultipartMode;
import obnorix.SSL.Client.EElSimpleSSLClientError;
import obnorix.SSL.Client.TElCustomSimpleSSLClient;
import obnorix.SSL.SBSSLCommon;

/**
 * An HTTP client built on the simple SSL client. It keeps request and response headers and
 * cookies, proxy settings, event handlers, and the stream that receives the response body.
 *
 * HTTP client over a simple SSL connection. Incoming bytes are gathered in FBuffer until a full
 * header is parsed, then handed on as body data, with redirections and NTLM, Digest and Basic
 * authentication rounds handled inside.
 *
 * HTTPS client whose multipart posts queue the request body as a list of data streams before the
 * request is performed.
 *
 * Client that sends an HTTPS POST whose body is a list of streams sent in order.
 *
 * HTTP client built on the simple SSL client. The fields below hold per-request state;
 * resetConnectionPartial and resetConnectionComplete put it back to its starting values.
 *
 * HTTP client on top of TElCustomSimpleSSLClient. It holds the request state, builds request
 * headers and splits response headers into lines. Event setters hand the given handler to
 * fpcDeepCopy together with the event object this class already holds.
 */
public class TElHTTPSClient  extends TElCustomSimpleSSLClient 
{
    protected boolean F100ContinueReceived;
    protected boolean FHeaderParsed;
    protected TSBHTTPClientConnStage FConnStage;
    protected long FContentLength;
    protected TSBHTTPVersion FServerVersion;
    protected int FContentStart;
    protected boolean FChunked;
    protected int FRequestMethod;
    protected boolean FEndOfDocument;
    protected int FServerStatusCode;
    protected String FServerReasonPhrase;
	/**
	 * One carry-over buffer per Transfer-Encoding stage plus a final one for fully decoded output.
	 * Stage k feeds stage k+1, so the array needs FTransferEncodings.getCount() + 1 entries.
	 */
    protected byte[][] FTransferEncodingStates;
    protected long FToUpload;
    protected long FUploaded; // Number of bytes uploaded
    protected long FDownloaded; // Number of bytes downloaded
    protected boolean FDocumentStarted;
    protected boolean FIntoDataRedirection;
    protected boolean FNTLMAuth;
    protected int FNTLMStep;
    protected int FDigestStep;
    protected String FURLBase;
    protected String FCurUsername;
    protected String FCurPassword;
    protected long FPassedLength;
    protected String FTargetHost;
    protected String FPrevHost;
    protected int FTargetPort;
    protected int FBasicStep;
    protected short FPrevPort;
    protected boolean FDoReconnect;
    protected TElCustomSAMLAdapter FSAMLAdapter;
    protected boolean FSSLEnabled;
    protected boolean FDataSentInRequest;
    protected int FRelocationCount;
    protected String FRelocationURL; // redirection URL
    protected String FURLBase2;
    protected boolean FUseEncryption;
    protected boolean FCurrentKeepAlive;
    protected boolean FForceNTLMAuth;
    protected boolean FDigestAuth;
    protected boolean FMoreAuth;
    protected boolean FUsing100Continue;
    protected boolean FSkipData;
    protected boolean FInAuth;
    protected TElStream FOutputStream;
    protected TNotifyEvent FOnDocumentBegin = new TNotifyEvent();
    protected TNotifyEvent FOnDocumentEnd = new TNotifyEvent();
    protected TSBDataEvent FOnData = new TSBDataEvent();
    protected TSBHTTPHeadersEvent FOnReceivingHeaders = new TSBHTTPHeadersEvent();
    protected TSBHTTPHeadersEvent FOnPreparedHeaders = new TSBHTTPHeadersEvent();
    protected TSBHTTPRedirectionEvent FOnRedirection = new TSBHTTPRedirectionEvent();
    protected TSBHTTPCookieEvent FOnCookie = new TSBHTTPCookieEvent();
    protected TSBProgressEvent FOnProgress = new TSBProgressEvent();
    protected TSBDataEvent FOnSendData = new TSBDataEvent();
    protected TSBHTTPDynamicDataNeededEvent FOnDynamicDataNeeded = new TSBHTTPDynamicDataNeededEvent();
    protected TSBHTTPUnsupportedTransferEncoding FOnUnsupportedTransferEncoding = new TSBHTTPUnsupportedTransferEncoding();
    protected TSBHTTPBeforeWebSocketClientUsedEvent FOnBeforeWebSocketClientUsed = new TSBHTTPBeforeWebSocketClientUsedEvent();
    protected TSBHTTPWebSocketConnectionEstablishedEvent FOnWebSocketConnectionEstablished = new TSBHTTPWebSocketConnectionEstablishedEvent();
    protected String FURL;
    protected boolean FUseOAuth2 = false;
    protected String FCustomRequestMethod;
    protected TElCookieManager FCookieManager;
    protected String FHTTPProxyHost = "";
	/**
	 * The HTTP proxy is used only when FUseHTTPProxy is set; host, port and credentials are read
	 * from these fields.
	 */
    protected int FHTTPProxyPort = 3128;
    protected String FHTTPProxyUsername = "";
    protected String FHTTPProxyPassword = "";
    protected int FHTTPProxyAuthentication = 0;
    protected boolean FUseHTTPProxy = false;
    protected TElStringList FRequestHeaders = new TElStringList();
    protected TElStringList FResponseHeaders = new TElStringList();
    protected TElStringList FRequestCookies = new TElStringList();
    protected TElStringList FResponseCookies = new TElStringList();
    protected boolean FFatalIOError;
    protected TSBObjectList FDataStreams = new TSBObjectList();
    protected TSBObjectList FSentStreams = new TSBObjectList();
    protected Date FDate;
    protected byte[] FBuffer;
    protected byte[] FDelimiter;
    protected TElHTTPRequestParams FRequestParameters;
    protected TSBHTTPKeepAlivePolicy FKeepAlivePolicy;
    protected TElHTTPChunkedProcessor FReqChunkedProcessor; // request chunked processor
    protected TElHTTPChunkedProcessor FRespChunkedProcessor; // response chunked processor
    protected boolean FReadUsingEvent;
    protected boolean FChunkedReq;
    protected boolean FUseCompression;
    protected TElHTTPCompressedProcessor FRespCompressedProcessor;
    protected TElHTTPCompressedProcessor FRespTransCompressedProcessor;
    protected TElHTTPCompressedProcessor FRequCompressedProcessor;
    protected boolean FRequestCompressionGZip;
    protected int FRequestCompressionLevel;
    protected int FSendBufferSize;
    protected int FMaxRedirections;
    protected TElStringList FAuthPrefs;
    protected TElStringList FDoAuthor;
    protected TElStringList FPDoAuthor;
    protected boolean FUse100Continue;
    protected TElStringList FHTTPProxyRequestHeaders;
    protected boolean FSuppressRedirectionContent;
    protected TSBHTTPVersion FVersion;
    protected boolean FIgnoreUnknownTransferEncodings;
    protected boolean FParseResponse;
    protected TElHTTPMultipartReaderList FMultipartResponse;
    protected boolean FAllowHashSignInURL;
    protected TElStringList FTransferEncodings;

     static  
    {
        TElHTTPSClient.fpc_init_typed_consts_helper();
    }

    /**
     * Parses a response head held in buf: the status line, then every header line. If no delimiter
     * is found in buf, the method returns without changing any state, so it can be called again
     * once more bytes have arrived.
     */
    public final void parseHeader(byte[] buf)
    {
        String name;
        String value;
        int l;
        int i;
        int headerEnd;
        int delpos;
        boolean delfound;
        boolean split;
        byte[] s = {};
        byte[] s1 = {};
        boolean abort;
        TSBBoolean t1 = new TSBBoolean();
        int heads;
        int proto;

        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) 
        {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, "HTTPClient", "SBHTTPSClient", "TElHTTPSClient", "ParseHeader", "Header:");
            SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlTrace, "HTTPClient", "SBHTTPSClient", "TElHTTPSClient", "ParseHeader", buf, 0, buf != null ? buf.length : 0);
        }

        byte[][] delimiter = new byte[1][];
        ArrayHelper.initByteArrays(delimiter, 0);
        delimiter[0] = FDelimiter;
        int[] headerEndRef = {0};
        // The delimiter and header end come back through one-element arrays. FDelimiter is both
        // passed in and stored back, so the delimiter found here is kept for the next call.
        delfound = SBHTTPSCommon.httpHeaderGetDelimiter(buf, 0, buf != null ? buf.length : 0, delimiter, new byte[1][], headerEndRef);
        FDelimiter = delimiter[0];
        headerEnd = headerEndRef[0];
        if (delfound) 
        {
            // The status line runs up to the first delimiter. A response whose head holds no
            // delimiter at all is rejected as not being HTTP.
            delpos = SBStrUtils.sbPos(FDelimiter, buf, 0);
            if (delpos < 0) 
                throw new EElHTTPSClientError(100359, "Invalid server response. Maybe, you are connecting not to HTTP port?");
            
            s = SBStrUtils.sbCopy(buf, 0, delpos);
            // The status line is split at the first space into the protocol token and the rest.
            // Without a space it is rejected.
            delpos = SBStrUtils.sbPos(TByteArrayConst.assign(SBConstants.SpaceByteArray), s, 0);
            if (delpos == -1) 
                throw new EElHTTPSClientError(100359, "Invalid server response. Maybe, you are connecting not to HTTP port?");
            
            s1 = SBStrUtils.sbCopy(s, 0, delpos);
            s = SBStrUtils.sbCopy(s, delpos + 1, s != null ? s.length : 0);
            // Only the two exact version tokens are accepted. Any other protocol string raises the
            // same error as a malformed line.
            if (SBUtils.compareMem(s1, TByteArrayConst.assign_2(SBHTTPSConstants.HTTP10ByteArray))) 
                FServerVersion = TSBHTTPVersion.hvHTTP10;
            else if (SBUtils.compareMem(s1, TByteArrayConst.assign_2(SBHTTPSConstants.HTTP11ByteArray))) 
                FServerVersion = TSBHTTPVersion.hvHTTP11;
            else
                throw new EElHTTPSClientError(100359, "Invalid server response. Maybe, you are connecting not to HTTP port?");
            
            // If no space follows the status code, the whole remainder is treated as the code and
            // the reason phrase gets nothing.
            delpos = SBStrUtils.sbPos(TByteArrayConst.assign(SBConstants.SpaceByteArray), s, 0);
            if (delpos == -1) 
                delpos = s != null ? s.length : 0;
            
            try 
            {
                FServerStatusCode = SBStrUtils.strToInt(SBUtils.stringOfBytes(SBStrUtils.sbCopy(s, 0, delpos)));
            }
            catch (Exception tmpException)
            {
                // A status code that is not a number becomes EElHTTPSClientError. If the default
                // handler claims the exception, it is rethrown unchanged instead.
                if (!SBBaseClasses.defaultExceptionHandler(tmpException))
                {
  
                    throw new EElHTTPSClientError(100359, "Invalid server response. Maybe, you are connecting not to HTTP port?");
                }
                else
                    throw tmpException;
            }
  
            FServerReasonPhrase = SBUtils.stringOfBytes(SBStrUtils.sbCopy(s, delpos + 1, s != null ? s.length : 0));
            splitHeaders(buf);
            // The receiving-headers event runs before the count is taken. Any lines the handler
            // adds to or removes from FResponseHeaders are therefore seen by the loop below.
            doReceivingHeaders(FResponseHeaders);
            heads = FResponseHeaders.getCount() - 1;
            // -1 marks "no Content-Length seen". It is also the total reported to the progress
            // event when the length is unknown.
            FContentLength = -1;
            FChunked = false;
            // Both decoders are reset and cleared on every response. Without this, encodings from
            // an earlier response on a kept-alive connection would carry over.
            FRespCompressedProcessor.reset();
            FRespTransCompressedProcessor.reset();
            FRespCompressedProcessor.setGzipped(false);
            FRespCompressedProcessor.setDeflated(false);
            FRespTransCompressedProcessor.setGzipped(false);
            FRespTransCompressedProcessor.setDeflated(false);
            // The previous response's Transfer-Encoding list is dropped. It stays null when this
            // response has no such header.
            if (FTransferEncodings != null) 
            {
                Object[] tmpFree1 = {FTransferEncodings};
                SBUtils.freeAndNil(tmpFree1);
                FTransferEncodings = (TElStringList) tmpFree1[0];
            }
            FChunked = false;
            // keep-alive default before the Connection headers are looked at
            switch (FKeepAlivePolicy.fpcOrdinal())
            {
                // Policies 0 and 2 take the default from the server version. Policy 1 forces
                // keep-alive on and policy 3 forces it off. The Connection header below can still
                // change the first three.
                case 0:
                case 2:
                    if (FServerVersion.fpcOrdinal() == 0) 
                        FCurrentKeepAlive = false;
                    else
                        FCurrentKeepAlive = true;
                break;
                case 1:
                    FCurrentKeepAlive = true;
                break;
                case 3:
                    FCurrentKeepAlive = false;
                break;
                default:
            }
            TElStringList cook1 = null;
            TElStringList cook2 = null;
            // Stays 4 unless a Set-Cookie2 header is present, then becomes 3. The value is passed
            // on to the cookie manager.
            proto = 4;
            
            for (i = 0; i <= heads; i++) 
            {
                String header = FResponseHeaders.getString(i);
                String[] names = new String[1];
                ArrayHelper.initStrings(names, 0);
                String[] values = new String[1];
                ArrayHelper.initStrings(values, 0);
                split = SBStrUtils.stringSplitPV(header, names, values, ':');
                value = values[0];

                // A line without a colon is matched by its whole trimmed text. Names are
                // upper-cased, so header matching ignores case.
                if (!split) 
                {
                    name = SBStrUtils.stringToUpper(SBStrUtils.stringTrim(header));
                } 
                else 
                {
                    name = SBStrUtils.stringToUpper(SBStrUtils.stringTrim(names[0]));  
                    value = SBStrUtils.stringTrim(value);
                }

                if (ArrayHelper.compareStrings(name, "DATE") == 0) 
                {
                    try 
                    {
                        FDate = TElHTTPUtils.httpTimeToDateTime(value);
                    }
                    catch (Exception tmpException3)
                    {
                        // An unparsable Date falls back to the current UTC time, unless the
                        // default handler claims the exception.
                        if (SBBaseClasses.defaultExceptionHandler(tmpException3))
                            throw tmpException3;
                        FDate = SBUtils.utcNow();
                    }
  
                }
                switch (name)
                {
                    case "SET-COOKIE2":
                        if (cook1 == null) 
                            cook1 = new TElStringList();
                        
                        cook1.add(value);
                        proto = 3;
                    break;
                    case "SET-COOKIE":
                        if (cook2 == null) 
                            cook2 = new TElStringList();
                        
                        cook2.add(value);
                    break;
                    case "PROXY-AUTHENTICATE":
                        // Challenges build up one entry per header. This method never clears the
                        // list.
                        FPDoAuthor.add(value);
                    break;
                    case "CONTENT-LENGTH":
                        // When Content-Length repeats, the last header wins.
                        FContentLength = SBStrUtils.strToInt64(value);
                    break;
                    case "CONNECTION":
                        value = SBStrUtils.stringToUpper(value);
                        // Under policy 1 anything but "close" keeps the connection. Under 0 and 2
                        // with a server version of ordinal 0, only an explicit "keep-alive" does.
                        // Policy 3 ignores this header.
                        switch (FKeepAlivePolicy.fpcOrdinal())
                        {
                            case 1:
                                if (!SBStrUtils.stringEquals(value, "CLOSE")) 
                                    FCurrentKeepAlive = true;
                                else
                                    FCurrentKeepAlive = false;
                            break;
                            case 0:
                            case 2:
                                if (FServerVersion.fpcOrdinal() == 0) 
                                    FCurrentKeepAlive = SBStrUtils.stringEquals(value, "KEEP-ALIVE");
                                else if (!SBStrUtils.stringEquals(value, "CLOSE")) 
                                    FCurrentKeepAlive = true;
                                else
                                    FCurrentKeepAlive = false;
                            break;
                            default:
                        };
                    break;
                    case "TRANSFER-ENCODING":
                        // The value is upper-cased, split on commas, trimmed, and empty tokens
                        // dropped. For example, "gzip, , chunked" gives GZIP and CHUNKED, and 3
                        // states are set up (tokens + 1). A later Transfer-Encoding header
                        // replaces the list.
                        value = SBStrUtils.stringToUpper(value);
                        TElStringTokenizer tokenizer = new TElStringTokenizer();
                        try 
                        {
                            tokenizer.setDelimiters(",");
                            tokenizer.setTrimSpaces(true);
                            tokenizer.setReturnEmptyTokens(false);
                            tokenizer.setSourceString(value);
                            FTransferEncodings = tokenizer.getAll();
                            initTransferEncodingStates(FTransferEncodings.getCount() + 1);
                        }
                        finally 
                        {
                            Object[] tmpFree2 = {tokenizer};
                            SBUtils.freeAndNil(tmpFree2);
                        }
                        if (FTransferEncodings.indexOf("CHUNKED") >= 0) 
                            FChunked = true;
                        
                        if (FTransferEncodings.indexOf("GZIP") >= 0) 
                            FRespTransCompressedProcessor.setGzipped(true);
                        
                        if (FTransferEncodings.indexOf("DEFLATE") >= 0) 
                            FRespTransCompressedProcessor.setDeflated(true);
                        
                    break;
                    case "CONTENT-ENCODING":
                        // Content-Encoding is read only when compression is enabled. Otherwise the
                        // body is handed on without content decoding.
                        if (getUseCompression()) 
                        {
                            value = SBStrUtils.stringToUpper(value);
                            if (SBStrUtils.stringIndexOf(value, "GZIP") >= 1) 
                                FRespCompressedProcessor.setGzipped(true);
                            
                            if (SBStrUtils.stringIndexOf(value, "DEFLATE") >= 1) 
                                FRespCompressedProcessor.setDeflated(true);
                            
                        }
                    break;
                    case "PROXY-CONNECTION":
                        // Proxy-Connection counts only when an HTTP proxy is in use. It can only
                        // turn keep-alive off, never on.
                        if (FUseHTTPProxy) 
                        {
                            if (!SBStrUtils.stringEquals(SBStrUtils.stringToUpper(value), "KEEP-ALIVE")) 
                                FCurrentKeepAlive = false;
                            
                        } 
                    break;
                    case "WWW-AUTHENTICATE":
                        FDoAuthor.add(value);
                    break;
                };
            }
            // Set-Cookie2 headers take precedence over Set-Cookie
            if (cook1 == null) 
                cook1 = cook2;
            
            // Only one cookie header kind is processed per response. Each value goes through
            // doCookie in header order.
            if (cook1 != null) 
            {
                l = cook1.getCount() - 1;
                if (l >= 0) 
                {
                    for (int i1 = 0; i1 <= l; i1++) 
                    {
                        doCookie(cook1.getString(i1));
                    }

                }

            }


            // The cookie manager receives the cookies stored under FURLBase2, together with the
            // date and protocol number gathered above.
            if (FCookieManager != null) 
                FCookieManager.setCookiesForURL(FURLBase2, FResponseCookies, FDate, proto);
            
            byte[][] tmpRelease1 = new byte[1][];
            ArrayHelper.initByteArrays(tmpRelease1, 0);
            tmpRelease1[0] = s;
            SBUtils.releaseArray(tmpRelease1);
            byte[][] tmpRelease2 = new byte[1][];
            ArrayHelper.initByteArrays(tmpRelease2, 0);
            tmpRelease2[0] = s1;
            SBUtils.releaseArray(tmpRelease2);
            // The head counts as parsed before the progress event runs, even if the handler then
            // aborts.
            FHeaderParsed = true;
            // The handler sees total = FContentLength (possibly -1) and done = 0. It may set t1 to
            // true to abort.
            TSBBoolean.assign(false).fpcDeepCopy(t1);
            doProgress(FContentLength, 0, t1);
            abort = TSBBoolean.assign(t1);
            if (!abort) 
            {
                // Content starts after the header end plus two delimiters, the blank line that
                // closes the head. For example, headerEnd 100 with a 2-byte delimiter gives 104.
                FContentStart = headerEnd + ((FDelimiter != null ? FDelimiter.length : 0) << 1);
                FRespCompressedProcessor.initialize(false);
                FRespTransCompressedProcessor.initialize(false);
            } 
            else
                cancelRequest();
            
        }
    }

    /**
     * Resolves a URL from a response (such as a relocation target) against the current request. A
     * URL that carries a host is returned unchanged. Otherwise one of the two stored bases is
     * prefixed to path and rel.
     */
    public static final String getAbsPath(final SBHTTPSClientRequestVars nestedVars, String url)
    {
        String[] scheme = new String[1];
        ArrayHelper.initStrings(scheme, 0);
        scheme[0] = "";
        String[] user = new String[1];
        ArrayHelper.initStrings(user, 0);
        user[0] = "";
        String[] password = new String[1];
        ArrayHelper.initStrings(password, 0);
        password[0] = "";
        String[] hostRef = new String[1];
        ArrayHelper.initStrings(hostRef, 0);
        hostRef[0] = "";
        short[] port = {(short) 0};
        String[] pathRef = new String[1];
        ArrayHelper.initStrings(pathRef, 0);
        pathRef[0] = "";
        String[] anchorRef = new String[1];
        ArrayHelper.initStrings(anchorRef, 0);
        anchorRef[0] = "";
        String[] relRef = new String[1];
        ArrayHelper.initStrings(relRef, 0);
        relRef[0] = "";

        // parseURL fills the one-element arrays in place. Only host, path, anchor and rel are used
        // below.
        SBStrUtils.parseURL(url, true, scheme, user, password, hostRef, port, pathRef, anchorRef, relRef);
        String host = hostRef[0];
        String path = pathRef[0];
        String anchor = anchorRef[0];
        String rel = relRef[0];
        String result;
        String[] joined = new String[1];
        ArrayHelper.initStrings(joined, 0);
        joined[0] = "";
        String[] parts;
        if ((host == null ? 0 : host.length()) != 0) 
            return url;
        else if (nestedVars.self.FAllowHashSignInURL && (anchor == null ? 0 : anchor.length()) > 0) 
        {
            parts = new String[5];
            ArrayHelper.initStrings(parts, 0);
            // Which base is used depends on where a slash is found in the path.
            if (SBStrUtils.stringIndexOf(path, '/') >= 1) 
                parts[0] = nestedVars.self.FURLBase;
            else
                parts[0] = nestedVars.self.FURLBase2;
            parts[1] = path;
            parts[2] = "#";
            parts[3] = anchor;
            parts[4] = rel;
            ArrayHelper.concat(joined, parts);
            result = joined[0];
        } 
        else 
        {
            parts = new String[3];
            ArrayHelper.initStrings(parts, 0);
            if (SBStrUtils.stringIndexOf(path, '/') >= 1) 
                parts[0] = nestedVars.self.FURLBase;
            else
                parts[0] = nestedVars.self.FURLBase2;
            parts[1] = path;
            parts[2] = rel;
            ArrayHelper.concat(joined, parts);
            result = joined[0];
        }
        return result;
    }


	// Nested routine of handleIncomingData: prepares the connection for another authentication round
	public static final void handleIncomingDataResetForAuth(SBHTTPSClientRequestVars vars)
	{
		// Sent streams go back to the data list before the next authentication round, so the body
		// can be sent again. The socket is closed only when keep-alive is off. A kept-alive
		// connection is reused.
		vars.self.returnSentStreams();
		if (!vars.self.FCurrentKeepAlive)
			vars.self.doClose(false);
		
		vars.self.FDoReconnect = true;
	}

	// Nested routine of initiateRequest: returns the part of the path up to and including the last slash
	public static final String initiateRequestGetDirStr(SBHTTPSClientRequestVars vars, String s)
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
	public static final boolean initiateRequestGotUndefLengthDataStream(SBHTTPSClientRequestVars vars)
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
	public static final void performExchangeHandleConnCloseException(SBHTTPSClientPerformExchangeVars vars, Exception e,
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
	public static final void performRequestResetClosedSocket(SBHTTPSClientRequestVars vars)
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
	public static final String postMultipartFormatPartHeaders(SBHTTPSClientPostMultipartVars vars,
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

	public final void clearRequest() {
		FRequestHeaders.clear();
		FRequestCookies.clear();
	}

	public final void clearResponse() {
		FResponseHeaders.clear();
		FResponseCookies.clear();
	}

	/**
	 * Builds the request line and puts it at index 0 of the request headers, so it must run after
	 * the caller's headers are in place. The cookie line, if any, goes at index 1, directly after
	 * it.
	 */
	public final void composeRequest(int method, String path) {
		if ((SBDumper.Dumper != null) && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "HTTPClient", "SBHTTPSClient", "TElHTTPSClient", "ComposeRequest", "Method: "
					+ SBStrUtils.intToStr(method));
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "HTTPClient", "SBHTTPSClient", "TElHTTPSClient", "ComposeRequest", "Path: " + path);
		}

		// method 0 denotes a custom request method
		String command;
		// Any other method value is 1-based: method 1 selects HTTPCommandStrings[0].
		if (method == 0) {
			command = FCustomRequestMethod;
		} else {
			command = SBHTTPSConstants.HTTPCommandStrings[method - 1];
		}

		String requestLine = "" + command + ' ' + SBHTTPSClient.safePath(path) + ' ' + SBHTTPSConstants.HTTPVersionStrings[FVersion.fpcOrdinal()];
		getRequestHeaders().insert(0, requestLine);

		SBUtils.releaseString(new String[] { requestLine });
		SBUtils.releaseString(new String[] { command });

		String requestCookies = aGetRequestCookies(path, new int[1]);
		// An empty or null cookie string adds no header line.
		if ((requestCookies == null ? 0 : requestCookies.length()) > 0) {
			getRequestHeaders().insert(1, requestCookies);
			SBUtils.releaseString(new String[] { requestCookies });
		}
	}

	public final TElStream createFieldsStream(TElStringList params) {
		return null;
	}

	public final void createSAMLParams(TElHTTPSClientParams params) {
		params.setDoReconnect(FDoReconnect);
		params.setIntoDataRedirection(FIntoDataRedirection);
		params.setRelocationURL(FRelocationURL);
		params.setRequestMethod(FRequestMethod);
		params.setContentLength(FRequestParameters.getContentLength());
		params.setContentType(FRequestParameters.getContentType());
		params.setSentStreams(FSentStreams);
		params.setDataStreams(FDataStreams);
		params.setServerStatusCode(FServerStatusCode);
		params.setURL(FURL);
	}

	/**
	 * With no body, the content length is -1, which marks the request as having no body rather
	 * than an empty one.
	 */
	public final int customRequest(String url, String method) {
		int result;
		FDataStreams.clear();
		FRequestParameters.setContentLength(-1L);
		FCustomRequestMethod = method;
		result = performRequest(0, url);
		return result;
	}

	public final int customRequest(String url, String method, String data) {
		int result;
		byte[] dataStr;
		// The content length is the UTF-8 byte count, not the character count: "é" is one
		// character but two bytes.
		dataStr = SBStrUtils.strToUTF8(data);
		FDataStreams.clear();
		FDataStreams.add_2(new TElDataStream(dataStr));
		// A null array gives a content length of 0, not -1.
		FRequestParameters.setContentLength((dataStr != null) ? dataStr.length : 0);
		FCustomRequestMethod = method;
		result = performRequest(0, url);
		return result;
	}

	public final int customRequest(String url, String method, TElStream data, boolean needFree) {
		int result;
		FDataStreams.clear();
		FDataStreams.add_2(new TElDataStream(data, needFree));
		FRequestParameters.setContentLength(data.getLength());
		FCustomRequestMethod = method;
		result = performRequest(0, url);
		return result;
	}

	public final int customRequest(String url, String method, byte[] data) {
		int result;
		FDataStreams.clear();
		FDataStreams.add_2(new TElDataStream(data));
		FRequestParameters.setContentLength((data != null) ? data.length : 0);
		FCustomRequestMethod = method;
		result = performRequest(0, url);
		return result;
	}

	public final void dataRequestSent() {
	}

	public final int delete(String url) {
		int result;
		if ((SBDumper.Dumper != null) && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "HTTPClient", "SBHTTPSClient", "TElHTTPSClient", "Delete", "URL: " + url);
		}

		FDataStreams.clear();
		FRequestParameters.setContentLength(-1L);
		// 5 is the method number for DELETE, read as HTTPCommandStrings[4] when the request line
		// is built.
		result = performRequest(5, url);
		if ((SBDumper.Dumper != null) && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "HTTPClient", "SBHTTPSClient", "TElHTTPSClient", "Delete", "Result: "
					+ SBStrUtils.intToStr(result));
		}
		return result;
	}

	public final void doBeforeWebSocketClientUsed(TElWebSocketClient client, TElHTTPSClient request) {
		if (FOnBeforeWebSocketClientUsed.method.method != null) {
			FOnBeforeWebSocketClientUsed.invoke(this, client, request);
		}
	}

	public final void doCookie(String cookie) {
		if ((SBDumper.Dumper != null) && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "HTTPClient", "SBHTTPSClient", "TElHTTPSClient", "DoCookie", "Cookie: " + cookie);
		}

		// The cookie is stored before the handler runs, so it stays in the response cookies even
		// if the handler throws.
		FResponseCookies.add(cookie);
		if (FOnCookie.method.method != null) {
			try {
				FOnCookie.invoke(this, cookie);
			} catch (Exception e) {
				// The handler's exception is rethrown only when defaultExceptionHandler returns
				// true. Otherwise it is swallowed and processing goes on.
				if (SBBaseClasses.defaultExceptionHandler(e))
					throw e;
			}
		}
	}

	public final void doDocumentBegin() {
		if (FOnDocumentBegin.method.method != null) {
			try {
				FOnDocumentBegin.invoke(this);
			} catch (Exception e) {
				if (SBBaseClasses.defaultExceptionHandler(e))
					throw e;
			}
		}
	}

	public final void doDocumentEnd() {
		if (FOnDocumentEnd.method.method != null) {
			try {
				FOnDocumentEnd.invoke(this);
			} catch (Exception e) {
				if (SBBaseClasses.defaultExceptionHandler(e))
					throw e;
			}
		}

		// freeAndNil goes through a one-element array so that the field itself is set to null.
		if (FTransferEncodings != null) {
			{
				Object[] tmpSBUtilsVarFreeAndNil0 = { FTransferEncodings };
				SBUtils.freeAndNil(tmpSBUtilsVarFreeAndNil0);
				FTransferEncodings = (TElStringList) tmpSBUtilsVarFreeAndNil0[0];
			}
		}

		// The SAML adapter runs after the user's OnDocumentEnd handler. applySAMLParams writes the
		// adapter's changes back into this client's state.
		if (FSAMLAdapter != null) {
			TElHTTPSClientParams params = new TElHTTPSClientParams();
			try {
				createSAMLParams(params);
				FSAMLAdapter.handleDocumentEnd(params);
				applySAMLParams(params);
			} finally {
				Object[] tmpSBUtilsVarFreeAndNil1 = { params };
				SBUtils.freeAndNil(tmpSBUtilsVarFreeAndNil1);
				params = (TElHTTPSClientParams) tmpSBUtilsVarFreeAndNil1[0];
			}
		}
	}

	public final void doDynamicDataNeeded(byte[] stubData, int stubDataLength, /* var */TSBInteger size) {
		// size is reset to 0 first, so with no handler no dynamic data is requested.
		TSBInteger.assign(0).fpcDeepCopy(size);
		if (FOnDynamicDataNeeded.method.method != null) {
			FOnDynamicDataNeeded.invoke(this, stubData, stubDataLength, size);
		}
	}

	public final void doPreparedHeaders(TElStringList headers) {
		if (FOnPreparedHeaders.method.method != null) {
			try {
				FOnPreparedHeaders.invoke(this, headers);
			} catch (Exception e) {
				if (SBBaseClasses.defaultExceptionHandler(e))
					throw e;
			}
		}
	}

	public final void doProgress(long progress, long total, /* var */TSBBoolean cancel) {
		// cancel is reset to false first, so with no handler the transfer never cancels.
		TSBBoolean.assign(false).fpcDeepCopy(cancel);
		if (FOnProgress.method.method != null) {
			FOnProgress.invoke(this, progress, total, cancel);
		}
	}

	public final void doReceivingHeaders(TElStringList headers) {
		if (FOnReceivingHeaders.method.method != null) {
			try {
				FOnReceivingHeaders.invoke(this, headers);
			} catch (Exception e) {
				if (SBBaseClasses.defaultExceptionHandler(e))
					throw e;
			}
		}
	}

	public final void doRedirection(String url, /* var */TSBString newUrl, /* var */TSBBoolean preserveMethod) {
		// The adapter runs before OnRedirection, and its results are copied back into newUrl and
		// preserveMethod. The user handler therefore sees, and may override, what the adapter
		// decided.
		if (FSAMLAdapter != null) {
			TElHTTPSClientParams params = new TElHTTPSClientParams();
			try {
				createSAMLParams(params);
				params.setNewURL(TSBString.assign(newUrl));
				params.setAllowRedirection(TSBBoolean.assign(preserveMethod));
				FSAMLAdapter.handleRedirection(params);
				applySAMLParams(params);
				TSBString.assign(params.getNewURL()).fpcDeepCopy(newUrl);
				TSBBoolean.assign(params.getAllowRedirection()).fpcDeepCopy(preserveMethod);
			} finally {
				Object[] tmpSBUtilsVarFreeAndNil2 = { params };
				SBUtils.freeAndNil(tmpSBUtilsVarFreeAndNil2);
				params = (TElHTTPSClientParams) tmpSBUtilsVarFreeAndNil2[0];
			}
		}

		if (FOnRedirection.method.method != null) {
			FOnRedirection.invoke(this, url, newUrl, preserveMethod);
		}
	}

	public final void doSendData(byte[] buffer, int offset, int size) {
		if ((SBDumper.Dumper != null) && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, "HTTPClient", "SBHTTPSClient", "TElHTTPSClient", "DoSendData", "Buffer:");
			SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlTrace, "HTTPClient", "SBHTTPSClient", "TElHTTPSClient", "DoSendData", buffer, offset, size);
		}

		if (FOnSendData.method.method != null) {
			FOnSendData.invoke(this, SBUtils.cloneArray(buffer, offset, size));
		}
	}

	public final void doUnsupportedTransferEncoding(String enc, TSBHTTPEncodingProcessorRef encodingProc, /* var */TSBBoolean success) {
		// The handler receives encodingProcLocal rather than encodingProc. Unlike cancel and size
		// elsewhere, success is not reset, so with no handler it keeps the caller's value.
		TSBHTTPEncodingProcessorRef encodingProcLocal = new TSBHTTPEncodingProcessorRef();
		encodingProc.fpcDeepCopy(encodingProcLocal);
		if ((SBDumper.Dumper != null) && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "HTTPClient", "SBHTTPSClient", "TElHTTPSClient", "DoUnsupportedTransferEncoding",
					"Encoding: " + enc);
		}

		if (FOnUnsupportedTransferEncoding.method.method != null) {
			FOnUnsupportedTransferEncoding.invoke(this, enc, encodingProcLocal, success);
		}
		encodingProcLocal.fpcDeepCopy(encodingProc);
		if ((SBDumper.Dumper != null) && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "HTTPClient", "SBHTTPSClient", "TElHTTPSClient", "DoUnsupportedTransferEncoding",
					"Success: " + SBUtils.sbBoolToStr(TSBBoolean.assign(success)));
		}
	}

	public final void doWebSocketConnectionEstablished(TElWebSocketClient client) {
		if (FOnWebSocketConnectionEstablished.method.method != null) {
			FOnWebSocketConnectionEstablished.invoke(this, client);
		}
	}

	/**
	 * Returns value unchanged when every character is in the printable ASCII range 32..126. A null
	 * or empty value counts as ASCII and is returned as is.
	 */
	public final String encodeFieldValue(String value, String charset) {
		String result;
		boolean ascii;
		int l;
		int i;
		byte[] encodedData;
		if ((SBDumper.Dumper != null) && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "HTTPClient", "SBHTTPSClient", "TElHTTPSClient", "EncodeFieldValue", "Value: " + value);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "HTTPClient", "SBHTTPSClient", "TElHTTPSClient", "EncodeFieldValue", "Charset: " + charset);
		}

		ascii = true;
		// The loop index is 1-based, so charAt uses i - 1.
		for (i = 1, l = (value == null) ? 0 : value.length(); i <= l; i++) {
			if ((value.charAt(i - 1) < 32) || (value.charAt(i - 1) > 126)) {
				ascii = false;
				break;
			}
		}

		// non-printable or non-ASCII values are sent as an RFC 2047 base64 encoded word
		if (!ascii) {
			if ((charset == null ? 0 : charset.length()) != 0) {
				encodedData = SBStrUtils.encodeString(value, charset);
			} else {
				encodedData = SBStrUtils.strToUTF8(value);
				charset = "utf-8";
			}

			value = "" + "=?" + charset + "?b?" + SBEncoding.base64EncodeArray(encodedData, false) + "?=";
			SBUtils.releaseArray(new byte[][] { encodedData });
		}

		result = value;
		if ((SBDumper.Dumper != null) && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "HTTPClient", "SBHTTPSClient", "TElHTTPSClient", "EncodeFieldValue", "Result: " + result);
		}
		return result;
	}

	public final String encodeFormData(String name, String value, String boundary) {
		String result;
		if ((SBDumper.Dumper != null) && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "HTTPClient", "SBHTTPSClient", "TElHTTPSClient", "EncodeFormData", "Name: " + name);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "HTTPClient", "SBHTTPSClient", "TElHTTPSClient", "EncodeFormData", "Value: " + value);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "HTTPClient", "SBHTTPSClient", "TElHTTPSClient", "EncodeFormData", "Boundary: "
					+ boundary);
		}

		// boundary is written exactly as passed, so it must already include any leading dashes.
		// For example, boundary "--b", name "a" and value "1" give "--b\r\nContent-Disposition:
		// form-data; name=\"a\"\r\n\r\n1\r\n".
		result = SBStrUtils.format("%s\r\nContent-Disposition: form-data; name=\"%s\"\r\n\r\n%s\r\n", new Object[] { boundary, name, value });
		if ((SBDumper.Dumper != null) && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "HTTPClient", "SBHTTPSClient", "TElHTTPSClient", "EncodeFormData", "Result: " + result);
		}
		return result;
	}


	/**
	 * Joins the user name and password as "user:password" and base64-encodes the result. For
	 * example, "a" and "b" become "a:b", which encodes to "YTpi".
	 */
	public final String encodeUsername(String AUsername, String AUserPassword)
{
		String[] result = new String[]{""};
		String[] sa = new String[]{AUsername, ":", AUserPassword};
		// concat writes its output into result[0], which is why a one-element array is used.
		ArrayHelper.concat(result,sa);
		return SBEncoding.base64EncodeString(result[0], false);
	}


	/**
	 * Has an empty body, so calling it releases nothing.
	 */
	public final void freeAfterReceiving()
{
	}


	/**
	 * Frees every TElDataStream held in FDataStreams. Items of any other type are only removed
	 * from the list, not freed.
	 */
	public final void freeDataStreams()
{
		int cnt;
		int I;

		if ((FDataStreams != null) && (FDataStreams.getCount() > 0))
		{
			cnt = FDataStreams.getCount() - 1;
			if (cnt >= 0)
			{
				I = -1;
				do 
				{
					I++;
					if (FDataStreams.getItem(I) instanceof TElDataStream)
					{
						Object[] tempObjectArray0 = new Object[]{(TElDataStream)FDataStreams.getItem(I)};
						SBUtils.freeAndNil(tempObjectArray0);
						TElDataStream ds = (TElDataStream)tempObjectArray0[0];
					}
				}
				while (!(cnt <= I));
			}
			// The list is cleared after freeing so it keeps no references to freed streams.
			FDataStreams.clear();
		}
	}

	public final int get(String URL)
{
		TElDumper dumper = SBDumper.Dumper;
		// Logs only when a dumper is installed and its level is non-zero.
		if ((dumper != null) && (dumper.getLevel().fpcOrdinal() != 0))
		{
			String[] tempArray0 = new String[]{""};
			ArrayHelper.concat(tempArray0, "URL: ", URL);
			dumper.writeString(TSBDumperDetailLevel.ddlDebug, "HTTPClient", "SBHTTPSClient", "TElHTTPSClient", "Get", tempArray0[0]);
		}

		// A GET sends no body, so streams queued by an earlier request are dropped from the list
		// without being freed, and the content length is reset before the request.
		FDataStreams.clear();
		FRequestParameters.setContentLength((long) -1);
		int __result = performRequest(1, URL);

		// The dumper is read again so the result goes to whichever dumper is current when the
		// request returns.
		dumper = SBDumper.Dumper;
		if ((dumper != null) && (dumper.getLevel().fpcOrdinal() != 0))
		{
			String[] tempArray1 = new String[]{""};
			ArrayHelper.concat(tempArray1, "Result: ", SBStrUtils.intToStr(__result));
			dumper.writeString(TSBDumperDetailLevel.ddlDebug, "HTTPClient", "SBHTTPSClient", "TElHTTPSClient", "Get", tempArray1[0]);
		}

		return __result;
	}


	public boolean getAllowHashSignInURL()
{
		return FAllowHashSignInURL;
	}


	public TElStringList getAuthorizationRequest()
{
		return FDoAuthor;
	}


	public long getContentLength()
{
		return FContentLength;
	}


	public TElCookieManager getCookieManager()
{
		return FCookieManager;
	}


	public Date getDate()
{
		return FDate;
	}



	public boolean getForceNTLMAuth()
{
		return FForceNTLMAuth;
	}


	public int getHTTPProxyAuthentication()
{
		return FHTTPProxyAuthentication;
	}

	public String getHTTPProxyHost()
{
		return FHTTPProxyHost;
	}


	public String getHTTPProxyPassword()
{
		return FHTTPProxyPassword;
	}


	public int getHTTPProxyPort()
{
		return FHTTPProxyPort;
	}


	public TElStringList getHTTPProxyRequestHeaders()
{
		return FHTTPProxyRequestHeaders;
	}


	public String getHTTPProxyUsername()
{
		return FHTTPProxyUsername;
	}


	public TSBHTTPVersion getHTTPVersion()
{
		return FVersion;
	}


	public final String getHeaderByName(TElStringList Headers, String Name)
{
		return TElHTTPUtils.getHeaderByName(Headers, Name);
	}


	public final void getHeadersByName(TElStringList Headers, String Name, TElStringList ValueList)
{
		TElHTTPUtils.getHeadersByName(Headers, Name, ValueList);
	}


	public boolean getIgnoreUnknownTransferEncodings()
{
		return FIgnoreUnknownTransferEncodings;
	}


	/**
	 * The Content-Type is matched case-insensitively against the "multipart/" prefix. A missing or
	 * empty header gives false.
	 */
	public final boolean getIsResponseMultipart()
{
		String ct = getHeaderByName(getResponseHeaders(), "Content-Type");

		boolean __result = false;
		if (!SBStrUtils.stringIsEmpty(ct))
		{
			ct = SBStrUtils.stringToLower(ct);
			__result = SBStrUtils.stringStartsWith(ct, "multipart/");
			String[] tempStringArray0 = new String[]{ct};
			SBUtils.releaseString(tempStringArray0);
			ct = tempStringArray0[0];
		}
		return __result;
	}


	public TSBHTTPKeepAlivePolicy getKeepAlivePolicy()
{
		return FKeepAlivePolicy;
	}


	public int getMaxRedirections()
{
		return FMaxRedirections;
	}


	/**
	 * Parses the buffered response only while FParseResponse is set; otherwise it returns the
	 * cached list, which is null if no parse has happened yet.
	 */
	public final TElHTTPMultipartReaderList getMultipartResponse()
{
		// Callers must handle a null result on this path.
		if (!FParseResponse)
			return FMultipartResponse;
		if (FMultipartResponse != null)
		{
			Object[] tempObjectArray0 = new Object[]{FMultipartResponse};
			SBUtils.freeAndNil(tempObjectArray0);
			FMultipartResponse = ((TElHTTPMultipartReaderList)tempObjectArray0[0]);
		}
		FMultipartResponse = new TElHTTPMultipartReaderList();
		try
		{
			long sp = FOutputStream.getPosition();
			// Parsing reads the whole output stream from its start, and the caller's read position
			// is put back afterwards. FOutputStream must be non-null here.
			FOutputStream.setPosition(0L);
			String ct = getHeaderByName(getResponseHeaders(), "Content-Type");
			FMultipartResponse.parseStream(ct, FOutputStream);
			String[] tempStringArray1 = new String[]{ct};
			SBUtils.releaseString(tempStringArray1);
			ct = tempStringArray1[0];
			// The flag is cleared only after a successful parse. On an exception it stays set, so
			// the next call parses again.
			FParseResponse = false;
			getOutputStream().setPosition(sp);
			return FMultipartResponse;
		}
		catch (Throwable e)
{
			Object[] tempObjectArray2 = new Object[]{FMultipartResponse};
			SBUtils.freeAndNil(tempObjectArray2);
			FMultipartResponse = ((TElHTTPMultipartReaderList)tempObjectArray2[0]);

			throw e;
		}
	}


	/**
	 * Each event getter returns a new event object filled by fpcDeepCopy, not the stored field
	 * itself.
	 */
	public TSBHTTPBeforeWebSocketClientUsedEvent getOnBeforeWebSocketClientUsed()
{
		TSBHTTPBeforeWebSocketClientUsedEvent __result = new TSBHTTPBeforeWebSocketClientUsedEvent();
		FOnBeforeWebSocketClientUsed.fpcDeepCopy(__result);
		return __result;
	}


	public TSBHTTPCookieEvent getOnCookie()
{
		TSBHTTPCookieEvent __result = new TSBHTTPCookieEvent();
		FOnCookie.fpcDeepCopy(__result);
		return __result;
	}


	public TSBDataEvent getOnData()
{
		TSBDataEvent __result = new TSBDataEvent();
		FOnData.fpcDeepCopy(__result);
		return __result;
	}


	public TNotifyEvent getOnDocumentBegin()
{
		TNotifyEvent __result = new TNotifyEvent();
		FOnDocumentBegin.fpcDeepCopy(__result);
		return __result;
	}


	public TNotifyEvent getOnDocumentEnd()
{
		TNotifyEvent __result = new TNotifyEvent();
		FOnDocumentEnd.fpcDeepCopy(__result);
		return __result;
	}


	public TSBHTTPDynamicDataNeededEvent getOnDynamicDataNeeded()
{
		TSBHTTPDynamicDataNeededEvent __result = new TSBHTTPDynamicDataNeededEvent();
		FOnDynamicDataNeeded.fpcDeepCopy(__result);
		return __result;
	}


	public TSBHTTPHeadersEvent getOnPreparedHeaders()
{
		TSBHTTPHeadersEvent __result = new TSBHTTPHeadersEvent();
		FOnPreparedHeaders.fpcDeepCopy(__result);
		return __result;
	}


	public TSBProgressEvent getOnProgress()
{
		TSBProgressEvent __result = new TSBProgressEvent();
		FOnProgress.fpcDeepCopy(__result);
		return __result;
	}


	public TSBHTTPHeadersEvent getOnReceivingHeaders()
{
		TSBHTTPHeadersEvent __result = new TSBHTTPHeadersEvent();
		FOnReceivingHeaders.fpcDeepCopy(__result);
		return __result;
	}


	public TSBHTTPRedirectionEvent getOnRedirection()
{
		TSBHTTPRedirectionEvent __result = new TSBHTTPRedirectionEvent();
		FOnRedirection.fpcDeepCopy(__result);
		return __result;
	}


	public TSBDataEvent getOnSendData()
{
		TSBDataEvent __result = new TSBDataEvent();
		FOnSendData.fpcDeepCopy(__result);
		return __result;
	}


	public TSBHTTPUnsupportedTransferEncoding getOnUnsupportedTransferEncoding()
{
		TSBHTTPUnsupportedTransferEncoding __result = new TSBHTTPUnsupportedTransferEncoding();
		FOnUnsupportedTransferEncoding.fpcDeepCopy(__result);
		return __result;
	}


	public TSBHTTPWebSocketConnectionEstablishedEvent getOnWebSocketConnectionEstablished()
{
		TSBHTTPWebSocketConnectionEstablishedEvent __result = new TSBHTTPWebSocketConnectionEstablishedEvent();
		FOnWebSocketConnectionEstablished.fpcDeepCopy(__result);
		return __result;
	}


	public TElStream getOutputStream()
{
		return FOutputStream;
	}


	/**
	 * Returns false and writes nothing when either stream is null. A non-multipart body is copied
	 * whole from the output stream.
	 */
	public final boolean getProcessedOutput(TElStream dataStream)
{
			boolean result = (FOutputStream != null) && (dataStream != null);

						if (result)
						{
							if (!getIsResponseMultipart())
							{
								SBStreams.copyStream(FOutputStream, dataStream, 0L, FOutputStream.getLength(), true);
							}
							else
							{
								TElHTTPMultipartReaderList mpl = getMultipartResponse();
								// Only a single, non-nested part can be flattened into one stream.
								// With zero parts, the count test short-circuits before index 0 is
								// read.
								if (mpl.getCount() != 1 || mpl.getValuesByIndex(0).getIsMultipart())
									throw new EElHTTPSContentError("This format is not supported. Please use MultipartOutput property instead.");
								byte[] buf = mpl.getValuesByIndex(0).getContent();
								// A part with null content writes zero bytes rather than failing.
								dataStream.write(buf, 0, buf == null ? 0 : buf.length);
							}
						}
	return result;
	}


	public TElStringList getProxyAuthRequest()
{
		return FPDoAuthor;
	}


	public boolean getRequestCompressionGZip()
{
		return FRequestCompressionGZip;
	}


	public int getRequestCompressionLevel()
{
		return FRequestCompressionLevel;
	}


	public TElStringList getRequestCookies()
{
		return FRequestCookies;
	}


	public final String getRequestHeader(String Name)
{
		return getHeaderByName(FRequestHeaders, Name);
	}


	public TElStringList getRequestHeaders()
{
		return FRequestHeaders;
	}


	public TElHTTPRequestParams getRequestParameters()
{
		return FRequestParameters;
	}


	public TElStringList getResponseCookies()
{
		return FResponseCookies;
	}


	public TElStringList getResponseHeaders()
{
		return FResponseHeaders;
	}


	public TElCustomSAMLAdapter getSAMLAdapter()
{
		return FSAMLAdapter;
	}


	public boolean getSSLEnabled()
{
		return FSSLEnabled;
	}


	public int getSendBufferSize()
{
		return FSendBufferSize;
	}


	public String getServerReasonPhrase()
{
		return FServerReasonPhrase;
	}


	public int getServerStatusCode()
{
		return FServerStatusCode;
	}


	public boolean getSuppressRedirectionContent()
{
		return FSuppressRedirectionContent;
	}


	public boolean getUse100Continue()
{
		return FUse100Continue;
	}


	public boolean getUseCompression()
{
		return FUseCompression;
	}


	public boolean getUseDigestAuth()
{
		return FDigestAuth;
	}


	public boolean getUseHTTPProxy()
{
		return FUseHTTPProxy;
	}


	public boolean getUseNTLMAuth()
{
		return FNTLMAuth;
	}


	public boolean getUseOAuth2()
{
		return FUseOAuth2;
	}


	@Override
	public boolean getWebTunnelSettings(String[] WebTunnelAddress, int[] WebTunnelPort, int[] ProxyAuthenticationMethod, String[] ProxyUserId, String[] ProxyUserPassword, TElStringList ProxyHeaders)
{
		boolean __result;
		// Every out slot is reset first, so any slot the chosen branch does not set reads as null
		// or 0 when logged and returned.
		WebTunnelAddress[0] = null;
		ProxyUserId[0] = null;
		ProxyUserPassword[0] = null;
		WebTunnelPort[0] = 0;
		ProxyAuthenticationMethod[0] = 0;

		// the HTTP proxy is used as the tunnel only for encrypted connections without web tunneling
		if ((FUseHTTPProxy) && FUseEncryption && !getUseWebTunneling())
		{
			WebTunnelAddress[0] = getHTTPProxyHost();
			WebTunnelPort[0] = getHTTPProxyPort();
			ProxyAuthenticationMethod[0] = getHTTPProxyAuthentication();
			ProxyUserId[0] = getHTTPProxyUsername();
			ProxyUserPassword[0] = getHTTPProxyPassword();
			if (ProxyHeaders != null)
			{
				// Proxy headers are copied into the caller's list only when a list was supplied.
				ProxyHeaders.assign(getHTTPProxyRequestHeaders());
			}
			__result = true;
		}
		else
		{
			// Without the HTTP proxy, or when web tunneling is enabled, the inherited tunnel
			// settings apply.
			__result = super.getWebTunnelSettings(WebTunnelAddress, WebTunnelPort, ProxyAuthenticationMethod, ProxyUserId, ProxyUserPassword, ProxyHeaders);
		}
		TElDumper dumper = SBDumper.Dumper;
		if ((dumper != null) && (dumper.getLevel().fpcOrdinal() != 0))
		{
						String[] tempArray0 = new String[]{""};
						ArrayHelper.concat(tempArray0, "Address: ", WebTunnelAddress[0]);
						SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "HTTPClient", "SBHTTPSClient", "TElHTTPSClient", "GetWebTunnelSettings", tempArray0[0]);

						String[] tempArray1 = new String[]{""};
						ArrayHelper.concat(tempArray1, "Port: ", SBStrUtils.intToStr(WebTunnelPort[0]));
						SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "HTTPClient", "SBHTTPSClient", "TElHTTPSClient", "GetWebTunnelSettings", tempArray1[0]);

						String[] tempArray2 = new String[]{""};
						ArrayHelper.concat(tempArray2, "Auth: ", SBStrUtils.intToStr(ProxyAuthenticationMethod[0]));
						SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "HTTPClient", "SBHTTPSClient", "TElHTTPSClient", "GetWebTunnelSettings", tempArray2[0]);

						String[] tempArray3 = new String[]{""};
						ArrayHelper.concat(tempArray3, "UserId: ", ProxyUserId[0]);
						SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "HTTPClient", "SBHTTPSClient", "TElHTTPSClient", "GetWebTunnelSettings", tempArray3[0]);

						// the password is logged masked, as asterisks of its length
						String[] tempArray4 = new String[]{""};
						String password = ProxyUserPassword[0];
						// A null password is logged as zero asterisks.
						ArrayHelper.concat(tempArray4, "Password: ", SBUtils.stringOfChar((char)42, password == null ? 0 : password.length()));
						SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "HTTPClient", "SBHTTPSClient", "TElHTTPSClient", "GetWebTunnelSettings", tempArray4[0]);

			// Proxy headers are logged one per line exactly as they appear in the list.
			if (ProxyHeaders != null)
			{
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "HTTPClient", "SBHTTPSClient", "TElHTTPSClient", "GetWebTunnelSettings", "Headers:");
				int cnt = ProxyHeaders.getCount() - 1;
				if (cnt >= 0)
				{
					int I = -1;
					do 
					{
						I++;
						SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "HTTPClient", "SBHTTPSClient", "TElHTTPSClient", "GetWebTunnelSettings", ProxyHeaders.getString(I));
					}
					while (!(cnt <= I));
				}
			}
		}
	return __result;
	}

	/**
	 * Called for each received chunk, and also with an empty or null buffer. In that case only the
	 * parsed-header and end-of-document steps run.
	 */
	@Override
	public void handleIncomingData(DestructibleObject sender, byte[] buffer)
	{
		TSBBoolean canceled = new TSBBoolean();
		TSBBoolean isRedirection = new TSBBoolean();
		TSBString oldlocation = new TSBString();
		SBHTTPSClientRequestVars hiv = new SBHTTPSClientRequestVars();

		hiv.self = this;

		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
		{
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, "HTTPClient", "SBHTTPSClient", "TElHTTPSClient", "HandleIncomingData", "Buffer:");
			SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlTrace, "HTTPClient", "SBHTTPSClient", "TElHTTPSClient", "HandleIncomingData", buffer, 0, (buffer != null ? buffer.length : 0));
		}

		hiv.self.FLastOpTick = (int)SBUtils.getTickCount();
		if ((buffer != null ? buffer.length : 0) > 0)
		{
			// Chunks are appended so that a header split across several calls is parsed once it is
			// complete.
			hiv.self.FBuffer = SBUtils.sbConcatArrays(hiv.self.FBuffer, buffer);
			if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
			{
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "HTTPClient", "SBHTTPSClient", "TElHTTPSClient", "HandleIncomingData", "FHeaderParsed: " + SBUtils.sbBoolToStr(hiv.self.FHeaderParsed));
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "HTTPClient", "SBHTTPSClient", "TElHTTPSClient", "HandleIncomingData", "FServerStatusCode: " + SBStrUtils.intToStr(hiv.self.FServerStatusCode));
			}

			// Parsing goes on while the status is below 200, so an interim 1xx header is consumed
			// and the final header after it is read from the same buffer.
			if (!hiv.self.FHeaderParsed || (hiv.self.FServerStatusCode < 200))
			{
				parseHeader(hiv.self.FBuffer);
				if (hiv.self.FHeaderParsed)
				{
					if ((hiv.self.FServerStatusCode >= 200) || (hiv.self.FServerStatusCode == 101) || (hiv.self.FServerStatusCode == 102))
					{
						if ((hiv.self.FServerStatusCode == 301) || (hiv.self.FServerStatusCode == 302) || (hiv.self.FServerStatusCode == 303) || (hiv.self.FServerStatusCode == 307) || (hiv.self.FServerStatusCode == 308))
						{
							if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
							{
								SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "HTTPClient", "SBHTTPSClient", "TElHTTPSClient", "HandleIncomingData", "FRelocationCount: " + SBStrUtils.intToStr(hiv.self.FRelocationCount));
								SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "HTTPClient", "SBHTTPSClient", "TElHTTPSClient", "HandleIncomingData", "FRequestMethod: " + SBStrUtils.intToStr(hiv.self.FRequestMethod));
							}

							TSBString.assign(getAbsPath(hiv,TElHTTPUtils.getHeaderByName(hiv.self.FResponseHeaders, "Location"))).fpcDeepCopy(oldlocation);
							// A limit of -1 means unlimited. Once the count reaches the limit, the
							// redirect is not followed and the response is handled as an ordinary
							// one.
							if (((hiv.self.FMaxRedirections != -1) && (hiv.self.FMaxRedirections <= hiv.self.FRelocationCount)))
								TSBBoolean.assign(false).fpcDeepCopy(isRedirection);
							else
							{
								// By default only a 303, or request methods 1 and 3, follow the
								// redirect. doRedirection may change both the flag and the
								// location.
								TSBBoolean.assign(((hiv.self.FServerStatusCode == 303) || (hiv.self.FRequestMethod == 1) || (hiv.self.FRequestMethod == 3))).fpcDeepCopy(isRedirection);
								doRedirection(hiv.self.FURL, oldlocation, isRedirection);
							}

							if (TSBBoolean.assign(isRedirection))
							{
								// A 303 switches every method other than 1 or 3 to method 1.
								if (hiv.self.FServerStatusCode == 303)
								{
									if (!((hiv.self.FRequestMethod == 1) || (hiv.self.FRequestMethod == 3)))
										hiv.self.FRequestMethod = 1;

								}

								if (!(hiv.self.FServerStatusCode == 303))
								{
									// Other redirect codes keep the request data streams for
									// methods 0, 2 and 7. FIntoDataRedirection stops them being
									// moved again when the document ends.
									if (((hiv.self.FRequestMethod == 0) || (hiv.self.FRequestMethod == 2) || (hiv.self.FRequestMethod == 7)))
									{
										hiv.self.FIntoDataRedirection = true;
										hiv.self.moveStreamsToSent(true, false);
									}

								}

								hiv.self.FDoReconnect = true;
								hiv.self.FRelocationURL = TSBString.assign(oldlocation);
								hiv.self.FRelocationCount += 1;
							}

						}

					}
					else
					{
						// Clearing the flag makes the next call parse the following header, for
						// example the final one after a 100.
						hiv.self.FHeaderParsed = false;
					}

					// no body in 304, 204 and 205 responses
					if (((hiv.self.FServerStatusCode == 304) || (hiv.self.FServerStatusCode == 204) || (hiv.self.FServerStatusCode == 205)))
					{
						hiv.self.FSkipData = true;
						hiv.self.FEndOfDocument = true;
					}

					if ((hiv.self.FServerStatusCode == 100))
						hiv.self.F100ContinueReceived = true;

					if ((hiv.self.FNTLMAuth || (hiv.self.FHTTPProxyAuthentication == 3)) && (((hiv.self.FServerStatusCode == 401) && isHeaderByValue(hiv.self.FResponseHeaders,"www-authenticate: ntlm")) || ((hiv.self.FServerStatusCode == 407) && isHeaderByValue(hiv.self.FResponseHeaders,"proxy-authenticate: ntlm"))))
					{
						// NTLM bodies before step 2 are skipped.
						if ((hiv.self.FNTLMStep < 2))
							hiv.self.FSkipData = true;

					}

					if ((hiv.self.FDigestAuth || (hiv.self.FHTTPProxyAuthentication == 2)) && (((hiv.self.FServerStatusCode == 401) && isHeaderByValue(hiv.self.FResponseHeaders,"www-authenticate: digest")) || ((hiv.self.FServerStatusCode == 407) && isHeaderByValue(hiv.self.FResponseHeaders,"proxy-authenticate: digest"))))
					{
						if ((hiv.self.FDigestStep < 1))
							hiv.self.FSkipData = true;

					}

					if ((hiv.self.FNTLMAuth || hiv.self.FDigestAuth || (hiv.self.FHTTPProxyAuthentication == 2) || (hiv.self.FHTTPProxyAuthentication == 3)) && (((hiv.self.FServerStatusCode == 401) && isHeaderByValue(hiv.self.FResponseHeaders,"www-authenticate: basic")) || ((hiv.self.FServerStatusCode == 407) && isHeaderByValue(hiv.self.FResponseHeaders,"proxy-authenticate: basic"))))
					{
						if ((hiv.self.FBasicStep < 1))
							hiv.self.FSkipData = true;

					}

					if ((!hiv.self.FSkipData)
					// requests of these methods and 204/205 responses carry no body
					&& (hiv.self.FServerStatusCode >= 200) && ((hiv.self.FRequestMethod != 3) && (hiv.self.FRequestMethod != 7) && (hiv.self.FRequestMethod != 4) && (hiv.self.FServerStatusCode != 204) && (hiv.self.FServerStatusCode != 205)))
					{
						hiv.self.FDocumentStarted = true;
						doDocumentBegin();
					}

					// Drops the header bytes. With a 500-byte buffer and FContentStart 120, the
					// 380 body bytes move to the front.
					SBUtils.sbMove(hiv.self.FBuffer,hiv.self.FContentStart,hiv.self.FBuffer,0,(hiv.self.FBuffer != null ? hiv.self.FBuffer.length : 0) - hiv.self.FContentStart);
					hiv.self.FBuffer = (byte[])ArrayHelper.setLength(hiv.self.FBuffer, new byte[(hiv.self.FBuffer != null ? hiv.self.FBuffer.length : 0) - hiv.self.FContentStart], false, true);
				}
			}

		}

		if (hiv.self.FHeaderParsed)
		{
			TSBBoolean.assign(false).fpcDeepCopy(canceled);
			int beforeSize = (hiv.self.FBuffer != null ? hiv.self.FBuffer.length : 0);
			if ((hiv.self.FBuffer != null ? hiv.self.FBuffer.length : 0) > 0)
			{
				byte[][] blockRef = new byte[1][];
				ArrayHelper.init(blockRef, 0);
				blockRef[0] = hiv.self.FBuffer;
				processDataBlock(blockRef, canceled);
				hiv.self.FBuffer = blockRef[0];
				// Only the bytes processDataBlock consumed are counted. Any remainder stays in
				// FBuffer for the next call.
				hiv.self.FPassedLength += (beforeSize - (hiv.self.FBuffer != null ? hiv.self.FBuffer.length : 0));
			}

			// Method 3 (the one head passes) and method 4 never wait for a body. Method 5 does not
			// wait either when the length is unknown (-1).
			if (((hiv.self.FRequestMethod == 3) || (hiv.self.FRequestMethod == 4) || ((hiv.self.FRequestMethod == 5) && (hiv.self.FContentLength == -1))))
			{
				if (hiv.self.FContentLength == -1)
					hiv.self.FContentLength = 0;  //set correct content length

				// treat the document as complete
				TSBBoolean.assign(true).fpcDeepCopy(canceled);
			}

			if (!hiv.self.FSkipData || hiv.self.FMoreAuth || (hiv.self.FDataStreams.getCount() == 0))
			{
				// this is the end of document
				if (TSBBoolean.or(canceled,((hiv.self.FContentLength != -1) && (hiv.self.FContentLength <= hiv.self.FPassedLength))))
					hiv.self.FEndOfDocument = true;

			}

		}

		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "HTTPClient", "SBHTTPSClient", "TElHTTPSClient", "HandleIncomingData", "FEndOfDocument: " + SBUtils.sbBoolToStr(hiv.self.FEndOfDocument));

		if (hiv.self.FEndOfDocument)
		{
			// Cleared first so the body of the next response is not skipped.
			hiv.self.FSkipData = false;
			authHeaderLoaded();
			if ((hiv.self.FNTLMAuth || (hiv.self.FHTTPProxyAuthentication == 3)))
			{
				if (((hiv.self.FServerStatusCode == 401) && isHeaderByValue(hiv.self.FResponseHeaders,"www-authenticate: ntlm")) || ((hiv.self.FServerStatusCode == 407) && isHeaderByValue(hiv.self.FResponseHeaders,"proxy-authenticate: ntlm")))
				{
					// Returning here skips the finishing block, so the data streams and step
					// counters are kept for the next authentication round.
					handleIncomingDataResetForAuth(hiv);
					return;
				}

			}

			if ((hiv.self.FDigestAuth || (hiv.self.FHTTPProxyAuthentication == 2)))
			{
				if (((hiv.self.FServerStatusCode == 401) && isHeaderByValue(hiv.self.FResponseHeaders,"www-authenticate: digest")) || ((hiv.self.FServerStatusCode == 407) && isHeaderByValue(hiv.self.FResponseHeaders,"proxy-authenticate: digest")))
				{
					// Digest is retried up to three times. The fourth challenge throws.
					if ((++(hiv.self.FDigestStep) > 3))
						throw new EElHTTPSClientError(100358, "Cannot get valid Digest response from server.");

					handleIncomingDataResetForAuth(hiv);
					return;
				}

			}

			if ((hiv.self.FNTLMAuth || hiv.self.FDigestAuth || (hiv.self.FHTTPProxyAuthentication == 2) || (hiv.self.FHTTPProxyAuthentication == 3)))
			{
				if (((hiv.self.FServerStatusCode == 401) && isHeaderByValue(hiv.self.FResponseHeaders,"www-authenticate: basic")) || ((hiv.self.FServerStatusCode == 407) && isHeaderByValue(hiv.self.FResponseHeaders,"proxy-authenticate: basic")))
				{
					// Basic is retried only once. A second challenge falls through and finishes
					// the document.
					if ((++(hiv.self.FBasicStep) <= 1))
					{
						handleIncomingDataResetForAuth(hiv);
						return;
					}

				}

			}

		}

		// finish the document on its end or on a fatal I/O error
		if (hiv.self.FEndOfDocument || hiv.self.FFatalIOError)
		{
			// Streams are already moved when a redirect is resending request data.
			if (!hiv.self.FIntoDataRedirection)
				hiv.self.moveStreamsToSent(true, true);

			hiv.self.FNTLMStep = 0;
			hiv.self.FDigestStep = 0;
			hiv.self.FBasicStep = 0;
			if (hiv.self.FDocumentStarted)
				doDocumentEnd();

			hiv.self.FDocumentStarted = false;
			// Also set after a fatal I/O error, so the response counts as finished.
			hiv.self.FEndOfDocument = true;
		}

	}

	public final void handleReadyData(byte[] buffer)
	{
		TSBBoolean canceled = new TSBBoolean();

		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
		{
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, "HTTPClient", "SBHTTPSClient", "TElHTTPSClient", "HandleReadyData", "Buf:");
			SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlTrace, "HTTPClient", "SBHTTPSClient", "TElHTTPSClient", "HandleReadyData", buffer, 0, (buffer != null ? buffer.length : 0));
		}

		TSBBoolean.assign(false).fpcDeepCopy(canceled);
		if (!FSkipData)
		{
			// Redirect bodies are dropped when FSuppressRedirectionContent is set.
			if (FSuppressRedirectionContent && ((FServerStatusCode == 301) || (FServerStatusCode == 302) || (FServerStatusCode == 303) || (FServerStatusCode == 307) || (FServerStatusCode == 308)))
				return;

			if (FSAMLAdapter != null)
				FSAMLAdapter.handleReadyData(buffer);

			if (FOnData.method.method != null)
				FOnData.invoke(this,buffer);

			if (FOutputStream != null)
				FOutputStream.write(buffer,0,(buffer != null ? buffer.length : 0));

			// FDownloaded is increased before it is passed in. The total is -1 when the length is
			// unknown.
			doProgress(FContentLength, FDownloaded += (buffer != null ? buffer.length : 0), canceled);
			if (TSBBoolean.assign(canceled))
				cancelRequest();

		}

	}

	public final int head(String url)
	{
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "HTTPClient", "SBHTTPSClient", "TElHTTPSClient", "Head", "URL: " + url);

		// No request data is sent, and -1 marks the request content length as not set.
		FDataStreams.clear();
		FRequestParameters.setContentLength(-1L);
		int result = performRequest(3, url);
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "HTTPClient", "SBHTTPSClient", "TElHTTPSClient", "Head", "Result: " + SBStrUtils.intToStr(result));

		return result;
	}

    /**
     * Resets all per-response state before a request is sent. A content length of -1 marks the
     * length as unknown until the response header is parsed.
     */
    public final void initBeforeSending() {
        FHeaderParsed = false;
        FDownloaded = 0;
        FUploaded = 0;
        FContentStart = 0;
        FContentLength = -1;
        FBuffer = new byte[0];
        FResponseHeaders.clear();
        FResponseCookies.clear();
        FPassedLength = 0;
        FFatalIOError = false;
        FChunked = false;
        FReqChunkedProcessor.initialize(true);
        FRespChunkedProcessor.initialize(false);
        FRespCompressedProcessor.reset();
        FRespTransCompressedProcessor.reset();
        FRequCompressedProcessor.reset();

        // The request body is compressed only when compression is on and the level is above zero.
        // Deflate is used unless gzip is requested.
        if (getUseCompression() && (getRequestCompressionLevel() > 0)) {
            FRequCompressedProcessor.initialize(true);
            if (!FRequestCompressionGZip) {
                FRequCompressedProcessor.setDeflated(true);
            } else {
                FRequCompressedProcessor.setGzipped(true);

            }

            FRequCompressedProcessor.setCompressionLevel(getRequestCompressionLevel());

        }

        FEndOfDocument = false;
        FPassedLength = 0;
        FRelocationURL = "";
        F100ContinueReceived = false;
        FParseResponse = true;       
        FConnStage = TSBHTTPClientConnStage.csHandshake;

    }
   
   
   /**
    * Resizes the state table to the given length, and every slot starts as an empty array.
    */
   public final void initTransferEncodingStates(int length) {
      int i;

      FTransferEncodingStates = (byte [][]) ArrayHelper.resizeArray(FTransferEncodingStates, new byte[length][], false,  true) ;
      for(i = 0; i<=(FTransferEncodingStates==null?0:FTransferEncodingStates.length) - 1; i++)
         FTransferEncodingStates[i] = SBUtils.emptyArray();
   }

    /**
     * Prepares a request of the given method to the given URL: parses the URL
     * (which may also carry a user name and a password), sets up the request
     * headers and puts the composed header block in front of the data streams
     * to upload. If the URL has no scheme, it is taken from the SSLEnabled
     * property: "https" if it is set, otherwise "http".
     *
     * @param method - (IN) The method of the request to send.
     * @param url - (IN) The URL to send this request to.
     */

    public void initiateRequest(int method, String url) {
        SBHTTPSClientRequestVars Vars = new SBHTTPSClientRequestVars();
        Vars.self = this;

        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
            String[] tmp_Message = new String[]{""};
            ArrayHelper.concat(tmp_Message, "Method: ", SBStrUtils.intToStr(method));
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "HTTPClient", "SBHTTPSClient", "TElHTTPSClient", "InitiateRequest", tmp_Message[0]);
            String[] tmp_Message1 = new String[]{""};
            ArrayHelper.concat(tmp_Message1, "URL: ", url);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "HTTPClient", "SBHTTPSClient", "TElHTTPSClient", "InitiateRequest", tmp_Message1[0]);
        }
             
        // The credentials are cleared first so the parseURL outputs start empty and nothing from
        // the previous request carries over.
        Vars.self.FCurUsername = "";
        Vars.self.FCurPassword = "";

        if (Vars.self.FSAMLAdapter != null) {
            Vars.self.FSAMLAdapter.reset();
           
        }

        String Vars_Scheme;
        if (!Vars.self.getSSLEnabled()) {
            Vars_Scheme = "http";
        } else {
            Vars_Scheme = "https";

        }

        // out parameters of parseURL
        String[] tmp_Vars_result0_0 = new String[]{""};
        String[] tmp_Vars_result0_1 = new String[]{Vars.self.FCurUsername};
        String[] tmp_Vars_result0_2 = new String[]{Vars.self.FCurPassword};
        String[] tmp_Vars_result0_3 = new String[]{""}; 
        short[] tmp_Vars_result0_4 = new short[]{0};
        String[] tmp_Vars_result0_5 = new String[]{""};
        String[] tmp_Vars_result0_6 = new String[]{""};
        String[] tmp_Vars_result0_7 = new String[]{""};
        
        
        
        SBStrUtils.parseURL(url, false, tmp_Vars_result0_0,
                tmp_Vars_result0_1,
                tmp_Vars_result0_2, tmp_Vars_result0_3, tmp_Vars_result0_4, tmp_Vars_result0_5,
                tmp_Vars_result0_6,
                tmp_Vars_result0_7, Vars_Scheme);
        
        String scheme = tmp_Vars_result0_0[0];
        Vars.self.FCurUsername = tmp_Vars_result0_1[0];
        Vars.self.FCurPassword = tmp_Vars_result0_2[0];
        String host = tmp_Vars_result0_3[0];
        // The port comes back as a short, so it is masked to read it unsigned. Port 65535 arrives
        // as -1 and becomes 65535 again.
        int port = (int) ((long) tmp_Vars_result0_4[0] & 0xFFFF);
        String path = tmp_Vars_result0_5[0];
        String fragment = tmp_Vars_result0_6[0];
        String query = tmp_Vars_result0_7[0];

        boolean use_ssl = SBStrUtils.stringEquals(scheme, "https", true) || SBStrUtils.stringEquals(scheme, "wss", true);

        boolean valid_scheme = SBStrUtils.stringEquals(scheme, "http", true) ||
                SBStrUtils.stringEquals(scheme, "ws", true) ||
                use_ssl;

        // Schemes other than http, https, ws and wss are accepted only when an HTTP proxy is in
        // use.
        if (!valid_scheme && !Vars.self.getUseHTTPProxy()) {
            throw new EElHTTPSClientError(100355, "Unsupported protocol name (%s) specified in URL", scheme);

        }

        // Credentials found in the URL take precedence. The request parameters fill in only the
        // ones the URL leaves empty.
        Vars.self.FCurUsername = SBEncoding.urlDecode(Vars.self.FCurUsername, false);
        Vars.self.FCurPassword = SBEncoding.urlDecode(Vars.self.FCurPassword, false);
        if (SBStrUtils.stringIsEmpty(Vars.self.FCurUsername)) {
            Vars.self.FCurUsername = Vars.self.FRequestParameters.getUsername();

        }

        if (SBStrUtils.stringIsEmpty(Vars.self.FCurPassword)) {
            Vars.self.FCurPassword = Vars.self.FRequestParameters.getPassword();

        }

        Vars.self.FUseEncryption = use_ssl;
       
        // The scheme decides SSL when it is recognised and non-empty, or when it is https/wss
        // through a proxy. In every other case the SSLEnabled property decides.
        if (((use_ssl) && Vars.self.getUseHTTPProxy()) || ((valid_scheme) && !SBStrUtils.stringIsEmpty(scheme))) {
            Vars.self.setEnabled(Vars.self.FUseEncryption);
        } else {
            Vars.self.setEnabled(Vars.self.FSSLEnabled);

        }

        // Default ports are 443 for https/wss, 80 for http/ws or an empty scheme, and 21 for ftp.
        // Any other scheme keeps port 0.
        if (port == 0) {
            if (use_ssl) {
                port = 443;
            } else if ((valid_scheme) || (SBStrUtils.stringIsEmpty(scheme))) {
                port = 80;
            } else if ((SBStrUtils.stringEquals(scheme, "ftp", true))) {
                port = 21;

            }



        }

        if (SBStrUtils.stringIsEmpty(path)) {
            path = "/";
        }

        Vars.self.FTargetHost = host;
        Vars.self.FTargetPort = port;
        
        
        Vars.self.FURL = url;

        // Port 0 remains only for an unrecognised scheme, and then the base URL carries no port.
        if (port == 0) {
            String[] tmp_Vars_self_FURLBase = new String[]{Vars.self.FURLBase};
            ArrayHelper.concatStrings(tmp_Vars_self_FURLBase, new String[]{scheme, "://", host});
            Vars.self.FURLBase = tmp_Vars_self_FURLBase[0];
        } else {
            String[] tmp_Vars_self_FURLBase_1 = new String[]{Vars.self.FURLBase};
            ArrayHelper.concatStrings(tmp_Vars_self_FURLBase_1,
                    new String[]{scheme, "://", host, ":", SBStrUtils.intToStr(port)});
            Vars.self.FURLBase = tmp_Vars_self_FURLBase_1[0];
        }

        if (ArrayHelper.compareStrings(path, "/") != 0) {

            String[] tmp_Vars_self_FURLBase2 = new String[]{Vars.self.FURLBase2};
            ArrayHelper.concat(tmp_Vars_self_FURLBase2, Vars.self.FURLBase, initiateRequestGetDirStr(Vars, path));
            Vars.self.FURLBase2 = tmp_Vars_self_FURLBase2[0];

        } else {

            String[] tmp_Vars_self_FURLBase2_1 = new String[]{Vars.self.FURLBase2};
            ArrayHelper.concat(tmp_Vars_self_FURLBase2_1, Vars.self.FURLBase, path);
            Vars.self.FURLBase2 = tmp_Vars_self_FURLBase2_1[0];

        }
        
        
        // The fragment is kept in the request target only when hash signs are allowed; otherwise
        // it is dropped. When kept, it goes after the path and before the query.
        if (Vars.self.FAllowHashSignInURL 
                && (((fragment == null) ? 0 : fragment.length()) > 0)) {
            String[] tmp_Vars_path = new String[]{path};
            ArrayHelper.concatStrings(tmp_Vars_path, new String[]{path, "#", fragment});
            path = tmp_Vars_path[0];
        }
        
        String[] tmp_Vars_path1 = new String[]{path};
        ArrayHelper.concat(tmp_Vars_path1, path, query);
        String s = tmp_Vars_path1[0];

        Vars.self.setUpHeaders();

        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
            String[] tmp_Message2 = new String[]{""};
            ArrayHelper.concat(tmp_Message2, "RequestMethod: ", SBStrUtils.intToStr(Vars.self.FRequestMethod));
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "HTTPClient", "SBHTTPSClient", "TElHTTPSClient",
                    "InitiateRequest", tmp_Message2[0]);
            String[] tmp_Message3 = new String[]{""};
            ArrayHelper.concat(tmp_Message3, "MoreAuth: ", SBUtils.sbBoolToStr(Vars.self.FMoreAuth));
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "HTTPClient", "SBHTTPSClient", "TElHTTPSClient",
                    "InitiateRequest", tmp_Message3[0]);

        }

        Vars.self.FChunkedReq = false;
        // Only methods 0, 2 and 7 get body headers, and only when there are queued streams or the
        // data is read through the event.
        if (((Vars.self.FRequestMethod == 0)
                || (Vars.self.FRequestMethod == 2)
                || (Vars.self.FRequestMethod == 7))
                && ((Vars.self.FDataStreams.getCount() > 0)
                || (Vars.self.FReadUsingEvent))) {

            if (!Vars.self.FMoreAuth) {

                // Chunked encoding is needed when event-read data has no declared length (-1), or
                // when any queued stream has an undefined length.
                if ((Vars.self.FReadUsingEvent
                        && (Vars.self.FRequestParameters.getContentLength() == -1))
                        || (initiateRequestGotUndefLengthDataStream(Vars))) {
                    Vars.self.FChunkedReq = true;
                } else {
                    Vars.self.FChunkedReq = false;

                }

                // Request compression always forces chunked encoding, whatever was decided above.
                // The total becomes unknown (-1), and one Transfer-Encoding value names both
                // codings.
                if ((Vars.self.getUseCompression())
                        && ((Vars.self.FRequCompressedProcessor.getDeflated())
                        || (Vars.self.FRequCompressedProcessor.getGzipped()))) {
                    Vars.self.FChunkedReq = true;
                    Vars.self.FToUpload = -1;
                    String str = Vars.self.FRequCompressedProcessor.getDeflated() ? "chunked,deflate" : "chunked,gzip";
                    Vars.self.setRequestHeader("Transfer-Encoding", str);

                } else if (!Vars.self.FChunkedReq) {


                    // A content length set in the request parameters overrides the stream sizes.
                    // The Content-Length header is written here only when data comes from the
                    // event.
                    if (Vars.self.FRequestParameters.getContentLength() != -1) {
                        Vars.self.FToUpload = Vars.self.FRequestParameters.getContentLength();
                        if (Vars.self.FReadUsingEvent) {
                            Vars.self.setRequestHeader("Content-Length",
                                    SBStrUtils.intToStr(Vars.self.FRequestParameters.getContentLength()));
                        }

                    } else {

                        // Each stream contributes its bytes from its start offset to its end.
                        // Streams of 100 and 50 bytes starting at 10 and 0 give 140.
                        Vars.self.FToUpload = 0;
                        int lastIdx = Vars.self.FDataStreams.getCount() - 1;
                        for (int i = 0; i <= lastIdx; i++) {
                            long start = ((TElDataStream) (Vars.self.FDataStreams.getItem(i))).getStart();
                            long size = SBStreams.streamSize(((TElDataStream) (Vars.self.FDataStreams.getItem(i))).getStream());
                            Vars.self.FToUpload += (size - start);
                        }
                        Vars.self.setRequestHeader("Content-Length", SBStrUtils.intToStr(Vars.self.FToUpload));

                    }
                } else {
                    Vars.self.FToUpload = -1;
                    Vars.self.setRequestHeader("Transfer-Encoding", "chunked");
                }

                if (Vars.self.FUse100Continue) {
                    Vars.self.setRequestHeader("Expect", "100-continue");
                    Vars.self.FUsing100Continue = true;
                }

            } else {
                // While more authentication rounds are pending, the body is held back and an
                // explicit zero length is announced.
                Vars.self.FToUpload = 0;
                Vars.self.setRequestHeader("Content-Length", SBStrUtils.intToStr(0L));
            }
        }

       
        // Plain HTTP through a proxy without web tunneling connects to the proxy and sends the
        // full URL as the request target.
        if (((Vars.self.FUseHTTPProxy) && !Vars.self.FUseEncryption) && !Vars.self.getUseWebTunneling()) {
            host = Vars.self.FHTTPProxyHost;
            port = Vars.self.FHTTPProxyPort & 0xFFFF;
            s = url;
        }

        Vars.self.composeRequest(method, s);

        Vars.self.doPreparedHeaders(Vars.self.FRequestHeaders);

        byte[] str1 = SBUtils.emptyArray();
        // Each header line is encoded as UTF-8 and ends with CRLF. One more CRLF closes the header
        // block.
        int lastIdx = Vars.self.getRequestHeaders().getCount() - 1;
        for (int i = 0; i <= lastIdx; i++) {
            str1 = SBUtils.sbConcatArrays(str1, SBStrUtils.strToUTF8(Vars.self.getRequestHeaders().getString(i)),
                    TByteArrayConst.assign_2(SBConstants.CRLFByteArray));
        }
        str1 = SBUtils.sbConcatArrays(str1, TByteArrayConst.assign_2(SBConstants.CRLFByteArray));

        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
            String[] tmp_Message4 = new String[]{""};
            ArrayHelper.concat(tmp_Message4, "Request: ", SBUtils.stringOfBytes(str1));
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "HTTPClient", "SBHTTPSClient", "TElHTTPSClient", "InitiateRequest", tmp_Message4[0]);

        }

        // FRequestMethod takes the new method only here, so the body checks and the debug dump
        // above read the value it held before this call.
        Vars.self.FRequestMethod = method;
        TElMemoryStream ms2 = new TElMemoryStream();
        ms2.write(str1, 0, (str1 == null) ? 0 : str1.length);
        ms2.setPosition(0);
        
       
        // The header stream goes in at index 0 so it is sent ahead of every body stream already
        // queued.
        Vars.self.FDataStreams.insert(0, new TElDataStream(ms2, true));

        // The header block counts toward FToUpload only when the total is known; chunked requests
        // keep -1. For example, a 140-byte body and a 60-byte header block give 200.
        if (!Vars.self.FChunkedReq) {
            long lenToUpload = ms2.getLength();
            Vars.self.FToUpload += lenToUpload;
        }

        // An open connection is kept only for the same host (compared case-insensitively) and
        // port. Otherwise it is closed, and the previous host and port are cleared.
        if (Vars.self.getActive()) {
            if ((ArrayHelper.compareStrings(SBStrUtils.upperCase(Vars.self.FPrevHost), SBStrUtils.upperCase(Vars.self.FTargetHost)) != 0)
                    || ((Vars.self.FPrevPort & 0xFFFF) != Vars.self.FTargetPort)) {
                Vars.self.close(false);
                Vars.self.FPrevHost = "";
                Vars.self.FPrevPort = 0;
            }

        }

        Vars.self.setAddress(host);
        Vars.self.setPort(port);

       
        // The header bytes have already been copied into the memory stream, so the local array is
        // no longer needed.
        SBUtils.releaseArray(new byte[][]{str1});
    }

    /**
     * Returns true on the first entry that starts with the given text, ignoring case. This is a
     * prefix match, so a shorter name also matches longer header names. Entries shorter than the
     * text are skipped, and an empty list gives false.
     */
    public final boolean isHeaderByValue(final TElStringList list, String header) {
        header = SBStrUtils.stringToUpper(header);
        int lastIdx = list.getCount() - 1;
        boolean result = false;
        for (int i = 0; i <= lastIdx; i++) {
            String str = list.getString(i);
            int st1Len = (str == null) ? 0 : str.length();
            int st2Len = (header == null) ? 0 : header.length();
            if (st2Len <= st1Len) {
                result = ArrayHelper.compareStrings(header, SBStrUtils.stringToUpper(SBStrUtils
                       .stringSubstring(list.getString(i), 1, 
                        (header == null) ? 0 : header.length()))) == 0;

                if (result) {
                    return result;
                }

            }

        }
        return result;
    }

	 // Moves fully sent data streams (all of them when forced) to the sent list;
	 // optionally frees the sent streams and clears that list.
	 public final void moveStreamsToSent(boolean forceToSent, boolean disposeSent) {
		
		  TElDataStream dataStream;
		  int i;

        TElDumper debug_dll =SBDumper.Dumper;
        if (debug_dll != null && debug_dll.getLevel().fpcOrdinal() != 0){
           String[] ArgArray = new String[1];
           ArrayHelper.initStringElement(ArgArray, 0);
           ArgArray[0] = "";
           ArrayHelper.appendString(ArgArray,"ForceToSent: ",SBUtils.sbBoolToStr(forceToSent));
        SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug,"HTTPClient","SBHTTPSClient","TElHTTPSClient","ComposeRequest",ArgArray[0]);
           String[] ArgArray_2 = new String[1];
           ArrayHelper.initStringElement(ArgArray_2, 0);
           ArgArray_2[0] = "";
           ArrayHelper.appendString(ArgArray_2,"DisposeSent: ",SBUtils.sbBoolToStr(disposeSent));
        SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug,"HTTPClient","SBHTTPSClient","TElHTTPSClient","ComposeRequest",ArgArray_2[0]);
        }

		  i = 0;
		  // The index advances only when nothing was removed, because removeAt shifts the next
		  // item into slot i.
		  while (FDataStreams.getCount() > i) {
		  
				dataStream = (TElDataStream)(FDataStreams.getItem(i));
				// if necessary move only streams, which were fully sent
				if (forceToSent || (dataStream.getStream().getLength() == dataStream.getStream().getPosition())) {
					
					 FDataStreams.removeAt(i);
					 FSentStreams.add_2(dataStream);
				}
				else {
					
					 i++;
				}
		  }

		  if (disposeSent) {
		  
				// Every wrapper is freed, but its stream only when FreeOnSent is set.
				for (i = 0; i <= FSentStreams.getCount() - 1; i++) {
				
					 dataStream = ((TElDataStream)(FSentStreams.getItem(i)));
					 if (dataStream.getFreeOnSent()) {
						  dataStream.getStream().Free();
					 }

				// The stream reference is dropped before the wrapper is freed, whether or not the
				// stream itself was freed.
				dataStream.setStream(null);
				    
                    Object[] tempVar = {dataStream};
				    SBUtils.freeAndNil(tempVar);
				    dataStream = (TElDataStream) tempVar[0];
				
					FSentStreams.setItem(i, null);
				}

				FSentStreams.clear();
		  }

	 }

	 public final int options(String url) {
		  int Result = 0;

        TElDumper debug_dll =SBDumper.Dumper;
        if (debug_dll != null && debug_dll.getLevel().fpcOrdinal() != 0){
           String[] ArgArray = new String[1];
           ArrayHelper.initStringElement(ArgArray, 0);
           ArgArray[0] = "";
           ArrayHelper.appendString(ArgArray,"URL: ",url);
        SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug,"HTTPClient","SBHTTPSClient","TElHTTPSClient","Options",ArgArray[0]);
        }

		  // Streams queued for an earlier request are dropped so this request sends no body data;
		  // content length is reset to -1.
		  FDataStreams.clear();
		  FRequestParameters.setContentLength(-1L);
		  Result = performRequest(4, url);

        TElDumper debug_dll2 =SBDumper.Dumper;
        if (debug_dll2 != null && debug_dll2.getLevel().fpcOrdinal() != 0){
           String[] ArgArray_2 = new String[1];
           ArrayHelper.initStringElement(ArgArray_2, 0);
           ArgArray_2[0] = "";
           ArrayHelper.appendString(ArgArray_2,"Result: ",SBStrUtils.intToStr(Result));
        SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug,"HTTPClient","SBHTTPSClient","TElHTTPSClient","Options",ArgArray_2[0]);
        }

		  return Result;
	 }

    /**
     *    Sends the queued request data and processes incoming data until the
     *    document ends. Returns 0 or an error code.
     */
	 public final int performExchange() {
		  int Result = 0;

		  boolean shouldChunked, lastChunkSkipped, abortCurrent;
		  int exchangeTime;
        byte[] sendBuffer, trashBuf;
		  int toTransfer, bytesRead, sentInLoop;
		  TElDataStream dataStream;
		  long lDatacnt;
        TSBInteger readCnt;
        TSBBoolean abort;
        int sleepSum;

        Date dc;

        byte[] toSend;
        int sizeToSend;
        TElHTTPChunkedProcessor pch;

        try {
        readCnt = new TSBInteger();
        abort = new TSBBoolean();

        SBHTTPSClientPerformExchangeVars o = new SBHTTPSClientPerformExchangeVars();
        trashBuf = new byte[0];
        o.CloseOK = false;
        o.ReqWithBody = false;
        o.self = this;

        TSBBoolean.assign(false).fpcDeepCopy(abort);
        TSBInteger.assign(0).fpcDeepCopy(readCnt);
        SBUtils.emptyArray();
        sendBuffer = (byte[]) ArrayHelper.resizeArray(trashBuf, new byte[o.self.getSendBufferSize()], false, true);
        o.self.FLastOpTick = (int)SBUtils.getTickCount();

        try {
		  cur_blk_152: {

				// Progress is reported once before sending. Aborting here cancels the request and
				// returns 0.
				o.self.doProgress(o.self.FToUpload, 0, abort);
		  
				if (TSBBoolean.assign(abort)) {
				
					 o.self.cancelRequest();
					 break cur_blk_152;
				}

				sentInLoop = 0;
				lastChunkSkipped = false;
				bytesRead = 0;
				lDatacnt = 0;
				abortCurrent = false;
				sleepSum = 0;

                while (!o.self.FEndOfDocument) {
                    if (!o.self.doMessageLoop(true)) {
                        // A failing message loop ends the exchange with 0x12001; the 100 Continue
                        // wait throws the same code.
                        Result = 0x12001;
                        break cur_blk_152;
                    }

                    // Status 101 means the server switched protocols, so this exchange stops here.
                    if (o.self.FEndOfDocument || (o.self.FHeaderParsed && (o.self.FServerStatusCode == 101))) break;


                    // The event is asked for data only after a stream was completed in this pass,
                    // and only until it returns 0 bytes. A 0-byte result still queues an empty
                    // stream, which marks the last chunk.
                    if (o.self.FReadUsingEvent && (sentInLoop != 0) && !lastChunkSkipped) {
                        o.self.doDynamicDataNeeded(sendBuffer, (sendBuffer != null ? sendBuffer.length : 0), readCnt);

                        lastChunkSkipped = TSBInteger.equal(readCnt, 0);

                        // Queue the data supplied by the event as a stream of its own
                        TElMemoryStream memStream = new TElMemoryStream();

                        if (TSBInteger.greater(readCnt, 0)) {
                            memStream.write(sendBuffer, 0, TSBInteger.assign(readCnt));
                            memStream.setPosition(0);
                        }

                        o.self.FDataStreams.add_2(new TElDataStream(memStream, true));
                    }

                    try {
                        // While more authentication is pending, nothing more is sent once one
                        // stream has been completed.
                        if (o.self.FDataStreams.getCount() > 0 && !abortCurrent && !(o.self.FMoreAuth && (sentInLoop != 0))) {
                            dataStream = (TElDataStream)(o.self.FDataStreams.getItem(0));
                            // Chunked requests ask for the whole free buffer space, and the read
                            // may return fewer bytes. Other requests are capped at what is left in
                            // the stream: a 16384-byte buffer holding 1000 bytes, with 500 left in
                            // the stream, gives 500.
                            toTransfer = (o.self.FChunkedReq ? o.self.getSendBufferSize() - bytesRead :
                                    (int)SBUtils.min((long)(o.self.getSendBufferSize() - bytesRead), SBStreams.streamSize(dataStream.getStream()) - dataStream.getStream().getPosition()));
                            // bytesRead carries over between passes, so several small streams can
                            // share one send buffer.
                            bytesRead = bytesRead + dataStream.getStream().read(sendBuffer, bytesRead, toTransfer);

                            if (SBStreams.streamPosition(dataStream.getStream()) == SBStreams.streamSize(dataStream.getStream())) {
                                o.self.moveStreamsToSent(false, false);
                                lDatacnt++;
                                sentInLoop++;
                            }

                            // Keep filling the buffer while more data is queued and nothing forces sending now
                            if (o.self.FDataStreams.getCount() > 0 && !o.self.FMoreAuth && o.self.getSendBufferSize() > bytesRead
                                    && !o.self.FUsing100Continue && (!o.self.FChunkedReq || !lastChunkSkipped))
                                continue;

                            try {
                                // Chunk encoding applies only after more than one stream has been
                                // completed, since lDatacnt counts completed streams. Until then
                                // data goes out unencoded, even when FChunkedReq is set.
                                if (o.self.FChunkedReq && (lDatacnt > 1)) {

                                    shouldChunked = o.self.getUseCompression(); //use compression was set
                                    // An empty buffer is never passed to the compressor.
                                    if (shouldChunked && (o.self.FRequCompressedProcessor.getDeflated() || o.self.FRequCompressedProcessor.getGzipped()) && (bytesRead > 0)) {
                                        toSend = o.self.FRequCompressedProcessor.encodeData(sendBuffer, 0, bytesRead);
                                        sizeToSend = (toSend != null ? toSend.length : 0);
                                    }
                                    else {
                                        toSend = sendBuffer;
                                        sizeToSend = bytesRead;
                                    }

                                    pch = o.self.FReqChunkedProcessor;

                                    // The terminating chunk is produced only when the queue is
                                    // empty and the event has signalled the end.
                                    toSend = (o.self.FDataStreams.getCount() == 0) && lastChunkSkipped ? pch.encodeLastData(toSend, 0, sizeToSend) : pch.encodeData(toSend, 0, sizeToSend);

                                    if (toSend != null)
                                        sizeToSend = toSend.length;
                                    else
                                        sizeToSend = 0;
                                }
                                else {
                                    toSend = sendBuffer;
                                    sizeToSend = bytesRead;
                                }

                                if (sizeToSend > 0) {
                                    o.self.doSendData(toSend, 0, sizeToSend);

                                    o.self.sendData(toSend, 0, sizeToSend);

                                    // Encoded output is a separate array and is released here.
                                    // sendBuffer is reused and is released only in the finally
                                    // block.
                                    if (sendBuffer != toSend) {
                                        byte[][] destAry_40 = new byte[1][];
                                        ArrayHelper.initElement(destAry_40, 0);
                                        destAry_40[0] = toSend;
                                        SBUtils.releaseArray(destAry_40);
                                    }

                                    o.self.FDataSentInRequest = true;
                                    // Counts bytes as sent, after compression and chunk framing,
                                    // so the total can differ from FToUpload.
                                    o.self.FUploaded += sizeToSend;

                                    o.self.doProgress(o.self.FToUpload, o.self.FUploaded, abort);

                                    // Abort from progress cancels the request without leaving the
                                    // loop here.
                                    if (TSBBoolean.assign(abort))
                                        o.self.cancelRequest();
                                }

                                bytesRead = 0;
                            } catch (EObnoRixError e_18) {

                                TElDumper debug_dll = SBDumper.Dumper;
                                if (debug_dll != null && debug_dll.getLevel().fpcOrdinal() != 0) {
                                    SBDumper.Dumper.writeException(TSBDumperDetailLevel.ddlDebug,"HTTPClient","SBHTTPSClient","TElHTTPSClient","PerformExchange",e_18);
                                }

                                // The error code is kept and further sending stops. It is raised
                                // as a lost connection once the socket has nothing to read.
                                Result = e_18.getErrorCode();
                                abortCurrent = true;
                            } catch (Exception e_17) {

                                // The default handler decides whether the exception propagates;
                                // otherwise sending just stops.
                                if (SBBaseClasses.defaultExceptionHandler(e_17)) {
                                    throw e_17;
                                }
                                abortCurrent = true;
                            }

                            if (o.self.FUsing100Continue) {

                                // Waits for 100 Continue until it arrives or the socket timeout is
                                // used up; a timeout of 0 waits without limit. sleepSum is never
                                // reset, so it totals the wait across all sends in this call.
                                while (!o.self.F100ContinueReceived && (o.self.getSocketTimeout() > sleepSum || o.self.getSocketTimeout() == 0)) {

                                    dc = SBUtils.utcNow();
                                    if (!o.self.doMessageLoop(true))
                                        throw new EElSSLClientConnectionLostError(0x12001, "");
                                    else if (!o.self.FSocket.canReceive(200)) {
                                        if (abortCurrent)
                                            throw new EElSSLClientConnectionLostError(Result, "");
                                    }
                                    else {
                                        o.self.FClient.dataAvailable();
                                    }

                                    // Adding 0.5 before rounding makes every poll count at least 1
                                    // ms toward the timeout. For example, 0 ms elapsed adds 1, and
                                    // 200 ms adds 201.
                                    sleepSum = sleepSum + Math.round(SBUtils.utcNow().getTime() - dc.getTime() + 0.5F);
                                }
                            }

                            // The request is complete when the queue is empty and no event data is
                            // still expected. If headers were already parsed while sending, an
                            // empty call lets response handling continue in the new stage.
                            if (o.self.FDataStreams.getCount() == 0 && (!o.self.FReadUsingEvent || lastChunkSkipped)) {
                                o.self.dataRequestSent();
                                o.self.FConnStage = TSBHTTPClientConnStage.csResponse;
                                if (o.self.FHeaderParsed) {
                                    o.self.handleIncomingData(o.self.FClient, SBUtils.emptyArray());
                                }
                            }
                        }

                        // Poll for incoming data; wait only in connection stage 2
                        exchangeTime = 200;
                        if (o.self.FConnStage.fpcOrdinal() != 2)
                            exchangeTime = 0;

                        // With nothing to read after a send error, the stored error code is raised
                        // as a lost connection.
                        if (!o.self.FSocket.canReceive(exchangeTime)) {
                            if (abortCurrent)
                                throw new EElSSLClientConnectionLostError(Result, "");
                        }
                        else {
                            o.self.FClient.dataAvailable();
                        }
                    } catch (EElSocketClientConnectionLostError e_14) {

                        // Result is passed in an array so the handler can change it.
                        int[] tempResult = {Result};
                        performExchangeHandleConnCloseException(o, e_14, e_14.getErrorCode(), tempResult);
                        Result = tempResult[0];
                        break;
                    } catch (EElSSLClientConnectionLostError e_15) {

                        int[] tempResult = {Result};
                        performExchangeHandleConnCloseException(o, e_15, e_15.getErrorCode(), tempResult);
                        Result = tempResult[0];
                        break;
                    } catch (Exception e_16) {

                        // On any other error every queued stream is forced to the sent list and
                        // freed, and the connection is closed before rethrowing.
                        moveStreamsToSent(true, true);
                        o.self.freeAfterReceiving();

                        o.self.close(true);

                        throw e_16;
                    }

                } //while

                if (o.self.FIntoDataRedirection)
                {
                   o.self.returnSentStreams();
                }

        } //cur_blk_152
        } finally
        {
           // Runs on every exit path, including errors and the early abort.
           byte[][] destAry_41 = new byte[1][];
           ArrayHelper.initElement(destAry_41, 0);
           destAry_41[0] = sendBuffer;
           SBUtils.releaseArray(destAry_41);
        }
        } catch (Throwable undeclared) {
            throw rethrow(undeclared);
        }

        return Result;
	 }
  
	/**
	 * Sends one request and returns the server status code. Throws if the connection cannot be
	 * opened or is lost. On any error the connection is closed and the queued data streams are
	 * freed.
	 */
	public final int performRequest(int method, final String url) {
		try {
		SBHTTPSClientRequestVars nestedVars = new SBHTTPSClientRequestVars();
		nestedVars.self = this;
		int result;
		int exchangeResult;
		String s;
		boolean wasActive;
		boolean closedOnOpen;
		int retryCount;

		closedOnOpen = false;
		
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
			String[] msg = new String[1];
			ArrayHelper.initStrings(msg, 0);
			msg[0] = "";
			ArrayHelper.concat(msg, "Method: ", SBStrUtils.intToStr(method));
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "HTTPClient", "SBHTTPSClient", "TElHTTPSClient", "PerformRequest", msg[0]);
			String[] msg1 = new String[1];
			ArrayHelper.initStrings(msg1, 0);
			msg1[0] = "";
			ArrayHelper.concat(msg1, "URL: ", url);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "HTTPClient", "SBHTTPSClient", "TElHTTPSClient", "PerformRequest", msg1[0]);
		}   
		
		SBUtils.checkLicenseKey();
		// Throws only when a license key is set and neither package is included. With no key set,
		// this check lets the call through.
		if (SBUtils.swSLicenseKeySet() && !SBUtils.swSPackageIncluded(11) && !SBUtils.swSPackageIncluded(12)) {
		    throw new EElLicenseError("Your ObnoRix license key doesn't enable the requested functionality. Please check if you have a license for the components that you are trying to use.");
		}	
		
		SBRandom.sbRndSeed(SBUtils.emptyArray());
		
    FDocumentStarted = false;
    resetConnectionComplete();
		
		resetAuth();
		
		FRequestMethod = method;
      
		try {
		try {
      retryCount = 0;
      do {
          // A pending relocation URL overrides the caller's URL. The caller's URL is trimmed
          // before use.
          if (!SBStrUtils.stringIsEmpty(FRelocationURL))
            s = FRelocationURL;
          else
            s = SBStrUtils.stringTrim(url);
          
          // reset the socket if the server has closed it
          if (getActive() && FSocket.canReceive(0)) {
              performRequestResetClosedSocket(nestedVars);
          }
          
          // initialize parameters
          initiateRequest(FRequestMethod, s);

          initBeforeSending();
          // whether an already open connection is being reused
          wasActive = getActive();
  
          // Cleared on every pass. The loop repeats only if the exchange sets it again.
          FDoReconnect = false;
          // open connection if it has been closed
          if (!getActive()) {
              try {
                open();
              } catch (EElSSLClientConnectionLostError E) {
                  if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
                      SBDumper.Dumper.writeException(TSBDumperDetailLevel.ddlDebug, "HTTPClient", "SBHTTPSClient", "TElHTTPSClient", "PerformRequest",
                              E);
                  }

                  close(true);
                  // Marks the connection as already closed, so the outer catch does not call
                  // close(true) a second time.
                  closedOnOpen = true;
                
                  throw new EElHTTPSConnectionShutdownError(100353, "Connection failed due to error %d", E.getErrorCode());
              }
              catch (EElSimpleSSLClientError E2)
              {
                  if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
                      SBDumper.Dumper.writeException(TSBDumperDetailLevel.ddlDebug, "HTTPClient", "SBHTTPSClient", "TElHTTPSClient", "PerformRequest",
                              E2);
                  }

                  close(true);
                  closedOnOpen = true;
                  
                  String _tmp = "Connection failed due to error %d";
                  // Certificate validation failures keep code 100353 but get their own message, so
                  // callers can tell them apart by text.
                  if (SBSSLCommon.isCertificateValidationError(E2.getErrorCode())) {
                      _tmp = "TLS certificate validation failed: error %d; the connection will be terminated";
                  }
                  
                  throw new EElHTTPSConnectionShutdownError(100353, _tmp, E2.getErrorCode());
              }
          }
  
          // save host and port
          FConnStage = TSBHTTPClientConnStage.csRequest;
          FPrevHost = FTargetHost;
          // Only the low 16 bits are kept in a short, so ports above 32767 are stored as negative
          // values: 443 stays 443, but 65535 becomes -1.
          FPrevPort = (short)(FTargetPort & 0xffff);
  
          // initiate an HTTP request
          exchangeResult = performExchange();
  
          // if error is not serious, reestablish the connection to the server
          if (exchangeResult != 0)
          {
            // Only the first failure on a connection that was reused and before any request data
            // went out takes this path. Setting retryCount makes any later failure break out with
            // -1.
            if (wasActive && (retryCount == 0)
                && (!FDataSentInRequest))
            {
              // this is the first retry attempt.
              resetConnectionPartial();
              retryCount = 1;
              result = -1;
              FDoReconnect = true;
              continue;
            }
            result = -1;
            break;
          }

          // A completed exchange still yields -1 if the response header was never parsed.
          if (!FHeaderParsed)
            result = -1;
          else
            result = FServerStatusCode;
          // The connection is closed when the server does not keep it alive. Otherwise its state
          // is reset, fully or partially depending on whether a reconnect was asked for.
          if ((!FCurrentKeepAlive) && getActive())
            close(false);
          else
          {
            if (!FDoReconnect)
              resetConnectionComplete();
            else
              resetConnectionPartial();
          }
          
          // The SAML adapter sees every exchange and may change the client settings through
          // applySAMLParams. The params object is freed even when the handler throws.
          if (FSAMLAdapter != null) {
              TElHTTPSClientParams params = new TElHTTPSClientParams();
              
              try {
                  createSAMLParams(params);
                  FSAMLAdapter.handlePerformExchange(params);
                  applySAMLParams(params);
              }
              finally {
                  Object[] paramsRef = {params};
                  SBUtils.freeAndNil(paramsRef);
              }
          }
      } while (FDoReconnect);

      // A -1 result with a zero exchangeResult means the exchange finished but no header was
      // parsed. That case is reported with 100354 in place of an exchange error code.
      if (result == -1) {
          if (exchangeResult == 0) {
              throw new EElHTTPSConnectionShutdownError(100363, "Connection lost due to error %d", 100354);
          }
          throw new EElSSLClientConnectionLostError(100363, "Connection lost due to error %d", exchangeResult);
      }
		}
		finally { 
			// Runs on every exit, so the data streams queued by post are freed after a single
			// request and event reading is switched off again.
			freeDataStreams();
			FReadUsingEvent = false;
		}
		}
		catch (Exception E) {
			// the connection has already been closed when opening it failed
			if (!closedOnOpen) {
			    close(true);
			}
			throw E;
		}

		return result;
		} catch (Throwable thrown) {
			throw rethrow(thrown);
		}
	}                                   

	
	public final int post(final String url) {
		int result;
		if ((SBDumper.Dumper != null) && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
			String[] msg = new String[1];
			ArrayHelper.initStrings(msg, 0);
			msg[0] = "";
			ArrayHelper.concat(msg, "URL: ", url);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "HTTPClient", "SBHTTPSClient", "TElHTTPSClient", "Post", msg[0]); 
		}
		
		// No body stream is queued here. FReadUsingEvent is set for this request and cleared again
		// by performRequest.
		FReadUsingEvent = true;
		
		FDataStreams.clear();
		FRequestParameters.setContentLength(-1);

		// request method 2: POST
		result = performRequest(2, url);
		if ((SBDumper.Dumper != null) && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
			String[] msg = new String[1];
			ArrayHelper.initStrings(msg, 0);
			msg[0] = "";
			ArrayHelper.concat(msg, "Result: ", SBStrUtils.intToStr(result));
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "HTTPClient", "SBHTTPSClient", "TElHTTPSClient", "Post", msg[0]); 
		}      
		return result;
	}                             

	public final int post(final String url, final String content)
	{
		int result;
		if ((SBDumper.Dumper != null) && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
			String[] msg = new String[1];
			ArrayHelper.initStrings(msg, 0);
			msg[0] = "";
			ArrayHelper.concat(msg, "URL: ", url);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "HTTPClient", "SBHTTPSClient", "TElHTTPSClient", "Post", msg[0]); 
			String[] msg1 = new String[1];
			ArrayHelper.initStrings(msg1, 0);
			msg1[0] = "";
			ArrayHelper.concat(msg1, "Content: ", content);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "HTTPClient", "SBHTTPSClient", "TElHTTPSClient", "Post", msg1[0]); 
		}      
				
		TElMemoryStream contentStream = new TElMemoryStream();
	    // The string is sent as UTF-8. A null byte array writes nothing, giving an empty body.
	    byte[] bytes = SBStrUtils.strToUTF8(content);
		contentStream.write(bytes, 0, bytes != null ? bytes.length : 0);
		byte[][] bytesRef = new byte[1][];
		ArrayHelper.initByteArrays(bytesRef, 0);
		bytesRef[0] = bytes;
		// The temporary byte array is released once its bytes have been copied into the stream.
		SBUtils.releaseArray(bytesRef);
		// Rewound so the body is read from its first byte.
		contentStream.setPosition(0);

		FDataStreams.clear();
		// The data stream owns the memory stream, so it is freed together with the queued streams.
		FDataStreams.add_2(new TElDataStream(contentStream, true));

		FRequestParameters.setContentLength(-1);

		result = performRequest(2, url);
		if ((SBDumper.Dumper != null) && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
			String[] msg = new String[1];
			ArrayHelper.initStrings(msg, 0);
			msg[0] = "";
			ArrayHelper.concat(msg, "Result: ", SBStrUtils.intToStr(result));
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "HTTPClient", "SBHTTPSClient", "TElHTTPSClient", "Post", msg[0]); 
	    }      
		return result;    
	}

	public final int post(final String url, final TElStream content, boolean ownsData)
	{
		int result;
		if ((SBDumper.Dumper != null) && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
			String[] msg = new String[1];
			ArrayHelper.initStrings(msg, 0);
			msg[0] = "";
			ArrayHelper.concat(msg, "URL: ", url);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "HTTPClient", "SBHTTPSClient", "TElHTTPSClient", "Post", msg[0]); 
			if (content == null) {
			    SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "HTTPClient", "SBHTTPSClient", "TElHTTPSClient", "Post", "Content: empty"); 
			}
			else {
			    SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, "HTTPClient", "SBHTTPSClient", "TElHTTPSClient", "Post", "Content:"); 
			    SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlTrace, "HTTPClient", "SBHTTPSClient", "TElHTTPSClient", "Post", content);
			}
			String[] msg1 = new String[1];
			ArrayHelper.initStrings(msg1, 0);
			msg1[0] = "";
			ArrayHelper.concat(msg1, "CloseStream: ", SBUtils.sbBoolToStr(ownsData));
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "HTTPClient", "SBHTTPSClient", "TElHTTPSClient", "Post", msg1[0]); 
		}
	
		FDataStreams.clear();
		// ownsData decides whether the caller's stream is freed with the queued streams. A null
		// stream is queued as given.
		FDataStreams.add_2(new TElDataStream(content, ownsData));
		FRequestParameters.setContentLength(-1);
	    
		result = performRequest(2, url);
	    if ((SBDumper.Dumper != null) && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
			String[] msg = new String[1];
			ArrayHelper.initStrings(msg, 0);
			msg[0] = "";
			ArrayHelper.concat(msg, "Result: ", SBStrUtils.intToStr(result));
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "HTTPClient", "SBHTTPSClient", "TElHTTPSClient", "Post", msg[0]); 
	    }      
	    
		return result;
	}
	
	public final int post(final String url, final byte[] content) {
		int result;
		if ((SBDumper.Dumper != null) && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
			String[] msg = new String[1];
			ArrayHelper.initStrings(msg, 0);
			msg[0] = "";
			ArrayHelper.concat(msg, "URL: ", url);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "HTTPClient", "SBHTTPSClient", "TElHTTPSClient", "Post", msg[0]); 
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, "HTTPClient", "SBHTTPSClient", "TElHTTPSClient", "Post", "Content:"); 
			SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlTrace, "HTTPClient", "SBHTTPSClient", "TElHTTPSClient", "Post", content, 0, content != null ? content.length : 0); 
		}      
		TElMemoryStream contentStream = new TElMemoryStream();
		// A null array writes nothing and posts an empty body.
		contentStream.write(content, 0, content != null ? content.length : 0);
		contentStream.setPosition(0);

		FDataStreams.clear();
		FDataStreams.add_2(new TElDataStream(contentStream, true));
		FRequestParameters.setContentLength(-1);
	    
		result = performRequest(2, url);
	    if ((SBDumper.Dumper != null) && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
			String[] msg = new String[1];
			ArrayHelper.initStrings(msg, 0);
			msg[0] = "";
			ArrayHelper.concat(msg, "Result: ", SBStrUtils.intToStr(result));
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "HTTPClient", "SBHTTPSClient", "TElHTTPSClient", "Post", msg[0]); 
	    }      
		return result;
	}
	
	public final int postMultipart(final String url, final TSBHTTPMultipartMode subMode, final String subType, final String subName, final String subFilename, final TElHTTPMultipartWriterList parts) 
	{
		// Passes an empty string for the final argument.
		return postMultipart(url, subMode, subType, subName, subFilename, parts, "");
	}

    // Boundary value announced in the Content-Type header
    private static final String DEFAULT_BOUNDARY = SBStrUtils.stringSubstring("-----------------------------114781935816962", 3, 42);

    /**
     * Builds a multipart body from partsList and posts it to url, returning performRequest's
     * result. An empty or null partsList throws, but only after earlier body streams are dropped.
     */
    public final int postMultipart(String url, TSBHTTPMultipartMode multipartMode, String relatedStart, String relatedStartInfo, String relatedType, TElHTTPMultipartWriterList partsList, String charset) {
        SBHTTPSClientPostMultipartVars m = new SBHTTPSClientPostMultipartVars();
        m.Charset = charset;
        m.self = this;
        m.MultipartMode = multipartMode;
        if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal()) != 0)
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "HTTPClient", "SBHTTPSClient", "TElHTTPSClient", "PostMultipart", "URL: " + url);
        if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal()) != 0)
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "HTTPClient", "SBHTTPSClient", "TElHTTPSClient", "PostMultipart", "MultipartMode: " + SBStrUtils.intToStr(m.MultipartMode.fpcOrdinal()));
        if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal()) != 0)
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "HTTPClient", "SBHTTPSClient", "TElHTTPSClient", "PostMultipart", "RelatedStart: " + relatedStart);
        if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal()) != 0)
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "HTTPClient", "SBHTTPSClient", "TElHTTPSClient", "PostMultipart", "RelatedStartInfo: " + relatedStartInfo);
        if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal()) != 0)
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "HTTPClient", "SBHTTPSClient", "TElHTTPSClient", "PostMultipart", "RelatedType: " + relatedType);
        if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal()) != 0)
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "HTTPClient", "SBHTTPSClient", "TElHTTPSClient", "PostMultipart", "Charset: " + m.Charset);
        // Drops streams from an earlier request so the body holds only these parts, and resets the
        // length so an old value is not reused.
        m.self.FDataStreams.clear();
        m.self.FRequestParameters.setContentLength(-1L);

        if ((partsList == null) || (partsList.getCount() == 0)) {
            throw new EElHTTPSError("Invalid PartsList parameter");
        }
        String contentTypeStr;
        // Ordinal 1 always writes start, even when empty; start-info and type are added only when
        // non-empty.
        if (m.MultipartMode.fpcOrdinal() == 1) {
            contentTypeStr = "multipart/related; boundary=" + DEFAULT_BOUNDARY + "; start=\"" + relatedStart + '"';
            if ((relatedStartInfo == null ? 0 : relatedStartInfo.length()) > 0)
                contentTypeStr = contentTypeStr + "; start-info=\"" + relatedStartInfo + '"';
            if ((relatedType == null ? 0 : relatedType.length()) > 0)
                contentTypeStr = contentTypeStr + "; type=\"" + relatedType + '"';

            m.self.FRequestParameters.setContentType(contentTypeStr);
        } else {
            // For ordinals other than 0 and 1 the content type set earlier is kept.
            if (m.MultipartMode.fpcOrdinal() == 0) {
                m.self.FRequestParameters.setContentType("multipart/form-data; boundary=" + DEFAULT_BOUNDARY);
            }
            // contentTypeStr is reused below as the per-part header buffer.
            contentTypeStr = "";
        }
        if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal()) != 0)
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "HTTPClient", "SBHTTPSClient", "TElHTTPSClient", "PostMultipart", "PartsList:");
        int i = 0;
        int stop = partsList.getCount() - 1;
        if (stop >= 0) {
            // Runs i from 0 to stop inclusive; the check above guarantees at least one pass.
            do {
                TElHTTPMultipartWriterPart part = partsList.getPart(i);
                if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal()) != 0)
                    SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "HTTPClient", "SBHTTPSClient", "TElHTTPSClient", "PostMultipart", postMultipartFormatPartHeaders(m, part));
                contentTypeStr = "-----------------------------114781935816962" + "\r\n" + postMultipartFormatPartHeaders(m, part) + "\r\n";
                // The CRLF before a delimiter belongs to the delimiter, so it is only added from
                // the second part on.
                if (i > 0)
                    contentTypeStr = "\r\n" + contentTypeStr;
                // A part without a stream is sent as one UTF-8 chunk with its field value appended
                // to its headers.
                if (part.getStream() == null) {
                    String info = contentTypeStr + part.getFieldValue();
                    byte[] b = SBStrUtils.strToUTF8(info);
                    m.self.FDataStreams.add_2(new TElDataStream(b));
                } else {
                    byte[] b = SBStrUtils.strToUTF8(contentTypeStr);
                    m.self.FDataStreams.add_2(new TElDataStream(b));
                    m.self.FDataStreams.add_2(new TElDataStream(part.getStream(), part.getCloseStream()));
                }
                i++;
            } while (!(stop <= (i - 1)));
        }
        // The closing delimiter ends with "--", marking the last part.
        String str = "\r\n" + "-----------------------------114781935816962" + "--" + "\r\n";
        byte[] b = SBUtils.bytesOfString(str);
        m.self.FDataStreams.add_2(new TElDataStream(b));

        SBUtils.releaseArray(new byte[][] { b });
        SBUtils.releaseString(new String[] { "-----------------------------114781935816962" });
        SBUtils.releaseString(new String[] { contentTypeStr });
        int result = m.self.performRequest(2, url);
        if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal()) != 0)
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "HTTPClient", "SBHTTPSClient", "TElHTTPSClient", "PostMultipart", "Result: " + SBStrUtils.intToStr(result));
        return result;
    }

    public final int postMultipart(String url, TSBHTTPMultipartMode multipartMode, TElHTTPMultipartWriterList partsList) {
        int result = postMultipart(url, multipartMode, "", "", "", partsList);
        return result;
    }

    public final int postWebForm(
            String url, TElStringList textOnlyFormData, String controlName, String fileName, TElStream dataStream, String contentType, boolean closeDataStream) {
        int result = postWebForm(url, textOnlyFormData, controlName, fileName, dataStream, contentType, closeDataStream, "");
        return result;
    }

	/**
	 * Builds the body from Fields, plus an optional file part, into FDataStreams, then sends it.
	 * Without Content the body is URL-encoded fields; with Content it is multipart/form-data. The
	 * result of performRequest is returned and logged.
	 */
	public final int postWebForm(String URL, TElStringList Fields, String FileField, String FileName, TElStream Content, String ContentType, boolean CloseStream, String Charset)
	{
		int Result = 0;
		int i = 0;
		byte[] a = null;
		String kvp = "";
		TSBBoolean hasEquals = new TSBBoolean();
		String Name = "";
		String Value = "";
		String Boundary = "";
		byte[] b = null;
		String c = "";
		String d = "";
		TElMemoryStream ms = null;
		TElDumper dumper = SBDumper.Dumper;
		// Logging runs only when a dumper exists and its level is not zero; the file bytes are
		// dumped only at trace level.
		if (dumper != null && dumper.getLevel().fpcOrdinal() != 0)
			{
				dumper = SBDumper.Dumper;
				TSBDumperDetailLevel ddlDebug = TSBDumperDetailLevel.ddlDebug;
				String[] tempVar = new String[1];
				ArrayHelper.initElement(tempVar, 0);
				tempVar[0] = "";
				ArrayHelper.concat(tempVar, "URL: ", URL);
				dumper.writeString(ddlDebug, "HTTPClient", "SBHTTPSClient", "TElHTTPSClient", "PostWebForm", tempVar[0]);
				dumper = SBDumper.Dumper;
				if (Fields == null)
					dumper.writeString(ddlDebug, "HTTPClient", "SBHTTPSClient", "TElHTTPSClient", "PostWebForm", "Fields: empty");
				else
				{
					dumper.writeString(ddlDebug, "HTTPClient", "SBHTTPSClient", "TElHTTPSClient", "PostWebForm", "Fields:");
					for (i = 0; i < Fields.getCount(); i++)
						SBDumper.Dumper.writeString(ddlDebug, "HTTPClient", "SBHTTPSClient", "TElHTTPSClient", "PostWebForm", Fields.getString(i));
				}
				dumper = SBDumper.Dumper;
				String[] tempVar2 = new String[1];
				ArrayHelper.initElement(tempVar2, 0);
				tempVar2[0] = "";
				ArrayHelper.concat(tempVar2, "FileField: ", FileField);
				dumper.writeString(ddlDebug, "HTTPClient", "SBHTTPSClient", "TElHTTPSClient", "PostWebForm", tempVar2[0]);
				dumper = SBDumper.Dumper;
				String[] tempVar3 = new String[1];
				ArrayHelper.initElement(tempVar3, 0);
				tempVar3[0] = "";
				ArrayHelper.concat(tempVar3, "FileName: ", FileName);
				dumper.writeString(ddlDebug, "HTTPClient", "SBHTTPSClient", "TElHTTPSClient", "PostWebForm", tempVar3[0]);
				if (Content == null)
					SBDumper.Dumper.writeString(ddlDebug, "HTTPClient", "SBHTTPSClient", "TElHTTPSClient", "PostWebForm", "Content: empty");
				else
				{
					TSBDumperDetailLevel ddlTrace = TSBDumperDetailLevel.ddlTrace;
					SBDumper.Dumper.writeString(ddlTrace, "HTTPClient", "SBHTTPSClient", "TElHTTPSClient", "PostWebForm", "FileStream:");
					SBDumper.Dumper.writeBinary(ddlTrace, "HTTPClient", "SBHTTPSClient", "TElHTTPSClient", "PostWebForm", Content);
				}
				dumper = SBDumper.Dumper;
				String[] tempVar4 = new String[1];
				ArrayHelper.initElement(tempVar4, 0);
				tempVar4[0] = "";
				ArrayHelper.concat(tempVar4, "ContentType: ", ContentType);
				dumper.writeString(ddlDebug, "HTTPClient", "SBHTTPSClient", "TElHTTPSClient", "PostWebForm", tempVar4[0]);
				dumper = SBDumper.Dumper;
				String[] tempVar5 = new String[1];
				ArrayHelper.initElement(tempVar5, 0);
				tempVar5[0] = "";
				ArrayHelper.concat(tempVar5, "Charset: ", Charset);
				dumper.writeString(ddlDebug, "HTTPClient", "SBHTTPSClient", "TElHTTPSClient", "PostWebForm", tempVar5[0]);
				dumper = SBDumper.Dumper;
				String[] tempVar6 = new String[1];
				ArrayHelper.initElement(tempVar6, 0);
				tempVar6[0] = "";
				ArrayHelper.concat(tempVar6, "CloseStream: ", SBUtils.sbBoolToStr(CloseStream));
				dumper.writeString(ddlDebug, "HTTPClient", "SBHTTPSClient", "TElHTTPSClient", "PostWebForm", tempVar6[0]);
			}
		TSBBoolean.assign(false).fpcDeepCopy(hasEquals);
		// Streams left over from an earlier request must not be sent again with this body.
		FDataStreams.clear();
		// The length is not computed here; -1 is set before any stream is added.
		FRequestParameters.setContentLength(-1L);
		// With no Content the body is URL-encoded pairs. If Fields is null, no stream is added and
		// the body is empty.
		if (Content == null)
		{
			if (!SBStrUtils.stringIsEmpty(ContentType))
				FRequestParameters.setContentType(ContentType);
			else
				FRequestParameters.setContentType("application/x-www-form-urlencoded");
			if (Fields != null)
			{
				b = new byte[0];
				for (i = 0; i < Fields.getCount(); i++)
				{
					kvp = Fields.getString(i);
					String[] tempVar7 = new String[1];
					ArrayHelper.initElement(tempVar7, 0);
					tempVar7[0] = Name;
					String[] tempVar8 = new String[1];
					ArrayHelper.initElement(tempVar8, 0);
					tempVar8[0] = Value;
					splitParam(kvp, tempVar7, tempVar8, hasEquals);
					Name = tempVar7[0];
					Value = tempVar8[0];
					// When splitParam reports no '=', a name ending in '=' is handled apart from a
					// bare name.
					if (!TSBBoolean.assign(hasEquals))
					{
						if ((Name).charAt((Name == null ? 0 : Name.length()) - 1) != (char) '=')
							d = SBEncoding.urlEncode(Name, Charset);
						else
						{
							c = SBStrUtils.stringSubstring((Name), 1, Name.length() - 1);
							{
								String[] tempVar9 = new String[1];
								ArrayHelper.initElement(tempVar9, 0);
								tempVar9[0] = d;
								ArrayHelper.concat(tempVar9, SBEncoding.urlEncode(c, Charset), "=");
								d = tempVar9[0];
							}
							{
								String[] tempVar10 = new String[1];
								ArrayHelper.initElement(tempVar10, 0);
								tempVar10[0] = c;
								SBUtils.releaseString(tempVar10);
							}
						}
					}
					else
					{
						String[] tempVar11 = new String[1];
						ArrayHelper.initElement(tempVar11, 0);
						tempVar11[0] = d;
						String[] tempVar12 = new String[3];
						ArrayHelper.initElement(tempVar12, 0);
						tempVar12[0] = SBEncoding.urlEncode(Name, Charset);
						tempVar12[1] = "=";
						tempVar12[2] = SBEncoding.urlEncode(Value, Charset);
						ArrayHelper.concatAll(tempVar11, tempVar12);
						d = tempVar11[0];
					}
					// Pairs are joined with '&', with none before the first, e.g. "a=1&b=2".
					if (i != 0)
					{
						String[] tempVar13 = new String[1];
						ArrayHelper.initElement(tempVar13, 0);
						tempVar13[0] = "";
						ArrayHelper.concat(tempVar13, "&", d);
						a = SBUtils.bytesOfString(tempVar13[0]);
					}
					else
						a = SBUtils.bytesOfString(d);
					byte[] joined = SBUtils.sbConcatArrays(b, a);
					{
						byte[][] tempVar14 = new byte[1][];
						ArrayHelper.initByteElement(tempVar14, 0);
						tempVar14[0] = b;
						SBUtils.releaseArray(tempVar14);
					}
					{
						byte[][] tempVar15 = new byte[1][];
						ArrayHelper.initByteElement(tempVar15, 0);
						tempVar15[0] = a;
						SBUtils.releaseArray(tempVar15);
					}
					b = joined;
				}
				// The memory stream is added with true, so the list owns it; position 0 makes it
				// read from the start.
				ms = new TElMemoryStream();
				ms.write(b, 0, b != null ? b.length : 0);
				{
					byte[][] tempVar16 = new byte[1][];
					ArrayHelper.initByteElement(tempVar16, 0);
					tempVar16[0] = b;
					SBUtils.releaseArray(tempVar16);
				}
				ms.setPosition(0L);
				FDataStreams.add_2(new TElDataStream(ms, true));
			}
		}
		else
		{
			// Without a given type, the file part is labelled application/octet-stream.
			if (SBStrUtils.stringIsEmpty(ContentType))
				ContentType = "application/octet-stream";
			// prepare content type & boundary
			Boundary = "-----------------------------114782935826962";
			{
				String[] tempVar17 = new String[1];
				ArrayHelper.initElement(tempVar17, 0);
				tempVar17[0] = "";
				// Body delimiters use Boundary as it is. Under the multipart rule a delimiter is
				// "--" plus the header's boundary, so the value taken here must be Boundary
				// without its first two dashes. Keep the literal and these bounds in step.
				ArrayHelper.concat(tempVar17, "multipart/form-data; boundary=", SBStrUtils.stringSubstring(Boundary, 3, 42));
				FRequestParameters.setContentType(tempVar17[0]);
			}
			// prepare header
			b = new byte[0];
			// Each field becomes its own part ahead of the file part. A field without '=' is sent
			// with an empty value.
			if (Fields != null && Fields.getCount() > 0)
			{
				for (i = 0; i < Fields.getCount(); i++)
				{
					kvp = Fields.getString(i);
					String[] tempVar18 = new String[1];
					ArrayHelper.initElement(tempVar18, 0);
					tempVar18[0] = Name;
					String[] tempVar19 = new String[1];
					ArrayHelper.initElement(tempVar19, 0);
					tempVar19[0] = Value;
					splitParam(kvp, tempVar18, tempVar19, hasEquals);
					Name = tempVar18[0];
					Value = tempVar19[0];
					if (TSBBoolean.not(hasEquals))
						Value = "";
					d = encodeFormData(Name, Value, Boundary);
					// Field parts are written as UTF-8, while the other parts use bytesOfString.
					a = SBStrUtils.strToUTF8(d);
					byte[] joined = SBUtils.sbConcatArrays(b, a);
					{
						byte[][] tempVar20 = new byte[1][];
						ArrayHelper.initByteElement(tempVar20, 0);
						tempVar20[0] = b;
						SBUtils.releaseArray(tempVar20);
					}
					{
						byte[][] tempVar21 = new byte[1][];
						ArrayHelper.initByteElement(tempVar21, 0);
						tempVar21[0] = a;
						SBUtils.releaseArray(tempVar21);
					}
					b = joined;
				}
			}
			ms = new TElMemoryStream();
			ms.write(b, 0, b != null ? b.length : 0);
			{
				byte[][] tempVar22 = new byte[1][];
				ArrayHelper.initByteElement(tempVar22, 0);
				tempVar22[0] = b;
				SBUtils.releaseArray(tempVar22);
			}
			ms.setPosition(0L);
			// The stream order is the body order: field parts, file-part headers, file content,
			// then the closing delimiter. Reordering the adds breaks the body.
			FDataStreams.add_2(new TElDataStream(ms, true));
			// prepare middle
			ms = new TElMemoryStream();
			{
				String[] tempVar23 = new String[1];
				ArrayHelper.initElement(tempVar23, 0);
				tempVar23[0] = "";
				String[] tempVar24 = new String[11];
				ArrayHelper.initElement(tempVar24, 0);
				tempVar24[0] = Boundary;
				tempVar24[1] = "\r\n";
				tempVar24[2] = "Content-Disposition: form-data; name=\"";
				// Field and file names are encoded with Charset; the blank line after Content-Type
				// ends the part headers.
				tempVar24[3] = encodeFieldValue(FileField, Charset);
				tempVar24[4] = "\"; filename=\"";
				tempVar24[5] = encodeFieldValue(FileName, Charset);
				tempVar24[6] = "\"";
				tempVar24[7] = "\r\n";
				tempVar24[8] = "Content-Type: ";
				tempVar24[9] = ContentType;
				tempVar24[10] = "\r\n\r\n";
				ArrayHelper.concatAll(tempVar23, tempVar24);
				b = SBUtils.bytesOfString(tempVar23[0]);
			}
			ms.write(b, 0, b != null ? b.length : 0);
			ms.setPosition(0L);
			FDataStreams.add_2(new TElDataStream(ms, true));
			// prepare file stream
			FDataStreams.add_2(new TElDataStream(Content, CloseStream));
			// prepare ending
			{
				String[] tempVar25 = new String[1];
				ArrayHelper.initElement(tempVar25, 0);
				tempVar25[0] = "";
				String[] tempVar26 = new String[4];
				ArrayHelper.initElement(tempVar26, 0);
				tempVar26[0] = "\r\n";
				tempVar26[1] = Boundary;
				// The CRLF before Boundary ends the file data, and the trailing "--" marks the
				// final delimiter of the body.
				tempVar26[2] = "--";
				tempVar26[3] = "\r\n";
				ArrayHelper.concatAll(tempVar25, tempVar26);
				b = SBUtils.bytesOfString(tempVar25[0]);
			}
			ms = new TElMemoryStream();
			ms.write(b, 0, b != null ? b.length : 0);
			{
				byte[][] tempVar27 = new byte[1][];
				ArrayHelper.initByteElement(tempVar27, 0);
				tempVar27[0] = b;
				SBUtils.releaseArray(tempVar27);
			}
			ms.setPosition(0L);
			FDataStreams.add_2(new TElDataStream(ms, true));
		}
		Result = performRequest(2, URL);
		String[] tempVar28 = new String[1];
		ArrayHelper.initElement(tempVar28, 0);
		tempVar28[0] = Boundary;
		SBUtils.releaseString(tempVar28);
		String[] tempVar29 = new String[1];
		ArrayHelper.initElement(tempVar29, 0);
		tempVar29[0] = Name;
		SBUtils.releaseString(tempVar29);
		String[] tempVar30 = new String[1];
		ArrayHelper.initElement(tempVar30, 0);
		tempVar30[0] = Value;
		SBUtils.releaseString(tempVar30);
		String[] tempVar31 = new String[1];
		ArrayHelper.initElement(tempVar31, 0);
		tempVar31[0] = d;
		SBUtils.releaseString(tempVar31);
		dumper = SBDumper.Dumper;
		if (dumper != null && dumper.getLevel().fpcOrdinal() != 0)
			{
				dumper = SBDumper.Dumper;
				TSBDumperDetailLevel ddlDebug = TSBDumperDetailLevel.ddlDebug;
				String[] tempVar32 = new String[1];
				ArrayHelper.initElement(tempVar32, 0);
				tempVar32[0] = "";
				ArrayHelper.concat(tempVar32, "Result: ", SBStrUtils.intToStr(Result));
				dumper.writeString(ddlDebug, "HTTPClient", "SBHTTPSClient", "TElHTTPSClient", "PostWebForm", tempVar32[0]);
			}
		return Result;
	}
	
	/**
	 * Buffer2 is a one-element in/out holder. Its entry is replaced by an empty array once its
	 * bytes have been taken over, so the caller can tell they were consumed. NoMoreData is written
	 * on every path except empty input.
	 */
	public final void processDataBlock (byte[][] Buffer2, TSBBoolean NoMoreData) {		
		TSBBoolean ContentNoMoreData = new TSBBoolean();
		TSBHTTPEncodingProcessorRef Processor = new TSBHTTPEncodingProcessorRef();
		byte[] ResultBuffer;
		byte[] SourceBuffer2 = new byte[0];
		
		int i;
		byte[] Buffer = Buffer2[0];

		TSBBoolean ActualNoMoreData = new TSBBoolean();
		int DecodedBytes = 0;
		TSBBoolean Handled = new TSBBoolean();

		// Runs once; each break is an early exit.
		do
		{
			// Null or empty input returns at once and leaves NoMoreData as the caller set it.
			if ((Buffer != null ? Buffer.length : 0) == 0)
			{
				break;
			}
			
			if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
			{
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, "HTTPClient", "SBHTTPSClient",
					"TElHTTPSClient", "ProcessDataBlock", "Buffer:");
				SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlTrace, "HTTPClient", "SBHTTPSClient", "TElHTTPSClient", "ProcessDataBlock", Buffer2[0], 0, (Buffer2[0] != null ? Buffer2[0].length : 0));
			}
			
		
			boolean HasTransferEncoding = (FTransferEncodings != null) && (FTransferEncodings.getCount() > 0);
			boolean HasContentEncoding = (FRespCompressedProcessor.getGzipped()) || (FRespCompressedProcessor.getDeflated());
			// Stays false unless a transfer decoder reports the end of its data.
			TSBBoolean.assign(false).fpcDeepCopy(ActualNoMoreData);

			if (HasTransferEncoding)
			{
				// Bytes a decoder could not use last time stay at the front of stage 0, so new
				// input is appended after them.
				FTransferEncodingStates[0] = SBUtils.sbConcatArrays(FTransferEncodingStates[0], Buffer2[0]);

				// Decode starting with the last listed encoding; state buffers are walked from the first one
				{
					int StopIndex = 0;
					int StateIndex = 0;
					// Encodings are listed in the order they were applied, so decoding walks the
					// list backwards while StateIndex walks forwards.
					i = FTransferEncodings.getCount() - 1;
					if (i >= 0)
					do
					{
						// Take the buffered data of this decoding stage
						byte[] Buffer1 = FTransferEncodingStates[StateIndex]; 
						int BufferLen = (Buffer1 != null ? Buffer1.length : 0);

						// .. and dispatch it through an appropriate encoding processor
						if (SBStrUtils.stringEquals(FTransferEncodings.getString(i), (String)"CHUNKED"))
						{
							int[] DecodedRef = {DecodedBytes};
							ResultBuffer = FRespChunkedProcessor.decodeData(Buffer1, 0, BufferLen, DecodedRef, ActualNoMoreData);
							DecodedBytes = DecodedRef[0];
						}
						else
						{
							if ((SBStrUtils.stringEquals(FTransferEncodings.getString(i), (String)"GZIP")) || 
								(SBStrUtils.stringEquals(FTransferEncodings.getString(i), (String)"DEFLATE")))
							{
								// A gzip or deflate transfer encoding needs
								// FRespTransCompressedProcessor to be in gzip or deflate mode.
								// Otherwise the block fails with error 100362.
								if ((!FRespTransCompressedProcessor.getGzipped()) && (!FRespTransCompressedProcessor.getDeflated()))
								{
									throw new EElHTTPSClientError(100362,
										"Error while decoding response Transfer-Encoding");
								}
								
								int[] DecodedRef = {DecodedBytes};
								ResultBuffer = FRespTransCompressedProcessor.decodeData(Buffer1, 0, BufferLen, DecodedRef, ActualNoMoreData);
								DecodedBytes = DecodedRef[0];
							}
							else
							{
								TSBBoolean.assign(false).fpcDeepCopy(Handled);
								doUnsupportedTransferEncoding(FTransferEncodings.getString(i), Processor, Handled);
								TElHTTPEncodingProcessor EncodingProcessor = Processor.Value;
																		
								// The handler must set Handled and also return a processor. Either
								// one alone counts as unhandled.
								if ((!TSBBoolean.and(Handled, EncodingProcessor != null)))
								{
									if (!FIgnoreUnknownTransferEncodings)
									{
										throw new EElHTTPSClientError(100361,
											"Unknown encoding in Transfer-Encoding header");
									}
									else
									{
										// When unknown encodings are ignored, the stage passes its
										// whole buffer through unchanged and counts it all as
										// consumed.
										DecodedBytes = (Buffer1 != null ? Buffer1.length : 0);
										ResultBuffer = SBStrUtils.sbCopy(Buffer1);
									}
								}
								else
								{
									int[] DecodedRef = {DecodedBytes};
									ResultBuffer = EncodingProcessor.decodeData(Buffer1, 0, BufferLen, DecodedRef, ActualNoMoreData);
									DecodedBytes = DecodedRef[0];
								}
							}
						}

						// Everything buffered has been consumed
						if (BufferLen <= DecodedBytes)
						{
							FTransferEncodingStates[StateIndex] = new byte[0];
						}
						else
						{
							// Store the rest...

							int buflen = BufferLen - DecodedBytes;

							SBUtils.sbMove(FTransferEncodingStates[StateIndex], DecodedBytes, FTransferEncodingStates[StateIndex], 0, buflen);

							FTransferEncodingStates[StateIndex] = (byte[]) ArrayHelper.copyInto(FTransferEncodingStates[StateIndex], new byte[buflen], false, true);
						}

						// The resulting buffer is appended to the next decoding stage's buffer
						FTransferEncodingStates[StateIndex + 1] = SBUtils.sbConcatArrays(FTransferEncodingStates[StateIndex + 1], ResultBuffer);
						StateIndex = StateIndex + 1;

						// The input buffer has been taken over by the first decoding stage
						if ((FTransferEncodings.getCount() - 1) == i)
						{
							Buffer2[0] = new byte[0];
						}

						i = i - 1;
					}
					while (!(i == (StopIndex-1)));
				}

				// So, taking a single buffer from the very last decoding stage
				ResultBuffer = FTransferEncodingStates[FTransferEncodingStates.length - 1];
				// Cleared so the same decoded bytes are not delivered again on the next call.
				FTransferEncodingStates[FTransferEncodingStates.length - 1] = SBUtils.emptyArray();
			}
		else
		{
			//  This means that there was no prior encodings, so we simply read it from where we have to.
			ResultBuffer = Buffer2[0];
		}

			if ((ResultBuffer != null ? ResultBuffer.length : 0) != 0)
			{
				// Pass the data through the decompressor if a content encoding is set
				TSBBoolean.assign(!HasContentEncoding).fpcDeepCopy(ContentNoMoreData);

				if (HasContentEncoding)
				{
					SourceBuffer2 = ResultBuffer;
					ResultBuffer = FRespCompressedProcessor.decodeData(SourceBuffer2, 0, (SourceBuffer2 != null ? SourceBuffer2.length : 0), new int[]{DecodedBytes}, ContentNoMoreData);

					// With a transfer encoding, Buffer2 was already emptied inside the stage loop.
					if (!HasTransferEncoding)
					{
						Buffer2[0] = new byte[0];
					}

					if ((ResultBuffer != null ? ResultBuffer.length : 0) > 0)
					{
						// Then this Decompressed data goes to buffers up to the caller
						handleReadyData(ResultBuffer);
					}
				}
				else
				{
					// Then this raw data goes to buffers up to the caller
					handleReadyData(ResultBuffer);
				}

				if ((!HasContentEncoding) && (!HasTransferEncoding))
				{
					Buffer2[0] = new byte[0];
				}

				// End of data is reported only when both the transfer layer and the content layer
				// report it.
				TSBBoolean.assign(TSBBoolean.and(ActualNoMoreData, ContentNoMoreData)).fpcDeepCopy(NoMoreData);

				// These buffers are released only after handleReadyData has returned.
				byte[][] SourceHolder = new byte[1][];
				ArrayHelper.clearElement(SourceHolder, 0);
				SourceHolder[0] = SourceBuffer2;
				SBUtils.releaseArray(SourceHolder);

				byte[][] ResultHolder = new byte[1][];
				ArrayHelper.clearElement(ResultHolder, 0);
				ResultHolder[0] = ResultBuffer;
				SBUtils.releaseArray(ResultHolder);

				if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
				{
					SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "HTTPClient", "SBHTTPSClient",
						"TElHTTPSClient", "ProcessDataBlock", "NoMoreData: " + SBUtils.sbBoolToStr(TSBBoolean.assign(NoMoreData)));
				}
				
				break;
			}
			else
			{
				// No data to process; report the end-of-data state of the transfer decoders
				ActualNoMoreData.fpcDeepCopy(NoMoreData);

				if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
				{
					SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "HTTPClient", "SBHTTPSClient",
						"TElHTTPSClient", "ProcessDataBlock", "NoMoreData: " + SBUtils.sbBoolToStr(TSBBoolean.assign(NoMoreData)));
				}
				
				break;
			}
		}
		while (!(false));
		
		
	}
	
	/**
	 * Passes a content length of -1.
	 */
	public final int put(String url) {
		return put(url, -1L);
	}
	
	public final int put(String url, long contentLength) {
		if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
		{
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "HTTPClient", "SBHTTPSClient",
				"TElHTTPSClient", "Put", "URL: " + url);
		}

		int result = 0;
		// Only this overload sets FReadUsingEvent and leaves FDataStreams empty. The data
		// overloads queue a stream instead.
		FReadUsingEvent = true;
		FDataStreams.clear();
		FRequestParameters.setContentLength(contentLength);
		// Every put overload passes the same request code, 7.
		result = performRequest(7, url);
		if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
		{
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "HTTPClient", "SBHTTPSClient",
				"TElHTTPSClient", "Put", "Result: " + SBStrUtils.intToStr(result));
		}

		return result;
	}
	
	public final int put(String url, String data) {
		TElMemoryStream stream;
		byte[] b;
		int result = 0;

		if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
		{
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "HTTPClient", "SBHTTPSClient",
				"TElHTTPSClient", "Put", "URL: " + url);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "HTTPClient", "SBHTTPSClient",
				"TElHTTPSClient", "Put", "Content: " + data);
		}

		stream = new TElMemoryStream();
		// The string body is sent as UTF-8 bytes.
		b = SBStrUtils.strToUTF8(data);

		stream.write(b, 0, (b != null ? b.length : 0));

		byte[][] dataHolder = new byte[1][];
		ArrayHelper.clearElement(dataHolder, 0);
		dataHolder[0] = b;
		// The byte copy is released only after it has been written into the stream.
		SBUtils.releaseArray(dataHolder);
		// Rewound so the request reads the body from its first byte.
		stream.setPosition(0L);
		FDataStreams.clear();
		// The data overloads always pass -1 as the content length instead of the body size.
		FRequestParameters.setContentLength(-1L);
		// The second argument matches closeDataStream in the stream overload, so the request side
		// closes this internal stream.
		FDataStreams.add_2(new TElDataStream(stream, true));
		result = performRequest(7, url);

		if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
		{
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "HTTPClient", "SBHTTPSClient",
				"TElHTTPSClient", "Put", "Result: " + SBStrUtils.intToStr(result));
		}

		return result;
	}
	
	/**
	 * The caller's stream is queued as it is, with no rewind. closeDataStream decides whether it
	 * is closed with the request. A null stream is only logged as empty.
	 */
	public final int put(String url, TElStream data, boolean closeDataStream) {
		int result = 0;

		if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
		{
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "HTTPClient", "SBHTTPSClient",
				"TElHTTPSClient", "Put", "URL: " + url);
			if (data == null)
			{
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "HTTPClient", "SBHTTPSClient",
					"TElHTTPSClient", "Put", "Content: empty");
			}
			else
			{
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, "HTTPClient", "SBHTTPSClient",
					"TElHTTPSClient", "Put", "Content:");
				SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlTrace, "HTTPClient", "SBHTTPSClient", "TElHTTPSClient", "Put", data);
			}

			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "HTTPClient", "SBHTTPSClient",
				"TElHTTPSClient", "Put", "CloseStream: " + SBUtils.sbBoolToStr(closeDataStream));
		}

		FRequestParameters.setContentLength(-1L);
		
		FDataStreams.clear();
		FDataStreams.add_2(new TElDataStream(data, closeDataStream));
		result = performRequest(7, url);

		if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
		{
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "HTTPClient", "SBHTTPSClient",
				"TElHTTPSClient", "Put", "Result: " + SBStrUtils.intToStr(result));
		}

		return result;
	}
	
	public final int put(String url, byte[] data) {
		TElMemoryStream stream;
		int result = 0;

		if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
		{
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "HTTPClient", "SBHTTPSClient",
				"TElHTTPSClient", "Put", "URL: " + url);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, "HTTPClient", "SBHTTPSClient",
				"TElHTTPSClient", "Put", "Content:");
			SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlTrace, "HTTPClient", "SBHTTPSClient", "TElHTTPSClient", "Put", data, 0, (data != null ? data.length : 0));
		}

		stream = new TElMemoryStream();

		stream.write(data, 0, (data != null ? data.length : 0));
		stream.setPosition(0L);

		FDataStreams.clear();

		FRequestParameters.setContentLength(-1L);
		
		FDataStreams.add_2(new TElDataStream(stream, true));
		result = performRequest(7, url);

		if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
		{
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "HTTPClient", "SBHTTPSClient",
				"TElHTTPSClient", "Put", "Result: " + SBStrUtils.intToStr(result));
		}

		return result;
	}
	
	public final int put(String url, byte[] data, int startIndex, int dataLen) {
		TElMemoryStream stream;
		int result = 0;

		if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
		{
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "HTTPClient", "SBHTTPSClient",
				"TElHTTPSClient", "Put", "URL: " + url);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, "HTTPClient", "SBHTTPSClient",
				"TElHTTPSClient", "Put", "Content:");
			SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlTrace, "HTTPClient", "SBHTTPSClient", "TElHTTPSClient", "Put", data, startIndex, dataLen);
		}

		stream = new TElMemoryStream();

		// Only dataLen bytes starting at startIndex are sent.
		stream.write(data, startIndex, dataLen);
		stream.setPosition(0L);

		FDataStreams.clear();

		FRequestParameters.setContentLength(-1L);
		
		FDataStreams.add_2(new TElDataStream(stream, true));
		result = performRequest(7, url);

		if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
		{
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "HTTPClient", "SBHTTPSClient",
				"TElHTTPSClient", "Put", "Result: " + SBStrUtils.intToStr(result));
		}

		return result;
	}
	
	/**
	 * Restarts the Basic and Digest handshakes and drops any pending authorization headers, both
	 * server and proxy.
	 */
	public final void resetAuth() {
		FDigestStep = 0;
		FBasicStep = 0;
		FMoreAuth = false;
		FSkipData = false;
		getAuthorizationRequest().clear();
		getProxyAuthRequest().clear();
	}
	
	/**
	 * Unlike resetConnectionPartial, this also clears the redirect count, the relocation URL and
	 * the 100-continue state. A partial reset therefore keeps redirect counting across hops.
	 */
	public final void resetConnectionComplete() {
		resetConnectionPartial();
		FRelocationCount = 0;
		FRelocationURL = "";
		F100ContinueReceived = false;
		FUsing100Continue = false;
	}
	
	public final void resetConnectionPartial() {
		FChunked = false;
		FChunkedReq = false;
		// The request-side chunked processor is set up with true, the response side with false.
		FReqChunkedProcessor.initialize(true);
		FRespChunkedProcessor.initialize(false);
		FBuffer = new byte[0];
		FRespCompressedProcessor.reset();
		FRespTransCompressedProcessor.reset();
		FRequCompressedProcessor.reset();
		FDataSentInRequest = false;
		FHeaderParsed = false;
		FContentStart = 0;
		FPassedLength = 0;
		FEndOfDocument = false;
		FDownloaded = 0;
		FUploaded = 0;
		FMoreAuth = false;
		FIntoDataRedirection = false;
		// Stamped with the time of the reset.
		FDate = new Date();

	}

	/**
	 * Runs only for the body-carrying methods. The first queued stream is taken as the one just
	 * sent and leaves the queue. Its stream is freed only if it was flagged FreeOnSent. The
	 * remaining streams are rewound to their start offset and queued again in their original
	 * order, so a resent request reads them from the beginning.
	 */
	public final void returnSentStreams()
	{
		// request methods that carry a body
		if ((FRequestMethod == 0) || (FRequestMethod == 2) || (FRequestMethod == 7))
		{
			int I;
			TElDataStream DataStream;

			for (I = 0; I <= FDataStreams.getCount() - 1; I++)
				FSentStreams.add_2(FDataStreams.getItem(I));

			FDataStreams.clear();
			// Index 0 is read without a count check, so callers rely on at least one stream being
			// queued.
			DataStream = (TElDataStream) FSentStreams.getItem(0);
			if (DataStream.getFreeOnSent())
			{
				DataStream.getStream().Free();
			}
			FSentStreams.removeAt(0);

			for (I = 0; I <= FSentStreams.getCount() - 1; I++)
			{
				TElDataStream Item = (TElDataStream) FSentStreams.getItem(I);
				DataStream = Item;

				DataStream.getStream().setPosition(DataStream.getStart());
				FDataStreams.add_2(DataStream);
			}

			FSentStreams.clear();
		}
	}

	public void setAllowHashSignInURL(boolean newValue)
	{
		FAllowHashSignInURL = newValue;
	}

	public final void setCookieManager(TElCookieManager Value)
	{
		if (FCookieManager != Value)
			FCookieManager = Value;

	}

	/**
	 * Set to True if it is sure that NTLM authentication is applied
	 */
    public void setForceNTLMAuth(boolean newValue)
    {   
        FForceNTLMAuth = newValue;
    }
    
    public void setHTTPProxyAuthentication(int Value)
	{
		FHTTPProxyAuthentication = Value;
	}

	public void setHTTPProxyHost(String Value)
	{
		FHTTPProxyHost = Value;
	}

	public void setHTTPProxyPassword(String Value)
	{
		FHTTPProxyPassword = Value;
	}

	/**
	 * Ports outside 1..65535 are ignored silently, and the previous value, 3128 by default, stays
	 * in effect.
	 */
	public final void setHTTPProxyPort(int Value)
	{
		if ((Value != FHTTPProxyPort) && (Value > 0) && (Value < 65536))
		{
			FHTTPProxyPort = Value;
		}

	}

	public void setHTTPProxyUsername(String Value)
	{
		FHTTPProxyUsername = Value;
	}

	/**
	 * This property specifies the HTTP protocol version to use by default.
	 */ 
	public void setHTTPVersion(TSBHTTPVersion newVersion)
	{
		FVersion = newVersion;
	}

	
	public final void setHeaderByName(TElStringList Headers, String Name, String Value)
	{
		TElHTTPUtils.setHeaderByName(Headers, Name, Value);
	}

	/**
	 * If this property is set to true, then unknown transfer methods in
	 * Transfer-Encoding response header are ignored.
	 */
	public void setIgnoreUnknownTransferEncodings(boolean Value)
	{
		FIgnoreUnknownTransferEncodings = Value;
	}

	public void setKeepAlivePolicy(TSBHTTPKeepAlivePolicy Value)
	{
		FKeepAlivePolicy = Value;
	}

	/**
	 * Values below -1 are ignored, and -1 itself is accepted.
	 */
	public final void setMaxRedirections(int Value)
	{
		if ((Value != FMaxRedirections) && (Value >= -1))
		{
			FMaxRedirections = Value;
		}

	}

	public void setOnBeforeWebSocketClientUsed(TSBHTTPBeforeWebSocketClientUsedEvent Value)
	{
		Value.fpcDeepCopy(FOnBeforeWebSocketClientUsed);
	}

	public void setOnCookie(TSBHTTPCookieEvent Value)
	{
		Value.fpcDeepCopy(FOnCookie);
	}

	public void setOnData(TSBDataEvent Value)
	{
		Value.fpcDeepCopy(FOnData);
	}

	public void setOnDocumentBegin(TNotifyEvent Value)
	{
		Value.fpcDeepCopy(FOnDocumentBegin);
	}

	public void setOnDocumentEnd(TNotifyEvent Value)
	{
		Value.fpcDeepCopy(FOnDocumentEnd);
	}

	public void setOnDynamicDataNeeded(TSBHTTPDynamicDataNeededEvent Value)
	{
		Value.fpcDeepCopy(FOnDynamicDataNeeded);
	}

	public void setOnPreparedHeaders(TSBHTTPHeadersEvent Value)
	{
		Value.fpcDeepCopy(FOnPreparedHeaders);
	}

	public void setOnProgress(TSBProgressEvent Value)
	{
		Value.fpcDeepCopy(FOnProgress);
	}

	public void setOnReceivingHeaders(TSBHTTPHeadersEvent Value)
	{
		Value.fpcDeepCopy(FOnReceivingHeaders);
	}

	public void setOnRedirection(TSBHTTPRedirectionEvent Value)
	{
		Value.fpcDeepCopy(FOnRedirection);
	}

	public void setOnSendData(TSBDataEvent Value)
	{
		Value.fpcDeepCopy(FOnSendData);
	}

	public void setOnUnsupportedTransferEncoding(TSBHTTPUnsupportedTransferEncoding Value)
	{
		Value.fpcDeepCopy(FOnUnsupportedTransferEncoding);
	}

	public void setOnWebSocketConnectionEstablished(TSBHTTPWebSocketConnectionEstablishedEvent Value)
	{
		Value.fpcDeepCopy(FOnWebSocketConnectionEstablished);
	}

	public void setOutputStream(TElStream newValue)
	{
		FOutputStream = newValue;

		// freeAndNil takes the reference inside an array. Reading Holder[0] back stores its result
		// in the field, so any multipart reader list from an earlier response does not outlive a
		// change of output stream.
		Object[] Holder = new Object[]{FMultipartResponse};
		SBUtils.freeAndNil(Holder);
		FMultipartResponse = (TElHTTPMultipartReaderList) Holder[0];
	}

	public void setRequestCompressionGZip(boolean Value)
	{
		FRequestCompressionGZip = Value;
	}

	public void setRequestCompressionLevel(int Value)
	{
		FRequestCompressionLevel = Value;
	}

	public final void setRequestHeader(String Name, String Value)
	{
		setHeaderByName(FRequestHeaders, Name, Value);
	}

	public final void setRequestParameters(TElHTTPRequestParams Value)
	{
		// assign is called on the held parameter object, so FRequestParameters must already exist
		// and its reference does not change.
		FRequestParameters.assign(Value);
	}

	public void setSAMLAdapter(TElCustomSAMLAdapter Value)
	{
		FSAMLAdapter = Value;
	}

	
	public void setSSLEnabled(boolean Value)
	{
		FSSLEnabled = Value;
	}

	/**
	 * Zero and negative sizes are ignored.
	 */
	public final void setSendBufferSize(int Value)
	{
		if ((Value != FSendBufferSize) && (Value > 0))
		{
			FSendBufferSize = Value;
		}

	}

	public void setSuppressRedirectionContent(boolean Value)
	{
		FSuppressRedirectionContent = Value;
	}

	/**
	 * This method prepares headers for standard request and POST request
	 */
	public final void setUpHeaders()
	{
		// The list is rebuilt from scratch on every call, so no header from an earlier request
		// survives unless it is produced again below.
		FRequestHeaders.clear();

		if (!(SBStrUtils.stringIsEmpty(FRequestParameters.getAccept())))
		{
			setRequestHeader("Accept", FRequestParameters.getAccept());
		}


		if (!(SBStrUtils.stringIsEmpty(FRequestParameters.getAcceptCharset())))
		{
			setRequestHeader("Accept-Charset", FRequestParameters.getAcceptCharset());
		}


		if (!(SBStrUtils.stringIsEmpty(FRequestParameters.getAcceptLanguage())))
		{
			setRequestHeader("Accept-Language", FRequestParameters.getAcceptLanguage());
		}


		if (!(SBStrUtils.stringIsEmpty(FRequestParameters.getContentType())))
		{
			// request methods that carry a body
			if ((FRequestMethod == 0) || (FRequestMethod == 2) || (FRequestMethod == 7))
			{
				setRequestHeader("Content-Type", FRequestParameters.getContentType());
			}

		}


		// -1 means no Content-Length. Zero is sent as "Content-Length: 0".
		if (FRequestParameters.getContentLength() != -1)
		{
			setRequestHeader("Content-Length", SBStrUtils.intToStr(FRequestParameters.getContentLength()));
		}


		if ((FRequestParameters.getContentRangeStart() >= 0) && (FRequestParameters.getContentRangeEnd() > 0))
		{
			String Range = "bytes "
				+ SBStrUtils.intToStr(FRequestParameters.getContentRangeStart()) + "-"
				+ SBStrUtils.intToStr(FRequestParameters.getContentRangeEnd())
				+ "/";
			String S = Range;
			if (FRequestParameters.getContentRangeFullSize() != -1)
				S += SBStrUtils.intToStr(FRequestParameters.getContentRangeFullSize());
			else
				S += "*";

			setRequestHeader("Content-Range", S);
		}


		// A time value of 0 means the date is unset.
		if (FRequestParameters.getDate().getTime() != 0)
		{
			setRequestHeader("Date", TElHTTPUtils.dateTimeToHTTPTime(FRequestParameters.getDate()));
		}


		String Host;

		if (!(SBStrUtils.stringIsEmpty(FRequestParameters.getHost())))
		{
			Host = FRequestParameters.getHost();
		}
		else
		{
			// The port is left off only when it is the default for the mode getEnabled reports: 80
			// when disabled, 443 when enabled. For example, enabled on port 8443 gives
			// "host:8443", and enabled on 443 gives just "host".
			if ((!(getEnabled()) && (FTargetPort != 80)) ||
				(getEnabled() && (FTargetPort != 443)))
			{
				Host = FTargetHost + ":" + SBStrUtils.intToStr(FTargetPort);
			}
			else
				Host = FTargetHost;

		}

		setRequestHeader("Host", Host);

		if (!(SBStrUtils.stringIsEmpty(FRequestParameters.getFrom())))
		{
			setRequestHeader("From", FRequestParameters.getFrom());
		}


		// Precedence: an explicit Authorization value first, then an OAuth2 bearer token taken
		// from the Password parameter, then Basic with the current credentials.
		if ((FRequestParameters.getAuthorization() != null ? FRequestParameters.getAuthorization().length() : 0) != 0)
		{
			setRequestHeader("Authorization", FRequestParameters.getAuthorization());
		}
		else
		{
			if (FUseOAuth2 && !(SBStrUtils.stringIsEmpty(FRequestParameters.getPassword())))
			{
                setRequestHeader("Authorization", "Bearer " + FRequestParameters.getPassword());
			}
			else
			{
				if ((FCurUsername != null ? FCurUsername.length() : 0) != 0 || (FCurPassword != null ? FCurPassword.length() : 0) != 0)
				{
					// With NTLM or Digest on, Basic is sent only once FBasicStep is nonzero.
					if ((!(FNTLMAuth) && !(FDigestAuth)) || (FBasicStep != 0))
					{
						setRequestHeader("Authorization", "Basic " + encodeUsername(FCurUsername, FCurPassword));
					}

				}

			}

		}


		// Proxy credentials go out only when a proxy username is set, the proxy is in use and the
		// authentication mode is 1.
		if (!(SBStrUtils.stringIsEmpty(FHTTPProxyUsername)) && getUseHTTPProxy() && (FHTTPProxyAuthentication == 1))
		{
			String ProxyAuth = "Basic "
				+ encodeUsername(FHTTPProxyUsername, FHTTPProxyPassword);
			setRequestHeader("Proxy-Authorization", ProxyAuth);
		}


		if (!(SBStrUtils.stringIsEmpty(FRequestParameters.getReferer())))
		{
			setRequestHeader("Referer", FRequestParameters.getReferer());
		}


		if (!(SBStrUtils.stringIsEmpty(FRequestParameters.getUserAgent())))
		{
			setRequestHeader("User-Agent", FRequestParameters.getUserAgent());
		}
		else
			setRequestHeader("User-Agent", SBHTTPSClient.httpGetUserAgent());

		if (getUseCompression())
			setRequestHeader("Accept-Encoding", "gzip, deflate");

		// This changes the stored policy, not only this request, so it stays in effect after NTLM
		// or Digest is switched off.
		if (FNTLMAuth || FDigestAuth)
		{
			setKeepAlivePolicy(TSBHTTPKeepAlivePolicy.kapPreferKeepAlive);
		}


		// An explicit Connection value bypasses the policy and leaves FCurrentKeepAlive as the
		// previous request set it.
		if (!(SBStrUtils.stringIsEmpty(FRequestParameters.getConnection())))
		{
			setRequestHeader("Connection", FRequestParameters.getConnection());
		}
		else
		{
			// keep-alive policy by ordinal; version ordinal 0 is HTTP/1.0
			switch (FKeepAlivePolicy.fpcOrdinal())
			{
				case 0:
					if (FVersion.fpcOrdinal() == 0)
					{
						setRequestHeader("Connection", "Close");
						FCurrentKeepAlive = false;
					}
					else
					{
						setRequestHeader("Connection", "keep-alive");
						FCurrentKeepAlive = true;
					}
					break;
				case 1:
					setRequestHeader("Connection", "keep-alive");
					FCurrentKeepAlive = true;
					break;
				// This case sends no Connection header and only records whether the connection is
				// expected to stay open.
				case 2:
					if (FVersion.fpcOrdinal() != 0)
					{
						FCurrentKeepAlive = true;
					}
					else
					{
						FCurrentKeepAlive = false;
					}
					break;
				case 3:
					setRequestHeader("Connection", "Close");
					FCurrentKeepAlive = false;
					break;
			}

		}


		if (!(SBStrUtils.stringIsEmpty(FRequestParameters.getIfMatch())))
		{
			setRequestHeader("If-Match", FRequestParameters.getIfMatch());
		}


		if (!(SBStrUtils.stringIsEmpty(FRequestParameters.getIfNoneMatch())))
		{
			setRequestHeader("If-None-Match", FRequestParameters.getIfNoneMatch());
		}


		// Custom headers are merged after all the built-in ones.
		if (FRequestParameters.getCustomHeaders().getCount() > 0)
			TElHTTPUtils.mergeHeaders(FRequestParameters.getCustomHeaders(), FRequestHeaders);

	}

	public void setUse100Continue(boolean Value)
	{
		FUse100Continue = Value;
	}

	public void setUseCompression(boolean Value)
	{
		FUseCompression = Value;
	}

	public void setUseDigestAuth(boolean Value)
	{
		FDigestAuth = Value;
	}

	public void setUseHTTPProxy(boolean Value)
	{
		FUseHTTPProxy = Value;
	}

	public void setUseNTLMAuth(boolean Value)
	{
		FNTLMAuth = Value;
	}

	public void setUseOAuth2(boolean Value)
	{
		FUseOAuth2 = Value;
	}

	/**
	 * This method processes response headers and stores them into the
	 * ResponseHeaders collection
	 */
	public final void splitHeaders(byte[] Headers)
	{
		{
			if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
			{
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, "HTTPClient", "SBHTTPSClient", "TElHTTPSClient", "SplitHeaders", "Headers:");
				SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlTrace, "HTTPClient", "SBHTTPSClient", "TElHTTPSClient", "SplitHeaders", Headers, 0, Headers != null ? Headers.length : 0);
			}
		}
		FResponseHeaders.clear();
		FResponseCookies.clear();
		// Two delimiters in a row mark the blank line that ends the header block.
		byte[] Cmpstr = SBUtils.sbConcatArrays(FDelimiter, FDelimiter);

		try
		{
			String CurHeader;
		    int DelimPos;
			int HeaderPos;
			byte[] AHeaders = Headers;

			DelimPos = SBStrUtils.sbPos(FDelimiter, AHeaders, 0);
			HeaderPos = SBStrUtils.sbPos(Cmpstr, AHeaders, 0);

			// Cuts the buffer just after that blank line, so body bytes are never split into
			// headers. For example, with a two-byte delimiter and the blank line at offset 40, 44
			// bytes are kept.
			AHeaders = SBStrUtils.sbCopy(AHeaders, 0, (FDelimiter != null ? FDelimiter.length : 0) * 2 + HeaderPos);

			while (DelimPos >= 0)
			{
				CurHeader = SBUtils.stringOfBytes(SBStrUtils.sbCopy(AHeaders, 0, DelimPos));

				FResponseHeaders.add(CurHeader);
				AHeaders = SBStrUtils.sbCopy(AHeaders, DelimPos + (FDelimiter != null ? FDelimiter.length : 0), AHeaders != null ? AHeaders.length : 0);


				DelimPos = SBStrUtils.sbPos(FDelimiter, AHeaders, 0);
				HeaderPos = SBStrUtils.sbPos(Cmpstr, AHeaders, 0);
				// After the last header line, only the final delimiter is left, so no double
				// delimiter is found. That search result falls below the single-delimiter
				// position, and the loop stops without adding an empty entry.
				if (HeaderPos < DelimPos)
					break;

			}
		}
		finally
		{
			SBUtils.releaseArray(new byte[][]{Cmpstr});
		}
	}

   /**
    * Splits a parameter string into a name and a value, returning both through element 0 of the
    * given arrays and the found flag through valueExists.
    */
   public final void splitParam(String paramStr, String[] paramName, String[] paramValue, TSBBoolean valueExists) {
      if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
         SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "HTTPClient", "SBHTTPSClient", "TElHTTPSClient", "SplitParam", "Param: " + paramStr);
      }

      String[] locParName = new String[]{""};
      String[] locParValue = new String[]{""};
      boolean hasParam = SBStrUtils.stringSplitPV(paramStr, locParName, locParValue);
      paramName[0] = locParName[0];
      paramValue[0] = locParValue[0];
      TSBBoolean.assign(hasParam).fpcDeepCopy(valueExists);
      // When no value part was found, the whole input becomes the name, so the name is never lost.
      if (TSBBoolean.not(valueExists)) {
         paramName[0] = paramStr;
      }

      if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
         SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "HTTPClient", "SBHTTPSClient", "TElHTTPSClient", "SplitParam", "ParamName: " + paramName[0]);
         SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "HTTPClient", "SBHTTPSClient", "TElHTTPSClient", "SplitParam", "ParamValue: " + paramValue[0]);
         SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "HTTPClient", "SBHTTPSClient", "TElHTTPSClient", "SplitParam", "ValueExists: " + SBUtils.sbBoolToStr(TSBBoolean.assign(valueExists)));
      }

   }

   /**
    * Performs a WebSocket upgrade over a separate client and returns the HTTP status, 101 on
    * success or -1 if the handshake fails or throws before a status is set.
    */
   public final int startWS(String url, TSBWebSocketClientSession session) {
      if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
         SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "HTTPClient", "SBHTTPSClient", "TElHTTPSClient", "StartWS", "URL: " + url);
      }

      // A fresh client gets copies of this client's settings, so the upgrade headers added below
      // never end up in this instance's own request parameters.
      TElHTTPSClient cli = new TElHTTPSClient();
      int result = -1;
      TElWebSocketClient tunnel = null;

      try {
         cli.setCertStorage(this.getCertStorage());
         cli.setClientCertStorage(this.getClientCertStorage());
         cli.setCookieManager(this.getCookieManager());
         cli.getDNS().assign(this.getDNS());
         cli.setOnDNSKeyNeeded(this.getOnDNSKeyNeeded());
         cli.setOnDNSKeyValidate(this.getOnDNSKeyValidate());
         cli.setOnDNSResolve(this.getOnDNSResolve());
         cli.setAutoValidateCertificates(this.getAutoValidateCertificates());
         cli.setHTTPProxyAuthentication(this.getHTTPProxyAuthentication());
         cli.setHTTPProxyHost(this.getHTTPProxyHost());
         cli.setHTTPProxyPassword(this.getHTTPProxyPassword());
         cli.setHTTPProxyPort(this.getHTTPProxyPort());
         cli.setHTTPProxyUsername(this.getHTTPProxyUsername());
         cli.getHTTPProxyRequestHeaders().assign(this.getHTTPProxyRequestHeaders());
         cli.setUseHTTPProxy(this.getUseHTTPProxy());
         // Fixed to HTTP/1.1 whatever this client uses, because the Upgrade handshake is defined
         // on HTTP/1.1.
         cli.setHTTPVersion(TSBHTTPVersion.hvHTTP11);
         cli.setLocalAddress(this.getLocalAddress());
         cli.setLocalPort(this.getLocalPort());
         cli.setMaxRedirections(this.getMaxRedirections());
         cli.setRenegotiationAttackPreventionMode(this.getRenegotiationAttackPreventionMode());
         cli.getRequestParameters().setUserAgent(this.getRequestParameters().getUserAgent());
         cli.getSocketBinding().assign(this.getSocketBinding());
         cli.setSocketTimeout(this.getSocketTimeout());
         cli.setSocksAuthentication(this.getSocksAuthentication());
         cli.setSocksPassword(this.getSocksPassword());
         cli.setSocksPort(this.getSocksPort());
         cli.setSocksResolveAddress(this.getSocksResolveAddress());
         cli.setSocksServer(this.getSocksServer());
         cli.setSocksUseIPv6(this.getSocksUseIPv6());
         cli.setSocksUserCode(this.getSocksUserCode());
         cli.setSocksVersion(this.getSocksVersion());
         cli.setUseSocks(this.getUseSocks());
         cli.setSSLEnabled(this.getSSLEnabled());
         cli.setSuppressRedirectionContent(this.getSuppressRedirectionContent());
         cli.setUseDigestAuth(this.getUseDigestAuth());
         cli.setUseIPv6(this.getUseIPv6());
         cli.setUseNTLMAuth(this.getUseNTLMAuth());
         cli.setVersions(this.getVersions());
         cli.setWebTunnelAddress(this.getWebTunnelAddress());
         cli.setWebTunnelAuthentication(this.getWebTunnelAuthentication());
         cli.setWebTunnelPassword(this.getWebTunnelPassword());
         cli.setWebTunnelPort(this.getWebTunnelPort());
         cli.getWebTunnelRequestHeaders().assign(this.getWebTunnelRequestHeaders());
         cli.setWebTunnelUserId(this.getWebTunnelUserId());
         cli.setUseWebTunneling(this.getUseWebTunneling());
         cli.setOnCertificateChoose(this.getOnCertificateChoose());
         cli.setOnCertificateNeededEx(this.getOnCertificateNeededEx());
         cli.setOnCertificateStatus(this.getOnCertificateStatus());
         cli.setOnCertificateValidate(this.getOnCertificateValidate());
         cli.setOnBeforeWebSocketClientUsed(this.getOnBeforeWebSocketClientUsed());
         cli.setOnWebSocketConnectionEstablished(this.getOnWebSocketConnectionEstablished());
         cli.setOnCertValidatorPrepared(this.getOnCertValidatorPrepared());
         cli.setOnCertValidatorFinished(this.getOnCertValidatorFinished());
         tunnel = new TElWebSocketClient();
         tunnel.setParentObject(cli);
         this.doBeforeWebSocketClientUsed(tunnel, cli);
         String wskey = TElWebSocketClient.createWebSocketKey(TElWebSocketClient.class);
         cli.getRequestParameters().setConnection("Upgrade");
         cli.getRequestParameters().getCustomHeaders().add("Upgrade: websocket");
         cli.getRequestParameters().getCustomHeaders().add("Sec-WebSocket-Version: 13");
         cli.getRequestParameters().getCustomHeaders().add("Sec-WebSocket-Key: " + wskey);
         // Protocol and extensions are read after the before-use callback, so values set there are
         // sent; empty or null values send no header.
         String protocol = tunnel.getProtocolStr();
         if ((protocol == null ? 0 : protocol.length()) > 0) {
            cli.getRequestParameters().getCustomHeaders().add("Sec-WebSocket-Protocol: " + protocol);
         }

         String extensions = tunnel.getExtensionsStr();
         if ((extensions == null ? 0 : extensions.length()) > 0) {
            cli.getRequestParameters().getCustomHeaders().add("Sec-WebSocket-Extensions: " + extensions);
         }

         // Any status other than 101, such as a plain 200, is returned unchanged but still leads
         // to the cleanup below.
         result = cli.get(url);
         if (result == 101) {
            String upgrade = TElHTTPUtils.getHeaderByName(cli.getResponseHeaders(), "Upgrade");
            String connection = TElHTTPUtils.getHeaderByName(cli.getResponseHeaders(), "Connection");
            // stringIndexOf is taken as matching when it returns 1 or more, so the tokens may
            // appear anywhere in the header values; both headers are compared in upper case.
            if (SBStrUtils.stringIndexOf(SBStrUtils.upperCase(upgrade), "WEBSOCKET") >= 1 && SBStrUtils.stringIndexOf(SBStrUtils.upperCase(connection), "UPGRADE") >= 1) {
               String accept = TElHTTPUtils.getHeaderByName(cli.getResponseHeaders(), "Sec-WebSocket-Accept");
               // The accept value must match the one derived from the key sent in this request;
               // otherwise the handshake is rejected.
               if (SBStrUtils.stringEquals(accept, TElWebSocketBase.createWebSocketAccept(TElWebSocketClient.class, wskey))) {
                  tunnel.setPeerSubProtocolStr(TElHTTPUtils.getHeaderByName(cli.getResponseHeaders(), "Sec-WebSocket-Protocol"));
                  tunnel.setPeerExtensionsStr(TElHTTPUtils.getHeaderByName(cli.getResponseHeaders(), "Sec-WebSocket-Extensions"));
                  // On success the session takes ownership of the tunnel and the client's socket,
                  // so neither is closed here.
                  tunnel.setControl(cli.getClient());
                  this.doWebSocketConnectionEstablished(tunnel);
                  session.WSClient = tunnel;
                  session.Socket = cli.getInternalSocket();
               } else {
                  // server did not confirm the handshake key
                  result = -1;
               }
            } else {
               // server did not switch to the websocket protocol
               result = -1;
            }
         }
      } finally {
         // the connection is kept only when the upgrade succeeded
         if (result != 101) {
            // Runs on every non-101 outcome, including exceptions, which leave result at -1, so a
            // failed upgrade never leaks the connection or the tunnel.
            cli.close(true);
            Object[] released = new Object[]{tunnel};
            SBUtils.freeAndNil(released);
            tunnel = (TElWebSocketClient)released[0];
         }
      }

      return result;
   }

   /**
    * Sends a request with no body and returns the status from performRequest.
    */
   public final int trace(String url) {
      if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
         SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "HTTPClient", "SBHTTPSClient", "TElHTTPSClient", "Trace", "URL: " + url);
      }

      // Clears streams left from an earlier request so none of their data is attached to this one.
      this.FDataStreams.clear();
      // Resets the content length so a value set for an earlier request is not reused.
      this.FRequestParameters.setContentLength(-1L);
      int result = this.performRequest(6, url);
      if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
         SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "HTTPClient", "SBHTTPSClient", "TElHTTPSClient", "Trace", "Result: " + SBStrUtils.intToStr(result));
      }

      return result;
   }

	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
	{
		throw (T) thrown;
	}
}
