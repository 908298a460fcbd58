package obnorix;

import java.util.EventObject;

/**
* <p>This event is fired when the server sends a banner message to the client.
* </p>
*/
public class SFTPClientBannerEvent extends EventObject {
	/**
	*    Specifies the text string to show to the user.
	*/
	public byte[] text;
	/**
	*    The optional string indicating the language in which the
	* text is returned to the end-user.
	*/
	public byte[] language;

	/**
	 * text and language are raw bytes rather than strings, so the handler picks the character
	 * decoding. Both start null.
	 */
	public SFTPClientBannerEvent( Object source ) {
		super( source );
		text = null;
		language = null;
	}
};
