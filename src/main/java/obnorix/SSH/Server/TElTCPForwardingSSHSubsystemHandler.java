/*
 * Implements the socket operations of TElCustomSocketForwardingSSHSubsystemHandler over a
 * TElSocket: connection state, disconnect, read, readability with a timeout, and write. Each works
 * on FSocket, which no code here assigns and none of the methods checks for null, so it must be in
 * place before they are used. Two construction paths exist, with and without a tunnel connection,
 * each dispatched through a typed invoker to the matching create__fpcvirtualclassmethod__
 * overload.
 */
package obnorix.SSH.Server;

import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.Base.SBBaseClasses;
import obnorix.Base.TElSocket;
import obnorix.SSH.TElSSHTunnelConnection;

public class  TElTCPForwardingSSHSubsystemHandler extends  TElCustomSocketForwardingSSHSubsystemHandler 
{
	
	protected  TElSocket FSocket;
	public  TElTCPForwardingSSHSubsystemHandler(TElSSHTunnelConnection connection, boolean createSuspended) {
		super(connection, createSuspended);
	}
	
	/**
	 * Builds through the class given, resolving the (Class, TElSSHTunnelConnection, boolean)
	 * overload of create__fpcvirtualclassmethod__.
	 */
	public static TElTCPForwardingSSHSubsystemHandler create(Class fpcvirtualclassmethodcls, TElSSHTunnelConnection connection, boolean createSuspended) {
		ConnectionCreator fpcvirtualclassmethodo = new ConnectionCreator();
		new ConnectionCreator(fpcvirtualclassmethodcls,"create__fpcvirtualclassmethod__", new Class[]{Class.class,TElSSHTunnelConnection.class,boolean.class}).fpcDeepCopy(fpcvirtualclassmethodo);
		return fpcvirtualclassmethodo.invoke(connection, createSuspended);
	}
	
	// Resolved by name through the ConnectionCreator in create()
	public static TElTCPForwardingSSHSubsystemHandler create__fpcvirtualclassmethod__(Class fpcvirtualclassmethodcls, TElSSHTunnelConnection connection, boolean createSuspended) {
		return new TElTCPForwardingSSHSubsystemHandler(connection, createSuspended);
	}
	
	public static final class ConnectionCreator
		extends VirtualClassMethodInvoker
	{
		public ConnectionCreator(MethodRecord fpcvirtualclassmethodo) {
			super(fpcvirtualclassmethodo);
		}
		
		public ConnectionCreator(Object vmiOrClass,String vmiName,Class[] argTypes) {
			super(vmiOrClass,vmiName,argTypes);
		}
		
		public ConnectionCreator() {
		}
		
		public final TElTCPForwardingSSHSubsystemHandler invoke(TElSSHTunnelConnection connection, boolean createSuspended) {
			return (TElTCPForwardingSSHSubsystemHandler)invokeObjectFunc(new Object[]{connection, createSuspended});
		}
	}
	
	
	public  boolean socketConnected() {
		return FSocket.getState() == 4;
	}

	/**
	 * A failed close is dropped whenever defaultExceptionHandler returns false, and rethrown when
	 * it returns true.
	 */
	public  void socketDisconnect() {
		try {
			FSocket.close(true);
		}
		catch (Exception e) {
			if (SBBaseClasses.defaultExceptionHandler(e, "")) throw e;
		}

	}

	/**
	 * buf is passed straight to receive, which delivers the data there; the return value is the
	 * byte count receive reports in dataread, starting from 0.
	 */
	public  int socketRead(byte[][] buf, int maxsize) {
		int[] dataread = {0};
		FSocket.receive(buf, maxsize, dataread);
		return dataread[0];
	}

	/**
	 * Reports whether data can be received within timeoutms, as canReceive decides.
	 */
	public  boolean socketReadable(int timeoutms) {
		return FSocket.canReceive(timeoutms);
	}

	/**
	 * Sends in a loop until count bytes have gone out, advancing the offset by each partial send:
	 * with offset 0 and count 10, a send of 6 leaves offset 6 and count 4, and a send of 4 ends
	 * the loop. A send that reports 0 bytes stops the loop, leaving the rest unsent.
	 */
	public  void socketWrite(byte[] buf, int offset, int count) {
		int datawritten = 0;
		int bufoffset = offset;
		
		while (count > 0) {
			int[] written = {datawritten};
			FSocket.send(buf, bufoffset, count, written);
			datawritten = written[0];
			bufoffset += datawritten;
			count -= datawritten;
			if (datawritten == 0) break;
		}
	}
	
	public static void fpc_init_typed_consts_helper() {
	}
	static {
		fpc_init_typed_consts_helper();
	}

	/**
	 * Typed invoker for the no-argument create path.
	 */
	public static final class NoArgCreator
		extends VirtualClassMethodInvoker
	{
		public NoArgCreator(MethodRecord fpcvirtualclassmethodo) {
			super(fpcvirtualclassmethodo);
		}
		
		public NoArgCreator(Object vmiOrClass,String vmiName,Class[] argTypes) {
			super(vmiOrClass,vmiName,argTypes);
		}
		
		public NoArgCreator() {
		}
		
		public final TElTCPForwardingSSHSubsystemHandler invoke() {
			return (TElTCPForwardingSSHSubsystemHandler)invokeObjectFunc(new Object[]{});
		}
	}
	
	/**
	 * No-argument path: resolves the (Class) overload and builds a handler with no tunnel
	 * connection.
	 */
	public static TElTCPForwardingSSHSubsystemHandler create(Class fpcvirtualclassmethodcls) {
		NoArgCreator fpcvirtualclassmethodo = new NoArgCreator();
		new NoArgCreator(fpcvirtualclassmethodcls,"create__fpcvirtualclassmethod__", new Class[]{Class.class}).fpcDeepCopy(fpcvirtualclassmethodo);
		return fpcvirtualclassmethodo.invoke();
	}
	
	// Resolved by name through the NoArgCreator in create()
	public static TElTCPForwardingSSHSubsystemHandler create__fpcvirtualclassmethod__(Class fpcvirtualclassmethodcls) {
		return new TElTCPForwardingSSHSubsystemHandler();
	}
	
	
	public TElTCPForwardingSSHSubsystemHandler() {
	
	}

}
