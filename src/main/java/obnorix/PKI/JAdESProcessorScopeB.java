/*
 * Holds one TElJAdESSignatureProcessor reference in a Copyable subclass; it stays null until a
 * caller assigns it.
 */
package obnorix.PKI;

import app.crypto.support.Copyable;

final class JAdESProcessorScopeB extends Copyable
{
    public TElJAdESSignatureProcessor owner = null;

    public JAdESProcessorScopeB() {}
}
