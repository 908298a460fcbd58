package obnorix.FTPSServer;

import runtime.ArrayHelper;
import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElDumper;
import obnorix.Base.TSBBaseObject;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.Base.TSBInteger;

public class TElFTPSServer extends TSBBaseObject
{
	protected boolean FAuthenticated;

	protected byte[] FCommandSpool = new byte[0];

	protected boolean FControlChannelEncrypted;

	protected int FMLSDFileAttributes;

	/**
	 * Bits tested here: 2 and 4 together allow AUTH, PBSZ and CCC; 8 allows CCC; 0x10 allows
	 * clear-data mode (TLS-C, PROT C); 0x20 allows protected-data mode (SSL, TLS-P, PROT P).
	 */
	protected int FSecurityOptions;

	protected boolean FEncryptDataChannel;

	protected TElFTPSServerMessageTable FMessageTable;

	protected boolean FExtPassiveOnly = false;

	protected boolean FPassiveMode = false;

	protected TSBFTPSServerHostRequestEvent FOnHostRequest = new TSBFTPSServerHostRequestEvent();

	protected TSBFTPSServerDataPortChangeEvent FOnDataPortChange = new TSBFTPSServerDataPortChangeEvent();

	protected TSBFTPSServerFileRequestEvent FOnFileRemoveRequest = new TSBFTPSServerFileRequestEvent();

	protected TSBFTPSServerFileInfoNeededEvent FOnFileInfoNeeded = new TSBFTPSServerFileInfoNeededEvent();

	protected TSBFTPSServerRestartTransferRequestEvent FOnRestartTransferRequest = new TSBFTPSServerRestartTransferRequestEvent();

	/**
	 * Accepts TLS, TLS-C, SSL or TLS-P in any letter case. An empty parameter gives 501, an
	 * unknown mechanism 504, and a disabled one 534.
	 */
	public void processCommandAuth(String param)
	{
		int replyCode = 0;
		String cmd;
		TElDumper _dumper = SBDumper.Dumper;
		if ((_dumper != null) && _dumper.getLevel().fpcOrdinal() != 0)
		{
			String[] msg = new String[]{""};
			ArrayHelper.concat(msg, "Param: ", param);
			_dumper.writeString(TSBDumperDetailLevel.ddlDebug, "FTPSServer", "SBFTPSServer", "TElFTPSServer", "ProcessCommandAuth",
				msg[0]);
		}

		if ((param == null ? 0 :  param.length()) != 0)
		{
			if (((FSecurityOptions & 4) != 0) && ((FSecurityOptions & 2) != 0))
			{
				cmd = SBStrUtils.upperCase(param);
				if (SBUtils.compareStr(cmd, "TLS") == 0)
				{
					// The 234 reply must go out in plaintext before the handshake starts, since
					// the client only begins TLS after reading it. Login is then reset, so the
					// user must authenticate again over the secured channel.
					sendCommandReply("AUTH", param, 234);
					establishCommandSSLSession();
					FAuthenticated = false;
					return;
				}
				else if (SBUtils.compareStr(cmd, "TLS-C") == 0)
					if ((FSecurityOptions & 0x10) != 0)
					{
						// TLS-C also turns data-channel encryption off; plain TLS leaves
						// FEncryptDataChannel as it was.
						sendCommandReply("AUTH", param, 234);
						establishCommandSSLSession();
						FAuthenticated = false;
						FEncryptDataChannel = false;
						return;
					}
					else
						replyCode = 534;
				else if ((SBUtils.compareStr(cmd, "SSL") == 0) || (SBUtils.compareStr(cmd, "TLS-P") == 0))
					if ((FSecurityOptions & 0x20) != 0)
					{
						sendCommandReply("AUTH", param, 234);
						establishCommandSSLSession();
						FAuthenticated = false;
						FEncryptDataChannel = true;
						return;
					}
					else
						replyCode = 534;
				else
					replyCode = 504;
			}
			else
				replyCode = 534;
			sendCommandReply("AUTH", param, replyCode);
		}
		else
			sendCommandReply("AUTH", "", 501);
	}

