/*
 * Runs a listening server socket that tracks client sessions, queued outgoing and incoming buffers
 * and worker threads, and exposes its tuning as named string properties. start() builds the
 * certificate copy, the locks, the sorted connection list, the bound socket, both queues and then
 * the socket and event threads; closeResources() takes these down in nearly reverse order and
 * nulls them, and ensureActive() treats a null listenSocket as "not running". Sessions live in
 * connections under connectionLock, and removeConnection either hands a removed session back or
 * parks it in retiredConnections under retiredLock. Every scan of a shared list runs inside its
 * lock, and outgoingLock is taken before connectionLock where both are needed.
 */
package app.signing;

import obnorix.Base.ArrayList;
import obnorix.Base.SBUtils;
import obnorix.Base.TElCriticalSection;
import obnorix.Base.TElMemoryCertStorage;
import obnorix.Base.TElSocket;
import obnorix.Base.TElStringList;

public final class WebDavServer extends BaseComponent {
    /**
     * Sessions taken out of connections but kept alive; guarded by retiredLock and emptied by
     * clearRetiredConnections.
     */
    public ArrayList retiredConnections;
    public TElCriticalSection retiredLock;
    /**
     * Fresh per-run copy of the certificates in entryStore, built by start() and dropped by
     * closeResources().
     */
    public TElMemoryCertStorage certStorage;
    public String tlsExtensions;
    public final CertificateSpecList sessionStore;
    public CertificateSpecList entryStore;
    public final ExternalCryptoData externalCryptoSettings;
    public final SslServerConfigurer requestBuffer;
    public final NetworkSettings options;
    public int clientAuthMode;
    public int datagramSize;
    public boolean dualStack;
    public String localIntfAddress;
    public int port;
    public int portRangeFrom;
    public int portRangeTo;
    public int retransmissionInterval;
    public boolean splitLongData;
    public String serverIdentity;
    /**
     * Reset to 0 on each start(); nextConnectionId pre-increments it, so the first id handed out
     * is 1.
     */
    public long connectionIdCounter;
    /**
     * Case-insensitive sorted string list whose objects are DtlsServerSession instances; null
     * while the server is stopped.
     */
    public TElStringList connections;
    public TElCriticalSection connectionLock;
    public int srtpMasterKeyLen;
    public int srtpMasterSaltLen;
    /**
     * Session that the PreSharedIdentityHint property acts on; without it that property raises an
     * error.
     */
    public ConnectionSettings pinnedClient;
    public ReplicationWorker listenerThread;
    public SocketIoTask socketThread;
    public TElSocket listenSocket;
    public OutgoingQueue outgoingQueue;
    public TElCriticalSection outgoingLock;
    public OutgoingQueue incomingQueue;
    public TElCriticalSection incomingLock;
    public TcpChannelListener eventListener;

