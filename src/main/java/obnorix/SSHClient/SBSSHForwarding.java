/*
 * Holds message texts, two numeric error codes, default cache and socket buffer sizes, and a call
 * counter for the forwarding code. Messages containing %d, such as SConnError and
 * SIndexOutOfBounds, expect one integer argument when formatted. tickCounter only increments
 * G_TickCounter and returns true on every call.
 */
package obnorix.SSHClient;

public final class SBSSHForwarding
{
    
    static final String SFailedToBindServerSocket = "Failed to bind server socket";
    
    
    static final String SListenError = "Listen error";
    
    
    static final String SSSHConnectionNotFound = "SSH connection not found";
    
    
    public static final int ERROR_SSH_TCP_CONNECTION_FAILED = (24577);
    public static final int ERROR_SSH_TCP_BIND_FAILED = (24578);
    
    static final String SUnassignedValidationHandler = "Key validation handler is not assigned. Please handle the OnKeyValidate event and implement proper certificate key code there.";
    
    
    static final String SSSHTunnelAlreadyActive = "Cannot assign to the tunnel that is already active";
    
    
    static final String SAlreadyOpened = "Component is already connected";
    
    
    static final String SOnKeyValidateNotAssigned = "OnKeyValidate event handler is not assigned to the event";
    
    
    static final String SConnError = "SSH connection error (%d)";
    
    
    static final String SConnFailed2 = "SSH connection failed";
    
    
    static final String SUnsupportedForwardingType = "Unsupported forwarding type";
    
    
    static final String SIndexOutOfBounds = "Index out of bounds (%d)";
    
    
    static final String SAbstractError = "Abstract error";
    
    
    /**
     * This class keeps its own counter fields, separate from the ones in SBSSHClient.
     */
    static int tickCounterMaxCount = (128);
    
    
    static long G_TickCounter = 0;
    
    
    /**
     * 1048576 bytes is 1024 * 1024.
     */
    static int SB_DEF_MAX_CACHE_SIZE = 1048576;
    
    
    /**
     * 524288 bytes is half the default cache size; the write buffer default below matches it.
     */
    static int SB_DEF_SOCKET_READ_BUFFER_SIZE = 524288;
    
    
    static int SB_DEF_SOCKET_WRITE_BUFFER_SIZE = 524288;

    public static final boolean tickCounter()
    {
        boolean result = false;
        G_TickCounter++;
        result = true;
        return result;
    }

}
