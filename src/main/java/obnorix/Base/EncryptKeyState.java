package obnorix.Base;

import app.crypto.support.Copyable;

/**
 * Frame of TElMessageProcessor.encryptKey: the processor whose key routines encrypt the content-
 * encryption key.
 */
final class EncryptKeyState extends Copyable {

	public TElMessageProcessor owner;

	public EncryptKeyState() { }
}
