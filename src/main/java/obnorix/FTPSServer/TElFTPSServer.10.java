package obnorix.FTPSServer;

import m.ArrayHelper;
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
 * Handles single FTP commands on a control connection. Each processCommand method answers with a
 * numeric FTP reply code and updates the session state.
 */
public class TElFTPSServer extends TSBBaseObject {
    /**
     * Decides on PASS; if it is left unset, every login fails.
     */
    protected TSBFTPSServerPasswordAuthEvent FOnPasswordAuth = new TSBFTPSServerPasswordAuthEvent();

    protected TSBFTPSServerPassiveModeRequestEvent FOnPassiveModeRequest = new TSBFTPSServerPassiveModeRequestEvent();

    /**
     * NLST is refused unless this and the item handler are both set.
     */
    protected TSBFTPSServerDirectoryRequestEvent FOnFileListRequest = new TSBFTPSServerDirectoryRequestEvent();

    protected TSBFTPSServerFileListItemRequestEvent FOnFileListItemRequest = new TSBFTPSServerFileListItemRequestEvent();

    /**
     * Set to true if server is currently in passive mode, false otherwise.
     */
    protected boolean FPassiveMode = false;

    /**
     * When true, PASV requests are refused.
     */
    protected boolean FExtPassiveOnly = false;

    /**
     * Contains the username supplied by the client.
     */
    protected String FUsername;

    /**
     * Set to true if download is in progress, false otherwise.
     */
    protected boolean FDownloadInProgress;

    /**
     * FTPS security option flags.
     */
    protected int FSecurityOptions;

    /**
     * File attributes to send out in MLSD response.
     */
    protected int FMLSDFileAttributes;

    /**
     * Set to true if authentication was passed successfully, false otherwise.
     */
    protected boolean FAuthenticated;

    /**
     * Set to true if a file list is being transferred.
     */
    protected boolean FListInProgress;

    /**
     * Set to true if the Reply has been already sent, false otherwise.
     */
    protected boolean FReplySent;

    /**
     * Switched by "OPTS UTF8 ON" and "OPTS UTF8 OFF".
     */
    protected boolean FUseUTF8;

    /**
     * Source of reply texts; the 227 text may contain "%address%".
     */
    protected TElFTPSServerMessageTable FMessageTable;

    public void processCommandNlst(String Param) {
        TSBInteger errorCode2 = new TSBInteger();
        TSBBoolean success = new TSBBoolean();
        TSBString data = new TSBString();

        TElDumper dumper = SBDumper.Dumper;
        // Debug output is written only when a dumper exists and its level is above the lowest one.
        if (dumper != null && dumper.getLevel().fpcOrdinal() != 0) {
            String[] info = new String[1];
            ArrayHelper.initStrings(info, 0);
            info[0] = "";
            ArrayHelper.concat(info, "Param: ", Param);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "FTPSServer", "SBFTPSServer", "TElFTPSServer", "ProcessCommandNlst", info[0]);
        }

        // Every command except NOOP and PASS/PBSZ requires a completed login and answers 530
        // otherwise.
        if (!FAuthenticated) {
            sendCommandReply("NLST", "", 530);
            return;
        }

        // A listing needs both the directory and the item handlers, and is refused with 550 while
        // another transfer is running.
        if (getTransferInProgress() || FOnFileListRequest.method.handler == null || FOnFileListItemRequest.method.handler == null) {
            sendCommandReply("NLST", Param, 550);
            return;
        }

        TSBBoolean.assign(false).fpcDeepCopy(success);
        TSBString.assign(Param).fpcDeepCopy(data);
        // Preset to a nonzero code so that a handler which never writes errorCode refuses the
        // listing; the handler must set it to 0 for the transfer to start.
        TSBInteger.assign(104448).fpcDeepCopy(errorCode2);
        FOnFileListRequest.invoke(this, data, errorCode2);

