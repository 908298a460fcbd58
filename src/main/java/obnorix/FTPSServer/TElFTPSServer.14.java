package obnorix.FTPSServer;

import runtime.ArrayHelper;
import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TNotifyEvent;
import obnorix.Base.TSBBaseObject;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.Base.TSBInteger;
import obnorix.Base.TSBReceiveEvent;
import obnorix.Base.TSBSendEvent;
import obnorix.SSLCommon.TSBSSLRemoteDecryptEvent;
import obnorix.SSLCommon.TSBSSLRemoteSignEvent;
import obnorix.SSLServer.TElSSLServer;
import obnorix.SSLServer.TElSessionPool;

/**
  *  The TElFTPSServer class is a server-side implementation of FTPS protocol
  *
  */
public class TElFTPSServer extends TSBBaseObject
{
  /**
   *  Underlying SSL server; protocol versions and the session pool are delegated to it
   * 
   */
  protected TElSSLServer FTplServer;

  /**
   * Versions are stored on the underlying SSL server only, not on this object.
   */
  public final void setVersions(short versions)
  {
    FTplServer.setVersions(versions);
  }

  /**
   * While set, file data is not requested; list items are spooled instead.
   */
  protected boolean FListInProgress;


  /**
   * Set once the list item handler returns a nonzero result; no further items are requested after
   * that.
   */
  protected boolean FListCompleted;


  protected boolean FTransferSizeKnown;


  protected boolean FTransferDataFinished;


  protected boolean FTransferAborted;


  protected long FTransferProgress;


  /**
   * Meaningful as a total only when FTransferSizeKnown is set; at the end of a transfer it is set
   * equal to FTransferProgress.
   */
  protected long FTransferSize;


  /**
   *  This event is fired when the transfer needs the next portion of data to send 
   * 
   */
  protected TSBReceiveEvent FOnTransferDataNeeded = new TSBReceiveEvent();

  /**
   *  This event is fired when internal transfer data buffer contains next portion of data 
   * 
   */
  protected TSBSendEvent FOnTransferDataAvailable = new TSBSendEvent();

  /**
   *  This event is fired during data transfer to inform end-user of the file transfer process state 
   * 
   */
  protected TSBFTPSServerTransferProgressEvent FOnTransferProgress = new TSBFTPSServerTransferProgressEvent();

  /**
   *  This event is fired as soon as file download or upload is completed 
   * 
   */
  protected TNotifyEvent FOnTransferCompleted = new TNotifyEvent();

  protected TSBFTPSServerUsernameReceivedEvent FOnUsernameReceived = new TSBFTPSServerUsernameReceivedEvent();

  protected TSBFTPSServerPasswordAuthEvent FOnPasswordAuth = new TSBFTPSServerPasswordAuthEvent();

  protected TSBFTPSServerDirectoryRequestEvent FOnWorkingDirectoryRequest = new TSBFTPSServerDirectoryRequestEvent();

  protected TSBFTPSServerDirectoryRequestEvent FOnRemoveDirectoryRequest = new TSBFTPSServerDirectoryRequestEvent();

  protected TSBFTPSServerRestartTransferRequestEvent FOnRestartTransferRequest = new TSBFTPSServerRestartTransferRequestEvent();

  protected TSBFTPSServerPassiveModeRequestEvent FOnPassiveModeRequest = new TSBFTPSServerPassiveModeRequestEvent();

  /**
   *  This event is fired to prepare each file list item of a LIST, NLST or MLSD reply 
   * 
   */
  protected TSBFTPSServerFileListItemRequestEvent FOnFileListItemRequest = new TSBFTPSServerFileListItemRequestEvent();

  /**
   *  This event is fired as soon as all list items are processed 
   * 
   */
  protected TNotifyEvent FOnFileListCompleted = new TNotifyEvent();

  protected TSBFTPSServerInformationRequestEvent FOnStatusRequest = new TSBFTPSServerInformationRequestEvent();

