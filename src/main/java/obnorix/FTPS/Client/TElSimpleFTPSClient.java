package obnorix.FTPS.Client;

import app.crypto.support.DestructibleObject;
import obnorix.Base.ArrayList;
import obnorix.Base.EElLicenseError;
import obnorix.Base.SBUtils;
import obnorix.Base.SBStrUtils;
import obnorix.Base.TElFileStream;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TElSocket;
import obnorix.Base.TElStream;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBErrorEvent;
import obnorix.Base.TSBFileTransferMode;
import obnorix.Base.TSBProgressEvent;
import obnorix.SSL.Client.EElSimpleSSLClientError;
import obnorix.SSL.Client.EElSocketClientConnectionLostError;
import obnorix.SSL.Client.EElSocketClientError;
import obnorix.SSL.Client.TElCustomSimpleSSLClient;
import obnorix.SSL.Client.TElSimpleSSLClient;
import obnorix.SSL.TSBSSLMode;

/**
 * FTP client with TLS (RFC 4217). The control channel is this client's own connection: plain until
 * AUTH switches it to TLS (explicit mode), or TLS from the first byte (implicit mode). Every
 * transfer opens a passive data connection, which is TLS-protected after PROT P once the server has
 * accepted the transfer command.
 */
public class TElSimpleFTPSClient extends TElCustomSimpleSSLClient
{
	protected String FUsername = "";
	protected String FPassword = "";
	protected String FAccountInfo = "";
	protected boolean FUseSSL;
	protected TSBSSLMode FSSLMode = TSBSSLMode.smExplicit;
	protected short FAuthCmd = SBSimpleFTPS.acAuto;
	protected boolean FEncryptDataChannel = true;
	/** Only passive data connections are made; the setting is kept for the callers that set it. */
	protected boolean FPassiveMode = true;
	public short FTransferType = SBSimpleFTPS.ttBinary;
	public boolean FForceSingleConnection;
	public boolean FExtSIZESupported;
	public boolean FUseSIZECmd = true;
	/** The last reply line read on the control channel, line end included. */
	public String FLastGotString = "";
	public long FMinSizeForConcurrentDownload = 1048576;
	public int FConcurrentConnections = 1;
	protected String FLastReply = "";
	protected byte[] FCtlBuf = new byte[0];
	protected int FCtlLen;
	protected TSBErrorEvent FOnSSLError = new TSBErrorEvent();
	protected TSBProgressEvent FOnProgress = new TSBProgressEvent();
	protected TSBProgressEvent FOnProgressInternal = new TSBProgressEvent();
	protected TSBFTPSTextDataEvent FOnControlSend = new TSBFTPSTextDataEvent();
	protected TSBFTPSTextDataEvent FOnControlReceive = new TSBFTPSTextDataEvent();
	protected TSBFTPSTextDataAsStringEvent FOnControlSendAsString = new TSBFTPSTextDataAsStringEvent();
	protected TSBFTPSTextDataAsStringEvent FOnControlReceiveAsString = new TSBFTPSTextDataAsStringEvent();
	protected TSBFTPSTextDataAsStringEvent FOnTextDataLineAsString = new TSBFTPSTextDataAsStringEvent();
	protected TSBFTPSInnerClientEvent FOnInnerClientCreated = new TSBFTPSInnerClientEvent();
	protected TSBFTPSInnerClientEvent FOnInnerClientLoggedIn = new TSBFTPSInnerClientEvent();
	protected TSBFTPSInnerClientEvent FOnInnerClientDestroyed = new TSBFTPSInnerClientEvent();

	public TElSimpleFTPSClient()
	{
		super();
		setPortValue(21);
	}

	/** Copies the connection and session settings of source, for an extra connection to the same server. */
	public final void assign(TElSimpleFTPSClient source)
	{
		super.assign(source);
		setAddress(source.getAddress());
		setPort(source.getPort());
		FUsername = source.FUsername;
		FPassword = source.FPassword;
		FAccountInfo = source.FAccountInfo;
		FUseSSL = source.FUseSSL;
		FSSLMode = source.FSSLMode;
		FAuthCmd = source.FAuthCmd;
		FEncryptDataChannel = source.FEncryptDataChannel;
		FPassiveMode = source.FPassiveMode;
		FTransferType = source.FTransferType;
		FUseSIZECmd = source.FUseSIZECmd;
		setVersions(source.getVersions());
		setCertStorage(source.getCertStorage());
		setClientCertStorage(source.getClientCertStorage());
		setAutoValidateCertificates(source.getAutoValidateCertificates());
	}

