package obnorix.FTPS.Server;
import support.ArrayHelper;
import obnorix.Base.SBBufferUtils;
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
 * Server side of an FTP/FTPS control connection. Raw bytes are buffered in FCommandSpool, split
 * into lines by processCommandData, parsed by processCommand and sent to one processCommandXxx
 * handler per verb.
 */
public class TElFTPSServer extends TSBBaseObject {
    protected boolean FAuthenticated;
    protected boolean FEncryptDataChannel;
    protected boolean FReplySent;
    protected boolean FWasRNFR;
    protected String FLastCommand;
    protected String FRenameFrom;
    protected int FSecurityOptions;
    protected boolean FControlChannelEncrypted;
    protected long FAllocateSize;
    /**
     * Holds bytes received after the last complete line. processCommandData keeps only that
     * unfinished rest here.
     */
    protected byte[] FCommandSpool = new byte[0];
    protected TSBFTPSServerCommandReceivedEvent FOnCommandReceived = new TSBFTPSServerCommandReceivedEvent();
    protected TSBFTPSServerCommandUnhandledEvent FOnCommandUnhandled = new TSBFTPSServerCommandUnhandledEvent();
    protected TSBFTPSServerFileAllocateEvent FOnFileAllocate = new TSBFTPSServerFileAllocateEvent();
    protected TSBFTPSServerFileRequestEvent FOnFileRemoveRequest = new TSBFTPSServerFileRequestEvent();

