/*
 * Creates the extended built-in crypto provider on first request, checking for null again under
 * the global lock, registers it as a global object, and returns that same instance on later calls.
 */
package obnorix.Base;

public final class SBCryptoProvBuiltInEx
{
	 static TElCustomCryptoProvider G_BuiltInCryptoProvEx;

    public static final TElCustomCryptoProvider builtInCryptoProviderEx()
	{
        if (G_BuiltInCryptoProvEx == null)
        {
            SBUtils.acquireGlobalLock();
            try
			{
                if (G_BuiltInCryptoProvEx == null)
				{
                    G_BuiltInCryptoProvEx = new TElBuiltInExtendedCryptoProvider();
                    
                    SBUtils.registerGlobalObject(G_BuiltInCryptoProvEx, 110, null);
				}
            }
            finally
			{
                SBUtils.releaseGlobalLock();
			}
        }
        return G_BuiltInCryptoProvEx;
    }		
}
