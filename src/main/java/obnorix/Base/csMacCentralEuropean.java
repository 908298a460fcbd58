/*
 * Adds TPlMacCentralEuropean to the SBChSConvBase registry when the class loads and removes it via
 * internalFinalize.
 */
package obnorix.Base;

public final class csMacCentralEuropean
{
	static final String SMacCentralEuropean = "Central European (Mac)";

	static boolean bIsInit;

	/**
	 * Runs once when the JVM initializes the class, so calling any of its static methods registers
	 * the charset.
	 */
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

	public static final void internalFinalize()
	{
		SBChSConvBase.unregisterCharset(TPlMacCentralEuropean.class);
	}

	public static final void internalInitialize()
	{
		SBChSConvBase.registerCharset(TPlMacCentralEuropean.class);
	}
}
