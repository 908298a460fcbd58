/*
 * Adds TPlISO_8859_13 to the SBChSConvBase registry on class load and removes it through
 * internalFinalize.
 */
package obnorix.Base;

public final class csISO_8859_13
{
	static final String SISO_8859_13 = "Baltic (ISO-8859-13)";

	static boolean bIsInit;

	/**
	 * Runs once, when the JVM initializes the class, so calling any static method here registers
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
		SBChSConvBase.unregisterCharset(TPlISO_8859_13.class);
	}

	public static final void internalInitialize()
	{
		SBChSConvBase.registerCharset(TPlISO_8859_13.class);
	}
}
