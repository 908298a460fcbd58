package obnorix.FTPSServer;
import app.crypto.support.ArrayHelper;
import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElDumper;
import obnorix.Base.TNotifyEvent;
import obnorix.Base.TSBBaseObject;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.Base.TSBInteger;
import obnorix.Base.TSBReceiveEvent;
import obnorix.Base.TSBSendEvent;
import obnorix.Base.TSBString;
import obnorix.SSLCommon.TSBSSLRemoteDecryptEvent;
import obnorix.SSLCommon.TSBSSLRemoteSignEvent;
import obnorix.SSLServer.TElSSLServer;

/**
 * FTP/FTPS server protocol engine. Each processCommandXxx method checks its own preconditions,
 * asks the matching event handler to decide, and answers through sendCommandReply with a numeric
 * FTP reply code.
 */
public class TElFTPSServer extends TSBBaseObject
{
  /**
   * Month abbreviations indexed 0 to 11, Jan to Dec, used when building file listing lines.
   */
  static String [] listLineForFile$$334$Monthes;
  static String open$$440$SB_EVAL_CONTENT_TPL;
  
  protected boolean FActive = false;
  protected boolean FAuthenticated;
  protected boolean FPassiveMode = false;
  protected boolean FExtPassiveOnly = false;
  protected byte[] FCommandSpool = new byte[0];
  protected byte[] FReplySpool = new byte[0];
  protected byte[] FReplySSLSpool;
  protected byte[] FDataInSpool;
  protected int FDataInSpoolLen;
  protected byte[] FDataOutSpool;
  protected int FDataOutSpoolLen;
  protected byte[] FDataInSSLSpool;
  protected int FDataInSSLSpoolLen;
  protected byte[] FDataOutSSLSpool;
  protected int FDataOutSSLSpoolLen;
  protected byte[] FTransferSpool;
  protected int FTransferSpoolLen;
  protected byte[] FTmpBuffer;
  protected byte[] FDataBlock;
  protected String FUsername;
  protected String FSystemType;
  protected String FLastCommand;
  protected String FLastTransferCommand;
  protected String FRenameFrom;
  protected boolean FReplySent;
  protected boolean FASCIIMode;
  protected boolean FCurrentASCIIMode;
  protected boolean FDownloadInProgress;
  protected boolean FUploadInProgress;
  protected int FTransferBlockSize;
  protected int FTransferListItems;
  protected boolean FWasRNFR;
  protected boolean FImplicitSSL;
  protected int FSecurityOptions;
  protected boolean FControlChannelEncrypted;
  protected boolean FClearingControlChannel;
  protected boolean FDataChannelEncrypted;
  protected boolean FEncryptDataChannel;
  protected boolean FControlChannelClosed;
  protected TNotifyEvent FOnOpen = new TNotifyEvent();
  protected TSBReceiveEvent FOnCmdReceive = new TSBReceiveEvent();
  protected TSBSendEvent FOnCmdSend = new TSBSendEvent();
  protected TSBReceiveEvent FOnDataReceive = new TSBReceiveEvent();
  protected TSBSendEvent FOnDataSend = new TSBSendEvent();
  protected TSBReceiveEvent FOnTransferDataNeeded = new TSBReceiveEvent();
  protected TSBSendEvent FOnTransferDataAvailable = new TSBSendEvent();
  protected TSBFTPSServerTransferProgressEvent FOnTransferProgress = new TSBFTPSServerTransferProgressEvent();
  protected TNotifyEvent FOnTransferCompleted = new TNotifyEvent();
  protected TNotifyEvent FOnAbortTransfer = new TNotifyEvent();
  protected TNotifyEvent FOnClose = new TNotifyEvent();
  protected TSBFTPSServerUsernameReceivedEvent FOnUsernameReceived = new TSBFTPSServerUsernameReceivedEvent();
  protected TSBFTPSServerCommandReceivedEvent FOnCommandReceived = new TSBFTPSServerCommandReceivedEvent();
  protected TSBFTPSServerCommandUnhandledEvent FOnCommandUnhandled = new TSBFTPSServerCommandUnhandledEvent();
  protected TSBFTPSServerCommandProcessedEvent FOnCommandProcessed = new TSBFTPSServerCommandProcessedEvent();
  protected TSBFTPSServerPasswordAuthEvent FOnPasswordAuth = new TSBFTPSServerPasswordAuthEvent();
  protected TSBFTPSServerBeforeSendReplyEvent FOnBeforeSendReply = new TSBFTPSServerBeforeSendReplyEvent();
  protected TSBFTPSServerDirectoryRequestEvent FOnWorkingDirectoryRequest = new TSBFTPSServerDirectoryRequestEvent();
  protected TSBFTPSServerDirectoryRequestEvent FOnMakeDirectoryRequest = new TSBFTPSServerDirectoryRequestEvent();
  protected TSBFTPSServerDirectoryRequestEvent FOnRemoveDirectoryRequest = new TSBFTPSServerDirectoryRequestEvent();
  protected TSBFTPSServerRestartTransferRequestEvent FOnRestartTransferRequest = new TSBFTPSServerRestartTransferRequestEvent();
  protected TSBFTPSServerDirectoryRequestEvent FOnChangeDirectoryRequest = new TSBFTPSServerDirectoryRequestEvent();
  protected TSBFTPSServerDataPortChangeEvent FOnDataPortChange = new TSBFTPSServerDataPortChangeEvent();
  protected TSBFTPSServerPassiveModeRequestEvent FOnPassiveModeRequest = new TSBFTPSServerPassiveModeRequestEvent();
  protected TSBFTPSServerDataConnectionNeededEvent FOnDataConnectionNeeded = new TSBFTPSServerDataConnectionNeededEvent();
  protected TSBFTPSServerDataConnectionCloseEvent FOnDataConnectionClose = new TSBFTPSServerDataConnectionCloseEvent();
  protected TSBFTPSServerDirectoryRequestEvent FOnFileListRequest = new TSBFTPSServerDirectoryRequestEvent();
  protected TSBFTPSServerFileListItemRequestEvent FOnFileListItemRequest = new TSBFTPSServerFileListItemRequestEvent();
  protected TNotifyEvent FOnFileListCompleted = new TNotifyEvent();
  protected TSBFTPSServerInformationRequestEvent FOnStatusRequest = new TSBFTPSServerInformationRequestEvent();
  protected TSBFTPSServerFileRequestEvent FOnFileRetrieveRequest = new TSBFTPSServerFileRequestEvent();
  protected TSBFTPSServerFileAllocateEvent FOnFileAllocate = new TSBFTPSServerFileAllocateEvent();
  protected TSBFTPSServerFileRequestEvent FOnFileStoreRequest = new TSBFTPSServerFileRequestEvent();
  protected TSBFTPSServerFileRequestEvent FOnFileAppendRequest = new TSBFTPSServerFileRequestEvent();
  protected TSBFTPSServerFileInfoNeededEvent FOnFileInfoNeeded = new TSBFTPSServerFileInfoNeededEvent();
  protected TSBFTPSServerFileRequestEvent FOnFileRemoveRequest = new TSBFTPSServerFileRequestEvent();
  protected TSBFTPSServerFileRenameRequestEvent FOnFileRenameRequest = new TSBFTPSServerFileRenameRequestEvent();
  protected TSBFTPSServerEstablishSecureConnectionEvent FOnEstablishSecureConnection = new TSBFTPSServerEstablishSecureConnectionEvent();
  protected TSBFTPSServerHostRequestEvent FOnHostRequest = new TSBFTPSServerHostRequestEvent();
  protected TSBFTPSServerExtPassiveModeRequestEvent FOnExtPassiveModeRequest = new TSBFTPSServerExtPassiveModeRequestEvent();
  protected TSBFTPSServerSiteCommandEvent FOnSiteCommand = new TSBFTPSServerSiteCommandEvent();
  protected TSBFTPSServerCertificateValidateEvent FOnCertificateValidate = new TSBFTPSServerCertificateValidateEvent();
  protected TSBSSLRemoteSignEvent FOnRemoteSign = new TSBSSLRemoteSignEvent();
  protected TSBSSLRemoteDecryptEvent FOnRemoteDecrypt = new TSBSSLRemoteDecryptEvent();
  protected TSBFTPSInternalConnectionStatus FDataChannelStatus;
  protected TElSSLServer FCmdSSLServer;
  protected TElSSLServer FDataSSLServer;
  protected int FMLSDFileAttributes;
  protected TElFTPSServerFileInfo FTemporaryFileInfo;
  protected boolean FUseUTF8;
  protected TElFTPSServerMessageTable FMessageTable;
  protected long FTransferProgress;
  protected long FTransferSize;
  protected boolean FTransferFinished;
  protected boolean FTransferAborted;
  protected boolean FListInProgress;
  protected boolean FListCompleted;
  protected long FAllocateSize;
  protected boolean FTransferSizeKnown;
  protected TElSSLServer FTplServer;
  protected boolean FTransferDataFinished;
  
