/*
 * Manages one forwarding session thread at a time. open builds it through createSession and
 * resumes it, intClose detaches and terminates it, and onSessionTerminate clears the field only if
 * it still names the ending session. Several getters pass through to FClient. The trigger methods
 * fire the error and DNS events only when a handler is set, which the matching Assigned methods
 * test.
 */
package obnorix.SSH.Client;

import obnorix.Base.ArrayList;
import obnorix.Base.TElCustomCryptoProviderManager;
import obnorix.Base.TElDNSPublicKeyRecord;
import obnorix.Base.TElDNSResourceRecordSet;
import obnorix.Base.TSBBoolean;
import obnorix.SSH.TElSSHCustomKeyStorage;
import obnorix.SSH.TElSSHKey;
import obnorix.SSH.TSBSSHAuthOrder;
import obnorix.SSH.TSSHDataEvent;
import obnorix.SSH.TSSHErrorEvent;

/**
 * The base of the port-forwarding components: its settings and events, read by the forwarding
 * session (TElSSHForwardingSession, a thread with its own TElSSHClient over its own socket) that
 * open starts, and the negotiated values the session copies back. The subclasses pick the session
 * (createSession) and the tunnels' direction.
 */
public class TElSSHCustomForwarding extends TElSSHBaseClient {

	/** How often the session's loop yields: fpNormal sleeps every 1000 cycles, fpHigh every 2000. */
	public enum TSBSSHForwardingPriority {
		fpNormal, fpHigh;

		public final int fpcOrdinal() {
			return ordinal();
		}
	}

	protected boolean FAutoAdjustPriority = true;
	protected TSBSSHCertAuthMode FCertAuthMode = TSBSSHCertAuthMode.camAuto;
	protected boolean FCloseIfNoActiveTunnels;
	protected short FCompressionAlgorithmCS;
	protected short FCompressionAlgorithmSC;
	protected short FEncryptionAlgorithmCS;
	protected short FEncryptionAlgorithmSC;
	protected short FMacAlgorithmCS;
	protected short FMacAlgorithmSC;
	protected short FKexAlgorithm;
	protected short FPublicKeyAlgorithm;
	protected short FVersion;
	protected TElCustomCryptoProviderManager FCryptoProviderManager;
	/**
	 * Same defaults as TElSSHClient: a 2097152-byte window, 32768-byte packets and a 2048-byte
	 * minimum window.
	 */
	protected int FDefaultWindowSize = 0x200000;
	protected int FMaxSSHPacketSize = 0x8000;
	protected int FMinWindowSize = 0x800;
	protected boolean FDestUseDNS;
	protected boolean FDestUseIPv6;
	protected boolean FForwardedUseIPv6;
	protected boolean FEstablishShellChannel;
	protected int FGlobalKeepAlivePeriod;
	protected int FInactivityPeriod;
	protected int FSessionTimeout;
	protected int FKeepAlivePeriod;
	protected TElSSHForwardingIntercept FIntercept;
	protected TSBSSHForwardingPriority FPriority = TSBSSHForwardingPriority.fpNormal;
	protected TSBSSHAuthOrder FSSHAuthOrder = TSBSSHAuthOrder.aoDefault;
	protected TElSSHKey FServerKey;
	protected String FServerSoftwareName = "";
	/**
	 * The running session thread, or null; open refuses to start a second session while this is
	 * set.
	 */
	protected TElSSHForwardingSession FSession;
	protected TElSSHCustomKeyStorage FTrustedKeys;
	/**
	 * Holds the tunnels; getTunnels casts each item to TElSSHForwardingTunnel.
	 */
	protected ArrayList FTunnels = new ArrayList();
	protected TSBSSHBeforeConnectingEvent FOnBeforeConnecting = new TSBSSHBeforeConnectingEvent();
	protected TSBSSHForwardingOpenEvent FOnOpen = new TSBSSHForwardingOpenEvent();
	protected TSBSSHForwardingCloseEvent FOnClose = new TSBSSHForwardingCloseEvent();
	protected TSBSSHConnectionEvent FOnConnectionChange = new TSBSSHConnectionEvent();
	protected TSBSSHConnectionEvent FOnConnectionClose = new TSBSSHConnectionEvent();
	protected TSBSSHConnectionEvent FOnConnectionOpen = new TSBSSHConnectionEvent();
	protected TSBSSHConnectionEvent FOnConnectionWork = new TSBSSHConnectionEvent();
	protected TSBSSHConnectionErrorEvent FOnConnectionError = new TSBSSHConnectionErrorEvent();
	protected TSBSSHForwardingOpenEvent FOnConnectionsRefresh = new TSBSSHForwardingOpenEvent();
	protected TSSHDataEvent FOnDebugData = new TSSHDataEvent();
	/** The forwarding reports a DNS failure with its code alone. */
	protected TSSHErrorEvent FOnDNSError = new TSSHErrorEvent();
	protected TSBSSHTunnelOpenEvent FOnTunnelOpen = new TSBSSHTunnelOpenEvent();
	protected TSBSSHTunnelCloseEvent FOnTunnelClose = new TSBSSHTunnelCloseEvent();

