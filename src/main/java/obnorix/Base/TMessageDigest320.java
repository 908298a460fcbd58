/*
 * Plain value record whose ten words are split into two groups of five, A1 to E1 and A2 to E2.
 * fpcDeepCopy copies all ten by value, and the destination must be a TMessageDigest320, or the
 * cast throws ClassCastException.
 */
package obnorix.Base;

import app.crypto.support.Copyable;

// 320-bit message digest held as ten 32-bit words
public final class TMessageDigest320 extends Copyable
{
	public int A1;
	public int B1;
	public int C1;
	public int D1;
	public int E1;
	public int A2;
	public int B2;
	public int C2;
	public int D2;
	public int E2;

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
		TMessageDigest320 result = (TMessageDigest320) __Dest;
		result.A1 = this.A1;
		result.B1 = this.B1;
		result.C1 = this.C1;
		result.D1 = this.D1;
		result.E1 = this.E1;
		result.A2 = this.A2;
		result.B2 = this.B2;
		result.C2 = this.C2;
		result.D2 = this.D2;
		result.E2 = this.E2;
	}
}
