/*
 * Carries the identifier and parameter string of a keyring notification.
 */
package obnorix;

public class PGPKeyringNotificationEvent extends java.util.EventObject {
	public String eventID = null;

	public String eventParam = null;

	public PGPKeyringNotificationEvent( Object source )
	{
        super( source );

	}

}