	/**
	 * CCC takes no parameter (501 otherwise). It gives 533 when the control channel is not
	 * encrypted, and 534 tagged as AUTH when the security options do not allow it.
	 */
	public void processCommandCcc(String param)
	{
		String cmd = "";
		int replyCode = 0;
		TElDumper _dumper = SBDumper.Dumper;
		if ((_dumper != null) && _dumper.getLevel().fpcOrdinal() != 0)
		{
			String[] msg = new String[]{""};
			ArrayHelper.concat(msg, "Param: ", param);
			_dumper.writeString(TSBDumperDetailLevel.ddlDebug, "FTPSServer", "SBFTPSServer", "TElFTPSServer", "ProcessCommandCcc",
				msg[0]);
		}

		if (!FAuthenticated)
			sendCommandReply("OPTS", "", 530);
		else if (((FSecurityOptions & 4) != 0) && ((FSecurityOptions & 8) != 0))
		{
			if ((param == null ? 0 :  param.length()) > 0)
			{
				sendCommandReply("CCC", "", 501);
				return;
			}
			cmd = "CCC";
			if (FControlChannelEncrypted)
			{
				// The 200 reply is sent while TLS is still up, and only then is the session
				// dropped.
				sendCommandReply("CCC", param, 200);
				clearCommandSSLSession();
				return;
			}
			else
				replyCode = 533;

		}
		else
		{
			cmd = "AUTH";
			replyCode = 534;
		}
		sendCommandReply(cmd, param, replyCode);
	}

	/**
	 * Splits the spool into LF-terminated command lines and hands each to processCommand; bytes
	 * after the last LF stay spooled until more data arrives. With no LF at all nothing is
	 * processed and the spool is left whole.
	 */
	public final void processCommandData()
	{
		int len;
		int i, cmdLen, prev;
		prev = 0;
		i = 0;
		if (FCommandSpool != null)
			len = FCommandSpool.length;
		else
			len = 0;
		while (len > i)
			if ((FCommandSpool[i] & 0xFF & 0xFF) == 0x0A)
			{
				// strip the trailing CR/LF characters of the command line
				for (cmdLen = i; cmdLen >= prev; cmdLen--)
					if (!(((FCommandSpool[cmdLen] & 0xFF & 0xFF) == 0x0A) || ((FCommandSpool[cmdLen] & 0xFF & 0xFF) == 0x0D)))
						break;

				processCommand(FCommandSpool, prev, cmdLen - prev + 1);
				// prev starts on the LF just handled, so the whitespace skip must step past it; if
				// it did not, i would land on the same LF again.
				prev = i;
				while (len > prev)
					if (SBFTPSCommon.isWhitespace((byte)(FCommandSpool[prev] & 0xFF & 0xFF)))
						prev++;
					else
						break;

				i = prev;
			}
			else
				i++;
		// keep only the unprocessed tail in the spool
		if (len > prev)
			SBUtils.sbMove(FCommandSpool, prev, FCommandSpool, 0, len - prev);
		// The spool shrinks to the unprocessed tail and becomes empty when every byte was
		// consumed.
		FCommandSpool = (byte[])ArrayHelper.resize(FCommandSpool, new byte[len - prev], false, true);
	}

	public void processCommandDele(String param)
	{
		int replyCode = 0;
		TSBInteger errCode =  new TSBInteger();
		TElDumper _dumper = SBDumper.Dumper;
		if ((_dumper != null) && _dumper.getLevel().fpcOrdinal() != 0)
		{
			String[] msg = new String[]{""};
			ArrayHelper.concat(msg, "Param: ", param);
			_dumper.writeString(TSBDumperDetailLevel.ddlDebug, "FTPSServer", "SBFTPSServer", "TElFTPSServer", "ProcessCommandDele",
				msg[0]);
		}

		if (!FAuthenticated)
			replyCode = 530;
		else if ((param == null ? 0 :  param.length()) != 0)
		{
			// The error code is preset to a non-zero value, so without a handler, or if the
			// handler leaves it unchanged, the delete is reported as failed through
			// vfsCodeToFTPCode. Only a handler that sets 0 yields 250.
			TSBInteger.assign(104448).fpcDeepCopy(errCode);
			if (FOnFileRemoveRequest.method.code != null)
				FOnFileRemoveRequest.invoke(this, param, errCode);

			_dumper = SBDumper.Dumper;
			if ((_dumper != null) && _dumper.getLevel().fpcOrdinal() != 0)
			{
				String[] msg = new String[]{""};
				ArrayHelper.concat(msg, "ErrorCode: ", SBStrUtils.intToStr(errCode.value));
				_dumper.writeString(TSBDumperDetailLevel.ddlDebug, "FTPSServer", "SBFTPSServer", "TElFTPSServer", "ProcessCommandDele",
					msg[0]);
			}

			if (TSBInteger.not_equal(errCode, 0))
				replyCode = vfsCodeToFTPCode(TSBInteger.assign(errCode));
			else
				replyCode = 250;
			sendCommandReply("DELE", param, replyCode);
			return;
		}
		else
			replyCode = 501;
		sendCommandReply("DELE", "", replyCode);
	}

