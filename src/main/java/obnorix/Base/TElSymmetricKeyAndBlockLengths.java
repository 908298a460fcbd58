/*
 * Mutable holder that getDefaultKeyAndBlockLengths fills with a default key length and block
 * length.
 */
package obnorix.Base;

import app.crypto.support.DestructibleObject;

public class TElSymmetricKeyAndBlockLengths extends DestructibleObject
{

    public int KeyLen;
    public int BlockLen;

    static {
        fpc_init_typed_consts_helper();
    }

    public static void fpc_init_typed_consts_helper()
    {
    }
}
