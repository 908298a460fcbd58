/*
 * Runs a thread that listens on its own socket for forwarded TCP connections, lets the OnAccept
 * handler veto each one, and hands each accepted socket to a new
 * TElSimpleSSHServerForwardingSessionThread, which it registers with the SSH server through
 * openServerForwarding. Live session threads are kept in FForwardings, guarded by
 * FForwardingsAccess; internalExecute adds them and onConnectionThreadTerminate, set as each
 * session's terminate callback, removes them. When the loop ends the listening socket is closed
 * and the remaining sessions are handed to terminateThreadList. Owner and SSH server must be set
 * before a connection is allowed, since that path dereferences both.
 */
package obnorix.SSH.Server;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.Base.ArrayList;
import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBDumper;
import obnorix.Base.SBThreading;
import obnorix.Base.SBUtils;
import obnorix.Base.TElSharedResource;
import obnorix.Base.TElSocket;
import obnorix.Base.TNotifyEvent;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.Base.TSBObject;
import obnorix.SSH.EElSSHError;

public class  TElSimpleSSHServerForwardingListeningThread extends  TElCustomSessionThread 
{
	
	protected  TElSimpleSSHServer FOwner;
	protected  TElSSHServer FSSHServer;
	/**
	 * Handler events are held by value: the getters return copies and the setters copy into these
	 * fields, so changing a returned event does not rewire the thread.
	 */
	protected  TSBSimpleSSHServerForwardingThreadAcceptEvent FOnAccept = new TSBSimpleSSHServerForwardingThreadAcceptEvent();
	protected  TSBSimpleSSHServerForwardingThreadSessionTerminateEvent FOnForwardingSessionTerminate = new TSBSimpleSSHServerForwardingThreadSessionTerminateEvent();
	protected  TElSocket FSocket;
	/**
	 * Write lock taken around each add to and remove from FForwardings, since additions happen in
	 * the accept loop and removals in the session terminate callback.
	 */
	protected  TElSharedResource FForwardingsAccess;
	protected  ArrayList FForwardings;
	public TElSimpleSSHServerForwardingListeningThread(boolean createSuspended) {
		super(createSuspended);
		FSocket = new TElSocket();
		FForwardingsAccess = new TElSharedResource();
		FForwardings = new ArrayList();
	}
	
	/**
	 * Dispatches construction through the class given: a Creator bound to that class's
	 * create__fpcvirtualclassmethod__ with a (Class, boolean) signature is copied into a fresh
	 * Creator and invoked, so a subclass with its own such method is built instead.
	 */
	public static TElSimpleSSHServerForwardingListeningThread create(Class fpcvirtualclassmethodcls, boolean createSuspended) {
		Creator fpcvirtualclassmethodo = new Creator();
		new Creator(fpcvirtualclassmethodcls,"create__fpcvirtualclassmethod__", new Class[]{Class.class,boolean.class}).fpcDeepCopy(fpcvirtualclassmethodo);
		return fpcvirtualclassmethodo.invoke(createSuspended);
	}
	
	// Resolved by name through the Creator in create()
	public static TElSimpleSSHServerForwardingListeningThread create__fpcvirtualclassmethod__(Class fpcvirtualclassmethodcls, boolean createSuspended) {
		return new TElSimpleSSHServerForwardingListeningThread(createSuspended);
	}
	
	/**
	 * Typed wrapper over VirtualClassMethodInvoker whose invoke passes createSuspended and casts
	 * the result back to this thread type.
	 */
	public static final class Creator
		extends VirtualClassMethodInvoker
	{
		public Creator(MethodRecord fpcvirtualclassmethodo) {
			super(fpcvirtualclassmethodo);
		}
		
		public Creator(Object vmiOrClass,String vmiName,Class[] argTypes) {
			super(vmiOrClass,vmiName,argTypes);
		}
		
		public Creator() {
		}
		
		public final TElSimpleSSHServerForwardingListeningThread invoke(boolean createSuspended) {
			return (TElSimpleSSHServerForwardingListeningThread)invokeObjectFunc(new Object[]{createSuspended});
		}
	}
	
	
	/**
	 * Creates the thread suspended, with the same socket, lock and list setup as the boolean
	 * constructor.
	 */
	public TElSimpleSSHServerForwardingListeningThread() {
		super(true);
		
		FSocket = new TElSocket();
		FForwardingsAccess = new TElSharedResource();
		FForwardings = new ArrayList();
		
	}
	
	public  void Destroy() {
		super.Destroy();
	}

	public  void cleanup() {
		
		{Object[] rni = {FForwardings}; SBUtils.freeAndNil(rni); FForwardings = (ArrayList)rni[0];}
		{Object[] rni = {FForwardingsAccess}; SBUtils.freeAndNil(rni); FForwardingsAccess = (TElSharedResource)rni[0];}
		{Object[] rni = {FSocket}; SBUtils.freeAndNil(rni); FSocket = (TElSocket)rni[0];}
		
		super.cleanup();
	}

	/**
	 * Reached through the TNotifyEvent set in internalExecute when a session thread ends; fires
	 * OnForwardingSessionTerminate first, while the thread is still listed, then removes it under
	 * the write lock.
	 */
	public final  void onConnectionThreadTerminate(DestructibleObject thread) {
		if (FOnForwardingSessionTerminate.method.method != null)
			FOnForwardingSessionTerminate.invoke(this, (TElSimpleSSHServerForwardingSessionThread)thread);
		FForwardingsAccess.waitToWrite();
		try {
			FForwardings.remove(thread);
		}
		finally {
			FForwardingsAccess.done();
		}
	}
	
	
	
