/*
 * Abstract per-connection session thread driven by the server. internalExecute runs open, then
 * loops: it calls dataAvailable when the socket is readable, enforces the handshake and session
 * timeouts, and sleeps FSleepLen each round. Afterwards it closes the session and, when
 * FDisposeSocket is set, frees the socket. doSrvSend and doSrvReceive move bytes through FSocket
 * and refresh FLastActivityTime, so both timeouts measure time since the last successful I/O.
 * doSrvOpen and doSrvClose forward to the owner's OnOpenConnection and OnCloseConnection handlers.
 */
package obnorix.Base;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

public abstract class TElTCPServerClientThread extends TElCustomTCPServerThread
{
    protected long  FConnectionId;
    protected int  FSessionTimeout;
    protected int  FHandshakeTimeout;
    protected boolean  FDisposeSocket;
    /**
     * Tick count cast to int; set when internalExecute starts and after each successful send or
     * receive.
     */
    protected int  FLastActivityTime;
    protected int  FSleepLen;
    /**
     * Set only by doSrvOpen; until then the handshake timeout is checked as well as the session
     * timeout.
     */
    protected boolean  FHandshakeCompleted;
    
	
	/**
	 * Polls the socket with a wait of 50; returns false when there is no socket.
	 */
	public boolean canReceive() 
	{
		return ((FSocket == null) ? false : FSocket.canReceive(50));
	}
	
    public long getConnectionId() 
	{ 
		return FConnectionId; 
	}

    public int getHandshakeTimeout()
    { 
        return FHandshakeTimeout; 
    }
    
    public int getSessionTimeout()
    { 
        return FSessionTimeout; 
    }
    
    public int getSleepLen()
    { 
        return FSleepLen; 
    }

    public abstract void dataAvailable();
    
	/**
	 * The socket is closed with close(false) only when its state is 4. Each getOnCloseConnection
	 * call returns a new copy of the owner's handler.
	 */
	public void doSrvClose(DestructibleObject Sender, TSBCloseReason Reason) 
	{
        if (FSocket != null)
        {
            if (FSocket.getState() == 4)
            { 
                FSocket.close(false); 
            }
        }

        if (FOwner.getOnCloseConnection().method.method != null)
        { 
            FOwner.getOnCloseConnection().invoke(this, Reason); 
        }
    }
	
	public void doSrvOpen(DestructibleObject Sender)
    {
        FHandshakeCompleted = true;
        if (FOwner.getOnOpenConnection().method.method != null)
        { 
            FOwner.getOnOpenConnection().invoke(this); 
        }
    }
	
	/**
	 * Reads only if data is ready without waiting, and needs a non-null FSocket. A non-zero result
	 * or zero bytes written closes the socket with close(true); otherwise the activity time is
	 * refreshed.
	 */
	public void doSrvReceive(DestructibleObject Sender, byte[] Buffer, int max, 
		TSBInteger written)
    {
        if (FSocket.canReceive(0))
        { 
            int res = FSocket.receive(Buffer, max, written);
            if ((res != 0) || (TSBInteger.equal(written, 0)))
            { 
                FSocket.close(true); 
            }
            else
            {
                FLastActivityTime = (int) SBDateUtils.getTickCount(); 
            }
        }
    }
	
	/**
	 * Sends until every byte is out or the socket leaves state 4. Example: for 1000 bytes where
	 * the first send reports 600, pos becomes 600 and total 400, and the next send starts at
	 * offset 600. Null data sends nothing.
	 */
	public void doSrvSend(DestructibleObject Sender, byte[] data) 
	{
        int total = (data != null) ? (int) data.length : 0;
        int pos = 0;
        int res;
        int was = 0;
        if (FSocket != null)
        {
            while (total > 0 && FSocket.getState() == 4)
            {    
                if (FSocket.canSend(50) != true)
                { 
                    SBThreading.sleep(1);
                }
                else
                {
                    int[] wasRef = { was };
                    res = FSocket.send(data, pos, total, wasRef);
                    was = wasRef[0];
                    // A failure with no bytes moved closes the socket and abandons the rest; a
                    // partial send keeps looping.
                    if (res != 0 && was == 0)
                    { 
                        FSocket.close(true); 
                        return; 
                    }
                    pos += was;
                    total -= was;
                    FLastActivityTime = (int) SBDateUtils.getTickCount();
                }
            }
        }	
    }
	
	@Override
	public void cleanup()
	{
        super.cleanup();
    }
    
    public abstract void close(boolean normalTermination);
    
    public abstract boolean active();
  
