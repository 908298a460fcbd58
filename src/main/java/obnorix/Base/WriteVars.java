package obnorix.Base;

import app.crypto.support.Copyable;

/**
 * Frame of TElPKCS5PBE.the parameter writer, handed to writeES1Params and writeES2Params: the PBE
 * object whose algorithm, salt, iterations and keys they use.
 */
final class WriteVars extends Copyable {

	public TElPKCS5PBE self;

	public WriteVars() { }
}
