/*
 * Runs one accepted SSH connection on its own thread. It relays bytes between a socket and an SSH
 * protocol engine (FSSHServer) and forwards the engine's callbacks to the owning server's event
 * handlers, first filling in defaults from the owner's settings. setOwner and setSocket must be
 * called, then setupServer, before internalExecute runs: the engine's handlers dereference FOwner,
 * and the loop uses FSocket. Subsystem threads and forwarding listener threads started during the
 * session are kept in two lists, each guarded by its own shared-resource lock. Threads add
 * themselves on start and remove themselves through terminate callbacks, and internalExecute waits
 * for both lists to drain before it returns.
 */
package obnorix.SSHServer;

import app.crypto.support.ArrayHelper;
import app.crypto.support.ClassTypeDescriptor;
import app.crypto.support.EventSender;
import app.crypto.support.MethodPointer;

import obnorix.Base.ArrayList;
import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBThreading;
import obnorix.Base.SBUtils;
import obnorix.Base.TElBits;
import obnorix.Base.TElDumper;
import obnorix.Base.TElSharedResource;
import obnorix.Base.TElSocket;
import obnorix.Base.TElStringList;
import obnorix.Base.TNotifyEvent;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.Base.TSBInteger;
import obnorix.Base.TSBString;
import obnorix.FTPSServer.PathResolver;
import obnorix.SSHCommon.SBSSHConstants;
import obnorix.SSHCommon.TElSSHKey;
import obnorix.SSHCommon.TElSSHPublicKeyAttributes;
import obnorix.SSHCommon.TElSSHTunnelConnection;
import obnorix.SSHCommon.TSBSSHPublicKeyAddEvent;
import obnorix.SSHCommon.TSBSSHPublicKeyListAttributesEvent;
import obnorix.SSHCommon.TSBSSHPublicKeyListEvent;
import obnorix.SSHCommon.TSBSSHPublicKeyRemoveEvent;
import obnorix.SSHCommon.TSBSSHPublicKeyStatusEvent;
import obnorix.SSHCommon.TSSHAuthenticationFailedEvent;
import obnorix.SSHCommon.TSSHAuthenticationSucceededEvent;
import obnorix.SSHCommon.TSSHCloseConnectionEvent;
import obnorix.SSHCommon.TSSHErrorEvent;
import obnorix.SSHCommon.TSSHKexInitReceivedEvent;
import obnorix.SSHCommon.TSSHOpenConnectionEvent;
import obnorix.SSHCommon.TSSHReceiveEvent;
import obnorix.SSHCommon.TSSHSendEvent;

public class TElSimpleSSHServerSessionThread extends TElCustomSessionThread
{
	protected int FHandshakeTimeout;
	/**
	 * Tick count, cut to int, of the last successful receive or send. Both timeouts measure from
	 * it, so the handshake timeout counts idle time rather than time since connect.
	 */
	protected int FLastActivityTime;
	protected TElSimpleSSHServer FOwner;
	protected long FSessionId;
	protected int FSessionTimeout;
	/**
	 * Connection socket. It is read by doSrvReceive, written by doSrvSend and polled by
	 * internalExecute, and internalExecute dereferences it without a null check.
	 */
	protected TElSocket FSocket;
	protected TElSSHServer FSSHServer;
	/**
	 * Subsystem and client-forwarding threads still running. internalExecute waits until this list
	 * is empty, so every thread added here must reach onThreadTerminate.
	 */
	protected ArrayList FSubsystemThreads;
	protected TElSharedResource FSubsystemThreadsAccess;
	/**
	 * Forwarding listener threads created by doSrvServerForwardingRequest. Each is removed in
	 * onForwardingListenerTerminate, and internalExecute terminates them all and waits for the
	 * list to empty.
	 */
	protected ArrayList FServerForwardings;
	protected TElSharedResource FServerForwardingsAccess;
	/**
	 * Set by doSrvAuthAttempt. Once true, the handshake timeout in internalExecute is no longer
	 * checked.
	 */
	protected boolean FAuthAttempt;
	/**
	 * Remote address and port cached by setSocket, so getConnectionInfo can report them without
	 * touching the socket.
	 */
	protected String FAddress;
	protected int FPort;

	static
	{
		fpc_init_typed_consts_helper();
	}

    /**
     * Called by the public-key subsystem server for an add request. If the owner has no handler,
     * code 1 and the text "Unsupported" go to PathResolver.setError with the out-parameters.
     * Otherwise the owner's handler fills ErrorCode and ErrorMessage, receiving this thread as
     * sender in place of Sender.
     */
    public final void doPubKeyAdd(EventSender Sender, TElSSHKey Key, TElSSHPublicKeyAttributes Attributes, boolean Overwrite, TSBInteger ErrorCode, TSBString ErrorMessage)
    {
        if (FOwner.getOnPubKeyAdd().method.method == null) 
        {
            PathResolver.setError(1, ErrorCode, "Unsupported", ErrorMessage);
        }
        else 
        {
            FOwner.getOnPubKeyAdd().invoke(this, Key, Attributes, Overwrite, ErrorCode, ErrorMessage);
        }
    }
    
    /**
     * Same pattern as doPubKeyAdd for a list request. The owner's handler is expected to fill Keys
     * and Names.
     */
    public final void doPubKeyList(EventSender Sender, ArrayList Keys, ArrayList Names, TSBInteger ErrorCode, TSBString ErrorMessage)
    {
        if (FOwner.getOnPubKeyList().method.method == null) 
        {
            PathResolver.setError(1, ErrorCode, "Unsupported", ErrorMessage);
        }
        else 
        {
            FOwner.getOnPubKeyList().invoke(this, Keys, Names, ErrorCode, ErrorMessage);
        }
    }    

    /**
     * Same pattern as doPubKeyAdd for listing supported attribute names and their flags.
     */
    public final void doPubKeyListAttributes(EventSender Sender, TElStringList Names, TElBits Flags, TSBInteger ErrorCode, TSBString ErrorMessage)
    {
        if (FOwner.getOnPubKeyListAttributes().method.method == null) 
        {
            PathResolver.setError(1, ErrorCode, "Unsupported", ErrorMessage);
        }
        else 
        {
            FOwner.getOnPubKeyListAttributes().invoke(this, Names, Flags, ErrorCode, ErrorMessage);
        }
    }  
    
    /**
     * Same pattern as doPubKeyAdd for a remove request.
     */
    public final void doPubKeyRemove(EventSender Sender, TElSSHKey Key, TSBInteger ErrorCode, TSBString ErrorMessage)
    {
        if (FOwner.getOnPubKeyRemove().method.method == null) 
        {
            PathResolver.setError(1, ErrorCode, "Unsupported", ErrorMessage);
        }
        else 
        {
            FOwner.getOnPubKeyRemove().invoke(this, Key, ErrorCode, ErrorMessage);
        }
    }  
    
