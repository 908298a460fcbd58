/*
 * Plain record of five tar header byte arrays that supports Copyable copying. fpcInitializeRec
 * sets every field to an empty array, and fpcDeepCopy puts this record's field references into
 * another record.
 */
package obnorix.Base;

import app.crypto.support.Copyable;

public final class TElUStarTarHeaderLow extends Copyable
{
    public byte[] Magic;

    public byte[] UName;

    public byte[] GName;

    public byte[] DevMajor;

    public byte[] DevMinor;

    static {
        fpc_init_typed_consts_helper();
    }

    // Copies this record's fields into the given target.
    @Override
    public final void fpcDeepCopy(Copyable target) {
        // Throws ClassCastException if target is some other Copyable subtype.
        TElUStarTarHeaderLow dest = (TElUStarTarHeaderLow) target;
        // Only references are assigned, so both records share the same arrays and a byte change
        // through one shows in the other.
        dest.Magic = this.Magic;
        dest.UName = this.UName;
        dest.GName = this.GName;
        dest.DevMajor = this.DevMajor;
        dest.DevMinor = this.DevMinor;
    }

    public static void fpc_init_typed_consts_helper() {
    }

    public final void fpcInitializeRec() {
        this.Magic = new byte[0];
        this.UName = new byte[0];
        this.GName = new byte[0];
        this.DevMajor = new byte[0];
        this.DevMinor = new byte[0];
    }
}
