/*
 * Runs one accepted SSH connection on its own thread, bridging a TElSocket to a TElSSHServer
 * protocol engine and handing engine events on to handlers configured on the owning
 * TElSimpleSSHServer. setupServer wires each engine callback to a doSrv* method and copies the
 * owner's settings, and internalExecute then opens the engine and pumps socket data into it until
 * the socket leaves state 4, the thread is terminated or a timeout fires. Most doSrv* methods
 * first write a default decision into the out-holder and then let the owner's handler change it.
 * Subsystem threads and server-forwarding listeners started by the session are kept in two
 * lock-guarded lists; they remove themselves on termination, and the session waits for both lists
 * to empty before it finishes.
 */
package obnorix.SSH.Server;

import app.crypto.support.DestructibleObject;
import app.crypto.support.MethodRecord;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.Base.ArrayList;
import obnorix.Base.SBDateUtils;
import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBThreading;
import obnorix.Base.SBUtils;
import obnorix.Base.TElBits;
import obnorix.Base.TElSharedResource;
import obnorix.Base.TElSocket;
import obnorix.Base.TElStringList;
import obnorix.Base.TNotifyEvent;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.Base.TSBInteger;
import obnorix.Base.TSBString;
import obnorix.FTPS.Server.ResultCopier;
import obnorix.SSH.SBSSHConstants;
import obnorix.SSH.TElSSHKey;
import obnorix.SSH.TElSSHPublicKeyAttributes;
import obnorix.SSH.TElSSHTunnelConnection;
import obnorix.SSH.TSBSSHPublicKeyAddEvent;
import obnorix.SSH.TSBSSHPublicKeyListAttributesEvent;
import obnorix.SSH.TSBSSHPublicKeyListEvent;
import obnorix.SSH.TSBSSHPublicKeyRemoveEvent;
import obnorix.SSH.TSBSSHPublicKeyStatusEvent;
import obnorix.SSH.TSSHAuthenticationFailedEvent;
import obnorix.SSH.TSSHAuthenticationSucceededEvent;
import obnorix.SSH.TSSHCloseConnectionEvent;
import obnorix.SSH.TSSHErrorEvent;
import obnorix.SSH.TSSHKexInitReceivedEvent;
import obnorix.SSH.TSSHOpenConnectionEvent;
import obnorix.SSH.TSSHReceiveEvent;
import obnorix.SSH.TSSHSendEvent;

public class TElSimpleSSHServerSessionThread extends TElCustomSessionThread 
{
	
	/**
	 * Largest idle gap, in tick-count units, allowed before the first authentication attempt; 0
	 * turns the check off.
	 */
	protected int FHandshakeTimeout;
	/**
	 * Tick count truncated to int, set when the session starts and refreshed on every successful
	 * send and receive, so both timeouts measure idle time rather than total session age.
	 */
	protected int FLastActivityTime;
	/**
	 * Gives the settings and handlers for every callback; setupServer and most doSrv* methods read
	 * it without a null check, so it must be set first.
	 */
	protected TElSimpleSSHServer FOwner;
	protected long FSessionId;
	protected int FSessionTimeout;
	/**
	 * Besides its data, the socket supplies the remote address and port that setSocket caches.
	 */
	protected TElSocket FSocket;
	protected TElSSHServer FSSHServer;
	/**
	 * Subsystem threads that are still running; read and written only while
	 * FSubsystemThreadsAccess is held.
	 */
	protected ArrayList FSubsystemThreads;
	protected TElSharedResource FSubsystemThreadsAccess;
	/**
	 * Listening threads for server-side forwardings; guarded by FServerForwardingsAccess and
	 * emptied by onForwardingListenerTerminate.
	 */
	protected ArrayList FServerForwardings;
	protected TElSharedResource FServerForwardingsAccess;
	/**
	 * Becomes true on the first authentication attempt, which ends the handshake timeout check in
	 * internalExecute.
	 */
	protected boolean FAuthAttempt;
	protected String FAddress;
	protected int FPort;
	/**
	 * Owned clone of the last key the client presented, whether or not it was accepted; replaced
	 * by saveClientKey and freed in cleanup.
	 */
	protected TElSSHKey FClientKey;
	/**
	 * Owned clone of the host key the engine used, captured once on the first authentication
	 * attempt.
	 */
	protected TElSSHKey FServerKey;

	/**
	 * With no owner handler the add request fails: code 1 and the text Unsupported are passed to
	 * ResultCopier.copyResults together with the error holders, and otherwise the handler fills
	 * them in. The other publickey-subsystem request methods follow the same pattern.
	 */
	public final void doPubKeyAdd(DestructibleObject sender, TElSSHKey key, TElSSHPublicKeyAttributes attributes, boolean canReplace, TSBInteger errorCode, TSBString errorMessage)
	{
		if (FOwner.getOnPubKeyAdd().method.method == null)
		{
			ResultCopier.copyResults(1, errorCode, "Unsupported", errorMessage);
		}
		else
		{
			FOwner.getOnPubKeyAdd().invoke(this, key, attributes, canReplace, errorCode, errorMessage);
		}
	}
	
	public final void doPubKeyClose(DestructibleObject sender)
	{
		if (FOwner.getOnPubKeyClose().method.method != null)
		{
			FOwner.getOnPubKeyClose().invoke(this);
		}
	}
	
	public final void doPubKeyList(DestructibleObject sender, ArrayList keys, ArrayList attributes, TSBInteger errorCode, TSBString errorMessage)
	{
		if (FOwner.getOnPubKeyList().method.method == null)
		{
			ResultCopier.copyResults(1, errorCode, "Unsupported", errorMessage);
		}
		else
		{
			FOwner.getOnPubKeyList().invoke(this, keys, attributes, errorCode, errorMessage);
		}
	}
	
	public final void doPubKeyListAttributes(DestructibleObject sender, TElStringList algorithmList, TElBits flagList, TSBInteger errorCode, TSBString errorMessage)
	{
		if (FOwner.getOnPubKeyListAttributes().method.method == null)
		{
			ResultCopier.copyResults(1, errorCode, "Unsupported", errorMessage);
		}
		else
		{
			FOwner.getOnPubKeyListAttributes().invoke(this, algorithmList, flagList, errorCode, errorMessage);
		}
	}
	
	public final void doPubKeyOpen(DestructibleObject sender)
	{
		if (FOwner.getOnPubKeyOpen().method.method != null)
		{
			FOwner.getOnPubKeyOpen().invoke(this);
		}
	}
	
	public final void doPubKeyRemove(DestructibleObject sender, TElSSHKey key, TSBInteger errorCode, TSBString errorMessage)
	{
		if (FOwner.getOnPubKeyRemove().method.method == null)
		{
			ResultCopier.copyResults(1, errorCode, "Unsupported", errorMessage);
		}
		else
		{
			FOwner.getOnPubKeyRemove().invoke(this, key, errorCode, errorMessage);
		}
	}
	
	/**
	 * Status notifications expect no reply, so when no handler is set nothing is done.
	 */
	public final void doPubKeyStatus(DestructibleObject sender, int resultCode, String resultMessage, String languageTag)
	{
		if (FOwner.getOnPubKeyStatus().method.method != null)
		{
			FOwner.getOnPubKeyStatus().invoke(this, resultCode, resultMessage, languageTag);
		}
	}
	