	/** Connects, reads the greeting and, in explicit mode, switches the control channel to TLS. */
	@Override
	public void open()
	{
		SBUtils.checkLicenseKey();
		if (SBUtils.swSLicenseKeySet() && !SBUtils.swSPackageIncluded(10))
			throw new EElLicenseError("Your ObnoRix license key doesn't enable the requested functionality. Please check if you have a license for the components that you are trying to use.");
		boolean implicit = FUseSSL && (FSSLMode == TSBSSLMode.smImplicit);
		FCtlLen = 0;
		setEnabled(implicit);
		super.open();
		int code = readReply();
		if (code != 220)
			throw new EElFTPSUnacceptedReplyError(SBSimpleFTPS.SB_FTPS_ERROR_UNACCEPTED_REPLY_CODE, code, SBSimpleFTPS.SUnacceptedReply, code);
		if (FUseSSL && !implicit)
		{
			// acAuto asks for TLS; the other values name the AUTH parameter.
			String param = (FAuthCmd >= 1 && FAuthCmd <= 4) ? SBSimpleFTPS.AuthCmdParams[FAuthCmd - 1] : "TLS";
			sendCmd("AUTH " + param, SBSimpleFTPS.AuthAccCodes);
			startTLS();
		}
	}

	/** Sends USER and PASS (and ACCT when asked for), then the TLS data-channel settings, FEAT and TYPE. */
	public final void login()
	{
		int code = sendCmd("USER " + FUsername, new short[] {230, 331, 332});
		if (code == 331)
			code = sendCmd("PASS " + FPassword, new short[] {230, 202, 332});
		if (code == 332)
			sendCmd("ACCT " + FAccountInfo, SBSimpleFTPS.AcctAccCodes);
		if (FUseSSL)
		{
			sendCmd("PBSZ 0", SBSimpleFTPS.PbszAccCodes);
			sendCmd(FEncryptDataChannel ? "PROT P" : "PROT C", SBSimpleFTPS.OKAccCodes);
		}
		if (sendCmd("FEAT", new short[0]) == 211)
			FExtSIZESupported = FLastReply.toUpperCase().contains(" SIZE");
		sendCmd(FTransferType == SBSimpleFTPS.ttBinary ? "TYPE I" : "TYPE A", SBSimpleFTPS.OKAccCodes);
	}

	/** Says QUIT when still connected and closes the connection; a failing QUIT does not stop the close. */
	@Override
	public void close(boolean force)
	{
		if (getActive() && !force)
		{
			try
			{
				sendCmd("QUIT", new short[0]);
			}
			catch (RuntimeException e)
			{
				// the connection is closed below either way
			}
		}
		super.close(force);
	}

	/**
	 * Sends one command line and reads its reply. The reply code must be one of accCodes, unless
	 * accCodes is empty or holds 999, which accept any reply.
	 */
	public final int sendCmd(String cmd, short[] accCodes)
	{
		byte[] line = SBStrUtils.strToUTF8(cmd + "\r\n");
		if (FOnControlSend.method.method != null)
			FOnControlSend.invoke(this, line);
		if (FOnControlSendAsString.method.method != null)
			FOnControlSendAsString.invoke(this, cmd);
		sendData(line);
		return checkReply(accCodes);
	}

	/** Reads the next reply, such as the one closing a transfer, and checks it against accCodes as sendCmd does. */
	public final int checkReply(short[] accCodes)
	{
		int code = readReply();
		boolean accepted = accCodes == null || accCodes.length == 0;
		for (int i = 0; !accepted && i < accCodes.length; i++)
			accepted = accCodes[i] == code || accCodes[i] == 999;
		if (!accepted)
			throw new EElFTPSUnacceptedReplyError(SBSimpleFTPS.SB_FTPS_ERROR_UNACCEPTED_REPLY_CODE, code, SBSimpleFTPS.SUnacceptedReply, code);
		return code;
	}

	/** The argument is the rest of the command line, spaces included, so it is sent as it is. */
	public final String quoteParams(String params)
	{
		return params;
	}

