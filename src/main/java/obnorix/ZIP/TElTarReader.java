/*
 * Reads tar archives, optionally gzip- or bzip2-compressed, and extracts their entries to a
 * file-system adapter, to caller-supplied streams or to memory. Opening picks a work stream:
 * either the input itself, or a memory stream that the whole compressed input was first inflated
 * into. A tar processor then walks the headers and calls back tarFileHeaderLoaded, which builds
 * the entry tree under getDirectory. Extraction walks that tree recursively: each file entry gets
 * an output stream, the source is positioned at its data, and blocks of up to 10240 bytes are
 * pushed through a processing unit while per-entry and overall progress are reported. Masks, the
 * extraction path and the skip flag are shared fields set by the extract overloads and read
 * throughout the recursion, and user-action callbacks decide whether a failed step is retried,
 * skipped or aborted.
 */
package obnorix.ZIP;

import app.crypto.support.AnsiString;
import app.crypto.support.ArrayHelper;
import app.crypto.support.DestructibleObject;
import app.crypto.support.VirtualClassMethodInvoker;

import obnorix.Base.ListEndAccessor;
import obnorix.Base.ArrayList;
import obnorix.Base.EElLicenseError;
import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBCustomFSAdapter;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBStreams;
import obnorix.Base.SBUtils;
import obnorix.Base.TElCustomFileSystemAdapter;
import obnorix.Base.TElDiskFileSystemAdapter;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TElStream;
import obnorix.Base.TElTarFileHeader;
import obnorix.Base.TElTarProcessor;
import obnorix.Base.TElVFSOutputFileStream;
import obnorix.Base.TPlConverter;
import obnorix.Base.TSBBaseObject;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBFileShareMode;
import obnorix.Base.TSBInteger;
import obnorix.Base.TSBSeekOrigin;
import obnorix.Base.TSBTarArchiveErrorEvent;
import obnorix.Base.TSBTarFileHeaderLoadedEvent;

//------------------------------------------------------------------------------
//TElTarReader
public class TElTarReader extends TElBaseArchive 
{

	// event handler's support 
	public final void doUnCompressProgress(DestructibleObject  sender , 
								long  processed , 
								long  total , 
								final TSBBoolean  cancel )
	{
		// Forwards decompression progress from the gzip or bzip2 reader, which is bound to this
		// method by name in unCompressGZip and unCompressBZip2. The overall counters are passed as
		// zero, and the cancel flag is cleared before the handler may set it.
		if (FOnProgress.method.method != null)
		{
				// call the event handler
			TSBBoolean.assign(false).fpcDeepCopy(cancel);
			FOnProgress.invoke(this,processed,total,0L,0L,cancel);
		}
	};
	
	

	// event handler's support 
	public final void doUserActionNeeded(int Operation , String AdditionalMessage , DestructibleObject  AdditionalInfo , String filename , final TSBInteger Action )
	{
		// Defaults the answer to 4098 before calling the handler. With no handler assigned, every
		// caller sees 4098: createExtractionFile then cancels on an existing file and fails on a
		// file it cannot create, and internalExtract rethrows the entry's error.
		TSBInteger.assign(4098).fpcDeepCopy(Action);
		TSBTarUserActionNeededEvent event = FOnUserActionNeeded;
		if (event.method.method != null)
			event.invoke(this,Operation,AdditionalMessage,AdditionalInfo,filename,Action);

	} 

	public TElTarReader()
	{
		// Sets the defaults both constructors share: archive errors are ignored unless a handler
		// decides otherwise, file names are converted as utf-8, no compression is assumed, and the
		// root entry has an empty name so it is never counted or created itself.
		FWorkStream = null;
		FOwnStream = false;
		FOpened = false;
		FIsReadOnly = false;
		new TSBTarProgressEvent().fpcDeepCopy(FOnProgress);
		FProcessingUnits = new ArrayList();
		FDefaultFSAdapter = new TElDiskFileSystemAdapter();
		FDirectory = new TElTarArchiveDirectoryEntry(this);
		FDirectory.setFileName("");
		FDirectory.setIsDirectory(true);
		FIgnoreArchiveErrors = true;
		FFileMask = "";
		FDirectoryMask = "";
		FExtractionPath = "";
		FExtractingToPath = false;
		FExtractionStream = null;
		new TSBTarExtractionStreamNeededEvent().fpcDeepCopy(FOnExtractionStreamNeeded);
		new TSBTarExtractionStartEvent().fpcDeepCopy(FOnExtractionStart);
		new TSBTarExtractionFinishedEvent().fpcDeepCopy(FOnExtractionFinished);
		new TSBTarUserActionNeededEvent().fpcDeepCopy(FOnUserActionNeeded);
		FCaseSensitiveFilenames = false;
		FDiscardOutput = false;
		FCheckingArchive = false;
		FArchiveCheckFailed = false;
		FArchiveEntries = new ArrayList();
		FFilenameToArchiveConverter = new  TPlConverter();
		FFilenameFromArchiveConverter = new  TPlConverter();
		// Must come after both converters are created, since setFilenamesCharset configures them.
		setFilenamesCharset("utf-8");
		FCompressionMethod = TSBTarCompressMethod.cmNone;
	}


	public TElTarReader(TSBBaseObject baseObject)
	{
		// Same defaults as the parameterless constructor.
		FWorkStream = null;
		FOwnStream = false;
		FOpened = false;
		FIsReadOnly = false;
		new TSBTarProgressEvent().fpcDeepCopy(FOnProgress);
		FProcessingUnits = new ArrayList();
		FDefaultFSAdapter = new TElDiskFileSystemAdapter();
		FDirectory = new TElTarArchiveDirectoryEntry(this);
		FDirectory.setFileName("");
		FDirectory.setIsDirectory(true);
		FIgnoreArchiveErrors = true;
		FFileMask = "";
		FDirectoryMask = "";
		FExtractionPath = "";
		FExtractingToPath = false;
		FExtractionStream = null;
		new TSBTarExtractionStreamNeededEvent().fpcDeepCopy(FOnExtractionStreamNeeded);
		new TSBTarExtractionStartEvent().fpcDeepCopy(FOnExtractionStart);
		new TSBTarExtractionFinishedEvent().fpcDeepCopy(FOnExtractionFinished);
		new TSBTarUserActionNeededEvent().fpcDeepCopy(FOnUserActionNeeded);
		FCaseSensitiveFilenames = false;
		FDiscardOutput = false;
		FCheckingArchive = false;
		FArchiveCheckFailed = false;
		FArchiveEntries = new ArrayList();
		FFilenameToArchiveConverter = new  TPlConverter();
		FFilenameFromArchiveConverter = new  TPlConverter();
		setFilenamesCharset("utf-8");
		FCompressionMethod = TSBTarCompressMethod.cmNone;
	}


	// event handler's support  

	public final void doExtractionStreamNeeded( TElTarArchiveDirectoryEntry  Strm , TElStream[] out )
	{
		(out)[0] = null;
		// Picks the output stream in priority order: a stream already set on the entry (the caller
		// keeps it), an explicit extraction path on the entry, the shared extraction path, and
		// finally the OnExtractionStreamNeeded handler. FOwnExtractionStream records whether
		// internalExtract must free the result. When no handler exists the result stays null,
		// which internalBeginExtraction reports as No output stream.
		if (FDiscardOutput)
			return;
		if (Strm.getExtractionStream() == null)
		{
			if ((Strm.getExtractionPath() == null || Strm.getExtractionPath().length() <= 0))
			{
				if (!FExtractingToPath)
				{
					TSBTarExtractionStreamNeededEvent event = FOnExtractionStreamNeeded;
					if (event.method.method == null)
						return;
					FOwnExtractionStream = false;
					Strm.setExtractionStream((out)[0] = event.invoke(this,Strm));
					return;
				}
				else
				{
					// Path mode without a per-entry path: the target is the extraction root joined
					// with the entry's archive path, checked to stay inside the root before the
					// file is created.
					String target = SBStrUtils.pathConcatenate(FExtractionPath,Strm.getPath());
					checkExtractionTarget(target);
					(out)[0] = createExtractionFile(Strm,target);
				}
				// createExtractionFile returns null and sets the skip flag when the user chose to
				// skip, so ownership is not claimed.
				if (FSkipCurrentEntry)
					return;
			}
			else
			{
				// Outside path mode the entry's own path is used as given, without the containment
				// check.
				if (FExtractingToPath)
					checkExtractionTarget(Strm.getExtractionPath());
				(out)[0] = createExtractionFile(Strm,Strm.getExtractionPath());
				if (FSkipCurrentEntry)
					return;
			}
			// Streams created here belong to the reader and are freed after the entry in
			// internalExtract.
			FOwnExtractionStream = true;
		}
		else
		{
			FOwnExtractionStream = false;
			(out)[0] = Strm.getExtractionStream();
		}
		return;
	}; 
	
