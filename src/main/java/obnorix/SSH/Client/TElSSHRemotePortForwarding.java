/*
 * Configures remote port forwarding: builds TElSSHRemotePortForwardingSession sessions and exposes
 * destination DNS, IPv6 and proxy-use flags.
 */
package obnorix.SSH.Client;

public class TElSSHRemotePortForwarding extends TElSSHCustomForwarding {
    boolean FUseProxySettingsForForwardedConnections = false;

    @Override
    public TElSSHForwardingSession createSession()
    {
        return new TElSSHRemotePortForwardingSession(this);
    }

    /**
     * Overrides here only delegate to the base class.
     */
    @Override
    public boolean getDestUsingIPv6()
    {
        return super.getDestUsingIPv6();
    }

    public boolean getDestUseDNS()
    {
        return FDestUseDNS;
    }

    public void setDestUseDNS(boolean Value)
    {
        FDestUseDNS = Value;
    }

    @Override
    public boolean getDestUseIPv6()
    {
        return super.getDestUseIPv6();
    }

    @Override
    public void setDestUseIPv6(boolean value)
    {
        super.setDestUseIPv6(value);
    }

    /**
     * The default-bind-address setting lives on the first tunnel; both getter and setter create
     * that tunnel when the list is empty, so even reading the value can add a tunnel.
     */
    public final boolean getUseDefaultBindAddress()
    {
        if (FTunnels.getCount() == 0)
            FTunnels.add(new TElSSHForwardingTunnel(this));
        return ((TElSSHForwardingTunnel) (FTunnels.getItem(0))).getUseDefaultBindAddress();
    }

    public final void setUseDefaultBindAddress(boolean AValue)
    {
        if (FTunnels.getCount() == 0)
            FTunnels.add(new TElSSHForwardingTunnel(this));
        ((TElSSHForwardingTunnel) (FTunnels.getItem(0))).setUseDefaultBindAddress(AValue);
    }

    /**
     * Plain flag, false by default; nothing in this class reads it beyond the accessors.
     */
    public boolean getUseProxySettingsForForwardedConnections() {
        return FUseProxySettingsForForwardedConnections;
    }

    public void setUseProxySettingsForForwardedConnections(boolean value) {
        FUseProxySettingsForForwardedConnections = value;
    }

    public static void fpc_init_typed_consts_helper() {
    }

    static {fpc_init_typed_consts_helper(); }
}
