/*
 * Holds one TElKeyVaultCryptoProvider reference in a Copyable subclass; it stays null until a
 * caller assigns it.
 */
package obnorix.PKI;

import app.crypto.support.Copyable;

final class KeyVaultProviderScope extends Copyable
{
    public TElKeyVaultCryptoProvider owner = null;

    public KeyVaultProviderScope() {}
}
