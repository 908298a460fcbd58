package obnorix.XML.Security;

import app.crypto.support.Copyable;

/**
 * Plain holder exposing a TElXMLVerifier as the public field owner.
 */
final class XmlVerifierContext extends Copyable
{
    public TElXMLVerifier owner;

    public XmlVerifierContext()
    {
    }
}
