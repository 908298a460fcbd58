/*
 * Creates the JCE-based crypto provider lazily. The first caller to find the field null takes the
 * global lock, checks again, then constructs and registers the provider. The lock is released in
 * finally, and later calls return the stored instance.
 */
package obnorix.Base;

public final class SBCryptoProvJCE
{
	static final String SUnsupportedHashAlg = "Unsupported hash algorithm: ";
    
    static TElCustomCryptoProvider G_JCECryptoProv;

    public static final TElCustomCryptoProvider jceCryptoProvider()
	{
        if (G_JCECryptoProv == null)
		{
            SBUtils.acquireGlobalLock();
            try
            {
            	if (G_JCECryptoProv == null)
            	{
                    SBUtils.registerGlobalObject(G_JCECryptoProv = new TElJCECryptoProvider(), 110, null);
            	}
            }
            finally
            {
                SBUtils.releaseGlobalLock();
            }
        }
        return G_JCECryptoProv;
	}

}