    public void processCommand(byte[] cmd, int offset, int length) {
        TSBBoolean cancel = new TSBBoolean();
        byte[] buffer = new byte[0];
        TElDumper dumper = SBDumper.Dumper;
        if (dumper != null) {
            if (dumper.getLevel().fpcOrdinal() != 0) {
                buffer = (byte[]) ArrayHelper.setLength(buffer, new byte[length], false, true);
                SBBufferUtils.sbMove(cmd, offset, buffer, 0, length);
                TElDumper logDumper = SBDumper.Dumper;
                TSBDumperDetailLevel level = TSBDumperDetailLevel.ddlDebug;
                String objectId = getInternalObjectID();
                String[] message = new String[1];
                ArrayHelper.clearString(message, 0);
                message[0] = "";
                ArrayHelper.concat("Command: ", SBUtils.stringOfBytes(buffer), message);
                logDumper.writeString(level, objectId, "FTPSServer", "SBFTPSServer", "TElFTPSServer", "ProcessCommand", message[0]);
            }
        }
        // skip leading Telnet control bytes
        while ((length > 0) && ((cmd[offset] & 255) >= 240)) {
            offset++;
            length--;
        }
        // The verb runs up to the first whitespace byte and is upper-cased, so matching is
        // case-insensitive.
        int i = 0;
        while ((length > i) && (!(SBFTPSCommon.isWhitespace((byte) (cmd[offset + i] & 255))))) {
            i++;
        }
        buffer = (byte[]) ArrayHelper.setLength(buffer, new byte[i], false, true);
        SBBufferUtils.sbMove(cmd, offset, buffer, 0, i);
        String command = SBStrUtils.upperCase(SBUtils.stringOfBytes(buffer));
        String arg;
        if (i < length) {
            // Skip exactly one separator byte after the verb. Example: "CWD /tmp " with length 9
            // gives i = 3 and bl = 5, and "/tmp " is trimmed to "/tmp". Extra leading spaces stay
            // in the argument.
            int bl = (length - i) - 1;
            buffer = (byte[]) ArrayHelper.setLength(buffer, new byte[bl], false, true);
            SBBufferUtils.sbMove(cmd, offset + i + 1, buffer, 0, bl);
            int aStrLength = 0;
            if (buffer != null) {
                aStrLength = buffer.length;
            }
            // trim trailing whitespace
            while (aStrLength > 0) {
                if (!(SBFTPSCommon.isWhitespace((byte) (buffer[aStrLength - 1] & 255)))) {
                    break;
                }
                aStrLength--;
            }
            buffer = (byte[]) ArrayHelper.setLength(buffer, new byte[aStrLength], false, true);
            arg = convertStringToLocal(buffer);
        } else {
            arg = "";
        }

        // Reset per command before any handler runs. FLastCommand is set before the received event
        // so the event handler can already see it.
        this.FReplySent = false;
        this.FLastCommand = command;
        if (FOnCommandReceived.method.target != null) {
            // cancel is cleared before the event. If the handler sets it, no reply is sent and the
            // rename state below is left untouched.
            TSBBoolean.assign(false).fpcDeepCopy(cancel);
            FOnCommandReceived.invoke(this, command, arg, cancel);
            if (TSBBoolean.assign(cancel)) {
                return;
            }
        }

        // A pending RNFR survives only until the next command. Anything but RNTO drops the
        // remembered source name.
        if ((FWasRNFR) && (SBStrUtils.compareStr(command, "RNTO") != 0)) {
            FWasRNFR = false;
            this.FRenameFrom = "";
        }

        if (SBStrUtils.compareStr(command, "CWD") == 0) {
            processCommandCwd(arg);
        } else if (SBStrUtils.compareStr(command, "PWD") == 0) {
            processCommandPwd(arg);
        } else if (SBStrUtils.compareStr(command, "LIST") == 0) {
            processCommandList(arg);
        } else if (SBStrUtils.compareStr(command, "DELE") == 0) {
            processCommandDele(arg);
        } else if (SBStrUtils.compareStr(command, "ABOR") == 0) {
            processCommandAbor(arg);
        } else if (SBStrUtils.compareStr(command, "MDTM") == 0) {
            processCommandMdtm(arg);
        } else if (SBStrUtils.compareStr(command, "MKD") == 0) {
            processCommandMkd(arg);
        } else if (SBStrUtils.compareStr(command, "NLST") == 0) {
            processCommandNlst(arg);
        } else if (SBStrUtils.compareStr(command, "MLST") == 0) {
            processCommandMlst(arg);
        } else if (SBStrUtils.compareStr(command, "MLSD") == 0) {
            processCommandMlsd(arg);
        } else if (SBStrUtils.compareStr(command, "PASS") == 0) {
            processCommandPass(arg);
        } else if (SBStrUtils.compareStr(command, "PASV") == 0) {
            processCommandPasv(arg);
        } else if (SBStrUtils.compareStr(command, "PORT") == 0) {
            processCommandPort(arg);
        } else if (SBStrUtils.compareStr(command, "QUIT") == 0) {
            processCommandQuit(arg);
        } else if (SBStrUtils.compareStr(command, "RETR") == 0) {
            processCommandRetr(arg);
        } else if (SBStrUtils.compareStr(command, "RMD") == 0) {
            processCommandRmd(arg);
        } else if (SBStrUtils.compareStr(command, "RNFR") == 0) {
            processCommandRnfr(arg);
        } else if (SBStrUtils.compareStr(command, "RNTO") == 0) {
            processCommandRnto(arg);
        } else if (SBStrUtils.compareStr(command, "SIZE") == 0) {
            processCommandSize(arg);
        } else if (SBStrUtils.compareStr(command, "ALLO") == 0) {
            processCommandAllo(arg);
        } else if (SBStrUtils.compareStr(command, "STOR") == 0) {
            processCommandStor(arg);
        } else if (SBStrUtils.compareStr(command, "APPE") == 0) {
            TSBString param = new TSBString();
            TSBString.assign(arg).fpcDeepCopy(param);
            processCommandAppe(param);
        } else if (SBStrUtils.compareStr(command, "TYPE") == 0) {
            processCommandType(arg);
        } else if (SBStrUtils.compareStr(command, "USER") == 0) {
            processCommandUser(arg);
        } else if (SBStrUtils.compareStr(command, "HELP") == 0) {
            processCommandHelp(arg);
        } else if (SBStrUtils.compareStr(command, "NOOP") == 0) {
            processCommandNoop(arg);
        } else if (SBStrUtils.compareStr(command, "CDUP") == 0) {
            processCommandCdup(arg);
        } else if (SBStrUtils.compareStr(command, "STAT") == 0) {
            processCommandStat(arg);
        } else if (SBStrUtils.compareStr(command, "SYST") == 0) {
            processCommandSyst(arg);
        } else if (SBStrUtils.compareStr(command, "REST") == 0) {
            processCommandRest(arg);
        } else if (SBStrUtils.compareStr(command, "FEAT") == 0) {
            processCommandFeat(arg);
        } else if (SBStrUtils.compareStr(command, "HOST") == 0) {
            processCommandHost(arg);
        } else if (SBStrUtils.compareStr(command, "OPTS") == 0) {
            processCommandOpts(arg);
        } else if (SBStrUtils.compareStr(command, "AUTH") == 0) {
            processCommandAuth(arg);
        } else if (SBStrUtils.compareStr(command, "PBSZ") == 0) {
            processCommandPbsz(arg);
        } else if (SBStrUtils.compareStr(command, "PROT") == 0) {
            processCommandProt(arg);
        } else if (SBStrUtils.compareStr(command, "CCC") == 0) {
            processCommandCcc(arg);
        } else if (SBStrUtils.compareStr(command, "REIN") == 0) {
            processCommandRein(arg);
        } else if (SBStrUtils.compareStr(command, "MODE") == 0) {
            processCommandMode(arg);
        } else if (SBStrUtils.compareStr(command, "EPRT") == 0) {
            processCommandEPrt(arg);
        } else if (SBStrUtils.compareStr(command, "EPSV") == 0) {
            TSBString param = new TSBString();
            TSBString.assign(arg).fpcDeepCopy(param);
            processCommandEPsv(param);
        } else if (SBStrUtils.compareStr(command, "SITE") == 0) {
            processCommandSite(arg);
        } else {
            // Unknown verbs, including an empty one, get 502 unless the unhandled-command event
            // sets cancel. In that case the event handler owns the reply.
            TSBBoolean.assign(false).fpcDeepCopy(cancel);
            if (FOnCommandUnhandled.method.target != null) {
                FOnCommandUnhandled.invoke(this, FLastCommand, arg, cancel);
            }

            if (TSBBoolean.not(cancel)) {
                sendCommandReply(command, arg, 502);
            }
        }
    }