	/** Reads a whole reply, following "nnn-" continuation lines to the closing "nnn " line. */
	protected final int readReply()
	{
		String line = readControlLine();
		StringBuilder all = new StringBuilder(line);
		if (line.length() < 3)
			throw new EElFTPSError(SBSimpleFTPS.SB_FTPS_ERROR_INVALID_REPLY, 0, SBSimpleFTPS.SInvalidReply);
		String code = line.substring(0, 3);
		if (line.length() > 3 && line.charAt(3) == '-')
		{
			do
			{
				line = readControlLine();
				all.append(line);
			}
			while (!(line.startsWith(code) && (line.length() == 3 || line.charAt(3) == ' ' || line.charAt(3) == '\r')));
		}
		FLastGotString = line;
		FLastReply = all.toString();
		try
		{
			return Integer.parseInt(code);
		}
		catch (NumberFormatException e)
		{
			throw new EElFTPSError(SBSimpleFTPS.SB_FTPS_ERROR_INVALID_REPLY, 0, SBSimpleFTPS.SInvalidReply);
		}
	}

	/** One line from the control channel, CRLF included. */
	protected final String readControlLine()
	{
		while (true)
		{
			for (int i = 0; i < FCtlLen; i++)
			{
				if (FCtlBuf[i] == '\n')
				{
					byte[] raw = new byte[i + 1];
					System.arraycopy(FCtlBuf, 0, raw, 0, i + 1);
					System.arraycopy(FCtlBuf, i + 1, FCtlBuf, 0, FCtlLen - i - 1);
					FCtlLen -= i + 1;
					String line = SBStrUtils.utf8ToStr(raw);
					if (FOnControlReceive.method.method != null)
						FOnControlReceive.invoke(this, raw);
					if (FOnControlReceiveAsString.method.method != null)
						FOnControlReceiveAsString.invoke(this, line);
					return line;
				}
			}
			if (FCtlBuf.length - FCtlLen < 1024)
			{
				byte[] grown = new byte[FCtlBuf.length + 4096];
				System.arraycopy(FCtlBuf, 0, grown, 0, FCtlLen);
				FCtlBuf = grown;
			}
			int got;
			try
			{
				got = receiveData(FCtlBuf, FCtlLen, FCtlBuf.length - FCtlLen, false);
			}
			catch (EElSocketClientError e)
			{
				throw new EElFTPSError(SBSimpleFTPS.SB_FTPS_ERROR_CONTROL_CHANNEL_HANGUP, 0, SBSimpleFTPS.SCntlChannelStoppedResponding);
			}
			if (got <= 0 && !getActive())
				throw new EElFTPSError(SBSimpleFTPS.SB_FTPS_ERROR_CONTROL_CHANNEL_HANGUP, 0, SBSimpleFTPS.SCntlChannelStoppedResponding);
			FCtlLen += got;
		}
	}

	/** Asks for a passive data port and connects to it, still without TLS. */
	protected final TElSimpleSSLClient openDataChannel()
	{
		sendCmd("PASV", SBSimpleFTPS.PasvAccCodes);
		String reply = FLastGotString;
		int open = reply.indexOf('(');
		int close = reply.indexOf(')', open + 1);
		if (open < 0 || close < 0)
			throw new EElFTPSError(SBSimpleFTPS.SB_FTPS_ERROR_INVALID_REPLY, 0, SBSimpleFTPS.SInvalidReply);
		String[] parts = reply.substring(open + 1, close).split(",");
		if (parts.length != 6)
			throw new EElFTPSError(SBSimpleFTPS.SB_FTPS_ERROR_INVALID_REPLY, 0, SBSimpleFTPS.SInvalidReply);
		int port = Integer.parseInt(parts[4].trim()) * 256 + Integer.parseInt(parts[5].trim());
		TElSimpleSSLClient data = new TElSimpleSSLClient();
		// The data connection goes to the host of the control connection: a server behind an
		// address translator reports an address the client cannot reach.
		data.setAddress(getAddress());
		data.setPort(port);
		data.setVersions(getVersions());
		data.setCertStorage(getCertStorage());
		data.setClientCertStorage(getClientCertStorage());
		data.setAutoValidateCertificates(getAutoValidateCertificates());
		data.setOnCertificateValidate(getOnCertificateValidate());
		data.setOnCertificateNeededEx(getOnCertificateNeededEx());
		data.setOnKeyNeeded(getOnKeyNeeded());
		data.setEnabled(false);
		data.open();
		return data;
	}

