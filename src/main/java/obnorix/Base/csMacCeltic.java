/*
 * Registers TPlMacCeltic with SBChSConvBase on class load; initialize() and internalFinalize
 * manage it afterwards.
 */
package obnorix.Base;

public final class csMacCeltic
{
	static final String SMacCeltic = "Celtic (Mac)";

	static boolean bIsInit;

	static
	{
		internalInitialize();
	}

	public static final void initialize()
	{
		// The flag is set only after internalInitialize returns, so if registration throws, the
		// next call tries again.
		if (!bIsInit)
		{
			internalInitialize();
			bIsInit = true;
		}
	}

	public static final void internalFinalize()
	{
		SBChSConvBase.unregisterCharset(TPlMacCeltic.class);
	}

	public static final void internalInitialize()
	{
		SBChSConvBase.registerCharset(TPlMacCeltic.class);
	}
}
