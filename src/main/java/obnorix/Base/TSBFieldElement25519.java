/*
 * Holds ten int values V0 to V9 that fpcDeepCopy copies one by one into another instance of this
 * class; the constructor leaves all ten at 0.
 */
package obnorix.Base;

import app.crypto.support.Copyable;

public final
class TSBFieldElement25519
extends Copyable
{
    public int V0;
    public int V1;
    public int V2;
    public int V3;
    public int V4;
    public int V5;
    public int V6;
    public int V7;
    public int V8;
    public int V9;

    static
    {
        fpc_init_typed_consts_helper();
    }

    // copies this element's limbs into the given element
    @Override
    public final void fpcDeepCopy(Copyable dest)
    {
        // The cast fails with ClassCastException if dest is any other Copyable, including
        // TSBFieldElement25519_Ex, and a null dest throws NullPointerException on the first
        // assignment.
        TSBFieldElement25519 dest_cast = (TSBFieldElement25519) dest;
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

    public TSBFieldElement25519()
    {
        super();
    }

    public static void fpc_init_typed_consts_helper()
    {
    }
}