	/**
	 * Creates the engine, both thread lists and their locks. cleanup frees them.
	 */
	public TElSimpleSSHServerSessionThread()
	{
		super(true);
		FSSHServer = new TElSSHServer();
		FSubsystemThreads = new ArrayList();
		FSubsystemThreadsAccess = new TElSharedResource();
		FServerForwardings = new ArrayList();
		FServerForwardingsAccess = new TElSharedResource();
		FAuthAttempt = false;
		FAddress = "";
		FPort = 0;
	}

	public TElSimpleSSHServerSessionThread(boolean Value)
	{
		super(Value);
	}

	/**
	 * Builds a method pointer naming the static factory on cls with a Class parameter, copies it
	 * into rv, and invokes it to get the new instance.
	 */
	public static TElSimpleSSHServerSessionThread create(Class cls)
	{
		CreateNoArgPointer rv = new CreateNoArgPointer();
		new CreateNoArgPointer(cls, "create__fpcvirtualclassmethod__", new Class[]{Class.class}).fpcDeepCopy(rv);
		return rv.invoke();
	}

	/**
	 * Same as the no-argument create, but the pointer names the factory taking a boolean and Value
	 * is passed through.
	 */
	public static TElSimpleSSHServerSessionThread create(Class cls, boolean Value)
	{
		CreateBooleanArgPointer rv = new CreateBooleanArgPointer();
		new CreateBooleanArgPointer(cls, "create__fpcvirtualclassmethod__", new Class[]{Class.class, boolean.class}).fpcDeepCopy(rv);
		return rv.invoke(Value);
	}

	public static TElSimpleSSHServerSessionThread create__fpcvirtualclassmethod__(Class cls)
	{
		return new TElSimpleSSHServerSessionThread();
	}

	public static TElSimpleSSHServerSessionThread create__fpcvirtualclassmethod__(Class cls, boolean Value)
	{
		return new TElSimpleSSHServerSessionThread(Value);
	}

	public static void fpc_init_typed_consts_helper()
	{
	}

	public static final class CreateNoArgPointer extends MethodPointer
	{
		public CreateNoArgPointer(){}
		public CreateNoArgPointer(Object base, String name, Class[] params) { super(base, name, params); }
		public CreateNoArgPointer(ClassTypeDescriptor type) { super(type); }

		public final TElSimpleSSHServerSessionThread invoke() { return (TElSimpleSSHServerSessionThread) invokeObjectFunc(new Object[0]);}

	}

	public static final class CreateBooleanArgPointer extends MethodPointer
	{
		public CreateBooleanArgPointer(){}
		public CreateBooleanArgPointer(Object base, String name, Class[] params) { super(base, name, params); }
		public CreateBooleanArgPointer(ClassTypeDescriptor type) { super(type); }

		public final TElSimpleSSHServerSessionThread invoke(boolean Value) { return (TElSimpleSSHServerSessionThread) invokeObjectFunc(new Object[]{Value});}

	}

	@Override
	public void Destroy()
	{
		super.Destroy();
	}

	/**
	 * Frees each owned object through a one-element array so freeAndNil can write the cleared
	 * reference back into the field. Locks and lists are released before the engine, and the base
	 * class cleans up last.
	 */
	@Override
	public void cleanup()
	{
		Object[] ForwardingsAccessRef = new Object[]{FServerForwardingsAccess};
		SBUtils.freeAndNil(ForwardingsAccessRef);
		FServerForwardingsAccess = (TElSharedResource)ForwardingsAccessRef[0];;
		Object[] ForwardingsRef = new Object[]{FServerForwardings};
		SBUtils.freeAndNil(ForwardingsRef);
		FServerForwardings = (ArrayList)ForwardingsRef[0];;
		Object[] SubsystemsAccessRef = new Object[]{FSubsystemThreadsAccess};
		SBUtils.freeAndNil(SubsystemsAccessRef);
		FSubsystemThreadsAccess = (TElSharedResource)SubsystemsAccessRef[0];;
		Object[] SubsystemsRef = new Object[]{FSubsystemThreads};
		SBUtils.freeAndNil(SubsystemsRef);
		FSubsystemThreads = (ArrayList)SubsystemsRef[0];;
		Object[] ServerRef = new Object[]{FSSHServer};
		SBUtils.freeAndNil(ServerRef);
		FSSHServer = (TElSSHServer)ServerRef[0];;
		super.cleanup();
	}

	/**
	 * Notification-only callbacks from the public-key subsystem. They do nothing when the owner
	 * has no handler.
	 */
	public final void doPubKeyClose(EventSender Sender)
	{
		if (FOwner.getOnPubKeyClose().method.method != null) 
			FOwner.getOnPubKeyClose().invoke(this);
	}

	public final void doPubKeyOpen(EventSender Sender)
	{
		if (FOwner.getOnPubKeyOpen().method.method != null) 
			FOwner.getOnPubKeyOpen().invoke(this);
		}

	public final void doPubKeyStatus(EventSender Sender, int Code, String Language, String Details)
	{
		if (FOwner.getOnPubKeyStatus().method.method != null) 
			FOwner.getOnPubKeyStatus().invoke(this, Code, Language, Details);
	}

	/**
	 * Accept defaults to true and the attempt is recorded before the owner is asked, so the
	 * handshake timeout stops even if the handler rejects.
	 */
	public final void doSrvAuthAttempt(EventSender Sender, String Username, int AuthenticationType, TSBBoolean Accept)
	{
		TSBBoolean.assign(true).fpcDeepCopy(Accept);
		FAuthAttempt = true;
		if (FOwner.getOnAuthAttempt().method.method != null) 
			FOwner.getOnAuthAttempt().invoke(this, Username, AuthenticationType, Accept);
	}

	public final void doSrvAuthBanner(EventSender Sender, String Username, int AuthenticationType, TSBString Banner, byte[] Language)
	{
		if (FOwner.getOnAuthBanner().method.method != null) 
			FOwner.getOnAuthBanner().invoke(this, Username, AuthenticationType, Banner, Language);
	}

	public final void doSrvAuthFailed(EventSender Sender, int AuthenticationType)
	{
		if (FOwner.getOnAuthFailed().method.method != null) 
			FOwner.getOnAuthFailed().invoke(this, AuthenticationType);
	}

	/**
	 * Host-based authentication is rejected unless the owner's handler sets Accept to true.
	 */
	public final void doSrvAuthHostbased(EventSender Sender, String Username, String ClientHost, String ClientUserName, TElSSHKey ClientKey, TSBBoolean Accept)
	{
		TSBBoolean.assign(false).fpcDeepCopy(Accept);
		if (FOwner.getOnAuthHostbased().method.method != null) 
			FOwner.getOnAuthHostbased().invoke(this, Username, ClientHost, ClientUserName, ClientKey, Accept);
	}

