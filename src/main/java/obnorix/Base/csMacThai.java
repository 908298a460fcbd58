/*
 * Registers TPlMacThai with SBChSConvBase on class load and unregisters it via internalFinalize;
 * also holds a display name and a category string.
 */
package obnorix.Base;

public final class csMacThai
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
	 * Only this method sets bIsInit; the static block's registration leaves it false.
	 */
	public static final void initialize() 
	{
		if ( bIsInit == false) 
		{
			internalInitialize();
			bIsInit = true;
		}
	}

	public static final void internalFinalize() 
	{
		SBChSConvBase.unregisterCharset(TPlMacThai.class);
	}

	public static final void internalInitialize() 
	{
		SBChSConvBase.registerCharset(TPlMacThai.class);
	}

	static final String SMacThai = "Thai (Mac)";

	static final String SMacThaiCategory = "South-West Asian";

	static boolean bIsInit;

}
