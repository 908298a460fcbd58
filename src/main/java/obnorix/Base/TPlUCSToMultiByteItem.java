/*
 * Holds one code-point mapping entry as a page byte and a char byte; fpcDeepCopy copies both
 * fields into another item of this type.
 */
package obnorix.Base;

import app.crypto.support.Copyable;

public final class TPlUCSToMultiByteItem extends Copyable {
    public byte Page;
    public byte Char;

    @Override
    public final void fpcDeepCopy(Copyable __dest) {
        TPlUCSToMultiByteItem dest = (TPlUCSToMultiByteItem) __dest;
        dest.Page = Page;
        dest.Char = Char;
    }


    public static void fpc_init_typed_consts_helper() {}

    static {

        fpc_init_typed_consts_helper();
    }
}
