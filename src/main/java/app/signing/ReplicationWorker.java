/*
 * Runs a loop that takes queued `NamedBuffer` items from the server's outgoing queue and hands
 * each item's data to a `DtlsServerSession`. Sessions are found or created per peer, keyed on
 * "address|port". `outgoingLock` guards the queue and `connectionLock` guards the connection list.
 * Each pass handles at most one item, then clears retired connections and sleeps 10 ms. The loop
 * continues until the thread is terminated.
 */
package app.signing;

/**
 *         Server Incoming Data Thread
 */
public final class ReplicationWorker extends ThreadLoopBase
{
    @Override
    public final void processOnce()
    {
        try
        {
            while(true)
            {
                ThreadLoopBase currentThread = this;
                if (currentThread.getTerminated())
                    break;
                WebDavServer svr = handler;
                OutgoingQueue outgoingQueue = svr.outgoingQueue;
                if (outgoingQueue == null)
                    ValueUtils.throwHexError(0x100003, "The server is not active");

                // Any exception is caught so that `release` runs before it is rethrown; without
                // this, a failure would leave `outgoingLock` held and block other users of the
                // queue.
                java.lang.Throwable exception = null;
                NamedBuffer itm = null;
                svr.outgoingLock.acquire();
                try
                {
                    OutgoingQueue outQueue = svr.outgoingQueue;
                    itm = outQueue.head;
                    // Only the head item is removed, so at most one buffer is handled per 10 ms
                    // pass.
                    if (itm != null)
                        outQueue.removeItem(itm);
                }
                catch (java.lang.Throwable ex)
                {
                    exception = ex;
                }
                svr.outgoingLock.release();
                if (exception != null)
                    throw exception;

                if (itm != null)
                {
                    WebDavServer svrccc = handler;

                    java.lang.Throwable exception2 = null;
                    DtlsServerSession ssl = null;
                    java.lang.String peerAddress = itm.name;
                    int peerPort = itm.index;
                    if (svrccc.connections != null)
                    {
                        // The key is address, "|", port. For example, peer "host" on port 443
                        // gives "host|443", and a null address gives "|443".
                        java.lang.String key = "|";
                        if (peerAddress != null) key = peerAddress.concat(key);
                        java.lang.String str2 = Integer.toString(peerPort);
                        key = (key == null) ? str2 : (str2 == null) ? key : key.concat(str2);
                        svrccc.connectionLock.acquire();
                        try
                        {
                            int num = svrccc.connections.indexOf(key);
                            // An existing entry is reused. If the stored object is not a
                            // `DtlsServerSession`, `ssl` stays null and the item's data is
                            // dropped.
                            if (num >= 0)
                            {
                                java.lang.Object objectAtFound = svrccc.connections.getObject(num);
                                ssl = (!(objectAtFound instanceof DtlsServerSession)) ? null : (DtlsServerSession)objectAtFound;
                            }
                            else
                            {
                                // A new session is registered and the listener told of the connect
                                // while `connectionLock` is still held.
                                ssl = new DtlsServerSession(svrccc, peerAddress, peerPort);
                                svrccc.connections.addObject(key, ssl);

                                TcpChannelListener currentListener = svrccc.eventListener;
                                if (currentListener != null)
                                    currentListener.fireConnect(ssl.connectionId, ssl.peerAddress, ssl.peerPort);
                            }
                        }
                        catch (java.lang.Throwable ex2)
                        {
                            exception2 = ex2;
                        }
                        svrccc.connectionLock.release();
                        if (exception2 != null)
                        {
                            throw exception2;
                        }
                    }

                    // Data is delivered after `connectionLock` is released. When `connections` is
                    // null, `ssl` stays null and the item is discarded.
                    if (ssl != null)
                        ssl.onIncomingData(itm.data);
                }
                if (getTerminated()) break;

                WebDavServer svr1 = handler;
                svr1.clearRetiredConnections();
                java.lang.Thread.sleep(10);
            }
        }
        catch (java.lang.Throwable undeclared)
        {
            // Rethrows any throwable unchecked, including an `InterruptedException` from `sleep`.
            throw sneakyThrow(undeclared);
        }
    }

    @Override
    public final void onFinished()
    {
        // do nothing
    }

    public ReplicationWorker(WebDavServer handler)
    {
        super(handler, false);
    }

    // Rethrows any throwable, checked or not, without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends java.lang.Throwable> RuntimeException sneakyThrow(java.lang.Throwable thrown) throws T
    {
        throw (T) thrown;
    }
}
