/*
 * Caches CRLs in memory. While enabled, add either replaces a matching stored CRL with a clone of
 * the new one when the new one's next update is later, or appends a clone, all under a write lock.
 */
package obnorix.Base;

public class TElCRLCacheStorage 
	extends TElMemoryCRLStorage
{




	public TElCRLCacheStorage(TSBBaseObject manager)
	{
		super(manager);
		return;
	}
    public TElCRLCacheStorage()
    {
		return;
	}

	@Override
    public int add(TElAbstractCRL crl)
	{
		// Stays -1 when caching is disabled.
		int result = -1;
		if (FEnabled)
		{
			beginWrite();
			try
			{
				int lastIndex = getCount() - 1;
				for (int i = 0; i <= lastIndex; i++)
				{
					TElAbstractCRL oldCRL = getCRL(i);
					// Once a match is found, its index i is returned whether or not it was
					// replaced.
					if (oldCRL.sameCRL(crl, false))
					{
						// replace the cached CRL only if the new one is fresher
						if (SBDateUtils.dateTimeBefore(oldCRL.getNextUpdate(), crl.getNextUpdate()))
						{
							// Removing, freeing and then inserting at i keeps the cached CRL at
							// the same index.
							FList.removeAt(i);
							Object[] oldRef = {oldCRL};
							SBUtils.freeAndNil(oldRef);
							TElAbstractCRL newCRL = crl.clone_2();
							FList.insert(i, newCRL);
						}
						return i;
					}
				}
				result = -1;
				TElAbstractCRL newCRL = crl.clone_2();
				FList.add_2(newCRL);
				// The index of the clone just appended.
				result = FList.getCount() - 1;
			}
			finally
			{
				endWrite();
			}
		}
		return result;
	}

	public boolean getEnabled() { return FEnabled; }
	public void setEnabled(boolean value) { FEnabled = value; }


	static
	{
		fpc_init_typed_consts_helper();
	}
	public static void fpc_init_typed_consts_helper()
	{
		return;
	}

}
