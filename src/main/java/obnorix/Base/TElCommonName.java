package obnorix.Base;

/**
 * Netscape-style string extension: a common name carried as an extension; TElNetscapeString picks the OID by this class.
 */
public class TElCommonName extends TElNetscapeString
{

	public TElCommonName()
	{
		super();
	}
}
