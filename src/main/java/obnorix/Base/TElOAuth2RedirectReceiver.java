/*
 * Listens on a local address for a single HTTP request carrying an OAuth 2.0 redirect result and
 * reads that result from the request's query. activate binds and listens. The caller then polls
 * receive, which does not block. receive accepts the connection, buffers incoming bytes and splits
 * them into header lines until a blank line arrives. It then sets the done flag, fires OnComplete,
 * sends the response page and closes the socket. The result getters return empty values (0 for the
 * expiry) until done, then parse the first header line lazily. reset clears all results and runs
 * on each activation and on Destroy.
 */
package obnorix.Base;

import app.crypto.support.ArrayHelper;

public class TElOAuth2RedirectReceiver extends TSBBaseObject
{
    /**
     * These result fields are filled by parseResponse, or getAuthorizationCode for the code, from
     * the redirect query; they stay empty until receive has finished and a getter has triggered
     * parsing.
     */
    protected String FAccessToken;
    protected int FExpiresIn;
    protected String FIdToken;
    protected String FScope;
    protected String FState;
    protected String FTokenType;
    /**
     * Handler fired once the blank line ending the header is read, before the response page is
     * sent.
     */
    protected TNotifyEvent FOnComplete;
    protected String FAuthorizationCode;
    /**
     * Receive buffer: unread bytes lie between FBufferHead, the start of the line not yet
     * consumed, and FBufferTail, the end of received data.
     */
    protected byte[] FBuffer;
    protected int FBufferHead;
    /**
     * Length FBuffer is given at activation, which also caps how long a single header line may be.
     */
    protected int FBufferSize;
    protected int FBufferTail;
    /**
     * Set when the blank line ending the request header has been read; receive then returns true
     * at once and the getters start returning values.
     */
    protected boolean FDone;
    /**
     * Header lines of the request, request line first; it is released by reset and created or
     * cleared again by activate.
     */
    protected TElStringList FHeader;
    /**
     * Text sent back as the body of the HTTP response, owned by this object.
     */
    protected TElStringList FResponsePage;
    protected TElSocket FSocket;
    protected int FSocketTimeout;
    protected boolean FUseIPv6;
    /**
     * Binds to the host and port taken from the URL; its path, query and any credentials play no
     * part.
     */
    public final void activate(String URL)
    {
        String[] SCHEME, USERNAME, PASSWORD, HOST;
        short[] PORT;
        String[] PATH, QS, ANCHOR;
        SCHEME = new String[1];
        ArrayHelper.initStringArray(SCHEME, 0);
        SCHEME[0] = SBStrUtils.EmptyString;
        USERNAME = new String[1];
        ArrayHelper.initStringArray(USERNAME, 0);
        USERNAME[0] = SBStrUtils.EmptyString;
        PASSWORD = new String[1];
        ArrayHelper.initStringArray(PASSWORD, 0);
        PASSWORD[0] = SBStrUtils.EmptyString;
        HOST = new String[1];
        ArrayHelper.initStringArray(HOST, 0);
        HOST[0] = SBStrUtils.EmptyString;
        PORT = new short[]{(short)0};
        PATH = new String[1];
        ArrayHelper.initStringArray(PATH, 0);
        PATH[0] = SBStrUtils.EmptyString;
        QS = new String[1];
        ArrayHelper.initStringArray(QS, 0);
        QS[0] = SBStrUtils.EmptyString;
        ANCHOR = new String[1];
        ArrayHelper.initStringArray(ANCHOR, 0);
        ANCHOR[0] = SBStrUtils.EmptyString;
        SBStrUtils.parseURL(URL, false, SCHEME, USERNAME, PASSWORD, HOST, PORT, PATH, QS, ANCHOR);
        // A URL with no port leaves PORT at 0, so port 80 is used; the mask reads the short as
        // unsigned before the zero test.
        activate(HOST[0], (short)((PORT[0] & 0x0000ffff) != 0 ? PORT[0] : 80));
        SBUtils.releaseString(SCHEME);
        SBUtils.releaseString(USERNAME);
        SBUtils.releaseString(PASSWORD);
        SBUtils.releaseString(HOST);
        SBUtils.releaseString(PATH);
        SBUtils.releaseString(QS);
        SBUtils.releaseString(ANCHOR);
    }
    
