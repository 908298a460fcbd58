/*
 * Lazily creates one shared TElBuiltInCryptoProviderManager on first request, rechecking the field
 * under SBUtils' global lock so concurrent first callers create and register only one.
 */
package obnorix.Base;

public final class SBCryptoProvManager { 
	
	static TElBuiltInCryptoProviderManager G_DefaultManager;
	
	public static final TElBuiltInCryptoProviderManager defaultCryptoProviderManager() 
	{
		if (G_DefaultManager == null)
		{
			SBUtils.acquireGlobalLock();
			try
			{
				if (G_DefaultManager == null)
				{
					G_DefaultManager = new TElBuiltInCryptoProviderManager();
					SBUtils.registerGlobalObject(G_DefaultManager, 100, null);
				}
			} finally {
				SBUtils.releaseGlobalLock();
			}
		}
		return G_DefaultManager;
	}

}