	public void processCommandEPrt(String param)
	{
		String adr, port;
		TSBBoolean success = new TSBBoolean();
		String[] strArray = new String[]{};
		int replyCode = 0;
		int intVal;
		int[] portVal = new int[1];
		boolean found;

		TElDumper _dumper = SBDumper.Dumper;
		if ((_dumper != null) && _dumper.getLevel().fpcOrdinal() != 0)
		{
			String[] msg = new String[]{""};
			ArrayHelper.concat(msg, "Param: ", param);
			_dumper.writeString(TSBDumperDetailLevel.ddlDebug, "FTPSServer", "SBFTPSServer", "TElFTPSServer", "ProcessCommandEPrt",
				msg[0]);
		}

		if (!FAuthenticated)
			replyCode = 530;
		else if (!FExtPassiveOnly)
		{
			if ((param == null ? 0 :  param.length()) == 0)
			{
				sendCommandReply("EPRT", "", 501);
				return;
			}
			if ((1L - (SBUtils.getTimeLen() & 0xFFFFFFFFL) != 0L) && !SBFTPSServer.tickCounter())
			{
				sendCommandReply("EPRT", "", 421);
				close();
				return ;
			}
			// A well-formed "|proto|addr|port|" yields exactly three fields: protocol, address and
			// port.
			strArray = SBStrUtils.stringSplit(param, '|', true);
			if ((strArray != null ? strArray.length : 0) != 3)
			{
				sendCommandReply("EPRT", "", 501);
				return ;
			}
			if (ArrayHelper.compare(strArray[0], "1") != 0)
				if (ArrayHelper.compare(strArray[0], "2") != 0)
				{
					// Only family 1 (IPv4) and 2 (IPv6) are accepted; 522 lists them back to the
					// client.
					sendCommandReply("EPRT", "1,2", 522);
					return ;
				}
				else
				{
					//checking the IPv6 address
					adr = strArray[1];
					if (adr == null)
						intVal = 0;
					else
						intVal = adr.length();
					// Only the character set is checked (hex digits and colons), not the address
					// structure.
					for (int _index0 = 0; _index0 < intVal; _index0++)
						if ((adr.charAt(_index0) == ':') || ((adr.charAt(_index0) >= '0') && (adr.charAt(_index0) <= '9')) || ((adr.charAt(_index0) >= 'a') && (adr.charAt(_index0) <= 'f')) || ((adr.charAt(_index0) >= 'A') && (adr.charAt(_index0) <= 'F')))
						{
							// All right
						}
						else
						{
							sendCommandReply("EPRT", "", 501);
							SBUtils.releaseString(new String[]{adr});
							return ;
						}
					SBUtils.releaseString(new String[]{adr});
				}
			else
			{
				//checking the IPv4 address
				adr = strArray[1];
				if (adr == null)
					intVal = 0;
				else
					intVal = adr.length();
				// Only digits and dots are accepted; the dotted structure and octet ranges are not
				// checked.
				for (int _index0 = 0; _index0 < intVal; _index0++)
					if ((adr.charAt(_index0) == '.') || ((adr.charAt(_index0) >= '0') && (adr.charAt(_index0) <= '9')))
					{
						// All right
					}
					else
					{
						sendCommandReply("EPRT", "", 501);
						SBUtils.releaseString(new String[]{adr});
						return ;
					}
				SBUtils.releaseString(new String[]{adr});
			}
			port = strArray[2];
			found = SBStrUtils.tryStrToInt(port, portVal);
			intVal = portVal[0];
			// The port must parse and lie in 1..65535.
			if (!found || (intVal < 1) || (intVal > 65535))
			{
				sendCommandReply("EPRT", "", 501);
				return ;
			}
			// Success starts false, so with no handler attached the reply is 425 and the mode is
			// not changed.
			TSBBoolean.assign(false).fpcDeepCopy(
				success);
			if (FOnDataPortChange.method.code != null)
				FOnDataPortChange.invoke(this, strArray[1], intVal, success);
			_dumper = SBDumper.Dumper;
			if ((_dumper != null) && _dumper.getLevel().fpcOrdinal() != 0)
			{
				String[] msg = new String[]{""};
				ArrayHelper.concat(msg, "Success: ", SBUtils.sbBoolToStr(TSBBoolean.assign(success)));
				_dumper.writeString(TSBDumperDetailLevel.ddlDebug, "FTPSServer", "SBFTPSServer", "TElFTPSServer", "ProcessCommandEPrt",
					msg[0]);
			}

			if (!TSBBoolean.not( success))
			{
				// An accepted active address ends passive mode.
				FPassiveMode = false;
				replyCode = 200;
			}
			else
				replyCode = 425;
		}
		else
			replyCode = 550;
		sendCommandReply("EPRT", "", replyCode);
	}

