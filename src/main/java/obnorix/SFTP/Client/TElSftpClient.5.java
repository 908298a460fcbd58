package obnorix.SFTP.Client;

import support.ArrayHelper;
import obnorix.Base.ArrayList;
import obnorix.Base.EElLicenseError;
import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBConstants;
import obnorix.Base.SBDumper;
import obnorix.Base.SBRandom;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBThreading;
import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;
import obnorix.Base.TElDumper;
import obnorix.Base.TElSharedResource;
import obnorix.Base.TNotifyEvent;
import obnorix.Base.TSBBaseObject;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.Base.TSBOperationErrorHandling;
import obnorix.Base.TSBProgressEvent;
import obnorix.SFTP.EElSFTPError;
import obnorix.SFTP.SBSftpCommon;
import obnorix.SFTP.TElSftpFileAttributes;
import obnorix.SFTP.TElSftpOperation;
import obnorix.SFTP.TElSftpTransferManager;
import obnorix.SFTP.TSBSftpBlockTransferPreparedEvent;
import obnorix.SFTP.TSBSftpDataEvent;
import obnorix.SFTP.TSBSftpDirectoryListingEvent;
import obnorix.SFTP.TSBSftpErrorEvent;
import obnorix.SFTP.TSBSftpExtendedAttribute;
import obnorix.SFTP.TSBSftpFileAttributesEvent;
import obnorix.SFTP.TSBSftpFileHashEvent;
import obnorix.SFTP.TSBSftpFileOpenEvent;
import obnorix.SFTP.TSBSftpNameEvent;
import obnorix.SFTP.TSBSftpOpenRequestInfo;
import obnorix.SFTP.TSBSftpRequestInfo;
import obnorix.SFTP.TSBSftpStatvfsEvent;
import obnorix.SFTP.TSBSftpSuccessEvent;
import obnorix.SFTP.TSBSftpTextHandleInfo;
import obnorix.SFTP.TSBSftpTransferCompletedEvent;
import obnorix.SFTP.TSBSftpVersionSelectEvent;
import obnorix.SSH.SBSSHUtils;
import obnorix.SSH.TElCustomSSHTunnel;
import obnorix.SSH.TElSSHTunnelConnection;

/**
 * This is an SFTP client that runs over an SSH tunnel connection. In synchronous mode each call
 * blocks by pumping the message loop until the matching reply handler marks the request complete.
 */
public class TElSftpClient extends TSBBaseObject {
	
	protected TElSftpOperation FSyncRequest;
	
	protected TElSftpOperation FSyncRequestComplete;
	
	protected String FLastSyncComment;
	
	protected int FLastSyncError;
	
	protected byte[] FLastSyncHandle;
	
	protected boolean FSynchronousMode;
	
	protected short FVersion;
	
	protected TNotifyEvent FOnOpenConnection = new TNotifyEvent();
	
	protected TSBSftpFileOpenEvent FOnOpenFile = new TSBSftpFileOpenEvent();
	
	protected TSBSftpErrorEvent FOnError = new TSBSftpErrorEvent();
	
	protected TSBSftpSuccessEvent FOnSuccess = new TSBSftpSuccessEvent();
	
	protected TSBSftpDirectoryListingEvent FOnDirectoryListing = new TSBSftpDirectoryListingEvent();
	
	protected TSBSftpFileAttributesEvent FOnFileAttributes = new TSBSftpFileAttributesEvent();
	
	protected TSBSftpDataEvent FOnData = new TSBSftpDataEvent();
	
	protected TNotifyEvent FOnCloseConnection = new TNotifyEvent();
	
	protected TSBSftpVersionSelectEvent FOnVersionSelect = new TSBSftpVersionSelectEvent();
	
	protected TSBSftpNameEvent FOnName = new TSBSftpNameEvent();
	
	protected TSBSftpTransferCompletedEvent FOnTransferCompleted = new TSBSftpTransferCompletedEvent();
	
	protected TSBProgressEvent FOnProgress = new TSBProgressEvent();
	
