/*
 * Holds three short fields and a String field; fpcDeepCopy copies each of the four fields to the
 * destination one by one, so the String value is shared by reference. fpcInitializeRec only sets
 * decomp_value and leaves the short fields unchanged.
 */
package obnorix.Base;

import app.crypto.support.Copyable;

public final class TDecompositionProperty extends Copyable {

    public short combining_class;
    public short decomp_type;
    public String decomp_value;
    public short is_comp;

    @Override
    public final void fpcDeepCopy(Copyable dest) {
        ((TDecompositionProperty)dest).combining_class = combining_class;
        ((TDecompositionProperty)dest).decomp_type = decomp_type;
        ((TDecompositionProperty)dest).decomp_value = decomp_value;
        ((TDecompositionProperty)dest).is_comp = is_comp;
    }

    public static void fpc_init_typed_consts_helper() {
    }

    /**
     * Initializes variables in record.
     */
    public final void fpcInitializeRec() {
        this.decomp_value = "";
    }

    static {
        fpc_init_typed_consts_helper();
    }
}
