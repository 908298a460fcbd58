package obnorix.FTPSServer;

import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElDumper;
import obnorix.Base.TSBBaseObject;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.Base.TSBInteger;
import obnorix.Base.TSBString;
import obnorix.Cloud.TSBTextBuilder;

public class TElFTPSServer extends TSBBaseObject
{
  protected TElFTPSServerMessageTable FMessageTable;
  protected boolean FAuthenticated;

  protected boolean FListInProgress;
  protected boolean FReplySent;

  protected TSBFTPSServerDirectoryRequestEvent FOnRemoveDirectoryRequest = new TSBFTPSServerDirectoryRequestEvent();
  protected TSBFTPSServerDirectoryRequestEvent FOnFileListRequest = new TSBFTPSServerDirectoryRequestEvent();
  protected TSBFTPSServerFileListItemRequestEvent FOnFileListItemRequest = new TSBFTPSServerFileListItemRequestEvent();
  protected TSBFTPSServerInformationRequestEvent FOnStatusRequest = new TSBFTPSServerInformationRequestEvent();
  protected TSBFTPSServerSiteCommandEvent FOnSiteCommand = new TSBFTPSServerSiteCommandEvent();
  protected byte[] FTransferSpool;
  protected int FTransferSpoolLen;
  
  protected boolean FASCIIMode;
  protected boolean FDownloadInProgress;


  protected int FMLSDFileAttributes;
  protected TElFTPSServerFileInfo FTemporaryFileInfo;


  public void processCommandList(String Param)
  {
    int VFSError;
    TSBInteger ErrorCode = new TSBInteger();
    TSBBoolean Handled = new TSBBoolean();
    TSBString Path = new TSBString();

    TElDumper dumper = SBDumper.Dumper;
    if ((dumper!=null) && (dumper.getLevel().fpcOrdinal() != 0))
      dumper.writeString(TSBDumperDetailLevel.ddlDebug, "FTPSServer", "SBFTPSServer", "TElFTPSServer", "ProcessCommandList", "Param: " + Param);

    if(!FAuthenticated)
    {
      sendCommandReply("LIST", "", 530);
    }
    else
    {
      // A listing can't start while another transfer runs, and it needs both handlers. Each of
      // these cases is answered with 550.
      if(getTransferInProgress() || FOnFileListRequest.method.code == null || FOnFileListItemRequest.method.code == null)
      {
        VFSError = 550;
      }
      else
      {
        // resolve the requested path into Path
        PathResolver.resolve(104448, ErrorCode, Param, Path);
        FOnFileListRequest.invoke(this, Path, ErrorCode);

        dumper = SBDumper.Dumper;
        if ((dumper!=null) && (dumper.getLevel().fpcOrdinal() != 0))
          dumper.writeString(TSBDumperDetailLevel.ddlDebug, "FTPSServer", "SBFTPSServer", "TElFTPSServer", "ProcessCommandList", "ErrorCode: " + SBStrUtils.intToStr(ErrorCode.value));



        if(!TSBInteger.not_equal(ErrorCode, 0))
        {
          doDataConnectionNeeded(Handled);

          dumper = SBDumper.Dumper;
          if ((dumper!=null) && (dumper.getLevel().fpcOrdinal() != 0))
            dumper.writeString(TSBDumperDetailLevel.ddlDebug, "FTPSServer", "SBFTPSServer", "TElFTPSServer", "ProcessCommandList", "Success: " + SBUtils.sbBoolToStr(TSBBoolean.assign(Handled)));



          if(!TSBBoolean.assign(Handled))
          {
            // When no data connection was set up, the method returns without sending a reply of
            // its own.
            return;
          }
          else
          {
            FReplySent = false;
            TSBBoolean.assign(false).fpcDeepCopy(Handled);

            prepareTransfer();
            byte[] tmp = SBUtils.bytesOfString(listLineForFile(null));
            // The spool length is cleared first so a length from an earlier transfer never carries
            // over. The line is copied in only when it is shorter than the spool buffer; otherwise
            // the spool stays empty.
            FTransferSpoolLen = 0;
            if (((tmp != null) ? tmp.length : 0) > 0)
            {
              int TransferSpoolLen = ((FTransferSpool != null) ? FTransferSpool.length : 0);
              if (((tmp != null) ? tmp.length : 0) < TransferSpoolLen)
              {
                FTransferSpoolLen = ((tmp != null) ? tmp.length : 0);
                SBUtils.sbMove(tmp, 0, FTransferSpool, 0, FTransferSpoolLen);
              }
            }
            FDownloadInProgress = true;
            FListInProgress = true;
            // No reply is sent on this path. The answer is left for the transfer that
            // FDownloadInProgress and FListInProgress now mark as running.
            return;
          }
        }
        else
        {
          VFSError = vfsCodeToFTPCode(TSBInteger.assign(ErrorCode));
        }
      }
      sendCommandReply("LIST", Param, VFSError);
    }
  }