    /**
     * Must run before receive; it discards any earlier result.
     */
    public final void activate(String IPAddress, short Port)
    {
        boolean ISACTIVE;
        int PORT;
        int err;
        // Port arrives as a signed short, so ports above 32767 are negative; 50000 comes in as
        // -15536 and the mask turns it back into 50000.
        PORT = Port & 0x0000ffff;
        // An already active receiver is closed first, and reset drops the earlier result and
        // header list, so a new activation starts from scratch.
        ISACTIVE = getActive(); 
        if (ISACTIVE)
            deactivate(); 
        reset(); 
        FSocket = new TElSocket();
        try
        {
            FSocket.getListenBinding().setLocalIntfAddress(IPAddress);
            FSocket.getListenBinding().setPort(PORT);
            FSocket.setUseIPv6(FUseIPv6);
            err = FSocket.bind();
            if (err != 0)
                throw new EElOAuth2RedirectReceiverError(SBOAuth2.SB_OAUTH2_ERROR_SOCKET_ERROR, "Redirect receiver cannot bind to %s:%d. Error: %d", FSocket.getListenBinding().getLocalIntfAddress(), FSocket.getListenBinding().getPort(), err);            
            err = FSocket.listen();
            if (err != 0)
                throw new EElOAuth2RedirectReceiverError(SBOAuth2.SB_OAUTH2_ERROR_SOCKET_ERROR, "Redirect receiver cannot listen on %s:%d. Error: %d", FSocket.getListenBinding().getLocalIntfAddress(), FSocket.getListenBinding().getPort(), err);            
        }
        catch (Throwable e)
        {
            // On any bind or listen failure the half-built socket is closed and freed before the
            // exception is passed on, so getActive reports false afterwards.
            FSocket.close(true); 
            Object[] SocketRef = {FSocket};
            SBUtils.freeAndNil(SocketRef);
            FSocket = (TElSocket) SocketRef[0];
            throw e;
        } 
        // The header list must exist before receive, which appends lines to it without a null
        // check.
        if (FHeader != null)
            FHeader.clear(); 
        else
            FHeader = new TElStringList();
        // The buffer is sized only here, so a setBufferSize call takes effect on the next
        // activation.
        FBuffer = (byte[])ArrayHelper.setArrayLength(FBuffer, new byte[FBufferSize], false, true);
    }
    
    /**
     * Closes the socket, clears results and frees the response page before the base class is torn
     * down.
     */
    @Override
    public void Destroy()
    {
        deactivate();
        reset();
        Object[] PageRef = {FResponsePage};
        SBUtils.freeAndNil(PageRef);
        FResponsePage = (TElStringList) PageRef[0];
        super.Destroy(); 
    }
    
    /**
     * Frees the socket and buffer and zeroes the positions, but keeps FDone, the header lines and
     * parsed results, so the getters still work after receive has finished.
     */
    public final void deactivate()
    {
        if ((FSocket != null))
        {
            FSocket.close(true); 
            Object[] SocketRef = {FSocket};
            SBUtils.freeAndNil(SocketRef);
            FSocket = (TElSocket) SocketRef[0];
        } 
        byte[][] BufferRef = new byte[1][];
        ArrayHelper.initByteArrays(BufferRef, 0);
        BufferRef[0] = FBuffer;
        SBUtils.releaseArray(BufferRef);
        FBuffer = BufferRef[0];
        FBufferHead = 0;
        FBufferTail = 0;
    }
    
    /**
     * Invokes the handler only when a method is assigned to it.
     */
    public void doComplete()
    {
        if (FOnComplete.method.method != null)
            FOnComplete.invoke(this); 
    }
    
