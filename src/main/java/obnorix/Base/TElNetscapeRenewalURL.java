package obnorix.Base;

/**
 * Netscape-style string extension: the renewal URL; TElNetscapeString picks the OID by this class.
 */
public class TElNetscapeRenewalURL extends TElNetscapeString
{

	public TElNetscapeRenewalURL()
	{
		super();
	}
}