  public void processCommandRmd(String Param)
  {
    TSBInteger ErrorCode = new TSBInteger();
    TSBString Path = new TSBString();

    TElDumper dumper = SBDumper.Dumper;
    if ((dumper!=null) && (dumper.getLevel().fpcOrdinal() != 0))
      dumper.writeString(TSBDumperDetailLevel.ddlDebug, "FTPSServer", "SBFTPSServer", "TElFTPSServer", "ProcessCommandRmd", "Param: " + Param);

    if(!FAuthenticated)
    {
      sendCommandReply("RMD", "", 530);
    }
    else
      if(((Param!=null) ? Param.length() : 0) == 0)
      {
        sendCommandReply("RMD", "", 501);
      }
      else
      {
        PathResolver.resolve(104448, ErrorCode, Param, Path);
        // Without a handler, ErrorCode keeps the value PathResolver.resolve left. That value alone
        // then decides between 250 and the mapped error code.
        if(FOnRemoveDirectoryRequest.method.code != null)
          FOnRemoveDirectoryRequest.invoke(this, Path, ErrorCode);

        dumper = SBDumper.Dumper;
        if ((dumper!=null) && (dumper.getLevel().fpcOrdinal() != 0))
          dumper.writeString(TSBDumperDetailLevel.ddlDebug, "FTPSServer", "SBFTPSServer", "TElFTPSServer", "ProcessCommandRmd", "ErrorCode: " + SBStrUtils.intToStr(ErrorCode.value));



        sendCommandReply("RMD", Param, (TSBInteger.not_equal(ErrorCode, 0)) ? vfsCodeToFTPCode(TSBInteger.assign(ErrorCode)) : 250);
      }
  }

  public void processCommandSite(String Param)
  {
    TSBInteger ErrorCode = new TSBInteger();
    TSBString Response = new TSBString();

    TElDumper dumper = SBDumper.Dumper;
    if ((dumper!=null) && (dumper.getLevel().fpcOrdinal() != 0))
      dumper.writeString(TSBDumperDetailLevel.ddlDebug, "FTPSServer", "SBFTPSServer", "TElFTPSServer", "ProcessCommandSite", "Param: " + Param);

    if(!FAuthenticated)
    {
      sendCommandReply("SITE", "", 530);
    }
    else
    {
      // 502 stands unless the handler changes it, so SITE with no handler answers 502.
      TSBInteger.assign(502).fpcDeepCopy(ErrorCode);
      TSBString.assign(SBStrUtils.EmptyString).fpcDeepCopy(Response);
      if(FOnSiteCommand.method.code != null)
        FOnSiteCommand.invoke(this, Param, ErrorCode, Response);
      dumper = SBDumper.Dumper;
      if ((dumper!=null) && (dumper.getLevel().fpcOrdinal() != 0))
      {
        dumper.writeString(TSBDumperDetailLevel.ddlDebug, "FTPSServer", "SBFTPSServer", "TElFTPSServer", "ProcessCommandSite", "ErrorCode: " + SBStrUtils.intToStr(ErrorCode.value));
        TSBString ResponseText = new TSBString();
        dumper.writeString(TSBDumperDetailLevel.ddlDebug, "FTPSServer", "SBFTPSServer", "TElFTPSServer", "ProcessCommandSite", TSBTextBuilder.concat("Response: ", Response, ResponseText, ResponseText));
      }
      // A non-empty Response goes to sendCustomReply with ErrorCode as its code. Otherwise the
      // standard SITE message for ErrorCode is used.
      if(((Response.value != null) ? Response.value.length() : 0) > 0)
      {
        sendCustomReply(TSBInteger.assign(ErrorCode), TSBString.assign(Response));
      }
      else
      {
        sendCommandReply("SITE", Param, TSBInteger.assign(ErrorCode));
      }
    }
  }

