package obnorix.FTPS.Server;

import support.ArrayHelper;
import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElClientSocketBinding;
import obnorix.Base.TElCustomFileSystemAdapter;
import obnorix.Base.TElSocket;
import obnorix.Base.TElThread;
import obnorix.Base.TNotifyEvent;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.Base.TSBObject;
import obnorix.SSL.TSBSSLRemoteDecryptEvent;
import obnorix.SSL.TSBSSLRemoteSignEvent;

/**
 * Per-connection thread of the simple FTPS server. It holds the control and data sockets, the
 * directory state, transfer limits and copies of every event handler for one session.
 */
public class TElSimpleFTPSServerSessionThread extends TElThread {
  protected long FSessionId;
  protected TSBSimpleFTPSServerAuthAttemptEvent FOnAuthAttempt = new TSBSimpleFTPSServerAuthAttemptEvent();
  protected TSBFTPSServerTransferProgressEvent FOnTransferProgress = new TSBFTPSServerTransferProgressEvent();
  protected TSBFTPSServerSiteCommandEvent FOnSiteCommand = new TSBFTPSServerSiteCommandEvent();
  protected TNotifyEvent FOnClose = new TNotifyEvent();
  protected TSBFTPSServerBeforeChangeDirectoryEvent FOnBeforeChangeDirectory = new TSBFTPSServerBeforeChangeDirectoryEvent();
  protected TSBFTPSServerBeforeFileListEvent FOnBeforeFileList = new TSBFTPSServerBeforeFileListEvent();
  protected TSBFTPSServerBeforeFileRenameEvent FOnBeforeFileRename = new TSBFTPSServerBeforeFileRenameEvent();
  protected TSBFTPSServerMakeDirectoryEvent FOnMakeDirectory = new TSBFTPSServerMakeDirectoryEvent();
  protected TSBFTPSServerRemoveDirectoryEvent FOnRemoveDirectory = new TSBFTPSServerRemoveDirectoryEvent();
  protected TSBFTPSServerRequestFileInfoEvent FOnRequestFileInfo = new TSBFTPSServerRequestFileInfoEvent();
  protected TSBFTPSServerFileRetrieveEvent FOnFileRetrieve = new TSBFTPSServerFileRetrieveEvent();
  protected TSBFTPSServerFileStoreEvent FOnFileStore = new TSBFTPSServerFileStoreEvent();
  protected TSBFTPSServerReadFileEvent FOnReadFile = new TSBFTPSServerReadFileEvent();
  protected TSBFTPSServerWriteFileEvent FOnWriteFile = new TSBFTPSServerWriteFileEvent();
  protected TSBFTPSServerTransferCompletedEvent FOnTransferCompleted = new TSBFTPSServerTransferCompletedEvent();
  protected TSBFTPSServerTransferCompletedResultEvent FOnTransferCompletedResult = new TSBFTPSServerTransferCompletedResultEvent();
  protected TSBFTPSServerRemoveFileEvent FOnRemoveFile = new TSBFTPSServerRemoveFileEvent();
  protected TSBFTPSServerFileRenameEvent FOnFileRename = new TSBFTPSServerFileRenameEvent();
  protected TSBFTPSServerMakeDirectoryResultEvent FOnMakeDirectoryResult = new TSBFTPSServerMakeDirectoryResultEvent();
  protected TSBFTPSServerRemoveDirectoryResultEvent FOnRemoveDirectoryResult = new TSBFTPSServerRemoveDirectoryResultEvent();
  protected TSBFTPSServerRequestFileInfoResultEvent FOnRequestFileInfoResult = new TSBFTPSServerRequestFileInfoResultEvent();
  protected TSBFTPSServerFileRetrieveResultEvent FOnFileRetrieveResult = new TSBFTPSServerFileRetrieveResultEvent();
  protected TSBFTPSServerFileStoreResultEvent FOnFileStoreResult = new TSBFTPSServerFileStoreResultEvent();
  protected TSBFTPSServerRemoveFileResultEvent FOnRemoveFileResult = new TSBFTPSServerRemoveFileResultEvent();
  protected TSBFTPSServerFileRenameResultEvent FOnFileRenameResult = new TSBFTPSServerFileRenameResultEvent();
  protected TSBSSLRemoteSignEvent FOnRemoteSign = new TSBSSLRemoteSignEvent();
  protected TSBSSLRemoteDecryptEvent FOnRemoteDecrypt = new TSBSSLRemoteDecryptEvent();
  protected TSBFTPSServerOpenPassiveLinkEvent FOnOpenPassiveLink = new TSBFTPSServerOpenPassiveLinkEvent();
  protected TElSimpleFTPSServer FOwner;
  protected int FSessionTimeout;
  protected int FSocketTimeout;
  protected int FHandshakeTimeout;
  protected TElSocket FSocket;
  protected int FIncomingSpeedLimit;
  protected int FOutgoingSpeedLimit;
  protected int FDataPortRangeFrom;
  protected int FDataPortRangeTo;
  protected boolean FAutoAdjustPortAddress;
  protected boolean FAllowAnonymous;
  protected String FDataAddress;
  protected String FListenAddress;
  protected String FPassiveModeAddress;
  protected int FDataPort;
  protected TElSocket FDataSocket;
  protected TElSocket FDataListeningSocket;
  protected String FRootDirectory;
  protected String FCurrentDirectory;
  protected boolean FCloseDataConnection;
  protected TElCustomFileSystemAdapter FFileSystemAdapter;
  protected boolean FReleaseFileSystemAdapter;
  protected TElClientSocketBinding FLocalBinding;
  protected TElFTPSServer FFTPSServer;

