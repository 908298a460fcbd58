/*
 * Server-side TCP forwarding handler that reuses the inherited socket reading and writing but
 * never opens a connection itself. socketConnect does nothing, so a socket must be handed in
 * through setSocket before any data flows. The static create methods build instances indirectly
 * through a method pointer aimed at the class passed in. The two nested pointer types give those
 * calls typed invoke methods.
 */
package obnorix.SSHServer;

import app.crypto.support.ClassTypeDescriptor;
import app.crypto.support.MethodPointer;

import obnorix.Base.TElSocket;
import obnorix.SSHCommon.TElSSHTunnelConnection;

public class TElBuiltinServerTCPForwardingSSHSubsystemHandler extends TElBuiltinTCPForwardingSSHSubsystemHandler
{
	/**
	 * Aims a pointer at the static create__fpcvirtualclassmethod__ of cls, copies it into a second
	 * pointer with fpcDeepCopy and invokes the copy. The result is cast to this type, so cls must
	 * yield an instance of it.
	 */
	public static TElBuiltinServerTCPForwardingSSHSubsystemHandler create(Class cls)
	{
		final TElBuiltinServerTCPForwardingSSHSubsystemHandler.CreateNoArgPointer fpcDeepCopyTemp = new CreateNoArgPointer();
		final TElBuiltinServerTCPForwardingSSHSubsystemHandler.CreateNoArgPointer virtualObj = new CreateNoArgPointer(cls, "create__fpcvirtualclassmethod__", new Class[]{Class.class});
		virtualObj.fpcDeepCopy(fpcDeepCopyTemp);
		return fpcDeepCopyTemp.invoke();
	}
	
	/**
	 * Follows the same route as the no-argument create. The pointer is looked up with the
	 * three-parameter signature, and the connection and flag are passed on to the constructor.
	 */
	public static TElBuiltinServerTCPForwardingSSHSubsystemHandler create(Class cls, TElSSHTunnelConnection ABaseWrapper, boolean AIsForward)
	{
		final TElBuiltinServerTCPForwardingSSHSubsystemHandler.CreateWithArgsPointer fpcDeepCopyTemp = new CreateWithArgsPointer();
		final TElBuiltinServerTCPForwardingSSHSubsystemHandler.CreateWithArgsPointer virtualObj = new CreateWithArgsPointer(cls, "create__fpcvirtualclassmethod__", new Class[]{Class.class, TElSSHTunnelConnection.class, boolean.class});
		virtualObj.fpcDeepCopy(fpcDeepCopyTemp);
		return fpcDeepCopyTemp.invoke(ABaseWrapper, AIsForward);
	}
	
	public static TElBuiltinServerTCPForwardingSSHSubsystemHandler create__fpcvirtualclassmethod__(Class cls)
	{
		return new TElBuiltinServerTCPForwardingSSHSubsystemHandler();
	}
	
	public static TElBuiltinServerTCPForwardingSSHSubsystemHandler create__fpcvirtualclassmethod__(Class cls, TElSSHTunnelConnection ABaseWrapper, boolean AIsForward)
	{
		return new TElBuiltinServerTCPForwardingSSHSubsystemHandler(ABaseWrapper, AIsForward);
	}
	
	/**
	 * Left empty because this side never dials out; the connection is whatever socket was stored
	 * with setSocket.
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
	 * Replaces the socket that the inherited read, write, state and disconnect methods use. It
	 * should be set before any of them run, since they call it without a null check.
	 */
	public void setSocket(TElSocket value)
	{
		FSocket = value;
	}
	
	public static void fpc_init_typed_consts_helper()
	{
	}
	
	public TElBuiltinServerTCPForwardingSSHSubsystemHandler(TElSSHTunnelConnection ABaseWrapper, boolean AIsForward)
	{
		super(ABaseWrapper, AIsForward);
	}
	
	public TElBuiltinServerTCPForwardingSSHSubsystemHandler()
	{
	}
	
	static
	{
		fpc_init_typed_consts_helper();
	}
	
	/**
	 * Typed wrapper whose invoke passes an empty argument list and casts the returned object.
	 */
	public static final class CreateNoArgPointer extends MethodPointer
	{
		public final TElBuiltinServerTCPForwardingSSHSubsystemHandler invoke()
		{
			return (TElBuiltinServerTCPForwardingSSHSubsystemHandler)invokeObjectFunc(new Object[]{});
		}
		
		public CreateNoArgPointer(Object classObj, String methodName, Class[] argTypes){
			super(classObj, methodName, argTypes);
		}
		
		public CreateNoArgPointer(ClassTypeDescriptor selfTypeDescr){
			super(selfTypeDescr);
		}
		
		public CreateNoArgPointer(){
		}
	}
	
	public static final class CreateWithArgsPointer extends MethodPointer
	{
		public final TElBuiltinServerTCPForwardingSSHSubsystemHandler invoke(TElSSHTunnelConnection ABaseWrapper, boolean AIsForward)
		{
			return (TElBuiltinServerTCPForwardingSSHSubsystemHandler)invokeObjectFunc(new Object[]{ABaseWrapper, AIsForward});
		}
		
		public CreateWithArgsPointer(Object classObj, String methodName, Class[] argTypes){
			super(classObj, methodName, argTypes);
		}
		
		public CreateWithArgsPointer(ClassTypeDescriptor selfTypeDescr){
			super(selfTypeDescr);
		}
		
		public CreateWithArgsPointer(){
		}
	}
	
}
