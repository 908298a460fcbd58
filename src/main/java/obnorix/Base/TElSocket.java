package obnorix.Base;

import java.net.DatagramSocket;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.channels.Selector;
import java.util.Date;
import java.util.Set;
import app.crypto.support.ArrayHelper;

/*
 * Socket state and the helper routines for HTTP CONNECT tunnelling and SOCKS negotiation.
 */
public class TElSocket extends TSBBaseObject
{
    protected String FAddress;
    protected int FBufLen ;
    protected int FBufStart ;
    protected boolean CloseRequest ;    
    protected Selector FSelector;

    protected TSBDNSErrorEvent FOnDNSError = new TSBDNSErrorEvent();
    protected TSBDNSKeyNeededEvent FOnDNSKeyNeeded = new TSBDNSKeyNeededEvent();
    protected TSBDNSKeyValidateEvent FOnDNSKeyValidate = new TSBDNSKeyValidateEvent();
    protected TSBDNSResolveEvent FOnDNSResolve = new TSBDNSResolveEvent();
	
	protected Socket FSocket = null;
	protected DatagramSocket FDgrSocket = null;
	protected ServerSocket FServerSocket = null;
	
    protected boolean FUseNagle ;
    protected String FBoundAddress;
    protected int FBoundPort;
    protected boolean FUseIPv6 = false;
    protected boolean FUsingIPv6 = false;

    protected int FSktType = 0;
    protected int FState = 0;
    protected String FDestHost;
    protected String FDestIP;
    
    protected int FPort;
    protected byte[] FBuffer;
    protected String FSocksServer;
    protected int FSocksPort;
    protected int FSocksAuthentication;
    protected String FSocksUserCode;
    protected String FSocksPassword;
    protected boolean FSocksResolveAddress;
    protected int FSocksVersion;
    protected boolean FUseSocks;
    protected int FProxyResult;
    protected boolean FSocksUseIPv6;

    protected boolean FUseWebTunneling;
    protected boolean FExpectHAProxyHeader;
    protected TElCustomProxyHeaderInfo FProxyHeaderInfo;
    protected boolean FShuttingDown;
    protected String FWebTunnelAddress;
    protected int FWebTunnelAuthentication;
    protected int FWebTunnelPort;
    protected String FWebTunnelUserId;
    protected String FWebTunnelPassword;
    protected TElClientSocketBinding FLocalBinding;
    protected TElClientSocketBinding FListenBinding;
    public int LastNetError;
    protected TElDNSSettings FDNS;

    /**
     * Tells the last time the data was received by the socket.
     */
    protected int FLastRecvTime;

    /**
     * Tells the last time the data was sent by the socket.
     */
    protected int FLastSentTime;

    /**
     * Tells the time of the last block of data being received.
     */
    protected int FblLastRecvTime;

    /**
     * Tells the size of the last block of data being received.
     */
    protected int FblLastRecvSize;

    /**
     * Tells the time of the last block of data being sent.
     */
    protected int FblLastSentTime;

    /**
     * Tells the size of the last block of data being sent.
     */
    protected int FblLastSentSize;

    /**
     * Tells the socket speed when data was last being received.
     */
    protected int FLastRecvSpeed;

    /**
     * Tells the socket speed when data was last being sent.
     */
    protected int FLastSendSpeed;

    /**
     * Tells the size of the data being received in total.
     */
    protected int FTotalRecvSize;

    /**
     * Tells the size of the data being sent in total.
     */
    protected int FTotalSentSize;

    /**
     * Tells the total time during which this socket was receiving data.
     */
    protected int FTotalRecvTime;

    /**
     * Tells the total time during which this socket was sending data.
     */
    protected int FTotalSentTime;

    protected int FOutgoingSpeedLimit;

    protected int FIncomingSpeedLimit;
    protected int FBandwidthPolicy;
    protected TElStringList FWebTunnelRequestHeaders;
    protected TElStringList FWebTunnelResponseHeaders;
    protected String FWebTunnelResponseBody;
    protected int FWebTunnelResponseBodyLen;
    protected int FLastAsyncError;
    protected boolean FAutoAdjustBuffersSize;
    protected int FMinBufferSize;
    protected int FMaxBufferSize;
    protected double FBuffersAdjustStep;

