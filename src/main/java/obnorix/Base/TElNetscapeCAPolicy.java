package obnorix.Base;

/**
 * Netscape-style string extension: the CA policy URL; TElNetscapeString picks the OID by this class.
 */
public class TElNetscapeCAPolicy extends TElNetscapeString
{

	public TElNetscapeCAPolicy()
	{
		super();
	}
}
