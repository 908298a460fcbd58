/*
 * Recycles byte arrays, keeping one stack per exact length from FMin to FMax so that a request
 * reuses a returned array of that length before allocating a new one. doGet and doPut move arrays
 * between callers and these stacks while FSize counts the bytes held; doCleanup trims the stacks
 * from the ratio of gets to puts, and doRelease empties them all.
 */
package obnorix.Base;

import app.crypto.support.ArrayHelper;

public class TElArr1JBytePool extends TElArrayPool
{
	/**
	 * The form without a length always throws; blocks are requested with a length.
	 */
	public Object doGet()
	{
		try
		{
			throw new Exception("not supported");
		}
		catch (Throwable e)
		{
			throw rethrow(e);
		}
	}
	
	Class FClass;
	java.util.ArrayList[] FMap;
	
	public TElArr1JBytePool(TElLock lock)
	{
		super(lock);
	}
	
	public TElArr1JBytePool(TElLock lock, int min, int max)
	{
		super(lock, min, max);
		FClass = SBMemoryManager.Arr1JByteClass;
		// One slot per length, min to max inclusive: with min 16 and max 64 there are 49 slots,
		// all null at first.
		FMap = (java.util.ArrayList[])ArrayHelper.resize(
			FMap,
			new java.util.ArrayList[(max - min) + 1],
			false,
			true);
	}

	public Object doGet(int length)
	{
		byte[] result = {};
		// The length must lie within FMin..FMax because it indexes the map directly.
		java.util.ArrayList lst = FMap[length - this.FMin];
		if ((lst != null) && (lst.size() != 0))
		{
			// Takes the most recently returned array and zeroes it, so its earlier contents never
			// reach the new owner.
			int i = lst.size() - 1;
			result = (byte[])lst.get(i);
			lst.remove(i);
			java.util.Arrays.fill((byte[])result, (byte)0);
			FSize -= length;
		}
		else
		{
			{
				result = (byte[])ArrayHelper.resize(
					result,
					new byte[length],
					false,
					true);
			}
		}
		return result;
	}

	public void Destroy()
	{
		super.Destroy();
	}

	public void doCleanup()
	{
		int i;
		int i_;
		int sz;
		int newSz;
		double gt;
		double ps;
		long tck;
		java.util.ArrayList lst;
		if ((this.FGets != 0) || (this.FPuts != 0))
		{
			gt = FGets;
			ps = FPuts;
			gt = gt / ps;
			tck = (System.currentTimeMillis() - FLastGet);
			// Gets keep up with puts and the TTL since the last get has not passed, so nothing is
			// trimmed.
			if ((1 <= gt) && (this.FTTL > tck))
				return;
			i_ = (this.FMap != null ? this.FMap.length : 0) - 1;
			if (i_ >= 0)
			{
				i = 0;
				do
				{
					lst = this.FMap[i];
					if (lst != null)
					{
						sz = lst.size();
						if (sz > 0)
							if (1 <= gt)
							{
								// When gets keep up but the TTL has expired, only one array per
								// stack is dropped.
								if (this.FTTL <= tck)
								{
									sz--;
									lst.remove(sz);
									this.FSize -= (this.FMin + i);
								}
							}
							else
							{
								// With 2 gets and 8 puts the ratio is 0.25; a stack of 6 then
								// keeps round(1.5) = 2 arrays and drops 4, lowering FSize by 4
								// times that stack's length.
								newSz = (int)Math.round(sz * gt);
								lst.subList(newSz, sz).clear();
								this.FSize -= ((sz - newSz) * (this.FMin + i));
							}
					}
				}
				while (!(i++ >= i_));
			}
			this.FGets = 0;
			this.FPuts = 0;
		}
	}

	public void doPut(Object el)
	{
		int sz;
		java.util.ArrayList lst;
		sz = ((byte[])el) != null ? ((byte[])el).length : 0;
		lst = FMap[sz - this.FMin];
		if (lst != null)
		{
			// An array already in its stack is not added twice; arrays compare by identity.
			if (lst.contains(el))
				return;
			lst.add(el);
		}
		else
		{
			lst = new java.util.ArrayList(5);
			lst.add(el);
			this.FMap[sz - this.FMin] = lst;
		}
		this.FSize += sz;
	}

	public void doRelease()
	{
		int i;
		int i_ = (this.FMap != null ? this.FMap.length : 0) - 1;
		if (i_ >= 0)
		{
			i = 0;
			do
			{
				if (this.FMap[i] != null)
					this.FMap[i].clear();
				this.FMap[i] = null;
			}
			while (!(i++ >= i_));
		}
		this.FGets = 0;
		this.FPuts = 0;
		this.FSize = 0;
	}

	public Class getNodeClass()
	{
		return FClass;
	}
	
	public TElArr1JBytePool()
	{}
	
	static
	{
		fpc_init_typed_consts_helper();
	}

	public static void fpc_init_typed_consts_helper()
	{}

	// Throws a checked exception without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
	{
		throw (T)thrown;
	}
}
