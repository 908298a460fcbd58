package obnorix.SFTP.Client;

import support.ArrayHelper;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElDumper;
import obnorix.Base.TSBBaseObject;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.SFTP.SBSftpCommon;
import obnorix.SFTP.TElSftpExtendedProperties;
import obnorix.SFTP.TElSftpFileAttributes;
import obnorix.SFTP.TSBSftpRequestInfo;
import obnorix.SSH.SBSSHUtils;

/**
 * Builds SFTP request packets in FOutBuffer and hands them to sendOnTransportLayer with the
 * payload length and packet type. Every sender writes its payload from index 5, so the first five
 * bytes are never written here.
 */
public class TElSftpClient extends TSBBaseObject
{
	protected int FSFTPVersion;

	/**
	 * Shared by all senders, so one packet must be sent before the next is built. No capacity
	 * check is made: it must hold 5 plus the largest payload.
	 */
	protected byte[] FOutBuffer;

	protected int FCurrentID;
	/**
	 * Bit mask of versions offered to the server; sendFxpInit picks the highest set bit among
	 * 0x40, 0x20 and 0x10.
	 */
	protected short FVersions;
	protected TElSftpExtendedProperties FExtendedProperties;

	public final void sendClose(byte[] handle)
	{
		byte[] buf1;
		byte[] buf2;
		byte[] tmp;
		byte[][] tempArray_buf1 = new byte[1][];
		byte[][] tempArray_handle = new byte[1][];
		ArrayHelper.initByteArrays(tempArray_buf1,0);
		ArrayHelper.initByteArrays(tempArray_handle,0);
		
		buf1 = SBBufferUtils.getByteArrayFromDWordBE(FCurrentID);
		tmp = SBSSHUtils.writeString(handle, false);
		buf2 = SBBufferUtils.sbConcatArrays(buf1, tmp);
		tempArray_buf1[0] = buf1;
		SBUtils.releaseArray(tempArray_buf1);
		tempArray_handle[0] = tmp;
		SBUtils.releaseArray(tempArray_handle);
		if (SBDumper.Dumper != null)
			if (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
			{
				String[] tempArray_logMsg1 = new String[1];
				ArrayHelper.initStrings(tempArray_logMsg1,0);
				tempArray_logMsg1[0] = "";
				ArrayHelper.concatTo("Handle: ", SBBufferUtils.binaryToString(handle), tempArray_logMsg1);
				String logMsg1 = tempArray_logMsg1[0];
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "SFTP", "SBSftp", "TElSFTPClient", "SendClose", logMsg1);
			}
		// The length passed below is read from the local buf2, which the release after this copy
		// does not reassign.
		SBBufferUtils.sbMove(buf2, 0, FOutBuffer, 5, buf2 != null ? buf2.length : 0);
		byte[][] tempArray_tmp = new byte[1][];
		ArrayHelper.initByteArrays(tempArray_tmp,0);
		tempArray_tmp[0] = buf2;
		SBUtils.releaseArray(tempArray_tmp);
		// Packet type 4 is close.
		sendOnTransportLayer(buf2 != null ? buf2.length : 0, (byte)(4));
	}

