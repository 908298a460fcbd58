/*
 * Requests a passphrase for a specific key; passphrase and skip are read back after the handler.
 */
package obnorix;

public class PGPReaderKeyPassphraseNeededEvent extends java.util.EventObject {
	public String keyID;
	public String userID;
	public boolean mainKey;
	public String passphrase;
	public boolean skip;

	public PGPReaderKeyPassphraseNeededEvent(Object source) {
		super(source);
		keyID = null;
		userID = null;
		mainKey = false;
		passphrase = null;
		skip = false;
	}
}
