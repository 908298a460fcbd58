/*
 * Registers TPlCP874 with SBChSConvBase when the class loads; internalFinalize unregisters it
 * without clearing bIsInit.
 */
package obnorix.Base;

public final class csCP874
{
	static final String SCP874 = "Thai (ISO-8859-11/TIS-620/Windows-874)";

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
		SBChSConvBase.unregisterCharset(TPlCP874.class);
	}

	public static final void internalInitialize()
	{
		SBChSConvBase.registerCharset(TPlCP874.class);
	}
}