    protected int FAutoRecvBufferSize;

    protected int FAutoSendBufferSize;

    protected int FRecvBufferSize;

    protected int FSendBufferSize;

    
    
    static String contentLengthTag = "Content-Length:";
    static String chunkedTag1 = "Transfer-Encoding: chunked";
    static String chunkedTag2 = "Transfer-Encoding: Chunked";
    static String authDataTag = "Proxy-Authenticate:";

    static {
        fpc_init_typed_consts_helper();
    }

    /**
     * Tells whether the socket is contained in the given set.
     */
    public static final boolean asyncConnectExFdIsSet(AsyncConnectExNestedVars fdIsSetVar, Socket socket, Set set) {
        return set.contains(socket);
    }
    
    /**
     * Extracts authentication data from HTTP header.
     */
    public static final String httpConnectExtractAuthData(SocketNestedVars351 findHeaderVar, byte[] rawHeader) {
        String result = "";
        String strTmp = "";
        int i = 0;

        strTmp = SBUtils.stringOfBytes(rawHeader);
        i = SBStrUtils.stringIndexOf(strTmp, authDataTag);
        // If the tag is absent the result is empty. Otherwise the value runs from after the tag
        // and the following space up to the first CR, or to the end of the text.
        if (i >= 1) {
            strTmp = SBStrUtils.stringRemove(strTmp, 1, i
                    + (authDataTag == null ? 0 : authDataTag.length()));
            i = SBStrUtils.stringIndexOf(strTmp, (char) 0x20); // just to skip
            // the space
            // between
            // 'Proxy-Authenticate:'
            // and the
            // rest of the
            // header
            strTmp = SBStrUtils.stringRemove(strTmp, 1, i);
            // and extract the part up to CR
            for (int stringforvariable1 = 0, forvariable1 = strTmp == null ? 0
                    : strTmp.length(); forvariable1 >= 1; forvariable1--) {
                stringforvariable1++;
                if (strTmp.charAt(stringforvariable1 - 1) == (char) 0x0D) {
                    break;
                }
                String[] resultVarray = new String[1];
                ArrayHelper.initStringElement(resultVarray, 0);
                resultVarray[0] = result;
                ArrayHelper.concat(resultVarray, result, ArrayHelper.charToString(strTmp.charAt(stringforvariable1 - 1)));
                result = resultVarray[0];
            }
        }

        return result;
    }