	/**
	 * Called on every authentication attempt; allow starts as true and the owner's handler may set
	 * it to false.
	 */
	public final void doSrvAuthAttempt(DestructibleObject sender, String userName, int method, TSBBoolean allow)
	{
		try	
		{			
			// Takes a copy of the host key in use only the first time (FServerKey still null), and
			// only when the index lies inside the key storage; e.g. index 1 with a count of 2
			// passes, while -1 or a count of 1 skips it.
			if (FSSHServer.getUsedServerKeyIndex() >= 0 && FSSHServer.getKeyStorage() != null && 
				FSSHServer.getKeyStorage().getCount() > FSSHServer.getUsedServerKeyIndex() && FServerKey == null)
				saveServerKey(FSSHServer.getKeyStorage().getKey(FSSHServer.getUsedServerKeyIndex()));
		}
		catch(Throwable e)
		{
		}
		
		TSBBoolean.assign(true).fpcDeepCopy(allow);
		// Set before the handler runs so the handshake timeout stops even if the handler rejects
		// the attempt.
		FAuthAttempt = true;
		if (FOwner.getOnAuthAttempt().method.method != null)
		{
			FOwner.getOnAuthAttempt().invoke(this, userName, method, allow);
		}
	}
	
	public final void doSrvAuthBanner(DestructibleObject sender, String userName, int numPrompts, TSSHAuthBannerEventParams result)
	{
		if (FOwner.getOnAuthBanner().method.method != null)
		{
			FOwner.getOnAuthBanner().invoke(this, userName, numPrompts, result);
		}
	}
	
	public final void doSrvAuthFailed(DestructibleObject sender, int attempts)
	{
		if (FOwner.getOnAuthFailed().method.method != null)
		{
			FOwner.getOnAuthFailed().invoke(this, attempts);
		}
	}
	
	/**
	 * The key is stored before any decision, so connection info shows the offered host key even if
	 * host-based login is refused; result starts false and only the owner's handler can grant it.
	 */
	public final void doSrvAuthHostbased(DestructibleObject sender, String userName, String clientHostName, String clientUserName, TElSSHKey key, TSBBoolean result)
	{
		if (key != null)
		{
			saveClientKey(key);
		}
			
		TSBBoolean.assign(false).fpcDeepCopy(result);
		if (FOwner.getOnAuthHostbased().method.method != null)
		{
			FOwner.getOnAuthHostbased().invoke(this, userName, clientHostName, clientUserName, key, result);
		}
	}

	public final void doSrvAuthKeyboard(DestructibleObject sender, String userName, TElStringList prompts, TSBString name, TSBString instruction, TElStringList echoes, TElBits showResponses)
	{
		if (FOwner.getOnAuthKeyboard().method.method != null)
		{
			FOwner.getOnAuthKeyboard().invoke(this, userName, prompts, name, instruction, echoes, showResponses);
		}
	}

	/**
	 * Keyboard-interactive answers are rejected unless the owner's handler sets result to true.
	 */
	public final void doSrvAuthKeyboardResponse(DestructibleObject sender, TElStringList responses, TElStringList prompts, TSBString name, TSBString instruction, TElStringList echoes, TElBits showResponses, TSBBoolean result)
	{
		TSBBoolean.assign(false).fpcDeepCopy(result);
		if (FOwner.getOnAuthKeyboardResponse().method.method != null)
		{
			FOwner.getOnAuthKeyboardResponse().invoke(this, responses, prompts, name, instruction, echoes, showResponses, result);
		}
	}
	
	public final void doSrvAuthPassword(DestructibleObject sender, String userName, String password, TSSHAuthPasswordEventParams accept)
	{
		// The default verdict comes from the owner's user list; the handler sees it already filled
		// in and may override it.
		accept.Accept = FOwner.getUsers().isValidPassword(userName, password);
		if (FOwner.getOnAuthPassword().method.method != null)
		{
			FOwner.getOnAuthPassword().invoke(this, userName, password, accept);
		}
	}
	
	public final void doSrvAuthPasswordChange(DestructibleObject sender, String userName, String oldPassword, String newPassword, TSBBoolean result)
	{
		// Password changes are refused by default.
		TSBBoolean.assign(false).fpcDeepCopy(result);
		if (FOwner.getOnAuthPasswordChange().method.method != null)
		{
			FOwner.getOnAuthPasswordChange().invoke(this, userName, oldPassword, newPassword, result);
		}
	}
	
	/**
	 * As with host-based login, the key is recorded before it is checked, and the default verdict
	 * comes from the owner's user list.
	 */
	public final void doSrvAuthPublicKey(DestructibleObject sender, String userName, TElSSHKey key, TSBBoolean result)
	{
		if (key != null)
		{
			saveClientKey(key);
		}
		
		TSBBoolean.assign(FOwner.getUsers().isValidSSHKey(userName, key)).fpcDeepCopy(result);
		if (FOwner.getOnAuthPublicKey().method.method != null)
		{
			FOwner.getOnAuthPublicKey().invoke(this, userName, key, result);
		}
	}
	
	public final void doSrvAuthSucceeded(DestructibleObject sender, int attempts)
	{
		if (FOwner.getOnAuthSucceeded().method.method != null)
		{
			FOwner.getOnAuthSucceeded().invoke(this, attempts);
		}
	}
	
	/**
	 * The owner's AllowClientForwarding flag gives the default; the handler may change allow, and
	 * the forwarded user name or port through their holders.
	 */
	public final void doSrvBeforeOpenClientForwarding(DestructibleObject sender, TSBString userName, TSBInteger port, String originatorAddress, int originatorPort, TSBBoolean allow)
	{
		TSBBoolean.assign(FOwner.getAllowClientForwarding()).fpcDeepCopy(allow);
		if (FOwner.getOnBeforeOpenClientForwarding().method.method != null)
		{
			FOwner.getOnBeforeOpenClientForwarding().invoke(this, userName, port, originatorAddress, originatorPort, allow);
		}
	}
	
	public final void doSrvBeforeOpenCommand(DestructibleObject sender, TElSSHTunnelConnection connection, TSBString command, TSBBoolean allow)
	{
		TSBBoolean.assign(FOwner.getAllowCommand()).fpcDeepCopy(allow);
		if (FOwner.getOnBeforeOpenCommand().method.method != null)
		{
			FOwner.getOnBeforeOpenCommand().invoke(this, connection, command, allow);
		}
	}
	
	/**
	 * Unlike the other before-open checks, allow is left as the engine passed it, since this
	 * method writes no default.
	 */
	public final void doSrvBeforeOpenSession(DestructibleObject sender, TSBBoolean allow)
	{
		if (FOwner.getOnBeforeOpenSession().method.method != null)
		{
			FOwner.getOnBeforeOpenSession().invoke(this, allow);
		}
	}
	
	public final void doSrvBeforeOpenShell(DestructibleObject sender, TElSSHTunnelConnection connection, TSBBoolean allow)
	{
		TSBBoolean.assign(FOwner.getAllowShell()).fpcDeepCopy(allow);
		if (FOwner.getOnBeforeOpenShell().method.method != null)
		{
			FOwner.getOnBeforeOpenShell().invoke(this, connection, allow);
		}
	}
		
