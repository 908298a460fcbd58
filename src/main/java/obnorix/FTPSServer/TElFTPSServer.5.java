package obnorix.FTPSServer;

import runtime.ArrayHelper;
import runtime.EventSender;
import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElPublicKeyCrypto;
import obnorix.Base.TElPublicKeyMaterial;
import obnorix.Base.TElRemoteSigningParams;
import obnorix.Base.TElX509Certificate;
import obnorix.Base.TElX509CertificateValidateResult;
import obnorix.Base.TNotifyEvent;
import obnorix.Base.TSBBaseObject;
import obnorix.Base.TSBCloseReason;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.Base.TSBInteger;
import obnorix.Base.TSBReceiveEvent;
import obnorix.Base.TSBSendEvent;
import obnorix.SSLCommon.EElSecureServerError;
import obnorix.SSLCommon.TSBSSLRemoteDecryptEvent;
import obnorix.SSLCommon.TSBSSLRemoteSignEvent;
import obnorix.SSLServer.TElSSLServer;
import obnorix.SSLServer.TElSessionPool;

/**
 * FTPS server that drives TElSSLServer instances for the control and data channels through the
 * handle* callbacks and passes requests to the assigned events.
 */
public class TElFTPSServer extends TSBBaseObject
{

  protected TNotifyEvent FOnOpen = new TNotifyEvent();
  protected TSBReceiveEvent FOnCmdReceive = new TSBReceiveEvent();
  protected TSBReceiveEvent FOnTransferDataNeeded = new TSBReceiveEvent();
  protected TSBSendEvent FOnTransferDataAvailable = new TSBSendEvent();
  protected TSBFTPSServerTransferProgressEvent FOnTransferProgress = new TSBFTPSServerTransferProgressEvent();
  protected TNotifyEvent FOnTransferCompleted = new TNotifyEvent();
  protected TSBFTPSServerUsernameReceivedEvent FOnUsernameReceived = new TSBFTPSServerUsernameReceivedEvent();
  protected TSBFTPSServerPasswordAuthEvent FOnPasswordAuth = new TSBFTPSServerPasswordAuthEvent();
  protected TSBFTPSServerDirectoryRequestEvent FOnWorkingDirectoryRequest = new TSBFTPSServerDirectoryRequestEvent();
  protected TSBFTPSServerDirectoryRequestEvent FOnMakeDirectoryRequest = new TSBFTPSServerDirectoryRequestEvent();
  protected TSBFTPSServerDirectoryRequestEvent FOnRemoveDirectoryRequest = new TSBFTPSServerDirectoryRequestEvent();
  protected TSBFTPSServerRestartTransferRequestEvent FOnRestartTransferRequest = new TSBFTPSServerRestartTransferRequestEvent();
  protected TSBFTPSServerPassiveModeRequestEvent FOnPassiveModeRequest = new TSBFTPSServerPassiveModeRequestEvent();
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
  protected TSBFTPSServerHostRequestEvent FOnHostRequest = new TSBFTPSServerHostRequestEvent();
  protected TSBFTPSServerExtPassiveModeRequestEvent FOnExtPassiveModeRequest = new TSBFTPSServerExtPassiveModeRequestEvent();
  protected TSBFTPSServerSiteCommandEvent FOnSiteCommand = new TSBFTPSServerSiteCommandEvent();
  protected TSBFTPSServerCertificateValidateEvent FOnCertificateValidate = new TSBFTPSServerCertificateValidateEvent();
  protected TSBSSLRemoteSignEvent FOnRemoteSign = new TSBSSLRemoteSignEvent();
  protected TSBSSLRemoteDecryptEvent FOnRemoteDecrypt = new TSBSSLRemoteDecryptEvent();
  protected boolean FPassiveMode = false;

  /**
   * Starts empty so its length can be read before any command data arrives.
   */
  protected byte[] FCommandSpool = new byte[0];
  /**
   * Capacity may exceed the data held; FDataInSpoolLen gives the used part.
   */
  protected byte[] FDataInSpool;
  protected int FDataInSpoolLen;
  protected byte[] FDataInSSLSpool;
  protected int FDataInSSLSpoolLen;
  protected int FDataOutSSLSpoolLen;
  protected String FSystemType;

  protected boolean FDownloadInProgress;
  protected boolean FUploadInProgress;
  protected int FTransferBlockSize;
  protected int FSecurityOptions;
  protected boolean FClearingControlChannel;
  protected boolean FControlChannelClosed;

