package obnorix.FTPS.Server;

import support.ArrayHelper;
import app.crypto.support.DestructibleObject;
import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBDateUtils;
import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElCustomFileSystemAdapter;
import obnorix.Base.TElSocket;
import obnorix.Base.TElThread;
import obnorix.Base.TElVFSEntryInformation;
import obnorix.Base.TElVFSEntryInformationList;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.Base.TSBFileSeekOrigin;
import obnorix.Base.TSBInteger;
import obnorix.DAV.Server.IntegerCopier;

/**
 * Worker thread for one session of a simple FTPS server. It answers the protocol layer's handle*
 * callbacks and owns the session's data listening socket, opened file and directory listing state.
 */
public class TElSimpleFTPSServerSessionThread extends TElThread {
	protected boolean FAppend;
	
	protected TElVFSEntryInformationList FDirList;
	
	protected TElVFSEntryInformation FDirListEntry;
	
	protected int FDirListIndex;
	
	protected TSBFTPSServerFileAllocateEvent FOnFileAllocate = new TSBFTPSServerFileAllocateEvent();
	
	protected TSBFTPSServerBeforeRequestFileInfoEvent FOnBeforeRequestFileInfo = new TSBFTPSServerBeforeRequestFileInfoEvent();
	
	protected TSBFTPSServerFileListCloseEvent FOnFileListClose = new TSBFTPSServerFileListCloseEvent();
	
	protected TSBFTPSServerRequestFileInfoEvent FOnRequestFileInfo = new TSBFTPSServerRequestFileInfoEvent();
	
	protected TSBFTPSServerRequestFileInfoResultEvent FOnRequestFileInfoResult = new TSBFTPSServerRequestFileInfoResultEvent();
	
	protected TElSimpleFTPSServer FOwner;
	
	protected TElSocket FSocket;
	
	protected int FDataPortRangeFrom;
	
	protected int FDataPortRangeTo;
	
	protected TElSocket FDataListeningSocket;
	
	protected int FFileAction;
	
	protected DestructibleObject FOpenedFile;
	
	protected long FRestartAt;
	
	protected int FListAction;
	
	protected boolean FListStarted;
	
