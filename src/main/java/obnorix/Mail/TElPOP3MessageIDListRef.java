/*
 * Holds an array of TSBPOP3MessageID in Value; a callee can replace the array and the caller sees
 * it.
 */
package obnorix.Mail;

import app.crypto.support.DestructibleObject;

public class TElPOP3MessageIDListRef extends DestructibleObject
{
    public TSBPOP3MessageID Value[];

    static
    {
        fpc_init_typed_consts_helper();
    }

    public TElPOP3MessageIDListRef()
    {
    }

    public static void fpc_init_typed_consts_helper()
    {
    }
}
