/*
 * Keeps a forwarded connection and two intercept slots in one object that nested routines share
 * and update.
 */
package obnorix.SSH.Client;

import app.crypto.support.Copyable;

final class SSHForwardingExecuteNestedVars extends Copyable {
    
    public TElSSHForwardedConnection $self;

    public TElSSHForwardingIntercept Intercept;
    
    public TElSSHForwardingIntercept $hiddenIntercept;

    public SSHForwardingExecuteNestedVars() {
    }
}