    /**
     * Returns empty until done; otherwise it parses whenever no access token is stored, so when
     * the query has no access_token every call parses again.
     */
    public final String getAccessToken()
    {
        String result;
        result = SBStrUtils.EmptyString;
        if (FDone == false)
            return result; 
        if (SBStrUtils.stringIsEmpty(FAccessToken))
            parseResponse(); 
        result = FAccessToken;
        return result;
    }
    
    /**
     * True only while the socket exists and is listening or connected; after receive completes,
     * deactivate frees the socket and this turns false.
     */
    public final boolean getActive()
    {
        boolean result;
        result = (FSocket != null) && ((FSocket.getState() == SBSocket.issListening) || (FSocket.getState() == SBSocket.issConnected));
        return result;
    }
    
    /**
     * Reads only the code parameter, without calling parseResponse. It caches the value in
     * FAuthorizationCode and, with no header list, returns whatever is stored.
     */
    public final String getAuthorizationCode()
    {
        String result;
        String LOCALSTUB;
        String QUERY;
        String RESD;
        result = SBStrUtils.EmptyString;
        if (FDone == false)
            return result; 
        if (SBStrUtils.stringIsEmpty(FAuthorizationCode) == false)
        {
            result = FAuthorizationCode;
            return result;
        } 
        if (FHeader == null)
        {
            result = FAuthorizationCode;
            return result;
        } 
        // An empty header list means the request line never arrived.
        if (FHeader.getCount() == 0)
            throw new EElOAuth2RedirectReceiverError("Incomplete HTTP header received"); 
        RESD = FHeader.getString(0);
        // A request line like GET /cb?code=abc HTTP/1.1 is cut to the target between the method
        // and the last space, then trimmed.
        if (SBStrUtils.stringStartsWith(RESD, "GET ", true))
            RESD = SBStrUtils.stringTrim(SBStrUtils.stringSubstring(RESD, 5, SBStrUtils.stringLastIndexOf(RESD, ' ') - 5));             
        // A relative target gets a host prefix so getQueryFromURL receives a full URL; only the
        // query is read from it.
        if (SBStrUtils.stringStartsWith(RESD, "/"))
        {
            LOCALSTUB = "http://127.0.0.1";
            String[] RESDREF = new String[1];
            ArrayHelper.initStringArray(RESDREF, 0);
            RESDREF[0] = RESD;
            ArrayHelper.concatStrings(LOCALSTUB, RESD, RESDREF);
            RESD = RESDREF[0];
        } 
        QUERY = SBOAuth2.getQueryFromURL(RESD);
        // A redirect without a query carries no result, so it is reported as a format error.
        if (SBStrUtils.stringIsEmpty(QUERY))
            throw new EElOAuth2Error(SBOAuth2.SB_OAUTH2_ERROR_INVALID_RESPONSE_FORMAT, "Invalid OAuth response format: %s", "No authorization result data"); 
        // Drops the query's first character before parameters are looked up.
        QUERY = SBStrUtils.stringRemove(QUERY, 1, 1);
        // An error parameter becomes a server error carrying error, error_description, error_uri
        // and state, each URL-decoded.
        if (SBStrUtils.stringIsEmpty(SBOAuth2.getQueryParam(QUERY, "error")) == false)
        {
            throw new EElOAuth2ServerError(SBEncoding.urlDecode(SBOAuth2.getQueryParam(QUERY, "error"), false), SBEncoding.urlDecode(SBOAuth2.getQueryParam(QUERY, "error_description"), true), SBEncoding.urlDecode(SBOAuth2.getQueryParam(QUERY, "error_uri"), false), SBEncoding.urlDecode(SBOAuth2.getQueryParam(QUERY, "state"), false));
        } 
        FAuthorizationCode = SBEncoding.urlDecode(SBOAuth2.getQueryParam(QUERY, "code"), false);
        result = FAuthorizationCode;
        return result;
    }
    
    public int getBufferSize()
    {
        int result;
        result = FBufferSize;
        return result;
    }
    
    public boolean getDone()
    {
        boolean result;
        result = FDone;
        return result;
    }
    
