/*
 * Registers TPlMacIcelandic with SBChSConvBase when the class loads, and unregisters it through
 * internalFinalize, reached from the private destroy.
 */
package obnorix.Base;

public final class csMacIcelandic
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
	 * bIsInit is set only here; the static block registers without touching it.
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
		SBChSConvBase.unregisterCharset(TPlMacIcelandic.class);
	}

	public static final void internalInitialize() 
	{
		SBChSConvBase.registerCharset(TPlMacIcelandic.class);
	}

	static final String SMacIcelandic = "Icelandic (Mac)";

	static boolean bIsInit;

}
