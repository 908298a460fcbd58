/*
 * Adds TPlMacGaelic to SBChSConvBase as soon as the class loads; internalFinalize removes it.
 */
package obnorix.Base;

public final class csMacGaelic
{
	static final String SMacGaelic = "Gaelic (Mac)";

	static boolean bIsInit;

	/**
	 * Runs during class initialization, so the first call to any static method here registers the
	 * charset.
	 */
	static
	{
		internalInitialize();
	}

	public static final void initialize()
	{
		if (!bIsInit)
		{
			internalInitialize();
			bIsInit = true;
		}
	}

	public static final void internalFinalize()
	{
		SBChSConvBase.unregisterCharset(TPlMacGaelic.class);
	}

	public static final void internalInitialize()
	{
		SBChSConvBase.registerCharset(TPlMacGaelic.class);
	}
}
