/*
 * Returns SBUMAC.mult64 of a and the int sum k + l, plus b.
 */
package obnorix.Base;

public abstract class UmacMath
{
	public static long mult64Add(int k, int l, int a, long b)
	{
		return SBUMAC.mult64(a, k + l) + b;
	}
}
