package obnorix.XML.Security;

import app.crypto.support.Copyable;

/**
 * Same single owner field of type TElTSLXMLSignature as TslSignatureContext.
 */
final class TslSignatureContext1 extends Copyable
{
    public TElTSLXMLSignature owner;

    public TslSignatureContext1()
    {
    }
}
