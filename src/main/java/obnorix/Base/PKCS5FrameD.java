/*
 * Declares a Copyable subclass whose only state is a public TElPKCS5PBE reference.
 */
package obnorix.Base;

import app.crypto.support.Copyable;

final class PKCS5FrameD extends Copyable {
	public TElPKCS5PBE pbe;

	public PKCS5FrameD() {}
}
