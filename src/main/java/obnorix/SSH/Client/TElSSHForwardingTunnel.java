/*
 * Holds the settings of one forwarded tunnel (both endpoints, IPv6 choices, socket buffer and
 * cache sizes, keep-alive, dynamic forwarding) together with its live state, the active flag and
 * the bound port. A TElSSHCustomForwarding owner supplies the session. open and close require that
 * the owner has a session and is active, then hand this tunnel to the session's openTunnel or
 * closeTunnel. doTunnelOpened and doTunnelClosed write the live state under the FCS critical
 * section. The owner constructor and reset set the same defaults, so the two must change together.
 */
package obnorix.SSH.Client;

import obnorix.Base.SBUtils;
import obnorix.Base.TElCriticalSection;
import obnorix.Base.TSBBaseObject;

public class TElSSHForwardingTunnel extends TSBBaseObject {
	protected String FDestHost;
	protected int FDestPort;
	protected boolean FDestUseIPv6;
	protected String FForwardedHost;
	protected int FForwardedPort;
	protected boolean FForwardedUseIPv6;
	protected boolean FUsingIPv6;
	/**
	 * Written by doTunnelOpened; assign copies it from the source tunnel and reset sets it back to
	 * 0.
	 */
	protected int FBoundPort;
	protected boolean FUseProxySettingsForForwardedConnections;
	protected boolean FActive;
	/**
	 * Guards the writes in doTunnelOpened and doTunnelClosed, while the getters read without it;
	 * only the owner constructor creates it.
	 */
	protected TElCriticalSection FCS;
	protected boolean FAutoOpen;
	protected boolean FUseDefaultBindAddress;
	protected boolean FUseDynamicForwarding;
	protected boolean FResolveDynamicForwardingAddresses;
	/**
	 * open, close and assign all dereference FOwner.FSession, so a tunnel used through them needs
	 * a non-null owner.
	 */
	protected TElSSHCustomForwarding FOwner;
	protected int FSocketReadBufSize;
	protected int FSocketWriteBufSize;
	protected int FMaxCacheSize;
	protected int FKeepAlivePeriod;

	static {
		fpc_init_typed_consts_helper();
	}

	/**
	 * Sets no field, so FOwner and FCS stay null; open, close, assign and the doTunnel methods
	 * need the owner constructor instead.
	 */
	public TElSSHForwardingTunnel() {
	}

	public static void fpc_init_typed_consts_helper() {
	}

	@Override
	public void Destroy() {
		Object[] objects;
		// freeAndNil works on an array slot so it can clear the reference; copying slot 0 back
		// leaves FCS null once it has been freed.
		objects = new Object[] { FCS };
		SBUtils.freeAndNil(objects);
		FCS = (TElCriticalSection) (objects[0]);
		super.Destroy();
	}

	public final void assign(TElSSHForwardingTunnel tunnel) {
		// Refused only while the owner has a session and is active; with no session, or with an
		// inactive owner, the settings may be overwritten.
		if (FOwner.FSession != null && FOwner.getActive()) {
			throw new EElSSHForwardingError("Cannot assign to the tunnel that is already active");
		}
		// Copies every setting and the live state (FActive, FBoundPort) without taking FCS, but
		// keeps this tunnel's own FOwner and FCS.
		FForwardedHost = tunnel.FForwardedHost;
		FForwardedPort = tunnel.FForwardedPort;
		FDestHost = tunnel.FDestHost;
		FDestPort = tunnel.FDestPort;
		FDestUseIPv6 = tunnel.FDestUseIPv6;
		FForwardedUseIPv6 = tunnel.FForwardedUseIPv6;
		FUsingIPv6 = tunnel.FUsingIPv6;
		FBoundPort = tunnel.FBoundPort;
		FUseProxySettingsForForwardedConnections = tunnel.FUseProxySettingsForForwardedConnections;
		FActive = tunnel.FActive;
		FAutoOpen = tunnel.FAutoOpen;
		FUseDefaultBindAddress = tunnel.FUseDefaultBindAddress;
		FUseDynamicForwarding = tunnel.FUseDynamicForwarding;
		FResolveDynamicForwardingAddresses = tunnel.FResolveDynamicForwardingAddresses;
		FSocketReadBufSize = tunnel.FSocketReadBufSize;
		FSocketWriteBufSize = tunnel.FSocketWriteBufSize;
		FMaxCacheSize = tunnel.FMaxCacheSize;
		FKeepAlivePeriod = tunnel.FKeepAlivePeriod;
	}

	public final void close() {
		if (FOwner.FSession == null || !FOwner.getActive()) {
			throw new EElSSHForwardingError("SSH connection not found");
		} else {
			// publicMethodStart and publicMethodEnd bracket the session call, and the finally
			// makes sure End runs even when closeTunnel throws.
			FOwner.publicMethodStart();
			try {
				FOwner.FSession.closeTunnel(this);
			} finally {
				FOwner.publicMethodEnd();
			}
		}
	}

	public final void doTunnelClosed() {
		// Uses the same lock as doTunnelOpened, so open and close reports are applied one at a
		// time.
		FCS.acquire();
		try {
			FActive = false;
		} finally {
			FCS.release();
		}
	}

	public final void doTunnelOpened(int boundPort) {
		FCS.acquire();
		try {
			// The active flag and the bound port are set together under the lock. Example:
			// doTunnelOpened(50123) leaves getActive true and getBoundPort 50123 until reset,
			// assign or another report changes them.
			FActive = true;
			FBoundPort = boundPort;
		} finally {
			FCS.release();
		}
	}

