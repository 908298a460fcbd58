package obnorix.FTPS.Server;

import runtime.ArrayHelper;
import app.crypto.support.DestructibleObject;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBDateUtils;
import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElCustomFileSystemAdapter;
import obnorix.Base.TElDumper;
import obnorix.Base.TElSocket;
import obnorix.Base.TElThread;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.Base.TSBInteger;
import obnorix.Base.TSBString;

/**
 * implements the control channel communication and command processing for ElSimpleFTPSServer 
 */
public class TElSimpleFTPSServerSessionThread extends TElThread
{
	/**
	 * Updated only by reads that return data on either channel.
	 */
	protected int FLastActivityTime; 

    /**
     * occurs when a command is received from the client
     */
    protected TSBFTPSServerCommandReceivedEvent FOnCommandReceived = new TSBFTPSServerCommandReceivedEvent(); 

    /**
     * occurs after the server finishes processing a single command from the client
     */
    protected TSBFTPSServerCommandProcessedEvent FOnCommandProcessed = new TSBFTPSServerCommandProcessedEvent(); 

    /**
     * occurs before a directory change requested by the client is handled
     */
    protected TSBFTPSServerBeforeChangeDirectoryEvent FOnBeforeChangeDirectory = new TSBFTPSServerBeforeChangeDirectoryEvent(); 

    /**
     * occurs when the client requests a directory change
     */
    protected TSBFTPSServerChangeDirectoryEvent FOnChangeDirectory = new TSBFTPSServerChangeDirectoryEvent(); 

    /**
     * occurs when a file transfer is complete
     */
    protected TSBFTPSServerTransferCompletedEvent FOnTransferCompleted = new TSBFTPSServerTransferCompletedEvent(); 

    protected TSBFTPSServerTransferCompletedResultEvent FOnTransferCompletedResult = new TSBFTPSServerTransferCompletedResultEvent(); 

    protected TSBFTPSServerChangeDirectoryResultEvent FOnChangeDirectoryResult = new TSBFTPSServerChangeDirectoryResultEvent(); 

    /**
     * occurs when the command received from the client isn't handled by other events
     */
    protected TSBFTPSServerCommandUnhandledEvent FOnCommandUnhandled = new TSBFTPSServerCommandUnhandledEvent(); 

    protected TElSocket FSocket;

    protected String FDataAddress;

    protected int FDataPort;

    protected TElSocket FDataSocket;

    protected TElSocket FDataListeningSocket;

    protected int FFileAction;

    protected DestructibleObject FOpenedFile;

    protected String FCurrentDirectory;

    protected long FRestartAt;

    protected byte[] FCmdSpool;

    protected byte[] FDataSpool;

    /**
     * The number of valid bytes at the start of FDataSpool, never more than its length.
     */
    protected int FDataSpoolLen;

    protected boolean FCloseDataConnection;

    protected TElCustomFileSystemAdapter FFileSystemAdapter;

    protected String FControlChannelLog;

    protected TElFTPSServer FFTPSServer;

    protected boolean FCmdReceived;

