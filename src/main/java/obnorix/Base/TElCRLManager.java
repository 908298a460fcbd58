/*
 * Keeps a CRL cache and an ordered list of retriever factories. findCRLRetriever asks each factory
 * in registration order and takes a retriever from the first one that supports the given name and
 * reference. purgeExpiredCRLs drops cached CRLs whose next-update time has passed. setUseCache
 * switches the cache on or off along with the flag.
 */
package obnorix.Base;

import app.crypto.support.DestructibleObject;

public class TElCRLManager extends DestructibleObject
{
	TElCRLCacheStorage FCache = new TElCRLCacheStorage();
	ArrayList FFactoryList = new ArrayList();
	boolean FUseCache = true;
	
	static
	{
		fpc_init_typed_consts_helper();
	}
	
	/**
	 * Returns null when the list is empty or when no factory supports the name and reference.
	 */
	public final obnorix.Base.TElCustomCRLRetriever findCRLRetriever(TSBGeneralName name, String reference, DestructibleObject retrieverStorage)
	{
		{
			obnorix.Base.TElCustomCRLRetrieverFactory temp;
			int stop1 = FFactoryList.getCount() - 1;
			int i1 = 0;
			if (i1 <= stop1)
			{
				do
				{
					temp = (obnorix.Base.TElCustomCRLRetrieverFactory)(FFactoryList.getItem(i1));
					if (temp.supports(name, reference))
						return temp.getRetrieverInstance(retrieverStorage);
					i1++;
				}
				while (!(i1 > stop1));
			}
		}
		
		return null;
	}
	
	public static void fpc_init_typed_consts_helper()
	{
	}
	
	@Override
	public void Destroy()
	{
		Object[] tempVar = {FCache};
		obnorix.Base.SBUtils.freeAndNil(tempVar);
		FCache = (TElCRLCacheStorage)tempVar[0];
		Object[] tempVar2 = {FFactoryList};
		obnorix.Base.SBUtils.freeAndNil(tempVar2);
		FFactoryList = (ArrayList)tempVar2[0];
		super.Destroy();
	}
	
	public TElCRLCacheStorage getCRLCache()
	{
		return FCache;
	}
	
	public boolean getUseCache()
	{
		return FUseCache;
	}
	
	public final void purgeExpiredCRLs()
	{
		// All removals happen between beginWrite and endWrite, and the finally block ends the
		// write section even if a step throws.
		FCache.beginWrite();
		try
		{
			java.util.Date dt = obnorix.Base.SBDateUtils.dateTimeUtcNow();
			int i = 0;
			// The index only advances when nothing is removed, because removing entry i shifts the
			// next CRL into slot i.
			while (FCache.getCount() > i)
			{
				if (obnorix.Base.SBDateUtils.dateTimeBefore(FCache.getCRL(i).getNextUpdate(), dt))
					FCache.remove(i);
				else
					i++;
			}
		}
		finally
		{
			FCache.endWrite();
		}
	}
	
	public final void registerCRLRetrieverFactory(obnorix.Base.TElCustomCRLRetrieverFactory factory)
	{
		// Registering the same factory twice has no effect, so each factory is asked at most once
		// per lookup.
		if (FFactoryList.indexOf(factory) < 0)
			FFactoryList.add(factory);
	}
	
	public final void setUseCache(boolean value)
	{
		FUseCache = value;
		FCache.setEnabled(value);
	}
	
	public final void unregisterCRLRetrieverFactory(obnorix.Base.TElCustomCRLRetrieverFactory factory)
	{
		FFactoryList.remove(factory);
	}
	
}