	public static void fpc_init_typed_consts_helper()
	{
	};

	@Override
	public void Destroy()
	{
		// Closes first so the processor, an owned input and the decompressed work stream are
		// released while the adapter that close uses is still alive. The adapter passed to
		// setFileSystemAdapter is also freed here, so the reader takes ownership of it.
		if (getOpened())
			close();
		Object[] os = {FProcessingUnits};
		SBUtils.freeAndNil(os);
		FProcessingUnits = (ArrayList) os[0];
		Object[] os1 = {FDefaultFSAdapter};
		SBUtils.freeAndNil(os1);
		FDefaultFSAdapter = (TElCustomFileSystemAdapter) os1[0];
		Object[] os2 = {FFilenameToArchiveConverter};
		SBUtils.freeAndNil(os2);
		FFilenameToArchiveConverter = (TPlConverter) os2[0];
		Object[] os3 = {FFilenameFromArchiveConverter};
		SBUtils.freeAndNil(os3);
		FFilenameFromArchiveConverter = (TPlConverter) os3[0];
		Object[] os4 = {FDirectory};
		SBUtils.freeAndNil(os4);
		FDirectory = (TElArchiveDirectoryEntry) os4[0];
		Object[] os5 = {FArchiveEntries};
		SBUtils.freeAndNil(os5);
		FArchiveEntries = (ArrayList) os5[0];
		// The release helpers take an array slot, and the slot's value is copied back into the
		// field afterwards.
		String[] _s_FFileMask = new String[1];
		ArrayHelper.initStrings(_s_FFileMask,0);
		_s_FFileMask[0] = FFileMask;
		SBUtils.releaseString(_s_FFileMask);
		FFileMask = _s_FFileMask[0];
		byte[][] _s_FBuffer = new byte[1][];
		ArrayHelper.initByteArrays(_s_FBuffer,0);
		_s_FBuffer[0] = FBuffer;
		SBUtils.releaseArray(_s_FBuffer);
		FBuffer = _s_FBuffer[0];
		String[] _s_FDirectoryMask = new String[1];
		ArrayHelper.initStrings(_s_FDirectoryMask,0);
		_s_FDirectoryMask[0] = FDirectoryMask;
		SBUtils.releaseString(_s_FDirectoryMask);
		FDirectoryMask = _s_FDirectoryMask[0];
		String[] _s_FExtractionPath = new String[1];
		ArrayHelper.initStrings(_s_FExtractionPath,0);
		_s_FExtractionPath[0] = FExtractionPath;
		SBUtils.releaseString(_s_FExtractionPath);
		FExtractionPath = _s_FExtractionPath[0];
		String[] _s_FExtractionMask = new String[1];
		ArrayHelper.initStrings(_s_FExtractionMask,0);
		_s_FExtractionMask[0] = FExtractionMask;
		SBUtils.releaseString(_s_FExtractionMask);
		FExtractionMask = _s_FExtractionMask[0];
		String[] _s_FFilenamesCharset = new String[1];
		ArrayHelper.initStrings(_s_FFilenamesCharset,0);
		_s_FFilenamesCharset[0] = FFilenamesCharset;
		SBUtils.releaseString(_s_FFilenamesCharset);
		FFilenamesCharset = _s_FFilenamesCharset[0];
		Object[] os6 = {FFileSystemAdapter};
		SBUtils.freeAndNil(os6);
		FFileSystemAdapter = (TElCustomFileSystemAdapter) os6[0];
		// The extraction stream is only dropped here, not freed, since its owner is decided per
		// entry by FOwnExtractionStream.
		FExtractionStream = null;
		super.Destroy();
	}
	
	/**
	 * Counts entries marked for processing in Entry's subtree. Each file counts 1, each named
	 * directory counts 1 plus its children, and the unnamed root counts only its children; an
	 * unmarked entry contributes 0 for its whole subtree. Example: a root holding directory a with
	 * two marked files gives 0 + 1 + 2 = 3.
	 */
	public final long calculateEntries( TElTarArchiveDirectoryEntry  Entry )
{
	long result;
	int I;
	result = 0;
	if (Entry.getProcess())
	{
		if (!Entry.getIsDirectory())
		{
			result = 1L;
			return result;
		}
		if ((Entry.getFileName() != null && Entry.getFileName().length() > 0))
			result = 1L;
		else
			result = 0L;
		I = 0;
		if ((0<= Entry.getEntriesCount()-1))
	    {
	      do
	      {
			result += calculateEntries(Entry.getEntry(I));
			I++;
	      }
	      while (I<=Entry.getEntriesCount()-1);

	    }

	}
	return result;
};	

	/**
	 * Sums the sizes of files under Entry that extraction will write. With both masks empty every
	 * file counts; otherwise only files whose path matches the directory mask joined with the file
	 * mask. The result seeds FOverallTotal, which internalExtract lowers as entries are skipped.
	 * Example: files of 100 and 300 bytes where only the second matches give 300.
	 */
	public final long calculateTotalExtractionSize( TElTarArchiveDirectoryEntry  Entry )
{
			// recursively calculates total extraction size for further reference
		long result;
		int I;
		result = 0l;
		if (!Entry.getIsDirectory())
		{
			if ((FFileMask == null || FFileMask.length() <= 0) && (FDirectoryMask == null || FDirectoryMask.length() <= 0) || SBStrUtils.pathMatchesMask(Entry.getPath(),SBStrUtils.pathConcatenate(FDirectoryMask,FFileMask),FCaseSensitiveFilenames))
				result = Entry.getFileSize();
			return result;
		}
		I = 0;
		if ((0<= Entry.getEntriesCount()-1))
	    {
	      do
	      {
			result += calculateTotalExtractionSize(Entry.getEntry(I));
			I++;
	      }
	      while (I<=Entry.getEntriesCount()-1);

	    }
		return result;
};	

	/**
	 * Frees every unit and then empties the list; units are freed, not just dropped. Runs before
	 * new units are created and after each file entry.
	 */
	public final void clearProcessingUnits()
	{
		int I;
		{I = 0;
		if ((I<= FProcessingUnits.getCount()-1))
	    {
	      do
	      {
		((TElTarProcessingUnit)(FProcessingUnits.getItem(I))).Free();
			I++;
	      }
	      while (I<=FProcessingUnits.getCount()-1);

	    }
	}
		FProcessingUnits.clear();
};	

	@Override
	public void close()
	{
		// Does nothing unless the archive is open. Frees the tar processor, and the input stream
		// only when the reader opened it from a file name. The work stream is freed only when
		// compression is set, because without compression it is the input stream itself. Then the
		// entry tree and flat list are emptied and files still held by the adapter are closed.
		if (FOpened)
		{
			Object[] os = {FTarProcessor};
			SBUtils.freeAndNil(os);
			FTarProcessor = (TElTarProcessor) os[0];
			if (FOwnStream)
			{
				Object[] os1 = {FInputStream};
				SBUtils.freeAndNil(os1);
				FInputStream = (TElStream) os1[0];
				FOwnStream = false;
			}
			if (FCompressionMethod.fpcOrdinal() != 0)
			{
				Object[] os1 = {FWorkStream};
				SBUtils.freeAndNil(os1);
				FWorkStream = (TElStream) os1[0];
			}
			FOpened = false;
			getDirectory().clear();
			FArchiveEntries.clear();
			currentFSAdapter().closeAllFiles();
		}
};	

