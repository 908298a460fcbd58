package obnorix.Base;

/**
 *   Represents a pool of blocks of a specified size.
 *   Descendants of this class provide the interface to allocate blocks.
 *   
 */
public abstract class TElArrayPool extends TElPool
{
	protected int FMin;
	
	protected int FMax;
	
	/**
	 *  Obtains a block of the given length.
	 */
	public abstract Object doGet(int length);
	
	/**
	 *   Obtains a raw instance of the block.
	 *   The whole block is zeroed right before the block is returned.
	 */
	public final Object get(int length)
	{
		// FGets counts only gets whose doGet succeeded; doCleanup weighs it against puts.
		FLock.readLock();
		try
		{
			Object result;
			result = doGet(length);
			FGets++;
			return result;
		}
		finally
		{
			FLock.done();
		}
	}

	public int getMaxLength()
	{
		return FMax;
	}

	public int getMinLength()
	{
		return FMin;
	}
	
	public TElArrayPool()
	{}
	
	public TElArrayPool(TElLock lock)
	{
		super(lock);
	}
	
	/**
	 * min and max are the inclusive bounds of the block lengths this pool serves.
	 */
	public TElArrayPool(TElLock lock, int min, int max)
	{
		super(lock);
		this.FMin = min;
		this.FMax = max;
	}
	
	static
	{
		fpc_init_typed_consts_helper();
	}

	public static void fpc_init_typed_consts_helper()
	{}
	
	/**
	 * Maps a byte-array length to a size class 0..9, e.g. 300 gives 3. Negative lengths, lengths
	 * above 92160 and other classes give -1.
	 */
	public static int getKey(Class cls, int length)
	{
		if (cls.equals(SBMemoryManager.Arr1JByteClass))
		{
			if (length == 0)
				return 0;
					
			if ((length >= 1) && (length <= 128))
				return 1;
					
			if ((length >= 129) && (length <= 256))
				return 2;
					
			if ((length >= 257) && (length <= 512))
				return 3;
					
			if ((length >= 513) && (length <= 1024))
				return 4;

			if ((length >= 1025) && (length <= 2048))
				return 5;				

			if ((length >= 2049) && (length <= 4096))
				return 6;

			if ((length >= 4097) && (length <= 10240))
				return 7;

			if ((length >= 10241) && 
				(length <= 30720))
				return 8;

			if ((length >= 30721) && 
				(length <= 92160))
				return 9;
		}
		
		return -1;
	}
}
