package obnorix.FTPSServer;

import runtime.ArrayHelper;
import runtime.EventSender;
import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElClientSocketBinding;
import obnorix.Base.TElSocket;
import obnorix.Base.TElThread;
import obnorix.Base.TElVFSEntryInformation;
import obnorix.Base.TElVFSEntryInformationList;
import obnorix.Base.TElX509Certificate;
import obnorix.Base.TElX509CertificateValidateResult;
import obnorix.Base.TNotifyEvent;
import obnorix.Base.TSBCertificateValidity;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.Base.TSBInteger;
import obnorix.Base.TSBString;
import obnorix.SSLCommon.TSBSSLRemoteDecryptEvent;
import obnorix.SSLCommon.TSBSSLRemoteSignEvent;

/**
 * One session of the simple FTPS server, run on its own thread. It holds the event handlers the
 * session calls, and it keeps the state of the transfer or directory listing in progress so that
 * an abort can close it.
 */
public class TElSimpleFTPSServerSessionThread extends TElThread {

	/**
	 * Every event field starts as an empty event object, never null. The code tests method.handler
	 * for null to find out whether a handler is set.
	 */
	protected TSBFTPSServerBeforeSendReplyEvent FOnBeforeSendReply = new TSBFTPSServerBeforeSendReplyEvent();

	protected TSBFTPSServerCommandReceivedEvent FOnCommandReceived = new TSBFTPSServerCommandReceivedEvent();

	protected TSBFTPSServerCommandProcessedEvent FOnCommandProcessed = new TSBFTPSServerCommandProcessedEvent();

	protected TSBFTPSServerTransferProgressEvent FOnTransferProgress = new TSBFTPSServerTransferProgressEvent();

	protected TSBFTPSServerSiteCommandEvent FOnSiteCommand = new TSBFTPSServerSiteCommandEvent();

	protected TSBFTPSServerExceptionEvent FOnException = new TSBFTPSServerExceptionEvent();

	protected TNotifyEvent FOnClose = new TNotifyEvent();

	protected TSBFTPSServerFileAllocateEvent FOnFileAllocate = new TSBFTPSServerFileAllocateEvent();

	protected TSBFTPSServerBeforeRequestFileInfoEvent FOnBeforeRequestFileInfo = new TSBFTPSServerBeforeRequestFileInfoEvent();

	protected TSBFTPSServerMakeDirectoryEvent FOnMakeDirectory = new TSBFTPSServerMakeDirectoryEvent();

	protected TSBFTPSServerRemoveDirectoryEvent FOnRemoveDirectory = new TSBFTPSServerRemoveDirectoryEvent();

	protected TSBFTPSServerChangeDirectoryEvent FOnChangeDirectory = new TSBFTPSServerChangeDirectoryEvent();

	protected TSBFTPSServerFileListEvent FOnFileList = new TSBFTPSServerFileListEvent();

	protected TSBFTPSServerFileListItemEvent FOnFileListItem = new TSBFTPSServerFileListItemEvent();

	protected TSBFTPSServerFileListCloseEvent FOnFileListClose = new TSBFTPSServerFileListCloseEvent();

	protected TSBFTPSServerRequestFileInfoEvent FOnRequestFileInfo = new TSBFTPSServerRequestFileInfoEvent();

	protected TSBFTPSServerFileRetrieveEvent FOnFileRetrieve = new TSBFTPSServerFileRetrieveEvent();

	protected TSBFTPSServerFileStoreEvent FOnFileStore = new TSBFTPSServerFileStoreEvent();

	protected TSBFTPSServerReadFileEvent FOnReadFile = new TSBFTPSServerReadFileEvent();

	protected TSBFTPSServerWriteFileEvent FOnWriteFile = new TSBFTPSServerWriteFileEvent();

	protected TSBFTPSServerTransferCompletedEvent FOnTransferCompleted = new TSBFTPSServerTransferCompletedEvent();

	protected TSBFTPSServerTransferCompletedResultEvent FOnTransferCompletedResult = new TSBFTPSServerTransferCompletedResultEvent();

	protected TSBFTPSServerRemoveFileEvent FOnRemoveFile = new TSBFTPSServerRemoveFileEvent();

	protected TSBFTPSServerFileRenameEvent FOnFileRename = new TSBFTPSServerFileRenameEvent();

	protected TSBFTPSServerMakeDirectoryResultEvent FOnMakeDirectoryResult = new TSBFTPSServerMakeDirectoryResultEvent();

	protected TSBFTPSServerRemoveDirectoryResultEvent FOnRemoveDirectoryResult = new TSBFTPSServerRemoveDirectoryResultEvent();

