/*
 * Copyable holder for one certificate storage reference, Certs, with no logic added.
 */
package obnorix.XML.Security;

import app.crypto.support.Copyable;

import obnorix.Base.TElCustomCertStorage;

final class AdesCertsContext extends Copyable
{
    public TElCustomCertStorage Certs;

    public AdesCertsContext()
    {
    }
}