	/** Runs transfer command cmd over a fresh data connection, protected by TLS after PROT P. */
	protected final TElSimpleSSLClient startTransfer(String cmd, short[] accCodes)
	{
		TElSimpleSSLClient data = openDataChannel();
		try
		{
			sendCmd(cmd, accCodes);
			if (FUseSSL && FEncryptDataChannel)
				data.startTLS();
			return data;
		}
		catch (RuntimeException e)
		{
			data.close(true);
			data.Free();
			throw e;
		}
	}

	/** Reads the data connection to its end, or until limit bytes (limit below 0: no limit). */
	protected final void readAll(TElSimpleSSLClient data, TElStream stream, long limit)
	{
		byte[] buf = new byte[65536];
		long done = 0;
		TSBBoolean cancel = new TSBBoolean();
		while (limit < 0 || done < limit)
		{
			int want = (limit < 0) ? buf.length : (int)Math.min(buf.length, limit - done);
			int got;
			try
			{
				got = data.receiveData(buf, 0, want, false);
			}
			catch (EElSocketClientConnectionLostError e)
			{
				// the server closes the data connection at the end of the data
				break;
			}
			catch (EElSimpleSSLClientError e)
			{
				if (data.getActive())
					throw e;
				break;
			}
			if (got > 0)
			{
				stream.write(buf, 0, got);
				done += got;
				doProgress(done, limit, cancel);
				if (TSBBoolean.assign(cancel))
					break;
			}
			else if (!data.getActive())
				break;
		}
	}

	/** Downloads remote file filename from startPos (to endPos when above startPos) into stream. */
	public final void receive(String filename, TElStream stream, long startPos, long endPos)
	{
		if (startPos > 0)
			sendCmd("REST " + startPos, SBSimpleFTPS.RestAccCodes);
		TElSimpleSSLClient data = startTransfer("RETR " + quoteParams(filename), SBSimpleFTPS.RetrAccCodes);
		try
		{
			readAll(data, stream, (endPos > startPos) ? endPos - startPos : -1);
		}
		finally
		{
			data.close(false);
			data.Free();
		}
		// A transfer cut short at endPos is answered with 426 or 451 instead of 226.
		checkReply((endPos > startPos) ? new short[0] : SBSimpleFTPS.TransAccCodes);
	}

	public final void downloadStream(String remotePath, TElStream stream, TSBFileTransferMode mode, long restartOffset)
	{
		long start = (mode == TSBFileTransferMode.ftmResume || restartOffset > 0) ? restartOffset : 0;
		TElFTPSTransferManager manager = new TElFTPSTransferManager(this, remotePath, "", stream, start, -1);
		try
		{
			manager.execute();
		}
		finally
		{
			manager.Free();
		}
	}

	public final void downloadFile(String remotePath, String localPath, TSBFileTransferMode mode, long restartOffset)
	{
		boolean append = mode == TSBFileTransferMode.ftmResume || mode == TSBFileTransferMode.ftmAppendToEnd;
		TElFileStream stream = new TElFileStream(localPath, append ? 4 : 1);
		try
		{
			if (append)
				stream.setPosition(stream.getLength());
			downloadStream(remotePath, stream, mode, (mode == TSBFileTransferMode.ftmResume) ? stream.getLength() : (append ? 0 : restartOffset));
		}
		finally
		{
			stream.Free();
		}
	}

	/** Uploads stream from its current position; ftmAppendToEnd appends (APPE), a restart offset resumes (REST). */
	public final void uploadStream(TElStream stream, String remotePath, TSBFileTransferMode mode, long restartOffset)
	{
		String cmd = "STOR ";
		if (mode == TSBFileTransferMode.ftmAppendToEnd)
			cmd = "APPE ";
		else if (restartOffset > 0)
		{
			sendCmd("REST " + restartOffset, SBSimpleFTPS.RestAccCodes);
			stream.setPosition(restartOffset);
		}
		TElSimpleSSLClient data = startTransfer(cmd + quoteParams(remotePath), SBSimpleFTPS.RetrAccCodes);
		try
		{
			byte[] buf = new byte[65536];
			long done = 0;
			long total = stream.getLength() - stream.getPosition();
			TSBBoolean cancel = new TSBBoolean();
			int got;
			while ((got = stream.read(buf, 0, buf.length)) > 0)
			{
				data.sendData(buf, 0, got);
				done += got;
				doProgress(done, total, cancel);
				if (TSBBoolean.assign(cancel))
					break;
			}
		}
		finally
		{
			// The graceful close tells the server the file is complete.
			data.close(false);
			data.Free();
		}
		checkReply(SBSimpleFTPS.TransAccCodes);
	}

