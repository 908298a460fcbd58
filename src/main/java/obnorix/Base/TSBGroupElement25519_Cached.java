/*
 * Holds four TSBFieldElement25519 coordinates that the constructor allocates, so fpcDeepCopy and
 * clone can copy into them value by value instead of sharing the source's objects.
 */
package obnorix.Base;

import app.crypto.support.Copyable;

public final
class TSBGroupElement25519_Cached
extends Copyable
{
    public TSBFieldElement25519 YplusX;
    public TSBFieldElement25519 YminusX;
    public TSBFieldElement25519 Z;
    public TSBFieldElement25519 T2d;

    static
    {
        fpc_init_typed_consts_helper();
    }

    // copies each coordinate of this element into the given element
    @Override
    public final void fpcDeepCopy(Copyable dest)
    {
        TSBGroupElement25519_Cached dest_cast = (TSBGroupElement25519_Cached) dest;
        // Each coordinate's values are written into the destination's existing objects, so a
        // destination whose coordinate field was set to null throws NullPointerException.
        this.YplusX.fpcDeepCopy(dest_cast.YplusX);
        this.YminusX.fpcDeepCopy(dest_cast.YminusX);
        this.Z.fpcDeepCopy(dest_cast.Z);
        this.T2d.fpcDeepCopy(dest_cast.T2d);
    }

    public TSBGroupElement25519_Cached()
    {
        super();
        this.YplusX = new TSBFieldElement25519();
        this.YminusX = new TSBFieldElement25519();
        this.Z = new TSBFieldElement25519();
        this.T2d = new TSBFieldElement25519();
    }

    public static void fpc_init_typed_consts_helper()
    {
    }

    @Override
    public final Object clone()
    {
        // The new instance already owns four fresh field elements from its constructor, which
        // receive copies here, so later changes to this element do not reach the clone.
        TSBGroupElement25519_Cached result = new TSBGroupElement25519_Cached();
        this.YplusX.fpcDeepCopy(result.YplusX);
        this.YminusX.fpcDeepCopy(result.YminusX);
        this.Z.fpcDeepCopy(result.Z);
        this.T2d.fpcDeepCopy(result.T2d);
        return result;
    }
}
