package obnorix.SFTPClient;
import runtime.ArrayHelper;

import obnorix.Base.ArrayList;
import obnorix.Base.SBConstants;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBThreading;
import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;
import obnorix.Base.TNotifyEvent;
import obnorix.Base.TPlConverter;
import obnorix.Base.TSBBaseObject;
import obnorix.SFTPCommon.EElSFTPError;
import obnorix.SFTPCommon.SBSftpCommon;
import obnorix.SFTPCommon.TElSftpCopyDataExtension;
import obnorix.SFTPCommon.TElSftpCopyFileExtension;
import obnorix.SFTPCommon.TElSftpOperation;
import obnorix.SFTPCommon.TElSftpRemovalManager;
import obnorix.SFTPCommon.TElSftpTransferManager;
import obnorix.SFTPCommon.TSBSftpErrorEvent;
import obnorix.SFTPCommon.TSBSftpFileOpenEvent;
import obnorix.SFTPCommon.TSBSftpSuccessEvent;
import obnorix.SFTPCommon.TSBSftpTextHandleInfo;
import obnorix.SSHCommon.SBSSHCommon;
import obnorix.SSHCommon.TElSSHTunnelConnection;

/*
 * SFTP client: handle operations (block, close, create file, links), extension
 * commands, text handle writes, and the event and sync helpers that go with them.
 */
public class TElSftpClient extends TSBBaseObject  {


	protected TNotifyEvent FOnOpenConnection = new TNotifyEvent();

	protected String FLastSyncComment;

	protected TSBSftpFileOpenEvent FOnOpenFile = new TSBSftpFileOpenEvent();

	protected TSBSftpErrorEvent FOnError = new TSBSftpErrorEvent();

	protected int FLastSyncError;

	protected byte[] FLastSyncHandle;

	protected TSBSftpSuccessEvent FOnSuccess = new TSBSftpSuccessEvent();

	protected int FSFTPVersion;

	/**
	 * Synchronous calls wait while FSyncRequest and FSyncRequestComplete differ. A handler ends
	 * the wait by copying FSyncRequest into FSyncRequestComplete, and the caller then resets both
	 * to soNone.
	 */
	protected TElSftpOperation FSyncRequest;

	protected TNotifyEvent FOnCloseConnection = new TNotifyEvent();

	protected TElSftpOperation FSyncRequestComplete;

	protected boolean FSynchronousMode;

	protected TElSSHTunnelConnection FTunnelConnection;

	protected ArrayList FTextHandles;

	protected boolean FActive;

	protected boolean FUseUTF8;

	protected String FRemoteCharset;

	protected ArrayList FTransfers;

	protected TElSftpRemovalManager FRemovalManager;

	protected TPlConverter FRemoteEncodingToLocal;

	protected TPlConverter FRemoteEncodingFromLocal;


	/**
	 * Append count bytes from data, starting at index, to the decoded cache of the first text
	 * handle whose bytes equal handle. If no handle matches, nothing changes.
	 */
	public final void appendToTextHandleDecodedCache(byte[] handle, byte[] data, int index, int count)
	{
		int I;
		TSBSftpTextHandleInfo thi;
		{
			I = -1;
			for (;(FTextHandles.getCount() - 1) >= ++I;)
			{
				if (!SBUtils.compareContent(handle, ((TSBSftpTextHandleInfo)(FTextHandles.getItem(I))).Handle))
				{
					continue;
				}
				thi = ((TSBSftpTextHandleInfo)(FTextHandles.getItem(I)));
				int[] tmp_1 = new int[1];
				// Old cache length; for example, a 4-byte cache plus count 3 grows to 7, and the
				// new bytes land at 4 to 6.
				tmp_1[0] = (thi.DecodedCache != null) ? thi.DecodedCache.length : 0;
				SBUtils.sbMove(data, index, ((thi.DecodedCache) = (byte[])ArrayHelper.resize(thi.DecodedCache, new byte[tmp_1[0] + count], false, true)), tmp_1[0], count);
				return;
			}
		}
	}

