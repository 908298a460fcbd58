/*
 * Declares an empty Copyable subclass with no fields and only a no-argument constructor.
 */
package obnorix.PKI;

import app.crypto.support.Copyable;

final class X509ExLocals extends Copyable
{
    public X509ExLocals() {}
}