    public void processCommandAbor(String arg) {
        TElDumper dumper = SBDumper.Dumper;
        if (dumper != null) {
            if (dumper.getLevel().fpcOrdinal() != 0) {
                TElDumper logDumper = SBDumper.Dumper;
                TSBDumperDetailLevel level = TSBDumperDetailLevel.ddlDebug;
                String objectId = getInternalObjectID();
                String[] message = new String[1];
                ArrayHelper.clearString(message, 0);
                message[0] = "";
                ArrayHelper.concat("Param: ", arg, message);
                logDumper.writeString(level, objectId, "FTPSServer", "SBFTPSServer", "TElFTPSServer", "ProcessCommandAbor", message[0]);
            }
        }
        if (!FAuthenticated) {
            sendCommandReply("ABOR", "", 530);
            return;
        }
        // ABOR takes no argument. A non-empty argument is answered with 500.
        if (arg == null || arg.length() <= 0) {
            if (getTransferInProgress()) {
                abortTransfer();
                dataConnectionClosed(true);
                sendCommandReply("ABOR", arg, 426);
                // After the 426, FReplySent is cleared again, so an aborted transfer produces two
                // replies: 426 and then 226.
                this.FReplySent = false;
            }

            sendCommandReply("ABOR", arg, 226);
        } else {
            sendCommandReply("ABOR", arg, 500);
        }
    }


