/*
 * Abstract TCP server that owns one listening thread and a registry of per-connection session
 * threads built by subclasses. setActive(true) creates and resumes the listening thread.
 * handleNewConnection takes each accepted socket, lets OnAccept veto it, and assigns the next
 * connection id. It then configures the socket and a new session thread, registers the thread in
 * both FConnections and FConnectionsMap under the FConnectionsAccess write lock, and resumes it.
 * Session threads leave the registry through handleTerminateConnection, their OnSessionTerminate
 * callback, or through closeClient. Shutdown terminates the listening thread and then drains the
 * registry with terminateConnectionThreads.
 */
package obnorix.Base;

import app.crypto.support.DestructibleObject;

public abstract class TElTCPServer extends TSBBaseObject
{
    /**
     * Handler records are held by value: each setter copies the caller's record into these
     * instances, and each getter returns a fresh copy. A handler counts as assigned only when its
     * method.method is non-null.
     */
    protected TSBSendEvent  FOnSend = new TSBSendEvent(); // TSBSendEvent
    protected TSBReceiveEvent  FOnReceive = new TSBReceiveEvent(); // TSBReceiveEvent
    protected TSBOpenConnectionEvent  FOnOpenConnection = new TSBOpenConnectionEvent(); // TSBOpenConnectionEvent
    protected TSBCloseConnectionEvent  FOnCloseConnection = new TSBCloseConnectionEvent(); // TSBCloseConnectionEvent
    protected TSBTCPServerAcceptEvent  FOnAccept = new TSBTCPServerAcceptEvent(); // TSBTCPServerAcceptEvent
    protected TSBTCPServerConnectEvent  FOnConnect = new TSBTCPServerConnectEvent(); // TSBTCPServerConnectEvent
    protected TSBTCPServerDisconnectEvent  FOnDisconnect = new TSBTCPServerDisconnectEvent(); // TSBTCPServerDisconnectEvent
    protected TSBTCPServerInternalExceptionEvent  FOnException = new TSBTCPServerInternalExceptionEvent(); // TSBTCPServerInternalExceptionEvent
    protected TSBTCPServerListeningStartedEvent  FOnListeningStarted = new TSBTCPServerListeningStartedEvent(); // TSBTCPServerListeningStartedEvent
    protected TSBTCPServerListeningStoppedEvent  FOnListeningStopped = new TSBTCPServerListeningStoppedEvent(); // TSBTCPServerListeningStoppedEvent
    protected String  FHost = "0.0.0.0";
    protected int  FPort = 80;
    protected int  FOutgoingSpeedLimit;
    protected int  FIncomingSpeedLimit;
    protected int  FPortRangeFrom;
    protected int  FPortRangeTo;
    /**
     * Passed to every new session thread, which compares it with the tick difference since its
     * last activity; 0 turns that check off.
     */
    protected int  FSessionTimeout = 360000;
    protected int  FHandshakeTimeout = 30000;
    /**
     * Incremented once per connection that gets past OnAccept, so the first id handed out is 1;
     * rejected sockets consume no id, but a thread whose setup throws does.
     */
    protected long  FCurrentConnectionId = 0L;
    protected int  FSocketTimeout = 60000;
    /**
     * Copied to each session thread, which sleeps this long after every polling round.
     */
    protected int  FSleepLen = 1;
    /**
     * True only while setActive(false) is stopping the server, so handleListeningThreadTerminate
     * leaves the freeing of the listening thread to setActive.
     */
    protected boolean  FTerminating = false;
    protected boolean  FUseIPv6 = false;
    /**
     * Non-null exactly while the server is active; getActive, getBoundAddress and getBoundPort all
     * test it.
     */
    protected TElTCPListeningThread  FListeningThread;
    /**
     * FConnections and FConnectionsMap hold the same session threads, the list for index order and
     * the map keyed by the decimal string of the connection id; the shown code changes them only
     * under the FConnectionsAccess write lock.
     */
    protected ArrayList  FConnections = new ArrayList();
    protected TElDictionary  FConnectionsMap = new TElDictionary();
    protected TElSharedResource  FConnectionsAccess = new TElSharedResource();
    protected TElSocketSettings  FSocketSettings = new TElSocketSettings(null);

    /**
     * Subclass factory; handleNewConnection sets the returned thread's owner, socket, timeouts, id
     * and terminate callback, then calls setup and resumes it.
     */
    public abstract TElTCPServerClientThread createSessionThread();
    
