/*
 * Compresses one input into a bzip2 archive. The input is either staged by add, which copies a
 * file or stream into an in-memory stream, or obtained at compression time from the
 * compression-stream-needed event. Each compress overload first picks the output: the opened
 * archive's own work stream, a newly opened file, or a caller-supplied stream. It then calls
 * internalCompress, which positions the output, builds a single compressing unit, and feeds it 64
 * KiB chunks with progress callbacks. After finishing the unit it truncates the output at the end
 * position. The input, output and compression streams, FFileSize and FProcessed are fields shared
 * across these calls, so compress needs an archive that is either opened or created with
 * createArchive.
 */
package obnorix.ZIP;

import app.crypto.support.ArrayHelper;

import obnorix.Base.EElLicenseError;
import obnorix.Base.SBCustomFSAdapter;
import obnorix.Base.SBStreams;
import obnorix.Base.SBUtils;
import obnorix.Base.TElCustomFileSystemAdapter;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TElStream;
import obnorix.Base.TElVFSOutputFileStream;
import obnorix.Base.TSBBaseObject;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBFileShareMode;
import obnorix.Base.TSBInteger;
import obnorix.Base.TSBSeekOrigin;

public class TElBZip2Writer extends TElBZip2Reader 
{
	/**
	 * Output position recorded when compression starts; it is 0 when the opened archive is
	 * overwritten in place.
	 */
	protected long FOutputStreamBeginOffset;
	/**
	 * True when the output is the archive's own work stream, so compress neither frees it nor
	 * records its current position.
	 */
	protected boolean FSameArchive;
	protected TSBBZip2CompressionStreamNeededEvent FOnCompressionStreamNeeded = new TSBBZip2CompressionStreamNeededEvent();
	/**
	 * Input staged by add; when set, it is used in preference to the compression-stream-needed
	 * event.
	 */
	protected TElStream FinputStream;
	protected TElStream FOutputStream;
	protected boolean FOwnOutputStream;
	protected TElStream FCompressionStream;
	protected boolean FOwnCompressionStream;
	/**
	 * Number of input bytes to compress; the update loop runs until FProcessed reaches it.
	 */
	protected long FFileSize;
	protected int FCompressionLevel;
	protected int FWorkFactor;
	
	static
	{
		fpc_init_typed_consts_helper();
	}
	
	/**
	 * Reads the whole file into a memory stream, so later changes to the file do not affect what
	 * gets compressed.
	 */
	public final boolean add(String fileName)
	{
		TSBInteger action = new TSBInteger();
		if (FinputStream != null || FWorkStream != null)
		{
			// a bzip2 archive holds a single file, so ask the user how to proceed
			TSBInteger.assign(4097).fpcDeepCopy(action);
			doUserActionNeeded(4101, "Archive already contain a file", fileName, action);
			if (TSBInteger.equal(action, 4098))
			{
				throw new EElBZip2Error("Archive already contain a file");
			}
			if (TSBInteger.equal(action, 4097))
			{
				return false;
			}
			if (TSBInteger.not_equal(action, 4099))
			{
				throw new EElBZip2Error("Invalid action requested");
			}
		}
		TElCustomFileSystemAdapter param = currentFSAdapter();
		// The existence check runs before opening the file, so a missing path fails with a bzip2
		// error rather than a file-system one.
		if (!param.fileExists(fileName))
		{
			throw new EElBZip2Error("Invalid path");
		}
		TElVFSOutputFileStream fileStream = new TElVFSOutputFileStream();
		int ioResult;
		try
		{
			ioResult = param.getFileStream(fileName, 1, TSBFileShareMode.ssmDenyWrite, fileStream);
			// On a nonzero result nothing is staged; the error is raised only after the file
			// wrapper has been released.
			if (ioResult == 0)
			{
				this.FinputStream = new TElMemoryStream();
				SBStreams.copyStream(fileStream.Stream, this.FinputStream, 0L, fileStream.Stream.getLength(), true);
				this.FinputStream.setPosition(0L);
			}
		}
		finally
		{
			// The one-element array carries the reference in and out, so freeAndNil can replace
			// the local variable.
			Object[] streamRef = {fileStream};
			SBUtils.freeAndNil(streamRef);
			fileStream = (TElVFSOutputFileStream) streamRef[0];
		}
		if (ioResult != 0)
		{
			SBCustomFSAdapter.raiseVFSAdapterError(ioResult, fileName);
		}
		FFileSize = SBStreams.streamSize(this.FinputStream);
		return true;
	}
	
