package obnorix.SFTPClient;
import runtime.ArrayHelper;

import obnorix.Base.ArrayList;
import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;
import obnorix.Base.TSBBaseObject;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.Base.TSBOperationErrorHandling;
import obnorix.SFTPCommon.EElSFTPError;
import obnorix.SFTPCommon.SBSftpCommon;
import obnorix.SFTPCommon.TElSftpCheckFileReply;
import obnorix.SFTPCommon.TElSftpFileAttributes;
import obnorix.SFTPCommon.TElSftpFileInfo;
import obnorix.SFTPCommon.TElSftpOperation;
import obnorix.SFTPCommon.TElSftpRemovalManager;
import obnorix.SFTPCommon.TElSftpSpaceAvailableReply;
import obnorix.SFTPCommon.TElSftpStatVFSReply;
import obnorix.SFTPCommon.TElSftpTransferManager;
import obnorix.SFTPCommon.TElSftpVersionSelectExtension;
import obnorix.SFTPCommon.TSBSftpAbsolutePathEvent;
import obnorix.SFTPCommon.TSBSftpAvailableSpaceEvent;
import obnorix.SFTPCommon.TSBSftpDataEvent;
import obnorix.SFTPCommon.TSBSftpDirectoryListingEvent;
import obnorix.SFTPCommon.TSBSftpFileHashEvent;
import obnorix.SFTPCommon.TSBSftpNameEvent;
import obnorix.SFTPCommon.TSBSftpRequestInfo;
import obnorix.SFTPCommon.TSBSftpStatvfsEvent;
import obnorix.SSHCommon.SBSSHUtils;
import obnorix.SSHCommon.TElSSHTunnelConnection;

/**
 * SFTP client side of the reply parser. Each server reply is matched by its request id to a
 * pending request, then routed to events, transfer managers or the removal manager.
 */
public class TElSftpClient extends TSBBaseObject {
	protected int FLastSyncError;
	protected String FLastSyncText;
	protected int FSFTPVersion;
	protected TElSftpOperation FSyncRequestComplete;
	protected TElSSHTunnelConnection FTunnelConnection;
	protected short FVersion;
	protected TSBSftpDirectoryListingEvent FOnDirectoryListing = new TSBSftpDirectoryListingEvent();
	protected TSBSftpAbsolutePathEvent FOnAbsolutePath = new TSBSftpAbsolutePathEvent();
	protected TSBSftpAvailableSpaceEvent FOnAvailableSpace = new TSBSftpAvailableSpaceEvent();
	protected TSBSftpNameEvent FOnName = new TSBSftpNameEvent();
	protected TSBSftpStatvfsEvent FOnStatVFS = new TSBSftpStatvfsEvent();
	protected TSBSftpDataEvent FOnExtendedReply = new TSBSftpDataEvent();
	protected TSBSftpFileHashEvent FOnFileHash = new TSBSftpFileHashEvent();
	protected short FSelectedVersion;
	protected ArrayList FTransfers;
	protected boolean FSBB3Compatible;
	protected TElSftpRemovalManager FRemovalManager;
	protected TSBOperationErrorHandling FOperationErrorHandling;
	protected TElSftpOperation FSyncRequest;

