package obnorix.SFTP.Client;

import support.ArrayHelper;
import obnorix.Base.EElLicenseError;
import obnorix.Base.EElOperationCancelledError;
import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBDateUtils;
import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBStreams;
import obnorix.Base.SBUtils;
import obnorix.Base.TElDumper;
import obnorix.Base.TElSharedResource;
import obnorix.Base.TElStream;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.Base.TSBFileTransferMode;
import obnorix.SFTP.EElSFTPError;
import obnorix.SFTP.TElSftpFileAttributes;
import obnorix.SFTP.TElSftpFileInfo;
import obnorix.SFTP.TElSftpOperation;
import obnorix.SSH.Client.TElSSHBaseClient;
import obnorix.SSH.TElCommandSSHTunnel;

public class TElSimpleSFTPClient extends TElSSHBaseClient
{
	protected TElSftpOperation FCurOp;
	protected long FCurrUploadDelta;
	protected long FCurrUploadOffset;
	protected boolean FForceIndirectOpen;
	protected Object FOpParams;
	protected boolean FOpened;
	protected String FSecChannelExitMessage;
	protected String FSecChannelExitSignal;
	protected int FSecChannelExitStatus;
	protected long FTotalUploadSize;
	protected TElCommandSSHTunnel FCmdTunnel;
	protected TElSftpClient FSFTPClient;
	protected boolean FUploading;
	protected boolean FASCIIMode;
	protected TElSharedResource FSR;
	protected int FDefaultTransferBlock;
	protected boolean FUseTruncateFlagOnUpload;

