/*
 * Ties each library server object to one shared SSHD server that never listens. open builds that
 * server on first use, registers the allowed subsystems and creates a session over a new engine
 * transport; dataAvailable then feeds each received block to the session's handler. SSHD calls
 * back through owner, which finds the TElSSHServer stored on the transport's I/O session, so
 * authentication, command, shell, subsystem and direct-tcpip requests reach the instance that owns
 * that transport. Open channels sit in FCommands, keyed by the client's channel number, where the
 * send and close methods find them. A session listener turns finished key exchanges and
 * authentication into library events, and close or fail tears down the session, the transport and
 * the channel map together.
 */
package obnorix.SSH.Server;

import app.crypto.support.DestructibleObject;

import obnorix.Base.TElSharedResource;
import obnorix.Base.TElStringList;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBInteger;
import obnorix.Base.TSBString;
import obnorix.SSH.SBSSHConstants;
import obnorix.SSH.TElSSHClass;
import obnorix.SSH.TElSSHCustomKeyStorage;
import obnorix.SSH.TElSSHEngineTransport;
import obnorix.SSH.TElSSHKey;
import obnorix.SSH.TElSSHTunnelConnection;
import obnorix.SSH.TSBSSHAuthOrder;
import obnorix.SSH.TSSHCloseType;

/**
 * The SSH server's protocol object. It keeps the library's settings, events, host keys and
 * channels, and hands the protocol (key exchange, packet encryption, user authentication and
 * channels) on to Apache MINA SSHD (org.apache.sshd:sshd-core), over the library's transport:
 * SSHD's packets go out through OnSend, and dataAvailable reads what OnReceive gives. The library's
 * authentication events decide each login; each session channel's command, shell or subsystem
 * gets a TElSSHServerTunnelConnection whose data travels through SSHD's channel.
 */
public class TElSSHServer extends TElSSHClass {

	/**
	 * Event handlers. Each setter below passes the field to fpcDeepCopy of the given handler
	 * instead of replacing it, and every call site invokes a handler only when its method.method
	 * is non-null, so an unset event keeps the default decision.
	 */
	protected TSSHAuthAttemptEvent FOnAuthAttempt = new TSSHAuthAttemptEvent();
	protected TSSHAuthBannerEvent FOnAuthBanner = new TSSHAuthBannerEvent();
	protected obnorix.SSH.TSSHAuthenticationFailedEvent FOnAuthFailed = new obnorix.SSH.TSSHAuthenticationFailedEvent();
	protected TSSHAuthHostbasedEvent FOnAuthHostbased = new TSSHAuthHostbasedEvent();
	protected TSSHAuthKeyboardEvent FOnAuthKeyboard = new TSSHAuthKeyboardEvent();
	protected TSSHAuthKeyboardResponseEvent FOnAuthKeyboardResponse = new TSSHAuthKeyboardResponseEvent();
	protected TSSHAuthPasswordEvent FOnAuthPassword = new TSSHAuthPasswordEvent();
	protected TSSHAuthPasswordChangeEvent FOnAuthPasswordChange = new TSSHAuthPasswordChangeEvent();
	protected TSSHAuthPublicKeyEvent FOnAuthPublicKey = new TSSHAuthPublicKeyEvent();
	protected obnorix.SSH.TSSHAuthenticationSucceededEvent FOnAuthSucceeded = new obnorix.SSH.TSSHAuthenticationSucceededEvent();
	protected TSSHBeforeOpenClientForwardingEvent FOnBeforeOpenClientForwarding = new TSSHBeforeOpenClientForwardingEvent();
	protected TSSHBeforeOpenCommandEvent FOnBeforeOpenCommand = new TSSHBeforeOpenCommandEvent();
	protected TSSHBeforeOpenSessionEvent FOnBeforeOpenSession = new TSSHBeforeOpenSessionEvent();
	protected TSSHBeforeOpenShellEvent FOnBeforeOpenShell = new TSSHBeforeOpenShellEvent();
	protected TSSHBeforeOpenSubsystemEvent FOnBeforeOpenSubsystem = new TSSHBeforeOpenSubsystemEvent();
	protected TSSHEnvironmentVariableReceivedEvent FOnEnvironmentVariableReceived = new TSSHEnvironmentVariableReceivedEvent();
	protected TSSHFurtherAuthNeededEvent FOnFurtherAuthNeeded = new TSSHFurtherAuthNeededEvent();
	protected TSSHOpenClientForwardingEvent FOnOpenClientForwarding = new TSSHOpenClientForwardingEvent();
	protected TSSHOpenCommandEvent FOnOpenCommand = new TSSHOpenCommandEvent();
	protected TSSHOpenServerForwardingEvent FOnOpenServerForwarding = new TSSHOpenServerForwardingEvent();
	protected TSSHOpenSessionEvent FOnOpenSession = new TSSHOpenSessionEvent();
	protected TSSHOpenShellEvent FOnOpenShell = new TSSHOpenShellEvent();
	protected TSSHOpenSubsystemEvent FOnOpenSubsystem = new TSSHOpenSubsystemEvent();
	protected TSSHServerForwardingCancelEvent FOnServerForwardingCancel = new TSSHServerForwardingCancelEvent();
	protected TSSHServerForwardingFailedEvent FOnServerForwardingFailed = new TSSHServerForwardingFailedEvent();
	protected TSSHServerForwardingRequestEvent FOnServerForwardingRequest = new TSSHServerForwardingRequestEvent();
	protected TSSHSpecialMessageEvent FOnSpecialMessageReceived = new TSSHSpecialMessageEvent();
	protected TSBSSHAuthOrder FSSHAuthOrder = TSBSSHAuthOrder.aoDefault;
	/**
	 * Host key, type and index facts filled in by kexCompleted: FUsedServerKeyIndex stays -1 until
	 * a key in FKeyStorage matches the negotiated host key type, and FKexLines holds that
	 * negotiated algorithm name.
	 */
	protected TElSSHCustomKeyStorage FKexKeyStorage;
	protected TElStringList FAllowedSubsystems = new TElStringList();
	protected String FClientSoftwareName = "";
	protected String FKexLines = "";
	protected int FUsedServerKeyIndex = -1;
	/** True while keys are being exchanged: the connections hold their data back meanwhile. */
	public boolean FNegotiationInProgress;

