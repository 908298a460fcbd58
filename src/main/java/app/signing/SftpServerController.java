/*
 * Connects an SFTP and SSH server component to an application listener. Each server event arrives
 * here; its arguments become plain values and one-element arrays, the listener is fired, and
 * whatever the listener writes back is copied into the event's output parameters. File bytes and
 * attributes are not passed as arguments but through per-session caches keyed by session id plus a
 * handle or temporary key: dataBuffers for reads and writes, fileEntries for attributes and
 * directory entries. Settings live in fields and in the server object, are read and written by
 * name through getProperty and setProperty, and are applied at startServer or per connection.
 * resetServer, run by the constructor and by reset, builds a new server object and wires every
 * handler again.
 */
package app.signing;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBRandom;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElCustomUser;
import obnorix.Base.TElSharedResource;
import obnorix.Base.TElSocket;
import obnorix.Base.TElStringList;
import obnorix.Base.TNotifyEvent;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBInteger;
import obnorix.Base.TSBObject;
import obnorix.Base.TSBString;
import obnorix.Base.TSBTCPServerListeningStartedEvent;
import obnorix.Base.TSBTCPServerListeningStoppedEvent;
import obnorix.SFTP.Server.TElSimpleSFTPServer;
import obnorix.SFTP.Server.TElSimpleSFTPServerSessionThread;
import obnorix.SFTP.TElSFTPServerBeforeCreateDirectoryEvent;
import obnorix.SFTP.TElSFTPServerBeforeOpenFileEvent;
import obnorix.SFTP.TElSFTPServerBeforeRemoveEvent;
import obnorix.SFTP.TElSFTPServerBeforeRenameFileEvent;
import obnorix.SFTP.TElSFTPServerBeforeRequestAttributesEvent;
import obnorix.SFTP.TElSFTPServerBeforeSetAttributesEvent;
import obnorix.SFTP.TElSFTPServerCloseHandleResultEvent;
import obnorix.SFTP.TElSFTPServerCreateDirectoryEvent;
import obnorix.SFTP.TElSFTPServerCreateDirectoryResultEvent;
import obnorix.SFTP.TElSFTPServerOpenFileResultEvent;
import obnorix.SFTP.TElSFTPServerRemoveEvent;
import obnorix.SFTP.TElSFTPServerRemoveResultEvent;
import obnorix.SFTP.TElSFTPServerRenameFileEvent;
import obnorix.SFTP.TElSFTPServerRenameFileResultEvent;
import obnorix.SFTP.TElSFTPServerRequestAbsolutePathEvent;
import obnorix.SFTP.TElSFTPServerRequestAttributesEvent;
import obnorix.SFTP.TElSFTPServerRequestAttributesResultEvent;
import obnorix.SFTP.TElSFTPServerSetAttributesEvent;
import obnorix.SFTP.TElSFTPServerSetAttributesResultEvent;
import obnorix.SFTP.TElSFTPSimpleServerBeforeFindEvent;
import obnorix.SFTP.TElSFTPSimpleServerCloseHandleEvent;
import obnorix.SFTP.TElSFTPSimpleServerFindCloseEvent;
import obnorix.SFTP.TElSFTPSimpleServerFindFirstEvent;
import obnorix.SFTP.TElSFTPSimpleServerFindNextEvent;
import obnorix.SFTP.TElSFTPSimpleServerOpenFileEvent;
import obnorix.SFTP.TElSFTPSimpleServerReadEvent;
import obnorix.SFTP.TElSFTPSimpleServerReadResultEvent;
import obnorix.SFTP.TElSFTPSimpleServerRequestAttributes2Event;
import obnorix.SFTP.TElSFTPSimpleServerWriteEvent;
import obnorix.SFTP.TElSFTPSimpleServerWriteResultEvent;
import obnorix.SFTP.TElSftpFileAttributes;
import obnorix.SFTP.TElSftpFileInfo;
import obnorix.SFTP.TSBSftpErrorEvent;
import obnorix.SFTP.TSBSftpFileType;
import obnorix.SFTP.TSBSftpRealpathControl;
import obnorix.SSH.Server.SBSSHServer;
import obnorix.SSH.Server.TElSSHServer;
import obnorix.SSH.Server.TElSSHServerTunnelConnection;
import obnorix.SSH.Server.TElSimpleSSHServer;
import obnorix.SSH.Server.TElSimpleSSHServerConnectionInfo;
import obnorix.SSH.Server.TElSimpleSSHServerSessionThread;
import obnorix.SSH.Server.TSBSSHBannerSendStage;
import obnorix.SSH.Server.TSBSimpleSSHServerBeforeNewConnectionEvent;
import obnorix.SSH.Server.TSBSimpleSSHServerForwardingFailedEvent;
import obnorix.SSH.Server.TSBSimpleSSHServerNewConnectionEvent;
import obnorix.SSH.Server.TSSHAuthAttemptEvent;
import obnorix.SSH.Server.TSSHAuthBannerEvent;
import obnorix.SSH.Server.TSSHAuthBannerEventParams;
import obnorix.SSH.Server.TSSHAuthPasswordEvent;
import obnorix.SSH.Server.TSSHAuthPasswordEventParams;
import obnorix.SSH.Server.TSSHAuthPublicKeyEvent;
import obnorix.SSH.Server.TSSHBeforeOpenClientForwardingEvent;
import obnorix.SSH.Server.TSSHBeforeOpenCommandEvent;
import obnorix.SSH.Server.TSSHBeforeOpenServerForwardingEvent;
import obnorix.SSH.Server.TSSHBeforeOpenShellEvent;
import obnorix.SSH.Server.TSSHCloseClientForwardingEvent;
import obnorix.SSH.Server.TSSHCloseCommandEvent;
import obnorix.SSH.Server.TSSHCloseServerForwardingEvent;
import obnorix.SSH.Server.TSSHCloseShellEvent;
import obnorix.SSH.Server.TSSHDisconnectEvent;
import obnorix.SSH.Server.TSSHFurtherAuthNeededEvent;
import obnorix.SSH.Server.TSSHOpenClientForwardingEvent;
import obnorix.SSH.Server.TSSHOpenCommandEvent;
import obnorix.SSH.Server.TSSHOpenServerForwardingEvent;
import obnorix.SSH.Server.TSSHOpenShellEvent;
import obnorix.SSH.Server.TSSHServerForwardingCancelEvent;
import obnorix.SSH.Server.TSSHServerForwardingRequestEvent;
import obnorix.SSH.TElSSHKey;
import obnorix.SSH.TElSSHMemoryKeyStorage;
import obnorix.SSH.TElSSHTunnelConnection;
import obnorix.SSH.TElSSHUser;
import obnorix.SSH.TSBSSHStrictKexMode;
import obnorix.SSH.TSSHAuthenticationFailedEvent;
import obnorix.SSH.TSSHAuthenticationSucceededEvent;
import app.crypto.support.EventSender;

/**
 * resetServer registers this object as the handler of every event interface listed here. Most
 * callbacks share one shape. The session id comes from the sender: -1 when it is not an SFTP
 * session thread, or 0 in the authentication and error callbacks. In/out values are wrapped in
 * one-element arrays, the listener is fired, and the arrays are copied back. With a null
 * eventListener most callbacks return without touching their outputs; the banner callback still
 * applies the default banner.
 */
public final class SftpServerController extends BaseComponent implements TSBTCPServerListeningStartedEvent.Callback, TSBTCPServerListeningStoppedEvent.Callback, TElSFTPServerBeforeCreateDirectoryEvent.Callback, TElSFTPServerBeforeOpenFileEvent.Callback, TElSFTPServerBeforeRemoveEvent.Callback, TElSFTPServerBeforeRenameFileEvent.Callback, TElSFTPServerBeforeRequestAttributesEvent.Callback, TElSFTPServerBeforeSetAttributesEvent.Callback, TElSFTPServerCloseHandleResultEvent.Callback, TElSFTPServerCreateDirectoryEvent.Callback, TElSFTPServerCreateDirectoryResultEvent.Callback, TElSFTPServerOpenFileResultEvent.Callback, TElSFTPServerRemoveEvent.Callback, TElSFTPServerRemoveResultEvent.Callback, TElSFTPServerRenameFileEvent.Callback, TElSFTPServerRenameFileResultEvent.Callback, TElSFTPServerRequestAbsolutePathEvent.Callback, TElSFTPServerRequestAttributesEvent.Callback, TElSFTPServerRequestAttributesResultEvent.Callback, TElSFTPServerSetAttributesEvent.Callback, TElSFTPServerSetAttributesResultEvent.Callback, TElSFTPSimpleServerBeforeFindEvent.Callback, TElSFTPSimpleServerCloseHandleEvent.Callback, TElSFTPSimpleServerFindCloseEvent.Callback, TElSFTPSimpleServerFindFirstEvent.Callback, TElSFTPSimpleServerFindNextEvent.Callback, TElSFTPSimpleServerOpenFileEvent.Callback, TElSFTPSimpleServerReadEvent.Callback, TElSFTPSimpleServerReadResultEvent.Callback, TElSFTPSimpleServerRequestAttributes2Event.Callback, TElSFTPSimpleServerWriteEvent.Callback, TElSFTPSimpleServerWriteResultEvent.Callback, TSBSftpErrorEvent.Callback, TSBSimpleSSHServerBeforeNewConnectionEvent.Callback, TSBSimpleSSHServerForwardingFailedEvent.Callback, TSBSimpleSSHServerNewConnectionEvent.Callback, TSSHAuthAttemptEvent.Callback, TSSHAuthBannerEvent.Callback, TSSHAuthPasswordEvent.Callback, TSSHAuthPublicKeyEvent.Callback, TSSHBeforeOpenClientForwardingEvent.Callback, TSSHBeforeOpenCommandEvent.Callback, TSSHBeforeOpenServerForwardingEvent.Callback, TSSHBeforeOpenShellEvent.Callback, TSSHCloseClientForwardingEvent.Callback, TSSHCloseCommandEvent.Callback, TSSHCloseServerForwardingEvent.Callback, TSSHCloseShellEvent.Callback, TSSHDisconnectEvent.Callback, TSSHFurtherAuthNeededEvent.Callback, TSSHOpenClientForwardingEvent.Callback, TSSHOpenCommandEvent.Callback, TSSHOpenServerForwardingEvent.Callback, TSSHOpenShellEvent.Callback, TSSHServerForwardingCancelEvent.Callback, TSSHServerForwardingRequestEvent.Callback, TSSHAuthenticationFailedEvent.Callback, TSSHAuthenticationSucceededEvent.Callback {
    // Copied to the server's socket settings only in startServer, so a change made while the
    // server is active waits for the next start.
    public boolean dualStackEnabled;
    // When false, the FileOpen, FileClose, FileRead and FileWrite notifications are skipped; the
    // handlers that decide an operation's result fire regardless.
    public boolean notifyFileOperations;
    // Read by fillFileInfo: when true and the listener left an entry's long name empty, an
    // ls-style line is generated from the entry's fields.
    public boolean autoGenerateLongNames;
    // The value 1 turns on tracking of the authentication methods each SFTP session still has to
    // pass, used by the auth attempt and further-auth callbacks; setProperty stores any other
    // number as 0.
    public int authMode;
    // Starting banner for every connection; the banner callback offers it to the listener, which
    // may replace it for one connection through a Banner[id] property.
    public String defaultBanner;
    public String defaultLanguageTag;
    // Read by the new-connection callback; only BeforeAuth, AfterSuccess, AfterFailure and Never,
    // with case ignored, change a connection's banner stage, and any other text leaves the SSH
    // server's own setting.
    public String bannerSendStage;
    // versionSelector and versionMode are combined by RangeFlags into the SFTP version set that
    // startServer applies; resetServer returns them to 0 and 6.
    public int versionSelector;
    public int versionMode;

    public SftpFileEntry sessionState;
    public SftpServerListener eventListener;
    // Host key storage handed to each new server object by resetServer; startServer clears it and
    // refills it from keyListHolder.
    public final TElSSHMemoryKeyStorage keyStorage;
    // Filled only by loadConnectionInfo, which replaces it on each call.
    public SshConnectionInfoData connectionInfo;
    // Replaced by every resetServer, so methods that write to it directly, such as setAllowedModes
    // or the server-backed properties, configure only the current instance.
    public TElSimpleSFTPServer server;
    // These two notifiers become the server's SFTP open and close events; each gets one listener
    // object in the constructor.
    public final CallbackList sftpOpenNotifier;
    public final CallbackList sftpCloseNotifier;
    // Application-side user list with unique names; it is copied into the server's own list at
    // startServer and kept in step with it by syncUsers while the server runs.
    public final UserCollection userStore;
    public UserCollection userStoreRef;
    // keyHolder collects the keys offered during public-key authentication. pendingKeyHolder
    // points to it only while the listener is being fired. Both are used under keyLock's write
    // side.
    public KeyHolder keyHolder;
    public KeyHolder pendingKeyHolder;
    public final TElSharedResource keyLock;
    // Timeout, IPv6 and speed-limit values applied at startServer and restored to defaults by
    // resetServer.
    public final NetworkSettings serverSettings;
    // Carries read and write bytes between the callbacks and the listener, keyed by session id and
    // handle; each read or write releases its entry in a finally block.
    public final ResponseCache dataBuffers;
    // Carries SftpFileEntry objects between the callbacks and the listener, keyed by session id
    // and a handle or a random key. Every callback that uses it removes its key in a finally
    // block, so an entry lasts for one request only.
    public final FileEntryCache fileEntries;
    public final SessionRegistry sessionRegistry;
    // Host keys that startServer copies into keyStorage.
    public final KeyListHolder keyListHolder;
    // Algorithm and strict key exchange settings, applied to each new connection's SSH server and
    // reported by getProperty.
    public final SshAlgorithmConfig algorithmSelector;
    // Lines of the form key=value holding per-connection banner and language-tag overrides; all
    // access goes through getBannerValue and setBannerValue under bannerLock.
    public final TElStringList bannerEntries;
    public final TElSharedResource bannerLock;

