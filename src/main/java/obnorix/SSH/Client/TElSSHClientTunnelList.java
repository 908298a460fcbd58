/*
 * A tunnel list subclass that adds nothing; its static initializer calls an empty helper.
 */
package obnorix.SSH.Client;

import obnorix.SSH.TElSSHTunnelList;

public class TElSSHClientTunnelList extends TElSSHTunnelList
{
    static {
        fpc_init_typed_consts_helper();
    }
    public static void fpc_init_typed_consts_helper()
    {

    }
}
