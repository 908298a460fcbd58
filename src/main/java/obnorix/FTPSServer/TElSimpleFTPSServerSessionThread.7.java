package obnorix.FTPSServer;

import runtime.ArrayHelper;
import runtime.EventSender;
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

/**
 * This session thread serves directory listing, file removal and renaming requests. Each request
 * first passes its Before event, which can let the file system adapter handle it, hand it to the
 * matching event, or refuse it.
 */
public class TElSimpleFTPSServerSessionThread extends TElThread {
	
	/**
	 * FDirList holds a directory's entries, and FDirListIndex is the next one to hand out.
	 * FDirListEntry is used instead when the listed path is a single file.
	 */
	protected TElVFSEntryInformationList FDirList; // TElVFSEntryInformationList
	protected TElVFSEntryInformation FDirListEntry; // TElVFSEntryInformation
	protected int FDirListIndex; // int
	
    protected TSBFTPSServerBeforeFileListEvent FOnBeforeFileList = new TSBFTPSServerBeforeFileListEvent();
    protected TSBFTPSServerBeforeRemoveFileEvent FOnBeforeRemoveFile = new TSBFTPSServerBeforeRemoveFileEvent();
    protected TSBFTPSServerBeforeFileRenameEvent FOnBeforeFileRename = new TSBFTPSServerBeforeFileRenameEvent();
    protected TSBFTPSServerFileListEvent FOnFileList = new TSBFTPSServerFileListEvent();
    protected TSBFTPSServerFileListItemEvent FOnFileListItem = new TSBFTPSServerFileListItemEvent();
    protected TSBFTPSServerFileListCloseEvent FOnFileListClose = new TSBFTPSServerFileListCloseEvent();
    protected TSBFTPSServerRemoveFileEvent FOnRemoveFile = new TSBFTPSServerRemoveFileEvent();
    protected TSBFTPSServerFileRenameEvent FOnFileRename = new TSBFTPSServerFileRenameEvent();
    protected TSBFTPSServerRemoveFileResultEvent FOnRemoveFileResult = new TSBFTPSServerRemoveFileResultEvent();
    protected TSBFTPSServerFileRenameResultEvent FOnFileRenameResult = new TSBFTPSServerFileRenameResultEvent();
    
    protected String FCurrentDirectory;
    protected long FRestartAt; // Int64
    protected int FListAction;
    /**
     * FListStarted is true only between a successful list request and the item or completion call
     * that ends it. While it is false, the item handler produces nothing and the completion
     * handler does nothing.
     */
    protected boolean FListStarted; // Boolean
    protected TElCustomFileSystemAdapter FFileSystemAdapter;
    protected TElFTPSServer FFTPSServer; // TElFTPSServer
    