    /**
     * Splits the response into the header lines and the body and stores them in the socket.
     */
    public static final void httpConnectExtractResponseHeadersAndBody(SocketNestedVars351 findHeaderVar, byte[] rawHeader,
            int headersBytes) {

        int i;
        byte[] bodyBytes;
        String body;
        int bdlen;
        int lineEnd;
        int crlfLen;
        String line;

        // Only the first headersBytes bytes of rawHeader are considered, and anything after them
        // is ignored.
        byte[] headers = (byte[]) ArrayHelper.resize(new byte[0], new byte[headersBytes], false, true);
        SBUtils.sbMove(rawHeader, 0, headers, 0, headersBytes);
        // NB! Here we suppose HTTP/1.1 constraint of headers terminated by CRLF.
        i = SBStrUtils.sbPos(TByteArrayConst.assign(SBConstants.CRLFCRLFByteArray), headers, 0);
        // If the blank line that ends the headers is not found, nothing is stored, and the body
        // and header fields keep their previous values.
        if (i < 0) {
            return;
        }

        bodyBytes = SBStrUtils.sbCopy(headers, i + SBUtils.constLength(SBConstants.CRLFCRLFByteArray),
                (headers != null ? headers.length : 0) - (i + SBUtils.constLength(SBConstants.CRLFCRLFByteArray)));
        body = SBUtils.stringOfBytes(bodyBytes);
        findHeaderVar.self.FWebTunnelResponseBody = body;
        findHeaderVar.self.FWebTunnelResponseBodyLen = bodyBytes != null ? bodyBytes.length : 0;

        // Cutting at the blank line leaves the last header without a trailing CRLF. The else
        // branch below picks it up, which leaves lineEnd at -1 and ends the loop.
        headers = (byte[]) ArrayHelper.resize(headers, new byte[i], false, true);

        crlfLen = SBUtils.constLength(SBConstants.CRLFByteArray);
        // skip the status line
        bdlen = SBStrUtils.sbPos(TByteArrayConst.assign(SBConstants.CRLFByteArray), headers, 0) + 1;
        do {
            lineEnd = SBStrUtils.sbPos(TByteArrayConst.assign(SBConstants.CRLFByteArray), headers, bdlen);
            if (lineEnd != -1) {
                line = SBUtils.stringOfBytes(SBStrUtils.sbCopy(headers, bdlen, lineEnd - bdlen));
                lineEnd += crlfLen;
            } else {
                line = SBUtils.stringOfBytes(SBStrUtils.sbCopy(headers, bdlen, i - bdlen));
            }
            bdlen = lineEnd;

            // Lines are appended, and this method never clears the list.
            findHeaderVar.self.FWebTunnelResponseHeaders.add(line);
        } while (bdlen != -1);

        byte[][] bodyBytesVarray = new byte[1][];
        ArrayHelper.initByteArrayElement(bodyBytesVarray, 0);
        bodyBytesVarray[0] = bodyBytes;
        SBUtils.releaseArray(bodyBytesVarray);
    }
    /**
     * Extracts content length from HTTP header; returns -2 for chunked transfer
     * encoding and -1 if no valid length was found.
     */
    public static final int httpConnectExtractContentLength(SocketNestedVars351 findHeaderVar, byte[] rawHeader) {
        int result = 0;

        String strTmp = "";
        int i = 0;
        String tmpVhttpConnectExtractAuthData = "";
        int stringforvariable1 = 0;
        int forvariable1 = 0;

        strTmp = SBUtils.stringOfBytes(rawHeader);

        // Chunked encoding is checked first and wins over Content-Length when both appear.
        // Matching is case-sensitive, so only these two spellings are recognised.
        i = SBStrUtils.stringIndexOf(strTmp, chunkedTag1);
        if (i < 1) {
            i = SBStrUtils.stringIndexOf(strTmp, chunkedTag2);
        }
        if (i >= 1) {
            result = -2;
            return result;
        }

        i = SBStrUtils.stringIndexOf(strTmp, contentLengthTag);
        if (i >= 1) {
            // extract data after the tag
            strTmp = SBStrUtils.stringRemove(strTmp, 1, i
                    + (contentLengthTag == null ? 0 : contentLengthTag.length()));
            // find the first CRLF
            i = SBStrUtils.stringIndexOf(strTmp, "\r\n");
            // remove everything from CRLF on
            strTmp = SBStrUtils.stringRemove(strTmp, i, (strTmp == null ? 0 : strTmp.length()) - i + 1);
            // and extract the part to CR
            for (stringforvariable1 = 0, forvariable1 = strTmp == null ? 0
                    : strTmp.length(); forvariable1 >= 1; forvariable1--) {
                stringforvariable1++;
                if (strTmp.charAt(stringforvariable1 - 1) == (char) 0x0D) {
                    break;
                }
                String[] lengthVarray = new String[1];
                ArrayHelper.initStringElement(lengthVarray, 0);
                lengthVarray[0] = tmpVhttpConnectExtractAuthData;
                ArrayHelper.concat(lengthVarray, tmpVhttpConnectExtractAuthData,
                        ArrayHelper.charToString(strTmp.charAt(stringforvariable1 - 1)));
                tmpVhttpConnectExtractAuthData = lengthVarray[0];
            }
        }

        // When the tag is missing the collected text stays empty, so this returns -1. It also
        // returns -1 for any value that is not an integer after trimming.
        result = SBStrUtils.strToIntDef(SBStrUtils.stringTrim(tmpVhttpConnectExtractAuthData), -1);
        return result;
    }
    /**
     * Reads the data available on socket and returns it.
     */
    public static final byte[] httpConnectPollRemainingData(SocketNestedVars351 readRemainingDataVar,
            int expectedTotalLength, int expectedChunkLength) {
        byte[] result;

        TSBInteger bytesRead = new TSBInteger();
        int offset;
        int elapsed;
        int totalRead;
        byte[] recvBuffer;

        Date started;

        result = new byte[0];
        totalRead = 0;
        elapsed = 0;
        // The loop below treats expectedTotalLength as a time budget in milliseconds, where 0
        // means no limit. It treats expectedChunkLength as a byte count, where -1 means read until
        // the chunked terminator arrives. Each receive takes at most 8192 bytes.
        recvBuffer = (byte[]) ArrayHelper.resize(new byte[0], new byte[8192], false, true);
        // expectedTotalLength limits the polling time, 0 means no limit
        while ((expectedTotalLength > elapsed || expectedTotalLength == 0)
                && (expectedChunkLength == -1 || expectedChunkLength > totalRead)) {
            try {
                started = SBUtils.now();
                // A zero return means success. Only then are the bytes appended, and result grows
                // by exactly the count read.
                if ((readRemainingDataVar.self.receive(recvBuffer, 8192, bytesRead) == 0) && (TSBInteger.greater(bytesRead, 0))) {
                    totalRead = TSBInteger.assign(TSBInteger.plus(totalRead, bytesRead));
                    offset = result != null ? result.length : 0;
                    result = (byte[]) ArrayHelper.resize(result, new byte[TSBInteger.assign(TSBInteger.plus(offset,
                            bytesRead))], false, true);
                    SBUtils.sbMove(recvBuffer, 0, result, offset, TSBInteger.assign(bytesRead));
                }
                offset = result != null ? result.length : 0;
                // In the -1 mode only, stop once the data ends with "0\r\n\r\n", the last-chunk
                // marker of chunked transfer encoding. The check looks at the tail of everything
                // read so far, so a marker split across two receives is still found.
                if ((expectedChunkLength == -1) && (offset >= 5)
                        && (((result[offset - 1] & 0xFF) & 0xFFFF) == 0x0A) && (((result[offset - 2] & 0xFF) & 0xFFFF) == 0x0D)
                        && (((result[offset - 3] & 0xFF) & 0xFFFF) == 0x0A) && (((result[offset - 4] & 0xFF) & 0xFFFF) == 0x0D)
                        && (((result[offset - 5] & 0xFF) & 0xFFFF) == 0x30)) { // all chunks read?
                    break;
                }
                // Elapsed time is counted in milliseconds, and each pass adds at least one. A pass
                // measured at 0 ms adds round(0.5) = 1, and one measured at 3 ms adds 4. This way
                // a nonzero expectedTotalLength still bounds the loop even when receive returns at
                // once with no data.
                elapsed += Math.round(SBUtils.now().getTime() - started.getTime() + 0.5F);
            } catch (Throwable e) {
                // The receive buffer is released before the exception is rethrown, so it is freed
                // on both exit paths.
                byte[][] recvBufferVarray = new byte[1][];
                ArrayHelper.initByteArrayElement(recvBufferVarray, 0);
                recvBufferVarray[0] = recvBuffer;
                SBUtils.releaseArray(recvBufferVarray);
                throw e;
            }
        }
        byte[][] recvBufferVarray = new byte[1][];
        ArrayHelper.initByteArrayElement(recvBufferVarray, 0);
        recvBufferVarray[0] = recvBuffer;
        SBUtils.releaseArray(recvBufferVarray);
        return result;
    }

