/*
 * Registers TPlCP869 with SBChSConvBase when the class loads; internalFinalize unregisters it
 * without clearing bIsInit.
 */
package obnorix.Base;

public final class csCP869
{
	static final String SCP869 = "Greek, Modern (IBM-869)";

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
		SBChSConvBase.unregisterCharset(TPlCP869.class);
	}

	public static final void internalInitialize()
	{
		SBChSConvBase.registerCharset(TPlCP869.class);
	}
}
