/*
 * Copyable holder for one TElXAdESProcessor reference, self, with no logic added.
 */
package obnorix.XML.Security;

import app.crypto.support.Copyable;

final class ValidationContext extends Copyable
{
    public TElXAdESProcessor self;

    public ValidationContext()
    {
    }
}
