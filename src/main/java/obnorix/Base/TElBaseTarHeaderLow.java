/*
 * Holds a record of nine byte-array fields that can be reset to empty arrays or copied into
 * another record of the same type. fpcInitializeRec gives each field a fresh zero-length array,
 * and fpcDeepCopy writes this record's fields into its argument.
 */
package obnorix.Base;

import app.crypto.support.Copyable;

public final class TElBaseTarHeaderLow extends Copyable {

    public byte[] Name;
    public byte[] Mode;
    public byte[] UID;
    public byte[] GID;
    public byte[] Size;
    public byte[] MTime;
    public byte[] CheckSum;
    public byte[] Link;
    public byte[] LinkName;

    static {
        fpc_init_typed_consts_helper();
    }

    @Override
    public final void fpcDeepCopy(Copyable src) {
        // The parameter named src is the target: values flow from this into it. Only array
        // references are assigned, so both records share the same arrays afterwards.
        TElBaseTarHeaderLow dst = (TElBaseTarHeaderLow)src;
        dst.Name = Name;
        dst.Mode = Mode;
        dst.UID = UID;
        dst.GID = GID;
        dst.Size = Size;
        dst.MTime = MTime;
        dst.CheckSum = CheckSum;
        dst.Link = Link;
        dst.LinkName = LinkName;
    }

    public static void fpc_init_typed_consts_helper() {
    }

    public final void fpcInitializeRec() {
        // Each field gets its own zero-length array, so reading .length gives 0 instead of failing
        // on null.
        this.Name = new byte[0];
        this.Mode = new byte[0];
        this.UID = new byte[0];
        this.GID = new byte[0];
        this.Size = new byte[0];
        this.MTime = new byte[0];
        this.CheckSum = new byte[0];
        this.Link = new byte[0];
        this.LinkName = new byte[0];
    }
}