	public final boolean block(byte[] handle, long offset, long len, int mask)
	{
		boolean __block = false;
		if ((getActive() == false))
		{
			doError(6, "SFTP component not connected");
			return __block;
		}
		// unsigned compare: needs SFTP version 6 or later
		if (((FSFTPVersion ^ 0x80000000)) < ((int)-(2147483642)))
		{
			// On a too-old server this returns false without raising an error event.
			return __block;
		}
		sendBlock(handle, offset, len, mask);
		__block = true;
		if (getSynchronousMode())
		{
			FSyncRequest = TElSftpOperation.soBlock;
			// Pump the message loop until a handler marks this request complete. The wait also
			// stops if invoke returns false, and then the result depends only on FLastSyncError.
			while (((FSyncRequest.fpcOrdinal()) != (FSyncRequestComplete.fpcOrdinal())) && getMessageLoop().invoke())
			{
				SBThreading.sleep(0);
			}
			FSyncRequest = FSyncRequestComplete = TElSftpOperation.soNone;
			if (FLastSyncError != 0)
			{
				__block = false;
			}
		}
		return __block;
	}

	public final void blockSync(byte[] handle, long offset, long len, int mask)
	{
		if (getSynchronousMode() == false)
		{
			throw new EElSFTPError(-1, "SFTP Client is not in synchronous mode", (byte) 0);
		}
		// Clear the error first so a code left from an earlier call is not reported for this one.
		// The other Sync wrappers do the same.
		FLastSyncError = 0;
		if (block(handle,
			offset,
			len,
			mask) == false)
		{
			throw new EElSFTPError(FLastSyncError, FLastSyncComment, (byte) 0);
		}
	}

	public final void clearTransfers()
	{
		int I;
		{
			I = -1;
			// Each transfer is terminated before it is freed. The list is cleared afterwards, so
			// it never holds freed entries.
			for (;(FTransfers.getCount() - 1) >= ++I;)
			{
				((TElSftpTransferManager)(FTransfers.getItem(I))).terminate();
				((TElSftpTransferManager)(FTransfers.getItem(I))).Free();
			}
		}
		FTransfers.clear();
	}

	public final boolean closeHandle(byte[] handle)
	{
		boolean close = false;
		if ((getActive() == false))
		{
			doError(6, "SFTP component not connected");
			return close;
		}
		if (this.isTextHandle(handle))
		{
			// The text handle entry is removed before the close is sent, even if the server later
			// rejects the close.
			this.removeTextHandleFromList(handle);
		}
		sendClose(handle);
		close = true;
		if (getSynchronousMode())
		{
			FSyncRequest = TElSftpOperation.soCloseHandle;
			while (((FSyncRequest.fpcOrdinal()) != (FSyncRequestComplete.fpcOrdinal())) && getMessageLoop().invoke())
			{
				SBThreading.sleep(0);
			}
			FSyncRequest = FSyncRequestComplete = TElSftpOperation.soNone;
			if (FLastSyncError != 0)
			{
				close = false;
			}
		}
		return close;
	}

	public final void closeHandleSync(byte[] handle)
	{
		if (getSynchronousMode() == false)
		{
			throw new EElSFTPError(-1, "SFTP Client is not in synchronous mode", (byte) 0);
		}
		FLastSyncError = 0;
		if (closeHandle(handle) == false)
		{
			throw new EElSFTPError(FLastSyncError, FLastSyncComment, (byte) 0);
		}
	}