	/**
	 * Subsystems are allowed by default, and the handler may refuse a given name.
	 */
	public final void doSrvBeforeOpenSubsystem(DestructibleObject sender, TSBString subsystemName, TElSSHTunnelConnection connection, TSBBoolean allow)
	{
		TSBBoolean.assign(true).fpcDeepCopy(allow);
		if (FOwner.getOnBeforeOpenSubsystem().method.method != null)
		{
			FOwner.getOnBeforeOpenSubsystem().invoke(this, subsystemName, connection, allow);
		}
	}
	
	/**
	 * The socket is closed gracefully only while it still reports state 4, so a socket closed
	 * earlier is not touched again.
	 */
	public final void doSrvClose(DestructibleObject sender)
	{
		if (FSocket != null && FSocket.getState() == 4)
		{
			FSocket.close(false);
		}
		if (FOwner.getOnCloseConnection().method.method != null)
		{
			FOwner.getOnCloseConnection().invoke(this);
		}
	}

	public final void doSrvEnvironmentVariableReceived(DestructibleObject sender, TElSSHTunnelConnection connection, String name, String value)
	{
		if (FOwner.getOnEnvironmentVariableReceived().method.method != null)
		{
			FOwner.getOnEnvironmentVariableReceived().invoke(this, connection, name, value);
		}
	}

	public final void doSrvError(DestructibleObject sender, int errorCode)
	{
		if (FOwner.getOnError().method.method != null)
		{
			FOwner.getOnError().invoke(this, errorCode);
		}
	}

	public final void doSrvFurtherAuthNeeded(DestructibleObject sender, String userName, TSBBoolean furtherNeeded)
	{
		if (FOwner.getOnFurtherAuthNeeded().method.method != null)
		{
			FOwner.getOnFurtherAuthNeeded().invoke(this, userName, furtherNeeded);
		}
	}

	public final void doSrvKexInitReceived(DestructibleObject sender, TElStringList baseAlgorithmList)
	{
		if (FOwner.getOnKexInitReceived().method.method != null)
		{
			FOwner.getOnKexInitReceived().invoke(this, baseAlgorithmList);
		}
	}

	public final void doSrvOpen(DestructibleObject sender)
	{
		if (FOwner.getOnOpenConnection().method.method != null)
		{
			FOwner.getOnOpenConnection().invoke(this);
		}
	}
	
	/**
	 * Starts a thread that carries the forwarded channel to address:port. The thread is entered in
	 * FSubsystemThreads before resume, so onThreadTerminate always finds an entry to remove, and
	 * it frees itself when done.
	 */
	public final void doSrvOpenClientForwarding(DestructibleObject sender, TElSSHTunnelConnection connection, String address, int port, String originatorAddress, int originatorPort)
	{
		TElSSHSubsystemThread aThread;
		aThread = new TElSSHSubsystemThread(new TElClientTCPForwardingSSHSubsystemHandler(connection, true), connection, true);
		((TElClientTCPForwardingSSHSubsystemHandler)aThread.getHandler()).setHost(address);
		((TElClientTCPForwardingSSHSubsystemHandler)aThread.getHandler()).setPort(port);
		aThread.setOnTerminateSubsystem(new TNotifyEvent(this, "onThreadTerminate", new Class[]{DestructibleObject.class}));
		aThread.setFreeOnTerminate(true);
		FSubsystemThreadsAccess.waitToWrite();
		try	
		{
			FSubsystemThreads.add_2(aThread);
		}
		finally
		{
			FSubsystemThreadsAccess.done();
		}
		// Resumed only after it is listed, so that termination cannot run before registration.
		aThread.resume();
		
		if (FOwner.getOnOpenClientForwarding().method.method != null)
		{
			FOwner.getOnOpenClientForwarding().invoke(this, connection, address, port, originatorAddress, originatorPort);
		}
	}
	
	public final void doSrvOpenCommand(DestructibleObject sender, TElSSHTunnelConnection connection, String command)
	{
		if (FOwner.getOnOpenCommand().method.method != null)
			FOwner.getOnOpenCommand().invoke(this, connection, command);
	}

	/**
	 * The connection's data object must already be a TElSimpleSSHServerForwardingSessionThread; it
	 * is given the tunnel and started before the handler is told.
	 */
	public final void doSrvOpenServerForwarding(DestructibleObject sender, TElSSHTunnelConnection connection)
	{
		((TElSimpleSSHServerForwardingSessionThread)connection.getData()).setConnection(connection);
		((TElSimpleSSHServerForwardingSessionThread)connection.getData()).resume();
			
		if (FOwner.getOnOpenServerForwarding().method.method != null)
		{
			FOwner.getOnOpenServerForwarding().invoke(this, connection);
		}
	}

	public final void doSrvOpenSession(DestructibleObject sender, TElSSHTunnelConnection connection)
	{
		if (FOwner.getOnOpenSession().method.method != null)
		{
			FOwner.getOnOpenSession().invoke(this, connection);
		}
	}
	
	public final void doSrvOpenShell(DestructibleObject sender, TElSSHTunnelConnection connection)
	{
		if (FOwner.getOnOpenShell().method.method != null)
			FOwner.getOnOpenShell().invoke(this, connection);
	}

	/**
	 * Subsystems built in (the publickey names) get their own thread, registered like a client
	 * forwarding; any other name goes to the owner's OnOpenSubsystem handler, which is then
	 * responsible for the channel.
	 */
	public void doSrvOpenSubsystem(DestructibleObject sender, TElSSHTunnelConnection connection, String subsystemName)
		throws ClassNotFoundException
	{
		TElSSHSubsystemThread aThread = getInternalSubsystem(connection, subsystemName);
		if (aThread == null)
		{
			if (FOwner.getOnOpenSubsystem().method.method != null)
			{
				FOwner.getOnOpenSubsystem().invoke(this, connection, subsystemName);
			}
		}
		else
		{
			aThread.setOnTerminateSubsystem(new TNotifyEvent(this, "onThreadTerminate", new Class[]{DestructibleObject.class}));
			aThread.setFreeOnTerminate( true);
			FSubsystemThreadsAccess.waitToWrite();
			try	
			{
				FSubsystemThreads.add_2(aThread);
			}
			finally
			{
				FSubsystemThreadsAccess.done();
			}
			aThread.resume();
		}
	}
	
	/**
	 * Gives the engine at most maxLength bytes, but only when the socket is readable right away;
	 * otherwise resultLength is left as passed.
	 */
	public final void doSrvReceive(DestructibleObject sender, byte[] buffer, int maxLength, TSBInteger resultLength)
	{
		if (FSocket.canReceive(0))
		{
			int ec = FSocket.receive(buffer, maxLength, resultLength);
			// Any receive error, or a read of zero bytes, is treated as the peer being gone and
			// closes the socket.
			if (ec == 0 && !TSBInteger.equal(resultLength, 0))
				FLastActivityTime = (int)SBDateUtils.getTickCount();
			else
				FSocket.close(true);
		}
	}
	
