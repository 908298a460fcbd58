package obnorix.FTPSServer;

import helpers.ArrayHelper;
import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElCustomCertStorage;
import obnorix.Base.TElDumper;
import obnorix.Base.TNotifyEvent;
import obnorix.Base.TSBBaseObject;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.Base.TSBInteger;
import obnorix.Base.TSBReceiveEvent;
import obnorix.Base.TSBSendEvent;
import obnorix.SSLServer.TElSSLServer;
import obnorix.SSLServer.TSBAuthenticationLevel;

/**
 * FTPS server state driven through events: FOnCmdReceive and FOnDataReceive supply incoming bytes,
 * and FOnCmdSend and FOnDataSend take outgoing ones, so the host performs all socket I/O.
 */
public class TElFTPSServer extends TSBBaseObject 
{
  protected TNotifyEvent FOnOpen = new TNotifyEvent();
  protected TSBReceiveEvent FOnCmdReceive = new TSBReceiveEvent();
  protected TSBSendEvent FOnCmdSend = new TSBSendEvent();
  protected TSBReceiveEvent FOnDataReceive = new TSBReceiveEvent();
  protected TSBSendEvent FOnDataSend = new TSBSendEvent();
  protected TNotifyEvent FOnAbortTransfer = new TNotifyEvent();
  protected TNotifyEvent FOnClose = new TNotifyEvent();

  protected TSBFTPSServerCommandReceivedEvent FOnCommandReceived = 
      new TSBFTPSServerCommandReceivedEvent();
  protected TSBFTPSServerCommandUnhandledEvent FOnCommandUnhandled = 
      new TSBFTPSServerCommandUnhandledEvent();
  protected TSBFTPSServerCommandProcessedEvent FOnCommandProcessed = 
      new TSBFTPSServerCommandProcessedEvent();
  protected TSBFTPSServerBeforeSendReplyEvent FOnBeforeSendReply = 
      new TSBFTPSServerBeforeSendReplyEvent();
  protected TSBFTPSServerDirectoryRequestEvent FOnMakeDirectoryRequest = 
      new TSBFTPSServerDirectoryRequestEvent();
  protected TSBFTPSServerDirectoryRequestEvent FOnChangeDirectoryRequest = 
      new TSBFTPSServerDirectoryRequestEvent();
  protected TSBFTPSServerDataPortChangeEvent FOnDataPortChange = 
      new TSBFTPSServerDataPortChangeEvent();
  protected TSBFTPSServerDataConnectionNeededEvent FOnDataConnectionNeeded = 
      new TSBFTPSServerDataConnectionNeededEvent();
  protected TSBFTPSServerDataConnectionCloseEvent FOnDataConnectionClose = 
      new TSBFTPSServerDataConnectionCloseEvent();
  protected TSBFTPSServerDirectoryRequestEvent FOnFileListRequest = 
      new TSBFTPSServerDirectoryRequestEvent();
  protected TSBFTPSServerFileListItemRequestEvent FOnFileListItemRequest = 
      new TSBFTPSServerFileListItemRequestEvent();
  protected TNotifyEvent FOnFileListCompleted = new TNotifyEvent();
  protected TSBFTPSServerFileRequestEvent FOnFileRetrieveRequest = 
      new TSBFTPSServerFileRequestEvent();
  protected TSBFTPSServerFileAllocateEvent FOnFileAllocate = 
      new TSBFTPSServerFileAllocateEvent();
  protected TSBFTPSServerFileRequestEvent FOnFileStoreRequest = 
      new TSBFTPSServerFileRequestEvent();
  protected TSBFTPSServerFileRequestEvent FOnFileAppendRequest = 
      new TSBFTPSServerFileRequestEvent();
  protected TSBFTPSServerFileInfoNeededEvent FOnFileInfoNeeded = 
      new TSBFTPSServerFileInfoNeededEvent();
  protected TSBFTPSServerFileRequestEvent FOnFileRemoveRequest = 
      new TSBFTPSServerFileRequestEvent();
  protected TSBFTPSServerFileRenameRequestEvent FOnFileRenameRequest = 
      new TSBFTPSServerFileRenameRequestEvent();
  protected TSBFTPSServerEstablishSecureConnectionEvent FOnEstablishSecureConnection = 
    new TSBFTPSServerEstablishSecureConnectionEvent();
  protected TSBFTPSServerExtPassiveModeRequestEvent FOnExtPassiveModeRequest = 
      new TSBFTPSServerExtPassiveModeRequestEvent();
  protected TSBFTPSServerCertificateValidateEvent FOnCertificateValidate = 
      new TSBFTPSServerCertificateValidateEvent();
  /**
   * These two start as empty arrays while the other spools start null; every length check in this
   * class treats a null array as length 0.
   */
  protected byte[] FCommandSpool = new byte[0];
  protected byte[] FReplySpool = new byte[0];
  /**
   * Each Len field counts the bytes in use; the array length is only capacity, so always read up
   * to the Len value, never array length.
   */
  protected byte[] FDataInSpool;
  protected int FDataInSpoolLen;
  protected byte[] FDataOutSpool;
  protected int FDataOutSpoolLen;
  protected byte[] FDataInSSLSpool;
  protected int FDataInSSLSpoolLen;
  protected byte[] FDataOutSSLSpool;
  protected int FDataOutSSLSpoolLen;
  protected byte[] FTmpBuffer;
  protected String FLastCommand;
  protected int FTransferBlockSize;
  protected boolean FImplicitSSL;
  protected boolean FControlChannelEncrypted;
  protected boolean FClearingControlChannel;
  protected boolean FDataChannelEncrypted;
  protected boolean FControlChannelClosed;
  protected TElSSLServer FCmdSSLServer;
  protected TElSSLServer FDataSSLServer;
  protected TElFTPSServerMessageTable FMessageTable;
  protected TElSSLServer FTplServer;
  protected boolean FReplySent;
  protected boolean FAuthenticated;

