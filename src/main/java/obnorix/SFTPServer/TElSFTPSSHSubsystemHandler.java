/*
 * Runs an SFTP server as a synchronous SSH subsystem over one tunnel connection. initialize either
 * uses a server passed in or creates and owns one, routes the server's receive and send events to
 * sftpServerReceive and sftpServerSend, and opens it. execute then waits for input and calls the
 * server's dataAvailable until the connection drops or the handler is terminated. nFinalize closes
 * the server and frees it only if this handler created it. The static create overloads build
 * instances through MethodPointer objects so that a given class can be constructed by reflection.
 */
package obnorix.SFTPServer;

import app.crypto.support.ArrayHelper;
import app.crypto.support.ClassTypeDescriptor;
import app.crypto.support.EventSender;
import app.crypto.support.MethodPointer;

import obnorix.Base.SBUtils;
import obnorix.Base.TSBInteger;
import obnorix.SFTPCommon.EElSFTPError;
import obnorix.SFTPCommon.TElSFTPServerReceiveEvent;
import obnorix.SFTPCommon.TElSFTPServerSendEvent;
import obnorix.SSHCommon.TElSSHTunnelConnection;
import obnorix.SSHServer.TElCustomSSHSubsystemHandler;
import obnorix.SSHServer.TSBSSHSubsystemHandlerType;

public class TElSFTPSSHSubsystemHandler extends TElCustomSSHSubsystemHandler
{
	protected TElSFTPServer FServer;
	/**
	 * True only after initialize has created the server itself; nFinalize reads it to decide
	 * whether to free the server.
	 */
	protected boolean FServerOwned;
	short FVersion;
	String FNewLineConvention;
	/**
	 * Every constructor sets this to 120; in this class it is only read and written through
	 * getVersions and setVersions.
	 */
	short FVersions;

	static
	{
		fpc_init_typed_consts_helper();
	}

	public TElSFTPServer getServer()
	{
		return FServer;
	}

	public boolean getServerOwned()
	{
		return FServerOwned;
	}

	public short getVersion()
	{
		return FVersion;
	}

	public short getVersions()
	{
		return FVersions;
	}

	public String getNewLineConvention()
	{
		return FNewLineConvention;
	}

	public void setServerOwned(boolean value)
	{
		FServerOwned = value;
	}

	public void setVersions(short value)
	{
		FVersions = value;
	}

	public void setNewLineConvention(String value)
	{
		FNewLineConvention = value;
	}

	public final void sftpServerReceive(EventSender sender, byte[] Buffer, int Size, TSBInteger Written)
	{
		// A one-slot array holds the buffer so receiveData can work on it as a reference. Data
		// goes in at offset 0, and at most Size bytes are requested.
		byte[][] _Buffer_ = new byte[1][];
		ArrayHelper.initArray(_Buffer_, 0);
		_Buffer_[0] = Buffer;
		int Written1;

		Written1 = receiveData(_Buffer_, 0, Size);
		// Java passes the Written holder by value, so the count is copied into it with fpcDeepCopy
		// rather than assigned to the parameter.
		TSBInteger.assign(Written1).fpcDeepCopy(Written);
	}

	public final void sftpServerSend(EventSender sender, byte[] Buffer, int Offset, int Size)
	{
		// Passes the server's outgoing bytes to the tunnel unchanged, with the same offset and
		// length.
		sendData(Buffer, Offset, Size);
	}

	@Override
	public TSBSSHSubsystemHandlerType handlerType()
	{
		// Synchronous, so the read loop in execute drives all input.
		return TSBSSHSubsystemHandlerType.shtSynchronous;
	}

