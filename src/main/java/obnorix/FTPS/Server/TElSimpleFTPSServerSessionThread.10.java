package obnorix.FTPS.Server;


import support.ArrayHelper;

import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBDateUtils;
import obnorix.Base.SBThreading;
import obnorix.Base.SBUtils;
import obnorix.Base.TElClientSocketBinding;
import obnorix.Base.TElCustomFileSystemAdapter;
import obnorix.Base.TElMemoryCertStorage;
import obnorix.Base.TElSocket;
import obnorix.Base.TElThread;
import obnorix.Base.TElVFSEntryInformation;
import obnorix.Base.TElVFSEntryInformationList;
import obnorix.Base.TNotifyEvent;
import obnorix.Base.TSBInteger;
import obnorix.SSL.Server.TElSimpleSSLServerConnectionInfo;
import obnorix.SSL.TElSSLConnectionInfo;

/**
 * Thread serving one FTPS session. It holds the control socket, the data sockets and an FTPS
 * server instance, and releases them in cleanup when execute ends.
 */
public class TElSimpleFTPSServerSessionThread extends TElThread
{

	protected java.lang.String FCurrentDirectory ;

	protected TSBSimpleFTPSServerAuthAttemptEvent FOnAuthAttempt = new TSBSimpleFTPSServerAuthAttemptEvent();

	protected TSBFTPSServerBeforeSendReplyEvent FOnBeforeSendReply = new TSBFTPSServerBeforeSendReplyEvent();

	protected TSBFTPSServerCommandReceivedEvent FOnCommandReceived = new TSBFTPSServerCommandReceivedEvent();

	protected TSBFTPSServerCommandProcessedEvent FOnCommandProcessed = new TSBFTPSServerCommandProcessedEvent();

	protected TSBFTPSServerExceptionEvent FOnException = new TSBFTPSServerExceptionEvent();

	protected TNotifyEvent FOnClose = new TNotifyEvent();

	protected TSBFTPSServerFileAllocateEvent FOnFileAllocate = new TSBFTPSServerFileAllocateEvent();

	protected TSBFTPSServerBeforeMakeDirectoryEvent FOnBeforeMakeDirectory = new TSBFTPSServerBeforeMakeDirectoryEvent();

	protected TSBFTPSServerBeforeRemoveDirectoryEvent FOnBeforeRemoveDirectory = new TSBFTPSServerBeforeRemoveDirectoryEvent();

	protected TSBFTPSServerBeforeChangeDirectoryEvent FOnBeforeChangeDirectory = new TSBFTPSServerBeforeChangeDirectoryEvent();

	protected TSBFTPSServerBeforeFileListEvent FOnBeforeFileList = new TSBFTPSServerBeforeFileListEvent();

	protected TSBFTPSServerBeforeRequestFileInfoEvent FOnBeforeRequestFileInfo = new TSBFTPSServerBeforeRequestFileInfoEvent();

	protected TSBFTPSServerBeforeFileRetrieveEvent FOnBeforeFileRetrieve = new TSBFTPSServerBeforeFileRetrieveEvent();

	protected TSBFTPSServerBeforeFileStoreEvent FOnBeforeFileStore = new TSBFTPSServerBeforeFileStoreEvent();

	protected TSBFTPSServerBeforeRemoveFileEvent FOnBeforeRemoveFile = new TSBFTPSServerBeforeRemoveFileEvent();

	protected TSBFTPSServerBeforeFileRenameEvent FOnBeforeFileRename = new TSBFTPSServerBeforeFileRenameEvent();

	protected TSBFTPSServerChangeDirectoryEvent FOnChangeDirectory = new TSBFTPSServerChangeDirectoryEvent();

	protected TSBFTPSServerFileListEvent FOnFileList = new TSBFTPSServerFileListEvent();

	protected TSBFTPSServerFileListItemEvent FOnFileListItem = new TSBFTPSServerFileListItemEvent();

	protected TSBFTPSServerFileListCloseEvent FOnFileListClose = new TSBFTPSServerFileListCloseEvent();

	protected TSBFTPSServerChangeDirectoryResultEvent FOnChangeDirectoryResult = new TSBFTPSServerChangeDirectoryResultEvent();

	protected TSBFTPSServerCertificateValidateEvent FOnCertificateValidate = new TSBFTPSServerCertificateValidateEvent();

