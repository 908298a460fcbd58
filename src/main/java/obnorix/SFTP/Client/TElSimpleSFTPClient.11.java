package obnorix.SFTP.Client;

import runtime.Sender;
import obnorix.Base.SBDateUtils;
import obnorix.Base.SBDumper;
import obnorix.Base.SBThreading;
import obnorix.Base.SBUtils;
import obnorix.Base.TElCustomFileSystemAdapter;
import obnorix.Base.TElStringList;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.Base.TSBOperationErrorHandling;
import obnorix.Base.TSBProgressEvent;
import obnorix.SFTP.EElSFTPError;
import obnorix.SFTP.TElSftpExtendedProperties;
import obnorix.SFTP.TElSftpFileAttributes;
import obnorix.SFTP.TSBSftpBlockTransferPreparedEvent;
import obnorix.SFTP.TSBSftpExtendedAttribute;
import obnorix.SFTP.TSBSftpFileNameChangeNeededEvent;
import obnorix.SFTP.TSBSftpFileOperationEvent;
import obnorix.SFTP.TSBSftpFileOperationResultEvent;
import obnorix.SFTP.TSBSftpSecondaryChannelErrorEvent;
import obnorix.SFTP.TSBSftpSecondaryChannelEvent;
import obnorix.SFTP.TSBSftpTunnelOpenFailedEvent;
import obnorix.SSH.Client.TElSSHBaseClient;
import obnorix.SSH.TElCommandSSHTunnel;
import obnorix.SSH.TElSSHTunnelConnection;
import obnorix.SSH.TTunnelErrorEvent;
import obnorix.SSH.TTunnelEvent;

/**
 * Simple SFTP client built on the SSH base client. SFTP work is delegated to FSFTPClient, and
 * remote commands run on separate command tunnels.
 */
public class TElSimpleSFTPClient extends TElSSHBaseClient {
	/**
	 * transfer progress report event
	 */
	protected TSBProgressEvent FOnProgress = new TSBProgressEvent();
	/**
	 * Each event getter returns a deep copy. Changing the returned object does not change the
	 * handler this client invokes.
	 */
	public TSBProgressEvent getOnProgress() 
	{
		TSBProgressEvent event = new TSBProgressEvent();
		this.FOnProgress.fpcDeepCopy(event); 
		return event;
	}

	/**
	 * file operation event
	 */
	protected TSBSftpFileOperationEvent FOnFileOperation = new TSBSftpFileOperationEvent();
	public TSBSftpFileOperationEvent getOnFileOperation() 
	{
		TSBSftpFileOperationEvent event = new TSBSftpFileOperationEvent();
		this.FOnFileOperation.fpcDeepCopy(event);
		return event; 
		
	}

	/**
	 * file operation result event
	 */
	protected TSBSftpFileOperationResultEvent FOnFileOperationResult = new TSBSftpFileOperationResultEvent();
	public TSBSftpFileOperationResultEvent getOnFileOperationResult() 
	{
		TSBSftpFileOperationResultEvent event = new TSBSftpFileOperationResultEvent();
		this.FOnFileOperationResult.fpcDeepCopy(event);
		return event; 
		
	}

	/**
	 * block transfer prepared notification event
	 */
	protected TSBSftpBlockTransferPreparedEvent FOnBlockTransferPrepared = new TSBSftpBlockTransferPreparedEvent();
	public TSBSftpBlockTransferPreparedEvent getOnBlockTransferPrepared() 
	{
		TSBSftpBlockTransferPreparedEvent event = new TSBSftpBlockTransferPreparedEvent();
		this.FOnBlockTransferPrepared.fpcDeepCopy(event);
		return event; 
		
	}

	/**
	 * tunnel open failure event
	 */
	protected TSBSftpTunnelOpenFailedEvent FOnTunnelOpenFailed = new TSBSftpTunnelOpenFailedEvent();
	public TSBSftpTunnelOpenFailedEvent getOnTunnelOpenFailed() 
	{ 
		TSBSftpTunnelOpenFailedEvent event = new TSBSftpTunnelOpenFailedEvent();
		this.FOnTunnelOpenFailed.fpcDeepCopy(event);
		return event; 
		
	}

	/**
	 * new secondary channel is about to open
	 */
	protected TSBSftpSecondaryChannelEvent FOnSecondaryChannelPrepared = new TSBSftpSecondaryChannelEvent();
	public TSBSftpSecondaryChannelEvent getOnSecondaryChannelPrepared() 
	{
		TSBSftpSecondaryChannelEvent event = new TSBSftpSecondaryChannelEvent();
		this.FOnSecondaryChannelPrepared.fpcDeepCopy(event);
		return event; 
		
	}