	@Override
	public void initialize()
	{
		try
		{
			// A server is created only when neither a constructor nor setServer supplied one, and
			// only that created server is marked as owned.
			if (FServer == null)
			{
				setServer(new TElSFTPServer());
				FServerOwned = true;
			}
			if (FServer == null) throw new EElSFTPError("Server was not assigned");
			// The handlers are found by method name and exact parameter types, so these lists must
			// match sftpServerReceive and sftpServerSend; "[B" is the class name of byte[].
			FServer.setOnReceive(new TElSFTPServerReceiveEvent(this, "sftpServerReceive", new Class[]{EventSender.class, Class.forName("[B"), int.class, TSBInteger.class}));
			FServer.setOnSend(new TElSFTPServerSendEvent(this, "sftpServerSend", new Class[]{EventSender.class, Class.forName("[B"), int.class, int.class}));
			// open is called last, after both events are attached.
			FServer.open();
		}
		catch (Throwable thrown)
		{
			// Class.forName can throw a checked exception; rethrow passes it and any other
			// Throwable on unwrapped.
			throw rethrow(thrown);
		}
	}

	@Override
	public void nFinalize()
	{
		// Any server is closed, but only an owned one is freed; a server supplied from outside is
		// left to its owner.
		if (FServer != null)
		{
			FServer.close();
			if (FServerOwned)
			{
				Object[] holder = {FServer};
				// freeAndNil takes the reference in an array and whatever it leaves there is
				// written back to FServer.
				SBUtils.freeAndNil(holder);
				FServer = (TElSFTPServer)holder[0];
			}
		}
	}

	@Override
	public void execute()
	{
		// The loop ends as soon as the handler is terminated or the connection drops.
		while (!terminated() && getConnected())
		{
			// Blocks for up to 100 units waiting for data, so termination is checked again at
			// least that often.
			waitForInputData(100);
			if (terminated() || !getConnected())
				break;
			// Every byte already received is drained before waiting again. Each dataAvailable call
			// lets the server pull bytes, which reach it through sftpServerReceive.
			while(receiveLength() > 0 && !terminated() && getConnected())
				FServer.dataAvailable();
		}
	}

	public final void setServer(TElSFTPServer value)
	{
		// Only the reference changes: FServerOwned stays as it is, and a previous server is
		// neither closed nor freed here.
		if (FServer != value)
		{
			FServer = value;
		}
	}

	// Rethrows a checked exception without declaring it
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
	{
		// The unchecked cast is erased at runtime, so the original throwable is thrown as it is.
		// The RuntimeException return type lets callers write "throw rethrow(...)".
		throw (T)thrown;
	}

	public final static class CreateDefault extends MethodPointer
	{
		public TElSFTPSSHSubsystemHandler invoke()
		{
			return (TElSFTPSSHSubsystemHandler)invokeObjectFunc(new Object[]{});
		}

		public CreateDefault()
		{
			super();
		}

		public CreateDefault(Object aObject, String aMethodAddress, Class[] aMethodSignature)
		{
			super(aObject, aMethodAddress, aMethodSignature);
		}

		public CreateDefault(ClassTypeDescriptor aClassType)
		{
			super(aClassType);
		}
	}

	public static TElSFTPSSHSubsystemHandler create(Class fpcObjectClass)
	{
		CreateDefault fpcNewMethod;
		CreateDefault fpcDefaultMethod;

		fpcNewMethod = new CreateDefault();
		// The pointer is bound to the static create__fpcvirtualclassmethod__ of the given class
		// and copied into a fresh pointer, which is then invoked. For example, passing this class
		// runs the no-argument overload below.
		fpcDefaultMethod = new CreateDefault(fpcObjectClass, "create__fpcvirtualclassmethod__", new Class[] {Class.class});
		fpcDefaultMethod.fpcDeepCopy(fpcNewMethod);

		return fpcNewMethod.invoke();
	}

	public final static class CreateWithConnection extends MethodPointer
	{
		public TElSFTPSSHSubsystemHandler invoke(TElSSHTunnelConnection connection, boolean ownsConnection)
		{
			return (TElSFTPSSHSubsystemHandler)invokeObjectFunc(new Object[]{connection, ownsConnection});
		}

		public CreateWithConnection()
		{
			super();
		}

		public CreateWithConnection(Object aObject, String aMethodAddress, Class[] aMethodSignature)
		{
			super(aObject, aMethodAddress, aMethodSignature);
		}

