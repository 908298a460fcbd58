/*
 * Serves the public-key subsystem over an SSH channel by pairing the handler with a
 * TElSSHPublicKeyServer. initialize makes sure a server exists, creating one when none was
 * supplied. It routes the server's reads to pubKeyServerReceive and its writes to
 * pubKeyServerSend, then opens it. execute repeatedly waits for channel input and calls
 * dataAvailable while input is spooled, and nFinalize closes the server. initialize has to run
 * before execute, which uses FServer without a null check.
 */
package obnorix.SSH.Server;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.SSH.EElSSHPublicKeyError;
import obnorix.SSH.TElSSHTunnelConnection;
import obnorix.SSH.TSBSSHPublicKeyReceiveEvent;
import obnorix.SSH.TSBSSHPublicKeySendEvent;

public class TElPublicKeySSHSubsystemHandler extends TElCustomSSHSubsystemHandler
{
	@Override
	public void execute()
	{
		// Loops until termination or disconnect, waiting with a bound of 100 per pass and
		// rechecking state after each wait.
		while ((!this.terminated()) && (this.getConnected()))
		{
			this.waitForInputData(100);
			if ((!this.terminated()) && (this.getConnected()))
			{
				// Exits only when receiveLength reaches zero, so each dataAvailable call must lead
				// the server to consume spooled input through pubKeyServerReceive.
				while (this.receiveLength() > 0)
				{
					this.FServer.dataAvailable();
				}
			}
			else
			{
				break;
			}
		}
	}
	
	@Override
	public void initialize()	{
		try
		{
			// A server passed to the constructor or to setServer is kept; a new one is created
			// here only when none is set.
			if (this.FServer == null)
			{
    			TElSSHPublicKeyServer server = null;
    	        server = (new TElSSHPublicKeyServer());
    	        this.setServer(server);
			}
			if (this.FServer == null)
			{
				 throw new EElSSHPublicKeyError("Server was not assigned");
			}
			Class bufferClass = byte[].class;
			// Events are bound by method name and parameter types, so renaming pubKeyServerReceive
			// or pubKeyServerSend, or changing their parameters, breaks this binding.
			this.FServer.setOnReceive(new TSBSSHPublicKeyReceiveEvent(this, "pubKeyServerReceive", new Class[] { DestructibleObject.class, bufferClass, int.class }));
			Class sendBufferClass = byte[].class;
			this.FServer.setOnSend(new TSBSSHPublicKeySendEvent(this, "pubKeyServerSend", new Class[] { DestructibleObject.class, sendBufferClass, int.class, int.class }));
			this.FServer.open();
		}
		catch (Throwable e)
		{
			// Any Throwable, checked ones included, leaves initialize unchanged and undeclared
			// through rethrow.
			throw rethrow(e);
		}
	}
	
	@Override
	public void nFinalize()	{
		// Closes the server, whether it was created here or supplied, before the base class
		// finalizes.
		if (this.FServer != null)
		{
			this.FServer.close();
		}
		super.nFinalize();
	}
	
	public static TElPublicKeySSHSubsystemHandler create(Class cls)
	{
		CreateInvoker invoker = new CreateInvoker();
		new CreateInvoker(cls, "create__fpcvirtualclassmethod__", new Class[] { Class.class }).fpcDeepCopy(invoker);
		return invoker.invoke();
	}
	
	public static TElPublicKeySSHSubsystemHandler create__fpcvirtualclassmethod__(Class cls)
	{
		TElPublicKeySSHSubsystemHandler _Self;
		_Self = new TElPublicKeySSHSubsystemHandler();
		return _Self;
	}
	
	/**
	 * Server read callback: copies up to MaxCount spooled channel bytes into Buffer from index 0
	 * and returns how many were copied.
	 */
	public final int pubKeyServerReceive(DestructibleObject Sender, byte[] Buffer, int MaxCount)

	{
		int result = 0;
		
		byte[][] temp = {Buffer};
		result = this.receiveData(temp, 0, MaxCount);
		return result;
	}
	
	/**
	 * Server write callback: forwards Count bytes of Buffer, starting at Offset, to the channel.
	 */
	public final void pubKeyServerSend(DestructibleObject Sender, byte[] Buffer, int Offset, int Count)
	{
		this.sendData(Buffer, Offset, Count);
	}
	
