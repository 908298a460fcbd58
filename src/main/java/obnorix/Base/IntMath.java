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

	/**
	 * (len + blockSize - 1) / blockSize: the blocks that len bytes fill, the last one partly, when
	 * called as blockCount(len, blockSize, 1, blockSize).
	 */
	public static int blockCount(int a, int b, int c, int d)
	{
		return (a + b - c) / d;
	}
}