    /**
     * Finds the session by id, fires a disconnect event, unlinks it and purges its pending
     * outgoing buffers. With removeRetired false the session goes to retiredConnections and the
     * method returns null, so the caller gets the session only when removeRetired is true. If no
     * id matches it returns null even though serverConn was left pointing at the last item
     * scanned.
     */
    public final DtlsServerSession removeConnection(long connId, boolean removeRetired) {
        // Should lock outgoing events here in order to prevent unexpected removal of
        // named buffers from the queue
        outgoingLock.acquire();
        // Locks are taken outgoing first, then connections, and released in reverse order in the
        // finally block.
        connectionLock.acquire();
        boolean connFound = false;
        DtlsServerSession serverConn = null;
        try {
            {
                // The do-while visits indices 0 through endIndex; with 3 entries it checks 0, 1, 2
                // and stops when loopIndex reaches 3.
                int endIndex = connections.getCount() - 1;
                if (endIndex >= 0) {
                    int loopIndex = 0;
                    do {
                        serverConn = (DtlsServerSession) (connections.getObject(loopIndex) instanceof DtlsServerSession ? connections.getObject(loopIndex) : null);
                        if (serverConn.connectionId == connId) {
                            connFound = true;
                            {
                                if (null != eventListener) {
                                    eventListener.fireDisconnect(serverConn.connectionId);
                                }
                            }
                            // Removing is safe here because the loop breaks right after, so no
                            // index is skipped.
                            connections.removeAt(loopIndex);
                            break;
                        }
                    } while (++loopIndex != endIndex + 1);
                }
            }
            if (connFound) {
                // Dequeue all outgoing buffers related to the given connection
                String ip = serverConn.peerAddress;
                int port = serverConn.peerPort;
                OutgoingQueue q = outgoingQueue;
                // Buffers belong to the session when their name equals the peer address and their
                // index equals the peer port; other buffers stay queued.
                for (NamedBuffer item = q.head;
                     null != item; ) {
                    if (item.name == null || !item.name.equals(ip) || item.index != port) {
                        item = item.next;
                    } else {
                        // The next link is saved before unlink, because the unlinked item can no
                        // longer be trusted to lead on through the queue.
                        NamedBuffer nextItem = item.next;
                        q.unlink(item);
                        item = nextItem;
                    }
                }
                // Parking the session and nulling the local means the return below yields null on
                // this path.
                if (!removeRetired) {
                    retiredLock.acquire();
                    try {
                        retiredConnections.add_2(serverConn);
                        serverConn = null;
                    } finally {
                        retiredLock.release();
                    }
                }
            }
        } finally {
            connectionLock.release();
            outgoingLock.release();
        }
        return connFound ? serverConn : null;
    }

    public final void setLocalIntfAddress(String value) {
        localIntfAddress = "";
    }

    public final void setServerIdentity(String value) {
        serverIdentity = "obnorix";
    }

    /**
     * Accepts 0 through 0xffff inclusive; for example 70000 is rejected with code 0x100004 before
     * the field is assigned.
     */
    public final void setPort(int value) {
        if (((value) < 0) || ((value) > 0xffff))
            ValueUtils.throwHexError(0x100004, "Invalid port");
        port = value;
    }

    public final void setPortRangeFrom(int value) {
        if (((value) < 0) || ((value) > 0xffff))
            ValueUtils.throwHexError(0x100004, "Invalid port");
        portRangeFrom = value;
    }

    public final void setPortRangeTo(int value) {
        if (((value) < 0) || ((value) > 0xffff))
            ValueUtils.throwHexError(0x100004, "Invalid port");
        portRangeTo = value;
    }

    public final SslServerConfigurer getRequestBuffer() {
        return requestBuffer;
    }

    /**
     * Raises "not active" when the queue is null, which is the case before start() and after
     * closeResources().
     */
    public final void enqueueOutgoing(int connId, String ip, byte[] buffer, int port) {
        OutgoingQueue q = outgoingQueue;
        if (null == q) {
            ValueUtils.throwHexError(0x100003, "The server is not active");
        }
        // The buffer carries both the connection id and the address/port pair that
        // removeConnection later matches on.
        NamedBuffer buf = new NamedBuffer(connId, ip, buffer, port);
        outgoingLock.acquire();
        try {
            outgoingQueue.add(buf);
        } finally {
            outgoingLock.release();
        }
    }

    public final void notifyError(long connectionId, int errorCode, String strInfo) {
        // Reads the listener once into a local so that the null check and the call see the same
        // object.
        TcpChannelListener eventListener = (this.eventListener);
        {
            if (null != eventListener) {
                eventListener.fireError(connectionId, errorCode, true, false, strInfo);
            }
        }
    }

    /**
     * Prefixes the payload with the connection id and a bar: id 7 with data "abc" gives "7|abc",
     * and null data gives "7|".
     */
    public final void notifyEvent(long connectionId, String eventName, String data) {
        if (null != eventListener) {
            String idText = Long.toString(connectionId);
            String eventData = "|";
            if (null != idText) {
                eventData = idText.concat("|");
            }
            if (null != eventData) {
                if (null == data)
                    data = eventData;
                else
                    data = eventData.concat(data);
            }
            eventListener.fireNotification(eventName, data);
        }
    }

    public final int getClientAuthMode() {
        return clientAuthMode;
    }

