/*
 * Runs one step of a socket loop on behalf of a WebDavServer handler. Each processOnce call first
 * attempts one receive and hands the result to the handler, then tries to send the packet at the
 * head of the server's send queue. getTerminated is checked between socket calls so a stop request
 * takes effect promptly. Errors in either phase are reported through handler.notifyError instead
 * of propagating, and the shared send queue is read and changed only while server.sendLock is
 * held.
 */
package app.signing;

import obnorix.Base.EObnoRixError;
import obnorix.Base.SBStrUtils;
import obnorix.Base.TElSocket;
import obnorix.Base.TSBInteger;
import obnorix.Base.TSBString;

public final class SocketIoTask extends ThreadLoopBase {
    public TElSocket socket;
    /**
     * One 10240-byte buffer is reused for every receive, and receiveFrom is given its full length.
     */
    public final byte[] receiveBuffer = new byte[10240];

    @Override
    public final void processOnce() {
        try {
            TSBInteger remotePort = new TSBInteger();
            TSBString remoteHost = new TSBString();
            TSBInteger remoteId = new TSBInteger();
            TSBInteger sentLength = new TSBInteger();
            try {
                remotePort.value = 0;
                remoteHost.value = "";
                remoteId.value = 0;
                // At most one receive is attempted per call; when none is possible, the step moves
                // on to the send phase.
                if (socket.canReceive(10)) {
                    if (getTerminated()) {
                        return;
                    }
                    int receiveFrom = socket.receiveFrom(receiveBuffer, receiveBuffer != null ? receiveBuffer.length : 0, remotePort, remoteHost, remoteId);
                    // A nonzero result from receiveFrom is reported as an error code. Only a zero
                    // result lets the handler decide, from the sender's id and host, whether to
                    // enqueue the received buffer.
                    if (receiveFrom != 0) {
                        handler.notifyError(0L, receiveFrom, SBStrUtils.EmptyString);
                    } else if (handler.acceptClient(remoteId.value, remoteHost.value)) {
                        handler.enqueueOutgoing(remoteId.value, remoteHost.value, receiveBuffer, remotePort.value);
                    }
                }
            } catch (EObnoRixError ex) {
                // A receive error is reported but does not stop the send phase that follows.
                handler.notifyError(0L, ex.getErrorCode(), ex.getMessage());
            } catch (Exception ex2) {
                handler.notifyError(0L, 0, ex2.getMessage());
            }
            if (getTerminated()) {
                return;
            }
            try {
                if (socket.canSend(10)) {
                    WebDavServer server = handler;
                    // A null sendQueue is taken to mean the server is not running, and it is
                    // tested both before and after the queue is read.
                    if (server.sendQueue == null) {
                        ValueUtils.throwCodedError(1048579, "The server is not active");
                        throw null;
                    }
                    // Take the first pending packet under the send lock
                    server.sendLock.acquire();
                    SendQueue queue = server.sendQueue;
                    OutgoingQueue outgoingQueue;
                    Throwable error;
                    try {
                        outgoingQueue = queue.first;
                        error = null;
                    } catch (Throwable th) {
                        error = th;
                        outgoingQueue = null;
                    }
                    if (server.sendQueue == null) {
                        ValueUtils.throwCodedError(1048579, "The server is not active");
                        throw null;
                    }
                    // The lock is released before the captured error is rethrown.
                    server.sendLock.release();
                    if (error != null) {
                        throw error;
                    }
                    // The packet is only peeked, not removed, so it stays queued while it is sent
                    // and is removed only after all its bytes have gone out.
                    if (outgoingQueue != null) {
                        byte[] data = outgoingQueue.data;
                        int length = data != null ? data.length : 0;
                        int i = 0;
                        // Partial sends are handled by moving offset i forward and shrinking
                        // length by sentLength on each round. For example, 3000 bytes sent as 2000
                        // and then 1000 finish after two calls with i at 3000.
                        while (length != 0) {
                            if (getTerminated()) {
                                return;
                            }
                            sentLength.value = 0;
                            int sendTo = socket.sendTo(outgoingQueue.data, i, length, sentLength, outgoingQueue.name, (short) outgoingQueue.index, handler.options.sendMode);
                            if (getTerminated()) {
                                return;
                            }
                            if (sendTo != 0) {
                                handler.notifyError(0L, sendTo, SBStrUtils.EmptyString);
                                // After a send error, or after termination during sending, the
                                // packet stays at the head of the queue, so the next call starts
                                // it again from offset 0.
                                return;
                            }
                            i += sentLength.value;
                            length -= sentLength.value;
                        }
                        // Remove the fully sent packet under the send lock
                        WebDavServer server2 = handler;
                        if (server2.sendQueue == null) {
                            ValueUtils.throwCodedError(1048579, "The server is not active");
                            throw null;
                        }
                        server2.sendLock.acquire();
                        SendQueue queue2 = server2.sendQueue;
                        Throwable error2;
                        try {
                            queue2.remove(outgoingQueue);
                            error2 = null;
                        } catch (Throwable th) {
                            error2 = th;
                        }
                        if (server2.sendQueue == null) {
                            ValueUtils.throwCodedError(1048579, "The server is not active");
                            throw null;
                        }
                        server2.sendLock.release();
                        if (error2 != null) {
                            throw error2;
                        }
                        // Returning after a removal ends this step, so each call sends at most one
                        // packet.
                        return;
                    }
                }
            } catch (EObnoRixError ex3) {
                handler.notifyError(0L, ex3.getErrorCode(), ex3.getMessage());
            } catch (Exception ex4) {
                handler.notifyError(0L, 0, ex4.getMessage());
            }
        } catch (Throwable th) {
            // rethrow lets the captured Throwable leave processOnce, which declares no throws
            // clause.
            throw rethrow(th);
        }
    }

    public SocketIoTask(WebDavServer webDavServer, TElSocket socket) {
        super(webDavServer, true);
        this.socket = socket;
    }

    @Override
    public final void onFinished() {
        // After this the socket field is null, so processOnce must not be called again, since it
        // dereferences socket.
        this.socket = null;
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
