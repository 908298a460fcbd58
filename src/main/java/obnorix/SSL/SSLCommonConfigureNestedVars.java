/*
 * Package-private Copyable that holds a single TElSSLClass reference, $self, which starts as null.
 */
package obnorix.SSL;

import app.crypto.support.Copyable;

final class SSLCommonConfigureNestedVars extends Copyable
{
    public obnorix.SSL.TElSSLClass $self;
    
    
    public SSLCommonConfigureNestedVars()
    {
        $self = null;
    }
}