	public final boolean add(TElStream inputStream)
	{
		TSBInteger action = new TSBInteger();
		if (this.FinputStream != null || FWorkStream != null)
		{
			// a bzip2 archive holds a single file, so ask the user how to proceed
			TSBInteger.assign(4097).fpcDeepCopy(action);
			doUserActionNeeded(4101, "Archive already contain a file", "", action);
			if (TSBInteger.equal(action, 4098))
			{
				throw new EElBZip2Error("Archive already contain a file");
			}
			if (TSBInteger.equal(action, 4097))
			{
				return false;
			}
			if (TSBInteger.not_equal(action, 4099))
			{
				throw new EElBZip2Error("Invalid action requested");
			}
		}
		this.FinputStream = new TElMemoryStream();
		// The whole caller stream is copied from offset 0, so the caller keeps ownership of
		// inputStream and its position does not matter afterwards.
		SBStreams.copyStream(inputStream, this.FinputStream, 0L, inputStream.getLength(), true);
		this.FinputStream.setPosition(0L);
		FFileSize = SBStreams.streamSize(this.FinputStream);
		return true;
	}
	
	public void compress()
	{
		compress((TElStream)null);
	}
	
	public void compress(String fileName)
	{
		TSBInteger action = new TSBInteger();
		if (1L - (SBUtils.getTimeLen() & 0xFFFFFFFFL) != 0L)
		{
			SBArcBase.tickCounter();
		}
		// Starts at 0, so an existing target file is overwritten only if the handler sets 4097;
		// leaving it at 0 throws "Invalid action requested".
		TSBInteger.assign(0).fpcDeepCopy(action);
		TElCustomFileSystemAdapter param;
		param = currentFSAdapter();
		// A null or empty name means rewriting the opened archive through its work stream; an
		// archive from createArchive has no work stream, so it is rejected.
		if ((fileName == null || fileName.length() == 0))
		{
			if (!FOpened)
			{
				throw new EElBZip2FatalError("Archive is not opened");
			}
			if (getNewArchive())
			{
				throw new EElBZip2FatalError("For the new archive must be specified file or stream");
			}
			FSameArchive = true;
			FOutputStream = FWorkStream;
		}
		else
		{
			FSameArchive = false;
			if (param.fileExists(fileName))
			{
				doUserActionNeeded(4098, "File already exists", fileName, action);
				if (TSBInteger.equal(action, 4098))
				{
					throw new EElBZip2FatalError("File already exists");
				}
				if (TSBInteger.not_equal(action, 4097))
				{
					throw new EElBZip2FatalError("Invalid action requested");
				}
			}
			int ioResult;
			TElVFSOutputFileStream fileStream = new TElVFSOutputFileStream();
			try
			{
				ioResult = param.getFileStream(fileName, 4, TSBFileShareMode.ssmExclusive, fileStream);
				// The underlying stream is taken before the wrapper is released in the finally
				// block below.
				FOutputStream = fileStream.Stream;
			}
			finally
			{
				Object[] streamRef = {fileStream};
				SBUtils.freeAndNil(streamRef);
				fileStream = (TElVFSOutputFileStream) streamRef[0];
			}
			if (ioResult != 0)
			{
				SBCustomFSAdapter.raiseVFSAdapterError(ioResult, fileName);
			}
			FOwnOutputStream = true;
		}
		try
		{
			internalCompress();
		}
		finally
		{
			// Only a file stream opened here is released; in the same-archive case FOutputStream
			// still refers to FWorkStream, which is left open.
			if (!FSameArchive)
			{
				Object[] streamRef = {FOutputStream};
				SBUtils.freeAndNil(streamRef);
				FOutputStream = (TElStream) streamRef[0];
			}
		}
	}
	
	@Override
	public void open(String fileName, boolean openReadOnly)
	{
		super.open(fileName, openReadOnly);
		// Opening an existing archive drops any staged input, so a following add goes through the
		// user prompt because FWorkStream is now set.
		FinputStream = null;
	}
	
