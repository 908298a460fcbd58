package obnorix.Base;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;
import java.nio.channels.ServerSocketChannel;
import java.util.Date;
import runtime.ArrayHelper;

/**
 * Socket wrapper that serves reads from an internal buffer (FBuffer, FBufStart..FBufLen) before
 * the socket, can cap throughput per one-second window and can resize OS buffers from measured
 * speed. State values seen here: 0 closed, 1 during init, 2 created, 3 required by listen and
 * receiveFrom, 4 required by send and receive, 5 after listen.
 */
public class TElSocket extends TSBBaseObject {

    protected Socket FSocket = null;
    protected DatagramSocket FDgrSocket = null;
    protected ServerSocket FServerSocket = null;
    protected boolean FExpectHAProxyHeader;
	protected TElCustomProxyHeaderInfo FProxyHeaderInfo;
    protected boolean FUseNagle;
    protected int FRecvBufferSize;
    protected int FSendBufferSize;
    protected boolean FAutoAdjustBuffersSize;
    protected int FMinBufferSize;
    protected int FMaxBufferSize;
    protected double FBuffersAdjustStep;
    protected int FAutoRecvBufferSize;
    protected int FAutoSendBufferSize;
    protected int FLastRecvTime;
    protected int FLastSentTime;
    protected int FTotalRecvSize;
    protected int FTotalSentSize;
    protected int FTotalRecvTime;
    protected int FTotalSentTime;
    protected int FLastRecvSpeed;
    protected int FLastSendSpeed;
    protected int FIncomingSpeedLimit;
    protected int FOutgoingSpeedLimit;
    protected int FBandwidthPolicy;
    protected int FBufLen;
    protected int FBufStart;
    protected int FblLastSentTime;
    protected int FblLastSentSize;
    protected int FblLastRecvTime;
    protected int FblLastRecvSize;
    protected boolean FUsingIPv6 = false;
    protected int FSktType = 0;
    protected int FState = 0;
    protected byte[] FBuffer;
    public int LastNetError;

    public final int init(boolean ipv6) throws IOException {
        // only a closed (0) or an already created (2) socket can be initialized
        if ((FState != 0) && (FState != 2)) {
            // Calling init on a socket in state 2 skips object creation but still resets the
            // internal buffer and reapplies the Nagle and buffer settings.
            throw new EElSocketError(96258, "Wrong socket state %d in %s", getState(), "Init");
        }
        FBufStart = 0;
        FBufLen = 0;

        int result = 0;
        if (FState == 0) {
            FState = 1;
            try {
                if (FSocket == null) {
                    FSocket = new Socket();
                }
                if (FDgrSocket == null) {
                    FDgrSocket = new DatagramSocket();
                }
                if (FServerSocket == null) {
                    FServerSocket = ServerSocketChannel.open().socket();
                }
                createNewSelector();
                if (ipv6) {
                    FUsingIPv6 = true;
                }
            } catch (Exception ex) {
                // When the handler declines the exception, init reports -1 and returns the state
                // to 0, so a later init retries creation.
                if (SBBaseClasses.defaultExceptionHandler(ex)) {
                    throw ex;
                }
                result = -1;
                FState = 0;
            }
        }

        if (result == 0) {
            FState = 2;
        }

        // Nagle is turned off here without touching FUseNagle.
        doSetUseNagle(false);

        int bufsize;

        bufsize = FSendBufferSize;
        // A non-positive configured size means "not set": with auto adjust the buffer starts at
        // FMaxBufferSize, otherwise the OS default is kept.
        if (bufsize <= 0) {
            if (FAutoAdjustBuffersSize) {
                bufsize = FMaxBufferSize;
                setSocketSendBufferSize(bufsize);
            }
        } else {
            setSocketSendBufferSize(bufsize);
        }

        bufsize = FRecvBufferSize;
        if (bufsize <= 0) {
            if (FAutoAdjustBuffersSize) {
                bufsize = FMaxBufferSize;
            } else {
                return result;
            }
        }
        setSocketRecvBufferSize(bufsize);

        return result;
    }

    public final void intSetUseNagle(boolean value) throws SocketException {
        FUseNagle = value;
        doSetUseNagle(value);
    }

