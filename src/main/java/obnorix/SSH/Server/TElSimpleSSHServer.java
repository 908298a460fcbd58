/*
 * Runs a multi-client SSH server object: setActive starts or stops a listening thread, and each
 * accepted socket is handed to handleNewConnection, which builds a session thread, gives it a new
 * id and registers it in a shared connection list. That list is guarded by a read/write shared
 * resource, so listClients, getConnectionInfo and dropClient read it while new connections and
 * session-terminate callbacks write it. Configuration fields and a large set of event holders are
 * copied into, or consulted by, the threads that take ownership of the server through setOwner.
 * Host keys come from a caller-supplied storage, or from an internal one that ensureKeysReady
 * generates when the server starts. Stopping, whether through setActive(false), Destroy or the
 * listening thread ending on its own, frees the listening thread and terminates every registered
 * session thread.
 */
package obnorix.SSH.Server;

import app.crypto.support.DestructibleObject;

import obnorix.Base.ArrayList;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElCustomCryptoProviderManager;
import obnorix.Base.TElSharedResource;
import obnorix.Base.TElSocket;
import obnorix.Base.TElSocketSettings;
import obnorix.Base.TElStringList;
import obnorix.Base.TNotifyEvent;
import obnorix.Base.TSBBaseObject;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBTCPServerListeningStartedEvent;
import obnorix.Base.TSBTCPServerListeningStoppedEvent;
import obnorix.SSH.EElSSHError;
import obnorix.SSH.TElSSHCustomKeyStorage;
import obnorix.SSH.TElSSHKey;
import obnorix.SSH.TElSSHMemoryKeyStorage;
import obnorix.SSH.TElSSHUsers;
import obnorix.SSH.TSBSSHAuthOrder;
import obnorix.SSH.TSBSSHPublicKeyAddEvent;
import obnorix.SSH.TSBSSHPublicKeyAttrubuteSupportedEvent;
import obnorix.SSH.TSBSSHPublicKeyErrorEvent;
import obnorix.SSH.TSBSSHPublicKeyListAttributesEvent;
import obnorix.SSH.TSBSSHPublicKeyListEvent;
import obnorix.SSH.TSBSSHPublicKeyReceiveEvent;
import obnorix.SSH.TSBSSHPublicKeyRemoveEvent;
import obnorix.SSH.TSBSSHPublicKeySendEvent;
import obnorix.SSH.TSBSSHPublicKeyStatusEvent;
import obnorix.SSH.TSBSSHStrictKexMode;
import obnorix.SSH.TSSHAuthenticationFailedEvent;
import obnorix.SSH.TSSHAuthenticationSucceededEvent;
import obnorix.SSH.TSSHCloseConnectionEvent;
import obnorix.SSH.TSSHErrorEvent;
import obnorix.SSH.TSSHKexInitReceivedEvent;
import obnorix.SSH.TSSHOpenConnectionEvent;

/**
 * Being active means nothing more than holding a listening thread; every lifecycle path either
 * creates FListeningThread or frees it to null.
 */