	/**
	 * Prompts and responses are filled only by the owner's handler. With no handler, the lists
	 * stay as the engine passed them.
	 */
	public final void doSrvAuthKeyboard(EventSender Sender, String Username, TElStringList Prompts, TSBString Instruction, TSBString Language, TElStringList Responses, TElBits PromptFlags)
	{
		if (FOwner.getOnAuthKeyboard().method.method != null) 
			FOwner.getOnAuthKeyboard().invoke(this, Username, Prompts, Instruction, Language, Responses, PromptFlags);
	}

	/**
	 * Keyboard-interactive answers are rejected unless the owner's handler accepts them.
	 */
	public final void doSrvAuthKeyboardResponse(EventSender Sender, TElStringList Prompts, TElStringList Responses, TSBString Instruction, TSBString Language, TElStringList PromptsAsked, TElBits PromptFlags, TSBBoolean Accept)
	{
		TSBBoolean.assign(false).fpcDeepCopy(Accept);
		if (FOwner.getOnAuthKeyboardResponse().method.method != null) 
			FOwner.getOnAuthKeyboardResponse().invoke(this, Prompts, Responses, Instruction, Language, PromptsAsked, PromptFlags, Accept);
	}

	/**
	 * The default verdict comes from the owner's user list. A handler, if assigned, sees that
	 * verdict in Params.Accept and may override it.
	 */
	public final void doSrvAuthPassword(EventSender Sender, String Username, String Password, TSSHAuthPasswordEventParams Params)
	{
		Params.Accept = FOwner.getUsers().isValidPassword(Username, Password);
		if (FOwner.getOnAuthPassword().method.method != null) 
			FOwner.getOnAuthPassword().invoke(this, Username, Password, Params);
	}

	/**
	 * Password change is refused unless the owner's handler sets Accept to true.
	 */
	public final void doSrvAuthPasswordChange(EventSender Sender, String Username, String OldPassword, String NewPassword, TSBBoolean Accept)
	{
		TSBBoolean.assign(false).fpcDeepCopy(Accept);
		if (FOwner.getOnAuthPasswordChange().method.method != null) 
			FOwner.getOnAuthPasswordChange().invoke(this, Username, OldPassword, NewPassword, Accept);
	}

	/**
	 * Validated starts as the user list's check of Username against Key, and the owner's handler
	 * may change it.
	 */
	public final void doSrvAuthPublicKey(EventSender Sender, String Username, TElSSHKey Key, TSBBoolean Validated)
	{
		TSBBoolean.assign(FOwner.getUsers().isValidSSHKey(Username, Key)).fpcDeepCopy(Validated);
		if (FOwner.getOnAuthPublicKey().method.method != null) 
			FOwner.getOnAuthPublicKey().invoke(this, Username, Key, Validated);
	}

	public final void doSrvAuthSucceeded(EventSender Sender, int AuthenticationType)
	{
		if (FOwner.getOnAuthSucceeded().method.method != null) 
			FOwner.getOnAuthSucceeded().invoke(this, AuthenticationType);
	}

	/**
	 * Accept defaults to the owner's client-forwarding switch before the handler may change it.
	 * doSrvOpenClientForwarding runs later only if the request was accepted.
	 */
	public final void doSrvBeforeOpenClientForwarding(EventSender Sender, String ClientHost, int ClientPort, String OriginatorHost, int OriginatorPort, TSBBoolean Accept)
	{
		TSBBoolean.assign(FOwner.getAllowClientForwarding()).fpcDeepCopy(Accept);
		if (FOwner.getOnBeforeOpenClientForwarding().method.method != null) 
			FOwner.getOnBeforeOpenClientForwarding().invoke(this, ClientHost, ClientPort, OriginatorHost, OriginatorPort, Accept);
	}

	/**
	 * Command and shell requests default to the owner's AllowCommand and AllowShell switches.
	 * Neither open handler below starts anything.
	 */
	public final void doSrvBeforeOpenCommand(EventSender Sender, TElSSHTunnelConnection Tunnel, String Command, TSBBoolean Accept)
	{
		TSBBoolean.assign(FOwner.getAllowCommand()).fpcDeepCopy(Accept);
		if (FOwner.getOnBeforeOpenCommand().method.method != null) 
			FOwner.getOnBeforeOpenCommand().invoke(this, Tunnel, Command, Accept);
	}

	/**
	 * Accept is left as the engine passed it; only the owner's handler can change it.
	 */
	public final void doSrvBeforeOpenSession(EventSender Sender, TSBBoolean Accept)
	{
		if (FOwner.getOnBeforeOpenSession().method.method != null) 
			FOwner.getOnBeforeOpenSession().invoke(this, Accept);
	}

	public final void doSrvBeforeOpenShell(EventSender Sender, TElSSHTunnelConnection Tunnel, TSBBoolean Accept)
	{
		TSBBoolean.assign(FOwner.getAllowShell()).fpcDeepCopy(Accept);
		if (FOwner.getOnBeforeOpenShell().method.method != null) 
			FOwner.getOnBeforeOpenShell().invoke(this, Tunnel, Accept);
	}

	/**
	 * Subsystem requests are accepted by default. The engine's allowed-subsystem list, set in
	 * setupServer, is a separate check.
	 */
	public final void doSrvBeforeOpenSubsystem(EventSender Sender, String Subsystem, TElSSHTunnelConnection Tunnel, TSBBoolean Accept)
	{
		TSBBoolean.assign(true).fpcDeepCopy(Accept);
		if (FOwner.getOnBeforeOpenSubsystem().method.method != null) 
			FOwner.getOnBeforeOpenSubsystem().invoke(this, Subsystem, Tunnel, Accept);
	}

	/**
	 * Closes the socket only when its state is 4, passing false, and then notifies the owner
	 * whether or not a socket was present.
	 */
	public final void doSrvClose(EventSender Sender)
	{
		if (FSocket != null)
		{
			if (FSocket.getState() == 4) 
				FSocket.close(false);
			}
		if (FOwner.getOnCloseConnection().method.method != null) 
			FOwner.getOnCloseConnection().invoke(this);
	}

	public final void doSrvEnvironmentVariableReceived(EventSender Sender, TElSSHTunnelConnection Tunnel, String VariableName, String Contents)
	{
		if (FOwner.getOnEnvironmentVariableReceived().method.method != null) 
			FOwner.getOnEnvironmentVariableReceived().invoke(this, Tunnel, VariableName, Contents);
	}

	public final void doSrvError(EventSender Sender, int ErrorCode)
	{
		if (FOwner.getOnError().method.method != null) 
			FOwner.getOnError().invoke(this, ErrorCode);
	}