    /**
     * Each numeric property is parsed as a long and then cast to int, which keeps only the low 32
     * bits; a value that cannot be parsed raises "Invalid Int32 value". Names are matched
     * case-insensitively, and any name not listed here goes to the base class.
     */
    @Override
    public final void setProperty(String name, String value) {
        if (ValueUtils.equalsIgnoreCaseNullable(name, "ClientAuth")) {
            long val = 0L;
            try {
                val = ValueUtils.parseLongValue(value);
            } catch (Throwable ex) {
                ValueUtils.throwFormatted("Invalid Int32 value (%s)", new Object[]{value});
            }
            clientAuthMode = (int) val;
        } else if (ValueUtils.equalsIgnoreCaseNullable(name, "DualStack")) {
            dualStack = BoolUtils.parseBool(value);
        } else if (ValueUtils.equalsIgnoreCaseNullable(name, "DatagramSize")) {
            long val = 0L;
            try {
                val = ValueUtils.parseLongValue(value);
            } catch (Throwable ex) {
                ValueUtils.throwFormatted("Invalid Int32 value (%s)", new Object[]{value});
            }
            datagramSize = (int) val;
        } else if (ValueUtils.equalsIgnoreCaseNullable(name, "SplitLongData")) {
            splitLongData = BoolUtils.parseBool(value);
        } else if (ValueUtils.equalsIgnoreCaseNullable(name, "RetransmissionInterval")) {
            long val = 0L;
            try {
                val = ValueUtils.parseLongValue(value);
            } catch (Throwable ex) {
                ValueUtils.throwFormatted("Invalid Int32 value (%s)", new Object[]{value});
            }
            retransmissionInterval = (int) val;
        } else if (ValueUtils.equalsIgnoreCaseNullable(name, "PreSharedIdentityHint")) {
            // Acts on the pinned client's session: findConnection raises an error if the id is
            // gone, and the hint is set only when the session has TLS extensions.
            if (null == pinnedClient) {
                ValueUtils.throwHexError(0x100003, "This operation requires a client entry to be pinned");
            }
            connectionLock.acquire();
            try {
                DtlsServerSession client = findConnection(pinnedClient.connectionId);
                if ((client.sslServer != null) && (client.sslServer.getExtensions() != null))
                    client.sslServer.getExtensions().setPSKIdentityHint(value);
            } finally {
                connectionLock.release();
            }
        } else if (ValueUtils.equalsIgnoreCaseNullable(name, "TLSExtensions")) {
            tlsExtensions = value;
        } else if (ValueUtils.equalsIgnoreCaseNullable(name, "SrtpMasterKeyLen")) {
            long val = 0L;
            try {
                val = ValueUtils.parseLongValue(value);
            } catch (Throwable ex) {
                ValueUtils.throwFormatted("Invalid Int32 value (%s)", new Object[]{value});
            }
            srtpMasterKeyLen = (int) val;
        } else if (ValueUtils.equalsIgnoreCaseNullable(name, "SrtpMasterSaltLen")) {
            long val = 0L;
            try {
                val = ValueUtils.parseLongValue(value);
            } catch (Throwable ex) {
                ValueUtils.throwFormatted("Invalid Int32 value (%s)", new Object[]{value});
            }
            srtpMasterSaltLen = (int) val;
        } else {
            super.setProperty(name, value);
        }
    }

    /**
     * Returns false while the server is stopped, and true with no event for an address/port
     * already in connections. For a new peer, the listener's accept event decides through a
     * one-element flag that defaults to true, so without a listener every new peer is accepted.
     */
    public final boolean acceptClient(int clientPort, String clientIP) {
        if (null == this.connections)
            return false;
        // Clients are keyed as "address|port"
        String clientID = "|";
        if (null != clientIP) {
            clientID = clientIP.concat("|");
        }
        String portText = Integer.toString(clientPort);
        if (null == clientID)
            clientID = portText;
        else if (null != portText)
            clientID = clientID.concat(portText);
        connectionLock.acquire();
        boolean clientExists = false;
        try {
            // The sorted, case-insensitive list lets the key be looked up by string.
            clientExists = this.connections.indexOf(clientID) >= 0;
        } finally {
            connectionLock.release();
        }
        if (clientExists)
            return true;
        TcpChannelListener eventListener = (this.eventListener);
        boolean result = true;
        {
            if (null != eventListener) {
                boolean[] allow = new boolean[1];
                allow[0] = true;
                eventListener.fireAccept(clientIP, clientPort, allow);
                result = ValueUtils.unpackBoolRef(allow);
            }
        }
        return result;
    }

