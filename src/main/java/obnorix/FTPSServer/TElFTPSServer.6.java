package obnorix.FTPSServer;

import runtime.ArrayHelper;
import runtime.EventSender;
import obnorix.Base.EElLicenseError;
import obnorix.Base.SBDumper;
import obnorix.Base.SBRandom;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElDumper;
import obnorix.Base.TElPublicKeyCrypto;
import obnorix.Base.TElPublicKeyMaterial;
import obnorix.Base.TElX509Certificate;
import obnorix.Base.TElX509CertificateValidateResult;
import obnorix.Base.TSBBaseObject;
import obnorix.Base.TSBCertificateValidateEvent;
import obnorix.Base.TSBCloseConnectionEvent;
import obnorix.Base.TSBCloseReason;
import obnorix.Base.TSBDataEvent;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.Base.TSBInteger;
import obnorix.Base.TSBOpenConnectionEvent;
import obnorix.Base.TSBReceiveEvent;
import obnorix.Base.TSBSendEvent;
import obnorix.SSLCommon.TSBSSLRemoteDecryptEvent;
import obnorix.SSLCommon.TSBSSLRemoteSignEvent;
import obnorix.SSLServer.TElSSLServer;

/**
 * FTPS server state machine that does no socket I/O of its own: command and data traffic flow
 * through the assigned receive/send events, and open() refuses to start until all six are set.
 */
public class TElFTPSServer extends TSBBaseObject {

  static String[] monthNames;
  static String evalContentTemplate;

  protected TSBReceiveEvent FOnCmdReceive = new TSBReceiveEvent();
  protected TSBSendEvent FOnCmdSend = new TSBSendEvent();
  protected TSBReceiveEvent FOnDataReceive = new TSBReceiveEvent();
  protected TSBSendEvent FOnDataSend = new TSBSendEvent();
  protected TSBReceiveEvent FOnTransferDataNeeded = new TSBReceiveEvent();
  protected TSBSendEvent FOnTransferDataAvailable = new TSBSendEvent();
  protected TSBFTPSServerEstablishSecureConnectionEvent FOnEstablishSecureConnection = new TSBFTPSServerEstablishSecureConnectionEvent();
  protected TSBSSLRemoteSignEvent FOnRemoteSign = new TSBSSLRemoteSignEvent();

  protected TSBFTPSInternalConnectionStatus FDataChannelStatus;

  protected TElSSLServer FCmdSSLServer;
  protected TElSSLServer FDataSSLServer;
  protected TElFTPSServerMessageTable FMessageTable;
  protected TElSSLServer FTplServer;

