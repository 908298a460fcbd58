/*
 * Drives an Apache MINA SSHD client session over the library's own transport. open registers a
 * TElSSHEngineTransport with the shared SshClient's session factory, adds identities and listeners
 * and starts the login; after that, each dataAvailable call passes the bytes doReceive yields into
 * SSHD, which calls back into kexCompleted and authFinished. A successful login opens the
 * auto-open tunnels. Each channel that opens becomes an SshdChannel kept in FSshdChannels under
 * the server's channel number, and the send, EOF, signal, resize and keep-alive methods look
 * channels up there. Failures go through fail, which records the message, raises the error and
 * closes; close clears the session, the transport and the channel map.
 */
package obnorix.SSH.Client;

import app.crypto.support.DestructibleObject;

import obnorix.Base.TElSharedResource;
import obnorix.Base.TElStringList;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBInteger;
import obnorix.Base.TSBString;
import obnorix.SSH.SBSSHConstants;
import obnorix.SSH.TElCommandSSHTunnel;
import obnorix.SSH.TElCustomSSHTunnel;
import obnorix.SSH.TElLocalPortForwardSSHTunnel;
import obnorix.SSH.TElLocalPortForwardSSHTunnelParams;
import obnorix.SSH.TElShellSSHTunnel;
import obnorix.SSH.TElSSHClass;
import obnorix.SSH.TElSSHEngineTransport;
import obnorix.SSH.TElSSHKey;
import obnorix.SSH.TElSSHTunnelConnection;
import obnorix.SSH.TElSubsystemSSHTunnel;
import obnorix.SSH.TSBSSHAuthOrder;
import obnorix.SSH.TSSHCloseType;
import obnorix.SSH.TSSHCommandExecutionEvent;
import obnorix.SSH.TSSHPasswordChangeRequestEvent;
import obnorix.SSH.TSSHPrivateKeyNeededEvent;

/**
 * The SSH client's protocol object. Like the TLS classes, it keeps the library's settings, events,
 * keys and tunnels, and hands the protocol itself (key exchange, packet encryption, user
 * authentication and channels) on to Apache MINA SSHD (org.apache.sshd:sshd-core). The transport
 * is the library's: SSHD's packets go out through OnSend, and what OnReceive gives is read by
 * dataAvailable. Each tunnel of the tunnel list opens a channel once the login has succeeded, and
 * its connection carries that channel's data.
 */
public class TElSSHClient extends TElSSHClass {

	protected int FAuthAttempts = 1;
	/**
	 * Indexed by the position of an auth-type flag's lowest set bit, so 32 slots cover every bit
	 * of an int; see getAuthTypePriority.
	 */
	protected int[] FAuthTypePriorities = new int[32];
	protected boolean FAutoAdjustCiphers = true;
	protected TSBSSHCertAuthMode FCertAuthMode = TSBSSHCertAuthMode.camAuto;
	/**
	 * 0x200000, that is 2097152 bytes, becomes each opened channel's local window size.
	 */
	protected int FDefaultWindowSize = 0x200000;
	protected boolean FEarlyIdString;
	/**
	 * Emptied by open; fail fills it with the exception's message, and a failed login fills it
	 * with a fixed text.
	 */
	protected String FErrorString = "";
	protected String FKbdIntInstruction = "";
	protected String FKbdIntName = "";
	/**
	 * 0x8000, that is 32768, becomes each opened channel's maximum packet size.
	 */
	protected int FMaxSSHPacketSize = 0x8000;
	protected int FMinWindowSize = 0x800;
	protected boolean FRequestPasswordChange;
	protected TSBSSHAuthOrder FSSHAuthOrder = TSBSSHAuthOrder.aoDefault;
	protected String FServerCloseReason = "";
	/**
	 * Filled after each key exchange from the server's identification string.
	 */
	protected String FServerSoftwareName = "";
	protected boolean FThreadSafe;
	/**
	 * The three event objects here are never replaced: their setters deep-copy the given event
	 * into them.
	 */
	protected TSSHPasswordChangeRequestEvent FOnPasswordChangeRequest = new TSSHPasswordChangeRequestEvent();
	protected TSSHPrivateKeyNeededEvent FOnPrivateKeyNeeded = new TSSHPrivateKeyNeededEvent();
	protected TSSHCommandExecutionEvent FOnSendCommandRequest = new TSSHCommandExecutionEvent();

