package obnorix.SFTPClient;

import runtime.ArrayHelper;
import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElDumper;
import obnorix.Base.TSBBaseObject;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.SFTPCommon.SBSftpCommon;
import obnorix.SFTPCommon.TElSftpExtendedProperties;
import obnorix.SFTPCommon.TElSftpFileAttributes;
import obnorix.SFTPCommon.TSBSftpFileType;
import obnorix.SFTPCommon.TSBSftpRequestInfo;
import obnorix.SSHCommon.SBSSHUtils;

/**
 * Builds SFTP request packets in FOutBuffer and sends them. Each request body starts with
 * FCurrentID, and sending records that same id before FCurrentID is incremented.
 */
public class TElSftpClient extends TSBBaseObject {
	protected int FSFTPVersion, FCurrentID;
	protected short FVersion;
	protected byte[] FOutBuffer;
	protected TElSftpExtendedProperties FExtendedProperties;
	public final void sendLink(byte[] AOldPath, byte[] ANewPath, boolean ASymbolic) {
		byte[] Buffer;
		byte[] idBytes;
		byte[] oldPathBytes;
		byte[] newPathBytes;
		byte[] symbolicBytes;
		idBytes = SBUtils.getBytes32(FCurrentID);
		oldPathBytes = SBSSHUtils.writeString(AOldPath, false);
		newPathBytes = SBSSHUtils.writeString(ANewPath, false);
		symbolicBytes = SBSSHUtils.writeBoolean(ASymbolic);
		// The body is the id, the old path, the new path, and then the symbolic flag as a single
		// boolean, in that order.
		Buffer = SBUtils.sbConcatMultipleArrays(new byte[][] { idBytes, oldPathBytes, newPathBytes, symbolicBytes });
		SBUtils.releaseArray(new byte[][] { idBytes });
		SBUtils.releaseArray(new byte[][] { oldPathBytes });
		SBUtils.releaseArray(new byte[][] { newPathBytes });
		SBUtils.releaseArray(new byte[][] { symbolicBytes });
		SBUtils.sbMove(Buffer, 0, FOutBuffer, 5, ((Buffer) != null ? (Buffer).length : 0));
		int packLen = ((Buffer) != null ? (Buffer).length : 0);
		SBUtils.releaseArray(new byte[][] { Buffer });
		sendOnTransportLayer(packLen, (byte) 21);
	}
	public final void sendMkDir(byte[] APath, TElSftpFileAttributes AAttributes) {
		boolean attrCreated;
		byte[] Buffer;
		byte[] idBytes;
		byte[] pathBytes;
		byte[] attrBytes;
		{
			TElDumper dumper;
			dumper = SBDumper.Dumper;
			if ((dumper != null && dumper.getLevel().fpcOrdinal() != 0)) {
				String[] message = { "" };
				ArrayHelper.concat(message, "Path: ", SBStrUtils.utf8ToStr(APath));
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "SFTP", "SBSftp", "TElSFTPClient", "SendMkDir", message[0]);
			}
		}
		attrCreated = false;
		// A null AAttributes gets a temporary default object that is freed once its bytes are
		// copied out. Caller-supplied attributes are kept but may have their type changed.
		if (AAttributes == null) {
			attrCreated = true;
			TElSftpFileAttributes[] defaultAttributes = { AAttributes };
			SBSftpCommon.writeDefaultAttributes(defaultAttributes);
			AAttributes = defaultAttributes[0];
		}
		// protocol version 4 and later carry the file type
		if (Integer.compareUnsigned(FSFTPVersion, 3) > 0)
			AAttributes.setFileTypeByte((byte) 2);
		idBytes = SBUtils.getBytes32(FCurrentID);
		pathBytes = SBSSHUtils.writeString(APath, false);
		// The attribute layout depends on FSFTPVersion, so the version must be negotiated before
		// this call.
		attrBytes = AAttributes.saveToBuffer(FSFTPVersion);
		Buffer = SBUtils.sbConcatArrays(idBytes, pathBytes, attrBytes);
		SBUtils.releaseArray(new byte[][] { idBytes });
		SBUtils.releaseArray(new byte[][] { pathBytes });
		SBUtils.releaseArray(new byte[][] { attrBytes });
		SBUtils.sbMove(Buffer, 0, FOutBuffer, 5, ((Buffer) != null ? (Buffer).length : 0));
		if (attrCreated) {
			SBUtils.freeAndNil(new Object[] { AAttributes });
		}
		int packLen = ((Buffer) != null ? (Buffer).length : 0);
		SBUtils.releaseArray(new byte[][] { Buffer });
		sendOnTransportLayer(packLen, (byte) 14);
	}
	public final void sendOnTransportLayer(int APackLen, byte ReqType) {
		int requestType;
		int packetLen;
		byte[] outBuffer;
		// Masking stops type bytes above 127 from turning negative in the log and the request
		// record.
		requestType = ((ReqType) & (0xFF));
		{
			TElDumper dumper;
			dumper = SBDumper.Dumper;
			if ((dumper != null && dumper.getLevel().fpcOrdinal() != 0)) {
				String[] message = { "" };
				ArrayHelper.concat(message, "Sending packet: ", SBStrUtils.intToStr(requestType));
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "SFTP", "SBSftp", "TElSFTPClient", "SendOnTransportLayer1", message[0]);
			}
		}
		// The length field covers the type byte plus the body but not itself. For example, a
		// 20-byte body gives a length of 21, and 25 bytes are sent.
		packetLen = (APackLen + 1);
		// big-endian packet length followed by the request type
		outBuffer = FOutBuffer;
		outBuffer[0] = (byte)((packetLen >>> 24) & 0xFF);
		outBuffer[1] = (byte)((packetLen >>> 16) & 0xFF);
		outBuffer[2] = (byte)((packetLen >>> 8) & 0xFF);
		outBuffer[3] = (byte)(packetLen & 0xFF);
		outBuffer[4] = (byte) requestType;
		// The request is recorded under the id that the caller put into the body. FCurrentID moves
		// on only after the send, so reading it in between still yields that id.
		TSBSftpRequestInfo info;
		info = new TSBSftpRequestInfo();
		{
			info.Id = FCurrentID;
			info.Request = requestType;
		}
		pushRequest(info);
		doSend(FOutBuffer, 0, (packetLen + 4));
		FCurrentID++;
	}
	public final void sendOnTransportLayer(int APackLen, byte[] APayload, int AOffset, int ALength, byte ReqType) {
		int requestType;
		int headerLen;
		int packetLen;
		byte[] outBuffer;
		requestType = ((ReqType) & (0xFF));
		{
			TElDumper dumper;
			dumper = SBDumper.Dumper;
			if ((dumper != null && dumper.getLevel().fpcOrdinal() != 0)) {
				String[] message = { "" };
				ArrayHelper.concat(message, "Sending packet: ", SBStrUtils.intToStr(requestType));
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "SFTP", "SBSftp", "TElSFTPClient", "SendOnTransportLayer2", message[0]);
			}
		}
		// Only the header and the leading fields are in FOutBuffer. The payload stays in the
		// caller's array but still counts in the length. For example, APackLen 30 and ALength 1000
		// give a header length of 31, a length field of 1031, and 35 bytes from FOutBuffer.
		headerLen = (APackLen + 1);
		packetLen = (headerLen + ALength);
		outBuffer = FOutBuffer;
		outBuffer[0] = (byte)((packetLen >>> 24) & 0xFF);
		outBuffer[1] = (byte)((packetLen >>> 16) & 0xFF);
		outBuffer[2] = (byte)((packetLen >>> 8) & 0xFF);
		outBuffer[3] = (byte)(packetLen & 0xFF);
		outBuffer[4] = (byte) requestType;
		TSBSftpRequestInfo info;
		info = new TSBSftpRequestInfo();
		{
			info.Id = FCurrentID;
			info.Request = requestType;
		}
		pushRequest(info);
		// By default the header and payload go out in two separate doSend calls. With
		// fragmentation disabled, both are handed to a single call.
		if (!(SBSftp.G_DisablePacketFragmentation)) {
			doSend(FOutBuffer, 0, (headerLen + 4));
			doSend(APayload, AOffset, ALength);
		}
		else {
			doSend(FOutBuffer, 0, (headerLen + 4), APayload, AOffset, ALength);
		}
		FCurrentID++;
	}
	public final void sendOpenDir(byte[] APath) {
		byte[] Buffer;
		byte[] idBytes;
		byte[] pathBytes;
		{
			TElDumper dumper;
			dumper = SBDumper.Dumper;
			if ((dumper != null && dumper.getLevel().fpcOrdinal() != 0)) {
				String[] message = { "" };
				ArrayHelper.concat(message, "Path: ", SBStrUtils.utf8ToStr(APath));
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "SFTP", "SBSftp", "TElSFTPClient", "SendOpenDir", message[0]);
			}
		}
		idBytes = SBUtils.getBytes32(FCurrentID);
		pathBytes = SBSSHUtils.writeString(APath, false);
		Buffer = SBUtils.sbConcatArrays(idBytes, pathBytes);
		SBUtils.releaseArray(new byte[][] { idBytes });
		SBUtils.releaseArray(new byte[][] { pathBytes });
		SBUtils.sbMove(Buffer, 0, FOutBuffer, 5, ((Buffer) != null ? (Buffer).length : 0));
		int packLen = ((Buffer) != null ? (Buffer).length : 0);
		SBUtils.releaseArray(new byte[][] { Buffer });
		sendOnTransportLayer(packLen, (byte) 11);
	}
	public final void sendOpenFile(byte[] APath, int AAccessMode, TElSftpFileAttributes AAttributes, int AShareMode) {
		boolean attrCreated;
		int DesiredAccess;
		int OpenFlags;
		int flags;
		byte[] idBytes;
		byte[] pathBytes;
		byte[] accessBytes;
		byte[] openFlagsBytes;
		{
			if ((SBUtils.getTimeLen() & 0xFFFFFFFFL) != 1L)
				SBSftp.tickCounter();
		}
		{
			TElDumper dumper;
			dumper = SBDumper.Dumper;
			if ((dumper != null && dumper.getLevel().fpcOrdinal() != 0)) {
				String[] message = { "" };
				ArrayHelper.concat(message, "File: ", SBStrUtils.utf8ToStr(APath));
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "SFTP", "SBSftp", "TElSFTPClient", "SendOpenFile", message[0]);
			}
		}
		// protocol version 5 and later use desired access plus open flags
		if (Integer.compareUnsigned(FSFTPVersion, 5) >= 0) {
			// With auto-adjust off, the configured desired access is sent no matter which bits
			// AAccessMode holds.
			if (!(FExtendedProperties.getAutoAdjustDesiredAccess()))
				DesiredAccess = FExtendedProperties.getDesiredAccess();
			else {
				flags = 0;
				if ((((AAccessMode) & (1)) == 1))
					flags = (flags | 1);
				DesiredAccess = flags;
				if ((((AAccessMode) & (2)) == 2))
					DesiredAccess |= 2;
				if ((((AAccessMode) & (4)) == 4))
					DesiredAccess |= 4;
			}
			// The low open-flag value comes from AAccessMode bits 128, 8 and 16. Without 128:
			// neither of 8 or 16 gives 2, 16 alone gives 4, 8 alone gives 0, and both give 1. With
			// 128: 16 unset gives 3, 16 set gives 1.
			flags = 0;
			if ((((AAccessMode) & (128)) != 128)) {
				if ((((AAccessMode) & (8)) != 8)) {
					if ((((AAccessMode) & (16)) != 16))
						flags = 2;
					else
						flags = 4;
				}
				else {
					if ((((AAccessMode) & (16)) != 16))
						flags = 0;
					else
						flags = 1;
				}
			}
			else {
				if ((((AAccessMode) & (16)) != 16))
					flags = 3;
				else
					flags = 1;
			}
			OpenFlags = flags;
			if ((((AShareMode) & (1)) == 1))
				OpenFlags |= 64;
			if ((((AShareMode) & (2)) == 2))
				OpenFlags |= 128;
			if ((((AShareMode) & (4)) == 4))
				OpenFlags |= 256;
			if ((((AAccessMode) & (4)) == 4))
				OpenFlags |= 8;
			if ((((AAccessMode) & (256)) == 256))
				OpenFlags |= 16;
			// Share bit 8 and access bits 512 and 1024 are honoured only above version 5.
			if (Integer.compareUnsigned(FSFTPVersion, 5) > 0) {
				if ((((AShareMode) & (8)) == 8))
					OpenFlags |= 512;
				if ((((AAccessMode) & (512)) == 512))
					OpenFlags |= 1024;
				if ((((AAccessMode) & (1024)) == 1024))
					OpenFlags |= 2048;
			}
			if ((((AAccessMode) & (64)) == 64))
				OpenFlags |= 32;
		}
		else {
			DesiredAccess = 0;
			if ((((AAccessMode) & (1)) == 1))
				DesiredAccess |= 1;
			if ((((AAccessMode) & (2)) == 2))
				DesiredAccess |= 2;
			if ((((AAccessMode) & (4)) == 4))
				DesiredAccess |= 4;
			// Bits 16 and 32 are passed on only together with bit 8. Bit 128 also sets 8 on its
			// own.
			if ((((AAccessMode) & (8)) == 8)) {
				DesiredAccess |= 8;
				if ((((AAccessMode) & (16)) == 16))
					DesiredAccess |= 16;
				if ((((AAccessMode) & (32)) == 32))
					DesiredAccess |= 32;
			}
			if ((((AAccessMode) & (128)) == 128))
				DesiredAccess |= 8;
			// Bit 64 is passed on only when FVersion is exactly 16.
			if (FVersion == 16) {
				if ((((AAccessMode) & (64)) == 64))
					DesiredAccess |= 64;
			}
			// OpenFlags is not serialised below version 5. This value only satisfies definite
			// assignment.
			OpenFlags = 0;
		}
		attrCreated = false;
		// Default attributes are built only when none are given, and are freed after serialising.
		// A caller's object is not freed, but its file type is overwritten.
		if (AAttributes == null) {
			attrCreated = true;
			TElSftpFileAttributes[] defaultAttributes = { AAttributes };
			SBSftpCommon.writeDefaultAttributes(defaultAttributes);
			AAttributes = defaultAttributes[0];
		}
		AAttributes.setFileType(TSBSftpFileType.ftFile);
		// The access mode is pushed before FCurrentID is written, so it is registered for this
		// same request.
		pushOpenRequest(AAccessMode);
		idBytes = SBUtils.getBytes32(FCurrentID);
		pathBytes = SBSSHUtils.writeString(APath, false);
		accessBytes = SBUtils.getBytes32(DesiredAccess);
		byte[] Buff;
		Buff = SBUtils.sbConcatArrays(idBytes, pathBytes, accessBytes);
		SBUtils.releaseArray(new byte[][] { idBytes });
		SBUtils.releaseArray(new byte[][] { pathBytes });
		SBUtils.releaseArray(new byte[][] { accessBytes });
		// From version 5 the open flags follow the desired access field, and the attributes always
		// come last.
		if (Integer.compareUnsigned(FSFTPVersion, 5) >= 0) {
			openFlagsBytes = SBUtils.getBytes32(OpenFlags);
			byte[] withFlags = SBUtils.sbConcatArrays(Buff, openFlagsBytes);
			SBUtils.releaseArray(new byte[][] { Buff });
			SBUtils.releaseArray(new byte[][] { openFlagsBytes });
			Buff = withFlags;
		}
		byte[] attrBytes = AAttributes.saveToBuffer(FSFTPVersion);
		byte[] packet = SBUtils.sbConcatArrays(Buff, attrBytes);
		SBUtils.releaseArray(new byte[][] { Buff });
		SBUtils.releaseArray(new byte[][] { attrBytes });
		if (attrCreated) {
			SBUtils.freeAndNil(new Object[] { AAttributes });
		}
		SBUtils.sbMove(packet, 0, FOutBuffer, 5, ((packet) != null ? (packet).length : 0));
		int packLen = ((packet) != null ? (packet).length : 0);
		SBUtils.releaseArray(new byte[][] { packet });
		sendOnTransportLayer(packLen, (byte) 3);
	}
	public final void sendRead(byte[] AHandle, long AOffset, long AOffsetHi, int AReadLength, int AFlags) {
		byte[] Buffer;
		byte[] idBytes;
		byte[] handleBytes;
		byte[] offsetBytes;
		byte[] lengthBytes;
		{
			TElDumper dumper;
			dumper = SBDumper.Dumper;
			if ((dumper != null && dumper.getLevel().fpcOrdinal() != 0)) {
				String[] message = { "" };
				ArrayHelper.concatAll(message, new String[] { "Offset: ", SBStrUtils.intToStr(AOffset), ", length: ", SBStrUtils.intToStr(AReadLength) });
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "SFTP", "SBSftp", "TElSFTPClient", "SendRead", message[0]);
			}
		}
		idBytes = SBUtils.getBytes32(FCurrentID);
		handleBytes = SBSSHUtils.writeString(AHandle, false);
		// The offset is written as a full 64-bit value.
		offsetBytes = SBUtils.getBytes64(AOffset);
		lengthBytes = SBUtils.getBytes32(AReadLength);
		Buffer = SBUtils.sbConcatMultipleArrays(new byte[][] { idBytes, handleBytes, offsetBytes, lengthBytes });
		SBUtils.releaseArray(new byte[][] { idBytes });
		SBUtils.releaseArray(new byte[][] { handleBytes });
		SBUtils.releaseArray(new byte[][] { offsetBytes });
		SBUtils.releaseArray(new byte[][] { lengthBytes });
		SBUtils.sbMove(Buffer, 0, FOutBuffer, 5, ((Buffer) != null ? (Buffer).length : 0));
		int packLen = ((Buffer) != null ? (Buffer).length : 0);
		SBUtils.releaseArray(new byte[][] { Buffer });
		sendOnTransportLayer(packLen, (byte) 5);
	}
	public final void sendReadDir(byte[] AHandle) {
		byte[] Buffer;
		byte[] idBytes;
		byte[] handleBytes;
		idBytes = SBUtils.getBytes32(FCurrentID);
		handleBytes = SBSSHUtils.writeString(AHandle, false);
		Buffer = SBUtils.sbConcatArrays(idBytes, handleBytes);
		SBUtils.releaseArray(new byte[][] { idBytes });
		SBUtils.releaseArray(new byte[][] { handleBytes });
		{
			TElDumper dumper;
			dumper = SBDumper.Dumper;
			if ((dumper != null && dumper.getLevel().fpcOrdinal() != 0)) {
				String[] message = { "" };
				// Handles are binary, so they are logged with binaryToString rather than decoded
				// as UTF-8.
				ArrayHelper.concat(message, "Handle: ", SBUtils.binaryToString(AHandle));
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "SFTP", "SBSftp", "TElSFTPClient", "SendReadDir", message[0]);
			}
		}
		SBUtils.sbMove(Buffer, 0, FOutBuffer, 5, ((Buffer) != null ? (Buffer).length : 0));
		int packLen = ((Buffer) != null ? (Buffer).length : 0);
		SBUtils.releaseArray(new byte[][] { Buffer });
		sendOnTransportLayer(packLen, (byte) 12);
	}
	public final void sendReadlink(byte[] APath) {
		byte[] Buffer;
		byte[] idBytes;
		byte[] pathBytes;
		idBytes = SBUtils.getBytes32(FCurrentID);
		pathBytes = SBSSHUtils.writeString(APath, false);
		Buffer = SBUtils.sbConcatArrays(idBytes, pathBytes);
		SBUtils.releaseArray(new byte[][] { idBytes });
		SBUtils.releaseArray(new byte[][] { pathBytes });
		SBUtils.sbMove(Buffer, 0, FOutBuffer, 5, ((Buffer) != null ? (Buffer).length : 0));
		int packLen = ((Buffer) != null ? (Buffer).length : 0);
		SBUtils.releaseArray(new byte[][] { Buffer });
		sendOnTransportLayer(packLen, (byte) 19);
	}
}
