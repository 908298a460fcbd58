package obnorix.SFTP.Client;

import java.util.Date;

import obnorix.Base.ArrayList;
import obnorix.Base.SBCustomFSAdapter;
import obnorix.Base.SBDateUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElCustomFileSystemAdapter;
import obnorix.Base.TElSharedResource;
import obnorix.Base.TElStream;
import obnorix.Base.TElVFSEntryInformation;
import obnorix.Base.TElVFSFileTimes;
import obnorix.Base.TElVFSOutputFileStream;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBFileShareMode;
import obnorix.Base.TSBFileTransferMode;
import obnorix.Base.TSBString;
import obnorix.SFTP.TElSftpFileAttributes;
import obnorix.SFTP.TElSftpOperation;
import obnorix.SFTP.TSBSftpFileNameChangeNeededEvent;
import obnorix.SSH.Client.TElSSHBaseClient;

public class TElSimpleSFTPClient extends TElSSHBaseClient  {
	// fields
	protected TElSftpOperation FCurOp;
	protected Object /*TObject*/ FOpParams;
	protected TSBSftpFileNameChangeNeededEvent FOnFileNameChangeNeeded = new TSBSftpFileNameChangeNeededEvent();
	protected TElSharedResource FSR;
	protected TElSftpClient FSFTPClient;
	protected boolean FAdjustFileTimes;
	protected boolean FPreserveExistingFileTimes;


	public final byte[] openFile(String fileName, int accessType, int fileMode, TElSftpFileAttributes attrs)
	{
		byte[] result = null;
		// FSR is held for writing across the whole synchronous call and released in the finally
		// block, so a failing call still frees it.
		FSR.waitToWrite();
		try
		{
			FLastOpTick = (int)SBDateUtils.getTickCount();
			FOpParams = null;
			result = FSFTPClient.openFileSync(fileName, accessType, fileMode, attrs);
		}
		finally
		{
			FSR.done();
		}
		return result;
	}


	public final int read(byte[] handle, long offset, byte[] buffer, int bufOffset, int leng)
	{
		int result = 0;
		FSR.waitToWrite();
		try
		{
			FCurOp = obnorix.SFTP.TElSftpOperation.soRead;
			FOpParams = null;
			FLastOpTick = (int)SBDateUtils.getTickCount();
			result = FSFTPClient.readSync(handle, offset, buffer, bufOffset, leng);
		}
		finally
		{
			FSR.done();
		}
		return result;
	}


	public final void readDirectory(byte[] handle, ArrayList listing)
	{
		FSR.waitToWrite();
		try
		{
			FCurOp = obnorix.SFTP.TElSftpOperation.soReadDirectory;
			FOpParams = listing;
			FLastOpTick = (int)SBDateUtils.getTickCount();
			// The listing is handed over through FOpParams rather than as an argument, so it is
			// set before this loop; readDirectorySync is repeated until it returns false.
			while (FSFTPClient.readDirectorySync(handle))
			{
			}
		}
		finally
		{
			FSR.done();
		}
	}


