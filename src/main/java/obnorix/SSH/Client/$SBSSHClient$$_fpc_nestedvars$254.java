package obnorix.SSH.Client;

import app.crypto.support.Copyable;

final class $SBSSHClient$$_fpc_nestedvars$254 extends Copyable {
    public TElSSHClient $self;

    public $SBSSHClient$$_fpc_nestedvars$254() {
    }
}