    // Copies the access bits 1..8 that the listener understands.
    public static int mapDesiredAccess(int bits) {
        // Each test copies one bit unchanged, so the result equals bits & 15; for example 31 gives
        // 15 and 16 gives 0.
        int result = 0;
        if ((bits & 1) != 0) {
            result |= 1;
        }
        if ((bits & 2) != 0) {
            result |= 2;
        }
        if ((bits & 4) != 0) {
            result |= 4;
        }
        if ((bits & 8) != 0) {
            result |= 8;
        }
        return result;
    }

    // Runs after the server has opened a file and is purely informational: a FileOpen notification
    // reports the connection, path, handle, and mode and access bits. It never changes errorCode
    // or errorMessage. Access is filtered by mapDesiredAccess, while DesiredAccess is reported as
    // the server gave it.
    @Override
    public void tElSFTPServerOpenFileResultEventCallback(EventSender sender, String path, String handle, int modes, int access, int desiredAccess, TElSftpFileAttributes attributes, TSBObject data, TSBInteger errorCode, TSBString errorMessage) {
        if (!this.notifyFileOperations) {
            return;
        }
        if (this.eventListener != null) {
            boolean inSession = sender instanceof TElSimpleSFTPServerSessionThread;
            long sessionId = inSession ? ((TElSimpleSFTPServerSessionThread) sender).getSessionId() : -1L;
            // Fields are joined as Name=value pairs separated by semicolons, with null strings
            // written as empty text; session 7 opening with modes 3 gives a string starting
            // ConnectionID=7;Path= and containing Modes=3.
            this.eventListener.fireNotification("FileOpen", "ConnectionID=" + sessionId + ";" + "Path=" + (path != null ? path : "") + ";" + "Handle=" + (handle != null ? handle : "") + ";" + "Modes=" + mapOpenMode(modes) + ";" + "Access=" + mapDesiredAccess(access) + ";" + "DesiredAccess=" + desiredAccess);
        }
    }

    // Lets the listener create the directory and decide the outcome. The server's provisional code
    // is converted to the listener's result code and offered in a one-element array. Whatever the
    // listener leaves there is converted back into errorCode.
    @Override
    public void tElSFTPServerCreateDirectoryEventCallback(EventSender sender, String path, TElSftpFileAttributes attributes, TSBInteger errorCode, TSBString errorMessage) {
        if (this.eventListener != null) {
            boolean inSession = sender instanceof TElSimpleSFTPServerSessionThread;
            long sessionId = inSession ? ((TElSimpleSFTPServerSessionThread) sender).getSessionId() : -1L;
            // The single-element array is how the listener returns a changed code; a listener that
            // does nothing leaves the converted provisional code in place.
            int[] codes = new int[]{ErrorUtils.toResultCode(errorCode.value)};
            this.eventListener.fireCreateDirectory(sessionId, path, codes);
            // The message is regenerated from the final code as well, so any message the server
            // had prepared is replaced by the one matching the listener's result.
            errorCode.value = ErrorUtils.fromResultCode(CodeUtils.first(codes));
            errorMessage.value = ErrorUtils.errorMessage(CodeUtils.first(codes));
        }
    }

    // Informational FileClose notification after a handle is closed, gated by
    // notifyFileOperations; the result fields are not changed.
    @Override
    public void tElSFTPServerCloseHandleResultEventCallback(EventSender sender, String handle, int modes, EventSender data, TSBInteger errorCode, TSBString errorMessage) {
        if (!this.notifyFileOperations) {
            return;
        }
        if (this.eventListener != null) {
            boolean inSession = sender instanceof TElSimpleSFTPServerSessionThread;
            long sessionId = inSession ? ((TElSimpleSFTPServerSessionThread) sender).getSessionId() : -1L;
            this.eventListener.fireNotification("FileClose", "ConnectionID=" + sessionId + ";" + "Handle=" + (handle != null ? handle : "") + ";" + "Modes=" + mapOpenMode(modes));
        }
    }

    // Asks the listener to open the file. It receives the filtered mode and access bits and
    // returns a result code plus the handle string that the server is given for this file. The
    // code and message are converted back as in the other result handlers.
    @Override
    public void tElSFTPSimpleServerOpenFileEventCallback(EventSender sender, String path, int modes, int access, int desiredAccess, TElSftpFileAttributes attributes, TSBObject data, TSBInteger errorCode, TSBString errorMessage, TSBString handleValue) {
        if (this.eventListener != null) {
            boolean inSession = sender instanceof TElSimpleSFTPServerSessionThread;
            long sessionId = inSession ? ((TElSimpleSFTPServerSessionThread) sender).getSessionId() : -1L;
            int[] codes = new int[]{ErrorUtils.toResultCode(errorCode.value)};
            // The handle starts as the server's proposed value, so a listener that sets none
            // leaves that value in handleValue.
            String[] handle = new String[]{handleValue.value};
            this.eventListener.fireOpenFile(sessionId, path, mapOpenMode(modes), mapDesiredAccess(access), codes, handle);
            errorCode.value = ErrorUtils.fromResultCode(CodeUtils.first(codes));
            errorMessage.value = ErrorUtils.errorMessage(CodeUtils.first(codes));
            handleValue.value = CodeUtils.first(handle);
        }
    }

    // Lets the listener release whatever it holds for the handle and report a result code, which
    // is converted back into the code and message.
    @Override
    public void tElSFTPSimpleServerCloseHandleEventCallback(EventSender sender, String handle, EventSender data, TSBInteger errorCode, TSBString errorMessage) {
        if (this.eventListener != null) {
            boolean inSession = sender instanceof TElSimpleSFTPServerSessionThread;
            long sessionId = inSession ? ((TElSimpleSFTPServerSessionThread) sender).getSessionId() : -1L;
            int[] codes = new int[]{ErrorUtils.toResultCode(errorCode.value)};
            this.eventListener.fireCloseFile(sessionId, handle, codes);
            errorCode.value = ErrorUtils.fromResultCode(CodeUtils.first(codes));
            errorMessage.value = ErrorUtils.errorMessage(CodeUtils.first(codes));
        }
    }

    // Path-based attribute request. The listener looks up the path and is expected to put an
    // SftpFileEntry into fileEntries under a fresh random ten-character key. requestAttributes
    // then copies that entry into attributes.
    @Override
    public void tElSFTPServerRequestAttributesEventCallback(EventSender sender, String path, boolean followSymLinks, TElSftpFileAttributes attributes, TSBInteger errorCode, TSBString errorMessage) {
        if (this.eventListener == null) {
            return;
        }
        boolean inSession = sender instanceof TElSimpleSFTPServerSessionThread;
        long sessionId = inSession ? ((TElSimpleSFTPServerSessionThread) sender).getSessionId() : -1L;
        // The listener stores the attributes under this temporary key.
        requestAttributes(sessionId, path, SBRandom.sbRndString(10), attributes, errorCode, errorMessage);
    }

    // Shared by the path-based and handle-based attribute callbacks. After the listener runs, code
    // 0 means success: the entry stored under entryKey is copied into attributes. If the listener
    // reports success without storing an entry, the result becomes code 4 with a fixed message.
    // The finally block removes the key whether the listener succeeded, failed or threw.
    private void requestAttributes(long sessionId, String path, String entryKey, TElSftpFileAttributes attributes, TSBInteger errorCode, TSBString errorMessage) {
        int[] codes = new int[]{ErrorUtils.toResultCode(errorCode.value)};
        try {
            this.eventListener.fireRequestAttributes(sessionId, path, entryKey, codes);
            errorCode.value = ErrorUtils.fromResultCode(CodeUtils.first(codes));
            errorMessage.value = ErrorUtils.errorMessage(CodeUtils.first(codes));
            // Only successful results are filled in; on a non-zero code, attributes stays as the
            // server passed it.
            if (errorCode.value == 0) {
                SftpFileEntry entry = this.fileEntries.get(sessionId, entryKey);
                if (entry != null) {
                    fillAttributes(entry, attributes);
                } else {
                    errorCode.value = 4;
                    errorMessage.value = "File entry not found";
                }
            }
        } finally {
            // For the handle-based caller the key is the handle itself, so this also drops any
            // entry stored under that handle.
            this.fileEntries.remove(sessionId, entryKey);
        }
    }

    // After-event for attribute requests; the listener may replace the final code, which is
    // converted back into the code and message.
    @Override
    public void tElSFTPServerRequestAttributesResultEventCallback(EventSender sender, String path, boolean followSymLinks, TElSftpFileAttributes attributes, TSBInteger errorCode, TSBString errorMessage) {
        if (this.eventListener == null) {
            return;
        }
        boolean inSession = sender instanceof TElSimpleSFTPServerSessionThread;
        long sessionId = inSession ? ((TElSimpleSFTPServerSessionThread) sender).getSessionId() : -1L;
        int[] codes = new int[]{ErrorUtils.toResultCode(errorCode.value)};
        this.eventListener.fireAfterRequestAttributes(sessionId, path, codes);
        errorCode.value = ErrorUtils.fromResultCode(CodeUtils.first(codes));
        errorMessage.value = ErrorUtils.errorMessage(CodeUtils.first(codes));
    }

    // Lets the listener map a client path to an absolute path. The action starts at 1. The
    // listener sets 2 to replace absolutePath with the translated value, or 3 to fail the request
    // with code 3 and Permission denied. Any other action leaves absolutePath and the error fields
    // unchanged, even if the listener changed the translated string.
    @Override
    public void tElSFTPServerRequestAbsolutePathEventCallback(EventSender sender, String path, TSBString absolutePath, TSBSftpRealpathControl control, TElStringList composePath, TSBInteger errorCode, TSBString errorMessage) {
        if (this.eventListener == null) {
            return;
        }
        boolean inSession = sender instanceof TElSimpleSFTPServerSessionThread;
        long sessionId = inSession ? ((TElSimpleSFTPServerSessionThread) sender).getSessionId() : -1L;
        String[] translated = new String[]{absolutePath.value};
        int[] action = new int[]{1};
        this.eventListener.fireTranslatePath(sessionId, path, translated, action);
        int result = CodeUtils.first(action);
        String translatedPath = CodeUtils.first(translated);
        if (result == 2) {
            absolutePath.value = translatedPath;
        } else if (result == 3) {
            errorCode.value = 3;
            errorMessage.value = "Permission denied";
        }
    }

    // Mirrors one change in userStore onto the server's user list, only while the server is
    // active; otherwise startServer copies the whole list later. Action 0 rebuilds the list.
    // Action 1 inserts the userStore entry at index, or appends it past the server's count. Action
    // 2 deletes by name, and 3 updates the entry at userStore's index for userName. Actions 1 and
    // 3 rely on both lists keeping the same order.
    public void syncUsers(int index, String userName, int action) {
        if (this.server != null && this.server.getActive()) {
            int userIndex;
            switch (action) {
                case 0:
                    this.server.getUsers().clear();
                    int size = this.userStore.items.size();
                    for (int i = 0; i < size; ++i) {
                        this.server.getUsers().addUniversalUser(this.userStore.getUser(i).user);
                    }
                    break;
                case 1:
                    if (index < this.server.getUsers().getCount()) {
                        this.server.getUsers().insertUniversalUser(index, this.userStore.getUser(index).user);
                    } else {
                        this.server.getUsers().addUniversalUser(this.userStore.getUser(index).user);
                    }
                    break;
                case 2:
                    this.server.getUsers().deleteUser(userName);
                    break;
                case 3:
                    userIndex = this.userStore.findUserIndex(userName);
                    this.server.getUsers().updateUniversalUser(userIndex, this.userStore.getUser(userIndex).user);
                    break;
                default:
            }
        }
    }

    // Resets the base component first and then rebuilds the server, so a running server is stopped
    // and every setting here returns to its default.
    @Override
    public void reset() throws ClassNotFoundException {
        super.reset();
        this.resetServer();
    }

    public void resetVersions(int mode) {
        this.versionMode = 6;
    }

    // Before-handlers use action codes instead of result codes. The server's errorCode is
    // converted to an action, the listener may change it, and it is converted back. With no
    // listener, errorCode is left untouched.
    @Override
    public void tElSFTPSimpleServerBeforeFindEventCallback(EventSender sender, String path, TSBObject data, TSBInteger errorCode) {
        if (this.eventListener != null) {
            boolean inSession = sender instanceof TElSimpleSFTPServerSessionThread;
            long sessionId = inSession ? ((TElSimpleSFTPServerSessionThread) sender).getSessionId() : -1L;
            int[] action = new int[]{ErrorUtils.toActionCode(errorCode.value)};
            this.eventListener.fireBeforeFind(sessionId, path, action);
            errorCode.value = ErrorUtils.fromActionCode(CodeUtils.first(action));
        }
    }

