package obnorix.FTPSServer;

import runtime.ArrayHelper;
import runtime.EventSender;
import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElCustomFileSystemAdapter;
import obnorix.Base.TElDumper;
import obnorix.Base.TElSocket;
import obnorix.Base.TElThread;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.Base.TSBFileSeekOrigin;
import obnorix.Base.TSBInteger;
import obnorix.Base.TSBString;

public class TElSimpleFTPSServerSessionThread extends TElThread 
{

	
	/**
	 * Fires when a new command is received from the client.
	 */
	protected TSBFTPSServerCommandReceivedEvent FOnCommandReceived = new TSBFTPSServerCommandReceivedEvent();
	
	/**
	 * Fires after an FTP-server's command has been processed.
	 */
	protected TSBFTPSServerCommandProcessedEvent FOnCommandProcessed = new TSBFTPSServerCommandProcessedEvent();
	
	/**
	 * Fires when storage space for a file is to be allocated.
	 */
	protected TSBFTPSServerFileAllocateEvent FOnFileAllocate = new TSBFTPSServerFileAllocateEvent();
	
	/**
	 * Fires before the session proceeds to changing a current directory.
	 */
	protected TSBFTPSServerBeforeChangeDirectoryEvent FOnBeforeChangeDirectory = new TSBFTPSServerBeforeChangeDirectoryEvent();
	
	/**
	 * Fires when the user enters the specified directory.
	 */
	protected TSBFTPSServerChangeDirectoryEvent FOnChangeDirectory = new TSBFTPSServerChangeDirectoryEvent();
	
	/**
	 * Lets the application know a file have been uploaded or downloaded.
	 */
	protected TSBFTPSServerTransferCompletedEvent FOnTransferCompleted = new TSBFTPSServerTransferCompletedEvent();
	
	/**
	 * Lets the application know a file have been uploaded or downloaded.
	 */
	protected TSBFTPSServerTransferCompletedResultEvent FOnTransferCompletedResult = new TSBFTPSServerTransferCompletedResultEvent();
	
	protected TSBFTPSServerChangeDirectoryResultEvent FOnChangeDirectoryResult = new TSBFTPSServerChangeDirectoryResultEvent();
	
	/**
	 * Fires when a command that cannot be handled by the component is received from the client.
	 */
	protected TSBFTPSServerCommandUnhandledEvent FOnCommandUnhandled = new TSBFTPSServerCommandUnhandledEvent();
	
	/**
	 * The control channel socket.
	 */
	protected TElSocket FSocket;
	
	/**
	 * The address for a data channel.
	 */
	protected String FDataAddress;
	
	/**
	 * The port for a data channel connection.
	 */
	protected int FDataPort;
	
	/**
	 * A data channel socket.
	 */
	protected TElSocket FDataSocket;
	
	/**
	 * If the PASV mode is active, used to receive the data connection.
	 */
	protected TElSocket FDataListeningSocket;
	
	/**
	 * Current file action.
	 */
	protected int FFileAction;
	
	/**
	 * The currently opened file.
	 */
	protected EventSender FOpenedFile;
	
	/**
	 * Current directory for the user.
	 */
	protected String FCurrentDirectory;
	
	/**
	 * Restart position.
	 */
	protected long FRestartAt;
	
	/**
	 * A buffer of data to be sent over the control channel.
	 */
	protected byte[] FCmdSpool;
	
	/**
	 * A buffer of data to be sent over the data channel.
	 */
	protected byte[] FDataSpool;
	
	/**
	 * A number of bytes in the buffer to be actually used.
	 */
	protected int FDataSpoolLen;
	
	/**
	 * Set when the data connection is to be closed.
	 */
	protected boolean FCloseDataConnection;
	
	/**
	 * Custom filesystem adapter.
	 */
	protected TElCustomFileSystemAdapter FFileSystemAdapter;
	
	/**
	 * Control channel logging data.
	 */
	protected String FControlChannelLog;
	
	protected TElFTPSServer FFTPSServer;
	
	/**
	 * This flag is set when a command is received on control connection.
	 */
	protected boolean FCmdReceived;
	
	protected boolean FAppend;
	
	/**
	 * This field holds the tick count of the last activity on the control or data channel.
	 */
	protected int FLastActivityTime;
	
