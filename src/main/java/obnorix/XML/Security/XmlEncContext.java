/*
 * Empty Copyable subclass that declares no fields and only a no-argument constructor.
 */
package obnorix.XML.Security;

import app.crypto.support.Copyable;

final class XmlEncContext extends Copyable
{

    public XmlEncContext()
    {
    }
}
