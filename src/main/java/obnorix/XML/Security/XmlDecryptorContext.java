/*
 * Copyable holder for one TElXMLDecryptor reference, self, with no logic added.
 */
package obnorix.XML.Security;

import app.crypto.support.Copyable;

final class XmlDecryptorContext extends Copyable
{
    public TElXMLDecryptor self;

    public XmlDecryptorContext()
    {
    }
}
