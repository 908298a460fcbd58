package obnorix.DC;

/**
 * The CMS client unit: the request-signature type its handler signs under, the one the server's
 * CMS request-signature handler accepts.
 */
public final class SBDCCMSClient
{
	public static final String SB_DC_SIGTYPE_PKCS7 = "pkcs7";

	private SBDCCMSClient()
	{
	}
}