	public final void doSrvFurtherAuthNeeded(EventSender Sender, String Username, TSBBoolean Needed)
	{
		if (FOwner.getOnFurtherAuthNeeded().method.method != null) 
			FOwner.getOnFurtherAuthNeeded().invoke(this, Username, Needed);
	}

	public final void doSrvKexInitReceived(EventSender Sender, TElStringList Algorithms)
	{
		if (FOwner.getOnKexInitReceived().method.method != null) 
			FOwner.getOnKexInitReceived().invoke(this, Algorithms);
	}

	public final void doSrvOpen(EventSender Sender)
	{
		if (FOwner.getOnOpenConnection().method.method != null) 
			FOwner.getOnOpenConnection().invoke(this);
	}

	/**
	 * Starts a thread that connects the tunnel to ClientHost:ClientPort. It is added to
	 * FSubsystemThreads under the write lock before resume. If resumed first, the thread could end
	 * and run onThreadTerminate before it was added, leaving a stale entry that internalExecute
	 * would wait on forever.
	 */
	public final void doSrvOpenClientForwarding(EventSender Sender, TElSSHTunnelConnection Tunnel, String ClientHost, int ClientPort, String OriginatorHost, int OriginatorPort)
	{
		TElSSHSubsystemThread h = new TElSSHSubsystemThread(new TElClientTCPForwardingSSHSubsystemHandler(Tunnel, true), Tunnel, true);
		((TElClientTCPForwardingSSHSubsystemHandler)h.getHandler()).setHost(ClientHost);
		((TElClientTCPForwardingSSHSubsystemHandler)h.getHandler()).setPort(ClientPort);
		// onThreadTerminate removes the thread from the list. Free-on-terminate means nothing here
		// frees it.
		h.setOnTerminateSubsystem(new TNotifyEvent(this, "onThreadTerminate", new Class[]{EventSender.class}));
		h.setFreeOnTerminate(true);
		FSubsystemThreadsAccess.waitToWrite();
		try
		{
			FSubsystemThreads.add(h);
		}
		finally
		{
			FSubsystemThreadsAccess.done();
		}
		h.resume();
		if (FOwner.getOnOpenClientForwarding().method.method != null) 
			FOwner.getOnOpenClientForwarding().invoke(this, Tunnel, ClientHost, ClientPort, OriginatorHost, OriginatorPort);
	}

	/**
	 * No command is run and the owner is not notified. The tunnel stays as the engine left it.
	 */
	public final void doSrvOpenCommand(EventSender Sender, TElSSHTunnelConnection Tunnel, String Command)
	{
	}

	/**
	 * The tunnel's Data must already hold a TElSimpleSSHServerForwardingSessionThread, otherwise
	 * the cast fails. The tunnel is attached before resume so the thread starts with a connection.
	 */
	public final void doSrvOpenServerForwarding(EventSender Sender, TElSSHTunnelConnection Tunnel)
	{
		((TElSimpleSSHServerForwardingSessionThread)Tunnel.getData()).setConnection(Tunnel);
		((TElSimpleSSHServerForwardingSessionThread)Tunnel.getData()).resume();
		if (FOwner.getOnOpenServerForwarding().method.method != null) 
			FOwner.getOnOpenServerForwarding().invoke(this, Tunnel);
	}

	public final void doSrvOpenSession(EventSender Sender, TElSSHTunnelConnection Tunnel)
	{
		if (FOwner.getOnOpenSession().method.method != null) 
			FOwner.getOnOpenSession().invoke(this, Tunnel);
	}

	public final void doSrvOpenShell(EventSender Sender, TElSSHTunnelConnection Tunnel)
	{
		// Do nothing
	}

	/**
	 * Built-in subsystems win. Only a name that getInternalSubsystem does not recognise reaches
	 * the owner's OnOpenSubsystem. A built-in thread is registered and resumed in the same order
	 * as in doSrvOpenClientForwarding.
	 */
	public void doSrvOpenSubsystem(EventSender Sender, TElSSHTunnelConnection Tunnel, String Subsystem) throws ClassNotFoundException
	{
		TElSSHSubsystemThread h = getInternalSubsystem(Tunnel, Subsystem);
		if (h == null) 
		{
			if (FOwner.getOnOpenSubsystem().method.method != null) 
				FOwner.getOnOpenSubsystem().invoke(this, Tunnel, Subsystem);
		}
		else 
		{
			h.setOnTerminateSubsystem(new TNotifyEvent(this, "onThreadTerminate", new Class[]{EventSender.class}));
			h.setFreeOnTerminate(true);
			FSubsystemThreadsAccess.waitToWrite();
			try
			{
				FSubsystemThreads.add(h);
			}
			finally
			{
				FSubsystemThreadsAccess.done();
			}
			h.resume();
		}
	}

	/**
	 * Polls without waiting. When nothing is readable, BytesReceived is left unchanged. A receive
	 * error or a zero-byte read closes the socket with true, and only a good read refreshes the
	 * activity time.
	 */
	public final void doSrvReceive(EventSender Sender, byte[] Buffer, int BytesNeeded, TSBInteger BytesReceived)
	{
		if (FSocket.canReceive(0)) 
		{
			if (FSocket.receive(Buffer, BytesNeeded, BytesReceived) != 0 || TSBInteger.equal(BytesReceived, 0)) 
				FSocket.close(true);
			else 
				FLastActivityTime = (int)SBUtils.getTickCount();
		}
	}

	/**
	 * Sends the whole buffer, possibly in several partial sends. For example, a 100-byte buffer
	 * sent 60 then 40 moves BytesOfData 0→60→100 while BytesToSend goes 100→40→0. A null buffer or
	 * null socket sends nothing, and the loop stops early if the socket leaves state 4.
	 */
	public final void doSrvSend(EventSender Sender, byte[] Buffer)
	{
		int BytesToSend = 0;
		int BytesOfData = 0;
		int BytesSent = 0;
		int ErrorCode = 0;
		if (Buffer != null)
			BytesToSend = Buffer.length;
		BytesOfData = 0;
		if (FSocket != null) 
		{
			while ((BytesToSend > 0) && (FSocket.getState() == 4))
			{
				// Busy-waits in 1-tick sleeps until the socket can take data, with no upper bound
				// other than the socket state.
				if (!FSocket.canSend(0))
				{
					SBThreading.sleep(1);
					continue;
				}
				int[] SentRef = new int[]{BytesSent};
				ErrorCode = FSocket.send(Buffer, BytesOfData, BytesToSend, SentRef);
				BytesSent = SentRef[0];
				// An error that still sent some bytes is treated as progress. Only an error with
				// nothing sent closes the socket and abandons the rest.
				if ((ErrorCode != 0) && (BytesSent == 0)) 
				{
					FSocket.close(true);
					break;
				}
				BytesOfData = BytesOfData + BytesSent;
				BytesToSend = BytesToSend - BytesSent;
				FLastActivityTime = (int)SBUtils.getTickCount();
			}
		}
	}

