package obnorix.FTPSServer;

import runtime.ArrayHelper;
import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElDumper;
import obnorix.Base.TSBBaseObject;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.Base.TSBInteger;
import obnorix.Base.TSBString;

/**
 * FTP command handlers for one control session. Results from the user event handlers come back
 * through the TSBInteger error code: zero means success, and any other value is mapped to an FTP
 * reply by vfsCodeToFTPCode. FTemporaryFileInfo is one scratch object reused by MLST and MDTM, so
 * its contents are only meaningful between the handler call and the reply.
 */
public class TElFTPSServer extends TSBBaseObject {
    protected boolean FReplySent;
    protected boolean FCurrentASCIIMode;
    protected boolean FListInProgress;
    protected String FLastCommand;
    protected boolean FDownloadInProgress;
    protected TSBFTPSServerDirectoryRequestEvent FOnMakeDirectoryRequest = new TSBFTPSServerDirectoryRequestEvent();
    protected TSBFTPSServerDirectoryRequestEvent FOnFileListRequest = new TSBFTPSServerDirectoryRequestEvent();
    protected TSBFTPSServerFileListItemRequestEvent FOnFileListItemRequest = new TSBFTPSServerFileListItemRequestEvent();
    protected TSBFTPSServerFileInfoNeededEvent FOnFileInfoNeeded = new TSBFTPSServerFileInfoNeededEvent();
    protected TSBFTPSServerHostRequestEvent FOnHostRequest = new TSBFTPSServerHostRequestEvent();
    /**
     * Attribute mask applied to FTemporaryFileInfo before each MLST lookup. It decides which facts
     * the handler is asked to fill.
     */
    protected int FMLSDFileAttributes;
    protected boolean FAuthenticated;
    protected TElFTPSServerFileInfo FTemporaryFileInfo;
    protected TElFTPSServerMessageTable FMessageTable;