	public static TElPublicKeySSHSubsystemHandler create(Class cls, TElSSHTunnelConnection connection, boolean ownConnection)
	{
		CreateWithConnectionInvoker invoker = new CreateWithConnectionInvoker();
		new CreateWithConnectionInvoker(cls, "create__fpcvirtualclassmethod__",
				new Class[] { Class.class, TElSSHTunnelConnection.class, boolean.class }).fpcDeepCopy(invoker);
		return invoker.invoke(connection, ownConnection);
	}
	
	public static TElPublicKeySSHSubsystemHandler create__fpcvirtualclassmethod__(Class cls, TElSSHTunnelConnection connection, boolean ownConnection)
	{
		TElPublicKeySSHSubsystemHandler _Self;
	
		_Self = new TElPublicKeySSHSubsystemHandler( connection, ownConnection);
		return _Self;
	}
	
	/**
	 * Dispatches like the other create overloads and also passes a server for the new handler to
	 * use.
	 */
	public static TElPublicKeySSHSubsystemHandler create(Class cls, TElSSHTunnelConnection connection, boolean ownConnection, TElSSHPublicKeyServer server)
	{
		CreateWithServerInvoker invoker = new CreateWithServerInvoker();
		new CreateWithServerInvoker(cls, "create__fpcvirtualclassmethod__",
				new Class[] { Class.class, TElSSHTunnelConnection.class, boolean.class, TElSSHPublicKeyServer.class }).fpcDeepCopy(invoker);
		return invoker.invoke(connection, ownConnection, server);
	}
	
	public static TElPublicKeySSHSubsystemHandler create__fpcvirtualclassmethod__(Class cls, TElSSHTunnelConnection connection, boolean ownConnection, TElSSHPublicKeyServer server)
	{
		TElPublicKeySSHSubsystemHandler _Self;

		_Self = new TElPublicKeySSHSubsystemHandler( connection, ownConnection, server);
		return _Self;
	}
	
	protected TElSSHPublicKeyServer FServer;
	protected boolean FServerOwned;
	
	public TElPublicKeySSHSubsystemHandler()	{
	    // No connection is given, and the ownership flag is passed as true.
	    super(null,true);
	}
	@Override
	public TSBSSHSubsystemHandlerType handlerType()	 {
		return TSBSSHSubsystemHandlerType.shtSynchronous;
	}
	
	public TElPublicKeySSHSubsystemHandler(TElSSHTunnelConnection connection, boolean ownConnection)
	{
		super(connection, ownConnection);
		
	}
	
	public TElPublicKeySSHSubsystemHandler(TElSSHTunnelConnection connection, boolean ownConnection, TElSSHPublicKeyServer server)
	{
		super(connection, ownConnection);
		// A null server leaves FServer unset, so initialize will create one.
		if (server != null)
		{
			this.FServer = server;
		}
	}
	
	public TElSSHPublicKeyServer getServer()	{
		return this.FServer;
	}
	public final void setServer(TElSSHPublicKeyServer value)	{
	    // Assigns only a different server; the old one is neither closed nor released here.
	    if (this.FServer != value)
        {
    	    this.FServer = value;
    	}
	}
	
	
	static
	{
		initTypedConstants();
	}
	
	public static void initTypedConstants()
	{
	}
	
	// throws any throwable without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
	{
		// T is inferred as RuntimeException at the call site, so the unchecked cast never fails
		// and the original Throwable propagates. The RuntimeException return type only lets
		// callers write throw rethrow(e).
		throw (T) thrown;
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
		
		public final TElPublicKeySSHSubsystemHandler invoke()
		{
			return (TElPublicKeySSHSubsystemHandler) invokeObjectFunc(new Object[0]);
		}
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
		
		public final TElPublicKeySSHSubsystemHandler invoke(TElSSHTunnelConnection connection, boolean ownConnection)
		{
			return (TElPublicKeySSHSubsystemHandler) invokeObjectFunc(new Object[] { connection, ownConnection });
		}
	}
	
	// dispatches create to the class method of the given class
	public static final class CreateWithServerInvoker extends VirtualClassMethodInvoker
	{
		public CreateWithServerInvoker(MethodRecord method)
		{
			super(method);
		}
		
		public CreateWithServerInvoker(Object target, String name, Class[] parameterTypes)
		{
			super(target, name, parameterTypes);
		}
		
		public CreateWithServerInvoker()
		{
		}
		
		public final TElPublicKeySSHSubsystemHandler invoke(TElSSHTunnelConnection connection, boolean ownConnection,
				TElSSHPublicKeyServer server)
		{
			return (TElPublicKeySSHSubsystemHandler) invokeObjectFunc(new Object[] { connection, ownConnection, server });
		}
	}
}