    public final int internalReceive(byte[][] buff, int size) {
        try {
            // size must not exceed the array length, or ByteBuffer.wrap throws.
            ByteBuffer buf = ByteBuffer.wrap(SBUtils.byteArrayToJByteArray(buff[0]), 0, size);
            int received = FSocket.getChannel().read(buf);
            // End of stream (-1) is mapped to 0, so callers treat 0 as a closed connection.
            return received != -1 ? received : 0;
        } catch (Throwable t) {
            throw rethrow$(t);
        }
    }

    public final String ipFromHost(String host, boolean isIPv6) throws UnknownHostException {
        return InetAddress.getByName(host).getHostAddress();
    }

    public final int listen() {
        // checking the socket state
        if (getState() != 3) {
            throw new EElSocketError(96258, "Wrong socket state %d in %s", getState(), "Listen");
        }

        int result = 0;
        FState = 5;
        return result;
    }

    public final void pollRemainingDataForShutdown(int timeout) {
        byte[] shutdownBuf = new byte[0];

        // UDP sockets have no shutdown
        if (FSktType == 1) {
            return;
        }

        // drain unread data until the peer closes the connection, an error occurs
        // or the timeout (zero means no timeout) expires
        shutdownBuf = (byte[]) ArrayHelper.reuseArray(shutdownBuf, new byte[8192], false, true);
        setNonBlocking();

        int recvRet = 0;
        int timeSpent = 0;
        // A timeout of 0 loops until the peer closes or an error occurs.
        while ((timeSpent < timeout) || (timeout == 0)) {
            Date timeBegin = SBUtils.now();
            try {
                recvRet = internalReceive(new byte[][]{shutdownBuf}, 8192);
                if (recvRet == 0) {
                    // connection closed
                    break;
                } else if (recvRet == -1) {
                    // nonblocking operation yielded no data
                    if (LastNetError == 10035) {
                        // the operation would block - wait a little and try again
                        SBThreading.sleep(200);
                    } else {
                        // an error occurred when receiving
                        break;
                    }
                }
            } catch (Exception ex) {
                if (SBBaseClasses.defaultExceptionHandler(ex)) {
                    throw ex;
                } else {
                    break;
                }
            } finally {
                Date timeSpentCurrent = SBUtils.now();
                // Every pass counts at least 1 ms: a 0 ms pass adds round(0.5) = 1 and a 200 ms
                // pass adds round(200.5) = 201, so a positive timeout is always reached.
                timeSpent += Math.round((timeSpentCurrent.getTime() - timeBegin.getTime()) + 0.5f);
            }
        }
    }

    public final int receive(byte[] buffer, int size, TSBInteger bytesreceived) {
        byte[][] buffer_ = new byte[1][];
        buffer_[0] = buffer;
        int[] bytesreceived_ = {0};
        int result = receive(buffer_, size, bytesreceived_);
        bytesreceived.value = bytesreceived_[0];
        return result;
    }

