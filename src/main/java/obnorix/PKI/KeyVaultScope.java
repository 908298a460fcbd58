/*
 * Holds one TElKeyVault reference in a Copyable subclass; it stays null until a caller assigns it.
 */
package obnorix.PKI;

import app.crypto.support.Copyable;

final class KeyVaultScope extends Copyable
{
    public TElKeyVault owner = null;

    public KeyVaultScope() {}
}
