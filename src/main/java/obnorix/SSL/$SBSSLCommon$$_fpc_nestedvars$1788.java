package obnorix.SSL;

import app.crypto.support.Copyable;

final class $SBSSLCommon$$_fpc_nestedvars$1788 extends Copyable
{
    /**
     * Starts null and stays so until assigned by its user.
     */
    public obnorix.SSL.TElSSLClass $self;
    
    
    public $SBSSLCommon$$_fpc_nestedvars$1788()
    {
        $self = null;
    }
}