    /**
     * Returns 0 until done. Otherwise it converts expires_in, so "3600" gives 3600, passing 0 as
     * the fallback to strToIntDef.
     */
    public final int getExpiresIn()
    {
        int result;
        result = 0;
        if (FDone == false)
            return result; 
        if (SBStrUtils.stringIsEmpty(FAccessToken))
            parseResponse(); 
        result = FExpiresIn;
        return result;
    }
    
    public TElStringList getHeader()
    {
        TElStringList result;
        result = FHeader;
        return result;
    }
    
    /**
     * Unlike the access-token getters, this re-parses only while no id_token is stored.
     */
    public final String getIdToken()
    {
        String result;
        result = SBStrUtils.EmptyString;
        if (FDone == false)
            return result; 
        if (SBStrUtils.stringIsEmpty(FIdToken))
            parseResponse(); 
        result = FIdToken;
        return result;
    }
    
    /**
     * Returns a copy, so changing it leaves the stored handler as it is; setOnComplete is needed
     * for that.
     */
    public TNotifyEvent getOnComplete()
    {
        TNotifyEvent result;
        result = new TNotifyEvent();
        FOnComplete.fpcDeepCopy(result);
        return result;
    }
    
    /**
     * Returns the same list as getHeader.
     */
    public TElStringList getReceivedHeaders()
    {
        TElStringList result;
        result = FHeader;
        return result;
    }
    
    public TElStringList getResponsePage()
    {
        TElStringList result;
        result = FResponsePage;
        return result;
    }
    
    public final String getScope()
    {
        String result;
        result = SBStrUtils.EmptyString;
        if (FDone == false)
            return result; 
        if (SBStrUtils.stringIsEmpty(FAccessToken))
            parseResponse(); 
        result = FScope;
        return result;
    }
    
    public int getSocketTimeout()
    {
        int result;
        result = FSocketTimeout;
        return result;
    }
    
    public final String getState()
    {
        String result;
        result = SBStrUtils.EmptyString;
        if (FDone == false)
            return result; 
        if (SBStrUtils.stringIsEmpty(FAccessToken))
            parseResponse(); 
        result = FState;
        return result;
    }
    
    /**
     * Re-parses only while no token_type is stored.
     */
    public final String getTokenType()
    {
        String result;
        result = SBStrUtils.EmptyString;
        if (FDone == false)
            return result; 
        if (SBStrUtils.stringIsEmpty(FTokenType))
            parseResponse(); 
        result = FTokenType;
        return result;
    }
    
    public boolean getUseIPv6()
    {
        boolean result;
        result = FUseIPv6;
        return result;
    }
    