  /**
   * Event getters return a deep copy. Changing the returned object does not alter the handler this
   * session fires.
   */
  public TSBFTPSServerFileRenameEvent getOnFileRename() {
    TSBFTPSServerFileRenameEvent result = new TSBFTPSServerFileRenameEvent();
    this.FOnFileRename.fpcDeepCopy(result);
    return result;
  }

  public TSBFTPSServerFileRenameResultEvent getOnFileRenameResult() {
    TSBFTPSServerFileRenameResultEvent result = new TSBFTPSServerFileRenameResultEvent();
    this.FOnFileRenameResult.fpcDeepCopy(result);
    return result;
  }

  public TSBFTPSServerFileRetrieveEvent getOnFileRetrieve() {
    TSBFTPSServerFileRetrieveEvent result = new TSBFTPSServerFileRetrieveEvent();
    this.FOnFileRetrieve.fpcDeepCopy(result);
    return result;
  }

  public TSBFTPSServerFileRetrieveResultEvent getOnFileRetrieveResult() {
    TSBFTPSServerFileRetrieveResultEvent result = new TSBFTPSServerFileRetrieveResultEvent();
    this.FOnFileRetrieveResult.fpcDeepCopy(result);
    return result;
  }

  public TSBFTPSServerFileStoreEvent getOnFileStore() {
    TSBFTPSServerFileStoreEvent result = new TSBFTPSServerFileStoreEvent();
    this.FOnFileStore.fpcDeepCopy(result);
    return result;
  }

  public TSBFTPSServerFileStoreResultEvent getOnFileStoreResult() {
    TSBFTPSServerFileStoreResultEvent result = new TSBFTPSServerFileStoreResultEvent();
    this.FOnFileStoreResult.fpcDeepCopy(result);
    return result;
  }

  public TSBFTPSServerMakeDirectoryEvent getOnMakeDirectory() {
    TSBFTPSServerMakeDirectoryEvent result = new TSBFTPSServerMakeDirectoryEvent();
    this.FOnMakeDirectory.fpcDeepCopy(result);
    return result;
  }

  public TSBFTPSServerMakeDirectoryResultEvent getOnMakeDirectoryResult() {
    TSBFTPSServerMakeDirectoryResultEvent result = new TSBFTPSServerMakeDirectoryResultEvent();
    this.FOnMakeDirectoryResult.fpcDeepCopy(result);
    return result;
  }

  public TSBFTPSServerOpenPassiveLinkEvent getOnOpenPassiveLink() {
    TSBFTPSServerOpenPassiveLinkEvent result = new TSBFTPSServerOpenPassiveLinkEvent();
    this.FOnOpenPassiveLink.fpcDeepCopy(result);
    return result;
  }