	protected TSBFTPSServerCommandUnhandledEvent FOnCommandUnhandled = new TSBFTPSServerCommandUnhandledEvent();

	protected TElSimpleFTPSServer FOwner ;

	protected int FSessionTimeout ;
	protected int FHandshakeTimeout ;

	protected TElSocket FSocket ;

	protected int FIncomingSpeedLimit ;
	protected int FDataPortRangeFrom ;
	protected int FDataPortRangeTo ;
	protected boolean FAutoAdjustPortAddress ;
	protected boolean FAllowAnonymous ;
	protected boolean FAnonymousLogin ;
	protected java.lang.String FListenAddress ;
	protected TElSocket FDataSocket ;
	protected TElSocket FDataListeningSocket ;
	protected int FCurrOpType ;
	protected java.lang.String FCurrOpFilename ;
	/**
	 * Control-channel bytes waiting to be sent; the array length is the pending count.
	 */
	protected byte[] FCmdSpool ;
	protected byte[] FDataSpool ;
	/**
	 * Number of pending bytes at the start of FDataSpool; the array itself may be larger.
	 */
	protected int FDataSpoolLen ;
	protected boolean FCloseDataConnection ;
	protected TElCustomFileSystemAdapter FFileSystemAdapter ;
	/**
	 * When true, cleanup frees FFileSystemAdapter; otherwise the adapter is left alone.
	 */
	protected boolean FReleaseFileSystemAdapter ;
	protected java.lang.String FRemoteAddress ;
	protected int FRemotePort ;
	protected java.lang.String FControlChannelLog ;
	/**
	 * Tick count truncated to int; execute compares it through tickDiff for both timeouts.
	 */
	protected int FLastActivityTime ;
	protected TElClientSocketBinding FLocalBinding ;
	protected TElFTPSServer FFTPSServer ;
	protected TElMemoryCertStorage FClientChain ;
	/**
	 * Once set, the handshake timeout no longer applies.
	 */
	protected boolean FCmdReceived ;

	static final public void suppressDirectories(final SBSimpleFTPSServerFileListNestedVars parentVars, TElVFSEntryInformationList list) 
	{
		int i;

		// Walks from the end so removing an item does not shift the ones still to be checked.
		for(i=list.getCount()-1;i>=0;i--) {
			if (list.getItem(i).getFileType().fpcOrdinal() == 2) { // directory entry
				list.remove(i);
			}
		}
	}

	static public void fpc_init_typed_consts_helper() {
	}

	public void Destroy() {
		super.Destroy();
	}

	/**
	 * Returns the owner's read-only flag. Only when it is true is 103443 written into code;
	 * otherwise code is left untouched.
	 */
	public final boolean checkReadOnly(TSBInteger code) {
		boolean result = FOwner.getReadOnly();
		if (result) {
			(TSBInteger.assign(103443)).fpcDeepCopy(code);
		}
		return result;
	}

	/**
	 * The data connection is closed before the FTPS server. Each freeAndNil goes through a
	 * one-element array so the field picks up the nulled value afterwards. FFTPSServer must be
	 * non-null on entry.
	 */
	public void cleanup() {
		if (getDataConnectionOpened()) {
			closeDataConnection();
		}
		if (FFTPSServer.getActive()) {
			FFTPSServer.close();
		}                               
		if (FReleaseFileSystemAdapter) {
			Object[] adapterRef = {FFileSystemAdapter};
			SBUtils.freeAndNil(adapterRef);
			FFileSystemAdapter = (TElCustomFileSystemAdapter) adapterRef[0];
		}
		Object[] bindingRef = {FLocalBinding};
		SBUtils.freeAndNil(bindingRef);
		FLocalBinding = (TElClientSocketBinding) bindingRef[0];
		Object[] serverRef = {FFTPSServer};
		SBUtils.freeAndNil(serverRef);
		FFTPSServer = (TElFTPSServer) serverRef[0];
		Object[] socketRef = {FSocket};
		SBUtils.freeAndNil(socketRef);
		FSocket = (TElSocket) socketRef[0];
		Object[] chainRef = {FClientChain};
		SBUtils.freeAndNil(chainRef);
		FClientChain = (TElMemoryCertStorage) chainRef[0];
	}