    /**
     * handles a directory change requested by the client
     */
    public final void handleFTPSServerChangeDirectoryRequest(DestructibleObject sender, TSBString directory, TSBInteger result)
    {
        TSBInteger handled = new TSBInteger();
        String dir;
        if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
        {
            TElDumper dumper = SBDumper.Dumper;
            String[] ddv = new String[1];
            ArrayHelper.initStrings(ddv, 0);
            ddv[0] = "";
            ArrayHelper.concatPair("Directory: ", directory.value, ddv);
            dumper.writeString(TSBDumperDetailLevel.ddlDebug, "", "FTPSServer", "SBSimpleFTPSServer", "TElSimpleFTPSServer", "HandleFTPSServerChangeDirectoryRequest", ddv[0]);

        }

        // Any change of directory drops a pending restart offset, so the next transfer starts from
        // the beginning of the file.
        this.FRestartAt = 0;
        // The default is 1. If no before-handler is set, or the handler leaves it alone, the
        // built-in path below checks the file system adapter.
        TSBInteger.assign(1).fpcDeepCopy(handled);

        if (this.FOnBeforeChangeDirectory.method.handler != null)
        {
            this.FOnBeforeChangeDirectory.invoke(this, TSBString.assign(directory), handled);

            // A before-handler that answers 3 ends the request here with a fixed result code, and
            // FOnChangeDirectoryResult is not raised.
            if (TSBInteger.equal(handled, 3))
            {
                TSBInteger.assign(104449).fpcDeepCopy(result);
                return;
            }

        }

        // With 2 the change is delegated to FOnChangeDirectory. The current directory moves only
        // if that handler leaves result at 0.
        if (TSBInteger.equal(handled, 2))
        {
            if (this.FOnChangeDirectory.method.handler != null)
            {
                this.FOnChangeDirectory.invoke(this, directory, result);
                if (TSBInteger.equal(result, 0))
                {
                    this.FCurrentDirectory = TSBString.assign(directory);
                }
            }
            else
            {
                // 2 was asked for but no FOnChangeDirectory handler is set, so the request fails
                // with a fixed code and the directory is unchanged.
                TSBInteger.assign(103474).fpcDeepCopy(result);
            }

        }
        else
        {
            // The built-in path resolves the request against the current directory and accepts it
            // only if the adapter reports the mapped local directory as existing.
            dir = appendToCurrentDirectory(TSBString.assign(directory));

            if (this.FFileSystemAdapter.directoryExists(localPathForPath(dir)))
            {
                // A resolved path that is null or empty means the root, so it is stored as "/".
                if ((dir == null) || (dir.length() <= 0))
                {
                    this.FCurrentDirectory = "/";
                }
                else
                {
                    this.FCurrentDirectory = dir;
                }

                TSBInteger.assign(0).fpcDeepCopy(result);
            }
            else
            {
                TSBInteger.assign(103427).fpcDeepCopy(result);
            }

        }

        // Raised on both the delegated and built-in paths. It is skipped only by the early return
        // above.
        if (this.FOnChangeDirectoryResult.method.handler != null)
        {
            this.FOnChangeDirectoryResult.invoke(this, TSBString.assign(directory), result);
        }

        if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
        {
            TElDumper dumper = SBDumper.Dumper;
            String[] ddv = new String[1];
            ArrayHelper.initStrings(ddv, 0);
            ddv[0] = "";
            ArrayHelper.concatPair("Directory: ", directory.value, ddv);
            dumper.writeString(TSBDumperDetailLevel.ddlDebug, "", "FTPSServer", "SBSimpleFTPSServer", "TElSimpleFTPSServer", "HandleFTPSServerChangeDirectoryRequest", ddv[0]);

            dumper = SBDumper.Dumper;

            ddv = new String[1];
            ArrayHelper.initStrings(ddv, 0);
            ddv[0] = "";
            ArrayHelper.concatPair("ErrorCode: ", SBStrUtils.intToStr(result.value), ddv);
            dumper.writeString(TSBDumperDetailLevel.ddlDebug, "", "FTPSServer", "SBSimpleFTPSServer", "TElSimpleFTPSServer", "HandleFTPSServerChangeDirectoryRequest", ddv[0]);

        }

    }

    /**
     * occurs when the control channel with the client is closed
     */
    public final void handleFTPSServerClose(DestructibleObject sender)
    {
        this.FRestartAt = 0;
    }

