package obnorix.SFTP.Client;

import support.ArrayHelper;

import obnorix.Base.ArrayList;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBThreading;
import obnorix.Base.SBUtils;
import obnorix.Base.TNotifyEvent;
import obnorix.Base.TSBBaseObject;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.SFTP.EElSFTPError;
import obnorix.SFTP.TElSftpExtendedProperties;
import obnorix.SFTP.TElSftpFileAttributes;
import obnorix.SFTP.TElSftpOperation;
import obnorix.SFTP.TElSftpVendorIDExtension;
import obnorix.SFTP.TSBSftpAbsolutePathEvent;
import obnorix.SFTP.TSBSftpAvailableSpaceEvent;
import obnorix.SFTP.TSBSftpBlockTransferPreparedEvent;
import obnorix.SFTP.TSBSftpDataEvent;
import obnorix.SFTP.TSBSftpDirectoryListingEvent;
import obnorix.SFTP.TSBSftpErrorEvent;
import obnorix.SFTP.TSBSftpFileAttributesEvent;
import obnorix.SFTP.TSBSftpFileHashEvent;
import obnorix.SFTP.TSBSftpMessageLoopEvent;
import obnorix.SFTP.TSBSftpNameEvent;
import obnorix.SFTP.TSBSftpTextHandleInfo;
import obnorix.SSH.SBSSHUtils;

/**
 * SFTP client that builds request packets in FOutBuffer and can wait for replies synchronously by
 * pumping the message loop until FSyncRequestComplete matches FSyncRequest.
 */