    public final void handleFTPSServerFileListCompleted(EventSender Sender) {
    	TSBInteger FtpSrvError = new TSBInteger();
    	
    	TElDumper dbgDumper = SBDumper.Dumper;
    	if ((dbgDumper != null) && (dbgDumper.getLevel().fpcOrdinal() != 0)) 
    	{
    		String[] tempStringArray;
            String[] info = new String[1];
            ArrayHelper.initElement(info, 0);
            info[0] = "";
            tempStringArray=info;
            ArrayHelper.append(tempStringArray, "ListStarted: ", SBUtils.sbBoolToStr(FListStarted));
            
    		 dbgDumper.writeString(TSBDumperDetailLevel.ddlDebug, "FTPSServer", "SBSimpleFTPSServer", "TElSimpleFTPSServer", "HandleFTPSServerFileListCompleted", 
    				 tempStringArray[0]); 
    	}
    	
    	FRestartAt = 0;
    	if (FListStarted) 
    	{
    		if (FListAction != 2) 
    		{ 
    			// Only one holder is freed: the single entry if one is held, otherwise the
    			// directory list. When the listing ran to its end, the item handler has already
    			// set both to null.
    			if (FDirListEntry == null) 
    			{
    				if (FDirList != null)
    				{
    					Object[] tempObjectArray;
                        Object[] objInfo = new Object[1];
                        objInfo[0] = FDirList;
                        tempObjectArray=objInfo;
                        
                        // freeAndNil takes the reference through a one-element array so it can
                        // clear it. Reading the slot back stores that cleared value in the field.
                        SBUtils.freeAndNil(tempObjectArray);
                        FDirList = (TElVFSEntryInformationList) tempObjectArray[0];
    				}
    			}
    			else 
    			{
    				Object[] tempObjectArray;
                    Object[] objInfo = new Object[1];
                    objInfo[0] = FDirListEntry;
                    tempObjectArray=objInfo;
                    
                    SBUtils.freeAndNil(tempObjectArray);
                    FDirListEntry = (TElVFSEntryInformation) tempObjectArray[0];
    			}
    			
    			FDirListIndex = 0;
    			FListStarted = false;
    		} 
    		else 
    		{
    			// In event mode the close result starts at 0, and a missing OnFileListClose
    			// handler turns it into 103474. Any nonzero result is thrown as
    			// EElSimpleFTPSServerError, after FListStarted has already been cleared.
    			TSBInteger.assign(0).fpcDeepCopy(FtpSrvError);
                FListStarted = false;
                TSBFTPSServerFileListCloseEvent FtpSrvListCloseEv;
                FtpSrvListCloseEv = FOnFileListClose;
 
                if (FtpSrvListCloseEv.method.handler == null) {
                    TSBInteger.assign(103474).fpcDeepCopy(FtpSrvError);
                } else {
                    FtpSrvListCloseEv.invoke(this, FtpSrvError);
                }
                
                if (TSBInteger.not_equal(FtpSrvError, 0)) 
                {
                	throw new EElSimpleFTPSServerError(TSBInteger.assign(FtpSrvError),
   					     "Close operation failed due to error %d",
   					     TSBInteger.assign(FtpSrvError)
   					     );
                }
    		}
    	}
    }
    
