package obnorix.SFTPClient;

import runtime.ArrayHelper;

import obnorix.Base.ArrayList;
import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBThreading;
import obnorix.Base.SBUtils;
import obnorix.Base.TElDumper;
import obnorix.Base.TSBBaseObject;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.SFTPCommon.EElSFTPError;
import obnorix.SFTPCommon.SBSftpCommon;
import obnorix.SFTPCommon.TElSftpCheckFileExtension;
import obnorix.SFTPCommon.TElSftpExtendedProperties;
import obnorix.SFTPCommon.TElSftpFileAttributes;
import obnorix.SFTPCommon.TElSftpOperation;
import obnorix.SFTPCommon.TElSftpRemovalManager;
import obnorix.SFTPCommon.TSBSftpExtendedAttribute;
import obnorix.SFTPCommon.TSBSftpRequestInfo;
import obnorix.SSHCommon.SBSSHUtils;

public class TElSftpClient extends TSBBaseObject
{
	protected byte[] FDataSpool;

	protected int FInBufferIndex;

	protected String FLastSyncComment;

	protected int FLastSyncError;
	protected int FSFTPVersion;
	protected TElSftpOperation FSyncRequestComplete;
	protected int FSftpBufferSize = 128 * 1024;
	protected byte[] FOutBuffer, FInBuffer;
	protected ArrayList FRequests;
	protected ArrayList FOpenRequests;
	protected ArrayList FTextHandles;
	protected int FCurrentID;
	protected ArrayList FSFTPExt;
	protected short FVersions;
	protected boolean FUseUTF8;
	protected String FRemoteCharset;
	protected TElSftpExtendedProperties FExtendedProperties;
	protected short FSelectedVersion;
	protected boolean FOpenSSHServer;
	protected boolean FFSecureServer;
	protected boolean FWSFTPServer5OrHigher;
	protected boolean FSSHDServer;
	protected boolean FChaseHPServer;
	protected boolean FGoAnywhere6Server;
	protected TElSftpRemovalManager FRemovalManager;
	protected int FLastReadCount;
	protected TElSftpOperation FSyncRequest;

	public final boolean requestAttributes(String fileName, boolean followSymLink)
	{
		boolean result = false;
		if (!getActive()) {
			doError(6, "SFTP component not connected");
			return result;
		}

		byte[] pathBytes = encodeString(fileName);

		// Without following links, LSTAT reports on the link itself, while STAT reports on its
		// target.
		if (!followSymLink) {
			sendLStat(pathBytes);
		} else {
			sendStat(pathBytes);
		}

		if (getSynchronousMode()) {
			FSyncRequest = TElSftpOperation.soRequestAttributes;
			// Spins until FSyncRequestComplete matches the pending operation. It stops early if
			// the message loop returns false, and sleep(0) yields between polls.
			while ((FSyncRequest.fpcOrdinal() != FSyncRequestComplete.fpcOrdinal() ? 1 : 0) != 0) {
				if (!getMessageLoop().invoke()) {
					break;
				}

				SBThreading.sleep(0);
			}

			// Both markers go back to soNone so the next synchronous call starts from a clean
			// state.
			FSyncRequestComplete = FSyncRequest = TElSftpOperation.soNone;

			// In synchronous mode a nonzero error recorded while waiting makes the call return
			// false.
			if (FLastSyncError != 0)
				return result;
		}

		result = true;
		return result;
	}

	public final boolean requestAttributes(byte[] handle)
	{
		boolean result = false;
		if (!getActive()) {
			doError(6, "SFTP component not connected");
			return result;
		}

		sendFStat(handle);

		if (getSynchronousMode()) {
			FSyncRequest = TElSftpOperation.soRequestAttributes;
			while ((FSyncRequest.fpcOrdinal() != FSyncRequestComplete.fpcOrdinal() ? 1 : 0) != 0) {
				if (!getMessageLoop().invoke()) {
					break;
				}

				SBThreading.sleep(0);
			}

			FSyncRequestComplete = FSyncRequest = TElSftpOperation.soNone;

			if (FLastSyncError != 0)
				return result;
		}

		result = true;
		return result;
	}

	public final void requestAttributesSync(String fileName, boolean followSymLink)
	{
		// Only synchronous mode waits for the reply, so in any other mode the call is refused
		// before anything is sent.
		if (!getSynchronousMode())
			throw new EElSFTPError(-1, "SFTP Client is not in synchronous mode", (byte) 0);

		// The error is cleared first so that a code left by an earlier call cannot make this one
		// throw.
		FLastSyncError = 0;
		if (!requestAttributes(fileName, followSymLink))
			throw new EElSFTPError(FLastSyncError, FLastSyncComment, (byte) 0);
	}

