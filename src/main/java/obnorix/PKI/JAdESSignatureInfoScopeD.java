/*
 * Holds one TElJAdESSignatureInfo reference in a Copyable subclass; it stays null until a caller
 * assigns it.
 */
package obnorix.PKI;

import app.crypto.support.Copyable;

final class JAdESSignatureInfoScopeD extends Copyable
{
    public TElJAdESSignatureInfo owner = null;

    public JAdESSignatureInfoScopeD() {}
}