  protected TSBFTPSServerHostRequestEvent FOnHostRequest = new TSBFTPSServerHostRequestEvent();

  protected TSBFTPSServerSiteCommandEvent FOnSiteCommand = new TSBFTPSServerSiteCommandEvent();

  protected TSBSSLRemoteSignEvent FOnRemoteSign = new TSBSSLRemoteSignEvent();

  protected TSBSSLRemoteDecryptEvent FOnRemoteDecrypt = new TSBSSLRemoteDecryptEvent();

  /**
   * The field object is never replaced by these setters, so it is never null; only its contents
   * change.
   */
  public void setOnPassiveModeRequest(TSBFTPSServerPassiveModeRequestEvent value)
  {
    value.fpcDeepCopy(FOnPassiveModeRequest);
  } // TElFTPSServer.set_OnPassiveModeRequest

  public void setOnPasswordAuth(TSBFTPSServerPasswordAuthEvent value)
  {
    value.fpcDeepCopy(FOnPasswordAuth);
  } // TElFTPSServer.set_OnPasswordAuth

  public void setOnRemoteDecrypt(TSBSSLRemoteDecryptEvent value)
  {
    value.fpcDeepCopy(FOnRemoteDecrypt);
  } // TElFTPSServer.set_OnRemoteDecrypt

  public void setOnRemoteSign(TSBSSLRemoteSignEvent value)
  {
    value.fpcDeepCopy(FOnRemoteSign);
  } // TElFTPSServer.set_OnRemoteSign

  public void setOnRemoveDirectoryRequest(TSBFTPSServerDirectoryRequestEvent value)
  {
    value.fpcDeepCopy(FOnRemoveDirectoryRequest);
  } // TElFTPSServer.set_OnRemoveDirectoryRequest

  public void setOnRestartTransferRequest(TSBFTPSServerRestartTransferRequestEvent value)
  {
    value.fpcDeepCopy(FOnRestartTransferRequest);
  } // TElFTPSServer.set_OnRestartTransferRequest

  public void setOnSiteCommand(TSBFTPSServerSiteCommandEvent value)
  {
    value.fpcDeepCopy(FOnSiteCommand);
  } // TElFTPSServer.set_OnSiteCommand

  public void setOnStatusRequest(TSBFTPSServerInformationRequestEvent value)
  {
    value.fpcDeepCopy(FOnStatusRequest);
  } // TElFTPSServer.set_OnStatusRequest

  /**
   *  This event is fired as soon as file download or upload is completed 
   * 
   */
  public void setOnTransferCompleted(TNotifyEvent value)
  {
    value.fpcDeepCopy(FOnTransferCompleted);
  } // TElFTPSServer.set_OnTransferCompleted

  /**
   *  This event is fired when internal transfer data buffer contains next portion of data 
   * 
   */
  public void setOnTransferDataAvailable(TSBSendEvent value)
  {
    value.fpcDeepCopy(FOnTransferDataAvailable);
  } // TElFTPSServer.set_OnTransferDataAvailable

  /**
   *  This event is fired when the transfer needs the next portion of data to send 
   * 
   */
  public void setOnTransferDataNeeded(TSBReceiveEvent value)
  {
    value.fpcDeepCopy(FOnTransferDataNeeded);
  } // TElFTPSServer.set_OnTransferDataNeeded

  /**
   *  This event is fired during data transfer to inform end-user of the file transfer process state 
   * 
   */
  public void setOnTransferProgress(TSBFTPSServerTransferProgressEvent value)
  {
    value.fpcDeepCopy(FOnTransferProgress);
  } // TElFTPSServer.set_OnTransferProgress

  public void setOnUsernameReceived(TSBFTPSServerUsernameReceivedEvent value)
  {
    value.fpcDeepCopy(FOnUsernameReceived);
  } // TElFTPSServer.set_OnUsernameReceived

  public void setOnVirtualHostRequest(TSBFTPSServerHostRequestEvent value)
  {
    value.fpcDeepCopy(FOnHostRequest);
  } // TElFTPSServer.set_OnVirtualHostRequest

