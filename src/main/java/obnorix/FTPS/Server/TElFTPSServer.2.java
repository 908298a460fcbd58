package obnorix.FTPS.Server;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TSBBaseObject;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.Base.TSBInteger;
import obnorix.Base.TSBString;
import obnorix.Cloud.StringConcatHelper;
import support.ArrayHelper;

public class TElFTPSServer extends TSBBaseObject {

    protected boolean FAuthenticated;
    protected boolean FListInProgress;
    protected boolean FReplySent;
    protected long FTransferSize;
    protected TSBFTPSServerDirectoryRequestEvent FOnChangeDirectoryRequest = new TSBFTPSServerDirectoryRequestEvent();
    protected TSBFTPSServerDataPortChangeEvent FOnDataPortChange = new TSBFTPSServerDataPortChangeEvent();
    protected TSBFTPSServerDirectoryRequestEvent FOnFileListRequest = new TSBFTPSServerDirectoryRequestEvent();
    protected TSBFTPSServerFileListItemRequestEvent FOnFileListItemRequest = new TSBFTPSServerFileListItemRequestEvent();
    protected TSBFTPSServerFileRequestEvent FOnFileAppendRequest = new TSBFTPSServerFileRequestEvent();
    protected TSBFTPSServerExtPassiveModeRequestEvent FOnExtPassiveModeRequest = new TSBFTPSServerExtPassiveModeRequestEvent();
    protected boolean FPassiveMode;
    protected boolean FExtPassiveOnly;
    protected byte[] FTransferSpool;
    protected int FTransferSpoolLen;
    protected boolean FDownloadInProgress;
    protected boolean FUploadInProgress;
    protected long FAllocateSize;