	public final void convertNewLine(byte[] oldLine,
		byte[] newLine,
		byte[] partialBuffer,
		byte[] inputData,
		int inputDataOffset,
		int inputDataLength,
		byte[][] outputData,
		byte[][] convertedPartialBuffer)
	{
		int partialLength;
		int oldLineLength;
		int newLineLength;
		int buflen;
		int outPos;
		int inPos;
		int I;
		int lastI;
		int szreq;
		byte[] inputBuffer = new byte[0];
		try
		{
			if (oldLine != null)
			{
				oldLineLength = oldLine.length;
			}
			else
			{
				oldLineLength = 0;
			}
			if (newLine != null)
			{
				newLineLength = newLine.length;
			}
			else
			{
				newLineLength = 0;
			}
			// A null or empty line break falls back to CRLF. This keeps the divisor at 262 above
			// zero and makes every match at 272 move inPos forward.
			if (oldLineLength == 0)
			{
				oldLine = TByteArrayConst.assign_2(SBConstants.CRLFByteArray);
				oldLineLength = 2;
			}
			if (newLineLength == 0)
			{
				newLine = TByteArrayConst.assign_2(SBConstants.CRLFByteArray);
				newLineLength = 2;
			}
			// The previous call's carry-over goes in front of the new data, so a break split
			// across two calls is still matched.
			inputBuffer = SBUtils.cloneArray(partialBuffer);
			if (inputBuffer != null)
			{
				partialLength = inputBuffer.length;
			}
			else
			{
				partialLength = 0;
			}
			buflen = partialLength + inputDataLength;
			inputBuffer = (byte[])ArrayHelper.resize(inputBuffer, new byte[buflen], false, true);
			SBUtils.sbMove(inputData, inputDataOffset, inputBuffer, partialLength, inputDataLength);
			// Size the output for the worst case: every break swapped, or none. For example, 10
			// input bytes with an LF to CRLF change (1 to 2) need 20 bytes. A CRLF to LF change
			// gives 5, which is raised back to 10 because bytes that are not breaks copy one to
			// one.
			szreq = (buflen * newLineLength / oldLineLength);
			if (szreq < buflen)
			{
				szreq = buflen;
			}
			outputData[0] = (byte[])ArrayHelper.resize(outputData[0], new byte[szreq], false, true);
			inPos = 0;
			outPos = 0;
			// Scan only the positions where a whole oldLine still fits. For example, with buflen 5
			// and a 2-byte break, positions 0 to 3 are tested and the last byte is left for the
			// tail step.
			while (buflen - oldLineLength + 1 > inPos)
			{
				if (SBUtils.compareMem(inputBuffer, inPos, oldLine, 0, oldLineLength))
				{
					SBUtils.sbMove(newLine, 0, outputData[0], outPos, newLineLength);
					outPos += newLineLength;
					inPos += oldLineLength;
				}
				else
				{
					{
						outputData[0][outPos] = (byte)((byte)((int)inputBuffer[inPos] & 0xff));
						outPos++;
						inPos++;
					}
				}
			}
			// the tail may hold the start of a line break; keep it for the next call
			partialLength = buflen - inPos;
			// An empty array, not null, means nothing is carried over.
			convertedPartialBuffer[0] = new byte[0];
			if (partialLength > 0)
			{
				// Walk the unscanned tail. The first position whose remaining bytes match the
				// start of oldLine begins the carry-over, and every byte before it is emitted as
				// is. For example, with a CRLF break, a tail of "x\r" emits "x" and returns "\r"
				// in convertedPartialBuffer. The caller must pass that back as partialBuffer on
				// the next call.
				lastI = partialLength - 1;
				I = -1;
				for (;lastI >= ++I;)
				{
					if (!SBUtils.compareMem(inputBuffer, inPos + I, oldLine, 0, partialLength - I))
					{
						{
							outputData[0][outPos] = (byte)((byte)((int)inputBuffer[inPos + I] & 0xff));
							outPos++;
						}
						continue;
					}
					convertedPartialBuffer[0] = (byte[])ArrayHelper.resize(convertedPartialBuffer[0], new byte[partialLength - I], false, true);
					SBUtils.sbMove(inputBuffer, inPos + I, convertedPartialBuffer[0], 0, (convertedPartialBuffer[0] != null) ? convertedPartialBuffer[0].length : 0);
					break;
				}
			}
			// Trim the output from the worst-case size down to the bytes actually written.
			outputData[0] = (byte[])ArrayHelper.resize(outputData[0], new byte[outPos], false, true);
		}
		finally
		{
			byte[][] tmp_4 = new byte[1][];
			ArrayHelper.clearElement(tmp_4, 0);
			tmp_4[0] = inputBuffer;
			SBUtils.releaseArray(tmp_4);
		}
	}