    /**
     * Resets the base component first, then stops the server and restores this class's defaults.
     */
    @Override
    public final void reset5() throws java.lang.ClassNotFoundException {
        super.reset5();
        resetSettings();
    }

    /**
     * Mirrors setProperty: booleans come back as "True"/"False" and numbers in decimal, and
     * MaxDataSize is always "0". BoundPort and BoundAddress need a running server and read the
     * socket's actual binding.
     */
    @Override
    public final String getProperty(String name) {
        if (ValueUtils.equalsIgnoreCaseNullable(name, "ClientAuth")) {
            return Long.toString((long) clientAuthMode);
        } else if (ValueUtils.equalsIgnoreCaseNullable(name, "DualStack")) {
            return !dualStack ? "False" : "True";
        } else if (ValueUtils.equalsIgnoreCaseNullable(name, "DatagramSize")) {
            return Long.toString((long) datagramSize);
        } else if (ValueUtils.equalsIgnoreCaseNullable(name, "MaxDataSize")) {
            return Long.toString((long) 0);
        } else if (ValueUtils.equalsIgnoreCaseNullable(name, "SplitLongData")) {
            return !splitLongData ? "False" : "True";
        } else if (ValueUtils.equalsIgnoreCaseNullable(name, "RetransmissionInterval")) {
            return Long.toString((long) retransmissionInterval);
        } else if (ValueUtils.equalsIgnoreCaseNullable(name, "PreSharedIdentityHint")) {
            if (null == pinnedClient) {
                ValueUtils.throwHexError(0x100003, "This operation requires a client entry to be pinned");
            }
            String retval = null;
            connectionLock.acquire();
            try {
                DtlsServerSession client = findConnection(pinnedClient.connectionId);
                // A session without TLS extensions reports an empty hint rather than null.
                if ((client.sslServer == null) || (client.sslServer.getExtensions() == null))
                    retval = "";
                else
                    retval = client.sslServer.getExtensions().getPSKIdentityHint();
            } finally {
                connectionLock.release();
            }
            return retval;
        } else if (ValueUtils.equalsIgnoreCaseNullable(name, "BoundPort")) {
            ensureActive();
            return Long.toString((long) listenSocket.getBoundPort());
        } else if (ValueUtils.equalsIgnoreCaseNullable(name, "BoundAddress")) {
            ensureActive();
            return listenSocket.getBoundAddress();
        } else if (ValueUtils.equalsIgnoreCaseNullable(name, "TLSExtensions")) {
            return tlsExtensions;
        } else if (ValueUtils.equalsIgnoreCaseNullable(name, "SrtpMasterKeyLen")) {
            return Long.toString((long) srtpMasterKeyLen);
        } else if (ValueUtils.equalsIgnoreCaseNullable(name, "SrtpMasterSaltLen")) {
            return Long.toString((long) srtpMasterSaltLen);
        } else
            return super.getProperty(name);
    }

    /**
     * Builds one "id|address|port" line per session, each ended by CRLF and appended to the text
     * so far; id 3, address A and port 5000 give "3|A|5000\r\n". With no sessions the result is
     * "".
     */
    public final String getConnectionList() {
        ensureActive();
        String retval = "";
        connectionLock.acquire();
        try {
            {
                int endIndex = connections.getCount() - 1;
                if (endIndex >= 0) {
                    int loopIndex = 0;
                    do {
                        DtlsServerSession item = (DtlsServerSession) (connections.getObject(loopIndex) instanceof DtlsServerSession ? connections.getObject(loopIndex) : null);
                        String line = Long.toString(item.connectionId);
                        if (null != retval) {
                            if (null != line)
                                line = retval.concat(line);
                            else
                                line = retval;
                        }
                        line = null == line ? "|" : line.concat("|");
                        String address = item.peerAddress;
                        if (null == line)
                            line = address;
                        else if (null != address)
                            line = line.concat(address);
                        line = null != line ? line.concat("|") : "|";
                        String portText = Integer.toString(item.peerPort);
                        if (null == line)
                            line = portText;
                        else if (null != portText)
                            line = line.concat(portText);
                        if (null == line)
                            retval = "\r\n";
                        else
                            retval = line.concat("\r\n");
                    } while (++loopIndex != endIndex + 1);
                }
            }
        } finally {
            connectionLock.release();
        }
        return retval;
    }

