/*
 * Holds one TElAuthenticodeManager reference in a Copyable subclass; it stays null until a caller
 * assigns it.
 */
package obnorix.PKI;

import app.crypto.support.Copyable;

final class AuthenticodeManagerScope extends Copyable
{
    public TElAuthenticodeManager owner = null;

    public AuthenticodeManagerScope() {}
}