	protected TSBSftpBlockTransferPreparedEvent FOnBlockTransferPrepared = new TSBSftpBlockTransferPreparedEvent();
	
	protected TSBSftpStatvfsEvent FOnStatVFS = new TSBSftpStatvfsEvent();
	
	protected TSBSftpDataEvent FOnExtendedReply = new TSBSftpDataEvent();
	
	protected TSBSftpFileHashEvent FOnFileHash = new TSBSftpFileHashEvent();
	
	protected int FSftpBufferSize = 131072;
	
	protected ArrayList FOpenRequests;
	
	protected ArrayList FTextHandles;
	
	protected ArrayList FSFTPExt;
	
	protected short FVersions;
	
	protected boolean FUseUTF8;
	
	protected boolean FUseUTF8OnV3;
	
	protected String FRemoteCharset;
	
	protected ArrayList FTransfers;
	
	protected int FUploadBlockSize;
	
	protected int FPipelineLength;
	
	protected TElSharedResource FTransferCS;
	
	protected boolean FSBB3Compatible;
	
	protected byte[] FNewLineConvention;
	
	protected TSBOperationErrorHandling FOperationErrorHandling;
	
	protected TElCustomSSHTunnel FTunnel;
	
	protected TElSSHTunnelConnection FTunnelConnection;
	
	public TSBSftpBlockTransferPreparedEvent getOnBlockTransferPrepared() {
		
		TSBSftpBlockTransferPreparedEvent result = new TSBSftpBlockTransferPreparedEvent();
		// The handler is copied into a fresh object, so changing the returned event leaves the
		// stored FOnBlockTransferPrepared unchanged. The other event getters work the same way.
		FOnBlockTransferPrepared.fpcDeepCopy(result);
		return result;
	}
	
	public TNotifyEvent getOnCloseConnection() {
		
		TNotifyEvent result = new TNotifyEvent();
		FOnCloseConnection.fpcDeepCopy(result);
		return result;
	}
	
	public TSBSftpDataEvent getOnData() {
		
		TSBSftpDataEvent result = new TSBSftpDataEvent();
		FOnData.fpcDeepCopy(result);
		return result;
	}
	
	public TSBSftpDirectoryListingEvent getOnDirectoryListing() {
		
		TSBSftpDirectoryListingEvent result = new TSBSftpDirectoryListingEvent();
		FOnDirectoryListing.fpcDeepCopy(result);
		return result;
	}
	
	public TSBSftpErrorEvent getOnError() {
		
		TSBSftpErrorEvent result = new TSBSftpErrorEvent();
		FOnError.fpcDeepCopy(result);
		return result;
	}
	
	public TSBSftpDataEvent getOnExtendedReply() {
		
		TSBSftpDataEvent result = new TSBSftpDataEvent();
		FOnExtendedReply.fpcDeepCopy(result);
		return result;
	}
	
	public TSBSftpFileAttributesEvent getOnFileAttributes() {
		
		TSBSftpFileAttributesEvent result = new TSBSftpFileAttributesEvent();
		FOnFileAttributes.fpcDeepCopy(result);
		return result;
	}
	
	public TSBSftpFileHashEvent getOnFileHash() {
		
		TSBSftpFileHashEvent result = new TSBSftpFileHashEvent();
		FOnFileHash.fpcDeepCopy(result);
		return result;
	}
	
	public TSBSftpNameEvent getOnName() {
		
		TSBSftpNameEvent result = new TSBSftpNameEvent();
		FOnName.fpcDeepCopy(result);
		return result;
	}
	
	public TNotifyEvent getOnOpenConnection() {
		
		TNotifyEvent result = new TNotifyEvent();
		FOnOpenConnection.fpcDeepCopy(result);
		return result;
	}
	
	public TSBSftpFileOpenEvent getOnOpenFile() {
		
		TSBSftpFileOpenEvent result = new TSBSftpFileOpenEvent();
		FOnOpenFile.fpcDeepCopy(result);
		return result;
	}
	