  protected TSBFTPSInternalConnectionStatus FDataChannelStatus;
  protected byte[] FReplySSLSpool;
  protected TElSSLServer FCmdSSLServer;
  protected TElSSLServer FDataSSLServer;
  protected boolean FUseUTF8;

  protected TElSSLServer FTplServer;

  /**
   * Session pool, remote signing parameters and versions come from FTplServer, which must be
   * assigned before these are called.
   */
  public final TElSessionPool getSessionPool() { return FTplServer.getSessionPool(); }

  public final TElRemoteSigningParams getRemoteSigningParams() { return FTplServer.getRemoteSigningParams(); }

  public final short getVersions() { return FTplServer.getVersions(); }

  public int getSecurityOptions() { return FSecurityOptions; }

  public int getTransferBlockSize() { return FTransferBlockSize; }

  public boolean getUseUTF8() { return FUseUTF8; }

  public boolean getPassiveMode() { return FPassiveMode; }

  public String getSystemType() { return FSystemType; }

  /**
   * True while either a download or an upload is running.
   */
  public final boolean getTransferInProgress() { return (FDownloadInProgress || FUploadInProgress); }

  /**
   * Each event getter returns a new event filled by fpcDeepCopy, so changing the returned object
   * does not change the stored handler.
   */
  public TNotifyEvent getOnOpen() { TNotifyEvent event = new TNotifyEvent(); FOnOpen.fpcDeepCopy(event); return event; }

  public TSBReceiveEvent getOnTransferDataNeeded() { TSBReceiveEvent event = new TSBReceiveEvent(); FOnTransferDataNeeded.fpcDeepCopy(event); return event; }

  public TSBSendEvent getOnTransferDataAvailable() { TSBSendEvent event = new TSBSendEvent(); FOnTransferDataAvailable.fpcDeepCopy(event); return event; }

  public TSBFTPSServerTransferProgressEvent getOnTransferProgress() { TSBFTPSServerTransferProgressEvent event = new TSBFTPSServerTransferProgressEvent(); FOnTransferProgress.fpcDeepCopy(event); return event; }

  public TNotifyEvent getOnTransferCompleted() { TNotifyEvent event = new TNotifyEvent(); FOnTransferCompleted.fpcDeepCopy(event); return event; }

  public TSBFTPSServerUsernameReceivedEvent getOnUsernameReceived() { TSBFTPSServerUsernameReceivedEvent event = new TSBFTPSServerUsernameReceivedEvent(); FOnUsernameReceived.fpcDeepCopy(event); return event; }

  public TSBFTPSServerPasswordAuthEvent getOnPasswordAuth() { TSBFTPSServerPasswordAuthEvent event = new TSBFTPSServerPasswordAuthEvent(); FOnPasswordAuth.fpcDeepCopy(event); return event; }

  public TSBFTPSServerDirectoryRequestEvent getOnWorkingDirectoryRequest() { TSBFTPSServerDirectoryRequestEvent event = new TSBFTPSServerDirectoryRequestEvent(); FOnWorkingDirectoryRequest.fpcDeepCopy(event); return event; }

  public TSBFTPSServerDirectoryRequestEvent getOnMakeDirectoryRequest() { TSBFTPSServerDirectoryRequestEvent event = new TSBFTPSServerDirectoryRequestEvent(); FOnMakeDirectoryRequest.fpcDeepCopy(event); return event; }

  public TSBFTPSServerDirectoryRequestEvent getOnRemoveDirectoryRequest() { TSBFTPSServerDirectoryRequestEvent event = new TSBFTPSServerDirectoryRequestEvent(); FOnRemoveDirectoryRequest.fpcDeepCopy(event); return event; }

  public TSBFTPSServerRestartTransferRequestEvent getOnRestartTransferRequest() { TSBFTPSServerRestartTransferRequestEvent event = new TSBFTPSServerRestartTransferRequestEvent(); FOnRestartTransferRequest.fpcDeepCopy(event); return event; }

  public TSBFTPSServerPassiveModeRequestEvent getOnPassiveModeRequest() { TSBFTPSServerPassiveModeRequestEvent event = new TSBFTPSServerPassiveModeRequestEvent(); FOnPassiveModeRequest.fpcDeepCopy(event); return event; }

