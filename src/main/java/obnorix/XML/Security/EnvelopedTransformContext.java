package obnorix.XML.Security;

import app.crypto.support.Copyable;

/**
 * Plain holder exposing a TElXMLEnvelopedSignatureTransform as the public field $self.
 */
final class EnvelopedTransformContext extends Copyable
{
    public TElXMLEnvelopedSignatureTransform $self;

    public EnvelopedTransformContext()
    {
    }
}