    /**
     * Works like getAuthorizationCode, but it throws when no header list exists and uses a
     * different host prefix. It also overwrites every result field from the query, the
     * authorization code included.
     */
    public final void parseResponse()
    {
        String QUERY, RESD, LOCALSTUB;
        if (FHeader == null)
            throw new EElOAuth2RedirectReceiverError("Incomplete HTTP header received"); 
        if (FHeader.getCount() == 0)
            throw new EElOAuth2RedirectReceiverError("Incomplete HTTP header received"); 
        RESD = FHeader.getString(0);
        if (SBStrUtils.stringStartsWith(RESD, "GET ", true))
            RESD = SBStrUtils.stringTrim(SBStrUtils.stringSubstring(RESD, 5, SBStrUtils.stringLastIndexOf(RESD, ' ') - 5));             
        if (SBStrUtils.stringStartsWith(RESD, "/"))
        {
            LOCALSTUB = "http://localhost";
            String[] RESDREF = new String[1];
            ArrayHelper.initStringArray(RESDREF, 0);
            RESDREF[0] = RESD;
            ArrayHelper.concatStrings(LOCALSTUB, RESD, RESDREF);
            RESD = RESDREF[0];
        } 
        QUERY = SBOAuth2.getQueryFromURL(RESD);
        if (SBStrUtils.stringIsEmpty(QUERY))
            throw new EElOAuth2Error(SBOAuth2.SB_OAUTH2_ERROR_INVALID_RESPONSE_FORMAT, "Invalid OAuth response format: %s", "No authorization result data"); 
        QUERY = SBStrUtils.stringRemove(QUERY, 1, 1);
        if (SBStrUtils.stringIsEmpty(SBOAuth2.getQueryParam(QUERY, "error")) == false)
        {
            throw new EElOAuth2ServerError(SBEncoding.urlDecode(SBOAuth2.getQueryParam(QUERY, "error"), false), SBEncoding.urlDecode(SBOAuth2.getQueryParam(QUERY, "error_description"), true), SBEncoding.urlDecode(SBOAuth2.getQueryParam(QUERY, "error_uri"), false), SBEncoding.urlDecode(SBOAuth2.getQueryParam(QUERY, "state"), false));
        } 
        FAccessToken = SBEncoding.urlDecode(SBOAuth2.getQueryParam(QUERY, "access_token"), false);
        FAuthorizationCode = SBEncoding.urlDecode(SBOAuth2.getQueryParam(QUERY, "code"), false);
        FIdToken = SBEncoding.urlDecode(SBOAuth2.getQueryParam(QUERY, "id_token"), false);
        FScope = SBEncoding.urlDecode(SBOAuth2.getQueryParam(QUERY, "scope"), false);
        FState = SBEncoding.urlDecode(SBOAuth2.getQueryParam(QUERY, "state"), false);
        FTokenType = SBEncoding.urlDecode(SBOAuth2.getQueryParam(QUERY, "token_type"), false);
        // expires_in is decoded and converted with 0 as the fallback value.
        FExpiresIn = SBStrUtils.strToIntDef(SBEncoding.urlDecode(SBOAuth2.getQueryParam(QUERY, "expires_in"), false), 0);
    }
    