	/**
	 * Blocks until the whole buffer is written or the socket leaves state 4; a null or empty
	 * buffer sends nothing.
	 */
	public final void doSrvSend(DestructibleObject sender, byte[] buffer)
	{
		int sent, length, offset;
		if (buffer != null)
			length = buffer.length;
		else
			length = 0;

		if (FSocket != null)
		{
			sent = 0;
			offset = 0;
			while ((length > 0) && (FSocket.getState() == 4))
			{
				if (FSocket.canSend(0))
				{
					// The one-element array carries send's written count back out, e.g. 100 bytes
					// with 60 sent leaves offset 60 and length 40 for the next pass.
					int[] aRef1 = new int[]{sent};
					int ec = FSocket.send(buffer, offset, length, aRef1);
					sent = aRef1[0];
					// Ends only when an error comes with zero bytes written; an error that still
					// wrote some bytes lets the loop continue with the rest.
					if (ec != 0 && sent == 0)
					{
						FSocket.close(true);
						return;
					}

					offset += sent;
					length = length - sent;
					FLastActivityTime = (int)SBDateUtils.getTickCount();
				}
				else
					SBThreading.sleep(1);
			}
		}
	}
	
	/**
	 * Stops the first listener whose socket matches both address and port; the list entry itself
	 * is removed later by onForwardingListenerTerminate, so a read lock is enough here.
	 */
	public final void doSrvServerForwardingCancel(DestructibleObject sender, String address, int port)
	{
		FServerForwardingsAccess.waitToRead();
		try	
		{
			int h, i;
			h = FServerForwardings.getCount() - 1;
			i = -1;

			// With an empty list h is -1 and the loop is skipped; otherwise i runs 0..h inclusive.
			if (h >= 0)
				do 
				{
					i++;
					if (((TElSimpleSSHServerForwardingListeningThread)FServerForwardings.getItem(i)).getSocket().getAddress().equals(address) &&
						((TElSimpleSSHServerForwardingListeningThread)FServerForwardings.getItem(i)).getSocket().getPort() == port)
					{
						((TElSimpleSSHServerForwardingListeningThread)FServerForwardings.getItem(i)).terminate();
						break;
					}
				} 
				while (!(i >= h));
		}
		finally
		{
			FServerForwardingsAccess.done();
		}
		if (FOwner.getOnServerForwardingCancel().method.method != null)
		{
			FOwner.getOnServerForwardingCancel().invoke(this, address, port);
		}
	}

	/**
	 * Reads the endpoints before terminating the handler; a session with no socket reports empty
	 * addresses and zero ports.
	 */
	public final void doSrvServerForwardingFailed(DestructibleObject sender, DestructibleObject sessionThread)
	{
		String boundAddress, address;
		int boundPort, port;
	
		if (((TElSimpleSSHServerForwardingSessionThread)sessionThread).FSocket == null)
		{
			boundAddress = "";
			boundPort = 0;
			address = "";
			port = 0;
		}
		else
		{
			boundAddress = ((TElSimpleSSHServerForwardingSessionThread)sessionThread).FSocket.getBoundAddress();
			boundPort = ((TElSimpleSSHServerForwardingSessionThread)sessionThread).FSocket.getBoundPort();
			address = ((TElSimpleSSHServerForwardingSessionThread)sessionThread).FSocket.getAddress();
			port = ((TElSimpleSSHServerForwardingSessionThread)sessionThread).FSocket.getPort();
		}
		
		( (TElSimpleSSHServerForwardingSessionThread)sessionThread).getHandler().terminate();
		if (FOwner.getOnServerForwardingFailed().method.method != null)
		{
			FOwner.getOnServerForwardingFailed().invoke(this, boundAddress, boundPort, address, port);
		}
	}

	/**
	 * allow starts from AllowServerForwarding and boundPort from the requested port, and the
	 * handler may change both; e.g. a request for port 0 can be answered with a concrete port
	 * before listening starts.
	 */
	public final void doSrvServerForwardingRequest(DestructibleObject sender, String address, int port, TSBBoolean allow, TSBInteger boundPort)
	{
		TElSimpleSSHServerForwardingListeningThread thread;
		TSBBoolean.assign(FOwner.getAllowServerForwarding()).fpcDeepCopy(allow);
		TSBInteger.assign(port).fpcDeepCopy(boundPort);
		if (FOwner.getOnServerForwardingRequest().method.method != null)
		{
			FOwner.getOnServerForwardingRequest().invoke(this, address, port, allow, boundPort);
		}
		
		// Reads the final allow value, after any change by the handler.
		if (TSBBoolean.assign(allow))
		{
			thread = new TElSimpleSSHServerForwardingListeningThread();
			try	
			{
				// The listener binds to the requested address and the final bound port, follows
				// the owner's dual-stack setting, and reports accepts and terminations back to
				// this session.
				thread.setOwner(getOwner());
				thread.getSocket().getListenBinding().setLocalIntfAddress(address);
				thread.getSocket().getListenBinding().setPort(TSBInteger.assign(boundPort));
				thread.getSocket().getListenBinding().setDualStack(getOwner().getSocketSettings().getDualStack());
				thread.setFreeOnTerminate(true);
				thread.setSSHServer(FSSHServer);
				thread.setOnSessionTerminate(new TNotifyEvent(this, "onForwardingListenerTerminate", new Class[]{DestructibleObject.class}));
				thread.setOnAccept(new TSBSimpleSSHServerForwardingThreadAcceptEvent(this, "onForwardingListenerAccept", new Class[]{DestructibleObject.class, TElSocket.class, TSBBoolean.class}));
				thread.setOnForwardingSessionTerminate(new TSBSimpleSSHServerForwardingThreadSessionTerminateEvent(this, "onForwardingListenerSessionTerminate", new Class[]{DestructibleObject.class, TElSimpleSSHServerForwardingSessionThread.class}));
				FServerForwardingsAccess.waitToWrite();
				try	
				{
					FServerForwardings.add_2(thread);
				}
				finally
				{
					FServerForwardingsAccess.done();
				}
				// Started only after it is listed, as with subsystem threads.
				thread.resume();
			}
			catch (Exception E)
			{
				
				// Logged only when a dumper exists and its level is not the first one.
				if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
					SBDumper.Dumper.writeException(TSBDumperDetailLevel.ddlDebug, "", "SSHServer", "SBSimpleSSHServer", "TElSimpleSSHServerSessionThread", "DoSrvServerForwardingRequest", E);
				// Frees the half-built listener and turns the request into a refusal so the client
				// is not told it succeeded.
				Object[] tempObject0 = {thread};
				SBUtils.freeAndNil(tempObject0);
				thread = (TElSimpleSSHServerForwardingListeningThread)tempObject0[0];
				TSBBoolean.assign(false).fpcDeepCopy(allow);
			}
		}
	}

	public final void doSrvSpecialMessage(DestructibleObject sender, int messageType, byte[] messageBody, int messageBodyLength)
	{
		if (FOwner.getOnSpecialMessageReceived().method.method != null)
		{
			FOwner.getOnSpecialMessageReceived().invoke(this, messageType, messageBody, messageBodyLength);
		}
	}
	
