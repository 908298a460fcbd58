package obnorix.FTPSServer;
import m.ArrayHelper;
import m.StringCharAccess;

import obnorix.Base.BooleanHelper;
import obnorix.Base.EConvertError;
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
import obnorix.SSLServer.TElSSLServer;

/**
 * Runs the server side of an FTP control channel with optional TLS. Replies are queued in
 * FReplySpool or FReplySSLSpool, or sent through FCmdSSLServer. Most protocol decisions are left
 * to the FOn* event handlers.
 */
public class TElFTPSServer extends TSBBaseObject {
    protected boolean FAuthenticated;
    protected byte[] FReplySSLSpool;
    protected boolean FReplySent;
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
    protected TSBFTPSServerFileRequestEvent FOnFileStoreRequest = new TSBFTPSServerFileRequestEvent();
    protected TSBFTPSServerFileRequestEvent FOnFileAppendRequest = new TSBFTPSServerFileRequestEvent();
    protected TSBFTPSServerFileInfoNeededEvent FOnFileInfoNeeded = new TSBFTPSServerFileInfoNeededEvent();
    protected TSBFTPSServerFileRequestEvent FOnFileRemoveRequest = new TSBFTPSServerFileRequestEvent();
    protected TSBFTPSServerFileRenameRequestEvent FOnFileRenameRequest = new TSBFTPSServerFileRenameRequestEvent();
    protected TSBFTPSServerEstablishSecureConnectionEvent FOnEstablishSecureConnection = new TSBFTPSServerEstablishSecureConnectionEvent();
    protected byte[] FReplySpool = new byte[0];
    protected byte[] FDataInSpool;
    protected int FDataInSpoolLen;
    protected String FUsername;
    protected String FSystemType;
    protected String FLastTransferCommand;
    protected int FSecurityOptions;
    protected boolean FControlChannelEncrypted;
    protected TElSSLServer FCmdSSLServer;

