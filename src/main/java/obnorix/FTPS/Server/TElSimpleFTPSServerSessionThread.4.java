package obnorix.FTPS.Server;

import obnorix.Base.SBDateUtils;
import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElCustomFileSystemAdapter;
import obnorix.Base.TElDumper;
import obnorix.Base.TElThread;
import obnorix.Base.TElVFSEntryInformation;
import obnorix.Base.TElVFSEntryInformationList;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.Base.TSBInteger;
import obnorix.Base.TSBString;
import support.ArrayHelper;
import app.crypto.support.DestructibleObject;

/**
 * Per-session worker that answers the FTPS server's listing, removal and rename requests. Each
 * request goes first to an optional before-handler that picks an action: 3 rejects, 2 hands the
 * work to an event, and any other value uses the file system adapter. The outcome is reported
 * through errCode.
 */
public class TElSimpleFTPSServerSessionThread extends TElThread
{
	protected TSBFTPSServerBeforeFileListEvent FOnBeforeFileList = new TSBFTPSServerBeforeFileListEvent();

	protected TSBFTPSServerBeforeRemoveFileEvent FOnBeforeRemoveFile = new TSBFTPSServerBeforeRemoveFileEvent();
	protected TSBFTPSServerBeforeFileRenameEvent FOnBeforeFileRename = new TSBFTPSServerBeforeFileRenameEvent();

	protected TSBFTPSServerFileListEvent FOnFileList = new TSBFTPSServerFileListEvent();
	protected TSBFTPSServerFileListItemEvent FOnFileListItem = new TSBFTPSServerFileListItemEvent();

	protected TSBFTPSServerRemoveFileEvent FOnRemoveFile = new TSBFTPSServerRemoveFileEvent();

	protected TSBFTPSServerFileRenameEvent FOnFileRename = new TSBFTPSServerFileRenameEvent();
	protected TSBFTPSServerRemoveFileResultEvent FOnRemoveFileResult = new TSBFTPSServerRemoveFileResultEvent();
	protected TSBFTPSServerFileRenameResultEvent FOnFileRenameResult = new TSBFTPSServerFileRenameResultEvent();

	/** The current (virtual) session directory. */
	protected String FCurrentDirectory;

	/** The current offset to start transfer at. */
	protected long FRestartAt;

	/** The current list action code. */
	protected int FListAction;

	/** If a directory listing was started. */
	protected boolean FListStarted;

	/** The file system adapter. */
	protected TElCustomFileSystemAdapter FFileSystemAdapter;

	/** The corresponding FTP server. */
	protected TElFTPSServer FFTPSServer;

    protected TElVFSEntryInformationList FDirList;
    protected TElVFSEntryInformation FDirListEntry;
    protected int FDirListIndex;


