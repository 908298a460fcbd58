/*
 * Plain value record of six 64-bit words, A to F. fpcDeepCopy copies each word by value into
 * another TMessageDigest384, and the cast rejects other types.
 */
package obnorix.Base;

import app.crypto.support.Copyable;

// 384-bit message digest held as six 64-bit words
public final class TMessageDigest384 extends Copyable
{
	public long A;
	public long B;
	public long C;
	public long D;
	public long E;
	public long F;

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
		TMessageDigest384 result = (TMessageDigest384) __Dest;
		result.A = this.A;
		result.B = this.B;
		result.C = this.C;
		result.D = this.D;
		result.E = this.E;
		result.F = this.F;
	}
}