    /**
     * occurs when the server wants to receive data from the control channel
     */
    public final void handleFTPSServerCmdReceive(DestructibleObject sender, byte[] buffer, int maxSize, TSBInteger written)
    {
        int err, len;
        byte[] received;
        // If the socket is not in state 4, or canReceive(0) reports nothing, zero bytes are
        // returned instead of calling receive.
        if ((this.FSocket.getState() != 4) || (!this.FSocket.canReceive(0)))
        {
            TSBInteger.assign(0).fpcDeepCopy(written);
            received = buffer;
        }
        else
        {
            // the socket may hand back another buffer and reports the received length through lenRef
            byte[][] bufferRef = new byte[1][];
            ArrayHelper.initByteArrays(bufferRef, 0);
            bufferRef[0] = buffer;
            int[] lenRef = {0};
            // receive may replace the buffer. The returned one is kept in received so the dump
            // below shows what was actually filled.
            err = this.FSocket.receive(bufferRef, maxSize, lenRef);
            received = bufferRef[0];
            len = lenRef[0];

            if (err != 0)
            {
                throw new EElSimpleFTPSServerError("Control channel transfer error");
            }

            // A zero-length read closes the server session. A negative length is passed on
            // unchanged in written and does not count as activity.
            if (len <= 0)
            {
                if (len == 0)
                {
                    this.FFTPSServer.close();
                }

            }
            else
            {
                // The tick count is truncated to int, so anything compared with FLastActivityTime
                // must use the same truncated form.
                this.FLastActivityTime = (int)SBDateUtils.getTickCount();
            }

            TSBInteger.assign(len).fpcDeepCopy(written);
        }

        if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
        {
            TElDumper dumper = SBDumper.Dumper;
            TSBDumperDetailLevel ddlDebug = TSBDumperDetailLevel.ddlDebug;
            dumper.writeString(ddlDebug, "", "FTPSServer", "SBSimpleFTPSServer", "TElSimpleFTPSServer", "HandleFTPSServerCmdReceive", "Buffer:");

            dumper = SBDumper.Dumper;

            // The dump covers maxSize bytes, not just the received length, so it can show stale
            // bytes past the end of the read.
            dumper.writeBinary(ddlDebug, "", "FTPSServer", "SBSimpleFTPSServer", "TElSimpleFTPSServer", "HandleFTPSServerCmdReceive", received, 0, maxSize);

            dumper = SBDumper.Dumper;

            String[] ddv = new String[1];
            ArrayHelper.initStrings(ddv, 0);
            ddv[0] = "";
            ArrayHelper.concatPair("MaxSize: ", SBStrUtils.intToStr(maxSize), ddv);
            dumper.writeString(TSBDumperDetailLevel.ddlDebug, "", "FTPSServer", "SBSimpleFTPSServer", "TElSimpleFTPSServer", "HandleFTPSServerCmdReceive", ddv[0]);

            dumper = SBDumper.Dumper;

            ddv = new String[1];
            ArrayHelper.initStrings(ddv, 0);
            ddv[0] = "";
            ArrayHelper.concatPair("Written: ", SBStrUtils.intToStr(written.value), ddv);
            dumper.writeString(TSBDumperDetailLevel.ddlDebug, "", "FTPSServer", "SBSimpleFTPSServer", "TElSimpleFTPSServer", "HandleFTPSServerCmdReceive", ddv[0]);

        }

    }

    /**
     * occurs when the server has data to send
     */
    public final void handleFTPSServerCmdSend(DestructibleObject sender, byte[] buffer)
    {
        if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
        {
            TElDumper dumper = SBDumper.Dumper;
            TSBDumperDetailLevel ddlDebug = TSBDumperDetailLevel.ddlDebug;
            dumper.writeString(ddlDebug, "", "FTPSServer", "SBSimpleFTPSServer", "TElSimpleFTPSServer", "HandleFTPSServerCmdSend", "Buffer:");

            dumper = SBDumper.Dumper;

            dumper.writeBinary(ddlDebug, "", "FTPSServer", "SBSimpleFTPSServer", "TElSimpleFTPSServer", "HandleFTPSServerCmdSend", buffer, 0, buffer == null ? 0 : buffer.length);

        }

        // Outgoing control data is appended to FCmdSpool, and the array grows by exactly the new
        // length on each call. A null buffer appends nothing.
        int oldLen = (FCmdSpool != null) ? FCmdSpool.length : 0;
        FCmdSpool = (byte[]) ArrayHelper.resizeArray(FCmdSpool, new byte[(oldLen + ((buffer == null) ? 0 : buffer.length))], false, true);

        SBBufferUtils.sbMove(buffer, 0, FCmdSpool, oldLen, buffer == null ? 0 : buffer.length);

    }

