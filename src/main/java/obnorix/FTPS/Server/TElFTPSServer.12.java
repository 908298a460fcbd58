package obnorix.FTPS.Server;

import obnorix.Base.SBDateUtils;
import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TSBBaseObject;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.Base.TSBInteger;
import obnorix.Base.TSBString;

/**
 * Per-session FTP command handling. Each processCommand method sends exactly one reply, except
 * where a RETR download is left running with its reply deferred.
 */
public class TElFTPSServer extends TSBBaseObject
{
	protected boolean FReplySent;
	protected long FTransferSize;
	protected boolean FTransferSizeKnown;
	protected TSBFTPSServerDirectoryRequestEvent FOnWorkingDirectoryRequest = new TSBFTPSServerDirectoryRequestEvent();
	protected TSBFTPSServerRestartTransferRequestEvent FOnRestartTransferRequest = new TSBFTPSServerRestartTransferRequestEvent();
	protected TSBFTPSServerFileRequestEvent FOnFileRetrieveRequest = new TSBFTPSServerFileRequestEvent();
	protected String FUsername;
	protected String FLastCommand;
	protected boolean FAuthenticated;
	protected boolean FASCIIMode;
	protected boolean FDownloadInProgress;
	protected boolean FWasRNFR;
	protected int FSecurityOptions;
	protected boolean FEncryptDataChannel;
	protected TElFTPSServerFileInfo FTemporaryFileInfo;
	protected TElFTPSServerMessageTable FMessageTable;

	public void processCommandProt(String param)
	{
		int errCode = 0;

		// The debug text is only built when a dumper exists and its level is not zero.
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "FTPSServer", "SBFTPSServer", "TElFTPSServer", "ProcessCommandProt", "Param: " + param);
		
		// Bit 2 gates PROT as a whole, bit 0x10 allows a clear data channel and bit 0x20 allows a
		// private one. Without bit 2, every PROT gets 534.
		if ((FSecurityOptions & 2) != 0)
		{
			if (param == null || param.length() == 0)
				errCode = 501;
			else if (SBStrUtils.compareStr(param, "C") == 0)
			{
				if ((FSecurityOptions & 0x10) != 0)
				{
					FEncryptDataChannel = false;
					sendCommandReply("PROT", param, 200 /* Command OK */);
					return;
				}
				errCode = 534; /* Clear data channel not acceptable */
			}
			else if (SBStrUtils.compareStr(param, "P") == 0)
			{
				if ((FSecurityOptions & 0x20) != 0)
				{
					FEncryptDataChannel = true;
					sendCommandReply("PROT", param, 200 /* Command OK */);
					return;
				}
				errCode = 534; /* Encrypted data channel not acceptable */
			}
			else
				errCode = 504; /* Unknown Data Protection Level */
		}
		else
			errCode = 534; /* Data protection not allowed */

