/*
 * Registers TPlMacRoman with SBChSConvBase on class load; internalFinalize, called from the
 * private destroy, unregisters it.
 */
package obnorix.Base;

public final class csMacRoman
{
	static
	{
		internalInitialize();
	}

	private static final void destroy() 
	{
		internalFinalize();
	}

	/**
	 * Calling this first loads the class, so the static block registers before this check runs.
	 */
	public static final void initialize() 
	{
		if (bIsInit == false) 
		{
			internalInitialize();
			bIsInit = true;
		}
	}

	public static final void internalFinalize() 
	{
		SBChSConvBase.unregisterCharset(TPlMacRoman.class);
	}

	public static final void internalInitialize() 
	{
        SBChSConvBase.registerCharset(TPlMacRoman.class);
	}

	static final String SMacRoman = "Roman (Mac)";

	static boolean bIsInit;
}
