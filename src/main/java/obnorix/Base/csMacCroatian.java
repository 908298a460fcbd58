/*
 * Registers TPlMacCroatian with SBChSConvBase when the class loads; internalFinalize unregisters
 * it again.
 */
package obnorix.Base;

public final class csMacCroatian
{
	static final String SMacCroatian = "Croatian (Mac)";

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
	 * Leaves bIsInit set, so once initialize() has run it will not register the class after this.
	 */
	public static final void internalFinalize()
	{
		SBChSConvBase.unregisterCharset(TPlMacCroatian.class);
	}

	public static final void internalInitialize()
	{
		SBChSConvBase.registerCharset(TPlMacCroatian.class);
	}
}
