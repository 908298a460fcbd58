/*
 * Holds one TElJAdESSigningCertInfo reference in a Copyable subclass; it stays null until a caller
 * assigns it.
 */
package obnorix.PKI;

import app.crypto.support.Copyable;

final class JAdESSigningCertInfoScope extends Copyable
{
    public TElJAdESSigningCertInfo owner = null;

    public JAdESSigningCertInfoScope() {}
}
