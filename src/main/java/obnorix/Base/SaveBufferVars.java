package obnorix.Base;

import app.crypto.support.Copyable;

/**
 * Frame of TElPKCS8PrivateKey.saveToBuffer: the key whose plain and encrypted key info
 * setupEncryption and the writer use.
 */
final class SaveBufferVars extends Copyable {

	public TElPKCS8PrivateKey self;

	public SaveBufferVars() { }
}
