/*
 * Returns a times b times c plus d; long overflow wraps per Java arithmetic.
 */
package obnorix.Base;

public abstract class LongMath
{
	public static long multiplyAdd(long a, long b, long c, long d)
	{
		return a * b * c + d;
	}
}