    /**
     * Each call accepts a pending connection and drains whatever data is ready. It returns true
     * only once the header is complete, so callers keep calling it until it does.
     */
    public final boolean receive() 
    { 
        int err;
        int Received;
        byte[] Buf;
        byte[] RecvBuf;
        int WaitPos;
        int I;
        int Head;
        Buf = new byte[0];
        if (FDone)
            return true; 
        if (getActive() == false) 
            throw new EElOAuth2RedirectReceiverError("Redirect receiver is not active; call an Activate() method first"); 
        // While still listening, a call with no pending connection returns false at once.
        if (FSocket.getState() == SBSocket.issListening)
        {
            if (FSocket.canAccept(0))
            {
                err = FSocket.accept(0);
                if (err != 0)
                    throw new EElOAuth2RedirectReceiverError(SBOAuth2.SB_OAUTH2_ERROR_SOCKET_ERROR, err, "Redirect receiver cannot accept incoming connection. Error: %d", err); 
                
            }
            else
                return false; 
            
        }
        else
        if (FSocket.getState() != SBSocket.issConnected)
            return false; 
        
        // Each pass receives at most the free space after FBufferTail into a temporary array and
        // appends it to FBuffer.
        while (FSocket.canReceive(0))
        {
            RecvBuf = (byte[])ArrayHelper.setArrayLength(Buf, new byte[(FBuffer != null ? FBuffer.length : 0) - FBufferTail], false, true);
            byte[][] RecvRef = new byte[1][];
            ArrayHelper.initByteArrays(RecvRef, 0);
            RecvRef[0] = RecvBuf;
            int[] ReceivedRef = {0};
            err = FSocket.receive(RecvRef, (RecvBuf != null ? RecvBuf.length : 0), ReceivedRef);
            RecvBuf = RecvRef[0];
            Received = ReceivedRef[0];
            if ((err == 0) && (Received != 0))
                SBBufferUtils.sbMove(RecvBuf, 0, FBuffer, FBufferTail, Received);  
            byte[][] ReleaseRef = new byte[1][];
            ArrayHelper.initByteArrays(ReleaseRef, 0);
            ReleaseRef[0] = RecvBuf;
            SBUtils.releaseArray(ReleaseRef);
            Buf = ReleaseRef[0];
            if (err != 0)
                throw new EElOAuth2RedirectReceiverError(SBOAuth2.SB_OAUTH2_ERROR_SOCKET_ERROR, err, "Redirect receiver cannot receive data. Error: %d", err); 
            // Zero bytes when data was reported ready means the peer closed before the header
            // ended.
            if (Received == 0)
                throw new EElOAuth2RedirectReceiverError(SBOAuth2.SB_OAUTH2_ERROR_INVALID_HTTP_HEADER, "Incomplete HTTP header received");  
            
            FBufferTail = FBufferTail + Received;
            WaitPos = (FBuffer != null ? FBuffer.length : 0);
            // Consumes every complete line: with head 0 and a line ending found at 14, bytes 0 to
            // 13 become a header line and head moves to 16.
            while (true)
            {
                I = SBStrUtils.sbPos("\r\n", FBuffer, FBufferHead);
                if (I >= 0)
                {
                    if (FBufferHead != I)
                    {
                        FHeader.add(SBUtils.stringOfBytes(SBStrUtils.sbCopy(FBuffer, FBufferHead, I - FBufferHead)));
                        FBufferHead = I - FBufferHead + 2 + FBufferHead;
                        continue;
                    }
                    // An empty line ends the header. The handler runs before sendResponse, so it
                    // can still change the response page, and the socket is freed last.
                    FDone = true;
                    doComplete();
                    sendResponse();
                    deactivate();
                    return true;
                }
                // No line ending was found in the rest of the buffer.
                Head = FBufferHead;
                // A buffer filled from offset 0 with no line ending means one line is longer than
                // the whole buffer.
                if (Head == 0)
                    if ((FBuffer != null ? FBuffer.length : 0) <= FBufferTail)
                        throw new EElOAuth2RedirectReceiverError(SBOAuth2.SB_OAUTH2_ERROR_INVALID_HTTP_HEADER, "Too long HTTP header line received. Maximum allowed length is %d bytes", (FBuffer != null ? FBuffer.length : 0));  
                
                // no complete line yet: compact the buffer when the consumed part passes three quarters of it or it is full, then wait for more data
                if (((WaitPos >>> 2) * 3 < Head) || (WaitPos <= FBufferTail))
                {
                    // With the default 10240 bytes, data moves to the front once head passes 7680
                    // or the tail reaches the end. Zeroing past the new tail keeps stale bytes
                    // from matching the next line-end search, which scans the whole array.
                    SBBufferUtils.sbMove(FBuffer, Head, FBuffer, 0, FBufferTail - Head); 
                    FBufferTail = FBufferTail - FBufferHead;
                    FBufferHead = 0;
                    SBBufferUtils.zeroBytes(FBuffer, FBufferTail, WaitPos - FBufferTail);
                }
                break;
            }
        } 
        return false;
    }
    
    /**
     * Clears every parsed result, releases the header list and clears FDone, so a later activation
     * cannot return a previous result.
     */
    public final void reset()
    {
        String[] StrRef;
        StrRef = new String[1];
        ArrayHelper.initStringArray(StrRef, 0);
        StrRef[0] = FAccessToken;
        SBUtils.releaseString(StrRef);
        FAccessToken = StrRef[0];
        StrRef = new String[1];
        ArrayHelper.initStringArray(StrRef, 0);
        StrRef[0] = FAuthorizationCode;
        SBUtils.releaseString(StrRef);
        FAuthorizationCode = StrRef[0];
        FExpiresIn = 0;
        StrRef = new String[1];
        ArrayHelper.initStringArray(StrRef, 0);
        StrRef[0] = FIdToken;
        SBUtils.releaseString(StrRef);
        FIdToken = StrRef[0];
        StrRef = new String[1];
        ArrayHelper.initStringArray(StrRef, 0);
        StrRef[0] = FScope;
        SBUtils.releaseString(StrRef);
        FScope = StrRef[0];
        StrRef = new String[1];
        ArrayHelper.initStringArray(StrRef, 0);
        StrRef[0] = FState;
        SBUtils.releaseString(StrRef);
        FState = StrRef[0];
        StrRef = new String[1];
        ArrayHelper.initStringArray(StrRef, 0);
        StrRef[0] = FTokenType;
        SBUtils.releaseString(StrRef);
        FTokenType = StrRef[0];
        Object[] HeaderRef = {FHeader};
        SBUtils.freeAndNil(HeaderRef);
        FHeader = (TElStringList) HeaderRef[0];
        FDone = false;
    }
    
