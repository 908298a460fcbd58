/*
 * Gives blocking, single-channel access to an SSH session. open() chooses a subsystem, command or
 * shell tunnel from the configured properties. It starts the client and runs doMessageLoop until
 * the channel connection arrives. Tunnel and connection callbacks (onTunnelOpen, onTunnelData,
 * onTunnelExtData, doConnClosed, onTunnelClose) add incoming bytes to the inherited data buffer
 * and the extended-data buffer and record exit information, and receiveData drains both buffers.
 * internalExecuteCommand combines these: it opens or reuses a session, then polls canReceive and
 * receiveData until a timeout or the end of the channel, collecting normal and error output.
 * FConnection is the shared state most calls depend on.
 */
package obnorix.SSHClient;

import app.crypto.support.ArrayHelper;
import app.crypto.support.EventSender;

import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBThreading;
import obnorix.Base.SBUtils;
import obnorix.Base.TElStringList;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.Base.TSBInteger;
import obnorix.Base.TSBString;
import obnorix.SSHCommon.SBSSHCommon;
import obnorix.SSHCommon.TElCommandSSHTunnel;
import obnorix.SSHCommon.TElCustomSSHTunnel;
import obnorix.SSHCommon.TElInteractiveSSHTunnel;
import obnorix.SSHCommon.TElSSHTunnelConnection;
import obnorix.SSHCommon.TElShellSSHTunnel;
import obnorix.SSHCommon.TElSubsystemSSHTunnel;
import obnorix.SSHCommon.TElTerminalInfo;
import obnorix.SSHCommon.TSSHChannelCloseEvent;
import obnorix.SSHCommon.TSSHCloseType;
import obnorix.SSHCommon.TSSHCommandCompletedEvent;
import obnorix.SSHCommon.TSSHCommandExecutionEvent;
import obnorix.SSHCommon.TSSHDataEvent;
import obnorix.SSHCommon.TSSHErrorEvent;
import obnorix.SSHCommon.TTunnelErrorEvent;
import obnorix.SSHCommon.TTunnelEvent;

/**
 * The event objects built in the constructor, open and prepareTunnel name their handler methods as
 * strings with parameter class arrays. Renaming or changing the signature of handlers such as
 * onTunnelData, doConnClosed or handleTunnelError breaks that binding.
 */
public class TElSimpleSSHClient extends TElSSHBaseClient 
{
	/**
	 * Channel of the current tunnel. onTunnelOpen sets it; onTunnelClose, open and prepareTunnel
	 * clear it. The wait loops in open and prepareTunnel spin until it is non-null. While it is
	 * null, sends write nothing.
	 */
	protected TElSSHTunnelConnection FConnection;
	/**
	 * In this class it is only set to true, at the start of receiveData, where it is part of the
	 * wait-loop condition.
	 */
	protected boolean FDataReceived;
	/**
	 * Extended-data bytes queued by onTunnelExtData. Only the first FExtDataLen bytes are valid;
	 * the array may be longer than that.
	 */
	protected byte[] FExtDataBuf;
	protected int FExtDataLen;
	protected String FSubsystem;
	protected TSSHErrorEvent FOnTunnelError;
	/**
	 * Nonzero once handleTunnelError has run. open and prepareTunnel reset it to 0. Wait loops
	 * stop on it only when FRaiseExceptionOnTunnelFailure is set, except the loop in
	 * prepareTunnel, which always stops.
	 */
	protected int FTunnelErrorCode;
	protected TElTerminalInfo FTerminalInfo;
	protected TSSHCommandExecutionEvent FOnSendCommandRequest;
	protected TSSHCommandCompletedEvent FOnCommandCompleted;
	/**
	 * Copied with assign into every tunnel created by open or prepareTunnel, so later edits do not
	 * reach an open tunnel.
	 */
	protected TElStringList FEnvironment;
	/**
	 * getCommand and setCommand treat entry 0 as the single command. open copies every entry into
	 * a command tunnel.
	 */
	protected TElStringList FCommands;
	protected boolean FRequestTerminal;
	/**
	 * Exit status, signal and message are cleared by open and by each command request, and are
	 * filled from the connection when a channel closes.
	 */
	protected int FExitStatus;
	protected String FExitSignal;
	protected String FExitMessage;
	/**
	 * Type code of the most recent extended-data chunk. It starts at 1, which SSH uses for
	 * standard error.
	 */
	protected int FExtDataType;
	/**
	 * When true, onTunnelOpen closes the local side of a command or subsystem channel right away,
	 * so the remote program sees end of input.
	 */
	protected boolean FSendCommandEOF;
	/**
	 * Enables the sleep backoff on idle passes in internalExecuteCommand.
	 */
	protected boolean FThrottleControl;
	protected boolean FRaiseExceptionOnCommandTimeout;
	protected boolean FRaiseExceptionOnTunnelFailure;
	protected boolean FCheckForIncomingDataOnSend;