	public TElSSHServer() {
		super();
		FVersions = 2;
		// Password and public key are enabled by default; authPassword and authPublicKey refuse at
		// once when their bit is cleared here.
		FAuthenticationTypes = SBSSHConstants.SSH_AUTH_TYPE_PASSWORD | SBSSHConstants.SSH_AUTH_TYPE_PUBLICKEY;
	}

	/**
	 * The setter copies the handler with fpcDeepCopy into the existing field object, so the field
	 * is never replaced by the caller's instance.
	 */
	public void setOnAuthAttempt(TSSHAuthAttemptEvent value) { value.fpcDeepCopy(FOnAuthAttempt); }
	public void setOnAuthBanner(TSSHAuthBannerEvent value) { value.fpcDeepCopy(FOnAuthBanner); }
	public void setOnAuthFailed(obnorix.SSH.TSSHAuthenticationFailedEvent value) { value.fpcDeepCopy(FOnAuthFailed); }
	public void setOnAuthHostbased(TSSHAuthHostbasedEvent value) { value.fpcDeepCopy(FOnAuthHostbased); }
	public void setOnAuthKeyboard(TSSHAuthKeyboardEvent value) { value.fpcDeepCopy(FOnAuthKeyboard); }
	public void setOnAuthKeyboardResponse(TSSHAuthKeyboardResponseEvent value) { value.fpcDeepCopy(FOnAuthKeyboardResponse); }
	public void setOnAuthPassword(TSSHAuthPasswordEvent value) { value.fpcDeepCopy(FOnAuthPassword); }
	public void setOnAuthPasswordChange(TSSHAuthPasswordChangeEvent value) { value.fpcDeepCopy(FOnAuthPasswordChange); }
	public void setOnAuthPublicKey(TSSHAuthPublicKeyEvent value) { value.fpcDeepCopy(FOnAuthPublicKey); }
	public void setOnAuthSucceeded(obnorix.SSH.TSSHAuthenticationSucceededEvent value) { value.fpcDeepCopy(FOnAuthSucceeded); }
	public void setOnBeforeOpenClientForwarding(TSSHBeforeOpenClientForwardingEvent value) { value.fpcDeepCopy(FOnBeforeOpenClientForwarding); }
	public void setOnBeforeOpenCommand(TSSHBeforeOpenCommandEvent value) { value.fpcDeepCopy(FOnBeforeOpenCommand); }
	public void setOnBeforeOpenSession(TSSHBeforeOpenSessionEvent value) { value.fpcDeepCopy(FOnBeforeOpenSession); }
	public void setOnBeforeOpenShell(TSSHBeforeOpenShellEvent value) { value.fpcDeepCopy(FOnBeforeOpenShell); }
	public void setOnBeforeOpenSubsystem(TSSHBeforeOpenSubsystemEvent value) { value.fpcDeepCopy(FOnBeforeOpenSubsystem); }
	public void setOnEnvironmentVariableReceived(TSSHEnvironmentVariableReceivedEvent value) { value.fpcDeepCopy(FOnEnvironmentVariableReceived); }
	public void setOnFurtherAuthNeeded(TSSHFurtherAuthNeededEvent value) { value.fpcDeepCopy(FOnFurtherAuthNeeded); }
	public void setOnOpenClientForwarding(TSSHOpenClientForwardingEvent value) { value.fpcDeepCopy(FOnOpenClientForwarding); }
	public void setOnOpenCommand(TSSHOpenCommandEvent value) { value.fpcDeepCopy(FOnOpenCommand); }
	public void setOnOpenServerForwarding(TSSHOpenServerForwardingEvent value) { value.fpcDeepCopy(FOnOpenServerForwarding); }
	public void setOnOpenSession(TSSHOpenSessionEvent value) { value.fpcDeepCopy(FOnOpenSession); }
	public void setOnOpenShell(TSSHOpenShellEvent value) { value.fpcDeepCopy(FOnOpenShell); }
	public void setOnOpenSubsystem(TSSHOpenSubsystemEvent value) { value.fpcDeepCopy(FOnOpenSubsystem); }
	public void setOnServerForwardingCancel(TSSHServerForwardingCancelEvent value) { value.fpcDeepCopy(FOnServerForwardingCancel); }
	public void setOnServerForwardingFailed(TSSHServerForwardingFailedEvent value) { value.fpcDeepCopy(FOnServerForwardingFailed); }
	public void setOnServerForwardingRequest(TSSHServerForwardingRequestEvent value) { value.fpcDeepCopy(FOnServerForwardingRequest); }
	public void setOnSpecialMessageReceived(TSSHSpecialMessageEvent value) { value.fpcDeepCopy(FOnSpecialMessageReceived); }
	public void setSSHAuthOrder(TSBSSHAuthOrder value) { FSSHAuthOrder = value; }
	public void setKexKeyStorage(TElSSHCustomKeyStorage value) { FKexKeyStorage = value; }
	public TElStringList getAllowedSubsystems() { return FAllowedSubsystems; }
	public String getClientSoftwareName() { return FClientSoftwareName; }
	public String getKexLines() { return FKexLines; }
	public int getUsedServerKeyIndex() { return FUsedServerKeyIndex; }
	public TElSharedResource getSharedResource() { return FSharedResource; }