	/**
	 * Opens Filename for writing through the current adapter, asking the user first if the file
	 * exists: 4098 cancels the whole operation, 4100 skips the entry, 4097 proceeds, and anything
	 * else is fatal. After each failed attempt the user is asked again: 4099 retries, 4097 or 4100
	 * skip the entry (null return with FSkipCurrentEntry set), and 4098 ends with a fatal Cannot
	 * create file.
	 */
	public final TElStream createExtractionFile( TElTarArchiveDirectoryEntry  Entry , String  Filename )
{
	TElStream result;
	int res;
	TSBInteger Action = new TSBInteger();
	TElCustomFileSystemAdapter FSA;
	TSBInteger.assign(0).fpcDeepCopy(Action);
	result = null;
	FSA = currentFSAdapter();
	if (FSA.fileExists(Filename))
	{
		doUserActionNeeded(4098,"File already exists",Entry,Filename,Action);
		if (TSBInteger.equal(Action,4098))
			throw new EElTarOperationCancelledError("File already exists");
		else if (TSBInteger.equal(Action,4100))
		{
			FSkipCurrentEntry = true;
			return null;
		}
		else if (TSBInteger.not_equal(Action,4097))
			throw new EElTarFatalError("Invalid action requested");
	}
	// set to 1 when the user aborts after a failed creation attempt
	res = 0;
	// Loops only for retries: a null result with res still 0 means the answer was 4099, so
	// creation is attempted again.
	while (true)
	{
		try 
		{
			int fsError;
			TElVFSOutputFileStream outputFile = new TElVFSOutputFileStream();
			try 
			{
				// The holder object only carries the stream out and is freed in finally after its
				// stream has been taken.
				fsError = FSA.getFileStream(Filename,4,TSBFileShareMode.ssmExclusive,outputFile);
				result = outputFile.Stream;
			}
			finally
			{
				Object[] os = {outputFile};
				SBUtils.freeAndNil(os);
				outputFile = (TElVFSOutputFileStream) os[0];
			}
			// A non-zero adapter code is turned into an exception, so the prompt below handles it
			// like any other failure.
			if (fsError != 0)
				SBCustomFSAdapter.raiseVFSAdapterError(fsError,Filename);
		}
		catch (java.lang.Exception e)
		{
			// Exceptions the default handler claims are rethrown untouched instead of prompting
			// the user.
			if (SBBaseClasses.defaultExceptionHandler(e, this.getInternalObjectID()))
				throw e;
			doUserActionNeeded(4099,"Cannot create file",Entry,Filename,Action);
			if (TSBInteger.equal(Action,4098))
				res = 1;
			else if (TSBInteger.equal(Action,4097) || TSBInteger.equal(Action,4100))
				break;
			else if (TSBInteger.not_equal(Action,4099))
				throw new EElTarFatalError("Invalid action requested");
		}
		if (result == null && res == 0)
			continue;
		if (result == null)
			throw new EElTarFatalError("Cannot create file");
		return result;
	}
	FSkipCurrentEntry = true;
	return null;
};	

	/**
	 * A user adapter takes precedence; otherwise the disk adapter created in the constructor is
	 * used.
	 */
	public final TElCustomFileSystemAdapter currentFSAdapter()
{
	TElCustomFileSystemAdapter result;
	result = (FFileSystemAdapter == null) ? FDefaultFSAdapter : FFileSystemAdapter;
	return result;
};	

	/**
	 * Keeps FArchiveEntries, the flat list of all entries, in step with the tree.
	 */
	public void doEntryAdded( TElTarArchiveDirectoryEntry  Entry )
{
	FArchiveEntries.add_2(Entry);
};	

	public void doEntryRemoved( TElTarArchiveDirectoryEntry  Entry )
{
	FArchiveEntries.remove(Entry);
};	

	/**
	 * Extracts one file into memory. The entry gets a temporary memory stream, which
	 * doExtractionStreamNeeded returns as caller-owned; the stream is then read back from position
	 * 0 into an array of its size. Directories are rejected. The finally block frees the stream
	 * and detaches it from the entry, so a later extraction does not write to a freed stream.
	 */
	public final byte[] extractContents( TElTarArchiveDirectoryEntry  Entry )
{
	byte[] result;
	byte[] buffer;
	TElMemoryStream MS;
	buffer =  new byte[0];
	if (Entry.getIsDirectory())
		throw new EElTarError("Invalid parameter");
	FExtractingToPath = false;
	FOverallProcessed = 0l;
	// The total is just this file's size, so overall progress equals the entry's progress.
	FOverallTotal = calculateTotalExtractionSize(Entry);
	MS = new TElMemoryStream();
	Entry.setExtractionStream(MS);
	try 
	{
		internalExtract(Entry);
		MS.setPosition(0L);
		result = (byte[])ArrayHelper.resizeArray(buffer,new byte[(int)SBStreams.streamSize(MS)],false,true);
		MS.read(result,0,result == null ? 0 : result.length);
	}
	finally
	{
		Object[] os = {MS};
		SBUtils.freeAndNil(os);
		MS = (TElMemoryStream) os[0];
		Entry.setExtractionStream(null);
	}
	return result;
};	

	protected final void doExtractionFinished( TElTarArchiveDirectoryEntry  Entry )
	{
	   TSBTarExtractionFinishedEvent event = FOnExtractionFinished;
        if (event.method.method != null)
        	event.invoke(this,Entry);
   };

	
	/**
	 * Creates the directory for a directory entry. Outside path mode only the handler is told; in
	 * path mode the directory is made on the adapter after the containment check. An existing
	 * directory raises an error that internalExtract turns into a user prompt. Any throwable
	 * passes through rethrow unchanged, which lets the checked Exception escape without a throws
	 * clause.
	 */
	protected final void doExtractionMakeDirectory( TElTarArchiveDirectoryEntry  Entry )
{
	String DirName;
	try 
	{
		if (!FDiscardOutput)
		{
			if (!FExtractingToPath)
			{
				TSBTarExtractionMakeDirectoryEvent event = FOnExtractionMakeDirectory;
				if (event.method.method != null)
					event.invoke(this,Entry);
			}
			else
			{
				DirName = Entry.getExtractionPath();
				checkExtractionTarget(DirName);
				if (currentFSAdapter().directoryExists(DirName))
					throw new Exception("Directory already exists");
				currentFSAdapter().directoryMake(DirName);
			}
		}
	}
	catch (Throwable e)
	{
		throw rethrow(e);
	}
};	