	/**
	 * Appends a chunk after the FDataLen valid bytes of FDataBuf, growing the array to exactly the
	 * needed size when it is too short. Example: FDataLen 10, array length 12 and a 6-byte chunk;
	 * the array grows to 16, the chunk lands at offsets 10..15 and FDataLen becomes 16.
	 */
	public final void onTunnelData(EventSender sender, byte[] data)
	{
		if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "SSHClient", "SBSimpleSSH", "TElSimpleSSHClient", "OnTunnelData", "Tunnel data received (" + SBStrUtils.intToStr((((data != null) ? data.length : 0))) + " bytes)");
		// A null or empty chunk returns early, so no resize or move happens.
		if ((((data != null) ? data.length : 0) == 0) || (((data != null) ? data.length : 0) == 0))
			return;
		int len = (((data != null) ? data.length : 0)) + (FDataLen);
		if ((((FDataBuf != null) ? FDataBuf.length : 0)) < (len))
			FDataBuf = (byte[]) ArrayHelper.setLength(FDataBuf, new byte[len], false, true);
		SBUtils.sbMove(data, 0, FDataBuf, FDataLen, (((data != null) ? data.length : 0)));
		FDataLen += (((data != null) ? data.length : 0));
	}

	/**
	 * Same append scheme as onTunnelData, but into the extended-data buffer and with no early
	 * return for empty chunks. When the sender is a client tunnel connection, its type code is
	 * stored so getExtendedDataType reflects the latest chunk.
	 */
	public final void onTunnelExtData(EventSender sender, byte[] data)
	{
		if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "SSHClient", "SBSimpleSSH", "TElSimpleSSHClient", "OnTunnelExtData", "Tunnel extended data received (" + SBStrUtils.intToStr((((data != null) ? data.length : 0))) + " bytes)");
		int len = (((data != null) ? data.length : 0)) + (FExtDataLen);
		if ((((FExtDataBuf != null) ? FExtDataBuf.length : 0)) < (len))
			FExtDataBuf = (byte[]) ArrayHelper.setLength(FExtDataBuf, new byte[len], false, true);
		SBUtils.sbMove(data, 0, FExtDataBuf, FExtDataLen, (((data != null) ? data.length : 0)));
		FExtDataLen += (((data != null) ? data.length : 0));
		if (sender instanceof TElSSHClientTunnelConnection)
			FExtDataType = ((TElSSHClientTunnelConnection) sender).getExtendedDataType();
	}

	/**
	 * Only forwards the code to an assigned OnTunnelError handler. Unlike handleTunnelError, it
	 * does not store FTunnelErrorCode, so wait loops do not see this error.
	 */
	public final void doTunnelError(EventSender sender, int errorCode)
	{
		if (FOnTunnelError.method.method != null)
			FOnTunnelError.invoke(this, errorCode);
	}

	/**
	 * Bound as the tunnel OnError handler in open and prepareTunnel. It stores the code so the
	 * wait loops can detect the failure.
	 */
	public final void handleTunnelError(EventSender sender, int errorCode, EventSender tunnel)
	{
		// A reported code of 0 is stored as 705 so that the "!= 0" checks in the wait loops still
		// see a failure. The user handler below still receives the original code.
		if (errorCode == 0)
			FTunnelErrorCode = (int) (705);
		else
			FTunnelErrorCode = errorCode;
		if (FOnTunnelError.method.method != null)
			FOnTunnelError.invoke(this, errorCode);
	}

	/**
	 * Cast to the client connection type, so any other connection class raises ClassCastException
	 * here. Setting FConnection ends the waits in open and prepareTunnel.
	 */
	public final void onTunnelOpen(EventSender sender, TElSSHTunnelConnection connection) throws ClassNotFoundException
	{
		FConnection = (TElSSHClientTunnelConnection) connection;
		// "[B" is the JVM name of byte[], so the handler signature matches (EventSender, byte[]).
		FConnection.setOnData(new TSSHDataEvent(this, "onTunnelData", new Class[]{EventSender.class, Class.forName("[B")}));
		FConnection.setOnExtendedData(new TSSHDataEvent(this, "onTunnelExtData", new Class[]{EventSender.class, Class.forName("[B")}));
		FConnection.setOnClose(new TSSHChannelCloseEvent(this, "doConnClosed", new Class[]{EventSender.class, TSSHCloseType.class}));
		// Only command and subsystem channels get the early local close. Shell channels stay
		// writable for sendData.
		if (((FConnection.getTunnel() instanceof TElCommandSSHTunnel) || (FConnection.getTunnel() instanceof TElSubsystemSSHTunnel)) && FSendCommandEOF)
			FConnection.closeLocal(false);
	}

	/**
	 * Exit information is copied before FConnection is cleared. After that, getActive turns false
	 * for shell and subsystem tunnels, which ends the loop in internalExecuteCommand.
	 */
	public final void onTunnelClose(EventSender sender, TElSSHTunnelConnection connection)
	{
		if (connection != null)
			copyExitInfo(connection);
		FConnection = null;
	}

	/**
	 * Bound to FClient's command-request event in the constructor. It notifies the user first,
	 * then clears the exit fields so values from the previous command in the list do not carry
	 * over.
	 */
	public final void doSendCommandRequest(EventSender sender, String command, int commandIndex)
	{
		if (FOnSendCommandRequest.method.method != null)
			FOnSendCommandRequest.invoke(this, command, commandIndex);
		FExitStatus = (int) (0);
		FExitSignal = "";
		FExitMessage = "";
	}

	/**
	 * No null check here; onTunnelClose checks before calling, and doConnClosed passes its own
	 * sender.
	 */
	public final void copyExitInfo(TElSSHTunnelConnection connection)
	{
		FExitStatus = connection.getExitStatus();
		FExitSignal = connection.getExitSignal();
		FExitMessage = connection.getExitMessage();
	}

	public final void doCommandCompleted(String command, int exitStatus, String exitMessage, String exitSignal)
	{
		if (FOnCommandCompleted.method.method != null)
			FOnCommandCompleted.invoke(this, command, exitStatus, exitMessage, exitSignal);
	}

	/**
	 * Registered as the connection OnClose handler in onTunnelOpen. Senders that are not
	 * connections are ignored. For command tunnels it reports the command that was running and its
	 * exit data through OnCommandCompleted.
	 */
	public final void doConnClosed(EventSender sender, TSSHCloseType closeType)
	{
		if (!(sender instanceof TElSSHTunnelConnection))
			return;
		TElSSHTunnelConnection connection = (TElSSHTunnelConnection) sender;
		copyExitInfo(connection);
		if (connection.getTunnel() instanceof TElCommandSSHTunnel)
		{
			String command;
			// Uses the list entry at the active index when that index is in range, otherwise the
			// single command property. Example: with 3 commands, index 1 gives entry 1, while -1
			// or 3 falls back to getCommand().
			if ((((TElCommandSSHTunnel) connection.getTunnel()).getActiveCommand() < 0) || ((((TElCommandSSHTunnel) connection.getTunnel()).getCommands().getCount()) <= (((TElCommandSSHTunnel) connection.getTunnel()).getActiveCommand())))
				command = ((TElCommandSSHTunnel) connection.getTunnel()).getCommand();
			else
				command = ((TElCommandSSHTunnel) connection.getTunnel()).getCommands().getString(((TElCommandSSHTunnel) connection.getTunnel()).getActiveCommand());
			doCommandCompleted(command, connection.getExitStatus(), connection.getExitMessage(), connection.getExitSignal());
		}
	}

	/**
	 * Asks for up to 32768 bytes of extended data and passes 0 as the normal-data capacity. With
	 * capacity 0, receiveData copies no normal data and leaves it queued. If only normal data is
	 * waiting, this returns an empty string at once.
	 */
	public final String receiveExtendedText()
	{
		String result;
		TSBInteger dummy = new TSBInteger();
		TSBInteger len = new TSBInteger();
		byte[] buf = (byte[]) new byte[] {};
		byte[] extBuf = (byte[]) new byte[] {};
		dummy.value = (int) (0);
		len.value = (int) (32768);
		extBuf = (byte[]) ArrayHelper.setLength(extBuf, new byte[len.value], false, true);
		try
		{
			receiveData(buf, dummy, extBuf, len);
			// Trims the array to the count receiveData wrote back, so only received bytes are
			// decoded.
			extBuf = (byte[]) ArrayHelper.setLength(extBuf, new byte[len.value], false, true);
			result = SBSSHCommon.sshDecodeString((byte[]) (extBuf), getUseUTF8(), null);
		}
		finally
		{
			SBUtils.releaseArray(new byte[][] {buf});
			SBUtils.releaseArray(new byte[][] {extBuf});
		}
		return result;
	}

	/**
	 * Mirror of receiveExtendedText: up to 32768 bytes of normal data, with extended data left
	 * queued because its capacity is 0.
	 */
	public final String receiveText()
	{
		String result;
		TSBInteger len = new TSBInteger();
		TSBInteger dummy = new TSBInteger();
		byte[] buf = (byte[]) new byte[] {};
		byte[] extBuf = (byte[]) new byte[] {};
		len.value = (int) (32768);
		dummy.value = (int) (0);
		buf = (byte[]) ArrayHelper.setLength(buf, new byte[len.value], false, true);
		try
		{
			receiveData(buf, len, extBuf, dummy);
			buf = (byte[]) ArrayHelper.setLength(buf, new byte[len.value], false, true);
			result = SBSSHCommon.sshDecodeString((byte[]) (buf), getUseUTF8(), null);
		}
		finally
		{
			SBUtils.releaseArray(new byte[][] {buf});
			SBUtils.releaseArray(new byte[][] {extBuf});
		}
		return result;
	}

	/**
	 * Drains up to 32768 bytes from each stream in one receiveData call and decodes each stream
	 * separately into the caller's holders.
	 */
	public final void receiveText(TSBString data, TSBString extendedData)
	{
		TSBInteger len = new TSBInteger();
		TSBInteger extLen = new TSBInteger();
		data.fpcInitializeRec();
		extendedData.fpcInitializeRec();
		byte[] buf = (byte[]) new byte[] {};
		byte[] extBuf = (byte[]) new byte[] {};
		len.value = (int) (32768);
		extLen.value = (int) (32768);
		buf = (byte[]) ArrayHelper.setLength(buf, new byte[len.value], false, true);
		extBuf = (byte[]) ArrayHelper.setLength(extBuf, new byte[extLen.value], false, true);
		try
		{
			receiveData(buf, len, extBuf, extLen);
			buf = (byte[]) ArrayHelper.setLength(buf, new byte[len.value], false, true);
			extBuf = (byte[]) ArrayHelper.setLength(extBuf, new byte[extLen.value], false, true);
			data.value = (String) (SBSSHCommon.sshDecodeString((byte[]) (buf), getUseUTF8(), null));
			extendedData.value = (String) (SBSSHCommon.sshDecodeString((byte[]) (extBuf), getUseUTF8(), null));
		}
		finally
		{
			SBUtils.releaseArray(new byte[][] {buf});
			SBUtils.releaseArray(new byte[][] {extBuf});
		}
	}

	/**
	 * Encodes with the same UTF-8 setting that the receive methods use for decoding.
	 */
	public final void sendText(String data)
	{
		sendData(SBSSHCommon.sshEncodeString((String) (data), getUseUTF8(), null));
	}

	/**
	 * Silently does nothing when the client is inactive or no channel is open. Unlike the send
	 * methods, it leaves FLastOpTick unchanged.
	 */
	public final void sendKeepAlive()
	{
		if (!FClient.getActive())
			return;
		if (FConnection != null)
			FClient.sendKeepAlive(FConnection);
	}

	/**
	 * Throws when the client is inactive, records the operation tick, then closes the local side
	 * of the channel if one is open.
	 */
	public final void sendEOF()
	{
		if (!FClient.getActive())
			throw new EElSimpleSSHClientError("SSH component not connected");
		FLastOpTick = (int) (SBUtils.getTickCount());
		if (FConnection != null)
			FConnection.closeLocal(true);
	}

	/**
	 * Sends the whole array through the three-argument overload. That overload has no active
	 * check, so no "not connected" error is raised on this path.
	 */
	public final void sendData(byte[] buffer)
	{
		sendData(buffer, 0, (((buffer != null) ? buffer.length : 0)));
	}

	public final void sendData(byte[] buffer, int count)
	{
		if (!FClient.getActive())
			throw new EElSimpleSSHClientError("SSH component not connected");
		FLastOpTick = (int) (SBUtils.getTickCount());
		if (FConnection != null)
			FConnection.sendData(buffer, 0, count);
		// After the write, incoming socket data is handed to the client while the socket reports
		// readable with zero wait. This applies only when the internal socket is used and the
		// check is enabled.
		if (!FCheckForIncomingDataOnSend || !FDoUseInternalSocket)
			return;
		while (FSocket.canReceive(0))
			FClient.dataAvailable();
	}

	public final void sendData(byte[] buffer, int offset, int len)
	{
		FLastOpTick = (int) (SBUtils.getTickCount());
		if (FConnection != null)
			FConnection.sendData(buffer, offset, len);
		if (!FCheckForIncomingDataOnSend || !FDoUseInternalSocket)
			return;
		while (FSocket.canReceive(0))
			FClient.dataAvailable();
	}

	/**
	 * Reads up to size bytes of normal data into buffer at offset and returns the count. Extended
	 * data gets capacity 0, so it stays queued.
	 */
	public final int receiveData(byte[] buffer, int offset, int size, boolean peek)
	{
		int result;
		TSBInteger dataSize = new TSBInteger();
		TSBInteger dataSizeEx = new TSBInteger();
		byte[] extData = (byte[]) new byte[] {};
		byte[] newBuf = (byte[]) new byte[] {};
		dataSize.value = (int) (size);
		dataSizeEx.value = (int) (0);
		newBuf = (byte[]) ArrayHelper.setLength(newBuf, new byte[dataSize.value], false, true);
		try
		{
			this.receiveData(newBuf, dataSize, extData, dataSizeEx);
			result = (int) (dataSize.value);
			SBUtils.sbMove(newBuf, 0, buffer, offset, dataSize.value);
		}
		finally
		{
			SBUtils.releaseArray(new byte[][] {newBuf});
			SBUtils.releaseArray(new byte[][] {extData});
		}
		return result;
	}

	/**
	 * Blocks until either buffer holds data, the client goes inactive, or dataAvailable throws.
	 * dataSize and extDataSize carry each stream's capacity in and its copied byte count out, and
	 * each stream is drained independently.
	 */
	@SuppressWarnings("ConstantConditions")
	public final void receiveData(byte[] buffer, TSBInteger dataSize, byte[] extData, TSBInteger extDataSize)
	{
		if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "SSHClient", "SBSimpleSSH", "TElSimpleSSHClient", "ReceiveData", "Start");
		FLastOpTick = (int) (SBUtils.getTickCount());
		FDataReceived = true;
		while ((FDataLen == 0) && (FExtDataLen == 0) && FDataReceived && FClient.getActive())
		{
			if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "SSHClient", "SBSimpleSSH", "TElSimpleSSHClient", "ReceiveData", "Size is greater than FDataLen. Calling DoMessageLoop.");
			// A failed message loop raises an error that formats 501 into its message.
			if (!doMessageLoop(true))
				throw new EElSimpleSSHClientError(94209, "Connection error %d", 501);
			try
			{
				FClient.dataAvailable();
			}
			catch (EElSimpleSSHClientError e)
			{
				if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
					SBDumper.Dumper.writeException(TSBDumperDetailLevel.ddlDebug, "SSHClient", "SBSimpleSSH", "TElSimpleSSHClient", "ReceiveData", e);
				break;
			}
		}
		if (FDataLen > 0)
		{
			// Example: capacity 100 with 250 queued copies 100 bytes, moves the remaining 150 to
			// the front, and leaves dataSize at 100. With capacity 300, all 250 bytes are copied
			// and dataSize becomes 250.
			int l = (int) (SBUtils.min((int) (dataSize.value), FDataLen));
			// A capacity of 0 or an empty target array reports 0 and leaves the queued bytes in
			// place.
			if ((l > 0) && (((buffer != null) ? buffer.length : 0) != 0))
			{
				SBUtils.sbMove(FDataBuf, 0, buffer, 0, l);
				if ((dataSize.value) < (FDataLen))
				{
					// In this branch l equals dataSize.value, so the shift starts right after the
					// copied bytes.
					SBUtils.sbMove(FDataBuf, dataSize.value, FDataBuf, 0, (FDataLen) - (dataSize.value));
					FDataLen -= dataSize.value;
				}
				else
				{
					dataSize.value = (int) (FDataLen);
					FDataLen = 0;
				}
				// Shrinks the array when more than half of it is unused. Example: length 1000 with
				// 150 left shrinks to 150, and a fully drained buffer shrinks to 0.
				if (((((FDataBuf != null) ? FDataBuf.length : 0)) >>> (1)) > (FDataLen))
					FDataBuf = (byte[]) ArrayHelper.setLength(FDataBuf, new byte[FDataLen], false, true);
			}
			else
				dataSize.value = (int) (0);
		}
		else
			dataSize.value = (int) (0);
		if (FExtDataLen > 0)
		{
			// Same copy, shift and shrink rules as the normal-data block above, applied to the
			// extended buffer and extDataSize.
			int l1 = (int) (SBUtils.min((int) (extDataSize.value), FExtDataLen));
			if ((l1 > 0) && (((extData != null) ? extData.length : 0) != 0))
			{
				SBUtils.sbMove(FExtDataBuf, 0, extData, 0, l1);
				if ((extDataSize.value) < (FExtDataLen))
				{
					SBUtils.sbMove(FExtDataBuf, extDataSize.value, FExtDataBuf, 0, (FExtDataLen) - (extDataSize.value));
					FExtDataLen -= extDataSize.value;
				}
				else
				{
					extDataSize.value = (int) (FExtDataLen);
					FExtDataLen = 0;
				}
				if (((((FExtDataBuf != null) ? FExtDataBuf.length : 0)) >>> (1)) > (FExtDataLen))
					FExtDataBuf = (byte[]) ArrayHelper.setLength(FExtDataBuf, new byte[FExtDataLen], false, true);
			}
			else
				extDataSize.value = (int) (0);
		}
		else
			extDataSize.value = (int) (0);
	}

	/**
	 * Returns entry 0 of the command list, or an empty string when the list is empty.
	 */
	public final String getCommand()
	{
		String result;
		if (FCommands.getCount() <= 0)
			result = "";
		else
			result = FCommands.getString(0);
		return result;
	}

	/**
	 * A null or empty string clears the whole list, including later entries. Otherwise only entry
	 * 0 is added or replaced, and entries 1 and up are kept.
	 */
	public final void setCommand(String command)
	{
		if (((command == null) ? 0 : command.length()) <= 0)
			FCommands.clear();
		else
		if (FCommands.getCount() <= 0)
			FCommands.add(command);
		else
			FCommands.setString(0, command);
	}

	/**
	 * Also pushes the value to an existing shell or command tunnel. Subsystem tunnels do not
	 * receive terminal info.
	 */
	public final void setTerminalInfo(TElTerminalInfo info)
	{
		FTerminalInfo = info;
		if (FTunnel != null)
			if (FTunnel instanceof TElShellSSHTunnel)
				((TElShellSSHTunnel) FTunnel).setTerminalInfo(FTerminalInfo);
			else
				if (FTunnel instanceof TElCommandSSHTunnel)
					((TElCommandSSHTunnel) FTunnel).setTerminalInfo(FTerminalInfo);
	}

	/**
	 * The UTF-8 flag lives on FClient and is shared by sendText and the receive-text methods.
	 */
	public final boolean getUseUTF8()
	{
		boolean result;
		result = FClient.getUseUTF8();
		return result;
	}

	public final void setUseUTF8(boolean value)
	{
		FClient.setUseUTF8(value);
	}

	/**
	 * Delegates to FClient, like the version and early-id accessors below.
	 */
	public final short getVersion()
	{
		short result;
		result = FClient.getVersion();
		return result;
	}

	public final short getVersions()
	{
		short result;
		result = FClient.getVersions();
		return result;
	}

	public final void setVersions(short value)
	{
		FClient.setVersions(value);
	}

	public final boolean getEarlyIdString()
	{
		boolean result;
		result = FClient.getEarlyIdString();
		return result;
	}

	public final void setEarlyIdString(boolean value)
	{
		FClient.setEarlyIdString(value);
	}

	/**
	 * FClient must already exist when super() returns, because the last line binds
	 * doSendCommandRequest to it by name.
	 */
	public TElSimpleSSHClient() throws ClassNotFoundException 
	{
		super();
		FOnTunnelError = new TSSHErrorEvent();
		FTunnelErrorCode = (int) (0);
		FOnSendCommandRequest = new TSSHCommandExecutionEvent();
		FOnCommandCompleted = new TSSHCommandCompletedEvent();
		FEnvironment = new TElStringList();
		FCommands = new TElStringList();
		FRequestTerminal = true;
		FExitStatus = 0;
		FExitSignal = "";
		FExitMessage = "";
		FExtDataType = 1;
		FSendCommandEOF = false;
		FThrottleControl = true;
		FRaiseExceptionOnCommandTimeout = false;
		FRaiseExceptionOnTunnelFailure = false;
		FCheckForIncomingDataOnSend = true;
		
		FClient.setOnSendCommandRequest(new TSSHCommandExecutionEvent(this, "doSendCommandRequest", new Class[]{EventSender.class, String.class, int.class}));
	}


	/**
	 * Each field is wrapped in a one-element array so that freeAndNil and releaseArray can store
	 * the cleared value back into the field. Owned objects are released before super.Destroy runs.
	 */
	@Override
	public void Destroy()
	{
		Object[] environmentRef = {FEnvironment};
		SBUtils.freeAndNil(environmentRef);
		FEnvironment = (TElStringList) environmentRef[0];
		
		Object[] tunnelRef = {FTunnel};
		SBUtils.freeAndNil(tunnelRef);
		FTunnel = (TElCustomSSHTunnel) tunnelRef[0];
		Object[] commandsRef = {FCommands};
		SBUtils.freeAndNil(commandsRef);
		FCommands = (TElStringList) commandsRef[0];
		byte[][] extDataBufRef = {FExtDataBuf};
		SBUtils.releaseArray(extDataBufRef);
		FExtDataBuf = extDataBufRef[0];
		String[] subsystemRef = {FSubsystem};
		SBUtils.releaseString(subsystemRef);
		FSubsystem = subsystemRef[0];
		super.Destroy();
	}

	/**
	 * Queued bytes count as receivable without touching the socket. A time of -2 restricts the
	 * answer to the local buffers; any other value falls back to the base check with that wait.
	 */
	@Override
	public boolean canReceive(int time)
    {
		boolean result;
		if (FDataLen > 0)
			result = true;
		else
			if (FExtDataLen > 0)
				result = true;
			else
			{
				if (time != -2)
					result = super.canReceive(time);
				else 
					result = false;
			}
		return result;		
    }

    /**
     * Adds another command tunnel on an already active client, using the current environment,
     * terminal and request-terminal settings. It opens that tunnel and waits for its connection.
     * The caller owns the returned tunnel and frees it with releaseTunnel(array).
     */
    public final TElCustomSSHTunnel prepareTunnel(final String command)
	{
		FTunnelErrorCode = (int) (0);
		// Clearing FConnection makes the loop below wait for this tunnel's onTunnelOpen rather
		// than an older channel.
		FConnection = null;
		TElCommandSSHTunnel tunnel = new TElCommandSSHTunnel();
		tunnel.setRequestTerminal(FRequestTerminal);
		tunnel.getEnvironment().assign(FEnvironment);
		tunnel.setTerminalInfo(FTerminalInfo);
		tunnel.setCommand(command);
		tunnel.setAutoOpen(false);
		tunnel.setTunnelList(FTunnelList);
		tunnel.setOnOpen(new TTunnelEvent(TElSimpleSSHClient.this, "onTunnelOpen", new Class[]{EventSender.class, TElSSHTunnelConnection.class}));
		tunnel.setOnClose(new TTunnelEvent(TElSimpleSSHClient.this, "onTunnelClose", new Class[]{EventSender.class, TElSSHTunnelConnection.class}));
		tunnel.setOnError(new TTunnelErrorEvent(TElSimpleSSHClient.this, "handleTunnelError", new Class[]{EventSender.class, int.class, EventSender.class}));
		tunnel.open(null);
		// Any tunnel error ends this wait, whatever the flag says. Without the flag, the tunnel is
		// returned while FConnection may still be null.
		while ((FConnection == null) && (FErrorCode == 0) && (FTunnelErrorCode == 0))
		{
			if (!doMessageLoop(false))
			{
				// A failed message loop stores 501 and reports it through doError. The nonzero
				// FErrorCode then ends the loop and triggers the exception below.
				FErrorCode = (int) (501);
				doError(this, 501);
			}
			if ((FTunnelErrorCode != 0) && getRaiseExceptionOnTunnelFailure())
				break;
		}
		if (FErrorCode != 0)
			throw new EElSimpleSSHClientError((int) (FErrorCode), "Connection failed due to error %d", FErrorCode);
		if ((FTunnelErrorCode != 0) && getRaiseExceptionOnTunnelFailure())
			throw new EElSimpleSSHClientError((int) (FTunnelErrorCode), "Failed to open SSH tunnel due to error %d", FTunnelErrorCode);
		return tunnel;
	}

	public final void releaseTunnel()
	{
		if (FTunnel != null)
		{
			// Detaches the tunnel from the tunnel list before freeing it, so the list no longer
			// refers to a freed object.
			FTunnel.setTunnelList(null);
			Object[] tunnelRef = {FTunnel};
			SBUtils.freeAndNil(tunnelRef);
			FTunnel = (TElCustomSSHTunnel) tunnelRef[0];
		}
	}

	/**
	 * The one-element array is a holder: on return, pdata[0] holds whatever freeAndNil left in it.
	 */
	public final void releaseTunnel(TElCustomSSHTunnel[] pdata)
	{
		if (pdata[0] != null)
		{
			pdata[0].setTunnelList(null);
			Object[] tunnelRef = {pdata[0]};
			SBUtils.freeAndNil(tunnelRef);
			pdata[0] = (TElCustomSSHTunnel) tunnelRef[0];
		}
	}

	@Override
	public boolean dataAreInBuffers()
	{
		boolean result;
		result = (FDataLen > 0) || (FExtDataLen > 0);
		return result;
	}

	/**
	 * Resets per-session state and frees any previous tunnel, then picks the mode: subsystem when
	 * FSubsystem is non-empty, otherwise command when the list has entries, otherwise shell.
	 */
	@Override
	public void open()
	{
		if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "SSHClient", "SBSimpleSSH", "TElSimpleSSHClient", "Open", "Establishing new connection");
		FTunnelErrorCode = (int) (0);
		FConnection = null;
		FExitStatus = 0;
		FExitSignal = "";
		FExitMessage = "";
		FKbdIntName = "";
		FKbdIntInstruction = "";
		releaseTunnel();
		super.open();
		// Makes the client close itself once no tunnel remains active. internalExecuteCommand may
		// switch this off after open returns.
		FClient.setCloseIfNoActiveTunnels(true);
		if (((FSubsystem == null) ? 0 : FSubsystem.length()) > 0)
		{
			if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "SSHClient", "SBSimpleSSH", "TElSimpleSSHClient", "Open", "Mode: subsystem");
			FTunnel = new TElSubsystemSSHTunnel();
			((TElSubsystemSSHTunnel) FTunnel).setSubsystem(FSubsystem);
			((TElSubsystemSSHTunnel) FTunnel).getEnvironment().assign(FEnvironment);
		}
		else
		{
			if (getCommands().getCount() != 0)
			{
				if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
					SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "SSHClient", "SBSimpleSSH", "TElSimpleSSHClient", "Open", "Mode: command (" + getCommands().getString(0) + ")");
				FTunnel = new TElCommandSSHTunnel();
				{
					int i = 0;
					int lastIndex = getCommands().getCount() - 1;
					if (i <= lastIndex)
					{
						do
						{
							((TElCommandSSHTunnel) FTunnel).getCommands().add(getCommands().getString(i));
							i++;
						}
						while (!(i > lastIndex));
					}
				}
			}
			else
			{
				if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
					SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "SSHClient", "SBSimpleSSH", "TElSimpleSSHClient", "Open", "Mode: shell");
				FTunnel = new TElShellSSHTunnel();
			}
			((TElInteractiveSSHTunnel) FTunnel).getEnvironment().assign(FEnvironment);
			((TElInteractiveSSHTunnel) FTunnel).setTerminalInfo(FTerminalInfo);
			((TElInteractiveSSHTunnel) FTunnel).setRequestTerminal(FRequestTerminal);
		}
		FTunnel.setTunnelList(FTunnelList);
		FTunnel.setOnOpen(new TTunnelEvent(this, "onTunnelOpen", new Class[]{EventSender.class, TElSSHTunnelConnection.class}));
		FTunnel.setOnClose(new TTunnelEvent(this, "onTunnelClose", new Class[]{EventSender.class, TElSSHTunnelConnection.class}));
		FTunnel.setOnError(new TTunnelErrorEvent(this, "handleTunnelError", new Class[]{EventSender.class, int.class, EventSender.class}));
		// Two waits follow: first until the client itself is active, then until onTunnelOpen
		// supplies the channel connection.
		FClient.open();
		while (!FClient.getActive() && (FErrorCode == 0))
		{
			if (!doMessageLoop(false))
			{
				FErrorCode = (int) (501);
				doError(this, 501);
			}
			if ((FTunnelErrorCode != 0) && FRaiseExceptionOnTunnelFailure)
				break;
		}
		if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "SSHClient", "SBSimpleSSH", "TElSimpleSSHClient", "Open", "SSH connection established. Waiting for shell connection to be opened.");
		while ((FConnection == null) && (FErrorCode == 0))
		{
			if (!doMessageLoop(false))
			{
				FErrorCode = (int) (501);
				doError(this, 501);
			}
			// Without FRaiseExceptionOnTunnelFailure, a tunnel error does not end this wait; only
			// a connection or a nonzero FErrorCode does.
			if ((FTunnelErrorCode != 0) && FRaiseExceptionOnTunnelFailure)
				break;
		}
		if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
			if (FErrorCode != 0)
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "SSHClient", "SBSimpleSSH", "TElSimpleSSHClient", "Open", "Shell connection is not opened");
			else
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "SSHClient", "SBSimpleSSH", "TElSimpleSSHClient", "Open", "Shell connection opened.");
		// FErrorCode is checked first, so a connection error is reported in preference to a tunnel
		// error.
		if (FErrorCode != 0)
			throw new EElSimpleSSHClientError((int) (FErrorCode), "Connection failed due to error %d", FErrorCode);
		if ((FTunnelErrorCode != 0) && getRaiseExceptionOnTunnelFailure())
			throw new EElSimpleSSHClientError((int) (FTunnelErrorCode), "Failed to open SSH tunnel due to error %d", FTunnelErrorCode);
	}

	public final void close()
	{
		// Silent close is requested when the session is already inactive. The flag is reset in
		// finally even if FClient.close throws.
		FSocketSilentClose = !getActive();
		try
		{
			FClient.close(FSocketSilentClose);
		}
		finally
		{
			FSocketSilentClose = false;
		}
		// All queued data in both buffers is discarded, so nothing can be read after close.
		releaseTunnel();
		FDataLen = 0;
		FDataBuf = new byte[0];
		FExtDataLen = 0;
		FExtDataBuf = new byte[0];
	}

	@Override
	public void close(boolean sendEof)
	{
		if (sendEof)
		{
			// With sendEof, the message loop runs until the channel has no unsent data, the client
			// drops, or an error occurs, then the session closes.
			while ((FConnection != null) && FConnection.getHasUnsentData() && FClient.getActive() && (FErrorCode == 0))
			{
				if (!doMessageLoop(false))
				{
					FErrorCode = (int) (501);
					doError(this, 501);
				}
			}
		}
		close();
	}

	/**
	 * allowErrorOutput is true here, so extended data is merged into the returned bytes. The
	 * separate error array is then released.
	 */
	public final byte[] executeCommand(String command)
	{
		byte[] result;
		byte[] output = (byte[]) new byte[] {};
		byte[][] outputRef = new byte[][] {output};
		result = this.internalExecuteCommand(command, outputRef, true, false);
		SBUtils.releaseArray(new byte[][] {outputRef[0]});
		return result;
	}

	public final byte[] executeCommand(String command, boolean allowErrorOutput)
	{
		byte[] result;
		byte[] errOut = (byte[]) new byte[] {};
		byte[][] errOutRef = new byte[][] {errOut};
		result = this.internalExecuteCommand(command, errOutRef, allowErrorOutput, false);
		SBUtils.releaseArray(new byte[][] {errOutRef[0]});
		return result;
	}

	/**
	 * Extended data is never merged on this path; it is returned to the caller in errorOutput[0].
	 */
	public final byte[] executeCommand(String command, byte[][] errorOutput)
	{
		byte[] result;
		result = this.internalExecuteCommand(command, errorOutput, false, false);
		return result;
	}

	public final byte[] executeCommand(String command, byte[][] errorOutput, boolean leaveConnectionOpen)
	{
		byte[] result;
		result = this.internalExecuteCommand(command, errorOutput, false, leaveConnectionOpen);
		return result;
	}

	public final byte[] executeCommand(String command, boolean allowErrorOutput, boolean leaveConnectionOpen)
	{
		byte[] result;
		byte[] errOut = (byte[]) new byte[] {};
		byte[][] errOutRef = new byte[][] {errOut};
		result = this.internalExecuteCommand(command, errOutRef, allowErrorOutput, leaveConnectionOpen);
		SBUtils.releaseArray(new byte[][] {errOutRef[0]});
		return result;
	}

	/**
	 * On an active session, a second command tunnel is added via prepareTunnel. Otherwise the
	 * command becomes entry 0 and open starts a new session. Output is collected until a timeout,
	 * the end of the session, or idling after the channel closes.
	 */
	public final byte[] internalExecuteCommand(String command, byte[][] errorOutput, boolean allowErrorOutput, boolean leaveConnectionOpen)
	{
		TSBInteger len = new TSBInteger();
		TSBInteger extLen = new TSBInteger();
		boolean connectionWasOpen = false;
		boolean waitRes = false;
		byte[] buffer = (byte[]) new byte[] {};
		byte[] ebuffer = (byte[]) new byte[] {};
		// Each stream gets a 65536-byte read buffer (32*1024*2), which is reused on every pass.
		buffer = (byte[]) ArrayHelper.setLength(buffer, new byte[32 * 1024 * 2], false, true);
		ebuffer = (byte[]) ArrayHelper.setLength(ebuffer, new byte[32 * 1024 * 2], false, true);
		byte[] commandOutput = (byte[]) SBUtils.emptyArray();
		// errorOutput[0] is replaced with an empty array before any reads, so earlier contents are
		// dropped.
		errorOutput[0] = (byte[]) SBUtils.emptyArray();
		TElCustomSSHTunnel commandTunnel;
		connectionWasOpen = getActive();
		if (connectionWasOpen)
		{
			commandTunnel = prepareTunnel(command);
		}
		else
		{
			setCommand(command);
			
			// Open SSH connection.
			open();
			
			// Keeps the client alive after the command channel closes, so later calls can reuse
			// the session.
			if (leaveConnectionOpen)
				FClient.setCloseIfNoActiveTunnels(false);
			commandTunnel = null;
		}

		try
		{
			try
			{
				int startWaitTime = (int) (SBUtils.getTickCount());
				int locErrCount = 0;
				while (true)
				{
					// Unsigned comparison of the elapsed time against the command timeout
					if ((int) (SBUtils.tickDiff(startWaitTime, (int) (SBUtils.getTickCount())) ^ 0x80000000) > (int) (FCommandTimeout ^ 0x80000000))
					{
						waitRes = true;
						break;
					}
					boolean canRecv = false;
					try
					{
						// Exceptions from canReceive are swallowed and treated as "no data".
						canRecv = canReceive(500);
					}
					catch (Throwable e)
					{
					}
					// Stops once the session is inactive and nothing is left to read, so output
					// queued before the close is still collected.
					if (!getActive() && !canRecv)
						break;
					if (canRecv)
					{
						// Receive data from tunnel.
						len.value = (int) (32 * 1024 * 2);
						extLen.value = (int) (32 * 1024 * 2);
						receiveData(buffer, len, ebuffer, extLen);
						if (len.value > 0)
						{
							byte[] dataBuffer = SBUtils.cloneArray(buffer, 0, len.value);
							byte[] newOutput = SBUtils.sbConcatArrays(commandOutput, dataBuffer);
							SBUtils.releaseArray(new byte[][] {commandOutput});
							SBUtils.releaseArray(new byte[][] {dataBuffer});
							commandOutput = newOutput;
						}
						// Extended data goes into errorOutput[0] unless allowErrorOutput is set,
						// in which case it is appended to the main output in arrival order.
						if (extLen.value > 0)
							if (!allowErrorOutput)
							{
								byte[] previousErrorOutput = errorOutput[0];
								byte[] dataBuffer1 = SBUtils.cloneArray(ebuffer, 0, extLen.value);
								errorOutput[0] = SBUtils.sbConcatArrays(previousErrorOutput, dataBuffer1);
								SBUtils.releaseArray(new byte[][] {previousErrorOutput});
								SBUtils.releaseArray(new byte[][] {dataBuffer1});
							}
							else
							{
								byte[] dataBuffer2 = SBUtils.cloneArray(ebuffer, 0, extLen.value);
								byte[] newOutput = SBUtils.sbConcatArrays(commandOutput, dataBuffer2);
								SBUtils.releaseArray(new byte[][] {commandOutput});
								SBUtils.releaseArray(new byte[][] {dataBuffer2});
								commandOutput = newOutput;
							}
					}
					else
					{
						len.value = (int) (0);
						extLen.value = (int) (0);
					}
					// locErrCount counts consecutive passes that read nothing and resets on any
					// data.
					if ((len.value + extLen.value) <= 0)
						locErrCount++;
					else
						locErrCount = 0;
					
					 /* Sleep for some time, so as to save CPU time */					
					int waitTime = 0;
					// Backoff: the first 20 empty passes do not sleep, passes 21 to 120 sleep 50,
					// and later passes sleep 500. With throttling off, every pass sleeps 0.
					if (FThrottleControl)
						if (locErrCount > 120)
							waitTime = (int) (500);
						else
							if (locErrCount > 20)
								waitTime = (int) (50);
					// The loop continues only while active and either the client closes itself
					// when idle, the last pass got data, or a channel is still open. This lets a
					// kept-open session end after its command channel closes and a pass comes back
					// empty.
					if (!(getActive() 
							&& (FClient.getCloseIfNoActiveTunnels() || (locErrCount <= 0) || (FConnection != null))))
						break;
					SBThreading.sleep(waitTime);
				}
			}
			finally
			{
				// Only the extra tunnel from prepareTunnel is freed here. A tunnel created by open
				// is freed in close.
				if (connectionWasOpen)
					releaseTunnel(new TElCustomSSHTunnel[]{commandTunnel});
					
				// Close output connection if necessary.
				if (!leaveConnectionOpen)
					close(true);
				SBUtils.releaseArray(new byte[][] {buffer});
				SBUtils.releaseArray(new byte[][] {ebuffer});
			}
		}
		catch (Exception e)
		{
			// defaultExceptionHandler decides whether to rethrow. When it returns false, the
			// exception is dropped and the output collected so far is returned.
			if (SBBaseClasses.defaultExceptionHandler(e))
				throw rethrowUnchecked(e);
		}
		
		// The timeout error is raised only after cleanup. Without the flag, partial output is
		// returned.
		if (waitRes && this.FRaiseExceptionOnCommandTimeout)
			throw new EElSimpleSSHClientError("Command execution timeout exceeded");
		
		return commandOutput;
	}

	public TElStringList getCommands()
	{
		return FCommands;
	}

	public String getSubsystem()
	{
		return FSubsystem;
	}

	public void setSubsystem(String sS)
	{
		FSubsystem = sS;
	}

	/**
	 * A command tunnel counts as active while a channel is open or commands remain, so the gap
	 * between consecutive commands is not treated as the end. Example: with 3 commands and active
	 * index 1, 1 < 3 gives true.
	 */
	@Override
	public boolean getActive()
	{
		boolean result;
		if (FTunnel instanceof TElCommandSSHTunnel)
			result = FClient.getActive() && ((FConnection != null) || (((TElCommandSSHTunnel) FTunnel).getActiveCommand() < (((TElCommandSSHTunnel) FTunnel).getCommands().getCount())));
		else
			result = FClient.getActive() && (FConnection != null);
		return result;		
	}

	public TElStringList getEnvironment()
	{
		return FEnvironment;
	}

	public int getExtendedDataType()
	{
		return FExtDataType;
	}

	/**
	 * Returns a deep copy, so changing it does not alter the stored handler. The setter copies
	 * into the existing field object.
	 */
	public TSSHErrorEvent getOnTunnelError()
	{
		TSSHErrorEvent result = new TSSHErrorEvent();
		FOnTunnelError.fpcDeepCopy(result);
		return result;
	}

	public void setOnTunnelError(TSSHErrorEvent Value)
	{
		Value.fpcDeepCopy(FOnTunnelError);
	}

	public TElTerminalInfo getTerminalInfo()
	{
		return FTerminalInfo;
	}

	public TSSHCommandExecutionEvent getOnSendCommandRequest()
	{
		TSSHCommandExecutionEvent result = new TSSHCommandExecutionEvent();
		FOnSendCommandRequest.fpcDeepCopy(result);
		return result;
	}

	public void setOnSendCommandRequest(TSSHCommandExecutionEvent Value)
	{
		Value.fpcDeepCopy(FOnSendCommandRequest);
	}

	public TSSHCommandCompletedEvent getOnCommandCompleted()
	{
		TSSHCommandCompletedEvent result = new TSSHCommandCompletedEvent();
		FOnCommandCompleted.fpcDeepCopy(result);
		return result;
	}

	public void setOnCommandCompleted(TSSHCommandCompletedEvent Value)
	{
		Value.fpcDeepCopy(FOnCommandCompleted);
	}

	public boolean getRequestTerminal()
	{
		return FRequestTerminal;
	}

	public void setRequestTerminal(boolean value)
	{
		FRequestTerminal = value;
	}

	public int getExitStatus()
	{
		return FExitStatus;
	}

	public String getExitSignal()
	{
		return FExitSignal;
	}

	public String getExitMessage()
	{
		return FExitMessage;
	}

	public boolean getSendCommandEOF()
	{
		return FSendCommandEOF;
	}

	public void setSendCommandEOF(boolean value)
	{
		FSendCommandEOF = value;
	}

	/**
	 * Fixed value of 1, independent of the socket timeout used for sends below.
	 */
	@Override
	public int getCheckWaitTimeForReceive()
	{
		return 1;
	}

	@Override
    public int getCheckWaitTimeForSend()
	{
		return getSocketTimeout();
	}

	/**
	 * Byte totals are kept by FClient, as is the value of getTotalBytesReceived below.
	 */
	public final long getTotalBytesSent()
	{
		return FClient.getTotalBytesSent();
	}

	public final long getTotalBytesReceived()
	{
		return FClient.getTotalBytesReceived();
	}

	public boolean getThrottleControl()
	{
		return FThrottleControl;
	}

	public void setThrottleControl(boolean value)
	{
		FThrottleControl = value;
	}

	public boolean getRaiseExceptionOnCommandTimeout()
	{
		return FRaiseExceptionOnCommandTimeout;
	}

	public void setRaiseExceptionOnCommandTimeout(boolean value)
	{
		FRaiseExceptionOnCommandTimeout = value;
	}
	/**
	 * Controls whether tunnel failures in open and prepareTunnel raise an exception and whether
	 * they end open's wait loops.
	 */
	public boolean getRaiseExceptionOnTunnelFailure()
	{
		return FRaiseExceptionOnTunnelFailure;
	}
	public void setRaiseExceptionOnTunnelFailure(boolean value)
	{
		FRaiseExceptionOnTunnelFailure = value;
	}

	public boolean getCheckForIncomingDataOnSend()
	{
		return FCheckForIncomingDataOnSend;
	}

	public void setCheckForIncomingDataOnSend(boolean value)
	{
		FCheckForIncomingDataOnSend = value;
	}

	/**
	 * Runs the empty helper once, when the class is initialized.
	 */
	static
	{
		fpc_init_typed_consts_helper();
	}

	static public void fpc_init_typed_consts_helper()
	{
	}

	// Rethrows any throwable without requiring it to be declared
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T
	{
		// The generic cast is erased at runtime, so the original exception, checked or not,
		// propagates unchanged. The RuntimeException return type lets callers write "throw
		// rethrowUnchecked(e)".
		throw (T) thrown;
	}

}
