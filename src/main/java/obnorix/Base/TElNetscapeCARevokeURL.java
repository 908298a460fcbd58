package obnorix.Base;

/**
 * Netscape-style string extension: the CA revocation URL; TElNetscapeString picks the OID by this class.
 */
public class TElNetscapeCARevokeURL extends TElNetscapeString
{

	public TElNetscapeCARevokeURL()
	{
		super();
	}
}
