package obnorix.Base;

import app.crypto.support.ArrayHelper;
import app.crypto.support.DestructibleObject;
import obnorix.Base.ListEndAccessor;

import java.util.Date;

public abstract class TElCustomFileSystemAdapter extends TSBBaseObject	
{

	protected char FPathSeparator;
	protected char FPathSeparator2;
	protected boolean FCaseSensitive;
	protected String FBasePath;
	protected String FOpenFileFailureMessage;
	protected boolean FIsWindows = false;
	public abstract int doOpenFile(String aFileName, int aMode, TSBFileShareMode aShareMode, TElVFSOutputFileHandle aHandle );
	public abstract void doCloseFile(DestructibleObject aHandle );

	public static final boolean isWindowsRoot(CustomFSAdapterJoinPathsVars vars, String aPath )
	{
		boolean Result = aPath != null && aPath.length() == 2 && (Character.toUpperCase(aPath.charAt(0)) >= 'A') && (Character.toUpperCase(aPath.charAt(0)) <= 'Z') && aPath.charAt(1) == ':';
		return Result;
	}

	// Returns the index of the first '.' or '..' part, or -1 if there is none; aIsDotDot[0] is set to 1 for '..'
	public static final int nextSpecialDir(CustomFSAdapterJoinPathsVars vars, TElStringList aList, int[] aIsDotDot )
	{
		aIsDotDot[0] = 0;
		for (int i = 0; i <= aList.getCount() - 1; i++)
		{
			if (aList.getString(i).equals("."))
			{
				aIsDotDot[0] = 0;
				return i;
			}
			if (aList.getString(i).equals(".."))
			{
				aIsDotDot[0] = 1;
				return i;
			}
		}
		return -1;
	}

	protected ArrayList FOpenedFiles;
	protected TElSharedResource FFileListLocker;

	static
	{
		fpc_init_typed_consts_helper();
	}

	@Override
	public void Destroy()  
	{
		while(true)
		{
			if ((!(FOpenedFiles.getCount() > 0)))
				break;
			fileClose(((DestructibleObject) ListEndAccessor.getItemFromEnd(FOpenedFiles, 1)));
		}
		Object[] tempVar = new Object[]{FOpenedFiles};
		SBUtils.freeAndNil(tempVar);
		FOpenedFiles = (ArrayList) tempVar[0];
		Object[] tempVar2 = new Object[]{FFileListLocker};
		SBUtils.freeAndNil(tempVar2);
		FFileListLocker = (TElSharedResource) tempVar2[0];
		super.Destroy();
	}

	public final void closeAllFiles() 
	{
		while(true)
		{
			if ((!(FOpenedFiles.getCount() > 0)))
				break;
			fileClose(((DestructibleObject) ListEndAccessor.getItemFromEnd(FOpenedFiles, 1)));
		}
	}

	public final void fileClose(DestructibleObject aHandle) 
	{
		releaseHandle(aHandle);
		doCloseFile(aHandle);
	}

	public String getDirectoryName(String aFileName) 
	{
		String Result = "";
		TElVFSSplitPath LSplit = new TElVFSSplitPath();
		
		splitPath(aFileName, LSplit);
		Result = LSplit.DirName;
		if ((Result == null || (Result.length() == 0)) && LSplit.PathSeparator != '\u0000')
			Result = new String(new char[]{LSplit.PathSeparator});
		else
			Result = LSplit.DirName;
		return Result;
	}

