/*
 * Registers TPlMacGreek with SBChSConvBase when the class loads; internalFinalize unregisters it.
 */
package obnorix.Base;

public final class csMacGreek
{
	static final String SMacGreek = "Greek (Mac)";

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
	 * Does not reset bIsInit, so after initialize() has run only internalInitialize registers
	 * again.
	 */
	public static final void internalFinalize()
	{
		SBChSConvBase.unregisterCharset(TPlMacGreek.class);
	}

	public static final void internalInitialize()
	{
		SBChSConvBase.registerCharset(TPlMacGreek.class);
	}
}