	/**
	 * Builds the multi-line 211 feature list, one feature per line with a leading space. Features
	 * tied to events appear only when that event has a handler. An empty parameter is required,
	 * and anything else gives 501.
	 */
	public void processCommandFeat(String param)
	{
		String text;

		int replyCode = 0;
		TElDumper _dumper = SBDumper.Dumper;
		if ((_dumper != null) && _dumper.getLevel().fpcOrdinal() != 0)
		{
			String[] msg = new String[]{""};
			ArrayHelper.concat(msg, "Param: ", param);
			_dumper.writeString(TSBDumperDetailLevel.ddlDebug, "FTPSServer", "SBFTPSServer", "TElFTPSServer", "ProcessCommandFeat",
				msg[0]);
		}

		if (!FAuthenticated)
			replyCode = 530;
		else if ((param == null ? 0 :  param.length()) <= 0)
		{
			//Authenticated and with empty parameter
			String message = FMessageTable.getMessage(211, "FEAT");
			String[] buf = new String[]{message};
			ArrayHelper.concatAll(buf, new String[]{
				SBStrUtils.intToStr(211), 
				"-", message, 
				"\r\n"});
			String reply = buf[0];
			buf[0] = reply;
			ArrayHelper.concat(buf, reply, " UTF8\r\n");
			text = buf[0];

			// HOST command support is needed
			if (FOnHostRequest.method.code != null)
			{
				buf[0] = text;
				ArrayHelper.concat(buf, text, " HOST\r\n");
				text = buf[0];
			}

			// SIZE and MDTM are listed only when file information can be provided
			if (FOnFileInfoNeeded.method.code != null)
			{
				buf[0] = text;
				ArrayHelper.concat(buf, text, " SIZE\r\n MDTM\r\n");
				text = buf[0];
			}
			if (FOnRestartTransferRequest.method.code != null)
			{
				buf[0] = text;
				ArrayHelper.concat(buf, text, " REST STREAM\r\n");
				text = buf[0];
			}
			buf[0] = text;
			ArrayHelper.concat(buf, text, " MLST ");
			text = buf[0];

			buf[0] = text;
			// A '*' marks a fact that is enabled in FMLSDFileAttributes (4 Type, 1 Size, 8 Modify,
			// 0x10 Create). For example, a value of 5 yields "Type*,Size*,Modify,Create".
			if ((FMLSDFileAttributes & 4) == 0)
				ArrayHelper.concat(buf, text, "Type,");
			else
				ArrayHelper.concat(buf, text, "Type*,");
			text = buf[0];

			buf[0] = text;
			if ((FMLSDFileAttributes & 1) == 0)
				ArrayHelper.concat(buf, text, "Size,");
			else
				ArrayHelper.concat(buf, text, "Size*,");
			text = buf[0];

			buf[0] = text;
			if ((FMLSDFileAttributes & 8) == 0)
				ArrayHelper.concat(buf, text, "Modify,");
			else
				ArrayHelper.concat(buf, text, "Modify*,");
			text = buf[0];

			buf[0] = text;
			if ((FMLSDFileAttributes & 0x10) == 0)
				ArrayHelper.concat(buf, text, "Create");
			else
				ArrayHelper.concat(buf, text, "Create*");
			text = buf[0];
			buf[0] = text;
			ArrayHelper.concat(buf, text, "\r\n MLSD\r\n");
			text = buf[0];

			if (((FSecurityOptions & 4) != 0) && ((FSecurityOptions & 2) != 0))
			{

				buf[0] = text;
				ArrayHelper.concat(buf, text, " PBSZ\r\n");
				text = buf[0];
				buf[0] = text;
				ArrayHelper.concat(buf, text, " AUTH TLS");
				text = buf[0];
				if ((FSecurityOptions & 0x10) != 0)
				{
					buf[0] = text;
					ArrayHelper.concat(buf, text, ";SSL;TLS-C");
					text = buf[0];
				}
				if ((FSecurityOptions & 0x20) != 0)
				{
					buf[0] = text;
					ArrayHelper.concat(buf, text, ";TLS-P");
					text = buf[0];
				}
				buf[0] = text;
				ArrayHelper.concat(buf, text, "\r\n");
				text = buf[0];
				if ((FSecurityOptions & 8) != 0)
				{
					buf[0] = text;
					ArrayHelper.concat(buf, text, " CCC\r\n");
					text = buf[0];
				}
			}
			// PROT is listed on bit 2 alone, independent of the AUTH section above; with neither
			// 0x10 nor 0x20 no PROT line is sent.
			if ((FSecurityOptions & 2) != 0)
			{
				if (((FSecurityOptions & 0x10) != 0) && ((FSecurityOptions & 0x20) != 0))
				{
					buf[0] = text;
					ArrayHelper.concat(buf, text, " PROT C;P;\r\n");
					text = buf[0];
				}
				else if ((FSecurityOptions & 0x10) != 0)
				{
					buf[0] = text;
					ArrayHelper.concat(buf, text, " PROT C\r\n");
					text = buf[0];
				}
				else if ((FSecurityOptions & 0x20) != 0)
				{
					buf[0] = text;
					ArrayHelper.concat(buf, text, " PROT P\r\n");
					text = buf[0];
				}
			}
			buf[0] = text;
			ArrayHelper.concatAll(buf, new String[]{text, SBStrUtils.intToStr(211), " END\r\n"});
			sendReply(211, buf[0], "FEAT", true);
			return;
		}
		else
			replyCode = 501;
		sendCommandReply("FEAT", "", replyCode);
	}