    // Lets the listener allow or veto a rename before it runs; the rename flags are not passed on
    // to it.
    @Override
    public void tElSFTPServerBeforeRenameFileEventCallback(EventSender sender, String oldPath, String newPath, int flags, TSBInteger errorCode) {
        if (this.eventListener != null) {
            boolean inSession = sender instanceof TElSimpleSFTPServerSessionThread;
            long sessionId = inSession ? ((TElSimpleSFTPServerSessionThread) sender).getSessionId() : -1L;
            int[] action = new int[]{ErrorUtils.toActionCode(errorCode.value)};
            this.eventListener.fireBeforeRenameFile(sessionId, oldPath, newPath, action);
            errorCode.value = ErrorUtils.fromActionCode(CodeUtils.first(action));
        }
    }

    // Performs the rename through the listener and returns its result code and derived message to
    // the server.
    @Override
    public void tElSFTPServerRenameFileEventCallback(EventSender sender, String oldPath, String newPath, int flags, TSBInteger errorCode, TSBString errorMessage) {
        if (this.eventListener != null) {
            boolean inSession = sender instanceof TElSimpleSFTPServerSessionThread;
            long sessionId = inSession ? ((TElSimpleSFTPServerSessionThread) sender).getSessionId() : -1L;
            int[] codes = new int[]{ErrorUtils.toResultCode(errorCode.value)};
            this.eventListener.fireRenameFile(sessionId, oldPath, newPath, codes);
            errorCode.value = ErrorUtils.fromResultCode(CodeUtils.first(codes));
            errorMessage.value = ErrorUtils.errorMessage(CodeUtils.first(codes));
        }
    }

    // Maps a bit set onto five channel permissions: 1 SFTP, 2 shell, 4 command, 8 client
    // forwarding, 16 server forwarding. Every flag is written on each call, so 5 allows SFTP and
    // commands and turns the other three off. It writes the current server object, so a later
    // resetServer discards the setting.
    public void setAllowedModes(int modes) {
        this.server.setAllowSftp((modes & 1) == 1);
        this.server.setAllowShell((modes & 2) == 2);
        this.server.setAllowCommand((modes & 4) == 4);
        this.server.setAllowClientForwarding((modes & 8) == 8);
        this.server.setAllowServerForwarding((modes & 16) == 16);
    }

    // Starts a directory listing. The listener returns a result code and a handle, and on success
    // must store the first entry in fileEntries under that handle. fillFileInfo then copies that
    // entry into info. Success without an entry becomes code 4. The entry is removed afterwards,
    // so FindNext expects the listener to store the next entry again.
    @Override
    public void tElSFTPSimpleServerFindFirstEventCallback(EventSender sender, String path, TSBObject data, TElSftpFileInfo info, TSBInteger errorCode, TSBString errorMessage, TSBString handleValue) {
        if (this.eventListener == null) {
            return;
        }
        boolean inSession = sender instanceof TElSimpleSFTPServerSessionThread;
        long sessionId = inSession ? ((TElSimpleSFTPServerSessionThread) sender).getSessionId() : -1L;
        int[] codes = new int[]{ErrorUtils.toResultCode(errorCode.value)};
        String[] handle = new String[]{handleValue.value};

        try {
            this.eventListener.fireFindFirst(sessionId, path, codes, handle);
            errorCode.value = ErrorUtils.fromResultCode(CodeUtils.first(codes));
            errorMessage.value = ErrorUtils.errorMessage(CodeUtils.first(codes));
            // handleValue is updated before the lookup, so the handle the listener returned is
            // kept even when its entry is missing.
            String entryKey = handleValue.value = CodeUtils.first(handle);
            if (errorCode.value == 0) {
                SftpFileEntry entry = this.fileEntries.get(sessionId, entryKey);
                if (entry != null) {
                    fillFileInfo(entry, info);
                } else {
                    errorCode.value = 4;
                    errorMessage.value = "File entry not found";
                }
            }
        } finally {
            // Uses handleValue.value rather than the local key, so if the listener throws before
            // the assignment above, the entry under the handle the server first passed is removed
            // instead.
            this.fileEntries.remove(sessionId, handleValue.value);
        }
    }

    // Copies an SftpFileEntry into library attributes. Type codes map 0 unknown, 1 directory, 2
    // file, 3 symlink, 4 special, 7 socket, 8 character device, 9 block device and 10 FIFO; 5, 6
    // and any other value stay unknown. The flags word holds the nine Unix permission bits, so 420
    // (octal 644) sets user read and write, group read and other read. The included-attributes
    // mask is the same constant on every call.
    public static void fillAttributes(SftpFileEntry entry, TElSftpFileAttributes attributes) {
        attributes.setSize(entry.size);
        TSBSftpFileType fileType = TSBSftpFileType.ftUnknown;
        switch (entry.fileType) {
            case 0:
                fileType = TSBSftpFileType.ftUnknown;
                break;
            case 1:
                fileType = TSBSftpFileType.ftDirectory;
                break;
            case 2:
                fileType = TSBSftpFileType.ftFile;
                break;
            case 3:
                fileType = TSBSftpFileType.ftSymblink;
                break;
            case 4:
                fileType = TSBSftpFileType.ftSpecial;
                break;
            case 7:
                fileType = TSBSftpFileType.ftSocket;
                break;
            case 8:
                fileType = TSBSftpFileType.ftCharDevice;
                break;
            case 9:
                fileType = TSBSftpFileType.ftBlockDevice;
                break;
            case 10:
                fileType = TSBSftpFileType.ftFIFO;
        }

        attributes.setFileType(fileType);
        // Owner text is stored as UTF-8 bytes; fillEntry turns them back into a string with
        // SBUtils.stringOfBytes.
        attributes.setOwner(SBStrUtils.strToUTF8(entry.owner));
        attributes.setCTime(entry.createdTime);
        attributes.setATime(entry.accessedTime);
        attributes.setMTime(entry.modifiedTime);
        attributes.setUserRead((entry.flags & 256) > 0);
        attributes.setUserWrite((entry.flags & 128) > 0);
        attributes.setUserExecute((entry.flags & 64) > 0);
        attributes.setGroupRead((entry.flags & 32) > 0);
        attributes.setGroupWrite((entry.flags & 16) > 0);
        attributes.setGroupExecute((entry.flags & 8) > 0);
        attributes.setOtherRead((entry.flags & 4) > 0);
        attributes.setOtherWrite((entry.flags & 2) > 0);
        attributes.setOtherExecute((entry.flags & 1) > 0);
        // The directory flag follows fileType 1 alone, so it agrees with the ftDirectory choice
        // above.
        attributes.setDirectory(entry.fileType == 1);
        attributes.setIncludedAttributes(262655);
    }

    // After-event for attribute changes; the listener may replace the final code, converted back
    // into the code and message.
    @Override
    public void tElSFTPServerSetAttributesResultEventCallback(EventSender sender, String path, TElSftpFileAttributes attributes, TSBInteger errorCode, TSBString errorMessage) {
        if (this.eventListener != null) {
            boolean inSession = sender instanceof TElSimpleSFTPServerSessionThread;
            long sessionId = inSession ? ((TElSimpleSFTPServerSessionThread) sender).getSessionId() : -1L;
            int[] codes = new int[]{ErrorUtils.toResultCode(errorCode.value)};
            this.eventListener.fireAfterSetAttributes(sessionId, path, codes);
            errorCode.value = ErrorUtils.fromResultCode(CodeUtils.first(codes));
            errorMessage.value = ErrorUtils.errorMessage(CodeUtils.first(codes));
        }
    }

    // Each offered key is appended to keyHolder and exposed through pendingKeyHolder only while
    // the listener runs. This happens under keyLock's write side, so other public-key attempts
    // wait until the listener returns. accept starts from the server's value, and the listener's
    // answer is written back after the lock is released. Here the session id defaults to 0 rather
    // than -1.
    @Override
    public void tsshAuthPublicKeyEventCallback(EventSender sender, String userName, TElSSHKey key, TSBBoolean accept) {
        if (this.eventListener == null) {
            return;
        }
        boolean[] accepted = new boolean[]{accept.value};
        boolean inSession = sender instanceof TElSimpleSFTPServerSessionThread;
        long sessionId = inSession ? ((TElSimpleSFTPServerSessionThread) sender).getSessionId() : 0L;
        this.keyLock.waitToWrite();
        try {
            this.keyHolder.addKey(key);
            this.pendingKeyHolder = this.keyHolder;
            this.eventListener.fireAuthPublicKey(sessionId, userName, accepted);
        } finally {
            // Clearing pendingKeyHolder in finally means the listener's view of the key ends with
            // the call, even when it throws.
            this.pendingKeyHolder = null;
            this.keyLock.done();
        }

        accept.value = CodeUtils.first(accepted);
    }

    public void disableReadOnly(boolean readOnly) {
        this.server.setReadOnly(false);
    }

    // Continues a listing for handle. The listener must store the next entry in fileEntries under
    // the same handle. A success code without an entry becomes code 4, and the entry is removed
    // afterwards in every case.
    @Override
    public void tElSFTPSimpleServerFindNextEventCallback(EventSender sender, String handle, EventSender data, TElSftpFileInfo info, TSBInteger errorCode, TSBString errorMessage) {
        if (this.eventListener == null) {
            return;
        }
        boolean inSession = sender instanceof TElSimpleSFTPServerSessionThread;
        long sessionId = inSession ? ((TElSimpleSFTPServerSessionThread) sender).getSessionId() : -1L;
        int[] codes = new int[]{ErrorUtils.toResultCode(errorCode.value)};

        try {
            this.eventListener.fireFindNext(sessionId, handle, codes);
            errorCode.value = ErrorUtils.fromResultCode(CodeUtils.first(codes));
            errorMessage.value = ErrorUtils.errorMessage(CodeUtils.first(codes));
            if (errorCode.value == 0) {
                SftpFileEntry entry = this.fileEntries.get(sessionId, handle);
                if (entry != null) {
                    fillFileInfo(entry, info);
                } else {
                    errorCode.value = 4;
                    errorMessage.value = "File entry not found";
                }
            }
        } finally {
            this.fileEntries.remove(sessionId, handle);
        }
    }

    // Ends a listing; the listener frees what it kept for the handle and reports a result code,
    // converted back into the code and message.
    @Override
    public void tElSFTPSimpleServerFindCloseEventCallback(EventSender sender, String handle, EventSender data, TSBInteger errorCode, TSBString errorMessage) {
        if (this.eventListener != null) {
            boolean inSession = sender instanceof TElSimpleSFTPServerSessionThread;
            long sessionId = inSession ? ((TElSimpleSFTPServerSessionThread) sender).getSessionId() : -1L;
            int[] codes = new int[]{ErrorUtils.toResultCode(errorCode.value)};
            this.eventListener.fireFindClose(sessionId, handle, codes);
            errorCode.value = ErrorUtils.fromResultCode(CodeUtils.first(codes));
            errorMessage.value = ErrorUtils.errorMessage(CodeUtils.first(codes));
        }
    }

    // Fills params from defaultBanner and, when non-empty, defaultLanguageTag, so these defaults
    // apply even with no listener. With a listener, both values are stored under per-connection
    // keys and the Banner notification is fired. The listener can change them through setProperty;
    // they are then read back and their keys cleared. Empty values are never stored, so an empty
    // or null value comes back as empty text.
    @Override
    public void tsshAuthBannerEventCallback(EventSender sender, String userName, int authType, TSSHAuthBannerEventParams params) {
        params.Banner = this.defaultBanner;
        if (this.defaultLanguageTag != null && this.defaultLanguageTag.length() > 0) {
            params.LanguageTag = this.defaultLanguageTag;
        }

        if (this.eventListener != null) {
            boolean inSession = sender instanceof TElSimpleSFTPServerSessionThread;
            long sessionId = inSession ? ((TElSimpleSFTPServerSessionThread) sender).getSessionId() : -1L;
            // Per-connection values that the listener may replace through setProperty.
            String bannerKey = "Banner[" + sessionId + "]";
            // Stored before the notification so that a listener reading Banner[id] through
            // getProperty sees the value about to be sent.
            String languageKey = "LanguageTag[" + sessionId + "]";
            this.setBannerValue(bannerKey, params.Banner);
            this.setBannerValue(languageKey, params.LanguageTag);
            this.eventListener.fireNotification("Banner", "ConnectionID=" + sessionId + ";" + "Username=" + (userName != null ? userName : "") + ";" + "AuthType=" + authType + ";" + "Banner=" + (params.Banner != null ? params.Banner : "") + ";" + "LanguageTag=" + (params.LanguageTag != null ? params.LanguageTag : ""));
            // Reading back and then clearing with empty text removes both lines, so bannerEntries
            // does not keep one pair of lines per finished connection.
            params.Banner = this.getBannerValue(bannerKey);
            this.setBannerValue(bannerKey, "");
            params.LanguageTag = this.getBannerValue(languageKey);
            this.setBannerValue(languageKey, "");
        }
    }