	/**
	 * Defaults the flag to true so that, without a handler, every entry is extracted. A handler
	 * that sets it false makes internalExtract skip the entry and subtract its size from the
	 * overall total.
	 */
	protected final void doExtractionStart( TElTarArchiveDirectoryEntry  Strm , final TSBBoolean Buf )
	{
	   TSBBoolean.assign(true).fpcDeepCopy(Buf);
	   TSBTarExtractionStartEvent event = FOnExtractionStart;
        if (event.method.method != null)
        	event.invoke(this,Strm,Buf);
   };

	
	/**
	 * Extracts Entry and, for a directory, its matching subtree. Files run begin, update and
	 * finish in a retry loop; named directories are created in their own retry loop; then children
	 * are recursed into, with their extraction paths derived from the parent's in path mode. The
	 * flag in Cancel doubles as the retry switch: each loop repeats while it is true, success
	 * clears it, and a 4099 answer after an error sets it.
	 */
	public void internalExtract( TElTarArchiveDirectoryEntry  Entry )
{
	TSBBoolean Cancel = new TSBBoolean();
	TSBInteger Action = new TSBInteger();
	
	TSBBoolean.assign(false).fpcDeepCopy(Cancel);

	TSBInteger.assign(0).fpcDeepCopy(Action);
	// Reset per entry; doExtractionStreamNeeded or createExtractionFile sets it when the user
	// skips.
	FSkipCurrentEntry = false;
	// Once a checking run has failed, remaining entries are not touched.
	if ( FCheckingArchive && FArchiveCheckFailed )
		return;
	if ( !Entry.getIsDirectory() )
	{
		do
		{
			try 
			{
				doExtractionStart(Entry,Cancel);
				if (TSBBoolean.not(Cancel))
				{
					// The start handler declined the file, so its size leaves the overall total.
					FOverallTotal -= Entry.getFileSize();
					return;
				}
				boolean finished = false;
				try 
				{
					// internalBeginExtraction resets FProcessed to 0. The loop below then reads,
					// for example, a 25000-byte entry as 10240, 10240 and 4520 bytes.
					internalBeginExtraction(Entry,FDiscardOutput);
					if ( !FSkipCurrentEntry )
					{
						// unsigned comparison: process blocks until the whole entry has been read
						while ((Entry.getFileSize() ^ 0x8000000000000000L) > (FProcessed ^ 0x8000000000000000L))
							internalUpdateExtraction(Entry);
						// Finalization runs only after all bytes have gone through the units; a
						// skipped entry never reaches it.
						internalFinishExtraction(Entry);
						finished = true;
					}
					else
						FOverallTotal -= Entry.getFileSize();
				}
				finally
				{
					// Runs on success and on failure, so units are freed and a reader-owned output
					// stream is freed before any retry creates a new one.
					clearProcessingUnits();
					if (FOwnExtractionStream)
					{
						if (FExtractionStream != null)
						{
							Object[] os = {FExtractionStream};
							SBUtils.freeAndNil(os);
							FExtractionStream = (TElStream) os[0];
						}
					}
				}
				// Skipped entries end here, without the finished event or progress credit.
				if (!finished)
					return;
				TSBBoolean.assign(false).fpcDeepCopy(Cancel);
				doExtractionFinished(Entry);
				// Adds the completed file to the base that doProgress adds to per-entry progress.
				FOverallProcessed += Entry.getFileSize();
			}
			catch (EElTarOperationCancelledError e3)
			{
				// Cancellation and fatal errors bypass the user prompt and end the whole
				// extraction.
				throw e3;
			}
			catch (EElTarFatalError e4)
			{
				throw e4;
			}
			catch (java.lang.Exception e5)
			{
				if (SBBaseClasses.defaultExceptionHandler(e5, this.getInternalObjectID()))
					throw e5;
				// Other errors go to the user: 4099 retries the entry, 4097 skips it and shrinks
				// the overall total, and anything else rethrows.
				doUserActionNeeded(4097,e5.getMessage(),Entry,"",Action);
				if (TSBInteger.equal(Action,4099))
					TSBBoolean.assign(true).fpcDeepCopy(Cancel);
				else
				{
					if (TSBInteger.equal(Action,4097))
					{
						FOverallTotal -= Entry.getFileSize();
						TSBBoolean.assign(false).fpcDeepCopy(Cancel);
					}
					else
						throw e5;
				}
			}
		}
		while (!TSBBoolean.not(Cancel));
		return;
	}
	// Only named directories are started and created; the unnamed root goes straight to its
	// children.
	if (Entry.getFileName() != null && Entry.getFileName().length() > 0)
	{
		do
		{
			try 
			{
				doExtractionStart(Entry,Cancel);
				if (TSBBoolean.not(Cancel))
				{
					// Declining a directory removes its whole subtree's size from the total, and
					// its children are not extracted.
					FOverallTotal -= calculateTotalExtractionSize(Entry);
					return;
				}
				// With a mask active, a directory is left out, subtree included, when its path
				// does not match the directory mask and no descendant matches either.
				if (!(((FDirectoryMask == null) || (FDirectoryMask.length() == 0)) && ((FFileMask == null) || (FFileMask.length() == 0))) && !(FDirectoryMask != null && FDirectoryMask.length() > 0 && SBStrUtils.pathMatchesMask(Entry.getPath(),FDirectoryMask,FCaseSensitiveFilenames)) && !subentriesMatchingExtractionMask(Entry))
					return;
				doExtractionMakeDirectory(Entry); 
				doExtractionFinished(Entry);
				TSBBoolean.assign(false).fpcDeepCopy(Cancel);
			}
			catch (EElTarOperationCancelledError e7)
			{
				throw e7;
			}
			catch (java.lang.Exception e8)
			{
				if (SBBaseClasses.defaultExceptionHandler(e8, this.getInternalObjectID()))
					throw e8;
				// 4099 retries, 4097 treats the directory as done and goes on to its children,
				// 4100 skips the subtree and its size, and anything else rethrows.
				doUserActionNeeded(4097,e8.getMessage(),Entry,"",Action);
				if (TSBInteger.equal(Action,4099))
					TSBBoolean.assign(true).fpcDeepCopy(Cancel);
				else if (TSBInteger.equal(Action,4097))
					TSBBoolean.assign(false).fpcDeepCopy(Cancel);
				else
				{
					if ( TSBInteger.equal(Action,4100) )
					{
						FOverallTotal -= calculateTotalExtractionSize(Entry);
						return;
					}
					throw e8;
				}
			}
		}
		while (!TSBBoolean.not(Cancel));
	}
	{
		int I = 0;
		 
		while (I <= Entry.getEntriesCount() - 1)
		{
			// Children inherit the extraction path by appending their names, so the whole subtree
			// lands under the parent's target.
			if (FExtractingToPath)
				Entry.getEntry(I).setExtractionPath(SBStrUtils.pathConcatenate(Entry.getExtractionPath(),Entry.getEntry(I).getFileName()));
			// Directories are always descended into, since their contents are filtered again at
			// each level. Files are extracted only when no file mask is set or their path matches
			// the joined masks.
			if ((Entry.getEntry(I).getIsDirectory() || FFileMask == null || FFileMask.length() == 0 || FFileMask != null && FFileMask.length() > 0 && SBStrUtils.pathMatchesMask(Entry.getEntry(I).getPath(),SBStrUtils.pathConcatenate(FDirectoryMask,FFileMask),FCaseSensitiveFilenames)))
				internalExtract(Entry.getEntry(I));
			I++;
		}
	}
};	

	/**
	 * Lets each processing unit finish its output once all of the entry's data has been fed in.
	 */
	public void internalFinishExtraction( TElTarArchiveDirectoryEntry  Entry )
{
	int I;
	{I = 0;
	if ((I<= FProcessingUnits.getCount()-1))
    {
      do
      {
	((TElTarProcessingUnit)(FProcessingUnits.getItem(I))).finalizeProcessing();
			I++;
      }
      while (I<=FProcessingUnits.getCount()-1);

    }
}
};	

	/**
	 * Compression ordinal 0 uses the input directly; 1 inflates gzip and any other value inflates
	 * bzip2 into a memory work stream. The processor is driven by dataAvailable until it reports
	 * everything processed. On any failure the processor is freed and the partly built tree and
	 * list are emptied before rethrowing, leaving the reader closed.
	 */
	public final void internalOpen()
	{
		if (FCompressionMethod.fpcOrdinal() != 0)
		{
			if (FCompressionMethod.fpcOrdinal() != 1)
				unCompressBZip2();
			else
				unCompressGZip();
		}
		else
			FWorkStream = FInputStream;
		// Clears leftovers so reopening does not mix entries from an earlier archive.
		getDirectory().clear();
		FArchiveEntries.clear();
		{
			TElTarProcessor processor = new TElTarProcessor();
			FTarProcessor = processor;
			// Handlers are bound by method name and parameter types, so tarFileHeaderLoaded and
			// tarArchiveError must keep both.
			FTarProcessor.setOnTarFileHeaderLoaded(new TSBTarFileHeaderLoadedEvent(this,"tarFileHeaderLoaded",
	new Class[]{DestructibleObject.class,TElTarFileHeader.class,String.class}));
			FTarProcessor.setOnArchiveError(new TSBTarArchiveErrorEvent(this,"tarArchiveError",
	new Class[]{DestructibleObject.class,int.class,String.class,TSBBoolean.class}));
			try 
			{
				FTarProcessor.process(FWorkStream);
				while (!FTarProcessor.getProcessed())
				{
					FTarProcessor.dataAvailable("",-1L);
				}
				FOpened = true;
			}
			catch(Throwable e11)
			{
				Object[] os = {FTarProcessor};
				SBUtils.freeAndNil(os);
				FTarProcessor = (TElTarProcessor) os[0];
				getDirectory().clear();
				FArchiveEntries.clear();
				throw e11;
			}
		}
};	

	/**
	 * Reads one block of the current entry and feeds it to the first processing unit. Entries from
	 * the parsed archive read from the work stream that seekToEntryData positioned; others read
	 * from their own input stream. A read of 0 or fewer bytes before the size is reached raises
	 * Invalid file data. The unit reports how much it consumed through the one-element array,
	 * which advances FProcessed.
	 */
	public final void internalUpdateExtraction( TElTarArchiveDirectoryEntry  Entry )
{
	int Toread;
	int ReadBytes;
	TSBBoolean Cancel = new TSBBoolean();
	long Remaining = Entry.getFileSize() - FProcessed;

	// unsigned comparison: read at most one buffer
	Toread = 10240;
	// Example: 4520 bytes remaining gives Toread 4520, while 30000 remaining keeps 10240.
	if ((10240 ^ 0x8000000000000000L) > (Remaining ^ 0x8000000000000000L))
		Toread = (int)(Entry.getFileSize() - FProcessed);
	if ( !Entry.FAlreadyCompressed )
		ReadBytes = Entry.FInputStream.read(FBuffer, 0, Toread);
	else
		ReadBytes = FWorkStream.read(FBuffer, 0, Toread);
	if (ReadBytes <= 0)
		throw new EElTarError("Invalid file data");

	int[] Processed = {ReadBytes};
	((TElTarProcessingUnit)(FProcessingUnits.getItem(0))).processBlock(FBuffer,0,Processed);

	FProcessed += Processed[0];
	TSBBoolean.assign(false).fpcDeepCopy(Cancel);
	// Progress is reported after each block, with overall figures added inside doProgress.
	doProgress(FProcessed,Entry.getFileSize(),Cancel);
	if (TSBBoolean.assign(Cancel))
		throw new EElTarOperationCancelledError("Synchronous operation has been cancelled");
};	