	// --- the protocol, handed on to SSHD ---

	/** An SSHD server that is configured but listens on no port: its sessions come from the library's transports. */
	protected static final class EngineServer extends org.apache.sshd.server.SshServer {
		/**
		 * Runs SshServer's protected configuration check, which fills in defaults and validates
		 * the setup, without calling start, so no port is bound.
		 */
		void prepare() {
			checkConfig();
		}
	}

	/**
	 * Per-instance SSHD link. FSession is non-null only while a session is open, and open refuses
	 * to run twice while it is set.
	 */
	protected TElSSHEngineTransport FTransport;
	protected org.apache.sshd.server.session.ServerSession FSession;
	/**
	 * Open channels, keyed by the client's channel number (the connection's remote channel);
	 * entries are added when a channel starts and removed on destroy or closeTunnel.
	 */
	protected final java.util.Map<Integer, EngineCommand> FCommands = new java.util.HashMap<Integer, EngineCommand>();
	/**
	 * Set by authResult on an accepted attempt and reported later by authenticated through
	 * OnAuthSucceeded.
	 */
	protected int FLastAuthType;

	/**
	 * Shared by every instance and built lazily under the class lock in sshdSessions.
	 */
	private static EngineServer G_Server;
	private static org.apache.sshd.server.session.SessionFactory G_SessionFactory;
	/**
	 * Copy-on-write, so SSHD can read the list while registerSubsystem appends to it; the server
	 * keeps this live list, so later registrations are visible without rebuilding.
	 */
	private static final java.util.List<org.apache.sshd.server.subsystem.SubsystemFactory> G_Subsystems =
		new java.util.concurrent.CopyOnWriteArrayList<org.apache.sshd.server.subsystem.SubsystemFactory>();

	/** The TElSSHServer whose transport carries an SSHD session. */
	static TElSSHServer owner(org.apache.sshd.common.session.SessionContext session) {
		// Every SSHD callback below depends on this lookup to reach the right instance, because
		// one SSHD server serves all of them; the transport's I/O session must carry the OWNER
		// attribute.
		return (TElSSHServer) ((org.apache.sshd.common.session.Session) session).getIoSession().getAttribute(TElSSHEngineTransport.OWNER);
	}