  public TSBFTPSServerDirectoryRequestEvent getOnFileListRequest() { TSBFTPSServerDirectoryRequestEvent event = new TSBFTPSServerDirectoryRequestEvent(); FOnFileListRequest.fpcDeepCopy(event); return event; }

  public TSBFTPSServerFileListItemRequestEvent getOnFileListItemRequest() { TSBFTPSServerFileListItemRequestEvent event = new TSBFTPSServerFileListItemRequestEvent(); FOnFileListItemRequest.fpcDeepCopy(event); return event; }

  public TNotifyEvent getOnFileListCompleted() { TNotifyEvent event = new TNotifyEvent(); FOnFileListCompleted.fpcDeepCopy(event); return event; }

  public TSBFTPSServerInformationRequestEvent getOnStatusRequest() { TSBFTPSServerInformationRequestEvent event = new TSBFTPSServerInformationRequestEvent(); FOnStatusRequest.fpcDeepCopy(event); return event; }

  public TSBFTPSServerFileRequestEvent getOnFileRetrieveRequest() { TSBFTPSServerFileRequestEvent event = new TSBFTPSServerFileRequestEvent(); FOnFileRetrieveRequest.fpcDeepCopy(event); return event; }

  public TSBFTPSServerFileAllocateEvent getOnFileAllocate() { TSBFTPSServerFileAllocateEvent event = new TSBFTPSServerFileAllocateEvent(); FOnFileAllocate.fpcDeepCopy(event); return event; }

  public TSBFTPSServerFileRequestEvent getOnFileStoreRequest() { TSBFTPSServerFileRequestEvent event = new TSBFTPSServerFileRequestEvent(); FOnFileStoreRequest.fpcDeepCopy(event); return event; }

  public TSBFTPSServerFileRequestEvent getOnFileAppendRequest() { TSBFTPSServerFileRequestEvent event = new TSBFTPSServerFileRequestEvent(); FOnFileAppendRequest.fpcDeepCopy(event); return event; }

  public TSBFTPSServerFileInfoNeededEvent getOnFileInfoNeeded() { TSBFTPSServerFileInfoNeededEvent event = new TSBFTPSServerFileInfoNeededEvent(); FOnFileInfoNeeded.fpcDeepCopy(event); return event; }

  public TSBFTPSServerFileRequestEvent getOnFileRemoveRequest() { TSBFTPSServerFileRequestEvent event = new TSBFTPSServerFileRequestEvent(); FOnFileRemoveRequest.fpcDeepCopy(event); return event; }

  public TSBFTPSServerFileRenameRequestEvent getOnFileRenameRequest() { TSBFTPSServerFileRenameRequestEvent event = new TSBFTPSServerFileRenameRequestEvent(); FOnFileRenameRequest.fpcDeepCopy(event); return event; }

  public TSBFTPSServerHostRequestEvent getOnVirtualHostRequest() { TSBFTPSServerHostRequestEvent event = new TSBFTPSServerHostRequestEvent(); FOnHostRequest.fpcDeepCopy(event); return event; }

  public TSBFTPSServerExtPassiveModeRequestEvent getOnExtPassiveModeRequest() { TSBFTPSServerExtPassiveModeRequestEvent event = new TSBFTPSServerExtPassiveModeRequestEvent(); FOnExtPassiveModeRequest.fpcDeepCopy(event); return event; }

  public TSBFTPSServerSiteCommandEvent getOnSiteCommand() { TSBFTPSServerSiteCommandEvent event = new TSBFTPSServerSiteCommandEvent(); FOnSiteCommand.fpcDeepCopy(event); return event; }

  public TSBSSLRemoteSignEvent getOnRemoteSign() { TSBSSLRemoteSignEvent event = new TSBSSLRemoteSignEvent(); FOnRemoteSign.fpcDeepCopy(event); return event; }

  public TSBSSLRemoteDecryptEvent getOnRemoteDecrypt() { TSBSSLRemoteDecryptEvent event = new TSBSSLRemoteDecryptEvent(); FOnRemoteDecrypt.fpcDeepCopy(event); return event; }