	/**
	 * Data is copied raw after the type string, without a length prefix, so the caller must
	 * already have encoded it. For example, a 5-byte extType gives 4 + 4 + 5 = 13 bytes, and 10
	 * bytes of data make len 23.
	 */
	public final void sendExtended(byte[] extType, byte[] data)
	{
		byte[] buf1;
		int len;
		byte[][] tempArray_buf1 = new byte[1][];
		ArrayHelper.initByteArrays(tempArray_buf1,0);
		buf1 = SBBufferUtils.getByteArrayFromDWordBE(FCurrentID);
		buf1 = SBBufferUtils.sbConcatArrays(buf1, SBSSHUtils.writeString(extType, false));
		SBBufferUtils.sbMove(buf1, 0, FOutBuffer, 5, buf1 != null ? buf1.length : 0);
		if (data != null && data.length > 0)
		{
			SBBufferUtils.sbMove(data, 0, FOutBuffer, 5 + (buf1 != null ? buf1.length : 0), data != null ? data.length : 0);
			len = (buf1 != null ? buf1.length : 0) + (data != null ? data.length : 0);
		}
		else
		{
			len = buf1 != null ? buf1.length : 0;
		}
		tempArray_buf1[0] = buf1;
		SBUtils.releaseArray(tempArray_buf1);
		// remember the ID of the request being sent
		int tmpRequestID = FCurrentID;
		// Type 200 is extended.
		sendOnTransportLayer(len, (byte)(200));
		TSBSftpRequestInfo[] tempArray_tempObj = new TSBSftpRequestInfo[1];
		// A request must be registered under tmpRequestID by the time sending returns; otherwise
		// rq is null and the next line throws.
		popRequest(tmpRequestID, tempArray_tempObj);
		TSBSftpRequestInfo rq = tempArray_tempObj[0];
		// Re-stores the request with its extension name so the reply can be matched to the
		// extension it answers.
		rq.ExtType = SBUtils.stringOfBytes(extType);
		pushRequest(rq);
	}

	public final void sendFSetStat(byte[] handle, TElSftpFileAttributes attributes)
	{
		byte[] buf1;
		byte[] buf2;
		byte[] buf3;
		byte[] tmp;
		buf1 = SBBufferUtils.getByteArrayFromDWordBE(FCurrentID);
		tmp = SBSSHUtils.writeString(handle, false);
		// Attributes must be non-null here; unlike sendMkDir, no default is supplied.
		buf2 = attributes.saveToBuffer(FSFTPVersion);
		buf3 = SBBufferUtils.sbConcatArrays(buf1, tmp, buf2);
		byte[][] tempArray_buf2 = new byte[1][];
		ArrayHelper.initByteArrays(tempArray_buf2,0);
		tempArray_buf2[0] = buf2;
		SBUtils.releaseArray(tempArray_buf2);
		byte[][] tempArray_buf1 = new byte[1][];
		ArrayHelper.initByteArrays(tempArray_buf1,0);
		tempArray_buf1[0] = buf1;
		SBUtils.releaseArray(tempArray_buf1);
		byte[][] tempArray_handle = new byte[1][];
		ArrayHelper.initByteArrays(tempArray_handle,0);
		tempArray_handle[0] = tmp;
		SBUtils.releaseArray(tempArray_handle);
		if (SBDumper.Dumper != null)
			if (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
			{
				String[] tempArray_logMsg1 = new String[1];
				ArrayHelper.initStrings(tempArray_logMsg1,0);
				tempArray_logMsg1[0] = "";
				ArrayHelper.concatTo("Handle: ", SBBufferUtils.binaryToString(handle), tempArray_logMsg1);
				String logMsg1 = tempArray_logMsg1[0];
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "SFTP", "SBSftp", "TElSFTPClient", "SendFSetStat", logMsg1);
			}
		SBBufferUtils.sbMove(buf3, 0, FOutBuffer, 5, buf3 != null ? buf3.length : 0);
		byte[][] tempArray_buf3 = new byte[1][];
		ArrayHelper.initByteArrays(tempArray_buf3,0);
		tempArray_buf3[0] = buf3;
		SBUtils.releaseArray(tempArray_buf3);
		// Type 10 is fsetstat.
		sendOnTransportLayer(buf3 != null ? buf3.length : 0, (byte)(10));
	}