	protected TSBFTPSServerChangeDirectoryResultEvent FOnChangeDirectoryResult = new TSBFTPSServerChangeDirectoryResultEvent();

	protected TSBFTPSServerRequestFileInfoResultEvent FOnRequestFileInfoResult = new TSBFTPSServerRequestFileInfoResultEvent();

	protected TSBFTPSServerFileRetrieveResultEvent FOnFileRetrieveResult = new TSBFTPSServerFileRetrieveResultEvent();

	protected TSBFTPSServerFileStoreResultEvent FOnFileStoreResult = new TSBFTPSServerFileStoreResultEvent();

	protected TSBFTPSServerRemoveFileResultEvent FOnRemoveFileResult = new TSBFTPSServerRemoveFileResultEvent();

	protected TSBFTPSServerFileRenameResultEvent FOnFileRenameResult = new TSBFTPSServerFileRenameResultEvent();

	protected TSBFTPSServerCertificateValidateEvent FOnCertificateValidate = new TSBFTPSServerCertificateValidateEvent();

	protected TSBSSLRemoteSignEvent FOnRemoteSign = new TSBSSLRemoteSignEvent();

	protected TSBSSLRemoteDecryptEvent FOnRemoteDecrypt = new TSBSSLRemoteDecryptEvent();

	protected TSBFTPSServerCommandUnhandledEvent FOnCommandUnhandled = new TSBFTPSServerCommandUnhandledEvent();

	protected String FRootDirectory;

	protected TElClientSocketBinding FLocalBinding;

	/**
	 * Each On... getter returns a new event object filled from the stored one by fpcDeepCopy, not
	 * the stored field itself.
	 */
	public TSBFTPSServerBeforeRequestFileInfoEvent getOnBeforeRequestFileInfo() {
		TSBFTPSServerBeforeRequestFileInfoEvent t = new TSBFTPSServerBeforeRequestFileInfoEvent();
		FOnBeforeRequestFileInfo.fpcDeepCopy(t);
		return t;
	}

	public TSBFTPSServerBeforeSendReplyEvent getOnBeforeSendReply() {
		TSBFTPSServerBeforeSendReplyEvent t = new TSBFTPSServerBeforeSendReplyEvent();
		FOnBeforeSendReply.fpcDeepCopy(t);
		return t;
	}

	public TSBFTPSServerCertificateValidateEvent getOnCertificateValidate() {
		TSBFTPSServerCertificateValidateEvent t = new TSBFTPSServerCertificateValidateEvent();
		FOnCertificateValidate.fpcDeepCopy(t);
		return t;
	}

	public TSBFTPSServerChangeDirectoryEvent getOnChangeDirectory() {
		TSBFTPSServerChangeDirectoryEvent t = new TSBFTPSServerChangeDirectoryEvent();
		FOnChangeDirectory.fpcDeepCopy(t);
		return t;
	}

	public TSBFTPSServerChangeDirectoryResultEvent getOnChangeDirectoryResult() {
		TSBFTPSServerChangeDirectoryResultEvent t = new TSBFTPSServerChangeDirectoryResultEvent();
		FOnChangeDirectoryResult.fpcDeepCopy(t);
		return t;
	}

	public TNotifyEvent getOnClose() {
		TNotifyEvent t = new TNotifyEvent();
		FOnClose.fpcDeepCopy(t);
		return t;
	}

	public TSBFTPSServerCommandProcessedEvent getOnCommandProcessed() {
		TSBFTPSServerCommandProcessedEvent t = new TSBFTPSServerCommandProcessedEvent();
		FOnCommandProcessed.fpcDeepCopy(t);
		return t;
	}

	public TSBFTPSServerCommandReceivedEvent getOnCommandReceived() {
		TSBFTPSServerCommandReceivedEvent t = new TSBFTPSServerCommandReceivedEvent();
		FOnCommandReceived.fpcDeepCopy(t);
		return t;
	}

	public TSBFTPSServerCommandUnhandledEvent getOnCommandUnhandled() {
		TSBFTPSServerCommandUnhandledEvent t = new TSBFTPSServerCommandUnhandledEvent();
		FOnCommandUnhandled.fpcDeepCopy(t);
		return t;
	}

	public TSBFTPSServerExceptionEvent getOnException() {
		TSBFTPSServerExceptionEvent t = new TSBFTPSServerExceptionEvent();
		FOnException.fpcDeepCopy(t);
		return t;
	}

