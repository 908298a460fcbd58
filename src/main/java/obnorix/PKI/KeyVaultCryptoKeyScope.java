/*
 * Holds one TElKeyVaultCryptoKey reference in a Copyable subclass; it stays null until a caller
 * assigns it.
 */
package obnorix.PKI;

import app.crypto.support.Copyable;

final class KeyVaultCryptoKeyScope extends Copyable
{
    public TElKeyVaultCryptoKey owner = null;

    public KeyVaultCryptoKeyScope() {}
}