	/**
	 * Pending data is discarded first. Both sockets end up null, so getDataConnectionOpened
	 * returns false afterwards; with no sockets present only the spool length is reset.
	 */
	public final void closeDataConnection() {
		FDataSpoolLen = 0;
		if (FDataListeningSocket != null) {
			FDataListeningSocket.close(true);
			Object[] socketRef = {FDataListeningSocket};
			SBUtils.freeAndNil(socketRef);
			FDataListeningSocket = (TElSocket) socketRef[0];
		}
		if (FDataSocket != null) {
			FDataSocket.close(true);
			Object[] socketRef = {FDataSocket};
			SBUtils.freeAndNil(socketRef);
			FDataSocket = (TElSocket) socketRef[0];
		}
	}

	/**
	 * The name is always copied and bit 2 always reported; other bits are added only when fileInfo
	 * asked for them. Example: requests for 1, 4 and 16 give 2|1|4|16 = 23.
	 */
	public final void convertFileAttributes(TElVFSEntryInformation info, TElFTPSServerFileInfo fileInfo) {
		int inclAttrs;
		fileInfo.setName(info.getName());
		inclAttrs = 2;
		if (fileInfo.attributeIncluded(1)) {
			fileInfo.setSize(info.getSize());
			// 3 equals 2|1, since only bit 2 is set at this point.
			inclAttrs = 3;
		}
		if (fileInfo.attributeIncluded(4)) {
			if ((info.getFileType().fpcOrdinal() == 2)) { // directory entry
				fileInfo.setFileType(TSBFTPSServerFileType.fstDirectory);
			}
			else {
				fileInfo.setFileType(TSBFTPSServerFileType.fstFile);
			}
			inclAttrs |= 4;
		}
		if (fileInfo.attributeIncluded(8)) {
			fileInfo.setModificationDate(info.getDateModified());
			inclAttrs |= 8;
		}
		if (fileInfo.attributeIncluded(16)) {
			fileInfo.setCreationDate(info.getDateCreated());
			inclAttrs |= 16;
		}
		fileInfo.setIncludedAttributes(inclAttrs);
	}