	/** One configured SSHD server serves every session; each call is handed to the session's TElSSHServer. */
	static synchronized org.apache.sshd.server.session.SessionFactory sshdSessions() {
		// Both statics are assigned only after the configuration check passes, so if prepare
		// throws, G_Server stays null and the next call tries again.
		if (G_Server == null) {
			// The cast holds because the builder's factory creates EngineServer instances.
			EngineServer server = (EngineServer) org.apache.sshd.server.ServerBuilder.builder().factory(EngineServer::new).build();
			// Host keys are looked up per session from the owning instance's FKeyStorage, so
			// instances with different keys can share the server.
			server.setKeyPairProvider(session -> TElSSHEngineTransport.keyPairs(owner(session).FKeyStorage, session));
			// Both authenticators only forward to the owner, whose methods run the library's
			// events and return the final decision.
			server.setPasswordAuthenticator((user, password, session) -> owner(session).authPassword(user, password));
			server.setPublickeyAuthenticator((user, key, session) -> owner(session).authPublicKey(user, key));
			server.setKeyboardInteractiveAuthenticator(null);
			server.setSignatureFactories(TElSSHEngineTransport.withDss(server.getSignatureFactories()));
			// Commands are kind 0 with the command text and shells kind 1 with no name; the
			// EngineCommand constructor runs the OnBeforeOpen events and refuses the request by
			// throwing IOException.
			server.setCommandFactory((channel, command) -> owner(channel.getSession()).new EngineCommand(0, command));
			server.setShellFactory(channel -> owner(channel.getSession()).new EngineCommand(1, null));
			server.setSubsystemFactories(G_Subsystems);
			// Only session channels and direct-tcpip forwards can be opened; each direct-tcpip
			// open gets a new EngineForwarding bound to the session's owner.
			server.setChannelFactories(java.util.Arrays.asList(org.apache.sshd.server.channel.ChannelSessionFactory.INSTANCE, new org.apache.sshd.common.channel.ChannelFactory() {
				@Override
				public String getName() {
					return "direct-tcpip";
				}

				@Override
				public org.apache.sshd.common.channel.Channel createChannel(org.apache.sshd.common.session.Session session) {
					return owner(session).new EngineForwarding();
				}
			}));
			server.prepare();
			G_Server = server;
			G_SessionFactory = new org.apache.sshd.server.session.SessionFactory(server);
		}
		return G_SessionFactory;
	}

	/** Makes the subsystem known to SSHD; a session may open it when its server allows it. */
	static synchronized void registerSubsystem(String name) {
		// Registration is idempotent by name and global: a subsystem stays known to SSHD for every
		// instance once any instance registers it, so createSubsystem checks the owner's own
		// FAllowedSubsystems at open time.
		for (org.apache.sshd.server.subsystem.SubsystemFactory f : G_Subsystems)
			if (f.getName().equals(name)) return;
		G_Subsystems.add(new org.apache.sshd.server.subsystem.SubsystemFactory() {
			@Override
			public String getName() {
				return name;
			}

			@Override
			public org.apache.sshd.server.command.Command createSubsystem(org.apache.sshd.server.channel.ChannelSession channel) throws java.io.IOException {
				TElSSHServer server = owner(channel.getSession());
				// A name missing from this instance's list is refused with IOException, even
				// though another instance registered it.
				if (server.FAllowedSubsystems.indexOf(name) < 0) throw new java.io.IOException("Subsystem not allowed: " + name);
				return server.new EngineCommand(2, name);
			}
		});
	}

	/** Starts the session: the server's identification goes out through OnSend, then it waits for the client's. */
	public void open() {
		if (FSession != null) throw new obnorix.SSH.EElSSHError("Component is already connected");
		// Subsystems are registered before the shared server is fetched, so SSHD can find their
		// factories when the client asks for one.
		for (int i = 0; i < FAllowedSubsystems.getCount(); i++)
			registerSubsystem(FAllowedSubsystems.getString(i));
		org.apache.sshd.server.session.SessionFactory factory = sshdSessions();
		FTransport = new TElSSHEngineTransport(this, factory);
		// Set before the session exists so connections hold their data until the first key
		// exchange ends and kexCompleted clears the flag.
		FNegotiationInProgress = true;
		try {
			// sessionCreated builds the SSHD session on the transport; getSession then reads it
			// back from that transport.
			factory.sessionCreated(FTransport);
			FSession = (org.apache.sshd.server.session.ServerSession) org.apache.sshd.common.session.helpers.AbstractSession.getSession(FTransport);
			FSession.addSessionListener(new org.apache.sshd.common.session.SessionListener() {
				@Override
				public void sessionEvent(org.apache.sshd.common.session.Session session, Event event) {
					if (event == Event.KexCompleted) kexCompleted();
					else if (event == Event.Authenticated) authenticated();
				}

				@Override
				public void sessionClosed(org.apache.sshd.common.session.Session session) {
					// close nulls FSession before closing the SSHD session, so when close started
					// the shutdown this check fails and close is not entered a second time.
					if (FSession == session) close(true);
				}
			});
		} catch (Exception e) {
			// Any failure while creating the session is reported as an internal error, and fail
			// closes what was built.
			fail(SBSSHConstants.ERROR_SSH_INTERNAL_ERROR);
		}
	}