	public final String joinPaths(String aParentPath, String aPath, boolean isAbsolutePath )
	{
		CustomFSAdapterJoinPathsVars vars = new CustomFSAdapterJoinPathsVars();
		String resultPath;
		TElStringList paths = new TElStringList();

		try
		{
			TElStringTokenizer separator = new TElStringTokenizer();

			int rootPartsLen = 0;

			try
			{
				resultPath = "";

				if (FPathSeparator2 != '\u0000')
				{
					String[] tempDelimiters = new String[1];
					ArrayHelper.initStringArray(tempDelimiters, 0);
					tempDelimiters[0] = "";
					ArrayHelper.concatStrings(new String(new char[]{FPathSeparator}), new String(new char[]{FPathSeparator2}), tempDelimiters);
					separator.setDelimiters(tempDelimiters[0]);
				}
				else
					separator.setDelimiters(new String(new char[]{FPathSeparator}));

				separator.setReturnEmptyTokens(false);
				separator.setTrimQuotes(false);
				separator.setTrimSpaces(false);

				// split source path
				split(vars, separator, aParentPath, paths);

				rootPartsLen = paths.getCount();

				// split dest path
				split(vars, separator, aPath, paths);

			}
			finally
			{
				Object[] tempVar = new Object[]{separator};
				SBUtils.freeAndNil(tempVar);
				separator = (TElStringTokenizer) tempVar[0];
			}

			if (!isAbsolutePath)
				rootPartsLen = 0;

			// Processing '..' and '.' in path
			while(true)
			{
				int[] result = new int[1];
				int i = nextSpecialDir(vars, paths, result);
				boolean dotDotDir = result[0] == 1;

				if (i < 0)
					break;

				paths.removeAt(i);

				if (dotDotDir && (i - 1 >= 0))
				{
					// previous part is not a root
					if ((!isWindowsRoot(vars, paths.getString(i - 1))) && (i - 1 >= rootPartsLen))
					{
						paths.removeAt(i - 1);
					}
				}
			}

			// check if UNC path

			if (isUNCPath(vars, aParentPath) || isUNCPath(vars, aPath))
			{
				resultPath = "\\\\";
			}

			else
			{
				if (isAbsolutePath(aParentPath) || isAbsolutePath(aPath) && SBStrUtils.stringIsEmpty(aParentPath))
				{
					if (!FIsWindows)
						resultPath = new String(new char[]{FPathSeparator});
				}
			}

			// concateneting parts and making full path
			for (int i = 0; i <= paths.getCount() - 1; i++)
			{
				if (i == paths.getCount() - 1)
				{
					String[] tempResult = new String[1];
					ArrayHelper.initStringArray(tempResult, 0);
					tempResult[0] = resultPath;
					ArrayHelper.concatStrings(resultPath, paths.getString(i), tempResult);
					resultPath = tempResult[0];
				}
				else
				{
					String[] tempResult = new String[1];
					ArrayHelper.initStringArray(tempResult, 0);
					tempResult[0] = resultPath;
					String[] tempParts = new String[3];
					ArrayHelper.initStringArray(tempParts, 0);
					tempParts[0] = resultPath;
					tempParts[1] = paths.getString(i);
					tempParts[2] = new String(new char[]{FPathSeparator});
					ArrayHelper.concatStringArray(tempResult, tempParts);
					resultPath = tempResult[0];
				}
			}

			if (isWindowsRoot(vars, resultPath))
			{
				String[] tempResult = new String[1];
				ArrayHelper.initStringArray(tempResult, 0);
				tempResult[0] = resultPath;
				ArrayHelper.concatStrings(resultPath, new String(new char[]{FPathSeparator}), tempResult);
				resultPath = tempResult[0];
			}

			return resultPath;
		}
		finally
		{
			Object[] tempVar2 = new Object[]{paths};
			SBUtils.freeAndNil(tempVar2);
			paths = (TElStringList) tempVar2[0];
		}
	}

	public void releaseHandle(DestructibleObject aHandle) 
	{
		if (isAccessible() && aHandle != null)
		{
			FFileListLocker.waitToWrite();
			try{
					int index = FOpenedFiles.indexOf(aHandle);
					if (index >= 0)
						FOpenedFiles.removeAt(index);
			}finally{FFileListLocker.done();}
		}
	}

	public static final boolean isUNCPath(CustomFSAdapterJoinPathsVars vars, String aPathFragment )
	{
		boolean Result = aPathFragment != null && (aPathFragment.length() > 2) && (aPathFragment.charAt(0) == '\\') && (aPathFragment.charAt(1) == '\\');
		return Result;
	}

	public static final void split(CustomFSAdapterJoinPathsVars vars, TElStringTokenizer separator, String aPath, TElStringList result )
	{

		separator.setSourceString(aPath);
		separator.getAll(result);

	}