public class TElSimpleSSHServer extends TSBBaseObject
{
	/**
	 * Read through the getters in handleNewConnection and copied into each new session thread, so
	 * changing the handshake or session timeout affects only connections accepted afterwards.
	 */
	protected int FHandshakeTimeout;
	protected int FSessionTimeout;
	protected int FSocketTimeout;
	protected int FCompressionLevel;
	/**
	 * Holds the live TElSimpleSSHServerSessionThread objects, in order of acceptance; reads and
	 * writes of it go through FConnectionsAccess.
	 */
	protected ArrayList FConnections;
	/**
	 * Readers (lookups, listing, dropClient) take waitToRead and mutators (add in
	 * handleNewConnection, remove in handleTerminateConnection) take waitToWrite, each released
	 * with done in a finally block.
	 */
	protected TElSharedResource FConnectionsAccess;
	protected TElSSHUsers FUsers;
	/**
	 * Non-null exactly while the server is active; getActive is derived from it.
	 */
	protected TElSimpleSSHServerListeningThread FListeningThread;
	protected String FHost;
	protected int FPort;
	protected int FAuthenticationTypes;
	protected boolean FAllowCommand;
	protected boolean FAllowShell;
	protected boolean FUseUTF8;
	protected boolean FAllowClientForwarding;
	protected boolean FCloseIfNoActiveTunnels;
	protected boolean FAllowServerForwarding;
	protected boolean FUseIPv6;
	protected TSBSSHAuthOrder FSSHAuthOrder;
	protected int FDataPortRangeFrom;
	protected int FDataPortRangeTo;
	/**
	 * Both speed limits are applied to each accepted socket at connection time, not to sockets
	 * already in use.
	 */
	protected int FIncomingSpeedLimit;
	protected int FOutgoingSpeedLimit;
	protected boolean FForceCompression;
	protected String FSoftwareName;
	/**
	 * Incremented before use in handleNewConnection, so starting from the constructor's 0 the
	 * first session gets id 1, the second id 2, and so on for the life of this object.
	 */
	protected long FCurrentSessionId;
	protected boolean FObfuscateHandshake;
	/**
	 * Set only for the duration of setActive(false), so that handleListeningThreadTerminate can
	 * tell a requested stop from the listening thread ending on its own.
	 */
	protected boolean FTerminating;
	protected String FObfuscationPassword;
	protected TElCustomCryptoProviderManager FCryptoProviderManager;
	/**
	 * Created in the constructor and freed in Destroy; it has no setter, so callers change socket
	 * options by editing the object getSocketSettings returns.
	 */
	protected TElSocketSettings FSocketSettings;
	protected String FRemoteCharset;
	protected TSBSSHStrictKexMode FStrictKexMode;
	protected TElSSHCustomKeyStorage FKeyStorage;
	protected TElSSHCustomKeyStorage FKexKeyStorage;
	/**
	 * Filled by ensureKeysReady only when no usable FKeyStorage exists; owned and freed by this
	 * server, unlike FKeyStorage and FKexKeyStorage, which Destroy leaves alone.
	 */
	protected TElSSHCustomKeyStorage FInternalKeyStorage;
	/**
	 * Each event holder is created with its field, so the fire paths can test method.method
	 * without a null check on the holder itself.
	 */
	protected TSSHAuthPasswordEvent FOnAuthPassword = new TSSHAuthPasswordEvent();
	protected TSSHAuthenticationFailedEvent FOnAuthFailed = new TSSHAuthenticationFailedEvent();
	protected TSSHAuthenticationSucceededEvent FOnAuthSucceeded = new TSSHAuthenticationSucceededEvent();
	protected TSSHServerForwardingRequestEvent FOnServerForwardingRequest = new TSSHServerForwardingRequestEvent();
	protected TSSHOpenSubsystemEvent FOnOpenSubsystem = new TSSHOpenSubsystemEvent();
	protected TSSHOpenShellEvent FOnOpenShell = new TSSHOpenShellEvent();
	protected TSSHOpenCommandEvent FOnOpenCommand = new TSSHOpenCommandEvent();
	protected TSSHCloseShellEvent FOnCloseShell = new TSSHCloseShellEvent();
	protected TSSHCloseCommandEvent FOnCloseCommand = new TSSHCloseCommandEvent();
	protected TSSHCloseClientForwardingEvent FOnCloseClientForwarding = new TSSHCloseClientForwardingEvent();
	protected TSSHCloseServerForwardingEvent FOnCloseServerForwarding = new TSSHCloseServerForwardingEvent();
	protected TSSHAuthKeyboardEvent FOnAuthKeyboard = new TSSHAuthKeyboardEvent();
	protected TSSHAuthKeyboardResponseEvent FOnAuthKeyboardResponse = new TSSHAuthKeyboardResponseEvent();
	protected TSSHAuthBannerEvent FOnAuthBanner = new TSSHAuthBannerEvent();
	protected TSSHAuthHostbasedEvent FOnAuthHostbased = new TSSHAuthHostbasedEvent();
	protected TSSHBeforeOpenSubsystemEvent FOnBeforeOpenSubsystem = new TSSHBeforeOpenSubsystemEvent();
	protected TSSHBeforeOpenShellEvent FOnBeforeOpenShell = new TSSHBeforeOpenShellEvent();
	protected TSSHBeforeOpenCommandEvent FOnBeforeOpenCommand = new TSSHBeforeOpenCommandEvent();
	protected TSSHOpenServerForwardingEvent FOnOpenServerForwarding = new TSSHOpenServerForwardingEvent();
	protected TSSHOpenClientForwardingEvent FOnOpenClientForwarding = new TSSHOpenClientForwardingEvent();
	protected TSSHOpenSessionEvent FOnOpenSession = new TSSHOpenSessionEvent();
	protected TSSHAuthPasswordChangeEvent FOnAuthPasswordChange = new TSSHAuthPasswordChangeEvent();
	protected TSSHServerForwardingCancelEvent FOnServerForwardingCancel = new TSSHServerForwardingCancelEvent();
	protected TSSHFurtherAuthNeededEvent FOnFurtherAuthNeeded = new TSSHFurtherAuthNeededEvent();
	protected TSSHSpecialMessageEvent FOnSpecialMessageReceived = new TSSHSpecialMessageEvent();
	protected TSSHAuthPublicKeyEvent FOnAuthPublicKey = new TSSHAuthPublicKeyEvent();
	protected TSSHAuthAttemptEvent FOnAuthAttempt = new TSSHAuthAttemptEvent();
	protected TSBSimpleSSHServerForwardingFailedEvent FOnServerForwardingFailed = new TSBSimpleSSHServerForwardingFailedEvent();
	protected TSSHOpenConnectionEvent FOnOpenConnection = new TSSHOpenConnectionEvent();
	protected TSSHBeforeOpenClientForwardingEvent FOnBeforeOpenClientForwarding = new TSSHBeforeOpenClientForwardingEvent();
	protected TSSHBeforeOpenServerForwardingEvent FOnBeforeOpenServerForwarding = new TSSHBeforeOpenServerForwardingEvent();
	protected TSSHBeforeOpenSessionEvent FOnBeforeOpenSession = new TSSHBeforeOpenSessionEvent();
	protected TSSHCloseConnectionEvent FOnCloseConnection = new TSSHCloseConnectionEvent();
	protected TSSHErrorEvent FOnError = new TSSHErrorEvent();
	protected TSBSSHPublicKeyListEvent FOnPubKeyList = new TSBSSHPublicKeyListEvent();
	protected TSBSSHPublicKeyListAttributesEvent FOnPubKeyListAttributes = new TSBSSHPublicKeyListAttributesEvent();
	protected TSBSSHPublicKeyAddEvent FOnPubKeyAdd = new TSBSSHPublicKeyAddEvent();
	protected TSBSSHPublicKeyReceiveEvent FOnPubKeyReceive = new TSBSSHPublicKeyReceiveEvent();
	protected TSBSSHPublicKeyAttrubuteSupportedEvent FOnPubKeyAttributeSupported = new TSBSSHPublicKeyAttrubuteSupportedEvent();
	protected TNotifyEvent FOnPubKeyOpen = new TNotifyEvent();
	protected TSBSSHPublicKeyStatusEvent FOnPubKeyStatus = new TSBSSHPublicKeyStatusEvent();
	protected TSBSSHPublicKeySendEvent FOnPubKeySend = new TSBSSHPublicKeySendEvent();
	protected TSBSSHPublicKeyErrorEvent FOnPubKeyError = new TSBSSHPublicKeyErrorEvent();
	protected TNotifyEvent FOnPubKeyClose = new TNotifyEvent();
	protected TSBSSHPublicKeyRemoveEvent FOnPubKeyRemove = new TSBSSHPublicKeyRemoveEvent();
	protected TSSHKexInitReceivedEvent FOnKexInitReceived = new TSSHKexInitReceivedEvent();
	protected TSSHEnvironmentVariableReceivedEvent FOnEnvironmentVariableReceived = new TSSHEnvironmentVariableReceivedEvent();
	protected TSBSimpleSSHServerBeforeNewConnectionEvent FOnBeforeNewConnection = new TSBSimpleSSHServerBeforeNewConnectionEvent();
	protected TSBSimpleSSHServerNewConnectionEvent FOnNewConnection = new TSBSimpleSSHServerNewConnectionEvent();
	protected TSSHDisconnectEvent FOnDisconnect = new TSSHDisconnectEvent();
	protected TSBTCPServerListeningStartedEvent FOnListeningStarted = new TSBTCPServerListeningStartedEvent();
	protected TSBTCPServerListeningStoppedEvent FOnListeningStopped = new TSBTCPServerListeningStoppedEvent();

	static {
		fpc_init_typed_consts_helper();
	}

	/**
	 * Returns the instance this server created in its constructor and frees in Destroy; callers
	 * must not keep it past Destroy.
	 */
	public TElSSHUsers getUsers() {
		return FUsers;
	}

	/**
	 * handleNewConnection gets every session thread from here, so a subclass can override it to
	 * supply a derived thread type.
	 */
	public TElSimpleSSHServerSessionThread createSessionThread() {
		return new TElSimpleSSHServerSessionThread();
	}

	/**
	 * Unlike the key storage setters, this one has no active-server check and may be changed while
	 * listening.
	 */
	public final void setCryptoProviderManager(TElCustomCryptoProviderManager value) {
		FCryptoProviderManager = value;
	}

