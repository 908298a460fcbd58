/*
 * Copyable holder for one TElXMLXPathFilter2Transform reference, self, with no logic added.
 */
package obnorix.XML.Security;

import app.crypto.support.Copyable;

final class XPathFilter2Context extends Copyable
{
    public TElXMLXPathFilter2Transform self;

    public XPathFilter2Context()
    {
    }
}