	public TElSSHClient() {
		super();
		FVersions = 2;
		// Password, public-key and keyboard types are on by default; addIdentities checks these
		// bits to decide which identities SSHD gets.
		FAuthenticationTypes = SBSSHConstants.SSH_AUTH_TYPE_PASSWORD | SBSSHConstants.SSH_AUTH_TYPE_PUBLICKEY | SBSSHConstants.SSH_AUTH_TYPE_KEYBOARD;
	}

	public int getAuthAttempts() { return FAuthAttempts; }
	public void setAuthAttempts(int value) { FAuthAttempts = value; }
	/**
	 * A flag of 4 has two trailing zeros and uses slot 2. A flag with several bits uses its lowest
	 * one, and 0 yields 32, which the mask of 31 turns into slot 0.
	 */
	public int getAuthTypePriority(int authType) { return FAuthTypePriorities[Integer.numberOfTrailingZeros(authType) & 31]; }
	public void setAuthTypePriorities(int authType, int value) { FAuthTypePriorities[Integer.numberOfTrailingZeros(authType) & 31] = value; }
	public boolean getAutoAdjustCiphers() { return FAutoAdjustCiphers; }
	public void setAutoAdjustCiphers(boolean value) { FAutoAdjustCiphers = value; }
	public TSBSSHCertAuthMode getCertAuthMode() { return FCertAuthMode; }
	public void setCertAuthMode(TSBSSHCertAuthMode value) { FCertAuthMode = value; }
	public String getClientHostName() { return FClientHostName; }
	public void setClientHostName(String value) { FClientHostName = value; }
	public String getClientUserName() { return FClientUserName; }
	public void setClientUserName(String value) { FClientUserName = value; }
	public int getDefaultWindowSize() { return FDefaultWindowSize; }
	public void setDefaultWindowSize(int value) { FDefaultWindowSize = value; }
	public boolean getEarlyIdString() { return FEarlyIdString; }
	public void setEarlyIdString(boolean value) { FEarlyIdString = value; }
	public String getErrorString() { return FErrorString; }
	public String getKbdIntInstruction() { return FKbdIntInstruction; }
	public String getKbdIntName() { return FKbdIntName; }
	public int getMaxSSHPacketSize() { return FMaxSSHPacketSize; }
	public void setMaxSSHPacketSize(int value) { FMaxSSHPacketSize = value; }
	public int getMinWindowSize() { return FMinWindowSize; }
	public void setMinWindowSize(int value) { FMinWindowSize = value; }
	public boolean getRequestPasswordChange() { return FRequestPasswordChange; }
	public void setRequestPasswordChange(boolean value) { FRequestPasswordChange = value; }
	public TSBSSHAuthOrder getSSHAuthOrder() { return FSSHAuthOrder; }
	public void setSSHAuthOrder(TSBSSHAuthOrder value) { FSSHAuthOrder = value; }
	public String getServerCloseReason() { return FServerCloseReason; }
	public String getServerSoftwareName() { return FServerSoftwareName; }
	public TElSharedResource getSharedResource() { return FSharedResource; }
	public void setThreadSafe(boolean value) { FThreadSafe = value; }
	public short getVersion() { return FVersion; }
	public short getVersions() { return FVersions; }
	public void setVersions(short value) { FVersions = value; }
	/**
	 * True from open or renegotiateCiphers until the next key exchange completes.
	 */
	public boolean getIsKexActive() { return FKexActive; }
	public void setOnPasswordChangeRequest(TSSHPasswordChangeRequestEvent value) { value.fpcDeepCopy(FOnPasswordChangeRequest); }
	public void setOnPrivateKeyNeeded(TSSHPrivateKeyNeededEvent value) { value.fpcDeepCopy(FOnPrivateKeyNeeded); }
	public void setOnSendCommandRequest(TSSHCommandExecutionEvent value) { value.fpcDeepCopy(FOnSendCommandRequest); }

