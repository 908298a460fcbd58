/*
 * Package-private holder exposing a single public TElSSHServer reference named Self.
 */
package obnorix.SSH.Server;

import app.crypto.support.NestedVariables;

final class SBSSHServerNestedVars533 extends NestedVariables
{
    public TElSSHServer Self;

    public SBSSHServerNestedVars533()
    {
    }
}