    /**
     * Sends a 200 reply whose Content-Length is the length of the page text as a string, then
     * closes the connection.
     */
    public final void sendResponse()
    {
        String RESPSTR;
        byte[] RESPBUFFER;
        int SENDSZ;
        int SENT;
        int err;
        RESPSTR = FResponsePage.getText();
        RESPBUFFER = SBUtils.bytesOfString(SBStrUtils.format("HTTP/1.1 200 OK\r\nConnection: close\r\nContent-Length: %d\r\n\r\n%s", new Object[]{Integer.valueOf((RESPSTR != null ? RESPSTR.length() : 0)), RESPSTR}));
        String[] RespStrRef = new String[1];
        ArrayHelper.initStringArray(RespStrRef, 0);
        RespStrRef[0] = RESPSTR;
        SBUtils.releaseString(RespStrRef);
        SENDSZ = (RESPBUFFER != null ? RESPBUFFER.length : 0);
        // Loops because a send may take fewer bytes than offered: with 150 bytes and 100 sent, the
        // next call starts at offset 100 with 50 left.
        while (SENDSZ != 0)
        {
            int[] SentRef = {0};
            err = FSocket.send(RESPBUFFER, (RESPBUFFER != null ? RESPBUFFER.length : 0) - SENDSZ, SENDSZ, SentRef);
            SENT = SentRef[0];
            if (err != 0)
                throw new EElOAuth2RedirectReceiverError(SBOAuth2.SB_OAUTH2_ERROR_SOCKET_ERROR, err, "Redirect receiver cannot sent the response page. Error: %d", err); 
            
            SENDSZ = SENDSZ - SENT;
        } 
        FSocket.close(false);
        byte[][] RespBufferRef = new byte[1][];
        ArrayHelper.initByteArrays(RespBufferRef, 0);
        RespBufferRef[0] = RESPBUFFER;
        SBUtils.releaseArray(RespBufferRef);
    }
    
    public void setBufferSize(int Value)
    {
        FBufferSize = Value;
    }
    
    /**
     * Copies the given handler into the stored one rather than keeping the passed object.
     */
    public void setOnComplete(TNotifyEvent Value)
    {
        Value.fpcDeepCopy(FOnComplete);
    }
    
    /**
     * Copies the lines into the page list this object owns.
     */
    public final void setResponsePage(TElStringList Value)
    {
        FResponsePage.assign(Value);
    }
    
    public final void setSocketTimeout(int Value)
    {
        // Negative values are ignored.
        if ((Value != FSocketTimeout) && (Value >= 0))
            this.FSocketTimeout = Value; 
    }
    
    public void setUseIPv6(boolean Value)
    {
        FUseIPv6 = Value;
    }
    
    /**
     * Starts inactive with no header list and an empty buffer, a buffer size of 10240 and a socket
     * timeout of 60000.
     */
    public TElOAuth2RedirectReceiver()
    {
        FOnComplete = new TNotifyEvent();
        FAuthorizationCode = SBStrUtils.EmptyString;
        FBuffer = new byte[0];
        FBufferHead = 0;
        FBufferSize = 10240;
        FBufferTail = 0;
        FDone = false;
        FHeader = null;
        FResponsePage = new TElStringList();
        FSocket = null;
        FSocketTimeout = 60000;
        FUseIPv6 = false;
    }
    
    static
    {
        fpc_init_typed_consts_helper();
    }
    
    /**
     * Empty, so the static block that calls it does nothing.
     */
    public static void fpc_init_typed_consts_helper()
    {
    }
    
}
