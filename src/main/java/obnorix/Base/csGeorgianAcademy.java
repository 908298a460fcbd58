/*
 * Registers TPlGeorgianAcademy with SBChSConvBase when the class loads; internalFinalize
 * unregisters it without clearing bIsInit.
 */
package obnorix.Base;

public final class csGeorgianAcademy
{
	static final String SGeorgianAcademy = "Georgian (Academy)";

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
		SBChSConvBase.unregisterCharset(TPlGeorgianAcademy.class);
	}

	public static final void internalInitialize()
	{
		SBChSConvBase.registerCharset(TPlGeorgianAcademy.class);
	}
}
