/*
 * Adds TPlKOI8T to SBChSConvBase when the class is loaded; internalFinalize removes it again.
 */
package obnorix.Base;

public final class csKOI8T
{
	static final String SKOI8T = "Cyrillic/Tajik (KOI8-T)";

	static boolean bIsInit;

	/**
	 * Executes during class initialization, so the first static method call here registers the
	 * charset.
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
		SBChSConvBase.unregisterCharset(TPlKOI8T.class);
	}

	public static final void internalInitialize()
	{
		SBChSConvBase.registerCharset(TPlKOI8T.class);
	}
}