	// --- the protocol, handed on to SSHD ---

	protected TElSSHEngineTransport FTransport;
	/**
	 * Null when no session is open; close clears it before closing SSHD's session, and the
	 * listeners compare against it to ignore stale callbacks.
	 */
	protected org.apache.sshd.client.session.ClientSession FSession;
	/**
	 * Open channels keyed by the server's channel number, the key closeTunnel and sendKeepAlive
	 * look up through getRemoteChannel; a channel is added only once it has opened.
	 */
	protected final java.util.Map<Integer, SshdChannel> FSshdChannels = new java.util.HashMap<Integer, SshdChannel>();

	/**
	 * Built and started on first use by sshdClient and not reassigned after that.
	 */
	private static org.apache.sshd.client.SshClient G_Client;

	/** One started SSHD client serves every session; its sessions come from the library's transports. */
	static synchronized org.apache.sshd.client.SshClient sshdClient() {
		// The method is synchronized, so concurrent first calls build and start only one client.
		if (G_Client == null) {
			G_Client = org.apache.sshd.client.SshClient.setUpDefaultClient();
			G_Client.setSignatureFactories(TElSSHEngineTransport.withDss(G_Client.getSignatureFactories()));
			// Finds the TElSSHClient stored as the OWNER attribute of the session's I/O session
			// and lets it judge the key; a session without such an owner has its key rejected.
			G_Client.setServerKeyVerifier((session, address, key) -> {
				Object owner = session.getIoSession().getAttribute(TElSSHEngineTransport.OWNER);
				return owner instanceof TElSSHClient && ((TElSSHClient) owner).validateServerKey(key);
			});
			G_Client.start();
		}
		return G_Client;
	}

	/** Starts the session: the identification string and the first key exchange go out through OnSend. */
	public void open() {
		// A second open is refused while the last one is still active or its session still exists.
		if (FActive || FSession != null) throw new EElSSHBaseClientError("Component is already connected");
		FErrorString = "";
		FServerCloseReason = "";
		FServerSoftwareName = "";
		FSSH2AuthenticationPassed = false;
		FVersion = 2;
		// Marks the first key exchange as running, which kexCompleted uses to tell it apart from
		// later ones.
		FKexActive = true;
		org.apache.sshd.client.SshClient client = sshdClient();
		// Handing this transport to SSHD's session factory makes SSHD build a client session bound
		// to it, which getSession then fetches back from the transport.
		FTransport = new TElSSHEngineTransport(this, client.getSessionFactory());
		try {
			client.getSessionFactory().sessionCreated(FTransport);
			FSession = (org.apache.sshd.client.session.ClientSession) org.apache.sshd.common.session.helpers.AbstractSession.getSession(FTransport);
			// SSHD gets an empty name rather than null.
			FSession.setUsername(FUserName == null ? "" : FUserName);
			// Identities are added here so they are already on the session when auth starts the
			// login below.
			addIdentities();
			FSession.addSessionListener(new org.apache.sshd.common.session.SessionListener() {
				@Override
				public void sessionEvent(org.apache.sshd.common.session.Session session, Event event) {
					// Only completed key exchanges matter here; other session events are ignored.
					if (event == Event.KexCompleted) kexCompleted();
				}

				@Override
				public void sessionClosed(org.apache.sshd.common.session.Session session) {
					// Reacts only to the current session; when close itself closes SSHD's session,
					// FSession is already null, so close is not entered twice.
					if (FSession == session) close(true);
				}
			});
			// auth starts the login, and its future reports success or failure to authFinished.
			FSession.auth().addListener(f -> authFinished(f.isSuccess()));
		} catch (Exception e) {
			// Any failure during setup ends the session with the internal-error code.
			fail(SBSSHConstants.ERROR_SSH_INTERNAL_ERROR, e);
		}
	}