	public final boolean copyRemoteData(byte[] readHandle, long readOffset, byte[] writeHandle, long writeOffset, long dataLength)
	{
		TElSftpCopyDataExtension cpdata = new TElSftpCopyDataExtension();
		cpdata.setReadHandle(readHandle);
		cpdata.setReadOffset(readOffset);
		cpdata.setWriteHandle(writeHandle);
		cpdata.setWriteOffset(writeOffset);
		cpdata.setDataLength(dataLength);
		cpdata.saveToBuffer();
		// bdata is taken before the extension object is freed, and it is released only after
		// extensionCmd returns. In synchronous mode that is after the reply.
		byte[] bdata = cpdata.getExtData();

		Object[] tmp_1 = new Object[1];
		tmp_1[0] = cpdata;
		SBUtils.freeAndNil(tmp_1);
		cpdata = ((TElSftpCopyDataExtension)(tmp_1[0]));

		try
		{
			return extensionCmd(SBUtils.stringOfBytes(SBSftpCommon.SSH_EXT_COPY_DATA), bdata);
		}
		finally
		{
			byte[][] tmp_2 = new byte[1][];
			ArrayHelper.clearElement(tmp_2, 0);
			tmp_2[0] = bdata;
			SBUtils.releaseArray(tmp_2);
		}
	}

	public final void copyRemoteDataSync(byte[] readHandle, long readOffset, byte[] writeHandle, long writeOffset, long dataLength)
	{
		if (getSynchronousMode() == false)
		{
			throw new EElSFTPError(-1, "SFTP Client is not in synchronous mode", (byte) 0);
		}
		FLastSyncError = 0;
		if (copyRemoteData(readHandle,
			readOffset,
			writeHandle,
			writeOffset,
			dataLength) == false)
		{
			throw new EElSFTPError(FLastSyncError, FLastSyncComment, (byte) 0);
		}
	}

	public final boolean copyRemoteFile(String source, String destination, boolean overwrite)
	{
		TElSftpCopyFileExtension cpfile = new TElSftpCopyFileExtension();
		// The copy request encodes its paths with the client's own UTF-8 and charset settings.
		cpfile.setUseUTF8(FUseUTF8);
		cpfile.setRemoteCharset(FRemoteCharset);
		cpfile.setSource(source);
		cpfile.setDestination(destination);
		cpfile.setOverwrite(overwrite);
		cpfile.saveToBuffer();
		byte[] bdata = cpfile.getExtData();

		Object[] tmp_1 = new Object[1];
		tmp_1[0] = cpfile;
		SBUtils.freeAndNil(tmp_1);
		cpfile = ((TElSftpCopyFileExtension)(tmp_1[0]));

		try
		{
			return extensionCmd(SBUtils.stringOfBytes(SBSftpCommon.SSH_EXT_COPY_FILE), bdata);
		}
		finally
		{
			byte[][] tmp_2 = new byte[1][];
			ArrayHelper.clearElement(tmp_2, 0);
			tmp_2[0] = bdata;
			SBUtils.releaseArray(tmp_2);
		}
	}

	public final void copyRemoteFileSync(String source, String destination, boolean overwrite)
	{
		if (getSynchronousMode() == false)
		{
			throw new EElSFTPError(-1, "SFTP Client is not in synchronous mode", (byte) 0);
		}
		FLastSyncError = 0;
		if (copyRemoteFile(source,
			destination,
			overwrite) == false)
		{
			throw new EElSFTPError(FLastSyncError, FLastSyncComment, (byte) 0);
		}
	}

	public final boolean createFile(String fileName)
	{
		boolean result = false;
		if ((getActive() == false))
		{
			doError(6, "SFTP component not connected");
			return result;
		}
		// A true result only means the request was sent. The new handle arrives through
		// doOpenFile.
		sendOpenFile(encodeString(fileName), 26, null, 0);
		result = true;
		if (getSynchronousMode())
		{
			FSyncRequest = TElSftpOperation.soCreateFile;
			while (((FSyncRequest.fpcOrdinal()) != (FSyncRequestComplete.fpcOrdinal())) && getMessageLoop().invoke())
			{
				SBThreading.sleep(0);
			}
			FSyncRequest = FSyncRequestComplete = TElSftpOperation.soNone;
			if (FLastSyncError != 0)
			{
				result = false;
			}
		}
		return result;
	}

