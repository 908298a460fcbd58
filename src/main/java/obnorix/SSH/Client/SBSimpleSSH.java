/*
 * Message texts; the tunnel failure text formats an integer error code.
 */
package obnorix.SSH.Client;

public final class SBSimpleSSH
{
    static final String SCommandExecutionTimeoutExceeded = "Command execution timeout exceeded";
    static final String SFailedToOpenTunnel = "Failed to open SSH tunnel due to error %d";
}
