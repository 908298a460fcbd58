/*
 * Relays bytes both ways between an SSH channel and a socket. execute opens the socket, then
 * loops: socket input goes to the channel through sendData, and spooled channel input goes to the
 * socket through socketWrite. It sleeps longer the longer both sides stay idle, and closes both
 * ends in its finally block. The socket hooks here do nothing and report false or zero, so the
 * loop runs only when socketConnected is overridden to return true. The static create methods
 * build instances through class-method invokers, and host, port and timeout are plain stored
 * properties.
 */
package obnorix.SSH.Server;

import app.crypto.support.ArrayHelper;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBThreading;
import obnorix.Base.SBUtils;
import obnorix.SSH.TElSSHTunnelConnection;

public class TElCustomSocketForwardingSSHSubsystemHandler extends TElCustomSSHSubsystemHandler
{
	@Override
	public void execute()
	{
		byte[] b = new byte[] {} ;
		try
		{
			try
			{
				this.socketConnect();
				// Allocates a 32768-byte work buffer that carries data in both directions.
				b = (byte[]) ArrayHelper.resizeArray(b, new byte[(int)32768], false,true);
				// number of consecutive iterations without any traffic
				int i = 0;
				while ((!this.terminated()) && (this.getConnected()) && (this.socketConnected()))
				{
					boolean flag = false;   
					// Reads from the socket only when the channel can take data and the socket
					// reports input with a zero timeout.
					if ((this.connectionWritable()) && (this.socketReadable(0)))
					{
						int[] offset = new int[] { 0 } ;
						int[] count = new int[] { 32768 } ;
						// socketRead may replace the array through this one-element holder, so b
						// is taken back from temp afterwards.
						byte[][] temp = {b};
						int n = this.socketRead(temp, count[0]);
						b = temp[0];
						this.sendData(b, offset[0], n);
						// A zero-byte read does not count as traffic, so it does not reset the
						// idle count.
						flag = n > 0;
					}
					if (this.receiveLength() > 0)
					{
						// Rechecks the loop conditions before writing, so spooled data is left
						// unwritten once termination or either side closing is seen.
						if ((this.terminated()) || (!this.socketConnected()) || (!this.getConnected()))
						{
							break;
						}
						// Restores the buffer to 32768 bytes in case socketRead handed back an
						// array of another size, since receiveData is asked for up to that many.
						b = (byte[]) ArrayHelper.resizeArray(b, new byte[(int)32768], false,true);
						int[] offset = new int[] { 0 } ;
						int[] count = new int[] { 32768 } ;
						byte[][] temp = {b};
						int n = this.receiveData(temp, offset[0], count[0]);
						b = temp[0];
						this.socketWrite(b, offset[0], n);
						flag = true;
					}
					// Any traffic resets the idle count and skips both sleeps, so the next pass
					// starts at once.
					if (flag)
					{
						i = 0;
						continue;
					}
					// Idle pass: a fixed sleep of 10, then the extra sleep chosen below.
					SBThreading.sleep(10);
					i++;
					// sleep longer once the idle count exceeds one of the thresholds
					int j = 4;
					// Scans from the top down for the highest j whose threshold is below i. With i
					// = 25, if thresholds[3] and [2] are at least 25 but thresholds[1] is below, j
					// stops at 2 and inactivitySleepPeriods[1] is slept. If no threshold is below
					// i, j reaches 0 and there is no extra sleep.
					while ((j > 0) && (inactivityThresholds[j - 1] >= i))
					{
					    j--;
					}

					if (j > 0)
					{
						SBThreading.sleep(inactivitySleepPeriods[j - 1]);
					}
				}
			}
			finally
			{
				// Both ends are closed however the loop ends, an exception included, and each only
				// if it is still connected.
				if (this.getConnected())
				{
					this.disconnect();
				}
				if (this.socketConnected())
				{
					this.socketDisconnect();
				}
				SBUtils.releaseArray(new byte[][] { b });
			}
		}
		catch (Exception e)
		{
			// The exception is rethrown only when the default handler returns true; otherwise it
			// is swallowed and execute returns normally.
			if (SBBaseClasses.defaultExceptionHandler(e, ""))
			{
				throw e;
			}
		}
	}
	
	/**
	 * Looks up create__fpcvirtualclassmethod__ taking a Class on cls through
	 * VirtualClassMethodInvoker, copies that binding into a fresh invoker with fpcDeepCopy, and
	 * calls it.
	 */
	public static TElCustomSocketForwardingSSHSubsystemHandler create(Class cls)
	{
		CreateInvoker invoker = new CreateInvoker();
		new CreateInvoker(cls, "create__fpcvirtualclassmethod__", new Class[] { Class.class }).fpcDeepCopy(invoker);
		return invoker.invoke();
	}
	
