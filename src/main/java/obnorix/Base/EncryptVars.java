package obnorix.Base;

import app.crypto.support.Copyable;

/**
 * Frame of TElPKCS5PBE.encrypt, handed to encryptPBES1 and encryptPBES2: the PBE object whose
 * algorithm, salt, iterations and keys they use.
 */
final class EncryptVars extends Copyable {

	public TElPKCS5PBE self;

	public EncryptVars() { }
}