	public TElCustomFileSystemAdapter()
	{
		detectSeparators();
			FBasePath = "";
			FOpenFileFailureMessage = "";
			FOpenedFiles = new ArrayList();
			FFileListLocker = new TElSharedResource();
	}

	public static void fpc_init_typed_consts_helper() {
	}

	public String adjustPath(String aPath) 
	{
		String Result = "";
		
		String basePath = getBasePath();
		String basePathCheck = getBasePath();
		Result = joinPaths(basePath, aPath, basePathCheck != null && basePathCheck.length() > 0);
		
		return Result;
	}

	@Override
	public Object clone() throws CloneNotSupportedException
	{
		return (TElCustomFileSystemAdapter)super.clone();
	}

	public abstract boolean collectDirectoryEntries(String aDirectoryName, String aPattern, String aParameters, TElStringList aMasks, boolean isRecursive, ArrayList aFiles );

	public abstract TSBInteger deleteFileTag(String aArchiveFileName, String aMetadataID);

	//Detects and sets path separators.
	public final void detectSeparators() 
	{
		
		setPathSeparator('/');
		setPathSeparator2('\u0000');
		
		try {
			if (SBStrUtils.stringIndexOf(SBStrUtils.lowerCase(System.getProperty("os.name")), "win") < 1)
				FIsWindows = false;
			else
				FIsWindows = true;
			if (FIsWindows)
			{
				setPathSeparator('\\');
				setPathSeparator2('/');
			}
		} catch (Exception E) {
			if (SBBaseClasses.defaultExceptionHandler(E, getInternalObjectID()))
				throw E;
		}
	}

	//Returns true if the directory with such name exists.
	public abstract boolean directoryExists(String aDirectoryName);

	//Attempts to create a directory.
	public abstract int directoryMake(String aDirectoryName);

	//Attempts to remove a directory.
	public abstract int directoryRemove(String aDirectoryName);

	//Collects the entries of the directory that match the '|'-separated masks or, with the 'expr:' prefix, an expression.
	//Returns 0 on success, otherwise an error code.
	public int enumDirectoryEntries(String aDirectoryName, String aMasks, boolean isRecursive, TElVFSEntryInformationList aEntries)
 
