package obnorix.Base;

/**
 * Netscape-style string extension: the SSL server name; TElNetscapeString picks the OID by this class.
 */
public class TElNetscapeServerName extends TElNetscapeString
{

	public TElNetscapeServerName()
	{
		super();
	}
}