	@Override
	public void open(TElStream aStream)
	{
		super.open(aStream);
		FinputStream = null;
	}
	
	public void compress(TElStream outputStream)
	{
		if (1L - (SBUtils.getTimeLen() & 0xFFFFFFFFL) != 0L)
		{
			SBArcBase.tickCounter();
		}
		// Passing the work stream itself is handled the same as passing null.
		if (outputStream == null || outputStream == FWorkStream)
		{
			if (!FOpened)
			{
				throw new EElBZip2FatalError("Archive is not opened");
			}
			if (getNewArchive())
			{
				throw new EElBZip2FatalError("For the new archive must be specified file or stream");
			}
			FSameArchive = true;
			FOutputStream = FWorkStream;
		}
		else
		{
			FSameArchive = false;
			FOutputStream = outputStream;
			// The caller's stream is never released here; the finally block only clears the
			// reference.
			FOwnOutputStream = false;
		}
		try
		{
			internalCompress();
		}
		finally
		{
			FOutputStream = null;
		}
	}
	
	public static void fpc_init_typed_consts_helper()
	{
	}
	
	public TElBZip2Writer()
	{
		FNewArchive = false;
		FinputStream = null;
		FOutputStream = null;
		FOwnOutputStream = false;
		FCompressionStream = null;
		FOwnCompressionStream = false;
		TSBBZip2CompressionStreamNeededEvent param = new TSBBZip2CompressionStreamNeededEvent();
		param.fpcDeepCopy(FOnCompressionStreamNeeded);
		FFileSize = 0L;
		// Defaults of level 6 and work factor 30 fall inside the ranges checked in
		// createCompressionProcessingUnits.
		FCompressionLevel = 6;
		FWorkFactor = 30;
	}
	
	public TElBZip2Writer(TSBBaseObject Owner)
	{
		FNewArchive = false;
		FinputStream = null;
		FOutputStream = null;
		FOwnOutputStream = false;
		FCompressionStream = null;
		FOwnCompressionStream = false;
		TSBBZip2CompressionStreamNeededEvent param = new TSBBZip2CompressionStreamNeededEvent();
		param.fpcDeepCopy(FOnCompressionStreamNeeded);
		FFileSize = 0L;
		FCompressionLevel = 6;
		FWorkFactor = 30;
	}
	
	@Override
	public void Destroy()
	{
		FOutputStream = null;
		FCompressionStream = null;
		super.Destroy();
	}
	
	@Override
	public void close()
	{
		super.close();
		// Clears the new-archive flag and releases staged input, so a later add starts without a
		// prompt.
		FNewArchive = false;
		if (this.FinputStream != null)
		{
			Object[] streamRef = {this.FinputStream};
			SBUtils.freeAndNil(streamRef);
			this.FinputStream = (TElStream) streamRef[0];
		}
	}
	
	public final void createArchive()
	{
		SBUtils.checkLicenseKey();
		if (SBUtils.swSLicenseKeySet() && !SBUtils.swSPackageIncluded(6))
		{
			throw new EElLicenseError("Your ObnoRix license key doesn't enable the requested functionality. Please check if you have a license for the components that you are trying to use.");
		}
		if (1L - (SBUtils.getTimeLen() & 0xFFFFFFFFL) != 0L)
		{
			SBArcBase.tickCounter();
		}
		// Marks the archive as opened but gives it no work stream, so compress then needs an
		// explicit file or stream.
		FNewArchive = true;
		FOpened = true;
		FOwnOutputStream = false;
		FOutputStream = null;
		this.FinputStream = null;
	}
	
	/**
	 * Staged input wins over the event; the event is consulted only when nothing is staged, and
	 * its stream's size becomes FFileSize. With neither, slot 0 stays null and
	 * internalBeginCompression throws.
	 */
	public final void doCompressionStreamNeeded(TElStream[] aCompressionStream)
	{
		currentFSAdapter();
		aCompressionStream[0] = null;
		if (this.FinputStream == null)
		{
			if (FOnCompressionStreamNeeded.method.method != null)
			{
				FOwnCompressionStream = false;
				aCompressionStream[0] = FOnCompressionStreamNeeded.invoke(this);
				if (aCompressionStream[0] != null)
				{
					FFileSize = SBStreams.streamSize(aCompressionStream[0]);
				}
			}
		}
		else
		{
			FOwnCompressionStream = false;
			aCompressionStream[0] = this.FinputStream;
			// Rewinds so that a repeated compress reads the staged data from the start again.
			this.FinputStream.setPosition(0L);
		}
	}
	