    public final int receive(byte[][] buffer, int size, int[] bytesreceived) {
        // checking the socket state
        if (getState() != 4) {
            throw new EElSocketError(96258, "Wrong socket state %d in %s", getState(), "Receive");
        }

        int avgSpeed;
        int result;
        // Requiring more than 1000 ms of samples keeps the divisor non-zero; avgSpeed is in bytes
        // per millisecond.
        if (FAutoAdjustBuffersSize && (FTotalRecvTime > 1000)) {
            // do adjust the buffer size
            avgSpeed = FTotalRecvSize / FTotalRecvTime;
            // Shrinks while speed has not risen above the average and the size is above the
            // minimum, otherwise grows up to the maximum; counters restart only when the size
            // changes.
            if ((FLastRecvSpeed > 0) && (FLastRecvSpeed <= avgSpeed) && (FMinBufferSize < FAutoRecvBufferSize)) {
                setSocketRecvBufferSize(FAutoRecvBufferSize - SBSocket.clp2((int) ArrayHelper.scaleStep(FBuffersAdjustStep * FAutoRecvBufferSize)));
                FTotalRecvSize = 0;
                FTotalRecvTime = 0;
            } else if ((FLastRecvSpeed > 0) && (FMaxBufferSize > FAutoRecvBufferSize)) {
                setSocketRecvBufferSize(FAutoRecvBufferSize + SBSocket.clp2((int) ArrayHelper.scaleStep(FBuffersAdjustStep * FAutoRecvBufferSize)));
                FTotalRecvSize = 0;
                FTotalRecvTime = 0;
            }
            FLastRecvSpeed = avgSpeed;
            if (FLastRecvTime == 0) {
                FLastRecvTime = (int) SBUtils.getTickCount();
            }
        }

        if (FBufStart >= FBufLen) {
            // internal buffer is empty
            int maxSize = size;
            if (FIncomingSpeedLimit > 0 && FBandwidthPolicy == 1) {
                while (true) {
                    int tick = (int) SBUtils.getTickCount();
                    // The tick difference is compared unsigned, so a negative difference also
                    // starts a new window. Example: limit 10000, 8000 bytes already read in the
                    // window, size 5000 gives maxSize 2000; with the quota spent it sleeps 100 ms
                    // and checks again.
                    if (Integer.compareUnsigned(SBUtils.tickDiff(FblLastRecvTime, tick), 1000) >= 0) {
                        FblLastRecvSize = 0;
                        maxSize = (int) SBUtils.min((long) size, (long) FIncomingSpeedLimit);
                        FblLastRecvTime = tick;
                        break;
                    } else {
                        maxSize = (int) SBUtils.min((long) size, (long) (FIncomingSpeedLimit - FblLastRecvSize));
                    }
                    if (maxSize > 0) {
                        break;
                    } else {
                        SBThreading.sleep(100);
                    }
                }
            }
            result = -1;
            int toReader;
            try {
                // The internal buffer is used only when it can hold maxSize; with no speed limit
                // it is filled to its full length.
                if ((FBuffer != null ? FBuffer.length : 0) >= maxSize) {
                    if (FIncomingSpeedLimit == 0) {
                        maxSize = FBuffer != null ? FBuffer.length : 0;
                    }
                    byte[][] internalBuffer = new byte[][]{FBuffer};
                    int buffered = internalReceive(internalBuffer, maxSize);
                    FBuffer = internalBuffer[0];
                    FblLastRecvSize += buffered;
                    FBufLen = buffered;
                    if (buffered <= 0) {
                        bytesreceived[0] = 0;
                        return 0;
                    }
                    // serve the request from the refilled internal buffer
                    receive(buffer, size, bytesreceived);
                    return 0;
                }
                // internal buffer too small - read directly
                toReader = internalReceive(buffer, maxSize);
                FblLastRecvSize += toReader;
            } catch (Throwable t) {
                bytesreceived[0] = 0;
                toReader = -1;
            }
            // A non-negative count means success, including 0 for a closed connection.
            if (toReader == -1) {
                bytesreceived[0] = 0;
            } else {
                bytesreceived[0] = toReader;
                result = 0;
            }
        } else {
            // using internal buffer
            if ((FBufLen - FBufStart) <= size) {
                bytesreceived[0] = FBufLen - FBufStart;
            } else {
                bytesreceived[0] = size;
            }
            SBUtils.sbMove(FBuffer, FBufStart, buffer[0], 0, bytesreceived[0]);

            if ((FBufLen - FBufStart) <= bytesreceived[0]) {
                FBufStart = 0;
                FBufLen = 0;
            } else {
                FBufStart += bytesreceived[0];
            }

            result = 0;
        }

        if ((FAutoAdjustBuffersSize) && (result == 0)) {
            // Time since the last successful receive is added to the auto adjust sample.
            int currentTime = (int) SBUtils.getTickCount();
            int timeDiff = SBUtils.tickDiff(FLastRecvTime, currentTime);
            FLastRecvTime = currentTime;
            FTotalRecvTime += timeDiff;
            FTotalRecvSize += bytesreceived[0];
        }

        return result;
    }

    public final int receiveFrom(byte[] buffer, int requiredBytes, TSBInteger bytesReceived, TSBString resultipv4, TSBInteger resultport) {
        byte[][] buffer_ = new byte[1][];
        buffer_[0] = buffer;
        int[] bytesReceived_ = {0};
        String[] resultipv4_ = new String[1];
        resultipv4_[0] = "";
        short[] resultport_ = {(short) 0};
        int result = receiveFrom(buffer_, requiredBytes, bytesReceived_, resultipv4_, resultport_);
        bytesReceived.value = bytesReceived_[0];
        resultipv4.value = resultipv4_[0];
        // Masking restores the unsigned port, e.g. 50000 held as short -15536 becomes 50000 again.
        resultport.value = resultport_[0] & 0xffff;
        return result;
    }