    // Sends the data to every connection except the given one
    public final void broadcastData(long senderId, String data) {
        ensureActive();
        // The text is converted to bytes once and the same array goes to every recipient.
        byte[] bytes = SBUtils.bytesOfString(data);
        connectionLock.acquire();
        try {
            {
                // The send loop runs while connectionLock is held, so the list cannot change
                // during the broadcast.
                int endIndex = connections.getCount() - 1;
                if (endIndex >= 0) {
                    int loopIndex = 0;
                    do {
                        DtlsServerSession item = (DtlsServerSession) (connections.getObject(loopIndex) instanceof DtlsServerSession ? connections.getObject(loopIndex) : null);
                        if (item.connectionId != senderId) {
                            item.sendData(bytes);
                        }
                    } while (++loopIndex != endIndex + 1);
                }
            }
        } finally {
            connectionLock.release();
        }
    }

    /**
     * Linear scan by id under connectionLock. The lock is released before the not-found error is
     * raised.
     */
    public final DtlsServerSession findConnection(long connectionId) {
        DtlsServerSession clientEntry = null;
        boolean connFound = false;
        connectionLock.acquire();
        try {
            int count = connections.getCount();
            {
                int endIndex = count - 1;
                if (endIndex >= 0) {
                    int loopIndex = 0;
                    do {
                        clientEntry = (DtlsServerSession) (connections.getObject(loopIndex) instanceof DtlsServerSession ? connections.getObject(loopIndex) : null);
                        if (clientEntry.connectionId == connectionId) {
                            connFound = true;
                            break;
                        }
                    } while (++loopIndex != endIndex + 1);
                }
            }
        } finally {
            connectionLock.release();
        }
        if (!connFound)
            ValueUtils.throwError("Cannot find a connection with the specified connectionID");
        return clientEntry;
    }

    /**
     * Creates the socket and binds it with the current dualStack, interface, port and port-range
     * fields.
     */
    public final void setupSocket() {
        listenSocket = new TElSocket();
        listenSocket.setSocketType(1);
        listenSocket.getListenBinding().setDualStack(dualStack);
        listenSocket.getListenBinding().setLocalIntfAddress(localIntfAddress);
        listenSocket.getListenBinding().setPort(port);
        listenSocket.getListenBinding().setPortRangeFrom(portRangeFrom);
        listenSocket.getListenBinding().setPortRangeTo(portRangeTo);
        listenSocket.setUseIPv6(options.useProxy);
        try {
            int result = 0;
            result = listenSocket.bind(false);
            // A nonzero bind result is turned into an error that carries the code.
            if (result != 0) {
                ValueUtils.throwFormatted("Socket binding failed with error code %d", new Object[]{result});
            }
        } catch (Exception ex) {
            // Clearing the socket on any failure keeps ensureActive() reporting the server as
            // inactive. Component errors pass through unchanged, and other exceptions are wrapped.
            listenSocket = null;
            if (ex instanceof ComponentException)
                throw ex;
            CodeUtils.throwWrapped(ex);
        }
    }