	public int getCompressionLevel()
	{
		return FCompressionLevel;
	}
	
	public long getFileSize()
	{
		return FFileSize;
	}
	
	public boolean getNewArchive()
	{
		return FNewArchive;
	}
	
	public TSBBZip2CompressionStreamNeededEvent getOnCompressionStreamNeeded()
	{
		// Returns a fresh event object filled through fpcDeepCopy, not the held field.
		TSBBZip2CompressionStreamNeededEvent result = new TSBBZip2CompressionStreamNeededEvent();
		FOnCompressionStreamNeeded.fpcDeepCopy(result);
		return result;
	}
	
	public int getWorkFactor()
	{
		return FWorkFactor;
	}
	
	public static final void createCompressionProcessingUnits(BeginCompressionVars beginCompressionVars)
	{
		beginCompressionVars.parent.self.clearProcessingUnits();
		// unsigned range checks: compression level 1..9, work factor up to 250
		if ((beginCompressionVars.parent.self.FCompressionLevel ^ 0x80000000) < (-2147483648 + 1) || (beginCompressionVars.parent.self.FCompressionLevel ^ 0x80000000) > (-2147483648 + 9))
		{
			throw new EElBZip2Error("Invalid compression level");
		}
		if ((beginCompressionVars.parent.self.FWorkFactor ^ 0x80000000) > (-2147483648 + 250))
		{
			throw new EElBZip2Error("Invalid work factor");
		}
		// A null placeholder makes slot 0 exist, and setItem then puts the single compressing unit
		// there.
		beginCompressionVars.parent.self.FProcessingUnits.add((byte[]) null);
		beginCompressionVars.parent.self.FProcessingUnits.setItem(0, new TElBZip2CompressingUnit());
		((TElBZip2CompressingUnit) beginCompressionVars.parent.self.FProcessingUnits.getItem(0)).setOutputStream(beginCompressionVars.parent.self.FOutputStream);
		((TElBZip2CompressingUnit) beginCompressionVars.parent.self.FProcessingUnits.getItem(0)).setCompressionLevel(beginCompressionVars.parent.self.FCompressionLevel);
		((TElBZip2CompressingUnit) beginCompressionVars.parent.self.FProcessingUnits.getItem(0)).setVerbosity(beginCompressionVars.parent.self.FVerbosity);
		((TElBZip2CompressingUnit) beginCompressionVars.parent.self.FProcessingUnits.getItem(0)).setWorkFactor(beginCompressionVars.parent.self.FWorkFactor);
		// Units are initialized only after the output, level, verbosity and work factor have been
		// set on them.
		for (int i = 0, stop = beginCompressionVars.parent.self.FProcessingUnits.getCount() - 1; i <= stop; i++)
		{
			((TElBZip2CompressingUnit) beginCompressionVars.parent.self.FProcessingUnits.getItem(i)).initializeProcessing();
		}
	}
	
	public static class BeginCompressionVars
	{
		public CompressionVars parent;
	}
	
	public static class CompressionVars
	{
		public TElBZip2Writer self;
	}
	
	public static final void internalBeginCompression(CompressionVars compressionVars)
	{
		BeginCompressionVars beginCompressionVars = new BeginCompressionVars();
		beginCompressionVars.parent = compressionVars;
		
		TElStream[] compressionStream = new TElStream[1];
		// The current stream is passed in, but doCompressionStreamNeeded overwrites the slot with
		// null before choosing a source.
		compressionStream[0] = compressionVars.self.FCompressionStream;
		compressionVars.self.doCompressionStreamNeeded(compressionStream);
		compressionVars.self.FCompressionStream = compressionStream[0];
		if (compressionVars.self.FCompressionStream == null)
		{
			throw new EElBZip2Error("No input for compression");
		}
		TElBZip2Writer.createCompressionProcessingUnits(beginCompressionVars);
		// Resetting the counter makes the internalCompress loop read exactly FFileSize bytes from
		// this input.
		compressionVars.self.FProcessed = 0L;
	}
	