    public final void handleFTPSServerFileListItemRequest(EventSender Sender, TElFTPSServerFileInfo FileInfo, TSBInteger ErrorCode) {
    	
    	FRestartAt = 0;
    	// ErrorCode stays 104448 whenever no item is produced, for example when no list is started
    	// or every remaining entry was skipped. In event mode the OnFileListItem handler receives
    	// this value and must overwrite it to deliver an item.
    	TSBInteger.assign(104448).fpcDeepCopy(ErrorCode);
    	
    	if (FListStarted) 
    		{
    			if (FListAction != 2) 
    			{
    				if (FDirListEntry == null) 
    				{
    					// Unless the command is LIST, the "." and ".." entries are skipped
    					boolean FinishedParsing =  ArrayHelper.compare(FFTPSServer.getLastTransferCommand(), "LIST") == 0;
    					// Skipping a dot entry only advances FDirListIndex, and the loop also
    					// stops at the end of the list. A list holding only "." and ".." therefore
    					// yields no item and is freed at once.
    					while (!FinishedParsing) 
    					{
    						if ((FDirList.getCount() > FDirListIndex) && ((ArrayHelper.compare(FDirList.getItem(FDirListIndex).getName(), ".") == 0) || (ArrayHelper.compare(FDirList.getItem(FDirListIndex).getName(), "..") == 0)))
    						{ 
    							FDirListIndex = (FDirListIndex + 1);
    						}
    						else 
    						{
    							FinishedParsing = true;
    						}
    					}
    					
    					if (FDirList.getCount() > FDirListIndex) 
    					{
    						convertFileAttributes(FDirList.getItem(FDirListIndex), FileInfo);
    						FDirListIndex = (FDirListIndex + 1);
    						TSBInteger.assign(0).fpcDeepCopy(ErrorCode);
    					}
    					
    					// The list is ended and freed on the same call that hands out the last
    					// item, so the next request gets 104448 without touching FDirList. For
    					// example, with 3 entries the calls return items 0, 1 and 2, and the third
    					// call also frees the list.
    					if (FDirList.getCount() <= FDirListIndex) 
    					{
    						FListStarted = false;
    						Object[] tempObjectArray;
    	                    Object[] objInfo = new Object[1];
    	                    objInfo[0] = FDirList;
    	                    tempObjectArray=objInfo;
    	                    
    	                    SBUtils.freeAndNil(tempObjectArray);
    	                    FDirList = (TElVFSEntryInformationList) tempObjectArray[0];
    					}
    				}
    				else 
    				{
    					// A single-file listing yields exactly one item. The entry is freed and
    					// the list ended right after it is converted.
    					convertFileAttributes(FDirListEntry, FileInfo);
    					Object[] tempObjectArray;
	                    Object[] objInfo = new Object[1];
	                    objInfo[0] = FDirListEntry;
	                    tempObjectArray=objInfo;
	                    
	                    SBUtils.freeAndNil(tempObjectArray);
	                    FDirListEntry = (TElVFSEntryInformation) tempObjectArray[0];
	                    
    					FListStarted = false;
    					TSBInteger.assign(0).fpcDeepCopy(ErrorCode);
    				}
    			}
    			else 
    			{
    				TSBFTPSServerFileListItemEvent FtpSrvListItemEv;
    				FtpSrvListItemEv = FOnFileListItem;
        				
        			if (FtpSrvListItemEv.method.handler != null)
        			{
        				FtpSrvListItemEv.invoke(this, FileInfo, ErrorCode);
        			}
        			else 
        			{
        				TSBInteger.assign(103474).fpcDeepCopy(ErrorCode);
        			}
    			}
    		}
    			
    		// The trace prints FileInfo fields even when no item was filled in.
    		TElDumper dbgDumper = SBDumper.Dumper;
        	if ((dbgDumper != null) && (dbgDumper.getLevel().fpcOrdinal() != 0)) 
        	{
        		String[] tempStringArray;
                String[] info = new String[1];
                ArrayHelper.initElement(info, 0);
                info[0] = "";
                tempStringArray=info;
                ArrayHelper.append(tempStringArray, "FileInfo Name: ", FileInfo.getName());
                
        		 dbgDumper.writeString(TSBDumperDetailLevel.ddlDebug, "FTPSServer", "SBSimpleFTPSServer", "TElSimpleFTPSServer", "HandleFTPSServerFileListItemRequest", 
        				 tempStringArray[0]); 
        		 
        		 String[] tempStringArray1;
                 String[] info1 = new String[1];
                 ArrayHelper.initElement(info1, 0);
                 info1[0] = "";
                 tempStringArray1=info1;
                 ArrayHelper.append(tempStringArray1, "FileInfo Size: ", SBStrUtils.intToStr(FileInfo.getSize()));
                 dbgDumper.writeString(TSBDumperDetailLevel.ddlDebug, "FTPSServer", "SBSimpleFTPSServer", "TElSimpleFTPSServer", "HandleFTPSServerFileListItemRequest", 
                				 tempStringArray1[0]);
                
        		 String[] tempStringArray2;
                 String[] info2 = new String[1];
                 ArrayHelper.initElement(info2, 0);
                 info2[0] = "";
                 tempStringArray2=info2;
                 ArrayHelper.append(tempStringArray2, "FileInfo UnixPermissions: ", SBStrUtils.intToStr(FileInfo.getUnixPermissions()));
                 dbgDumper.writeString(TSBDumperDetailLevel.ddlDebug, "FTPSServer", "SBSimpleFTPSServer", "TElSimpleFTPSServer", "HandleFTPSServerFileListItemRequest", 
                				 tempStringArray2[0]);
        		 
        		 String[] tempStringArray3;
                 String[] info3 = new String[1];
                 ArrayHelper.initElement(info3, 0);
                 info3[0] = "";
                 tempStringArray3=info3;
                 ArrayHelper.append(tempStringArray3, "FileInfo FileType: ", SBStrUtils.intToStr(FileInfo.getFileType().fpcOrdinal()));
                 dbgDumper.writeString(TSBDumperDetailLevel.ddlDebug, "FTPSServer", "SBSimpleFTPSServer", "TElSimpleFTPSServer", "HandleFTPSServerFileListItemRequest", 
                				 tempStringArray3[0]);
        		 
        		 String[] tempStringArray4;
                 String[] info4 = new String[1];
                 ArrayHelper.initElement(info4, 0);
                 info4[0] = "";
                 tempStringArray4=info4;
                 ArrayHelper.append(tempStringArray4, "FileInfo CreationDate: ", SBUtils.dateTimeToString(FileInfo.getCreationDate()));
                 dbgDumper.writeString(TSBDumperDetailLevel.ddlDebug, "FTPSServer", "SBSimpleFTPSServer", "TElSimpleFTPSServer", "HandleFTPSServerFileListItemRequest", 
                				 tempStringArray4[0]);
         		 String[] tempStringArray5;
                 String[] info5 = new String[1];
                 ArrayHelper.initElement(info5, 0);
                 info5[0] = "";
                 tempStringArray5=info5;
                 ArrayHelper.append(tempStringArray5, "FileInfo ModificationDate: ", SBUtils.dateTimeToString(FileInfo.getModificationDate()));
                 dbgDumper.writeString(TSBDumperDetailLevel.ddlDebug, "FTPSServer", "SBSimpleFTPSServer", "TElSimpleFTPSServer", "HandleFTPSServerFileListItemRequest", 
                				 tempStringArray5[0]);
        		 
        		 String[] tempStringArray6;
                 String[] info6 = new String[1];
                 ArrayHelper.initElement(info6, 0);
                 info6[0] = "";
                 tempStringArray6=info6;
                 ArrayHelper.append(tempStringArray6, "FileInfo Owner: ", FileInfo.getOwner());
                 dbgDumper.writeString(TSBDumperDetailLevel.ddlDebug, "FTPSServer", "SBSimpleFTPSServer", "TElSimpleFTPSServer", "HandleFTPSServerFileListItemRequest", 
                				 tempStringArray6[0]);
        		 
        		 String[] tempStringArray7;
                 String[] info7 = new String[1];
                 ArrayHelper.initElement(info7, 0);
                 info7[0] = "";
                 tempStringArray7=info7;
                 ArrayHelper.append(tempStringArray7, "FileInfo Group: ", FileInfo.getGroup());
                 dbgDumper.writeString(TSBDumperDetailLevel.ddlDebug, "FTPSServer", "SBSimpleFTPSServer", "TElSimpleFTPSServer", "HandleFTPSServerFileListItemRequest", 
                				 tempStringArray7[0]);
        		 
        		 String[] tempStringArray8;
                 String[] info8 = new String[1];
                 ArrayHelper.initElement(info8, 0);
                 info8[0] = "";
                 tempStringArray8=info8;
                 ArrayHelper.append(tempStringArray8, "ErrorCode: ", SBStrUtils.intToStr(ErrorCode.value));
                 dbgDumper.writeString(TSBDumperDetailLevel.ddlDebug, "FTPSServer", "SBSimpleFTPSServer", "TElSimpleFTPSServer", "HandleFTPSServerFileListItemRequest", 
                				 tempStringArray8[0]);
        	}
    }
    