    @Override
    public void internalExecute()
		{
	        // Starts the activity clock before open, so the handshake timeout also covers the time
	        // spent opening.
	        FLastActivityTime = (int) SBDateUtils.getTickCount();
   		try 
		{
            open();
			while (!getTerminated())
			{
				// A missing socket does not end the loop here; only an existing socket outside
				// state 4 does.
				if ((FSocket != null) && (FSocket.getState() != 4))
					break;
				try
				{
					if (!canReceive()) 
                    { 
                        SBThreading.sleep(1); 
                    }
                    else 
					{
                        dataAvailable();
					}

                    if (FHandshakeTimeout != 0 || FSessionTimeout != 0)
                    {
                        int currentTime = (int) SBDateUtils.getTickCount();
                        // Example: with a handshake timeout of 30000, an elapsed time of 30001
                        // fires the check below. An elapsed time of -1 reads as 4294967295
                        // unsigned, so it fires as well.
                        int elapsedTime = SBDateUtils.tickDiff(FLastActivityTime, currentTime);
                        // timeouts are compared as unsigned values
                        if (!FHandshakeCompleted && FHandshakeTimeout != 0 && (FHandshakeTimeout ^ 0x80000000) < (elapsedTime ^ 0x80000000))
                        {
                            // Closes the session, closes the socket with close(true) and leaves
                            // the loop for the final close step below.
                            close(true);
                            if (FSocket != null)
                            { 
                                FSocket.close(true); 
                            }
                            break;
                        }
                        if (FSessionTimeout != 0 && (FSessionTimeout ^ 0x80000000) < (elapsedTime ^ 0x80000000))
                        {
                            close(true);
                            if (FSocket != null)
                            { 
                                FSocket.close(true); 
                            }
                            break;
                        }
                    }
                    SBThreading.sleep(FSleepLen);
                }
                catch (Exception E)
                {
                	// Any exception in a round is logged when a dumper with non-zero level exists,
                	// reported to the owner, and ends the loop.
                	if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
                    	SBDumper.Dumper.writeException(TSBDumperDetailLevel.ddlDebug, "", "TCPServer", 
                        	"SBTCPServer", "TElTCPServerClientThread", "InternalExecute", E);
                    FOwner.handleException(E);
                    break;
                }
            }

            try
            {
                if (FSocket != null)
                {   			
                    if (!active()) 
                    {
                        // This return still runs the finally block, so a disposable socket is
                        // freed without close being called.
                        if (FSocket.getState() != 4)
							return;
                        else 
						{
                            // In this branch the state is 4, so close receives false before the
                            // socket is closed with close(false).
                            close(FSocket.getState() != 4);
                            FSocket.close(false);
                        }
                    }
                    else 
                    {
                        close((FSocket.getState() != 4));
                    }
                }
                else
                {
                    close(!active());
                }
            }
            catch (Exception E) 
            {
                if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
                    SBDumper.Dumper.writeException(TSBDumperDetailLevel.ddlDebug, "", "TCPServer", 
                        "SBTCPServer", "TElTCPServerClientThread", "InternalExecute", E);
                FOwner.handleException(E);
            }
		}
		finally
		{
			// The server sets FDisposeSocket to true; the constructor's default of false leaves
			// the socket to its owner.
			if (FDisposeSocket)
			{
                Object[] oTmp0 = { FSocket };
                SBUtils.freeAndNil(oTmp0);
                FSocket = (TElSocket)(oTmp0[0]);
			}
		}
	}
	
	public abstract void open();
	
    public TElTCPServerClientThread()
	{
		super();
        FDisposeSocket = false;
        FSleepLen = 1;
        FHandshakeCompleted = false;
    }

    

	@Override
	public void Destroy()
    {
        {
            super.Destroy();
        }
    }
    
    public void setConnectionId(long value) 
	{ 
		FConnectionId = value; 
	}

    public void setHandshakeTimeout(int value)
    { 
        FHandshakeTimeout = value; 
    }
    
    public void setSessionTimeout(int value)
    { 
        FSessionTimeout = value; 
    }
    
    public void setSleepLen(int value)
    {
        FSleepLen = value; 
    }
	
	public abstract void setup() throws ClassNotFoundException, EConvertError;
    
    public TElTCPServerClientThread(boolean ASuspended)
  {
  	super(ASuspended);
  }
  
  
  // Typed Constants
	
	
	static
	{
		fpc_init_typed_consts_helper();
	}
	
	/**
	 * Resolves the create__fpcvirtualclassmethod__ method with parameter types (Class, boolean) on
	 * cls through a ClientThreadInvoker, calls it with ASuspended, and returns its result.
	 */
	public static TElTCPServerClientThread create(
        Class cls, 
		boolean ASuspended)
	{
		ClientThreadInvoker invoker = new ClientThreadInvoker();
		
		new ClientThreadInvoker(cls,
			"create__fpcvirtualclassmethod__",
				new Class[] { Class.class, boolean.class }).
					fpcDeepCopy(invoker);
		
		return invoker.invoke(ASuspended);
	}

	
	public static TElTCPServerClientThread create__fpcvirtualclassmethod__(
		Class vMethodClass, 	
		boolean
			ASuspended)
	{
		// The base version creates nothing and returns null.
		return null;
	}
	
	public static void fpc_init_typed_consts_helper()
    {
    }
	
    public static final class ClientThreadInvoker extends VirtualClassMethodInvoker
	{
		public ClientThreadInvoker(MethodRecord record)
		{
			super(record);
		}
		
		public ClientThreadInvoker(Object methodClass, String methodName, 
			Class[] mParamTypes)
		{
			super(methodClass, methodName, mParamTypes);
		}

		public ClientThreadInvoker()
		{
		}
		
		/**
		 * Boxes ASuspended as the only argument and casts the result to TElTCPServerClientThread,
		 * throwing ClassCastException for any other object type.
		 */
		public final TElTCPServerClientThread invoke(
			boolean
				ASuspended)
		{
			Object retVal = invokeObjectFunc(new Object[] { ASuspended });
			
			return (TElTCPServerClientThread)retVal;
		}

	}

}