	/**
	 * The root of the entry tree; tarFileHeaderLoaded adds entries under it.
	 */
	public final TElTarArchiveDirectoryEntry getDirectory()
	{
		return (TElTarArchiveDirectoryEntry) FDirectory;
	};
	public boolean getCaseSensitiveFilenames()
	{
		return FCaseSensitiveFilenames;
	};

	public void setCaseSensitiveFilenames(boolean Value)
	{
		FCaseSensitiveFilenames = Value;
	};	
	
	public TSBTarCompressMethod getCompressionMethod()	{	
		TSBTarCompressMethod result = TSBTarCompressMethod.cmNone; 
		result  = FCompressionMethod;
		return result;
	};	
	
	/**
	 * Must not change while an archive is open: internalOpen picks the decompression path from it,
	 * and close uses it to decide whether the work stream is freed.
	 */
	public void setCompressionMethod(TSBTarCompressMethod  Value)
	{
		FCompressionMethod = Value;
	};	
	
	public TElCustomFileSystemAdapter getFileSystemAdapter()
	{
		return FFileSystemAdapter;
	};

	/**
	 * Destroy frees this adapter along with the reader.
	 */
	public final void setFileSystemAdapter(TElCustomFileSystemAdapter Value)
	{
		FFileSystemAdapter = Value;
	};
	
	public String getFilenamesCharset()
	{
		return FFilenamesCharset;
	};

	/**
	 * Empty or null values are ignored, keeping the previous charset. The to-archive converter
	 * turns UTF-16 strings into the charset and the from-archive converter does the reverse, for
	 * filenameToBytes and filenameFromBytes.
	 */
	public final void setFilenamesCharset(String Value)
	{
		if (Value != null && Value.length() > 0)
		{
			FFilenamesCharset = Value;
			FFilenameToArchiveConverter.setSrcCharsetName("unicode");
			FFilenameToArchiveConverter.setDstCharsetName(Value);
			FFilenameFromArchiveConverter.setSrcCharsetName(Value);
			FFilenameFromArchiveConverter.setDstCharsetName("unicode");
		}
	};
	
	public boolean getIgnoreArchiveErrors()
	{
		return FIgnoreArchiveErrors;
	};

	/**
	 * Consulted by tarArchiveError only when no OnArchiveError handler is set.
	 */
	public void setIgnoreArchiveErrors( boolean Value )
	{
		FIgnoreArchiveErrors = Value;
	};

	/**
	 * Event getters return copies, so changing a returned object does not change the stored
	 * handler; setters copy the value into the field.
	 */
	public TSBTarArchiveErrorEvent getOnArchiveError()
	{
		TSBTarArchiveErrorEvent temp = new  TSBTarArchiveErrorEvent();
		FOnArchiveError.fpcDeepCopy(temp);
		return temp;  // возвращается объект
	};

	public void setOnArchiveError( TSBTarArchiveErrorEvent Value )
	{
		Value.fpcDeepCopy(FOnArchiveError);
	};

	public final TSBTarProgressEvent getOnProgress_2()
	{
		TSBTarProgressEvent temp = new TSBTarProgressEvent();
		FOnProgress.fpcDeepCopy(temp);
		return temp;  // возвращается объект
	};

	public final void setOnProgress( TSBTarProgressEvent Value )
	{
		VirtualClassMethodInvoker temp = new  TSBTarProgressEvent();
		Value.fpcDeepCopy(temp);
		temp.fpcDeepCopy(FOnProgress);
	};

	public TSBTarExtractionFinishedEvent getOnExtractionFinished()
	{
		TSBTarExtractionFinishedEvent temp = new TSBTarExtractionFinishedEvent();
		FOnExtractionFinished.fpcDeepCopy(temp);
		return temp;  // возвращается объект
	};

	public void setOnExtractionFinished( TSBTarExtractionFinishedEvent Value )
	{
		Value.fpcDeepCopy(FOnExtractionFinished);
	};

	public TSBTarExtractionMakeDirectoryEvent getOnExtractionMakeDirectory()
	{
		TSBTarExtractionMakeDirectoryEvent temp = new TSBTarExtractionMakeDirectoryEvent();
		FOnExtractionMakeDirectory.fpcDeepCopy(temp);
		return temp;  // возвращается объект
	};

	public void setOnExtractionMakeDirectory( TSBTarExtractionMakeDirectoryEvent Value )
	{
		Value.fpcDeepCopy(FOnExtractionMakeDirectory);
	};

	public TSBTarExtractionStartEvent getOnExtractionStart()
	{
		TSBTarExtractionStartEvent temp = new TSBTarExtractionStartEvent();
		FOnExtractionStart.fpcDeepCopy(temp);
		return temp;  // возвращается объект
	};

	public void setOnExtractionStart( TSBTarExtractionStartEvent Value )
	{
		Value.fpcDeepCopy(FOnExtractionStart);
	};

	public TSBTarExtractionStreamNeededEvent getOnExtractionStreamNeeded()
	{
	    TSBTarExtractionStreamNeededEvent temp = new TSBTarExtractionStreamNeededEvent();
		FOnExtractionStreamNeeded.fpcDeepCopy(temp);
		return temp;  // возвращается объект
	   
	};

	public void setOnExtractionStreamNeeded( TSBTarExtractionStreamNeededEvent Value )
	{
		Value.fpcDeepCopy(FOnExtractionStreamNeeded);
	};

	public TSBTarUserActionNeededEvent getOnUserActionNeeded()
	{
		TSBTarUserActionNeededEvent temp = new TSBTarUserActionNeededEvent();
		FOnUserActionNeeded.fpcDeepCopy(temp);
		return temp;  // возвращается объект
	};

	public void setOnUserActionNeeded( TSBTarUserActionNeededEvent Value )
	{
		Value.fpcDeepCopy(FOnUserActionNeeded);
	};

	public TSBTarUnCompressionTarFromBZip2FinishedEvent getOnUnCompressionTarFromBZip2Finished()
	{
		TSBTarUnCompressionTarFromBZip2FinishedEvent temp = new TSBTarUnCompressionTarFromBZip2FinishedEvent(); 
		FOnUnCompressionTarFromBZip2Finished.fpcDeepCopy(temp);
		return temp;
	};

	public void setOnUnCompressionTarFromBZip2Finished( TSBTarUnCompressionTarFromBZip2FinishedEvent Value )
	{
		Value.fpcDeepCopy(FOnUnCompressionTarFromBZip2Finished);
	};

	public TSBTarUnCompressionTarFromBZip2StartEvent getOnUnCompressionTarFromBZip2Start()
	{
		TSBTarUnCompressionTarFromBZip2StartEvent temp = new TSBTarUnCompressionTarFromBZip2StartEvent(); 
		FOnUnCompressionTarFromBZip2Start.fpcDeepCopy(temp);
		return temp;
	};

	public void setOnUnCompressionTarFromBZip2Start( TSBTarUnCompressionTarFromBZip2StartEvent Value )
	{	
		Value.fpcDeepCopy(FOnUnCompressionTarFromBZip2Start);
	};

	public TSBTarUnCompressionTarFromGZipFinishedEvent getOnUnCompressionTarFromGZipFinished()
	{
		TSBTarUnCompressionTarFromGZipFinishedEvent temp = new TSBTarUnCompressionTarFromGZipFinishedEvent(); 
		FOnUnCompressionTarFromGZipFinished.fpcDeepCopy(temp);
		return temp;
	};

	public void setOnUnCompressionTarFromGZipFinished( TSBTarUnCompressionTarFromGZipFinishedEvent Value )
	{
		Value.fpcDeepCopy(FOnUnCompressionTarFromGZipFinished);
	};

	public TSBTarUnCompressionTarFromGZipStartEvent getOnUnCompressionTarFromGZipStart()
	{
		TSBTarUnCompressionTarFromGZipStartEvent temp = new TSBTarUnCompressionTarFromGZipStartEvent(); 
		FOnUnCompressionTarFromGZipStart.fpcDeepCopy(temp);
		return temp;
	};

	public void setOnUnCompressionTarFromGZipStart( TSBTarUnCompressionTarFromGZipStartEvent Value )
	{
		Value.fpcDeepCopy(FOnUnCompressionTarFromGZipStart);
	};