    /**
     * occurs after the server finishes processing a single command from the client
     */
    public final void handleFTPSServerCommandProcessed(DestructibleObject sender, String command, int handled)
    {
        if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
        {
            TElDumper dumper = SBDumper.Dumper;
            String[] ddv = new String[1];
            ArrayHelper.initStrings(ddv, 0);
            ddv[0] = "";
            ArrayHelper.concatAll(ddv, new String[] {"Input: ", command, " ", SBStrUtils.intToStr(handled)});
            dumper.writeString(TSBDumperDetailLevel.ddlDebug, "", "FTPSServer", "SBSimpleFTPSServer", "TElSimpleFTPSServerSessionThread", "HandleFTPSServerCommandReceived", ddv[0]);

        }

        String[] ddv = new String[1];
        ArrayHelper.initStrings(ddv, 0);
        ddv[0] = this.FControlChannelLog;
        // ">>>" lines record processed commands, each ending in CR LF. FControlChannelLog only
        // grows within this code.
        ArrayHelper.concatAll(ddv, new String[] {this.FControlChannelLog, ">>>", command, "\015\012"});
        this.FControlChannelLog = ddv[0];

        if (this.FOnCommandProcessed.method.handler != null)
        {
            this.FOnCommandProcessed.invoke(this, command, handled);
        }

    }

    /**
     * occurs when a command is received from the client
     */
    public final void handleFTPSServerCommandReceived(DestructibleObject sender, String command, String commandLine, TSBBoolean handled)
    {
        if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
        {
            TElDumper dumper = SBDumper.Dumper;
            String[] ddv = new String[1];
            ArrayHelper.initStrings(ddv, 0);
            ddv[0] = "";
            ArrayHelper.concatAll(ddv, new String[] {"Input: ", command, " ", commandLine});
            dumper.writeString(TSBDumperDetailLevel.ddlDebug, "", "FTPSServer", "SBSimpleFTPSServer", "TElSimpleFTPSServerSessionThread", "HandleFTPSServerCommandReceived", ddv[0]);

        }

        // Set before FOnCommandReceived runs, so a handler already sees the flag as true.
        this.FCmdReceived = true;

        String[] ddv = new String[1];
        ArrayHelper.initStrings(ddv, 0);
        ddv[0] = this.FControlChannelLog;
        // "<<<" lines record received commands in the same CR LF form as processed ones.
        ArrayHelper.concatAll(ddv, new String[] {this.FControlChannelLog, "<<<", command, "\015\012"});
        this.FControlChannelLog = ddv[0];

        if (this.FOnCommandReceived.method.handler != null)
        {
            this.FOnCommandReceived.invoke(this, command, commandLine, handled);
        }

    }

    /**
     * Forwards a command nothing else handled. With no handler, good keeps whatever value the
     * caller passed in.
     */
    public final void handleFTPSServerCommandUnhandled(DestructibleObject sender, String cmd, String param, TSBBoolean good)
    {
        if (this.FOnCommandUnhandled.method.handler != null)
        {
            this.FOnCommandUnhandled.invoke(this, cmd, param, good);
        }
    }

    /**
     * occurs when the data connection requested by the client is closed
     */
    public final void handleFTPSServerDataConnectionClose(DestructibleObject sender)
    {
        TSBInteger error = new TSBInteger();
        // Only FCloseDataConnection is set here; the sockets are not closed in this method.
        if (this.getDataConnectionOpened())
        {
            this.FCloseDataConnection = true;
        }

        if (this.FOpenedFile != null)
        {
            TSBInteger.assign(0).fpcDeepCopy(error);

            // For any action other than 2, the adapter closes the file. For 2, the reference is
            // only dropped, and FOnTransferCompleted must accept it by leaving error at 0.
            if (this.FFileAction != 2)
            {
                this.FFileSystemAdapter.fileClose(this.FOpenedFile);
                this.FOpenedFile = null;
            }
            else
            {
                // Cleared before the handler runs, so the file reference is gone even if an
                // exception is thrown below.
                this.FOpenedFile = null;

                if (this.FOnTransferCompleted.method.handler != null)
                {
                    this.FOnTransferCompleted.invoke(this, error);
                }
                else
                {
                    // With action 2 and no FOnTransferCompleted handler, the close always fails
                    // with this fixed code and the exception below.
                    TSBInteger.assign(103474).fpcDeepCopy(error);
                }

                if (TSBInteger.not_equal(error, 0))
                {
                    throw new EElSimpleFTPSServerError(TSBInteger.assign(error), "Close operation failed due to error %d",
                            TSBInteger.assign(error));
                }

            }

            // Reached only when no exception was thrown, and only if a file was open.
            if (this.FOnTransferCompletedResult.method.handler != null)
            {
                this.FOnTransferCompletedResult.invoke(this);
            }

        }

    }