		sendCommandReply("PROT", param, errCode);
	}

	public void processCommandPwd(String param)
	{
		TSBString path = new TSBString();
		TSBInteger errCode = new TSBInteger();
		int errCode1;

		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "FTPSServer", "SBFTPSServer", "TElFTPSServer", "ProcessCommandPwd", "Param: " + param);
		
		if (!FAuthenticated)
			errCode1 = 530;
		else if (param != null && param.length() > 0)
			errCode1 = 501; /* Syntax error in parameters or arguments */
		else
		{
			TSBString.assign("").fpcDeepCopy(path);
			// The nonzero preset makes PWD fail through vfsCodeToFTPCode when no handler is
			// attached. A handler has to set 0 to report success.
			TSBInteger.assign(104448).fpcDeepCopy(errCode);
			if (FOnWorkingDirectoryRequest.method.b != null)
				FOnWorkingDirectoryRequest.invoke(this, path, errCode);


			if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "FTPSServer", "SBFTPSServer", "TElFTPSServer", "ProcessCommandPwd", "ErrorCode: " + SBStrUtils.intToStr(errCode.value));
			
			if (!TSBInteger.not_equal(errCode, 0))
			{
				String msg;
				if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "FTPSServer", "SBFTPSServer", "TElFTPSServer", "ProcessCommandPwd", "LastCommand: " + FLastCommand);
				
				msg = FMessageTable.getMessage(257, FLastCommand);


				if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "FTPSServer", "SBFTPSServer", "TElFTPSServer", "ProcessCommandPwd", "Msg: " + msg);
				
				// Code 257 may carry a %dir% placeholder, which gets the path the handler
				// returned. If the handler leaves the path empty, the placeholder is replaced by
				// nothing.
				if (SBStrUtils.stringIndexOf(msg, "%dir%") >= 1)
					msg = SBStrUtils.stringReplace(msg, "%dir%", TSBString.assign(path));
				sendReply(257, msg, FLastCommand, false);
				return;
			}
			else
				errCode1 = vfsCodeToFTPCode(TSBInteger.assign(errCode));
		}

		sendCommandReply("PWD", "", errCode1);
	}

	public void processCommandQuit(String param)
	{
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "FTPSServer", "SBFTPSServer", "TElFTPSServer", "ProcessCommandQuit", "Param: " + param);
		
		if (param != null && (param.length() > 0))
			sendCommandReply("QUIT", param, 500);
		else
		{
			// The goodbye reply goes out before close() so the client still receives it. A QUIT
			// with a parameter gets 500 and leaves the session open.
			sendCommandReply("QUIT", param, 221); /* goodbye */
			close();
		}
	}

	public void processCommandRein(String param)
	{
		int errCode;

		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "FTPSServer", "SBFTPSServer", "TElFTPSServer", "ProcessCommandRein", "Param: " + param);
		
		if (param != null && (param.length() > 0))
			errCode = 501; /* Syntax error in parameters or arguments */
		else
		{
			// Back to the state before login: ASCII mode, no user and no pending rename. A running
			// transfer is aborted and its data connection is reported closed, so no stale transfer
			// survives.
			FAuthenticated = false;
			FASCIIMode = true;
			FUsername = "";
			FWasRNFR = false;
			if (getTransferInProgress())
			{
				abortTransfer();
				dataConnectionClosed(true);
			}

			errCode = 220; /* service ready for new user */
		}

		sendCommandReply("REIN", param, errCode);
	}

	public void processCommandRest(String param)
	{
		TSBBoolean serverReply = new TSBBoolean();
		long position;
		int errCode;

		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "FTPSServer", "SBFTPSServer", "TElFTPSServer", "ProcessCommandRest", "Param: " + param);
		
		if (!FAuthenticated)
			errCode = 530; /* Not logged in */
		else
		{
			boolean paramNuls = false;

			paramNuls = param == null || param.length() == 0;
			if (!paramNuls)
			{
				// the restart position must consist of decimal digits only
				boolean canBeRemaped = true;
				int paramLen = param == null ? 0 : param.length();
				// Digits only, so signs, spaces and hex are rejected with 501. For example, "1024"
				// restarts at 1024.
				if (paramLen < 1)
					canBeRemaped = false;
				for (int i = 0; canBeRemaped && (i < paramLen); i++)
				{
					if (param.charAt(i) < '0' || param.charAt(i) > '9')
						canBeRemaped = false;
				}

				if (canBeRemaped)
				{
					// A digit string that cannot be converted to a 64-bit value gives the -1
					// default and falls through to 501.
					position = SBStrUtils.strToInt64Def(param, -1L);
					if (position != -1)
					{
						// With no handler attached this stays false, so REST is refused with 550.
						TSBBoolean.assign(false).fpcDeepCopy(serverReply);
						if (FOnRestartTransferRequest.method.b != null)
							FOnRestartTransferRequest.invoke(this, position, serverReply);

						if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "FTPSServer", "SBFTPSServer", "TElFTPSServer", "ProcessCommandRest", "Success: " + SBUtils.sbBoolToStr(TSBBoolean.assign(serverReply)));

						if (!TSBBoolean.not(serverReply))
						{
							String msg;
							msg = FMessageTable.getMessage(350, FLastCommand);
							// %pos% receives the parameter exactly as sent by the client.
							if (SBStrUtils.stringIndexOf(msg, "%pos%") >= 1)
								msg = SBStrUtils.stringReplace(msg, "%pos%", param);
							sendReply(350, msg, FLastCommand, false);
							return;
						}
						errCode = 550;
						sendCommandReply("REST", "", errCode);
						return;
					}
				}
			}

			errCode = 501; // syntax error
		}

		sendCommandReply("REST", "", errCode);
	}

	public void processCommandRetr(String param)
	{
		TSBInteger errCode = new TSBInteger();
		TSBBoolean serverReply = new TSBBoolean();
		int errCode1;

		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "FTPSServer", "SBFTPSServer", "TElFTPSServer", "ProcessCommandRetr", "Param: " + param);
		
		if (!FAuthenticated)
		{
			// The parameter is left out of the reply so nothing about the file is echoed before
			// login.
			sendCommandReply("RETR", "", 530); /* Not logged in */
		}
		else if (getTransferInProgress())
		{
			// Only one transfer at a time. A second RETR is refused while one runs.
			sendCommandReply("RETR", param, 550);
		}
		else
		{
			FTemporaryFileInfo.setIncludedAttributes(1);

			if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
			{
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "FTPSServer", "SBFTPSServer", "TElFTPSServer", "ProcessCommandRetr", "TemporaryFileInfo Name: " + FTemporaryFileInfo.getName());
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "FTPSServer", "SBFTPSServer", "TElFTPSServer", "ProcessCommandRetr", "TemporaryFileInfo Size: " + SBStrUtils.intToStr(FTemporaryFileInfo.getSize()));
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "FTPSServer", "SBFTPSServer", "TElFTPSServer", "ProcessCommandRetr", "TemporaryFileInfo UnixPermissions: " + SBStrUtils.intToStr(FTemporaryFileInfo.getUnixPermissions()));
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "FTPSServer", "SBFTPSServer", "TElFTPSServer", "ProcessCommandRetr", "TemporaryFileInfo FileType: " + SBStrUtils.intToStr(FTemporaryFileInfo.getFileType().fpcOrdinal()));
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "FTPSServer", "SBFTPSServer", "TElFTPSServer", "ProcessCommandRetr", "TemporaryFileInfo CreationDate: " + SBDateUtils.dateTimeToString(FTemporaryFileInfo.getCreationDate()));
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "FTPSServer", "SBFTPSServer", "TElFTPSServer", "ProcessCommandRetr", "TemporaryFileInfo ModificationDate: " + SBDateUtils.dateTimeToString(FTemporaryFileInfo.getModificationDate()));
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "FTPSServer", "SBFTPSServer", "TElFTPSServer", "ProcessCommandRetr", "TemporaryFileInfo Owner: " + FTemporaryFileInfo.getOwner());
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "FTPSServer", "SBFTPSServer", "TElFTPSServer", "ProcessCommandRetr", "TemporaryFileInfo Group: " + FTemporaryFileInfo.getGroup());
			}

			doFileInfoNeeded(param, FTemporaryFileInfo, errCode);
			// This overwrites whatever doFileInfoNeeded wrote, so the outcome rests on the
			// retrieve handler alone, which must set 0 to allow the download.
			TSBInteger.assign(104448).fpcDeepCopy(errCode);

			if (FOnFileRetrieveRequest.method.b != null)
				FOnFileRetrieveRequest.invoke(this, param, errCode);

			if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "FTPSServer", "SBFTPSServer", "TElFTPSServer", "ProcessCommandRetr", "ErrorCode: " + SBStrUtils.intToStr(errCode.value));
			
			if (!TSBInteger.not_equal(errCode, 0))
			{
				doDataConnectionNeeded(serverReply);

				if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "FTPSServer", "SBFTPSServer", "TElFTPSServer", "ProcessCommandRetr", "Success: " + SBUtils.sbBoolToStr(TSBBoolean.assign(serverReply)));

				// No data connection means no reply is sent from here. abortTransfer handles the
				// cleanup.
				if (!TSBBoolean.assign(serverReply))
				{
					abortTransfer();
					return;
				}

				// The final reply for the download is still to be sent. This is cleared before
				// prepareTransfer so the transfer path can set it.
				FReplySent = false;
				prepareTransfer();

				// A negative size means unknown, and the transfer size is then 0. For example, -1
				// gives unknown with 0, and 4096 gives known with 4096.
				if (FTemporaryFileInfo.getSize() < 0)
					FTransferSizeKnown = false;
				else
					FTransferSizeKnown = true;

				if (!FTransferSizeKnown)
					FTransferSize = 0;
				else
					FTransferSize = FTemporaryFileInfo.getSize();

				// Set last, once the transfer is fully prepared. The reply is deferred to the
				// transfer itself.
				FDownloadInProgress = true;
				return;
			}

			errCode1 = vfsCodeToFTPCode(TSBInteger.assign(errCode));
			sendCommandReply("RETR", param, errCode1);
		}
	}

}
