/*
 * Package-private NestedVariables subclass that declares no fields or methods.
 */
package obnorix.SSH.Server;

import app.crypto.support.NestedVariables;

final class SBSSHServerNestedVars596 extends NestedVariables
{
    public SBSSHServerNestedVars596()
    {
    }
}