	/**
	 * Terminates only the first listener whose socket address string and port match. The owner is
	 * notified whether or not a match was found. Removal from the list happens later in
	 * onForwardingListenerTerminate, so a read lock is enough here.
	 */
	public final void doSrvServerForwardingCancel(EventSender Sender, String ServerHost, int ServerPort)
	{
		FServerForwardingsAccess.waitToRead();
		try
		{
			int LastIndex = FServerForwardings.getCount() - 1;
			// i starts at -1 and is advanced before each test. With 3 listeners, LastIndex is 2
			// and i visits 0, 1, 2, then the LastIndex <= i check ends the loop.
			int i = -1;
			if (LastIndex >= 0)
			{
				while (true)
				{
					i++;
					if ((ArrayHelper.compareStrings(((TElSimpleSSHServerForwardingListeningThread)FServerForwardings.getItem(i)).getSocket().getAddress(), ServerHost) == 0) && (((TElSimpleSSHServerForwardingListeningThread)FServerForwardings.getItem(i)).getSocket().getPort() == ServerPort)) 
					{
						((TElSimpleSSHServerForwardingListeningThread)FServerForwardings.getItem(i)).terminate();
						break;
					}
					if (LastIndex <= i)
					{
						break;
					}
				}
			}
		}
		finally
		{
			FServerForwardingsAccess.done();
		}
		if (FOwner.getOnServerForwardingCancel().method.method != null) 
			FOwner.getOnServerForwardingCancel().invoke(this, ServerHost, ServerPort);
	}

	/**
	 * Forwarding must be a TElSimpleSSHServerForwardingSessionThread. Its handler is terminated
	 * before the owner hears of the failure.
	 */
	public final void doSrvServerForwardingFailed(EventSender Sender, EventSender Forwarding)
	{
		((TElSimpleSSHServerForwardingSessionThread)Forwarding).getHandler().terminate();
		if (FOwner.getOnServerForwardingFailed().method.method != null) 
			FOwner.getOnServerForwardingFailed().invoke(this, Forwarding);
	}

	/**
	 * Accept defaults to the owner's server-forwarding switch and BoundPort to the requested port.
	 * The handler may change either, and the listener is bound to whatever BoundPort holds
	 * afterwards. For example, a request for port 8080 with no handler binds ServerHost:8080.
	 */
	public final void doSrvServerForwardingRequest(EventSender Sender, String ServerHost, int ServerPort, TSBBoolean Accept, TSBInteger BoundPort)
	{
		TElSimpleSSHServerForwardingListeningThread h = null;
		TSBBoolean.assign(FOwner.getAllowServerForwarding()).fpcDeepCopy(Accept);
		TSBInteger.assign(ServerPort).fpcDeepCopy(BoundPort);
		if (FOwner.getOnServerForwardingRequest().method.method != null) 
			FOwner.getOnServerForwardingRequest().invoke(this, ServerHost, ServerPort, Accept, BoundPort);
		if (TSBBoolean.assign(Accept)) 
		{
			h = new TElSimpleSSHServerForwardingListeningThread();
			try
			{
				h.setOwner(getOwner());
				h.getSocket().getListenBinding().setLocalIntfAddress(ServerHost);
				h.getSocket().getListenBinding().setPort(TSBInteger.assign(BoundPort));
				h.getSocket().getListenBinding().setDualStack(getOwner().getSocketSettings().getDualStack());
				h.setFreeOnTerminate(true);
				h.setSSHServer(FSSHServer);
				h.setOnSessionTerminate(new TNotifyEvent(this, "onForwardingListenerTerminate", new Class[]{EventSender.class}));
				// Registered under the write lock before resume, for the same reason as the
				// subsystem threads: the listener's terminate callback must find it in the list.
				FServerForwardingsAccess.waitToWrite();
				try
				{
					FServerForwardings.add(h);
				}
				finally
				{
					FServerForwardingsAccess.done();
				}
				h.resume();
			}
			catch (Exception E)
			{
				// Any failure while building or starting the listener is logged at debug level
				// when a dumper with a nonzero level exists. The thread is freed and Accept is
				// forced to false, so the request is refused.
				TElDumper d = SBDumper.Dumper;
				if ((d != null) && (d.getLevel().fpcOrdinal() != 0)) 
					SBDumper.Dumper.writeException(TSBDumperDetailLevel.ddlDebug, "SSHServer", "SBSimpleSSHServer", "TElSimpleSSHServerSessionThread", "DoSrvServerForwardingRequest", E);
				Object[] ThreadRef = new Object[]{h};
				SBUtils.freeAndNil(ThreadRef);
				h = (TElSimpleSSHServerForwardingListeningThread)ThreadRef[0];;
				TSBBoolean.assign(false).fpcDeepCopy(Accept);
			}
		}
	}

	public final void doSrvSpecialMessage(EventSender Sender, int MessageType, byte[] MessageBody, int MessageLen)
	{
		if (FOwner.getOnSpecialMessageReceived().method.method != null) 
			FOwner.getOnSpecialMessageReceived().invoke(this, MessageType, MessageBody, MessageLen);
	}

	/**
	 * Address and port are always copied. The remaining fields are filled only while the engine
	 * exists, and the protocol version is reported as 2.
	 */
	public final void getConnectionInfo(TElSimpleSSHServerConnectionInfo Info)
	{
		Info.FAddress = FAddress;
		Info.FPort = FPort;
		if (FSSHServer != null)
		{
			Info.FEncryptionAlgorithmCS = FSSHServer.getEncryptionAlgorithmClientToServer();
			Info.FEncryptionAlgorithmSC = FSSHServer.getEncryptionAlgorithmServerToClient();
			// An algorithm index outside 0..36 reports 0 key bits. Otherwise the table entry is
			// multiplied by 8, so an entry of 16 gives 128.
			if ((Info.FEncryptionAlgorithmCS < 0) || (Info.FEncryptionAlgorithmCS > 36)) 
				Info.FEncryptionKeyBitsCS = 0;
			else 
				Info.FEncryptionKeyBitsCS = SBSSHConstants.SSH2CipherKeyLengths[Info.FEncryptionAlgorithmCS] * 8;
			if ((Info.FEncryptionAlgorithmSC < 0) || (Info.FEncryptionAlgorithmSC > 36)) 
				Info.FEncryptionKeyBitsSC = 0;
			else 
				Info.FEncryptionKeyBitsSC = SBSSHConstants.SSH2CipherKeyLengths[Info.FEncryptionAlgorithmSC] * 8;
			Info.FMacAlgorithmCS = FSSHServer.getMacAlgorithmClientToServer();
			Info.FMacAlgorithmSC = FSSHServer.getMacAlgorithmServerToClient();
			Info.FCompressionAlgorithmCS = FSSHServer.getCompressionAlgorithmClientToServer();
			Info.FCompressionAlgorithmSC = FSSHServer.getCompressionAlgorithmServerToClient();
			Info.FKexAlgorithm = FSSHServer.getKexAlgorithm();
			Info.FKexBits = FSSHServer.getKexBits();
			Info.FPublicKeyAlgorithm = FSSHServer.getPublicKeyAlgorithm();
			Info.FVersion = 2;
			Info.FClientSoftwareName = FSSHServer.getClientSoftwareName();
			Info.FKexLines = FSSHServer.getKexLines();
			Info.FTotalBytesSent = FSSHServer.getTotalBytesSent();
			Info.FTotalBytesReceived = FSSHServer.getTotalBytesReceived();
		}
	}