	public final void handleTerminateConnection(DestructibleObject Sender) 
	{
        // OnDisconnect fires outside the lock and before removal, so the handler still sees the
        // thread in the registry.
        if (FOnDisconnect.method.method != null)
        { 
            FOnDisconnect.invoke(Sender); 
        }
        FConnectionsAccess.waitToWrite();
        try 
        {
            FConnections.remove(Sender);
            // Sender must be a TElTCPServerClientThread; its id is turned into the same
            // decimal-string key that handleNewConnection stored.
            long connectionId = ((TElTCPServerClientThread) (Sender)).getConnectionId();
            String stringValue = SBStrUtils.intToStr(connectionId);
            FConnectionsMap.remove(stringValue);
        }
        finally
        { 
            FConnectionsAccess.done(); 
        }
    }
    
    
    static
    {
        fpc_init_typed_consts_helper();
    }
    
    
    @Override
    public void Destroy()
    {
        {
            // Listening and sessions are stopped first because terminateConnectionThreads and the
            // sessions' terminate callbacks use the list, map and lock that are freed below.
            if (getActive())
            { 
                setActive(false); 
            }
            terminateConnectionThreads();
            // freeAndNil receives a one-slot array so it can clear the slot, and the cleared value
            // is written back into the field.
            Object[] oTmp0 = { FConnections };
            SBUtils.freeAndNil(oTmp0);
            FConnections = (ArrayList)(oTmp0[0]);
            Object[] oTmp1 = { FConnectionsMap };
            SBUtils.freeAndNil(oTmp1);
            FConnectionsMap = (TElDictionary)(oTmp1[0]);
            String[] hostRef = { FHost };
            SBUtils.releaseString(hostRef);
            FHost = hostRef[0];
            Object[] oTmp2 = { FSocketSettings };
            SBUtils.freeAndNil(oTmp2);
            FSocketSettings = (TElSocketSettings)oTmp2[0];
            Object[] oTmp3 = { FConnectionsAccess };
            SBUtils.freeAndNil(oTmp3);
            FConnectionsAccess = (TElSharedResource)(oTmp3[0]);
            super.Destroy();
        }
    }
	
	/**
	 * Returns false for an unknown id. Otherwise it closes the thread with hardClose and removes
	 * it from both collections, all under one write lock, so no other writer can change the
	 * registry between lookup and removal.
	 */
	public final boolean closeClient(int connectionId, boolean hardClose) 
	{
        boolean result;
        String stringValue = SBStrUtils.intToStr(connectionId);
        FConnectionsAccess.waitToWrite();
        try 
        {
            
            DestructibleObject[] tmpObject = { null };
            result = FConnectionsMap.tryGetValue(stringValue, tmpObject);
			DestructibleObject client = tmpObject[0];
            if (!result)
                result = false;
            else 
            {
                ((TElTCPServerClientThread) (client)).close(hardClose);
                FConnections.remove(client);
                FConnectionsMap.remove(stringValue);
                result = true;
            } 
        }
        finally
        { 
            FConnectionsAccess.done(); 
        }
        return result;
    }
	
	public final boolean getActive() 
	{
        return (FListeningThread != null);
    }
	
	public final String getBoundAddress()
    {
        return (FListeningThread == null) ? "" : FListeningThread.getBoundAddress();
    }
	
	public final int getBoundPort()
    {
        return (FListeningThread == null) ? 0 : FListeningThread.getBoundPort();
    }
	
	/**
	 * The thread is read under the read lock, but it may leave the registry once the lock is
	 * released.
	 */
	public final TElTCPServerClientThread getClientThread(int index) 
	{
        TElTCPServerClientThread result;
        FConnectionsAccess.waitToRead();
        try 
        { 
            result = (TElTCPServerClientThread) (FConnections.getItem(index)); 
        }
        finally
        { 
            FConnectionsAccess.done(); 
        }
        return result;
    }
	
	public final TElTCPServerClientThread getClientThreadByID(int connectionId) 
	{
		TElTCPServerClientThread result;
        FConnectionsAccess.waitToRead();
        try 
        { 
            result = getClientThreadByIDNoLock(connectionId); 
        }
        finally
        { 
            FConnectionsAccess.done(); 
        }
        return result;
    }
	
	/**
	 * The caller must already hold FConnectionsAccess; the result is null when no thread has this
	 * id.
	 */
	public final TElTCPServerClientThread getClientThreadByIDNoLock(int connectionId)
    {
        TElTCPServerClientThread result;
        DestructibleObject[] ct = { null };
        if (FConnectionsMap.tryGetValue(SBStrUtils.intToStr(connectionId), ct))
        { 
            result = (TElTCPServerClientThread) ct[0]; 
        }
        else
        { 
            result = null; 
        }
        return result;
    }
	
