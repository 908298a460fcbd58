package obnorix.HTTPClient;

import java.util.Date;
import app.crypto.support.ArrayHelper;
import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBConstants;
import obnorix.Base.SBDumper;
import obnorix.Base.SBHTTPSConstants;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;
import obnorix.Base.TElStream;
import obnorix.Base.TElStringList;
import obnorix.Base.TElStringTokenizer;
import obnorix.Base.TNotifyEvent;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBDataEvent;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.Base.TSBHTTPVersion;
import obnorix.Base.TSBObjectList;
import obnorix.Base.TSBProgressEvent;
import obnorix.HTTPCommon.SBHTTPSCommon;
import obnorix.HTTPCommon.TElCookieManager;
import obnorix.HTTPCommon.TElCustomSAMLAdapter;
import obnorix.HTTPCommon.TElHTTPChunkedProcessor;
import obnorix.HTTPCommon.TElHTTPCompressedProcessor;
import obnorix.HTTPCommon.TElHTTPMultipartReaderList;
import obnorix.HTTPCommon.TElHTTPUtils;
import obnorix.HTTPCommon.TSBHTTPHeadersEvent;
import obnorix.SSLClient.TElCustomSimpleSSLClient;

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
    protected byte[][] FTransferEncodingStates;
    protected long FToUpload;
    protected long FUploaded;
    protected long FDownloaded;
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
    protected String FRelocationURL;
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
    protected TElHTTPChunkedProcessor FReqChunkedProcessor;
    protected TElHTTPChunkedProcessor FRespChunkedProcessor;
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
        delfound = SBHTTPSCommon.httpHeaderGetDelimiter(buf, 0, buf != null ? buf.length : 0, delimiter, headerEndRef);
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
            if (SBUtils.compareMem(s1, SBHTTPSConstants.HTTP10ByteArray)) 
                FServerVersion = TSBHTTPVersion.hvHTTP10;
            else if (SBUtils.compareMem(s1, SBHTTPSConstants.HTTP11ByteArray)) 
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
    public static final String getAbsPath(final HandleIncomingDataNestedVars nestedVars, String url)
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

}
