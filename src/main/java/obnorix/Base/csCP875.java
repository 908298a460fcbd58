/*
 * Registers TPlCP875 with SBChSConvBase when the class loads; internalFinalize unregisters it
 * without clearing bIsInit.
 */
package obnorix.Base;

public final class csCP875
{
	static final String SCP875 = "Greek (IBM-875)";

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
		SBChSConvBase.unregisterCharset(TPlCP875.class);
	}

	public static final void internalInitialize()
	{
		SBChSConvBase.registerCharset(TPlCP875.class);
	}
}