	public TElCustomCryptoProviderManager getCryptoProviderManager() {
		return FCryptoProviderManager;
	}

	/**
	 * Throws EElSSHError while active; stop the server first, set the storage, then restart.
	 */
	public final void setKeyStorage(TElSSHCustomKeyStorage value) {
		if (this.getActive()) {
			throw new EElSSHError("Cannot change KeyStorage on the active server");
		}

		FKeyStorage = value;
	}

	public final TElSSHCustomKeyStorage getKeyStorage() {
		return FKeyStorage;
	}

	/**
	 * Same active-server guard as setKeyStorage, including the same error message.
	 */
	public final void setKexKeyStorage(TElSSHCustomKeyStorage value) {
		if (this.getActive()) {
			throw new EElSSHError("Cannot change KeyStorage on the active server");
		}

		FKexKeyStorage = value;
	}

	public final TElSSHCustomKeyStorage getKexKeyStorage() {
		return FKexKeyStorage;
	}

	/**
	 * Without a non-empty key storage, an internal storage holding a freshly
	 * generated 1024-bit key is used.
	 */
	public final void ensureKeysReady() {
		// Returns early in two cases: a caller storage with at least one key, or an internal
		// storage made by an earlier call; a null or empty FKeyStorage with no internal storage
		// falls through.
		if (((FKeyStorage != null) && (FKeyStorage.getCount() != 0)) || (FInternalKeyStorage != null)) {
			return;
		}

		// The new storage becomes server-owned and stays in place until Destroy, so repeated start
		// and stop cycles reuse it instead of generating again.
		FInternalKeyStorage = new TElSSHMemoryKeyStorage();
		TElSSHKey Key = new TElSSHKey();
		try {
			Key.generate(1, 1024);
			FInternalKeyStorage.add(Key);
		} finally {
			// The local key is freed whether or not generation or add threw; the storage, not this
			// method, keeps whatever add stored.
			Object[] os = {Key};
			SBUtils.freeAndNil(os);
			Key = (TElSSHKey) os[0];
		}
	}

	/**
	 * Finds the session whose id matches under a read lock and lets that thread fill info; throws
	 * EElSSHError if no registered session has that id.
	 */
	public final void getConnectionInfo(long sessionId, TElSimpleSSHServerConnectionInfo info) {
		FConnectionsAccess.waitToRead();
		try {
			int i = 0;
			// Linear scan over the list; an empty list breaks out at once and reaches the throw.
			loop1: do {
				if (i > (FConnections.getCount() - 1)) {
					break loop1;
				}

				if (((TElSimpleSSHServerSessionThread) (FConnections.getItem(i))).getSessionId() == sessionId) {
					((TElSimpleSSHServerSessionThread) (FConnections.getItem(i))).getConnectionInfo(info);
					return;
				}

				i++;
			} while (true);

			// The throw happens inside the try, so the read lock is still released by the finally
			// block.
			throw new EElSSHError("Wrong connection ID");
		} finally {
			FConnectionsAccess.done();
		}
	}

	/**
	 * Looks up the session like getConnectionInfo and calls terminate on it; an unknown id throws
	 * EElSSHError after the lock is released.
	 */
	public final void dropClient(long connectionID, boolean force) {
		FConnectionsAccess.waitToRead();
		try {
			int i = 0;
			loop1: do {
				if (i > (FConnections.getCount() - 1)) {
					break loop1;
				}

				if (((TElSimpleSSHServerSessionThread) (FConnections.getItem(i))).getSessionId() == connectionID) {
					((TElSimpleSSHServerSessionThread) (FConnections.getItem(i))).terminate();
					return;
				}

				i++;
			} while (true);

			throw new EElSSHError("Wrong connection ID");
		} finally {
			FConnectionsAccess.done();
		}
	}

	/**
	 * Calls that do not change the state, such as true on an active server or false on an inactive
	 * one, do nothing.
	 */
	public final void setActive(boolean value) {
		if (value && !this.getActive()) {
			FTerminating = false;
			// Keys are made ready before the listening thread exists, so no connection can be
			// accepted without a host key source.
			ensureKeysReady();
			FListeningThread = new TElSimpleSSHServerListeningThread(true);
			// The owner is set before resume, so the thread can reach this server's settings and
			// handlers from its first step.
			FListeningThread.setOwner(this);
			FListeningThread.resume();
		} else if (!value && this.getActive()) {
			// Raised before terminate so that handleListeningThreadTerminate, if it runs during
			// this shutdown, skips its own cleanup and the thread is not freed twice.
			FTerminating = true;
			try {
				FListeningThread.terminate();
				// Waiting before the free ensures the thread has finished running before its
				// object is released.
				FListeningThread.waitFor();
				Object[] os = {FListeningThread};
				SBUtils.freeAndNil(os);
				FListeningThread = (TElSimpleSSHServerListeningThread) os[0];
				// Session threads are terminated only after listening has stopped, so no new
				// session can be added to the list during this teardown.
				SBSimpleSSHServer.terminateThreadList(FConnections, FConnectionsAccess);
			} finally {
				// Reset in finally so a failure during shutdown does not leave later
				// self-terminations ignored.
				FTerminating = false;
			}
		}
	}

	/**
	 * Forwards to the listening-started handler only if one is set; with none it is a no-op.
	 */
	public final void handleListeningStarted(String address, int port) {
		if (FOnListeningStarted.method.method != null) {
			FOnListeningStarted.invoke(this, address, port);
		}
	}

	public final void handleListeningStopped(String address, int port) {
		if (FOnListeningStopped.method.method != null) {
			FOnListeningStopped.invoke(this, address, port);
		}
	}

	/**
	 * When the listening thread ends outside setActive's stop path, this frees it, which makes
	 * getActive false, and terminates the registered sessions; during setActive(false) it does
	 * nothing because setActive does that work itself.
	 */
	public final void handleListeningThreadTerminate() {
		if (!FTerminating) {
			Object[] os = {FListeningThread};
			SBUtils.freeAndNil(os);
			FListeningThread = (TElSimpleSSHServerListeningThread) os[0];
			SBSimpleSSHServer.terminateThreadList(FConnections, FConnectionsAccess);
		}
	}

	/**
	 * Resets dropConnection to false first, so a connection is kept unless a handler sets it to
	 * true.
	 */
	public final void doBeforeNewConnection(TElSocket connection, TSBBoolean dropConnection) {
		TSBBoolean.assign(false).fpcDeepCopy(dropConnection);
		if (FOnBeforeNewConnection.method.method != null) {
			FOnBeforeNewConnection.invoke(this, connection.getRemoteIPAddress(), connection.getBoundPort(), dropConnection);
		}
	}

