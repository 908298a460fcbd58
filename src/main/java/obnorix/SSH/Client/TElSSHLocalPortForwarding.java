/*
 * Configures local port forwarding. createSession builds the TElSSHLocalPortForwardingSession that
 * carries it out, and the class holds the handler for accepted client sockets plus three SOCKS
 * connection handlers. Dynamic forwarding and address resolution are not stored here but on the
 * first tunnel in FTunnels, which the accessors create with default settings when the list is
 * empty. FOnAccept here is the handler TElSSHLPFListeningThread calls when the intercept leaves a
 * new socket's flag false.
 */
package obnorix.SSH.Client;

public class TElSSHLocalPortForwarding extends TElSSHCustomForwarding {
	protected boolean FReportRealClientLocationToServer;
	protected TSBSSHSocketAcceptEvent FOnAccept = new TSBSSHSocketAcceptEvent();
	protected TSBSSHSocksAuthMethodChooseEvent FOnConnectionSocksAuthMethodChoose = new TSBSSHSocksAuthMethodChooseEvent();
	protected TSBSSHSocksAuthPasswordEvent FOnConnectionSocksAuthPassword = new TSBSSHSocksAuthPasswordEvent();
	protected TSBSSHSocksConnectEvent FOnConnectionSocksConnect = new TSBSSHSocksConnectEvent();

	static {
		fpc_init_typed_consts_helper();
	}

	public TElSSHLocalPortForwarding() {
	}

	public static void fpc_init_typed_consts_helper() {
	}

	@Override
	public TElSSHForwardingSession createSession() {
		return new TElSSHLocalPortForwardingSession(this);
	}

	@Override
	public boolean getForwardedUseIPv6() {
		return super.getForwardedUseIPv6();
	}

	@Override
	public boolean getForwardedUsingIPv6() {
		return super.getForwardedUsingIPv6();
	}

	public TSBSSHSocketAcceptEvent getOnAccept() {
		// A new event is filled by fpcDeepCopy and returned, so the caller cannot change the
		// stored handler through it; the setters below likewise copy into the fields.
		TSBSSHSocketAcceptEvent fOnAccept;
		fOnAccept = new TSBSSHSocketAcceptEvent();
		FOnAccept.fpcDeepCopy(fOnAccept);
		return fOnAccept;
	}

	public TSBSSHSocksAuthMethodChooseEvent getOnConnectionSocksAuthMethodChoose() {
		TSBSSHSocksAuthMethodChooseEvent fOnConnectionSocksAuthMethodChoose;
		fOnConnectionSocksAuthMethodChoose = new TSBSSHSocksAuthMethodChooseEvent();
		FOnConnectionSocksAuthMethodChoose.fpcDeepCopy(fOnConnectionSocksAuthMethodChoose);
		return fOnConnectionSocksAuthMethodChoose;
	}

	public TSBSSHSocksAuthPasswordEvent getOnConnectionSocksAuthPassword() {
		TSBSSHSocksAuthPasswordEvent fOnConnectionSocksAuthPassword;
		fOnConnectionSocksAuthPassword = new TSBSSHSocksAuthPasswordEvent();
		FOnConnectionSocksAuthPassword.fpcDeepCopy(fOnConnectionSocksAuthPassword);
		return fOnConnectionSocksAuthPassword;
	}

	public TSBSSHSocksConnectEvent getOnConnectionSocksConnect() {
		TSBSSHSocksConnectEvent fOnConnectionSocksConnect;
		fOnConnectionSocksConnect = new TSBSSHSocksConnectEvent();
		FOnConnectionSocksConnect.fpcDeepCopy(fOnConnectionSocksConnect);
		return fOnConnectionSocksConnect;
	}

	public boolean getReportRealClientLocationToServer() {
		return FReportRealClientLocationToServer;
	}

	public final boolean getResolveDynForwardingAddresses() {
		// This getter has a side effect: on an empty FTunnels it adds a tunnel built for this
		// forwarding, so the read returns that tunnel's default false and leaves the count at 1.
		if (FTunnels.getCount() == 0) {
			FTunnels.add_2(new TElSSHForwardingTunnel(this));
		};
		return ((TElSSHForwardingTunnel) (FTunnels.getItem(0))).getResolveDynamicForwardingAddresses();
	}

	public final boolean getResolveDynamicForwardingAddresses() {
		// Alias of getResolveDynForwardingAddresses, with the same lazy tunnel creation.
		return getResolveDynForwardingAddresses();
	}

	public final boolean getUseDynamicForwarding() {
		// Example: with FTunnels empty, getUseDynamicForwarding adds a tunnel and returns false; a
		// later setUseDynamicForwarding(true) writes to that same item 0.
		if (FTunnels.getCount() == 0) {
			FTunnels.add_2(new TElSSHForwardingTunnel(this));
		};
		return ((TElSSHForwardingTunnel) (FTunnels.getItem(0))).getUseDynamicForwarding();
	}

	@Override
	public void initCustomProperties() {
		FReportRealClientLocationToServer = false;
	}

	@Override
	public void setForwardedUseIPv6(boolean value) {
		super.setForwardedUseIPv6(value);
	}

	public void setOnAccept(TSBSSHSocketAcceptEvent fOnAccept) {
		fOnAccept.fpcDeepCopy(FOnAccept);
	}

	public void setOnConnectionSocksAuthMethodChoose(TSBSSHSocksAuthMethodChooseEvent fOnConnectionSocksAuthMethodChoose) {
		fOnConnectionSocksAuthMethodChoose.fpcDeepCopy(FOnConnectionSocksAuthMethodChoose);
	}

	public void setOnConnectionSocksAuthPassword(TSBSSHSocksAuthPasswordEvent fOnConnectionSocksAuthPassword) {
		fOnConnectionSocksAuthPassword.fpcDeepCopy(FOnConnectionSocksAuthPassword);
	}

	public void setOnConnectionSocksConnect(TSBSSHSocksConnectEvent fOnConnectionSocksConnect) {
		fOnConnectionSocksConnect.fpcDeepCopy(FOnConnectionSocksConnect);
	}

	public void setReportRealClientLocationToServer(boolean value) {
		FReportRealClientLocationToServer = value;
	}

	public final void setResolveDynForwardingAddresses(boolean value) {
		// Writes go to tunnel 0 only, and any further tunnels in FTunnels keep their own values.
		if (FTunnels.getCount() == 0) {
			FTunnels.add_2(new TElSSHForwardingTunnel(this));
		};
		((TElSSHForwardingTunnel) (FTunnels.getItem(0))).setResolveDynamicForwardingAddresses(value);
	}

	public final void setResolveDynamicForwardingAddresses(boolean value) {
		setResolveDynForwardingAddresses(value);
	}

	public final void setUseDynamicForwarding(boolean value) {
		// Creates tunnel 0 first when the list is empty, so a setting made before any tunnel
		// exists still takes effect.
		if (FTunnels.getCount() == 0) {
			FTunnels.add_2(new TElSSHForwardingTunnel(this));
		};
		((TElSSHForwardingTunnel) (FTunnels.getItem(0))).setUseDynamicForwarding(value);
	}
}
