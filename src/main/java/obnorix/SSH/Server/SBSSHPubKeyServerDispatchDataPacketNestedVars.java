/*
 * Package-private holder with one public TElSSHPublicKeyServer field, Self, which stays null until
 * a caller assigns it.
 */
package obnorix.SSH.Server;

import app.crypto.support.NestedVariables;

final class SBSSHPubKeyServerDispatchDataPacketNestedVars extends NestedVariables
{
    public TElSSHPublicKeyServer Self;

    public SBSSHPubKeyServerDispatchDataPacketNestedVars()
    {
    }
}
