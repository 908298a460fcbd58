package obnorix.SSH.Client;

import app.crypto.support.Copyable;

final class $SBSSHForwarding$$_fpc_nestedvars$1035 extends Copyable {
    
    public TElSSHForwardedConnection $self;

    public TElSSHForwardingIntercept Intercept;
    
    public TElSSHForwardingIntercept $hiddenIntercept;

    public $SBSSHForwarding$$_fpc_nestedvars$1035() {
    }
}
