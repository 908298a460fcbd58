/*
 * Holds three byte-array fields, which fpcInitializeRec resets to empty arrays and fpcDeepCopy
 * copies into another instance.
 */
package obnorix.Base;

import app.crypto.support.Copyable;

public final class TElDHParams extends Copyable
{
    public byte[] DHP;
    public byte[] DHG;
    public byte[] DHY;

    static
    {
        fpc_init_typed_consts_helper();
    }

    // Array references are shared with the destination, not cloned.
    @Override
    public final void fpcDeepCopy(Copyable __Dest)
    {
        // The cast throws ClassCastException if __Dest is not a TElDHParams.
        TElDHParams Result = (TElDHParams)__Dest;
        Result.DHP = DHP;
        Result.DHG = DHG;
        Result.DHY = DHY;
    }

    public static void fpc_init_typed_consts_helper()
    {
    }

    public final void fpcInitializeRec()
    {
        // Fresh zero-length arrays leave each field non-null after initialization.
        DHP = new byte[0];
        DHG = new byte[0];
        DHY = new byte[0];
    }
}
