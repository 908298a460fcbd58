package obnorix.FTPS.Server;

import support.ArrayHelper;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElCustomCertStorage;
import obnorix.Base.TNotifyEvent;
import obnorix.Base.TSBBaseObject;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.Base.TSBInteger;
import obnorix.Base.TSBReceiveEvent;
import obnorix.Base.TSBSendEvent;
import obnorix.SSL.Server.TElSSLServer;
import obnorix.SSL.Server.TSBAuthenticationLevel;

/**
 * Server side of an FTPS session that does no socket I/O itself: bytes come in through the receive
 * events, go out through the send events, and TLS on each channel is run by its own TElSSLServer.
 */
public class TElFTPSServer extends TSBBaseObject
{
  protected boolean FAuthenticated;
  protected boolean FReplySent;

  // Events

  protected TSBReceiveEvent FOnCmdReceive = new TSBReceiveEvent();
  protected TSBSendEvent FOnCmdSend = new TSBSendEvent();
  protected TSBReceiveEvent FOnDataReceive = new TSBReceiveEvent();
  protected TSBSendEvent FOnDataSend = new TSBSendEvent();
  protected TNotifyEvent FOnAbortTransfer = new TNotifyEvent();
  protected TNotifyEvent FOnClose = new TNotifyEvent();
  protected TSBFTPSServerCommandReceivedEvent FOnCommandReceived = new TSBFTPSServerCommandReceivedEvent();
  protected TSBFTPSServerCommandUnhandledEvent FOnCommandUnhandled = new TSBFTPSServerCommandUnhandledEvent();
  protected TSBFTPSServerCommandProcessedEvent FOnCommandProcessed = new TSBFTPSServerCommandProcessedEvent();
  protected TSBFTPSServerBeforeSendReplyEvent FOnBeforeSendReply = new TSBFTPSServerBeforeSendReplyEvent();
  protected TSBFTPSServerDirectoryRequestEvent FOnChangeDirectoryRequest = new TSBFTPSServerDirectoryRequestEvent();
  protected TSBFTPSServerDataPortChangeEvent FOnDataPortChange = new TSBFTPSServerDataPortChangeEvent();
  protected TSBFTPSServerDataConnectionNeededEvent FOnDataConnectionNeeded = new TSBFTPSServerDataConnectionNeededEvent();
  protected TSBFTPSServerDataConnectionCloseEvent FOnDataConnectionClose = new TSBFTPSServerDataConnectionCloseEvent();
  protected TSBFTPSServerDirectoryRequestEvent FOnFileListRequest = new TSBFTPSServerDirectoryRequestEvent();
  protected TSBFTPSServerFileListItemRequestEvent FOnFileListItemRequest = new TSBFTPSServerFileListItemRequestEvent();
  protected TNotifyEvent FOnFileListCompleted = new TNotifyEvent();
  protected TSBFTPSServerFileAllocateEvent FOnFileAllocate = new TSBFTPSServerFileAllocateEvent();
  protected TSBFTPSServerFileRequestEvent FOnFileAppendRequest = new TSBFTPSServerFileRequestEvent();
  protected TSBFTPSServerFileInfoNeededEvent FOnFileInfoNeeded = new TSBFTPSServerFileInfoNeededEvent();
  protected TSBFTPSServerFileRequestEvent FOnFileRemoveRequest = new TSBFTPSServerFileRequestEvent();
  protected TSBFTPSServerEstablishSecureConnectionEvent FOnEstablishSecureConnection = new TSBFTPSServerEstablishSecureConnectionEvent();
  protected TSBFTPSServerExtPassiveModeRequestEvent FOnExtPassiveModeRequest = new TSBFTPSServerExtPassiveModeRequestEvent();
  protected TSBFTPSServerCertificateValidateEvent FOnCertificateValidate = new TSBFTPSServerCertificateValidateEvent();
  /**
   * Unlike the data spools, the command and reply spools carry no separate length; the array
   * length is the amount of pending data.
   */
  protected byte[] FCommandSpool = new byte[0];
  protected byte[] FReplySpool = new byte[0];
  /**
   * For each data spool the array length is only capacity, and the paired Len field counts the
   * valid bytes at the front.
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
  /**
   * Used both as the size of one read request and, times eight, as the fill limit of the inbound
   * spools.
   */
  protected int FTransferBlockSize;
  protected boolean FImplicitSSL;
  protected boolean FControlChannelEncrypted;
  protected boolean FClearingControlChannel;
  protected boolean FDataChannelEncrypted; // True when data channel is encrypted
  protected boolean FControlChannelClosed; // True when control channel is closed
  protected TElSSLServer FCmdSSLServer;
  protected TElSSLServer FDataSSLServer;
  protected TElFTPSServerMessageTable FMessageTable;
  protected TElSSLServer FTplServer; // Template server, for storing SSL settings

