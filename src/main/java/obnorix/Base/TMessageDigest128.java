/*
 * Plain value record. fpcDeepCopy copies all four words into another TMessageDigest128, and the
 * cast fails for any other type.
 */
package obnorix.Base;

import app.crypto.support.Copyable;

// 128-bit message digest held as four 32-bit words
public final class TMessageDigest128 extends Copyable
{
	public int A;
	public int B;
	public int C;
	public int D;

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
		TMessageDigest128 result = (TMessageDigest128) __Dest;
		result.A = this.A;
		result.B = this.B;
		result.C = this.C;
		result.D = this.D;
	}
}