	public boolean getActive() {
		return FActive;
	}

	public boolean getAutoOpen() {
		return FAutoOpen;
	}

	public int getBoundPort() {
		return FBoundPort;
	}

	public String getDestHost() {
		return FDestHost;
	}

	public int getDestPort() {
		return FDestPort;
	}

	public boolean getDestUseIPv6() {
		return FDestUseIPv6;
	}

	public String getForwardedHost() {
		return FForwardedHost;
	}

	public int getForwardedPort() {
		return FForwardedPort;
	}

	public boolean getForwardedUseIPv6() {
		return FForwardedUseIPv6;
	}

	public int getKeepAlivePeriod() {
		return FKeepAlivePeriod;
	}

	public int getMaxCacheSize() {
		return FMaxCacheSize;
	}

	public boolean getResolveDynamicForwardingAddresses() {
		return FResolveDynamicForwardingAddresses;
	}

	public int getSocketReadBufSize() {
		return FSocketReadBufSize;
	}

	public int getSocketWriteBufSize() {
		return FSocketWriteBufSize;
	}

	public boolean getUseDefaultBindAddress() {
		return FUseDefaultBindAddress;
	}

	public boolean getUseDynamicForwarding() {
		return FUseDynamicForwarding;
	}

	public boolean getUseProxySettingsForForwardedConnections() {
		return FUseProxySettingsForForwardedConnections;
	}

	public boolean getUsingIPv6() {
		return FUsingIPv6;
	}

	public final void open() {
		// Has the same precondition as close, but the session call is not bracketed by
		// publicMethodStart and publicMethodEnd.
		if (FOwner.FSession == null || !FOwner.getActive()) {
			throw new EElSSHForwardingError("SSH connection not found");
		} else {
			FOwner.FSession.openTunnel(this);
		}
	}

	public final void reset() {
		// Clears the endpoints to empty strings and zero ports and restores the defaults the owner
		// constructor uses; unlike assign, it does not check whether the owner is active.
		FForwardedHost = "";
		FForwardedPort = 0;
		FDestHost = "";
		FDestPort = 0;
		FDestUseIPv6 = false;
		FForwardedUseIPv6 = false;
		FUsingIPv6 = false;
		FBoundPort = 0;
		FUseProxySettingsForForwardedConnections = false;
		FActive = false;
		FAutoOpen = true;
		FUseDefaultBindAddress = true;
		FUseDynamicForwarding = false;
		FResolveDynamicForwardingAddresses = false;
		FSocketReadBufSize = SBSSHForwarding.SB_DEF_SOCKET_READ_BUFFER_SIZE;
		FSocketWriteBufSize = SBSSHForwarding.SB_DEF_SOCKET_WRITE_BUFFER_SIZE;
		FMaxCacheSize = SBSSHForwarding.SB_DEF_MAX_CACHE_SIZE;
		FKeepAlivePeriod = 0;
	}

	public void setAutoOpen(boolean value) {
		FAutoOpen = value;
	}

	public void setDestHost(String value) {
		FDestHost = value;
	}

	public void setDestPort(int value) {
		FDestPort = value;
	}

	public void setDestUseIPv6(boolean value) {
		FDestUseIPv6 = value;
	}

	public void setForwardedHost(String value) {
		FForwardedHost = value;
	}

	public void setForwardedPort(int value) {
		FForwardedPort = value;
	}

	public void setForwardedUseIPv6(boolean value) {
		FForwardedUseIPv6 = value;
	}

	public void setKeepAlivePeriod(int value) {
		FKeepAlivePeriod = value;
	}

	public void setMaxCacheSize(int value) {
		FMaxCacheSize = value;
	}

	public void setResolveDynamicForwardingAddresses(boolean value) {
		FResolveDynamicForwardingAddresses = value;
	}

	public void setSocketReadBufSize(int value) {
		FSocketReadBufSize = value;
	}

	public void setSocketWriteBufSize(int value) {
		FSocketWriteBufSize = value;
	}

	public void setUseDefaultBindAddress(boolean value) {
		FUseDefaultBindAddress = value;
	}

	public void setUseDynamicForwarding(boolean value) {
		FUseDynamicForwarding = value;
	}

	public void setUseProxySettingsForForwardedConnections(boolean value) {
		FUseProxySettingsForForwardedConnections = value;
	}

	/**
	 * The owner is stored as given. The endpoint strings are not set here, so getDestHost and
	 * getForwardedHost return null until they are set, while reset gives empty strings.
	 */
	public TElSSHForwardingTunnel(TElSSHCustomForwarding forwarding) {
		super();
		FUseProxySettingsForForwardedConnections = false;
		FCS = new TElCriticalSection();
		FAutoOpen = true;
		FUseDefaultBindAddress = true;
		FUseDynamicForwarding = false;
		FResolveDynamicForwardingAddresses = false;
		FOwner = forwarding;
		FSocketReadBufSize = SBSSHForwarding.SB_DEF_SOCKET_READ_BUFFER_SIZE;
		FSocketWriteBufSize = SBSSHForwarding.SB_DEF_SOCKET_WRITE_BUFFER_SIZE;
		FMaxCacheSize = SBSSHForwarding.SB_DEF_MAX_CACHE_SIZE;
		FKeepAlivePeriod = 0;
	}
}
