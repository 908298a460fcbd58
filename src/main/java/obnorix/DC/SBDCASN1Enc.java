package obnorix.DC;

/**
 * The shared ASN.1 encoding of DC nodes, through which messages are encoded for their MDC.
 */
public final class SBDCASN1Enc
{
	private static TElDCASN1Encoding G_DCASN1Encoding;

	private SBDCASN1Enc()
	{
	}

	public static synchronized TElDCASN1Encoding dcasn1Encoding()
	{
		if (G_DCASN1Encoding == null)
			G_DCASN1Encoding = new TElDCASN1Encoding();
		return G_DCASN1Encoding;
	}
}
