package obnorix.XML.Security;

import app.crypto.support.Copyable;

/**
 * Plain holder exposing a TElXAdESSigner as the public field owner.
 */
final class AdesSignerContext extends Copyable
{
    public TElXAdESSigner owner;

    public AdesSignerContext()
    {
    }
}