	public TSBProgressEvent getOnProgress() {
		
		TSBProgressEvent result = new TSBProgressEvent();
		FOnProgress.fpcDeepCopy(result);
		return result;
	}
	
	public TSBSftpStatvfsEvent getOnStatVFS() {
		
		TSBSftpStatvfsEvent result = new TSBSftpStatvfsEvent();
		FOnStatVFS.fpcDeepCopy(result);
		return result;
	}
	
	public TSBSftpSuccessEvent getOnSuccess() {
		
		TSBSftpSuccessEvent result = new TSBSftpSuccessEvent();
		FOnSuccess.fpcDeepCopy(result);
		return result;
	}
	
	public TSBSftpTransferCompletedEvent getOnTransferCompleted() {
		
		TSBSftpTransferCompletedEvent result = new TSBSftpTransferCompletedEvent();
		FOnTransferCompleted.fpcDeepCopy(result);
		return result;
	}
	
	public TSBSftpVersionSelectEvent getOnVersionSelect() {
		
		TSBSftpVersionSelectEvent result = new TSBSftpVersionSelectEvent();
		FOnVersionSelect.fpcDeepCopy(result);
		return result;
	}
	
	public TSBOperationErrorHandling getOperationErrorHandling() {
		
		TSBOperationErrorHandling result = TSBOperationErrorHandling.oehTryAllItems;
		result = FOperationErrorHandling;
		return result;
	}
	
	public int getPipelineLength() {
		
		return FPipelineLength;
	}
	
	public final long getRealOffsetForTextHandle(byte[] AHandle) {
		
		// This is a linear search by byte content. An unknown handle yields 0, which cannot be
		// told apart from a real offset of 0.
		for(int i = 0; i <= FTextHandles.getCount() - 1; ++i) {
			if (SBBufferUtils.compareContent(AHandle, ((TSBSftpTextHandleInfo)FTextHandles.getItem(i)).Handle)) {
				return ((TSBSftpTextHandleInfo)FTextHandles.getItem(i)).RealOffset;
			}
		}
		
		return 0;
	}
	
	public String getRemoteCharset() {
		
		return FRemoteCharset;
	}
	
	public boolean getSBB3Compatible() {
		
		return FSBB3Compatible;
	}
	
	public final TSBSftpExtendedAttribute getSFTPExt(int index) {
		
		TSBSftpExtendedAttribute result = null;
		result = null;
		// An index outside 0..count-1 gives null instead of an exception.
		if ((index < 0) || (FSFTPExt.getCount() <= index)) {
			result = null;
			return result;
		}
		
		result = (TSBSftpExtendedAttribute)(FSFTPExt.getItem(index));
		return result;
	}
	
	public final int getSFTPExtCount() {
		
		return FSFTPExt.getCount();
	}
	
	public int getSftpBufferSize() {
		
		return FSftpBufferSize;
	}
	
	public boolean getSynchronousMode() {
		
		return FSynchronousMode;
	}
	
	public final TElCustomSSHTunnel getTunnel() {
		
		return FTunnel;
	}
	
	public int getUploadBlockSize() {
		
		return FUploadBlockSize;
	}
	
	public boolean getUseUTF8() {
		
		return FUseUTF8;
	}
	
	public boolean getUseUTF8OnV3() {
		
		return FUseUTF8OnV3;
	}
	
	public short getVersion() {
		
		return FVersion;
	}
	
	public short getVersions() {
		
		return FVersions;
	}
	
	public final boolean intMessageLoop() {
		
		// This is true while a synchronous request is still waiting for its reply.
		return FSyncRequest.fpcOrdinal() != FSyncRequestComplete.fpcOrdinal();
	}
	
	/**
	 * Info is a one-element out array. Requests leave in FIFO order, oldest first. An empty queue
	 * gives null.
	 */
	public final void intPopOpenRequest(TSBSftpOpenRequestInfo[] Info) {
		
		Info[0] = null;
		if (FOpenRequests.getCount() <= 0) {
			Info[0] = null;
			return;
		}
		
		Info[0] = (TSBSftpOpenRequestInfo)(FOpenRequests.getItem(0));
		FOpenRequests.removeAt(0);
	}
	