	public final void handleFTPSServerChangeDirectoryRequest(EventSender sender, TSBString directory, TSBInteger errorCode)
	{
		TSBInteger allowAus = new TSBInteger();
		
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
		{
			String[] message = new String[1];
			ArrayHelper.initStrings(message, 0);
			message[0] = "";
			ArrayHelper.concatPair(message, "Directory: ", directory.value);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "FTPSServer", "SBSimpleFTPSServer", "TElSimpleFTPSServer", "HandleFTPSServerChangeDirectoryRequest", message[0]);
		}
		
		FRestartAt = 0;
		
		TSBInteger.assign(1).fpcDeepCopy(allowAus);
		
		if (FOnBeforeChangeDirectory.method.target != null)
		{
			FOnBeforeChangeDirectory.invoke(TElSimpleFTPSServerSessionThread.this, TSBString.assign(directory), allowAus);
			// 3: the handler rejected the directory change
			if (TSBInteger.equal(allowAus, 3))
			{
				TSBInteger.assign(104449).fpcDeepCopy(errorCode);
				return;
			}
		}
		
		// 2: the directory change is left to the OnChangeDirectory handler
		if (!TSBInteger.equal(allowAus, 2))
		{
			String path2 = appendToCurrentDirectory(TSBString.assign(directory));
			boolean val = FFileSystemAdapter.directoryExists(localPathForPath(path2));
			if (val)
			{
				if (path2 == null || path2.length() <= 0)
				   path2 = "/";
				FCurrentDirectory = path2;
				TSBInteger.assign(0).fpcDeepCopy(errorCode);
			}
			else
				TSBInteger.assign(103427).fpcDeepCopy(errorCode);
		}
		else if (FOnChangeDirectory.method.target != null)
		{
			FOnChangeDirectory.invoke(TElSimpleFTPSServerSessionThread.this, directory, errorCode);
			if (TSBInteger.equal(errorCode, 0))
				FCurrentDirectory = TSBString.assign(directory);
		}
		else
			TSBInteger.assign(103474).fpcDeepCopy(errorCode);
		if (FOnChangeDirectoryResult.method.target != null)
			FOnChangeDirectoryResult.invoke(TElSimpleFTPSServerSessionThread.this, TSBString.assign(directory), errorCode);
		
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
		{
			String[] message = new String[1];
			ArrayHelper.initStrings(message, 0);
			message[0] = "";
			ArrayHelper.concatPair(message, "Directory: ", directory.value);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "FTPSServer", "SBSimpleFTPSServer", "TElSimpleFTPSServer", "HandleFTPSServerChangeDirectoryRequest", message[0]);
			String[] message1 = new String[1];
			ArrayHelper.initStrings(message1, 0);
			message1[0] = "";
			ArrayHelper.concatPair(message1, "ErrorCode: ", SBStrUtils.intToStr(errorCode.value));
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "FTPSServer", "SBSimpleFTPSServer", "TElSimpleFTPSServer", "HandleFTPSServerChangeDirectoryRequest", message1[0]);
		}
	}

	public final void handleFTPSServerClose(EventSender sender)
	{
		FRestartAt = 0;
	}
	
	public final void handleFTPSServerCmdReceive(EventSender sender, byte[] buffer, int maxSize, TSBInteger written)
	{
		int maxReceive = 0;
		// 4: the socket is connected
		if (FSocket.getState() == 4 && (FSocket.canReceive(maxReceive)))
		{
			byte[][] lba = new byte[1][];
			ArrayHelper.initByteArrays(lba, 0);
			lba[0] = buffer;
			int[] la = new int[1];
			int err = FSocket.receive(lba, maxSize, la);
			buffer = lba[0];
			maxReceive = la[0];
			if (err != 0)
				throw new EElSimpleFTPSServerError("Control channel transfer error");
			else if (maxReceive <= 0)
			{
				if (maxReceive == 0)
					FFTPSServer.close();
			}
			else
				FLastActivityTime = (int)SBUtils.getTickCount();
			TSBInteger.assign(maxReceive).fpcDeepCopy(written);
		}
		else
			TSBInteger.assign(0).fpcDeepCopy(written);
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
		{
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "FTPSServer", "SBSimpleFTPSServer", "TElSimpleFTPSServer", "HandleFTPSServerCmdReceive", "Buffer:");
			SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, "FTPSServer", "SBSimpleFTPSServer", "TElSimpleFTPSServer", "HandleFTPSServerCmdReceive", buffer, 0, maxSize);
			String[] message = new String[1];
			ArrayHelper.initStrings(message, 0);
			message[0] = "";
			ArrayHelper.concatPair(message, "MaxSize: ", SBStrUtils.intToStr(maxSize));
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "FTPSServer", "SBSimpleFTPSServer", "TElSimpleFTPSServer", "HandleFTPSServerCmdReceive", message[0]);
			String[] message1 = new String[1];
			ArrayHelper.initStrings(message1, 0);
			message1[0] = "";
			ArrayHelper.concatPair(message1, "Written: ", SBStrUtils.intToStr(written.value));
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "FTPSServer", "SBSimpleFTPSServer", "TElSimpleFTPSServer", "HandleFTPSServerCmdReceive", message1[0]);
		}
	}

	public final void handleFTPSServerCmdSend(EventSender sender, byte[] buffer)
	{
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
		{
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "FTPSServer", "SBSimpleFTPSServer", "TElSimpleFTPSServer", "HandleFTPSServerCmdSend", "Buffer:");
			SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, "FTPSServer", "SBSimpleFTPSServer", "TElSimpleFTPSServer", "HandleFTPSServerCmdSend", buffer, 0, (buffer != null) ? buffer.length : 0);
		}
		int oldLen = FCmdSpool != null ? FCmdSpool.length : 0;
		FCmdSpool = (byte[])ArrayHelper.resizeArray(FCmdSpool, new byte[oldLen + ((buffer != null) ? buffer.length : 0)], false, true);
		
		SBUtils.sbMove(buffer, 0, FCmdSpool, oldLen, (buffer != null) ? buffer.length : 0);
	}
	
	public final void handleFTPSServerCommandProcessed(EventSender sender, String command, int errorCode)
	{
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
		{
			String[] message = new String[1];
			ArrayHelper.initStrings(message, 0);
			message[0] = "";
			String[] parts = new String[4];
			ArrayHelper.initStrings(parts, 0);
			parts[0] = "Input: ";
			parts[1] = command;
			parts[2] = " ";
			parts[3] = SBStrUtils.intToStr(errorCode);
			ArrayHelper.concatAll(message, parts);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "FTPSServer", "SBSimpleFTPSServer", "TElSimpleFTPSServerSessionThread", "HandleFTPSServerCommandReceived", message[0]);
		}
		
		String[] log = new String[1];
		ArrayHelper.initStrings(log, 0);
		log[0] = FControlChannelLog;
		String[] logParts = new String[4];
		ArrayHelper.initStrings(logParts, 0);
		logParts[0] = FControlChannelLog;
		logParts[1] = ">>>";
		logParts[2] = command;
		logParts[3] = "\r\n";
		ArrayHelper.concatAll(log, logParts);
		FControlChannelLog = log[0];
		
		if (FOnCommandProcessed.method.target != null)
			FOnCommandProcessed.invoke(TElSimpleFTPSServerSessionThread.this, command, errorCode);
	}

	public final void handleFTPSServerCommandReceived(EventSender sender, String command, String parameters, TSBBoolean analyzed)
	{
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
		{
			String[] message = new String[1];
			ArrayHelper.initStrings(message, 0);
			message[0] = "";
			String[] parts = new String[4];
			ArrayHelper.initStrings(parts, 0);
			parts[0] = "Input: ";
			parts[1] = command;
			parts[2] = " ";
			parts[3] = parameters;
			ArrayHelper.concatAll(message, parts);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "FTPSServer", "SBSimpleFTPSServer", "TElSimpleFTPSServerSessionThread", "HandleFTPSServerCommandReceived", message[0]);
		}
		
		FCmdReceived = true;
		String[] log = new String[1];
		ArrayHelper.initStrings(log, 0);
		log[0] = FControlChannelLog;
		String[] logParts = new String[4];
		ArrayHelper.initStrings(logParts, 0);
		logParts[0] = FControlChannelLog;
		logParts[1] = "<<<";
		logParts[2] = command;
		logParts[3] = "\r\n";
		ArrayHelper.concatAll(log, logParts);
		FControlChannelLog = log[0];
		
		if (FOnCommandReceived.method.target != null)
			FOnCommandReceived.invoke(TElSimpleFTPSServerSessionThread.this, command, parameters, analyzed);
	}
	
	public final void handleFTPSServerCommandUnhandled(EventSender sender, String verb, String param, TSBBoolean processed)
	{
		if (FOnCommandUnhandled.method.target != null)
			FOnCommandUnhandled.invoke(TElSimpleFTPSServerSessionThread.this, verb, param, processed);
	}
	
	public final void handleFTPSServerDataConnectionClose(EventSender sender)
	{
		TSBInteger result = new TSBInteger();
		if (getDataConnectionOpened())
			FCloseDataConnection = true;
		if (FOpenedFile != null)
		{
			TSBInteger.assign(0).fpcDeepCopy(result);
			if (FFileAction == 2)
			{
				FOpenedFile = null;
				if (FOnTransferCompleted.method.target != null)
				{
					FOnTransferCompleted.invoke(TElSimpleFTPSServerSessionThread.this, result);
				}
				else
					TSBInteger.assign(103474).fpcDeepCopy(result);
				
				if (TSBInteger.not_equal(result, 0))
					throw new EElSimpleFTPSServerError(TSBInteger.assign(result), "Close operation failed due to error %d", TSBInteger.assign(result));
			}
			else
			{
				FFileSystemAdapter.fileClose(FOpenedFile);
				FOpenedFile = null;
			}
			
			if (FOnTransferCompletedResult.method.target != null)
				FOnTransferCompletedResult.invoke(TElSimpleFTPSServerSessionThread.this);
		}
	}

	public final TSBFTPSConnectionStatus handleFTPSServerDataConnectionNeeded(EventSender sender)
	{
		TSBFTPSConnectionStatus status = TSBFTPSConnectionStatus.fcsDisconnected;
		
		if (!getDataConnectionOpened())
		{
			openDataConnection();
			status = TSBFTPSConnectionStatus.fcsDisconnected;
			if (getDataConnectionOpened())
				status = TSBFTPSConnectionStatus.fcsConnected;
			else if ((FFTPSServer.getPassiveMode() && FDataListeningSocket != null) ||
					(!FFTPSServer.getPassiveMode() && FDataSocket != null && FDataSocket.getState() != 0))
				status = TSBFTPSConnectionStatus.fcsPending;
		}
		else
			status = TSBFTPSConnectionStatus.fcsConnected;
		return status;
	}
	
	public final void handleFTPSServerDataPortChange(EventSender sender, String address, int port, TSBBoolean accept)
	{
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
		{
			String[] message = new String[1];
			ArrayHelper.initStrings(message, 0);
			message[0] = "";
			ArrayHelper.concatPair(message, "Address: ", address);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "FTPSServer", "SBSimpleFTPSServer", "TElSimpleFTPSServer", "HandleFTPSServerDataPortChange", message[0]);
			String[] message1 = new String[1];
			ArrayHelper.initStrings(message1, 0);
			message1[0] = "";
			ArrayHelper.concatPair(message1, "Port: ", SBStrUtils.intToStr(port));
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "FTPSServer", "SBSimpleFTPSServer", "TElSimpleFTPSServer", "HandleFTPSServerDataPortChange", message1[0]);
		}
		FRestartAt = 0;
		FDataAddress = address;
		FDataPort = port;
		openDataConnection();
		TSBBoolean.assign(true).fpcDeepCopy(accept);
	}
	
	public final void handleFTPSServerDataReceive(EventSender sender, byte[] buffer, int maxSize, TSBInteger written)
	{
		if (FFTPSServer.getPassiveMode() && FDataListeningSocket != null && FDataSocket == null)
			openDataConnection();
		int state = 0;
		if (FDataSocket != null)
			state = FDataSocket.getState();
		// 4: the socket is connected
		if (state != 4 || (!FDataSocket.canReceive(0)))
			TSBInteger.assign(0).fpcDeepCopy(written);
		else
		{
			int err = FDataSocket.receive(buffer, maxSize, written);
			if (err == 0)
			{
				if (TSBInteger.greater(written, 0))
					FLastActivityTime = (int)SBUtils.getTickCount();
				else if (TSBInteger.equal(written, 0))
					FFTPSServer.closeDataConnection();
			}
			else
				throw new EElSimpleFTPSServerError("Data channel transfer error");
		}
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
		{
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "FTPSServer", "SBSimpleFTPSServer", "TElSimpleFTPSServer", "HandleFTPSServerDataReceive", "Buffer:");
			SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, "FTPSServer", "SBSimpleFTPSServer", "TElSimpleFTPSServer", "HandleFTPSServerDataReceive", buffer, 0, maxSize);
			String[] message = new String[1];
			ArrayHelper.initStrings(message, 0);
			message[0] = "";
			ArrayHelper.concatPair(message, "MaxSize: ", SBStrUtils.intToStr(maxSize));
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "FTPSServer", "SBSimpleFTPSServer", "TElSimpleFTPSServer", "HandleFTPSServerDataReceive", message[0]);
			String[] message1 = new String[1];
			ArrayHelper.initStrings(message1, 0);
			message1[0] = "";
			ArrayHelper.concatPair(message1, "Written: ", SBStrUtils.intToStr(written.value));
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "FTPSServer", "SBSimpleFTPSServer", "TElSimpleFTPSServer", "HandleFTPSServerDataReceive", message1[0]);
		}
	}

	public final void handleFTPSServerDataSend(EventSender sender, byte[] buffer)
	{
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
		{
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "FTPSServer", "SBSimpleFTPSServer", "TElSimpleFTPSServer", "HandleFTPSServerDataSend", "Buffer:");
			SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, "FTPSServer", "SBSimpleFTPSServer", "TElSimpleFTPSServer", "HandleFTPSServerDataSend", buffer, 0, (buffer != null) ? buffer.length : 0);
		}
		int oldSpoolLen = FDataSpoolLen;
		int newLen = oldSpoolLen + ((buffer != null) ? buffer.length : 0);
		if (((FDataSpool != null) ? FDataSpool.length : 0) < newLen)
		{
			// Grow the buffer by at least 16 KB
			int oldLen = FDataSpool != null ? FDataSpool.length : 0;
			FDataSpool = (byte[])ArrayHelper.resizeArray(FDataSpool, new byte[(int)SBUtils.max((long)newLen, oldLen + 16384)], false, true);
		}
		SBUtils.sbMove(buffer, 0, FDataSpool, oldSpoolLen, (buffer != null) ? buffer.length : 0);
		FDataSpoolLen = newLen;
	}

	public final void handleFTPSServerFileAllocate(EventSender sender, long size, TSBBoolean allowAus)
	{
		FRestartAt = 0;
		if (FOnFileAllocate.method.target == null)
			TSBBoolean.assign(true).fpcDeepCopy(allowAus);
		else
			FOnFileAllocate.invoke(TElSimpleFTPSServerSessionThread.this, size, allowAus);
	}
	
	public final void handleFTPSServerFileAppendRequest(EventSender sender, String path, TSBInteger errorCode)
	{
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
		{
			String[] message = new String[1];
			ArrayHelper.initStrings(message, 0);
			message[0] = "";
			ArrayHelper.concatPair(message, "Path: ", path);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "FTPSServer", "SBSimpleFTPSServer", "TElSimpleFTPSServer", "HandleFTPSServerFileAppendRequest", message[0]);
		}
		FRestartAt = 0;
		FAppend = true;
		try
		{
			handleFTPSServerFileStoreRequest(sender, path, errorCode);
			if (TSBInteger.equal(errorCode, 0) && FFileAction == 1)
				FFileSystemAdapter.fileSeek(FOpenedFile, 0L, TSBFileSeekOrigin.sfsoEnd);
		}
		finally
		{
			FAppend = false;
		}
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
		{
			String[] message = new String[1];
			ArrayHelper.initStrings(message, 0);
			message[0] = "";
			ArrayHelper.concatPair(message, "ErrorCode: ", SBStrUtils.intToStr(errorCode.value));
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "FTPSServer", "SBSimpleFTPSServer", "TElSimpleFTPSServer", "HandleFTPSServerFileAppendRequest", message[0]);
		}
	}	
}
