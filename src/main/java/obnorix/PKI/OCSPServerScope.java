/*
 * Holds one TElOCSPServer reference in a Copyable subclass; it stays null until a caller assigns
 * it.
 */
package obnorix.PKI;

import app.crypto.support.Copyable;

final class OCSPServerScope extends Copyable
{
    public TElOCSPServer owner = null;

    public OCSPServerScope() {}
}