	public final void requestAttributesSync(byte[] handle)
	{
		if (!getSynchronousMode())
			throw new EElSFTPError(-1, "SFTP Client is not in synchronous mode", (byte) 0);

		FLastSyncError = 0;
		if (!requestAttributes(handle))
			throw new EElSFTPError(FLastSyncError, FLastSyncComment, (byte) 0);
	}

	public final boolean requestFileHash(String fileName, long offset, long size, int blockSize)
	{
		return requestFileHash(fileName, offset, size, blockSize, "");
	}

	public final boolean requestFileHash(String fileName, long offset, long size, int blockSize, String algorithms)
	{
		TElSftpCheckFileExtension ext = new TElSftpCheckFileExtension();
		ext.setUseUTF8(FUseUTF8);
		ext.setRemoteCharset(FRemoteCharset);
		ext.setName(fileName);
		ext.setStartOffset(offset);
		ext.setDataLength(size);
		ext.setBlockSize(blockSize);

		// An empty algorithm list leaves the extension's own hash list in place.
		if (!SBStrUtils.stringIsEmpty(algorithms)) {
			ext.setHashAlgorithms(algorithms);
		}

		ext.saveToBuffer();
		// extData is read before the extension object is freed, and ext is taken back from extRef
		// after freeAndNil.
		byte[] extData = ext.getExtData();
		Object[] extRef = {ext};
		SBUtils.freeAndNil(extRef);
		ext = (TElSftpCheckFileExtension) extRef[0];

		try {
			return extensionCmd(SBUtils.stringOfBytes(SBSftpCommon.SSH_EXT_CHECK_FILE_NAME), extData);
		} finally {
			// extData is released after extensionCmd, whether it returns or throws.
			byte[][] extDataRef = new byte[1][];
			ArrayHelper.initByteArrays(extDataRef, 0);
			extDataRef[0] = extData;
			SBUtils.releaseArray(extDataRef);
		}
	}

	public final boolean requestFileHashByHandle(byte[] handle, long offset, long size, int blockSize)
	{
		return requestFileHashByHandle(handle, offset, size, blockSize, "");
	}

	public final boolean requestFileHashByHandle(byte[] handle, long offset, long size, int blockSize, String algorithms)
	{
		// Unlike the name variant, no UTF-8 or charset setting is applied, because only the raw
		// handle bytes are stored.
		TElSftpCheckFileExtension ext = new TElSftpCheckFileExtension();
		ext.setHandle(handle);
		ext.setStartOffset(offset);
		ext.setDataLength(size);
		ext.setBlockSize(blockSize);

		if (!SBStrUtils.stringIsEmpty(algorithms))
			ext.setHashAlgorithms(algorithms);

		ext.saveToBuffer();
		byte[] extData = ext.getExtData();
		Object[] extRef = {ext};
		SBUtils.freeAndNil(extRef);
		ext = (TElSftpCheckFileExtension) extRef[0];

		try {
			return extensionCmd(SBUtils.stringOfBytes(SBSftpCommon.SSH_EXT_CHECK_FILE_HANDLE), extData);
		} finally {
			byte[][] extDataRef = new byte[1][];
			ArrayHelper.initByteArrays(extDataRef, 0);
			extDataRef[0] = extData;
			SBUtils.releaseArray(extDataRef);
		}
	}

	public final void requestFileHashByHandleSync(byte[] handle, long offset, long size, int blockSize)
	{
		requestFileHashByHandleSync(handle, offset, size, blockSize, "");
	}

	public final void requestFileHashByHandleSync(byte[] handle, long offset, long size, int blockSize, String algorithms)
	{
		if (!getSynchronousMode())
			throw new EElSFTPError(-1, "SFTP Client is not in synchronous mode", (byte) 0);

		FLastSyncError = 0;
		if (!requestFileHashByHandle(handle, offset, size, blockSize, algorithms))
			throw new EElSFTPError(FLastSyncError, FLastSyncComment, (byte) 0);
	}

	public final void requestFileHashSync(String fileName, long offset, long size, int blockSize)
	{
		requestFileHashSync(fileName, offset, size, blockSize, "");
	}