	public final void uploadFile(String localPath, String remotePath, TSBFileTransferMode mode, long restartOffset)
	{
		TElFileStream stream = new TElFileStream(localPath, 0);
		try
		{
			uploadStream(stream, remotePath, mode, restartOffset);
		}
		finally
		{
			stream.Free();
		}
	}

	/**
	 * Lists directory path (the current one when empty) into items as TElFTPFileInfo entries whose
	 * names match mask. Subdirectories are included when includeSubdirs is set and descended into
	 * when recursive is set.
	 */
	public final void listDirectory(String path, ArrayList items, String mask, boolean caseSensitive, boolean recursive, boolean includeSubdirs)
	{
		TElMemoryStream lines = new TElMemoryStream();
		TElSimpleSSLClient data = startTransfer((path == null || path.length() == 0) ? "LIST" : "LIST " + quoteParams(path), SBSimpleFTPS.ListAccCodes);
		try
		{
			readAll(data, lines, -1);
		}
		finally
		{
			data.close(false);
			data.Free();
		}
		checkReply(SBSimpleFTPS.TransAccCodes);
		String listing = SBStrUtils.utf8ToStr(lines.toByteArray());
		lines.Free();
		java.util.ArrayList<String> subdirs = new java.util.ArrayList<String>();
		for (String entry : listing.split("\r?\n"))
		{
			if (entry.length() == 0)
				continue;
			if (FOnTextDataLineAsString.method.method != null)
				FOnTextDataLineAsString.invoke(this, entry);
			TElFTPFileInfo info = new TElFTPFileInfo();
			if (!SBSimpleFTPS.parseUnixFileListEntry(entry, info) && !SBSimpleFTPS.parseWindowsFileListEntry(entry, info))
			{
				info.Free();
				continue;
			}
			info.setPath(path);
			boolean isDir = info.getFileType() == SBSimpleFTPS.fetDirectory;
			String name = info.getName();
			if (isDir && recursive && !".".equals(name) && !"..".equals(name))
				subdirs.add((path == null || path.length() == 0) ? name : path + "/" + name);
			if ((!isDir || includeSubdirs) && SBStrUtils.filenameMatchesMask(name, mask, caseSensitive))
				items.add_2(info);
			else
				info.Free();
		}
		for (String sub : subdirs)
			listDirectory(sub, items, mask, caseSensitive, recursive, includeSubdirs);
	}

	public final void cwd(String dir)
	{
		if (dir != null && dir.length() > 0)
			sendCmd("CWD " + quoteParams(dir), SBSimpleFTPS.CwdAccCodes);
	}

	public final void delete(String path)
	{
		sendCmd("DELE " + quoteParams(path), SBSimpleFTPS.DeleAccCodes);
	}

	public final void makeDir(String path)
	{
		sendCmd("MKD " + quoteParams(path), SBSimpleFTPS.MKDAccCodes);
	}

	public final void removeDir(String path)
	{
		sendCmd("RMD " + quoteParams(path), SBSimpleFTPS.RMDAccCodes);
	}

	public final void rename(String source, String destination)
	{
		sendCmd("RNFR " + quoteParams(source), SBSimpleFTPS.RNFRAccCodes);
		sendCmd("RNTO " + quoteParams(destination), SBSimpleFTPS.RNTOAccCodes);
	}

	/** The size the server reports for path, or -1 when it reports none. */
	public final long getFileSize(String path)
	{
		if (sendCmd("SIZE " + quoteParams(path), new short[0]) != 213)
			return -1;
		return SBStrUtils.strToInt64Def(FLastGotString.substring(4).trim(), -1);
	}

	public final boolean fileExists(String path)
	{
		return getFileSize(path) >= 0;
	}

	/** Whether CWD into path succeeds; the working directory is restored afterwards. */
	public final boolean directoryExists(String path)
	{
		sendCmd("PWD", SBSimpleFTPS.PwdAccCodes);
		String reply = FLastGotString;
		int a = reply.indexOf('"');
		int b = reply.lastIndexOf('"');
		String current = (a >= 0 && b > a) ? reply.substring(a + 1, b).replace("\"\"", "\"") : "";
		if (sendCmd("CWD " + quoteParams(path), new short[0]) != 250)
			return false;
		cwd(current);
		return true;
	}

