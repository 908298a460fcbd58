package obnorix.FTPSServer;

import runtime.ArrayHelper;
import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TSBBaseObject;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.Base.TSBInteger;
import obnorix.Base.TSBString;

public class TElFTPSServer extends TSBBaseObject 
{
	protected boolean FAuthenticated;
	protected long FTransferSize;
	protected boolean FTransferSizeKnown;
	
	protected boolean FReplySent;
	
	protected TSBFTPSServerDirectoryRequestEvent FOnWorkingDirectoryRequest =
		new TSBFTPSServerDirectoryRequestEvent();
	
	protected TSBFTPSServerRestartTransferRequestEvent FOnRestartTransferRequest =
		new TSBFTPSServerRestartTransferRequestEvent();
	
	protected TSBFTPSServerDataPortChangeEvent FOnDataPortChange =
		new TSBFTPSServerDataPortChangeEvent();
	
	protected TSBFTPSServerFileRequestEvent FOnFileRetrieveRequest =
		new TSBFTPSServerFileRequestEvent();
	
	protected boolean FPassiveMode = false;
	protected boolean FExtPassiveOnly = false;
	protected String FUsername;
    protected String FLastCommand;
	
	protected boolean FASCIIMode;
	protected boolean FDownloadInProgress;
	protected boolean FWasRNFR;
	
    protected int FSecurityOptions;
    protected boolean FEncryptDataChannel;

	protected TElFTPSServerFileInfo FTemporaryFileInfo;
	
	protected TElFTPSServerMessageTable FMessageTable;
	
	
	public void processCommandPort(String param)
	{
		TSBBoolean bSuccess = new TSBBoolean();
		int reply;
		String host = "";
		int port;
		int hi;
		int[] values = new int[6];
		int len, i, index, number;

		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
		{
			// the log line is built in text[0]
			String[] text = new String[1];
			ArrayHelper.initialize(text, 0);
			text[0] = "";
			ArrayHelper.concat(text, "Param: ", param);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug,
								  "FTPSServer",
								  "SBFTPSServer",
								  "TElFTPSServer",
								  "ProcessCommandPort",
								  text[0]);
		}

		if (!FAuthenticated)
		{
			sendCommandReply("PORT", "", 530);
			return;
		}

		if (FExtPassiveOnly)
		{
			sendCommandReply("PORT", "", 421);
			return;
		}

		if (param == null)	len = 0;
		else	len = param.length();

		if (len < 1)
		{
			reply = 501;
			sendCommandReply("PORT", "", reply);
			return;
		}
		
		if (!((SBUtils.getTimeLen() & 0xffffffffL) == 1L || SBFTPSServer.tickCounter()))
		{
			sendCommandReply("PORT", "", 421);
			return;
		}

		for(i = 1; i <= len; i++) if (!(param.charAt(i - 1) == (char)(44) || param.charAt(i - 1) >= (char)(48) && param.charAt(i - 1) <= (char)(57))) break;

		if (i <= len)
		{
			reply = 501;
			sendCommandReply("PORT", "", reply);
			return;
		}

		index = 1;

		for (i = 1; i <= 6; i++)
		{
			number = 0;
			while (len >= index && (param.charAt(index - 1) >= (char)(48) && param.charAt(index - 1) <= (char)(57)))
				{
					number = number * 10 + ((char)(param.charAt(index - 1)) - 48);
					index++;
				}

			values[i - 1] = number;
			index++;
		}

		host = SBStrUtils.intToStr(values[0]) + '.' + SBStrUtils.intToStr(values[1]) + '.'
			+ SBStrUtils.intToStr(values[2]) + '.' + SBStrUtils.intToStr(values[3]);

		hi = values[4] << 8;

		port = hi + values[5];

		TSBBoolean.assign(false).fpcDeepCopy(bSuccess);
		