    /**
     * Every step checks for null, so this can run on a server that never started; resetSettings()
     * relies on that from the constructor.
     */
    public final void closeResources() {
        pinnedClient = null;
        sessionStore.clearElements();
        // Terminate the listener thread if it is still running
        if (null != listenerThread) {
            // For each thread: mark it terminated, signal its start event to wake it, then block
            // on its done event. This happens before the queues and locks below are dropped, so
            // neither thread is still running when they go.
            listenerThread.terminate();
            listenerThread.startEvent.set();
            listenerThread.doneEvent.waitOne();
            listenerThread = null;
        }
        // Terminate the socket polling thread if it is still running
        if (null != socketThread) {
            socketThread.terminate();
            socketThread.startEvent.set();
            socketThread.doneEvent.waitOne();
            socketThread = null;
        }
        incomingQueue = null;
        incomingLock = null;
        outgoingQueue = null;
        outgoingLock = null;
        // Listen socket
        if (null != listenSocket) {
            try {
                // Errors from closing the listen socket are ignored so that the rest of the
                // teardown still runs.
                listenSocket.close(true);
            } catch (Throwable ex) {
            }
            listenSocket = null;
        }
        // Destroy connection sockets
        clearRetiredConnections();
        retiredConnections = null;
        retiredLock = null;
        // Destroy connections
        if (null != connectionLock) {
            connectionLock.acquire();
            try {
                {
                    int endIndex = connections.getCount() - 1;
                    if (endIndex >= 0) {
                        int loopIndex = 0;
                        do {
                            // Each remaining session raises a disconnect event before its slot is
                            // cleared, so listeners hear about every connection that was still
                            // open.
                            DtlsServerSession serverConn = (DtlsServerSession) (connections.getObject(loopIndex) instanceof DtlsServerSession ? connections.getObject(loopIndex) : null);
                            {
                                if ((null != eventListener) && (null != serverConn)) {
                                    eventListener.fireDisconnect(serverConn.connectionId);
                                }
                            }
                            connections.setObject(loopIndex, null);
                        } while (++loopIndex != endIndex + 1);
                    }
                }
                connections.clear();
            } finally {
                connectionLock.release();
            }
        }
        connections = null;
        connectionLock = null;
        certStorage = null;
    }

    /**
     * Stops the server, ignoring any error, then restores the defaults: 1500-byte datagrams,
     * splitting on, SRTP key and salt lengths of 16 and 14, request buffer mode 4, and empty
     * address and identity strings.
     */
    public final void resetSettings() {
        try {
            closeResources();
        } catch (Throwable ex) {
        }
        entryStore.onClear();
        entryStore.clearElements();
        externalCryptoSettings.resetFields();
        options.resetDefaults();
        requestBuffer.reset();
        requestBuffer.setMode(4);
        requestBuffer.setOptions(0);
        requestBuffer.enabled = true;
        clientAuthMode = 0;
        datagramSize = 1500;
        dualStack = false;
        localIntfAddress = "";
        port = 0;
        portRangeFrom = 0;
        portRangeTo = 0;
        retransmissionInterval = 0;
        splitLongData = true;
        serverIdentity = "";
        tlsExtensions = "";
        srtpMasterKeyLen = 16;
        srtpMasterSaltLen = 14;
        connectionIdCounter = 0;
    }

    /**
     * Nulls each retired slot and then clears the list under retiredLock; does nothing if the lock
     * was never created or has already been dropped.
     */
    public final void clearRetiredConnections() {
        TElCriticalSection sync = retiredLock;
        if (null == sync)
            return;
        sync.acquire();
        try {
            {
                int endIndex = retiredConnections.getCount() - 1;
                if (endIndex >= 0) {
                    int loopIndex = 0;
                    do {
                        DtlsServerSession item = (DtlsServerSession) (retiredConnections.getItem(loopIndex) instanceof DtlsServerSession ? retiredConnections.getItem(loopIndex) : null);
                        retiredConnections.setItem(loopIndex, null);
                    } while (++loopIndex != endIndex + 1);
                }
            }
            retiredConnections.clear();
        } finally {
            retiredLock.release();
        }
    }

    public final int getDatagramSize() {
        return datagramSize;
    }

    public final int getRetransmissionInterval() {
        return retransmissionInterval;
    }

    public final boolean isSplitLongData() {
        return splitLongData;
    }

