package obnorix.XML.Security;

import app.crypto.support.Copyable;

/**
 * Plain holder exposing a TElXAdESSigner as the public field self.
 */
final class AdesSignerContext extends Copyable
{
    public TElXAdESSigner self;

    public AdesSignerContext()
    {
    }
}