	/**
	 * Runs for each connection accepted on a forwarding listener; AllowServerForwarding is the
	 * default and the handler may reject a single socket.
	 */
	public final void onForwardingListenerAccept(DestructibleObject sender, TElSocket socket, TSBBoolean allowConnection)
	{
		TSBBoolean.assign(FOwner.getAllowServerForwarding()).fpcDeepCopy(allowConnection);
		if (FOwner.getOnBeforeOpenServerForwarding().method.method != null)
		{
			FOwner.getOnBeforeOpenServerForwarding().invoke(this, socket, allowConnection);
		}
	}
	
	public final void onForwardingListenerSessionTerminate(DestructibleObject sender, TElSimpleSSHServerForwardingSessionThread sessionThread)
	{
		if (FOwner.getOnCloseServerForwarding().method.method != null)
		{
			FOwner.getOnCloseServerForwarding().invoke(this, sessionThread.getConnection(), sessionThread.getSocket());
		}
	}
	
	/**
	 * Removing listeners here is what lets the shutdown wait in internalExecute end.
	 */
	public final void onForwardingListenerTerminate(DestructibleObject sender)
	{
		FServerForwardingsAccess.waitToWrite();
		try	
		{
			FServerForwardings.remove(sender);
		}
		finally
		{
			FServerForwardingsAccess.done();
		}
	}
	
	/**
	 * Reports the end of a client TCP forwarding to the owner, then always drops the thread from
	 * FSubsystemThreads, even if the handler throws.
	 */
	public final void onThreadTerminate(DestructibleObject sender)
	{
        try {

            if (sender instanceof TElSSHSubsystemThread) {
                if (((TElSSHSubsystemThread) sender).getHandler() instanceof TElClientTCPForwardingSSHSubsystemHandler) {
                    if ((FOwner.getOnCloseClientForwarding().method.method != null)) {
                        String OrigHost;
                        int Port;
                        // Originator host and port are known only for server tunnel connections;
                        // for others empty and 0 are reported.
                        if (!(((TElClientTCPForwardingSSHSubsystemHandler)((TElSSHSubsystemThread) sender).getHandler()).getConnection() instanceof TElSSHServerTunnelConnection)) {
                            OrigHost = "";
                            Port = 0;
                        } else {
                            OrigHost = ((TElSSHServerTunnelConnection) ((TElClientTCPForwardingSSHSubsystemHandler)((TElSSHSubsystemThread) sender).getHandler()).getConnection()).getPortForwardingOrigHost();
                            Port = ((TElSSHServerTunnelConnection) ((TElClientTCPForwardingSSHSubsystemHandler)((TElSSHSubsystemThread) sender).getHandler()).getConnection()).getPortForwardingOrigPort();
                        }
                        FOwner.getOnCloseClientForwarding().invoke(this,
                            ((TElClientTCPForwardingSSHSubsystemHandler)((TElSSHSubsystemThread) sender).getHandler()).getConnection(),
                            ((TElClientTCPForwardingSSHSubsystemHandler)((TElSSHSubsystemThread) sender).getHandler()).getHost(),
                            ((TElClientTCPForwardingSSHSubsystemHandler)((TElSSHSubsystemThread) sender).getHandler()).getPort(),
                            OrigHost, Port);
                    }
                }
            }
		}
		finally
		{
			FSubsystemThreadsAccess.waitToWrite();
			try	
			{
				FSubsystemThreads.remove(sender);
			}
			finally
			{
				FSubsystemThreadsAccess.done();
			}
		}
	}
	
	/**
	 * Passes true, the same flag the other constructor calls createSuspended, and creates the
	 * engine and both guarded lists the session needs.
	 */
	public TElSimpleSSHServerSessionThread()
	{
		super(true);
		this.FSSHServer = new TElSSHServer();
		this.FSubsystemThreads = new ArrayList();
		this.FSubsystemThreadsAccess = new TElSharedResource();
		this.FServerForwardings = new ArrayList();
		this.FServerForwardingsAccess = new TElSharedResource();
		this.FAuthAttempt = false;
		this.FAddress = "";
		this.FPort = 0;
		this.FClientKey = (TElSSHKey)null;
		this.FServerKey = (TElSSHKey)null;
	}
	
	@Override
	public void Destroy()
	{
		super.Destroy();
	}
	
	/**
	 * Frees the locks, lists, engine and both key copies, setting each field to null, before the
	 * base class cleanup runs.
	 */
	@Override
	public void cleanup() {
		Object[] tempObject0 = {FServerForwardingsAccess};
		SBUtils.freeAndNil(tempObject0);
	    FServerForwardingsAccess = (TElSharedResource)tempObject0[0];
	    tempObject0 = new Object[]{FServerForwardings};
	    SBUtils.freeAndNil(tempObject0);
	    FServerForwardings = (ArrayList)tempObject0[0];
	    tempObject0 = new Object[]{FSubsystemThreadsAccess};
	    SBUtils.freeAndNil(tempObject0);
	    FSubsystemThreadsAccess = (TElSharedResource)tempObject0[0];
	    tempObject0 = new Object[]{FSubsystemThreads};
	    SBUtils.freeAndNil(tempObject0);
	    FSubsystemThreads = (ArrayList)tempObject0[0];
	    tempObject0 = new Object[]{FSSHServer};
	    SBUtils.freeAndNil(tempObject0);
	    FSSHServer = (TElSSHServer)tempObject0[0];
	    tempObject0 = new Object[]{FClientKey};
	    SBUtils.freeAndNil(tempObject0);
	    FClientKey = (TElSSHKey)tempObject0[0];
	    tempObject0 = new Object[]{FServerKey};
	    SBUtils.freeAndNil(tempObject0);
	    FServerKey = (TElSSHKey)tempObject0[0]; super.cleanup();
	}
	