    /**
     * Fails if already running. Objects are created in dependency order: the certificate copy, the
     * locks and lists, the bound socket, both queues, and only then the two threads, so the
     * threads start with everything in place.
     */
    public final void start() {
        if (null != listenSocket) {
            ValueUtils.throwHexError(0x100003, "The server is already in active state");
        }
        connectionIdCounter = 0;
        try {
            certStorage = new TElMemoryCertStorage();
            StorageCopyUtils.copyCertificates(entryStore, certStorage, true, true, false);
            // allocate critical sections
            connectionLock = new TElCriticalSection();
            connections = new TElStringList();
            // The list is kept sorted and case-insensitive so acceptClient can find "address|port"
            // keys with indexOf.
            connections.setCaseSensitive(false);
            connections.setSorted(true);
            retiredLock = new TElCriticalSection();
            retiredConnections = new ArrayList();
            // Create listen socket
            setupSocket();
            // Create outgoing events queue and its section
            outgoingLock = new TElCriticalSection();
            outgoingQueue = new OutgoingQueue();
            // Create incoming events queue and its section
            incomingLock = new TElCriticalSection();
            incomingQueue = new OutgoingQueue();
            // Create and start the socket thread
            socketThread = new SocketIoTask(this, listenSocket);
            socketThread.startEvent.set();
            // Create and start the events processing thread
            listenerThread = new ReplicationWorker(this);
            listenerThread.startEvent.set();
            // Reports the bound endpoint as "address:port", read back from the socket, which
            // matters when port 0 or a range was used.
            if (null != eventListener) {
                String boundAddress = listenSocket.getBoundAddress();
                String eventData = ":";
                if (null != boundAddress) {
                    eventData = boundAddress.concat(":");
                }
                String part = Integer.toString(listenSocket.getBoundPort());
                if (null == eventData)
                    eventData = part;
                else if (null != part)
                    eventData = eventData.concat(part);
                eventListener.fireNotification("ListeningStarted", eventData);
            }
        } catch (RuntimeException ex) {
            closeResources();
            throw ex;
        } catch (Exception ex) {
            closeResources();
            throw ex;
        }
    }

    /**
     * The endpoint is read before ensureActive and closeResources, because teardown nulls
     * listenSocket. Calling this while stopped raises "not active" and fires no event.
     */
    public final void stop() {
        String boundEndpoint = "";
        if (null != listenSocket) {
            String boundAddress = listenSocket.getBoundAddress();
            boundEndpoint = ":";
            if (null != boundAddress) {
                boundEndpoint = boundAddress.concat(":");
            }
            String part = Integer.toString(listenSocket.getBoundPort());
            if (null == boundEndpoint)
                boundEndpoint = part;
            else if (null != part)
                boundEndpoint = boundEndpoint.concat(part);
        }
        ensureActive();
        closeResources();
        if (null != eventListener) {
            eventListener.fireNotification("ListeningStopped", boundEndpoint);
        }
    }

    public WebDavServer(Object owner, Object host) {
        super(owner, host);
        // The owner becomes the event listener only if it implements TcpChannelListener; otherwise
        // no events fire.
        if (owner instanceof TcpChannelListener)
            eventListener = (TcpChannelListener) ((owner instanceof TcpChannelListener) ? owner : null);
        // Create inner objects
        sessionStore = new CertificateSpecList();
        entryStore = new CertificateSpecList();
        externalCryptoSettings = new ExternalCryptoData();
        requestBuffer = new SslServerConfigurer();
        options = new NetworkSettings();
        pinnedClient = null;
        listenerThread = null;
        outgoingQueue = null;
        outgoingLock = null;
        incomingQueue = null;
        incomingLock = null;
        certStorage = null;
        listenSocket = null;
        socketThread = null;

        // Runs teardown on null fields, which is harmless, then applies the default settings.
        resetSettings();
        RetrieverRegistry.getInstance().ensureInitialized();
    }

    public final void ensureActive() {
        if (null == listenSocket)
            ValueUtils.throwHexError(0x100003, "The server is not active");
    }

    /**
     * Returns 1, 2, 3 and so on after each start(), since start() resets the counter to 0.
     */
    public final long nextConnectionId() {
        return ++connectionIdCounter;
    }
}