  public void setOnWorkingDirectoryRequest(TSBFTPSServerDirectoryRequestEvent value)
  {
    value.fpcDeepCopy(FOnWorkingDirectoryRequest);
  } // TElFTPSServer.set_OnWorkingDirectoryRequest

  /**
   * Grows on demand; only the first FTransferSpoolLen bytes hold data.
   */
  protected byte[] FTransferSpool;

  protected int FTransferSpoolLen;

  protected int FDataOutSpoolLen;

  protected byte[] FTmpBuffer;

  protected String FSystemType;

  protected String FLastCommand;

  protected String FLastTransferCommand;

  protected boolean FDownloadInProgress;

  protected boolean FUploadInProgress;

  /**
   *  The size of a single data block requested from the application during transfers 
   * 
   */
  protected int FTransferBlockSize;

  /**
   *  Maximum number of list items added to the transfer spool per TransferDataNeeded call 
   * 
   */
  protected int FTransferListItems;

  protected int FSecurityOptions;

  /**
   *  The status of the data channel connection 
   * 
   */
  protected TSBFTPSInternalConnectionStatus FDataChannelStatus;

  protected int FMLSDFileAttributes;

  protected TElFTPSServerFileInfo FTemporaryFileInfo;

  protected boolean FUseUTF8;

  /**
   *  Reset to zero after each completed transfer 
   * 
   */
  protected long FAllocateSize;

  /**
   *  Additional security options 
   * 
   */
  public void setSecurityOptions(int value)
  {
    FSecurityOptions = value;
  } // TElFTPSServer.set_SecurityOptions

  /**
   *  Sets the TLS session resumption pool of the underlying SSL server 
   * 
   */
  public final void setSessionPool(TElSessionPool value)
  {
    FTplServer.setSessionPool(value);
  } // TElFTPSServer.set_SessionPool

  /**
   *  Sets the String that identifies the operating system of the FTPS-server. 
   * 
   */
  public void setSystemType(String value)
  {
    FSystemType = value;
  } // TElFTPSServer.set_SystemType

  /**
   *  The size of a single data block requested from the application during transfers 
   * 
   */
  public void setTransferBlockSize(int value)
  {
    FTransferBlockSize = value;
  } // TElFTPSServer.set_TransferBlockSize

  /**
   *  Sets whether UTF-8 is used 
   * 
   */
  public void setUseUTF8(boolean value)
  {
    FUseUTF8 = value;
  } // TElFTPSServer.set_UseUTF8