    public final int receiveFrom(byte[][] buffer, int requiredBytes, int[] bytesReceived, String[] resultipv4, short[] resultport) {
        try {
            byte[] udpBuffer = new byte[0];
            // checking the socket state
            if (getState() != 3) {
                throw new EElSocketError(96258, "Wrong socket state %d in %s", getState(), "ReceiveFrom");
            }

            try {
                udpBuffer = (byte[]) ArrayHelper.reuseArray(udpBuffer, new byte[requiredBytes], false, true);
                DatagramPacket packet = new DatagramPacket(udpBuffer, requiredBytes);
                // The datagram channel is switched to blocking, so this call waits until a packet
                // arrives.
                FDgrSocket.getChannel().configureBlocking(true);
                FDgrSocket.receive(packet);

                bytesReceived[0] = packet.getLength();
                resultport[0] = (short) (0xffff & (packet.getPort() & 0xffff));
                if (packet.getAddress() != null) {
                    resultipv4[0] = packet.getAddress().getHostAddress();
                }
                // Only packet.getLength() bytes are copied; anything beyond requiredBytes in the
                // datagram is not returned.
                SBUtils.sbMove(udpBuffer, 0, buffer[0], 0, bytesReceived[0], false);

                return 0;
            } catch (Exception e) {
                if (SBBaseClasses.defaultExceptionHandler(e)) {
                    throw e;
                }
                bytesReceived[0] = 0;
                throw e;
            }
        } catch (Throwable t) {
            throw rethrow$(t);
        }
    }

    public final void receiveHAProxyHeader(int byteCount) {
        // read up to 536 bytes of the header
        byte[] buffer = (byte[]) ArrayHelper.reuseArray(new byte[0], new byte[536], false, true);

        if (!canReceive(byteCount)) {
            throw new EElSocketError(96271, "Could not receive expected proxy header");
        }

        byte[][] buffer_ = new byte[1][];
        buffer_[0] = buffer;
        int[] outCnt = {536};
        receive(buffer_, 536, outCnt);
        buffer = buffer_[0];

        if (outCnt[0] == 0) {
            throw new EElSocketError(96271, "Could not receive expected proxy header");
        }

        Object[] headerInfo = {FProxyHeaderInfo};
        // The previous header info is freed before it is replaced.
        SBUtils.freeAndNil(headerInfo);
        FProxyHeaderInfo = (TElCustomProxyHeaderInfo) headerInfo[0];
        TElHAPROXYHeaderInfo haproxyInfo = new TElHAPROXYHeaderInfo();
        FProxyHeaderInfo = haproxyInfo;
        int result = haproxyInfo.parse(buffer);
        // parse returns the number of header bytes consumed; anything below 1 is treated as an
        // invalid header.
        if (result < 1) {
            throw new EElSocketError(96272, "Expected proxy header not valid");
        }
        // keep the data that followed the header in the internal buffer
        if (outCnt[0] > result) {
            FBufLen = outCnt[0] - result;
            FBuffer = (byte[]) ArrayHelper.reuseArray(FBuffer, new byte[FBufLen], false, true);
            SBUtils.sbMove(buffer, result, FBuffer, 0, FBufLen);
        }
    }

    public final void receiveProxyHeader(int byteCount) {
        if (FExpectHAProxyHeader) {
            receiveHAProxyHeader(byteCount);
        }
    }

    /**
     * Puts bytes back in front of the unread data so the next receive returns them first.
     */
    public final void returnData(byte[] source, int offset, int length) {
        byte[] newBuffer;

        newBuffer = FBuffer;
        newBuffer = (byte[]) ArrayHelper.reuseArray(newBuffer, new byte[(FBufLen - FBufStart) + length], false, true);
        FBuffer = newBuffer;

        // copying the remaining data to make space for the new part
        SBUtils.sbMove(FBuffer, FBufStart, FBuffer, length, FBufLen - FBufStart);

        // now adding the returned data
        SBUtils.sbMove(source, offset, FBuffer, 0, length);
        // resetting the buffer start and length
        FBufStart = 0;
        // After this the whole buffer counts as unread.
        FBufLen = FBuffer != null ? FBuffer.length : 0;
    }

