/*
 * Carries the host and port that a forwarded connection came from; the local tunnel's open builds
 * one from its arguments, passes it to internalOpen and frees it once that call returns or throws.
 */
package obnorix.SSHCommon;

public class TElLocalPortForwardSSHTunnelParams extends TElCustomSSHTunnelParams
{
    String FOrigHost;
    int FOrigPort;
    public TElLocalPortForwardSSHTunnelParams()
    {
        super();
    }
    public TElLocalPortForwardSSHTunnelParams(String origHost, int origPort)
    {
        super();
        FOrigHost  = origHost;
        FOrigPort  = origPort;
    }
    public String getOrigHost()
    {
        String result;
        result = FOrigHost;
        return result;
    }
    public int getOrigPort()
    {
        int result;
        result = FOrigPort;
        return result;
    }
    static {
        fpc_init_typed_consts_helper();
    }
    public static void fpc_init_typed_consts_helper()
    {
        return;
    }
}
