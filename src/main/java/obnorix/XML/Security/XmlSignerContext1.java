/*
 * Copyable holder for one TElXMLSigner reference, self, shaped exactly like XmlSignerContext.
 */
package obnorix.XML.Security;

import app.crypto.support.Copyable;

final class XmlSignerContext1 extends Copyable
{
    public TElXMLSigner self;

    public XmlSignerContext1()
    {
    }
}