	public final void requestFileHashSync(String fileName, long offset, long size, int blockSize, String algorithms)
	{
		if (!getSynchronousMode())
			throw new EElSFTPError(-1, "SFTP Client is not in synchronous mode", (byte) 0);

		FLastSyncError = 0;

		if (!requestFileHash(fileName, offset, size, blockSize, algorithms))
			throw new EElSFTPError(FLastSyncError, FLastSyncComment, (byte) 0);
	}

	public final boolean requestTempFolder()
	{
		return extensionCmd(SBUtils.stringOfBytes(SBSftpCommon.SSH_EXT_GET_TEMP_FOLDER), SBUtils.emptyArray());
	}

	public final void requestTempFolderSync()
	{
		if (!getSynchronousMode())
			throw new EElSFTPError(-1, "SFTP Client is not in synchronous mode", (byte) 0);

		FLastSyncError = 0;
		if (!requestTempFolder())
			throw new EElSFTPError(FLastSyncError, FLastSyncComment, (byte) 0);
	}

	public final void reset()
	{
		// Both buffers are resized to FSftpBufferSize, 131072 bytes by default.
		FOutBuffer = (byte[])ArrayHelper.resize(FOutBuffer, new byte[FSftpBufferSize], false, true);
		FInBuffer = (byte[])ArrayHelper.resize(FInBuffer, new byte[FSftpBufferSize], false, true);
		{
			// Every request object is freed before the list is cleared, so no record outlives the
			// reset.
			int stop = FRequests.getCount() - 1;
			if (stop >= 0) {
				int index = -1;
				do {
					++index;
					Object[] requestRef = {(TSBSftpRequestInfo) FRequests.getItem(index)};
					SBUtils.freeAndNil(requestRef);
				} while (stop > index);
			}
		}

		FRequests.clear();
		{
			int stop = FSFTPExt.getCount() - 1;
			if (stop >= 0) {
				int index = -1;
				do {
					++index;
					((TSBSftpExtendedAttribute) FSFTPExt.getItem(index)).Free();
				} while (stop > index);
			}
		}

		FSFTPExt.clear();
		{
			// The removal manager exists only sometimes, so it is freed only when present.
			if (FRemovalManager != null) {
				Object[] managerRef = {FRemovalManager};
				SBUtils.freeAndNil(managerRef);
				FRemovalManager = (TElSftpRemovalManager) managerRef[0];
			}
		}

		FOpenRequests.clear();
		FTextHandles.clear();
		FCurrentID = 0;
		// The negotiated state drops back to version 1 with no server-specific flags until a new
		// handshake.
		FSelectedVersion = 1;
		FOpenSSHServer = false;
		FFSecureServer = false;
		FWSFTPServer5OrHigher = false;
		FSSHDServer = false;
		FChaseHPServer = false;
		FGoAnywhere6Server = false;
		FLastReadCount = 0;
		FInBufferIndex = 0;
		FDataSpool = new byte[0];
		clearTransfers();
		FLastSyncError = 0;
		FLastSyncComment = "";
		// Making the two markers equal means any wait loop comparing them ends at once.
		FSyncRequestComplete = FSyncRequest;
	}

	public final void sendBlock(byte[] handle, long offset, long dataRemaining, int size)
	{
		int real_size;
		byte[] data;

		// The size passes through fileOpenAccessToUInt32 before it becomes the 32-bit length
		// field.
		real_size = SBSftpCommon.fileOpenAccessToUInt32(size);

		int ptr = 0;
		byte[] currentIDArr = SBUtils.getBytes32(FCurrentID);
		byte[] handleStr = SBSSHUtils.writeString(handle, false);
		byte[] offsetArr = SBUtils.getBytes64(offset);
		byte[] remainingArr = SBUtils.getBytes64(dataRemaining);
		byte[] sizeArr = SBUtils.getBytes32(real_size);
		byte[][] parts = new byte[5][];
		ArrayHelper.initByteArrays(parts, 0);
		parts[0] = currentIDArr;
		parts[1] = handleStr;
		parts[2] = offsetArr;
		parts[3] = remainingArr;
		parts[4] = sizeArr;
		// Payload layout is the id (4 bytes), the handle string, the offset (8), the data
		// remaining (8) and the size (4).
		data = SBUtils.sbConcatMultipleArrays(parts);

		byte[][] currentIDRef = new byte[1][];
		ArrayHelper.initByteArrays(currentIDRef, 0);
		currentIDRef[0] = currentIDArr;
		SBUtils.releaseArray(currentIDRef);
		byte[][] handleRef = new byte[1][];
		ArrayHelper.initByteArrays(handleRef, 0);
		handleRef[0] = handleStr;
		SBUtils.releaseArray(handleRef);
		byte[][] offsetRef = new byte[1][];
		ArrayHelper.initByteArrays(offsetRef, 0);
		offsetRef[0] = offsetArr;
		SBUtils.releaseArray(offsetRef);
		byte[][] remainingRef = new byte[1][];
		ArrayHelper.initByteArrays(remainingRef, 0);
		remainingRef[0] = remainingArr;
		SBUtils.releaseArray(remainingRef);
		byte[][] sizeRef = new byte[1][];
		ArrayHelper.initByteArrays(sizeRef, 0);
		sizeRef[0] = sizeArr;
		SBUtils.releaseArray(sizeRef);

		// The payload starts at offset 5, leaving room for the 4-byte length and 1-byte type that
		// begin every SFTP packet. Only the payload size is passed on, and the payload must fit in
		// FSftpBufferSize - 5 bytes.
		SBUtils.sbMove(data, 0, FOutBuffer, 5, (data != null ? data.length : 0));
		ptr = (data != null ? data.length : 0);
		byte[][] dataRef = new byte[1][];
		ArrayHelper.initByteArrays(dataRef, 0);
		dataRef[0] = data;
		SBUtils.releaseArray(dataRef);
		// SSH_FXP_BLOCK
		sendOnTransportLayer(ptr, (byte) 22);
	}

