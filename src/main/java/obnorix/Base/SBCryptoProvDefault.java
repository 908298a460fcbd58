/*
 * Forwards to the default crypto provider manager, both to read the default provider and to set
 * the provider type it uses.
 */
package obnorix.Base;

public final class SBCryptoProvDefault
{
	

    public static final TElCustomCryptoProvider defaultCryptoProvider()
	{
        return SBCryptoProvManager.defaultCryptoProviderManager().getDefaultCryptoProvider();
    }

    public static final void setDefaultCryptoProviderType(Class DefaultCryptoProviderType)
	{
        SBCryptoProvManager.defaultCryptoProviderManager().setDefaultCryptoProviderType(DefaultCryptoProviderType);
        
    }
}