	public final void sendFStat(byte[] handle)
	{
		byte[] buf1;
		byte[] buf2;
		byte[] tmp;
		byte[][] tempArray_buf1 = new byte[1][];
		byte[][] tempArray_handle = new byte[1][];
		ArrayHelper.initByteArrays(tempArray_buf1,0);
		ArrayHelper.initByteArrays(tempArray_handle,0);
		buf1 = SBBufferUtils.getByteArrayFromDWordBE(FCurrentID);
		tmp = SBSSHUtils.writeString(handle, false);
		// versions up to 3 send no attribute mask
		if (Integer.compareUnsigned(FSFTPVersion, 3) <= 0)
			buf2 = SBBufferUtils.sbConcatArrays(buf1, tmp);
		else
		{
			// The mask is written as a big-endian uint32 after the handle.
			byte[] tmpMask = SBBufferUtils.getByteArrayFromDWordBE(FExtendedProperties.requestAttributesByVersion(FSFTPVersion));
			buf2 = SBBufferUtils.sbConcatArrays(buf1, tmp, tmpMask);
			byte[][] tempArray_mask = new byte[1][];
			ArrayHelper.initByteArrays(tempArray_mask,0);
			tempArray_mask[0] = tmpMask;
			SBUtils.releaseArray(tempArray_mask);
		}
		tempArray_buf1[0] = buf1;
		SBUtils.releaseArray(tempArray_buf1);
		tempArray_handle[0] = tmp;
		SBUtils.releaseArray(tempArray_handle);
		if (SBDumper.Dumper != null)
			if (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
			{
				String[] tempArray_logMsg1 = new String[1];
				ArrayHelper.initStrings(tempArray_logMsg1,0);
				tempArray_logMsg1[0] = "";
				ArrayHelper.concatTo("Handle: ", SBBufferUtils.binaryToString(handle), tempArray_logMsg1);
				String logMsg1 = tempArray_logMsg1[0];
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "SFTP", "SBSftp", "TElSFTPClient", "SendFStat", logMsg1);
			}
		SBBufferUtils.sbMove(buf2, 0, FOutBuffer, 5, buf2 != null ? buf2.length : 0);
		byte[][] tempArray_buf2 = new byte[1][];
		ArrayHelper.initByteArrays(tempArray_buf2,0);
		tempArray_buf2[0] = buf2;
		SBUtils.releaseArray(tempArray_buf2);
		// Type 8 is fstat.
		sendOnTransportLayer(buf2 != null ? buf2.length : 0, (byte)(8));
	}

	/**
	 * Init carries no request ID, only a 4-byte big-endian version, so the payload length is
	 * exactly 4.
	 */
	public final void sendFxpInit()
	{
		if (SBDumper.Dumper != null)
			if (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "SFTP", "SBSftp", "TElSFTPClient", "SendFxpInit", "");

		FOutBuffer[5] = 0;
		FOutBuffer[6] = 0;
		FOutBuffer[7] = 0;

		// The highest offered version wins. FVersions 0x30 sends 5, and 0 sends 3.
		if ((short)(FVersions & 0x40) != 0)
			FOutBuffer[8] = 6;
		else if ((short)(FVersions & 0x20) != 0)
			FOutBuffer[8] = 5;
		else if ((short)(FVersions & 0x10) != 0)
			FOutBuffer[8] = 4;
		else
			FOutBuffer[8] = 3;

		// Type 1 is init.
		sendOnTransportLayer(4, (byte)(1));
	}

	public final void sendLStat(byte[] path)
	{
		byte[] buf1;
		byte[] buf2;
		byte[] tmp;
		byte[][] tempArray_buf1 = new byte[1][];
		byte[][] tempArray_path = new byte[1][];
		ArrayHelper.initByteArrays(tempArray_buf1,0);
		ArrayHelper.initByteArrays(tempArray_path,0);
		buf1 = SBBufferUtils.getByteArrayFromDWordBE(FCurrentID);
		tmp = SBSSHUtils.writeString(path, false);
		// versions up to 3 send no attribute mask
		if (Integer.compareUnsigned(FSFTPVersion, 3) <= 0)
			buf2 = SBBufferUtils.sbConcatArrays(buf1, tmp);
		else
		{
			byte[] tmpMask = SBBufferUtils.getByteArrayFromDWordBE(FExtendedProperties.requestAttributesByVersion(FSFTPVersion));
			buf2 = SBBufferUtils.sbConcatArrays(buf1, tmp, tmpMask);
			byte[][] tempArray_mask = new byte[1][];
			ArrayHelper.initByteArrays(tempArray_mask,0);
			tempArray_mask[0] = tmpMask;
			SBUtils.releaseArray(tempArray_mask);
		}
		tempArray_buf1[0] = buf1;
		SBUtils.releaseArray(tempArray_buf1);
		tempArray_path[0] = tmp;
		SBUtils.releaseArray(tempArray_path);
		if (SBDumper.Dumper != null)
			if (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
			{
				String[] tempArray_s1 = new String[1];
				ArrayHelper.initStrings(tempArray_s1,0);
				tempArray_s1[0] = "";
				ArrayHelper.concatTo("Path: ", SBStrUtils.utf8ToStr(path), tempArray_s1);
				String s1 = tempArray_s1[0];
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "SFTP", "SBSftp", "TElSFTPClient", "SendLStat", s1);
			}
		SBBufferUtils.sbMove(buf2, 0, FOutBuffer, 5, buf2 != null ? buf2.length : 0);
		byte[][] tempArray_buf2 = new byte[1][];
		ArrayHelper.initByteArrays(tempArray_buf2,0);
		tempArray_buf2[0] = buf2;
		SBUtils.releaseArray(tempArray_buf2);
		// Type 7 is lstat.
		sendOnTransportLayer(buf2 != null ? buf2.length : 0, (byte)(7));
	}

