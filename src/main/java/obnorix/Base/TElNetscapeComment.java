package obnorix.Base;

/**
 * Netscape-style string extension: the comment; TElNetscapeString picks the OID by this class.
 */
public class TElNetscapeComment extends TElNetscapeString
{

	public TElNetscapeComment()
	{
		super();
	}
}