	/** Reads what OnReceive has and hands it to SSHD, which runs the protocol and calls back. */
	public void dataAvailable() {
		// Nothing is read before open has built a transport or after close has dropped it.
		if (FTransport == null) return;
		// Reads up to 32768 bytes per call; the one-element array is the form doReceive takes, and
		// buf[0] is read back after the call.
		byte[][] buf = new byte[][] {new byte[0x8000]};
		TSBInteger n = new TSBInteger();
		doReceive(buf, buf[0].length, n);
		// A count of zero or less means nothing arrived, so SSHD is not called.
		if (n.value <= 0) return;
		try {
			// Only the n bytes received are wrapped and passed to SSHD's handler, which runs the
			// protocol and calls back into this class.
			FTransport.FHandler.messageReceived(FTransport, new org.apache.sshd.common.util.buffer.ByteArrayBuffer(buf[0], 0, n.value));
		} catch (Exception e) {
			// A failure while SSHD processes the bytes closes the session with the protocol-error
			// code.
			fail(SBSSHConstants.ERROR_SSH_PROTOCOL_ERROR, e);
		}
	}

	@Override
	public void close(boolean force) {
		// The session is taken out of FSession first, so listeners that fire during its close see
		// null and do not close again.
		org.apache.sshd.client.session.ClientSession session = FSession;
		FSession = null;
		if (session != null) session.close(force);
		if (FTransport != null) {
			FTransport.close(true);
			FTransport = null;
		}
		// Channels are forgotten here, so the per-channel closed callbacks find nothing left to
		// remove.
		FSshdChannels.clear();
		// The close is reported only when a connection was active or a session existed, so closing
		// an idle client just clears state.
		if (FActive || session != null) doCloseConnection();
	}

	@Override
	public void renegotiateCiphers() {
		try {
			// Set before the request so getIsKexActive reads true while the new exchange runs;
			// kexCompleted counts it as a later exchange when FActive is set.
			FKexActive = true;
			FSession.reExchangeKeys();
		} catch (java.io.IOException e) {
			fail(SBSSHConstants.ERROR_SSH_KEY_EXCHANGE_FAILED, e);
		}
	}

	@Override
	public void sendTunnelData(int channelID, byte[] data, int dataOffset, int dataSize) {
		// Data for a channel that is unknown or already closed is dropped without an error.
		SshdChannel c = FSshdChannels.get(channelID);
		if (c != null) c.write(data, dataOffset, dataSize, false);
	}

	/** Sends two buffers, one after the other, as the channel's data (the SFTP client sends a packet's header and its payload so). */
	public void sendTunnelData2(int channelID, byte[] data, int dataOffset, int dataSize, byte[] extData, int extOffset, int extSize) {
		SshdChannel c = FSshdChannels.get(channelID);
		if (c == null) return;
		// The two parts go out in order, header before payload, and an empty part is skipped.
		if (dataSize > 0) c.write(data, dataOffset, dataSize, false);
		if (extSize > 0) c.write(extData, extOffset, extSize, false);
	}

	@Override
	public void sendTunnelEOF(int channelID) {
		SshdChannel c = FSshdChannels.get(channelID);
		if (c != null) c.eof();
	}