    /**
     * Reports whether the data channel can be used. A failed open counts as pending while a
     * passive listening socket exists, or, in active mode, while the data socket's state is
     * non-zero.
     */
    public final TSBFTPSConnectionStatus handleFTPSServerDataConnectionNeeded(DestructibleObject sender)
    {
        TSBFTPSConnectionStatus result;
        if (!this.getDataConnectionOpened())
        {
            this.openDataConnection();
            result = TSBFTPSConnectionStatus.fcsConnected;
            if (!(this.getDataConnectionOpened()))
            {
                result = TSBFTPSConnectionStatus.fcsDisconnected;
                if (((this.FFTPSServer.getPassiveMode()) && (this.FDataListeningSocket != null)) ||
                        (!(this.FFTPSServer.getPassiveMode()) && (this.FDataSocket != null) && (this.FDataSocket.getState() != 0)))
                {
                    result = TSBFTPSConnectionStatus.fcsPending;
                }

            }

        }
        else
        {
            result = TSBFTPSConnectionStatus.fcsConnected;
        }

        return result;
    }

    /**
     * occurs when the client asks the server to switch to a different remote data address and port
     */
    public final void handleFTPSServerDataPortChange(DestructibleObject sender, String address, int port, TSBBoolean handled)
    {
        if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
        {
            TElDumper dumper = SBDumper.Dumper;
            String[] ddv = new String[1];
            ArrayHelper.initStrings(ddv, 0);
            ddv[0] = "";
            ArrayHelper.concatPair("Address: ", address, ddv);
            dumper.writeString(TSBDumperDetailLevel.ddlDebug, "", "FTPSServer", "SBSimpleFTPSServer", "TElSimpleFTPSServer", "HandleFTPSServerDataPortChange", ddv[0]);

            dumper = SBDumper.Dumper;

            ddv = new String[1];
            ArrayHelper.initStrings(ddv, 0);
            ddv[0] = "";
            ArrayHelper.concatPair("Port: ", SBStrUtils.intToStr(port), ddv);
            dumper.writeString(TSBDumperDetailLevel.ddlDebug, "", "FTPSServer", "SBSimpleFTPSServer", "TElSimpleFTPSServer", "HandleFTPSServerDataPortChange", ddv[0]);

        }

        // A new data port drops the restart offset and connects to the given address at once.
        // handled is always set to true.
        this.FRestartAt = 0;
        this.FDataAddress = address;
        this.FDataPort = port;
        this.openDataConnection();
        TSBBoolean.assign(true).fpcDeepCopy(handled);
    }

