/*
 * Holds state sized like SHA-1's working set: a byte count, a 64-byte block buffer with its fill
 * level, an 80-word schedule, and five 32-bit words A to E. clone creates a new instance, while
 * fpcDeepCopy fills an existing one, so a new field must be added to both.
 */
package obnorix.Base;

import app.crypto.support.ArrayHelper;
import app.crypto.support.Copyable;

public final class TSHA1Context extends Copyable {
	public long Size;
	public byte[] Buffer = new byte[64];
	public int[] LChunk = new int[80];
	public int BufSize;
	public int A;
	public int B;
	public int C;
	public int D;
	public int E;
	static {
		fpc_init_typed_consts_helper();
	}
	/**
	 * The arrays go through ArrayHelper.copy into the copy's own arrays instead of being assigned,
	 * so the two contexts never share array objects.
	 */
	@Override
	final public Object clone(){ 
		TSHA1Context copy = new TSHA1Context();
		copy.Size = this.Size ;
		ArrayHelper.copy(this.Buffer,copy.Buffer);
		ArrayHelper.copy(this.LChunk,copy.LChunk);
		copy.BufSize = this.BufSize ;
		copy.A = this.A ;
		copy.B = this.B ;
		copy.C = this.C ;
		copy.D = this.D ;
		copy.E = this.E ;
		return copy;
	}
	/**
	 * Writes into an existing TSHA1Context that keeps its own arrays. A target of any other type
	 * fails the cast.
	 */
	@Override
	final public void fpcDeepCopy(Copyable copy){ 
		((TSHA1Context)copy).Size = Size ;
		ArrayHelper.copy(Buffer,((TSHA1Context)copy).Buffer);
		ArrayHelper.copy(LChunk,((TSHA1Context)copy).LChunk);
		((TSHA1Context)copy).BufSize = BufSize ;
		((TSHA1Context)copy).A = A ;
		((TSHA1Context)copy).B = B ;
		((TSHA1Context)copy).C = C ;
		((TSHA1Context)copy).D = D ;
		((TSHA1Context)copy).E = E ;
	}
	public static void fpc_init_typed_consts_helper() {}
}