	public int getHandshakeTimeout() 
	{ 
		return FHandshakeTimeout; 
	}
	
    public String getHost()
    { 
        return FHost; 
    }

    public int getIncomingSpeedLimit()
    { 
        return FIncomingSpeedLimit; 
    }
    
    /**
     * Changing the returned copy does not alter the stored handler; use setOnAccept for that.
     */
    public TSBTCPServerAcceptEvent getOnAccept()
    { 
        TSBTCPServerAcceptEvent tmpEvent = new TSBTCPServerAcceptEvent(); 
        FOnAccept.fpcDeepCopy(tmpEvent);
        return tmpEvent; 
    }
    
    public TSBCloseConnectionEvent getOnCloseConnection()
    { 
        TSBCloseConnectionEvent tmpEvent = new TSBCloseConnectionEvent(); 
        FOnCloseConnection.fpcDeepCopy(tmpEvent);
        return tmpEvent; 
    }
    
    public TSBTCPServerConnectEvent getOnConnect()
    { 
        TSBTCPServerConnectEvent tmpEvent = new TSBTCPServerConnectEvent(); 
        FOnConnect.fpcDeepCopy(tmpEvent);
        return tmpEvent; 
    }
    
    public TSBTCPServerDisconnectEvent getOnDisconnect()
    { 
        TSBTCPServerDisconnectEvent tmpEvent = new TSBTCPServerDisconnectEvent(); 
        FOnDisconnect.fpcDeepCopy(tmpEvent);
        return tmpEvent; 
    }
    
    public TSBTCPServerInternalExceptionEvent getOnException()
    { 
        TSBTCPServerInternalExceptionEvent tmpEvent = new TSBTCPServerInternalExceptionEvent(); 
        FOnException.fpcDeepCopy(tmpEvent);
        return tmpEvent; 
    }
    
    public TSBTCPServerListeningStartedEvent getOnListeningStarted()
    { 
        TSBTCPServerListeningStartedEvent tmpEvent = new TSBTCPServerListeningStartedEvent(); 
        FOnListeningStarted.fpcDeepCopy(tmpEvent);
        return tmpEvent; 
    }
    
    public TSBTCPServerListeningStoppedEvent getOnListeningStopped()
    { 
        TSBTCPServerListeningStoppedEvent tmpEvent = new TSBTCPServerListeningStoppedEvent(); 
        FOnListeningStopped.fpcDeepCopy(tmpEvent);
        return tmpEvent; 
    }
    
    public TSBOpenConnectionEvent getOnOpenConnection()
    { 
        TSBOpenConnectionEvent tmpEvent = new TSBOpenConnectionEvent(); 
        FOnOpenConnection.fpcDeepCopy(tmpEvent);
        return tmpEvent; 
    }
    
    public TSBReceiveEvent getOnReceive()
    { 
        TSBReceiveEvent tmpEvent = new TSBReceiveEvent(); 
        FOnReceive.fpcDeepCopy(tmpEvent);
        return tmpEvent; 
    }
    
    public TSBSendEvent getOnSend()
    { 
        TSBSendEvent tmpEvent = new TSBSendEvent(); 
        FOnSend.fpcDeepCopy(tmpEvent);
        return tmpEvent; 
    }
    
    public int getOutgoingSpeedLimit()
    { 
        return FOutgoingSpeedLimit; 
    }

    public int getPort()
    { 
        return FPort; 
    }
    
    public int getPortRangeFrom()
    { 
        return FPortRangeFrom; 
    }
    
    public int getPortRangeTo()
    { 
        return FPortRangeTo; 
    }
    
    public int getSessionTimeout()
    { 
        return FSessionTimeout; 
    }
    
    public int getSleepLen()
    { 
        return FSleepLen; 
    }

    public TElSocketSettings getSocketSettings()
    { 
        return FSocketSettings; 
    }

    public int getSocketTimeout()
    { 
        return FSocketTimeout; 
    }

    /**
     * Number of registered session threads, read under the read lock; the finally block releases
     * it after the return value is computed.
     */
    public final int getThreadCount()
    {
        FConnectionsAccess.waitToRead();
        try 
        { 
            return FConnections.getCount(); 
        }
        finally
        { 
            FConnectionsAccess.done(); 
        }
    }
    
    public boolean getUseIPv6()
    { 
        return FUseIPv6; 
    }
	
	/**
	 * Also called by session threads when their loop throws; with no handler assigned, the
	 * exception is dropped.
	 */
	public final void handleException(Exception E) 
	{
        if (FOnException.method.method != null) 
        { 
            FOnException.invoke(this, E); 
        }
     } 
	