		public CreateWithConnection(ClassTypeDescriptor aClassType)
		{
			super(aClassType);
		}
	}

	public static TElSFTPSSHSubsystemHandler create(Class fpcObjectClass, TElSSHTunnelConnection connection, boolean ownsConnection)
	{
		CreateWithConnection fpcNewMethod;
		CreateWithConnection fpcDefaultMethod;

		fpcNewMethod = new CreateWithConnection();
		// Same reflective path as the default create, with the connection and its ownership flag
		// passed through.
		fpcDefaultMethod = new CreateWithConnection(fpcObjectClass, "create__fpcvirtualclassmethod__", new Class[] {Class.class, TElSSHTunnelConnection.class, boolean.class});
		fpcDefaultMethod.fpcDeepCopy(fpcNewMethod);

		return fpcNewMethod.invoke(connection, ownsConnection);
	}

	public final static class CreateWithServer extends MethodPointer
	{
		public TElSFTPSSHSubsystemHandler invoke(TElSSHTunnelConnection connection, boolean ownsConnection, TElSFTPServer server)
		{
			return (TElSFTPSSHSubsystemHandler)invokeObjectFunc(new Object[]{connection, ownsConnection, server});
		}

		public CreateWithServer()
		{
			super();
		}

		public CreateWithServer(Object aObject, String aMethodAddress, Class[] aMethodSignature)
		{
			super(aObject, aMethodAddress, aMethodSignature);
		}

		public CreateWithServer(ClassTypeDescriptor aClassType)
		{
			super(aClassType);
		}
	}

	public static TElSFTPSSHSubsystemHandler create(Class fpcObjectClass, TElSSHTunnelConnection connection, boolean ownsConnection, TElSFTPServer server)
	{
		CreateWithServer fpcNewMethod;
		CreateWithServer fpcDefaultMethod;

		fpcNewMethod = new CreateWithServer();
		// Same path again, and the server is passed to the three-argument constructor.
		fpcDefaultMethod = new CreateWithServer(fpcObjectClass, "create__fpcvirtualclassmethod__", new Class[] {Class.class, TElSSHTunnelConnection.class, boolean.class, TElSFTPServer.class});
		fpcDefaultMethod.fpcDeepCopy(fpcNewMethod);

		return fpcNewMethod.invoke(connection, ownsConnection, server);
	}

	/**
	 * The reflective targets ignore fpcObjectClass and always build this exact class.
	 */
	public static TElSFTPSSHSubsystemHandler create__fpcvirtualclassmethod__(Class fpcObjectClass)
	{
		return new TElSFTPSSHSubsystemHandler();
	}

	public static TElSFTPSSHSubsystemHandler create__fpcvirtualclassmethod__(Class fpcObjectClass, TElSSHTunnelConnection connection, boolean ownsConnection)
	{
		return new TElSFTPSSHSubsystemHandler(connection, ownsConnection);
	}

	public static TElSFTPSSHSubsystemHandler create__fpcvirtualclassmethod__(Class fpcObjectClass, TElSSHTunnelConnection connection, boolean ownsConnection, TElSFTPServer server)
	{
		return new TElSFTPSSHSubsystemHandler(connection, ownsConnection, server);
	}

	public static void fpc_init_typed_consts_helper()
	{
	}

	public TElSFTPSSHSubsystemHandler(TElSSHTunnelConnection AConnection, boolean OwnsConnection, TElSFTPServer Server)
	{
		super(AConnection, OwnsConnection);
		// With a null server, FServer stays null and initialize will create and own one.
		if (Server != null)
		{
			FServer = Server;
			FServerOwned = false;
		}
		FVersions = 120;
	}

	public TElSFTPSSHSubsystemHandler(TElSSHTunnelConnection AConnection, boolean OwnsConnection)
	{
		super(AConnection, OwnsConnection);
		FServerOwned = false;
		FVersions = 120;
	}

	public TElSFTPSSHSubsystemHandler()
	{
		// No connection is given, and true is passed to the base constructor as the ownership
		// flag.
		super(null, true);
		FServerOwned = false;
		FVersions = 120;
	}
}