	/**
	 * secondary channel is open
	 */
	protected TSBSftpSecondaryChannelEvent FOnSecondaryChannelOpen = new TSBSftpSecondaryChannelEvent();
	public TSBSftpSecondaryChannelEvent getOnSecondaryChannelOpen() 
	{
		TSBSftpSecondaryChannelEvent event = new TSBSftpSecondaryChannelEvent();
		this.FOnSecondaryChannelOpen.fpcDeepCopy(event);
		return event; 
		
	}

	/**
	 * secondary channel error occurs
	 */
	protected TSBSftpSecondaryChannelErrorEvent FOnSecondaryChannelError = new TSBSftpSecondaryChannelErrorEvent();
	public TSBSftpSecondaryChannelErrorEvent getOnSecondaryChannelError() 
	{
		TSBSftpSecondaryChannelErrorEvent event = new TSBSftpSecondaryChannelErrorEvent();
		this.FOnSecondaryChannelError.fpcDeepCopy(event);
		return event; 
		
	}

	/**
	 * event which occurs when a different file name must be provided for a file system object
	 */
	protected TSBSftpFileNameChangeNeededEvent FOnFileNameChangeNeeded = new TSBSftpFileNameChangeNeededEvent();
	public TSBSftpFileNameChangeNeededEvent getOnFileNameChangeNeeded() 
	{
		TSBSftpFileNameChangeNeededEvent event = new TSBSftpFileNameChangeNeededEvent();
		this.FOnFileNameChangeNeeded.fpcDeepCopy(event);
		return event; 
		
	}

	/**
	 * file system adapter
	 */
	protected TElCustomFileSystemAdapter FFileSystemAdapter;
	public TElCustomFileSystemAdapter getFileSystemAdapter() { return FFileSystemAdapter; }

	protected TElSftpClient FSFTPClient;
	protected boolean FForceIndirectOpen;

	public boolean getForceIndirectOpen() 
	{
		return FForceIndirectOpen;
	}

	protected boolean FSecChannelActive;

	protected TSBSftpExtendedAttribute[] FSFTPExt;
	public TSBSftpExtendedAttribute[] getSFTPExt() {
		return FSFTPExt;
	}
	protected boolean FSecChannelRedirectStdErr;
	protected byte[] FSecChannelStdOutData;
	protected byte[] FSecChannelStdErrData;
	protected int FSecChannelError;
	protected int FSecChannelLastActivityMoment;
	protected int FSecChannelExitStatus;
	protected String FSecChannelExitSignal;
	protected String FSecChannelExitMessage;
	protected boolean FASCIIMode;
	protected long FKeepAlive;
	protected boolean FAdjustFileTimes;
	protected boolean FPreserveExistingFileTimes;
	protected int FDefaultTransferBlock;
	protected boolean FUseTruncateFlagOnUpload;
	protected boolean FTreatZeroSizeAsUndefined;
	protected TElStringList FSFTPServerExecutableLocations;
	protected boolean FCopyEmptyDirs;
	protected boolean FDeleteFailedDownloads;

	public boolean getASCIIMode() 
	{
		return FASCIIMode;
	}

	@Override
	public boolean getActive() {
		// This is the only getter here that checks FSFTPClient for null. The other delegating
		// getters dereference it directly.
		return (FSFTPClient != null) && FSFTPClient.getActive();
	}

	public boolean getAdjustFileTimes() 
	{
		return FAdjustFileTimes;
	}

	public final boolean getAutoAdjustTransferBlock() {
		return FSFTPClient.getAutoAdjustTransferBlock();
	}

	@Override
	public int getCheckWaitTimeForReceive() {
		return -1;
	}
	@Override
	public int getCheckWaitTimeForSend() {
		return -1;
	}

	public boolean getCopyEmptyDirs() 
	{
		return FCopyEmptyDirs;
	}

	public int getDefaultTransferBlock() 
	{
		return FDefaultTransferBlock;
	}

	public boolean getDeleteFailedDownloads() 
	{
		return FDeleteFailedDownloads;
	}

	public final int getDownloadBlockSize() {
		return FSFTPClient.getDownloadBlockSize();
	}

	public final boolean getEarlyIdString() {
		return FClient.getEarlyIdString();
	}

