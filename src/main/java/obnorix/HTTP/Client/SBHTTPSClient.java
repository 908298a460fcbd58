package obnorix.HTTP.Client;

import obnorix.Base.SBStrUtils;
import obnorix.Base.TSBHTTPVersion;

public final class SBHTTPSClient
{
    /** @exclude */ static final String SCannotParseGZHeader = "Invalid GZIP header.";
    /**
     * @exclude
     * The date/time string cannot be parsed.
     */  
    public static final String SInvalidDate = "Invalid date/time value";
    /** @exclude */ static final String SInvalidDateTime = "Invalid date/time parameter";
    /** @exclude */ static final String SInvalidResponse = "Invalid server response. Maybe, you are connecting not to HTTP port?";
    /** @exclude */ static final String SInvalidProtocol = "Unsupported protocol name (%s) specified in URL";
    /** @exclude */ static final String SMultipartResponseContentType = "multipart/";
    /** @exclude */ static final String STransferDecodingError = "Error while decoding response Transfer-Encoding";
    /** @exclude */ static final String SUnknownTransferEncoding = "Unknown encoding in Transfer-Encoding header";
    public static final String SCannotSend = "Cannot perform \"send\" on socket.";
    /**
     * The %d placeholder in this message and the next takes an integer error code.
     */
    public static final String SDNSError = "DNS error occured. Code is %d.";
    public static final String SSocketError = "Socket error occured. Code is %d.";

    // *****************************************************************************
    // General-purpose Authorization errors
    /**
     * @exclude
     * Invalid Digest response received.
     */  
    public static final String SInvalidDigestResponse = "Cannot get valid Digest response from server.";
    /**
     * @exclude
     * Misformatted Negotiate response received.
     */  
    public static final String SInvalidNegotiateResponse = "Cannot get valid Negotiate response from server.";

    /**
     * HTTP status 101, Switching Protocols, is the reply that accepts a WebSocket upgrade. It fits
     * in a byte.
     */
    public static final byte SB_WEBSOCKET_SUCCESS = 101;
    /** @exclude */
    static TSBHTTPVersion G_HTTPVersion;
    /** @exclude */
    static String G_HTTPUserAgent;
    public SBHTTPSClient()
    {
    }

    /**
     * Only spaces are replaced, each with %20. For example, "/my file" becomes "/my%20file". The
     * replacement runs only when stringIndexOf reports a position of 1 or more.
     */
    public static final String safePath(String aPath)
    {
        int Pos;
    
        Pos = SBStrUtils.stringIndexOf(aPath, (char) 32);
    
        if (Pos >= 1)
            aPath = SBStrUtils.stringReplace(aPath, " ", "%20");
    
        return aPath;
    }

    public static final TSBHTTPVersion httpGetVersion()
    {
        TSBHTTPVersion result = TSBHTTPVersion.hvHTTP10;
    
        // Returns the process-wide setting. The static initializer leaves it at hvHTTP11 until
        // httpSetVersion is called.
        return G_HTTPVersion;
    }

    /**
     * Sets the HTTP protocol version
     * .LP
     * This parameter can be set to HTTP v.1.0 or HTTP v.1.1.
     */
    public static final void httpSetVersion(TSBHTTPVersion newValue)
    {
        G_HTTPVersion = newValue;
    }

    public static final String httpGetUserAgent()
    {
        // An empty stored value falls back to "ObnoRix", so setting an empty string
        // restores the default.
        return SBStrUtils.stringIsEmpty(G_HTTPUserAgent) ? "ObnoRix" : G_HTTPUserAgent;
    
    }

    /**
    * Specifies the User-Agent string passed to the HTTP(S) server with each request.
    */
    public static final void httpSetUserAgent(String newValue)
    {
        G_HTTPUserAgent = newValue;
    }

    

    static
    {
        // The second assignment wins, so the starting version is hvHTTP11.
        G_HTTPVersion = TSBHTTPVersion.hvHTTP10;
        G_HTTPVersion = TSBHTTPVersion.hvHTTP11;
    }
    private static void finalizeImplicit()
    {
    }
}