	public final void doNewConnection(TElSimpleSSHServerSessionThread theThread) {
		if (FOnNewConnection.method.method != null) {
			FOnNewConnection.invoke(this, theThread);
		}
	}

	/**
	 * Order matters: the connection is filtered, fully configured, registered in the list,
	 * announced, and only then resumed, so OnNewConnection sees a thread that is registered but
	 * not yet running.
	 */
	public final void handleNewConnection(TElSocket connection, TSBBoolean drop) {
		doBeforeNewConnection(connection, drop);
		// Returns when drop is true, before the session id is incremented, so rejected connections
		// do not consume ids.
		if (!TSBBoolean.not(drop)) {
			return;
		}

		FCurrentSessionId++;
		// Settings are applied to the socket before the session thread receives it.
		connection.applySettings(FSocketSettings);
		TElSimpleSSHServerSessionThread newThread = createSessionThread();
		newThread.setOwner(this);
		newThread.setupServer();
		newThread.setSocket(connection);
		newThread.setSessionTimeout(getSessionTimeout());
		newThread.setHandshakeTimeout(getHandshakeTimeout());
		// handleTerminateConnection is looked up by name and parameter type
		newThread.setOnSessionTerminate(new TNotifyEvent(this, "handleTerminateConnection", new Class[] {DestructibleObject.class}));
		// Limits come from the server fields at this moment; later setter calls do not reach this
		// socket.
		connection.setIncomingSpeedLimit(FIncomingSpeedLimit);
		connection.setOutgoingSpeedLimit(FOutgoingSpeedLimit);
		newThread.setSessionId(FCurrentSessionId);
		// The thread frees itself when it ends, so this server never frees session threads
		// directly; it only removes them from the list.
		newThread.setFreeOnTerminate(true);
		// Registration happens before resume, so the session is visible to listClients and
		// dropClient before it can run or terminate.
		FConnectionsAccess.waitToWrite();
		try {
			FConnections.add_2(newThread);
		} finally {
			FConnectionsAccess.done();
		}

		// The handler receives the thread while it is still suspended and can adjust it before
		// resume.
		doNewConnection(newThread);
		newThread.resume();
	}

	/**
	 * Invoked as the session-terminate callback set in handleNewConnection; fires OnDisconnect
	 * with the ending connection, then removes it from the list.
	 */
	public final void handleTerminateConnection(DestructibleObject connection) {
		try {
			if (FOnDisconnect.method.method != null) {
				FOnDisconnect.invoke( connection);
			}
		} finally {
			// Runs in finally, so the entry is removed even if the OnDisconnect handler throws,
			// and the list never keeps a thread that has ended.
			FConnectionsAccess.waitToWrite();
			try {
				FConnections.remove(connection);
			} finally {
				FConnectionsAccess.done();
			}
		}
	}

	public void setAuthenticationTypes(int value) {
		FAuthenticationTypes = value;
	}

	public int getAuthenticationTypes() {
		return FAuthenticationTypes;
	}

	public String getHost() {
		return FHost;
	}

	public void setHost(String value) {
		FHost = value;
	}

	public int getPort() {
		return FPort;
	}

	public void setPort(int value) {
		FPort = value;
	}

	public boolean getAllowClientForwarding() {
		return FAllowClientForwarding;
	}

	public void setAllowClientForwarding(boolean value) {
		FAllowClientForwarding = value;
	}

	public boolean getAllowServerForwarding() {
		return FAllowServerForwarding;
	}

	public void setAllowServerForwarding(boolean value) {
		FAllowServerForwarding = value;
	}

	public boolean getCloseIfNoActiveTunnels() {
		return FCloseIfNoActiveTunnels;
	}

	public void setCloseIfNoActiveTunnels(boolean value) {
		FCloseIfNoActiveTunnels = value;
	}

	public int getCompressionLevel() {
		return FCompressionLevel;
	}

	public void setCompressionLevel(int value) {
		FCompressionLevel = value;
	}

	public int getHandshakeTimeout() {
		return FHandshakeTimeout;
	}

	public void setHandshakeTimeout(int value) {
		FHandshakeTimeout = value;
	}

	public int getSessionTimeout() {
		return FSessionTimeout;
	}

	public void setSessionTimeout(int value) {
		FSessionTimeout = value;
	}

	public int getSocketTimeout() {
		return FSocketTimeout;
	}

	public void setSocketTimeout(int value) {
		FSocketTimeout = value;
	}

	public boolean getAllowCommand() {
		return FAllowCommand;
	}

	public void setAllowCommand(boolean value) {
		FAllowCommand = value;
	}

	public boolean getAllowShell() {
		return FAllowShell;
	}

	public void setAllowShell(boolean value) {
		FAllowShell = value;
	}

	public boolean getUseUTF8() {
		return FUseUTF8;
	}

	public void setUseUTF8(boolean value) {
		FUseUTF8 = value;
	}

	public boolean getUseIPv6() {
		return FUseIPv6;
	}

	public void setUseIPv6(boolean value) {
		FUseIPv6 = value;
	}

	public TSBSSHAuthOrder getSSHAuthOrder() {
		return FSSHAuthOrder;
	}

	public void setSSHAuthOrder(TSBSSHAuthOrder value) {
		FSSHAuthOrder = value;
	}

	public int getDataPortRangeFrom() {
		return FDataPortRangeFrom;
	}

	public void setDataPortRangeFrom(int value) {
		FDataPortRangeFrom = value;
	}

	public int getDataPortRangeTo() {
		return FDataPortRangeTo;
	}

	public void setDataPortRangeTo(int value) {
		FDataPortRangeTo = value;
	}

	public int getIncomingSpeedLimit() {
		return FIncomingSpeedLimit;
	}

	public void setIncomingSpeedLimit(int value) {
		FIncomingSpeedLimit = value;
	}

	public int getOutgoingSpeedLimit() {
		return FOutgoingSpeedLimit;
	}

	public void setOutgoingSpeedLimit(int value) {
		FOutgoingSpeedLimit = value;
	}

	public boolean getForceCompression() {
		return FForceCompression;
	}

	public void setForceCompression(boolean value) {
		FForceCompression = value;
	}

	public String getSoftwareName() {
		return FSoftwareName;
	}

	public void setSoftwareName(String value) {
		FSoftwareName = value;
	}

	public boolean getObfuscateHandshake() {
		return FObfuscateHandshake;
	}

	public void setObfuscateHandshake(boolean value) {
		FObfuscateHandshake = value;
	}

	/**
	 * If obfuscated, this
	 * is the obfuscation password.
	 */
	public String getObfuscationPassword() {
		return FObfuscationPassword;
	}

	public void setObfuscationPassword(String value) {
		FObfuscationPassword = value;
	}

