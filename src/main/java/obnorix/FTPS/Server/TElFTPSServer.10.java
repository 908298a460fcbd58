package obnorix.FTPS.Server;

import support.ArrayHelper;
import obnorix.Base.SBDateUtils;
import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElDumper;
import obnorix.Base.TSBBaseObject;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.Base.TSBInteger;
import obnorix.Base.TSBString;

/**
 * Handles the FTP listing and status commands MLSD, MLST, NLST and NOOP. Each one checks login,
 * then asks the event handlers for data before replying or starting a transfer.
 */
public class TElFTPSServer extends TSBBaseObject
{
	protected boolean FCurrentASCIIMode;

	protected TSBFTPSServerDirectoryRequestEvent FOnFileListRequest = new TSBFTPSServerDirectoryRequestEvent();

	protected TSBFTPSServerFileListItemRequestEvent FOnFileListItemRequest = new TSBFTPSServerFileListItemRequestEvent();

	protected TSBFTPSServerFileInfoNeededEvent FOnFileInfoNeeded = new TSBFTPSServerFileInfoNeededEvent();

	protected boolean FDownloadInProgress;

	protected boolean FListInProgress;

	/**
	 * The attribute set that MLST applies to FTemporaryFileInfo before asking for file info.
	 */
	protected int FMLSDFileAttributes;

	/**
	 * Scratch object for MLST, shared across calls and filled by the file-info handler.
	 */
	protected TElFTPSServerFileInfo FTemporaryFileInfo;

	protected TElFTPSServerMessageTable FMessageTable;

	protected boolean FReplySent;

	protected boolean FAuthenticated;

	public void processCommandMlsd(String paramStr)
	{
		TSBBoolean handled = new TSBBoolean();
		TSBString path = new TSBString();
		TSBInteger errorCode = new TSBInteger();
		String[] logLine;

		TElDumper dumper = SBDumper.Dumper;
		if (dumper != null && dumper.getLevel().fpcOrdinal() != 0)
		{
			logLine = new String[1];
			ArrayHelper.initArray(logLine, 0);
			logLine[0] = "";
			ArrayHelper.concat("Param: ", paramStr, logLine);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "FTPSServer", "SBFTPSServer", "TElFTPSServer", "ProcessCommandMlsd", logLine[0]);
		}

		if (!FAuthenticated)
		{
			// The reply omits the parameter, so an unauthenticated client does not get its path
			// echoed back.
			sendCommandReply("MLSD", "", 530); /* NOT LOGGED IN */
			return;
		}

		// A listing needs both the directory and the per-item handler. A listing already running
		// also makes a new one fail with 550.
		if (getTransferInProgress() || (FOnFileListRequest.method.handler == null) || (FOnFileListItemRequest.method.handler == null))
		{
			sendCommandReply("MLSD", paramStr, 550); /* FILE NOT FOUND */
			return;
		}

		TSBBoolean.assign(false).fpcDeepCopy(handled);
		TSBString.assign(paramStr).fpcDeepCopy(path);
		// Preset to a nonzero value, so a handler that never writes the code counts as a failure.
		// Only an explicit 0 lets the listing go ahead.
		TSBInteger.assign(104448).fpcDeepCopy(errorCode);
		FOnFileListRequest.invoke(this, path, errorCode);