    /**
     * Handles USER. The reply code depends on whether a name was given, on whether the control
     * channel is encrypted, and on what the username handler decides.
     */
    public void processCommandUser(String username) {
        TSBBoolean allowed = new TSBBoolean();
        TSBBoolean needsPassword = new TSBBoolean();
        TElDumper _dmp;
        _dmp = SBDumper.Dumper;
        // Debug output is only built when a dumper exists and its level is above the lowest, so
        // the string work costs nothing otherwise.
        if (_dmp != null && _dmp.getLevel().fpcOrdinal() != 0) {
            String[] msg = new String[1];
            ArrayHelper.prepareSlot(msg, 0);
            msg[0] = "";
            ArrayHelper.concatTo(msg, "Param: ", username);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "FTPSServer", "SBFTPSServer", "TElFTPSServer", "ProcessCommandUser", msg[0]);
        }
        // A null or empty name gets 332, and no user state changes.
        if ((username == null ? 0 : username.length()) == 0) {
            sendCommandReply("USER", username, 332);
        } else  {
            // Bit 0 of FSecurityOptions lets USER through on an unencrypted channel. With the
            // default of 63 (bits 0 to 5 set) it is on, so only a changed option set gets 534
            // here.
            if (!FControlChannelEncrypted && (FSecurityOptions & 1) == 0) {
                sendCommandReply("USER", username, 534);
            } else  {
                // By default the user is not allowed and a password is required
                BooleanHelper.assignBoth(false, allowed, true, needsPassword);
                {
                    // The handler may change both flags. Without a handler the defaults stand, so
                    // the user is refused.
                    TSBFTPSServerUsernameReceivedEvent _evt = FOnUsernameReceived;
                    if (_evt.method.handler != null) {
                        _evt.invoke(this, username, allowed, needsPassword);
                    }
                }
                _dmp = SBDumper.Dumper;
                if (_dmp != null && _dmp.getLevel().fpcOrdinal() != 0) {
                    String[] msg = new String[1];
                    ArrayHelper.prepareSlot(msg, 0);
                    msg[0] = "";
                    ArrayHelper.concatTo(msg, "Allow: ", SBUtils.sbBoolToStr(TSBBoolean.assign(allowed)));
                    SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "FTPSServer", "SBFTPSServer", "TElFTPSServer", "ProcessCommandUser", msg[0]);
                    String[] msg1 = new String[1];
                    ArrayHelper.prepareSlot(msg1, 0);
                    msg1[0] = "";
                    ArrayHelper.concatTo(msg1, "NeedsPassword: ", SBUtils.sbBoolToStr(TSBBoolean.assign(needsPassword)));
                    SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "FTPSServer", "SBFTPSServer", "TElFTPSServer", "ProcessCommandUser", msg1[0]);
                }
                // A refused user gets the same 331 as an accepted one that needs a password, so
                // the reply alone does not show the refusal. Only FUsername differs, being
                // cleared.
                if (!TSBBoolean.assign(allowed)) {
                    sendCommandReply("USER", username, 331);
                    FUsername = "";
                } else  {
                    // An accepted user needing a password gets 331 and stays unauthenticated.
                    // Without a password, 230 logs the user in at once.
                    if (!TSBBoolean.not(needsPassword)) {
                        sendCommandReply("USER", username, 331);
                    } else  {
                        sendCommandReply("USER", username, 230);
                        FAuthenticated = true;
                    };
                    FUsername = username;
                };
            };
        };
    }

    /**
     * Sends one reply on the control channel. When raw is false, the reply text is split at line
     * feeds and each line is prefixed with the code. When raw is true, the text goes out
     * unchanged.
     */
    public final void sendReply(int code, String reply, String command, boolean raw) {
        int nlIdx;
        int end;
        String line;
        char separator;
        String tmp;
        TSBInteger codeW = new TSBInteger();
        TSBString replyW = new TSBString();
        TElDumper _dmp;
        _dmp = SBDumper.Dumper;
        if (_dmp != null && _dmp.getLevel().fpcOrdinal() != 0) {
            String[] msg = new String[1];
            ArrayHelper.prepareSlot(msg, 0);
            msg[0] = "";
            ArrayHelper.concatTo(msg, "Code: ", SBStrUtils.intToStr(code));
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "FTPSServer", "SBFTPSServer", "TElFTPSServer", "SendReply", msg[0]);
            String[] msg1 = new String[1];
            ArrayHelper.prepareSlot(msg1, 0);
            msg1[0] = "";
            ArrayHelper.concatTo(msg1, "Reply: ", reply);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "FTPSServer", "SBFTPSServer", "TElFTPSServer", "SendReply", msg1[0]);
            String[] msg2 = new String[1];
            ArrayHelper.prepareSlot(msg2, 0);
            msg2[0] = "";
            ArrayHelper.concatTo(msg2, "Command: ", command);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "FTPSServer", "SBFTPSServer", "TElFTPSServer", "SendReply", msg2[0]);
            String[] msg3 = new String[1];
            ArrayHelper.prepareSlot(msg3, 0);
            msg3[0] = "";
            ArrayHelper.concatTo(msg3, "Raw: ", SBUtils.sbBoolToStr(raw));
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "FTPSServer", "SBFTPSServer", "TElFTPSServer", "SendReply", msg3[0]);
        }
        SBUtils.emptyArray();
        // Only the first reply is sent. Further calls return without doing anything until
        // FReplySent is cleared.
        if (FReplySent) {
            return;
        };
        // The handler gets code and text through wrappers and may replace both. The values read
        // back are what gets formatted and sent.
        if (FOnBeforeSendReply.method.handler != null) {
            TSBIntegerHelper.assignValues(code, codeW, reply, replyW);
            FOnBeforeSendReply.invoke(this, codeW, replyW, command);
            code = TSBInteger.assign(codeW);
            reply = TSBString.assign(replyW);
        };
        if (FOnCommandProcessed.method.handler != null) {
            // While a transfer runs, replies for that transfer's own command do not report it as
            // processed. Replies for any other command still do.
            if (!getTransferInProgress() || SBUtils.compareStr(command, FLastTransferCommand) != 0) {
                FOnCommandProcessed.invoke(this, command, code);
            };
        };
        if (!raw) {
            // Every line goes out as "<code>-<text>", the last one as "<code> <text>", each ended by CRLF
            tmp = "";
            nlIdx = 0;
            // A null or empty reply skips the loop, so tmp stays "" and an empty payload is sent.
            int replyLen = reply == null ? 0 : reply.length();
            for (int i = 0; i <= replyLen - 1; i++) {
                // A line ends at each line feed and at the last character of the reply, so the
                // text after the final line feed still forms its own line.
                if (reply.charAt((i + 1) - 1) == ((char) 10) || reply.length() - 1 == i) {
                    // Trailing whitespace is trimmed back toward the line start. A line that is
                    // all whitespace ends with end = nlIdx - 1, giving empty text.
                    for (end = i; end >= nlIdx && SBFTPSCommon.isWhitespace((byte) (StringCharAccess.getCharCode(end, 1, 1, reply) & 0xFF)); end--) {
                    }
                    // stringSubstring is 1-based, hence nlIdx + 1. For example, nlIdx = 4 and end
                    // = 9 take six characters starting at the fifth.
                    line = SBStrUtils.stringSubstring(reply, nlIdx + 1, 1 + (end - nlIdx));
                    // Only the line that ends at the reply's last character uses a space. This
                    // marks the end of a multi-line reply. With code 211 and two lines, the first
                    // goes out as "211-..." and the second as "211 ...".
                    if (reply.length() - 1 != i) {
                        separator = '-';
                    } else  {
                        separator = ' ';
                    };
                    String[] joined = new String[1];
                    ArrayHelper.prepareSlot(joined, 0);
                    joined[0] = tmp;
                    String[] parts = new String[5];
                    ArrayHelper.prepareSlot(parts, 0);
                    parts[0] = tmp;
                    parts[1] = SBStrUtils.intToStr(code);
                    parts[2] = ArrayHelper.charToString(separator);
                    parts[3] = line;
                    parts[4] = "\r\n";
                    ArrayHelper.concatAll(joined, parts);
                    tmp = joined[0];
                    nlIdx = i + 1;
                };
            };
            reply = tmp;
        };
        byte[] data = convertStringFromLocal(reply);
        _dmp = SBDumper.Dumper;
        if (_dmp != null && _dmp.getLevel().fpcOrdinal() != 0) {
            String[] msg = new String[1];
            ArrayHelper.prepareSlot(msg, 0);
            msg[0] = "";
            ArrayHelper.concatTo(msg, "ReplyData: ", SBUtils.stringOfBytes(data));
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "FTPSServer", "SBFTPSServer", "TElFTPSServer", "SendReply", msg[0]);
            String[] msg1 = new String[1];
            ArrayHelper.prepareSlot(msg1, 0);
            msg1[0] = "";
            ArrayHelper.concatTo(msg1, "ControlChannelEncrypted: ", SBUtils.sbBoolToStr(FControlChannelEncrypted));
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "FTPSServer", "SBFTPSServer", "TElFTPSServer", "SendReply", msg1[0]);
        }
        // Without TLS the bytes are appended to FReplySpool rather than written out here.
        if (!FControlChannelEncrypted) {
            {
                byte[] buf = FReplySpool;
                int oldLen;
                if (buf != null) {
                    oldLen = buf.length;
                } else {
                    oldLen = 0;
                }
                // The spool grows by the data length and the new bytes are copied after the old
                // ones. A null spool or null data counts as length 0.
                FReplySpool = (byte[]) ArrayHelper.resizeArray(buf, new byte[(data != null ? data.length : 0) + oldLen], false, true);
                SBUtils.sbMove(data, 0, FReplySpool, oldLen, data != null ? data.length : 0);
            };
        } else  {
            // FCmdSSLServer must be set whenever FControlChannelEncrypted is true. While it is not
            // yet active, replies are held in FReplySSLSpool in order instead of being sent.
            if (!FCmdSSLServer.getActive()) {
                {
                    byte[] buf = FReplySSLSpool;
                    int oldLen;
                    if (buf != null) {
                        oldLen = buf.length;
                    } else {
                        oldLen = 0;
                    }
                    FReplySSLSpool = (byte[]) ArrayHelper.resizeArray(buf, new byte[(data != null ? data.length : 0) + oldLen], false, true);
                    SBUtils.sbMove(data, 0, FReplySSLSpool, oldLen, data != null ? data.length : 0);
                };
            } else  {
                FCmdSSLServer.sendData(data);
            };
        };
        FReplySent = true;
    }

    /**
     * Each spool gets 66560 bytes, which is 1024 more than FTransferBlockSize (65536). FTmpBuffer
     * and FDataBlock are exactly one block.
     */
    public TElFTPSServer() {
        FDataInSpool = (byte[]) ArrayHelper.resizeArray(FDataInSpool, new byte[66560], false, true);
        FDataInSpoolLen = 0;
        FDataOutSpool = (byte[]) ArrayHelper.resizeArray(FDataOutSpool, new byte[66560], false, true);
        FDataOutSpoolLen = 0;
        FDataInSSLSpool = (byte[]) ArrayHelper.resizeArray(FDataInSSLSpool, new byte[66560], false, true);
        FDataInSSLSpoolLen = 0;
        FDataOutSSLSpool = (byte[]) ArrayHelper.resizeArray(FDataOutSSLSpool, new byte[66560], false, true);
        FDataOutSSLSpoolLen = 0;
        FTransferSpool = (byte[]) ArrayHelper.resizeArray(FTransferSpool, new byte[66560], false, true);
        FTransferSpoolLen = 0;
        FTmpBuffer = (byte[]) ArrayHelper.resizeArray(FTmpBuffer, new byte[65536], false, true);
        FDataBlock = (byte[]) ArrayHelper.resizeArray(FDataBlock, new byte[65536], false, true);
        FUsername = "";
        FSystemType = "WINDOWS";
        FLastCommand = "";
        FLastTransferCommand = "";
        FRenameFrom = "";
        FASCIIMode = true;
        FDownloadInProgress = false;
        FUploadInProgress = false;
        FTransferBlockSize = 65536;
        FTransferListItems = 64;
        FWasRNFR = false;
        FImplicitSSL = false;
        // 63 sets bits 0 to 5, including bit 0, which processCommandUser checks for USER on an
        // unencrypted channel.
        FSecurityOptions = 63;
        FControlChannelEncrypted = false;
        FClearingControlChannel = false;
        FDataChannelEncrypted = false;
        FEncryptDataChannel = false;
        FControlChannelClosed = false;
        FDataChannelStatus = TSBFTPSInternalConnectionStatus.fcisNotConnected;
        FCmdSSLServer = null;
        FDataSSLServer = null;
        // This must be set before the file-info object is created below, since that object copies
        // it as its included attributes.
        FMLSDFileAttributes = 31;
        FTemporaryFileInfo = new TElFTPSServerFileInfo();
        FTemporaryFileInfo.setIncludedAttributes(FMLSDFileAttributes);
        FUseUTF8 = true;
        // Each event field is overwritten by a fresh event, so a new server starts with no
        // handlers attached.
        new TNotifyEvent().fpcDeepCopy(FOnOpen);
        new TSBReceiveEvent().fpcDeepCopy(FOnCmdReceive);
        new TSBSendEvent().fpcDeepCopy(FOnCmdSend);
        new TSBReceiveEvent().fpcDeepCopy(FOnDataReceive);
        new TSBSendEvent().fpcDeepCopy(FOnDataSend);
        new TSBReceiveEvent().fpcDeepCopy(FOnTransferDataNeeded);
        new TSBSendEvent().fpcDeepCopy(FOnTransferDataAvailable);
        new TSBFTPSServerTransferProgressEvent().fpcDeepCopy(FOnTransferProgress);
        new TNotifyEvent().fpcDeepCopy(FOnAbortTransfer);
        new TNotifyEvent().fpcDeepCopy(FOnClose);
        new TSBFTPSServerCommandReceivedEvent().fpcDeepCopy(FOnCommandReceived);
        new TSBFTPSServerCommandUnhandledEvent().fpcDeepCopy(FOnCommandUnhandled);
        new TSBFTPSServerCommandProcessedEvent().fpcDeepCopy(FOnCommandProcessed);
        new TSBFTPSServerUsernameReceivedEvent().fpcDeepCopy(FOnUsernameReceived);
        new TSBFTPSServerBeforeSendReplyEvent().fpcDeepCopy(FOnBeforeSendReply);
        new TSBFTPSServerDirectoryRequestEvent().fpcDeepCopy(FOnWorkingDirectoryRequest);
        new TSBFTPSServerDirectoryRequestEvent().fpcDeepCopy(FOnMakeDirectoryRequest);
        new TSBFTPSServerDirectoryRequestEvent().fpcDeepCopy(FOnRemoveDirectoryRequest);
        new TSBFTPSServerRestartTransferRequestEvent().fpcDeepCopy(FOnRestartTransferRequest);
        new TSBFTPSServerDirectoryRequestEvent().fpcDeepCopy(FOnChangeDirectoryRequest);
        new TSBFTPSServerDataPortChangeEvent().fpcDeepCopy(FOnDataPortChange);
        new TSBFTPSServerPassiveModeRequestEvent().fpcDeepCopy(FOnPassiveModeRequest);
        new TSBFTPSServerDataConnectionNeededEvent().fpcDeepCopy(FOnDataConnectionNeeded);
        new TSBFTPSServerDataConnectionCloseEvent().fpcDeepCopy(FOnDataConnectionClose);
        new TSBFTPSServerDirectoryRequestEvent().fpcDeepCopy(FOnFileListRequest);
        new TSBFTPSServerFileListItemRequestEvent().fpcDeepCopy(FOnFileListItemRequest);
        new TNotifyEvent().fpcDeepCopy(FOnFileListCompleted);
        new TSBFTPSServerFileRequestEvent().fpcDeepCopy(FOnFileRetrieveRequest);
        new TSBFTPSServerFileRequestEvent().fpcDeepCopy(FOnFileStoreRequest);
        new TSBFTPSServerFileRequestEvent().fpcDeepCopy(FOnFileAppendRequest);
        new TSBFTPSServerFileInfoNeededEvent().fpcDeepCopy(FOnFileInfoNeeded);
        new TSBFTPSServerFileRequestEvent().fpcDeepCopy(FOnFileRemoveRequest);
        new TSBFTPSServerFileRenameRequestEvent().fpcDeepCopy(FOnFileRenameRequest);
        new TNotifyEvent().fpcDeepCopy(FOnTransferCompleted);
        new TSBFTPSServerInformationRequestEvent().fpcDeepCopy(FOnStatusRequest);
        new TSBFTPSServerEstablishSecureConnectionEvent().fpcDeepCopy(FOnEstablishSecureConnection);
        FMessageTable = null;
        FAllocateSize = 0;
        // FTplServer holds the TLS settings template. It must exist before
        // assignTLSParamsFromTemplate is called, and Destroy releases it.
        FTplServer = new TElSSLServer();
    }

    public static void fpc_init_typed_consts_helper() {
    }

    @Override
    public void Destroy() {
        // The server is closed while FTemporaryFileInfo and FTplServer still exist, before they
        // are released.
        if (FActive) {
            close();
        };
        {
            Object[] holder = new Object[] {FTemporaryFileInfo};
            // freeAndNil works through the holder array, so each field reads null afterwards.
            SBUtils.freeAndNil(holder);
            FTemporaryFileInfo = (TElFTPSServerFileInfo)holder[0];
        };
        {
            Object[] holder = new Object[] {FTplServer};
            SBUtils.freeAndNil(holder);
            FTplServer = (TElSSLServer)holder[0];
        };
        super.Destroy();
    }

    /**
     * The abort handler runs before any state is reset, so it still sees the aborted transfer's
     * flags and sizes. The spool arrays are kept; only their lengths drop to 0.
     */
    public final void abortTransfer() {
        if (FOnAbortTransfer.method.handler != null) {
            FOnAbortTransfer.invoke(this);
        };
        FTransferSpoolLen = 0;
        FDataInSpoolLen = 0;
        FDataInSSLSpoolLen = 0;
        FDataOutSpoolLen = 0;
        FDataOutSSLSpoolLen = 0;
        FDownloadInProgress = false;
        FUploadInProgress = false;
        FListInProgress = false;
        FTransferSizeKnown = false;
        FTransferSize = 0;
        FAllocateSize = 0;
        FTransferProgress = 0;
    }

    /**
     * Copies settings into FTplServer, so it fails once Destroy has released the template.
     */
    public final void assignTLSParamsFromTemplate(TElSSLServer server)
            throws EConvertError {
        FTplServer.assignFromTemplate(server);
    }

    /**
     * Moves the data channel along by status ordinal. At 1 it asks for a connection; at 2 it
     * receives, processes and sends.
     */
    public final void checkDataConnection() {
        TSBBoolean handled = new TSBBoolean();
        TElDumper _dmp;
        _dmp = SBDumper.Dumper;
        if (_dmp != null && _dmp.getLevel().fpcOrdinal() != 0) {
            String[] msg = new String[1];
            ArrayHelper.prepareSlot(msg, 0);
            msg[0] = "";
            ArrayHelper.concatTo(msg, "DataChannelStatus: ", SBStrUtils.intToStr(FDataChannelStatus.fpcOrdinal()));
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "FTPSServer", "SBFTPSServer", "TElFTPSServer", "CheckDataConnection", msg[0]);
        }
        TSBBoolean.assign(false).fpcDeepCopy(handled);
        // The two checks are separate ifs rather than if/else. If the connection request moves the
        // status to 2, the I/O below runs in the same call.
        if (FDataChannelStatus.fpcOrdinal() == 1) {
            doDataConnectionNeeded(handled);
        }
        if (FDataChannelStatus.fpcOrdinal() == 2) {
            receiveData();
            // The loop ends only when dataAvailable consumes the TLS input and lowers
            // FDataInSSLSpoolLen. FDataSSLServer must be set whenever this spool has data.
            while (FDataInSSLSpoolLen > 0) {
                FDataSSLServer.dataAvailable();
            };
            // Sending comes after all received TLS data has been handled.
            sendData();
        }
    }

    public final void clearCommandSSLSession() {
        // The flag is set before close so that it already reads true while close runs.
        FClearingControlChannel = true;
        FCmdSSLServer.close(false);
    }

}