  /**
   * Validates a data-channel peer certificate. The third argument is true here and false for the
   * control channel, so one handler can tell the channels apart. With no handler assigned this
   * throws EElSecureServerError, so the certificate is never accepted without a handler.
   */
  public final void handleDataSSLServerCertificateValidate(EventSender sender, TElX509Certificate X509Certificate, final TElX509CertificateValidateResult Result)
  {
    if (FOnCertificateValidate.method.handler != null)
    {
      FOnCertificateValidate.invoke(sender, X509Certificate, true, Result);
    }
    else
    {
      throw new EElSecureServerError("Certificate validation handler is not assigned. Please handle the OnCertificateValidate event and implement proper certificate validation code there.");
    }
  }

  /**
   * Validates a control-channel peer certificate; the third argument is false. Throws
   * EElSecureServerError when no OnCertificateValidate handler is assigned.
   */
  public final void handleSSLServerCertificateValidate(EventSender sender, TElX509Certificate X509Certificate, final TElX509CertificateValidateResult Result)
  {
    if (FOnCertificateValidate.method.handler != null)
    {
      FOnCertificateValidate.invoke(sender, X509Certificate, false, Result);
    }
    else
    {
      throw new EElSecureServerError("Certificate validation handler is not assigned. Please handle the OnCertificateValidate event and implement proper certificate validation code there.");
    }
  }

  public final void handleSSLServerCloseConnection(EventSender sender, final TSBCloseReason Reason)
  {
    // Both SSL servers report through the same handlers; the sender tells the control server
    // (FCmdSSLServer) from the data server (FDataSSLServer).
    if (FCmdSSLServer != sender)
    {
      if (FDataSSLServer == sender)
      {
        // A closed data session changes the data channel status only while outgoing SSL data is
        // pending (FDataOutSSLSpoolLen > 0); otherwise the status stays as it was.
        if (FDataOutSSLSpoolLen > 0)
        {
          if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
          {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "FTPSServer", "SBFTPSServer", "TElFTPSServer", "HandleSSLServerCloseConnection", "SSL connection for Data closed");
          }

          FDataChannelStatus = TSBFTPSInternalConnectionStatus.fcisShuttingDownSSL;
        }
      }
    }
    else
    {
      // this is the control channel, indicate that it's closed
      if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
      {
        SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "FTPSServer", "SBFTPSServer", "TElFTPSServer", "HandleSSLServerCloseConnection", "SSL connection for CMD closed");
      }