	/** Reads what OnReceive has and hands it to SSHD, which runs the protocol and calls back. */
	public void dataAvailable() {
		// Does nothing before open or after close, when no transport exists.
		if (FTransport == null) return;
		// doReceive fills buf[0] through the outer array and reports the count in n; at most
		// buf[0].length, 32768 bytes, are asked for per call.
		byte[][] buf = new byte[][] {new byte[0x8000]};
		TSBInteger n = new TSBInteger();
		doReceive(buf, buf[0].length, n);
		if (n.value <= 0) return;
		try {
			// Only the n bytes actually read are wrapped; any exception from SSHD's processing is
			// reported as a protocol error and closes the server.
			FTransport.FHandler.messageReceived(FTransport, new org.apache.sshd.common.util.buffer.ByteArrayBuffer(buf[0], 0, n.value));
		} catch (Exception e) {
			fail(SBSSHConstants.ERROR_SSH_PROTOCOL_ERROR);
		}
	}

	@Override
	public void close(boolean force) {
		// FSession is cleared before the SSHD session is closed so the listener's sessionClosed
		// sees a different value and does not recurse into close.
		org.apache.sshd.server.session.ServerSession session = FSession;
		FSession = null;
		if (session != null) session.close(force);
		if (FTransport != null) {
			FTransport.close(true);
			FTransport = null;
		}
		FCommands.clear();
		// The close event fires only if the object was active or a session existed, so closing an
		// object that never opened reports nothing.
		if (FActive || session != null) doCloseConnection();
	}

	@Override
	public void renegotiateCiphers() {
		try {
			// The flag is set before the re-exchange so connections hold data until kexCompleted
			// clears it again.
			FNegotiationInProgress = true;
			FSession.reExchangeKeys();
		} catch (java.io.IOException e) {
			fail(SBSSHConstants.ERROR_SSH_KEY_EXCHANGE_FAILED);
		}
	}

	@Override
	public void sendTunnelData(int channelID, byte[] data, int dataOffset, int dataSize) {
		// Data for an unknown or already closed channel is dropped silently. The last argument to
		// write selects extended data: false here, true in sendTunnelExtendedData.
		EngineCommand c = FCommands.get(channelID);
		if (c != null) c.FWriter.write(data, dataOffset, dataSize, false);
	}

	public void sendTunnelExtendedData(int channelID, byte[] data, int dataOffset, int dataSize) {
		EngineCommand c = FCommands.get(channelID);
		if (c != null) c.FWriter.write(data, dataOffset, dataSize, true);
	}

	@Override
	public void sendTunnelEOF(int channelID) {
		EngineCommand c = FCommands.get(channelID);
		if (c != null) c.FWriter.eof();
	}

	/** SSHD adjusts the window itself as the connection takes the data, so the library's adjustment has nothing to send. */
	public void ssh2SendChannelWindowAdjust(int channelID, int delta) {
	}

	/** Ends the channel after the queued data: with the connection's exit status, or its signal. */
	@Override
	public void closeTunnel(TElSSHTunnelConnection connection, boolean discardInputDataIfAny) {
		// Removing the entry first makes later sends for this channel do nothing and makes a
		// second closeTunnel return early.
		EngineCommand c = FCommands.remove(connection.getRemoteChannel());
		if (c == null) return;
		// The callback runs once the writer's queued data is out. Command, shell and subsystem
		// channels get an exit callback from SSHD and report the connection's exit status with a
		// null message turned into an empty string; forwarding channels have none and are closed
		// gracefully (close(false)).
		c.FWriter.close(() -> {
			if (c.FExit != null) c.FExit.onExit(connection.getExitStatus(), connection.getExitMessage() == null ? "" : connection.getExitMessage());
			else c.FChannel.close(false);
		});
	}

	/** Asks the client to forward a connection that came to the server's listening socket (forwarded-tcpip). */
	public void openServerForwarding(String boundAddress, int boundPort, String originAddress, int originPort, TElSimpleSSHServerForwardingSessionThread thread) {
		// Always throws: forwarded-tcpip channels are never opened by this server.
		throw new obnorix.SSH.EElSSHError("Server forwarding is not supported");
	}

	private boolean authPassword(String user, String password) {
		// The user name is recorded before any check, so it is set even for refused attempts.
		FUserName = user;
		// Order: the type must be enabled, OnAuthAttempt may veto, then OnAuthPassword decides.
		// With no OnAuthPassword handler, params.Accept keeps the value it got from the params
		// constructor.
		if ((FAuthenticationTypes & SBSSHConstants.SSH_AUTH_TYPE_PASSWORD) == 0) return false;
		if (!authAttempt(user, SBSSHConstants.SSH_AUTH_TYPE_PASSWORD)) return false;
		TSSHAuthPasswordEventParams params = new TSSHAuthPasswordEventParams();
		if (FOnAuthPassword.method.method != null) FOnAuthPassword.invoke(this, user, password, params);
		return authResult(params.Accept, SBSSHConstants.SSH_AUTH_TYPE_PASSWORD);
	}

