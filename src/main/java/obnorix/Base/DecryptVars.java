package obnorix.Base;

import app.crypto.support.Copyable;

/**
 * Frame of TElPKCS5PBE.decrypt, handed to decryptPBES1 and decryptPBES2: the PBE object whose
 * algorithm, salt, iterations and keys they use.
 */
final class DecryptVars extends Copyable {

	public TElPKCS5PBE self;

	public DecryptVars() { }
}
