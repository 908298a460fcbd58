/*
 * Specialises the TCP forwarding subsystem handler for the server side. socketConnect is
 * overridden to do nothing, and the inherited FSocket is exposed through getSocket and setSocket
 * so that a socket can be assigned directly. Two create overloads build the handler through method
 * pointers bound to a class: one with no arguments, and one that passes a tunnel connection and a
 * suspended flag on to the inherited constructor.
 */
package obnorix.SSHServer;

import app.crypto.support.ClassTypeDescriptor;
import app.crypto.support.MethodPointer;

import obnorix.Base.TElSocket;
import obnorix.SSHCommon.TElSSHTunnelConnection;

public class TElServerTCPForwardingSSHSubsystemHandler extends TElTCPForwardingSSHSubsystemHandler
{



	public static TElServerTCPForwardingSSHSubsystemHandler create(Class cls)
	{
		VirtualCreate result = new VirtualCreate();
		new VirtualCreate(cls, "create__fpcvirtualclassmethod__", new Class<?>[]{Class.class}).fpcDeepCopy(result);
		return result.invoke();
	}

	/**
	 * Dispatches to the create__fpcvirtualclassmethod__ overload that takes a connection and flag,
	 * through VirtualCreateWithConnection. The arguments are passed in the same order.
	 */
	public static TElServerTCPForwardingSSHSubsystemHandler create(Class cls, TElSSHTunnelConnection tunCon, boolean createAsSuspended)
	{
		VirtualCreateWithConnection result = new VirtualCreateWithConnection();
		new VirtualCreateWithConnection(cls, "create__fpcvirtualclassmethod__", new Class<?>[]{Class.class, TElSSHTunnelConnection.class, boolean.class}).fpcDeepCopy(result);
		return result.invoke(tunCon, createAsSuspended);
	}

	public static TElServerTCPForwardingSSHSubsystemHandler create__fpcvirtualclassmethod__(Class cls)
	{
		return new TElServerTCPForwardingSSHSubsystemHandler();
	}

	public static TElServerTCPForwardingSSHSubsystemHandler create__fpcvirtualclassmethod__(Class cls, TElSSHTunnelConnection tunCon, boolean createAsSuspended)
	{
		return new TElServerTCPForwardingSSHSubsystemHandler(tunCon, createAsSuspended);
	}

	/**
	 * Left empty, so this class opens no connection of its own when socketConnect is called.
	 */
	@Override
	public void socketConnect()
	{

	}

	public TElSocket getSocket()
	{
		return FSocket;
	}

	/**
	 * Stores the reference only; this class does not connect, close or free the socket.
	 */
	public void setSocket(TElSocket Value)
	{
		FSocket = Value;
	}


	public TElServerTCPForwardingSSHSubsystemHandler(){}
	public TElServerTCPForwardingSSHSubsystemHandler(TElSSHTunnelConnection con, boolean suspended) { super(con, suspended); }

	static
	{
		fpc_init_typed_consts_helper();
	}

	public static void fpc_init_typed_consts_helper()
	{
	}
	public static final class VirtualCreate extends MethodPointer
	{

		public VirtualCreate(){}
		public VirtualCreate(Object p1, String p2, Class<?>[] p3) { super(p1, p2, p3); }
		public VirtualCreate(ClassTypeDescriptor p1) { super(p1); }
		public final TElServerTCPForwardingSSHSubsystemHandler invoke()
		{
			return (TElServerTCPForwardingSSHSubsystemHandler)invokeObjectFunc(new Object[]{});
		}
	}
	public static final class VirtualCreateWithConnection extends MethodPointer
	{

		public VirtualCreateWithConnection(){}
		public VirtualCreateWithConnection(Object p1, String p2, Class<?>[] p3) { super(p1, p2, p3); }
		public VirtualCreateWithConnection(ClassTypeDescriptor p1) { super(p1); }
		public final TElServerTCPForwardingSSHSubsystemHandler invoke(TElSSHTunnelConnection p1, boolean p2)
		{
			return (TElServerTCPForwardingSSHSubsystemHandler)invokeObjectFunc(new Object[]{p1, p2});
		}
	}
}