	private boolean authPublicKey(String user, java.security.PublicKey key) {
		FUserName = user;
		if ((FAuthenticationTypes & SBSSHConstants.SSH_AUTH_TYPE_PUBLICKEY) == 0) return false;
		if (!authAttempt(user, SBSSHConstants.SSH_AUTH_TYPE_PUBLICKEY)) return false;
		TSBBoolean accept = new TSBBoolean();
		// The default is refusal: without an OnAuthPublicKey handler every key is rejected.
		TSBBoolean.assign(false).fpcDeepCopy(accept);
		// The handler receives the key converted to the library's key type.
		if (FOnAuthPublicKey.method.method != null) FOnAuthPublicKey.invoke(this, user, TElSSHEngineTransport.libraryKey(key), accept);
		return authResult(TSBBoolean.assign(accept), SBSSHConstants.SSH_AUTH_TYPE_PUBLICKEY);
	}

	private boolean authAttempt(String user, int authType) {
		TSBBoolean accept = new TSBBoolean();
		// Attempts are allowed unless OnAuthAttempt sets the flag to false.
		TSBBoolean.assign(true).fpcDeepCopy(accept);
		if (FOnAuthAttempt.method.method != null) FOnAuthAttempt.invoke(this, user, authType, accept);
		return TSBBoolean.assign(accept);
	}

	/**
	 * Reached only after the type and attempt checks pass, so OnAuthFailed fires when the password
	 * or key handler refuses, not when the type is disabled or OnAuthAttempt vetoes.
	 */
	private boolean authResult(boolean accepted, int authType) {
		if (accepted) FLastAuthType = authType;
		else if (FOnAuthFailed.method.method != null) FOnAuthFailed.invoke(this, authType);
		return accepted;
	}

	private void authenticated() {
		FSSH2AuthenticationPassed = true;
		if (FOnAuthSucceeded.method.method != null) FOnAuthSucceeded.invoke(this, FLastAuthType);
	}

	private void kexCompleted() {
		// Runs after every key exchange; only the first one, while the object is not yet active,
		// raises the open-connection event, and re-keys only report the negotiated ciphers.
		boolean first = !FActive;
		FNegotiationInProgress = false;
		FVersion = 2;
		String v = FSession.getClientVersion();
		if (v != null) {
			// Drops the protocol prefix of the identification line: for "SSH-2.0-MyClient_1.2" the
			// first dash from index 4 is at index 7, giving "MyClient_1.2"; with no such dash the
			// whole string is kept.
			int dash = v.indexOf('-', 4);
			FClientSoftwareName = dash >= 0 ? v.substring(dash + 1) : v;
		}
		// FUsedServerKeyIndex and FKexLines are only refreshed when the storage holds keys.
		if (FKeyStorage != null && FKeyStorage.getCount() > 0) FUsedServerKeyIndex = usedKeyIndex();
		doCiphersNegotiated();
		if (first) doOpenConnection();
		// Iterates over a copy because sending can change FCommands. An empty send makes each
		// connection push out what it buffered while FNegotiationInProgress was true.
		for (EngineCommand c : new java.util.ArrayList<EngineCommand>(FCommands.values())) {
			if (c.FConnection.getWindowBufferLength() > 0) c.FConnection.sendData(new byte[0], 0, 0);
			if (c.FConnection.getExtWindowBufferLength() > 0) c.FConnection.sendExtendedData(new byte[0], 0, 0);
		}
	}

	/** The index in the key storage of the host key the key exchange used. */
	private int usedKeyIndex() {
		// The negotiated host key algorithm, for example "rsa-sha2-512"; getCanonicalKeyType maps
		// it to the key type "ssh-rsa" so it can match a stored key's type.
		String type = FSession.getNegotiatedKexParameter(org.apache.sshd.common.kex.KexProposalOption.SERVERKEYS);
		FKexLines = type == null ? "" : type;
		// The first stored key whose type matches wins, so with two keys of one type the lower
		// index is reported; -1 means no match.
		for (int i = 0; i < FKeyStorage.getCount(); i++) {
			java.security.KeyPair pair = TElSSHEngineTransport.keyPair(FKeyStorage.getKey(i), FSession);
			if (pair != null && org.apache.sshd.common.config.keys.KeyUtils.getCanonicalKeyType(FKexLines).equals(org.apache.sshd.common.config.keys.KeyUtils.getKeyType(pair.getPublic()))) return i;
		}
		return -1;
	}

	private void fail(int code) {
		// The error is reported before close so handlers still see the session's state.
		doError(code);
		close(true);
	}