    public void processCommandAllo(String arg) {
        TSBBoolean canallocate = new TSBBoolean();
        TElDumper dumper = SBDumper.Dumper;
        if (dumper != null) {
            if (dumper.getLevel().fpcOrdinal() != 0) {
                TElDumper logDumper = SBDumper.Dumper;
                TSBDumperDetailLevel level = TSBDumperDetailLevel.ddlDebug;
                String objectId = getInternalObjectID();
                String[] message = new String[1];
                ArrayHelper.clearString(message, 0);
                message[0] = "";
                ArrayHelper.concat("Param: ", arg, message);
                logDumper.writeString(level, objectId, "FTPSServer", "SBFTPSServer", "TElFTPSServer", "ProcessCommandAllo", message[0]);
            }
        }
        if (!FAuthenticated) {
            sendCommandReply("ALLO", "", 530);
            return;
        }
        int replyCode = 0;

        if (getTransferInProgress()) {
            replyCode = 550;
        } else {
            // -1 is used as the parse-failure marker, so a literal "-1" is also answered with 501.
            long reqSize = SBStrUtils.strToInt64Def(arg, -1L);
            if (reqSize != -1L) {
                // Allocation is allowed by default when no FOnFileAllocate handler is assigned.
                TSBBoolean.assign(true).fpcDeepCopy(canallocate);
                if (FOnFileAllocate.method.target != null) {
                    FOnFileAllocate.invoke(this, reqSize, canallocate);
                }
            
                dumper = SBDumper.Dumper;
                if (dumper != null) {
                    if (dumper.getLevel().fpcOrdinal() != 0) {
                        TElDumper logDumper = SBDumper.Dumper;
                        TSBDumperDetailLevel level = TSBDumperDetailLevel.ddlDebug;
                        String objectId = getInternalObjectID();
                        String[] message = new String[1];
                        ArrayHelper.clearString(message, 0);
                        message[0] = "";
                        ArrayHelper.concat("Success: ", SBUtils.sbBoolToStr(TSBBoolean.assign(canallocate)), message);
                        logDumper.writeString(level, objectId, "FTPSServer", "SBFTPSServer", "TElFTPSServer", "ProcessCommandAllo", message[0]);
                    }
                }
                if (TSBBoolean.not(canallocate)) {
                    replyCode = 452;
                } else {
                    // The size is stored only when allocation is accepted. A 452 or 550 leaves the
                    // earlier FAllocateSize in place.
                    FAllocateSize = reqSize;
                    replyCode = 200;
                }
            } else {
                replyCode = 501;
            }
        }

        sendCommandReply("ALLO", arg, replyCode);
    }


