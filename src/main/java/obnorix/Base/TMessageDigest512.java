/*
 * Plain value record of eight 64-bit words in two groups, A1 to D1 and A2 to D2. fpcDeepCopy
 * copies all eight by value, and the destination must be a TMessageDigest512.
 */
package obnorix.Base;

import app.crypto.support.Copyable;

// 512-bit message digest held as eight 64-bit words
public final class TMessageDigest512 extends Copyable
{
	public long A1;
	public long B1;
	public long C1;
	public long D1;
	public long A2;
	public long B2;
	public long C2;
	public long D2;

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
		TMessageDigest512 result = (TMessageDigest512) __Dest;
		result.A1 = this.A1;
		result.B1 = this.B1;
		result.C1 = this.C1;
		result.D1 = this.D1;
		result.A2 = this.A2;
		result.B2 = this.B2;
		result.C2 = this.C2;
		result.D2 = this.D2;
	}
}
