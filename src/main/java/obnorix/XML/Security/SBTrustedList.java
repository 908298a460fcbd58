package obnorix.XML.Security;

import obnorix.Base.ArrayList;
import obnorix.Base.SBUtils;
import obnorix.Base.TElStringList;

/**
 * Trusted-list unit routines: the process-wide TElTrustedListManager and the helpers its
 * lists share.
 */
public final class SBTrustedList
{
	private static TElTrustedListManager FTSLManager;

	private SBTrustedList()
	{
	}

	/**
	 * The shared manager, created on first use.
	 */
	public static synchronized TElTrustedListManager tslManager()
	{
		if (FTSLManager == null)
			FTSLManager = new TElTrustedListManager();
		return FTSLManager;
	}

	/**
	 * Empties a findTSPService cache. A value is either a service owned by its list, which
	 * stays, or a list of several matches that the cache made, which is freed.
	 */
	public static void clearCachedResults(TElStringList cache)
	{
		if (cache == null)
			return;
		for (int i = 0; i < cache.getCount(); i++)
		{
			Object value = cache.getObject(i);
			if (value instanceof ArrayList)
				SBUtils.freeAndNil(new Object[] {value});
		}
		cache.clear();
	}

	/**
	 * Appends every line of source to dest.
	 */
	public static void copyStringListTo(TElStringList source, TElStringList dest)
	{
		if (source == null || dest == null)
			return;
		for (int i = 0; i < source.getCount(); i++)
			dest.add(source.getString(i));
	}
}