  public TSBFTPSServerReadFileEvent getOnReadFile() {
    TSBFTPSServerReadFileEvent result = new TSBFTPSServerReadFileEvent();
    this.FOnReadFile.fpcDeepCopy(result);
    return result;
  }

  public TSBSSLRemoteDecryptEvent getOnRemoteDecrypt() {
    TSBSSLRemoteDecryptEvent result = new TSBSSLRemoteDecryptEvent();
    this.FOnRemoteDecrypt.fpcDeepCopy(result);
    return result;
  }

  public TSBSSLRemoteSignEvent getOnRemoteSign() {
    TSBSSLRemoteSignEvent result = new TSBSSLRemoteSignEvent();
    this.FOnRemoteSign.fpcDeepCopy(result);
    return result;
  }

  public TSBFTPSServerRemoveDirectoryEvent getOnRemoveDirectory() {
    TSBFTPSServerRemoveDirectoryEvent result = new TSBFTPSServerRemoveDirectoryEvent();
    this.FOnRemoveDirectory.fpcDeepCopy(result);
    return result;
  }

  public TSBFTPSServerRemoveDirectoryResultEvent getOnRemoveDirectoryResult() {
    TSBFTPSServerRemoveDirectoryResultEvent result = new TSBFTPSServerRemoveDirectoryResultEvent();
    this.FOnRemoveDirectoryResult.fpcDeepCopy(result);
    return result;
  }

  public TSBFTPSServerRemoveFileEvent getOnRemoveFile() {
    TSBFTPSServerRemoveFileEvent result = new TSBFTPSServerRemoveFileEvent();
    this.FOnRemoveFile.fpcDeepCopy(result);
    return result;
  }

  public TSBFTPSServerRemoveFileResultEvent getOnRemoveFileResult() {
    TSBFTPSServerRemoveFileResultEvent result = new TSBFTPSServerRemoveFileResultEvent();
    this.FOnRemoveFileResult.fpcDeepCopy(result);
    return result;
  }

  public TSBFTPSServerRequestFileInfoEvent getOnRequestFileInfo() {
    TSBFTPSServerRequestFileInfoEvent result = new TSBFTPSServerRequestFileInfoEvent();
    this.FOnRequestFileInfo.fpcDeepCopy(result);
    return result;
  }

  public TSBFTPSServerRequestFileInfoResultEvent getOnRequestFileInfoResult() {
    TSBFTPSServerRequestFileInfoResultEvent result = new TSBFTPSServerRequestFileInfoResultEvent();
    this.FOnRequestFileInfoResult.fpcDeepCopy(result);
    return result;
  }

  public TSBFTPSServerSiteCommandEvent getOnSiteCommand() {
    TSBFTPSServerSiteCommandEvent result = new TSBFTPSServerSiteCommandEvent();
    this.FOnSiteCommand.fpcDeepCopy(result);
    return result;
  }

  public TSBFTPSServerTransferCompletedEvent getOnTransferCompleted() {
    TSBFTPSServerTransferCompletedEvent result = new TSBFTPSServerTransferCompletedEvent();
    this.FOnTransferCompleted.fpcDeepCopy(result);
    return result;
  }

  public TSBFTPSServerTransferCompletedResultEvent getOnTransferCompletedResult() {
    TSBFTPSServerTransferCompletedResultEvent result = new TSBFTPSServerTransferCompletedResultEvent();
    this.FOnTransferCompletedResult.fpcDeepCopy(result);
    return result;
  }

  public TSBFTPSServerTransferProgressEvent getOnTransferProgress() {
    TSBFTPSServerTransferProgressEvent result = new TSBFTPSServerTransferProgressEvent();
    this.FOnTransferProgress.fpcDeepCopy(result);
    return result;
  }

  public TSBFTPSServerWriteFileEvent getOnWriteFile() {
    TSBFTPSServerWriteFileEvent result = new TSBFTPSServerWriteFileEvent();
    this.FOnWriteFile.fpcDeepCopy(result);
    return result;
  }

  /**
   * This returns the internal binding itself, not a copy, so changes made through it affect later
   * outgoing data connections.
   */
  public TElClientSocketBinding getOutgoingLocalBinding() { return this.FLocalBinding; }

  public int getOutgoingSpeedLimit() { return this.FOutgoingSpeedLimit; }