	public final void sendClose(byte[] handle)
	{
		int msgSize;
		TElDumper dmp;
		byte[] currentIDArr = SBUtils.getBytes32(FCurrentID);
		byte[] handleStr = SBSSHUtils.writeString(handle, false);
		byte[] data = SBUtils.sbConcatArrays(currentIDArr, handleStr);
		byte[][] currentIDRef = new byte[1][];
		ArrayHelper.initByteArrays(currentIDRef, 0);
		currentIDRef[0] = currentIDArr;
		SBUtils.releaseArray(currentIDRef);
		byte[][] handleRef = new byte[1][];
		ArrayHelper.initByteArrays(handleRef, 0);
		handleRef[0] = handleStr;
		SBUtils.releaseArray(handleRef);
		dmp = SBDumper.Dumper;
		if (dmp != null) {
			// Logging happens only when a dumper is installed and its level is not the first
			// (zero) level.
			if (dmp.getLevel().fpcOrdinal() != 0) {
				String[] strArr = new String[1];
				ArrayHelper.initStrings(strArr, 0);
				strArr[0] = "";
				ArrayHelper.assignConcat(strArr, "Handle: ", SBUtils.binaryToString(handle));
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "SFTP", "SBSftp", "TElSFTPClient", "SendClose", strArr[0]);
			}
		}