	public  TSBSimpleSSHServerForwardingThreadAcceptEvent getOnAccept() {
		TSBSimpleSSHServerForwardingThreadAcceptEvent _r = new TSBSimpleSSHServerForwardingThreadAcceptEvent();
		FOnAccept.fpcDeepCopy(_r);
		return _r;
	}

	public  TSBSimpleSSHServerForwardingThreadSessionTerminateEvent getOnForwardingSessionTerminate() {
		TSBSimpleSSHServerForwardingThreadSessionTerminateEvent _r = new TSBSimpleSSHServerForwardingThreadSessionTerminateEvent();
		FOnForwardingSessionTerminate.fpcDeepCopy(_r);
		return _r;
	}

	public  TElSimpleSSHServer getOwner() {
		return FOwner;
	}

	public  TElSSHServer getSSHServer() {
		return FSSHServer;
	}

	public  TElSocket getSocket() {
		return FSocket;
	}

	public  void internalExecute() {
		TElSocket connection = null;
		TSBObject pinfo = new TSBObject();
		TSBBoolean allow = new TSBBoolean();
		int result;
		
		// FSocket is bound as configured beforehand through getSocket; a nonzero result from bind
		// or listen throws before the try below, so it is neither logged nor followed by
		// terminateThreadList.
		result = FSocket.bind();
		if (result != 0)
			throw new EElSSHError("Failed to bind server socket");
		result = FSocket.listen();
		if (result != 0)
			throw new EElSSHError("Failed to bind server socket");
		try {
			try {
				while (!getTerminated()) {
					try {
						FSocket.accept(1, pinfo);
						connection = (TElSocket)pinfo.value;
					}
					catch (Exception e) {
						// When defaultExceptionHandler returns true the failure is rethrown and
						// ends the loop; otherwise the iteration goes on as if nothing was
						// accepted.
						if (SBBaseClasses.defaultExceptionHandler(e, "")) throw e;
						connection = null;
					}

					if (connection != null) {
						// Connections are allowed by default, so with no OnAccept handler each
						// accepted socket is forwarded.
						TSBBoolean.assign(true).fpcDeepCopy(allow);
						if (FOnAccept.method.method != null)
							FOnAccept.invoke(this, connection, allow);
						if (TSBBoolean.assign(allow)) {
							connection.applySettings(FOwner.getSocketSettings());
							// The session thread takes the accepted socket and frees it in its own
							// cleanup; it is created suspended and set to free itself when it
							// terminates.
							TElSimpleSSHServerForwardingSessionThread sthr = new TElSimpleSSHServerForwardingSessionThread(connection);
							sthr.setOnSessionTerminate(new TNotifyEvent(this, "onConnectionThreadTerminate", new Class[]{DestructibleObject.class}));
							sthr.setFreeOnTerminate(true);
							// Registered before openServerForwarding, so the thread is already
							// listed whenever its terminate callback runs.
							FForwardingsAccess.waitToWrite();
							try {
								FForwardings.add(sthr);
							}
							finally {
								FForwardingsAccess.done();
							}
							// Passes the connection's local bound endpoint and the client's remote
							// endpoint, with the session thread, to the SSH server.
							FSSHServer.openServerForwarding(connection.getBoundAddress(), connection.getBoundPort(), connection.getAddress(), connection.getPort(), sthr);
						}
						else {
							// A rejected connection is closed and released here
							try {
								connection.close(true);
							}
							finally {
								{Object[] rni = {connection}; SBUtils.freeAndNil(rni); connection = (TElSocket)rni[0];}
							}
						}
					}

					SBThreading.sleep(1);
				}
			}
			finally {
				FSocket.close(true);
			}
		}
		catch (Exception ex) {
			// Any exception from the loop, including one rethrown from accept, stops here and is
			// written to the dumper at debug detail only when a dumper exists and its level
			// ordinal is nonzero.
			if (SBDumper.Dumper != null) {
				if (SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {

					SBDumper.Dumper.writeException(TSBDumperDetailLevel.ddlDebug, "", "SSHServer", "SBSimpleSSHServer", "TElSimpleSSHServerForwardingListeningThread", "InternalExecute", ex);
				}
			}
		}

		// Runs after a normal exit or a logged exception, handing the remaining session list and
		// its lock to terminateThreadList.
		SBSimpleSSHServer.terminateThreadList(FForwardings, FForwardingsAccess);
	}
	
	public  void setOnAccept(TSBSimpleSSHServerForwardingThreadAcceptEvent v) {
		v.fpcDeepCopy(FOnAccept);
	}

	public  void setOnForwardingSessionTerminate(TSBSimpleSSHServerForwardingThreadSessionTerminateEvent v) {
		v.fpcDeepCopy(FOnForwardingSessionTerminate);
	}

	public  void setOwner(TElSimpleSSHServer v) {
		FOwner = v;
	}

	public  void setSSHServer(TElSSHServer v) {
		FSSHServer = v;
	}

	public static void fpc_init_typed_consts_helper() {
	}
	static {
		fpc_init_typed_consts_helper();
	}

}
