package obnorix.XML.Security;

import app.crypto.support.Copyable;

/**
 * Plain holder exposing a TElTSLXMLSignature as the public field owner.
 */
final class TslSignatureContext extends Copyable
{
    public TElTSLXMLSignature owner;

    public TslSignatureContext()
    {
    }
}
