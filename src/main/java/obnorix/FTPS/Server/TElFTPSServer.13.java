package obnorix.FTPS.Server;

import support.ArrayHelper;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElDumper;
import obnorix.Base.TSBBaseObject;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.Base.TSBInteger;

public class TElFTPSServer extends TSBBaseObject {
    protected boolean FReplySent;
    protected boolean FAuthenticated;
    protected boolean FCurrentASCIIMode;
    protected boolean FTransferDataFinished;
    protected long FTransferProgress;
    protected long FTransferSize;
    // events
	
	protected TSBFTPSServerFileRequestEvent FOnFileStoreRequest = new TSBFTPSServerFileRequestEvent();
	protected TSBFTPSServerFileInfoNeededEvent FOnFileInfoNeeded = new TSBFTPSServerFileInfoNeededEvent();
	protected TSBFTPSServerFileRenameRequestEvent FOnFileRenameRequest = new TSBFTPSServerFileRenameRequestEvent();
	// internal transfer buffers
	protected byte[] FDataInSpool;
	protected int FDataInSpoolLen;
	protected byte[] FDataOutSpool;
	protected int FDataOutSpoolLen;
	protected byte[] FTransferSpool;
	protected int FTransferSpoolLen;
	protected byte[] FDataBlock;
	protected String FSystemType;
	// rename
	protected String FRenameFrom;
	protected boolean FASCIIMode;
	protected boolean FDownloadInProgress;
	protected boolean FUploadInProgress;
	protected boolean FWasRNFR;
	protected TElFTPSServerFileInfo FTemporaryFileInfo;
	protected long FAllocateSize;

