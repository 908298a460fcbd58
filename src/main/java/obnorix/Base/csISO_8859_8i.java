/*
 * Registers TPlISO_8859_8i with SBChSConvBase as the class loads; initialize() and
 * internalFinalize handle later registering and removal.
 */
package obnorix.Base;

public final class csISO_8859_8i
{
	static final String SISO_8859_8i = "Hebrew (ISO-8859-8-I Logical)";

	static boolean bIsInit;

	static
	{
		internalInitialize();
	}

	public static final void initialize()
	{
		// bIsInit is set only after internalInitialize returns, so a registration that throws is
		// retried on the next call.
		if (!bIsInit)
		{
			internalInitialize();
			bIsInit = true;
		}
	}

	public static final void internalFinalize()
	{
		SBChSConvBase.unregisterCharset(TPlISO_8859_8i.class);
	}

	public static final void internalInitialize()
	{
		SBChSConvBase.registerCharset(TPlISO_8859_8i.class);
	}
}
