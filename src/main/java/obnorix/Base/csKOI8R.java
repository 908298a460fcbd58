/*
 * Registers TPlKOI8R with SBChSConvBase when the class loads; internalFinalize unregisters it.
 */
package obnorix.Base;

public final class csKOI8R
{
	static final String SKOI8R = "Cyrillic (KOI8-R)";

	static boolean bIsInit;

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

	/**
	 * Does not clear bIsInit, so after initialize() has run it will not register the class again.
	 */
	public static final void internalFinalize()
	{
		SBChSConvBase.unregisterCharset(TPlKOI8R.class);
	}

	public static final void internalInitialize()
	{
		SBChSConvBase.registerCharset(TPlKOI8R.class);
	}
}
