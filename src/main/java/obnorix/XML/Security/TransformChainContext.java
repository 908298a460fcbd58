package obnorix.XML.Security;

import app.crypto.support.Copyable;

final class TransformChainContext extends Copyable
{
    /**
     * Plain holder exposing a TElXMLTransformChain as the public field $self.
     */
    public TElXMLTransformChain $self;

    public TransformChainContext()
    {
    }
}