	/**
	 * Parses an extended reply (type 201). The packet starts at the request id, with the type byte
	 * already stripped.
	 */
	public final int parseExtendedReply(byte[] packet, int length) {
		int result;
		int ID;
		String ExtType;
		byte[] Data;
		TSBSftpRequestInfo Info;
		TSBBoolean Handled = new TSBBoolean();
		TElSftpCheckFileReply CheckFileReply;
		TElSftpSpaceAvailableReply SAReply;
		TElSftpStatVFSReply StatVFSReply;
		ExtType = "";
		Data = new byte[0];
		result = 0;

		try {
			if (SBDumper.Dumper != null && !(SBDumper.Dumper.getLevel().fpcOrdinal() == 0)) {
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "SFTP", "SBSftp", "TElSFTPClient", "ParseExtendedReply", "");
			}
			try {
				ID = SBSSHUtils.readLength(packet, 0, length);
			} catch (Exception Exception) {
				// Unless the default handler rethrows, a short packet ends the connection with
				// error 101 and returns 0.
				if (SBBaseClasses.defaultExceptionHandler(Exception)) throw Exception;
				doError(101, "Invalid Packet");
				doCloseConnection();
				FTunnelConnection.close(false);
				return result;
			}

			TSBSftpRequestInfo[] infoHolder = new TSBSftpRequestInfo[1];
			popRequest(ID, infoHolder);
			Info = infoHolder[0];

			if (Info == null) {
				// Unlike a status reply, an extended reply with an unknown request id is an error.
				throw new EElSFTPError(5, "Invalid request id", (byte) 0);
			}

			ExtType = Info.ExtType;
			// The payload is everything after the 4-byte request id. For length 20, 16 bytes are
			// copied from offset 4.
			Data = (byte[]) ArrayHelper.resizeArray(Data, new byte[length - 4], false, true);
			SBUtils.sbMove(packet, 4, Data, 0, length - 4);
			// Handled starts true, so the raw data goes to FOnExtendedReply unless a typed handler
			// below is fired and claims it.
			TSBBoolean.assign(true).fpcDeepCopy(Handled);
			byte[] extName = SBUtils.bytesOfString(ExtType);
			if ((SBUtils.compareContent(extName, TByteArrayConst.assign(SBSftpCommon.SSH_EXT_CHECK_FILE_NAME)) || SBUtils.compareContent(extName, TByteArrayConst.assign(SBSftpCommon.SSH_EXT_CHECK_FILE_HANDLE))) && FOnFileHash.method.code != null) {
				CheckFileReply = new TElSftpCheckFileReply();
				try {
					CheckFileReply.setReplyData(Data);
					if (!CheckFileReply.loadFromBuffer()) {
						doError(101, "Invalid Packet");
						doCloseConnection();
						FTunnelConnection.close(false);
					} else {
						TSBBoolean.assign(false).fpcDeepCopy(Handled);
						FOnFileHash.invoke(this, CheckFileReply, Handled);
					}
				} finally {
					Object[] stab = new Object[1];
					stab[0] = CheckFileReply;
					SBUtils.freeAndNil(stab);
					CheckFileReply = (TElSftpCheckFileReply) stab[0];
				}
			} else {
				if (SBUtils.compareContent(extName, TByteArrayConst.assign(SBSftpCommon.SSH_EXT_SPACE_AVAILABLE)) && FOnAvailableSpace.method.code != null) {
					SAReply = new TElSftpSpaceAvailableReply();
					try {
						SAReply.setReplyData(Data);
						if (!SAReply.loadFromBuffer()) {
							doError(101, "Invalid Packet");
							doCloseConnection();
							FTunnelConnection.close(false);
						} else {
							TSBBoolean.assign(false).fpcDeepCopy(Handled);
							FOnAvailableSpace.invoke(this, SAReply);
						}
					} finally {
						Object[] stab = new Object[1];
						stab[0] = SAReply;
						SBUtils.freeAndNil(stab);
						SAReply = (TElSftpSpaceAvailableReply) stab[0];
					}
				} else {
					if (SBUtils.compareContent(extName, TByteArrayConst.assign(SBSftpCommon.SSH_EXT_STATVFS)) && FOnStatVFS.method.code != null) {
						StatVFSReply = new TElSftpStatVFSReply();
						try {
							StatVFSReply.setReplyData(Data);
							if (!StatVFSReply.loadFromBuffer()) {
								doError(101, "Invalid Packet");
								doCloseConnection();
								FTunnelConnection.close(false);
							} else {
								TSBBoolean.assign(false).fpcDeepCopy(Handled);
								FOnStatVFS.invoke(this, StatVFSReply);
							}
						} finally {
							Object[] stab = new Object[1];
							stab[0] = StatVFSReply;
							SBUtils.freeAndNil(stab);
							StatVFSReply = (TElSftpStatVFSReply) stab[0];
						}
					}
				}
			}

			// FOnAvailableSpace and FOnStatVFS get no Handled argument, so after either fires the
			// raw reply event never follows; only FOnFileHash can set Handled back to true.
			if (TSBBoolean.and(Handled, FOnExtendedReply.method.code != null)) {
				FOnExtendedReply.invoke(this, Data);
			}

			// Marks the current synchronous request as complete, after all events have run.
			FSyncRequestComplete = FSyncRequest;
		} finally {
			// ExtType and Data are released on every exit path, including the early returns.
			String[] stab0 = new String[1];
			stab0[0] = ExtType;
			SBUtils.releaseString(stab0);

			byte[][] stab1 = new byte[1][];
			stab1[0] = Data;
			SBUtils.releaseArray(stab1);
		}

