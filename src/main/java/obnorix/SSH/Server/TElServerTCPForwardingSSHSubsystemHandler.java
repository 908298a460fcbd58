/*
 * Server-side TCP forwarding handler that reuses the base forwarding logic but replaces the
 * connect step with a no-op. Its socket is supplied through setSocket. The two create overloads
 * resolve create__fpcvirtualclassmethod__ by name on a given class, one without arguments and one
 * with a tunnel and a forwarding flag, and invoke it.
 */
package obnorix.SSH.Server;

import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.Base.TElSocket;
import obnorix.SSH.TElSSHTunnelConnection;

/**
 * The TCP forwarding SSH subsystem handler.
 */
public class TElServerTCPForwardingSSHSubsystemHandler extends TElTCPForwardingSSHSubsystemHandler
{
	public TElServerTCPForwardingSSHSubsystemHandler()
	{
		super();
	}
	
	public TElServerTCPForwardingSSHSubsystemHandler(TElSSHTunnelConnection Tunnel, boolean isForwarding)
	{
		super(Tunnel, isForwarding);
	}

	/**
	 * Resolves the factory that takes only the class argument, so the instance is built without a
	 * tunnel.
	 */
	public static TElServerTCPForwardingSSHSubsystemHandler create(Class aClass)
	{
		TElServerTCPForwardingSSHSubsystemHandler instance;
				
		CreateInvoker methodInvoker = new CreateInvoker();
		new CreateInvoker(aClass, "create__fpcvirtualclassmethod__", new Class[]{Class.class}).fpcDeepCopy(methodInvoker);
		
		instance = methodInvoker.invoke();
		return instance;
	}
	
	public static final class CreateInvoker extends VirtualClassMethodInvoker
	{
		public CreateInvoker(MethodRecord methodRecord)
		{
			super(methodRecord);
		}
		
		public CreateInvoker(Object instance, String methodName, Class[] parameterTypes)
		{
			super(instance, methodName, parameterTypes);
		}
		
		public CreateInvoker()
		{
			super();
		}
		
		public final TElServerTCPForwardingSSHSubsystemHandler invoke()
		{
			return (TElServerTCPForwardingSSHSubsystemHandler)invokeObjectFunc(new Object[0]);
		}
	}
	
	public static TElServerTCPForwardingSSHSubsystemHandler create__fpcvirtualclassmethod__(Class registerClass)
	{
			return new TElServerTCPForwardingSSHSubsystemHandler();
	}
	
	/**
	 * Passes the parameter types Class, TElSSHTunnelConnection and boolean so that the factory
	 * taking a tunnel is resolved.
	 */
	public static TElServerTCPForwardingSSHSubsystemHandler create(Class aClass, TElSSHTunnelConnection Tunnel, boolean isForwarding)
	{
		TElServerTCPForwardingSSHSubsystemHandler instance;
				
		CreateWithConnectionInvoker methodInvoker = new CreateWithConnectionInvoker();
		new CreateWithConnectionInvoker(aClass, "create__fpcvirtualclassmethod__", new Class[]{Class.class, TElSSHTunnelConnection.class, boolean.class}).fpcDeepCopy(methodInvoker);
		
		instance = methodInvoker.invoke(Tunnel, isForwarding);
		return instance;
	}
	
	public static final class CreateWithConnectionInvoker extends VirtualClassMethodInvoker
	{
		public CreateWithConnectionInvoker(MethodRecord methodRecord)
		{
			super(methodRecord);
		}
		
		public CreateWithConnectionInvoker(Object instance, String methodName, Class[] parameterTypes)
		{
			super(instance, methodName, parameterTypes);
		}
		
		public CreateWithConnectionInvoker()
		{
			super();
		}
		
		public final TElServerTCPForwardingSSHSubsystemHandler invoke(TElSSHTunnelConnection Tunnel, boolean isForwarding)
		{
			return (TElServerTCPForwardingSSHSubsystemHandler)invokeObjectFunc(new Object[]{Tunnel, isForwarding});
		}
	}
	
	/**
	 * The registerClass argument is not used; both arguments go straight to the constructor.
	 */
	public static TElServerTCPForwardingSSHSubsystemHandler create__fpcvirtualclassmethod__(Class registerClass, TElSSHTunnelConnection Tunnel, boolean isForwarding)
	{
			return new TElServerTCPForwardingSSHSubsystemHandler(Tunnel, isForwarding);
	}
	
	public static void fpc_init_typed_consts_helper()
	{
		
	}
	
	static
	{
		fpc_init_typed_consts_helper();
	}

	/**
	 * Connecting does nothing here; the socket comes from setSocket.
	 */
	@Override
	public void socketConnect()
	{
		return;
	}

	/**
	 * Replaces the stored socket without closing or freeing the previous one.
	 */
	public void setSocket(TElSocket value)
	{
		FSocket = value;
	}

	public TElSocket getSocket()
	{
		return FSocket;
	}
}