	@Override
	public void sendTunnelSignal(int channelID, byte[] signal) {
		SshdChannel c = FSshdChannels.get(channelID);
		if (c == null) return;
		try {
			// A channel request on the server's channel number of type signal, with want-reply
			// false so no answer is expected; the signal bytes go out as a UTF-8 string.
			org.apache.sshd.common.util.buffer.Buffer b = FSession.createBuffer(org.apache.sshd.common.SshConstants.SSH_MSG_CHANNEL_REQUEST);
			b.putUInt(c.FChannel.getRecipient());
			b.putString("signal");
			b.putBoolean(false);
			b.putString(new String(signal, java.nio.charset.StandardCharsets.UTF_8));
			c.FChannel.writePacket(b);
		} catch (java.io.IOException e) {
			fail(SBSSHConstants.ERROR_SSH_CONNECTION_LOST, e);
		}
	}

	@Override
	public void sendTerminalResize(int channelID, int colCount, int rowCount, int width, int height) {
		SshdChannel c = FSshdChannels.get(channelID);
		// Only shell channels take a window change; the call is ignored for any other channel.
		if (c != null && c.FChannel instanceof org.apache.sshd.client.channel.ChannelShell) {
			// SSHD's sendWindowChange takes columns, lines, height and width in that order, so
			// height is passed before width.
			try {
				((org.apache.sshd.client.channel.ChannelShell) c.FChannel).sendWindowChange(colCount, rowCount, height, width);
			} catch (java.io.IOException e) {
				fail(SBSSHConstants.ERROR_SSH_CONNECTION_LOST, e);
			}
		}
	}

	@Override
	public void closeTunnel(TElSSHTunnelConnection connection, boolean discardInputDataIfAny) {
		// Removed from the map before closing, so later sends to this channel are dropped; the
		// flag is passed to SSHD's close as its immediate argument.
		SshdChannel c = FSshdChannels.remove(connection.getRemoteChannel());
		if (c != null) c.FChannel.close(discardInputDataIfAny);
	}

	/** Sends an SSH_MSG_IGNORE packet. */
	public void sendIgnore() {
		// Sends an empty payload.
		sendIgnore(new byte[0], 0, 0);
	}

	public void sendIgnore(byte[] data, int offset, int len) {
		if (FSession == null) return;
		try {
			// Sends a copy of len bytes starting at offset; without a session, nothing is sent.
			FSession.sendIgnoreMessage(java.util.Arrays.copyOfRange(data, offset, offset + len));
		} catch (java.io.IOException e) {
			fail(SBSSHConstants.ERROR_SSH_CONNECTION_LOST, e);
		}
	}

	/** Asks the server for a reply on the connection's channel, which keeps the session alive. */
	public void sendKeepAlive(TElSSHTunnelConnection connection) {
		// Without a connection, or for a channel that is not in the map, an SSH_MSG_IGNORE goes
		// out instead.
		SshdChannel c = connection == null ? null : FSshdChannels.get(connection.getRemoteChannel());
		try {
			if (c == null) {
				sendIgnore();
				return;
			}
			org.apache.sshd.common.util.buffer.Buffer b = FSession.createBuffer(org.apache.sshd.common.SshConstants.SSH_MSG_CHANNEL_REQUEST);
			b.putUInt(c.FChannel.getRecipient());
			b.putString("keepalive@openssh.com");
			// want-reply is true, so the server has to answer this request, unlike the signal
			// request.
			b.putBoolean(true);
			c.FChannel.writePacket(b);
		} catch (java.io.IOException e) {
			fail(SBSSHConstants.ERROR_SSH_CONNECTION_LOST, e);
		}
	}

	/** Sends the first size bytes of FOutBuffer (a message code and its body) as one packet. */
	public void ssh2SendOnTransportLayer(int size) {
		// Nothing is sent without a session or for a size of zero or less.
		if (FSession == null || size <= 0) return;
		try {
			// FOutBuffer[0] is the message code that starts the packet, and size is only a size
			// hint; bytes 1 to size-1 follow, so a size of 5 sends the code and four body bytes.
			org.apache.sshd.common.util.buffer.Buffer b = FSession.createBuffer(FOutBuffer[0], size);
			b.putRawBytes(FOutBuffer, 1, size - 1);
			FSession.writePacket(b);
		} catch (java.io.IOException e) {
			fail(SBSSHConstants.ERROR_SSH_CONNECTION_LOST, e);
		}
	}