      // While FClearingControlChannel is set, closing the control SSL session does not mark the
      // control channel closed.
      if (!FClearingControlChannel)
        FControlChannelClosed = true;
    }
  }

  public final void handleSSLServerData(EventSender sender, final byte[] Buffer)
  {
    int BufLen = (Buffer != null) ? Buffer.length : 0;
    if (FCmdSSLServer != sender)
    {
      if (FDataSSLServer == sender)
      {
        // spool data for data transfer
        if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
        {
          SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "FTPSServer", "SBFTPSServer", "TElFTPSServer", "HandleSSLServerData", "Buffer:");
          SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, "FTPSServer", "SBFTPSServer", "TElFTPSServer", "HandleSSLServerData", Buffer, 0, (Buffer != null) ? Buffer.length : 0);
        }

        // A null Buffer gives BufLen 0, so the spool is unchanged apart from a possible growth.
        int NewLen = FDataInSpoolLen + BufLen;
        if (((FDataInSpool != null) ? FDataInSpool.length : 0) < (int)NewLen)
        {
          // Capacity grows to at least 16384 bytes past the current capacity so small chunks don't
          // reallocate each time. Example: capacity 16384 holding 10000 bytes, 10000 more arrive:
          // NewLen 20000, new capacity max(20000, 32768) = 32768.
          FDataInSpool = (byte[])ArrayHelper.resize(FDataInSpool, new byte[(int)SBUtils.max((long)NewLen, (long)((FDataInSpool != null) ? FDataInSpool.length : 0) + 16384)], false, true);
        }

        // FDataInSpoolLen counts used bytes and may be less than FDataInSpool.length. It is
        // updated before the copy, so FDataInSpoolLen - BufLen below is the old used length, the
        // append offset.
        FDataInSpoolLen = NewLen;
        SBUtils.sbMove(Buffer, 0, FDataInSpool, FDataInSpoolLen - BufLen, BufLen);
      }
    }
    else
    {
      // spool incoming command data
      if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
      {
        SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "FTPSServer", "SBFTPSServer", "TElFTPSServer", "HandleSSLServerData", "Buffer:");
        SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, "FTPSServer", "SBFTPSServer", "TElFTPSServer", "HandleSSLServerData", Buffer, 0, (Buffer != null) ? Buffer.length : 0);
      }

      int NewLen = ((FCommandSpool != null) ? FCommandSpool.length : 0) + BufLen;
      // The command spool is resized to its exact size on every chunk, so its array length is its
      // used length and it needs no separate counter.
      FCommandSpool = (byte[])ArrayHelper.resize(FCommandSpool, new byte[NewLen], false, true);
      SBUtils.sbMove(Buffer, 0, FCommandSpool, NewLen - BufLen, BufLen);
    }
  }

  public final void handleSSLServerOpenConnection(EventSender sender)
  {
    // send the spooled reply
    if ((FCmdSSLServer == sender) && (((FReplySSLSpool != null) ? FReplySSLSpool.length : 0) > 0))
    {
      if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
      {
        SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "FTPSServer", "SBFTPSServer", "TElFTPSServer", "HandleSSLServerOpenConnection", "SSL connection for CMD established, spooled data " + SBStrUtils.intToStr((FReplySSLSpool != null) ? FReplySSLSpool.length : 0));
      }
      FCmdSSLServer.sendData(FReplySSLSpool);
      FReplySSLSpool = new byte[0];
      return;
    }

    if (FDataSSLServer == sender)
    {
      if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
      {
        SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "FTPSServer", "SBFTPSServer", "TElFTPSServer", "HandleSSLServerOpenConnection", "SSL connection for CMD established");
      }
      // The data channel counts as connected only once its SSL session is open.
      FDataChannelStatus = TSBFTPSInternalConnectionStatus.fcisConnected;
    }
  }

  public final void handleSSLServerReceive(EventSender sender, final byte[] Buffer, int Len, TSBInteger Written)
  {
    if (FCmdSSLServer != sender)
    {
      if (FDataSSLServer != sender)
      {
        // A sender that is neither SSL server gets no data; Written is set to 0.
        TSBInteger.assign(0).fpcDeepCopy(Written);
      }
      else
      {
        // respond with spooled data
        int ToMove = FDataInSSLSpoolLen < Len ? FDataInSSLSpoolLen : Len;
        SBUtils.sbMove(FDataInSSLSpool, 0, Buffer, 0, ToMove);

        if (FDataInSSLSpoolLen > ToMove)
          SBUtils.sbMove(FDataInSSLSpool, ToMove, FDataInSSLSpool, 0, FDataInSSLSpoolLen - ToMove);
        FDataInSSLSpoolLen -= ToMove;

        TSBInteger.assign(ToMove).fpcDeepCopy(Written);
      }
    }
    else
    {
      // Raw control-channel bytes come from the FOnCmdReceive handler, which sets Written. The
      // dump below runs only when Len is positive.
      FOnCmdReceive.invoke(this, Buffer, Len, Written);
      if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0) && (Len > 0))
      {
        SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "FTPSServer", "SBFTPSServer", "TElFTPSServer", "HandleSSLServerReceive", "Received raw (SSL) CMD data: " + SBStrUtils.intToStr(Len) + " bytes");
        SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, "FTPSServer", "SBFTPSServer", "TElFTPSServer", "HandleSSLServerReceive", Buffer, 0, Len);
      }
    }
  }

  /**
   * Returns an empty array when no OnRemoteDecrypt handler is assigned. The handler receives this
   * server as sender, not the SSL server that raised the call.
   */
  public final byte[] handleSSLServerRemoteDecrypt(EventSender sender, TElPublicKeyMaterial SigningPublicKey, TElPublicKeyCrypto PKCrypto, final byte[] Data)
  {
    byte[] Result = new byte[0];
    if (FOnRemoteDecrypt.method.handler != null)
      Result = FOnRemoteDecrypt.invoke(this, SigningPublicKey, PKCrypto, Data);
    return Result;
  }

  /**
   * Returns an empty array when no OnRemoteSign handler is assigned. The handler receives this
   * server as sender, not the SSL server that raised the call.
   */
  public final byte[] handleSSLServerRemoteSign(EventSender sender, TElPublicKeyMaterial SigningPublicKey, TElPublicKeyCrypto PKCrypto, final byte[] Data)
  {
    byte[] Result = new byte[0];
    if (FOnRemoteSign.method.handler != null)
      Result = FOnRemoteSign.invoke(this, SigningPublicKey, PKCrypto, Data);
    return Result;
  }


}
