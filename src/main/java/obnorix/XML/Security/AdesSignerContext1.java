package obnorix.XML.Security;

import app.crypto.support.Copyable;

/**
 * Same single self field of type TElXAdESSigner as AdesSignerContext.
 */
final class AdesSignerContext1 extends Copyable
{
    public TElXAdESSigner self;

    public AdesSignerContext1()
    {
    }
}