    /**
     * Appends method and grows the array by one. Duplicates are kept, entries stay in call order,
     * and a null array is treated as empty.
     */
    public static final void socksAcceptAddAuthMethod(SocketNestedVars417 setAuthMethodVar, int method) {
        int len;
        int[] tmpAuthMethods;

        tmpAuthMethods = setAuthMethodVar.AuthMethods;
        len = tmpAuthMethods == null ? 0 : tmpAuthMethods.length;
        setAuthMethodVar.AuthMethods = (int[]) ArrayHelper.resize(tmpAuthMethods, new int[len + 1], false, true);

        setAuthMethodVar.AuthMethods[len] = method;
    }

    /**
     * Attempts to read N bytes from the socket, returning the array containing
     * the bytes obtained.
     */
    public static final byte[] socksAcceptReadNBytesFromSocket(SocketNestedVars417 readNBytesFromSocketVar, int count,
            int[] errCode, boolean reportErrors, int defaultErr) {
        int timeout;
        byte[] result;
        int read = 0;
        int offset;
        byte[] tmpBuf;

        result = new byte[0];
        tmpBuf = new byte[0];

        try {
            errCode[0] = 0;

            timeout = readNBytesFromSocketVar.Timeout;
            // A Timeout of 0 is passed on as -1, not as zero.
            if (timeout == 0) {
                timeout = -1;
            }
            // The result is sized to count before reading. If the read stops early without
            // reporting, the caller still gets count bytes with a zero-filled tail, so errCode
            // must be checked rather than the length.
            result = (byte[]) ArrayHelper.resize(result, new byte[count], false, true);
            offset = 0;

            while (count > 0) {
                if (!readNBytesFromSocketVar.self.canReceive(timeout)) {
                    // This code is set when no data becomes receivable within the timeout.
                    errCode[0] = 10060;
                    break;
                } else {
                    tmpBuf = (byte[]) ArrayHelper.resize(tmpBuf, new byte[count], false, true);
                    byte[][] tmpBufVarray = new byte[1][];
                    ArrayHelper.initByteArrayElement(tmpBufVarray, 0);
                    tmpBufVarray[0] = tmpBuf;
                    int[] readVarray = { read };
                    errCode[0] = readNBytesFromSocketVar.self.receive(tmpBufVarray, count, readVarray);
                    tmpBuf = tmpBufVarray[0];
                    read = readVarray[0];
                    if (errCode[0] == 0) {
                        SBUtils.sbMove(tmpBuf, 0, result, offset, read);
                    }
                }

                if (errCode[0] != 0) {
                    break;
                }

                // A successful receive of zero bytes means the peer closed. It is reported as
                // 10054, so the loop cannot spin.
                if (read == 0) {
                    errCode[0] = 10054;
                    break;
                }

                offset += read;
                count -= read;
            }

            if ((errCode[0] != 0) && (reportErrors)) {
                // A defaultErr of 0 means the actual error code is reported. With reportErrors set
                // the call throws, so result is never returned on error.
                if (defaultErr == 0) {
                    defaultErr = errCode[0];
                }

                socksAcceptReportError(readNBytesFromSocketVar, defaultErr);
            }
            return result;
        } finally { 
            byte[][] tmpBufVarray = new byte[1][];
            ArrayHelper.initByteArrayElement(tmpBufVarray, 0);
            tmpBufVarray[0] = tmpBuf;
            SBUtils.releaseArray(tmpBufVarray);
        }
    }