	public final byte[] createFileSync(String fileName)
	{
		if (getSynchronousMode() == false)
		{
			throw new EElSFTPError(-1, "SFTP Client is not in synchronous mode", (byte) 0);
		}
		FLastSyncError = 0;
		if (createFile(fileName) == false)
		{
			throw new EElSFTPError(FLastSyncError, FLastSyncComment, (byte) 0);
		}
		// In synchronous mode doOpenFile stored this handle before the wait ended.
		return FLastSyncHandle;
	}

	public final boolean createHardLink(String linkName, String existingFileName)
	{
		boolean create = false;
		if ((getActive() == false))
		{
			doError(6, "SFTP component not connected");
			return create;
		}
		// unsigned compare: needs SFTP version 5 or later
		if (((FSFTPVersion ^ 0x80000000)) < ((int)-(2147483643)))
		{
			// On a too-old server this returns false without raising an error event.
			return create;
		}
		sendLink(encodeString(linkName), encodeString(existingFileName), false);
		create = true;
		if (getSynchronousMode())
		{
			FSyncRequest = TElSftpOperation.soCreateHardLink;
			while (((FSyncRequest.fpcOrdinal()) != (FSyncRequestComplete.fpcOrdinal())) && getMessageLoop().invoke())
			{
				SBThreading.sleep(0);
			}
			FSyncRequest = FSyncRequestComplete = TElSftpOperation.soNone;
			if (FLastSyncError != 0)
			{
				create = false;
			}
		}
		return create;
	}

	public final void createHardLinkSync(String linkName, String existingFileName)
	{
		if (getSynchronousMode() == false)
		{
			throw new EElSFTPError(-1, "SFTP Client is not in synchronous mode", (byte) 0);
		}
		FLastSyncError = 0;
		if (createHardLink(linkName, existingFileName) == false)
		{
			throw new EElSFTPError(FLastSyncError, FLastSyncComment, (byte) 0);
		}
	}

	public final boolean createSymLink(String linkName, String existingFileName)
	{
		boolean create = false;
		if ((getActive() == false))
		{
			doError(6, "SFTP component not connected");
			return create;
		}

		int fv;
		byte[] ln;
		byte[] ef;

		fv = (FSFTPVersion ^ 0x80000000);
		// Both names are encoded before the version check, and both requests take them in the same
		// order.
		ln = encodeString(linkName);
		ef = encodeString(existingFileName);
		// unsigned compare: versions up to 5 use SYMLINK, later ones LINK
		if (fv <= ((int)-(2147483643)))
		{
			sendSymlink(ln, ef);
		}
		else
		{
			sendLink(ln, ef, true);
		}
		create = true;
		if (getSynchronousMode())
		{
			FSyncRequest = TElSftpOperation.soCreateSymLink;
			while (((FSyncRequest.fpcOrdinal()) != (FSyncRequestComplete.fpcOrdinal())) && getMessageLoop().invoke())
			{
				SBThreading.sleep(0);
			}
			FSyncRequest = FSyncRequestComplete = TElSftpOperation.soNone;
			if (FLastSyncError != 0)
			{
				create = false;
			}
		}
		return create;
	}

	public final void createSymLinkSync(String linkName, String existingFileName)
	{
		if (getSynchronousMode() == false)
		{
			throw new EElSFTPError(-1, "SFTP Client is not in synchronous mode", (byte) 0);
		}
		FLastSyncError = 0;
		if (createSymLink(linkName, existingFileName) == false)
		{
			throw new EElSFTPError(FLastSyncError, FLastSyncComment, (byte) 0);
		}
	}

	public final String decodeString(byte[] value)
	{
		return SBSSHCommon.sshDecodeString(value, FUseUTF8, FRemoteEncodingToLocal);
	}

	public final void doCloseConnection()
	{
		// FActive is cleared before the close handler runs, so the handler sees the client as
		// disconnected.
		FActive = false;
		if (FOnCloseConnection.method.code != null)
		{
			FOnCloseConnection.invoke(this);
		}
		clearTransfers();
		if (getSynchronousMode())
		{
			FLastSyncError = 0;
			FLastSyncComment = "";
			// A pending synchronous wait is ended with no error when the connection closes.
			FSyncRequestComplete = FSyncRequest;
		}
	}

