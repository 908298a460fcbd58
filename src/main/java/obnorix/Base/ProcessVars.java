package obnorix.Base;

import app.crypto.support.Copyable;

/**
 * Frame of TElPKCS5PBE.the algorithm loader, handed to the ES, KDF and PBKDF2 parameter readers:
 * the PBE object whose algorithm, salt, iterations and keys they use.
 */
final class ProcessVars extends Copyable {

	public TElPKCS5PBE self;

	public ProcessVars() { }
}