	public int getHandshakeTimeout()
	{
		return FHandshakeTimeout;
	}

	/**
	 * Returns a thread only for the two public-key subsystem names, and null for every other name.
	 * The public-key server's events are wired to the doPubKey methods, which pass them on to the
	 * owner's handlers.
	 */
	public TElSSHSubsystemThread getInternalSubsystem(TElSSHTunnelConnection Tunnel, String Subsystem) throws ClassNotFoundException
	{
		TElSSHSubsystemThread result = null;
		result = null;
		try
		{
			if ((SBUtils.compareStr(Subsystem, "publickey") == 0) || (SBUtils.compareStr(Subsystem, "publickey@vandyke.com") == 0)) 
			{
				result = new TElSSHSubsystemThread(new TElPublicKeySSHSubsystemHandler(Tunnel, true), Tunnel, true);
				((TElPublicKeySSHSubsystemHandler)result.getHandler()).getServer().setOnOpen(new TNotifyEvent(this, "doPubKeyOpen", new Class[]{EventSender.class}));
				((TElPublicKeySSHSubsystemHandler)result.getHandler()).getServer().setOnClose(new TNotifyEvent(this, "doPubKeyClose", new Class[]{EventSender.class}));
				((TElPublicKeySSHSubsystemHandler)result.getHandler()).getServer().setOnStatus(new TSBSSHPublicKeyStatusEvent(this, "doPubKeyStatus", new Class[]{EventSender.class, int.class, String.class, String.class}));
				((TElPublicKeySSHSubsystemHandler)result.getHandler()).getServer().setOnAdd(new TSBSSHPublicKeyAddEvent(this, "doPubKeyAdd", new Class[]{EventSender.class, TElSSHKey.class, TElSSHPublicKeyAttributes.class, boolean.class, TSBInteger.class, TSBString.class}));
				((TElPublicKeySSHSubsystemHandler)result.getHandler()).getServer().setOnRemove(new TSBSSHPublicKeyRemoveEvent(this, "doPubKeyRemove", new Class[]{EventSender.class, TElSSHKey.class, TSBInteger.class, TSBString.class}));
				((TElPublicKeySSHSubsystemHandler)result.getHandler()).getServer().setOnList(new TSBSSHPublicKeyListEvent(this, "doPubKeyList", new Class[]{EventSender.class, ArrayList.class, ArrayList.class, TSBInteger.class, TSBString.class}));
				((TElPublicKeySSHSubsystemHandler)result.getHandler()).getServer().setOnListAttributes(new TSBSSHPublicKeyListAttributesEvent(this, "doPubKeyListAttributes", new Class[]{EventSender.class, TElStringList.class, TElBits.class, TSBInteger.class, TSBString.class}));
			}
			return result;
		}
		catch (java.lang.Throwable E)
		{
			Object[] ResultRef = new Object[]{result};
			SBUtils.freeAndNil(ResultRef);
			result = (TElSSHSubsystemThread)ResultRef[0];;
			throw E;
		}


	}

	public TElSimpleSSHServer getOwner()
	{
		return FOwner;
	}

	public TElSSHServer getSSHServer()
	{
		return FSSHServer;
	}

	public long getSessionId()
	{
		return FSessionId;
	}

	public int getSessionTimeout()
	{
		return FSessionTimeout;
	}

	public TElSocket getSocket()
	{
		return FSocket;
	}

