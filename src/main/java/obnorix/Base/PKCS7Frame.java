/*
 * Declares a Copyable subclass with no fields and no behavior of its own.
 */
package obnorix.Base;

import app.crypto.support.Copyable;

final class PKCS7Frame extends Copyable {

	public PKCS7Frame() {}
}