	public TElSocketSettings getSocketSettings() {
		return FSocketSettings;
	}

	public String getRemoteCharset() {
		return FRemoteCharset;
	}

	public void setRemoteCharset(String value) {
		FRemoteCharset = value;
	}

	public TSBSSHStrictKexMode getStrictKexMode() {
		return FStrictKexMode;
	}

	public void setStrictKexMode(TSBSSHStrictKexMode value) {
		FStrictKexMode = value;
	}

	/**
	 * True from a successful setActive(true) until the listening thread is freed by
	 * setActive(false), Destroy or handleListeningThreadTerminate.
	 */
	public final boolean getActive() {
		return FListeningThread != null;
	}

	/**
	 * Appends one line per registered session without clearing dest; for example session 3 whose
	 * port is 51234 gives 3, its address and 51234 joined by bar characters.
	 */
	public final void listClients(TElStringList dest) {
		FConnectionsAccess.waitToRead();
		try {
			int i = 0;
			loop1: do {
				if (i > (FConnections.getCount() - 1)) {
					break loop1;
				}

				TElSimpleSSHServerSessionThread sess = ((TElSimpleSSHServerSessionThread) (FConnections.getItem(i)));
				// Reads the session thread's fields directly rather than through getters, under
				// the read lock only.
				dest.add("" + SBStrUtils.intToStr(sess.FSessionId) + "|" + sess.FAddress + "|" + SBStrUtils.intToStr(sess.FPort));
				i++;
			} while (true);
		} finally {
			FConnectionsAccess.done();
		}
	}

	/**
	 * Null until ensureKeysReady has had to create the internal storage, and null again after
	 * Destroy.
	 */
	public TElSSHCustomKeyStorage getInternalKeyStorage() {
		return FInternalKeyStorage;
	}

	/**
	 * Every event getter in this class returns a new holder filled from the stored one by
	 * fpcDeepCopy, so changing the returned object does not change the server's handler.
	 */
	public TSSHAuthPasswordEvent getOnAuthPassword() {
		TSSHAuthPasswordEvent t = new TSSHAuthPasswordEvent();
		FOnAuthPassword.fpcDeepCopy(t);
		return t;
	}

	/**
	 * Every event setter copies the argument into the existing field instead of replacing it;
	 * passing null throws NullPointerException.
	 */
	public void setOnAuthPassword(TSSHAuthPasswordEvent value) {
		value.fpcDeepCopy(FOnAuthPassword);
	}

	public TSSHAuthenticationFailedEvent getOnAuthFailed() {
		TSSHAuthenticationFailedEvent t = new TSSHAuthenticationFailedEvent();
		FOnAuthFailed.fpcDeepCopy(t);
		return t;
	}

	public void setOnAuthFailed(TSSHAuthenticationFailedEvent value) {
		value.fpcDeepCopy(FOnAuthFailed);
	}

	public TSSHAuthenticationSucceededEvent getOnAuthSucceeded() {
		TSSHAuthenticationSucceededEvent t = new TSSHAuthenticationSucceededEvent();
		FOnAuthSucceeded.fpcDeepCopy(t);
		return t;
	}

	public void setOnAuthSucceeded(TSSHAuthenticationSucceededEvent value) {
		value.fpcDeepCopy(FOnAuthSucceeded);
	}

	public TSSHServerForwardingRequestEvent getOnServerForwardingRequest() {
		TSSHServerForwardingRequestEvent t = new TSSHServerForwardingRequestEvent();
		FOnServerForwardingRequest.fpcDeepCopy(t);
		return t;
	}

	public void setOnServerForwardingRequest(TSSHServerForwardingRequestEvent value) {
		value.fpcDeepCopy(FOnServerForwardingRequest);
	}

	public TSSHOpenSubsystemEvent getOnOpenSubsystem() {
		TSSHOpenSubsystemEvent t = new TSSHOpenSubsystemEvent();
		FOnOpenSubsystem.fpcDeepCopy(t);
		return t;
	}

	public void setOnOpenSubsystem(TSSHOpenSubsystemEvent value) {
		value.fpcDeepCopy(FOnOpenSubsystem);
	}

	public TSSHOpenShellEvent getOnOpenShell() {
		TSSHOpenShellEvent t = new TSSHOpenShellEvent();
		FOnOpenShell.fpcDeepCopy(t);
		return t;
	}

	public void setOnOpenShell(TSSHOpenShellEvent value) {
		value.fpcDeepCopy(FOnOpenShell);
	}

	public TSSHOpenCommandEvent getOnOpenCommand() {
		TSSHOpenCommandEvent t = new TSSHOpenCommandEvent();
		FOnOpenCommand.fpcDeepCopy(t);
		return t;
	}

	public void setOnOpenCommand(TSSHOpenCommandEvent value) {
		value.fpcDeepCopy(FOnOpenCommand);
	}

	public TSSHCloseShellEvent getOnCloseShell() {
		TSSHCloseShellEvent t = new TSSHCloseShellEvent();
		FOnCloseShell.fpcDeepCopy(t);
		return t;
	}

	public void setOnCloseShell(TSSHCloseShellEvent value) {
		value.fpcDeepCopy(FOnCloseShell);
	}

	public TSSHCloseCommandEvent getOnCloseCommand() {
		TSSHCloseCommandEvent t = new TSSHCloseCommandEvent();
		FOnCloseCommand.fpcDeepCopy(t);
		return t;
	}

	public void setOnCloseCommand(TSSHCloseCommandEvent value) {
		value.fpcDeepCopy(FOnCloseCommand);
	}

	public TSSHCloseClientForwardingEvent getOnCloseClientForwarding() {
		TSSHCloseClientForwardingEvent t = new TSSHCloseClientForwardingEvent();
		FOnCloseClientForwarding.fpcDeepCopy(t);
		return t;
	}

	public void setOnCloseClientForwarding(TSSHCloseClientForwardingEvent value) {
		value.fpcDeepCopy(FOnCloseClientForwarding);
	}

	public TSSHCloseServerForwardingEvent getOnCloseServerForwarding() {
		TSSHCloseServerForwardingEvent t = new TSSHCloseServerForwardingEvent();
		FOnCloseServerForwarding.fpcDeepCopy(t);
		return t;
	}

	public void setOnCloseServerForwarding(TSSHCloseServerForwardingEvent value) {
		value.fpcDeepCopy(FOnCloseServerForwarding);
	}

	public TSSHAuthKeyboardEvent getOnAuthKeyboard() {
		TSSHAuthKeyboardEvent t = new TSSHAuthKeyboardEvent();
		FOnAuthKeyboard.fpcDeepCopy(t);
		return t;
	}

	public void setOnAuthKeyboard(TSSHAuthKeyboardEvent value) {
		value.fpcDeepCopy(FOnAuthKeyboard);
	}