	/**
	 * Session main loop. It opens the engine, then repeatedly waits up to 50 ticks for input and
	 * calls dataAvailable. The engine reads and writes through doSrvReceive and doSrvSend, and the
	 * loop checks the timeouts. The loop exits on termination, when the socket leaves state 4, on
	 * a timeout, or on any exception. The thread then shuts down and waits for its child threads.
	 */
	@Override
	public void internalExecute()
	{
		boolean Done = false;
		boolean NoThreads = false;
		FLastActivityTime = (int)SBUtils.getTickCount();
		FSSHServer.open();
		do 
		{
			try
			{
				if (getTerminated())
				{
					break;
				}
				if (FSocket.getState() != 4)
				{
					break;
				}
				if (!FSocket.canReceive(50))
				{
					SBThreading.sleep(1);
				}
				else 
				{
					FSSHServer.dataAvailable();
				}
				// The handshake timeout applies only until the first authentication attempt, and 0
				// disables it. It closes the engine with true, while the session timeout below
				// passes false.
				if ((!FAuthAttempt) && (FHandshakeTimeout != 0)) 
				{
					int CurrentTick = (int)SBUtils.getTickCount();
					int Elapsed = SBUtils.tickDiff(FLastActivityTime, CurrentTick);
					// unsigned comparison of the timeout against the elapsed time
					if ((int)(FHandshakeTimeout ^ 0x80000000) < (int)(Elapsed ^ 0x80000000)) 
					{
						FSSHServer.close(true);
						FSocket.close(true);
						break;
					}
				}
				if (FSessionTimeout != 0)
				{
					int CurrentTick = (int)SBUtils.getTickCount();
					int Elapsed = SBUtils.tickDiff(FLastActivityTime, CurrentTick);
					// Flipping the top bit makes the signed comparison act unsigned. With a
					// timeout of 5000 and 5001 elapsed, 5000 flips below 5001 and the session
					// closes. A timeout of -1 counts as 4294967295, which in practice never
					// expires. A value of 0 disables this check.
					if ((int)(FSessionTimeout ^ 0x80000000) < (int)(Elapsed ^ 0x80000000)) 
					{
						FSSHServer.close(false);
						FSocket.close(true);
						break;
					}
				}
			}
			catch (Exception E)
			{
				TElDumper d = SBDumper.Dumper;
				if ((d != null) && (d.getLevel().fpcOrdinal() != 0)) 
					SBDumper.Dumper.writeException(TSBDumperDetailLevel.ddlDebug, "SSHServer", "SBSimpleSSHServer", "TElSimpleSSHServerSessionThread", "InternalExecute", E);
				break;
			}
		} while (true);
		try
		{
			// Closes the engine if the socket is still in state 4 or the engine is still active,
			// passing true when the socket has already left state 4. Errors during this close are
			// only logged, so the waits below always run.
			if ((FSocket.getState() == 4) || (FSSHServer.getActive()))
			{
				FSSHServer.close(FSocket.getState() != 4);
			}
			if (FSocket.getState() == 4) 
				FSocket.close(false);
		}
		catch (Exception E)
		{
			TElDumper d = SBDumper.Dumper;
			if ((d != null) && (d.getLevel().fpcOrdinal() != 0)) 
				SBDumper.Dumper.writeException(TSBDumperDetailLevel.ddlDebug, "SSHServer", "SBSimpleSSHServer", "TElSimpleSSHServerSessionThread", "InternalExecute", E);
		}
		// Waits, polling every tick, until every subsystem thread has removed itself through
		// onThreadTerminate. The lock is released between polls so those removals can take the
		// write lock.
		do 
		{
			FSubsystemThreadsAccess.waitToRead();
			try
			{
				NoThreads = FSubsystemThreads.getCount() == 0;
			}
			finally
			{
				FSubsystemThreadsAccess.done();
			}
			if (!NoThreads)
			{
				SBThreading.sleep(1);
			}
		} while (!NoThreads);
		// Listeners are only asked to terminate here. They leave the list themselves through
		// onForwardingListenerTerminate, which the following loop waits for.
		FServerForwardingsAccess.waitToRead();
		try
		{
			int LastIndex = FServerForwardings.getCount() - 1;
			int i = -1;
			if (LastIndex >= 0)
			{
				do 
				{
					i++;
					((TElSimpleSSHServerForwardingListeningThread)FServerForwardings.getItem(i)).terminate();
				} while (LastIndex > i);
			}
		}
		finally
		{
			FServerForwardingsAccess.done();
		}
		Done = false;
		do 
		{
			FServerForwardingsAccess.waitToRead();
			try
			{
				Done = FServerForwardings.getCount() == 0;
			}
			finally
			{
				FServerForwardingsAccess.done();
			}
			if (!Done)
			{
				SBThreading.sleep(1);
			}
		} while (!Done);
	}

	/**
	 * Terminate callback for forwarding listeners. Removing under the write lock is what lets the
	 * wait loops in internalExecute finish.
	 */
	public final void onForwardingListenerTerminate(EventSender Sender)
	{
		FServerForwardingsAccess.waitToWrite();
		try
		{
			FServerForwardings.remove(Sender);
		}
		finally
		{
			FServerForwardingsAccess.done();
		}
	}

	
	/**
	 * Terminate callback for subsystem and client-forwarding threads, with the same role for the
	 * subsystem wait loop.
	 */
	public final void onThreadTerminate(EventSender Sender)
	{
		FSubsystemThreadsAccess.waitToWrite();
		try
		{
			FSubsystemThreads.remove(Sender);
		}
		finally
		{
			FSubsystemThreadsAccess.done();
		}
	}

	public void setHandshakeTimeout(int Value)
	{
		FHandshakeTimeout = Value;
	}

	public void setOwner(TElSimpleSSHServer Value)
	{
		FOwner = Value;
	}

	public void setSessionId(long Value)
	{
		FSessionId = Value;
	}

	public void setSessionTimeout(int Value)
	{
		FSessionTimeout = Value;
	}

	/**
	 * Caches the peer's IP address and port at assignment; a null socket resets them to an empty
	 * string and 0.
	 */
	public final void setSocket(TElSocket Value)
	{
		FSocket = Value;
		if (FSocket == null) 
		{
			FAddress = "";
			FPort = 0;
		}
		else 
		{
			FAddress = FSocket.getRemoteIPAddress();
			FPort = FSocket.getPort();
		}
	}

