package obnorix.Base;

import app.crypto.support.Copyable;

/**
 * Frame of TElMessageSigner.fillSigner: the signer whose crypto provider manager, hash algorithm
 * and error handler the RSA-PSS, DSA, EC and GOST routines use.
 */
final class FillSignerNestedVars extends Copyable {

	public TElMessageSigner self;

	public FillSignerNestedVars() { }
}