	/**
	 * The name1 and name2 parameters are reassigned to their encoded forms, so the releases below
	 * act on those encoded copies. The caller's references are not changed.
	 */
	public final void sendLink(byte[] name1, byte[] name2, boolean setSymlink)
	{
		byte[] buf1;
		byte[] buf2;
		byte[] buf3;
		byte[][] tempArray_buf1 = new byte[1][];
		byte[][] tempArray_name1 = new byte[1][];
		byte[][] tempArray_name2 = new byte[1][];
		byte[][] tempArray_buf2 = new byte[1][];
		ArrayHelper.initByteArrays(tempArray_buf1,0);
		ArrayHelper.initByteArrays(tempArray_name1,0);
		ArrayHelper.initByteArrays(tempArray_name2,0);
		ArrayHelper.initByteArrays(tempArray_buf2,0);
		buf1 = SBBufferUtils.getByteArrayFromDWordBE(FCurrentID);
		name1 = SBSSHUtils.writeString(name1, false);
		name2 = SBSSHUtils.writeString(name2, false);
		// Encoded as an SSH boolean after both names.
		buf2 = SBSSHUtils.writeBoolean(setSymlink);
		buf3 = SBBufferUtils.sbConcatArrays(buf1, name1, name2, buf2);
		tempArray_buf1[0] = buf1;
		SBUtils.releaseArray(tempArray_buf1);
		tempArray_name1[0] = name1;
		SBUtils.releaseArray(tempArray_name1);
		tempArray_name2[0] = name2;
		SBUtils.releaseArray(tempArray_name2);
		tempArray_buf2[0] = buf2;
		SBUtils.releaseArray(tempArray_buf2);
		SBBufferUtils.sbMove(buf3, 0, FOutBuffer, 5, buf3 != null ? buf3.length : 0);
		byte[][] tempArray_tmp = new byte[1][];
		ArrayHelper.initByteArrays(tempArray_tmp,0);
		tempArray_tmp[0] = buf3;
		SBUtils.releaseArray(tempArray_tmp);
		// Type 21 is link.
		sendOnTransportLayer(buf3 != null ? buf3.length : 0, (byte)(21));
	}