	public final void intPushOpenRequest(TSBSftpOpenRequestInfo Info) {
		
		FOpenRequests.add_2(Info);
	}
	
	public final boolean isTextHandle(byte[] AHandle) {
		boolean result = false;
		for(int i = 0; i <= FTextHandles.getCount() - 1; ++i) {
			if (SBBufferUtils.compareContent(AHandle, ((TSBSftpTextHandleInfo)FTextHandles.getItem(i)).Handle)) {
				result = true;
				return result;
			}
		}
		
		result = false;
		return result;
	}
	
	public final boolean makeDirectory(String APath, TElSftpFileAttributes Attrs) {
		boolean result = false;
		if (!getActive()) {
			doError(120849, "SFTP component not connected");
			result = false;
			return result;
		}
		
		sendMkDir(encodeString(APath), Attrs);
		// In asynchronous mode the request is only sent and true is returned at once. The outcome
		// arrives through the reply events.
		if (getSynchronousMode()) {
			FSyncRequest = TElSftpOperation.soMakeDirectory;
			// This pumps the message loop until a reply handler copies FSyncRequest into
			// FSyncRequestComplete. If invoke returns false, the wait stops early.
			while (FSyncRequest.fpcOrdinal() != FSyncRequestComplete.fpcOrdinal()) {
				if (!getMessageLoop().invoke()) {
					break;
				}
				
				SBThreading.sleep(0);
			}
			
			// Both markers go back to soNone, so the next synchronous call starts with no request
			// pending.
			FSyncRequest = TElSftpOperation.soNone;
			FSyncRequestComplete = FSyncRequest;
			if (FLastSyncError != 0) {
				result = false;
				return result;
			}
		}
		
		result = true;
		return result;
	}
	
	public final void makeDirectorySync(String APath, TElSftpFileAttributes Attrs) {
		if (!getSynchronousMode()) {
			throw new EElSFTPError(120848, "SFTP Client is not in synchronous mode", ((byte)(0)));
		}
		
		// The error is cleared first, so a code left by an earlier operation is not raised as this
		// call's failure.
		FLastSyncError = 0;
		if (!makeDirectory(APath, Attrs)) {
			throw new EElSFTPError(FLastSyncError, FLastSyncComment, ((byte)(0)));
		}
	}
	
	public final boolean makeTempFolder() {
		boolean result = false;
		// The extension request carries an empty payload.
		result = extensionCmd(SBUtils.stringOfBytes(SBSftpCommon.SSH_EXT_MAKE_TEMP_FOLDER), SBUtils.emptyArray());
		return result;
	}
	
	public final void makeTempFolderSync() {
		if (!getSynchronousMode()) {
			throw new EElSFTPError(120848, "SFTP Client is not in synchronous mode", ((byte)(0)));
		}
		
		FLastSyncError = 0;
		if (!makeTempFolder()) {
			throw new EElSFTPError(FLastSyncError, FLastSyncComment, ((byte)(0)));
		}
	}
	
	public final boolean open() {
		boolean result = false;
		
		// The license check runs before anything else, so an unlicensed package throws before any
		// traffic is sent.
		SBUtils.checkLicenseKey();
		if (SBUtils.swSLicenseKeySet() && !SBUtils.swSPackageIncluded(15)) {
			throw new EElLicenseError("Your ObnoRix license key doesn't enable the requested functionality. Please check if you have a license for the components that you are trying to use.");
		}
		
		// open works only in synchronous mode and only on an active connection. Both checks report
		// through doError and return false instead of throwing.
		if (!getSynchronousMode()) {
			doError(120848, "SFTP Client is not in synchronous mode");
			result = false;
			return result;
		}
		
		if (getActive()) {
			openInternal();
			FSyncRequest = TElSftpOperation.soVersion;
			while (FSyncRequest.fpcOrdinal() != FSyncRequestComplete.fpcOrdinal()) {
				if (!getMessageLoop().invoke()) {
					break;
				}
				
				SBThreading.sleep(0);
			}
			
			FSyncRequest = TElSftpOperation.soNone;
			FSyncRequestComplete = FSyncRequest;
			// Code 119809 counts as a successful open, the same as 0.
			result = ((FLastSyncError == 0) || (FLastSyncError == 119809));
			return result;
			
		}
		else {
			doError(120849, "SFTP component not connected");
			result = false;
			return result;
		}
	}
	