	/**
	 * Encodes a name for the archive: the string becomes UTF-16LE bytes, the to-archive converter
	 * turns them into the configured charset, and the temporaries are released. Empty or null
	 * names give an empty array.
	 */
	public final byte[] filenameToBytes( String  Value )
{
	byte[] result;
	AnsiString s_bytes;
	AnsiString s_converted;
	if (Value == null || Value.length() == 0)
		result = SBUtils.emptyArray();
	else
	{
		s_bytes = SBUtils.ansiStringOfBytes(SBUtils.getBytesUTF16LEStr(Value));
		AnsiString[] s_bytes_t = new AnsiString[1];
		ArrayHelper.initObjects((Object[]) s_bytes_t, 0);
		FFilenameToArchiveConverter.convert(s_bytes,s_bytes_t,(short)0);
		s_converted = s_bytes_t[0];
		result = SBUtils.bytesOfAnsiString(s_converted);
		AnsiString[] s_release = new AnsiString[1];
		ArrayHelper.initObjects((Object[]) s_release, 0);
		s_release[0] = s_converted;
		SBUtils.releaseString(s_release);
		AnsiString[] s_release1 = new AnsiString[1];
		ArrayHelper.initObjects((Object[]) s_release1, 0);
		s_release1[0] = s_bytes;
		SBUtils.releaseString(s_release1);
	}
	return result;
};	

	/**
	 * Decodes archive name bytes: the from-archive converter turns charset bytes into UTF-16LE,
	 * which is then decoded into a string. Null or empty input gives an empty string.
	 */
	public final String filenameFromBytes( byte[] Value )
{
	String result;
	AnsiString s;
	AnsiString s_s;
	if (Value == null || Value.length == 0)
		result = "";
	else
	{
		s = SBUtils.ansiStringOfBytes(Value);
		AnsiString[] s_s_t = new AnsiString[1];
		ArrayHelper.initObjects((Object[]) s_s_t, 0);
		FFilenameFromArchiveConverter.convert(s,s_s_t,(short)0);
		s_s = s_s_t[0];
		result = SBUtils.getStringUTF16LE(SBUtils.bytesOfAnsiString(s_s), 0, s_s == null ? 0 : s_s.length());
		AnsiString[] s_release = new AnsiString[1];
		ArrayHelper.initObjects((Object[]) s_release, 0);
		s_release[0] = s_s;
		SBUtils.releaseString(s_release);
		AnsiString[] s_release1 = new AnsiString[1];
		ArrayHelper.initObjects((Object[]) s_release1, 0);
		s_release1[0] = null;
		SBUtils.releaseString(s_release1);
	}
	return result;
};	

	/**
	 * Reports the current entry's figures plus overall ones, where overall processed is the bytes
	 * of finished files plus this entry's progress. Example: 5000 bytes already extracted, 3000 of
	 * an 8000-byte file done and FOverallTotal 20000 give 8000 of 20000. The flag is cleared
	 * first, so a handler must set it to request cancellation.
	 */
	public final void doProgress( long Processed , long Total , final TSBBoolean Buf )
	{         
		TSBBoolean.assign(false).fpcDeepCopy(Buf);
		// call the event handler
		if (FOnProgress.method.method != null)
			FOnProgress.invoke(this,Processed,Total,Processed + FOverallProcessed,FOverallTotal,Buf);
	};

	/**
	 * Called by the tar processor for each header. If the processor passes no name, one is built
	 * from the header's name field, with trailing zero bytes removed, decoded with the configured
	 * charset and prefixed by the UStar prefix when present. The entry is added to the tree,
	 * filled from the header, and flagged so that extraction reads its data from the work stream
	 * at its header offset.
	 */
	public final void tarFileHeaderLoaded(DestructibleObject  Sender , TElTarFileHeader  TFH , String Entity )
{
	String Prefix;
	TElTarArchiveDirectoryEntry FHE;
	if (SBStrUtils.stringIsEmpty(Entity))
	{
		Entity = filenameFromBytes(SBBufferUtils.trimTrailingZeros(TFH.getBase().getName()));
		if (!TFH.getHasUStar())
			Prefix = "";
		else
			Prefix = filenameFromBytes(SBBufferUtils.trimTrailingZeros(TFH.getUStar().getPrefix()));
		if (!SBStrUtils.stringIsEmpty(Prefix)) 
			Entity = SBStrUtils.pathConcatenate(Prefix, Entity);
	}
	FHE = getDirectory().addNewEntry(Entity);
	// A null result from addNewEntry is treated as fatal and ends the open.
	if (FHE == null)
		throw new EElTarFatalError("Internal error");
	FHE.loadFromTarFileHeader(TFH);
	FHE.FAlreadyCompressed = true;
};	

	/**
	 * Without a handler, the processor is told to continue or stop by FIgnoreArchiveErrors, which
	 * is true by default; a handler decides for itself through the same flag.
	 */
	public final void tarArchiveError( DestructibleObject  Strm , int ErrName , String Filename , final TSBBoolean Buf )
	{
			if(FOnArchiveError.method.method == null)
				TSBBoolean.assign(FIgnoreArchiveErrors).fpcDeepCopy(Buf);
			else
				FOnArchiveError.invoke(Strm, ErrName, Filename,Buf);
	};

	/**
	 * The flag starts true, so decompression runs unless a handler clears it.
	 */
	private void doUnCompressionTarFromGZipStart(final TSBBoolean Cancel )
	{
		  TSBBoolean.assign(true).fpcDeepCopy(Cancel);
		  TSBTarUnCompressionTarFromGZipStartEvent event = FOnUnCompressionTarFromGZipStart;
			if (event.method.method != null)
				 event.invoke(this,Cancel);
	};

	// event handler's support  
	private void doUnCompressionTarFromGZipFinished(){
		TSBTarUnCompressionTarFromGZipFinishedEvent event = FOnUnCompressionTarFromGZipFinished;
		if (event.method.method != null)
			event.invoke(this);
	};	

	/**
	 * The flag starts true, so decompression runs unless a handler clears it.
	 */
	private void doUnCompressionTarFromBZip2Start( final TSBBoolean Cancel )
	{
		 TSBBoolean.assign(true).fpcDeepCopy(Cancel);
		 TSBTarUnCompressionTarFromBZip2StartEvent event = FOnUnCompressionTarFromBZip2Start;
			if (event.method.method != null)
				event.invoke(this,Cancel);
	};

	// event handler's support  
	private void doUnCompressionTarFromBZip2Finished(){
		TSBTarUnCompressionTarFromBZip2FinishedEvent event = FOnUnCompressionTarFromBZip2Finished;
		if (event.method.method != null)
			event.invoke(this);
	};	

	/**
	 * Opens an archive on a caller-owned stream, which close leaves alone. The license check
	 * throws before any state changes when the key lacks the required package.
	 */
	@Override
	public void open( TElStream  Strm)
{
	SBUtils.checkLicenseKey();
	if (SBUtils.swSLicenseKeySet())
	{
		if (!SBUtils.swSPackageIncluded(6))
		{
			throw new EElLicenseError("Your ObnoRix license key doesn\'t enable the requested functionality. Please check if you have a license for the components that you are trying to use.");
		}
	}
	if (1L - (SBUtils.getTimeLen() & 0x00000000FFFFFFFFl) != 0l)
		SBArcBase.tickCounter();
	FInputStream = Strm;
	FIsReadOnly = false;
	FOwnStream = false;
	internalOpen();
};	
	/**
	 * Opens the named file through the current adapter, read-only with other writers denied, or
	 * otherwise exclusively, then parses it. The reader owns this stream: close frees it, and a
	 * failed parse frees it at once before rethrowing.
	 */
	@Override
	public void open( String  Filename , boolean ReadOnly)
{

	int fsError;
	SBUtils.checkLicenseKey();
	if (SBUtils.swSLicenseKeySet())
	{
		if (!SBUtils.swSPackageIncluded(6))
		{
			throw new EElLicenseError("Your ObnoRix license key doesn\'t enable the requested functionality. Please check if you have a license for the components that you are trying to use.");
		}
	}
	if (1L - (SBUtils.getTimeLen() & 0x00000000FFFFFFFFl) != 0l)
		SBArcBase.tickCounter();

	TElCustomFileSystemAdapter fsa = currentFSAdapter();
	if (!ReadOnly)
	{
		TElVFSOutputFileStream OFS = new TElVFSOutputFileStream();
		try 
		{
			fsError = fsa.getFileStream(Filename,3,TSBFileShareMode.ssmExclusive,OFS);
			FInputStream = OFS.Stream;
		}
		finally
		{
			Object[] os = {OFS};
			SBUtils.freeAndNil(os);
			OFS = (TElVFSOutputFileStream) os[0];
		}
		// A non-zero adapter code becomes an exception before anything is marked open.
		if (fsError != 0)
			SBCustomFSAdapter.raiseVFSAdapterError(fsError,Filename);
	}
	else
	{
		TElVFSOutputFileStream OFS = new TElVFSOutputFileStream();
		try 
		{
			fsError = fsa.getFileStream(Filename,1,TSBFileShareMode.ssmDenyWrite,OFS);
			FInputStream = OFS.Stream;
		}
		finally
		{
			Object[] os = {OFS};
			SBUtils.freeAndNil(os);
			OFS = (TElVFSOutputFileStream) os[0];
		}
		if (fsError != 0)
			SBCustomFSAdapter.raiseVFSAdapterError(fsError,Filename);
	}
	FIsReadOnly = ReadOnly;
	FOwnStream = true;
	try 
	{
		internalOpen();
	}
	catch(Throwable e11)
	{
		Object[] os = {FInputStream};
		SBUtils.freeAndNil(os);
		FInputStream = (TElStream) os[0];
		throw e11;
	}
};	

