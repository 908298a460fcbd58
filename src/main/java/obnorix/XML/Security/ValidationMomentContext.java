/*
 * Copyable holder for a single Date, ValidationMoment, with no logic added.
 */
package obnorix.XML.Security;

import app.crypto.support.Copyable;

import java.util.Date;

final class ValidationMomentContext extends Copyable
{
    public Date ValidationMoment;

    public ValidationMomentContext()
    {
    }
}