	public final boolean openDirectory(String APath) {
		boolean result = false;
		if (!getActive()) {
			doError(120849, "SFTP component not connected");
			result = false;
			return result;
		}
		
		sendOpenDir(encodeString(APath));
		if (getSynchronousMode()) {
			FSyncRequest = TElSftpOperation.soOpenDirectory;
			while (FSyncRequest.fpcOrdinal() != FSyncRequestComplete.fpcOrdinal()) {
				if (!getMessageLoop().invoke()) {
					break;
				}
				
				SBThreading.sleep(0);
			}
			
			FSyncRequest = TElSftpOperation.soNone;
			FSyncRequestComplete = FSyncRequest;
			if (FLastSyncError != 0) {
				result = false;
				return result;
			}
		}
		
		result = true;
		return result;
	}
	
	public final byte[] openDirectorySync(String APath) {
		byte[] result = SBUtils.emptyArray();
		if (!getSynchronousMode()) {
			throw new EElSFTPError(120848, "SFTP Client is not in synchronous mode", ((byte)(0)));
		}
		
		FLastSyncError = 0;
		if (!openDirectory(APath)) {
			throw new EElSFTPError(FLastSyncError, FLastSyncComment, ((byte)(0)));
		}
		
		// This is the handle stored by the reply handler during the wait in openDirectory.
		result = FLastSyncHandle;
		return result;
	}
	
	/**
	 * State is reset before FXP_INIT is sent, so nothing from an earlier session mixes with the
	 * new version negotiation. The new-line convention defaults to CRLF.
	 */
	public final void openInternal() {
		reset();
		SBRandom.sbRndSeed(SBUtils.emptyArray());
		FNewLineConvention = TByteArrayConst.assign_2(SBConstants.CRLFByteArray);
		sendFxpInit();
	}
	
	public final TElSftpStream openStream(String AFileName, int OpenMode) {
		TElSftpStream result = null;
		result = new TElSftpStream(this, AFileName, OpenMode);
		return result;
	}
	
	public final void openSync() {
		if (!getSynchronousMode()) {
			throw new EElSFTPError(120848, "SFTP Client is not in synchronous mode", ((byte)(0)));
		}
		
		FLastSyncError = 0;
		if (!open()) {
			throw new EElSFTPError(FLastSyncError, FLastSyncComment, ((byte)(0)));
		}
	}
	