	public final void internalUploadStream(TElStream src, String path, TSBFileTransferMode mode, long offset, boolean createPath)
	{
		TSBBoolean cancelled = new TSBBoolean(), created = new TSBBoolean();
		TElSftpFileAttributes fa;
		byte[] handle;
		int mask = 0, bufferLength = 0;
		byte[] buffer = new byte[0];
		SBUtils.emptyArray();

		if (FDefaultTransferBlock == 0)
			bufferLength = this.getRealUploadBlockSize();
		else
			bufferLength = FDefaultTransferBlock;

		try
		{
			// write, create and truncate; 0x40 marks a text mode transfer
			mask = 26;
			if (FASCIIMode)
				mask = mask | 0x40;

			// This is rejected before any remote request, because the offsets of a text-mode
			// transfer cannot be matched.
			if ((mode.fpcOrdinal() == 3) && (mask & 0x40) != 0)
				throw new EElSimpleSFTPClientError("Resume is not available with ASCII transfers");

			boolean createNew = false;
			boolean fileMissing = false;

			if ((mode.fpcOrdinal() == 1) || (mode.fpcOrdinal() == 2) || (mode.fpcOrdinal() == 3))
			{

				try
				{
					fa = new TElSftpFileAttributes();
					try
					{
						fa.setIncludedAttributes(1);
						requestAttributes(path, true, fa);

						if ((fa.getIncludedAttributes() & 1) == 1)
						{
							// An existing remote file in mode 1 leaves createNew false, so the
							// whole upload block is skipped and nothing is written.
							if (mode.fpcOrdinal() == 1)
							{
								createNew = false;
								offset = 0;
							}
							else if (mode.fpcOrdinal() == 2)
							{
								offset = fa.getSize();
								createNew = true;
							}
							else if (mode.fpcOrdinal() == 3)
							{
								// Resume uploads only while the remote file is shorter than the
								// source. If the remote size is 1000 and the source is 1000 bytes
								// long, createNew stays false and nothing is written. With a
								// 400-byte remote file, a 1000-byte source and offset -1, the
								// offset becomes 400 and bytes 400..999 are sent.
								createNew = fa.getSize() < src.getLength();
								if (offset == -1)
								{
									offset = fa.getSize();
								}
								// The offset may not pass the remote end. The cast to int is used
								// only for the message.
								if (fa.getSize() < offset)
									throw new EElSimpleSFTPClientError(120833, "Resume offset %d is too large", (int) offset);
							}
						}
						else
						{
							createNew = true;
							offset = 0;
						}
					}
					finally
					{
						Object[] GC = {fa};
						SBUtils.freeAndNil(GC);
						fa = (TElSftpFileAttributes) GC[0];
					}
				}
				catch (EElSFTPError sfe)
				{

					// Only error 119810 counts as a missing file here. Any other SFTP error aborts
					// the upload.
					if (sfe.getErrorCode() != 119810)
						throw sfe;
					TElDumper dumper = SBDumper.Dumper;
					if ((dumper != null) && (dumper.getLevel().fpcOrdinal() != 0))
						SBDumper.Dumper.writeException(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SFTPClient", "SBSimpleSftp", "TElSimpleSFTPClient", "InternalUploadStream", sfe);

					// A missing file is created from scratch with the unmodified mask, even in
					// modes 2 and 3.
					offset = 0;
					createNew = true;
					fileMissing = true;
				}

				// the create and truncate bits are replaced for an existing file
				if (((mode.fpcOrdinal() == 2)) && (createNew) && !fileMissing)
					mask = (mask & ~0x18) | 0x84;

				if (((mode.fpcOrdinal() == 3)) && (createNew) && !fileMissing)
					mask = (mask & ~0x18) | 0x80;
			}
			else
			{
				createNew = true;
				offset = 0;
			}

			// In mode 0 the 0x10 bit is dropped unless truncation is requested, so an existing
			// file keeps its tail beyond the new length.
			if ((mode.fpcOrdinal() == 0) && (!FUseTruncateFlagOnUpload))
				mask = mask & ~0x10;

			if (createNew)
			{

				// First, create the remote path (if needed)
				try
				{
					String extractedPath = SBStrUtils.sbExtractFilePath(path);

					if (!dirExists(extractedPath))
					{
						TSBBoolean.assign(false).fpcDeepCopy(created);
						TSBBoolean.assign(false).fpcDeepCopy(cancelled);
						// A trailing "/" is added so that the directory helper receives a path
						// ending in a separator.
						if (!(extractedPath == null) && (extractedPath.length() > 0) && !SBStrUtils.stringEndsWith(extractedPath, "/"))
						{
							String extractedPath2String[] = new String[1];
							ArrayHelper.clearStringSlot(extractedPath2String, 0);
							extractedPath2String[0] = extractedPath;
							ArrayHelper.concatInto(extractedPath, "/", extractedPath2String);
							extractedPath = extractedPath2String[0];
						}
						conditionallyCreateRemoteDirectory(extractedPath, created, cancelled);
						if (TSBBoolean.assign(created))
							return;
						if (TSBBoolean.assign(cancelled))
						{
							// Cancellation becomes an exception only for multi-file operations. A
							// single upload just returns.
							if (createPath)
								throw new EElInternalMultipleFileOperationCancellationException("Multi-element operation cancelled (internal)");
							return;
						}
					}
				}
				catch(EElInternalMultipleFileOperationCancellationException fmofce)
				{
					throw fmofce;
				}
				catch (Exception e)
				{
					// ignore all but critical exceptions
					if (SBBaseClasses.defaultExceptionHandler(e, getInternalObjectID()))
						throw e;
				}

				try
				{
					handle = openFile(path, mask, null);
				}
				catch (EElSFTPError sfe)
				{

					// Only mode 0 retries the open. It removes any existing file first and then
					// reopens with 0x20 added to the mask.
					if (sfe.getErrorCode() == 119810) // unable to open file i.e. file is missing
					{
						if (mode.fpcOrdinal() != 0)
							throw sfe;

						TElDumper dumper = SBDumper.Dumper;
						if ((dumper != null) && (dumper.getLevel().fpcOrdinal() != 0))
							SBDumper.Dumper.writeException(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SFTPClient", "SBSimpleSftp", "TElSimpleSFTPClient", "InternalUploadStream", sfe);

						if (fileExists(path)) // delete before, if needed
							removeFile(path);

						int params = mask | 0x20;
						handle = openFile(path, params, null);
					}
					else
					{
						throw sfe;
					}
				}

				FUploading = true;
				try
				{
					if (handle != null)
					{
						// An empty handle ends the upload without writing, while the finally block
						// still runs.
						if (handle.length == 0)
							return;
						FCurrUploadDelta = 0;
						FCurrUploadOffset = offset;

						// Mode 2 does not reposition the source. It is read from its current
						// position and written after the remote end, so a 50-byte source onto a
						// 300-byte file lands at 300..349.
						if ((offset != 0) && (mode.fpcOrdinal() != 2))
							src.setPosition(offset);

						try
						{
							this.FTotalUploadSize = SBStreams.streamSize(src);
						}
						catch (Exception e)
						{
							if (SBBaseClasses.defaultExceptionHandler(e, getInternalObjectID()))
								throw e;
							FTotalUploadSize = -1;
						}
						buffer = (byte[]) ArrayHelper.resizeArray(buffer, new byte[bufferLength], false, true);
						int bytesRead = 0;

						TSBBoolean.assign(false).fpcDeepCopy(cancelled);
						doProgress(FTotalUploadSize, 0, cancelled);
						if (TSBBoolean.assign(cancelled))
							throw new EElOperationCancelledError("Synchronous operation has been cancelled");
						while (true)
						{

							bytesRead = 0;
							try
							{
								bytesRead = src.read(buffer, 0, bufferLength);
							}
							catch (Exception e)
							{
								// Non-critical read errors count as zero bytes read, which ends
								// the upload early without an exception.
								if (SBBaseClasses.defaultExceptionHandler(e, getInternalObjectID()))
									throw e;
								bytesRead = 0;
							}

							if (bytesRead > 0)
							{
								write(handle, offset, buffer, 0, bytesRead);
								offset += bytesRead;
								FCurrUploadOffset += bytesRead;
							}

							// Any zero-byte read ends the loop whether or not the size is known.
							// ASCII transfers must be finalized before the handle is closed.
							if (((FTotalUploadSize == -1) && (bytesRead == 0)) || ((FTotalUploadSize >= 0) && (bytesRead == 0)))
							{
								if ((FASCIIMode))
								{
									finalizeTextWrite(handle);
								}
								break;
							}

							TSBBoolean.assign(false).fpcDeepCopy(cancelled);
							doProgress(FTotalUploadSize, offset, cancelled);
							if (TSBBoolean.assign(cancelled))
								throw new EElOperationCancelledError("Synchronous operation has been cancelled");
						}
					}
				}
				finally
				{
					FUploading = false;
					// over the internal socket the handle is only closed in socket state 4
					if (getActive())
					{
						if (!this.getUseInternalSocket() || (getUseInternalSocket() && (FSocket.getState() == 4)))
							closeHandle(handle);
					}
				}
			}
		}
		finally
		{
			// The buffer is released on every exit path, including early returns and exceptions.
			byte[][] array3D = new byte[1][];
			ArrayHelper.clearArraySlot(array3D, 0);
			array3D[0] = buffer;
			SBUtils.releaseArray(array3D);
		}
	}

	public final void makeDirectory(String dirName, TElSftpFileAttributes els)
	{
		// FSR serializes synchronous SFTP requests. FOpParams is cleared so that handlers never
		// see parameters from an earlier call.
		FSR.waitToWrite();
		try
		{
			FLastOpTick = (int)SBDateUtils.getTickCount();
			FOpParams = null;
			FSFTPClient.makeDirectorySync(dirName, els);
		}
		finally
		{
			FSR.done();
		}
	}

	public final void makeTempFolder(TElSftpFileInfo fileInfo)
	{
		FSR.waitToWrite();
		try
		{
			// fileInfo is exposed through FOpParams while the synchronous extension call runs.
			FOpParams = fileInfo;
			FLastOpTick = (int)SBDateUtils.getTickCount();
			FCurOp = TElSftpOperation.soExtension;
			FSFTPClient.makeTempFolderSync();
		}
		finally
		{
			FSR.done();
		}
	}

	@Override
	public void open()
	{
		SBUtils.checkLicenseKey();

		if ((SBUtils.swSLicenseKeySet() && !SBUtils.swSPackageIncluded(15)))
			throw new EElLicenseError("Your ObnoRix license key doesn't enable the requested functionality. Please check if you have a license for the components that you are trying to use.");

		// The command tunnel is cleared on every open. It is only repopulated by the indirect
		// fallback.
		FCmdTunnel.setTunnelList(null);
		if (!FForceIndirectOpen)
		{
			FTunnel.setTunnelList(FTunnelList);
			FSFTPClient.setTunnel(FTunnel);
		}
		else
		{
			FTunnel.setTunnelList(null);
			FSFTPClient.setTunnel(null);
		}

		openSocket();

		FErrorCode = 0;
		// Exit information is reset before connecting, so values from a previous session cannot
		// leak into this one.
		FSecChannelExitStatus = -1;
		FSecChannelExitSignal = "";
		FSecChannelExitMessage = "";
		TElDumper dumper = SBDumper.Dumper;
		if ((dumper != null) && (dumper.getLevel().fpcOrdinal() != 0))
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SFTP", "SBSimpleSFTP", "TElSimpleSFTPClient", "Open", "Socket connection established");

		FClient.open();

		// This waits until SSH is active or an error is recorded. A false result from the message
		// loop means the user closed the connection.
		while ((!FClient.getActive()) && (FErrorCode == 0))
		{
			if (!doMessageLoop(false))
				throw new EElSimpleSFTPClientError(94209, "Connection closed by user");
		}
		dumper = SBDumper.Dumper;
		if ((dumper != null) && (dumper.getLevel().fpcOrdinal() != 0))
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SFTP", "SBSimpleSFTP", "TElSimpleSFTPClient", "Open", "SSH connection negotiated");

		if (FClient.getActive())
		{
			if (!FForceIndirectOpen)
			{
				while ((!FOpened) && (FErrorCode == 0))
				{

					if (!doMessageLoop(false))
						throw new EElSimpleSFTPClientError(FErrorCode, "Connection failed due to error %d", FErrorCode);
					if (FOpened || FErrorCode != 0)
						break;
				}
			}

			dumper = SBDumper.Dumper;
			if ((dumper != null) && (dumper.getLevel().fpcOrdinal() != 0))
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SFTP", "SBSimpleSFTP", "TElSimpleSFTPClient", "Open", "SFTP channel opened");

			if (!FOpened || FForceIndirectOpen)
			{
				dumper = SBDumper.Dumper;
				if ((dumper != null) && (dumper.getLevel().fpcOrdinal() != 0))
					SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SFTP", "SBSimpleSFTP", "TElSimpleSFTPClient", "Open", "Could not open SFTP channel, falling back to the indirect approach (running SFTP binary as a command)");

				// The fallback runs only when forced, or when the error is 120843 and
				// doTunnelOpenFailed agrees.
				if ((FClient.getActive()) && (FForceIndirectOpen || (FErrorCode == 120843 && doTunnelOpenFailed(FTunnel))))
					tryOpenSFTPConnectionIndirectly();
			}
			else
			{
				FSR.waitToWrite();
				try
				{
					FSFTPClient.open();
				}
				finally
				{
					FSR.done();
				}
			}

			// Both the direct and the indirect path must leave the SFTP client active, or open
			// fails.
			if (!FSFTPClient.getActive())
				throw new EElSimpleSFTPClientError(FErrorCode, "Connection failed due to error %d", FErrorCode);
		}

		if (!FClient.getActive())
			throw new EElSimpleSFTPClientError(FErrorCode, "Connection error %d", FErrorCode);
	}

	public final byte[] openDirectory(String path)
	{
		FSR.waitToWrite();
		try
		{
			FOpParams = null;
			FLastOpTick = (int)SBDateUtils.getTickCount();
			return FSFTPClient.openDirectorySync(path);
		}
		finally
		{
			FSR.done();
		}
	}

	public final TElSftpStream openStream(String path, int desiredAccess)
	{
		// This does not take FSR, unlike the other synchronous calls.
		return FSFTPClient.openStream(path, desiredAccess);
	}
}
