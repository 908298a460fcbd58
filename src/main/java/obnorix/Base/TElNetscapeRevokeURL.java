package obnorix.Base;

/**
 * Netscape-style string extension: the revocation URL; TElNetscapeString picks the OID by this class.
 */
public class TElNetscapeRevokeURL extends TElNetscapeString
{

	public TElNetscapeRevokeURL()
	{
		super();
	}
}