    /**
     * Attempts to read bytes from the socket until a terminating NULL is
     * encountered.
     */
    public static final byte[] socksAcceptReadUntilNullFromSocket(SocketNestedVars417 readUntilNullFromSocketVar,
            int[] errCode, boolean reportErrors, int defaultErr) {
        
        byte[] result;
        int offset;
        int tmpErr;
        int ch;
        byte[] buf;

        buf = (byte[]) ArrayHelper.resize(new byte[0], new byte[256], false, true);
        offset = 0;

        while (true) {
            int[] tmpErrVarray = { errCode[0] };
            // Bytes are read one at a time so that nothing past the NUL is taken from the socket.
            // The NUL itself is not stored.
            result = socksAcceptReadNBytesFromSocket(readUntilNullFromSocketVar, 1, tmpErrVarray, false, 0);
            tmpErr = tmpErrVarray[0];
            errCode[0] = tmpErr;

            if (tmpErr != 0) {
                break;
            }

            ch = (((result[0] & 0xFF) & 0xFFFF));
            if (ch == 0) {
                break;
            }
            buf[offset] = (byte) ch;
            offset++;

            // After 256 bytes without a NUL the read stops and Err is set to -1, while errCode
            // stays 0. The caller must check Err to tell this case from success.
            if (offset >= 256) {
                readUntilNullFromSocketVar.Err = -1;
                break;
            }
        }

        if (tmpErr != 0) {
            if (reportErrors) {
                if (defaultErr == 0) {
                    defaultErr = tmpErr;
                }

                socksAcceptReportError(readUntilNullFromSocketVar, defaultErr);
            }
        } else {
            // Trimming happens only when no error occurred. After an unreported error, buf is
            // returned at its full 256 bytes.
            buf = (byte[]) ArrayHelper.resize(buf, new byte[offset], false, true);
        }

        byte[][] resultVarray = new byte[1][];
        ArrayHelper.initByteArrayElement(resultVarray, 0);
        resultVarray[0] = result;
        SBUtils.releaseArray(resultVarray);
        return buf;
    }