	{
		int Result = 0;
		
		TElVFSEntryInformation entry = null;
		TElBuiltinExpressionEvaluator expressionEvaluator = null;
		TElStringList maskList = null;
		String params = "";
		String location = "";
		String masks = "";

		if (!isAccessible())
		{
			Result = 104536;
			return Result;
		}

		if (aMasks == null || (aMasks.length() == 0))
		{
			Result = 103511;
			return Result;
		}

		if (!directoryExists(aDirectoryName))
		{
			Result = 103427;
			return Result;
		}

		location = adjustPath(aDirectoryName);

		// See what kind of masks are specified

		if (SBStrUtils.stringStartsWith(aMasks, "expr:", true))
		{
			int tempVar = aMasks == null ? 0 : aMasks.length();
			masks = SBStrUtils.stringSubstring(aMasks, 6, tempVar - 5);

			expressionEvaluator = new TElBuiltinExpressionEvaluator();
			expressionEvaluator.setExpression(masks);
			// every entry is listed, then the expression filters them
			maskList = new TElStringList();
			maskList.add("*");
		}
		else
		{
			// collect list of plain masks; regular expressions are rejected
			if (SBStrUtils.stringStartsWith(aMasks, "regex:", true))
				throw new EElVFSAdapterError("Regular expressions in masks are not supported in this version of compiler / platform");

			TElStringTokenizer maskTokenizer = new TElStringTokenizer();
			maskTokenizer.setDelimiters("|");
			maskTokenizer.setSourceString(aMasks);
			maskList = maskTokenizer.getAll();
		}

		if (!collectDirectoryEntries(location, params, "", maskList, isRecursive, aEntries.FList))
			Result = 103426;

		else
		{
			// apply expression evaluator if it was used at query
			if (expressionEvaluator != null)
			{
				int i = 0;
				while(true)
				{
					if ((!(aEntries.getCount() > i)))
						break;
					entry = aEntries.getItem(i);

					expressionEvaluator.getVariables().clear();
					expressionEvaluator.getVariables().add("CurrentTime", new TElBuiltinExpressionEvaluator.TElVariableValue(SBDateUtils.dateTimeUtcNow()));
					expressionEvaluator.getVariables().add("FileName", new TElBuiltinExpressionEvaluator.TElVariableValue(entry.getName()));
					expressionEvaluator.getVariables().add("FileSize", new TElBuiltinExpressionEvaluator.TElVariableValue(Integer.valueOf((int)entry.getSize())));
					expressionEvaluator.getVariables().add("FileCTime", new TElBuiltinExpressionEvaluator.TElVariableValue(SBDateUtils.localTimeToUTCTime(entry.getDateCreated())));
					expressionEvaluator.getVariables().add("FileMTime", new TElBuiltinExpressionEvaluator.TElVariableValue(SBDateUtils.localTimeToUTCTime(entry.getDateModified())));

					// evaluate expression with current set of variables
					boolean matchFound = (Boolean)expressionEvaluator.getResultValue();
					if (!matchFound)
						aEntries.remove(i);
					else
						i++;
				}
			}
			Result = 0;
		}

		Object[] tempVar = new Object[]{expressionEvaluator};
		SBUtils.freeAndNil(tempVar);
		expressionEvaluator = (TElBuiltinExpressionEvaluator) tempVar[0];
		if (maskList != null)
		{
			Object[] tempVar2 = new Object[]{maskList};
			SBUtils.freeAndNil(tempVar2);
			maskList = (TElStringList) tempVar2[0];
		}
		String[] tempRef_params = new String[1];
		ArrayHelper.initStringArray(tempRef_params, 0);
		tempRef_params[0] = params;
		SBUtils.releaseString(tempRef_params);
		params = tempRef_params[0];
		String[] tempRef_masks = new String[1];
		ArrayHelper.initStringArray(tempRef_masks, 0);
		tempRef_masks[0] = masks;
		SBUtils.releaseString(tempRef_masks);
		masks = tempRef_masks[0];
		
		return Result;
	}

	public int fileCopy(String aSourceLocation, String aDestLocation) 
	{
		int Result = 0;
		TSBInteger errorCode = new TSBInteger();
		TElVFSOutputFileHandle hIn = new TElVFSOutputFileHandle(); 
		TElVFSOutputFileHandle hOut = new TElVFSOutputFileHandle();
		int bytesRead = 0, bytesWritten = 0;
		byte[] buffer = new byte[0];
		
		Result = fileOpen(aSourceLocation, 1, TSBFileShareMode.ssmDenyWrite, hIn);
		if (Result != 0)
			return Result;
		try 
		{
			Result = fileOpen(aDestLocation, 4, TSBFileShareMode.ssmDenyWrite, hOut);
			if (Result != 0)
				return Result;
			try 
			{
				buffer = (byte[])ArrayHelper.resizeArray(buffer, new byte[1048576], false, true);
				while (true)
				{
					bytesRead = fileRead(hIn.Handle, buffer, 0, 1048576, errorCode);
					if (TSBInteger.not_equal(errorCode, 0))
					{
						Result = TSBInteger.assign(errorCode);
						break;
					}
					bytesWritten = 0;
					if (bytesRead > 0)
						bytesWritten = fileWrite(hOut.Handle, buffer, 0, bytesRead, errorCode);
					if ((bytesRead == 0) || (bytesRead > bytesWritten))
					{
						if (TSBInteger.not_equal(errorCode, 0))
						{
							Result = TSBInteger.assign(errorCode);
							break;
						}
						if (bytesRead <= bytesWritten)
							Result = 0;
						else
							Result = 104448;
						break;
					}
				}
			} finally
			{
				byte[][] tempRef_buffer = new byte[1][];
				ArrayHelper.initByteArrays(tempRef_buffer, 0);
				tempRef_buffer[0] = buffer;
				SBUtils.releaseArray(tempRef_buffer);
				buffer = tempRef_buffer[0];
				fileClose(hOut.Handle);
			}
				
			
		} finally
		{
			fileClose(hIn.Handle);
		}
		
		return Result;
	}