    // After-event for directory creation; the listener may replace the final code, converted back
    // into the code and message.
    @Override
    public void tElSFTPServerCreateDirectoryResultEventCallback(EventSender sender, String path, TElSftpFileAttributes attributes, TSBInteger errorCode, TSBString errorMessage) {
        if (this.eventListener != null) {
            boolean inSession = sender instanceof TElSimpleSFTPServerSessionThread;
            long sessionId = inSession ? ((TElSimpleSFTPServerSessionThread) sender).getSessionId() : -1L;
            int[] codes = new int[]{ErrorUtils.toResultCode(errorCode.value)};
            this.eventListener.fireAfterCreateDirectory(sessionId, path, codes);
            errorCode.value = ErrorUtils.fromResultCode(CodeUtils.first(codes));
            errorMessage.value = ErrorUtils.errorMessage(CodeUtils.first(codes));
        }
    }

    // Informational FileWrite notification giving the offset and byte count; the data itself is
    // not reported.
    @Override
    public void tElSFTPSimpleServerWriteResultEventCallback(EventSender sender, String handle, EventSender data, long offset, byte[] buffer, int bufferOffset, int count, TSBInteger errorCode, TSBString errorMessage) {
        if (!this.notifyFileOperations) {
            return;
        }
        if (this.eventListener != null) {
            boolean inSession = sender instanceof TElSimpleSFTPServerSessionThread;
            long sessionId = inSession ? ((TElSimpleSFTPServerSessionThread) sender).getSessionId() : -1L;
            this.eventListener.fireNotification("FileWrite", "ConnectionID=" + sessionId + ";" + "Handle=" + (handle != null ? handle : "") + ";" + "Offset=" + offset + ";" + "Count=" + count);
        }
    }

    // Handle-based attribute request. The handle itself is the fileEntries key, so the listener
    // stores the entry under the handle, and requestAttributes removes it afterwards. The path
    // passed to the listener is empty text.
    @Override
    public void tElSFTPSimpleServerRequestAttributes2EventCallback(EventSender sender, String handle, EventSender data, TElSftpFileAttributes attributes, TSBInteger errorCode, TSBString errorMessage) {
        if (this.eventListener != null) {
            boolean inSession = sender instanceof TElSimpleSFTPServerSessionThread;
            long sessionId = inSession ? ((TElSimpleSFTPServerSessionThread) sender).getSessionId() : -1L;
            requestAttributes(sessionId, "", handle, attributes, errorCode, errorMessage);
        }
    }

    // Serves a read through the listener, which is told the offset and requested count and must
    // put the bytes into dataBuffers under this session and handle. bytesRead is the length of
    // whatever was put there, or 0 when nothing was, and those bytes are copied into buffer at
    // bufferOffset. The buffer entry is released in finally. The result code is converted only
    // after that, so a listener exception leaves errorCode as it was.
    @Override
    public void tElSFTPSimpleServerReadEventCallback(EventSender sender, String handle, EventSender data, long offset, byte[] buffer, int bufferOffset, int count, TSBInteger bytesRead, TSBInteger errorCode, TSBString errorMessage) {
        if (this.eventListener == null) {
            return;
        }
        boolean inSession = sender instanceof TElSimpleSFTPServerSessionThread;
        long sessionId = inSession ? ((TElSimpleSFTPServerSessionThread) sender).getSessionId() : -1L;
        int[] codes = new int[]{ErrorUtils.toResultCode(errorCode.value)};

        try {
            this.eventListener.fireReadFile(sessionId, handle, offset, count, codes);
            byte[] readData = this.dataBuffers.fetch(sessionId, handle);
            int length;
            if (readData != null) {
                length = readData.length;
            } else {
                length = 0;
            }
            bytesRead.value = length;
            SBBufferUtils.sbMove(readData, 0, buffer, bufferOffset, length);
        } finally {
            this.dataBuffers.release(sessionId, handle);
        }

        errorCode.value = ErrorUtils.fromResultCode(CodeUtils.first(codes));
        errorMessage.value = ErrorUtils.errorMessage(CodeUtils.first(codes));
    }

    // Informational FileRead notification with offset, requested count and bytes actually read,
    // gated by notifyFileOperations.
    @Override
    public void tElSFTPSimpleServerReadResultEventCallback(EventSender sender, String handle, EventSender data, long offset, byte[] buffer, int bufferOffset, int count, int read, TSBInteger errorCode, TSBString errorMessage) {
        if (!this.notifyFileOperations) {
            return;
        }
        if (this.eventListener != null) {
            boolean inSession = sender instanceof TElSimpleSFTPServerSessionThread;
            long sessionId = inSession ? ((TElSimpleSFTPServerSessionThread) sender).getSessionId() : -1L;
            this.eventListener.fireNotification("FileRead", "ConnectionID=" + sessionId + ";" + "Handle=" + (handle != null ? handle : "") + ";" + "Offset=" + offset + ";" + "Count=" + count + ";" + "Read=" + read);
        }
    }

    // The socket describes the forwarded connection being opened; with a null socket the listener
    // is not asked and the server's decision stands. The action starts at 1 and only 3 rejects.
    // accept is only ever set to false here, so the listener cannot turn a rejection into
    // acceptance.
    @Override
    public void tsshBeforeOpenServerForwardingEventCallback(EventSender sender, TElSocket socket, TSBBoolean accept) {
        if (this.eventListener != null && socket != null) {
            boolean inSession = sender instanceof TElSimpleSFTPServerSessionThread;
            long sessionId = inSession ? ((TElSimpleSFTPServerSessionThread) sender).getSessionId() : -1L;
            int[] action = new int[]{1};
            this.eventListener.fireBeforeOpenServerForwarding(sessionId, socket.getBoundAddress(), socket.getBoundPort(), socket.getAddress(), socket.getPort(), action);
            if (CodeUtils.first(action) == 3) {
                accept.value = false;
            }
        }
    }

    // Lets the listener refuse a shell with action 3; any other action keeps the server's
    // decision.
    @Override
    public void tsshBeforeOpenShellEventCallback(EventSender sender, TElSSHTunnelConnection connection, TSBBoolean accept) {
        if (this.eventListener != null) {
            boolean inSession = sender instanceof TElSimpleSFTPServerSessionThread;
            long sessionId = inSession ? ((TElSimpleSFTPServerSessionThread) sender).getSessionId() : -1L;
            int[] action = new int[]{1};
            this.eventListener.fireBeforeOpenShell(sessionId, action);
            if (CodeUtils.first(action) == 3) {
                accept.value = false;
            }
        }
    }

    // Host and port details are only available from a server tunnel connection; for any other
    // connection type the listener gets empty hosts and zero ports. The socket argument is not
    // used.
    @Override
    public void tsshCloseServerForwardingEventCallback(EventSender sender, TElSSHTunnelConnection connection, TElSocket socket) {
        if (this.eventListener != null) {
            boolean inSession = sender instanceof TElSimpleSFTPServerSessionThread;
            long sessionId = inSession ? ((TElSimpleSFTPServerSessionThread) sender).getSessionId() : -1L;
            String localHost;
            int localPort;
            String origHost;
            int origPort;
            if (connection instanceof TElSSHServerTunnelConnection) {
                TElSSHServerTunnelConnection serverConnection = (TElSSHServerTunnelConnection) connection;
                origHost = serverConnection.getPortForwardingOrigHost();
                origPort = serverConnection.getPortForwardingOrigPort();
                localHost = serverConnection.getServerPortForwardingLocalHost();
                localPort = serverConnection.getServerPortForwardingLocalPort();
            } else {
                localPort = 0;
                origPort = 0;
                localHost = "";
                origHost = "";
            }

            this.eventListener.fireCloseServerForwarding(sessionId, localHost, localPort, origHost, origPort);
        }
    }

    // Fires a CloseShell notification and then the dedicated close-shell event; with a null
    // connection the channel numbers are left out of the notification.
    @Override
    public void tsshCloseShellEventCallback(EventSender sender, TElSSHTunnelConnection connection) {
        if (this.eventListener != null) {
            boolean inSession = sender instanceof TElSimpleSFTPServerSessionThread;
            long sessionId = inSession ? ((TElSimpleSFTPServerSessionThread) sender).getSessionId() : -1L;
            String details = "ConnectionID=" + sessionId;
            if (connection != null) {
                details = details + ";LocalChannel=" + connection.getLocalChannel() + ";RemoteChannel=" + connection.getRemoteChannel();
            }

            this.eventListener.fireNotification("CloseShell", details);
            this.eventListener.fireCloseShell(sessionId);
        }
    }

    // Same shape as the shell close, adding the command text, with null written as empty, to the
    // notification; the dedicated event receives the command unchanged.
    @Override
    public void tsshCloseCommandEventCallback(EventSender sender, TElSSHTunnelConnection connection, String command) {
        if (this.eventListener != null) {
            boolean inSession = sender instanceof TElSimpleSFTPServerSessionThread;
            long sessionId = inSession ? ((TElSimpleSFTPServerSessionThread) sender).getSessionId() : -1L;
            String details = "ConnectionID=" + sessionId;
            if (connection != null) {
                details = details + ";LocalChannel=" + connection.getLocalChannel() + ";RemoteChannel=" + connection.getRemoteChannel();
            }

            details = details + ";Command=" + (command != null ? command : "");
            this.eventListener.fireNotification("CloseCommand", details);
            this.eventListener.fireCloseCommand(sessionId, command);
        }
    }

    // Passes the forwarding's destination and origin straight to the listener; nothing is
    // returned.
    @Override
    public void tsshCloseClientForwardingEventCallback(EventSender sender, TElSSHTunnelConnection connection, String host, int port, String originHost, int originPort) {
        if (this.eventListener != null) {
            boolean inSession = sender instanceof TElSimpleSFTPServerSessionThread;
            long sessionId = inSession ? ((TElSimpleSFTPServerSessionThread) sender).getSessionId() : -1L;
            this.eventListener.fireCloseClientForwarding(sessionId, host, port, originHost, originPort);
        }
    }

    // The listener may rewrite the destination host and port. These are copied back even when it
    // rejects with action 3, and any other action leaves accept unchanged.
    @Override
    public void tsshBeforeOpenClientForwardingEventCallback(EventSender sender, TSBString destHost, TSBInteger destPort, String originHost, int originPort, TSBBoolean accept) {
        if (this.eventListener != null) {
            boolean inSession = sender instanceof TElSimpleSFTPServerSessionThread;
            long sessionId = inSession ? ((TElSimpleSFTPServerSessionThread) sender).getSessionId() : -1L;
            int[] action = new int[]{1};
            String[] host = new String[]{destHost.value};
            int[] port = new int[]{destPort.value};
            this.eventListener.fireBeforeOpenClientForwarding(sessionId, host, port, originHost, originPort, action);
            int result = CodeUtils.first(action);
            destHost.value = CodeUtils.first(host);
            destPort.value = CodeUtils.first(port);
            if (result == 3) {
                accept.value = false;
            }
        }
    }

    // The listener may rewrite the command text, which is written back before the accept decision;
    // action 3 rejects the command.
    @Override
    public void tsshBeforeOpenCommandEventCallback(EventSender sender, TElSSHTunnelConnection connection, TSBString command, TSBBoolean accept) {
        if (this.eventListener != null) {
            boolean inSession = sender instanceof TElSimpleSFTPServerSessionThread;
            long sessionId = inSession ? ((TElSimpleSFTPServerSessionThread) sender).getSessionId() : -1L;
            int[] action = new int[]{1};
            String[] commandText = new String[]{command.value};
            this.eventListener.fireBeforeOpenCommand(sessionId, commandText, action);
            int result = CodeUtils.first(action);
            command.value = CodeUtils.first(commandText);
            if (result == 3) {
                accept.value = false;
            }
        }
    }

    public void disableForceCompression(boolean force) {
        this.server.setForceCompression(false);
    }

    // Converts the client's requested attributes into an SftpFileEntry through fillEntry and
    // publishes it in fileEntries under a random ten-character key for the listener to read. The
    // entry is removed in finally. The listener's code is converted back only after that, so an
    // exception from the listener leaves errorCode as it was.
    @Override
    public void tElSFTPServerSetAttributesEventCallback(EventSender sender, String path, TElSftpFileAttributes attributes, TSBInteger errorCode, TSBString errorMessage) {
        if (this.eventListener != null) {
            boolean inSession = sender instanceof TElSimpleSFTPServerSessionThread;
            long sessionId = inSession ? ((TElSimpleSFTPServerSessionThread) sender).getSessionId() : -1L;
            // The attributes are handed to the listener under this temporary key.
            String entryKey = SBRandom.sbRndString(10);
            int[] codes = new int[]{ErrorUtils.toResultCode(errorCode.value)};
            SftpFileEntry entry = new SftpFileEntry();

            try {
                fillEntry(attributes, entry);
                this.fileEntries.put(sessionId, entryKey, entry);
                this.eventListener.fireSetAttributes(sessionId, path, entryKey, codes);
            } finally {
                this.fileEntries.remove(sessionId, entryKey);
            }

            errorCode.value = ErrorUtils.fromResultCode(CodeUtils.first(codes));
            errorMessage.value = ErrorUtils.errorMessage(CodeUtils.first(codes));
        }
    }

