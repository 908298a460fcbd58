/*
 * Holds one tar entry's name, size, modification time, link byte and link name, with a
 * field-by-field copy and a reset of the string fields.
 */
package obnorix.Base;

import app.crypto.support.Copyable;

import java.util.Date;

public final class TElFileTarHeaderLow extends Copyable
{
    public String Name;
    public long Size;
    public Date MTime;
    public byte Link;
    public String LinkName;

    static
    {
        fpc_init_typed_consts_helper();
    }

    @Override
    public final void fpcDeepCopy(Copyable _dst)
    {
        TElFileTarHeaderLow dst = (TElFileTarHeaderLow)_dst;
        dst.Name = Name;
        dst.Size = Size;
        // The Date is shared, not cloned, so both records refer to the same object.
        dst.MTime = MTime;
        dst.Link = (byte)(Link & 0xff);
        dst.LinkName = LinkName;
    }

    public static void fpc_init_typed_consts_helper()
    {

    }

    public final void fpcInitializeRec()
    {
        // Only the strings are reset; Size, MTime and Link keep their values.
        Name = "";
        LinkName = "";
    }
}
