package obnorix.XML.Security;

/**
 * Trusted-list constants shared by the TSL nodes: the latest TSL version and the namespace
 * that each version's elements are written in.
 */
public final class SBTrustedListCore
{
	/** Version 5, the ETSI TS 119 612 lists, as TElTrustServiceStatusList starts with. */
	public static final short TSL_LAST_VERSION = 5;

	public static final String TSL_NAMESPACE_V1 = "http://uri.etsi.org/02231/v1.1.1#";
	public static final String TSL_NAMESPACE_V2 = "http://uri.etsi.org/02231/v2#";

	private SBTrustedListCore()
	{
	}

	/**
	 * Version 1 lists use the v1.1.1 namespace; versions 2 to 5 share the v2 one.
	 */
	public static String getTSLNamespaceURI(int version)
	{
		return version == 1 ? TSL_NAMESPACE_V1 : TSL_NAMESPACE_V2;
	}

	/**
	 * The prefix shown for a version's elements in messages.
	 */
	public static String getTSLVersionedPrefix(int version)
	{
		return version == 1 ? "tsl1" : "tsl";
	}
}
