/*
 * Registers TPlKOI8U with SBChSConvBase as the class loads; internalFinalize unregisters it.
 */
package obnorix.Base;

public final class csKOI8U
{
	static final String SKOI8U = "Cyrillic/Ukrainian (KOI8-U)";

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
	 * bIsInit stays unchanged, so once initialize() has run only internalInitialize can register
	 * the class again.
	 */
	public static final void internalFinalize()
	{
		SBChSConvBase.unregisterCharset(TPlKOI8U.class);
	}

	public static final void internalInitialize()
	{
		SBChSConvBase.registerCharset(TPlKOI8U.class);
	}
}
