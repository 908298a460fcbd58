package obnorix.XML.Security;

import app.crypto.support.Copyable;

/**
 * Plain holder exposing a TElXMLVerifier as the public field self.
 */
final class XmlVerifierContext extends Copyable
{
    public TElXMLVerifier self;

    public XmlVerifierContext()
    {
    }
}