	/** The server's host key as a library key, validated through the trusted keys or OnKeyValidate. */
	protected boolean validateServerKey(java.security.PublicKey key) {
		TElSSHKey k = TElSSHEngineTransport.libraryKey(key);
		TSBBoolean validate = new TSBBoolean();
		// Starts at false, so the key is rejected unless doKeyValidate sets it to true.
		TSBBoolean.assign(false).fpcDeepCopy(validate);
		doKeyValidate(k, validate);
		return TSBBoolean.assign(validate);
	}

	private void addIdentities() throws Exception {
		// One password identity serves both password and keyboard logins, and it is added only for
		// a non-empty password.
		if ((FAuthenticationTypes & (SBSSHConstants.SSH_AUTH_TYPE_PASSWORD | SBSSHConstants.SSH_AUTH_TYPE_KEYBOARD)) != 0 && FPassword != null && !FPassword.isEmpty())
			FSession.addPasswordIdentity(FPassword);
		// Public keys are skipped unless public-key authentication is enabled; otherwise each key
		// pair that TElSSHEngineTransport.keyPairs gets from FKeyStorage is offered.
		if ((FAuthenticationTypes & SBSSHConstants.SSH_AUTH_TYPE_PUBLICKEY) == 0) return;
		for (java.security.KeyPair pair : TElSSHEngineTransport.keyPairs(FKeyStorage, FSession))
			FSession.addPublicKeyIdentity(pair);
	}

	private void kexCompleted() {
		// An exchange counts as the first when FKexActive is set and FActive is not, as open
		// leaves them; only later exchanges flush the tunnels below.
		boolean first = FKexActive && !FActive;
		FKexActive = false;
		if (FSession != null && FSession.getServerVersion() != null) {
			String v = FSession.getServerVersion();
			// The search starts at index 4 to skip the dash after the protocol name: in
			// SSH-2.0-ExampleServer_1.0 the dash at 7 is found and ExampleServer_1.0 is kept. With
			// no such dash, the whole string is kept.
			int dash = v.indexOf('-', 4);
			FServerSoftwareName = dash >= 0 ? v.substring(dash + 1) : v;
		}
		// Reported after every exchange, both the first one and each renegotiation.
		doCiphersNegotiated();
		if (!first) flushTunnels();
	}

	private void authFinished(boolean success) {
		// A result that arrives after close is ignored.
		if (FSession == null) return;
		if (!success) {
			// The failure event gets the enabled type bits; then the error code is raised and the
			// session is closed at once.
			doAuthenticationFailed(FAuthenticationTypes);
			FErrorString = "Authentication failed";
			doError(SBSSHConstants.ERROR_SSH_AUTHENTICATION_FAILED);
			close(true);
			return;
		}
		// Marked before the events fire, so handlers already see the login as passed.
		FSSH2AuthenticationPassed = true;
		if (FOnAuthenticationSuccess.method.method != null) FOnAuthenticationSuccess.invoke(this);
		doOpenConnection();
		// Without a tunnel list no channel opens on its own; otherwise each tunnel with AutoOpen
		// set opens with no tag and no params.
		if (FTunnelList == null) return;
		for (int i = 0; i < FTunnelList.getCount(); i++) {
			TElCustomSSHTunnel tunnel = FTunnelList.getTunnel(i);
			if (tunnel.getAutoOpen()) openTunnel(tunnel, null, null);
		}
	}

	@Override
	public void connectTunnel(TElCustomSSHTunnel tunnel, DestructibleObject params, obnorix.SSH.TElCustomSSHTunnelParams tunnelParams) {
		openTunnel(tunnel, params, tunnelParams);
	}