  static
  {
    String [] months = new String[12];
    ArrayHelper.init(months, 0);
    listLineForFile$$334$Monthes = months;
    // Greeting template. %d is replaced by a day count.
    open$$440$SB_EVAL_CONTENT_TPL = "Welcome to ObnoRix FTP server (this is an TIME-LIMITED version that will expire in %d days)";
    months[0] = "Jan";
    months[1] = "Feb";
    months[2] = "Mar";
    months[3] = "Apr";
    months[4] = "May";
    months[5] = "Jun";
    months[6] = "Jul";
    months[7] = "Aug";
    months[8] = "Sep";
    months[9] = "Oct";
    months[10] = "Nov";
    months[11] = "Dec";
    fpc_init_typed_consts_helper();
  }
  
  public void processCommandAppe(TSBString param)
  {
    TSBInteger ec = new TSBInteger();
    TSBString paramCopy = new TSBString();
    TSBBoolean success = new TSBBoolean();
    
    // Debug output is written only when a dumper exists and its level is not the lowest.
    if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
    {
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "FTPSServer", "SBFTPSServer", "TElFTPSServer", "ProcessCommandAppe", obnorix.Cloud.StrConcat.concat("Param: ", param, paramCopy, paramCopy));
    }
    // Without a completed login every command here answers 530 with an empty parameter.
    if (!FAuthenticated)
    {
      sendCommandReply("APPE", "", 530);
      return;
    }
    // Only one transfer may run at a time, so a second request is refused with 550.
    if (getTransferInProgress())
    {
      sendCommandReply("APPE", TSBString.assign(param), 550);
      return;
    }
    // Starts false, so doDataConnectionNeeded must set it to true to open the data channel.
    TSBBoolean.assign(false).fpcDeepCopy(success);
    // The error code starts non-zero, so the append is refused unless a handler is assigned and
    // sets it to 0. Any non-zero value is mapped to an FTP reply through vfsCodeToFTPCode.
    TSBInteger.assign(104448).fpcDeepCopy(ec);
    if (FOnFileAppendRequest.method.method != null)
      FOnFileAppendRequest.invoke(this,
          TSBString.assign(param),
          ec);
    if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
    {
      String [] t1 = new String[1];
      ArrayHelper.init(t1, 0);
      t1[0] = "";
      ArrayHelper.concat(t1, "ErrorCode: ", SBStrUtils.intToStr(ec.value));
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "FTPSServer", "SBFTPSServer", "TElFTPSServer", "ProcessCommandAppe", t1[0]);
    }
    // An error code of 0 means the handler accepted the request.
    if (!TSBInteger.not_equal(ec, 0))
    {
      doDataConnectionNeeded(success);
      if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
      {
        String [] t1 = new String[1];
        ArrayHelper.init(t1, 0);
        t1[0] = "";
        ArrayHelper.concat(t1, "Success: ", SBUtils.sbBoolToStr(TSBBoolean.assign(success)));
        SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "FTPSServer", "SBFTPSServer", "TElFTPSServer", "ProcessCommandAppe", t1[0]);
      }
      // A failed data connection aborts the transfer. This method sends no further reply on that
      // path.
      if (!TSBBoolean.assign(success))
      {
        abortTransfer();
      }
      else
      {
        // Marks the reply for this transfer as not yet sent before the upload starts.
        FReplySent = false;
        prepareTransfer();
        // A positive allocation size replaces the expected transfer size. Zero or negative leaves
        // FTransferSize unchanged.
        if (FAllocateSize > 0)
          FTransferSize = FAllocateSize;
        // Incoming data is treated as upload content only after this flag is set.
        FUploadInProgress = true;
      }
    }
    else
    {
      // A refused append never opens a data connection. It only gets the mapped reply code.
      sendCommandReply("APPE", TSBString.assign(param), vfsCodeToFTPCode(TSBInteger.assign(ec)));
    }
  }
  
  public void processCommandCdup(String param)
  {
    TSBString path = new TSBString();
    TSBInteger ec = new TSBInteger();
    
    if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
    {
      String [] t1 = new String[1];
      ArrayHelper.init(t1, 0);
      t1[0] = "";
      ArrayHelper.concat(t1, "Param: ", param);
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "FTPSServer", "SBFTPSServer", "TElFTPSServer", "ProcessCommandCdup", t1[0]);
    }
    if (!FAuthenticated)
    {
      sendCommandReply("CDUP", "", 530);
      return;
    }
    // CDUP takes no argument
    if ((param == null ? 0 : param.length()) > 0)
    {
      sendCommandReply("CDUP", "", 501);
      return;
    }
    // CDUP goes through the same change-directory handler as CWD, with ".." as the path. The
    // handler therefore cannot tell the two commands apart.
    PathResolver.resolve(104448, ec, "..", path);
    if (FOnChangeDirectoryRequest.method.method != null)
      FOnChangeDirectoryRequest.invoke(this,
          path,
          ec);
    if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
    {
      String [] t1 = new String[1];
      ArrayHelper.init(t1, 0);
      t1[0] = "";
      ArrayHelper.concat(t1, "ErrorCode: ", SBStrUtils.intToStr(ec.value));
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "FTPSServer", "SBFTPSServer", "TElFTPSServer", "ProcessCommandCdup", t1[0]);
    }
    // Success is reported as 250. Any other code is mapped from the handler's error code.
    sendCommandReply("CDUP", param, !TSBInteger.not_equal(ec, 0) ? 250 : vfsCodeToFTPCode(TSBInteger.assign(ec)));
  }
  
  public void processCommandCwd(String param)
  {
    TSBInteger ec = new TSBInteger();
    TSBString path = new TSBString();
    
    if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
    {
      String [] t1 = new String[1];
      ArrayHelper.init(t1, 0);
      t1[0] = "";
      ArrayHelper.concat(t1, "Param: ", param);
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "FTPSServer", "SBFTPSServer", "TElFTPSServer", "ProcessCommandCwd", t1[0]);
    }
    if (!FAuthenticated)
    {
      sendCommandReply("CWD", "", 530);
      return;
    }
    // A missing or empty directory name gets 501 without calling the handler.
    if (((param == null ? 0 : param.length()) == 0))
    {
      sendCommandReply("CWD", "", 501);
      return;
    }
    // The handler receives the resolved path, not the raw argument. The reply still echoes the raw
    // argument.
    PathResolver.resolve(104448, ec, param, path);
    if (FOnChangeDirectoryRequest.method.method != null)
      FOnChangeDirectoryRequest.invoke(this,
          path,
          ec);
    sendCommandReply("CWD", param, !TSBInteger.not_equal(ec, 0) ? 250 : vfsCodeToFTPCode(TSBInteger.assign(ec)));
  }
  
  public void processCommandEPsv(TSBString param)
  {
    TSBBoolean success = new TSBBoolean();
    TSBInteger reportedPort = new TSBInteger();
    TSBString paramCopy = new TSBString();
    
    if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
    {
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "FTPSServer", "SBFTPSServer", "TElFTPSServer", "ProcessCommandEPsv", obnorix.Cloud.StrConcat.concat("Param: ", param, paramCopy, paramCopy));
    }
    if (!FAuthenticated)
    {
      sendCommandReply("EPSV", "", 530);
      return;
    }
    // "EPSV ALL" only records that the client will use extended passive mode from now on. It
    // replies 200 and opens no port.
    if (SBStrUtils.stringEquals(TSBString.assign(param), "ALL", true))
    {
      FExtPassiveOnly = true;
      sendCommandReply("EPSV", "", 200);
      return;
    }
    // Per RFC 2428 the only accepted arguments are none, "1" (IPv4) or "2" (IPv6). Anything else
    // gets 501.
    if (!SBStrUtils.stringIsEmpty(TSBString.assign(param)) && TSBString.not_equal(param, "1") && TSBString.not_equal(param, "2"))
    {
      sendCommandReply("EPSV", "", 501);
      return;
    }
    // evaluation period check
    boolean tstamp = 1L - (SBUtils.getTimeLen() & 0xffffffffL) == 0L || SBFTPSServer.tickCounter();
    if (!tstamp)
    {
      sendCommandReply("EPSV", "", 421);
      close();
      return;
    }
    // Starts false, so with no handler assigned the request is refused.
    TSBBoolean.assign(false).fpcDeepCopy(success);
    if (FOnExtPassiveModeRequest.method.method != null)
      FOnExtPassiveModeRequest.invoke(this,
          TSBString.assign(param),
          reportedPort,
          success);
    if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
    {
      String [] t1 = new String[1];
      ArrayHelper.init(t1, 0);
      t1[0] = "";
      ArrayHelper.concat(t1, "Port: ", SBStrUtils.intToStr(reportedPort.value));
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "FTPSServer", "SBFTPSServer", "TElFTPSServer", "ProcessCommandEPsv", t1[0]);
      String [] t2 = new String[1];
      ArrayHelper.init(t2, 0);
      t2[0] = "";
      ArrayHelper.concat(t2, "Success: ", SBUtils.sbBoolToStr(TSBBoolean.assign(success)));
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "FTPSServer", "SBFTPSServer", "TElFTPSServer", "ProcessCommandEPsv", t2[0]);
    }
    // When a specific protocol was requested and refused, 522 names the other protocol as the
    // supported one. For example, a request for "1" is answered with "2".
    if (TSBBoolean.not(success))
    {
      if (!SBStrUtils.stringIsEmpty(TSBString.assign(param)))
      {
        if (TSBString.equal(param, "1"))
        {
          sendCommandReply("EPSV", "2", 522);
        }
        else
        {
          if (TSBString.equal(param, "2"))
          {
            sendCommandReply("EPSV", "1", 522);
          }
          else
          {
            sendCommandReply("EPSV", "1,2", 522);
          }
        }
      }
      else
      {
        // A refusal with no protocol requested gets 550 instead of 522.
        sendCommandReply("EPSV", TSBString.assign(param), 550);
      }
    }
    else
    {
      // Builds the RFC 2428 229 reply body from the reported port. For example, port 50000 gives
      // "|||50000|".
      String [] t1 = new String[1];
      ArrayHelper.init(t1, 0);
      t1[0] = "";
      String [] parts = new String[3];
      ArrayHelper.init(parts, 0);
      parts[0] = "|||";
      parts[1] = SBStrUtils.intToStr(TSBInteger.assign(reportedPort));
      parts[2] = "|";
      ArrayHelper.concat(t1, parts);
      sendCommandReply("EPSV", t1[0], 229);
      // Passive mode is recorded only after the 229 reply has been sent.
      FPassiveMode = true;
    }
  }
  
  
}