	/**
	 * A client's port forward (direct-tcpip): OnBeforeOpenClientForwarding allows it, and once it is
	 * confirmed OnOpenClientForwarding hands its connection on to the handler that connects to the
	 * target.
	 */
	protected final class EngineForwarding extends org.apache.sshd.server.channel.AbstractServerChannel {
		/**
		 * Each forward has its own kind 3 connection, which skips the OnBeforeOpen session,
		 * command, shell and subsystem events.
		 */
		final EngineCommand FCommand = new EngineCommand();

		EngineForwarding() {
			super("", java.util.Collections.emptyList(), null);
		}

		@Override
		protected org.apache.sshd.client.future.OpenFuture doInit(org.apache.sshd.common.util.buffer.Buffer buffer) {
			TSBString host = new TSBString();
			// Fields are read in direct-tcpip order: target host, target port, originator address,
			// originator port. Host and port are held in mutable holders, so
			// OnBeforeOpenClientForwarding may change them and OnOpenClientForwarding receives the
			// changed values.
			TSBString.assign(buffer.getString()).fpcDeepCopy(host);
			TSBInteger port = new TSBInteger();
			port.value = buffer.getInt();
			String origin = buffer.getString();
			int originPort = buffer.getInt();
			TSBBoolean allow = new TSBBoolean();
			TSBBoolean.assign(true).fpcDeepCopy(allow);
			if (FOnBeforeOpenClientForwarding.method.method != null) FOnBeforeOpenClientForwarding.invoke(TElSSHServer.this, host, port, origin, originPort, allow);
			org.apache.sshd.client.future.DefaultOpenFuture f = new org.apache.sshd.client.future.DefaultOpenFuture(this, this);
			if (!TSBBoolean.assign(allow)) {
				// A refusal fails the open with "administratively prohibited", and no connection
				// is started.
				f.setException(new org.apache.sshd.common.channel.exception.SshChannelOpenException(getChannelId(),
					org.apache.sshd.common.SshConstants.SSH_OPEN_ADMINISTRATIVELY_PROHIBITED, "Forwarding refused"));
				return f;
			}
			// start binds the connection to this channel's numbers; the close listener later runs
			// destroy so the connection learns of the channel's end.
			FCommand.start(this);
			addCloseFutureListener(c -> FCommand.destroy(null));
			// SSHD's channel listener confirms the channel: the connection opens after that.
			signalChannelOpenSuccess();
			// The connection is registered before OnOpenClientForwarding runs, so data the handler
			// sends at once finds its channel.
			FCommands.put(FCommand.FConnection.getRemoteChannel(), FCommand);
			if (FOnOpenClientForwarding.method.method != null)
				FOnOpenClientForwarding.invoke(TElSSHServer.this, FCommand.FConnection, TSBString.assign(host), port.value, origin, originPort);
			f.setOpened();
			return f;
		}

		@Override
		protected void doWriteData(byte[] data, int off, long len) throws java.io.IOException {
			// The slice is copied into its own array for the connection, and the local window is
			// released at once because the connection takes every byte immediately.
			FCommand.FConnection.doData(java.util.Arrays.copyOfRange(data, off, off + (int) len));
			getLocalWindow().release(len);
		}

		@Override
		protected void doWriteExtendedData(byte[] data, int off, long len) {
		}
	}

	/** A session channel's command, shell (kind 1) or subsystem (kind 2), carried by a library connection. */
	protected final class EngineCommand implements org.apache.sshd.server.command.AsyncCommand, org.apache.sshd.server.channel.ChannelSessionAware {
		/**
		 * 0 command, 1 shell, 2 subsystem, 3 forwarding; the kind picks which OnBeforeOpen and
		 * OnOpen events run.
		 */
		final int FKind;
		final String FName;
		final TElSSHServerTunnelConnection FConnection = new TElSSHServerTunnelConnection();
		org.apache.sshd.common.channel.Channel FChannel;
		org.apache.sshd.server.ExitCallback FExit;
		TElSSHEngineTransport.Writer FWriter;

		EngineCommand(int kind, String name) throws java.io.IOException {
			FKind = kind;
			TSBBoolean allow = new TSBBoolean();
			// OnBeforeOpenSession and then the kind's own event can each clear this flag. They run
			// before the connection is bound to a channel, so it has no channel numbers yet.
			TSBBoolean.assign(true).fpcDeepCopy(allow);
			if (FOnBeforeOpenSession.method.method != null) FOnBeforeOpenSession.invoke(TElSSHServer.this, allow);
			TSBString n = new TSBString();
			TSBString.assign(name == null ? "" : name).fpcDeepCopy(n);
			// The name goes in a mutable holder, so the command and subsystem handlers may rewrite
			// it; FName keeps the rewritten value.
			if (kind == 0 && FOnBeforeOpenCommand.method.method != null) FOnBeforeOpenCommand.invoke(TElSSHServer.this, FConnection, n, allow);
			if (kind == 1 && FOnBeforeOpenShell.method.method != null) FOnBeforeOpenShell.invoke(TElSSHServer.this, FConnection, allow);
			if (kind == 2 && FOnBeforeOpenSubsystem.method.method != null) FOnBeforeOpenSubsystem.invoke(TElSSHServer.this, n, FConnection, allow);
			// SSHD turns this IOException into a refusal of the command, shell or subsystem
			// request.
			if (!TSBBoolean.assign(allow)) throw new java.io.IOException("Request refused");
			FName = kind == 1 ? null : TSBString.assign(n);
		}