	public final TElSftpExtendedProperties getExtendedProperties() {
		return FSFTPClient.getExtendedProperties();
	}

	/**
	 * Only the seven listed codes are accepted. Any other value, including gaps in the range such
	 * as 28931, throws error 120840.
	 */
	public final String getFileHashAlgorithmString(int value) {
		switch (value) {
			case 28929 : return "sha1";
			case 28930 : return "md5";
			case 28935 : return "sha224";
			case 28932 : return "sha256";
			case 28933 : return "sha384";
			case 28934 : return "sha512";
			case 28938 : return "crc32";
		}
		throw new EElSimpleSFTPClientError(120840, "Unsupported digest algorithm");
	}

	/**
	 * Returns -1 instead of throwing only for error code 119810, which is logged at debug level
	 * when a dumper is active. Every other SFTP error propagates. The attribute object is freed in
	 * every case.
	 */
	public final long getFileSize(String path) {
		long result;
		TElSftpFileAttributes a = null;
		try {
			a = new TElSftpFileAttributes();
			a.setIncludedAttributes(1);
			requestAttributes(path, true, a);
			result = a.getSize();
		} catch (EElSFTPError E) {
			if (E.getErrorCode() == 119810) {
				if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
					SBDumper.Dumper.writeException(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SFTPClient", "SBSimpleSftp", "TElSimpleSFTPClient", "GetFileSize", E);
				}
				result = -1;
			} else 
				throw E;
		} finally {
			SBUtils.freeAndNil(new Object[] { a });
		}
		return result;
	}

	public long getKeepAlivePeriod() 
	{
		return FKeepAlive;
	}

	public final String getLastSyncComment() {
		// For error codes 601 and 603 the underlying client's error text is reported instead of
		// the SFTP layer's last result. getLastSyncError below uses the same rule.
		if ((FErrorCode == 601) || (FErrorCode == 603)) {
			return FClient.getErrorString();
		} else
			return FSFTPClient.getLastSyncComment();
	}

	public final int getLastSyncError() {
		if ((FErrorCode == 601) || (FErrorCode == 603)) {
			return FErrorCode;
		} else
			return FSFTPClient.getLastSyncError();
	}

	public final byte[] getLocalNewLineConvention() {
		return FSFTPClient.getLocalNewLineConvention();
	}

	public final byte[] getNewLineConvention() {
		return FSFTPClient.getNewLineConvention();
	}

	public final TSBOperationErrorHandling getOperationErrorHandling() {
		TSBOperationErrorHandling oehTryAllItems = TSBOperationErrorHandling.oehTryAllItems;
		return FSFTPClient.getOperationErrorHandling();
	}

	public final int getPipelineLength() {
		return FSFTPClient.getPipelineLength();
	}

	public boolean getPreserveExistingFileTimes() 
	{
		return FPreserveExistingFileTimes;
	}

	public final String getRemoteCharset() {
		return FSFTPClient.getRemoteCharset();
	}

	/**
	 * locations of the sftp server executable
	 * 
	 */
	public TElStringList getSFTPServerExecutableLocations() 
	{
		return FSFTPServerExecutableLocations;
	}

	/**
	 * exit message of the command executed on the remote side, if any
	 * 
	 */
	public String getSecondaryChannelExitMessage() 
	{
		return FSecChannelExitMessage;
	}

	/**
	 * exit signal name of the command executed on the remote side, if any
	 * 
	 */
	public String getSecondaryChannelExitSignal() 
	{
		return FSecChannelExitSignal;
	}

	/**
	 * exit status of the command executed on the remote side
	 * 
	 */
	public int getSecondaryChannelExitStatus() 
	{
		return FSecChannelExitStatus;
	}

	public final int getSftpBufferSize() {
		return FSFTPClient.getSftpBufferSize();
	}

	public final boolean getThreadSafe() {
		return fGetThreadSafe();
	}

	public final long getTotalBytesReceived() {
		return FClient.getTotalBytesReceived();
	}

	public final long getTotalBytesSent() {
		return FClient.getTotalBytesSent();
	}

	public boolean getTreatZeroSizeAsUndefined() 
	{
		return FTreatZeroSizeAsUndefined;
	}

	public final int getUploadBlockSize() {
		return FSFTPClient.getUploadBlockSize();
	}

	public boolean getUseTruncateFlagOnUpload() 
	{
		return FUseTruncateFlagOnUpload;
	}

