/*
 * Holds ten long values V0 to V9, the same layout as TSBFieldElement25519 but 64 bits wide, which
 * fpcDeepCopy copies one by one into another instance.
 */
package obnorix.Base;

import app.crypto.support.Copyable;

public final
class TSBFieldElement25519_Ex
extends Copyable
{
    public long V0;
    public long V1;
    public long V2;
    public long V3;
    public long V4;
    public long V5;
    public long V6;
    public long V7;
    public long V8;
    public long V9;

    static
    {
        fpc_init_typed_consts_helper();
    }

    // copies this element's limbs into the given element
    @Override
    public final void fpcDeepCopy(Copyable dest)
    {
        // The destination must be a TSBFieldElement25519_Ex, since any other Copyable fails the
        // cast with ClassCastException. A null dest throws NullPointerException on the first
        // assignment.
        TSBFieldElement25519_Ex dest_cast = (TSBFieldElement25519_Ex) dest;
        dest_cast.V0 = this.V0;
        dest_cast.V1 = this.V1;
        dest_cast.V2 = this.V2;
        dest_cast.V3 = this.V3;
        dest_cast.V4 = this.V4;
        dest_cast.V5 = this.V5;
        dest_cast.V6 = this.V6;
        dest_cast.V7 = this.V7;
        dest_cast.V8 = this.V8;
        dest_cast.V9 = this.V9;
    }

    public TSBFieldElement25519_Ex()
    {
        super();
    }

    public static void fpc_init_typed_consts_helper()
    {
    }
}
