/*
 * Holds one public int, Modes, which starts at zero; the static block calls an empty helper.
 */
package obnorix.SFTP;

import app.crypto.support.DestructibleObject;

public class TSBSftpOpenRequestInfo extends DestructibleObject
{
    public int Modes;

    static
    {
        fpc_init_typed_consts_helper();
    }

    public static void fpc_init_typed_consts_helper()
    {
    }
}
