package obnorix.Base;

public final class SBCryptoProvDefault
{
	

    public static final TElCustomCryptoProvider defaultCryptoProvider()
	{
        return SBCryptoProvManager.defaultCryptoProviderManager().getDefaultCryptoProvider();
    }

    public static final void setDefaultCryptoProviderType(Class<? extends TElCustomCryptoProvider> DefaultCryptoProviderType)
	{
        SBCryptoProvManager.defaultCryptoProviderManager().setDefaultCryptoProviderType(DefaultCryptoProviderType);
        
    }
}
