/*
 * Declares the callbacks a server raises toward host code: connection and session lifecycle,
 * authentication, file and directory operations, port forwarding, and command or shell channels.
 * Most methods take a connId first; fireAccept, the listening pair and fireNotification do not.
 * Array parameters are references the implementation can write into for the caller to read back.
 */
package app.signing;

public interface SftpServerListener {
    void fireConnect(long connId, String remoteAddress, int remotePort);

    void fireDisconnect(long connId);

    void fireSessionEstablished(long connId);

    void fireSessionClosed(long connId);

    /**
     * Takes only the source address and port, with no connId, and gives the implementation
     * acceptArg as the slot for its accept decision.
     */
    void fireAccept(String srcAddressArg, int srcPortArg, boolean[] acceptArg);

    void fireAuthAttempt(long connId, String authLevel, int authFactorsArg, boolean[] authArg);

    void fireAuthFailed(long connId, String userName, int authFactorsArg);

    void fireAuthPublicKey(long connId, String userName, boolean[] accept);

    /**
     * Both accept and newPassReq are writable arrays, so a single call can return two separate
     * answers alongside the supplied user name and password.
     */
    void fireAuthPassword(long connId, String userName, String password, boolean[] accept, boolean[] newPassReq);

    void fireAuthSucceeded(long connId, String authLevel, int authFactorsArg);

    void fireFindClose(long connId, String handle, int[] errCode);

    void fireBeforeFind(long connId, String path, int[] nameType);

    /**
     * Only this find callback carries output arrays for both attributes and a name, so both values
     * can be written back in one call.
     */
    void fireFindFirst(long connId, String path, int[] fileAttrs, String[] fileName);

    void fireFindNext(long connId, String handle, int[] errCode);

    void fireListeningStarted(String srcAddressArg, int srcPortArg);

    void fireListeningStopped(String srcAddressArg, int srcPortArg);

    void fireNotification(String eventID, String eventParam);

    void fireReadFile(long connId, String src, long dst, int nameType, int[] filterData);

    void fireError(long connId, int errorCode, boolean fatal, boolean remote, String message);

    void fireWriteFile(long connId, String dst, long srcPos, int[] filterErr);

    /**
     * src, dst and srcLen arrive as plain values while nameType and handle are writable arrays, so
     * the implementation can hand back a handle string.
     */
    void fireOpenFile(long connId, String src, int dst, int srcLen, int[] nameType, String[] handle);

    void fireCloseFile(long connId, String handle, int[] errCode);

    void fireBeforeDownloadFile(long connId, String path, int[] action);

    void fireBeforeUploadFile(long connId, String path, int[] action);

    /**
     * Of the three directory-creation callbacks only fireAfterCreateDirectory takes errCode as its
     * writable array; the other two take nameType.
     */
    void fireCreateDirectory(long connId, String path, int[] nameType);

    void fireBeforeCreateDirectory(long connId, String path, int[] nameType);

    void fireAfterCreateDirectory(long connId, String path, int[] errCode);

    void fireRemove(long connId, String filePath, int[] nameType);

    void fireBeforeRemove(long connId, String filePath, int[] nameType);

    void fireAfterRemove(long connId, String filePath, int[] nameType);

    void fireRenameFile(long connId, String src, String dst, int[] nameType);

    void fireBeforeRenameFile(long connId, String src, String dst, int[] nameType);

    void fireAfterRenameFile(long connId, String src, String dst, int[] nameType);

    /**
     * The Before and After attribute callbacks take atype as an int array, whereas
     * fireRequestAttributes and fireSetAttributes take it as a String plus an errCode array.
     */
    void fireBeforeRequestAttributes(long connId, String nodePath, int[] atype);

    void fireAfterRequestAttributes(long connId, String nodePath, int[] atype);

    void fireBeforeSetAttributes(long connId, String nodePath, int[] atype);

    void fireAfterSetAttributes(long connId, String nodePath, int[] atype);

    void fireTranslatePath(long connId, String nodePath, String[] trnsPath, int[] errCode);

    void fireRequestAttributes(long connId, String filePath, String atype, int[] errCode);

    void fireSetAttributes(long connId, String filePath, String atype, int[] errCode);

    /**
     * remoteHost and remotePort are arrays here but plain values in fireOpenClientForwarding, so
     * the implementation can write a different target; allow is an int array, not a boolean one.
     */
    void fireBeforeOpenClientForwarding(long connId, String[] remoteHost, int[] remotePort, String localName, int localPort, int[] allow);

    void fireOpenClientForwarding(long connId, String remoteHost, int remotePort, String localName, int localPort);

    void fireCloseClientForwarding(long connId, String remoteHost, int remotePort, String localName, int localPort);

    void fireBeforeOpenServerForwarding(long connId, String remoteHost, int remotePort, String localName, int localPort, int[] allow);

    void fireOpenServerForwarding(long connId, String remoteHost, int remotePort, String localName, int localPort);

    void fireCloseServerForwarding(long connId, String remoteHost, int remotePort, String localName, int localPort);

    void fireServerForwardingOpenFailed(long connId, String remoteHost, int remotePort, String localName, int localPort);

    void fireServerForwardingRequest(long connId, String remoteHost, int[] remotePort, int[] allow);

    void fireServerForwardingCancel(long connId, String remoteHost, int remotePort);

    /**
     * Only the Before variant takes command as an array, letting the implementation write a
     * replacement command string.
     */
    void fireBeforeOpenCommand(long connId, String[] command, int[] allow);

    void fireOpenCommand(long connId, String command);

    void fireCloseCommand(long connId, String command);

    void fireBeforeOpenShell(long connId, int[] allow);

    void fireOpenShell(long connId);

    void fireCloseShell(long connId);
}
