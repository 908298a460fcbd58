package obnorix;

/**
 * Carries the numeric code and text of an error reported by the keyring.
 */
public class PGPKeyringErrorEvent extends java.util.EventObject {
	public int errorCode = 0;

	public String description = null;

	public PGPKeyringErrorEvent( Object source )
	{
        super( source );

	}

}