	/**
	 * Copies the session details into connectionInfo; the keys are cloned, so the caller gets
	 * copies that stay valid after cleanup frees this session's keys.
	 */
	public final void getConnectionInfo(TElSimpleSSHServerConnectionInfo connectionInfo)
	{
		connectionInfo.FAddress = FAddress;
		connectionInfo.FPort = FPort;
		if (FSSHServer != null)
		{
			connectionInfo.FEncryptionAlgorithmCS = FSSHServer.getEncryptionAlgorithmClientToServer();
			int aRef1 = FSSHServer.getEncryptionAlgorithmServerToClient();	
			connectionInfo.FEncryptionAlgorithmSC = (short)aRef1;						
			int aRef2 = connectionInfo.FEncryptionAlgorithmCS;	
			// Only algorithm values 0..36 index SSH2CipherKeyLengths; anything else reports 0 key
			// bits.
			if (aRef2 < 0 || aRef2 > 36)
			{
				connectionInfo.FEncryptionKeyBitsCS = 0;
			}
			else
				connectionInfo.FEncryptionKeyBitsCS = (int)(SBSSHConstants.SSH2CipherKeyLengths[aRef2] << 3);
			int aRef3 = connectionInfo.FEncryptionAlgorithmSC;
			if ((aRef3 < 0) || (aRef3 > 36))
			{
				connectionInfo.FEncryptionKeyBitsSC = 0;
			}
			else
				connectionInfo.FEncryptionKeyBitsSC = (int)(SBSSHConstants.SSH2CipherKeyLengths[aRef3] << 3);
			connectionInfo.FMacAlgorithmCS = FSSHServer.getMacAlgorithmClientToServer();
			connectionInfo.FMacAlgorithmSC = FSSHServer.getMacAlgorithmServerToClient();
			connectionInfo.FCompressionAlgorithmCS = FSSHServer.getCompressionAlgorithmClientToServer();
			connectionInfo.FCompressionAlgorithmSC = FSSHServer.getCompressionAlgorithmServerToClient();
			connectionInfo.FKexAlgorithm = FSSHServer.getKexAlgorithm();
			connectionInfo.FKexBits = FSSHServer.getKexBits();
			connectionInfo.FPublicKeyAlgorithm = FSSHServer.getPublicKeyAlgorithm();
			// Always reports protocol version 2.
			connectionInfo.FVersion = 2;
			if (FClientKey != null)
				connectionInfo.FClientKey = FClientKey.cloneKey();
			if (FServerKey != null)
				connectionInfo.FServerKey = FServerKey.cloneKey();
			connectionInfo.FClientSoftwareName = FSSHServer.getClientSoftwareName();
			connectionInfo.FKexLines = FSSHServer.getKexLines();
			connectionInfo.FTotalBytesSent = FSSHServer.getTotalBytesSent();
			connectionInfo.FTotalBytesReceived = FSSHServer.getTotalBytesReceived();
		}
	}

	public int getHandshakeTimeout()
	{
		return FHandshakeTimeout;
	}

