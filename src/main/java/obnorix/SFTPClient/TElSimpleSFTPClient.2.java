package obnorix.SFTPClient;

import java.util.Date;

import runtime.ArrayHelper;
import runtime.EventSender;

import obnorix.Base.ArrayList;
import obnorix.Base.SBCustomFSAdapter;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElBuiltinExpressionEvaluator;
import obnorix.Base.TElCustomFileSystemAdapter;
import obnorix.Base.TElStream;
import obnorix.Base.TElStringList;
import obnorix.Base.TElStringTokenizer;
import obnorix.Base.TElVFSEntryInformation;
import obnorix.Base.TElVFSFileTimes;
import obnorix.Base.TElVFSOutputFileStream;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBFileShareMode;
import obnorix.Base.TSBFileTransferMode;
import obnorix.SFTPCommon.TElSftpFileAttributes;
import obnorix.SFTPCommon.TElSftpFileInfo;
import obnorix.SFTPCommon.TSBSftpFileNameChangeNeededEvent;
import obnorix.SSHClient.TElSSHBaseClient;

/**
 * Simple SFTP client built on the SSH base client: uploads local files through the current file
 * system adapter, handles existing remote files according to the transfer mode, and lists remote
 * directories.
 */
public class TElSimpleSFTPClient extends TElSSHBaseClient 
{

	
/**
 * Called to get a replacement name when an upload target already exists in mode 5 or 6. Without a
 * handler, those modes upload nothing.
 */
protected TSBSftpFileNameChangeNeededEvent FOnFileNameChangeNeeded = new TSBSftpFileNameChangeNeededEvent();
/**
 * When set, and remote times are not being preserved, the uploaded file takes the local file's
 * access, modification and creation times.
 */
protected boolean FAdjustFileTimes;
/**
 * When set and the destination already exists, its remote times are read before the upload and
 * written back afterwards. This takes precedence over FAdjustFileTimes.
 */
protected boolean FPreserveExistingFileTimes;


/**
 * Uploads a local file to destinationFileName. Modes 4, 5 and 6 only change behaviour when the
 * destination already exists. Returning early uploads nothing.
 */
public final  void internalUploadFile(String source, String destinationFileName, TSBFileTransferMode mode, long startPos, boolean resume) 
{
  TSBBoolean overwriteAll = new TSBBoolean();
  String newName;
  TElCustomFileSystemAdapter fsa;
  TElVFSEntryInformation entryInfo;
  String destName;
  long ltz;
  TElVFSOutputFileStream outStream;
  TElStream inStream;
  int status;
  Date accTime;
  Date modTime;
  Date crTime;
  boolean needPreserveTimes;
  TElVFSFileTimes vft;
  TElSftpFileAttributes attribs;
 {
  destName = destinationFileName;
  fsa = currentFSAdapter();
  outStream = new TElVFSOutputFileStream();
  vft = new TElVFSFileTimes();
}
	  // Reset so that a caller only sees 120837 when this call skipped the upload.
	  FErrorCode = 0;
  // The size comparison only happens if the source exists in the adapter. A missing source falls
  // through and fails later when its stream is opened.
  if ((mode.fpcOrdinal() == 4) && fileExists(destName))
  {
    if (fsa.fileExists(source))
    {
      entryInfo = new TElVFSEntryInformation();

      try
      {
        fsa.getEntryInformation(source, entryInfo);
        if (entryInfo.getFileType().fpcOrdinal() != 1)
        {
        	// Only an entry whose file type ordinal is 1 can be read as a file.
        	throw new EElSimpleSFTPClientError(120835,"Source entry %s exists and is not a file - can not read",source);
        }
        ltz = entryInfo.getSize();
        if (getFileSize(destName) == ltz)
        {
	      // Equal sizes count as already uploaded. Nothing is transferred, and the code tells the
	      // caller why.
	      FErrorCode = 120837;
          return; // already on the server
        }
      } finally {
    	  // freeAndNil takes a one-element array as a by-reference slot. Reading it back leaves
    	  // the local variable cleared.
    	  Object[] ooo = new Object[1];
    	  ooo[0] = entryInfo;
    	  SBUtils.freeAndNil(
    	    ooo
    	    );
    	  entryInfo = (TElVFSEntryInformation) (ooo[0]);
      }

    } 
  } else
  {
    if ((mode.fpcOrdinal() == 5) && fileExists(destName))
    {
      // generate new name
      if (FOnFileNameChangeNeeded.method.handler != null) 
      {
        do 
        {
        	// A one-element array lets the handler replace the proposed name.
        	String[] names = new String[1];
	        ArrayHelper.initElement(names, 0);
	        names[0] = destName;
        	
          FOnFileNameChangeNeeded.invoke(this, names, overwriteAll);
          destName = names[0];
          // An empty name from the handler cancels the upload without an error.
          if ((destName == null ? 0 : destName.length()) == 0)
          {
            break;
          } else
          {
            // The handler must eventually return an unused name or an empty name, or set
            // overwriteAll, or this loop does not end.
            if (TSBBoolean.or(!fileExists(destName), overwriteAll))
            {
              break;
            }
          } 

        } while (true);
        if ((destName == null ? 0 : destName.length()) == 0)
        {
          return;
        }
      } else
      {
        return;
      }
    } else
    {
      if ((mode.fpcOrdinal() == 6) && fileExists(destName))
      {
        // generate a new name for the existing remote file, then upload under the original name
        if (FOnFileNameChangeNeeded.method.handler != null) 
        {
          // Here the handler renames the existing remote file. The upload still goes to the
          // original destinationFileName.
          newName = destName;
          do 
          {
          	String[] names = new String[1];
	        ArrayHelper.initElement(names, 0);
	        names[0] = newName;

            FOnFileNameChangeNeeded.invoke(this, names, overwriteAll);
            newName = names[0];
            if ((newName == null ? 0 : newName.length()) == 0)
            {
              break;
            } else
            {
              if (TSBBoolean.or(!fileExists(newName), overwriteAll))
              {
                break;
              }
            } 
          	
          } while (true);
          if ((newName == null ? 0 : newName.length()) == 0)
          {
            return;
          } else
          {
            // If the handler keeps the same name, no rename happens and the upload writes over the
            // existing file.
            if (!destinationFileName.equals(newName))
            {
              // The target of the rename is removed first so that renameFile does not collide with
              // it.
              if (TSBBoolean.and(overwriteAll, fileExists(newName)))
              {
                removeFile(newName);
              }
              renameFile(destinationFileName, newName);
            }
          } 
        } else
        {
          return;
        }
      } 
    } 
  }
  accTime = null;
  modTime = null;
  crTime = null;
  // Remote times are read before the upload because the transfer overwrites them.
  needPreserveTimes = FPreserveExistingFileTimes && fileExists(destName);
  if (!!needPreserveTimes)
  {
    
    {
      attribs = new TElSftpFileAttributes();

      try
      {
        // 448 is 256 + 128 + 64. readDirectory checks 256 and 128 before reading CTime and MTime.
        attribs.setIncludedAttributes(448);
        requestAttributes(destName, true, attribs);
        accTime = attribs.getATime();
        modTime = attribs.getMTime();
        crTime = attribs.getCTime();
      } finally {
    	  Object[] ooo = new Object[1];
    	  ooo[0] = attribs;
    	  SBUtils.freeAndNil(
    	    ooo
    	    );
    	  attribs = (TElSftpFileAttributes) (ooo[0]);
      }
    } 
  }
  // Get the stream
  status = fsa.getFileStream(source, 1, TSBFileShareMode.ssmDenyWrite, outStream);
  // The stream field is read before the status check. On a non-zero status the adapter error is
  // raised and the stream is never used.
  inStream = outStream.Stream; 

  if (status != 0)
  {
    SBCustomFSAdapter.raiseVFSAdapterErrorEx(fsa, status, source);
  }
  try
  {
    // The stream is freed even if the upload throws.
    internalUploadStream(inStream, destName, mode, startPos, resume);
  } finally {
	  Object[] ooo = new Object[1];
	  ooo[0] = inStream;
	  SBUtils.freeAndNil(
	    ooo
	    );
	  inStream = (TElStream) (ooo[0]);
  }
  if (needPreserveTimes)
  {
    
    
    attribs = new TElSftpFileAttributes();
    try
    {
      attribs.setIncludedAttributes(448);
      // Unix time in seconds is narrowed to int, so only its low 32 bits are kept.
      attribs.setATimeCardinal((int) SBUtils.dateTimeToUnixTime(accTime));
      attribs.setMTimeCardinal((int) (SBUtils.dateTimeToUnixTime(modTime)));
      attribs.setCTimeCardinal((int) (SBUtils.dateTimeToUnixTime(crTime)));
		
      setAttributes(destName, attribs);
    } finally {
    	Object[] ooo = new Object[1];
    	ooo[0] = attribs;
    	SBUtils.freeAndNil(
    	  ooo
    	  );
    	attribs = (TElSftpFileAttributes) (ooo[0]);
    }
  } else
  {
    if (!FAdjustFileTimes) // we're ok, and won't adjust file times
    {
      return; 
    }
		
    // The times are copied before the status check, but on failure they are discarded by the
    // exception.
    status = fsa.fileGetTimes(source, vft);
    crTime = vft.CreationTime;
    modTime = vft.ModificationTime;
    accTime = vft.LastAccessTime;
    if (status != 0)
    {
      throw new EElSimpleSFTPClientError("Failed to read file attributes");
    }
    
    
    attribs = new TElSftpFileAttributes();
    try
    {
      attribs.setIncludedAttributes(448);
      attribs.setATimeCardinal((int) SBUtils.dateTimeToUnixTime(accTime));
      attribs.setMTimeCardinal((int) SBUtils.dateTimeToUnixTime(modTime));
      attribs.setCTimeCardinal((int) SBUtils.dateTimeToUnixTime(crTime));
		
      setAttributes(destName, attribs);
    } finally {
     	Object[] ooo = new Object[1];
     	ooo[0] = attribs;
     	SBUtils.freeAndNil(
     	  ooo
     	  );
     	attribs = (TElSftpFileAttributes) (ooo[0]);
    }        
  }  
}




/**
 * Appends entries under path to listing. Without recursion, the raw server listing is added,
 * including "." and "..".
 */
public final  void listDirectory(String path, ArrayList listing, boolean recurse) throws Exception
{
  byte[] dirHandle = new byte[0];
  TElSftpFileInfo info;
  String subDirPath;
  // A null listing is rejected before any remote handle is opened.
  if (listing == null)
  {
    throw new Exception("Listing argument shouldn't be equal to null");
  }
  try
  {

  try
  {
	  dirHandle = openDirectory(path);
    if (recurse == false)
    {
      readDirectory(dirHandle, listing);
    } else
    {
    	
    	ArrayList tmpListing = new ArrayList();
      try
      {
        readDirectory(dirHandle, tmpListing);
        // Then walk through every item and add it; directories are also listed recursively
        subDirPath = "";
        int nnn = tmpListing.getCount() - 1;
        if (nnn >= 0)
        {
          int nn = -1;
          do
          {
            nn++;
            info = (TElSftpFileInfo) tmpListing.getItem(nn);
            if (ArrayHelper.compareStrings(info.getName(), ".") == 0 || ArrayHelper.compareStrings(info.getName(), "..") == 0)
            {
              // "." and ".." are skipped so recursion does not revisit the same or the parent
              // directory.
              continue; 
            }
            if (info.getAttributes().getDirectory() == false)
            {
              // Path holds the parent directory with a trailing slash, for example "/home" becomes
              // "/home/". Root stays "/".
              info.setPath(path);
              if (!path.equals("/"))
              {
              	String[] names = new String[1];
	            ArrayHelper.initElement(names, 0);
	            names[0] = "";
	            ArrayHelper.appendTo(names, info.getPath(), "/");
                info.setPath(names[0]);
              }
              listing.add_2(info);
            } else
            {
              info.setPath(path);
              if (!path.equals("/"))
              {
              	String[] names = new String[1];
	            ArrayHelper.initElement(names, 0);
	            names[0] = "";
	            ArrayHelper.appendTo(names, info.getPath(), "/");
                info.setPath(names[0]);
              }
              listing.add_2(info);
              if (!!(path.equals("/")))
              {
              	String[] names = new String[1];
	            ArrayHelper.initElement(names, 0);
	            names[0] = subDirPath;
	            ArrayHelper.appendTo(names, path, info.getName());
                subDirPath = names[0];
              }
              else 
              {
              	String[] names = new String[1];
	            ArrayHelper.initElement(names, 0);
	            names[0] = subDirPath;
	            String[] toAdd = new String[3];
	            ArrayHelper.initElement(toAdd, 0);
	            toAdd[0] = path;
	            toAdd[1] = "/";
	            toAdd[2] = info.getName();
	            ArrayHelper.appendAll(names, toAdd);
                subDirPath = names[0];
              }
              
              // Each recursive call opens and closes its own handle, so at most one handle per
              // depth is open at once.
              listDirectory(subDirPath, listing, true);
            } 
          } while (!(nnn <= nn));
        } 
      } finally {
    	  Object[] ooo = new Object[1];
	      ooo[0] = tmpListing;
	      SBUtils.freeAndNil(
	        ooo
	        );
	      tmpListing = (ArrayList) (ooo[0]);
      }      
    }
	
  } finally {
    // Closed even when reading or recursion throws.
    closeHandle(dirHandle);
  }
}
  catch (Throwable e)
  {
	  throw rethrow(e);
  }
}


/**
 * Adds matching entries to listing. includeMask is either "expr:" followed by an expression, or
 * file masks separated by "|". "regex:" is rejected.
 */
public final  void readDirectory(byte[] handle, ArrayList listing, String includeMask, String excludeMask, boolean caseSensitive, boolean includeFiles, boolean includeDirs, boolean recurse, String dirPath)
{
  TElStringList includeMaskList;
  TElStringTokenizer tk;
  TElSftpFileInfo info;
  String fname;
  int nn;
  byte[] dHandle;
  TElBuiltinExpressionEvaluator expression;
  String exprStr;
  boolean matches;
  try
  {

  // the include mask is either an expression ("expr:...") or a list of file masks separated by '|'
  if (SBStrUtils.stringStartsWith(includeMask, "expr:", true))
  {
	  int strLength = (includeMask == null ? 0 : includeMask.length());
	  // The length taken is what follows the five-character prefix. For "expr:FileSize>10" (16
	  // characters), that is 11.
	  strLength -= 5;
    exprStr = SBStrUtils.stringSubstring(includeMask,6,strLength);
			
    expression = new TElBuiltinExpressionEvaluator();
    expression.setExpression(exprStr);
    includeMaskList = null;
    tk = null;
  } else
  {
    if (SBStrUtils.stringStartsWith(includeMask, "regex:", true))
    {
      throw new EElSimpleSFTPClientError("Regular expressions in masks are not supported in this version of compiler / platform");
    } else
    {
      tk = new TElStringTokenizer();
      tk.setDelimiters("|");
			
      tk.setSourceString(includeMask);
				
      includeMaskList = tk.getAll();
      expression = null;
      exprStr = "";
    } 
  } 
  
  try
  {

  ArrayList tmpListing = new ArrayList();
  try
  {

    readDirectory(handle, tmpListing);
    fname = "";
    int nnn = tmpListing.getCount() - 1;
    if (nnn >= 0)
    {
      nn = -1;
      do
      {
        nn++;
        info = (TElSftpFileInfo) tmpListing.getItem(nn);
		// Subdirectories are walked before the directory entry itself is tested, so their contents
		// are added to listing first.
		if (recurse && info.getAttributes().getDirectory() && (ArrayHelper.compareStrings(info.getName(), ".") != 0) && (ArrayHelper.compareStrings(info.getName(), "..") != 0))
		{
            if (!!(dirPath.equals("/")))
			{
				String []names = new String[1];
				ArrayHelper.initElement(names, 0);
            names[0] = fname;
            	ArrayHelper.appendTo(names, dirPath, info.getName());
            	fname = names[0];
			} else
			{
				String []names = new String[1];
				ArrayHelper.initElement(names, 0);
            names[0] = fname;
              
              String[] toAdd = new String[3];
              ArrayHelper.initElement(toAdd, 0);
              toAdd[0] = dirPath;
              toAdd[1] = "/";
              toAdd[2] = info.getName();
              ArrayHelper.appendAll(names, toAdd);
              fname = names[0];
			}
		  // fname is the full child path. The child's handle is closed in the finally block below,
		  // even if recursion throws.
		  dHandle = openDirectory(fname);
				  
		  try
		  {
            readDirectory(dHandle, listing, includeMask, excludeMask, caseSensitive, includeFiles, includeDirs, recurse, fname);
		  } finally {
            closeHandle(dHandle);
		  }
	    }
		  
		matches = false;
		if (((info.getAttributes().getDirectory() == false) && (includeFiles)) || ((info.getAttributes().getDirectory()) && (includeDirs)))
		{
		  if (!SBStrUtils.stringIsEmpty(exprStr))
		  {
		    // Cleared for every entry so that FileSize or a time from the previous entry cannot
		    // leak into this one when the attribute is absent.
		    expression.getVariables().clear();
		    expression.getVariables().add("CurrentTime", (EventSender) (Object) SBUtils.utcNow());
		    expression.getVariables().add("FileName", (EventSender) (Object) info.getName());
		    if (info.getAttributes().isAttributeIncluded(1))
		    {
		      // The size is narrowed to int, so sizes above 2147483647 do not keep their value.
		      expression.getVariables().add("FileSize", (EventSender) (Object) Integer.valueOf((int) info.getAttributes().getSize()));
		    }
		    if (info.getAttributes().isAttributeIncluded(256))
		    {
		      expression.getVariables().add("FileCTime", (EventSender) (Object) info.getAttributes().getCTime());
		    }
		    if (info.getAttributes().isAttributeIncluded(128))
		    {
		      expression.getVariables().add("FileMTime", (EventSender) (Object) info.getAttributes().getMTime());
		    }
		    // The expression must yield a Boolean. Any other result type fails the cast.
		    matches = (Boolean) expression.getResultValue();
		  } else if (SBStrUtils.stringIsEmpty(""))
		  {
		    // The first matching mask wins. An empty mask list matches nothing.
		    int maskHigh = includeMaskList.getCount() - 1;
		    if (maskHigh >= 0)
		    {
		      int maskIndex = -1;
		      do
		      {
		        maskIndex++;
		        if (SBStrUtils.filenameMatchesMask(info.getName(), includeMaskList.getString(maskIndex), caseSensitive))
		        {
		          matches = true;
		          break;
		        }
		      } while (!(maskHigh <= maskIndex));
		    }
		  }
		}
		if (matches)
	    {
          info.setPath(dirPath);
          
          if (!dirPath.equals("/"))
          {
          	String[] toAdd = new String[1];
          	ArrayHelper.initElement(toAdd, 0);
          	toAdd[0] = "";
          	ArrayHelper.appendTo(toAdd, info.getPath(), "/");
          	info.setPath(toAdd[0]);
          }
		
          // Matched entries move to the caller's listing. Unmatched ones are freed just below.
          listing.add_2(info);
        } else
        {
          Object[] ooo = new Object[1];
          ooo[0] = info;
          SBUtils.freeAndNil(
            ooo
            );
          info = (TElSftpFileInfo) (ooo[0]);
        }
    } while (!(nnn <= nn));
  }
  }finally {
		  Object[] ooo = new Object[1];
	      ooo[0] = tmpListing;
	      SBUtils.freeAndNil(
	        ooo
	        );
	      tmpListing = (ArrayList) (ooo[0]);
    
  }

  } finally {
		  // Only one of expression or tk and includeMaskList was created, depending on the mask
		  // kind.
		  Object[] ooo = new Object[1];
	           ooo[0] = expression;
		      SBUtils.freeAndNil(
		        ooo
		        );
		        expression = (TElBuiltinExpressionEvaluator) (ooo[0]);
		  Object[] ooo1 = new Object[1];
		      ooo1[0] = tk;
		      SBUtils.freeAndNil(
		        ooo1
		        );
		        tk = (TElStringTokenizer) (ooo1[0]);
		  Object[] ooo2 = new Object[1];
    		    ooo2[0] = includeMaskList;
		        SBUtils.freeAndNil(
		        	ooo2
		          );
		         includeMaskList = (TElStringList) (ooo2[0]);
		  String[] names = new String[1];
		  ArrayHelper.initElement(names, 0);
		  names[0] = exprStr;
		  SBUtils.releaseString(names);
		  String[] names1 = new String[1];
		  ArrayHelper.initElement(names1, 0);
		  names1[0] = "";
		  SBUtils.releaseString(names1);
  }
  }
  catch (Throwable e)
  {
	  throw rethrow(e);
  }
}




}