	/**
	 * Opens the channel a tunnel stands for: a command, a subsystem or a shell session, or a local
	 * port forward (direct-tcpip) to the tunnel's ToHost and ToPort from the params' originator.
	 * The tag becomes the connection's data.
	 */
	protected void openTunnel(TElCustomSSHTunnel tunnel, DestructibleObject tag, obnorix.SSH.TElCustomSSHTunnelParams params) {
		try {
			org.apache.sshd.client.channel.ClientChannel channel;
			if (tunnel instanceof TElCommandSSHTunnel) {
				String command = ((TElCommandSSHTunnel) tunnel).getCommand();
				// The command event fires with the command and its length before the channel is
				// created.
				if (FOnSendCommandRequest.method.method != null) FOnSendCommandRequest.invoke(this, command, command.length());
				channel = FSession.createExecChannel(command);
			} else if (tunnel instanceof TElSubsystemSSHTunnel) {
				channel = FSession.createSubsystemChannel(((TElSubsystemSSHTunnel) tunnel).getSubsystem());
			} else if (tunnel instanceof TElShellSSHTunnel) {
				channel = FSession.createShellChannel();
			} else if (tunnel instanceof TElLocalPortForwardSSHTunnel) {
				TElLocalPortForwardSSHTunnel forward = (TElLocalPortForwardSSHTunnel) tunnel;
				// Local port forward params supply the originator host and port; without them, the
				// tunnel's own Host (null read as empty) and Port are used.
				boolean origin = params instanceof TElLocalPortForwardSSHTunnelParams;
				channel = FSession.createDirectTcpipChannel(
					new org.apache.sshd.common.util.net.SshdSocketAddress(origin ? ((TElLocalPortForwardSSHTunnelParams) params).getOrigHost() : (forward.getHost() == null ? "" : forward.getHost()),
						origin ? ((TElLocalPortForwardSSHTunnelParams) params).getOrigPort() : forward.getPort()),
					new org.apache.sshd.common.util.net.SshdSocketAddress(forward.getToHost(), forward.getToPort()));
			} else {
				// Any other tunnel kind gets an error with this code, and no channel is created.
				doTunnelError(tunnel, SBSSHConstants.ERROR_SSH_UNSUPPORTED_AUTH_TYPE, tag);
				return;
			}
			SshdChannel c = new SshdChannel(channel, tunnel);
			// The tag is stored on the connection before the channel opens, so it is in place when
			// opened hands the connection to the tunnel.
			c.FConnection.setData(tag);
			// Standard output goes to the connection's data and standard error to its extended
			// data; port forwards get no error stream.
			channel.setOut(c.stream(false));
			if (!(tunnel instanceof TElLocalPortForwardSSHTunnel)) channel.setErr(c.stream(true));
			// Opening runs asynchronously. On success, opened registers the channel; on failure,
			// the tunnel gets the server's reason code when SSHD reports one, and the
			// protocol-error code otherwise.
			channel.open().addListener(f -> {
				if (f.isOpened()) c.opened();
				else doTunnelError(tunnel, f.getException() instanceof org.apache.sshd.common.channel.exception.SshChannelOpenException
					? ((org.apache.sshd.common.channel.exception.SshChannelOpenException) f.getException()).getReasonCode() : SBSSHConstants.ERROR_SSH_PROTOCOL_ERROR, tag);
			});
		} catch (java.io.IOException e) {
			// An I/O failure while creating the channel is reported to the tunnel only, and the
			// session stays open.
			doTunnelError(tunnel, SBSSHConstants.ERROR_SSH_PROTOCOL_ERROR, tag);
		}
	}

	private void flushTunnels() {
		// Iterates over a copy so changes to the map during sendData cannot break the loop; each
		// connection whose window buffer still holds bytes gets an empty sendData call.
		for (SshdChannel c : new java.util.ArrayList<SshdChannel>(FSshdChannels.values()))
			if (c.FConnection.getWindowBufferLength() > 0) c.FConnection.sendData(new byte[0], 0, 0);
	}

