/*
 * Accepts TCP connections on its own socket and turns each one into a forwarding session thread
 * that it registers with the SSH server. internalExecute binds and listens on FSocket, then loops
 * until the thread is terminated. Each accepted socket gets the owner's socket settings and a
 * session thread whose terminate notification removes it from FForwardings. The socket, its
 * endpoints and that thread are then passed to openServerForwarding. FForwardings is shared
 * between this loop and the session threads' terminate callbacks, so each change to it is made
 * between FForwardingsAccess.waitToWrite and done. setOwner and setSSHServer must be called before
 * the thread runs, because the loop dereferences both.
 */
package obnorix.SSHServer;

import app.crypto.support.ClassTypeDescriptor;
import app.crypto.support.EventSender;
import app.crypto.support.MethodPointer;

import obnorix.Base.ArrayList;
import obnorix.Base.SBDumper;
import obnorix.Base.SBThreading;
import obnorix.Base.SBUtils;
import obnorix.Base.TElDumper;
import obnorix.Base.TElSharedResource;
import obnorix.Base.TElSocket;
import obnorix.Base.TNotifyEvent;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.Base.TSBObject;
import obnorix.SSHCommon.EElSSHError;

public class TElSimpleSSHServerForwardingListeningThread extends TElCustomSessionThread  {
	static 
	{
		fpc_init_typed_consts_helper();
	}
	protected TElSimpleSSHServer FOwner;
	protected TElSSHServer FSSHServer;
	protected TElSocket FSocket;
	protected TElSharedResource FForwardingsAccess;
	protected ArrayList FForwardings;
	public static final class CreateInvoker extends MethodPointer
	{
		public CreateInvoker()
		{
		}
		public CreateInvoker(Object object, String methodName, java.lang.Class[] parameters)
		{
			super(object, methodName, parameters);
		}
		public CreateInvoker(ClassTypeDescriptor type)
		{
			super(type);
		}
		public final TElSimpleSSHServerForwardingListeningThread invoke(boolean CreateSuspended) {
			return (TElSimpleSSHServerForwardingListeningThread)invokeObjectFunc(new Object[]{CreateSuspended})			;
		}
	}
	/**
	 * The pointer built for classType is copied into the empty invoker, and that invoker is then
	 * called with CreateSuspended, so the result is whatever the named static method on classType
	 * returns.
	 */
	public static TElSimpleSSHServerForwardingListeningThread create(Class classType , boolean CreateSuspended) {
		// looks up the class-specific factory by name and calls it
		CreateInvoker invoker = new CreateInvoker();
		new CreateInvoker(classType, "create__fpcvirtualclassmethod__", new Class[]{Class.class, boolean.class}).fpcDeepCopy(invoker);
		return invoker.invoke(CreateSuspended);
	}
	public static TElSimpleSSHServerForwardingListeningThread create__fpcvirtualclassmethod__(Class classType , boolean CreateSuspended) {
		return new TElSimpleSSHServerForwardingListeningThread(CreateSuspended);
	}
	@Override
	public void Destroy() {
		super.Destroy();
	}
	/**
	 * Frees the list, then the lock, then the socket, and runs super.cleanup last. Each field goes
	 * through a one-element array and is read back from ref[0], so the field ends up as whatever
	 * freeAndNil left there.
	 */
	@Override
	public void cleanup() {
		{
			Object[] ref = {FForwardings};
			SBUtils.freeAndNil(ref);
			FForwardings = (ArrayList)(ref[0]);
		}
		{
			Object[] ref = {FForwardingsAccess};
			SBUtils.freeAndNil(ref);
			FForwardingsAccess = (TElSharedResource)(ref[0]);
		}
		{
			Object[] ref = {FSocket};
			SBUtils.freeAndNil(ref);
			FSocket = (TElSocket)(ref[0]);
		}
		super.cleanup();
	}
	/**
	 * Like the no-argument constructor, this one allocates FSocket, FForwardingsAccess
	 * and FForwardings.
	 */
	public TElSimpleSSHServerForwardingListeningThread(boolean CreateSuspended) {
		super(CreateSuspended);
		FSocket = new TElSocket();
		FForwardingsAccess = new TElSharedResource();
		FForwardings = new ArrayList();
	}
	public TElSimpleSSHServerForwardingListeningThread() {
		super(true);
		FSocket = new TElSocket();
		FForwardingsAccess = new TElSharedResource();
		FForwardings = new ArrayList();
	}
	public TElSimpleSSHServer getOwner() {
		return FOwner;
	}
	public TElSSHServer getSSHServer() {
		return FSSHServer;
	}
	public TElSocket getSocket() {
		return FSocket;
	}
	@Override
	public void internalExecute() {
		TSBObject AClient = new TSBObject();
		TElSocket ASocket = null;
		TElSimpleSSHServerForwardingSessionThread AHandler = null;
		// Bind and listen run outside the try below, so a failure throws EElSSHError straight out
		// of internalExecute; neither the close nor terminateThreadList is reached.
		if ((FSocket.bind() != 0))
		{
			throw new EElSSHError("Failed to bind server socket");
		}
		if ((FSocket.listen() != 0))
		{
			throw new EElSSHError("Failed to bind server socket");
		}
		try
		{
			try
			{
				while ((!getTerminated()))
				{
					// accept gets 1 as its first argument and writes any client into AClient. A
					// null value means no client this round, so the loop only sleeps and checks
					// getTerminated again.
					FSocket.accept(1, AClient);
					ASocket = ((TElSocket)(AClient.value));
					if ((ASocket != null))
					{
						ASocket.applySettings(FOwner.getSocketSettings());
						AHandler = new TElSimpleSSHServerForwardingSessionThread(ASocket);
						// The session thread frees itself on termination, and its terminate event
						// calls onConnectionThreadTerminate on this object, which drops it from
						// FForwardings.
						AHandler.setOnSessionTerminate( new TNotifyEvent(this, "onConnectionThreadTerminate", new Class[]{EventSender.class}));
						AHandler.setFreeOnTerminate(true);
						// The add takes the write lock because onConnectionThreadTerminate changes
						// the same list from the session threads. The finally releases the lock
						// even if add_2 throws.
						FForwardingsAccess.waitToWrite();
						try
						{
							FForwardings.add_2(AHandler);
						}
						finally
						{
							FForwardingsAccess.done();
						}
						// The handler is already in FForwardings when openServerForwarding
						// receives it, so it is covered by terminateThreadList when this loop
						// ends.
						FSSHServer.openServerForwarding(ASocket.getBoundAddress(), ASocket.getBoundPort(), ASocket.getAddress(), ASocket.getPort(), AHandler);
					}
					SBThreading.sleep(1);
				}
			}
			finally
			{
				FSocket.close(true);
			}
		}
		catch (Exception e)
		{
			TElDumper dumper = SBDumper.Dumper;
			if ((dumper != null) && (dumper.getLevel().fpcOrdinal() != 0))
				SBDumper.Dumper.writeException(TSBDumperDetailLevel.ddlDebug, "SSHServer","SBSimpleSSHServer","TElSimpleSSHServerForwardingListeningThread","InternalExecute", e);
		}
		// Runs whether the loop stopped by termination or by an exception, and hands the remaining
		// session threads and their lock to terminateThreadList.
		SBSimpleSSHServer.terminateThreadList(FForwardings, FForwardingsAccess);
	}
	/**
	 * Sender is the session thread that is ending. It is removed under the same write lock that
	 * internalExecute uses for adding.
	 */
	public final void onConnectionThreadTerminate(EventSender Sender) {
		FForwardingsAccess.waitToWrite();
		try
		{
			FForwardings.remove(Sender);
		}
		finally
		{
			FForwardingsAccess.done();
		}
	}
	public void setOwner(TElSimpleSSHServer value) {
		FOwner = value;
	}
	public void setSSHServer(TElSSHServer value) {
		FSSHServer = value;
	}
	static public void fpc_init_typed_consts_helper()
	{
	}
 }