	/**
	 * Handles RNFR. It asks the file info handler whether the path exists and, on success,
	 * remembers it for the following RNTO. The reply is 350 on success, 530 before login and 501
	 * for an empty path.
	 */
	public void processCommandRnfr(String param)
	{
		TSBInteger errorCode = new TSBInteger();
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
			String[] msg = new String[1];
			ArrayHelper.initStrings(msg, 0);
			msg[0] = "";
			ArrayHelper.concat("Param: ", param, msg);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "FTPSServer", "SBFTPSServer", "TElFTPSServer", "ProcessCommandRnfr", msg[0]);
		}
		int respCode = 0;
		if (!FAuthenticated) {
			respCode = 530;
		}
		else if (param == null || param.length() == 0) {
			respCode = 501;
		}
		else {
			// The error code is preset to nonzero, so if no handler is assigned or the handler
			// leaves it unchanged, the reply is an error mapped by vfsCodeToFTPCode.
			TSBInteger.assign(104448).fpcDeepCopy(errorCode);
			if (FOnFileInfoNeeded.method.handler != null) {
				FTemporaryFileInfo.setIncludedAttributes(4);
				FOnFileInfoNeeded.invoke(this, param, FTemporaryFileInfo, errorCode);
			}
			if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
				String[] msg = new String[1];
				ArrayHelper.initStrings(msg, 0);
				msg[0] = "";
				ArrayHelper.concat("ErrorCode: ", SBStrUtils.intToStr(errorCode.value), msg);
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "FTPSServer", "SBFTPSServer", "TElFTPSServer", "ProcessCommandRnfr", msg[0]);
			}
			// Only a zero error code records the rename source. A failure here leaves FWasRNFR and
			// FRenameFrom as they were.
			if (!(TSBInteger.not_equal(errorCode, 0))) {
				FWasRNFR = true;
				FRenameFrom = param;
				respCode = 350;
			}
			else respCode = vfsCodeToFTPCode(TSBInteger.assign(errorCode));
			sendCommandReply("RNFR", param, respCode);
			return;
		}
		sendCommandReply("RNFR", "", respCode);
	}

	/**
	 * Handles RNTO. It renames the path stored by RNFR to the given one through the rename handler
	 * and replies 250 on success.
	 */
	public void processCommandRnto(String param)
	{
		int respCode = 0;
		TSBInteger errorCode = new TSBInteger();
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
			String[] msg = new String[1];
			ArrayHelper.initStrings(msg, 0);
			msg[0] = "";
			ArrayHelper.concat("Param: ", param, msg);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "FTPSServer", "SBFTPSServer", "TElFTPSServer", "ProcessCommandRnto", msg[0]);
		}
		if (!FAuthenticated) {
			respCode = 530;
		}
		else if (param == null || param.length() == 0) {
			respCode = 501;
		}
		else if (!FWasRNFR) {
			respCode = 503;
		}
		else {
			TSBInteger.assign(104448).fpcDeepCopy(errorCode);
			if (FOnFileRenameRequest.method.handler != null) FOnFileRenameRequest.invoke(this, FRenameFrom, param, errorCode);
			if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
				String[] msg = new String[1];
				ArrayHelper.initStrings(msg, 0);
				msg[0] = "";
				ArrayHelper.concat("ErrorCode: ", SBStrUtils.intToStr(errorCode.value), msg);
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "FTPSServer", "SBFTPSServer", "TElFTPSServer", "ProcessCommandRnto", msg[0]);
			}
			if (!(TSBInteger.not_equal(errorCode, 0))) {
				respCode = 250;
			}
			else respCode = vfsCodeToFTPCode(TSBInteger.assign(errorCode));
			// The pending rename is cleared after the handler runs, whether it succeeded or not.
			// The early 530, 501 and 503 replies keep it.
			sendCommandReply("RNTO", param, respCode);
			// a new RNFR is required before the next RNTO
			FWasRNFR = false;
			FRenameFrom = "";
			return;
		}
		sendCommandReply("RNTO", "", respCode);
	}

	/**
	 * Handles SIZE. It replies 213 with the size reported by the file info handler.
	 */
	public void processCommandSize(String param)
	{
		TSBInteger errorCode = new TSBInteger();
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
			String[] msg = new String[1];
			ArrayHelper.initStrings(msg, 0);
			msg[0] = "";
			ArrayHelper.concat("Param: ", param, msg);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "FTPSServer", "SBFTPSServer", "TElFTPSServer", "ProcessCommandSize", msg[0]);
		}
		final int[] respCode = new int[1];
		if (!FAuthenticated) {
			respCode[0] = 530;
		}
		else if (param == null || param.length() == 0) {
			respCode[0] = 501;
		}
		else {
			TSBInteger.assign(104448).fpcDeepCopy(errorCode);
			// In ASCII mode no file info is requested, so the preset error code stays nonzero and
			// SIZE always replies with an error.
			if (!FASCIIMode) {
				FTemporaryFileInfo.setIncludedAttributes(1);
				doFileInfoNeeded(param, FTemporaryFileInfo, errorCode);
			} else FTemporaryFileInfo.setIncludedAttributes(0);
			if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
				String[] msg = new String[1];
				ArrayHelper.initStrings(msg, 0);
				msg[0] = "";
				ArrayHelper.concat("ErrorCode: ", SBStrUtils.intToStr(errorCode.value), msg);
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "FTPSServer", "SBFTPSServer", "TElFTPSServer", "ProcessCommandSize", msg[0]);
				String[] msg1 = new String[1];
				ArrayHelper.initStrings(msg1, 0);
				msg1[0] = "";
				ArrayHelper.concat("TemporaryFileInfo included Size attribute: ", SBUtils.sbBoolToStr(FTemporaryFileInfo.attributeIncluded(1)), msg1);
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "FTPSServer", "SBFTPSServer", "TElFTPSServer", "ProcessCommandSize", msg1[0]);
			}
			if (!(TSBInteger.not_equal(errorCode, 0))) {
				// A handler that succeeds but leaves the size attribute out gets 550.
				if (FTemporaryFileInfo.attributeIncluded(1)) {
					sendReply(213, SBStrUtils.intToStr(FTemporaryFileInfo.getSize()), "SIZE", false);
					return;
				}
				else respCode[0] = 550;
			}
			else respCode[0] = vfsCodeToFTPCode(TSBInteger.assign(errorCode));
			sendCommandReply("SIZE", param, respCode[0]);
			return;
		}
		sendCommandReply("SIZE", "", respCode[0]);
	}

	/**
	 * Handles STOR. It asks the store handler, opens a data connection and marks an upload as
	 * running. The final reply comes after the transfer.
	 */
	public void processCommandStor(String param)
	{
		TSBBoolean success = new TSBBoolean();
		TSBInteger errorCode = new TSBInteger();
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
			String[] msg = new String[1];
			ArrayHelper.initStrings(msg, 0);
			msg[0] = "";
			ArrayHelper.concat("Param: ", param, msg);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "FTPSServer", "SBFTPSServer", "TElFTPSServer", "ProcessCommandStor", msg[0]);
		}
		if (!FAuthenticated) {
			sendCommandReply("STOR", "", 530);
			return;
		}
		final int[] respCode = new int[1];
		// Only one transfer may run at a time. A STOR during a transfer gets 550.
		if (!getTransferInProgress()) {
			TSBBoolean.assign(false).fpcDeepCopy(success);
			// The store handler must set the error code to zero to accept the upload.
			TSBInteger.assign(104448).fpcDeepCopy(errorCode);
			if (FOnFileStoreRequest.method.handler != null) FOnFileStoreRequest.invoke(this, param, errorCode);
			if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
				String[] msg = new String[1];
				ArrayHelper.initStrings(msg, 0);
				msg[0] = "";
				ArrayHelper.concat("ErrorCode: ", SBStrUtils.intToStr(errorCode.value), msg);
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "FTPSServer", "SBFTPSServer", "TElFTPSServer", "ProcessCommandStor", msg[0]);
			}
			if (TSBInteger.not_equal(errorCode, 0)) {
				respCode[0] = vfsCodeToFTPCode(TSBInteger.assign(errorCode));
			}
			else {
				doDataConnectionNeeded(success);
				if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
					String[] msg = new String[1];
					ArrayHelper.initStrings(msg, 0);
					msg[0] = "";
					ArrayHelper.concat("Success: ", SBUtils.sbBoolToStr(TSBBoolean.assign(success)), msg);
					SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "FTPSServer", "SBFTPSServer", "TElFTPSServer", "ProcessCommandStor", msg[0]);
				}
				// If no data connection is available, the transfer is aborted and this method
				// sends no STOR reply itself.
				if (!TSBBoolean.assign(success)) {
					abortTransfer();
					return;
				}
				// The reply is left pending until the upload finishes.
				FReplySent = false;
				// FAllocateSize is applied after prepareTransfer. A value of zero or less leaves
				// FTransferSize as prepareTransfer set it.
				prepareTransfer();
				// start upload
				if (FAllocateSize > 0)
					FTransferSize = FAllocateSize;
				FUploadInProgress = true;
				return;
			}
		}
		else {
			// currently in progress
			respCode[0] = 550;
		}
		sendCommandReply("STOR", param, respCode[0]);
	}

	public void processCommandSyst(String param)
	{
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
			String[] msg = new String[1];
			ArrayHelper.initStrings(msg, 0);
			msg[0] = "";
			ArrayHelper.concat("Param: ", param, msg);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "FTPSServer", "SBFTPSServer", "TElFTPSServer", "ProcessCommandSyst", msg[0]);
		}
		int respCode = 0;
		// SYST accepts no argument. Any non-empty parameter gets 501.
		if (!FAuthenticated) {
			respCode = 530;
		}
		else if (param == null || param.length() <= 0) {
			String[] message = new String[1];
			ArrayHelper.initStrings(message, 0);
			message[0] = "";
			// The reply text is FSystemType followed by " Type: L8".
			String[] parts = new String[3];
			ArrayHelper.initStrings(parts, 0);
			parts[0] = FSystemType;
			parts[1] = " ";
			parts[2] = "Type: L8";
			ArrayHelper.concatAll(message, parts);
			sendReply(215, message[0], "SYST", false);
			return;
		}
		else respCode = 501;
		sendCommandReply("SYST", "", respCode);
	}


	/**
	 * Moves one batch of data through the transfer spool. A download converts the spool into
	 * FDataOutSpool; an upload collects FDataInSpool into the spool. last marks the final call,
	 * after which no partial line is held back.
	 */
	public final void processTransferData(boolean last)
	{
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
			String[] msg = new String[1];
			ArrayHelper.initStrings(msg, 0);
			msg[0] = "";
			ArrayHelper.concat("Last: ", SBUtils.sbBoolToStr(last), msg);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "FTPSServer", "SBFTPSServer", "TElFTPSServer", "ProcessTransferData", msg[0]);
			String[] msg1 = new String[1];
			ArrayHelper.initStrings(msg1, 0);
			msg1[0] = "";
			ArrayHelper.concat("DownloadInProgress: ", SBUtils.sbBoolToStr(FDownloadInProgress), msg1);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "FTPSServer", "SBFTPSServer", "TElFTPSServer", "ProcessTransferData", msg1[0]);
			String[] msg2 = new String[1];
			ArrayHelper.initStrings(msg2, 0);
			msg2[0] = "";
			ArrayHelper.concat("UploadInProgress: ", SBUtils.sbBoolToStr(FUploadInProgress), msg2);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "FTPSServer", "SBFTPSServer", "TElFTPSServer", "ProcessTransferData", msg2[0]);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "FTPSServer", "SBFTPSServer", "TElFTPSServer", "ProcessTransferData", "TransferSpool:");
			SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "FTPSServer", "SBFTPSServer", "TElFTPSServer", "ProcessTransferData", FTransferSpool, 0, FTransferSpoolLen);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "FTPSServer", "SBFTPSServer", "TElFTPSServer", "ProcessTransferData", "FDataInSpool:");
			SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "FTPSServer", "SBFTPSServer", "TElFTPSServer", "ProcessTransferData", FDataInSpool, 0, FDataInSpoolLen);
		}
		// Only one direction is handled per call, and download takes precedence if both flags are
		// set.
		if (FDownloadInProgress && FTransferSpoolLen > 0) {
			int totalLen = 0;
			if (FCurrentASCIIMode) {
				// processing of the received data block: every line ends in CR LF
				int pos = 0;
				for (int i = 0, iMax = FTransferSpoolLen - 1; i <= iMax; i++) {
					// In ASCII mode each LF ends a line. Any CRs just before it are dropped and
					// the line is written as text plus CR LF. For example, the bytes "ab\r\r\n"
					// become "ab\r\n", and a bare "\n" becomes "\r\n".
					if ((FTransferSpool[i] & 255) == 10) {
						// The backward scan stops at pos, so a line made only of CRs shrinks to an
						// empty line.
						int endP = i - 1;
						for (int j = endP; j >= pos; j--) {
							if ((FTransferSpool[j] & 255) == 13) --endP;
							else break;
						}
						int oldTotal = totalLen;
						// The 2 is the CR LF pair added after the line's own bytes.
						totalLen += endP - pos + 1 + 2;
						byte[] tmpDataBlock;
						tmpDataBlock = FDataBlock;
						int tmpDataBlockLength = (tmpDataBlock != null) ? tmpDataBlock.length : 0;
						if (tmpDataBlockLength < totalLen) {
							long rlBuf = totalLen;
							tmpDataBlock = FDataBlock;
							tmpDataBlockLength = (tmpDataBlock != null) ? tmpDataBlock.length : 0;
							// Growth is at least 16384 bytes beyond the current capacity to limit
							// reallocations. For example, a 100-byte block that needs 150 bytes
							// grows to 16484.
							rlBuf = SBUtils.max(rlBuf, tmpDataBlockLength + 16384);
							FDataBlock = (byte[])ArrayHelper.resizeArray(FDataBlock, new byte[(int)(rlBuf)], false, true);
						}
						if (pos <= endP) SBBufferUtils.sbMove(FTransferSpool, pos, FDataBlock, oldTotal, endP - pos + 1);
						FDataBlock[totalLen - 2] = 13;
						FDataBlock[totalLen - 1] = 10;
						pos = i + 1;
					}
				}
				// Bytes up to the last LF are consumed and the unfinished tail moves to the front.
				// It waits in the spool until more data arrives or the transfer ends.
				if (pos > 0) {
					FTransferSpoolLen -= pos;
					if (FTransferSpoolLen > 0)
						SBBufferUtils.sbMove(FTransferSpool, pos, FTransferSpool, 0, FTransferSpoolLen);
					// Progress counts raw spool bytes consumed, including stripped CRs, not bytes
					// produced after conversion.
					FTransferProgress += pos;
				}
				// At the end, any trailing partial line is copied as is, with no CR LF added.
				if (last || FTransferDataFinished) {
					totalLen += FTransferSpoolLen;
					byte[] tmpDataBlock1;
					tmpDataBlock1 = FDataBlock;
					int tmpDataBlockLength1 = (tmpDataBlock1 != null) ? tmpDataBlock1.length : 0;
					if (tmpDataBlockLength1 < totalLen) {
						long rlBuf1 = totalLen;
						tmpDataBlock1 = FDataBlock;
						tmpDataBlockLength1 = (tmpDataBlock1 != null) ? tmpDataBlock1.length : 0;
						rlBuf1 = SBUtils.max(rlBuf1, (long)(tmpDataBlockLength1 + 16384));
						FDataBlock = (byte[])ArrayHelper.resizeArray(FDataBlock, new byte[(int)(rlBuf1)], false, true);
					}
					SBBufferUtils.sbMove(FTransferSpool, 0, FDataBlock, totalLen - FTransferSpoolLen, FTransferSpoolLen);
					FTransferProgress += FTransferSpoolLen;
					FTransferSpoolLen = 0;
				}
			} else {
				// Binary mode passes the spool through unchanged. The block is resized to the
				// exact length, with no extra room.
				totalLen = FTransferSpoolLen;
				byte[] tmpDataBlock2;
				tmpDataBlock2 = FDataBlock;
				int tmpDataBlockLength2 = (tmpDataBlock2 != null) ? tmpDataBlock2.length : 0;
				if (tmpDataBlockLength2 < totalLen) FDataBlock = (byte[])ArrayHelper.resizeArray(FDataBlock, new byte[totalLen], false, true);
				SBBufferUtils.sbMove(FTransferSpool, 0, FDataBlock, 0, totalLen);
				FTransferProgress += FTransferSpoolLen;
				FTransferSpoolLen = 0;
			}
			// This returns when ASCII mode found no complete line yet and the transfer is not
			// finishing. The partial data stays in the spool.
			if (totalLen <= 0) return;
			byte[] tmpDataOutSpool;
			tmpDataOutSpool = FDataOutSpool;
			int tmpDataOutSpoolLength = (tmpDataOutSpool != null) ? tmpDataOutSpool.length : 0;
			// Converted data is appended after whatever is still waiting in the outgoing spool.
			if (tmpDataOutSpoolLength < FDataOutSpoolLen + totalLen) {
				long rlBuf2 = FDataOutSpoolLen + totalLen;
				tmpDataOutSpool = FDataOutSpool;
				tmpDataOutSpoolLength = (tmpDataOutSpool != null) ? tmpDataOutSpool.length : 0;
				rlBuf2 = SBUtils.max(rlBuf2, tmpDataOutSpoolLength + 16384);
				FDataOutSpool = (byte[])ArrayHelper.resizeArray(FDataOutSpool, new byte[(int)(rlBuf2)], false, true);
			}
			FDataOutSpoolLen += totalLen;
			SBBufferUtils.sbMove(FDataBlock, 0, FDataOutSpool, FDataOutSpoolLen - totalLen, totalLen);
		} else if (FUploadInProgress && FDataInSpoolLen > 0) {
			// On upload, incoming data is appended after anything not yet taken from the transfer
			// spool. The spool grows to the exact total.
			int totalLen = FTransferSpoolLen + FDataInSpoolLen;
			byte[] tmpTransferSpool;
			tmpTransferSpool = FTransferSpool;
			int tmpTransferSpoolLength = (tmpTransferSpool != null) ? tmpTransferSpool.length : 0;
			if (tmpTransferSpoolLength < totalLen) FTransferSpool = (byte[])ArrayHelper.resizeArray(FTransferSpool, new byte[totalLen], false, true);
			FTransferSpoolLen += FDataInSpoolLen;
			SBBufferUtils.sbMove(FDataInSpool, 0, FTransferSpool, totalLen - FDataInSpoolLen, FDataInSpoolLen);
			// Upload progress counts received bytes before any later processing.
			FTransferProgress += FDataInSpoolLen;
			FDataInSpoolLen = 0;
		}
	}

}
