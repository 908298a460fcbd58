package obnorix.Base;

public abstract class IntMath
{
	/**
	 * Int addition wraps silently, e.g. Integer.MAX_VALUE + 1 gives Integer.MIN_VALUE.
	 */
	public static int sumFour(int a, int b, int c, int d)
	{
		return a + b + c + d;
	}
}