    /**
     * HOST is accepted without authentication. An empty or null parameter gets 501 and the handler
     * is never called.
     */
    public void processCommandHost(final String Param) {
        final TSBInteger ErrorCode = new TSBInteger();
        TElDumper Dumper = SBDumper.Dumper;
        if (Dumper != null && Dumper.getLevel().fpcOrdinal() != 0) {
            String[] Text = new String[1];
            ArrayHelper.initStrings(Text, 0);
            Text[0] = "";
            ArrayHelper.concat(Text, "Param: ", Param);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "FTPSServer", "SBFTPSServer", "TElFTPSServer", "ProcessCommandHost", Text[0]);
        }
        if (Param != null && Param.length() != 0) {
            // The handler starts from 250, so the command succeeds when no handler is assigned or
            // the handler leaves the code unchanged. Whatever value it ends with is sent as the
            // reply code as is, without VFS mapping.
            TSBInteger.assign(250).fpcDeepCopy(ErrorCode);
            if (this.FOnHostRequest.method.code != null)
                this.FOnHostRequest.invoke(this, Param, ErrorCode);
            this.sendCommandReply("HOST", Param, TSBInteger.assign(ErrorCode));
        } else {
            this.sendCommandReply("HOST", "", 501);
        }
    }

    public void processCommandMkd(final String Param) {
        TSBString Directory = new TSBString();
        TSBInteger ErrorCode = new TSBInteger();
        TElDumper Dumper = SBDumper.Dumper;
        if (Dumper != null && Dumper.getLevel().fpcOrdinal() != 0) {
            String[] Text = new String[1];
            ArrayHelper.initStrings(Text, 0);
            Text[0] = "";
            ArrayHelper.concat(Text, "Param: ", Param);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "FTPSServer", "SBFTPSServer", "TElFTPSServer", "ProcessCommandMkd", Text[0]);
        }
        // Authentication is checked before the parameter, so an anonymous MKD with no argument
        // gets 530, not 501.
        if (!this.FAuthenticated) {
            this.sendCommandReply("MKD", "", 530);
        } else if (Param != null && Param.length() != 0) {
            // The handler receives a copy it may rewrite. The rewritten value, not Param, is what
            // goes into the 257 text.
            TSBString.assign(Param).fpcDeepCopy(Directory);
            // Preset to a nonzero code, so an unassigned handler, or one that never writes the
            // code, turns into a failure reply. Success requires the handler to set zero
            // explicitly.
            TSBInteger.assign(104448).fpcDeepCopy(ErrorCode);
            if (this.FOnMakeDirectoryRequest.method.code != null)
                this.FOnMakeDirectoryRequest.invoke(this, Directory, ErrorCode);
            Dumper = SBDumper.Dumper;
            if (Dumper != null && Dumper.getLevel().fpcOrdinal() != 0) {
                String[] Text = new String[1];
                ArrayHelper.initStrings(Text, 0);
                Text[0] = "";
                ArrayHelper.concat(Text, "ErrorCode: ", SBStrUtils.intToStr(ErrorCode.value));
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "FTPSServer", "SBFTPSServer", "TElFTPSServer", "ProcessCommandMkd", Text[0]);
            }
            if (!TSBInteger.not_equal(ErrorCode, 0)) {
                Dumper = SBDumper.Dumper;
                if (Dumper != null && Dumper.getLevel().fpcOrdinal() != 0) {
                    String[] Text = new String[1];
                    ArrayHelper.initStrings(Text, 0);
                    Text[0] = "";
                    ArrayHelper.concat(Text, "LastCommand: ", this.FLastCommand);
                    SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "FTPSServer", "SBFTPSServer", "TElFTPSServer", "ProcessCommandMkd", Text[0]);
                }
                // The message table is keyed by FLastCommand, not the literal "MKD". Callers must
                // set FLastCommand before dispatching here.
                String Message = this.FMessageTable.getMessage(257, this.FLastCommand);
                Dumper = SBDumper.Dumper;
                if (Dumper != null && Dumper.getLevel().fpcOrdinal() != 0) {
                    String[] Text = new String[1];
                    ArrayHelper.initStrings(Text, 0);
                    Text[0] = "";
                    ArrayHelper.concat(Text, "Msg: ", Message);
                    SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "FTPSServer", "SBFTPSServer", "TElFTPSServer", "ProcessCommandMkd", Text[0]);
                }
                // The placeholder is replaced only when the lookup reports a position of 1 or
                // more. A message without "%dir%" is sent unchanged.
                if (SBStrUtils.stringIndexOf(Message, "%dir%") >= 1)
                    Message = SBStrUtils.stringReplace(Message, "%dir%", TSBString.assign(Directory));
                this.sendReply(257, Message, this.FLastCommand, false);
            } else
                this.sendCommandReply("MKD", Param, this.vfsCodeToFTPCode(TSBInteger.assign(ErrorCode)));
        } else
            this.sendCommandReply("MKD", "", 501);
    }

    public void processCommandMlsd(final String Param) {
        TSBBoolean Success = new TSBBoolean();
        TSBString Path = new TSBString();
        TSBInteger ErrorCode = new TSBInteger();
        TElDumper Dumper = SBDumper.Dumper;
        if (Dumper != null && Dumper.getLevel().fpcOrdinal() != 0) {
            String[] Text = new String[1];
            ArrayHelper.initStrings(Text, 0);
            Text[0] = "";
            ArrayHelper.concat(Text, "Param: ", Param);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "FTPSServer", "SBFTPSServer", "TElFTPSServer", "ProcessCommandMlsd", Text[0]);
        }
        if (!this.FAuthenticated) {
            this.sendCommandReply("MLSD", "", 530);
        } else if (!this.getTransferInProgress() && (this.FOnFileListRequest.method.code != null && this.FOnFileListItemRequest.method.code != null)) {
            TSBBoolean.assign(false).fpcDeepCopy(Success);
            TSBString.assign(Param).fpcDeepCopy(Path);
            TSBInteger.assign(104448).fpcDeepCopy(ErrorCode);
            // Same convention as MKD: the preset nonzero code means failure unless the handler
            // sets zero.
            this.FOnFileListRequest.invoke(this, Path, ErrorCode);
            Dumper = SBDumper.Dumper;
            if (Dumper != null && Dumper.getLevel().fpcOrdinal() != 0) {
                String[] Text = new String[1];
                ArrayHelper.initStrings(Text, 0);
                Text[0] = "";
                ArrayHelper.concat(Text, "ErrorCode: ", SBStrUtils.intToStr(ErrorCode.value));
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "FTPSServer", "SBFTPSServer", "TElFTPSServer", "ProcessCommandMlsd", Text[0]);
            }
            if (!TSBInteger.not_equal(ErrorCode, 0)) {
                // When no data connection is obtained, nothing is sent and no state changes in
                // this method.
                this.doDataConnectionNeeded(Success);
                Dumper = SBDumper.Dumper;
                if (Dumper != null && Dumper.getLevel().fpcOrdinal() != 0) {
                    String[] Text = new String[1];
                    ArrayHelper.initStrings(Text, 0);
                    Text[0] = "";
                    ArrayHelper.concat(Text, "Success: ", SBUtils.sbBoolToStr(TSBBoolean.assign(Success)));
                    SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "FTPSServer", "SBFTPSServer", "TElFTPSServer", "ProcessCommandMlsd", Text[0]);
                }
                if (TSBBoolean.assign(Success)) {
                    // The flags are set only after the data connection exists. Listings always go
                    // out in binary mode on the download path, regardless of the session's TYPE
                    // setting.
                    this.FReplySent = false;
                    TSBBoolean.assign(false).fpcDeepCopy(Success);
                    this.prepareTransfer();
                    this.FCurrentASCIIMode = false;
                    this.FDownloadInProgress = true;
                    this.FListInProgress = true;
                }
            } else
                this.sendCommandReply("MLSD", Param, this.vfsCodeToFTPCode(TSBInteger.assign(ErrorCode)));
        } else
            this.sendCommandReply("MLSD", Param, 550);
    }

    public void processCommandMlst(final String Param) {
        TSBInteger ErrorCode = new TSBInteger();
        TElDumper Dumper = SBDumper.Dumper;
        if (Dumper != null && Dumper.getLevel().fpcOrdinal() != 0) {
            String[] Text = new String[1];
            ArrayHelper.initStrings(Text, 0);
            Text[0] = "";
            ArrayHelper.concat(Text, "Param: ", Param);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "FTPSServer", "SBFTPSServer", "TElFTPSServer", "ProcessCommandMlst", Text[0]);
        }
        if (!this.FAuthenticated) {
            this.sendCommandReply("MLST", "", 530);
        } else if (!this.getTransferInProgress() && this.FOnFileInfoNeeded.method.code != null) {
            TSBInteger.assign(104448).fpcDeepCopy(ErrorCode);
            // The attribute mask must be set before the handler runs. The handler reads it to
            // decide which facts to fill.
            this.FTemporaryFileInfo.setIncludedAttributes(this.FMLSDFileAttributes);
            Dumper = SBDumper.Dumper;
            // These values are logged before doFileInfoNeeded. They show whatever the previous
            // MLST or MDTM left in the shared object, not this request's file.
            if (Dumper != null && Dumper.getLevel().fpcOrdinal() != 0) {
                String[] NameText = new String[1];
                ArrayHelper.initStrings(NameText, 0);
                NameText[0] = "";
                ArrayHelper.concat(NameText, "TemporaryFileInfo Name: ", this.FTemporaryFileInfo.getName());
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "FTPSServer", "SBFTPSServer", "TElFTPSServer", "ProcessCommandMlst", NameText[0]);
                String[] SizeText = new String[1];
                ArrayHelper.initStrings(SizeText, 0);
                SizeText[0] = "";
                ArrayHelper.concat(SizeText, "TemporaryFileInfo Size: ", SBStrUtils.intToStr(this.FTemporaryFileInfo.getSize()));
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "FTPSServer", "SBFTPSServer", "TElFTPSServer", "ProcessCommandMlst", SizeText[0]);
                String[] PermissionsText = new String[1];
                ArrayHelper.initStrings(PermissionsText, 0);
                PermissionsText[0] = "";
                ArrayHelper.concat(PermissionsText, "TemporaryFileInfo UnixPermissions: ", SBStrUtils.intToStr(this.FTemporaryFileInfo.getUnixPermissions()));
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "FTPSServer", "SBFTPSServer", "TElFTPSServer", "ProcessCommandMlst", PermissionsText[0]);
                String[] FileTypeText = new String[1];
                ArrayHelper.initStrings(FileTypeText, 0);
                FileTypeText[0] = "";
                ArrayHelper.concat(FileTypeText, "TemporaryFileInfo FileType: ", SBStrUtils.intToStr(this.FTemporaryFileInfo.getFileType().fpcOrdinal()));
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "FTPSServer", "SBFTPSServer", "TElFTPSServer", "ProcessCommandMlst", FileTypeText[0]);
                String[] CreationText = new String[1];
                ArrayHelper.initStrings(CreationText, 0);
                CreationText[0] = "";
                ArrayHelper.concat(CreationText, "TemporaryFileInfo CreationDate: ", SBUtils.dateTimeToString(this.FTemporaryFileInfo.getCreationDate()));
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "FTPSServer", "SBFTPSServer", "TElFTPSServer", "ProcessCommandMlst", CreationText[0]);
                String[] ModificationText = new String[1];
                ArrayHelper.initStrings(ModificationText, 0);
                ModificationText[0] = "";
                ArrayHelper.concat(ModificationText, "TemporaryFileInfo ModificationDate: ", SBUtils.dateTimeToString(this.FTemporaryFileInfo.getModificationDate()));
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "FTPSServer", "SBFTPSServer", "TElFTPSServer", "ProcessCommandMlst", ModificationText[0]);
                String[] OwnerText = new String[1];
                ArrayHelper.initStrings(OwnerText, 0);
                OwnerText[0] = "";
                ArrayHelper.concat(OwnerText, "TemporaryFileInfo Owner: ", this.FTemporaryFileInfo.getOwner());
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "FTPSServer", "SBFTPSServer", "TElFTPSServer", "ProcessCommandMlst", OwnerText[0]);
                String[] GroupText = new String[1];
                ArrayHelper.initStrings(GroupText, 0);
                GroupText[0] = "";
                ArrayHelper.concat(GroupText, "TemporaryFileInfo Group: ", this.FTemporaryFileInfo.getGroup());
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "FTPSServer", "SBFTPSServer", "TElFTPSServer", "ProcessCommandMlst", GroupText[0]);
            }
            this.doFileInfoNeeded(Param, this.FTemporaryFileInfo, ErrorCode);
            Dumper = SBDumper.Dumper;
            if (Dumper != null && Dumper.getLevel().fpcOrdinal() != 0) {
                String[] Text = new String[1];
                ArrayHelper.initStrings(Text, 0);
                Text[0] = "";
                ArrayHelper.concat(Text, "ErrorCode: ", SBStrUtils.intToStr(ErrorCode.value));
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "FTPSServer", "SBFTPSServer", "TElFTPSServer", "ProcessCommandMlst", Text[0]);
            }
            if (!TSBInteger.not_equal(ErrorCode, 0)) {
                String MList = this.mListLineForFile(this.FTemporaryFileInfo);
                String Msg = this.FMessageTable.getMessage(250, "MLST");
                // "%path%" is replaced with the raw Param, not a path the handler resolved.
                if (SBStrUtils.stringIndexOf(Msg, "%path%") >= 1)
                    Msg = SBStrUtils.stringReplace(Msg, "%path%", Param);
                // Multi-line reply: "250-<message>", the fact line, then "250 End"
                String[] Head = new String[1];
                ArrayHelper.initStrings(Head, 0);
                Head[0] = Msg;
                String[] HeadParts = new String[4];
                ArrayHelper.initStrings(HeadParts, 0);
                HeadParts[0] = SBStrUtils.intToStr(250);
                HeadParts[1] = "-";
                HeadParts[2] = Msg;
                HeadParts[3] = "\r\n";
                ArrayHelper.concatAll(Head, HeadParts);
                String Response = Head[0];
                String[] Body = new String[1];
                ArrayHelper.initStrings(Body, 0);
                Body[0] = Response;
                String[] BodyParts = new String[3];
                ArrayHelper.initStrings(BodyParts, 0);
                BodyParts[0] = Response;
                // The single space before the fact line is what marks it as the fact line inside
                // the multi-line reply. Without it, clients parse the line as a reply line.
                BodyParts[1] = " ";
                BodyParts[2] = MList;
                ArrayHelper.concatAll(Body, BodyParts);
                Response = Body[0];
                String[] Tail = new String[1];
                ArrayHelper.initStrings(Tail, 0);
                Tail[0] = Response;
                String[] TailParts = new String[3];
                ArrayHelper.initStrings(TailParts, 0);
                TailParts[0] = Response;
                TailParts[1] = SBStrUtils.intToStr(250);
                TailParts[2] = " End\r\n";
                ArrayHelper.concatAll(Tail, TailParts);
                // The text passed here already carries both reply codes and the CRLFs. For
                // example, with message "OK" and fact line F it is "250-OK\r\n F250 End\r\n".
                this.sendReply(250, Tail[0], "MLST", true);
            } else
                this.sendCommandReply("MLST", Param, this.vfsCodeToFTPCode(TSBInteger.assign(ErrorCode)));
        } else
            this.sendCommandReply("MLST", Param, 550);
    }

    public void processCommandMdtm(final String Param) {
        TSBInteger ErrorCode = new TSBInteger();
        TElDumper Dumper = SBDumper.Dumper;
        if (Dumper != null && Dumper.getLevel().fpcOrdinal() != 0) {
            String[] Text = new String[1];
            ArrayHelper.initStrings(Text, 0);
            Text[0] = "";
            ArrayHelper.concat(Text, "Param: ", Param);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "FTPSServer", "SBFTPSServer", "TElFTPSServer", "ProcessCommandMdtm", Text[0]);
        }
        if (!this.FAuthenticated) {
            this.sendCommandReply("MDTM", "", 530);
        } else if (Param != null && Param.length() != 0) {
            // Preset nonzero, so a missing handler ends in a mapped failure reply, not a 213.
            TSBInteger.assign(104448).fpcDeepCopy(ErrorCode);
            // 8 selects the modification date attribute
            this.FTemporaryFileInfo.setIncludedAttributes(8);
            this.doFileInfoNeeded(Param, this.FTemporaryFileInfo, ErrorCode);
            Dumper = SBDumper.Dumper;
            if (Dumper != null && Dumper.getLevel().fpcOrdinal() != 0) {
                String[] Text = new String[1];
                ArrayHelper.initStrings(Text, 0);
                Text[0] = "";
                ArrayHelper.concat(Text, "ErrorCode: ", SBStrUtils.intToStr(ErrorCode.value));
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "FTPSServer", "SBFTPSServer", "TElFTPSServer", "ProcessCommandMdtm", Text[0]);
                String[] AttributeText = new String[1];
                ArrayHelper.initStrings(AttributeText, 0);
                AttributeText[0] = "";
                ArrayHelper.concat(AttributeText, "TemporaryFileInfo included Modification Date attribute: ", SBUtils.sbBoolToStr(this.FTemporaryFileInfo.attributeIncluded(8)));
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "FTPSServer", "SBFTPSServer", "TElFTPSServer", "ProcessCommandMdtm", AttributeText[0]);
            }
            if (!TSBInteger.not_equal(ErrorCode, 0)) {
                // The handler may succeed yet clear the modification date attribute. Without this
                // check, an unset date would be formatted into a 213 reply, so the client gets 550
                // instead.
                if (!this.FTemporaryFileInfo.attributeIncluded(8)) {
                    this.sendCommandReply("MDTM", Param, 550);
                } else
                    this.sendReply(213, SBFTPSCommon.dateTimeToFTPTimeVal(this.FTemporaryFileInfo.getModificationDate()), "MDTM", false);
            } else
                this.sendCommandReply("MDTM", Param, this.vfsCodeToFTPCode(TSBInteger.assign(ErrorCode)));
        } else
            this.sendCommandReply("MDTM", "", 501);
    }

    /**
     * Only stream mode is supported. "S" matches in either case, any other mode or an empty
     * parameter gives 501, and no authentication is required.
     */
    public void processCommandMode(final String Param) {
        int ReplyNumber;
        TElDumper Dumper = SBDumper.Dumper;
        if (Dumper != null && Dumper.getLevel().fpcOrdinal() != 0) {
            String[] Text = new String[1];
            ArrayHelper.initStrings(Text, 0);
            Text[0] = "";
            ArrayHelper.concat(Text, "Param: ", Param);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "FTPSServer", "SBFTPSServer", "TElFTPSServer", "ProcessCommandMode", Text[0]);
        }
        if (Param != null && Param.length() != 0)
            if (ArrayHelper.compare(SBStrUtils.upperCase(Param), "S") == 0)
                ReplyNumber = 200;
            else
                ReplyNumber = 501;
        else
            ReplyNumber = 501;
        this.sendCommandReply("MODE", Param, ReplyNumber);
    }
}