	//Deletes the file with the name specified.
	public abstract int fileDelete(String aLocation);

	//Returns true if the file with such location exists.
	public abstract boolean fileExists(String aLocation);

	//Returns current position within the file.
	public abstract long fileGetPosition(DestructibleObject aHandle);

	//Returns current size of file opened.
	public abstract long fileGetSize(DestructibleObject aHandle);

	//Retrieves times of the entry at the location by means of getEntryInformation.
	//Returns the result of getEntryInformation.
	public int fileGetTimes(String aLocation, TElVFSFileTimes aTimes)
	{
		int Result = 0;
		TElVFSEntryInformation entryInfo = new TElVFSEntryInformation();
		try  {
			Result = getEntryInformation(aLocation, entryInfo);
			if (Result == 0)
			{
				aTimes.CreationTime = entryInfo.getDateCreated();
				aTimes.ModificationTime = entryInfo.getDateModified();
				aTimes.LastAccessTime = entryInfo.getDateAccessed();	
			}
		} finally
		{
			Object[] tempVar = new Object[]{entryInfo};
			SBUtils.freeAndNil(tempVar);
			entryInfo = (TElVFSEntryInformation) tempVar[0];
		}
			
		return Result;
	}

	//Moves or renames the file.
	public abstract int fileMove(String aSource, String aDest);

	//Opens the file and registers its handle in the list of opened files.
	//The owner of the handle must close it using fileClose when it is no longer needed.
	public final int fileOpen(String aFileName, int aMode, TSBFileShareMode aShareMode, TElVFSOutputFileHandle aFileHandle) 
	{
		int Result = 0;
		
		if (!isAccessible())
		{
			Result = 104536;
			return Result;
		}

		if ((aMode & 4) != 4 && (!fileExists(aFileName)))
		{
			Result = 103426;
			return Result;
		} else
		{
			aFileHandle.Handle = null;
			Result = doOpenFile(aFileName, aMode, aShareMode, aFileHandle);
			if (aFileHandle.Handle != null)
			{
				FFileListLocker.waitToWrite();
				try {
					FOpenedFiles.add(aFileHandle.Handle);
				} finally
				{
					FFileListLocker.done();
				}
				Result = 0;
			}
		}
		
		return Result;
	}

	//Reads a block of data from the file opened.
	public abstract int fileRead(DestructibleObject aHandle, byte[] aBuffer, int aOffset, int aSize, TSBInteger aBytesRead);

	//Sets current position within the file opened.
	public abstract long fileSeek(DestructibleObject aHandle, long aOffset, TSBFileSeekOrigin aOrigin);

	//Sets the size of the file opened.
	public abstract void fileSetSize(DestructibleObject aHandle, long aSize);

	//Sets times of the entry at the location by means of setEntryInformation.
	public int fileSetTimes(String aLocation, Date aCreationTime, Date aModificationTime, Date aLastAccessTime)
 
	{
		TElVFSEntryInformation entryInfo = new TElVFSEntryInformation();
		try  {
			entryInfo.setDateCreated(aCreationTime);
			entryInfo.setDateModified(aModificationTime);
			entryInfo.setDateAccessed(aLastAccessTime);

			return setEntryInformation(aLocation, entryInfo, 14);
		} finally
		{
			Object[] tempVar = new Object[]{entryInfo};
			SBUtils.freeAndNil(tempVar);
			entryInfo = (TElVFSEntryInformation) tempVar[0];
		}
			

	}

	//Writes a block of data to the file opened.
	public abstract int fileWrite(DestructibleObject aHandle, byte[] aBuffer, int aOffset, int aSize, TSBInteger aBytesWritten);

	public String getBasePath() 
	{
		return FBasePath;
	}

	public boolean getCaseSensitive() 
	{
		return FCaseSensitive;
	}

	public int getEntryInformation(String aLocation, TElVFSEntryInformation aEntryInfo)  
	{
		int Result = 0;
		return Result;
	}

	//Opens a stream for the file with the given open mode and sharing mode.
	public abstract int getFileStream(String aFileName, int aOpenMode, TSBFileShareMode aShareMode, TElVFSOutputFileStream aStream );

