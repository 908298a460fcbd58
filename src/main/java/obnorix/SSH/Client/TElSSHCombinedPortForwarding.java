package obnorix.SSH.Client;

/**
 * <p><span class="Reserved">Description: </span>Port forwarding component for the SSH client object.</p>
 * <p>Use this component to implement local, remote and dynamic port forwarding.</p>
 * <p>The kind of session it creates depends on @link(ForwardingType).</p>
 */
public class TElSSHCombinedPortForwarding extends TElSSHLocalPortForwarding
{
    static {
        fpc_init_typed_consts_helper();
    }
    public static void fpc_init_typed_consts_helper()
    {

    }
    @Override
    public TElSSHForwardingSession createSession() {
        TElSSHForwardingSession tempTElSSHForwardingSession;

        // The case numbers are fpcOrdinal values and depend on the declaration order of
        // TSBSSHForwardingType.
        switch (FForwardingType.fpcOrdinal())
        {
            case 0: // local
          // Local and dynamic forwarding share one session class. The flag set on every tunnel
          // here is the only difference, and each call overwrites it.
          for (int index = 0, lastIndex = getTunnelCount() - 1; index <= lastIndex; index++)
          {
            getTunnels(index).setUseDynamicForwarding(false);
          }
          tempTElSSHForwardingSession = new TElSSHLocalPortForwardingSession(this);
          break;
            case 1: // remote
            // Remote forwarding leaves each tunnel's UseDynamicForwarding as it was.
            tempTElSSHForwardingSession = new TElSSHRemotePortForwardingSession(this);
            break;
            case 2: // dynamic
          for (int index = 0, lastIndex = getTunnelCount() - 1; index <= lastIndex; index++)
          {
            getTunnels(index).setUseDynamicForwarding(true);
          }
          tempTElSSHForwardingSession = new TElSSHLocalPortForwardingSession(this);
          break;
            default:
            // Any other forwarding type fails here instead of producing a session.
            throw new EElSSHForwardingError(SBSSHForwarding.SUnsupportedForwardingType);
        }
        return tempTElSSHForwardingSession;
    }
    /**
     * <p><span class="Reserved">Description: </span>Specifies whether proxy settings should be applied to forwarded connections.</p>
     */
    boolean FUseProxySettingsForForwardedConnections = false;
    /**
     * <p><span class="Reserved">Description: </span>Specifies the type of the SSH forwarding - local, remote or dynamic.</p>
     */
    TSBSSHForwardingType FForwardingType = TSBSSHForwardingType.sftLocal;

    public boolean getDestUseDNS()
    {
      return FDestUseDNS;
    }

    @Override
    public boolean getDestUseIPv6()
    {
      return super.getDestUseIPv6();
    }

    @Override
    public boolean getDestUsingIPv6()
    {
      return super.getDestUsingIPv6();
    }

    public TSBSSHForwardingType getForwardingType()
    {
      TSBSSHForwardingType result;
      result = TSBSSHForwardingType.sftLocal;
      result = FForwardingType;
      return result;
    }

    /**
     * Reading this property adds a default tunnel when the list is empty. Only tunnel 0 is
     * consulted.
     */
    public final boolean getUseDefaultBindAddress()
    {
      boolean result;
      if (FTunnels.getCount() == 0)
      {
        FTunnels.add_2(new TElSSHForwardingTunnel(this));
      }
      result = ((TElSSHForwardingTunnel) FTunnels.getItem(0)).getUseDefaultBindAddress();
      return result;
    }
    /**
     * <p><span class="Reserved">Description: </span>Specifies whether proxy settings should be applied to forwarded connections.</p>
     */
    public boolean getUseProxySettingsForForwardedConnections()
    {
        return FUseProxySettingsForForwardedConnections;
    }

    public void setDestUseDNS(boolean value)
    {
      FDestUseDNS = value;
    }

    @Override
    public void setDestUseIPv6(boolean value)
    {
      super.setDestUseIPv6(value);
    }

    public void setForwardingType(TSBSSHForwardingType value)
    {
      FForwardingType = value;
    }

    /**
     * Like the getter, this creates tunnel 0 when the list is empty and sets only that tunnel.
     */
    public final void setUseDefaultBindAddress(boolean value)
    {
      if (FTunnels.getCount() == 0)
      {
        FTunnels.add_2(new TElSSHForwardingTunnel(this));
      }
      ((TElSSHForwardingTunnel) FTunnels.getItem(0)).setUseDefaultBindAddress(value);
    }
    public void setUseProxySettingsForForwardedConnections(boolean value)
    {
        FUseProxySettingsForForwardedConnections = value;
    }
}