	public final void parseAttrs(byte[] AData, int ADataLen) {
		int ReqID = 0;
		byte[] Payload = new byte[0];
		TElSftpFileAttributes Attributes = null;
		int PayloadLen = 0;
		TSBSftpRequestInfo[] Request = new TSBSftpRequestInfo[1];
		boolean SendOK = false;
		try {
			{
				TElDumper dumperTempVar = SBDumper.Dumper;
				if (dumperTempVar != null) {
					if (dumperTempVar.getLevel().fpcOrdinal() != 0) {
						SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SFTP", "SBSftp", "TElSFTPClient", "ParseAttrs", "");
					}
				}
			}
			
			SendOK = true;
			Attributes = new TElSftpFileAttributes();
			try {
				ReqID = SBSSHUtils.readLength(AData, 0, ADataLen);
				// Payload gets ADataLen bytes, but only the ADataLen - 4 bytes after the request
				// id are copied in and parsed.
				Payload = (byte[]) ArrayHelper.setLength(Payload, new byte[ADataLen], false, true);
				// the attributes follow the 4-byte request id
				PayloadLen = ADataLen - 4;
				SBBufferUtils.sbMove(AData, 4, Payload, 0, PayloadLen);
				parseFileAttributes(Payload, PayloadLen, Attributes);
			}
			
			catch (Exception E) {
				SendOK = false;
				// The default handler decides whether the exception propagates. Otherwise the
				// packet is reported as invalid and both the SFTP session and the tunnel
				// connection are closed.
				if (SBBaseClasses.defaultExceptionHandler(E, getInternalObjectID())) {
					throw E;
				}
				else {
					doError(120842, "Invalid Packet");
					doCloseConnection();
					FTunnelConnection.close(false);
				}
			}
			
			if (SendOK) {
				// The pending request for ReqID is removed and its info freed, so the same id is
				// never matched twice.
				popRequest(ReqID, Request);
				Object[] localArray = {Request[0]};
				SBUtils.freeAndNil(localArray);
				Request[0] = (TSBSftpRequestInfo)localArray[0];
				// The event fires only when a handler is assigned. The attributes are freed either
				// way.
				if (FOnFileAttributes.method.b != null) {
					FOnFileAttributes.invoke(TElSftpClient.this, Attributes);
				}
				
			}
			
			if (SendOK) {
				// The synchronous wait in callers such as makeDirectory ends only when this makes
				// FSyncRequestComplete equal FSyncRequest. A packet that fails to parse never
				// signals completion.
				FSyncRequestComplete = FSyncRequest;
			}
			
		}
		
		finally {
			// Attributes is freed here, after FOnFileAttributes has returned, so a handler must
			// copy any values it needs and must not keep the object itself.
			Object[] localArray = {Attributes};
			SBUtils.freeAndNil(localArray);
			Attributes = (TElSftpFileAttributes)localArray[0];
			byte[][] localArray0 = new byte[1][];
			ArrayHelper.initByteArray(localArray0, 0);
			localArray0[0] = Payload;
			SBUtils.releaseArray(localArray0);
		}
	}
	
	public final void parseData(byte[] APacket, int ALen) {
		TSBSftpRequestInfo[] Request = new TSBSftpRequestInfo[1];
		int Id = 0;
		int dataID = 0;
		{
			TElDumper dumperTempVar = SBDumper.Dumper;
			if (dumperTempVar != null) {
				if (dumperTempVar.getLevel().fpcOrdinal() != 0) {
					String[] message = new String[1];
					ArrayHelper.initString(message, 0);
					message[0] = "";
					ArrayHelper.concat("Length: ", SBStrUtils.intToStr(ALen), message);
					SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SFTP", "SBSftp", "TElSFTPClient", "ParseData", message[0]);
				}
			}
		}
		
		try {
			// Each packet starts with a 4-byte request id followed by a 4-byte data id. A header
			// that cannot be read closes the connection without popping any request.
			Id = SBSSHUtils.readLength(APacket, 0, ALen);
			dataID = SBSSHUtils.readLength(APacket, 4, ALen);
		}
		
		catch (Exception E) {
			if (SBBaseClasses.defaultExceptionHandler(E, getInternalObjectID())) {
				throw E;
			}
			else {
				doError(120842, "Invalid Packet");
				doCloseConnection();
				FTunnelConnection.close(false);
			}
			
			return;
		}
		
		// The request entry is removed and freed before the data reaches a transfer manager, so it
		// is matched by Id alone.
		popRequest(Id, Request);
		Object[] localArray = {Request[0]};
		SBUtils.freeAndNil(localArray);
		Request[0] = (TSBSftpRequestInfo)localArray[0];
		// The write side of FTransferCS is held while the transfer list is walked. The finally
		// block releases it even when the loop returns early.
		FTransferCS.waitToWrite();
		try {
			for(int i = 0; i <= FTransfers.getCount() - 1; ++i) {
				// Data starts at offset 8, after the request id and the data id. The first
				// transfer manager whose processData returns true takes the packet and ends the
				// search. If none claims it, the data is dropped.
				if (((TElSftpTransferManager)FTransfers.getItem(i)).processData(Id, APacket, 8, dataID)) {
					return;
				}
			}
			
		}
		
		finally {
			FTransferCS.done();
		}
	}
}
