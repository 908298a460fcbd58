package obnorix.DC;

/**
 * The shared canonical encoding of DC messages, over which request signatures are computed and
 * checked.
 */
public final class SBDCCanonEnc
{
	private static TElDCCanonEncoding G_DCCanonEncoding;

	private SBDCCanonEnc()
	{
	}

	public static synchronized TElDCCanonEncoding dcCanonEncoding()
	{
		if (G_DCCanonEncoding == null)
			G_DCCanonEncoding = new TElDCCanonEncoding();
		return G_DCCanonEncoding;
	}
}
