package obnorix.Base;

/**
 *	Error list kept sorted by error code.
 */
class TElErrorList extends TSBBaseObject
{
	ArrayList FEntries;
	TElCriticalSection FLock;
	
	static
	{
		fpc_init_typed_consts_helper();
	}
	
	public static void fpc_init_typed_consts_helper()
	{
	}
	
	/* Constructors */
	public TElErrorList()
	{
		FEntries = new ArrayList();
		FLock = new TElCriticalSection();
		
	}

	/* Destructor */
	@Override
	public void Destroy()
	{
		Object[] tmpObj = null;

		// Entries are freed, then the list, all under the lock. The lock itself is freed last, so
		// no other method may be called afterwards.
		FLock.acquire();
		
		for (int i = 0; i <= FEntries.getCount()-1; i++)
		{
			TElErrorEntry voidCastTmp2;
			voidCastTmp2 = (TElErrorEntry)(FEntries.getItem(i));
			FEntries.setItem(i, null);
			tmpObj = new Object[] { voidCastTmp2 };
			SBUtils.freeAndNil(tmpObj);
			voidCastTmp2 = (TElErrorEntry)(tmpObj[0]);
		}

		tmpObj = new Object[] { FEntries };
		SBUtils.freeAndNil(tmpObj);
		FEntries = (ArrayList)(tmpObj[0]);
		FLock.release();
		tmpObj = new Object[] { FLock };
		SBUtils.freeAndNil(tmpObj);
		FLock = (TElCriticalSection)(tmpObj[0]);
		super.Destroy();
	}

	
	/**
	 * Find error entry in the internal list.
	 * @param code Error code.
	 * @param index position in internal FEntries list.
	 * @return True when found.
	 */
	
	public final boolean find(int code, int[] index)
	{
		index[0] = 0;
		
		int L;
		int H;
		int I;
		int C;
		L = 0;
		H = FEntries.getCount()-1;
		
		boolean result;
		result = false;
		
		// Binary search over codes kept ascending. It does not lock; add and getDescription hold
		// FLock around it. For codes 10, 20, 30, code 20 gives index 1 and true; code 25 gives
		// index 2 and false.
		while (H >= L)
		{
			I = ((L + H) >>> 1);
			C = ((TElErrorEntry)(FEntries.getItem(I))).getCode() - code;
			if (C < 0)
			{
				L = I + 1;
			}
			else
			{
				H = I - 1;
				if (C == 0)
				{
					result = true;
					
				}
				
			}
			
		}
		
		index[0] = L;
		return result;
	}

	/**
	 * Add error entry to errors list.
	 * @param code Error code.
	 * @param description Error description. 
	 */
	public final void add(int code, final String description)
	{
		FLock.acquire();
		try
		{
			int[] index = new int[1];
			// A code that is already present keeps its first description, and the new one is
			// dropped.
			if (!(find(code, index)))
			{
				TElErrorEntry entry;
				entry = new TElErrorEntry(code, description);
				FEntries.insert(index[0], entry);
			}
		}
		finally
		{
			FLock.release();
		}
	}

	/**
	 * Retrieve error description from errors list.
	 * @param code Error code.
	 * @return Error description as string.
	 */
	public final String getDescription(int code)
	{
		String description;
	
		FLock.acquire();
		try
		{
			int[] index = new int[1];
			// An unknown code yields the empty string rather than null.
			if (find(code, index))
				description = ((TElErrorEntry)(FEntries.getItem(index[0]))).getDescription();
			else
				description = (String)SBStrUtils.EmptyString;
			return description;
		}
		finally
		{
			FLock.release();
		}
	}			
}