    public final void handleFTPSServerFileListRequest(EventSender Sender, TSBString Directory, TSBInteger ErrorCode) {
    	ListRequestVars vars = new ListRequestVars();
    	
    	TSBInteger FtpSrvAction = new TSBInteger();
    	
    	TElDumper dbgDumper = SBDumper.Dumper;
    	if ((dbgDumper != null) && (dbgDumper.getLevel().fpcOrdinal() != 0)) 
    	{
    		String[] tempStringArray;
            String[] info = new String[1];
            ArrayHelper.initElement(info, 0);
            info[0] = "";
            tempStringArray=info;
            ArrayHelper.append(tempStringArray, "Directory: ", Directory.value);
            
    		 dbgDumper.writeString(TSBDumperDetailLevel.ddlDebug, "FTPSServer", "SBSimpleFTPSServer", "TElSimpleFTPSServer", "HandleFTPSServerFileListRequest", 
    				 tempStringArray[0]); 
    	}
    	
    	FRestartAt = 0;
    	// The action starts at 1, which serves the listing from the file system adapter.
    	// OnBeforeFileList may set it to 2 to hand the listing to events, or to 3 to refuse the
    	// request with 104449.
    	TSBInteger.assign(1).fpcDeepCopy(FtpSrvAction);
    	TSBFTPSServerBeforeFileListEvent FtpSrvBeforeListEv;
    	FtpSrvBeforeListEv = FOnBeforeFileList;
    	
    	if (FtpSrvBeforeListEv.method.handler != null) 
    	{
    		FtpSrvBeforeListEv.invoke(this, TSBString.assign(Directory), FtpSrvAction);
    		if (TSBInteger.equal(FtpSrvAction, 3)) 
    		{
    			TSBInteger.assign(104449).fpcDeepCopy(ErrorCode);
    			return;
    		}
    	}
    		
    	TSBInteger.assign(0).fpcDeepCopy(ErrorCode);
    	// FListAction keeps the chosen action because the item and completion handlers run later
    	// and must take the same path. A value of 2 means the OnFileList, OnFileListItem and
    	// OnFileListClose events supply the listing, and any other value uses the file system
    	// adapter.
    	FListAction = TSBInteger.assign(FtpSrvAction);
    	
    	if (!TSBInteger.equal(FtpSrvAction, 2)) 
    	{
    		String LocalPath, Wildcard;
    		boolean IsWildcard;
    		
    		// A leading "-l" flag is removed along with the spaces after it, so "-l docs" lists
    		// "docs". Directory is passed by reference, so the stripped value also reaches the
    		// caller.
    		if (SBStrUtils.stringStartsWith(TSBString.assign(Directory), "-l"))
    		{
    			TSBString.assign(SBStrUtils.stringReplace(TSBString.assign(Directory), "-l", "")).fpcDeepCopy(Directory);
    			if (SBStrUtils.stringStartsWith(TSBString.assign(Directory), " "))
    			{
    				TSBString.assign(SBStrUtils.stringTrimStart(TSBString.assign(Directory))).fpcDeepCopy(Directory);
    			}
    		}
    		 
    		// A '*' past the first position makes the argument a mask inside the current directory
    		if (SBStrUtils.stringIndexOf(TSBString.assign(Directory), '*') < 1) 
    		{
    			LocalPath = localPathForPath(appendToCurrentDirectory(TSBString.assign(Directory)));
    			Wildcard = "*.*";
    			IsWildcard = false;
    		}
    		else 
    		{
    			// With a mask, the current directory is enumerated and the whole argument,
    			// including any directory part, becomes the wildcard. Without one, the argument is
    			// resolved against the current directory and every entry is matched with "*.*".
    			LocalPath = localPathForPath(FCurrentDirectory);
    			Wildcard = TSBString.assign(Directory);
    			IsWildcard = true;
    		}
    				
    		if ((!FFileSystemAdapter.directoryExists(LocalPath)) && (IsWildcard == false)) 
    		{
    			if (FFileSystemAdapter.fileExists(LocalPath)) 
    			{
    				FDirListEntry = new TElVFSEntryInformation();
    				
    				TSBInteger.assign(FFileSystemAdapter.getEntryInformation(LocalPath, FDirListEntry)).fpcDeepCopy(ErrorCode);
    				// On failure the entry is freed at once, so FDirListEntry is non-null only
    				// while a single-file listing is in progress.
    				if (!TSBInteger.not_equal(ErrorCode, 0)) 
    				{
    					FListStarted = true;
    				}
    				else 
    				{
    					Object[] tempObjectArray;
    	                Object[] objInfo = new Object[1];
    	                objInfo[0] = FDirListEntry;
    	                tempObjectArray=objInfo;
    	                
    	                SBUtils.freeAndNil(tempObjectArray);
    	                FDirListEntry = (TElVFSEntryInformation) tempObjectArray[0];
    				}
    			}
    		}
    		else 
    		{
    			// The list counts as started, reading from index 0, only when enumeration returns
    			// 0.
    			FDirList = new TElVFSEntryInformationList();
    			TSBInteger.assign(FFileSystemAdapter.enumDirectoryEntries(LocalPath, Wildcard, false, FDirList)).fpcDeepCopy(ErrorCode);
    			if (TSBInteger.equal(ErrorCode, 0)) 
    			{
    				// Directories are suppressed only for masked listings that returned at least
    				// one entry.
    				if ((IsWildcard) && (FDirList.getCount() > 0))
    				{
    					suppressDirectories(vars, FDirList);
    				}

    				FListStarted = true;
    				FDirListIndex = 0;
    			}
    		}
    		
    		String[] pathHolder = new String[1];
    		ArrayHelper.initElement(pathHolder, 0);
    		pathHolder[0] = LocalPath;
    		SBUtils.releaseString(pathHolder);
    		String[] wildcardHolder = new String[1];
    		ArrayHelper.initElement(wildcardHolder, 0);
    		wildcardHolder[0] = Wildcard;
    		SBUtils.releaseString(wildcardHolder);
    	}
    	else 
    	{
    		TSBFTPSServerFileListEvent FtpSrvListEv;
    		FtpSrvListEv = FOnFileList;
        				
    			if (FtpSrvListEv.method.handler == null) 
    			{
    				TSBInteger.assign(103474).fpcDeepCopy(ErrorCode);
    			}
    			else 
    			{
    				// The OnFileList handler receives Directory by reference and may change it.
    				// The trace below shows the value after the call.
    				FtpSrvListEv.invoke(this, Directory, ErrorCode);
    				if (TSBInteger.equal(ErrorCode, 0))
    					FListStarted = true;
    			}
    		}
    		
    		dbgDumper = SBDumper.Dumper;
        	if ((dbgDumper != null) && (dbgDumper.getLevel().fpcOrdinal() != 0)) 
        	{
        		String[] tempStringArray1;
                String[] info1 = new String[1];
                ArrayHelper.initElement(info1, 0);
                info1[0] = "";
                tempStringArray1=info1;
                ArrayHelper.append(tempStringArray1, "Directory: ", Directory.value);
                dbgDumper.writeString(TSBDumperDetailLevel.ddlDebug, "FTPSServer", "SBSimpleFTPSServer", "TElSimpleFTPSServer", "HandleFTPSServerFileListRequest", 
                				 tempStringArray1[0]);
        		
        		 String[] tempStringArray2;
                 String[] info2 = new String[1];
                 ArrayHelper.initElement(info2, 0);
                 info2[0] = "";
                 tempStringArray2=info2;
                 ArrayHelper.append(tempStringArray2, "ErrorCode: ", SBStrUtils.intToStr(ErrorCode.value));
                 dbgDumper.writeString(TSBDumperDetailLevel.ddlDebug, "FTPSServer", "SBSimpleFTPSServer", "TElSimpleFTPSServer", "HandleFTPSServerFileListRequest", 
                				 tempStringArray2[0]);
        	}
    }
    
    
    public final void handleFTPSServerFileRemoveRequest(EventSender Sender, String Filename, TSBInteger ErrorCode) {
    	TSBInteger FtpSrvAction = new TSBInteger();
    	
    	TElDumper dbgDumper = SBDumper.Dumper;
    	if ((dbgDumper != null) && (dbgDumper.getLevel().fpcOrdinal() != 0)) 
    	{
    		String[] tempStringArray;
            String[] info = new String[1];
            ArrayHelper.initElement(info, 0);
            info[0] = "";
            tempStringArray=info;
            ArrayHelper.append(tempStringArray, "Path: ", Filename);
            
    		 dbgDumper.writeString(TSBDumperDetailLevel.ddlDebug, "FTPSServer", "SBSimpleFTPSServer", "TElSimpleFTPSServer", "HandleFTPSServerFileRemoveRequest", 
    				 tempStringArray[0]); 
    	}
    	
    	// The action has the same meaning here: 1 uses the adapter and 2 uses OnRemoveFile. A
    	// value of 3 refuses the request with 104449 before the read-only check, and no result
    	// event is raised.
    	TSBInteger.assign(1).fpcDeepCopy(FtpSrvAction);
    	
        TSBFTPSServerBeforeRemoveFileEvent FtpSrvBeforeRemoveEv;
        FtpSrvBeforeRemoveEv = FOnBeforeRemoveFile;
        
        if (FtpSrvBeforeRemoveEv.method.handler != null) 
        {
        	FtpSrvBeforeRemoveEv.invoke(this, Filename, FtpSrvAction);
        		if (TSBInteger.equal(FtpSrvAction, 3)) 
        		{
        			TSBInteger.assign(104449).fpcDeepCopy(ErrorCode);
        			return;
        		}	
        }
        
        // Unlike the list handlers, FRestartAt is cleared only after the request passes
        // OnBeforeRemoveFile. A refused request leaves it unchanged.
        FRestartAt = 0;
        // When checkReadOnly returns true the file is left alone. OnRemoveFileResult still fires,
        // with whatever ErrorCode that call left.
        if (!checkReadOnly(ErrorCode)) 
        {
	        // This preset reaches an OnRemoveFile handler, which must overwrite it to report
	        // success. The adapter branch always replaces it.
	        TSBInteger.assign(104448).fpcDeepCopy(ErrorCode);
	
	        if (!TSBInteger.equal(FtpSrvAction, 2)) 
	        {
	        	String LocalFileName; 
	        	LocalFileName = localPathForPath(appendToCurrentDirectory(Filename));
	        	
	        	// A missing file is reported as 103426 without calling fileDelete.
	        	if (!FFileSystemAdapter.fileExists(LocalFileName)) 
	        	{
	        		TSBInteger.assign(103426).fpcDeepCopy(ErrorCode);
	        	}
	        	else 
	        	{
	        		TSBInteger.assign(FFileSystemAdapter.fileDelete(LocalFileName)).fpcDeepCopy(ErrorCode);
	        	}
	        }
	        else 
	        {
	        	TSBFTPSServerRemoveFileEvent FtpSrvRemoveEv;
	            FtpSrvRemoveEv = FOnRemoveFile;
	            if (FtpSrvRemoveEv.method.handler == null)
	            {
	            	TSBInteger.assign(103474).fpcDeepCopy(ErrorCode);
	            }
	            else 
	            {
	                FtpSrvRemoveEv.invoke(this, Filename, ErrorCode);
	            }
	        }
        }
        
        TSBFTPSServerRemoveFileResultEvent FtpSrvRemoveResEv;
        FtpSrvRemoveResEv = FOnRemoveFileResult;
        
    	if (FtpSrvRemoveResEv.method.handler != null) 
            FtpSrvRemoveResEv.invoke(this, Filename, ErrorCode);
    	
    	dbgDumper = SBDumper.Dumper;
    	if ((dbgDumper != null) && (dbgDumper.getLevel().fpcOrdinal() != 0)) 
    	{
    		String[] tempStringArray2;
            String[] info2 = new String[1];
            ArrayHelper.initElement(info2, 0);
            info2[0] = "";
            tempStringArray2=info2;
            ArrayHelper.append(tempStringArray2, "ErrorCode: ", SBStrUtils.intToStr(ErrorCode.value));
            dbgDumper.writeString(TSBDumperDetailLevel.ddlDebug, "FTPSServer", "SBSimpleFTPSServer", "TElSimpleFTPSServer", "HandleFTPSServerFileRemoveRequest", 
            				 tempStringArray2[0]);
    	}
    }
    
