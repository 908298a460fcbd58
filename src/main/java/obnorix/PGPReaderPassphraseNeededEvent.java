/*
 * Requests a general passphrase; passphrase and skip are returned to the core.
 */
package obnorix;

public class PGPReaderPassphraseNeededEvent extends java.util.EventObject {
	public String passphrase;
	public boolean skip;

	public PGPReaderPassphraseNeededEvent(Object source) {
		super(source);
		passphrase = null;
		skip = false;
	}
}