	/**
	 * Session loop: feeds incoming data to the FTPS server, flushes the control and data spools,
	 * enforces timeouts, and always finishes with cleanup.
	 */
	public void execute() {
		int i;
		int toBeSent;
		int[] sent;
		boolean timeout;
		int currTime;

		try {
			try {
				FLastActivityTime = (int) SBDateUtils.getTickCount();
				FFTPSServer.open();
				for ( ;
				(!(getTerminated())) && (FFTPSServer.getActive()); ) {
					FFTPSServer.dataAvailable();
					if ((((FCmdSpool != null) ? FCmdSpool.length : 0) > 0) && (FSocket.getState() == 4)) {
						if (FSocket.canSend(0)) {
							toBeSent = (FCmdSpool != null) ? FCmdSpool.length : 0;
							sent = new int[] { toBeSent };
							// send returns 0 on success and writes the number of bytes actually
							// accepted into sent[0], which may be fewer than requested.
							i = FSocket.send(FCmdSpool, 0, toBeSent, sent);
							toBeSent = sent[0];
							if (i == 0) {
								if (toBeSent > 0) {
									FLastActivityTime = (int) SBDateUtils.getTickCount();
									// On a partial send the unsent tail moves to the front.
									// Example: 100 spooled bytes with 60 sent moves bytes 60..99
									// to 0..39, and the resize leaves a 40-byte spool; a full send
									// leaves it empty.
									if (((FCmdSpool != null) ? FCmdSpool.length : 0) > toBeSent) {
										SBBufferUtils.sbMove(FCmdSpool, toBeSent, FCmdSpool, 0, (((FCmdSpool != null) ? FCmdSpool.length : 0) - toBeSent));
									}
									FCmdSpool = (byte[]) ArrayHelper.resize(FCmdSpool, new byte[(((FCmdSpool != null) ? FCmdSpool.length : 0) - toBeSent)], false, true);
								}
							}
							else {
								// Any send error on the control channel ends the session.
								FFTPSServer.close();
								break;
							}
						}
					}
					// Only the first FDataSpoolLen bytes of the data spool are pending, unlike the
					// control spool whose length is the count.
					if ((FDataSpoolLen > 0) && (getDataConnectionOpened())) {
						if (FDataSocket.canSend(0)) {
							toBeSent = FDataSpoolLen;
							sent = new int[] { toBeSent };
							i = FDataSocket.send(FDataSpool, 0, toBeSent, sent);
							toBeSent = sent[0];
							if (i == 0) {
								if (toBeSent > 0) {
									FLastActivityTime = (int) SBDateUtils.getTickCount();
									if (FDataSpoolLen > toBeSent) {
										SBBufferUtils.sbMove(FDataSpool, toBeSent, FDataSpool, 0, (FDataSpoolLen - toBeSent));
									}
									FDataSpoolLen = FDataSpoolLen - toBeSent;
								}
							}
							else {
								// On a data send failure the server's data channel is closed and
								// the transfer marked finished before the sockets are released.
								FFTPSServer.closeDataConnection();
								FFTPSServer.transferDataFinished();
								closeDataConnection();
							}
						}
					}
					// A requested data close waits until the spool is drained, so queued bytes are
					// not cut off.
					if ((getDataConnectionOpened()) && (FCloseDataConnection) && (FDataSpoolLen == 0)) {
						closeDataConnection();
					}                                
					timeout = false;
					// The handshake timeout applies only until the first command arrives; zero
					// disables it. Both timeouts count from FLastActivityTime, which this loop
					// refreshes only at start and after a send that moved at least one byte.
					if (!(FCmdReceived) && (FHandshakeTimeout != 0)) {
						currTime = (int)SBDateUtils.getTickCount();
						// XOR with 0x80000000 flips the sign bit so this signed comparison orders
						// values as unsigned. Example: an elapsed value of 0xFFFFFFFF is -1 signed
						// and would never exceed 1000, but here it compares as 4294967295 and
						// trips the timeout.
						if ((SBDateUtils.tickDiff(FLastActivityTime, currTime) ^ 0x80000000) > (FHandshakeTimeout ^ 0x80000000)) {
							timeout = true;
						}
					}
					if (!(timeout)) {
						// Zero disables the session timeout; it is not checked once the handshake
						// timeout has fired.
						if (FSessionTimeout != 0) {
							currTime = (int)SBDateUtils.getTickCount();
							if ((SBDateUtils.tickDiff(FLastActivityTime, currTime) ^ 0x80000000) > (FSessionTimeout ^ 0x80000000)) {
								timeout = true;
							}
						}
					}
					if (timeout) {
						FFTPSServer.close();
						FSocket.close(true);
						break;
					}
					// A dropped control socket only deactivates the server here; the check below
					// then ends the loop.
					if (FSocket.getState() != 4) {
						if (FFTPSServer.getActive()) {
							FFTPSServer.close();
						}
					}
					if (getTerminated()) {
						FFTPSServer.close();
						FSocket.close(true);
						break;
					}
					if (!FFTPSServer.getActive()) {
						FSocket.close(true);
						break;
					}
					// Sleep 1 ms between polls so the loop does not spin.
					SBThreading.sleep(1);
				}
			}
			catch(Exception e) {
				// When the default handler returns true the exception is rethrown; the finally
				// blocks still fire OnClose and run cleanup.
				if (SBBaseClasses.defaultExceptionHandler(e, "")) {
					throw e;
				}
				// A handler counts as assigned only when method.code is non-null.
				if (FOnException.method.code != null) {
					FOnException.invoke((TElSimpleFTPSServerSessionThread) this, (Exception) e);
				}
				FSocket.close(true);
			}
			finally {
				// OnClose fires before cleanup, so handlers still find the FTPS server, sockets
				// and client chain in place.
				if (FOnClose.method.code != null) {
					FOnClose.invoke((Object) this);
				}
			}
		}
		finally {
			cleanup();
		}
	}

	public boolean getAllowAnonymous() {
		return FAllowAnonymous;
	}

	public boolean getAnonymousLogin() {
		return FAnonymousLogin;
	}

	public boolean getAutoAdjustPortAddress() {
		return FAutoAdjustPortAddress;
	}

	public TElMemoryCertStorage getClientChain() {
		return FClientChain;
	}

	/**
	 * Address and port are always filled. SSL details come from the control or data channel and
	 * stay unchanged when there is no FTPS server. The client chain is exported only when a
	 * storage is given, and then FClientChain must be non-null.
	 */
	public final void getConnectionInfo(boolean dataConnection, TElSimpleSSLServerConnectionInfo info, TElMemoryCertStorage clientCertStorage) {
		info.setAddress(FRemoteAddress);
		info.setPort(FRemotePort);
		if (FFTPSServer != null) {
			if (!(dataConnection)) {
				(info.getConnectionInfo()).assign(FFTPSServer.getControlChannelSSLConnectionInfo());
			}
			else {
				(info.getConnectionInfo()).assign(FFTPSServer.getDataChannelSSLConnectionInfo());
			}                        

		}                        
		if (clientCertStorage != null) {
			FClientChain.exportTo(clientCertStorage);}
	}