		SBUtils.sbMove(data, 0, FOutBuffer, 5, (data != null ? data.length : 0));
		msgSize = (data != null ? data.length : 0);
		byte[][] dataRef = new byte[1][];
		ArrayHelper.initByteArrays(dataRef, 0);
		dataRef[0] = data;
		SBUtils.releaseArray(dataRef);
		// SSH_FXP_CLOSE
		sendOnTransportLayer(msgSize, (byte) 4);
	}

	public final void sendExtended(byte[] extendedRequest, byte[] extensionData)
	{
		int msgSize;

		byte[] id = SBUtils.getBytes32(FCurrentID);
		byte[] extName = SBSSHUtils.writeString(extendedRequest, false);

		byte[] data1 = SBUtils.sbConcatArrays(id, extName);
		SBUtils.sbMove(data1, 0, FOutBuffer, 5, (data1 != null ? data1.length : 0));
		msgSize = (data1 != null ? data1.length : 0);
		// With empty extension data, the message holds only the id and the name string.
		if ((extensionData != null ? extensionData.length : 0) > 0) {
			SBUtils.sbMove(extensionData, 0, FOutBuffer, 5 + (data1 != null ? data1.length : 0), (extensionData != null ? extensionData.length : 0));
			msgSize += (extensionData != null ? extensionData.length : 0);
		}

		byte[][] dataRef = new byte[1][];
		ArrayHelper.initByteArrays(dataRef, 0);
		dataRef[0] = data1;
		SBUtils.releaseArray(dataRef);
		// The id written into the packet is kept so that this packet's request record can be found
		// after sending. The record is popped, tagged with the extension name and pushed back, so
		// the reply can be matched to its extension.
		int requestID = FCurrentID;
		// SSH_FXP_EXTENDED (200)
		sendOnTransportLayer(msgSize, (byte) -56);
		//save request info
		TSBSftpRequestInfo[] requestRef = new TSBSftpRequestInfo[1];
		popRequest(requestID, requestRef);
		TSBSftpRequestInfo request = requestRef[0];
		request.ExtType = SBUtils.stringOfBytes(extendedRequest);
		pushRequest(request);
	}

	public final void sendFSetStat(byte[] fileHandle, TElSftpFileAttributes attrs)
	{
		int size;
		TElDumper dmp;
		byte[] currentIDArr = SBUtils.getBytes32(FCurrentID);
		byte[] handleStr = SBSSHUtils.writeString(fileHandle, false);
		// Attributes are encoded for the negotiated FSFTPVersion, so the same object can produce
		// different bytes on different versions.
		byte[] attrsArr = attrs.saveToBuffer(FSFTPVersion);
		byte[] data = SBUtils.sbConcatArrays(currentIDArr, handleStr, attrsArr);
		byte[][] attrsRef = new byte[1][];
		ArrayHelper.initByteArrays(attrsRef, 0);
		attrsRef[0] = attrsArr;
		SBUtils.releaseArray(attrsRef);
		byte[][] currentIDRef = new byte[1][];
		ArrayHelper.initByteArrays(currentIDRef, 0);
		currentIDRef[0] = currentIDArr;
		SBUtils.releaseArray(currentIDRef);
		byte[][] handleRef = new byte[1][];
		ArrayHelper.initByteArrays(handleRef, 0);
		handleRef[0] = handleStr;
		SBUtils.releaseArray(handleRef);
		dmp = SBDumper.Dumper;
		if (dmp != null) {
			if (dmp.getLevel().fpcOrdinal() != 0) {
				String[] strArr = new String[1];
				ArrayHelper.initStrings(strArr, 0);
				strArr[0] = "";
				ArrayHelper.assignConcat(strArr, "Handle: ", SBUtils.binaryToString(fileHandle));
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "SFTP", "SBSftp", "TElSFTPClient", "SendFSetStat", strArr[0]);
			}
		}

		SBUtils.sbMove(data, 0, FOutBuffer, 5, (data != null ? data.length : 0));
		size = (data != null ? data.length : 0);
		byte[][] dataRef = new byte[1][];
		ArrayHelper.initByteArrays(dataRef, 0);
		dataRef[0] = data;
		SBUtils.releaseArray(dataRef);
		// SSH_FXP_FSETSTAT
		sendOnTransportLayer(size, (byte) 10);
	}

	public final void sendFStat(byte[] fileHandle)
	{
		int size;
		TElDumper dmp;
		byte[] reqAttrArray;

		byte[] currentIDArr = SBUtils.getBytes32(FCurrentID);
		byte[] handleStr = SBSSHUtils.writeString(fileHandle, false);
		int version = FSFTPVersion;
		byte[] data;
		// unsigned comparison: protocol versions up to 3 send no attribute flags
		if ((0x80000000 ^ version) <= 0x80000003) {
			// Flipping the sign bit makes the signed comparison act as an unsigned one. Version 3
			// gives 0x80000003, which is not greater, so no flags are sent. Version 4 gives
			// 0x80000004, which is greater, so flags are sent. Version 0 becomes the smallest
			// value, and -1 (0xFFFFFFFF) becomes the largest.
			data = SBUtils.sbConcatArrays(currentIDArr, handleStr);
		} else {
			// From version 4 on, a 32-bit attribute-flags word follows the handle, chosen per
			// version by the extended properties.
			int flags = FExtendedProperties.requestAttributesByVersion(version);
			reqAttrArray = SBUtils.getBytes32(flags);
			data = SBUtils.sbConcatArrays(currentIDArr, handleStr, reqAttrArray);
			byte[][] reqAttrRef = new byte[1][];
			ArrayHelper.initByteArrays(reqAttrRef, 0);
			reqAttrRef[0] = reqAttrArray;
			SBUtils.releaseArray(reqAttrRef);
		}

		byte[][] currentIDRef = new byte[1][];
		ArrayHelper.initByteArrays(currentIDRef, 0);
		currentIDRef[0] = currentIDArr;
		SBUtils.releaseArray(currentIDRef);
		byte[][] handleRef = new byte[1][];
		ArrayHelper.initByteArrays(handleRef, 0);
		handleRef[0] = handleStr;
		SBUtils.releaseArray(handleRef);
		dmp = SBDumper.Dumper;
		if (dmp != null) {
			if (dmp.getLevel().fpcOrdinal() != 0) {
				String[] strArr = new String[1];
				ArrayHelper.initStrings(strArr, 0);
				strArr[0] = "";
				ArrayHelper.assignConcat(strArr, "Handle: ", SBUtils.binaryToString(fileHandle));
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "SFTP", "SBSftp", "TElSFTPClient", "SendFStat", strArr[0]);
			}
		}

		SBUtils.sbMove(data, 0, FOutBuffer, 5, (data != null ? data.length : 0));
		size = (data != null ? data.length : 0);
		byte[][] dataRef = new byte[1][];
		ArrayHelper.initByteArrays(dataRef, 0);
		dataRef[0] = data;
		SBUtils.releaseArray(dataRef);
		// SSH_FXP_FSTAT
		sendOnTransportLayer(size, (byte) 8);
	}

	public final void sendFxpInit()
	{
		TElDumper dmp;

		dmp = SBDumper.Dumper;
		if (dmp != null) {
			if (dmp.getLevel().fpcOrdinal() != 0) {
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "SFTP", "SBSftp", "TElSFTPClient", "SendFxpInit", "");
			}
		}

		// The payload is a 4-byte big-endian version with no request id. The highest flag set
		// wins: 0x40 gives 6, 0x20 gives 5, 0x10 gives 4, and anything else gives 3. For example,
		// FVersions 0x0030 sends 5.
		FOutBuffer[5] = 0;
		FOutBuffer[6] = 0;
		FOutBuffer[7] = 0;
		if ((short) (FVersions & 0x0040) != 0)
			FOutBuffer[8] = 6;
		else if ((short) (FVersions & 0x0020) != 0)
			FOutBuffer[8] = 5;
		else if ((short) (FVersions & 0x0010) != 0)
			FOutBuffer[8] = 4;
		else
			FOutBuffer[8] = 3;
		// SSH_FXP_INIT
		sendOnTransportLayer(4, (byte) 1);
	}

	public final void sendLStat(byte[] fileName)
	{
		int size;
		TElDumper dmp;
		byte[] reqAttrArray;
		byte[] currentIDArr = SBUtils.getBytes32(FCurrentID);
		byte[] pathStr = SBSSHUtils.writeString(fileName, false);
		int version = FSFTPVersion;
		byte[] data;
		// unsigned comparison: protocol versions up to 3 send no attribute flags
		if ((0x80000000 ^ version) <= 0x80000003) {
			// The same unsigned test as in sendFStat: versions 0 to 3 send only the id and the
			// path, and every other value appends the flags word.
			data = SBUtils.sbConcatArrays(currentIDArr, pathStr);
		} else {
			int flags = FExtendedProperties.requestAttributesByVersion(version);
			reqAttrArray = SBUtils.getBytes32(flags);
			data = SBUtils.sbConcatArrays(currentIDArr, pathStr, reqAttrArray);
			byte[][] reqAttrRef = new byte[1][];
			ArrayHelper.initByteArrays(reqAttrRef, 0);
			reqAttrRef[0] = reqAttrArray;
			SBUtils.releaseArray(reqAttrRef);
		}

		byte[][] currentIDRef = new byte[1][];
		ArrayHelper.initByteArrays(currentIDRef, 0);
		currentIDRef[0] = currentIDArr;
		SBUtils.releaseArray(currentIDRef);
		byte[][] pathRef = new byte[1][];
		ArrayHelper.initByteArrays(pathRef, 0);
		pathRef[0] = pathStr;
		SBUtils.releaseArray(pathRef);
		dmp = SBDumper.Dumper;
		if (dmp != null) {
			if (dmp.getLevel().fpcOrdinal() != 0) {
				String[] strArr = new String[1];
				ArrayHelper.initStrings(strArr, 0);
				strArr[0] = "";
				ArrayHelper.assignConcat(strArr, "Path: ", SBStrUtils.utf8ToStr(fileName));
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "SFTP", "SBSftp", "TElSFTPClient", "SendLStat", strArr[0]);
			}
		}

		SBUtils.sbMove(data, 0, FOutBuffer, 5, (data != null ? data.length : 0));
		size = (data != null ? data.length : 0);
		byte[][] dataRef = new byte[1][];
		ArrayHelper.initByteArrays(dataRef, 0);
		dataRef[0] = data;
		SBUtils.releaseArray(dataRef);
		// SSH_FXP_LSTAT
		sendOnTransportLayer(size, (byte) 7);
	}

}