	public final TElSocket getSocket()
	{
		return getInternalSocket();
	}

	@Override
	public void doError(DestructibleObject sender, int errorCode, boolean internalEvent, boolean fatal)
	{
		super.doError(sender, errorCode, internalEvent, fatal);
		if (FOnSSLError.method.method != null)
			FOnSSLError.invoke(this, errorCode, fatal, !internalEvent);
	}

	public final void doProgress(long current, long total, TSBBoolean cancel)
	{
		if (FOnProgressInternal.method.method != null)
			FOnProgressInternal.invoke(this, current, total, cancel);
		if (FOnProgress.method.method != null)
			FOnProgress.invoke(this, current, total, cancel);
	}

	public final void doInnerClientCreated(TElSimpleFTPSClient client)
	{
		if (FOnInnerClientCreated.method.method != null)
			FOnInnerClientCreated.invoke(this, client);
	}

	public final void doInnerClientLoggedIn(TElSimpleFTPSClient client)
	{
		if (FOnInnerClientLoggedIn.method.method != null)
			FOnInnerClientLoggedIn.invoke(this, client);
	}

	public final void doInnerClientDestroyed(TElSimpleFTPSClient client)
	{
		if (FOnInnerClientDestroyed.method.method != null)
			FOnInnerClientDestroyed.invoke(this, client);
	}

	public final void setUsername(String value)
	{
		FUsername = value;
	}

	public final void setPassword(String value)
	{
		FPassword = value;
	}

	public final String getAccountInfo()
	{
		return FAccountInfo;
	}

	public final void setAccountInfo(String value)
	{
		FAccountInfo = value;
	}

	public final boolean getUseSSL()
	{
		return FUseSSL;
	}

	public final void setUseSSL(boolean value)
	{
		FUseSSL = value;
	}

	public final TSBSSLMode getSSLMode()
	{
		return FSSLMode;
	}

	public final void setSSLMode(TSBSSLMode value)
	{
		FSSLMode = value;
	}

	public final short getAuthCmd()
	{
		return FAuthCmd;
	}

	public final void setAuthCmd(short value)
	{
		FAuthCmd = value;
	}

	public final void setEncryptDataChannel(boolean value)
	{
		FEncryptDataChannel = value;
	}

	public final void setPassiveMode(boolean value)
	{
		FPassiveMode = value;
	}

	public final void setTransferType(short value)
	{
		FTransferType = value;
	}

	public final TSBErrorEvent getOnSSLError()
	{
		TSBErrorEvent result = new TSBErrorEvent();
		FOnSSLError.fpcDeepCopy(result);
		return result;
	}

	public final void setOnSSLError(TSBErrorEvent value)
	{
		value.fpcDeepCopy(FOnSSLError);
	}

	public final void setOnProgress(TSBProgressEvent value)
	{
		value.fpcDeepCopy(FOnProgress);
	}

	public final void setOnProgressInternal(TSBProgressEvent value)
	{
		value.fpcDeepCopy(FOnProgressInternal);
	}

	public final TSBFTPSTextDataEvent getOnControlSend()
	{
		TSBFTPSTextDataEvent result = new TSBFTPSTextDataEvent();
		FOnControlSend.fpcDeepCopy(result);
		return result;
	}

	public final void setOnControlSend(TSBFTPSTextDataEvent value)
	{
		value.fpcDeepCopy(FOnControlSend);
	}

	public final TSBFTPSTextDataEvent getOnControlReceive()
	{
		TSBFTPSTextDataEvent result = new TSBFTPSTextDataEvent();
		FOnControlReceive.fpcDeepCopy(result);
		return result;
	}

	public final void setOnControlReceive(TSBFTPSTextDataEvent value)
	{
		value.fpcDeepCopy(FOnControlReceive);
	}

	public final void setOnControlSendAsString(TSBFTPSTextDataAsStringEvent value)
	{
		value.fpcDeepCopy(FOnControlSendAsString);
	}

	public final void setOnControlReceiveAsString(TSBFTPSTextDataAsStringEvent value)
	{
		value.fpcDeepCopy(FOnControlReceiveAsString);
	}

	public final void setOnTextDataLineAsString(TSBFTPSTextDataAsStringEvent value)
	{
		value.fpcDeepCopy(FOnTextDataLineAsString);
	}
}
