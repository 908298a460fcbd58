/*
 * Holds two message texts; the second has a %d slot for an integer error code.
 */
package obnorix.SSHClient;

public final class SBSimpleSSH
{
    
    static final String SCommandExecutionTimeoutExceeded = "Command execution timeout exceeded";
    
    
    static final String SFailedToOpenTunnel = "Failed to open SSH tunnel due to error %d";

}