		dumper = SBDumper.Dumper;
		if (dumper != null && dumper.getLevel().fpcOrdinal() != 0)
		{
			logLine = new String[1];
			ArrayHelper.initArray(logLine, 0);
			logLine[0] = "";
			ArrayHelper.concat("ErrorCode: ", SBStrUtils.intToStr(errorCode.value), logLine);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "FTPSServer", "SBFTPSServer", "TElFTPSServer", "ProcessCommandMlsd", logLine[0]);
		}

		if (TSBInteger.not_equal(errorCode, 0))
		{
			// A handler error code is turned into an FTP reply code, and no data connection is
			// asked for.
			sendCommandReply("MLSD", paramStr, vfsCodeToFTPCode(TSBInteger.assign(errorCode)));
			return;
		}

		doDataConnectionNeeded(handled);

		dumper = SBDumper.Dumper;
		if (dumper != null && dumper.getLevel().fpcOrdinal() != 0)
		{
			logLine = new String[1];
			ArrayHelper.initArray(logLine, 0);
			logLine[0] = "";
			ArrayHelper.concat("Success: ", SBUtils.sbBoolToStr(TSBBoolean.assign(handled)), logLine);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "FTPSServer", "SBFTPSServer", "TElFTPSServer", "ProcessCommandMlsd", logLine[0]);
		}

		// If no data connection was set up, nothing else is sent or changed here, and no transfer
		// flags are set.
		if (!TSBBoolean.assign(handled))
		{
			return;
		}

		// FReplySent is cleared only once a data connection exists, before the transfer starts.
		FReplySent = false;
		TSBBoolean.assign(false).fpcDeepCopy(handled);
		prepareTransfer();
		// MLSD always sends its listing in binary mode. NLST leaves FCurrentASCIIMode as it is.
		FCurrentASCIIMode = false;
		// These flags are set only after prepareTransfer, on the success path.
		FDownloadInProgress = true;
		FListInProgress = true;
	}

	public void processCommandMlst(String paramStr)
	{
		int errCode;
		String response;
		String mlstLine;
		String[] logLine;

		TSBInteger errorCode = new TSBInteger();

		TElDumper dumper = SBDumper.Dumper;
		if (dumper != null && dumper.getLevel().fpcOrdinal() != 0)
		{
			logLine = new String[1];
			ArrayHelper.initArray(logLine, 0);
			logLine[0] = "";
			ArrayHelper.concat("Param: ", paramStr, logLine);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "FTPSServer", "SBFTPSServer", "TElFTPSServer", "ProcessCommandMlst", logLine[0]);
		}

		if (!FAuthenticated)
		{
			sendCommandReply("MLST", "", 530); /* NOT LOGGED IN */
			return;
		}

		// Without a file-info handler, or during a transfer, the command fails with 550 and the
		// handler is never asked.
		if (getTransferInProgress() || (FOnFileInfoNeeded.method.handler == null))
		{
			errCode = 550; /* FILE NOT FOUND */
		}
		else
		{
			// The same nonzero preset as MLSD, so the handler must write 0 for the fact line to be
			// sent.
			TSBInteger.assign(104448).fpcDeepCopy(errorCode);
			// FTemporaryFileInfo is one object reused by every MLST, so the included facts are
			// reset to the MLSD set before the handler fills it.
			FTemporaryFileInfo.setIncludedAttributes(FMLSDFileAttributes);

			// These values are logged before doFileInfoNeeded runs, so they show what the shared
			// object held before this request.
			dumper = SBDumper.Dumper;
			if (dumper != null && dumper.getLevel().fpcOrdinal() != 0)
			{
				logLine = new String[1];
				ArrayHelper.initArray(logLine, 0);
				logLine[0] = "";
				ArrayHelper.concat("TemporaryFileInfo Name: ", FTemporaryFileInfo.getName(), logLine);
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "FTPSServer", "SBFTPSServer", "TElFTPSServer", "ProcessCommandMlst", logLine[0]);

				logLine = new String[1];
				ArrayHelper.initArray(logLine, 0);
				logLine[0] = "";
				ArrayHelper.concat("TemporaryFileInfo Size: ", SBStrUtils.intToStr(FTemporaryFileInfo.getSize()), logLine);
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "FTPSServer", "SBFTPSServer", "TElFTPSServer", "ProcessCommandMlst", logLine[0]);

				logLine = new String[1];
				ArrayHelper.initArray(logLine, 0);
				logLine[0] = "";
				ArrayHelper.concat("TemporaryFileInfo UnixPermissions: ", SBStrUtils.intToStr(FTemporaryFileInfo.getUnixPermissions()), logLine);
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "FTPSServer", "SBFTPSServer", "TElFTPSServer", "ProcessCommandMlst", logLine[0]);

				logLine = new String[1];
				ArrayHelper.initArray(logLine, 0);
				logLine[0] = "";
				ArrayHelper.concat("TemporaryFileInfo FileType: ", SBStrUtils.intToStr(FTemporaryFileInfo.getFileType().fpcOrdinal()), logLine);
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "FTPSServer", "SBFTPSServer", "TElFTPSServer", "ProcessCommandMlst", logLine[0]);

				logLine = new String[1];
				ArrayHelper.initArray(logLine, 0);
				logLine[0] = "";
				ArrayHelper.concat("TemporaryFileInfo CreationDate: ", SBDateUtils.dateTimeToString(FTemporaryFileInfo.getCreationDate()), logLine);
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "FTPSServer", "SBFTPSServer", "TElFTPSServer", "ProcessCommandMlst", logLine[0]);

				logLine = new String[1];
				ArrayHelper.initArray(logLine, 0);
				logLine[0] = "";
				ArrayHelper.concat("TemporaryFileInfo ModificationDate: ", SBDateUtils.dateTimeToString(FTemporaryFileInfo.getModificationDate()), logLine);
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "FTPSServer", "SBFTPSServer", "TElFTPSServer", "ProcessCommandMlst", logLine[0]);

				logLine = new String[1];
				ArrayHelper.initArray(logLine, 0);
				logLine[0] = "";
				ArrayHelper.concat("TemporaryFileInfo Owner: ", FTemporaryFileInfo.getOwner(), logLine);
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "FTPSServer", "SBFTPSServer", "TElFTPSServer", "ProcessCommandMlst", logLine[0]);

				logLine = new String[1];
				ArrayHelper.initArray(logLine, 0);
				logLine[0] = "";
				ArrayHelper.concat("TemporaryFileInfo Group: ", FTemporaryFileInfo.getGroup(), logLine);
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "FTPSServer", "SBFTPSServer", "TElFTPSServer", "ProcessCommandMlst", logLine[0]);
			}

			doFileInfoNeeded(paramStr, FTemporaryFileInfo, errorCode);

			dumper = SBDumper.Dumper;
			if (dumper != null && dumper.getLevel().fpcOrdinal() != 0)
			{
				logLine = new String[1];
				ArrayHelper.initArray(logLine, 0);
				logLine[0] = "";
				ArrayHelper.concat("ErrorCode: ", SBStrUtils.intToStr(errorCode.value), logLine);
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "FTPSServer", "SBFTPSServer", "TElFTPSServer", "ProcessCommandMlst", logLine[0]);
			}

			if (!TSBInteger.not_equal(errorCode, 0))
			{
				mlstLine = mListLineForFile(FTemporaryFileInfo);

				response = FMessageTable.getMessage(250, "MLST");
				// The message table text may contain %path%, which is filled with the raw
				// parameter.
				if (SBStrUtils.stringIndexOf(response, "%path%") >= 1)
				{
					response = SBStrUtils.stringReplace(response, "%path%", paramStr);
				}

				// multi-line reply: "250-<message>", the fact line, then "250 End"
				String[] replyText = new String[1];
				ArrayHelper.initArray(replyText, 0);
				replyText[0] = response;
				String[] parts = new String[4];
				ArrayHelper.initArray(parts, 0);
				parts[0] = SBStrUtils.intToStr(250);
				parts[1] = "-";
				parts[2] = response;
				parts[3] = "\r\n";
				ArrayHelper.concatArray(replyText, parts);
				response = replyText[0];

				replyText = new String[1];
				ArrayHelper.initArray(replyText, 0);
				replyText[0] = response;
				parts = new String[3];
				ArrayHelper.initArray(parts, 0);
				parts[0] = response;
				// The single space before the fact line is what sets it apart from the numbered
				// reply lines.
				parts[1] = " ";
				parts[2] = mlstLine;
				ArrayHelper.concatArray(replyText, parts);
				response = replyText[0];

				replyText = new String[1];
				ArrayHelper.initArray(replyText, 0);
				replyText[0] = response;
				parts = new String[3];
				ArrayHelper.initArray(parts, 0);
				parts[0] = response;
				parts[1] = SBStrUtils.intToStr(250);
				parts[2] = " End\r\n";
				ArrayHelper.concatArray(replyText, parts);

				sendReply(250, replyText[0], "MLST", true); /* Requested file action okay, completed */
				return;
			}
			else
			{
				errCode = vfsCodeToFTPCode(TSBInteger.assign(errorCode));
			}
		}

		sendCommandReply("MLST", paramStr, errCode);
	}

	public void processCommandNlst(String paramStr)
	{
		TSBInteger errorCode = new TSBInteger();
		TSBBoolean handled = new TSBBoolean();
		int err;
		TSBString path = new TSBString();
		String[] logLine;

		TElDumper dumper = SBDumper.Dumper;
		if (dumper != null && dumper.getLevel().fpcOrdinal() != 0)
		{
			logLine = new String[1];
			ArrayHelper.initArray(logLine, 0);
			logLine[0] = "";
			ArrayHelper.concat("Param: ", paramStr, logLine);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "FTPSServer", "SBFTPSServer", "TElFTPSServer", "ProcessCommandNlst", logLine[0]);
		}

		if (!FAuthenticated)
		{
			sendCommandReply("NLST", "", 530); /* NOT LOGGED IN */
			return;
		}

		// The same preconditions as MLSD. The failure reply is sent once, at the end of the
		// method.
		if (getTransferInProgress() || (FOnFileListRequest.method.handler == null) || (FOnFileListItemRequest.method.handler == null))
		{
			err = 550; /* FILE NOT FOUND */
		}
		else
		{
			TSBBoolean.assign(false).fpcDeepCopy(handled);
			TSBString.assign(paramStr).fpcDeepCopy(path);
			TSBInteger.assign(104448).fpcDeepCopy(errorCode);
			FOnFileListRequest.invoke(this, path, errorCode);

			dumper = SBDumper.Dumper;
			if (dumper != null && dumper.getLevel().fpcOrdinal() != 0)
			{
				logLine = new String[1];
				ArrayHelper.initArray(logLine, 0);
				logLine[0] = "";
				ArrayHelper.concat("ErrorCode: ", SBStrUtils.intToStr(errorCode.value), logLine);
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "FTPSServer", "SBFTPSServer", "TElFTPSServer", "ProcessCommandNlst", logLine[0]);
			}

			if (!TSBInteger.not_equal(errorCode, 0))
			{
				doDataConnectionNeeded(handled);

				dumper = SBDumper.Dumper;
				if (dumper != null && dumper.getLevel().fpcOrdinal() != 0)
				{
					logLine = new String[1];
					ArrayHelper.initArray(logLine, 0);
					logLine[0] = "";
					ArrayHelper.concat("Success: ", SBUtils.sbBoolToStr(TSBBoolean.assign(handled)), logLine);
					SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "FTPSServer", "SBFTPSServer", "TElFTPSServer", "ProcessCommandNlst", logLine[0]);
				}

				if (!TSBBoolean.assign(handled))
				{
					return;
				}

				FReplySent = false;
				TSBBoolean.assign(false).fpcDeepCopy(handled);
				prepareTransfer();
				// Unlike MLSD, the transfer mode is not forced here.
				FDownloadInProgress = true;
				FListInProgress = true;
				return;
			}
			else
			{
				err = vfsCodeToFTPCode(TSBInteger.assign(errorCode));
			}
		}

		sendCommandReply("NLST", paramStr, err);
	}

	public void processCommandNoop(String paramStr)
	{
		TElDumper dumper = SBDumper.Dumper;
		if (dumper != null && dumper.getLevel().fpcOrdinal() != 0)
		{
			String[] logLine = new String[1];
			ArrayHelper.initArray(logLine, 0);
			logLine[0] = "";
			ArrayHelper.concat("Param: ", paramStr, logLine);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "FTPSServer", "SBFTPSServer", "TElFTPSServer", "ProcessCommandNoop", logLine[0]);
		}
		// NOOP always replies 200 and needs no login.
		sendCommandReply("NOOP", paramStr, 200);
	}
}