  public final void transferCompleted()
  {
    // The completion handler runs before the reply is sent to the client.
    if (FOnTransferCompleted.method.target != null) /*Event*/
    {
      FOnTransferCompleted.invoke(this);
    }
    if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
    {
      // the message is built in msg[0]
      String[] msg = new String[1];
      ArrayHelper.initStringArray(msg, 0);
      msg[0] = "";
      ArrayHelper.concatTo(msg, "LastTransferCommand: ", FLastTransferCommand);
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "FTPSServer", "SBFTPSServer", "TElFTPSServer","TransferCompleted", msg[0]);
    }
    switch (SBUtils.compareStr(FLastTransferCommand, "LIST"))
    {
      // For LIST, NLST and MLSD, both the download and listing flags are cleared before the 226
      // reply, and the list completion event follows the reply.
      case 0:
        FDownloadInProgress = false;
        FListInProgress = false;
        sendCommandReply("LIST", "", 226);
        if (FOnFileListCompleted.method.target != null) /*Event*/
        {
          FOnFileListCompleted.invoke(this);
        }
        break;
      default:
        switch (SBUtils.compareStr(FLastTransferCommand, "NLST"))
        {
          case 0:
            FDownloadInProgress = false;
            FListInProgress = false;
            sendCommandReply("NLST", "", 226);
            if (FOnFileListCompleted.method.target != null) /*Event*/
            {
              FOnFileListCompleted.invoke(this);
            }
            break;
          default:
            switch (SBUtils.compareStr(FLastTransferCommand, "MLSD"))
            {
              case 0:
                FDownloadInProgress = false;
                FListInProgress = false;
                sendCommandReply("MLSD", "", 226);
                if (FOnFileListCompleted.method.target != null) /*Event*/
                {
                  FOnFileListCompleted.invoke(this);
                }
                break;
              default:
                switch (SBUtils.compareStr(FLastTransferCommand, "RETR"))
                {
                  // RETR clears only the download flag and STOR only the upload flag.
                  case 0:
                    FDownloadInProgress = false;
                    sendCommandReply("RETR", "", 226);
                    break;
                  default:
                    switch (SBUtils.compareStr(FLastTransferCommand, "STOR"))
                    {
                      case 0:
                        FUploadInProgress = false;
                        sendCommandReply("STOR", "", 226);
                        break;
                      default:
                        // Any other transfer command clears all three flags and answers 250 under
                        // the last command received, not the last transfer command.
                        FUploadInProgress = false;
                        FDownloadInProgress = false;
                        FListInProgress = false;
                        sendCommandReply(FLastCommand, "", 250);
                        break;
                    }
                    break;
                }
                break;
            }
            break;
        }
        break;
    }
    // Runs after every branch, so the allocation size never carries over to the next transfer.
    FAllocateSize = 0;
  } // TElFTPSServer.TransferCompleted

  public final void transferDataAvailable()
  {
    TSBBoolean abort = new TSBBoolean();
    if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
    {
      String[] msg = new String[1];
      ArrayHelper.initStringArray(msg, 0);
      msg[0] = "";
      ArrayHelper.concatTo(msg, "DataChannelStatus: ", SBStrUtils.intToStr(FDataChannelStatus.fpcOrdinal()));
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "FTPSServer", "SBFTPSServer", "TElFTPSServer","TransferDataAvailable", msg[0]);
    }
    // Data channel statuses with ordinals 4 and 5 are treated as an abort, so the pending data is
    // processed as the final portion.
    TSBBoolean.assign((FDataChannelStatus.fpcOrdinal() == 5)).fpcDeepCopy(abort);
    TSBBoolean.assign(TSBBoolean.or(abort, (FDataChannelStatus.fpcOrdinal() == 4))).fpcDeepCopy(abort);
    processTransferData(TSBBoolean.assign(abort));
    if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
    {
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "FTPSServer", "SBFTPSServer", "TElFTPSServer","TransferDataAvailable", "TransferSpool: ");
      SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, "FTPSServer", "SBFTPSServer", "TElFTPSServer","TransferDataAvailable", FTransferSpool,  0, FTransferSpoolLen);
    }
    if (FTransferSpoolLen > 0)
    {
      FOnTransferDataAvailable.invoke(this, SBUtils.cloneArray(FTransferSpool, 0, FTransferSpoolLen));
      // The spool is emptied after the handler receives it, so the same bytes are never delivered
      // twice.
      FTransferSpoolLen = 0;
    }
    if (TSBBoolean.assign(abort))
    {
      // On abort the total size is fixed at the progress so far, so progress reports show the
      // transfer as complete.
      FTransferSize = FTransferProgress;
      FTransferSizeKnown = true;
      if (FTransferSpoolLen == 0)
      {
        FTransferDataFinished = true;
      }
    }
    if (FOnTransferProgress.method.target != null) /*Event*/
    {
      // The abort holder is reused and reset to false, so a progress handler that leaves it
      // untouched never aborts; setting it marks the transfer aborted.
      TSBBoolean.assign(false).fpcDeepCopy(abort);
      FOnTransferProgress.invoke(this, FTransferProgress, FTransferSize,  abort);
      if (TSBBoolean.assign(abort))
      {
        FTransferAborted = true;
      }
    }
  } // TElFTPSServer.TransferDataAvailable

  public final void transferDataFinished()
  {
    // The remaining data is processed as final before the total size is fixed at the progress
    // reached.
    processTransferData(true);
    FTransferSize = FTransferProgress;
    FTransferSizeKnown = true;
    FTransferDataFinished = true;
  } // TElFTPSServer.TransferDataFinished

  public final void transferDataNeeded()
  {
    TSBBoolean abort = new TSBBoolean();
    TSBInteger r = new TSBInteger();
    TSBInteger len = new TSBInteger();
    String line;
    byte[] line_bytes;
    int i;
    if (FListInProgress && !FListCompleted)
    {
      // At most FTransferListItems items are spooled per call; if the limit is reached before the
      // handler ends the list, later calls continue it.
      int count = FTransferListItems;
      for(i = 1; i <= count; i++)
      {
        // Each item starts with r preset to 104448, and any nonzero r ends the listing, so the
        // handler must set r to 0 for every item it supplies; an item whose r stays nonzero is not
        // written.
        TSBInteger.assign(104448).fpcDeepCopy(r);
        // Included attributes are reset before every item, so changes a handler makes to them do
        // not carry over.
        FTemporaryFileInfo.setIncludedAttributes(FMLSDFileAttributes);
        FOnFileListItemRequest.invoke(this, FTemporaryFileInfo,  r);
        if (!TSBInteger.equal(r, 0))
        {
          FListCompleted = true;
          break;
        }
        switch (SBUtils.compareStr(FLastTransferCommand, "LIST"))
        {
          case 0:
            line_bytes = convertStringFromLocal(listLineForFile(FTemporaryFileInfo));
            break;
          default:
            switch (SBUtils.compareStr(FLastTransferCommand, "NLST"))
            {
              case 0:
                String[] nameLine = new String[1];
                ArrayHelper.initStringArray(nameLine, 0);
                nameLine[0] = "";
                ArrayHelper.concatTo(nameLine, FTemporaryFileInfo.getName(), "\r\n");
                line = nameLine[0];
                line_bytes = convertStringFromLocal(line);
                break;
              default:
                switch (SBUtils.compareStr(FLastTransferCommand, "MLSD"))
                {
                  case 0:
                    line = mListLineForFile(FTemporaryFileInfo);
                    line_bytes = convertStringFromLocal(line);
                    break;
                  default:
                    // A list in progress under any other command produces no bytes, and empty
                    // lines are skipped below.
                    line_bytes = SBUtils.emptyArray();
                    break;
                }
                break;
            }
            break;
        }
        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
        {
          String[] msg = new String[1];
          ArrayHelper.initStringArray(msg, 0);
          msg[0] = "";
          String[] parts = new String[3];
          ArrayHelper.initStringArray(parts, 0);
          parts[0] = "Sending ";
          parts[1] = FLastTransferCommand;
          parts[2] = " reply:";
          ArrayHelper.concatArrayTo(msg, parts);
          SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "FTPSServer", "SBFTPSServer", "TElFTPSServer","TransferDataNeeded", msg[0]);
          SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "FTPSServer", "SBFTPSServer", "TElFTPSServer","TransferDataNeeded", SBUtils.stringOfBytes(line_bytes));
        }
        if ((line_bytes != null ? line_bytes.length : 0) > 0)
        {
          TSBInteger.assign(FTransferSpoolLen).fpcDeepCopy(len);
          // The spool grows to exactly the needed size and never shrinks; capacity can exceed
          // FTransferSpoolLen, and only the first FTransferSpoolLen bytes are valid.
          if (TSBInteger.lower(TSBInteger.assign((FTransferSpool != null ? FTransferSpool.length : 0)),  TSBInteger.plus(len, (line_bytes != null ? line_bytes.length : 0))))
          {
            FTransferSpool = (byte[])ArrayHelper.resizeArray(FTransferSpool, new byte[TSBInteger.assign(TSBInteger.plus(len, (line_bytes != null ? line_bytes.length : 0)))], false, true);
          }
          FTransferSpoolLen = TSBInteger.assign(TSBInteger.plus(len, (line_bytes != null ? line_bytes.length : 0)));
          // The line is appended after existing spool data; with 100 bytes spooled and a 40-byte
          // line, the length becomes 140 and the copy starts at offset 100.
          SBUtils.sbMove(line_bytes,  0, FTransferSpool,  TSBInteger.assign(len), (line_bytes != null ? line_bytes.length : 0));
        }
      }
      // The list is processed as final only once the handler has ended it.
      processTransferData(FListCompleted);
      if (FListCompleted)
      {
        // Once the list ends, the total size equals the bytes processed, and no more list data is
        // requested.
        FTransferSize = FTransferProgress;
        FTransferSizeKnown = true;
        FTransferDataFinished = true;
      }
    }
    // File data is requested only for non-list transfers that have not finished.
    if (!FListInProgress && !FTransferDataFinished)
    {
      // A new block is requested only while less than eight blocks' worth of data waits in the
      // outgoing spool; with a block size of 4096 the limit is 32768 bytes.
      if ((FTransferBlockSize << 3) > FDataOutSpoolLen)
      {
        TSBInteger.assign(FTransferBlockSize).fpcDeepCopy(len);
        // The temporary buffer only grows; it keeps its size across calls once large enough for a
        // block.
        if (TSBInteger.lower(TSBInteger.assign((FTmpBuffer != null ? FTmpBuffer.length : 0)),  len))
        {
          FTmpBuffer = (byte[])ArrayHelper.resizeArray(FTmpBuffer, new byte[TSBInteger.assign(len)], false, true);
        }
        TSBBoolean.assign(false).fpcDeepCopy(abort);
        // len goes in as the buffer capacity and comes back as the number of bytes produced; zero
        // or less appends nothing.
        FOnTransferDataNeeded.invoke(this, FTmpBuffer,  TSBInteger.assign(len),  len);
        if (TSBInteger.greater(len, 0))
        {
          int ptr = TSBInteger.assign(TSBInteger.plus(FTransferSpoolLen, len));
          if ((FTransferSpool != null ? FTransferSpool.length : 0) < ptr)
          {
            FTransferSpool = (byte[])ArrayHelper.resizeArray(FTransferSpool, new byte[ptr], false, true);
          }
          FTransferSpoolLen = ptr;
          // ptr is the new spool end, so ptr - len is the old end; with 300 bytes spooled and 200
          // produced, ptr is 500 and the copy starts at offset 300.
          SBUtils.sbMove(FTmpBuffer, 0, FTransferSpool,  TSBInteger.assign(TSBInteger.minus(ptr, len)),  TSBInteger.assign(len));
        }
        processTransferData(TSBBoolean.assign(abort));
        if (TSBBoolean.assign(abort))
        {
          FTransferSize = FTransferProgress;
          FTransferSizeKnown = true;
          FTransferDataFinished = true;
        }
      }
    }
    if (FOnTransferProgress.method.target != null) /*Event*/
    {
      // The progress event fires on every call, whether list items, file data or nothing were
      // spooled.
      TSBBoolean.assign(false).fpcDeepCopy(abort);
      FOnTransferProgress.invoke(this, FTransferProgress, FTransferSize,  abort);
      if (TSBBoolean.assign(abort))
      {
        FTransferAborted = true;
      }
    }
  } // TElFTPSServer.TransferDataNeeded

  public final int vfsCodeToFTPCode(int code)
  {
    // Code 0 maps to 250, three codes map to 550, one to 504, and every other code, including
    // unlisted ones, maps to 450.
    switch (code)
    {
      case 0:
        return 250;
      case 103426:
        return 550;
      case 103427:
        return 550;
      case 103429:
        return 550;
      case 103443:
        return 450;
      case 103447:
        return 450;
      case 103474:
        return 450;
      case 103511:
        return 504;
      default:
        return 450;
    }
  } // TElFTPSServer.vfsCodeToFTPCode

} // TElFTPSServer
