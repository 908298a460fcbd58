package obnorix.Base;

import app.crypto.support.Copyable;

/**
 * Frame of TElMessageProcessor.decryptKey: the processor whose key routines decrypt the content-
 * encryption key.
 */
final class DecryptKeyState extends Copyable {

	public TElMessageProcessor owner;

	public DecryptKeyState() { }
}