  public void processCommandStat(String Param)
  {
    TSBInteger ErrorCode = new TSBInteger();
    TSBString Status = new TSBString();
    TSBString Path = new TSBString();

    TElDumper dumper = SBDumper.Dumper;
    if ((dumper!=null) && (dumper.getLevel().fpcOrdinal() != 0))
      dumper.writeString(TSBDumperDetailLevel.ddlDebug, "FTPSServer", "SBFTPSServer", "TElFTPSServer", "ProcessCommandStat", "Param: " + Param);

    if(!FAuthenticated)
    {
      sendCommandReply("STAT", "", 530);
    }
    else
    {
      if(((Param!=null) ? Param.length() : 0) == 0)
      {
        TSBString.assign("").fpcDeepCopy(Status);
        if(FOnStatusRequest.method.code != null)
          FOnStatusRequest.invoke(this, Status);

        dumper = SBDumper.Dumper;
        if ((dumper!=null) && (dumper.getLevel().fpcOrdinal() != 0))
        {
          TSBString StatusText = new TSBString();
          dumper.writeString(TSBDumperDetailLevel.ddlDebug, "FTPSServer", "SBFTPSServer", "TElFTPSServer", "ProcessCommandStat", TSBTextBuilder.concat("Status: ", Status, StatusText, StatusText));
        }


        // An empty status, including the case where no handler is set, falls through to the 450
        // reply at the end.
        if(SBStrUtils.sbLength(Status) > 0)
        {
          // Path is reused here to hold the reply text, not a path.
          TSBString.assign(FMessageTable.getMessage(200, "STAT")).fpcDeepCopy(Path);

          dumper = SBDumper.Dumper;
          if ((dumper!=null) && (dumper.getLevel().fpcOrdinal() != 0))
          {
            TSBString MsgText = new TSBString();
            dumper.writeString(TSBDumperDetailLevel.ddlDebug, "FTPSServer", "SBFTPSServer", "TElFTPSServer", "ProcessCommandStat", TSBTextBuilder.concat("Msg: ", Path, MsgText, MsgText));
          }


          // %param% is replaced before %status%, so a status text that itself contains "%param%"
          // goes out unchanged. For example, the template "Status: %status%" with Status "ready"
          // gives "Status: ready".
          TSBString.assign(SBStrUtils.stringReplace(TSBString.assign(Path), "%param%", Param)).fpcDeepCopy(Path);
          TSBString.assign(SBStrUtils.stringReplace(TSBString.assign(Path), "%status%", TSBString.assign(Status))).fpcDeepCopy(Path);

          sendReply(200, TSBString.assign(Path), "STAT", false);
          return;
        }
      }
      else
      {
        // The attribute mask is applied before the file info request so the handler knows which
        // attributes to fill in.
        FTemporaryFileInfo.setIncludedAttributes(FMLSDFileAttributes);
        doFileInfoNeeded(Param, FTemporaryFileInfo, ErrorCode);

        dumper = SBDumper.Dumper;
        if ((dumper!=null) && (dumper.getLevel().fpcOrdinal() != 0))
        {
          dumper.writeString(TSBDumperDetailLevel.ddlDebug, "FTPSServer", "SBFTPSServer", "TElFTPSServer", "ProcessCommandStat", "ErrorCode: " + SBStrUtils.intToStr(ErrorCode.value));
          dumper.writeString(TSBDumperDetailLevel.ddlDebug, "FTPSServer", "SBFTPSServer", "TElFTPSServer", "ProcessCommandStat", "TemporaryFileInfo included FileType attribute: " + SBUtils.sbBoolToStr(FTemporaryFileInfo.attributeIncluded(4)));

          dumper.writeString(TSBDumperDetailLevel.ddlDebug, "FTPSServer", "SBFTPSServer", "TElFTPSServer", "ProcessCommandStat", "TemporaryFileInfo FileType: " + SBStrUtils.intToStr(FTemporaryFileInfo.getFileType().fpcOrdinal()));
        }
        if(TSBInteger.not_equal(ErrorCode, 0))
        {
          sendCommandReply("STAT", Param, vfsCodeToFTPCode(TSBInteger.assign(ErrorCode)));
          return;
        }
        else
          if(FTemporaryFileInfo.attributeIncluded(4))
          {
            // a file type of ordinal 1 is listed item by item, any other one as a single line
            if(FTemporaryFileInfo.getFileType().fpcOrdinal() != 1)
            {
                TSBString.assign(listLineForFile(FTemporaryFileInfo)).fpcDeepCopy(Status);
                TSBString.assign(FMessageTable.getMessage(213, "STAT")).fpcDeepCopy(Path);
                dumper = SBDumper.Dumper;
                if ((dumper!=null) && (dumper.getLevel().fpcOrdinal() != 0))
                {
                  TSBString StatusText = new TSBString();
                  dumper.writeString(TSBDumperDetailLevel.ddlDebug, "FTPSServer", "SBFTPSServer", "TElFTPSServer", "ProcessCommandStat", TSBTextBuilder.concat("Status: ", Status, StatusText, StatusText));
                  TSBString MsgText = new TSBString();
                  dumper.writeString(TSBDumperDetailLevel.ddlDebug, "FTPSServer", "SBFTPSServer", "TElFTPSServer", "ProcessCommandStat", TSBTextBuilder.concat("Msg: ", Path, MsgText, MsgText));
                }

                TSBString.assign(SBStrUtils.stringReplace(TSBString.assign(Path), "%param%", Param)).fpcDeepCopy(Path);
                TSBString.assign(SBStrUtils.stringReplace(TSBString.assign(Path), "%status%", TSBString.assign(Status))).fpcDeepCopy(Path);
                sendReply(213, TSBString.assign(Path), "STAT", false);
                return;
            }

            // Listing the item one entry at a time needs both handlers. If either is unset, the
            // request ends with 450.
            if(FOnFileListRequest.method.code != null && FOnFileListItemRequest.method.code != null)
            {
                TSBString.assign(Param).fpcDeepCopy(Path);
                // ErrorCode is preset to 104448 before the handler runs, the same value LIST and
                // RMD pass to PathResolver.resolve.
                TSBInteger.assign(104448).fpcDeepCopy(ErrorCode);
                FOnFileListRequest.invoke(this, Path, ErrorCode);

                dumper = SBDumper.Dumper;
                if ((dumper!=null) && (dumper.getLevel().fpcOrdinal() != 0))
                  dumper.writeString(TSBDumperDetailLevel.ddlDebug, "FTPSServer", "SBFTPSServer", "TElFTPSServer", "ProcessCommandStat", "ErrorCode: " + SBStrUtils.intToStr(ErrorCode.value));



                if(TSBInteger.not_equal(ErrorCode, 0))
                {
                  sendCommandReply("STAT", Param, vfsCodeToFTPCode(TSBInteger.assign(ErrorCode)));
                  return;
                }
                TSBString.assign("").fpcDeepCopy(Status);
                // Attributes are reset before every item because each call refills
                // FTemporaryFileInfo. Items are appended to Status until the handler sets a
                // nonzero ErrorCode. That code ends the list and is never reported, so the reply
                // is always 212, with an empty Status when the directory has no items.
                do {
                  FTemporaryFileInfo.setIncludedAttributes(FMLSDFileAttributes);
                  FOnFileListItemRequest.invoke(this, FTemporaryFileInfo, ErrorCode);
                  if(TSBInteger.equal(ErrorCode, 0))
                    TSBString.plus(Status, listLineForFile(FTemporaryFileInfo)).fpcDeepCopy(Status);
                  if(TSBInteger.not_equal(ErrorCode, 0))
                    break;
                 } while (true);
                TSBString.assign(FMessageTable.getMessage(212, "STAT")).fpcDeepCopy(Path);
                dumper = SBDumper.Dumper;
                if ((dumper!=null) && (dumper.getLevel().fpcOrdinal() != 0))
                {
                  TSBString MsgText = new TSBString();
                  dumper.writeString(TSBDumperDetailLevel.ddlDebug, "FTPSServer", "SBFTPSServer", "TElFTPSServer", "ProcessCommandStat", TSBTextBuilder.concat("Msg: ", Path, MsgText, MsgText));


                }
                TSBString.assign(SBStrUtils.stringReplace(TSBString.assign(Path), "%param%", Param)).fpcDeepCopy(Path);
                TSBString.assign(SBStrUtils.stringReplace(TSBString.assign(Path), "%status%", TSBString.assign(Status))).fpcDeepCopy(Path);
                sendReply(212, TSBString.assign(Path), "STAT", false);
                return;
            }
          }
      }
      sendCommandReply("STAT", Param, 450);
    }
  }