    // Dispatches on a property name with case ignored; names not handled here go to the base
    // component. Booleans are parsed by TypeConverter and numbers by parseLongValue. A number that
    // fails to parse is reported as an Int32 format error naming the value. Some names write
    // straight to the current server object and are lost by resetServer; others go to fields read
    // at start or per connection.
    @Override
    public void setProperty(String name, String value) {
        if (CodeUtils.equalsIgnoreCaseNullable(name, "DualStack")) {
            this.dualStackEnabled = TypeConverter.parseBoolean(value);
        } else if (CodeUtils.equalsIgnoreCaseNullable(name, "ShellModeEnabled")) {
            this.server.setAllowShell(TypeConverter.parseBoolean(value));
        } else if (CodeUtils.equalsIgnoreCaseNullable(name, "CommandModeEnabled")) {
            this.server.setAllowCommand(TypeConverter.parseBoolean(value));
        } else if (CodeUtils.equalsIgnoreCaseNullable(name, "SFTPModeEnabled")) {
            this.server.setAllowSftp(TypeConverter.parseBoolean(value));
        } else if (CodeUtils.equalsIgnoreCaseNullable(name, "NotifyOnFileOperations")) {
            this.notifyFileOperations = TypeConverter.parseBoolean(value);
        } else if (CodeUtils.equalsIgnoreCaseNullable(name, "AutoGenerateLongNames")) {
            this.autoGenerateLongNames = TypeConverter.parseBoolean(value);
        } else if (CodeUtils.equalsIgnoreCaseNullable(name, "CustomDHGroupIndex")) {
            long parsed;
            try {
                parsed = CodeUtils.parseLongValue(value);
            } catch (Throwable e) {
                CodeUtils.throwFormatError("Invalid Int32 value (%s)", new Object[]{value});
                throw null;
            }
            // The three DH group settings write static fields of SBSSHServer, so they affect every
            // server in the process, and resetServer does not restore them.
            SBSSHServer.G_CustomDHGroupIndex = (int) parsed;
        } else if (CodeUtils.equalsIgnoreCaseNullable(name, "MinDHGroupSize")) {
            long parsed;
            try {
                parsed = CodeUtils.parseLongValue(value);
            } catch (Throwable e) {
                CodeUtils.throwFormatError("Invalid Int32 value (%s)", new Object[]{value});
                throw null;
            }
            SBSSHServer.G_MinDHGroupSize = (int) parsed;
        } else if (CodeUtils.equalsIgnoreCaseNullable(name, "MaxDHGroupSize")) {
            long parsed;
            try {
                parsed = CodeUtils.parseLongValue(value);
            } catch (Throwable e) {
                CodeUtils.throwFormatError("Invalid Int32 value (%s)", new Object[]{value});
                throw null;
            }
            SBSSHServer.G_MaxDHGroupSize = (int) parsed;
        } else if (CodeUtils.equalsIgnoreCaseNullable(name, "RefreshUsers")) {
            boolean refresh = TypeConverter.parseBoolean(value);
            // The flag is kept for getProperty. True also pushes the whole user list to the
            // running server through syncUsers action 0, which does nothing while the server is
            // inactive.
            this.userStore.modified = refresh;
            if (refresh) {
                this.syncUsers(-1, "", 0);
            }
        } else if (CodeUtils.equalsIgnoreCaseNullable(name, "AuthMode")) {
            long parsed;
            try {
                parsed = CodeUtils.parseLongValue(value);
            } catch (Throwable e) {
                CodeUtils.throwFormatError("Invalid Int32 value (%s)", new Object[]{value});
                throw null;
            }
            // Any number other than 1, such as 2 or -1, is stored as 0.
            if ((int) parsed != 1) {
                this.authMode = 0;
            } else {
                this.authMode = 1;
            }
        } else if (CodeUtils.equalsIgnoreCaseNullable(name, "AsyncDataWindowManagement")) {
            this.server.setAsyncDataWindowManagement(TypeConverter.parseBoolean(value));
        } else if (CodeUtils.equalsIgnoreCaseNullable(name, "DefBanner")) {
            this.defaultBanner = value;
        } else if (CodeUtils.equalsIgnoreCaseNullable(name, "DefLanguageTag")) {
            this.defaultLanguageTag = value;
        } else if (CodeUtils.equalsIgnoreCaseNullable(name, "BannerSendStage")) {
            this.bannerSendStage = value;
        } else if (CodeUtils.indexOfString(name, "Banner[") == 0 || CodeUtils.indexOfString(name, "LanguageTag[") == 0) {
            this.setBannerValue(name, value);
        } else if (CodeUtils.equalsIgnoreCaseNullable(name, "CloseIfNoActiveTunnels")) {
            this.server.setCloseIfNoActiveTunnels(TypeConverter.parseBoolean(value));
        } else if (CodeUtils.equalsIgnoreCaseNullable(name, "UseStrictKeyExchange")) {
            SshAlgorithmConfig algorithms = this.algorithmSelector;
            long parsed;
            try {
                parsed = CodeUtils.parseLongValue(value);
            } catch (Throwable e) {
                CodeUtils.throwFormatError("Invalid Int32 value (%s)", new Object[]{value});
                throw null;
            }
            int mode = (int) parsed;
            // 0, 1 and 2 select the three milder modes; every other number, including 3 and
            // negatives, selects skmRequire.
            algorithms.strictKexMode = mode == 0 ? TSBSSHStrictKexMode.skmUnaware
                    : mode == 1 ? TSBSSHStrictKexMode.skmTry
                    : mode == 2 ? TSBSSHStrictKexMode.skmTryOrUseUnaffectedAlgs
                    : TSBSSHStrictKexMode.skmRequire;
        } else {
            super.setProperty(name, value);
        }
    }

    public void disableUtf8(boolean useUtf8) {
        this.server.setUseUTF8(false);
    }

    // Reports the user name held by the connection's SSH server and the method that failed; when
    // the sender is not an SFTP session thread, the name is null and the id 0.
    @Override
    public void tsshAuthenticationFailedEventCallback(EventSender sender, int authType) {
        if (this.eventListener != null) {
            String userName = null;
            long sessionId = 0L;
            if (sender instanceof TElSimpleSFTPServerSessionThread) {
                TElSimpleSSHServerSessionThread thread = (TElSimpleSFTPServerSessionThread) sender;
                userName = thread.getSSHServer().getUserName();
                sessionId = thread.getSessionId();
            }

            this.eventListener.fireAuthFailed(sessionId, userName, authType);
        }
    }

    public void resetVersionMode(int mode) {
        this.versionSelector = 0;
    }

    // The client's bytes from bufferOffset for count bytes are placed in dataBuffers before the
    // listener fires, so it can fetch them by session and handle. They are released in finally
    // whether it succeeds or throws. The listener only returns a result code.
    @Override
    public void tElSFTPSimpleServerWriteEventCallback(EventSender sender, String handle, EventSender data, long offset, byte[] buffer, int bufferOffset, int count, TSBInteger errorCode, TSBString errorMessage) {
        if (this.eventListener == null) {
            return;
        }
        boolean inSession = sender instanceof TElSimpleSFTPServerSessionThread;
        long sessionId = inSession ? ((TElSimpleSFTPServerSessionThread) sender).getSessionId() : -1L;
        int[] codes = new int[]{ErrorUtils.toResultCode(errorCode.value)};
        this.dataBuffers.storeRange(sessionId, handle, buffer, bufferOffset, count);

        try {
            this.eventListener.fireWriteFile(sessionId, handle, offset, codes);
        } finally {
            this.dataBuffers.release(sessionId, handle);
        }

        errorCode.value = ErrorUtils.fromResultCode(CodeUtils.first(codes));
        errorMessage.value = ErrorUtils.errorMessage(CodeUtils.first(codes));
    }

    // Mirror of setProperty for the same names, returning booleans as True or False and numbers in
    // decimal. It also exposes read-only algorithm lists, each taken from the algorithm
    // configuration by a fixed index; AllAlgorithms joins every list with the string list's
    // getText. Values backed by the server object describe the current instance, so they read as
    // defaults after resetServer.
    @Override
    public String getProperty(String name) {
        if (CodeUtils.equalsIgnoreCaseNullable(name, "DualStack")) {
            return this.dualStackEnabled ? "True" : "False";
        } else if (CodeUtils.equalsIgnoreCaseNullable(name, "ShellModeEnabled")) {
            return this.server.getAllowShell() ? "True" : "False";
        } else if (CodeUtils.equalsIgnoreCaseNullable(name, "CommandModeEnabled")) {
            return this.server.getAllowCommand() ? "True" : "False";
        } else if (CodeUtils.equalsIgnoreCaseNullable(name, "SFTPModeEnabled")) {
            return this.server.getAllowSftp() ? "True" : "False";
        } else if (CodeUtils.equalsIgnoreCaseNullable(name, "NotifyOnFileOperations")) {
            return this.notifyFileOperations ? "True" : "False";
        } else if (CodeUtils.equalsIgnoreCaseNullable(name, "AutoGenerateLongNames")) {
            return this.autoGenerateLongNames ? "True" : "False";
        } else if (CodeUtils.equalsIgnoreCaseNullable(name, "CustomDHGroupIndex")) {
            return Long.toString((long) SBSSHServer.G_CustomDHGroupIndex);
        } else if (CodeUtils.equalsIgnoreCaseNullable(name, "MinDHGroupSize")) {
            return Long.toString((long) SBSSHServer.G_MinDHGroupSize);
        } else if (CodeUtils.equalsIgnoreCaseNullable(name, "MaxDHGroupSize")) {
            return Long.toString((long) SBSSHServer.G_MaxDHGroupSize);
        } else if (CodeUtils.equalsIgnoreCaseNullable(name, "RefreshUsers")) {
            return this.userStore.modified ? "True" : "False";
        } else if (CodeUtils.equalsIgnoreCaseNullable(name, "AuthMode")) {
            return Long.toString((long) this.authMode);
        } else if (CodeUtils.equalsIgnoreCaseNullable(name, "AsyncDataWindowManagement")) {
            return this.server.getAsyncDataWindowManagement() ? "True" : "False";
        } else if (CodeUtils.equalsIgnoreCaseNullable(name, "KexAlgorithms")) {
            return this.algorithmSelector.getKexInitEntry(0, false);
        } else if (CodeUtils.equalsIgnoreCaseNullable(name, "PublicKeyAlgorithms")) {
            return this.algorithmSelector.getKexInitEntry(1, false);
        } else if (CodeUtils.equalsIgnoreCaseNullable(name, "EncryptionAlgorithms")) {
            return this.algorithmSelector.getKexInitEntry(2, false);
        } else if (CodeUtils.equalsIgnoreCaseNullable(name, "MacAlgorithms")) {
            return this.algorithmSelector.getKexInitEntry(4, false);
        } else if (CodeUtils.equalsIgnoreCaseNullable(name, "CompressionAlgorithms")) {
            return this.algorithmSelector.getKexInitEntry(6, false);
        } else if (CodeUtils.equalsIgnoreCaseNullable(name, "AllAlgorithms")) {
            TElStringList algorithms = new TElStringList();
            this.algorithmSelector.fillKexInit(algorithms, false);
            return algorithms.getText();
        } else if (CodeUtils.equalsIgnoreCaseNullable(name, "DefBanner")) {
            return this.defaultBanner;
        } else if (CodeUtils.equalsIgnoreCaseNullable(name, "DefLanguageTag")) {
            return this.defaultLanguageTag;
        } else if (CodeUtils.equalsIgnoreCaseNullable(name, "BannerSendStage")) {
            return this.bannerSendStage;
        } else if (CodeUtils.indexOfString(name, "Banner[") == 0 || CodeUtils.indexOfString(name, "LanguageTag[") == 0) {
            return this.getBannerValue(name);
        } else if (CodeUtils.equalsIgnoreCaseNullable(name, "CloseIfNoActiveTunnels")) {
            return this.server.getCloseIfNoActiveTunnels() ? "True" : "False";
        } else if (CodeUtils.equalsIgnoreCaseNullable(name, "UseStrictKeyExchange")) {
            // The stored enum is turned back into a number by KexModeCodes, so a value such as 7
            // written through setProperty is stored as skmRequire and reads back as that mode's
            // number.
            return Long.toString((long) KexModeCodes.strictKexModeToInt(this.algorithmSelector.strictKexMode));
        } else {
            return super.getProperty(name);
        }
    }

    // Tells the listener a remote forwarding on host and port was cancelled; nothing is returned.
    @Override
    public void tsshServerForwardingCancelEventCallback(EventSender sender, String host, int port) {
        if (this.eventListener != null) {
            boolean inSession = sender instanceof TElSimpleSFTPServerSessionThread;
            long sessionId = inSession ? ((TElSimpleSFTPServerSessionThread) sender).getSessionId() : -1L;
            this.eventListener.fireServerForwardingCancel(sessionId, host, port);
        }
    }

    // Lets the listener allow or refuse an attribute request before it runs, through the
    // action-code conversion.
    @Override
    public void tElSFTPServerBeforeRequestAttributesEventCallback(EventSender sender, String path, boolean followSymLinks, TSBInteger errorCode) {
        if (this.eventListener != null) {
            boolean inSession = sender instanceof TElSimpleSFTPServerSessionThread;
            long sessionId = inSession ? ((TElSimpleSFTPServerSessionThread) sender).getSessionId() : -1L;
            int[] action = new int[]{ErrorUtils.toActionCode(errorCode.value)};
            this.eventListener.fireBeforeRequestAttributes(sessionId, path, action);
            errorCode.value = ErrorUtils.fromActionCode(CodeUtils.first(action));
        }
    }