	/**
	 * Ends the transfer and listing in progress. The open file is handled first, then the listing.
	 * An exception thrown while closing the file skips the TransferCompletedResult event and
	 * leaves the listing state as it was.
	 */
	public final void handleFTPSServerAbortTransfer(EventSender Sender) {
		TSBInteger Error;

		Error = new TSBInteger();

		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
			String[] message = new String[1];
			ArrayHelper.initString(message, 0);
			message[0] = "";
			ArrayHelper.concat(message, "ListStarted: ", SBUtils.sbBoolToStr(FListStarted));
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "FTPSServer", "SBSimpleFTPSServer",
					"TElSimpleFTPSServer",
					"HandleFTPSServerAbortTransfer", message[0]);
		}
		// The next transfer starts from offset 0, whatever restart point was set before the abort.
		FRestartAt = 0L;

		if (FOpenedFile != null) {
			// Error is set to 0 so that a handler reports failure only by setting it to a nonzero
			// value.
			TSBInteger.assign(0).fpcDeepCopy(Error);
			// For any file action other than 2, the file system adapter closes the file itself.
			// For action 2, closing is left to the TransferCompleted handler.
			if (FFileAction != 2) {
				FFileSystemAdapter.fileClose(FOpenedFile);
				FOpenedFile = null;
			} else {
				// The reference is cleared before the handler runs, so it is gone even if the
				// handler reports an error and the method throws.
				FOpenedFile = null;

				// Without a TransferCompleted handler, Error becomes 103474 and the method throws,
				// so file action 2 needs that handler.
				if (FOnTransferCompleted.method.handler == null) TSBInteger.assign(103474).
						fpcDeepCopy(Error);
				else FOnTransferCompleted.invoke(this, Error);
				if (TSBInteger.not_equal(Error, 0))
					throw new EElSimpleFTPSServerError(TSBInteger.assign(Error), "Close operation failed due to error %d",
							TSBInteger.assign(Error));
			}

			// Fires only when an open file was handled and no error was thrown.
			if (FOnTransferCompletedResult.method.handler != null) FOnTransferCompletedResult.invoke(this);
		}

		if (FListStarted) {
			// For any list action other than 2, the list objects are freed here. A non-null
			// FDirListEntry is freed in place of FDirList, so only one of the two is released per
			// abort.
			if (FListAction != 2) {
				// freeAndNil clears the reference through a one-element array
				if (FDirListEntry == null) {
					Object holder[] = {FDirList};
					SBUtils.freeAndNil(holder);
					FDirList = (TElVFSEntryInformationList) (holder[0]);
				} else {
					Object holder[] = {FDirListEntry};
					SBUtils.freeAndNil(holder);
					FDirListEntry = (TElVFSEntryInformation) (holder[0]);
				}
				FListStarted = false;
				// The index is reset so that a later listing starts at the first entry.
				FDirListIndex = 0;
			} else {
				TSBInteger.assign(0).fpcDeepCopy(Error);
				// The list is marked closed before the handler runs, so it stays closed even if
				// the close fails and the method throws.
				FListStarted = false;
				// Without a FileListClose handler, Error becomes 103474 and the method throws.
				if (FOnFileListClose.method.handler == null)
					TSBInteger.assign(103474).fpcDeepCopy(Error);
				else
					FOnFileListClose.invoke(this, Error);
				if (TSBInteger.not_equal(Error, 0))
					throw new EElSimpleFTPSServerError(TSBInteger.assign(Error),
							"Close operation failed due to error %d", TSBInteger.assign(Error));
			}
		}

	}

	/**
	 * Passes the reply through the BeforeSendReply handler, which may change Code and Reply. The
	 * value logged under "Command: " is the User argument.
	 */
	public final void handleFTPSServerBeforeSendReply(EventSender Sender, TSBInteger Code, TSBString Reply,
													   String User) {

		// Logging happens only when a Dumper is set and its level ordinal is nonzero.
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
			String[] message = new String[1];
			ArrayHelper.initString(message, 0);
			message[0] = "";
			ArrayHelper.concat(message, "Command: ", User);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "FTPSServer", "SBSimpleFTPSServer",
					"TElSimpleFTPSServer",
					"HandleFTPSServerBeforeSendReply", message[0]);
		}
		if (FOnBeforeSendReply.method.handler != null) FOnBeforeSendReply.invoke(this, Code, Reply, User);
		// Code and Reply are logged after the handler runs, so the log shows the values that will
		// actually be used, including any change the handler made.
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
			String[] codeMessage = new String[1];
			ArrayHelper.initString(codeMessage, 0);
			codeMessage[0] = "";
			ArrayHelper.concat(codeMessage, "Code: ", SBStrUtils.intToStr(Code.value));
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "FTPSServer", "SBSimpleFTPSServer",
					"TElSimpleFTPSServer",
					"HandleFTPSServerBeforeSendReply", codeMessage[0]);
			String[] replyMessage = new String[1];
			ArrayHelper.initString(replyMessage, 0);
			replyMessage[0] = "";
			ArrayHelper.concat(replyMessage, "Reply: ", Reply.value);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "FTPSServer", "SBSimpleFTPSServer",
					"TElSimpleFTPSServer",
					"HandleFTPSServerBeforeSendReply", replyMessage[0]);
		}

	}

	/**
	 * Result starts as cvInvalid with reason 0. Without a handler, or if the handler leaves it
	 * alone, the client certificate is reported invalid. Failed is passed to the handler
	 * unchanged.
	 */
	public final void handleFTPSServerCertificateValidate(EventSender Sender, TElX509Certificate Certificate,
														   boolean Failed, TElX509CertificateValidateResult Result) {
		Result.Validity = TSBCertificateValidity.cvInvalid;
		Result.Reason = 0;
		// The client chain is emptied first, so after each call it holds only the latest
		// certificate.
		FClientChain.clear();
		FClientChain.add(Certificate, false);

		if (FOnCertificateValidate.method.handler != null) FOnCertificateValidate.invoke(this, Certificate, Failed,
				Result);
	}

	public TElSocket getSocket() {
		return FSocket;
	}

	public int getOutgoingSpeedLimit() {
		return FOutgoingSpeedLimit;
	}

	public TSBFTPSServerFileAllocateEvent getOnFileAllocate() {
		TSBFTPSServerFileAllocateEvent t = new TSBFTPSServerFileAllocateEvent();
		FOnFileAllocate.fpcDeepCopy(t);
		return t;
	}

	public String getPassiveModeAddress() {
		return FPassiveModeAddress;
	}

	public boolean getReleaseFileSystemAdapter() {
		return FReleaseFileSystemAdapter;
	}

	public TSBFTPSServerFileListEvent getOnFileList() {
		TSBFTPSServerFileListEvent t = new TSBFTPSServerFileListEvent();
		FOnFileList.fpcDeepCopy(t);
		return t;
	}

	/**
	 * Returns the FLocalBinding field.
	 */
	public TElClientSocketBinding getOutgoingLocalBinding() {
		return FLocalBinding;
	}

	public TSBFTPSServerRemoveDirectoryEvent getOnRemoveDirectory() {
		TSBFTPSServerRemoveDirectoryEvent t = new TSBFTPSServerRemoveDirectoryEvent();
		FOnRemoveDirectory.fpcDeepCopy(t);
		return t;
	}

	public TSBFTPSServerFileListCloseEvent getOnFileListClose() {
		TSBFTPSServerFileListCloseEvent t = new TSBFTPSServerFileListCloseEvent();
		FOnFileListClose.fpcDeepCopy(t);
		return t;
	}

	public TSBFTPSServerRequestFileInfoEvent getOnRequestFileInfo() {
		TSBFTPSServerRequestFileInfoEvent t = new TSBFTPSServerRequestFileInfoEvent();
		FOnRequestFileInfo.fpcDeepCopy(t);
		return t;
	}

	public long getSessionId() {
		return FSessionId;
	}

	public String getRootDirectory() {
		return FRootDirectory;
	}

	public TSBFTPSServerMakeDirectoryResultEvent getOnMakeDirectoryResult() {
		TSBFTPSServerMakeDirectoryResultEvent t = new TSBFTPSServerMakeDirectoryResultEvent();
		FOnMakeDirectoryResult.fpcDeepCopy(t);
		return t;
	}

	public TSBFTPSServerTransferProgressEvent getOnTransferProgress() {
		TSBFTPSServerTransferProgressEvent t = new TSBFTPSServerTransferProgressEvent();
		FOnTransferProgress.fpcDeepCopy(t);
		return t;
	}

	public int getSessionTimeout() {
		return FSessionTimeout;
	}

	public TSBFTPSServerReadFileEvent getOnReadFile() {
		TSBFTPSServerReadFileEvent t = new TSBFTPSServerReadFileEvent();
		FOnReadFile.fpcDeepCopy(t);
		return t;
	}

	public TSBSSLRemoteDecryptEvent getOnRemoteDecrypt() {
		TSBSSLRemoteDecryptEvent t = new TSBSSLRemoteDecryptEvent();
		FOnRemoteDecrypt.fpcDeepCopy(t);
		return t;
	}

	public TSBFTPSServerRemoveFileResultEvent getOnRemoveFileResult() {
		TSBFTPSServerRemoveFileResultEvent t = new TSBFTPSServerRemoveFileResultEvent();
		FOnRemoveFileResult.fpcDeepCopy(t);
		return t;
	}

	public TSBSSLRemoteSignEvent getOnRemoteSign() {
		TSBSSLRemoteSignEvent t = new TSBSSLRemoteSignEvent();
		FOnRemoteSign.fpcDeepCopy(t);
		return t;
	}

	public TSBFTPSServerRemoveDirectoryResultEvent getOnRemoveDirectoryResult() {
		TSBFTPSServerRemoveDirectoryResultEvent t = new TSBFTPSServerRemoveDirectoryResultEvent();
		FOnRemoveDirectoryResult.fpcDeepCopy(t);
		return t;
	}

	public TSBFTPSServerSiteCommandEvent getOnSiteCommand() {
		TSBFTPSServerSiteCommandEvent t = new TSBFTPSServerSiteCommandEvent();
		FOnSiteCommand.fpcDeepCopy(t);
		return t;
	}

	public TSBFTPSServerFileListItemEvent getOnFileListItem() {
		TSBFTPSServerFileListItemEvent t = new TSBFTPSServerFileListItemEvent();
		FOnFileListItem.fpcDeepCopy(t);
		return t;
	}

	public TSBFTPSServerFileRetrieveEvent getOnFileRetrieve() {
		TSBFTPSServerFileRetrieveEvent t = new TSBFTPSServerFileRetrieveEvent();
		FOnFileRetrieve.fpcDeepCopy(t);
		return t;
	}

	public TSBFTPSServerWriteFileEvent getOnWriteFile() {
		TSBFTPSServerWriteFileEvent t = new TSBFTPSServerWriteFileEvent();
		FOnWriteFile.fpcDeepCopy(t);
		return t;
	}

	public TSBFTPSServerTransferCompletedResultEvent getOnTransferCompletedResult() {
		TSBFTPSServerTransferCompletedResultEvent t = new TSBFTPSServerTransferCompletedResultEvent();
		FOnTransferCompletedResult.fpcDeepCopy(t);
		return t;
	}

	public TSBFTPSServerRequestFileInfoResultEvent getOnRequestFileInfoResult() {
		TSBFTPSServerRequestFileInfoResultEvent t = new TSBFTPSServerRequestFileInfoResultEvent();
		FOnRequestFileInfoResult.fpcDeepCopy(t);
		return t;
	}

	public TSBFTPSServerFileRenameEvent getOnFileRename() {
		TSBFTPSServerFileRenameEvent t = new TSBFTPSServerFileRenameEvent();
		FOnFileRename.fpcDeepCopy(t);
		return t;
	}

	public TSBFTPSServerFileRenameResultEvent getOnFileRenameResult() {
		TSBFTPSServerFileRenameResultEvent t = new TSBFTPSServerFileRenameResultEvent();
		FOnFileRenameResult.fpcDeepCopy(t);
		return t;
	}

	public TSBFTPSServerFileRetrieveResultEvent getOnFileRetrieveResult() {
		TSBFTPSServerFileRetrieveResultEvent t = new TSBFTPSServerFileRetrieveResultEvent();
		FOnFileRetrieveResult.fpcDeepCopy(t);
		return t;
	}

	public TSBFTPSServerFileStoreEvent getOnFileStore() {
		TSBFTPSServerFileStoreEvent t = new TSBFTPSServerFileStoreEvent();
		FOnFileStore.fpcDeepCopy(t);
		return t;
	}

	public TSBFTPSServerFileStoreResultEvent getOnFileStoreResult() {
		TSBFTPSServerFileStoreResultEvent t = new TSBFTPSServerFileStoreResultEvent();
		FOnFileStoreResult.fpcDeepCopy(t);
		return t;
	}

	public TSBFTPSServerMakeDirectoryEvent getOnMakeDirectory() {
		TSBFTPSServerMakeDirectoryEvent t = new TSBFTPSServerMakeDirectoryEvent();
		FOnMakeDirectory.fpcDeepCopy(t);
		return t;
	}

	public TSBFTPSServerRemoveFileEvent getOnRemoveFile() {
		TSBFTPSServerRemoveFileEvent t = new TSBFTPSServerRemoveFileEvent();
		FOnRemoveFile.fpcDeepCopy(t);
		return t;
	}

	public TSBFTPSServerTransferCompletedEvent getOnTransferCompleted() {
		TSBFTPSServerTransferCompletedEvent t = new TSBFTPSServerTransferCompletedEvent();
		FOnTransferCompleted.fpcDeepCopy(t);
		return t;
	}

	public int getSocketTimeout() {
		return FSocketTimeout;
	}
}