    public void processCommandAppe(TSBString param) {
        TSBBoolean success = new TSBBoolean();
        TSBInteger errorCode = new TSBInteger();

        // Debug output is written only when a dumper is installed and its level is not the lowest;
        // the reply logic never depends on it.
        if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
            TSBString tmp = new TSBString();
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "FTPSServer", "SBFTPSServer", "TElFTPSServer", "ProcessCommandAppe",
                    StringConcatHelper.concat("Param: ", param, tmp, tmp));
        }

        if (!FAuthenticated){
            sendCommandReply("APPE", "", 530);
            return;
        }

        if (getTransferInProgress()){
            sendCommandReply("APPE", TSBString.assign(param), 550);
            return;
        }


        TSBBoolean.assign(false).fpcDeepCopy(success);
        // non-zero until the handler reports success
        TSBInteger.assign(104448).fpcDeepCopy(errorCode);

        // The handler receives the parameter as given; it may reset errorCode to zero to accept
        // the append.
        if (FOnFileAppendRequest.method.handler != null) FOnFileAppendRequest.invoke(this, TSBString.assign(param), errorCode);

        if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
            String[] msg = new String[]{""};
            ArrayHelper.concat("ErrorCode: ", SBStrUtils.intToStr(errorCode.value), msg);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "FTPSServer", "SBFTPSServer", "TElFTPSServer", "ProcessCommandAppe",
                    msg[0]);
        }

        if (TSBInteger.not_equal(errorCode, 0)){
            // A non-zero handler code is mapped to an FTP reply code, and no data connection is
            // opened.
            sendCommandReply("APPE", TSBString.assign(param), vfsCodeToFTPCode(TSBInteger.assign(errorCode)));
            return;
        }

        doDataConnectionNeeded(success);

        if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
            String[] msg = new String[]{""};
            ArrayHelper.concat("Success: ", SBUtils.sbBoolToStr(TSBBoolean.assign(success)), msg);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "FTPSServer", "SBFTPSServer", "TElFTPSServer", "ProcessCommandAppe",
                    msg[0]);
        }

        // A failed data connection aborts the transfer here and leaves FUploadInProgress false.
        if (!TSBBoolean.assign(success)) {
            abortTransfer();
            return;
        }

        // Cleared before the transfer starts so that a reply for this transfer can still be sent.
        FReplySent = false;
        prepareTransfer();

        // Applied after prepareTransfer. An allocate size of zero or less leaves the prepared
        // transfer size in place.
        if (FAllocateSize > 0)
            FTransferSize = FAllocateSize;

        FUploadInProgress = true;
    }

    public void processCommandCdup(String param) {
        TSBString directory = new TSBString();
        TSBInteger errorCode = new TSBInteger();

        if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
            String[] msg = new String[]{""};
            ArrayHelper.concat("Param: ", param, msg);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "FTPSServer", "SBFTPSServer", "TElFTPSServer", "ProcessCommandCdup",
                    msg[0]);
        }

        if (!FAuthenticated){
            sendCommandReply("CDUP", "", 530);
            return;
        }

        // CDUP takes no argument, and any non-empty parameter gets 501.
        if ((param != null) && (param.length() > 0)){
            sendCommandReply("CDUP", "", 501);
            return;
        }

        String value = "..";
        // sets the initial error code and the requested directory
        ResultCopier.copyResults(104448, errorCode, value, directory);

        if (FOnChangeDirectoryRequest.method.handler != null) FOnChangeDirectoryRequest.invoke(this, directory, errorCode);

        if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
            String[] msg = new String[]{""};
            ArrayHelper.concat("ErrorCode: ", SBStrUtils.intToStr(errorCode.value), msg);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "FTPSServer", "SBFTPSServer", "TElFTPSServer", "ProcessCommandCdup",
                    msg[0]);
        }

        // 250 only when the handler cleared the error code. Without a handler the preset code is
        // mapped and sent.
        sendCommandReply("CDUP", param, !TSBInteger.not_equal(errorCode, 0) ? 250 : vfsCodeToFTPCode(TSBInteger.assign(errorCode)));
    }

    public void processCommandCwd(String param) {
        TSBInteger errorCode = new TSBInteger();
        TSBString directory = new TSBString();

        if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
            String[] msg = new String[]{""};
            ArrayHelper.concat("Param: ", param, msg);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "FTPSServer", "SBFTPSServer", "TElFTPSServer", "ProcessCommandCwd",
                    msg[0]);
        }

        if (!FAuthenticated){
            sendCommandReply("CWD", "", 530);
            return;
        }

        // Unlike CDUP, CWD needs a non-empty target directory.
        if ((param == null) || (param.length() == 0)){
            sendCommandReply("CWD", "", 501);
            return;
        }

        // The requested directory is the raw parameter, and the error code starts at the same
        // non-zero preset as the other handlers.
        ResultCopier.copyResults(104448, errorCode, param, directory);

        if (FOnChangeDirectoryRequest.method.handler != null) FOnChangeDirectoryRequest.invoke(this, directory, errorCode);

        sendCommandReply("CWD", param, !TSBInteger.not_equal(errorCode, 0) ? 250 : vfsCodeToFTPCode(TSBInteger.assign(errorCode)));
    }

    public void processCommandEPrt(String param) {
        String[] parts;

        int dataPort;
        TSBBoolean success = new TSBBoolean();

        if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
            String[] msg = new String[]{""};
            ArrayHelper.concat("Param: ", param, msg);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "FTPSServer", "SBFTPSServer", "TElFTPSServer", "ProcessCommandEPrt",
                    msg[0]);
        }

        if (!FAuthenticated){
            sendCommandReply("EPRT", "", 530);
            return;
        }

        // After "EPSV ALL" the client may no longer choose an active data port, so EPRT is refused
        // with 550.
        if (FExtPassiveOnly){
            sendCommandReply("EPRT", "", 550);
            return;
        }

        if ((param == null) || (param.length() == 0)){
            sendCommandReply("EPRT", "", 501);
            return;
        }

        if ((SBUtils.getTimeLen() & 0xffffffffL) != 1L){
            if (!SBFTPSServer.tickCounter()){
                sendCommandReply("EPRT", "", 421);
                close();
                return;
            }
        }

        // The code reads parts[0] as the address family, parts[1] as the address and parts[2] as
        // the port. Any other count of parts gets 501.
        parts = SBStrUtils.stringSplit(param, '|', true);
        if ((parts == null) || (parts.length != 3)){
            sendCommandReply("EPRT", "", 501);
            return;
        }

        boolean valid = false;
        String s;

        // Family "1" accepts only digits and dots in the address.
        if ((parts[0].equals("1"))){
            s = parts[1];
            valid = true;

            if (((s == null) ? 0 : s.length()) >= 1)
                for(int i1 = 0; true; i1++){
                    if ((s.charAt(i1) != 46) && //"."
                            ((s.charAt(i1) < 48) || (s.charAt(i1) > 57))) //"0" "9"
                    {
                        valid = false;
                        break;
                    }

                    if (s.length() <= i1 + 1) break;
                }
            SBUtils.releaseString(new String[]{s});
        }
        else if ((parts[0].equals("2"))){
            s = parts[1];
            valid = true;

            if (((s == null) ? 0 : s.length()) >= 1)
                for(int i2 = 0; true; i2++){
                    if ((s.charAt(i2) != 58) && //":"
                            ((s.charAt(i2) < 48) || (s.charAt(i2) > 57)) && //"0" "9"
                            ((s.charAt(i2) < 97) || (s.charAt(i2) > 102)) && //"a" "f"
                            ((s.charAt(i2) < 65) || (s.charAt(i2) > 70))) //"A" "F"
                    {
                        valid = false;
                        break;
                    }

                    if (s.length() <= i2 + 1) break;
                }
            SBUtils.releaseString(new String[]{s});
        }
        else{
            // 522 with "1,2" lists the only families this server accepts.
            sendCommandReply("EPRT", "1,2", 522);
            return;
        }

        if (!valid){
            sendCommandReply("EPRT", "", 501);
            return;
        }

        int[] portValue = new int[1];
        valid = SBStrUtils.tryStrToInt(parts[2], portValue);
        dataPort = portValue[0];
        // The port must parse as an integer in 1..65535. "0" and "70000" both give 501.
        if (!valid || (dataPort < 1) || (dataPort > 65535)){
            sendCommandReply("EPRT", "", 501);
            return;
        }

        TSBBoolean.assign(false).fpcDeepCopy(success);

        // The handler decides whether the active data port can be used. Success stays false if no
        // handler is attached.
        if (FOnDataPortChange.method.handler != null) FOnDataPortChange.invoke(this, parts[1], dataPort, success);

        if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
            String[] msg = new String[]{""};
            ArrayHelper.concat("Success: ", SBUtils.sbBoolToStr(TSBBoolean.assign(success)), msg);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "FTPSServer", "SBFTPSServer", "TElFTPSServer", "ProcessCommandEPrt",
                    msg[0]);
        }

        // The double negation means success is true. Passive mode is turned off only after the
        // handler accepted the port.
        if (!TSBBoolean.not(success)) {
            FPassiveMode = false;
            sendCommandReply("EPRT", "", 200);
        }
        else
            sendCommandReply("EPRT", "", 425);
    }

    public void processCommandEPsv(TSBString param) {
        TSBBoolean success = new TSBBoolean();
        TSBInteger port = new TSBInteger();

        if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
            TSBString tmp = new TSBString();
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "FTPSServer", "SBFTPSServer", "TElFTPSServer", "ProcessCommandEPsv",
                    StringConcatHelper.concat("Param: ", param, tmp, tmp));
        }

        if (!FAuthenticated){
            sendCommandReply("EPSV", "", 530);
            return;
        }

        // "EPSV ALL" only sets the flag and confirms it. No passive port is requested.
        if (SBStrUtils.stringEquals(TSBString.assign(param), "ALL", true)){
            FExtPassiveOnly = true;
            sendCommandReply("EPSV", "", 200);
            return;
        }

        // Only an empty parameter, "1" or "2" is accepted, and anything else gets 501.
        if (!SBStrUtils.stringIsEmpty(TSBString.assign(param)) && TSBString.not_equal(param, "1") && TSBString.not_equal(param, "2")){
            sendCommandReply("EPSV", "", 501);
            return;
        }

        if ((SBUtils.getTimeLen() & 0xffffffffL) != 1L){
            if (!SBFTPSServer.tickCounter()){
                sendCommandReply("EPSV", "", 421);
                close();
                return;
            }
        }

        TSBBoolean.assign(false).fpcDeepCopy(success);

        // The handler fills in the listening port and reports success.
        if (FOnExtPassiveModeRequest.method.handler != null) FOnExtPassiveModeRequest.invoke(this, TSBString.assign(param), port, success);

        if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)){
            String[] msg = new String[]{""};
            ArrayHelper.concat("Port: ", SBStrUtils.intToStr(port.value), msg);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "FTPSServer", "SBFTPSServer", "TElFTPSServer", "ProcessCommandEPsv",
                    msg[0]);

            String[] msg1 = new String[]{""};
            ArrayHelper.concat("Success: ", SBUtils.sbBoolToStr(TSBBoolean.assign(success)), msg1);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "FTPSServer", "SBFTPSServer", "TElFTPSServer", "ProcessCommandEPsv",
                    msg1[0]);
        }

        if (!TSBBoolean.not(success)){
            // Builds the 229 reply text, e.g. port 50000 gives "|||50000|".
            String[] t_s = new String[3];
            t_s[0] = "|||";
            t_s[1] = SBStrUtils.intToStr(TSBInteger.assign(port));
            t_s[2] = "|";
            String[] t_s1 = new String[1];
            t_s1[0] = "";
            ArrayHelper.concatArray(t_s1, t_s);
            sendCommandReply("EPSV", t_s1[0], 229);
            // Passive mode is set only after the 229 reply went out.
            FPassiveMode = true;
            return;
        }

        if (!SBStrUtils.stringIsEmpty(TSBString.assign(param))){
            // When the requested family failed, 522 offers the other family. An unrecognised value
            // offers both.
            if (TSBString.equal(param, "1"))
                sendCommandReply("EPSV", "2", 522);
            else if (TSBString.equal(param, "2"))
                sendCommandReply("EPSV", "1", 522);
            else
                sendCommandReply("EPSV", "1,2", 522);
        }
        else
            sendCommandReply("EPSV", TSBString.assign(param), 550);
    }

    public void processCommandList(String param) {
        TSBInteger errorCode = new TSBInteger();
        TSBBoolean success = new TSBBoolean();
        TSBString directory = new TSBString();

        byte[] Buf;

        if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
            String[] msg = new String[]{""};
            ArrayHelper.concat("Param: ", param, msg);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "FTPSServer", "SBFTPSServer", "TElFTPSServer", "ProcessCommandList",
                    msg[0]);
        }

        if (!FAuthenticated){
            sendCommandReply("LIST", "", 530);
            return;
        }

        // LIST needs both the list-request and the list-item handlers, so the request event below
        // is invoked without a null check.
        if (((getTransferInProgress()) || (FOnFileListRequest.method.handler == null) || (FOnFileListItemRequest.method.handler == null))){
            sendCommandReply("LIST", param, 550);
            return;
        }

        // The error code starts non-zero, so the list handler must clear it before anything is
        // sent.
        ResultCopier.copyResults(104448, errorCode, param, directory);

        FOnFileListRequest.invoke(this, directory, errorCode);

        if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
            String[] msg = new String[]{""};
            ArrayHelper.concat("ErrorCode: ", SBStrUtils.intToStr(errorCode.value), msg);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "FTPSServer", "SBFTPSServer", "TElFTPSServer", "ProcessCommandList",
                    msg[0]);
        }

        if (TSBInteger.not_equal(errorCode, 0)){
            sendCommandReply("LIST", param, vfsCodeToFTPCode(TSBInteger.assign(errorCode)));
            return;
        }

        doDataConnectionNeeded(success);

        if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)) {
            String[] msg = new String[]{""};
            ArrayHelper.concat("Success: ", SBUtils.sbBoolToStr(TSBBoolean.assign(success)), msg);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "FTPSServer", "SBFTPSServer", "TElFTPSServer", "ProcessCommandList",
                    msg[0]);
        }

        // Without a data connection the method stops here and no transfer flags are set.
        if (!TSBBoolean.assign(success)) return;

        FReplySent = false;
        // The flag is reused and starts false again for the transfer that follows.
        TSBBoolean.assign(false).fpcDeepCopy(success);

        prepareTransfer();

        // The first list line is built now and spooled so the download has data to send at once.
        Buf = SBUtils.bytesOfString(listLineForFile(null));

        if ((Buf != null) && (Buf.length > 0)){
            // The line is copied only if the spool is strictly longer than it. For example, an
            // 8192-byte spool and a 60-byte line give a length of 60. A line that does not fit
            // leaves the spool empty.
            if ((((FTransferSpool != null) ? FTransferSpool.length : 0) > Buf.length)){
                FTransferSpoolLen = Buf.length;
                SBBufferUtils.sbMove(Buf, 0, FTransferSpool, 0, FTransferSpoolLen);
            }
            else
                FTransferSpoolLen = 0;
        }
        else
            FTransferSpoolLen = 0;

        FDownloadInProgress = true;
        // Set together with FDownloadInProgress so the download can be told apart from a file
        // download.
        FListInProgress = true;
    }
}
