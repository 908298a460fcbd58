package obnorix.FTPS.Server;

import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElDumper;
import obnorix.Base.TSBBaseObject;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.Base.TSBInteger;
import obnorix.Base.TSBString;

/**
 * Handles FTP/FTPS commands. Reply texts come from FMessageTable, and events let the host supply
 * file information and act on requests.
 */
public class TElFTPSServer extends TSBBaseObject {
    protected boolean FAuthenticated = false;
    protected TSBFTPSServerDirectoryRequestEvent FOnMakeDirectoryRequest = new TSBFTPSServerDirectoryRequestEvent();
    protected TSBFTPSServerRestartTransferRequestEvent FOnRestartTransferRequest = new TSBFTPSServerRestartTransferRequestEvent();
    protected TSBFTPSServerFileInfoNeededEvent FOnFileInfoNeeded = new TSBFTPSServerFileInfoNeededEvent();
    protected TSBFTPSServerHostRequestEvent FOnHostRequest = new TSBFTPSServerHostRequestEvent();
    protected String FLastCommand;

    protected int FSecurityOptions = 0;
    protected int FMLSDFileAttributes = 0;
    protected TElFTPSServerFileInfo FTemporaryFileInfo;
    protected TElFTPSServerMessageTable FMessageTable;

    /**
     * Builds the FEAT feature list from the assigned handlers, FMLSDFileAttributes and
     * FSecurityOptions.
     */
    public void processCommandFeat(String param) {
        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug,getInternalObjectID(),"FTPSServer","SBFTPSServer","TElFTPSServer","ProcessCommandFeat","Param: "+param);