	/**
	 * Wires every engine event to the matching handler in this class, then copies the owner's
	 * settings into the engine. FOwner must already be set.
	 */
	public void setupServer()
	{
		FSSHServer.setSoftwareName("ObnoRix");
		FSSHServer.setOnAuthAttempt(new TSSHAuthAttemptEvent(this, "doSrvAuthAttempt", new Class[]{EventSender.class, String.class, int.class, TSBBoolean.class}));
		FSSHServer.setOnAuthFailed(new TSSHAuthenticationFailedEvent(this, "doSrvAuthFailed", new Class[]{EventSender.class, int.class}));
		FSSHServer.setOnAuthSucceeded(new TSSHAuthenticationSucceededEvent(this, "doSrvAuthSucceeded", new Class[]{EventSender.class, int.class}));
		FSSHServer.setOnAuthPassword(new TSSHAuthPasswordEvent(this, "doSrvAuthPassword", new Class[]{EventSender.class, String.class, String.class, TSSHAuthPasswordEventParams.class}));
		FSSHServer.setOnAuthPublicKey(new TSSHAuthPublicKeyEvent(this, "doSrvAuthPublicKey", new Class[]{EventSender.class, String.class, TElSSHKey.class, TSBBoolean.class}));
		FSSHServer.setOnAuthKeyboard(new TSSHAuthKeyboardEvent(this, "doSrvAuthKeyboard", new Class[]{EventSender.class, String.class, TElStringList.class, TSBString.class, TSBString.class, TElStringList.class, TElBits.class}));
		FSSHServer.setOnAuthKeyboardResponse(new TSSHAuthKeyboardResponseEvent(this, "doSrvAuthKeyboardResponse", new Class[]{EventSender.class, TElStringList.class, TElStringList.class, TSBString.class, TSBString.class, TElStringList.class, TElBits.class, TSBBoolean.class}));
		FSSHServer.setOnAuthBanner(new TSSHAuthBannerEvent(this, "doSrvAuthBanner", new Class[]{EventSender.class, String.class, int.class, TSBString.class, byte[].class}));
		FSSHServer.setOnAuthHostbased(new TSSHAuthHostbasedEvent(this, "doSrvAuthHostbased", new Class[]{EventSender.class, String.class, String.class, String.class, TElSSHKey.class, TSBBoolean.class}));
		FSSHServer.setOnAuthPasswordChange(new TSSHAuthPasswordChangeEvent(this, "doSrvAuthPasswordChange", new Class[]{EventSender.class, String.class, String.class, String.class, TSBBoolean.class}));
		FSSHServer.setOnFurtherAuthNeeded(new TSSHFurtherAuthNeededEvent(this, "doSrvFurtherAuthNeeded", new Class[]{EventSender.class, String.class, TSBBoolean.class}));
		FSSHServer.setOnSend(new TSSHSendEvent(this, "doSrvSend", new Class[]{EventSender.class, byte[].class}));
		FSSHServer.setOnReceive(new TSSHReceiveEvent(this, "doSrvReceive", new Class[]{EventSender.class, byte[].class, int.class, TSBInteger.class}));
		FSSHServer.setOnOpenConnection(new TSSHOpenConnectionEvent(this, "doSrvOpen", new Class[]{EventSender.class}));
		FSSHServer.setOnCloseConnection(new TSSHCloseConnectionEvent(this, "doSrvClose", new Class[]{EventSender.class}));
		FSSHServer.setOnError(new TSSHErrorEvent(this, "doSrvError", new Class[]{EventSender.class, int.class}));
		FSSHServer.setOnOpenShell(new TSSHOpenShellEvent(this, "doSrvOpenShell", new Class[]{EventSender.class, TElSSHTunnelConnection.class}));
		FSSHServer.setOnOpenCommand(new TSSHOpenCommandEvent(this, "doSrvOpenCommand", new Class[]{EventSender.class, TElSSHTunnelConnection.class, String.class}));
		FSSHServer.setOnOpenSubsystem(new TSSHOpenSubsystemEvent(this, "doSrvOpenSubsystem", new Class[]{EventSender.class, TElSSHTunnelConnection.class, String.class}));
		FSSHServer.setOnBeforeOpenClientForwarding(new TSSHBeforeOpenClientForwardingEvent(this, "doSrvBeforeOpenClientForwarding", new Class[]{EventSender.class, String.class, int.class, String.class, int.class, TSBBoolean.class}));
		FSSHServer.setOnOpenClientForwarding(new TSSHOpenClientForwardingEvent(this, "doSrvOpenClientForwarding", new Class[]{EventSender.class, TElSSHTunnelConnection.class, String.class, int.class, String.class, int.class}));
		FSSHServer.setOnOpenServerForwarding(new TSSHOpenServerForwardingEvent(this, "doSrvOpenServerForwarding", new Class[]{EventSender.class, TElSSHTunnelConnection.class}));
		FSSHServer.setOnServerForwardingFailed(new TSSHServerForwardingFailedEvent(this, "doSrvServerForwardingFailed", new Class[]{EventSender.class, EventSender.class}));
		FSSHServer.setOnServerForwardingRequest(new TSSHServerForwardingRequestEvent(this, "doSrvServerForwardingRequest", new Class[]{EventSender.class, String.class, int.class, TSBBoolean.class, TSBInteger.class}));
		FSSHServer.setOnServerForwardingCancel(new TSSHServerForwardingCancelEvent(this, "doSrvServerForwardingCancel", new Class[]{EventSender.class, String.class, int.class}));
		FSSHServer.setOnBeforeOpenShell(new TSSHBeforeOpenShellEvent(this, "doSrvBeforeOpenShell", new Class[]{EventSender.class, TElSSHTunnelConnection.class, TSBBoolean.class}));
		FSSHServer.setOnBeforeOpenSubsystem(new TSSHBeforeOpenSubsystemEvent(this, "doSrvBeforeOpenSubsystem", new Class[]{EventSender.class, String.class, TElSSHTunnelConnection.class, TSBBoolean.class}));
		FSSHServer.setOnBeforeOpenCommand(new TSSHBeforeOpenCommandEvent(this, "doSrvBeforeOpenCommand", new Class[]{EventSender.class, TElSSHTunnelConnection.class, String.class, TSBBoolean.class}));
		FSSHServer.setOnOpenSession(new TSSHOpenSessionEvent(this, "doSrvOpenSession", new Class[]{EventSender.class, TElSSHTunnelConnection.class}));
		FSSHServer.setOnSpecialMessageReceived(new TSSHSpecialMessageEvent(this, "doSrvSpecialMessage", new Class[]{EventSender.class, int.class, byte[].class, int.class}));
		FSSHServer.setOnBeforeOpenSession(new TSSHBeforeOpenSessionEvent(this, "doSrvBeforeOpenSession", new Class[]{EventSender.class, TSBBoolean.class}));
		FSSHServer.setOnKexInitReceived(new TSSHKexInitReceivedEvent(this, "doSrvKexInitReceived", new Class[]{EventSender.class, TElStringList.class}));
		FSSHServer.setOnEnvironmentVariableReceived(new TSSHEnvironmentVariableReceivedEvent(this, "doSrvEnvironmentVariableReceived", new Class[]{EventSender.class, TElSSHTunnelConnection.class, String.class, String.class}));
		// The owner's key storage is used only when it exists and holds at least one key;
		// otherwise the owner's internal storage serves the session.
		if ((FOwner.getKeyStorage() != null) && (FOwner.getKeyStorage().getCount() > 0)) 
			FSSHServer.setKeyStorage(FOwner.getKeyStorage());
		else 
			FSSHServer.setKeyStorage(FOwner.getInternalKeyStorage());
		if (FOwner.getKexKeyStorage() != null)
			FSSHServer.setKexKeyStorage(FOwner.getKexKeyStorage());
		// These two names match the ones getInternalSubsystem recognises.
		FSSHServer.getAllowedSubsystems().add("publickey");
		FSSHServer.getAllowedSubsystems().add("publickey@vandyke.com");
		// Forced compression turns off compression algorithm index 0 and turns on indices 1 and 2.
		if (FOwner.getForceCompression()) 
		{
			FSSHServer.setCompressionAlgorithm((short)0, false);
			FSSHServer.setCompressionAlgorithm((short)1, true);
			FSSHServer.setCompressionAlgorithm((short)2, true);
		}
		FSSHServer.setSSHAuthOrder(FOwner.getSSHAuthOrder());
		// The software name set at the top stays unless the owner supplies a non-empty one.
		if (!SBStrUtils.stringIsEmpty(FOwner.getSoftwareName()))
			FSSHServer.setSoftwareName(FOwner.getSoftwareName());
		FSSHServer.setCompressionLevel(FOwner.getCompressionLevel());
		FSSHServer.setAuthenticationTypes(FOwner.getAuthenticationTypes());
		FSSHServer.setCloseIfNoActiveTunnels(FOwner.getCloseIfNoActiveTunnels());
		FSSHServer.setUseUTF8(FOwner.getUseUTF8());
		FSSHServer.setCryptoProviderManager(FOwner.getCryptoProviderManager());
		FSSHServer.setRemoteCharset(FOwner.getRemoteCharset());
		FSSHServer.setObfuscateHandshake(FOwner.getObfuscateHandshake());
		FSSHServer.setObfuscationPassword(FOwner.getObfuscationPassword());
	}

}