	public final boolean subentriesMatchingExtractionMask( TElTarArchiveDirectoryEntry  Entry )
{
		// indicates whether any subentry of the directory matches the extraction
		// mask (because of the extraction mask the directory could be skipped)
	boolean result;
	int I;
	result = false;
	// Depth-first, stopping at the first match. A subdirectory matches by the directory mask
	// alone, or else its own subentries are searched; a file matches by the directory and file
	// masks joined.
	if (Entry.getIsDirectory())
	{
		I = 0;
		if ((0<= Entry.getEntriesCount()-1))
	    {
	      do
	      {
				if (Entry.getEntry(I).getIsDirectory())
				{
					if (result || SBStrUtils.pathMatchesMask(Entry.getEntry(I).getPath(), FDirectoryMask, FCaseSensitiveFilenames))
						result = true;
					else if (!result)
						result = subentriesMatchingExtractionMask(Entry.getEntry(I));
				}
				else
				{
					if (result || SBStrUtils.pathMatchesMask(Entry.getEntry(I).getPath(), SBStrUtils.pathConcatenate(FDirectoryMask, FFileMask), FCaseSensitiveFilenames))
					
						result = true;
					
				}
				I++;
	      }
	      while ( (I <= Entry.getEntriesCount() - 1) && !result);

	    }

	}
	return result;
};	


	/**
	 * Null means the default disk adapter is used; see currentFSAdapter.
	 */
	protected TElCustomFileSystemAdapter FFileSystemAdapter = null;
	protected String FFilenamesCharset;
	protected TElStream FInputStream = null;
	/**
	 * Block buffer of 10240 bytes, allocated in internalBeginExtraction.
	 */
	protected byte[] FBuffer;
	/**
	 * File-name and directory parts of the filter given to extract(String, String). Both are reset
	 * to empty afterwards, and empty means no filtering.
	 */
	protected String FFileMask;
	protected String FDirectoryMask;
	/**
	 * Root of path-mode extraction; checkExtractionTarget requires every target to stay inside it.
	 */
	protected String FExtractionPath;
	protected String FExtractionMask;

	protected TElTarProcessor FTarProcessor;
	/**
	 * Bytes of the current entry already passed to the processing units; reset per entry.
	 */
	protected long FProcessed;
	/**
	 * Bytes of finished files and the expected total for the current extract call, used for
	 * overall progress.
	 */
	protected long FOverallProcessed;
	protected long FOverallTotal;
	/**
	 * Processing units for the current entry; only the first is fed data, and the list is rebuilt
	 * per entry.
	 */
	protected ArrayList FProcessingUnits;

	protected TElCustomFileSystemAdapter FDefaultFSAdapter;
	protected boolean FIgnoreArchiveErrors;
	/**
	 * True when extract was given a non-empty target path; output files are then created on the
	 * adapter.
	 */
	protected boolean FExtractingToPath;
	protected TElStream FExtractionStream;
	/**
	 * Whether FExtractionStream was created by the reader and must be freed after the entry.
	 */
	protected boolean FOwnExtractionStream;
	/**
	 * Set when the user chooses to skip the current entry while its output is being created; read
	 * by internalBeginExtraction and internalExtract.
	 */
	protected boolean FSkipCurrentEntry;
	protected boolean FCaseSensitiveFilenames;
	/**
	 * When true, no output stream is requested and the last processing unit gets none.
	 */
	protected boolean FDiscardOutput;
	protected boolean FCheckingArchive;
	protected boolean FArchiveCheckFailed;
	protected ArrayList FArchiveEntries;
	protected TSBTarProgressEvent FOnProgress = new TSBTarProgressEvent();
	protected TSBTarExtractionStreamNeededEvent FOnExtractionStreamNeeded = new TSBTarExtractionStreamNeededEvent();
	protected TSBTarExtractionStartEvent FOnExtractionStart = new TSBTarExtractionStartEvent();
	protected TSBTarExtractionFinishedEvent FOnExtractionFinished = new TSBTarExtractionFinishedEvent();
	protected TSBTarExtractionMakeDirectoryEvent FOnExtractionMakeDirectory = new TSBTarExtractionMakeDirectoryEvent();
	protected TSBTarUserActionNeededEvent FOnUserActionNeeded = new TSBTarUserActionNeededEvent();
	protected TSBTarArchiveErrorEvent FOnArchiveError = new TSBTarArchiveErrorEvent();
	protected TSBTarUnCompressionTarFromGZipStartEvent FOnUnCompressionTarFromGZipStart = new TSBTarUnCompressionTarFromGZipStartEvent(); 
	protected TSBTarUnCompressionTarFromGZipFinishedEvent FOnUnCompressionTarFromGZipFinished = new TSBTarUnCompressionTarFromGZipFinishedEvent();
	protected TSBTarUnCompressionTarFromBZip2StartEvent FOnUnCompressionTarFromBZip2Start = new TSBTarUnCompressionTarFromBZip2StartEvent();
	protected TSBTarUnCompressionTarFromBZip2FinishedEvent FOnUnCompressionTarFromBZip2Finished = new TSBTarUnCompressionTarFromBZip2FinishedEvent();
	protected TSBTarCompressMethod FCompressionMethod; 

	protected TPlConverter FFilenameToArchiveConverter;
	protected TPlConverter FFilenameFromArchiveConverter;
	
	
	static {
	      fpc_init_typed_consts_helper();
	}


	/**
	 * Extracts one entry, with its subtree if it is a directory. A non-empty path turns on path
	 * mode and sets the entry's target to the path joined with its name; an empty path leaves
	 * output to the entry's stream or the stream handler.
	 */
	public final void extract(TElTarArchiveDirectoryEntry Entry, String path)
	{
    if (path == null || path.length() <= 0)
    {
    	FExtractingToPath = false;
    }
    else
    {
    	FExtractingToPath = true;
    	FExtractionPath = path;
    	Entry.setExtractionPath(SBStrUtils.pathConcatenate(path, Entry.getFileName()));
    }

    FOverallProcessed = 0;
    FOverallTotal = calculateTotalExtractionSize(Entry);
    internalExtract(Entry);

  }

//---------------------------------------------------------------------------

	public final void extract( ArrayList entries, String  Base )
  {
    	// Extracts several entries in turn. The overall total is summed over all of them first, so
    	// progress runs across the whole list. In path mode each entry's target is the base joined
    	// with its name.
    	int I;

    if (Base == null || Base.length() <= 0)
    {
    	FExtractingToPath = false;
    	
    }
    else
    {
    	FExtractingToPath = true;
    	FExtractionPath = Base;
    }
    FOverallProcessed = 0l;
    FOverallTotal = 0l;
    I = 0;
    if ((I<= entries.getCount()-1))
      do
      {
    	FOverallTotal += calculateTotalExtractionSize((TElTarArchiveDirectoryEntry)entries.getItem(I));
        I++;
      }
      while (I<=entries.getCount()-1);
    I = 0;
    if ((I<= entries.getCount()-1))
    {
      do
      {
    	if (FExtractingToPath)
    		((TElTarArchiveDirectoryEntry)entries.getItem(I)).setExtractionPath(SBStrUtils.pathConcatenate(FExtractionPath, ((TElTarArchiveDirectoryEntry)entries.getItem(I)).getFileName()));
        	internalExtract((TElTarArchiveDirectoryEntry)entries.getItem(I));
        I++;
      }
      while (I<=entries.getCount()-1);
    }
  }

