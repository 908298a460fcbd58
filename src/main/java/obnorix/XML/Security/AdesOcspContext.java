/*
 * Copyable holder pairing a TElXAdESProcessor, self, with an OCSPResponses list; it adds no logic.
 */
package obnorix.XML.Security;

import app.crypto.support.Copyable;

import obnorix.Base.ArrayList;

final class AdesOcspContext extends Copyable
{
    public TElXAdESProcessor self;
    public ArrayList OCSPResponses;

    public AdesOcspContext()
    {
    }
}