    /**
     * occurs when the server wants to receive data from the data channel
     */
    public final void handleFTPSServerDataReceive(DestructibleObject sender, byte[] buffer, int maxSize, TSBInteger written)
    {
        // In passive mode the data connection is opened on the first read once a listening socket
        // exists but no data socket does.
        if (this.FFTPSServer.getPassiveMode())
        {
            if ((this.FDataListeningSocket != null) && (this.FDataSocket == null))
            {
                this.openDataConnection();
            }

        }

        if ((this.FDataSocket == null) || (this.FDataSocket.getState() != 4) ||
                (!this.FDataSocket.canReceive(0)))
        {
            TSBInteger.assign(0).fpcDeepCopy(written);
        }
        else
        {
            // The received length goes straight into written. An error code ends the transfer with
            // an exception.
            if (this.FDataSocket.receive(buffer, maxSize, written) != 0)
            {
                throw new EElSimpleFTPSServerError("Data channel transfer error");
            }

            if (TSBInteger.greater(written, 0))
            {
                this.FLastActivityTime = (int)SBDateUtils.getTickCount();
            }
            else
            if (TSBInteger.equal(written, 0))
            {
                this.FFTPSServer.closeDataConnection();
            }

        }

        if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
        {
            TElDumper dumper = SBDumper.Dumper;
            TSBDumperDetailLevel ddlDebug = TSBDumperDetailLevel.ddlDebug;
            dumper.writeString(ddlDebug, "", "FTPSServer", "SBSimpleFTPSServer", "TElSimpleFTPSServer", "HandleFTPSServerDataReceive", "Buffer:");

            dumper = SBDumper.Dumper;

            // As on the control channel, the dump covers maxSize bytes regardless of how many were
            // received.
            dumper.writeBinary(ddlDebug, "", "FTPSServer", "SBSimpleFTPSServer", "TElSimpleFTPSServer", "HandleFTPSServerDataReceive", buffer, 0, maxSize);

            dumper = SBDumper.Dumper;

            String[] ddv = new String[1];
            ArrayHelper.initStrings(ddv, 0);
            ddv[0] = "";
            ArrayHelper.concatPair("MaxSize: ", SBStrUtils.intToStr(maxSize), ddv);
            dumper.writeString(TSBDumperDetailLevel.ddlDebug, "", "FTPSServer", "SBSimpleFTPSServer", "TElSimpleFTPSServer", "HandleFTPSServerDataReceive", ddv[0]);

            dumper = SBDumper.Dumper;

            ddv = new String[1];
            ArrayHelper.initStrings(ddv, 0);
            ddv[0] = "";
            ArrayHelper.concatPair("Written: ", SBStrUtils.intToStr(written.value), ddv);
            dumper.writeString(TSBDumperDetailLevel.ddlDebug, "", "FTPSServer", "SBSimpleFTPSServer", "TElSimpleFTPSServer", "HandleFTPSServerDataReceive", ddv[0]);

        }

    }

    /**
     * occurs when the server wants to send data to the data channel
     */
    public final void handleFTPSServerDataSend(DestructibleObject sender, byte[] buffer)
    {
        if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
        {
            TElDumper dumper = SBDumper.Dumper;
            TSBDumperDetailLevel ddlDebug = TSBDumperDetailLevel.ddlDebug;
            dumper.writeString(ddlDebug, "", "FTPSServer", "SBSimpleFTPSServer", "TElSimpleFTPSServer", "HandleFTPSServerDataSend", "Buffer:");

            dumper = SBDumper.Dumper;

            dumper.writeBinary(ddlDebug, "", "FTPSServer", "SBSimpleFTPSServer", "TElSimpleFTPSServer", "HandleFTPSServerDataSend", buffer, 0, buffer == null ? 0 : buffer.length);

        }

        // FDataSpoolLen counts the bytes in use, and the array may be larger. Example: empty spool
        // plus 100 bytes gives capacity max(100, 0+16384)=16384 and length 100. Adding 20000 more
        // gives a needed size of 20100, so capacity becomes max(20100, 16384+16384)=32768.
        int oldSize = this.FDataSpoolLen;
        int newSize = oldSize + ((buffer == null) ? 0 : buffer.length);
        if (((this.FDataSpool == null) ? 0 : this.FDataSpool.length) < newSize)
        {
            // grow the spool in steps of 16384 bytes, keeping its contents
            this.FDataSpool = (byte[]) ArrayHelper.resizeArray(this.FDataSpool,
                    new byte[(int) SBUtils.max((long) newSize, ((this.FDataSpool == null) ? 0 : this.FDataSpool.length) + 16384)], false, true);
        }

        SBBufferUtils.sbMove(buffer, 0, this.FDataSpool, oldSize, buffer == null ? 0 : buffer.length);

        // Updated only after the copy, so the used length never counts bytes that were not
        // written.
        this.FDataSpoolLen = newSize;
    }

}
