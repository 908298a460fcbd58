/*
 * Registers TPlVISCII with SBChSConvBase when the class loads and unregisters it via
 * internalFinalize; also holds a display name and a category string.
 */
package obnorix.Base;

public final class csVISCII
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
	 * bIsInit flips to true only here, after one registration made through this method.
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
        SBChSConvBase.unregisterCharset(TPlVISCII.class);
	}

	public static final void internalInitialize() 
	{
		SBChSConvBase.registerCharset(TPlVISCII.class);
	}

	static final String SVISCII = "Vietnamese (VISCII)";

	static final String SVISCIICategory = "South-West Asian";

	static boolean bIsInit;

}
