package obnorix.Base;

/**
 * Netscape-style string extension: the base URL; TElNetscapeString picks the OID by this class.
 */
public class TElNetscapeBaseURL extends TElNetscapeString
{

	public TElNetscapeBaseURL()
	{
		super();
	}
}