  public void processCommandType(String Param)
  {
    String RepType;
    char Ch;

    TElDumper dumper = SBDumper.Dumper;
    if ((dumper!=null) && (dumper.getLevel().fpcOrdinal() != 0))
      dumper.writeString(TSBDumperDetailLevel.ddlDebug, "FTPSServer", "SBFTPSServer", "TElFTPSServer", "ProcessCommandType", "Param: " + Param);

    if(!FAuthenticated)
    {
      sendCommandReply("TYPE", "", 530);
    }
    else
    // no parameter specification
    if(((Param!=null) ? Param.length() : 0) == 0)
    {
      sendCommandReply("TYPE", "", 501);
    }
    else
    // otherwise
    {
      Ch = Character.toUpperCase(Param.charAt(0));
      RepType = "";
      // is there the second parameter ?
      if (Param.length() > 1)
      {
        // A second part must follow a single space after the type letter, so the shortest accepted
        // form with two parts has three characters, such as "A N".
        if((Param.length() < 3) || (Param.charAt(1) != ' '))
        {
          sendCommandReply("TYPE", Param, 501);
          return;
        }
        else
          RepType = SBStrUtils.stringSubstring(Param, 3, Param.length() - 2);
      }
      switch (Ch)
      {
        case 'A':
          // ASCII accepts only the "N" form or no form at all. Any other form breaks out to the
          // 501 reply below rather than 504.
          if(((RepType != null) ? RepType.length(): 0) == 0 || SBUtils.compareStr(RepType, "N") == 0)
          {
            FASCIIMode = true;
            sendCommandReply("TYPE", Param, 200);
            return;
          }
          break;
        // Binary mode ignores whatever follows the type letter.
        case 'I':
          FASCIIMode = false;
          sendCommandReply("TYPE", Param, 200);
          return;
        // only 8-bit ASCII here
        case 'L':
          // L 8 is acknowledged without changing FASCIIMode.
          if(SBUtils.compareStr(RepType, "8") == 0)
          {
            sendCommandReply("TYPE", Param, 200);
            return;
          }
          else
          {
            sendCommandReply("TYPE", Param, 504);
            return;
          }
        default:
          sendCommandReply("TYPE", Param, 504);
          return;
      }
      sendCommandReply("TYPE", Param, 501);
    }
  }

}