	public final void doError(int errorCode, String errorMessage)
	{
		if (FOnError.method.code != null)
		{
			FOnError.invoke(this, errorCode, errorMessage);
		}
		// In synchronous mode, an error during a request with ordinal 6 or 15, or 10 while a
		// removal manager exists, only fires the event. It does not end the wait.
		if ((getSynchronousMode()) && ((FSyncRequest.fpcOrdinal()) != 6) && ((FSyncRequest.fpcOrdinal()) != 15) && ((FSyncRequest.fpcOrdinal()) != 10 || (FRemovalManager == null)))
		{
			FLastSyncError = errorCode;
			FLastSyncComment = errorMessage;
			FSyncRequestComplete = FSyncRequest;
		}
	}

	public final void doOpenConnection()
	{
		FActive = true;
		// The open-connection event is not raised in synchronous mode.
		if ((FOnOpenConnection.method.code != null) && (FSynchronousMode == false))
		{
			FOnOpenConnection.invoke(this);
		}
		if (getSynchronousMode())
		{
			FLastSyncError = 0;
			FLastSyncComment = "";
			FSyncRequestComplete = FSyncRequest;
		}
	}

	public final void doOpenFile(byte[] fileHandle)
	{
		if (FOnOpenFile.method.code != null)
		{
			FOnOpenFile.invoke(this, fileHandle);
		}
		if (getSynchronousMode())
		{
			FLastSyncError = 0;
			FLastSyncComment = "";
			FSyncRequestComplete = FSyncRequest;
			// The handle is stored as a copy for createFileSync to return.
			FLastSyncHandle = SBStrUtils.sbCopy(fileHandle);
		}
	}

	public final void doSend(byte[] buffer, int index, int size)
	{
		FTunnelConnection.sendData(buffer, index, size);
	}

	/**
	 * Both buffers go out in a single tunnel send.
	 */
	public final void doSend(byte[] preBuffer, int preIndex, int preSize, byte[] postBuffer, int postIndex, int postSize)
	{
		FTunnelConnection.sendData(preBuffer, preIndex, preSize, postBuffer, postIndex, postSize);
	}

	public final void doSuccess(String message)
	{
		if (FOnSuccess.method.code != null)
		{
			FOnSuccess.invoke(this, message);
		}
		// The same request kinds as in doError are kept from completing the synchronous wait here.
		if ((getSynchronousMode()) && ((FSyncRequest.fpcOrdinal()) != 6) && ((FSyncRequest.fpcOrdinal()) != 15) && ((FSyncRequest.fpcOrdinal()) != 10 || (FRemovalManager == null)))
		{
			FLastSyncError = 0;
			FLastSyncComment = message;
			FSyncRequestComplete = FSyncRequest;
		}
	}

	public final byte[] encodeString(String value)
	{
		return SBSSHCommon.sshEncodeString(value, FUseUTF8, FRemoteEncodingFromLocal);
	}

	public final boolean extensionCmd(String extensionName)
	{
		return extensionCmd(extensionName, SBUtils.emptyArray());
	}

	public final boolean extensionCmd(String extensionName, byte[] data)
	{
		return extensionCmd(SBUtils.bytesOfString(extensionName), data);
	}

	public final boolean extensionCmd(byte[] extensionName)
	{
		return extensionCmd(extensionName, SBUtils.emptyArray());
	}

