/*
 * Holds a byte Buffer, arrays H and T of 32-bit words stored as int, and three int fields that the
 * shown methods only copy. fpcInitializeRec sets every array to an empty, non-null array, and
 * initialize sizes them to 64 bytes, 8 words and 2 words. fpcDeepCopy copies all of this state
 * into another context.
 */
package obnorix.Base;

import app.crypto.support.ArrayHelper;
import app.crypto.support.Copyable;

public final class TBlake2SContext extends Copyable {
    public byte[] Buffer;
    public int[] H;
    public int[] T;
    public int HashLength;
    public int BlockLen;
    public int BufSize;

    /**
     * Copies into the argument, not from it. The arrays are cloned, so each context keeps its own
     * state after the copy.
     */
    @Override
    public final void fpcDeepCopy(Copyable src) {
        TBlake2SContext tmp = (TBlake2SContext) src;
        tmp.Buffer = this.Buffer == null ? null : this.Buffer.clone();
        tmp.H = this.H == null ? null : this.H.clone();
        tmp.T = this.T == null ? null : this.T.clone();
        tmp.HashLength = this.HashLength;
        tmp.BlockLen = this.BlockLen;
        tmp.BufSize = this.BufSize;
    }

    public TBlake2SContext() {
        super();
    }

    static {
        fpc_init_typed_consts_helper();
    }

    public static void fpc_init_typed_consts_helper() {
    }

    public final void fpcInitializeRec() {
        Buffer = new byte[0];
        H = new int[0];
        T = new int[0];
    }

    /**
     * Buffer goes through ArrayHelper.resize to reach 64 bytes, while H and T are replaced with
     * new arrays from SBBufferUtils of 8 and 2 entries.
     */
    public final void initialize() {
        Buffer = (byte[])ArrayHelper.resize(this.Buffer, new byte[64], false, true);
        H = SBBufferUtils.newUInt32Array(8);
        T = SBBufferUtils.newUInt32Array(2);
    }
}
