/*
 * Registers TPlISO_8859_3 with SBChSConvBase on class load; initialize() and internalFinalize
 * adjust that later.
 */
package obnorix.Base;

public final class csISO_8859_3
{
	static final String SISO_8859_3 = "Latin 3 (ISO-8859-3)";

	static boolean bIsInit;

	static
	{
		internalInitialize();
	}

	public static final void initialize()
	{
		// bIsInit becomes true only after internalInitialize returns, so a throwing registration
		// leaves the guard open.
		if (!bIsInit)
		{
			internalInitialize();
			bIsInit = true;
		}
	}

	public static final void internalFinalize()
	{
		SBChSConvBase.unregisterCharset(TPlISO_8859_3.class);
	}

	public static final void internalInitialize()
	{
		SBChSConvBase.registerCharset(TPlISO_8859_3.class);
	}
}