    // The requested attributes are not passed on here; the listener sees them only in the
    // set-attributes handler.
    @Override
    public void tElSFTPServerBeforeSetAttributesEventCallback(EventSender sender, String path, TElSftpFileAttributes attributes, TSBInteger errorCode) {
        if (this.eventListener != null) {
            boolean inSession = sender instanceof TElSimpleSFTPServerSessionThread;
            long sessionId = inSession ? ((TElSimpleSFTPServerSessionThread) sender).getSessionId() : -1L;
            int[] action = new int[]{ErrorUtils.toActionCode(errorCode.value)};
            this.eventListener.fireBeforeSetAttributes(sessionId, path, action);
            errorCode.value = ErrorUtils.fromActionCode(CodeUtils.first(action));
        }
    }

    // The owner becomes the listener only if it implements SftpServerListener; otherwise
    // eventListener stays null and most callbacks return at once. Every store, list and lock is
    // created before resetServer runs at the end, because resetServer clears them before building
    // the server object and wiring its events. Without that call server would stay null, and
    // startServer would fail on its first access.
    public SftpServerController(Object owner, Object options) {
        super(owner, options);
        if (owner instanceof SftpServerListener) {
            this.eventListener = (SftpServerListener) owner;
        }

        this.keyStorage = new TElSSHMemoryKeyStorage();
        this.connectionInfo = null;
        this.server = null;
        this.sftpOpenNotifier = new CallbackList();
        this.sftpOpenNotifier.addListener(new SessionEstablishedListener(this));
        this.sftpCloseNotifier = new CallbackList();
        this.sftpCloseNotifier.addListener(new SftpSessionClosedListener(this));
        this.userStore = new UserCollection();
        // startServer copies this unique-names setting to the server's user list.
        this.userStore.setUniqueNames(true);
        this.userStore.addListener(new ProgressForwarder(this));
        this.userStoreRef = this.userStore;
        this.keyHolder = new KeyHolder();
        this.pendingKeyHolder = null;
        this.keyLock = new TElSharedResource();
        this.serverSettings = new NetworkSettings();
        this.dataBuffers = new ResponseCache();
        this.fileEntries = new FileEntryCache();
        this.sessionRegistry = new SessionRegistry();
        this.keyListHolder = new KeyListHolder();
        this.algorithmSelector = new SshAlgorithmConfig();
        this.bannerEntries = new TElStringList();
        this.bannerLock = new TElSharedResource();
        this.resetServer();
    }

    // Copies the open mode bits 1..1024 that the listener understands.
    public static int mapOpenMode(int bits) {
        // Equivalent to bits & 2047, so flags above 1024 are dropped: 2049 gives 1, while 26 (bits
        // 2, 8 and 16) passes unchanged.
        int result = 0;
        if ((bits & 1) != 0) {
            result |= 1;
        }

        if ((bits & 2) != 0) {
            result |= 2;
        }

        if ((bits & 4) != 0) {
            result |= 4;
        }

        if ((bits & 8) != 0) {
            result |= 8;
        }

        if ((bits & 16) != 0) {
            result |= 16;
        }

        if ((bits & 32) != 0) {
            result |= 32;
        }

        if ((bits & 64) != 0) {
            result |= 64;
        }

        if ((bits & 128) != 0) {
            result |= 128;
        }

        if ((bits & 256) != 0) {
            result |= 256;
        }

        if ((bits & 512) != 0) {
            result |= 512;
        }

        if ((bits & 1024) != 0) {
            result |= 1024;
        }

        return result;
    }

    // Refuses to start an active server. Otherwise it moves the configuration kept outside the
    // server object onto it: version flags, timeout, IPv6, speed limits, host keys, dual stack,
    // the unique-names setting and the full user list. The BeforeStartServer hook runs with the
    // configured server just before activation, so changes made by the hook take effect. An
    // exception from the hook or from activation is rethrown with a start failure message.
    public void startServer() {
        if (this.server.getActive()) {
            CodeUtils.throwHexError(1048579, "The server is already in active state");
            throw null;
        }
        // The cast to short keeps only the low 16 bits of the flags RangeFlags computes.
        this.server.setVersions((short) RangeFlags.getVersionFlags(this.versionSelector, this.versionMode));
        TElSimpleSSHServer sshServer = this.server;
        NetworkSettings settings = this.serverSettings;
        LockableList hostKeys = this.keyListHolder;
        sshServer.setSocketTimeout(settings.timeout);
        sshServer.setUseIPv6(settings.useIPv6);
        sshServer.setIncomingSpeedLimit(settings.incomingSpeedLimit);
        sshServer.setOutgoingSpeedLimit(settings.outgoingSpeedLimit);

        // When the server has no key storage, key copying is skipped and whatever keys it holds
        // remain.
        if (hostKeys != null && sshServer.getKeyStorage() != null) {
            sshServer.getKeyStorage().clear();
            int keyCount = hostKeys.elements.size();
            for (int i = 0; i < keyCount; ++i) {
                sshServer.getKeyStorage().add(((KeyHolder) hostKeys.elements.get(i)).key);
            }
        }

        this.server.getSocketSettings().setDualStack(this.dualStackEnabled);
        this.server.getUsers().setUniqueUsernames(this.userStore.uniqueNames);
        // Clearing before copying keeps repeated starts from adding the same users twice.
        this.server.getUsers().clear();

        int userCount = this.userStore.items.size();
        for (int i = 0; i < userCount; ++i) {
            this.server.getUsers().addUniversalUser(this.userStore.getUser(i).user);
        }

        try {
            this.invokeHook(0, "SFTPServer.BeforeStartServer.SFTPServer", this.server);
            this.server.setActive(true);
        } catch (Exception ex) {
            ErrorUtils.throwWithMessage(ex, "Failed to start the server");
            throw null;
        }
    }

    // Only valid while the server is active. Each call replaces connectionInfo with a new object
    // built from the connection's address and port and then filled from the library's connection
    // info; callers read the result from that field.
    public void loadConnectionInfo(long connectionId) {
        if (!this.server.getActive()) {
            CodeUtils.throwHexError(1048579, "The server is not active");
            throw null;
        }
        TElSimpleSSHServerConnectionInfo info = new TElSimpleSSHServerConnectionInfo();
        this.server.getConnectionInfo(connectionId, info);
        String address = info.getAddress();
        int port = info.getPort();
        (this.connectionInfo = new SshConnectionInfoData(connectionId, port, address)).readFrom(info);
    }

    // Inverse of fillAttributes: copies size, type code, owner bytes as text, the three times and
    // the nine permission flags into an entry. User read maps to 256, down to other execute at 1,
    // so user read and write plus group and other read give 420. A set directory flag then forces
    // fileType 1 whatever the type code said.
    public static void fillEntry(TElSftpFileAttributes attributes, SftpFileEntry entry) {
        entry.size = attributes.getSize();
        entry.fileType = SftpFileTypeCodes.fileTypeCode(attributes.getFileType());
        entry.owner = SBUtils.stringOfBytes(attributes.getOwner());
        entry.createdTime = attributes.getCTime();
        entry.accessedTime = attributes.getATime();
        entry.modifiedTime = attributes.getMTime();
        int permissions = 0;
        if (attributes.getUserRead()) {
            permissions |= 256;
        }

        if (attributes.getUserWrite()) {
            permissions |= 128;
        }

        if (attributes.getUserExecute()) {
            permissions |= 64;
        }

        if (attributes.getGroupRead()) {
            permissions |= 32;
        }

        if (attributes.getGroupWrite()) {
            permissions |= 16;
        }

        if (attributes.getGroupExecute()) {
            permissions |= 8;
        }

        if (attributes.getOtherRead()) {
            permissions |= 4;
        }

        if (attributes.getOtherWrite()) {
            permissions |= 2;
        }

        if (attributes.getOtherExecute()) {
            permissions |= 1;
        }

        entry.flags = permissions;
        if (attributes.getDirectory()) {
            entry.fileType = 1;
        }
    }

    // Entries are stored as "key=value" lines.
    public String getBannerValue(String key) {
        // Returns the text after key= in the first matching line, or empty text when none matches.
        // The = in the prefix keeps keys apart, so Banner[1] does not match the line Banner[12]=x.
        // A null key searches for a line starting with =. The read side of bannerLock is released
        // in finally.
        String result = "";
        String prefix = key == null ? "=" : key.concat("=");
        this.bannerLock.waitToRead();
        try {
            int count = this.bannerEntries.getCount();
            for (int i = 0; i < count; ++i) {
                if (CodeUtils.indexOfString(this.bannerEntries.getString(i), prefix) == 0) {
                    String line = this.bannerEntries.getString(i);
                    result = CodeUtils.substringFrom(prefix.length(), line);
                    break;
                }
            }
        } finally {
            this.bannerLock.done();
        }
        return result;
    }

    public void setMaxCompressionLevel(int level) {
        this.server.setCompressionLevel(9);
    }

    // Applies only in auth mode 1 and only to SFTP session threads. More authentication is needed
    // while the thread's remaining-methods list, kept by the auth attempt callback, is non-empty.
    // In every other case needed keeps the server's value.
    @Override
    public void tsshFurtherAuthNeededEventCallback(EventSender sender, String userName, TSBBoolean needed) {
        if (this.authMode == 1) {
            if (sender instanceof TElSimpleSFTPServerSessionThread) {
                TElSimpleSFTPServerSessionThread thread = (TElSimpleSFTPServerSessionThread) sender;
                needed.value = !SBStrUtils.stringIsEmpty(thread.getRemainingAuthTypes());
            }
        }
    }

    // Performs the removal through the listener and returns its result code and derived message to
    // the server.
    @Override
    public void tElSFTPServerRemoveEventCallback(EventSender sender, String path, TSBInteger errorCode, TSBString errorMessage) {
        if (this.eventListener != null) {
            boolean inSession = sender instanceof TElSimpleSFTPServerSessionThread;
            long sessionId = inSession ? ((TElSimpleSFTPServerSessionThread) sender).getSessionId() : -1L;
            int[] codes = new int[]{ErrorUtils.toResultCode(errorCode.value)};
            this.eventListener.fireRemove(sessionId, path, codes);
            errorCode.value = ErrorUtils.fromResultCode(CodeUtils.first(codes));
            errorMessage.value = ErrorUtils.errorMessage(CodeUtils.first(codes));
        }
    }

    // Reports the user name held by the connection's SSH server and the method that succeeded; for
    // other senders the name is null and the id 0.
    @Override
    public void tsshAuthenticationSucceededEventCallback(EventSender sender, int authType) {
        if (this.eventListener != null) {
            String userName = null;
            long sessionId = 0L;
            if (sender instanceof TElSimpleSFTPServerSessionThread) {
                TElSimpleSSHServerSessionThread thread = (TElSimpleSFTPServerSessionThread) sender;
                userName = thread.getSSHServer().getUserName();
                sessionId = thread.getSessionId();
            }

            this.eventListener.fireAuthSucceeded(sessionId, userName, authType);
        }
    }

    // Tells the listener the connection ended; nothing is returned.
    @Override
    public void tsshDisconnectEventCallback(EventSender sender) {
        if (this.eventListener != null) {
            boolean inSession = sender instanceof TElSimpleSFTPServerSessionThread;
            long sessionId = inSession ? ((TElSimpleSFTPServerSessionThread) sender).getSessionId() : -1L;
            this.eventListener.fireDisconnect(sessionId);
        }
    }

    // Sends an OpenCommand notification with channel numbers and command text, with null written
    // as empty, then the dedicated open-command event.
    @Override
    public void tsshOpenCommandEventCallback(EventSender sender, TElSSHTunnelConnection connection, String command) {
        if (this.eventListener != null) {
            boolean inSession = sender instanceof TElSimpleSFTPServerSessionThread;
            long sessionId = inSession ? ((TElSimpleSFTPServerSessionThread) sender).getSessionId() : -1L;
            String details = "ConnectionID=" + sessionId;
            details = details + ";LocalChannel=" + connection.getLocalChannel() + ";RemoteChannel=" + connection.getRemoteChannel();
            details = details + ";Command=" + (command != null ? command : "");
            this.eventListener.fireNotification("OpenCommand", details);
            this.eventListener.fireOpenCommand(sessionId, command);
        }
    }

    // Sends an OpenShell notification with channel numbers, then the dedicated open-shell event.
    @Override
    public void tsshOpenShellEventCallback(EventSender sender, TElSSHTunnelConnection connection) {
        if (this.eventListener != null) {
            boolean inSession = sender instanceof TElSimpleSFTPServerSessionThread;
            long sessionId = inSession ? ((TElSimpleSFTPServerSessionThread) sender).getSessionId() : -1L;
            String details = "ConnectionID=" + sessionId;
            details = details + ";LocalChannel=" + connection.getLocalChannel() + ";RemoteChannel=" + connection.getRemoteChannel();
            this.eventListener.fireNotification("OpenShell", details);
            this.eventListener.fireOpenShell(sessionId);
        }
    }

