package obnorix.XML.Security;

import app.crypto.support.Copyable;

/**
 * Same single self field of type TElTSLXMLSignature as TslSignatureContext.
 */
final class TslSignatureContext1 extends Copyable
{
    public TElTSLXMLSignature self;

    public TslSignatureContext1()
    {
    }
}
