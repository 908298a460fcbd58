/*
 * Supplies the socket hooks of the custom socket forwarding handler base using a single TElSocket:
 * connected test, disconnect, timed readability check, read and write. FSocket is not assigned in
 * this class, so it must be set before any hook runs. Two create paths resolve a static factory on
 * the given class: one takes no arguments, and the other passes a tunnel connection and
 * CreateSuspended to the base constructor.
 */
package obnorix.SSHServer;

import app.crypto.support.ArrayHelper;
import app.crypto.support.ClassTypeDescriptor;
import app.crypto.support.MethodPointer;

import obnorix.Base.SBBaseClasses;
import obnorix.Base.TElSocket;
import obnorix.SSHCommon.TElSSHTunnelConnection;

public class TElTCPForwardingSSHSubsystemHandler extends TElCustomSocketForwardingSSHSubsystemHandler  {
	static 
	{
		fpc_init_typed_consts_helper();
	}
	protected TElSocket FSocket;
	public final static class CreateDefault extends MethodPointer
	{
		public CreateDefault()
		{
		}
		public CreateDefault(Object object, String methodName, java.lang.Class[] parameters)
		{
			super(object, methodName, parameters);
		}
		public CreateDefault(ClassTypeDescriptor type)
		{
			super(type);
		}
		public final TElTCPForwardingSSHSubsystemHandler invoke() {
			return (TElTCPForwardingSSHSubsystemHandler)invokeObjectFunc(new Object[]{})			;
		}
	}
	public static TElTCPForwardingSSHSubsystemHandler create(Class classType) {
		// looks up the class-specific factory by name and calls it
		CreateDefault invoker = new CreateDefault();
		new CreateDefault(classType, "create__fpcvirtualclassmethod__", new Class[]{Class.class}).fpcDeepCopy(invoker);
		return invoker.invoke();
	}
	public final static class CreateWithConnection extends MethodPointer
	{
		public CreateWithConnection()
		{
		}
		public CreateWithConnection(Object object, String methodName, java.lang.Class[] parameters)
		{
			super(object, methodName, parameters);
		}
		public CreateWithConnection(ClassTypeDescriptor type)
		{
			super(type);
		}
		public final TElTCPForwardingSSHSubsystemHandler invoke(TElSSHTunnelConnection AConnection, boolean CreateSuspended) {
			return (TElTCPForwardingSSHSubsystemHandler)invokeObjectFunc(new Object[]{AConnection, CreateSuspended})			;
		}
	}
	public static TElTCPForwardingSSHSubsystemHandler create(Class classType , TElSSHTunnelConnection AConnection, boolean CreateSuspended) {
		CreateWithConnection invoker = new CreateWithConnection();
		new CreateWithConnection(classType, "create__fpcvirtualclassmethod__", new Class[]{Class.class, TElSSHTunnelConnection.class, boolean.class}).fpcDeepCopy(invoker);
		return invoker.invoke(AConnection, CreateSuspended);
	}
	public static TElTCPForwardingSSHSubsystemHandler create__fpcvirtualclassmethod__(Class classType) {
		return new TElTCPForwardingSSHSubsystemHandler();
	}
	public static TElTCPForwardingSSHSubsystemHandler create__fpcvirtualclassmethod__(Class classType , TElSSHTunnelConnection AConnection, boolean CreateSuspended) {
		return new TElTCPForwardingSSHSubsystemHandler(AConnection, CreateSuspended);
	}
	public TElTCPForwardingSSHSubsystemHandler(TElSSHTunnelConnection AConnection, boolean CreateSuspended) {
		super(AConnection, CreateSuspended);
	}
	public TElTCPForwardingSSHSubsystemHandler() {
		super();
	}
	@Override
	public boolean socketConnected() {
		boolean result;
		// Reports connected only when getState returns exactly 4; any other state gives false.
		result = (FSocket.getState() ==4);
		return result;
	}
	@Override
	public void socketDisconnect() {
		// Errors from close follow defaultExceptionHandler: they are swallowed when it returns
		// false and rethrown when it returns true.
		try
		{
			FSocket.close(true);
		}
		catch (Exception e)
		{
			if (!(SBBaseClasses.defaultExceptionHandler(e)))
				;
			else 
			  {
				throw e;
			  }
		}
	}
	@Override
	public int socketRead(byte[][] Buf, int ToRead) {
		int result;
		{
			// receive reports through one-element arrays and may replace the buffer, so Buf[0] is
			// read back from ref2[0]. The count comes from ref[0] and stays 0 if receive never
			// sets it. The caller's Buf needs at least one slot.
			int[] ref = {0};
			byte[][] ref2 = new byte[1][];
			ArrayHelper.initArray(ref2, 0);
			ref2[0] = Buf[0];
			FSocket.receive(ref2, ToRead, ref);
			Buf[0] = ref2[0];
			result = ref[0];
		}
		return result;
	}
	@Override
	public boolean socketReadable(int Msec) {
		boolean result;
		result = FSocket.canReceive(Msec);
		return result;
	}
	@Override
	public void socketWrite(byte[] Buf, int BufOffs, int ToWrite) {
		int DataWritten = 0;
		int Offset = BufOffs;
		// Sends until all bytes are out, moving the offset forward by each count sent. For
		// example, BufOffs 10 and ToWrite 100 with a first send of 60 give Offset 70 and ToWrite
		// 40. A second send of 40 brings ToWrite to 0 and ends the loop.
		while ((ToWrite > 0))
		{
			{
				int[] ref = {DataWritten};
				FSocket.send(Buf, Offset, ToWrite, ref);
				DataWritten = ref[0];
			}
			Offset += DataWritten;
			ToWrite -= DataWritten;
			// A send that reports 0 bytes ends the method at once without an error, and the
			// remaining bytes are not written.
			if ((DataWritten == 0))
				return ;
		}
	}
	static public void fpc_init_typed_consts_helper()
	{
	}
 }