		return result;
	}

	/**
	 * Returns the number of bytes consumed; the layout depends on the negotiated FSFTPVersion.
	 */
	public final int parseFileAttributes(byte[] packet, int length,
			TElSftpFileAttributes attributes) {
		return attributes.loadFromBuffer(packet, length, FSFTPVersion);
	}

	public final void parseHandle(byte[] packet, int length) {
		int r;
		byte[] handle;
		int reqType;
		handle = new byte[0];

		try {
			if (SBDumper.Dumper != null && !(SBDumper.Dumper.getLevel().fpcOrdinal() == 0)) {
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "SFTP", "SBSftp", "TElSFTPClient", "ParseHandle", "");
			}
			try {
				r = SBSSHUtils.readLength(packet, 0, length);
				handle = SBSSHUtils.readBuffer(packet, 4, length);
			} catch (Exception Exception) {
				if (SBBaseClasses.defaultExceptionHandler(Exception)) throw Exception;
				doError(101, "Invalid Packet");
				doCloseConnection();
				FTunnelConnection.close(false);
				return;
			}

			TSBSftpRequestInfo[] infoHolder = new TSBSftpRequestInfo[1];
			popRequest(r, infoHolder);
			Object[] stab = new Object[1];
			stab[0] = infoHolder[0];
			SBUtils.freeAndNil(stab);

			// Every handle reply consumes exactly one pending open entry, whose type flags decide
			// text mode.
			int[] stack2 = new int[1];
			stack2[0] = 0;
			popOpenRequest(stack2);
			reqType = stack2[0];
			// 0x40 marks a handle opened in text mode
			if ((reqType & 0x40) == 0x40) {
				addTextHandleToList(handle);
			}

			doOpenFile(handle);
		} finally {
			byte[][] stab = new byte[1][];
			stab[0] = handle;
			SBUtils.releaseArray(stab);
		}
	}

	/**
	 * Parses a name reply: request id, entry count, then per entry a name, a long name below
	 * version 4, and attributes.
	 */
	public final void parseName(byte[] packet, int length) {
		TElSftpFileInfo[] infos;
		byte[] buf1;
		byte[] lastBuf;
		int cnt;
		infos = new TElSftpFileInfo[0];
		buf1 = new byte[0];
		lastBuf = new byte[0];
		cnt = 0;

		try {
			if (SBDumper.Dumper != null && !(SBDumper.Dumper.getLevel().fpcOrdinal() == 0)) {
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "SFTP", "SBSftp", "TElSFTPClient", "ParseName", "");
			}
			int r;
			int index;
			try {
				r = SBSSHUtils.readLength(packet, 0, length);
				cnt = SBSSHUtils.readLength(packet, 4, length);
				// every entry takes at least a four-byte name length
				if (cnt < 0 || cnt > (length - 8) / 4) {
					doError(101, "Invalid Packet");
					doCloseConnection();
					FTunnelConnection.close(false);
					return;
				}
				// Because cnt is bounded, a 48-byte packet allows at most 10 entries.
				infos = (TElSftpFileInfo[]) ArrayHelper.resizeArray(infos, new TElSftpFileInfo[cnt], false, true);
				for (index = 0; index <= (cnt - 1); index++) {
					infos[index] = new TElSftpFileInfo();
				}
				int h = 8;
				for (index = 0; index <= (cnt - 1); index++) {
					buf1 = SBSSHUtils.readBuffer(packet, h, length);
					// Each string takes its 4-byte length prefix plus its bytes. For the name
					// "abc", h advances by 7.
					h += (null == buf1 ? 0 : buf1.length) + 4;
					infos[index].setName(decodeString(buf1));

					// unsigned comparison: protocol versions below 4 also carry a long name
					if (Integer.compareUnsigned(FSFTPVersion, 4) < 0) {
						buf1 = SBSSHUtils.readBuffer(packet, h, length);
						h += (null == buf1 ? 0 : buf1.length) + 4;
						infos[index].setLongName(decodeString(buf1));
					}

					// Attributes are parsed from a copy of the rest of the packet starting at h,
					// and h advances by the bytes consumed.
					lastBuf = (byte[]) ArrayHelper.resizeArray(lastBuf, new byte[length - h], false, true);
					SBUtils.sbMove(packet, h, lastBuf, 0, length - h);
					h += parseFileAttributes(lastBuf, length, infos[index].getAttributes());
				}
			} catch (Exception Exception) {
				if (SBBaseClasses.defaultExceptionHandler(Exception)) throw Exception;
				doError(101, "Invalid Packet");
				doCloseConnection();
				FTunnelConnection.close(false);
				// All cnt entries were created before the read loop, so all of them are freed
				// here.
				for (index = 0; index <= (cnt - 1); index++) {
					infos[index].Free();
				}
				return;
			}

			TSBSftpRequestInfo[] infoHolder = new TSBSftpRequestInfo[1];
			popRequest(r, infoHolder);
			TSBSftpRequestInfo info = infoHolder[0];

			switch (info.Request) {
				case 12: // read directory
					// An empty READDIR reply (cnt 0) sets FLastSyncError to 1.
					if (cnt == 0) FLastSyncError = 1;

					if (FOnDirectoryListing.method.code != null)
						FOnDirectoryListing.invoke(this, infos);
					break;
				case 16: // resolve path
					if (FOnAbsolutePath.method.code != null)
						FOnAbsolutePath.invoke(this, infos[0].getName());
					FLastSyncText = infos[0].getName();
					break;
				// Extended name replies: more than one entry goes to FOnDirectoryListing if it is
				// set, exactly one goes to FOnName, and zero raises no event.
				case 200:
					if (cnt > 1 && FOnDirectoryListing.method.code != null) {
						FOnDirectoryListing.invoke(this, infos);
					} else {
						if (cnt == 1) {
							if (FOnName.method.code != null)
								FOnName.invoke(this, infos[0]);
						}
					}
					break;
				case 19:
					if (FOnDirectoryListing.method.code != null)
						FOnDirectoryListing.invoke(this, infos);
					break;
			}

			// Request info and file infos are freed once the events return, so handlers must copy
			// any TElSftpFileInfo they want to keep.
			Object[] stab = new Object[1];
			stab[0] = info;
			SBUtils.freeAndNil(stab);
			info = (TSBSftpRequestInfo) stab[0];

			for (index = 0; index <= (cnt - 1); index++) {
				infos[index].Free();
			}

			FSyncRequestComplete = FSyncRequest;
		} finally {
			byte[][] stab0 = new byte[1][];
			stab0[0] = buf1;
			SBUtils.releaseArray(stab0);

			byte[][] stab1 = new byte[1][];
			stab1[0] = lastBuf;
			SBUtils.releaseArray(stab1);
		}
	}

	/**
	 * The first byte is the packet type. The parsers receive the rest with length reduced by one,
	 * and unknown types are ignored.
	 */
	public final void parseOnTransportLayer(byte[] packet, int length) {
		byte[] buffer;
		int PacketType;
		buffer = new byte[0];

		try {
			PacketType = (packet[0] & (int) 0xff) & (int) 0xff;
			if (SBDumper.Dumper != null && !(SBDumper.Dumper.getLevel().fpcOrdinal() == 0)) {
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "SFTP", "SBSftp", "TElSFTPClient", "ParseOnTransportLayer", "Received packet: " + SBStrUtils.intToStr(PacketType) + " of " + SBStrUtils.intToStr(length) + " bytes");
			}
			buffer = (byte[]) ArrayHelper.resizeArray(buffer, new byte[length - 1], false, true);
			SBUtils.sbMove(packet, 1, buffer, 0, length - 1);

			switch (PacketType) {
				case 2: // version
					parseVersion(buffer, length - 1);
					// Only if the version-select extension succeeds are FVersion and FSFTPVersion
					// changed. FSFTPVersion then governs long names and attribute layout in name
					// replies.
					if (FSelectedVersion != 1) {
						TElSftpVersionSelectExtension ext = new TElSftpVersionSelectExtension();
						try {
							ext.setVersion(FSelectedVersion);
							ext.saveToBuffer();
							if (extensionCmd(SBUtils.stringOfBytes(ext.getExtType()), ext.getExtData())) {
								FVersion = ext.getVersion();
								FSFTPVersion = ext.getVersionInt();
							}
						} finally {
							Object[] stab = new Object[1];
							stab[0] = ext;
							SBUtils.freeAndNil(stab);
							ext = (TElSftpVersionSelectExtension) stab[0];
						}
					}
					break;
				case 101: // status
					parseStatus(buffer, length - 1);
					break;
				case 102: // handle
					parseHandle(buffer, length - 1);
					break;
				case 103: // data
					parseData(buffer, length - 1);
					break;
				case 104: // name
					parseName(buffer, length - 1);
					break;
				case 105: // attributes
					parseAttrs(buffer, length - 1);
					break;
				case 201: // extended reply
					parseExtendedReply(buffer, length - 1);
					break;
			}
		} finally {
			byte[][] stab = new byte[1][];
			stab[0] = buffer;
			SBUtils.releaseArray(stab);
		}
	}

	/**
	 * Parses a status reply: request id, status code and an optional message.
	 */
	public final void parseStatus(byte[] packet, int length) {
		int code;
		int r;
		byte[] holder;
		TSBSftpRequestInfo info;
		holder = new byte[0];
		if (SBDumper.Dumper != null
				&& !(SBDumper.Dumper.getLevel().fpcOrdinal() == 0)) {
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "SFTP",
					"SBSftp", "TElSFTPClient", "ParseStatus", "");
		}

		try {
			r = SBSSHUtils.readLength(packet, 0, length);
			code = SBSSHUtils.readLength(packet, 4, length);
			// A message is read only when bytes remain after the id and the code.
			if (length > 8)
				holder = SBSSHUtils.readBuffer(packet, 8, length);
		} catch (Exception e) {
			if (SBBaseClasses.defaultExceptionHandler(e)) throw e;
			doError(101, "Invalid Packet");
			doCloseConnection();
			FTunnelConnection.close(false);
			return;
		}

		TSBSftpRequestInfo[] infoHolder = new TSBSftpRequestInfo[1];
		popRequest(r, infoHolder);
		info = infoHolder[0];

		// A status for an unknown request id is ignored.
		if (info != null) {
			int reqType = info.Request;
			Object[] stub2357 = new Object[1];
			stub2357[0] = info;
			SBUtils.freeAndNil(stub2357);
			info = (TSBSftpRequestInfo) stub2357[0];

			// The message is decoded before its buffer is released.
			String s = decodeString(holder);
			byte[][] stub2356 = new byte[1][];
			stub2356[0] = holder;
			SBUtils.releaseArray(stub2356);

			if (reqType == 13 && FRemovalManager != null) {
				// error handling mode 1 stops the removal on the first failure
				if ((code == 0) || (FOperationErrorHandling.fpcOrdinal() != 1)) {
					FRemovalManager.processStatus(r, code, s);
				} else {
					// The manager is terminated and set to nil, so later remove statuses fall
					// through to general handling below.
					FRemovalManager.terminate();
					Object[] stub2360 = new Object[1];
					stub2360[0] = FRemovalManager;
					SBUtils.freeAndNil(stub2360);
					FRemovalManager = (TElSftpRemovalManager) stub2360[0];
				}
			} else { // General request handling
				boolean isUploadDownload = reqType == 5 || reqType == 6;

				// Read statuses reach the transfer managers before doSuccess/doError, and the
				// first manager that claims the id stops the loop and may clear the code. Write
				// statuses (type 6) reach them only after doSuccess/doError.
				if (reqType == 5) {
					for (int idx = 0, l = FTransfers.getCount() - 1; idx <= l; idx++) {
						TElSftpTransferManager manager = (TElSftpTransferManager) FTransfers.getItem(idx);
						if (manager.processStatus(r, code, s)) {
							// unsigned comparison: a last sync error of 0 or 1 clears the status code
							if (Integer.compareUnsigned(FLastSyncError, 2) < 0)
								code = 0;
							break;
						}
					}
				}

				// With FSBB3Compatible set, read and write statuses raise neither doSuccess nor
				// doError.
				if (!isUploadDownload || (!FSBB3Compatible)) {
					if (code == 0) {
						doSuccess(s);
					} else {
						doError(code, s);
					}
				}

				if (reqType == 6) {
					for (int idx = 0, l = FTransfers.getCount() - 1; idx <= l; idx++) {
						TElSftpTransferManager manager = (TElSftpTransferManager) FTransfers.getItem(idx);
						if (manager.processStatus(r, code, s)) {
							break;
						}
					}
				}

				// A status answering an open (type 3) consumes the pending open entry, just as a
				// handle reply does, so a failed open leaves no entry for a later handle reply to
				// pop.
				if (reqType == 3) {
					int[] openType = new int[1];

					openType[0] = 0;

					popOpenRequest(openType);
				}
			}
		}
	}
}
