/*
 * Constants and shared state for SSH port forwarding: two public error codes, message texts for
 * raising errors, default cache and socket buffer sizes, and a process-wide tick counter that
 * tickCounter advances.
 */
package obnorix.SSH.Client;

public final class SBSSHForwarding
{
    /**
     * Public error codes, with the hex value beside each: connection failure is 0x6001 and bind
     * failure is the next code, 0x6002.
     */
    public static final int ERROR_SSH_TCP_CONNECTION_FAILED = 24577/*$6001*/;
    public static final int ERROR_SSH_TCP_BIND_FAILED = 24578/*$6002*/;

    /**
     * Only tickCounter changes this here, adding one per call.
     */
    static long G_TickCounter = 0;

    static final String SAbstractError = "Abstract error";
    static final String SAlreadyOpened = "Component is already connected";
    /**
     * 1048576 bytes is 1 MiB; unlike the message texts these sizes are not final, so they can be
     * reassigned.
     */
    static int SB_DEF_MAX_CACHE_SIZE = 1048576/*$100000*/;
    /**
     * 524288 bytes is half the cache default; the read and write defaults match.
     */
    static int SB_DEF_SOCKET_READ_BUFFER_SIZE = 524288/*$080000*/;
    static int SB_DEF_SOCKET_WRITE_BUFFER_SIZE = 524288/*$080000*/;
    /**
     * Format string whose %d takes an integer code.
     */
    static final String SConnError = "SSH connection error (%d)";
    static final String SConnFailed2 = "SSH connection failed";
    static final String SFailedToBindServerSocket = "Failed to bind server socket";
    static final String SIndexOutOfBounds = "Index out of bounds (%d)";
    static final String SListenError = "Listen error";
    static final String SOnKeyValidateNotAssigned = "OnKeyValidate event handler is not assigned to the event";
    static final String SSSHConnectionNotFound = "SSH connection not found";
    static final String SSSHTunnelAlreadyActive = "Cannot assign to the tunnel that is already active";
    static final String SUnassignedValidationHandler = "Key validation handler is not assigned. Please handle the OnKeyValidate event and implement proper certificate key code there.";
    static final String SUnsupportedForwardingType = "Unsupported forwarding type";


    /**
     * Always returns true; its only effect is to increment G_TickCounter.
     */
    public final static boolean tickCounter()
    {
        boolean result;
        SBSSHForwarding.G_TickCounter++;
        result = true;
        return result;
    }

    static int maxTickCounter = 128/*$80*/;

}