    public final int send(byte[] buffer, int offset, int size, TSBInteger bytessent) {
        int[] bytessent_ = new int[1];
        bytessent_[0] = 0;
        int result = send(buffer, offset, size, bytessent_);
        bytessent.value = bytessent_[0];
        return result;
    }

    public final int send(byte[] buffer, int offset, int size, int[] bytesSent) {
        // checking the socket state
        if (getState() != 4) {
            throw new EElSocketError(96258, "Wrong socket state %d in %s", getState(), "Send");
        }
        if (FOutgoingSpeedLimit > 0 && FBandwidthPolicy == 1) {
            while (true) {
                int tick = (int) SBUtils.getTickCount();
                // Same one-second window as in receive: size may be reduced to the remaining
                // quota, so callers must check bytesSent rather than assume size was sent.
                if (Integer.compareUnsigned(SBUtils.tickDiff(FblLastSentTime, tick), 1000) >= 0) {
                    FblLastSentSize = 0;
                    size = (int) SBUtils.min((long) size, (long) FOutgoingSpeedLimit);
                    FblLastSentTime = tick;
                    break;
                }
                int allowed = (int) SBUtils.min((long) size, (long) (FOutgoingSpeedLimit - FblLastSentSize));
                if (allowed > 0) {
                    size = allowed;
                    break;
                } else {
                    SBThreading.sleep(100);
                }
            }
        }

        int avgSpeed;
        int result = -1;
        if (FAutoAdjustBuffersSize && (FTotalSentTime > 1000)) {
            avgSpeed = FTotalSentSize / FTotalSentTime;
            if ((FLastSendSpeed > 0) && (FLastSendSpeed <= avgSpeed) && (FMinBufferSize < FAutoSendBufferSize)) {
                setSocketSendBufferSize(FAutoSendBufferSize - SBSocket.clp2((int) ArrayHelper.scaleStep(FBuffersAdjustStep * FAutoSendBufferSize)));
                FTotalSentSize = 0;
                FTotalSentTime = 0;
            } else if ((FLastSendSpeed > 0) && (FMaxBufferSize > FAutoSendBufferSize)) {
                setSocketSendBufferSize(FAutoSendBufferSize + SBSocket.clp2((int) ArrayHelper.scaleStep(FBuffersAdjustStep * FAutoSendBufferSize)));
                FTotalSentSize = 0;
                FTotalSentTime = 0;
            }
            FLastSendSpeed = avgSpeed;
            if (FLastSentTime == 0) {
                FLastSentTime = (int) SBUtils.getTickCount();
            }
        }

        int bytesSent_ = -1;
        try {
            ByteBuffer buf = ByteBuffer.allocate(size);
            buf.put(SBUtils.byteArrayToJByteArray(buffer, offset, size));
            // Rewinds to the start so write sends from the first byte; one write may send fewer
            // than size bytes.
            buf.position(0);
            bytesSent_ = FSocket.getChannel().write(buf);
        } catch (Throwable t) {
            // a failed write is reported through the -1 result
        }
        // Any exception from the write leaves -1, reported as 0 bytes sent with result -1.
        if (bytesSent_ == -1) {
            bytesSent[0] = 0;
        } else {
            bytesSent[0] = bytesSent_;
            result = 0;
            FblLastSentSize += bytesSent_;
        }

        if ((FAutoAdjustBuffersSize) && (result == 0)) {
            int currentTime = (int) SBUtils.getTickCount();
            int timeDiff = SBUtils.tickDiff(FLastSentTime, currentTime);
            FLastSentTime = currentTime;
            FTotalSentTime += timeDiff;
            FTotalSentSize += bytesSent[0];
        }
        return result;
    }

    public final int sendTo(byte[] data, int offset, int size, TSBInteger sent, String ipv4, short dstPort, int ttl) {
        int[] sent_ = new int[1];
        sent_[0] = 0;
        int result = sendTo(data, offset, size, sent_, ipv4, (short) (0xffff & (dstPort & 0xffff)), ttl);
        sent.value = sent_[0];
        return result;
    }
}
