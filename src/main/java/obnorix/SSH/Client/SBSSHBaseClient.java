/*
 * Defines message string constants for the SSH client; SCommandExecutionTimeoutExceeded and
 * SFailedToOpenTunnel have no access modifier, so only classes in obnorix.SSH.Client can read
 * them.
 */
package obnorix.SSH.Client;

public final class SBSSHBaseClient {
    static final String SCommandExecutionTimeoutExceeded = "Command execution timeout exceeded";
    public static final String SConnError = "SSH connection error";
    public static final String SConnFailed = "SSH connection failed due to error";
    /**
     * Because of the %d placeholder, formatting this with String.format needs one integral
     * argument; a non-integer argument throws IllegalFormatConversionException.
     */
    static final String SFailedToOpenTunnel = "Failed to open SSH tunnel due to error %d";
    public static final String SNotConnected = "SSH component not connected";
    
    public static final String SOnKeyValidateNotAssigned = "OnKeyValidate event handler is not assigned to the event";
    public static final String SUnassignedValidationHandler = "Key validation handler is not assigned. Please handle the OnKeyValidate event and implement proper key validation code there.";
}
