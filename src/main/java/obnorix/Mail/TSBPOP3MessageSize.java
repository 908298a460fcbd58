/*
 * Record of a POP3 message's Index and its Size as a long, copied field by field.
 */
package obnorix.Mail;

import app.crypto.support.Copyable;

public final class TSBPOP3MessageSize extends Copyable
{
    public int Index;
    public long Size;

    static
    {
        fpc_init_typed_consts_helper();
    }

    public TSBPOP3MessageSize()
    {
    }

    @Override
    public final void fpcDeepCopy(Copyable copyable)
    {
        // Copies this record's values into the argument, not the reverse.
        TSBPOP3MessageSize tsbpop3messagesize = (TSBPOP3MessageSize)copyable;
        tsbpop3messagesize.Index = Index;
        tsbpop3messagesize.Size = Size;
    }

    public static void fpc_init_typed_consts_helper()
    {
    }
}