	public final void handleListeningStarted(String Host, int Port)
    {
        if (FOnListeningStarted.method.method != null) 
        { 
            FOnListeningStarted.invoke(this, Host, Port); 
        }
    }

    public final void handleListeningStopped(String host, int port)
    {
        if (FOnListeningStopped.method.method != null) 
        { 
            FOnListeningStopped.invoke(this, host, port); 
        }
    }
    
    /**
     * When the listening thread ends by itself, this frees it, which makes getActive false, and
     * drains all sessions. While setActive(false) is running it does nothing, because setActive
     * frees the thread itself.
     */
    public final void handleListeningThreadTerminate()
    {
        if (!FTerminating)
        {
            Object[] oTmp0 = { FListeningThread };
            SBUtils.freeAndNil(oTmp0);
            FListeningThread = (TElTCPListeningThread)(oTmp0[0]);
            terminateConnectionThreads();
        }
    }
	
	public final void handleNewConnection(TElSocket ASocket, TSBBoolean CloseSocket) 
	{
		TSBBoolean allowed = new TSBBoolean();
        // CloseSocket starts false and becomes true only when OnAccept rejects the socket.
        TSBBoolean.assign(false).fpcDeepCopy(CloseSocket);
        if (FOnAccept.method.method != null)
        {
            // allowed starts true, so a handler that leaves it untouched accepts the connection.
            TSBBoolean.assign(true).fpcDeepCopy(allowed);
            FOnAccept.invoke(this, ASocket, allowed);
            if (TSBBoolean.not(allowed))
            { 
                TSBBoolean.assign(true).fpcDeepCopy(CloseSocket); 
                return; 
            }
        }
        // Example: after two accepted connections the counter is 2, so this socket gets id 3 and
        // key "3".
        FCurrentConnectionId++;
        ASocket.applySettings(FSocketSettings);
        ASocket.setIncomingSpeedLimit(FIncomingSpeedLimit);
        ASocket.setOutgoingSpeedLimit(FOutgoingSpeedLimit);
        TElTCPServerClientThread newThread = createSessionThread();
        newThread.setOwner(this);
        newThread.setSocket(ASocket);
        // Makes the session thread free the socket when its internalExecute finishes.
        newThread.FDisposeSocket = true;
        newThread.setSessionTimeout(getSessionTimeout());
        newThread.setHandshakeTimeout(getHandshakeTimeout());
        newThread.setConnectionId(FCurrentConnectionId);
        // Sleep duration control
        newThread.setSleepLen(FSleepLen);
        // The callback is bound by method name and parameter types, so renaming
        // handleTerminateConnection or changing its single DestructibleObject parameter breaks
        // this binding.
        newThread.setOnSessionTerminate(new TNotifyEvent(this, "handleTerminateConnection", new Class[] { DestructibleObject.class }));
        try 
        { 
            // If setup throws, the exception goes to OnException and the thread is neither
            // registered nor resumed.
            newThread.setup(); 
        }
        catch (Exception E)	         
        {
            handleException(E);
            return;
         }

        // The thread is registered before it is resumed, so its terminate callback always finds
        // it. Otherwise it could finish first and later be added as a stale entry.
        FConnectionsAccess.waitToWrite();
        try 
        { 
            FConnections.add(newThread); 
            FConnectionsMap.add(SBStrUtils.intToStr(FCurrentConnectionId), newThread); 
        }
        finally
        { 
            FConnectionsAccess.done(); 
        }
        // OnConnect fires after registration and before the thread starts running.
        if (FOnConnect.method.method != null)
        { 
            FOnConnect.invoke(this, FCurrentConnectionId, ASocket); 
        }
        newThread.setFreeOnTerminate(true);
        newThread.resume();
    }
    
    public final void listClients(TElStringList list)
    {
        FConnectionsAccess.waitToRead();
        try 
        {
            int n = FConnections.getCount() - 1;
            if (n >= 0)
            {
                int i = -1;
                do
                {
                    i++;
                    TElTCPServerClientThread cm = 
                        (TElTCPServerClientThread)(FConnections.getItem(i));
                    String tmp = "";
                    tmp = tmp + SBStrUtils.intToStr(cm.getConnectionId());
					tmp = tmp + "|";
                    tmp = tmp + cm.getAddress();
					tmp = tmp + "|";
                    tmp = tmp + SBStrUtils.intToStr(cm.getPort());
                    list.add(tmp);
                }
                while (!(n <= i));
            }
        }
        finally
        { 
            FConnectionsAccess.done(); 
        }
    }
    
