/*
 * Plain value record. fpcDeepCopy copies each of the five words into the destination, which must
 * be a TMessageDigest160 or the cast throws.
 */
package obnorix.Base;

import app.crypto.support.Copyable;

// 160-bit message digest held as five 32-bit words
public final class TMessageDigest160 extends Copyable
{
	public int A;
	public int B;
	public int C;
	public int D;
	public int E;

	static
	{
		fpc_init_typed_consts_helper();
	}

	public static void fpc_init_typed_consts_helper()
	{
	}

	@Override
	public void fpcDeepCopy(Copyable __Dest)
	{
		TMessageDigest160 result = (TMessageDigest160) __Dest;
		result.A = this.A;
		result.B = this.B;
		result.C = this.C;
		result.D = this.D;
		result.E = this.E;
	}
}