	/**
	 * Returns null for any name other than the two publickey names; the caller treats null as "not
	 * built in".
	 */
	public TElSSHSubsystemThread getInternalSubsystem(TElSSHTunnelConnection connection, String subsystemName)
	throws ClassNotFoundException
	{
		TElSSHSubsystemThread result = null;
			
		try	
		{
			result = null;

			if ((SBStrUtils.compareStr(subsystemName, "publickey") == 0) || (SBStrUtils.compareStr(subsystemName, "publickey@vandyke.com") == 0))
			{
				// Each of the seven publickey-subsystem events is routed to the matching doPubKey*
				// method, so requests reach the owner's handlers with this session as sender.
				result = new TElSSHSubsystemThread(new TElPublicKeySSHSubsystemHandler(connection, true), connection, true);
				((TElPublicKeySSHSubsystemHandler)result.getHandler()).getServer().setOnOpen(new TNotifyEvent(this, "doPubKeyOpen", new Class[]{DestructibleObject.class}));
				((TElPublicKeySSHSubsystemHandler)result.getHandler()).getServer().setOnClose(new TNotifyEvent(this, "doPubKeyClose", new Class[]{DestructibleObject.class}));
				((TElPublicKeySSHSubsystemHandler)result.getHandler()).getServer().setOnStatus(new TSBSSHPublicKeyStatusEvent(this, "doPubKeyStatus", new Class[]{DestructibleObject.class, int.class, String.class, String.class}));
				((TElPublicKeySSHSubsystemHandler)result.getHandler()).getServer().setOnAdd(new TSBSSHPublicKeyAddEvent(this, "doPubKeyAdd", new Class[]{DestructibleObject.class, TElSSHKey.class, TElSSHPublicKeyAttributes.class, boolean.class, TSBInteger.class, TSBString.class}));
				((TElPublicKeySSHSubsystemHandler)result.getHandler()).getServer().setOnRemove(new TSBSSHPublicKeyRemoveEvent(this, "doPubKeyRemove", new Class[]{DestructibleObject.class, TElSSHKey.class, TSBInteger.class, TSBString.class}));
				((TElPublicKeySSHSubsystemHandler)result.getHandler()).getServer().setOnList(new TSBSSHPublicKeyListEvent(this, "doPubKeyList", new Class[]{DestructibleObject.class, ArrayList.class, ArrayList.class, TSBInteger.class, TSBString.class}));
				((TElPublicKeySSHSubsystemHandler)result.getHandler()).getServer().setOnListAttributes(new TSBSSHPublicKeyListAttributesEvent(this, "doPubKeyListAttributes", new Class[]{DestructibleObject.class, TElStringList.class, TElBits.class, TSBInteger.class, TSBString.class}));
			}
		}
		catch(Throwable E)
		{
			// A partly built thread is freed before the error is passed on, so nothing is leaked.
			Object[] tempObject0 = {result};
			SBUtils.freeAndNil(tempObject0);
			result = (TElSSHSubsystemThread)tempObject0[0];
			throw E;
		}
		return result;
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
	 * Runs the session: opens the engine, pumps incoming data, enforces timeouts, then shuts down
	 * and waits for every child thread to finish.
	 */
	@Override
	public void internalExecute()
	{
		int currentTime, timeout;
		boolean lsocState;

		FLastActivityTime = (int)SBDateUtils.getTickCount();

		FSSHServer.open();

		// Loop continues while the thread is not terminated and the socket reports state 4.
		while (!getTerminated() && (FSocket.getState() == 4))
		{
			try	
			{
				// Waits on the socket with a limit of 50 and lets the engine read only when data
				// is there, which calls doSrvReceive.
				if (FSocket.canReceive(50))
					FSSHServer.dataAvailable();
				else
					SBThreading.sleep(1);

				// The handshake check applies only before the first authentication attempt; e.g.
				// with a limit of 5000 and an idle gap of 6000 the session is closed.
				if (!FAuthAttempt && (FHandshakeTimeout != 0))
				{
					currentTime = (int)SBDateUtils.getTickCount();
					timeout = SBDateUtils.tickDiff(FLastActivityTime, currentTime);
					// timeouts are compared as unsigned values
					if (Integer.compareUnsigned(FHandshakeTimeout, timeout) < 0)
					{
						FSSHServer.close(true);
						FSocket.close(true);
						break;
						
					}		
				}
				
				// Applies for the whole session, also after login, whenever the limit is not 0.
				if (FSessionTimeout != 0)
				{
					currentTime = (int)SBDateUtils.getTickCount();
					timeout = SBDateUtils.tickDiff(FLastActivityTime, currentTime);
					if (Integer.compareUnsigned(FSessionTimeout, timeout) < 0)
					{
						FSSHServer.close(false);
						FSocket.close(true);
						break;
					}				
				}
			}
			catch (Exception e)
			{
				if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
					SBDumper.Dumper.writeException(TSBDumperDetailLevel.ddlDebug, "", "SSHServer", "SBSimpleSSHServer", "TElSimpleSSHServerSessionThread", "InternalExecute", e);
				// Any error stops the loop and moves on to shutdown.
				break;
			}	
		}

		try	
		{
			if (FSocket.getState() == 4 || FSSHServer.getActive())
			{
				// The engine is told whether the socket is already gone (true) or still in state 4
				// (false).
				FSSHServer.close(FSocket.getState() != 4);
			}

			if (FSocket.getState() == 4)
			{
				FSocket.close(false);
			}
		}
		catch (java.lang.Exception E)
		{
			if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
				SBDumper.Dumper.writeException(TSBDumperDetailLevel.ddlDebug, "", "SSHServer", "SBSimpleSSHServer", "TElSimpleSSHServerSessionThread", "InternalExecute", E);
		}

		// Waits until every subsystem thread has removed itself via onThreadTerminate, polling one
		// tick at a time.
		do 
		{
			FSubsystemThreadsAccess.waitToRead();
			try	
			{
				lsocState = FSubsystemThreads.getCount() == 0;
			}
			finally
			{
				FSubsystemThreadsAccess.done();
			}
			if (lsocState)
				break;
			SBThreading.sleep(1);
		} 
		while (!false);

		// Asks all listeners to stop; they leave the list through onForwardingListenerTerminate.
		FServerForwardingsAccess.waitToRead();
		try	
		{
			int h, i;
			h = FServerForwardings.getCount() - 1;
			i = -1;

			if (h >= 0)
				do 
				{
					i++;
					((TElSimpleSSHServerForwardingListeningThread)FServerForwardings.getItem(i)).terminate();
				} 
				while (!(i >= h));
		}
		finally
		{
			FServerForwardingsAccess.done();
		}

		// Returns only after the listener list is empty.
		do 
		{
			FServerForwardingsAccess.waitToRead();
			try	
			{
				lsocState = FServerForwardings.getCount() == 0;
			}
			finally
			{
				FServerForwardingsAccess.done();
			}
			if (lsocState)
				break;
			SBThreading.sleep(1);
		} 
		while (!false);
	}
	
	/**
	 * Frees the previous copy before storing a clone of the new key; a null key simply clears the
	 * field.
	 */
	public final void saveClientKey(TElSSHKey key)
	{
		if (FClientKey != null)
		{
			Object[] tempObject0 = {FClientKey};
			SBUtils.freeAndNil(tempObject0);
			FClientKey = (TElSSHKey)tempObject0[0];
		}
			
		if (key != null)
			FClientKey = key.cloneKey();
	}
	
	public final void saveServerKey(TElSSHKey key)
	{
		if (FServerKey != null)
		{
			Object[] tempObject0 = {FServerKey};
			SBUtils.freeAndNil(tempObject0);
			FServerKey = (TElSSHKey)tempObject0[0];
		}
			
		if (key != null)
			FServerKey = key.cloneKey();
	}
	
	public void setHandshakeTimeout(int value)
	{
		FHandshakeTimeout = value;
	}
	
	public void setOwner(TElSimpleSSHServer value)
	{
		FOwner = value;
	}
	
	public void setSessionId(long value)
	{
		FSessionId = value;
	}
	
	public void setSessionTimeout(int value)
	{
		FSessionTimeout = value;
	}
	
	/**
	 * Caches the remote IP and port so getConnectionInfo can report them; a null socket resets
	 * them to empty and 0.
	 */
	public final void setSocket(TElSocket value)
	{
		FSocket = value;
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
	 * Must run after setOwner and before internalExecute, since it wires every engine event to
	 * this session and copies the owner's settings into the engine.
	 */
	public void setupServer()
	{
		try	
		{
			
			FSSHServer.setSoftwareName("ObnoRix");
			FSSHServer.setOnAuthAttempt(new TSSHAuthAttemptEvent(this, "doSrvAuthAttempt", new Class[]{DestructibleObject.class, String.class, int.class, TSBBoolean.class}));
			FSSHServer.setOnAuthFailed(new TSSHAuthenticationFailedEvent(this, "doSrvAuthFailed", new Class[]{DestructibleObject.class, int.class}));
			FSSHServer.setOnAuthSucceeded(new TSSHAuthenticationSucceededEvent(this, "doSrvAuthSucceeded", new Class[]{DestructibleObject.class, int.class}));
			FSSHServer.setOnAuthPassword(new TSSHAuthPasswordEvent(this, "doSrvAuthPassword", new Class[]{DestructibleObject.class, String.class, String.class, TSSHAuthPasswordEventParams.class}));
			FSSHServer.setOnAuthPublicKey(new TSSHAuthPublicKeyEvent(this, "doSrvAuthPublicKey", new Class[]{DestructibleObject.class, String.class, TElSSHKey.class, TSBBoolean.class}));
			FSSHServer.setOnAuthKeyboard(new TSSHAuthKeyboardEvent(this, "doSrvAuthKeyboard", new Class[]{DestructibleObject.class, String.class, TElStringList.class, TSBString.class, TSBString.class, TElStringList.class, TElBits.class}));
			FSSHServer.setOnAuthKeyboardResponse(new TSSHAuthKeyboardResponseEvent(this, "doSrvAuthKeyboardResponse", new Class[]{DestructibleObject.class, TElStringList.class, TElStringList.class, TSBString.class, TSBString.class, TElStringList.class, TElBits.class, TSBBoolean.class}));
			FSSHServer.setOnAuthBanner(new TSSHAuthBannerEvent(this, "doSrvAuthBanner", new Class[]{DestructibleObject.class, String.class, int.class, TSSHAuthBannerEventParams.class}));
			FSSHServer.setOnAuthHostbased(new TSSHAuthHostbasedEvent(this, "doSrvAuthHostbased", new Class[]{DestructibleObject.class, String.class, String.class, String.class, TElSSHKey.class, TSBBoolean.class}));
			FSSHServer.setOnAuthPasswordChange(new TSSHAuthPasswordChangeEvent(this, "doSrvAuthPasswordChange", new Class[]{DestructibleObject.class, String.class, String.class, String.class, TSBBoolean.class}));
			FSSHServer.setOnFurtherAuthNeeded(new TSSHFurtherAuthNeededEvent(this, "doSrvFurtherAuthNeeded", new Class[]{DestructibleObject.class, String.class, TSBBoolean.class}));
			FSSHServer.setOnSend(new TSSHSendEvent(this, "doSrvSend", new Class[]{DestructibleObject.class, byte[].class}));
			FSSHServer.setOnReceive(new TSSHReceiveEvent(this, "doSrvReceive", new Class[]{DestructibleObject.class, byte[].class, int.class, TSBInteger.class}));
			FSSHServer.setOnOpenConnection(new TSSHOpenConnectionEvent(this, "doSrvOpen", new Class[]{DestructibleObject.class}));
			FSSHServer.setOnCloseConnection(new TSSHCloseConnectionEvent(this, "doSrvClose", new Class[]{DestructibleObject.class}));
			FSSHServer.setOnError(new TSSHErrorEvent(this, "doSrvError", new Class[]{DestructibleObject.class, int.class}));
			FSSHServer.setOnOpenShell(new TSSHOpenShellEvent(this, "doSrvOpenShell", new Class[]{DestructibleObject.class, TElSSHTunnelConnection.class}));
			FSSHServer.setOnOpenCommand(new TSSHOpenCommandEvent(this, "doSrvOpenCommand", new Class[]{DestructibleObject.class, TElSSHTunnelConnection.class, String.class}));
			FSSHServer.setOnOpenSubsystem(new TSSHOpenSubsystemEvent(this, "doSrvOpenSubsystem", new Class[]{DestructibleObject.class, TElSSHTunnelConnection.class, String.class}));
			FSSHServer.setOnBeforeOpenClientForwarding(new TSSHBeforeOpenClientForwardingEvent(this, "doSrvBeforeOpenClientForwarding", new Class[]{DestructibleObject.class, TSBString.class, TSBInteger.class, String.class, int.class, TSBBoolean.class}));
			FSSHServer.setOnOpenClientForwarding(new TSSHOpenClientForwardingEvent(this, "doSrvOpenClientForwarding", new Class[]{DestructibleObject.class, TElSSHTunnelConnection.class, String.class, int.class, String.class, int.class}));
			FSSHServer.setOnOpenServerForwarding(new TSSHOpenServerForwardingEvent(this, "doSrvOpenServerForwarding", new Class[]{DestructibleObject.class, TElSSHTunnelConnection.class}));
			FSSHServer.setOnServerForwardingFailed(new TSSHServerForwardingFailedEvent(this, "doSrvServerForwardingFailed", new Class[]{DestructibleObject.class, DestructibleObject.class}));
			FSSHServer.setOnServerForwardingRequest(new TSSHServerForwardingRequestEvent(this, "doSrvServerForwardingRequest", new Class[]{DestructibleObject.class, String.class, int.class, TSBBoolean.class, TSBInteger.class}));
			FSSHServer.setOnServerForwardingCancel(new TSSHServerForwardingCancelEvent(this, "doSrvServerForwardingCancel", new Class[]{DestructibleObject.class, String.class, int.class}));
			FSSHServer.setOnBeforeOpenShell(new TSSHBeforeOpenShellEvent(this, "doSrvBeforeOpenShell", new Class[]{DestructibleObject.class, TElSSHTunnelConnection.class, TSBBoolean.class}));
			FSSHServer.setOnBeforeOpenSubsystem(new TSSHBeforeOpenSubsystemEvent(this, "doSrvBeforeOpenSubsystem", new Class[]{DestructibleObject.class, TSBString.class, TElSSHTunnelConnection.class, TSBBoolean.class}));
			FSSHServer.setOnBeforeOpenCommand(new TSSHBeforeOpenCommandEvent(this, "doSrvBeforeOpenCommand", new Class[]{DestructibleObject.class, TElSSHTunnelConnection.class, TSBString.class, TSBBoolean.class}));
			FSSHServer.setOnOpenSession(new TSSHOpenSessionEvent(this, "doSrvOpenSession", new Class[]{DestructibleObject.class, TElSSHTunnelConnection.class}));
			FSSHServer.setOnSpecialMessageReceived(new TSSHSpecialMessageEvent(this, "doSrvSpecialMessage", new Class[]{DestructibleObject.class, int.class, byte[].class, int.class}));
			FSSHServer.setOnBeforeOpenSession(new TSSHBeforeOpenSessionEvent(this, "doSrvBeforeOpenSession", new Class[]{DestructibleObject.class, TSBBoolean.class}));
			FSSHServer.setOnKexInitReceived(new TSSHKexInitReceivedEvent(this, "doSrvKexInitReceived", new Class[]{DestructibleObject.class, TElStringList.class}));
			FSSHServer.setOnEnvironmentVariableReceived(new TSSHEnvironmentVariableReceivedEvent(this, "doSrvEnvironmentVariableReceived", new Class[]{DestructibleObject.class, TElSSHTunnelConnection.class, String.class, String.class}));
			// Uses the owner's key storage only when it holds at least one key; otherwise the
			// owner's internal storage.
			if (FOwner.getKeyStorage() != null && FOwner.getKeyStorage().getCount() > 0 )
				FSSHServer.setKeyStorage(FOwner.getKeyStorage());
			else
				FSSHServer.setKeyStorage(FOwner.getInternalKeyStorage());
			if (FOwner.getKexKeyStorage() != null )
				FSSHServer.setKexKeyStorage(FOwner.getKexKeyStorage());
			// Both publickey names are allowed so that getInternalSubsystem can serve them.
			FSSHServer.getAllowedSubsystems().add("publickey");
			FSSHServer.getAllowedSubsystems().add("publickey@vandyke.com");
			// Forcing compression turns off algorithm index 0 and turns on indexes 1 and 2.
			if (FOwner.getForceCompression())
			{
				FSSHServer.setCompressionAlgorithm((short)0, false);
				FSSHServer.setCompressionAlgorithm((short)1, true);
				FSSHServer.setCompressionAlgorithm((short)2, true);
			}
			FSSHServer.setSSHAuthOrder(FOwner.getSSHAuthOrder());
			
			// An empty software name on the owner keeps the default set at the start of this
			// method.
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
 			FSSHServer.setStrictKexMode(FOwner.getStrictKexMode());
		}
		catch(RuntimeException E)
		{
			throw E;
		}
	}

public TElSimpleSSHServerSessionThread(boolean createSuspended)
{
	super(createSuspended);
}

public static final class CreateInvoker extends VirtualClassMethodInvoker
{

	public final TElSimpleSSHServerSessionThread invoke()
	{
		return (TElSimpleSSHServerSessionThread)this.invokeObjectFunc(new Object[]{});
	}

	public CreateInvoker()
	{
		super();
	}

	public CreateInvoker(MethodRecord mr)
	{
		super(mr);
	}

	public CreateInvoker(Object classToUse, String methodTag, Class[] paramsTypes)
	{
		super(classToUse, methodTag, paramsTypes);
	}
}

/**
 * Builds an invoker bound to cls and the static factory name with a Class parameter, copies it
 * into invoker with fpcDeepCopy, and calls it with no arguments.
 */
public static TElSimpleSSHServerSessionThread create(Class cls)
{
	CreateInvoker invoker = new CreateInvoker();

	new CreateInvoker(cls, "create__fpcvirtualclassmethod__", new Class[]{Class.class}).fpcDeepCopy(invoker);
	return invoker.invoke();
}

public static TElSimpleSSHServerSessionThread create__fpcvirtualclassmethod__(Class cls)
{
	return new TElSimpleSSHServerSessionThread();
}

public static final class CreateInvokerWithFlag extends VirtualClassMethodInvoker
{

	public final TElSimpleSSHServerSessionThread invoke(boolean createSuspended)
	{
		return (TElSimpleSSHServerSessionThread)this.invokeObjectFunc(new Object[]{createSuspended});
	}

	public CreateInvokerWithFlag()
	{
		super();
	}

	public CreateInvokerWithFlag(MethodRecord mr)
	{
		super(mr);
	}

	public CreateInvokerWithFlag(Object classToUse, String methodTag, Class[] paramsTypes)
	{
		super(classToUse, methodTag, paramsTypes);
	}
}

/**
 * Works like create(Class) but binds the two-parameter factory and passes createSuspended through.
 */
public static TElSimpleSSHServerSessionThread create(Class cls, boolean createSuspended)
{
	CreateInvokerWithFlag invoker = new CreateInvokerWithFlag();

	new CreateInvokerWithFlag(cls, "create__fpcvirtualclassmethod__", new Class[]{Class.class, boolean.class}).fpcDeepCopy(invoker);
	return invoker.invoke(createSuspended);
}

public static TElSimpleSSHServerSessionThread create__fpcvirtualclassmethod__(Class cls, boolean createSuspended)
{
	return new TElSimpleSSHServerSessionThread(createSuspended);
}

}