  public final void readCommandData()
  {
    TSBInteger ReadBytes = new TSBInteger();
    byte[] Buffer   = new byte[0];
    int BufferTail = 0;

    if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "FTPSServer", "SBFTPSServer", "TElFTPSServer", "ReadCommandData", "ControlChannelEncrypted: " + SBUtils.sbBoolToStr(this.FControlChannelEncrypted));

    if (!this.FControlChannelEncrypted)
    {
      // Asks the handler for at most 256 bytes; the handler overwrites ReadBytes with the count it
      // actually filled.
      TSBInteger.assign(256).fpcDeepCopy(ReadBytes);
      // New bytes are appended after any command data still waiting in the spool.
      BufferTail = (this.FCommandSpool != null ? this.FCommandSpool.length : 0);
      Buffer = (byte[])ArrayHelper.resize(Buffer, new byte[TSBInteger.assign(ReadBytes)], false, true);
      FOnCmdReceive.invoke(this, Buffer, TSBInteger.assign(ReadBytes), ReadBytes);
      // Zero or negative counts leave the spool unchanged; the spool is grown to exactly the new
      // total.
      if (TSBInteger.greater(ReadBytes, 0))
      {
        this.FCommandSpool = (byte[])ArrayHelper.resize(this.FCommandSpool, new byte[TSBInteger.assign(TSBInteger.plus(BufferTail, ReadBytes))], false, true);
        SBBufferUtils.sbMove(Buffer, 0, this.FCommandSpool, BufferTail, TSBInteger.assign(ReadBytes));
      }

      if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0 && TSBInteger.greater(ReadBytes, 0))
      {
        SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "FTPSServer", "SBFTPSServer", "TElFTPSServer", "ReadCommandData", "FTPSServer: received raw (non-SSL) CMD data: " + SBStrUtils.intToStr(ReadBytes.value) + " bytes");
        SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "FTPSServer", "SBFTPSServer", "TElFTPSServer", "ReadCommandData", this.FCommandSpool, BufferTail, TSBInteger.assign(ReadBytes));
      }
    }
    else if (this.FClearingControlChannel && !this.FCmdSSLServer.getActive())
    {
      Object[] Holder = new Object[]{this.FCmdSSLServer};
      SBUtils.freeAndNil(Holder);
      this.FCmdSSLServer = (TElSSLServer)Holder[0];
      this.FControlChannelEncrypted = false;
      this.FClearingControlChannel = false;
      return;
    }
    else
    {
      // FControlChannelClosed is tested only after dataAvailable, so a close signalled while the
      // SSL layer handles this input is acted on in the same call.
      this.FCmdSSLServer.dataAvailable();
      if (this.FControlChannelClosed)
      {
        // Clearing the encrypted flag after freeing the SSL server keeps any later call from using
        // the nil reference in this branch.
        this.FCmdSSLServer.close(true);
        Object[] Holder = new Object[]{this.FCmdSSLServer};
        SBUtils.freeAndNil(Holder);
        this.FCmdSSLServer = (TElSSLServer)Holder[0];
        this.FControlChannelEncrypted = false;
      }
    }

    // Reached from both the plain and the encrypted path.
    if (this.FControlChannelClosed)
      this.close();
  }


  public final void receiveData()
  {
    TSBInteger BytesRead = new TSBInteger();

    // Data is only read while the spool holds less than eight transfer blocks
    if (!this.FDataChannelEncrypted && this.FTransferBlockSize << 3 > this.FDataInSpoolLen)
    {
      if ((SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
      {
        SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "FTPSServer", "SBFTPSServer", "TElFTPSServer", "ReceiveData", "DataInSpool:");
        SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "FTPSServer", "SBFTPSServer", "TElFTPSServer", "ReceiveData", this.FDataInSpool, 0, this.FDataInSpoolLen);
      }

      // Neither branch reads while its spool is at the limit, so the spool must be drained
      // elsewhere before more input is taken.
      int SpoolSize = this.FDataInSpoolLen;
      // Grows to at least one block and by at least 16 KiB: an empty buffer with a 4096-byte block
      // becomes 16384 bytes.
      if (((this.FTmpBuffer != null ? this.FTmpBuffer.length : 0) < this.FTransferBlockSize))
        this.FTmpBuffer = (byte[])ArrayHelper.resize(this.FTmpBuffer, new byte[(int)SBUtils.max(this.FTransferBlockSize, (this.FTmpBuffer != null ? this.FTmpBuffer.length : 0) + 16384)], false, true);
      FOnDataReceive.invoke(this, this.FTmpBuffer, this.FTransferBlockSize, BytesRead);
      if (TSBInteger.greater(BytesRead, 0))
      {
        // Grows to max(needed, capacity + 16384); with capacity 16384, Len 16000 and 1000 bytes
        // read, 32768 is allocated.
        if (TSBInteger.lower(TSBInteger.assign(this.FDataInSpool != null ? this.FDataInSpool.length : 0), TSBInteger.plus(SpoolSize, BytesRead)))
          this.FDataInSpool = (byte[])ArrayHelper.resize(this.FDataInSpool, new byte[(int)SBUtils.max(TSBInteger.assign_2(TSBInteger.plus(SpoolSize, BytesRead)), (this.FDataInSpool != null ? this.FDataInSpool.length : 0) + 16384)], false, true);

        SBBufferUtils.sbMove(this.FTmpBuffer, 0, this.FDataInSpool, SpoolSize, TSBInteger.assign(BytesRead));
        // The length advances only on a positive read, after the copy has succeeded.
        this.FDataInSpoolLen = TSBInteger.assign(TSBInteger.plus(SpoolSize, BytesRead));
      }
    }
    else if (this.FDataChannelEncrypted && this.FTransferBlockSize << 3 > this.FDataInSSLSpoolLen)
    {
      if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
      {
        SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "FTPSServer", "SBFTPSServer", "TElFTPSServer", "ReceiveData", "DataInSSLSpool:");
        SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "FTPSServer", "SBFTPSServer", "TElFTPSServer", "ReceiveData", this.FDataInSSLSpool, 0, this.FDataInSSLSpoolLen);
      }

      // In the encrypted case the raw bytes are spooled into FDataInSSLSpool, never into
      // FDataInSpool.
      int SSLSpoolSize = this.FDataInSSLSpoolLen;
      if (((this.FTmpBuffer != null ? this.FTmpBuffer.length : 0) < this.FTransferBlockSize))
        this.FTmpBuffer = (byte[])ArrayHelper.resize(this.FTmpBuffer, new byte[(int)SBUtils.max(this.FTransferBlockSize, (this.FTmpBuffer != null ? this.FTmpBuffer.length : 0) + 16384)], false, true);
      FOnDataReceive.invoke(this, this.FTmpBuffer, this.FTransferBlockSize, BytesRead);
      if (TSBInteger.greater(BytesRead, 0))
      {
        if (TSBInteger.lower(TSBInteger.assign(this.FDataInSSLSpool != null ? this.FDataInSSLSpool.length : 0), TSBInteger.plus(SSLSpoolSize, BytesRead)))
          this.FDataInSSLSpool = (byte[])ArrayHelper.resize(this.FDataInSSLSpool, new byte[(int)SBUtils.max(TSBInteger.assign_2(TSBInteger.plus(SSLSpoolSize, BytesRead)), (this.FDataInSSLSpool != null ? this.FDataInSSLSpool.length : 0) + 16384)], false, true);

        SBBufferUtils.sbMove(this.FTmpBuffer, 0, this.FDataInSSLSpool, SSLSpoolSize, TSBInteger.assign(BytesRead));
        this.FDataInSSLSpoolLen = TSBInteger.assign(TSBInteger.plus(SSLSpoolSize, BytesRead));
      }
    }
  }

  public final void sendCommandReply(String Command, String Parameters, int Code)
  {

    if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
    {
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "FTPSServer", "SBFTPSServer", "TElFTPSServer", "SendCommandReply", "Command: " + Command);
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "FTPSServer", "SBFTPSServer", "TElFTPSServer", "SendCommandReply", "Parameters: " + Parameters);
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "FTPSServer", "SBFTPSServer", "TElFTPSServer", "SendCommandReply", "Reply: " + SBStrUtils.intToStr(Code));
    }

    // The text is looked up by code and command; %cmd% and %param% are replaced only when
    // stringIndexOf reports a position of 1 or more.
    String Message = this.FMessageTable.getMessage(Code, Command);
    if (SBStrUtils.stringIndexOf(Message, "%cmd%") >= 1)
      Message = SBStrUtils.stringReplace(Message, "%cmd%", Command);

    if (SBStrUtils.stringIndexOf(Message, "%param%") >= 1)
      Message = SBStrUtils.stringReplace(Message, "%param%", Parameters);

    this.sendReply(Code, Message, Command, false);
  }


  public final void sendCustomReply(int Code, String Message)
  {
    // FReplySent is always false when sendReply is called from here. FLastCommand is used as the
    // command context.
    if (this.FReplySent)
      this.FReplySent = false;

    this.sendReply(Code, Message, this.FLastCommand, false);
  }

  public final void sendData()
  {
    if ((SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
    {
      SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "FTPSServer", "SBFTPSServer", "TElFTPSServer", "SendData", "DataOutSpool:");
      SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "FTPSServer", "SBFTPSServer", "TElFTPSServer", "SendData", this.FDataOutSpool, 0, this.FDataOutSpoolLen);
    }

    // Only the first Len bytes are passed on; each spool array is kept for reuse and only its
    // length is reset to zero.
    if (!this.FDataChannelEncrypted)
    {
      if (this.FDataOutSpoolLen > 0)
      {
        FOnDataSend.invoke(this, SBBufferUtils.cloneArray(this.FDataOutSpool, 0, this.FDataOutSpoolLen));
        this.FDataOutSpoolLen = 0;
      }
    }
    else
    {
      // Plain data is handed to the SSL server before the SSL spool is checked, so output already
      // in that spool goes out in this same call.
      if (this.FDataOutSpoolLen > 0)
      {
        this.FDataSSLServer.sendData(this.FDataOutSpool, 0, this.FDataOutSpoolLen);
        this.FDataOutSpoolLen = 0;
      }
      if (this.FDataOutSSLSpoolLen > 0)
      {
        FOnDataSend.invoke(this, SBBufferUtils.cloneArray(this.FDataOutSSLSpool, 0, this.FDataOutSSLSpoolLen));
        this.FDataOutSSLSpoolLen = 0;
      }
    }
  }

  public final void sendReplyData()
  {
    if (this.FReplySpool != null && this.FReplySpool.length > 0)
    {
      // The handler receives the spool array itself; because the field is then replaced with a new
      // empty array, the handler's reference is not written to again here.
      FOnCmdSend.invoke(this, this.FReplySpool);
      this.FReplySpool = new byte[0];
    }
  }

  public void setAuthenticated(boolean Value)
  {
    this.FAuthenticated = Value;
  }

  /**
   * This and the following SSL setters change only the template server, not FCmdSSLServer or
   * FDataSSLServer.
   */
  public final void setAuthenticationLevel(TSBAuthenticationLevel Value)
  {
    FTplServer.setAuthenticationLevel(Value);
  }

  public final void setCertStorage(TElCustomCertStorage Value)
  {
    FTplServer.setCertStorage(Value);
  }

  public final void setCipherSuite(short Index, boolean Value)
  {
    FTplServer.setCipherSuite(Index, Value);
  }

  public final void setCipherSuitePriority(short Index, int Value)
  {
    FTplServer.setCipherSuitePriority(Index, Value);
  }

  public final void setClientAuthentication(boolean Value)
  {
    FTplServer.setClientAuthentication(Value);
  }

  public final void setClientCertStorage(TElCustomCertStorage Value)
  {
    FTplServer.setClientCertStorage(Value);
  }

  public final void setCompressionAlgorithm(short Index, boolean Value)
  {
    FTplServer.setCompressionAlgorithm(Index, Value);
  }

  public final void setForceCertificateChain(boolean Value)
  {
    FTplServer.setForceCertificateChain(Value);
  }

  public void setImplicitSSL(boolean Value)
  {
    this.FImplicitSSL = Value;
  }

  public void setMessageTable(TElFTPSServerMessageTable Value)
  {
    this.FMessageTable = Value;
  }

  /**
   * Each event setter copies Value into the existing field object rather than replacing it, so
   * Value must not be null and later changes to Value are not seen.
   */
  public void setOnAbortTransfer(TNotifyEvent Value)
  {
    Value.fpcDeepCopy(this.FOnAbortTransfer);
  }

  public void setOnBeforeSendReply(TSBFTPSServerBeforeSendReplyEvent Value)
  {
    Value.fpcDeepCopy(this.FOnBeforeSendReply);
  }

  public void setOnCertificateValidate(TSBFTPSServerCertificateValidateEvent Value)
  {
    Value.fpcDeepCopy(this.FOnCertificateValidate);
  }

  public void setOnChangeDirectoryRequest(TSBFTPSServerDirectoryRequestEvent Value)
  {
    Value.fpcDeepCopy(this.FOnChangeDirectoryRequest);
  }

  public void setOnClose(TNotifyEvent Value)
  {
    Value.fpcDeepCopy(this.FOnClose);
  }

  public void setOnCmdReceive(TSBReceiveEvent Value)
  {
    Value.fpcDeepCopy(this.FOnCmdReceive);
  }

  public void setOnCmdSend(TSBSendEvent Value)
  {
    Value.fpcDeepCopy(this.FOnCmdSend);
  }

  public void setOnCommandProcessed(TSBFTPSServerCommandProcessedEvent Value)
  {
    Value.fpcDeepCopy(this.FOnCommandProcessed);
  }

  public void setOnCommandReceived(TSBFTPSServerCommandReceivedEvent Value)
  {
    Value.fpcDeepCopy(this.FOnCommandReceived);
  }

  public void setOnCommandUnhandled(TSBFTPSServerCommandUnhandledEvent Value)
  {
    Value.fpcDeepCopy(this.FOnCommandUnhandled);
  }

  public void setOnDataConnectionClose(TSBFTPSServerDataConnectionCloseEvent Value)
  {
    Value.fpcDeepCopy(this.FOnDataConnectionClose);
  }

  public void setOnDataConnectionNeeded(TSBFTPSServerDataConnectionNeededEvent Value)
  {
    Value.fpcDeepCopy(this.FOnDataConnectionNeeded);
  }

  public void setOnDataPortChange(TSBFTPSServerDataPortChangeEvent Value)
  {
    Value.fpcDeepCopy(this.FOnDataPortChange);
  }

  public void setOnDataReceive(TSBReceiveEvent Value)
  {
    Value.fpcDeepCopy(this.FOnDataReceive);
  }

  public void setOnDataSend(TSBSendEvent Value)
  {
    Value.fpcDeepCopy(this.FOnDataSend);
  }

  public void setOnEstablishSecureConnection(TSBFTPSServerEstablishSecureConnectionEvent Value)
  {
    Value.fpcDeepCopy(this.FOnEstablishSecureConnection);
  }

  public void setOnExtPassiveModeRequest(TSBFTPSServerExtPassiveModeRequestEvent Value)
  {
    Value.fpcDeepCopy(FOnExtPassiveModeRequest);
  }

  public void setOnFileAllocate(TSBFTPSServerFileAllocateEvent Value)
  {
    Value.fpcDeepCopy(this.FOnFileAllocate);
  }

  public void setOnFileAppendRequest(TSBFTPSServerFileRequestEvent Value)
  {
    Value.fpcDeepCopy(this.FOnFileAppendRequest);
  }

  public void setOnFileInfoNeeded(TSBFTPSServerFileInfoNeededEvent Value)
  {
    Value.fpcDeepCopy(this.FOnFileInfoNeeded);
  }

  public void setOnFileListCompleted(TNotifyEvent Value)
  {
    Value.fpcDeepCopy(this.FOnFileListCompleted);
  }

  public void setOnFileListItemRequest(TSBFTPSServerFileListItemRequestEvent Value)
  {
    Value.fpcDeepCopy(this.FOnFileListItemRequest);
  }

  public void setOnFileListRequest(TSBFTPSServerDirectoryRequestEvent Value)
  {
    Value.fpcDeepCopy(this.FOnFileListRequest);
  }

  public void setOnFileRemoveRequest(TSBFTPSServerFileRequestEvent Value)
  {
    Value.fpcDeepCopy(this.FOnFileRemoveRequest);
  }

}
