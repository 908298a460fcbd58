/*
 * Package-private holder of public fields for code that fills and reads them: a boolean flag,
 * eight byte arrays and a TElSSHServer reference, all false or null until assigned.
 */
package obnorix.SSH.Server;

import app.crypto.support.NestedVariables;

final class SBSSHServerNestedVars579 extends NestedVariables
{
    public boolean PublicKeyAuth;
    public byte[] Username;
    public byte[] ServiceName;
    public byte[] AlgName;
    public byte[] KeyBlob;
    public byte[] Src;
    public byte[] hiddenSrc;
    public byte[] ClientHostname;
    public byte[] ClientUsername;
    public TElSSHServer Self;

    public SBSSHServerNestedVars579()
    {
    }
}