    public void processCommandAuth(String arg) {
        TElDumper dumper = SBDumper.Dumper;
        if (dumper != null) {
            if (dumper.getLevel().fpcOrdinal() != 0) {
                TElDumper logDumper = SBDumper.Dumper;
                TSBDumperDetailLevel level = TSBDumperDetailLevel.ddlDebug;
                String objectId = getInternalObjectID();
                String[] message = new String[1];
                ArrayHelper.clearString(message, 0);
                message[0] = "";
                ArrayHelper.concat("Param: ", arg, message);
                logDumper.writeString(level, objectId, "FTPSServer", "SBFTPSServer", "TElFTPSServer", "ProcessCommandAuth", message[0]);
            }
        }
        int resultCode = 0;
        // An empty argument is rejected with 501 before the security options are checked.
        if ((arg == null) || arg.length() == 0) {
            sendCommandReply("AUTH", "", 501);
            return;
        }
        // AUTH is accepted only when both option bits 4 and 2 are set; otherwise 534.
        if (
                ((FSecurityOptions & 4) == 0) ||
                ((FSecurityOptions & 2) == 0)
        ) {
            resultCode = 534;
            sendCommandReply("AUTH", arg, resultCode);
            return;
        }

        // The protocol name is compared case-insensitively, but replies echo the argument as
        // received.
        String proto = SBStrUtils.upperCase(arg);
        if (SBStrUtils.compareStr(proto, "TLS") == 0) {
            resultCode = 234;
            // The 234 reply is sent before establishCommandSSLSession so the client gets it on the
            // plain channel before the handshake starts. Authentication is then reset, so the user
            // must log in again over the secured channel. Plain "TLS" leaves FEncryptDataChannel
            // as it was.
            sendCommandReply("AUTH", arg, resultCode);
            establishCommandSSLSession();
            FAuthenticated = false;
            return;
        }

        if (SBStrUtils.compareStr(proto, "TLS-C") == 0) {
            // TLS-C needs option bit 16 and turns data-channel encryption off.
            if ((FSecurityOptions & 16) != 0) {
                resultCode = 234;
                sendCommandReply("AUTH", arg, resultCode);
                establishCommandSSLSession();
                FAuthenticated = false;
                FEncryptDataChannel = false;
                return;
            }
            resultCode = 534;
        } else {
            if (
                    (SBStrUtils.compareStr(proto, "SSL") == 0) ||
                    (SBStrUtils.compareStr(proto, "TLS-P") == 0)
            ) {
                // SSL and TLS-P need option bit 32 and turn data-channel encryption on.
                if ((FSecurityOptions & 32) != 0) {
                    resultCode = 234;
                    sendCommandReply("AUTH", arg, resultCode);
                    establishCommandSSLSession();
                    FAuthenticated = false;
                    FEncryptDataChannel = true;
                    return;
                }
                resultCode = 534;
            } else {
                resultCode = 504;
            }
        }
        sendCommandReply("AUTH", arg, resultCode);
    }

    public void processCommandCcc(String arg) {
        TElDumper dumper = SBDumper.Dumper;
        if (dumper != null) {
            if (dumper.getLevel().fpcOrdinal() != 0) {
                TElDumper logDumper = SBDumper.Dumper;
                TSBDumperDetailLevel level = TSBDumperDetailLevel.ddlDebug;
                String objectId = getInternalObjectID();
                String[] message = new String[1];
                ArrayHelper.clearString(message, 0);
                message[0] = "";
                ArrayHelper.concat("Param: ", arg, message);
                logDumper.writeString(level, objectId, "FTPSServer", "SBFTPSServer", "TElFTPSServer", "ProcessCommandCcc", message[0]);
            }
        }
        if (!FAuthenticated) {
            sendCommandReply("OPTS", "", 530);
            return;
        }

        int replyCode = 0;
        String command = "CCC";

        // CCC needs both option bits 4 and 8; otherwise 534.
        if (
                ((FSecurityOptions & 4) == 0) ||
                ((FSecurityOptions & 8) == 0)
        ) {
            command = "AUTH";
            replyCode = 534;
        } else
        if ((arg != null) && (arg.length() > 0)) {
            // CCC takes no argument.
            sendCommandReply(command, "", 501);
            return;
        } else
        if (FControlChannelEncrypted) {
            replyCode = 200;
            // The 200 reply goes out before clearCommandSSLSession, so the client receives it over
            // the still-encrypted channel.
            sendCommandReply(command, arg, replyCode);
            clearCommandSSLSession();
            return;
        } else {
            // 533 when the control channel is not encrypted, since there is nothing to clear.
            replyCode = 533;
        }
        sendCommandReply(command, arg, replyCode);
    }