		/** The connection of a forwarding channel (kind 3). */
		EngineCommand() {
			FKind = 3;
			FName = null;
		}

		@Override
		public void setChannelSession(org.apache.sshd.server.channel.ChannelSession channel) {
			FChannel = channel;
			channel.setDataReceiver(new org.apache.sshd.server.channel.ChannelDataReceiver() {
				@Override
				public int data(org.apache.sshd.server.channel.ChannelSession ch, byte[] buf, int start, int len) {
					// Returning len tells SSHD every byte was consumed, so it adjusts the client's
					// window itself.
					FConnection.doData(java.util.Arrays.copyOfRange(buf, start, start + len));
					return len;
				}

				/** The client's end of file: the connection's OnEOF may ask for the channel to close. */
				@Override
				public void close() {
					TSBBoolean close = new TSBBoolean();
					// The close flag starts as constructed; OnEOF may set it to ask for the
					// connection to close.
					FConnection.doEOF(close);
					if (TSBBoolean.assign(close)) FConnection.close(true);
				}
			});
		}

		@Override
		public void setExitCallback(org.apache.sshd.server.ExitCallback callback) {
			FExit = callback;
		}

		@Override
		public void setInputStream(java.io.InputStream in) {
		}

		@Override
		public void setOutputStream(java.io.OutputStream out) {
		}

		@Override
		public void setErrorStream(java.io.OutputStream err) {
		}

		@Override
		public void setIoInputStream(org.apache.sshd.common.io.IoInputStream in) {
		}

		@Override
		public void setIoOutputStream(org.apache.sshd.common.io.IoOutputStream out) {
		}

		@Override
		public void setIoErrorStream(org.apache.sshd.common.io.IoOutputStream err) {
		}

		@Override
		public void start(org.apache.sshd.server.channel.ChannelSession channel, org.apache.sshd.server.Environment env) {
			// Order matters: the channel is bound and registered in FCommands before any OnOpen
			// handler runs, so handlers can send at once. OnOpenSession comes first, then one
			// OnEnvironmentVariableReceived call per variable, then the kind's own event.
			start(channel);
			FCommands.put(FConnection.getRemoteChannel(), this);
			if (FOnOpenSession.method.method != null) FOnOpenSession.invoke(TElSSHServer.this, FConnection);
			if (FOnEnvironmentVariableReceived.method.method != null)
				for (java.util.Map.Entry<String, String> e : env.getEnv().entrySet())
					FOnEnvironmentVariableReceived.invoke(TElSSHServer.this, FConnection, e.getKey(), e.getValue());
			if (FKind == 0 && FOnOpenCommand.method.method != null) FOnOpenCommand.invoke(TElSSHServer.this, FConnection, FName);
			if (FKind == 1 && FOnOpenShell.method.method != null) FOnOpenShell.invoke(TElSSHServer.this, FConnection);
			if (FKind == 2 && FOnOpenSubsystem.method.method != null) FOnOpenSubsystem.invoke(TElSSHServer.this, FConnection, FName);
		}

		void start(org.apache.sshd.common.channel.Channel channel) {
			FChannel = channel;
			// The writer queues outgoing data for sendTunnelData, sendTunnelEOF and closeTunnel.
			FWriter = new TElSSHEngineTransport.Writer(channel);
			FConnection.setParent(TElSSHServer.this);
			// The local number is SSHD's channel id; the remote number, the client's recipient id,
			// is the key used in FCommands.
			FConnection.setLocalChannel((int) channel.getChannelId());
			FConnection.setRemoteChannel((int) channel.getRecipient());
			// SSHD keeps the client's window: the connection hands every byte on at once.
			FConnection.setWindowSize(Integer.MAX_VALUE);
			// Outgoing packets are sized to the client's maximum packet size.
			FConnection.setMaxPacketSize((int) channel.getRemoteWindow().getPacketSize());
		}

		@Override
		public void destroy(org.apache.sshd.server.channel.ChannelSession channel) {
			// The close is reported only if the connection has not already closed its local side,
			// so a destroy after a library-side close does not notify twice.
			FCommands.remove(FConnection.getRemoteChannel());
			if (!FConnection.getLocalChannelClosed()) {
				FConnection.setRemoteChannelClosed(true);
				FConnection.setLocalChannelClosed(true);
				FConnection.doClose(TSSHCloseType.ctReturn);
			}
		}
	}
}
