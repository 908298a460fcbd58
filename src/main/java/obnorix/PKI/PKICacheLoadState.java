/*
 * Holds one TElJAdESSignatureInfo reference, named self rather than owner, which starts null.
 */
package obnorix.PKI;

import app.crypto.support.Copyable;

final class PKICacheLoadState extends Copyable
{
    public TElJAdESSignatureInfo self = null;

    public PKICacheLoadState() {}
}
