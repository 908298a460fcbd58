package obnorix.SSH.Client;

import app.crypto.support.Copyable;

final class $SBSSHClient$$_fpc_nestedvars$585 extends Copyable {
    public $SBSSHClient$$_fpc_nestedvars$385 $parentfp;

    public $SBSSHClient$$_fpc_nestedvars$585() {
    }
}