	// Handle a dir list item request from FTPS server
    public final void handleFTPSServerFileListItemRequest(DestructibleObject sender, TElFTPSServerFileInfo fileInfo, TSBInteger errCode)
    {
        FRestartAt = 0;
        // errCode is preset to 104448 and is only overwritten when this call produces an entry or
        // a handler runs. A listing that was never started, or is already used up, therefore ends
        // with 104448 and no entry.
        TSBInteger.assign(104448).fpcDeepCopy(errCode);

		if (FListStarted)
		{
        if (FListAction != 2)
        {
          if (FDirListEntry == null)
          {
          	// Only LIST shows the "." and ".." entries
          	if (!FFTPSServer.getLastTransferCommand().equals("LIST"))
          	{
	            // Only non-LIST commands skip "." and "..". The count is tested before each item
	            // is read, so the index never goes past the end, even when the list holds nothing
	            // but these two entries.
	            while (FDirList.getCount() > FDirListIndex &&
	                  (FDirList.getItem(FDirListIndex).getName().equals(".") ||
	                  FDirList.getItem(FDirListIndex).getName().equals("..")))
	            {
	              FDirListIndex++;
	            }
          	}
            if (FDirList.getCount() > FDirListIndex)
            {
              convertFileAttributes(FDirList.getItem(FDirListIndex), fileInfo);
              FDirListIndex++;
              TSBInteger.assign(0).fpcDeepCopy(errCode);
            }
            // This is a separate check, not an else. The list is freed in the same call that hands
            // out its last entry, so the next call finds FListStarted false and returns the preset
            // code.
            if (FDirList.getCount() <= FDirListIndex)
            {
                FListStarted = false;
                Object[] list = {FDirList};
                SBUtils.freeAndNil(list);
                FDirList = (TElVFSEntryInformationList) list[0]; // So that we don't free it twice.
            }
          }
          else
          {
            // A single-file listing yields exactly one entry. The listing is closed right after
            // it, so the second request ends it.
            convertFileAttributes(FDirListEntry, fileInfo);
            Object[] entry = {FDirListEntry};
            SBUtils.freeAndNil(entry);
            FDirListEntry = (TElVFSEntryInformation) entry[0]; // So that we don't free it twice.
            FListStarted = false;
            TSBInteger.assign(0).fpcDeepCopy(errCode);
          }
        }
        else
        {
            // With action 2 every item comes from the OnFileListItem handler, and FDirList is not
            // read at all. Without a handler each request returns 103474.
            if (FOnFileListItem.method.target != null)
			{
                FOnFileListItem.invoke(this, fileInfo, errCode);
			}
			else
			{
                TSBInteger.assign(103474).fpcDeepCopy(errCode);
            }
        }
		}
        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
        {
            String[] ss = new String[1];
            ArrayHelper.resetElement(ss, 0);
            ss[0] = "";
            ArrayHelper.concat("FileInfo Name: ", fileInfo.getName(), ss);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "", "FTPSServer", "SBSimpleFTPSServer", "TElSimpleFTPSServer", "HandleFTPSServerFileListItemRequest", ss[0]);
            String[] ss1 = new String[1];
            ArrayHelper.resetElement(ss1, 0);
            ss1[0] = "";
            ArrayHelper.concat("FileInfo Size: ", SBStrUtils.intToStr(fileInfo.getSize()), ss1);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "", "FTPSServer", "SBSimpleFTPSServer", "TElSimpleFTPSServer", "HandleFTPSServerFileListItemRequest", ss1[0]);
            String[] ss2 = new String[1];
            ArrayHelper.resetElement(ss2, 0);
            ss2[0] = "";
            ArrayHelper.concat("FileInfo UnixPermissions: ", SBStrUtils.intToStr(fileInfo.getUnixPermissions()), ss2);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "", "FTPSServer", "SBSimpleFTPSServer", "TElSimpleFTPSServer", "HandleFTPSServerFileListItemRequest", ss2[0]);
            String[] ss3 = new String[1];
            ArrayHelper.resetElement(ss3, 0);
            ss3[0] = "";
            ArrayHelper.concat("FileInfo FileType: ", SBStrUtils.intToStr(fileInfo.getFileType().fpcOrdinal()), ss3);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "", "FTPSServer", "SBSimpleFTPSServer", "TElSimpleFTPSServer", "HandleFTPSServerFileListItemRequest", ss3[0]);
            String[] ss4 = new String[1];
            ArrayHelper.resetElement(ss4, 0);
            ss4[0] = "";
            ArrayHelper.concat("FileInfo CreationDate: ", SBDateUtils.dateTimeToString(fileInfo.getCreationDate()), ss4);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "", "FTPSServer", "SBSimpleFTPSServer", "TElSimpleFTPSServer", "HandleFTPSServerFileListItemRequest", ss4[0]);
            String[] ss5 = new String[1];
            ArrayHelper.resetElement(ss5, 0);
            ss5[0] = "";
            ArrayHelper.concat("FileInfo ModificationDate: ", SBDateUtils.dateTimeToString(fileInfo.getModificationDate()), ss5);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "", "FTPSServer", "SBSimpleFTPSServer", "TElSimpleFTPSServer", "HandleFTPSServerFileListItemRequest", ss5[0]);
            String[] ss6 = new String[1];
            ArrayHelper.resetElement(ss6, 0);
            ss6[0] = "";
            ArrayHelper.concat("FileInfo Owner: ", fileInfo.getOwner(), ss6);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "", "FTPSServer", "SBSimpleFTPSServer", "TElSimpleFTPSServer", "HandleFTPSServerFileListItemRequest", ss6[0]);
            String[] ss7 = new String[1];
            ArrayHelper.resetElement(ss7, 0);
            ss7[0] = "";
            ArrayHelper.concat("FileInfo Group: ", fileInfo.getGroup(), ss7);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "", "FTPSServer", "SBSimpleFTPSServer", "TElSimpleFTPSServer", "HandleFTPSServerFileListItemRequest", ss7[0]);
            String[] ss8 = new String[1];
            ArrayHelper.resetElement(ss8, 0);
            ss8[0] = "";
            ArrayHelper.concat("ErrorCode: ", SBStrUtils.intToStr(errCode.value), ss8);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "", "FTPSServer", "SBSimpleFTPSServer", "TElSimpleFTPSServer", "HandleFTPSServerFileListItemRequest", ss8[0]);
        }
    }

	// Handle a directory listing request from FTPS server
    public final void handleFTPSServerFileListRequest(DestructibleObject sender, TSBString directory, TSBInteger errCode)
    {
        // Entry point for listing commands. It resolves the argument to a directory, a single file
        // or a mask over the current directory, and prepares the entries that item requests will
        // hand out.
        FileListRequestVars nestedVars = new FileListRequestVars();
        boolean serverPattern;
        String localPath;
        String mask;

        TSBInteger ErrorCode = new TSBInteger();
        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
        {
            String[] ss = new String[1];
            ArrayHelper.resetElement(ss, 0);
            ss[0] = "";
            ArrayHelper.concat("Directory: ", directory.value, ss);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "", "FTPSServer", "SBSimpleFTPSServer", "TElSimpleFTPSServer", "HandleFTPSServerFileListRequest", ss[0]);
        }

        // The restart offset is cleared before the before-handler runs, so even a rejected listing
        // drops it.
        FRestartAt = 0;
		// Firstly allow the user to take the action
        TSBInteger.assign(1).fpcDeepCopy(ErrorCode);
        if (FOnBeforeFileList.method.target != null)
        {
        	FOnBeforeFileList.invoke(this, TSBString.assign(directory), ErrorCode);
            if (TSBInteger.equal(ErrorCode, 3))
            {
              TSBInteger.assign(104449).fpcDeepCopy(errCode);
              return;
            }
        }
        // Default as everything happens successfully
        TSBInteger.assign(0).fpcDeepCopy(errCode);
        // FListAction tells later item requests where entries come from. Only the value 2 routes
        // them to the handler; 1 and any other value read FDirList or FDirListEntry.
        FListAction = TSBInteger.assign(ErrorCode);

        // Action 2 leaves the listing to the OnFileList handler
        if (!TSBInteger.equal(ErrorCode, 2))
        {
            // The listing can come with a "-l" parameter, which is dropped
            if (SBStrUtils.stringStartsWith(TSBString.assign(directory), "-l"))
            {
              TSBString.assign(SBStrUtils.stringReplace(TSBString.assign(directory), "-l", "")).fpcDeepCopy(directory);
              if (SBStrUtils.stringStartsWith(TSBString.assign(directory), " "))
              {
                TSBString.assign(SBStrUtils.stringTrimStart(TSBString.assign(directory))).fpcDeepCopy(directory);
              }
            }
            // A result below 1 takes the plain-path branch. Only a '*' found at index 1 or later
            // makes the whole argument a mask over the current directory.
            if (SBStrUtils.stringIndexOf(TSBString.assign(directory), '*') < 1)
            {
              localPath = localPathForPath(appendToCurrentDirectory(TSBString.assign(directory)));
              serverPattern = false;
              mask = "*.*";
            }
            else
            {
              localPath = localPathForPath(FCurrentDirectory);
              serverPattern = true;
              mask = TSBString.assign(directory);
            }
            // A pattern always goes to enumeration, even if the current directory does not exist.
            // A plain path that is neither a directory nor a file leaves errCode at 0 and
            // FListStarted false, so the client gets an empty listing rather than an error.
            if (!FFileSystemAdapter.directoryExists(localPath) && !serverPattern)
            {
                // The user is asking for a file information
              if (FFileSystemAdapter.fileExists(localPath))
              {
                FDirListEntry = new TElVFSEntryInformation();
                // If the adapter cannot describe the file, the entry is freed and the listing is
                // not started. The adapter's code is returned as the result.
                TSBInteger.assign(FFileSystemAdapter.getEntryInformation(localPath, FDirListEntry)).fpcDeepCopy(errCode);
                if (TSBInteger.not_equal(errCode, 0))
                {
                   Object[] entry = {FDirListEntry};
                   SBUtils.freeAndNil(entry);
                   FDirListEntry = (TElVFSEntryInformation) entry[0]; // So that we don't free it twice.
                }
                else
                {
                  FListStarted = true;
                }
              }
            }
            else
            {
              FDirList = new TElVFSEntryInformationList();
              TSBInteger.assign(FFileSystemAdapter.enumDirectoryEntries(localPath, mask, false, FDirList)).fpcDeepCopy(errCode);
              if (TSBInteger.equal(errCode, 0))
              {
                // Only pattern listings that found at least one entry go through
                // suppressDirectories.
                if (serverPattern && (FDirList.getCount() > 0))
                {
	                	suppressDirectories(nestedVars, FDirList);
                }
                FListStarted = true;
                // The index is reset so a new listing starts at the first entry, whatever a
                // previous listing left behind.
                FDirListIndex = 0;
              }
            }
            // The local path and mask are released only on this branch, which is the only one that
            // assigns them.
            String[] pathHolder = new String[1];
            ArrayHelper.resetElement(pathHolder, 0);
            pathHolder[0] = localPath;
            SBUtils.releaseString(pathHolder);
            String[] maskHolder = new String[1];
            ArrayHelper.resetElement(maskHolder, 0);
            maskHolder[0] = mask;
            SBUtils.releaseString(maskHolder);
        }
        else
        {
            if (FOnFileList.method.target == null)
            {
              TSBInteger.assign(103474).fpcDeepCopy(errCode);
            }
            else
            {
              FOnFileList.invoke(this, directory, errCode);
              // The listing counts as started only when the handler reports 0. Otherwise item
              // requests return 104448 at once.
              if (TSBInteger.equal(errCode, 0))
              {
                FListStarted = true;
              }
            }
        }
        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
        {
            String[] ss = new String[1];
            ArrayHelper.resetElement(ss, 0);
            ss[0] = "";
            ArrayHelper.concat("Directory: ", directory.value, ss);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "", "FTPSServer", "SBSimpleFTPSServer", "TElSimpleFTPSServer", "HandleFTPSServerFileListRequest", ss[0]);
            String[] ss1 = new String[1];
            ArrayHelper.resetElement(ss1, 0);
            ss1[0] = "";
            ArrayHelper.concat("ErrorCode: ", SBStrUtils.intToStr(errCode.value), ss1);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "", "FTPSServer", "SBSimpleFTPSServer", "TElSimpleFTPSServer", "HandleFTPSServerFileListRequest", ss1[0]);
        }
    }

    /**
     * Removes one file, resolved against the current directory, unless the session is read-only or
     * the before-handler rejects it.
     */
    public final void handleFTPSServerFileRemoveRequest(DestructibleObject sender, String path, TSBInteger errCode)
    {
        String localPath;
        int i;
        TSBInteger ErrorCode = new TSBInteger();
        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
        {
            String[] ss = new String[1];
            ArrayHelper.resetElement(ss, 0);
            ss[0] = "";
            ArrayHelper.concat("Path: ", path, ss);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "", "FTPSServer", "SBSimpleFTPSServer", "TElSimpleFTPSServer", "HandleFTPSServerFileRemoveRequest", ss[0]);
        }


        TSBInteger.assign(1).fpcDeepCopy(ErrorCode);
        if (FOnBeforeRemoveFile.method.target != null)
        {
        	FOnBeforeRemoveFile.invoke(this, path, ErrorCode);
            if (TSBInteger.equal(ErrorCode, 3))
            {
              TSBInteger.assign(104449).fpcDeepCopy(errCode);
              return;
            }
        }
        // Here the restart offset is cleared only after the before-handler, so a rejected removal
        // keeps it.
        FRestartAt = 0;
        // When checkReadOnly returns true nothing is removed, and errCode keeps whatever that call
        // left in it.
        if (!checkReadOnly(errCode))
        {
        	// With action 2 the OnRemoveFile handler receives errCode already set to 104448. A
        	// handler that does not write it reports that value.
        	TSBInteger.assign(104448).fpcDeepCopy(errCode);
        	// Action 2 leaves the removal to the OnRemoveFile handler
        	if (!TSBInteger.equal(ErrorCode, 2))
        	{
        		localPath = localPathForPath(appendToCurrentDirectory(path));
        		if (!FFileSystemAdapter.fileExists(localPath))
        		{
        			// A missing file gives 103426 without calling fileDelete.
        			i = 103426;
        		}
        		else
        		{
        			i = FFileSystemAdapter.fileDelete(localPath);
        		}
        		TSBInteger.assign((int) i).fpcDeepCopy(errCode);
        	}
        	else
        	{
        		if (FOnRemoveFile.method.target != null)
        		{
        			FOnRemoveFile.invoke(this, path, errCode);
        		}
        		else
        		{
        			TSBInteger.assign(103474).fpcDeepCopy(errCode);
        		}
        	}
        }
        // The result event fires for every outcome, including a read-only refusal. The only
        // exception is a before-handler rejection, which returns earlier.
        if (FOnRemoveFileResult.method.target != null)
        {
        	FOnRemoveFileResult.invoke(this, path, errCode);
        }
        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
        {
            String[] ss = new String[1];
            ArrayHelper.resetElement(ss, 0);
            ss[0] = "";
            ArrayHelper.concat("ErrorCode: ", SBStrUtils.intToStr(errCode.value), ss);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "", "FTPSServer", "SBSimpleFTPSServer", "TElSimpleFTPSServer", "HandleFTPSServerFileRemoveRequest", ss[0]);
        }
    }

    /**
     * Renames or moves one entry. Both names are resolved against the current directory.
     */
    public final void handleFTPSServerFileRenameRequest(DestructibleObject sender, String oldName, String newName, TSBInteger errCode)
    {
        String oldPath;
        String newPath;
        int i;
        TSBInteger ErrorCode = new TSBInteger();
        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
        {
            String[] ss = new String[1];
            ArrayHelper.resetElement(ss, 0);
            ss[0] = "";
            ArrayHelper.concat("OldName: ", oldName, ss);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "", "FTPSServer", "SBSimpleFTPSServer", "TElSimpleFTPSServer", "HandleFTPSServerFileRenameRequest", ss[0]);
            String[] ss1 = new String[1];
            ArrayHelper.resetElement(ss1, 0);
            ss1[0] = "";
            ArrayHelper.concat("NewName: ", newName, ss1);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "", "FTPSServer", "SBSimpleFTPSServer", "TElSimpleFTPSServer", "HandleFTPSServerFileRenameRequest", ss1[0]);
        }

        TSBInteger.assign(1).fpcDeepCopy(ErrorCode);

        if (FOnBeforeFileRename.method.target != null)
        {
        	FOnBeforeFileRename.invoke(this, oldName, newName, ErrorCode);
            if (TSBInteger.equal(ErrorCode, 3))
            {
              TSBInteger.assign(104449).fpcDeepCopy(errCode);
              return;
            }
        }
        FRestartAt = 0;
        if (!checkReadOnly(errCode))
        {
          // Action 2 leaves the rename to the OnFileRename handler
          if (!TSBInteger.equal(ErrorCode, 2))
          {
            oldPath = localPathForPath(appendToCurrentDirectory(oldName));
            newPath = localPathForPath(appendToCurrentDirectory(newName));
            // No existence check is made here. The result of fileMove is passed on as is.
            i = FFileSystemAdapter.fileMove(oldPath, newPath);
            TSBInteger.assign((int) i).fpcDeepCopy(errCode);
          }
          else
          {
            // Unlike removal, the rename handler starts from 0, so a handler that leaves errCode
            // untouched reports success.
            TSBInteger.assign(0).fpcDeepCopy(errCode);
            if (FOnFileRename.method.target != null)
            {
              FOnFileRename.invoke(this, oldName, newName, errCode);
            }
            else
            {
              TSBInteger.assign(103474).fpcDeepCopy(errCode);
            }
          }
        }
        // As with removal, this event sees every outcome except a before-handler rejection.
        if (FOnFileRenameResult.method.target != null)
        {
        	FOnFileRenameResult.invoke(this, oldName, newName, errCode);
        }
        if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
        {
            String[] ss = new String[1];
            ArrayHelper.resetElement(ss, 0);
            ss[0] = "";
            ArrayHelper.concat("ErrorCode: ", SBStrUtils.intToStr(errCode.value), ss);
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, "", "FTPSServer", "SBSimpleFTPSServer", "TElSimpleFTPSServer", "HandleFTPSServerFileRenameRequest", ss[0]);
        }
    }

}
