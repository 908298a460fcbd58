package obnorix.PDF;

/**
 * Small helpers of the PDF reader and the security handlers: whitespace trimming, integer
 * encoding and the PNG predictors of FlateDecode streams.
 */
public final class SBPDFUtils
{
	private static long ticks;

	private SBPDFUtils()
	{
	}

	private static boolean isSpace(byte b)
	{
		return (b == 0) || (b == 9) || (b == 10) || (b == 12) || (b == 13) || (b == 32);
	}

	/**
	 * Drops PDF whitespace from both ends of the array held in data[0].
	 */
	public static final void trimArray(byte[][] data)
	{
		byte[] a = data[0];
		if (a == null)
			return;
		int start = 0;
		int end = a.length;
		while ((start < end) && isSpace(a[start]))
			start++;
		while ((end > start) && isSpace(a[end - 1]))
			end--;
		if ((start == 0) && (end == a.length))
			return;
		byte[] result = new byte[end - start];
		System.arraycopy(a, start, result, 0, end - start);
		data[0] = result;
	}

	/**
	 * The four bytes of value, low byte first when lowFirst is set.
	 */
	public static final byte[] intToByteArray(int value, boolean lowFirst)
	{
		byte[] result = new byte[4];
		for (int i = 0; i < 4; i++)
			result[lowFirst ? i : 3 - i] = (byte)(value >>> (8 * i));
		return result;
	}

	public static final byte[] uIntToByteArray(long value, boolean lowFirst)
	{
		return intToByteArray((int)value, lowFirst);
	}

	/**
	 * Predictors 10 to 15 are the PNG ones.
	 */
	public static final boolean isPNGPredictor(int predictor)
	{
		return (predictor >= 10) && (predictor <= 15);
	}

	/**
	 * Undoes the PNG predictors: each row starts with its filter type (0 None, 1 Sub, 2 Up,
	 * 3 Average, 4 Paeth) and is rebuilt from the row above.
	 */
	public static final byte[] decodePNG(byte[] data, int offset, int size, int columns, int colors, int bitsPerComponent)
	{
		int bpp = Math.max(1, (colors * bitsPerComponent + 7) / 8);
		int rowLen = (columns * colors * bitsPerComponent + 7) / 8;
		int rows = size / (rowLen + 1);
		byte[] result = new byte[rows * rowLen];
		byte[] prev = new byte[rowLen];
		for (int r = 0; r < rows; r++)
		{
			int src = offset + r * (rowLen + 1);
			int filter = data[src] & 0xFF;
			int dst = r * rowLen;
			for (int i = 0; i < rowLen; i++)
			{
				int x = data[src + 1 + i] & 0xFF;
				int a = (i >= bpp) ? (result[dst + i - bpp] & 0xFF) : 0;
				int b = prev[i] & 0xFF;
				int c = (i >= bpp) ? (prev[i - bpp] & 0xFF) : 0;
				switch (filter)
				{
					case 1:
						x += a;
						break;
					case 2:
						x += b;
						break;
					case 3:
						x += (a + b) / 2;
						break;
					case 4:
					{
						int p = a + b - c;
						int pa = Math.abs(p - a);
						int pb = Math.abs(p - b);
						int pc = Math.abs(p - c);
						x += ((pa <= pb) && (pa <= pc)) ? a : ((pb <= pc) ? b : c);
						break;
					}
					case 0:
						break;
					default:
						throw new EElPDFError(720927, "Unsupported predictor algorithm: %d", filter);
				}
				result[dst + i] = (byte)x;
			}
			System.arraycopy(result, dst, prev, 0, rowLen);
		}
		return result;
	}

	/**
	 * Advances the tick count that seeds the random generator when the clock gives too little.
	 */
	public static final long tickCounter()
	{
		ticks += System.nanoTime();
		return ticks;
	}
}
