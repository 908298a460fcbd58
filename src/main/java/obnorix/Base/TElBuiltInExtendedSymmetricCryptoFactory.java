/*
 * Symmetric crypto factory that registers the base built-in classes, then the IDEA class as well
 * when SBIDEA.IdeaEnabled is set.
 */
package obnorix.Base;

public class TElBuiltInExtendedSymmetricCryptoFactory extends TElBuiltInSymmetricCryptoFactory
{
	static
	{
		fpc_init_typed_consts_helper();
	}
	public static void fpc_init_typed_consts_helper() { }
	public TElBuiltInExtendedSymmetricCryptoFactory(TSBHardwareCryptoUsePolicy policy)
	{
		super(policy);
	}

	public void registerDefaultClasses()
	{
		super.registerDefaultClasses();

		// Checked at each registration call, after the base classes are registered.
		if (SBIDEA.IdeaEnabled)
			registerClass(TElBuiltInIDEASymmetricCrypto.class);
	}

	public TElBuiltInExtendedSymmetricCryptoFactory()
	{
	}

}
