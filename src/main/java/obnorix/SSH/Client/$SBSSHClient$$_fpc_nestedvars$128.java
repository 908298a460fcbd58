package obnorix.SSH.Client;

import app.crypto.support.Copyable;

final class $SBSSHClient$$_fpc_nestedvars$128 extends Copyable {
    
    public $SBSSHClient$$_fpc_nestedvars$128() {
    }
}