		if (FOnDataPortChange.method.code != null)
			FOnDataPortChange.invoke(this, host, port, bSuccess);

		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
		{
			String[] text = new String[1];
			ArrayHelper.initialize(text, 0);
			text[0] = "";
			ArrayHelper.concat(text, "Success: ", SBUtils.sbBoolToStr(TSBBoolean.assign(bSuccess)));
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug,
								  "FTPSServer",
								  "SBFTPSServer",
								  "TElFTPSServer",
								  "ProcessCommandPort",
								  text[0]);
		}

		if (!TSBBoolean.not(bSuccess))
		{
			FPassiveMode = false;

			reply = 200;
		}
		else
			reply = 421;

		sendCommandReply("PORT", param, reply);
	}
	
	public void processCommandProt(String param)
	{
		int reply;

		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
		{
			String[] text = new String[1];
			ArrayHelper.initialize(text, 0);
			text[0] = "";
			ArrayHelper.concat(text, "Param: ", param);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug,
								  "FTPSServer",
								  "SBFTPSServer",
								  "TElFTPSServer",
								  "ProcessCommandProt",
								  text[0]);
		}
		
		if ((FSecurityOptions & 2) != 0)
		{
			if (param == null || param.length() == 0)
			{
				reply = 501;
			}
			else
			{
				if (SBUtils.compareStr(param, "C") == 0)
				{
					if ((FSecurityOptions & 0x10) != 0)
					{
						FEncryptDataChannel = false;
					
						sendCommandReply("PROT", param, 200);
						return;
					}
					else
						reply = 534;
				}
				else if (SBUtils.compareStr(param, "P") == 0)
				{
					if ((FSecurityOptions & 0x20) != 0)
					{
						FEncryptDataChannel = true;

						sendCommandReply("PROT", param, 200);
						return;
					}
					else
						reply = 534;
				}
				else
					reply = 504;
			}
		}
		else
			reply = 534;

		sendCommandReply("PROT", param, reply);
	}
	
	public void processCommandPwd(String param)
	{
		int reply;
		TSBString directory = new TSBString();
		TSBInteger errorCode = new TSBInteger();
		String msg = "";

		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
		{
			String[] text = new String[1];
			ArrayHelper.initialize(text, 0);
			text[0] = "";
			ArrayHelper.concat(text, "Param: ", param);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug,
								  "FTPSServer",
								  "SBFTPSServer",
								  "TElFTPSServer",
								  "ProcessCommandPwd",
								  text[0]);
		}

		if (!FAuthenticated)
		{
			reply = 530;
		}
		else
		{
			if ((param == null ? 0 : param.length()) > 0)
			{
				reply = 501;
			}
			else
			{
				TSBString.assign("").fpcDeepCopy(directory);
				
				TSBInteger.assign(104448).fpcDeepCopy(errorCode);

				if (FOnWorkingDirectoryRequest.method.code != null)
					FOnWorkingDirectoryRequest.invoke(this, directory, errorCode);

				if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
				{
					String[] text = new String[1];
					ArrayHelper.initialize(text, 0);
					text[0] = "";
					ArrayHelper.concat(text, "ErrorCode: ", SBStrUtils.intToStr(errorCode.value));
					SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug,
										  "FTPSServer",
										  "SBFTPSServer",
										  "TElFTPSServer",
										  "ProcessCommandPwd",
										  text[0]);
				}

				if (!TSBInteger.not_equal(errorCode, 0))
				{
					if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
					{
						String[] text = new String[1];
						ArrayHelper.initialize(text, 0);
						text[0] = "";
						ArrayHelper.concat(text, "LastCommand: ", FLastCommand);
						SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug,
											  "FTPSServer",
											  "SBFTPSServer",
											  "TElFTPSServer",
											  "ProcessCommandPwd",
											  text[0]);
					}

					msg = FMessageTable.getMessage(257, FLastCommand);

					if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
					{
						String[] text = new String[1];
						ArrayHelper.initialize(text, 0);
						text[0] = "";
						ArrayHelper.concat(text, "Msg: ", msg);
						SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug,
											  "FTPSServer",
											  "SBFTPSServer",
											  "TElFTPSServer",
											  "ProcessCommandPwd",
											  text[0]);
					}

					if (SBStrUtils.stringIndexOf(msg, "%dir%") >= 1)
						msg = SBStrUtils.stringReplace(msg, "%dir%", TSBString.assign(directory));

					sendReply(257, msg, FLastCommand, false);

					return;
				}
				else
					reply = vfsCodeToFTPCode(TSBInteger.assign(errorCode));
			}
		}

		sendCommandReply("PWD", "", reply);
	}
		
	public void processCommandQuit(String param)
	{
		int reply;

		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
		{
			String[] text = new String[1];
			ArrayHelper.initialize(text, 0);
			text[0] = "";
			ArrayHelper.concat(text, "Param: ", param);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug,
								  "FTPSServer",
								  "SBFTPSServer",
								  "TElFTPSServer",
								  "ProcessCommandQuit",
								  text[0]);
		}

		if ((param == null ? 0 : param.length()) > 0)
		{
			reply = 500;
			sendCommandReply("QUIT", param, reply);
		}
		else
		{
			sendCommandReply("QUIT", param, 221);

			close();
		}
	}
	
	public void processCommandRein(String param)
	{
		int reply;

		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
		{
			String[] text = new String[1];
			ArrayHelper.initialize(text, 0);
			text[0] = "";
			ArrayHelper.concat(text, "Param: ", param);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug,
								  "FTPSServer",
								  "SBFTPSServer",
								  "TElFTPSServer",
								  "ProcessCommandRein",
								  text[0]);
		}

		if ((param == null ? 0 : param.length()) > 0)
			reply = 501;
		else
		{
			FAuthenticated = false;
			FASCIIMode = true;
			FUsername = "";
			FWasRNFR = false;

			if (getTransferInProgress())
			{
				abortTransfer();
				dataConnectionClosed(true);
			}

			reply = 220;
		}

		sendCommandReply("REIN", param, reply);
	}
	
	public void processCommandRest(String param)
	{
		int reply;
		long value;
		TSBBoolean proceed = new TSBBoolean();
		String msg = "";
		int len, i;

		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
		{
			String[] text = new String[1];
			ArrayHelper.initialize(text, 0);
			text[0] = "";
			ArrayHelper.concat(text, "Param: ", param);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug,
								  "FTPSServer",
								  "SBFTPSServer",
								  "TElFTPSServer",
								  "ProcessCommandRest",
								  text[0]);
		}

		if (!FAuthenticated)
		{
			reply = 530;
		}
		else
		{
			len = (param == null ? 0 : param.length());

			// the offset has to consist of digits only
			for (i = 1; i <= len; i++) if (param.charAt(i - 1) < (char)(48) || param.charAt(i - 1) > (char)(57)) break;

			if (len == 0 || i <= len)
				reply = 501;
			else
			{
				value = SBStrUtils.strToInt64Def(param, -1L);

				if (value == -1)
				{
					reply = 501;
					sendCommandReply("REST", "", reply);
					return;
				}

				TSBBoolean.assign(false).fpcDeepCopy(proceed);
				
				if (FOnRestartTransferRequest.method.code != null)
					FOnRestartTransferRequest.invoke(this, value, proceed);

				if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
				{
					String[] text = new String[1];
					ArrayHelper.initialize(text, 0);
					text[0] = "";
					ArrayHelper.concat(text, "Success: ", SBUtils.sbBoolToStr(TSBBoolean.assign(proceed)));
					SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug,
										  "FTPSServer",
										  "SBFTPSServer",
										  "TElFTPSServer",
										  "ProcessCommandRest",
										  text[0]);
				}

				if (!TSBBoolean.not(proceed))
				{
					msg = FMessageTable.getMessage(350, FLastCommand);
                    if (SBStrUtils.stringIndexOf(msg, "%pos%") >= 1)
						msg = SBStrUtils.stringReplace(msg, "%pos%", param);

					sendReply(350, msg, FLastCommand, false);

					return;
				}
				else
					reply = 550;
			}
		}

		sendCommandReply("REST", "", reply);
	}
	
	public void processCommandRetr(String param)
	{
		TSBInteger errorCode = new TSBInteger();
		TSBBoolean proceed = new TSBBoolean();
		int reply;

		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
		{
			String[] text = new String[1];
			ArrayHelper.initialize(text, 0);
			text[0] = "";
			ArrayHelper.concat(text, "Param: ", param);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug,
								  "FTPSServer",
								  "SBFTPSServer",
								  "TElFTPSServer",
								  "ProcessCommandRetr",
								  text[0]);
		}

		if (!FAuthenticated)
			sendCommandReply("RETR", "", 530);
		else
		{
			reply = 550;

			if (!getTransferInProgress())
			{
				FTemporaryFileInfo.setIncludedAttributes(1);

				if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
				{
					String[] text = new String[1];
					ArrayHelper.initialize(text, 0);
					text[0] = "";
					ArrayHelper.concat(text, "TemporaryFileInfo Name: ", FTemporaryFileInfo.getName());
					SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug,
										  "FTPSServer",
										  "SBFTPSServer",
										  "TElFTPSServer",
										  "ProcessCommandRetr",
										  text[0]);
				}

				if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
				{
					String[] text = new String[1];
					ArrayHelper.initialize(text, 0);
					text[0] = "";
					ArrayHelper.concat(text, "TemporaryFileInfo Size: ", SBStrUtils.intToStr(FTemporaryFileInfo.getSize()));
					SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug,
										  "FTPSServer",
										  "SBFTPSServer",
										  "TElFTPSServer",
										  "ProcessCommandRetr",
										  text[0]);
				}

				if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
				{
					String[] text = new String[1];
					ArrayHelper.initialize(text, 0);
					text[0] = "";
					ArrayHelper.concat(text, "TemporaryFileInfo UnixPermissions: ", SBStrUtils.intToStr(FTemporaryFileInfo.getUnixPermissions()));
					SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug,
										  "FTPSServer",
										  "SBFTPSServer",
										  "TElFTPSServer",
										  "ProcessCommandRetr",
										  text[0]);
				}

				if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
				{
					String[] text = new String[1];
					ArrayHelper.initialize(text, 0);
					text[0] = "";
					ArrayHelper.concat(text, "TemporaryFileInfo FileType: ", SBStrUtils.intToStr(FTemporaryFileInfo.getFileType().fpcOrdinal()));
					SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug,
										  "FTPSServer",
										  "SBFTPSServer",
										  "TElFTPSServer",
										  "ProcessCommandRetr",
										  text[0]);
				}

				if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
				{
					String[] text = new String[1];
					ArrayHelper.initialize(text, 0);
					text[0] = "";
					ArrayHelper.concat(text, "TemporaryFileInfo CreationDate: ", SBUtils.dateTimeToString(FTemporaryFileInfo.getCreationDate()));
					SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug,
										  "FTPSServer",
										  "SBFTPSServer",
										  "TElFTPSServer",
										  "ProcessCommandRetr",
										  text[0]);
				}

				if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
				{
					String[] text = new String[1];
					ArrayHelper.initialize(text, 0);
					text[0] = "";
					ArrayHelper.concat(text, "TemporaryFileInfo ModificationDate: ", SBUtils.dateTimeToString(FTemporaryFileInfo.getModificationDate()));
					SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug,
										  "FTPSServer",
										  "SBFTPSServer",
										  "TElFTPSServer",
										  "ProcessCommandRetr",
										  text[0]);
				}

				if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
				{
					String[] text = new String[1];
					ArrayHelper.initialize(text, 0);
					text[0] = "";
					ArrayHelper.concat(text, "TemporaryFileInfo Owner: ", FTemporaryFileInfo.getOwner());
					SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug,
										  "FTPSServer",
										  "SBFTPSServer",
										  "TElFTPSServer",
										  "ProcessCommandRetr",
										  text[0]);
				}

				if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
				{
					String[] text = new String[1];
					ArrayHelper.initialize(text, 0);
					text[0] = "";
					ArrayHelper.concat(text, "TemporaryFileInfo Group: ", FTemporaryFileInfo.getGroup());
					SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug,
										  "FTPSServer",
										  "SBFTPSServer",
										  "TElFTPSServer",
										  "ProcessCommandRetr",
										  text[0]);
				}

				doFileInfoNeeded(param, FTemporaryFileInfo, errorCode);
				TSBInteger.assign(104448).fpcDeepCopy(errorCode);

				if (FOnFileRetrieveRequest.method.code != null)
					FOnFileRetrieveRequest.invoke(this, param, errorCode);

				if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
				{
					String[] text = new String[1];
					ArrayHelper.initialize(text, 0);
					text[0] = "";
					ArrayHelper.concat(text, "ErrorCode: ", SBStrUtils.intToStr(errorCode.value));
					SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug,
										  "FTPSServer",
										  "SBFTPSServer",
										  "TElFTPSServer",
										  "ProcessCommandRetr",
										  text[0]);
				}

				if (!TSBInteger.not_equal(errorCode, 0))
				{
					doDataConnectionNeeded(proceed);

					if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
					{
						String[] text = new String[1];
						ArrayHelper.initialize(text, 0);
						text[0] = "";
						ArrayHelper.concat(text, "Success: ", SBUtils.sbBoolToStr(TSBBoolean.assign(proceed)));
						SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug,
											  "FTPSServer",
											  "SBFTPSServer",
											  "TElFTPSServer",
											  "ProcessCommandRetr",
											  text[0]);
					}

					if (!TSBBoolean.assign(proceed))
					{
						abortTransfer();
						return;
					}
					else
					{
						FReplySent = false;

						prepareTransfer();

						if (FTemporaryFileInfo.getSize() < 0)
							FTransferSizeKnown = false;
						else
							FTransferSizeKnown = true;
							
						if (!FTransferSizeKnown)
							FTransferSize = 0;
						else
							FTransferSize = FTemporaryFileInfo.getSize();
			
						FDownloadInProgress = true;

						return;
					}
				}
				else
					reply = vfsCodeToFTPCode(TSBInteger.assign(errorCode));
			}

			sendCommandReply("RETR", param, reply);
		}
	}
	
}