	public static final void internalFinishCompression(CompressionVars compressionVars)
	{
		for (int i = 0, stop = compressionVars.self.FProcessingUnits.getCount() - 1; i <= stop; i++)
		{
			((TElBZip2CompressingUnit) compressionVars.self.FProcessingUnits.getItem(i)).finalizeProcessing();
		}
		// The compressed size comes from the last unit's written-data count and must be read
		// before clearProcessingUnits discards the units.
		compressionVars.self.FCompressedSize = ((TElBZip2CompressingUnit) compressionVars.self.FProcessingUnits.getItem(compressionVars.self.FProcessingUnits.getCount() - 1)).getWrittenData();
		compressionVars.self.clearProcessingUnits();
		// The compression stream is released only when it is flagged as owned; staged input and
		// event-supplied streams are marked not owned.
		if (compressionVars.self.FOwnCompressionStream)
		{
			if (compressionVars.self.FCompressionStream != null)
			{
				Object[] streamRef = {compressionVars.self.FCompressionStream};
				SBUtils.freeAndNil(streamRef);
				compressionVars.self.FCompressionStream = (TElStream) streamRef[0];
			}
		}
	}
	
	public static final void internalUpdateCompression(CompressionVars compressionVars)
	{
		TSBBoolean cancel = new TSBBoolean();
		TSBBoolean.assign(false).fpcDeepCopy(cancel);
		// Chunk size matches the 65536-byte FBuffer. Example: FFileSize 100000 reads 65536 bytes,
		// then 34464 bytes.
		int count = 65536;
		long left = compressionVars.self.FFileSize - compressionVars.self.FProcessed;
		if (count > left)
		{
			count = (int) left;
		}
		int[] countRef = new int[1];
		countRef[0] = compressionVars.self.FCompressionStream.read(compressionVars.self.FBuffer, 0, count);
		((TElBZip2CompressingUnit)(compressionVars.self.FProcessingUnits.getItem(0))).processBlock(compressionVars.self.FBuffer, 0, countRef);
		// processBlock may change the count, so FProcessed advances by the value it returns rather
		// than by the requested size.
		count = countRef[0];
		compressionVars.self.FProcessed += count;
		compressionVars.self.doProgress(compressionVars.self.FProcessed, compressionVars.self.FFileSize, cancel);
		// A handler that sets cancel aborts with an exception; internalCompress still finishes the
		// units in its finally block.
		if (TSBBoolean.assign(cancel))
		{
			throw new EElBZip2OperationCancelledError("Synchronous operation has been cancelled");
		}
	}
	
	public final void internalCompress()
	{
		CompressionVars compressionVars = new CompressionVars();
		compressionVars.self = this;
		// Ensures FBuffer holds at least one full 65536-byte chunk before reading starts.
		FBuffer = (byte[]) ArrayHelper.resizeArray(FBuffer, new byte[65536], false, true);
		if (!FSameArchive)
		{
			FOutputStreamBeginOffset = FOutputStream.getPosition();
		}
		else
		{
			FOutputStreamBeginOffset = 0L;
			// Rewriting in place starts at offset 0 so the new data replaces the old archive.
			FOutputStream.seek(0L, TSBSeekOrigin.soFromBeginning);
		}
		internalBeginCompression(compressionVars);
		try
		{
			while (FFileSize > FProcessed)
			{
				TElBZip2Writer.internalUpdateCompression(compressionVars);
			}
		}
		finally
		{
			TElBZip2Writer.internalFinishCompression(compressionVars);
		}
		// Truncates at the end of the new data. Example: rewriting a 5000-byte archive into 3000
		// bytes sets the length to 3000 and drops the stale tail.
		FOutputStream.setLength(FOutputStream.getPosition());
	}
	
	public void setCompressionLevel(int value)
	{
		FCompressionLevel = value;
	}
	
	public void setOnCompressionStreamNeeded(TSBBZip2CompressionStreamNeededEvent value)
	{
		value.fpcDeepCopy(FOnCompressionStreamNeeded);
	}
	
	public void setWorkFactor(int value)
	{
		FWorkFactor = value;
	}
}