    /**
     * This always throws, so a call that reports errors never returns normally after a failure.
     */
    public static final void socksAcceptReportError(SocketNestedVars417 reportErrorVar, int code) {
        throw new EElSocketError(code, "Socks negotiation failed with error %d", code);
    }

    /**
     * Writes provided data to the socket. This is a helper method used by the
     * SocksAccept method.
     */
    public static final int socksAcceptSendNBytesToSocket(SocketNestedVars417 sendNBytesToSocketVar, byte[] buf, int count,
            boolean reportErrors, int defaultErr) {
        int timeout;
        int offset = 0;
        int result = 0;
        int sent = 0;

        timeout = sendNBytesToSocketVar.Timeout;
        if (timeout == 0) {
            timeout = -1;
        }

        result = 0;
        offset = 0;

        // Partial sends advance offset and shrink count until every byte is out. The return value
        // is 0 or the first error code, with 10060 when the socket cannot accept data within the
        // timeout.
        while (count > 0) {
            if (!sendNBytesToSocketVar.self.canSend(timeout)) {
                result = 10060;
                break;
            } else {
                int[] sentVarray = { sent };
                result = sendNBytesToSocketVar.self.send(buf, offset, count, sentVarray);
                sent = sentVarray[0];
            }

            if (result != 0) {
                break;
            }

            offset += sent;
            count -= sent;
        }

        if ((result != 0) && (reportErrors)) {
            if (defaultErr == 0) {
                defaultErr = result;
            }

            socksAcceptReportError(sendNBytesToSocketVar, defaultErr);
        }

        return result;
    }

    public static final void socksAcceptSendV4Status(SocketNestedVars417 sendV4StatusVar, boolean ok) {
        byte[] buf;

        // The SOCKS4 reply is 8 bytes: version 0, then the status, with port and address left
        // zero. 0x5A grants the request and 0x5B rejects it.
        buf = (byte[]) ArrayHelper.resize(new byte[0], new byte[8], false, true);

        SBUtils.fillChar(buf, 0, (byte) ((buf != null ? buf.length : 0) & 0xFF), 0);

        if (!ok) {
            buf[1] = 0x5B;
        } else {
            buf[1] = 0x5A;
        }

        // Because defaultErr is nonzero, failures are raised with the fixed code 96264 rather than
        // the socket's own code.
        socksAcceptSendNBytesToSocket(sendV4StatusVar, buf, (buf != null ? buf.length : 0), true, 96264);

        byte[][] bufVarray = new byte[1][];
        ArrayHelper.initByteArrayElement(bufVarray, 0);
        bufVarray[0] = buf;
        SBUtils.releaseArray(bufVarray);
    }

    /**
     * sends the status to the client (version 5)
     * @param status
     */
    public static final void socksAcceptSendV5Error(SocketNestedVars417 sendV5ErrorVar, byte status) {
        byte[] buf;
        int st = (((status & 0xFF) & 0xFFFF));

        // The SOCKS5 reply is 10 bytes: version 5, the status as the reply code, a reserved zero,
        // address type 1 (IPv4), then a zero address and port (4 + 2 bytes).
        buf = (byte[]) ArrayHelper.resize(new byte[0], new byte[10], false, true);

        SBUtils.fillChar(buf, 0, (byte) ((buf != null ? buf.length : 0) & 0xFF), 0);

        buf[0] = 0x05;
        buf[1] = (byte) st;
        buf[3] = 0x01;

        socksAcceptSendNBytesToSocket(sendV5ErrorVar, buf, buf.length, true, 96264);

        byte[][] bufVarray = new byte[1][];
        ArrayHelper.initByteArrayElement(bufVarray, 0);
        bufVarray[0] = buf;
        SBUtils.releaseArray(bufVarray);
    }

}