	//Converts the partial path name to a full path name.
	public abstract String getFullPath(String aLocation);

	public String getOpenFileFailureMessage() 
	{
		return FOpenFileFailureMessage;
	}

	public char getPathSeparator() 
	{
		return FPathSeparator;
	}

	public char getPathSeparator2() 
	{
		return FPathSeparator2;
	}

	public boolean isAbsolutePath(String aPath) 
	{
		boolean Result = false;
		
		if (aPath == null || (aPath.length() == 0))
		{
			Result = false;
			return Result;
		}
		
		if (aPath.charAt(0) == FPathSeparator || (FPathSeparator2 != '\u0000' && aPath.charAt(0) == FPathSeparator2))
		{
			Result = true;
		} else
		{
			String lDriveStr = SBStrUtils.stringToUpper(SBStrUtils.stringSubstring(aPath, 1, 3));
			if (FIsWindows && lDriveStr != null && (lDriveStr.length() == 3) && (lDriveStr.charAt(0) >= 'A') 
				&& lDriveStr.charAt(0) <= 'Z' && lDriveStr.charAt(1) == ':' && (lDriveStr.charAt(2) == FPathSeparator 
				|| FPathSeparator2 != '\u0000' && lDriveStr.charAt(2) == FPathSeparator2))
				Result = true;
		}
		
		return Result;
	}

	public boolean isAccessible() 
	{
		boolean Result = true;
		return Result;
	}

	public boolean nameMatchesMask(String aFileName, String aMask) 
	{
		boolean Result = false;
		Result = SBStrUtils.filenameMatchesMask(aFileName, aMask, getCaseSensitive());
		return Result;
	}

	public abstract TSBInteger readFileTag(String aArchiveFileName, String aMetadataID, TSBString aRetVal);

	public final void setBasePath(String aValue)
	{
		if (aValue == null || (aValue.length() == 0))
			aValue = "";
		else if (aValue.charAt((aValue == null ? 0 : aValue.length()) - 1) == FPathSeparator 
			|| (FPathSeparator2 != '\u0000' && aValue.charAt(aValue.length() - 1) == FPathSeparator2))
		{
			aValue = SBStrUtils.stringSubstring(aValue, 1, aValue.length() - 1);
		}
		
		FBasePath = aValue;		
	}

	public void setCaseSensitive(boolean aValue) 
	{
		FCaseSensitive = aValue;
	}

	public int setEntryInformation(String aLocation, TElVFSEntryInformation aEntryInfo, int aWhat) 
	{
		int Result = 0;
		
		return Result;
	}

	public void setPathSeparator(char aValue) 	
	{
		FPathSeparator = aValue;
	}

	public void setPathSeparator2(char aValue) 
	{
		FPathSeparator2 = aValue;
	}

	public void splitPath(String aLocation, TElVFSSplitPath aVFSSplitPath) 
	{
		int LSeparatorPos = 0;
		
		LSeparatorPos = (aLocation == null ? 0 : aLocation.length());
		while (true)
		{
			if (LSeparatorPos < 1)
			{
				LSeparatorPos = 1;
				break;
			}
			if (aLocation.charAt(LSeparatorPos - 1) == FPathSeparator || 
				FPathSeparator2 != '\u0000' && aLocation.charAt(LSeparatorPos - 1) == FPathSeparator2)
			{
				aVFSSplitPath.PathSeparator = aLocation.charAt(LSeparatorPos - 1);
				break;
			}
			LSeparatorPos--;
		}
			
		if (LSeparatorPos != 1)
		{
			aVFSSplitPath.DirName = SBStrUtils.stringSubstring(aLocation, 1, LSeparatorPos - 1);
			aLocation = SBStrUtils.stringSubstring(aLocation, LSeparatorPos + 1);
		} else
		{
			aVFSSplitPath.DirName = "";
		}
		
		aVFSSplitPath.FileName = (String) aLocation;
		
	}

	public abstract TSBInteger writeFileTag(String aArchiveFileName, String aMetadataID, String aMetadataValue);

}
