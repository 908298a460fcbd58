/*
 * Releases the given two-dimensional byte array, then tells the client to send on its transport
 * layer at OldOffset plus XsnRESET.
 */
package obnorix.SSH.Client;

import obnorix.Base.SBUtils;

public abstract class SSHClientTransportUtils
{
    public static void releaseAndSendOnTransportLayer(byte[][] XreturnValue,
                                                        int XsnRESET, int OldOffset, TElSSHClient Self)
    {
        SBUtils.releaseArray(XreturnValue);
        Self.ssh2SendOnTransportLayer(OldOffset + XsnRESET);
    }
}
