/*
 * Carries encryption details from the core to the listener; fields start at null, zero and false.
 */
package obnorix;

public class PGPReaderEncryptionInfoEvent extends java.util.EventObject {
	public String keyIDs;
	public int encryptedProtection;
	public boolean passphraseUsed;

	public PGPReaderEncryptionInfoEvent(Object source) {
		super(source);
		keyIDs = null;
		encryptedProtection = 0;
		passphraseUsed = false;
	}
}