        dumper = SBDumper.Dumper;
        if (dumper != null && dumper.getLevel().fpcOrdinal() != 0) {
            String[] info = new String[1];
            ArrayHelper.initStrings(info, 0);
            info[0] = "";
            ArrayHelper.concat(info, "ErrorCode: ", SBStrUtils.intToStr(errorCode2.value));
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "FTPSServer", "SBFTPSServer", "TElFTPSServer", "ProcessCommandNlst", info[0]);
        }

        // A nonzero code from the handler is mapped to an FTP reply, and no data connection is
        // opened.
        if (TSBInteger.not_equal(errorCode2, 0)) {
            sendCommandReply("NLST", Param, vfsCodeToFTPCode(TSBInteger.assign(errorCode2)));
            return;
        }

        // If no data connection can be obtained, the method returns without sending a reply of its
        // own.
        doDataConnectionNeeded(success);

        dumper = SBDumper.Dumper;
        if (dumper != null && dumper.getLevel().fpcOrdinal() != 0) {
            String[] info = new String[1];
            ArrayHelper.initStrings(info, 0);
            info[0] = "";
            ArrayHelper.concat(info, "Success: ", SBUtils.sbBoolToStr(TSBBoolean.assign(success)));
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "FTPSServer", "SBFTPSServer", "TElFTPSServer", "ProcessCommandNlst", info[0]);
        }

        if (!TSBBoolean.assign(success)) {
            return;
        }

        FReplySent = false;

        TSBBoolean.assign(false).fpcDeepCopy(success);
        prepareTransfer();
        // Both flags mark the running transfer as a download of a file list.
        FDownloadInProgress = true;
        FListInProgress = true;
    }

    public void processCommandNoop(String Param) {
        TElDumper dumper = SBDumper.Dumper;
        if (dumper != null && dumper.getLevel().fpcOrdinal() != 0) {
            String[] info = new String[1];
            ArrayHelper.initStrings(info, 0);
            info[0] = "";
            ArrayHelper.concat(info, "Param: ", Param);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "FTPSServer", "SBFTPSServer", "TElFTPSServer", "ProcessCommandNoop", info[0]);
        }

        // NOOP is answered with 200 whether or not the client has logged in.
        sendCommandReply("NOOP", Param, 200);
    }

    public void processCommandOpts(String Param) {
        String token1, token2;
        String data = "";
        TSBBoolean success = new TSBBoolean();

        TElDumper dumper = SBDumper.Dumper;
        if (dumper != null && dumper.getLevel().fpcOrdinal() != 0) {
            String[] info = new String[1];
            ArrayHelper.initStrings(info, 0);
            info[0] = "";
            ArrayHelper.concat(info, "Param: ", Param);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "FTPSServer", "SBFTPSServer", "TElFTPSServer", "ProcessCommandOpts", info[0]);
        }

        if (!FAuthenticated) {
            sendCommandReply("OPTS", "", 530);
            return;
        }

        if ((Param == null ? 0 : Param.length()) == 0) {
            sendCommandReply("OPTS", "", 501);
            return;
        }

        // split "<option> <value>" at the first space
        int paramLen = Param.length();
        token1 = "";
        token2 = "";
        // Indexes are 1-based to match stringSubstring(str, start, length). "UTF8 ON" gives token1
        // "UTF8" and token2 "ON".
        for (int i = 1; i <= paramLen; i++) {
            if (Param.charAt(i - 1) == ' ') {
                token1 = SBStrUtils.stringSubstring(Param, 1, i - 1);
                token2 = SBStrUtils.stringSubstring(Param, i + 1, Param.length() - i);
                break;
            }
        }

        // With no space, the whole parameter is the option. A leading space also lands here, and
        // the resulting option then matches nothing, giving 501.
        if ((token1 == null ? 0 : token1.length()) == 0) {          //  no value given
            token1 = Param;
            token2 = "";
        }

        // Option names and values are matched case-insensitively.
        token1 = SBStrUtils.upperCase(token1);
        token2 = SBStrUtils.upperCase(token2);

        TSBBoolean.assign(false).fpcDeepCopy(success);
        // An unknown option, or UTF8 with a value other than ON or OFF, leaves success false and
        // gets 501.
        if (SBUtils.compareStr(token1, "MLST") != 0) {
            if (SBUtils.compareStr(token1, "UTF8") == 0) {
                if (SBUtils.compareStr(token2, "ON") == 0) {
                    FUseUTF8 = true;
                    TSBBoolean.assign(true).fpcDeepCopy(success);
                    String[] buf = new String[1];
                    ArrayHelper.initStrings(buf, 0);
                    buf[0] = "";
                    ArrayHelper.concat(buf, "OPTS UTF8 ", FMessageTable.getMessage(200, ""));
                    data = buf[0];
                } else if (SBUtils.compareStr(token2, "OFF") == 0) {
                    FUseUTF8 = false;
                    TSBBoolean.assign(true).fpcDeepCopy(success);
                    String[] buf = new String[1];
                    ArrayHelper.initStrings(buf, 0);
                    buf[0] = "";
                    ArrayHelper.concat(buf, "OPTS UTF8 ", FMessageTable.getMessage(200, ""));
                    data = buf[0];
                }
            }
        } else {
            // Each MLST OPTS replaces the previous fact selection. An empty list clears it and
            // still succeeds, with the reply "MLST OPTS ".
            FMLSDFileAttributes = 0;
            int factsLen = token2 == null ? 0 : token2.length();
            int start = 1;

            // the value is a list of facts, each terminated by ';'
            for (int j = 1; j <= factsLen; j++) {
                if (token2.charAt(j - 1) == ';') {
                    String code = SBStrUtils.stringSubstring(token2, start, j - start);
                    if (SBUtils.compareStr(code, "TYPE") == 0) {
                        FMLSDFileAttributes = FMLSDFileAttributes | 4;
                    } else if (SBUtils.compareStr(code, "SIZE") == 0) {
                        FMLSDFileAttributes = FMLSDFileAttributes | 1;
                    } else if (SBUtils.compareStr(code, "MODIFY") == 0) {
                        FMLSDFileAttributes = FMLSDFileAttributes | 8;
                    } else if (SBUtils.compareStr(code, "CREATE") == 0) {
                        FMLSDFileAttributes = FMLSDFileAttributes | 0x10;
                    } else if (SBUtils.compareStr(code, "UNIX.MODE") == 0) {
                        FMLSDFileAttributes = FMLSDFileAttributes | 0x20;
                    }
                    start = j + 1;
                }
            }
            // The echoed facts always come in the fixed order Type, Size, Modify, Create,
            // UNIX.mode, whatever order the client used.
            data = "MLST OPTS ";
            if ((FMLSDFileAttributes & 4) != 0) {
                String[] buf = new String[1];
                ArrayHelper.initStrings(buf, 0);
                buf[0] = data;
                ArrayHelper.concat(buf, data, "Type;");
                data = buf[0];
            }
            if ((FMLSDFileAttributes & 1) != 0) {
                String[] buf = new String[1];
                ArrayHelper.initStrings(buf, 0);
                buf[0] = data;
                ArrayHelper.concat(buf, data, "Size;");
                data = buf[0];
            }
            if ((FMLSDFileAttributes & 8) != 0) {
                String[] buf = new String[1];
                ArrayHelper.initStrings(buf, 0);
                buf[0] = data;
                ArrayHelper.concat(buf, data, "Modify;");
                data = buf[0];
            }
            if ((FMLSDFileAttributes & 0x10) != 0) {
                String[] buf = new String[1];
                ArrayHelper.initStrings(buf, 0);
                buf[0] = data;
                ArrayHelper.concat(buf, data, "Create;");
                data = buf[0];
            }
            if ((FMLSDFileAttributes & 0x20) != 0) {
                String[] buf = new String[1];
                ArrayHelper.initStrings(buf, 0);
                buf[0] = data;
                ArrayHelper.concat(buf, data, "UNIX.mode;");
                data = buf[0];
            }
            TSBBoolean.assign(true).fpcDeepCopy(success);
        }

        if (!TSBBoolean.assign(success)) {
            sendCommandReply("OPTS", Param, 501);
        } else
            sendReply(200, data, "OPTS", false);
    }

    public void processCommandPass(String Param) {
        int errorCode;
        TSBBoolean success = new TSBBoolean();

        // the password itself is not written to the debug log
        TElDumper dumper = SBDumper.Dumper;
        if (dumper != null && dumper.getLevel().fpcOrdinal() != 0) {
            String[] info = new String[1];
            ArrayHelper.initStrings(info, 0);
            info[0] = "";
            ArrayHelper.concat(info, "Param: ", "***");
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "FTPSServer", "SBFTPSServer", "TElFTPSServer", "ProcessCommandPass", info[0]);
        }

        // PASS without a preceding username is a sequence error (503).
        if ((FUsername == null ? 0 : FUsername.length()) == 0) {
            errorCode = 503;
        } else {
            // With no handler attached, success stays false, so every password is rejected with
            // 530.
            TSBBoolean.assign(false).fpcDeepCopy(success);
            TSBFTPSServerPasswordAuthEvent event = FOnPasswordAuth;
            if (event.method.handler != null)
                event.invoke(this, FUsername, Param, success);

            dumper = SBDumper.Dumper;
            if (dumper != null && dumper.getLevel().fpcOrdinal() != 0) {
                String[] info = new String[1];
                ArrayHelper.initStrings(info, 0);
                info[0] = "";
                ArrayHelper.concat(info, "Allow: ", SBUtils.sbBoolToStr(TSBBoolean.assign(success)));
                SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "FTPSServer", "SBFTPSServer", "TElFTPSServer", "ProcessCommandPass", info[0]);
            }

            if (!TSBBoolean.assign(success)) {
                // A failed password clears the username, so the client has to send it again before
                // retrying.
                FUsername = "";
                errorCode = 530;
            } else {
                FAuthenticated = true;
                errorCode = 230;
            }
        }
        sendCommandReply("PASS", "", errorCode);
    }

    public void processCommandPasv(String Param) {
        String s_addr, v_addr, data;
        int[] oct = new int[6];
        int octPos;
        int j;
        TSBBoolean success = new TSBBoolean();
        TSBInteger port = new TSBInteger();
        TSBString address = new TSBString();

        TElDumper dumper = SBDumper.Dumper;
        if (dumper != null && dumper.getLevel().fpcOrdinal() != 0) {
            String[] info = new String[1];
            ArrayHelper.initStrings(info, 0);
            info[0] = "";
            ArrayHelper.concat(info, "Param: ", Param);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "FTPSServer", "SBFTPSServer", "TElFTPSServer", "ProcessCommandPasv", info[0]);
        }

        if (!FAuthenticated) {
            sendCommandReply("PASV", "", 530);
            return;
        }

        // With extended passive only, plain PASV is refused.
        if (FExtPassiveOnly) {
            sendCommandReply("PASV", "", 421);
            return;
        }

        // PASV takes no argument.
        if ((Param == null ? 0 : Param.length()) > 0) {
            sendCommandReply("PASV", "", 501);
            return;
        }

        if (!(1L - (SBUtils.getTimeLen() & 0xffffffffL) == 0L || SBFTPSServer.tickCounter())) {
            sendCommandReply("PASV", "", 421);
            return;
        }

        TSBBoolean.assign(false).fpcDeepCopy(success);
        // Without a handler, success stays false and the request ends with 421 below.
        if (FOnPassiveModeRequest.method.handler == null)
            v_addr = "";
        else {
            TSBString.assign("").fpcDeepCopy(address);
            FOnPassiveModeRequest.invoke(this, address, port, success);
            v_addr = TSBString.assign(address);
        }

        dumper = SBDumper.Dumper;
        if (dumper != null && dumper.getLevel().fpcOrdinal() != 0) {
            String[] info = new String[1];
            ArrayHelper.initStrings(info, 0);
            info[0] = "";
            ArrayHelper.concat(info, "Address: ", v_addr);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "FTPSServer", "SBFTPSServer", "TElFTPSServer", "ProcessCommandPasv", info[0]);

            String[] info1 = new String[1];
            ArrayHelper.initStrings(info1, 0);
            info1[0] = "";
            ArrayHelper.concat(info1, "Port: ", SBStrUtils.intToStr(port.value));
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "FTPSServer", "SBFTPSServer", "TElFTPSServer", "ProcessCommandPasv", info1[0]);

            String[] info2 = new String[1];
            ArrayHelper.initStrings(info2, 0);
            info2[0] = "";
            ArrayHelper.concat(info2, "Success: ", SBUtils.sbBoolToStr(TSBBoolean.assign(success)));
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "FTPSServer", "SBFTPSServer", "TElFTPSServer", "ProcessCommandPasv", info2[0]);
        }

        if (TSBBoolean.not(success)) {
            sendCommandReply("PASV", Param, 421);
            return;
        }

        // parse the dotted IPv4 address into its four octets
        octPos = 0;
        j = 1;
        int addrLen = v_addr == null ? 0 : v_addr.length();

        // Only digits and dots are accepted. An octet is closed at each '.' or at the last
        // character, whose digit is added by the check below. More than four groups gives 421;
        // with fewer, the remaining octets stay 0 from array initialisation.
        for (int i = 1; i <= addrLen; i++) {
            char c = v_addr.charAt(i - 1);
            if ((c < '0' || c > '9') && c != '.') {
                sendCommandReply("PASV", Param, 421);
                return;
            }
            if (c == '.' || v_addr.length() <= i) {
                octPos = octPos + 1;
                if (octPos > 4) {
                    sendCommandReply("PASV", Param, 421);
                    return;
                }
                oct[octPos - 1] = 0;
                for (int k = j; k <= i - 1; k++) {
                    oct[octPos - 1] = oct[octPos - 1] * 10 + v_addr.charAt(k - 1) - '0';
                }
                if (c != '.') {
                    oct[octPos - 1] = oct[octPos - 1] * 10 + c - '0';
                }
                j = i + 1;
            }
        }

        // The port is split into high and low bytes; for example, port 2121 gives 8 and 73, since
        // 8*256+73 = 2121.
        oct[4] = TSBInteger.assign(TSBInteger.shr(port, 8));
        oct[5] = TSBInteger.assign(TSBInteger.and(port, 255));

        // "(h1,h2,h3,h4,p1,p2)" as required by the PASV reply
        String[] buf = new String[1];
        ArrayHelper.initStrings(buf, 0);
        buf[0] = v_addr;
        String[] parts = new String[13];
        ArrayHelper.initStrings(parts, 0);
        parts[0] = "(";
        parts[1] = SBStrUtils.intToStr(oct[0]);
        parts[2] = ",";
        parts[3] = SBStrUtils.intToStr(oct[1]);
        parts[4] = ",";
        parts[5] = SBStrUtils.intToStr(oct[2]);
        parts[6] = ",";
        parts[7] = SBStrUtils.intToStr(oct[3]);
        parts[8] = ",";
        parts[9] = SBStrUtils.intToStr(oct[4]);
        parts[10] = ",";
        parts[11] = SBStrUtils.intToStr(oct[5]);
        parts[12] = ")";
        ArrayHelper.concatAll(buf, parts);
        s_addr = buf[0];

        data = FMessageTable.getMessage(227, "PASV");

        // The 227 message template gets the address only where it contains "%address%" (the index
        // is 1-based); otherwise the template is sent unchanged.
        sendReply(227,
                SBStrUtils.stringIndexOf(data, "%address%") >= 1
                ? SBStrUtils.stringReplace(data, "%address%", s_addr) : data, "PASV", false);

        // Passive mode is flagged only after the reply has been sent; every earlier exit leaves it
        // unchanged.
        FPassiveMode = true;
    }

    public void processCommandPbsz(String Param) {
        int errorCode;
        TElDumper dumper = SBDumper.Dumper;
        if (dumper != null && dumper.getLevel().fpcOrdinal() != 0) {
            String[] info = new String[1];
            ArrayHelper.initStrings(info, 0);
            info[0] = "";
            ArrayHelper.concat(info, "Param: ", Param);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "FTPSServer", "SBFTPSServer", "TElFTPSServer", "ProcessCommandPbsz", info[0]);
        }
        // PBSZ is accepted only when security option bit 4 is set (otherwise 534), and then only
        // with the exact parameter "0" (otherwise 501).
        errorCode = ((FSecurityOptions & 4) != 0) ? ((Param == null ? 0 : Param.length()) == 0 || SBUtils.compareStr(Param, "0") != 0 ? 501 : 200) : 534;
        sendCommandReply("PBSZ", Param, errorCode);
    }

}
