/*
 * Holds a record of a long Size, a byte Buffer with an int BufSize, and eight long words A to H,
 * which fpcDeepCopy copies field by field into another instance.
 */
package obnorix.Base;

import app.crypto.support.Copyable;

final
class TSBEatingContext
extends Copyable
{
    public long Size;
    public byte[] Buffer;
    public int BufSize;
    public long A;
    public long B;
    public long C;
    public long D;
    public long E;
    public long F;
    public long G;
    public long H;

    static
    {
        fpc_init_typed_consts_helper();
    }

    // copies this context's fields into the given context; the buffer is shared, not cloned
    @Override
    public final void fpcDeepCopy(Copyable dest)
    {
        TSBEatingContext dest_cast = (TSBEatingContext) dest;
        dest_cast.Size = this.Size;
        dest_cast.Buffer = this.Buffer;
        dest_cast.BufSize = this.BufSize;
        dest_cast.A = this.A;
        dest_cast.B = this.B;
        dest_cast.C = this.C;
        dest_cast.D = this.D;
        dest_cast.E = this.E;
        dest_cast.F = this.F;
        dest_cast.G = this.G;
        dest_cast.H = this.H;
    }

    public TSBEatingContext()
    {
        super();
    }

    /**
     * Buffer is null after the constructor runs. This replaces it with an empty array, so reading
     * Buffer.length gives 0 instead of a NullPointerException.
     */
    public final void fpcInitializeRec()
    {
        this.Buffer = new byte[0];
    }

    public static void fpc_init_typed_consts_helper()
    {
    }
}
