/*
 * Holds per-tunnel state for local forwarding: the listening thread, plus a
 * TElLocalPortForwardSSHTunnel that is created with the state and freed in Destroy. import_ copies
 * the forwarded port and the destination host and port onto that inner tunnel.
 */
package obnorix.SSH.Client;

import obnorix.Base.SBUtils;
import obnorix.SSH.TElLocalPortForwardSSHTunnel;

public class TElSSHLocalTunnelState extends TElSSHTunnelState {
    /**
     * Set while a listener runs; the session clears it when the thread terminates.
     */
    protected TElSSHLPFListeningThread FThread;
    protected TElLocalPortForwardSSHTunnel FTunnel;

    public TElSSHLocalTunnelState(TElSSHForwardingTunnel AFwdTunnel) {
        super(AFwdTunnel);
        FTunnel = new TElLocalPortForwardSSHTunnel();
    }

    @Override
    public void Destroy() {
        Object[] os = {FTunnel};
        SBUtils.freeAndNil(os);
        FTunnel = (TElLocalPortForwardSSHTunnel) os[0];
        super.Destroy();
    }

    @Override
    public void import_(TElSSHForwardingTunnel tunnel) {
        super.import_(tunnel);
        FTunnel.setPort(tunnel.FForwardedPort);
        FTunnel.setToHost(tunnel.FDestHost);
        FTunnel.setToPort(tunnel.FDestPort);
    }

    public static void fpc_init_typed_consts_helper() {
    }

    public TElSSHLocalTunnelState() {
        super();
    }

    static { fpc_init_typed_consts_helper(); }
}
