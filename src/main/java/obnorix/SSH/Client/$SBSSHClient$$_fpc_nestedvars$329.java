package obnorix.SSH.Client;

import app.crypto.support.Copyable;

final class $SBSSHClient$$_fpc_nestedvars$329 extends Copyable {
    
    public $SBSSHClient$$_fpc_nestedvars$329() {
    }
}