        // FEAT takes no argument, so any argument gets 501.
        if ((param==null) || (param.length()<=0)) {
            String MsgFEAT = FMessageTable.getMessage(211, "FEAT");
            String reply = "" + SBStrUtils.intToStr(211) + "-" + MsgFEAT + "\r\n";
            reply = reply + " UTF8\r\n";

            // Optional features are advertised only when their handler is assigned, so FEAT never
            // lists a command the server cannot serve.
            if (FOnHostRequest.method.handler!=null)
                reply = reply + " HOST\r\n";

            if (FOnFileInfoNeeded.method.handler!=null)
                reply = reply + " SIZE\r\n MDTM\r\n";

            if (FOnRestartTransferRequest.method.handler!=null)
                reply = reply + " REST STREAM\r\n";

            // facts marked with '*' are the ones enabled in FMLSDFileAttributes
            reply = reply + " MLST ";
            // Each fact has its own bit, not in listing order: Type is 4, Size 1, Modify 8, Create
            // 0x10. For example, FMLSDFileAttributes = 5 gives "Type*,Size*,Modify,Create".
            if ((4 & FMLSDFileAttributes) == 0) {
                reply = reply + "Type,";
            }
            else {
                reply = reply + "Type*,";
            }
            if ((FMLSDFileAttributes & 1) == 0) {
                reply = reply + "Size,";
            }
            else {
                reply = reply + "Size*,";
            }
            if ((FMLSDFileAttributes & 8) == 0) {
                reply = reply + "Modify,";
            }
            else {
                reply = reply + "Modify*,";
            }
            if ((FMLSDFileAttributes & 0x10) == 0) {
                reply = reply + "Create";
            }
            else {
                reply = reply + "Create*";
            }
            reply = reply + "\r\n";

            reply = reply + " MLSD\r\n";

            // PBSZ and AUTH are listed only when bits 4 and 2 are both set. CCC sits inside this
            // block, so bit 8 alone never advertises it.
            if (((FSecurityOptions & 4)!=0) && ((FSecurityOptions & 2)!=0)) {
                reply = reply + " PBSZ\r\n";
                reply = reply + " AUTH TLS";
                if ((FSecurityOptions & 0x10)!=0)
                    reply = reply + ";SSL;TLS-C";
                if ((FSecurityOptions & 0x20)!=0)
                    reply = reply + ";TLS-P";
                reply = reply + "\r\n";

                if ((FSecurityOptions & 8)!=0)
                    reply = reply + " CCC\r\n";
            }

            // PROT needs only bit 2. If neither 0x10 nor 0x20 is set, no PROT line is sent.
            if ((FSecurityOptions & 2)!=0) {
                if (((FSecurityOptions & 0x10)!=0) && ((FSecurityOptions & 0x20)!=0))
                    reply = reply + " PROT C;P;\r\n";
                else if ((FSecurityOptions & 0x10)!=0)
                    reply = reply + " PROT C\r\n";
                else if ((FSecurityOptions & 0x20)!=0)
                    reply = reply + " PROT P\r\n";
            }

            // The reply is multi-line: it opens with "211-" and must close with a "211 " line, or
            // clients keep waiting for the reply to end.
            reply = reply + SBStrUtils.intToStr(211) + " END\r\n";
            sendReply(211, reply, "FEAT", true);
        }
        else
            sendCommandReply("FEAT", "", 501);
    }

    public void processCommandHelp(String param) {

        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug,getInternalObjectID(),"FTPSServer","SBFTPSServer","TElFTPSServer","ProcessCommandHelp","Param: "+param);
        String HelpMessage;
        if ((param==null) || (param.length()<=0)) {
            HelpMessage = "";
        }
        else {
            HelpMessage = FMessageTable.getMessage(214, "HELP " + SBStrUtils.upperCase(param));
        }
        // If there is no argument, or no message exists for the topic, the generic HELP text is
        // used.
        if ((HelpMessage==null) || (HelpMessage.length()==0)) {
            HelpMessage = FMessageTable.getMessage(214, "HELP");
        }

        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug,getInternalObjectID(),"FTPSServer","SBFTPSServer","TElFTPSServer","ProcessCommandHelp","HelpMessage: "+HelpMessage);

        HelpMessage = "" + SBStrUtils.intToStr(214) + "-" + HelpMessage;

        // The "214-" prefix is added before this check, so the placeholder can never be at the
        // very start of the string.
        if (SBStrUtils.stringIndexOf(HelpMessage, "%code%") >= 1) {
            HelpMessage = SBStrUtils.stringReplace(HelpMessage, "%code%", SBStrUtils.intToStr(214));
        }
        sendReply(214, HelpMessage, "HELP", true);
    }

    public void processCommandHost(String param) {
        TSBInteger ErrorCode = new TSBInteger();
        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug,getInternalObjectID(),"FTPSServer","SBFTPSServer","TElFTPSServer","ProcessCommandHost","Param: "+param);
        if ((param==null) || (param.length()==0)) {
            sendCommandReply("HOST", "", 501);

        }
        else {
            // The default is 250, so without a handler any non-empty HOST argument is accepted.
            TSBInteger.assign(250).fpcDeepCopy(ErrorCode);
            if (FOnHostRequest.method.handler!=null)
                FOnHostRequest.invoke(this, param, ErrorCode);
            sendCommandReply("HOST", param, TSBInteger.assign(ErrorCode));
        }
    }

    public void processCommandMdtm(String param) {
        TSBInteger ErrorCode = new TSBInteger();
        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug,getInternalObjectID(),"FTPSServer","SBFTPSServer","TElFTPSServer","ProcessCommandMdtm","Param: "+param);
        // Authentication is checked before the argument, so an unauthenticated MDTM with no
        // argument gets 530, not 501.
        if (!FAuthenticated) {
            sendCommandReply("MDTM", "", 530);
            return;
        }
        if ((param==null) || (param.length()==0)) {
            sendCommandReply("MDTM", "", 501);
            return;
        }

        // failure code kept unless the file info handler reports success (0)
        TSBInteger.assign(104448).fpcDeepCopy(ErrorCode);
        // Only the modification date (attribute 8) is requested. The handler can report success
        // without supplying it.
        FTemporaryFileInfo.setIncludedAttributes(8);
        doFileInfoNeeded(param, FTemporaryFileInfo, ErrorCode);

        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug,getInternalObjectID(),"FTPSServer","SBFTPSServer","TElFTPSServer","ProcessCommandMdtm","ErrorCode: "+ SBStrUtils.intToStr(ErrorCode.value));
        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug,getInternalObjectID(),"FTPSServer","SBFTPSServer","TElFTPSServer","ProcessCommandMdtm","TemporaryFileInfo included Modification Date attribute: "+ SBUtils.sbBoolToStr(FTemporaryFileInfo.attributeIncluded(8)));

        if (TSBInteger.not_equal(ErrorCode, 0)) {
            sendCommandReply("MDTM", param, vfsCodeToFTPCode(TSBInteger.assign(ErrorCode)));
        }
        else {
            // A success code without the date attribute still becomes 550.
            if (!FTemporaryFileInfo.attributeIncluded(8))
                sendCommandReply("MDTM", param, 550);
            else
                sendReply(213, SBFTPSCommon.dateTimeToFTPTimeVal(FTemporaryFileInfo.getModificationDate()), "MDTM", false);
        }
    }

    public void processCommandMkd(String param) {

        TSBInteger ErrorCode = new TSBInteger();
        TSBString Dir = new TSBString();
        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug,getInternalObjectID(),"FTPSServer","SBFTPSServer","TElFTPSServer","ProcessCommandMkd","Param: "+param);
        if (!FAuthenticated) {
            sendCommandReply("MKD", "", 530);
            return;
        }
        if ((param==null) || (param.length()==0)) {
            sendCommandReply("MKD", "", 501);
            return;
        }

        // Dir is a separate copy so the handler can change it. The success text uses the possibly
        // changed Dir, while error replies still use the original param.
        TSBString.assign(param).fpcDeepCopy(Dir);
        // failure code kept unless the handler reports success (0)
        TSBInteger.assign(104448).fpcDeepCopy(ErrorCode);
        if (FOnMakeDirectoryRequest.method.handler!=null)
            FOnMakeDirectoryRequest.invoke(this, Dir, ErrorCode);

        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug,getInternalObjectID(),"FTPSServer","SBFTPSServer","TElFTPSServer","ProcessCommandMkd","ErrorCode: "+ SBStrUtils.intToStr(ErrorCode.value));

        if (TSBInteger.not_equal(ErrorCode, 0)) {
            sendCommandReply("MKD", param, vfsCodeToFTPCode(TSBInteger.assign(ErrorCode)));
        }
        else {
            if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug,getInternalObjectID(),"FTPSServer","SBFTPSServer","TElFTPSServer","ProcessCommandMkd","LastCommand: "+FLastCommand);
            // The message is looked up by FLastCommand rather than the literal "MKD", so the text
            // and reply label follow whatever command string was last recorded.
            String MessageText = FMessageTable.getMessage(257, FLastCommand);
            if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug,getInternalObjectID(),"FTPSServer","SBFTPSServer","TElFTPSServer","ProcessCommandMkd","Msg: "+ MessageText);
            if (SBStrUtils.stringIndexOf(MessageText, "%dir%") >= 1)
                MessageText = SBStrUtils.stringReplace(MessageText, "%dir%", TSBString.assign(Dir));
            sendReply(257, MessageText, FLastCommand, false);
        }
    }


}