public class TElSftpClient
    extends TSBBaseObject
{
	protected TNotifyEvent FOnOpenConnection = new TNotifyEvent();
	protected TSBSftpErrorEvent FOnError = new TSBSftpErrorEvent();
	protected TSBSftpDirectoryListingEvent FOnDirectoryListing = new TSBSftpDirectoryListingEvent();
	protected TSBSftpFileAttributesEvent FOnFileAttributes = new TSBSftpFileAttributesEvent();
	protected TSBSftpDataEvent FOnData = new TSBSftpDataEvent();
	protected TSBSftpAbsolutePathEvent FOnAbsolutePath = new TSBSftpAbsolutePathEvent();
	protected TNotifyEvent FOnCloseConnection = new TNotifyEvent();
	protected TSBSftpMessageLoopEvent FMessageLoop = new TSBSftpMessageLoopEvent();
	protected TSBSftpAvailableSpaceEvent FOnAvailableSpace = new TSBSftpAvailableSpaceEvent();
	protected TSBSftpNameEvent FOnName = new TSBSftpNameEvent();
	protected TSBSftpBlockTransferPreparedEvent FOnBlockTransferPrepared = new TSBSftpBlockTransferPreparedEvent();
	protected TSBSftpDataEvent FOnExtendedReply = new TSBSftpDataEvent();
	protected TSBSftpFileHashEvent FOnFileHash = new TSBSftpFileHashEvent();
	protected ArrayList FTextHandles;
	protected TElSftpExtendedProperties FExtendedProperties;
	protected int FDownloadBlockSize;
	protected boolean FAutoAdjustTransferBlock;
	protected byte[] FLocalNewLineConvention;
	protected byte[] FNewLineConvention;
	protected int FCurrentID;
	/**
	 * Shared output buffer. Every send method copies its payload in at offset 5, so the first 5
	 * bytes belong to the transport-layer header.
	 */
	protected byte[] FOutBuffer;
	protected int FSFTPVersion;
	/**
	 * FSyncRequest and FSyncRequestComplete are both soNone when no synchronous wait is running.
	 * The wait loops reset them to that state when they finish.
	 */
	protected TElSftpOperation FSyncRequest;
	protected TElSftpOperation FSyncRequestComplete;
	protected String FLastSyncComment;
	protected int FLastSyncError;

	public final void sendRmDir(byte[] name)
	{
		byte[] buffer1 = null;
		byte[] buffer2 = null;
		byte[] buffer3 = null;
		byte[][] holder = null;
		String[] text = null;
		int len = 0;
		// The request ID comes first, as a 4-byte big-endian value. This method does not change
		// FCurrentID.
		buffer1 = SBBufferUtils.getByteArrayFromDWordBE(FCurrentID);
		buffer2 = SBSSHUtils.writeString(name, false);
		buffer3 = SBBufferUtils.sbConcatArrays(buffer1, buffer2);

		// buffers are released through a one-element holder array
		holder = new byte[1][];
		ArrayHelper.initByteArrays(holder, 0);
		holder[0] = buffer1;
		SBUtils.releaseArray(holder);
		holder = new byte[1][];
		ArrayHelper.initByteArrays(holder, 0);
		holder[0] = buffer2;
		SBUtils.releaseArray(holder);

		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
		{
			text = new String[1];
			ArrayHelper.initStrings(text, 0);
			text[0] = "";
			ArrayHelper.concatPair("Path: ", SBStrUtils.utf8ToStr(name), text);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SFTP", "SBSftp", "TElSFTPClient", "SendRmDir", text[0]);
		}

		// payload goes after the 4-byte packet length and the 1-byte packet type
		len = buffer3 != null ? buffer3.length : 0;
		SBBufferUtils.sbMove(buffer3, 0, FOutBuffer, 5, len);
		holder = new byte[1][];
		ArrayHelper.initByteArrays(holder, 0);
		holder[0] = buffer3;
		SBUtils.releaseArray(holder);

		// SSH_FXP_RMDIR
		sendOnTransportLayer(len, (byte)15);
	}

	public final void sendSetStat(byte[] name, TElSftpFileAttributes attributes)
	{
		byte[] buffer1 = null;
		byte[] buffer2 = null;
		byte[] buffer3 = null;
		byte[] buffer4 = null;
		byte[][] holder = null;
		String[] text = null;
		int len = 0;
		buffer1 = SBBufferUtils.getByteArrayFromDWordBE(FCurrentID);
		buffer2 = SBSSHUtils.writeString(name, false);
		buffer3 = attributes.saveToBuffer(FSFTPVersion);
		buffer4 = SBBufferUtils.sbConcatArrays(buffer1, buffer2, buffer3);
		holder = new byte[1][];
		ArrayHelper.initByteArrays(holder, 0);
		holder[0] = buffer3;
		SBUtils.releaseArray(holder);
		holder = new byte[1][];
		ArrayHelper.initByteArrays(holder, 0);
		holder[0] = buffer1;
		SBUtils.releaseArray(holder);
		holder = new byte[1][];
		ArrayHelper.initByteArrays(holder, 0);
		holder[0] = buffer2;
		SBUtils.releaseArray(holder);

		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
		{
			text = new String[1];
			ArrayHelper.initStrings(text, 0);
			text[0] = "";
			ArrayHelper.concatPair("Path: ", SBStrUtils.utf8ToStr(name), text);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SFTP", "SBSftp", "TElSFTPClient", "SendSetStat", text[0]);
		}

		len = buffer4 != null ? buffer4.length : 0;
		SBBufferUtils.sbMove(buffer4, 0, FOutBuffer, 5, len);
		holder = new byte[1][];
		ArrayHelper.initByteArrays(holder, 0);
		holder[0] = buffer4;
		SBUtils.releaseArray(holder);

		// SSH_FXP_SETSTAT
		sendOnTransportLayer(len, (byte)9);
	}

	public final void sendStat(byte[] name)
	{
		byte[] buffer1 = null;
		byte[] buffer2 = null;
		byte[] buffer3 = null;
		byte[] buffer4 = null;
		byte[][] holder = null;
		String[] text = null;
		boolean isVersion3OrLower = false;
		int len = 0;

		buffer1 = SBBufferUtils.getByteArrayFromDWordBE(FCurrentID);
		buffer2 = SBSSHUtils.writeString(name, false);
		// Unsigned compare, so a negative FSFTPVersion counts as above 3 and takes the branch that
		// adds flags.
		isVersion3OrLower = Integer.compareUnsigned(FSFTPVersion, 3) <= 0;

		if (isVersion3OrLower)
		{
			buffer3 = SBBufferUtils.sbConcatArrays(buffer1, buffer2);
		}
		else
		{
			// later versions append the requested attribute flags
			buffer4 = SBBufferUtils.getByteArrayFromDWordBE(FExtendedProperties.requestAttributesByVersion(FSFTPVersion));
			// Layout is ID (4) + name string + flags (4). The version 3 branch has no flags, so
			// its payload is 4 bytes shorter for the same name.
			buffer3 = SBBufferUtils.sbConcatArrays(buffer1, buffer2, buffer4);
			holder = new byte[1][];
			ArrayHelper.initByteArrays(holder, 0);
			holder[0] = buffer4;
			SBUtils.releaseArray(holder);
		}

		holder = new byte[1][];
		ArrayHelper.initByteArrays(holder, 0);
		holder[0] = buffer1;
		SBUtils.releaseArray(holder);
		holder = new byte[1][];
		ArrayHelper.initByteArrays(holder, 0);
		holder[0] = buffer2;
		SBUtils.releaseArray(holder);

		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
		{
			text = new String[1];
			ArrayHelper.initStrings(text, 0);
			text[0] = "";
			ArrayHelper.concatPair("Path: ", SBStrUtils.utf8ToStr(name), text);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SFTP", "SBSftp", "TElSFTPClient", "SendStat", text[0]);
		}

		len = buffer3 != null ? buffer3.length : 0;
		SBBufferUtils.sbMove(buffer3, 0, FOutBuffer, 5, len);
		holder = new byte[1][];
		ArrayHelper.initByteArrays(holder, 0);
		holder[0] = buffer3;
		SBUtils.releaseArray(holder);

		// SSH_FXP_STAT
		sendOnTransportLayer(len, (byte)17);
	}

	public final void sendSymlink(byte[] srcName, byte[] dstName)
	{
		byte[] buffer1 = null;
		byte[] buffer2 = null;
		byte[] buffer3 = null;
		byte[] buffer4 = null;
		byte[][] holder = null;
		int len = 0;
		buffer1 = SBBufferUtils.getByteArrayFromDWordBE(FCurrentID);
		buffer2 = SBSSHUtils.writeString(srcName, false);
		buffer3 = SBSSHUtils.writeString(dstName, false);
		buffer4 = SBBufferUtils.sbConcatArrays(buffer1, buffer2, buffer3);
		holder = new byte[1][];
		ArrayHelper.initByteArrays(holder, 0);
		holder[0] = buffer3;
		SBUtils.releaseArray(holder);
		holder = new byte[1][];
		ArrayHelper.initByteArrays(holder, 0);
		holder[0] = buffer1;
		SBUtils.releaseArray(holder);
		holder = new byte[1][];
		ArrayHelper.initByteArrays(holder, 0);
		holder[0] = buffer2;
		SBUtils.releaseArray(holder);
		// Same layout as the other requests, with source then target as passed and no debug
		// logging.
		len = buffer4 != null ? buffer4.length : 0;
		SBBufferUtils.sbMove(buffer4, 0, FOutBuffer, 5, len);
		holder = new byte[1][];
		ArrayHelper.initByteArrays(holder, 0);
		holder[0] = buffer4;
		SBUtils.releaseArray(holder);

		// SSH_FXP_SYMLINK
		sendOnTransportLayer(len, (byte)20);
	}

	public final void sendUnblock(byte[] aHandle, long aOffset, long aLength)
	{
		byte[] buffer1 = null;
		byte[] buffer2 = null;
		byte[] buffer3 = null;
		byte[] buffer4 = null;
		byte[] buffer5 = null;
		byte[][] holder = null;
		int len = 0;
		buffer1 = SBBufferUtils.getByteArrayFromDWordBE(FCurrentID);
		buffer2 = SBSSHUtils.writeString(aHandle, false);
		// Offset and length are sent as 64-bit big-endian values. Payload is ID (4) + handle
		// string + 8 + 8.
		buffer3 = SBBufferUtils.getByteArrayFromInt64BE(aOffset);
		buffer4 = SBBufferUtils.getByteArrayFromInt64BE(aLength);
		buffer5 = SBBufferUtils.sbConcatArrays(buffer1, buffer2, buffer3, buffer4);
		holder = new byte[1][];
		ArrayHelper.initByteArrays(holder, 0);
		holder[0] = buffer1;
		SBUtils.releaseArray(holder);
		holder = new byte[1][];
		ArrayHelper.initByteArrays(holder, 0);
		holder[0] = buffer2;
		SBUtils.releaseArray(holder);
		holder = new byte[1][];
		ArrayHelper.initByteArrays(holder, 0);
		holder[0] = buffer3;
		SBUtils.releaseArray(holder);
		holder = new byte[1][];
		ArrayHelper.initByteArrays(holder, 0);
		holder[0] = buffer4;
		SBUtils.releaseArray(holder);
		len = buffer5 != null ? buffer5.length : 0;
		SBBufferUtils.sbMove(buffer5, 0, FOutBuffer, 5, len);
		holder = new byte[1][];
		ArrayHelper.initByteArrays(holder, 0);
		holder[0] = buffer5;
		SBUtils.releaseArray(holder);

		// SSH_FXP_UNBLOCK
		sendOnTransportLayer(len, (byte)23);
	}

	public final boolean sendVendorID(TElSftpVendorIDExtension aExt)
	{
		boolean result = false;
		aExt.saveToBuffer();
		// saveToBuffer runs before the extension type and data are read.
		result = extensionCmd(SBUtils.stringOfBytes(aExt.getExtType()), aExt.getExtData());
		return result;
	}

	public final void sendVendorIDSync(TElSftpVendorIDExtension aExt)
	{
		if (!getSynchronousMode())
			throw new EElSFTPError(120848, "SFTP Client is not in synchronous mode", (byte)0);

		// The error is cleared first, so a failure reports this call's code and not one left over
		// from an earlier request.
		FLastSyncError = 0;

		if (!sendVendorID(aExt))
			throw new EElSFTPError(FLastSyncError, FLastSyncComment, (byte)0);

	}

	public final void sendWrite(byte[] aHandle, long offset, byte[] aBuffer, int offs, int size, int[] aID)
	{
		byte[] buffer1 = null;
		byte[] buffer2 = null;
		byte[] buffer3 = null;
		byte[] buffer4 = null;
		byte[] buffer5 = null;
		byte[][] holder = null;
		String[] text = null;
		String[] parts = null;
		int len = 0;

		// The caller gets the ID of this request so it can match the reply to this write.
		aID[0] = FCurrentID;

		// Only offset and length are logged. The file data never goes to the dumper.
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
		{
			text = new String[1];
			ArrayHelper.initStrings(text, 0);
			text[0] = "";
			parts = new String[4];
			ArrayHelper.initStrings(parts, 0);
			parts[0] = "Offset: ";
			parts[1] = SBStrUtils.intToStr(offset);
			parts[2] = ", length: ";
			parts[3] = SBStrUtils.intToStr(size);
			ArrayHelper.concatParts(text, parts);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SFTP", "SBSftp", "TElSFTPClient", "SendWrite", text[0]);
		}

		buffer1 = SBBufferUtils.getByteArrayFromDWordBE(FCurrentID);
		buffer2 = SBSSHUtils.writeString(aHandle, false);
		buffer3 = SBBufferUtils.getByteArrayFromInt64BE(offset);
		// Size goes out as a 4-byte big-endian count. The header is ID (4) + handle string +
		// offset (8) + size (4), and size data bytes follow it.
		buffer4 = SBBufferUtils.getByteArrayFromDWordBE(size);
		buffer5 = SBBufferUtils.sbConcatArrays(buffer1, buffer2, buffer3, buffer4);

		holder = new byte[1][];
		ArrayHelper.initByteArrays(holder, 0);
		holder[0] = buffer1;
		SBUtils.releaseArray(holder);
		holder = new byte[1][];
		ArrayHelper.initByteArrays(holder, 0);
		holder[0] = buffer2;
		SBUtils.releaseArray(holder);
		holder = new byte[1][];
		ArrayHelper.initByteArrays(holder, 0);
		holder[0] = buffer3;
		SBUtils.releaseArray(holder);
		holder = new byte[1][];
		ArrayHelper.initByteArrays(holder, 0);
		holder[0] = buffer4;
		SBUtils.releaseArray(holder);
		len = buffer5 != null ? buffer5.length : 0;
		SBBufferUtils.sbMove(buffer5, 0, FOutBuffer, 5, len);
		holder = new byte[1][];
		ArrayHelper.initByteArrays(holder, 0);
		holder[0] = buffer5;
		SBUtils.releaseArray(holder);

		// SSH_FXP_WRITE; the data itself is passed separately
		sendOnTransportLayer(len, aBuffer, offs, size, (byte)6);
	}

	/**
	 * Sends SETSTAT for a path. Returns false without sending if not connected. In asynchronous
	 * mode it returns true as soon as the request is sent.
	 */
	public final boolean setAttributes(String name, TElSftpFileAttributes attributes)
	{
		boolean result = false;
		byte[] srcStr = null;
		result = false;

		if (!getActive())
		{
			doError(120849, "SFTP component not connected");
			return result;
		}

		srcStr = encodeString(name);
		sendSetStat(srcStr, attributes);

		if (getSynchronousMode())
		{
			FSyncRequest = TElSftpOperation.soSetAttributes;

			// Pumps the message loop until the reply handler marks soSetAttributes complete. The
			// loop also stops early if invoke returns false.
			while (FSyncRequest.fpcOrdinal() != FSyncRequestComplete.fpcOrdinal())
			{
				if (!getMessageLoop().invoke())
					break;

				// Yields between message loop passes.
				SBThreading.sleep(0);
			}

			// Both markers go back to soNone whether or not the reply arrived, so the next
			// synchronous request starts clean.
			FSyncRequestComplete = FSyncRequest = TElSftpOperation.soNone;

			// Only a recorded error makes the result false. If the loop stopped early with no
			// error, the call still returns true.
			if (FLastSyncError != 0)
				return result;
		}

		result = true;
		return result;
	}

	/**
	 * Same flow as setAttributes, but it sends FSETSTAT on an open handle and uses the same
	 * soSetAttributes marker.
	 */
	public final boolean setAttributesByHandle(byte[] handle, TElSftpFileAttributes attributes)
	{
		boolean result = false;
		result = false;

		if (!getActive())
		{
			doError(120849, "SFTP component not connected");
			return result;
		}

		sendFSetStat(handle, attributes);

		if (getSynchronousMode())
		{
			FSyncRequest = TElSftpOperation.soSetAttributes;

			while (FSyncRequest.fpcOrdinal() != FSyncRequestComplete.fpcOrdinal())
			{
				if (!getMessageLoop().invoke())
					break;

				SBThreading.sleep(0);
			}

			FSyncRequestComplete = FSyncRequest = TElSftpOperation.soNone;

			if (FLastSyncError != 0)
				return result;
		}

		result = true;
		return result;
	}

	public final void setAttributesByHandleSync(byte[] aHandle, TElSftpFileAttributes aAttrs)
	{
		// Exception wrappers are only valid in synchronous mode. In asynchronous mode the outcome
		// is not known when the call returns.
		if (!getSynchronousMode())
			throw new EElSFTPError(120848, "SFTP Client is not in synchronous mode", (byte)0);

		FLastSyncError = 0;

		// A false result becomes an exception carrying the last recorded code and comment.
		if (!setAttributesByHandle(aHandle, aAttrs))
			throw new EElSFTPError(FLastSyncError, FLastSyncComment, (byte)0);

	}

	public final void setAttributesSync(String name, TElSftpFileAttributes attributes)
	{
		if (!getSynchronousMode())
			throw new EElSFTPError(120848, "SFTP Client is not in synchronous mode", (byte)0);

		FLastSyncError = 0;

		if (!setAttributes(name, attributes))
			throw new EElSFTPError(FLastSyncError, FLastSyncComment, (byte)0);

	}

	public void setAutoAdjustTransferBlock(boolean value) {
		FAutoAdjustTransferBlock = value;
	}

	public final void setCacheForTextHandle(byte[] handle, byte[] buffer)
	{
		int i = 0;

		// Entries are matched by handle content. Only the first match is updated, and an unknown
		// handle is ignored without error.
		for (i = 0; i <= FTextHandles.getCount() - 1; i++)
			if (SBBufferUtils.compareContent(handle, ((TSBSftpTextHandleInfo)FTextHandles.getItem(i)).Handle))
			{
				((TSBSftpTextHandleInfo)FTextHandles.getItem(i)).Cache = SBBufferUtils.cloneArray(buffer);
				return;
			}
	}

	public final void setDecodedCacheForTextHandle(byte[] handle, byte[] buffer)
	{
		int i = 0;

		// Same lookup as setCacheForTextHandle, but it sets the decoded cache.
		for (i = 0; i <= FTextHandles.getCount() - 1; i++)
			if (SBBufferUtils.compareContent(handle, ((TSBSftpTextHandleInfo)FTextHandles.getItem(i)).Handle))
			{
				((TSBSftpTextHandleInfo)FTextHandles.getItem(i)).DecodedCache = SBBufferUtils.cloneArray(buffer);
				return;
			}
	}

	public void setDownloadBlockSize(int value) {
		FDownloadBlockSize = value;
	}

	public final void setExtendedProperties(TElSftpExtendedProperties newProps)
	{
		// Copies into the existing properties object, so FExtendedProperties always keeps the same
		// instance.
		FExtendedProperties.assign(newProps);
	}

	public void setLocalNewLineConvention(byte[] value) {
		// Stores the array reference as given.
		FLocalNewLineConvention = value;
	}

	public final void setMessageLoop(TSBSftpMessageLoopEvent value)
	{
		TSBSftpMessageLoopEvent evl = null;

		evl = new TSBSftpMessageLoopEvent();
		// Copied to a temporary first, so the check below looks at the caller's handler without
		// changing FMessageLoop.
		value.fpcDeepCopy(evl);

		// an unassigned handler falls back to the built-in message loop
		if (evl.method.target != null)
			evl.fpcDeepCopy(FMessageLoop);
		else
			new TSBSftpMessageLoopEvent(this, "intMessageLoop", new Class[0]).fpcDeepCopy(FMessageLoop);
	}

	public final void setNewLineConvention(byte[] value) {
		// Only protocol version 3 and below use this setting. For example, with version 4 the call
		// does nothing and the old value stays.
		if (Integer.compareUnsigned(FSFTPVersion, 3) > 0)
			return;

		FNewLineConvention = value;
	}

	public void setOnAbsolutePath(TSBSftpAbsolutePathEvent value) {
		// Each event setter deep-copies into the existing field, so the event objects are never
		// replaced or left null.
		value.fpcDeepCopy(FOnAbsolutePath);
	}

	public void setOnAvailableSpace(TSBSftpAvailableSpaceEvent value) {
		value.fpcDeepCopy(FOnAvailableSpace);
	}

	public void setOnBlockTransferPrepared(TSBSftpBlockTransferPreparedEvent value) {
		value.fpcDeepCopy(FOnBlockTransferPrepared);
	}

	public void setOnCloseConnection(TNotifyEvent value) {
		value.fpcDeepCopy(FOnCloseConnection);
	}

	public void setOnData(TSBSftpDataEvent value) {
		value.fpcDeepCopy(FOnData);
	}

	public void setOnDirectoryListing(TSBSftpDirectoryListingEvent value) {
		value.fpcDeepCopy(FOnDirectoryListing);
	}

	public void setOnError(TSBSftpErrorEvent value) {
		value.fpcDeepCopy(FOnError);
	}

	public void setOnExtendedReply(TSBSftpDataEvent value) {
		value.fpcDeepCopy(FOnExtendedReply);
	}

	public void setOnFileAttributes(TSBSftpFileAttributesEvent value) {
		value.fpcDeepCopy(FOnFileAttributes);
	}

	public void setOnFileHash(TSBSftpFileHashEvent value) {
		value.fpcDeepCopy(FOnFileHash);
	}

	public void setOnName(TSBSftpNameEvent value) {
		value.fpcDeepCopy(FOnName);
	}

	public void setOnOpenConnection(TNotifyEvent value) {
		value.fpcDeepCopy(FOnOpenConnection);
	}

}