	public void processCommandHelp(String param)
	{
		String sparam, helpMsg;

		TElDumper _dumper = SBDumper.Dumper;
		if ((_dumper != null) && _dumper.getLevel().fpcOrdinal() != 0)
		{
			String[] msg = new String[]{""};
			ArrayHelper.concat(msg, "Param: ", param);
			_dumper.writeString(TSBDumperDetailLevel.ddlDebug, "FTPSServer", "SBFTPSServer", "TElFTPSServer", "ProcessCommandHelp",
				msg[0]);
		}

		// Topic lookups use the key "HELP " plus the upper-cased parameter; an unknown or empty
		// topic falls back to the generic "HELP" message.
		if ((param == null ? 0 :  param.length()) > 0)
		{
			sparam = SBStrUtils.upperCase(param);
			String[] key = new String[]{""};
			ArrayHelper.concat(key, "HELP ", sparam);
			helpMsg = FMessageTable.getMessage(214, key[0]);
		}
		else
			helpMsg = "";
		if ((helpMsg == null ? 0 :  helpMsg.length()) == 0)
			helpMsg = FMessageTable.getMessage(214, "HELP");
		_dumper = SBDumper.Dumper;
		if ((_dumper != null) && _dumper.getLevel().fpcOrdinal() != 0)
		{
			String[] msg = new String[]{""};
			ArrayHelper.concat(msg, "HelpMessage: ", helpMsg);
			_dumper.writeString(TSBDumperDetailLevel.ddlDebug, "FTPSServer", "SBFTPSServer", "TElFTPSServer", "ProcessCommandHelp",
				msg[0]);
		}

		String[] buf = new String[]{helpMsg};
		ArrayHelper.concatAll(buf, new String[]{
			SBStrUtils.intToStr(214), 
			"-", helpMsg});
		String text = buf[0];
		// The %code% placeholder in a help text is replaced by 214.
		if (SBStrUtils.stringIndexOf(text, "%code%") >= 1)
			text = SBStrUtils.stringReplace(text,
				"%code%", SBStrUtils.intToStr(214));
		sendReply(214, text, "HELP", true);
	}

}