  public final void handleSSLServerSend(EventSender sender, byte[] buffer) {
    // A null buffer is treated as an empty one. Output from any sender other than the two SSL
    // servers is ignored.
    int bufLen = buffer != null ? buffer.length : 0;
    if (FCmdSSLServer == sender) {
      TElDumper _inst = SBDumper.Dumper;
      if (_inst != null && ((_inst.getLevel().fpcOrdinal() != 0))) {
        _inst.writeString(TSBDumperDetailLevel.ddlDebug, "FTPSServer", "SBFTPSServer", "TElFTPSServer", "HandleSSLServerSend", "Buffer:");
        SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, "FTPSServer", "SBFTPSServer", "TElFTPSServer", "HandleSSLServerSend", buffer, 0, bufLen);
      }

      // Command-channel SSL output is appended to FReplySpool, which is reallocated to the exact
      // new size on every call, so the array length is always the amount spooled.
      int newLen = (FReplySpool != null ? FReplySpool.length : 0) + bufLen;
      FReplySpool = (byte[]) ArrayHelper.copyArray(FReplySpool, new byte[newLen], false, true);
      SBUtils.sbMove(buffer, 0, FReplySpool, newLen - bufLen, bufLen);
    } else {
      if (FDataSSLServer == sender) {
        TElDumper _inst = SBDumper.Dumper;
        if (_inst != null && ((_inst.getLevel().fpcOrdinal() != 0))) {
          _inst.writeString(TSBDumperDetailLevel.ddlDebug, "FTPSServer", "SBFTPSServer", "TElFTPSServer", "HandleSSLServerSend", "Buffer:");
          SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, "FTPSServer", "SBFTPSServer", "TElFTPSServer", "HandleSSLServerSend", buffer, 0, bufLen);
        }

        // FDataOutSSLSpool has spare capacity, so FDataOutSSLSpoolLen, not the array length, marks
        // the used part. For example, with 16000 of 16384 bytes used and 1000 more arriving,
        // needed is 17000 and the array grows to max(17000, 32768) = 32768.
        int needed = FDataOutSSLSpoolLen + bufLen;
        int spoolLen = FDataOutSSLSpool != null ? FDataOutSSLSpool.length : 0;
        if (spoolLen < needed) {
          // grow by at least 16K to limit reallocations
          FDataOutSSLSpool = (byte[]) ArrayHelper.copyArray(FDataOutSSLSpool, new byte[(int) SBUtils.max((long) needed, spoolLen + 16384)], false, true);
        }
        // Copy the new bytes after the bytes already spooled, then advance the used length.
        SBUtils.sbMove(buffer, 0, FDataOutSSLSpool, needed - bufLen, bufLen);
        FDataOutSSLSpoolLen = needed;
      }
    }
  }

  protected boolean FActive = false;
  protected boolean FPassiveMode = false;
  protected boolean FExtPassiveOnly = false;
  protected byte[] FCommandSpool = new byte[0];
  protected byte[] FReplySSLSpool, FReplySpool = new byte[0];
  protected int FDataInSpoolLen;
  protected int FDataOutSpoolLen;
  protected byte[] FDataOutSSLSpool;
  protected int FDataOutSSLSpoolLen;
  protected boolean FWasRNFR;
  protected boolean FImplicitSSL;
  protected int FSecurityOptions;
  protected boolean FControlChannelEncrypted;
  protected boolean FClearingControlChannel;
  protected boolean FDataChannelEncrypted;
  protected boolean FEncryptDataChannel;
  protected boolean FControlChannelClosed;

  protected boolean FReplySent;

  public final String listLineForFile(TElFTPSServerFileInfo fileInfo) {
    String result = "";
    // A null entry produces the listing's "total" header line instead of a file line.
    if (fileInfo == null) {
      return "total 8" + "\r\n";
    }

    // Line structure is as follows:
    //   PPPPPPPPPP    1 user     group     nnnnnnnnnnnn MMM dd hh:mm xxxxxxxxxxxx
    //   PPPPPPPPPP is the rwx permissions string
    //   nnnnnnnnnnnn is file size, padded to twelve positions
    //   MMM month, taken from the month names table
    //   dd day of month, padded to four positions
    //   hh:mm time of last file modification, or the year for older files
    //   xxxxxxxxxxxx is the file name

    String perms = SBFTPSCommon.unixPermissionsToStringRwx(!fileInfo.attributeIncluded(32) ? ((fileInfo.getFileType().fpcOrdinal() == 1) ? 1023 : 511) : fileInfo.getUnixPermissions());

    result += perms + "    1";
    result += " user    ";
    result += " group     ";

    // Sizes are right-aligned to 12 characters. Longer values are not truncated, so the columns
    // after them shift.
    String strSize = SBStrUtils.intToStr(fileInfo.getSize());
    while (strSize.length() < 12) {
      strSize = " " + strSize;
    }

    result += strSize + " ";

    // monthNames is indexed directly by getMonth(), so the table starts at the first month.
    result += monthNames[fileInfo.getModificationDate().getMonth() + 1 - 1] + " ";
    String day = SBStrUtils.intToStr(fileInfo.getModificationDate().getDate());
    while (day.length() < 4) {
      day = " " + day;
    }
    result += day;

    // files modified within the last 180 days show the time, older ones the year
    if (!(SBUtils.dateTimeBefore(fileInfo.getModificationDate(), SBUtils.dateTimeAddDays(SBUtils.dateTimeUtcNow(), -180)))) {
      String hh = SBStrUtils.intToStr(SBUtils.dateTimeGetHour(fileInfo.getModificationDate()));
      while (hh.length() < 2) {
        hh = "0" + hh;
      }
      result += " " + hh;

      String mm = SBStrUtils.intToStr(SBUtils.dateTimeGetMinute(fileInfo.getModificationDate()));
      while (mm.length() < 2) {
        mm = "0" + mm;
      }
      result += ":" + mm + " ";
    } else {
      // getYear() counts from 1900, so 124 prints as 2024.
      result += " " + SBStrUtils.intToStr(1900 + fileInfo.getModificationDate().getYear()) + " ";
    }

    result += fileInfo.getName() + "\r\n";
    return result;
  }

  /**
   * Builds a machine-readable listing line as "fact=value;" pairs followed by a space and the
   * name. Each fact appears only when its attribute bit is included.
   */
  public final String mListLineForFile(TElFTPSServerFileInfo fileInfo) {
    String result = "";
    if (fileInfo.attributeIncluded(4)) {
      // File type ordinals other than 0, 1 and 2 produce no type fact.
      if (fileInfo.getFileType().fpcOrdinal() == 1) {
        result += "type=dir;";
      } else {
        if (fileInfo.getFileType().fpcOrdinal() == 0) {
          result += "type=file;";
        } else {
          if (fileInfo.getFileType().fpcOrdinal() == 2) {
            result += "type=cdir;";
          }
        }
      }
    }
    if (fileInfo.attributeIncluded(1)) {
      // Size is left out for directory entries even when the size attribute is requested.
      if (fileInfo.getFileType().fpcOrdinal() != 1) {
        result += "size=" + SBStrUtils.intToStr(fileInfo.getSize()) + ";";
      }
    }
    if (fileInfo.attributeIncluded(8)) {
      result += "modify=" + SBFTPSCommon.dateTimeToFTPTimeVal(fileInfo.getModificationDate()) + ";";
    }
    if (fileInfo.attributeIncluded(16)) {
      result += "create=" + SBFTPSCommon.dateTimeToFTPTimeVal(fileInfo.getCreationDate()) + ";";
    }

    if (fileInfo.attributeIncluded(32)) {
      result += "UNIX.mode=" + SBFTPSCommon.unixPermissionsToStringOct(fileInfo.getUnixPermissions()) + ";";
    }

    result += " " + fileInfo.getName() + "\r\n";
    return result;
  }

  public final void open() {
    try {
      SBUtils.checkLicenseKey();
      if (SBUtils.swSLicenseKeySet() && !SBUtils.swSPackageIncluded(10)) {
        throw new EElLicenseError("Your ObnoRix license key doesn't enable the requested functionality. Please check if you have a license for the components that you are trying to use.");
      }

      TElDumper _inst = SBDumper.Dumper;
      if (_inst != null && ((_inst.getLevel().fpcOrdinal() != 0))) {
        SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "FTPSServer", "SBFTPSServer", "TElFTPSServer", "Open", "Opening connection");
      }

      // All handler and message-table checks run before the FActive check, so a missing handler is
      // reported even on an already open server.
      if (FOnCmdReceive.method.code == null || FOnCmdSend.method.code == null) {
        throw new EElFTPSServerError("Receive or send handler not set");
      }

      if (FOnDataReceive.method.code == null || FOnDataSend.method.code == null) {
        throw new EElFTPSServerError("Receive or send handler not set");
      }

      if (FOnTransferDataNeeded.method.code == null || FOnTransferDataAvailable.method.code == null) {
        throw new EElFTPSServerError("Receive or send handler not set");
      }

      if (FMessageTable == null) {
        throw new EElFTPSServerError("No message table assigned");
      }

      if (FActive) {
        throw new EElFTPSServerError("Server is already open");
      }

      byte[] randSeed;
      randSeed = SBUtils.emptyArray();
      SBRandom.sbRndSeed(randSeed);

      // Reset all per-session state so a server reopened after closing starts without leftover
      // spools or flags.
      FControlChannelEncrypted = false;
      FClearingControlChannel = false;
      FDataChannelEncrypted = false;
      FEncryptDataChannel = false;
      FControlChannelClosed = false;
      FDataChannelStatus = TSBFTPSInternalConnectionStatus.fcisNotConnected;
      FPassiveMode = false;
      FExtPassiveOnly = false;
      FCommandSpool = new byte[0];
      FReplySSLSpool = new byte[0];
      FReplySpool = new byte[0];
      FDataInSpoolLen = 0;
      FDataOutSpoolLen = 0;
      FReplySent = false;
      FWasRNFR = false;

      FActive = true;

      _inst = SBDumper.Dumper;
      if (_inst != null && ((_inst.getLevel().fpcOrdinal() != 0))) {
        _inst.writeString(TSBDumperDetailLevel.ddlDebug, "FTPSServer", "SBFTPSServer", "TElFTPSServer", "Open", "ImplicitSSL: " +
            SBUtils.sbBoolToStr(FImplicitSSL));
        SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "FTPSServer", "SBFTPSServer", "TElFTPSServer", "Open", "Encryption in SecurityOptions: " + SBUtils.sbBoolToStr((FSecurityOptions & 2) != 0));
      }

      // An SSL server is created at open only for implicit SSL with encryption bit 2 set.
      // Otherwise the control channel starts in plain text.
      if (FImplicitSSL && ((FSecurityOptions & 2) != 0)) {
        FCmdSSLServer = new TElSSLServer();
        FCmdSSLServer.assignFromTemplate(FTplServer);
        // Handlers are bound by method name and parameter types, so renaming or changing the
        // signature of handleSSLServer* breaks this binding.
        FCmdSSLServer.setOnReceive(new TSBReceiveEvent(this, "handleSSLServerReceive", new Class[]{EventSender.class, Class.forName("[B"), int.class, TSBInteger.class}));
        FCmdSSLServer.setOnSend(new TSBSendEvent(this, "handleSSLServerSend", new Class[]{EventSender.class, Class.forName("[B")}));
        FCmdSSLServer.setOnData(new TSBDataEvent(this, "handleSSLServerData", new Class[]{EventSender.class, Class.forName("[B")}));
        FCmdSSLServer.setOnOpenConnection(new TSBOpenConnectionEvent(this, "handleSSLServerOpenConnection", new Class[]{EventSender.class}));
        FCmdSSLServer.setOnCloseConnection(new TSBCloseConnectionEvent(this, "handleSSLServerCloseConnection", new Class[]{EventSender.class, TSBCloseReason.class}));
        FCmdSSLServer.setOnCertificateValidate(new TSBCertificateValidateEvent(this, "handleSSLServerCertificateValidate", new Class[]{EventSender.class, TElX509Certificate.class, TElX509CertificateValidateResult.class}));
        // Remote signing and decryption are wired only when a certificate index is chosen and
        // OnRemoteSign is assigned.
        if ((getRemoteSigningParams().getCertificateIndex() >= 0) && (FOnRemoteSign.method.code != null)) {
          FCmdSSLServer.setOnRemoteSign(new TSBSSLRemoteSignEvent(this, "handleSSLServerRemoteSign", new Class[]{EventSender.class, TElPublicKeyMaterial.class, TElPublicKeyCrypto.class, Class.forName("[B")}));
          FCmdSSLServer.setOnRemoteDecrypt(new TSBSSLRemoteDecryptEvent(this, "handleSSLServerRemoteDecrypt", new Class[]{EventSender.class, TElPublicKeyMaterial.class, TElPublicKeyCrypto.class, Class.forName("[B")}));
        }

        // The hook runs before FCmdSSLServer.open(), so it can still adjust the SSL server's
        // settings.
        if (FOnEstablishSecureConnection.method.code != null) {
          FOnEstablishSecureConnection.invoke(this, FCmdSSLServer);
        }

        FCmdSSLServer.open();

        FControlChannelEncrypted = true;
      }

      if ((SBUtils.getTimeLen() & 0xffffffffL) != 1L) {
        FMessageTable.setGreeting(String.format(evalContentTemplate, Integer.valueOf(SBUtils.getRemainingDays())));
      }

      _inst = SBDumper.Dumper;
      if (_inst != null && ((_inst.getLevel().fpcOrdinal() != 0))) {
        _inst.writeString(TSBDumperDetailLevel.ddlDebug, "FTPSServer", "SBFTPSServer", "TElFTPSServer", "Open", "Calling SendReply");
      }

      // The 220 greeting is sent last, after every flag is reset and any implicit-SSL server is
      // open.
      sendReply(220, FMessageTable.getGreeting(), "", false);
    } catch (Throwable error) {
      throw rethrow$(error);
    }
  }

}
