/*
 * Record of a POP3 message's Index and ID, with a field-by-field copy into another record.
 */
package obnorix.Mail;

import app.crypto.support.Copyable;

public final class TSBPOP3MessageID extends Copyable
{
    public String ID;
    public int Index;

    static
    {
        fpc_init_typed_consts_helper();
    }

    public TSBPOP3MessageID()
    {
    }

    @Override
    public final void fpcDeepCopy(Copyable copyable)
    {
        // Copies from this record into the argument, not the reverse; any other Copyable fails the
        // cast.
        TSBPOP3MessageID tsbpop3messageid = (TSBPOP3MessageID)copyable;
        tsbpop3messageid.Index = Index;
        tsbpop3messageid.ID = ID;
    }

    public static void fpc_init_typed_consts_helper()
    {
    }

    public final void fpcInitializeRec()
    {
        ID = "";
    }
}