	public TSSHAuthKeyboardResponseEvent getOnAuthKeyboardResponse() {
		TSSHAuthKeyboardResponseEvent t = new TSSHAuthKeyboardResponseEvent();
		FOnAuthKeyboardResponse.fpcDeepCopy(t);
		return t;
	}

	public void setOnAuthKeyboardResponse(TSSHAuthKeyboardResponseEvent value) {
		value.fpcDeepCopy(FOnAuthKeyboardResponse);
	}

	public TSSHAuthBannerEvent getOnAuthBanner() {
		TSSHAuthBannerEvent t = new TSSHAuthBannerEvent();
		FOnAuthBanner.fpcDeepCopy(t);
		return t;
	}

	public void setOnAuthBanner(TSSHAuthBannerEvent value) {
		value.fpcDeepCopy(FOnAuthBanner);
	}

	public TSSHAuthHostbasedEvent getOnAuthHostbased() {
		TSSHAuthHostbasedEvent t = new TSSHAuthHostbasedEvent();
		FOnAuthHostbased.fpcDeepCopy(t);
		return t;
	}

	public void setOnAuthHostbased(TSSHAuthHostbasedEvent value) {
		value.fpcDeepCopy(FOnAuthHostbased);
	}

	public TSSHBeforeOpenSubsystemEvent getOnBeforeOpenSubsystem() {
		TSSHBeforeOpenSubsystemEvent t = new TSSHBeforeOpenSubsystemEvent();
		FOnBeforeOpenSubsystem.fpcDeepCopy(t);
		return t;
	}

	public void setOnBeforeOpenSubsystem(TSSHBeforeOpenSubsystemEvent value) {
		value.fpcDeepCopy(FOnBeforeOpenSubsystem);
	}

	public TSSHBeforeOpenShellEvent getOnBeforeOpenShell() {
		TSSHBeforeOpenShellEvent t = new TSSHBeforeOpenShellEvent();
		FOnBeforeOpenShell.fpcDeepCopy(t);
		return t;
	}

	public void setOnBeforeOpenShell(TSSHBeforeOpenShellEvent value) {
		value.fpcDeepCopy(FOnBeforeOpenShell);
	}

	public TSSHBeforeOpenCommandEvent getOnBeforeOpenCommand() {
		TSSHBeforeOpenCommandEvent t = new TSSHBeforeOpenCommandEvent();
		FOnBeforeOpenCommand.fpcDeepCopy(t);
		return t;
	}

	public void setOnBeforeOpenCommand(TSSHBeforeOpenCommandEvent value) {
		value.fpcDeepCopy(FOnBeforeOpenCommand);
	}

	public TSSHOpenServerForwardingEvent getOnOpenServerForwarding() {
		TSSHOpenServerForwardingEvent t = new TSSHOpenServerForwardingEvent();
		FOnOpenServerForwarding.fpcDeepCopy(t);
		return t;
	}

	public void setOnOpenServerForwarding(TSSHOpenServerForwardingEvent value) {
		value.fpcDeepCopy(FOnOpenServerForwarding);
	}

	public TSSHOpenClientForwardingEvent getOnOpenClientForwarding() {
		TSSHOpenClientForwardingEvent t = new TSSHOpenClientForwardingEvent();
		FOnOpenClientForwarding.fpcDeepCopy(t);
		return t;
	}

	public void setOnOpenClientForwarding(TSSHOpenClientForwardingEvent value) {
		value.fpcDeepCopy(FOnOpenClientForwarding);
	}

	public TSSHOpenSessionEvent getOnOpenSession() {
		TSSHOpenSessionEvent t = new TSSHOpenSessionEvent();
		FOnOpenSession.fpcDeepCopy(t);
		return t;
	}

	public void setOnOpenSession(TSSHOpenSessionEvent value) {
		value.fpcDeepCopy(FOnOpenSession);
	}

	public TSSHAuthPasswordChangeEvent getOnAuthPasswordChange() {
		TSSHAuthPasswordChangeEvent t = new TSSHAuthPasswordChangeEvent();
		FOnAuthPasswordChange.fpcDeepCopy(t);
		return t;
	}

	public void setOnAuthPasswordChange(TSSHAuthPasswordChangeEvent value) {
		value.fpcDeepCopy(FOnAuthPasswordChange);
	}

	public TSSHServerForwardingCancelEvent getOnServerForwardingCancel() {
		TSSHServerForwardingCancelEvent t = new TSSHServerForwardingCancelEvent();
		FOnServerForwardingCancel.fpcDeepCopy(t);
		return t;
	}

	public void setOnServerForwardingCancel(TSSHServerForwardingCancelEvent value) {
		value.fpcDeepCopy(FOnServerForwardingCancel);
	}

	public TSSHFurtherAuthNeededEvent getOnFurtherAuthNeeded() {
		TSSHFurtherAuthNeededEvent t = new TSSHFurtherAuthNeededEvent();
		FOnFurtherAuthNeeded.fpcDeepCopy(t);
		return t;
	}

	public void setOnFurtherAuthNeeded(TSSHFurtherAuthNeededEvent value) {
		value.fpcDeepCopy(FOnFurtherAuthNeeded);
	}

	public TSSHSpecialMessageEvent getOnSpecialMessageReceived() {
		TSSHSpecialMessageEvent t = new TSSHSpecialMessageEvent();
		FOnSpecialMessageReceived.fpcDeepCopy(t);
		return t;
	}

	public void setOnSpecialMessageReceived(TSSHSpecialMessageEvent value) {
		value.fpcDeepCopy(FOnSpecialMessageReceived);
	}

	public TSSHAuthPublicKeyEvent getOnAuthPublicKey() {
		TSSHAuthPublicKeyEvent t = new TSSHAuthPublicKeyEvent();
		FOnAuthPublicKey.fpcDeepCopy(t);
		return t;
	}

	public void setOnAuthPublicKey(TSSHAuthPublicKeyEvent value) {
		value.fpcDeepCopy(FOnAuthPublicKey);
	}

	public TSSHAuthAttemptEvent getOnAuthAttempt() {
		TSSHAuthAttemptEvent t = new TSSHAuthAttemptEvent();
		FOnAuthAttempt.fpcDeepCopy(t);
		return t;
	}

	public void setOnAuthAttempt(TSSHAuthAttemptEvent value) {
		value.fpcDeepCopy(FOnAuthAttempt);
	}

	public TSBSimpleSSHServerForwardingFailedEvent getOnServerForwardingFailed() {
		TSBSimpleSSHServerForwardingFailedEvent t = new TSBSimpleSSHServerForwardingFailedEvent();
		FOnServerForwardingFailed.fpcDeepCopy(t);
		return t;
	}