	protected TElCustomFileSystemAdapter FFileSystemAdapter;
	
	
	public final void handleFTPSServerExtPassiveModeRequest(DestructibleObject handle, String path, TSBInteger port,
			TSBBoolean ok) {
		// ok starts false so that a mismatch, a bind or listen failure, and a terminate all report
		// failure to the caller.
		TSBBoolean.assign(false).fpcDeepCopy(ok);
		// A listening socket left by an earlier request is freed first, so each request owns
		// exactly one new socket, or none if refused.
		if (this.FDataListeningSocket != null) {
			Object[] refFDataListeningSocket_1 = new Object[] { this.FDataListeningSocket };
			SBUtils.freeAndNil(refFDataListeningSocket_1);
			this.FDataListeningSocket = (TElSocket) refFDataListeningSocket_1[0];
		}
		// Only a protocol that matches the control connection is served: "1" is refused when the
		// control socket uses IPv6, and "2" is refused unless it does. Any other value passes both
		// checks. A refused request returns with ok false and no listening socket.
		if ((!(path.equals("1")) || !(this.FSocket.getUsingIPv6()))
				&& (!(path.equals("2")) || this.FSocket.getUsingIPv6())) {
			this.FDataListeningSocket = new TElSocket();
			// The data socket listens on the same local address the control connection is bound
			// to.
			this.FDataListeningSocket.getListenBinding().setLocalIntfAddress(this.FSocket.getBoundAddress());
			this.FDataListeningSocket.getListenBinding().setPort(0);
			this.FDataListeningSocket.getListenBinding().setPortRangeFrom(this.FDataPortRangeFrom);
			this.FDataListeningSocket.getListenBinding().setPortRangeTo(this.FDataPortRangeTo);
			// Given the protocol check above, this is true exactly when the control socket uses
			// IPv6.
			this.FDataListeningSocket.setUseIPv6((path.equals("2")) || this.FSocket.getUsingIPv6());
			if (this.FDataListeningSocket.getUseIPv6()) {
				this.FDataListeningSocket.getListenBinding()
						.setDualStack(this.FOwner.getSocketSettings().getDualStack());
			}
			// Debug output only; it runs when a dumper is set and its level is not zero, and it
			// never changes the result.
			if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
				String[] line = new String[1];
				ArrayHelper.releaseString(line, 0);
				line[0] = "";
				ArrayHelper.concat("Protocol: ", path, line);
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "", "FTPSServer",
						"SBSimpleFTPSServer", "TElSimpleFTPSServer", "HandleFTPSServerExtPassiveModeRequest",
						line[0]);
				String[] line1 = new String[1];
				ArrayHelper.releaseString(line1, 0);
				line1[0] = "";
				ArrayHelper.concat("BoundAddress: ", this.FSocket.getBoundAddress(), line1);
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "", "FTPSServer",
						"SBSimpleFTPSServer", "TElSimpleFTPSServer", "HandleFTPSServerExtPassiveModeRequest",
						line1[0]);
				String[] line2 = new String[1];
				ArrayHelper.releaseString(line2, 0);
				line2[0] = "";
				ArrayHelper.concat("DataPort Range From: ", SBStrUtils.intToStr(this.FDataPortRangeFrom), line2);
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "", "FTPSServer",
						"SBSimpleFTPSServer", "TElSimpleFTPSServer", "HandleFTPSServerExtPassiveModeRequest",
						line2[0]);
				String[] line3 = new String[1];
				ArrayHelper.releaseString(line3, 0);
				line3[0] = "";
				ArrayHelper.concat("DataPort Range To: ", SBStrUtils.intToStr(this.FDataPortRangeTo), line3);
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "", "FTPSServer",
						"SBSimpleFTPSServer", "TElSimpleFTPSServer", "HandleFTPSServerExtPassiveModeRequest",
						line3[0]);
				String[] line4 = new String[1];
				ArrayHelper.releaseString(line4, 0);
				line4[0] = "";
				ArrayHelper.concat("UseIPv6: ", SBUtils.sbBoolToStr(this.FDataListeningSocket.getUseIPv6()), line4);
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "", "FTPSServer",
						"SBSimpleFTPSServer", "TElSimpleFTPSServer", "HandleFTPSServerExtPassiveModeRequest",
						line4[0]);
			}
			// Bind and listen failures raise the same error. If the default handler does not
			// rethrow it, the session thread is terminated and ok stays false.
			try {
				if (this.FDataListeningSocket.bind() != 0) {
					throw new EElSimpleFTPSServerError("Failed to bind server socket");
				}
				if (this.FDataListeningSocket.listen() != 0) {
					throw new EElSimpleFTPSServerError("Failed to bind server socket");
				}
				// The port is read back from the socket only after listen succeeds, because the
				// binding is given port 0 and a range, not a fixed port.
				TSBInteger.assign(this.FDataListeningSocket.getBoundPort()).fpcDeepCopy(port);
				TSBBoolean.assign(true).fpcDeepCopy(ok);
			} catch (Exception exception) {
				if (SBBaseClasses.defaultExceptionHandler(exception, "")) {
					throw exception;
				}
				this.terminate();
				return;
			}
			// Reached only when bind and listen succeeded, so the logged port and success are the
			// final values.
			if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
				String[] line = new String[1];
				ArrayHelper.releaseString(line, 0);
				line[0] = "";
				ArrayHelper.concat("Port: ", SBStrUtils.intToStr(TSBInteger.assign(port)), line);
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "", "FTPSServer",
						"SBSimpleFTPSServer", "TElSimpleFTPSServer", "HandleFTPSServerExtPassiveModeRequest",
						line[0]);
				String[] line1 = new String[1];
				ArrayHelper.releaseString(line1, 0);
				line1[0] = "";
				ArrayHelper.concat("Success: ", SBUtils.sbBoolToStr(TSBBoolean.assign(ok)), line1);
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "", "FTPSServer",
						"SBSimpleFTPSServer", "TElSimpleFTPSServer", "HandleFTPSServerExtPassiveModeRequest",
						line1[0]);
			}
		}
	}
	
	/**
	 * Allocation clears any pending restart offset. Without a handler, every size is accepted.
	 */
	public final void handleFTPSServerFileAllocate(DestructibleObject handle, long size, TSBBoolean ok) {
		this.FRestartAt = 0L;
		if (this.FOnFileAllocate.method.code == null) {
			TSBBoolean.assign(true).fpcDeepCopy(ok);
		} else {
			this.FOnFileAllocate.invoke(this, size, ok);
		}
	}
	
	public final void handleFTPSServerFileAppendRequest(DestructibleObject handle, String path, TSBInteger errorCode) {
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
			String[] line = new String[1];
			ArrayHelper.releaseString(line, 0);
			line[0] = "";
			ArrayHelper.concat("Path: ", path, line);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "", "FTPSServer",
					"SBSimpleFTPSServer", "TElSimpleFTPSServer", "HandleFTPSServerFileAppendRequest",
					line[0]);
		}
		// Append never resumes at a restart offset. FAppend is true only while the store request
		// runs, and the finally clears it even if that request throws.
		this.FRestartAt = 0L;
		this.FAppend = true;
		try {
			this.handleFTPSServerFileStoreRequest(handle, path, errorCode);
			// an opened file is positioned at its end so that new data is appended
			if ((TSBInteger.equal(errorCode, 0)) && (this.FFileAction == 1)) {
				this.FFileSystemAdapter.fileSeek(this.FOpenedFile, 0L, TSBFileSeekOrigin.sfsoEnd);
			}
		} finally {
			this.FAppend = false;
		}
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
			String[] line = new String[1];
			ArrayHelper.releaseString(line, 0);
			line[0] = "";
			ArrayHelper.concat("ErrorCode: ", SBStrUtils.intToStr(errorCode.value), line);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "", "FTPSServer",
					"SBSimpleFTPSServer", "TElSimpleFTPSServer", "HandleFTPSServerFileAppendRequest",
					line[0]);
		}
	}
	
	public final void handleFTPSServerFileInfoNeeded(DestructibleObject handle, String path,
			TElFTPSServerFileInfo info, TSBInteger errorCode) {
		TSBInteger eventResult = new TSBInteger();
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
			String[] line = new String[1];
			ArrayHelper.releaseString(line, 0);
			line[0] = "";
			ArrayHelper.concat("Path: ", path, line);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "", "FTPSServer",
					"SBSimpleFTPSServer", "TElSimpleFTPSServer", "HandleFTPSServerFileInfoNeeded",
					line[0]);
		}
		// initial values: error code 104448, event result 1
		IntegerCopier.copyIntegers(104448, errorCode, 1, eventResult);
		if (this.FOnBeforeRequestFileInfo.method.code != null) {
			this.FOnBeforeRequestFileInfo.invoke(this, path, eventResult);
			// 3: the request is refused
			if ((TSBInteger.equal(eventResult, 3))) {
				TSBInteger.assign(104449).fpcDeepCopy(errorCode);
				return;
			}
		}
		// 2: the info is supplied by the OnRequestFileInfo handler instead of the file system adapter
		if (!(TSBInteger.equal(eventResult, 2))) {
			String fullPath = this.localPathForPath(this.appendToCurrentDirectory(path));
			// The field FDirListEntry holds the entry only for this lookup. The finally frees it
			// and leaves it null whether or not the adapter call succeeds.
			TElVFSEntryInformation information = this.FDirListEntry = new TElVFSEntryInformation();
			try {
				// errorCode becomes 0 only when the adapter returns 0; otherwise it keeps the
				// initial 104448.
				if (this.FFileSystemAdapter.getEntryInformation(fullPath, information) == 0) {
					this.convertFileAttributes(this.FDirListEntry, info);
					TSBInteger.assign(0).fpcDeepCopy(errorCode);
				}
			} finally {
				Object[] refFDirListEntry_3 = new Object[] { this.FDirListEntry };
				SBUtils.freeAndNil(refFDirListEntry_3);
				this.FDirListEntry = (TElVFSEntryInformation) refFDirListEntry_3[0];
			}
		} else {
			// When result 2 is chosen but no handler is assigned, the request fails with 103474.
			if (this.FOnRequestFileInfo.method.code == null) {
				TSBInteger.assign(103474).fpcDeepCopy(errorCode);
			} else {
				this.FOnRequestFileInfo.invoke(this, path, info, errorCode);
			}
		}
		// The result handler sees, and may change, the final error code on every path except the
		// refusal above, which returns early.
		if (this.FOnRequestFileInfoResult.method.code != null) {
			this.FOnRequestFileInfoResult.invoke(this, path, info, errorCode);
		}
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
			String[] line = new String[1];
			ArrayHelper.releaseString(line, 0);
			line[0] = "";
			ArrayHelper.concat("FileInfo Name: ", info.getName(), line);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "", "FTPSServer",
					"SBSimpleFTPSServer", "TElSimpleFTPSServer", "HandleFTPSServerFileListItemRequest",
					line[0]);
			String[] line1 = new String[1];
			ArrayHelper.releaseString(line1, 0);
			line1[0] = "";
			ArrayHelper.concat("FileInfo Size: ", SBStrUtils.intToStr(info.getSize()), line1);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "", "FTPSServer",
					"SBSimpleFTPSServer", "TElSimpleFTPSServer", "HandleFTPSServerFileListItemRequest",
					line1[0]);
			String[] line2 = new String[1];
			ArrayHelper.releaseString(line2, 0);
			line2[0] = "";
			ArrayHelper.concat("FileInfo UnixPermissions: ",
					SBStrUtils.intToStr(info.getUnixPermissions()), line2);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "", "FTPSServer",
					"SBSimpleFTPSServer", "TElSimpleFTPSServer", "HandleFTPSServerFileListItemRequest",
					line2[0]);
			String[] line3 = new String[1];
			ArrayHelper.releaseString(line3, 0);
			line3[0] = "";
			ArrayHelper.concat("FileInfo FileType: ",
					SBStrUtils.intToStr(info.getFileType().fpcOrdinal()), line3);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "", "FTPSServer",
					"SBSimpleFTPSServer", "TElSimpleFTPSServer", "HandleFTPSServerFileListItemRequest",
					line3[0]);
			String[] line4 = new String[1];
			ArrayHelper.releaseString(line4, 0);
			line4[0] = "";
			ArrayHelper.concat("FileInfo CreationDate: ",
					SBDateUtils.dateTimeToString(info.getCreationDate()), line4);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "", "FTPSServer",
					"SBSimpleFTPSServer", "TElSimpleFTPSServer", "HandleFTPSServerFileListItemRequest",
					line4[0]);
			String[] line5 = new String[1];
			ArrayHelper.releaseString(line5, 0);
			line5[0] = "";
			ArrayHelper.concat("FileInfo ModificationDate: ",
					SBDateUtils.dateTimeToString(info.getModificationDate()), line5);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "", "FTPSServer",
					"SBSimpleFTPSServer", "TElSimpleFTPSServer", "HandleFTPSServerFileListItemRequest",
					line5[0]);
			String[] line6 = new String[1];
			ArrayHelper.releaseString(line6, 0);
			line6[0] = "";
			ArrayHelper.concat("FileInfo Owner: ", info.getOwner(), line6);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "", "FTPSServer",
					"SBSimpleFTPSServer", "TElSimpleFTPSServer", "HandleFTPSServerFileListItemRequest",
					line6[0]);
			String[] line7 = new String[1];
			ArrayHelper.releaseString(line7, 0);
			line7[0] = "";
			ArrayHelper.concat("FileInfo Group: ", info.getGroup(), line7);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "", "FTPSServer",
					"SBSimpleFTPSServer", "TElSimpleFTPSServer", "HandleFTPSServerFileListItemRequest",
					line7[0]);
			String[] line8 = new String[1];
			ArrayHelper.releaseString(line8, 0);
			line8[0] = "";
			ArrayHelper.concat("ErrorCode: ", SBStrUtils.intToStr(errorCode.value), line8);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "", "FTPSServer",
					"SBSimpleFTPSServer", "TElSimpleFTPSServer", "HandleFTPSServerFileListItemRequest",
					line8[0]);
		}
	}
	
	/**
	 * Ends a directory listing. The restart offset is cleared on every call, even when no listing
	 * was started.
	 */
	public final void handleFTPSServerFileListCompleted(DestructibleObject handle) {
		TSBInteger errorCode = new TSBInteger();
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
			String[] line = new String[1];
			ArrayHelper.releaseString(line, 0);
			line[0] = "";
			ArrayHelper.concat("ListStarted: ", SBUtils.sbBoolToStr(this.FListStarted), line);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "", "FTPSServer",
					"SBSimpleFTPSServer", "TElSimpleFTPSServer", "HandleFTPSServerFileListCompleted",
					line[0]);
		}
		this.FRestartAt = 0L;
		if (this.FListStarted) {
			// For any list action other than 2, state held in this thread is released. Only one
			// holder is freed: the single entry when one is set, otherwise the list.
			if (this.FListAction != 2) {
				if (this.FDirListEntry == null) {
					if (this.FDirList != null) {
						Object[] refFDirList_5 = new Object[] { this.FDirList };
						SBUtils.freeAndNil(refFDirList_5);
						this.FDirList = (TElVFSEntryInformationList) refFDirList_5[0];
					}
				} else {
					Object[] refFDirListEntry_6 = new Object[] { this.FDirListEntry };
					SBUtils.freeAndNil(refFDirListEntry_6);
					this.FDirListEntry = (TElVFSEntryInformation) refFDirListEntry_6[0];
				}
				this.FDirListIndex = 0;
				this.FListStarted = false;
			} else {
				TSBInteger.assign(0).fpcDeepCopy(errorCode);
				// FListStarted is cleared before the close event runs, so an exception from the
				// handler or the error below does not leave the listing marked as started.
				this.FListStarted = false;
				if (this.FOnFileListClose.method.code == null) {
					TSBInteger.assign(103474).fpcDeepCopy(errorCode);
				} else {
					this.FOnFileListClose.invoke(this, errorCode);
				}
				// A non-zero code from the close handler, or 103474 when none is assigned, is
				// raised as an error carrying that code in both the code and the message.
				if (TSBInteger.not_equal(errorCode, 0)) {
					throw new EElSimpleFTPSServerError(
							TSBInteger.assign(errorCode),
							"Close operation failed due to error %d", TSBInteger.assign(errorCode));
				}
			}
		}
	}
}
