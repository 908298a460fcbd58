/*
 * Copyable holder for one TElXMLSigner reference, self, with no logic added.
 */
package obnorix.XML.Security;

import app.crypto.support.Copyable;

final class XmlSignerContext extends Copyable
{
    public TElXMLSigner self;

    public XmlSignerContext()
    {
    }
}