	public final boolean extensionCmd(byte[] extensionName, byte[] data)
	{
		boolean __extension = false;

		if ((getActive() == false))
		{
			doError(6, "SFTP component not connected");
			return __extension;
		}

		// unsigned compare: needs SFTP version 3 or later
		if (((FSFTPVersion ^ 0x80000000)) < ((int)-(2147483645)))
		{
			// Unlike the other commands, a version that is too low throws here instead of
			// returning false.
			throw new EElSFTPError(8, "Unsupported operation", (byte) 0);
		}

		byte[] encodedExtensionName;
		// The name is turned back into a string and re-encoded, so it uses the same charset
		// settings as paths.
		encodedExtensionName = encodeString(SBUtils.stringOfBytes(extensionName));

		sendExtended(encodedExtensionName, data);

		byte[][] tmp_1 = new byte[1][];
		ArrayHelper.clearElement(tmp_1, 0);
		tmp_1[0] = encodedExtensionName;
		SBUtils.releaseArray(tmp_1);

		__extension = true;

		if (getSynchronousMode())
		{
			FSyncRequest = TElSftpOperation.soExtension;
			// Clear the error only after sending, so an error raised while sending is not kept.
			FLastSyncError = 0;
			while (((FSyncRequest.fpcOrdinal()) != (FSyncRequestComplete.fpcOrdinal())) && getMessageLoop().invoke())
			{
				SBThreading.sleep(0);
			}
			FSyncRequest = FSyncRequestComplete = TElSftpOperation.soNone;
			// An error code of 1 still counts as success for extension commands.
			if (FLastSyncError != 0 && FLastSyncError != 1)
			{
				__extension = false;
			}
		}

		return __extension;
	}

	public final void extensionCmdSync(String extensionName)
	{
		if (getSynchronousMode() == false)
		{
			throw new EElSFTPError(-1, "SFTP Client is not in synchronous mode", (byte) 0);
		}
		FLastSyncError = 0;
		if (extensionCmd(extensionName) == false)
		{
			throw new EElSFTPError(FLastSyncError, FLastSyncComment, (byte) 0);
		}
	}

	public final void extensionCmdSync(String extensionName, byte[] data)
	{
		if (getSynchronousMode() == false)
		{
			throw new EElSFTPError(-1, "SFTP Client is not in synchronous mode", (byte) 0);
		}
		FLastSyncError = 0;
		if (extensionCmd(extensionName, data) == false)
		{
			throw new EElSFTPError(FLastSyncError, FLastSyncComment, (byte) 0);
		}
	}

	public final boolean finalizeTextWrite(byte[] handle)
	{
		boolean finalizeTextWrite = false;
		byte[] cache = new byte[0];
		try
		{
			if ((getActive() == false))
			{
				doError(6, "SFTP component not connected");
				return finalizeTextWrite;
			}

			if (this.isTextHandle(handle) == false)
			{
				// A handle that is not in the text handle list is rejected with error 105.
				doError(105, "The supplied handle is not a text file handle");
				return finalizeTextWrite;
			}

			cache = this.getCacheForTextHandle(handle);
			// With nothing cached, no request is sent and the call reports success.
			if ((cache != null ? cache.length : 0) != 0)
			{
				if (getSynchronousMode())
				{
					// Mark the write request before sending, so a reply handled during sendWrite
					// already matches the wait.
					FSyncRequest = TElSftpOperation.soWrite;
				}

				// Empty the cache before sending, so a failed or repeated finalize never sends the
				// same bytes twice.
				this.setCacheForTextHandle(handle, SBUtils.emptyArray());
				int[] tmp_2 = new int[1];
				tmp_2[0] = 0;
				sendWrite(handle,
					this.getRealOffsetForTextHandle(handle),
					cache,
					0,
					(cache != null) ? cache.length : 0,
					tmp_2);
				if (getSynchronousMode())
				{
					while (((FSyncRequest.fpcOrdinal()) != (FSyncRequestComplete.fpcOrdinal())) && getMessageLoop().invoke())
					{
						SBThreading.sleep(0);
					}
					FSyncRequest = FSyncRequestComplete = TElSftpOperation.soNone;
					if (FLastSyncError != 0)
					{
						finalizeTextWrite = false;
						return finalizeTextWrite;
					}
				}
			}

			finalizeTextWrite = true;
		}
		finally
		{
			byte[][] tmp_3 = new byte[1][];
			ArrayHelper.clearElement(tmp_3, 0);
			tmp_3[0] = cache;
			SBUtils.releaseArray(tmp_3);
		}
		return finalizeTextWrite;
	}

	public final void finalizeTextWriteSync(byte[] handle)
	{
		if (getSynchronousMode() == false)
		{
			throw new EElSFTPError(-1, "SFTP Client is not in synchronous mode", (byte) 0);
		}
		FLastSyncError = 0;
		if (finalizeTextWrite(handle) == false)
		{
			throw new EElSFTPError(FLastSyncError, FLastSyncComment, (byte) 0);
		}
	}


}