	public java.lang.String getControlChannelLog() {
		return FControlChannelLog;
	}

	public java.lang.String getCurrOpFilename() {
		return FCurrOpFilename;
	}

	public int getCurrOpType() {
		return FCurrOpType;
	}

	public java.lang.String getCurrentDirectory() {
		return FCurrentDirectory;
	}

	/**
	 * State 4 is the only state treated as open, both here and for the control socket in execute.
	 */
	public final boolean getDataConnectionOpened() {
		return (FDataSocket != null) && (FDataSocket.getState() == 4);
	}

	public int getDataPortRangeFrom() {
		return FDataPortRangeFrom;
	}

	public int getDataPortRangeTo() {
		return FDataPortRangeTo;
	}

	public TElFTPSServer getFTPSServer() {
		return FFTPSServer;
	}

	public TElCustomFileSystemAdapter getFileSystemAdapter() {
		return FFileSystemAdapter;
	}

	public int getHandshakeTimeout() {
		return FHandshakeTimeout;
	}

	public int getIncomingSpeedLimit() {
		return FIncomingSpeedLimit;
	}

	public java.lang.String getListenAddress() {
		return FListenAddress;
	}

	/**
	 * Each handler getter returns a new item filled from the stored field, never the field itself.
	 */
	public TSBSimpleFTPSServerAuthAttemptEvent getOnAuthAttempt() {
		TSBSimpleFTPSServerAuthAttemptEvent newItem = new TSBSimpleFTPSServerAuthAttemptEvent();
		FOnAuthAttempt.fpcDeepCopy(newItem);
		return newItem;
	}

	public TSBFTPSServerBeforeChangeDirectoryEvent getOnBeforeChangeDirectory() {
		TSBFTPSServerBeforeChangeDirectoryEvent newItem = new TSBFTPSServerBeforeChangeDirectoryEvent();
		FOnBeforeChangeDirectory.fpcDeepCopy(newItem);
		return newItem;
	}

	public TSBFTPSServerBeforeFileListEvent getOnBeforeFileList() {
		TSBFTPSServerBeforeFileListEvent newItem = new TSBFTPSServerBeforeFileListEvent();
		FOnBeforeFileList.fpcDeepCopy(newItem);
		return newItem;
	}

	public TSBFTPSServerBeforeFileRenameEvent getOnBeforeFileRename() {
		TSBFTPSServerBeforeFileRenameEvent newItem = new TSBFTPSServerBeforeFileRenameEvent();
		FOnBeforeFileRename.fpcDeepCopy(newItem);
		return newItem;
	}

	public TSBFTPSServerBeforeFileRetrieveEvent getOnBeforeFileRetrieve() {
		TSBFTPSServerBeforeFileRetrieveEvent newItem = new TSBFTPSServerBeforeFileRetrieveEvent();
		FOnBeforeFileRetrieve.fpcDeepCopy(newItem);
		return newItem;
	}

	public TSBFTPSServerBeforeFileStoreEvent getOnBeforeFileStore() {
		TSBFTPSServerBeforeFileStoreEvent newItem = new TSBFTPSServerBeforeFileStoreEvent();
		FOnBeforeFileStore.fpcDeepCopy(newItem);
		return newItem;
	}

	public TSBFTPSServerBeforeMakeDirectoryEvent getOnBeforeMakeDirectory() {
		TSBFTPSServerBeforeMakeDirectoryEvent newItem = new TSBFTPSServerBeforeMakeDirectoryEvent();
		FOnBeforeMakeDirectory.fpcDeepCopy(newItem);
		return newItem;
	}

	public TSBFTPSServerBeforeRemoveDirectoryEvent getOnBeforeRemoveDirectory() {
		TSBFTPSServerBeforeRemoveDirectoryEvent newItem = new TSBFTPSServerBeforeRemoveDirectoryEvent();
		FOnBeforeRemoveDirectory.fpcDeepCopy(newItem);
		return newItem;
	}

