/*
 * Adapts one TElSocket, held in the protected FSocket field, to the socket operations of the
 * custom forwarding handler. Connection state, disconnect, reads, readability checks and writes
 * all go straight to that socket. Subclasses decide where the socket comes from, so FSocket must
 * be set before any of these methods run. Construction goes through static create methods that use
 * a method pointer to call a same-named static method on a chosen class.
 */
package obnorix.SSHServer;

import app.crypto.support.ArrayHelper;
import app.crypto.support.ClassTypeDescriptor;
import app.crypto.support.MethodPointer;

import obnorix.Base.TElSocket;
import obnorix.SSHCommon.TElSSHTunnelConnection;

public class TElBuiltinTCPForwardingSSHSubsystemHandler extends TElCustomSocketForwardingSSHSubsystemHandler
{
	public static TElBuiltinTCPForwardingSSHSubsystemHandler create(Class cls)
	{
		final TElBuiltinTCPForwardingSSHSubsystemHandler.CreateNoArgPointer fpcDeepCopyTemp = new CreateNoArgPointer();
		final TElBuiltinTCPForwardingSSHSubsystemHandler.CreateNoArgPointer virtualObj = new CreateNoArgPointer(cls, "create__fpcvirtualclassmethod__", new Class[]{Class.class});
		virtualObj.fpcDeepCopy(fpcDeepCopyTemp);
		return fpcDeepCopyTemp.invoke();
	}
	
	public static TElBuiltinTCPForwardingSSHSubsystemHandler create(Class cls, TElSSHTunnelConnection ABaseWrapper, boolean AIsForward)
	{
		final TElBuiltinTCPForwardingSSHSubsystemHandler.CreateWithArgsPointer fpcDeepCopyTemp = new CreateWithArgsPointer();
		final TElBuiltinTCPForwardingSSHSubsystemHandler.CreateWithArgsPointer virtualObj = new CreateWithArgsPointer(cls, "create__fpcvirtualclassmethod__", new Class[]{Class.class, TElSSHTunnelConnection.class, boolean.class});
		virtualObj.fpcDeepCopy(fpcDeepCopyTemp);
		return fpcDeepCopyTemp.invoke(ABaseWrapper, AIsForward);
	}
	
	public static TElBuiltinTCPForwardingSSHSubsystemHandler create__fpcvirtualclassmethod__(Class cls)
	{
		return new TElBuiltinTCPForwardingSSHSubsystemHandler();
	}
	
	public static TElBuiltinTCPForwardingSSHSubsystemHandler create__fpcvirtualclassmethod__(Class cls, TElSSHTunnelConnection ABaseWrapper, boolean AIsForward)
	{
		return new TElBuiltinTCPForwardingSSHSubsystemHandler(ABaseWrapper, AIsForward);
	}
	
	/**
	 * Reports true only when the socket's getState returns 4; any other state value counts as not
	 * connected.
	 */
	@Override
	public boolean socketConnected()
	{
		return FSocket.getState() == 4;
	}
	
	/**
	 * Closes the socket with the false flag passed to close; the field keeps its reference
	 * afterwards.
	 */
	@Override
	public void socketDisconnect()
	{
		FSocket.close(false);
	}
	
	/**
	 * buffer is a one-element holder, so the callee can swap in another array. Its element is
	 * passed to receive through a second holder and copied back, and the count that receive writes
	 * into result is returned. For example, if receive stores 100 there, the method returns 100.
	 */
	@Override
	public int socketRead(byte[][] buffer, int maxLen)
	{
		int[] result = new int[1];
		byte[][] tmp = new byte[1][];
		ArrayHelper.initElements(tmp, 0);
		tmp[0] = buffer[0];
		FSocket.receive(tmp, maxLen, result);
		buffer[0] = tmp[0];
		
		return result[0];
	}
	
	@Override
	public boolean socketReadable(int buffer)
	{
		return FSocket.canReceive(buffer);
	}
	
	/**
	 * Sends in a loop, moving the start index forward and shrinking the remaining length by each
	 * count that send reports. It stops when nothing remains or a send reports zero. Example: with
	 * offset 2 and length 10, sends of 6 then 4 move i to 8 then 12, and the length to 4 then 0.
	 */
	@Override
	public void socketWrite(byte[] buffer, int offset, int bufferLength)
	{
		int i, sent;
		int[] sentNow;
		
		i = offset;
		sent = 0;
		// keep sending until everything is written or the socket accepts nothing
		while (bufferLength > 0) {
			// A fresh holder is built on each pass, seeded with the previous count, and send
			// writes the new count into it.
			sentNow = new int[]{sent};
			FSocket.send(buffer, i, bufferLength, sentNow);
			sent = sentNow[0];
			i += sent;
			bufferLength -= sent;
			
			// Prevents looping forever when the socket takes no bytes; any bytes still remaining
			// are then left unwritten.
			if (sent == 0)
				break;
		}
	}
	
	/**
	 * Shared with subclasses: the client subclass points it at a socket it creates, and the server
	 * subclass lets callers set it.
	 */
	protected TElSocket FSocket;
	
	public static void fpc_init_typed_consts_helper()
	{
	}
	
	public TElBuiltinTCPForwardingSSHSubsystemHandler(TElSSHTunnelConnection ABaseWrapper, boolean AIsForward)
	{
		super(ABaseWrapper, AIsForward);
	}
	
	public TElBuiltinTCPForwardingSSHSubsystemHandler()
	{
	}
	
	static
	{
		fpc_init_typed_consts_helper();
	}
	
	public static final class CreateNoArgPointer extends MethodPointer
	{
		public final TElBuiltinTCPForwardingSSHSubsystemHandler invoke()
		{
			return (TElBuiltinTCPForwardingSSHSubsystemHandler)invokeObjectFunc(new Object[]{});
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
		public final TElBuiltinTCPForwardingSSHSubsystemHandler invoke(TElSSHTunnelConnection ABaseWrapper, boolean AIsForward)
		{
			return (TElBuiltinTCPForwardingSSHSubsystemHandler)invokeObjectFunc(new Object[]{ABaseWrapper, AIsForward});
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