	public void setOnServerForwardingFailed(TSBSimpleSSHServerForwardingFailedEvent value) {
		value.fpcDeepCopy(FOnServerForwardingFailed);
	}

	public TSSHOpenConnectionEvent getOnOpenConnection() {
		TSSHOpenConnectionEvent t = new TSSHOpenConnectionEvent();
		FOnOpenConnection.fpcDeepCopy(t);
		return t;
	}

	public void setOnOpenConnection(TSSHOpenConnectionEvent value) {
		value.fpcDeepCopy(FOnOpenConnection);
	}

	public TSSHBeforeOpenClientForwardingEvent getOnBeforeOpenClientForwarding() {
		TSSHBeforeOpenClientForwardingEvent t = new TSSHBeforeOpenClientForwardingEvent();
		FOnBeforeOpenClientForwarding.fpcDeepCopy(t);
		return t;
	}

	public void setOnBeforeOpenClientForwarding(TSSHBeforeOpenClientForwardingEvent value) {
		value.fpcDeepCopy(FOnBeforeOpenClientForwarding);
	}

	public TSSHBeforeOpenServerForwardingEvent getOnBeforeOpenServerForwarding() {
		TSSHBeforeOpenServerForwardingEvent t = new TSSHBeforeOpenServerForwardingEvent();
		FOnBeforeOpenServerForwarding.fpcDeepCopy(t);
		return t;
	}

	public void setOnBeforeOpenServerForwarding(TSSHBeforeOpenServerForwardingEvent value) {
		value.fpcDeepCopy(FOnBeforeOpenServerForwarding);
	}

	public TSSHBeforeOpenSessionEvent getOnBeforeOpenSession() {
		TSSHBeforeOpenSessionEvent t = new TSSHBeforeOpenSessionEvent();
		FOnBeforeOpenSession.fpcDeepCopy(t);
		return t;
	}

	public void setOnBeforeOpenSession(TSSHBeforeOpenSessionEvent value) {
		value.fpcDeepCopy(FOnBeforeOpenSession);
	}

	public TSSHCloseConnectionEvent getOnCloseConnection() {
		TSSHCloseConnectionEvent t = new TSSHCloseConnectionEvent();
		FOnCloseConnection.fpcDeepCopy(t);
		return t;
	}

	public void setOnCloseConnection(TSSHCloseConnectionEvent value) {
		value.fpcDeepCopy(FOnCloseConnection);
	}

	public TSSHErrorEvent getOnError() {
		TSSHErrorEvent t = new TSSHErrorEvent();
		FOnError.fpcDeepCopy(t);
		return t;
	}

	public void setOnError(TSSHErrorEvent value) {
		value.fpcDeepCopy(FOnError);
	}

	public TSBSSHPublicKeyListEvent getOnPubKeyList() {
		TSBSSHPublicKeyListEvent t = new TSBSSHPublicKeyListEvent();
		FOnPubKeyList.fpcDeepCopy(t);
		return t;
	}

	public void setOnPubKeyList(TSBSSHPublicKeyListEvent value) {
		value.fpcDeepCopy(FOnPubKeyList);
	}

	public TSBSSHPublicKeyListAttributesEvent getOnPubKeyListAttributes() {
		TSBSSHPublicKeyListAttributesEvent t = new TSBSSHPublicKeyListAttributesEvent();
		FOnPubKeyListAttributes.fpcDeepCopy(t);
		return t;
	}

	public void setOnPubKeyListAttributes(TSBSSHPublicKeyListAttributesEvent value) {
		value.fpcDeepCopy(FOnPubKeyListAttributes);
	}

	public TSBSSHPublicKeyAddEvent getOnPubKeyAdd() {
		TSBSSHPublicKeyAddEvent t = new TSBSSHPublicKeyAddEvent();
		FOnPubKeyAdd.fpcDeepCopy(t);
		return t;
	}

	public void setOnPubKeyAdd(TSBSSHPublicKeyAddEvent value) {
		value.fpcDeepCopy(FOnPubKeyAdd);
	}

	public TSBSSHPublicKeyReceiveEvent getOnPubKeyReceive() {
		TSBSSHPublicKeyReceiveEvent t = new TSBSSHPublicKeyReceiveEvent();
		FOnPubKeyReceive.fpcDeepCopy(t);
		return t;
	}

	public void setOnPubKeyReceive(TSBSSHPublicKeyReceiveEvent value) {
		value.fpcDeepCopy(FOnPubKeyReceive);
	}

	public TSBSSHPublicKeyAttrubuteSupportedEvent getOnPubKeyAttributeSupported() {
		TSBSSHPublicKeyAttrubuteSupportedEvent t = new TSBSSHPublicKeyAttrubuteSupportedEvent();
		FOnPubKeyAttributeSupported.fpcDeepCopy(t);
		return t;
	}

	public void setOnPubKeyAttributeSupported(TSBSSHPublicKeyAttrubuteSupportedEvent value) {
		value.fpcDeepCopy(FOnPubKeyAttributeSupported);
	}

	public TNotifyEvent getOnPubKeyOpen() {
		TNotifyEvent t = new TNotifyEvent();
		FOnPubKeyOpen.fpcDeepCopy(t);
		return t;
	}

	public void setOnPubKeyOpen(TNotifyEvent value) {
		value.fpcDeepCopy(FOnPubKeyOpen);
	}

	public TSBSSHPublicKeyStatusEvent getOnPubKeyStatus() {
		TSBSSHPublicKeyStatusEvent t = new TSBSSHPublicKeyStatusEvent();
		FOnPubKeyStatus.fpcDeepCopy(t);
		return t;
	}

	public void setOnPubKeyStatus(TSBSSHPublicKeyStatusEvent value) {
		value.fpcDeepCopy(FOnPubKeyStatus);
	}

	public TSBSSHPublicKeySendEvent getOnPubKeySend() {
		TSBSSHPublicKeySendEvent t = new TSBSSHPublicKeySendEvent();
		FOnPubKeySend.fpcDeepCopy(t);
		return t;
	}

	public void setOnPubKeySend(TSBSSHPublicKeySendEvent value) {
		value.fpcDeepCopy(FOnPubKeySend);
	}

	public TSBSSHPublicKeyErrorEvent getOnPubKeyError() {
		TSBSSHPublicKeyErrorEvent t = new TSBSSHPublicKeyErrorEvent();
		FOnPubKeyError.fpcDeepCopy(t);
		return t;
	}

	public void setOnPubKeyError(TSBSSHPublicKeyErrorEvent value) {
		value.fpcDeepCopy(FOnPubKeyError);
	}

	public TNotifyEvent getOnPubKeyClose() {
		TNotifyEvent t = new TNotifyEvent();
		FOnPubKeyClose.fpcDeepCopy(t);
		return t;
	}