	/** Ends the session after a failure SSHD reported, with an error code and OnError. */
	protected void fail(int code, Throwable e) {
		// A throwable without a message is described by its toString.
		FErrorString = e.getMessage() == null ? e.toString() : e.getMessage();
		doError(code);
		close(true);
	}

	/** One channel: its library connection, the data SSHD delivers, and the writes queued on its window. */
	protected final class SshdChannel {
		final org.apache.sshd.client.channel.ClientChannel FChannel;
		final TElCustomSSHTunnel FTunnel;
		final TElSSHClientTunnelConnection FConnection = new TElSSHClientTunnelConnection();
		/**
		 * Set in opened before the channel enters FSshdChannels; write and eof are reached only
		 * through that map, so they always find it set.
		 */
		TElSSHEngineTransport.Writer FWriter;

		SshdChannel(org.apache.sshd.client.channel.ClientChannel channel, TElCustomSSHTunnel tunnel) {
			FChannel = channel;
			FTunnel = tunnel;
		}

		java.io.OutputStream stream(boolean extended) {
			// Each write copies the slice, so the connection gets its own array; extended streams
			// feed doExtendedData and the others feed doData.
			return new java.io.OutputStream() {
				@Override
				public void write(int b) {
					write(new byte[] {(byte) b}, 0, 1);
				}

				@Override
				public void write(byte[] b, int off, int len) {
					// Empty writes are dropped.
					if (len <= 0) return;
					byte[] data = java.util.Arrays.copyOfRange(b, off, off + len);
					if (extended) FConnection.doExtendedData(data);
					else FConnection.doData(data);
				}
			};
		}

		void opened() {
			FWriter = new TElSSHEngineTransport.Writer(FChannel);
			FConnection.setParent(TElSSHClient.this);
			FConnection.setTunnel(FTunnel);
			// A channel id above Integer.MAX_VALUE does not fit in an int and is stored as -1.
			FConnection.setLocalChannel(FChannel.getChannelId() > Integer.MAX_VALUE ? -1 : (int) FChannel.getChannelId());
			// The server's channel number becomes the map key used below.
			FConnection.setRemoteChannel((int) FChannel.getRecipient());
			// SSHD keeps the remote window: the connection hands every byte on at once.
			FConnection.setWindowSize(Integer.MAX_VALUE);
			FConnection.setLocalWindowSize(FDefaultWindowSize);
			FConnection.setMaxPacketSize(FMaxSSHPacketSize);
			// Registered only now, so sends made before the channel opens find nothing.
			FSshdChannels.put(FConnection.getRemoteChannel(), this);
			// When SSHD closes the channel, closed reports the close and removes the entry.
			FChannel.addCloseFutureListener(f -> closed());
			// The connection joins the tunnel before doOpen reports it.
			FTunnel.addConnection(FConnection);
			FTunnel.doOpen(FConnection);
		}

		void write(byte[] data, int offset, int len, boolean extended) {
			FWriter.write(data, offset, len, extended);
		}

		void eof() {
			FWriter.eof();
		}

		void closed() {
			// Removed first, so no further sends reach a closed channel.
			FSshdChannels.remove(FConnection.getRemoteChannel());
			// Exit status and exit signal are copied only when the server sent them.
			Integer status = FChannel.getExitStatus();
			if (status != null) FConnection.setExitStatus(status);
			if (FChannel.getExitSignal() != null) FConnection.setExitSignal(FChannel.getExitSignal());
			FConnection.setRemoteChannelClosed(true);
			FConnection.setLocalChannelClosed(true);
			// The connection hears of the close first, then the tunnel, and then the tunnel drops
			// the connection.
			FConnection.doClose(TSSHCloseType.ctReturn);
			FTunnel.doClose(FConnection);
			FTunnel.removeConnection(FConnection);
			// With FCloseIfNoActiveTunnels set, the last channel to close ends the session with a
			// non-forced close.
			if (FCloseIfNoActiveTunnels && FSshdChannels.isEmpty()) close(false);
		}
	}
}