    public final void handleFTPSServerFileRenameRequest(EventSender Sender, String OldName, String NewName, TSBInteger ErrorCode) {
    	
    		TSBInteger FtpSrvAction = new TSBInteger();
    	
	    	TElDumper dbgDumper = SBDumper.Dumper;
	    	if ((dbgDumper != null) && (dbgDumper.getLevel().fpcOrdinal() != 0)) 
	    	{
	    		String[] tempStringArray;
	            String[] info = new String[1];
	            ArrayHelper.initElement(info, 0);
	            info[0] = "";
	            tempStringArray=info;
	            ArrayHelper.append(tempStringArray, "OldName: ", OldName);
	            
	    		 dbgDumper.writeString(TSBDumperDetailLevel.ddlDebug, "FTPSServer", "SBSimpleFTPSServer", "TElSimpleFTPSServer", "HandleFTPSServerFileRenameRequest", 
	    				 tempStringArray[0]); 
	    		 
	    		 String[] tempStringArray1;
	             String[] info1 = new String[1];
	             ArrayHelper.initElement(info1, 0);
	             info1[0] = "";
	             tempStringArray1=info1;
	             ArrayHelper.append(tempStringArray1, "NewName: ", NewName);
	             dbgDumper.writeString(TSBDumperDetailLevel.ddlDebug, "FTPSServer", "SBSimpleFTPSServer", "TElSimpleFTPSServer", "HandleFTPSServerFileRenameRequest", 
	                				 tempStringArray1[0]);
	    	}
	    	
	    	TSBInteger.assign(1).fpcDeepCopy(FtpSrvAction);
	    	
            TSBFTPSServerBeforeFileRenameEvent FtpSrvBeforeRenameEv;
            FtpSrvBeforeRenameEv = FOnBeforeFileRename;
	        
	        if (FtpSrvBeforeRenameEv.method.handler != null) 
	        {
	        	FtpSrvBeforeRenameEv.invoke(this, OldName, NewName, FtpSrvAction);
	        		if (TSBInteger.equal(FtpSrvAction, 3)) 
	        		{
	        			TSBInteger.assign(104449).fpcDeepCopy(ErrorCode);
	        			return;
	        		}
	        }
	        
        	FRestartAt = 0;
        	
        	if (!checkReadOnly(ErrorCode)) 
        	{
        		String LocalOldName, LocalNewName;
	        	
		        if (!TSBInteger.equal(FtpSrvAction, 2)) 
		        {
		        	// Both names are resolved against the current directory, and the result of
		        	// fileMove becomes ErrorCode unchanged.
		        	LocalOldName = localPathForPath(appendToCurrentDirectory(OldName));
	        		LocalNewName = localPathForPath(appendToCurrentDirectory(NewName));
		        	TSBInteger.assign(FFileSystemAdapter.fileMove(LocalOldName, LocalNewName)).fpcDeepCopy(ErrorCode);
		        }
		        else 
		        {
		        	// Unlike removal, the result is preset to 0 here, so an OnFileRename handler
		        	// that leaves ErrorCode untouched reports success.
		        	TSBInteger.assign(0).fpcDeepCopy(ErrorCode);
		        	TSBFTPSServerFileRenameEvent FtpSrvRenameEv;
		            FtpSrvRenameEv = FOnFileRename;
		            if (FtpSrvRenameEv.method.handler == null) 
		            {
		            	TSBInteger.assign(103474).fpcDeepCopy(ErrorCode);
		            }
		            else 
		            {
		                FtpSrvRenameEv.invoke(this, OldName, NewName, ErrorCode);
		            }
		        }
        	}
	        
	        TSBFTPSServerFileRenameResultEvent FtpSrvRenameResultEv;
	        FtpSrvRenameResultEv = FOnFileRenameResult;
	        
        	// OnFileRenameResult fires for every request not refused by OnBeforeFileRename,
        	// including those refused by the read-only check.
        	if (FtpSrvRenameResultEv.method.handler != null)
               FtpSrvRenameResultEv.invoke(this, OldName, NewName, ErrorCode);
        	
        	dbgDumper = SBDumper.Dumper;
        	if ((dbgDumper != null) && (dbgDumper.getLevel().fpcOrdinal() != 0)) 
        	{
        		String[] tempStringArray2;
                String[] info2 = new String[1];
                ArrayHelper.initElement(info2, 0);
                info2[0] = "";
                tempStringArray2=info2;
                ArrayHelper.append(tempStringArray2, "ErrorCode: ", SBStrUtils.intToStr(ErrorCode.value));
                dbgDumper.writeString(TSBDumperDetailLevel.ddlDebug, "FTPSServer", "SBSimpleFTPSServer", "TElSimpleFTPSServer", "HandleFTPSServerFileRenameRequest", 
                				 tempStringArray2[0]);
        	}
    }
}