  public String getPassiveModeAddress() { return this.FPassiveModeAddress; }

  public boolean getReleaseFileSystemAdapter() { return this.FReleaseFileSystemAdapter; }

  public String getRootDirectory() { return this.FRootDirectory; }

  public long getSessionId() { return this.FSessionId; }

  public int getSessionTimeout() { return this.FSessionTimeout; }

  public TElSocket getSocket() { return this.FSocket; }

  public int getSocketTimeout() { return this.FSocketTimeout; }

  /**
   * Resolves a client path against the current directory and converts '/' into the file system
   * adapter's separator. A non-empty result requires FFileSystemAdapter to be non-null. An empty
   * result is returned unchanged, and the adapter is not consulted.
   */
  public final String localPathForPath(String path) {
    String result = "";
    // The debug message is built only when a dumper exists and its level ordinal is non-zero, so
    // logging costs nothing when it is off.
    if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
      String[] message = new String[1];
      ArrayHelper.initElement(message, 0);
      message[0] = "";
      ArrayHelper.concatTo("Path: ", path, message);
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "",
        "FTPSServer", "SBSimpleFTPSServer", "TElSimpleFTPSServer",
        "LocalPathForPath", message[0]);
    }
    result = appendToCurrentDirectory(path);
    if ((result != null) && (result.length() > 0)) {
      {
        // The length is read once; setChar swaps one character for one, so the length never
        // changes and the bound stays valid. For example, with a separator of '\\', "/pub/a.txt"
        // becomes "\\pub\\a.txt".
        int _for_to = result.length();
        for (int i = 1; i <= _for_to; i++) {
          // replace '/' with the file system's own separator (1-based index)
          if ((int)(result.charAt(i - 1)) == 47) {
            result = ArrayHelper.setChar(result, i, FFileSystemAdapter.getPathSeparator());
          }
        }
      }
    }
    if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
      String[] message = new String[1];
      ArrayHelper.initElement(message, 0);
      message[0] = "";
      ArrayHelper.concatTo("Result: ", result, message);
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "",
        "FTPSServer", "SBSimpleFTPSServer", "TElSimpleFTPSServer",
        "LocalPathForPath", message[0]);
    }
    return result;
  }

  /**
   * In active mode this connects out to the client. In passive mode it waits on the listening
   * socket for the client. Either way FDataSocket is the resulting data connection, or null.
   */
  public final void openDataConnection() {
    TSBObject accSock = new TSBObject();
    // The mode is read from FFTPSServer on each call, not stored per session, so it must be set
    // before the transfer starts.
    if (!this.FFTPSServer.getPassiveMode()) {
      this.FDataSocket = new TElSocket();
      this.FDataSocket.applySettings(this.FOwner.getSocketSettings());
      this.FDataSocket.setUseIPv6(this.FOwner.getUseIPv6());
      // An explicit data address is used only when it is non-empty and auto-adjust is off.
      // Otherwise the data connection goes back to the remote IP of the control connection.
      if (((this.FDataAddress != null) && (this.FDataAddress.length() >
        0)) && !getAutoAdjustPortAddress()) {
        this.FDataSocket.setAddress(this.FDataAddress);
      } else {
        this.FDataSocket.setAddress(this.FSocket.getRemoteIPAddress());
      }
      // In active mode FDataPort is the port the client asked the server to connect to.
      this.FDataSocket.setPort(this.FDataPort);
      this.FDataSocket.setIncomingSpeedLimit(this.FIncomingSpeedLimit);
      this.FDataSocket.setOutgoingSpeedLimit(this.FOutgoingSpeedLimit);
      this.FDataSocket.setOutgoingLocalBinding(this.FLocalBinding);
      // DSConnect
      boolean connected = false;
      // Any exception from connect is swallowed and counts as a failure, the same as a non-zero
      // return. Only a return of 0 is treated as connected.
      try {
        connected = this.FDataSocket.connect(this.FSocketTimeout) == 0;
      } catch (Throwable ignored) {
      }
      // On failure the socket is freed and FDataSocket ends up null. The failure is not thrown, so
      // callers see it only through that null.
      if (!connected) {
        // freeAndNil works through an array slot, so the cleared value has to be copied back into
        // the field.
        Object[] socketRef = new Object[] {this.FDataSocket};
        SBUtils.freeAndNil(socketRef);
        this.FDataSocket = (TElSocket) socketRef[0];
      }
    } else {
      // Without a listening socket the passive branch does nothing, so FDataSocket keeps whatever
      // value it had before.
      if (this.FDataListeningSocket != null) {
        // WaitForAndAcceptConnection
        try {
          this.FDataListeningSocket.accept(1, accSock);
          this.FDataSocket = ((TElSocket)accSock.value);
        } catch (Exception e) {
          // The default handler decides whether the accept failure is rethrown. If it is not
          // rethrown, the session simply has no data socket.
          if (SBBaseClasses.defaultExceptionHandler(e, "")) {
            throw e;
          } else {
            this.FDataSocket = null;
          }
        }
        // Speed limits and socket settings are applied only after accept, because the accepted
        // socket is a new object. In the active branch they are applied before connect instead.
        if (this.FDataSocket != null) {
          this.FDataSocket.setIncomingSpeedLimit(this.FIncomingSpeedLimit);
          this.FDataSocket.setOutgoingSpeedLimit(this.FOutgoingSpeedLimit);
          this.FDataSocket.applySettings(this.FOwner.getSocketSettings());
          // With quick disposal on, the listener is freed after the first accepted connection. A
          // later passive call then finds FDataListeningSocket null and leaves FDataSocket
          // untouched until a new listener is set.
          if (SBSimpleFTPSServer.G_FTPQuickListeningSocketDisposal) {
            Object[] socketRef = new Object[] {this.FDataListeningSocket};
            SBUtils.freeAndNil(socketRef);
            this.FDataListeningSocket = (TElSocket) socketRef[0];
          }
        }
      }
    }
    // This is reset on every call, even when the active connect failed or no connection was
    // accepted. Callers must check FDataSocket for null rather than rely on this flag.
    this.FCloseDataConnection = false;
  }

  public void setAllowAnonymous(boolean newAllowAnonymous) {
    this.FAllowAnonymous = newAllowAnonymous;
  }

  public void setAutoAdjustPortAddress(boolean newAutoAdjustPortAddress) {
    this.FAutoAdjustPortAddress = newAutoAdjustPortAddress;
  }

  /**
   * The path is trimmed by pathTrim, and an empty or null result becomes "/". After this setter
   * the current directory is never empty.
   */
  public final void setCurrentDirectory(String newCurrentDirectory) {
    this.FCurrentDirectory = SBStrUtils.pathTrim(newCurrentDirectory);
    if ((this.FCurrentDirectory == null) || (String.valueOf(this.FCurrentDirectory).length() == 0)) {
      this.FCurrentDirectory = "/";
    }
  }

  public void setDataPortRangeFrom(int newDataPortRangeFrom) {
    this.FDataPortRangeFrom = newDataPortRangeFrom;
  }

  public void setDataPortRangeTo(int newDataPortRangeTo) {
    this.FDataPortRangeTo = newDataPortRangeTo;
  }

  public void setFileSystemAdapter(TElCustomFileSystemAdapter newFileSystemAdapter) {
    this.FFileSystemAdapter = newFileSystemAdapter;
  }

  public void setHandshakeTimeout(int newHandshakeTimeout) {
    this.FHandshakeTimeout = newHandshakeTimeout;
  }

  public void setIncomingSpeedLimit(int newIncomingSpeedLimit) {
    this.FIncomingSpeedLimit = newIncomingSpeedLimit;
  }

  public void setListenAddress(String newListenAddress) {
    this.FListenAddress = newListenAddress;
  }

  /**
   * This copies the settings into the existing binding object instead of replacing the reference.
   * FLocalBinding must already be non-null, and the caller keeps ownership of newLocalBinding.
   */
  public final void setLocalBinding(TElClientSocketBinding newLocalBinding) {
    this.FLocalBinding.assign(newLocalBinding);
  }

  /**
   * Event setters copy the handler into the existing field object, so the field is never replaced
   * or set to null. Passing null throws NullPointerException, because fpcDeepCopy is called on the
   * argument.
   */
  public void setOnAuthAttempt(TSBSimpleFTPSServerAuthAttemptEvent handler) {
    handler.fpcDeepCopy(FOnAuthAttempt);
  }

  public void setOnBeforeChangeDirectory(TSBFTPSServerBeforeChangeDirectoryEvent handler) {
    handler.fpcDeepCopy(FOnBeforeChangeDirectory);
  }

  public void setOnBeforeFileList(TSBFTPSServerBeforeFileListEvent handler) {
    handler.fpcDeepCopy(FOnBeforeFileList);
  }

  public void setOnBeforeFileRename(TSBFTPSServerBeforeFileRenameEvent handler) {
    handler.fpcDeepCopy(FOnBeforeFileRename);
  }

  public void setOnBeforeFileRetrieve(TSBFTPSServerBeforeFileRetrieveEvent handler) {
    handler.fpcDeepCopy(FOnBeforeFileRetrieve);
  }

  public void setOnBeforeFileStore(TSBFTPSServerBeforeFileStoreEvent handler) {
    handler.fpcDeepCopy(FOnBeforeFileStore);
  }

  public void setOnBeforeMakeDirectory(TSBFTPSServerBeforeMakeDirectoryEvent handler) {
    handler.fpcDeepCopy(FOnBeforeMakeDirectory);
  }

  public void setOnBeforeRemoveDirectory(TSBFTPSServerBeforeRemoveDirectoryEvent handler) {
    handler.fpcDeepCopy(FOnBeforeRemoveDirectory);
  }

  public void setOnBeforeRemoveFile(TSBFTPSServerBeforeRemoveFileEvent handler) {
    handler.fpcDeepCopy(FOnBeforeRemoveFile);
  }

  public void setOnBeforeRequestFileInfo(TSBFTPSServerBeforeRequestFileInfoEvent handler) {
    handler.fpcDeepCopy(FOnBeforeRequestFileInfo);
  }

  public void setOnBeforeSendReply(TSBFTPSServerBeforeSendReplyEvent handler) {
    handler.fpcDeepCopy(FOnBeforeSendReply);
  }

  public void setOnCertificateValidate(TSBFTPSServerCertificateValidateEvent handler) {
    handler.fpcDeepCopy(FOnCertificateValidate);
  }

  public void setOnChangeDirectory(TSBFTPSServerChangeDirectoryEvent handler) {
    handler.fpcDeepCopy(FOnChangeDirectory);
  }

  public void setOnChangeDirectoryResult(TSBFTPSServerChangeDirectoryResultEvent handler) {
    handler.fpcDeepCopy(FOnChangeDirectoryResult);
  }

  public void setOnClose(TNotifyEvent handler) {
    handler.fpcDeepCopy(FOnClose);
  }

  public void setOnCommandProcessed(TSBFTPSServerCommandProcessedEvent handler) {
    handler.fpcDeepCopy(FOnCommandProcessed);
  }

  public void setOnCommandReceived(TSBFTPSServerCommandReceivedEvent handler) {
    handler.fpcDeepCopy(FOnCommandReceived);
  }

  public void setOnCommandUnhandled(TSBFTPSServerCommandUnhandledEvent handler) {
    handler.fpcDeepCopy(FOnCommandUnhandled);
  }

  public void setOnException(TSBFTPSServerExceptionEvent handler) {
    handler.fpcDeepCopy(FOnException);
  }

  public void setOnFileAllocate(TSBFTPSServerFileAllocateEvent handler) {
    handler.fpcDeepCopy(FOnFileAllocate);
  }

  public void setOnFileList(TSBFTPSServerFileListEvent handler) {
    handler.fpcDeepCopy(FOnFileList);
  }

  public void setOnFileListClose(TSBFTPSServerFileListCloseEvent handler) {
    handler.fpcDeepCopy(FOnFileListClose);
  }

  public void setOnFileListItem(TSBFTPSServerFileListItemEvent handler) {
    handler.fpcDeepCopy(FOnFileListItem);
  }

  public void setOnFileRename(TSBFTPSServerFileRenameEvent handler) {
    handler.fpcDeepCopy(FOnFileRename);
  }

  public void setOnFileRenameResult(TSBFTPSServerFileRenameResultEvent handler) {
    handler.fpcDeepCopy(FOnFileRenameResult);
  }

}
