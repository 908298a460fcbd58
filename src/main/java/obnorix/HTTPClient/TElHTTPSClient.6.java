package obnorix.HTTPClient;
import runtime.ArrayHelper;
import obnorix.Base.SBConstants;
import obnorix.Base.SBDumper;
import obnorix.Base.SBEncoding;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBStreams;
import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;
import obnorix.Base.TElDataStream;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TElStringList;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.Base.TSBObjectList;
import obnorix.HTTPCommon.TElCustomSAMLAdapter;
import obnorix.HTTPCommon.TElHTTPChunkedProcessor;
import obnorix.HTTPCommon.TElHTTPCompressedProcessor;
import obnorix.SSLClient.TElCustomSimpleSSLClient;

public class TElHTTPSClient extends TElCustomSimpleSSLClient {
   protected boolean F100ContinueReceived;

   protected boolean FFatalIOError;
   protected long FToUpload;
   protected long FUploaded;
   protected long FDownloaded;
   protected boolean FHeaderParsed;
   protected long FContentLength;
   protected int FContentStart;
   protected String FPrevHost;
   protected short FPrevPort;
   protected int FRequestMethod;
   protected String FTargetHost;
   protected int FTargetPort;
   protected String FURL;
   protected String FURLBase;
   protected String FURLBase2;
   protected boolean FUsing100Continue;
   
   protected long FPassedLength;
  
   protected boolean FSSLEnabled;
   protected boolean FUseEncryption;
   protected String FCurUsername;
   protected String FCurPassword;
   
   protected TSBHTTPClientConnStage FConnStage;
   
     
   protected boolean FParseResponse;
   protected boolean FAllowHashSignInURL;
   
      
   protected byte[][] FTransferEncodingStates;
   
   protected String FRelocationURL;
   protected boolean FEndOfDocument;
   protected boolean FUse100Continue;
   
   protected boolean FMoreAuth;

   protected boolean FRequestCompressionGZip;
   
   protected boolean FReadUsingEvent;
   protected TElHTTPRequestParams FRequestParameters;
   
   protected boolean FChunked;
   protected boolean FChunkedReq;
   protected TElHTTPChunkedProcessor FRespChunkedProcessor;
   protected TElHTTPChunkedProcessor FReqChunkedProcessor;
   protected TElHTTPCompressedProcessor FRespCompressedProcessor;
   protected TElHTTPCompressedProcessor FRespTransCompressedProcessor;
   protected TElHTTPCompressedProcessor FRequCompressedProcessor;
   
   protected String FHTTPProxyHost = "";
   protected int FHTTPProxyPort = 3128;
   protected boolean FUseHTTPProxy = false;
   protected TElStringList FRequestHeaders = new TElStringList();
   protected TElStringList FResponseHeaders = new TElStringList();
   protected TElStringList FResponseCookies = new TElStringList();
   protected TSBObjectList FDataStreams = new TSBObjectList();
   protected byte[] FBuffer;
   
   protected TElCustomSAMLAdapter FSAMLAdapter;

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
        InitiateRequestVars Vars = new InitiateRequestVars();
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
            ArrayHelper.concat(tmp_Vars_self_FURLBase2, Vars.self.FURLBase, getDirStr(Vars, path));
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
                        || (gotUndefLengthDataStream(Vars))) {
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

}
