/*
 * Registers TPlHPRoman8 with SBChSConvBase when the class loads; internalFinalize unregisters it
 * without clearing bIsInit.
 */
package obnorix.Base;

public final class csHPRoman8
{
	static final String SHPRoman8 = "HP Roman-8";

	static boolean bIsInit;

	static
	{
		internalInitialize();
	}

	/**
	 * The static block leaves bIsInit false, so the first call registers once more before setting
	 * the flag.
	 */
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
		SBChSConvBase.unregisterCharset(TPlHPRoman8.class);
	}

	public static final void internalInitialize()
	{
		SBChSConvBase.registerCharset(TPlHPRoman8.class);
	}
}