    // Passes the forwarding's destination and origin straight to the listener; nothing is
    // returned.
    @Override
    public void tsshOpenClientForwardingEventCallback(EventSender sender, TElSSHTunnelConnection connection, String host, int port, String originHost, int originPort) {
        if (this.eventListener != null) {
            boolean inSession = sender instanceof TElSimpleSFTPServerSessionThread;
            long sessionId = inSession ? ((TElSimpleSFTPServerSessionThread) sender).getSessionId() : -1L;
            this.eventListener.fireOpenClientForwarding(sessionId, host, port, originHost, originPort);
        }
    }

    // Same host and port extraction as the close handler; only a server tunnel connection supplies
    // them, and any other type gets empty hosts and zero ports.
    @Override
    public void tsshOpenServerForwardingEventCallback(EventSender sender, TElSSHTunnelConnection connection) {
        if (this.eventListener != null) {
            boolean inSession = sender instanceof TElSimpleSFTPServerSessionThread;
            long sessionId = inSession ? ((TElSimpleSFTPServerSessionThread) sender).getSessionId() : -1L;
            String localHost;
            int localPort;
            String origHost;
            int origPort;
            if (connection instanceof TElSSHServerTunnelConnection) {
                TElSSHServerTunnelConnection serverConnection = (TElSSHServerTunnelConnection) connection;
                origHost = serverConnection.getPortForwardingOrigHost();
                origPort = serverConnection.getPortForwardingOrigPort();
                localHost = serverConnection.getServerPortForwardingLocalHost();
                localPort = serverConnection.getServerPortForwardingLocalPort();
            } else {
                localPort = 0;
                origPort = 0;
                localHost = "";
                origHost = "";
            }

            this.eventListener.fireOpenServerForwarding(sessionId, localHost, localPort, origHost, origPort);
        }
    }

    // Passes through only bits 1, 2, 4, 8, 16 and 128; any other bit is dropped, so 255 becomes
    // 159.
    public void setAuthTypes(int types) {
        int authTypes = 0;
        if ((types & 1) != 0) {
            authTypes |= 1;
        }

        if ((types & 2) != 0) {
            authTypes |= 2;
        }

        if ((types & 4) != 0) {
            authTypes |= 4;
        }

        if ((types & 8) != 0) {
            authTypes |= 8;
        }

        if ((types & 16) != 0) {
            authTypes |= 16;
        }

        if ((types & 128) != 0) {
            authTypes |= 128;
        }

        this.server.setAuthenticationTypes(authTypes);
    }

    // The listener decides acceptance and whether the client must change its password; both start
    // from the server's values. The password is passed to the listener as a plain string. The
    // session id defaults to 0.
    @Override
    public void tsshAuthPasswordEventCallback(EventSender sender, String userName, String password, TSSHAuthPasswordEventParams params) {
        if (this.eventListener != null) {
            boolean[] accept = new boolean[]{params.Accept};
            boolean[] forceChange = new boolean[]{params.ForceChangePassword};
            boolean inSession = sender instanceof TElSimpleSFTPServerSessionThread;
            long sessionId = inSession ? ((TElSimpleSFTPServerSessionThread) sender).getSessionId() : 0L;
            this.eventListener.fireAuthPassword(sessionId, userName, password, accept, forceChange);
            params.Accept = CodeUtils.first(accept);
            params.ForceChangePassword = CodeUtils.first(forceChange);
        }
    }

    // In auth mode 1 this keeps each SFTP session's remaining authentication methods as a
    // semicolon list. On the first attempt it lists password and/or publickey according to what
    // the matching TElSSHUser has. Each attempt then removes its own method's name, before the
    // listener decides acceptance. A user with both gets password;publickey;, and a password
    // attempt leaves publickey;, which the further-auth callback reads as more needed.
    @Override
    public void tsshAuthAttemptEventCallback(EventSender sender, String userName, int authType, TSBBoolean accept) {
        if (this.eventListener != null) {
            boolean[] accepted = new boolean[]{accept.value};
            long sessionId;
            if (sender instanceof TElSimpleSFTPServerSessionThread) {
                TElSimpleSFTPServerSessionThread thread = (TElSimpleSFTPServerSessionThread) sender;
                sessionId = thread.getSessionId();
                if (this.authMode == 1) {
                    // "default" means the required methods are not known yet: derive them from the user's credentials.
                    if (SBStrUtils.stringEquals(thread.getRemainingAuthTypes(), "default")) {
                        thread.setRemainingAuthTypes("");
                        // The server's user list is locked for the scan and unlocked in finally.
                        // The first SSH user whose name matches is used, and a user with neither
                        // password nor key leaves the list empty.
                        this.server.getUsers().lock();
                        try {
                            int count = this.server.getUsers().getCount();
                            TElSSHUser user = null;
                            for (int i = 0; i < count; ++i) {
                                if (this.server.getUsers().getUsers(i) instanceof TElSSHUser && SBStrUtils.stringEquals(this.server.getUsers().getUsers(i).getName(), userName, true)) {
                                    TElCustomUser found = this.server.getUsers().getUsers(i);
                                    if (found instanceof TElSSHUser) {
                                        user = (TElSSHUser) found;
                                    }
                                    break;
                                }
                            }

                            if (user != null) {
                                if (!SBStrUtils.stringIsEmpty(user.getPassword())) {
                                    thread.setRemainingAuthTypes(thread.getRemainingAuthTypes().concat(this.authTypeName(4)).concat(";"));
                                }

                                if (user.getSSHKey() != null) {
                                    thread.setRemainingAuthTypes(thread.getRemainingAuthTypes().concat(this.authTypeName(2)).concat(";"));
                                }
                            }
                        } finally {
                            this.server.getUsers().unlock();
                        }
                    }

                    // Removal matches the method name plus the semicolon, so an attempt whose type
                    // has no listed name removes nothing from a list built above.
                    thread.setRemainingAuthTypes(SBStrUtils.stringReplace(thread.getRemainingAuthTypes(), this.authTypeName(authType).concat(";"), ""));
                }
            } else {
                sessionId = 0L;
            }

            this.eventListener.fireAuthAttempt(sessionId, userName, authType, accepted);
            accept.value = CodeUtils.first(accepted);
        }
    }

    // Sends a ListeningStarted notification in the form address:port, with a null address written
    // as empty, before the dedicated event.
    @Override
    public void tsbtcpServerListeningStartedEventCallback(EventSender sender, String address, int port) {
        SftpServerListener listener = this.eventListener;
        if (listener != null) {
            listener.fireNotification("ListeningStarted", (address != null ? address : "") + ":" + port);
            this.eventListener.fireListeningStarted(address, port);
        }
    }

    // Every SFTP error is forwarded with the same two true flags; the session id defaults to 0.
    @Override
    public void tsbSftpErrorEventCallback(EventSender sender, int errorCode, String errorMessage) {
        if (this.eventListener != null) {
            boolean inSession = sender instanceof TElSimpleSFTPServerSessionThread;
            long sessionId = inSession ? ((TElSimpleSFTPServerSessionThread) sender).getSessionId() : 0L;
            this.eventListener.fireError(sessionId, errorCode, true, true, errorMessage);
        }
    }

    // Clears the stores, the host key list and the banner overrides, restores network, session and
    // algorithm defaults, and drops cached data and file entries. A running server is stopped. A
    // new server object then takes its place, gets the shared keyStorage, and is wired with this
    // object as the handler of each event, using the two CallbackLists for SFTP open and close.
    // Finally the key holders and all scalar settings return to their defaults.
    public void resetServer() {
        this.keyStorage.clear();
        AuthHelper.clearState(this.userStore);
        this.keyListHolder.clearElements();
        this.bannerEntries.clear();
        this.serverSettings.resetDefaults();
        this.sessionRegistry.resetFields();
        this.algorithmSelector.resetDefaults();
        this.dataBuffers.clearAll();
        this.fileEntries.clear();
        if (this.server != null && this.server.getActive() && this.server.getActive()) {
            try {
                this.server.setActive(false);
            } catch (Exception ex) {
                ErrorUtils.throwWithMessage(ex, "Failed to start the server");
                throw null;
            }
        }

        // A new object, rather than the old one reconfigured, means every setting held by the
        // server itself is lost; fields are applied again at startServer and per connection.
        this.server = new TElSimpleSFTPServer();
        this.server.setKeyStorage(this.keyStorage);
        this.server.setOnSFTPError(new TSBSftpErrorEvent(this));
        this.server.setOnAuthAttempt(new TSSHAuthAttemptEvent(this));
        this.server.setOnFurtherAuthNeeded(new TSSHFurtherAuthNeededEvent(this));
        this.server.setOnAuthFailed(new TSSHAuthenticationFailedEvent(this));
        this.server.setOnAuthSucceeded(new TSSHAuthenticationSucceededEvent(this));
        this.server.setOnAuthPassword(new TSSHAuthPasswordEvent(this));
        this.server.setOnAuthPublicKey(new TSSHAuthPublicKeyEvent(this));
        this.server.setOnAuthBanner(new TSSHAuthBannerEvent(this));
        this.server.setOnSFTPOpen(new TNotifyEvent(this.sftpOpenNotifier));
        this.server.setOnSFTPClose(new TNotifyEvent(this.sftpCloseNotifier));
        this.server.setOnBeforeNewConnection(new TSBSimpleSSHServerBeforeNewConnectionEvent(this));
        this.server.setOnNewConnection(new TSBSimpleSSHServerNewConnectionEvent(this));
        this.server.setOnDisconnect(new TSSHDisconnectEvent(this));
        this.server.setOnSFTPBeforeCreateDirectory(new TElSFTPServerBeforeCreateDirectoryEvent(this));
        this.server.setOnSFTPBeforeOpenFile(new TElSFTPServerBeforeOpenFileEvent(this));
        this.server.setOnSFTPBeforeRemove(new TElSFTPServerBeforeRemoveEvent(this));
        this.server.setOnSFTPBeforeRenameFile(new TElSFTPServerBeforeRenameFileEvent(this));
        this.server.setOnSFTPCreateDirectory(new TElSFTPServerCreateDirectoryEvent(this));
        this.server.setOnSFTPOpenFile(new TElSFTPSimpleServerOpenFileEvent(this));
        this.server.setOnSFTPOpenFileResult(new TElSFTPServerOpenFileResultEvent(this));
        this.server.setOnSFTPReadFile(new TElSFTPSimpleServerReadEvent(this));
        this.server.setOnSFTPReadFileResult(new TElSFTPSimpleServerReadResultEvent(this));
        this.server.setOnSFTPWriteFile(new TElSFTPSimpleServerWriteEvent(this));
        this.server.setOnSFTPWriteFileResult(new TElSFTPSimpleServerWriteResultEvent(this));
        this.server.setOnSFTPCloseHandle(new TElSFTPSimpleServerCloseHandleEvent(this));
        this.server.setOnSFTPCloseHandleResult(new TElSFTPServerCloseHandleResultEvent(this));
        this.server.setOnSFTPRemove(new TElSFTPServerRemoveEvent(this));
        this.server.setOnSFTPRenameFile(new TElSFTPServerRenameFileEvent(this));
        this.server.setOnSftpBeforeFind(new TElSFTPSimpleServerBeforeFindEvent(this));
        this.server.setOnSFTPFindFirst(new TElSFTPSimpleServerFindFirstEvent(this));
        this.server.setOnSFTPFindNext(new TElSFTPSimpleServerFindNextEvent(this));
        this.server.setOnSFTPFindClose(new TElSFTPSimpleServerFindCloseEvent(this));
        this.server.setOnSFTPBeforeRequestAttributes(new TElSFTPServerBeforeRequestAttributesEvent(this));
        this.server.setOnSFTPRequestAttributes(new TElSFTPServerRequestAttributesEvent(this));
        this.server.setOnSFTPRequestAttributesResult(new TElSFTPServerRequestAttributesResultEvent(this));
        this.server.setOnSFTPBeforeSetAttributes(new TElSFTPServerBeforeSetAttributesEvent(this));
        this.server.setOnSFTPSetAttributes(new TElSFTPServerSetAttributesEvent(this));
        this.server.setOnSFTPSetAttributesResult(new TElSFTPServerSetAttributesResultEvent(this));
        this.server.setOnSFTPCreateDirectoryResult(new TElSFTPServerCreateDirectoryResultEvent(this));
        this.server.setOnSFTPRemoveResult(new TElSFTPServerRemoveResultEvent(this));
        this.server.setOnSFTPRenameFileResult(new TElSFTPServerRenameFileResultEvent(this));
        this.server.setOnOpenShell(new TSSHOpenShellEvent(this));
        this.server.setOnOpenCommand(new TSSHOpenCommandEvent(this));
        this.server.setOnCloseShell(new TSSHCloseShellEvent(this));
        this.server.setOnCloseCommand(new TSSHCloseCommandEvent(this));
        this.server.setOnSFTPRequestAbsolutePath(new TElSFTPServerRequestAbsolutePathEvent(this));
        this.server.setOnListeningStarted(new TSBTCPServerListeningStartedEvent(this));
        this.server.setOnListeningStopped(new TSBTCPServerListeningStoppedEvent(this));
        this.server.setOnBeforeOpenShell(new TSSHBeforeOpenShellEvent(this));
        this.server.setOnBeforeOpenCommand(new TSSHBeforeOpenCommandEvent(this));
        this.server.setOnBeforeOpenClientForwarding(new TSSHBeforeOpenClientForwardingEvent(this));
        this.server.setOnBeforeOpenServerForwarding(new TSSHBeforeOpenServerForwardingEvent(this));
        this.server.setOnOpenClientForwarding(new TSSHOpenClientForwardingEvent(this));
        this.server.setOnCloseClientForwarding(new TSSHCloseClientForwardingEvent(this));
        this.server.setOnOpenServerForwarding(new TSSHOpenServerForwardingEvent(this));
        this.server.setOnCloseServerForwarding(new TSSHCloseServerForwardingEvent(this));
        this.server.setOnServerForwardingFailed(new TSBSimpleSSHServerForwardingFailedEvent(this));
        this.server.setOnServerForwardingRequest(new TSSHServerForwardingRequestEvent(this));
        this.server.setOnServerForwardingCancel(new TSSHServerForwardingCancelEvent(this));
        this.keyHolder = new KeyHolder();
        this.pendingKeyHolder = null;
        this.versionSelector = 0;
        this.versionMode = 6;
        this.dualStackEnabled = false;
        this.notifyFileOperations = false;
        this.autoGenerateLongNames = true;
        this.authMode = 0;
        this.defaultBanner = "";
        this.defaultLanguageTag = "";
        this.bannerSendStage = "Never";
    }

