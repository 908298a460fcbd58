/*
 * Registers TPlMacHebrew with SBChSConvBase on class load; initialize() and internalFinalize
 * manage it afterwards.
 */
package obnorix.Base;

public final class csMacHebrew
{
	static final String SMacHebrew = "Hebrew (Mac)";

	static boolean bIsInit;

	static
	{
		internalInitialize();
	}

	public static final void initialize()
	{
		// bIsInit turns true only once internalInitialize returns, so a registration that throws
		// is retried next time.
		if (!bIsInit)
		{
			internalInitialize();
			bIsInit = true;
		}
	}

	public static final void internalFinalize()
	{
		SBChSConvBase.unregisterCharset(TPlMacHebrew.class);
	}

	public static final void internalInitialize()
	{
		SBChSConvBase.registerCharset(TPlMacHebrew.class);
	}
}