	/**
	 * A caller-supplied attributes object is modified when the version is above 3, because its
	 * file type is set to directory.
	 */
	public final void sendMkDir(byte[] path, TElSftpFileAttributes attributes)
	{
		byte[] buf1;
		byte[] buf2;
		byte[] buf3;
		byte[] tmp;
		int ntOpts;
		if (SBDumper.Dumper != null)
			if (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
			{
				String[] tempArray_s1 = new String[1];
				ArrayHelper.initStrings(tempArray_s1,0);
				tempArray_s1[0] = "";
				ArrayHelper.concatTo("Path: ", SBStrUtils.utf8ToStr(path), tempArray_s1);
				String s1 = tempArray_s1[0];
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "SFTP", "SBSftp", "TElSFTPClient", "SendMkDir", s1);
			}
		// Set to 1 only when this method creates the default attributes, and therefore owns and
		// frees them.
		ntOpts = 0;
		if (attributes == null)
		{
			TElSftpFileAttributes[] tempArray_attributes = new TElSftpFileAttributes[] {attributes};
			SBSftpCommon.writeDefaultAttributes(tempArray_attributes);
			attributes = tempArray_attributes[0];
			ntOpts = 1;
		}
		// newer protocol versions carry the file type: directory
		if (Integer.compareUnsigned(FSFTPVersion, 3) > 0)
			attributes.setFileTypeByte((byte)2);
		buf1 = SBBufferUtils.getByteArrayFromDWordBE(FCurrentID);
		tmp = SBSSHUtils.writeString(path, false);
		buf2 = attributes.saveToBuffer(FSFTPVersion);
		buf3 = SBBufferUtils.sbConcatArrays(buf1, tmp, buf2);
		byte[][] tempArray_buf1 = new byte[1][];
		ArrayHelper.initByteArrays(tempArray_buf1,0);
		tempArray_buf1[0] = buf1;
		SBUtils.releaseArray(tempArray_buf1);
		byte[][] tempArray_path = new byte[1][];
		ArrayHelper.initByteArrays(tempArray_path,0);
		tempArray_path[0] = tmp;
		SBUtils.releaseArray(tempArray_path);
		byte[][] tempArray_buf2 = new byte[1][];
		ArrayHelper.initByteArrays(tempArray_buf2,0);
		tempArray_buf2[0] = buf2;
		SBUtils.releaseArray(tempArray_buf2);
		SBBufferUtils.sbMove(buf3, 0, FOutBuffer, 5, buf3 != null ? buf3.length : 0);
		// The default attributes are freed only after saveToBuffer and the copy into FOutBuffer.
		// Freeing them earlier would serialise a freed object.
		if (ntOpts != 0)
		{
			Object[] tempArray_freeAndNil = new Object[] {attributes};
			SBUtils.freeAndNil(tempArray_freeAndNil);
			attributes = (TElSftpFileAttributes)tempArray_freeAndNil[0];
		}
		byte[][] tempArray_buf3 = new byte[1][];
		ArrayHelper.initByteArrays(tempArray_buf3,0);
		tempArray_buf3[0] = buf3;
		SBUtils.releaseArray(tempArray_buf3);
		// Type 14 is mkdir.
		sendOnTransportLayer(buf3 != null ? buf3.length : 0, (byte)(14));
	}

	public final void sendOpenDir(byte[] path)
	{
		byte[] buf1;
		byte[] buf2;
		byte[] tmp;
		byte[][] tempArray_buf1 = new byte[1][];
		byte[][] tempArray_path = new byte[1][];
		byte[][] tempArray_buf2 = new byte[1][];
		// Unlike sendClose, the path is logged before encoding, decoded as UTF-8.
		if (SBDumper.Dumper != null)
			if (SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
			{
				String[] tempArray_s1 = new String[1];
				ArrayHelper.initStrings(tempArray_s1,0);
				tempArray_s1[0] = "";
				ArrayHelper.concatTo("Path: ", SBStrUtils.utf8ToStr(path), tempArray_s1);
				String s1 = tempArray_s1[0];
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "SFTP", "SBSftp", "TElSFTPClient", "SendOpenDir", s1);
			}
		ArrayHelper.initByteArrays(tempArray_buf1,0);
		ArrayHelper.initByteArrays(tempArray_path,0);
		ArrayHelper.initByteArrays(tempArray_buf2,0);
		buf1 = SBBufferUtils.getByteArrayFromDWordBE(FCurrentID);
		tmp = SBSSHUtils.writeString(path, false);
		buf2 = SBBufferUtils.sbConcatArrays(buf1, tmp);
		tempArray_buf1[0] = buf1;
		SBUtils.releaseArray(tempArray_buf1);
		tempArray_path[0] = tmp;
		SBUtils.releaseArray(tempArray_path);
		SBBufferUtils.sbMove(buf2, 0, FOutBuffer, 5, buf2 != null ? buf2.length : 0);
		tempArray_buf2[0] = buf2;
		SBUtils.releaseArray(tempArray_buf2);
		// Type 11 is opendir.
		sendOnTransportLayer(buf2 != null ? buf2.length : 0, (byte)(11));
	}
}