	public final void extract(String filter, String  Base)
  {
    if (Base == null || Base.length() <= 0)
    {
    	FExtractingToPath = false;
    }
    else
    {
    	FExtractingToPath = true;
    	FExtractionPath = Base;
    	getDirectory().setExtractionPath(FExtractionPath);
    }

    FFileMask = SBStrUtils.sbExtractFileName(filter);
    FDirectoryMask = SBStrUtils.sbExtractFilePath(filter);
    FOverallProcessed = 0;
    FOverallTotal = calculateTotalExtractionSize(getDirectory());
    try
    {
        internalExtract(getDirectory());
    }
    finally
    {
      FFileMask = "";
      FDirectoryMask = "";
    }
  }

	/**
	 * Prepares one file entry: obtains the output stream unless discarding, stops early when the
	 * user skipped, then positions the source and builds the processing units. Order matters:
	 * units take FExtractionStream when created, so the stream must exist first, and seeking must
	 * come before the first read in internalUpdateExtraction.
	 */
	public final void internalBeginExtraction( TElTarArchiveDirectoryEntry entry , boolean discardOutput )
	{
	   if (!discardOutput)
	   {
		   TElStream[] streams = {FExtractionStream};
		   doExtractionStreamNeeded(entry, streams);
		   FExtractionStream = streams[0];
		   if (FSkipCurrentEntry)
			   return;
		   if (FExtractionStream == null)
			   throw new EElTarError("No output stream");
	   }
	   seekToEntryData(entry);
	   createExtractionProcessingUnits(entry);
	   if (discardOutput)
		   ((TElTarProcessingUnit) ListEndAccessor.getItemFromEnd(FProcessingUnits, 1)).setOutputStream(null);
	   FProcessed = 0L;
	   FBuffer = (byte[]) ArrayHelper.resizeArray(FBuffer, new byte[10240], false, true);
	}

	/**
	 * Builds a chain of one unit that writes to FExtractionStream for this entry; the list grows
	 * by a null slot that is then filled. Every unit is initialized before the first block is
	 * processed.
	 */
	private void createExtractionProcessingUnits( TElTarArchiveDirectoryEntry entry )
	{
	   int i;

	   clearProcessingUnits();
		  
	   FProcessingUnits.add((byte[]) null);
	   FProcessingUnits.setItem(0, new TElTarProcessingUnit());
	   ((TElTarProcessingUnit)FProcessingUnits.getItem(0) ).setOutputStream(FExtractionStream);
	   ((TElTarProcessingUnit)FProcessingUnits.getItem(0) ).setProcessingEntry(entry);
		  
		  // Initialize all processing units
	   i = 0;
	    if ((0<= FProcessingUnits.getCount()-1))
	    {
	      do
	      {
	    	  ((TElTarProcessingUnit)FProcessingUnits.getItem(i)).initializeProcessing();
	       	  i++;
	      }
	      while (i<=FProcessingUnits.getCount()-1);
	    }
	}

//---------------------------------------------------------------------------

	private void seekToEntryData( TElTarArchiveDirectoryEntry entry )
	{
	   // Positions the source at the entry's data. Entries with their own input stream are rewound
	   // to 0; entries from the parsed archive seek the work stream to header offset plus header
	   // size, which must lie inside the stream. Example: a header at 1024 with size 512 gives
	   // data at 1536, which needs a work stream longer than 1536 bytes. A seek landing elsewhere
	   // is fatal.
	   long Hs;
	   long lim = 0;

	  if ( !entry.FAlreadyCompressed )
	  {
		if (entry.getInputStream() == null ) 
			throw new EElTarFatalError("Invalid file data");
	    entry.getInputStream().setPosition(0L); 
	  }
	  else
	  {
	    // calculating header's length
		Hs = entry.getLocalHeaderSize();
		
	      // getting start position
		Hs = entry.getLocalHeaderOffset() + Hs;
	      
	   if ( (Hs < 0) || (SBStreams.streamSize(FWorkStream) <= Hs ) )		   
			   throw  new  EElTarFatalError("Invalid file data position");
	    
	      // seek to DataOffset
	   lim = Hs ;
	   Hs = FWorkStream.seek(Hs, TSBSeekOrigin.soFromBeginning); 
	    
	   if ( Hs != lim )
	      throw new  EElTarFatalError("Invalid gzip header");
	  }
	}

	/**
	 * Inflates the whole bzip2 input into a memory stream that becomes the work stream, which
	 * close later frees. Decompression progress is forwarded through doUnCompressProgress, bound
	 * by name. The finished event fires in finally, also after a failure, which clears the work
	 * stream before rethrowing; a start handler that clears the flag leaves no work stream at all.
	 */
	private void unCompressBZip2()
	{
	  TSBBoolean cancel = new TSBBoolean();
	  TSBBoolean.assign(false).fpcDeepCopy(cancel);
	  
	  doUnCompressionTarFromBZip2Start(cancel);
	  if (!TSBBoolean.not(cancel) )
	  {
	          TElBZip2Reader bzReader = new TElBZip2Reader(null);
	  		  try
	  		  {
	              bzReader.setOnProgress(new TSBBzip2ProgressEvent(this, "doUnCompressProgress",
            	  		  new Class[]{DestructibleObject.class, long.class, long.class, TSBBoolean.class}));
	    		  try 
	    		  {
	    	        bzReader.open(FInputStream);
	    	        TElMemoryStream workStream = new TElMemoryStream();
	    	        FWorkStream = workStream;
	    	        bzReader.extract(workStream);
	    	        bzReader.close();
	    		  }
	    		  catch (Throwable e)
	    	  	  {
	    			FWorkStream = null;
	    			throw e;
	    		  }
	      		}
	        finally
	        {
						Object[] os = {bzReader};
						SBUtils.freeAndNil(os);
						bzReader = (TElBZip2Reader) os[0];
	    	  		    doUnCompressionTarFromBZip2Finished();
	        }
	  }
	  else
		FWorkStream = null;  		  
	  
	};	

	/**
	 * Works like unCompressBZip2, but for gzip input.
	 */
	private void unCompressGZip()
	{
	  TSBBoolean cancel = new TSBBoolean();
	  TSBBoolean.assign(false).fpcDeepCopy(cancel);
	  doUnCompressionTarFromGZipStart(cancel);
	  if (!TSBBoolean.not(cancel) ) 
	  {
	          TElGZipReader GZipReader = new TElGZipReader(null);
	  		try 
	  		{
	  		  GZipReader.setOnProgress(new TSBGZipProgressEvent(this,  "doUnCompressProgress",
            		new Class[]{DestructibleObject.class, long.class, long.class, TSBBoolean.class}));
	  		  try 
	  		  {
	    	        GZipReader.open(FInputStream);
	    	        TElMemoryStream workStream = new TElMemoryStream();
	    	        FWorkStream = workStream;
	    	        GZipReader.extract(workStream);
	    	        GZipReader.close();
	  		  }
	    	  catch (Throwable e)
	    	  {
	    			FWorkStream = null;
	    			throw e;
	    	  }
	        }
	        finally
	        {
						Object[] os = {GZipReader};
						SBUtils.freeAndNil(os);
						GZipReader = (TElGZipReader) os[0];
	    	  		    doUnCompressionTarFromGZipFinished();
	        }
	  }
	  else
	  {
	      FWorkStream = null;            		  		    
	  }
	};	

	// ensures that a target built from archive entry names lies within the extraction path
	private void checkExtractionTarget(String target)
	{
		// Both paths are made absolute and normalized, so .. segments are resolved first, and
		// Path.startsWith compares whole name elements. Example: with root /out, /out/a/../b is
		// accepted, while /out/../etc/x becomes /etc/x and /outer/x does not start with /out, so
		// both fail.
		java.nio.file.Path base = java.nio.file.Paths.get(FExtractionPath).toAbsolutePath().normalize();
		java.nio.file.Path resolved = java.nio.file.Paths.get(target).toAbsolutePath().normalize();
		if (!resolved.startsWith(base))
			throw new EElTarError("Invalid file name");
	}

	// throws a checked exception without declaring it
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		// Type erasure makes the cast unchecked, so the original throwable propagates unchanged;
		// the RuntimeException return type only lets callers write throw rethrow(e).
		throw (T) thrown;
	}

}
