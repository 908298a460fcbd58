/*
 * Client-side TCP forwarding handler that owns its socket. initialize creates the socket and
 * points the inherited FSocket at it, socketConnect dials the parent's host and port using the
 * stored timeout, and nFinalize frees it. Reads, writes and disconnects then run through the
 * inherited socket methods on that same object. initialize must come before socketConnect, which
 * uses FClientSocket without a null check.
 */
package obnorix.SSHServer;

import app.crypto.support.ClassTypeDescriptor;
import app.crypto.support.MethodPointer;

import obnorix.Base.SBUtils;
import obnorix.Base.TElSocket;
import obnorix.SSHCommon.TElSSHTunnelConnection;

public class TElClientTCPForwardingSSHSubsystemHandler extends TElTCPForwardingSSHSubsystemHandler
{
	/**
	 * Uses the same method-pointer route as the other handlers, with cls choosing which static
	 * create__fpcvirtualclassmethod__ builds the instance.
	 */
	public static TElClientTCPForwardingSSHSubsystemHandler create(Class cls)
	{
		final TElClientTCPForwardingSSHSubsystemHandler.CreateNoArgPointer fpcDeepCopyTemp = new CreateNoArgPointer();
		final TElClientTCPForwardingSSHSubsystemHandler.CreateNoArgPointer virtualObj = new CreateNoArgPointer(cls, "create__fpcvirtualclassmethod__", new Class[]{Class.class});
		virtualObj.fpcDeepCopy(fpcDeepCopyTemp);
		return fpcDeepCopyTemp.invoke();
	}
	
	public static TElClientTCPForwardingSSHSubsystemHandler create(Class cls, TElSSHTunnelConnection ABaseWrapper, boolean AIsForward)
	{
		final TElClientTCPForwardingSSHSubsystemHandler.CreateWithArgsPointer fpcDeepCopyTemp = new CreateWithArgsPointer();
		final TElClientTCPForwardingSSHSubsystemHandler.CreateWithArgsPointer virtualObj = new CreateWithArgsPointer(cls, "create__fpcvirtualclassmethod__", new Class[]{Class.class, TElSSHTunnelConnection.class, boolean.class});
		virtualObj.fpcDeepCopy(fpcDeepCopyTemp);
		return fpcDeepCopyTemp.invoke(ABaseWrapper, AIsForward);
	}
	
	public static TElClientTCPForwardingSSHSubsystemHandler create__fpcvirtualclassmethod__(Class cls)
	{
		return new TElClientTCPForwardingSSHSubsystemHandler();
	}
	
	public static TElClientTCPForwardingSSHSubsystemHandler create__fpcvirtualclassmethod__(Class cls, TElSSHTunnelConnection ABaseWrapper, boolean AIsForward)
	{
		return new TElClientTCPForwardingSSHSubsystemHandler(ABaseWrapper, AIsForward);
	}
	
	@Override
	public void initialize()
	{
		// The parent's initialization runs first, and the socket is created afterwards.
		super.initialize();
		FClientSocket = new TElSocket();
		// Aliasing makes the inherited read, write, state and close calls act on the same socket
		// that this class connects.
		FSocket = FClientSocket;
	}
	
	@Override
	public void nFinalize()
	{
		// freeAndNil takes an Object array so it can clear the reference. Reading element 0 back
		// stores whatever it left there, and only then does the parent's finalization run.
		Object[] socketRef = {FClientSocket};
		SBUtils.freeAndNil(socketRef);
		FClientSocket = (TElSocket)socketRef[0];
		super.nFinalize();
	}
	
	@Override
	public void socketConnect()
	{
		// Address and port are set before connect is called, and FTimeout is passed through
		// unchanged.
		FClientSocket.setAddress(getHost());
		FClientSocket.setPort(getPort());
		FClientSocket.connect(FTimeout);
	}
	
	/**
	 * Owned by this handler: it is created in initialize and released in nFinalize.
	 */
	TElSocket FClientSocket;
	
	public static void fpc_init_typed_consts_helper()
	{
	}
	
	public TElClientTCPForwardingSSHSubsystemHandler(TElSSHTunnelConnection ABaseWrapper, boolean AIsForward)
	{
		super(ABaseWrapper, AIsForward);
	}
	
	public TElClientTCPForwardingSSHSubsystemHandler()
	{
	}
	
	static
	{
		fpc_init_typed_consts_helper();
	}
	
	public static final class CreateNoArgPointer extends MethodPointer
	{
		public final TElClientTCPForwardingSSHSubsystemHandler invoke()
		{
			return (TElClientTCPForwardingSSHSubsystemHandler)invokeObjectFunc(new Object[]{});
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
		public final TElClientTCPForwardingSSHSubsystemHandler invoke(TElSSHTunnelConnection ABaseWrapper, boolean AIsForward)
		{
			return (TElClientTCPForwardingSSHSubsystemHandler)invokeObjectFunc(new Object[]{ABaseWrapper, AIsForward});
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