	public final void internalUploadFile(String localFileName, String remoteFileName, TSBFileTransferMode mode, long size, boolean createDirectories)
	{
		try
		{
			TSBString newFileName = new TSBString();
			TSBBoolean subst = new TSBBoolean();
			boolean doConfirm = false;
			boolean shouldRestoreAttributes = false;
			TElCustomFileSystemAdapter adapter = currentFSAdapter();
			TElVFSOutputFileStream strm = new TElVFSOutputFileStream();
			TElVFSEntryInformation info = null;
			Date cTime = null;
			Date mTime = null;
			Date aTime = null;
			TElVFSFileTimes modifyTime = new TElVFSFileTimes();
			int err = 0;
			TElStream unmanagedStream = null;
			TElSftpFileAttributes attrs = null;
			// Reset first so a code left by an earlier call is not reported for this upload.
			FErrorCode = 0;
			/* Check for file-resume feature */
			if ((mode.fpcOrdinal() == 4) && fileExists(remoteFileName) && adapter.fileExists(localFileName))
			{
				info = new TElVFSEntryInformation();
				try
				{
					adapter.getEntryInformation(localFileName, info);  /* get the necessary file attributes */
					/* only a regular file can be uploaded */
					if (info.getFileType().fpcOrdinal() != 1)
					{
						throw new EElSimpleSFTPClientError(120835, "Source entry %s exists and is not a file - can not read", localFileName);
					}
					/* if the file sizes are equal, there is nothing to resume */
					if (getFileSize(remoteFileName) == info.getSize())
					{
						// Remote and local sizes already match, so the upload is skipped; the
						// caller sees this only through FErrorCode, not an exception.
						FErrorCode = 120837;
						return;
					}
				}
				finally
				{
					// freeAndNil receives a one-element array so it can clear the reference; the
					// local variable is then reloaded from it.
					Object[] os = {info};
					SBUtils.freeAndNil(os);
					info = (TElVFSEntryInformation)os[0];
				}
			}
			newFileName.value = remoteFileName;
			if ((mode.fpcOrdinal() == 5) && fileExists(newFileName.value))
			{
				if (FOnFileNameChangeNeeded.method.b != null)  /* event is assigned */
				{
					doConfirm = false;
					// The handler is asked again until it gives a name that does not exist
					// remotely or sets subst; a null or empty name cancels the upload without
					// error. With no handler assigned, the upload is also cancelled.
					do
					{
						FOnFileNameChangeNeeded.invoke(this, newFileName, subst);
						if ((newFileName.value == null) || (newFileName.value.length() == 0))
						{
							return;
						}
						else
						{
							if (TSBBoolean.or(!fileExists(newFileName.value), subst))
							{
								doConfirm = true;
							}
						}
					}
					while (!(doConfirm));
				}
				else
				{
					return;  /* exit */
				}
			}
			else
			{
				if ((mode.fpcOrdinal() == 6) && fileExists(newFileName.value))
				{
					if (FOnFileNameChangeNeeded.method.b != null)  /* event is assigned */
					{
						doConfirm = false;
						do
						{
							FOnFileNameChangeNeeded.invoke(this, newFileName, subst);
							if ((newFileName.value == null) || (newFileName.value.length() == 0))
							{
								return;
							}
							else
								{
								if (TSBBoolean.or(!fileExists(newFileName.value), subst))
								{
									doConfirm = true;
								}
								}
						}
						while (!(doConfirm));
						// The existing remote file is moved to the name the handler chose,
						// removing a file already at that name first when subst is set.
						if ((newFileName.value != null) && (newFileName.value.length() != 0) &&
								(!remoteFileName.equals(newFileName.value)))
						{
							if (TSBBoolean.and(subst, fileExists(newFileName.value)))
							{
								removeFile(newFileName.value);
							}
							renameFile(remoteFileName, newFileName.value);
						}
						// After the old file is moved aside, the upload still targets the original
						// remote name.
						newFileName.value = remoteFileName;
					}
					else
					{
						return;
					}
				}
			}
			cTime = null;
			mTime = null;
			aTime = null;
			// Remote times are read before the upload overwrites the file so they can be written
			// back afterwards; this path takes precedence over FAdjustFileTimes.
			if (FPreserveExistingFileTimes && fileExists(newFileName.value))
			{
				shouldRestoreAttributes = true;
				attrs = new obnorix.SFTP.TElSftpFileAttributes();
				try
				{
					attrs.setIncludedAttributes(448);
					requestAttributes(newFileName.value, true, attrs);
					cTime = attrs.getCTime();
					mTime = attrs.getMTime();
					aTime = attrs.getATime();
				}
				finally
				{
					Object[] os = {attrs};
					SBUtils.freeAndNil(os);
					attrs = (TElSftpFileAttributes)os[0];
				}
			}
			else
			{
				shouldRestoreAttributes = false;
			}
			// A nonzero error is raised here, before the try block, so the stream is only freed by
			// that block once the open has succeeded.
			err = adapter.getFileStream(localFileName, 1, TSBFileShareMode.ssmDenyWrite, strm);
			unmanagedStream = strm.Stream;
			if (err != 0)
			{
				SBCustomFSAdapter.raiseVFSAdapterErrorEx(adapter, err, localFileName);
			}
			try
			{
				internalUploadStream(unmanagedStream, newFileName.value, mode, size, createDirectories);
			}
			finally
			{
				Object[] os = {unmanagedStream};
				SBUtils.freeAndNil(os);
				unmanagedStream = (TElStream)os[0];
			}
			// Local file times are copied to the remote file only when existing remote times were
			// not kept and FAdjustFileTimes is set.
			if (!shouldRestoreAttributes)
			{
				if (FAdjustFileTimes)
				{
					err = adapter.fileGetTimes(localFileName, modifyTime);
					cTime = modifyTime.CreationTime;
					mTime = modifyTime.ModificationTime;
					aTime = modifyTime.LastAccessTime;
					if (err != 0)
					{
						throw new EElSimpleSFTPClientError("Failed to read file attributes");
					}
					attrs = new obnorix.SFTP.TElSftpFileAttributes();
					try
					{
						attrs.setIncludedAttributes(448);
						// Unix time is cast to int, so values beyond the 32-bit range are
						// truncated.
						attrs.setATimeCardinal((int)SBDateUtils.dateTimeToUnixTime(aTime));
						attrs.setMTimeCardinal((int)SBDateUtils.dateTimeToUnixTime(mTime));
						attrs.setCTimeCardinal((int)SBDateUtils.dateTimeToUnixTime(cTime));
						setAttributes(newFileName.value, attrs);
					}
					finally
					{
						Object[] os = {attrs};
						SBUtils.freeAndNil(os);
						attrs = (TElSftpFileAttributes)os[0];
					}
				}
			}
			else
			{
				attrs = new obnorix.SFTP.TElSftpFileAttributes();
				try
				{
					attrs.setIncludedAttributes(448);
					attrs.setATimeCardinal((int)SBDateUtils.dateTimeToUnixTime(aTime));
					attrs.setMTimeCardinal((int)SBDateUtils.dateTimeToUnixTime(mTime));
					attrs.setCTimeCardinal((int)SBDateUtils.dateTimeToUnixTime(cTime));
					setAttributes(newFileName.value, attrs);
				}
				finally
				{
					Object[] os = {attrs};
					SBUtils.freeAndNil(os);
					attrs = (TElSftpFileAttributes)os[0];
				}
			}
		}
		catch (Throwable thrown)
		{
			throw rethrow$(thrown);
		}
	}


	public final void listDirectory(String fileName, ArrayList listing)  throws Exception
  {
		// Rejected before a directory handle is opened, so no handle is left unclosed.
		if (listing == null)
		{
			throw new Exception("Listing argument shouldn't be equal to null");	
		}
		byte[] hDir = null;

		hDir = openDirectory(fileName);
		try
		{

			readDirectory(hDir, listing);
		}
		finally
		{
			// The handle is closed even when reading the listing fails.
			closeHandle(hDir);
		}
	}


}