	public final boolean getUseUTF8() {
		return FSFTPClient.getUseUTF8();
	}

	public final boolean getUseUTF8OnV3() {
		return FSFTPClient.getUseUTF8OnV3();
	}

	public final short getVersion() {
		return FSFTPClient.getVersion();
	}

	public final short getVersions() {
		return FSFTPClient.getVersions();
	}

	/**
	 * the main client loop
	 * 
	 */
	public final boolean handleSftpMessageLoop() {
		return doMessageLoop(false);
	}

	/**
	 * Runs command on a separate command tunnel and blocks until the channel finishes, the idle
	 * timeout passes, or the message loop stops. stdErr must have at least one slot; stdErr[0] is
	 * reset up front so it never holds an old value if this method throws.
	 */
	public final byte[] internalExecuteCommand(String command, byte[][] stdErr, boolean redirectStdErr) {
		byte[] result = SBUtils.emptyArray();
		stdErr[0] = SBUtils.emptyArray();
		// Exit status, signal and message are reset before the tunnel exists, so -1 and empty
		// strings remain if the channel never reports them.
		FSecChannelExitStatus = -1;
		FSecChannelExitSignal = "";
		FSecChannelExitMessage = "";
		TElCommandSSHTunnel tunnel = new TElCommandSSHTunnel();
		try {
			tunnel.setTunnelList(FTunnelList);
			tunnel.setRequestTerminal(false);
			tunnel.setCommand(command);
			// The prepared handler gets the tunnel before the OnOpen, OnClose and OnError handlers
			// below are assigned. Anything it sets on those three is overwritten.
			TSBSftpSecondaryChannelEvent preparedEvent = FOnSecondaryChannelPrepared;
			if (preparedEvent.method.handler != null) {
				preparedEvent.invoke(this, tunnel);
			}
			tunnel.setOnOpen(new TTunnelEvent(this, "handleSecChannelTunnelOpen", new Class<?>[] { Sender.class, TElSSHTunnelConnection.class }));
			tunnel.setOnClose(new TTunnelEvent(this, "handleSecChannelTunnelClose", new Class<?>[] { Sender.class, TElSSHTunnelConnection.class }));
			tunnel.setOnError(new TTunnelErrorEvent(this, "handleSecChannelTunnelError", new Class<?>[] { Sender.class, int.class, Sender.class }));
			// This state is set before tunnel.open so the loop flag, the error code and both
			// output buffers are fresh from the first callback on.
			FSecChannelActive = true;
			FSecChannelError = 0;
			FSecChannelRedirectStdErr = redirectStdErr;
			FSecChannelStdOutData = SBUtils.emptyArray();
			FSecChannelStdErrData = SBUtils.emptyArray();
			tunnel.open(tunnel);
			// Idle time is counted from this moment until the field is moved on. Because it is
			// truncated to int, tickDiff is used rather than plain subtraction.
			FSecChannelLastActivityMoment = (int) SBDateUtils.getTickCount();

			while (FSecChannelActive) {
				// A false result from the message loop ends the command with an error instead of
				// waiting for the channel.
				if (!doMessageLoop(false)) {
					throw new EElSimpleSFTPClientError(94209, "Connection closed by user");
				}
				int num1 = SBDateUtils.tickDiff(FSecChannelLastActivityMoment, (int) SBDateUtils.getTickCount());
				// tick differences are compared as unsigned values
				if (FCommandTimeout > 0 && Integer.compareUnsigned(num1, FCommandTimeout) > 0) {
					break;
				}
				// Polling backs off with idle time: no sleep up to 1 s idle, 50 ms up to 4 s, then
				// 500 ms per pass.
				if (Integer.compareUnsigned(num1, 1000) <= 0) {
					SBThreading.sleep(0);
				} else if (Integer.compareUnsigned(num1, 4000) <= 0) { 
					SBThreading.sleep(50);
				} else { 
					SBThreading.sleep(500);
				}
			}
			// Output is handed to the caller before the error check, so stdErr[0] holds the
			// collected data even when the exception below is thrown.
			result = FSecChannelStdOutData;
			stdErr[0] = FSecChannelStdErrData;
			if (FSecChannelError != 0) {
				throw new EElSimpleSFTPClientError(120839, "Command tunnel error %d", FSecChannelError);
			}
			return result;            
		}
		finally {
			// The tunnel is released on every path, including timeouts and thrown errors.
			SBUtils.freeAndNil(new Object[] { tunnel });
		}
	}

}
