/*
 * Carries three unchecked public fields: ints Id and Request, zero by default, and String ExtType,
 * null by default.
 */
package obnorix.SFTP;

import app.crypto.support.DestructibleObject;

public class TSBSftpRequestInfo extends DestructibleObject
{
    public int Id;
    public int Request;
    public String ExtType;

    static
    {
        fpc_init_typed_consts_helper();
    }

    public static void fpc_init_typed_consts_helper()
    {
    }
}
