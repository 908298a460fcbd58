/*
 * Registers TPlKOI8RU with SBChSConvBase on class load; initialize() and internalFinalize let
 * callers register or remove it later.
 */
package obnorix.Base;

public final class csKOI8RU
{
	static final String SKOI8RU = "Cyrillic/Russian-Belarusian-Ukrainian (KOI8-RU)";

	static boolean bIsInit;

	static
	{
		internalInitialize();
	}

	public static final void initialize()
	{
		// bIsInit turns true only after internalInitialize returns, so a registration that throws
		// leaves the guard open for a retry.
		if (!bIsInit)
		{
			internalInitialize();
			bIsInit = true;
		}
	}

	public static final void internalFinalize()
	{
		SBChSConvBase.unregisterCharset(TPlKOI8RU.class);
	}

	public static final void internalInitialize()
	{
		SBChSConvBase.registerCharset(TPlKOI8RU.class);
	}
}