	public TSBFTPSServerBeforeRemoveFileEvent getOnBeforeRemoveFile() {
		TSBFTPSServerBeforeRemoveFileEvent newItem = new TSBFTPSServerBeforeRemoveFileEvent();
		FOnBeforeRemoveFile.fpcDeepCopy(newItem);
		return newItem;
	}

	public TSBFTPSServerBeforeRequestFileInfoEvent getOnBeforeRequestFileInfo() {
		TSBFTPSServerBeforeRequestFileInfoEvent newItem = new TSBFTPSServerBeforeRequestFileInfoEvent();
		FOnBeforeRequestFileInfo.fpcDeepCopy(newItem);
		return newItem;
	}

	public TSBFTPSServerBeforeSendReplyEvent getOnBeforeSendReply() {
		TSBFTPSServerBeforeSendReplyEvent newItem = new TSBFTPSServerBeforeSendReplyEvent();
		FOnBeforeSendReply.fpcDeepCopy(newItem);
		return newItem;
	}

	public TSBFTPSServerCertificateValidateEvent getOnCertificateValidate() {
		TSBFTPSServerCertificateValidateEvent newItem = new TSBFTPSServerCertificateValidateEvent();
		FOnCertificateValidate.fpcDeepCopy(newItem);
		return newItem;
	}

	public TSBFTPSServerChangeDirectoryEvent getOnChangeDirectory() {
		TSBFTPSServerChangeDirectoryEvent newItem = new TSBFTPSServerChangeDirectoryEvent();
		FOnChangeDirectory.fpcDeepCopy(newItem);
		return newItem;
	}

	public TSBFTPSServerChangeDirectoryResultEvent getOnChangeDirectoryResult() {
		TSBFTPSServerChangeDirectoryResultEvent newItem = new TSBFTPSServerChangeDirectoryResultEvent();
		FOnChangeDirectoryResult.fpcDeepCopy(newItem);
		return newItem;
	}

	public TNotifyEvent getOnClose() {
		TNotifyEvent newItem = new TNotifyEvent();
		FOnClose.fpcDeepCopy(newItem);
		return newItem;
	}

	public TSBFTPSServerCommandProcessedEvent getOnCommandProcessed() {
		TSBFTPSServerCommandProcessedEvent newItem = new TSBFTPSServerCommandProcessedEvent();
		FOnCommandProcessed.fpcDeepCopy(newItem);
		return newItem;
	}

	public TSBFTPSServerCommandReceivedEvent getOnCommandReceived() {
		TSBFTPSServerCommandReceivedEvent newItem = new TSBFTPSServerCommandReceivedEvent();
		FOnCommandReceived.fpcDeepCopy(newItem);
		return newItem;
	}

	public TSBFTPSServerCommandUnhandledEvent getOnCommandUnhandled() {
		TSBFTPSServerCommandUnhandledEvent newItem = new TSBFTPSServerCommandUnhandledEvent();
		FOnCommandUnhandled.fpcDeepCopy(newItem);
		return newItem;
	}

	public TSBFTPSServerExceptionEvent getOnException() {
		TSBFTPSServerExceptionEvent newItem = new TSBFTPSServerExceptionEvent();
		FOnException.fpcDeepCopy(newItem);
		return newItem;
	}

	public TSBFTPSServerFileAllocateEvent getOnFileAllocate() {
		TSBFTPSServerFileAllocateEvent newItem = new TSBFTPSServerFileAllocateEvent();
		FOnFileAllocate.fpcDeepCopy(newItem);
		return newItem;
	}

	public TSBFTPSServerFileListEvent getOnFileList() {
		TSBFTPSServerFileListEvent newItem = new TSBFTPSServerFileListEvent();
		FOnFileList.fpcDeepCopy(newItem);
		return newItem;
	}

	public TSBFTPSServerFileListCloseEvent getOnFileListClose() {
		TSBFTPSServerFileListCloseEvent newItem = new TSBFTPSServerFileListCloseEvent();
		FOnFileListClose.fpcDeepCopy(newItem);
		return newItem;
	}

	public TSBFTPSServerFileListItemEvent getOnFileListItem() {
		TSBFTPSServerFileListItemEvent newItem = new TSBFTPSServerFileListItemEvent();
		FOnFileListItem.fpcDeepCopy(newItem);
		return newItem;
	}

}
