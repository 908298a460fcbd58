package obnorix.XML.Security;

import app.crypto.support.Copyable;

/**
 * Same single owner field of type TElXAdESSigner as AdesSignerContext.
 */
final class AdesSignerContext1 extends Copyable
{
    public TElXAdESSigner owner;

    public AdesSignerContext1()
    {
    }
}