    /**
     * Splits the spool at each LF and runs processCommand on each line without its CR/LF. Example:
     * "NOOP\r\nPW" (8 bytes) runs processCommand on offset 0, length 4, then keeps "PW" (2 bytes)
     * for the next call.
     */
    public final void processCommandData() {
        int i = 0;
        int aStrLength = 0;
        if (FCommandSpool != null) {
            aStrLength = FCommandSpool.length;
        }
        // handle every LF-terminated line, keep the unfinished rest in the spool
        int lineStart = 0;
        while (aStrLength > i) {
            if (!((FCommandSpool[i] & 255) == 10)) {
                i++;
                continue;
            }
            // Walk back from the LF over any run of CR/LF so the line excludes its terminator. A
            // line holding only a terminator gives length 0, which processCommand answers as an
            // unknown, empty command.
            int p = i;
            while (p >= lineStart) {
                if (!(((FCommandSpool[p] & 255) == 10) || ((FCommandSpool[p] & 255) == 13))) {
                    break;
                }
                p--;
            }
            processCommand(FCommandSpool, lineStart, (p - lineStart) + 1);
            // lineStart begins on the LF itself. The skip below must step past it, so this relies
            // on isWhitespace treating LF as whitespace; otherwise i would stay on the same LF
            // forever. Blank lines and leading blanks of the next line are dropped here too.
            lineStart = i;
            while (aStrLength > lineStart) {
                if (!(SBFTPSCommon.isWhitespace((byte) (FCommandSpool[lineStart] & 255)))) {
                    break;
                }
                lineStart++;
            }
            i = lineStart;
        }
        // Move the unfinished tail to the front before shrinking, since the truncation keeps only
        // the first aStrLength - lineStart bytes.
        if (aStrLength > lineStart) {
            SBBufferUtils.sbMove(FCommandSpool, lineStart, FCommandSpool, 0, aStrLength - lineStart);
        }
        FCommandSpool = (byte[]) ArrayHelper.setLength(FCommandSpool, new byte[aStrLength - lineStart], false, true);
    }


    public void processCommandDele(String arg) {
        TSBInteger vfsresult = new TSBInteger();
        TElDumper dumper = SBDumper.Dumper;
        if (dumper != null) {
            if (dumper.getLevel().fpcOrdinal() != 0) {
                TElDumper logDumper = SBDumper.Dumper;
                TSBDumperDetailLevel level = TSBDumperDetailLevel.ddlDebug;
                String objectId = getInternalObjectID();
                String[] message = new String[1];
                ArrayHelper.clearString(message, 0);
                message[0] = "";
                ArrayHelper.concat("Param: ", arg, message);
                logDumper.writeString(level, objectId, "FTPSServer", "SBFTPSServer", "TElFTPSServer", "ProcessCommandDele", message[0]);
            }
        }
        String command = "DELE";
        int replyCode = 0;

        if (!FAuthenticated) {
            replyCode = 530;
        } else if ((arg == null) || (arg.length() == 0)) {
            replyCode = 501;
        } else {
            // Default result when no FOnFileRemoveRequest handler is assigned. Then DELE always
            // fails, with the reply code mapped by vfsCodeToFTPCode.
            TSBInteger.assign(104448).fpcDeepCopy(vfsresult);
            if (FOnFileRemoveRequest.method.target != null) {
                FOnFileRemoveRequest.invoke(this, arg, vfsresult);
            }

            dumper = SBDumper.Dumper;
            if (dumper != null) {
                if (dumper.getLevel().fpcOrdinal() != 0) {
                    TElDumper logDumper = SBDumper.Dumper;
                    TSBDumperDetailLevel level = TSBDumperDetailLevel.ddlDebug;
                    String objectId = getInternalObjectID();
                    String[] message = new String[1];
                    ArrayHelper.clearString(message, 0);
                    message[0] = "";
                    ArrayHelper.concat("ErrorCode: ", SBStrUtils.intToStr(vfsresult.value), message);
                    logDumper.writeString(level, objectId, "FTPSServer", "SBFTPSServer", "TElFTPSServer", "ProcessCommandDele", message[0]);
                }
            }
            // A handler result of 0 means success and gives 250. Any other value is mapped to an
            // FTP code.
            if (!TSBInteger.not_equal(vfsresult, 0)) {
                sendCommandReply(command, arg, 250);
                return;
            }
            replyCode = vfsCodeToFTPCode(TSBInteger.assign(vfsresult));
            sendCommandReply(command, arg, replyCode);
            return;
        }
        // Reached only for 530 or 501, and these replies carry an empty argument.
        sendCommandReply(command, "", replyCode);
    }

}