	public void setOnPubKeyClose(TNotifyEvent value) {
		value.fpcDeepCopy(FOnPubKeyClose);
	}

	public TSBSSHPublicKeyRemoveEvent getOnPubKeyRemove() {
		TSBSSHPublicKeyRemoveEvent t = new TSBSSHPublicKeyRemoveEvent();
		FOnPubKeyRemove.fpcDeepCopy(t);
		return t;
	}

	public void setOnPubKeyRemove(TSBSSHPublicKeyRemoveEvent value) {
		value.fpcDeepCopy(FOnPubKeyRemove);
	}

	public TSSHKexInitReceivedEvent getOnKexInitReceived() {
		TSSHKexInitReceivedEvent t = new TSSHKexInitReceivedEvent();
		FOnKexInitReceived.fpcDeepCopy(t);
		return t;
	}

	public void setOnKexInitReceived(TSSHKexInitReceivedEvent value) {
		value.fpcDeepCopy(FOnKexInitReceived);
	}

	public TSSHEnvironmentVariableReceivedEvent getOnEnvironmentVariableReceived() {
		TSSHEnvironmentVariableReceivedEvent t = new TSSHEnvironmentVariableReceivedEvent();
		FOnEnvironmentVariableReceived.fpcDeepCopy(t);
		return t;
	}

	public void setOnEnvironmentVariableReceived(TSSHEnvironmentVariableReceivedEvent value) {
		value.fpcDeepCopy(FOnEnvironmentVariableReceived);
	}

	/**
	 * Fires while incoming connection is being accepted.
	 * <p>
	 * Implementations should
	 * set the 'drop' parameter to <b>True</b> to prevent the specified connection
	 * from being accepted.
	 */
	public TSBSimpleSSHServerBeforeNewConnectionEvent getOnBeforeNewConnection() {
		TSBSimpleSSHServerBeforeNewConnectionEvent t = new TSBSimpleSSHServerBeforeNewConnectionEvent();
		FOnBeforeNewConnection.fpcDeepCopy(t);
		return t;
	}

	public void setOnBeforeNewConnection(TSBSimpleSSHServerBeforeNewConnectionEvent value) {
		value.fpcDeepCopy(FOnBeforeNewConnection);
	}

	/**
	 * Fires after incoming connection has been accepted.
	 */
	public TSBSimpleSSHServerNewConnectionEvent getOnNewConnection() {
		TSBSimpleSSHServerNewConnectionEvent t = new TSBSimpleSSHServerNewConnectionEvent();
		FOnNewConnection.fpcDeepCopy(t);
		return t;
	}

	/**
	 * The handler set here is fired by doNewConnection only after the new session is registered
	 * and before its thread is resumed.
	 */
	public void setOnNewConnection(TSBSimpleSSHServerNewConnectionEvent value) {
		value.fpcDeepCopy(FOnNewConnection);
	}

	/**
	 * Fires when current SSH connection is terminated.
	 */
	public TSSHDisconnectEvent getOnDisconnect() {
		TSSHDisconnectEvent t = new TSSHDisconnectEvent();
		FOnDisconnect.fpcDeepCopy(t);
		return t;
	}

	/**
	 * The handler set here runs from handleTerminateConnection before the session leaves the
	 * connection list.
	 */
	public void setOnDisconnect(TSSHDisconnectEvent value) {
		value.fpcDeepCopy(FOnDisconnect);
	}

	public TSBTCPServerListeningStartedEvent getOnListeningStarted() {
		TSBTCPServerListeningStartedEvent t = new TSBTCPServerListeningStartedEvent();
		FOnListeningStarted.fpcDeepCopy(t);
		return t;
	}

	/**
	 * Fired through handleListeningStarted only when a method is assigned.
	 */
	public void setOnListeningStarted(TSBTCPServerListeningStartedEvent value) {
		value.fpcDeepCopy(FOnListeningStarted);
	}

	public TSBTCPServerListeningStoppedEvent getOnListeningStopped() {
		TSBTCPServerListeningStoppedEvent t = new TSBTCPServerListeningStoppedEvent();
		FOnListeningStopped.fpcDeepCopy(t);
		return t;
	}

	public void setOnListeningStopped(TSBTCPServerListeningStoppedEvent value) {
		value.fpcDeepCopy(FOnListeningStopped);
	}

	/**
	 * Stops the server first, so the listening and session threads are terminated before the list
	 * and lock they use are freed.
	 */
	@Override
	public void Destroy() {
		this.setActive(false);
		Object[] os = {FSocketSettings};
		SBUtils.freeAndNil(os);
		FSocketSettings = (TElSocketSettings) os[0];
		Object[] os1 = {FUsers};
		SBUtils.freeAndNil(os1);
		FUsers = (TElSSHUsers) os1[0];
		Object[] os2 = {FConnectionsAccess};
		SBUtils.freeAndNil(os2);
		FConnectionsAccess = (TElSharedResource) os2[0];
		Object[] os3 = {FConnections};
		SBUtils.freeAndNil(os3);
		FConnections = (ArrayList) os3[0];
		// Only the internal key storage is freed; the caller-supplied KeyStorage and KexKeyStorage
		// stay owned by the caller.
		Object[] os4 = {FInternalKeyStorage};
		SBUtils.freeAndNil(os4);
		FInternalKeyStorage = (TElSSHCustomKeyStorage) os4[0];
		super.Destroy();
	}

	public static void fpc_init_typed_consts_helper() {
	}

	/**
	 * Sets the defaults that new sessions inherit: the three timeout values, listen port 22, shell
	 * and command allowed, compression level 9, default auth order and the strict key exchange
	 * mode skmTry.
	 */
	public TElSimpleSSHServer() {
		FHandshakeTimeout = 30000;
		FSessionTimeout = 360000;
		FSocketTimeout = 60000;
		FConnections = new ArrayList();
		FConnectionsAccess = new TElSharedResource();
		FHost = "0.0.0.0";
		FPort = 22;
		FAllowShell = true;
		FAllowCommand = true;
		// Goes through the setter rather than the field, so a subclass override of
		// setCompressionLevel also sees this default.
		this.setCompressionLevel(9);
		FSSHAuthOrder = TSBSSHAuthOrder.aoDefault;
		FAuthenticationTypes = 30;
		this.setCloseIfNoActiveTunnels(true);
		FUsers = new TElSSHUsers();
		// Created here because handleNewConnection applies it to every accepted socket without a
		// null check.
		FSocketSettings = new TElSocketSettings(null);
		// Starting at 0 means the first accepted connection gets session id 1.
		FCurrentSessionId = 0;
		FTerminating = false;
		FStrictKexMode = TSBSSHStrictKexMode.skmTry;
	}

}
