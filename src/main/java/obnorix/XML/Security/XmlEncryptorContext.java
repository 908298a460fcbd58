/*
 * Copyable holder for one TElXMLEncryptor reference, self, with no logic added.
 */
package obnorix.XML.Security;

import app.crypto.support.Copyable;

final class XmlEncryptorContext extends Copyable
{
    public TElXMLEncryptor self;

    public XmlEncryptorContext()
    {
    }
}
