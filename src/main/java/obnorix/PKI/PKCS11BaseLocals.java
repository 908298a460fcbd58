/*
 * Declares an empty Copyable subclass with no fields and only a no-argument constructor.
 */
package obnorix.PKI;

import app.crypto.support.Copyable;

final class PKCS11BaseLocals extends Copyable
{
    public PKCS11BaseLocals() {}
}