    public void resetBaseDir(String baseDir) {
        this.server.setSFTPBaseDir("");
    }

    public void resetHost(String host) {
        this.server.setHost("");
    }

    // Copies name, long name, directory path and attributes from the entry into the library's file
    // info. When the long name is empty and autoGenerateLongNames is on, it builds one. The line
    // has fixed permission, link, user and group columns chosen by directory or file, then size
    // right-aligned to eight characters, month abbreviation, day padded to two, year padded to
    // four, then the name. A size of 1234 fills the column with four spaces then 1234; longer
    // sizes are not cut.
    public void fillFileInfo(SftpFileEntry entry, TElSftpFileInfo info) {
        String[] months = new String[]{"Nev", "Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep", "Oct", "Nov", "Dec"};
        info.setName(entry.name);
        info.setLongName(entry.longName);
        info.setPath(entry.directory);
        fillAttributes(entry, info.getAttributes());
        String longName = info.getLongName();
        if ((longName == null || longName.length() == 0) && this.autoGenerateLongNames) {
            // Builds an "ls -l" style line.
            String prefix = entry.fileType == 1 ? "drwxrwxrwx   1 user     group    " : "-rwxrwxrwx   1 user     group    ";

            String size = Long.toString(entry.size);
            while (size.length() < 8) {
                size = " " + size;
            }

            String line = prefix + size + " ";
            // The +1 turns the zero-based month from getMonth into an index into months, whose
            // entries 1 to 12 are Jan to Dec; the +1900 turns the getYear value into the full
            // year.
            int month = info.getAttributes().getMTime().getMonth() + 1;
            int year = info.getAttributes().getMTime().getYear() + 1900;
            int day = info.getAttributes().getMTime().getDate();
            line = line + months[month];
            line = line + " ";
            if (day < 10) {
                line = line + " ";
            }
            line = line + Integer.toString(day);

            line = line + "  ";

            String yearText;
            for (yearText = Integer.toString(year); yearText.length() < 4; yearText = " " + yearText) {
            }

            line = line + yearText;
            line = line + " ";
            line = line + (entry.name != null ? entry.name : "");
            info.setLongName(line);
        }
    }

    // Picks the listener event from the open modes. Bit 2 means upload and is tested first, so a
    // file opened for both reading and writing is reported as an upload; bit 1 alone is a
    // download. With neither bit set no event fires, yet errorCode still passes through the
    // action-code conversion both ways.
    @Override
    public void tElSFTPServerBeforeOpenFileEventCallback(EventSender sender, String path, int modes, int access, int desiredAccess, TElSftpFileAttributes attributes, TSBObject data, TSBInteger errorCode) {
        if (this.eventListener != null) {
            boolean inSession = sender instanceof TElSimpleSFTPServerSessionThread;
            long sessionId = inSession ? ((TElSimpleSFTPServerSessionThread) sender).getSessionId() : -1L;
            int[] action = new int[]{ErrorUtils.toActionCode(errorCode.value)};
            if ((modes & 2) != 0) {
                this.eventListener.fireBeforeUploadFile(sessionId, path, action);
            } else if ((modes & 1) != 0) {
                this.eventListener.fireBeforeDownloadFile(sessionId, path, action);
            }

            errorCode.value = ErrorUtils.fromActionCode(CodeUtils.first(action));
        }
    }

    // After-event for renames; the listener may replace the final code, converted back into the
    // code and message.
    @Override
    public void tElSFTPServerRenameFileResultEventCallback(EventSender sender, String oldPath, String newPath, int flags, TSBInteger errorCode, TSBString errorMessage) {
        if (this.eventListener != null) {
            boolean inSession = sender instanceof TElSimpleSFTPServerSessionThread;
            long sessionId = inSession ? ((TElSimpleSFTPServerSessionThread) sender).getSessionId() : -1L;
            int[] codes = new int[]{ErrorUtils.toResultCode(errorCode.value)};
            this.eventListener.fireAfterRenameFile(sessionId, oldPath, newPath, codes);
            errorCode.value = ErrorUtils.fromResultCode(CodeUtils.first(codes));
            errorMessage.value = ErrorUtils.errorMessage(CodeUtils.first(codes));
        }
    }

    // After-event for removals; the listener may replace the final code, converted back into the
    // code and message.
    @Override
    public void tElSFTPServerRemoveResultEventCallback(EventSender sender, String path, TSBInteger errorCode, TSBString errorMessage) {
        if (this.eventListener != null) {
            boolean inSession = sender instanceof TElSimpleSFTPServerSessionThread;
            long sessionId = inSession ? ((TElSimpleSFTPServerSessionThread) sender).getSessionId() : -1L;
            int[] codes = new int[]{ErrorUtils.toResultCode(errorCode.value)};
            this.eventListener.fireAfterRemove(sessionId, path, codes);
            errorCode.value = ErrorUtils.fromResultCode(CodeUtils.first(codes));
            errorMessage.value = ErrorUtils.errorMessage(CodeUtils.first(codes));
        }
    }

    // Passes the failed forwarding's host, port, message and code to the listener; nothing is
    // returned.
    @Override
    public void tsbSimpleSSHServerForwardingFailedEventCallback(EventSender sender, String host, int port, String message, int code) {
        if (this.eventListener != null) {
            boolean inSession = sender instanceof TElSimpleSFTPServerSessionThread;
            long sessionId = inSession ? ((TElSimpleSFTPServerSessionThread) sender).getSessionId() : -1L;
            this.eventListener.fireServerForwardingOpenFailed(sessionId, host, port, message, code);
        }
    }

    // The listener works in terms of acceptance, so reject is inverted on the way in and out: a
    // server reject of false arrives as accept true, and a listener that sets false makes reject
    // true.
    @Override
    public void tsbSimpleSSHServerBeforeNewConnectionEventCallback(EventSender sender, String address, int port, TSBBoolean reject) {
        SftpServerListener listener = this.eventListener;
        if (listener != null) {
            boolean[] accept = new boolean[]{!reject.value};
            listener.fireAccept(address, port, accept);
            reject.value = !CodeUtils.first(accept);
        }
    }

    // Applies the algorithm configuration and then the banner stage to the new connection's own
    // SSH server. Afterwards it reports the session id and the socket's remote address and port to
    // the listener. These settings are per connection, so changing the fields affects only
    // connections accepted afterwards.
    @Override
    public void tsbSimpleSSHServerNewConnectionEventCallback(EventSender sender, TElSimpleSSHServerSessionThread thread) {
        TElSSHServer sshServer = thread.getSSHServer();
        SshAlgorithmConfig algorithms = this.algorithmSelector;
        if (sshServer != null && algorithms != null) {
            algorithms.applyTo(sshServer);
        }
        if (CodeUtils.equalsIgnoreCaseNullable(this.bannerSendStage, "BeforeAuth")) {
            thread.getSSHServer().setBannerSendStage(TSBSSHBannerSendStage.bssBeforeAuth);
        } else if (CodeUtils.equalsIgnoreCaseNullable(this.bannerSendStage, "AfterSuccess")) {
            thread.getSSHServer().setBannerSendStage(TSBSSHBannerSendStage.bssAfterSuccess);
        } else if (CodeUtils.equalsIgnoreCaseNullable(this.bannerSendStage, "AfterFailure")) {
            thread.getSSHServer().setBannerSendStage(TSBSSHBannerSendStage.bssAfterFailure);
        } else if (CodeUtils.equalsIgnoreCaseNullable(this.bannerSendStage, "Never")) {
            thread.getSSHServer().setBannerSendStage(TSBSSHBannerSendStage.bssDoNotSend);
        }
        SftpServerListener listener = this.eventListener;
        if (listener != null) {
            listener.fireConnect(thread.getSessionId(), thread.getSocket().getRemoteIPAddress(), thread.getSocket().getPort());
        }
    }

    // The listener may change the port. The result is written to listenPort even when the request
    // is rejected, and only action 3 clears accept.
    @Override
    public void tsshServerForwardingRequestEventCallback(EventSender sender, String host, int port, TSBBoolean accept, TSBInteger listenPort) {
        if (this.eventListener != null) {
            boolean inSession = sender instanceof TElSimpleSFTPServerSessionThread;
            long sessionId = inSession ? ((TElSimpleSFTPServerSessionThread) sender).getSessionId() : -1L;
            int[] portValue = new int[]{port};
            int[] action = new int[]{1};
            this.eventListener.fireServerForwardingRequest(sessionId, host, portValue, action);
            int result = CodeUtils.first(action);
            listenPort.value = CodeUtils.first(portValue);
            if (result == 3) {
                accept.value = false;
            }
        }
    }

    // Sends a ListeningStopped notification in the form address:port, with a null address written
    // as empty, before the dedicated event.
    @Override
    public void tsbtcpServerListeningStoppedEventCallback(EventSender sender, String address, int port) {
        SftpServerListener listener = this.eventListener;
        if (listener != null) {
            listener.fireNotification("ListeningStopped", (address != null ? address : "") + ":" + port);
            this.eventListener.fireListeningStopped(address, port);
        }
    }

    // Entries are stored as "key=value" lines; an empty value removes the entry.
    public void setBannerValue(String key, String value) {
        // Holds the write side of bannerLock for the whole search and update; the early return
        // inside the try still releases it through finally. Only the first line with the key is
        // changed or removed. A missing key with empty text stores nothing, so setting empty text
        // never adds a line.
        this.bannerLock.waitToWrite();
        try {
            String prefix = key == null ? "=" : key.concat("=");
            int count = this.bannerEntries.getCount();
            for (int i = 0; i < count; ++i) {
                if (CodeUtils.indexOfString(this.bannerEntries.getString(i), prefix) == 0) {
                    if (value != null && value.length() > 0) {
                        this.bannerEntries.setString(i, prefix.concat(value));
                    } else {
                        this.bannerEntries.removeAt(i);
                    }
                    return;
                }
            }

            if (value != null && value.length() > 0) {
                this.bannerEntries.add(prefix.concat(value));
            }
        } finally {
            this.bannerLock.done();
        }
    }

    // Lets the listener allow or refuse a directory creation before it runs; the requested
    // attributes are not passed on.
    @Override
    public void tElSFTPServerBeforeCreateDirectoryEventCallback(EventSender sender, String path, TElSftpFileAttributes attributes, TSBInteger errorCode) {
        if (this.eventListener != null) {
            boolean inSession = sender instanceof TElSimpleSFTPServerSessionThread;
            long sessionId = inSession ? ((TElSimpleSFTPServerSessionThread) sender).getSessionId() : -1L;
            int[] action = new int[]{ErrorUtils.toActionCode(errorCode.value)};
            this.eventListener.fireBeforeCreateDirectory(sessionId, path, action);
            errorCode.value = ErrorUtils.fromActionCode(CodeUtils.first(action));
        }
    }

    // Lets the listener allow or refuse a removal before it runs, through the action-code
    // conversion.
    @Override
    public void tElSFTPServerBeforeRemoveEventCallback(EventSender sender, String path, TSBInteger errorCode) {
        if (this.eventListener != null) {
            boolean inSession = sender instanceof TElSimpleSFTPServerSessionThread;
            long sessionId = inSession ? ((TElSimpleSFTPServerSessionThread) sender).getSessionId() : -1L;
            int[] action = new int[]{ErrorUtils.toActionCode(errorCode.value)};
            this.eventListener.fireBeforeRemove(sessionId, path, action);
            errorCode.value = ErrorUtils.fromActionCode(CodeUtils.first(action));
        }
    }

    // Names used in the remaining-methods list kept by the auth attempt callback; any value not
    // listed, including 1, maps to unknown.
    public String authTypeName(int authType) {
        switch (authType) {
            case 2:
                return "publickey";
            case 4:
                return "password";
            case 8:
                return "hostbase";
            case 16:
                return "keyboard";
            default:
                return "unknown";
        }
    }

    public void resetPort(int port) {
        this.server.setPort(22);
    }
}