    /**
     * Repeating the current state does nothing. Stopping terminates the listening thread, waits
     * for it, frees it and drains sessions; FTerminating is reset in finally even if a step
     * throws.
     */
    public void setActive(boolean value)
    {
        if ((value) && !getActive())
        {
            FTerminating = false;
            FListeningThread = new TElTCPListeningThread();
            FListeningThread.setOwner(this);
            FListeningThread.resume();
        }
        else
            if (!value && getActive())
        {
            FTerminating = true;
            try
            {
                FListeningThread.terminate();
                FListeningThread.waitFor();
                Object[] oTmp0 = { FListeningThread };
                SBUtils.freeAndNil(oTmp0);
                FListeningThread = (TElTCPListeningThread)(oTmp0[0]);
                terminateConnectionThreads();
            }
            finally
            {
                FTerminating = false;
            } 
        }
    }
    
    public void setHandshakeTimeout(int value) 
	{
        FHandshakeTimeout = value;
    }
	
    public void setHost(String value)
    { 
        FHost = value;
    }

    public void setIncomingSpeedLimit(int value)
    { 
        FIncomingSpeedLimit = value;
    }

    public void setOnAccept(TSBTCPServerAcceptEvent value)
    { 
        value.fpcDeepCopy(FOnAccept);
    }
                     
    public void setOnCloseConnection(TSBCloseConnectionEvent value)
    { 
        value.fpcDeepCopy(FOnCloseConnection);
    }
                     
    public void setOnConnect(TSBTCPServerConnectEvent value)
    { 
        value.fpcDeepCopy(FOnConnect);
    }
                     
    public void setOnDisconnect(TSBTCPServerDisconnectEvent value)
    { 
        value.fpcDeepCopy(FOnDisconnect);
    }
                     
    public void setOnException(TSBTCPServerInternalExceptionEvent value)
    { 
        value.fpcDeepCopy(FOnException);
    }
                     
    public void setOnListeningStarted(TSBTCPServerListeningStartedEvent value)
    { 
        value.fpcDeepCopy(FOnListeningStarted);
    }
                     
    public void setOnListeningStopped(TSBTCPServerListeningStoppedEvent value)
    { 
        value.fpcDeepCopy(FOnListeningStopped);
    }
                     
    public void setOnOpenConnection(TSBOpenConnectionEvent value)
    { 
        value.fpcDeepCopy(FOnOpenConnection);
    }
                     
    public void setOnReceive(TSBReceiveEvent value)
    { 
        value.fpcDeepCopy(FOnReceive);
    }
                     
    public void setOnSend(TSBSendEvent value)
    { 
        value.fpcDeepCopy(FOnSend);
    }

    public void setOutgoingSpeedLimit(int value)
    { 
        FOutgoingSpeedLimit = value;
    }

    public void setPort(int value)
    { 
        FPort = value;
    }
    
    public void setPortRangeFrom(int value)
    { 
        FPortRangeFrom = value;
    }
    
    public void setPortRangeTo(int value)
    { 
        FPortRangeTo = value;
    }
    
    public void setSessionTimeout(int value)
    { 
        FSessionTimeout = value;
    }
    
    public void setSleepLen(int value)
    { 
        FSleepLen = value;
    }

    public void setSocketTimeout(int value)
    { 
        FSocketTimeout = value;
    }
    
    public void setUseIPv6(boolean value)
    { 
        FUseIPv6 = value;
    }
    
    /**
     * Phase one signals every registered thread under the read lock. Phase two polls the count,
     * sleeping 1 between checks, until the sessions have removed themselves. The lock is released
     * between polls so that handleTerminateConnection can take the write lock.
     */
    public final void terminateConnectionThreads()
    {
        int n;
        // Terminate connections
        FConnectionsAccess.waitToRead();
        try 
        {
            n = FConnections.getCount() - 1;
            if (n >= 0)
            {
                int i = -1;
                do
                {
                    i++;
                    DestructibleObject tmp = (DestructibleObject) FConnections.getItem(i);
                    // Only entries that are TElThread instances are asked to terminate.
                    if (tmp instanceof TElThread)
                    { 
                        ((TElThread) tmp).terminate(); 
                    }
                }
                while (!(n <= i));
            }
        }
        finally
        { 
            FConnectionsAccess.done(); 
        }
        // Wait for them to disappear
        do
        {
            FConnectionsAccess.waitToRead();
            try 
            { 
                n = FConnections.getCount(); 
            }
            finally
            { 
                FConnectionsAccess.done(); 
            }

            if (n > 0)
            { 
                SBThreading.sleep(1); 
            }
        }
        while (!(n == 0));
    }
	
    public static void fpc_init_typed_consts_helper()
    {
    }
}
