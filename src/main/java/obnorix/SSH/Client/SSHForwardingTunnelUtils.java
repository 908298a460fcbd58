/*
 * Creates a forwarding tunnel owned by SelfOwner and appends it to the supplied tunnel list.
 */
package obnorix.SSH.Client;

import obnorix.Base.ArrayList;

public abstract class SSHForwardingTunnelUtils
{
    public static void addForwardingTunnel(TElSSHCustomForwarding SelfOwner,
                                                        ArrayList tunnels)
    {
        tunnels.add_2(new TElSSHForwardingTunnel(SelfOwner));
    }
}
