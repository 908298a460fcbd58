/*
 * Registers TPlMacCyrillic with SBChSConvBase on class load; initialize() and internalFinalize
 * adjust that later.
 */
package obnorix.Base;

public final class csMacCyrillic
{
	static final String SMacCyrillic = "Cyrillic (Mac)";

	static boolean bIsInit;

	static
	{
		internalInitialize();
	}

	public static final void initialize()
	{
		// bIsInit is set only after internalInitialize returns, so a throwing registration leaves
		// it false for a retry.
		if (!bIsInit)
		{
			internalInitialize();
			bIsInit = true;
		}
	}

	public static final void internalFinalize()
	{
		SBChSConvBase.unregisterCharset(TPlMacCyrillic.class);
	}

	public static final void internalInitialize()
	{
		SBChSConvBase.registerCharset(TPlMacCyrillic.class);
	}
}