	public TElSSHCustomForwarding() {
		super();
		// An override of initCustomProperties runs before the subclass's own field initializers,
		// and those initializers then overwrite anything it assigned to those fields.
		initCustomProperties();
	}

	/** The session thread of this kind of forwarding. */
	public TElSSHForwardingSession createSession() {
		return new TElSSHForwardingSession(this);
	}

	public void initCustomProperties() {
	}

	/** Starts the forwarding session; it connects, logs in and opens the tunnels on its own thread. */
	@Override
	public void open() {
		if (FSession != null) throw new EElSSHForwardingError("Component is already connected");
		FSession = createSession();
		// FSession is assigned before resume, so a session that ends at once still finds itself in
		// onSessionTerminate and clears the field.
		FSession.resume();
	}

	@Override
	public void intClose(boolean silentClose) {
		TElSSHForwardingSession session = FSession;
		// Cleared before terminate, so open can start a new session and the old session's
		// onSessionTerminate finds no match.
		FSession = null;
		if (session != null) session.terminate();
		// The base close runs after the session has been told to stop.
		super.intClose(silentClose);
	}

	/** Called by the session when its thread ends. */
	public void onSessionTerminate(TElSSHForwardingSession session) {
		// Only the current session may clear the field, so a stale session that ends later leaves
		// a newer one in place.
		if (FSession == session) FSession = null;
	}

	public void publicMethodStart() {
	}

	public void publicMethodEnd() {
	}

	public void knockOpen(String address) {
	}

	public void knockClose(String address) {
	}

	public boolean getAutoAdjustPriority() { return FAutoAdjustPriority; }
	/**
	 * Reads FClient, as getUseUTF8 and getVersions also do, so these getters need FClient to be
	 * set.
	 */
	public int getAuthTypePrioritiesInt(int authType) { return FClient.getAuthTypePriority(authType); }
	public int getKeepAlivePeriod() { return FKeepAlivePeriod; }
	public boolean getUseUTF8() { return FClient.getUseUTF8(); }
	public short getVersions() { return FClient.getVersions(); }
	public boolean getDestUseIPv6() { return FDestUseIPv6; }
	/**
	 * Returns the configured flag, exactly as getDestUseIPv6 does, not a negotiated state;
	 * getForwardedUsingIPv6 does the same for its own flag.
	 */
	public boolean getDestUsingIPv6() { return FDestUseIPv6; }
	public void setDestUseIPv6(boolean value) { FDestUseIPv6 = value; }
	public boolean getForwardedUseIPv6() { return FForwardedUseIPv6; }
	public boolean getForwardedUsingIPv6() { return FForwardedUseIPv6; }
	public void setForwardedUseIPv6(boolean value) { FForwardedUseIPv6 = value; }
	public TSBSSHConnectionErrorEvent getOnConnectionError() { return FOnConnectionError; }
	public int getTunnelCount() { return FTunnels.getCount(); }
	/**
	 * The index runs from 0 to getTunnelCount() minus one.
	 */
	public TElSSHForwardingTunnel getTunnels(int index) { return (TElSSHForwardingTunnel) FTunnels.getItem(index); }

	/**
	 * Each Assigned method tests whether a handler is set for its event.
	 */
	public boolean onErrorAssigned() { return FOnError.method.method != null; }
	public boolean onDNSKeyNeededAssigned() { return FOnDNSKeyNeeded.method.method != null; }
	public boolean onDNSKeyValidateAssigned() { return FOnDNSKeyValidate.method.method != null; }
	public boolean onDNSResolveAssigned() { return FOnDNSResolve.method.method != null; }

	public void triggerOnError(int errorCode, boolean fatal, boolean remote) {
		// With no handler set, the error is dropped.
		if (FOnError.method.method != null) FOnError.invoke(this, errorCode, fatal, remote);
	}

	public void triggerDNSKeyNeeded(String name, short keyTag, byte algorithm, TElDNSPublicKeyRecord[] keys, TSBBoolean handled) {
		// When no handler is assigned, the handled flag is left as the caller set it.
		if (FOnDNSKeyNeeded.method.method != null) FOnDNSKeyNeeded.invoke(this, name, keyTag, algorithm, keys, handled);
	}

	public void triggerDNSKeyValidate(TElDNSPublicKeyRecord record, TSBBoolean validate) {
		if (FOnDNSKeyValidate.method.method != null) FOnDNSKeyValidate.invoke(this, record, validate);
	}

	public void triggerDNSResolve(String name, TElDNSResourceRecordSet records, int ip, byte errorCode) {
		// The records, address and error code go to the handler unchanged; with no handler set,
		// nothing happens.
		if (FOnDNSResolve.method.method != null) FOnDNSResolve.invoke(this, name, records, ip, errorCode);
	}
}
