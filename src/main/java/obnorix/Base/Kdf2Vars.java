package obnorix.Base;

import app.crypto.support.Copyable;

/**
 * Frame of TElPKCS5PBE.deriveKeyKDF2, handed to its PRF routines: the PBE object whose algorithm,
 * salt, iterations and keys they use.
 */
final class Kdf2Vars extends Copyable {

	public TElPKCS5PBE self;

	public Kdf2Vars() { }
}