  /**
   * Pulls control-channel input. In plain mode it appends up to 256 bytes to FCommandSpool; in
   * encrypted mode it drives FCmdSSLServer. It calls close() once the control channel is marked
   * closed.
   */
  public final void readCommandData() {
    TSBInteger lenSpooled = new TSBInteger();
    byte[] lpbParam = new byte[0];

    if ((SBDumper.Dumper != null) && 
      (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
    {
      String[] text = new String[1];
      ArrayHelper.initStrings(text, 0);
      text[0] = "";
      ArrayHelper.concat(text, "ControlChannelEncrypted: ", SBUtils.sbBoolToStr(FControlChannelEncrypted));
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "FTPSServer", "SBFTPSServer", "TElFTPSServer", "ReadCommandData", text[0]);
    }

    if (!FControlChannelEncrypted) 
    {
      // read at most 256 bytes of plain command data at a time
      TSBInteger.assign(256).fpcDeepCopy(lenSpooled);
      // Captured before the read so new bytes are appended at the old end. With 10 bytes spooled
      // and 40 received, the copy starts at offset 10 and the spool becomes 50.
      int oldSpoolLen = (FCommandSpool != null) ? FCommandSpool.length : 0;
      byte[] lpRecvBuffer = (byte[])ArrayHelper.resizeArray(lpbParam, new byte[TSBInteger.assign(lenSpooled)], false, true);
      // lenSpooled goes in as the 256-byte limit and comes back as the count actually received.
      FOnCmdReceive.invoke(this, lpRecvBuffer, TSBInteger.assign(lenSpooled), lenSpooled);

      // A count of zero or less leaves FCommandSpool unchanged.
      if (TSBInteger.greater(lenSpooled, 0)) 
      {
        FCommandSpool = (byte[])ArrayHelper.resizeArray(FCommandSpool, new byte[TSBInteger.assign(TSBInteger.plus(oldSpoolLen, lenSpooled))], false, true);
        SBUtils.sbMove(lpRecvBuffer, 0, FCommandSpool, oldSpoolLen, TSBInteger.assign(lenSpooled));
      }

      if (SBDumper.Dumper != null && 
        SBDumper.Dumper.getLevel().fpcOrdinal() != 0 && (TSBInteger.greater(lenSpooled, 0)))
      {
        String[] text = new String[1];
        ArrayHelper.initStrings(text, 0);
        text[0] = "";
        String[] parts = new String[3];
        ArrayHelper.initStrings(parts, 0);
        parts[0] = "FTPSServer: received raw (non-SSL) CMD data: ";
        parts[1] = SBStrUtils.intToStr(lenSpooled.value);
        parts[2] = " bytes";
        ArrayHelper.concatAll(text, parts);
        SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "FTPSServer", "SBFTPSServer", "TElFTPSServer", "ReadCommandData", text[0]);
        // Dumps only the bytes appended by this call.
        SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, "FTPSServer", "SBFTPSServer", "TElFTPSServer", "ReadCommandData", FCommandSpool, oldSpoolLen, TSBInteger.assign(lenSpooled));
      }
    }
    else 
    {
      // Once a pending clear finds the SSL server inactive, the control channel drops back to
      // plain. This call then reads nothing, and the next call reads plain data.
      if (FClearingControlChannel && !FCmdSSLServer.getActive()) 
      {
        Object[] temp_0 = new Object[] { FCmdSSLServer };
        SBUtils.freeAndNil(temp_0);
        FCmdSSLServer = (TElSSLServer) temp_0[0];
        FControlChannelEncrypted = false;
        FClearingControlChannel = false;
        // Returns before the closed check below, so close() is not reached on this path.
        return;
      }
      FCmdSSLServer.dataAvailable();
      if (FControlChannelClosed) 
      {
        // The SSL session is closed before the object is freed; encryption is then marked off
        // before close() runs.
        FCmdSSLServer.close(true);
        Object[] temp_1 = new Object[] { FCmdSSLServer };
        SBUtils.freeAndNil(temp_1);
        FCmdSSLServer = (TElSSLServer) temp_1[0];
        FControlChannelEncrypted = false;
      }
    }
    if (FControlChannelClosed) 
       close();
  }

  /**
   * Appends at most one transfer block per call, and only while the relevant spool holds fewer
   * than eight blocks. With a block size of 4096, reading stops once 32768 bytes are queued.
   */
  public final void receiveData() {
    TSBInteger lenReceived = new TSBInteger();
    int oldSpoolLen;

    // data is only read while the spool holds less than eight transfer blocks
    if (!FDataChannelEncrypted && 
      (FTransferBlockSize << 3) > FDataInSpoolLen) 
    {
      if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
      {
        SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "FTPSServer", "SBFTPSServer", 
          "TElFTPSServer", "ReceiveData", "DataInSpool:");
        SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, "FTPSServer", "SBFTPSServer", 
          "TElFTPSServer", "ReceiveData", FDataInSpool, 0, FDataInSpoolLen);
      }
    }
    else if (FDataChannelEncrypted && 
      (FTransferBlockSize << 3) > FDataInSSLSpoolLen) 
    {
      if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
      {
        SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "FTPSServer", "SBFTPSServer", 
          "TElFTPSServer", "ReceiveData", "DataInSSLSpool:");
        SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, "FTPSServer", "SBFTPSServer", 
          "TElFTPSServer", "ReceiveData", FDataInSSLSpool, 0, FDataInSSLSpoolLen);
      }
    }
    // Same condition as the logging branch above; the two must stay in sync or the dump will
    // describe a read that does not happen.
    if (!FDataChannelEncrypted && 
      (FTransferBlockSize << 3) > FDataInSpoolLen) 
    {
      oldSpoolLen = FDataInSpoolLen;
      if (((FTmpBuffer != null) ? FTmpBuffer.length : 0) < FTransferBlockSize) 
      {
        // Grows to the larger of one block or current length plus 16 KiB. With an empty buffer and
        // 4096-byte blocks this gives 16384.
        FTmpBuffer = (byte[])ArrayHelper.resizeArray(FTmpBuffer, new byte[(int)SBUtils.max((long) FTransferBlockSize, (FTmpBuffer != null ? FTmpBuffer.length : 0) + 16 * 1024)], false, true);
      }
      // The handler may fill at most FTransferBlockSize bytes and reports the actual count in
      // lenReceived.
      FOnDataReceive.invoke(this, FTmpBuffer, FTransferBlockSize, lenReceived);
      if (TSBInteger.greater(lenReceived, 0))
      {
        // Growth is the larger of the needed size or capacity plus 16 KiB, which avoids a resize
        // on every read. With 16000 of 16384 bytes used and 1000 received, the needed 17000
        // becomes 32768.
        if (TSBInteger.lower(TSBInteger.assign(FDataInSpool != null ? FDataInSpool.length : 0), TSBInteger.plus(oldSpoolLen, lenReceived))) 
          FDataInSpool = (byte[])ArrayHelper.resizeArray(FDataInSpool, new byte[(int)SBUtils.max(TSBInteger.assign_2(TSBInteger.plus(oldSpoolLen, lenReceived)), (FDataInSpool != null ? FDataInSpool.length : 0) + 16 * 1024)], false, true);
        SBUtils.sbMove(FTmpBuffer, 0, FDataInSpool, oldSpoolLen, TSBInteger.assign(lenReceived));
        // Only the length moves; bytes past it in the array are stale.
        FDataInSpoolLen = TSBInteger.assign(TSBInteger.plus(oldSpoolLen, lenReceived));
      }
    }
    else if (FDataChannelEncrypted && 
      (FTransferBlockSize << 3) > FDataInSSLSpoolLen) 
    {
      // While encrypted, received bytes queue in FDataInSSLSpool, and FDataInSpool is left
      // untouched.
      oldSpoolLen = FDataInSSLSpoolLen;
      if (((FTmpBuffer != null) ? FTmpBuffer.length : 0) < FTransferBlockSize) 
      {
        FTmpBuffer = (byte[])ArrayHelper.resizeArray(FTmpBuffer, new byte[(int)SBUtils.max((long) FTransferBlockSize, (FTmpBuffer != null ? FTmpBuffer.length : 0) + 16 * 1024)], false, true);
      }
      FOnDataReceive.invoke(this, FTmpBuffer, FTransferBlockSize, lenReceived);
      if (TSBInteger.greater(lenReceived, 0)) 
      {
        if (TSBInteger.lower(TSBInteger.assign(FDataInSSLSpool != null ? FDataInSSLSpool.length : 0), TSBInteger.plus(oldSpoolLen, lenReceived))) 
          FDataInSSLSpool = (byte[])ArrayHelper.resizeArray(FDataInSSLSpool, new byte[(int)SBUtils.max(TSBInteger.assign_2(TSBInteger.plus(oldSpoolLen, lenReceived)), (FDataInSSLSpool != null ? FDataInSSLSpool.length : 0) + 16 * 1024)], false, true);
        SBUtils.sbMove(FTmpBuffer, 0, FDataInSSLSpool, oldSpoolLen, TSBInteger.assign(lenReceived));
        FDataInSSLSpoolLen = TSBInteger.assign(TSBInteger.plus(oldSpoolLen, lenReceived));
      }
    }
  }

  /**
   * Looks up the message by reply code and command. It then substitutes %cmd% and %param%, and
   * only when stringIndexOf returns 1 or more.
   */
  public final void sendCommandReply(String command, String parameters, int replyCode) {
    if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
    {
      String[] commandText = new String[1];
      ArrayHelper.initStrings(commandText, 0);
      commandText[0] = "";
      ArrayHelper.concat(commandText, "Command: ", command);
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "FTPSServer", "SBFTPSServer", 
        "TElFTPSServer", "SendCommandReply", commandText[0]);
      String[] parametersText = new String[1];
      ArrayHelper.initStrings(parametersText, 0);
      parametersText[0] = "";
      ArrayHelper.concat(parametersText, "Parameters: ", parameters);
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "FTPSServer", "SBFTPSServer", 
        "TElFTPSServer", "SendCommandReply", parametersText[0]);
      String[] replyText = new String[1];
      ArrayHelper.initStrings(replyText, 0);
      replyText[0] = "";
      ArrayHelper.concat(replyText, "Reply: ", SBStrUtils.intToStr(replyCode));
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "FTPSServer", "SBFTPSServer", 
        "TElFTPSServer", "SendCommandReply", replyText[0]);
    }
    String msg = FMessageTable.getMessage(replyCode, command);
    if (SBStrUtils.stringIndexOf(msg, "%cmd%") >= 1) 
       msg = SBStrUtils.stringReplace(msg, "%cmd%", command);
    if (SBStrUtils.stringIndexOf(msg, "%param%") >= 1) 
       msg = SBStrUtils.stringReplace(msg, "%param%", parameters);
    sendReply(replyCode, msg, command, false);
  }

  /**
   * FReplySent is cleared first, so sendReply always sees it false here. The reply is attributed
   * to FLastCommand.
   */
  public final void sendCustomReply(int replyCode, String message) {
    if (FReplySent)  FReplySent = false;
    sendReply(replyCode, message, FLastCommand, false);
  }

  /**
   * Flushes the data output spools. Each length is reset to 0 after handing off, and the arrays
   * are kept for reuse.
   */
  public final void sendData() {
    if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
    {
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "FTPSServer", "SBFTPSServer", 
        "TElFTPSServer", "SendData", "DataOutSpool:");
      SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, "FTPSServer", "SBFTPSServer", 
        "TElFTPSServer", "SendData", FDataOutSpool, 0, FDataOutSpoolLen);
    }
    if (!FDataChannelEncrypted) 
    {
      if (FDataOutSpoolLen > 0) 
      {
        // Only the first FDataOutSpoolLen bytes are passed, since the array may be larger than its
        // used part.
        FOnDataSend.invoke(this, SBUtils.cloneArray(FDataOutSpool, 0, FDataOutSpoolLen));
        FDataOutSpoolLen = 0;
      }
    }
    else 
    {
      if (FDataOutSpoolLen > 0) 
      {
        // Plain bytes go to the data SSL server before FDataOutSSLSpool is flushed, so anything
        // that call leaves in the SSL spool is sent in this same pass.
        FDataSSLServer.sendData(FDataOutSpool, 0, FDataOutSpoolLen);
        FDataOutSpoolLen = 0;
      }
      if (FDataOutSSLSpoolLen > 0) 
      {
        FOnDataSend.invoke(this, SBUtils.cloneArray(FDataOutSSLSpool, 0, FDataOutSSLSpoolLen));
        FDataOutSSLSpoolLen = 0;
      }
    }
  }

  /**
   * Hands the whole reply spool to FOnCmdSend in one call, then starts a new empty spool; no
   * partial send is tracked.
   */
  public final void sendReplyData() {
    if ((FReplySpool != null ? FReplySpool.length : 0) > 0) 
    {
      FOnCmdSend.invoke(this, FReplySpool);
      FReplySpool = new byte[0];
    }
  }

  public void setAuthenticated(boolean value) {
    FAuthenticated = value;
  }

  /**
   * SSL settings are stored on FTplServer, not on FCmdSSLServer or FDataSSLServer directly.
   */
  public final void setAuthenticationLevel(TSBAuthenticationLevel value) {
    FTplServer.setAuthenticationLevel(value);
  }

  public final void setCertStorage(TElCustomCertStorage value) {
    FTplServer.setCertStorage(value);
  }

  public final void setCipherSuite(short index, boolean value) {
    FTplServer.setCipherSuite(index, value);
  }

  public final void setCipherSuitePriority(short index, int value) {
    FTplServer.setCipherSuitePriority(index, value);
  }

  public final void setClientAuthentication(boolean value) {
    FTplServer.setClientAuthentication(value);
  }

  public final void setClientCertStorage(TElCustomCertStorage value) {
    FTplServer.setClientCertStorage(value);
  }

  public final void setCompressionAlgorithm(short index, boolean value) {
    FTplServer.setCompressionAlgorithm(index, value);
  }

  public final void setForceCertificateChain(boolean value) {
    FTplServer.setForceCertificateChain(value);
  }

  public void setImplicitSSL(boolean value) {
    FImplicitSSL = value;
  }

  public void setMessageTable(TElFTPSServerMessageTable value) {
    FMessageTable = value;
  }

  /**
   * Each event setter copies the handler into the existing event field rather than replacing the
   * field. A null value throws NullPointerException.
   */
  public void setOnAbortTransfer(TNotifyEvent value) {
    value.fpcDeepCopy(FOnAbortTransfer);
  }

  public void setOnBeforeSendReply(TSBFTPSServerBeforeSendReplyEvent value) {
    value.fpcDeepCopy(FOnBeforeSendReply);
  }

  public void setOnCertificateValidate(TSBFTPSServerCertificateValidateEvent value) {
    value.fpcDeepCopy(FOnCertificateValidate);
  }

  public void setOnChangeDirectoryRequest(TSBFTPSServerDirectoryRequestEvent value) {
    value.fpcDeepCopy(FOnChangeDirectoryRequest);
  }

  public void setOnClose(TNotifyEvent value) {
    value.fpcDeepCopy(FOnClose);
  }

  public void setOnCmdReceive(TSBReceiveEvent value) {
    value.fpcDeepCopy(FOnCmdReceive);
  }

  public void setOnCmdSend(TSBSendEvent value) {
    value.fpcDeepCopy(FOnCmdSend);
  }

  public void setOnCommandProcessed(TSBFTPSServerCommandProcessedEvent value) {
    value.fpcDeepCopy(FOnCommandProcessed);
  }

  public void setOnCommandReceived(TSBFTPSServerCommandReceivedEvent value) {
    value.fpcDeepCopy(FOnCommandReceived);
  }

  public void setOnCommandUnhandled(TSBFTPSServerCommandUnhandledEvent value) {
    value.fpcDeepCopy(FOnCommandUnhandled);
  }

  public void setOnDataConnectionClose(TSBFTPSServerDataConnectionCloseEvent value) {
    value.fpcDeepCopy(FOnDataConnectionClose);
  }

  public void setOnDataConnectionNeeded(TSBFTPSServerDataConnectionNeededEvent value) {
    value.fpcDeepCopy(FOnDataConnectionNeeded);
  }

  public void setOnDataPortChange(TSBFTPSServerDataPortChangeEvent value) {
    value.fpcDeepCopy(FOnDataPortChange);
  }

  public void setOnDataReceive(TSBReceiveEvent value) {
    value.fpcDeepCopy(FOnDataReceive);
  }

  public void setOnDataSend(TSBSendEvent value) {
    value.fpcDeepCopy(FOnDataSend);
  }

  public void setOnEstablishSecureConnection(TSBFTPSServerEstablishSecureConnectionEvent value) {
    value.fpcDeepCopy(FOnEstablishSecureConnection);
  }

  public void setOnExtPassiveModeRequest(TSBFTPSServerExtPassiveModeRequestEvent value) {
    value.fpcDeepCopy(FOnExtPassiveModeRequest);
  }

  public void setOnFileAllocate(TSBFTPSServerFileAllocateEvent value) {
    value.fpcDeepCopy(FOnFileAllocate);
  }

  public void setOnFileAppendRequest(TSBFTPSServerFileRequestEvent value) {
    value.fpcDeepCopy(FOnFileAppendRequest);
  }

  public void setOnFileInfoNeeded(TSBFTPSServerFileInfoNeededEvent value) {
    value.fpcDeepCopy(FOnFileInfoNeeded);
  }

  public void setOnFileListCompleted(TNotifyEvent value) {
    value.fpcDeepCopy(FOnFileListCompleted);
  }

  public void setOnFileListItemRequest(TSBFTPSServerFileListItemRequestEvent value) {
    value.fpcDeepCopy(FOnFileListItemRequest);
  }

  public void setOnFileListRequest(TSBFTPSServerDirectoryRequestEvent value) {
    value.fpcDeepCopy(FOnFileListRequest);
  }

  public void setOnFileRemoveRequest(TSBFTPSServerFileRequestEvent value) {
    value.fpcDeepCopy(FOnFileRemoveRequest);
  }

  public void setOnFileRenameRequest(TSBFTPSServerFileRenameRequestEvent value) {
    value.fpcDeepCopy(FOnFileRenameRequest);
  }

  public void setOnFileRetrieveRequest(TSBFTPSServerFileRequestEvent value) {
    value.fpcDeepCopy(FOnFileRetrieveRequest);
  }

  public void setOnFileStoreRequest(TSBFTPSServerFileRequestEvent value) {
    value.fpcDeepCopy(FOnFileStoreRequest);
  }

  public void setOnMakeDirectoryRequest(TSBFTPSServerDirectoryRequestEvent value) {
    value.fpcDeepCopy(FOnMakeDirectoryRequest);
  }

  public void setOnOpen(TNotifyEvent value) {
    value.fpcDeepCopy(FOnOpen);
  }

}