	public static TElCustomSocketForwardingSSHSubsystemHandler create__fpcvirtualclassmethod__(Class cls)
	{
		TElCustomSocketForwardingSSHSubsystemHandler _Self;
		
		_Self = new TElCustomSocketForwardingSSHSubsystemHandler();
		return _Self;
	}
	
	/**
	 * Dispatches the same way, bound to the overload that also takes the connection and ownership
	 * flag, which it passes to the constructor.
	 */
	public static TElCustomSocketForwardingSSHSubsystemHandler create(Class cls, TElSSHTunnelConnection connection, boolean ownConnection)
	{
		CreateWithConnectionInvoker invoker = new CreateWithConnectionInvoker();
		new CreateWithConnectionInvoker(cls, "create__fpcvirtualclassmethod__",
				new Class[] { Class.class, TElSSHTunnelConnection.class, boolean.class }).fpcDeepCopy(invoker);
		return invoker.invoke(connection, ownConnection);
	}
	
	public static TElCustomSocketForwardingSSHSubsystemHandler create__fpcvirtualclassmethod__(Class cls, TElSSHTunnelConnection connection, boolean ownConnection )

	{
		TElCustomSocketForwardingSSHSubsystemHandler _Self;
		_Self = new TElCustomSocketForwardingSSHSubsystemHandler(connection, ownConnection);
		return _Self;
	}
	
	public TElCustomSocketForwardingSSHSubsystemHandler()
	{
	    super();
	}
	
	
	
	public void socketConnect()	{
	}
	
	public void socketDisconnect()	{
	}
	
	public boolean socketConnected()	{
		return false;
	}
	
	public boolean socketReadable(int timeout)	{
		return false;
	}
	
	public void socketWrite(byte[] buffer, int offset, int len)	{
	}
	
	public int socketRead(byte[][] buffer, int maxLen)	{
		return 0;
	}
	
	@Override
	public void initialize()	{
		// Resets the timeout to zero on every initialization, discarding any value set before.
		FTimeout = 0;
	}
	
	@Override
	public TSBSSHSubsystemHandlerType handlerType()	 {
		// Synchronous: execute runs its own relay loop until either side disconnects.
		return TSBSSHSubsystemHandlerType.shtSynchronous;
	}

	String FHost;
	int FPort;
	protected int FTimeout;
	
	public TElCustomSocketForwardingSSHSubsystemHandler(TElSSHTunnelConnection connection, boolean ownConnection)	{
		super(connection, ownConnection);
	}
	
	public String getHost()	{
		return FHost;
	}
	public void setHost(String value)	{
		FHost = value;
	}
	public int getPort()	{
		return FPort;
	}
	public void setPort(int value)	{
		FPort = value;
	}
	public int getTimeout()	{
		return FTimeout;
	}
	public void setTimeout(int value)	{
		FTimeout = value;
	}
	
	/**
	 * Parallel tables of four idle thresholds and matching extra sleep periods read by execute;
	 * index k of one pairs with index k of the other.
	 */
	static int[] inactivityThresholds;
	static int[] inactivitySleepPeriods;
	
	static
	{
		inactivityThresholds = new int[4];
		inactivitySleepPeriods= new int[4];
		ArrayHelper.fillArray("", inactivityThresholds, 4);
		ArrayHelper.fillArray("", inactivitySleepPeriods, 4);
		
		initTypedConstants();
	}
	
	public static void initTypedConstants()	{
	}
	
	// dispatches create to the class method of the given class
	public static final class CreateWithConnectionInvoker extends VirtualClassMethodInvoker
	{
		public CreateWithConnectionInvoker(MethodRecord method)
		{
			super(method);
		}
		
		public CreateWithConnectionInvoker(Object target, String name, Class[] parameterTypes)
		{
			super(target, name, parameterTypes);
		}
		
		public CreateWithConnectionInvoker()
		{
		}
		
		public final TElCustomSocketForwardingSSHSubsystemHandler invoke(TElSSHTunnelConnection connection, boolean ownConnection)
		{
			return (TElCustomSocketForwardingSSHSubsystemHandler) invokeObjectFunc(new Object[] { connection, ownConnection });
		}
	}
	
	// dispatches create to the class method of the given class
	public static final class CreateInvoker extends VirtualClassMethodInvoker
	{
		public CreateInvoker(MethodRecord method)
		{
			super(method);
		}
		
		public CreateInvoker(Object target, String name, Class[] parameterTypes)
		{
			super(target, name, parameterTypes);
		}
		
		public CreateInvoker()
		{
		}
		
		public final TElCustomSocketForwardingSSHSubsystemHandler invoke()
		{
			return (TElCustomSocketForwardingSSHSubsystemHandler) invokeObjectFunc(new Object[0]);
		}
	}
	
}
